/*
 * Reports an order to the server in the background, keyed by the app package name and a verify
 * key, and only logs the outcome to googlepayment.txt. The callback first checks the transport
 * status, then reads a numeric status from the JSON body.
 */
package com.alnora.gzhgspb.pay.util;

import android.content.Context;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.happytour.utils.OtherAppUtil;
import com.alnora.gzhgspb.pay.AsyncTaskAddGoogleOrder;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUtil {
    public static void addGoogleOrder(Context activity){
        String sku = MyApp.getInstance().getPackageName();
        String strVerifyKey = OtherAppUtil.getVeryfyKey(activity);
        AsyncTaskAddGoogleOrder asyncTaskAddGoogleOrder = new AsyncTaskAddGoogleOrder(activity, strVerifyKey, sku, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject mIOStatusObject) {

                // 111 is the transport status for a received reply; anything else is logged as
                // error2.
                if (mIOStatusObject.getStatus() == 111) {
                    String raw = mIOStatusObject.getRaw();
                    // Stays -1 if the body is not valid JSON or lacks status, which lands in the
                    // error1 branch.
                    int status = -1;
                    try {
                        JSONObject data = new JSONObject(raw);
                        if (data != null) {
                            status = data.getInt("status");
                        }
                    } catch (JSONException e) {
                        MyApp.saveLog("AsyncTaskAddGoogleOrder e.toString()=" + e.toString(), "googlepayment.txt");
                        e.printStackTrace();
                    }
                    MyApp.saveLog("GetUserCodeAsyncTask success raw=" + raw, "googlepayment.txt");
                    // 0 means accepted and 501 means the order was already recorded.
                    if (status == 0) {
                        MyApp.saveLog("AsyncTaskAddGoogleOrder success", "googlepayment.txt");
                    } else if (status == 501) {
                        MyApp.saveLog("AsyncTaskAddGoogleOrder duplicated", "googlepayment.txt");
                    } else {
                        MyApp.saveLog("AsyncTaskAddGoogleOrder other error1", "googlepayment.txt");
                    }
                } else {
                    //失败
                    MyApp.saveLog("AsyncTaskAddGoogleOrder other error2", "googlepayment.txt");
                }
            }
        });

        // Returns right after starting the task, so the caller gets no result back.
        asyncTaskAddGoogleOrder.execute();
    }
}

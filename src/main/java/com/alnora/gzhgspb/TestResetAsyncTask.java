/*
 * Sends a testReset request with a verify key, phone and type on a background thread and hands the
 * returned IOStatusObject to the callback on the main thread. doInBackground stores the result in
 * a field that onPostExecute then passes on; the Integer result is always null.
 */
package com.alnora.gzhgspb;

import android.content.Context;
import android.os.AsyncTask;

import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;

public class TestResetAsyncTask extends AsyncTask<Void,Integer, Integer>{
    private Context context = null;
    private String strVerifyKey = null;
    private String strPhone = null;
    private String strType = null;
    /**
     * Receives the IOStatusObject in onPostExecute.
     */
    private ServerConnectionReturn serverConnectionReturn = null;
    private IOStatusObject ioStatusObject = null;
    public TestResetAsyncTask(Context context, String strVerifyKey, String strPhone, String strType, ServerConnectionReturn serverConnectionReturn){
        this.context = context;
        this.strVerifyKey = strVerifyKey;
        this.strPhone = strPhone;
        this.strType = strType;
        this.serverConnectionReturn = serverConnectionReturn;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!isCancelled()) {
        }

    }

    @Override
    protected Integer doInBackground(Void... unused) {
        if (!isCancelled()) {
            ConnectServerObject connectObject = new ConnectServerObject();
            // Stored in a field because the Integer result type cannot carry the status object to
            // onPostExecute.
            ioStatusObject = connectObject.testReset(strVerifyKey, strPhone, strType);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (!isCancelled()) {
            serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
        }
    }
}

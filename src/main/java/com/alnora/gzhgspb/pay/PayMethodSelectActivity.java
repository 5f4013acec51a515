/*
 * Drives a single-order payment screen. An order string comes from the intent extras or from a
 * server request, and getBizContent pulls its biz_content JSON out to show the amount and goods
 * name. Typing a 5-character discount code requests a new order and shows the saving against
 * dPriceFull. Tapping the payment row runs the Alipay SDK's PayTask on a worker thread, and
 * mHandler takes the result back to the main thread. On success, getOrderVerify sends the result,
 * phone, activateonce and strDiscountCode to the server, then opens PaySuccessActivity or saves
 * the order for a later retry.
 */
package com.alnora.gzhgspb.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.happytour.utils.OtherAppUtil;
import com.alnora.gzhgspb.pay.object.Biz_content;
import com.alnora.gzhgspb.pay.object.PayResult;
import com.alnora.gzhgspb.pay.object.PaymentMethodObject;
import com.alnora.gzhgspb.pay.widget.MyLinearLayoutManager;
import com.alnora.gzhgspb.pay.widget.PaymentMethodAdapter;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;
import com.alnora.gzhgspb.total.widget.DialogPlus;
import com.alnora.gzhgspb.total.widget.DialogPlusUtil;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the purchase-notes text and the apply button, and as the
 * adapter's row-click listener for the payment method list.
 */
public class PayMethodSelectActivity extends AppCompatActivity implements View.OnClickListener, PaymentMethodAdapter.PaymentMethodOnClickListener {

    String TAG = "PayMethodSelectActivity";
    /**
     * Read from the "phone" extra and passed unchanged to the verification request after a
     * successful payment.
     */
    String phone = "";
    /**
     * Defaults to "yes" when extras exist but lack the key, and stays "" when the activity was
     * started with no extras at all.
     */
    String activateonce = "";
    private RecyclerView recyclerView;
    private PaymentMethodAdapter adapter;
    private List<PaymentMethodObject> dataSource;
    private TextView tv_amount;
    private TextView tv_goods_name;
    private EditText et_discount_code;
    private Button btn_apply;
    /**
     * Updated only when a discount request returns status 200, so a rejected code leaves the last
     * accepted one in place for verification.
     */
    private String strDiscountCode = "";
    /**
     * -1 means the undiscounted price is not known yet; the first price passed to setAmountCount,
     * or an empty-code response, fills it, and later discount responses subtract from it.
     */
    private double dPriceFull = -1;

    /**
     * Holds the order string that PayTask receives; each successful getOrderInfo response replaces
     * it, including discounted ones.
     */
    String strOrderString = "";

    /**
     * One dialog is shared by the order request and the verification request, created on first use
     * and reconfigured on each call.
     */
    private DialogPlus submitProgressDialog;
    private TextView tv_purchase_notes;
    /**
     * Message.what value that tags the payment result posted from the pay thread.
     */
    private static final int SDK_PAY_FLAG = 1;
    DialogPlus dialogPlus = null;
    /**
     * The Handler is built when the activity is constructed on the main thread, so handleMessage
     * runs there and may show Toasts and start requests.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    Log.e("paymenttest", "resultInfo=" + resultInfo);
                    Log.e("paymenttest", "resultStatus=" + resultStatus);
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PayMethodSelectActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        Log.e("getOrderInfo","resultInfo="+resultInfo);
                        // Verification receives the SDK's result info, not the order string, along
                        // with the phone, activation flag and discount code stored on this
                        // activity.
                        getOrderVerify(resultInfo,phone,activateonce,strDiscountCode);
                    } else {
                        Toast.makeText(PayMethodSelectActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_method);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.pay_method));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        OtherAppUtil.getAppId(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            phone = bundle.getString("phone","");
            strOrderString = bundle.getString("strOrderString","");
            activateonce = bundle.getString("activateonce","yes");
        }
        btn_apply = (Button) findViewById(R.id.btn_apply);
        btn_apply.setOnClickListener(this);
        // Hidden until a discount request succeeds; text of any other length hides it again.
        btn_apply.setVisibility(View.GONE);
        et_discount_code = (EditText) findViewById(R.id.et_discount_code);
        et_discount_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length check counts untrimmed characters, so five characters containing
                // spaces send a shorter trimmed code; the request fires again each time the text
                // returns to five characters.
                if(s.length()==5) {//优惠码5位
                    String strCode = et_discount_code.getText().toString().trim();
                    getOrderInfo(strCode);
                }else{
                    // Only hides the button; the displayed price, strOrderString and
                    // strDiscountCode keep the last successful discount.
                    btn_apply.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        // The list must be filled before the adapter is built, since the adapter is constructed
        // from it.
        addDataSource();
        adapter = new PaymentMethodAdapter(dataSource);
        adapter.setPaymentMethodOnClickListener(this);
        recyclerView.setAdapter(adapter);

        tv_purchase_notes=(TextView) findViewById(R.id.tv_purchase_notes);
        tv_purchase_notes.setOnClickListener(this);
        // Without a passed order string, the undiscounted order is fetched from the server;
        // otherwise it is parsed locally, and setAmountCount records its price as the full price.
        if(strOrderString.equals("")) {
            getOrderInfo("");
        }else{
            Biz_content biz_content=getBizContent(strOrderString);
            String strTotal_amt=biz_content.getTotal_amount();
            String strBody=biz_content.getBody();

            // total_amount must be a decimal string here; parseDouble throws on null or
            // non-numeric text.
            double dPrice = Double.parseDouble(strTotal_amt);
            setAmountCount(dPrice);
            setGoodsName(strBody);
        }
    }

    /**
     * 获取SDK支付宝支付订单
     * */
    private void getOrderInfo(final String strCode){
        if(submitProgressDialog==null) {
            submitProgressDialog = new DialogPlus(this);
        }
        submitProgressDialog.setCanceledOnTouchOutside(false);
        submitProgressDialog.setTitleText(getString(R.string.txt_dialog_title));
        submitProgressDialog.setDesc(getString(R.string.txt_wait));
        // The description is reset to the wait text on each call because an earlier error message
        // may still be set on the shared dialog.
        submitProgressDialog.setEditTextStatus(false,"");
        submitProgressDialog.setClose(true);
        String packageName = MyApp.getInstance().getPackageName();
        // An empty strCode asks for the undiscounted order; a non-empty one asks for the
        // discounted order.
        AsyncTaskGetOrderInfo getOrderInfoAsyncTask = new AsyncTaskGetOrderInfo(packageName,strCode, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                String strDesc="";
                // Only status 111 carries a response body to read; other statuses are reported as
                // a server error if the device is online and as a network error otherwise.
                if (ioStatusObject.getStatus() == 111) {
                    String raw = ioStatusObject.getRaw();
                    Log.e("test", raw);
                    int status = -1;
                    try {
                        // A body without the text "status" is taken to be the order string itself
                        // (treated as 200); otherwise it is parsed as JSON, and a parse failure
                        // leaves status at -1, which shows the server error.
                        if (raw.contains("status")) {
                            JSONObject jstatus = new JSONObject(raw);
                            status = jstatus.getInt("status");
                        } else {
                            status = 200;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG, "GetOrderCodeAsyncTask success status=" + status);
                    if (status == 200) {
                        // The code and order string are committed only here, so the next payment
                        // uses the order that the server priced.
                        strDiscountCode=strCode;
                        Log.e("getOrderInfo","getOrderInfo raw="+raw);
                        strOrderString=raw;
                        Biz_content biz_content=getBizContent(raw);
                        String strBody=biz_content.getBody();
                        double dPriceNow = Double.parseDouble(biz_content.getTotal_amount());
                        if(strCode.equals("")) {
                            dPriceFull = dPriceNow;
                        }else{
                            // Relies on dPriceFull from the full-price load; for example, full
                            // 30.0 and discounted 25.5 give 4.5, formatted as "4.5" in the
                            // discount message.
                            double dPriceSaved = dPriceFull - dPriceNow;
                            String strTmplate = getString(R.string.txt_discount_show);
                            strDesc = String.format(strTmplate, formatDecimal(dPriceSaved, 2));
                            btn_apply.setVisibility(View.VISIBLE);
                        }
                        setAmountCount(dPriceNow);
                        setGoodsName(strBody);
                    } else if(status == 5503) {
                        strDesc=getString(R.string.txt_wrong_discount_code);

                    } else {
                        strDesc=getString(R.string.server_error);

                    }
                }else if (MyApp.getInstance().checkNetWorkConnected()) {

                    strDesc=getString(R.string.server_error);

                }else {

                    strDesc=getString(R.string.network_error);

                }
                // strDesc stays empty only for a successful full-price load, which closes the
                // dialog; a discount success or any error keeps it open showing the text.
                if(strDesc.equals("")){
                    submitProgressDialog.dismiss();
                }else{
                    submitProgressDialog.setDesc(strDesc);
                }
            }
        });

        // The dialog is shown before the task starts, and the callback later either dismisses it
        // or changes its text.
        submitProgressDialog.show();
        getOrderInfoAsyncTask.execute();
    }

    private void getOrderVerify(final String strOrderString, String strPhone,String activateonce,String discountCode){
        if(submitProgressDialog==null) {
            submitProgressDialog = new DialogPlus(this);
        }
        submitProgressDialog.setCanceledOnTouchOutside(false);
        submitProgressDialog.setTitleText(getString(R.string.txt_dialog_title));
        submitProgressDialog.setDesc(getString(R.string.txt_wait));
        submitProgressDialog.setEditTextStatus(false,"");
        submitProgressDialog.setClose(true);
        String packageName = MyApp.getInstance().getPackageName();
        // Verification key from OtherAppUtil, sent with the order; setSavedVerifykey is called
        // after each response.
        String vallidkey = OtherAppUtil.getVeryfyKey(this);
        String phone = strPhone;
        String new_order_string = strOrderString;
        try {
            // The result info is URL-encoded as UTF-8 before sending; the catch cannot fire in
            // practice because every Java platform supports UTF-8.
            new_order_string = URLEncoder.encode(new_order_string, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The package name fills two argument slots of the task.
        AsyncTaskGetOrderCode getOrderCodeAsyncTask = new AsyncTaskGetOrderCode(phone, packageName,packageName,
                new_order_string, vallidkey, activateonce,discountCode, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                String strErrorMessage = "";
                if (ioStatusObject.getStatus() == 111) {
                    String raw = ioStatusObject.getRaw();
                    Log.e("test", raw);
                    int status = -1;
                    try {
                        if (raw.contains("status")) {
                            JSONObject jstatus = new JSONObject(raw);
                            status = jstatus.getInt("status");
                        } else {
                            status = 200;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG, "GetOrderCodeAsyncTask success status=" + status);
                    // On 200, the raw response is passed to PaySuccessActivity as the "code" extra
                    // and this screen finishes; the return skips the order-saving steps below.
                    if (status == 200) {
                        Log.e(TAG, "GetOrderInfoAsyncTask success");

                        Log.e("getOrderInfo","getOrderInfo raw="+raw);

                        submitProgressDialog.dismiss();
                        OtherAppUtil.setSavedVerifykey();
                        Intent intent = new Intent(PayMethodSelectActivity.this,PaySuccessActivity.class);
                        intent.putExtra("code",raw);
                        startActivity(intent);
                        finish();
                        return;
                    }else if(status == 501){
                        strErrorMessage = getString(R.string.press_vaild_code);
                    }else if(status == 502){
                        strErrorMessage = getString(R.string.press_vaild_code);
                    }else if(status == 503){
                        strErrorMessage = getString(R.string.press_vaild_code);
                    }else if(status == 504){
                        strErrorMessage = getString(R.string.press_vaild_code);
                    }else {
                        strErrorMessage = getString(R.string.register_failed);
                    }
                    Toast.makeText(PayMethodSelectActivity.this, strErrorMessage,Toast.LENGTH_SHORT).show();
                } else if (MyApp.getInstance().checkNetWorkConnected()) {
                    strErrorMessage = getString(R.string.server_error);
                    Toast.makeText(PayMethodSelectActivity.this, strErrorMessage,Toast.LENGTH_SHORT).show();
                } else {
                    strErrorMessage = getString(R.string.network_error);
                    Toast.makeText(PayMethodSelectActivity.this, strErrorMessage,Toast.LENGTH_SHORT).show();
                }
                // From here on, reached only after a failed verification, whether from a bad
                // status, a server error or no network.
                submitProgressDialog.dismiss();

                // 验证未完成，保存订单信息
                OtherAppUtil.setSavedVerifykey();
                // Stores the result info and discount code so verification can be attempted again
                // later without paying again.
                OtherAppUtil.setOrderString(strOrderString);
                OtherAppUtil.setDiscountCode(discountCode);

                String strTextTitle = getString(R.string.txt_dialog_title);
                String strTextBody = getString(R.string.no_network_keep_order);
                DialogPlusUtil.createSimpleDialog(getContext(), strTextTitle,strTextBody);
            }

            private Context getContext() {
                return null;
            }
        });
        submitProgressDialog.show();
        getOrderCodeAsyncTask.execute();
    }

    /**
     * 获取Biz_content
     * */
    private Biz_content getBizContent(String strOrderString){
        // An empty Biz_content is returned if decoding or JSON parsing fails, so callers then get
        // whatever its getters return for unset fields.
        Biz_content obj=new Biz_content();
        try {
            // The whole string is decoded first, then the value is taken from after the first
            // "biz_content=" up to the next "&", e.g. "a=1&biz_content={...}&sign=x" yields
            // "{...}".
            String strTmp=URLDecoder.decode(strOrderString, "UTF-8");
            MyApp.saveLog("strTmp="+strTmp,"getOrderInfo.log");
            int index1=strTmp.indexOf("biz_content=");
            String strBiz_content=strTmp.substring(index1+"biz_content=".length());
            int index2=strBiz_content.indexOf("&");
            // Requires another parameter after biz_content; with no following "&", indexOf gives
            // -1 and substring throws, which is not caught here.
            strBiz_content=strBiz_content.substring(0,index2);
            MyApp.saveLog("final strBiz_content="+strBiz_content,"getOrderInfo.log");
            Gson gson= new Gson();
            try {
                obj = gson.fromJson(strBiz_content, Biz_content.class);
                MyApp.saveLog("getTotal_amount="+obj.getTotal_amount(),"getOrderInfo.log");
                MyApp.saveLog("getBody="+obj.getBody(),"getOrderInfo.log");
            } catch(Exception e){
                e.printStackTrace();

                MyApp.saveLog("e.toString()="+e.toString(),"getOrderInfo.log");
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

            MyApp.saveLog("e.toString()="+e.toString(),"getOrderInfo.log");
        }
        return obj;
    }

    private void addDataSource() {
        if (dataSource == null) {
            dataSource = new ArrayList<>();
        }
        // The only payment entry; its display name is what the click handler compares to choose
        // Alipay.
        PaymentMethodObject alipay = new PaymentMethodObject();
        alipay.name = getString(R.string.payment_alipay);
        alipay.icon_resid = R.drawable.zfblogo;
        dataSource.add(alipay);
    }

    private void setAmountCount(double dPriceCurrent) {
        // The first price shown becomes the full price, which is how an order passed in the extras
        // sets the discount baseline.
        if(dPriceFull < 0){
            dPriceFull = dPriceCurrent;
        }
        // Uses double's default text, so 25.5 shows as "RMB 25.5" and 30 as "RMB 30.0".
        String str = "RMB " + dPriceCurrent;
        tv_amount.setText(str);
    }

    private void setGoodsName(String str) {
        tv_goods_name.setText(str);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_purchase_notes:
                // The notes dialog is created once and reused on later taps.
                if(dialogPlus==null) {
                    dialogPlus = new DialogPlus(this);
                }
                dialogPlus.setCanceledOnTouchOutside(false);
                dialogPlus.setTitleText(getString(R.string.txt_code_tips_title));
                dialogPlus.setDesc(getString(R.string.txt_code_tips));
                dialogPlus.setEditTextStatus(false,"");
                dialogPlus.setClose(true);
                dialogPlus.show();
                break;
        }
    }

    @Override
    public void onPaymentMethodItemOnClick(int position) {
        PaymentMethodObject paymentMethodObject = dataSource.get(position);

        Toast.makeText(this, paymentMethodObject.name, Toast.LENGTH_SHORT).show();

        // The method is chosen by comparing the row's display name with the same string resource
        // used in addDataSource.
        if(paymentMethodObject.name.equals(getString(R.string.payment_alipay))){
            //支付宝支付
            final String orderInfo = strOrderString;
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    PayTask alipay = new PayTask(PayMethodSelectActivity.this);
                    // payV2 waits for the payment to end and returns its result map; the true
                    // argument lets the SDK show its loading UI.
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Log.i("msp", result.toString());

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    // Posting to mHandler moves result handling back to the main thread.
                    mHandler.sendMessage(msg);
                }
            };

            // 必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();

        }
    }

    /**
     * 格式化数值，保留指定位数的小数
     */
    private String formatDecimal(double f, int digit) {
        // Uses the default locale's number format, so grouping and separators follow the device
        // locale; with US settings 1234.567 becomes "1,234.57" and 4.5 stays "4.5", since only the
        // maximum number of digits is set.
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
        df.setMaximumFractionDigits(digit);  //设置保留位数
        return df.format(f);
    }

}

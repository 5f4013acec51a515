/*
 * Lets the user pick a product and pay for it with Alipay, then registers the payment with the
 * server and moves to a success screen. onCreate builds two lists: payment methods, which only
 * ever holds Alipay, and products, which are fetched from the server by getOrderInfo or built from
 * a single order string passed in the intent. Typing a five-character discount code fetches the
 * product list again at the discounted prices. Tapping Alipay copies the selected product into
 * shared fields and runs the SDK payment on a background thread. mHandler then receives the result
 * on the UI thread and calls getOrderVerify, which either stores the returned codes or saves the
 * order for later.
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
import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.happytour.utils.OtherAppUtil;
import com.alnora.gzhgspb.pay.object.Biz_content;
import com.alnora.gzhgspb.pay.object.PayResult;
import com.alnora.gzhgspb.pay.object.PaymentMethodObject;
import com.alnora.gzhgspb.pay.object.SerialNumberObject;
import com.alnora.gzhgspb.pay.util.DataUtil;
import com.alnora.gzhgspb.pay.widget.MyLinearLayoutManager;
import com.alnora.gzhgspb.pay.widget.PaymentMethodAdapter;
import com.alnora.gzhgspb.pay.widget.ProductAdapter;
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
 * Receives taps on the purchase-notes text and item taps from both list adapters; the product tap
 * only records the index, and the payment-method tap starts the payment.
 */
public class PayMethodSelectGroupActivity extends AppCompatActivity
        implements View.OnClickListener, PaymentMethodAdapter.PaymentMethodOnClickListener, ProductAdapter.ProductOnClickListener {

    String TAG = "PayMethodSelectGroupActivity";
    /**
     * Phone number sent with every server request; it comes from the intent extras or, failing
     * that, from OtherAppUtil.getLocalPhone.
     */
    String phone = "";
    /**
     * Sent to the verify request; it defaults to "yes" only when the intent carries extras,
     * otherwise it stays empty.
     */
    String activateonce = "";
    private Button btn_apply;
    private EditText et_discount_code;
    private List<PaymentMethodObject> dataSourcePayMethod;
    private PaymentMethodAdapter adapterPayment;
    /**
     * The same list instance is held by adapterProduct, so it is cleared and refilled in place and
     * followed by notifyDataSetChanged instead of being replaced.
     */
    private List<Biz_content> dataSourceProduct = new ArrayList<>();
    private ProductAdapter adapterProduct;
    private RecyclerView rvpaymethod;
    private RecyclerView rvproduct;
    /**
     * Starts at 0, so the first product is paid for if the user never taps a product row.
     */
    private int indexProduct = 0;
    /**
     * Updated only after the server accepts a code with status 200, so a rejected code never
     * reaches the verify request.
     */
    private String strDiscountCode = "";
    /**
     * Product group sent to the order-info request; it falls back to the package name when the
     * resource is blank.
     */
    private String strGroupName = "";

    /**
     * These three are copied from the chosen product when payment starts and read again by the
     * handler and by getOrderVerify once the SDK returns.
     */
    private String strProductName = "";
    private int period = 0;
    /**
     * Highest undiscounted price from the code-less fetch, stays -1 until that fetch succeeds; the
     * saving shown for a discount code is measured against it.
     */
    private double dPriceFull = -1;

    private TextView tv_purchase_notes;
    /**
     * Lazily created dialog for the purchase notes; reused on each tap.
     */
    DialogPlus dialogPlus = null;

    /**
     * Holds the order string passed in the intent until onCreate uses it, then the order string of
     * the product being paid for.
     */
    String strOrderString = "";

    /**
     * Value of Message.what that marks an Alipay SDK result in mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // payV2 returns a Map of result fields, which PayResult wraps to expose the
                    // status and result text.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    Log.e("paymenttest", "resultInfo=" + resultInfo);
                    Log.e("paymenttest", "resultStatus=" + resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PayMethodSelectGroupActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        Log.e("getOrderInfo", "resultInfo=" + resultInfo);
                        MyApp.saveLog("handleMessage resultInfo=" + resultInfo, "getOrderInfo.log");
                        MyApp.saveLog("handleMessage strProductName=" + strProductName, "getOrderInfo.log");
                        MyApp.saveLog("handleMessage strDiscountCode=" + strDiscountCode, "getOrderInfo.log");
                        MyApp.saveLog("handleMessage activateonce=" + activateonce, "getOrderInfo.log");
                        // Passes the SDK's result text to the server as the order string, together
                        // with the product and code chosen before payment.
                        getOrderVerify(resultInfo, phone, strProductName, activateonce, strDiscountCode);
                    } else {
                        // Any status other than 9000 is treated as failure and nothing is sent to
                        // the server.
                        Toast.makeText(PayMethodSelectGroupActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_method_group);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.pay_method));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        //finish this activity
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        OtherAppUtil.getAppId(this);

        // Extras are optional, so every field keeps its default when the activity is started
        // without them.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            phone = bundle.getString("phone", "");
            strOrderString = bundle.getString("strOrderString", "");
            activateonce = bundle.getString("activateonce", "yes");
        }

        // With no phone from the extras or the device the activity is closed; finish() does not
        // return from onCreate, so the setup below still runs.
        if (phone.equals("")) {
            phone = OtherAppUtil.getLocalPhone();
            if (phone.equals("")) {
                finish();
            }
        }

        btn_apply = (Button) findViewById(R.id.btn_apply);
        btn_apply.setOnClickListener(this);
        btn_apply.setVisibility(View.GONE);
        et_discount_code = (EditText) findViewById(R.id.et_discount_code);
        et_discount_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The raw length must be exactly 5; the code is trimmed only afterwards, so a
                // padded input like " 1234" still triggers a fetch with "1234". Each edit that
                // reaches five characters sends a new request, and the apply button is shown only
                // while the length is 5.
                if (s.length() == 5) {
                    btn_apply.setVisibility(View.VISIBLE);
                    String strCode = et_discount_code.getText().toString().trim();
                    getOrderInfo(strCode, strGroupName);
                } else {
                    btn_apply.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        rvpaymethod = (RecyclerView) findViewById(R.id.rvpaymethod);
        LinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(rvpaymethod.getContext(), LinearLayoutManager.VERTICAL, false);
        rvpaymethod.setLayoutManager(linearLayoutManager);

        rvpaymethod.setHasFixedSize(true);

        // The payment list is filled before the adapter is built, so the adapter starts with the
        // Alipay entry in place.
        addDataSourcePayMethod();

        adapterPayment = new PaymentMethodAdapter(dataSourcePayMethod);
        adapterPayment.setPaymentMethodOnClickListener(this);
        rvpaymethod.setAdapter(adapterPayment);

        rvproduct = (RecyclerView) findViewById(R.id.rvproduct);
        LinearLayoutManager linearLayoutManager1 = new MyLinearLayoutManager(rvproduct.getContext(), LinearLayoutManager.VERTICAL, false);
        rvproduct.setLayoutManager(linearLayoutManager1);

        rvproduct.setHasFixedSize(true);


        // The product adapter starts empty; getOrderInfo or addDataSourceProduct fills it below.
        adapterProduct = new ProductAdapter(dataSourceProduct);
        adapterProduct.setProductOnClickListener(this);
        rvproduct.setAdapter(adapterProduct);

        // The group name must be settled before the product fetch at the end of onCreate, since
        // that call passes it on.
        strGroupName = getResources().getString(R.string.productgroup);
        if (strGroupName == null || strGroupName.trim().equals("")) {
            strGroupName = MyApp.getInstance().getPackageName();
        }

        tv_purchase_notes = (TextView) findViewById(R.id.tv_purchase_notes);
        tv_purchase_notes.setOnClickListener(this);

        // With no order string passed in, the full product list is fetched with an empty discount
        // code, and that fetch also sets dPriceFull; with one, a single product is built locally
        // and no request is made.
        if (strOrderString.equals("")) {
            getOrderInfo("", strGroupName);
        } else {
            addDataSourceProduct(strOrderString);
        }


    }

    /**
     * Shared by getOrderInfo and getOrderVerify: each call resets its title and text, and its
     * final state tells the user the outcome.
     */
    DialogPlus submitProgressDialog;

    /**
     * Requests the group's products for a given discount code (empty for full price) and rebuilds
     * the product list from the reply. The dialog is shown before the task starts and is either
     * dismissed on success or left open showing an error or savings message.
     */
    private void getOrderInfo(final String strCode, final String group) {
        if (submitProgressDialog == null) {
            submitProgressDialog = new DialogPlus(this);
        }
        submitProgressDialog.setCanceledOnTouchOutside(false);
        submitProgressDialog.setTitleText(getString(R.string.txt_dialog_title));
        submitProgressDialog.setDesc(getString(R.string.txt_wait));
        submitProgressDialog.setEditTextStatus(false, "");
        submitProgressDialog.setClose(true);

        String umengcode = getResources().getString(R.string.umengstorename);
        String packageName = MyApp.getInstance().getPackageName();
        String verifykey = OtherAppUtil.getVeryfyKey(this);
        AsyncTaskGetOrderInfoGroup getOrderInfoGroupAsyncTask =
                new AsyncTaskGetOrderInfoGroup(group, strCode, umengcode, phone, packageName, verifykey, new ServerConnectionReturn() {
                    @Override
                    public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                        String strDesc = "";
                        // Only status 111 from the connection layer means a reply body arrived;
                        // anything else is reported as a server or network error based on the
                        // current connectivity.
                        if (ioStatusObject.getStatus() == 111) {
                            String raw = ioStatusObject.getRaw();
                            Log.e("test", raw);
                            int status = -1;
                            try {
                                // A reply without the word "status" is taken as product data and
                                // treated as 200; a JSON reply that fails to parse leaves status
                                // at -1, which shows the server error.
                                if (raw.contains("status")) {
                                    JSONObject jsonObject = new JSONObject(raw);
                                    status = jsonObject.getInt("status");
                                } else {
                                    status = 200;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.e(TAG, "GetOrderCodeAsyncTask success status=" + status);
                            if (status == 200) {
                                // The code is remembered only once the server accepts it, so a
                                // later payment sends the last accepted code.
                                strDiscountCode = strCode;
                                Log.e("getOrderInfo", "getOrderInfo raw=" + raw);
                                // Products are separated by "|||" and each product's fields by
                                // "||", for example "A||P1||30|||B||P2||90" gives two products
                                // named P1 and P2 with periods 30 and 90.
                                String[] strArray = raw.split("\\|\\|\\|");
                                Log.e("getOrderInfo", "PayMethodSelectGroupActivity=" + strArray.length);

                                dataSourceProduct.clear();
                                double dPriceMax = 0;
                                for (int i = 0; i < strArray.length; i++) {
                                    String strTmp = strArray[i];
                                    Log.e("getOrderInfo", "getOrderInfo strTmp=" + strTmp);
                                    // Because "|||" has already been removed, each piece here
                                    // holds only the double separators between its fields.
                                    String[] strSubArray = strTmp.split("\\|\\|");
                                    Log.e("getOrderInfo", "getOrderInfo strSubArray.length=" + strSubArray.length);
                                    // Pieces that do not split into exactly order string, product
                                    // name and period are skipped without an error.
                                    if (strSubArray.length == 3) {
                                        Log.e("getOrderInfo", "getOrderInfo strSubArray[0]=" + strSubArray[0]);
                                        Log.e("getOrderInfo", "getOrderInfo strSubArray[1]=" + strSubArray[1]);
                                        Log.e("getOrderInfo", "getOrderInfo strSubArray[2]=" + strSubArray[2]);
                                        String strOrderStringTmp = strSubArray[0];

                                        String strProductName = strSubArray[1];
                                        String strPeriod = strSubArray[2].trim();
                                        int iPeriod = DataLoad.getIntVal(strPeriod);
                                        Log.e("getOrderInfo", i + " getOrderInfo strProductName=" + strProductName);
                                        Biz_content biz_content = getBizContent(strOrderStringTmp, strProductName, iPeriod);
                                        dataSourceProduct.add(biz_content);
                                        // Tracks the highest total_amount in the reply; with no
                                        // code it becomes the full price, with a code it is the
                                        // highest discounted price.
                                        double dPriceNow = Double.parseDouble(biz_content.getTotal_amount());
                                        if (dPriceMax < dPriceNow) {
                                            dPriceMax = dPriceNow;
                                        }
                                    }
                                }
                                adapterProduct.notifyDataSetChanged();
                                if (strCode.equals("")) {
                                    dPriceFull = dPriceMax;
                                } else {
                                    // For example a full price of 30 and a discounted highest
                                    // price of 25 gives a saving of 5; the message uses a
                                    // different template when only one product came back.
                                    double dPriceSaved = dPriceFull - dPriceMax;

                                    String strTmplate = getString(R.string.txt_discount_show_max);
                                    if (dataSourceProduct.size() == 1) {
                                        strTmplate = getString(R.string.txt_discount_show);
                                    }
                                    strDesc = String.format(strTmplate, formatDecimal(dPriceSaved, 2) + OtherAppUtil.getMoneyUnit());
                                }
                            } else if (status == 5503) {
                                strDesc = getString(R.string.txt_wrong_discount_code);
                            } else {
                                strDesc = getString(R.string.server_error);
                            }
                        } else {
                            // A failed connection is blamed on the server if the device reports a
                            // network and on the network otherwise.
                            if (MyApp.getInstance().checkNetWorkConnected()) {
                                strDesc = getString(R.string.server_error);
                            } else {
                                strDesc = getString(R.string.network_error);
                            }
                        }

                        // An empty description means the code-less fetch succeeded, so the dialog
                        // closes; every other outcome keeps it open to show the message.
                        if (strDesc.equals("")) {
                            submitProgressDialog.dismiss();
                        } else {
                            submitProgressDialog.setDesc(strDesc);
                        }
                    }
                });
        // The dialog is shown before execute so it is already visible when the callback updates or
        // dismisses it.
        submitProgressDialog.show();
        getOrderInfoGroupAsyncTask.execute();
    }

    /**
     * Sends the payment result to the server to obtain codes for the paid product. On status 200
     * it stores the returned codes and opens PaySuccessActivity; on every other outcome it shows a
     * toast, saves the order and discount code through OtherAppUtil and tells the user the order
     * was kept.
     */
    private void getOrderVerify(String strOrderString, String strPhone, String productName, String activateonce, final String discountCode){

        if (submitProgressDialog == null) {
            submitProgressDialog = new DialogPlus(this);
        }
        submitProgressDialog.setCanceledOnTouchOutside(false);
        submitProgressDialog.setTitleText(getString(R.string.txt_dialog_title));
        submitProgressDialog.setDesc(getString(R.string.txt_wait));
        submitProgressDialog.setEditTextStatus(false, "");
        submitProgressDialog.setClose(true);

        String packageName = MyApp.getInstance().getPackageName();

        String verifykey = OtherAppUtil.getVeryfyKey(this);

        String orderString = strOrderString;
        String phone = strPhone;

        // The order string is URL-encoded with UTF-8 before sending; if encoding fails the
        // unencoded value is sent.
        try {
            orderString = URLEncoder.encode(orderString, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        MyApp.saveLog("getOrderVerify productName=" + productName, "getOrderInfo.log");

        final AsyncTaskGetOrderCode getOrderCodeAsyncTask =
                new AsyncTaskGetOrderCode(phone, productName, packageName, orderString, verifykey, activateonce, discountCode, new ServerConnectionReturn() {
                    @Override
                    public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                        if (ioStatusObject.getStatus() == 111) {
                            String raw = ioStatusObject.getRaw();

                            Log.e("test", raw);
                            int status = -1;

                            try {
                                if (raw.contains("status")) {
                                    JSONObject jsonObject = new JSONObject(raw);
                                    status = jsonObject.getInt("status");
                                } else {
                                    status = 200;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.e(TAG, "GetOrderCodeAsyncTask success status=" + status);
                            if (status == 200) {
                                Log.e(TAG, "GetOrderInfoAsyncTask success");
                                Log.e("getOrderInfo", "getOrderInfo raw=" + raw);

                                submitProgressDialog.dismiss();

                                // Uses the period copied from the selected product when payment
                                // started.
                                OtherAppUtil.setExpireDateByDays(period);//设置用户期限为交付获取的过期时间

                                DataUtil dataUtil = new DataUtil();
                                // Of the returned codes, only those marked used are stored; if
                                // several are, the last one in the list is kept.
                                List<SerialNumberObject> codeList = dataUtil.getCodes(raw);
                                for (int i = 0; i < codeList.size(); i++) {
                                    if (codeList.get(i).isUsed) {
                                        OtherAppUtil.setActivateCode(codeList.get(i).serialNumber);
                                    }
                                }
                                Intent intent = new Intent(PayMethodSelectGroupActivity.this, PaySuccessActivity.class);
                                intent.putExtra("code", raw);
                                startActivity(intent);
                                // The return skips the order-saving steps at the end of the
                                // callback, which run only when verification did not succeed.
                                finish();
                                return;
                            } else if (status == 501) {
                                Toast.makeText(PayMethodSelectGroupActivity.this, getString(R.string.press_vaild_code), Toast.LENGTH_SHORT).show();
                            } else if (status == 502) {
                                Toast.makeText(PayMethodSelectGroupActivity.this, getString(R.string.press_vaild_code), Toast.LENGTH_SHORT).show();
                            } else if (status == 503) {
                                Toast.makeText(PayMethodSelectGroupActivity.this, getString(R.string.press_vaild_code), Toast.LENGTH_SHORT).show();
                            } else if (status == 504) {
                                Toast.makeText(PayMethodSelectGroupActivity.this, getString(R.string.press_vaild_code), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(PayMethodSelectGroupActivity.this, getString(R.string.register_failed), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (MyApp.getInstance().checkNetWorkConnected()) {
                                Toast.makeText(PayMethodSelectGroupActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(PayMethodSelectGroupActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                        //注册失败，保存订单信息
                        submitProgressDialog.dismiss();
                        // Stores the unencoded result text passed into this method, not the
                        // URL-encoded copy that was sent.
                        OtherAppUtil.setExpireDateByDays(1000);
                        OtherAppUtil.setOrderString(strOrderString);
                        OtherAppUtil.setDiscountCode(discountCode);

                        String strTextTitle = getString(R.string.txt_dialog_title);
                        String strTextBody = getString(R.string.no_network_keep_order);
                        // Runs after every failure branch above, so the user sees both the toast
                        // and this dialog.
                        DialogPlusUtil.createSimpleDialog(getContext(), strTextTitle, strTextBody);

                    }

                    // The anonymous callback's own this is the callback object, so the activity is
                    // returned for building the dialog.
                    private Context getContext() {
                        return PayMethodSelectGroupActivity.this;
                    }
                });
        submitProgressDialog.show();
        getOrderCodeAsyncTask.execute();

    }

    /**
     * Builds a product entry from a URL-encoded order string: it decodes the string, cuts out the
     * biz_content value and parses it as JSON with Gson. The raw order string, name and period are
     * always attached, even if decoding or parsing failed and the object is left empty.
     */
    private Biz_content getBizContent(String strOrderString, String strProductName, int period) {
        Biz_content obj = new Biz_content();
        try {
            String strTmp = URLDecoder.decode(strOrderString, "UTF-8");
            MyApp.saveLog("strTmp=" + strTmp, "getOrderInfo.log");

            // The JSON is the text between "biz_content=" and the next "&"; for
            // "a=1&biz_content={...}&sign=x" that gives "{...}".
            int index1 = strTmp.indexOf("biz_content=") + "biz_content=".length();
            String strBiz_content = strTmp.substring(index1);
            int index2 = strBiz_content.indexOf("&");
            strBiz_content = strBiz_content.substring(0, index2);
            MyApp.saveLog("final strBiz_content=" + strBiz_content, "getOrderInfo.log");
            Gson gson = new Gson();
            try {
                // A parse failure keeps the empty Biz_content created above, so the caller still
                // gets an entry whose total_amount may be unset.
                obj = gson.fromJson(strBiz_content, Biz_content.class);
                MyApp.saveLog("getTotal_amount=" + obj.getTotal_amount(), "getOrderInfo.log");
                MyApp.saveLog("getBody=" + obj.getBody(), "getOrderInfo.log");
            } catch (Exception e) {
                e.printStackTrace();
                MyApp.saveLog("e.toString()=" + e.toString(), "getOrderInfo.log");
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            MyApp.saveLog("e.toString()=" + e1.toString(), "getOrderInfo.log");
        }

        // The stored order string stays in its original encoded form, which is what payV2 later
        // receives.
        obj.orderString = strOrderString;
        obj.period = period;
        obj.productName = strProductName;
        MyApp.saveLog("getBizContent strProductName=" + strProductName, "getOrderInfo.log");
        MyApp.saveLog("getBizContent period=" + period, "getOrderInfo.log");
        MyApp.saveLog("getBizContent strOrderString=" + strOrderString, "getOrderInfo.log");
        return obj;
    }

    /**
     * Adds Alipay as the only payment option; its name string is what onPaymentMethodItemOnClick
     * compares to recognise it.
     */
    private void addDataSourcePayMethod() {
        if (dataSourcePayMethod == null) {
            dataSourcePayMethod = new ArrayList<>();
        }

        PaymentMethodObject alipay = new PaymentMethodObject();
        alipay.name = getString(R.string.payment_alipay);
        alipay.icon_resid = R.drawable.zfblogo;
        dataSourcePayMethod.add(alipay);
    }

    /**
     * Replaces the product list with the one order passed in the intent, named after the package
     * and given the period 99999; no price fetch runs, so dPriceFull stays -1.
     */
    private void addDataSourceProduct(String strOrderString) {
        dataSourceProduct.clear();


        Biz_content biz_content = getBizContent(strOrderString, MyApp.getInstance().getPackageName(), 99999);
        dataSourceProduct.add(biz_content);


    }

    @Override
    public void onClick(View v) {
        // Only the purchase-notes text is handled; btn_apply also uses this listener, but its taps
        // fall through to the default branch.
        switch (v.getId()) {
            case R.id.tv_purchase_notes:
                if (dialogPlus == null) {
                    dialogPlus = new DialogPlus(this);
                }
                // The notes dialog is reconfigured on every tap, so its text is reset even if the
                // same instance was used before.
                dialogPlus.setCanceledOnTouchOutside(false);
                dialogPlus.setTitleText(getString(R.string.txt_code_tips_title));
                dialogPlus.setDesc(getString(R.string.txt_code_tips));
                dialogPlus.setEditTextStatus(false, "");
                dialogPlus.setClose(true);
                dialogPlus.show();
                break;
            default:
                break;
        }

    }

    @Override
    public void onPaymentMethodItemOnClick(int position) {
        PaymentMethodObject paymentMethodObject = dataSourcePayMethod.get(position);
        Toast.makeText(this, paymentMethodObject.name, Toast.LENGTH_SHORT).show();
        // Payment methods are matched by their displayed name, so this must stay the same string
        // used in addDataSourcePayMethod.
        if (paymentMethodObject.name.equals(getString(R.string.payment_alipay))) {
            // An empty product list or an out-of-range index starts no payment and shows no
            // message.
            if (indexProduct >= 0 && indexProduct < dataSourceProduct.size()) {
                Biz_content b = dataSourceProduct.get(indexProduct);
                // These fields must be set before the payment thread starts, because the handler
                // reads them when the result arrives.
                strOrderString = b.orderString;
                strProductName = b.productName;
                period = b.period;
                // A final local copy is captured so the payment thread does not read a field that
                // another tap could change.
                final String orderInfo = strOrderString;
                MyApp.saveLog("onPaymentMethodItemOnClick strProductName=" + strProductName, "getOrderInfo.log");
                MyApp.saveLog("onPaymentMethodItemOnClick period=" + period, "getOrderInfo.log");
                MyApp.saveLog("onPaymentMethodItemOnClick strOrderString=" + strOrderString, "getOrderInfo.log");
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(PayMethodSelectGroupActivity.this);
                        // payV2 blocks until the Alipay flow ends, which is why it runs off the UI
                        // thread; the second argument asks the SDK to show its loading indicator.
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        Log.i("msp", result.toString());

                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        // Handing the result to mHandler moves its handling back to the UI thread.
                        mHandler.sendMessage(msg);
                    }
                };
                // 在后台线程中发起支付
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
        }

    }

    @Override
    public void onProductItemOnClick(int position) {
        // Only records the choice; the selected product is read when a payment method is tapped.
        indexProduct = position;
        Log.e("ProductViewHolder", "payment和  activity onProductItemOnClick() position=" + position);
    }

    /**
     * Formats a number with at most the given count of decimal places using the default locale's
     * format; with 2, 5.0 gives "5" and 4.567 gives "4.57", and grouping separators may appear,
     * such as "1,234.5" in an English locale.
     */
    private String formatDecimal(double dValue, int iFractionDigits) {
        // The cast assumes the default locale returns a DecimalFormat, which
        // setMaximumFractionDigits below is called on.
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
        //设置保留多少位小数
        df.setMaximumFractionDigits(iFractionDigits);
        String strReturn = df.format(dValue);
        return strReturn;
    }

}

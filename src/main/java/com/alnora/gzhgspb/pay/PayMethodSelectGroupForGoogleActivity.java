/*
 * Starts a Google Play in-app purchase for a single SKU as soon as the screen opens, using the
 * IabHelper held in the static MainActivity.mHelper. The helper opens the purchase screen, and its
 * result comes back through onActivityResult. There it is handed to the helper, and the helper's
 * purchase field is checked. If that purchase still has days left, the local expiry is set, the
 * activation code is cleared, the order is recorded, activation is broadcast and the screen
 * closes. The payment-method list holds one Google entry, and tapping it restarts the same
 * purchase. The product list only records the tapped index, and the discount-code row stays
 * hidden.
 */
package com.alnora.gzhgspb.pay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.happytour.utils.GooglePlayUtil;
import com.alnora.gzhgspb.happytour.utils.OtherAppUtil;
import com.alnora.gzhgspb.pay.object.Biz_content;
import com.alnora.gzhgspb.pay.object.PaymentMethodObject;
import com.alnora.gzhgspb.pay.util.PayUtil;
import com.alnora.gzhgspb.pay.widget.MyLinearLayoutManager;
import com.alnora.gzhgspb.pay.widget.PaymentMethodAdapter;
import com.alnora.gzhgspb.pay.widget.ProductAdapter;
import com.alnora.gzhgspb.total.MainActivity;
import com.alnora.gzhgspb.total.widget.DialogPlus;
import com.alnora.gzhgspb.tts.AudioPlayUtil;
import com.yeecailib.googlepayment.util.IabHelper;
import com.yeecailib.googlepayment.util.IabResult;
import com.yeecailib.googlepayment.util.Purchase;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择支付方式
 */
public class PayMethodSelectGroupForGoogleActivity extends AppCompatActivity implements
        View.OnClickListener,
        PaymentMethodAdapter.PaymentMethodOnClickListener,
        ProductAdapter.ProductOnClickListener {
    /**
     * Tag for the Log.d calls in onActivityResult.
     */
    String TAG = "PayMethodSelectGroupActivity";
    private static final int SDK_PAY_FLAG = 1;

    private RecyclerView rvpaymethod;
    private List<PaymentMethodObject> dataSourcePayMethod;
    private PaymentMethodAdapter adapterPayment;

    private RecyclerView rvproduct;
    private ProductAdapter adapterProduct;

    private LinearLayout ll_discount_code;
    private EditText et_discount_code;
    private Button btn_apply;
    private TextView tv_purchase_notes;

    String phone = "";
    String activateonce = "";

    private List<Biz_content> dataSourceProduct = new ArrayList<>();

    private int indexProduct = 0;

    private String strDiscountCode = "";

    private String strGroupName = "";//产品组ID
    private String strProductName = "";
    private int period = 0;
    private double dPriceFull = -1.0;//商品原价

    String strOrderString = "";
    /**
     * Request code passed to launchPurchaseFlow; the same code comes back into onActivityResult
     * and is given to the helper so it can recognise its own result.
     */
    static final int RC_REQUEST = 10001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_method_group);

        //toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.pay_method));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        //apply
        btn_apply = (Button) findViewById(R.id.btn_apply);
        btn_apply.setOnClickListener(this);

        //折扣码
        ll_discount_code = (LinearLayout) findViewById(R.id.ll_discount_code);
        // The discount-code row is hidden from the start, and the watcher registered below reacts
        // to no text change.
        ll_discount_code.setVisibility(View.GONE);
        et_discount_code = (EditText) findViewById(R.id.et_discount_code);
        et_discount_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // 支付渠道
        rvpaymethod = (RecyclerView) findViewById(R.id.rvpaymethod);
        MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(rvpaymethod.getContext(), RecyclerView.VERTICAL, false);
        rvpaymethod.setLayoutManager(linearLayoutManager);
        rvpaymethod.setHasFixedSize(true);
        // Must run before the adapter is built, because the adapter is constructed with this list
        // and dataSourcePayMethod is still null until this call creates it.
        addDataSourcePayMethod();
        adapterPayment = new PaymentMethodAdapter(dataSourcePayMethod);
        adapterPayment.setPaymentMethodOnClickListener(this);
        rvpaymethod.setAdapter(adapterPayment);


        //产品
        rvproduct = (RecyclerView) findViewById(R.id.rvproduct);
        MyLinearLayoutManager linearLayoutManager1 = new MyLinearLayoutManager(rvproduct.getContext(), RecyclerView.VERTICAL, false);
        rvproduct.setLayoutManager(linearLayoutManager1);
        rvproduct.setHasFixedSize(true);
        // The adapter gets the initially empty dataSourceProduct; nothing in this class adds
        // entries to it afterwards.
        adapterProduct = new ProductAdapter(dataSourceProduct);
        adapterProduct.setProductOnClickListener(this);
        rvproduct.setAdapter(adapterProduct);
        strGroupName = getResources().getString(R.string.productgroup);
        // A blank or whitespace-only productgroup resource falls back to the app's package name as
        // the group ID.
        if (strGroupName == null || strGroupName.trim().equals("")) {
            strGroupName = MyApp.getInstance().getPackageName();
        }

        tv_purchase_notes = (TextView) findViewById(R.id.tv_purchase_notes);
        tv_purchase_notes.setOnClickListener(this);
        tv_purchase_notes.setVisibility(View.GONE);


        // The purchase is launched from onCreate itself, without waiting for the user to pick a
        // payment method.
        String strProductId = GooglePlayUtil.getSingleSku();
        launchPurchaseFlow(strProductId);
    }


    /**
     * Hands the SKU, RC_REQUEST, the finish listener and an empty developer payload to the shared
     * helper, so MainActivity must have created mHelper before this screen opens; it is called
     * from onCreate and from the payment-method tap.
     */
    private void launchPurchaseFlow(String strProductId) {
        MyApp.saveLog("1 strProductId: " + strProductId, "googlepayment.txt");
        MyApp.saveLog("2 strProductId: " + strProductId, "googlepayment.txt");


        String payload = "";

        // The helper starts the Play purchase UI from this activity; its outcome returns through
        // onActivityResult with RC_REQUEST.
        MainActivity.mHelper.launchPurchaseFlow(this, strProductId, RC_REQUEST,
                mPurchaseFinishedListener, payload);

    }

    /**
     * Passes every result to the helper first, then decides activation from the helper's stored
     * purchase rather than from the listener's arguments, whether or not the helper claimed the
     * result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        MyApp.saveLog("onActivityResult(" + requestCode + "," + resultCode + "," + data, "googlepayment.txt");
        // With no shared helper, the result is dropped entirely and super.onActivityResult is not
        // called either.
        if (MainActivity.mHelper != null) {
            // Pass on the activity result to the helper for handling
            if (!MainActivity.mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves (here's where you'd
                // perform any handling of activity results not related to in-app
                // billing...
                MyApp.saveLog(" mHelper.handleActivityResult is not true  ", "googlepayment.txt");
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                MyApp.saveLog(" mHelper.handleActivityResult is true  ", "googlepayment.txt");
                Log.d(TAG, "onActivityResult handled by IABUtil.");
            }

            // Activation depends only on mHelper.purchase being set, so a purchase already kept by
            // the helper can activate the app again on any later result.
            if (MainActivity.mHelper.purchase != null) {
                MainActivity.mHelper.purchase.getSku();
                // Days remaining are taken from the purchase; for example 30 sets the expiry 30
                // days ahead, 0 still activates, and -1 leaves the app unactivated.
                int iDaysLeft = GooglePlayUtil.getDaysLeft(null, MainActivity.mHelper.purchase);
                MyApp.saveLog("iDaysLeft = " + iDaysLeft, "googlepayment.txt");

                if (iDaysLeft >= 0) {
                    OtherAppUtil.setExpireDateByDays(iDaysLeft);
                    // The stored activation code is blanked, so the Google purchase is what now
                    // governs expiry.
                    OtherAppUtil.setActivateCode("");

                    PayUtil.addGoogleOrder(this);
                    MyApp.saveLog("机器已经激活", "googlepayment.txt");

                    AudioPlayUtil.sendActivateAction();

                    MyApp.saveLog("Consumption successful. Provisioning.", "googlepayment.txt");


                    // The screen closes only on successful activation; otherwise it stays open so
                    // the user can tap the Google entry again.
                    finish();
                } else {
                    MyApp.saveLog("机器未激活", "googlepayment.txt");
                }
            } else {
                MyApp.saveLog(" purchase is null ", "googlepayment.txt");
            }


        }
    }

    /**
     * Only logs the outcome; all activation work happens in onActivityResult after
     * handleActivityResult returns.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            MyApp.saveLog("Purchase successfully finished: " + result + ", purchase: " + purchase, "googlepayment.txt");
            MyApp.saveLog("Start to regist into aliyun database", "googlepayment.txt");

        }
    };

    /**
     * Creates the list on first use and appends a single Google Play entry; calling it again would
     * add a duplicate row.
     */
    private void addDataSourcePayMethod() {
        if (dataSourcePayMethod == null) {
            dataSourcePayMethod = new ArrayList<>();
        }

        PaymentMethodObject alipay = new PaymentMethodObject();
        alipay.name = getString(R.string.payment_google);
        alipay.icon_resid = R.drawable.gwlogo;
        dataSourcePayMethod.add(alipay);

    }

    /**
     * Created on the first tap of the purchase notes and reused on later taps.
     */
    DialogPlus dialogPlus = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_purchase_notes:
                if (dialogPlus == null) {
                    dialogPlus = new DialogPlus(this);
                }
                dialogPlus.setCanceledOnTouchOutside(false);
                dialogPlus.setTitleText(getString(R.string.txt_code_tips_title));
                dialogPlus.setDesc(getString(R.string.txt_code_tips));
                dialogPlus.setEditTextStatus(false, "");
                dialogPlus.setClose(true);
                dialogPlus.show();
                break;
        }
    }

    @Override
    public void onPaymentMethodItemOnClick(int position) {
        PaymentMethodObject paymentMethodObject = dataSourcePayMethod.get(position);
        Toast.makeText(this, paymentMethodObject.name, Toast.LENGTH_SHORT).show();

        // The entry is matched by comparing its display name with the same string resource used
        // when it was built in addDataSourcePayMethod.
        if (paymentMethodObject.name.equals(getString(R.string.payment_google))) {
            String strProductId = GooglePlayUtil.getSingleSku();
            launchPurchaseFlow(strProductId);
        }
    }




    @Override
    public void onProductItemOnClick(int position) {
        // Only stores and logs the chosen index; it does not change the SKU that is purchased.
        indexProduct = position;
        Log.e("ProductViewHolder", "payment和  activity onProductItemOnClick() position=" + position);
    }

    /**
     * 格式化 Double 型的值
     * iFractionDigits  控制最后保留几位小数
     */
    private String formatDecimal(double dValue, int iFractionDigits) {

        // Uses the default locale's number format, so grouping and decimal separators follow the
        // device; at most iFractionDigits are kept and trailing zeros are dropped, e.g. (3.14159,
        // 2) gives "3.14" and (2.5, 2) gives "2.5" in an English locale.
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
        df.setMaximumFractionDigits(iFractionDigits);

        return df.format(dValue);
    }
}

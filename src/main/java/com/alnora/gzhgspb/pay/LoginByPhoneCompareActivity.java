/*
 * Lets a user type a phone number twice and checks that both entries match and have 11 digits. It
 * then asks the server about that number through AsyncTaskVerifyUserAcct. Both fields share one
 * routine that regroups digits as 3-4-4 with spaces, keeps the cursor in place, and re-checks
 * whether the next-step button is enabled. On a success reply the number is stored under
 * "localphone" in the "myinfo" preferences. The raw reply then decides whether the user goes to
 * pay-method selection or to code management. A send-code button requests an SMS code through the
 * SMS SDK set up in onCreate, then runs a 60-second countdown driven by a Handler.
 */
package com.alnora.gzhgspb.pay;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.SMSData;
import com.alnora.gzhgspb.happytour.utils.MD5Util;
import com.alnora.gzhgspb.happytour.utils.OtherAppUtil;
import com.alnora.gzhgspb.pay.object.SerialNumberObject;
import com.alnora.gzhgspb.pay.util.DataUtil;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;
import com.alnora.gzhgspb.total.user.RegisterActivity;
import com.alnora.gzhgspb.total.user.ResetPwAsyncTask;
import com.alnora.gzhgspb.total.widget.CloseView;
import com.alnora.gzhgspb.total.widget.DialogPlus;
import com.alnora.gzhgspb.total.widget.DialogPlusUtil;
import com.mob.MobSDK;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginByPhoneCompareActivity extends AppCompatActivity implements View.OnClickListener {

    private String TAG = "VerifyCodeLoginActivity";

    // 填写从短信SDK应用后台注册得到的APPKEY
    public static int locateCode = 86;
    /**
     * These keys are read once when the class loads, but initSmsSdk passes RegisterActivity's keys
     * to MobSDK rather than these.
     */
    public static String appkey = SMSData.getSMSAppKey();
    public static String appSecrect = SMSData.getSMSAppSecrect();
    private EditText et_phone,et_phone_1;
    private EditText et_verify_code;
    private CloseView close_view_number, close_view_verify_code,close_view_number_1;

    private Button btn_send_verify_code;

    private Button btn_next_step;
    private EventHandler eventHandler;

    private InputMethodManager imm;
    private DialogPlus submitProgressDialog;

    private Timer timerCountDown = null;

    /**
     * Each delayed message posted by countDownNext lands here and runs the next tick, so the
     * countdown advances one step per second on the thread that built this Handler, the main
     * thread during activity construction.
     */
    Handler handlerEnterCode = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            countDownNext();
        }
    };

    /**
     * True while a countdown runs; the send-code branch of onClick ignores taps until
     * countDownNext sets it back to false.
     */
    boolean bStartCountDown = false;

    /**
     * Starting value of each countdown; from 60 the button shows 60s down to 0s, 61 labels in all,
     * before the get-code label returns.
     */
    int iCountMax = 60;
    /**
     * Seconds left in the current countdown; it goes below zero to signal the end.
     */
    int iCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_phone_compare);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.use_verify_code_login));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The SDK is initialised and the event handler registered before any view is wired up.
        initSmsSdk();

        MyApp.saveLog("location 1", "error.log");

        // Both clear icons start hidden; the text watchers show them when a field has text and
        // hide them when it is empty.
        close_view_number = (CloseView) findViewById(R.id.close_view_number);
        close_view_number.setX_color(Color.WHITE);
        close_view_number.setBackgroud_color(Color.parseColor("#c7c7c7"));
        close_view_number.setOnClickListener(this);
        close_view_number.setVisibility(View.INVISIBLE);

        close_view_number_1 = (CloseView) findViewById(R.id.close_view_number_1);
        close_view_number_1.setX_color(Color.WHITE);
        close_view_number_1.setBackgroud_color(Color.parseColor("#c7c7c7"));
        close_view_number_1.setOnClickListener(this);
        close_view_number_1.setVisibility(View.INVISIBLE);

        et_phone = (EditText) findViewById(R.id.et_phone);
        // Reformats the first field on every change into the 3-4-4 layout and keeps the cursor
        // where the user was typing.
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(s != null && s.length() != 0){
                    close_view_number.setVisibility(View.VISIBLE);

                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < s.length(); i++) {
                        // Spaces are dropped unless they sit at index 3 or 8, the two separator
                        // slots, so stray or shifted spaces are rebuilt from the digits.
                        if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                            continue;
                        } else {
                            sb.append(s.charAt(i));
                            // When the builder reaches 4 or 9 characters and the last one is a
                            // digit, a space is slid in before it; typing "1381" yields "138 1".
                            if ((sb.length() == 4 || sb.length() == 9)) {
                                char c = sb.charAt(sb.length() - 1);
                                if (c == ' ') {
                                    continue;
                                } else {
                                    sb.insert(sb.length() - 1, ' ');
                                }
                            }
                        }
                    }
                    // The text is rewritten only when it differs, because setText fires this
                    // watcher again; on that second pass the text already matches, which ends the
                    // recursion.
                    if (!sb.toString().equals(s.toString())) {
                        // Typing the fourth digit of "1381" gives start 3 and before 0.
                        // sb.charAt(3) is the inserted space, so index goes from 4 to 5, the end
                        // of "138 1". When one character was removed (before 1), the cursor is
                        // stepped back one instead.
                        int index = start + 1;
                        if (sb.charAt(start) == ' ') {
                            if (before == 0) {
                                index++;
                            } else {
                                index--;
                            }
                        } else {
                            if (before == 1) {
                                index--;
                            }
                        }

                        et_phone.setText(sb.toString());
                        et_phone.setSelection(index);
                    }

                    // Runs on each non-empty change so the button follows both fields.
                    setNextStep();
                    MyApp.saveLog("location 2", "error.log");
                }else{
                    close_view_number.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_phone_1 = (EditText) findViewById(R.id.et_phone_1);
        // The confirmation field uses the same formatting and cursor logic as et_phone, with its
        // own clear icon.
        et_phone_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(s != null && s.length() != 0){
                    close_view_number_1.setVisibility(View.VISIBLE);

                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < s.length(); i++) {
                        if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                            continue;
                        } else {
                            sb.append(s.charAt(i));
                            if ((sb.length() == 4 || sb.length() == 9)) {
                                char c = sb.charAt(sb.length() - 1);
                                if (c == ' ') {
                                    continue;
                                } else {
                                    sb.insert(sb.length() - 1, ' ');
                                }
                            }
                        }
                    }
                    if (!sb.toString().equals(s.toString())) {
                        int index = start + 1;
                        if (sb.charAt(start) == ' ') {
                            if (before == 0) {
                                index++;
                            } else {
                                index--;
                            }
                        } else {
                            if (before == 1) {
                                index--;
                            }
                        }

                        et_phone_1.setText(sb.toString());
                        et_phone_1.setSelection(index);
                    }

                    setNextStep();
                    MyApp.saveLog("location 2", "error.log");
                }else{
                    close_view_number_1.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The button must be found before the prefill below, because setting et_phone's text fires
        // its watcher, which calls setNextStep and reads this button. It starts disabled until
        // both fields hold text.
        btn_next_step = (Button) findViewById(R.id.btn_next_step);
        btn_next_step.setOnClickListener(this);
        btn_next_step.setEnabled(false);

        MyApp.saveLog("location 7", "error.log");

        // A known local number prefills the first field, and focus then goes to the confirmation
        // field; otherwise focus stays on the first field.
        String strPhone = OtherAppUtil.getLocalPhone();
        if(!strPhone.equals("")){
            et_phone.setText(strPhone);
        }

        if(strPhone.equals("")){
            et_phone.setFocusable(true);
            et_phone.requestFocus();
        }else{
            et_phone_1.setFocusable(true);
            et_phone_1.requestFocus();
        }

        // Shows the keyboard for the focused field 300 ms later on the Timer's own thread; it
        // calls getLocalPhone again instead of reusing strPhone.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                imm = (InputMethodManager)et_phone_1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                if(OtherAppUtil.getLocalPhone().equals("")){
                    imm.showSoftInput(et_phone, 0);
                }else{
                    imm.showSoftInput(et_phone_1, 0);
                }
            }
        },300);
    }

    /**
     * Only emptiness is checked here, with spaces counted as text; matching and the 11-digit
     * length are checked later in verifyUserAcct.
     */
    private void setNextStep() {

        String phone = et_phone.getText().toString();
        String phone_1 = et_phone_1.getText().toString();

        if (phone.length() > 0 && phone_1.length() > 0) {
            btn_next_step.setEnabled(true);
            Log.e(TAG, "btn_next_step.setEnabled(true)");
        } else {
            btn_next_step.setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        OtherAppUtil.SubMitOrderCache();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Clearing a field calls setNextStep here because the watcher's empty branch only
            // hides the clear icon.
            case R.id.close_view_number:
                Log.e(TAG, "close_view_number called");
                et_phone.setText(null);
                setNextStep();
                break;
            case R.id.close_view_number_1:
                Log.e(TAG, "close_view_number_1 called");
                et_phone_1.setText(null);
                setNextStep();
                break;
            case R.id.close_view_verify_code:
                et_verify_code.setText(null);
                break;
            case R.id.btn_send_verify_code:
                Log.e(TAG, "btn_send_verify_code called bStartCountDown=" + bStartCountDown);
                // Taps during a running countdown do nothing.
                if (!bStartCountDown) {
                    int network = MyApp.checkNetworkStatus();
                    // Proceeds only when checkNetworkStatus returns 1 or 2; any other value shows
                    // a no-network dialog and starts no countdown.
                    if ((network == 1) || (network == 2)) {
                        btn_send_verify_code.setEnabled(false);
                        Log.e(TAG, "2 btn_send_verify_code called bStartCountDown=" + bStartCountDown);
                        String phone = et_phone.getText().toString();
                        Log.e(TAG, "2 btn_send_verify_code called phone=" + phone);
                        // Display spaces are stripped, so "138 1234 5678" is sent as 13812345678
                        // together with the country code string "86".
                        phone = phone.replaceAll(" ", "");
                        Log.e(TAG, "3 btn_send_verify_code called phone=" + phone);
                        SMSSDK.getVerificationCode("" + locateCode, phone);

                        // The first label is shown at once by this direct call; later ticks arrive
                        // through handlerEnterCode.
                        iCount = iCountMax;
                        bStartCountDown = true;
                        countDownNext();
                    } else {
                        String strTextTitle = getString(R.string.txt_dialog_title);
                        String strTextBody = getString(R.string.no_network);
                        DialogPlusUtil.createSimpleDialog(this, strTextTitle, strTextBody);
                    }
                }
                break;
            case R.id.btn_next_step:
                verifyUserAcct();
                Log.e(TAG, "btn_next_step called");
                break;
        }
    }

    /**
     * Counts characters other than the space; "138 1234 5678" gives 11.
     */
    private int getLength(String c) {
        int l = 0;

        char split = ' ';

        for (int i = 0; i < c.length(); i++) {
            char mychar = c.charAt(i);
            if (mychar != split) {
                l++;
            }
        }

        return l;
    }

    /**
     * Each call shows the current value, decrements it and schedules the next call 1 s later. Once
     * iCount is below zero, it restores the get-code label, clears bStartCountDown and re-enables
     * the button without scheduling again.
     */
    private void countDownNext() {
        String leftInfo;
        if(iCount < 0){
            leftInfo = getResources().getString(R.string.getcode);
            bStartCountDown = false;
            btn_send_verify_code.setEnabled(true);
            Log.e(TAG, "1 countDownNext called bStartCountDown=" + bStartCountDown);
        }else{
            leftInfo = iCount + "s";
            iCount--;

            Message msg = new Message();
            msg.what = 0;
            handlerEnterCode.sendMessageDelayed(msg, 1000);
        }
        btn_send_verify_code.setText(leftInfo);
    }

    /**
     * 初始化短信验证码sdk
     */
    private void initSmsSdk() {
        // MobSDK is initialised with RegisterActivity's keys before eventHandler, whatever it
        // holds at this point, is registered for SDK callbacks.
        MobSDK.init(LoginByPhoneCompareActivity.this, RegisterActivity.appkey, RegisterActivity.appSecrect);
        // 注册回调监听接口
        SMSSDK.registerEventHandler(eventHandler);
    }

    /**
     * Validates the two entries and, if they pass, sends the number to the server. It then routes
     * the user by the reply, or reports the failure in a toast.
     */
    private void verifyUserAcct() {
        // The dialog is created once and reused. It is configured on every tap but shown only when
        // both checks pass.
        if (submitProgressDialog == null) {
            submitProgressDialog = new DialogPlus(this);
        }

        submitProgressDialog.setCanceledOnTouchOutside(false);
        submitProgressDialog.setTitleText(getString(R.string.txt_dialog_title));
        submitProgressDialog.setDesc(getString(R.string.txt_wait));
        submitProgressDialog.setEditTextStatus(false, "");
        submitProgressDialog.setClose(true);

        // Spaces are removed before comparing, so "138 1234 5678" and "13812345678" count as
        // equal; the match check runs before the 11-digit check.
        final String phone = et_phone.getText().toString().trim().replaceAll(" ", "");
        final String phone_1 = et_phone_1.getText().toString().trim().replaceAll(" ", "");
        if(!phone.equals(phone_1)){
            String strTitle = getResources().getString(R.string.tv_infomation);
            String strContent = getResources().getString(R.string.txt_phone_number_not_equal);
            DialogPlusUtil.createSimpleDialog(this, strTitle, strContent);
        }else if (phone.length() != 11) {
            String strTitle = getResources().getString(R.string.tv_infomation);
            String strContent = getResources().getString(R.string.txt_phone_number_11_digits);
            DialogPlusUtil.createSimpleDialog(this, strTitle, strContent);
        } else {
            // A fixed code string is sent along with the password OtherAppUtil gives for this
            // number and the app's package name.
            String code = "111111";
            String pwd = OtherAppUtil.getPW(this, phone);
            String packageName = MyApp.getInstance().getPackageName();
            AsyncTaskVerifyUserAcct asyncTaskVerifyUserAcct = new AsyncTaskVerifyUserAcct(phone, "" + RegisterActivity.locateCode, RegisterActivity.appkey, code, packageName, pwd, new ServerConnectionReturn() {
                @Override
                public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                    // Status 111 on the IOStatusObject means a raw reply arrived; any other value
                    // is handled below as a connection failure.
                    if (ioStatusObject.getStatus() == 111) {
                        String raw = ioStatusObject.getRaw();
                        Log.e("test", raw);
                        int status = -1;
                        try {
                            MyApp.saveLog("1 getOrderInfo raw=" + raw, "getOrderInfo.txt");
                            // A reply without the text "status" counts as success (200). A reply
                            // that contains it but is not valid JSON leaves -1 and ends in the
                            // code toast.
                            if (raw.contains("status")) {
                                status = new JSONObject(raw).getInt("status");
                            }else{
                                status = 200;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        MyApp.saveLog("GetOrderInfoAsyncTask success status=" + status, "getOrderInfo.txt");

                        if (status == 200) {
                            MyApp.saveLog("2 getOrderInfo raw=" + raw, "getOrderInfo.txt");

                            // The dialog is dismissed here because the return below skips the
                            // dismiss at the end of the callback.
                            submitProgressDialog.dismiss();

                            // commit writes "localphone" synchronously, so the value is stored
                            // before the next screen starts.
                            SharedPreferences prefs_share = MyApp.getInstance().getSharedPreferences("myinfo", 0);
                            SharedPreferences.Editor prefs_editor = prefs_share.edit();
                            prefs_editor.putString("localphone", phone);
                            prefs_editor.commit();

                            DataUtil dateUtil = new DataUtil();

                            List<SerialNumberObject> codeList = dateUtil.getCodes(raw);

                            // The flag starts true, so an empty code list also counts as all used
                            // and leads to pay-method selection.
                            boolean isAllUsed = true;
                            for (int i = 0; i < codeList.size(); i++) {
                                if (!codeList.get(i).isUsed) {
                                    isAllUsed = false;
                                    break;
                                }
                            }

                            MyApp.saveLog("2 getOrderInfo raw=" + raw, "getOrderInfo.txt");

                            // If every code is used, the user goes to pay-method selection with
                            // the phone and an empty order string. Otherwise the raw reply is
                            // handed to AuthCodeManageActivity.
                            if(isAllUsed){
                                Intent intent2 = new Intent(LoginByPhoneCompareActivity.this, PayMethodSelectGroupActivity.class);
                                intent2.putExtra("phone",phone);
                                intent2.putExtra("strOrderString","");
                                startActivity(intent2);
                            }else {
                                Intent intent = new Intent(LoginByPhoneCompareActivity.this, AuthCodeManageActivity.class);
                                intent.putExtra("codestring", raw);
                                startActivity(intent);
                            }

                            finish();
                            return;
                        } else if (status == 468) {
                            Toast.makeText(LoginByPhoneCompareActivity.this, getString(R.string.press_vaild_code), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginByPhoneCompareActivity.this, getString(R.string.press_vaild_code), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A failed request reports a server error when a network connection
                        // exists, and a network error otherwise.
                        if (MyApp.getInstance().checkNetWorkConnected()) {
                            Toast.makeText(LoginByPhoneCompareActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginByPhoneCompareActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Reached on every path except success, which has already dismissed and
                    // returned.
                    submitProgressDialog.dismiss();
                }
            });

            submitProgressDialog.show();
            asyncTaskVerifyUserAcct.execute();
        }
    }

    /**
     * Sends the typed verify code and an MD5 of the phone number followed by the app id to
     * ResetPwAsyncTask. Status 150 stores the phone and opens pay-method selection, 151 reports
     * failure, and anything else, including -1 from an unparsable reply, reports a server error.
     */
    private void updateMyAccount() {
        final String phone = et_phone.getText().toString().trim().replaceAll(" ", "");
        String code = et_verify_code.getText().toString().trim();
        String pw = OtherAppUtil.getAppId(LoginByPhoneCompareActivity.this);
        String pwMD5 = MD5Util.getStringMd5(phone + pw);

        Log.e("test", phone);

        ResetPwAsyncTask resetPwAsyncTask = new ResetPwAsyncTask(phone, "" + RegisterActivity.locateCode, pwMD5, code, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {

                if (ioStatusObject.getStatus() == 111) {
                    String raw = ioStatusObject.getRaw();
                    int status = -1;
                    try {
                        status = new JSONObject(raw).getInt("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (status == 150) {
                        SharedPreferences prefs_share = MyApp.getInstance().getSharedPreferences("myinfo", 0);
                        SharedPreferences.Editor prefs_editor = prefs_share.edit();
                        prefs_editor.putString("localphone", phone);
                        prefs_editor.commit();
                        Toast.makeText(LoginByPhoneCompareActivity.this, getString(R.string.reset_pwd_success), Toast.LENGTH_SHORT).show();
                        Intent intent2 = new Intent(LoginByPhoneCompareActivity.this, PayMethodSelectGroupActivity.class);
                        startActivity(intent2);
                        finish();
                    } else if (status == 151) {
                        Toast.makeText(LoginByPhoneCompareActivity.this, getString(R.string.reset_pwd_failed), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LoginByPhoneCompareActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (MyApp.getInstance().checkNetWorkConnected()) {
                        Toast.makeText(LoginByPhoneCompareActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LoginByPhoneCompareActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }

                // Runs on every path, including success after the next activity has been started.
                submitProgressDialog.dismiss();
            }
        });

        resetPwAsyncTask.execute();
    }
}

/*
 * Collects a phone number and SMS code, then sends the user to the next payment screen. onCreate
 * sets up two text fields with clear buttons. As the number is typed it is regrouped into 3-4-4
 * blocks, the send-code button is enabled once nine digits are present, and a stored number is
 * prefilled. The next-step button compares the entered number with the stored one to choose
 * between the payment method screen and the code login screen. Two server flows share one progress
 * dialog: verifyUserAcct checks the account and routes by the codes it gets back, while
 * submitToVerifyCode checks the SMS code and on success chains into updateMyAccount.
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
import com.alnora.gzhgspb.total.user.SMSVerifyAsyncTask;
import com.alnora.gzhgspb.total.widget.CloseView;
import com.alnora.gzhgspb.total.widget.DialogPlus;
import com.mob.MobSDK;

import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPreviewActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = "VerifyCodeLoginActivity";

    private EditText et_phone,et_verify_code;
    private Button btn_send_verify_code;
    private DialogPlus submitProgressDialog;
    /**
     * Static SMS credentials read from SMSData when the class loads; initSmsSdk passes
     * RegisterActivity's key and secret to MobSDK, not these fields.
     */
    public static String appkey = SMSData.getSMSAppKey();
    public static String appSecrect = SMSData.getSMSAppSecrect();
    public static int locateCode = 86;
    private EventHandler eventHandler;

    /**
     * Number returned by OtherAppUtil.getLocalPhone in onCreate; onClick compares the entered
     * digits against it to decide which screen comes next.
     */
    private String strLocalPhone="";
    private Button btn_next_step;
    private Timer timerCountDown=null;

    /**
     * Clear buttons that are visible only while their field has text; clicking one empties that
     * field through onClick.
     */
    private CloseView close_view_number;
    private CloseView close_view_verify_code;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_preview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.txt_phone_number_preview));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initSmsSdk();
        // Progress markers are written to error.log through MyApp.saveLog; the numbered "location"
        // calls trace how far onCreate got.
        MyApp.saveLog("location 1","error.log");
        close_view_number = (CloseView) findViewById(R.id.close_view_number);
        close_view_number.setX_color(Color.WHITE);
        close_view_number.setBackgroud_color(Color.parseColor("#c7c7c7"));
        close_view_number.setOnClickListener(this);
        close_view_number.setVisibility(View.INVISIBLE);

        et_phone = (EditText) findViewById(R.id.et_phone);
        // Runs on every edit, including the edit made by its own setText call; on that second pass
        // the text is already formatted, so it is not set again and the recursion stops.
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int befor, int count) {
                // Empty text hides the clear button and returns before formatting and the length
                // check, so the send button keeps its previous state.
                if(charSequence==null||charSequence.length()==0){
                    close_view_number.setVisibility(View.INVISIBLE);
                    return;
                } else {
                    close_view_number.setVisibility(View.VISIBLE);
                }
                // Reformat the number into space-separated groups (xxx xxxx xxxx)
                StringBuilder sb = new StringBuilder();
                // Spaces are kept only at indexes 3 and 8, and a space is inserted before the 4th
                // and 9th kept character; typing "1381" builds "138 1", and on the following pass
                // "138 1" rebuilds to itself.
                for (int i = 0; i < charSequence.length(); i++) {
                    if (i != 3 && i != 8 && charSequence.charAt(i) == ' ') {
                        continue;
                    } else {
                        sb.append(charSequence.charAt(i));
                        if ((sb.length() == 4 || sb.length() == 9)) {
                            char c = sb.charAt(sb.length() - 1);
                            if (c == ' ') {
                            } else {
                                sb.insert(sb.length() - 1, ' ');
                            }
                        }
                    }
                }
                // Cursor repair: typing the fourth digit at start 3 with befor 0 gives "138 1",
                // where sb.charAt(3) is a space, so index goes from 4 to 5 and the cursor lands
                // after the new digit; when a character was removed (befor 1) the index moves back
                // instead.
                if(!sb.toString().equals(charSequence.toString())){
                    int index = start + 1;
                    if (sb.charAt(start) == ' ') {
                        if(befor==0){
                            index++;
                        }else{
                            index--;
                        }
                    } else if(befor==1){
                        index--;
                    }
                    et_phone.setText(sb.toString());
                    et_phone.setSelection(index);
                }

                MyApp.saveLog("location 2","error.log");

                // getLength ignores spaces, so "138 1234 5" counts 8 and keeps the button
                // disabled, while "138 1234 56" counts 9 and enables it.
                if(getLength(charSequence+"")>=9){
                    btn_send_verify_code.setEnabled(true);
                    Log.e(TAG,"btn_send_verify_code.setEnabled(true)");
                }else{
                    btn_send_verify_code.setEnabled(false);
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // The button is looked up before the stored number is prefilled at the end of onCreate, so
        // the watcher's setEnabled calls triggered by that prefill find it assigned.
        btn_send_verify_code =  (Button) findViewById(R.id.btn_send_verify_code);
        btn_send_verify_code.setOnClickListener(this);
        btn_send_verify_code.setEnabled(false);
        Log.e(TAG,"btn_send_verify_code.setEnabled(false)");

        MyApp.saveLog("location 5","error.log");

        close_view_verify_code = (CloseView) findViewById(R.id.close_view_verify_code);
        close_view_verify_code.setX_color(Color.WHITE);
        close_view_verify_code.setBackgroud_color(Color.parseColor("#c7c7c7"));
        close_view_verify_code.setOnClickListener(this);
        close_view_verify_code.setVisibility(View.INVISIBLE);

        et_verify_code = (EditText) findViewById(R.id.et_verify_code);
        // Only toggles the clear button, and changes its visibility only when it differs from the
        // wanted state.
        et_verify_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int befor, int count) {
                if(charSequence==null||charSequence.length()==0){
                    if(close_view_verify_code.getVisibility()==View.VISIBLE){
                        close_view_verify_code.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if(close_view_verify_code.getVisibility()!=View.VISIBLE){
                        close_view_verify_code.setVisibility(View.VISIBLE);
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        MyApp.saveLog("location 6","error.log");
        btn_next_step = (Button) findViewById(R.id.btn_next_step);
        btn_next_step.setOnClickListener(this);
        // Next step is always clickable; the entered number is only examined when it is clicked.
        btn_next_step.setEnabled(true);
        MyApp.saveLog("location 7","error.log");

        strLocalPhone = OtherAppUtil.getLocalPhone();
        // A non-empty stored number is put into the field, which runs the phone watcher to format
        // it and set the send button state.
        if(strLocalPhone.equals("")){

        }else{
            et_phone.setText(strLocalPhone);
        }
    }

    @Override
    public void onClick(View view) {
        final int viewid = view.getId();
        switch (viewid) {
            case R.id.btn_next_step:
                // The spaces added by the formatting are stripped, so the comparison and the
                // intent extra use bare digits.
                String strPhone = et_phone.getText().toString().trim().replaceAll(" ", "");
                // A matching number goes straight to PayMethodSelectGroupActivity with the digits
                // as "phone"; otherwise the new number is saved through OtherAppUtil.setLocalPhone
                // before LoginByCodeActivity opens, and either way this activity finishes.
                if(strLocalPhone.equals(strPhone.trim())){

                    Intent intent_paymethod = new Intent(this,PayMethodSelectGroupActivity.class);
                    intent_paymethod.putExtra("phone",strPhone);
                    startActivity(intent_paymethod);
                }else{
                    OtherAppUtil.setLocalPhone(strPhone);

                    Intent intent_paycode = new Intent(LoginPreviewActivity.this,LoginByCodeActivity.class);
                    startActivity(intent_paycode);
                }
                Log.e(TAG, "btn_next_step called");
                finish();
                break;
            // Setting null text fires the phone watcher with empty text, which hides this clear
            // button again.
            case R.id.close_view_number:
                Log.e(TAG, "close_view_number called");
                et_phone.setText(null);
                break;
            case R.id.close_view_verify_code:
                et_verify_code.setText(null);
                break;
        }
    }

    /**
     * Counts the characters other than spaces; the phone watcher compares this count with nine.
     */
    private int getLength(String s) {
        int length = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) != ' ') {
                length++;
            }
        }
        return length;
    }

    int iCountMax=60;
    /**
     * Holds the next number of seconds countDownNext shows.
     */
    int iCount=0;
    boolean bStartCountDown=false;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity; each
     * message it receives runs one countdown step.
     */
    Handler handlerEnterCode = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            countDownNext();
        }
    };

    /**
     * Each step shows iCount followed by "s", decrements it and posts itself again after 1000 ms;
     * once iCount is below zero the getcode label returns and the send button is re-enabled.
     * Starting at 2, the button reads "2s", "1s", "0s", and shows the label again about three
     * seconds after the first step.
     */
    private void countDownNext() {
        String strText="";
        if (iCount < 0) {
            strText = getResources().getString(R.string.getcode);
            bStartCountDown = false;
            btn_send_verify_code.setEnabled(true);
            Log.e(TAG,"1 countDownNext called bStartCountDown="+bStartCountDown);
        } else {
            strText = iCount + "s";
            iCount--;
            Message msg = new Message();
            msg.what = 0;
            handlerEnterCode.sendMessageDelayed(msg, 1000);
        }
        btn_send_verify_code.setText(strText);
    }

    /**
     * MobSDK is initialized with RegisterActivity's key and secret, then eventHandler is
     * registered with SMSSDK as it stands at the time of this call.
     */
    private void initSmsSdk() {
        MobSDK.init(this, RegisterActivity.appkey, RegisterActivity.appSecrect);
        SMSSDK.registerEventHandler(eventHandler);
    }

    private void verifyUserAcct() {
        // The dialog is created on first use and shared with submitToVerifyCode and
        // updateMyAccount; its settings are applied again on every call.
        if (submitProgressDialog == null) {
            submitProgressDialog = new DialogPlus(this);
        }
        submitProgressDialog.setCanceledOnTouchOutside(false);
        submitProgressDialog.setTitleText(getString(R.string.txt_dialog_title));
        submitProgressDialog.setDesc(getString(R.string.txt_wait));
        submitProgressDialog.setEditTextStatus(false, "");
        submitProgressDialog.setClose(true);

        final String phone = et_phone.getText().toString().trim().replaceAll(" ", "");
        String code = et_verify_code.getText().toString().trim();
        // OtherAppUtil.getPW supplies the stored password hash for this phone, which is sent with
        // the code, package name and RegisterActivity's locateCode and appkey.
        String pwMD5 = OtherAppUtil.getPW(this,phone);
        String packageName = MyApp.getInstance().getPackageName();

        AsyncTaskVerifyUserAcct verifyUserAcctAsyncTask = new AsyncTaskVerifyUserAcct(phone, RegisterActivity.locateCode + "", RegisterActivity.appkey, code, packageName, pwMD5, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ios) {
                // Only status 111 leads to parsing the body; any other status shows server_error
                // when the network is connected and network_error otherwise.
                if (ios.getStatus() == 111) {

                    int iVerify = -1;
                    String raw = ios.getRaw();
                    Log.e("test",raw);
                    try {
                        MyApp.saveLog("1 getOrderInfo raw="+raw,"getOrderInfo.txt");
                        // A body without "status" counts as success (200); a body with it must be
                        // JSON, and a parse failure leaves iVerify at -1, which falls through to
                        // the invalid-code toast.
                        if(raw.contains("status")){
                            JSONObject jsonObject = new JSONObject(raw);
                            iVerify = jsonObject.getInt("status");
                        }else{
                            iVerify = 200;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MyApp.saveLog("GetOrderInfoAsyncTask success status="+iVerify,"getOrderInfo.txt");

                    // On success the dialog is dismissed here and the method returns early, so the
                    // dismiss at the end of the callback is skipped.
                    if (iVerify == 200) {
                        MyApp.saveLog("2 getOrderInfo raw="+raw,"getOrderInfo.txt");
                        submitProgressDialog.dismiss();
                        // commit() writes the phone under "localphone" synchronously, before the
                        // next screen is started.
                        SharedPreferences sharedPref = MyApp.getInstance().getSharedPreferences("myinfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("localphone", phone);
                        editor.commit();

                        DataUtil dateUtil = new DataUtil();
                        List<SerialNumberObject> codeList = dateUtil.getCodes(raw);
                        // isAllUsed starts true, so an empty list counts as all used; the loop
                        // stops at the first code not marked used.
                        boolean isAllUsed = true;
                        for(int i=0;i<codeList.size();i++){
                            if(!codeList.get(i).isUsed ){
                                isAllUsed=false;
                                break;
                            }
                        }
                        MyApp.saveLog("2 getOrderInfo raw="+raw,"getOrderInfo.txt");
                        // When all codes are used, PayMethodSelectGroupActivity gets the phone and
                        // an empty "strOrderString"; otherwise AuthCodeManageActivity receives the
                        // whole raw body as "codestring". Both paths finish this activity.
                        if(isAllUsed){

                            Intent intent_paymethod = new Intent(LoginPreviewActivity.this,PayMethodSelectGroupActivity.class);
                            intent_paymethod.putExtra("phone",phone);
                            intent_paymethod.putExtra("strOrderString","");
                            startActivity(intent_paymethod);
                            finish();
                        }else{

                            Intent intent_code = new Intent(LoginPreviewActivity.this,AuthCodeManageActivity.class);
                            intent_code.putExtra("codestring",raw);
                            startActivity(intent_code);
                            finish();
                        }
                        return;
                    } else if (iVerify == 468) {
                        Toast.makeText(LoginPreviewActivity.this, getString(R.string.press_vaild_code), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LoginPreviewActivity.this, getString(R.string.press_vaild_code), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (MyApp.getInstance().checkNetWorkConnected()) {
                        Toast.makeText(LoginPreviewActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LoginPreviewActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }
                submitProgressDialog.dismiss();
            }
        });
        // The dialog is shown before the task starts, so it covers the request until the callback
        // dismisses it.
        submitProgressDialog.show();
        verifyUserAcctAsyncTask.execute();
    }


    /**
     * Checks the SMS code with SMSVerifyAsyncTask; on success it chains into updateMyAccount
     * instead of finishing here.
     */
    private void submitToVerifyCode() {
        if (submitProgressDialog == null) {
            submitProgressDialog = new DialogPlus(this);
        }
        submitProgressDialog.setCanceledOnTouchOutside(false);
        submitProgressDialog.setTitleText(getString(R.string.txt_dialog_title));
        submitProgressDialog.setDesc(getString(R.string.txt_wait));
        submitProgressDialog.setEditTextStatus(false, "");
        submitProgressDialog.setClose(true);

        String phone = et_phone.getText().toString().trim().replaceAll(" ", "");
        String code = et_verify_code.getText().toString().trim();

        SMSVerifyAsyncTask smsVerifyAsyncTask = new SMSVerifyAsyncTask(phone, RegisterActivity.locateCode + "", RegisterActivity.appkey, code, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ios) {
                if (ios.getStatus() == 111) {
                    int iVerify = -1;
                    String raw = ios.getRaw();
                    Log.e("test",raw);
                    try {
                        // Unlike verifyUserAcct, the body is always parsed as JSON; a parse
                        // failure leaves iVerify at -1 and shows register_failed.
                        JSONObject jsonObject = new JSONObject(raw);
                        iVerify = jsonObject.getInt("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG, "SMSVerifyAsyncTask success status=" + iVerify);
                    // 467 calls updateMyAccount and returns without dismissing, so the dialog
                    // stays up through the second request and updateMyAccount's callback dismisses
                    // it.
                    if (iVerify == 467) {
                        Log.e(TAG, "SMSVerifyAsyncTask success");
                        updateMyAccount();
                        return;
                    } else if (iVerify == 468) {

                        Toast.makeText(LoginPreviewActivity.this, getString(R.string.press_vaild_code), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LoginPreviewActivity.this, getString(R.string.register_failed), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (MyApp.getInstance().checkNetWorkConnected()) {
                        Toast.makeText(LoginPreviewActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LoginPreviewActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }
                submitProgressDialog.dismiss();
            }
        });
        submitProgressDialog.show();
        smsVerifyAsyncTask.execute();
    }

    /**
     * Uses submitProgressDialog without creating it, which works when called from
     * submitToVerifyCode's callback; it reads the phone and code fields again rather than taking
     * them as arguments.
     */
    private void updateMyAccount() {
        final String phone = et_phone.getText().toString().trim().replaceAll(" ", "");
        String code = et_verify_code.getText().toString().trim();
        String pw = OtherAppUtil.getAppId(this);
        // The new password is the MD5 of the bare digits followed by the app id from
        // OtherAppUtil.getAppId.
        String pwMD5 = MD5Util.getStringMd5(phone+pw);
        Log.e("test",phone);
        ResetPwAsyncTask resetPwAsyncTask = new ResetPwAsyncTask(phone, RegisterActivity.locateCode + "", pwMD5, code, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ios) {
                if (ios.getStatus() == 111) {
                    String raw = ios.getRaw();
                    int status = -1;
                    try {
                        JSONObject jsonObject = new JSONObject(raw);
                        status = jsonObject.getInt("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 150 stores the phone under "localphone", shows reset_pwd_success and opens
                    // PayMethodSelectGroupActivity without a phone extra; 151 shows
                    // reset_pwd_failed; any other status, including -1 after a parse failure,
                    // shows server_error.
                    if (status == 150) {
                        SharedPreferences sharedPref = MyApp.getInstance().getSharedPreferences("myinfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("localphone", phone);
                        editor.commit();
                        Toast.makeText(LoginPreviewActivity.this, getString(R.string.reset_pwd_success), Toast.LENGTH_SHORT).show();

                        Intent intent_paymethod = new Intent(LoginPreviewActivity.this,PayMethodSelectGroupActivity.class);
                        startActivity(intent_paymethod);

                        finish();
                    } else if (status == 151) {
                        Toast.makeText(LoginPreviewActivity.this, getString(R.string.reset_pwd_failed), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LoginPreviewActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (MyApp.getInstance().checkNetWorkConnected()) {
                        Toast.makeText(LoginPreviewActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LoginPreviewActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }
                // Dismisses the dialog left open by submitToVerifyCode, on every outcome of this
                // callback.
                submitProgressDialog.dismiss();
            }
        });
        resetPwAsyncTask.execute();
    }
}

/*
 * Drives a login screen where the user enters a phone number and a verification code. Text
 * watchers on the two fields show or hide their clear icons and enable the buttons as input grows.
 * The send button strips spaces, asks SMSSDK for a code and starts a countdown that a Handler
 * re-posts once a second. The next-step button runs verifyUserAcct, which shows a progress dialog,
 * runs an async task and, on success, stores the phone in the "myinfo" preferences and opens one
 * of two screens depending on the returned codes. submitToVerifyCode and updateMyAccount form a
 * second chain, a code check followed by a password reset, that shares the same dialog field.
 */
package com.alnora.gzhgspb.pay;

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
import android.widget.TextView;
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
import com.alnora.gzhgspb.total.widget.DialogPlusUtil;
import com.mob.MobSDK;

import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for both clear icons and both buttons, and dispatches on view
 * id in onClick.
 */
public class LoginByCodeActivity extends AppCompatActivity implements View.OnClickListener {
    private  String TAG = "VerifyCodeLoginActivity";
    //输入手机号
    private CloseView close_view_number;
    private EditText et_phone;

    //获取验证码
    private Button btn_send_verify_code;

    private TextView txt_verify_code_addition;
    private CloseView close_view_verify_code;
    private EditText et_verify_code;
    private Button btn_next_step;

    private Timer timerCountDown = null;

    /**
     * Public, static and mutable; it is sent as the string prefix argument of
     * SMSSDK.getVerificationCode when a code is requested.
     */
    public static int locateCode = 86;
    //app key
    public static String appkey = SMSData.getSMSAppKey();
    //secret key
    public static String appSecrect = SMSData.getSMSAppSecrect();

    /**
     * Created lazily and then reused by verifyUserAcct and submitToVerifyCode; updateMyAccount
     * only dismisses it, so it depends on submitToVerifyCode having created and shown it.
     */
    private DialogPlus submitProgressDialog;

    private EventHandler eventHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_code);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.use_verify_code_login));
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


        initSmsSdk();

        // The numbered "location" entries appended to error.log mark how far onCreate progressed.
        MyApp.saveLog("location 1","error.log");
        //手机号码后面的取消意思图标
        close_view_number = (CloseView) findViewById(R.id.close_view_number);
        close_view_number.setX_color(Color.WHITE);
        close_view_number.setBackgroud_color(Color.parseColor("#c7c7c7"));
        close_view_number.setOnClickListener(this);
        // Starts hidden; the phone watcher shows it once the field has text and hides it again
        // when the field is empty.
        close_view_number.setVisibility(View.INVISIBLE);

        txt_verify_code_addition = (TextView) findViewById(R.id.txt_verify_code_addition);
        txt_verify_code_addition.setVisibility(View.INVISIBLE);

        et_phone = (EditText) findViewById(R.id.et_phone);
        // This watcher reads btn_send_verify_code, which is assigned further down; the first
        // programmatic text change comes from the prefill at the end of onCreate, after both
        // buttons exist.
        et_phone.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if ((s != null) && (s.length() != 0)) {
                    close_view_number.setVisibility(View.VISIBLE);

                    // Rebuilds the number in 3-4-4 groups. Tracing "13812345678": a space is
                    // inserted when the builder reaches length 4 and again at length 9, giving
                    // "138 1234 5678". Characters at indexes 3 and 8 are always copied, so spaces
                    // already in those slots are kept and the builder's last character is a space,
                    // which blocks a second insert.
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < s.length(); i++) {
                        if (i == 3 || i == 8) {
                        } else if (s.charAt(i) == ' ') {
                            continue;
                        }
                        sb.append(s.charAt(i));

                        if (sb.length() == 4 || sb.length() == 9) {
                            if (sb.charAt(sb.length() - 1) != ' ')
                                sb.insert(sb.length() - 1, ' ');
                        }

                    }

                    // Rewrites only when the formatted text differs; setText re-enters this
                    // watcher, and the nested call sees already-formatted text, so the recursion
                    // stops after one level.
                    if (!sb.toString().equals(s.toString())) {

                        // Places the cursor after the edit, skipping over an inserted separator.
                        // For example, typing '1' after "138" gives s="1381", start=3 and
                        // before=0. The rebuilt text "138 1" has a space at index 3, so index
                        // becomes 3+1+1=5, the end of the text. When a character is deleted, the
                        // cursor moves back one position instead.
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

                    MyApp.saveLog("location 2","error.log");

                    // getLength ignores spaces, so the count is the same before and after
                    // formatting. An 11-digit number counts as 11 and enables sending; 8 digits
                    // keep the button disabled. When the field is emptied, only the icon is hidden
                    // and the button keeps its state.
                    if(getLength(s+"")>=9){
                        btn_send_verify_code.setEnabled(true);
                        Log.e(TAG,"btn_send_verify_code.setEnabled(true)");
                    }
                    else{
                        btn_send_verify_code.setEnabled(false);
                    }
                } else {
                    close_view_number.setVisibility(View.INVISIBLE);
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        MyApp.saveLog("location 3","error.log");

        MyApp.saveLog("location 4","error.log");

        btn_send_verify_code = (Button) findViewById(R.id.btn_send_verify_code);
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
        // Same icon handling as the phone field, but with no reformatting.
        et_verify_code.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if ((s != null) && (s.length() != 0)) {
                    if (close_view_verify_code.getVisibility() != View.VISIBLE) {
                        close_view_verify_code.setVisibility(View.VISIBLE);
                    }


                    // Any character other than a space enables the next step; an entry made only
                    // of spaces disables it. Clearing the field only hides the icon and leaves the
                    // button's enabled state unchanged.
                    if(getLength(s+"")>0){

                        btn_next_step.setEnabled(true);
                        Log.e(TAG,"btn_next_step.setEnabled(true)");
                    }
                    else{
                        btn_next_step.setEnabled(false);
                    }
                } else {
                    if (close_view_verify_code.getVisibility() == View.VISIBLE) {
                        close_view_verify_code.setVisibility(View.INVISIBLE);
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
        btn_next_step.setEnabled(false);

        MyApp.saveLog("location 7","error.log");
        // Prefills a phone number when one is returned; this setText fires the phone watcher,
        // which formats the number and may enable the send button.
        String strPhone = OtherAppUtil.getLocalPhone();
        if(!strPhone.equals(""))
            et_phone.setText(strPhone);


    }

    @Override
    protected void onResume(){
        super.onResume();
        // Runs on every return to the foreground, not only on the first start.
        OtherAppUtil.SubMitOrderCache();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_view_number:
                Log.e(TAG, "close_view_number called");
                // Clearing the text fires the watcher with an empty sequence, and that hides this
                // icon again.
                et_phone.setText(null);


                break;
            case R.id.close_view_verify_code:
                et_verify_code.setText(null);

                break;
            case R.id.btn_send_verify_code:
                Log.e(TAG,"btn_send_verify_code called bStartCountDown="+bStartCountDown);
                // Clicks made while a countdown is running are ignored; the flag is cleared only
                // when countDownNext runs past zero.
                if(!bStartCountDown){
                    int iNetType = MyApp.checkNetworkStatus();
                    // Any network status other than 1 or 2 shows a dialog and leaves the button
                    // enabled, so the user can retry.
                    if (iNetType != 1 && iNetType != 2) {
                        String strTextTitle = getString(R.string.txt_dialog_title);
                        String strTextBody = getString(R.string.no_network);
                        DialogPlusUtil.createSimpleDialog(this, strTextTitle, strTextBody);
                        break;
                    }


                    btn_send_verify_code.setEnabled(false);
                    Log.e(TAG,"2 btn_send_verify_code called bStartCountDown="+bStartCountDown);

                    String phone = et_phone.getText().toString();
                    Log.e(TAG,"2 btn_send_verify_code called phone="+phone);
                    // Removes the separators added by the watcher, so "138 1234 5678" is sent as
                    // "13812345678".
                    phone = phone.replaceAll(" ", "");
                    Log.e(TAG,"3 btn_send_verify_code called phone="+phone);
                    SMSSDK.getVerificationCode(""+locateCode,phone);
                    // Sets the flag before the first tick; countDownNext immediately labels the
                    // button "60s".
                    iCount = iCountMax;
                    bStartCountDown = true;

                    countDownNext();
                }
                break;
            case R.id.btn_next_step:
                verifyUserAcct();
                Log.e(TAG,"btn_next_step called");
                break;
        }
    }


    /**
     * Counts the characters that are not the ASCII space: "138 1234 5678" gives 11, and an empty
     * string gives 0.
     */
    private int getLength(String s) {
        int count = 0;
        char comp = ' ';
        for (int i = 0; i < s.length(); i ++) {
            char mychar = s.charAt(i);
            if (mychar != comp) {
                count = count + 1;
            }
        }
        return count;
    }


    /**
     * Countdown state shared by onClick, the handler and countDownNext; all of them run on the
     * main thread.
     */
    boolean bStartCountDown = false;
    int iCountMax = 60;
    int iCount = 0;
    /**
     * Created when the activity is constructed, so it is bound to the main looper. Each message
     * calls countDownNext, which posts the next message, so the chain keeps going once a second
     * until the count drops below zero.
     */
    Handler handlerEnterCode = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            countDownNext();
        }
    };

    /**
     * Starting from 60, the label shows "60s" and then each second down to "0s"; the call after
     * that sees -1 and stops. That gives 61 labels before the button text is restored and the
     * button is re-enabled.
     */
    private void countDownNext(){


        String str = "";
        if(iCount<0){
            str = getResources().getString(R.string.getcode);
            bStartCountDown = false;
            btn_send_verify_code.setEnabled(true);
            Log.e(TAG,"1 countDownNext called bStartCountDown="+bStartCountDown);
            // Shown once the first countdown ends; nothing in the file hides it again.
            txt_verify_code_addition.setVisibility(View.VISIBLE);

        }
        else{
            str = iCount+"s";
            iCount--;

            Message msg = new Message();
            msg.what = 0;
            handlerEnterCode.sendMessageDelayed(msg,1000);

        }

        btn_send_verify_code.setText(str );
    }



    //register
    private void initSmsSdk() {
        // The SDK must be initialised and the handler registered before any getVerificationCode
        // call; onCreate runs this before building the views.
        MobSDK.init(this, RegisterActivity.appkey, RegisterActivity.appSecrect);
        SMSSDK.registerEventHandler(eventHandler);
    }






    /**
     * Configures the shared dialog on every call; it cannot be dismissed by an outside touch. The
     * dialog stays up until the callback dismisses it.
     */
    private void verifyUserAcct()
    {
        if(submitProgressDialog==null)
        {
            submitProgressDialog = new DialogPlus(this);
        }
        submitProgressDialog.setCanceledOnTouchOutside(false);
        submitProgressDialog.setTitleText(getString(R.string.txt_dialog_title));
        submitProgressDialog.setDesc(getString(R.string.txt_wait));
        submitProgressDialog.setEditTextStatus(false, "");
        submitProgressDialog.setClose(true);


        // Final because the callback stores this value; trimming and space removal match what was
        // sent when the code was requested.
        final String phone = et_phone.getText().toString().trim().replaceAll(" ", "");
        String code = et_verify_code.getText().toString().trim();
        // The stored password hash for this phone is sent together with the code and the package
        // name.
        String pwMD5 = OtherAppUtil.getPW(this, phone);
        String pkCode = MyApp.getInstance().getPackageName();
        AsyncTaskVerifyUserAcct verifyUserAcctAsyncTask = new AsyncTaskVerifyUserAcct(phone, "" + RegisterActivity.locateCode, RegisterActivity.appkey, code, pkCode, pwMD5, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject o) {
                // Status 111 is handled as a received response that needs parsing; any other
                // status shows server_error if the device reports a connection, and network_error
                // otherwise.
                if (o.getStatus() == (111)) {

                    String rawString = o.getRaw();
                    Log.e("test",rawString);

                    int status1 = -1;

                    try {

                        MyApp.saveLog("1 getOrderInfo raw=" + rawString, "getOrderInfo.txt");

                        // A body without the substring "status" is treated as 200. A body that
                        // contains it but fails to parse leaves status1 at -1, which ends in the
                        // invalid-code toast.
                        if(rawString.contains("status")){
                            JSONObject jsonObjectHead = new JSONObject(rawString);
                            status1 = jsonObjectHead.getInt("status");
                        }
                        else{  //server返回来的是个就空的
                            status1 = 200;
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MyApp.saveLog("GetOrderInfoAsyncTask success status=" + status1, "getOrderInfo.txt");

                    if (status1 == 200) {

                        MyApp.saveLog("2 getOrderInfo raw=" + rawString, "getOrderInfo.txt");
                        // Dismissed here because the return below skips the shared dismiss at the
                        // end of the callback.
                        submitProgressDialog.dismiss();


                        // commit writes synchronously, so the saved phone is in place before the
                        // next screen starts.
                        SharedPreferences sp = MyApp.getInstance().getSharedPreferences("myinfo", 0);
                        SharedPreferences.Editor sharedata = sp.edit();
                        sharedata.putString("localphone", phone);
                        sharedata.commit();
                        DataUtil dateUtil = new DataUtil();
                        // isAllUsed stays true for an empty list, so a success with no codes opens
                        // the payment-method screen.
                        List<SerialNumberObject> codeList = dateUtil.getCodes(rawString);
                        boolean isAllUsed = true;
                        for (int i = 0; i < codeList.size(); i++) {
                            if (!codeList.get(i).isUsed) {
                                isAllUsed = false;
                                break;
                            }
                        }

                        MyApp.saveLog("2 getOrderInfo raw=" + rawString, "getOrderInfo.txt");
                        if (isAllUsed) {
                            // The payment screen receives the phone and an empty order string; the
                            // other branch passes the raw response as "codestring".
                            Intent intent = new Intent(LoginByCodeActivity.this, com.alnora.gzhgspb.pay.PayMethodSelectGroupActivity.class);
                            intent.putExtra("phone", phone);
                            intent.putExtra("strOrderString", "");

                            startActivity(intent);
                        }
                        else {
                            Intent intent_jump = new Intent(LoginByCodeActivity.this, AuthCodeManageActivity.class);
                            intent_jump.putExtra("codestring", rawString);
                            startActivity(intent_jump);

                        }
                        // Finishing removes this screen, so going back from the next screen skips
                        // the login.
                        finish();
                        return;
                    }
                    else if(status1==468){
                        Toast.makeText(LoginByCodeActivity.this, getString(R.string.press_vaild_code),Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(LoginByCodeActivity.this, getString(R.string.press_vaild_code),Toast.LENGTH_SHORT).show();
                    }
                } else {

                    if (MyApp.getInstance().checkNetWorkConnected()) {
                        Toast.makeText(LoginByCodeActivity.this, getString(R.string.server_error),Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LoginByCodeActivity.this, getString(R.string.network_error),Toast.LENGTH_SHORT).show();

                    }


                }
                // Reached on every path except success, so the dialog closes after each failed
                // attempt.
                submitProgressDialog.dismiss();
            }
        });
        // The dialog is shown before the task starts, so it is already visible when the callback
        // dismisses it.
        submitProgressDialog.show();
        verifyUserAcctAsyncTask.execute();

    }



    /**
     * Runs the code check. On status 467 it hands off to updateMyAccount; on 468 it shows the
     * invalid-code toast; any other parsed status shows register_failed.
     */
    private void submitToVerifyCode() {
        if(submitProgressDialog==null)
        {
            submitProgressDialog = new DialogPlus(this);
        }
        submitProgressDialog.setCanceledOnTouchOutside(false);
        submitProgressDialog.setTitleText(getString(R.string.txt_dialog_title));
        submitProgressDialog.setDesc(getString(R.string.txt_wait));
        submitProgressDialog.setEditTextStatus(false,"");
        submitProgressDialog.setClose(true);

        final String realPhone = et_phone.getText().toString().trim().replaceAll(" ","");
        String verify_code = et_verify_code.getText().toString().trim();
        SMSVerifyAsyncTask smsVerifyAsyncTask = new SMSVerifyAsyncTask(realPhone,""+RegisterActivity.locateCode,RegisterActivity.appkey,verify_code, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject o) {
                if(o.getStatus()==(111)){  //服务器返回成功，开始解析
                    String rawString = o.getRaw();
                    Log.e("test",rawString);

                    int status1 = -1;

                    try {
                        JSONObject jsonObjectHead = new JSONObject(rawString);
                        // A parse failure leaves status1 at -1 and falls through to the
                        // register_failed toast.
                        status1 = jsonObjectHead.getInt("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG,"SMSVerifyAsyncTask success status="+status1);
                    if(status1==467){

                        Log.e(TAG,"SMSVerifyAsyncTask success");
                        // the dialog stays open until the account update returns
                        updateMyAccount();
                        return;

                    }
                    else if(status1==468){
                        Toast.makeText(LoginByCodeActivity.this, getString(R.string.press_vaild_code),Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(LoginByCodeActivity.this, getString(R.string.register_failed),Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    if(MyApp.getInstance().checkNetWorkConnected()){
                        Toast.makeText(LoginByCodeActivity.this, getString(R.string.server_error),Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(LoginByCodeActivity.this, getString(R.string.network_error),Toast.LENGTH_SHORT).show();
                    }

                }

                submitProgressDialog.dismiss();
            }
        });
        submitProgressDialog.show();
        smsVerifyAsyncTask.execute();
    }



    /**
     * Resets the account password to the MD5 of the phone followed by the app id; for example,
     * "13812345678" plus the app id is hashed as one concatenated string. Status 150 saves the
     * phone and opens the payment screen, 151 shows reset_pwd_failed, and any other status shows
     * server_error.
     */
    private void updateMyAccount()
    {
        final String realPhone = et_phone.getText().toString().trim().replaceAll(" ","");
        String verify_code = et_verify_code.getText().toString().trim();
        String appID = OtherAppUtil.getAppId(this);
        String reswtPW = realPhone+appID;
        String pwMD5 = MD5Util.getStringMd5(reswtPW);

        Log.e("test",realPhone);
        ResetPwAsyncTask resetPwAsyncTask = new ResetPwAsyncTask(realPhone,""+RegisterActivity.locateCode,pwMD5,verify_code, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject o) {
                if(o.getStatus()==(111)){  //服务器返回成功，开始解析
                    String rawString = o.getRaw();

                    int status1 = -1;

                    try {
                        JSONObject jsonObjectHead = new JSONObject(rawString);
                        status1 = jsonObjectHead.getInt("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(status1 == 150){
                        SharedPreferences sp = MyApp.getInstance().getSharedPreferences("myinfo", 0);
                        SharedPreferences.Editor sharedata = sp.edit();
                        // Stores the phone under the same "localphone" key that verifyUserAcct
                        // writes.
                        sharedata.putString("localphone", realPhone);
                        sharedata.commit();
                        Toast.makeText(LoginByCodeActivity.this,getString(R.string.reset_pwd_success),Toast.LENGTH_SHORT).show();
                        // Unlike the verifyUserAcct path, no phone or order extras are added to
                        // this intent.
                        Intent intent = new Intent(LoginByCodeActivity.this,PayMethodSelectGroupActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    else if(status1 == 151){
                        Toast.makeText(LoginByCodeActivity.this,getString(R.string.reset_pwd_failed),Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(LoginByCodeActivity.this,getString(R.string.server_error),Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    if(MyApp.getInstance().checkNetWorkConnected()){
                        Toast.makeText(LoginByCodeActivity.this, getString(R.string.server_error),Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(LoginByCodeActivity.this, getString(R.string.network_error),Toast.LENGTH_SHORT).show();
                    }

                }
                // Closes the dialog that submitToVerifyCode left open, on every path, including
                // after finish on success.
                submitProgressDialog.dismiss();
            }
        });

        // No dialog is shown here; the one from submitToVerifyCode stays visible while this task
        // runs.
        resetPwAsyncTask.execute();
    }
}

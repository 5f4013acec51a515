/*
 * A two-step password reset screen. In step one, getCode checks through
 * CheckPhoneIsRegisteredAsyncTask that the number is registered, then asks SMSSDK to send a code.
 * The SDK callback starts a countdown that a Timer drives by posting to timerHandler each second.
 * submit checks the code through SMSVerifyAsyncTask, and on status 467 it shows step two, where
 * modify sends an MD5 of phone plus new password through ResetPwAsyncTask. The fields time,
 * isGetCodeButtonCanPress and isFirst together decide whether the get-code button is enabled and
 * what it shows; the country code, lengths and SMS keys come from static fields of
 * RegisterActivity.
 */
package com.alnora.gzhgspb.total.user;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.happytour.utils.MD5Util;
import com.alnora.gzhgspb.total.MyActivity;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;
import com.mob.MobSDK;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends MyActivity implements View.OnClickListener,TextWatcher{

    private Toolbar toolbar;
    private LinearLayout ll_one,ll_two;
    private boolean isInfoNotFullInput = true;
    private TextView tv_zone;
    private Button btn_getcode,btn_submit,btn_finish;
    private EditText et_phone,et_code,et_pwd;
    /**
     * The disabled drawable is shared by all three buttons, so they look alike when they cannot be
     * pressed.
     */
    private Drawable can_press_drawable,cannot_press_drawable,submit_can_press_drawable;
    /**
     * Checked in onClick before getCode; it is cleared when the SDK confirms a code request, and
     * set again when the countdown ends or the code is verified.
     */
    private boolean isGetCodeButtonCanPress = true;
    private EventHandler eventHandler;
    private ProgressDialog submitProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSmsSdk();
        initView();
    }
    /**
     * In afterEvent, result -1 is treated as success, and any other result casts data to
     * Throwable. Both event 3 and event 2 start the countdown, but only event 2, which the log
     * marks as a successful code request, also closes the get-code gate.
     */
    private void initSmsSdk(){
        MobSDK.init(this,RegisterActivity.appkey,RegisterActivity.appSecrect);
        eventHandler=new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                if(result==-1){
                    if(event==3){
                        startTimer();
                    }else if(event==2){
                        Log.e("test","获取验证码成功");
                        isGetCodeButtonCanPress=false;
                        startTimer();
                    }
                }else{
                    ((Throwable)data).printStackTrace();
                }
            }
        };
        SMSSDK.registerEventHandler(eventHandler);
    }
    private void initView(){
        setContentView(R.layout.activity_forgetpwd);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        ll_one=(LinearLayout)findViewById(R.id.ll_one);
        ll_two=(LinearLayout)findViewById(R.id.ll_two);
        tv_zone=(TextView)findViewById(R.id.tv_zone);
        tv_zone.setText("+"+RegisterActivity.locateCode);//手机号所在国家
        et_phone=(EditText)findViewById(R.id.et_phone);
        et_phone.setInputType(InputType.TYPE_CLASS_PHONE);//设置电话输入格式
        // The length filter caps the phone at min_mobile_lengh digits, and afterTextChanged
        // requires exactly that many, so the two values must stay equal.
        et_phone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(RegisterActivity.min_mobile_lengh)});
        et_phone.setHint(getString(R.string.press_mobile));
        et_code=(EditText)findViewById(R.id.et_code);
        et_code.setHint(getString(R.string.press_code));
        et_code.setFilters(new InputFilter[]{new InputFilter.LengthFilter(RegisterActivity.min_code_length)});
        et_code.setInputType(InputType.TYPE_CLASS_NUMBER);//设置数字格式
        btn_getcode=(Button)findViewById(R.id.btn_getcode);//获取验证码按钮
        btn_getcode.setOnClickListener(this);
        et_phone.addTextChangedListener(this);
        et_code.addTextChangedListener(this);
        btn_submit=(Button)findViewById(R.id.btn_submit);//提交按钮
        btn_submit.setOnClickListener(this);
        can_press_drawable=getResources().getDrawable(R.drawable.btn_forgetpwd_getcode_can_press);
        cannot_press_drawable=getResources().getDrawable(R.drawable.btn_forgetpwd_getcode_cannot_press);
        submit_can_press_drawable=getResources().getDrawable(R.drawable.btn_forgetpwd_submit_can_press);
        // Both start disabled; with time still -1, setButtonNotPress shows the plain get-code
        // label instead of a count.
        setButtonNotPress();
        setSubmitButtonCannotPress();
        submitProgressDialog=getProgressBar(getString(R.string.submiting));

        btn_finish=(Button)findViewById(R.id.btn_finish);
        btn_finish.setOnClickListener(this);
        et_pwd=(EditText)findViewById(R.id.et_pwd);
        // The password field has its own watcher, so password edits change only the finish button
        // and never run the activity's afterTextChanged.
        et_pwd.addTextChangedListener(textWatcher);
        setFinishButtonCannotPress();
        showStep1();
    }
    @Override
    public void onBackPressed() {
        // From step two, back returns to step one with the phone and code still filled in, and
        // does not leave the screen.
        if(ll_two.getVisibility()==View.VISIBLE){
            showStep1();
            Log.e("test","test");
        }else{
            super.onBackPressed();
        }
    }
    private void showStep1(){
        toolbar.setTitle(getTitle(1));
        setSupportActionBar(toolbar);
        // The toolbar arrow routes to onBackPressed, so it behaves the same as the hardware back
        // key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ll_two.setVisibility(View.GONE);
        ll_one.setVisibility(View.VISIBLE);
    }
    private void showStep2(){
        toolbar.setTitle(getTitle(2));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ll_one.setVisibility(View.GONE);
        ll_two.setVisibility(View.VISIBLE);
    }
    /**
     * Appends a step counter to the title; getTitle(2) gives the forget_pwd text followed by
     * "(2/2)".
     */
    private String getTitle(int current){
        String string=getString(R.string.forget_pwd)+"(%d/2)";
        return String.format(string,current);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit:
                submit();
                break;
            case R.id.btn_getcode:
                if(isGetCodeButtonCanPress){
                    getCode();
                }
                break;
            case R.id.btn_finish:
                modify();
                break;
        }
    }
    /**
     * The password is hashed together with the phone: phone "13800000000" and password "abc123"
     * send the MD5 of "13800000000abc123". The code and country are sent alongside it.
     */
    private void modify(){
        String phone=et_phone.getText().toString().trim();
        String code=et_code.getText().toString().trim();
        String pw=et_pwd.getText().toString().trim();
        String pw_md5= MD5Util.getStringMd5(phone+pw);
        Log.e("test",phone);
        ResetPwAsyncTask resetPwAsyncTask=new ResetPwAsyncTask(phone, ""+RegisterActivity.locateCode, pw_md5, code, new ServerConnectionReturn() {

            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                // Stays -1 if the reply is not valid JSON, which falls through to the server_error
                // toast.
                int status=-1;
                if(ioStatusObject.getStatus()==111){
                    String string=ioStatusObject.getRaw();
                    try {
                        status=new JSONObject(string).getInt("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(status==150){
                        Toast.makeText(ForgetPwdActivity.this, getString(R.string.reset_pwd_success), Toast.LENGTH_SHORT).show();
                        ForgetPwdActivity.this.finish();
                    }else if(status==151){
                        Toast.makeText(ForgetPwdActivity.this, getString(R.string.reset_pwd_failed), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(ForgetPwdActivity.this,getString(R.string.server_error),Toast.LENGTH_SHORT).show();
                    }
                }else{
                    if(MyApp.getInstance().checkNetWorkConnected()){
                        Toast.makeText(ForgetPwdActivity.this,getString(R.string.server_error),Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(ForgetPwdActivity.this,getString(R.string.network_error),Toast.LENGTH_SHORT).show();
                    }
                }
                // Dismissed in every branch, matching the show() call made just before execute().
                submitProgressDialog.dismiss();
            }
        });
        submitProgressDialog.show();
        resetPwAsyncTask.execute();
    }
    /**
     * Sends the SMS code for verification with the SDK app key. Status 467 ends the countdown,
     * re-enables get-code and moves to step two; status 468 asks for a valid code.
     */
    private void submit(){
        String phone=et_phone.getText().toString().trim();
        String code=et_code.getText().toString().trim();
        SMSVerifyAsyncTask smsVerifyAsyncTask=new SMSVerifyAsyncTask(phone, ""+RegisterActivity.locateCode, RegisterActivity.appkey, code, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                int status=-1;
                if(ioStatusObject.getStatus()==111){
                    String string=ioStatusObject.getRaw();
                    Log.e("test",string);
                    try {
                        status=new JSONObject(string).getInt("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(status==467){
                        // stopTimer leaves time at 1, not -1, so from here on afterTextChanged
                        // changes only the submit button.
                        stopTimer();
                        isGetCodeButtonCanPress=true;
                        setButtonNormal();
                        showStep2();
                    }else if(status==468){
                        Toast.makeText(ForgetPwdActivity.this,getString(R.string.press_vaild_code),Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(ForgetPwdActivity.this,getString(R.string.register_failed),Toast.LENGTH_SHORT).show();
                    }
                }else{
                    if(MyApp.getInstance().checkNetWorkConnected()){
                        Toast.makeText(ForgetPwdActivity.this,getString(R.string.server_error),Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(ForgetPwdActivity.this,getString(R.string.network_error),Toast.LENGTH_SHORT).show();
                    }
                }
                submitProgressDialog.dismiss();
            }
        });
        submitProgressDialog.show();
        smsVerifyAsyncTask.execute();
    }
    public void getCode(){
        String phone=et_phone.getText().toString().trim();
        // Because of the input filter, this passes only when the phone has exactly
        // min_mobile_lengh digits.
        if(phone.length()<RegisterActivity.min_mobile_lengh){
            Toast.makeText(this,getString(R.string.press_valid_phone),Toast.LENGTH_SHORT).show();
        }else{
            CheckPhoneIsRegisteredAsyncTask checkPhoneIsRegisteredAsyncTask=new CheckPhoneIsRegisteredAsyncTask(""+RegisterActivity.locateCode, phone, new ServerConnectionReturn() {
                @Override
                public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                    int status=-1;
                    if(ioStatusObject.getStatus()==111){
                        String string=ioStatusObject.getRaw();
                        Log.e("test",string);
                        try {
                            status=new JSONObject(string).getInt("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(status==RegisterActivity.notRegistered){//未注册
                            et_phone.requestFocus();
                            Toast.makeText(ForgetPwdActivity.this,getString(R.string.phone_not_regist),Toast.LENGTH_SHORT).show();
                        }else if(status==RegisterActivity.isRegistered){//已注册
                            // The code is only requested for a registered number; whether the
                            // request succeeded arrives later in the SDK's afterEvent, not here.
                            sendRegisterCode(""+RegisterActivity.locateCode,phone);
                        }else{
                            Toast.makeText(ForgetPwdActivity.this,getString(R.string.code_get_failed),Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        if(MyApp.getInstance().checkNetWorkConnected()){
                            Toast.makeText(ForgetPwdActivity.this,getString(R.string.code_get_failed),Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(ForgetPwdActivity.this,getString(R.string.network_error),Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            },isGetCodeButtonCanPress);
            checkPhoneIsRegisteredAsyncTask.execute();
        }
    }
    private void sendRegisterCode(String country,String phone){
        SMSSDK.getVerificationCode(country,phone);
    }
    private Timer timer;
    private int time=-1;
    /**
     * Any running timer is stopped first, so the ticks never overlap. With time at 60 and the
     * first tick at zero delay, the ticks step time from 59 down to 1, showing "59s" to "1s". The
     * next tick, about 59 seconds after the start, sees 1 and re-enables the button.
     */
    private void startTimer(){
        stopTimer();
        time=60;
        timer=new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendEmptyMessage(1);
            }
        },0,1000);
    }
    /**
     * Setting time to 1 and dropping queued messages ensures that no tick already posted
     * decrements time after the stop; any exception from cancel is ignored.
     */
    private void stopTimer(){
        if(timer!=null){
            try{
                timer.cancel();
            }catch (Exception e){

            }
        }
        time=1;
        timerHandler.removeMessages(1);
    }
    /**
     * Created while the activity is being constructed on the main thread, so ticks posted from the
     * Timer thread update the button on the UI thread.
     */
    private Handler timerHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                // A time of 1 marks the end of the countdown, which is also why stopTimer stores
                // 1.
                if(time==1){
                    stopTimer();
                    isGetCodeButtonCanPress=true;
                    setButtonNormal();
                }else{
                    time--;
                    setButtonNotPress();
                }
            }
        }
    };
    /**
     * Cleared by the first setButtonNormal call, so every later enable shows the re-get label,
     * including one caused only by retyping the phone.
     */
    private boolean isFirst = true;
    private void setButtonNormal(){
        btn_getcode.setEnabled(true);
        btn_getcode.setBackgroundDrawable(can_press_drawable);
        if(isFirst){
            btn_getcode.setText(R.string.getcode);
            isFirst=false;
        }else{
            btn_getcode.setText(R.string.regetcode);
        }
    }
    private void setButtonNotPress(){
        btn_getcode.setEnabled(false);
        btn_getcode.setBackgroundDrawable(cannot_press_drawable);
        // A positive time shows the remaining seconds; the initial -1 shows the plain label.
        if(time>0){
            btn_getcode.setText(String.format("%ds",time));
        }else{
            if(isFirst){
                btn_getcode.setText(R.string.getcode);
            }else{
                btn_getcode.setText(R.string.regetcode);
            }
        }
        Log.e("test","倒计时"+time);
    }
    private void setSubmitButtonCanPress(){
        btn_submit.setEnabled(true);
        btn_submit.setBackgroundDrawable(submit_can_press_drawable);
    }
    private void setSubmitButtonCannotPress(){
        btn_submit.setEnabled(false);
        btn_submit.setBackgroundDrawable(cannot_press_drawable);
    }
    private void setFinishButtonCanPress(){
        btn_finish.setEnabled(true);
        btn_finish.setBackgroundDrawable(submit_can_press_drawable);
    }
    private void setFinishButtonCannotPress(){
        btn_finish.setEnabled(false);
        btn_finish.setBackgroundDrawable(cannot_press_drawable);
    }
    private TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String pw=et_pwd.getText().toString().trim();
            // The trimmed password must be within the min and max lengths, both inclusive, to
            // enable the finish button.
            if(pw.length()>=RegisterActivity.min_pwd_length&&pw.length()<=RegisterActivity.max_pwd_length){
                setFinishButtonCanPress();
            }else{
                setFinishButtonCannotPress();
            }
        }
    };
    @Override
    protected void onDestroy() {
        // Unregistering stops the SDK from calling afterEvent, which would start a timer for a
        // finished activity.
        if(eventHandler!=null){
            SMSSDK.unregisterEventHandler(eventHandler);
        }
        super.onDestroy();
        // Cancels the Timer thread and removes pending ticks, so timerHandler no longer touches
        // views after destroy.
        stopTimer();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.e("test",time+"");
        boolean isPhoneFullInput = et_phone.getText().toString().trim().length()==RegisterActivity.min_mobile_lengh;
        boolean isCodeFullInput = et_code.getText().toString().trim().length()==RegisterActivity.min_code_length;
        // time is -1 only until the first countdown, so before any code is requested the phone
        // length controls the get-code button. After that, the button is left to the timer and
        // only the submit button follows the input.
        if(time==-1){
            if(isPhoneFullInput){
                isInfoNotFullInput=false;
                setButtonNormal();
                if(isCodeFullInput){
                    setSubmitButtonCanPress();
                }
            }else{
                isInfoNotFullInput=true;
                setButtonNotPress();
                setSubmitButtonCannotPress();
            }
        }else{
            // Submit needs both a full-length phone and a full-length code, for example 11 and 4
            // digits if those are the RegisterActivity limits.
            if(isPhoneFullInput&&isCodeFullInput){
                setSubmitButtonCanPress();
            }else{
                setSubmitButtonCannotPress();
            }
        }
    }
}

/*
 * Login screen that checks the mobile number and password fields, hashes them, and sends them with
 * a device id through the inner UseMobileLoginAsyncTask. The task shows a shared ProgressDialog,
 * makes the request off the UI thread and passes the result to a ServerConnectionReturn callback.
 * The callback parses the JSON status and then either saves a UserObject in MyApp and closes the
 * screen, or marks the field at fault or shows a Snackbar. The screen also opens password reset
 * and registration, and a successful registration result closes it too.
 */
package com.alnora.gzhgspb.total.user;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.happytour.utils.MD5Util;
import com.alnora.gzhgspb.total.MyActivity;
import com.alnora.gzhgspb.total.model.UserObject;
import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends MyActivity implements View.OnClickListener,View.OnFocusChangeListener{

    /**
     * Request code for starting RegisterActivity; onActivityResult matches it to close this screen
     * after registration.
     */
    public static final int TO_REGISTER_ACTIVITY_CODE = 1234;

    /**
     * Built once in initView and handed to each login task, which shows it before the request and
     * dismisses it afterwards.
     */
    private ProgressDialog loginProgressDialog;

    private TextInputLayout til_mobile;
    private TextInputLayout til_pwd;

    private Button btn_login;
    private LinearLayout ll_register;

    private CardView cardView;
    private LinearLayout ll_forget_pwd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_login);

        // Setup the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.onBackPressed();
            }
        });
        //cardview
        cardView = (CardView) findViewById(R.id.cardView);
        til_mobile = (TextInputLayout) findViewById(R.id.til_mobile);
        til_pwd = (TextInputLayout) findViewById(R.id.til_pwd);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        ll_register = (LinearLayout) findViewById(R.id.ll_register);
        ll_register.setOnClickListener(this);
        // The mobile field is capped at min_mobile_lengh characters, and useMobileLogin rejects
        // anything shorter, so only input of exactly that length reaches the server.
        til_mobile.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(RegisterActivity.min_mobile_lengh)});
        // Caps password input at max_pwd_length; min_pwd_length is checked only when login is
        // pressed.
        til_pwd.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(RegisterActivity.max_pwd_length)});

        // Focus changes on either field clear both error messages (see onFocusChange).
        til_mobile.getEditText().setOnFocusChangeListener(this);
        til_pwd.getEditText().setOnFocusChangeListener(this);
        loginProgressDialog = getProgressBar(getString(R.string.login_progress));

        //忘记密码
        ll_forget_pwd = (LinearLayout) findViewById(R.id.ll_forget_pwd);
        ll_forget_pwd.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                 useMobileLogin();
                break;
            case R.id.ll_register:
                toRegister();
                break;
            case R.id.ll_forget_pwd:
                forgetPWD();
                break;
        }
    }

    /**
     * 忘记密码，跳转到重设密码界面
     */
    private void forgetPWD() {
        Intent intent = new Intent(this,ForgetPwdActivity.class);
        startActivity(intent);
    }

    /**
     * 手机号登陆
     */
    private void useMobileLogin() {
        // Both values are trimmed, so leading and trailing spaces count neither toward the length
        // checks nor toward the hash.
        String name = til_mobile.getEditText().getText().toString().trim();
        String pwd = til_pwd.getEditText().getText().toString().trim();
        /**
         * 手机校验
         */
        if (name.length() < RegisterActivity.min_mobile_lengh) {
            // requestFocus comes before setError: moving focus fires onFocusChange, which clears
            // both errors, so the reverse order could wipe out the message just set.
            til_mobile.getEditText().requestFocus();
            til_mobile.setError(getString(R.string.press_valid_phone));
        } else {

            boolean isPwdOK = false;
            boolean b1, b2;
            // The length is valid only if it lies between min_pwd_length and max_pwd_length
            // inclusive; the input filter already enforces the upper bound, so mainly the lower
            // one fails here.
            b1 = pwd.length() >= RegisterActivity.min_pwd_length ? true : false;
            b2 = pwd.length() <= RegisterActivity.max_pwd_length ? true : false;
            isPwdOK = b1 && b2 ? true : false;
            /**
             * 密码校验
             */
            if (isPwdOK == false) {
                // Focus is moved first for the same reason as the mobile check, so the error set
                // next stays visible.
                til_pwd.getEditText().requestFocus();
                til_pwd.setError(getString(R.string.press_vaild_pwd));
            } else {
                // The hash input is the mobile number followed by the password: mobile "123" with
                // password "abcdef" hashes "123abcdef", so the same password gives different
                // hashes for different numbers.
                String pwd2 = name + pwd;
                //1，手机号+密码。MD5运算。得到MD532位值。（待发送密码）
                String pw = MD5Util.getStringMd5(pwd2);
                //2.计算设备号
                String device = MyApp.getInstance().getDeviceId_2();

                // The callback runs from onPostExecute on the UI thread, so it may update views
                // and call finish.
                UseMobileLoginAsyncTask useMobileLoginAsyncTask = new UseMobileLoginAsyncTask(name, pw, device, new ServerConnectionReturn() {

                    @Override
                    public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                        int io_status = ioStatusObject.getStatus();
                        // 111 is the transport status from IOStatusObject; the JSON body carries
                        // its own status field, checked below.
                        if (io_status == 111) {
                            String raw = ioStatusObject.getRaw();
                            // Logs each CRLF-separated line of the raw response for debugging;
                            // parsing below uses the whole string.
                            String[] raws = raw.split("\r\n");
                            for (String s : raws) {
                                Log.e("test", s);
                            }

                            // If parsing fails, status stays -1 and jsonObject stays null; -1
                            // falls to the final else, so jsonObject is read only in the 130
                            // branch, where parsing succeeded.
                            int status = -1;
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(raw);
                                status = jsonObject.getInt("status");
                            } catch (JSONException e) {
                            }

                                if (status == 130) {
                                    /**
                                     * 返回用户信息的结构体。
                                     */
                                    String user_name = null;
                                    String user_address = null;
                                    String user_email = null;
                                    int country_code = -1;
                                    String user_phone = null;
                                    String head = null;
                                    int user_id = -1;
                                    // Fields are read in order; a JSONException stops at the first
                                    // missing key, leaving that field and the later ones at their
                                    // null or -1 defaults, which the check below treats as
                                    // failure.
                                    try {
                                        user_name = change(jsonObject.getString("user_name"));
                                        user_address = change(jsonObject.getString("user_address"));
                                        user_email = change(jsonObject.getString("user_email"));
                                        country_code = DataLoad.getIntVal(jsonObject.getString("country_code"));
                                        user_phone = change(jsonObject.getString("user_phone"));
                                        head = change(jsonObject.getString("head"));
                                        user_id = DataLoad.getIntVal(jsonObject.getString("user_id"));
                                    } catch (JSONException e) {
                                        //解析失败，各种null
                                    }

                                    // -1 also marks a missing country_code or user_id, so a server
                                    // value of -1 for either is rejected as well.
                                    if (user_name == null ||
                                            user_address == null ||
                                            user_email == null ||
                                            country_code == -1 ||
                                            user_phone == null ||
                                            head == null ||
                                            user_id == -1) {
                                        Snackbar.make(cardView, getString(R.string.login_failed), Snackbar.LENGTH_LONG).show();
                                    } else {
                                        //1. 生成并保存用户类
                                        UserObject userObject = new UserObject(user_name,
                                                user_address,
                                                user_email,
                                                country_code,
                                                user_phone,
                                                head,
                                                user_id, pw   // 密码由本地补充
                                        );

                                        // The saved password is the hash sent with this request,
                                        // not the typed text; it is saved before finish so screens
                                        // resumed afterwards can read the logged-in user.
                                        MyApp.getInstance().saveUserObject(userObject);

                                        //2. 关闭界面。
                                        finish();
                                    }

                                } else if (status == 131) {
                                    // Server status 131: the password error is shown on the
                                    // password field.
                                    til_pwd.getEditText().requestFocus();
                                    til_pwd.setError(getString(R.string.press_vaild_pwd));
                                } else if (status == 111) {
                                    // Server status 111 in the body marks an unregistered mobile
                                    // number and differs from the transport 111 above.
                                    til_mobile.getEditText().requestFocus();
                                    til_mobile.setError(getString(R.string.login_mobile_not_registered));
                                } else {
                                    //显示错误。拿不到内容
                                    Snackbar.make(cardView, getString(R.string.login_failed), Snackbar.LENGTH_LONG).show();
                                }

                        } else {
                            // Transport failure: MyApp.checkNetWorkConnected chooses which message
                            // the Snackbar shows.
                            if (MyApp.getInstance().checkNetWorkConnected()) {
                                Snackbar.make(cardView, getString(R.string.login_failed), Snackbar.LENGTH_LONG).show();
                            } else {
                                Snackbar.make(cardView, getString(R.string.server_error), Snackbar.LENGTH_LONG).show();
                            }
                        }
                    }
                }, loginProgressDialog);
                useMobileLoginAsyncTask.execute();
            }
        }

    }


    @SuppressLint("NewApi")
    private void toRegister() {
        Intent intent = new Intent();
        intent.setClass(this, RegisterActivity.class);
        // Shared-element pairs for the scene transition; each view is matched by the name given
        // with it.
        Pair<View, String> p1 = Pair.create((View) cardView, "cardView");
        Pair<View, String> p2 = Pair.create((View) btn_login, "button");
        ActivityOptionsCompat activityOptionsCompat = null;
        Bundle bundle = null;
        activityOptionsCompat = ActivityOptionsCompat
                .makeSceneTransitionAnimation(this, p1, p2);
        // Above API 19 the transition bundle is passed; earlier versions start registration
        // without the animation.
        if (Build.VERSION.SDK_INT > 19) {
            bundle = activityOptionsCompat.toBundle();
            startActivityForResult(intent, TO_REGISTER_ACTIVITY_CODE, bundle);
        } else {
            startActivityForResult(intent, TO_REGISTER_ACTIVITY_CODE);
        }

    }

    /**
     * @param string 转换“null”字符串为“”空字符串
     * @return
     */
    private String change(String string) {
        // Removes every occurrence of the substring "null": a JSON null read as "null" becomes "",
        // and text containing it, e.g. "nullah", becomes "ah".
        return string.replace("null", "");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Registration that ends with RESULT_OK closes this screen too; every other result goes to
        // the superclass.
        if (requestCode == TO_REGISTER_ACTIVITY_CODE && resultCode == RESULT_OK) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called for both fields on gaining and on losing focus; each call clears both errors,
     * whichever field changed.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        //焦点变化时清除错误提示
        til_mobile.setError(null);
        til_pwd.setError(null);
    }

    /**
     * 1.对手机和密码进行网络校验。2.MD后密码校验。3.将用户信息回送，若回送了，则直接关闭界面就行了。
     */
    public class UseMobileLoginAsyncTask extends AsyncTask<Void, Integer, Integer> {

        /**
         * name is the trimmed mobile number, pw its MD5 hash with the password, device the id from
         * MyApp; all three go unchanged to useMobileLogin.
         */
        private String name;
        private String pw;
        private String device;

        private ServerConnectionReturn serverConnectionReturn;
        private ProgressDialog progressDialog;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs these in order, so
         * the callback sees the value the request produced.
         */
        private IOStatusObject ioStatusObject;

        public UseMobileLoginAsyncTask(String name, String pw, String device, ServerConnectionReturn serverConnectionReturn, ProgressDialog progressDialog) {
            this.name = name;
            this.pw = pw;
            this.device = device;
            this.serverConnectionReturn = serverConnectionReturn;
            this.progressDialog = progressDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isCancelled()) {

                if (progressDialog != null) {
                    progressDialog.show();
                }

            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The blocking request runs only if the task wasn't cancelled before the worker
            // started.
            if (!isCancelled()) {
                ioStatusObject = new ConnectServerObject().useMobileLogin(name, pw, device);

            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // When cancelled, the dialog is not dismissed and the callback is not invoked.
            if (!isCancelled()) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The callback receives the raw IOStatusObject; all status handling happens there.
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);

            }
        }


    }
}

/*
 * Runs phone-number sign-up in three steps. The get-code button first asks the server whether the
 * number is already registered, and only on the not-registered status does it ask SMSSDK to send a
 * verification code. The SMSSDK event handler is registered in onCreate and removed in onDestroy;
 * when a request succeeds it starts a 60-second countdown. During the countdown a Timer posts a
 * tick each second to timerHandler, which relabels the button and re-enables it at the end. The
 * register button checks field lengths locally, then sends the data through RegisterAsyncTask and
 * acts on the returned status.
 */
package com.alnora.gzhgspb.total.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.SMSData;
import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.happytour.utils.MD5Util;
import com.alnora.gzhgspb.total.MyActivity;
import com.alnora.gzhgspb.total.model.UserObject;
import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;
import com.mob.MobSDK;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends MyActivity implements View.OnClickListener,
		View.OnFocusChangeListener {

	// 输入框
	private TextInputLayout til_mobile, til_code, til_pwd;
	// 提交按钮
	private Button btn_getcode, btn_register;
	/**
	 * Both dialogs are built once in initView. getCodeProgressDialog is shown in getCode and
	 * dismissed either by the phone-check callback or, on the not-registered path, by the SMSSDK
	 * event handler.
	 */
	private ProgressDialog registerProgressDialog, getCodeProgressDialog;
	private EventHandler eventHandler;
	private CardView cardView;
	// 一段时间内不可以点击获取验证码的按钮
	private boolean isGetCodeButtonCanPress = true;

	// 判断用户名是否存在
	public static int isRegistered = 110;
	/**
	 * Status values returned by the phone check and compared in getCode; doRegister tests the
	 * literal 110 against its own reply.
	 */
	public static int notRegistered = 111;

	// 获取验证码国际码
	public static int locateCode = 86;
	// 验证码最小长度
	public static int min_code_length = 4;

	/**
	 * Used both as the mobile field's maximum input length and as the minimum accepted length, so
	 * a phone number must be exactly 11 characters; min_code_length fixes the code at 4 the same
	 * way.
	 */
	public static int min_mobile_lengh = 11;
	/**
	 * Bounds are inclusive: passwords of 6 to 15 characters pass, while 5 or 16 are rejected in
	 * doRegister.
	 */
	public static int min_pwd_length = 6;
	public static int max_pwd_length = 15;

	// 获取验证码倒计时
	private int time;
	/**
	 * The timer's thread only posts messages; time is read and decremented in timerHandler.
	 */
	private Timer timer;

	/**
	 * Read once when the class loads; appkey goes both to MobSDK.init and to the server register
	 * call.
	 */
	public static String appkey = SMSData.getSMSAppKey();
	public static String appSecrect = SMSData.getSMSAppSecrect();

	/**
	 * Each what==1 tick lowers time by one until it reaches 1, then stops the timer and restores
	 * the button. Trace: startTimer sets 60 and the first tick fires at once, so the label runs
	 * 59s down to 1s and the next tick re-enables the button, about 60 seconds in all.
	 */
	private Handler timerHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (time == 1) {
					stopTimer();
					isGetCodeButtonCanPress = true;
					setButtonNormal();
				} else {
					time--;
					setButtonNotPress();
				}
			}
		}
	};
	/**
	 * Makes the first setButtonNormal call show the get-code label and every later call the re-get
	 * label.
	 */
	private boolean isFirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化手机验证
		initSmsSdk();
		initView();
	}

	/**
	 * Initialises MobSDK with the key and secret and registers the handler that receives SMSSDK
	 * results; onDestroy unregisters it.
	 */
	private void initSmsSdk() {
		MobSDK.init(this, appkey, appSecrect);
		// 验证码是否发送成功会在这返回
		eventHandler = new EventHandler() {
			// On success both event kinds start the countdown, but only the get-code event blocks
			// the button through isGetCodeButtonCanPress. On any other result, data is cast to
			// Throwable and its stack trace printed. The get-code dialog is dismissed in every
			// case.
			public void afterEvent(int event, int result, Object data) {
				if (result == SMSSDK.RESULT_COMPLETE) {
					// 回调完成
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
						// 提交验证码成功
						startTimer();
					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						// 获取验证码成功
						Log.e("test", "获取验证码成功");
						// 一段时间内不可以再次点击获取验证码按钮
						isGetCodeButtonCanPress = false;
						startTimer();
					}
				} else {
					((Throwable) data).printStackTrace();
				}
				getCodeProgressDialog.dismiss();
			}
		};
		SMSSDK.registerEventHandler(eventHandler);
	}

	/**
	 * Cancels any running timer first so two timers never tick the same counter, then resets time
	 * to 60 and schedules a tick immediately and every 1000 ms.
	 */
	private void startTimer() {
		stopTimer();
		time = 60;
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timerHandler.sendEmptyMessage(1);
			}
		}, 0, 1000);
	}

	/**
	 * Leaves timer untouched when it is null. Sets time to 1, the value timerHandler treats as the
	 * end of the countdown.
	 */
	private void stopTimer() {
		if (timer != null) {
			try {
				timer.cancel();
			} catch (Exception e) {
			}
		}
		time = 1;
	}

	private void setButtonNormal() {
		btn_getcode.setEnabled(true);
		if (isFirst) {
			btn_getcode.setText(R.string.getcode);
			isFirst = false;
		} else {
			btn_getcode.setText(R.string.regetcode);
		}
	}

	/**
	 * Disables the button and shows the remaining seconds, e.g. time 42 gives "42s".
	 */
	private void setButtonNotPress() {
		btn_getcode.setEnabled(false);
		btn_getcode.setText(String.format("%ds", time));
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops SMSSDK callbacks into this destroyed activity; stopTimer cancels the
		// countdown thread.
		if (eventHandler != null) {
			SMSSDK.unregisterEventHandler(eventHandler);
		}
		super.onDestroy();
		stopTimer();
	}

	private void initView() {
		setContentView(R.layout.activity_register);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
		toolbar.setTitle("");// 设置主标题
		setSupportActionBar(toolbar);// 替换ActionBar
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);// 设置导航图标
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		cardView = (CardView) findViewById(R.id.cardView);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);

		// Transition names let a shared-element transition pair these views with views of the same
		// names on another screen.
		ViewCompat.setTransitionName(cardView, "cardView");
		ViewCompat.setTransitionName(btn_register, "button");

		til_mobile = (TextInputLayout) findViewById(R.id.til_mobile);
		// These length filters cap input at the same values doRegister requires as minimums, so
		// the mobile and code fields take at most 11 and 4 characters.
		til_mobile.getEditText().setFilters(
				new InputFilter[] { new InputFilter.LengthFilter(min_mobile_lengh) });
		til_code = (TextInputLayout) findViewById(R.id.til_code);
		til_code.getEditText().setFilters(
				new InputFilter[] { new InputFilter.LengthFilter(min_code_length) });
		til_pwd = (TextInputLayout) findViewById(R.id.til_pwd);
		btn_getcode = (Button) findViewById(R.id.btn_getcode);

		btn_getcode.setOnClickListener(this);

		// Any focus change in these three fields clears all three error messages through
		// onFocusChange.
		til_mobile.getEditText().setOnFocusChangeListener(this);
		til_pwd.getEditText().setOnFocusChangeListener(this);
		til_code.getEditText().setOnFocusChangeListener(this);
		// First call, so the get-code label is shown and isFirst becomes false.
		setButtonNormal();
		registerProgressDialog = getProgressBar(getString(R.string.register_progress));
		getCodeProgressDialog = getProgressBar(getString(R.string.get_code_ing));
	}

	// 注册
	private void doRegister() {
		// Phone, code and password are checked in that order and checking stops at the first
		// failure, which gets focus and an error message; nothing is sent unless all three pass.
		String phone = til_mobile.getEditText().getText().toString().trim();
		Log.e("test",phone);
		String code = til_code.getEditText().getText().toString().trim();
		Log.e("test",code);
		String password = til_pwd.getEditText().getText().toString().trim();

		if (phone.length() < min_mobile_lengh) {
			til_mobile.getEditText().requestFocus();
			til_mobile.setError(getString(R.string.press_valid_phone));
		} else if (code.length() < min_code_length) {
			til_code.getEditText().requestFocus();
			til_code.setError(getString(R.string.press_vaild_code));
		} else {
			boolean b1, b2;
			// 检验密码长度
			b1 = password.length() >= min_pwd_length;
			b2 = password.length() <= max_pwd_length;
			boolean isPwdOK = b1 && b2;
			if (!isPwdOK) {
				til_pwd.getEditText().requestFocus();
				til_pwd.setError(getString(R.string.press_vaild_pwd));
			} else {
				// The server receives the MD5 of the phone concatenated with the raw password, and
				// the same hash is stored in UserObject on success.
				final String pw = MD5Util.getStringMd5(phone + password);
				String device = MyApp.getInstance().getDeviceId_2();
				String zone = "" + locateCode;
				RegisterAsyncTask registerAsyncTask = new RegisterAsyncTask(phone, pw, device,
						zone, appkey, code, registerProgressDialog,
						new ServerConnectionReturn() {
							@Override
							public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
								// 服务器正常返回时
								if (ioStatusObject.getStatus() == 111) {
									String raw = ioStatusObject.getRaw();
									Log.e("test", raw);
									// If raw does not parse or has no status, errorStatus stays -1
									// and the reply ends in the register-failed Snackbar.
									int errorStatus = -1;
									JSONObject jsonObject = null;

									try {
										jsonObject = new JSONObject(raw);
										errorStatus = jsonObject.getInt("status");
										Log.e("test", jsonObject.toString());
									} catch (JSONException e) {
									}
									Log.e("test", "errorStatus" + errorStatus);

									// Status 468 marks the code field and 110 marks the mobile
									// field as already registered. Status 120 carries the new
									// user's fields, and any other value shows register failed.
									if (errorStatus == 468) {
										til_code.getEditText().requestFocus();
										til_code.setError(getString(R.string.press_vaild_code));

									} else if (errorStatus == 110) {
										til_mobile.getEditText().requestFocus();
										til_mobile.setError(getString(R.string.phone_registered));
									} else if (errorStatus == 120) {
										String user_name = null;
										String user_address = null;
										String user_email = null;
										int country_code = -1;
										String user_phone = null;
										String head = null;
										int user_id = -1;
										try {
											user_name = jsonObject.getString("user_name");
											user_address = jsonObject.getString("user_address");
											user_email = jsonObject.getString("user_email");
											country_code = DataLoad.getIntVal(jsonObject
													.getString("country_code"));
											user_phone = jsonObject.getString("user_phone");
											head = jsonObject.getString("head");
											user_id = DataLoad.getIntVal(jsonObject
													.getString("user_id"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
										// The user is saved and the activity finishes with
										// RESULT_OK only when every field has parsed. If one is
										// missing, getString throws, later fields keep their
										// defaults and the screen stays open.
										if (user_name != null
												&& (user_email != null & user_address != null)
												&& country_code != -1 && user_phone != null
												&& head != null && user_id != -1) {
											Log.e("test", "save");
											// 获取到参数，存储用户信息
											UserObject userObject = new UserObject(user_name,
													user_address, user_email, country_code,
													user_phone, head, user_id, pw);
											MyApp.getInstance().saveUserObject(userObject);
											// 设置ActivityResult
											setResult(Activity.RESULT_OK);
											finish();
										}

									} else {
										Snackbar.make(cardView, R.string.register_failed, 0)
												.show();
									}
								} else {
									if (MyApp.getInstance().checkNetWorkConnected()) {
										Snackbar.make(cardView, R.string.server_error, 0).show();
									} else {
										Snackbar.make(cardView, R.string.network_error, 0).show();
									}

								}
							}
						});
				registerAsyncTask.execute();
			}
		}
	}

	// 注册--获取验证码
	public void getCode() {
		final String phone = til_mobile.getEditText().getText().toString().trim();
		// Only the phone length is checked before the server call.
		if (phone.length() < min_mobile_lengh) {
			til_mobile.setError(getString(R.string.press_valid_phone));
		} else {
			// 验证手机是否已经注册
			CheckPhoneIsRegisteredAsyncTask checkPhoneIsRegisteredAsyncTask = new CheckPhoneIsRegisteredAsyncTask(
					"" + locateCode, phone, new ServerConnectionReturn() {
						@Override
						public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
							if (ioStatusObject.getStatus() == 111) {
								// 服务器正常返回
								String raw = ioStatusObject.getRaw();
								Log.e("test", raw);
								int status = -1;
								try {
									JSONObject jsonObject = new JSONObject(raw);
									status = jsonObject.getInt("status");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// On notRegistered the dialog stays open; afterEvent dismisses it
								// once SMSSDK reports the result of the code request.
								if (status == notRegistered) {
									// 未注册，则发送注册请求
									sendRegisterCode("" + locateCode, phone);
								} else if (status == isRegistered) {
									getCodeProgressDialog.dismiss();
									til_mobile.setError(getString(R.string.phone_registered));
									til_mobile.getEditText().requestFocus();
								} else {
									// 状态不明，报错
									getCodeProgressDialog.dismiss();
									Snackbar.make(cardView, R.string.code_get_failed, 0).show();
								}
							} else {
								getCodeProgressDialog.dismiss();
								// 网络错误
								if (MyApp.getInstance().checkNetWorkConnected()) {
									Snackbar.make(cardView, R.string.code_get_failed, 0).show();
								} else {
									Snackbar.make(cardView, R.string.network_error, 0).show();
								}
							}

						}
					}, isGetCodeButtonCanPress);
			// Shown before execute so it is visible for the whole check.
			getCodeProgressDialog.show();
			checkPhoneIsRegisteredAsyncTask.execute();
		}
	}

	// 发送验证码
	private void sendRegisterCode(String locateCode, String phone) {

		// The outcome arrives later through eventHandler.afterEvent, not from this call.
		SMSSDK.getVerificationCode(locateCode, phone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_getcode:
			// Clicks during the countdown are ignored; the button is also disabled then.
			if (isGetCodeButtonCanPress) {
				getCode();
			}
			break;
		case R.id.btn_register:
			doRegister();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// All three errors are cleared whichever field changed focus, and whether it gained or
		// lost focus.
		til_code.setError(null);
		til_mobile.setError(null);
		til_pwd.setError(null);
	}

	/**
	 * Runs the register request off the main thread while showing the given dialog. The dialog is
	 * dismissed before the callback runs on the main thread. The Integer result is always null;
	 * ioStatusObject carries the reply from doInBackground to onPostExecute.
	 */
	public class RegisterAsyncTask extends AsyncTask<Void, Integer, Integer> {
		private String phone, pw, device, zone, key, code;
		private ProgressDialog progressDialog;
		private ServerConnectionReturn serverConnectionReturn;
		private IOStatusObject ioStatusObject;

		public RegisterAsyncTask(String phone, String pw, String device, String zone, String key,
				String code, ProgressDialog progressDialog,
				ServerConnectionReturn serverConnectionReturn) {
			super();
			this.phone = phone;
			this.pw = pw;
			this.device = device;
			this.zone = zone;
			this.key = key;
			this.code = code;
			this.progressDialog = progressDialog;
			this.serverConnectionReturn = serverConnectionReturn;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!isCancelled() && progressDialog != null) {
				progressDialog.show();
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			if (!isCancelled()) {
				ConnectServerObject connectServerObject = new ConnectServerObject();
				ioStatusObject = connectServerObject.register(phone, zone, pw, device, key, code);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			super.onPostExecute(integer);
			if (!isCancelled()) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
			}
		}
	}

}

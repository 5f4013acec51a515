/*
 * Settings screen for an audio tour: it chooses the speech play mode (online engine, offline
 * engine or recorded voice) and saves reminder, auto-play, background-audio and play-range
 * settings. It also uploads collected corrections, checks for a newer version and, in debug mode,
 * moves the location or resets trial and phone. onCreate wires views and restores saved values,
 * and onResume runs initSpeechSetting so the mode radios match what is actually installed.
 * Background threads report back only through sendMessage, handlerDown and handlerRes, whose
 * handlers update views on the main thread. A finished download in handlerDown starts
 * UpPackZipTask, which reports unpack progress to handlerRes.
 */
package com.alnora.gzhgspb;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.gzhgspb.data.CityObject;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.SceneObject;
import com.alnora.gzhgspb.dialog.CustomAlertDialog;
import com.alnora.gzhgspb.floatwindow.FloatWindowService;
import com.alnora.gzhgspb.forshare.ShareClientNew;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.reglex.HtmlRequest;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.GenUtil;
import com.alnora.gzhgspb.happytour.utils.GooglePlayUtil;
import com.alnora.gzhgspb.happytour.utils.OtherAppUtil;
import com.alnora.gzhgspb.happytour.utils.OtherUtil;
import com.alnora.gzhgspb.happytour.utils.SwitchButton;
import com.alnora.gzhgspb.happytour.utils.ZipUtil_data_custom;
import com.alnora.gzhgspb.happytour.utils.feedBackUtil;
import com.alnora.gzhgspb.rangebar.RangeBar;
import com.alnora.gzhgspb.service.AmapWifiInfo;
import com.alnora.gzhgspb.service.EvilTransform;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.service.NetWorkTools;
import com.alnora.gzhgspb.service.ZipControl;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;
import com.alnora.gzhgspb.total.util.WebViewActivity;
import com.alnora.gzhgspb.total.widget.DialogPlus;
import com.alnora.gzhgspb.total.widget.DialogPlusUtil;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the MyRadioGroup listener for the play-mode radios and as the click listener for the
 * switch rows, so both callbacks below are driven by this activity.
 */
@SuppressLint("ResourceAsColor")
public class AudioTourSetActivity extends BaseAppCompatActivity implements MyRadioGroup.OnCheckedChangeListener,View.OnClickListener {

	private String TAG = "AudioTourSetActivity";
	CardView reset_cardview;
	private AppCompatRadioButton rb_xfonline;
	ImageView have_new;
	private RelativeLayout layout_xfdown;

	private Button btn_reset_trial;
	private Button btn_reset_phone;
	private Button btn_set_practice;

	/**
	 * Message codes handled by handler; the handler's literal cases 1002 and 1004 are NOWIFI and
	 * CHECK.
	 */
	public static final int BEDIN = 1001;
	public static final int NOWIFI = 1002;
	public static final int ABOUTUS = 1003;
	public static final int CHECK = 1004;
	public static final int DOWNEND = 1005;
	/**
	 * ADDSPOTREMOVE is the request code for the location picker; onActivityResult acts only when
	 * that screen returns ADDSPOTREMOVE_RETURN as its result code.
	 */
	public static final int ADDSPOTREMOVE = 1031;
	public static final int ADDSPOTREMOVE_RETURN = 1041;
	/**
	 * The range bar gets iTickCount + 1 ticks (11, indices 0 to 10), and each step between thumbs
	 * is worth iTickValue metres; thumbs at 0 and 3 store 30.
	 */
	public static int iTickCount = 10;
	public static int iTickValue = 10;
	private Boolean bDownload = false;
	ProgressBar progress_horizontal_color;
	TextView txt_download_desc;
	CardView shift_location_set_cardview;
	private Button bt_xf;
	private Button bt_tm;
	/**
	 * Set when the recorded-voice download is chosen; CHOSSEDOWN is true for that choice and false
	 * for an engine download.
	 */
	public static boolean hasDownTm = false;
	private AppCompatRadioButton rb_xfdown;
	private AppCompatRadioButton rb_tmdown;
	public static boolean CHOSSEDOWN = false;

	/**
	 * Byte count read from "first_pref" under "datas" and shown formatted in datasize; 0 leaves
	 * the label untouched.
	 */
	long datas;
	TextView datasize;
	Button downbutton;
	AlertDialog localAlertDialog;
	Window localWindow;
	TextView playrangesize;
	private RangeBar rangebar;
	public int rangeplay;
	private RadioGroup rg_foot_set;
	LinearLayout setrange;
	Boolean statiu1;
	Boolean statiu2;
	private SwitchCompat switch1;
	TextView updatemyspot;
	TextView userback;
	ImageView version_new;
	TextView versionupdate;
	/**
	 * Counts toolbar taps toward the ten-tap debug toggle.
	 */
	int clickNum = 0;

	/**
	 * Shared click handler for the download, engine, recorded-voice, about, correction-upload and
	 * feedback controls.
	 */
	View.OnClickListener onclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.downbutton:
				sendMessage(BEDIN);
				break;
			case R.id.bt_xf:
				Log.v("xiaodev", "bt_xf called0");
				// engine already installed: open its settings
				if (SpeechUtility.getUtility() != null && SpeechUtility.getUtility().checkServiceInstalled()) {
					SpeechUtility.getUtility().openEngineSettings("tts");
					setXFDownloadOn();
					break;
				}
				Log.v("xiaodev", "bt_xf called1");
				// On a store build the engine is opened in the store by package name instead of
				// being downloaded here.
				if (GooglePlayUtil.isGoogleVersion(AudioTourSetActivity.this)) {
					String strPackageName = getResources().getString(R.string.xunfeipackage);
					GooglePlayUtil.OpenGoogleApp(AudioTourSetActivity.this, strPackageName);
					break;
				}
				// These static flags tell ApkXFInstaller that the request comes from this screen
				// and is for choice 1, the engine; they must be set before installApk or
				// downloadByNetwork reads them.
				CHOSSEDOWN = false;
				ApkXFInstaller.CALL_DOWN_SUCESS = true;
				ApkXFInstaller.INSTALLE_SET_APK = true;
				ApkXFInstaller.iCurrentChoice = 1;
				// When fullApk reports true the installer installs directly; otherwise the package
				// is fetched by downloadByNetwork.
				if (ApkXFInstaller.fullApk(AudioTourSetActivity.this)) {
					apkInstaller.installApk();
					ApkXFInstaller.INSTALLE_APK = true;
					break;
				}
				downloadByNetwork();
				break;
			case R.id.bt_tm:
				// Choice 2 is the recorded voice, which always goes through downloadByNetwork.
				ApkXFInstaller.iCurrentChoice = 2;
				ApkXFInstaller.CALL_DOWN_SUCESS = true;
				ApkXFInstaller.INSTALLE_SET_APK = true;
				CHOSSEDOWN = true;
				hasDownTm = true;
				downloadByNetwork();
				break;
			case R.id.aboutus:
				sendMessage(ABOUTUS);
				break;
			case R.id.updatemyspot:
				// The row is disabled and greyed first so a second tap cannot start a second
				// upload while this one runs.
				updatemyspot.setText(R.string.sending);
				updatemyspot.setClickable(false);
				updatemyspot.setTextColor(getResources().getColor(R.color.setlinecolor));
				// Zipping and uploading run off the main thread; results come back through
				// sendMessage.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String imei = MyApp.getInstance().getDeviceId_2();
						// Only network status 1 uploads; any other status posts NOWIFI for a
						// toast.
						if (MyApp.checkNetworkStatus(MyApp.getInstance()) == 1) {
							String path = DefinitionAdv.SUMMERPALACE_ONSITE_PATH;
							GenUtil.print(TAG, "path:" + path);
							String uploadurl = NetWorkTools.getShareUrl() + "uploaduseradd";
							File file = new File(path);
							if (file.exists() && file.isDirectory()) {
								GenUtil.print(TAG, "file.list():" + file.list().length);
								if (file.list().length > 0) {
									// zip the collected corrections and upload them
									new ZipControl();
									// The corrections folder is zipped to a file named by device
									// id, uploaded, and the zip is deleted whatever the outcome.
									// The collected files are removed only when the reply contains
									// "true", so a failed upload keeps them for another try.
									ZipControl.antzip(path, DefinitionAdv.SUMMERPALACE_PATH + imei + ".zip");
									String uploadpath = DefinitionAdv.SUMMERPALACE_PATH + imei + ".zip";
									File mfile = new File(uploadpath);
									GenUtil.print(TAG, "zhixingmeiyou");
									String resultend = ShareClientNew.uploadFile(mfile, uploadurl);
									FileUtil.delFile(uploadpath);
									if (resultend.indexOf("true") != -1) {
										try {
											FileUtil.delAllFile(path);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									// CHECK makes the handler restore the row label and refresh
									// the badge on the main thread.
									sendMessage(CHECK);
								}
							} else {
								updatemyspot.setClickable(false);
								updatemyspot.setTextColor(getResources().getColor(R.color.setlinecolor));
								have_new.setVisibility(View.GONE);
							}
						} else {
							sendMessage(NOWIFI);
						}
					}
				}).start();
				break;
			case R.id.versionupdate:
				String s = versionbaseurl + "软件名";
				break;
			case R.id.userback:
				feedBackUtil.gotoFeedback(AudioTourSetActivity.this);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tour_setting);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// ten taps on the toolbar toggle debug mode and show the configuration
		toolbar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickNum++;
				// On the tenth tap the counter resets, so every further ten taps flip debug mode
				// again.
				if (clickNum > 9) {
					clickNum = 0;
					boolean bDebug = DefinitionAdv.getDebugStatus();
					DefinitionAdv.setDebugStatus(!bDebug);
					// The debug-only location and reset cards follow the new debug state.
					if (DefinitionAdv.getDebugStatus()){
						shift_location_set_cardview.setVisibility(View.VISIBLE);
						reset_cardview.setVisibility(View.VISIBLE);

					} else {
						shift_location_set_cardview.setVisibility(View.GONE);
						reset_cardview.setVisibility(View.GONE);

					}

					String storename = getResources().getString(R.string.umengstorename);
					String trialmode = getResources().getString(R.string.trialmode);
					String feifeiid = getResources().getString(R.string.feifeiid);
					String smskey = getResources().getString(R.string.smskey);
					String smskey_secret = getResources().getString(R.string.smskey_secret);
					String umengstorename = getResources().getString(R.string.umengstorename);
					String productgroup = getResources().getString(R.string.productgroup);


					String urlbase = NetWorkTools.getBaseUrl();
					// The dialog shows the new debug value (!bDebug) together with the configured
					// resource strings and the base URL.
					String strContext = "debug=" + !bDebug + "\r\n"
							+ " trialmode=" + trialmode + "\r\n"
							+ " feifeiid=" + feifeiid + "\r\n"
							+ " smskey=" + smskey + "\r\n"
							+ " smskey_secret=" + smskey_secret + "\r\n"
							+ " productgroup=" + productgroup + "\r\n"
							+ " urlbase=" + urlbase + "\r\n"
							+ " umengstorename=" + umengstorename;
					DialogPlusUtil.createSimpleDialog(AudioTourSetActivity.this,"初始化", strContext);
				}
			}
		});

		layout_xfdown = (RelativeLayout) findViewById(R.id.layout_xfdown);

		version_new = (ImageView) findViewById(R.id.version_new);
		have_new = (ImageView) findViewById(R.id.have_new);
		versionupdate = (TextView) findViewById(R.id.versionupdate);
		aboutus = (TextView) findViewById(R.id.aboutus);
		versionupdate.setOnClickListener(onclicklistener);
		aboutus.setOnClickListener(onclicklistener);
		userback = (TextView) findViewById(R.id.userback);
		userback.setOnClickListener(onclicklistener);
		disclaimer = (TextView) findViewById(R.id.disclaimer);
		disclaimer.setOnClickListener(onclicklistener);

		datasize = (TextView) findViewById(R.id.datasize);
		rg_foot_set = (RadioGroup) findViewById(R.id.rg_foot_set);
		AppCompatRadioButton rb_foot_set = (AppCompatRadioButton) rg_foot_set.findViewById(R.id.rb_foot_set);
		// Each radio writes only when it becomes checked, so the uncheck callback of the other
		// radio cannot overwrite the choice: rb_foot_set stores true, rb_foot_set_all stores
		// false.
		rb_foot_set.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					GlobalParam.getInstance().setScenicAreaRecordFoots(true);
				}
			}
		});

		AppCompatRadioButton rb_foot_set_all = (AppCompatRadioButton) rg_foot_set.findViewById(R.id.rb_foot_set_all);
		rb_foot_set_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					GlobalParam.getInstance().setScenicAreaRecordFoots(false);
				}
			}
		});

		// The track and "others" cards are always hidden on this screen.
		CardView track_set_cardview = (CardView) findViewById(R.id.track_set_cardview);
		track_set_cardview.setVisibility(View.GONE);
		
		CardView section_others = (CardView) findViewById(R.id.section_others);
		section_others.setVisibility(View.GONE);
		

		bt_xf = (Button) findViewById(R.id.bt_xf);
		bt_tm = (Button) findViewById(R.id.bt_tm);

		rb_xfdown = (AppCompatRadioButton) findViewById(R.id.rb_xfdown);
		rb_tmdown = (AppCompatRadioButton) findViewById(R.id.rb_tmdown);
		rb_xfonline = (AppCompatRadioButton) findViewById(R.id.rb_xfonline);

   		// Both download radios start disabled; initSpeechSetting, run from onResume, enables each
   		// one whose engine or voice files are present.
   		rb_xfdown.setClickable(false);
		rb_xfdown.setTextColor(R.color.setlinecolor);
		
		rb_tmdown.setClickable(false);
		rb_tmdown.setTextColor(R.color.setlinecolor);
		
		// If the engine is installed while the saved mode is 3 (online), the mode is raised to 1
		// (offline).
		int xfType = PreferencesUtils.getInt(this, ApkXFInstaller.PlayModeKey);
		SpeechUtility mSpeechUtility = SpeechUtility.getUtility();
		if (mSpeechUtility !=null && mSpeechUtility.checkServiceInstalled()) {
			if(xfType==3){
				PreferencesUtils.putInt(getApplicationContext(),ApkXFInstaller.PlayModeKey,1);
			}	
			setXFDownloadOn();
		}

		myRadioGroup = (MyRadioGroup) findViewById(R.id.rdgroup);
		// The installer gets the recorded-voice radio and button so it can update them itself.
		apkInstaller = new ApkXFInstaller(this);
		apkInstaller.setUpZipLayout(rb_tmdown, bt_tm);
	
		bt_xf.setOnClickListener(onclicklistener);
		bt_tm.setOnClickListener(onclicklistener);
		
		myRadioGroup.setOnCheckedChangeListener(this);
		
		// Preferences are read off the main thread, and the label is set through runOnUiThread
		// because views may only be touched there.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences preferencedata = getSharedPreferences(
						"first_pref", 0);
				datas = preferencedata
						.getLong("datas", 0);
				GenUtil.print(TAG, "datas:" + datas);
				if(datas!=0l){
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							datasize.setText("(" + OtherUtil.FormatFileSize(datas) + ")");
						}
					});
				}
			}
		}).start();

		updatemyspot = (TextView) findViewById(R.id.updatemyspot);
		updatemyspot.setOnClickListener(onclicklistener);
		setrange = (LinearLayout) findViewById(R.id.setrange);
		downbutton = (Button) findViewById(R.id.downbutton);
		downbutton.setOnClickListener(onclicklistener);
		
		// The marker file means offline data is installed, so the download button is shown as done
		// and disabled.
		if (FileUtil.fileExist(DefinitionAdv.INSTALLED_FILE_OFFLINE)) {
			downbutton.setText(getResources().getString(R.string.txt_download_is_done));
			downbutton.setBackgroundColor(getResources().getColor(R.color.wuse));
			downbutton.setTextColor(getResources().getColor(R.color.huise));
			downbutton.setClickable(false);
		}
		SharedPreferences preferencedata = getSharedPreferences("first_pref", 0);
		// A pending "dataupdate" flag overrides that and re-enables the button as an update.
		if(preferencedata.getBoolean("dataupdate", false)){
			downbutton.setText(getResources().getString(R.string.update));
			downbutton.setClickable(true);
		}


		switch1 = (SwitchCompat) findViewById(R.id.slideSwitch1);
		switch2 = (SwitchButton) findViewById(R.id.slideSwitch2);
		slideSwitch_bg_audio = (SwitchCompat) findViewById(R.id.slideSwitch_bg_audio);
		slideSwitch_auto_play = (SwitchCompat) findViewById(R.id.slideSwitch_auto_play);

		rl_slideSwitch1 = (RelativeLayout) findViewById(R.id.rl_slideSwitch1);
		rl_slideSwitch_bg_audio = (RelativeLayout) findViewById(R.id.rl_slideSwitch_bg_audio);
		rl_slideSwitch_auto_play = (RelativeLayout) findViewById(R.id.rl_slideSwitch_auto_play);
		// Tapping a whole row flips its switch through onClick below.
		rl_slideSwitch1.setOnClickListener(this);
		rl_slideSwitch_bg_audio.setOnClickListener(this);
		rl_slideSwitch_auto_play.setOnClickListener(this);


		playrangesize = (TextView) findViewById(R.id.playrangesize);
		rangebar = (RangeBar) findViewById(R.id.rangebar1);
		rangebar.setTickCount(iTickCount + 1);
		rangebar.setTickHeight(4f);
		rangebar.setBarWeight(2f);
		rangebar.setConnectingLineWeight(2f);
		rangebar.setThumbRadius(-1f);
		rangebar.setBarColor(getResources().getColor(R.color.tiehong));
		rangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
			@Override
			public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {

				// Thumbs on the same index are refused and reset to 0 and 1 (10 m). Otherwise, for
				// thumbs 2 and 5, the label reads "30m", 30 is saved as "range_play" and
				// FloatWindowService.setplayRadio becomes 30.
				if (rightThumbIndex - leftThumbIndex < 1) {
					Toast.makeText(AudioTourSetActivity.this, getResources().getString(R.string.minidistance), Toast.LENGTH_SHORT)
							.show();
					rangebar.setThumbIndices(0, 1);
				} else {
					playrangesize.setText(((rightThumbIndex - leftThumbIndex) * 10) + "m");
					SharedPreferences preferences = getSharedPreferences("ifremind", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					int iValue = (rightThumbIndex - leftThumbIndex) * iTickValue;
					editor.putInt("range_play", iValue);
					editor.commit();
					FloatWindowService.setplayRadio = iValue;
				}
			}
		});
		SharedPreferences preferences = getSharedPreferences("ifremind", MODE_PRIVATE);
		System.out.println("preferences.getInt(:" + preferences.getInt("range_play", 0));
		// Restores the right thumb from the saved metres, e.g. 50 / 10 gives index 5; the left
		// thumb is always 0.
		rangebar.setThumbIndices(0, preferences.getInt("range_play", 0) / iTickValue);
		// The data-network reminder defaults to on when nothing is saved.
		statiu1 = preferences.getBoolean("remind_gprs", true);
		GenUtil.print(TAG, "statiu:" + statiu1);
		if (statiu1) {
			switch1.setChecked(true);
		} else {
			switch1.setChecked(false);
		}
		// Auto-play defaults to on; changes go through GlobalParam.setAppAutoPlay rather than
		// being written here.
		boolean isAutoPlay = preferences.getBoolean(SCENE_AUTO_PLAY_STATUS_TAG, true);
		slideSwitch_auto_play.setChecked(isAutoPlay);
		slideSwitch_auto_play.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GlobalParam.setAppAutoPlay(isChecked, true, "AudioTourSetActivity1");
			}
		});


		// Background audio defaults to off and is saved directly under BG_AUDIO_STATUS_TAG.
		slideSwitch_bg_audio.setChecked(preferences.getBoolean(BG_AUDIO_STATUS_TAG, false));
		slideSwitch_bg_audio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences preferences = getSharedPreferences("ifremind", MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean(BG_AUDIO_STATUS_TAG, isChecked);
				editor.commit();
			}
		});



		// switch2 is inverted: "remind_radio" false shows the switch on and true shows it off; the
		// range layout stays hidden in both cases.
		statiu2 = preferences.getBoolean("remind_radio", true);
		if (!statiu2) {
			switch2.setChecked(true);
			setrange.setVisibility(View.GONE);
		} else {
			switch2.setChecked(false);
			setrange.setVisibility(View.GONE);
		}
		switch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences preferences = getSharedPreferences("ifremind", MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				if (!isChecked) {

					editor.putBoolean("remind_radio", true);
					 setrange.setVisibility(View.GONE);
				} else {
					editor.putBoolean("remind_radio", false);
					setrange.setVisibility(View.GONE);
				}
				editor.commit();

			}
		});

		switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences preferences = getSharedPreferences("ifremind", MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				if (isChecked) {
					editor.putBoolean("remind_gprs", true);
				} else {
					editor.putBoolean("remind_gprs", false);
				}
				editor.commit();
			}
		});

		// Download progress handler: msg.what is the percentage and msg.obj the text. At 100 it
		// marks the button done, posts DOWNEND and starts unpacking. Messages are dropped once the
		// activity is finishing.
		handlerDown = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				GenUtil.print(TAG, "msg......" + msg);
				if (isFinishing()){
					return;
				}
				if (msg.what == 100) {
					if (FileUtil.fileExist(DefinitionAdv.INSTALLED_FILE_OFFLINE)) {
						downbutton.setText(getResources().getString(R.string.txt_download_is_done));
						downbutton.setBackgroundColor(getResources().getColor(R.color.wuse));
						downbutton.setTextColor(getResources().getColor(R.color.huise));
						downbutton.setClickable(false);
					}
					bDownload = false;
					AudioTourSetActivity.this.sendMessage(DOWNEND);
					startUnPack();
				}
				progress_horizontal_color.setProgress(msg.what);
				txt_download_desc.setText((String) msg.obj);

			}

		};
		// Unpack progress handler fed by UpPackZipTask; at 100 it cancels dlgs and clears the
		// downloading flag.
		handlerRes = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				GenUtil.print(TAG, "msg......" + msg);
				if (msg.what == 100) {
					dlgs.cancel();
					bDownload = false;
				}
				progress_horizontal_color.setProgress(msg.what);
				txt_download_desc.setText((String) msg.obj);
			}

		};

		// The correction-upload row and its badge are enabled only when the onsite folder exists
		// and holds at least one file.
		String path = DefinitionAdv.SUMMERPALACE_ONSITE_PATH;
		File file = new File(path);
		if (file.exists() && file.isDirectory()) {
			GenUtil.print(TAG, "file.list():" + file.list().length);
			if (file.list().length > 0) {
				updatemyspot.setClickable(true);
				updatemyspot.setTextColor(getResources().getColor(R.color.transparent));
				have_new.setVisibility(View.VISIBLE);
			} else {
				updatemyspot.setClickable(false);
				updatemyspot.setTextColor(getResources().getColor(R.color.setlinecolor));
				have_new.setVisibility(View.GONE);
			}
		} else {
			updatemyspot.setClickable(false);
			updatemyspot.setTextColor(getResources().getColor(R.color.setlinecolor));
			have_new.setVisibility(View.GONE);
		}


		// The version row stays disabled until the check below reports VIS_OLD; no check runs when
		// network status is 0.
		versionupdate.setClickable(false);
		versionupdate.setTextColor(getResources().getColor(R.color.setlinecolor));
		version_new.setVisibility(View.GONE);
		if (MyApp.checkNetworkStatus(MyApp.getInstance()) != 0) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {

						String versioncode = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
						String packagename = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
						// versionbaseurl is stored here for later use by the version row. If the
						// current versionName appears anywhere in version.xml the app counts as
						// current; a null page also counts as current.
						versionbaseurl = NetWorkTools.getShareUrl() + "version/" + packagename + "/";
						String strPage = HtmlRequest.getPage(versionbaseurl + "version.xml");
						if (strPage != null){
							Log.e("versionupdate", "strPage="+strPage);
							Log.e("versionupdate", "strPage.lastIndexOf(versionName)="+strPage.lastIndexOf(versioncode));

							if (strPage.lastIndexOf(versioncode) != -1){
								sendMessage(VIS_RECENT);
							} else {
								sendMessage(VIS_OLD);
							}
						} else {
							sendMessage(VIS_RECENT);
						}
					} catch (PackageManager.NameNotFoundException e) {
						Log.e("versionupdate", "  file not found ");
						e.printStackTrace();
					}

				}
			}).start();
		}

		btn_set_practice = (Button) findViewById(R.id.btn_set_practice);
		String strText = getString(R.string.txt_practice_guider_text);
		TextView tvPracticeDesc = (TextView) findViewById(R.id.tv_practice_desc);
		tvPracticeDesc.setText(strText);

		btn_set_practice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Centre of the current tour's bounding box: objectCompare 0 is treated as a city
				// and 2 as a scene, e.g. latitudes 39.9 and 40.1 give 40.0. With no data or
				// another type both values stay 0, and callLocation then falls back to the last
				// known fix.
				double lat = 0;
				double lng = 0;
				ITourData td = MyApp.getInstance().getMainTourData(TAG);
				if (td != null) {
					if (MyApp.objectCompare(td, 0)) {
						CityObject obj = (CityObject) td;
						lat = (obj.getMinLat() + obj.getMaxLat()) / 2;
						lng = (obj.getMinLng() + obj.getMaxLng()) / 2;
					} else if (MyApp.objectCompare(td, 2)) {
						SceneObject obj = (SceneObject) td;
						lat = (obj.getMinLat() + obj.getMaxLat()) / 2;
						lng = (obj.getMinLng() + obj.getMaxLng()) / 2;
					}
				}
				callLocation(lat, lng);
			}
		});

		et_phone = (EditText) findViewById(R.id.et_phone);
		btn_reset_trial = (Button) findViewById(R.id.btn_reset_trial);
		btn_reset_trial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String strPhone = "";
				if (et_phone != null) {
					strPhone = et_phone.getText().toString();
				}
				// Both resets need exactly 11 characters. The trial reset sends the device verify
				// key, and the phone reset sends an empty code with type "active".
				if (strPhone.length() == 11) {
					String strVerifyCode = OtherAppUtil.getVeryfyKey(AudioTourSetActivity.this);

					testReset(strVerifyCode, strPhone, "trial");
				} else {
					Toast.makeText(AudioTourSetActivity.this, "电话号码要等于11位", Toast.LENGTH_LONG).show();
				}
			}
		});

		btn_reset_phone = (Button) findViewById(R.id.btn_reset_phone);
		btn_reset_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strPhone = "";

				if (et_phone != null) {
					strPhone = et_phone.getText().toString();
				}
				if (strPhone.length() == 11) {
					testReset("", strPhone, "active");
				} else {
					Toast.makeText(AudioTourSetActivity.this, "电话号码要等于11位", Toast.LENGTH_LONG).show();
				}
			}
		});

		shift_location_set_cardview = (CardView) findViewById(R.id.shift_location_set_cardview);
		reset_cardview = (CardView) findViewById(R.id.reset_cardview);
		// The debug cards are hidden unless debug mode is on; the toolbar taps toggle them later.
		if (!DefinitionAdv.getDebugStatus()) {
			shift_location_set_cardview.setVisibility(View.GONE);
			reset_cardview.setVisibility(View.GONE);
		}

	}

	/**
	 * Opens the map picker for ADDSPOTREMOVE. A coordinate of exactly 0 in either axis switches to
	 * the last stored wifi fix; if there is no fix, or its timer is not positive, a toast is shown
	 * and nothing starts. The "lastlat" and "lasting" keys must match those read in
	 * onActivityResult.
	 */
	public void callLocation(double lat, double lng) {
		String strLoc = (String) getResources().getText(R.string.locationreciept);
		// Fills the $LAN and $LON placeholders of the prompt, which is shown only when the given
		// centre is used.
		strLoc = strLoc.replace("$LAN", "" + lat);
		strLoc = strLoc.replace("$LON", "" + lng);
		Intent intents = new Intent(this, MoveToGetGps_SdkMap.class);
		Bundle bundle = new Bundle();
		Log.e("testxiaodev", "lat =" + lat);
		Log.e("testxiaodev", "lng =" + lng);
		Log.e("testxiaodev", "strLoc =" + strLoc);
		if (lat == 0 || lng == 0) {
			// no usable centre: fall back to the last known location
			AmapWifiInfo amapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo("callLocation");
			if (amapWifiInfo != null) {
				Log.e("testxiaodev", "amapWifiInfo.getLastTimer() =" + amapWifiInfo.getLastTimer());
			}
			if (amapWifiInfo == null || amapWifiInfo.getLastTimer() <= 0) {
				String strTmp = this.getResources().getString(R.string.no_location_info);
				Toast.makeText(AudioTourSetActivity.this, strTmp, Toast.LENGTH_LONG).show();
				return;
			}
			double lastLat = amapWifiInfo.getLat();
			double lastLng = amapWifiInfo.getLng();
			bundle.putDouble("lastlat", lastLat);
			bundle.putDouble("lasting", lastLng);
		} else {
			bundle.putDouble("lastlat", lat);
			bundle.putDouble("lasting", lng);
			Toast.makeText(AudioTourSetActivity.this, strLoc, Toast.LENGTH_SHORT).show();

		}

		Log.e("testxiaodev", "lastLat =" + lat);
		Log.e("testxiaodev", "lastLng =" + lng);
		intents.putExtras(bundle);
		startActivityForResult(intents, ADDSPOTREMOVE);
	}

	/**
	 * Reads the picked coordinates back under the same keys, converts them with
	 * EvilTransform.transform and stores the result as the original location through
	 * DefinitionAdv.setlocationOriginal.
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		switch (requestCode) {
			case ADDSPOTREMOVE:
				if (ADDSPOTREMOVE_RETURN == resultCode) {
					double lastLat = 0;
					double lastLng = 0;
					Bundle b = data.getExtras();
					lastLat = b.getDouble("lastlat");
					lastLng = b.getDouble("lasting");

					GeoCoordinate geoCoord = EvilTransform.transform(lastLat, lastLng);
					lastLat = geoCoord.getLatitude();
					lastLng = geoCoord.getLongitude();

					DefinitionAdv.setlocationOriginal(lastLat, lastLng);
					Log.e("testxiaodev", "onActivityResult lastLat=" + lastLat);
					Log.e("testxiaodev", "onActivityResult lastLng=" + lastLng);

				}
				break;
			default:
				break;
		}
	}

	/**
	 * Maps the chosen radio to a saved play mode (online 3, offline 1, recorded 2), then asks the
	 * TTS service to switch. The service is notified for any id, even one not listed.
	 */
	@Override
	public void onCheckedChanged(MyRadioGroup group,int checkedId) {
		switch (checkedId) {
			case R.id.rb_xfonline:
				PreferencesUtils.putInt(ApkXFInstaller.PlayModeKey, 3);
				break;
			case R.id.rb_xfdown:
				PreferencesUtils.putInt(ApkXFInstaller.PlayModeKey, 1);
				break;
			case R.id.rb_tmdown:
				PreferencesUtils.putInt(ApkXFInstaller.PlayModeKey, 2);
				break;
		}
	
		MyApp.getInstance().getTtsService().changePlayMode();
	}

	private MyRadioGroup myRadioGroup;
	File tmpFile;
	ApkXFInstaller apkInstaller;

	/**
	 * Reconciles the saved play mode with what exists. tmpFile present means the recorded voice is
	 * downloaded, and checkServiceInstalled means the engine is present. Mode -1 prefers recorded
	 * voice, then offline, then online. Mode 1 falls back to online through setXFOffline(false).
	 * Mode 2 falls back to online when the file is missing. Mode 3 moves up to offline once the
	 * engine is installed.
	 */
	private void initSpeechSetting() {
		tmpFile = new File(DefinitionAdv.getMenAudioSavePath());
		
		SpeechUtility mSpeechUtility = SpeechUtility.getUtility();

		if (rb_xfdown != null) {
			rb_xfdown.setVisibility(View.VISIBLE);
		}

		// play modes: -1 none chosen, 1 offline engine, 2 recorded voice, 3 online
		int xfType = PreferencesUtils.getInt(this, ApkXFInstaller.PlayModeKey);
		switch (xfType) {
		case -1:
			if (tmpFile.exists()) {
				setTrueVoice(true);
			} else if (mSpeechUtility!=null&&mSpeechUtility.checkServiceInstalled()) {
				setXFOffline(true);
			} else {
				setXFOnline();
			}
			break;
		case 1:
			if (SpeechUtility.getUtility()!=null && SpeechUtility.getUtility().checkServiceInstalled()) {
				setXFOffline(true);
			} else {
				setXFOffline(false);
			}
			break;

		case 2:
			setTrueVoice(tmpFile.exists());
			break;
		case 3:
			if (mSpeechUtility!=null && mSpeechUtility.checkServiceInstalled()) {
				setXFOffline(true);
			} else {
				setXFOnline();
			}
			break;
		}

		// The engine button reads "download" when the engine is missing and no full package is
		// available or this is a store build, and "install" when the package is present. Once
		// installed, it opens speaker settings and the online option is hidden.
		if (!SpeechUtility.getUtility().checkServiceInstalled()) {
			if(GooglePlayUtil.isGoogleVersion(this)){
				bt_xf.setText(getResources().getString(R.string.settext_down));
			}else if (!ApkXFInstaller.fullApk(this)) {
				bt_xf.setText(getResources().getString(R.string.settext_down));
			} else {
				bt_xf.setText(getResources().getString(R.string.install));
			}
		} else {
			rb_xfonline.setVisibility(View.GONE);
			rb_xfdown.setClickable(true);
			rb_xfdown.setTextColor(getResources().getColor(R.color.transparent));			
			bt_xf.setText(getResources().getString(R.string.setxfspeaker));
		}
		
		
		// The recorded-voice radio is usable only when its files exist; otherwise the download
		// button is shown instead.
		if (tmpFile.exists()) {
			rb_tmdown.setTextColor(getResources().getColor(R.color.transparent));
			rb_tmdown.setClickable(true);
			bt_tm.setVisibility(View.GONE);
		} else {
			rb_tmdown.setTextColor(getResources().getColor(R.color.setlinecolor));
			rb_tmdown.setClickable(false);
			bt_tm.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Selects the online option and hides the whole offline engine row.
	 */
	private void hideXFOfflineEngine() {
		rb_xfonline.setChecked(true);
		rb_xfonline.setClickable(true);
		if (layout_xfdown != null) {
			layout_xfdown.setVisibility(View.GONE);
		}
	}

	private void setXFDownloadOn() {
		rb_xfdown.setClickable(true);
	}

	/**
	 * Returns the mode it settled on: 1 when the engine is installed, otherwise the 3 returned by
	 * setXFOnline after the download label is restored.
	 */
	private int setXFOffline(boolean bDownloaded) {
		int nTextResId = 1;

		if (bDownloaded) {
			PreferencesUtils.putInt(getApplicationContext(),ApkXFInstaller.PlayModeKey,1);
			
			rb_xfonline.setVisibility(View.GONE);
			rb_xfdown.setChecked(true);
			rb_xfdown.setClickable(true);		
			rb_xfdown.setTextColor(getResources().getColor(R.color.transparent));						
			bt_xf.setText(getString(R.string.setxfspeaker));
		} else {
			
			rb_xfdown.setClickable(false);
			bt_xf.setText(getString(R.string.settext_down));
			nTextResId = setXFOnline();
		}
		return nTextResId;
	}

	/**
	 * Shows and checks the online radio and saves mode 3, which it also returns.
	 */
	private int setXFOnline() {
		int nTextResId = 3;
		rb_xfonline.setVisibility(View.VISIBLE);
		rb_xfonline.setChecked(true);
		PreferencesUtils.putInt(ApkXFInstaller.PlayModeKey, 3);		
		return nTextResId;
	}

	/**
	 * Returns 2 and selects recorded voice when its files exist; otherwise it shows the download
	 * button and falls back to online, returning 3.
	 */
	private int setTrueVoice(boolean bDownloaded) {
		int nTextResId = 2;

		if (bDownloaded) {
			PreferencesUtils.putInt(ApkXFInstaller.PlayModeKey,
					2);
			
			rb_tmdown.setTextColor(getResources().getColor(R.color.transparent));
			rb_tmdown.setClickable(true);
			rb_tmdown.setChecked(true);
			bt_tm.setVisibility(View.GONE);
		} else {			
			rb_tmdown.setClickable(false);
			bt_tm.setVisibility(View.VISIBLE);
			rb_tmdown.setTextColor(getResources().getColor(R.color.setlinecolor));
			nTextResId = setXFOnline();
		}
		return nTextResId;
	}

	/**
	 * Hands the URL to any app that can view it through ACTION_VIEW and reports true.
	 */
	private boolean processInstall(Context context,String url,String assetsApk) {
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(it);
		return true;
	}

	/**
	 * Status 0 shows a no-internet toast. Status 1 downloads at once from the engine component URL
	 * (choice 1) or the audio URL (choice 2). Status 2 first shows the installer's warning dialog.
	 * Other values do nothing.
	 */
	private void downloadByNetwork() {
		switch (MyApp.checkNetworkStatus()) {
			case 0:
				Toast.makeText(AudioTourSetActivity.this,
						getResources().getString(R.string.failinternet), Toast.LENGTH_LONG)
						.show();
				break;
			case 1:
				ApkXFInstaller.IS_SET_TITLE = true;
				if (ApkXFInstaller.iCurrentChoice == 1) {
					apkInstaller.dialogDownLoad(SpeechUtility.getUtility().getComponentUrl());
				} else if (ApkXFInstaller.iCurrentChoice == 2) {
					apkInstaller.dialogDownLoad(DefinitionAdv.getAudioDownUrl());
				}
				break;
			case 2:
				apkInstaller.downLoadDialogWarn();
				break;
		}
	}

	/**
	 * Re-running the reconciliation on every resume makes the radios reflect an engine installed
	 * or configured in another screen; the install flag is cleared afterwards.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initSpeechSetting();	
		
		ApkXFInstaller.INSTALLE_APK = false;

	}




	/**
	 * Writes the installed marker, then offers a dialog whose OK posts BEDIN from a new thread.
	 */
	private void fordownload() {
		try {
			FileUtil.createFile(DefinitionAdv.INSTALLED_FILE_OFFLINE,
					"installation done");
		} catch (Exception e) {
			e.printStackTrace();
		}
		dismissInfoDialog();
		mInfoDialog = new CustomAlertDialog(this);
		String t1 = getResources().getString(R.string.txt_download_message);
		GenUtil.print(TAG, "t1 " + t1);

		mInfoDialog.setIcon(R.drawable.icon);
		mInfoDialog.setMessage(t1);
		mInfoDialog.setPositiveName(R.string.btn_ok);
		mInfoDialog.setNegativeName(R.string.text_dialog_cancle);
		mInfoDialog.setPositiveClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						sendMessage(BEDIN);
					}
				}).start();

				mInfoDialog.dismiss();
			}
		});

		mInfoDialog.setNegativeClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInfoDialog.dismiss();
			}
		});
		if (!isFinishing()){
			mInfoDialog.show();
		}

	}

	/**
	 * handler is created while the activity is constructed on the main thread, so messages posted
	 * here from worker threads are handled on the main thread.
	 */
	private void sendMessage(int what) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		handler.sendMessage(msg);
	}

	Dialog fordownremind = null;
	TextView disclaimer;
	private DialogPlus submitProgressDialog;
	private EditText et_phone;
	TextView aboutus;
	Button canceldown;
	/**
	 * Ignores messages once finishing. CHECK restores the upload label and badge, DOWNEND shows
	 * the download as done, VIS_OLD enables the version row with its badge, and VIS_RECENT
	 * disables it and shows the installed version name.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isFinishing()){
				return;
			}
			switch (msg.what) {
			case 1002:
				Toast.makeText(AudioTourSetActivity.this, AudioTourSetActivity.this.getResources().getString(R.string.nowifi_uodate), Toast.LENGTH_SHORT).show();

				break;
			case ABOUTUS:
				Intent intent = new Intent(AudioTourSetActivity.this, WebViewActivity.class);
				String url =  getResources().getString(R.string.about_us_url);
				intent.putExtra("url", url);
				startActivity(intent);

				break;
			case 1004:
				updatemyspot.setText(R.string.my_correction);
				String paths = DefinitionAdv.SUMMERPALACE_ONSITE_PATH;
				File files = new File(paths);
				if (files.exists()
						&& files.isDirectory()) {
					if (files.list().length > 0) {

						have_new.setVisibility(View.VISIBLE);


					} else {
						have_new.setVisibility(View.GONE);
					}
				} else {
					updatemyspot.setClickable(false);
					updatemyspot.setTextColor(getResources().getColor(R.color.setlinecolor));
					have_new.setVisibility(View.GONE);
				}
				break;
			case DOWNEND:
				downbutton.setText(getResources().getString(R.string.txt_download_is_done));
				downbutton.setBackgroundColor(getResources().getColor(R.color.wuse));
				downbutton.setTextColor(getResources().getColor(R.color.huise));				
				downbutton.setClickable(false);
				break;
			case VIS_OLD:

				Log.e("versionupdate", "VIS_OLD called");
				versionupdate.setClickable(true);
				versionupdate.setTextColor(getResources().getColor(R.color.transparent));				
				version_new.setVisibility(View.VISIBLE);
				break;
			case VIS_RECENT:
				Log.e("versionupdate", "VIS_RECENT called");

				versionupdate.setClickable(false);
				versionupdate.setTextColor(getResources().getColor(R.color.setlinecolor));							
				version_new.setVisibility(View.GONE);
				try {
					String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					String str = getResources().getString(R.string.versionupdate) + "(Version " + versionName + ")";
					versionupdate.setText(str);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	private ArrayList<Thread> mThreadsList = new ArrayList<Thread>();
	private CustomAlertDialog mInfoDialog;

	Handler handlerDown;
	Handler handlerRes;
	private AlertDialog dlgs;

	/**
	 * Params are destination folder, zip path and directory filter. The installed marker is
	 * written only if unzipping does not throw, but 100 is always sent to handlerRes so its dialog
	 * closes even after a failure.
	 */
	class UpPackZipTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] arrParams) {
			String saveFilepath = (String) arrParams[0];
			String zipFilepath = (String) arrParams[1];
			String dirFilter = (String) arrParams[2];

			try {
				ZipUtil_data_custom.unZipFile(saveFilepath, zipFilepath, dirFilter, handlerRes,
						getResources().getString(R.string.UNPACK_MESSAGE_PATTERN));
				checked(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msgMessage = new Message();
			msgMessage.what = 100;
			handlerRes.sendMessage(msgMessage);

			return true;
		}
	}

	/**
	 * Unpacks the downloaded pack from the temp folder into the audio tour folder with the "all"
	 * filter, off the main thread.
	 */
	private void startUnPack() {
		String s = DefinitionAdv.SUMMERPALACE_TEMP_PATH + DefinitionAdv.DOWNLOAD_PACK;

		UpPackZipTask task = new UpPackZipTask();
		Object[] arrObjects = { DefinitionAdv.AUDIOTOUR_PATH, DefinitionAdv.SUMMERPALACE_TEMP_PATH + DefinitionAdv.DOWNLOAD_PACK, "all" };
		task.execute(arrObjects);
	}

	/**
	 * Creates or deletes the marker file that onCreate and handlerDown read to decide whether the
	 * download button shows done.
	 */
	private void checked(Boolean bChecked) {
		if (bChecked) {
			try {
				FileUtil.createFile(DefinitionAdv.INSTALLED_FILE_OFFLINE, "installation done");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			FileUtil.delFile(DefinitionAdv.INSTALLED_FILE_OFFLINE);
		}
	}

	/**
	 * Returns quietly when the package is not installed; otherwise it starts the first launcher
	 * activity found for that package by explicit component.
	 */
	private void doStartApplicationWithPackageName(String packagename) {
		PackageInfo packageinfo = null;
		try {
			packageinfo = getPackageManager().getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageinfo == null) {
			return;
		}
		// 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(packageinfo.packageName);
		// 通过getPackageManager()的queryIntentActivities方法遍历
		List<ResolveInfo> resolveinfoList = getPackageManager().queryIntentActivities(resolveIntent, 0);

		ResolveInfo resolveinfo = resolveinfoList.iterator().next();
		if (resolveinfo != null) {
			String packageName = resolveinfo.activityInfo.packageName;
			// 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
			String className = resolveinfo.activityInfo.name;
			// LAUNCHER Intent
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);

			// 设置ComponentName参数1:packagename参数2:MainActivity路径
			ComponentName cn = new ComponentName(packageName, className);

			intent.setComponent(cn);
			startActivity(intent);
		}

	}

	/**
	 * Replaces any open info dialog with a new one holding a title, icon and message but does not
	 * show it; callers add buttons and call show, as dialogOpenSceneAutoPlay does.
	 */
	public void popInfoDialog(int contextId,int titleResId) {
		dismissInfoDialog();
		mInfoDialog = new CustomAlertDialog(this);
		mInfoDialog.setTitle(this.getResources().getString(titleResId));
		String t1 = getResources().getString(contextId);
		mInfoDialog.setIcon(R.drawable.icon);
		mInfoDialog.setMessage(t1);
	}

	private void dismissInfoDialog() {
		if (mInfoDialog != null) {
			mInfoDialog.dismiss();
		}
	}
	SwitchButton switch2;
	public static final int VIS_RECENT = 1007;
	public static final int VIS_OLD = 1006;
	String versionbaseurl;

	public static final String SCENE_AUTO_PLAY_STATUS_TAG = "SCENE_AUTO_PLAY_STATUS_TAG";
	public static final String BG_AUDIO_STATUS_TAG = "BG_AUDIO_STATUS_TAG";
	private SwitchCompat slideSwitch_auto_play;
	private SwitchCompat slideSwitch_bg_audio;
	/**
	 * The positive button enables auto-play through GlobalParam. The negative button and cancel
	 * both re-check the auto-play switch, which fires its listener when the state actually
	 * changes.
	 */
	public void dialogOpenSceneAutoPlay() {
		popInfoDialog(R.string.txt_auto_play_msg, R.string.txt_quit_title);
		mInfoDialog.setPositiveName(R.string.txt_auto_play_on);
		mInfoDialog.setNegativeName(R.string.txt_auto_play_off);

		mInfoDialog.setPositiveClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalParam.setAppAutoPlay(true, false, "AudioTourSetActivity1");
				dismissInfoDialog();
			}
		});
		mInfoDialog.setNegativeClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slideSwitch_auto_play.setChecked(true);

				dismissInfoDialog();
			}
		});
		mInfoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				slideSwitch_auto_play.setChecked(true);

				dismissInfoDialog();
			}
		});
		if (!isFinishing()){
			mInfoDialog.show();
		}
	}


	private RelativeLayout rl_slideSwitch1;
	private RelativeLayout rl_slideSwitch_bg_audio;
	private RelativeLayout rl_slideSwitch_auto_play;

	/**
	 * setChecked fires each switch's own listener, so a row tap saves the value exactly as a
	 * direct switch tap does.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_slideSwitch1:
				this.switch1.setChecked(!this.switch1.isChecked());
				break;
			case R.id.rl_slideSwitch_bg_audio:
				this.slideSwitch_bg_audio.setChecked(!this.slideSwitch_bg_audio.isChecked());
				break;

			case R.id.rl_slideSwitch_auto_play:
				this.slideSwitch_auto_play.setChecked(!this.slideSwitch_auto_play.isChecked());
				break;
		}

	}

	/**
	 * Shows a plain message dialog that closes on back or on an outside touch.
	 */
	private void openMsgDialog(String strMsg) {
		AlertDialog alertDialog = new AlertDialog.Builder(this, com.alnora.gzhgspb.R.style.total_material_design_alert_dialog).setMessage(strMsg).create();
		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(true);
		if (this != null)
			alertDialog.show();
	}

	/**
	 * Shows a non-dismissable progress dialog while TestResetAsyncTask runs, and handles the reply
	 * only when the task status is 111. A raw reply containing "status" is parsed as JSON; any
	 * other text counts as 200. A parse error leaves -1, which reports failure; both outcomes
	 * close the dialog.
	 */
	private void testReset(String verifycode, String phone, String type) {

		submitProgressDialog = new DialogPlus(this);
		submitProgressDialog.setCanceledOnTouchOutside(false);
		submitProgressDialog.setTitleText(getString(R.string.txt_dialog_title));
		submitProgressDialog.setDesc(getString(R.string.txt_wait));
		submitProgressDialog.setEditTextStatus(false, "");
		submitProgressDialog.setClose(true);

		TestResetAsyncTask testResetAsyncTask = new TestResetAsyncTask(this, verifycode, phone, type, new ServerConnectionReturn() {
			@Override
			public void ServerConnectionReturn(IOStatusObject ioStatusObject) {

				if (ioStatusObject.getStatus() == 111) {

					String raw = ioStatusObject.getRaw();
					Log.e("test", raw);

					int status = -1;
					try {
						MyApp.saveLog("1 getOrderInfo raw=" + raw, "getOrderInfo.txt");
						if (raw.contains("status")) {
							JSONObject json = new JSONObject(raw);
							status = json.getInt("status");
						} else {
							status = 200;
						}

					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					MyApp.saveLog("GetOrderInfoAsyncTask success status=" + status, "getOrderInfo.txt");
					if (status == 200) {
						Toast.makeText(AudioTourSetActivity.this, "重置成功", Toast.LENGTH_SHORT).show();
						submitProgressDialog.dismiss();

					} else {
						Toast.makeText(AudioTourSetActivity.this, "重置失败", Toast.LENGTH_SHORT).show();
						submitProgressDialog.dismiss();
					}
				}
			}
		});
		submitProgressDialog.show();
		testResetAsyncTask.execute();
	}


}

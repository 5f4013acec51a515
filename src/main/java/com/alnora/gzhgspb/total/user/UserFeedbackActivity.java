/*
 * Collects a free-text feedback note plus optional nickname and contact, writes them as a small
 * JSON text file and hands that file to HttpMultipartPost once the network status check reports 1
 * or 2. Saved guest info prefills the nickname and contact fields in initView, and submit stores
 * the edited values back through MyApp before building the JSON, so strUserInfo is shared state
 * between the two steps. A receiver registered in onCreate and unregistered in onDestroy listens
 * for upload events and closes the screen on event type 259.
 */
package com.alnora.gzhgspb.total.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alnora.gzhgspb.BaseAppCompatActivity;
import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.FileHandler;
import com.alnora.gzhgspb.upload.HttpMultipartPost;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UserFeedbackActivity extends BaseAppCompatActivity implements View.OnClickListener{
	
	private EditText					et_text;
	private EditText					et_email;
	private EditText					et_nickname;
	private RelativeLayout  			rl_bg;
	private InputMethodManager			imm;
	
	private MenuItem 					menu_submit;
	private Toolbar						toolbar;
	
	private String						strOther;
	
	public static final int     		SHOW_PROGRESS        = 0x16FE;
	public static final int     		HIDE_PROGRESS        = 0x16FF;
	
	/**
	 * Only HIDE_PROGRESS is acted on, by closing the activity; uploadToServer posts it when it has
	 * no files to send.
	 */
	private final Handler 				handler              = new Handler() {
															@Override
															public void handleMessage(Message msg) {
																switch (msg.what) {
																
																case HIDE_PROGRESS:
																	
																	finish();
																	
																	break;
																}
															}
														};
	
	/**
	 * Replaced in initView by MyApp.ReadGuestInfo and rewritten by saveGuestInfo; index 0 is the
	 * nickname and index 1 is the contact, and later code reads both indexes without a length
	 * check.
	 */
	private String[]					strUserInfo          = new String[2];
	
	private boolean						bWifiUpload          = false;
	public ButtonBroadcastReceiver		bReceiver;
	
	/**
	 * Per-screen folder for files written by saveFileInfo; its last path segment is sent as
	 * ADD_SPOT_NAME when the upload closes.
	 */
	private String						mSpotRawFolder       = "";
	
	HttpMultipartPost					post;
	
	private List<String> 				listImg              = new ArrayList<String>();		        // 合并处理图片列表
	private List<String >               listText             = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
		
		// The wifiupload extra defaults to false when absent, and it only changes the
		// mobile-network branch of uploadToServer.
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			bWifiUpload = extras.getBoolean("wifiupload", false);
		}

		Log.v("test", "bWifiUpload = " + bWifiUpload);
		initButtonReceiver();
		
		// Math.random gives 0 to 999999 here, e.g. 0.0421 becomes 42100 and the folder ends in
		// "b42100" plus a separator; two screens can still draw the same number.
		int iRan = (int) (Math.random() * 1000000);
		
		mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + "b" + iRan + File.separator;
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// 展示弹出键盘
		Timer timer = new Timer();
        // Runs once after 300 ms on the Timer's own thread and replaces imm with the manager taken
        // from et_text's context before asking it to show the keyboard.
        timer.schedule(new TimerTask() {

               public void run() {
                 
                    imm = (InputMethodManager) et_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et_text, 0);
               }

        }, 300);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		menu_submit = menu.add(getString(R.string.txt_submit));
		menu_submit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu_submit.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				submit();

				return true;
			}
		});
		
		return super.onCreateOptionsMenu(menu);
	}
	
	private void submit(){
		
		imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
		
		// Appending "" turns the Editable into a String; trimming means a note of only spaces
		// counts as empty below.
		strOther = et_text.getText() + "";
		
		strOther = strOther.trim();
		
		// Runs before the empty check, so nickname and contact are stored and placed in
		// strUserInfo even when the note is rejected.
		saveGuestInfo();
		
		String strTmp;
		
		if(strOther.isEmpty()){
			strTmp = getResources().getString(R.string.txt_other_not_ready);
			Toast.makeText(this, strTmp, Toast.LENGTH_LONG).show();
		}
		else{
			// A false result means no usable network; the screen then stays open with the typed
			// text, although the JSON file was already written.
			if(saveNewSpotInfo(strOther)){
				strTmp = getResources().getString(R.string.txt_feedback_success);
				Toast.makeText(this, strTmp, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Tapping the background area refocuses the note field and forces the keyboard open.
		if(v.getId() == rl_bg.getId()){
			et_text.requestFocus();
			imm.showSoftInput(et_text, InputMethodManager.SHOW_FORCED);
		}
	}

	private void initView() {
		setContentView(R.layout.layout_user_feedback);
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		
		toolbar.setTitle(getString(R.string.userback));
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		setSupportActionBar(toolbar);
		
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	BackPressed();
            }
        });
		
		et_text      = (EditText)          findViewById(R.id.et_text);
		et_nickname  = (EditText)          findViewById(R.id.et_nickname);
        et_email     = (EditText)          findViewById(R.id.et_email);
		
        // Both trims assume ReadGuestInfo returns at least two non-null strings; blank values
        // leave the field hints in place.
        strUserInfo  = MyApp.ReadGuestInfo();
        
        if (!strUserInfo[0].trim().equals("")) {
            et_nickname.setText(strUserInfo[0]);
        }
        if (!strUserInfo[1].trim().equals("")) {
            et_email.setText(strUserInfo[1]);
        }
		
		rl_bg        = (RelativeLayout)    findViewById(R.id.rl_bg);
		rl_bg.setOnClickListener(this);
	}
	
	private boolean saveNewSpotInfo(String strNotes) {
		
		String strMobileId = MyApp.getInstance().getDeviceId_2();
		// JSONObject.quote adds the surrounding quotes and escapes, so "Ann" with note "Hi" gives
		// {"authorname":"Ann",...,"othernote":"Hi","mobileid":"..."}; the mobile id is placed
		// between quotes without escaping.
		String strJsonOutput = "{" + "\"authorname\":" + JSONObject.quote(strUserInfo[0]) + "," +
				                     "\"authorcontact\":" + JSONObject.quote(strUserInfo[1]) + "," +
		                             "\"othernote\":" + JSONObject.quote(strNotes)  + "," +
				                     "\"mobileid\":\"" + strMobileId + "\""  + "}";
		
		Log.e("", strJsonOutput);
		
		// Each submit overwrites the same tmp.txt in the temp folder, and that path is the only
		// file handed to the upload.
		String strSavePath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + "tmp.txt";
		FileUtil.createFolders(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
		
		FileHandler.saveFile(strSavePath, strJsonOutput, "UTF-8");
		
		// Status 1 and 2 are handled identically here; any other value shows the network message
		// and returns false before any upload starts.
		int NetworkTag = MyApp.checkNetworkStatus();
		
		boolean isUpload = false;
		
		if (NetworkTag == 1) {// 连接wifi
			
			isUpload = true;
			
		} else if (NetworkTag == 2) {// 移动网络
			
			isUpload = true;

		} else {
			String strTmp = getResources().getString(R.string.txt_network_issue);
			Toast.makeText(this, strTmp, Toast.LENGTH_LONG).show();
			return false;
		}
		
		if(isUpload){
			List<String> listImgUpload  = new ArrayList<String>();
			listImgUpload.add(strSavePath);
		    HttpMultipartPost post = new HttpMultipartPost(this, listImgUpload);
		    post.execute();
		}
		return true;
	}
	
	/**
	 * 图片上传至服务器
	 * 
	 */
	private void uploadToServer() {

		boolean isUpload = false;
		boolean isUploadImg = false;

		// Status 1 sends images and the JSON file; status 2 sends images only when bWifiUpload is
		// false; any other status sends nothing, though the JSON is still written.
		int NetworkTag = MyApp.checkNetworkStatus();

		if (NetworkTag == 1) {// 连接wifi
			isUpload = true;
			isUploadImg = true;
		} else if (NetworkTag == 2) {// 移动网络
			isUpload = true;
			if (!bWifiUpload) {
				isUploadImg = true;
			} else {
				isUploadImg = false;
			}
		}
		
		String strImgJson = "\"Img\":[";
		
		List<String> listImgUpload = new ArrayList<String>();
		
		// With "a.jpg" and "b.jpg" the loop builds "Img":[{"name": "a.jpg"},{"name": "b.jpg"}]; an
		// empty listImg gives "Img":[].
		for (int index = 0; index < listImg.size(); index++) {			// 拼json
			File fTmp = new File(listImg.get(index));
			
			if (isUploadImg) {
				listImgUpload.add(listImg.get(index));
			}

			if (index > 0) {
				strImgJson += ",";
			}
			strImgJson += "{\"name\": " + "\"" + fTmp.getName() + "\"}";
		}

		strImgJson += "]";
		
		String strImgJsonOutput = getImgUploadJson(DefinitionAdv.spNew, strImgJson);

		String strSavePath = saveFileInfo(DefinitionAdv.SUMMERPALACE_RAW_IMAGE_FILE, strImgJsonOutput);

		if (isUpload) {
			// The description file and any listText entries are only queued when some network is
			// available, so the list can be empty and the else branch then closes the screen.
			listImgUpload.add(strSavePath);
			if(listText.size() > 0){
				listImgUpload.addAll(listText);
			}
		}

		for (int i = 0; i < listImgUpload.size(); i++) {
			Log.v("test", "i=" + i + " listImgUpload=" + listImgUpload.get(i));
		}

		Log.e("test", "照片更新上传.. " + isUpload + " " + listImg.size());
		Log.e("test", "jsonOutput = " + strImgJsonOutput);
		Log.e("test", "strSavePath = " + strSavePath);

		if (listImgUpload.size() > 0) {
			post = new HttpMultipartPost(UserFeedbackActivity.this, listImgUpload);
			post.execute();
		} else {
			handler.sendEmptyMessage(HIDE_PROGRESS);
		}
	}

	private void saveGuestInfo() {

		strUserInfo[0] = et_nickname.getText() + "";
		strUserInfo[1] = et_email.getText() + "";

		MyApp.SaveGuestInfo(strUserInfo);
	}
	
	/**
	 * String values go through SpotPlace.escapeJson except the package name and mobile id, and the
	 * spot id is written unquoted as a number.
	 */
	private String getImgUploadJson(SpotPlace sp, String strImgJson) {

		String  strOutput = "";

		String strPackageName = MyApp.getInstance().getPackageName();

		strOutput = "{" + 
					"\"packagename\":\"" + strPackageName + "\"," +
		            "\"name\":\"" + SpotPlace.escapeJson(sp.getTourName()) + "\"," + 
					"\"id\":" + sp.getId() + "," +
		            "\"authorname\":\"" + SpotPlace.escapeJson(strUserInfo[0]) + "\"," +
					"\"authorcontact\":\"" + SpotPlace.escapeJson(strUserInfo[1]) + "\"," + 
		            "\"mobileid\":\"" + MyApp.getInstance().getDeviceId_2() + "\"," + 
					strImgJson + "}";
		
		return strOutput;
	}
	
	private String saveFileInfo(String strUploadFName, String strContent) {

		// A failure to create the folder is only printed; the path is still returned and saveFile
		// is still called with it.
		try {
			FileUtil.createFolders(mSpotRawFolder);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String strSavePath = mSpotRawFolder + strUploadFName;

		FileHandler.saveFile(strSavePath, strContent, "UTF-8");

		return strSavePath;
	}
	
	public void initButtonReceiver(){
		
		bReceiver = new ButtonBroadcastReceiver();
		
		IntentFilter mIntentFilter = new IntentFilter();
		// The filter limits delivery to this action, which is also checked again in onReceive
		// before reading the event type.
		mIntentFilter.addAction("Upload_Broadcast");
		registerReceiver(bReceiver, mIntentFilter);
		
		Log.v("mingtest", "initButtonReceiver called");
	}
	
	
	@Override
	protected void onDestroy() {
		// unregisterReceiver throws if the receiver is not registered, so the exception is caught
		// to let super.onDestroy still run.
		if (bReceiver != null) {
			try {
				this.unregisterReceiver(bReceiver);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		super.onDestroy();
	}
	
	public class ButtonBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			Log.v("mingtest", "onReceive called");
			if (action.equals("Upload_Broadcast")) {
				
				// A missing Upload_Event_Type reads as 0 and matches no case; 257 and 258 only
				// log, while 259 finishes the flow.
				switch (intent.getIntExtra("Upload_Event_Type", 0)) {
				
				case 259:
					
					Log.v("mingtest", "Upload_Nofity_Close sdd");
					
					String strTmp = getResources().getString(R.string.txt_submit_success);
					Toast.makeText(UserFeedbackActivity.this, strTmp, Toast.LENGTH_SHORT).show();
					
					Intent mIntent = new Intent("ADD_SPOT_EVENT");
					
					File fileAdd = new File(mSpotRawFolder);
					
					// The extra is added only when the folder was actually created on disk, so
					// ADD_SPOT_NAME can be absent from the broadcast.
					if (fileAdd.exists()) {
						mIntent.putExtra("ADD_SPOT_NAME", fileAdd.getName());
					}

					// Sent through the application context so it goes out independently of this
					// activity, which finishes right after.
					MyApp.getInstance().sendBroadcast(mIntent);
					
					finish();
					
					break;
				case 258:
					
					Log.v("mingtest", "Upload_Nofity_Update");
					
					break;
				case 257:
					
					Log.v("mingtest", "Upload_Nofity_Show");

					break;
				}
			}
		}
	}
	
	
	private void BackPressed(){
		// The keyboard is hidden before finishing, using the note field's window token.
		imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false for every key, including back, reports the event as not consumed after
		// BackPressed has already finished the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackPressed();
		}
			
		return false;
    }
}

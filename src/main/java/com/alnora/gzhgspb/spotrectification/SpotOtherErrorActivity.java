/*
 * Collects a free-text report, a nickname and an email about the tour item named by the "itourid"
 * extra, saves it as JSON in the item's onsite folder, and uploads it when the network check
 * allows. onCreate looks the item up in TourDataTool.allSpotCacheList, builds the action bar
 * before the layout, and prefills the guest fields from MyApp.ReadGuestInfo. Submitting stores the
 * guest info, then calls saveSpotInfo, which writes the files and either starts HttpMultipartPost
 * or finishes at once. A receiver registered for "Upload_Broadcast" closes the screen with a
 * success toast when event type 259 arrives, and onDestroy unregisters it.
 */
package com.alnora.gzhgspb.spotrectification;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.gzhgspb.BaseFragmentActivity;
import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.FileHandler;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.ui.StatusBarTint;
import com.alnora.gzhgspb.upload.HttpMultipartPost;

import java.util.ArrayList;
import java.util.List;

public class SpotOtherErrorActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	
	/**
	 * Registered near the end of onCreate, so it stays null when onCreate returns early.
	 */
	public ButtonBroadcastReceiver bReceiver;

	private EditText et_text;
	private EditText et_nickname;
	private EditText et_email;
	private Button btn_submit;
	private RelativeLayout rl_bg;

	HttpMultipartPost post;
	public SpotPlace sp;

	private String[] strUserInfo = new String[2];

	/**
	 * Stays -1000 when there are no extras; otherwise it is replaced by the looked-up item's own
	 * id.
	 */
	private int itourId = -1000;
	private ITourData td = null;
	private String strTitle = "";
	private String strOther;
	/**
	 * File names are appended straight onto this path, so any separator must already be part of
	 * the path or the names.
	 */
	private String mSpotRawFolder = "";

	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			itourId = bundle.getInt("itourid");

			td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,
					itourId);
			// Returning here skips setContentView, view binding, imm and receiver registration, so
			// none of them are set up.
			if (td == null) {
				return;
			} else {
				itourId = td.getTourId();
				Log.v("mingming", "itourId = " + itourId);
				strTitle = td.getTourName();
			}
			// saveSpotInfo checks type 3 again to choose the SpotPlace JSON path; for other types
			// sp stays null.
			if (td.getTourType() == 3) {
				sp = (SpotPlace) td;
				if (sp == null)
					return;
			}

			// initActionBar uses strTitle, so it must run after the lookup above; it also binds
			// btn_submit, which onClick compares against.
			initActionBar();
			setContentView(R.layout.layout_other_error);
			initView();

			initButtonReceiver();

			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mSpotRawFolder = DefinitionAdv.getOnsitePath("" + td.getTourId());

			// Index 0 fills the nickname field and index 1 the email field; blank entries leave
			// the fields empty.
			strUserInfo = MyApp.ReadGuestInfo();
			if (!strUserInfo[0].trim().equals("")) {
				et_nickname.setText(strUserInfo[0]);
			}
			if (!strUserInfo[1].trim().equals("")) {
				et_email.setText(strUserInfo[1]);
			}
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == btn_submit.getId()) {
			imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
			// Concatenating with "" turns the Editable into a String.
			strOther = "" + et_text.getText();
			strOther = strOther.trim();
			if (strOther.isEmpty()) {
				String strTmp = getResources().getString(
						R.string.txt_other_not_ready);
				Toast.makeText(this, strTmp, Toast.LENGTH_LONG).show();
			} else {
				// saveGuestInfo must run first because saveSpotInfo copies strUserInfo into the
				// JSON.
				GlobalParam.tourDataUpdate(10);
				saveGuestInfo();
				saveSpotInfoStart();
			}
		} else if (v.getId() == rl_bg.getId()) {
			// Tapping the background focuses the text box and forces the keyboard open.
			et_text.requestFocus();
			imm.showSoftInput(et_text, InputMethodManager.SHOW_FORCED);
		}
	}

	private void initView() {
		et_text = (EditText) findViewById(R.id.et_text);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_email = (EditText) findViewById(R.id.et_email);
		rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);

		rl_bg.setOnClickListener(this);
	}

	private void initActionBar() {
		StatusBarTint.tintActivity(this);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_submit);
		TextView txt_title = (TextView) actionBar.getCustomView().findViewById(
				R.id.txt_title);
		if (strTitle.equals("")) {
			txt_title.setText(getString(R.string.txt_title_add_other));
		} else {
			txt_title.setText(strTitle);
		}
		ImageButton menu_back = (ImageButton) actionBar.getCustomView()
				.findViewById(R.id.menu_back);
		menu_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
				onBackPressed();
			}
		});
		btn_submit = (Button) actionBar.getCustomView().findViewById(
				R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}

	private void saveSpotInfoStart() {
		saveSpotInfo(strOther, DefinitionAdv.SUMMERPALACE_RAW_NOTE_FILE);
	}

	private void saveSpotInfo(String strNotes, String strUploadFName) {
		try {
			// A failure is only printed, and the file writes below are still attempted.
			FileUtil.createFolders(mSpotRawFolder);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String jsonfinal;
		String strSavePath;
		// A SpotPlace gets two files, a snapshot from getJson in the other-info file and the
		// update JSON in strUploadFName; other types get only the update JSON, built by
		// DefinitionAdv.getJson.
		if (td.getTourType() == 3) {

			jsonfinal = sp.getJson();
			FileHandler.saveFile(mSpotRawFolder
					+ DefinitionAdv.SUMMERPALACE_RAW_OTHERINFO_FILE,
					jsonfinal, "UTF-8");
			jsonfinal = sp.getJsonUpdate(MyApp.getInstance().getDeviceId_2(),
					strUserInfo[0], strUserInfo[1], strNotes);
			strSavePath = mSpotRawFolder + strUploadFName;
			FileHandler.saveFile(strSavePath, jsonfinal, "UTF-8");
		} else {
			jsonfinal = DefinitionAdv.getJson(td, MyApp.getInstance()
					.getDeviceId_2(), strUserInfo[0], strUserInfo[1], strNotes);
			strSavePath = mSpotRawFolder + strUploadFName;
			FileHandler.saveFile(strSavePath, jsonfinal, "UTF-8");
		}

		boolean isUpload = false;
		int networkStatus = MyApp.checkNetworkStatus();
		// Statuses 1 and 2 both upload; any other value closes the screen and leaves the saved
		// file on disk.
		if (networkStatus == 1) {
			isUpload = true;
		} else if (networkStatus == 2) {
			isUpload = true;
		}

		if (isUpload) {
			List<String> list = new ArrayList<String>();
			// Only the update file is queued for upload, not the snapshot, and the screen stays
			// open until broadcast 259 arrives.
			list.add(strSavePath);
			HttpMultipartPost post = new HttpMultipartPost(this, list);
			post.execute();
		} else {
			finish();
		}
	}

	private void saveGuestInfo() {
		// Blank fields are saved too, so clearing a field replaces the stored value.
		strUserInfo[0] = "" + et_nickname.getText();
		strUserInfo[1] = "" + et_email.getText();
		MyApp.SaveGuestInfo(strUserInfo);
	}

	public void initButtonReceiver() {
		bReceiver = new ButtonBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Upload_Broadcast");
		registerReceiver(bReceiver, intentFilter);
		Log.v("mingtest", "initButtonReceiver called");
	}

	public class ButtonBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.v("mingtest", "onReceive called");
			if (action.equals("Upload_Broadcast")) {
				int id = intent.getIntExtra("Upload_Event_Type", 0);
				// Only event type 259 closes the screen; 257 and 258 are only logged, and 0, the
				// default when the extra is absent, matches no case.
				switch (id) {
				case 257:
					Log.v("mingtest", "Upload_Nofity_Show");
					break;

				case 258:
					Log.v("mingtest", "Upload_Nofity_Update");
					break;

				case 259:
					Log.v("mingtest", "Upload_Nofity_Close sdd");
					String strTmp = getResources().getString(
							R.string.txt_submit_success);
					Toast.makeText(SpotOtherErrorActivity.this, strTmp,
							Toast.LENGTH_SHORT).show();
					finish();
					break;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Null when onCreate returned early; exceptions from unregistering are printed, not
		// thrown.
		if (bReceiver != null) {
			try {
				unregisterReceiver(bReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}
}

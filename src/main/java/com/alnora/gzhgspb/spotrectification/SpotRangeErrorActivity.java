/*
 * Lets the user report a range problem with a spot by picking one of three radio options, and for
 * the third option typing a range. The choice is kept in iRange: -1 for too near, -2 for not
 * visible, -3 while no valid number is entered, or the number itself. A valid submission updates
 * the spot's radius when the number is positive, stores the guest info, and writes two JSON files
 * to the spot's onsite folder. It then uploads the update file or finishes, depending on
 * MyApp.checkNetworkStatus. A receiver for "Upload_Broadcast" closes the screen when event type
 * 259 arrives.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class SpotRangeErrorActivity extends BaseFragmentActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Registered in onCreate before the extras are read, so it exists even when no spot is found.
	 */
	public ButtonBroadcastReceiver bReceiver;

	private RadioGroup rg_select;
	private RadioButton rb_report_so_nearly, rb_not_see_spot, rb_input_scope;
	private EditText et_scope;
	private LinearLayout ll_input_range;
	private Button btn_submit;
	private EditText et_nickname;
	private EditText et_email;

	HttpMultipartPost post;
	public SpotPlace sp;

	private String[] strUserInfo = new String[2];
	// -1: reported too near, -2: spot not visible, -3: range not yet entered, >0: entered range
	private int iRange;
	private int itourid = -1;
	private String mSpotRawFolder = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initActionBar binds btn_submit, and initView checks the first option, which calls
		// onCheckedChanged, so iRange starts at -1 with the range input hidden.
		initActionBar();
		setContentView(R.layout.layout_range_error);

		initView();

		initButtonReceiver();

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			itourid = bundle.getInt("itourid");

			ITourData td = TourDataTool.getTourDataForId(
					TourDataTool.allSpotCacheList, itourid);
			if (td != null) {
				// Only SpotPlace items are used; for any other item sp, the folder and the guest
				// fields stay unset.
				if (td instanceof SpotPlace) {
					sp = (SpotPlace) td;

					mSpotRawFolder = sp.getOnsitePath();
					strUserInfo = MyApp.ReadGuestInfo();
					if (!strUserInfo[0].trim().equals("")) {
						et_nickname.setText(strUserInfo[0]);
					}
					if (!strUserInfo[1].trim().equals("")) {
						et_email.setText(strUserInfo[1]);
					}

					// Matches the default option checked in initView.
					iRange = -1;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == btn_submit.getId()) {
			// The box is read only while the manual option shows it: "  120 " trims to 120, while
			// "" or "abc" give -3; "0" or "-5" parse as they are and are not treated as -3.
			if (ll_input_range.getVisibility() == View.VISIBLE) {
				String strRange = "" + et_scope.getText();
				strRange = strRange.trim();
				if (strRange.isEmpty()) {
					iRange = -3;
				} else {
					try {
						iRange = Integer.valueOf(strRange);
					} catch (NumberFormatException e) {
						iRange = -3;
					}
				}
			}
			// -3 only shows a toast and nothing is saved.
			if (iRange == -3) {
				String strTmp = getResources().getString(
						R.string.txt_range_not_ready);
				Toast.makeText(this, strTmp, Toast.LENGTH_LONG).show();
			} else {
				// Only a positive number changes the radius; -1, -2 and 0 are passed on only as
				// note text.
				if (iRange > 0)
					sp.setTourRadius(iRange);

				GlobalParam.tourDataUpdate(10);
				// Guest info is stored first because saveSpotInfo copies strUserInfo into the
				// JSON.
				saveGuestInfo();
				saveSpotInfoStart();
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == rb_report_so_nearly.getId()) {
			ll_input_range.setVisibility(View.GONE);
			iRange = -1;
		} else if (checkedId == rb_not_see_spot.getId()) {
			ll_input_range.setVisibility(View.GONE);
			iRange = -2;
		} else if (checkedId == rb_input_scope.getId()) {
			ll_input_range.setVisibility(View.VISIBLE);
			et_scope.setText("");
			iRange = -3;
		}
		Log.e("test", "" + checkedId);
	}

	private void initView() {
		ll_input_range = (LinearLayout) findViewById(R.id.ll_input_range);
		rb_report_so_nearly = (RadioButton) findViewById(R.id.rb_report_so_nearly);
		rb_not_see_spot = (RadioButton) findViewById(R.id.rb_not_see_spot);
		rb_input_scope = (RadioButton) findViewById(R.id.rb_input_scope);
		rg_select = (RadioGroup) findViewById(R.id.rg_select);
		et_scope = (EditText) findViewById(R.id.et_scope);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_email = (EditText) findViewById(R.id.et_email);

		rg_select.setOnCheckedChangeListener(this);

		rb_report_so_nearly.setChecked(true);
	}

	private void initActionBar() {
		StatusBarTint.tintActivity(this);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_submit);
		TextView txt_title = (TextView) actionBar.getCustomView().findViewById(
				R.id.txt_title);
		txt_title.setText(getString(R.string.txt_title_change_range));
		ImageButton menu_back = (ImageButton) actionBar.getCustomView()
				.findViewById(R.id.menu_back);
		menu_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btn_submit = (Button) actionBar.getCustomView().findViewById(
				R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}

	private void saveSpotInfoStart() {
		// iRange is sent as its decimal string, such as "-2" or "150".
		saveSpotInfo("" + iRange, DefinitionAdv.SUMMERPALACE_RAW_RANGE_FILE);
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

		// This snapshot is taken after any setTourRadius call in onClick.
		jsonfinal = sp.getJson();
		FileHandler.saveFile(mSpotRawFolder
				+ DefinitionAdv.SUMMERPALACE_RAW_OTHERINFO_FILE, jsonfinal,
				"UTF-8");

		jsonfinal = sp.getJsonUpdate(MyApp.getInstance().getDeviceId_2(),
				strUserInfo[0], strUserInfo[1], strNotes);
		strSavePath = mSpotRawFolder + strUploadFName;
		FileHandler.saveFile(strSavePath, jsonfinal, "UTF-8");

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
			// Only the update file is uploaded, and the screen stays open until broadcast 259
			// arrives.
			List<String> list = new ArrayList<String>();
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
				// Only event type 259 shows the success toast and closes the screen; 257 and 258
				// are only logged.
				switch (id) {
				case 257:
					Log.v("mingtest", "Upload_Nofity_Show");
					break;

				case 258:
					Log.v("mingtest", "Upload_Nofity_Update");
					break;

				case 259:
					String strTmp = getResources().getString(
							R.string.txt_submit_success);
					Toast.makeText(SpotRangeErrorActivity.this, strTmp,
							Toast.LENGTH_SHORT).show();
					finish();
					break;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Exceptions from unregistering are printed, not thrown.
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

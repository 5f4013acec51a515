/*
 * Collects a star rating, a free-text comment, a nickname and an email for one tour item chosen by
 * the "spotId" extra, saves them to a file in that item's folder and uploads the file when a
 * network is reported. onCreate resolves the item from the cached list, builds the folder path,
 * registers the upload receiver, then sets up the action bar, the layout and the views, and
 * prefills nickname and email from stored guest info. On submit the fields are joined with "|||",
 * the guest info and the file are written, and then either an upload starts or the screen closes.
 * After an upload, the screen closes only when a broadcast with event type 259 arrives; the
 * receiver is unregistered in onDestroy.
 */
package com.alnora.gzhgspb.spotrectification;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRatingBar;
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
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.FileHandler;
import com.alnora.gzhgspb.ui.StatusBarTint;
import com.alnora.gzhgspb.upload.HttpMultipartPost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 跳转到评分页 SpotRateActivity
 */
public class SpotRateActivity extends BaseFragmentActivity implements View.OnClickListener {

	private Button btn_submit;
	private EditText et_text;
	private EditText et_nickname;
	private EditText et_email;
	private RelativeLayout rl_bg;
	private AppCompatRatingBar ratingBar;

	/**
	 * Slot 0 holds the nickname and slot 1 the email; onCreate replaces the array with the stored
	 * values and saveGuestInfo overwrites both slots before saving.
	 */
	private String[] strUserInfo = new String[2];
	// 传过来的景点id
	private int spotId = -1;
	private InputMethodManager imm;
	/**
	 * Ends with a separator so saveRateInfo can append the file name directly; stays empty when
	 * the activity starts without extras.
	 */
	private String mSpotRawFolder = "";
	private String strOther;
	ITourData td;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without extras nothing below runs, so no layout, views or receiver are set up.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			spotId = bundle.getInt("spotId");
			td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,spotId);
			mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + td.getTourId() + File.separator;
			// Registered before the screen is built, so it is already listening when a later
			// upload sends its broadcast.
			initButtonReceiver();
			// Must run after td is set, because the title depends on the tour type, and before
			// onClick can fire, because it creates btn_submit from the action bar view.
			initActionBar();
			setContentView(R.layout.layout_spot_rate);
			initView();

			imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// 获得游客原有信息
			strUserInfo = MyApp.ReadGuestInfo();
			// Blank or whitespace-only stored values leave the field untouched.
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
			float fRate = ratingBar.getRating();
			// Appending "" turns the Editable into a String before trimming.
			strOther = et_text.getText() + "";
			strOther = strOther.trim();
			// A rating of 0 means no star was chosen; the user only sees a toast and nothing is
			// saved.
			if (fRate == 0) {
				String strTmp = getResources().getString(R.string.txt_rate_not_ready);
				Toast.makeText(SpotRateActivity.this, strTmp, Toast.LENGTH_LONG).show();
			} else {
				// The record is rating, comment, nickname and email joined by "|||", for example
				// "4.0|||nice view|||nick|||mail"; guest info is stored before the file is
				// written.
				imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
				// 进行保存数据操作
				String strRate = fRate + "|||" + strOther + "|||" + et_nickname.getText() + "|||"
						+ et_email.getText();

				// 记住游客原信息
				saveGuestInfo();
				// 写入文件并上传
				saveRateInfo(strRate);
			}
		} else if (v.getId() == rl_bg.getId()) {
			// A tap on the background moves focus to the comment field and forces the keyboard
			// open.
			et_text.requestFocus();
			// 设置其弹出软键盘
			imm.showSoftInput(et_text, InputMethodManager.SHOW_FORCED);
		}
	}

	private void initView() {
		et_text = (EditText) findViewById(R.id.et_text);

		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_email = (EditText) findViewById(R.id.et_email);

		rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
		rl_bg.setOnClickListener(this);

		ratingBar = (AppCompatRatingBar) findViewById(R.id.ratingBar);
	}

	private void initActionBar() {
		StatusBarTint.tintActivity(this);
		// 显示自定义ActionBar
		final ActionBar actionBar = getActionBar();
		// Only the custom view is shown, replacing the default title and home display.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_submit);
		TextView txt_title = (TextView) actionBar.getCustomView().findViewById(R.id.txt_title);
		// Tour type 2 gets its own title string; every other type uses the general one.
		if (td.getTourType()==2)
		{
			txt_title.setText(getString(R.string.txt_make_comment_scenic));
		}
		else
		{
			txt_title.setText(getString(R.string.txt_make_comment));
		}
		// 点击返回
		ImageButton menu_back = (ImageButton) actionBar.getCustomView().findViewById(R.id.menu_back);
		menu_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden first so it does not stay open over the previous screen.
				imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
				SpotRateActivity.this.onBackPressed();
			}
		});

		// 提交按钮
		btn_submit = (Button) actionBar.getCustomView().findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);

	}

	private void saveRateInfo(String strRate) {

		try {
			// A failure here is only printed, and the file write below is still attempted.
			FileUtil.createFolders(mSpotRawFolder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String strSavePath = mSpotRawFolder + DefinitionAdv.SUMMERPALACE_USER_RATE_FILE;

		// 写文件
		FileHandler.saveFile(strSavePath, strRate, "UTF-8");

		// 检测网络，上传数据到服务器

		boolean isUpload = false;
		// Statuses 1 and 2 both lead to an upload; any other value closes the screen, and the file
		// stays on disk without being uploaded.
		int networkStatus = MyApp.checkNetworkStatus();

		if (networkStatus == 1) {
			isUpload = true;

		} else if (networkStatus == 2) {
			isUpload = true;

		}

		if (isUpload) {

			List<String> list = new ArrayList<String>();
			list.add(strSavePath);

			// 上传
			HttpMultipartPost post = new HttpMultipartPost(this, list);
			// The activity stays open after this call; the broadcast receiver closes it when the
			// upload reports that it has finished.
			post.execute();

		} else {
			
			finish();
		}
	}

	private void saveGuestInfo() {
		// Appending "" turns each Editable into a String before it is stored.
		strUserInfo[0] = et_nickname.getText() + "";
		strUserInfo[1] = et_email.getText() + "";
		MyApp.SaveGuestInfo(strUserInfo);
	}

	// 广播接收器，接收上传的各类消息
	public ButtonBroadcastReceiver bReceiver;

	// 注册广播
	public void initButtonReceiver() {
		// An inner class, so it can show a toast and finish this same activity.
		bReceiver = new ButtonBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Upload_Broadcast");
		registerReceiver(bReceiver, intentFilter);

		Log.v("mingtest", "initButtonReceiver called");
	}

	// 卸载广播
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is null when onCreate had no extras; an exception from unregistering is only
		// printed.
		if (bReceiver != null) {
			try {
				unregisterReceiver(bReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class ButtonBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.v("mingtest", "onReceive called");
			if (action.equals("Upload_Broadcast")) {
				// A missing type defaults to 0 and is ignored, like every type other than 259.
				int id = intent.getIntExtra("Upload_Event_Type", 0);
				switch (id) {
				// 上传结束
				case 259: {
					String strTmp=getResources().getString(R.string.thanksforback);
					Toast.makeText(SpotRateActivity.this, strTmp, Toast.LENGTH_SHORT)
							.show();
					SpotRateActivity.this.finish();
					break;
				}
				}
			}
		}

	}
}

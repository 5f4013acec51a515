/*
 * Shows one saved trace line, chosen by the "type" and "linename" intent extras, inside a
 * GuideInfoFragment placed in a FrameLayout built in code; without extras no content view is set.
 * The fragment reports taps through onClick: type 1 starts sharing, and type 2 opens
 * ShowFootPrint_SdkMap to edit the line. Sharing checks the network status, uploads the line's
 * files with HttpMultipartPostForTrace, and on an "ok" result from onFinish passes title, text,
 * URL and cover path to YeecaiShareUtil. On every resume after the first, unless showShare has
 * just cleared bResume, the line is fetched again from TraceCollection and pushed into the
 * fragment.
 */
package com.alnora.gzhgspb.trace;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.ShowFootPrint_SdkMap;
import com.alnora.gzhgspb.dialog.CustomAlertDialog;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.service.NetWorkTools;
import com.alnora.gzhgspb.total.MyActivity;
import com.alnora.gzhgspb.total.common.YeecaiShareUtil;
import com.alnora.gzhgspb.total.detail.GuideInfoFragment;
import com.alnora.gzhgspb.total.widget.DialogPlus;
import com.alnora.gzhgspb.ui.ShareSelectionDialog;
import com.alnora.gzhgspb.upload.HttpMultipartPostForTrace;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class TraceLineActivity extends MyActivity implements
		GuideInfoFragment.OnGuideInfoClickListener,
		HttpMultipartPostForTrace.OnHttpMultipartPostForTraceListener,
		ShareSelectionDialog.OnDialogFinish {
	private String TAG = "TraceLineActivity";
	/**
	 * Line on display; stays null when TraceCollection has no match for the extras, and is
	 * replaced on each reloading resume.
	 */
	TraceLine currentTraceLine = null;
	/**
	 * The type and md5 read from the intent are kept so onResume can look up the same line again.
	 */
	int typeInput = -1;
	String lineMd5Input = "";
	/**
	 * View id of the fragment container; createWebView uses the same id both to find an existing
	 * fragment and to add a new one.
	 */
	int resid = 288572501;
	public static final int BeginUpdate = 1001;
	public static final int UPDATATEXT = 1002;
    private AlertDialog dlgs;

    TextView upingname;
    /**
     * Filled by JXJson with file paths prefixed by the line's folder.
     */
    private List<String> updataList=new ArrayList<>();

    public static final int SHARE = 1003;
    public static final int SHAREFAL = 1053;
	String displaytext="";

	/**
	 * False until the first onResume completes, so the load done in onCreate is not repeated
	 * straight away; showShare sets it back to false.
	 */
	boolean bResume = false;
	private FrameLayout rootView;

	Window localWindow;

	private GuideInfoFragment guideInfoFragment;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);       
		// 解析传递进来的参数
		Bundle bundle = this.getIntent().getExtras();
		// With no extras the whole layout step is skipped.
		if (bundle != null) {
			Log.e(TAG, "bundle is not null");
			typeInput = bundle.getInt("type");
			lineMd5Input = bundle.getString("linename");
			// May return null; the code below and audioCount check for that.
			currentTraceLine = TraceCollection.getInstance().getTraceline(
					lineMd5Input, typeInput);
			if (currentTraceLine != null) {
				MyApp.saveLog("-------------  currentTraceLine typeInput="
						+ typeInput, "TraceCollection.log");
				Log.e("ShowFootPrint_SdkMap",
						"-------------  currentTraceLine typeInput=" + typeInput);
				Log.e("ShowFootPrint_SdkMap",
						"-------------  currentTraceLine lineMd5Input="
								+ lineMd5Input);
				Log.e("ShowFootPrint_SdkMap",
						"------------- 2222222222222222 currentTraceLine currentTraceLine.actionList.size()="
								+ currentTraceLine.actionList.size());
				for (int i = 0; i < currentTraceLine.actionList.size(); i++) {
					Log.e("ShowFootPrint_SdkMap",
							"currentTraceLine i="
									+ currentTraceLine.actionList.get(i)
											.getActionNote());
				}
			}

			// 显示界面，控件布局
			RelativeLayout relativeLayout = new RelativeLayout(this);
			ViewGroup.LayoutParams relativeLayoutLayoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			relativeLayout.setLayoutParams(relativeLayoutLayoutParams);

			// The FrameLayout carries resid so the fragment transaction in createWebView can find
			// it as its container.
			rootView = new FrameLayout(this);
			rootView.setId(resid);
			RelativeLayout.LayoutParams linkLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			rootView.setLayoutParams(linkLayoutParams);
			relativeLayout.addView(rootView);
			setContentView(relativeLayout);

			createWebView(resid, "oncreate");

			// 首次显示时，如果没有音频信息，不弹出提示窗口
			if (audioCount(currentTraceLine) > 0) {
				// The warning appears only when the line has at least one type-1 action and the
				// stored reminder flag is still true.
				boolean bShowDialog = getReminder();
				if (bShowDialog)
					createWarningDialog();
			}
		}
	}

	// 音频数量
	public int audioCount(TraceLine traceLine) {
		// Returns 0 when currentTraceLine is null; otherwise counts actions in the given line
		// whose type is 1, which onCreate treats as audio.
		int iCount = 0;
		if (currentTraceLine != null) {
			ArrayList<TraceAction> actionList = traceLine.actionList;
			for (int i = 0; i < actionList.size(); i++) {
				TraceAction tmp = actionList.get(i);
				if (tmp.getType() == 1) {
					iCount++;
				}
			}
		}
		return iCount;
	}

	public static boolean getReminder() {
		// Reads "amrwarning" from the "myinfo" preferences in mode 0, defaulting to true so the
		// warning shows until the user opts out.
		SharedPreferences settings = MyApp.getInstance().getSharedPreferences(
				"myinfo", 0);
		return settings.getBoolean("amrwarning", true);
	}

	public static void setReminder(boolean amrwarning) {
		SharedPreferences settings = MyApp.getInstance().getSharedPreferences(
				"myinfo", 0);
		// commit writes the flag synchronously before returning.
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("amrwarning", amrwarning);
		editor.commit();
	}

	// 弹出音频提示
	private void createWarningDialog() {
		DialogPlus dialogPlus = new DialogPlus(this);
		// Touches outside the dialog do not close it, so one of the two buttons must be pressed.
		dialogPlus.setCanceledOnTouchOutside(false);
		dialogPlus.setTitleText(getString(R.string.txt_dialog_title));
		dialogPlus.setDesc(getString(R.string.txt_amrwarning));
		dialogPlus.setCheckText(getString(R.string.no_remind), false);
		
		dialogPlus.setPositiveButtonText(getString(R.string.btn_confirm));
		dialogPlus.setNegativeButtonText(getString(R.string.btn_cancel));
		dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {

			@Override
			public void onDialogPlusPositiveButtonPress(DialogPlus dlg) {
				// Only the positive button with the box ticked stores false; cancelling leaves the
				// flag, so the warning shows again next time.
				boolean bChecked = dlg.getCheck().isChecked();
				// 勾选“不再提醒”后不再弹出
				if (bChecked) {
					setReminder(false);
				} // if

				dlg.dismiss();
			}

			@Override
			public void onDialogPlusNegativeButtonPress(DialogPlus dlg) {
				dlg.dismiss();
			}
		});
		
		dialogPlus.show();
	}

	private void createWebView(int id, String strFrom) {
		MyApp.saveLog("createWebView strFrom=" + strFrom, "resetTraceLine.log");

		// 初始化GuideInfoFragment
		guideInfoFragment = (GuideInfoFragment) getSupportFragmentManager().findFragmentById(id);
		boolean isNewFragment = guideInfoFragment == null;
		if (isNewFragment)
			guideInfoFragment = new GuideInfoFragment();
		// init and initTraceLine run for a reused fragment too, so it gets this activity as its
		// listener and the current line.
		guideInfoFragment.init(true, this);
		guideInfoFragment.initTraceLine(currentTraceLine);

		if (isNewFragment)
			getSupportFragmentManager().beginTransaction().add(id, guideInfoFragment).commit();

	}

	// 点击webview页面需要触发的事件
	@Override
	public void onClick(int type) {
		// Type 1 shares; type 2 opens the editor only when a line is loaded; other values are
		// ignored.
		if (type == 1) { // 分享
			startShare();
			MyApp.saveLog("刷新webview", "resetTraceLine.log");
		} else if (type == 2 && currentTraceLine != null) { // 编辑&修改
			Intent i = new Intent(this, ShowFootPrint_SdkMap.class);
			Bundle b = new Bundle();
			// The editor receives type 0 and this line's md5, and setting bResume before leaving
			// makes the return trip reload the edited line.
			b.putInt("type", 0);
			b.putString("linename", currentTraceLine.getTraceLineMd5());
			i.putExtras(b);
			bResume = true;
			startActivity(i);
		}
	}

	public void startUpload() {
		// Dereferences currentTraceLine without a check; all callers are reached through
		// startShare, which has already checked it. The activity is both context and listener, so
		// the result comes back through onFinish.
		List<String> list = currentTraceLine.getUploadFileList();
		HttpMultipartPostForTrace httpMultipartPost = new HttpMultipartPostForTrace(
				this, list, currentTraceLine.getTraceLineMd5(),
				TraceLineActivity.this);
		httpMultipartPost.execute();
	}

	public void startShare() {
		if (currentTraceLine != null) {
			Log.e("startShare", " startShare called ming");
			String onlyid = currentTraceLine.getTraceLineMd5();
			long maxlinetime = currentTraceLine.getMaxTimer();
			int iNet = MyApp.checkNetworkStatus();
			// Status 1 uploads at once unless the line has no actions; status 2 asks first through
			// a dialog, without the empty-line check; any other status only shows the network
			// message.
			if (iNet == 1) {
				if (currentTraceLine.actionList.size() == 0) {
                    Toast.makeText(this, getResources().getString(R.string.txt_msg_tripstoryempty), Toast.LENGTH_LONG).show();
				} else {
                    startUpload();
                }
			} else if (iNet == 2) {
                nowifiifwork(onlyid, maxlinetime);
            } else {
                Toast.makeText(this,R.string.txt_network_status_info, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Kept so dismissInfoDialog can close an earlier instance before nowifiifwork1 builds a new
	 * one.
	 */
	private CustomAlertDialog mInfoDialog;

	private void dismissInfoDialog() {
		if (mInfoDialog != null) {
			mInfoDialog.dismiss();
		}
	}

	// wifi断开时提示是否用流量
	private void nowifiifwork(String onid,long maxtime) {
		// The positive button uploads and then dismisses; the negative button only dismisses. The
		// text field is hidden and touches outside do not cancel.
		DialogPlus dialogPlus = new DialogPlus(this);
		dialogPlus.setCanceledOnTouchOutside(false);
		dialogPlus.setTitleText(getString(R.string.title_wifi_disconnect));
		dialogPlus.setDesc(getString(R.string.nowifi_ifshare));
		dialogPlus.setPositiveButtonText(getString(R.string.txt_confirm_richman));
		dialogPlus.setNegativeButtonText(getString(R.string.btn_cancel));
		dialogPlus.setEditTextStatus(false, "");
		dialogPlus.setClose(false);
		dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {

			@Override
			public void onDialogPlusPositiveButtonPress(DialogPlus dlg) {
				startUpload();
				dlg.dismiss();
			}

			@Override
			public void onDialogPlusNegativeButtonPress(DialogPlus dlg) {
				dlg.dismiss();
			}
		});

		dialogPlus.show();
	}
	private void nowifiifwork1(String onid1,long maxtime) {

		// Closing the previous dialog first keeps two copies from stacking when this runs again.
		dismissInfoDialog();
		mInfoDialog = new CustomAlertDialog(TraceLineActivity.this);
		String t1=getResources().getString(R.string.nowifi_ifshare);

		mInfoDialog.setIcon(R.drawable.icon);
		mInfoDialog.setMessage(t1);
		mInfoDialog.setPositiveName(R.string.btn_ok);
		mInfoDialog.setNegativeName(R.string.text_dialog_cancle);
		mInfoDialog.setPositiveClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInfoDialog.dismiss();
				startUpload();
			}
		});
		mInfoDialog.setNegativeClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInfoDialog.dismiss();
			}
		});
		// Showing a dialog for an activity that is finishing can fail because its window is going
		// away, so it is shown only while the activity is alive.
		if (!isFinishing()) {
			mInfoDialog.show();
		}
	}

	private void showShare(String url, String localImagePath, String title) {
		TraceLine mTraceLine = currentTraceLine;
		// Records the share time on the line before the share sheet opens; assumes
		// currentTraceLine is not null.
		mTraceLine.setLastUpdateTimer(DateUtil.getMillis());
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		// An empty title falls back to the share_app string; the URL fills the link, text, comment
		// and site URL fields.
		oks.setTitle(title.length() < 1 ? getString(R.string.share_app) : title);
		oks.setTitleUrl(url);
		oks.setText(url);
		oks.setImagePath(localImagePath);
		oks.setUrl(url);
		oks.setComment(url);
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(url);
		oks.show(this);
		// Clearing the flag makes the next onResume skip the reload and re-arm the flag instead.
		bResume = false;
	}


	/**
	 * Expects a JSON array of flat objects whose values are all strings; each "name" value
	 * containing "jpg" or "amr" is added to updataList after the line's folder path. For example,
	 * [{"name":"123.jpg"}] adds folder + "123.jpg". A parse error, such as a non-string value,
	 * ends parsing quietly and keeps the entries added so far.
	 */
	public void JXJson(String jsonData){
		JsonReader jsonread=null;
		try {
			StringReader strread=new StringReader(jsonData);
			jsonread=new JsonReader(strread);
			jsonread.beginArray();
			while(jsonread.hasNext()){
				jsonread.beginObject();
				while(jsonread.hasNext()){
					String key=jsonread.nextName();
					String value=jsonread.nextString();
					if(key.equals("name")){
						if(value.contains("jpg"))
							updataList.add(DefinitionAdv.getTraceLineFolder(currentTraceLine)+value);
						else if(value.contains("amr"))
							updataList.add(DefinitionAdv.getTraceLineFolder(currentTraceLine)+value);
					}
				}
				jsonread.endObject();
			}
			jsonread.endArray();
		} catch (Exception e) {
		} finally {
			try {
				if(jsonread!=null)
					jsonread.close();
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}

	private void getallUploaddata(String json){
		JXJson(json);
	}


	private String getCurrentTitle() {
		String info = "";
		if (currentTraceLine != null) {
			info = currentTraceLine.getLineTitle();
		}
		return info;
	}

	public String getCurrentFootJson() {
		// With no line loaded, both JSON getters return an object with an empty "Info" array.
		return (currentTraceLine != null) ? currentTraceLine.getFootLineJson2() : "{\"Info\":[]}";
	}


    public String getCurrentFootLineJson() {
        return (currentTraceLine != null) ? currentTraceLine.getFootLineJson() : "{\"Info\":[]}";
    }

	private String getOfflineJs() {
		// Builds JavaScript that defines an ft object with title, foot-JSON and icon functions, a
		// myMd5 variable, and window.Android.getTraceInfo. Each value is spliced in as is, inside
		// single quotes.
		String info = "var ft = {};" + System.getProperty("line.separator")
				+ "ft.getTraceTitle=function(){return '" + getCurrentTitle()
				+ "'} ";
		info += (System.getProperty("line.separator")
				+ "ft.getCurrentFoot=function(){return '" + getCurrentFootJson() + "'}");
		info += (System.getProperty("line.separator")
				+ "ft.getTitleIcon=function(){return '"
				+ MyApp.getInstance().getPackageName() + ".png'}");
		info += System.getProperty("line.separator") + " var myMd5='"
				+ currentTraceLine.getTraceLineMd5() + "';"
				+ System.getProperty("line.separator");
		info += ("window.Android.getTraceInfo=function(){return '" + getCurrentFootLineJson() + "';}" + System
				.getProperty("line.separator"));
		return info;
	}

	@Override
	protected void onResume() {
		super
				.onResume();

		Log.e("ShowFootPrint_SdkMap", "onResume called bResume " + bResume);
		// Reloads from TraceCollection so edits made in ShowFootPrint_SdkMap appear, then asks the
		// fragment to redraw.
		if (bResume) {
			currentTraceLine = TraceCollection.getInstance().getTraceline(
					lineMd5Input, typeInput);
			guideInfoFragment.initTraceLine(currentTraceLine);
			guideInfoFragment.resetTraceLine();
		}
		bResume = true;
		Log.e(TAG, "onResume() called");
	}

	@Override
	public void onCancle() {
	}

	@Override
	public void onFinish(String result) {
		// Only a case-insensitive "ok" continues; the share text formats txt_mystory_text with the
		// app name and then the trace URL.
		if(result!=null&&result.equalsIgnoreCase("ok")){
			String shareurl = NetWorkTools
					.getTraceLineUrl(currentTraceLine.getTraceLineMd5());
			String strAppName = getResources().getString(R.string.app_name);
			String strText = String.format(getResources().getString(R.string.txt_mystory_text), strAppName, shareurl);
			YeecaiShareUtil.shareAll(this,currentTraceLine.getLineTitle(), strText, shareurl,currentTraceLine.getFrontCoverPath());
		}
	}

	@Override
	public void onDialogClicked(boolean bPositiveSelected) {
		String shareurl = NetWorkTools.getTraceLineUrl(currentTraceLine
				.getTraceLineMd5());
		Log.e("startShare", " onFinish called ming bPositiveSelected="
				+ bPositiveSelected);
		// Positive opens the OnekeyShare sheet; negative copies the URL to the clipboard and
		// confirms with a toast.
		if (bPositiveSelected) {
			showShare(shareurl, currentTraceLine.getFrontCoverPath(),
					currentTraceLine.getLineTitle());

		} else {
			// 复制链接到剪贴板
			if (mClipboard == null) {
				mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			}
			Log.e("shareapp", "share app called " + "shareurl=" + shareurl);
			ClipData clip = ClipData.newPlainText("urllink", shareurl);
			mClipboard.setPrimaryClip(clip);
            Toast.makeText(this, getResources().getString(R.string.txt_copy_url_msg), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fetched the first time a link is copied, then reused.
	 */
	private ClipboardManager mClipboard = null;


}

/*
 * Lets the user collect photos for one tour spot, either from the native camera, a picture
 * selector or a content URI, and shows them in a one-row grid that ends with an "add" cell. Every
 * source ends in cameraProcess, which renames the file to its MD5 in the temp folder and appends
 * its path to the shared list, and handler message 0 then refreshes the grid. On submit, the files
 * are copied to the spot's onsite folder and to the upload folder, and a JSON description is saved
 * and posted with HttpMultipartPost. The activity closes when HIDE_PROGRESS arrives, which happens
 * either directly when nothing is to be posted or through the Upload_Broadcast receiver. Views,
 * dialogs and the receiver are set up only when the intent's id resolves to tour data.
 */
package com.alnora.gzhgspb.spotrectification;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.gzhgspb.AlbumViewSmart;
import com.alnora.gzhgspb.BaseFragmentActivity;
import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.dialog.CustomAlertDialog;
import com.alnora.gzhgspb.floatwindow.FloatWindowService;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.utils.BaseTools;
import com.alnora.gzhgspb.happytour.utils.CameraUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.FileHandler;
import com.alnora.gzhgspb.happytour.utils.ImageUtil;
import com.alnora.gzhgspb.happytour.utils.MD5Util;
import com.alnora.gzhgspb.image.ImageDownLoader;
import com.alnora.gzhgspb.pictureselector.PictureSelectActivity;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.ui.StatusBarTint;
import com.alnora.gzhgspb.upload.HttpMultipartPost;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint({"ResourceAsColor", "HandlerLeak"})
public class SpotImageErrorActivity extends BaseFragmentActivity implements OnClickListener {

	private static final String TAG = "SpotImageErrorActivity";
	// Message 0 refreshes the adapter and scrolls to params.width, which is at least the row's own
	// width, so the scroll clamps to the far end and the newest cell and the add cell stay
	// visible. HIDE_PROGRESS closes the activity. ADDSPOTREMOVE and SHOW_PROGRESS are accepted but
	// do nothing. Messages come both from UI code and from the upload receiver.
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				myAdapter.notifyDataSetChanged();
				hsImage.scrollTo(params.width, 0);
				break;
			case ADDSPOTREMOVE:
				break;
			case SHOW_PROGRESS:
				break;
			case HIDE_PROGRESS:
				finish();
				break;
			default:
				break;
			}
		}
	};
	private ProgressDialog waitDialog = null;
	private EditText et_nickname;
	private EditText et_email;
	private HorizontalScrollView hsImage;
	public static final int ADDSPOTREMOVE = 1031;
	public static final int ADDSPOTREMOVE_RETURN = 1041;
	public static final int SHOW_PROGRESS = 5886;
	public static final int HIDE_PROGRESS = 5887;
	private int itourId = -1000;
	// Size of the additem drawable, set in onCreate and used by the adapter as the decode size for
	// every thumbnail, so that photo cells match the add cell.
	private int iWidthSet = 0;
	private int iHeightSet = 0;
	// Index 0 is the nickname and index 1 is the contact. The array is loaded in initview and
	// overwritten by saveGuestInfo just before the upload JSON is built.
	private String[] strUserInfo = new String[2];
	private ITourData td = null;
	private String strTitle = "";
	ViewGroup.LayoutParams params;
	HttpMultipartPost post;
	EditText edit_distance;
	int spacingWidth, itemWidth;
	// Each entry is a map whose only key "txt" holds the absolute path of a selected image in the
	// temp folder. The grid shows one more cell than this list has entries.
	private ArrayList<HashMap<String, Object>> list;
	GridView listView;
	SimpleAdapter ItemAdapter;
	private MyAdapter myAdapter;
	Dialog infoDialog;
	private CheckBox ckb_upload;
	private String strCurCameraFileDest;
	// Onsite folder of the current tour. Submitted images are copied here, and saveFileInfo writes
	// the JSON file here.
	private String mSpotRawFolder = "";
	private InputMethodManager imm;
	private Button btn_submit;
	TextView tvTitle;

	private CustomAlertDialog mInfoDialog;
	private Dialog selectPictureDialog;

	private void dismissInfoDialog() {
		if (mInfoDialog != null)
			mInfoDialog.dismiss();
	}

	public ButtonBroadcastReceiver bReceiver;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.saveLog("SpotImageErrorActivity called started ", "camera.log");
		initActionBar();
		setContentView(R.layout.layout_image_error);
		Bundle b = getIntent().getExtras();
		if (b != null) {

			// getInt yields 0 when the key is absent. The id is then replaced by the matched
			// tour's own id.
			itourId = b.getInt("itourid");
			td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,
					itourId);
			if (td != null) {
				itourId = td.getTourId();
				Log.v("mingming","itourId = "+itourId);
				strTitle = td.getTourName();
				mSpotRawFolder = DefinitionAdv.getOnsitePath("" + td.getTourId());

				Display localDisplay = getWindowManager()
						.getDefaultDisplay();
				DisplayMetrics metrics = new DisplayMetrics();

				localDisplay.getMetrics(metrics);
				// widthPixels / densityDpi is integer division. For example, 1080 / 480 = 2, so
				// the spacing is 12, iWidth2 = (1080 - 12) / 3 - 40 = 316, and iHeight = 316 / 3 *
				// 4 = 420.
				int horizontalSpacing = (int) (6.0D
						* (metrics.widthPixels / metrics.densityDpi));
				int iWidth2 = (metrics.widthPixels - horizontalSpacing) / 3 - 40;
				int iHeight = iWidth2 / 3 * 4;
				// These are static fields shared through DefinitionAdv. initview reads imgWidthpx
				// as the column width, so this assignment must run before initview.
				DefinitionAdv.imgWidthpx = iWidth2;
				DefinitionAdv.imgHeightpx = iHeight;

				// The bitmap is decoded only to read its dimensions.
				Bitmap bp = getBitmapFromResources(
						SpotImageErrorActivity.this, R.drawable.additem);
				iWidthSet = bp.getWidth();
				iHeightSet = bp.getHeight();

				waitDialog = new ProgressDialog(this);
				waitDialog.setTitle(getResources()
						.getText(R.string.txt_gps_recording));
				waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				waitDialog.setCancelable(true);
				waitDialog.setButton(getResources().getText(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						});

				initview();
				initButtonReceiver();

				imm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);


				// The temp folder is emptied on entry. Every new pick is written there, and the
				// fresh list references none of the older files.
				try {
					FileUtil.delAllFile(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
				} catch (Exception e) {
					e.printStackTrace();
				}


				// The source chooser is built once and shown straight away, so the user picks a
				// camera or album source as soon as the screen opens. Its cancel row closes the
				// whole activity.
				selectPictureDialog = initSelectPictureDialog();

				SelectImage();


				MyApp.saveLog("SpotImageErrorActivity called ended ", "camera.log");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void initview() {
		ckb_upload = (CheckBox) findViewById(R.id.ckb_upload);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_email = (EditText) findViewById(R.id.et_email);
		// Stored guest details prefill the two fields only when they are non-blank.
		strUserInfo = MyApp.ReadGuestInfo();
		if (!strUserInfo[0].trim().equals(""))
			et_nickname.setText(strUserInfo[0]);
		if (!strUserInfo[1].trim().equals(""))
			et_email.setText(strUserInfo[1]);
		hsImage = (HorizontalScrollView) findViewById(R.id.hs_image);

		list = new ArrayList<HashMap<String, Object>>();


		listView = (GridView) findViewById(R.id.list);
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
		params = listView.getLayoutParams();
		itemWidth = DefinitionAdv.imgWidthpx;
		spacingWidth = 0;
		myAdapter = new MyAdapter(this);
		listView.setAdapter(myAdapter);

		// The grid is a single row: there are list.size() + 1 columns, the extra one being the add
		// cell, and the width is (itemWidth + spacingWidth) times that count. For an empty list
		// and itemWidth 316, this gives one column that is 316 px wide. The HorizontalScrollView
		// scrolls this row.
		params.width = itemWidth * (list.size()+1)
				+ (list.size() + 1) * spacingWidth;
		listView.setStretchMode(GridView.NO_STRETCH);
		listView.setNumColumns(list.size() + 1);
		listView.setHorizontalSpacing(spacingWidth);
		listView.setColumnWidth(itemWidth);
		listView.setLayoutParams(params);
		handler.sendEmptyMessage(0);
	}

	private void initActionBar() {
		StatusBarTint.tintActivity(this);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_submit);
		TextView txt_title = (TextView) actionBar.getCustomView().findViewById(
				R.id.txt_title);
		txt_title.setText(getString(R.string.txt_title_add_image));
		ImageButton menu_back = (ImageButton) actionBar.getCustomView()
				.findViewById(R.id.menu_back);
		menu_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btn_submit = (Button) actionBar.getCustomView().findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btn_submit.getId()) {
// A submit with no images only shows a warning.
if (list.size() == 0) {
				Toast.makeText(this,
						getResources().getString(R.string.txt_one_image_warning),
						Toast.LENGTH_LONG).show();
			} else {
				// The order matters. Guest info is saved before uploadToServer so that the JSON
				// carries the current field values. Copies into the upload folder must exist
				// before uploadToServer builds upload paths from that folder and the file names.
				GlobalParam.tourDataUpdate(10);

				handler.sendEmptyMessage(SHOW_PROGRESS);
				imm.hideSoftInputFromWindow(et_nickname.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(et_email.getWindowToken(), 0);
				saveGuestInfo();
				// Destination paths are built by plain string concatenation of the folder and the
				// file name.
				saveMediaFile(mSpotRawFolder);
				String strTmp;
				strTmp = DefinitionAdv.SUMMERPALACE_IMAGE_UPLOAD_PATH;
				saveMediaFile(strTmp);
				uploadToServer();
				Log.i("SpotImageErrorActivity", "325行：有没有执行到此去取消界面");
			}
		}
	}

	public void startLocalImage() {
		@SuppressWarnings("unused")
		Intent intent = new Intent();
		

		// Request code 10000 is matched in onActivityResult, which reads the returned "list" of
		// paths.
		Intent intent1 = new Intent(this, PictureSelectActivity.class);
		startActivityForResult(intent1, 10000);

	}

	// Creates the folder if it is missing, then copies each listed file into it under the same
	// file name. A failed copy is logged and the loop goes on with the next file.
	private void saveMediaFile(String strSpotRawFolder) {
		try {
			if (!FileUtil.fileExist(strSpotRawFolder)) {
				FileUtil.createFolders(strSpotRawFolder);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		for (int index = 0; index < list.size(); index++) {
			HashMap<String, Object> map = list.get(index);
			String strTxt = (String) map.get("txt");
			File fCurSrc = new File(strTxt);
			Log.v("SpotImageErrorActivity", "index = " + index + " Orignal = " + fCurSrc.getAbsolutePath());
			Log.v("SpotImageErrorActivity", "index = " + index + " dest = " + strSpotRawFolder + fCurSrc.getName());
			try {
				FileUtil.copyFile(fCurSrc.getAbsolutePath(),strSpotRawFolder + fCurSrc.getName());
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				FileUtil.copyFile(fCurSrc.getAbsolutePath(),strSpotRawFolder + fCurSrc.getName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Network status 1 uploads both the JSON and the images. Status 2 always uploads the JSON, but
	// uploads the images only while ckb_upload is unchecked. Any other status uploads nothing, yet
	// the JSON is still saved locally and the activity finishes at once. For example, with status
	// 2, the box checked and three images, listUpload holds just the JSON path.
	private void uploadToServer() {
		boolean isUpload = false;
		boolean isUploadImg = false;
		int statue = MyApp.checkNetworkStatus();
		if (statue == 1) {
			isUpload = true;
			isUploadImg = true;
		} else if (statue == 2) {
			isUpload = true;
			if (!ckb_upload.isChecked()) {
				isUploadImg = true;
			}
		}
		String strImageUploadFolder = DefinitionAdv.SUMMERPALACE_IMAGE_UPLOAD_PATH;
		String strImgJson = "\"Img\":[";
		List<String> listUpload = new ArrayList<String>();
		for (int index = 0; index < list.size(); index++) {
			HashMap<String, Object> map = list.get(index);
			String strTxt = (String) map.get("txt");
			File fTmp = new File(strTxt);
			String strFPath = strImageUploadFolder + fTmp.getName();
			// Only names ending in JPG, in any case, are listed. Entries added by cameraProcess
			// always end in ".jpg". Two images a.jpg and b.jpg give "Img":[{"name":
			// "a.jpg"},{"name": "b.jpg"}].
			if (strFPath.toUpperCase().endsWith("JPG")) {
				if (isUploadImg) {
					listUpload.add(strFPath);
				}
				if (index > 0)
					strImgJson += ",";
				strImgJson += "{\"name\": \"" + fTmp.getName() + "\"}";
			}
		}
		strImgJson += "]";
		String jsonOutput = getImgUploadJson(td, strImgJson);
		String strSavePathTmp = DefinitionAdv.SUMMERPALACE_RAW_IMAGE_FILE;
		// The returned path may carry a random suffix when a file of that name already exists. The
		// post must use this returned path.
		String strSavePath = saveFileInfo(strSavePathTmp, jsonOutput);
		if (isUpload) {
			listUpload.add(strSavePath);
		}

		for (int i = 0; i < listUpload.size(); i++) {
			Log.v("test", "i=" + i + " listImg=" + listUpload.get(i));
		}

		// With a non-empty list, finishing waits for the Upload_Broadcast event handled by
		// ButtonBroadcastReceiver.
		if (listUpload.size() > 0) {
			post = new HttpMultipartPost(this, listUpload);
			post.execute();
		} else {
			handler.sendEmptyMessage(HIDE_PROGRESS);
		}

	}

	// Builds the JSON by string concatenation. Text fields go through SpotPlace.escapeJson, and
	// the tour id is written unquoted as a number. strImgJson is appended as the last member, so
	// it must already be a complete "Img":[...] fragment.
	private String getImgUploadJson(ITourData td, String strImgJson) {
		String strPackageName = MyApp.getInstance().getPackageName();
		String jsonOutput = "{" + "\"packagename\":\"" + strPackageName + "\","
				+ "\"name\":\"" + SpotPlace.escapeJson(td.getTourName()) + "\"," + "\"id\":"
				+ td.getTourId() + "," + "\"authorname\":\"" + SpotPlace.escapeJson(strUserInfo[0])
				+ "\"," + "\"authorcontact\":\"" + SpotPlace.escapeJson(strUserInfo[1]) + "\","
				+ "\"mobileid\":\"" + MyApp.getInstance().getDeviceId_2() + "\","
				+ strImgJson + "}";
		return jsonOutput;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	// Dismisses any previous confirmation dialog first, so that mInfoDialog tracks only one dialog
	// at a time. The position is captured when the long press happens.
	private void deleteFiles(final int position) {

		dismissInfoDialog();

		mInfoDialog = new CustomAlertDialog(this);
		String t1 = getResources().getString(R.string.del_item);
		Log.v("test", "t1 " + t1);

		mInfoDialog.setIcon(R.drawable.icon);
		mInfoDialog.setMessage(t1);
		mInfoDialog.setPositiveName(R.string.btn_ok);
		mInfoDialog.setNegativeName(R.string.text_dialog_cancle);

		mInfoDialog.setPositiveClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming deletes the file from disk if it exists, removes the entry from the
				// list and posts a grid refresh.
				HashMap<String, Object> map = list.get(position);
				if (map != null) {
					String strTxt = (String) map.get("txt");
					File fCurFile = new File(strTxt);
					if (fCurFile.exists()) {
						fCurFile.delete();
					}
					list.remove(position);
					handler.sendEmptyMessage(0);
				}

				mInfoDialog.dismiss();
			}
		});
		mInfoDialog.setNegativeClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mInfoDialog.dismiss();
			}
		});
		// The dialog is not shown once the activity is finishing, because a dialog cannot be
		// attached to a window that is going away.
		if (!isFinishing()) {
			mInfoDialog.show();
		}
	}

	// Passes every current path, the tapped index and a deletable flag to AlbumViewSmart.
	// Exceptions while building or starting the intent are only logged.
	private void browserFile(int position) {
		try {
			Bundle bundle = new Bundle();
			ArrayList<String> curlist = new ArrayList<String>();

			for (int index = 0; index < list.size();index++) {
				HashMap<String, Object> map = list.get(index);
				String strTxt = (String) map.get("txt");
				curlist.add(strTxt);
			}
			bundle.putInt("cur_index", position);
			bundle.putStringArrayList("cur_list", curlist);
			bundle.putBoolean("deletable", true);
			Intent localIntent = new Intent(this,AlbumViewSmart.class);
			localIntent.putExtras(bundle);
			startActivity(localIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final class ViewHolders {
		public Button viewBtn;
		public TextView title;
		public TextView info;
		public ImageView img;
		public TextView grid_txt;

	}

	// Decodes the source scaled to the given width through ImageUtil and writes it as a JPEG at
	// quality 100, creating parent folders as needed. If decoding returns null, no file is
	// written. The stream is closed in finally whatever happens.
	public static void doThumbnail(String strSrc, String strDest,
			int iSampleSize, int width, int height) {
		Bitmap mbitmap = null;
		FileOutputStream fos = null;
		try {
			mbitmap = ImageUtil.getBitmapFromLargeWidth(strSrc,
					width);
			if (mbitmap == null)
				return;

			File fDest = new File(strDest);
			if (!fDest.getParentFile().exists()) {
				fDest.getParentFile().mkdirs();
			}

			fos = new FileOutputStream(fDest);
			mbitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			if (mbitmap != null && !mbitmap.isRecycled())
				mbitmap.recycle();
		} catch (Exception e) {
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static Bitmap getBitmapFromResources(Activity act, int resId) {
		Resources res = act.getResources();
		return BitmapFactory.decodeResource(res, resId);
	}

	// Writes the content as UTF-8 under mSpotRawFolder. When the name is taken, a dot and a random
	// number from 0 to 9999 are appended, for example "<name>.4821".
	private String saveFileInfo(String strUploadFName, String strContent) {
		try {
			FileUtil.createFolders(mSpotRawFolder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String strSavePath = mSpotRawFolder + strUploadFName;
		if (FileUtil.fileExist(strSavePath)) {
			strSavePath = strSavePath + "."
					+ (int) (Math.random() * 10000);
		}
		FileHandler.saveFile(strSavePath, strContent, "UTF-8");
		return strSavePath;
	}

	private void saveGuestInfo() {
		// Prefixing "" turns the Editable into a String before the values are saved.
		strUserInfo[0] = "" + et_nickname.getText();
		strUserInfo[1] = "" + et_email.getText();
		MyApp.SaveGuestInfo(strUserInfo);
	}

	// Grid adapter over the shared list. getCount adds one trailing add cell, and getItem returns
	// null for that position.
	private class MyAdapter extends BaseAdapter {
		private Context context;

		public MyAdapter(Context c) {
			context = c;
		}

		public int getCount() {
			return list != null ? list.size() + 1 : 0;
		}

		public Object getItem(int position) {
			return list != null && position >= 0 && position < list.size() ? list
					.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			// Cells are recycled, so each bind resets the listeners: a reused view may have been
			// either an add cell or a photo cell.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.add_spot_items_new, null);

				holder.iv_ico = (ImageView) convertView
						.findViewById(R.id.grid_img);

				holder.rctitle = (TextView) convertView
						.findViewById(R.id.rctitle);
				holder.retime = (TextView) convertView
						.findViewById(R.id.retime);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			// the last cell is the "add image" button
			if (position == getCount() - 1) {
				holder.rctitle.setVisibility(View.GONE);
				holder.iv_ico.setImageResource(R.drawable.additem);
				// Clears any delete listener left over from when this recycled view showed a
				// photo.
				holder.iv_ico.setOnLongClickListener(null);
				holder.iv_ico.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						SelectImage();
					}
				});
			} else {
				try {
					HashMap<String, Object> map = list.get(position);
					if (map != null) {
						String strfile = (String) map.get("txt");
						holder.retime.setVisibility(View.GONE);
						holder.rctitle.setVisibility(View.GONE);
						ImageDownLoader mImageDownLoader = ImageDownLoader.getInstance();
						// Thumbnails are decoded at the add-item drawable's size, so all cells
						// match.
						Bitmap bitmap = mImageDownLoader.showCacheForFullBitmap(strfile, iWidthSet, iHeightSet);
						holder.iv_ico.setImageBitmap(bitmap);
					}

					holder.iv_ico.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							browserFile(position);
						}
					});
					holder.iv_ico.setOnLongClickListener(new OnLongClickListener() {

						public boolean onLongClick(View v) {
							deleteFiles(position);
							return false;
						}
					});
				} catch (Exception e) {
				}
			}
			return convertView;
		}

	}

	private class ViewHolder {
		TextView rctitle;
		TextView retime;
		ImageView iv_ico;



	}

	// Registered only from onCreate after tour data is found. It listens for "Upload_Broadcast"
	// and is unregistered in onDestroy.
	public void initButtonReceiver() {
		bReceiver = new ButtonBroadcastReceiver();
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Upload_Broadcast");
		registerReceiver(bReceiver, intentFilter);
		Log.v("mingtest","initButtonReceiver called");

	}

	public class ButtonBroadcastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("Upload_Broadcast")){
				// Event types other than the handled one are ignored and keep the activity open.
				int id = intent.getIntExtra("Upload_Event_Type", 0);

				switch (id) {
					// upload finished
					case 259: {
						String strTmp = getResources().getString(R.string.txt_submit_success);
						Toast.makeText(SpotImageErrorActivity.this, strTmp, Toast.LENGTH_SHORT)
								.show();
						handler.sendEmptyMessage(HIDE_PROGRESS);
					}
					break;
				}
			}

		}
	}

	@Override
	protected void onDestroy() {
		try {
			// bReceiver stays null when no tour data was found, and the registration step was then
			// skipped.
			if(bReceiver != null)
				unregisterReceiver(bReceiver);
		}catch (Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private void startCamera(Context mContext) {
		Log.v("test","BaseTools.getPhoneModel()="+ BaseTools.getPhoneModel());

		// The speak-service flag set here is cleared in the cancel branch of request code 10022.
		CameraUtil.startCameraNative(mContext);
		FloatWindowService.setSpeakServiceStatus(true,"startCamera1");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("test", "camera return requestCode:  " + requestCode);
		Log.e("test", "camera return resultCode:  " + resultCode);
		MyApp.saveLog("SpotImageErrorActivity camera return requestCode:  " + requestCode, "camera.log");
		String strSaveImgPath = "";
		switch (requestCode) {
			// picture selector result
			case 10000:
				Log.e("timetime", "4 ssss" + System.currentTimeMillis());
				Log.e("ShowFootPrint_SdkMap", "PICTURESELECT returned resultCode=" + resultCode);
				// RESULT_CANCELED is 0, so any other result code is treated as success.
				if (resultCode != 0) {
					// This local list shadows the field. It holds the paths returned by the
					// selector, and each one is added to the field through cameraProcess.
					ArrayList<String> list = data.getExtras().getStringArrayList("list");
					for (int i = 0;i<list.size();i++) {
						strSaveImgPath = list.get(i);
						cameraProcess(strSaveImgPath);
					}
				}
				break;

			// native camera result
			case 10022:
			{
				// On success, the image is processed into the temp folder under a timestamp name,
				// the original is scanned into the media store, and the result is added to the
				// grid. The camera is then relaunched, so shooting continues until the user
				// cancels.
				if (resultCode == 0) {
					FloatWindowService.setSpeakServiceStatus(false," CameraUtil.CAMERA_REQUEST_NATIVE 1");
				} else {
					try {
						FileUtil.createFolders(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
						strSaveImgPath = DefinitionAdv.SUMMERPALACE_TEMP_PATH
								+ System.currentTimeMillis() + ".jpg";
						// cameraProcess checks that strSaveImgPath exists, so nothing is added if
						// processing failed to write it.
						CameraUtil.processImg(strSaveImgPath,1440);


						String strImgOriginal = CameraUtil.getCurrentImgPath();
						MyApp.scanfile(new File(strImgOriginal));
					} catch (Exception e) {
						e.printStackTrace();
					}

					cameraProcess(strSaveImgPath);
					Toast.makeText(this, getResources().getString(R.string.txt_photo_success),Toast.LENGTH_SHORT).show();
					startCamera(SpotImageErrorActivity.this);
				}

			}
			break;
			// image picked from local storage
			case 10023:
				// The content URI is decoded in full, resized by height to 1440 and saved under a
				// random numeric name in the temp folder. If decoding or resizing returns null, no
				// file is saved.
				if (resultCode != 0) {
					Log.v("mingming","camera local returned");
					Uri uri = data.getData();
					Log.e("mingming", uri.toString());
					ContentResolver cr = this.getContentResolver();
					try {
						Bitmap photo = BitmapFactory.decodeStream(cr
								.openInputStream(uri));
						if(photo != null) {
							Log.v("mingming", "image = " + photo.getWidth()+" "+photo.getHeight());
							photo = ImageUtil.resizeBitmapByHeight(photo, 1440, false);
							if(photo != null) {
								strSaveImgPath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + (int)(Math.random()*10000000) + ".jpg";
								ImageUtil.saveMyBitmap(photo, strSaveImgPath, "jpg");
								Log.v("mingming","file path "+strSaveImgPath);
								photo.recycle();
							}
						}
					} catch (FileNotFoundException e) {
						Log.e("Exception", e.getMessage(),e);
					}
					cameraProcess(strSaveImgPath);
				}
				break;
		}
	}

	// Renames the image to the MD5 of its content, so identical pictures map to the same temp
	// path. The list is not de-duplicated, however, so picking the same image twice adds two
	// entries for one file.
	private void cameraProcess(String strSaveImgPath) {
		if (FileUtil.fileExist(strSaveImgPath)) {
			File file = new File(strSaveImgPath);
			String strImageMd5 = MD5Util.getFileMD5(file);
			strCurCameraFileDest = DefinitionAdv.SUMMERPALACE_TEMP_PATH+ strImageMd5 + ".jpg";
			MyApp.saveLog("SpotImageErrorActivity  strCurCameraFileDest=" + strCurCameraFileDest, "camera.log");
			if (file.exists()) {
				MyApp.saveLog("SpotImageErrorActivity  strSaveImgPath exist " + strSaveImgPath, "camera.log");
				try {
					// The move is skipped when the file already sits at its MD5 path.
					if (!strCurCameraFileDest.equalsIgnoreCase(strSaveImgPath))
						FileUtil.moveFile(strSaveImgPath, strCurCameraFileDest);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.v("test", "strSaveImgPath = " + strSaveImgPath);
				Log.v("test", "strCurCameraFileDest = " + strCurCameraFileDest);
				MyApp.saveLog("SpotImageErrorActivity  strSaveImgPath=" + strSaveImgPath, "camera.log");
				MyApp.saveLog("SpotImageErrorActivity  strCurCameraFileDest=" + strCurCameraFileDest, "camera.log");
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("txt", strCurCameraFileDest);
				list.add(map);
				// Uses the same width formula as initview, so the single row grows by one column
				// per added image.
				params.width = (spacingWidth + itemWidth) * (list.size() + 1);
				listView.setNumColumns(list.size() + 1);
				listView.setLayoutParams(params);

				handler.sendEmptyMessage(0);
			}
		}

	}

	// The dialog offers three rows: camera, album and cancel. Any choice dismisses it after
	// acting, and cancel closes the activity as well.
	private Dialog initSelectPictureDialog() {
		final Dialog alertDialog = new Dialog(this,
				R.style.total_material_design_alert_dialog);
		View view = getLayoutInflater().inflate(R.layout.view_dialog_take_picture, null);
		alertDialog.setContentView(view);
		LinearLayout ll_camera = (LinearLayout) view.findViewById(R.id.ll_camera);
		LinearLayout ll_album = (LinearLayout) view.findViewById(R.id.ll_album);
		LinearLayout ll_cancel = (LinearLayout) view.findViewById(R.id.ll_cancel);
		OnClickListener onClickListener2 = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.ll_camera:
						startCamera(SpotImageErrorActivity.this);
						break;
					case R.id.ll_album:
						startLocalImage();
						break;
					case R.id.ll_cancel:
						finish();
						break;
				}
				alertDialog.dismiss();
			}
		};
		ll_camera.setOnClickListener(onClickListener2);
		ll_album.setOnClickListener(onClickListener2);
		ll_cancel.setOnClickListener(onClickListener2);
		return alertDialog;
	}

	// Shows the chooser built in onCreate. The same dialog instance is reused each time the add
	// cell is tapped.
	private void SelectImage(){

		selectPictureDialog.show();
	}
}

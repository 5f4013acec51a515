/*
 * Lets the user take photos for a spot being added, keeping them as files in a temp folder and
 * showing them as one row of a GridView inside a horizontal scroll view, with an add tile at the
 * end. onCreate works out tile sizes, loads any files already in the folder into list, builds the
 * grid, registers an upload receiver and opens the camera straight away. Each camera result is
 * compressed, renamed by its MD5, appended to list and the grid widened; the camera is then
 * reopened. Every change to list is followed by handler message 0, which refreshes the adapter and
 * scrolls to the right end.
 */
package com.alnora.gzhgspb.spotrectification;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.gzhgspb.AlbumViewSmart;
import com.alnora.gzhgspb.BaseFragmentActivity;
import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.dialog.CustomAlertDialog;
import com.alnora.gzhgspb.floatwindow.FloatWindowService;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.utils.BaseTools;
import com.alnora.gzhgspb.happytour.utils.CameraUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.ImageUtil;
import com.alnora.gzhgspb.happytour.utils.MD5Util;
import com.alnora.gzhgspb.image.ImageDownLoader;
import com.alnora.gzhgspb.ui.StatusBarTint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AddSpotImageActivity extends BaseFragmentActivity implements
		OnClickListener {

	private static final String TAG = "SpotImageErrorActivity";
	TextView tvTitle;
	private CheckBox ckb_upload;
	private CustomAlertDialog mInfoDialog;

	private HorizontalScrollView hsImage;
	/**
	 * Each entry holds a single key "txt" with the photo file's path; the adapter shows one cell
	 * per entry plus the trailing add tile.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private Button btn_submit;
	private MyAdapter myAdapter;
	public static final int SHOW_PROGRESS = 5886;// 显示progress
	public static final int HIDE_PROGRESS = 5887;// 清除progress
	public ButtonBroadcastReceiver bReceiver;
	public static final int ADDSPOTREMOVE = 1031;
	public static final int ADDSPOTREMOVE_RETURN = 1041;

	/**
	 * Message 0 redraws the grid and scrolls hsImage to params.width, the right edge, so the
	 * newest photo and the add tile are in view; HIDE_PROGRESS closes the activity and is sent by
	 * the upload receiver.
	 */
	private final Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// 刷新数据
				myAdapter.notifyDataSetChanged();
				hsImage.scrollTo(params.width, 0);
				break;
			case HIDE_PROGRESS:
				finish();
				break;
			default:
				break;
			}
		};
	};
	int spacingWidth;
	int itemWidth;
	/**
	 * Size of the additem drawable, used as the target size when each photo is decoded for its
	 * cell.
	 */
	private int iWidthSet = 0;
	private int iHeightSet = 0;

	ViewGroup.LayoutParams params;
	GridView listView;
	EditText edit_distance;
	SimpleAdapter ItemAdapter;
	Dialog infoDialog;
	public SpotPlace sp;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.layout_add_image);

		Display localDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics dMetrics = new DisplayMetrics();
		localDisplay.getMetrics(dMetrics);

		// widthPixels / densityDpi is integer division, e.g. 1080 px at 480 dpi gives 2, so the
		// spacing is 12 px; then iWidth2 = (1080 - 12) / 3 - 40 = 316 and iHeight = 316 / 3 * 4 =
		// 105 * 4 = 420.
		int horizontalSpacing1 = (int) (6 * (dMetrics.widthPixels / dMetrics.densityDpi));

		int iWidth2 = (dMetrics.widthPixels - horizontalSpacing1) / 3 - 40;
		int iHeight = iWidth2 / 3 * 4;

		// Stored in static fields so initview can read the column width back from
		// DefinitionAdv.imgWidthpx.
		DefinitionAdv.imgWidthpx = iWidth2;
		DefinitionAdv.imgHeightpx = iHeight;

		// Decoded only to read its width and height.
		Bitmap bp = getBitmapFromResources(this, R.drawable.additem);
		iWidthSet = bp.getWidth();
		iHeightSet = bp.getHeight();

		// initImgList must run before initview, because the grid's width and column count come
		// from list.size().
		initImgList();
		initview();
		initButtonReceiver();
		btnCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initImgList() {
		// Creates the folder if missing; listFiles returns null when the path is not a readable
		// directory, leaving list empty, and subfolders are skipped.
		FileUtil.folderExistOrCreate(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
		File f = new File(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
		File[] fList = f.listFiles();
		if (fList == null) {
			return;
		}
		for (int i = 0; i < fList.length; i++) {
			File fTmp = fList[i];
			if (fTmp.isFile()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("txt", fTmp.getAbsolutePath());

				list.add(map);
			}
		}
	}

	private void initview() {
		ckb_upload = (CheckBox) findViewById(R.id.ckb_upload);

		hsImage = (HorizontalScrollView) findViewById(R.id.hs_image);
		listView = (GridView) findViewById(R.id.list);

		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

		params = listView.getLayoutParams();

		spacingWidth = 0;
		itemWidth = DefinitionAdv.imgWidthpx;
		myAdapter = new MyAdapter(this);
		listView.setAdapter(myAdapter);
		// One column per photo plus the add tile, e.g. 2 photos with itemWidth 316 and spacing 0
		// give 316 * 3 = 948 px, a single row that can be wider than the screen and is scrolled by
		// hsImage.
		params.width = itemWidth * (list.size() + 1) + (list.size() + 1)
				* spacingWidth;
		listView.setStretchMode(GridView.NO_STRETCH);// 不拉伸
		listView.setNumColumns(list.size() + 1);// 设置每行列数
		listView.setHorizontalSpacing(spacingWidth);// 横向间隔
		listView.setColumnWidth(itemWidth);// 设置item的宽度
		listView.setLayoutParams(params);
		handler.sendEmptyMessage(0);
	}

	private void initActionBar() {
		StatusBarTint.tintActivity(this);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_nextbtn);

		TextView txt_title = (TextView) actionBar.getCustomView().findViewById(
				R.id.txt_title);
		// "(3/4)" marks this screen as the third step of the add-spot flow.
		txt_title.setText(getString(R.string.txt_poi_add) + "(3/4)");
		ImageButton menu_back = (ImageButton) actionBar.getCustomView()
				.findViewById(R.id.menu_back);
		menu_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				BackPressed();
			}
		});
		btn_submit = (Button) actionBar.getCustomView().findViewById(
				R.id.btn_submit);
		btn_submit.setText(getString(R.string.next));
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Passes the checkbox state as "wifiupload" to AddSpotDescActivity and finishes this step;
		// the photo files stay in the temp folder.
		if (v.getId() == btn_submit.getId()) {
			Intent intent = new Intent(AddSpotImageActivity.this,
					AddSpotDescActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("wifiupload", ckb_upload.isChecked());

			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Starts a new instance of the location-range step rather than returning through the back
	 * stack, then finishes this one.
	 */
	private void BackPressed() {
		Intent intent = new Intent(AddSpotImageActivity.this,
				AddSpotLocationRangeActivity.class);

		startActivity(intent);
		finish();
	}

	public void btnCamera() {
		startCamera(AddSpotImageActivity.this);
	}

	public final class ViewHolders {
		public ImageView img;
		public TextView title;
		public TextView info;
		public Button viewBtn;
		public TextView grid_txt;
	}

	private class MyAdapter extends BaseAdapter {
		private Context context;

		public MyAdapter(Context c) {
			context = c;
		}

		@Override
		public int getCount() {
			// Photos plus one extra cell for the add tile.
			return list != null ? list.size() + 1 : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for the add-tile position, which has no map behind it.
			return list != null && position >= 0 && position < list.size() ? list
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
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
			// The last cell is the add tile; its long-click listener is cleared because a recycled
			// view may still carry the delete listener from a photo cell.
			if (position == getCount() - 1) {
				holder.rctitle.setVisibility(View.GONE);

				holder.iv_ico.setImageResource(R.drawable.additem);
				holder.iv_ico.setOnLongClickListener(null);
				holder.iv_ico.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 启动拍照
						btnCamera();
					}
				});
			} else {
				try {
					HashMap<String, Object> map = list.get(position);
					if (map != null) {
						String strfile = (String) map.get("txt");
						holder.retime.setVisibility(View.GONE);
						holder.rctitle.setVisibility(View.GONE);

						ImageDownLoader mImageDownLoader = ImageDownLoader
								.getInstance();
						// Decodes the photo at the additem drawable size through the shared
						// ImageDownLoader instance.
						Bitmap bitmap = mImageDownLoader
								.showCacheForFullBitmap(strfile, iWidthSet,
										iHeightSet);
						holder.iv_ico.setImageBitmap(bitmap);
					}

					// Listeners are set again on every bind because convertView is recycled and
					// would otherwise keep a previous position.
					holder.iv_ico.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							browserFile(position);
						}
					});
					holder.iv_ico
							.setOnLongClickListener(new OnLongClickListener() {
								@Override
								public boolean onLongClick(View arg0) {
									deleteFiles(position);
									return false;
								}
							});
				} catch (Exception ex) {
				}
			}
			return convertView;
		}
	}

	private class ViewHolder {
		ImageView iv_ico;
		TextView rctitle;
		TextView retime;
	}

	/**
	 * Closes any open dialog first so at most one confirm dialog is tracked in mInfoDialog;
	 * position is captured when the long press happens.
	 */
	private void deleteFiles(final int position) {
		dismissInfoDialog();
		mInfoDialog = new CustomAlertDialog(this);
		Context mContext = AddSpotImageActivity.this;
		String t1 = mContext.getResources().getString(R.string.del_item);
		Log.v("test", "t1 " + t1);
		mInfoDialog.setIcon(R.drawable.icon);
		mInfoDialog.setMessage(t1);
		mInfoDialog.setPositiveName(R.string.btn_ok);
		mInfoDialog.setNegativeName(R.string.text_dialog_cancle);

		mInfoDialog.setPositiveClickListener(new OnClickListener() {
			public void onClick(View v) {
				// On confirm, deletes the file on disk if it still exists, removes its entry and
				// queues a grid refresh.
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
			public void onClick(View v) {
				mInfoDialog.dismiss();
			}
		});
		// Skips showing the dialog once the activity is finishing.
		if (!isFinishing()) {
			mInfoDialog.show();
		}
	}

	/**
	 * Hands AlbumViewSmart every photo path in list order, the tapped index and a deletable flag;
	 * failures are only printed.
	 */
	private void browserFile(int position) {
		try {
			Bundle bundle = new Bundle();
			ArrayList<String> curlist = new ArrayList<String>();
			for (int index = 0; index < list.size(); index++) {
				String strTxt = (String) (list.get(index)).get("txt");
				curlist.add(strTxt);
			}

			bundle.putInt("cur_index", position);
			bundle.putStringArrayList("cur_list", curlist);
			bundle.putBoolean("deletable", true);
			Intent localIntent = new Intent(AddSpotImageActivity.this,
					AlbumViewSmart.class);
			localIntent.putExtras(bundle);
			startActivity(localIntent);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Decodes strSrc scaled by width through ImageUtil and writes it to strDest as JPEG at quality
	 * 100, creating parent folders; if decoding yields null nothing is written, other exceptions
	 * are swallowed, and the stream is closed in finally.
	 */
	public static void doThumbnail(String strSrc, String strDest,
			int iSampleSize, int width, int height) {
		FileOutputStream fos = null;
		try {
			Bitmap mbitmap = ImageUtil.getBitmapFromLargeWidth(strSrc, width);

			if (mbitmap == null) {
				return;
			}

			File fDest = new File(strDest);
			if (!fDest.getParentFile().exists()) {
				fDest.getParentFile().mkdirs();
			}

			fos = new FileOutputStream(fDest);
			mbitmap.compress(CompressFormat.JPEG, 100, fos);

			fos.flush();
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

	private void dismissInfoDialog() {
		if (mInfoDialog != null) {
			mInfoDialog.dismiss();
		}
	}

	/**
	 * BitmapFactory.decodeResource applies the resource's density scaling, so the size read from
	 * it depends on the device.
	 */
	public static Bitmap getBitmapFromResources(Activity act, int resId) {
		Resources res = act.getResources();
		Bitmap bmp = BitmapFactory.decodeResource(res, resId);

		return bmp;
	}

	/**
	 * Listens for "Upload_Broadcast"; the receiver is unregistered in onDestroy.
	 */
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

			if (action.equals("Upload_Broadcast")) {
				// Event type 259 shows the submit-success toast and closes the activity through
				// the handler; other types are ignored.
				int id = intent.getIntExtra("Upload_Event_Type", 0);
				switch (id) {
				case 259:
					String strTmp = getResources().getString(
							R.string.txt_submit_success);
					Toast.makeText(AddSpotImageActivity.this, strTmp,
							Toast.LENGTH_SHORT).show();
					handler.sendEmptyMessage(HIDE_PROGRESS);
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {

		// Failures while unregistering are printed and do not stop super.onDestroy.
		if (bReceiver != null) {
			try {
				unregisterReceiver(bReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to the previous step via BackPressed; super.onKeyDown is not called
		// for any key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			BackPressed();
		}
		return false;
	}

	private void startCamera(Context mContext) {
		Log.v("test", "BaseTools.getPhoneModel()="
				+ BaseTools.getPhoneModel());

		// The speak-service status is set to true before the native camera opens and set to false
		// again when the camera returns cancelled.
		FloatWindowService.setSpeakServiceStatus(true, "startCamera");
		CameraUtil.startCameraNative(mContext);

	}

	private String strCurCameraFileDest;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		Log.e("test", "camera return requestCode:  " + requestCode);
		Log.e("test", "camera return resultCode:  " + resultCode);

		String strSaveImgPath = "";
		switch (requestCode) {

		// Request code 10022 is the only one handled; any other code leaves strSaveImgPath empty.
		case 10022:
			MyApp.saveLog("CameraLibNative() called back resultCode="
					+ resultCode, "camera.log");
			// resultCode 0 is RESULT_CANCELED: returning here skips the restart at the end, so
			// cancelling ends the repeated camera loop.
			if (resultCode == 0) {
				// 如果退出相机则打开语音服务
				FloatWindowService.setSpeakServiceStatus(false,
						"CameraUtil.CAMERA_REQUEST_NATIVE");
				return;
			}
			try {
				FileUtil.createFolders(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
				// A timestamp name gives the compressed copy a unique temporary path before it is
				// renamed by its MD5.
				strSaveImgPath = DefinitionAdv.SUMMERPALACE_TEMP_PATH
						+ System.currentTimeMillis() + ".jpg";
				// 压缩图片后保存到新文件
				CameraUtil.processImg(strSaveImgPath, 1440);

				String strImgOriginal = CameraUtil.getCurrentImgPath();
				File fImgOriginal = new File(strImgOriginal);
				// The original capture, not the compressed copy, is scanned into the media store.
				MyApp.scanfile(fImgOriginal);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

		// With an empty path cameraProcess adds nothing, yet the toast still shows and the camera
		// is reopened.
		cameraProcess(strSaveImgPath);
		Toast.makeText(this,
				getResources().getString(R.string.txt_photo_success),
				Toast.LENGTH_SHORT).show();
		// 配合自动拍照
		startCamera(AddSpotImageActivity.this);

	}

	/**
	 * Renames the new file to the MD5 of its contents, so the same image always maps to the same
	 * name, then appends it to list and widens the grid.
	 */
	private void cameraProcess(String strSaveImgPath) {
		if (FileUtil.fileExist(strSaveImgPath)) {
			File file = new File(strSaveImgPath);
			// 计算照片md5
			String strImageMd5 = MD5Util.getFileMD5(file);
			// 生成照片存储路径
			strCurCameraFileDest = DefinitionAdv.SUMMERPALACE_TEMP_PATH
					+ strImageMd5 + ".jpg";
			if (file.exists()) {
				try {
					// A failed move is only printed, and the entry is still added with the MD5
					// path.
					FileUtil.moveFile(strSaveImgPath, strCurCameraFileDest);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.v("test", "strSaveImgPath = " + strSaveImgPath);
				Log.v("test", "strCurCameraFileDest = " + strCurCameraFileDest);

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("txt", strCurCameraFileDest);
				list.add(map);
				// Same width formula as initview, e.g. 3 photos with itemWidth 316 give 316 * 4 =
				// 1264 px, and the column count is raised to keep the grid a single row.
				params.width = (spacingWidth + itemWidth) * (list.size() + 1);
				listView.setNumColumns(list.size() + 1);
				listView.setLayoutParams(params);
				handler.sendEmptyMessage(0);
			}
		}
	}
}

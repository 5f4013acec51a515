package com.alnora.gzhgspb;

import android.app.ProgressDialog;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.gzhgspb.happytour.GalleryWidget.BaseImgActivity;
import com.alnora.gzhgspb.happytour.GalleryWidget.BasePagerAdapter;
import com.alnora.gzhgspb.happytour.GalleryWidget.GalleryViewPager;
import com.alnora.gzhgspb.happytour.GalleryWidget.ResourcesObject;
import com.alnora.gzhgspb.happytour.GalleryWidget.UrlPagerAdapter;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.touch.PhotoViewAttacher;
import com.alnora.gzhgspb.happytour.touch.UrlTouchImageView;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.FileHandler;
import com.alnora.gzhgspb.happytour.utils.ImageUtil;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AlbumViewSmart extends BaseImgActivity {

	private static final String TAG = "AlbumViewSmart";
	private ImageButton btnPrev;
	private ImageButton btnNext;
	private Button btn_delete;
	private TextView tvTitle;
	private TextView tvIndiceInfo;
	private PhotoViewAttacher mAttacher;

	private ArrayList<String> list;
	private String imgRoot; // URL下载地址

	private ProgressDialog progressDialog;

	private int miTotalNum;
	private int miCurIndex;

	private GestureDetector mGestureDetector;
	private MyHandler myHandler;

	private boolean deletable = false;
	ImageButton menu_back;

	static RelativeLayout btn_layout_top;
	static LinearLayout txt_information;
	GalleryViewPager viewPager;
	List<ResourcesObject> resourceItems = new ArrayList<ResourcesObject>();
	TextView tv_spot_name;
	TextView tv_details;
	int textheight;
	String filename = "";
	String titlename = "";

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UrlTouchImageView.cancelTask();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("test", "AlbumViewSmart onCreate");
		DefinitionAdv.intentjudge = false;
		setContentView(R.layout.image_brief);

		menu_back = (ImageButton) findViewById(R.id.menu_back);
		menu_back.setOnClickListener(new View.OnClickListener() {
			// 捕获菜单点击
			@Override
			public void onClick(View v) {
				finish();
				exitActivityAnimation();
			}
		});

		btn_layout_top = (RelativeLayout) findViewById(R.id.btn_layout_top);
		txt_information = (LinearLayout) findViewById(R.id.txt_information);
		tv_spot_name = (TextView) findViewById(R.id.tv_spot_name);
		tv_details = (TextView) findViewById(R.id.tv_details);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.title_loading));

		viewPager = (GalleryViewPager) findViewById(R.id.testViewPager);

		textheight = AlbumView.getFontHeight(getResources().getDimension(R.dimen.main_info_2_fontsize)) + AlbumView.getFontHeight(getResources().getDimension(R.dimen.main_info_3_fontsize) * 5f);
		android.view.ViewGroup.LayoutParams lp = txt_information.getLayoutParams();
		lp.height = textheight;

		tvTitle = (TextView) findViewById(R.id.brief_title);
		new SlideGesture();
		myHandler = new MyHandler();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			miCurIndex = bundle.getInt("cur_index", 0);
			imgRoot = "";
			list = bundle.getStringArrayList("cur_list");
			miTotalNum = list == null ? 0 : list.size();
			Log.v(TAG, "miTotalNum = " + miTotalNum + " miCurIndex = " + miCurIndex);
			if (list == null || list.size() == 0) {
				finish();

			}

			deletable = bundle.getBoolean("deletable", false);
			titlename = bundle.getString("titlename");
			filename = bundle.getString("spot_brif_file");
		} else {
			finish();
		}
		if (titlename != null)
			tv_spot_name.setText(titlename);
		if (filename != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					sendMessage(1001);
				}
			}).start();
		}
		tvIndiceInfo = (TextView) findViewById(R.id.tv_countinfo);
		tvIndiceInfo.setText(miCurIndex + 1 + "/" + miTotalNum);

		for (int i = 0; i < miTotalNum; i++) {
			ResourcesObject resourceObj = new ResourcesObject();
			resourceObj.smallLocalPath = list.get(i);
			resourceObj.largeLocalPath = list.get(i);
			Log.v("test", "bigurl.get(i):" + imgRoot + list.get(i));
			resourceObj.downUrl = imgRoot + list.get(i);
			resourceItems.add(resourceObj);
		}

		UrlPagerAdapter urlpagerAdapter = new UrlPagerAdapter(this, resourceItems);
		urlpagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {

			@Override
			public void onItemChange(int currentPosition) {
				miCurIndex = currentPosition;
				onUpdateView();
			}
		});
		viewPager.setAdapter(urlpagerAdapter);
		viewPager.setCurrentItem(miCurIndex);

		onUpdateView();
	}

	public class SlideGesture implements GestureDetector.OnGestureListener {
		private static final int SLIDE_MIN_DISTANCE = 30;
		private static final int SLIDE_THRESHOLD_VELOCITY = 50;

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if ((e1.getX() - e2.getX()) > SLIDE_MIN_DISTANCE && Math.abs(velocityX) > SLIDE_THRESHOLD_VELOCITY) {
				myHandler.sendEmptyMessage(MyHandler.NEXT_IMG);
			} else if ((e2.getX() - e1.getX()) > SLIDE_MIN_DISTANCE && Math.abs(velocityX) > SLIDE_THRESHOLD_VELOCITY) {
				myHandler.sendEmptyMessage(MyHandler.PREV_IMG);
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}

	}

	public static void setappear() {
		if (txt_information.getVisibility() == View.VISIBLE) {
			toptwoanimation(false);
		} else {
			txt_information.setVisibility(View.VISIBLE);
			btn_layout_top.setVisibility(View.VISIBLE);
			toptwoanimation(true);
		}
	}

	private static void toptwoanimation(boolean statiu) {
		Interpolator interpolator = AnimationUtils.loadInterpolator(MyApp.getInstance(), android.R.anim.accelerate_decelerate_interpolator);

		AnimationSet anminiSet = new AnimationSet(true);

		anminiSet.setInterpolator(interpolator);

		AnimationSet animiSet2 = new AnimationSet(true);
		animiSet2.setInterpolator(interpolator);

		TranslateAnimation mytranslateAnimation = null;
		TranslateAnimation mytranslateAnimation2 = null;
		if (statiu) {
			mytranslateAnimation = new TranslateAnimation(0, 0, txt_information.getHeight(), 0);
			mytranslateAnimation2 = new TranslateAnimation(0, 0, -btn_layout_top.getHeight(), 0);
		} else {
			mytranslateAnimation = new TranslateAnimation(0, 0, 0, txt_information.getHeight());
			mytranslateAnimation2 = new TranslateAnimation(0, 0, 0, -btn_layout_top.getHeight());

		}

		anminiSet.setDuration(800);

		animiSet2.setDuration(800);

		anminiSet.addAnimation(mytranslateAnimation);

		animiSet2.addAnimation(mytranslateAnimation2);

		if (!statiu) {
			anminiSet.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					txt_information.setVisibility(View.INVISIBLE);
					txt_information.clearAnimation();
				}
			});

			animiSet2.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					btn_layout_top.setVisibility(View.INVISIBLE);
					btn_layout_top.clearAnimation();
				}
			});
		}

		txt_information.startAnimation(anminiSet);
		btn_layout_top.startAnimation(animiSet2);
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				String contentText = FileHandler.getFileContent(filename);
				tv_details.setText(contentText);
				break;

			default:
				break;
			}
		}

	};

	private void sendMessage(int id) {
		Message msg = handler.obtainMessage();
		msg.what = id;
		handler.sendMessage(msg);
	}

	public class MyHandler extends Handler {
		public final static int PREV_IMG = 1;
		public final static int NEXT_IMG = 2;

		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				switch (msg.what) {
				case PREV_IMG:
					onPrevImage();
					break;

				case NEXT_IMG:
					onNextImage();
					break;

				default:
					break;
				}
			}
		}
	}

	protected void onPrevImage() {

		--miCurIndex;
		if (miCurIndex < 0)
			miCurIndex = 0;

		if (miCurIndex >= 0 && miCurIndex < miTotalNum) {
			setImage();
			tvIndiceInfo.setText("" + (miCurIndex + 1) + "/" + miTotalNum);
		}

		onUpdateView();
	}

	protected void onNextImage() {
		++miCurIndex;

		if (miCurIndex >= list.size())
			miCurIndex = list.size() - 1;

		if (miCurIndex >= 0 && miCurIndex < miTotalNum) {
			setImage();
			tvIndiceInfo.setText("" + (miCurIndex + 1) + "/" + miTotalNum);
		}

		onUpdateView();
	}

	protected void setImage() {

		if (miCurIndex >= 0 && miCurIndex < miTotalNum) {

			String strTmp = list.get(miCurIndex);
			if (FileUtil.fileExist(strTmp)) {
				System.out.println("385AlbumView_strTmp:" + strTmp);
				ImageUtil.getBitmapFromLargeWidth(strTmp, DefinitionAdv.getScreenWidth());

				mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
				mAttacher.setOnPhotoTapListener(new PhotoTapListener());
				mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				String strURl = imgRoot + list.get(miCurIndex);
				System.out.println("strURl:" + strURl);
				ImageAsynTask task = new ImageAsynTask(strURl);
				task.execute();
			}

		} else {
			return;
		}

	}

	protected void onUpdateView() {

		tvIndiceInfo.setText(miCurIndex + 1 + "/" + miTotalNum);
	}

	private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {

		@Override
		public void onMatrixChanged(RectF rect) {
		}
	}

	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			float xPercentage = x * 100f;
			float yPercentage = y * 100f;
		}
	}

	public static Drawable loadImage(final String url) {
		Log.e("test", "loadImage:" + url);
		Drawable drawable = null;
		try {
			drawable = Drawable.createFromStream(new URL(url).openStream(), "");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return drawable;
	}

	private class ImageAsynTask extends AsyncTask<Void, Void, Drawable> {

		private String url;

		public ImageAsynTask(String strurl) {
			url = strurl;
		}

		@Override
		protected Drawable doInBackground(Void... params) {
			return loadImage(url);
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			progressDialog.show();

		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
			mAttacher.setOnPhotoTapListener(new PhotoTapListener());
			mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}

	}
}

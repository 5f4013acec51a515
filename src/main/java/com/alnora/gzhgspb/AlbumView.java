package com.alnora.gzhgspb;

import android.app.ProgressDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.SceneObject;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.GalleryWidget.BaseImgActivity;
import com.alnora.gzhgspb.happytour.GalleryWidget.BasePagerAdapter;
import com.alnora.gzhgspb.happytour.GalleryWidget.GalleryViewPager;
import com.alnora.gzhgspb.happytour.GalleryWidget.ResourcesObject;
import com.alnora.gzhgspb.happytour.GalleryWidget.UrlPagerAdapter;
import com.alnora.gzhgspb.happytour.touch.PhotoViewAttacher;
import com.alnora.gzhgspb.happytour.touch.UrlTouchImageView;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumView extends BaseImgActivity {

	private static final String TAG = "AlbumView";
	private ImageButton btnPrev;
	private ImageButton btnNext;
	private TextView tvTitle;
	private TextView tvIndiceInfo;
	private ImageView ivLargeImage;
	private PhotoViewAttacher mAttacher;

	private ArrayList<String> list;
	private String imgRoot; // URL下载地址
	private String imgPath; // 加载的本地路径

	private ProgressDialog progressDialog;

	private int miTotalNum;
	private int miCurIndex;

	private GestureDetector mGestureDetector;

	ImageButton menu_back;

	static RelativeLayout btn_layout_top;
	public static LinearLayout txt_information;
	GalleryViewPager viewPager;
	List<ResourcesObject> resourceItems = new ArrayList<ResourcesObject>();
	TextView tv_spot_name;
	TextView tv_details;
	int textheight;

	String titlename = "";

	private int tourId = -1;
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
		Log.e("test", "AlbumView onCreate");
		DefinitionAdv.intentjudge = true;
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

		textheight = getFontHeight(getResources().getDimension(R.dimen.main_info_2_fontsize)) + getFontHeight(getResources().getDimension(R.dimen.main_info_3_fontsize) * 5f);
		android.view.ViewGroup.LayoutParams lp = txt_information.getLayoutParams();
		lp.height = textheight;
		tvTitle = (TextView) findViewById(R.id.brief_title);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			miCurIndex = bundle.getInt("cur_index", 0);
			imgPath = bundle.getString("cur_imgdir");
			imgRoot = bundle.getString("cur_imgroot");
			list = bundle.getStringArrayList("cur_list");
			titlename = bundle.getString("titlename");
			tourId = bundle.getInt("cur_name", -1);
			miTotalNum = list.size();
		} else {
			finish();
			exitActivityAnimation();
		}
		if (titlename != null)
			tv_spot_name.setText(titlename);
		
		if(tourId != -1) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					sendMessage(1001);
				}
			}).start();
		}
		tvIndiceInfo = (TextView) findViewById(R.id.tv_countinfo);
		ivLargeImage = (ImageView) findViewById(R.id.iv_brief_image);
		tvIndiceInfo.setText(miCurIndex + 1 + "/" + miTotalNum);

		for (int i = 0; i < miTotalNum; i++) {
			ResourcesObject resourceObj = new ResourcesObject();
			if (new File(list.get(i)).exists()) {
				resourceObj.smallLocalPath = list.get(i);
				resourceObj.largeLocalPath = list.get(i);
				resourceObj.downUrl = list.get(i);
			} else {
				resourceObj.smallLocalPath = imgPath + list.get(i);
				resourceObj.largeLocalPath = imgPath + list.get(i);
				resourceObj.downUrl = imgRoot + list.get(i);
			}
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

	public static int getFontHeight(float fontSize) {
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent) + 4;
	}

	public static void setappear() {
		if (txt_information.getVisibility() == View.VISIBLE) {
			toptwoanimation(false);
		} else {
			btn_layout_top.setVisibility(View.VISIBLE);
			txt_information.setVisibility(View.VISIBLE);
			toptwoanimation(true);
		}
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				ITourData td = TourDataTool.getTourDataForId(
						TourDataTool.allSpotCacheList, tourId);
				if (td != null) {
					if (td instanceof SpotPlace) {
						SpotPlace sp = (SpotPlace) td;
						tv_details.setText(sp.getSpotContext());
					} else if (td instanceof SceneObject) {
						SceneObject so = (SceneObject) td;
						tv_details.setText(so.getDesc());
					}
				}
				break;

			default:
				break;
			}
		}

	};
	
	private void sendMessage(int id) {
		android.os.Message msg = handler.obtainMessage();
		msg.what = id;
		handler.sendMessage(msg);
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

	protected void onUpdateView() {

		tvIndiceInfo.setText(miCurIndex + 1 + "/" + miTotalNum);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mAttacher != null)
			mAttacher.cleanup();
	}

}

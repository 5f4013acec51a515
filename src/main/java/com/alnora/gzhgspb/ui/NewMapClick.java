/*
 * Drives a pop-up menu over a map selection: a main image button, play, detail, guide and
 * calibration buttons and a name label, all looked up from the activity's layout on construction.
 * show stores the selected ITourData, enables or disables each button by the item's type, loads
 * its thumbnail and scales the buttons in. Any button click, or a tap on the background, scales
 * them out through hide and reports the stored item with one of the MapClickState codes to the
 * listener. The lock flags keep a running animation from being restarted, and the hide flags keep
 * chosen buttons out of the menu. If the view lookup failed, later show, hide, doUp and doReset
 * calls stop before touching the buttons.
 */
package com.alnora.gzhgspb.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.CityObject;
import com.alnora.gzhgspb.data.CountryObject;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.SceneObject;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.data.SubObject;
import com.alnora.gzhgspb.happytour.utils.DensityUtil;
import com.alnora.gzhgspb.image.ImageDownLoader;
import com.alnora.gzhgspb.image.RoundedImageView;

import java.io.File;

public class NewMapClick {
	/**
	 * State codes passed to the listener: Enter from the main image, Play, Detail from the more
	 * button, Guide, Calib, and Close from a tap on the background.
	 */
	public static final int MapClickState_Play = 1;
	public static final int MapClickState_Enter = 2;
	public static final int MapClickState_Detail = 3;
	public static final int MapClickState_Close = 4;
	public static final int MapClickState_Guide = 5;
	public static final int MapClickState_Calib = 6;

	private Button btn_calib;
	private Button btn_guide;
	private RoundedImageView btn_main;
	private Button btn_play;
	private Button btn_more;
	private LinearLayout ll_main_bg;
	private TextView txt_enter;
	private AlwaysMarqueeScrollView txt_name;
	private Activity activity;
	/**
	 * These flags are only ever set, never cleared here; isHideGuide, isHideCalib and isHideDetail
	 * keep show and the end of the show animation from bringing those buttons back, while
	 * isHideEnter only affects whether the main image is enabled.
	 */
	private boolean isHideGuide = false;
	private boolean isHideCalib = false;
	private boolean isHideDetail = false;
	private boolean isHideEnter = false;

	public static interface OnMapClickStateChangedListener {
		public void onMapClickStateChanged(ITourData td, int newState);
	}
	
	public OnMapClickStateChangedListener mOnMapClickStateChangedListener = null;

	public void setListener(OnMapClickStateChangedListener l) {
		mOnMapClickStateChangedListener = l;
	}
	
	/**
	 * Reloads the thumbnail only when the passed item has the same tour id as the one currently
	 * shown, so a late image for a different item is ignored; the path read is the current item's.
	 */
	public void resetImage(ITourData newTd) {
		if(newTd != null && td != null) {
			if(newTd.getTourId() == td.getTourId()) {
				String path = td.getThumbPath();
				File file = new File(path);
				if(file.exists()) {
					Bitmap bitmap = ImageDownLoader.getInstance().showCacheBitmap(path);
					if(bitmap != null) btn_main.setImageBitmap(bitmap);
				}
			}
		}
	}
	
	/**
	 * Takes effect on the next show, where scene, sub, city and country items then get no enter
	 * text and a disabled main image even when they have spots.
	 */
	public void hideEnter() {
		isHideEnter = true;
	}
	
	/**
	 * Hides the button right away if the views were found; the flag also keeps later show calls
	 * from animating or revealing it.
	 */
	public void hideGuide() {
		isHideGuide = true;
		if(btn_guide != null) btn_guide.setVisibility(View.GONE);
	}

	public void hideCalib() {
		isHideCalib = true;
		if(btn_calib != null) btn_calib.setVisibility(View.GONE);
	}

	public void hideDetail() {
		isHideDetail = true;
		if(btn_more != null) btn_more.setVisibility(View.GONE);
	}

	/**
	 * Each animation object is shared by all the menu views; its listener sets the final
	 * visibility and the matching lock flag.
	 */
	ScaleAnimation showAction;
	ScaleAnimation hideAction;

	public NewMapClick(Activity activity) {
		this.activity = activity;
		init();
	}
	
	/**
	 * Set when any lookup or setup step in init throws, e.g. a missing view making a setAllCaps
	 * call fail; later calls then return early.
	 */
	private boolean getViewFailed = false;

	private void init() {
		try {
			// The views must already be in the activity's content view when this object is
			// constructed, since they are looked up only once here.
			ll_main_bg = (LinearLayout) activity.findViewById(R.id.ll_main_bg);
			btn_main = (RoundedImageView) activity.findViewById(R.id.btn_main);
			btn_play = (Button) activity.findViewById(R.id.btn_play);
			btn_play.setAllCaps(false);
			btn_more = (Button) activity.findViewById(R.id.btn_more);
			btn_more.setAllCaps(false);
			btn_guide = (Button) activity.findViewById(R.id.btn_guide);
			btn_guide.setAllCaps(false);
			btn_calib = (Button) activity.findViewById(R.id.btn_calib);
			btn_calib.setAllCaps(false);
			txt_enter = (TextView) activity.findViewById(R.id.txt_enter);
			txt_name = (AlwaysMarqueeScrollView) activity.findViewById(R.id.txt_name);
			btn_main.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hide();
					if (mOnMapClickStateChangedListener != null) {
						MyApp.saveLog("mNewMapClick.show called", "markerClick.log");
						mOnMapClickStateChangedListener.onMapClickStateChanged(
								td, MapClickState_Enter);
					}
				}
			});

			btn_play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hide();
					if (mOnMapClickStateChangedListener != null) {
						mOnMapClickStateChangedListener.onMapClickStateChanged(
								td, MapClickState_Play);
					}
				}
			});

			btn_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hide();
					if (mOnMapClickStateChangedListener != null) {
						mOnMapClickStateChangedListener.onMapClickStateChanged(
								td, MapClickState_Detail);
					}
				}
			});
			
			btn_guide.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hide();
					if (mOnMapClickStateChangedListener != null) {
						mOnMapClickStateChangedListener.onMapClickStateChanged(
								td, MapClickState_Guide);
					}
				}
			});
			
			btn_calib.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hide();
					if (mOnMapClickStateChangedListener != null) {
						mOnMapClickStateChangedListener.onMapClickStateChanged(
								td, MapClickState_Calib);
					}
				}
			});
			
			ll_main_bg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hide();
					if (mOnMapClickStateChangedListener != null) {
						mOnMapClickStateChangedListener.onMapClickStateChanged(
								td, MapClickState_Close);
					}
				}
			});

			// Scales from 0 to 1 around each view's centre over 500 ms; the buttons become visible
			// only in onAnimationEnd, while show sets ll_main_bg visible right away.
			showAction = new ScaleAnimation(0, 1, 0, 1,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			showAction.setDuration(500);
			showAction.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					showAnmiLock = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					ll_main_bg.setVisibility(View.VISIBLE);
					btn_main.setVisibility(View.VISIBLE);
					btn_play.setVisibility(View.VISIBLE);
					if(!isHideDetail) btn_more.setVisibility(View.VISIBLE);
					if(!isHideGuide) btn_guide.setVisibility(View.VISIBLE);
					if(!isHideCalib) btn_calib.setVisibility(View.VISIBLE);
					showAnmiLock = false;
				}
			});

			hideAction = new ScaleAnimation(1, 0, 1, 0,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			hideAction.setDuration(500);
			hideAction.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					hideAnmiLock = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Every button goes GONE here, including ones that hide did not animate
					// because their hide flag is set.
					ll_main_bg.setVisibility(View.GONE);
					btn_main.setVisibility(View.GONE);
					btn_play.setVisibility(View.GONE);
					btn_more.setVisibility(View.GONE);
					btn_guide.setVisibility(View.GONE);
					btn_calib.setVisibility(View.GONE);
					hideAnmiLock = false;
				}
			});
			// Runs the hide animation once so the menu ends up GONE before the first show.
			hide();
		} catch(Exception e) {
			e.printStackTrace();
			getViewFailed = true;
		}
	}

	/**
	 * The item last passed to show; button clicks report it, so it stays the clicked item until
	 * the next show call.
	 */
	ITourData td = null;
	boolean showAnmiLock = false;
	boolean hideAnmiLock = false;

	/**
	 * The item is stored and the name label filled before any early return, so even when show
	 * returns early, clicks and resetImage use the new item.
	 */
	public void show(ITourData td) {
		this.td = td;
		if(td == null) {
			MyApp.saveLog("mNewMapClick.show td is null", "markerClick.log");
		} else {
			MyApp.saveLog("mNewMapClick.show called " + td.getTourName(), "markerClick.log");
		}

		Log.e("show", "show "+(td != null ? td.getTourName() : null));

		// 如果选中对象即为当前主导览对象（类型13），则不响应
		ITourData itMain = MyApp.getInstance().getMainTourData("autoRoutePlayMode");
		if(td != null && itMain != null) {
			MyApp.saveLog("mNewMapClick.show called " + td.getTourId() + " " + itMain.getTourId(), "markerClick.log");
			// Tapping the item that is the current main tour with tour type 13 leaves the menu
			// unchanged.
			if(td.getTourId() == itMain.getTourId() && itMain.getTourType() == 13) {
				return;
			}
		}
		
		if(txt_name != null && td != null) {
			String strEnterName = td.getTourName();
			if(td instanceof SpotPlace) {
				SpotPlace sp = (SpotPlace)td;
				if(sp.complex_num > 0) {
					// A SpotPlace with complex_num above 0 gets a second line built from
					// include_some_extension with that count, e.g. complex_num 3 puts 3 into the
					// format string.
					String strExt = String.format(activity.getResources().getString(R.string.include_some_extension), sp.complex_num);
					strEnterName += "\r\n";
					strEnterName += strExt;
				}
			}
			
			txt_name.setText(strEnterName);
		}
		
		if(getViewFailed) {
			// 显示View失败
			// 直接返回
			return;
		}
		
		// While the show animation runs, a new show only updates td and the name and does not
		// restart it.
		if (showAnmiLock) {
			return;
		}
		// The old thumbnail is cleared first, so a missing or uncached file leaves the image empty
		// instead of showing the previous item.
		btn_main.setImageBitmap(null);

		if (td != null) {
			btn_play.setEnabled(true);
			btn_play.setBackgroundResource(R.drawable.rowplay);
			btn_more.setEnabled(true);
			btn_more.setBackgroundResource(R.drawable.rowinfo);
			
			btn_guide.setEnabled(true);
			btn_guide.setBackgroundResource(R.drawable.rowguide);
			
			btn_calib.setEnabled(true);
			btn_calib.setBackgroundResource(R.drawable.rowcalib);
			
			String path = td.getThumbPath();
			File file = new File(path);
			if(file.exists()) {
				Bitmap bitmap = ImageDownLoader.getInstance().showCacheBitmap(path);
				if(bitmap != null) btn_main.setImageBitmap(bitmap);
			}
			
			// Scene, sub, city and country items enable the main image only when they have at
			// least one spot and hideEnter was not called; any other type starts with it disabled.
			if (td instanceof SceneObject || 
				td instanceof SubObject || 
				td instanceof CityObject || 
				td instanceof CountryObject) {
				
				String strEnter = activity.getResources().getString(R.string.enter_scene_detail);
				if ((td.getSpotNum() > 0) && !isHideEnter) {
					txt_enter.setText(strEnter);
					btn_main.setEnabled(true);
				} else {
					txt_enter.setText("");
					btn_main.setEnabled(false);
				}
			} else {
				txt_enter.setText("");
				btn_main.setEnabled(false);
				
				// SpotPlace items re-enable the main image with the enter text, and a data type
				// above 105 disables the detail button while keeping the same background.
				if(td instanceof SpotPlace) {
					SpotPlace sp = (SpotPlace)td;
					if (sp.getTourDataType() > 105) {
						btn_more.setEnabled(false);
						btn_more.setBackgroundResource(R.drawable.rowinfo);
					} else {
						btn_more.setEnabled(true);
						btn_more.setBackgroundResource(R.drawable.rowinfo);
					}

					String strEnter = activity.getResources().getString(R.string.enter_scene_detail);
					txt_enter.setText(strEnter);
					btn_main.setEnabled(true);
				}
			}
			if(td instanceof SubObject) {
				SubObject subObj = (SubObject)td;
				// A SubObject with object_type_id 100 gets all four action buttons disabled with
				// the same background as a null item, overriding the settings above.
				if(subObj.object_type_id == 100) {
					btn_play.setEnabled(false);
					btn_play.setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);
					
					btn_more.setEnabled(false);
					btn_more.setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);
					
					btn_guide.setEnabled(false);
					btn_guide.setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);

					btn_calib.setEnabled(false);
					btn_calib.setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);
				}
			}
		} else {
			// A null item still opens the menu, but all four action buttons are disabled.
			btn_play.setEnabled(false);
			btn_play.setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);

			btn_more.setEnabled(false);
			btn_more.setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);
			
			btn_guide.setEnabled(false);
			btn_guide.setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);

			btn_calib.setEnabled(false);
			btn_calib.setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);
		}
		// The background is made visible at once so isVisible reports true during the animation;
		// the name label is animated, but its visibility is never changed here.
		ll_main_bg.setVisibility(View.VISIBLE);
		btn_main.startAnimation(showAction);
		btn_play.startAnimation(showAction);
		if(!isHideDetail) btn_more.startAnimation(showAction);
		if(!isHideCalib) btn_calib.startAnimation(showAction);
		if(!isHideGuide) btn_guide.startAnimation(showAction);
		txt_name.startAnimation(showAction);
	}

	public void hide() {
		if(getViewFailed) {
			// 显示View失败
			// 直接返回
			return;
		}
		
		// While a hide animation runs, further hide calls return here without starting anything or
		// clearing the texts again.
		if (hideAnmiLock) {
			return;
		}
		btn_main.startAnimation(hideAction);
		btn_play.startAnimation(hideAction);
		if(!isHideDetail) btn_more.startAnimation(hideAction);
		if(!isHideCalib) btn_calib.startAnimation(hideAction);
		if(!isHideGuide) btn_guide.startAnimation(hideAction);
		// Texts are cleared at once, before the animation ends; ll_main_bg stays visible until
		// hideAction finishes, so isVisible is still true meanwhile.
		txt_enter.setText("");
		txt_name.setText("");
	}

	public boolean isVisible() {
		return ll_main_bg.getVisibility() == View.VISIBLE;
	}
	
	private boolean isUp = false;

	/**
	 * Passes 48 dp, converted to pixels, to move only once; repeated calls do nothing until
	 * doReset clears isUp, and the view argument is only checked for null.
	 */
	public void doUp(View view) {
		// 显示View失败
		if(getViewFailed) return;

		if(isUp) return;
		if(view == null) return;
		int height = DensityUtil.dip2px(activity, 48);
		move(height);
		isUp = true;
	}
	
	/**
	 * Always passes 0 to move and clears isUp, whether or not doUp ran.
	 */
	public void doReset() {
		// 显示View失败
		if(getViewFailed) return;
		
		move(0);
		isUp = false;
	}
	
	private void move(int height) {
	}
}

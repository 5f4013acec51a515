/*
 * Shows a tour map built from a floor-plan image in the app's assets, with spots the user can tap
 * to open an info card, start audio or open details. It also offers a route picker, a play-history
 * list and an auto-play toggle, and can locate the user on the map. A Timer started in onResume
 * posts code 1012 every 1.5 s to the main-thread handler, which checks Bluetooth or GPS state and
 * shows prompts. A broadcast receiver reacts to marker redraws, location updates, TTS errors,
 * image downloads and Bluetooth changes. Shared state passes through selectObject, mRouteList with
 * lastTourLineName, and the GlobalParam and GuideManager singletons. onCreate wires everything in
 * a fixed order, and onDestroy cancels the timer and detaches the listeners.
 */
package com.alnora.gzhgspb.bcui;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.beacon.iBeaconLocation;
import com.alnora.gzhgspb.beacon.iImageMapSpot;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.Route;
import com.alnora.gzhgspb.data.SubObject;
import com.alnora.gzhgspb.data.TourDataBase;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.floatwindow.FenceTool;
import com.alnora.gzhgspb.floatwindow.FloatWindowService;
import com.alnora.gzhgspb.happytour.map.utils.GeoUtils;
import com.alnora.gzhgspb.happytour.utils.BlueToothUtil;
import com.alnora.gzhgspb.happytour.utils.CameraUtil;
import com.alnora.gzhgspb.happytour.utils.CreateDialogUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.DensityUtil;
import com.alnora.gzhgspb.happytour.utils.OtherAppUtil;
import com.alnora.gzhgspb.happytour.utils.OtherUtil;
import com.alnora.gzhgspb.happytour.utils.RingPlayer;
import com.alnora.gzhgspb.map.popupwindow.SelectSpotLinePopupWindowBCImage;
import com.alnora.gzhgspb.map.popupwindow.TTSPlayedPopupWindowBCImage;
import com.alnora.gzhgspb.rangeaudio.PointTag;
import com.alnora.gzhgspb.runnable.RouteCheckRunnable;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.total.widget.DialogPlus;
import com.alnora.gzhgspb.total.widget.DialogPlusSpotDetail;
import com.alnora.gzhgspb.total.widget.DialogPlusUtil;
import com.alnora.gzhgspb.trace.DateUtil;
import com.alnora.gzhgspb.trace.TracePoint;
import com.alnora.gzhgspb.tts.AudioPlayBase;
import com.alnora.gzhgspb.tts.AudioProcessInfo;
import com.alnora.gzhgspb.tts.TtsService;
import com.alnora.gzhgspb.ui.NewMapClick;
import com.alnora.gzhgspb.util.CommonActivity;
import com.alnora.gzhgspb.util.GuideManager;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 *  蓝牙信标地图界面
 */
@SuppressLint("HandlerLeak") 
public class BcImageActivity extends CommonActivity implements AudioPlayBase.NewTtsStateChangedListener, CenterToolbar.OnCenterToolbarPressListener,
        TTSPlayedPopupWindowBCImage.OnPlayedItemPressListener, SelectSpotLinePopupWindowBCImage.OnSpotRouteSelectedListener {

	/**
	 * Title bar; pressing its center opens the main-scene detail dialog, and its arrow is rotated
	 * up while that dialog is shown and back down when it closes.
	 */
	private CenterToolbar toolbar;
	
	RelativeLayout mainLayout;
	
	private PhotoView mPhotoView = null;
	
	/**
	 * Used only by startDelayedUpdatePhotoView to schedule the coalesced redraw; all message codes
	 * go through handler instead.
	 */
	final Handler mHandler = new Handler();
	
	/**
	 * Wraps a bare message code for handler, so code running on another thread, such as the Timer
	 * task, has its work run on the thread that created handler.
	 */
	private void sendMessage(int id) {
		Message msg = handler.obtainMessage();
		msg.what = id;
		handler.sendMessage(msg);
	}
    /**
     * Created in onResume only while null and cancelled and nulled in onDestroy, so returning to
     * the activity does not start a second schedule.
     */
    Timer timer = null;

	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
				// Code 7 is sent by showProgress; this handler is also given to CameraUtil in
				// startCamera.
				case 7:
					showProgressBar(getResources().getString(R.string.txt_progress_general));
					break;
				case 8:
					hideProgressBar();
					break;
				// Hides any progress bar before opening the dialog that tells the user to allow
				// camera access; both strings are also logged to camera.log.
				case 9:
				{
					hideProgressBar();
					String strContent = getResources().getString(R.string.txt_permission_setting_for_camera);
					String strTitle = getResources().getString(R.string.txt_modify_title);
					MyApp.saveLog("StartCameraWithPermissionCheck strTitle=" + strTitle, "camera.log");
					MyApp.saveLog("StartCameraWithPermissionCheck strContent=" + strContent, "camera.log");
					DialogPlusUtil.createMessageDialog(BcImageActivity.this, strTitle, strContent);
				}
					break;
				case 1009:
					addTracePoint();
					break;
				case 1012:
					// 定时检查GPS或蓝牙状态
					MyApp.saveLog(" CHECKGPSORBLUETOOTH called  FenceTool.isBeaconMode()" + FenceTool.isBeaconMode(), "beaconstatus.txt");
					// The check does nothing in simulator or analog-play mode, or while auto play
					// is off. In beacon mode a Bluetooth status of 0 triggers an enable request
					// and skips the GPS check for that tick. Otherwise processGPS gets the
					// milliseconds since the last GPS fix; for example, now 100000 and last fix
					// 60000 gives 40000.
					if (!GuideManager.getInstance().getIsSimulator() && !GuideManager.getInstance().getIsAnalogPlay())
					{
						long timersNow = DateUtil.getMillis();
						long locationTimer = timersNow - GlobalParam.getInstance().getLastGpsTimer();
						if (GlobalParam.getAppAutoPlay() && !GuideManager.getInstance().getIsSimulator())
						{
							if (FenceTool.isBeaconMode())
							{
								MyApp.saveLog(" bluetooth status =  " + BlueToothUtil.blueToothStatus(), "beaconstatus.txt");
								if (BlueToothUtil.blueToothStatus() == 0)
								{
									BlueToothUtil.enableBlueTooth(BcImageActivity.this);
								}
								else
								{
									processGPS(locationTimer);
								}
							}
							else
							{
								processGPS(locationTimer);
							}
						}
					}
					break;
				// Posted by viewFootEmpty; it clears the progress bar and tells the user there are
				// no footprints to show.
				case 3101:
					hideProgressBar();
					Toast.makeText(BcImageActivity.this, getResources().getString(R.string.txt_footstart_note), Toast.LENGTH_LONG).show();
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The footprint line starts hidden, and GuideManager reads the launching intent's extras
        // before the layout is inflated.
        GuideManager.getInstance().setShowFootLine(false);
		GuideManager.getInstance().initParam(this.getIntent().getExtras(),this);
		setContentView(R.layout.bc_activity_img2);
		toolbar = (CenterToolbar) findViewById(R.id.toolbar);
		// The toolbar must be installed as the action bar before getSupportActionBar can return it
		// for the up arrow.
		setSupportActionBar(toolbar);
		if(getSupportActionBar()!=null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// Both the up arrow and the center press are routed here: the arrow asks before leaving,
		// and the center opens the scene detail dialog.
		toolbar.setOnCenterToolbarPressListener(this);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createExitDialog(); // 返回按钮
			}
		});
		

		// The title comes from the main tour data; when there is none, the title is left as it
		// was.
		ITourData td = MyApp.getInstance().getMainTourData("");
		if(td != null)
		{
			setTitle(td.getTourName());
		}


		// 右边设置按钮
		toolbar.setRightButton(ContextCompat.getDrawable(this, R.drawable.setting_orange));
		toolbar.setRightButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSettingsButtonPress(toolbar, null);
			}
		});

		//无地图数据提示
		ll_exception= (LinearLayout) findViewById(R.id.ll_exception);
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		mPhotoView = (PhotoView) findViewById(R.id.img1);
		mPhotoView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
		// mapClickEvent runs on every tap, even off any spot. On a hit, selectObject becomes the
		// spot's tour data, and the info card opens when both the data and the card exist. The map
		// then pans to the spot's pixel position. Both steps are posted to the view's queue, so
		// they run after the current touch handling.
		mPhotoView.setOnProcessListener(new PhotoView.OnProcessListener() {
			@Override
			public void onClick(iImageMapSpot sp) {
				mapClickEvent();
				if (sp != null) 
		        {
					selectObject = sp.getSpTourData();
					if(selectObject != null && mNewMapClick!=null)
					{							
						mPhotoView.post(new Runnable() {
							@Override
							public void run() {
								mNewMapClick.show(selectObject);
							}
						});
					}
					
					final iImageMapSpot spObj = sp;
					mPhotoView.post(new Runnable() {	
						@Override
						public void run() {
							mPhotoView.moveToMyLocation(spObj.getPixel_x(), spObj.getPixel_y());
						}
					});		
		        }	
			}
		});
		
		// The image size is given before the bitmap. If the asset can't be loaded neither is set,
		// but the view is still enabled.
		Bitmap bitmap = TourDataTool.getImageFromAssetsFile("beacon/base_map.jpg");
		if (bitmap != null) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			mPhotoView.setImageSize(w, h);
			mPhotoView.setImageBitmap(bitmap);
		}
		mPhotoView.enable();
		
        // The map card hides its calibration, guide and enter controls here; its listener below
        // handles the card's play and detail buttons.
        mNewMapClick = new NewMapClick(this);
        mNewMapClick.hideCalib();
        mNewMapClick.hideGuide();
        mNewMapClick.hideEnter();
        mNewMapClick.setListener(new NewMapClick.OnMapClickStateChangedListener() {		
			@Override
			public void onMapClickStateChanged(ITourData td, int type) {
				if(td == null)
				{
					MyApp.saveLog("onMapClickStateChanged called td == null", "markerClick.log");
					MyApp.saveLog("onMapClickStateChanged called td == null", "UncaughtExceptionHandler.txt");
					return;
				}
				selectObject = td;
	        	// A SubObject is swapped for the full cached entry with the same tour id, so play
	        	// and detail act on complete data; if no entry is found, the SubObject is kept.
	        	if(selectObject != null && selectObject instanceof SubObject)
	        	{
	        		ITourData tmpTd = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, selectObject.getTourId());
	        		if(tmpTd != null)
	        		{
	        			selectObject = tmpTd;
	        		}
	        	}
				// Type 1 plays the selection unless ThreeNetWorkCondition holds for the card's own
				// data, in which case the no-audio dialog opens instead. Type 3 opens details.
				// Other types only update selectObject.
				if (type == 1) 
				{
					MyApp.saveLog("sceneMapFull MapClickState_Play called", "markerClick.log");
					boolean bThree = MyApp.ThreeNetWorkCondition(td);
					if (bThree)
					{
						CreateDialogUtil.createNoAudioDialog(BcImageActivity.this);
					} 
					else 
					{
						markerClick();
					}
				} 
				else if (type == 3) 
				{
					MyApp.saveLog("MapClickState_Detail called", "markerClick.log");
					startSceneOrSpotPlaceShow(td);
				}
			}
		});
        
        
        // initPopView runs first because it sets the initial auto-play state. The route list,
        // beacon start, broadcast registration and preselected-spot check follow.
        initPopView(); 
        initAudioPlayView();
        initSelectedRouteList();
        checkAndstartBeacon();
        registerBoradcastReceiver();    
        checkSelectSpot();
        this.initCommonView();

        GuideManager.getInstance().GuideInitCheckSpecial();
	}
	@Override 
	protected void onDestroy() {
		// Detaches this activity from the ring player and TTS listener lists and unregisters the
		// receiver; an unregister failure is only printed.
		super.onDestroy();
		GuideManager.getInstance().destroyParam();
		RingPlayer.getShareRingPlayer().removeListener(this);
		TtsService.getInstance().removeListener(this);
		if (mBroadcastReceiver != null) {
			try {
				unregisterReceiver(mBroadcastReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mCustomAudioPlayView.clear();

		// Clearing the card's listener stops it from calling back into this activity after
		// destruction.
		if (mNewMapClick != null) 
		{
			mNewMapClick.mOnMapClickStateChangedListener = null;
		}
		// Stops the periodic 1012 messages; later messages already queued are dropped by the
		// isFinishing check in handler.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	/**
	 * Rebuilds mRouteList from the main tour, then hands it to the base class to show the
	 * selected-route list inside mainLayout.
	 */
	private void initSelectedRouteList() {
		initRouteData();
		initAndShowSelectedRouteList(mRouteList, false, this, mainLayout);
	}

	/**
	 * A "no route" placeholder is put at index 0 only when the tour has at least one route. For
	 * example, routes A and B give [none, A, B], while a tour with no routes, or no main tour,
	 * leaves mRouteList empty.
	 */
	private void initRouteData() {
		mRouteList.clear();
		List<Route> tmpRouteList=new ArrayList<>();
		ITourData td = MyApp.getInstance().getMainTourData("");
		if(td!=null){
			tmpRouteList.addAll(td.getRouteList());
		}
		if(tmpRouteList.size()>=1){
			Route tmpRoute=new Route();
			tmpRoute.setName(getString(R.string.txt_no_route_line));
			tmpRouteList.add(0,tmpRoute);
			mRouteList.addAll(tmpRouteList);
		}
	}

	/**
	 * Places the user's marker on the map. When isClick is false (broadcast-driven updates),
	 * nothing is toasted, so failures stay silent.
	 */
	public void location(boolean isClick) 
    {
		if(mPhotoView != null)
		{
			if(OtherAppUtil.isGPSNeeded())
			{
				// In GPS mode the last stored coordinate is converted to image pixels by
				// FenceTool.
				GeoCoordinate coord = GlobalParam.getInstance().getLastLocation();				
				if(coord == null)
				{
					if (isClick) 
					{		
						Toast.makeText(BcImageActivity.this, R.string.no_location_info, Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					// A null result or a negative pixel coordinate is treated as outside the
					// mapped area, and the marker is left unchanged.
					iBeaconLocation bl = FenceTool.getBeaconXY_simple(coord.getLatitude(), coord.getLongitude());
					if(bl == null)
					{
						if (isClick) 
						{
							Toast.makeText(BcImageActivity.this, "位置不在范围内", Toast.LENGTH_SHORT).show();
						}
					}
					else if(bl.pixel_x < 0 || bl.pixel_y < 0)
					{
						if(isClick)
						{
							Toast.makeText(BcImageActivity.this, "位置不在范围内", Toast.LENGTH_SHORT).show();
						}
					}
					else 
					{
						mPhotoView.initMyLocation(bl.pixel_x, bl.pixel_y, isClick); 
					}
				}
			}
			else
			{
				// Without GPS, the position is the spot of the last auto-played tag. Tag ids of 1
				// or less count as "nothing played yet", and the map moves only on a user click.
				int tourId = -1;
				PointTag pt = GlobalParam.getInstance().getLastAutoPlayObject();
				if(pt!=null){
					tourId = pt.getTagId();
				}
				if(tourId>1)
				{
					if(isClick)
						mPhotoView.initMyLocation(tourId);
				}
				else
				{
					if(isClick)
					{
						Toast.makeText(BcImageActivity.this, R.string.image_guide_noplay_info, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

    /**
     * Sets up the location, auto-play and more buttons. spaceX is one button height plus the gap,
     * 50 dp + 5 dp = 55 dp. That puts the location button 5 dp above the bottom and the auto-play
     * button 60 dp up, stacked above it on the left. The more button sits 60 dp up and 5 dp from
     * the right.
     */
    public void initPopView() 
	{
    	int space = DensityUtil.dip2px(this, 5);
    	int height = DensityUtil.dip2px(this, 50);
    	int spaceX = space+height;
		
        popview_location = (CustomPopView) this
        .findViewById(R.id.popview_location);
        popview_location.setSpace(spaceX);
        popview_location.setAlignParent(android.widget.RelativeLayout.ALIGN_PARENT_LEFT);
		// The location icon differs between GPS mode and last-played mode, matching the two
		// branches of location().
		if(OtherAppUtil.isGPSNeeded())
		{
	        popview_location.setMainViewId(R.drawable.btn_guide_loaction);
		}
		else
		{
			popview_location.setMainViewId(R.drawable.btn_guide_loaction_lastplay);
		}
        
        RelativeLayout.LayoutParams p1=(RelativeLayout.LayoutParams)popview_location.getLayoutParams();
        p1.setMargins(space,0,0,space);
        

        // Tab 1000 and tab 1001 both run location(true), so the marker moves whichever state the
        // button reports.
        popview_location.setOnTabClickListener(new MyApp.OnTabClickListener() 
        {
            public void onTabClick(int currentTab) {
            switch (currentTab) 
            {
                case 1000:
                	location(true);
                    break;
                    
                case 1001:
                	location(true);
                	break;
                	
                default:
                    break;
                }
           }
        });
          
        
        popview_autoplay = (CustomPopView) this
        .findViewById(R.id.popview_autoplay);
        popview_autoplay.setSpace(spaceX);
        popview_autoplay.setAlignParent(android.widget.RelativeLayout.ALIGN_PARENT_LEFT);
        popview_autoplay.setMainViewId(R.drawable.guide_autoplay_play);
        RelativeLayout.LayoutParams p2=(RelativeLayout.LayoutParams)popview_autoplay.getLayoutParams();
        p2.setMargins(space,0,0,spaceX+space);
		// Auto play starts on only when this is not a trial app and the last selected spot is the
		// main scene (callFromMainActivity); in every other case it starts off.
		if(OtherAppUtil.isTrialApp())
		{
			GlobalParam.setAppAutoPlay(false, false, "");
		}
		else if(callFromMainActivity()) // 父Activity为MainActivity才自启动
		{
			GlobalParam.setAppAutoPlay(true, false, "");
		}
		else
		{
			GlobalParam.setAppAutoPlay(false, false, "");
		}
		
		// After the button reflects the state, a single child item is added; its drawable id is
		// the tab id handled below.
		RefreshAutoPlay();
		{
			popview_autoplay.addImageView(R.drawable.set_guide_autoplay_pause);
			MyApp.saveLog("addImageView  R.drawable.set_guide_autoplay_pause = "+R.drawable.set_guide_autoplay_pause, "BcImageActivity.log");
		}				
		
		
        popview_autoplay.setOnTabClickListener(new MyApp.OnTabClickListener() 
        {
            public void onTabClick(int currentTab) {
            
            MyApp.saveLog("点击打开自动播报 currentTab = "+currentTab, "BcImageActivity.log");

            switch (currentTab) 
            {
                // Opening the menu: trial apps first get the sales warning. The main icon becomes
                // "close" and the child icon shows pause or play to match the current auto-play
                // flag. The other two menus are collapsed so only one is open.
                case 1000:
                	if(OtherAppUtil.isTrialApp())
                	{
				        createSaleWarning_auto_guider(BcImageActivity.this);
					}
                	popview_autoplay.resetImageView();
			 		popview_autoplay.setMainViewId(R.drawable.guide_more_close);
			 		MyApp.saveLog("点击设置 GlobalParam.getAppAutoPlay()="+GlobalParam.getAppAutoPlay(), "BcImageActivity.log");
				 	if(GlobalParam.getAppAutoPlay()){
				 		popview_autoplay.changeImage(R.drawable.set_guide_autoplay_pause, R.drawable.set_guide_autoplay_pause);
				 		MyApp.saveLog("set_guide_autoplay_play to set_guide_autoplay_pause", "BcImageActivity.log");
				 	}else{
				 		MyApp.saveLog("set_guide_autoplay_pause to set_guide_autoplay_play", "BcImageActivity.log");
				 		popview_autoplay.changeImage(R.drawable.set_guide_autoplay_pause, R.drawable.set_guide_autoplay_play);
                        iReminder = 1;
				 	}					
                	
				 	popview_more.hasHide();
                 	popview_foot.hasHide();
                    break;
                    
                // Closing the menu restores the main icon to show the current auto-play state.
                case 1001:
					if (GlobalParam.getAppAutoPlay()) 
					{
						popview_autoplay.changeMainImage(R.drawable.guide_autoplay_play);
					}
					else
					{
						popview_autoplay.changeMainImage(R.drawable.guide_autoplay_pause);
					}
					break;

                // The child item flips the global auto-play flag and sets the main icon to match
                // the new state.
                case R.drawable.set_guide_autoplay_pause:
                	MyApp.saveLog("点击关闭自动播报", "BcImageActivity.log");
                	if(GlobalParam.getAppAutoPlay())
                	{
                		GlobalParam.setAppAutoPlay(false, false, "");
            	        popview_autoplay.setMainViewId(R.drawable.guide_autoplay_pause);
                	}
                	else
                	{
                		GlobalParam.setAppAutoPlay(true, false, "");
            	        popview_autoplay.setMainViewId(R.drawable.guide_autoplay_play);
                	}
                	break;
                default:
                    break;
                }
           }
        });
        
        
        // Tab ids for the three child items are the drawable ids passed to addImageView, which the
        // switch below matches.
        popview_more = (CustomPopView) this
                .findViewById(R.id.popview_more);
        popview_more.setSpace(spaceX);
        popview_more.setMainViewId(R.drawable.guide_more);
        popview_more.addImageView(R.drawable.guide_play_history);
        popview_more.addImageView(R.drawable.guide_route);
        popview_more.addImageView(R.drawable.guide_spot_list);
 		RelativeLayout.LayoutParams p3=(RelativeLayout.LayoutParams)popview_more.getLayoutParams();
		p3.setMargins(0,0,space,spaceX+space);
        
        popview_more.setOnTabClickListener(new MyApp.OnTabClickListener() 
        {
        	
            public void onTabClick(int currentTab) {
            switch (currentTab) 
            {
		        case R.drawable.guide_play_history:
		    		Log.e("BcImageActivity", "播报历史");
		    		onGuidePlayHistoryPress(true, mainLayout, BcImageActivity.this);
		            break;
		            
		        case R.drawable.guide_route:
		            // Route and spot-list views are not opened while checkIsSimulato reports true.
		            if(!checkIsSimulato())
		            {
		            	showSelectSpotLinePopupWindow();	            	
		            	Log.e("BcImageActivity", "点击景区推荐路线");
		            }
		            break;
		            
		        case R.drawable.guide_spot_list:
		            if(!checkIsSimulato())
		            {
		        		Log.e("BcImageActivity", "点击景点列表");
		                onGuideSpotList(mainLayout, BcImageActivity.this);	                
		            }
		            break;
		            
		        case R.drawable.guide_toilet:
		    		Log.e("BcImageActivity", "点击厕所");
		            break;
		            
 		        // Opening this menu collapses the auto-play and footprint menus.
 		        case 1000:
					popview_more.changeMainImage(R.drawable.guide_more_close);
                 	popview_autoplay.hasHide();
                 	popview_foot.hasHide();
                    break;

                case 1001:
                	popview_more.changeMainImage(R.drawable.guide_more);

                default:
                    break;
                }
           }


        });

		initFootView();
    }	
    

    @Override
    public void ShowOrHideFootLine()
    {
    	mPhotoView.invalidate();
    }
    
	/**
	 * Reads the last selected spot. If it is the main scene, the scene detail dialog opens and
	 * true is returned. Otherwise the spot is marked on the map, and 1000 ms later the map pans to
	 * it and its card opens. When no cached data exists for the selection, nothing happens and
	 * false is returned.
	 */
	private boolean checkSelectSpot()
	{
		boolean isShowSpot = false;
		
		// Clears any earlier mark first, so a stale selection is not drawn when the lookup below
		// finds nothing.
		mPhotoView.setSelectSpotIdType(-1, -1);
		int selectType = TourDataTool.getLastSelectedSpotType();
		int selectId = TourDataTool.getLastSelectedSpotId();
		final int tourId = TourDataTool.getTourDataId(selectType, selectId);
		final ITourData td = TourDataTool.getTourDataCacheForId(tourId);
		if(td != null)
		{
			ITourData mainTd = MyApp.getInstance().getMainTourData("checkSelectSpot");
			if(mainTd != null && mainTd.getTourId() == tourId)
			{
				createSpotDetailDialog(this); // 选中的是主景区，直接显示详情dialog
				isShowSpot = true;
			}
			else
			{
				mPhotoView.setSelectSpotIdType(selectId, selectType);
				handler.postDelayed(new Runnable() {		
					@Override
					public void run() {
						autoMoveToSelectSpot();
						selectObject = td;
						if(mNewMapClick != null)
						{
							mNewMapClick.show(selectObject);
						}
					}
				}, 1000);				
			}
	     }
		
		return isShowSpot;
	}
	
	/**
	 * Uses the same lookup as checkSelectSpot but only reports whether the selection is the main
	 * scene; initPopView uses this to decide whether auto play starts on.
	 */
	private boolean callFromMainActivity()
	{
		boolean isMainTour = false;
		int selectType = TourDataTool.getLastSelectedSpotType();
		int selectId = TourDataTool.getLastSelectedSpotId();
		final int tourId = TourDataTool.getTourDataId(selectType, selectId);
		final ITourData td = TourDataTool.getTourDataCacheForId(tourId);
		if(td != null)
		{
			ITourData mainTd = MyApp.getInstance().getMainTourData("checkSelectSpot");
			if(mainTd != null && mainTd.getTourId() == tourId)
			{
				isMainTour = true;							
			}
	     }
		
		return isMainTour;
	}
	
	/**
	 * Posted to the view so the pan runs on its queue after any pending layout.
	 */
	private void autoMoveToSelectSpot()
	{
		if(mPhotoView != null)
		{
			mPhotoView.post(new Runnable() {
				
				@Override
				public void run() {				
					mPhotoView.autoMoveToSelectSpot();
				}
			});
		}  
	}
	
	/**
	 * Plays selectObject; a null selection is ignored.
	 */
	private void markerClick()
	{
		if(selectObject!=null)
		{
			playObject(selectObject);
		}
	}
	
	private void startSceneOrSpotPlaceShow(ITourData selectObject)
	{
		if(selectObject!=null)
		{
			gotoDetail(selectObject);
		}
	}
	
	/**
	 * Each action listed here reaches mBroadcastReceiver, and the Bluetooth state action restarts
	 * beacon scanning. onDestroy unregisters the receiver.
	 */
	public void registerBoradcastReceiver() 
	{
		IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(MyApp.getInstance().getPackageName());
        myIntentFilter.addAction("ImageDownAction");
        myIntentFilter.addAction("TrueVoicePlay");
        myIntentFilter.addAction("TTSErrorAction");
        myIntentFilter.addAction("TTSErrorQuitAction");
		myIntentFilter.addAction("AmapWifiLocationAction");
		myIntentFilter.addAction("Tour_Create_Spot_Market_Icon");
		myIntentFilter.addAction("Tour_Create_Group_Market_Icon");
		myIntentFilter.addAction("Tour_Create_Market_Label_Icon");
		myIntentFilter.addAction("MODIFY_SPOT_EVENT");
		myIntentFilter.addAction("location_lbs_ready_action");
		myIntentFilter.addAction("Map_Object_Quit_Event");
		myIntentFilter.addAction("Guide_no_network_for_play");
		myIntentFilter.addAction("Guide_no_network_for_data");
		myIntentFilter.addAction("RESET_MAP_ZOOM_FINISH");
		myIntentFilter.addAction("CitySwitched");
		myIntentFilter.addAction("gps_loc_permission_action");
		myIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	/**
	 * Ignores broadcasts while finishing and intents without an action, then branches on the
	 * action string.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BcImageActivity.this.isFinishing())
				return;
			if (intent == null || intent.getAction() == null) {
				return;
			}
			String action = intent.getAction();
			if (action.equals("Tour_Create_Market_Label_Icon")) {
				// 生成标签块
				startDelayedUpdatePhotoView();
            } else if (action.equals("Tour_Create_Spot_Market_Icon") ||
                    action.equals("Tour_Create_Group_Market_Icon")) {
				// 生成方块
				int tourId = intent.getIntExtra("Tour_Create_Spot_Market_Icon_ID", -1);
				if(tourId != -1) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mPhotoView.update();
						}
					}, 1000);
				}

			} else if (action.equals(MyApp.getInstance().getPackageName())) {
				// The package-name broadcast and AmapWifiLocationAction both re-run
				// location(false), moving the marker without any toast.
				location(false);
			} 
			else if (action.equals("gps_loc_permission_action")) 
			{
				getLocationPermit();		
			} 
			
			else if (action.equals("WEB_INTERFACE_EVNET")) {// 接收网络信令
				int iType = intent.getIntExtra("WEBINFTERFACE_TYPE", 1);
				switch (iType) {
					case 1009: {
						currentTracePointId = intent.getLongExtra("ADD_TRACE_POINT_ID_TAG", 0);
						sendMessage(1009);
					}
					break;

					default:
						break;
				}
			}
			else if (action.equals("AmapWifiLocationAction")) {
				location(false);
			}
			else if (action.equals("Guide_no_network_for_play")) {
				//网络设置弹出对话框请求打开网络设置
				String strPlayName = intent.getStringExtra("playname");
				int iPlayId = intent.getIntExtra("playid", -1);
				if (iPlayId >= 0) {
					GuideManager.createOpenNetworkDialog_play(BcImageActivity.this, strPlayName,iPlayId);
				}
			}
			else if (action.equals("Guide_no_network_for_data")) {
				//网络设置弹出对话框请求打开网络设置
				String strPlayName = intent.getStringExtra("playname");
				createOpenNetworkDialog_data(strPlayName);
			}
			else if (action.equals("TrueVoicePlay")) {//真人语音导览
				MyApp.getInstance().getTtsService().getTourData();
			} 
			else if (action.equals("TTSErrorAction")) {
				// In play mode 1 the tour that was playing is removed from GlobalParam so it is
				// not kept after the failure. The speech SDK is then re-created with force_login
				// and the TTS service is set up again.
				Log.e("test", "TtsServcie错误：重新注册迅飞。。。");
				if (TtsService.getInstance().getPlayMode() == 1) {
					ITourData td = MyApp.getInstance().getTtsService()
							.getTourData();
					if (td != null && GlobalParam.getInstance().removeForId(td.getTourId())) 
					{
						MyApp.appendLogContext("TtsServcie错误: 自动播报失败景点删除成功 "+td.getTourName());
					}
				}
				MyApp.appendLogContext("TtsServcie错误：重新注册迅飞。。。");
				SpeechUtility.createUtility(BcImageActivity.this, "appid=" + DefinitionAdv.XunFeiAppId + ",force_login=true");
				MyApp.getInstance().getTtsService().init(BcImageActivity.this);
			} 
			else if (action.equals("ImageDownAction")) {
				MyApp.saveLog("ImageDownAction called", "ImageDownAction.log");
				{
					int id = intent.getIntExtra("ImageDownActionId", -1);
					MyApp.saveLog("id = "+id, "ImageDownAction.log");
					if(id != -1)
					{
					    // The open card is refreshed only when it shows the tour whose image
					    // finished downloading.
					    if(selectObject != null && selectObject.getTourId() == id)
					    {
					    	mNewMapClick.resetImage(selectObject);
					    }
					    
					    // The tour is looked up in the spot cache first, then among sub-objects.
					    ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, id);
						if(td == null) {
							td = TourDataTool.getSubObjectForId(id);
						}
						if(td != null)
						{
							td.getIconPath();
						}
					}
				} 
			}
			else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

				BcImageActivity.this.checkAndstartBeacon();
			}
		}
	};
	/**
	 * Timestamp of the last coalesced redraw; the delayed tasks compare against it to decide which
	 * of them actually redraws.
	 */
	private long lastDelayedTimer = 0;
	/**
	 * Each call captures the current lastDelayedTimer and checks it again 1000 ms later. The first
	 * task to run redraws and stamps a new time, so later tasks holding the old value skip. For
	 * example, calls at 0 ms and 300 ms both capture the same value. At 1000 ms the first redraws;
	 * at 1300 ms the second sees a changed value and does nothing.
	 */
	public void startDelayedUpdatePhotoView() {
		long timer = lastDelayedTimer;

		mHandler.postDelayed(new Runnable() {
			public void run() {
				BcImageActivity.this.updatePhotoView(timer);        
			}           
		}, 1000);    
	}
	
	/**
	 * Redraws only when timer still equals lastDelayedTimer, then stamps the current time so other
	 * tasks queued in the same burst are cancelled.
	 */
	public void updatePhotoView(long timer) {
		if (lastDelayedTimer ==  timer) {    
			Log.e("PhotoView","updatePhotoView ok..");    
			mPhotoView.invalidate();    
			lastDelayedTimer = System.currentTimeMillis();
		} 
		else
		{    
			Log.e("PhotoView","updatePhotoView  cancle..");   
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		hideProgressBar();
		// First check after 100 ms, then every 1500 ms on the Timer's own thread; sendMessage
		// moves the work to handler.
		if (timer == null) {
			TimerTask checkgps = new TimerTask() {
				@Override
				public void run() {
					sendMessage(1012);
				}
			};
			timer = new Timer();
			timer.schedule(checkgps, 100, 1500);// 定时检查程序发送
		}
	}


	@Override
	public void onSpeakProgress(AudioProcessInfo info) {
	}
	@Override
	public void onSpeakStop() {
		// Stop, resume and error all refresh the guide spot list so its playing indicator matches
		// the player.
		guideSpotListRefresh();
	}
	@Override
	public void onSpeakStart(int playMode) {
        // Records a point tag for the started object first, then resolves which tour is playing.
        // It prefers the TTS service's data and otherwise falls back to the last play object when
        // that is a TourDataBase. If neither exists, it returns before the map timer starts.
        GlobalParam.getInstance().addPointTagByTourData(AudioPlayBase.getLastPlayObject(),playMode);
		TourDataBase td = (TourDataBase) TtsService.getInstance().getTourData();
		if (td == null) 
		{
			Object lastPlayObj = AudioPlayBase.getLastPlayObject();
			if(lastPlayObj != null && lastPlayObj instanceof TourDataBase)
			{
				td = (TourDataBase) lastPlayObj;				
			}
			else
			{
				return;
			}
		}
		selectObject = td;
		mPhotoView.startMapTimer();
	}
	@Override
	public void onSpeakPause() {
		// Pausing marks the floating speak service as not speaking.
		FloatWindowService.setSpeakServiceStatus(false,"onSpeakPause");
	}
	@Override
	public void onSpeakResumed() {
		guideSpotListRefresh();
	}
	@Override
	public void onSpeakError() {
		guideSpotListRefresh();
	}
	/**
	 * Kept between calls so the detail dialog is built once and re-initialised on later opens.
	 */
	DialogPlusSpotDetail dialogPlus = null;// 景点详情
	/**
	 * Opens the main scene's detail dialog just below the toolbar. It can't be cancelled by back
	 * or outside touches, so only the listener's before-exit path dismisses it and turns the
	 * toolbar arrow back. With no main tour data, it only logs.
	 */
	public void createSpotDetailDialog(final Context context) {
		if (!toolbar.isArrowUp()) {
			toolbar.rotate_arrow();
		}
		ITourData itdata = MyApp.getInstance().getMainTourData("createSpotDetailDialog");
		if(itdata==null)
		{
			MyApp.saveLogAbsolute("createSpotDetailDialog main null", "UncaughtExceptionHandler.txt");
		}
		else
		{
			if (dialogPlus == null) {
				dialogPlus = new DialogPlusSpotDetail(BcImageActivity.this, itdata);
			} else {
					dialogPlus.init();
			}
			dialogPlus.setCancelable(false);
			dialogPlus.setCanceledOnTouchOutside(false);// 设置窗口之外不可点击
			dialogPlus.setDialogPlusListener(new DialogPlusSpotDetail.DialogPlusListener() {
				@Override
				public void onDialogPlusPositiveButtonPress(DialogPlusSpotDetail dialogPlus) {
				}

				@Override
				public void onDialogPlusNegativeButtonPress(DialogPlusSpotDetail dialogPlus) {
				}

				@Override
				public void onDialogPlusBeforeExit(DialogPlusSpotDetail dialogPlus) {
					if (toolbar.isArrowUp()) {
						toolbar.rotate_arrow();
					}
					dialogPlus.dismiss();
				}
			});
			// 一些设置
			Window dialogWindow = dialogPlus.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);// 设置显示在顶部
			// The Y offset equals the action-bar height, so with top gravity the dialog starts
			// right under the toolbar.
			lp.y = (int) getToolBarHeight();// 设置显示位置的Y偏移量
			lp.alpha = 1.0F;// 0.0F-1.0F 表示透明度
			dialogWindow.setAttributes(lp);

			dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);// 背后的布局变暗
			dialogPlus.show();
		}
		
	}
	/**
	 * 得到toolbar的高度
	 */
	private float getToolBarHeight() {
		// Resolves the theme's actionBarSize attribute to its dimension resource and returns that
		// size in pixels.
		TypedValue typedValue = new TypedValue();
		getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true);
		return getResources().getDimension(typedValue.resourceId);
	}
	@Override
	public void onCenterToolbarPress(CenterToolbar centerToolbar) {
		createSpotDetailDialog(this);
	}

	@Override
	public void viewFootEmpty() {
		// Forwards to handler code 3101, so the toast and progress-bar change happen on the
		// handler's thread.
		Message msg = handler.obtainMessage();
		msg.what = 3101;
		handler.sendMessage(msg);
	}
	@Override
	public void showProgress() {
		// Queues code 7, then sleeps 200 ms on the calling thread.
		handler.sendEmptyMessage(7);
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void startCamera() 
	{
		// Starts the camera through CameraUtil with handler for its callbacks, and marks the
		// floating speak service as active.
		CameraUtil.StartCameraWithPermissionCheck(this, handler);
		FloatWindowService.setSpeakServiceStatus(true,"BcImageActivity startCamera()");
	}
	private void addTracePoint()
	{
	}
	/**
	 * Trial builds outside the simulator get the sales warning instead. Otherwise the map timer is
	 * reset and the manual-location flag is set at 200 ms, or cleared when the scene type is 13.
	 * At 1000 ms it is cleared in every case, so the flag lasts about 800 ms at most.
	 */
	private void myLocationClick() {
		if(OtherAppUtil.isTrialApp()&&!GuideManager.getInstance().getIsSimulator())
        {
			createSaleWarning_auto_guider(this);
		} 
		else 
        {
			String txt = "btn_mylocation called";
			Log.v("mylocation", txt);
		    
		    mPhotoView.resetMapTimer();
            handler.postDelayed(new Runnable() {
				@Override
				public void run() {					
					if(GlobalParam.getInstance().getAppMainSceneType()  == 13)
					{
						GuideManager.getInstance().setManualLocation(false);
					}
					else
					{
						GuideManager.getInstance().setManualLocation(true);
					}
				}
			}, 200);
            
            handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					GuideManager.getInstance().setManualLocation(false);
				}
			}, 1000);
		}
	}
	@Override
	public void processGPS(long locationTimer) {
		// Runs only in GPS mode. GPS switched off shows the open-GPS request; otherwise the bottom
		// prompt is hidden before the freshness and in-scene checks.
		if(OtherAppUtil.isGPSNeeded())
		{
			if(!GeoUtils.gpsIsOpen())
			{
				showRequestOpenGPS(R.string.txt_open_gps_text);
			}
			else
			{
				hideBottom();
				MyApp.saveLog(" processGPS locationTimer =  " + locationTimer, "processGPS.txt");
				// A fix older than 30000 ms counts as a lost location; for example, 45000 shows
				// the error, with the beacon-mix text when the guider mode is 1.
				if (locationTimer > 30 * 1000) {
					if (FenceTool.getGuiderMode() == 1) {
						showGetLocationError(R.string.txt_location_gps_error_beaconmix);
					}
					else
					{
						showGetLocationError(R.string.txt_location_gps_error);
					}
				}
				else
				{
					ITourData itMain = MyApp.getInstance().getMainTourData("autoScenePlayMode");
					if(itMain==null)
					{
						MyApp.saveLogAbsolute(" BCImageAc processGPS main null", "UncaughtExceptionHandler.txt");
					}
					else {
					    // Outside the scene, the distance to the main tour is formatted into the
					    // txt_beacon_outside message, and that is shown as the location error.
					    boolean isInScene = MyApp.isWithinScene(itMain);
					    MyApp.saveLog(" processGPS isInScene =  " + isInScene, "processGPS.txt");
					    if (!isInScene) {
					        int iDistance = itMain.getToSelfDistance();
					        String strDistance = OtherUtil.FormatDistance(iDistance);
					        String str = getString(R.string.txt_beacon_outside);
					        str = String.format(str, strDistance);
					        showGetLocationError(str);
					    }
				    }
				}
			}
		}
	}
	@Override
	public void createFinishStoryDialogCall() {
		mPhotoView.invalidate();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("test","requestCode = " + requestCode + " resultCode = " + resultCode);
		MyApp.saveLog("requestCode = " + requestCode + " resultCode = " + resultCode, "camera.log");
		super.onActivityResult(requestCode, resultCode, data);
		// Code 102 follows the GPS settings screen. Code 256 follows a permission screen and is
		// only logged. Code 10022 is the camera result; a result of 0 (cancelled) marks the speak
		// service idle.
		switch (requestCode) {
			case 102:   //根据用户在GPS定位提示框打开GPS后的返回，在这里进行播放或者停止
			{
				MyApp.saveLog(" gps返回,检查GPS是否打开  "+resultCode, "CheckGpsOpen.log");
				// After the GPS screen, auto play is turned on only if GPS is now open; otherwise
				// it is turned off with a toast, and the auto-play button is refreshed in both
				// cases.
				GlobalParam.tourDataUpdate(13);
				if(GeoUtils.gpsIsOpen())
				{
					GuideManager.getInstance().setAppAutoPlay(true, false);
				}
				else
				{
					GuideManager.getInstance().setAppAutoPlay(false, false);
					Toast.makeText(this,getResources().getString(R.string.txt_gps_not_turn_on),Toast.LENGTH_LONG).show();
				}
				RefreshAutoPlay();
			}
				break;
			
			case 256:// 权限被关闭通过手机返回
				MyApp.saveLog("CAMERA_requestPermissions_code called", "camera.log");
				break;
			case 10022:
				if(resultCode==0)
				{
					FloatWindowService.setSpeakServiceStatus(false,"BcImageActivity CameraUtil.CAMERA_REQUEST_NATIVE");
				}
				else
				{
					String strImgOriginal = CameraUtil.getCurrentImgPath();
					File file = new File(strImgOriginal);
					// The photo's last-modified time in milliseconds names the processed copy, for
					// example a time of 1700 gives "<trace folder>1700.jpg".
					long myTimer = file.lastModified();
					if (file.exists()) {
						MyApp.scanfile(file);
						String strSaveImgPath = DefinitionAdv.getTraceLineFolder() + myTimer + ".jpg";
						MyApp.saveLog("strSaveImgPath:  "+strSaveImgPath, "camera.log");
						// The task receives the source path, the target path and the timestamp, in
						// that order.
						ImageProcessTask task = new ImageProcessTask();
						Object[] arrObjects = new Object[3];
						arrObjects[0] = strImgOriginal;
						arrObjects[1] = strSaveImgPath;
						arrObjects[2] = myTimer;
						task.execute(arrObjects);
						Toast.makeText(this, getResources().getString(R.string.txt_photo_success), Toast.LENGTH_SHORT).show();
						MyApp.saveLog("BTNCAMERA called", "camera.log");
						// Reopens the camera after each saved photo, so the user can keep shooting
						// until they cancel.
						startCamera();						
					}
				}
				break;
			default:
				break;
		}
	}
	@Override
	public void addFootActionCall(TracePoint mTracePoint) {
		mPhotoView.update();
	}
	@Override
	public void onPlayedItemPress(int position) {
		// Resolves the history entry to its full tour data and starts playback from offset 0; an
		// entry with no tag only shows a toast.
		PointTag pt = ttsPlayedPopupWindow.getPlayedPointTag(position);
		if( pt != null)
		{
			selectObject = TourDataTool.getCompleteTourDataForId(pt.getTagId());
			MyApp.getInstance().getTtsService().chooseStartPlay(selectObject, 0.0F, 0);
			
		}else{
			Toast.makeText(getApplicationContext(), "Can not find related Place", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 显示选择景点线路POPUP，弹出推荐路线列表
	 */
	private void showSelectSpotLinePopupWindow()
	{
		// When the last chosen route sits past index 1, it is moved to index 1, right after the
		// placeholder, and preselected. For example, [none, A, B, C] with C last chosen becomes
		// [none, C, A, B] with selection 1. An index of 1 or below leaves the order as it is.
		int tmp=getTourLineIndex(mRouteList,lastTourLineName);
		Log.e("routefragment", "****显示路线："+lastTourLineName+" tmp "+tmp);
		if(tmp>1){
			Route route =mRouteList.get(tmp);
			mRouteList.remove(tmp);
			mRouteList.add(1,route);
			selectSpotLinePopupWindow.setData(mRouteList);
			selectSpotLinePopupWindow.setSelection(1);
		}
		commonPopupWindowShow(selectSpotLinePopupWindow, mainLayout);
    }
	@Override
	public void onSpotRouteSelectAndPreview(int position) {
		//预览模式
		if(OtherAppUtil.isTrialApp(this)){
			createSaleWarning_auto_guider(this);
		}else{
			spotRoute(true,position);
		}
	}

	@Override
	public void onSpotRouteSelect(int position) {
		spotRoute(false,position);
	}

	/**
	 * 路线选择
	 */
	private void spotRoute(boolean isPreView, int position) {
		setSpotRoute(isPreView, position);
	}

	private void setSpotRoute(boolean isPreView, int position) {
		Log.e("routefragment","isPreView "+isPreView+" position "+position);
		// Ignores -1, indexes past the list end, and the route that is already selected, so
		// re-picking it does not restart the route check.
		if(position !=-1&&position<mRouteList.size()&&position!=getTourLineIndex(mRouteList,lastTourLineName)){
			Route route=mRouteList.get(position);
			lastTourLineName=route.getName();
			// Starts the route check for the route's tour ids, stores its id and name in
			// GlobalParam, and saves them. The map then highlights the route's spots.
			RouteCheckRunnable.startTask(route.getId(),route.getName(),route.getTourIdList());
			GlobalParam.getInstance().lastTourLineTourID = route.getId();
			GlobalParam.getInstance().setLastTourLineName(route.getName());
			GlobalParam.getInstance().SaveObjectData();
			mPhotoView.setRouteIdList(route.getTourIdList());
		}
	}
	public void createSaleWarning_auto_guider(final Context context) 
	{
        // Both buttons collapse the auto-play menu before closing; only the positive button opens
        // the sales dialog.
        DialogPlus dialogPlus = new DialogPlus(context);
        dialogPlus.setCanceledOnTouchOutside (false);
        dialogPlus.setTitleText(context.getString(R.string.txt_dialog_title));
        dialogPlus.setDesc(context.getString(R.string.txt_autoguider_sales));
        dialogPlus.setPositiveButtonText(context.getString(R.string.btn_yes));
        dialogPlus.setNegativeButtonText(context.getString(R.string.btn_cancel));
        dialogPlus.setEditTextStatus(false, "");
        dialogPlus.setClose(false);
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() 
        {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) 
            {
            	CreateDialogUtil.createSaleDialog(context);
            	popview_autoplay.hasHide();
                dialogPlus.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) 
            {
            	popview_autoplay.hasHide();
                dialogPlus.dismiss();
            }
            
        });
        dialogPlus.show();

	}
	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		MyApp.saveLog(" onRequestPermissionsResult requestCode = " +  requestCode, "beaconstatus.txt");
	   switch (requestCode) {
	   // Request code 2 only sets iReminder to 1 and logs it; other codes go to the base class.
	   case 2:
			iReminder = 1;
			MyApp.saveLog(" bGpsPermissionSet iReminder = " +  iReminder, "beaconstatus.txt");
			break;
		 default:
			 super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	}
}

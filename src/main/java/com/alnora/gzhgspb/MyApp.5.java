package com.alnora.gzhgspb;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.floatwindow.FloatWindowService;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.ImageUtil;
import com.alnora.gzhgspb.happytour.utils.RingPlayer;
import com.alnora.gzhgspb.rangeaudio.PointTag;
import com.alnora.gzhgspb.service.AmapWifiInfo;
import com.alnora.gzhgspb.service.AmapWifiLocation;
import com.alnora.gzhgspb.service.GenLocation;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.service.LocalLocationService;
import com.alnora.gzhgspb.trace.TracePointFilter;
import com.alnora.gzhgspb.tts.TtsService;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyApp extends MultiDexApplication {
	private static MyApp mInstance;
	private static AmapWifiLocation mAmapWifiLocation = null;
	public static ArrayList<PointTag> pointTagList = new ArrayList<PointTag>();
	public static  boolean  bEnterMain = false;

	/**
	 * Receives notification button clicks and upload progress broadcasts.
	 */
	public ButtonBroadcastReceiver bReceiver;

	
	GenLocation mGenLocation;
	Vibrator mVibrator;

	/**
	 * Network state: 0 none, 1 wifi, 2 mobile.
	 */
	public int networkStatus = 0;

	private boolean isStartService = false;
	private TtsService mTtsServcie = null;

	public NotificationManager mNotificationManager = null;
	
	public boolean isInitGaodeLocation = false;
	
	private PointTag currnetPointTag = null;

	public class ButtonBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equals("com.notifications.intent.action.ButtonClick")) {
				intent.getIntExtra("ButtonId", 0);
			}else if (action.equals("Upload_Broadcast")){
				int id = intent.getIntExtra("Upload_Event_Type", 0);
				switch (id){
				case 0x101:					
					  showProgressNotify();
					break;
				case 0x102:
					int p = intent.getIntExtra("Upload_Change_Event", 0);
					uploadNotifyUpdate(p);
					break;
				case 0x103:
					clearNotify(4626);

					break;
				default:
					break;
				}				
			}
		}
	}

	public ArrayList<PointTag> getPointPlayList(List<ITourData> spotList) {
		
		ArrayList<PointTag> pointTagListTmp = new ArrayList<PointTag>();
		if (spotList != null) {
			saveLog("getPointPlayList \u5f00\u59cb spotList= " + spotList.size() ,"LogPT.txt");					
			
			// decide whether the main scene object goes to the head of the list
			if (GlobalParam.getCurrentAppType() == 1 && GlobalParam.getInstance().getAppMainSceneType() != 1){					
				if(bEnterMain)	{						
					// inside the main scene: skipped only for scene type 0 in walk mode
					if(GlobalParam.getInstance().getAppMainSceneType() != 0 || !GlobalParam.isWalkMode()){
						PointTag mPointTag = AddMainObject();
						if (mPointTag != null) { pointTagListTmp.add(mPointTag); }
					}
				}else if(GlobalParam.getInstance().getAppMainSceneType() == 2){
					PointTag mPointTag = AddMainObject();
					if (mPointTag != null) { pointTagListTmp.add(mPointTag); }
				}
			}else if(!GlobalParam.isWalkMode() ){   
				PointTag mPointTag = AddMainObject();
				if (mPointTag != null) { pointTagListTmp.add(mPointTag);}
			}									
			
			int step = GlobalParam.getAppPlayRadius(); // extra play radius added to each spot radius

				try {
					
					
					saveLog("new sort: step = " + step ,"LogPT.txt");		
					int iWalkingAngle = TracePointFilter.getWalkingDirection(); // current walking direction
					saveLog("\u6211\u7684\u884c\u8d70\u65b9\u5411 iWalkingAngle = " + iWalkingAngle ,"LogPT.txt");		
					GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
					saveLog("\u6211\u7684\u4f4d\u7f6e = " + coord.getLatitude() + "\u3000" + coord.getLongitude() ,"LogPT.txt");
					if(  Math.abs(coord.getLatitude()) < 0.01 || Math.abs(coord.getLongitude()) < 0.01 ) {
						pointTagListTmp = new ArrayList<PointTag>();
						return pointTagListTmp;
					}
					saveLog("getPointPlayList \u5f00\u59cb  " +spotList.size() ,"LogPT.txt");	
					for (int i = 0; i < spotList.size(); i++) {
						ITourData td = spotList.get(i);
						if (td.getTourType() == 2 || td.getTourType() == 3) {
							boolean bInside = false;
							if( td.getTourType() == 3 ) {
								SpotPlace spTmp = (SpotPlace) td;
								if( !spTmp.isPlay() ) {
									saveLog( td.getTourName() + " \u4e0d\u9700\u8981\u64ad\u62a5\uff0c\u8df3\u8fc7\u53bb" ,"LogPT.txt");	
									continue;
								}							
							}
							boolean bScene = false;
							if (td.getTourType() == 2 ) {
								bScene = true;
							}
							
							if( td.getTourRadius() < 1.1 ) {
								td.setTourRadius(50);
							}	
							int radius = ((int) td.getTourRadius() + step);							
							int tdDist = td.getToSelfDistance(coord.getLatitude(), coord.getLongitude());
							if (tdDist != -1 ) {
								
								if (GlobalParam.isWalkMode())
								{   
									if( bScene){
										bInside = inScene(td,coord);
									}else{
										bInside = (   (tdDist != 0) &&  ( tdDist <=  radius )) ;
									}
								}									
								else   
									bInside = (  tdDist != 0  && tdDist <=  radius );
							}							
							
							if(bInside){
								if(!GlobalParam.isWalkMode()){    // weight the distance by the angle to the walking direction
									
									int iDirectAngle = LocalLocationService.directionAngleTo(td.getTourLat(), td.getTourLng(),50);
									int iRelativeAngle = iDirectAngle - iWalkingAngle;									
									double dWeight = getWeightByAngle(iRelativeAngle,0.3d);
									tdDist = (int)(tdDist/dWeight);											
								}								

								PointTag mPointTag = GlobalParam.getInstance().getPointTag(td.getParentId(),td.getTourName());
								if(mPointTag == null ){
									mPointTag = PointTag.createPointTag(td.getTourId(),td.getTourName(),true);
									mPointTag.setTourScore( td.getTourScore() );
									if( bScene ){
										mPointTag.setObjectType(2);   // scene
									}else{
										mPointTag.setObjectType(1);   // spot
									}									
									if( step != 0 ) {
										mPointTag.setDistanceRank(tdDist * 3/step);
									}
									if( GlobalParam.isWalkMode() && bScene ) {		// scenes come first in walk mode
										tdDist = 2;
									}	
									mPointTag.setDist( tdDist );
									pointTagListTmp.add(mPointTag);
									
									saveLog( "j="+i + " "+ mPointTag.getTagId() +" " +mPointTag.getPlayName()+" "+ mPointTag.getDist() +" "+td.getTourRadius()+
												" r="+radius+" dr="+mPointTag.getDistanceRank() ,"LogPT.txt");					
								}
								
								
							}
									
						}
					}
				} catch (Exception e) {  e.printStackTrace();  }				
				
				Collections.sort(pointTagListTmp);
				saveLog("pointTagListTmp.size()1 = " + pointTagListTmp.size() ,"LogPT.txt");	
				int icount = 5;
				if(icount > pointTagListTmp.size())
					icount = pointTagListTmp.size();
					for(int i=0; i<icount ;i++ )
					{
						saveLog( "i="+i + " name="+pointTagListTmp.get(i).getPlayName()  + " Score="+pointTagListTmp.get(i).getTourScore()
								+ " dist="+ pointTagListTmp.get(i).getDist() +" step = " + step ,"LogPT.txt");
					}
					
		}
				
		return pointTagListTmp;
	}

	/**
	 * Finds the nearest spot whose edge lies within the distance threshold.
	 * @param spotList candidate spots
	 * @return the nearest matching spot, or null
	 */
	public ITourData getPointNearByByDistance(List<ITourData> spotList) {

		ITourData tdCandidate = null;
		if (spotList == null)
			return tdCandidate;
		List<ITourData> dataList = spotList;
		try {

			GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
			if(  Math.abs(coord.getLatitude()) < 0.01 || Math.abs(coord.getLongitude()) < 0.01 )
				return tdCandidate;
			saveLog( "getPointNearByByDistance \u5f00\u59cb  " + dataList.size(),"getNearbySpotAllIncluded.log");			
			
			int iDisThreshold = 0;
			if( GlobalParam.isWalkMode() )
				iDisThreshold = 50;
			else
				iDisThreshold =500;
			
			saveLog("getPointNearByByDistance iDisThreshold=  " + iDisThreshold, "getNearbySpotAllIncluded.txt");		
			
			int iDisMin = 100000000;   			
			for (int i = 0; i < dataList.size(); i++) {
				ITourData td = dataList.get(i);
				if( GlobalParam.isWalkMode() )
				{
					if( td.getTourType() != 3 )
						continue;
				}else{					
					if ( (td.getTourType() != 2) &&
							(td.getTourType() != 3 || td.getParentType()==2  )) 
						continue;
				}

				if( td.getTourRadius() < 1.1 ) {
					td.setTourRadius(50);
				}
				int radius = (int) td.getTourRadius();
				
				int tdDist = td.getToSelfDistance(coord.getLatitude(), coord.getLongitude());
				if( tdDist != -1 ) {
					
					int iDisThresholdTmp = tdDist  - radius;  // distance to the spot's edge
					saveLog( "getPointNearByByDistance  tdDist=  " + tdDist +" radius=  " + radius + " iDisThresholdTmp=  " + iDisThresholdTmp,"getNearbySpotAllIncluded.log");
					
					if( iDisThresholdTmp < iDisThreshold && tdDist < iDisMin) {
						tdCandidate = td;
						iDisMin = tdDist;
						saveLog( "getPointNearByByDistance tdCandidate.getTourName()=  " + tdCandidate.getTourName() ,"getNearbySpotAllIncluded.log");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tdCandidate;
	}
	
	public synchronized void addPlayTag( PointTag pt ) 
	{
		if( pt != null ) {
			for (int i = 0; i < pointTagList.size(); i++) {
				PointTag mPt = pointTagList.get(i);
				if( mPt.getTagId() == pt.getTagId() ) {  return;  }
			}  
			pointTagList.add(pt);			
		}
	}

	public boolean getNetworkStatus() {
		networkStatus =  checkNetworkStatus(getApplicationContext());
		if( networkStatus == 0 )
			return false;
		return true;
	}

	public void stopShakeListener() {
	}

	 
	public void startShakeListener() {
	}
	
	/**
	 * @return 0 no network, 1 wifi, 2 mobile
	 */
	public static int checkNetworkStatus() {
		return checkNetworkStatus(MyApp.getInstance().getApplicationContext());
	}

    /**
     * @return 0 no network, 1 wifi, 2 mobile
     */
    public static int checkNetworkStatus(Context context) {
        int net_type = 0;
        if (context != null) {
            try {
                ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                // wifi
                NetworkInfo.State state1 = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                if (state1 == NetworkInfo.State.CONNECTED || state1 == NetworkInfo.State.CONNECTING) {
                    net_type = 1;
                    return net_type;
                } else {
                    // mobile
                    NetworkInfo.State state = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                    if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                        net_type = 2;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return net_type;
    }

	@Override
	public void onTerminate() { quitApplication();  super.onTerminate();  }

	@Override
	public void onCreate() {
		super.onCreate();
		initApplication();

	}
	
	public static void startWifiLocation() 
	{
		Log.e("startWifiLocation","continue with startWifiLocation");
		if (mAmapWifiLocation == null) {
			mAmapWifiLocation = new AmapWifiLocation(MyApp.getInstance().getApplicationContext());
			mAmapWifiLocation.startLocation(true,3000);
		}
		MyApp.saveLog("mAmapWifiLocation.startLocation ","GenLocationSimulator.log");
	}

	public static void stopWifiLocation() {
		if (mAmapWifiLocation != null) {
			mAmapWifiLocation.stopLocation();
			mAmapWifiLocation = null;
		}
	
	}

	/**
	 * Stores the city and coordinate info of a successful AMap location fix.
	 */
	public static void checkCityInfo(AMapLocation amapLocation) {
	     long tmpTimerNow = System.currentTimeMillis();
	     saveLog("checkCityInfo  \u3000amapLocation.getErrorCode()=" +amapLocation.getErrorCode()+"\u3000"+amapLocation.getLatitude() +"\u3000"+ amapLocation.getAccuracy() ,"locationset.log"); 
		
		if (amapLocation.getErrorCode() == 0) {																
			AmapWifiInfo mAmapWifiInfo = new AmapWifiInfo();	
			saveLog("checkCityInfo  \u3000" +mAmapWifiInfo.getLat()+"\u3000"+mAmapWifiInfo.getLng() +"\u3000"+ mAmapWifiInfo.getAccuracy() ,"locationset.log");
			mAmapWifiInfo.setAddress(amapLocation.getAddress());
			mAmapWifiInfo.setCountry(amapLocation.getCountry());
			mAmapWifiInfo.setCityCode(amapLocation.getCityCode());
			mAmapWifiInfo.setCityName(amapLocation.getCity());
			mAmapWifiInfo.provinceName = amapLocation.getCountry();
			mAmapWifiInfo.setCountyCode(amapLocation.getAdCode());
			mAmapWifiInfo.setCountyName(amapLocation.getDistrict());
			mAmapWifiInfo.setLocation(true);

			mAmapWifiInfo.resetLastMap();
			GeoCoordinate newCoord = LocalLocationService.autoConvertCoord(amapLocation.getLatitude(), amapLocation.getLongitude(), (int)amapLocation.getAccuracy(), false, amapLocation.getLocationDetail());
			mAmapWifiInfo.setLng(newCoord.getLongitude());
			mAmapWifiInfo.setLat(newCoord.getLatitude());
			mAmapWifiInfo.setAccuracy((int)amapLocation.getAccuracy());

			mAmapWifiInfo.setLastTimer(tmpTimerNow);
			
			saveLog("checkCityInfo  after\u3000" +mAmapWifiInfo.getLat()+"\u3000"+mAmapWifiInfo.getLng() +"\u3000"+ mAmapWifiInfo.getAccuracy() ,"locationset.log");
			
			GlobalParam.getInstance().setAmapWifiInfo(mAmapWifiInfo,"checkCityInfo");
			
		} 

	}

	public void initApplication() {
		mInstance = this;
		mTtsServcie = getTtsService();
		mVibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		initButtonReceiver();
		initService();
		 
		isInitGaodeLocation = false;
		mGenLocation = new GenLocation(this);
		
		updatedate();

		Thread.setDefaultUncaughtExceptionHandler(restartHandler);
				
	}

	/**
	 * Relaunches the app from the mode selection screen and kills the current process.
	 */
	public void restartApp() {
		GlobalParam.createTourFilterMarker(DefinitionAdv.getRestartMarkerPath());
		Intent intent = new Intent(mInstance, ModeSelectActivity.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mInstance.startActivity(intent);

		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public String getDeviceId_2() {

		TelephonyManager tm = (TelephonyManager) MyApp.getInstance()
				.getSystemService(TELEPHONY_SERVICE);
		String id = tm.getDeviceId();
		if (id == null) {
			// fall back to the wifi MAC address
			WifiManager wifi = (WifiManager) MyApp.getInstance()
					.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			id = info.getMacAddress();
		}
		return id;
	}

	public String getUMengId(){
		return this.getResources().getString(R.string.umengstorename);
	}
	
	/**
	 * Increments the stored login counter on a background thread.
	 */
	public void updatedate() {
		  new Thread(new Runnable() { 
			   @Override 
			   public void run() {              
				   try { 
					   SharedPreferences preferences = getSharedPreferences("apkinformation",MODE_PRIVATE); 
					   int time = preferences.getInt("logintime",0); 
					   time=time+1; 
					   String deviceid= getDeviceId_2(); 
					   String model = Build.MODEL; 
					   String  version=""; 
					   try { 
						   version=getPackageManager().getPackageInfo(getPackageName(), 0).versionName; 
					   } catch (PackageManager.NameNotFoundException e) {
						   e.printStackTrace(); 
					   } 
					   
					   SharedPreferences.Editor editor = preferences.edit(); 
					   editor.putInt("logintime", time); 
					   editor.commit();
				   } catch (Exception e) {
				   } 
			   } 
		}).start();
	}
	
	public void restartGaoDeLocation() {
		if (mGenLocation != null) {
			mGenLocation.startLocation();
		}
	}
	
	public void startGaoDeLocation() {
		saveLog("MyApp startGaoDeLocation restartLocation","locationset.log");
		if (mGenLocation != null) {
			mGenLocation.startLocation();
		}
	}

	public void stopGaoDeLocation() {
		if (mGenLocation != null) {
			mGenLocation.stopLocation();
		}
	}



	public void initButtonReceiver()
	{
		bReceiver = new ButtonBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		
		intentFilter.addAction("com.notifications.intent.action.ButtonClick");
		intentFilter.addAction("Upload_Broadcast");
		registerReceiver(bReceiver, intentFilter);
	}


	public boolean checkPackage( String packageName ){
		if( packageName==null || "".equals(packageName) )
			return false;
		try {
			getInstance().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	private void initService() {
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}

	}

	public NotificationManager getNotificationManager() {
		initService();
		return mNotificationManager;
	}

	public void clearNotify(int notifyId) {
		mNotificationManager.cancel(notifyId);
	}

	public void clearAllNotify() {
		if (checkNetworkStatus() == 0) {
			mNotificationManager.cancelAll();
		} else {
			clearNotify(1001);
		}
	}

	public PendingIntent getDefalutIntent(int flags) {
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1,
				new Intent(), flags);
		return pendingIntent;
	}

	public static MyApp getInstance() {
		return mInstance;
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}
	

	public void quitApplication() {
		ImageUtil.clearAssetsBitmap();
		clearAllNotify();
		if(mTtsServcie != null){
			mTtsServcie.SpeechDestroy();
			mTtsServcie = null;
		}
		stopFloatWindowService();
		RingPlayer.getShareRingPlayer().pausePlayback();
		stopShakeListener();
		mGenLocation.clear();
		stopWifiLocation();

		MyApp.saveLog();
		
	}

	public void startNewVibrato(){
		long[] pattern = { 100, 50, 100, 50 };
		int repeat = -1;
		mVibrator.vibrate(pattern, repeat);
	}
	
	public void startVibrato(){
	}
	
	public void startFloatWindowService(){
		if(!isStartService){
			isStartService = true;
			Intent service = new Intent(getApplicationContext(), FloatWindowService.class);
			startService(service);
		}
	}
	
	public void stopFloatWindowService(){
		isStartService = false;
		Intent service = new Intent(getApplicationContext(), FloatWindowService.class);
		stopService(service);
	}
	
	/**
	 * @return index of the current point tag in the play list, or -1
	 */
	public synchronized int getPlayIndex() 
	{
		return getPlayIndex(this.currnetPointTag);
	}
	
	/**
	 * @return index of the given point tag in the play list, or -1
	 */
	public synchronized int getPlayIndex( PointTag pt )  
	{
		int nextIndex = -1;
		if( pt != null ) {
			for (int i = 0; i < pointTagList.size(); i++) {
				if (pointTagList.get(i).getTagId() == pt.getTagId()) {
					nextIndex = i;
					break;
				}
			}
		}
		return nextIndex;
	}
	
	
}

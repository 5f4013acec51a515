package com.alnora.gzhgspb;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.utils.BaseTools;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdvPara;
import com.alnora.gzhgspb.happytour.utils.OtherUtil;
import com.alnora.gzhgspb.happytour.utils.RingPlayer;
import com.alnora.gzhgspb.image.ImageDownLoader;
import com.alnora.gzhgspb.rangeaudio.PointTag;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.service.ZipUtil;
import com.alnora.gzhgspb.trace.DateUtil;
import com.alnora.gzhgspb.tts.TtsService;
import com.alnora.gzhgspb.util.GuideManager;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyApp extends MultiDexApplication {
	
	public SpotPlace curSpotPlace;
	
	public int networkStatus = 0;
	
	public static ArrayList<PointTag> pointTagList = new ArrayList<PointTag>();
	
	static SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss"); 
	public static StringBuffer sb = new StringBuffer();
	public NotificationManager mNotificationManager = null;

	Notification notify;
	RemoteViews mRemoteViews;
	Bitmap bmpNotify;
	
	private PointTag currnetPointTag = null;
	
	public boolean mStopUiUpdate;
	protected final Handler nHandler;
	protected final Runnable mUpdateSeekBar;
	
	
	public boolean updatePlayList(ArrayList<PointTag> pointPlayListIn) {
		if( (pointPlayListIn == null) || (pointPlayListIn.size() < 1) ){
			return false;
		}
		
		if(!getAutoPlayMarker()){
			//没有打开自动播放开关。
			return false;
		}
		
		pointTagList = pointPlayListIn;
		
		boolean bResult = false;
		
		if(!MyApp.isMediaPlaying() ){
			MyApp.saveLog("updatePlayList() called 2  TtsServcie 可以播放", "Logsort.txt");
			
	    	int index = getValidPlayIndex(pointPlayListIn);
	    	MyApp.saveLog("updatePlayList()  index="+index +" DefinitionAdvPara.maxSpotNum="+DefinitionAdvPara.maxSpotNum, "Logsort.txt");
	    	if( (index >=0) && (index<DefinitionAdvPara.maxSpotNum)  ){
	    		bResult = startPlay(index );
	    	}
		}
		
		return bResult;
			
    }
	
	public static void setMediaPlayStatusOffline(){
		getInstance().getTtsService().setPlayStatus(0, "setMediaPlayStatusOffline");
		RingPlayer.getShareRingPlayer().setPlayStatus(0, "setMediaPlayStatusOffline");
		GlobalParam.playLock.setState(0, "setMediaPlayStatusOffline()");
	}
	
	public static boolean isNowMediaPlaying(){
		Log.e("CheckLog", "TtsServcie().getPlayStatus()== " + (TtsService.getInstance().getPlayStatus() == 1) + "  = " + TtsService.getInstance().getPlayStatus());
		Log.e("CheckLog", "RingPlayer getPlayStatus() ==   " + (RingPlayer.getShareRingPlayer().getPlayStatus() == 1) + " = " + RingPlayer.getShareRingPlayer().getPlayStatus());
		Log.e("CheckLog", "playLock.getState() ==  " + (GlobalParam.playLock.getState() == 1) + " = " + GlobalParam.playLock.getState());
		return (TtsService.getInstance().getPlayStatus() == 1)
				|| (RingPlayer.getShareRingPlayer().getPlayStatus() == 1)
				|| (GlobalParam.playLock.getState() == 1);
	}
	
	// state 1: playing, state 4: the play lock is preparing to play
	public static boolean isMediaPlaying(){
		MyApp.saveLog("MyApp.getInstance().getTtsServcie().getState() == TtsServcie.PLAYING_STATE" + (TtsService.getInstance().getState() == 1), "autoTourControl.log");
		MyApp.saveLog("RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE" + (RingPlayer.getShareRingPlayer().state() == 1), "autoTourControl.log");
		MyApp.saveLog("GlobalParam.playLock.getState() == AutoPlayLock.PREPARE_PLAY_STATE" + (GlobalParam.playLock.getState() == 4), "autoTourControl.log");
		MyApp.saveLog("GlobalParam.playLock.getState() == AutoPlayLock.PLAYING_STATE" + (GlobalParam.playLock.getState() == 1), "autoTourControl.log");
		return (TtsService.getInstance().getPlayStatus() == 1)
				|| (RingPlayer.getShareRingPlayer().getPlayStatus() == 1)
				|| (GlobalParam.playLock.getState() == 4)
				|| (GlobalParam.playLock.getState() == 1);
	}
	
	public synchronized void updateFloatWindow(){
	}
	
	public synchronized boolean startPlay(int index)
	{
		boolean bResult = false;
		
		if( (index>=0) && (index<pointTagList.size()) ){
			MyApp.saveLog("startPlay called index= "+index, "Logsort.txt");
			PointTag mPointTag = pointTagList.get(index);
			MyApp.saveLog("mPointTag = "+mPointTag.getPlayName()+" "+mPointTag.getDist(),"Logsort.txt");
			
			for(int i=0;i<pointTagList.size();i++){
				PointTag mPointTagTmp = pointTagList.get(i);
	    		MyApp.saveLog(" i = "+i+" "+mPointTagTmp.getPlayName()+" "+mPointTagTmp.getDist(), "Logsort.txt");
	    	}
	    	
	    	currnetPointTag = mPointTag;
	    	
	    	MyApp.saveLog("mPointTag.getTagId()="+mPointTag.getTagId(), "Logsort.txt");
	    	ITourData td = TourDataTool.getCompleteTourDataForId(mPointTag.getTagId());
	    	
	        if(td != null){
	        	
	        	if( ((td.getParentType()==0) && (GlobalParam.isWalkMode()==false)) ){
	        		MyApp.saveLog("父亲是城市， 它叫  name=" + td.getTourName()+" "+td.getTourId()+ " " + td.getTourType(), "Logsortcity.txt");
	        		ITourData tdCity = TourDataTool.getCompleteTourDataForId( td.getParentId(),td.getParentType() );
	        		if(tdCity==null){
	        			return bResult;
	        		}
	        		PointTag  pointTagTmp = GlobalParam.getInstance().getPointTag(tdCity.getParentId(),tdCity.getTourName());
	        		MyApp.saveLog("1 city 优先， 先播放了 city name=" +tdCity.getTourName(), "Logsortcity.txt");
	        		if(pointTagTmp == null){
	        			td = tdCity;
	        			MyApp.saveLog("2 city 优先， 先播放了 city name=" +tdCity.getTourName(), "Logsortcity.txt");
	        		}
	        	}
	        	
	        	if(ThreeNetWorkCondition(td) ){
	        		MyApp.saveLog("startPlay 讯飞在线播报，但没有网络，****跳过播放 " + mPointTag.getPlayName(), "Logsort.txt");
	        		MyApp.sendNetworkWarningMsg(td);
	        	}else{
	        		MyApp.appendLogContext("startPlay setAutoPlay bIsAutoPlay true ");
	        		MyApp.saveLog("startPlay setAutoPlay bIsAutoPlay true ", "Logsort.txt");
	        		MyApp.saveLog("开始播报："+td.getTourName(), "Logsort.txt");
	        		
	        		MyApp.getInstance().getTtsService().chooseStartPlay(td, 0.0F ,1);
	        		
	        		MyApp.saveLog("addPointTag called", "Logsort.txt");
	        		bResult = true;
	        	}
	        	
	        }else{
	        	
	        	MyApp.saveLog("addPointTag td == null", "Logsort.txt");
	        	int networkStatus = checkNetworkStatus();
				if((networkStatus != 1) && (networkStatus != 2)){
					if (GuideManager.getInstance().getNoNetworkWarning_data())///不显示，不需要提示
					{
						
					}
					else{
						Intent mIntent = new Intent("Guide_no_network_for_data");
						mIntent.putExtra("playname",mPointTag.getPlayName());
						MyApp.getInstance().sendBroadcast(mIntent);
					}
				}
	        	return false;
	        }
		}

		
		return bResult;
	}
	
	
	
	public synchronized int getValidPlayIndex(ArrayList<PointTag> pointPlayListIn){
		int index = -1;
		int indexSkip = -1;
		ITourData tdSkip = null;
		MyApp.saveLog("getValidPlayIndex pointPlayListIn.size() = "+pointPlayListIn.size(), "Logsort.txt");
		
		for(int i=0;i<pointPlayListIn.size();i++){
			PointTag mPointTag = pointPlayListIn.get(i);
			
			MyApp.saveLog(i+" getValidPlayIndex mPointTag = "+mPointTag.getPlayName()+" "+mPointTag.getDist(),"Logsort.txt");
			
			PointTag mPointTagTmp = GlobalParam.getInstance().getPointTag( mPointTag.getParentId(), mPointTag.getPlayName());
			if(mPointTagTmp != null){
				MyApp.saveLog("getValidPlayIndex mPointTag = "+mPointTag.getPlayName()+"  已经播报的，就不要参与了", "Logsort.txt");
			}else{///没有播放的
				ITourData td = TourDataTool.getCompleteTourDataForId(mPointTag.getTagId());
				if(td != null){
					if(ThreeNetWorkCondition(td)){
						indexSkip = i;
						tdSkip = td;
					}else{
						index = i;
						break;
					}
				}
			}
			
		}
		
		MyApp.saveLog("----》 final index = "+index, "Logsort.txt");
		
		
		
		if( ((index < 0) && (indexSkip >= 0)) && (indexSkip < DefinitionAdvPara.maxSpotNum) ){
			////没有找到索引，发一个讯飞网络提示
			MyApp.sendNetworkWarningMsg(tdSkip);
		}
		
    	return index;
	}
	
	
	
	public void showButtonNotify(SpotPlace mSpotPlace) {
		
		MyApp.getInstance().clearAllNotify();
		
		curSpotPlace = mSpotPlace;
		
		if (curSpotPlace != null) {
			mStopUiUpdate = false;
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MyApp.getInstance());
			mRemoteViews = new RemoteViews(MyApp.getInstance().getPackageName(),R.layout.view_custom_button_small);
			

			
			int dis = 0;
			if (curSpotPlace != null) {

				String strImagePath = curSpotPlace.getSpotIconPath();
				if(!FileUtil.fileExist(strImagePath)){
					strImagePath += ".jpg";
					
				}
				if (FileUtil.fileExist(strImagePath)) {
					bmpNotify = ImageDownLoader.getInstance().showCacheBitmap(strImagePath);	
				}

				mRemoteViews.setImageViewBitmap(R.id.custom_song_icon, bmpNotify);

				 dis = curSpotPlace.getToDist();
				curSpotPlace.updateDistance();
				mRemoteViews.setTextViewText(R.id.tv_space, OtherUtil.FormatDistanceNew(dis,"1"));

				
				mRemoteViews.setTextViewText(R.id.playingname, curSpotPlace.getTourName());
				
				if(BaseTools.getSystemVersion()<= 9){
					mRemoteViews.setViewVisibility(R.id.ll_custom_button, View.GONE);
				}else{
					mRemoteViews.setViewVisibility(R.id.ll_custom_button, View.VISIBLE);
					mRemoteViews.setImageViewResource(R.id.btn_custom_play, R.drawable.stop_notify);
				}
				
				Intent buttonIntent = new Intent("com.notifications.intent.action.ButtonClick");
				buttonIntent.putExtra("ButtonId", 2);
				/* 这里加了广播，所及INTENT的必须用getBroadcast方法 */
				PendingIntent intent_paly = PendingIntent.getBroadcast(MyApp.getInstance(), 2, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				mRemoteViews.setOnClickPendingIntent(R.id.btn_custom_play, intent_paly);

			}

			Intent backintent = new Intent(getApplicationContext(), NewGuidMapActivity_SdkMapNew.class);
			backintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					backintent, PendingIntent.FLAG_UPDATE_CURRENT);

			
			NotificationCompat.Builder resultBuilder = mBuilder
					.setContent(mRemoteViews)
					.setWhen(System.currentTimeMillis())// 通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
					.setPriority(Notification.PRIORITY_HIGH)
					.setOngoing(true)// ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
					.setSmallIcon(R.drawable.icon)
					.setContentIntent(pendingIntent);

			notify = resultBuilder.build();
			
			notify.flags = Notification.FLAG_ONGOING_EVENT;
			notify.contentView = mRemoteViews;
			
			upDataSeekBar();
			
		}
	}
	
	private void upDataSeekBar(){
		{
			switch(PreferencesUtils.getInt(getApplicationContext(), ApkXFInstaller.PlayModeKey)){
			case 2:
				mRemoteViews.setTextViewText(R.id.tv_alltime,RingPlayer.getShareRingPlayer().getPlayProgress());
				break;
			default:{
					
					String strDuration = MyApp.getInstance().getTtsService().getDisplaySumPlayTimer();
					String timer = MyApp.getInstance().getTtsService().getDisplayPlayTimer();
					if(strDuration.length() > 0){
						timer +="/"+strDuration;
					}
					
					mRemoteViews.setTextViewText(R.id.tv_alltime, timer);
					
				}
				break;
			}
			
			if (curSpotPlace != null) {
				mRemoteViews.setTextViewText(R.id.tv_space, OtherUtil.FormatDistanceNew(curSpotPlace.getToDist(),"1"));
			}
			
			nHandler.postDelayed(mUpdateSeekBar,200);
			mNotificationManager.notify(1001, notify);
		}
		
	}
	
	
	

	//下载上传进度通知
	NotificationCompat.Builder uploadBuilder;
	private void initNotify(){
		uploadBuilder = new NotificationCompat.Builder(this);
		uploadBuilder.setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
	        .setContentIntent( getDefalutIntent(0))
	        .setPriority(Notification.PRIORITY_DEFAULT)
	        .setOngoing( false)
	        .setSmallIcon( R.drawable.icon);
	}
	
	
	public void showProgressNotify(){
		if(uploadBuilder == null) initNotify();
		uploadBuilder.setContentTitle("Upload ...")
        	.setContentText("").setTicker("Start Upload...");
		uploadBuilder.setProgress(0, 0, true);
        mNotificationManager.notify(0x1212, uploadBuilder.build());
	}
	
	private void uploadNotifyUpdate(int p){
		uploadBuilder.setProgress(100, p, false);
	    uploadBuilder.setContentText( p+"%" );
	    mNotificationManager.notify(0x1212, uploadBuilder.build());
	}
	
	public synchronized PointTag getPlayPointTag() {
		return currnetPointTag;
	}
	
	
	public synchronized void autoPlayNextChange(){/////当前播报通知，音频开始播放需要
		Intent mIntent = new Intent("WEB_INTERFACE_EVNET");
		mIntent.putExtra("WEBINFTERFACE_TYPE", 1011 );
		MyApp.getInstance().sendBroadcast(mIntent);
	}
	
	public synchronized void appPlayFinish(){///播放停止的时候通知
		
		Intent mIntent = new Intent("WEB_INTERFACE_EVNET");
		mIntent.putExtra("WEBINFTERFACE_TYPE", 1007 );
		MyApp.getInstance().sendBroadcast(mIntent);
		mStopUiUpdate  = true;
		clearAllNotify();
	}
	
	public boolean getAutoPlayMarker(){
		return getInstance().getSharedPreferences("ifremind", 0).getBoolean("remind_radio", true);
	}
	
	public boolean getSceneAutoDialog(){
		return getInstance().getSharedPreferences("ifremind", 0).getBoolean("scene_auto_dialot", false);
	}
	
	public void setSceneAutoDialot(boolean status){
		SharedPreferences  preferences= MyApp.getInstance().getSharedPreferences("ifremind",0);    
	    SharedPreferences.Editor editor = preferences.edit();    
	    editor.putBoolean("scene_auto_dialot",status);    
		editor.commit();
	}
	
	public boolean getAutoPlayMarkerCenterSwitch(){
		return getInstance().getSharedPreferences("ifremind", 0).getBoolean("AutoPlayMarkerCenterSwitch", false);
	}
	
	public void setAutoPlayMarkerCenterSwitch(boolean status){
		SharedPreferences  preferences= MyApp.getInstance().getSharedPreferences("ifremind",0);    
	    SharedPreferences.Editor editor = preferences.edit();    
	    editor.putBoolean("AutoPlayMarkerCenterSwitch",status);    
		editor.commit();
	}
	
	
	public boolean getGuideDialog(){
		return getInstance().getSharedPreferences("ifremind", 0).getBoolean("guide_dialot", false);
	}
	
	public void setGuideDialog(boolean status){
		SharedPreferences  preferences= MyApp.getInstance().getSharedPreferences("ifremind",0);    
	    SharedPreferences.Editor editor = preferences.edit();    
	    editor.putBoolean("guide_dialot",status);    
		editor.commit();
	}
	
	public static Bitmap getAssetImage(String imagePath){
		AssetManager asm = getInstance().getAssets();
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			is = asm.open(imagePath);
			if(is != null){
				// mutable copy of the decoded asset
				bitmap = BitmapFactory.decodeStream(is).copy(Bitmap.Config.ARGB_8888, true);
			}
		} catch (Exception e) {
		} finally {
			if(is != null){
				try {
					is.close();
				} catch (Exception e1) {
				}
			}
		}
		return bitmap;
	}
	
	public static void resourceUnzip(){
		AssetManager asm = getInstance().getAssets();
		InputStream is = null;
		try {
			is = asm.open("resource.zip");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(is != null){
			ZipUtil.unzip(is, DefinitionAdv.getResourcefolder());
		}
		unzipToMainFolder("guide.zip");
		DefinitionAdv.createNoMedia(DefinitionAdv.getHtmlImagePath());
	}
	
	public static void unzipToMainFolder(String zipName){
		AssetManager asm = getInstance().getAssets();
		InputStream is = null;
		try {
			is = asm.open(zipName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(is != null){
			ZipUtil.unzip(is, DefinitionAdv.AUDIOTOUR_PATH);
		}
		if(is != null){
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// class name of the activity on top of the current task
	public String getRunningActivityName(){
		ActivityManager activityManager = (ActivityManager) getSystemService("activity");
		String runningActivity = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
		return runningActivity;
	}
	
	// angle in degrees from (x1, y1) to (x2, y2), measured clockwise from the y axis
	public static double azimuthAngle(double x1, double y1, double x2, double y2){
		double angle = 0.0;
		double dx = x2 - x1;
		double dy = y2 - y1;
		if(x2 == x1){
			angle = Math.PI / 2.0;
			if(y2 == y1){
				angle = 0.0;
			}else if(y2 < y1){
				angle = 3.0 * Math.PI / 2.0;
			}
		}else if((x2 > x1) && (y2 > y1)){
			angle = Math.atan(dx / dy);
		}else if((x2 > x1) && (y2 < y1)){
			angle = Math.PI / 2.0 + Math.atan(-dy / dx);
		}else if((x2 < x1) && (y2 < y1)){
			angle = Math.PI + Math.atan(dx / dy);
		}else if((x2 < x1) && (y2 > y1)){
			angle = 3.0 * Math.PI / 2.0 + Math.atan(dy / -dx);
		}
		return angle * 180.0 / Math.PI;
	}
	
	public static String getTimeShort() {
		Date currentTime = new Date();
		String dateString = formatter.format(currentTime);

		return dateString;
	}
	
	public static void appendLogContext(String content, String strLogFile) {

		saveLog(getTimeShort() + "  " + DateUtil.getMillis() + " " + content + "\r\n", strLogFile);
		
	}
	
	public static void appendLogContext(String content) {
		saveLog(getTimeShort() + "  " + DateUtil.getMillis() + " " + content + "\r\n");
	}
	
	public static void saveGPSLog(String info) {
		if(DefinitionAdv.getDebugStatus()){
			try {
				String fileName = DefinitionAdv.getFootfolder() + "gps_log.txt";
				
				FileWriter writer = new FileWriter(fileName, true);
				writer.write(getTimeShort() + "  " + info + "\r\n");
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	public static void saveOtherLog(String info) {
		if(DefinitionAdv.getDebugStatus()){
			Log.v("test", info);
			try {
				String fileName = DefinitionAdv.getFootfolder() + "other_log.txt";
				
				FileWriter writer = new FileWriter(fileName, true);
				writer.write(getTimeShort() + "  " + info + "\r\n");
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	public static void saveLog() {
		if(DefinitionAdv.getDebugStatus()){

			try {
				String fileName = DefinitionAdv.getFootfolder() + "log.txt";
				
				FileWriter writer = new FileWriter(fileName, true);
				writer.write(sb.toString());
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}
	

	public static void saveLog(String log) {

		saveLog(log, "log.txt");
		
	}
	
	public static void Log(String strLogFile, String log) {
		saveLog(log, strLogFile);

	}

}

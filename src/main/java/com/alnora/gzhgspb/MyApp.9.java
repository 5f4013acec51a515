package com.alnora.gzhgspb;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.floatwindow.FenceTool;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.utils.AssetsUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.newmodule.NewModuleCityActivity;
import com.alnora.gzhgspb.newmodule.NewModuleSpotActivity;
import com.alnora.gzhgspb.newmodule.objects.CityOrCountryVoiceJSONObject;
import com.alnora.gzhgspb.service.GenLocation;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.service.LocalLocationService;
import com.alnora.gzhgspb.service.Rectangle;
import com.alnora.gzhgspb.total.detail.CheckHaveDownloadPackageAsyncTask;
import com.alnora.gzhgspb.total.download.DownloadActivity;
import com.alnora.gzhgspb.total.download.DownloadService;
import com.alnora.gzhgspb.total.model.DecodeJSONObject;
import com.alnora.gzhgspb.total.model.DownloadDataPackageObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;
import com.alnora.gzhgspb.total.widget.DialogPlus;
import com.alnora.gzhgspb.trace.DateUtil;
import com.alnora.gzhgspb.trace.TracePointFilter;
import com.iflytek.cloud.SpeechUtility;
import com.ta.utdid2.android.utils.NetworkUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyApp extends MultiDexApplication {
	public static ITourData soMainCity = null;
	public static StringBuffer sb = new StringBuffer();

	public static void startCityTrueVoiceActivity_ITourData_complex(Activity activity,ITourData tourData,boolean bFromVersion)
	{
		if(tourData != null)
		{
			DownloadDataPackageObject downloadDataPackageObject = new DownloadDataPackageObject();
			Intent intent;
			Bundle bundleLocal;
			Log.e("v_voice_more","startCityTrueVoiceActivity_ITourData_complex Scene called ");
			intent = new Intent(activity, NewModuleCityActivity.class);
			bundleLocal= new Bundle();
			bundleLocal.putBoolean("FLAG_NEED_DOWNLOAD_DATA_WHEN_IN",bFromVersion);
			downloadDataPackageObject.ActivityStyleType = 2;
			downloadDataPackageObject.id = tourData.getId();
			downloadDataPackageObject.type = tourData.getTourType();
			downloadDataPackageObject.name = tourData.getTourName();
			bundleLocal.putSerializable("object", downloadDataPackageObject);
			bundleLocal.putBoolean("complexonly", true);
			intent.putExtras(bundleLocal);
			activity.startActivity(intent);
		}
	}
	
	public static void startCityTrueVoiceActivity_CityOrCountryVoiceJSONObject(Activity activity,CityOrCountryVoiceJSONObject region,boolean bFromVersion)
	{
		if(region != null)
		{
			Intent intent;
			Bundle bundleLocal;
			intent = new Intent(activity, NewModuleCityActivity.class);
			bundleLocal = new Bundle();
			bundleLocal.putBoolean("FLAG_NEED_DOWNLOAD_DATA_WHEN_IN",bFromVersion);
			DownloadDataPackageObject downloadDataPackageObject = new DownloadDataPackageObject();
			int iTypeId = region.object_type_id;
			if(iTypeId == 2)
	        {
				downloadDataPackageObject.ActivityStyleType = 2;
	        }
	        else if(iTypeId == 0)
	        {
	        	downloadDataPackageObject.ActivityStyleType = 1;
	        }
	        else if(iTypeId == 3)
	        {
	        	downloadDataPackageObject.ActivityStyleType = 2;
	        }
	        else
	        {
	        	return;//其他类型不支持
	        }
			downloadDataPackageObject.id = region.complex_id;
			downloadDataPackageObject.type = iTypeId;
			downloadDataPackageObject.name = region.name;
			
			bundleLocal.putSerializable("object", downloadDataPackageObject);
			
			Log.e("v_voice_more","Id="+downloadDataPackageObject.id+" type="+downloadDataPackageObject.type+" name="+downloadDataPackageObject.name+" ActivityStyleType="+downloadDataPackageObject.ActivityStyleType);
			intent.putExtras(bundleLocal);
			activity.startActivity(intent);
		}
	}
	
	
	public static void startCityTrueVoiceActivity_with_input(Activity activity,int ActivetyType,int complex_id,int complex_type,String strName,boolean bFromVersion)
	{
		Intent intent;
		Bundle bundleLocal;
		intent = new Intent(activity, NewModuleCityActivity.class);
		bundleLocal = new Bundle();
		bundleLocal.putBoolean("FLAG_NEED_DOWNLOAD_DATA_WHEN_IN",bFromVersion);
		DownloadDataPackageObject downloadDataPackageObject = new DownloadDataPackageObject();
		downloadDataPackageObject.ActivityStyleType = ActivetyType;
		downloadDataPackageObject.id = complex_id;
		downloadDataPackageObject.type = complex_type;
		downloadDataPackageObject.name = strName;
		bundleLocal.putSerializable("object", downloadDataPackageObject);
		Log.e("v_voice_more","Id="+downloadDataPackageObject.id+" type="+downloadDataPackageObject.type+" name="+downloadDataPackageObject.name+" ActivityStyleType="+downloadDataPackageObject.ActivityStyleType);
		intent.putExtras(bundleLocal);
		activity.startActivity(intent);
	}


	public static void startSpotTrueVoiceActivity(Activity activity,List<Object> objects,int position)
	{
		if(objects != null)
		{
			if(position > -1)
			{
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				bundle.putSerializable("objects", (Serializable) objects);
				Intent intent = new Intent(activity, NewModuleSpotActivity.class);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		}
	}

	public static boolean ThreeNetWorkCondition(ITourData td)
	{
		int iNetwork = checkNetworkStatus();
		Log.e("testclick", "-------------> a iNetwork = " + iNetwork);
		boolean bTTSOnline = false;
		if (SpeechUtility.getUtility() != null && SpeechUtility.getUtility().checkServiceInstalled()) {
			Log.e("testclick", "-------------> 检查到迅飞已安装");
		} else {
			Log.e("testclick", "============> 检查到迅飞没有安装");
			bTTSOnline = true;
		}
		Log.e("testclick", "-------------> bTTSOnline = " + bTTSOnline);
		boolean bTrueVoice = td.isAudioLocalExist();
		Log.e("testclick", "-------------> 1 bTrueVoice = " + bTrueVoice);
		return iNetwork == 0 && bTTSOnline && !bTrueVoice;
	}

	public static String getLocationStr(AMapLocation location){
		if(location == null){
			return "";
		}
		StringBuffer sb = new StringBuffer();
		if(location.getErrorCode() == 0){
			sb.append("定位成功\n");
			sb.append("定位类型: " + location.getLocationType() + "\n");
			sb.append("经    度    : " + location.getLongitude() + "\n");
			sb.append("纬    度    : " + location.getLatitude() + "\n");
			sb.append("精    度    : " + location.getAccuracy() + "米" + "\n");
			sb.append("提供者    : " + location.getProvider() + "\n");

			if (location.getProvider().equalsIgnoreCase("gps")) {
				// 以下信息只有提供者是GPS时才会有
				sb.append("速    度    : " + location.getSpeed() + "米/秒" + "\n");
				sb.append("角    度    : " + location.getBearing() + "\n");
				// 获取当前提供定位服务的卫星个数
				sb.append("星    数    : "
						+ location.getSatellites() + "\n");
			} else {
				// 提供者是GPS时是没有以下信息的
				sb.append("国    家    : " + location.getCountry() + "\n");
				sb.append("省            : " + location.getProvince() + "\n");
				sb.append("市            : " + location.getCity() + "\n");
				sb.append("城市编码 : " + location.getCityCode() + "\n");
				sb.append("区            : " + location.getDistrict() + "\n");
				sb.append("区域 码   : " + location.getAdCode() + "\n");
				sb.append("地    址    : " + location.getAddress() + "\n");
				sb.append("兴趣点    : " + location.getPoiName() + "\n");
			}
		} else {
			//定位失败
			sb.append("定位失败" + "\n");
			sb.append("错误码:" + location.getErrorCode() + "\n");
			sb.append("错误信息:" + location.getErrorInfo() + "\n");
			sb.append("错误描述:" + location.getLocationDetail() + "\n");
		}
		return sb.toString();

	}
	

	public static void updateViewForWifi(final AMapLocation amapLocation,boolean bDirect,String strFrom) {
		if(amapLocation == null)
		{
			MyApp.saveLog("updateViewForWifi amapLocation is null ", "locationset.log");
			return;
		}
		String str = getLocationStr(amapLocation);
		MyApp.saveLog("updateViewForWifi ---> 　AMapLocation "+str+" strFrom="+strFrom,"locationset.log");
		if(Math.abs(amapLocation.getLatitude()) < 0.01 || Math.abs(amapLocation.getLongitude()) < 0.01)
		{

		}
		else
		{
			MyApp.checkCityInfo(amapLocation);
			if(bDirect)
			{
				FenceTool.startFenceDataRefresh_direct("MyApp updateViewForWifi");
			}
			else
			{
				FenceTool.startFenceDataRefresh("MyApp updateViewForWifi");
			}
			
			Intent mIntent = new Intent("AmapWifiLocationAction");
			getInstance().sendBroadcast(mIntent);
			MyApp.saveLog("updateViewForWifi 从 AmapWifiLocation 发出一条信息 ", "gpslocationok.log");
		}
	}

	public static void updateViewForGps(AMapLocation location)
	{
		if(location == null)
		{
			MyApp.saveLog("updateViewForGps location is null", "locationset.log");
		}
		else
		{
			String info = "";
			info = "updateView Amap 系统GPS　 lng " 
					+ location.getLongitude() 
					+" lat " 
					+ location.getLatitude()
					+" Accuracy "
					+ location.getAccuracy()
					+ " provider:"+location.getProvider();
			if(location.getLatitude() == 0 || location.getLongitude() == 0)
			{
				
			}
			else
			{
				info = getTimeShort()+info;
				MyApp.saveLog(info, "locationset.log");
				double lat = location.getLatitude();
				double lng = location.getLongitude();
				int ac = (int)location.getAccuracy();
				GlobalParam mGP = GlobalParam.getInstance();
				if(!GenLocation.isFirstLocation)
				{
					GeoCoordinate GeoCoord = new GeoCoordinate(lat,lng);
					mGP.setChina(Rectangle.IsInsideChina(GeoCoord));
					GenLocation.isFirstLocation = true;
				}
				GeoCoordinate newCoord = LocalLocationService.autoConvertCoord(location.getLatitude(), location.getLongitude(), (int)location.getAccuracy(), false,location.getLocationDetail());
				long timer = DateUtil.getMillis();
				newCoord.setTimer(timer);
				newCoord.setAccuracy(ac);
				if(location.getProvider().equalsIgnoreCase("gps"))
				{
					newCoord.setGps(true);
					if(newCoord.getAccuracy() < TracePointFilter.getMaxAccuracy())
					{
						GlobalParam.addLastCoord(newCoord);
					}
					FenceTool.startFenceDataRefresh("MyApp updateViewForGps");
					TracePointFilter.getInstance().locationPoints(newCoord);
				}
			}
		}
	}
	
	public static void initSearchBank()
	{
		if(GlobalParam.getInstance().searchBank.size()==0)
		{
			Log.e("SearchResultObject", "searchBank.size() == 0 called");
			ITourData itd = MyApp.getInstance().getMainTourData("SearchActivity initSearchBank");
			if(itd == null)
			{
				MyApp.saveLogAbsolute("initSearchBank main null", "UncaughtExceptionHandler.txt");
			}
			else
			{
				GlobalParam.getInstance().searchBank = itd.readSearchBank();
				GlobalParam.getInstance().SaveObjectData();
			}

		}
	}
	
	public static boolean isRouteTour()
	{
		if(GlobalParam.getCurrentAppType()==1)
        {
			ITourData itData = MyApp.getInstance().getMainTourData("autoRoutePlayMode");
        	if(itData == null)
        	{
        		
        	}
        	else
        	{
        		MyApp.saveLog("isRouteTour ", "changeMarkerSatus.log");
        		if(itData.getTourType() == 13)
            	{
        			return true;
            	}
        	}
        }
		return false;
	}
	
	public static boolean isSingleCountry()
	{
		boolean bReturn = false;
		if(GlobalParam.getCurrentAppType() == 1)
        {
			ITourData ird = MyApp.getInstance().getMainTourData("autoRoutePlayMode");
        	if(ird != null)
        	{
        		if(ird.getTourType() == 1)
            	{
        			bReturn = true;
            	}
        	}
        }
		saveLog("isSingleCountry "+" bReturn="+bReturn,"isSingleCountry.log");
		return bReturn;
	}


	public static boolean isSingleDownload()
	{
		return isRouteTour();
	}
	
	public static void startDownloadProcess(final Context context,DownloadDataPackageObject downloadDataPackageObjectIn)
	{
		saveLog("startDownloadProcess 1 Data","gotoDownloadActivity.log");
		int iNet = MyApp.checkNetworkStatus();

		if(iNet != 1 && iNet != 2)
		{
			Toast.makeText(context, context.getString(R.string.txt_network_issue), Toast.LENGTH_SHORT).show();
		}
		else
		{
			boolean bAudioCompleted = TourDataTool.isAllAudioDataComplete(downloadDataPackageObjectIn.id, downloadDataPackageObjectIn.type);
			saveLog("gotoDownloadActivity() bAudioCompleted="+bAudioCompleted,"gotoDownloadActivity.log");
			if(bAudioCompleted)
			{
				if(isSingleDownload())
				{
					Toast.makeText(context, context.getString(R.string.audio_package_exist), Toast.LENGTH_SHORT).show();	
				}
				else
				{
					startDownloadTotal(context, downloadDataPackageObjectIn);
				}
			}
			else
			{
				if(iNet == 2)
				{
					nowifiifwork_download(context,downloadDataPackageObjectIn);
				}
				else
				{
					startDownloadTotal(context, downloadDataPackageObjectIn);
				}
			}
		}
	}
	
	
	public static void startDownloadProcess(final Context context,ITourData itData)
	{
		if(itData!=null)
		{
			saveLog("startDownloadProcess 2 ITourData","gotoDownloadActivity.log");
			int id = itData.getId();
			int type = itData.getTourType();
			CheckHaveDownloadPackageAsyncTask checkHaveDownloadPackageAsyncTask = new CheckHaveDownloadPackageAsyncTask(type, id, new ServerConnectionReturn(){
	        	
	 			@Override
	 			public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
	 				if(ioStatusObject.getStatus()==111)
					{
	 					String raw = ioStatusObject.getRaw();
		    			try {
		    				JSONArray jsonArray =new JSONArray(raw);
		    				DownloadDataPackageObject downloadDataPackageObjectTmp = DecodeJSONObject.getDownloadDataPackageObject(jsonArray);
		    				saveLog("jsonArray="+jsonArray,"startDownloadProcess.log");
		    				if(downloadDataPackageObjectTmp!=null)
					    	{
		    					startDownloadProcess(context,downloadDataPackageObjectTmp);
					    	}
		    			} catch (JSONException e) {
		    				Log.e("zhouxi", "没有下载的东西");
		    			}
					}
	 			}
	 	    	
			});
			checkHaveDownloadPackageAsyncTask.execute();
		}
	}
	
	
	
	private static void nowifiifwork_download(final Context context,final DownloadDataPackageObject downloadDataPackageObjectIn)
	{
		DialogPlus dialogPlus = new DialogPlus(context);
		dialogPlus.setCanceledOnTouchOutside(false);
		dialogPlus.setTitleText(context.getString(R.string.title_wifi_disconnect));
		dialogPlus.setDesc(context.getString(R.string.nowifi_ifshare));
		dialogPlus.setPositiveButtonText(context.getString(R.string.txt_confirm_richman));
		dialogPlus.setNegativeButtonText(context.getString(R.string.btn_cancel));
		dialogPlus.setEditTextStatus(false, "");
		dialogPlus.setClose(false);
		dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() 
		{
			@Override
			public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) 
			{
				MyApp.startDownloadTotal(context,downloadDataPackageObjectIn);
				dialogPlus.dismiss();
			}
			
			@Override
			public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) 
			{
				dialogPlus.dismiss();
				
			}
		});
		dialogPlus.show();					
	}
	
	private static void startDownloadTotal(Context context,DownloadDataPackageObject downloadDataPackageObject)
	{
		if(downloadDataPackageObject!=null)
		{
			if(isSingleDownload())
			{
				startSingleTrueVoiceActivity(context, downloadDataPackageObject, true);
			}
			else
			{
				List<DownloadDataPackageObject>selectedList = new ArrayList<DownloadDataPackageObject>();
				downloadDataPackageObject.downloadType = TourDataTool.getDataType(downloadDataPackageObject.type) ;
				selectedList.add(downloadDataPackageObject);
				int count = DownloadService.getDBCount(downloadDataPackageObject.id,downloadDataPackageObject.type);
				saveLog(" startDownloadTotal "+" ADD_OBJECT_DOWNLOAD_ACTION called  count="+count+" downloadDataPackageObject.downloadType="+downloadDataPackageObject.downloadType,"DataDownloadPopupWindow.log");
				if(count==0)
				{
					DownloadService.sendAddDownloadBoradcast(context, selectedList);
				}
				Intent intent = new Intent(context, DownloadActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isFromSingleVersion", false);
				bundle.putSerializable("object", downloadDataPackageObject);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		}
	}
	
	public static void gotoWebViewActivity(Context context,String strTitle,String strURL)
	{
		if(!NetworkUtils.isConnectInternet(context))
		{
			Toast.makeText(context, context.getString(R.string.txt_network_issue), Toast.LENGTH_SHORT).show();
		}
		else
		{
			Bundle bundleLocal= new Bundle();
			bundleLocal.putString("title", strTitle);
			bundleLocal.putString("url", strURL);
			Intent intent = new Intent(context, WebViewWindow.class);
			intent.putExtras(bundleLocal);
			context.startActivity(intent);
		}
	}

	public class InitTask extends AsyncTask<Object, Object, Object>
	{
		@Override
		protected Object doInBackground(Object... params)
		{
			MyApp.saveLogAbsolute("InitTask start...", "atask.log");
			String assentmaindir = "mainresourse";
			if(!new File(DefinitionAdv.getFootfolder()+"TourAutoPlayMarker.c").exists())
			{
				try
				{
					FileUtil.createFolders(DefinitionAdv.getFootfolder()+"TourAutoPlayMarker.c");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			SharedPreferences preferences = MyApp.this.getSharedPreferences("ifremind", 0);
			int autoPlayTimer = preferences.getInt("range_play", 0);
			if(autoPlayTimer == 0)
			{//未设置时写入默认的自动播放范围
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("range_play", AudioTourSetActivity.iTickCount * AudioTourSetActivity.iTickValue / 2);
				editor.commit();
			}
			AssetsUtil.checkAssetFileCopy();
			if(!FileUtil.fileExist(DefinitionAdv.getMainResourcefolder()))
			{
				MyApp.this.CopyAssets(assentmaindir, DefinitionAdv.getMainResourcefolder());
			}
			MyApp.saveLogAbsolute("InitTask stop...", "atask.log");
			return null;
		}
	}
	
	public interface OnTabClickListener {
		void onTabClick(int index);
	}
	
	public class ButtonBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.notifications.intent.action.ButtonClick")) {
				intent.getIntExtra("ButtonId", 0);
			}
			
			else if(action.equals("Upload_Broadcast")){
				int status = intent.getIntExtra("Upload_Event_Type", 0);
				int change;
				switch (status){
					case 257:
						showProgressNotify();
						break;
					case 258:
						change = intent.getIntExtra("Upload_Change_Event",0);
						uploadNotifyUpdate(change);
						break;
					case 259:
						clearNotify(4626);
						break;
				}
			}
		}
	}

}

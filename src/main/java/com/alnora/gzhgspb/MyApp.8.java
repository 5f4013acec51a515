package com.alnora.gzhgspb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.util.SparseArray;
import com.alnora.gzhgspb.data.CityObject;
import com.alnora.gzhgspb.data.CountryObject;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.RouteDataObject;
import com.alnora.gzhgspb.data.SceneObject;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.data.SubObject;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.utils.AssetsUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.ImageUtil;
import com.alnora.gzhgspb.happytour.utils.RingPlayer;
import com.alnora.gzhgspb.image.ImageDownLoader;
import com.alnora.gzhgspb.image.ImageTools;
import com.alnora.gzhgspb.image.NewImageUtil;
import com.alnora.gzhgspb.newmodule.NewModuleAllCityActivity;
import com.alnora.gzhgspb.newmodule.NewModuleCityActivity;
import com.alnora.gzhgspb.newmodule.NewModuleSingleActivity;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.total.detail.SubmitWOQUGUOAsyncTask;
import com.alnora.gzhgspb.total.model.DownloadDataPackageObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;
import com.alnora.gzhgspb.tts.SoundCollection;
import com.alnora.gzhgspb.tts.VoiceUnit;
import com.alnora.gzhgspb.util.GuideManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApp extends MultiDexApplication
{
	private static ExecutorService cachedThreadPool = null;

	private static ExecutorService dataDownThreadPool = Executors.newFixedThreadPool(2);
	private static ExecutorService createMarkerLabelThreadPool = Executors.newFixedThreadPool(1);
	private static ExecutorService createMarkerThreadPool = Executors.newFixedThreadPool(1);



	private static SoundCollection collection = new SoundCollection();

	public static ArrayList<ITourData> tourDataListWarning = new ArrayList<ITourData>();


	private void CopyAssets(String assetDir, String dir)
	{
		String[] files;
		try
		{
			files = this.getResources().getAssets().list(assetDir);
		}
		catch (IOException e1)
		{
			return;
		}
		File mWorkingPath = new File(dir);

		for (int i = 0; i < files.length; i++)
		{
			try
			{
				String fileName = files[i];

				if (!fileName.contains("."))
				{
					if (assetDir.length() == 0)
					{
						CopyAssets(fileName, dir + fileName + "/");
					}
					else
					{
						CopyAssets(assetDir + "/" + fileName, dir + "/" + fileName + "/");
					}

					continue;
				}

				File outFile = new File(mWorkingPath, fileName);

				if (outFile.exists())
				{
					continue;
				}

				InputStream in = null;
				if (assetDir.length() != 0)
				{
					in = getAssets().open(assetDir + "/" + fileName);
				}
				else
				{
					in = getAssets().open(fileName);
				}

				OutputStream out = new FileOutputStream(outFile);

				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0)
				{
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

		}
	}





	public static void getAllGeoCoordinate(SparseArray<GeoCoordinate> spotMap, ITourData td, float zoom)
	{
		if (spotMap == null || td == null)
			return;

		if (td instanceof SubObject)
		{
			if(td.getTourType() == 100)
			{
				TourDataTool.getContinentAllGeoCoordinate(spotMap, td.getId());
			}
		}

		else if (td.getTourType() == 2)
		{
			SceneObject obj = (SceneObject) td;
			obj.getAllGeoCoordinate(spotMap);
		}

		else if (td.getTourType() == 0)
		{
			CityObject obj = (CityObject) td;
			obj.getAllGeoCoordinate(spotMap, zoom);
		}
		else if (td.getTourType() == 1)
		{
			CountryObject obj = (CountryObject) td;
			obj.getAllGeoCoordinate(spotMap);
		}
	}


	public static boolean objectCompare(ITourData td, int iType)
	{
		if (td == null)
		{
			return false;
		}

		return td.getTourType() == iType;
	}




	public static ExecutorService getCachedThreadPool()
	{
		if (cachedThreadPool == null)
		{
			cachedThreadPool = Executors.newFixedThreadPool(5);
		}
		return cachedThreadPool;
	}


	public static ExecutorService getDataDownThreadPool()
	{
		if (dataDownThreadPool == null)
		{
			dataDownThreadPool = Executors.newFixedThreadPool(2);
		}
		return dataDownThreadPool;
	}

	public static ExecutorService getCreateMarkerLabelThreadPool()
	{
		if (createMarkerLabelThreadPool == null)
		{
			createMarkerLabelThreadPool = Executors.newFixedThreadPool(1);
		}
		return createMarkerLabelThreadPool;
	}

	public static ExecutorService getCreateMarkerThreadPool()
	{
		if (createMarkerThreadPool == null)
		{
			createMarkerThreadPool = Executors.newFixedThreadPool(1);
		}
		return createMarkerThreadPool;
	}


	public static void recordFunTimer(String name,long startTimer)
	{
		long timer = System.currentTimeMillis() - startTimer;
		saveLog( name+" 用时："+timer, "recordFunTimer.log");
	}

	public static void checkAndSubmitWOQUGUO(int now_id,int now_type)
	{
		boolean isWOQUGUO = getInstance().checkIsWOQUGUO(now_type, now_id);
		if (isWOQUGUO) 
		{
	        saveLog("now_id=" + now_id + " now_type=" + now_type+"  已经提交过了","mainactivity.log");
		} 
		else 
		{
            saveLog("开始 now_id=" + now_id + " now_type=" + now_type,"mainactivity.log");
			SubmitWOQUGUOAsyncTask submitWOQUGUOAsyncTask = new SubmitWOQUGUOAsyncTask(now_id, now_type, new ServerConnectionReturn() {
				@Override
				public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
					if (ioStatusObject.getStatus() == 111) {
						String raw = ioStatusObject.getRaw();
                        MyApp.saveLog("raw="+raw,"mainactivity.log");
						JSONObject jsonObject;
						int status = 0;
						int complex_id = -1;
						int object_type_id = -1;

						try {
							jsonObject = new JSONObject(raw);

								status = jsonObject.getInt("status");
								complex_id = jsonObject.getInt("complex_id");
								object_type_id = jsonObject.getInt("object_type_id");

                            MyApp.saveLog("status="+status,"mainactivity.log");
                            MyApp.saveLog("complex_id="+complex_id,"mainactivity.log");
                            MyApp.saveLog("object_type_id="+object_type_id,"mainactivity.log");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (status == 210) {
							if (object_type_id >= 0 && complex_id >= 0) {
								MyApp.getInstance().addWOQUGUO(object_type_id, complex_id);
							}
						}
					}
				}
			});
			submitWOQUGUOAsyncTask.execute();
		}
	}





	public static void scanfile(File f) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(f);
		intent.setData(uri);
		MyApp.getInstance().sendBroadcast(intent);
	}




	public static Bitmap getAuthorBmp(Context context) {
		Bitmap autherBmp = null;
		String strHead;
		strHead = DefinitionAdv.getHtmlImagePath() + DefinitionAdv.SUMMERPALACE_AUTHOR_ICO_HTML;
		Bitmap bmpTmpTmp = ImageUtil.getBitmapFromFile(strHead);
		Bitmap bmpTmp;
		if (bmpTmpTmp == null)
		{

			ImageDownLoader mImageDownLoader = ImageDownLoader.getInstance();
			bmpTmp = mImageDownLoader.getBitmapFromMemCache(DefinitionAdv.SUMMERPALACE_AUTHOR_ICO);
			if (bmpTmp == null)
			{
				bmpTmp =  NewImageUtil.makeAuthorPic(context);
			}
		}
		else
		{
			bmpTmp = ImageUtil.toRoundBitmap(bmpTmpTmp, context, 10); //圆角头像
			if (bmpTmpTmp != null && !bmpTmpTmp.isRecycled()) {
				bmpTmpTmp.recycle();
			}
		}

		try
		{
			autherBmp = NewImageUtil.zoomBitmap(bmpTmp, ImageTools.dp2Px(48), ImageTools.dp2Px(48));
			if (bmpTmp != null && bmpTmp != autherBmp && !bmpTmp.isRecycled()) {
				bmpTmp.recycle();
			}
		}
		catch (Exception e)
		{
		    e.printStackTrace();
		}

		return autherBmp;

	}

	public static String getCurrentAuthorIcon() {
		String strHead;
		strHead = DefinitionAdv.getHtmlImagePath() + DefinitionAdv.SUMMERPALACE_AUTHOR_ICO_HTML;
		return strHead;
	}



	public boolean isExistInAssets(String fileName, Context context) {
		InputStream in = null;
		try {
			// 通过assetManager获得文件
			in = context.getResources().getAssets().open(fileName);
			if (null != in) {
				int size = in.available();
				if (size > 0) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	public static void CollectionPlaySound(List<VoiceUnit> mplayerList,int playmode)
	{
        saveLog("CollectionPlaySound called GuideManager.getInstance().getIsEnterGuideUI()= "+GuideManager.getInstance().getIsEnterGuideUI(),"logtts.txt");
		if (!GuideManager.getInstance().getIsEnterGuideUI() && playmode == 1)
		{
			return;
		}
		if (collection.isPlaying())
		{
			collection.stopPlayback();
		}

		saveLog("onClick 语音转写 mplayerList.size=" + mplayerList.size(),"logtts.txt");
        //然后发送广播消息
        Intent mIntent = new Intent("TrueVoicePlay");
        MyApp.getInstance().sendBroadcast(mIntent);
        saveLog("CollectionPlaySound  发出一条信息 ","logtts.txt");

		collection.Play(mplayerList,playmode);
	}

	public static boolean CollectionResumeSound(String strMarker)
	{
        saveLog("CollectionPsuseSound called strMarker="+strMarker,"logtts.txt");
		boolean bRet = false;
		if (collection != null)
		{
			saveLog("CollectionPsuseSound called ok","logtts.txt");
			bRet = collection.continuePlayback();
		}
		return bRet;
	}

	public static boolean CollectionIsResumd(String strMarker)
	{
        saveLog("CollectionPsuseSound called strMarker="+strMarker,"logtts.txt");
		boolean bRet = false;
		if (collection != null)
		{
			bRet = collection.isResumable();
		}
		return bRet;
	}

	public static void CollectionPauseSound(String strMarker)
	{
        saveLog("CollectionPauseSound called strMarker="+strMarker,"logtts.txt");
		if (collection != null && collection.isPlaying())
		{
			saveLog("CollectionPauseSound called ok","logtts.txt");
			collection.pausePlayback();
		}
	}
	public static void CollectionStopSound(String strMarker)
	{
        saveLog("CollectionStopSound called strMarker="+strMarker,"logtts.txt");
		if (collection != null && (collection.isPlaying() || collection.isResumable()))
		{
			saveLog("CollectionStopSound called ok","logtts.txt");
			collection.stopPlayback();
		}
	}

	public static boolean CollectionPlayNext()
	{
        saveLog("CollectionPlayNext called","logtts.txt");
		boolean bRet = false;
		if (collection != null )
		{
			bRet = collection.playNext();
		}
		return bRet;
	}

	public static boolean CollectionIsPlaying()
	{
        saveLog("CollectionIsPlaying called","logtts.txt");
		boolean bRet = false;
		if (collection != null)
		{
			bRet = collection.isPlaying();
		}
		return bRet;
	}

	public static boolean canCollectionPlayNext()
	{
		saveLog("canCollectionPlayNext called","logtts.txt");
		boolean bRet = false;
		if (collection != null )
		{
			bRet = collection.canPlayNext();
		}
		return bRet;
	}

	public static void ResetAllMediaPlay(String strMarker)
	{
		CollectionStopSound("ResetAllMediaPlay");
		RingPlayer.getShareRingPlayer().clearManualPlay();
	}



	public static void StopAllMediaPlay(String strMarker)
	{

		saveLog(" StopAllMediaPlay() called  但是我不来控制了 "+strMarker,"autoTourControl.log");
		RingPlayer.getShareRingPlayer().pausePlayback();
		MyApp.getInstance().getTtsService()
				.pauseSpeak();
		CollectionPauseSound("StopAllMediaPlay");
	}


	public static boolean sendNetworkWarningMsg(ITourData itData)
	{
		if ( GuideManager.getInstance().getNoNetworkWarning_play())
		{

			saveLog("sendNetworkWarningMsg 不需要通知了  "+(itData != null ? itData.getTourName() : null),"Logsort.txt");
			return true;
		}

		if (itData == null) {
			saveLog("MyApp createNetworkWarningDialog itData null", "UncaughtExceptionHandler.txt");
			return true;
		}

		saveLog( " createNetworkWarningDialog called "+itData.getTourName(),"Logsort.txt");
		boolean  hadFound = false;
		for (int i = 0; i < tourDataListWarning.size(); i++) {

			if (itData.getTourId() == tourDataListWarning.get(i).getTourId()) {
				hadFound = true;
				saveLog( " createNetworkWarningDialog 已经提醒过了 "+itData.getTourName(),"Logsort.txt");
				break;
			}
		}
		if (hadFound) {
			return true;
		}

		//将该 景点加入
		tourDataListWarning.add(itData);

		//然后发送广播消息
		Intent mIntent = new Intent("Guide_no_network_for_play");
		mIntent.putExtra("playname", itData.getTourName());
		mIntent.putExtra("playid", itData.getTourId());
		MyApp.getInstance().sendBroadcast(mIntent);
		saveLog( " calling MyApp.getInstance().sendBroadcast(mIntent) finished ","Logsort.txt");

		return false;
	}

    //从配置文件读取默认中心点，缺少配置时返回 null
	public GeoCoordinate getDefaultCenter()
	{
		GeoCoordinate  coord = new GeoCoordinate();

		String  strLat = MyApp.getValueFromConfigAssets("dShiftLat");
		String  strLng = MyApp.getValueFromConfigAssets("dShiftLng");
		if(strLat.equals("") || strLng.equals(""))
		{
			coord = null;
		}
		else
		{
			double   dlat = Double.parseDouble(strLat);
			double   dlng = Double.parseDouble(strLng);
			coord.setLatitude(dlat);
			coord.setLongitude(dlng);

		}
		return  coord;
	}

	public boolean skipTitlePlay( )
	{
		//skip_play_title
		String strValue =  MyApp.getValueFromConfigAssets("skip_play_title");
		if(strValue.equals("")||strValue.toLowerCase().equals("n"))
			return false;
		else
			return true;
	}


    public static String getValueFromConfigAssets(String strKey)
    {
		String strAssetPath = "config_assets.txt";
    	List <String>  strList = AssetsUtil.readTxtArray(   strAssetPath  );
    	Log.e("AssetsUtil", "getValueFromConfigAssets strList.size()="+strList.size());
    	String strOut = "";
    	for(int i=0;i<strList.size();i++)
    	{
    		 String  strLine = strList.get(i);
    		 if(strLine.startsWith("#"))
    			 continue;
    		 else
    		 {
    			 String [] strArray = strLine.split("=");
    			 if(strArray.length==2)
    			 {
    				 if(  strKey.equalsIgnoreCase(strArray[0])  )
    				 {
    					 strOut = strArray[1];
    					 break;
    				 }
    			 }
    		 }
    	}
    	
    	return   strOut.trim();
    }



	public static void startMainTrueVoiceActivity(Activity activity, ITourData itData, boolean dataDownload)
	{
		Intent toIntent = new Intent(activity, NewModuleAllCityActivity.class );
		Bundle bundle = new Bundle();
		bundle.putBoolean("FLAG_NEED_DOWNLOAD_DATA_WHEN_IN", dataDownload);
		if ( itData !=null && itData.getTourType() == 1)
		{
			CountryObject country = (CountryObject) itData;
			bundle.putString("countryid", "" + country.getId());
		}
		toIntent.putExtras(bundle);
		activity.startActivity(toIntent);

	}

	//按类型启动城市或景点页面
	public static void startCityTrueVoiceActivity_ITourData(Activity activity, ITourData iTourData, boolean dataDownload)
	{



		if( iTourData !=null )
		{
			Log.e("v_voice_more", "startCityTrueVoiceActivity_ITourData Scene called " );



			DownloadDataPackageObject  downloadDataPackageObject = new DownloadDataPackageObject();

			Intent intent = new Intent(activity, NewModuleCityActivity.class  );
			Bundle bundle = new Bundle();
			bundle.putBoolean("FLAG_NEED_DOWNLOAD_DATA_WHEN_IN", dataDownload);
			int iId = 0 ;

			if( iTourData.getTourType() == 2 )
			{
				SceneObject sceneObject = (SceneObject) iTourData;
				iId = sceneObject.getId();
                downloadDataPackageObject.ActivityStyleType = 2;
			}
			else if( iTourData.getTourType() == 13 )
			{
				RouteDataObject  rdo = (RouteDataObject)iTourData;
				iId = rdo.getId();
				downloadDataPackageObject.ActivityStyleType = 1;
			}
			else if( iTourData.getTourType() == 0 )
			{
				CityObject  rdo = (CityObject)iTourData;
				iId = rdo.getId();
				downloadDataPackageObject.ActivityStyleType = 1;
			}
			else if( iTourData.getTourType() == 3 )
			{
				SpotPlace  sp = (SpotPlace)iTourData;
				iId = sp.getId();
				downloadDataPackageObject.ActivityStyleType = 2;
			}
			else if( iTourData.getTourType() == 1 )
			{
				CountryObject  sp = (CountryObject)iTourData;
				iId = sp.getId();
				downloadDataPackageObject.ActivityStyleType = 1;
			}
			else
			{
				return;
			}


			Log.e("v_voice_more", "startCityTrueVoiceActivity_ITourData Scene called iId="+iId );

			downloadDataPackageObject.id = iId;
			downloadDataPackageObject.type = iTourData.getTourType();
			downloadDataPackageObject.name = iTourData.getTourName();

			bundle.putSerializable("object",downloadDataPackageObject);
			intent.putExtras(bundle);
			activity.startActivity(intent);

		}




	}



	public static void startSingleTrueVoiceActivity(Activity activity, ITourData iTourData, boolean dataDownload,boolean startTrueVoiceView)
	{

		if( iTourData !=null )
		{
			Log.e("v_voice_more", "startCountryTrueVoiceActivity_ITourData Scene called " );

			DownloadDataPackageObject  downloadDataPackageObject = new DownloadDataPackageObject();

			Intent intent = new Intent(activity, NewModuleSingleActivity.class  );
			Bundle bundle = new Bundle();
			bundle.putBoolean("FLAG_NEED_DOWNLOAD_DATA_WHEN_IN", dataDownload);
			bundle.putBoolean("FLAG_NEED_SHOW_TRUEVOICEWINDOW", startTrueVoiceView);



			int iId = iTourData.getId();
			downloadDataPackageObject.ActivityStyleType = 1;

			Log.e("v_voice_more", "startCountryTrueVoiceActivity_ITourData Scene called iId="+iId );

			downloadDataPackageObject.id = iId;
			downloadDataPackageObject.type = iTourData.getTourType();
			downloadDataPackageObject.name = iTourData.getTourName();

			bundle.putSerializable("object",downloadDataPackageObject);
			intent.putExtras(bundle);
			activity.startActivity(intent);

		}




	}


	public static void startSingleTrueVoiceActivity(Context context, DownloadDataPackageObject  downloadDataPackageObject, boolean dataDownload)
	{
		Log.e("dddddddddddddd", "1startSingleTrueVoiceActivity ll_download called 2" );
		if( downloadDataPackageObject !=null )
		{
			Log.e("dddddddddddddd", "2startSingleTrueVoiceActivity ll_download called 2" );
			Intent intent = new Intent(context, NewModuleSingleActivity.class  );
			Bundle bundle = new Bundle();
			bundle.putBoolean("FLAG_NEED_DOWNLOAD_DATA_WHEN_IN", dataDownload);
			bundle.putSerializable("object",downloadDataPackageObject);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

}

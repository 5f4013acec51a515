/*
 * Serves as the application object and as a static hub for the tour app. It holds the singleton
 * instance, the main and last-announced tour objects, the PointTag play queue and the shared
 * SoundCollection in static fields that other parts of the app read and write. The auto*PlayMode
 * routines take no arguments and are called repeatedly. Each reads the rough location from
 * GlobalParam, decides which country, city, route, scene or spot to narrate, and hands the voice
 * data to TtsService, the SoundCollection or an AudioPlayAsyncTask. getPointPlayList* turn nearby
 * tour objects into sorted PointTags, and updatePlayList then calls startPlay on the first one not
 * yet tagged. Around this sit notification upkeep, debug log files, serialized user data in the
 * cache folder, asset unpacking and activity launchers, all of which need onCreate to have set the
 * instance first.
 */
package com.alnora.gzhgspb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.NotificationCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;
import com.alnora.gzhgspb.data.CityObject;
import com.alnora.gzhgspb.data.CountryObject;
import com.alnora.gzhgspb.data.DataDownTool;
import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.RouteDataObject;
import com.alnora.gzhgspb.data.SceneObject;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.data.SubObject;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.floatwindow.FenceTool;
import com.alnora.gzhgspb.floatwindow.FloatWindowService;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.utils.AssetsUtil;
import com.alnora.gzhgspb.happytour.utils.BaseTools;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdvPara;
import com.alnora.gzhgspb.happytour.utils.ImageUtil;
import com.alnora.gzhgspb.happytour.utils.OtherAppUtil;
import com.alnora.gzhgspb.happytour.utils.OtherUtil;
import com.alnora.gzhgspb.happytour.utils.RingPlayer;
import com.alnora.gzhgspb.happytour.utils.ZipUtil_data_custom;
import com.alnora.gzhgspb.image.ImageDownLoader;
import com.alnora.gzhgspb.image.ImageTools;
import com.alnora.gzhgspb.image.NewImageUtil;
import com.alnora.gzhgspb.map.AbstractMapLayout;
import com.alnora.gzhgspb.newmodule.NewModuleAllCityActivity;
import com.alnora.gzhgspb.newmodule.NewModuleCityActivity;
import com.alnora.gzhgspb.newmodule.NewModuleSingleActivity;
import com.alnora.gzhgspb.newmodule.NewModuleSpotActivity;
import com.alnora.gzhgspb.newmodule.objects.CityOrCountryVoiceJSONObject;
import com.alnora.gzhgspb.rangeaudio.PointTag;
import com.alnora.gzhgspb.runnable.DataDownloadRunnable;
import com.alnora.gzhgspb.service.AmapWifiInfo;
import com.alnora.gzhgspb.service.AmapWifiLocation;
import com.alnora.gzhgspb.service.GenLocation;
import com.alnora.gzhgspb.service.GenLocationSimulator;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.service.LocalLocationService;
import com.alnora.gzhgspb.service.Rectangle;
import com.alnora.gzhgspb.service.ResourceUnzipRunnable;
import com.alnora.gzhgspb.service.ZipUtil;
import com.alnora.gzhgspb.total.detail.CheckHaveDownloadPackageAsyncTask;
import com.alnora.gzhgspb.total.detail.SubmitWOQUGUOAsyncTask;
import com.alnora.gzhgspb.total.download.DownloadActivity;
import com.alnora.gzhgspb.total.download.DownloadService;
import com.alnora.gzhgspb.total.imagedownloader.ImageDownloader;
import com.alnora.gzhgspb.total.imagedownloader.ImageDownloaderClass;
import com.alnora.gzhgspb.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.gzhgspb.total.model.CollectReturnObject;
import com.alnora.gzhgspb.total.model.DecodeJSONObject;
import com.alnora.gzhgspb.total.model.DownloadDataPackageObject;
import com.alnora.gzhgspb.total.model.UserObject;
import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;
import com.alnora.gzhgspb.total.widget.DialogPlus;
import com.alnora.gzhgspb.trace.DateUtil;
import com.alnora.gzhgspb.trace.TraceCollection;
import com.alnora.gzhgspb.trace.TracePointFilter;
import com.alnora.gzhgspb.tts.AudioPlayAsyncTask;
import com.alnora.gzhgspb.tts.SoundCollection;
import com.alnora.gzhgspb.tts.TourGuider;
import com.alnora.gzhgspb.tts.TtsService;
import com.alnora.gzhgspb.tts.VoiceDataReturn;
import com.alnora.gzhgspb.tts.VoiceUnit;
import com.alnora.gzhgspb.util.GuideManager;
import com.amap.api.location.AMapLocation;
import com.iflytek.cloud.SpeechUtility;
import com.ta.utdid2.android.utils.NetworkUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a MultiDexApplication, one instance is created per process and its onCreate runs before any
 * activity starts. mInstance is set there, so every static helper here that calls getInstance
 * depends on that order.
 */
public class MyApp extends MultiDexApplication
{
	public static final String alikeMarkerGroupImg = "img/alike";
	public static final String circleImg = "img/circle";
	public static final String jdImg = "img/sign_jd";
	public static final String locationImg = "img/location";
	public static final String markerExploreGroupImg = "img/exploreMarker";
	public static final String markerGroupImg = "img/markerGroup";
	/**
	 * File name of the serialized favourites map in the cache folder. The collect-list methods
	 * below use the same literal rather than this constant.
	 */
	public static final String collectListName = "collectList.o";

	public Handler getPostHandler()
	{
		// The handler is created while the application object is constructed, which happens on the
		// main thread, so runnables posted to it run on the main looper.
		return golbalPostHandler;
	}

	/**
	 * Set in initApplication and null until then, so static helpers that call getInstance before
	 * onCreate get null.
	 */
	private static MyApp mInstance = null;
	/**
	 * Only emptied here, through clearSpotList.
	 */
	private static SparseArray<GeoCoordinate> allSpotList = new SparseArray<GeoCoordinate>();

	/**
	 * initButtonReceiver registers the same string literally, and the play button intent in
	 * showButtonNotify uses it too.
	 */
	public static final String ACTION_BUTTON =
			"com.notifications.intent.action.ButtonClick";
	public static final String INTENT_BUTTONID_TAG = "ButtonId";
	/**
	 * Matches the ButtonId extra of 2 that showButtonNotify puts on the play button intent.
	 */
	public static final int BUTTON_PALY_ID = 2;
	public static final String AUTULOOP = "autoloop";
	public static final String DOWNLOADFINISH = "downloadfinish";

	public static final int PICTURESELECT = 10000;
	public static final int PICTURESELECT_ADDCOVER = 10001;
	public static final int PICTURESELECT_CROPIMAGE = 10002;

	/**
	 * These three values select the branch ButtonBroadcastReceiver takes for an Upload_Broadcast
	 * intent. Any other value is ignored.
	 */
	public static final int Upload_Nofity_Show = 257;
	public static final int Upload_Nofity_Update = 258;
	public static final int Upload_Nofity_Close = 259;
	public static final String WEB_INTERFACE_EVNET = "WEB_INTERFACE_EVNET";
	public static final String Map_Object_Quit_Event =
			"Map_Object_Quit_Event";
	public static final String Upload_Broadcast = "Upload_Broadcast";
	public static final String Upload_Event_Type = "Upload_Event_Type";
	public static final String Upload_Change_Event = "Upload_Change_Event";

	public static final String Guide_no_network_for_play =
			"Guide_no_network_for_play";
	public static final String Guide_no_network_for_data =
			"Guide_no_network_for_data";
	public static final String audio_download_failed =
			"audio_download_failed";

	/**
	 * The receiver cancels this id when an upload close event arrives.
	 */
	private static final int autoUploadNotifyId = 4626;

	public static final int location_ready = 4640;

	public static final String location_ready_action =
			"location_ready_action";
	public static final String location_lbs_ready_action =
			"location_lbs_ready_action";
	public static final String location_ready_name = "location_ready_name";

	public static int iTTSads = 0;

	/**
	 * withCompass sets both flags on its first call, so the orientation sensor list is queried
	 * only once per process.
	 */
	public static boolean bCompassSet = false;
	public static boolean bCompass = false;

	/**
	 * Created lazily by startWifiLocation and nulled by stopWifiLocation, so at most one wifi
	 * locator exists at a time.
	 */
	private static AmapWifiLocation mAmapWifiLocation = null;

	public static GenLocationSimulator locationSimulator = null;
	/**
	 * Cached by getDefaultSpeaker. Once it is non-empty it stays set even if the speaker resource
	 * is empty on a later call.
	 */
	private static String strSpeaker = "";

	private static boolean bFullMap = false;

	private static long iUpdateGap = 120000L;

	/**
	 * Current auto-play queue. updatePlayList replaces it as a whole, addPlayTag appends without
	 * duplicating tag ids, and startPlay and getPlayIndex index into it.
	 */
	public static ArrayList<PointTag> pointTagList =
			new ArrayList<PointTag>();

	public static double moveLat = 0;
	public static double moveLng = 0;

	/**
	 * Each pair below holds the main object for a play mode and the one already announced. A null
	 * "last" value means that intro has not been spoken yet, and resetAutoPlayService clears all
	 * of them so the intros play again.
	 */
	public static ITourData itMainScene = null;
	public static ITourData itLastScene = null;

	public static ITourData soMainCity = null;
	public static ITourData lastCity = null;

	/**
	 * Set once the main scene has been entered or announced in autoScenePlayMode, and recomputed
	 * from the city outline in autoCityPlayMode. getPointPlayList reads it to decide whether the
	 * main object goes into the queue.
	 */
	public static boolean bEnterMain = false;

	public static String strBorderPlayCast = "borderplay";

	public static ITourData soMain = null;
	public static ITourData lastMain = null;
	private static ITourData itLastCitySpot = null;

	/**
	 * Time of the last radius computation; setCityModeRadiusNew uses it to run at most once every
	 * 60 seconds.
	 */
	public static long lastUpdateTime = 0;

	static SimpleDateFormat formatter =
			new SimpleDateFormat("HH:mm:ss");

	/**
	 * Buffer written out by the no-argument saveLog.
	 */
	public static StringBuffer sb = new StringBuffer();

	public static String MAIN = "/baiduditutest";

	/**
	 * Cache-folder file that holds the serialized list of "type_id" entries already accepted by
	 * the server in checkAndSubmitWOQUGUO.
	 */
	private static String woquguo_file = "woquguo.cfg";

	/**
	 * Created on first use by getCachedThreadPool. The pools below are created eagerly, and their
	 * getters rebuild them only if they have been nulled.
	 */
	private static ExecutorService cachedThreadPool = null;
	private static ExecutorService dataDownThreadPool =
			Executors.newFixedThreadPool(2);
	private static ExecutorService createMarkerLabelThreadPool =
			Executors.newFixedThreadPool(1);
	private static ExecutorService createMarkerThreadPool =
			Executors.newFixedThreadPool(1);

	/**
	 * One player shared by every Collection* helper, so starting a new list first stops whatever
	 * is playing.
	 */
	private static SoundCollection collection = new SoundCollection();

	/**
	 * Tour objects that have already triggered a no-network warning. sendNetworkWarningMsg
	 * searches it by tour id so each object warns only once.
	 */
	public static ArrayList<ITourData> tourDataListWarning =
			new ArrayList<ITourData>();

	/**
	 * Non-static inner receiver, so it can call this application's notification methods.
	 * initButtonReceiver registers it for exactly the two actions tested here.
	 */
	public class ButtonBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

			String action = intent.getAction();
			if (action.equals(ACTION_BUTTON))
			{
				intent.getIntExtra(INTENT_BUTTONID_TAG, 0);
			}
			else if (action.equals(Upload_Broadcast))
			{

				// A missing extra yields 0, which matches no case, so the intent is ignored.
				int Upload_Event_Type_vlue =
						intent.getIntExtra(Upload_Event_Type, 0);

				switch (Upload_Event_Type_vlue)
				{
					case Upload_Nofity_Show:
						showProgressNotify();
						break;
					case Upload_Nofity_Update:
						// Upload percentage, which uploadNotifyUpdate shows as progress out of
						// 100.
						int Change_Event_value =
								intent.getIntExtra(Upload_Change_Event,
										0);
						uploadNotifyUpdate(Change_Event_value);
						break;
					case Upload_Nofity_Close:
						clearNotify(autoUploadNotifyId);
						break;
				}
			}
		}
	}

	private static Date lastDate;

	private static double lastLat = -1;
	private static double lastLng = -1;

	public ButtonBroadcastReceiver bReceiver;

	/**
	 * Holds the last decoded icon. If a later spot has no icon file, the previous bitmap stays in
	 * the notification.
	 */
	Bitmap bmpNotify;
	public SpotPlace curSpotPlace;
	GenLocation mGenLocation;
	RemoteViews mRemoteViews;
	RemoteViews mUploadRemoteViews;
	Vibrator mVibrator;
	/**
	 * Built by showButtonNotify and posted again by every upDataSeekBar tick under id 1001.
	 */
	Notification notify;
	Notification uploadNotify;

	@SuppressLint("HandlerLeak")
	final Handler golbalPostHandler = new Handler();

	/**
	 * Last result of getNetworkStatus: 0 none, 1 wifi, 2 mobile.
	 */
	public int networkStatus = 0;
	/**
	 * Cache shared by getMainTourData and getMainTourData_world; the world variant overwrites it
	 * on every call.
	 */
	private ITourData mainTourData = null;
	protected final Handler mHandler = new Handler();
	/**
	 * Guards startFloatWindowService so the service is started once, until stopFloatWindowService
	 * clears the flag.
	 */
	private boolean isStartService = false;
	public boolean recordingMode = false;
	private TtsService mTtsServcie = null;
	public NotificationManager mNotificationManager = null;

	// 未捕获异常记录到日志文件
	private Thread.UncaughtExceptionHandler restartHandler =
			new Thread.UncaughtExceptionHandler()
			{
				// Captured when this field is initialised during construction, before
				// initApplication installs restartHandler as the default. It therefore holds the
				// previous handler, and delegating to it does not loop back here.
				private final Thread.UncaughtExceptionHandler defaultHandler =
						Thread.getDefaultUncaughtExceptionHandler();

				@Override
				public void uncaughtException(Thread thread, Throwable ex)
				{
					// The report is written through saveLogAbsolute, which ignores the debug
					// switch, so crashes are recorded even when debug logging is off.
					ex.printStackTrace();
					MyApp.saveLogAbsolute(MyApp.getTimeShort() + "  "
							+ thread.getName() + "  "
							+ String.valueOf(thread.getClass())
							+ " thread.getStackTrace() "
							+ java.util.Arrays.toString(thread.getStackTrace())
							+ "  ex.getStackTrace()  " + Log.getStackTraceString(ex)
							+ "  " + ex.getMessage() + "\r\n",
							"UncaughtExceptionHandler.txt");
					// Passes the exception on so the normal crash handling still happens. Without
					// a previous handler, the process is killed directly.
					if (defaultHandler != null)
					{
						defaultHandler.uncaughtException(thread, ex);
					}
					else
					{
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}
			};

	public boolean isInitGaodeLocation = false;
	private int currnetPlayIndex = 0;
	private PointTag currnetPointTag = null;
	/**
	 * Id of the playback notification. clearAllNotify and upDataSeekBar use the literal 1001 for
	 * the same notification.
	 */
	private final int autoPlayNotifyId;
	/**
	 * Starts true. showButtonNotify sets it false to start the refresh loop, and appPlayFinish
	 * sets it true to stop it.
	 */
	public boolean mStopUiUpdate;
	protected final Handler nHandler;
	protected final Runnable mUpdateSeekBar;
	NotificationCompat.Builder uploadBuilder;
	private final String user_data_name;
	public List<Object> indexObjectList;

	public MyApp()
	{
		autoPlayNotifyId = 1001;
		mStopUiUpdate = true;
		nHandler = new Handler();
		// Self-repeating tick: upDataSeekBar posts this runnable again after 200 ms, and the flag
		// is checked here on each tick. Setting mStopUiUpdate therefore ends the loop at the next
		// tick, not at once.
		mUpdateSeekBar = new Runnable()
		{
			@Override
			public void run()
			{
				if (!mStopUiUpdate)
				{
					upDataSeekBar();
				}
			}
		};
		uploadBuilder = null;
		// Same file name that saveUserObject, getUserObject and deleteUserData use as a literal.
		user_data_name = "u";
		indexObjectList = null;
	}

	public static String getDefaultSpeaker()
	{
		// Needs the application context, so this works only after onCreate has set mInstance.
		Context context = getInstance().getApplicationContext();
		String strSpeakerTmp = context.getResources().getString(
				R.string.speaker);
		// A non-blank speaker resource always wins and overwrites the cached name.
		if (strSpeakerTmp != null && !strSpeakerTmp.trim().equals(""))
		{
			strSpeaker = strSpeakerTmp;
		}

		// Fallback when no resource is set and nothing is cached. If the embedded speaker zip
		// exists in assets, the speaker name becomes the root folder name inside it; any failure
		// leaves the name empty.
		if (strSpeaker.equals(""))
		{// 资源中未配置时，取内置发音人包的根目录名
			String strSrcFile = DefinitionAdv.DATA_EMBED_PACK_SPEAKER;
			try
			{
				if (getInstance().isExistInAssets(strSrcFile))
				{
					strSpeaker = ZipUtil_data_custom.zipRoot(strSrcFile);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		MyApp.saveLog("getDefaultSpeaker strSpeaker=" + strSpeaker,
				"logtts.txt");
		return strSpeaker;
	}

	public boolean isExistInAssets(String fileName)
	{
		// An asset counts as present only if it opens and reports available bytes, so an empty
		// asset counts as missing. A missing asset throws, is logged and gives false.
		boolean bExist = false;
		InputStream in = null;
		try
		{
			in = getResources().getAssets().open(fileName);
			if (in != null && in.available() > 0)
			{
				bExist = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return bExist;
	}

	public static boolean getFullMap()
	{
		return bFullMap;
	}

	public static void setFullMap(boolean bFullMapFlag)
	{
		bFullMap = bFullMapFlag;
	}

	public static int autoScenePlayMode()
	{// 自动播放模式，在景区外播全局简介，景区内播景区简介
		// Status returned to the caller: 1 by default and while busy; 2 when there is nothing new
		// to say; otherwise PlayASpot's result, which is 0 once playback or a fetch has started.
		int istatus = 1;

		MyApp.saveLog("autoScenePlayMode called", "logtts.txt");

		// While any player is busy the call does nothing and returns 1.
		if (isMediaPlaying())
		{// 播放中不响应任何事件
		}
		else
		{

			// The main scene is loaded once and kept until resetAutoPlayService.
			if (itMainScene == null)
			{
				itMainScene = getInstance().getMainTourData(
						"autoScenePlayMode");
			}

			if (itMainScene == null)
			{
				MyApp.saveLogAbsolute("autoScenePlayMode main null",
						"UncaughtExceptionHandler.txt");
			}
			else
			{

				// isWithinScene also sets walk mode as a side effect, and the next line writes the
				// same value again.
				boolean isInScene = isWithinScene(itMainScene);

				GlobalParam.setWalkMode(isInScene);

				if (!bEnterMain)
				{

					// When there is no network, no installed speech service and no local audio,
					// only a warning is sent. bEnterMain is set so that later calls skip straight
					// to returning 2.
					if (ThreeNetWorkCondition(itMainScene))
					{
						MyApp.saveLog(
								"autoScenePlayMode 讯飞在线播报，但没有网络，****跳过播放 "
										+ itMainScene.getTourName(),
								"Logsort.txt");

						sendNetworkWarningMsg(itMainScene);
						bEnterMain = true;
					}
					else
					{
						VoiceDataReturn vdReturn = null;

						if (isInScene)
						{
							if (itLastScene == null)
							{
								vdReturn =
										TourGuider.getInfoWithinSceneNew(
												itMainScene,
												OtherUtil.getLangType(itMainScene
														.getTtsBrief()));
								MyApp.saveLog(
										"autoScenePlayMode vdReturn.isTrueVoice() = "
												+ vdReturn.isTrueVoice(),
										"logtts.txt");

							}
							else
							{
								vdReturn =
										TourGuider.getInfoWithinSceneNew(
												itMainScene,
												OtherUtil.getLangType(itMainScene
														.getTtsBrief()));
								MyApp.saveLog(
										"autoScenePlayMode vdReturn.isTrueVoice() = "
												+ vdReturn.isTrueVoice(),
										"logtts.txt");
							}

							// Marks the inside-scene intro as done, so later calls take the else
							// branch and return 2.
							bEnterMain = true;
						}
						else
						{// 准备进入

							// Outside the scene, the approach intro is spoken once: itLastScene
							// records that it was spoken, and simulator runs skip it. When this
							// branch does not fire, vdReturn stays null and the status becomes 2.
							if (itLastScene == null
									&& !GuideManager.getInstance()
											.getIsSimulator())
							{// 在游览开启时说出一段话
								vdReturn =
										TourGuider
												.getInfoOutsideSceneNew(
														itMainScene,
														OtherUtil.getLangType(itMainScene
																.getTtsBrief()));
								MyApp.saveLog(
										"getInfoOutsideSceneNew vdReturn.isTrueVoice() = "
												+ vdReturn.isTrueVoice(),
										"logtts.txt");
								itLastScene = itMainScene;
							}
						}

						if (vdReturn != null)
						{
							// If the current auto mode does not match mode 1, nothing plays and
							// the status stays 1.
							if (TtsService.autoModeMatch(1))
							{
								istatus = PlayASpot(vdReturn, 1);
							}
						}
						else
						{
							istatus = 2;
						}
					}
				}
				else
				{
					istatus = 2;
				}
			}
		}
		return istatus;
	}

	public static int autoScenePlayMode_beacon()// 用于景区内使用蓝牙播放
	{
		// A beacon trigger means the user is already inside, so walk mode is forced on and only
		// the main scene's direct intro is played.
		int istatus = 1;
		MyApp.saveLog("autoScenePlayMode_beacon called", "logtts.txt");
		GlobalParam.setWalkMode(true);
		{// 景区内，播放景点简介

			// itLastScene serves as the "intro already played" marker; once it is set, every later
			// call returns 2.
			if (itLastScene == null)
			{
				if (itMainScene == null)
				{
					itMainScene = getInstance().getMainTourData(
							"autoScenePlayMode");
					if (itMainScene == null)
					{
						MyApp.saveLogAbsolute(
								"autoScenePlayMode_beacon main null",
								"UncaughtExceptionHandler.txt");
						return istatus;
					}
				}

				VoiceDataReturn vdReturn = TourGuider.getInfoDirect(
						itMainScene,
						OtherUtil.getLangType(itMainScene.getTtsBrief()));
				MyApp.saveLog(
						"autoScenePlayMode_beacon vdReturn.isTrueVoice() = "
								+ vdReturn.isTrueVoice(),
						"logtts.txt");

				if (vdReturn != null)
				{
					// Recorded before playing, so repeated beacon hits cannot queue the intro
					// twice.
					itLastScene = itMainScene;
					istatus = PlayASpot(vdReturn, 1);
				}
				else
				{
					istatus = 2;
				}
			}
			else
			{
				istatus = 2;
			}
		}

		return istatus;
	}

	public static int PlayASpot(VoiceDataReturn vdReturn, final int playMode)
	{
		// Returns 0 once playback or a background fetch has started, and 2 when the voice data
		// carries no tour object.
		int istatus = 0;

		ITourData itData = vdReturn.getITourData();
		if (itData == null)
		{
			istatus = 2;
		}
		else
		{
			// Local, playable audio starts at once through the shared SoundCollection. In both
			// paths here, chooseStartPlayInit receives the main scene rather than the spot.
			if (itData.isAudioLocalExist()
					&& OtherAppUtil.isAudioPlayable())
			{
				MyApp.getInstance().startVibrato();
				MyApp.getInstance().getTtsService()
						.chooseStartPlayInit(itMainScene, playMode);
				MyApp.CollectionPlaySound(vdReturn.getTrueVoiceAll(), playMode);
			}
			else
			{
				// Otherwise the audio is fetched in the background. The callback checks for local
				// audio again and, if it is still missing or unplayable, speaks the text body
				// instead; empty text plays nothing.
				AudioPlayAsyncTask audioPlayAsyncTask =
						new AudioPlayAsyncTask(vdReturn,
								new ServerConnectionReturn()
								{
									public void ServerConnectionReturn(
											IOStatusObject objStatus)
									{
										Log.e("AudioPlayAsyncTask",
												"ServerConnectionReturn ServerConnectionReturn  called");
										VoiceDataReturn vDataReturn =
												objStatus.getVoiceDataReturn();

										ITourData itData =
												vDataReturn.getITourData();

										if (itData != null)
										{
											MyApp.getInstance()
													.startVibrato();

											Log.e("AudioPlayAsyncTask",
													"audioPlayAsyncTask ServerConnectionReturn  called"
															+ itData.getTourName());

											if (itData.isAudioLocalExist()
													&& OtherAppUtil
															.isAudioPlayable())
											{
												MyApp.getInstance()
														.getTtsService()
														.chooseStartPlayInit(
																MyApp.itMainScene,
																playMode);

												MyApp.CollectionPlaySound(
														vDataReturn
																.getTrueVoiceAll(),
														playMode);
											}
											else
											{
												String strText =
														vDataReturn.getTextBody();
												if (!strText.equals(""))
												{
													MyApp.saveLog(
															"call startTrueVoicePlayByText from autoScenePlayMode",
															"autoWorldPlayMode.log");
													MyApp.getInstance()
															.getTtsService()
															.startTrueVoicePlayByText(
																	itData,
																	strText,
																	playMode);
												}
											}
										}
									}
								});
				audioPlayAsyncTask.execute();
			}
		}
		return istatus;
	}

	public static boolean isWithinScene(ITourData itScene)
	{
		// Applies only when the main object is a single scene (type 2, cast to SceneObject) and a
		// rough fix exists. In every other case it returns false without touching walk mode.
		if (GlobalParam.getInstance().getAppMainSceneType() == 2
				&& GlobalParam.getInstance()
						.locationReady_rough())
		{
			GlobalParam mGlobalParam = GlobalParam.getInstance();
			double lat1 = mGlobalParam.getLocationRough()
					.getLatitude();
			double lng1 = mGlobalParam.getLocationRough()
					.getLongitude();

			// An exact 0 on either axis is treated as no fix.
			if (lat1 != 0 && lng1 != 0)
			{
				GeoCoordinate coord =
						new GeoCoordinate(lat1, lng1);
				boolean bInScene = ((SceneObject) itScene).inScene(coord);
				GlobalParam.setWalkMode(bInScene);

				return bInScene;
			}
		}
		return false;
	}

	public static void resetAutoPlayService()
	{
		// Clearing these makes each play mode reload its main object and speak its intro again on
		// its next call.
		soMainCity = null;
		lastCity = null;
		itLastCitySpot = null;

		soMain = null;
		lastMain = null;
		itMainScene = null;
		itLastScene = null;

		GlobalParam.getInstance().resetAutoPlayService();
	}

	public static int autoCityPlayMode()
	{
		// 2 by default, meaning nothing new to say. 0 while busy or once the outside-city intro
		// starts. 1 when data is missing, location is not ready, a network warning was just sent,
		// or the auto mode does not match.
		int istatus = 2;

		if (isMediaPlaying())
		{// 播放中不响应任何事件
			istatus = 0;
		}
		else
		{

			if (soMainCity == null)
			{
				soMainCity = getInstance().getMainTourData(
						"autoCityPlayMode");

				if (soMainCity == null)
				{
					MyApp.saveLogAbsolute(
							"autoCityPlayMode main null",
							"UncaughtExceptionHandler.txt");
					return 1;
				}
			}

			MyApp.saveLog("autoCityPlayMode() soMainCity = "
					+ soMainCity.getTourName(), "autoTourControl.log");

			GlobalParam mGlobalParam = GlobalParam.getInstance();

			if (GlobalParam.getInstance().locationReady_rough())
			{
				double lat1 = mGlobalParam.getLocationRough()
						.getLatitude();
				double lng1 = mGlobalParam.getLocationRough()
						.getLongitude();

				GeoCoordinate coord = new GeoCoordinate(lat1, lng1);

				// When the main object is a city (type 0), bEnterMain is recomputed from the city
				// outline on every call.
				if (objectCompare(soMainCity, 0))
				{
					CityObject obj = (CityObject) soMainCity;

					bEnterMain = obj.inScene(coord);

					MyApp.saveLog("设置 bEnterMain = " + bEnterMain,
							"autoTourControl.log");
				}
			}

			if (ThreeNetWorkCondition(soMainCity))
			{
				MyApp.saveLog(
						"autoCityPlayMode 讯飞在线播报，但没有网络，****跳过播放 "
								+ soMainCity.getTourName(),
						"Logsort.txt");

				boolean bReturn = sendNetworkWarningMsg(soMainCity);

				// sendNetworkWarningMsg returns true when the warning is switched off or was
				// already given, which maps to 2. A warning sent just now returns false, which
				// maps to 1.
				if (bReturn == true)
				{
					istatus = 2;
				}
				else
				{
					istatus = 1;
				}
			}
			else
			{
				if (GlobalParam.getInstance().locationReady_rough())
				{
					// Inside the city, autoCompPlayMode chooses among the scenes and spots around
					// the location.
					if (bEnterMain == true)
					{
						MyApp.saveLog(" inside city ",
								"autoTourControl.log");
						istatus = MyApp.autoCompPlayMode();// 在城市中时
					}
					else
					{
						// The outside-city intro plays once: lastCity is set after it starts, and
						// simulator runs skip it.
						if (lastCity == null
								&& !GuideManager.getInstance()
										.getIsSimulator())
						{

							VoiceDataReturn vdReturn =
									TourGuider
											.getInfoOutofcity(
													soMainCity,
													OtherUtil.getLangType(soMainCity
															.getTtsBrief()));

							if (TtsService.autoModeMatch(1))
							{
								// Same choice between local audio and a background fetch as in
								// PlayASpot, except that the city itself is passed to
								// chooseStartPlayInit.
								ITourData itData = vdReturn
										.getITourData();
								if (itData
										.isAudioLocalExist()
										&& OtherAppUtil
												.isAudioPlayable())
								{
									MyApp.getInstance()
											.startVibrato();
									MyApp.getInstance()
											.getTtsService().chooseStartPlayInit(vdReturn.getITourData(),
													1);
									MyApp.CollectionPlaySound(vdReturn.getTrueVoiceAll(),
											1);
								}
								else
								{
									AudioPlayAsyncTask audioPlayAsyncTask =
											new AudioPlayAsyncTask(
													vdReturn,
													new ServerConnectionReturn()
													{
														public void ServerConnectionReturn(
																IOStatusObject objStatus)
														{
															VoiceDataReturn vDataReturn =
																	objStatus.getVoiceDataReturn();

															ITourData itData =
																	vDataReturn.getITourData();

															if (itData != null)
															{
																MyApp.getInstance()
																		.startVibrato();
																if (itData
																		.isAudioLocalExist()
																		&& OtherAppUtil
																				.isAudioPlayable())
																{
																	MyApp.getInstance()
																			.getTtsService().chooseStartPlayInit(itData,
																					1);
																	MyApp.CollectionPlaySound(vDataReturn.getTrueVoiceAll(),
																			1);
																}
																else
																{
																	String strText =
																			vDataReturn.getTextBody();
																	if (!strText.equals(""))
																	{
																		MyApp.saveLog(
																				"call startTrueVoicePlayByText from autoCityPlayMode",
																				"autoWorldPlayMode.log");
																		MyApp.getInstance()
																				.getTtsService()
																				.startTrueVoicePlayByText(
																						itData,
																						strText,
																						1);
																	}
																}
															}
														}
													});

									audioPlayAsyncTask
											.execute();
								}
								lastCity = soMainCity;
								istatus = 0;
							}
							else
							{
								istatus = 1;
							}
						}
					}
				}
				else
				{// 位置没有准备就绪
					istatus = 1;
				}
			}
		}
		return istatus;
	}


    public static int autoRoutePlayMode() {
        // Returns 0 while busy or once a new city intro starts; 1 on the first call, on missing
        // data or after a network warning; 2 when nothing new applies.
        int re = 0;
        if (isMediaPlaying()) {
            MyApp.saveLog("autoRoutePlayMode isMediaPlaying", "autoTourControl.log");
            return re;
        }
        MyApp.saveLog("autoRoutePlayMode called", "autoTourControl.log");
        if (soMain == null) {
            MyApp.saveLog("autoRoutePlayMode soMain is null", "autoTourControl.log");
            soMain = MyApp.getInstance().getMainTourData("autoRoutePlayMode");
            if (soMain == null) {
                MyApp.saveLogAbsolute("autoRoutePlayMode main null", "UncaughtExceptionHandler.txt");
                return 1;
            }
        }
        if (MyApp.ThreeNetWorkCondition(soMain)) {
            MyApp.saveLog("autoRoutePlayMode ThreeNetWorkCondition(soMain inside", "autoTourControl.log");
            if (MyApp.sendNetworkWarningMsg(soMain)) {
                return 2;
            }
            return 1;
        }
        // 第一次进入时，若主体没有景点标记，先播报主体介绍
        if (lastMain == null) {
            if (GlobalParam.getInstance().getPointTag(soMain.getParentId(), soMain.getTourName()) == null) {

                VoiceDataReturn vdReturn = TourGuider.getInfoDirect(soMain, OtherUtil.getLangType(soMain.getTtsBrief()));
                MyApp.saveLog("autocityPlayMode vdReturn.isTrueVoice()1 = " + vdReturn.isTrueVoice(), "logtts.txt");
                if (!TtsService.autoModeMatch(1)) {
                    return 1;
                }
                MyApp.saveLog("null autocityPlayMode vdReturn != null vdReturn.getITourData().isAudioLocalExist() = " + vdReturn.getITourData().isAudioLocalExist(), "logtts.txt");
                if (vdReturn.getITourData().isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) {
                    MyApp.saveLog("null calling collectionplay ", "logtts.txt");
                    MyApp.getInstance().startVibrato();
                    MyApp.getInstance().getTtsService().chooseStartPlayInit(vdReturn.getITourData(), 1);
                    // Play mode 0 is passed to CollectionPlaySound here, so it plays even before
                    // the guide UI has been entered. Mode 1 would return early in that case.
                    MyApp.CollectionPlaySound(vdReturn.getTrueVoiceAll(), 0);
                } else {
                    AudioPlayAsyncTask audioPlayAsyncTask = new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {
                        @Override
                        public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                            VoiceDataReturn vdReturn = ioStatusObject.getVoiceDataReturn();
                            ITourData itData = vdReturn.getITourData();
                            if (itData != null) {
                                MyApp.getInstance().startVibrato();

                                if (itData.isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) {
                                    MyApp.getInstance().getTtsService().chooseStartPlayInit(itData, 1);
                                    MyApp.CollectionPlaySound(vdReturn.getTrueVoiceAll(), 0);
                                } else {
                                    String strText = vdReturn.getTextBody();
                                    if (!strText.equals("")) {
                                        MyApp.saveLog("call startTrueVoicePlayByText from autoCityPlayMode", "autoWorldPlayMode.log");
                                        MyApp.getInstance().getTtsService().startTrueVoicePlayByText(itData, strText, 1);
                                    }
                                }
                            }
                        }
                    });
                    audioPlayAsyncTask.execute();
                }
            }
            // Set whether or not the intro was played, so this block runs only once until
            // resetAutoPlayService.
            lastMain = soMain;
            MyApp.saveLog("autoRoutePlayMode 第一次 lastMain 是 null", "autoTourControl.log");
            return 1;
        }
        if (GlobalParam.getInstance().locationReady_rough()) {
            GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
            double dTemp = coord.getLatitude();


            // A fix within 0.01 degrees of zero on either axis counts as not yet available, and
            // the call ends with 2.
            if (!(Math.abs(dTemp) < 0.01) && !(Math.abs(coord.getLongitude()) < 0.01)) {
                RouteDataObject routeDataObject = (RouteDataObject) soMain;
                if (routeDataObject == null)
                    return 1;
                if (!AbstractMapLayout.getFootLineDraw()) {
                    AbstractMapLayout.setFootLineDraw(true, "autoRoutePlayMode()");
                }

                // The route picks the city that contains the coordinate. Null means none does,
                // which ends with 2.
                soMainCity = routeDataObject.getCurrentCity(coord);

                MyApp.saveLog("country inside 1", "autoTourControl.log");
                if (soMainCity != null) {
                    MyApp.saveLog("country inside 2 = " + FloatWindowService.hmap.size(), "autoTourControl.log");
                    // FloatWindowService.hmap serves as the set of city ids already handled. The
                    // id is added before the data and network checks below, so a city that fails
                    // them is not tried again on later calls.
                    boolean talked = FloatWindowService.hmap.containsKey(soMainCity.getId());
                    if (talked) {
                        // 再次进入就忽略
                        re = 2;
                    } else {
                        FloatWindowService.hmap.put(soMainCity.getId(), "");
                        MyApp.saveLog("FloatWindowService.hmap.put called soMainCity.getId()=" + soMainCity.getId(), "autoTourControl.log");

                        MyApp.saveLog("country is soMainCity=" + soMainCity.getTourName(), "autoTourControl.log");

                        // The city's complete data must load. If it does not, a no-data broadcast
                        // is sent, but only when neither wifi nor mobile is up and the user has
                        // not switched that warning off.
                        ITourData itData = TourDataTool.getCompleteTourDataForId(soMainCity.getTourId());
                        if (itData == null) {
                            int networkStatus = MyApp.checkNetworkStatus();
                            // 无网络时提示
                            if (networkStatus != 1 && networkStatus != 2) {
                                if (!GuideManager.getInstance().getNoNetworkWarning_data()) {
                                    Intent mIntent = new Intent("Guide_no_network_for_data");
                                    mIntent.putExtra("playname", soMainCity.getTourName());
                                    MyApp.getInstance().sendBroadcast(mIntent);
                                }
                            }
                            MyApp.saveLog("autoRoutePlayMode itData == null 没有拿到", "autoTourControl.log");
                            return 1;
                        }

                        // The network condition is checked again against the city's own data,
                        // because its audio may be local even when the route's is not.
                        if (MyApp.ThreeNetWorkCondition(itData)) {
                            MyApp.sendNetworkWarningMsg(itData);
                            MyApp.saveLog("soMainCity ThreeNetWorkCondition(itData) true ", "autoTourControl.log");
                            return 1;
                        }
                        MyApp.saveLog("autoRoutePlayMode 进入边界播报控制 ", "autoTourControl.log");

                        VoiceDataReturn vdReturn = null;
                        String strText = "";
                        // Announces only when the city changes, compared by tour id, and records
                        // the new city in lastCity and in GlobalParam straight away.
                        if (lastCity == null || soMainCity.getTourId() != lastCity.getTourId()) {
                            vdReturn = TourGuider.getInfoInCityNew(itData, OtherUtil.getLangType(itData.getTtsBrief()));
                            lastCity = soMainCity;
                            MyApp.saveLog("autoWorldPlayMode 1 strText=" + strText, "autoTourControl.log");
                            GlobalParam.getInstance().setLastITData(soMainCity);
                        }
                        if (vdReturn != null) {
                            MyApp.saveLog("autocityPlayMode vdReturn != null vdReturn.getITourData().isAudioLocalExist() = " + vdReturn.getITourData().isAudioLocalExist(), "logtts.txt");
                            if (vdReturn.getITourData().isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) {
                                MyApp.getInstance().startVibrato();
                                MyApp.saveLog("calling collectionplay ", "logtts.txt");
                                MyApp.getInstance().getTtsService().chooseStartPlayInit(vdReturn.getITourData(), 1);
                                MyApp.CollectionPlaySound(vdReturn.getTrueVoiceAll(), 1);
                            } else {
                                AudioPlayAsyncTask audioPlayAsyncTask = new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {
                                    @Override
                                    public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                                        VoiceDataReturn vdReturn = ioStatusObject.getVoiceDataReturn();
                                        ITourData itData = vdReturn.getITourData();
                                        if (itData != null) {
                                            MyApp.getInstance().startVibrato();
                                            if (itData.isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) {
                                                MyApp.getInstance().getTtsService().chooseStartPlayInit(itData, 1);
                                                MyApp.CollectionPlaySound(vdReturn.getTrueVoiceAll(), 1);
                                            } else {
                                                String strText = vdReturn.getTextBody();
                                                if (!strText.equals("")) {
                                                    // In the text fallback, the city's TTS brief is
                                                    // appended after the body on a new line.
                                                    strText = strText + "\r\n " + itData.getTtsBrief();
                                                    MyApp.saveLog("call startTrueVoicePlayByText from autoCityPlayMode", "autoWorldPlayMode.log");
                                                    MyApp.getInstance().getTtsService().startTrueVoicePlayByText(itData, strText, 1);
                                                }
                                            }
                                        }
                                    }
                                });
                                audioPlayAsyncTask.execute();
                            }
                            // re is still 0 on this path, so a started announcement returns 0.
                            return re;
                        } else {
                            MyApp.saveLog("autoRoutePlayMode 边界没有要播报的，进行景点播报把", "autoTourControl.log");
                        }
                    }
                } else {
                    MyApp.saveLog("soMainCity is not ready yet ", "autoTourControl.log");
                }
            }
        }
        re = 2;
        return re;
    }

    public static int autoCountryPlayMode() {
        // Returns 0 while busy, when location is not ready or invalid, or once a city intro
        // starts. Returns 1 outside the country, when data is missing or after a warning.
        // Otherwise returns autoCompPlayMode's result.
        int re = 0;
        if (isMediaPlaying()) {
            return re;
        }
        MyApp.saveLog("autoCountryPlayMode called", "autoTourControl.log");
        if (soMain == null) {
            soMain = MyApp.getInstance().getMainTourData("autoCountryPlayMode");
            if (soMain == null) {
                MyApp.saveLogAbsolute("autoCountryPlayMode main null", "UncaughtExceptionHandler.txt");
                return 1;
            }
        }
        if (MyApp.ThreeNetWorkCondition(soMain)) {
            if (MyApp.sendNetworkWarningMsg(soMain)) {
                return 2;
            }
            return 1;
        }
        if (GlobalParam.getInstance().locationReady_rough()) {

            GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
            double dTemp = coord.getLatitude();
            if (!(Math.abs(dTemp) < 0.01) && !(Math.abs(coord.getLongitude()) < 0.01)) {

                CountryObject country = (CountryObject) soMain;
                if (country == null) {
                    return 1;
                }
                // Outside the country only the country intro is played, once, gated by lastMain,
                // and every such call returns 1.
                if (!country.inScene(coord)) {// 不在国家范围内，只播报一次国家介绍
                    if (lastMain == null) {

                        VoiceDataReturn vdReturn = TourGuider.getInfoDirect(soMain, OtherUtil.getLangType(soMain.getTtsBrief()));
                        MyApp.saveLog("autocityPlayMode vdReturn.isTrueVoice()1 = " + vdReturn.isTrueVoice(), "logtts.txt");
                        if (!TtsService.autoModeMatch(1)) {
                            return 1;
                        }
                        MyApp.PlayASpot(vdReturn, 1);
                        lastMain = soMain;
                    }
                    return 1;
                }
                // Inside the country, the current city comes from the fence tool rather than from
                // the country object.
                soMainCity = FenceTool.getCurrentMainObject();
                if (soMainCity != null) {

                    ITourData itData = TourDataTool.getCompleteTourDataForId(soMainCity.getTourId());
                    // Same no-data handling as the route mode: a broadcast only when offline and
                    // the warning is enabled, then 1.
                    if (itData == null) {
                        int networkStatus = MyApp.checkNetworkStatus();
                        // 无网络时提示
                        if (networkStatus != 1 && networkStatus != 2) {
                            if (!GuideManager.getInstance().getNoNetworkWarning_data()) {
                                Intent mIntent = new Intent("Guide_no_network_for_data");
                                mIntent.putExtra("playname", soMainCity.getTourName());
                                MyApp.getInstance().sendBroadcast(mIntent);
                            }
                        }
                        return 1;
                    }

                    if (MyApp.ThreeNetWorkCondition(itData)) {
                        MyApp.sendNetworkWarningMsg(itData);
                        return 1;
                    }
                    MyApp.saveLog("autoCountryPlayMode 进入边界播报控制 ", "autoTourControl.log");
                    VoiceDataReturn vdReturn = null;
                    // Only the first city reached gets an intro here. For later cities vdReturn
                    // stays null and control passes to autoCompPlayMode.
                    if (lastCity == null) {
                        vdReturn = TourGuider.getInfoInCityNew(itData, OtherUtil.getLangType(itData.getTtsBrief()));
                        lastCity = soMainCity;
                        MyApp.saveLog("autoCountryPlayMode 刚刚开始进入软件，初始化  setLastITData  lastCity.getTourName()=" + lastCity.getTourName(),"autoTourControl.log");
                        GlobalParam.getInstance().setLastITData(soMainCity);
                    } else if (soMainCity.getTourId() != lastCity.getTourId()) {
                    }
                    if (vdReturn != null) {
                        MyApp.saveLog("autocityPlayMode vdReturn != null ","autoTourControl.log");
                        // Unlike the route mode there is no local-audio shortcut. The fetch task
                        // always runs first, and its callback chooses between recorded audio and
                        // text.
                        AudioPlayAsyncTask audioPlayAsyncTask = new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {
                            @Override
                            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                                VoiceDataReturn vdReturn = ioStatusObject.getVoiceDataReturn();
                                ITourData itData = vdReturn.getITourData();
                                if (itData != null) {
                                    MyApp.getInstance().startVibrato();
                                    if (itData.isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) {
                                        MyApp.getInstance().getTtsService().chooseStartPlayInit(itData, 1);
                                        MyApp.CollectionPlaySound(vdReturn.getTrueVoiceAll(), 1);
                                    } else {
                                        String strText = vdReturn.getTextBody();
                                        if (!strText.equals("")) {
                                            MyApp.saveLog("call startTrueVoicePlayByText from autoCityPlayMode", "autoTourControl.log");
                                            MyApp.getInstance().getTtsService().startTrueVoicePlayByText(itData, strText, 1);
                                        }
                                    }
                                }
                            }
                        });
                        audioPlayAsyncTask.execute();
                    } else {
                        MyApp.saveLog("autoCountryPlayMode 边界没有要播报的， 继续 autoCompPlayMode", "autoTourControl.log");
                        re = autoCompPlayMode();
                    }

                } else {
                    re = 1;
                }

            }
        }
        return re;
    }
    public static int autoWorldPlayMode() {
        // Has no fixed main object: each call takes the fence tool's current object. Returns 0
        // while busy or without a valid fix, 1 when there is no object or its data is missing, and
        // otherwise the network result or autoCompPlayMode's result.
        int re = 0;
        if (isMediaPlaying()) {
            return re;
        }
        MyApp.saveLog("autoWorldPlayMode called", "autoTourControl.log");
        soMainCity = FenceTool.getCurrentMainObject();
        MyApp.saveLog("autoWorldPlayMode called 1111", "autoTourControl.log");
        if (soMainCity != null) {

            MyApp.saveLog("autoWorldPlayMode called 1111" + soMainCity.getTourName(), "autoTourControl.log");
            ITourData itData = TourDataTool.getCompleteTourDataForId(soMainCity.getTourId());
            if (itData == null) {
                MyApp.saveLog("autoWorldPlayMode called 2222" + soMainCity.getTourName(), "autoTourControl.log");
                int networkStatus = MyApp.checkNetworkStatus();
                // 无网络时提示
                if (networkStatus != 1 && networkStatus != 2) {
                    if (!GuideManager.getInstance().getNoNetworkWarning_data()) {
                        Intent mIntent = new Intent("Guide_no_network_for_data");
                        mIntent.putExtra("playname", soMainCity.getTourName());
                        MyApp.getInstance().sendBroadcast(mIntent);
                    }
                }
                MyApp.saveLog("autoWorldPlayMode called before return 1", "autoTourControl.log");
                return 1;
            }
            MyApp.saveLog("autoWorldPlayMode = " + soMainCity.getTourName(), "autoTourControl.log");
            MyApp.saveLog("ThreeNetWorkCondition(itMainScene)=" + MyApp.ThreeNetWorkCondition(itData), "autoTourControl.log");
            if (MyApp.ThreeNetWorkCondition(itData)) {
                MyApp.saveLog("autoWorldPlayMode 讯飞在线播报，但没有网络，****跳过播放 " + itData.getTourName(), "autoTourControl.log");
                if (MyApp.sendNetworkWarningMsg(itData)) {
                    return 2;
                }
                return 1;
            }


            if (GlobalParam.getInstance().locationReady_rough()) {
                GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
                double dTemp = coord.getLatitude();
                if (!(Math.abs(dTemp) < 0.01) && !(Math.abs(coord.getLongitude()) < 0.01)) {
                    MyApp.saveLog("autoWorldPlayMode 进入边界播报控制 ", "autoTourControl.log");
                    String strText = "";
                    // The first object reached, and later any different city (type 0), updates
                    // lastCity and GlobalParam's last object. autoCompPlayMode then runs on every
                    // valid fix and decides what plays.
                    if (lastCity == null) {
                        VoiceDataReturn vdReturn = TourGuider.getInfoInCityNew(itData, OtherUtil.getLangType(itData.getTtsBrief()));
                        MyApp.saveLog("autocityPlayMode vdReturn.isTrueVoice() 2 = " + vdReturn.isTrueVoice(), "logtts.txt");
                        lastCity = soMainCity;//更新lastCity,与下次进入进行比较
                        GlobalParam.getInstance().setLastITData(soMainCity);
                    } else if (soMainCity.getId() != lastCity.getId() && soMainCity.getTourType() == 0) {

                        TourGuider.getInfoInCityNew(itData, OtherUtil.getLangType(itData.getTtsBrief()));
                        lastCity = soMainCity;//更新lastCity,与下次进入进行比较
                        MyApp.saveLog("autoWorldPlayMode 2 strText=" + strText, "autoTourControl.log");
                        GlobalParam.getInstance().setLastITData(soMainCity);
                    }

                    re = autoCompPlayMode();
                    return re;
                }


            }
        } else {
            re = 1;
            MyApp.saveLog("soMainCity is not ready yet ", "autoTourControl.log");
        }

        return re;

    }

    public static int autoCompPlayMode() {

        // saveLogAbsolute writes this line regardless of the debug setting.
        MyApp.saveLogAbsolute("autoCompPlayMode() calling ","autoTourControl.log");

        // 2 when the rough location is not ready. 1 for an invalid fix, an empty fence list or a
        // scene that fails to load. 0 once a play status was set, when the fallback main object
        // fails to load, or for a route main scene (type 13).
        int iReturn = 2;

        if (GlobalParam.getInstance().locationReady_rough())
        {
            GlobalParam mGlobalParam = GlobalParam.getInstance();
            GeoCoordinate coord = mGlobalParam.getLocationRough();

            if (Math.abs(coord.getLatitude())<0.01 || Math.abs(coord.getLongitude()) < 0.01) return 1;
            List<ITourData> iTourDataListAround = FenceTool.getFenceSpotList(false);

            // Both the invalid fix and an empty fence list stop here with 1, before any scene or
            // spot is examined.
            if (iTourDataListAround==null || iTourDataListAround.size() == 0) return 1;

            int size = iTourDataListAround.size();


            MyApp.saveLog("iTourDataListAround size calling size = " + size, "autoTourControl.log");

            ITourData iCurrentITData = null;
            for(int i = 0;i<size;i++)
            {
                ITourData iTData = iTourDataListAround.get(i);

                if(iTData == null)
                {
                    MyApp.saveLog("MyApp autoCompPlayMode iTData null","UncaughtExceptionHandler.txt");
                }

                MyApp.saveLog(i+" "+iTData.getTourName()+"iTData.getTourType() = "+iTData.getTourType(),"autoTourControl.log");


                // Scenes (type 2) that contain the fix become candidates, and when several do, the
                // nearer is kept. Each containing scene is also reported to FenceTool as loaded; a
                // SubObject stub is first resolved to its complete SceneObject.
                if(iTData.getTourType() == 2 )//景区
                {

                    if (inScene(iTData, coord)) {
                        MyApp.saveLog("---------------> 进入景区 = " + iTData.getTourName(),"autoTourControl.log");
                        //判断如果进入多个景区，就选择距离最短的那个景区
                        if (iCurrentITData == null) {
                            iCurrentITData = iTData;
                        } else {
                            if (iTData.getToSelfDistance() < iCurrentITData.getToSelfDistance(coord.getLatitude(), coord.getLongitude())) {
                                iCurrentITData = iTData;
                            }
                        }

                        //景区加载完成后，初始化景区信息。
                        if (iTData instanceof SubObject ) {
                            //1.先找到所在景区类
                            ITourData td = TourDataTool.getCompleteTourDataForId( iTData.getTourId());
                            if ( td!= null&& td instanceof SceneObject) {
                                //2.通知景区加载完成
                                FenceTool.sceneLoadFinish((SceneObject) td);

                            }

                        } else if (iTData instanceof SceneObject ) {
                            //2.通知景区加载完成
                            FenceTool.sceneLoadFinish((SceneObject)iTData);

                        }

                    }

                }else if(iTData.getTourType() == 3 && iTData.getParentType()==0)//城市精选
                {
                    // City highlights (type 3 with a city parent) are considered only when
                    // GlobalParam holds a PointTag for them whose notification value is 0; all
                    // others are skipped.
                    PointTag mPointTag = GlobalParam.getInstance().getPointTag( iTData.getParentId(), iTData.getTourName());
                    if(mPointTag == null || mPointTag.getNotification() != 0)
                    {
                        continue;
                    }

                    // Fires once per spot: itLastCitySpot blocks the same spot until another spot
                    // triggers, and the fix must lie within the spot's own radius. Example: radius
                    // 80 and distance 60 triggers, distance 90 does not.
                    if(itLastCitySpot ==null || iTData.getTourId() != itLastCitySpot.getTourId())
                    {
                        //如果当前位置进入触发点的范围，则触发点的数据自动播放。
                        if(iTData.getToSelfDistance(coord.getLatitude(), coord.getLongitude()) < iTData.getTourRadius())
                        {

                            MyApp.saveLog("i"+i+" inside spot "+iTData.getTourName(),"radiusspot.log");
                            if(mPointTag!= null )
                            {
                                boolean bReturn = GlobalParam.getInstance().setAppAutoModePlayStatusBySpot(iTData,false);
                                if(bReturn == true)
                                {
                                    iReturn = 0;
                                }
                            }

                            itLastCitySpot = iTData;

                            // Records the notification for this tour id in GlobalParam, which the
                            // notification check above reads on later passes.
                            GlobalParam.getInstance().addPointTagNotification(iTData.getTourId());

                        }
                    }

                }
            }

            // Not inside any scene, so the main object is used instead. A single app takes it from
            // getMainTourData; other app types use the world lookup. A single app whose main scene
            // type is 13 returns 0 at once.
            if(iCurrentITData == null)//不在任何景区内，播放主定位数据
            {
                ITourData itTmp = null;
                {

                    if(GlobalParam.getCurrentAppType() == 1)
                    {
                        if(GlobalParam.getInstance().getAppMainSceneType() == 1)
                        {
                            itTmp = MyApp.getInstance().getMainTourData("autoCompPlayMode");
                        }else if(GlobalParam.getInstance().getAppMainSceneType() == 13)
                        {
                            return 0;
                        }
                        else
                        {
                            itTmp = MyApp.getInstance().getMainTourData("autoCompPlayMode");
                        }

                    }else
                    {
                        itTmp = MyApp.getInstance().getMainTourData_world();
                    }

                    // For the fallback main object, a failed load returns 0. Otherwise the play
                    // status is set with false as the second argument, whereas the scene branch
                    // below passes true.
                    if( !MyApp.loadData(itTmp))
                    {
                        iReturn = 0;
                    }else{

                        boolean bReturn = GlobalParam.getInstance().setAppAutoModePlayStatusBySpot(itTmp,false);
                        if(bReturn == true)
                        {
                            iReturn = 0;
                        }
                    }


                }

            }
            else
            {
                MyApp.saveLog("iCurrentITData = " + iCurrentITData.getTourName(),"autoTourControl.log");
                // A scene that cannot be loaded locally yet returns 1. loadData has already queued
                // its download, so a later call can succeed.
                if( !MyApp.loadData(iCurrentITData))
                {
                    MyApp.saveLog("loadData return false ","autoTourControl.log");
                    iReturn = 1;
                }else{

                    boolean bReturn = GlobalParam.getInstance().setAppAutoModePlayStatusBySpot(iCurrentITData,true);
                    if(bReturn == true)
                    {
                        iReturn = 0;
                    }
                }
            }

        }

        return iReturn;
    }


    public static boolean loadData(ITourData td)
    {
        // Null gives false. A non-SubObject is already complete and gives true without loading
        // anything.
        boolean bReturn = false;

        if(null != td)
        {
            bReturn = true;

            if(td instanceof SubObject)
            {
                SubObject mSubObj = (SubObject)td;

                // A SubObject is only a stub, so its data is loaded by complex id and object type.
                // On failure the full zip download is queued and false is returned.
                if(!DataLoad.startDataLoad(mSubObj.complex_id,mSubObj.object_type_id, 0))
                {
                    MyApp.saveLog(getTimeShort()+" 加载景区失败：  "+mSubObj.getTourName(),"newMapLog.txt");
                    MyApp.appendLogContext(" DataLoad.startDataLoad called ", "radius.log");

                    bReturn = false;

                    Log.e("FenceTool","startDownTask  loadData ");
                    //本地加载失败，开始下载景区数据
                    DataDownloadRunnable.startDownTask(mSubObj.complex_id, mSubObj.object_type_id, DataDownTool.data_type_all_zip);

                }else{

                    MyApp.saveLog(getTimeShort()+" 加载景区成功：  "+mSubObj.getTourName(),"newMapLog.txt");

                }
            }
        }

        return  bReturn;

    }


    //每60秒按周边点位的距离重新计算自动播放半径
    public static void setCityModeRadiusNew() {
        // Skipped when the last run was less than 60 s ago, and for a single app whose main object
        // is a scene (type 2).
        long lCurrTime = System.currentTimeMillis();
        long iDiff = lCurrTime - lastUpdateTime;
        MyApp.saveLog("setCityModeRadiusNew() called GlobalParam.getAppAutoModePlayDist()="+GlobalParam.getAppAutoModePlayDist(), "autoTourControl.log");
        if (iDiff >= 60 * 1000 && (GlobalParam.getCurrentAppType() != 1 || (GlobalParam.getInstance().getAppMainSceneType() != 2 ))) {

            MyApp.saveLog("setCityModeRadiusNew() called inside", "autoTourControl.log");

            List<Integer> listRadius = new ArrayList<Integer>();

            MyApp.saveLog("开始 进行 Radius 计算", "autoTourControl.log");
            GeoCoordinate geoCoordinate = GlobalParam.getInstance().getLocationRough();

            // lastUpdateTime advances only once a valid fix is present, so a missing fix retries
            // on the next call instead of waiting another 60 s.
            if (Math.abs(geoCoordinate.getLatitude())>0.01 && Math.abs(geoCoordinate.getLongitude()) >0.01) {
                //1.位置点坐标
                double lat1 = geoCoordinate.getLatitude();
                double lng1 = geoCoordinate.getLongitude();

                if(lat1 != 0 && lng1 != 0)
                {
                    MyApp.saveLog("Radius 位置已经准备好了， 开始计算", "autoTourControl.log");

                    lastUpdateTime = lCurrTime;

                    //2.计算全部的city+icon_spot
                    List<ITourData> iTourDataListAround = FenceTool.getFenceSpotList(false);

                    // With no objects in memory around the user, the default radius is applied and
                    // the method returns.
                    if (iTourDataListAround == null || iTourDataListAround.size() == 0)//在内存中未发现数据
                    {
                        MyApp.saveLog("iTourDataListAround is null or 0","autoTourControl.log");
                        GlobalParam.setAppAutoModePlayDist(DefinitionAdv.getRadiusKm());
                        Log.e("GMap", " setCityModeRadius  cityListInit() called  ");

                        return;
                    }
                    MyApp.saveLog("iTourDataListAround size " + iTourDataListAround.size(),"autoTourControl.log");

                    for (int i = 0; i < iTourDataListAround.size(); i++) {
                        ITourData iTData = iTourDataListAround.get(i);


                        // Spots under a scene (parent type 2) do not count. Other objects count
                        // when their distance is within the default radius multiplied by 1000, the
                        // same unit as getToSelfDistance.
                        if(iTData.getParentType()!= 2)
                        {
                            //3.icon距离小于radius的点的个数
                            int iDistance = iTData.getToSelfDistance(lat1, lng1);
                            if (iDistance <= DefinitionAdv.getRadiusKm()*1000) {

                                listRadius.add(iDistance);

                                MyApp.saveLog("included "+iTData.getTourName()+" "+listRadius.size(),"autoTourControl.log");

                            }
                        }

                    }

                }


                // With at least maxSpotNum candidates, the radius is 1.05 times the distance of
                // the maxSpotNum-th nearest, divided by 1000 and rounded to one decimal; with
                // fewer, the default radius is used. Example with maxSpotNum 3 and distances 300,
                // 800, 2000, 2500: 2000 × 1.05 / 1000 gives 2.1.
                float compRadius = 0.0F;
                //4.如果点数小于设定的数值，则取默认值，否则取从近到远的第maxSpotNum个点的距离
                if (listRadius.size() >= DefinitionAdvPara.maxSpotNum) {
                    //排序从近到远
                    Collections.sort(listRadius);
                    //使用由近到远的第maxSpotNum个的距离
                    compRadius = (float) (1.05 * (float) listRadius.get(DefinitionAdvPara.maxSpotNum - 1) / 1000);
                    compRadius = OtherUtil.formatNumberFloat(compRadius, 1);

                }else {

                    compRadius = DefinitionAdv.getRadiusKm();
                }

                GlobalParam.setAppAutoModePlayDist(compRadius);
            }
        }
    }

    public static void clearSpotList()
    {
        // Empties the static allSpotList.
        allSpotList.clear();
    }

    //最临近点
    public static ITourData getNearbySpot(double lat, double lng)
    {

        // Candidates are the main object and, when it is a city or scene, its sub objects, each
        // only if the point lies inside it. The nearest of these is returned when its distance is
        // under 50; otherwise the result is null.
        ITourData lastTourData = null;

       ITourData td = MyApp.getInstance().getMainTourData("getNearbySpot");

        if(td == null)//主定位数据可能为空
        {
            return null;

        }
        // Start value far above any useful distance, so the first contained object replaces it.
        double minDist = 99999.9;

        GeoCoordinate coord = new GeoCoordinate(lat, lng);
        if (MyApp.inScene(td, coord))
        {
            double dist = LocalLocationService.compDist(lat, lng, td.getTourLat(), td.getTourLng());
            if (dist < minDist)
            {
                minDist = dist;
                lastTourData = td;
            }
        }

        // Stays empty when the main object is neither a city nor a scene, so only the main object
        // itself is tested.
        List<SubObject> subObjList = new ArrayList<SubObject>();
        if (MyApp.objectCompare(td, 0))
        {
            td = (CityObject) td;
            subObjList = ((CityObject) td).subObjectList;
        }
        else if (MyApp.objectCompare(td, 2))
        {
            td = (SceneObject) td;
            subObjList = ((SceneObject) td).subObjectList;
        }

        for (int i = 0; i < subObjList.size(); i++)
        {

            if (MyApp.inScene(subObjList.get(i), coord))
            {
                double dist = LocalLocationService.compDist(lat, lng, subObjList.get(i).getTourLat(), subObjList.get(i).getTourLng());
                if (dist < minDist)
                {
                    minDist = dist;
                    lastTourData = subObjList.get(i);
                }
            }

        }
        if (minDist < 50)
        {
            return lastTourData;
        }
        return null;
    }



    //获取当前所处位置的最临近点，不论范围
    public static ITourData getNearbySpotAllIncluded(double lat, double lng)
    {

        // Candidates come from the fence tool's play list. Range limits are applied in
        // getPointNearByByDistance against the rough location held by GlobalParam.
        MyApp myApp = MyApp.getInstance();

        List<ITourData> iTourDataList = FenceTool.getPointPlayList();


        return myApp.getPointNearByByDistance(iTourDataList);
    }



    //递归收集此数据各级父对象的点位坐标

    public static void getParentSpotList(SparseArray<GeoCoordinate> spotMap, ITourData td, float zoom)
    {
        // Walks up the parent chain and adds every coordinate of each parent to spotMap. It stops
        // when a parent is not in the cache or a stub parent cannot be preloaded.
        if (spotMap == null || td == null)
        {
            return;
        }
        Log.e("HHEE","getParentSpotList "+td.getTourName()+" spotMap "+spotMap.size());
        int selectType = td.getParentType();
        int selectId = td.getParentId();
        ITourData parentTd = MyApp.getInstance().getTourData(selectType, selectId);
        if (parentTd != null) {
            if (parentTd instanceof SubObject) {
                SubObject subObj = (SubObject) parentTd;
                // A stub parent is preloaded and then fetched from the cache again to get the
                // complete object.
                if (!subObj.PreloadData(true)) {
                    return;
                }
                parentTd = MyApp.getInstance().getTourData(selectType, selectId);
            }
            if (MyApp.objectCompare(parentTd, 2)) {
                SceneObject obj = (SceneObject) parentTd;
                obj.getAllGeoCoordinate(spotMap);
            }
            else if (MyApp.objectCompare(parentTd, 0)) {
                CityObject obj = (CityObject) parentTd;
                obj.getAllGeoCoordinate(spotMap, zoom);
            }
            else if (MyApp.objectCompare(parentTd, 1)) {
                CountryObject obj = (CountryObject) parentTd;
                obj.getAllGeoCoordinate(spotMap);
            }
            // The child's own id is removed from the collected coordinates before recursing to the
            // parent's parent.
            spotMap.remove(td.getTourId());

            MyApp.getParentSpotList(spotMap, parentTd, zoom);
        }
        else {
            Log.e("HHEE","父对象为空。。。");
        }
    }

    //进入景区，自动获得当前定位，判断是否进入此范围
    public static boolean inScene(ITourData tdIn)
    {
        // Uses the rough location. If it is not ready, or has an exact 0 on either axis, the
        // answer is false.
        boolean bInScene = false;
        Log.d("NewModuleCityActivity", "inScene() called");
        if (GlobalParam.getInstance().locationReady_rough())
        {
            Log.d("NewModuleCityActivity", "inScene() called 1");

            GlobalParam mGlobalParam = GlobalParam.getInstance();
            //1.位置点坐标
            double lat1 = mGlobalParam.getLocationRough().getLatitude();
            double lng1 = mGlobalParam.getLocationRough().getLongitude();

            Log.d("NewModuleCityActivity", "inScene() lat1="+lat1);
            Log.d("NewModuleCityActivity", "inScene() lng1="+lng1);


            if(lat1 != 0 && lng1 != 0)
            {
                GeoCoordinate coord = new GeoCoordinate(lat1, lng1);

                bInScene = inScene(tdIn, coord);

                Log.d("NewModuleCityActivity", "inScene() called bInScene="+bInScene);
            }
        }

        return bInScene;
    }

    //进入景区，判断是否在此范围内
    public static boolean inScene(ITourData tdIn, GeoCoordinate coord)
    {
        // A null object or coordinate gives false. SubObject is checked first with instanceof
        // because a stub can carry any type code. The rest dispatch by type code to CityObject
        // (0), SceneObject (2), CountryObject (1) and SpotPlace (3); other types give false.
        boolean inScene = false;

        if (tdIn == null || coord == null)
        {
            return false;
        }

        if (tdIn instanceof SubObject)
        {
            saveLog("inScene：SubObject "+tdIn.getTourName(),"FenceTool.log");
            SubObject obj = (SubObject) tdIn;
            inScene = obj.inScene(coord);
        }
        else if (MyApp.objectCompare(tdIn, 0))
        {
            saveLog("inScene：CityObject td="+tdIn.getTourName(),"FenceTool.log");
            CityObject obj = (CityObject) tdIn;
            inScene = obj.inScene(coord);
        }
        else if (MyApp.objectCompare(tdIn, 2))
        {
            saveLog("inScene：SceneObject ","FenceTool.log");
            SceneObject obj = (SceneObject) tdIn;
            inScene = obj.inScene(coord);
        }
        else if (MyApp.objectCompare(tdIn, 1))
        {
            saveLog("inScene: CountryObject","FenceTool.log");
            CountryObject obj = (CountryObject) tdIn;
            inScene = obj.inScene(coord);
        }
        else if (MyApp.objectCompare(tdIn, 3))
        {
            saveLog("inScene: CountryObject","FenceTool.log");
            SpotPlace  obj = (SpotPlace) tdIn;
            inScene = obj.inScene(coord);
        }

        return inScene;
    }

    //进入景区，判断是否在此范围内
    public static boolean inSceneback(ITourData td, GeoCoordinate coord)
    {
        // Same dispatch as inScene, except that spots (type 3) are not handled and give false.
        boolean inScene = false;

        if (td == null || coord == null)
        {
            return false;
        }

        if (td instanceof SubObject)
        {
            saveLog("inScene：SubObject ","FenceTool.log");
            SubObject obj = (SubObject) td;
            inScene = obj.inScene(coord);
        }
        else if (MyApp.objectCompare(td, 0))
        {
            saveLog("inScene：CityObject ","FenceTool.log");
            CityObject obj = (CityObject) td;
            inScene = obj.inScene(coord);
        }
        else if (MyApp.objectCompare(td, 2))
        {
            saveLog("inScene：SceneObject ","FenceTool.log");
            SceneObject obj = (SceneObject) td;
            inScene = obj.inScene(coord);
        }
        else if (MyApp.objectCompare(td, 1))
        {
            saveLog("inScene: CountryObject","FenceTool.log");
            CountryObject obj = (CountryObject) td;
            inScene = obj.inScene(coord);
        }

        return inScene;
    }


    //按当前地图范围和缩放级别计算需要显示的点位
    public static void compDisplayTourData(float zoom, Rectangle rect, ITourData td, SparseArray<GeoCoordinate> spotMap)
    {

        // Fills spotMap with the markers to draw for the viewport rect at this zoom. Objects with
        // an outline are culled by rectangle intersection. Above their max zoom they expand into
        // their spots and sub objects recursively; below their min zoom only cities keep a marker;
        // in between, the object itself is shown unless it is the selected object or of the
        // selected type.
        if (td != null)
        {
            if (td instanceof SubObject) {
                SubObject subObj = (SubObject) td;
                // A stub that cannot be preloaded adds nothing. Once it is loaded, the complete
                // object from the cache replaces it.
                if (!subObj.PreloadData(true)) {
                    return;
                }
                td = MyApp.getInstance().getTourData(td.getTourType(), td.getId());
            }
            int selectType = TourDataTool.getLastSelectedSpotType();
            int selectId = TourDataTool.getLastSelectedSpotId();
            Rectangle rect2 = null;
            if (MyApp.objectCompare(td, 0))
            {
                CityObject obj = (CityObject) td;
                rect2 = obj.getRectangle();
            }
            else if (MyApp.objectCompare(td, 2))
            {
                SceneObject obj = (SceneObject) td;
                rect2 = obj.getRectangle();
            }
            else if (MyApp.objectCompare(td, 1))
            {
                CountryObject obj = (CountryObject) td;
                rect2 = obj.getRectangle();
            }
            else
            {
                // Objects without an outline, such as spots, are added directly with no viewport
                // test.
                spotMap.put(td.getTourId(), td.getGeoCoordinate());
                return;
            }
            if (Rectangle.Intersect(rect, rect2))
            {
                Log.e("newTest2","@@@@当前地图与景区相交 "+td.getTourName());

                if (zoom > td.getMaxZoom())
                {
                    Log.e("newTest2","大于最大显示层级"+td.getTourName());

                    // The object's own marker is added unless it is the last selected id, of the
                    // selected type, or a city. A city's marker would be removed a few lines below
                    // anyway, when its spots are added.
                    if (!(td.getId() == selectId ||
                            td.getTourType() == selectType ||
                            td.getTourType() == 0))
                    {
                        spotMap.put(td.getTourId(), td.getGeoCoordinate());
                    }
                    List<SubObject> subObjList = null;
                    if (MyApp.objectCompare(td, 0))
                    {
                        CityObject obj = (CityObject) td;
                        spotMap.remove(td.getTourId());
                        subObjList = obj.subObjectList;
                        for (int i = 0; i < obj.getSpotList().size(); i++)
                        {
                            spotMap.put(((SpotPlace) obj.getSpotList().get(i)).getTourId(), ((SpotPlace) obj.getSpotList().get(i)).getGeoCoordinate());
                        }
                        obj.getOtherGeoCoordinate(spotMap);
                    }
                    else if (MyApp.objectCompare(td, 2))
                    {
                        SceneObject obj = (SceneObject) td;
                        subObjList = obj.subObjectList;
                    }
                    GlobalParam mGlobalParam = GlobalParam.getInstance();
                    //1.位置点坐标
                    double lat1 = mGlobalParam.getLocationRough().getLatitude();
                    double lng1 = mGlobalParam.getLocationRough().getLongitude();

                    // Reads the rough location without checking that it is ready. An exact 0 on
                    // either axis skips the inside test.
                    if(lat1 != 0 && lng1 != 0)
                    {

                        GeoCoordinate coord = new GeoCoordinate(lat1, lng1);

                        //若进入景区则删除景区本身位置，如果未进入则保留
                        if (MyApp.inScene(td, coord))
                        {
                            // Once the user is inside, the outline marker is dropped. For a scene,
                            // its spot list and other coordinates are added instead.
                            spotMap.remove(td.getTourId());
                            if (MyApp.objectCompare(td, 2))
                            {

                                //进入景区时，在地图上显示景区内的点位
                                SceneObject obj = (SceneObject) td;
                                subObjList = obj.subObjectList;
                                List<SpotPlace> list = obj.getSpotList();
                                for (int i = 0; i < list.size(); i++)
                                {
                                    spotMap.put(list.get(i).getTourId(), list.get(i).getGeoCoordinate());
                                }
                                obj.getOtherGeoCoordinate(spotMap);
                            }
                        }

                    }


                    // Sub objects found in the cache are processed recursively with the same zoom
                    // and rect. Uncached ones are shown only by their own coordinate.
                    if (subObjList != null)
                    {
                        for (int s = 0; s < subObjList.size(); s++) {
                            SubObject subObj = subObjList.get(s);
                            ITourData tmpTd = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, subObj.getTourId());
                            if (tmpTd != null) {
                                compDisplayTourData(zoom, rect, tmpTd, spotMap);
                            } else {
                                spotMap.put(subObj.getTourId(), subObj.getGeoCoordinate());
                            }
                        }
                    }
                }
                else if (zoom < td.getMinZoom())
                {
                    // Below the min zoom, only cities (type 0) keep a marker.
                    Log.e("newTest2"," 小于最小显示层级:"+td.getTourName());

                    if (td.getTourType() == 0)
                    {
                        spotMap.put(td.getTourId(), td.getGeoCoordinate());
                    }
                }
                else
                {
                    Log.e("newTest2"," 处于最小与最大层级之间:"+td.getTourName());

                    // Between min and max zoom, the selected object and any object of the selected
                    // type are left out.
                    if (td.getId() == selectId || td.getTourType() == selectType)
                    {
                    }
                    else
                    {
                        Log.e("newTest2"," 添加地图对象:"+td.getTourName()+"  "+td.getTourLat()+"  "+td.getTourLng());
                        spotMap.put(td.getTourId(), td.getGeoCoordinate());
                    }
                }
            }
        }
    }


	public static void getWorldTourData(float zoom, Rectangle rect, SparseArray<GeoCoordinate> spotMap) {
		// Draws the object at the last known location. If the last selected object has a different
		// tour id, that one is drawn as well.
		int id = TourDataTool.getLastKnownLocationId();
		int type = TourDataTool.getLastKnownLocationObjectType();
		int tourId = TourDataTool.getTourDataId(type, id);
		ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, id, type);
		if (td != null) {
			compDisplayTourData(zoom, rect, td, spotMap);
			//  只能专门读出 计算投影所以要另外多读一次
			int tourId2 = TourDataTool.getTourDataId(TourDataTool.getLastSelectedSpotType(), TourDataTool.getLastSelectedSpotId());

			if (tourId != tourId2) {
				td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,TourDataTool.getLastSelectedSpotId(),TourDataTool.getLastSelectedSpotType());
				if (td != null) {
					compDisplayTourData(zoom, rect, td, spotMap);
				}
			}
		}
	}

	public static void getAppSingleTourData(float zoom, Rectangle rect, SparseArray<GeoCoordinate> spotMap) {
		// Single-app variant, where the main object is the only starting point.
		ITourData td = getInstance().getMainTourData("getAppSingleTourData");
		if (td != null) {
			Log.e("newTest2", "getAppSingleTourData ");
			compDisplayTourData(zoom, rect, td, spotMap);
		}
	}

	public static ITourData getLastSelectTourData() {
		int selectType = TourDataTool.getLastSelectedSpotType();
		int selectId = TourDataTool.getLastSelectedSpotId();
		ITourData selectTd = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, selectId, selectType);
		return selectTd;
	}


	public static boolean isLoadParent(int currentId, int currentType) {
		// Returns false for every input.
		return false;
	}

	public TtsService getTtsService() {
		// Lazy. initApplication calls this at startup, so the field is set from then on unless
		// quitApplication clears it.
		if (mTtsServcie == null) {
			mTtsServcie = TtsService.getInstance();
		}
		return mTtsServcie;
	}

	public synchronized ITourData getMainTourData(String strFrom) {
		saveLog("getMainTourData strFrom " + strFrom, "Logsort.txt");
		// In the single app (type 1), the main object is loaded once from GlobalParam's id and
		// type and cached. A null result is not cached, so later calls retry. Other app types
		// reload it from the last known location on every call and overwrite the cache.
		if (GlobalParam.getCurrentAppType() == 1) {
			if (mainTourData == null) {
				int id = GlobalParam.getInstance().getAppMainSceneId();
				int type = GlobalParam.getInstance().getAppMainSceneType();
				saveLog("first time getMainTourData id " + id + " type " + type, "Logsort.txt");

				// A negative id or type means no main scene has been configured.
				if (id < 0 || type < 0) {
					saveLogAbsolute("getMainTourData  id < 0 || type < 0 null ", "UncaughtExceptionHandler.txt");
					return null;
				}
				mainTourData = TourDataTool.getCompleteTourDataForId(id, type);
				if (mainTourData == null) {
					saveLog("getMainTourData mainTourData is null ", "Logsort.txt");
				}
				saveLog("getMainTourData set 单行本版 called id=" + id + " type=" + type, "fenceDataRefresh.log");
			} else {
				int id = GlobalParam.getInstance().getAppMainSceneId();
				int type = GlobalParam.getInstance().getAppMainSceneType();
				saveLog("1getMainTourData id " + id + " type " + type, "Logsort.txt");
				saveLog("1getMainTourData mainTourData.getId() " + mainTourData.getId(), "Logsort.txt");
			}
		} else {
			int id = TourDataTool.getLastKnownLocationId();
			int type = TourDataTool.getLastKnownLocationObjectType();
			saveLog("getMainTourData set 总版 called id=" + id + " type=" + type, "fenceDataRefresh.log");
			saveLog("getMainTourData set 总版 called id=" + id + " type=" + type, "Logsort.txt");

			mainTourData = TourDataTool.getCompleteTourDataForId(id, type);
		}
		if (mainTourData != null) {
			saveLog("getMainTourData mainTourData=" + mainTourData.getTourName(), "fenceDataRefresh.log");
			saveLog("getMainTourData mainTourData=" + mainTourData.getTourName(), "Logsort.txt");
			saveLog("getMainTourData mainTourData=" + mainTourData.getTourName(), "autoTourControl.log");
		} else {
			saveLogAbsolute("getMainTourData return null ", "UncaughtExceptionHandler.txt");
		}

		return mainTourData;
	}

	public synchronized ITourData getMainTourData_world() {
		// Always reloads from the last known location and stores the result in the shared
		// mainTourData field. While that value is non-null, a later single-app getMainTourData
		// returns it.
		int id = TourDataTool.getLastKnownLocationId();
		int type = TourDataTool.getLastKnownLocationObjectType();
		Log.e("FenceTool", "getMainTourData " + id + " type " + type);
		mainTourData = TourDataTool.getCompleteTourDataForId(id, type);
		saveLog("getMainTourData_world set 总版 called id=" + id + " type=" + type, "fenceDataRefresh.log");
		saveLog("getMainTourData_world set 总版 called id=" + id + " type=" + type, "Logsort.txt");
		if (mainTourData == null) {
			saveLogAbsolute("getMainTourData_world return null ", "UncaughtExceptionHandler.txt");
		}
		return mainTourData;
	}

	public synchronized int getTourId(int type, int id) {
		// Maps a type and id to one integer key by offset: cities add 10000, scenes 100000, spots
		// 200000, and other types give -1. Example: scene 42 becomes 100042, spot 42 becomes
		// 200042.
		if (type == 0) {
			return id + 10000;
		} else if (type == 2) {
			return id + 100000;
		} else if (type == 3) {
			return id + 200000;
		}
		return -1;
	}

	public synchronized ITourData getTourData(int type, int id) {
		// A negative type or id gives null. Otherwise only the spot cache is searched; nothing is
		// loaded.
		if (type < 0) return null;
		if (id < 0) return null;
		return TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, id, type);
	}

	// 获取parent ITourData
	public synchronized ITourData getParentTourData(int id, int type) {
		// Takes (id, type) but calls getTourData(type, id). Returns null if either the object or
		// its parent is missing from the cache.
		ITourData itTmp = getInstance().getTourData(type, id);
		ITourData tourData;
		if (itTmp != null) {
			int selectId = itTmp.getParentId();
			int selectType = itTmp.getParentType();
			tourData = getInstance().getTourData(selectType, selectId);
		} else {
			tourData = null;
		}

		return tourData;
	}

	public synchronized CityObject getCityObject(int city_id) {
		// Loads from disk when the cache holds nothing under this id, or holds something other
		// than a city.
		ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, city_id, 0);
		if (td == null || !objectCompare(td, 0)) {
			CityObject obj = DataLoad.loadCityObject(city_id);
			td = obj;
		}
		return (CityObject) td;
	}

	public synchronized SceneObject getSceneObject(int scene_id) {
		// Same rule for scenes: cache first, then DataLoad when missing or of another type.
		ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, scene_id, 2);
		SceneObject so;
		if (td == null || !objectCompare(td, 2)) {
			so = DataLoad.loadSceneObject(scene_id);
		} else {
			so = (SceneObject) td;
		}
		return so;
	}

	private PointTag AddMainObject() {
		ITourData mainTd;

		// Builds a tag for the main object unless GlobalParam already holds one for its parent id
		// and name. In that case null is returned and callers add nothing to the queue.
		if (GlobalParam.getCurrentAppType() == 1) {
			mainTd = getInstance().getMainTourData("AddMainObject");
		} else {
			mainTd = getInstance().getMainTourData_world();
		}
		if (mainTd == null) {
			saveLogAbsolute("MyApp AddMainObject mainTd null", "UncaughtExceptionHandler.txt");
			return null;
		}
		PointTag mPointTag = GlobalParam.getInstance().getPointTag(mainTd.getParentId(), mainTd.getTourName());
		if (mPointTag == null) {
			mPointTag = PointTag.createPointTag(mainTd.getTourId(), mainTd.getTourName(), true);
			// Fixed values for the main object's tag: score 100, object type 2 and distance 1.
			mPointTag.setTourScore(100.0);
			mPointTag.setObjectType(2);
			mPointTag.setDist(1.0f);
			saveLog(mPointTag.getTagId() + " " + mPointTag.getPlayName() + " " + mPointTag.getDist() + " ", "radius.log");
			return mPointTag;
		} else {
			return null;
		}
	}

	public synchronized void startRecordingMode() {
		recordingMode = true;
	}

	public synchronized void stopRecordingMode() {
		recordingMode = false;
	}

	/**
	 * Weight for angles between 90 and 180 degrees: blends the offset with |sin(angle)|.
	 * Other angles, or an offset of 1 or more, give 1.0.
	 */
	public double getWeightByAngle(int iAngle, double offset) {
		// Example with offset 0.3: 135 degrees gives 0.3 + 0.7 × sin(135°) ≈ 0.79, and 180 degrees
		// gives about 0.3. 90 degrees or less, and any absolute value above 180 such as -200, give
		// 1.
		int aAngle = Math.abs(iAngle);
		if (aAngle <= 90) return 1.0;
		if(aAngle > 180) return 1.0;
		double dOffSet = Math.abs(offset);
		if(dOffSet >= 1.0) return 1.0;
		// Converts degrees to radians with a rounded pi.
		double dAngle = 3.14159*aAngle/180.0;
		double dWeight = dOffSet + (1-dOffSet)*Math.abs(Math.sin(dAngle));
		return dWeight;
	}

	public ArrayList<PointTag> getPointPlayList_beacon(List<ITourData> spotList) {
		// Beacon list with no distance test. Each untagged object gets distance 3.0 + 0.1 × its
		// index, so list order is kept (index 4 gives 3.4), and scenes (type 2) get 2.0. The list
		// is not sorted, and step is only logged.
		ArrayList<PointTag> pointTagListTmp = new ArrayList<>();
		if(spotList!=null) {
			saveLog(" getPointPlayList_beacon spotList.size() = " + spotList.size(), "LogPTBeacon.txt");
			List<ITourData> dataList = spotList;
			int step = GlobalParam.getAppPlayRadius();
			try{
				for (int i = 0; i < dataList.size(); i++) {
					ITourData td = dataList.get(i);
					// Null entries are skipped. An exception from any object ends the loop but
					// keeps the tags built so far.
					if(td == null) {
						saveLog("MyApp dataList td null", "UncaughtExceptionHandler.txt");
						continue;
					}
					saveLog(i+" name= " + td.getTourName() ,"LogPTBeacon.txt");
					PointTag mPointTag = GlobalParam.getInstance().getPointTag(td.getParentId(), td.getTourName());
					if (mPointTag == null) {
						mPointTag = PointTag.createPointTag(td.getTourId(), td.getTourName(), true);
						mPointTag.setTourScore(td.getTourScore());
						mPointTag.setDist((float) (0.0 + i*0.1 + 3.0));
						if(td.getTourType() == 2)  mPointTag.setDist(2.0f);

						pointTagListTmp.add(mPointTag);
						saveLog("j="+i+" " +mPointTag.getTagId()+" "+mPointTag.getPlayName()+" "+ mPointTag.getDist()+"  dr="+ mPointTag.getDistanceRank() , "LogPTBeacon.txt");
					}

				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			saveLog("pointTagListTmp.size()1 = " + pointTagListTmp.size(),"LogPTBeacon.txt");

			for(int i=0;i<pointTagListTmp.size();i++){
				saveLog("i="+i+" name=" + pointTagListTmp.get(i).getPlayName() +" Score="+pointTagListTmp.get(i).getTourScore()+" dist="+ pointTagListTmp.get(i).getDist()+" step = " + step, "LogPTBeacon.txt");
			}
		}
		return pointTagListTmp;
	}

	public ArrayList<PointTag> getPointPlayListNew(List<ITourData> spotList) {
		// Builds tags for the objects in range of the rough location and returns them sorted. An
		// invalid fix gives an empty list.
		ArrayList<PointTag> pointTagListTmp = new ArrayList<>();
		if(spotList!=null) {
			List<ITourData> dataList = spotList;
			int step = GlobalParam.getAppPlayRadius();
			try{
				saveLog("new sort: step = " + step , "LogPT.txt");
				GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
				saveLog("我的位置 = " + coord.getLatitude() +"　"+coord.getLongitude(), "LogPT.txt");
				if(Math.abs(coord.getLatitude())<0.01 || Math.abs(coord.getLongitude())<0.01){
					pointTagListTmp = new ArrayList<PointTag>(10);
					return  pointTagListTmp;
				}
				saveLog("getPointPlayList 开始  size=" + dataList.size()+" flag="+ OtherAppUtil.getAutoPlayAllSpot() ,"LogPTPT.txt");
				for (int i = 0; i < dataList.size(); i++) {
					ITourData td = dataList.get(i);
					if(td == null) {
						saveLogAbsolute("MyApp dataList td null","UncaughtExceptionHandler.txt");
						continue;
					}
					// Cities (type 0) are skipped here, before any of the branches below.
					if(td.getTourType() == 0) continue;
					// When the "play all" flag is "n", spots whose audio flag is off are skipped.
					if(OtherAppUtil.getAutoPlayAllSpot().equals("n")){
						if(!td.isAudioFlag()&& td.getTourType() == 3) {
							saveLog("spot skiped name=" + td.getTourName(), "LogPT.txt");
							continue;
						}
					}
					// Stubs are not tagged. When one lies within step plus its radius, its
					// complete data is loaded, so a later pass can see the full object.
					if (td instanceof SubObject) {
						int tdDist = td.getToSelfDistance(coord.getLatitude(),coord.getLongitude());
						if(tdDist < step + td.getTourRadius()){
							TourDataTool.getCompleteTourDataForId(td.getTourId());
						}
					}else if(td.getTourType() == 2 || td.getTourType() == 3 || td.getTourType() == 0){
						saveLog(i+" name= " + td.getTourName() +" " +td.isAudioFlag(), "LogPT.txt");
						// In a single app whose main scene type is not 13, spots marked not to
						// play are skipped, and in city mode spots inside scenes are left out.
						if (GlobalParam.getCurrentAppType() == 1 && GlobalParam.getInstance().getAppMainSceneType() != 13) {
							if (td.getTourType() == 3) {
								SpotPlace spTmp = (SpotPlace) td;
								if (!spTmp.isPlay()) {
									saveLog(td.getTourName() + " 导出时设为不需要播报，跳过去", "LogPT.txt");
									continue;
								}
								if (!GlobalParam.isWalkMode() && spTmp.getParentType() == 2) {
									saveLog(td.getTourName() + " 在城市模式， 景区里面的景点，不参与计算", "LogPT.txt");
									continue; //景区下的景点不播报
								}
							} else if (td.getTourType() == 0 && GlobalParam.isWalkMode()) {
								continue;
							}
						}
						// A radius under 1.1 is replaced by 50 on the object itself, so the change
						// persists for later calls and other lists.
						if(td.getTourRadius()<1.1) {
							td.setTourRadius(50.0);
						}
						int radius = (int) td.getTourRadius() + step;
						int tdDist = td.getToSelfDistance(coord.getLatitude(),coord.getLongitude());
//                          出现异常情况或者 尚未初始化
						if(tdDist == -1) continue;

						boolean bTaken = false;

						// Walk mode takes scenes that contain the fix and spots within their own
						// radius. City mode takes spots scoring under 45 only within their own
						// radius, and everything else within radius plus step. A spot at distance
						// exactly 0 is not taken. Example: radius 50, step 200 and distance 180 is
						// taken for score 60 but not for score 40.
						if (GlobalParam.isWalkMode()) {
							if(td.getTourType() == 2) bTaken = inScene(td,coord);
							else if(td.getTourType() == 3){
								if(tdDist !=0 && (tdDist <= td.getTourRadius())){
									bTaken = true;
								}else{
									bTaken = false;
								}
							}
						} else{
							if(td.getTourScore()<45 && td.getTourType() == 3) {
								if(tdDist !=0 && (tdDist <= td.getTourRadius())){
									bTaken = true;
								}else{
									bTaken = false;
								}
								saveLog("name =  " + td.getTourName() + " score < 30的景点， 两星景点或以下， 要在到达景点后，才播报。","LogPT.txt");
							}else{
								if(tdDist !=0 && (tdDist <= radius)){
									bTaken = true;
								}else{
									bTaken = false;
								}
								saveLog("景点 = " + " "+ tdDist +" radius="+radius , "LogPT.txt");
							}
						}
						if(td.getTourType() == 0) {
							bTaken = inScene(td,coord);
							saveLog("城市 bTaken = " + bTaken , "LogPT.txt");
						}
						// A new tag stores the distance; scenes in walk mode get 2 instead. An
						// existing tag is reused with its distance updated and is added to the
						// list as well.
						if (bTaken) {
							saveLog(td.getTourName() + " being taken","LogPT.txt");
							PointTag mPointTag = GlobalParam.getInstance().getPointTag(td.getParentId(), td.getTourName());
							if (mPointTag == null) {
								mPointTag = PointTag.createPointTag(td.getTourId(), td.getTourName(), true);
								mPointTag.setTourScore(td.getTourScore());
								mPointTag.setDist((float)tdDist);
								if(td.getTourType() == 2){
									if(GlobalParam.isWalkMode()) { mPointTag.setDist(2.0f); }
								}else if(td.getTourType() == 0){
									mPointTag.setDist(1.0f);
								}
								pointTagListTmp.add(mPointTag);
								saveLog("j="+i+" " +mPointTag.getTagId()+" "+mPointTag.getPlayName()+" "+ mPointTag.getDist()+" "+td.getTourRadius()
										+" r=" +radius+ " dr="+ mPointTag.getDistanceRank() , "LogPT.txt");
							} else{
								int tag = tdDist;
								mPointTag.setDist((float)tag);
								pointTagListTmp.add(mPointTag);
							}
						}
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			// Sorted by PointTag's own ordering; only the first ten entries are logged.
			Collections.sort(pointTagListTmp);

			saveLog("pointTagListTmp.size()1 = " + pointTagListTmp.size(),"LogPT.txt");

			int icount = 10;
			if(icount> pointTagListTmp.size()) icount = pointTagListTmp.size();
			for(int i=0;i<icount;i++){
				saveLog("i="+i+" name=" + pointTagListTmp.get(i).getPlayName() +" Score="+pointTagListTmp.get(i).getTourScore()+" dist="+ pointTagListTmp.get(i).getDist()+" step = " + step, "LogPT.txt");
			}
		}
		return pointTagListTmp;
	}

	public ArrayList<PointTag> getPointPlayList(List<ITourData> spotList) {
		
		// Older list builder. The main object goes in first when allowed; then untagged scenes and
		// spots in range are added, with distances weighted by walking direction in city mode; the
		// result is sorted.
		ArrayList<PointTag> pointTagListTmp = new ArrayList<PointTag>();
		if (spotList != null) {
			// In a single app whose main scene type is not 1, the main object is added once
			// entered (unless its type is 0 in walk mode), or before entry only when it is a scene
			// (type 2). Other app types add it only outside walk mode. AddMainObject returns null
			// once a tag exists.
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
					// An invalid fix discards everything, including a main object added above.
					if(  Math.abs(coord.getLatitude()) < 0.01 || Math.abs(coord.getLongitude()) < 0.01 ) {
						pointTagListTmp = new ArrayList<PointTag>();
						return pointTagListTmp;
					}
					saveLog("getPointPlayList \u5f00\u59cb  " +spotList.size() ,"LogPT.txt");	
					for (int i = 0; i < spotList.size(); i++) {
						ITourData td = spotList.get(i);
						// Only scenes and spots are considered, and spots marked not to play are
						// skipped.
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
							// -1 means the distance is unknown, so the object is not taken. In
							// walk mode scenes use containment and spots use radius plus step; in
							// city mode both use radius plus step. Apart from walk-mode scenes,
							// distance 0 is not taken.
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
									
									// The distance is divided by a weight derived from the
									// direction of the object relative to the walking direction,
									// which inflates objects behind the user. Example: 120 m at a
									// relative angle of 180 degrees, with weight about 0.3,
									// becomes about 400.
									int iDirectAngle = LocalLocationService.directionAngleTo(td.getTourLat(), td.getTourLng(),50);
									int iRelativeAngle = iDirectAngle - iWalkingAngle;									
									double dWeight = getWeightByAngle(iRelativeAngle,0.3d);
									tdDist = (int)(tdDist/dWeight);											
								}								

								PointTag mPointTag = GlobalParam.getInstance().getPointTag(td.getParentId(),td.getTourName());
								// Only objects without an existing tag are added, unlike
								// getPointPlayListNew, which also re-adds existing ones.
								if(mPointTag == null ){
									mPointTag = PointTag.createPointTag(td.getTourId(),td.getTourName(),true);
									mPointTag.setTourScore( td.getTourScore() );
									if( bScene ){
										mPointTag.setObjectType(2);   // scene
									}else{
										mPointTag.setObjectType(1);   // spot
									}									
									if( step != 0 ) {
										// Integer rank from the weighted distance: 250 with step
										// 200 gives 750 / 200 = 3. The rank is skipped when step
										// is 0, which avoids dividing by zero.
										mPointTag.setDistanceRank(tdDist * 3/step);
									}
									// Walk-mode scenes get distance 2 after their rank has been
									// computed from the real distance.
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
			
			// The edge threshold is 50 in walk mode and 500 otherwise. Walk mode considers spots
			// only; city mode considers scenes and spots not under a scene. Example in city mode:
			// distance 520 with radius 50 gives an edge distance of 470, under 500, so the spot
			// qualifies. Among qualifying objects, the smallest centre distance wins.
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

				// Same default radius of 50, written back to the object.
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
		// Null is ignored, and a tag whose id is already queued is not added again.
		if( pt != null ) {
			for (int i = 0; i < pointTagList.size(); i++) {
				PointTag mPt = pointTagList.get(i);
				if( mPt.getTagId() == pt.getTagId() ) {  return;  }
			}  
			pointTagList.add(pt);			
		}
	}

	public boolean getNetworkStatus() {
		// Also stores the code in networkStatus. Wifi and mobile both count as connected.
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
        // Wifi is checked first and wins, and CONNECTING counts as connected. Any exception, such
        // as a device without that network type, returns the value reached so far.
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
		// initApplication runs right after the superclass onCreate, which is what makes
		// getInstance usable everywhere else.
		initApplication();

	}
	
	public static void startWifiLocation() 
	{
		Log.e("startWifiLocation","continue with startWifiLocation");
		// Only the first call creates and starts the locator. Later calls leave it running until
		// stopWifiLocation.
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
		
		// Only error code 0 is stored. A fresh AmapWifiInfo is filled with the address fields and
		// with the coordinate converted by autoConvertCoord, stamped with the current time and
		// handed to GlobalParam. The log line before that shows the new object's initial values.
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
		// mInstance is set first, so any getInstance call made during the steps below sees this
		// object. The crash handler is installed last.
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
		// Writes a restart marker file, starts ModeSelectActivity in a new, cleared task (NEW_TASK
		// is needed when starting from a non-activity context), then kills the current process.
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
		// Falls back to the wifi MAC address when the telephony id is null.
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
		  // Runs on a plain background thread and increments the logintime counter in the
		  // apkinformation preferences. Any exception is swallowed.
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
		// Same call as startGaoDeLocation, without the log line.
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
		// The two literals are the same strings as ACTION_BUTTON and Upload_Broadcast.
		bReceiver = new ButtonBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		
		intentFilter.addAction("com.notifications.intent.action.ButtonClick");
		intentFilter.addAction("Upload_Broadcast");
		registerReceiver(bReceiver, intentFilter);
	}


	public boolean checkPackage( String packageName ){
		// A null or empty name gives false. Any known package, including one kept after uninstall
		// (GET_UNINSTALLED_PACKAGES), gives true.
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
		// Lazy. initApplication calls it at startup, so mNotificationManager is set before the
		// notify helpers below run.
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}

	}

	public NotificationManager getNotificationManager() {
		initService();
		return mNotificationManager;
	}

	public void clearNotify(int notifyId) {
		// Relies on initService having run, as it does during initApplication.
		mNotificationManager.cancel(notifyId);
	}

	public void clearAllNotify() {
		// Offline, every notification of the app is cancelled; online, only the playback
		// notification (1001) is.
		if (checkNetworkStatus() == 0) {
			mNotificationManager.cancelAll();
		} else {
			clearNotify(1001);
		}
	}

	public PendingIntent getDefalutIntent(int flags) {
		// Empty intent used as a placeholder content intent, with request code 1.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1,
				new Intent(), flags);
		return pendingIntent;
	}

	public static MyApp getInstance() {
		// Null until onCreate has run.
		return mInstance;
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}
	

	public void quitApplication() {
		// Releases resources in this order: cached asset bitmaps, notifications, the speech
		// engine, the float window, the ring player, both locators, then the log buffer is
		// flushed.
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
		// Pattern: wait 100 ms, vibrate 50 ms, wait 100 ms, vibrate 50 ms. -1 means no repeat.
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
		// Index of the tag now playing, matched by tag id, or -1.
		return getPlayIndex(this.currnetPointTag);
	}
	
	/**
	 * @return index of the given point tag in the play list, or -1
	 */
	public synchronized int getPlayIndex( PointTag pt )  
	{
		// Linear search by tag id. A null or absent tag gives -1.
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
	
	

	public boolean updatePlayList(ArrayList<PointTag> pointPlayListIn) {
		// Empty input, or auto-play switched off in the ifremind preferences (on by default),
		// returns false without touching the queue.
		if( (pointPlayListIn == null) || (pointPlayListIn.size() < 1) ){
			return false;
		}
		
		if(!getAutoPlayMarker()){
			//没有打开自动播放开关。
			return false;
		}
		
		// The queue is replaced even while something is playing. Playback starts only when idle,
		// and only if the first valid tag lies within the first maxSpotNum entries.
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
		// Resets all three play states to 0, so isMediaPlaying reports idle.
		getInstance().getTtsService().setPlayStatus(0, "setMediaPlayStatusOffline");
		RingPlayer.getShareRingPlayer().setPlayStatus(0, "setMediaPlayStatusOffline");
		GlobalParam.playLock.setState(0, "setMediaPlayStatusOffline()");
	}
	
	public static boolean isNowMediaPlaying(){
		Log.e("CheckLog", "TtsServcie().getPlayStatus()== " + (TtsService.getInstance().getPlayStatus() == 1) + "  = " + TtsService.getInstance().getPlayStatus());
		Log.e("CheckLog", "RingPlayer getPlayStatus() ==   " + (RingPlayer.getShareRingPlayer().getPlayStatus() == 1) + " = " + RingPlayer.getShareRingPlayer().getPlayStatus());
		Log.e("CheckLog", "playLock.getState() ==  " + (GlobalParam.playLock.getState() == 1) + " = " + GlobalParam.playLock.getState());
		// Playing means state 1 in the TTS service, the ring player or the play lock.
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
		// Stricter than isNowMediaPlaying: the play lock's state 4 also counts as busy, so
		// auto-play does not start while a play is being prepared.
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
		
		// An index out of range returns false without changing currnetPointTag.
		if( (index>=0) && (index<pointTagList.size()) ){
			MyApp.saveLog("startPlay called index= "+index, "Logsort.txt");
			PointTag mPointTag = pointTagList.get(index);
			MyApp.saveLog("mPointTag = "+mPointTag.getPlayName()+" "+mPointTag.getDist(),"Logsort.txt");
			
			for(int i=0;i<pointTagList.size();i++){
				PointTag mPointTagTmp = pointTagList.get(i);
	    		MyApp.saveLog(" i = "+i+" "+mPointTagTmp.getPlayName()+" "+mPointTagTmp.getDist(), "Logsort.txt");
	    	}
	    	
	    	// Recorded before the data is loaded, so getPlayPointTag reports this tag even if
	    	// playing fails below.
	    	currnetPointTag = mPointTag;
	    	
	    	MyApp.saveLog("mPointTag.getTagId()="+mPointTag.getTagId(), "Logsort.txt");
	    	// A tag id is a tour id, so the complete object can be looked up directly.
	    	ITourData td = TourDataTool.getCompleteTourDataForId(mPointTag.getTagId());
	    	
	        if(td != null){
	        	
	        	// In city mode, a spot whose parent is a city defers to that city: if the city has
	        	// no tag yet, the city plays instead. If the city's data cannot be loaded, nothing
	        	// plays and false is returned.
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
	        	
	        	// When there is no network, no speech service and no local audio, only a warning
	        	// is sent and false is returned.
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
	        	// Missing data sends a no-data broadcast only when neither wifi nor mobile is up
	        	// and that warning is enabled.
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
		// Returns the first tag with no GlobalParam tag yet whose data loads and passes the
		// network condition. Tags blocked only by the network condition are remembered, and the
		// last one wins.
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
		
		
		
		// If nothing is playable but a blocked tag lies within the first maxSpotNum entries, its
		// warning is sent. Example: entries 0 and 2 blocked, nothing else valid and maxSpotNum 5
		// give index -1 and a warning for entry 2.
		if( ((index < 0) && (indexSkip >= 0)) && (indexSkip < DefinitionAdvPara.maxSpotNum) ){
			////没有找到索引，发一个讯飞网络提示
			MyApp.sendNetworkWarningMsg(tdSkip);
		}
		
    	return index;
	}
	
	
	
	public void showButtonNotify(SpotPlace mSpotPlace) {
		
		// Earlier notifications are cleared before the new one is built.
		MyApp.getInstance().clearAllNotify();
		
		curSpotPlace = mSpotPlace;
		
		if (curSpotPlace != null) {
			// Arms the refresh loop that upDataSeekBar starts at the end of this method.
			mStopUiUpdate = false;
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MyApp.getInstance());
			mRemoteViews = new RemoteViews(MyApp.getInstance().getPackageName(),R.layout.view_custom_button_small);
			

			
			int dis = 0;
			if (curSpotPlace != null) {

				String strImagePath = curSpotPlace.getSpotIconPath();
				// The icon path is tried as given, then with ".jpg" appended.
				if(!FileUtil.fileExist(strImagePath)){
					strImagePath += ".jpg";
					
				}
				if (FileUtil.fileExist(strImagePath)) {
					bmpNotify = ImageDownLoader.getInstance().showCacheBitmap(strImagePath);	
				}

				mRemoteViews.setImageViewBitmap(R.id.custom_song_icon, bmpNotify);

				 // The distance shown first is the value from before updateDistance; the next
				 // refresh tick shows the updated one.
				 dis = curSpotPlace.getToDist();
				curSpotPlace.updateDistance();
				mRemoteViews.setTextViewText(R.id.tv_space, OtherUtil.FormatDistanceNew(dis,"1"));

				
				mRemoteViews.setTextViewText(R.id.playingname, curSpotPlace.getTourName());
				
				// For system versions 9 and lower the button row is hidden.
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
			
			// Replaces the builder's flags with FLAG_ONGOING_EVENT alone.
			notify.flags = Notification.FLAG_ONGOING_EVENT;
			notify.contentView = mRemoteViews;
			
			// First tick of the refresh loop, which also posts the notification.
			upDataSeekBar();
			
		}
	}
	
	private void upDataSeekBar(){
		{
			// Play mode 2 shows the ring player's progress. Every other mode shows the TTS elapsed
			// time, followed by "/" and the total when a total is known.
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
			
			// Posts the next tick 200 ms later, then posts the notification under 1001. This needs
			// mRemoteViews and notify from showButtonNotify, which is why the loop starts there.
			nHandler.postDelayed(mUpdateSeekBar,200);
			mNotificationManager.notify(1001, notify);
		}
		
	}
	
	
	

	//下载上传进度通知

	private void initNotify(){
		// Built once on demand; the title, text and progress are set on each call.
		uploadBuilder = new NotificationCompat.Builder(this);
		uploadBuilder.setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
	        .setContentIntent( getDefalutIntent(0))
	        .setPriority(Notification.PRIORITY_DEFAULT)
	        .setOngoing( false)
	        .setSmallIcon( R.drawable.icon);
	}
	
	
	public void showProgressNotify(){
		// Shows indeterminate progress while the upload starts.
		if(uploadBuilder == null) initNotify();
		uploadBuilder.setContentTitle("Upload ...")
        	.setContentText("").setTicker("Start Upload...");
		uploadBuilder.setProgress(0, 0, true);
        mNotificationManager.notify(0x1212, uploadBuilder.build());
	}
	
	private void uploadNotifyUpdate(int p){
		// Shows progress out of 100 with the percentage as text. It needs uploadBuilder, so
		// showProgressNotify must run first.
		uploadBuilder.setProgress(100, p, false);
	    uploadBuilder.setContentText( p+"%" );
	    mNotificationManager.notify(0x1212, uploadBuilder.build());
	}
	
	public synchronized PointTag getPlayPointTag() {
		return currnetPointTag;
	}
	
	
	public synchronized void autoPlayNextChange(){/////当前播报通知，音频开始播放需要
		// Broadcasts type 1011 on WEB_INTERFACE_EVNET.
		Intent mIntent = new Intent("WEB_INTERFACE_EVNET");
		mIntent.putExtra("WEBINFTERFACE_TYPE", 1011 );
		MyApp.getInstance().sendBroadcast(mIntent);
	}
	
	public synchronized void appPlayFinish(){///播放停止的时候通知
		
		// Broadcasts type 1007, then stops the refresh loop and clears the notifications.
		Intent mIntent = new Intent("WEB_INTERFACE_EVNET");
		mIntent.putExtra("WEBINFTERFACE_TYPE", 1007 );
		MyApp.getInstance().sendBroadcast(mIntent);
		mStopUiUpdate  = true;
		clearAllNotify();
	}
	
	public boolean getAutoPlayMarker(){
		// Auto-play switch, on by default when never saved. The other ifremind flags below default
		// to off.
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
			// Decodes the asset and copies it to a mutable ARGB_8888 bitmap. Any failure,
			// including an undecodable image, yields null.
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
		// resource.zip is unpacked into the resource folder and guide.zip into the main audio-tour
		// folder, then a no-media marker is created for the HTML image path.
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
		// A missing asset is only logged. The stream is closed after unpacking.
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
		// "activity" is the value of Context.ACTIVITY_SERVICE, and getRunningTasks(1) returns only
		// the top task.
		ActivityManager activityManager = (ActivityManager) getSystemService("activity");
		String runningActivity = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
		return runningActivity;
	}
	
	// angle in degrees from (x1, y1) to (x2, y2), measured clockwise from the y axis
	public static double azimuthAngle(double x1, double y1, double x2, double y2){
		// Examples from (0,0): to (1,1) gives atan(1) = 45 degrees, to (1,-1) gives 90 + 45 = 135,
		// to (-1,-1) gives 180 + 45 = 225, to (-1,1) gives 270 + 45 = 315. Identical points give
		// 0.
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
		// Time only, as HH:mm:ss, from the shared static formatter.
		Date currentTime = new Date();
		String dateString = formatter.format(currentTime);

		return dateString;
	}
	
	public static void appendLogContext(String content, String strLogFile) {

		// saveLog prepends its own time and milliseconds, so each line carries the timestamp
		// twice.
		saveLog(getTimeShort() + "  " + DateUtil.getMillis() + " " + content + "\r\n", strLogFile);
		
	}
	
	public static void appendLogContext(String content) {
		saveLog(getTimeShort() + "  " + DateUtil.getMillis() + " " + content + "\r\n");
	}
	
	public static void saveGPSLog(String info) {
		// Written only when the debug status is on, and appended to gps_log.txt in the foot
		// folder.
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
		// Appends the whole buffer to log.txt without clearing it, so a second call writes the
		// same text again.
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


	/**
	 * 存放文件名就可以了
	 */
	public static void saveLog(String log, String strLogFile) {
		// Debug-gated. The line is stamped by LogWithDate, sent to logcat with the file name as
		// tag, and appended to that file in the foot folder.
		if (DefinitionAdv.getDebugStatus()) {
			if (!strLogFile.equalsIgnoreCase("")
					|| !strLogFile.equals("autoTourControl.log")) {
				String strLog = LogWithDate(log);

				Log.e(strLogFile, strLog);
				try {
					String fileName = DefinitionAdv.getFootfolder() + strLogFile;
					FileWriter writer = new FileWriter(fileName, true);
					writer.write(strLog + "\r\n");
					writer.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	public static void append(String log, String strLogFile) {
		// Takes a full path, adds no timestamp and ignores the debug switch.
		try {
			FileWriter writer = new FileWriter(strLogFile, true);
			writer.write(log + "\r\n");
			writer.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 存放文件名，文件后缀用.txt
	 */
	public static void Loge(String strLogFilePath, String logContent) {
		// ".txt" is appended to the file name; Logv below does the same.
		saveLog(logContent, strLogFilePath + ".txt");
	}

	/**
	 * 存放文件名，文件后缀用.txt
	 */
	public static void Logv(String strLogFilePath, String logContent) {
		saveLog(logContent, strLogFilePath + ".txt");
	}

	/**
	 * 存放全路径
	 */
	public static void saveLogWithPath(String log, String strLogFilePath) {
		// Full path and timestamped, but not debug-gated.
		String strLog = LogWithDate(log);
		String fileName = strLogFilePath;
		try {
			FileWriter writer = new FileWriter(fileName, true);
			writer.write(strLog + "\r\n");
			writer.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	public static String LogWithDate(String log) {
		// Produces lines such as "14:05:09  <millis> message".
		return getTimeShort() + "  " + DateUtil.getMillis() + " " + log;
	}

	public static void saveLogAbsolute(String log, String strLogFile) {

		// Not debug-gated, so it is used for errors that must always be recorded.
		Log.v(strLogFile, log);
		try {
			String fileName = DefinitionAdv.getFootfolder() + strLogFile;
			FileWriter writer = new FileWriter(fileName, true);

			writer.write(LogWithDate(log) + "\r\n");
			writer.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	public static void testSaveLog(String log, String strLogFile) {

		Log.v("test", log);
		try {
			String fileName = DefinitionAdv.getFootfolder() + strLogFile;
			FileWriter writer = new FileWriter(fileName, true);
			writer.write(log + "\r\n");
			writer.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 存放log文件夹
	 * 
	 * @return
	 */
	public static String GetMainPath() {
		// Uses /sdcard when the external storage state is "mounted", otherwise /data, followed by
		// MAIN and a slash.
		String bookFolderTMP = "/sdcard" + MAIN + "/";
		if (!Environment.getExternalStorageState().equalsIgnoreCase("mounted"))// 手机没有SD卡，设置在手机上
			bookFolderTMP = "/data" + MAIN + "/";
		return bookFolderTMP;
	}

	public static void SaveGuestInfo(String[] strInfo) {
		// Joins the values with "|||" and rewrites the file, so ["guest", "12345"] is stored as
		// "guest|||12345". A value that itself contains "|||" would split into extra parts when
		// read back.
		String strPath = DefinitionAdv.getUserInfoPath();
		String strTmp = "";
		if (strInfo != null)
			for (int i = 0; i < strInfo.length; i++) {
				if (i > 0)
					strTmp += "|||";
				strTmp += strInfo[i];
			}
		FileUtil.delFile(strPath);
		try {
			FileUtil.createFile(strPath, strTmp, "utf8");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 当用户类型不一样的时候，也会读取不同的信息
	 * 
	 * @return
	 */
	public static String[] ReadGuestInfo() {
		// Returns {name, contact}, with empty strings when unknown. App type 2 with a logged-in
		// user reads the saved UserObject and uses the e-mail when the phone is empty. Otherwise
		// the file written by SaveGuestInfo is split on the escaped "|||", and at least two parts
		// are needed.
		String[] guestInfo = new String[2];
		guestInfo[0] = "";
		guestInfo[1] = "";
		if (GlobalParam.getCurrentAppType() == 2) {
			if (getInstance().isLogin()) {// 已经登录,有用户信息值
				UserObject UO = getInstance().getUserObject();
				guestInfo[0] = UO.getUser_name();
				String strPhone = UO.getUser_phone();
				String strEmail = UO.getUser_email();
				guestInfo[1] = strPhone;
				if (strPhone.equals(""))
					guestInfo[1] = strEmail;
			} else {// 还没有登录
				String strPath = DefinitionAdv.getUserInfoPath();
				String strContent = "";
				try {
					strContent = FileUtil.readTxt(strPath, "utf8", 1);
				} catch (IOException e) {
					e.printStackTrace();
				}
				String[] guestInfoTmp = strContent.split("\\|\\|\\|");
				if (guestInfoTmp.length >= 2) {
					guestInfo[0] = guestInfoTmp[0];// 用户名
					guestInfo[1] = guestInfoTmp[1];// 邮箱或者电话号码
				}
			}
		} else {
			String strPath = DefinitionAdv.getUserInfoPath();
			String strContent = "";
			try {
				strContent = FileUtil.readTxt(strPath, "utf8", 1);
			} catch (IOException e) {
				e.printStackTrace();
			}
			String[] guestInfoTmp = strContent.split("\\|\\|\\|");
			if (guestInfoTmp.length >= 2) {
				guestInfo[0] = guestInfoTmp[0];// 用户名
				guestInfo[1] = guestInfoTmp[1];// 邮箱或者电话号码
			}
		}
		return guestInfo;
	}

	public boolean withCompass() {

		// Checks the orientation sensor list once and caches the answer in the static flags.
		if (!bCompassSet) {
			List<Sensor> lSensorManager = ((SensorManager) getSystemService(SENSOR_SERVICE)).getSensorList(Sensor.TYPE_ORIENTATION);
			if (lSensorManager != null && lSensorManager.size() > 0)
				bCompass = true;
			else
				bCompass = false;
			bCompassSet = true;
		}

		return bCompass;
	}

	public static boolean isBackground(Context context) {

		// Returns true only when this package's process is found and is not in the foreground. Not
		// finding it gives false.
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * 定位到当前的位置,只是读取位置信息，并不会导航到位置
	 */
	public void shiftToMyLocation(Context context) {

		// With a rough fix, the original location is set to the centre of the main city's or
		// scene's bounding box; for example, latitudes 39.8 and 40.0 give 39.9. Other object types
		// leave the centre at (0,0). The success toast shows whenever the fix is ready.
		if (GlobalParam.getInstance().locationReady_rough()) {
			// 模拟定位，应该定位到多边形的中央，就应该在这里
			ITourData td = getInstance().getMainTourData("isTrueAudio");
			if (td != null) {
				double lat = 0;
				double lng = 0;
				if (objectCompare(td, 0)) {

					CityObject obj = (CityObject) td;
					lat = (obj.getMinLat() + obj.getMaxLat()) / 2;
					lng = (obj.getMinLng() + obj.getMaxLng()) / 2;
				} else if (objectCompare(td, 2)) {
					SceneObject obj = (SceneObject) td;
					lat = (obj.getMinLat() + obj.getMaxLat()) / 2;
					lng = (obj.getMinLng() + obj.getMaxLng()) / 2;
				}
				DefinitionAdv.setlocationOriginal(lat, lng);


			}
			Toast.makeText(context, getResources().getString(R.string.txt_practice_success), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, getResources().getString(R.string.txt_practice_not_success), Toast.LENGTH_LONG).show();
		}

	}

	public void getDownloadScene() {
	}
	/**
	 * 获取banner标识

	 * @return
	 */
	public boolean isMainActivityBannerShow() {

		// True by default when never set; the setter below saves with apply.
		SharedPreferences settings = getSharedPreferences("isMainActivityBannerShow", Context.MODE_PRIVATE);
		return settings.getBoolean("isMainActivityBannerShow", true);
	}

	/**
	 * 设置banner标识
	 * 
	 * @param newValue
	 */
	public void setMainActivityBannerShow(boolean newValue) {

		SharedPreferences sharedPreferences = getSharedPreferences("isMainActivityBannerShow", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("isMainActivityBannerShow", newValue);
		editor.apply();
	}

	public boolean isTrueAudio() {

		// False for a single app whose main object is a scene (type 2), or whose main object's
		// audio zip needs no download. True otherwise, including when the main object cannot be
		// loaded.
		if (GlobalParam.getCurrentAppType() == 1)
		{
			if (GlobalParam.getInstance().getAppMainSceneType() == 2)
				return false;
			else {
				ITourData td = getInstance().getMainTourData("isTrueAudio");
				if (td != null) {
					if (!td.isAudioZipNeedDownload()) {
						return false;
					}
				}
				return true;
			}
		} else
			return true;
	}

	public boolean isTrueAudio(int id, int object_type_id) {

		// Looks only in the cache, so the object must already be there.
		ITourData td = getTourData(object_type_id, id);
		return td.isAudioZipNeedDownload();
	}

	public String getResourceString(int id) {

		return getString(id);
	}

	public String getCachePath() {

		String path = getCacheDir().toString();
		if (path == null)
			path = "";
		return path;
	}

	public boolean isNetworkConnected() {

		// True when an active network exists and is available; checkNetWorkConnected below also
		// counts a connecting network.
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * 图片分两级，一级是大图，二级是中图
	 * 
	 * @param md5
	 * @param imageView
	 * @param onImageDownloadedReturn
	 */
	public void loadBigImage(String md5, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn) {

		ImageDownloader.getInstance().download(md5, imageView, ImageDownloaderClass.big, onImageDownloadedReturn);
	}

	public void loadMidImage(String md5, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn) {

		ImageDownloader.getInstance().download(md5, imageView, ImageDownloaderClass.mid, onImageDownloadedReturn);
	}

	/**
	 * 中图无限制版本，含有缓存可以读取标志
	 * 
	 * @param any
	 * @param imageView
	 * @param onImageDownloadedReturn
	 */
	public void loadMidImageUnlimted(String any, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn, boolean isUseCache) {

		loadMidImageUnlimted(any, imageView, onImageDownloadedReturn, isUseCache, false);
	}

	/**
	 * 中图无限制版本，含有缓存可以读取标志；any 可以是带md5参数的网址、普通网址或32位md5
	 * 
	 * @param any
	 * @param imageView
	 * @param onImageDownloadedReturn
	 * @param onlyReadLocalCache
	 */
	public void loadMidImageUnlimted(String any, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn, boolean isUseCache, boolean onlyReadLocalCache) {

		if (any.startsWith("http://")) {

			int indexOf = any.indexOf("md5=");
			if (indexOf != -1) {
				String md5 = null;
				int i = indexOf + "md5=".length();
				int i1 = indexOf + "md5=".length() + 32;
				try {
					md5 = any.substring(i, i1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				ImageDownloader.getInstance().download(md5, imageView, ImageDownloaderClass.mid, onImageDownloadedReturn, isUseCache, onlyReadLocalCache);
			} else {
				ImageDownloader.getInstance().downloadUseUrl(any, imageView, ImageDownloaderClass.mid, onImageDownloadedReturn, isUseCache, onlyReadLocalCache);
			}
		} else if (any.length() == 32) {
			ImageDownloader.getInstance().download(any, imageView, ImageDownloaderClass.mid, onImageDownloadedReturn, isUseCache, onlyReadLocalCache);
		}

	}

	/**
	 * 无限制中图
	 * 
	 * @param any
	 * @param imageView
	 * @param onImageDownloadedReturn
	 */
	public void loadMidImageUnlimted(String any, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn) {

		loadMidImageUnlimted(any, imageView, onImageDownloadedReturn, true, false);
	}

	public void loadMidImageUnlimted(String any, ImageView imageView, boolean onlyReadLocalCache, OnImageDownloadedReturn onImageDownloadedReturn) {

		loadMidImageUnlimted(any, imageView, onImageDownloadedReturn, true, onlyReadLocalCache);
	}

	public void saveUserObject(UserObject userObject) {

		// Serializes the user to file "u" in the cache folder, overwriting it, then reports a
		// login event.
		if (userObject != null) {
			saveObject(getCacheDir().toString(), "u", userObject);
			TraceCollection.getInstance().userLoginEvent();
		}
	}

	public UserObject getUserObject() {

		// Null when the file is missing or unreadable; isLogin relies on that.
		UserObject userObject = (UserObject) readObject(getCacheDir().toString(), "u");
		return userObject;
	}

	public boolean isLogin() {

		if (getUserObject() != null) {
			return true;
		}
		return false;
	}

	public boolean checkNetWorkConnected() {

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

	/** 本地删除数据 **/
	public void deleteUserData() {

		// Removes both the user file and the favourites file.
		String filePath = getCacheDir().toString();
		deleteFile(filePath, "u");
		deleteFile(filePath, "collectList.o");
	}

	public Drawable getRoundedDrawable(Bitmap bitmap) {

		RoundedBitmapDrawable bitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
		// A corner radius of half the height turns a square bitmap into a circle.
		bitmapDrawable.setCornerRadius(bitmapDrawable.getIntrinsicHeight() / 2);
		bitmapDrawable.setAntiAlias(true);
		return bitmapDrawable;
	}

	/**
	 * 从服务器上下载用户头像
	 * 
	 * @param user_id
	 * @param imageView
	 * @param onImageDownloadedReturn
	 */
	public void downloadHeadImage(int user_id, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn) {

		// The user id fills %d in the path, and the image is loaded without the cache.
		String url = ConnectServerObject.BASE_URL + "tour/user/%d/head.jpg";
		url = String.format(url, user_id);
		loadMidImageUnlimted(url, imageView, onImageDownloadedReturn, false);
	}
	/**
	 * 本地缓存处理，存储
	 * 
	 * @param filePath
	 * @param fileName
	 * @param o
	 */
	public void saveObject(String filePath, String fileName, Object o) {

		// Any null argument does nothing. Otherwise the file is overwritten with one serialized
		// object; IO errors are only printed.
		if (filePath != null && fileName != null && o != null) {
			File file = getFile(filePath, fileName);
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
				objectOutputStream.writeObject(o);
				objectOutputStream.flush();
				objectOutputStream.close();
				fileOutputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 本地缓存处理，读取
	 * 
	 * @param filePath
	 * @param fileName
	 * @return
	 */
	public Object readObject(String filePath, String fileName) {

		// A missing file, corrupt stream, IO error or unknown class returns null.
		Object object = null;
		File file = getFile(filePath, fileName);
		try {
			FileInputStream fileInputStream = new FileInputStream(file);
			ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
			object = objectInputStream.readObject();
			objectInputStream.close();
		} catch (FileNotFoundException e) {
			Log.e("readObject", "FileNotFoundException " + filePath + "  " + fileName);
		} catch (StreamCorruptedException e) {
			Log.e("readObject", "StreamCorruptedException");
		} catch (IOException e) {
			Log.e("readObject", "IOException");
		} catch (ClassNotFoundException e) {
			Log.e("readObject", "ClassNotFoundException");
		}
		return object;
	}

	private File getFile(String filePath, String fileName) {

		// Creates only the last directory level when it is missing.
		File path = new File(filePath);
		if (!path.exists()) {
			path.mkdir();
		}
		File file = new File(path.toString() + "/" + fileName);
		return file;
	}

	private void deleteFile(String filePath, String fileName) {

		File file = new File(filePath + "/" + fileName);
		if (file.exists() && file.isFile()) {
			file.delete();
		}
	}

	// 以下是收藏
	/** 覆盖保存 **/
	public void saveCollectList(Map<String, CollectReturnObject> collectList) {

		if (collectList != null) {
			saveObject(getCacheDir().toString(), "collectList.o", collectList);
		}
	}

	public Map<String, CollectReturnObject> getCollectList() {

		// The stored object must be a HashMap keyed by "type,id".
		HashMap<String, CollectReturnObject> objectSparseArray = (HashMap<String, CollectReturnObject>) readObject(getCacheDir().toString(), "collectList.o");
		return objectSparseArray;
	}

	public void addCollectToCollectList(CollectReturnObject collectReturnObject) {

		Map<String, CollectReturnObject> collectList = getCollectList();
		if (collectList == null) {
			collectList = new HashMap();
		}
		// Keyed by "object_type_id,complex_id", for example "2,15"; adding the same key again
		// replaces the entry.
		collectList.put(collectReturnObject.getObject_type_id()+","+collectReturnObject.getComplex_id(), collectReturnObject);
		saveCollectList(collectList);
	}

	public void removeCollectFromCollectList(int object_type_id,int complex_id) {

		Map<String, CollectReturnObject> collectList = getCollectList();
		if (collectList != null) {
			collectList.remove(object_type_id+","+complex_id);
			saveCollectList(collectList);
		}
	}

	/**
	 * 获取存储中用户导览路径文件夹，没有建立进入文件夹
	 * 
	 * @return
	 */
	public String getStorageAudioTourPathString() {

		return Environment.getExternalStorageDirectory().toString() + "/AudioTour";
	}

	/**
	 * 判断是否是移动网络
	 * 
	 * @return
	 */
	public boolean isMobileNetwork() {

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null) {
				int type = networkInfo.getType();
				if (type == ConnectivityManager.TYPE_MOBILE) {
					return true;
				}
			}
		}
		return false;
	}
	// 记录去过的对象，每项为 "类型_id"

	private List<String> getWOQUGUOList() {

		// Returns a modifiable list, empty when nothing is stored.
		List<String> list = new ArrayList<String>();
		List<String> old = (List<String>) readObject(getCachePath(), woquguo_file);
		if (old != null && old.size() > 0) {
			list.clear();
			list.addAll(old);
		}
		return list;
	}

	public void addWOQUGUO(int type, int id) {

		// Appends "type_id", for example "2_15", without checking for duplicates.
		String string = String.format("%d_%d", type, id);
		List<String> list = getWOQUGUOList();
		list.add(string);
		saveObject(getCachePath(), woquguo_file, list);
	}

	public boolean checkIsWOQUGUO(int type, int id) {

		boolean isExist = false;
		String string = String.format("%d_%d", type, id);
		List<String> list = getWOQUGUOList();
		// Linear search for the exact "type_id" string.
		for (int i = 0; list != null && list.size() > 0 && i < list.size() && !isExist; i++) {
			String existString = (String) list.get(i);
			if (existString.equals(string)) {
				isExist = true;
			}

		}
		return isExist;
	}

	public int getMonth() {

		// Month from 1 to 12, read through the pattern "M"; 0 if parsing fails.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M", Locale.getDefault());
		Date d = new Date(System.currentTimeMillis());
		int nowMonth = 0;
		try {
			nowMonth = DataLoad.getIntVal(simpleDateFormat.format(d));
		} catch (Exception e) {
		}
		return nowMonth;
	}

	/**
	 * 读取最近一次的状态
	 * 
	 * @return -1未初始化
	 */
	public int getLastKnownLocationCityStatus() {

		SharedPreferences settings = getInstance().getSharedPreferences("last_location_status", Context.MODE_PRIVATE);
		// -1 when never saved.
		int id = settings.getInt("last_location_status", -1);
		Log.e("checkIsChina", "getLastKnownLocationCityStatus   " + id);

		return id;
	}

	/**
	 * 保存最近一次的状态
	 * 
	 * @param status
	 */
	public void saveLastKnownLocationCityStatus(int status) {

		SharedPreferences sharedPreferences = getInstance().getSharedPreferences("last_location_status", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("last_location_status", status);
		editor.apply();
	}

	public void initSystemParam() {
		// Startup order: guide flags, test parameters, the download database, the mzc file, then
		// resource unpacking on the pool and InitTask in the background. Location fields are then
		// reset to 0 with accuracy -1, which the checks in this class treat as no fix, and finally
		// the TTS configuration runs.
		GuideManager.getInstance().setIsEnterGuideUI(false);
		/** 设置定位测试地址 **/
		DefinitionAdv.initTestParameter();
		DownloadService.initDataBase();// 必须要初始化数据库
		GlobalParam.getInstance().readMzcFile();
		getCachedThreadPool().execute(new ResourceUnzipRunnable());

		FloatWindowService.setSpeakStatus(false, 0, "总版和单行本，初始化设置的参数  initSystemParam()");

		new InitTask().execute(null, null, null);

		/** 定位信息的初始化 **/
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		mGlobalParam.setLastLat(0);
		mGlobalParam.setLastLng(0);
		mGlobalParam.setLastAccuracy(-1);
		mGlobalParam.setLastTimer(0);
		AmapWifiInfo mAmapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo(("initSystemParam"));
		mAmapWifiInfo.setLastTimer(0);
		mAmapWifiInfo.setLat(0);
		mAmapWifiInfo.setLng(0);
		mAmapWifiInfo.setAccuracy(-1);
		GlobalParam.getInstance().getAppMainSceneType();
		getInstance().getTtsService().appRestartConfig();
		getInstance().getTtsService().changePlayMode();
	}


	private void CopyAssets(String assetDir, String dir)
	{
		String[] files;
		try
		{
			// A missing asset folder ends the copy silently.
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

				// Names without a dot are treated as folders and copied recursively. Files are
				// copied only if they do not exist yet, so existing files are never overwritten.
				// The target folder must exist, because a failed open is only logged for that
				// file.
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

				// Copies through a 1 KB buffer.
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
		// A SubObject is handled only for type 100, through the continent lookup. Other objects
		// dispatch by type code to scene (2), city (0, zoom-aware), country (1) and route (13,
		// zoom-aware).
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
		else if (td.getTourType() == 13)
		{
			RouteDataObject obj = (RouteDataObject) td;
			obj.getAllGeoCoordinate(spotMap, zoom);
		}
	}


	public static boolean objectCompare(ITourData td, int iType)
	{
		// Null-safe type check by code.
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
		// Logs the milliseconds elapsed since startTimer.
		long timer = System.currentTimeMillis() - startTimer;
		saveLog( name+" 用时："+timer, "recordFunTimer.log");
	}

	public static void checkAndSubmitWOQUGUO(int now_id,int now_type)
	{
		// checkIsWOQUGUO takes (type, id), so the arguments are passed swapped compared with this
		// method's order. Only a reply with IO status 111 is parsed. When its JSON status is 210
		// and both ids are non-negative, the ids from the reply are stored locally, so later calls
		// skip submitting. A parse error leaves status 0, and nothing is stored.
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
		// Asks the media scanner to index the file.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(f);
		intent.setData(uri);
		MyApp.getInstance().sendBroadcast(intent);
	}




	public static Bitmap getAuthorBmp(Context context) {
		// Uses the author image file when it exists, rounded with radius 10; otherwise the memory
		// cache or a generated picture. The result is scaled to 48 dp square, and the unscaled
		// bitmap is recycled when it differs from the scaled one.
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
		// Same test as isExistInAssets(String), but through the given context.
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
        // In play mode 1 nothing plays until the guide UI has been entered. Any current list is
        // stopped first, and a TrueVoicePlay broadcast goes out before playback starts.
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
		// The Collection* helpers below resume, query or control the shared SoundCollection, and
		// return false or do nothing when it is absent.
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
		// Stops both a playing list and a paused, resumable one.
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
		// Stops the collection and clears the ring player's manual play.
		CollectionStopSound("ResetAllMediaPlay");
		RingPlayer.getShareRingPlayer().clearManualPlay();
	}



	public static void StopAllMediaPlay(String strMarker)
	{

		// Pauses all three players rather than stopping them.
		saveLog(" StopAllMediaPlay() called  但是我不来控制了 "+strMarker,"autoTourControl.log");
		RingPlayer.getShareRingPlayer().pausePlayback();
		MyApp.getInstance().getTtsService()
				.pauseSpeak();
		CollectionPauseSound("StopAllMediaPlay");
	}


	public static boolean sendNetworkWarningMsg(ITourData itData)
	{
		// Returns true when the warning is switched off, the object is null or it has already been
		// warned about, and false when a broadcast was just sent. The auto-play callers map true
		// to 2 and false to 1.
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
		// Null unless both dShiftLat and dShiftLng are set in config_assets.txt. A value that is
		// not a number makes parseDouble throw.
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
		// Empty or "n" in any case means false; any other value, such as "y", means true.
		if(strValue.equals("")||strValue.toLowerCase().equals("n"))
			return false;
		else
			return true;
	}


    public static String getValueFromConfigAssets(String strKey)
    {
		// Reads config_assets.txt line by line. Lines starting with # are skipped, a line must
		// split into exactly two parts on "=", the key matches case-insensitively, and the first
		// match wins. Example: "dShiftLat=39.9" gives "39.9" and "a=b=c" is ignored. Only the
		// value is trimmed, so a key with spaces around it does not match.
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
		// The country id is passed as a string, and only for countries (type 1).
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



		// ActivityStyleType by type: scenes (2) and spots (3) use 2; routes (13), cities (0) and
		// countries (1) use 1; any other type starts nothing.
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

		// ActivityStyleType is 1 for every object here.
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
		// A null object starts nothing.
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


	public static void startCityTrueVoiceActivity_ITourData_complex(Activity activity,ITourData tourData,boolean bFromVersion)
	{
		if(tourData != null)
		{
			// Always style 2 with complexonly set.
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
			// Scenes and spots map to style 2 and cities to 1; any other type starts nothing.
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
		// Passes the caller's values straight through.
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
		// Needs a non-null list and a position of 0 or more. The list is cast to Serializable for
		// the bundle, so it must be one, as ArrayList is.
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
		// True only when all three hold: no network, no installed speech service, and no local
		// audio for the object. Example: offline but with local audio gives false.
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
		// Builds a multi-line summary of a fix. GPS fixes add speed, bearing and satellites, other
		// fixes add address fields, and failures list the error code and details.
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
		// Fixes within 0.01 degrees of zero are ignored. Otherwise the city info is stored, the
		// fence data is refreshed (directly or normally), and AmapWifiLocationAction is broadcast.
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
			// Only an exact zero is rejected here, unlike the 0.01 threshold used elsewhere.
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
				// The first accepted fix decides, once, whether the device is inside China.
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
				// Only GPS-provider fixes go further. They join the recent coordinates when their
				// accuracy is below the filter's maximum, and every one triggers a fence refresh
				// and goes to the trace filter. Other providers are only logged.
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
		// Loads the search bank from the main object once and saves it; while it is non-empty,
		// later calls do nothing.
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
		// True only in a single app whose main object is a route (type 13).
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
		// True only in a single app whose main object is a country (type 1).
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
		// Same test as isRouteTour.
		return isRouteTour();
	}
	
	public static void startDownloadProcess(final Context context,DownloadDataPackageObject downloadDataPackageObjectIn)
	{
		saveLog("startDownloadProcess 1 Data","gotoDownloadActivity.log");
		// Offline shows a toast. If all audio is already present, a single app shows an "already
		// exists" toast and other apps open the download screen. If not, a mobile network asks for
		// confirmation first, and wifi goes straight on.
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
			// Asks the server for the object's package. A reply with IO status 111 is decoded and
			// passed to the other overload; malformed JSON is only logged.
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
		// The dialog cannot be dismissed by an outside touch. Confirm starts the download and
		// dismisses; cancel only dismisses.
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
		// A single app opens the single-object screen with the download flag. Otherwise the object
		// is queued in the download service only when the database has no record of it, and the
		// download screen opens either way.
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
		// Checks connectivity first and only shows a toast when offline.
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
			// Creates the auto-play marker path with createFolders when it is missing.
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
			// A stored 0 is treated as unset and replaced by iTickCount × iTickValue / 2; for
			// example, 10 ticks of 100 give 500.
			if(autoPlayTimer == 0)
			{//未设置时写入默认的自动播放范围
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("range_play", AudioTourSetActivity.iTickCount * AudioTourSetActivity.iTickValue / 2);
				editor.commit();
			}
			AssetsUtil.checkAssetFileCopy();
			// The mainresourse asset folder is copied only when the spot index file is missing
			// from the main resource folder.
			if(!FileUtil.fileExist(DefinitionAdv.getMainResourcefolder() + File.separator + getString(R.string.spotindex)))
			{
				MyApp.this.CopyAssets(assentmaindir, DefinitionAdv.getMainResourcefolder());
			}
			MyApp.saveLogAbsolute("InitTask stop...", "atask.log");
			return null;
		}
	}
	
	/**
	 * Callback that receives the index of a tapped tab.
	 */
	public interface OnTabClickListener {
		void onTabClick(int index);
	}
	
}

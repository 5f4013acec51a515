package com.alnora.gzhgspb;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Vibrator;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.SparseArray;
import android.widget.RemoteViews;
import com.alnora.gzhgspb.data.CityObject;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.SceneObject;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.OtherAppUtil;
import com.alnora.gzhgspb.happytour.utils.OtherUtil;
import com.alnora.gzhgspb.happytour.utils.ZipUtil_data_custom;
import com.alnora.gzhgspb.rangeaudio.PointTag;
import com.alnora.gzhgspb.service.AmapWifiLocation;
import com.alnora.gzhgspb.service.GenLocation;
import com.alnora.gzhgspb.service.GenLocationSimulator;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;
import com.alnora.gzhgspb.tts.AudioPlayAsyncTask;
import com.alnora.gzhgspb.tts.SoundCollection;
import com.alnora.gzhgspb.tts.TourGuider;
import com.alnora.gzhgspb.tts.TtsService;
import com.alnora.gzhgspb.tts.VoiceDataReturn;
import com.alnora.gzhgspb.util.GuideManager;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApp extends MultiDexApplication
{
	public static final String alikeMarkerGroupImg = "img/alike";
	public static final String circleImg = "img/circle";
	public static final String jdImg = "img/sign_jd";
	public static final String locationImg = "img/location";
	public static final String markerExploreGroupImg = "img/exploreMarker";
	public static final String markerGroupImg = "img/markerGroup";
	public static final String collectListName = "collectList.o";

	public Handler getPostHandler()
	{
		return golbalPostHandler;
	}

	private static MyApp mInstance = null;
	private static SparseArray<GeoCoordinate> allSpotList = new SparseArray<GeoCoordinate>();

	public static final String ACTION_BUTTON =
			"com.notifications.intent.action.ButtonClick";
	public static final String INTENT_BUTTONID_TAG = "ButtonId";
	public static final int BUTTON_PALY_ID = 2;
	public static final String AUTULOOP = "autoloop";
	public static final String DOWNLOADFINISH = "downloadfinish";

	public static final int PICTURESELECT = 10000;
	public static final int PICTURESELECT_ADDCOVER = 10001;
	public static final int PICTURESELECT_CROPIMAGE = 10002;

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

	private static final int autoUploadNotifyId = 4626;

	public static final int location_ready = 4640;

	public static final String location_ready_action =
			"location_ready_action";
	public static final String location_lbs_ready_action =
			"location_lbs_ready_action";
	public static final String location_ready_name = "location_ready_name";

	public static int iTTSads = 0;

	public static boolean bCompassSet = false;
	public static boolean bCompass = false;

	private static AmapWifiLocation mAmapWifiLocation = null;

	public static GenLocationSimulator locationSimulator = null;
	private static String strSpeaker = "";

	private static boolean bFullMap = false;

	private static long iUpdateGap = 120000L;

	public static ArrayList<PointTag> pointTagList =
			new ArrayList<PointTag>();

	public static double moveLat = 0;
	public static double moveLng = 0;

	public static ITourData itMainScene = null;
	public static ITourData itLastScene = null;

	public static ITourData soMainCity = null;
	public static ITourData lastCity = null;

	public static boolean bEnterMain = false;

	public static String strBorderPlayCast = "borderplay";

	public static ITourData soMain = null;
	public static ITourData lastMain = null;
	private static ITourData itLastCitySpot = null;

	public static long lastUpdateTime = 0;

	static SimpleDateFormat formatter =
			new SimpleDateFormat("HH:mm:ss");

	public static StringBuffer sb = new StringBuffer();

	public static String MAIN = "/baiduditutest";

	private static String woquguo_file = "woquguo.cfg";

	private static ExecutorService cachedThreadPool = null;
	private static ExecutorService dataDownThreadPool =
			Executors.newFixedThreadPool(2);
	private static ExecutorService createMarkerLabelThreadPool =
			Executors.newFixedThreadPool(1);
	private static ExecutorService createMarkerThreadPool =
			Executors.newFixedThreadPool(1);

	private static SoundCollection collection = new SoundCollection();

	public static ArrayList<ITourData> tourDataListWarning =
			new ArrayList<ITourData>();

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

				int Upload_Event_Type_vlue =
						intent.getIntExtra(Upload_Event_Type, 0);

				switch (Upload_Event_Type_vlue)
				{
					case Upload_Nofity_Show:
						showProgressNotify();
						break;
					case Upload_Nofity_Update:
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

	Bitmap bmpNotify;
	public SpotPlace curSpotPlace;
	GenLocation mGenLocation;
	RemoteViews mRemoteViews;
	RemoteViews mUploadRemoteViews;
	Vibrator mVibrator;
	Notification notify;
	Notification uploadNotify;

	@SuppressLint("HandlerLeak")
	final Handler golbalPostHandler = new Handler();

	public int networkStatus = 0;
	private ITourData mainTourData = null;
	protected final Handler mHandler = new Handler();
	private boolean isStartService = false;
	public boolean recordingMode = false;
	private TtsService mTtsServcie = null;
	public NotificationManager mNotificationManager = null;

	// 未捕获异常记录到日志文件
	private Thread.UncaughtExceptionHandler restartHandler =
			new Thread.UncaughtExceptionHandler()
			{
				@Override
				public void uncaughtException(Thread thread, Throwable ex)
				{
					ex.printStackTrace();
					MyApp.saveLogAbsolute(MyApp.getTimeShort() + "  "
							+ thread.getName() + "  "
							+ String.valueOf(thread.getClass())
							+ " thread.getStackTrace() "
							+ thread.getStackTrace()
							+ "  ex.getStackTrace()  " + ex.getStackTrace()
							+ "  " + ex.getMessage() + "\r\n",
							"UncaughtExceptionHandler.txt");
				}
			};

	public boolean isInitGaodeLocation = false;
	private int currnetPlayIndex = 0;
	private PointTag currnetPointTag = null;
	private final int autoPlayNotifyId;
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
		user_data_name = "u";
		indexObjectList = null;
	}

	public static String getDefaultSpeaker()
	{
		Context context = getInstance().getApplicationContext();
		String strSpeakerTmp = context.getResources().getString(
				R.string.speaker);
		if (strSpeakerTmp != null && !strSpeakerTmp.trim().equals(""))
		{
			strSpeaker = strSpeakerTmp;
		}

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
		int istatus = 1;

		MyApp.saveLog("autoScenePlayMode called", "logtts.txt");

		if (isMediaPlaying())
		{// 播放中不响应任何事件
		}
		else
		{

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

				boolean isInScene = isWithinScene(itMainScene);

				GlobalParam.setWalkMode(isInScene);

				if (!bEnterMain)
				{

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

							bEnterMain = true;
						}
						else
						{// 准备进入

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
		int istatus = 1;
		MyApp.saveLog("autoScenePlayMode_beacon called", "logtts.txt");
		GlobalParam.setWalkMode(true);
		{// 景区内，播放景点简介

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
		int istatus = 0;

		ITourData itData = vdReturn.getITourData();
		if (itData == null)
		{
			istatus = 2;
		}
		else
		{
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
		if (GlobalParam.getInstance().getAppMainSceneType() == 2
				&& GlobalParam.getInstance()
						.locationReady_rough())
		{
			GlobalParam mGlobalParam = GlobalParam.getInstance();
			double lat1 = mGlobalParam.getLocationRough()
					.getLatitude();
			double lng1 = mGlobalParam.getLocationRough()
					.getLongitude();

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
					if (bEnterMain == true)
					{
						MyApp.saveLog(" inside city ",
								"autoTourControl.log");
						istatus = MyApp.autoCompPlayMode();// 在城市中时
					}
					else
					{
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

}

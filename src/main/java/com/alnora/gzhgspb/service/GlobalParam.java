/*
 * Keeps the app-wide state of the guide: a single GlobalParam instance, read back in getInstance
 * through SerializabelUtil.ReadObject and handed to SerializabelUtil.SaveObject by SaveObjectData.
 * Alongside it sit many static flags that live only in the running process, and settings cached
 * from the "ifremind" and "cheselected" preferences behind negative sentinel values. Location
 * lookups go through getLocationRough, which prefers a GPS fix younger than five minutes, falls
 * back to a recent AmapWifiInfo, and feeds the distance, area and China checks. Automatic
 * announcements flow from setAppAutoModePlayStatusBySpot through isRecentPlayed to
 * SceneTipSpeakPoNew, which applies a 30 metre dead zone and keeps a single pending slot while
 * playback is busy. Point tags, map zoom and scale conversions, spot type filters and onsite spot
 * files read from disk make up the rest of the shared data.
 */
package com.alnora.gzhgspb.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Location;
import android.util.Log;

import com.alnora.gzhgspb.ApkXFInstaller;
import com.alnora.gzhgspb.ForJson.SpotIndexForTypeSeriable;
import com.alnora.gzhgspb.ForJson.Spotindex;
import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.PreferencesUtils;
import com.alnora.gzhgspb.data.BorderPlayObject;
import com.alnora.gzhgspb.data.CityObject;
import com.alnora.gzhgspb.data.ComplexObject;
import com.alnora.gzhgspb.data.CountryObject;
import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.SceneObject;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.data.SpotTypeClass;
import com.alnora.gzhgspb.data.SubObject;
import com.alnora.gzhgspb.data.TourDataBase;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.forshare.ShareClientNew;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.map.utils.GeoUtils;
import com.alnora.gzhgspb.happytour.utils.AssetsUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.FileHandler;
import com.alnora.gzhgspb.happytour.utils.MD5Util;
import com.alnora.gzhgspb.happytour.utils.OtherAppUtil;
import com.alnora.gzhgspb.happytour.utils.RingPlayer;
import com.alnora.gzhgspb.rangeaudio.PointTag;
import com.alnora.gzhgspb.runnable.DownImageObject;
import com.alnora.gzhgspb.total.model.SearchResultObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;
import com.alnora.gzhgspb.trace.DateUtil;
import com.alnora.gzhgspb.trace.SerializabelUtil;
import com.alnora.gzhgspb.trace.TraceCollection;
import com.alnora.gzhgspb.trace.TraceLine;
import com.alnora.gzhgspb.trace.TracePointFilter;
import com.alnora.gzhgspb.tts.AudioPlayAsyncTask;
import com.alnora.gzhgspb.tts.VoiceDataReturn;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class GlobalParam implements Serializable {

	private static final long serialVersionUID = 3319348365093581179L;
	/**
	 * Zero means no TTS play has been recorded yet; checkAutoPlayStatus measures idle time from
	 * this value.
	 */
	public static long lastTtsPlayTimer = 0;
	/**
	 * The day string recorded by setLastFootDate; isFootLineOk is true only while the current day
	 * still matches it.
	 */
	private static String strLastFootDate = "";
	/**
	 * Shared playback lock; resetPlayStatus and SceneTipSpeakPoNew both treat its states 1 and 4
	 * as busy.
	 */
	public static AutoPlayLock playLock = new AutoPlayLock();

	public static boolean isFootLineOk() {
		Log.e("NewGuidMapActivity", "isFootLineOk called isFootLineOk=" + GlobalParam.strLastFootDate);
		// True only when today's getFootDate string equals the one stored by setLastFootDate, so
		// the result turns false once the local date changes; the empty initial value never
		// matches.
		return getFootDate().equals(strLastFootDate);
	}

	public static void setLastFootDate() {
		// Records today's day string so isFootLineOk turns true for the rest of the day, then
		// calls SaveObjectData on the singleton.
		strLastFootDate = getFootDate();
		GlobalParam.getInstance().SaveObjectData();
	}

	public static String getFootDate() {
		// Uses the deprecated Date getters, where getYear counts from 1900 and getMonth starts at
		// 0; the result is only compared for equality in this class.
		java.util.Date date = new java.util.Date();
		String strDate = date.getYear() + "-" + date.getMonth() + "-" + date.getDate();
		return strDate;
	}

	/**
	 * Ten minutes, 10 * 60 * 1000 = 600,000 ms, of TTS silence, after which checkAutoPlayStatus
	 * marks media play offline.
	 */
	public static final long MaxAutoPlayIdleTimer = 10 * 60 * 1000;

	/**
	 * Marks media play offline once more than MaxAutoPlayIdleTimer has passed since
	 * lastTtsPlayTimer. A zero timer means nothing has played, so the check is skipped, and
	 * resetting the timer to 0 makes the switch fire once per idle period. Example: after a play
	 * at time t, a call at t + 700,000 ms goes offline and a call at t + 500,000 ms does nothing.
	 */
	public static void checkAutoPlayStatus() {
		long timer = System.currentTimeMillis();
		if (lastTtsPlayTimer > 0) {
			if (timer - lastTtsPlayTimer > MaxAutoPlayIdleTimer) {
				MyApp.setMediaPlayStatusOffline();
				lastTtsPlayTimer = 0;
			}
		}

	}

	public static void resetPlayStatus() {
		// A status of 1 on either the TTS service or the shared ring player leads to stopSpeak on
		// the TTS service.
		if (MyApp.getInstance().getTtsService().getPlayStatus() == 1 || RingPlayer.getShareRingPlayer().getPlayStatus() == 1) {
			MyApp.getInstance().getTtsService().stopSpeak();
		}
		// Only states 1 and 4 of the shared lock, the same states SceneTipSpeakPoNew treats as
		// busy, are released to 0; any other state is left alone.
		if (GlobalParam.playLock.getState() == 1 || GlobalParam.playLock.getState() == 4) {
			GlobalParam.playLock.setState(0, "GlobalParam resetPlayStatus");
		}

	}

	public static final int App_Type_Single_Mode = 1;
	public static final int App_Type_World_Mode = 2;
	/**
	 * -1 until getCurrentAppType resolves it; afterwards it holds App_Type_Single_Mode or
	 * App_Type_World_Mode and the asset scan is not repeated.
	 */
	private static int Current_App_Type = -1;

	public static int getCurrentAppType() {
		// The app type is decided once per process: an asset named main.xml in the asset root,
		// matched case-insensitively, selects single mode, and its absence selects world mode.
		if (Current_App_Type < 1) {
			try {
				// World mode is assigned before the scan so that an exception from the asset
				// listing still leaves a resolved value.
				Current_App_Type = GlobalParam.App_Type_World_Mode;
				String[] filelist = MyApp.getInstance().getAssets().list("");
				if (filelist != null) {
					for (int i = 0; i < filelist.length; i++) {
						if (filelist[i].equalsIgnoreCase("main.xml")) {
							Current_App_Type = GlobalParam.App_Type_Single_Mode;
							break;
						}
					}
				}
			} catch (Exception ef) {
				ef.printStackTrace();
			}
		}
		return Current_App_Type;
	}

	public static boolean isCallPhoneStatus = false;
	public static boolean isTourLinePlayStatus = false;
	public static boolean isFirstPlayInfo = true;

	private static String TAG = "GlobalParam";
	private static final String refInfoName = "refInfo";
	/**
	 * Singleton created or restored by getInstance; static fields of this class are not part of
	 * its Java serialization.
	 */
	private static GlobalParam instance;

	/**
	 * Cached key of the current story; an empty string makes getCurrentStory reload it from
	 * preferences.
	 */
	private static String traceLineMd5_current = "";

	/**
	 * Reports a usage event to the server as a query string built and sent on a background thread;
	 * type is passed through as the type parameter, and nothing is sent when checkNetworkStatus
	 * returns 0.
	 */
	public static void tourDataUpdate(final int type) {
		if (MyApp.checkNetworkStatus() == 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = NetWorkTools.getDigestUrl() + "TourUpdate?";
				url += "id=" + MyApp.getInstance().getDeviceId_2();
				url += "&p=" + MyApp.getInstance().getPackageName();
				try {
					// If the package info lookup fails, the v parameter is left out and the rest
					// of the query is still sent.
					url += "&v=" + MyApp.getInstance().getPackageManager().getPackageInfo(MyApp.getInstance().getPackageName(), 0).versionName;
				} catch (Exception ee) {
					ee.printStackTrace();
				}
				url += "&time=" + System.currentTimeMillis();
				int status = 0;
				// status is 1 when LocalLocationService reports the scene area and 0 otherwise.
				if (LocalLocationService.getSceneArea()) {
					status = 1;
				}
				url += "&status=" + status;
				url += "&type=" + type;
				if (GeoUtils.gpsIsOpen()) {
					url += "&gps=1";
				} else {
					url += "&gps=0";
				}
				// Spaces are stripped from the device model so the value stays one token in the
				// URL; the other values are appended as they are.
				url += "&model=" + android.os.Build.MODEL.replace(" ", "");
				url += "&umeng=" + MyApp.getInstance().getUMengId();
				url += "&audio=" + PreferencesUtils.getInt(MyApp.getInstance().getApplicationContext(), ApkXFInstaller.PlayModeKey);
				// The response of getbackdata is not used here; the call only delivers the report.
				ShareClientNew.getbackdata(url);
			}
		}).start();
	}

	public static final String SHOW_COMMOD_STATUS_TAG = "SHOW_COMMOD_STATUS_TAG";
	public static final String SHOW_PERIPHERY_STATUS_TAG = "SHOW_PERIPHERY_STATUS_TAG";
	public static final String AUTO_PLAY_TYPE_STATUS_TAG = "AUTO_PLAY_TYPE_STATUS_TAG";
	public static final String AUTO_PLAY_DIST_TAG = "AUTO_PLAY_DIST_TAG";

	/**
	 * Sentinels for preference-backed flags: a negative value makes the matching getter reread the
	 * preference. setShowCommodSpot and setShowPeripherySpot put their flags back to -1, while
	 * setAppAutoPlay sets isSetAutoPlay to 0 so its in-memory value is kept.
	 */
	public static int isSetPeripherySpot = -1;
	public static int isSetCommodSpot = -1;
	public static int isSetAutoPlay = -1;

	private static boolean isAutoPlay = true;
	/**
	 * -1 until getAppDriveAutoPlayRadius reads the stored value or setAppDriveAutoPlayDist assigns
	 * a clamped one.
	 */
	private static int appDriveAutoPlayRadius = -1;

	/**
	 * MD5 keys of onsite spots seen in this process; getNewSpotId turns a key's position into an
	 * id, so the list only grows and entries keep their positions.
	 */
	private static List<String> newSpotList = new ArrayList<String>();

	public void setLastITData(ITourData itLast) {
		lastITData = itLast;
	}

	/**
	 * Decides whether arriving at a tour object should be announced and returns true when an
	 * announcement was started or a pending one replayed. The object is swapped for its complete
	 * version from TourDataTool; a pending announcement for the same tour is replayed first, while
	 * one for another tour is dropped. Only a change of tour id relative to lastITData can start a
	 * new announcement, and isRecentPlayed suppresses repeats within the 30 minute window.
	 */
	public boolean setAppAutoModePlayStatusBySpot(ITourData iTDataIn, boolean status) {
		if (iTDataIn == null) {
			return false;
		}
		// Tour type 1 returns false at once, without changing walk mode or lastITData.
		if (iTDataIn.getTourType() == 1) {
			return false;
		}
		boolean bPlayIsOk = false;
		ITourData iTData = TourDataTool.getCompleteTourDataForId(iTDataIn.getTourId());
		// An id with no complete data returns false before walk mode is touched.
		if (iTData == null) {
			return bPlayIsOk;
		}
		if (poPending != null) {
			ITourData itPending = poPending.getITourData();
			if (itPending != null && itPending.getTourId() == iTData.getTourId()) {
				// Replayed with isPending true: if playback is still busy the object is parked as
				// pending again, otherwise the pending slot is cleared once the audio task starts.
				SceneTipSpeakPoNew(poPending, true);
				bPlayIsOk = true;
			} else {
				poPending = null;
			}
		}
		// Walk mode follows status on every call that gets this far, even when no announcement
		// follows; getPointTag and addPointTag read it.
		setWalkMode(status);
		MyApp.saveLog(" setAppAutoModePlayStatusBySpot setWalkMode(status);", "autoTourControl.log");
		// A repeated call for the same tour id as lastITData does nothing more, so each tour is
		// considered once per change.
		if (lastITData == null || iTData.getTourId() != lastITData.getTourId()) {
			// Entering a scene with status true also submits the visited check for that scene's id
			// and type.
			if (status && iTData.getTourType() == DefinitionAdv.SCENE) {
				MyApp.saveLog("我们到了这个景区 name=" + iTData.getTourName(), "autoTourControl.log");

				MyApp.checkAndSubmitWOQUGUO(iTData.getId(), iTData.getTourType());
			}
			// The play object pairs the new and the previous tour with a 30 minute window, 30 * 60
			// * 1000 = 1,800,000 ms, which isRecentPlayed uses to detect repeats.
			BorderPlayObject po = new BorderPlayObject(iTData, lastITData, 30 * 60 * 1000L);
			boolean b;
			// Moving into a city from nothing or from another city is silent and only advances
			// lastITData; a city reached from a scene, or any non-city target, goes through the
			// recent-play check.
			if (iTData.getTourType() == DefinitionAdv.CITY && (lastITData == null || lastITData.getTourType() == DefinitionAdv.CITY)) {
				/*  城市不播报 */
				bPlayIsOk = false;
				lastITData = iTData;
			} else {
				lastITData = iTData;
				// lastITData is updated before the check, so a suppressed repeat still counts as
				// the current tour.
				b = isRecentPlayed(po);
				if (!b) {
					MyApp.saveLog(" SceneTipSpeakPo called " + po.getITourData().getTourName(), "autoTourControl.log");
					SceneTipSpeakPoNew(po, false);
					bPlayIsOk = true;
				}
			}
		}
		return bPlayIsOk;
	}

	/**
	 * Last tour object seen by setAppAutoModePlayStatusBySpot; null means the next tour always
	 * counts as a change.
	 */
	private static ITourData lastITData = null;
	/**
	 * At most one announcement waits here while playback is busy; a newer one overwrites it.
	 */
	private static BorderPlayObject poPending = null;


	/**
	 * Returns true when an equal play object is still inside the time window of po, leaving the
	 * history untouched. Otherwise the history is rebuilt from the entries still in the window,
	 * which drops expired ones after logging them, po is appended, and SaveObjectData runs before
	 * false is returned.
	 */
	private boolean isRecentPlayed(BorderPlayObject po) {
		List<BorderPlayObject> playHistoryListTmp = new ArrayList<BorderPlayObject>();
		for (int i = 0; i < this.playHistoryList.size(); i++) {
			BorderPlayObject poTmp = playHistoryList.get(i);
			// Each stored entry is tested against po's window first; an entry outside it is never
			// compared with isSame.
			if (playHistoryList.get(i).isInTimeWindow(po)) {
				if (poTmp.isSame(po)) {
					return true;
				} else {
					playHistoryListTmp.add(poTmp);
				}
			} else {
				MyApp.saveLog(i + " > " + poTmp.print(), "radiusplay.log");
			}
		}
		// po goes last, so the history keeps insertion order with the newest entry at the end.
		playHistoryListTmp.add(po);
		playHistoryList.clear();
		playHistoryList.addAll(playHistoryListTmp);
		SaveObjectData();
		return false;
	}

	/**
	 * Clears the announcement memory so the next tour triggers afresh: the history, the last scene
	 * state, lastITData and the dead zone center are dropped, while poPending is left as it is.
	 */
	public void resetAutoPlayService() {
		soLastScene = null;
		bLastEnterScene = false;
		playHistoryList.clear();
		setLastITData(null);
		coorDead = null;
	}

	/**
	 * Starts an announcement for po unless the current position is within 30 metres of the last
	 * one or playback is busy. When busy, po is parked in poPending for a later replay by
	 * setAppAutoModePlayStatusBySpot. Otherwise the speech content is built for the current radius
	 * and an AudioPlayAsyncTask delivers it to the callback below.
	 */
	private static void SceneTipSpeakPoNew(final BorderPlayObject po, boolean isPending) {
		MyApp.saveLog("SceneTipSpeakPoNew called", "logtts.txt");
		// isValidArea also creates the dead zone center on first use, which setDeadArea later
		// relies on.
		if (!isValidArea()) {
			MyApp.saveLog("SceneTipSpeakPoNew 检查是否是刚刚播放过的区域，已经播报过东西了，就不播了", "logtts.txt");
			return;
		}
		// Busy means the TTS service state is 1 or the shared lock is in state 1 or 4; po replaces
		// any older pending object.
		if (MyApp.getInstance().getTtsService().getState() == 1
				|| GlobalParam.playLock.getState() == 4
				|| GlobalParam.playLock.getState() == 1) {
			MyApp.saveLog("---------------> 因为有其他景区景点在播放，先把这次播放缓存一下，等下一次有空挡了，再播放", "radius.log");
			poPending = po;

			return;
		}

		MyApp.saveLog("SceneTipSpeakPoNew called 1", "logtts.txt");
		// getRadiusKm supplies the radius used to phrase the content; vdReturn carries the tour
		// data together with recorded voice or text.
		VoiceDataReturn vdReturn = po.getSpeakContent(DefinitionAdv.getRadiusKm());
		MyApp.saveLog("autoScenePlayMode vdReturn.isTrueVoice() = " + vdReturn.isTrueVoice(),"logtts.txt");

		AudioPlayAsyncTask audioPlayAsyncTask = new AudioPlayAsyncTask(vdReturn,
				new ServerConnectionReturn() {
					@Override
					public void ServerConnectionReturn(
							IOStatusObject ioStatusObject) {
						Log.e("AudioPlayAsyncTask", "ServerConnectionReturn ServerConnectionReturn  called");
						VoiceDataReturn vdReturn = ioStatusObject .getVoiceDataReturn();
						ITourData itData = vdReturn.getITourData();
						if (itData != null) {
							Log.e("AudioPlayAsyncTask", "audioPlayAsyncTask ServerConnectionReturn  called" + itData.getTourName());
							MyApp.getInstance().startVibrato();
							// A locally stored recording is played when audio playback is allowed;
							// otherwise the text body is spoken through TTS. Both paths pass mode
							// 1.
							if (itData.isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) {
								MyApp.getInstance().getTtsService().chooseStartPlayInit(itData,1);
								MyApp.CollectionPlaySound(vdReturn.getTrueVoiceAll(), 1);
							} else {
								String strText = vdReturn.getTextBody();
								MyApp.saveLog("---------------> 已经有空档了，播报进入或者离开景区提示 ", "radius.log");
								MyApp.saveLog("call startTrueVoicePlayByText from SceneTipSpeakPo","autoWorldPlayMode.log");
								MyApp.getInstance().getTtsService() .startTrueVoicePlayByText(itData, strText, 1);
							}
						}
					}
				});
		audioPlayAsyncTask.execute();
		// A replayed pending object only clears the slot and leaves the dead zone where it was; a
		// fresh announcement moves the dead zone to the current position.
		if (isPending) {
			poPending = null;
		} else {
			setDeadArea();
		}
	}
	/**
	 * Moves the dead zone center to the current rough location. SceneTipSpeakPoNew reaches this
	 * only after isValidArea returned true, which happens only once coorDead exists.
	 */
	private static void setDeadArea() {
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		coorDead.setLatitude(mGlobalParam.getLocationRough().getLatitude());
		coorDead.setLongitude(mGlobalParam.getLocationRough().getLongitude());

	}

	/**
	 * Returns false without a usable fix or within 30 metres of the last announcement position,
	 * and true otherwise. The first valid fix only sets coorDead and returns true. Example: 25 m
	 * from coorDead gives false, 40 m gives true.
	 */
	private static boolean isValidArea() {
		boolean bReturn = false;
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		GeoCoordinate coord = mGlobalParam.getLocationRough();
		// A latitude or longitude within 0.01 degrees of zero is taken as no fix, matching the (0,
		// 0) that getLocationRough returns when nothing is fresh.
		if (Math.abs(coord.getLatitude()) < 0.01 || Math.abs(coord.getLongitude()) < 0.01) {
			bReturn = false;
		} else {
			// 以上次播报的位置为中心，30 米以内不再播报
			double dCurrLat = coord.getLatitude();
			double dCurrLng = coord.getLongitude();
			if (coorDead == null) {
				coorDead = new GeoCoordinate(dCurrLat, dCurrLng);
				bReturn = true;
			} else {
				float[] results = new float[1];
				// Location.distanceBetween writes the distance in metres into results[0].
				Location.distanceBetween(dCurrLat, dCurrLng, coorDead.getLatitude(), coorDead.getLongitude(), results);
				float distance = results[0];
				MyApp.saveLog("isValidArea distance=" + distance + " "
						+ "DefinitionAdvPara.dRadiusDead=" + 30.0, "logtts.txt");
				if (distance < 30.0) {
					bReturn = false;
				} else {
					bReturn = true;
				}
			}

		}
		return bReturn;
	}

	/**
	 * Recent announcements checked by isRecentPlayed; entries outside their time window are pruned
	 * there, and resetAutoPlayService empties the list.
	 */
	public static List<BorderPlayObject> playHistoryList = new ArrayList<BorderPlayObject>();
	public static ArrayList<Integer> arrayTourId = new ArrayList<Integer>();
	private static boolean bWalkMode = false;


	private static SceneObject soLastScene = null;
	private static boolean bLastEnterScene = false;
	/**
	 * Center of the 30 metre no-repeat zone; null until isValidArea sees the first valid fix.
	 */
	private static GeoCoordinate coorDead = null;

	/**
	 * Set by setAppAutoModePlayDist; getAppPlayRadius multiplies it by 1000 outside walk mode.
	 */
	private static float fAppAutoModePlayDist = 0;

	public static void setAppAutoModePlayDist(float dist) {
		MyApp.saveLog("setAppAutoModePlayDist dist=" + dist, "autoTourControl.log");
		fAppAutoModePlayDist = dist;
	}

	public static float getAppAutoModePlayDist() {
		return fAppAutoModePlayDist;
	}

	/**
	 * Clamps the drive radius to 1..10 before storing it, so 0 becomes 1 and 15 becomes 10, then
	 * commits it under AUTO_PLAY_DIST_TAG and updates the cache so getAppDriveAutoPlayRadius skips
	 * the preference read.
	 */
	public static void setAppDriveAutoPlayDist(int dist) {
		if (dist < 1) {
			dist = 1;
		} else if (dist > 10) {
			dist = 10;
		}
		// Every setting in this class shares the private "ifremind" preference file; commit writes
		// synchronously.
		SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt(AUTO_PLAY_DIST_TAG, dist);
		editor.commit();
		appDriveAutoPlayRadius = dist;
	}

	/**
	 * Walk mode always yields 0; otherwise the auto-mode distance times 1000, truncated, so 2.5
	 * gives 2500 and 0.0004 gives 0.
	 */
	public static int getAppPlayRadius() {
		int step = 0;
		if (isWalkMode()) {
			step = 0;
		} else {
			// 如果是驾车模式。
			step = (int) (getAppAutoModePlayDist() * 1000);
		}
		return step;
	}

	public static int getAppDriveAutoPlayRadius() {
		// Loaded once from preferences with default 1; later calls return the cached value.
		if (appDriveAutoPlayRadius < 0) {
			appDriveAutoPlayRadius = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE).getInt(AUTO_PLAY_DIST_TAG, 1);
		}
		return appDriveAutoPlayRadius;
	}

	public static boolean isWalkMode() {
		return bWalkMode;
	}

	public static void setWalkMode(boolean status) {
		bWalkMode = status;
	}

	public static DownImageObject createDownImageObject(String content) {
		DownImageObject mDownImageObject = null;
		if (content.startsWith("http://")) {
			String md5 = null;
			String type = null;
			int indexMD5 = content.indexOf("md5=");
			if (indexMD5 != -1) {
				try {
					// A URL whose md5= value is cut short makes substring throw; the exception is
					// logged and md5 stays null, which sends the URL to the fallback branch.
					md5 = content.substring(indexMD5 + 4, indexMD5 + 4 + 32);
				} catch (Exception ef) {
					ef.printStackTrace();
				}
			}
			int indexType = content.indexOf("type=");
			if (indexType != -1) {
				try {
					// Only one character is read, so the type is a single digit; a URL containing
					// type=2 gives "2".
					type = content.substring(indexType + 5, indexType + 5 + 1);
				} catch (Exception ef) {
					ef.printStackTrace();
				}
			}
			mDownImageObject = new DownImageObject();
			if (md5 != null && type != null) {
				mDownImageObject.md5 = md5;
				mDownImageObject.type = DataLoad.getIntVal(type);
				// The save path is derived from the MD5 and the numeric type, so equal MD5 and
				// type values share one file.
				mDownImageObject.savePath = DefinitionAdv.getImageSavePath(md5, mDownImageObject.type);
				Log.e("newTest3", "md5=" + md5 + "  type=" + type + " savePath " + mDownImageObject.savePath);
			} else {
				mDownImageObject.md5 = MD5Util.getStringMd5(content);
				mDownImageObject.type = 2;
				mDownImageObject.savePath = DefinitionAdv.getImageSavePath(mDownImageObject.md5, mDownImageObject.type);
			}

		} else if (content.length() == 32) {
			mDownImageObject = new DownImageObject();
			mDownImageObject.downUrl = NetWorkTools.getImageUrl() + "type=2&md5=" + content;
			mDownImageObject.md5 = content;
			mDownImageObject.type = 2;
			mDownImageObject.savePath = DefinitionAdv.getImageSavePath(mDownImageObject.md5, mDownImageObject.type);
		}
		return mDownImageObject;
	}

	/**
	 * Reads both visibility flags with default false and writes them straight back through the
	 * setters, so afterwards both keys exist in preferences and both isSet flags are -1.
	 */
	public static void initialShowSpots(Context context) {
		SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
		isShowCommonSpot = preferences.getBoolean(SHOW_COMMOD_STATUS_TAG, false);
		setShowCommodSpot(isShowCommonSpot);
		isShowPeripherySpot = preferences.getBoolean(SHOW_PERIPHERY_STATUS_TAG, false);
		setShowPeripherySpot(isShowPeripherySpot);
	}


	/**
	 * 获取当前景区下面标号的分布。
	 */
	public static int[] getAllSpotTypeCount(ITourData itData){
		// -1 in every slot signals that the object is neither a city nor a scene; the slots are
		// [ordinary, group 206, group 205]. Example: spot data types 106, 104 and 50 give [1, 1,
		// 1].
		int[] countArray ={-1,-1,-1};
		MyApp.saveLog("getAllSpotTypeCount itData.getTourType() ="+itData.getTourType(),"getAllSpotTypeCount.log");
		List<SpotPlace> spList = null;
		if (itData.getTourType() == DefinitionAdv.CITY){
			CityObject so = (CityObject) itData ;
			spList = so.getSpotList();
		}else if (itData.getTourType() == DefinitionAdv.SCENE){
			SceneObject so = (SceneObject) itData ;
			spList = so.getSpotList();
		}
		if (spList != null){
			countArray[0] = 0;
			countArray[1] = 0;
			countArray[2] = 0;
			for (int i=0;i< spList.size();i++){
				// getSpotType folds the raw data type into group 205 or 206; every other value
				// counts as ordinary.
				int type = getSpotType(spList.get(i).getTourDataType());
				MyApp.saveLog( i + " name=" +spList.get(i).getTourName() +" Type ="+type  + " spList.get(i).getTourType() =" + spList.get(i).getTourDataType() ,"getAllSpotTypeCount.log");
				if (type == 205){
					countArray[2]++;	// 自定义
				}else	if (type == 206){
					countArray[1]++;	// 周边
				}else{
					countArray[0]++;	// 普通
				}
			}
			MyApp.saveLog("countArray=" + countArray[0] +" "+countArray[1] + " "+countArray[2]+ " ","getAllSpotTypeCount.log");
		}
		return countArray;
	}

	/**
	 * Maps data types 106, 107, 301, 302 and 303 to group 205, and 103, 104, 105, 304 and 305 to
	 * group 206; any other type is returned unchanged, so 205 and 206 also map to themselves.
	 */
	public static int getSpotType(int type){
		if (type == 106 ||
				type == 107	||
				type == 301 ||
				type == 302 ||
				type == 303 ){
			type = 205;
		}else if (type == 103 ||
				type == 104 ||
				type == 105 ||
				type == 304 ||
				type == 305){
			type = 206;
		}
		return type;
	}
	/**
	 * 查询这个类型的grid 是否打开。
	 */
	public static boolean checkSpotDataType(int type){
		// Only the two grouped types can be switched on: group 205 follows getShowCommodSpot,
		// group 206 follows getShowPeripherySpot, and every other type returns false.
		boolean bReturn = false;
		type = getSpotType(type);
		if (type == 205){
			bReturn = getShowCommodSpot();
		}else if (type == 206){
			bReturn = getShowPeripherySpot();
		}
		return bReturn;
	}

	/**
	 * Commits the flag and refreshes the cached value; isSetCommodSpot goes back to -1, so
	 * getShowCommodSpot rereads the preference on its next call.
	 */
	public static void setShowCommodSpot(boolean status) {
		SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean(SHOW_COMMOD_STATUS_TAG, status);
		// commit
		editor.commit();
		isShowCommonSpot = status;
		isSetCommodSpot = -1;
	}

	/**
	 * Cache for the flag; getShowCommodSpot overwrites it from preferences while isSetCommodSpot
	 * is negative.
	 */
	private static boolean isShowCommonSpot = true;

	public static boolean getShowCommodSpot() {
		// A missing key reads as true here, whereas initialShowSpots uses false as its default.
		if (isSetCommodSpot < 0) {
			// 读取。
			isShowCommonSpot = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE).getBoolean(SHOW_COMMOD_STATUS_TAG, true);
		}
		return isShowCommonSpot;
	}

	/**
	 * Same pattern as setShowCommodSpot for the periphery flag: commit, cache, and reset
	 * isSetPeripherySpot to -1 so the getter rereads.
	 */
	public static void setShowPeripherySpot(boolean status) {
		Log.v("commonsetting","setShowPeripherySpot status = " + status);
		SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean(SHOW_PERIPHERY_STATUS_TAG, status);
		// commit
		editor.commit();
		isShowPeripherySpot = status;
		isSetPeripherySpot = -1;
	}

	private static boolean isShowPeripherySpot = true;

	public static boolean getShowPeripherySpot() {
		// While isSetPeripherySpot is negative each call rereads the preference, with true as the
		// default for a missing key.
		if (isSetPeripherySpot < 0) {
			// 读取。
			isShowPeripherySpot = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE).getBoolean(SHOW_PERIPHERY_STATUS_TAG, true);
		}
		return isShowPeripherySpot;
	}

	private static final String Last_Location_Map = "Last_Location_Map";
	/**
	 * -2 means not loaded yet; -1 is the stored default when no map type has been saved.
	 */
	private static int lastMap = -2;

	public static int getAppLastMap() {
		if (lastMap == -2) {
			lastMap = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE).getInt(Last_Location_Map, -1);
		}
		return lastMap;
	}

	/**
	 * Commits the type and updates the cache, so getAppLastMap no longer reads preferences.
	 */
	public static void setAppLastMap(int type) {
		SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt(Last_Location_Map, type);
		// commit
		editor.commit();
		lastMap = type;
	}

	/**
	 * Sets the in-memory auto-play flag and, only when bSetSharedPref is true, persists it under
	 * SCENE_AUTO_PLAY_STATUS_TAG; strFrom only tags the log with the caller.
	 */
	public static void setAppAutoPlay(boolean status, boolean bSetSharedPref, String strFrom) {
		MyApp.saveLog("setAppAutoPlay status=" + status, "BcImageActivity.log");
		GlobalParam.isAutoPlay = status;
		MyApp.saveLog(strFrom + " setAppAutoPlay status = " + status + " " + bSetSharedPref, "getAppAutoPlay.log");
		if (bSetSharedPref) {
			SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putBoolean("SCENE_AUTO_PLAY_STATUS_TAG", status);
			// commit
			editor.commit();
		}
		// Setting isSetAutoPlay to 0 stops getAppAutoPlay from rereading the preference, so an
		// unpersisted value still wins for the rest of the process.
		isSetAutoPlay = 0;
	}

	public static boolean getAppAutoPlay() {
		// Until setAppAutoPlay has run, each call rereads the preference with default true.
		if (isSetAutoPlay < 0) {
			// 读取。
			GlobalParam.isAutoPlay = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE).getBoolean("SCENE_AUTO_PLAY_STATUS_TAG", true);
		}
		return isAutoPlay;
	}

	/**
	 * Tells a saved choice apart from the default: true only if the key exists, whatever its
	 * value.
	 */
	public static boolean isAppAutoPlaySet() {
		boolean bIsSet = false;
		bIsSet = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE).contains("SCENE_AUTO_PLAY_STATUS_TAG");
		return bIsSet;
	}

	/**
	 * Values parsed from the id tag of main.xml by readSceneMain; -1 means unread or absent, which
	 * makes each getter retry the read. In world mode the read is skipped, so they stay -1.
	 */
	private static int AppMainFileNumCode = -1;
	private static int AppMainAudioFileNumCode = -1;
	private static int AppMainVersionCode = -1;
	private static int AppMainSceneType = -1;
	private static int AppMainSceneId = -1;
	private static boolean AppMainConfigRead = false;

	public int getAppMainFileNumCode() {
		if (AppMainFileNumCode < 0) {
			readSceneMain();
		}
		return AppMainFileNumCode;
	}

	public int getAppMainAudioFileNumCode() {
		if (AppMainAudioFileNumCode < 0) {
			readSceneMain();
		}
		return AppMainAudioFileNumCode;
	}

	public int getAppMainVersionCode() {
		if (AppMainVersionCode < 0) {
			readSceneMain();
		}
		return AppMainVersionCode;
	}


	public int getAppMainSceneId() {
		if (AppMainSceneId < 0) {
			readSceneMain();
		}
		return AppMainSceneId;
	}

	public int getAppMainTourId() {
		if (AppMainSceneId < 0 || AppMainSceneType < 0) {
			readSceneMain();
		}
		// getTourDataId combines the type and id into one tour id; both come from the same
		// readSceneMain pass.
		return TourDataTool.getTourDataId(AppMainSceneType, AppMainSceneId);
	}

	/**
	 * Only scene objects can match, by their scene id against the main scene id; a city main
	 * object never matches here.
	 */
	public boolean isMainObject(ITourData iTData) {
		if (iTData instanceof SceneObject) {
			SceneObject soTmp = (SceneObject) iTData;
			if (soTmp.getId() == getAppMainSceneId()) {
				return true;
			}
		}

		return false;
	}

	public int getAppMainSceneType() {
		// The first call also loads cfg.xml and recommend.xml once, guarded by AppMainConfigRead,
		// even when the type was already known from another getter.
		if (AppMainSceneType < 0 || !AppMainConfigRead) {
			if (AppMainSceneType < 0) {
				readSceneMain();
			}
			readSceneMainConfig();
			readRecommendConfig();
			AppMainConfigRead = true;
		}
		return AppMainSceneType;
	}

	/**
	 * Returns the text of the first element with this tag, or an empty string when doc is null or
	 * the tag is absent.
	 */
	public static String getXmlTag(Document doc, String tag) {
		String info = "";
		if (doc != null) {
			NodeList nodeList = doc.getElementsByTagName(tag);
			if (nodeList.getLength() > 0) {
				info = nodeList.item(0).getFirstChild().getNodeValue();
			}
		}
		return info;
	}

	/**
	 * 999 marks an unset center, outside any valid latitude or longitude, and AppMainMapZoom uses
	 * -1; readSceneMainConfig fills all three.
	 */
	public static double AppMainCenterLat = 999;
	public static double AppMainCenterLng = 999;
	public static float AppMainMapZoom = -1;

	public static String recommendAppPackageName = "";
	public static String recommendAppName = "";
	public static String recommendAppDescription = "";

	/**
	 * In single mode, reads the package name, display name and description of a recommended app
	 * from the recommend.xml asset; any failure is logged and leaves the previous values.
	 */
	private void readRecommendConfig() {
		if (GlobalParam.getCurrentAppType() != GlobalParam.App_Type_World_Mode) {// 单机
			InputStream in = null;
			try {
				in = MyApp.getInstance().getAssets().open("recommend.xml");
				if (in != null) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(in);
					recommendAppPackageName = getXmlTag(doc, "pkg_name");
					recommendAppName = getXmlTag(doc, "name");
					// The description stores line breaks as #*#, which become CRLF here.
					recommendAppDescription = getXmlTag(doc, "description").replace("#*#", "\r\n");

					Log.e("test", "readRecommendConfig name " + recommendAppName + " recommendAppPackageName " + recommendAppPackageName
							+ " description " + recommendAppDescription);
					in.close();
				}
			} catch (Exception ef) {
				ef.printStackTrace();
			}
		}
	}

	/**
	 * In single mode, reads the map center and zoom from the cfg.xml asset when it exists. A
	 * missing or unparsable value throws, is logged, and leaves the fields not yet assigned at
	 * their previous values.
	 */
	private void readSceneMainConfig() {
		if (GlobalParam.getCurrentAppType() != GlobalParam.App_Type_World_Mode) {// 单机
			boolean isLogFile = AssetsUtil.isAssetFileExist("cfg.xml");
			if (!isLogFile) {
				return;
			}
			Log.e("zzy", "readSceneMainConfig 0 ");
			InputStream in = null;
			try {
				Log.e("zzy", "readSceneMainConfig 1 ");
				in = MyApp.getInstance().getAssets().open("cfg.xml");
				Log.e("zzy", "readSceneMainConfig 2 ");
				if (in != null) {
					Log.e("zzy", "readSceneMainConfig 3 ");
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(in);
					String lat = getXmlTag(doc, "center_lat");
					String lng = getXmlTag(doc, "center_lng");
					String zoom = getXmlTag(doc, "zoom");
					Log.e("zzy", "readSceneMainConfig lat " + lat + " lng " + lng + " zoom " + zoom);
					AppMainCenterLat = Double.parseDouble(lat);
					AppMainCenterLng = Double.parseDouble(lng);
					AppMainMapZoom = Float.parseFloat(zoom);

					// Zoom is capped at 18, the same limit readMzcFile applies.
					if (AppMainMapZoom > 18f) {
						AppMainMapZoom = 18f;
					}
					in.close();
				}
			} catch (Exception ef) {
				ef.printStackTrace();
			}
		}
	}

	public void readMzcFile() {
		try {
			InputStream in = MyApp.getInstance().getAssets().open("mzc");
			InputStreamReader isr = new InputStreamReader(in);
			BufferedReader reader = new BufferedReader(isr);// 每次读一行
			String str = null;
			while ((str = reader.readLine()) != null) {
				String[] ptData = str.split("=");
				if (ptData.length == 2) {
					int key = Integer.valueOf(ptData[0]);
					double val = Double.valueOf(ptData[1]);
					if (val > 18d) {
						val = 18d;
					}
					MapZoomCache.getInstance().addZoomNoSave(key, val);
					MapZoomCache.getInstance().addZoomToConfigCache(key, val);
				}
			}
			reader.close();
			isr.close();
			in.close();
		} catch (Exception ef) {
			ef.printStackTrace();
		}
	}

	/**
	 * In single mode, splits the id tag of the main.xml asset on underscores as
	 * type_id_version_fileCount with an optional fifth audio file count. Example: 2_15_3_40 gives
	 * type 2, id 15, version 3 and 40 files, leaving the audio count at -1. Fewer than four parts
	 * leaves every field unchanged.
	 */
	private void readSceneMain() {
		if (GlobalParam.getCurrentAppType() != GlobalParam.App_Type_World_Mode) {// 单机
			InputStream in = null;
			try {
				in = MyApp.getInstance().getAssets().open("main.xml");

				String[] list = FileHandler.parseByTagSingle(in, "id").split("_");
				if (list.length >= 4) {
					AppMainSceneType = DataLoad.getIntVal(list[0]);
					AppMainSceneId = DataLoad.getIntVal(list[1]);
					AppMainVersionCode = DataLoad.getIntVal(list[2]);
					AppMainFileNumCode = DataLoad.getIntVal(list[3]);

					if (list.length == 5) {
						AppMainAudioFileNumCode = DataLoad.getIntVal(list[4]);
					}
				}

				in.close();
			} catch (Exception ef) {
				ef.printStackTrace();
			}
		}
	}

	private static int AppVersionCode = -1;

	/**
	 * Both modes assign 0, so the value is 0 after the first call.
	 */
	public static int getAppVersionCode() {
		if (AppVersionCode < 0) {
			if (GlobalParam.getCurrentAppType() == GlobalParam.App_Type_World_Mode) {// 世界模式
				AppVersionCode = 0;
			} else {// 单机模式
				AppVersionCode = 0;
			}
		}
		return AppVersionCode;
	}

	private static String AppSearchKey = null;

	public static String getAppSearchKey() {
		// The null start value becomes an empty string on first use; no code in this class assigns
		// another key.
		if (AppSearchKey == null) {
			AppSearchKey = "";
		}
		return AppSearchKey;
	}

	public static boolean webviewLoadFinish = false;

	/**
	 * Orders spots by descending tour score: scores 3.5 and 4.0 compare as 1, so the 4.0 spot
	 * sorts first, and two zero scores compare equal.
	 */
	public class Sort implements Comparator<SpotPlace> {

		@Override
		public int compare(SpotPlace sp1, SpotPlace sp2) {
			int i = 0;
			if (sp1.getTourScore() != 0 || sp2.getTourScore() != 0) {
				double[] results1 = new double[1];
				results1[0] = sp1.getTourScore();
				double[] results2 = new double[1];
				results2[0] = sp2.getTourScore();
				if (results2[0] - results1[0] > 0) {
					i = 1;
				} else if (results2[0] - results1[0] < 0) {
					i = -1;
				} else
					i = 0;
			}
			return i;
		}
	}

	/**
	 * Returns the first tag with speech enabled; since addPointTag inserts at the front, that is
	 * the most recently added or replaced speaking tag. It iterates over a copy from
	 * getPointTagList.
	 */
	public PointTag getLastAutoPlayObject() {
		ArrayList<PointTag> list = GlobalParam.getInstance().getPointTagList();
		for (int i = 0; i < list.size(); i++) {
			PointTag tag = list.get(i);
			if (tag.getSpeechStatus()) {
				return tag;
			}
		}
		return null;
	}

	/**
	 * Shallow copy: callers can iterate or change the list without touching pointTagList, though
	 * the tags themselves are shared.
	 */
	public ArrayList<PointTag> getPointTagList() {
		ArrayList<PointTag> list = new ArrayList<PointTag>();
		for (int i = 0; i < pointTagList.size(); i++) {
			list.add(pointTagList.get(i));
		}
		return list;
	}

	public void clearPointTagList() {
		pointTagList.clear();
		SaveObjectData();
	}

	/**
	 * Clears the stored story key, its date and the in-memory key; getInstance calls this when the
	 * stored date is not today's.
	 */
	public static void clearCurrentStory() {
		SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putString("currentstorymd5", "");
		editor.putString("currentstorydate", "");
			// commit
			editor.commit();
			traceLineMd5_current = "";
		MyApp.saveLog(" clearCurrentStory traceLineMd5_current =  " + traceLineMd5_current , "CurrentStory.log");
	}

	/**
	 * Stores the story key and stamps it with getDateString of now, so getInstance can drop a
	 * story from another day; an empty key is stamped too.
	 */
	public static void setCurrentStory(String traceLineMd5) {
		traceLineMd5_current = traceLineMd5;
		MyApp.saveLog(" setCurrentStory traceLineMd5 =  " + traceLineMd5 , "CurrentStory.log");
		SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("currentstorymd5", traceLineMd5_current);
		Date date = new Date();
		String strDate = getDateString(date);
		MyApp.saveLog(" setCurrentStory strDate =  " + strDate, "CurrentStory.log");
		editor.putString("currentstorydate", strDate);
		editor.commit();
	}

	/**
	 * Joins getYear, getMonth and getDay with underscores; the same function produces both the
	 * stored stamp and the value compared with it in getInstance.
	 */
	private static String getDateString(Date date) {
		return date.getYear() + "_" + date.getMonth() + "_" + date.getDay();
	}

	/**
	 * An empty cache triggers a preference read. A 32-character key is checked against today's
	 * guide trace lines and cleared everywhere if no line matches, while keys of other lengths are
	 * returned unchecked.
	 */
	public static String getCurrentStory() {
		if (traceLineMd5_current.equals("")) {
			traceLineMd5_current = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE).getString("currentstorymd5", "");
			if (traceLineMd5_current.length() == 32) {
				TraceLine line = TraceCollection.getInstance().getTraceInfoForDay().getTodayGuideTraceLineNew(traceLineMd5_current);
				if (line == null) {
					setCurrentStory("");
					traceLineMd5_current = "";
				}

			}
		}
		MyApp.saveLog(" getCurrentStory traceLineMd5_current =  " + traceLineMd5_current, "CurrentStory.log");
		return traceLineMd5_current;
	}

	public static String getCurrentStoryDate() {
		return MyApp.getInstance().getSharedPreferences( "ifremind",Context.MODE_PRIVATE).getString("currentstorydate", "");
	}

	/**
	 * Rows of the publish list, each holding [column 0, id, type code], loaded by readPublishApp.
	 */
	private static List<String[]> publishapp = new ArrayList<String[]>();

	/**
	 * Reads tab-separated rows from outputencode.txt; only rows with exactly three columns are
	 * kept, trimmed, with the type words 城市 (city), 景区 (scenic area) and 国家 (country) replaced by
	 * 0, 2 and 1.
	 */
	public static void readPublishApp() {

		List<String> strList = AssetsUtil.readTxtArray("outputencode.txt", true);
		for (int i = 0; i < strList.size(); i++) {
			String[] strArray = strList.get(i).split("\\t");
			Log.e("test", "" + strArray.length);
			if (strArray.length == 3) {
				strArray[0] = strArray[0].trim();
				strArray[1] = strArray[1].trim();
				strArray[2] = strArray[2].trim();
				if (strArray[2].equals("城市")) {
					strArray[2] = "0";
				} else if (strArray[2].equals("景区")) {
					strArray[2] = "2";
				} else if (strArray[2].equals("国家")) {
					strArray[2] = "1";
				}

				publishapp.add(strArray);
			}
		}

	}

	/**
	 * Compares id and type as strings with columns 1 and 2, so id 15 and type 2 match a row whose
	 * columns read 15 and 景区. An empty list triggers a load first, so an empty file is read again
	 * on every call.
	 */
	public static boolean isPublishApp(int id, int type) {
		if (publishapp.size() == 0) {
			readPublishApp();
		}
		for (int i = 0; i < publishapp.size(); i++) {
			String[] strArray = publishapp.get(i);
			if (strArray[1].equals("" + id) && strArray[2].equals("" + type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes only the first tag with this id and saves; returns false when none matches.
	 */
	public boolean removeForId(int tourId) {
		for (int i = 0; i < pointTagList.size(); i++) {
			PointTag tmp = pointTagList.get(i);
			if (tmp.getTagId() == tourId) {
				pointTagList.remove(i);
				SaveObjectData();
				return true;
			}
		}

		return false;
	}

	/**
	 * Only the first tag with this parent and name decides: it is returned when speech is on and
	 * the flag for the current mode is set, in-scene in walk mode and out-of-scene otherwise.
	 * Every other case returns null without looking at later tags.
	 */
	public PointTag getPointTag(int parentId, String Name) {

		for (int i = 0; i < pointTagList.size(); i++) {
			PointTag pointTag = pointTagList.get(i);
			if (pointTag.getParentId() == parentId && pointTag.getPlayName().equals(Name)) {
				if (pointTagList.get(i).getSpeechStatus()) {
					MyApp.saveLog("getPointTag parentId= " + parentId + " not null", "LogPT.txt");
					MyApp.saveLog("getPointTag Name= " + Name + " not null", "LogPT.txt");
					MyApp.saveLog("isWalkMode()= " + isWalkMode(), "LogPT.txt");
					if (isWalkMode() && pointTagList.get(i).getInSceneSpeech()) {
						MyApp.saveLog("pointTagList.get(i) returned ", "LogPT.txt");
						return pointTagList.get(i);
					} else if (!isWalkMode() && pointTagList.get(i).getOutSceneSpeech()) {
						return pointTagList.get(i);
					}

				} else {
					MyApp.saveLog("getPointTag parentId= " + parentId + " null", "LogPT.txt");
				}
				return null;
			}
		}
		return null;
	}

	/**
	 * Every tag with this id gets a notification, unlike removeForId, which stops at the first;
	 * nothing is saved here.
	 */
	public void addPointTagNotification(int id) {
		for (int i = 0; i < pointTagList.size(); i++) {
			if (pointTagList.get(i).getTagId() == id) {
				pointTagList.get(i).addNotification();
			}
		}
	}

	/**
	 * Accepts tour data or a ComplexObject; a complex object leads to a tag only when it is entry
	 * 0 of its cached tour data, and any other object type is ignored.
	 */
	public void addPointTagByTourData(Object playObject, int playMode) {
		if (playObject != null) {
			if (playObject instanceof ITourData) {
				// 直接调用
				ITourData td = (ITourData) playObject;
				if (td != null) {
					addPointTagByTourData(td, playMode, "addPointTagByTourData 1");
				}
			} else if (playObject instanceof ComplexObject) {
				ComplexObject obj = (ComplexObject) playObject;
				if (obj != null) {
					int tourId = obj.getTourId();
					ITourData td = TourDataTool.getTourDataCacheForId(tourId);
					if (td != null) {
						TourDataBase base = (TourDataBase) td;
						if (base.getComplexObjectIndex(obj) == 0) {
							addPointTagByTourData(td, playMode, "addPointTagByTourData 2");
						}
					}
				}
			}
		}
	}

	/**
	 * Builds a tag for the tour and hands it to addPointTag, which decides whether it replaces an
	 * existing one. playMode 1 enables speech and any other mode disables it; tour types 2, 3 and
	 * 0 map to object types 2, 1 and 3, and other types leave the object type as createPointTag
	 * made it.
	 */
	public void addPointTagByTourData(ITourData td, int playMode, String strFrom) {
		if (td != null) {
			MyApp.saveLog("", "");
			MyApp.saveLog("addPointTagByTourData called and strFrom=" + strFrom, "logtts.txt");
			PointTag mPointTag = PointTag.createPointTag(td.getTourId(), td.getTourName(), true);
			mPointTag.setTourScore(td.getTourScore());
			if (playMode == 1) {
				mPointTag.setSpeechStatus(true);
			} else {
				mPointTag.setSpeechStatus(false);
			}
			if (td.getTourType() == 2) {// 景区
				mPointTag.setObjectType(2);
			} else if (td.getTourType() == 3) {// 景点
				mPointTag.setObjectType(1);
			} else if (td.getTourType() == 0) {// 城市
				mPointTag.setObjectType(3);
			}
			this.addPointTag(mPointTag, strFrom);
		}
	}

	/**
	 * Adds or updates the tag for a tour, keeping the newest tags at the front of pointTagList.
	 * Tags whose tour has no complete data are dropped. Parent id and name always come from the
	 * complete data, which is what getPointTag matches on.
	 */
	public void addPointTag(PointTag tagIn, String strFrom) {
		PointTag tag = tagIn;
		MyApp.saveLog("1 addPointTag strFrom=" + strFrom, "LogPT.txt");
		ITourData itData = TourDataTool.getCompleteTourDataForId(tag.getTagId());
		MyApp.saveLog("2 addPointTag strFrom=" + strFrom, "LogPT.txt");
		if (itData == null) {
			MyApp.saveLog("itData is null", "LogPT.txt");
			return;
		} else {
			MyApp.saveLog("addPointTag strFrom=" + strFrom, "LogPT.txt");
		}

		tag.setParentId(itData.getParentId());
		tag.setPlayName(itData.getTourName());
		if (tag != null) {
			MyApp.saveLog("addPointTag getPlayName=" + tagIn.getPlayName(), "LogPT.txt");
			MyApp.saveLog("addPointTag setParentId=" + tagIn.getParentId(), "LogPT.txt");
			// Out-of-scene speech is always enabled; in-scene speech is enabled in walk mode or
			// for anything that is not a scene, so a scene tag created outside walk mode only
			// speaks outside.
			tag.setOutSceneSpeech(true);
			if (isWalkMode()) {
				MyApp.saveLog("addPointTag isWalkMode() true set tag.setInSceneSpeech(true) ", "LogPT.txt");
				tag.setInSceneSpeech(true);
			} else if (itData.getTourType() != DefinitionAdv.SCENE) {
				/* 不是景区 , 设置城内，外首标*/
				MyApp.saveLog("addPointTag 不是 Scene时候， set tag.setInSceneSpeech(true) ", "LogPT.txt");
				tag.setInSceneSpeech(true);
			}
			// For a spot, a request made within 1.5 times its radius counts as already announced.
			// Example with radius 100 m: at 140 m a notification is added, at 160 m none is.
			if (itData.getTourType() == 3) {
				com.alnora.gzhgspb.data.SpotPlace sp = (com.alnora.gzhgspb.data.SpotPlace) itData;
				double dRadius = sp.getTourRadius();
				double dDistance = sp.getToSelfDistance(GlobalParam.getInstance().getLocationRough().getLatitude(),
						GlobalParam.getInstance().getLocationRough().getLongitude());

				MyApp.saveLog("addPointTag 景点里面吗？  dRadius = " + dRadius, "LogPT.txt");
				MyApp.saveLog("addPointTag 景点里面吗？  dDistance = " + dDistance, "LogPT.txt");
				if (dDistance < dRadius * 1.5) {
					// 这样的话，以后就不要再叫接近景点了
					MyApp.saveLog("addPointTag 在景点里面或者很近叫的， 以后就不要再叫接近景点了 ", "LogPT.txt");
					tag.addNotification();
				} else {
					MyApp.saveLog("addPointTag 在景点外面叫的， 以后还要再叫 - 接近景点了 ", "LogPT.txt");
				}
			}
			// Looks for an existing tag with the same tour id; only the first match is considered.
			int index = -1;
			for (int i = 0; i < this.pointTagList.size(); i++) {
				if (pointTagList.get(i).getTagId() == tag.getTagId()) {
					index = i;
					MyApp.saveLog("pointTagList.get(i)= " + pointTagList.get(i).toString(), "LogPT.txt");
					break;
				}
			}
			MyApp.saveLog("tag= " + tag.toString(), "LogPT.txt");
			// A tour without a tag gets its new tag at the front of the list.
			if (index == -1) {
				// add new one
				MyApp.saveLog("addPointTag add new tag= " + tag.getTagId(), "LogPT.txt");
				this.pointTagList.add(0, tag);
			} else {
				// For an existing tag, a silent new tag changes nothing and returns without
				// saving. A speaking tag replaces the old one at the front when it allows in-scene
				// speech or the old one was silent; otherwise the old tag stays, but the timestamp
				// and save below still run.
				if (tag.getSpeechStatus() == false) {
					MyApp.saveLog("addPointTag replace 不用做了  tag= " + tag.getTagId(), "LogPT.txt");
					return;
				} else if (tag.getInSceneSpeech() == true || this.pointTagList.get(index).getSpeechStatus() == false) {
					// remove them all and add one

					pointTagList.remove(index);
					pointTagList.add(0, tag);
					MyApp.saveLog("addPointTag replace tag= " + tag.getTagId(), "LogPT.txt");
				}
			}
			// lastPTTimer dates the list; getInstance clears pointTagList on restore when this
			// time is not from today.
			lastPTTimer = System.currentTimeMillis();
			this.SaveObjectData();
		}
	}

	public static final int In_City_Status = 1000;
	public static final int Absent_City_Status = 1001;
	public static final int In_Scene_Status = 1002;

	/**
	 * Saved with the instance; getInstance compares it with today through isSameDate.
	 */
	private long lastPTTimer = 0;
	
	/**
	 * Five minutes, 300,000 ms: the freshness limit for both GPS and wifi fixes in the location
	 * checks.
	 */
	public static final int MaxFilterTimer = 5 * 60 * 1000;

	/**
	 * Passes the whole instance to SerializabelUtil under the key "GlobalParam"; failures are
	 * logged and swallowed. Only non-static, non-transient fields take part in Java serialization.
	 */
	public synchronized void SaveObjectData() {
		MyApp.saveLog("SaveObjectData pointTagList size =" + pointTagList.size(), "SaveObjectData.log");
		try {
			SerializabelUtil.SaveObject(DefinitionAdv.getMainfolder(), TAG, this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Only single-mode apps add onsite spots, to the main city or scene; world mode ignores the
	 * call, and a missing main object is logged.
	 */
	public void addNewSpotPlace(SpotPlace sp) {
		if (sp != null) {
			Log.e("test", "addNewSpotPlace " + sp.getId());
			if (GlobalParam.getCurrentAppType() != GlobalParam.App_Type_World_Mode) {
				ITourData td = MyApp.getInstance().getMainTourData("addNewSpotPlace");
				if (td != null) {
					if (td instanceof CityObject) {
						CityObject obj2 = (CityObject) td;
						obj2.addOnsiteSpot(sp);
					} else if (td instanceof SceneObject) {
						SceneObject obj2 = (SceneObject) td;
						obj2.addOnsiteSpot(sp);
					}
				} else {
					MyApp.saveLogAbsolute("addNewSpotPlace main null", "UncaughtExceptionHandler.txt");
				}
			}
		}
	}

	/**
	 * Searches all spots of the main object, type filter 0, by case-insensitive name and returns
	 * the first match or null.
	 */
	public SpotPlace getSpotPlaceForName(String name) {
		ArrayList<SpotPlace> spotList = getSpotPlaces(0);
		for (int i = 0; i < spotList.size(); i++) {
			if (spotList.get(i).getTourName().equalsIgnoreCase(name)) {
				return spotList.get(i);
			}
		}
		return null;
	}

	/**
	 * Same search as getSpotPlaceForName, matched on the spot's audio path instead of its name.
	 */
	public synchronized SpotPlace getSpotPlaceForUrl(String url) {
		ArrayList<SpotPlace> spotList = getSpotPlaces(0);
		for (int i = 0; i < spotList.size(); i++) {
			if (spotList.get(i).getSpotAudioPath().equalsIgnoreCase(url)) {
				return spotList.get(i);
			}
		}
		return null;
	}

	/**
	 * Creates the singleton under the class lock. The first call tries to restore the saved
	 * instance; on success it drops the current story when its stored date is not today's and
	 * clears pointTagList when lastPTTimer is from another day. Any failure during the restore is
	 * logged and a fresh instance is created instead.
	 */
	public static GlobalParam getInstance() {
		synchronized (GlobalParam.class) {
			if (GlobalParam.instance == null) {
				try {
					Object obj = null;
					// After deserialization, transient fields such as amapWifiInfo are null and
					// lastAccuracy is 0; getAmapWifiInfo recreates the wifi info on demand.
					obj = SerializabelUtil.ReadObject(DefinitionAdv.getMainfolder(), TAG);
					MyApp.saveLog("getInstance called", "atrace.log");
					if (obj != null) {
						GlobalParam.instance = (GlobalParam) obj;
						GlobalParam instance = GlobalParam.instance;
						// getCurrentStory here also loads and validates the story key before its
						// date is compared.
						MyApp.saveLog("getInstance  instance.getCurrentStory()" + getCurrentStory(), "CurrentStory.log");
						String strDateStory = getCurrentStoryDate();
						Date date = new Date();
						String strDateNow = getDateString(date);
						MyApp.saveLog("getInstance  strDateNow = " + strDateNow, "CurrentStory.log");
						MyApp.saveLog("getInstance  strDateStory = " + strDateStory, "CurrentStory.log");
						if (!strDateNow.equals(strDateStory)) {
							MyApp.saveLog("getInstance  instance.clearCurrentStory() called ", "atrace.log");
							GlobalParam.clearCurrentStory();
						}
						if (!isSameDate(GlobalParam.instance.lastPTTimer)) {
							GlobalParam.instance.pointTagList.clear();
						}
					}
				} catch (Exception ex) {
					Log.e("initApplication", "ex = " + ex.toString());
				}
			}

			// Reached with a null instance when nothing was saved or the restore failed.
			if (GlobalParam.instance == null) {
				GlobalParam.instance = new GlobalParam();
			}
		}
		return GlobalParam.instance;
	}

	/**
	 * Recent coordinates, newest at index 0, feeding the filter tuning in setFilterParas.
	 */
	private static ArrayList<GeoCoordinate> coordList = new ArrayList<GeoCoordinate>();

	public static void resetLastCoord() {
		if (coordList != null) {
			coordList.clear();
		}
	}

	/**
	 * Pushes a coordinate to the front; when the list already holds more than
	 * TracePointFilter.iMaxBuffer entries the oldest is removed first, so it keeps at most
	 * iMaxBuffer + 1. Null coordinates are ignored and do not advance the tuning counter.
	 */
	public static void addLastCoord(GeoCoordinate coord) {
		if (coord != null) {
			if (coordList.size() > TracePointFilter.iMaxBuffer) {
				coordList.remove(coordList.size() - 1);
			}
			coordList.add(0, coord);
			setFilterParas(coordList);
		}
	}

	// 每隔 iSetStep 次，按定位精度的中位值重设轨迹点过滤参数
	private static void setFilterParas(ArrayList<GeoCoordinate> list) {
		// The post-increment compares the old value, so with iSetStep 10 the retune runs on the
		// 12th call and on every 12th call after each reset.
		if (iCounter++ > iSetStep) {
			iCounter = 0;
			ArrayList<Integer> iList = new ArrayList<Integer>();
			for (int i = 0; i < list.size(); i++) {
				iList.add(list.get(i).getAccuracy());
			}
			Collections.sort(iList, new SortAccurary());
			// Takes the element at half the list's length after sorting with SortAccurary, so 12
			// accuracies give index 6; the clamps keep the index valid for a one-element list.
			int iIndex = (int) (iList.size() * dCutPct);
			if (iIndex < 0) {
				iIndex = 0;
			}
			if (iIndex >= iList.size()) {
				iIndex = iList.size() - 1;
			}
			// The gap is half the chosen accuracy, so 40 gives 20, and both values go to
			// TracePointFilter.
			double dGap = iList.get(iIndex) * 0.5;
			TracePointFilter.locationPoint_parameter_reset(iList.get(iIndex), dGap);
		}
	}

	/**
	 * Newest coordinate, or null when none was added since the last reset.
	 */
	public static GeoCoordinate getLastCoord() {
		if (coordList.size() < 1) {
			return null;
		}
		return coordList.get(0);
	}

	/**
	 * Whether the given time falls on the current date.
	 */
	public static boolean isSameDate(long lastParseTime) {
		// Both times are formatted with the same DateUtil.dateFormatter and compared as text, so
		// the result depends on which fields that format contains.
		String date = DateUtil.dateFormatter.format(new Date(System.currentTimeMillis()));
		String oldDate = DateUtil.dateFormatter.format(new Date(lastParseTime));
		MyApp.saveLog("isSameDate date " + date + "  oldDate " + oldDate, "globalparam.log");
		return date.equalsIgnoreCase(oldDate);
	}

	/**
	 * The raw GPS coordinate and its timestamp are read and written under the instance lock;
	 * locationReady_gps reads lastLat and lastLng directly.
	 */
	public synchronized double getLastLat() {
		return lastLat;
	}

	public synchronized void setLastLat(double lastLat) {
		Log.v("mylocation", "GlobalParam setLastLat called lastLat="+lastLat);
		this.lastLat = lastLat;
	}

	/**
	 * Zeroing both coordinates makes locationReady_gps fail until a new fix is stored.
	 */
	public synchronized void resetLastLocation(){
		this.setLastLat(0);
		this.setLastLng(0);
	}

	public synchronized double getLastLng() {
		return lastLng;
	}

	public synchronized void setLastLng(double lastLng) {
		this.lastLng = lastLng;
	}

	public synchronized long getLastTimer() {
		return lastTimer;
	}

	public synchronized void setLastTimer(long lastTimer) {
		this.lastTimer = lastTimer;
	}

	/**
	 * Sends a broadcast whose action is the package name, so receivers registered for that action
	 * learn of a change.
	 */
	public void changeEvent() {
		Intent mIntent = new Intent(MyApp.getInstance().getPackageName());
		MyApp.getInstance().sendBroadcast(mIntent);
	}

	public float getLastMapZoom() {
		return lastMapZoom;
	}

	public synchronized void setLastMapZoom(float lastMapZoom) {
		this.lastMapZoom = lastMapZoom;
	}

	public double getLastUseLat() {
		return lastUseLat;
	}

	public synchronized void setLastUseLat(double lastUseLat) {
		this.lastUseLat = lastUseLat;
	}

	public double getLastUseLng() {
		return lastUseLng;
	}

	public synchronized void setLastUseLng(double lastUseLng) {
		this.lastUseLng = lastUseLng;
	}

	public int getLastMapType() {
		return lastMapType;
	}

	public void setLastMapType(int lastMapType) {
		this.lastMapType = lastMapType;
	}

	public int getLastAccuracy() {
		// An accuracy older than one hour, 3,600,000 ms after lastTimer, is reset to 0 and
		// reported as 0.
		if (System.currentTimeMillis() - lastTimer > 3600 * 1000) {
			lastAccuracy = 0;
		}
		return lastAccuracy;
	}

	public void setLastAccuracy(int lastAccuracy) {
		this.lastAccuracy = lastAccuracy;
	}

	public int getLastLocationType() {
		return lastLocationType;
	}

	public void setLastLocationType(int lastLocationType) {
		this.lastLocationType = lastLocationType;
	}

	/**
	 * Hand-built JSON of the last used map view, such as
	 * {"lat":10.5,"lng":20.5,"type":2,"zoom":15.0}; before any view is stored the 999 sentinels
	 * appear as they are.
	 */
	public String getMapCacheParam() {
		String info = "{\"lat\":" + this.getLastUseLat() + ",\"lng\":" + getLastUseLng() + ",\"type\":" + getLastMapType() + ",\"zoom\":" + getLastMapZoom()
				+ "}";
		return info;
	}

	public synchronized long getLastGpsTimer() {
		return lastGpsTimer;
	}

	public synchronized void setLastGpsTimer(long lastGpsTimer) {
		this.lastGpsTimer = lastGpsTimer;
	}

	public static final int Upload_Enter_Soft = 0;
	public static final int Upload_Enter_Guide = 1;
	public static final int Upload_Exit_Soft = 2;
	public static final int Upload_Open_Gps = 3;
	public static final int Upload_Analog_Guide = 4;
	public static final int Upload_Start_Analog_Guide = 5;
	public static final int Upload_Foot_List = 6;
	public static final int Upload_Foot_Info = 7;
	public static final int Upload_Foot_Share = 8;
	public static final int Upload_Enter_Correction = 9;
	public static final int Upload_Correction_Ok = 10;
	public static final int Upload_Enter_Spot_List = 11;
	public static final int Upload_Enter_Spot_Details = 12;
	public static final int Upload_Set_GPS_RETURN = 13;

	/**
	 * setFilterParas retunes after iSetStep calls and picks the accuracy at fraction dCutPct of
	 * the sorted list.
	 */
	private static int iSetStep = 10;
	private static int iCounter = 0;
	private static double dCutPct = 0.5;
	private static GeoCoordinate sceneSouthWestCoord = null;
	private static GeoCoordinate sceneCenterCoord = null;

	public static final int MaxGPSTimeOut = 30 * 1000;

	private double lastLat = 0;
	private double lastLng = 0;
	private long lastTimer = 0;
	private long lastGpsTimer = 0;

	private float lastMapZoom = 0;
	/**
	 * 999 marks a map center that has not been stored yet.
	 */
	private double lastUseLat = 999;
	private double lastUseLng = 999;
	private long lastCacheTimer = 0;

	private int lastMapType = 2;
	/**
	 * transient: a restored instance starts at 0 and waits for a new fix.
	 */
	private transient int lastAccuracy = 0;
	private int lastLocationType = 1;
	public List<SearchResultObject> searchBank = new ArrayList<SearchResultObject>();

	public int lastTourLineTourID = -1;
	private String lastTourLineName = "";
	private boolean AbsentCityPlayStatus = false;

	/**
	 * Point tags, newest first; persisted with the instance and cleared on restore when
	 * lastPTTimer is not from today.
	 */
	public ArrayList<PointTag> pointTagList = new ArrayList<PointTag>();

	/**
	 * transient: null after deserialization and recreated by getAmapWifiInfo.
	 */
	private transient AmapWifiInfo amapWifiInfo = new AmapWifiInfo();

	public ArrayList<Long> delCameraInfo = new ArrayList<Long>();

	/**
	 * Scale values indexed by 18 - zoom in getMapScale, so zoom 18 maps to 20 and zoom 0 to
	 * 10000000.
	 */
	public static final int[] SCALE = new int[] { 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 25000, 50000, 100000, 200000, 500000, 1000000,
			2000000, 5000000, 10000000 };

	/**
	 * distArray and zoomArray are parallel, 17 entries each: getMinZoom pairs each distance limit
	 * with the zoom at the same index.
	 */
	static float[] distArray = new float[] { 25f, 50f, 100f, 250f, 500f, 1000f, 2500f, 5000f, 10000f, 12500f, 25000f, 50000f, 100000f, 250000f, 500000f,
			1000000f, 2500000f };

	static int[] zoomArray = { 18, 17, 16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2 };

	/**
	 * Estimates a zoom for a width from a fixed anchor per width range, lowering the zoom by one
	 * for each doubling of width. Example: below 20000 the anchor is 4600 at zoom 14, so 9200
	 * gives 14 - 1 = 13 and 2300 gives 15.
	 */
	public static float compMinZoomByWidth(double lat, double dWidth) {
		if(listArray.size()==0){
			listArray = getMapData();
		}
		double dWidth0,dZoom0;
		if(dWidth<20000){
			dWidth0 = 4600.0;
			dZoom0 = 14.0;
		}else if(dWidth<1000000){
			dWidth0 = 258000.0;
			dZoom0 = 8.6555;
		}else{
			dWidth0 = 5045000.0;
			dZoom0 = 4.406;
		}
		double dRate = dWidth/dWidth0;
		double x = Math.log(dRate)/ Math.log(2);
		System.out.println("dRate="+dRate);
		System.out.println("x="+x);
		// Widths far below the anchor give a large zoom, which is held at 17; 500 gives about 17.2
		// before the cap.
		float val = (float) Math.min(dZoom0-x,17);
		MyApp.saveLog(MyApp.getTimeShort() + " compMinZoomByWidth "+dWidth+"  val="+val,"newMapLog.txt");
		return val;
	}

	public static List<double[]> listArray = new ArrayList<>();

	/**
	 * Returns a new list of seven fixed value pairs on each call; compMinZoomByWidth loads it into
	 * listArray when that is empty.
	 */
	public static List<double[]> getMapData(){
		List<double[]> listArray = new ArrayList<>();
		listArray.add(new double[]{1013.200566,67.394179});
		listArray.add(new double[]{1700.0,38});
		listArray.add(new double[]{2070.711795,20.297819});
		listArray.add(new double[]{2208.814166,-5.975083});
		listArray.add(new double[]{1933.133286,-30.108444});
		listArray.add(new double[]{1268.194896,-51.561216});
		listArray.add(new double[]{570.0882857,-74.787745});

		return listArray;
	}

	/**
	 * Finds the first distance limit above density and adds a fraction of up to 2 to its zoom.
	 * Example: 300 first falls below 500, zoom 14, giving 14 + 200 / 250 = 14.8. A density at or
	 * beyond 2500000 returns 1.
	 */
	public static float getMinZoom(int density) {
		for (int i = 0; i < distArray.length; i++) {
			if (density < distArray[i]) {
				return zoomArray[i] + (distArray[i] - density) / (distArray[i] / 2);
			}
		}
		return 1;
	}

	/**
	 * Distance in whole metres from the rough location to the point, or -1 when no fresh fix
	 * exists or the fix sits at (0, 0).
	 */
	public int getToDistNew(double lat, double lng) {

		int dist = -1;
		if (GlobalParam.getInstance().locationReady_rough()) {
			double mLat = GlobalParam.getInstance().getLocationRough().getLatitude();
			double mLng = GlobalParam.getInstance().getLocationRough().getLongitude();
			if (!(Math.abs(mLat) < 0.00001 && Math.abs(mLng) < 0.00001)) {
				float[] results = new float[1];
				Location.distanceBetween(mLat, mLng, lat, lng, results);
				double distance = results[0];
				MyApp.saveLog("---> distance=" + distance, "getToDistNew.log");
				MyApp.saveLog("---> spot lat=" + lat + " lng=" + lng, "getToDistNew.log");
				MyApp.saveLog("---> my mLat=" + mLat + " mLng=" + mLng, "getToDistNew.log");
				dist = (int) distance;
			}
		}
		return dist;
	}

	/**
	 * Gives each distinct name pair a stable id for this process: the position of the MD5 of
	 * spotName + markerName in newSpotList, plus 1000. Example: the first pair gets 1000, a second
	 * distinct pair 1001, and repeating the first returns 1000 again.
	 */
	public static int getNewSpotId(String spotName, String markerName) {
		Log.e("test", "getNewSpotIdID：" + markerName + " spotName: " + spotName);
		String md5 = com.alnora.gzhgspb.happytour.utils.MD5Util.getStringMd5(spotName + markerName);
		int index = newSpotList.indexOf(md5);
		if (index == -1) {
			newSpotList.add(md5);
			index = newSpotList.size() - 1;
			Log.e("test", "生成标注分组ID：" + (index + 1000) + " md5: " + md5);
		}
		return 1000 + index;
	}

	public String getLastTourLineName() {
		return lastTourLineName;
	}

	public synchronized void setLastTourLineName(String lastTourLineName) {
		this.lastTourLineName = lastTourLineName;
	}

	public synchronized long getLastCacheTimer() {
		return lastCacheTimer;
	}

	public synchronized void setLastCacheTimer(long lastCacheTimer) {
		this.lastCacheTimer = lastCacheTimer;
	}

	public boolean isAbsentCityPlayStatus() {
		return AbsentCityPlayStatus;
	}

	public void setAbsentCityPlayStatus(boolean absentCityPlayStatus) {
		AbsentCityPlayStatus = absentCityPlayStatus;
	}

	/**
	 * Same rough location as getLocationRough, but null instead of a coordinate within 0.01
	 * degrees of zero.
	 */
	public GeoCoordinate getLastLocation() {
		GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
		if (Math.abs(coord.getLatitude()) < 0.01 || Math.abs(coord.getLongitude()) < 0.01) {
			coord = null;
		}
		return coord;
	}

	/**
	 * Prefers the GPS fix, with its accuracy, when locationReady_gps accepts it; otherwise takes
	 * the wifi fix if it is younger than MaxFilterTimer, and returns (0, 0) when neither is fresh.
	 * Callers test for that zero coordinate rather than for null.
	 */
	public GeoCoordinate getLocationRough() {
		GeoCoordinate coord ;
		MyApp.saveLog("locationReady_gps() called ","locationset.log");
		boolean isGps = locationReady_gps();// gps定位是否成功。
		MyApp.saveLog("locationReady_gps() called isGps="+isGps,"locationset.log");
		if(isGps){
			coord = new GeoCoordinate(getLastLat(), getLastLng());
			coord.setAccuracy(getLastAccuracy());
			MyApp.saveLog("locationReady_gps() called 　"
					+coord.getLatitude()+"　"+coord.getLongitude()+"　"+coord.getAccuracy(),"locationset.log");
		}else{
			AmapWifiInfo mAmapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo("getLocationRough()");
			if(mAmapWifiInfo==null){
				MyApp.saveLog("mAmapWifiInfo mAmapWifiInfo == null","locationset.log");
				coord = new GeoCoordinate(0, 0);
			}else{
				MyApp.saveLog("mAmapWifiInfo mAmapWifiInfo.getLastTimer()="+mAmapWifiInfo.getLastTimer()
								+" mAmapWifiInfo.getLat()="+mAmapWifiInfo.getLat(),
						"locationset.log");
				long tmpTimerNow = System.currentTimeMillis();
				if (tmpTimerNow - mAmapWifiInfo.getLastTimer() < GlobalParam.MaxFilterTimer) {
					coord = new GeoCoordinate(mAmapWifiInfo.getLat(), mAmapWifiInfo.getLng());
					coord.setAccuracy(mAmapWifiInfo.getAccuracy());
					MyApp.saveLog("locationReady_wifi called 　"+coord.getLatitude()+"　"+coord.getLongitude()
							+"　"+coord.getAccuracy(),"locationset.log");
				} else {
					MyApp.saveLog("没有办法了， 给个 0 0","locationset.log");
					coord = new GeoCoordinate(0, 0);
				}
			}
		}
		return coord;
	}

	/**
	 * Same decision as getLocationRough without building a coordinate: a fresh GPS fix or a wifi
	 * fix younger than MaxFilterTimer.
	 */
	public boolean locationReady_rough() {
		// 粗略定位
		boolean isGps = locationReady_gps();// gps定位是否成功。
		if(!isGps){
			AmapWifiInfo mAmapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo("locationReady_rough");
			if(mAmapWifiInfo==null){
				return false;
			}else{
				long tmpTimerNow = System.currentTimeMillis();
				if (tmpTimerNow - mAmapWifiInfo.getLastTimer() < GlobalParam.MaxFilterTimer) {
					return true;
				}else{
					return false;
				}
			}
		}else{
			return true;
		}
	}


	/**
	 * Zeroing lastTimer makes the GPS fix stale, and dropping the wifi info makes the next
	 * getAmapWifiInfo start from a new object.
	 */
	public void resetLocationParam(){
		lastTimer = 0;
		amapWifiInfo = null;
	}

	/**
	 * A GPS fix counts only if lastTimer is at most five minutes old and both coordinates are at
	 * least 0.1 degrees from zero, a wider zero band than the 0.01 used elsewhere.
	 */
	public boolean locationReady_gps() {
		long tmpTimer = System.currentTimeMillis();
		MyApp.saveLog("locationReady_gps ready called "+lastTimer,"locationset.log");
		if (tmpTimer - lastTimer >  GlobalParam.MaxFilterTimer) {
			MyApp.saveLog("location ready called false 1","locationset.log");
			return false;
		} else if (Math.abs(lastLat) < 0.1 || Math.abs(lastLng) < 0.1) {
			MyApp.saveLog("location ready called false 2","locationset.log");
			return false;

		} else {
			MyApp.saveLog("location ready called true","locationset.log");
			return true;
		}
	}

	/**
	 * A missing object is replaced by a new AmapWifiInfo before returning; strFrom only tags the
	 * log.
	 */
	public AmapWifiInfo getAmapWifiInfo(String strFrom) {
		MyApp.saveLog("getAmapWifiInfo called strFrom=" + strFrom, "locationset.log");
		if (amapWifiInfo == null) {
			MyApp.saveLog("amapWifiInfo==null ", "locationset.log");
			amapWifiInfo = new AmapWifiInfo();
		} else {
			MyApp.saveLog("getAmapWifiInfo amapWifiInfo.getLat()=" + amapWifiInfo.getLat(), "locationset.log");
		}
		return amapWifiInfo;
	}

	/**
	 * null is accepted and stored; the next getAmapWifiInfo then creates a new object.
	 */
	public void setAmapWifiInfo(AmapWifiInfo amapWifiInfo, String strFrom) {
		MyApp.saveLog("setAmapWifiInfo called strFrom=" + strFrom, "locationset.log");
		if (amapWifiInfo != null) {
			MyApp.saveLog("setAmapWifiInfo amapWifiInfo.getLat()=" + amapWifiInfo.getLat(), "locationset.log");
		} else {
			MyApp.saveLog("setAmapWifiInfo is null", "locationset.log");
		}
		this.amapWifiInfo = amapWifiInfo;
	}

	/**
	 * Reads one serialized object from filePath/fileName and returns null on any read or class
	 * error.
	 */
	public Object getObject(String filePath, String fileName) {
		Object object = null;
		File file = new File(filePath + "/" + fileName);
		try {
			FileInputStream fileInputStream = new FileInputStream(file);
			ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
			object = objectInputStream.readObject();
			objectInputStream.close();
			fileInputStream.close();
		} catch (FileNotFoundException e) {
			// missing or unreadable files yield null
		} catch (StreamCorruptedException e) {
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		return object;
	}

	/**
	 * Overwrites the file with UTF-8 text; null content is written as a single space so the file
	 * is still created.
	 */
	public static void WriteFileForUtf_8(String context, String filePath) {
		if (context == null) {
			context = " ";
		}
		OutputStreamWriter out = null;
		try {
			out = new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8");
			out.write(context);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private boolean isChina = false;

	public boolean isChina() {
		return isChina;
	}

	public void setChina(boolean isChina) {
		Log.v("locationready", "setChina　＝　" + isChina);
		this.isChina = isChina;
	}

	public boolean isScenicAreaRecordFoots1() {
		return isScenicAreaRecordFoots;
	}

	/**
	 * Unlike most setters here, this one also saves the instance.
	 */
	public void setScenicAreaRecordFoots(boolean isScenicAreaRecordFoots) {
		this.isScenicAreaRecordFoots = isScenicAreaRecordFoots;
		SaveObjectData();
	}

	private boolean isScenicAreaRecordFoots = true;

	/**
	 * Uses the object given by TourDataTool's last selected type and id when MyApp can resolve it,
	 * otherwise the main scene from main.xml.
	 */
	public synchronized List<SpotPlace> getExploreSpotPlaces() {
		int selectType = TourDataTool.getLastSelectedSpotType();
		int selectId = TourDataTool.getLastSelectedSpotId();
		ITourData selectTd = MyApp.getInstance().getTourData(selectType, selectId);
		if (selectTd != null) {
			return getExploreSpotPlaces(selectId, selectType);
		} else {
			return getExploreSpotPlaces(GlobalParam.getInstance().getAppMainSceneId(), GlobalParam.getInstance().getAppMainSceneType());
		}

	}

	/**
	 * getTourData takes the type first, the reverse of this method's parameters. Objects other
	 * than a city or scene give an empty list.
	 */
	public List<SpotPlace> getExploreSpotPlaces(int target_id, int object_type_id) {

		List<SpotPlace> tmp = new ArrayList<SpotPlace>();
		ITourData td = MyApp.getInstance().getTourData(object_type_id, target_id);
		if (td != null) {
			if (td instanceof CityObject) {
				CityObject co = (CityObject) td;
				tmp = co.getAllExploreSpotList();
			} else if (td instanceof SceneObject) {
				SceneObject so = (SceneObject) td;
				tmp = so.getAllExploreSpotList();
			}
		}
		return tmp;
	}



	/**
	 * index is the type filter for getSpotPlaces(id, tour_id); without a main object the result is
	 * empty.
	 */
	public synchronized ArrayList<SpotPlace> getSpotPlaces(int index) {
		ITourData itMain = MyApp.getInstance().getMainTourData("getSpotPlaces");
		if (itMain != null) {
			return getSpotPlaces(index, itMain.getTourId());
		}
		return new ArrayList<SpotPlace>();
	}

	/**
	 * Lists spot index entries with ids 0 to 99 as single-entry maps from the id text to its name.
	 */
	public ArrayList<Map<String, String>> gettypeFileter(int index){
		SpotIndexForTypeSeriable mSpotIndexForTypeSeriable = SpotIndexForTypeSeriable.getInstance();
		ArrayList<Map<String,String>> spotTypeFilters = new ArrayList<Map<String,String>>();

		for (int i=0 ;i<mSpotIndexForTypeSeriable.mSpotIndex.size() ;i++){
			if(mSpotIndexForTypeSeriable.mSpotIndex.get(i).getId() >= 0
					&& mSpotIndexForTypeSeriable.mSpotIndex.get(i).getId() <= 99){
			Map<String,String> typefilter = new HashMap<String,String>();
			typefilter.put(""+mSpotIndexForTypeSeriable.mSpotIndex.get(i).getId(),mSpotIndexForTypeSeriable.mSpotIndex.get(i).getName());
			spotTypeFilters.add(typefilter);
			}
		}
		return spotTypeFilters;
	}

	/**
	 * Filters the city or scene found by tour_id in allSpotCacheList: id 0 keeps every spot,
	 * another id below 1000 keeps spots whose tour type equals it, and 1000 or more returns all
	 * spots. Example: id 5 keeps only spots with tour type 5. Anything that is not a city or scene
	 * gives an empty list.
	 */
	public synchronized ArrayList<SpotPlace> getSpotPlaces(int id, int tour_id) {

		ArrayList<SpotPlace> tmp = new ArrayList<SpotPlace>();
		ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, tour_id);
		if (td != null) {
			if (td instanceof CityObject) {
				CityObject obj = (CityObject) td;
				// now we get all the spots in the city , we need to filter for
				// scenic spots.
				List<SpotPlace> dataSource = obj.getAllSpotList();
				if(id < 1000){
					for (int i = 0; i < dataSource.size(); i++) {
						if (dataSource.get(i).getTourType() == id || id == 0) {
							tmp.add(dataSource.get(i));
						}
					}
				}else{
					tmp.addAll(dataSource);
				}
			} else if (td instanceof SceneObject) {
				SceneObject obj = (SceneObject) td;
				// now we get all the spots in the scene , we need to filter for
				// scenic spots.
				List<SpotPlace> dataSource = obj.getAllSpotList();
				if(id < 1000){
				for (int i = 0; i < dataSource.size(); i++) {
					if (dataSource.get(i).getTourType() == id || id == 0 ) {
						tmp.add(dataSource.get(i));
					}
				}
				}else{
					tmp.addAll(obj.getAllSpotList());	// 自定义标注过滤
				}
			}
		}
		return tmp;
	}


	/**
	 * Returns index entries for the types the main object has, each marked with its saved check
	 * state from "cheselected", where an unsaved id counts as checked.
	 */
	public static List<Spotindex> getDisplaySpotindex(){
		List<Spotindex> list = new ArrayList<Spotindex>();
		com.alnora.gzhgspb.ForJson.SpotTypeClass.getInstance();
		com.alnora.gzhgspb.ForJson.SpotIndexForTypeSeriable mSpotIndexForTypeSeriable =com.alnora.gzhgspb.ForJson.SpotIndexForTypeSeriable.getInstance();
		SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("cheselected", Context.MODE_PRIVATE);
		// 获取当前场景的标注index；
		List<Integer> typeList = getSpotAllTypes();
		for (int i=0; i<  mSpotIndexForTypeSeriable.getmSpotindexSize();i++){
			Spotindex mSpotindex = mSpotIndexForTypeSeriable.getSpotindex(i);
			if(typeList.contains(mSpotindex.getId())){
				mSpotindex.setChecked(preferences.getBoolean(""+mSpotindex.getId(),true));
				list.add(mSpotindex);
			}
		}
		return  list;
	}

	/**
	 * All index ids whose saved check state is true; unsaved ids count as checked.
	 */
	public static List<Integer> getDisplaySpotType(){  // type
		List<Integer> typeList = new ArrayList<Integer>();
		com.alnora.gzhgspb.ForJson.SpotTypeClass.getInstance();
		com.alnora.gzhgspb.ForJson.SpotIndexForTypeSeriable mSpotIndexForTypeSeriable =com.alnora.gzhgspb.ForJson.SpotIndexForTypeSeriable.getInstance();
		SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("cheselected", Context.MODE_PRIVATE);
		for (int i=0; i<  mSpotIndexForTypeSeriable.getmSpotindexSize();i++){
			Spotindex mSpotindex = mSpotIndexForTypeSeriable.getSpotindex(i);
			if(preferences.getBoolean(""+mSpotindex.getId(),true)){
				typeList.add(mSpotindex.getId());
			}
		}
		return  typeList;
	}

	/**
	 * Builds {"Info":[{"id":"3"},...]} from ids saved as checked; here an unsaved id counts as
	 * unchecked, unlike getDisplaySpotType. With no checked id the result is {"Info":[]}.
	 */
	public static String getSpotTypeJson(){
		com.alnora.gzhgspb.ForJson.SpotTypeClass.getInstance();
		com.alnora.gzhgspb.ForJson.SpotIndexForTypeSeriable mSpotIndexForTypeSeriable =com.alnora.gzhgspb.ForJson.SpotIndexForTypeSeriable.getInstance();
		SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("cheselected", Context.MODE_PRIVATE);
		String info = "";
		String tmpjson = "";
		for (int i=0; i<  mSpotIndexForTypeSeriable.getmSpotindexSize();i++){
			Spotindex mSpotindex = mSpotIndexForTypeSeriable.getSpotindex(i);
			if(preferences.getBoolean(""+mSpotindex.getId(),false)){
				tmpjson +=",{\"id\":\""+mSpotindex.getId()+"\"}";
			}
		}
		// Any single entry is at least 11 characters, so the test passes whenever one id was
		// added, and the leading comma is cut off.
		if(tmpjson.length() >10){
			info = tmpjson.substring(1);
		}
		return "{\"Info\":["+info+"]}";
	}
	/**
	 * Saves one check state in "cheselected", keyed by the id's decimal text.
	 */
	public static void spotTypeSelected(Spotindex mSpotindex,boolean ischeck){
		SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("cheselected", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean(""+mSpotindex.getId(),ischeck);
		// commit
		editor.commit();
	}

	/**
	 * Resets the web check states, then marks and saves as checked every entry from
	 * getSpotIndexs(true) whose id lies in 0..99 and also appears in the full index. Saved states
	 * of other ids are left as they were.
	 */
	public static void initSpotTypeData(){
		com.alnora.gzhgspb.ForJson.SpotTypeClass mSpotTypeClass =com.alnora.gzhgspb.ForJson.SpotTypeClass.getInstance();
		mSpotTypeClass.resetallwebckeckstatiu(); //设置所有选项为没选择的状态
		ArrayList<Spotindex> webtypeselectlist =new ArrayList<Spotindex>();
		com.alnora.gzhgspb.ForJson.SpotIndexForTypeSeriable mSpotIndexForTypeSeriable = com.alnora.gzhgspb.ForJson.SpotIndexForTypeSeriable.getInstance();
		ArrayList<Spotindex> tmpList = mSpotIndexForTypeSeriable.getSpotIndexs(true);
		for (int i=0;i<tmpList.size();i++){
			Spotindex mSpotindex = tmpList.get(i);
			webtypeselectlist.add(mSpotindex);
		}
		for (int i=0; i<  mSpotIndexForTypeSeriable.getmSpotindexSize();i++){
			Spotindex mSpotindex = mSpotIndexForTypeSeriable.getSpotindex(i);
			if(mSpotindex.getId() >= 0 && mSpotindex.getId() <= 99){
				for(int m=0 ;m< webtypeselectlist.size();m++) {
					if (webtypeselectlist.get(m).getId() == mSpotindex.getId()) {
						webtypeselectlist.get(m).setChecked(true);
						spotTypeSelected(webtypeselectlist.get(m), true);
					}
				}
			}
		}
	}

	/**
	 * The marker is a folder created with FileUtil.createFolders when missing;
	 * getTourFilterMarkerStatus reports true only while it is absent.
	 */
	public static void createTourFilterMarker(String path){
		Log.e("test", "****创建导游标记...");
		if(!new File(path).exists()) {
			try {
				FileUtil.createFolders(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removes the marker so getTourFilterMarkerStatus turns true again; errors are logged.
	 */
	public static void deleteTourFilterMarker(String path){
		Log.e("test", "****删除导游标记...");
		if(new File(path).exists()) {
			try {
				new File(path).delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean getTourFilterMarkerStatus(String path){
		return !new File(path).exists();
	}

	/**
	 * Same inverted test for a fixed marker file in the foot folder: true while
	 * TourAutoPlayMarker.c does not exist.
	 */
	public static boolean getTourAutoPlayMarkerStatus(){
		return !new File(DefinitionAdv.getFootfolder()+"TourAutoPlayMarker.c").exists();
	}


	/**
	 * check the current location is in the area of your scene.
	 */
	public boolean isInActiveArea() {
		// No valid fix means false; otherwise the main city or scene decides through inScene, and
		// any other main object also gives false.
		boolean bReturn = false;
		GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
		MyApp.saveLog("我的位置 = " + coord.getLatitude() + "　" + coord.getLongitude(), "LogPT.txt");
		if (Math.abs(coord.getLatitude()) < 0.01 || Math.abs(coord.getLongitude()) < 0.01) {
			bReturn = false;
		}else{
			ITourData td = MyApp.getInstance().getMainTourData("isInObjectArea");
			if (td != null) {
				bReturn = false;
				if (GlobalParam.getInstance() != null) {
					if (td instanceof CityObject) {
						CityObject obj = (CityObject) td;
						bReturn = obj.inScene(coord);
					} else if (td instanceof SceneObject) {
						SceneObject obj = (SceneObject) td;
						bReturn = obj.inScene(coord);
					}
				}
			}
		}
		return bReturn;
	}


	/**
	 * 通过一个map zoom来的道美工的比例尺。
	 */
	public static double getMapScale(float zoom){
		// Interpolates linearly between neighbouring integer zooms: 16.5 lies between 100 at zoom
		// 16 and 50 at zoom 17, giving 100 - 50 × 0.5 = 75.
		int izoom = (int) zoom;
		float fzoom = zoom - izoom;
		int izoomVal = getMapScale(izoom);
		int izoomVal2 = getMapScale(izoom+1);
		double val = (double)izoomVal-(double)(izoomVal-izoomVal2)*fzoom;
		return val;
	}

	public static int getMapScale(int zoom) {
		// index = 19 - zoom - 1, so zooms 0 to 18 map onto SCALE and any other zoom returns -1.
		int index = SCALE.length - zoom - 1;
		if (index < 0 || index >= SCALE.length) {
			return -1;
		}
		return SCALE[index];
	}

	public void readOnsiteData() {
		// Scans the onsite folder tree and merges each onsite info file into the tour data.
		String baseFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH;
		getFiles(baseFolder);
	}

	/**
	 * Recurses into subfolders; files whose names end with SUMMERPALACE_RAW_OTHERINFO_FILE are
	 * parsed and all others ignored. A folder that listFiles cannot read yields null and is
	 * skipped.
	 */
	private void getFiles(String filePath) {
		File root = new File(filePath);
		File[] files = root.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					getFiles(file.getAbsolutePath());
				} else {
					if (file.getName().endsWith(DefinitionAdv.SUMMERPALACE_RAW_OTHERINFO_FILE)) {// 是否是rawotherinfo
						getOnsiteObject(file);
					}
				}
			}
		}
	}

	/**
	 * Parses one onsite JSON file into onsiteObject and merges it: an id found in the spot cache,
	 * or failing that in the explore cache, updates that spot, and otherwise a new non-local spot
	 * is created. The parent folder's name becomes the onsite name, and the result is added to
	 * tour data group 8.
	 */
	private void getOnsiteObject(File file) {
		if (file != null) {
			String json = FileUtil.readFileContext(file);
			Gson gson = new Gson();
			onsiteObject obj = null;
			try {
				obj = gson.fromJson(json, onsiteObject.class);
			} catch (Exception ef) {
				try {
					// A file that fails to parse is deleted, so later scans do not retry it.
					file.delete();	// 删除无法解析的数据文件
				}catch (Exception ef2){

				}
				ef.printStackTrace();
			}
			if (obj != null) {
				SpotPlace mSpotPlace = null;
				boolean isExploreSpot = false;
				// -1 marks an onsite entry without an id, which always takes the creation branch.
				if (obj.id != -1) {
					int i = obj.id + 200000;
					ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, obj.id, 3);
					if (td != null && td instanceof SpotPlace) {
						mSpotPlace = (SpotPlace) td;
					}
					// The explore cache is consulted only when the spot cache has no type 3 entry
					// with this id.
					if (mSpotPlace == null) {
						td = TourDataTool.getTourDataForId(TourDataTool.allExploreCacheList, obj.id, 3);
						if (td != null && td instanceof SpotPlace) {
							mSpotPlace = (SpotPlace) td;
						}
						if (mSpotPlace != null) {
							isExploreSpot = true;
						}
					}
				}
				if (mSpotPlace != null) {// 如果是手机的本地数据
					mSpotPlace.setOnsiteName(new File(file.getParent()).getName());
					// 名称不再覆盖
					mSpotPlace.latitude = obj.lat;
					mSpotPlace.longitude = obj.lng;
					mSpotPlace.tour_data_type = obj.type;
					mSpotPlace.setTourRadius(obj.radius);
					ITourData td = MyApp.getInstance().getMainTourData("getOnsiteObject");
					// Only spots found in the explore cache are pushed back to the main city or
					// scene through exploreSpotChange.
					if (isExploreSpot && td != null) {
						if (td instanceof CityObject) {
							CityObject obj2 = (CityObject) td;
							obj2.exploreSpotChange(mSpotPlace);
						} else if (td instanceof SceneObject) {
							SceneObject obj2 = (SceneObject) td;
							obj2.exploreSpotChange(mSpotPlace);
						}
					}
					int id = mSpotPlace.getTourId();
				} else {// 手机上为修改该多媒体
					// New spots get an id from getNewSpotId on name and folder, so the same pair
					// keeps its id within the process, and are added to the main object by
					// addNewSpotPlace.
					mSpotPlace = new SpotPlace();
					mSpotPlace.setLocalSpot(false);
					mSpotPlace.setOnsiteName(new File(file.getParent()).getName());
					mSpotPlace.name = obj.name;
					mSpotPlace.latitude = obj.lat;
					mSpotPlace.longitude = obj.lng;
					mSpotPlace.tour_data_type = obj.type;
					mSpotPlace.setTourRadius(obj.radius);
					int tmpId = getNewSpotId(obj.name, mSpotPlace.getOnsiteName());
					mSpotPlace.complex_id = tmpId;
					addNewSpotPlace(mSpotPlace);
				}
				// text equal to 1 means a brief text file sits next to the info file; its content
				// becomes the spot context.
				if (obj.text == 1) {
					String textPath = file.getParent() + File.separator + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_FILE;
					mSpotPlace.setSpotContext(FileUtil.readFileContext(new File(textPath)));
				}
				TourDataTool.addTourData(8, mSpotPlace);// 添加到onsitedata中。
			}
		}
	}


	/**
	 * Cached China decision: -1 undecided, 0 inside, 1 outside, 2 inside because Google Play
	 * services were unavailable.
	 */
	private int iInChinaNow = -1;

	public void resetInChinaNow(){
		iInChinaNow = -1;
	}

	public int getInChinaNow(){
		return iInChinaNow;
	}

	/**
	 * Reads the China flag of the wifi info without touching the iInChinaNow cache.
	 */
	public boolean checkInChinaForServer(){
		return getInstance().getAmapWifiInfo("checkInChinaForServer()").isChina();
	}


	/**
	 * Returns whether to treat the user as in China and caches the answer in iInChinaNow. With no
	 * cached value, map type 1 means outside and any value other than -1 means inside. For -1,
	 * missing Google Play services when hasGoogleService is true, a missing main object, or a main
	 * object inside China all give true; otherwise the wifi info decides when a rough fix exists.
	 */
	public boolean checkUserIsChina(boolean hasGoogleService,Context context) {
		Log.e("checkIsChina", "checkUserIsChina called");
		boolean bReturn = false;
		if(iInChinaNow == 0 ){
			bReturn = true;
		}else if(iInChinaNow == 1 ){
			bReturn = false;
		}else if(iInChinaNow == 2 ){
			bReturn = true;
		}else{
			int mapType = LocalLocationService.getMapType();
			if(mapType == -1){
				// Checked only when the caller passes hasGoogleService; any status other than
				// SUCCESS caches 2 and returns true.
				if (hasGoogleService) {
					int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
					if (status != ConnectionResult.SUCCESS) {
						Log.e("checkIsChina", "no google service and return in china");
						iInChinaNow = 2;
						return true;
					}
					Log.e("checkIsChina", " with google service and continue");
				}
				ITourData td = MyApp.getInstance().getMainTourData("checkUserIsChina");
				if (td == null) {
					Log.e("checkIsChina", "td==null and return in china");
					iInChinaNow = 0;
					bReturn = true;
				} else {
					Log.e("checkIsChina","td is not null and td="+td.getTourName());
					boolean isChina = Rectangle.IsInsideChina(new GeoCoordinate(td.getTourLat(), td.getTourLng()));
					if (isChina) {
						iInChinaNow = 0;
						bReturn = true;
					}else{
						MyApp.saveLog(MyApp.getTimeShort() + "checkUserIsChina  定位不成功！ true ", "Logzzy1.txt");
						if(getInstance().locationReady_rough()) {
							bReturn = getInstance().getAmapWifiInfo("checkUserIsChina").isChina();
							if(bReturn){
								iInChinaNow = 0;
							}else{
								iInChinaNow = 1;
							}
							Log.e("checkIsChina","getAmapWifiInfo.isChina()="+bReturn);
						}else{
							// Without a rough fix the answer is true but nothing is cached, so the
							// next call tries again.
							bReturn = true;
						}
					}
				}
			}else if (mapType == 1){
				iInChinaNow = 1;
				bReturn = false;
			}else{
				iInChinaNow = 0;
				bReturn = true;
			}
		}
		return bReturn;
	}


	/**
	 * 确定当前场景在中国还是国外
	 */
	public static boolean isSceneInChina(){
		// Defaults to true when there is no main object; otherwise tests the main object's
		// coordinates with Rectangle.IsInsideChina.
		boolean bReturn = true;
		ITourData td = MyApp.getInstance().getMainTourData("isSceneInChina");
		if (td != null) {
			boolean isChina = Rectangle.IsInsideChina(new GeoCoordinate(td.getTourLat(), td.getTourLng()));
			if (isChina) {
				bReturn = true;
			}else{
				bReturn = false;
			}
		}
		return bReturn;
	}


	/**
	 * Applies a new maximum zoom to every object bound to tourId: the zoom cache, a matching
	 * SubObject, and a scene, city or country from the spot cache. A zoom of -1 skips the cache
	 * but still reaches the objects as -1.
	 */
	public static void resetTourDataMaxZoom(double zoom , int tourId){

		float dZoom = (float) zoom;
		MyApp.saveLog("resetTourDataMaxZoom  " + zoom + " id = " + tourId + "", "a_resetMaxZoom.log" );
		if(zoom != -1) {
			MyApp.saveLog("resetTourDataMaxZoom  " + "插入缓存 ", "a_resetMaxZoom.log");
			MapZoomCache.getInstance().addZoom(tourId,zoom);
		}
		SubObject subObj = TourDataTool.getSubObjectForId(tourId);
		if (subObj != null) {
			MyApp.saveLog("resetTourDataMaxZoom  " + "SubObject resetMaxZoom ", "a_resetMaxZoom.log");
			subObj.resetMaxZoom(dZoom);
		}
		ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, tourId);
		// Sub objects were handled above, so they are skipped here to avoid a second reset.
		if(td!=null&&!(td instanceof SubObject)){
			int tdType = td.getTourType();
			MyApp.saveLog("resetTourDataMaxZoom  " + "getTourDataForId resetMaxZoom tdType="+tdType, "a_resetMaxZoom.log");
			if(tdType == DefinitionAdv.SCENE){
				SceneObject obj = (SceneObject) td;
				obj.resetMaxZoom(dZoom);
			}else if(tdType == DefinitionAdv.CITY){
				CityObject obj = (CityObject) td;
				obj.resetMaxZoom(dZoom);
			}else if(tdType == DefinitionAdv.COUNTRY){
				CountryObject obj = (CountryObject) td;
				obj.resetMaxZoom(dZoom);
			}
		}


	}


	/**
	 * Spot types listed by the main city or scene; empty when there is no main object or it is of
	 * another kind.
	 */
	public static List<Integer> getSpotAllTypes(){
		List<Integer> alltype = new ArrayList<Integer>();
		ITourData td = MyApp.getInstance().getMainTourData("getSpotAllTypes");
		if (td != null) {
			List<SpotTypeClass> spotTypeList = new ArrayList<SpotTypeClass>();
			if (td instanceof CityObject) {
				CityObject obj = (CityObject) td;
				spotTypeList = obj.getSpotTypeList();
			} else if (td instanceof SceneObject) {
				SceneObject obj = (SceneObject) td;
				spotTypeList = obj.getSpotTypeList();
			}
			for (int i=0 ;i<spotTypeList.size();i++){
				alltype.add(spotTypeList.get(i).getSpotType());
			}
		}
		return alltype;
	}


	public static String getRefInfo(int id,int type){
		String strURL = NetWorkTools.getBaseUrl();
		if(strURL.equals("")){
			strURL = "www.app-server.example";
		}
		if(!strURL.toLowerCase().startsWith("http")){
			strURL = "http://"+strURL;
		}
		if(!strURL.toLowerCase().endsWith("/")){
			strURL = strURL+"/";

		}
		return strURL+"tour/refInfo?id="+id+"&type="+type;
	}


	private static String getHtmlDynamicPathName(){
		return "cache";
	}

	/**
	 * File name for cached reference info; id 12 and type 2 give refInfo_12_2.html.
	 */
	private static String getRefInfoName(int id,int type){
		return "refInfo"+"_"+id+"_"+type+".html";
	}


	/**
	 * Appends UTF-8 text to the file under the class lock; null or empty text writes nothing.
	 */
	public static synchronized void writeContextInfo(String path ,String contextInfo){
		if(contextInfo==null||contextInfo.equals("")){
			return;
		}
		OutputStreamWriter out = null;
		try {
			Log.e("XXBB","writeContextInfo  "+contextInfo);
			out = new OutputStreamWriter(new FileOutputStream(path, true), "UTF-8");
			out.write(contextInfo);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}

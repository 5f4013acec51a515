/*
 * Keeps the map's camera and markers in step with audio playback, and hands the actual drawing and
 * camera moves to subclasses through abstract methods. The constructor registers the object as a
 * listener on the TTS service and RingPlayer, and clear() removes both registrations and cancels
 * the timer. init must run before any method that touches mMapLineAnim or mapAction. Once started,
 * a Timer ticks into a Handler, which recenters the map through changePoint and initMap when no
 * reset has happened for ResetMapTimer ms. setRouteAppParam derives three zoom thresholds once,
 * and getSpotList uses them to pick which cities and spots to show.
 */
package com.alnora.gzhgspb.map;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.RouteDataObject;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.RingPlayer;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.service.MapZoomCache;
import com.alnora.gzhgspb.trace.TraceAction;
import com.alnora.gzhgspb.trace.TraceDay;
import com.alnora.gzhgspb.trace.TraceLine;
import com.alnora.gzhgspb.trace.TracePoint;
import com.alnora.gzhgspb.tts.AudioPlayBase;
import com.alnora.gzhgspb.tts.AudioProcessInfo;
import com.alnora.gzhgspb.util.GuideManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractMapLayout implements IMapLayout, AudioPlayBase.NewTtsStateChangedListener
		, TouchableWrapper.OnGoogleMapTouchListener{
	/**
	 * Starting template type; init replaces it with mapAction.getTemplateType().
	 */
	int defInitMapType = 104;
	/**
	 * Time in ms of the last countdown restart. The handler measures idle time from here, and
	 * startTimer, resetMapTimer (auto play on) and the handler itself all move it forward.
	 */
	long lastClickTimer = 0;
	protected boolean changeMarkerLockSatus = false;
	public int[] drawSortList = { 3,
			102,
			103,
			101,
			2,
			0,
			1,
			100};
	protected List<Integer> routeList = null;
	public MapLineAnim mMapLineAnim = null;
	TraceLine mLine = null;
	TraceDay mTraceDay;
	/**
	 * Of these lists, routeAppCoordList is filled once by setRouteCoordList and emptied by
	 * clear(). mapTraceLineList is walked by the trace-line helpers.
	 */
	List<GeoCoordinate> footCoordList = new ArrayList<GeoCoordinate>();
	List<GeoCoordinate> routeAppCoordList = new ArrayList<GeoCoordinate>();
	List<IMapTraceLine> mapTraceLineList = new ArrayList<IMapTraceLine>();

	protected static final int LINE_WIDTH = 8;
	protected static final int Dotted_LINE_WIDTH = 10;
	// 自动播放定时重置map状态参数
	public static int ResetMapTimer = 6000;
	Timer timer;
	public long currentPlayId = -1;
	public String currentPlayPath = "";
	public boolean isPlayRoute = false;
	/**
	 * Static flag shared by all instances; each change is logged together with the caller's tag.
	 */
	protected static boolean bDrawFootLine = false;
	IMapAction mapAction;
	protected int mFillColor;
	protected int mStrokeColor;
	public static void setFootLineDraw(boolean bDrawFootLineIn, String strFrom) {
		bDrawFootLine = bDrawFootLineIn;
		MyApp.saveLog("setFootLineDraw called  bDrawFootLineIn=" + bDrawFootLineIn + " " + strFrom,
				"autoTourControl.log");
	}

	public static boolean getFootLineDraw()
	{
		return bDrawFootLine;
	}

	/**
	 * The handler receives the timer ticks posted by task. Camera work therefore runs on the
	 * thread whose Looper the handler is bound to, not on the Timer thread.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				long newTimer = System.currentTimeMillis();

				// The map recenters only once more than ResetMapTimer ms have passed since the
				// last restart. Example: with lastClickTimer 1000, a tick at 22000 and a delay of
				// 20000, the gap is 21000 > 20000, so it recenters and stores 22000.
				if ((newTimer - lastClickTimer) > ResetMapTimer) {
					// 更新最新时间
					lastClickTimer = newTimer;
					// 移动到用户位置
					if (GlobalParam.getCurrentAppType() == 1) {
						// In app type 1 the map recenters only inside the active area.
						// ResetMapTimer is set to 6000 after changePoint because changePoint runs
						// resetMapTimer, which would otherwise overwrite it.
						if(GlobalParam.getInstance().isInActiveArea())
						{
							changePoint(104);
							ResetMapTimer = 6 * 1000;
						}
					} else {
						ITourData td = MyApp.getInstance().getMainTourData("AbstractMapLayout handler");
						// In other app types the map does not recenter when the main tour data
						// differs from the last selected spot in either id or type.
						if (td != null
								&& (td.getId() != TourDataTool.getLastSelectedSpotId() 
									|| td.getTourType() != TourDataTool.getLastSelectedSpotType())) {
							// 如果当前选择对象与当前城市不同，不自动移到用户位置
							Log.e("HHEE", " 当前选择对象与当前城市不同，不自动移到用户位置。。");
							return;
						}
						changePoint(104);
					}
				}

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * A java.util.Timer thread cannot touch the map directly, so each tick only posts message 1 to
	 * the handler.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};
	Rect rectRouteArea = null;

	/**
	 * These three zoom thresholds stay at -1 until setRouteAppParam computes them; getSpotList
	 * compares the current zoom against them.
	 */
	float zoomSingle = -1;

	float zoomHalfAll = -1;

	float zoomFullAll = -1;
	/**
	 * These caches are filled lazily by getSpotList from the main tour data while cityList is
	 * empty. clear() does not reset them.
	 */
	List<ITourData> cityListStartEnd = new ArrayList<ITourData>();
	List<ITourData> cityList = new ArrayList<ITourData>();
	List<ITourData> spotsList = new ArrayList<ITourData>();
	ITourData mainObject = null;

	public AbstractMapLayout() {
		MyApp.getInstance().getTtsService().addListener(this);
		RingPlayer.getShareRingPlayer().addListener(this);
		// Fill and stroke share one RGB value: the fill at alpha 20 is nearly transparent and the
		// stroke at alpha 100 is stronger. Subclasses use them.
		mFillColor = Color.argb(20, 77, 172, 239);
		mStrokeColor = Color.argb(100, 77, 172, 239);
	}

	/**
	 * With auto play off the delay becomes 1000000 ms, which in practice stops recentering. With
	 * it on, the delay is 20000 ms whatever the tour type, and the countdown restarts.
	 */
	public void resetMapTimer() {
		if (!GlobalParam.getAppAutoPlay()) {
			ResetMapTimer = 1000 * 1000;
		} else {
			int desity = 2000;
			ITourData td = MyApp.getInstance().getMainTourData("resetMapTimer");
			if (td != null) {
				if (td.getTourType() == 2) {
					desity = 100;
				}
			}
			if (desity < 1000) {
				ResetMapTimer = 20 * 1000;
			} else {
				ResetMapTimer = 20 * 1000;
			}

			// Restarting here means the next recenter comes no sooner than a full delay after this
			// call.
			lastClickTimer = System.currentTimeMillis();
		}
	}
	
	/**
	 * Persists zoom and center with a timestamp in GlobalParam and saves it at once, so a later
	 * start can restore the last view.
	 */
	public void saveMapParam(float zoom, double lat, double lng) {
		Log.e("test", "saveMapParam zoom "+ zoom + " lat " + lat + " lng " + lng);
		GlobalParam gp = GlobalParam.getInstance();
		gp.setLastMapZoom(zoom);
		gp.setLastUseLat(lat);
		gp.setLastUseLng(lng);
		gp.setLastCacheTimer(System.currentTimeMillis());
		gp.SaveObjectData();

		MyApp.appendLogContext("当前地图层级是：" + zoom + " lat " + lat + " lng " + lng);
	}

	/**
	 * Writes a small XML file holding the center after autoEncryptCoord and the zoom. The old file
	 * is deleted first, and any exception is printed and not passed on to the caller.
	 */
	public void saveCFGFile(String strFilePath, float zoom, double lat, double lng) {
		String strContent = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n";
		strContent = strContent + "<root>\r\n";

		GeoCoordinate coord = GeoCoordinate.autoEncryptCoord(lat, lng);

		strContent = strContent + "<center_lat>" + coord.getLatitude() + "</center_lat>\r\n";
		strContent = strContent + "<center_lng>" + coord.getLongitude() + "</center_lng>\r\n";

		strContent = strContent + "<zoom>" + zoom + "</zoom>\r\n";

		strContent = strContent + "</root>\r\n";

		try {
			FileUtil.delFile(strFilePath);
			FileUtil.createFile(strFilePath, strContent, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves each route id against allSpotCacheList. Ids that are not found or have no
	 * coordinate are dropped, so the result can be shorter than routeList; a null routeList gives
	 * an empty list.
	 */
	public List<GeoCoordinate> getRouteLineSource() {
		List<GeoCoordinate> dataSource = new ArrayList<GeoCoordinate>();
		if (routeList != null) {
			int cout = routeList.size();
			for (int i = 0; i < cout; i++) {
				GeoCoordinate coord = null;

				int poiId = (Integer) routeList.get(i);
				ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, poiId);
				if (td != null) {
					coord = td.getGeoCoordinate();
				}

				if (coord != null) {
					dataSource.add(coord);
				}
			}
		}
		return dataSource;
	}

	@Override
	public void dispatchTouchEvent(MotionEvent event) {

	}

	abstract public void startTraceLine();


	/**
	 * Entries are cleared in list order; draw and footLineChange skip null entries.
	 */
	public void allTraceLineClear() {
		MyApp.saveLog(" allTraceLineClear .. ", "atrace.log");
		if (mapTraceLineList != null) {
			int cout = mapTraceLineList.size();
			for (int i = 0; i < cout; i++) {
				mapTraceLineList.get(i).clear();
			}
		}
	}

	public void allTraceLineDraw() {
		MyApp.saveLog(" allTraceLineDraw .. ", "atrace.log");
		// Drawing happens only while DefinitionAdv allows foot lines.
		if (DefinitionAdv.isDrawFootLine() && mapTraceLineList != null) {
			int cout = mapTraceLineList.size();
			for (int i = 0; i < cout; i++) {
				if (mapTraceLineList.get(i) != null) {
					mapTraceLineList.get(i).draw();
				}
			}
		}
	}

	/**
	 * Flattens the trace line so that each point is followed by its actions, and each coordinate
	 * is tagged with its source object. Example: two points, the first with three actions, give 1
	 * + 3 + 1 = 5 coordinates.
	 */
	public List<GeoCoordinate> getFootSource() {
		List<GeoCoordinate> dataSource = new ArrayList<GeoCoordinate>();
		if (mLine != null) {
			int cout = mLine.pointList.size();
			MyApp.saveLog(" getFootSource .. size = " + cout + "  title " + mLine.getLineTitle(), "atrace.log");
			for (int i = 0; i < cout; i++) {
				TracePoint pt = mLine.pointList.get(i);

				int actionSize = pt.actionList.size();
				GeoCoordinate geoCoord = GeoCoordinate.autoConvertCoord(pt.getLatitude(), pt.getLongitude());
				geoCoord.setTag(pt);
				dataSource.add(geoCoord);
				for (int j = 0; j < actionSize; j++) {
					TraceAction action = pt.actionList.get(j);
					// Action coordinates are recomputed before they are read, so the values taken
					// on the next line are current.
					mLine.recompActionCoord(action);
					geoCoord = GeoCoordinate.autoConvertCoord(action.getLat(), action.getLng());
					geoCoord.setTag(action);
					dataSource.add(geoCoord);
				}
			}
		}
		return dataSource;
	}

	public void startTimer() {
		// A running timer is cancelled first so two timers never post ticks at once.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		lastClickTimer = System.currentTimeMillis();
		timer = new Timer();
		// The first tick comes after 500 ms and then one every 3000 ms. The shared task is wrapped
		// in a new TimerTask because java.util.Timer refuses to schedule the same TimerTask
		// instance twice, and startTimer may run again.
		timer.schedule(new TimerTask() { public void run() { task.run(); } }, 500, 3000);
	}

	@Override
	public void clear() {
		// Resets play tracking, so onSpeakStop and delayedRun no longer match any item.
		currentPlayId = -1;
		currentPlayPath = "";
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (routeList != null) {
			routeList.clear();
		}

		routeList = null;

		RingPlayer.getShareRingPlayer().removeListener(this);
		MyApp.getInstance().getTtsService().removeListener(this);
		routeAppCoordList.clear();
		rectRouteArea = null;
	}

	/**
	 * Must be called before startLineAnimateForApp, delayedRun, autoAnimateStop, onSpeakStop or
	 * compTourDataZoom with isMapFull, because they use mMapLineAnim or mapAction.
	 */
	@Override
	public void init(IMapAction mapAction) {
		this.mapAction = mapAction;
		this.defInitMapType = mapAction.getTemplateType();
		mMapLineAnim = new MapLineAnim(mapAction, this);
	}

	@Override
	public void initLatlng(double lastLat, double lastLng, int accuracy) {

	}

	public void refreshSelectmarker(Object obj) {
	}

	abstract public void clearSelectMarker();

	@Override
	public void setMyAngle(float angle) {
	}

	abstract public void moveSelectMarker();

	abstract public void changeAllSpotCamera(int gotoIndex);

	abstract public void changeAllFootCamera();

	abstract public void changeLastCoordCamera();

	abstract public void changeAutoPlayTypeCamera();

	abstract public void changeCustomSpotTypeCamera();

	abstract public void changeMyLocationCamera();

	abstract public void drawRouteLine();

	abstract public void chnageRouteLineCamera();

	abstract public void clearRouteLine();

	abstract public void changeMarkerSatus();

	abstract public void hideNotRouteLineMarker();

	abstract public void clearAllTraceLine();

	abstract public void clearMapLineAnim();

	@Override
	public void selectPoi(int mSelectId) {
	}

	@Override
	public void changeSpotPoint(String json) {
	}

	@Override
	public void changeTracePoint(String json) {
	}

	@Override
	public void spotTypeChange() {
	}

	abstract public void initMaplineAnim(int index);

	@Override
	public void resetTourLineForApp(boolean status) {

	}

	@Override
	public void addTracePointObjectWithApp(TracePoint p) {
	}

	abstract public void drawRouteAppLine();

	abstract public void clearRouteAppLine();

	abstract public void mapFixedZoom(double lat, double lng);

	abstract public void mapFixedZoom();

	abstract public void mapLineAnimStart(GeoCoordinate coord);

	abstract public void mapLineChangePoint(GeoCoordinate coord);

	@Override
	public void audioStop() {
	}

	@Override
	public void audioStop(int selectId) {
	}

	@Override
	public void getLastMapParam() {
	}

	@Override
	public void getMapCenter() {
	}

	@Override
	public void startLineAnimateForApp() {
		// startForApp runs when the animation has no spot index (-1); otherwise startForApp2 runs.
		if (mMapLineAnim.getSpotIndex() == -1) {
			mMapLineAnim.startForApp();
		} else {
			mMapLineAnim.startForApp2();
		}

	}

	@Override
	public void autoPlayChange(int tourId) {
	}

	@Override
	public void changePoint(int template_type) {
		// resetMapTimer runs before initMap, so the idle countdown restarts whenever the camera is
		// moved on purpose.
		int newLevel = template_type;
		resetMapTimer();
		initMap(newLevel);
	}

	public void changeAllSpotCamera() {

		// Starts from the last selected tour. In app type 1, outside the guide UI or when nothing
		// is cached, main scene type 1 only fills a missing selection with the main tour data,
		// while other scene types always use it. Nothing moves if no tour data is found.
		resetMapTimer();
		int tourId = TourDataTool.getTourDataId(TourDataTool.getLastSelectedSpotType(),
				TourDataTool.getLastSelectedSpotId());
		ITourData td = TourDataTool.getTourDataCacheForId(tourId);
		if (GlobalParam.getCurrentAppType() == 1 && (!GuideManager.getInstance().getIsEnterGuideUI() || td == null)) {
			if (GlobalParam.getInstance().getAppMainSceneType() == 1) {
				if (td == null) {
					td = MyApp.getInstance().getMainTourData("changeAllSpotCamera");
				}
			} else {
				td = MyApp.getInstance().getMainTourData("changeAllSpotCamera1");
			}
		}

		if (td != null) {
			changeAllSpotCamera(td.getTourId());
		}

	}

	@Override
	public void autoAnimateStop() {
		mMapLineAnim.autoAnimateStop();
	}

	protected void initMap(int template_type) {
		// Template types 100 to 106 map to one camera method each; any other value does nothing.
		switch (template_type) {
		case 100:
			changeAllSpotCamera();
			break;
		case 101:
			changeLastCoordCamera();
			break;
		case 102:
			chnageRouteLineCamera();
			break;
		case 103:
			changeAllFootCamera();
			break;
		case 104:
			Log.e("mylocation", "initMap FULL_MAP_MY＿LOCATION called");
			changeMyLocationCamera();
			break;
		case 105:
			changeCustomSpotTypeCamera();
			break;
		case 106:
			changeAutoPlayTypeCamera();
			break;
		default:
			break;
		}
	}

	public void saveCfgFile() {

	}

	public void startSpotPlay(ITourData mainTourData) {
		if (mainTourData != null) {
			// Stores the path and id so that onSpeakStop can tell when this item ends. Playback
			// starts at position 0, and a broadcast of type 1006 carries the tour id.
			currentPlayPath = mainTourData.getAudioPath();
			currentPlayId = mainTourData.getTourId();
			MyApp.getInstance().getTtsService().chooseStartPlay(mainTourData, 0.0f,0);

			Intent mIntent = new Intent("WEB_INTERFACE_EVNET");
			mIntent.putExtra("WEBINFTERFACE_TYPE", 1006);
			mIntent.putExtra("APP_AUTO_PLAY_TAG", mainTourData.getTourId());
			MyApp.getInstance().sendBroadcast(mIntent);
		}

	}

	public void delayedRun() {
		int stopIndex = mMapLineAnim.getStopIndex();
		// 根据下标动态查Coord
		GeoCoordinate coord = mMapLineAnim.getCoord(stopIndex);
		if (coord != null) {
			// Coordinates not tagged as SpotPlace are treated as TraceAction. A trace action's
			// timestamp serves as its play id, and the animation resumes only when it equals
			// currentPlayId.
			if (!(coord.getTag() instanceof SpotPlace)) {
				// 足迹点击后播放的时候，需要刷新地图，查找等待item对应的id是否相等
				TraceAction action = (TraceAction) coord.getTag();
				if (action != null) {
					long id = action.getTimeStamp();
					if (id == currentPlayId) {
						mMapLineAnim.startLineAnimate();
					}
				}
			}
		}
	}

	protected boolean isDrawDottedLine() {
		return true;
	}

	public void setRouteCoordList(List<GeoCoordinate> routeCoordListIn) {
		// The list is converted and filled only while empty; later calls change nothing until
		// clear() empties it.
		if (routeAppCoordList.size() <= 0) {
			for (int i = 0; i < routeCoordListIn.size(); i++) {
				GeoCoordinate GeoCoord = GeoCoordinate.autoConvertCoord(routeCoordListIn.get(i).getLatitude(),
						routeCoordListIn.get(i).getLongitude());
				routeAppCoordList.add(GeoCoord);
			}
		}
	}

	public List<GeoCoordinate> getRouteCoordList() {
		return routeAppCoordList;
	}

	public Rect getRoutArea() {
		return rectRouteArea;
	}

	public void setRoutArea(Rect rectRouteArea) {
		this.rectRouteArea = rectRouteArea;
	}

	/**
	 * Zoom levels are log2 steps, so the difference is log2 of twice the target's longer side over
	 * the current view's matching side. Example: target 400x300 and current width 200 give
	 * log2(800/200) = 2, so zoomNow 15 becomes 13.
	 */
	public float getTargetZoom(GeoCoordinate minCoordTarget, GeoCoordinate maxCoordTarget,
			GeoCoordinate minCoordNow, GeoCoordinate maxCoordNow, float zoomNow) {
		Rect rectCurrArea = TourDataTool.getObjectarea(minCoordNow.getLatitude(), maxCoordNow.getLatitude(),
				minCoordNow.getLongitude(), maxCoordNow.getLongitude());
		Rect rectTargetArea = TourDataTool.getObjectarea(minCoordTarget.getLatitude(),
				maxCoordTarget.getLatitude(), minCoordTarget.getLongitude(), maxCoordTarget.getLongitude());
		double dLength = 0;
		double dLengthZoom = 0;
		MyApp.saveLog("getTargetZoom width height =" + rectCurrArea.width() + " " + rectCurrArea.height(),
				"getTargetZoom.log");
		MyApp.saveLog("getTargetZoom zoomNow=" + zoomNow, "getTargetZoom.log");

		if (rectTargetArea.width() > rectTargetArea.height()) {
			dLength = rectTargetArea.width();
			dLengthZoom = rectCurrArea.width();
		} else {
			dLength = rectTargetArea.height();
			dLengthZoom = rectCurrArea.height();
		}
		double dLengthTemp = dLength * 2;
		float x = (float) (Math.log(dLengthTemp / dLengthZoom) / Math.log(2));
		float zoomSingle = zoomNow - x;
		MyApp.saveLog("getTargetZoom dLength=" + dLength, "getTargetZoom.log");
		MyApp.saveLog("getTargetZoom dLengthZoom=" + dLengthZoom, "getTargetZoom.log");
		MyApp.saveLog("getTargetZoom x=" + x, "getTargetZoom.log");
		MyApp.saveLog("getTargetZoom zoomSingle=" + zoomSingle, "getTargetZoom.log");
		return zoomSingle;
	}

	public void setRouteAppParam(GeoCoordinate minCoord2, GeoCoordinate maxCoord2, float zoom) {
		// 计算当地图出现时，当前的地图缩放参数
		if ((zoomSingle > 0)) {
			return;
		}
		if (rectRouteArea == null) {
			return;
		}
		Rect rectAreaZoom = TourDataTool.getObjectarea(minCoord2.getLatitude(), maxCoord2.getLatitude(),
				minCoord2.getLongitude(), maxCoord2.getLongitude());
		MyApp.saveLog("setRouteAppParam width height =" + rectAreaZoom.width() + " " + rectAreaZoom.height(),
				"drawRouteAppLine.log");
		MyApp.saveLog("setRouteAppParam zoom=" + zoom, "drawRouteAppLine.log");
		double dLength = 0;
		double dLengthZoom = 0;
		if (rectRouteArea.width() > rectRouteArea.height()) {
			dLength = rectRouteArea.width();
			dLengthZoom = rectAreaZoom.width();
		} else {
			dLength = rectRouteArea.height();
			dLengthZoom = rectAreaZoom.height();
		}
		// The factors 2, 0.5 and 0.2 give three rising thresholds. Example: dLength 1000,
		// dLengthZoom 500 and zoom 12 give zoomSingle 12 - log2(4) = 10, zoomHalfAll 12 - 0 = 12,
		// and zoomFullAll 12 + 1.32 = 13.32.
		double dLengthTemp = dLength * 2;
		float x = (float) (Math.log(dLengthTemp / dLengthZoom) / Math.log(2));
		zoomSingle = zoom - x;
		MyApp.saveLog("setRouteAppParam dLength=" + dLength, "drawRouteAppLine.log");
		MyApp.saveLog("setRouteAppParam dLengthZoom=" + dLengthZoom, "drawRouteAppLine.log");
		MyApp.saveLog("setRouteAppParam x=" + x, "drawRouteAppLine.log");
		MyApp.saveLog("setRouteAppParam zoomSingle=" + zoomSingle, "drawRouteAppLine.log");

		x = (float) (Math.log(dLength * 0.5 / dLengthZoom) / Math.log(2));
		zoomHalfAll = zoom - x;
		MyApp.saveLog("setRouteAppParam zoomHalfAll=" + zoomHalfAll, "drawRouteAppLine.log");

		x = (float) (Math.log(dLength * 0.2 / dLengthZoom) / Math.log(2));
		zoomFullAll = zoom - x;
		MyApp.saveLog("setRouteAppParam zoomFullAll=" + zoomFullAll, "drawRouteAppLine.log");

	}

	public SparseArray<GeoCoordinate> getSpotList(float zoom) {
		List<ITourData> spotsListOutput = new ArrayList<ITourData>();
		// 获取总共是否在某个城市的信息
		ITourData iTourData = null;
		// Caches load only from a main object of tour type 13, cast to RouteDataObject, and spots
		// of tour type 0 are left out. If the main object is another type, cityList stays empty
		// and every call tries again.
		if (cityList.size() == 0) {
			iTourData = MyApp.getInstance().getMainTourData("autoScenePlayMode");
			if (iTourData == null) {
				MyApp.saveLogAbsolute("getSpotList main null", "UncaughtExceptionHandler.txt");
			}
			mainObject = iTourData;
			if (iTourData != null && iTourData.getTourType() == 13) {
				RouteDataObject object = (RouteDataObject) iTourData;
				cityList.addAll(object.getAllCityList());
				cityListStartEnd.addAll(object.getStartEndCities());
				spotsList.clear();

				List<ITourData> listTmp = object.getAllITourData();
				for (int i = 0; i < listTmp.size(); i++) {
					ITourData itData = listTmp.get(i);
					if (itData.getTourType() != 0) {
						spotsList.add(itData);
					}
				}
			}
		}

		MyApp.saveLog("changeMarkerSatus cityList.size()=" + cityList.size(), "changeMarkerSatus.log");
		MyApp.saveLog("changeMarkerSatus spotsList.size()=" + spotsList.size(), "changeMarkerSatus.log");
		MyApp.saveLog("changeMarkerSatus zoomSingle=" + zoomSingle, "changeMarkerSatus.log");
		MyApp.saveLog("changeMarkerSatus zoomHalfAll=" + zoomHalfAll, "changeMarkerSatus.log");
		MyApp.saveLog("changeMarkerSatus zoomFullAll=" + zoomFullAll, "changeMarkerSatus.log");

		// With the example thresholds 10, 12 and 13.32, zoom 9 shows only the start and end cities
		// and zoom 11 shows all cities. Zoom 12 or higher adds the spots. While the thresholds are
		// still -1, any zoom of at least -1 shows everything.
		if (zoom < zoomSingle) // 只显示起止城市
		{
			spotsListOutput.addAll(cityListStartEnd);
		} else if (zoom < zoomHalfAll) // 显示城市
		{
			spotsListOutput.addAll(cityList);
		} else if (zoom < zoomFullAll) // 显示城市及景点
		{
			spotsListOutput.addAll(cityList);
			spotsListOutput.addAll(spotsList);
		} else {
			spotsListOutput.addAll(cityList);
			spotsListOutput.addAll(spotsList);
		}
		// Keys are tour ids, so a repeated id keeps only the last coordinate put; null entries are
		// logged and skipped.
		SparseArray<GeoCoordinate> list = new SparseArray<GeoCoordinate>();

		int nsize = spotsListOutput.size();
		for (int i = 0; i < nsize; i++) {
			ITourData td = spotsListOutput.get(i);
			if (td == null) {
				MyApp.saveLog("AbstractMapLayout getSpotList td null", "UncaughtExceptionHandler.txt");
			} else {
				list.put(td.getTourId(), td.getGeoCoordinate());
			}

		}
		return list;
	}

	@Override
	public void onSpeakProgress(AudioProcessInfo info) {
	}

	@Override
	public void onSpeakStop() {
		// Play type 2 is matched against RingPlayer by path, ignoring case; other types are
		// matched against the TTS tour data by id. On a match the play state resets and the line
		// animation continues.
		if (MyApp.getInstance().getTtsService().getCurrentPlayType() != 2) {
			ITourData td = MyApp.getInstance().getTtsService().getTourData();
			if (td != null) 
			{
				if (td.getTourId() == currentPlayId) {
					currentPlayPath = "";
					currentPlayId = -1;
					mMapLineAnim.startLineAnimate();
				}
			}
		} else {
			if (RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(currentPlayPath)) {
				currentPlayPath = "";
				currentPlayId = -1;
				if (mMapLineAnim != null) {
					mMapLineAnim.startLineAnimate();
				}
			}
		}

		// The last played tour is passed to audioStop afterwards either way, even if no play
		// tracking matched.
		ITourData td = AudioPlayBase.getLastPlayTourData();
		if (td != null) {
			audioStop(td.getTourId());
		}
	}

	@Override
	public void onSpeakStart(int playMode) {
		// Start and resume both pass the last played tour id to autoPlayChange so subclasses can
		// mark it.
		ITourData td = AudioPlayBase.getLastPlayTourData();
		if (td != null) {
			autoPlayChange(td.getTourId());
		}
	}

	@Override
	public void onSpeakPause() {
		// Pausing removes the selection marker.
		clearSelectMarker();
	}

	@Override
	public void onSpeakResumed() {
		ITourData td = AudioPlayBase.getLastPlayTourData();
		if (td != null) {
			autoPlayChange(td.getTourId());
		}
	}

	@Override
	public void onSpeakError() {

	}

	public void footLineChange() {
		if (mapTraceLineList != null) {
			int cout = mapTraceLineList.size();
			for (int i = 0; i < cout; i++) {
				if (mapTraceLineList.get(i) != null) {
					// changeAllFootCamera runs once for each non-null line that is shown.
					if (GuideManager.getInstance().getShowFootLine()) {
						mapTraceLineList.get(i).show();
						changeAllFootCamera();
					} else {
						mapTraceLineList.get(i).hide();
					}
				}
			}
		}
	}

	public float calcZoom(ITourData td) {
		// A null td gives -1.
		double maxZoom = -1;
		if (td != null) {
			maxZoom = td.getMaxZoom();
		}
		return (float) maxZoom;
	}

	/**
	 * 若缓存中没有父对象的缩放级别，加载完整数据后计算并保存
	 * 
	 * @param pid
	 * @param ptype
	 */
	public void checkParentDataZoom(int pid, int ptype) {

		// Returns at once when either the parent id or the parent type is -1.
		if ((pid == -1) || (ptype == -1))
			return;
		int tourId = TourDataTool.getTourDataId(ptype, pid);
		// Full data loads only when MapZoomCache has no zoom (-1) for the parent. The result is
		// stored without sceneMapFull, and a failure leaves the cache unchanged.
		if (MapZoomCache.getInstance().getZoom(tourId) == -1) {
			TourDataTool.loadCompleteTourDataForId(pid, ptype, new TourDataTool.onTourDataLoadListener() {

				@Override
				public void Success(ITourData td) {
					// 如果已经下载完成毕
					compTourDataZoom(td, false);
				}

				@Override
				public void Failure() {
					return;
				}
			});
		}
	}

	public void compTourDataZoom(ITourData td) {
		compTourDataZoom(td, true);
	}

	public void compTourDataZoom(ITourData td, boolean isMapFull) {
		if (td != null) {
			int tourId = td.getTourId();
			double zoom;
			
			// 部分景区使用固定的缩放参数
			if(tourId == 8666){
				zoom = 5.5;
			}else if(tourId == 10001) {
				zoom = 9.5;
			}else {
				zoom = calcZoom(td);
				// Other zooms are held to at most 18.4 and raised to 3.34 at 3.31 or below; for
				// example, -1 from calcZoom becomes 3.34. Values between 3.31 and 3.34 pass
				// unchanged.
				if (zoom <= 3.31f) {
					zoom = 3.34f;
				}

				// 最大缩放限制
				if (zoom >= 18.4f) 
				{
					zoom = 18.4f;
				}
			}
		
			if (zoom != -1) {
				// The zoom is saved for this tour id, and only the single-argument overload, which
				// passes isMapFull true, also asks mapAction to show the scene in full.
				GlobalParam.resetTourDataMaxZoom(zoom, tourId);
				if(isMapFull){
					mapAction.sceneMapFull(tourId);
				}
			}
		}
	}
}

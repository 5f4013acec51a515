/*
 * Keeps one shared, static "fence" state for a location-guided tour: sparse arrays of nearby
 * cities, spots and contained objects keyed by tour id, plus the last location, time and
 * country/city ids they were built from. A refresh is queued on a single-thread executor and runs
 * only when the device has moved at least half the fence range, the contained objects have changed
 * or the spot list is empty. It then rebuilds either from the remembered country and city or from
 * the app's single main object. Beacon and image-map spot tables are parsed lazily from asset text
 * files into cached lists, and scanned beacons are matched to tour data by major and minor. A
 * lat/lng grid with interpolated map pixels is read from an asset or a file, or computed from
 * image-map spots and saved, so positions can be turned into map pixels.
 */
package com.alnora.gzhgspb.floatwindow;

import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.beacon.iBeaconClass;
import com.alnora.gzhgspb.beacon.iBeaconLocation;
import com.alnora.gzhgspb.beacon.iBeaconSpot;
import com.alnora.gzhgspb.beacon.iImageMapSpot;
import com.alnora.gzhgspb.data.CityObject;
import com.alnora.gzhgspb.data.CountryObject;
import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.RouteDataObject;
import com.alnora.gzhgspb.data.SceneObject;
import com.alnora.gzhgspb.data.SubObject;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.utils.AssetsUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.OtherAppUtil;
import com.alnora.gzhgspb.runnable.GetLastCityInfoRunnable;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.service.LocalLocationService;
import com.alnora.gzhgspb.total.MyActivity;
import com.alnora.gzhgspb.total.fragment.MainActivityDataReturn;
import com.alnora.gzhgspb.total.network.GetAllDataAsyncTask;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every member is static, so all callers share one fence state. The *Backup fields mirror the live
 * ones and are used only by BackUpFenceTool and RestoreFenceTool.
 */
public class FenceTool {

	/**
	 * Milliseconds (60 s). fenceDataRefresh proceeds when at least this long has passed since
	 * lastTimer, or when no rebuild is marked as running.
	 */
	public final static long timeout = 60000;
	/**
	 * 999 lies outside the valid latitude and longitude range and serves as the "no previous fix"
	 * value; resetFceneTool puts it back.
	 */
	public static double lastLat=999,lastLatBackup=999;
	public static double lastLng=999,lastLngBackup=999;
	/**
	 * Starts true, so both start methods drop every refresh request until setFenceLock(false) is
	 * called.
	 */
	private static boolean FenceLock = true;
	public static long lastTimer=0,lastTimerBackup=0;
	/**
	 * Guide-mode values; getGuiderMode writes the same numbers into iMode as literals rather than
	 * through these constants.
	 */
	public static final int BEACONONLY = 0;
	public static final int BEACONGPSMIX = 1;
	public static final int GPSONLY = 2;
	/**
	 * Top-level fence entries (CityObject or SubObject), keyed by getTourId. Several methods lock
	 * on this object while reading or rebuilding it.
	 */
	public static SparseArray<ITourData> fenceCityList = new SparseArray<ITourData>();
	public static SparseArray<ITourData> fenceCityListBackup = new SparseArray<ITourData>();
	/**
	 * Nearby spots gathered from the fenced cities. getFenceSpotList and newDataRefresh read and
	 * rebuild it.
	 */
	public static SparseArray<ITourData> fenceSpotList = new SparseArray<ITourData>();
	public static SparseArray<ITourData> fenceSpotListBackup = new SparseArray<ITourData>();
	/**
	 * Snapshot of getCurrentContainObject taken after each city rebuild; checkFenceObject compares
	 * a fresh result against it to decide whether a rebuild is needed.
	 */
	public static SparseArray<ITourData> fenceObjectList = new SparseArray<ITourData>();
	public static SparseArray<ITourData> fenceObjectListBackup = new SparseArray<ITourData>();
	/**
	 * Cache filled once by getImageMapSpotList; an empty list means it has not been parsed yet.
	 */
	public static List<iImageMapSpot> imageMapObjectList = new ArrayList<iImageMapSpot>();	
	/**
	 * Subset of imageMapObjectList holding only spots with a real pixel coordinate (pixel_real_x
	 * >= 0).
	 */
	public static List<iImageMapSpot> imageMapObjectList_real = new ArrayList<iImageMapSpot>();	
	/**
	 * Cache filled once by getBeaconSpotList from the beacon asset table.
	 */
	public static List<iBeaconSpot> beaconObjectList = new ArrayList<iBeaconSpot>();	
	/**
	 * Broadcast action sent by setLastCityId whenever it switches to a city id other than -1.
	 */
	public final static String CitySwitchedAction="CitySwitched";
	/**
	 * Built once by getAllBeaconTourData; an empty list triggers another build on the next call.
	 */
	public static List<ITourData> allBeaconTourData = new ArrayList<ITourData>();
	public static List<ITourData> allImageMapTourData = new ArrayList<ITourData>();
	public static List<ITourData> allAvailableBeaconTourData = new ArrayList<ITourData>();
	/**
	 * -1 means unknown. worldVersionFenceDataRefresh starts a last-city download when both the
	 * country and the city id are negative.
	 */
	private static int lastCountryId=-1,lastCountryIdBackup=-1;
	private static int lastCityId=-1,lastCityIdBackup=-1;
	/**
	 * Clears only the last location and timer, not the lists or ids, so the next fenceDataRefresh
	 * measures distance from the 999 sentinel and sees lastTimer 0.
	 */
	public static void resetFceneTool(){
		synchronized(FenceTool.class){
			lastLat=999;
			lastLng=999;
			lastTimer=0;
		}
	}
	
	/**
	 * Copies the scalars and rebuilds each sparse array through addSparseArray. The backup
	 * containers are new, but the ITourData entries are the same objects as in the live arrays.
	 */
	public static void BackUpFenceTool(){
		synchronized(FenceTool.class){
			lastLatBackup=lastLat;
			lastLngBackup=lastLng;
			lastTimerBackup=lastTimer;
			lastCountryIdBackup=lastCountryId;
			lastCityIdBackup=lastCityId;
			fenceCityListBackup = addSparseArray(fenceCityList);
			fenceSpotListBackup = addSparseArray(fenceSpotList);
			fenceObjectListBackup = addSparseArray(fenceObjectList);
			lastTimerBackup = lastTimer;
		}
	}
	
	/**
	 * The reverse of BackUpFenceTool. The live array fields are reassigned to new SparseArray
	 * instances built from the backups.
	 */
	public static void RestoreFenceTool(){
		synchronized(FenceTool.class){
			lastLat = lastLatBackup;
			lastLng = lastLngBackup;
			lastTimer = lastTimerBackup;
			lastCountryId=lastCountryIdBackup;
			lastCityId=lastCityIdBackup;
			fenceCityList = addSparseArray(fenceCityListBackup);
			fenceSpotList = addSparseArray(fenceSpotListBackup);
			fenceObjectList = addSparseArray(fenceObjectListBackup);
			lastTimer = lastTimerBackup;
		}
	}
	/**
	 * Builds a new array re-keyed by each value's getTourId and drops null values. A null argument
	 * yields an empty array, so callers always get a usable instance.
	 */
	public static SparseArray<ITourData> addSparseArray(SparseArray<ITourData> sArray){
		SparseArray<ITourData> sArrayLocal = new SparseArray<ITourData>();
		if(sArray!=null){
			for (int i = 0; i < sArray.size(); i++) {
				ITourData td = sArray.valueAt(i);
				if(td!=null){
					sArrayLocal.append(td.getTourId(), td);
				}
			}
		}
		return sArrayLocal;
	}
	
	/**
	 * True blocks both startFenceDataRefresh variants; false lets them queue fenceDataRefresh.
	 */
	public static void setFenceLock(boolean status){
		FenceLock = status;
	}
	/**
	 * Metres: the radius in km times 1000, times 2. For example, a radius of 5 gives 10000. It is
	 * computed once, when the class loads.
	 */
	private static int DefFenceRange = DefinitionAdv.getRadiusKm()*1000*2;
	/**
	 * A custom range greater than 0 wins; otherwise the default is used. fenceDataRefresh rebuilds
	 * once the device has moved half of this value, e.g. 5000 m for a range of 10000.
	 */
	public static int getFenceRange(){//单位米
		int range = DefinitionAdv.getCustomFenceRange();
		if(range>0){
			MyApp.saveLog(" getFenceRange 自定义值: "+range, "fenceDataRefresh.log");
			
		}else{
			MyApp.saveLog("DefFenceRange = "+DefFenceRange, "fenceDataRefresh.log");
			range = DefFenceRange;

		}
		return range;
	}
	
	public static int getLastCountryId() {
		return lastCountryId;
	}

	/**
	 * Changing the country resets location and timer first, so the next refresh is not skipped by
	 * the distance or time checks. Setting the same id only logs and reassigns it.
	 */
	public static void setLastCountryId(int lastCountryIdIn, String strFrom) {
		MyApp.saveLog("lastCountryIdIn() called lastCountryIdIn="+lastCountryIdIn+ " from="+strFrom, "FenceTool.log");
		if(lastCountryId!=lastCountryIdIn){
			resetFceneTool();
		}
		lastCountryId = lastCountryIdIn;
	}

	public static int getLastCityId() {
		return lastCityId;
	}

	/**
	 * On a change, drops the previous city's entry from fenceCityList, loads the new city's
	 * complete data, takes its parent id as the country, stores it and broadcasts CitySwitched.
	 * Passing -1 only removes the old entry. An unchanged id does nothing beyond logging.
	 */
	public static void setLastCityId(int lastCityIdin) {
		MyApp.saveLog("setLastCityId() called lastCityIdin="+lastCityIdin, "FenceTool.log");
		if(lastCityId!=lastCityIdin){

			// Key of the previous city, built with type 0 and the old id. When lastCityId is still
			// -1 the removal targets the key built from -1.
			int key = TourDataTool.getTourDataId(0,lastCityId);
			fenceCityList.remove(key);
			lastCityId = lastCityIdin;
			if(lastCityIdin!=-1){
				
				TourDataTool.setLocalIdAndType(lastCityIdin, 0);
				ITourData td = TourDataTool.getCompleteTourDataForId(lastCityIdin, 0);
				if(td!=null){
					
					// The country id is taken from the city's parent directly, without going
					// through setLastCountryId, so no resetFceneTool happens on this path.
					lastCountryId = td.getParentId();
					synchronized (fenceCityList) {
						fenceCityList.put(td.getTourId(), td);
					}

				}
				
				// The broadcast goes out even when the complete city data failed to load, as long
				// as the new id is not -1.
				Intent mIntent = new Intent(CitySwitchedAction);
				MyApp.getInstance().sendBroadcast(mIntent);
			}
		}
	}
	
	public static List<ITourData> getFenceSpotList(){
		return getFenceSpotList(false);
	}

	
	/**
	 * Has two sources. For app type 1 with main scene type 13 the route's items come from
	 * readRouteLineData. Otherwise a new list is copied from fenceSpotList under its lock,
	 * skipping nulls and names with the reference-point prefix. The flag is not read here.
	 */
	public static List<ITourData> getFenceSpotList(boolean bWithSceneSpot){

		List<ITourData> list = null;
		if(GlobalParam.getCurrentAppType() == 1 && GlobalParam.getInstance().getAppMainSceneType() == 13){
			list = readRouteLineData();
		}else{

			list = new ArrayList<ITourData>();
			synchronized(fenceSpotList){
				int size = fenceSpotList.size();
				MyApp.saveLog("getFenceSpotList() called size="+size, "FenceTool.log");
				for (int i = 0; i < size; i++) {
					ITourData td = fenceSpotList.valueAt(i);
					//参考点不加入
					if(td!=null && !td.getTourName().startsWith("参考点")){
						list.add(td);
					}
				}
			}
		}
		return list;
	}
	
	
	/**
	 * Acts only if the city is still in fenceCityList, i.e. the user has not switched away while
	 * it loaded. It then replaces the entry with the loaded object and merges its nearby objects
	 * into fenceSpotList.
	 */
	public static void cityLoadFinish(CityObject cityObj){
		if(cityObj!=null){
			MyApp.saveLog("cityLoadFinish    "+cityObj.getTourName(), "fenceDataRefresh.log");	
			ITourData td = fenceCityList.get(cityObj.getTourId());
			if(td!=null){//城市列表中还存在，没有手动切换
				synchronized(fenceCityList){
					
					fenceCityList.put(cityObj.getTourId(), cityObj);

				}
				syncCityObject(cityObj);
			}
		}
	}
	
	/**
	 * If the scene already sits in fenceSpotList, its nearby objects within the fence range are
	 * merged in. Otherwise they are merged only when the scene's parent is in fenceCityList, and
	 * the scene itself is added too. A scene matching neither case is ignored.
	 */
	public static void sceneLoadFinish(SceneObject obj){
		if(obj!=null){
			MyApp.saveLog("sceneLoadFinish    "+obj.getTourName(), "fenceDataRefresh.log");	
			ITourData td = fenceSpotList.get(obj.getTourId());
			if(td!=null){//场景列表中还存在，没有被切换
				
				MyApp.saveLog(" sceneLoadFinish fenceSpotList ok.  "+obj.getTourName(), "fenceDataRefresh.log");
				List<ITourData> list = obj.getNearbyObjectList(getFenceRange());
				for (int i = 0; i < list.size(); i++) {
					ITourData iTTmp = list.get(i);
					if(iTTmp!=null){
						fenceSpotList.put(iTTmp.getTourId(), list.get(i));
					}
				}
		
			}else{
				int key = TourDataTool.getTourDataId(obj.getParentType(), obj.getParentId());
				ITourData cityTd = fenceCityList.get(key);
				if(cityTd!=null){
					List<ITourData> list = obj.getNearbyObjectList(getFenceRange());
					for (int i = 0; i < list.size(); i++) {
						ITourData iTTmp = list.get(i);
						if(iTTmp!=null){
							fenceSpotList.put(iTTmp.getTourId(), list.get(i));
						}
					}
					fenceSpotList.put(obj.getTourId(), obj);
				}
			}
		}
	}
	
	public static void downHomeData(){
		// Fetches home data asynchronously for the current month. The callback runs the fence
		// refresh only when the result status is STATUS_OK, and other statuses are ignored.
		GetAllDataAsyncTask getAllDataAsyncTask = new GetAllDataAsyncTask(MyApp.getInstance().getMonth(),new ServerConnectionReturn2(){

			@Override
			public void ServerConnectionReturn2(Object object) {
				
				MainActivityDataReturn mainActivityDataReturn = (MainActivityDataReturn)object;
				int status = mainActivityDataReturn.getStatus();
				if(status == MainActivityDataReturn.STATUS_OK){
					@SuppressWarnings("unchecked")
					List<Object> lists = mainActivityDataReturn.getLists();
					// Only a non-empty result is written to the cache path as "index_data", so an
					// empty response never reaches saveObject.
					if(lists.size()>0){
						MyActivity.saveObject(lists, MyApp.getInstance().getCachePath(), "index_data");
					}
					TourDataTool.initRecommendData(lists);
									
					// Still goes through the FenceLock check, so nothing refreshes while the lock
					// is set.
					FenceTool.startFenceDataRefresh("downHomeData");
					
				}
			
			}}, null, false);
		getAllDataAsyncTask.execute();
	}
	
	public static List<ITourData> getPointPlayList(){
		return getFenceSpotList();
	}
	/**
	 * One worker thread, so queued fenceDataRefresh runs execute one at a time in submission
	 * order. The getter recreates the pool if the field is null.
	 */
	private static ExecutorService initCityListThreadPool = Executors.newFixedThreadPool(1);
	public static ExecutorService getInitCityListThreadPool() {
		if(initCityListThreadPool==null){
			initCityListThreadPool = Executors.newFixedThreadPool(1);
		}
		return initCityListThreadPool;
	}

	/**
	 * Queues fenceDataRefresh on the single-thread pool. While FenceLock is true the request is
	 * dropped rather than deferred.
	 */
	public static void startFenceDataRefresh(String strFrom){
		MyApp.saveLog(" startFenceDataRefresh called FenceLock="+FenceLock+" from="+strFrom, "fenceDataRefresh.log");
		if(!FenceLock){

			getInitCityListThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					fenceDataRefresh();
				}
			});
		}
	}
	
	/**
	 * Does the same as startFenceDataRefresh; the only difference is the extra log line when the
	 * lock blocks the call.
	 */
	public static void startFenceDataRefresh_direct(String strFrom){
		MyApp.saveLog(" startFenceDataRefresh_direct called FenceLock="+FenceLock+" from="+strFrom, "fenceDataRefresh.log");
		if(FenceLock){
			MyApp.saveLog(" startFenceDataRefresh_direct FenceLock  锁定返回 ", "fenceDataRefresh.log");
		}else{

			getInitCityListThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					fenceDataRefresh();
				}
			});
		}	
	}
	//通过算法，看看是否需要把该文件夹的数据再次遍历一遍
	public static boolean checkFenceObject(){
		//如果是单行本的景区类型，且列表已经初始化，则不用重新遍历
		boolean result=true;
		// For app type 1 with main scene type 2, the spot list only needs one build: true while it
		// holds at most one entry, false afterwards. Other apps compare the currently containing
		// objects with the fenceObjectList snapshot. For example, {A,B} against {A,C} returns true
		// because B is missing, and matching sizes with every id present return false.
		if(GlobalParam.getCurrentAppType() == 1 && GlobalParam.getInstance().getAppMainSceneType() == 2 ){
			if(fenceSpotList.size()<=1){
				MyApp.saveLog(" checkFenceObject...  单行本景区初始化 ", "fenceDataRefresh.log");
			}else{
				MyApp.saveLog(" checkFenceObject...  单行本景区已经初始化 ， 不用再做了"+fenceSpotList.size(), "fenceDataRefresh.log");
				result = false;
			}
		}else{
			SparseArray<ITourData> list = getCurrentContainObject();
			//判断现有列表的数量和fenceObjectList中的数量是否相等
			MyApp.saveLog(" checkFenceObject...  list.size = "+list.size()+" fenceObjectList "+fenceObjectList.size(), "fenceDataRefresh.log");
			if(list.size()==fenceObjectList.size()){
				int size = list.size();
				for (int i = 0; i < size; i++) {
					ITourData td = list.valueAt(i);
					// A null value in the fresh list ends the check early with true.
					if(td==null)
						return result;
					if(fenceObjectList.get(td.getTourId())==null){
						MyApp.saveLog(" checkFenceObject...  return true ", "fenceDataRefresh.log");
						return result;
					}
				}
				MyApp.saveLog(" checkFenceObject...  return false ", "fenceDataRefresh.log");
				return false;
			}
			MyApp.saveLog(" checkFenceObject...  return true ", "fenceDataRefresh.log");
		}
		return result;
	}
	
	/**
	 * Set while a rebuild is running; fenceDataRefresh proceeds if this is false or if the timeout
	 * has elapsed since lastTimer.
	 */
	private static boolean processLock = false;
	private static void fenceDataRefresh() {
		
		MyApp.saveLog(" 开始准备围栏数据刷新... " + " fenceSpotList.size() " + fenceSpotList.size(),
				"fenceDataRefresh.log");
		long newTimer = System.currentTimeMillis();
		if (newTimer - lastTimer >= timeout || !processLock) {
			// Nothing happens without a last known location; lastLat, lastLng and lastTimer then
			// stay unchanged.
			GeoCoordinate coord = GlobalParam.getInstance().getLastLocation();
			if (coord != null) {
				boolean status = false;
				double dist = LocalLocationService.compDist(coord.getLatitude(), coord.getLongitude(), lastLat,
						lastLng);
				// Rebuilds on any of three triggers: moved at least half the fence range,
				// contained objects changed, or no spots yet. Integer division applies, so a range
				// of 10001 gives a threshold of 5000.
				if (dist >= getFenceRange() / 2 || checkFenceObject() || fenceSpotList.size() == 0) {

					processLock = true;
					// App type 2, or main scene type 1, takes the country/city path using the
					// location. Everything else loads from the single main object.
					if (GlobalParam.getCurrentAppType() == 2 ||
							GlobalParam.getInstance().getAppMainSceneType() == 1) {
						status = worldVersionFenceDataRefresh(coord);
					} else {
						status = singleVersionFenceDataRefresh();
					}
					// Location and timer are recorded only on success, so a failed rebuild is
					// re-evaluated against the old values on the next request.
					if (status) {

						MyApp.saveLog(" 围栏数据生成完成： 城市列表数量=" + fenceCityList.size() + " 所有景点列表数量 = " + fenceSpotList.size(),
								"fenceDataRefresh.log");

						lastLat = coord.getLatitude();
						lastLng = coord.getLongitude();
						lastTimer = System.currentTimeMillis();
					}
					processLock = false;
				}else{
					MyApp.saveLog(" 围栏数据刷新返回   ,与上次计算围栏坐标的距离："+dist, "fenceDataRefresh.log");
				}
			}
		}else{
			MyApp.saveLog(" 围栏数据刷新返回 ... "+(newTimer-lastTimer), "fenceDataRefresh.log");
		}

	}
	
	/**
	 * Merges without clearing: each non-null nearby object of the city within the fence range is
	 * put into fenceSpotList, and an entry with the same tour id is overwritten.
	 */
	public static void syncCityObject(CityObject obj){
		if(obj!=null){
			synchronized(fenceSpotList){
				List<ITourData> list = obj.getNearbyObjectList(getFenceRange());
				for (int i = 0; i < list.size(); i++) {
					ITourData itTmp = list.get(i);
					if(itTmp!=null){
						fenceSpotList.put(itTmp.getTourId(), list.get(i));
					}
				}
			}
		}
	}
	
	/**
	 * Builds a new array under the fenceCityList lock. A SubObject entry is included itself only
	 * when the last location lies inside it. A type-0 entry that is not a SubObject is treated as
	 * a CityObject and contributes all of its contained objects. Without a location the result is
	 * empty.
	 */
	public static SparseArray<ITourData> getCurrentContainObject(){
		SparseArray<ITourData> list = new SparseArray<ITourData>();
		synchronized (fenceCityList) {
			GeoCoordinate geoCoord = GlobalParam.getInstance().getLastLocation();
			if (geoCoord != null) {
				for (int i = 0; i < fenceCityList.size(); i++) {
					ITourData td = fenceCityList.valueAt(i);

					if(td!=null){
						if(td instanceof SubObject){//定位围栏第一级对象优先级
							SubObject obj = (SubObject)td;
							if(obj!=null&&obj.inScene(geoCoord)){
								list.put(obj.getTourId(),obj);
							}
						}else{
							if(td.getTourType()==0){
								CityObject obj = (CityObject)td;
								List<ITourData> tmpList = obj.getContainObjectId();
								for (int s = 0; s < tmpList.size(); s++) {
									ITourData itTmp = tmpList.get(s);
									if(itTmp!=null){
										list.put(itTmp.getTourId(), tmpList.get(s));
									}
								}
							}
						}
					}
				}
			}
			return list;
		}
}

	
	/**
	 * Requires a country id of at least 1 whose complete data loads. It collects the country's
	 * sub-objects within the fence range, loading complete data for the one containing the
	 * location and only cached data for the rest. It then rebuilds fenceCityList, picks the
	 * current city, snapshots fenceObjectList and finally rebuilds the spots.
	 */
	public static void newInitCityList(){

		
		if(lastCountryId>=1){
			
			MyApp.saveLog("newInitCityList ... ", "fenceDataRefresh.log");
			ITourData td = TourDataTool.getCompleteTourDataForId(TourDataTool.getTourDataId(1, lastCountryId)); 
			if(td!=null){
				CountryObject mCountryObject = (CountryObject)td;
				int fenceRange = getFenceRange();
				List<SubObject> subList = mCountryObject.getNearbyObjectList(fenceRange);
				SparseArray<ITourData> tmpSpotList = new SparseArray<ITourData>();

				GeoCoordinate coord = GlobalParam.getInstance().getLastLocation();

				for (int i = 0; i < subList.size(); i++) {
					SubObject subObj = subList.get(i);
					if(subObj!=null){
						
						ITourData cityObj = null;

						if(coord!=null&&subObj.inScene(coord)){
							//当前位置所在的对象加载完整数据
							cityObj = TourDataTool.getCompleteTourDataForId(subObj.getTourId());
						}else{
							// Outside the current location only the cache is consulted; when it
							// misses, the bare SubObject is stored below instead.
							cityObj = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, subObj.getTourId());//只取缓存中的对象
						}
						if(cityObj!=null){
							
							MyApp.saveLog("ayncInitCityList()  城市加载成功。。"+" cityObj="+cityObj.getTourName()+" "+cityObj.getTourId(), "fenceDataRefresh.log");
							
							tmpSpotList.put(cityObj.getTourId(), cityObj);
							
						}else{									
							MyApp.saveLog("ayncInitCityList()  城市加载失败，加载subobject subObj.getTourId()="+subObj.getTourId()+" "+subObj.getTourName(), "fenceDataRefresh.log");
						
							tmpSpotList.put(subObj.getTourId(), subObj);
						}
					}
				}
				
				//最终一次性更新城市列表
				
				synchronized (fenceCityList) {	
					// The list is cleared even when no location exists yet, so it stays empty
					// until a later run has coordinates.
					fenceCityList.clear();
										
					if(coord==null){
						MyApp.saveLog("ayncInitCityList()  位置没有准备好， 先返回空的 ", "fenceDataRefresh.log");
					}else{
						
						double lat1 = coord.getLatitude();
						double lng1 = coord.getLongitude();
					
					
						ITourData currentCity = null;
						// Starting upper bound for the nearest search. A strict < keeps the first
						// of two objects at equal distance, and only objects containing the
						// location are candidates.
						int iDistance = 99999999;
						for (int i = 0; i < tmpSpotList.size(); i++) {
							td = tmpSpotList.valueAt(i);
								
							if(td!=null){
								
								MyApp.saveLog("newInitCityList "+"城市列表  add " + td.getTourName(), "fenceDataRefresh.log");
								
								fenceCityList.put(td.getTourId(), td);

								if (MyApp.inScene(td, coord)) {
									int iDis = td.getToSelfDistance(lat1, lng1);
									if (iDis < iDistance) {
										iDistance = iDis;
										currentCity = td;
									}
								}
							}
						}
				
						// setLastCityId runs while fenceCityList is locked; Java monitors are
						// reentrant, so its own synchronized block on the same list proceeds. When
						// the city changes, it removes the previous city's key and adds the new
						// one in the list just built.
						if(currentCity!=null)
							setLastCityId(currentCity.getId());
					}
				
					//最后，把当前指地指向城市作了修改后，获取一下当前城市包含的所有景区和景点
					fenceObjectList = getCurrentContainObject();
				}
			
				// Runs after the city lock is released and rebuilds fenceSpotList from the new
				// city list.
				newDataRefresh();
			}			
		}
	}
	
	/**
	 * Loads from the app's main object, and only when it lies within the fence range. Type 1 is a
	 * country: the id is set, which resets the fence state, and the city list is rebuilt. Type 0
	 * is a city: it becomes the only fence city, with its nearby spots merged. Type 2 is a scene:
	 * its items replace the spot list. The result is true whenever the main object exists, even if
	 * it was out of range or of another type.
	 */
	public static boolean singleVersionFenceDataRefresh(){
		//单行本加载数据
		
		MyApp.saveLog(" singleVersionFenceDataRefresh 开始单行本   围栏数据刷新... ", "fenceDataRefresh.log");
		boolean status=false;
		ITourData td = MyApp.getInstance().getMainTourData("singleVersionFenceDataRefresh");
		if(td!=null){
			MyApp.saveLog(" 开始单行本  td.getTourType()="+td.getTourType(), "fenceDataRefresh.log");
			MyApp.saveLog(" 开始单行本  td.getTourName()="+td.getTourName(), "fenceDataRefresh.log");
			if(TourDataTool.isTourDataFenceRange(td, getFenceRange())){
				int type = td.getTourType();
				MyApp.saveLog(" 开始单行本  type="+type, "fenceDataRefresh.log");
				
				if(type==1){
					setLastCountryId(td.getId(), "singleVersionFenceDataRefresh");//在里面会重置围栏状态
					
					newInitCityList();
					
				}else if(type==0){//主对象在本文件夹内，清空列表，加入主文件夹在列表中
					// setLastCityId may put the city into fenceCityList, but the clear below
					// discards that, so td ends up as the only entry either way.
					setLastCityId(td.getId());
					
					synchronized (fenceCityList) {
						fenceCityList.clear();
						fenceCityList.append(td.getTourId(), td);
					}				

					// Assumes type 0 is always a CityObject; the merge and snapshot run after the
					// city list is settled.
					CityObject obj = (CityObject)td; 
					syncCityObject(obj);
					fenceObjectList = getCurrentContainObject();
					
					
				}else if(type==2){
					SceneObject obj = (SceneObject)td;
					synchronized(fenceSpotList){
						// For a scene, the spot list is replaced entirely by all of its tour data,
						// without any range filtering.
						fenceSpotList.clear();
						List<ITourData> list = obj.getAllITourData();
						for (int i = 0; i < list.size(); i++) {
							td = list.get(i);
							if(td!=null){
								MyApp.saveLog(" 单行本景区 add = "+list.get(i).getTourName(), "fenceDataRefresh.log");
								fenceSpotList.put(td.getTourId(), td);
							}
						}
					}
				}
			}
			status=true;
		}
		return status;
	}
	
	/**
	 * Returns true only when the remembered country loads, contains the location and the city list
	 * is rebuilt. Unknown ids start a download of the last city info. A country that does not
	 * contain the location returns false, and for app type 2 a download starts too. A city
	 * containing the location while the country id is negative is added and merged but still
	 * returns false.
	 */
	public static boolean worldVersionFenceDataRefresh(GeoCoordinate coord){
		
		//世界版本加载数据
		//判断当前所在城市和国家是否在范围内
		
		MyApp.saveLog(" 开始总版  围栏数据刷新... "+"  lastCityId="+lastCityId+"  lastCountryId = "+lastCountryId, "fenceDataRefresh.log");
		boolean status=false;
		if(coord!=null){		
			if(lastCityId<0&&lastCountryId<0){
				GetLastCityInfoRunnable.startDownTask();
				
			}else{
				boolean checkCountryStatus=false;
				// A country id greater than 0 whose data fails to load leaves checkCountryStatus
				// false, so the method ends without rebuilding.
				if(lastCountryId>0){
					ITourData td = TourDataTool.getCompleteTourDataForId(TourDataTool.getTourDataId(1, lastCountryId)); 
					if(td!=null){//返回非空表示加载成功
						MyApp.saveLog("加载当前国家成功 "+td.getTourName(), "fenceDataRefresh.log");	
						if(!MyApp.inScene(td, coord)){
							MyApp.saveLog("当前国家不在围栏范围内  "+td.getTourName(), "fenceDataRefresh.log");	
							if(GlobalParam.getCurrentAppType()==2)
								GetLastCityInfoRunnable.startDownTask();
							return status;
						}else{
							MyApp.saveLog("国家在围栏范围内  "+td.getTourName(), "fenceDataRefresh.log");	
						}
						checkCountryStatus = true;
					}		
				}	
				if(lastCityId>0){
				
					ITourData td = TourDataTool.getCompleteTourDataForId(TourDataTool.getTourDataId(0, lastCityId)); 
					if(td!=null){
						
					
						// A city that does not contain the location is only logged; the country
						// check alone then decides whether to rebuild.
						if(!MyApp.inScene(td,coord)){
							
							Log.e("GMap","不在当前城市范围  cityListInit() called "+td.getTourName());
							MyApp.saveLog(" 不在当前城市范围  "+td.getTourName(), "fenceDataRefresh.log");	
						}else{
							

							if(lastCountryId<0){
								MyApp.saveLog("如果国家检查错误，先加载城市数据  "+td.getTourName(), "fenceDataRefresh.log");	
								synchronized (fenceCityList) {
									fenceCityList.append(td.getTourId(), td);
								}

								CityObject obj = (CityObject)td; 
								syncCityObject(obj);
								return status;
							}
						}	
					}
				}
				if(checkCountryStatus){
					newInitCityList();
					status=true;
				}
			}
		}
		return status;
	}

	
	//根据最后记录的城市或国家获取当前主对象
	public static ITourData getCurrentMainObject(){
		// The city takes precedence: with a city id greater than 0 the country is never tried,
		// even if the city fails to load. The object is looked up in the cache only after
		// DataLoad.startDataLoad reports true; otherwise null is returned.
		ITourData td = null;
		if(lastCityId>0){

			if(DataLoad.startDataLoad(lastCityId, 0, 0)){
				td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, TourDataTool.getTourDataId(0, lastCityId));
			}
			
			if(td!=null){
				return td;
			}
		}else{
			if(lastCountryId>0){
			
				if(DataLoad.startDataLoad(lastCountryId, 1, 0)){
					td = TourDataTool.getTourDataForId(TourDataTool.allCountryCacheList, TourDataTool.getTourDataId(1, lastCountryId));
				}
				
				if(td!=null){
					return td;
				}
			}
		}
		return td;
	}

	/**
	 * Clears fenceSpotList and refills it from each fenceCityList entry's nearby objects within
	 * the fence range. Entries that are neither SubObject nor type 0 add nothing, and a later
	 * object with the same tour id replaces an earlier one.
	 */
	public static void newDataRefresh(){
		MyApp.saveLog(" 围栏数据刷新 dataRefresh ", "fenceDataRefresh.log");
		synchronized (fenceSpotList) {
			fenceSpotList.clear();
			for (int i = 0; i < fenceCityList.size(); i++) {
				ITourData td = fenceCityList.valueAt(i);
				if(td!=null){
					List<ITourData> list = new ArrayList<ITourData>();
					if(td instanceof SubObject){//定位围栏第一级对象优先级
						SubObject obj = (SubObject)td;
						list.addAll(obj.getNearbyObjectList(getFenceRange()));
					}else{
						if(td.getTourType()==0){
							CityObject obj = (CityObject)td;
							list.addAll(obj.getNearbyObjectList(getFenceRange()));
						}
					}
					for (int j = 0; j < list.size(); j++) {
						ITourData tmpTd = list.get(j);
						if(tmpTd!=null){
							MyApp.saveLog(" 围栏数据刷新 add = "+tmpTd.getTourName()+" type = "+tmpTd.getTourType(), "fenceDataRefresh.log");
							fenceSpotList.put(tmpTd.getTourId(), tmpTd);
						}
					}
				}
			}
		}
	}
	
	
    /**
     * Returns all items of the main object when it is of type 13 (cast to RouteDataObject), and
     * otherwise a new empty list, so callers receive a non-null list.
     */
    public static List<ITourData> readRouteLineData(){
    	  	
    	List<ITourData> iTourDataList = null;
    	ITourData itData =  MyApp.getInstance().getMainTourData("readRouteLineData");
    	if(itData!=null&&itData.getTourType()==13){
    		RouteDataObject soMain = (RouteDataObject) itData;
    		iTourDataList = soMain.getAllITourData();
    	}else{
    		iTourDataList = new ArrayList<ITourData>();
    	}
		return iTourDataList;
    }
    
    /**
     * Filled once with the type-0 items of the route. If the route has none it stays empty and is
     * rescanned on every call. Callers receive this shared list itself.
     */
    private static List<ITourData> iTourDataListCity = new ArrayList<ITourData>();
    public static List<ITourData> readRouteLineData_city(){
    	
    	List<ITourData> iTourDataList = null;
    	if(iTourDataListCity.size()>0){
    		iTourDataList = iTourDataListCity;
    	}else{
	    	List<ITourData> iTourDataListTmp = readRouteLineData();
	    	for (int i = 0; i < iTourDataListTmp.size(); i++) {
				ITourData itData = iTourDataListTmp.get(i);
				if(itData.getTourType()==0){
					iTourDataListCity.add(itData);
				}
			}   	
	    	iTourDataList = iTourDataListCity;
    	}
    	
		return iTourDataList;
    }
    

    
    private static int iMode=-1;//-1无作用  0只有beacon  1 beacon和GPS   2 只有GPS
    /**
     * True when the beacon asset table yielded at least one parsed row.
     */
    public static boolean isBeaconMode(){
    	return getBeaconSpotList().size()>0;
    }
    
    /**
     * Computed once and then cached in iMode. No beacon rows gives 2, otherwise 1. For app type 1,
     * main scene type 2 switches to 0 when the distinct beacon spots equal the spot count, and any
     * app type 1 switches to 0 when GPS is not needed.
     */
    public static int getGuiderMode(){
    	
    	if(iMode>=0)
    		return iMode;
    	
    	if(getBeaconSpotList().size()==0){
			iMode = 2;
			//GPS模式
			MyApp.saveLog("return iMode ="+iMode, "getGuiderMode.log");
			return iMode; 
    	}
    	else{
    		iMode = 1;//GPS+beacon模式
    		
			if(GlobalParam.getCurrentAppType()==1){
				if(GlobalParam.getInstance().getAppMainSceneType()==2){
					int iBeaconCount=0;
					
					List<ITourData> spotList = new ArrayList<ITourData>();
					spotList.addAll(getAllBeaconTourData());
					// Separated id list used for de-duplication. "|id|" keys keep id 5 from
					// matching inside 15: after ids 15 and 5 the string is "|15|5|", and a third
					// beacon on 5 is not counted again.
					String strID = "|";
					
					for (int i = 0; i < spotList.size(); i++) {
						ITourData itData = spotList.get(i);
						if(itData!=null){
							String strKey = "|"+itData.getTourId()+"|";
							if(itData.getTourDataType()<100&&strID.indexOf(strKey)<0){
								iBeaconCount++;
								strID = strID+itData.getTourId()+"|";
							}
						}
					}
					
					int spotCount=0;
					// Map mode 1 counts the playable image-map spots with a data type below 100;
					// otherwise the count is the main scene's full spot list.
					if(OtherAppUtil.getDefaultMapMode()==1){
						spotList.clear();
						spotList.addAll(getAllImageMapTourData());
						for (int i = 0; i < spotList.size(); i++) {
							ITourData itData = spotList.get(i);
							if(itData.getTourDataType()<100&&itData.isPlay()){
								spotCount++;
							}
						}
					}else{
						
						ITourData iTourData =  MyApp.getInstance().getMainTourData("getGuiderMode");
						if(iTourData!=null){
							SceneObject sceneObject = (SceneObject) iTourData;
							spotCount = sceneObject.getAllSpotList().size();
						}else{
							MyApp.saveLogAbsolute("getGuiderMode main null","UncaughtExceptionHandler.txt");
						}
					}
					MyApp.saveLog("getGuiderMode iBeaconCount="+iBeaconCount, "getGuiderMode.log");	
					MyApp.saveLog("getGuiderMode spotCount="+spotCount, "getGuiderMode.log");	
					
					// Example: beacons pointing to ids 5, 5 and 7 give a count of 2; a scene with
					// 2 spots then selects mode 0.
					if(spotCount==iBeaconCount){
						MyApp.saveLog("getGuiderMode spotCount="+spotCount, "getGuiderMode.log");	
						FenceTool.iMode = 0;
						MyApp.saveLog("return iMode ="+iMode, "getGuiderMode.log");
					}
					
				}
							
	    		if(!OtherAppUtil.isGPSNeeded
	    				()){
	    			FenceTool.iMode = 0;
	    		}
			}
			MyApp.saveLog("return iMode ="+iMode, "getGuiderMode.log");
    		return iMode;
    	}  
       }
    
/**
 * Calls getSpTourData on the listed image-map and beacon spots, then builds or loads the pixel
 * grid through createMapLocations.
 */
public static void initBeaconAndImageMap(){
	
		List<iImageMapSpot> imageMapList = getImageMapSpotList();
		for (int i = 1; i < imageMapList.size(); i++) {
			iImageMapSpot imageMapSpot = imageMapList.get(i);
			imageMapSpot.getSpTourData();
		}
		
		List<iBeaconSpot> beaconList = getBeaconSpotList();
		for (int i = 1; i < beaconList.size(); i++) {
			iBeaconSpot beaconSpot = beaconList.get(i);
			beaconSpot.getSpTourData();
		}
		
		createMapLocations();
		
}

	/**
	 * Built once from the parsed image-map list. A pixel_real_x of -1 (an empty real-coordinate
	 * column) excludes a spot.
	 */
	public static List<iImageMapSpot> getImageMapSpotList_real(){
		
		if(imageMapObjectList_real.size()==0){

			List<iImageMapSpot> imageMapSpotList = getImageMapSpotList();
			for (int i = 0; i < imageMapSpotList.size(); i++) {
				iImageMapSpot iImageMapSpotTmp = imageMapSpotList.get(i);
				if(iImageMapSpotTmp.getPixel_real_x()>=0){
					imageMapObjectList_real.add(iImageMapSpotTmp);
				}
			}

		}
		return imageMapObjectList_real;//只包含有真实坐标的点
	}
    
    public static List<iImageMapSpot> getImageMapSpotList(){
    	
    	String strImageMapPath = DefinitionAdv.getImageMapPath();
    	if(imageMapObjectList.size()==0&&AssetsUtil.isAssetFileExist(strImageMapPath)){
    		
    		List<String> strList = AssetsUtil.readTxtArray(strImageMapPath);
    		MyApp.saveLog("strList.size()="+strList.size(), "getImageMapSpotList.txt");
    		
    		for (int i = 1; i < strList.size(); i++) {
    			String str =  strList.get(i);
    			String strArray[] = str.split(",");
    			MyApp.saveLog(i+" str="+str, "getImageMapSpotList.txt");

    			// Field order: id, type, pixel x, pixel y, real x, real y, show-name, show-image,
    			// remark. For example, "12,2,100,200,,,y,n,gate" gives real -1/-1, show_name true
    			// and show_image false.
    			if(strArray.length>=9){
    				try{
    					int spotid =  DataLoad.getIntVal(strArray[0].trim());
    					int spottype =  DataLoad.getIntVal(strArray[1].trim());
    					int pixel_x =  DataLoad.getIntVal(strArray[2].trim());
    					int pixel_y =  DataLoad.getIntVal(strArray[3].trim());
    					int pixel_real_x =  -1;
    					int pixel_real_y =  -1;
    					// An empty fifth column leaves both real coordinates at -1, which later
    					// excludes the spot from the real list.
    					if(strArray[4]!=null&&!strArray[4].trim().equals("")){//真实坐标
    						pixel_real_x =  DataLoad.getIntVal(strArray[4].trim());
    						pixel_real_y =  DataLoad.getIntVal(strArray[5].trim());
    					}
    					
    					String show_name_str = strArray[6].trim();
    					boolean show_name =false;
    					if(show_name_str.trim().equals("y"))
    						show_name = true;
    					
    					String show_image_str = strArray[7].trim();
    					boolean show_image=false;
    					if(show_image_str.trim().equals("y"))
    						show_image = true;
    					
    					String remark = strArray[8];
    					
    					iImageMapSpot ibSpot = new iImageMapSpot(spotid, spottype, pixel_x, pixel_y, pixel_real_x, pixel_real_y, remark,show_name,show_image);
    					imageMapObjectList.add(ibSpot);
    					MyApp.saveLog(i+" getPrintInfo="+ibSpot.getPrintInfo(), "getImageMapSpotList.txt");
    				}catch(Exception e){
    					
    				}
    				
    				
    			}
    		}
    		
    		
    	}
		MyApp.saveLog(" getImageMapSpotList called imageMapObjectList.size()="+imageMapObjectList.size(), "getImageMapSpotList.txt");
    	
    	return imageMapObjectList;
    }
    
    /**
     * Same lazy pattern as the image-map list. It skips the header line and needs at least 8
     * fields per row: name, uuid, major, minor, rssi_min, spot id, spot type, time gap, then an
     * optional remark. Rows that throw are dropped.
     */
    public static List<iBeaconSpot> getBeaconSpotList(){
    	
      	 
    	String strBeaconPath = DefinitionAdv.getBeaconPath();
    	if(beaconObjectList.size()==0&&AssetsUtil.isAssetFileExist(strBeaconPath)){
    		
    		List<String> strList = AssetsUtil.readTxtArray(strBeaconPath);
    		MyApp.saveLog("strList.size()="+strList.size(), "getBeaconSpotList.txt");
    		for (int i = 1; i < strList.size(); i++) {
    			String str =  strList.get(i);
    			String strArray[] = str.split(",");
    			MyApp.saveLog(i+" str="+str, "getBeaconSpotList.txt");

    			if(strArray.length>=8){
    				try{
    					
    					String name = getStringNull(strArray[0]);
    					String proximityUuid = getStringNull(strArray[1]);
    					int major =  DataLoad.getIntVal(strArray[2].trim());
    					int minor =  DataLoad.getIntVal(strArray[3].trim());
    					int rssi_min = DataLoad.getIntVal(strArray[4].trim());
    					int spotid =  DataLoad.getIntVal(strArray[5].trim());
    					int spottype =  DataLoad.getIntVal(strArray[6].trim());
    					int timegap =  DataLoad.getIntVal(strArray[7].trim());
    					
    					// The remark column is optional, and a missing one becomes "".
    					String remark = strArray.length>8?strArray[8].trim():"";

    					iBeaconSpot ibSpot = new iBeaconSpot(name,major,minor,proximityUuid,spotid,spottype,rssi_min,timegap,remark);
    					beaconObjectList.add(ibSpot);
    				}catch(Exception e){
    					
    				}
    			}
    		}  		
    	}
		MyApp.saveLog(" getBeaconSpotList called beaconObjectList.size()="+beaconObjectList.size(), "getImageMapSpotList.txt");
    	return beaconObjectList;
    }
    
    /**
     * Returns the first spot whose major and minor match the arguments, or null when none does.
     */
    public static iBeaconSpot getBeaconSpot(String proximityUuid,int major,int minor){
    	
    	List<iBeaconSpot> iBeaconSpotList = getBeaconSpotList();
    	for (int i = 0; i < iBeaconSpotList.size(); i++) {
    		iBeaconSpot spot = iBeaconSpotList.get(i);
    		if(spot.getMajor()==major&&spot.getMinor()==minor)
    			return spot;
		}
		return null;  	
    }
    
    /**
     * Null becomes "", and anything else is trimmed.
     */
    private static String getStringNull(String strIn){
    	return strIn==null?"":strIn.trim();
    }
    
    /**
     * Loads complete data once for each beacon row. Rows whose data fails to load are left out,
     * and rows pointing to the same spot add it again.
     */
    public static List<ITourData> getAllBeaconTourData(){
    	
    	if(allBeaconTourData.size()==0){
        	List<iBeaconSpot> allBeaconSpotList = getBeaconSpotList();
        	for (int i = 0; i < allBeaconSpotList.size(); i++) {
        		iBeaconSpot ibSpot = allBeaconSpotList.get(i);
        		int id = ibSpot.getSpotid();
        		int type = ibSpot.getSpottype();
        		
        		ITourData itData  = TourDataTool.getCompleteTourDataForId(id,type);
        		if(itData!=null){
        			allBeaconTourData.add(itData);
        		}
    		}
    	}
    	return allBeaconTourData;
    }
    
    /**
     * Same as getAllBeaconTourData, but over the image-map spots.
     */
    public static List<ITourData> getAllImageMapTourData(){
    	
    	if(allImageMapTourData.size()==0){
        	List<iImageMapSpot> allSpotList = FenceTool.getImageMapSpotList();
        	for (int i = 0; i < allSpotList.size(); i++) {
        		iImageMapSpot ibSpot = allSpotList.get(i);
        		int id = ibSpot.getSpotid();
        		int type = ibSpot.getSpottype();
        		
        		ITourData itData  = TourDataTool.getCompleteTourDataForId(id,type);
        		if(itData!=null){
        			allImageMapTourData.add(itData);
        		}
    		}
    	}

    	return allImageMapTourData;
    }
    
    //按信号强度排序，返回当前检测到的信标对应的参观点
    public static List<ITourData> getCurrPointPlayList_beacon(){
    	
    	// Holds the scanner's device list lock while sorting it in place by RSSI, strongest first
    	// (-60 before -75). Each named beacon is mapped to tour data and flagged as a beacon hit,
    	// and a spot is kept only at its first, strongest occurrence.
    	synchronized (FloatWindowService.mLeDevices) {
	    	List<ITourData> currBeaconTourData = new ArrayList<ITourData>();
			Collections.sort(FloatWindowService.mLeDevices, new Comparator<iBeaconClass.iBeacon>() {  
	            // h2 minus h1 gives descending order; RSSI values are small negatives, so the
	            // subtraction cannot overflow.
	            public int compare(iBeaconClass.iBeacon h1, iBeaconClass.iBeacon h2) {  
	                return h2.getRssi() - h1.getRssi();  
	            }  
	        }); 
			
			
			MyApp.saveLog("getCurrPointPlayList_beacon called "+FloatWindowService.mLeDevices.size(), "LogPTBeacon.txt");
			for (int i = 0; i < FloatWindowService.mLeDevices.size(); i++) {
				iBeaconClass.iBeacon beacon = FloatWindowService.mLeDevices.get(i);
				if(beacon!=null&&!beacon.getName().equals("")){
					ITourData itData  = getITourData(beacon);
					if(itData!=null){
						itData.setBeacon(true);
						if(!isTourDataExisted(currBeaconTourData,itData)){
							currBeaconTourData.add(itData);
						}
					}else{
						MyApp.saveLog("getCurrPointPlayList_beacon itData is null ", "LogPTBeacon.txt");
					}		
				}
			}
			
			MyApp.saveLog("getCurrPointPlayList_beacon currBeaconTourData.size()= "+currBeaconTourData.size(), "LogPTBeacon.txt");
		
			return currBeaconTourData;
    	}
	}
    
    /**
     * Matches on both tour id and tour type; a null item is never reported as present.
     */
    private static boolean isTourDataExisted(List<ITourData> tourDataList,ITourData itData){
    	
    	if(itData!=null){
	    	for (int i = 0; i < tourDataList.size(); i++) {
	    		ITourData itDataTmp = tourDataList.get(i);
				if(itDataTmp!=null&&itDataTmp.getTourId()==itData.getTourId()&&itDataTmp.getTourType()==itData.getTourType())
						return true;
			}
    	}else{
    		return false;
    	}
    	return false;
    }
    
    /**
     * Uses the first table row with the same major and minor. A negative rssi_min acts as a
     * threshold: with -80, a beacon at -85 yields null and one at -70 loads the spot. A zero or
     * positive rssi_min disables the check.
     */
    private static ITourData getITourData(iBeaconClass.iBeacon beacon){
    	
    	ITourData itData = null;	
		if(beacon!=null&&!beacon.getName().equals("")){
	    	List<iBeaconSpot> allBeaconSpotList = getBeaconSpotList();
	    	for (int i = 0; i < allBeaconSpotList.size(); i++) {
	    		iBeaconSpot ibSpot = allBeaconSpotList.get(i);
	    		if(ibSpot.getMinor()==beacon.getMinor()&&ibSpot.getMajor()==beacon.getMajor()){
	    			int id = ibSpot.getSpotid();
	    			int type = ibSpot.getSpottype();
	    			MyApp.saveLog("getITourData id = "+id, "LogPTBeacon.txt");
	    			if(ibSpot.getRssi_min()<0){//为负数表示需要判别
	    				if(beacon.getRssi()<ibSpot.getRssi_min()){
	    					return itData;
	    				}
	    			}
	    			itData  = TourDataTool.getCompleteTourDataForId(id,type);
	    			return itData;
	    		}
			}		
		}
		return itData;
    }
    
    
    /**
     * Grid indexed [lng][lat], with count+1 points per axis so both edges of the box have entries.
     */
    private static iBeaconLocation[][] beaconLArray;

    private static int iLngCount = -1;//横向格子数量  横向对应经度
    private static int iLatCount = -1;
    /**
     * Start at extremes so that the first real coordinate replaces them when createMapLocations
     * widens the box; the deltas stay -10000 until set.
     */
    private static double latmin = 10000;
    private static double latmax = -10000;
    private static double lngmin = 10000;
    private static double lngmax = -10000;
    private static double deltalng = -10000;
    private static double deltalat = -10000;
    
	/**
	 * Finds the cell by truncating count*(value-min)/(max-min). For example, lngmin 113.0, lngmax
	 * 113.3 and count 15 put lng 113.1 in cell 5. It then interpolates between the cell's lower
	 * and upper corners.
	 */
	public static iBeaconLocation getBeaconXY_simple(double lat,double lng){
		
		int iLng = (int) (iLngCount*(lng-lngmin)/(lngmax-lngmin));
		MyApp.saveLog("getBeaconXY_simple iLngCount ="+iLngCount,"beanconxy.txt");
		MyApp.saveLog("getBeaconXY_simple  (lngmax - lngmin) ="+(lngmax - lngmin),"beanconxy.txt");
		MyApp.saveLog("getBeaconXY_simple (lng - lngmin) ="+(lng - lngmin),"beanconxy.txt");
		int iLat = (int) (iLatCount*(lat-latmin)/(latmax-latmin));
		MyApp.saveLog("getBeaconXY_simple iLng iLat ="+iLng+" "+iLat,"beanconxy.txt");

		// Both indices must be below the count because the +1 corner is read too. A value just
		// under the minimum truncates to 0 and still passes.
		if(iLng>=0&&iLng<iLngCount&&iLat>=0&&iLat<iLatCount)
			return getLocation(lat,lng,beaconLArray[iLng][iLat],beaconLArray[iLng+1][iLat+1]);

		return null;
	}
    
	public static boolean readBeaconLocations(List<String> listArray){
		
		iLngCount = DataLoad.getIntVal(getString(listArray.get(0)));
		iLatCount = DataLoad.getIntVal(getString(listArray.get(1)));
		
		// Sized from the file's counts, so these must match the indices in the rows.
		beaconLArray = new iBeaconLocation[iLngCount+1][iLatCount+1];
		
		for (int i = 2; i < listArray.size(); i++) {
			String str = getString(listArray.get(i));
			MyApp.saveLog(i+" str="+str , "readBeaconLocations.log");
			if(i==2)
				latmin = Double.parseDouble(str);
			else if(i==3)
				latmax = Double.parseDouble(str);
			else if(i==4)
				lngmin = Double.parseDouble(str);
			else if(i==5)
				lngmax = Double.parseDouble(str);
			else if(i==6)
				deltalng = Double.parseDouble(str);
			else if(i==7)
				deltalat = Double.parseDouble(str);
			else {
				// Data rows are split directly, since getString only accepts two-field lines.
				str = listArray.get(i);
			
				String[] strArray = str.split(",");
				MyApp.saveLog(i+" "+strArray.length+" "+str , "readBeaconLocations.log");
				// Rows without exactly 6 fields are skipped. The row lists lng before lat, while
				// the constructor is given lat first.
				if(strArray.length==6){
					int iLng= DataLoad.getIntVal(strArray[0]);
					int iLat = DataLoad.getIntVal(strArray[1]);
					double lng =  Double.parseDouble(strArray[2]) ;
					double lat =  Double.parseDouble(strArray[3]) ;
					int x =  DataLoad.getIntVal(strArray[4]) ;
					int y = DataLoad.getIntVal(strArray[5]);
					iBeaconLocation beaconLocation = new iBeaconLocation(lat,lng,x,y);
					beaconLArray[iLng][iLat] = beaconLocation;
					MyApp.saveLog(i+" "+beaconLArray[iLng][iLat].getOutputInfo() , "readBeaconLocations.log");
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Returns the second field only for exactly two comma fields: "latmin,23.1" gives "23.1", and
	 * "a,b,c" or "a" give "".
	 */
	public static String getString(String str){
		
		String[] strArray = str.split(",");
		if(strArray.length==2)
			return strArray[1];
		
		return "";
	}
	
	
	/**
	 * Prefers a bundled asset, then a previously saved file in the main folder, and otherwise
	 * computes the grid and writes it to that file. It returns false only when there are no
	 * image-map spots to compute from.
	 */
	public static boolean createMapLocations(){

		
		String strOutputFileName = DefinitionAdv.getBeaconLocationPath();
		String strOutputFilePath = DefinitionAdv.getMainfolder()+""+strOutputFileName;

		List<String> allDataList = new ArrayList<String>();
		
		if(AssetsUtil.isAssetFileExist(strOutputFileName)){
			return readBeaconLocations(AssetsUtil.readTxtArray(strOutputFileName));
		}
		else if(FileUtil.fileExist(strOutputFilePath)){
			allDataList = FileUtil.readTxtArray(strOutputFilePath, "utf-8");
			return readBeaconLocations(allDataList);
		}
		else{//开始进行计算
			
			List<iImageMapSpot> beaconSpotList = getImageMapSpotList();
			if(getImageMapSpotList().size()==0)
				return false;	

			// Widens the bounding box over every image-map spot with tour data, starting from the
			// sentinel extremes.
			for (int i = 0; i < beaconSpotList.size(); i++) {
				iImageMapSpot ibeaconSpot = beaconSpotList.get(i);
				ITourData itData = ibeaconSpot.getSpTourData();
				if(itData!=null){
					if(latmin>itData.getTourLat()){
						latmin = itData.getTourLat();
						MyApp.saveLog("latmin="+latmin+" "+itData.getTourName(), "beanconxy.txt");
					}
					if(latmax<itData.getTourLat()){
						latmax = itData.getTourLat();
						MyApp.saveLog("latmax="+latmax+" "+itData.getTourName(), "beanconxy.txt");
					}
					if(lngmin>itData.getTourLng()){
						lngmin = itData.getTourLng();
						MyApp.saveLog("lngmin="+lngmin+" "+itData.getTourName(), "beanconxy.txt");
					}
					if(lngmax<itData.getTourLng()){
						lngmax = itData.getTourLng();
						MyApp.saveLog("lngmax="+lngmax+" "+itData.getTourName(), "beanconxy.txt");
					}
				}
			}
			MyApp.saveLog("1 latmin="+latmin, "beanconxy.txt");
			MyApp.saveLog("1 latmax="+latmax, "beanconxy.txt");
			MyApp.saveLog("1 lngmin="+lngmin, "beanconxy.txt");
			MyApp.saveLog("1 lngmax="+lngmax, "beanconxy.txt");
			
			// Fixed 15 cells per axis, giving 16 grid points each.
			iLngCount = 15;
			iLatCount = 15;
			//边界向内收缩0.1个格子
			latmin = latmin+0.1*(latmax-latmin)/iLatCount;
			// latmax is shrunk using the already raised latmin. With 23.00 to 23.15, latmin
			// becomes 23.001 and latmax about 23.149007; the longitudes follow the same order.
			latmax = latmax-0.1*(latmax-latmin)/iLatCount;
			lngmin = lngmin+0.1*(lngmax-lngmin)/iLngCount;
			lngmax = lngmax-0.1*(lngmax-lngmin)/iLngCount;
			MyApp.saveLog("2 latmin="+latmin, "beanconxy.txt");
			MyApp.saveLog("2 latmax="+latmax, "beanconxy.txt");
			MyApp.saveLog("2 lngmin="+lngmin, "beanconxy.txt");
			MyApp.saveLog("2 lngmax="+lngmax, "beanconxy.txt");

			// Cell width per axis. For example, lng 113.001 to 113.299 gives about 0.019867 per
			// cell.
			deltalng = (lngmax-lngmin)/iLngCount;//经度差  对应横向格子
			deltalat = (latmax-latmin)/iLatCount;
			
			beaconLArray = new iBeaconLocation[iLngCount+1][iLatCount+1];
			MyApp.saveLog("beaconLArray.length="+beaconLArray.length, "beanconxy.txt");

			//开始计算每个虚拟坐标的数据
			for (int iLng = 0; iLng < iLngCount+1; iLng++) {
				for (int jLat = 0; jLat < iLatCount+1; jLat++) {
					// Latitude comes from jLat and longitude from iLng, matching the [lng][lat]
					// order that getBeaconXY_simple reads.
					double latTmp = latmin+jLat*deltalat;//逐个遍历得到经纬度
					double lntTmp = lngmin+iLng*deltalng;
					MyApp.saveLog("createBeaconLocations processing iLng="+iLng+"jLat="+jLat, "beanconxy.txt");

					iBeaconLocation beaconLocation =  getBeaconXY_by_alldata(latTmp,lntTmp);
					if(beaconLocation!=null){
						MyApp.saveLog("createBeaconLocations iLng="+iLng+"jLat="+jLat+"beaconLocation.getPrintInfo()="+beaconLocation.getPrintInfo(), "beanconxy.txt");
						beaconLArray[iLng][jLat] = beaconLocation;
					}else{
						MyApp.saveLog("beaconLocation is null ", "beanconxy.txt");
					}
				}
			}
			
			//保存成文件
			
			StringBuffer sbuffer = new StringBuffer();
			// Writes the header in the positions readBeaconLocations expects: the two counts, then
			// the bounds and deltas, each as "label,value".
			String str = "iLngCount,"+iLngCount;
			sbuffer.append(str+"\r\n");
			str = "iLatCount,"+iLatCount;
			sbuffer.append(str+"\r\n");
			
			str = "latmin,"+latmin;
			sbuffer.append(str+"\r\n");
			str = "latmax,"+latmax;
			sbuffer.append(str+"\r\n");
			
			str = "lngmin,"+lngmin;
			sbuffer.append(str+"\r\n");
			str = "lngmax,"+lngmax;
			sbuffer.append(str+"\r\n");
			
			str = "deltalng,"+deltalng;
			sbuffer.append(str+"\r\n");
			str = "deltalat,"+deltalat;
			sbuffer.append(str+"\r\n");
				
			for (int i = 0; i < iLngCount+1; i++) {
				for (int j = 0; j < iLatCount+1; j++) {
					iBeaconLocation ibLocation = beaconLArray[i][j];
					MyApp.saveLog(ibLocation.getPrintInfo(), "beanconxy.txt");
					str = i+","+j+","+ibLocation.getOutputInfo();
					sbuffer.append(str+"\r\n");
				}
			}
			
			// A write failure is only printed. The grid stays in memory, and the method still
			// returns true.
			try {
				FileUtil.createFile(strOutputFilePath, sbuffer.toString(), "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return true;	
	}
	
	
    /**
     * Classifies every real image-map spot by the sign of its lng and lat offsets into NE, SE, SW
     * and NW, keeping the nearest spot in each. It pairs the diagonals NE–SW and SE–NW and
     * interpolates pixels across the pair with the smaller box. A spot lying within 2 on both axes
     * overrides the result with its own real pixels.
     */
    public static iBeaconLocation getBeaconXY_by_alldata(double lat,double lng){
		int pixel_x =  -1;
		int pixel_y =  -1;
		iBeaconLocation ibLocation = new iBeaconLocation();
		List<iImageMapSpot> beaconSpotList = getImageMapSpotList_real();	
		
		double[] disArray = new double[4];
		disArray[0] = -1;//东北
		disArray[1] = -1;//东南
		disArray[2] = -1;//西南
		disArray[3] = -1;//西北
		
		int[] iDisArray = new int[4];
		iDisArray[0] = -1;
		iDisArray[1] = -1;
		iDisArray[2] = -1;
		iDisArray[3] = -1;
		
		for (int i = 0; i < beaconSpotList.size(); i++) {
			//按四个方位分别找到距离最近的点
			iImageMapSpot ibeaconSpot = beaconSpotList.get(i);
			ITourData itData = ibeaconSpot.getSpTourData();
			if(itData==null)
				continue;
			MyApp.saveLog(i+" lat lng="+ibeaconSpot.getSpTourData().getTourLat()+" "+ibeaconSpot.getSpTourData().getTourLng(), "beanconxy.txt");
			double deltaX = itData.getTourLng()-lng;
			double deltaY = itData.getTourLat()-lat;
			
			double dtdDist = LocalLocationService.compDist(lat, lng, itData.getTourLat(), itData.getTourLng());
			double dtdDistX = LocalLocationService.compDist(lat, lng, lat, itData.getTourLng());
			double dtdDistY = LocalLocationService.compDist(lat, lng, itData.getTourLat(), lng);
			

			
			// Distances are in the units LocalLocationService.compDist returns. A later qualifying
			// spot overwrites an earlier one.
			if(dtdDistX<2&&dtdDistY<2){
				pixel_x =  ibeaconSpot.getPixel_real_x();
				pixel_y =  ibeaconSpot.getPixel_real_y();
				MyApp.saveLog("set pixel_x dtdDistX="+dtdDistX, "beanconxy.txt");
				MyApp.saveLog(i+" ggps lat lng="+lat+" "+lng, "beanconxy.txt");
				MyApp.saveLog(i+" spot lat lng="+ibeaconSpot.getSpTourData().getTourLat()+" "+ibeaconSpot.getSpTourData().getTourLng(), "beanconxy.txt");

			}
			
			// A spot sharing exactly the query's lat or lng keeps index -1 and is not used for any
			// quadrant.
			int index = -1;
			if(deltaX>0&&deltaY>0)
				index = 0;
			else if(deltaX>0&&deltaY<0)
				index = 1;
			else if(deltaX<0&&deltaY<0)
				index = 2;
			else if(deltaX<0&&deltaY>0)
				index = 3;
			
			
			MyApp.saveLog("deltaX="+deltaX+" deltaY="+deltaY+" index="+index+" dtdDist="+dtdDist+" dtdDistX="+dtdDistX+" dtdDistY="+dtdDistY+" name="+itData.getTourName(), "beanconxy.txt");
			if(index>=0){	

				// -1 marks an empty quadrant; otherwise only a strictly closer spot replaces the
				// current one.
				if(disArray[index]<0){
					disArray[index] = dtdDist;
					iDisArray[index] = i;
				}else{
					if(disArray[index]>dtdDist){
						disArray[index] = dtdDist;
						iDisArray[index] = i;
					}
				}
			}
			
		}

		MyApp.saveLog("input lat lng="+lat+" "+lng, "beanconxy.txt");
		for (int i = 0; i < iDisArray.length; i++) {
			MyApp.saveLog(i+" "+"disArray and iDisArray="+disArray[i]+" "+iDisArray[i], "beanconxy.txt");
		}
		
		// area1 is the box spanned by the NE and SW spots, and area2 the one spanned by SE and NW;
		// a missing pair leaves 0.
		double area1 = 0;		
		if(iDisArray[0]>=0&&iDisArray[2]>=0){
			int index = iDisArray[0];
			int index2 = iDisArray[2];
			area1 = getArea(beaconSpotList.get(index).getSpTourData(),beaconSpotList.get(index2).getSpTourData());	
		}
		
		double area2 = 0;	
		if(iDisArray[1]>=0&&iDisArray[3]>=0){
			int index = iDisArray[1];
			int index2 = iDisArray[3];
			area2 = getArea(beaconSpotList.get(index).getSpTourData(),beaconSpotList.get(index2).getSpTourData());
		}
		
		iBeaconLocation beaconLocation1,beaconLocation2;		
		beaconLocation1 = new iBeaconLocation();
		beaconLocation2 = new iBeaconLocation();
		MyApp.saveLog("area1 area2="+area1+" "+area2, "beanconxy.txt");
		
		int index = iDisArray[0];
		if(index>=0)
			MyApp.saveLog(index+" lng lat="+beaconSpotList.get(index).getSpTourData().getTourLng()+" "+beaconSpotList.get(index).getSpTourData().getTourLat(), "beanconxy.txt");
		index = iDisArray[1];
		if(index>=0)
			MyApp.saveLog(index+" lng lat="+beaconSpotList.get(index).getSpTourData().getTourLng()+" "+beaconSpotList.get(index).getSpTourData().getTourLat(), "beanconxy.txt");
		index = iDisArray[2];
		if(index>=0)
			MyApp.saveLog(index+" lng lat="+beaconSpotList.get(index).getSpTourData().getTourLng()+" "+beaconSpotList.get(index).getSpTourData().getTourLat(), "beanconxy.txt");
		index = iDisArray[3];
		if(index>=0)
			MyApp.saveLog(index+" lng lat="+beaconSpotList.get(index).getSpTourData().getTourLng()+" "+beaconSpotList.get(index).getSpTourData().getTourLat(), "beanconxy.txt");
			
		// When both pairs exist, the smaller box wins: area1 12000 against area2 5000 uses the
		// SE–NW pair.
		if(area1>0&&area2>0){
			if(area1>area2){//东南-西北区域
				MyApp.saveLog("用 area2 的数据", "beanconxy.txt");
				int index2 = iDisArray[1];
				index = iDisArray[3];
				// Location1 is the NW spot and location2 the SE spot, so the interpolation runs
				// from the NW to the SE corner.
				beaconLocation1.lng = beaconSpotList.get(index).getSpTourData().getTourLng();
				beaconLocation1.lat = beaconSpotList.get(index).getSpTourData().getTourLat();
				beaconLocation1.pixel_x = beaconSpotList.get(index).getPixel_real_x();
				beaconLocation1.pixel_y = beaconSpotList.get(index).getPixel_real_y();
				
				beaconLocation2.lng = beaconSpotList.get(index2).getSpTourData().getTourLng();
				beaconLocation2.lat = beaconSpotList.get(index2).getSpTourData().getTourLat();
				beaconLocation2.pixel_x = beaconSpotList.get(index2).getPixel_real_x();
				beaconLocation2.pixel_y = beaconSpotList.get(index2).getPixel_real_y();
			}else{
				MyApp.saveLog("用 area1 的数据", "beanconxy.txt");
				int index2 = iDisArray[0];
				index = iDisArray[2];
				
				// Takes lng and pixel x from SW and lat and pixel y from NE, which makes location1
				// the box's NW corner; location2 takes the opposite values, the SE corner. Both
				// branches therefore interpolate from NW to SE.
				beaconLocation1.lng = beaconSpotList.get(index).getSpTourData().getTourLng();
				beaconLocation1.lat = beaconSpotList.get(index2).getSpTourData().getTourLat();
				beaconLocation1.pixel_x = beaconSpotList.get(index).getPixel_real_x();
				beaconLocation1.pixel_y = beaconSpotList.get(index2).getPixel_real_y();
				
				//东北-西南
				beaconLocation2.lng = beaconSpotList.get(index2).getSpTourData().getTourLng();
				beaconLocation2.lat = beaconSpotList.get(index).getSpTourData().getTourLat();
				beaconLocation2.pixel_x = beaconSpotList.get(index2).getPixel_real_x();
				beaconLocation2.pixel_y = beaconSpotList.get(index).getPixel_real_y();  
			}
		}else if(area1>0&&area2<=0){
			MyApp.saveLog("用 area1 的数据", "beanconxy.txt");
			int index2 = iDisArray[0];
			index = iDisArray[2];
			
			beaconLocation1.lng = beaconSpotList.get(index).getSpTourData().getTourLng();
			beaconLocation1.lat = beaconSpotList.get(index2).getSpTourData().getTourLat();
			beaconLocation1.pixel_x = beaconSpotList.get(index).getPixel_real_x();
			beaconLocation1.pixel_y = beaconSpotList.get(index2).getPixel_real_y();
			
			//东北-西南
			beaconLocation2.lng = beaconSpotList.get(index2).getSpTourData().getTourLng();
			beaconLocation2.lat = beaconSpotList.get(index).getSpTourData().getTourLat();
			beaconLocation2.pixel_x = beaconSpotList.get(index2).getPixel_real_x();
			beaconLocation2.pixel_y = beaconSpotList.get(index).getPixel_real_y();  
			
		}else if(area1<=0&&area2>0){
			MyApp.saveLog("用 area2 的数据", "beanconxy.txt");
			int index2 = iDisArray[1];
			index = iDisArray[3];
			beaconLocation1.lng = beaconSpotList.get(index).getSpTourData().getTourLng();
			beaconLocation1.lat = beaconSpotList.get(index).getSpTourData().getTourLat();
			beaconLocation1.pixel_x = beaconSpotList.get(index).getPixel_real_x();
			beaconLocation1.pixel_y = beaconSpotList.get(index).getPixel_real_y();
			
			beaconLocation2.lng = beaconSpotList.get(index2).getSpTourData().getTourLng();
			beaconLocation2.lat = beaconSpotList.get(index2).getSpTourData().getTourLat();
			beaconLocation2.pixel_x = beaconSpotList.get(index2).getPixel_real_x();
			beaconLocation2.pixel_y = beaconSpotList.get(index2).getPixel_real_y();
		}
		else
		if(area1<=0&&area2<=0){

			//没有可用的参照区域，直接返回输入坐标
			ibLocation = new iBeaconLocation();
			ibLocation.lat = lat;
			ibLocation.lng = lng;
			// With no usable pair, the input coordinates are returned, with pixels only from a
			// close-spot match.
			if(pixel_x>=0)
				ibLocation.pixel_x=  pixel_x;
			if(pixel_y>=0)
				ibLocation.pixel_y=  pixel_y;
			return ibLocation;

		}
		
		MyApp.saveLog("beaconLocation1="+beaconLocation1.getPrintInfo(), "beanconxy.txt");
		MyApp.saveLog("beaconLocation2="+beaconLocation2.getPrintInfo(), "beanconxy.txt");
		
		ibLocation = getLocation(lat,lng,beaconLocation1,beaconLocation2);
		MyApp.saveLog("beaconLocationOutput="+ibLocation.getPrintInfo(), "beanconxy.txt");
		MyApp.saveLog("pixel_x="+pixel_x+" pixel_y="+pixel_y, "beanconxy.txt");
		// The close-spot override replaces the interpolated pixels only when both coordinates were
		// set.
		if(pixel_x>=0&&pixel_y>=0){
			ibLocation.pixel_x=  pixel_x;
			ibLocation.pixel_y=  pixel_y;
		}
		return ibLocation;
	}
    
	/**
	 * dis1 is the north–south distance measured at spot 1's longitude and dis2 the east–west
	 * distance at spot 1's latitude; their product is the box area. Either spot being null gives
	 * -1, which the caller treats like a missing pair.
	 */
	public static double getArea(ITourData itData1,ITourData itData2){
		
		double dis3 = -1;
		if(itData1!=null&&itData2!=null){
			double dis1 = LocalLocationService.compDist(itData1.getTourLat(), itData1.getTourLng(), itData2.getTourLat(), itData1.getTourLng());
			double dis2 = LocalLocationService.compDist(itData1.getTourLat(), itData1.getTourLng(), itData1.getTourLat(), itData2.getTourLng());
			dis3 = Math.abs(dis1*dis2);//面积
		}
		return dis3;
	}
	
	/**
	 * Interpolates each axis linearly and truncates the result to int. For example, lng 113.0 at
	 * px 0 and lng 113.2 at px 400 put lng 113.05 at px 100. Points outside the pair extrapolate,
	 * and a zero delta on either axis returns lat/lng without setting the pixels.
	 */
	private static iBeaconLocation getLocation(Double lat, Double lng, iBeaconLocation bLocation1, iBeaconLocation bLocation2) {
		iBeaconLocation bLocationReturn;
		bLocationReturn = new iBeaconLocation();
		bLocationReturn.lat = lat;
		bLocationReturn.lng = lng;
		MyApp.saveLog("getLocation called", "beanconxy.txt");
		if(bLocation1==null)
			MyApp.saveLog("getLocation bLocation1 is null", "beanconxy.txt");
		if(bLocation2==null)
			MyApp.saveLog("getLocation bLocation2 is null", "beanconxy.txt");
		double deltaLng = bLocation2.lng-bLocation1.lng;
		double deltaLat = bLocation2.lat-bLocation1.lat;
		if(deltaLng==0||deltaLat==0)
			
			return bLocationReturn;

		MyApp.saveLog("deltaLng="+deltaLng, "beanconxy.txt");
		MyApp.saveLog("deltaLat="+deltaLat, "beanconxy.txt");
		MyApp.saveLog("(lng - bLocation1.lng) / deltaLng="+(lng - bLocation1.lng) / deltaLng, "beanconxy.txt");

		MyApp.saveLog("bLocation1.pixel_x="+bLocation1.pixel_x, "beanconxy.txt");
		MyApp.saveLog("(bLocation2.pixel_x - bLocation1.pixel_x)="+(bLocation2.pixel_x - bLocation1.pixel_x), "beanconxy.txt");
		
		bLocationReturn.pixel_x =
				(int) (bLocation1.pixel_x + (bLocation2.pixel_x - bLocation1.pixel_x) * (lng - bLocation1.lng) / deltaLng);
		
		bLocationReturn.pixel_y =
				(int) (bLocation1.pixel_y + (bLocation2.pixel_y - bLocation1.pixel_y) * (lat - bLocation1.lat) / deltaLat);
		MyApp.saveLog("bLocation1.getPrintInfo()="+bLocation1.getPrintInfo(), "beanconxy.txt");
		MyApp.saveLog("bLocation2.getPrintInfo()="+bLocation2.getPrintInfo(), "beanconxy.txt");
		return bLocationReturn;
	}
		
}

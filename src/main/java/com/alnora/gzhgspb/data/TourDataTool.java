/*
 * Keeps the app's loaded places (continents, countries, cities, scenes, spots, sub objects) in
 * static SparseArray caches, with static helpers that read, fill and derive values from them. A
 * composite "tour id" folds an object type and a per-type id into one int: getTourDataId builds
 * it, and getType and getId split it again. Lookups go from cache to DataLoad, and then to
 * DataDownloadRunnable when data is missing or incomplete. Location and spot-selection state sits
 * in static fields, some persisted through SharedPreferences. Search results, route lists, audio
 * and spot counts, file paths, zoom levels and longitude strips for map areas are all computed
 * from these cached objects.
 */
package com.alnora.gzhgspb.data;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.floatwindow.FenceTool;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.utils.AssetsUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.OtherUtil;
import com.alnora.gzhgspb.newmodule.objects.CityOrCountryVoiceJSONObject;
import com.alnora.gzhgspb.runnable.CreateGroupMarkerRunnable;
import com.alnora.gzhgspb.runnable.CreateSceneMarkerRunnable;
import com.alnora.gzhgspb.runnable.DataDownloadRunnable;
import com.alnora.gzhgspb.runnable.ImageDownloadRunnable;
import com.alnora.gzhgspb.service.EvilTransform;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.service.LocalLocationService;
import com.alnora.gzhgspb.service.Rectangle;
import com.alnora.gzhgspb.total.model.DownloadDataPackageObject;
import com.alnora.gzhgspb.total.model.LineParamObject;
import com.alnora.gzhgspb.total.model.ModelSpotObject;
import com.alnora.gzhgspb.total.model.RecommendObject;
import com.alnora.gzhgspb.total.model.RouteObject;
import com.alnora.gzhgspb.total.model.SearchResultObject;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TourDataTool 
{
	/**
	 * 所有子景点
	 */
	public static SparseArray<SubObject> allSubObjectList = new SparseArray<SubObject>();
	/**
	 * 按洲分组的国家列表
	 */
	public static SparseArray<List<ITourData>> allCountryGroupList = new SparseArray<List<ITourData>>();
	/**
	 * 所有音频文件的播放时长
	 */
	public static Map<String, Integer> allTrueVoiceDurationCacheList = new HashMap<String, Integer>();
	
	/**
	 * 首页推荐列表对象
	 */
	public static List<RecommendObject> homeRecommendList = new ArrayList<RecommendObject>();
	
	/**
	 * Recreates the map when the public field has been set to null, so addTrueVoiceDuration and
	 * getTrueVoiceDuration always work on a non-null map.
	 */
	public static Map<String, Integer> getAllTrueVoiceDurationCacheList()
	{
		if(allTrueVoiceDurationCacheList == null)
		{
			allTrueVoiceDurationCacheList = new HashMap<String, Integer>();
		}
		return allTrueVoiceDurationCacheList;
	}
	
	/**
	 * 添加音频文件的时长
	 * @param strTrueVoiceMd5
	 * @param iSeconds
	 */
	public static void addTrueVoiceDuration(String strTrueVoiceMd5, int iSeconds)
	{
		// Drops null keys, keys shorter than two characters and durations below one second. If the
		// key is already stored, the new value is ignored: adding ("ab12", 30) and then ("ab12",
		// 45) leaves 30.
		if(strTrueVoiceMd5 == null || iSeconds < 1 || strTrueVoiceMd5.length() < 2)
			return;
		
		Map<String, Integer> mapTmp = getAllTrueVoiceDurationCacheList();
		if(mapTmp.containsKey(strTrueVoiceMd5) == false)
		{
			mapTmp.put(strTrueVoiceMd5, iSeconds);
		}
	}
	
	/**
	 * 获取音频文件的播放时长
	 * @param strTrueVoiceMd5
	 * @return
	 */
	public static int getTrueVoiceDuration(String strTrueVoiceMd5)
	{
		// 0 is returned for rejected keys and for keys never recorded, so callers cannot tell a
		// missing duration from a rejected key.
		int iRet = 0;
		
		if(strTrueVoiceMd5 == null || strTrueVoiceMd5.length() < 2)
			return iRet;
		
		Map<String, Integer> mapTmp = getAllTrueVoiceDurationCacheList();
		if(mapTmp.containsKey(strTrueVoiceMd5) == true)
		{
			iRet = mapTmp.get(strTrueVoiceMd5);
		}
		
		return iRet;
	}
	
	/**
	 * 获取某一洲的所有国家的坐标
	 * @param spotMap
	 * @param iParentId
	 */
	public static void getContinentAllGeoCoordinate(SparseArray<GeoCoordinate> spotMap, int iParentId)
	{
		// Reads allCountryCacheList only and never loads countries, so it adds nothing when that
		// cache is empty. Each matching country is put into the caller's map under its composite
		// tour id, replacing any entry already stored there under that id.
		if(spotMap == null)
			return;
		Log.e("HHEE", "getContinentAllGeoCoordinate start ");
		for(int i=0; i<TourDataTool.allCountryCacheList.size(); i++)
		{
			ITourData td = TourDataTool.allCountryCacheList.valueAt(i);
			if(td != null && td.getParentId() == iParentId)
			{
				Log.e("HHEE", "getContinentAllGeoCoordinate   " + td.getTourName() + "  " + td.getMinZoom());
				spotMap.put(td.getTourId(), td.getGeoCoordinate());
			}
		}
	}
	
	/**
	 * 获取某个洲的国家列表 按评分从高到低排序
	 * @param iParentId
	 * @return
	 */
	public static List<ITourData> getCountryForType(int iParentId)
	{
		Log.e("newTest4", " getCountryForType " + iParentId + "  " + TourDataTool.allCountryCacheList.size());
		// Returns the memoized list when one exists for iParentId. Otherwise it builds the list,
		// sorts it, stores it in allCountryGroupList and returns it.
		List<ITourData> list = allCountryGroupList.get(iParentId);
		if(list != null)
		{
			return list;
		}
		else
		{
			List<ITourData> tmpList = new ArrayList<ITourData>();
			// When no countries are cached yet, DataLoad.loadAllCountry is asked to fill the
			// country cache before filtering.
			if(TourDataTool.allCountryCacheList.size() < 1)
			{
				DataLoad.loadAllCountry();
			}
			int nsize = TourDataTool.allCountryCacheList.size();
			for(int i=0; i<nsize; i++)
			{
				ITourData td = TourDataTool.allCountryCacheList.valueAt(i);
				if(td.getParentId() == iParentId)
				{
					tmpList.add(td);
				}
			}
			// Sorts by score, highest first. Equal scores compare as 0, and Collections.sort is
			// stable, so ties keep the ascending-key order that SparseArray.valueAt gives: ids
			// 8001 (3.0), 8002 (4.5), 8003 (4.5) sort as 8002, 8003, 8001.
			Collections.sort(tmpList, new Comparator<ITourData>() {
				@Override
				public int compare(ITourData arg0, ITourData arg1) {
					return arg0.getTourScore() > arg1.getTourScore() ? -1 : (arg0.getTourScore() == arg1.getTourScore() ? 0 : 1);
				}
			});
			allCountryGroupList.put(iParentId, tmpList);
			return tmpList;
		}
	}
	
	/**
	 * 获取最后一次的定位位置的id
	 * @return
	 */
	public static int getLastKnownLocationId() 
	{
		// SharedPreferences are read only while the in-memory Local_Id is below 1. The file and
		// the key are both named "last_location_id", and the default is -1 when nothing was ever
		// saved.
		if(Local_Id < 1)
		{
			SharedPreferences settings = MyApp.getInstance().getSharedPreferences("last_location_id", 0);
			Local_Id = settings.getInt("last_location_id", -1);
		}
        
        return Local_Id;
	}
	
	/**
	 * 全局变量的副本
	 */
	private static int Local_IdBackup = 1;
	private static int Local_TypeBackup = 1;
	private static int Last_Select_Spot_IdBackup = -1;
	private static int Last_Select_Spot_TypeBackup = -1;
	private static int Last_Close_Spot_IdBackup = -1;
	private static int Last_Close_Spot_TypeBackup = -1;
	
	/**
	 * 备份全局变量
	 */
	public static void backupTourData()
	{
		// Copies six of the live fields. Last_Special_Spot_Id and Last_Special_Spot_Type are not
		// part of the snapshot, so restoreTourData leaves the special spot as it is. The copy
		// takes no lock, unlike the setters of the close and select fields.
		Local_IdBackup = Local_Id;
		Local_TypeBackup = Local_Type;
		Last_Select_Spot_IdBackup = Last_Select_Spot_Id;
		Last_Select_Spot_TypeBackup = Last_Select_Spot_Type;
		Last_Close_Spot_IdBackup = Last_Close_Spot_Id;
		Last_Close_Spot_TypeBackup = Last_Close_Spot_Type;
	}
	
	/**
	 * 恢复全局变量
	 */
	public static void restoreTourData()
	{
		// Writes the snapshot back into the live fields only. The restored location is not written
		// to SharedPreferences.
		Local_Id = Local_IdBackup;
		Local_Type = Local_TypeBackup;
		Last_Select_Spot_Id = Last_Select_Spot_IdBackup;
		Last_Select_Spot_Type = Last_Select_Spot_TypeBackup;
		Last_Close_Spot_Id = Last_Close_Spot_IdBackup;
		Last_Close_Spot_Type = Last_Close_Spot_TypeBackup;
	}
	
	/**
	 * 保存最后一次的定位位置的id
	 * @param id
	 */
	public static void saveLastKnownLocationId(int id) 
	{
		// Writes only a positive id that differs from the current Local_Id, and does not change
		// Local_Id itself. editor.apply() queues the write in the background instead of blocking.
		if(id > 0 && id != Local_Id)
		{
			SharedPreferences settings = MyApp.getInstance().getSharedPreferences("last_location_id", 0);
	    	SharedPreferences.Editor editor = settings.edit();
	    	editor.putInt("last_location_id", id);
	    	editor.apply();
		}
	}
	
	/**
	 * 获取最后一次的定位位置的类型
	 * @return
	 */
	public static int getLastKnownLocationObjectType() 
	{
		// Loaded from its own preference file "last_location_type" only while Local_Type is
		// negative. The default is -1.
		if(Local_Type < 0)
		{
			SharedPreferences settings = MyApp.getInstance().getSharedPreferences("last_location_type", 0);
			Local_Type = settings.getInt("last_location_type", -1);
		}
        
        return Local_Type;
	}
	
	/**
	 * 保存最后一次的定位位置的类型
	 * @param type
	 */
	public static void saveLastKnownLocationObjectType(int type) 
	{
		// Unlike the id, any differing type is written, including negative values.
		if(type != Local_Type)
		{
			SharedPreferences settings = MyApp.getInstance().getSharedPreferences("last_location_type", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("last_location_type", type);
	    	editor.apply();
		}
	}
	
	/**
	 * 设置Local_Id和Local_Type并保存
	 * @param id
	 * @param type
	 */
	public static void setLocalIdAndType(int id, int type)
	{
		Local_Id = id;
		Local_Type = type;
		saveLastKnownLocationId(Local_Id);
		saveLastKnownLocationObjectType(Local_Type);
	}
	
	/**
	 * 获取本地存储的 id
	 * 目前包括城市和国家
	 * @return
	 */
	public static int getLocalId()
	{
		return Local_Id;
	}
	
	/**
	 * 获取本地存储的 type
	 * 目前包括城市和国家
	 * @return
	 */
	public static int getLocalType()
	{
		return Local_Type;
	}
	
	/**
	 * 设置最近到达的景点
	 * @param Last_Close_Spot_Id_in
	 * @param Last_Close_Spot_Type_in
	 */
	public static void setLast_close_spot(int Last_Close_Spot_Id_in, int Last_Close_Spot_Type_in, String from)
	{
		// Logs the caller tag to file and logcat before taking the class lock. The lock makes id
		// and type change as a pair with respect to other locked setters; the getters read without
		// the lock.
		MyApp.saveLog("from "+ from + " Last_Close_Spot_Id_in=" + Last_Close_Spot_Id_in + " Last_Close_Spot_Type_in=" + Last_Close_Spot_Type_in ,"setLast_close_spot.log");
		Log.e("XXBB", "from "+ from + " Last_Close_Spot_Id_in=" + Last_Close_Spot_Id_in + " Last_Close_Spot_Type_in=" + Last_Close_Spot_Type_in);
		synchronized (TourDataTool.class)
		{
			Last_Close_Spot_Id = Last_Close_Spot_Id_in;
			Last_Close_Spot_Type = Last_Close_Spot_Type_in;
		}
	}
	
	/**
	 * 获取最近到达的景点的id
	 * @return
	 */
	public static int getLast_Close_Spot_Id()
	{
		return Last_Close_Spot_Id;
	}
	
	/**
	 * 获取最近到达的景点的type
	 * @return
	 */
	public static int getLast_Close_Spot_Type()
	{
		return Last_Close_Spot_Type;
	}
	
	/**
	 * 获取当前选择的spot的Type
	 * @return
	 */
	public static int getLastSelectedSpotType()
	{
		return Last_Select_Spot_Type;
	}
	
	/**
	 * 获取当前选择的spot的id
	 * @return
	 */
	public static int getLastSelectedSpotId()
	{
		return Last_Select_Spot_Id;
	}

	/**
	 * 获取当前特殊景点的id
	 * @return
	 */
	public static int getLastSpecialSpotId()
	{
		return Last_Special_Spot_Id;
	}
	
	/**
	 * 获取当前特殊景点的type
	 * @return
	 */
	public static int getLastSpecialSpotType()
	{
		return Last_Special_Spot_Type;
	}
	
	/**
	 * 获取当前特殊景点的数据
	 * @return
	 */
	public static ITourData getLastSpecialTourData()
	{
		// Needs a positive id and a non-negative type. The lookup goes through getTourDataForId
		// with an id and type, which can start DataLoad when the spot is not cached.
		if(Last_Special_Spot_Id > 0 && Last_Special_Spot_Type >= 0)
			return getTourDataForId(TourDataTool.allSpotCacheList, Last_Special_Spot_Id, Last_Special_Spot_Type);
		else
			return null;
	}
	
	/**
	 * 设置当前特殊景点
	 */
	public static void setLast_Special_spot(int Last_Special_Spot_Id_in, int Last_Special_Spot_Type_in, String from)
	{
		MyApp.saveLog("from "+ from + " Last_Special_Spot_Id_in=" + Last_Special_Spot_Id_in + " Last_Special_Spot_Type_in=" + Last_Special_Spot_Type_in ,"setLast_close_spot.log");
		synchronized (TourDataTool.class)
		{
			Last_Special_Spot_Id = Last_Special_Spot_Id_in;
			Last_Special_Spot_Type = Last_Special_Spot_Type_in;
		}
	}
	
	/**
	 * 设置当前选择的spot
	 * @param Last_Select_Spot_Id_in
	 * @param Last_Select_Spot_Type_in
	 */
	public static void setLast_select_spot(int Last_Select_Spot_Id_in, int Last_Select_Spot_Type_in, String from)
	{
		MyApp.saveLog("from "+ from + " Last_Select_Spot_Id_in=" + Last_Select_Spot_Id_in + " Last_Select_Spot_Type_in=" + Last_Select_Spot_Type_in ,"setLast_close_spot.log");
		Log.e("XXBB", "from "+ from + " Last_Select_Spot_Id_in=" + Last_Select_Spot_Id_in + " Last_Select_Spot_Type_in=" + Last_Select_Spot_Type_in);
		synchronized (TourDataTool.class)
		{
			Last_Select_Spot_Id = Last_Select_Spot_Id_in;
			Last_Select_Spot_Type = Last_Select_Spot_Type_in;
		}
	}
	
	/**
	 * 获取某个子景点
	 * @param tourId
	 * @return
	 */
	public static SubObject getSubObjectForId(int tourId)
	{
		// SparseArray.get returns null for an id that was never added or was removed.
		return allSubObjectList.get(tourId);
	}
	
	/**
	 * 添加子景点
	 * @param mSubObject
	 */
	public static void addSubObject(SubObject mSubObject)
	{
		if(mSubObject == null) {
			return;
		}
		
		// A later SubObject with the same tour id replaces the earlier one.
		allSubObjectList.put(mSubObject.getTourId(), mSubObject);
	}
	
	/**
	 * 移除子景点
	 * @param tourId
	 */
	public static void removeSubObject(int tourId)
	{
		allSubObjectList.remove(tourId);
	}
	
	/**
	 * Callback pair used by loadNetworkTourData and loadCompleteTourDataForId to hand back data
	 * that may only become available after a download.
	 */
	public interface onTourDataLoadListener
	{
		/**
		 *  表示数据加载成功
		 * @param td
		 */
		public void Success(ITourData td);
		/**
		 * 表示数据加载失败
		 */
		public void Failure();
	}
	
	/**
	 * Reports Failure right away when MyApp.checkNetworkStatus returns 0. Otherwise it downloads
	 * the full zip, loads it with DataLoad and looks the object up again. Success can receive null
	 * if that last lookup finds nothing.
	 */
	public static void loadNetworkTourData(final int id, final int type, final onTourDataLoadListener listener)
	{
		// 如果没有网络 返回失败
		if(MyApp.checkNetworkStatus() == 0)
		{
			if(listener != null)
			{
				listener.Failure();
			}
			return;
		}
		
		// 如果有网络 则直接调用下载程序
		DataDownloadRunnable.startDownTask(id, type, DataDownTool.data_type_all_zip, new DataDownloadRunnable.OnDownloadListener() {
			@Override
			public void onDownloadFinish(int id, int type) {
				// 下载成功后 尝试加载数据
				boolean isLoadSuccess = DataLoad.startDataLoad(id, type, DataDownTool.data_type_all_zip);
				if(isLoadSuccess) {
					ITourData spot = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, id, type);
					if(listener != null)
					{
						listener.Success(spot);
					}
				}
			}
			
			@Override
			public void onDownloadError(int id, int type) {
				if(listener != null)
				{
					listener.Failure();
				}
			}
		});

	}
	
	/**
	 * 获取完整的数据 结果通过listener返回
	 * @param id
	 * @param type
	 * @param listener
	 */
	public static void loadCompleteTourDataForId(int id, int type, final onTourDataLoadListener listener)
	{
		// -1 for either value means no object, so Failure is reported without touching the cache.
		if(id == -1 || type == -1) {
			if(listener != null)
			{
				listener.Failure();
			}
			return;
		}

		// The composite id is looked up first, so an already cached object skips local loading
		// entirely.
		int tourId = TourDataTool.getTourDataId(type, id);
		ITourData td = getTourDataForId(allSpotCacheList, tourId);
		MyApp.saveLog("getCompleteTourDataForId after tourId=" + tourId + " id=" + id + " type=" + type, "Logsort.txt");
		// 如果为null 则尝试加载数据
		if(td == null)
		{
			// 如果数据尝试加载都加载不了 则去尝试下载数据
			MyApp.saveLog("1 从缓存获取数据失败：尝试加载数据  tourId= " + tourId, "Logsort.txt");
			// Tries the full zip data from local storage. Only when that fails does the network
			// path decide between Success and Failure.
			boolean isLoadSuccess = DataLoad.startDataLoad(id, type, DataDownTool.data_type_all_zip);
			if(isLoadSuccess == false)
			{
				MyApp.saveLog("3 数据加载失败,调用数据下载 ..  tourId= " + tourId, "Logsort.txt");
				// 从网络下载数据
				loadNetworkTourData(id, type, listener);
				return;
			}
			else
			{	
				MyApp.saveLog(" 2 数据加载成功..  tourId= " + tourId, "Logsort.txt");
				// The second lookup uses id and type, which may itself start another DataLoad with
				// data type 0 if the object still is not cached.
				td = getTourDataForId(TourDataTool.allSpotCacheList, id, type);
			}
		}
		
		if(td != null)
		{
			// Completeness and delayed loading exist only on SpotPlace. Every other cached type
			// goes straight to Success.
			if(td instanceof SpotPlace)
			{
				SpotPlace obj = (SpotPlace)td;
				if(obj.isDataComplete() == false)
				{
					// 从网络下载数据
					loadNetworkTourData(id, type, listener);
				}
				else
				{
					// A delayed SpotPlace is reloaded in full through DataLoad.loadSpotPlace, and
					// the fresh object replaces the cached one under the same composite id.
					if(obj.isDelayedLoad)
					{
						// 重新加载数据
						obj = DataLoad.loadSpotPlace(obj.getId());
						if(obj != null)
						{
							TourDataTool.addTourData(TourDataTool.allSpotCache, obj);
							td = obj;
							
							if(listener != null)
							{
								listener.Success(td);
							}
						}
						else
						{
							// 加载失败 删除索引文件 让它下次再加载
							String strPath = DefinitionAdv.getSpotPath(id + "") +  "index.xml";
							FileUtil.delFile(strPath);
							
							if(listener != null)
							{
								listener.Failure();
							}
							
							return;
						}
					}
					else
					{
						if(listener != null)
						{
							listener.Success(td);
						}
					}
				}
			}
			else
			{
				if(listener != null)
				{
					listener.Success(td);
				}
			}
		}

	}
	
	/**
	 * 获取完整的数据
	 * @param id
	 * @param type
	 * @return
	 */
	public static ITourData getCompleteTourDataForId(int id, int type)
	{
		// Converts the pair to a composite id first: (123, 3) becomes 200123.
		int tourId = TourDataTool.getTourDataId(type, id);
		return getCompleteTourDataForId(tourId);
	}
	
	/**
	 * 获取完整的数据
	 * @param tourId
	 * @return
	 */
	public static ITourData getCompleteTourDataForId(int tourId)
	{
		// Passes a null listener, so this overload returns synchronously with no callback.
		return getCompleteTourDataForId(tourId, null);
	}
	
	/**
	 * 获取完整的数据
	 * @param tourId
	 * @return
	 */
	public static ITourData getCompleteTourDataForId(int tourId, final onTourDataLoadListener listener)
	{
		// Returns an object only when it is usable right now. Whenever data is missing or
		// incomplete it returns null, often after starting a background download, so callers
		// should expect null and ask again later.
		MyApp.saveLog("getCompleteTourDataForId called tourId=" + tourId, "Logsort.txt");
		int type = TourDataTool.getType(tourId);
		int id =  TourDataTool.getId(tourId);
		
		MyApp.saveLog("getCompleteTourDataForId tourId=" + tourId + " id=" + id + " type=" + type, "Logsort.txt");
		// getType and getId return -1 for ids of 10 or less and for ids above 5000000, so those
		// give null without any loading.
		if(id == -1 || type == -1) {
			return null;
		}
		MyApp.saveLog("getCompleteTourDataForId before tourId=" + tourId + " id=" + id + " type=" + type, "Logsort.txt");
		ITourData td = getTourDataForId(allSpotCacheList, tourId);
		MyApp.saveLog("getCompleteTourDataForId after tourId=" + tourId + " id=" + id + " type=" + type, "Logsort.txt");
		// 如果为null 则尝试加载数据
		if(td == null)
		{
			// 如果数据尝试加载都加载不了 则去尝试下载数据
			MyApp.saveLog("1 从缓存获取数据失败：尝试加载数据  tourId= " + tourId, "Logsort.txt");
			boolean isLoadSuccess = DataLoad.startDataLoad(id, type, DataDownTool.data_type_all_zip);
			if(isLoadSuccess == false)
			{
				MyApp.saveLog("3 数据加载失败,调用数据下载 ..  tourId= " + tourId, "Logsort.txt");
				// 从网络下载数据
				DataDownloadRunnable.startDownTask(id, type, DataDownTool.data_type_all_zip);
				return null;
			}
			else
			{	
				MyApp.saveLog(" 2 数据加载成功..  tourId= " + tourId, "Logsort.txt");
				td = getTourDataForId(TourDataTool.allSpotCacheList, id, type);
			}
		}
		
		if(td == null)
		{
			return td;
		}
		
		if(td instanceof SpotPlace)
		{
			SpotPlace obj = (SpotPlace)td;
			// A cached but incomplete SpotPlace is not returned. A download is started and the
			// caller gets null.
			if(obj.isDataComplete() == false)
			{
				// 数据不完整 从网络下载数据
				DataDownloadRunnable.startDownTask(id, type, DataDownTool.data_type_all_zip);
				td = null;
			}
			else
			{
				// A delayed SpotPlace is replaced by a full reload. When the reload returns null,
				// this method returns null and, unlike loadCompleteTourDataForId, keeps the index
				// file.
				if(obj.isDelayedLoad)
				{
					// 重新加载数据
					obj = DataLoad.loadSpotPlace(obj.getId());
					if(obj != null)
					{
						TourDataTool.addTourData(TourDataTool.allSpotCache, obj);
						td = obj;
					}
					else
					{
						td = null;
					}
				}
			}
		}
		
		return td;
	}
	
	/**
	 * 通过大ID获取小ID
	 * @param tourId
	 * @return
	 */
	public static int getId(int tourId)
	{
		// Checks the thresholds from the highest down, with strict comparisons, so each boundary
		// value belongs to the next lower range. 200123 gives 123, but 200000 itself falls into
		// the range above 100000 and gives 100000. Ids above 5000000 and ids of 10 or less give
		// -1.
		int iRet = -1;
		if(tourId > 5000000)
		{
			// 外部数据
			
		}
		else if(tourId > 700000)
		{
			// 路线
			iRet = tourId - 700000;
		}
		else if(tourId > 200000)
		{
			// 景点
			iRet = tourId - 200000;
		}
		else if(tourId > 100000)
		{
			// 景区
			iRet = tourId - 100000;
		}
		else if(tourId > 10000)
		{
			// 城市
			iRet = tourId - 10000;
		}
		else if(tourId > 8000)
		{
			// 国家
			iRet = tourId - 8000;
		}
		else if(tourId > 10)
		{
			iRet = tourId - 10;
		}
		return iRet;
	}
	
	/**
	 * 通过大ID获取类型
	 * @param tourId
	 * @return
	 */
	public static int getType(int tourId)
	{
		// Mirrors getId range for range: 700001 and up gives 13, 200001 gives 3, 100001 gives 2,
		// 10001 gives 0, 8001 gives 1 and 11 gives 100. The pair round-trips with getTourDataId
		// only while the per-type id stays below the gap to the next threshold. For type 1, id
		// 2000 gives 10000, which reads back as type 1, but id 2001 gives 10001, which reads as
		// type 0 with id 1.
		int iRet = -1;
		if(tourId > 5000000)
		{
			// 外部数据
			
		}
		else if(tourId > 700000)
		{
			// 路线
			iRet = 13;
		}
		else if(tourId > 200000)
		{
			// 景点
			iRet = 3;
		}
		else if(tourId > 100000)
		{
			// 景区
			iRet = 2;
		}
		else if(tourId > 10000)
		{
			// 城市
			iRet = 0;
		}
		else if(tourId > 8000)
		{
			// 国家
			iRet = 1;
		}
		else if(tourId > 10)
		{
			iRet = 100;
		}
		return iRet;
	}
	
	/**
	 * 从缓存中获取td 包括子景点
	 * @param tourId
	 * @return
	 */
	public static ITourData getTourDataCacheForId(int tourId)
	{
		// Looks in caches only, never loads: the spot cache first, then the sub object registry.
		ITourData td = getTourDataForId(allSpotCacheList, tourId);
		if(td == null)
		{
			td = TourDataTool.getSubObjectForId(tourId);
		}
		return td;
	}
	
	/**
	 * 更新id这个景点的最大显示级别
	 * @param tourId
	 * @param maxZoom
	 * @return
	 */
	public static boolean setTourDataCacheMaxZoomWithId(int tourId, float maxZoom)
	{
		// A spot-cache hit is updated and the sub object registry is not checked. The sub object
		// is updated only when the spot cache has no entry. Returns false when neither holds the
		// id.
		boolean isResetSuccess = false;
		ITourData td = allSpotCacheList.get(tourId);
		if(td != null)
		{
			MyApp.saveLog("setTourDataCacheMaxZoomWithId tourId=" + tourId + " maxZoom=" + maxZoom, "changeMarkerSatus.txt");
			allSpotCacheList.get(tourId).resetMaxZoom(maxZoom);
			isResetSuccess = true;
		}
		
		if(td == null && getSubObjectForId(tourId) != null)
		{
			getSubObjectForId(tourId).resetMaxZoom(maxZoom);
			isResetSuccess = true;
		}
		return isResetSuccess;
	}
	
	/**
	 * 获取景点
	 * @param cache
	 * @param id 大id
	 * @return
	 */
	public static ITourData getTourDataForId(SparseArray<ITourData> cache, int id)
	{
		// Plain cache read by composite id with no load fallback. A null cache yields null.
		if(cache == null) {
			return null;
		}
		
		return cache.get(id);
	}
	
	/**
	 * 获取景点 缓存中没有则尝试加载
	 * @param cache
	 * @param id
	 * @param type
	 * @return
	 */
	public static ITourData getTourDataForId(SparseArray<ITourData> cache, int id, int type)
	{
		if(cache == null) {
			return null;
		}
		
		// On a miss, DataLoad.startDataLoad runs with data type 0, and the same cache is read
		// again only if loading reports success.
		ITourData t = cache.get(getTourDataId(type, id));
		if(t == null) {
			boolean isLoadSuccess = DataLoad.startDataLoad(id, type, 0);
			if(isLoadSuccess)
			{
				t = cache.get(getTourDataId(type, id));
			}
		}
		return t;
	}
	
	/**
	 * 添加景点
	 * @param iType 缓存类型
	 * @param tdIn
	 */
	public static void addTourData(int iType, ITourData tdIn)
	{
		// The int constants at the end of the class choose the target cache; any other value is
		// ignored. Each put locks on the target SparseArray, but the readers in this class do not
		// take those locks.
		if(tdIn == null) {
			return;
		}
		
		switch(iType) {
			case allExploreCache:
				synchronized (allExploreCacheList) {
					allExploreCacheList.put(tdIn.getTourId(), tdIn);
				}
				break;
			case allAlikeCache:
				synchronized (allAlikeCacheList) {
					allAlikeCacheList.put(tdIn.getTourId(), tdIn);
				}
				break;
			case allContinentsCache:
				synchronized (allContinentsCacheList) {
					allContinentsCacheList.put(tdIn.getTourId(), tdIn);
				}
				break;
			case allCountryCache:
				synchronized (allCountryCacheList) {
					allCountryCacheList.put(tdIn.getTourId(), tdIn);
				}
				break;
			case allSpotCache:
				synchronized (allSpotCacheList) {
					MyApp.saveLog("addTourData tdIn=" + tdIn.getTourName() + " " + tdIn.getTourId() + " " + tdIn.getTourType(), "Logsort.txt");
					allSpotCacheList.put(tdIn.getTourId(), tdIn);
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * 移除景点
	 * @param cache
	 * @param id 大id
	 */
	public static void removeTourData(SparseArray<ITourData> cache, int id)
	{
		// Removes without locking the cache, unlike addTourData.
		if(cache == null) {
			return;
		}
		
		cache.remove(id);
	}
	
	/**
	 * 根据type和id 获取大id
	 * @param type
	 * @param id
	 * @return
	 */
	public static int getTourDataId(int type, int id)
	{
		// Inverse of getType and getId. Type 2 with id 45 gives 100045, and type 100 with id 5
		// gives 15. Any other type adds 5000000, and such ids read back as -1 from getType and
		// getId.
		int iRet = 0;
		switch (type) {
		case 0:
			iRet = id + 10000;
			break;
		case 1:
			iRet = id + 8000;
			break;
		case 2:
			iRet = id + 100000;
			break;
		case 3:
			iRet = id + 200000;
			break;
		case 13:
			iRet = id + 700000;
			break;
		case 100:
			iRet = id + 10;
			break;
		default:
			iRet = id + 5000000;
			break;
		}
		return iRet;
	}
	
	/**
	 * One longitude strip in readRectList. Both corners carry the strip's longitude bounds.
	 * Latitudes start at the -9999 marker for "not set", and iSpotCount counts the input objects
	 * whose longitude mapped into this strip.
	 */
	public static class CoordObject
	{
		/**
		 * 最小经纬度
		 */
		public GeoCoordinate geoCoordMin = new GeoCoordinate();
		/**
		 * 最大经纬度
		 */
		public GeoCoordinate geoCoordMax = new GeoCoordinate();
		/**
		 * 景点数量
		 */
		public int iSpotCount = 0;
	}
	
	/**
	 * Returns a Rect in meters anchored at 0,0. right is the east-west distance measured along
	 * minLatIn, and bottom is the north-south distance measured along minLngIn. Bounds still
	 * holding the 999 or -999 markers give an empty rect. Note the argument order: latitudes
	 * first, then longitudes.
	 */
	public static android.graphics.Rect getObjectarea(double minLatIn, double maxLatIn, double minLngIn, double maxLngIn)
	{
		android.graphics.Rect rect = new Rect();
		rect.left = 0;
		rect.top = 0;
		 if(minLatIn != 999 && minLngIn != 999 && maxLatIn != -999 && maxLngIn != -999)
	      {
	       rect.right = (int)LocalLocationService.compDist(minLatIn, minLngIn, minLatIn, maxLngIn);
	       rect.bottom = (int)LocalLocationService.compDist(minLatIn, minLngIn, maxLatIn, minLngIn);
	       MyApp.saveLog("getObjectarea  minLatIn maxLatIn = " + minLatIn + " " + maxLatIn, "drawRouteAppLine.log");
	       MyApp.saveLog("getObjectarea  minLngIn maxLngIn = " + minLngIn + " " + maxLngIn, "drawRouteAppLine.log");
	        MyApp.saveLog("getObjectarea  right bottom = " + rect.right + " " + rect.bottom, "drawRouteAppLine.log");
	      }
	      else
	      {
	    	  rect.right = 0;
	    	  rect.bottom = 0;
	      }
		return rect;
	}
	
	
	
	/**
	 * 根据类型获取名字
	 * @param iType
	 * @return
	 */
	public static String getTypeName(int iType)
	{
		// Only types 0 to 3 have a name; any other type, such as 13 or 100, returns the empty
		// string.
		String strTypeName = "";
		if(iType == 0)
		{
			strTypeName = "城市";
		}
		else if(iType == 2)
		{
			strTypeName = "景区";
		}
		else if(iType == 3)
		{
			strTypeName = "景点";
		}
		else if(iType == 1)
		{
			strTypeName = "国家";
		}
		return strTypeName;
	}
	

	/**
	 * 按名字搜索目的地 包含景区、城市和精选景点
	 * @param strIn
	 * @return
	 */
	public static List<SearchResultObject> searchResultObjectByAllTourData(String strIn)
	{
		// Searches the spot cache before the explore cache, so an object present in both appears
		// twice. An empty query matches every entry, because indexOf("") is 0.
		List<SearchResultObject> listItTmp = new ArrayList<SearchResultObject>();
		List<ITourData> tmpArray = new ArrayList<ITourData>();
		
		// 搜索景区和景点
		TourDataTool.searchByAllTourData(TourDataTool.allSpotCacheList, tmpArray, strIn);
		
		// 搜索精选景点
		TourDataTool.searchByAllTourData(TourDataTool.allExploreCacheList, tmpArray, strIn);
		
		// 根据返回的结果生成需要显示的searchResultObject
		SearchResultObject sro = null;
		for(int i=0; i<tmpArray.size(); i++)
		{
			ITourData td = tmpArray.get(i);
			// Each hit gets its type name from getTypeName and an empty parent name.
			sro = new SearchResultObject(td.getTourType(), td.getId(), td.getTourName(), TourDataTool.getTypeName(td.getTourType()),
					td.getParentId(), td.getParentType(), "");
			listItTmp.add(sro);
		}
		
		return listItTmp;
	}
	
	/**
	 * 按名字搜索目的地 包含景区、城市和精选景点
	 * @param strIn
	 * @return
	 */
	public static List<ITourData> searchByAllTourData(String strIn)
	{
		List<ITourData> listItTmp = new ArrayList<ITourData>();
		
		// 搜索景区和景点
		TourDataTool.searchByAllTourData(TourDataTool.allSpotCacheList, listItTmp, strIn);
		
		// 搜索精选景点
		TourDataTool.searchByAllTourData(TourDataTool.allExploreCacheList, listItTmp, strIn);
		
		return listItTmp;
	}
	
	/**
	 * 在source中搜索名字包含strIn的对象
	 * @param source
	 * @param resultlist
	 * @param strIn
	 */
	public static void searchByAllTourData(SparseArray<ITourData> source, List<ITourData> resultlist, String strIn)
	{
		// Matching is a case-sensitive substring test on getTourName. Hits are appended to the
		// caller's list in SparseArray key order, after anything the list already holds.
		if(resultlist == null)
		{
			resultlist = new ArrayList<ITourData>();
		}
		ITourData td = null;
		for(int i=0, nsize=source.size(); i<nsize; i++)
		{
			td = source.valueAt(i);
			if(td != null && td.getTourName().indexOf(strIn) != -1)
			{
				resultlist.add(td);
			}
		}
	}

	

	/**
	 * 根据推荐列表初始化当前位置和首页推荐
	 * @param recommendObjects
	 */
	public static void initRecommendDatas(List<RecommendObject> recommendObjects) 
	{
		// Needs at least three entries. Entry 0 is taken as the current location and becomes
		// Local_Id and Local_Type.
		if(recommendObjects == null || recommendObjects.size() < 3) {
			return;
		}
		if(recommendObjects != null)
		{
			// The fields are overwritten directly, without the class lock the spot setters use.
			Local_Id = recommendObjects.get(0).id;
			Local_Type = recommendObjects.get(0).type;
			if(Local_Id > 0)
			{
				// 当id有效的时候 保存下来
				TourDataTool.saveLastKnownLocationId(Local_Id);
				TourDataTool.saveLastKnownLocationObjectType(Local_Type);
			}
			// 清空首页推荐列表中的所有数据
			homeRecommendList.clear();
			
			// Type 1 takes the entries after index 0, capped at five: with eight entries, entries
			// 1 to 5 go into homeRecommendList and entries 6 and 7 are dropped.
			if(Local_Type == 1)
			{
				// 将国家中的城市添加到首页推荐列表中
				for(int i=1; i<recommendObjects.size(); i++)
				{
					MyApp.saveLog("添加国家城市缓存：" + recommendObjects.get(i).name, "FenceTool.log");
					homeRecommendList.add(recommendObjects.get(i));
					if(homeRecommendList.size() >= 5)
					{
						// 最多保存5个城市
						break;
					}
				}
				MyApp.saveLog("initRecommendDatas 1 set lastCountryId", "FenceTool.log");
				FenceTool.setLastCountryId(Local_Id, "initRecommendDatas");
			}
			else
			{
				homeRecommendList.add(recommendObjects.get(0));
				FenceTool.setLastCityId(Local_Id);
				MyApp.saveLog("添加城市缓存：" + recommendObjects.get(0).name, "FenceTool.log");
				// 保存城市的父国家
				ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, Local_Id, 0);
				if(td != null)
				{
					MyApp.saveLog("initRecommendDatas 2 set lastCountryId", "FenceTool.log");
					FenceTool.setLastCountryId(td.getParentId(), "initRecommendDatas1");
				}
			}
			
			// 尝试加载最新推荐的数据 加载不了则下载
			boolean status2 = DataLoad.startDataLoad(Local_Id, Local_Type, DataDownTool.data_type_city_index);
			if(!status2)
			{
				DataDownloadRunnable.startDownTask(Local_Id, Local_Type, DataDownTool.data_type_all_zip);
			}
		}
	}
	/**
	 * 从首页缓存数据中取出推荐列表并初始化
	 */
	@SuppressWarnings("unchecked")
	public static void initRecommendData(List<Object> list)
	{
		// The list must hold at least three elements, with the recommendation list at index 1.
		// Because of erasure, the unchecked cast checks no elements, so a wrong element type fails
		// later when initRecommendDatas reads entry 0 — still inside this try, where it is caught
		// and printed.
		if(list == null || list.size() < 3)
			return;
		try
		{
			List<RecommendObject> recommendObjects = (List<RecommendObject>) list.get(1);
			if(recommendObjects == null)
				return;
			MyApp.saveLog("initRecommendData ... recommendObjects.size()=" + recommendObjects.size() ,"FenceTool.log");
			initRecommendDatas(recommendObjects);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 检查标注图片 图片存在则生成标注 否则下载图片
	 * @param td
	 * @param iMarkerType
	 * @param strMarkerPath
	 * @param spot_num
	 */
	public static void checkMarkerImage(final ITourData td, final int iMarkerType, final String strMarkerPath, final int spot_num)
	{
		// Anything other than a 32-character thumbnail name makes the method do nothing.
		if(td == null) {
			return;
		}
		String strMd5 = td.getThumbName();
		
		if(strMd5.length() != 32) {
			return;
		}
		
		// 记录下载类型，应该是缩略图还是sm
		int iType = 3;
						
		// 预加载文件的地址
		String thumpath = DefinitionAdv.getThumbPath() + strMd5;
		// In app type 2 a missing thumbnail switches the lookup to the getSSmPath folder. That
		// path is checked again just below and decides whether a marker is built or a download
		// starts.
		if(GlobalParam.getCurrentAppType() == 2)
		{
			if(new File(thumpath).exists() == false)
			{
				iType = 5;
				thumpath = DefinitionAdv.getSSmPath() + strMd5;
			}
		}
		
		Log.e("newTest4", "checkMarkerImage: thumbPath " + thumpath + " savePath " + strMarkerPath + "  markerType " + iMarkerType);
		// 如果图片存在就直接加载
		if(new File(thumpath).exists())
		{
			// inJustDecodeBounds reads only the image header, so validity is checked without
			// decoding pixels. A file that exists but has no positive width and height produces
			// neither a marker task nor a download.
			BitmapFactory.Options options2 = new BitmapFactory.Options();
			options2.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(thumpath, options2);
			if(options2.outWidth > 0)
			{
				if(options2.outHeight > 0)
				{
					CreateSceneMarkerRunnable.startTask(td.getTourId(), thumpath, strMarkerPath, spot_num, iMarkerType);
				}
			}
		}
		else
		{
			// The image is downloaded to the same path that was probed above, using the download
			// type chosen earlier.
			ImageDownloadRunnable.startTask(td.getTourId(), strMd5, thumpath, iType);
		}
	}

	/**
	 * 按半径扩展(minLat, minLng)(maxLat, maxLng)的范围
	 * @param minLat 最小纬度坐标
	 * @param minLng 最小经度坐标
	 * @param maxLat 最大纬度坐标
	 * @param maxLng 最大经度坐标
	 * @param radius 圆形半径 这里的单位是米
	 * @param latitude 中心点的坐标
	 * @param longitude 中心点的坐标
	 * @return double[4] 0， 1， 2， 3 分别对应(minLat, minLng), (maxLat, maxLng)
	 */
	public static double[] resetRadiusAndLatlng(double minLat, double minLng,
												double maxLat, double maxLng,
												double radius, double latitude, double longitude)
	{
		// Example: with the corners 1000 m apart and a radius of 800 m, 800 > 500, so each bound
		// is pushed outward by 300 m. With a radius of 400 m, the bounds are returned unchanged.
		// Output order is minLat, minLng, maxLat, maxLng.
		double[] dOut = new double[4];
		// 两点之间的真实距离
		double dist = LocalLocationService.compDist(maxLat, maxLng, minLat, minLng);
		// 圆形的半径如果小于这两点之间的距离的一半，则两点依然使用自己的范围
		if(radius <= dist / 2.0)
		{
			double val = (int)(dist / 2.0);
			dOut[0] = minLat;
			dOut[1] = minLng;
			dOut[2] = maxLat;
			dOut[3] = maxLng;
		}
		else
		{
			// 否则 将min扩展一点，max扩展一点
			// 扩展的距离等于半径减去两点真实距离的一半
			double val = radius - dist / 2.0;
			// 计算每米对应的纬度  根据圆心估算
			double latAverage = 0.05 / LocalLocationService.compDist(latitude, longitude, latitude + 0.05, longitude);
			// 计算每米对应的经度  根据圆心估算
			double lngAverage = 0.05 / LocalLocationService.compDist(latitude, longitude, latitude, longitude + 0.05);
			
			// The meter offset becomes degrees using ratios measured over a 0.05-degree step from
			// the given center. Latitude and longitude are scaled separately because a degree of
			// longitude covers a different distance.
			double inLat = latAverage * val;
			double inLng = lngAverage * val;
			dOut[0] = minLat - inLat;
			dOut[1] = minLng - inLng;
			dOut[2] = maxLat + inLat;
			dOut[3] = maxLng + inLng;
		}
		return dOut;
	}
	
	/**
	 * 判断当前应用的音频文件是否完整
	 * @return  true 存在  false 不存在
	 */
	public static boolean isThisAppAudioDataComplete()
	{
		// Checks the main tour data's audio package. A missing main object is logged and reported
		// as false.
		boolean isFileOk = false;
		ITourData td = null;
		td = MyApp.getInstance().getMainTourData("isThisAppAudioDataComplete");
		if(td != null) {
			isFileOk = isAllAudioDataComplete(td.getId(), td.getTourType());
		}
		else
		{
			MyApp.saveLogAbsolute("isThisAppAudioDataComplete main null", "UncaughtExceptionHandler.txt");
		}
		return isFileOk;
	}
	
	/**
	 * 判断指定对象的音频包是否存在
	 * @param iId 景点id
	 * @param iType 景点类型
	 * @return  true 存在  false 不存在
	 */
	public static boolean isAllAudioDataComplete(int iId, int iType)
	{
		// Non-positive ids and negative types are reported as missing without touching the file
		// system.
		if(iId < 1 || iType < 0) {
			return false;
		}
		
		ITourData td = null;
		// 旅游场景 则获取Main
		if(GlobalParam.getCurrentAppType() == 1)
		{
			td = MyApp.getInstance().getMainTourData("MainActivity gotoDownloadActivity");
		}else{   // 其他场景则获取相关城市
			td = getRelatedCity(iId, iType);
		}
		String strKey = DefinitionAdv.getAllTrueVoiceKeyName(iType, iId);
		if(td != null && td.getTourType() == 2){
			strKey = DefinitionAdv.getTrueVoiceKeyName(iType, iId);
		}
		String strPath =  DefinitionAdv.getAudioPath() + strKey;
		MyApp.saveLog("isAllAudioDataComplete strPath="+strPath, "checkHaveDownloadPackage.log");
		return FileUtil.fileExist(strPath);
	}
	
	/**
	 * 根据TourId 判断音频包是否存在
	 * @param iTourId
	 * @return  true 存在  false 不存在
	 */
	public static boolean isAllAudioDataCompleteByTourId(int iTourId)
	{
		// Splits the composite id and reuses isAllAudioDataComplete. Ids outside the known ranges
		// give -1 parts and therefore false.
		if(iTourId < 1)
			return false;
		int iType = TourDataTool.getType(iTourId);
		int iId = TourDataTool.getId(iTourId);
		return isAllAudioDataComplete(iId, iType);
	}
	
	/**
	 * 重新加载首页的相关数据
	 * @return
	 */
	public static boolean reloadRmHomeData()
	{
		// Reads the cached "index_data" object from the cache path. When it is absent, a home-data
		// download is started and false is returned. Otherwise the result is true, even if
		// initRecommendData leaves early because the list is too short.
		boolean isDataOK = false;
		MyApp.saveLog("==================> 重新初始化数据了  reloadRmHomeData() ", "FenceTool.log");
		List<Object> list = (List<Object>) GlobalParam.getInstance().getObject(MyApp.getInstance().getCachePath(), "index_data");
		if(list == null)
		{
			FenceTool.downHomeData();
		}
		else
		{
			initRecommendData(list);
			isDataOK = true;
		}
		return isDataOK;
	}
	
	public static boolean removeAudioData(int iId, int iType)
	{
		// Fetches the full object, which may start a download and return null, giving false. Only
		// types 0 and 2 delete anything; every other type returns false.
		ITourData itData = TourDataTool.getCompleteTourDataForId(iId, iType);
		if(itData != null)
		{
			if(iType == 0)
			{
				CityObject obj = (CityObject)itData;
				return removeCityAudioData(obj);
			}
			else if(iType == 2)
			{
				SceneObject obj = (SceneObject)itData;
				return removeSceneAudioData(obj);
			}
		}
		return false;
	}
	
	/**
	 * 删除城市的音频文件
	 * @param obj
	 * @return
	 */
	public static boolean removeCityAudioData(CityObject obj)
	{
		// Deletes each spot's audio, each sub object's audio and the city's own audio, then the
		// package file "zr_0_" plus the id, e.g. "zr_0_87" in the audio folder. Only that last
		// deletion decides the return value.
		boolean isDeleteSuccess = false;
		if(obj != null)
		{
			List<SpotPlace> spotList = obj.getSpotList();
			for(int i=0; i<spotList.size(); i++)
			{
				removeFileForPath(spotList.get(i).getAudioPath());
			}
			List<SubObject> subObjectList = obj.subObjectList;
			for(int i=0; i<subObjectList.size(); i++)
			{
				removeFileForPath(subObjectList.get(i).getAudioPath());
			}
			removeFileForPath(obj.getAudioPath());
			// 删除这个城市的音频包
			isDeleteSuccess = removeFileForPath(DefinitionAdv.getAudioPath() + "zr_0_" + obj.getId());
		}
		return isDeleteSuccess;
	}
	
	/**
	 * 删除景区的音频文件
	 * @param obj
	 * @return
	 */
	public static boolean removeSceneAudioData(SceneObject obj)
	{
		// Same order as removeCityAudioData, but it uses the scene audio path and the package name
		// "zr_2_" plus the id.
		boolean isDeleteSuccess = false;
		if(obj != null)
		{
			List<SpotPlace> spotList = obj.getSpotList();
			for(int i=0; i<spotList.size(); i++)
			{
				removeFileForPath(spotList.get(i).getAudioPath());
			}
			List<SubObject> subObjectList = obj.subObjectList;
			for(int i=0; i<subObjectList.size(); i++)
			{
				removeFileForPath(subObjectList.get(i).getAudioPath());
			}
			removeFileForPath(obj.getAudioPath_Scene());
			// 删除这个景区的音频包
			isDeleteSuccess = removeFileForPath(DefinitionAdv.getAudioPath() + "zr_2_" + obj.getId());
		}
		return isDeleteSuccess;
	}
	
	/**
	 * 根据路径删除文件
	 * @param strPath
	 * @return  true 删除成功  false  删除失败
	 */
	public static boolean removeFileForPath(String strPath)
	{
		// Returns false both when the file is absent and when File.delete fails; neither case
		// throws.
		Log.e("removeFileForPath", "准备删除文件:" + strPath);
		MyApp.saveLog("removeFileForPath=" + strPath, "removeFileForPath.log");
		if(new File(strPath).exists())
			return new File(strPath).delete();
		return false;
	}
	
	/**
	 * 获取相关的城市
	 * @param iLastId
	 * @param iLastType
	 * @return
	 */
	public static ITourData getRelatedCity(int iLastId, int iLastType)
	{
		// Type 0 is loaded in full. Type 2 returns its parent. Type 3 climbs to the parent and, if
		// that is a scene, on to the scene's parent; a parent of any other type is returned
		// unchanged. Other types return null.
		ITourData itTmp = null;
		switch (iLastType) 
		{
		case 0:// 直接获取city
			itTmp = getCompleteTourDataForId(iLastId, iLastType);
			break;
		case 2:// 景区 获取父对象
			itTmp = MyApp.getInstance().getParentTourData(iLastId, iLastType);
			break;
		case 3:// 景点
			int iIdTmp = -1;
			int iTypeTmp = -1;
			itTmp = MyApp.getInstance().getParentTourData(iLastId, iLastType);  // 获取父对象
			if(itTmp != null)
			{
				iIdTmp = itTmp.getId();   // 父对象的id
				iTypeTmp = itTmp.getTourType();   // 父对象的type
			}
			else
			{
				return null;
			}
			if(iTypeTmp == 0)  // 父对象已经是城市则直接返回
				break;
			if(iTypeTmp == 2)  // 父对象是景区 再获取景区的父对象
				itTmp = MyApp.getInstance().getParentTourData(iIdTmp, iTypeTmp);
			break;
		default:
			break;
		}
		return itTmp;
	}
	
	/**
	 * 获取下载对象
	 * @return
	 */
	public static ITourData getDownloadObject(int id, int type)
	{
		// In app type 1 the main tour data is returned regardless of id and type, and a null is
		// logged. Other app types resolve through getRelatedCity.
		ITourData itData = null;
		if(GlobalParam.getCurrentAppType() == 1)
		{
			itData = MyApp.getInstance().getMainTourData("getDownloadObject");
			if(itData == null)
			{
				MyApp.saveLogAbsolute("getDownloadObject main null", "UncaughtExceptionHandler.txt");
			}
		}
		else
		{
			itData = getRelatedCity(id, type);
		}
		
		return itData;
	}
	
	/**
	 * 根据应用类型和资源包获取下载的数据类型
	 * @param iAppType
	 * @return
	 */
	public static int getDataType(int iAppType)
	{
		// Returns 21 when the current app type is not 2 and the assets contain data.zip; otherwise
		// it returns 22.
		Log.d("TourDebug", "23333:停止下载: type" + iAppType);
		return (GlobalParam.getCurrentAppType() != 2 && AssetsUtil.isAssetFileExist("data.zip")) ? 
				21 : 
					22;
	}
	

	/**
	 * Rows of the map table used by compMinZoomByWidth, filled from getMapData on the first call
	 * that finds the list empty.
	 */
	public static List<double[]> listArray = new ArrayList<double[]>();
	
	/**
	 * Finds a width for lat from the table rows, then turns the ratio of dWidth to that width into
	 * a zoom offset below the base zoom of row 0. The result is capped at 18. Latitudes below the
	 * first row's column 1 use the first row's width, and latitudes above the last row's column 1
	 * use the last row's width.
	 */
	public static float compMinZoomByWidth(double lat, double dWidth)
	{
	     if(listArray.size() == 0) {
	         listArray = getMapData();
	     }
	     System.out.println("1 compMinZoomByWidth listArray=" + listArray.size());
	     System.out.println("1 compMinZoomByWidth lat=" + lat);
	     int size = listArray.size();
	     // dWidth0 是lat所在区间在0级别时屏幕所表示的横向距离
	     double dWidth0 = 0;
	     // dZoom0 是0级别时对应的级别
	     double dZoom0 = listArray.get(0)[2];
	     // 如果lat小于第一个区间
	     if(lat < listArray.get(0)[1])
	     {
	         dWidth0 = listArray.get(0)[3];
	         System.out.println("1 dWidth0=" + dWidth0);
	     }
	     // 如果lat不大于最后一个区间 则在中间的区段中查找
	     else if(!(lat > listArray.get(size - 1)[1]))
	     {
	         // Rows are scanned in list order, and the first pair of neighbours whose column-1
	         // values bracket lat is used.
	         for(int i = 0; i < size - 1; i++)
	         {
	             System.out.println("2 i=" + i);
	             double currLat = listArray.get(i)[1];
	             double nextLat = listArray.get(i + 1)[1];
	             double currWidth = listArray.get(i)[3];
	             double nextWidth = listArray.get(i + 1)[3];
	             System.out.println("2 lat0=" + currLat);
	             System.out.println("2 lat1=" + nextLat);
	             System.out.println("2 width0=" + currWidth);
	             System.out.println("2 width1=" + nextWidth);
	             if(lat >= currLat && lat < nextLat)
	             {
	                 System.out.println("3 i=" + i);
	                 // Linear interpolation between neighbouring rows. With rows 0 and 1
	                 // (-80.154515 → 950502.375, -76.559698 → 1292927.875), a lat halfway between
	                 // them gives 1121715.125.
	                 dWidth0 = currWidth + (lat - currLat) * (nextWidth - currWidth) / (nextLat - currLat);
	                 break;
	             }
	         }
	     }
	     // 如果lat大于最后一个区间
	     else
	     {
	         dWidth0 = listArray.get(size - 1)[3];
	         System.out.println("2 dWidth0=" + dWidth0);
	     }
	 
	     System.out.println("lat=" + lat);
	     System.out.println("dWidth=" + dWidth);
	     System.out.println("dWidth0=" + dWidth0);
	     // 计算宽度比例 并换算成与0级别之间的级别差
	     double dRate = 1000.0 * dWidth / dWidth0;
	     double x = Math.log(dRate) / Math.log(2);
	     System.out.println("dRate=" + dRate);
	     System.out.println("x=" + x);
	     // 最大不超过18级
	     float fRet = Math.min((float)(dZoom0 - x), 18.0F);
	     return fRet;
	}
	
	public static List<double[]> getMapData()
	 {
	     List<double[]> listArray = new ArrayList<double[]>();
	     // compMinZoomByWidth compares lat with column 1, interpolates column 3, and takes column
	     // 2 of the first row as its base zoom.
	     listArray.add(new double[] { 71.980399, -80.154515, 4.646174, 950502.375 });
	     listArray.add(new double[] { 74.086481, -76.559698, 4.646174, 1292927.875 });
	     listArray.add(new double[] { 75.835632, -73.213431, 4.646174, 1607843.0 });
	     listArray.add(new double[] { 76.585262, -70.158238, 4.646174, 1891323.125 });
	     listArray.add(new double[] { 78.155944, -63.103215, 4.646174, 2527166.75 });
	     listArray.add(new double[] { 79.512437, -57.819614, 4.646174, 2981963.75 });
	     listArray.add(new double[] { 80.476264, -51.629597, 4.646174, 3485867.25 });
	     listArray.add(new double[] { 80.476288, -42.15135, 4.646174, 4183695.5 });
	     listArray.add(new double[] { 81.475819, -32.345687, 4.646174, 4791473.0 });
	     listArray.add(new double[] { 81.904203, -17.991049, 4.646174, 5426449.5 });
	     listArray.add(new double[] { 82.903736, -5.648471, 4.646174, 5692924.5 });
	     listArray.add(new double[] { 82.511079, 4.511199, 4.646174, 5703268.0 });
	     listArray.add(new double[] { 82.653869, 15.427575, 4.646174, 5502172.0 });
	     listArray.add(new double[] { 83.153619, 29.187589, 4.646174, 4957223.0 });
	     listArray.add(new double[] { 83.046534, 38.785573, 4.646174, 4404761.0 });
	     listArray.add(new double[] { 84.224493, 47.585035, 4.646174, 3793724.75 });
	     listArray.add(new double[] { 85.473872, 55.687449, 4.646174, 3157674.75 });
	     listArray.add(new double[] { 86.937473, 62.31796, 4.646174, 2594585.75 });
	     listArray.add(new double[] { 88.044088, 67.778089, 4.646174, 2107792.75 });
	     listArray.add(new double[] { 89.257739, 72.562456, 4.646174, 1667597.375 });
	     listArray.add(new double[] { 89.900288, 75.65153, 4.646174, 1377967.0 });
	     listArray.add(new double[] { 91.042572, 78.311928, 4.646174, 1125794.625 });
	     listArray.add(new double[] { 93.505634, 80.389833, 4.646174, 927394.3125 });
	     listArray.add(new double[] { 95.540685, 35.340027, 4.646174, 4617813.5 });
	     listArray.add(new double[] { 95.54069, 45.971805, 4.646174, 3912438.25 });
	     listArray.add(new double[] { 91.292805, 56.641461, 4.646174, 3078807.25 });
	     listArray.add(new double[] { 91.185734, 65.589693, 4.646174, 2305101.5 });
	     listArray.add(new double[] { 91.507002, 70.012533, 4.646174, 1903610.75 });
	     listArray.add(new double[] { 90.828773, 76.839044, 4.646174, 1265687.25 });
	     listArray.add(new double[] { 92.50651, 80.389833, 4.646174, 927394.25 });
	     return listArray;
	 }
	
	 /**
	  * 判断一个景点或城市是不是在围栏里面
	  * @param td
	  * @return true 表示在围栏里面  false 表示在围栏外面
	  */
	 public static boolean isTourDataFenceRange(ITourData td, int iFenceRange)
	 {
		 // Measures the distance from the rough current location to the midpoint of the object's
		 // bounds, subtracts the object's range, and compares the rest with iFenceRange.
		 boolean isRet = false;
		 if(td == null) {
			 return isRet;
		 }
		 MyApp.saveLog(" td=" + td.getTourName(), "fenceDataRefresh.log");
		 GeoCoordinate gc = GlobalParam.getInstance().getLocationRough();
		 // A rough location within 0.01 degrees of zero on either axis returns false before any
		 // distance is computed.
		 if(Math.abs(gc.getLatitude()) < 0.01 || Math.abs(gc.getLongitude()) < 0.01) {
			 return isRet;
		 }
		 
		 int iTourRadius = 0;
		 // The range comes from SubObject, CountryObject, CityObject or SceneObject; any other
		 // object, such as a type 3 spot, keeps a range of 0. SubObject is checked first, so its
		 // own range wins whatever its type.
		 int iType = td.getTourType();
		 if(td instanceof SubObject)
		 {
			 SubObject obj = (SubObject)td;
			 iTourRadius = obj.getObjectRange();
		 }
		 else
		 {
			 if(iType == 1)
			 {
				 CountryObject co = (CountryObject)td;
				 iTourRadius = co.getObjectRange();
			 }
			 else if(iType == 0)
			 {
				 CityObject co = (CityObject)td;
				 if(co.getId() == 87) {
					 Log.e("xxx","xxx");
				 }
				 iTourRadius = co.getObjectRange();
			 }
			 else if(iType == 2)
			 {
				 SceneObject so = (SceneObject)td;
				 iTourRadius = so.getObjectRange();
			 }
		 }
		 
		// 计算当前位置到对象中心的距离
		int iToSelfDist = (int)LocalLocationService.compDist(gc.getLatitude(), gc.getLongitude(), 
												 (td.getMinLat() + td.getMaxLat()) / 2.0, 
												 (td.getMinLng() + td.getMaxLng()) / 2.0);
		// Example: a range of 2000 m and a distance of 5000 m give 3000. With iFenceRange 3500 the
		// object counts as inside; with 3000 it does not, because the test is strictly less than.
		int iDist = iToSelfDist - iTourRadius;
        MyApp.saveLog(" isTourDataFenceRange：fenceValue=" + iTourRadius + " toSelfDist= " + iToSelfDist + "  dist = " + iDist + "  fenceRange " + iFenceRange + " td=" + td.getTourName(), "fenceDataRefresh.log");
		// 如果距离小于围栏，则表示在围栏之中
		if(iDist < iFenceRange)
		{
			isRet = true;
		}
		
		return isRet;
	}


	 /**
	  * 获取城市或者国家的语音对象
	  * @param itData
	  * @return
	  */
	public static CityOrCountryVoiceJSONObject getCityOrCountryVoiceJSONObject(ITourData itData)
	{
		CityOrCountryVoiceJSONObject cityOrCountryVoiceJSONObject = new CityOrCountryVoiceJSONObject();
		// The id is recovered from the composite tour id with getId, and the score is cut to an
		// int by the cast.
		cityOrCountryVoiceJSONObject.complex_id = getId(itData.getTourId());
		cityOrCountryVoiceJSONObject.object_type_id = itData.getTourType();
		cityOrCountryVoiceJSONObject.name = itData.getTourName();
		cityOrCountryVoiceJSONObject.name_en = itData.getTourNameEn();
		cityOrCountryVoiceJSONObject.score_value = (int) itData.getTourScore();
		cityOrCountryVoiceJSONObject.thumb_md5 = itData.getThumbName();
		return cityOrCountryVoiceJSONObject;
	}
	
	/**
	 * 获取下载对象
	 * 
	 * @param itData
	 * @return
	 */
	public static DownloadDataPackageObject getDownloadDataPackageObject(ITourData itData)
	{
		return getDownloadDataPackageObject_int(itData, true);
	}
	
	/**
	 * 获取下载对象
	 * 
	 * @param itData
	 * @return
	 */
	public static DownloadDataPackageObject getDownloadDataPackageObjectNoCityName(ITourData itData)
	{
		// Same object as getDownloadDataPackageObject, but the name never gets the city prefix.
		return getDownloadDataPackageObject_int(itData, false);
	}
	
	/**
	 * 
	 * 获取下载对象
	 * 
	 * @param itData
	 * @param withCityName 是否带城市名称 这个针对景点
	 * @return
	 */
	public static DownloadDataPackageObject getDownloadDataPackageObject_int(ITourData itData, boolean withCityName)
	{
		DownloadDataPackageObject downloadDataPackageObject = null;
		if (itData == null) {
			return downloadDataPackageObject;
		}
		
		String name = itData.getTourName();
		// When asked and the parent is a city, the name becomes "City-Name" using the fully loaded
		// parent. If the parent cannot be loaded right now, the plain name is kept; the lookup may
		// also start a download.
		if(withCityName && itData.getParentType() == 0){
			ITourData itCity = TourDataTool.getCompleteTourDataForId(itData.getParentId(),itData.getParentType());
			if(itCity != null){
				name = itCity.getTourName() +"-" + name;
			}
		}

		Log.e("TourDebug", "getDownloadDataPackageObject_int name = " + name);
		int id = getId(itData.getTourId());
		int type = itData.getTourType();
		// All sizes are created as 0 here; only names, ids, coordinates, md5 values, counts and
		// the score are filled in.
		long allaudiosize = 0;
		long audiosize = 0;
		long datasize = 0;
		double center_lat = itData.getTourLat();
		double center_lng = itData.getTourLng();
		downloadDataPackageObject = new DownloadDataPackageObject(name, 
																  id, 
																  type, 
																  allaudiosize, 
																  audiosize, 
																  datasize,
																  center_lat, 
																  center_lng);
		
		downloadDataPackageObject.thumb_file_md5 = itData.getThumbName();
		downloadDataPackageObject.audio_num = itData.getTrueVoiceNum();
		downloadDataPackageObject.complex_num = itData.getComplexNum();
		String strAudioThumb = "";
		// SubObject is tested before the type checks, so a SubObject takes its own audio_md5
		// whatever type it reports. Other types cast by type, and unknown types leave the md5
		// empty.
		if(itData instanceof SubObject)
		{
			SubObject obj = (SubObject)itData;
			strAudioThumb = obj.audio_md5;
		}
		else if(itData.getTourType() == 3)
		{
			SpotPlace obj = (SpotPlace)itData;
			strAudioThumb = obj.audio_md5;
		}
		else if(itData.getTourType() == 2)
		{
			SceneObject obj = (SceneObject)itData;
			strAudioThumb = obj.audio_md5;
		}
		else if(itData.getTourType() == 0)
		{
			CityObject obj = (CityObject)itData;
			strAudioThumb = obj.audio_md5;
		}
		
		downloadDataPackageObject.audio_file_md5 = strAudioThumb;
		downloadDataPackageObject.score = itData.getTourScore();
		return downloadDataPackageObject;
	}
	
	/**
	 * 获取国家、城市或景区中的路线列表
	 * @param itData
	 * @return
	 */
	public static List<RouteObject> readRouteFromITourData(ITourData itData)
	{
		List<RouteObject> routeObjects = new ArrayList<RouteObject>();
		// Only countries, cities and scenes have routes here; any other type returns an empty
		// list.
		int iType = itData.getTourType();
		if(iType == 1)
		{
			CountryObject object = (CountryObject) itData;
			routeObjects = readRouteFromCountry(object);
		}
		else if(iType == 0)
		{
			CityObject object = (CityObject) itData;
			routeObjects = readRouteFromCity(object);
		}
		else if(iType == 2)
		{
			SceneObject object = (SceneObject) itData;
			routeObjects = readSceneRouteFromScene(object);
		}
		return routeObjects;
	}
	
	
	/**
	 * 从国家里面读取推荐路线 （包括下级城市的路线）
	 * @param countryObject
	 * @return
	 */
	public static List<RouteObject> readRouteFromCountry(CountryObject countryObject)
	{
		List<RouteObject> routeObjects = new ArrayList<RouteObject>();
		
		// The country's own routes come first, then the routes of each sub object that loads fully
		// as a city right now. Sub objects that do not load are skipped, and each lookup may start
		// a download.
		List<Route> route_list = countryObject.getRouteList();
		Log.d("readRouteFromITourData", "readRouteFromCountry route_list.size()" + route_list.size());
		routeObjects = convertToRouteObject(route_list,countryObject.getId(),countryObject.getTourType(),countryObject.getTourName());
		
		
		// 考虑到有一些路线来自下级列表，如果有的话 也读取出来并汇总
		List<SubObject> result = countryObject.subObjectList;
		Log.d("readRouteFromITourData", "readRouteFromCountry result.size()" + result.size());
		for(int i =0; i<result.size(); i++)
		{
			SubObject sObject = result.get(i);
			
			ITourData itDataTmp = getCompleteTourDataForId(sObject.getTourId());
			if(itDataTmp !=null)
			{
				if(itDataTmp.getTourType() == 0)
				{
					CityObject cityObject = (CityObject) itDataTmp;
					List<RouteObject> routeTmp = readRouteFromCity(cityObject);
					Log.d("readRouteFromITourData", i +" readRouteFromCountry routeTmp.size()" + routeTmp.size());
					routeObjects.addAll(routeTmp);
				}
			}
		}
		return routeObjects;
	}
	

	/**
	 * 从城市里面读取推荐路线 （包括含有路线的子景点）
	 * @param cityObject
	 * @return
	 */
	public static List<RouteObject> readRouteFromCity(CityObject cityObject)
	{
		List<RouteObject> routeObjects = new ArrayList<RouteObject>();
		
		List<Route> route_list = cityObject.getRouteList();
		routeObjects = convertToRouteObject(route_list,cityObject.getId(),cityObject.getTourType(),cityObject.getTourName());
		
		
		// 考虑到有一些路线来自下级列表，如果有的话 也读取出来并汇总
		List<SubObject> result = cityObject.subObjectList;
		
		// Sub objects with at least one route line become summary entries. The loop index i is
		// used as the entry id, the route type is 2, and the parent fields point at the sub object
		// rather than the city.
		for(int i =0; i<result.size(); i++)
		{
			SubObject sObject = result.get(i);
			if(sObject.getRouteLineNum()>0){
				RouteObject rObject = new RouteObject(i, "notes", sObject.getTourName(), "", 1, "", "", 1, 0, 0, 0, null, sObject.thumb_md5);
				String strDesc = MyApp.getInstance().getResources().getString(R.string.include_scenic_route);
				// The resource string is filled with the route count as text; a sub object with 3
				// routes passes "3".
				strDesc = String.format(strDesc, sObject.getRouteLineNum()+"");
				rObject.setRoute_desc(strDesc);
				rObject.setRouteType(2);
				rObject.setParentType(sObject.getTourType());
				rObject.setParentId(sObject.getId());
				routeObjects.add(rObject);
			}
		}
		return routeObjects;
	}
	
	/**
	 * 从景区中读取推荐路线
	 * @param sceneObject
	 * @return
	 */
	public static List<RouteObject> readSceneRouteFromScene(SceneObject sceneObject)
	{
		// Scenes contribute only their own routes, with the scene as parent.
		List<Route> scene_route_list = sceneObject.getRouteList();
		Log.d("TourDebug", "readSceneRouteFromScene()  scene_route_list.size()" + scene_route_list.size());
		List<RouteObject> routeObjects = convertToRouteObject(scene_route_list,sceneObject.getId(),sceneObject.getTourType(),sceneObject.getTourName());
		return routeObjects;
	}
	
	
	/**
	 * 路线转换
	 * @param routeList
	 * @param iParentId
	 * @param iParentType
	 * @param strParentName
	 * @return
	 */
	public static  List<RouteObject> convertToRouteObject(List<Route> routeList,int iParentId,int iParentType,String strParentName){
		List<RouteObject> routeObjects =  new ArrayList<RouteObject>();
		Log.d("TourDebug", "readSceneRouteFromScene()  routeList.size()" + routeList.size());
		// Each Route keeps its sort id as the RouteObject id and records the parent id and type,
		// so getLineParamObjectFromRoute can reload the parent and find the route again by sort
		// id.
		for (int i = 0; i < routeList.size(); i++) {
			Route route = routeList.get(i);
			int id = route.getSortId();
			String route_line_note = route.getNote();
			String name = route.getName();
			String thumb_file_id = "";
			int index_id = 0;
			String route_line_tip = ""; //标签 
			String route_line_address = strParentName;
			int is_china = 0;
			int collect_num = 0; //收藏量
			int recommend = 0;
			int look_num = 0;
			List<Map<String, String>> labelList = new ArrayList<Map<String,String>>();
			String thumb_file_md5 = route.getThumbmd5();
			
			RouteObject routeObject = new RouteObject(id, route_line_note, name, thumb_file_id, index_id, route_line_tip, route_line_address, is_china, collect_num, recommend, look_num, labelList,thumb_file_md5); 
			routeObject.setRouteType(1);
			//保存路线父对象的id 和 type
			routeObject.setParentId(iParentId);
			routeObject.setParentType(iParentType);
			
			// The description joins the time label, the route timer, the hours label, a tab, the
			// location label and the parent name.
			String strRouteDesc = MyApp.getInstance().getResources().getString(R.string.route_time) + route.getTimer() + MyApp.getInstance().getResources().getString(R.string.hours) + " \t" + MyApp.getInstance().getResources().getString(R.string.route_location) + routeObject.getRoute_line_address();
			
			routeObject.setRoute_desc(strRouteDesc);
			routeObject.setRouteType(1);
			
			routeObjects.add(routeObject);
		}
		Log.d("TourDebug", "readSceneRouteFromScene()  routeObjects.size()" + routeObjects.size());
		return routeObjects;
	}
	
	
	
	/**
	 * 获取路线详情 主要为路线中每个景点的信息
	 * @param routeObject
	 * @return
	 */
	public static List<LineParamObject> getLineParamObjectFromRoute(RouteObject routeObject){
		List<LineParamObject> newLineParamObjects = new ArrayList<LineParamObject>();
		
		// A negative parent id or type gives an empty list without loading anything.
		if(routeObject.getParentId() < 0 || routeObject.getParentType() < 0)
			return newLineParamObjects;

		ITourData itDataParent = getCompleteTourDataForId(routeObject.getParentId(), routeObject.getParentType());
		if(itDataParent != null)
		{
			List<Route> listRoute = itDataParent.getRouteList();
			// Every route whose sort id equals the object's id yields its own LineParamObject, so
			// duplicate sort ids produce several entries.
			for(int i=0; i<listRoute.size(); i++)
			{
				Route route = listRoute.get(i);
				Log.e("TourDebug", i + " route.getSortId() = " + route.getSortId());
				Log.e("TourDebug", i + " routeObject.getId() = " + routeObject.getId());
				if(route.getSortId() == routeObject.getId())
				{
					Log.e("TourDebug", i + " inside ");
					int day_id = 1000000;
					int day_sort_id = 1;
					String day_title = route.getName();
					String day_note = "";
					String day_tip = "";
					int route_line_id = 1;
					int thumb_file_id = -1;
					List<Integer> spotTourIdList = route.getTourIdList();
					Log.e("TourDebug", i + " spotTourIdList = " + spotTourIdList.size());
					List<ModelSpotObject> spotList = new ArrayList<ModelSpotObject>();
					// iTotal counts every id in the route, including ones that cannot load now. If
					// the second of five fails to load, the names read (1/5), (3/5), (4/5), (5/5).
					int iTotal = spotTourIdList.size();
					for(int j=0; j<iTotal; j++)
					{
						int tourId = spotTourIdList.get(j);
						Log.e("TourDebug", "tourId=" + tourId);
						ITourData itData = getCompleteTourDataForId(tourId);
						if(itData != null)
						{
							int complex_id = itData.getId();
							int object_type_id = itData.getTourType();
							int day_id2 =  day_id;
							int sort_id =  j + 1;

							String strTourName = itData.getTourName();
							// Names longer than 9 characters when OtherUtil.isChinese2 reports
							// Chinese, or 18 otherwise, are cut and given "..". A 20-letter Latin
							// name keeps its first 18 letters, then "..", then the position
							// suffix.
							int iLength = 18;
							if(OtherUtil.isChinese2(strTourName))
								iLength = 9;
							if(strTourName.length() > iLength){
								strTourName = strTourName.substring(0,iLength)+"..";
							}
							String name =  strTourName + " (" + sort_id + "/" + iTotal + ")";
							String desc =  itData.getDesc();
							double lat =  itData.getTourLat();
							double lng =  itData.getTourLng();
							String thumb_file_md5 =  itData.getThumbName();
							int thumb_file_id2 =  -1;
							ModelSpotObject spotObject = new ModelSpotObject(complex_id, day_id2, sort_id, name, desc, thumb_file_id2, lat, lng, object_type_id, thumb_file_md5);
							spotList.add(spotObject);	
						}
					}
					Log.e("TourDebug", "spotList = " + spotList.size());
					LineParamObject lineParamObject = new LineParamObject(day_id, day_sort_id, day_title, day_note, day_tip, route_line_id, thumb_file_id, spotList);
					newLineParamObjects.add(lineParamObject);
				}
			}
		}
		return newLineParamObjects;
	}
	

	/**
	 * 获取标记物组类型的id
	 * @param id
	 * @param type
	 * @return
	 */
	public static int getMarkerGroupTypeId(int id, int type)
	{
		// Marker type 101 offsets by 20000 and any other type by 10000: (5, 101) gives 20005 and
		// (5, 0) gives 10005.
		int iGroupTypeId = 10000;
		if(type == 101)
			iGroupTypeId = 20000;
		return iGroupTypeId + id;
	}
	
	/**
	 * 生成标注的task请求
	 */
	public static void createMarkerGroupTask()
	{
		// Requests group markers for counters 2 to 21 and for 100, all with marker type 101, so at
		// most 21 tasks are started.
		for(int i=2; i<22; i++)
		{
			createMarkerGroupTask(i, 101);
		}
		createMarkerGroupTask(100, 101);
	}
	
	/**
	 * 生成标注的task请求
	 */
	public static void createMarkerGroupTask(int iCounter, int iMarkerType)
	{
		String savePath = PathTools.getGroupMarkerPath(iCounter, iMarkerType);
		// A task starts only when the marker file is missing, so files that already exist are
		// never regenerated here.
		if(new File(savePath).exists() == false)
		{
			int iGroupTypeId = TourDataTool.getMarkerGroupTypeId(iCounter, iMarkerType);
			CreateGroupMarkerRunnable.startTask(TourDataTool.getMarkerGroupTypeId(iCounter, iMarkerType), savePath, iCounter, iMarkerType);
		}
	}
	
	
	
	public static ITourData getParentTourData(ITourData itData)
	{
		// The parent is fetched through the synchronous full loader, so it can be null while its
		// data is still being loaded or downloaded.
		int iParentId = itData.getParentId();
		int iParentType = itData.getParentType();
		
		ITourData itDataParent = getCompleteTourDataForId(iParentId,iParentType);
		
		return itDataParent;
		
	}
	
	/**
	 * 获取搜索结果对象
	 * @param itData
	 * @return
	 */
	public static SearchResultObject getSearchResultObject(ITourData itData) 
	{
		// The type name and parent name are left empty for this plain form.
		SearchResultObject object = null;
		if(itData == null) {
			return object;
		}
		int type = itData.getTourType();
		int id = itData.getId();
		String name = itData.getTourName();
		String typeName = "";
		int parent_id = itData.getParentId();
		
		int parent_type = itData.getParentType();
		String parentName = "";

		object = new SearchResultObject(type, id, name, typeName, parent_id, parent_type, parentName);
		return object;
	}
	
	
	
	/**
	 * 获取搜索结果对象
	 * @param itData
	 * @param complex
	 * @return
	 */
	public static SearchResultObject getSearchResultObject(ITourData itData,ComplexObject complex) 
	{
		SearchResultObject searchResultObject = null;
		if(itData == null) {
			return searchResultObject;
		}
		// An entry for a complex item: type and id are -1, the owning object supplies the parent
		// fields and parent name, and the complex is attached.
		int type = -1;
		int id = -1;
		String name = complex.title;
		String typeName = "";
		int parent_id = itData.getId();
		
		int parent_type = itData.getTourType();
		String parentName = itData.getTourName();

		searchResultObject = new SearchResultObject(type, id, name, typeName, parent_id, parent_type, parentName);
		searchResultObject.setComplex(complex);
		return searchResultObject;
	}
	
	/**
	 * 根据景点分布计算每一块的范围
	 * @param minLatIn 块的最小纬度值
     * @param minLngIn 块的最小经度值
     * @param maxLatIn 块的最大纬度值
     * @param maxLngIn 块的最大经度值
     * @param iRectCounter 块的数量
     * @param iRadius 附加的半径 单位为米
	 * @return
	 */
	public static List<Rectangle> readRectList(double minLatIn, 
											   double minLngIn, 
											   double maxLatIn, 
											   double maxLngIn, 
											   int iRectCounter, 
											   int iRadius ,
											   List<ITourData> listItourData,
											   String from)
	{
		// Splits the longitude range into iRectCounter equal strips. Each strip gets a latitude
		// span covering the objects that fall in it, widened by their radius plus iRadius. Thin
		// strips then inherit spans from their neighbours, and one Rectangle per strip is returned
		// from west to east.
		MyApp.saveLog("readRectList strFrom=" + from, "readRectList.log");
		MyApp.saveLog("readRectList minLat=" + minLatIn, "readRectList.log");
		MyApp.saveLog("readRectList minLng=" + minLngIn, "readRectList.log");
		MyApp.saveLog("readRectList maxLat=" + maxLatIn, "readRectList.log");
		MyApp.saveLog("readRectList maxLng=" + maxLngIn, "readRectList.log");
		MyApp.saveLog("readRectList iRectCounter=" + iRectCounter, "readRectList.log");
		MyApp.saveLog("readRectList extended=" + iRadius, "readRectList.log");
		MyApp.saveLog("readRectList listTourData.size()=" + listItourData.size(), "readRectList.log");

		if(from.equals("七里山塘")){
			MyApp.saveLog("readRectList extended=" + iRadius, "readRectList.log");
		}
		List<Rectangle> listRect = new ArrayList<Rectangle>();

		double width = maxLngIn - minLngIn;
		
		// Example: longitudes 120 to 121 with 4 strips give a step of 0.25. Equal min and max
		// longitudes give a step of 0 and an empty result.
		double widthStep = width / iRectCounter;
		
		if(widthStep == 0){
			return listRect;
		}
		List<CoordObject> listCoord = new ArrayList<CoordObject>();
		// 纬度默认给出一个很小的值 表示未设置
		double latRough = -9999;
		
		// Strip i starts at minLng + i * step and reaches 1.01 steps further east, so neighbouring
		// strips overlap slightly. Both latitudes start at the -9999 marker.
		for(int i=0; i<iRectCounter; i++)
		{
			double dLng = minLngIn + i * widthStep;
			
			GeoCoordinate[] arrayGc = new GeoCoordinate[2];
			
			GeoCoordinate gcMin = new GeoCoordinate();
			gcMin.setLatitude(latRough);
			gcMin.setLongitude(dLng);
			
			GeoCoordinate gcMax = new GeoCoordinate();
			gcMax.setLatitude(latRough);
			// 经度加上一个步长 并稍微加大一点
			gcMax.setLongitude(dLng + widthStep * 1.01);
			arrayGc[0] = gcMin;
			arrayGc[1] = gcMax;
			CoordObject co = new CoordObject();
			co.geoCoordMin = gcMin;
			co.geoCoordMax = gcMax;
			listCoord.add(co);
		}
		
		// 每米对应的纬度
		double latPerMeter = getLatPerMeter(minLatIn, minLngIn, maxLatIn, maxLngIn);
		MyApp.saveLog(" latPerMeter=" + latPerMeter + " extended=" + iRadius, "scene.log");
		// 传递进来的景点的list
		List<ITourData> listItourData2 = listItourData;
		for(int j=0; j<listItourData2.size(); j++)
		{
			ITourData itData = listItourData2.get(j);
			// 根据景点的经度得出所在块的下标
			int k = (int)(( itData.getTourLng() - minLngIn) / widthStep);
			MyApp.saveLog(" j=" + j + " spot.getTourName()=" + itData.getTourName() + " index=" + k + " spot.getRadius()=" + itData.getTourRadius(), "scene.log");
			// 如果景点就在这个块里面 则看它是否超过这个块原来的值
			if(k >= 0 && k < iRectCounter)
			{
				// The span is the object's latitude plus or minus its own radius plus iRadius, in
				// meters, converted to degrees.
				double minLatTmp = itData.getTourLat() - (itData.getTourRadius() + iRadius) * latPerMeter;
				double maxLatTmp = itData.getTourLat() + (itData.getTourRadius() + iRadius) * latPerMeter;
				GeoCoordinate geoCoordMin2 = listCoord.get(k).geoCoordMin;
				GeoCoordinate geoCoordMax2 = listCoord.get(k).geoCoordMax;
				int icount = listCoord.get(k).iSpotCount;
				// 景点的数量加1
				listCoord.get(k).iSpotCount = ++icount;
				// 针对最小值的计算
				if(listCoord.get(k).geoCoordMin.getLatitude() > minLatTmp || listCoord.get(k).geoCoordMin.getLatitude() < -9990)
				{
					// The test against -9990 spots the -9999 marker, so the first object in a
					// strip always sets the bound; later objects only widen it.
					listCoord.get(k).geoCoordMin.setLatitude(minLatTmp);
				}
				// 针对最大值的计算
				if(listCoord.get(k).geoCoordMax.getLatitude() < maxLatTmp || listCoord.get(k).geoCoordMax.getLatitude() < -9990)
				{
					listCoord.get(k).geoCoordMax.setLatitude(maxLatTmp);
				}
			}
		}
		
		
		// 记录第一个有景点的块的下标  之前的块都设置为这个块的值
		int iRecordIndex = -1;
		// 记录第一个非空值的矩形块
		GeoCoordinate[] arrayValueNonEmpty = null;
		// 边界填充和补充处理
		for(int i=0; i<iRectCounter; i++)
		{
			// Strips with two or more objects keep their own spans. After the first such strip,
			// any thinner strip copies the span of the strip before it, which may itself be a
			// copy: counts 0, 3, 1, 0 give strips 2 and 3 the span of strip 1.
			GeoCoordinate[] arrayValue = new GeoCoordinate[2];
			
			arrayValue[0] = listCoord.get(i).geoCoordMin;
			arrayValue[1] = listCoord.get(i).geoCoordMax;
			
			double minLatTmp = arrayValue[0].getLatitude();
			double minLngTmp = arrayValue[0].getLongitude();
			double maxLatTmp = arrayValue[1].getLatitude();
			double maxLngTmp = arrayValue[1].getLongitude();
			
			// 计算矩形的宽和高
			double distanceX = LocalLocationService.compDist(minLatTmp, minLngTmp, minLatTmp, maxLngTmp);
			double distanceY = LocalLocationService.compDist(minLatTmp, minLngTmp, maxLatTmp, minLngTmp);
			
			// 景点不足的块沿用前一块的范围 避免出现空白遮罩
			if(listCoord.get(i).iSpotCount >= 2)
			{
				// Only the first strip with at least two objects is remembered; it seeds the
				// strips before it in the next step.
				if(iRecordIndex == -1)
				{
					iRecordIndex = i;
					arrayValueNonEmpty = arrayValue;
				}
			}
			else
			{
				if(iRecordIndex != -1)
				{
					int i_1 = i - 1;
					if(i_1 >= 0 && i_1 < iRectCounter)
					{
						GeoCoordinate[] arrayValueTmp = new GeoCoordinate[2];
						
						arrayValueTmp[0] = listCoord.get(i - 1).geoCoordMin;
						arrayValueTmp[1] = listCoord.get(i - 1).geoCoordMax;
						
						listCoord.get(i).geoCoordMin.setLatitude(arrayValueTmp[0].getLatitude());
						listCoord.get(i).geoCoordMax.setLatitude(arrayValueTmp[1].getLatitude());
					}
				}
			}
		}
		
		MyApp.saveLog(" iFirstNonEmpty=" + iRecordIndex, "scene.log");
		// Strips before the first dense strip take its latitudes. When no strip has two or more
		// objects, nothing is copied, and strips keep their own one-object span or the -9999
		// marker.
		if(iRecordIndex >= 0)
		{
			for(int i=0; i<iRecordIndex; i++)
			{
				listCoord.get(i).geoCoordMin.setLatitude(arrayValueNonEmpty[0].getLatitude());
				listCoord.get(i).geoCoordMax.setLatitude(arrayValueNonEmpty[1].getLatitude());
			}
		}
		
		for(int i=0; i<iRectCounter; i++)
		{
			GeoCoordinate[] arrayValue = new GeoCoordinate[2];
			
			arrayValue[0] = listCoord.get(i).geoCoordMin;
			arrayValue[1] = listCoord.get(i).geoCoordMax;
			
			double minLatTmp = arrayValue[0].getLatitude();
			double minLngTmp = arrayValue[0].getLongitude();
			double maxLatTmp = arrayValue[1].getLatitude();
			double maxLngTmp = arrayValue[1].getLongitude();
			
			// 计算矩形的宽和高
			double distanceX = LocalLocationService.compDist(minLatTmp, minLngTmp, minLatTmp, maxLngTmp);
			double distanceY = LocalLocationService.compDist(minLatTmp, minLngTmp, maxLatTmp, minLngTmp);
			
			MyApp.saveLog(i + " min geo=" + minLatTmp + "," + minLngTmp + " max geo=" + maxLatTmp + "," + maxLngTmp + " distanceX=" + distanceX + " distanceY=" + distanceY, "LogPT.txt");
			
			// Each strip becomes a Rectangle with its final latitudes and the longitudes set in
			// the first loop.
			Rectangle rect = new Rectangle(minLatTmp, minLngTmp, maxLatTmp, maxLngTmp);
			
			listRect.add(rect);
		}

		return listRect;
	}
	
	/**
	 * 每米代表的纬度
	 * @param minLat
	 * @param minLng
	 * @param maxLat
	 * @param maxLng
	 * @return
	 */
	private static double getLatPerMeter(double minLat,double minLng, double maxLat, double maxLng){
		// Degrees of latitude per meter, measured along the middle longitude between the two
		// corners.
		double latLngMid = (minLng + maxLng)/2;
		// 两点之间的真实距离
		double dist = LocalLocationService.compDist(minLat, latLngMid, maxLat, latLngMid);
		
		//用纬度差除以两点之间的距离
		return (maxLat - minLat) / dist;
	}
	
	
	/**
	 * 每米代表的经度
	 * @param minLat
	 * @param minLng
	 * @param maxLat
	 * @param maxLng
	 * @return
	 */
	private static double getLngPerMeter(double minLat,double minLng, double maxLat, double maxLng){
		// Degrees of longitude per meter, measured along the middle latitude between the two
		// corners.
		double latMid = (minLat + maxLat)/2;
		// 两点之间的真实距离
		double dist = LocalLocationService.compDist(latMid, minLng, latMid, maxLng);
		
		//用经度差除以两点之间的距离
		return (maxLng - minLng) / dist;
	}
	
	/**
	 * 获取本地存储音频路径
	 * @param id 对象的id
	 * @param type 对象的类型
	 * @return 文件路径
	 */
	public static String getLocalAudioPath(int id, int type)
	{
		// Builds the file name from a type prefix and a fixed suffix: type 0 uses "c_", 2 uses
		// "s_", 3 has no prefix, and 13 uses "r_". Id 45 of type 2 becomes the audio folder plus
		// "s_45" plus the suffix. Other types return "".
		String strFile = "";
		if(type == 0)
		{
			strFile = DefinitionAdv.getAudioPath() + "c_" + id + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
		}
		else if(type == 2)
		{
			strFile = DefinitionAdv.getAudioPath() + "s_" + id + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
		}
		else if(type == 3)
		{
			strFile = DefinitionAdv.getAudioPath() + id + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
		}
		else if(type == 13)
		{
			strFile = DefinitionAdv.getAudioPath() + "r_" + id + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
		}
		return strFile;
	}
	
	/**
	 * Reads the "gpstype" and "coord" parameters from the file, parses each coordinate entry and
	 * converts it into earth coordinates according to the declared type. It returns the points in
	 * file order.
	 */
	public static List<GeoCoordinate> getRouteLine(String strCoordPath)
	{
		List<GeoCoordinate> dataSource = new ArrayList<GeoCoordinate>();
		MyApp.saveLog("getRouteLine called strCoordPath=" + strCoordPath, "getRouteLine.log");
		
		// Every file except the default location simulator file is read with decryption enabled.
		boolean bEncrypt = true;
		if(strCoordPath.equals(DefinitionAdv.getDefaultLocationSimulatorPath()))
			bEncrypt = false;
		// 坐标类型 默认为百度坐标
		int iGpsType = 0;
		
		//strTmp 是直接从配置文件里面读取
		String strTmp = DefinitionAdv.getParameter(strCoordPath, "gpstype", bEncrypt);
		// Without a gpstype entry the type stays 0, which falls into the last conversion branch
		// below.
		if(strTmp.equals("") == false)
		{
			iGpsType = DataLoad.getIntVal(strTmp);
			Log.e("getLocationSimulator", "gpstype = " + iGpsType);
		}
		MyApp.saveLog("getRouteLine called iGpsType=" + iGpsType, "getRouteLine.log");
		List<String> strList = DefinitionAdv.getParameters(strCoordPath, "coord", bEncrypt);
		
		for(int i=0; i<strList.size(); i++)
		{
			String strInfor = strList.get(i);
	    	String strArray[] = strInfor.split(",");
	    	Log.e("GenLocationSimulator",  i+ " " + strArray.length);
	    	// Only comma-separated entries with exactly four fields are used: field 1 is the point
	    	// name, field 2 the longitude and field 3 the latitude. Non-numeric values make
	    	// Double.parseDouble throw NumberFormatException, which is not caught here.
	    	if(strArray.length == 4)
	    	{
	    		
		    	double dLat = Double.parseDouble(strArray[3]);
		    	double dLng = Double.parseDouble(strArray[2]);
		    	GeoCoordinate gcTmp = null;
		    	// Type 2 points are used as they are, type 1 goes through gaode2earth, and any
		    	// other value through baidu2earth.
		    	if(iGpsType == 2)
	    		{
	    			gcTmp = new GeoCoordinate(dLat, dLng);
	    		}
	    		else if(iGpsType == 1)
	    		{
	    			gcTmp = EvilTransform.gaode2earth(dLat, dLng);
	    		}
	    		else
	    		{
	    			gcTmp = EvilTransform.baidu2earth(dLat, dLng);
	    		}
		    	
		    	gcTmp.setName(strArray[1]);
		    	dataSource.add(gcTmp);
								
		    	Log.e("getParameter", "getParameter dLat=" + dLat + " dLng=" + dLng);
	    	}
		}
		
    	MyApp.saveLog("getRouteLine called　dataSource dataSource=" + dataSource.size(), "drawRouteAppLine.log");
    	return dataSource;
	}
	
	/**
	 * 获取路线起点和终点组成的矩形区域
	 * @param routeLine
	 * @return
	 */
	public static Rect getRouteArea(List<GeoCoordinate> routeLine)
	{
		// Uses only the first and last points, not every point of the route. Fewer than two points
		// gives null rather than an empty Rect.
		Rect rect = null;
		MyApp.saveLog("getRouteArea called routeLine.size() =" + routeLine.size(), "drawRouteAppLine.log");
		
		if(routeLine.size() >= 2)
		{
			double mLat1 = routeLine.get(0).getLatitude();
			double mLng1 = routeLine.get(0).getLongitude();
			double mLat2 = routeLine.get(routeLine.size() - 1).getLatitude();
			double mLng2 = routeLine.get(routeLine.size() - 1).getLongitude();
			rect = getObjectarea(mLat1, mLat2, mLng1, mLng2); // 起点和终点经纬度组成的矩形
			MyApp.saveLog("getRouteArea called width height =" + rect.width() + " " + rect.height(), "drawRouteAppLine.log");
		}
		return rect;
	}
	
	/**
	 * 获取本地存储的道具音频路径
	 * @param strAudioMd5 音频文件的md5
	 * @return 文件路径
	 */
	public static String getLocalComplextAudioPath(String strAudioMd5)
	{
		// The md5 is appended to the audio folder path as the file name.
		return DefinitionAdv.getAudioPath() + strAudioMd5;
	}
	
	/**
	 * 比较当前播放音频的地址
	 * @param strAudioId
	 * @param itData
	 * @return -1 表示不和任何人相等 0表示本地文件 1表示线上文件 2表示道具的本地文件 3表示道具的线上文件
	 */
	public static int whoIsPlay(String strAudioId, ITourData itData)
	{
		// Compares the given audio id in a fixed order: the object's local path, its online URL,
		// then for type 2 the scene path and URL, then each complex item's path and URL. The first
		// match decides the result.
		int iRet = -1;
		Log.v("onStartOnlinePlay", "whoIsPlay url=" + strAudioId);
		if(itData != null)
		{
			String strAudioPath = itData.getAudioPath_only();
			String strAudioPathUrl = itData.getAudioUrl();
			Log.v("onStartOnlinePlay", "whoIsPlay strAudioPath=" +  strAudioPath);
			Log.v("onStartOnlinePlay", "whoIsPlay strAudioPathUrl=" +  strAudioPathUrl);
			if(strAudioId.equals(strAudioPath))
			{
				iRet = 0;
			}
			else if(strAudioId.equals(strAudioPathUrl))
			{
				iRet = 1;
			}
			else
			{
				// A scene's own narration uses the same codes as the main audio: 0 for the local
				// path, 1 for the URL.
				if(itData.getTourType() == 2)
				{
					SceneObject os = (SceneObject)itData;
					String strAudioPath_Scene = os.getAudioPath_Scene_only();
					String strAudioPathUrl_Scene = os.getSceneAudioUrl();
					
					if(strAudioId.equals(strAudioPath_Scene))
					{
						return 0 ;
					}
					else if(strAudioId.equals(strAudioPathUrl_Scene))
					{
						return 1 ;
					}
				}
				
				Log.v("onStartOnlinePlay", "whoIsPlay itData.getComplexNum()=" + itData.getComplexNum());		
				// Complex items are checked only when getComplexNum reports some. For each item
				// the local path, which returns 2, is tested before the URL, which returns 3.
				if(itData.getComplexNum() > 0)
				{
					List<ComplexObject> complexList = itData.getComplexList();
					Log.v("onStartOnlinePlay", "whoIsPlay complexList.size()=" + complexList.size());	
					for(int i=0; i<complexList.size(); i++)
					{
						ComplexObject object = complexList.get(i);
						Log.v("onStartOnlinePlay", i + " whoIsPlay object.getComplexAudioPath()=" + object.getComplexAudioPath());
						Log.v("onStartOnlinePlay", i + " whoIsPlay object.getComplexAudioUrl()=" + object.getComplexAudioUrl());		
						if(strAudioId.equals(object.getComplexAudioPath()))
						{
							return 2;
						}
						if(strAudioId.equals(object.getComplexAudioUrl()))
						{
							return 3;
						}	
					}
				}
			}
		}
		return iRet;
	}

	/**
	 * 根据音频地址在对象的道具中查找对应的source
	 * @param strAudioId 音频地址
	 * @param itData 包含道具的对象
	 * @return ComplexObject.source
	 */
	public static String getExtMd5( String strAudioId , ITourData itData){
		// Returns the source of the first complex item whose local path or URL equals the id, or
		// "" when none match or the object has no complex items.
		String Source = "";
		if(itData == null) {
			return Source;
		}
		if(itData.getComplexNum() > 0)
		{
			List<ComplexObject> complexList = itData.getComplexList();
			for(int i=0; i<complexList.size(); i++)
			{
				ComplexObject object = complexList.get(i);
				if(strAudioId.equals(object.getComplexAudioPath()))
				{
					Source = object.source;
					return Source;
				}
				if(strAudioId.equals(object.getComplexAudioUrl()))
				{
					Source = object.source;
					return Source;
				}
			}
		}
		return Source;
	}
	
	/**
	 * 判断是否存在音频包
	 * 
	 * @return
	 */
	public static boolean hasAudioPackage(ITourData itData)
	{
		// True when the object, or the objects under it, count at least one audio item. Spots
		// defer to their parent, and cities and countries add up their children through
		// getAudioNumTotal.
		boolean bFlag = false;
		if(itData == null) {
			return bFlag;
		}
		
		int iCount = 0;
		// Scenes use getComplexNumTotal, where the other branches use getComplexNum.
		if(itData.getTourType() == 2)
		{
			iCount += itData.getComplexNumTotal();
			iCount += itData.getTrueVoiceNum();
			if(iCount > 0)
				bFlag = true;
		}
		else if(itData.getTourType() == 3)// 景点 看父对象
		{
			// The parent is loaded through getParentTourData; a parent not loadable right now
			// gives false.
			ITourData itParent = getParentTourData(itData);
			bFlag = hasAudioPackage(itParent);
		}
		else if(itData instanceof SubObject) // 子景点
		{
			// Reached only by SubObjects whose type is not 2 or 3, since those types are tested
			// earlier.
			iCount += itData.getComplexNum();
			iCount += itData.getTrueVoiceNum();
			if(iCount > 0)
				bFlag = true;
		}
		else if(itData.getTourType() == 0)
		{
			// A city adds its own counts to the totals of its children that pass the loop test.
			iCount += itData.getComplexNum();
			iCount += itData.getTrueVoiceNum();
			CityObject cityObject = (CityObject) itData;
			List<ITourData> listItourData = cityObject.getAllITourData();
			// 累加城市中景区的音频数量
			for(int i=0; i<listItourData.size(); i++)
			{
				ITourData itDataTmp = listItourData.get(i);
				if(itDataTmp.getTourType() == 2 || itData instanceof SubObject)
				{
					iCount += getAudioNumTotal(itDataTmp);
				}
			}
			if(iCount > 0)
				bFlag = true;
		}
		else if(itData.getTourType() == 1)
		{
			// A country adds getAudioNumTotal for every child, with no type filter.
			CountryObject object = (CountryObject) itData;
			List<ITourData> listItourData = object.getAllITourData();

			// 累加国家中各对象的音频数量
			for(int i=0; i<listItourData.size(); i++)
			{
				ITourData itDataTmp = listItourData.get(i);
				iCount += getAudioNumTotal(itDataTmp);
			}
			if(iCount > 0)
				bFlag = true;
		}
		MyApp.saveLog("getAudioNumTotal" + itData.getTourName() + " iCount=" + iCount, "totalcounter.txt");
		
		return bFlag;
	}

	/**
	 * 获取音频的总数目 包括道具的数目
	 * 
	 * @return
	 */
	public static int getAudioNumTotal(ITourData itData)
	{
		// Same branch order as hasAudioPackage, but spots are counted here: a spot with is_audio 1
		// and two complex items counts 3.
		int iCount = 0;
		if(itData == null) {
			return iCount;
		}
		
		if(itData.getTourType() == 2)
		{
			iCount += itData.getComplexNumTotal();
			iCount += itData.getTrueVoiceNum();
		}
		else if(itData.getTourType() == 3)// 景点
		{
			SpotPlace obj = (SpotPlace)itData;
			if(obj.is_audio == 1)
				iCount++;
			iCount += obj.getComplexNum();
		}
		else if(itData instanceof SubObject) // 子景点
		{
			iCount += itData.getComplexNum();
			iCount += itData.getTrueVoiceNum();
		}
		else if(itData.getTourType() == 0)
		{
			iCount += itData.getComplexNum();
			iCount += itData.getTrueVoiceNum();
			CityObject cityObject = (CityObject) itData;
			List<ITourData> listItourData = cityObject.getAllITourData();
			// 累加城市中景区的音频数量
			for(int i=0; i<listItourData.size(); i++)
			{
				ITourData itDataTmp = listItourData.get(i);
				if(itDataTmp.getTourType() == 2 || itData instanceof SubObject)
				{
					iCount += getAudioNumTotal(itDataTmp);
				}
			}
		}
		else if(itData.getTourType() == 1)
		{
			CountryObject object = (CountryObject) itData;
			List<ITourData> listItourData = object.getAllITourData();

			// 累加国家中各对象的音频数量
			for(int i=0; i<listItourData.size(); i++)
			{
				ITourData itDataTmp = listItourData.get(i);
				iCount += getAudioNumTotal(itDataTmp);
			}
		}
		MyApp.saveLog("getAudioNumTotal" + itData.getTourName() + " iCount=" + iCount, "totalcounter.txt");
		
		return iCount;
	}

	/**
	 * 获取景点的总数目
	 * 
	 * @return
	 */
	public static int getSpotNumTotal(ITourData itData)
	{
		// Scenes and SubObjects report getSpotNum, and a spot counts as 1. A city counts its own
		// spot list and adds the totals of children that are not spots, so spots are not counted
		// twice. A country starts from its own getSpotNum.
		int iCount = 0;
		if(itData == null) {
			return iCount;
		}
		
		if(itData.getTourType() == 2)
		{
			iCount += itData.getSpotNum();
		}
		else if(itData.getTourType() == 3)// 景点
		{
			iCount ++;
		}
		else if(itData instanceof SubObject) // 子景点
		{
			iCount += itData.getSpotNum();
		}
		else if(itData.getTourType() == 0)
		{
			CityObject cityObject = (CityObject) itData;
			iCount += cityObject.getSpotList().size(); // 城市自身的景点数量
			List<ITourData> listItourData = cityObject.getAllITourData();
			for(int i=0; i<listItourData.size(); i++)
			{
				ITourData itDataTmp = listItourData.get(i);
				// 景点类型不重复计算 其余对象累加其包含的景点
				if(itDataTmp.getTourType() != 3)
					iCount += getSpotNumTotal(itDataTmp);
			}
		}
		else if(itData.getTourType() == 1)
		{
			CountryObject obj = (CountryObject) itData;
			// 获取自己的景点数量
			iCount += itData.getSpotNum();
			
			List<ITourData> listItourData = obj.getAllITourData();

			for(int i=0; i<listItourData.size(); i++)
			{
				ITourData itDataTmp = listItourData.get(i);
				// 景点类型不重复计算 其余对象累加其包含的景点
				if(itDataTmp.getTourType() != 3)
					iCount += getSpotNumTotal(itDataTmp);	
			}
		}
		return iCount;
	}

	
	/**
	 * Any failure while opening or decoding is printed and leaves the result null. The finally
	 * block closes the stream when one was opened.
	 */
	public static Bitmap getImageFromAssetsFile(String fileName)
	{
		Log.e("getImageFromAssetsFile", "fileName=" + fileName);
		Bitmap image = null;
		InputStream is = null;
		try
		{
			is = MyApp.getInstance().getAssets().open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(null != is)
			{
				try
				{
					is.close();
					is = null;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return image;
	}
	
	/**
	 * 去重
	 * 按照名字和类型去重
	 * @param listIn
	 * @return
	 */
	public static List<ITourData> getUniArray(List<ITourData> listIn)
	{
		// Keeps the first object for each name and type pair, in input order. Each pair is written
		// as "_name_type" into one growing string that is searched with contains.
		List<ITourData> listItData = new ArrayList<ITourData>();
		
		String strNameList = "";
		for(int i=0; i<listIn.size(); i++)
		{
			ITourData itData = listIn.get(i);
			String strKey = "_" + itData.getTourName() + "_" + itData.getTourType();
			if(strNameList.contains(strKey) == false)
			{
				listItData.add(itData);
				strNameList += strKey;
			}
		}
		
		return listItData;
	}
	
	/**
	 * 是否为异型景点
	 * @param itData
	 * @return
	 */
	public static boolean bOtherSpotType(ITourData itData)
	{
		// True only for type 3 objects whose data type is 100 or more.
		boolean isThumbOval = false;
		
		if(itData.getTourType() == 3 
				&& itData.getTourDataType() >= 100)
		{
			isThumbOval = true;
		}
		
		return isThumbOval;
	}
	
	/**
	 * 各类缓存
	 */
	public static SparseArray<ITourData> allExploreCacheList = new SparseArray<ITourData>();// 精选缓存
	/**
	 * These caches are keyed by composite tour id. addTourData picks among them using the int
	 * constants below, and the lookup and search methods read them directly.
	 */
	public static SparseArray<ITourData> allAlikeCacheList = new SparseArray<ITourData>();// 相似缓存
	
	public static SparseArray<ITourData> allContinentsCacheList = new SparseArray<ITourData>();// 洲缓存
	public static SparseArray<ITourData> allCountryCacheList = new SparseArray<ITourData>();// 国家缓存
	public static SparseArray<ITourData> allSpotCacheList = new SparseArray<ITourData>();// 景区 城市缓存
	
	public static final int Def_Scene_Marker_Type = 0;
	public static final int Def_Select_Scene_Marker_Type = 1;
	
	/**
	 * 洲缓存
	 */
	public static final int allContinentsCache = 6;
	/**
	 * 国家缓存
	 */
	public static final int allCountryCache = 7;
	/**
	 * 景区 城市缓存
	 */
	public static final int allSpotCache = 8;
	/**
	 * 相似缓存
	 */
	public static final int allAlikeCache 			=  4;  
	/**
	 * 精选缓存
	 */
	public static final int allExploreCache 		=  3;  
	
	/**
	 * 当前位置的id
	 */
	private static int Local_Id = 1;
	
	/**
	 * 当前位置的类型
	 */
	private static int Local_Type = 1;
	
	/**
	 * 特殊景点的id
	 */
	private static int Last_Special_Spot_Id = -1;
	
	/**
	 * 特殊景点的类型
	 */
	private static int Last_Special_Spot_Type = -1;
    
	/**
	 * 最后选中的景点id
	 */
	private static int Last_Select_Spot_Id = -1;
	
	/**
	 * 最后选中的景点类型
	 */
	private static int Last_Select_Spot_Type = -1;
	
	/**
	 * 最近到达的景点id
	 */
	private static int Last_Close_Spot_Id = -1;  
	/**
	 * 最近到达的景点type
	 */
	private static int Last_Close_Spot_Type = -1;
}

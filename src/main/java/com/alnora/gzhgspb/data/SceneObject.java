/*
 * Models a scenic area with a lat/lng bounding box, the spots inside it and its nested sub-areas.
 * getSpotList is the central lazy loader: when both spot lists are empty it reads alike.xml and
 * spot.xml from the area's folder, applies MyApp's map offset, splits the spots into a plain list
 * and an explore list, and marks spots that share a location. Nearly every accessor calls
 * getSpotList first, so the first access does file I/O. Location tests check the bounding box and,
 * for irregular areas, a cached list of sub-rectangles; the nearby-object queries build on these.
 * Zoom levels, audio paths, TTS text, search entries and the true-voice list are derived from the
 * same loaded lists.
 */
package com.alnora.gzhgspb.data;

import android.util.Log;
import android.util.SparseArray;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.FileHandler;
import com.alnora.gzhgspb.runnable.CreateMarkerLableRunnable;
import com.alnora.gzhgspb.runnable.DataDownloadRunnable;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.service.LocalLocationService;
import com.alnora.gzhgspb.service.MapZoomCache;
import com.alnora.gzhgspb.service.NetWorkTools;
import com.alnora.gzhgspb.service.Rectangle;
import com.alnora.gzhgspb.total.model.SearchResultObject;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SceneObject extends TourDataBase implements Serializable {

	public final static String Scene_Marker_Image_Name = "scene.png";

	/**
	 * Milliseconds (120000 = two minutes) that must pass after the last recorded coordinate update
	 * before isUpdateLatLngTimer reports true.
	 */
	private static final int UpdateLatLngTimer = 120000;

	private static final long serialVersionUID = -6120135917369611024L;

	private static int seed = 10000000;

	public int scene_audio = -1;

	public String scene_tts = "";// TTS 简述
	public String scene_audio_md5 = "";// 景区音频MD5
	public int scene_audio_duration = 0;// 景区音频时长

	/**
	 * Filled only by getSpotList, with spots whose latitude or longitude equals 999.0; these never
	 * appear in spotList.
	 */
	private List<SpotPlace> exploreSpotList = new ArrayList<SpotPlace>();// 坐标点列表（经纬度为999的点）
	private List<SpotTypeClass> spotTypeList = new ArrayList<SpotTypeClass>();
	private List<AlikeMarkerObject> alikeMarkerList = new ArrayList<AlikeMarkerObject>();
	private int is_hot = 0;
	private ExploreObject sceneExploreObject = null;

	/**
	 * Passed to TourDataTool.readRectList together with iRectCounter when the sub-rectangles are
	 * built.
	 */
	private int extended = 0;//不规则范围的景区

	private int iRectCounter = 10;

	/**
	 * Cached by getMinCoord/getMaxCoord on first use; later changes to the bounds, such as
	 * resetMoveLatLng, do not refresh these values.
	 */
	private GeoCoordinate minCoord = null;
	private GeoCoordinate maxCoord = null;
	private long lastUpdateLatlngTimer = 0;

	private List<Rectangle> listRect = new ArrayList<Rectangle>();

	public class CoordObject {
		public GeoCoordinate geoCoordMin = new GeoCoordinate();
		public GeoCoordinate geoCoordMax = new GeoCoordinate();
		public int iSpotCount = 0;
	}

	Rectangle rect = null;
	/**
	 * -1 means not computed yet; getObjectRange fills it once and keeps it after that.
	 */
	private int fenceValue = -1;

	/**
	 * Sets object_type_id and classType to 2, the same value used as the parent type in
	 * getExploreObject.
	 */
	public SceneObject() {
		super();
		object_type_id = 2;
		classType = 2;
	}

	/**
	 * Builds a URL only when scene_audio_md5 has exactly 32 characters; any other value, including
	 * the default empty string, gives null.
	 */
	public String getSceneAudioUrl() {
		if (scene_audio_md5.length() == 32) {
			return NetWorkTools.getAudioUrl(scene_audio_md5, getId(),
					getTourType(), NetWorkTools.Audio_Data_Type_Scene);
		}
		return null;
	}

	public int getScene_audio() {
		return scene_audio;
	}

	/**
	 * Distance from the min corner to the box centre, which is half the diagonal. It is recomputed
	 * on every call and ignores the radius field that setRadius writes and getTourRadius reads.
	 */
	public int getRadius() {
		int dis = (int) LocalLocationService.compDist(minLat, minLng,
				(minLat + maxLat) / 2.0, (minLng + maxLng) / 2.0);
		return dis;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	/**
	 * Prefers scene_tts, then tts_desc, then getDesc(); a text counts only if it is longer than 10
	 * characters. getTtsBrief checks the first two in the opposite order, and isSameTTS depends on
	 * that difference.
	 */
	public String getScene_tts() {
		return scene_tts.length() > 10 ? scene_tts
				: (tts_desc.length() > 10 ? tts_desc : getDesc());
	}

	/**
	 * The value is trimmed before it is stored, so a null argument throws.
	 */
	public void setScene_tts(String scene_tts) {
		this.scene_tts = scene_tts.trim();
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	/**
	 * Triggers a load only when both spotList and exploreSpotList are empty. It returns the live
	 * list, so callers that change it change this object's state.
	 */
	public List<SpotPlace> getExploreSpotList() {
		if (this.spotList.size() < 1 && exploreSpotList.size() < 1) {
			getSpotList();
		}
		return exploreSpotList;
	}

	/**
	 * 返回坐标点列表的副本。
	 * 
	 * @return
	 */
	public List<SpotPlace> getAllExploreSpotList() {

		if (this.spotList.size() < 1 && exploreSpotList.size() < 1) {
			getSpotList();
		}
		// A shallow copy: the list is new but holds the same SpotPlace instances.
		List<SpotPlace> tmp = new ArrayList<SpotPlace>();
		tmp.addAll(exploreSpotList);

		return tmp;
	}

	/**
	 * Returns the spots from spotList that getSpotList flagged as alike and whose id is in amo's
	 * id list. A null amo gives an empty list without loading anything.
	 */
	public List<SpotPlace> getAllAlikeSpotList(AlikeMarkerObject amo) {
		List<SpotPlace> tmp = new ArrayList<SpotPlace>();

		if (amo == null) {
			return tmp;
		}

		if (this.spotList.size() < 1 && alikeMarkerList.size() < 1) {
			getSpotList();
		}

		for (int i = 0; i < this.spotList.size(); i++) {
			if (this.spotList.get(i).isAlike()
					&& amo.getSpotIdList().contains(this.spotList.get(i).getId())) {
				Log.e("test", "景点坐标相同 ： " + this.spotList.get(i).getTourName());
				tmp.add(this.spotList.get(i));

			}
		}

		return tmp;
	}

	/**
	 * Replaces the spotList entry that has the same id, or appends sp when no entry matches. It
	 * returns true for any non-null sp and false for null.
	 */
	public boolean exploreSpotChange(SpotPlace sp) {
		if (sp != null) {
			removeExploreSpotForId(sp.getId());

			for (int i = 0; i < spotList.size(); i++) {
				if (spotList.get(i).getId() == sp.getId()) {
					spotList.set(i, sp);
					return true;
				}
			}

			spotList.add(sp);

			return true;
		}
		return false;
	}

	public boolean removeExploreSpotForId(int id) {
		boolean remove = false;
		return remove;
	}

	/**
	 * Merges the spots and explore spots whose tour data type is 1–99 and sorts them together.
	 * Other types are dropped, so the count can be lower than getAllSpotSize.
	 */
	public List<SpotPlace> getAllSpotList() {

		List<SpotPlace> result = new ArrayList<SpotPlace>();

		List<SpotPlace> list = getSpotList();

		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getTourDataType() > 0
					&& list.get(i).getTourDataType() < 100) {
				result.add(list.get(i));
			}
		}

		List<SpotPlace> exSPotList = getExploreSpotList();

		for (int i = 0; i < exSPotList.size(); i++) {
			if (exSPotList.get(i).getTourDataType() > 0
					&& exSPotList.get(i).getTourDataType() < 100) {
				result.add(exSPotList.get(i));
			}
		}

		Collections.sort(result);

		return result;
	}

	public void getOtherGeoCoordinate(SparseArray<GeoCoordinate> spotMap) {

	}

	/**
	 * Fills spotMap keyed by tour id: sub-objects first, then spots of type 1–99 or types accepted
	 * by GlobalParam.checkSpotDataType. A later put with the same id overwrites an earlier one. A
	 * null map is ignored.
	 */
	public void getAllGeoCoordinate(SparseArray<GeoCoordinate> spotMap) {
		if (null != spotMap) {
			for (int j = 0; j < subObjectList.size(); j++) {
				spotMap.put(subObjectList.get(j).getTourId(), subObjectList
						.get(j).getGeoCoordinate());

			}
			int i = 0;
			List<SpotPlace> list = this.getSpotList();

			Log.e("zzy", "getAllGeoCoordinate list.size " + list.size());

			for (i = 0; i < list.size(); i++) {
				// 1-99是景点
				if (list.get(i).getTourDataType() > 0
						&& list.get(i).getTourDataType() < 100) {
					spotMap.put(list.get(i).getTourId(), list.get(i)
							.getGeoCoordinate());
				}
				else if (GlobalParam.checkSpotDataType(list.get(i)
						.getTourDataType())) {
					spotMap.put(list.get(i).getTourId(), list.get(i)
							.getGeoCoordinate());
				}
			}

			getOtherGeoCoordinate(spotMap);

		}
	}

	/**
	 * 获取所有景点的个数，包括子对象的和库里边的
	 * 
	 * @return
	 */
	public int getAllSpotSize() {
		// Counts every loaded spot of any type plus the sub-objects, without the type filter used
		// by getAllSpotList.
		int size = getSpotList().size() + subObjectList.size();
		return size;
	}

	/**
	 * Sub-objects come first, then the filtered and sorted spots. readSearchBank and
	 * getMinZoomForId depend on this order.
	 */
	public List<ITourData> getAllITourData() {

		List<ITourData> result = new ArrayList<ITourData>();
		result.addAll(subObjectList);
		result.addAll(getAllSpotList());

		return result;
	}

	/**
	 * A typeId of 0 returns a copy of all spots; any other value keeps only spots with exactly
	 * that tour data type.
	 */
	public List<SpotPlace> getSpotListForType(int typeId) {
		List<SpotPlace> list = getSpotList();
		List<SpotPlace> result = new ArrayList<SpotPlace>();
		if (typeId != 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getTourDataType() == typeId) {
					result.add(list.get(i));
				}
			}
		} else {
			result.addAll(list);
		}
		return result;
	}

	public void addOnsiteSpot(SpotPlace sp) {
		if (sp != null) {
			spotList.add(sp);
		}
	}

	/**
	 * The load runs only while both spotList and exploreSpotList are empty. If spot.xml is
	 * missing, every later call tries again, and when the app type is 2 each of those calls starts
	 * another download task.
	 */
	public List<SpotPlace> getSpotList() {
		String spotPath = DefinitionAdv.getScenePath(getId()) + "spot.xml";
		if (spotList.size() < 1 && exploreSpotList.size() < 1) {
			double moveLat = MyApp.moveLat;
			double moveLng = MyApp.moveLng;

			// 读取所有重复出现的点
			String alikePath = DefinitionAdv.getScenePath(getId())
					+ "alike.xml";
			long timer = System.currentTimeMillis();
			if (new File(alikePath).exists()) {
				List<AlikeMarkerObject> list = FileHandler
						.parseAlikeInfo(alikePath);
				Log.e("zzy", "加载相同景点时间：" + (System.currentTimeMillis() - timer));
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						// Alike markers get MyApp's current map offset added to their file
						// coordinates before they are registered.
						list.get(i).latitude = list.get(i).getTourLat()
								+ moveLat;
						list.get(i).longitude = list.get(i).getTourLng()
								+ moveLng;
						TourDataTool.addTourData(4, list.get(i));
					}
					getAlikeMarkerList().addAll(list);
				}

			}

			if (new File(spotPath).exists()) {// 加载景点文件

				List<SpotPlace> list = DataLoad.loadSpotList(spotPath);
				List<SpotPlace> noImageSpot = new ArrayList<SpotPlace>();// 图标md5异常的景点，排在列表最后
				Log.e("zzy",
						"加载Spot.xml景点时间1-2："
								+ (System.currentTimeMillis() - timer) + "  "
								+ list.size());

				// The loop walks backwards so that list.remove(i) does not shift entries that are
				// still to be visited.
				for (int i = list.size() - 1; i >= 0; i--) {
					SpotPlace sp = list.get(i);
					// Each spot starts with this area's current maxZoom as its minZoom;
					// changeSubMinzoom later adds a step per position.
					sp.minZoom = maxZoom;
					// 经纬度999为坐标点
					if (sp.getTourLat() == 999.0 || sp.getTourLng() == 999.0) {
						exploreSpotList.add(sp);
						TourDataTool.addTourData(3, sp);
						list.remove(i);
					} else {

						TourDataTool.addTourData(8, sp);

						// A spot is flagged alike when any alike marker's id list contains its id.
						for (int s = 0; s < alikeMarkerList.size(); s++) {
							if (alikeMarkerList.get(s).getSpotIdList()
									.contains(sp.getId())) {
								sp.setAlike(true);
							}
						}

						// 图标md5异常的单独放到最后
						if (sp.getThumbName().length() != 32) {
							noImageSpot.add(sp);
							list.remove(i);
						}

					}
				}
				Collections.sort(list);
				spotList.addAll(list);
				spotList.addAll(noImageSpot);
				MyApp.saveLog(getTourName() + " 景区读取景点数量 ："
						+ spotList.size(), "fenceDataRefresh.log");
			} else {
				if (GlobalParam.getCurrentAppType() == 2) {
					// 景点数据文件不存在，下载景区景点文件
					Log.e("FenceTool", "startDownTask  66 ");
					DataDownloadRunnable.startDownTask(getId(),
							2,
							DataDownTool.data_type_scene_spot);
					MyApp.saveLog(getTourName() + " 景区读取景点失败，下载景点文件 ："
							, "fenceDataRefresh.log");
				}
			}

		}

		return spotList;
	}

	public void setSpotList(List<SpotPlace> spotList) {
		this.spotList = spotList;
	}

	public void setExtended(int extended) {//1：不规则范围
		MyApp.saveLog("Scene setExtended()：" + extended,
				"LogPT.txt");
		this.extended = extended;
	}

	public int getExtended() {
		return extended;
	}

	/**
	 * 返回对象的最小坐标
	 * 
	 * @return
	 */
	public GeoCoordinate getMinCoord() {
		// Converted once with autoConvertCoord and cached; getMaxCoord works the same way for the
		// max corner.
		if (minCoord == null) {
			minCoord = GeoCoordinate.autoConvertCoord(minLat, minLng);
		}
		return minCoord;
	}

	/**
	 * 返回对象的最大坐标
	 * 
	 * @return
	 */

	public GeoCoordinate getMaxCoord() {
		if (maxCoord == null) {
			maxCoord = GeoCoordinate.autoConvertCoord(maxLat, maxLng);
		}
		return maxCoord;
	}

	/**
	 * 加载景点数据
	 */
	public void initSpotData() {
		getSpotList();

	}

	/**
	 * The selected-marker file is named thumb_md5 + "_" + id + "_s" in the area folder;
	 * getIconPath uses the same name without the "_s" suffix.
	 */
	public String getSceneSelectMarkerPath() {
		return DefinitionAdv.getScenePath(getId()) + thumb_md5 + "_" + getId()
				+ "_s";
	}

	/**
	 * True when the audio flag is set and either getAudioPath() or getAudioPath_Scene() names an
	 * existing file.
	 */
	@Override
	public boolean isAudioLocalExist() {
		boolean rtn = false;
		if (isAudioFlag()) {
			File file = new File(getAudioPath());
			if (file.exists()) {
				rtn = true;
			}
			file = new File(getAudioPath_Scene());
			if (file.exists() && !rtn) {
				rtn = true;
			}
		}
		return rtn;
	}

	@Override
	public String getAudioPath() {
		String path = getAudioPath_only();
		Log.e("test","景区真人播报："+path);
		if (audio_md5.length() != 32) {
			path = getAudioPath_Scene();
		}
		return path;
	}

	@Override
	public String getAudioPath_only() {
		String path = DefinitionAdv.getAudioPath() + "s_" + getId()
				+ DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
		Log.e("test","景区真人播报："+path);
		return path;
	}

	@Override
	public String getAudioMd5() {
		// Falls back to scene_audio_md5, then to an empty string, when the preferred value is not
		// 32 characters.
		return audio_md5.length() == 32 ? audio_md5
				: (scene_audio_md5.length() == 32 ? scene_audio_md5 : "");
	}

	/**
	 * Uses the "s2_" file name only when scene_audio_md5 has 32 characters; otherwise it returns
	 * the same "s_" name that getAudioPath_only builds.
	 */
	public String getAudioPath_Scene() {
		String path = DefinitionAdv.getAudioPath() + "s2_"
				+ getId() + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
		Log.e("test","景区真人播报："+path);
		if (scene_audio_md5.length() != 32) {
			path = DefinitionAdv.getAudioPath() + "s_"
					+ getId() + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
		}
		return path;
	}

	public String getAudioPath_Scene_only() {
		String path = DefinitionAdv.getAudioPath() + "s2_"
				+ getId() + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
		return path;
	}

	public long getLastUpdateLatlngTimer() {
		return lastUpdateLatlngTimer;
	}

	public void setLastUpdateLatlngTimer(long lastUpdateLatlngTimer) {
		this.lastUpdateLatlngTimer = lastUpdateLatlngTimer;
	}

	/**
	 * lastUpdateLatlngTimer starts at 0, so this is true on the first call and after that only
	 * once 120000 ms have passed since the last setLastUpdateLatlngTimer.
	 */
	public boolean isUpdateLatLngTimer() {
		return System.currentTimeMillis() - lastUpdateLatlngTimer > UpdateLatLngTimer;
	}

	public boolean inScene(GeoCoordinate coord) {

		if (coord != null) {
			// Any bound whose absolute value is exactly 999.0 makes the area count as having no
			// location, so no point is inside it.
			if (Math.abs(minLat) == 999.0 || Math.abs(minLng) == 999.0
					|| Math.abs(maxLat) == 999.0 || Math.abs(maxLng) == 999.0) {
				return false;
			}
			Rectangle rect = new Rectangle(minLat, minLng, maxLat, maxLng);

			MyApp.appendLogContext(name + " inScene " + minLat + "  " + minLng
					+ "  " + maxLat + " " + maxLng + " coord "
					+ coord.getLatitude() + "  " + coord.getLongitude());

			if (Rectangle.InRectangle(rect, coord)) {
				// 如果是大景区范围内容
				MyApp.saveLog("在大景区范围：<" + name + "> 范围内。",
						"LogPT.txt");

				// For irregular areas the bounding box is only a first filter; the point must also
				// fall in one of the sub-rectangles from readRectList.
				if (irregular_range == 1) {// 不规则
					List<Rectangle> listRect = readRectList();
					MyApp.saveLog("进入小景区范围检查：" + listRect.size() + " "
							+ coord.getLatitude() + " " + coord.getLongitude(),
							"LogPT.txt");

					for (int i = 0; i < listRect.size(); i++) {
						Rectangle rect1 = listRect.get(i);
						if (Rectangle.InRectangle(rect1, coord)) {
							MyApp.saveLog("在景区：<" + name + "> 范围内。 第" + i
									+ " section", "LogPT.txt");
							return true;
						}
					}
					MyApp.saveLog("进入小景区范围检查：没有一个是里面的",
							"LogPT.txt");
					return false;
				}

				return true;
			}
		}
		return false;
	}

	public boolean inScene_Regular(GeoCoordinate coord) {

		if (coord != null) {
			if (Math.abs(minLat) == 999.0 || Math.abs(minLng) == 999.0
					|| Math.abs(maxLat) == 999.0 || Math.abs(maxLng) == 999.0) {
				return false;
			}
			Rectangle rect = new Rectangle(minLat, minLng, maxLat, maxLng);

			if (Rectangle.InRectangle(rect, coord)) {
				// 如果是大景区范围内容
				MyApp.saveLog("在大景区范围：<" + name + "> 范围内。",
						"LogPT.txt");
				return true;
			}
		}
		return false;
	}

	/**
	 * Grows the box by pct percent of its span on every side. For lat 30.0–30.1 and pct 10,
	 * deltaLat is 0.01, so the test range becomes 29.99–30.11.
	 */
	public boolean inScene_extend(GeoCoordinate coord, double pct) {

		if (coord != null) {
			if (Math.abs(minLat) == 999.0 || Math.abs(minLng) == 999.0
					|| Math.abs(maxLat) == 999.0 || Math.abs(maxLng) == 999.0)
				return false;

			double deltaLat = pct / 100 * Math.abs(maxLat - minLat);
			double deltaLng = pct / 100 * Math.abs(maxLng - minLng);

			Rectangle rect = new Rectangle(minLat - deltaLat, minLng - deltaLng,
					maxLat + deltaLat, maxLng + deltaLng);

			MyApp.appendLogContext("inScene_extend=" + name + " inScene "
					+ minLat + "  " + minLng + "  " + maxLat + " " + maxLng
					+ " coord " + coord.getLatitude() + "  "
					+ coord.getLongitude());

			if (Rectangle.InRectangle(rect, coord)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the rectangles on first use and caches them. An empty result is not cached, so it is
	 * rebuilt and logged again on the next call.
	 */
	private List<Rectangle> readRectList() {
		if (listRect.size() > 0) {
			return listRect;
		} else {
			listRect = TourDataTool.readRectList(minLat, minLng, maxLat, maxLng,
					iRectCounter, extended, getAllITourData(), getTourName());
			DecimalFormat dFormat = new DecimalFormat("000.00000000");

			MyApp.saveLogAbsolute(
					"rect data for " + getTourName(),
					"rect.txt");
			MyApp.saveLogAbsolute(
					"readRectList extended=" + extended + " minLat=" + minLat
							+ " minLng=" + minLng + " maxLat=" + maxLat
							+ " maxLng=" + maxLng, "rect.txt");
			for (int i = 0; i < listRect.size(); i++) {
				Rectangle rect = listRect.get(i);
				MyApp.saveLogAbsolute("readRectList  " + "i=" + i + " West="
						+ dFormat.format(rect.West) + " North="
						+ dFormat.format(rect.North) + " East="
						+ dFormat.format(rect.East) + " South="
						+ dFormat.format(rect.South),
						"rect.txt");

			}

			return listRect;
		}
	}

	/**
	 * Degrees of latitude per unit of compDist distance, measured along the meridian at minLng.
	 */
	private double getLatPerMeter(double minLat, double minLng, double maxLat,
			double maxLng) {

		double distance = LocalLocationService.compDist(minLat, minLng, maxLat,
				minLng);
		double deltaLat = maxLat - minLat;
		return deltaLat / distance;
	}

	@Override
	public double getTourRadius() {

		// A radius below 1 is treated as unset and replaced by half the min-to-max corner
		// distance. The result is stored, so it is computed only once.
		if (radius < 1) {

			radius = (int) (LocalLocationService.compDist(minLat, minLng,
					maxLat, maxLng) / (double) 2);
		}
		return radius;
	}

	@Override
	public String getLabelPath() {
		String path = DefinitionAdv.getSceneMapTextIconPath() + getId();
		// When the label image is missing, a background task starts creating it and an empty path
		// is returned until the file exists.
		if (!new File(path).exists()) {
			boolean isaudio = false;
			if (is_audio == 1 || scene_audio == 1) {
				isaudio = true;
			}
			CreateMarkerLableRunnable.startTask(getTourId(), getTourName(),
					path, isaudio);
			path = "";
		}
		return path;
	}

	/**
	 * Keeps only playable spots (is_play == 1) whose type is below 100, or below 300 when their
	 * tour score is exactly 100.
	 */
	public List<ITourData> getSceneTourData() {

		List<ITourData> list = new ArrayList<ITourData>();

		List<SpotPlace> tmpList = getSpotList();

		for (int s = 0; s < tmpList.size(); s++) {
			if (tmpList.get(s).is_play == 1) {
				if (tmpList.get(s).getTourDataType() < 100
						|| (tmpList.get(s).getTourDataType() < 300 && tmpList
						.get(s).getTourScore() == 100)) {
					list.add(tmpList.get(s));
				}
			}
		}

		return list;
	}

	public List<SpotTypeClass> getSpotTypeList() {
		return spotTypeList;
	}

	public void setSpotTypeList(List<SpotTypeClass> spotTypeList) {
		this.spotTypeList = spotTypeList;
	}

	public int getIs_hot() {
		return is_hot;
	}

	public void setIs_hot(int is_hot) {
		this.is_hot = is_hot;
	}

	/**
	 * Created only when explore spots exist, so this returns null for areas without them. It gets
	 * the list returned by getExploreSpotList and is then reused.
	 */
	public ExploreObject getExploreObject() {
		if (sceneExploreObject == null) {
			List<SpotPlace> list = getExploreSpotList();
			if (list.size() > 0) {

				sceneExploreObject = new ExploreObject();
				sceneExploreObject.setParentId(getId());
				sceneExploreObject.setParentType(2);
				sceneExploreObject.setExploreSpotList(list);
			}
		}

		return sceneExploreObject;
	}

	public List<AlikeMarkerObject> getAlikeMarkerList() {
		// Guards against a null set through setAlikeMarkerList.
		if (alikeMarkerList == null) {
			alikeMarkerList = new ArrayList<AlikeMarkerObject>();
		}

		return alikeMarkerList;
	}

	public void setAlikeMarkerList(List<AlikeMarkerObject> alikeMarkerList) {
		this.alikeMarkerList = alikeMarkerList;
	}

	public List<AlikeMarkerObject> getSceneAlikeMarkerList() {
		if (this.spotList.size() < 1 && alikeMarkerList.size() < 1) {
			getSpotList();
		}
		return alikeMarkerList;
	}

	/**
	 * 重设经纬度值加上偏移量。
	 */
	public void resetMoveLatLng() {
		double moveLat = MyApp.moveLat;
		double moveLng = MyApp.moveLng;

		this.minLat = minLat + moveLat;
		this.minLng = minLng + moveLng;

		this.maxLat = maxLat + moveLat;
		this.maxLng = maxLng + moveLng;

		this.latitude = latitude + moveLat;
		this.longitude = longitude + moveLng;

		if (this.spotList.size() < 1 && alikeMarkerList.size() < 1) {
			getSpotList();
		}

		for (int i = 0; i < this.spotList.size(); i++) {
			spotList.get(i).latitude = spotList.get(i).getTourLat() + moveLat;
			spotList.get(i).longitude = spotList.get(i).getTourLng() + moveLng;
		}

		for (int i = 0; i < alikeMarkerList.size(); i++) {
			alikeMarkerList.get(i).latitude = alikeMarkerList.get(i)
					.getTourLat() + moveLat;
			alikeMarkerList.get(i).longitude = alikeMarkerList.get(i)
					.getTourLng() + moveLng;
		}

		if (sceneExploreObject != null) {
			List<SpotPlace> list = sceneExploreObject.getExploreSpotList();

			for (int i = 0; i < list.size(); i++) {
				list.get(i).latitude = list.get(i).getTourLat() + moveLat;
				list.get(i).longitude = list.get(i).getTourLng() + moveLng;
			}
		}

	}

	@Override
	public String getSelectIconPath() {
		String path = "";
		String md5 = getThumbName();

		// Without a 32-character thumb name the default selected-scene icon is used. If the custom
		// file is missing, checkMarkerImage is asked for it and the default is returned meanwhile.
		if (md5.length() != 32) {
			path = DefinitionAdv.getSpotCoodDefPath("scene_select");

		} else {
			path = getSceneSelectMarkerPath();
			if (!new File(path).exists()) {

				TourDataTool.checkMarkerImage(this,
						1, path, spot_num);
				path = DefinitionAdv.getSpotCoodDefPath("scene_select");
			}
		}

		return path;
	}

	@Override
	public String getIconPath() {
		String path = "";
		String md5 = getThumbName();

		// Same fallback as getSelectIconPath, but it passes 0 instead of 1 to checkMarkerImage and
		// uses the unselected default icon.
		if (md5.length() != 32) {
			path = DefinitionAdv.getSpotCoodDefPath("scene");

		} else {
			path = DefinitionAdv.getScenePath(getId()) + thumb_md5 + "_"
					+ getId();

			if (!new File(path).exists()) {
				TourDataTool.checkMarkerImage(this,
						0, path, spot_num);

				path = DefinitionAdv.getSpotCoodDefPath("scene");
			}
		}
		return path;
	}

	/**
	 * Built once from converted corners and cached, so later bound changes are not reflected.
	 */
	public Rectangle getRectangle() {
		if (rect == null) {
			GeoCoordinate coord1 = GeoCoordinate.autoConvertCoord(minLat,
					minLng);

			GeoCoordinate coord2 = GeoCoordinate.autoConvertCoord(maxLat,
					maxLng);
			rect = new Rectangle(coord1.getLatitude(), coord1.getLongitude(),
					coord2.getLatitude(), coord2.getLongitude());
		}
		return rect;
	}

	public String getttsString() {
		return (tts_desc.length() > 10 ? tts_desc : scene_tts.length() > 10 ? scene_tts
				: getDesc());
	}

	@Override
	public boolean isPlay() {
		return this.is_play == 1;
	}

	@Override
	public boolean isAudioZipNeedDownload() {
		// Download is needed when the area's own audio is missing locally or, if it is present,
		// when any spot in the already loaded spotList has its audio flag set and no local file.
		// This checks the field directly and does not trigger a load.
		boolean rtn = false;
		if (isAudioFlag()) {
			if (!isAudioLocalExist()) {
				rtn = true;
			} else {
				for (int i = 0; i < spotList.size(); i++) {
					if (spotList.get(i).isAudioFlag() && !spotList.get(i).isAudioLocalExist()) {
						rtn = true;
						break;
					}
				}
			}
		}
		return rtn;
	}

	/**
	 * Half the box diagonal, like getRadius, but computed once and cached in fenceValue.
	 */
	public int getObjectRange() {

		// 取中心点的位置就可以。
		if (fenceValue == -1) {
			int dis = (int) LocalLocationService.compDist(minLat, minLng,
					(minLat + maxLat) / 2.0, (minLng + maxLng) / 2.0);
			fenceValue = dis;
		}

		return fenceValue;
	}

	/**
	 * 获取景区内的点
	 */
	public List<ITourData> getNearbyObjectList(int fenceRange) {
		List<ITourData> array = new ArrayList<ITourData>();

		// With no last location, or a location outside inScene, no spots are added, but the area
		// itself is still appended at the end.
		GeoCoordinate coord = GlobalParam.getInstance().getLastLocation();// 获取当前位置

		if (coord != null && inScene(coord)) {// 只在景区范围围栏内容。
			MyApp.saveLog(" 在景区范围内： " + getTourName() + " getNearbyObjectList... ",
					"fenceDataRefresh.log");
			List<SpotPlace> spList = getAllSpotList();

			for (int i = 0; i < spList.size(); i++) {
				SpotPlace sp = spList.get(i);
				// Edge distance: a spot 150 from the user with radius 50 gives 100 and is kept
				// when fenceRange is at least 100.
				double dist = sp.getToSelfDistance() - sp.getTourRadius();

				if (dist <= fenceRange) {
					array.add(sp);
				} else {
					MyApp.saveLog(" 景区的景点被排除： " + sp.getTourName() + " getNearbyObjectList... "
							+ dist, "fenceDataRefresh.log");
				}
			}
		} else {
			MyApp.saveLog(
					" 跳过，不在景区范围内： " + getTourName() + " getNearbyObjectList... "
							+ (coord != null ? coord.getLatitude() + " lng "
							+ coord.getLongitude() : "null"),
					"fenceDataRefresh.log");
		}
		// 自己算上。
		array.add(this);

		MyApp.saveLog(" 景区： " + getTourName() + " getNearbyObjectList... "
				+ array.size(), "fenceDataRefresh.log");
		return array;

	}

	/**
	 * 获取景区内的点
	 */
	public List<ITourData> getNearbyObjects(int iMaxDist) {
		Log.e("FenceTools", "------>getNearbyObjects ："
				+ "  " + getTourName());
		List<ITourData> listSpotNearBy = new ArrayList<ITourData>();
		MyApp.saveLog("------>getNearbyObjects ：" + "  " + getTourName(),
				"FenceTool.log");

		GeoCoordinate geoCoord = GlobalParam.getInstance().getLocationRough();
		// A latitude or longitude within 0.01 of zero is treated as no fix yet, and an empty list
		// is returned.
		if (Math.abs(geoCoord.getLatitude()) < 0.01
				|| Math.abs(geoCoord.getLongitude()) < 0.01) {
			MyApp.saveLog("getNearbyObjects 位置没有准备好， 先返回空的 "
					+ listSpotNearBy.size(), "FenceTool.log");
			return listSpotNearBy;
		}
		double lat1 = geoCoord.getLatitude();
		double lng1 = geoCoord.getLongitude();

		List<SpotPlace> spotlist = getSpotList();
		int maxDist = iMaxDist;

		int iSize = spotlist.size();
		MyApp.saveLog("getNearbyObjects spotlist size =" + iSize,
				"FenceTool.log");
		Log.e("FenceTools",
				"getNearbyObjects spotlist size =" + iSize);

		for (int i = 0; i < iSize; i++) {
			if (spotlist.get(i).getTourDataType() > 0
					&& spotlist.get(i).getTourDataType() < 100) {
				double dist = LocalLocationService.compDist(lat1,
						lng1, spotlist.get(i).getTourLat(),
						spotlist.get(i).getTourLng())
						- spotlist.get(i).getTourRadius();
				MyApp.saveLog(
						"getNearbyObjects spotlist dist =" + dist + " "
								+ spotlist.get(i).getTourId() + " name "
								+ spotlist.get(i).getTourName(),
						"FenceTool.log");

				if (dist <= maxDist) {
					Log.e("FenceTools",
							"getNearbyObjects spotlist i =" + i + " "
									+ spotlist.get(i).getTourId() + "  "
									+ spotlist.get(i).getTourName());
					listSpotNearBy.add(spotlist.get(i));
				}
			}
		}

		iSize = subObjectList.size();
		Log.e("FenceTools",
				"getNearbyObjects subObjectList size =" + iSize);

		for (int i = 0; i < iSize; i++) {
			SubObject subObj = subObjectList.get(i);
			double dist = LocalLocationService.compDist(lat1,
					lng1, subObj.getTourLat(),
					subObj.getTourLng())
					- subObj.radius;

			if (dist <= maxDist) {
				// A sub-object in range is always added. Its contents are searched recursively
				// only when startDataLoad succeeds and its tour type is 2; otherwise a full-zip
				// download is started and its spots are left out for now.
				if (DataLoad.startDataLoad(subObj.getId(), subObj.getTourType(),
						0)) {
					if (subObj.getTourType() == 2) {
						SceneObject sceneObj = (SceneObject) TourDataTool
								.getTourDataForId(
										TourDataTool.allSpotCacheList,
										subObj.getTourId());
						List<ITourData> subListSpotNearBy = sceneObj
								.getNearbyObjects(iMaxDist);
						listSpotNearBy.addAll(subListSpotNearBy);
					}
				} else {
					DataDownloadRunnable.startDownTask(subObj.getId(),
							subObj.getTourType(),
							DataDownTool.data_type_all_zip);
				}
				Log.e("FenceTools",
						"getNearbyObjects subObjectList i =" + i + " "
								+ subObj.getTourName());
				MyApp.saveLog(
						"getNearbyObjects subObjectList i =" + i + " "
								+ subObj.getTourId() + "  "
								+ subObj.getTourName(),
						"FenceTool.log");
				listSpotNearBy.add(subObj);
			}
		}
		Log.e("FenceTools",
				"getNearbyObjects listSpotNearBy size = "
						+ listSpotNearBy.size());
		MyApp.saveLog(
				"getNearbyObjects listSpotNearBy size = "
						+ listSpotNearBy.size(), "FenceTool.log");
		return listSpotNearBy;

	}

	@Override
	public void resetMaxZoom(float zoom) {
		MyApp.saveLog("city resetMaxZoom " + zoom + " maxZoom " + maxZoom,
				"a_resetMaxZoom.log");
		// Only a real change does any work. Routes get getMinZoom() + 0.1, and the per-item zoom
		// spread runs 50 ms later on the app's post handler, after this method has returned.
		if (maxZoom != zoom) {
			maxZoom = zoom;
			for (int i = 0; i < routeList.size(); i++) {
				routeList.get(i).setMinZoom(getMinZoom() + 0.1f);
			}
			MyApp.getInstance().getPostHandler()
					.postDelayed(new Runnable() {
						@Override
						public void run() {
							changeSubMinzoom();
						}
					}, 50);
		}
	}

	/**
	 * Position thresholds paired with stepArray: an item at index i gets the step of the first
	 * threshold greater than i. Index 75 is first below 110, so it gets step 1.0; index 600 or
	 * more gets 4.0.
	 */
	int[] coutArray = { 30, 70, 110, 160, 260, 360, 480, 600, 5000000 };
	float[] stepArray = { 0f, 0.5f, 1f, 1.5f, 2f, 2.5f, 3f, 3.5f, 4f, 4.5f };

	/**
	 * Indexes subObjectList followed by the unfiltered spotList. Items earlier in this order get
	 * smaller zoom steps, so they appear at lower zoom levels.
	 */
	public void changeSubMinzoom() {
		List<ITourData> sortList = new ArrayList<ITourData>();
		sortList.addAll(subObjectList);
		sortList.addAll(spotList);
		MyApp.saveLog(
				getTourName() + " 景区 changeSubMinzoom  ：" + sortList.size(),
				"asub.log");
		for (int i = 0; i < sortList.size(); i++) {
			ITourData td = sortList.get(i);
			for (int j = 0; j < coutArray.length; j++) {
				if (i < coutArray[j]) {
					float step = stepArray[j];
					// Spots also get their zoom cached in MapZoomCache without saving. Items that
					// are neither spots nor SubObjects are skipped, but they still use up an
					// index.
					if (td.getTourType() == 3) {
						SpotPlace obj = (SpotPlace) td;
						obj.minZoom = maxZoom + step;
						MapZoomCache.getInstance().addZoomNoSave(td.getTourId(),
								td.getMinZoom());
					} else {
						if (td instanceof SubObject) {
							SubObject obj = (SubObject) td;
							obj.minZoom = maxZoom + step;
							obj.syncSubObjectMinZoom();
						}
					}
					break;
				}
			}
		}

	}

	private boolean bTrueVoiceLoaded = false;

	@Override
	public List<ITourData> getTrueVoiceList() {
		// Built once: later changes to spots or sub-objects do not reach the cached list until
		// bTrueVoiceLoaded is reset.
		if (bTrueVoiceLoaded == false) {
			// 将所有的真人播报放入，tts的暂时不放入。
			List<ITourData> allTourData = getAllITourData();
			trueVoiceList.clear();
			for (int i = 0; i < allTourData.size(); i++) {
				ITourData itData = allTourData.get(i);
				trueVoiceList.addAll(itData.getTrueVoiceList());
			}
			// 加上自己如果需要
			if (isAudioZipNeedDownload()) {
				trueVoiceList.add(this);
			}
			bTrueVoiceLoaded = true;
		}
		return trueVoiceList;
	}

	@Override
	public List<SearchResultObject> readSearchBank() {
		List<SearchResultObject> searchBank = new ArrayList<SearchResultObject>();
		SearchResultObject searchResultObject = TourDataTool.getSearchResultObject(this);
		if (searchResultObject != null) {
			searchBank.add(searchResultObject);
		}
		//套娃
		if (this.getComplexNum() > 0) {
			for (int i = 0; i < complexList.size(); i++) {
				ComplexObject complex = complexList.get(i);
				searchResultObject = TourDataTool.getSearchResultObject(this, complex);
				if (searchResultObject != null) {
					searchBank.add(searchResultObject);
				}
			}
		}
		// 套娃里面的点
		for (int i = 0; i < this.getAllITourData().size(); i++) {
			ITourData itDataIn = this.getAllITourData().get(i);
			ITourData itData = null;
			if (itDataIn instanceof SubObject) {//子景区，需要获取最新的数据
				itData = TourDataTool.getCompleteTourDataForId(itDataIn.getId(), itDataIn.getTourType());
			} else {//景点
				itData = itDataIn;
			}

			if (itData != null) {
				if (itData.getTourType() == 3) {//景点
					//有套娃，需要特殊处理
					if (itData.getComplexNum() > 0) {
						ITourData itDataComplete = TourDataTool.getCompleteTourDataForId(itData.getId(), itData.getTourType());
						if (itDataComplete != null) {
							searchBank.addAll(itDataComplete.readSearchBank());
						}
					} else {//没有套娃的普通点
						searchResultObject = TourDataTool.getSearchResultObject(itData);
						if (searchResultObject != null) {
							searchBank.add(searchResultObject);
						}
					}
				} else {//子景区、景区，读取里面的搜索银行数据
					List<SearchResultObject> searchbankTmp = itData.readSearchBank();
					searchBank.addAll(searchbankTmp);
				}
			}
		}

		return searchBank;
	}

	@Override
	public String getTtsBrief() {
		return (tts_desc.length() > 10 ? tts_desc
				: (scene_tts.length() > 10 ? scene_tts : getDesc()));
	}

	/**
	 * Writes the fields as attributes of an id element whose text is the id. complex_num takes
	 * getTourScore() and desc is always empty.
	 */
	public String getOutPutData() {
		String strOut = "";
		strOut += "lat=\"" + getTourLat() + "\" ";
		strOut += "lng=\"" + getTourLng() + "\" ";

		strOut += "minlat=\"" + minLat + "\" ";
		strOut += "maxlat=\"" + maxLat + "\" ";

		strOut += "minlng=\"" + minLng + "\" ";
		strOut += "maxlng=\"" + maxLng + "\" ";

		strOut += "name=\"" + getTourName() + "\" ";
		strOut += "name_en=\"" + getTourNameEn() + "\" ";

		strOut += "radius=\"" + getTourRadius() + "\" ";
		strOut += "thumb=\"" + thumb_md5 + "\" ";
		strOut += "audio_head=\"" + audio_head + "\" ";
		strOut += "complex_num=\"" + getTourScore() + "\" ";
		strOut += "line_num=\"" + line_num + "\" ";

		strOut += "p_id=\"" + getParentId() + "\" ";
		strOut += "p_type=\"" + getParentType() + "\" ";
		strOut += "desc=\"\" ";
		strOut += "audio=\"" + is_audio + "\" ";
		strOut += "audio_md5=\"" + audio_md5 + "\" ";
		strOut += "maxz=\"" + maxZoom + "\" ";
		strOut += "minz=\"" + minZoom + "\" ";
		strOut += "level=\"" + mapLevel + "\" ";

		return "<id " + strOut + ">" + getId() + "</id>";
	}

	@Override
	public float getMinZoomForId(int tourId) {
		List<ITourData> list = getAllITourData();
		int i = 0;
		int j = 0;
		float step = 0f;
		for (i = 0; i < list.size(); i++) {
			if (list.get(i).getTourId() == tourId) {
				for (j = 0; j < 10; j++) {
					if (i < coutArray[j]) {
						step = stepArray[j];
						return maxZoom + step;
					}
				}
			}
		}

		return maxZoom;
	}

	/**
	 * 景区简述和真人播报都相同
	 * 
	 * @return
	 */
	public boolean isSameAllAudio() {
		return isSameTTS() && isSameTrueAudio();
	}

	public boolean isSameTTS() {
		String strTtsScene = getScene_tts();
		String strTts = getTtsBrief();
		return strTtsScene.equals(strTts);
	}

	/**
	 * The two paths differ only when both audio_md5 and scene_audio_md5 have 32 characters ("s_"
	 * versus "s2_"); in every other case both resolve to the same file name.
	 */
	public boolean isSameTrueAudio() {
		String strAudioPathScene = getAudioPath_Scene();
		String strAudioPath = getAudioPath();
		boolean bTrueAudio = false;
		if (strAudioPathScene.equals(strAudioPath)) {
			bTrueAudio = true;
		}
		return bTrueAudio;
	}
}

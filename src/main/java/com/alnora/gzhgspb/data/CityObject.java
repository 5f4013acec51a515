/*
 * Represents a city-level tour area: it loads its spots and same-position markers lazily from
 * files in the city folder, then uses them to answer location, map-display, audio and search
 * queries. getSpotList is the single loader. It fills spotList, exploreSpotList and
 * alikeMarkerList, and the accessor methods call it first whenever those lists are still empty.
 * Location tests combine the bounding box with a cached list of rectangles from readRectList, and
 * zoom placement gives each child a minimum zoom from its index through the parallel
 * coutArray/stepArray tiers. Derived values such as the true radius, fence range, rectangle and
 * true-voice list are computed once and cached in fields.
 */
package com.alnora.gzhgspb.data;

import android.graphics.Rect;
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
import com.alnora.gzhgspb.service.Rectangle;
import com.alnora.gzhgspb.total.model.SearchResultObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CityObject extends TourDataBase implements Serializable {
	private static final long serialVersionUID = -8754502728655698262L;
	/**
	 * Passed to TourDataTool.readRectList when the rectangle list is built, so it must be set
	 * before the first readRectList call to have any effect.
	 */
	private int extended = 0;
	private List<SpotTypeClass> spotTypeList = new ArrayList<SpotTypeClass>();
	/**
	 * Set once getSpotTypeList has merged the scene type counts; after that the stored list is
	 * returned unchanged.
	 */
	private boolean isLoadSceneSpotTypeList = false;
	/**
	 * A value of -1 means the true radius has not yet been computed; getRadiusTrue fills it on
	 * first call.
	 */
	private int dRadiusTrue = -1;

	/**
	 * Upper index bounds for the zoom tiers, read together with stepArray at the same position.
	 * Items at indices 0–11 get step 0, 12–24 get 0.5, and so on. An item at index 600 or beyond
	 * matches no tier.
	 */
	int[] coutArray = new int[] { 12, 25, 38, 60, 100, 150, 220, 360, 480,
			600 };
	float[] stepArray = new float[] { 0.0f, 0.5f, 1f, 1.5f, 2f, 2.5f, 3.0f,
			3.5f, 4.0f, 4.5f };

	/**
	 * Lazily built by getRectangle from the bounds as they stand at its first call.
	 */
	Rectangle rect = null;
	private ExploreObject cityExploreObject = null;
	private List<SpotPlace> exploreSpotList = new ArrayList<SpotPlace>();
	private List<AlikeMarkerObject> alikeMarkerList = new ArrayList<AlikeMarkerObject>();

	/**
	 * A value of -1 means not computed; getObjectRange caches the distance here.
	 */
	private int fenceValue = -1;

	private boolean bTrueVoiceLoaded = false;
	/**
	 * Cache for readRectList. An empty list is treated as not loaded, so it is rebuilt on every
	 * call until it holds rectangles.
	 */
	private List<Rectangle> listRect = new ArrayList<Rectangle>();

	public CityObject() {
		object_type_id = 0;
		minZoom = 5.5f;
		super.classType = 0;
	}

	@Override
	public double getTourRadius() {
		return getRadiusTrue();
	}

	@Override
	public void setTourRadius(double radius) {
		// Truncates the fractional part. Once getRadiusTrue has cached its value, changing this
		// does not alter the reported radius.
		this.radius = (int) radius;
	}

	public void setExtended(int extended) {
		MyApp.saveLog("Scene setExtended()：" + extended, "LogPT.txt");
		this.extended = extended;
	}

	public int getExtended() {
		return extended;
	}

	/**
	 * Builds one XML-style element whose text is the id and whose attributes hold the fields. The
	 * four bound attributes list one value per rectangle in the same order, so the i-th entry of
	 * minlat, maxlat, minlng and maxlng describes the same rectangle. For example, two rectangles
	 * give minlat="s0,s1".
	 */
	public String getOutPutData() {
		String strOut = "";
		strOut += "lat=\"" + getTourLat() + "\" ";
		strOut += "lng=\"" + getTourLng() + "\" ";

		List<Rectangle> listRect = readRectList();

		String strMinLatArray = "";
		String strMaxLatArray = "";
		String strMinLngArray = "";
		String strMaxLngArray = "";
		for (int i = 0; i < listRect.size(); i++) {
			Rectangle rect = listRect.get(i);
			if (i > 0) {
				strMinLatArray += ",";
				strMaxLatArray += ",";
				strMinLngArray += ",";
				strMaxLngArray += ",";
			}
			strMinLatArray += rect.South;
			strMaxLatArray += rect.North;
			strMinLngArray += rect.West;
			strMaxLngArray += rect.East;
		}

		strOut += "minlat=\"" + strMinLatArray + "\" ";
		strOut += "maxlat=\"" + strMaxLatArray + "\" ";
		strOut += "minlng=\"" + strMinLngArray + "\" ";
		strOut += "maxlng=\"" + strMaxLngArray + "\" ";
		strOut += "name=\"" + getTourName() + "\" ";
		strOut += "name_en=\"" + getTourNameEn() + "\" ";
		strOut += "radius=\"" + getTourRadius() + "\" ";
		strOut += "thumb=\"" + thumb_md5 + "\" ";
		strOut += "audio_head=\"" + audio_head + "\" ";
		strOut += "scroe=\"" + getTourScore() + "\" ";
		strOut += "complex_num=\"" + complex_num + "\" ";
		strOut += "line_num=\"" + line_num + "\" ";
		strOut += "p_id=\"" + getParentId() + "\" ";
		strOut += "p_type=\"" + getParentType() + "\" ";
		strOut += "desc=\"" + "" + "\" ";
		strOut += "audio=\"" + is_audio + "\" ";
		strOut += "audio_md5=\"" + audio_md5 + "\" ";
		strOut += "maxz=\"" + maxZoom + "\" ";
		strOut += "minz=\"" + minZoom + "\" ";
		strOut += "level=\"" + mapLevel + "\" ";

		return "<id " + strOut + ">" + getId() + "</id>";
	}

	/**
	 * Returns false for a null coordinate, or when any bound has absolute value 999.0. Otherwise
	 * it first tests the bounding box, then decides between the box alone and the finer rectangle
	 * list.
	 */
	public boolean inScene(GeoCoordinate coord) {
		if (coord == null)
			return false;
		if (Math.abs(minLat) == 999.0 || Math.abs(minLng) == 999.0
				|| Math.abs(maxLat) == 999.0 || Math.abs(maxLng) == 999.0) {
			return false;
		}
		Rectangle rect = new Rectangle(minLat, minLng, maxLat, maxLng);
		MyApp.saveLog(name + " inScene " + minLat + "  " + minLng + "  "
				+ maxLat + " " + maxLng + " coord " + coord.getLatitude()
				+ "  " + coord.getLongitude(), "autoTourControl.log");
		if (Rectangle.InRectangle(rect, coord)) {
			MyApp.saveLog("在大景区范围：<" + name + "> 范围内。", "LogPT.txt");
			// Recomputed on every call from the combined count of sub-objects and spots. With 25
			// items the rectangle list decides the result; with 20 or fewer, being inside the
			// bounding box is enough.
			if (getAllITourData_total().size() > 20) {
				irregular_range = 1;
			} else {
				irregular_range = 0;
			}
			if (irregular_range == 1) {
				// 不规则范围判断
				List<Rectangle> listRect = readRectList();
				MyApp.saveLog("进入小景区范围检查：" + listRect.size() + " "
						+ coord.getLatitude() + " " + coord.getLongitude(),
						"LogPT.txt");
				for (int i = 0; i < listRect.size(); i++) {
					Rectangle rect1 = listRect.get(i);
					if (Rectangle.InRectangle(rect1, coord)) {
						MyApp.saveLog("在景区：<" + name + "> 范围内。 第" + i + " section",
								"LogPT.txt");
						return true;
					}
				}
				MyApp.saveLog("进入小景区范围检查：没有一个是里面的", "LogPT.txt");
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * typeId 为 0 时返回全部景点，否则只返回该类型的景点
	 */
	public List<SpotPlace> getSpotListForType(int typeId) {
		// Calls getSpotList so the spots are loaded first. It always returns a new list, so
		// callers may change the result without affecting spotList.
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

	/**
	 * Null is ignored. Duplicates are not checked, so adding the same spot twice stores it twice.
	 */
	public void addOnsiteSpot(SpotPlace sp) {
		if (sp != null) {
			spotList.add(sp);
		}
	}

	/**
	 * Loading runs only while both spotList and exploreSpotList are empty. If neither file yields
	 * a spot, it runs again on the next call.
	 */
	public List<SpotPlace> getSpotList() {
		String spotPath = DefinitionAdv.getCityPath(complex_id) + "spot.xml";
		if (spotList.size() < 1 && exploreSpotList.size() < 1) {
			double moveLat = MyApp.moveLat;
			double moveLng = MyApp.moveLng;
			String alikePath = DefinitionAdv.getCityPath(complex_id)
					+ "alike.xml";
			// Alike markers are read before spots, because each loaded spot is marked alike by
			// checking alikeMarkerList. The marker positions are shifted by the app-wide move
			// offsets.
			if (new File(alikePath).exists()) {
				List<AlikeMarkerObject> alikeList = FileHandler.parseAlikeInfo(alikePath);
				if (alikeList != null) {
					for (int i = 0; i < alikeList.size(); i++) {
						alikeList.get(i).latitude = alikeList.get(i).getTourLat()
								+ moveLat;
						alikeList.get(i).longitude = alikeList.get(i).getTourLng()
								+ moveLng;
						TourDataTool.addTourData(4, alikeList.get(i));
					}
					alikeMarkerList.addAll(alikeList);
					Log.e("XXBB", getTourName() + " 相同景点数量："
							+ alikeMarkerList.size() + " alikePath " + alikePath);
				}
			}

			if (new File(spotPath).exists()) {
				List<SpotPlace> list = DataLoad.loadSpotList(spotPath);
				Log.e("XXBB", getTourName() + " 景点数量：" + list.size());
				List<SpotPlace> noImageSpot = new ArrayList<SpotPlace>();
				// Iterates backwards so that list.remove(i) never shifts an element that has not
				// been visited yet.
				for (int i = list.size() - 1; i >= 0; i--) {
					SpotPlace sp = list.get(i);
					// Every spot starts at the city's maxZoom. changeSubMinzoom raises it later by
					// tier.
					sp.minZoom = maxZoom;

					// Spots with a 999 latitude or longitude are moved to exploreSpotList and
					// registered under type 3 instead of 8. They are excluded from spotList, the
					// alike check and the thumbnail split.
					if (sp.getTourLat() != 999 && sp.getTourLng() != 999) {
						sp.latitude = sp.getTourLat();
						sp.longitude = sp.getTourLng();
						TourDataTool.addTourData(8, sp);
						for (int s = 0; s < alikeMarkerList.size(); s++) {
							if (alikeMarkerList.get(s).getSpotIdList()
									.contains(list.get(i).getId())) {
								sp.setAlike(true);
							}
						}
					} else {
						exploreSpotList.add(sp);
						Log.e("XXBB", getTourName() + " 探索景点：" + sp.getTourName());
						TourDataTool.addTourData(3, list.get(i));
						list.remove(i);
						continue;
					}
					// Spots whose thumbnail name is not 32 characters long are pulled out before
					// sorting. They are appended after the sorted spots, in reverse file order, so
					// the spots with images come first.
					if (sp.getThumbName().length() != 32) {
						noImageSpot.add(sp);
						list.remove(i);
					}
				}
				Collections.sort(list);
				spotList.addAll(list);
				spotList.addAll(noImageSpot);
				Log.e("XXBB", getTourName() + " 无图景点数量：" + noImageSpot.size());
			}
			// The count includes sub-objects and spots with images or without, but leaves out
			// explore spots.
			spot_num = subObjectList.size() + spotList.size();
			MyApp.saveLog(getTourName() + " 城市读取景点数量 ："
					+ spotList.size(), "fenceDataRefresh.log");
		}
		return spotList;
	}

	/**
	 * Merges the type counts of every sub-object that resolves to a SceneObject in
	 * allSpotCacheList into spotTypeList. Because of the flag this runs only once, so later cache
	 * changes are not picked up.
	 */
	public List<SpotTypeClass> getSpotTypeList() {
		if (!isLoadSceneSpotTypeList) {
			List<SpotTypeClass> list = new ArrayList<SpotTypeClass>();
			for (int i = 0; i < subObjectList.size(); i++) {
				ITourData td = TourDataTool.getTourDataForId(
						TourDataTool.allSpotCacheList,
						subObjectList.get(i).getTourId());
				if (td != null && td instanceof SceneObject) {
					SceneObject so = (SceneObject) td;
					spotTypeListChange(list, so.getSpotTypeList());
				}
			}
			spotTypeListChange(spotTypeList, list);
			isLoadSceneSpotTypeList = true;
		}
		return spotTypeList;
	}

	public void setSpotTypeList(List<SpotTypeClass> spotTypeList) {
		this.spotTypeList = spotTypeList;
	}

	/**
	 * For each source entry, it adds the count to the target entry with the same spot type, or
	 * else appends a copy. For example, target {1:3} and source {1:2, 5:4} give {1:5, 5:4}. Source
	 * entries are never shared with the target.
	 */
	public void spotTypeListChange(List<SpotTypeClass> target,
			List<SpotTypeClass> source) {
		for (int i = 0; i < source.size(); i++) {
			SpotTypeClass mSpotTypeClass = source.get(i);
			boolean isAdd = true;
			for (int j = 0; j < target.size(); j++) {
				SpotTypeClass mSpotTypeClass2 = target.get(j);
				if (mSpotTypeClass2.getSpotType() == mSpotTypeClass
						.getSpotType()) {
					mSpotTypeClass2.setSpotNumber(mSpotTypeClass2
							.getSpotNumber() + mSpotTypeClass.getSpotNumber());
					isAdd = false;
					break;
				}
			}
			if (isAdd) {
				target.add(new SpotTypeClass(mSpotTypeClass.getSpotType(), mSpotTypeClass.getSpotNumber()));
			}
		}
	}

	/**
	 * Drops the spot from the explore cache, then replaces the spotList entry with the same id, or
	 * appends the spot. exploreSpotList itself is left unchanged. Returns false only for null.
	 */
	public boolean exploreSpotChange(SpotPlace sp) {
		if (sp != null) {
			TourDataTool.removeTourData(TourDataTool.allExploreCacheList,
					sp.getTourId());
			for (int i = 0; i < spotList.size(); i++) {
				if (spotList.get(i).getId() == sp.getId()) {
					spotList.set(i, sp);
					return true;
				}
			}
			spotList.add(sp);
			return true;
		} else
			return false;
	}

	/**
	 * Adds the app-wide move offsets to the bounds, the centre and every loaded spot, then lets
	 * each sub-object shift itself. Each call shifts again, so calling it twice applies the offset
	 * twice.
	 */
	public void resetMoveLatLng() {
		double moveLat = MyApp.moveLat;
		double moveLng = MyApp.moveLng;
		minLat = minLat + moveLat;
		minLng = minLng + moveLng;
		maxLat = maxLat + moveLat;
		maxLng = maxLng + moveLng;
		latitude = latitude + moveLat;
		longitude = longitude + moveLng;

		for (int i = 0; i < spotList.size(); i++) {
			spotList.get(i).latitude = spotList.get(i).getTourLat() + moveLat;
			spotList.get(i).longitude = spotList.get(i).getTourLng() + moveLng;
		}

		for (int i = 0; i < subObjectList.size(); i++) {
			subObjectList.get(i).resetMoveLatLng();
		}
	}

	public List<ITourData> getGoodTourData(int num) {
		List<ITourData> list = new ArrayList<ITourData>();

		return list;
	}

	/**
	 * Computes half the diagonal of the pixel area from TourDataTool.getObjectarea. For example, a
	 * 300×400 area gives sqrt(150²+200²)=250. The result is raised to radius when smaller, so
	 * radius 300 yields 300, and it is then cached.
	 */
	public int getRadiusTrue() {
		if (dRadiusTrue < 0) {
			Rect rect = TourDataTool.getObjectarea(minLat, maxLat, minLng, maxLng);
			double dHalfWidth = (rect.width() / 2.0);
			double dHalfHeight = (rect.height() / 2.0);
			double dRadiusTrueDouble = Math.sqrt(dHalfWidth * dHalfWidth + dHalfHeight * dHalfHeight);
			dRadiusTrue = (int) dRadiusTrueDouble;
			if (dRadiusTrue < radius) {
				dRadiusTrue = (int) radius;
			}
		}

		return this.dRadiusTrue;
	}

	public void initSpotData() {
		getSpotList();
	}

	/**
	 * Lists sub-objects first and spots after them, then gives each item maxZoom plus the step of
	 * the first tier whose bound exceeds its index. For example, index 30 falls under bound 38, so
	 * it gets maxZoom+1.0. Items at index 600 or beyond keep their current minZoom.
	 */
	public void changeSubMinzoom() {
		List<ITourData> sortList = new ArrayList<ITourData>();
		sortList.addAll(subObjectList);
		sortList.addAll(spotList);
		MyApp.saveLog(getTourName() + " 城市 changeSubMinzoom ："
				+ sortList.size(), "asub.log");
		for (int i = 0; i < sortList.size(); i++) {
			ITourData td = sortList.get(i);
			for (int j = 0; j < coutArray.length; j++) {
				if (i < coutArray[j]) {
					float step = stepArray[j];
					// Spot zoom levels are recorded in MapZoomCache without saving. Sub-objects
					// propagate the value through syncSubObjectMinZoom instead.
					if (td.getTourType() == 3) {
						SpotPlace obj = ((SpotPlace) td);
						obj.minZoom = maxZoom + step;
						MapZoomCache.getInstance().addZoomNoSave(td.getTourId(),td.getMinZoom());
					} else if (td instanceof SubObject) {
						SubObject obj = ((SubObject) td);
						obj.minZoom = maxZoom + step;
						obj.syncSubObjectMinZoom();
						MyApp.saveLog(obj.getTourName() + "  层级 ："
										+ obj.minZoom + "  maxz " + obj.maxZoom,
								"asub.log");
					}
					break;
				}
			}
		}
	}

	@Override
	public String getLabelPath() {
		String path = DefinitionAdv.getCityMapTextIconPath() + complex_id;
		File f = new File(path);
		// When the label image is missing, generation starts in the background and an empty path
		// is returned. Callers get a usable path only on a later call, once the file exists.
		if (!f.exists()) {
			CreateMarkerLableRunnable.startTask(getTourId(), name, path, isAudioFlag());
			path = "";
		}
		return path;
	}

	@Override
	public String getIconPath() {
		String path = "";
		// A thumbnail md5 must be exactly 32 characters; otherwise no icon path is returned. If
		// the md5 is valid but the file is missing, a marker-image check starts and the default
		// scene icon is used for now.
		if (thumb_md5.length() != 32) {
			return path;
		} else {
			path = DefinitionAdv.getCityPath(complex_id) + thumb_md5 + "_"
					+ complex_id;
			File f = new File(path);
			if (!f.exists()) {
				TourDataTool.checkMarkerImage(this, 0, path, spot_num);
				path = DefinitionAdv.getSpotCoodDefPath("scene");
			}
			return path;
		}
	}

	@Override
	public String getSelectIconPath() {
		String path = "";
		// Unlike getIconPath, an invalid md5 falls back to the default selected icon instead of
		// returning an empty path. The selected variant is the same file name plus "_s", checked
		// with mode 1.
		if (thumb_md5.length() != 32) {
			path = DefinitionAdv.getSpotCoodDefPath("scene_select");
			return path;
		} else {
			path = DefinitionAdv.getCityPath(complex_id) + thumb_md5 + "_"
					+ complex_id + "_s";
			File f = new File(path);
			if (!f.exists()) {
				TourDataTool.checkMarkerImage(this, 1, path, spot_num);
				path = DefinitionAdv.getSpotCoodDefPath("scene_select");
			}
			return path;
		}
	}

	public void getOtherGeoCoordinate(SparseArray<GeoCoordinate> spotMap) {
		return;
	}

	/**
	 * Fills spotMap keyed by tour id, so later entries with the same id overwrite earlier ones. A
	 * null map is ignored.
	 */
	public void getAllGeoCoordinate(SparseArray<GeoCoordinate> spotMap, float zoom) {
		if (spotMap != null) {
			for (int i = 0; i < spotList.size(); i++) {
				int spDataType = spotList.get(i).getTourDataType();
				// Spots with data type 1–99 are always included; other types only when
				// GlobalParam.checkSpotDataType accepts them.
				if (spDataType > 0 && spDataType < 100) {
					spotMap.put(spotList.get(i).getTourId(), spotList.get(i).getGeoCoordinate());
				} else {
					if (GlobalParam.checkSpotDataType(spDataType)) {
						spotMap.put(spotList.get(i).getTourId(), spotList.get(i).getGeoCoordinate());
					}
				}

			}
			GeoCoordinate defCoord = GlobalParam.getInstance().getLastLocation();
			for (int i = 0; i < subObjectList.size(); i++) {
				int id = subObjectList.get(i).getTourId();
				// A sub-object is expanded into its own spot coordinates only when the map zoom is
				// at least its maxZoom, a last location is known and that location lies inside it.
				// If its complete data is missing, its single coordinate is used; if the complete
				// data is not type 2, nothing is added for it.
				if (subObjectList.get(i).getMaxZoom() <= zoom && defCoord != null
						&& subObjectList.get(i).inScene(defCoord)) {
					ITourData tmp = TourDataTool.getCompleteTourDataForId(id);
					if (tmp != null) {
						if (tmp.getTourType() == 2) {
							SceneObject sceneObj = (SceneObject) tmp;
							if (sceneObj != null) {
								sceneObj.getAllGeoCoordinate(spotMap);
							}
						}
					} else {
						spotMap.put(id, subObjectList.get(i).getGeoCoordinate());
					}
				} else {
					spotMap.put(id, subObjectList.get(i).getGeoCoordinate());
				}
			}
			getOtherGeoCoordinate(spotMap);
		}

	}

	/**
	 * Combines sub-objects with the filtered and sorted spot list, which includes explore spots.
	 * getAllITourData_total uses the raw spotList instead, which keeps every data type and leaves
	 * explore spots out.
	 */
	public List<ITourData> getAllITourData() {
		List<ITourData> result = new ArrayList<ITourData>();
		result.addAll(subObjectList);
		result.addAll(getAllSpotList());
		return result;
	}

	public List<ITourData> getAllITourData_total() {
		List<ITourData> result = new ArrayList<ITourData>();
		result.addAll(subObjectList);
		result.addAll(getSpotList());
		return result;
	}

	/**
	 * 获取所有景点 包含noImageSpot
	 */
	public List<SpotPlace> getAllSpotList() {
		// Keeps only data types 1–99 from both the main spots and the explore spots, then sorts by
		// the SpotPlace natural order.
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

	public Rectangle getRectangle() {
		if (rect == null) {
			GeoCoordinate coord1 = GeoCoordinate.autoConvertCoord(minLat,
					minLng);
			GeoCoordinate coord2 = GeoCoordinate.autoConvertCoord(maxLat,
					maxLng);
			this.rect = new Rectangle(coord1.getLatitude(),
					coord1.getLongitude(), coord2.getLatitude(),
					coord2.getLongitude());
		}
		return rect;
	}

	@Override
	public boolean isPlay() {

		return true;
	}

	/**
	 * Built only when explore spots exist. Otherwise null is returned, and construction is tried
	 * again on the next call.
	 */
	public ExploreObject getExploreObject() {
		if (cityExploreObject == null) {
			List<SpotPlace> list = getExploreSpotList();
			if (list.size() > 0) {
				cityExploreObject = new ExploreObject();
				cityExploreObject.setParentId(complex_id);
				cityExploreObject.setParentType(0);
				cityExploreObject.setExploreSpotList(list);
			}
		}
		return cityExploreObject;
	}

	public List<AlikeMarkerObject> getAlikeMarkerList() {
		// Triggers the lazy load only when both spotList and alikeMarkerList are empty.
		if (spotList.size() < 1 && alikeMarkerList.size() < 1) {
			getSpotList();
		}
		return alikeMarkerList;
	}

	public List<SpotPlace> getExploreSpotList() {
		if (spotList.size() < 1 && exploreSpotList.size() < 1) {
			getSpotList();
		}
		return exploreSpotList;
	}

	public List<SpotPlace> getAllExploreSpotList() {

		if (this.spotList.size() < 1 && exploreSpotList.size() < 1) {
			getSpotList();
		}
		List<SpotPlace> tmp = new ArrayList<SpotPlace>();
		tmp.addAll(exploreSpotList);
		return tmp;
	}

	/**
	 * Returns spots that were flagged alike during loading and whose id appears in the marker's
	 * spot id list. A null marker gives an empty list.
	 */
	public List<SpotPlace> getAllAlikeSpotList(AlikeMarkerObject amo) {
		List<SpotPlace> tmp = new ArrayList<SpotPlace>();
		if (amo != null) {
			if (this.spotList.size() < 1 && alikeMarkerList.size() < 1) {
				getSpotList();
			}
			for (int i = 0; i < this.spotList.size(); i++) {
				if (this.spotList.get(i).isAlike()
						&& amo.getSpotIdList().contains(
								this.spotList.get(i).getId())) {
					Log.e("test", "景点坐标相同 ： " + this.spotList.get(i).getTourName());
					tmp.add(this.spotList.get(i));
				}
			}
		}
		return tmp;
	}

	@Override
	public boolean isAudioZipNeedDownload() {
		boolean sign = false;
		if (audio_num > 0) {
			sign = true;
		} else if (isAudioFlag() && !isAudioLocalExist()) {
			Log.e("zzy", "城市需要下载真人： " + name);
			sign = true;
		} else {
			for (int i = 0; i < subObjectList.size(); i++) {
				if (subObjectList.get(i).isAudioZipNeedDownload()) {
					Log.e("zzy", "景区需要下载真人： " + subObjectList.get(i).getTourName());
					sign = true;
					break;
				}
			}

			if (!sign) {
				for (int i = 0; i < spotList.size(); i++) {
					if (spotList.get(i).isAudioFlag() && !spotList.get(i).isAudioLocalExist()) {
						Log.e("zzy", "景点需要下载真人： " + spotList.get(i).getTourName() + " "
								+ spotList.get(i).getId());
						sign = true;
						break;
					}
				}
			}

		}
		return sign;
	}

	public int getObjectRange() {
		// Caches the distance from the south-west corner to the box centre, which is half the box
		// diagonal in the units compDist returns.
		if (this.fenceValue == -1) {
			fenceValue = (int) LocalLocationService.compDist(minLat, minLng,
					(minLat + maxLat) / 2, (minLng + maxLng) / 2);
		}
		return fenceValue;
	}

	/**
	 * Returns an empty list when no last location is known or the city does not contain it.
	 * Otherwise the city comes first, followed by each sub-object containing the location.
	 */
	public List<ITourData> getContainObjectId() {
		List<ITourData> list = new ArrayList<ITourData>();
		GeoCoordinate coord = GlobalParam.getInstance().getLastLocation();
		if (coord != null) {
			if (inScene(coord)) {
				list.add(this);
				for (int i = 0; i < subObjectList.size(); i++) {
					SubObject object = subObjectList.get(i);
					// For sub-objects with irregular ranges, the containment test uses the
					// complete SceneObject's inScene, which can check rectangles. If that data is
					// missing or not type 2, the sub-object is left out.
					if (object.getIrregular_range() == 1) {
						ITourData itData = TourDataTool.getCompleteTourDataForId(object.getTourId());
						if (itData != null && itData.getTourType() == 2) {
							SceneObject sObject = (SceneObject) itData;
							if (sObject.inScene(coord)) {
								list.add(object);
							}
						}
					} else {
						if (object.inScene(coord)) {
							list.add(object);
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * Always puts the city first. Spots are included when their distance minus their radius is at
	 * most fenceRange, which measures from the spot's edge rather than its centre.
	 */
	public List<ITourData> getNearbyObjectList(int fenceRange) {
		List<ITourData> array = new ArrayList<ITourData>();

		List<SpotPlace> spList = getAllSpotList();
		array.add(this);
		MyApp.saveLog(getTourName() + " getNearbyObjectList... " + spList.size(), "fenceDataRefresh.log");
		for (int i = 0; i < spList.size(); i++) {
			SpotPlace sp = spList.get(i);
			double dist = (sp.getToSelfDistance() - sp.getTourRadius());
			if (dist <= fenceRange) {

				array.add(sp);
			}
		}

		GeoCoordinate coord = GlobalParam.getInstance().getLastLocation();
		if (coord != null) {
			if (subObjectList != null) {
				for (int i = 0; i < subObjectList.size(); i++) {
					// A sub-object found in allSpotCacheList is expanded recursively if it is a
					// SceneObject and otherwise skipped. The checks below run only for sub-objects
					// that are not cached.
					ITourData useTd = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, subObjectList.get(i).getTourId());
					if (useTd != null) {
						if (useTd instanceof SceneObject) {
							SceneObject so = (SceneObject) useTd;
							array.addAll(so.getNearbyObjectList(fenceRange));
						}
						continue;
					}
					if (subObjectList.get(i).inScene(coord)) {
						MyApp.saveLog(" 城市： " + getTourName() + " subObjectList.get(i).inScene " + subObjectList.get(i).getTourName(), "fenceDataRefresh.log");
						ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, subObjectList.get(i).getTourId());
						if (td != null) {
							SceneObject obj = (SceneObject) td;
							array.addAll(obj.getNearbyObjectList(fenceRange));
							MyApp.saveLog(" 城市： " + getTourName() + " load Complete ok  " + subObjectList.get(i).getTourName(), "fenceDataRefresh.log");
						} else {
							MyApp.saveLog(" 城市： " + getTourName() + " load Complete error  " + subObjectList.get(i).getTourName(), "fenceDataRefresh.log");
							array.add(subObjectList.get(i));
						}
					} else {
						if (TourDataTool.isTourDataFenceRange(subObjectList.get(i), fenceRange)) {
							MyApp.saveLog(" 城市： " + getTourName() + " load isTourDataFenceRange  " + subObjectList.get(i).getTourName(), "fenceDataRefresh.log");
							array.addAll(subObjectList.get(i).getNearbyObjectList(fenceRange));
						} else {
							MyApp.saveLog(" 城市： " + getTourName() + " load isTourDataFenceRange error  " + subObjectList.get(i).getTourName(), "fenceDataRefresh.log");
						}
					}
				}
			}
		}
		MyApp.saveLog(" 城市： " + getTourName() + " getNearbyObjectList... " + array.size(), "fenceDataRefresh.log");
		return array;
	}

	/**
	 * Returns an empty list while the rough location has a latitude or longitude within 0.01 of
	 * zero, which counts as not yet available.
	 */
	public List<ITourData> getNearbyObjects(int iMaxDist) {
		Log.e("FenceTools", "------>getNearbyObjects ：  " + getTourName());
		int i, iSize;
		List<ITourData> listSpotNearBy = new ArrayList<ITourData>();

		GeoCoordinate geoCoord = GlobalParam.getInstance().getLocationRough();
		if (Math.abs(geoCoord.getLatitude()) < 0.01 || Math.abs(geoCoord.getLongitude()) < 0.01) {
			MyApp.saveLog("getNearbyObjects 位置没有准备好， 先返回空的 " + listSpotNearBy.size(), "FenceTool.log");
			return listSpotNearBy;
		}

		double lat1 = geoCoord.getLatitude();
		double lng1 = geoCoord.getLongitude();

		List<SpotPlace> spotlist = getSpotList();
		int maxDist = iMaxDist;
		iSize = spotlist.size();
		MyApp.saveLog("getNearbyObjects spotlist size =" + iSize, "FenceTool.log");
		for (i = 0; i < iSize; i++) {
			if (spotlist.get(i).getTourDataType() > 0 && spotlist.get(i).getTourDataType() < 100) {
				double dist = LocalLocationService.compDist(lat1, lng1, spotlist.get(i).getTourLat(),
						spotlist.get(i).getTourLng())
						- spotlist.get(i).getTourRadius();

				MyApp.saveLog("getNearbyObjects spotlist dist =" + dist + " " + spotlist.get(i).getTourId() + " name "
						+ spotlist.get(i).getTourName(), "FenceTool.log");
				if (dist <= maxDist) {
					Log.e("FenceTools", "getNearbyObjects spotlist i =" + i + " " + spotlist.get(i).getTourId() + "  "
							+ spotlist.get(i).getTourName());
					listSpotNearBy.add(spotlist.get(i));
				}
			}
		}

		iSize = subObjectList.size();
		Log.e("FenceTools", "getNearbyObjects subObjectList size =" + iSize);
		for (i = 0; i < iSize; i++) {
			SubObject subObj = subObjectList.get(i);
			// Distance of Spot Object from current location
			double dist = LocalLocationService.compDist(lat1, lng1, subObj.getTourLat(), subObj.getTourLng()) - subObj.radius;

			if (dist <= maxDist) {
				// Cache SubObject
				if (!DataLoad.startDataLoad(subObj.getId(), subObj.getTourType(), 0)) {
					DataDownloadRunnable.startDownTask(subObj.getId(), subObj.getTourType(), DataDownTool.data_type_all_zip);
				}

				MyApp.saveLog("getNearbyObjects subObjectList i =" + i + " " + subObj.getTourId() + "  "
						+ subObj.getTourName(), "FenceTool.log");
				listSpotNearBy.add(subObj);
			}
		}

		MyApp.saveLog("getNearbyObjects listSpotNearBy size = " + listSpotNearBy.size(), "FenceTool.log");

		return listSpotNearBy;

	}

	@Override
	public void resetMaxZoom(float zoom) {
		MyApp.saveLog("城市 resetMaxZoom  " + zoom + " maxZoom " + maxZoom, "a_resetMaxZoom.log");
		// Does nothing when the zoom is unchanged. Otherwise routes are placed 0.1 above the
		// city's minZoom, and the sub-zoom recalculation is posted 50 ms later on the app's post
		// handler instead of running inline.
		if (maxZoom != zoom) {
			maxZoom = zoom;
			for (int i = 0; i < routeList.size(); i++) {
				routeList.get(i).setMinZoom(getMinZoom() + 0.1f);
			}
			MyApp.getInstance().getPostHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					changeSubMinzoom();
				}
			}, 50);
		}
	}

	@Override
	public List<ITourData> getTrueVoiceList() {
		// Built once. The list is cleared, then filled from every item in getAllITourData, with
		// the city added last if its own audio zip needs downloading. Later changes are not
		// reflected, because the flag is never reset here.
		if (!bTrueVoiceLoaded) {
			List<ITourData> allTourData = getAllITourData();
			trueVoiceList.clear();
			MyApp.saveLog("city allTourData.size()=" + allTourData.size(), "getTrueVoiceList.log");
			for (int i = 0; i < allTourData.size(); i++) {
				ITourData itData = (ITourData) allTourData.get(i);
				MyApp.saveLog(i + " " + itData.getTourName() + " city itData.getTrueVoiceList().size()="
						+ itData.getTrueVoiceList().size(), "getTrueVoiceList.log");

				trueVoiceList.addAll(itData.getTrueVoiceList());
			}

			if (isAudioZipNeedDownload())
				trueVoiceList.add(this);
			bTrueVoiceLoaded = true;
		}

		return trueVoiceList;
	}

	@Override
	public List<SearchResultObject> readSearchBank() {
		List<SearchResultObject> searchBank = new ArrayList<SearchResultObject>();
		SearchResultObject searchResultObject = TourDataTool.getSearchResultObject(this);
		if (searchResultObject != null)
			searchBank.add(searchResultObject);

		// Complex entries are added only when getComplexNum reports some. Each entry pairs the
		// city with one ComplexObject.
		if (getComplexNum() > 0) {
			for (int i = 0; i < complexList.size(); i++) {
				ComplexObject complex = complexList.get(i);
				searchResultObject = TourDataTool.getSearchResultObject(this, complex);
				if (searchResultObject != null)
					searchBank.add(searchResultObject);
			}
		}

		for (int i = 0; i < getAllITourData().size(); i++) {
			ITourData itDataIn = getAllITourData().get(i);
			ITourData itData;
			// Sub-objects are replaced by their complete data before inspection; sub-objects whose
			// complete data is unavailable are skipped.
			if (itDataIn instanceof SubObject) {
				itData = TourDataTool.getCompleteTourDataForId(itDataIn.getId(), itDataIn.getTourType());
			} else
				itData = itDataIn;

			if (itData != null) {
				// Type-3 items with complexes expand through their complete data's readSearchBank,
				// and plain type-3 items contribute a single entry. Every other type expands
				// recursively.
				if (itData.getTourType() == 3) {
					if (itData.getComplexNum() > 0) {
						ITourData itDataComplete = TourDataTool.getCompleteTourDataForId(itData.getId(),
								itData.getTourType());
						if (itDataComplete != null) {
							searchBank.addAll(itDataComplete.readSearchBank());
						}
					} else {
						searchResultObject = TourDataTool.getSearchResultObject(itData);
						if (searchResultObject != null) {
							searchBank.add(searchResultObject);
						}
					}
				} else {
					List<SearchResultObject> searchbankTmp = itData.readSearchBank();
					searchBank.addAll(searchbankTmp);
				}
			}
		}
		return searchBank;
	}

	@Override
	public String getTtsBrief() {
		return desc;
	}

	/**
	 * Returns the cached list if it is non-empty; otherwise it builds the list from the bounds,
	 * extended and all spots and sub-objects. This calls getSpotList, so it can trigger loading.
	 */
	private List<Rectangle> readRectList() {
		if (listRect.size() > 0) {
			return listRect;
		} else {
			listRect = TourDataTool.readRectList(minLat, minLng, maxLat, maxLng, 10, extended, getAllITourData_total(),
					getTourName());
			return listRect;
		}

	}

	/**
	 * Replaces the rectangles, then sets the bounds to their union. For example, rectangles
	 * spanning 30.1–30.3 and 30.0–30.2 in latitude give minLat 30.0 and maxLat 30.3. An empty list
	 * sets all four bounds to -1.
	 */
	public void setRectList(List<Rectangle> listRectIn) {
		listRect.clear();
		listRect.addAll(listRectIn);
		double minLatLocal = -1;
		double maxLatLocal = -1;
		double minLngLocal = -1;
		double maxLngLocal = -1;
		for (int i = 0; i < listRect.size(); i++) {
			Rectangle rect = listRect.get(i);
			double minLatTmp = rect.South;
			double maxLatTmp = rect.North;
			double minLngTmp = rect.West;
			double maxLngTmp = rect.East;
			if (i == 0) {
				minLatLocal = minLatTmp;
				maxLatLocal = maxLatTmp;
				minLngLocal = minLngTmp;
				maxLngLocal = maxLngTmp;
			} else {
				if (minLatLocal > minLatTmp) {
					minLatLocal = minLatTmp;
				}
				if (maxLatLocal < maxLatTmp) {
					maxLatLocal = maxLatTmp;
				}
				if (minLngLocal > minLngTmp) {
					minLngLocal = minLngTmp;
				}
				if (maxLngLocal < maxLngTmp) {
					maxLngLocal = maxLngTmp;
				}
			}
		}
		minLat = minLatLocal;
		maxLat = maxLatLocal;
		minLng = minLngLocal;
		maxLng = maxLngLocal;
		MyApp.saveLog("setRectList minLat=" + minLat, "getRectList.txt");
		MyApp.saveLog("setRectList maxLat=" + maxLat, "getRectList.txt");
		MyApp.saveLog("setRectList minLng=" + minLng, "getRectList.txt");
		MyApp.saveLog("setRectList maxLng=" + maxLng, "getRectList.txt");
	}

	@Override
	public float getMinZoomForId(int tourId) {
		// Uses the same tiers as changeSubMinzoom, but indexes into getAllITourData, where spots
		// are filtered and sorted. It returns maxZoom for an unknown id or an index of 600 or
		// more.
		List<ITourData> list = getAllITourData();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getTourId() == tourId) {
				for (int j = 0; j < 10; j++) {
					if (i < coutArray[j]) {
						float step = stepArray[j];
						return maxZoom + step;
					}
				}
			}
		}
		return maxZoom;
	}

}

/*
 * Builds the app's in-memory tour model from data files. It reads region and country lists from
 * the APK assets, plus index.xml, complex.xml, route.txt and guide JSON files from the folders
 * that DefinitionAdv resolves, and passes each stream through XMEnDecrypt.XMDecrypt before DOM or
 * JSON parsing. The per-kind loaders copy the child elements of root into a model object and
 * attach sub-objects, hot spots, references, images, notes and complex items. They then register
 * the result with TourDataTool, adjust zoom levels from MapZoomCache and from sub-objects that an
 * earlier parent load cached, and report to FenceTool. startDataLoad checks the cache for a type
 * and data type and calls the matching loader when the entry is absent or still a summary. A
 * second group fills HTML templates from trace lines and guide data and writes each page once,
 * returning the existing file on later calls.
 */
package com.alnora.gzhgspb.data;

import android.content.Intent;
import android.util.Log;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.floatwindow.FenceTool;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.FileHandler;
import com.alnora.gzhgspb.happytour.utils.OtherUtil;
import com.alnora.gzhgspb.happytour.utils.XMEnDecrypt;
import com.alnora.gzhgspb.runnable.DataDownloadRunnable;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.service.MapZoomCache;
import com.alnora.gzhgspb.service.Rectangle;
import com.alnora.gzhgspb.total.model.GuideInfoObject;
import com.alnora.gzhgspb.total.model.Sub;
import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.trace.TraceAction;
import com.alnora.gzhgspb.trace.TraceLine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Apart from two constants it keeps no fields of its own. Loaders share results through the static
 * TourDataTool methods and the MapZoomCache and FenceTool state, so which loaders ran earlier
 * decides the cached sub-object and zoom data that a later load picks up.
 */
public class DataLoad {

	/**
	 * Intent extra key under which loadSceneObject puts the loaded scene's tour name in its
	 * broadcast.
	 */
	public static final String DataLoadName = "DataLoadName";
	/**
	 * Broadcast action sent after a scene load, formed by appending DataLoadAction to the package
	 * name. It is computed during class initialisation, so MyApp.getInstance() must already return
	 * the running application when DataLoad is first used.
	 */
	public static final String DataLoadAction = MyApp.getInstance()
			.getPackageName() + "DataLoadAction";

	/**
	 * Reads allregion.xml from the APK assets and turns its id elements into sub-objects with
	 * object type 100 and a default parent id and type of -1. Each one gets maxZoom 3.331 and is
	 * registered with TourDataTool under key 6 and in the sub-object cache, which the country,
	 * city and scene loaders later search by tour id to take over minZoom. Exceptions are printed
	 * and not rethrown.
	 */
	public static void loadAllRegion() { // 加载全部区域数据
		InputStream inputStream = null;
		List<SubObject> list;
		try {
			inputStream = MyApp.getInstance().getAssets()
					.open("allregion.xml");
			InputStream inputStream2 = XMEnDecrypt.XMDecrypt(inputStream);
			DocumentBuilderFactory factory = null;
			DocumentBuilder builder = null;
			Document doc = null;
			factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			doc = builder.parse(inputStream2);
			// A p_id or p_type attribute on an element still replaces the -1 defaults inside
			// readSubObject.
			list = readSubObject(doc, "id", 100, -1, -1);
			for (int i = 0; i < list.size(); i++) {
				// This overwrites any maxz attribute, so every region ends with the same max zoom.
				// It runs after readSubObject's min/max correction, so that correction is not
				// applied to the 3.331 value.
				list.get(i).maxZoom = 3.331F;
				TourDataTool.addTourData(6, list.get(i));// 缓存用于判断
				TourDataTool.addSubObject(list.get(i)); // 缓存用于判断
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses a complex.xml file into ComplexObject items, one per complex element, reading numeric
	 * and text attributes and taking the element text as the detail body. A missing file, or a
	 * failure before the loop, gives an empty list; a failure inside one element drops only that
	 * element. The country, city, scene and spot loaders call it when their complex_num is above
	 * 0.
	 */
	public static List<ComplexObject> loadComplexList(String complexPath) { // 图文列表
		List<ComplexObject> list = new ArrayList<ComplexObject>();
		InputStream isr;
		File f = new File(complexPath);
		if (f.exists()) {
			isr = XMEnDecrypt.XMDecrypt(complexPath);

			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(isr);
				// getElementsByTagName searches the whole document, so complex elements at any
				// depth are read in document order.
				NodeList nodeList = doc.getElementsByTagName("complex");
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node node_complex = nodeList.item(i);

					ComplexObject complexObject = new ComplexObject();
					try {
						// An absent attribute leaves the ComplexObject default in place, and a
						// present but non-numeric value becomes 0 through getIntVal.
						Node tmp = node_complex.getAttributes().getNamedItem(
								"id");
						if (tmp != null)
							complexObject.id = getIntVal(tmp.getNodeValue());
						tmp = node_complex.getAttributes().getNamedItem("type");
						if (tmp != null)
							complexObject.type = getIntVal(tmp.getNodeValue());
						tmp = node_complex.getAttributes().getNamedItem(
								"media_type_id");
						if (tmp != null)
							complexObject.media_type_id = getIntVal(tmp
									.getNodeValue());
						tmp = node_complex.getAttributes().getNamedItem(
								"collect_num");
						if (tmp != null)
							complexObject.collect_num = getIntVal(tmp
									.getNodeValue());
						tmp = node_complex.getAttributes().getNamedItem(
								"recommended");
						if (tmp != null)
							complexObject.recommended = getIntVal(tmp
									.getNodeValue());

						tmp = node_complex.getAttributes().getNamedItem("source");
						if (tmp != null)
							complexObject.source = tmp.getNodeValue();

						tmp = node_complex.getAttributes()
								.getNamedItem("title");
						if (tmp != null)
							complexObject.title = tmp.getNodeValue();
						tmp = node_complex.getAttributes()
								.getNamedItem("thumb");
						if (tmp != null)
							complexObject.thumb = tmp.getNodeValue();
						tmp = node_complex.getAttributes().getNamedItem("url");
						if (tmp != null)
							complexObject.url = tmp.getNodeValue();

						// When alen is present, its value is stored on the item and also
						// registered through TourDataTool.addTrueVoiceDuration under the item's
						// getComplexAudioPath().
						tmp = node_complex.getAttributes().getNamedItem("alen");
						if (tmp != null) {
							complexObject.audio_duration = getIntVal(tmp
									.getNodeValue()); // 获得真人录音时长
							TourDataTool.addTrueVoiceDuration(
									complexObject.getComplexAudioPath(),
									complexObject.audio_duration);
						}

						// The text marks line breaks with #*#, which is turned into CRLF here; for
						// example a#*#b becomes a, CRLF, b.
						complexObject.detail = node_complex.getTextContent()
								.replace("#*#", "\r\n");
						Log.e("amap", "loadComplexList id = "
								+ complexObject.id + " detail "
								+ complexObject.detail);
						list.add(complexObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
			}
		}

		return list;
	}

	/**
	 * 加载全部国家区域
	 */
	public static void loadAllCountry() { // 加载全部国家
		// Reads allcountry.xml from the assets and turns each id element into a sub-object with
		// object type 1 and no parent (-1). Before registration each one gets its minZoom
		// recomputed from its score by compCountryMinZoom. It is then registered under key 7 and
		// in the sub-object cache, which loadCountryObject consults for the loaded country's
		// minZoom.
		InputStream inputStream = null;
		List<SubObject> list;
		try {
			inputStream = MyApp.getInstance().getAssets()
					.open("allcountry.xml");
			InputStream inputStream2 = XMEnDecrypt.XMDecrypt(inputStream);
			DocumentBuilderFactory factory = null;
			DocumentBuilder builder = null;
			Document doc = null;
			factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			doc = builder.parse(inputStream2);
			// Type 1 is written into object_type_id of every parsed element, and -1 is the default
			// parent id and type.
			list = readSubObject(doc, "id", 1, -1, -1);
			for (int i = 0; i < list.size(); i++) {
				// This runs before the object is registered, so it is registered with the
				// score-based minZoom already set.
				compCountryMinZoom(list.get(i));
				TourDataTool.addTourData(7, list.get(i));// 缓存用于判断
				TourDataTool.addSubObject(list.get(i)); // 缓存用于判断
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets a country sub-object's minZoom from score_value, starting at a base of 3.332. Scores up
	 * to 60 add 1.6, up to 70 add 1.2, up to 80 add 0.8, up to 90 add 0.4, and scores above 90 add
	 * nothing. If the sum would exceed maxZoom, minZoom becomes maxZoom minus 1 instead. A null
	 * argument does nothing.
	 */
	public static void compCountryMinZoom(SubObject subObj) {
		if (subObj != null) {
			float resetMinZoom = 0;
			float range = 0.4f;
			// Any minZoom already parsed from a minz attribute is discarded here.
			subObj.minZoom = 3.332f;
			if (subObj.score_value <= 60) {
				resetMinZoom = range * 4;
			} else if (subObj.score_value <= 70) {
				resetMinZoom = range * 3;
			} else if (subObj.score_value <= 80) {
				resetMinZoom = range * 2;
			} else if (subObj.score_value <= 90) {
				resetMinZoom = range;
			}
			// Worked example: score 75 gives 3.332 + 0.8 = 4.132. With maxZoom 6 that value stays;
			// with maxZoom 4.0 the sum is too high and minZoom becomes 3.0.
			if (subObj.minZoom + resetMinZoom > subObj.maxZoom) {
				subObj.minZoom = subObj.maxZoom - 1.0f;
			} else {
				subObj.minZoom += resetMinZoom;
			}
			MyApp.saveLog("compCountryMinZoom SubObject resetMinZoom :"
					+ subObj.getTourName() + " score_value "
					+ subObj.score_value + " minZoom " + subObj.minZoom
					+ " maxZoom " + subObj.maxZoom, "asub.log");
		}
	}

	/**
	 * 如果当前实体数据未装载——则立即开始加载
	 * 
	 * @param id
	 * @param type
	 * @param datatype
	 *            数据类型
	 * @return true: 已加载 false: 未加载
	 */
	public static boolean startDataLoad(int id, int type, int datatype) {
		// Makes sure an item's data is in memory and reports whether the requested part is usable.
		// type selects the kind (3 spot, 2 scene, 0 city, 1 country, 13 route) and datatype
		// selects the part. For the index or full-zip data types a missing cache entry triggers
		// the matching loader; for guide and description data types the method only inspects what
		// is cached. Unhandled combinations return false. The loaders catch parse errors, so a
		// non-null object, and therefore true, comes back whenever the item's index.xml exists.
		boolean data_state = false;
		MyApp.saveLog("DataLoad startDataLoad called id=" + id + " type="
				+ type + " datatype=" + datatype, "Logsort.txt");
		// Ids start at 1, and type and datatype must be non-negative; anything else is reported as
		// not loaded without touching the cache.
		if (id < 1 || type < 0 || datatype < 0) {
			return data_state;
		}
		// The cache lookup uses the id that getTourDataId derives from type and id, not the raw
		// id.
		int data_id = TourDataTool.getTourDataId(type, id);
		ITourData mTourDataHead = TourDataTool.getTourDataForId(
				TourDataTool.allSpotCacheList, data_id);
		MyApp.saveLog("DataLoad startDataLoad called id=" + id + " type="
				+ type + " datatype=" + datatype, "Logsort.txt");
		switch (type) {
		case 3: // 景点地标
			if (datatype == DataDownTool.data_type_spot_index
					|| datatype == DataDownTool.data_type_all_zip) {
				// The spot is not cached yet, so its own index.xml is parsed through loadSpotPlace
				// and the result is cached under key 8.
				if (mTourDataHead == null) {
					Log.e("FenceTool", " td == null");
					SpotPlace spot_place = loadSpotPlace(id); // 读入数据
					if (spot_place != null) {
						TourDataTool.addTourData(8, spot_place);
						data_state = true;
					}
				} else {
					SpotPlace td_SpotPlace = (SpotPlace) mTourDataHead;

					// A spot first seen through loadSpotList carries isDelayedLoad. It is reparsed
					// only when isDataComplete returns true; otherwise the caller gets false and
					// nothing is loaded. For example, a listed id 12 with isDataComplete true goes
					// through loadSpotPlace(12), which also clears the flag.
					if (td_SpotPlace.isDelayedLoad) { // 当前景点为首次加载，状态为延迟加载
						if (td_SpotPlace.isDataComplete()) {
							SpotPlace spot_place = loadSpotPlace(id); // 读入数据
							if (spot_place != null) {
								TourDataTool.addTourData(8, spot_place);
								data_state = true;
							}
						} else {
							return false;
						}
					} else {
						// A spot that was already fully loaded counts as available.
						data_state = true;
					}
				}
			} else if (datatype == DataDownTool.data_type_spot_desc) {
				// The description needs no separate load; any cached entry for the spot counts.
				if (mTourDataHead != null) {
					SpotPlace spotPlace = (SpotPlace) mTourDataHead;
					if (spotPlace != null) {
						data_state = true;
					}
				}
			} else if (datatype == DataDownTool.data_type_spot_guide) {
				if (mTourDataHead != null) {
					// Guide data counts as ready when the item declares fewer than 1 guide or its
					// guide list already has entries. For example, a guide count of 3 with an
					// empty list returns false.
					if (mTourDataHead.getGuideNum() < 1
							|| mTourDataHead.getGuideList().size() > 0) {
						data_state = true;
					}
				}
			} else if (datatype == DataDownTool.data_type_spot_tts) {

			} else {

			}
			break;
		case 2: // 景区
			MyApp.saveLog("3 DataLoad startDataLoad called id=" + id
					+ " type=" + type + " datatype=" + datatype,
					"Logsort.txt");
			if (datatype == DataDownTool.data_type_scene_index
					|| datatype == DataDownTool.data_type_all_zip) {
				if (mTourDataHead == null) {
					// loadSceneObject caches the scene under key 8 itself; only its non-null
					// result is checked here.
					SceneObject mSceneObject = loadSceneObject(id);
					MyApp.saveLog("4 DataLoad startDataLoad called id=" + id
							+ " type=" + type + " datatype=" + datatype,
							"Logsort.txt");
					if (mSceneObject != null) {
						data_state = true;
					}
				} else {
					data_state = true;
				}
			} else if (datatype == DataDownTool.data_type_scene_spot) {
				if (mTourDataHead instanceof CityObject) {
					SceneObject mSceneObject = (SceneObject) mTourDataHead;
					if (mSceneObject != null) {
						if (mSceneObject.getSpotNum() < 1
								|| mSceneObject.getSpotList().size() > 0) {
							data_state = true;
						}
					}
				}
			} else if (datatype == DataDownTool.data_type_scene_guide) {
				if (mTourDataHead != null) {
					if (mTourDataHead.getGuideNum() < 1
							|| mTourDataHead.getGuideList().size() > 0) {
						data_state = true;
					}
				}
			} else if (datatype == DataDownTool.data_type_scene_route) {

			} else {

			}
			break;
		case 0: // 城市
			if (datatype == DataDownTool.data_type_city_index
					|| datatype == DataDownTool.data_type_all_zip) {
				if (mTourDataHead == null) {
					// loadCityObject registers the city under key 8 and calls
					// FenceTool.cityLoadFinish before returning.
					CityObject mCityObject = loadCityObject(id);
					if (mCityObject != null) {
						data_state = true;
					}
				} else {
					data_state = true;
				}
			} else if (datatype == DataDownTool.data_type_city_spot) { // 获取所需景点数据
				if (mTourDataHead instanceof CityObject) {
					CityObject mCityObject = (CityObject) mTourDataHead;
					if (mCityObject != null) {
						if (mCityObject.getSpotNum() < 1
								|| mCityObject.getSpotList().size() > 0) {
							data_state = true;
						}
					}
				}
			} else if (datatype == DataDownTool.data_type_city_guide) {
				if (mTourDataHead != null) {
					if (mTourDataHead.getGuideNum() < 1
							|| mTourDataHead.getGuideList().size() > 0) {
						data_state = true;
					}
				}
			} else {

			}
			break;
		case 1: // 国家
			if (datatype == DataDownTool.data_type_country_index
					|| datatype == DataDownTool.data_type_all_zip) {
				if (mTourDataHead == null) {
					// loadCountryObject caches the country under keys 7 and 8.
					CountryObject mCountryObject = loadCountryObject(id);
					if (mCountryObject != null) {
						data_state = true;
					}
				} else {
					data_state = true;
				}
			} else if (datatype == DataDownTool.data_type_country_guide) {
				if (mTourDataHead != null) {
					if (mTourDataHead.getGuideNum() < 1
							|| mTourDataHead.getGuideList().size() > 0) {
						data_state = true;
					}
				}
			} else {

			}
			break;
		case 13: // 线路
			// Route data is treated as present for data_type_country_index or data_type_all_zip,
			// and is loaded through loadRouteObject when it is not cached.
			if (datatype == DataDownTool.data_type_country_index
					|| datatype == DataDownTool.data_type_all_zip) {
				if (mTourDataHead == null) {
					RouteDataObject mRouteObject = loadRouteObject(id);
					if (mRouteObject != null) {
						data_state = true;
					}
				} else {
					data_state = true;
				}
			} else {

			}
			break;
		}

		return data_state;
	}

	private boolean spotExclusive(int spotId) {
		return false;
	}

	/**
	 * Loads a country from index.xml in its getCountryPath folder. It copies the root's child
	 * elements into a CountryObject, then attaches hot spots, references, images, notes and
	 * sub-objects, plus complex.xml items when complex_num is above 0. After parsing it adds
	 * route.txt routes, takes minZoom from a cached sub-object and registers the country. It then
	 * recomputes child zoom and its own coordinate area, applies a cached or default max zoom, and
	 * updates FenceTool and TourDataTool if this country is the app's main item. Returns null for
	 * ids below 1 or when index.xml is missing.
	 */
	public static CountryObject loadCountryObject(final int country_id) { // 加载国家
		CountryObject mCountryObject = null;
		if (country_id < 1) {
			return mCountryObject;
		}
		String rootPath = DefinitionAdv.getCountryPath(country_id); // 指定国家文件夹
		Log.e("newTest6", "开始加载国家：" + rootPath);
		String fullPath = rootPath + "/index.xml";
		MyApp.saveLog("开始加载国家：" + rootPath, "FenceTool.log");

		File f = new File(fullPath);
		// The object is created only when the file exists, so a missing file yields null and skips
		// every cache update below.
		if (f.exists()) { // 如果文件存在
			mCountryObject = new CountryObject();
			InputStream isr = XMEnDecrypt.XMDecrypt(fullPath);
			DocumentBuilderFactory factory = null;
			DocumentBuilder builder = null;
			Document doc = null;
			try {
				factory = DocumentBuilderFactory.newInstance();
				builder = factory.newDocumentBuilder();
				doc = builder.parse(isr);

				NodeList nodeList = doc.getElementsByTagName("root");

				for (int i = 0; i < nodeList.getLength(); i++) {
					Node node = nodeList.item(i);

					NodeList nodeList2 = node.getChildNodes();
					for (int j = 0; j < nodeList2.getLength(); j++) {
						// Only children that have child nodes are read, so whitespace text nodes
						// and empty elements are skipped and leave those fields at their defaults.
						if (nodeList2.item(j).hasChildNodes()) {
							String key = nodeList2.item(j).getNodeName();
							String val = nodeList2.item(j).getTextContent();
							// Keys are matched without regard to case, and unknown keys are
							// ignored. Numbers go through getIntVal and getDoubleVal, so a
							// malformed value becomes 0 instead of stopping the load.
							if (key.equalsIgnoreCase("province_name")) {
								mCountryObject.name = val;
							} else if (key.equalsIgnoreCase("province_name_en")) {
								mCountryObject.name_en = val;
							} else if (key.equalsIgnoreCase("special")) {
								mCountryObject.special = getIntVal(val);
							} else if (key.equalsIgnoreCase("province_desc")) {
								mCountryObject.desc = stringFilter(val);
							} else if (key.equalsIgnoreCase("spotNum")) {
								mCountryObject.spot_num = getIntVal(val);
							} else if (key.equalsIgnoreCase("folder")) { // 各面板资源路径
								// The folder element supplies the numeric complex_id, not a path.
								mCountryObject.complex_id = getIntVal(val);
							} else if (key.equalsIgnoreCase("link_data_type_id")) { // 同步数据ID
								mCountryObject.link_data_type_id = getIntVal(val);
							} else if (key.equalsIgnoreCase("longitude")) {
								mCountryObject.longitude = getDoubleVal(val);
							} else if (key.equalsIgnoreCase("latitude")) {
								mCountryObject.latitude = getDoubleVal(val);
							} else if (key.equalsIgnoreCase("thumb")) {
								mCountryObject.thumb_md5 = val;
							} else if (key.equalsIgnoreCase("guide_num")) {
								mCountryObject.guide_num = getIntVal(val);
							} else if (key.equalsIgnoreCase("minLat")) {
								mCountryObject.minLat = getDoubleVal(val);
							} else if (key.equalsIgnoreCase("maxLat")) {
								mCountryObject.maxLat = getDoubleVal(val);
							} else if (key.equalsIgnoreCase("minLng")) {
								mCountryObject.minLng = getDoubleVal(val);
							} else if (key.equalsIgnoreCase("maxLng")) {
								mCountryObject.maxLng = getDoubleVal(val);
							} else if (key.equalsIgnoreCase("maxz")) {
								// Zoom values are parsed as doubles and narrowed to float.
								float maxz = (float) getDoubleVal(val);
								mCountryObject.maxZoom = maxz;
							} else if (key.equalsIgnoreCase("minz")) {
								float minz = (float) getDoubleVal(val);
								mCountryObject.minZoom = minz;
							} else if (key.equalsIgnoreCase("level")) {
								float level = (float) getDoubleVal(val);
								mCountryObject.mapLevel = level;
							} else if (key.equalsIgnoreCase("score_value")) {
								mCountryObject.score_value = getIntVal(val);
							} else if (key.equalsIgnoreCase("parent_id")) {
								mCountryObject.setParentId(getIntVal(val));
							} else if (key.equalsIgnoreCase("parent_type")) {
								mCountryObject.setParentType(getIntVal(val));
							} else if (key.equalsIgnoreCase("audio_head")) {
								mCountryObject.audio_head = getIntVal(val); // 语言音色
							} else if (key.equalsIgnoreCase("complex_num")) {
								mCountryObject.complex_num = getIntVal(val); // 图文数量
							} else if (key.equalsIgnoreCase("complex_total")) {
								mCountryObject.complex_num_total = getIntVal(val); // 图文数量
							} else if (key.equalsIgnoreCase("audio_num")) {
								mCountryObject.setTrueVoiceNum(getIntVal(val));
							} else if (key.equalsIgnoreCase("line_num")) {
								mCountryObject.line_num = getIntVal(val); // 路线数量
							} else if (key.equalsIgnoreCase("audio")) {
								mCountryObject.is_audio = getIntVal(val); // 是否有语音
							} else if (key.equalsIgnoreCase("audio_md5")) {
								mCountryObject.audio_md5 = val;
							} else if (key.equalsIgnoreCase("alen")) {
								// 读取语音时长
								mCountryObject.audio_duration = getIntVal(val);
								// The duration is also registered with TourDataTool, keyed by the
								// country's getAudioPath().
								TourDataTool.addTrueVoiceDuration(
										mCountryObject.getAudioPath(),
										mCountryObject.audio_duration);
							}
						}
					}
				}

				// These helpers search the whole document by tag, so matching elements nested
				// anywhere in index.xml are collected.
				mCountryObject.hotSpotList.addAll(
						readHotSpot(doc, "Spot")); // 兴趣点
				mCountryObject.refList.addAll(readRefObject(doc, "url")); // 路书
				mCountryObject.images.addAll(getXmlTagList(doc, "image")); // 图片
				mCountryObject.paramList.addAll(getXmlTagList(doc, "note")); // 属性

				// Sub-objects get object type 0, with this country's id and tour type as the
				// default parent. readSubObject also puts each one in the sub-object cache, where
				// later loads look them up by tour id.
				mCountryObject.subObjectList
						.addAll(readSubObject(doc, "id", 0,
								mCountryObject.getId(), mCountryObject
										.getTourType()));

				// complex.xml is read only when the index declares complex items; with complex_num
				// 0 the list stays empty even if the file exists.
				if (mCountryObject.complex_num > 0) {
					fullPath = rootPath + "/complex.xml";
					mCountryObject.complexList.addAll(
							loadComplexList(fullPath)); // 加载图文列表
				}
			} catch (Exception e) {
				// A parse failure is printed, and the partly filled object still goes through the
				// steps below.
				e.printStackTrace();
			} finally {
				if (isr != null) {
					try {
						isr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Post-processing runs whenever index.xml existed, even after a parse error.
		if (mCountryObject != null) {
			Log.e("XXBB", "装载国家结束 " + FenceTool.getLastCountryId() + " id "
					+ mCountryObject.getId() + "  "
					+ mCountryObject.getTourName());
			// 读取推荐路线
			String route_file_path = DefinitionAdv
					.getCountryPath(country_id) + "route.txt";
			Log.e("RouteLine", "国家推荐路线：" + route_file_path);
			// route.txt is optional. When it is present, each parsed route is stamped with the
			// country's tour id and its current minZoom.
			if (new File(route_file_path).exists()) {
				List<Route> list = FileHandler
						.parseRoutesInfoNew(route_file_path);
				if (list != null) {
					Log.e("RouteLine", "国家推荐路线：list.size()=" + list.size());
					for (int i = 0; i < list.size(); i++) {
						Log.e("RouteLine", "读取国家推荐路线：" + list.get(i).getName());
						list.get(i).setId(mCountryObject.getTourId());
						// The min zoom copied here is the value from index.xml, because the cached
						// sub-object's minZoom is applied only further down.
						list.get(i).setMinZoom(mCountryObject.getMinZoom());
					}
					mCountryObject.setRouteList(list);
				}
			}
			// A sub-object cached earlier by loadAllCountry, or by a parent's readSubObject with
			// the same tour id, replaces the country's minZoom with its own value.
			SubObject subObj = TourDataTool.getSubObjectForId(mCountryObject
					.getTourId());
			if (subObj != null) {
				mCountryObject.minZoom = subObj.minZoom; // 采用子对象的缩放级别
			}
			// The country is registered under key 7, the key loadAllCountry uses, and under key 8,
			// the key the other loaders use.
			TourDataTool.addTourData(7, mCountryObject);
			TourDataTool.addTourData(8, mCountryObject);

			// Each child sub-object recomputes its own max zoom through reloadMaxZoom after the
			// country is registered.
			for (int i = 0; i < mCountryObject.subObjectList.size(); i++) {
				SubObject subObj_2 = mCountryObject.subObjectList.get(i); // 独立计算国家子对象层级
				Log.e("HHBB", "国家子对象开始: i=" + i + " " + subObj_2.getTourName());
				subObj_2.reloadMaxZoom();
			}

			mCountryObject.reCompCoordArea();

			// A value other than -1 from MapZoomCache is applied to the country through
			// resetMaxZoom.
			float zoom = (float) MapZoomCache.getInstance().getZoom(
					mCountryObject.getTourId());
			if (zoom != -1) {
				MyApp.saveLog(
						"国家  " + mCountryObject.getTourName() + "  读取缓存计算层级   "
								+ zoom, "amap.log");
				mCountryObject.resetMaxZoom(zoom);
			} else {
				// With no cached zoom, country id 666 gets level 5.5. That level is stored in
				// MapZoomCache, so later loads of the same country take the cached branch; other
				// ids keep their parsed max zoom.
				if (mCountryObject.getId() == 666) {
					float level = 5.5f;
					MapZoomCache.getInstance().addZoom(
							mCountryObject.getTourId(), level);
					mCountryObject.resetMaxZoom(level);
				}
			}
			int currentId = mCountryObject.getId();
			int currentType = 1;
			int main_id = GlobalParam.getInstance()
					.getAppMainSceneId();
			int main_type = GlobalParam.getInstance()
					.getAppMainSceneType();
			// The type is fixed at 1 here. When this country is the app's main item, its minZoom
			// drops to 0 and it becomes FenceTool's last country and TourDataTool's local and
			// last-selected item.
			if (currentId == main_id && currentType == main_type) { // 国家主景区
				mCountryObject.minZoom = 0;
				FenceTool.setLastCountryId(currentId, "loadCountryObject");
				TourDataTool.setLocalIdAndType(currentId, currentType);
				TourDataTool.setLast_select_spot(currentId, currentType,
						"DataLoad loadCountryObject");
			}
			Log.e("newTest6", "FenceTool.cityListInit() calling");
			// Fence data is refreshed when this is FenceTool's current country or when the app
			// type is 1.
			if (FenceTool.getLastCountryId() == mCountryObject.getId()
					|| GlobalParam.getCurrentAppType() == 1) {
				FenceTool
						.startFenceDataRefresh("DataLoad loadCountryObject");
			}
			Log.e("newTest6", "装载国家结束 2 ");
		}
		return mCountryObject;
	}

	/**
	 * 读取线路信息
	 * @param route_id
	 * @return
	 */
	public static RouteDataObject loadRouteObject(final int route_id) { // 加载线路--RouteDataObject
		// Loads a route from index.xml in its getRoutePath folder. It reads the same root keys as
		// a country apart from special and alen, and reads the route's sub-objects through
		// readSubObject_for_Route, whose comma-separated bounds become rectangle lists. Returns
		// null for ids below 1 or when index.xml is missing; otherwise the possibly partial object
		// is cached under key 8.
		RouteDataObject mRouteObject = null;
		if (route_id < 1) {
			return mRouteObject;
		}
		String rootPath = DefinitionAdv.getRoutePath(route_id); // 指定线路文件夹
		Log.e("newTest6", "开始线路信息：" + rootPath);
		String fullPath = rootPath + "/index.xml";
		MyApp.saveLog("开始线路信息：cfgPath=" + fullPath, "Logsort.txt");

		File f = new File(fullPath);
		if (f.exists()) {// 如果文件存在
			mRouteObject = new RouteDataObject();
			InputStream isr = XMEnDecrypt.XMDecrypt(fullPath);
			DocumentBuilderFactory factory = null;
			DocumentBuilder builder = null;
			Document doc = null;
			try {
				factory = DocumentBuilderFactory.newInstance();
				builder = factory.newDocumentBuilder();
				doc = builder.parse(isr);
				NodeList nodeList = doc.getElementsByTagName("root");
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node node = nodeList.item(i);
					NodeList nodeList2 = node.getChildNodes();
					for (int j = 0; j < nodeList2.getLength(); j++) {
						if (nodeList2.item(j).hasChildNodes()) {
							String key = nodeList2.item(j).getNodeName();
							String val = nodeList2.item(j).getTextContent();
							if (key.equalsIgnoreCase("province_name")) { // 国家|省份名称
								mRouteObject.name = val;
							} else if (key.equalsIgnoreCase("province_name_en")) { // 国家|省份英文名称
								mRouteObject.name_en = val;
							} else if (key.equalsIgnoreCase("province_desc")) { // 国家|省份描述
								mRouteObject.desc = stringFilter(val);
							} else if (key.equalsIgnoreCase("spotNum")) { // 所含景点数量
								mRouteObject.spot_num = getIntVal(val);
							} else if (key.equalsIgnoreCase("folder")) { // 各面板资源路径
								mRouteObject.complex_id = getIntVal(val);
							} else if (key.equalsIgnoreCase("link_data_type_id")) { // 同步数据ID
								mRouteObject.link_data_type_id = getIntVal(val);
							} else if (key.equalsIgnoreCase("longitude")) { // 经度
								mRouteObject.longitude = getDoubleVal(val);
							} else if (key.equalsIgnoreCase("latitude")) {
								mRouteObject.latitude = getDoubleVal(val);
							} else if (key.equalsIgnoreCase("thumb")) {
								mRouteObject.thumb_md5 = val;
							} else if (key.equalsIgnoreCase("guide_num")) {
								mRouteObject.guide_num = getIntVal(val);
							} else if (key.equalsIgnoreCase("minLat")) {
								mRouteObject.minLat = getDoubleVal(val);
							} else if (key.equalsIgnoreCase("maxLat")) {
								mRouteObject.maxLat = getDoubleVal(val);
							} else if (key.equalsIgnoreCase("minLng")) {
								mRouteObject.minLng = getDoubleVal(val);
							} else if (key.equalsIgnoreCase("maxLng")) {
								mRouteObject.maxLng = getDoubleVal(val);
							} else if (key.equalsIgnoreCase("maxz")) {
								float maxz = (float) getDoubleVal(val);
								mRouteObject.maxZoom = maxz;
							} else if (key.equalsIgnoreCase("minz")) {
								float minz = (float) getDoubleVal(val);
								mRouteObject.minZoom = minz;
							} else if (key.equalsIgnoreCase("level")) {
								float level = (float) getDoubleVal(val);
								mRouteObject.mapLevel = level;
							} else if (key.equalsIgnoreCase("score_value")) {
								mRouteObject.score_value = getIntVal(val);
							} else if (key.equalsIgnoreCase("parent_id")) {
								mRouteObject.setParentId(getIntVal(val));
							} else if (key.equalsIgnoreCase("parent_type")) {
								mRouteObject.setParentType(getIntVal(val));
							} else if (key.equalsIgnoreCase("audio_head")) {
								mRouteObject.audio_head = getIntVal(val); // 语言音色
							} else if (key.equalsIgnoreCase("complex_num")) {
								mRouteObject.complex_num = getIntVal(val); // 图文数量
							} else if (key.equalsIgnoreCase("complex_total")) {
								mRouteObject.complex_num_total = getIntVal(val); // 图文数量
							} else if (key.equalsIgnoreCase("audio_num")) {
								mRouteObject.setTrueVoiceNum(getIntVal(val));
							} else if (key.equalsIgnoreCase("line_num")) {
								mRouteObject.line_num = getIntVal(val); // 路线数量
							} else if (key.equalsIgnoreCase("audio")) {
								mRouteObject.is_audio = getIntVal(val); // 是否有语音
							} else if (key.equalsIgnoreCase("audio_md5")) {
								mRouteObject.audio_md5 = val;
							}
						}
					}
				}
				mRouteObject.hotSpotList.addAll(
						readHotSpot(doc, "Spot")); // 兴趣点
				mRouteObject.refList.addAll(readRefObject(doc, "url")); // 路书
				mRouteObject.images.addAll(getXmlTagList(doc, "image")); // 图片
				mRouteObject.paramList.addAll(getXmlTagList(doc, "note")); // 属性

				// Route sub-objects take their parent id and type from each element's own
				// attributes; no default parent is passed.
				List<SubObject> listSubObject = readSubObject_for_Route(doc,
						"id");
				MyApp.saveLog("开始线路listSubObject.size()="
						+ listSubObject.size(), "Logsort.txt");
				mRouteObject.setSubObjectList(listSubObject);
				MyApp.saveLog("开始线路 mRouteObject.subObjectList.size()="
						+ mRouteObject.subObjectList.size(),
						"Logsort.txt");
				mRouteObject.getSpotList();
				MyApp.saveLog("开始线路 mRouteObject.getAllTourDataList.size()="
						+ mRouteObject.getAllITourData().size(), "Logsort.txt");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (isr != null) {
					try {
						isr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		if (mRouteObject != null) {
			TourDataTool.addTourData(8, mRouteObject);
			Log.e("newTest6", "装载国家结束 2 ");
		}
		return mRouteObject;
	}

	/**
	 * Builds one Rectangle per index from four comma-separated lists of bounds. For example,
	 * minLat 30,31, maxLat 30.5,31.5, minLng 120,121 and maxLng 120.5,121.5 give two rectangles.
	 * Lists of different lengths give an empty list, and a value that is not a number drops only
	 * that index. Every argument must be non-null, because split is called on each.
	 */
	public static List<Rectangle> getRectList(String strMinLatArray, String strMaxLatArray, String strMinLngArray, String strMaxLngArray)
	{
		List<Rectangle> rectList = new ArrayList<Rectangle>();
		MyApp.saveLog("getRectList called strMinLatArray=" + strMinLatArray, "getRectList.txt");
		MyApp.saveLog("getRectList called strMaxLatArray=" + strMaxLatArray, "getRectList.txt");
		MyApp.saveLog("getRectList called strMinLngArray=" + strMinLngArray, "getRectList.txt");
		MyApp.saveLog("getRectList called strMaxLngArray=" + strMaxLngArray, "getRectList.txt");
		// Splitting an empty string yields one empty element. Absent bounds therefore produce
		// length-1 arrays whose parse fails, and the result is an empty list.
		String[] strMinLatArrayList = strMinLatArray.split(",");
		String[] strMaxLatArrayList = strMaxLatArray.split(",");
		String[] strMinLngArrayList = strMinLngArray.split(",");
        String[] strMaxLngArrayList = strMaxLngArray.split(",");
        MyApp.saveLog("getRectList called strMinLatArrayList.length=" + strMinLatArrayList.length, "getRectList.txt");
        int iLength = strMinLatArrayList.length;
        if(strMaxLatArrayList.length == iLength && strMinLngArrayList.length == iLength && strMaxLngArrayList.length == iLength)
        {
        	MyApp.saveLog("getRectList qualified", "getRectList.txt");
        	for(int i = 0; i < iLength; i++)
        	{
        		try {
        			// Rectangle takes minLat, minLng, maxLat, maxLng in that order, which differs
        			// from the parameter order of this method.
        			Rectangle rect = new Rectangle(Double.parseDouble(strMinLatArrayList[i]), Double.parseDouble(strMinLngArrayList[i]), 
        					Double.parseDouble(strMaxLatArrayList[i]), Double.parseDouble(strMaxLngArrayList[i]));
        			rectList.add(rect);
        		} catch (NumberFormatException e) {
        			e.printStackTrace();
        		}
        	}
        	MyApp.saveLog("getRectList qualified rectList.size()=" + rectList.size(), "getRectList.txt");
        }
        return rectList;
	}
	
	/**
	 * Route variant of readSubObject. It keeps the bounds as comma-separated strings that become a
	 * rectangle list, and it derives the object type from p_type instead of taking it as an
	 * argument. There is no default parent and no debug filter, and each element is added and
	 * cached even when parsing it threw part way through.
	 */
	public static List<SubObject> readSubObject_for_Route(Document doc, String tag) {
		List<SubObject> list = new ArrayList<SubObject>();
		if (doc != null) {
			NodeList nodeList = doc.getElementsByTagName(tag);
			for (int i = 0; i < nodeList.getLength(); i++) { // 遍历
				Node node = nodeList.item(i);
				String strMinLatArray = "";
				String strMaxLatArray = "";
				String strMinLngArray = "";
				String strMaxLngArray = "";
				SubObject mSubObject = new SubObject();
				try {
					Node tmp = node.getAttributes().getNamedItem("lat");
					if (tmp != null) {
						mSubObject.latitude = getDoubleVal(tmp.getNodeValue());
					}

					tmp = node.getAttributes().getNamedItem("lng");
					if (tmp != null) {
						mSubObject.longitude = getDoubleVal(tmp.getNodeValue());
					}

					tmp = node.getAttributes().getNamedItem("minlat");
					// An empty attribute value is skipped, which leaves the string empty for
					// getRectList.
					if (tmp != null && tmp.getNodeValue().length() > 0) {
						strMinLatArray = tmp.getNodeValue();
					}

					tmp = node.getAttributes().getNamedItem("maxlat");
					if (tmp != null && tmp.getNodeValue().length() > 0) {
						strMaxLatArray = tmp.getNodeValue();
					}

					tmp = node.getAttributes().getNamedItem("minlng");
					if (tmp != null && tmp.getNodeValue().length() > 0) {
						strMinLngArray = tmp.getNodeValue();
					}

					tmp = node.getAttributes().getNamedItem("maxlng");
					if (tmp != null && tmp.getNodeValue().length() > 0) {
						strMaxLngArray = tmp.getNodeValue();
					}

					tmp = node.getAttributes().getNamedItem("maxz");
					if (tmp != null && tmp.getNodeValue().length() > 0) {
						mSubObject.maxZoom = (float) getDoubleVal(tmp
								.getNodeValue());
					}

					tmp = node.getAttributes().getNamedItem("minz");
					if (tmp != null && tmp.getNodeValue().length() > 0) {
						mSubObject.minZoom = (float) getDoubleVal(tmp
								.getNodeValue());
					}

					tmp = node.getAttributes().getNamedItem("level");
					if (tmp != null && tmp.getNodeValue().length() > 0) {
						mSubObject.mapLevel = (float) getDoubleVal(tmp
								.getNodeValue());
					}
					 
					tmp = node.getAttributes().getNamedItem("radius");
					if (tmp != null) {
						// The radius is parsed as a double and truncated, so 120.9 becomes 120.
						mSubObject.radius = (int) getDoubleVal(tmp
								.getNodeValue());
					}

					tmp = node.getAttributes().getNamedItem("name");
					if (tmp != null) {
						mSubObject.name = tmp.getNodeValue();
						Log.e("shitshit", "name " + tmp.getNodeValue());
					}

					tmp = node.getAttributes().getNamedItem("name_en");
					if (tmp != null) {
						mSubObject.name_en = tmp.getNodeValue();
					}

					tmp = node.getAttributes().getNamedItem("thumb");
					if (tmp != null) {
						mSubObject.thumb_md5 = tmp.getNodeValue();
					}

					// The attribute name scroe is read exactly as it appears in the data.
					tmp = node.getAttributes().getNamedItem("scroe");
					if (tmp != null) {
						mSubObject.score_value = getIntVal(tmp.getNodeValue());
					}

					tmp = node.getAttributes().getNamedItem("spotNum");
					if (tmp != null) {
						mSubObject.spot_num = getIntVal(tmp.getNodeValue());
					}

					tmp = node.getAttributes().getNamedItem("audio");
					if (tmp != null) {
						mSubObject.is_audio = getIntVal(tmp.getNodeValue()); // 是否有语音
					}

					tmp = node.getAttributes().getNamedItem("audio_md5");
					if (tmp != null) {
						mSubObject.audio_md5 = tmp.getNodeValue();
					}

					tmp = node.getAttributes().getNamedItem("desc");
					if (tmp != null) {
						mSubObject.sub_desc = tmp.getNodeValue();
					}

					tmp = node.getAttributes().getNamedItem("audio_head");
					if (tmp != null) {
						mSubObject.audio_head = getIntVal(tmp.getNodeValue()); // 语言音色
					}

					tmp = node.getAttributes().getNamedItem("p_id");
					if (tmp != null) {
						mSubObject.setParentId(getIntVal(tmp.getNodeValue()));
					}

					int pType = 0;// 单行本读主线路时getParentType()会再读主对象，这里用读到的值
					tmp = node.getAttributes().getNamedItem("p_type");
					if (tmp != null) {
						pType = getIntVal(tmp.getNodeValue());
						mSubObject.setParentType(pType);
					}
					
					tmp = node.getAttributes().getNamedItem("complex_num");
					if (tmp != null) {
						mSubObject.complex_num = getIntVal(tmp.getNodeValue()); // 图文数量
					}
					
					tmp = node.getAttributes().getNamedItem("complex_total");
					if (tmp != null) {
						mSubObject.complex_num_total = getIntVal(tmp.getNodeValue()); // 图文数量
					}
					tmp = node.getAttributes().getNamedItem("line_num");
					if (tmp != null) {
						mSubObject.line_num = getIntVal(tmp.getNodeValue()); // 路线数量
					}

					tmp = node.getAttributes().getNamedItem("audio_num");
					if (tmp != null) {
						mSubObject.setTrueVoiceNum(getIntVal(tmp.getNodeValue()));
					}
					
					// 由父对象类型推出子对象类型
					int iType = -1;
					// For example, p_type 1 gives type 0 and p_type 0 gives type 2; a missing or
					// any other p_type gives -1.
					if(pType == 1)
						iType = 0;
					else if(pType == 0)
						iType = 2;
					mSubObject.object_type_id = iType;
					// The element's text content is its complex id; empty or non-numeric text
					// gives 0.
					mSubObject.complex_id = getIntVal(node.getTextContent()); // 图文ID
					// A coordinate of 999.0 is replaced by the centre of the object's bounds; for
					// example, latitude bounds 30 and 31 give 30.5.
					if (mSubObject.latitude == 999.0
							|| mSubObject.longitude == 999.0) {
						mSubObject.latitude = (mSubObject.maxLat + mSubObject.minLat) / 2.0;
						mSubObject.longitude = (mSubObject.maxLng + mSubObject.minLng) / 2.0;
					}
					// Keeps max zoom above min zoom: minz 12 with maxz 10 ends with maxZoom 13.
					if (mSubObject.minZoom > mSubObject.maxZoom) {
						mSubObject.maxZoom = mSubObject.minZoom + 1.0f;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The rectangle list is built after the catch, so an element that failed part way
				// through still gets whatever bound strings were read before the failure.
				List<Rectangle> rectList = getRectList(strMinLatArray, strMaxLatArray, strMinLngArray, strMaxLngArray);
				mSubObject.setRectList(rectList);
				// Adds the object to the sub-object cache that the loaders search by tour id.
				TourDataTool.addSubObject(mSubObject);
				list.add(mSubObject);
			}
		}
		Log.e("XXBB",
				"readSubObject_for_Route 线路读取景区和城市数量 ：" + list.size());
		return list;
	}
	
	// 加载城市
	public static CityObject loadCityObject(final int city_id) { 
		// Loads a city from index.xml in its getCityPath folder into a CityObject with complex
		// items, images, notes, type-2 sub-objects, spot type counts, hot spots and references,
		// and registers it under key 8. It then sets child zoom levels, routes, cached zoom,
		// parent country and main-item state, and finally calls FenceTool.cityLoadFinish. Returns
		// null for ids below 1 or when index.xml is missing; after a parse error the partial city
		// still goes through the later steps.
		CityObject mCityObject = null;

		if (city_id < 1) {
			return mCityObject;
		}

		mCityObject = new CityObject();
		String rootPath = DefinitionAdv.getCityPath(city_id); // 指定城市文件夹
		String cityXmlPath = rootPath + "/index.xml";
		File f = new File(cityXmlPath);
		if (!f.exists()) {
			return null;
		}
		InputStream isr = XMEnDecrypt.XMDecrypt(cityXmlPath);
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Document doc = null;
		try {
			factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			doc = builder.parse(isr);
			NodeList nodeList = doc.getElementsByTagName("root");
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				NodeList nodeList2 = node.getChildNodes();
				for (int j = 0; j < nodeList2.getLength(); j++) {
					if (nodeList2.item(j).hasChildNodes()) {
						String key = nodeList2.item(j).getNodeName();
						String val = nodeList2.item(j).getTextContent();
						// City keys differ from country keys: name and name_en hold the city's own
						// name, the province_name fields hold the parent's name, and the score
						// comes from scroe.
						if (key.equalsIgnoreCase("name")) {
							mCityObject.name = val;
						} else if (key.equalsIgnoreCase("name_en")) {
							mCityObject.name_en = val;
						} else if (key.equalsIgnoreCase("special")) {
							mCityObject.special = getIntVal(val);
						} else if (key.equalsIgnoreCase("province_name")) {
							mCityObject.parent_name = val;
						} else if (key.equalsIgnoreCase("province_name_en")) {
							mCityObject.parent_name_en = val;
						} else if (key.equalsIgnoreCase("scroe")) {
							mCityObject.score_value = getIntVal(val);
						} else if (key.equalsIgnoreCase("city_sketch")) {
							mCityObject.desc = stringFilter(val);
						} else if (key.equalsIgnoreCase("spotNum")) {
							mCityObject.spot_num = getIntVal(val);
						} else if (key.equalsIgnoreCase("audio")) {
							mCityObject.is_audio = getIntVal(val); // 是否有语音
						} else if (key.equalsIgnoreCase("audio_md5")) {
							mCityObject.audio_md5 = val;
						} else if (key.equalsIgnoreCase("speak")) { // 不一定存在
							mCityObject.setTourSpeaker(val);
						} else if (key.equalsIgnoreCase("thumb")) {
							mCityObject.thumb_md5 = val;
						} else if (key.equalsIgnoreCase("folder")) {
							mCityObject.complex_id = getIntVal(val);
						} else if (key.equalsIgnoreCase("link_data_type_id")) {
							mCityObject.link_data_type_id = getIntVal(val);
						} else if (key.equalsIgnoreCase("longitude")) {
							mCityObject.longitude = getDoubleVal(val);
						} else if (key.equalsIgnoreCase("latitude")) {
							mCityObject.latitude = getDoubleVal(val);
						} else if (key.equalsIgnoreCase("radius")) {
							mCityObject.radius = (int) getDoubleVal(val);
						} else if (key.equalsIgnoreCase("minLat")) {
							mCityObject.minLat = getDoubleVal(val);
						} else if (key.equalsIgnoreCase("maxLat")) {
							mCityObject.maxLat = getDoubleVal(val);
						} else if (key.equalsIgnoreCase("minLng")) {
							mCityObject.minLng = getDoubleVal(val);
						} else if (key.equalsIgnoreCase("maxLng")) {
							mCityObject.maxLng = getDoubleVal(val);
						} else if (key.equalsIgnoreCase("parent_id")) {
							mCityObject.setParentId(getIntVal(val));
						} else if (key.equalsIgnoreCase("parent_type")) {
							mCityObject.setParentType(getIntVal(val));
						} else if (key.equalsIgnoreCase("guide_num")) {
							mCityObject.guide_num = getIntVal(val);
						} else if (key.equalsIgnoreCase("maxz")) {
							float maxz = (float) getDoubleVal(val);
							mCityObject.maxZoom = maxz;
						} else if (key.equalsIgnoreCase("minz")) {
							float minz = (float) getDoubleVal(val);
							mCityObject.minZoom = minz;
						} else if (key.equalsIgnoreCase("level")) {
							float level = (float) getDoubleVal(val);
							mCityObject.mapLevel = level;
						} else if (key.equalsIgnoreCase("audio_head")) {
							mCityObject.audio_head = getIntVal(val); // 语言音色
						} else if (key.equalsIgnoreCase("complex_num")) {
							mCityObject.complex_num = getIntVal(val); // 图文数量
						} else if (key.equalsIgnoreCase("complex_total")) {
							mCityObject.complex_num_total = getIntVal(val); // 图文数量
						} else if (key.equalsIgnoreCase("audio_num")) {
							mCityObject.setTrueVoiceNum(getIntVal(val));
						} else if (key.equalsIgnoreCase("line_num")) {
							mCityObject.line_num = getIntVal(val); // 路线数量
						} else if (key.equalsIgnoreCase("extended")) {
							int extended = getIntVal(val);
							mCityObject.setExtended(extended);
						} else if (key.equalsIgnoreCase("alen")) {
							// 读取语音时长
							mCityObject.audio_duration = getIntVal(val);
							TourDataTool
									.addTrueVoiceDuration(
											mCityObject.getAudioPath(),
											mCityObject.audio_duration);
						} else if (key.equalsIgnoreCase("irregular_range")) {
							int irregurlar_range = getIntVal(val);
							mCityObject.irregular_range = irregurlar_range;
						}
					}
				}
			}

			if (mCityObject.complex_num > 0) {
				String complexPath = rootPath + "/complex.xml";
				mCityObject.complexList.addAll(
						loadComplexList(complexPath)); // 加载图文列表
			}
			mCityObject.images.addAll(getXmlTagList(doc, "image")); // 图片
			mCityObject.paramList.addAll(getXmlTagList(doc, "note")); // 属性

			// Sub-objects default to object type 2 with this city as parent, and are cached so
			// that later scene loads can find them by tour id.
			List<SubObject> subObjectListTmp = readSubObject(doc, "id",
					2, mCityObject.getId(),
					mCityObject.getTourType());
			mCityObject.subObjectList.addAll(subObjectListTmp);

			// Spot type counts come from t elements, sorted, with type 107 moved last.
			mCityObject.setSpotTypeList(readSpotTypeClass(doc, "t"));
			mCityObject.hotSpotList.addAll(
					readHotSpot(doc, "Spot"));

			mCityObject.refList.addAll(readRefObject(doc, "url")); // 路书
			// The city is cached before its children, routes and zoom are adjusted below.
			TourDataTool.addTourData(8, mCityObject);
			MyApp.saveLog(
					"城市 " + mCityObject.getTourName() + "  添加到缓存中  ",
					"fenceDataRefresh.log");
			for (int i = 0; i < mCityObject.subObjectList.size(); i++) {
				SubObject subObj = mCityObject.subObjectList.get(i); // 独立计算子对象层级
				// Each child's minZoom is set to the city's maxZoom before reloadMaxZoom runs on
				// it; for example, a city maxZoom of 12 gives every child minZoom 12.
				subObj.minZoom = mCityObject.maxZoom;
				subObj.reloadMaxZoom();
			}
			// initSpotData runs after the sub-object zoom levels have been set.
			mCityObject.initSpotData();

			// 读取推荐路线
			String route_file_path = DefinitionAdv.getCityPath(city_id)
					+ "route.txt";
			// Routes take the city's minZoom as parsed, because the sub-object override comes
			// further down.
			if (new File(route_file_path).exists()) {
				Log.e("RouteLine", "城市推荐路线：" + route_file_path);
				List<Route> list = FileHandler.parseRoutesInfoNew(route_file_path);
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						Log.e("RouteLine", "读取城市推荐路线：" + list.get(i).getName());
						list.get(i).setId(mCityObject.getTourId());
						list.get(i).setMinZoom(mCityObject.getMinZoom());
					}
					mCityObject.setRouteList(list);
				}
			}

			float zoom = (float) MapZoomCache.getInstance().getZoom(
					mCityObject.getTourId());
			if (zoom != -1) {
				MyApp.saveLog("城市 " + mCityObject.getTourName()
						+ "  读取缓存计算层级 " + zoom, "fenceDataRefresh.log");
				mCityObject.resetMaxZoom(zoom);
			} else {
				// City id 1 without a cached zoom gets 9.5, which is stored in MapZoomCache for
				// later loads.
				if (mCityObject.getId() == 1) {
					float level = 9.5f;
					MapZoomCache.getInstance().addZoom(mCityObject.getTourId(),
							level);
					mCityObject.resetMaxZoom(level);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// This also runs after a parse error: a cached sub-object with the city's tour id supplies
		// minZoom.
		SubObject subObj = TourDataTool.getSubObjectForId(mCityObject
				.getTourId());
		if (subObj != null) {
			mCityObject.minZoom = subObj.minZoom; // 采用子对象的缩放级别
		}
		mCityObject.reCompCoordArea();

		int currentId = mCityObject.getId();
		int currentType = 0;
		int main_id = GlobalParam.getInstance().getAppMainSceneId();
		int main_type = GlobalParam.getInstance()
				.getAppMainSceneType();
		// The main-item check uses the fixed type 0. A match makes this city FenceTool's last city
		// and sets its minZoom to 0.
		if (currentId == main_id && currentType == main_type) { // 城市主景区
			FenceTool.setLastCityId(mCityObject.getId());
			mCityObject.minZoom = 0;
		}
		// For the current city, FenceTool's last country is set to the city's parent id. With app
		// type 2, that country is then requested through startDataLoad with data type 0, and when
		// that returns false a full-zip download is queued.
		if (mCityObject.getId() == FenceTool.getLastCityId()) {
			if (FenceTool.getLastCountryId() != mCityObject.getParentId()) {
				FenceTool.setLastCountryId(mCityObject.getParentId(),
						"loadCityObject");
			}
			if (GlobalParam.getCurrentAppType() == 2) { // 下载国家图文
				if (!startDataLoad(FenceTool.getLastCountryId(), 1, 0)) {
					DataDownloadRunnable.startDownTask(
							FenceTool.getLastCountryId(), 1,
							DataDownTool.data_type_all_zip);
				}
			}

		}

		// FenceTool is told about every city that passes the early null checks, including partly
		// parsed ones.
		FenceTool.cityLoadFinish(mCityObject);
		return mCityObject;
	}

	/**
	 * 装载景区数据 1.读取信息存入SceneObject 2.读取景区关注的其他信息，图文列表complexList、子对象、banner等
	 * 
	 * @param scene_id
	 * @return
	 */
	public static SceneObject loadSceneObject(final int scene_id) { // 加载景区
		// Loads a scene from index.xml in its getScenePath folder into a SceneObject with two
		// audio tracks, complex items, images, notes, sub-objects, spot types, hot spots,
		// references and routes. After applying cached zoom, the sub-object minZoom and the
		// main-item state, it caches the scene under key 8, broadcasts DataLoadAction with the
		// scene name and calls FenceTool.sceneLoadFinish. Returns null for ids below 1 or when
		// index.xml is missing.
		MyApp.saveLog("loadSceneObject called " + scene_id, "Logsort.txt");
		SceneObject mSceneObject = null;

		if (scene_id < 1) {
			return mSceneObject;
		}

		mSceneObject = new SceneObject();
		// complex_id is taken from the id itself; unlike the city and country loaders, this loader
		// reads no folder key.
		mSceneObject.complex_id = scene_id; // 设置各面板资源路径

		String cfgPath = DefinitionAdv.getScenePath(scene_id) + "index.xml";
		File f = new File(cfgPath);
		if (!f.exists()) {// Xml不存在
			return null;
		}
		MyApp.saveLog("loadSceneObject path=" + cfgPath, "Logsort.txt");
		// Used only for the elapsed-time log at the end.
		long timer1 = System.currentTimeMillis();
		InputStream isr = XMEnDecrypt.XMDecrypt(cfgPath);// 解密文件
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Document doc = null;
		try {
			// 解析xml
			factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			doc = builder.parse(isr);
			NodeList nodeList = doc.getElementsByTagName("root");
			// 遍历xml，读节点信息
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				NodeList nodeList2 = node.getChildNodes();
				for (int j = 0; j < nodeList2.getLength(); j++) {
					if (nodeList2.item(j).hasChildNodes()) {
						String key = nodeList2.item(j).getNodeName();
						String val = nodeList2.item(j).getTextContent();
						if (key.equalsIgnoreCase("name")) {
							mSceneObject.name = val;
						} else if (key.equalsIgnoreCase("irregular_range")) {
							int irregurlar_range = getIntVal(val);
							mSceneObject.setIrregular_range(irregurlar_range);
						} else if (key.equalsIgnoreCase("extended")) {
							int extended = getIntVal(val);
							mSceneObject.setExtended(extended);
						} else if (key.equalsIgnoreCase("name_en")) {
							mSceneObject.name_en = val;
						} else if (key.equalsIgnoreCase("thumb")) {
							mSceneObject.thumb_md5 = val;
						} else if (key.equalsIgnoreCase("tts")) {
							// The tts, scene_tts and note texts go through stringFilter, which
							// turns the line markers into CRLF and ends the text with one.
							mSceneObject.tts_desc = stringFilter(val);
						} else if (key.equalsIgnoreCase("scene_tts")) {
							mSceneObject.scene_tts = stringFilter(val); // 景区引导简介
						} else if (key.equalsIgnoreCase("note")) {
							mSceneObject.desc = stringFilter(val);
						} else if (key.equalsIgnoreCase("is_play")) {
							mSceneObject.is_play = getIntVal(val);
						} else if (key.equalsIgnoreCase("scroe")) {
							mSceneObject.score_value = getIntVal(val);
						} else if (key.equalsIgnoreCase("is_hot")) {
							mSceneObject.setIs_hot(getIntVal(val));
						} else if (key.equalsIgnoreCase("spotNum")) {
							mSceneObject.spot_num = getIntVal(val);
						} else if (key.equalsIgnoreCase("link_data_type_id")) {
							mSceneObject.link_data_type_id = getIntVal(val);
						} else if (key.equalsIgnoreCase("audio")) {
							mSceneObject.is_audio = getIntVal(val);
						} else if (key.equalsIgnoreCase("scene_audio")) {
							mSceneObject.scene_audio = getIntVal(val);
						} else if (key.equalsIgnoreCase("audio_md5")) {
							mSceneObject.audio_md5 = val;
						} else if (key.equalsIgnoreCase("speak")) {
							mSceneObject.setTourSpeaker(val);
						} else if (key.equalsIgnoreCase("scene_audio_md5")) {
							mSceneObject.scene_audio_md5 = val;
						} else if (key.equalsIgnoreCase("longitude")) {
							mSceneObject.longitude = getDoubleVal(val);
						} else if (key.equalsIgnoreCase("latitude")) {
							mSceneObject.latitude = getDoubleVal(val);
						} else if (key.equalsIgnoreCase("radius")) {
							mSceneObject.setRadius((int) getDoubleVal(val));
						} else if (key.equalsIgnoreCase("minLat")) {
							mSceneObject.minLat = getDoubleVal(val);
						} else if (key.equalsIgnoreCase("maxLat")) {
							mSceneObject.maxLat = getDoubleVal(val);
						} else if (key.equalsIgnoreCase("minLng")) {
							mSceneObject.minLng = getDoubleVal(val);
						} else if (key.equalsIgnoreCase("maxLng")) {
							mSceneObject.maxLng = getDoubleVal(val);
						} else if (key.equalsIgnoreCase("parent_id")) {
							mSceneObject.setParentId(getIntVal(val));
						} else if (key.equalsIgnoreCase("parent_type")) {
							mSceneObject.setParentType(getIntVal(val));
						} else if (key.equalsIgnoreCase("guide_num")) {
							mSceneObject.guide_num = getIntVal(val);
						} else if (key.equalsIgnoreCase("maxz")) {
							float maxz = (float) getDoubleVal(val);
							mSceneObject.maxZoom = maxz;
						} else if (key.equalsIgnoreCase("minz")) {
							float minz = (float) getDoubleVal(val);
							mSceneObject.minZoom = minz;
						} else if (key.equalsIgnoreCase("audio_head")) {
							mSceneObject.audio_head = getIntVal(val); // 语言音色
						} else if (key.equalsIgnoreCase("complex_num")) {
							mSceneObject.complex_num = getIntVal(val); // 图文数量
						} else if (key.equalsIgnoreCase("complex_total")) {
							mSceneObject.complex_num_total = getIntVal(val);
						} else if (key.equalsIgnoreCase("audio_num")) {
							mSceneObject.setTrueVoiceNum(getIntVal(val));
						} else if (key.equalsIgnoreCase("line_num")) {
							mSceneObject.line_num = getIntVal(val); // 路线数量
						} else if (key.equalsIgnoreCase("alen")) {
							// 读取语音时长
							mSceneObject.audio_duration = getIntVal(val);
							TourDataTool.addTrueVoiceDuration(mSceneObject
									.getAudioPath(),
									mSceneObject.audio_duration);
						} else if (key.equalsIgnoreCase("alen2")) {
							// 读取景区语音时长
							mSceneObject.scene_audio_duration = getIntVal(val);
							// alen2 is the scene track's duration and is registered under
							// getAudioPath_Scene, while alen goes under getAudioPath.
							TourDataTool.addTrueVoiceDuration(mSceneObject
									.getAudioPath_Scene(),
									mSceneObject.scene_audio_duration);
						}
					}
				}
			}

			MyApp.saveLog("loadSceneObject mSceneObject.complex_num="
					+ mSceneObject.complex_num, "Logsort.txt");
			if (mSceneObject.complex_num > 0) { // 加载图文列表信息
				String complexPath = DefinitionAdv.getScenePath(scene_id)
						+ "/complex.xml";
				MyApp.saveLog("loadSceneObject complexPath=" + complexPath,
						"Logsort.txt");

				mSceneObject.complexList.addAll(
						loadComplexList(complexPath));
				MyApp.saveLog("loadSceneObject mSceneObject.complexList="
						+ mSceneObject.complexList.size(), "Logsort.txt");
			}

			// setImages replaces the image list, whereas the other lists are appended to.
			mSceneObject.setImages(getXmlTagList(doc, "image")); // 图片
			mSceneObject.paramList.addAll(getXmlTagList(doc, "note")); // 属性
			List<SubObject> subObjectListTmp = readSubObject(doc, "id",
					2, mSceneObject.getId(),
					mSceneObject.getTourType());
			mSceneObject.subObjectList.addAll(subObjectListTmp);
			List<SpotTypeClass> typeListTemp = readSpotTypeClass(doc, "t");
			mSceneObject.setSpotTypeList(typeListTemp);

			mSceneObject.hotSpotList.addAll(readHotSpot(doc, "Spot")); // 兴趣点
			mSceneObject.refList.addAll(readRefObject(doc, "url")); // 路书
			for (int i = 0; i < mSceneObject.subObjectList.size(); i++) {
				SubObject subObj = mSceneObject.subObjectList.get(i); // 独立计算子对象层级
				// As in loadCityObject, each child starts with the scene's max zoom as its min
				// zoom.
				subObj.minZoom = mSceneObject.maxZoom;
				subObj.reloadMaxZoom();
			}

			mSceneObject.initSpotData();

			// 读取推荐路线
			String route_file_path = DefinitionAdv.getScenePath(scene_id)
					+ "route.txt";
			if (new File(route_file_path).exists()) {
				Log.e("RouteLine", "景区推荐路线：" + route_file_path);
				List<Route> list = FileHandler
						.parseRoutesInfoNew(route_file_path);
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						Log.e("RouteLine",
								"读取景区推荐路线：" + list.get(i).getName());
						list.get(i).setId(mSceneObject.getTourId());
						list.get(i).setMinZoom(mSceneObject.getMinZoom());
					}
					mSceneObject.setRouteList(list);
				}
			}
			// Only a cached zoom is applied; scenes have no default level.
			float zoom = (float) MapZoomCache.getInstance().getZoom(
					mSceneObject.getTourId());
			if (zoom != -1) {
				MyApp.saveLog("景区 " + mSceneObject.getTourName()
						+ "  读取缓存计算层级 " + zoom, "amap.log");
				mSceneObject.resetMaxZoom(zoom);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		SubObject subObj = TourDataTool.getSubObjectForId(mSceneObject
				.getTourId());
		if (subObj != null) {
			mSceneObject.minZoom = subObj.minZoom; // 采用子对象的缩放级别
		}

		int currentId = mSceneObject.getId();
		// Unlike the city and country loaders, the main-item check uses the scene's own tour type.
		int currentType = mSceneObject.getTourType();
		int main_id = GlobalParam.getInstance()
				.getAppMainSceneId();
		int main_type = GlobalParam.getInstance()
				.getAppMainSceneType();
		if (currentId == main_id && currentType == main_type) { // 景区主景区
			mSceneObject.minZoom = 0;
		}
		// The scene is cached only after every zoom adjustment above.
		TourDataTool.addTourData(8, mSceneObject);
		long timer2 = System.currentTimeMillis();
		Log.e("zzy", "loadSceneObject2： " + scene_id + " stop timer " + timer2
				+ " =  " + (timer2 - timer1));

		// The broadcast carries the scene's getTourName() under the DataLoadName extra.
		Intent mIntent = new Intent(DataLoadAction);
		mIntent.putExtra(DataLoadName, mSceneObject.getTourName());
		MyApp.getInstance().sendBroadcast(mIntent);

		FenceTool.sceneLoadFinish(mSceneObject);
		return mSceneObject;
	}

	// 读取景点列表
	public static List<SpotPlace> loadSpotList(final String path) {
		// Parses the Spot elements of a spot list file into summary SpotPlace objects. A spot
		// already cached with tour type 3 is reused in place of the new parse; otherwise the new
		// one is marked isDelayedLoad, which startDataLoad uses to decide on a full reload later.
		// Debug objects are kept only while debug status is on. A missing file yields an empty
		// list, and a parse error returns the spots collected before it.
		List<SpotPlace> list = new ArrayList<SpotPlace>();
		File f = new File(path);
		if (f.exists() && f.isFile()) { // 判断是否存在此文件
			try {
				InputStream isr = XMEnDecrypt.XMDecrypt(path);
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = dbf.newDocumentBuilder();
				Document doc = builder.parse(isr);
				// Each Spot element's child elements carry the fields; maxz is matched but ignored
				// for list entries.
				NodeList nodeList = doc.getElementsByTagName("Spot");
				for (int i = 0; i < nodeList.getLength(); i++) { // 遍历景点信息
					Node node = nodeList.item(i);
					NodeList nodeList_sub = node.getChildNodes();
					SpotPlace bean = new SpotPlace();
					for (int j = 0; j < nodeList_sub.getLength(); j++) {
						if (nodeList_sub.item(j).hasChildNodes()) {
							String key = nodeList_sub.item(j).getNodeName();
							String val = nodeList_sub.item(j).getTextContent();
							if (key.equalsIgnoreCase("name")) {
								bean.name = val;
							} else if (key.equalsIgnoreCase("name_en")) {
								bean.name_en = val;
							} else if (key.equalsIgnoreCase("folder")) {
								bean.complex_id = getIntVal(val);
							} else if (key.equalsIgnoreCase("longitude")) {
								bean.longitude = getDoubleVal(val);
							} else if (key.equalsIgnoreCase("latitude")) {
								bean.latitude = getDoubleVal(val);
							} else if (key.equalsIgnoreCase("radius")) {
								bean.setTourRadius(getDoubleVal(val));
							} else if (key.equalsIgnoreCase("type")) {
								bean.tour_data_type = getIntVal(val);
							} else if (key.equalsIgnoreCase("scroe")) {
								bean.score_value = getIntVal(val);
							} else if (key.equalsIgnoreCase("is_play")) {
								bean.is_play = getIntVal(val);
							} else if (key.equalsIgnoreCase("audio")) {
								bean.is_audio = getIntVal(val);
							} else if (key.equalsIgnoreCase("speak")) {
								bean.setTourSpeaker(val);
							} else if (key.equalsIgnoreCase("audio_md5")) {
								bean.audio_md5 = val;
							} else if (key.equalsIgnoreCase("thumb")) {
								bean.thumb_md5 = val;
							}  else if (key.equalsIgnoreCase("text")) {
								bean.setWithtext(val);
							} else if (key.equalsIgnoreCase("parent_id")) {
								bean.setParentId(getIntVal(val));
							} else if (key.equalsIgnoreCase("parent_type")) {
								bean.setParentType(getIntVal(val));
							} else if (key.equalsIgnoreCase("guide_num")) { // 属性
								bean.guide_num = getIntVal(val);
							} else if (key.equalsIgnoreCase("desc")) {
								bean.desc = val;
								bean.sub_desc = val;
								MyApp.saveLog("景点 " + bean.name
										+ "  nodeValue= " + val,
										"loadSpotList.log");
							} else if (key.equalsIgnoreCase("maxz")) {
								// 景点列表不读取maxz
							} else if (key.equalsIgnoreCase("minz")) {
								float minz = (float) getDoubleVal(val);
								bean.minZoom = minz;
							} else if (key.equalsIgnoreCase("level")) {
								float level = (float) getDoubleVal(val);
								bean.mapLevel = level;
							} else if (key.equalsIgnoreCase("audio_head")) {
								bean.audio_head = getIntVal(val); // 语言音色
							} else if (key.equalsIgnoreCase("complex_num")) {
								bean.complex_num = getIntVal(val); // 图文数量
							} else if (key.equalsIgnoreCase("complex_total")) {
								bean.complex_num_total = getIntVal(val); // 图文数量
							} else if (key.equalsIgnoreCase("alen")) {
								// 读取语音时长
								bean.audio_duration = getIntVal(val);
								TourDataTool.addTrueVoiceDuration(
										bean.getAudioPath(),
										bean.audio_duration);
							}
						}
					}
					// Reusing the cached spot means its existing values win over the freshly
					// parsed summary, whether it was fully loaded or not.
					ITourData oldSpotData = TourDataTool.getTourDataForId(
							TourDataTool.allSpotCacheList, bean.getTourId());
					if (oldSpotData != null && oldSpotData.getTourType() == 3) {
						bean = ((SpotPlace) oldSpotData);
					} else {
						bean.isDelayedLoad = true; // 首次设置为不完整
					}

					// Logs the data type for this single id and has no effect on the result.
					if (bean.getId() == 5564) {
						int dType = bean.getTourDataType();
						Log.e("dType", "dType=" + dType);
					}
					// A cached zoom sets the spot's min zoom here, whereas the area loaders pass
					// it to resetMaxZoom.
					float zoom = (float) MapZoomCache.getInstance().getZoom(
							bean.getTourId());
					if (zoom != -1) {
						MyApp.saveLog("景点 " + bean.getTourName()
								+ "  读取缓存计算层级 " + zoom, "amap.log");
						bean.minZoom = zoom;
					}
					// Spots flagged by isDebugObject with kind 1 are cached and listed only while
					// DefinitionAdv's debug status is on.
					if (DefinitionAdv.isDebugObject(bean.getId(), 1)) {
						if (DefinitionAdv.getDebugStatus()) {
							TourDataTool.addTourData(8, bean); // 加入数据集合
							list.add(bean);
						}
					} else {
						TourDataTool.addTourData(8, bean);
						list.add(bean);
					}
					MyApp.saveLog("2 景点 " + bean.name
							+ "  spotPlace.desc= " + bean.desc,
							"loadSpotList.log");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 1.读取文件信息 2.建立景点对象并赋值 4.缓存
	 * 
	 * @param spot_id
	 * @return
	 */
	public static SpotPlace loadSpotPlace(final int spot_id) {
		// Reads a spot's full index.xml into a new SpotPlace, adds complex.xml items when
		// complex_num is above 0, plus references and notes, clears isDelayedLoad and caches the
		// spot under key 8. Returns null for ids below 1 or when the file is missing; after a
		// parse error the partial spot is still cached and returned.
		SpotPlace bean = null;
		if (spot_id < 1) {
			return bean;
		}

		// getSpotPath takes the id as a string, and index.xml is appended directly to the result.
		String path = DefinitionAdv.getSpotPath(spot_id + "") + "index.xml";
		Log.e("zhouxi", " loadSpotPlace spot_id = " + spot_id);
		Log.e("zhouxi", " loadSpotPlace path = " + path);
		File f = new File(path);
		if (f.exists() && f.isFile()) { // 判断是否存在此文件
			try {
				bean = new SpotPlace();
				InputStream isr = XMEnDecrypt.XMDecrypt(path);
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = dbf.newDocumentBuilder();
				Document doc = builder.parse(isr);
				NodeList nodeList = doc.getElementsByTagName("root");
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node node = nodeList.item(i);
					NodeList nodeList_sub = node.getChildNodes();
					for (int j = 0; j < nodeList_sub.getLength(); j++) {
						if (nodeList_sub.item(j).hasChildNodes()) {
							String key = nodeList_sub.item(j).getNodeName();
							String val = nodeList_sub.item(j).getTextContent();
							if (key.equalsIgnoreCase("name")) {
								bean.name = val;
							} else if (key.equalsIgnoreCase("name_en")) {
								bean.name_en = val;
							} else if (key.equalsIgnoreCase("folder")) {
								bean.complex_id = getIntVal(val);
							} else if (key.equalsIgnoreCase("longitude")) {
								bean.longitude = getDoubleVal(val);
							} else if (key.equalsIgnoreCase("latitude")) {
								bean.latitude = getDoubleVal(val);
							} else if (key.equalsIgnoreCase("radius")) {
								bean.setTourRadius(getDoubleVal(val));
							} else if (key.equalsIgnoreCase("type")) {
								bean.tour_data_type = getIntVal(val);
							} else if (key.equalsIgnoreCase("scroe")) {
								bean.score_value = getIntVal(val);
							} else if (key.equalsIgnoreCase("is_play")) {
								bean.is_play = getIntVal(val);
							} else if (key.equalsIgnoreCase("audio")) {
								bean.is_audio = getIntVal(val);
							} else if (key.equalsIgnoreCase("audio_md5")) {
								bean.audio_md5 = val;
							} else if (key.equalsIgnoreCase("speak")) {
								bean.setTourSpeaker(val);
							} else if (key.equalsIgnoreCase("index")) {
								// Here the thumbnail md5 comes from the index key, while
								// loadSpotList reads it from thumb.
								bean.thumb_md5 = val;
							} else if (key.equalsIgnoreCase("text")) {
								bean.setWithtext(val);
							} else if (key.equalsIgnoreCase("parent_id")) {
								bean.setParentId(getIntVal(val));
							} else if (key.equalsIgnoreCase("parent_type")) {
								bean.setParentType(getIntVal(val));
							} else if (key.equalsIgnoreCase("guide_num")) {
								bean.guide_num = getIntVal(val);
							} else if (key.equalsIgnoreCase("desc")) {
								bean.desc = val;
							} else if (key.equalsIgnoreCase("maxz")) {
								float maxz = (float) getDoubleVal(val);
								bean.maxZoom = maxz;
							} else if (key.equalsIgnoreCase("minz")) {
								float minz = (float) getDoubleVal(val);
								bean.minZoom = minz;
							} else if (key.equalsIgnoreCase("level")) {
								float level = (float) getDoubleVal(val);
								bean.mapLevel = level;
							} else if (key.equalsIgnoreCase("audio_head")) {
								bean.audio_head = getIntVal(val); // 语言音色
							} else if (key.equalsIgnoreCase("complex_num")) {
								bean.complex_num = getIntVal(val); // 图文数量
							} else if (key.equalsIgnoreCase("complex_total")) {
								bean.complex_num_total = getIntVal(val); // 图文数量
							} else if (key.equalsIgnoreCase("alen")) {
								// 读取语音时长
								bean.audio_duration = getIntVal(val);
								TourDataTool.addTrueVoiceDuration(
										bean.getAudioPath(),
										bean.audio_duration);
							}
						}
					}
				}

				// Replaces any folder value parsed above, so the spot id serves as its complex id.
				bean.complex_id = spot_id; // 获取所属图文ID
				
				if (spot_id == 5564) {
					int dType = bean.getTourDataType();
					Log.e("dType", "dType=" + dType);
				}
				// 获取补充内容 --S
				if (bean.complex_num > 0) { // 加载图文列表信息
					String path2 = DefinitionAdv.getSpotPath(spot_id + "")
							+ "complex.xml";
					bean.complexList.addAll(loadComplexList(path2));
				}
				// Reached only when parsing got this far; after this, startDataLoad treats the
				// spot as loaded.
				bean.isDelayedLoad = false; // 数据已完整加载
				bean.refList.addAll(readRefObject(doc, "url")); // 路书
				bean.paramList.addAll(getXmlTagList(doc, "note")); // 属性
				// 获取补充内容 --E
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (bean != null) {
			Log.e("zhouxi4", bean.getTourName() + "初始化完毕");
			TourDataTool.addTourData(8, bean);
		}
		return bean;
	}

	// 读取语音列表信息
	static public List<GuideObject> loadGuide(int id, int type, int dataType) {
		// Reads a guide JSON file located by DataDownTool.getDataDownPath for this id, type and
		// data type. The expected shape is an array of objects, each with a name and a sub array
		// of title and desc pairs; groups left with no pairs are dropped. A read failure leaves an
		// empty string, which fails JSON parsing and gives an empty list. A JSONException stops
		// parsing and returns the groups built before it.
		Log.e("zhouxi", "loadGuide:" + id + "," + type);
		List<GuideObject> guideObjects = new ArrayList<GuideObject>();
		String filePath = DataDownTool.getDataDownPath(id, type, dataType);
		File file = new File(filePath);

		if (file.exists() && file.isFile()) {
			Log.e("zhouxi", "file:" + file.toString());
			InputStream inputStream = XMEnDecrypt.XMDecrypt(file.toString());
			String result = "";
			try {
				result = ConnectServerObject.readInputStream(inputStream);

			} catch (Exception e) {

				e.printStackTrace();
			}
			try {
				JSONArray ary = new JSONArray(result);

				for (int i = 0; i < ary.length(); i++) {
					JSONObject itemObject = ary.getJSONObject(i);

					String name = itemObject.getString("name");
					JSONArray array = itemObject.getJSONArray("sub");
					List<Map<String, String>> sub = new ArrayList<Map<String, String>>();
					if (name != null && array != null) {
						for (int j = 0; j < array.length(); j++) {
							Map<String, String> map = new HashMap<String, String>();
							JSONObject itemObj = array.getJSONObject(j);
							String itemTitle = itemObj.getString("title");
							String itemDesc = itemObj.getString("desc");
							if (itemTitle != null && itemDesc != null) {
								map.put("title", itemTitle);
								map.put("desc", itemDesc);
								sub.add(map);
							}
						}
					}

					// A group is kept only with a name and at least one title/desc pair.
					if (name != null && sub.size() > 0) {
						GuideObject tg = new GuideObject(name, sub);
						guideObjects.add(tg);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return guideObjects;
	}

	/**
	 * 获取最终生成的html路径
	 * 
	 * @param mTraceLine
	 * @return
	 */
	public static String getFullTraceHtmlMode(TraceLine mTraceLine) {
		// Returns the path of the trace line's main HTML page and creates it from share.html when
		// the file is absent. It first builds the foot page through getFullTraceFootHtmlMode,
		// whose result is not checked here. Returns null for a null line or when creation fails;
		// an existing file is returned without being rebuilt.
		if (mTraceLine == null) {
			return null;
		}
		getFullTraceFootHtmlMode(mTraceLine);
		String mFullTrace = mTraceLine.getTraceLineHtmlPath();

		if (mFullTrace != null) {
			if (new File(mFullTrace).exists()) {
				Log.e("getGuideHtmlMode", "模板已存在 ..." + mFullTrace);
			} else {
				if (createFullTraceHtmlMode(mTraceLine, mFullTrace)) { // 创建完成
				} else {
					return null;
				}
			}
		}
		return mFullTrace;
	}

	/**
	 * 获取最终生成的html路径
	 * 
	 * @param mTraceLine
	 * @return
	 */
	public static String getFullTraceFootHtmlMode(TraceLine mTraceLine) {
		// Same pattern for the foot page: it returns the path if the file exists, and otherwise
		// builds the page from foot.html, returning null on failure, which includes lines that are
		// not guides.
		Log.e("getGuideHtmlMode", "getFullTraceFootHtmlMode ...");
		if (mTraceLine == null) {
			return null;
		}
		String mFullTrace = mTraceLine.getTraceLineFootHtmlPath();
		Log.e("getGuideHtmlMode", "getFullTraceFootHtmlMode  " + mFullTrace);
		if (mFullTrace != null) {
			if (new File(mFullTrace).exists()) {
				Log.e("getGuideHtmlMode",
						"getFullTraceFootHtmlMode 模板已存在 ..." + mFullTrace);
			} else {
				if (createFullTraceFootHtmlMode(mTraceLine, mFullTrace)) { // 创建完成
				} else {
					return null;
				}
			}
		}
		return mFullTrace;
	}

	/**
	 * 生成路线页面
	 * 
	 * @param mTraceLine
	 * @param savePath
	 * @return
	 */
	public static boolean createFullTraceHtmlMode(TraceLine mTraceLine,
			String savePath) {
		// Fills share.html from AUDIOTOUR_PATH with the trace line's actions, title, user, totals,
		// cover and icon. It deletes any old file at savePath and writes the result as UTF-8.
		// Returns false when the template is missing, the line is null, or replacing or writing
		// throws.
		String filePath = DefinitionAdv.AUDIOTOUR_PATH + "share.html";
		File fi = new File(filePath);
		if (fi.exists()) {
			if (mTraceLine != null) {
				Log.e("getGuideHtmlMode", "createFullTraceHtmlMode 开始读取模板 ...");
				String fileContext = FileHandler.readAllFile(filePath);
				String MapImage = "";
				String Fxul = "fxul3";
				String Bottom = "";
				String UL = "";
				String UL2 = "";
				// Guide lines add the bottom bar markup and list wrappers and use class fxul2;
				// other lines keep fxul3 and empty wrappers.
				if (mTraceLine.IsGuide()) {
					Bottom = "<div id='bottom'><span class='icon17'><a href='javascript:void(0)' class='hddb'></a><a href='javascript:void(0)' class='hddb2'></a></span></div>";
					UL = "<ul><li>";
					UL2 = "<span class='fxicon'></span></li></ul>";
					Fxul = "fxul2";
				}

				// A line without a cover uses the relative path to cover2.jpg.
				String coverString = mTraceLine.getCoverPath();
				if (coverString == null) {
					coverString = "../../../images/cover2.jpg";
				}

				String UserIconName = "../../../images/head.jpg";
				String UIN = mTraceLine.getFrontIconPath();
				// The user's icon name is used only if a file exists at getFrontIconPath.
				if (new File(UIN).exists()) {
					UserIconName = mTraceLine.getFrontIconName();
				}

				StringBuffer MapJs = new StringBuffer();
				StringBuffer contextString = new StringBuffer();
				List<TraceAction> list = mTraceLine.actionList;

				// The script starts with an apList array and a clearApList function that pauses
				// currentAp; each action then appends its own script along with its index.
				MapJs.append("var apList = [];var currentAp;function clearApList(){if (currentAp != undefined ) {currentAp.pause(); }}");
				Log.e("getGuideHtmlMode", "createFullTraceHtmlMode list.size()="
						+ list.size());
				for (int i = 0; i < list.size(); i++) {
					TraceAction go = list.get(i);
					contextString.append(go.getToHtml(
							mTraceLine.getTraceLineMd5(),
							mTraceLine.IsGuide()));
					MapJs.append(go.getJsToHtml(mTraceLine.getTraceLineMd5(), i));
				}
				// Distance and time totals are reset after the actions are rendered and before
				// they are read below.
				mTraceLine.resetLineDist();
				mTraceLine.resetLineSumTimer();

				String SumDist = "";
				// For example, a total distance of 1500 gives the total mileage label followed by
				// FormatDistance(1500).
				if (mTraceLine.getSumDist() > 0) {
					SumDist = MyApp
							.getInstance()
							.getApplicationContext()
							.getResources()
							.getString(R.string.tv_total_mileage)
							+ FormatDistance(mTraceLine.getSumDist()); // 全程里程
				}

				String SumTimer = "";
				// Time is shown only above 9 seconds. getSumTimer is in milliseconds and is passed
				// to FormatDuration_foot as whole seconds.
				if (mTraceLine.getSumTimer() > 9 * 1000L) {
					SumTimer = MyApp
							.getInstance()
							.getApplicationContext()
							.getResources()
							.getString(R.string.tv_total_time)
							+ FormatDuration_foot((int) (mTraceLine
									.getSumTimer() / 1000L)); // 全程时间
				}

				try {
					fileContext = fileContext.replace("#*#Context",
							contextString.toString());
					fileContext = fileContext.replace("#*#fxul", Fxul);
					fileContext = fileContext.replace("#*#TraceName",
							mTraceLine.getLineTitle());
					fileContext = fileContext.replace("#*#UserName",
							mTraceLine.userName);
					fileContext = fileContext.replace("#*#SumDist", SumDist);
					fileContext = fileContext
							.replace("#*#SumTimer", SumTimer);
					fileContext = fileContext.replace("#*#MapImage",
							MapImage);
					fileContext = fileContext.replace("#*#JS",
							MapJs.toString());
					fileContext = fileContext.replace("#*#cover",
							coverString);
					fileContext = fileContext.replace("#*#UserIconName",
							UserIconName);

					// UL2 must be replaced before UL, because #*#UL is a prefix of #*#UL2; the
					// other order would leave a stray 2 after the UL text wherever #*#UL2 stood.
					fileContext = fileContext.replace("#*#UL2", UL2);
					fileContext = fileContext.replace("#*#UL", UL);
					fileContext = fileContext.replace("#*#Bottom", Bottom);

					if (new File(savePath).exists()) { // 先删除已存在的文件
						new File(savePath).delete();
					}
					GlobalParam.WriteFileForUtf_8(fileContext, savePath);
					return true;
				} catch (Exception e) {
					Log.e("getGuideHtmlMode", "错误:  " + e.getMessage());
				}
			}
		}
		return false;
	}

	/**
	 * 生成路线页面
	 * 
	 * @param mTraceLine
	 * @param savePath
	 * @return
	 */
	public static boolean createFullTraceFootHtmlMode(TraceLine mTraceLine,
			String savePath) {
		String filePath = DefinitionAdv.AUDIOTOUR_PATH + "foot.html";
		File fi = new File(filePath);
		if (fi.exists()) {
			if (mTraceLine != null) {
				Log.e("getGuideHtmlMode", "开始读取模板 ...");
				String fileContext = FileHandler.readAllFile(filePath);
				// The foot page is written only for guide lines, and the #8818# placeholder
				// receives getHtmlOfflineJs().
				if (mTraceLine.IsGuide()) {
					try {
						fileContext = fileContext.replace("#8818#",
								mTraceLine.getHtmlOfflineJs()); // 添加离线样式
						if (new File(savePath).exists()) { // 先删除已存在的文件
							new File(savePath).delete();
						}
						GlobalParam.WriteFileForUtf_8(fileContext, savePath);
						return true;
					} catch (Exception e) {
						Log.e("getGuideHtmlMode", "错误:  " + e.getMessage());
					}
				} else {
					Log.e("getGuideHtmlMode", "mTraceLine.IsGuide() = false ");
				}

			}
		}
		return false;
	}

	/**
	 * 获取最终生成的Guide.html路径
	 * 
	 * @param guideInfoObjects
	 * @param city_id
	 * @param city_type
	 * @return
	 */
	public static String getFullGuideHtmlMode(
			List<GuideInfoObject> guideInfoObjects, final int city_id,
			int city_type) {
		// Returns the path of guide.html in the folder from getFullGuideModeHomeFolder, building
		// it from guideInfoObjects only when the file does not exist yet. An existing file is
		// returned as is, even if the list has changed. Returns null for a null list or a failed
		// build.
		Log.e("getGuideHtmlMode", "start...");
		if (guideInfoObjects == null) {
			return null;
		}

		String rootPath = DefinitionAdv.getFullGuideModeHomeFolder(city_id,
				city_type) + "guide.html";
		if (rootPath != null) {
			if (new File(rootPath).exists()) {
				Log.e("getGuideHtmlMode", "模板已存在 ..." + rootPath);

			} else {
				if (createFullGuideHtmlMode(guideInfoObjects, rootPath)) { // 创建完成

				} else {
					return null;
				}
			}
		}
		return rootPath;
	}

	/**
	 * 生成导游页面
	 * 
	 * @param guideInfoObjects
	 * @param savePath
	 * @return
	 */
	public static boolean createFullGuideHtmlMode(
			List<GuideInfoObject> guideInfoObjects, String savePath) {
		// Fills the index.html template: each guide group adds a tab and a content block tagged
		// with its list index, placed at #*#Tab and #*#Context. Any old file is then deleted and
		// the page is written as UTF-8.
		String filePath = DefinitionAdv.AUDIOTOUR_PATH + "index.html";
		Log.e("getGuideHtmlMode", "createGuideHtmlMode ..." + filePath
				+ " savePath " + savePath);
		if (guideInfoObjects != null) {
			Log.e("getGuideHtmlMode",
					"list.size() = " + guideInfoObjects.size());
		}
		File fi = new File(filePath);
		if (fi.exists() && guideInfoObjects != null) {
			Log.e("getGuideHtmlMode", "开始读取模板 ...");
			String fileContext = FileHandler.readAllFile(filePath);
			StringBuffer tabString = new StringBuffer();
			StringBuffer contextString = new StringBuffer();
			for (int i = 0; i < guideInfoObjects.size(); i++) {
				GuideInfoObject go = guideInfoObjects.get(i);
				tabString.append(go.getToTabHtml(i));
				contextString.append(go.getToHtml(i));
			}
			try {
				fileContext = fileContext.replace("#*#Context",
						contextString.toString());
				fileContext = fileContext.replace("#*#Tab", tabString.toString());

				if (new File(savePath).exists()) { // 先删除已存在的文件
					new File(savePath).delete();
				}
				Log.e("getGuideHtmlMode", "createGuideHtmlMode 写入..."
						+ savePath);
				GlobalParam.WriteFileForUtf_8(fileContext, savePath);
				return true;
			} catch (Exception e) {
				Log.e("getGuideHtmlMode", "错误:  " + e.getMessage());
			}
		}
		return false;
	}

	/**
	 * 加载导游数据
	 * 
	 * @return 导游数据集合
	 */
	static public List<GuideInfoObject> getGuideInfoObject(int city_type,
			int city_id) {
		// Reads the JSON in guide.xml for a city (type 0), country (1), scene (2) or spot (3) into
		// GuideInfoObject groups; other types return an empty list. Guides within a group are
		// sorted by sort_id, and the groups are sorted by type_id. A missing or unreadable file
		// gives an empty list.
		Log.e("getGuideInfoObject", "getGuideInfoObject:加载导游" + city_type + ","
				+ city_id);
		List<GuideInfoObject> guideInfoObjects = new ArrayList<GuideInfoObject>();

		String directoryPath = null;
		if (city_type == 0) {
			directoryPath = DefinitionAdv.getCityPath(city_id)
					+ "guide.xml";
		} else if (city_type == 2) {
			directoryPath = DefinitionAdv.getScenePath(city_id)
					+ "guide.xml";
		} else if (city_type == 3) {
			directoryPath = DefinitionAdv.getSpotPath(city_id + "") + "guide.xml";
		} else if (city_type == 1) {
			directoryPath = DefinitionAdv.getCountryPath(city_id)
					+ "guide.xml";
		}
		if (directoryPath == null) {
			return guideInfoObjects;
		}
		Log.e("getGuideInfoObject", "path:" + directoryPath);
		File file = new File(directoryPath);
		String rawData = null;
		if (file.exists() && file.isFile()) {
			try {
				// The file stream is wrapped by XMDecrypt and read into a single string.
				InputStream inputStream = new FileInputStream(file);
				inputStream = XMEnDecrypt.XMDecrypt(inputStream);

				rawData = ConnectServerObject.readInputStream(inputStream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (rawData != null) {
				try {
					JSONArray jsonArray = new JSONArray(rawData);
					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject jsonObject = jsonArray.getJSONObject(i);

						// Text fields pass through JsonTextProcess.specialCharParse before use.
						String title = JsonTextProcess.specialCharParse(jsonObject
								.getString("title"));
						int type_id = jsonObject.getInt("type_id");
						String Info_url = JsonTextProcess.specialCharParse(jsonObject
								.getString("url"));

						List<com.alnora.gzhgspb.total.model.GuideObject> guideArray = new ArrayList<com.alnora.gzhgspb.total.model.GuideObject>(); // 景区列表
						JSONArray array = jsonObject.getJSONArray("guide");
						for (int j = 0; j < array.length(); j++) {

							JSONObject itemObject = array.getJSONObject(j);
							String name = JsonTextProcess.specialCharParse(itemObject
									.getString("name"));
							int sort_id = itemObject.getInt("sort_id");
							String item_url = JsonTextProcess.specialCharParse(itemObject
									.getString("url"));

							List<Sub> subList = new ArrayList<Sub>(); // 景点列表
							JSONArray subArray = itemObject.getJSONArray("sub");
							for (int k = 0; k < subArray.length(); k++) {
								JSONObject itemObjectK = subArray
										.getJSONObject(k);

								String subTtitle = JsonTextProcess.specialCharParse(itemObjectK
										.getString("title"));
								String subDesc = JsonTextProcess.specialCharParse(itemObjectK
										.getString("desc"));
								if (subTtitle != null && subDesc != null) {
									Sub sub = new Sub(subTtitle, subDesc);
									subList.add(sub);
								}

							}
							// A guide with a name and url is kept even when its sub list is empty.
							if (name != null && item_url != null && subList != null) {
								com.alnora.gzhgspb.total.model.GuideObject jsonGuideObject = new com.alnora.gzhgspb.total.model.GuideObject(
										name, sort_id, item_url, subList);
								guideArray.add(jsonGuideObject);
							}

						}

						// Collections.sort is stable, so guides with equal sort_id keep their file
						// order.
						Collections
								.sort(guideArray,
										new Comparator<com.alnora.gzhgspb.total.model.GuideObject>() {
											@Override
											public int compare(
													com.alnora.gzhgspb.total.model.GuideObject lhs,
													com.alnora.gzhgspb.total.model.GuideObject rhs) {
												Integer lhsInteger = lhs
														.getSort_id();
												Integer rhsInteger = rhs
														.getSort_id();
												return lhsInteger
														.compareTo(rhsInteger);
											}
										});
						if (title != null && Info_url != null && guideArray != null) {
							GuideInfoObject infoGuideObject = new GuideInfoObject(
									title, type_id, Info_url, guideArray);
							guideInfoObjects.add(infoGuideObject);
						}
					}
					// Groups are sorted by type_id. A JSONException before this point skips the
					// sort and returns the groups collected so far, unsorted.
					Collections.sort(guideInfoObjects,
							new Comparator<GuideInfoObject>() {
								@Override
								public int compare(GuideInfoObject lhs,
										GuideInfoObject rhs) {
									Integer lhsInteger = lhs.getType_id();
									Integer rhsInteger = rhs.getType_id();
									return lhsInteger.compareTo(rhsInteger);
								}
							});
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		}
		return guideInfoObjects;

	}

	/**
	 * Turns both line-break markers, #*# and *=*, into CRLF, trims the ends and appends one CRLF;
	 * for example, " a#*#b " becomes a, CRLF, b, CRLF. str must be non-null.
	 */
	public static String stringFilter(String str) {
		String strNew = str.replace("#*#", "\r\n");
		strNew = strNew.replace("*=*", "\r\n");
		strNew = strNew.trim() + "\r\n";
		return strNew;
	}

	// 获取文档中指定标签的全部值
	public static List<String> getXmlTagList(Document doc, String tag) {
		// Collects the first child's node value of each element with the tag, in document order;
		// for a text-only element that value is its text. An element with no children throws
		// NullPointerException, which is not caught here, so the calling loader's try ends the
		// rest of its parsing.
		List<String> list = new ArrayList<String>();
		if (doc != null) {
			NodeList nodeList = doc.getElementsByTagName(tag);
			for (int i = 0; i < nodeList.getLength(); i++) { // 遍历
				String strVal = nodeList.item(i).getFirstChild().getNodeValue();
				list.add(strVal);
			}
		}
		return list;
	}

	// 获取节点下全部子节点的值
	public static List<String> getXmlTagList(Node node) {
		// Single-node variant: takes the first-child value of each child that has children,
		// skipping whitespace text nodes and empty elements.
		List<String> list = new ArrayList<String>();
		if (node != null) {
			NodeList nodeList = node.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) { // 遍历
				if (nodeList.item(i).hasChildNodes()) {
					String strVal = nodeList.item(i).getFirstChild()
							.getNodeValue();
					Log.e("zzy", "getXmlTagList：" + strVal);
					list.add(strVal);
				}
			}
		}
		return list;
	}

	/**
	 * 读取子对象数据
	 * 
	 * @param doc
	 * @param tag
	 * @param type
	 *            子对象数据类型
	 * @return
	 */
	public static List<SubObject> readSubObject(Document doc, String tag,
			int type, int p_id, int p_type) {
		// Reads each element with the tag into a SubObject from its attributes. Parent id and type
		// default to the arguments unless p_id or p_type attributes are present, object_type_id is
		// set to type, and complex_id comes from the element text. Each object is put in the
		// sub-object cache and returned, except that debug items with tour type 2 are kept only in
		// debug mode. An element that throws part way through is still kept with the fields read
		// so far.
		List<SubObject> list = new ArrayList<SubObject>();
		if (doc != null) {
			NodeList nodeList = doc.getElementsByTagName(tag);
			for (int i = 0; i < nodeList.getLength(); i++) { // 遍历
				Node node = nodeList.item(i);
				SubObject mSubObject = new SubObject();
				try {
					mSubObject.setParentId(p_id);
					mSubObject.setParentType(p_type);
					Node tmp = node.getAttributes().getNamedItem("lat");
					if (tmp != null) {
						mSubObject.latitude = getDoubleVal(tmp.getNodeValue());
					}

					tmp = node.getAttributes().getNamedItem("lng");
					if (tmp != null) {
						mSubObject.longitude = getDoubleVal(tmp.getNodeValue());
					}

					// Bounds with empty values are skipped and keep the SubObject defaults.
					tmp = node.getAttributes().getNamedItem("minlat");
					if (tmp != null && tmp.getNodeValue().length() > 0) {
						mSubObject.minLat = getDoubleVal(tmp.getNodeValue());
					}

					tmp = node.getAttributes().getNamedItem("maxlat");
					if (tmp != null && tmp.getNodeValue().length() > 0) {
						mSubObject.maxLat = getDoubleVal(tmp.getNodeValue());
					}

					tmp = node.getAttributes().getNamedItem("minlng");
					if (tmp != null && tmp.getNodeValue().length() > 0) {
						mSubObject.minLng = getDoubleVal(tmp.getNodeValue());
					}

					tmp = node.getAttributes().getNamedItem("maxlng");
					if (tmp != null && tmp.getNodeValue().length() > 0) {
						mSubObject.maxLng = getDoubleVal(tmp.getNodeValue());
					}

					tmp = node.getAttributes().getNamedItem("maxz");
					if (tmp != null && tmp.getNodeValue().length() > 0) {
						mSubObject.maxZoom = (float) getDoubleVal(tmp
								.getNodeValue());
					}

					tmp = node.getAttributes().getNamedItem("minz");
					if (tmp != null && tmp.getNodeValue().length() > 0) {
						mSubObject.minZoom = (float) getDoubleVal(tmp
								.getNodeValue());
					}

					tmp = node.getAttributes().getNamedItem("level");
					if (tmp != null && tmp.getNodeValue().length() > 0) {
						mSubObject.mapLevel = (float) getDoubleVal(tmp
								.getNodeValue());
					}

					tmp = node.getAttributes().getNamedItem("radius");
					if (tmp != null) {
						mSubObject.radius = (int) getDoubleVal(tmp
								.getNodeValue());
					}

					tmp = node.getAttributes().getNamedItem("name");
					if (tmp != null) {
						mSubObject.name = tmp.getNodeValue();
						Log.e("shitshit", "name " + tmp.getNodeValue());
					}

					tmp = node.getAttributes().getNamedItem("name_en");
					if (tmp != null) {
						mSubObject.name_en = tmp.getNodeValue();
					}

					tmp = node.getAttributes().getNamedItem("thumb");
					if (tmp != null) {
						mSubObject.thumb_md5 = tmp.getNodeValue();
					}

					tmp = node.getAttributes().getNamedItem("scroe");
					if (tmp != null) {
						mSubObject.score_value = getIntVal(tmp.getNodeValue());
					}

					tmp = node.getAttributes().getNamedItem("spotNum");
					if (tmp != null) {
						mSubObject.spot_num = getIntVal(tmp.getNodeValue());
					}

					tmp = node.getAttributes().getNamedItem("audio");
					if (tmp != null) {
						mSubObject.is_audio = getIntVal(tmp.getNodeValue()); // 是否有语音
					}

					tmp = node.getAttributes().getNamedItem("audio_md5");
					if (tmp != null) {
						mSubObject.audio_md5 = tmp.getNodeValue();
					}

					tmp = node.getAttributes().getNamedItem("desc");
					if (tmp != null) {
						mSubObject.sub_desc = tmp.getNodeValue();
					}

					tmp = node.getAttributes().getNamedItem("audio_head");
					if (tmp != null) {
						mSubObject.audio_head = getIntVal(tmp.getNodeValue()); // 语言音色
					}

					tmp = node.getAttributes().getNamedItem("p_id");
					if (tmp != null) {
						mSubObject.setParentId(getIntVal(tmp.getNodeValue()));
					}

					tmp = node.getAttributes().getNamedItem("p_type");
					if (tmp != null) {
						mSubObject.setParentType(getIntVal(tmp.getNodeValue()));
					}
					
					tmp = node.getAttributes().getNamedItem("complex_num");
					if (tmp != null) {
						mSubObject.complex_num = getIntVal(tmp.getNodeValue()); // 图文数量
					}
					
					tmp = node.getAttributes().getNamedItem("complex_total");
					if (tmp != null) {
						mSubObject.complex_num_total = getIntVal(tmp.getNodeValue()); // 图文数量
					}
					
					tmp = node.getAttributes().getNamedItem("line_num");
					if (tmp != null) {
						mSubObject.line_num = getIntVal(tmp.getNodeValue()); // 路线数量
					}

					tmp = node.getAttributes().getNamedItem("irregular_range");
					if (tmp != null) {
						mSubObject.setIrregular_range(getIntVal(tmp
								.getNodeValue()));
					}

					// The duration is stored here but registered with TourDataTool only after
					// every attribute is read, and only when it is above 0.
					tmp = node.getAttributes().getNamedItem("alen");
					if (tmp != null) {
						mSubObject.audio_duration = getIntVal(tmp
								.getNodeValue()); // 获得真人录音时长
					}

					tmp = node.getAttributes().getNamedItem("audio_num");
					if (tmp != null) {
						mSubObject.setTrueVoiceNum(getIntVal(tmp.getNodeValue()));
					}

					if (mSubObject.audio_duration > 0) {
						TourDataTool.addTrueVoiceDuration(
								mSubObject.getAudioPath(),
								mSubObject.audio_duration);
					}

					// Overwrites any earlier value with the caller's type, for example 2 from the
					// city and scene loaders and 0 from loadCountryObject.
					mSubObject.object_type_id = type;
					mSubObject.complex_id = getIntVal(node.getTextContent()); // 图文ID
					// A value of 999.0 in either coordinate moves the point to the centre of the
					// bounds; for example, longitudes 120 and 121 give 120.5.
					if (mSubObject.latitude == 999.0
							|| mSubObject.longitude == 999.0) {
						mSubObject.latitude = (mSubObject.maxLat + mSubObject.minLat) / 2.0;
						mSubObject.longitude = (mSubObject.maxLng + mSubObject.minLng) / 2.0;
					}
					// For example, minz 8 with maxz 7 gives maxZoom 9.
					if (mSubObject.minZoom > mSubObject.maxZoom) {
						mSubObject.maxZoom = mSubObject.minZoom + 1.0f;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// getTourType is read after object_type_id is set. Debug status gates only objects
				// that isDebugObject flags with kind 2 and whose tour type is 2.
				if (DefinitionAdv.isDebugObject(mSubObject.getId(), 2)
						&& mSubObject.getTourType() == 2) { // 调试对象仅在调试状态下载入
					if (DefinitionAdv.getDebugStatus()) {
						TourDataTool.addSubObject(mSubObject); // 缓存用于判断
						list.add(mSubObject);
					}
				} else {
					TourDataTool.addSubObject(mSubObject); // 缓存用于判断
					list.add(mSubObject);
				}
			}
		}
		return list;
	}

	/**
	 * 获取兴趣点
	 * 
	 * @return
	 */
	public static List<HotSpot> readHotSpot(Document doc, String tag) {
		// Builds one HotSpot per element with the tag from its child elements. Numeric fields use
		// Integer.valueOf directly, so a non-integer value throws NumberFormatException out of
		// this method and ends the caller's parsing.
		List<HotSpot> list = new ArrayList<HotSpot>();
		if (doc != null) {
			NodeList nodeList = doc.getElementsByTagName(tag);
			for (int i = 0; i < nodeList.getLength(); i++) { // 遍历
				Node node = nodeList.item(i);
				final NodeList nodeList2 = node.getChildNodes();
				HotSpot mHotSpot = new HotSpot();
				for (int j = 0; j < nodeList2.getLength(); j++) {
					if (nodeList2.item(j).hasChildNodes()) {
						final String key = nodeList2.item(j).getNodeName();
						final String val = nodeList2.item(j).getTextContent();
						if (key.equalsIgnoreCase("name")) {
							mHotSpot.name = val;
						} else if (key.equalsIgnoreCase("complex_id")) {
							mHotSpot.complex_id = Integer.valueOf((val));
						} else if (key.equalsIgnoreCase("object_type_id")) {
							mHotSpot.object_type_id = Integer.valueOf((val));
						} else if (key.equalsIgnoreCase("collect_num")) {
							mHotSpot.collect_num = Integer.valueOf((val));
						} else if (key.equalsIgnoreCase("score_value")) {
							mHotSpot.score_value = Integer.valueOf((val));
						} else if (key.equalsIgnoreCase("thumb_image_file_id")) {
							mHotSpot.thumb_image_file_id = Integer
									.valueOf((val));
						} else if (key
								.equalsIgnoreCase("thumb_image_file_md5")) {
							mHotSpot.thumb_image_file_md5 = val;
						}
					}
				}
				list.add(mHotSpot);
			}
		}
		return list;
	}

	/**
	 * 获取路书引用
	 * 
	 * @return
	 */
	public static List<RefObject> readRefObject(Document doc, String tag) {
		List<RefObject> list = new ArrayList<RefObject>();
		if (doc != null) {
			NodeList nodeList = doc.getElementsByTagName(tag);
			for (int i = 0; i < nodeList.getLength(); i++) { // 遍历
				Node node = nodeList.item(i);
				RefObject mRefObject = new RefObject();
				try {
					// The name and type attributes are required. A missing one throws
					// NullPointerException and a non-integer type throws NumberFormatException,
					// and either way only this element is dropped.
					mRefObject.name = nodeList.item(i).getAttributes()
							.getNamedItem("name").getNodeValue();
					mRefObject.url = node.getTextContent();
					mRefObject.type = Integer.valueOf(nodeList.item(i)
							.getAttributes().getNamedItem("type")
							.getNodeValue());
					list.add(mRefObject);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	/**
	 * Reads t elements as spot type counts: the element text is the count and the id attribute is
	 * the type. Malformed elements are skipped. The list is sorted by SpotTypeClass's natural
	 * order, and the first entry of type 107 is then moved to the end; for example, a sorted 107,
	 * 101, 105 becomes 101, 105, 107.
	 */
	public static List<SpotTypeClass> readSpotTypeClass(Document doc, String tag) {
		List<SpotTypeClass> list = new ArrayList<SpotTypeClass>();
		if (doc != null) {
			NodeList nodeList = doc.getElementsByTagName(tag);
			for (int i = 0; i < nodeList.getLength(); i++) { // 遍历
				SpotTypeClass mSpotTypeClass = new SpotTypeClass();
				try {
					mSpotTypeClass.setSpotNumber(Integer.valueOf(nodeList
							.item(i).getFirstChild().getNodeValue()));
					mSpotTypeClass
							.setSpotType(Integer.valueOf(nodeList.item(i)
									.getAttributes().getNamedItem("id")
									.getNodeValue()));
					list.add(mSpotTypeClass);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		Collections.sort(list);

		// 将类型107移至列表末尾
		for (int i = 0; i < list.size(); i++) {
			// The break stops after the first 107, so a second entry of that type stays where
			// sorting put it.
			if (list.get(i).getSpotType() == 107) {
				SpotTypeClass tmp = list.get(i);
				list.remove(i);
				list.add(tmp);
				break;
			}
		}
		
		return list;
	}

	/**
	 * Returns the first child value of the first element with the tag, or an empty string when doc
	 * is null or the tag is absent. An element with no children throws NullPointerException.
	 */
	public static String getXmlTag(Document doc, String tag) {
		String info = "";
		if (doc != null) {
			NodeList nodeList = doc.getElementsByTagName(tag);
			if (nodeList != null && nodeList.getLength() > 0) {
				info = nodeList.item(0).getFirstChild().getNodeValue();
			}
		}
		return info;
	}

	// 获取XML指定节点的值
	public static long getLongVal(String text) {
		// Parses text as a long. The literal 非数字 and unparsable text both give 0, the latter after
		// printing a stack trace. Null text throws NullPointerException from equalsIgnoreCase.
		long valueLong = 0;
		if (text.equalsIgnoreCase("非数字")) {

		} else {
			try {
				valueLong = Long.valueOf(text);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return valueLong;
	}

	/**
	 * Integer version: "42" gives 42, while "3.5" or " 42" with a leading space fail to parse and
	 * give 0. Integer fields written with decimals therefore end up as 0.
	 */
	public static int getIntVal(String text) {
		int valueInt = 0;
		if (text.equalsIgnoreCase("非数字")) {

		} else {
			try {
				valueInt = Integer.valueOf(text);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return valueInt;
	}

	/**
	 * Double version. Double.valueOf accepts surrounding whitespace, so " 30.5 " gives 30.5;
	 * anything unparsable gives 0.
	 */
	public static double getDoubleVal(String text) {
		double valueDouble = 0;
		if (text.equalsIgnoreCase("非数字")) {

		} else {
			try {
				valueDouble = Double.valueOf(text);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return valueDouble;
	}

	/**
	 * Formats a distance with up to two decimals. Values of 1000 and above are divided by 1000 and
	 * suffixed with spot_dist_km, so 1534 gives 1.53 plus that label. Smaller values keep their
	 * number and take spot_dist_mi, so 850 gives 850.
	 */
	public static String FormatDistance(float fDistance) {
		DecimalFormat df = new DecimalFormat("0.##");
		String strValue = "";
		float fTemp = fDistance;
		if (fTemp >= 1000f) {
			fTemp = fTemp / 1000f;
			strValue = df.format(fTemp)
					+ MyApp.getInstance().getApplicationContext()
							.getResources().getString(R.string.spot_dist_km);
		} else {
			strValue = df.format(fTemp)
					+ MyApp.getInstance().getApplicationContext()
							.getResources().getString(R.string.spot_dist_mi);

		}
		return strValue;
	}

	/**
	 * Turns seconds into hours. Values below 1 give an empty string; otherwise iDuration / 3600.0
	 * goes to OtherUtil.formatNumber with 2, and the hour label is appended. For example, 5400
	 * seconds passes 1.5.
	 */
	public static String FormatDuration_foot(int iDuration) {
		String strResult = "";
		if (iDuration < 1)
			strResult = "";
		else {
			String strHour = OtherUtil.formatNumber(iDuration / 3600.0, 2);
			strResult = strHour
					+ MyApp.getInstance().getApplicationContext()
							.getResources().getString(R.string.hour);
		}
		return strResult;
	}
}

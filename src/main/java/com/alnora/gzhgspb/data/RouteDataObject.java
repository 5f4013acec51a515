/*
 * Models a tour route. Its spots load lazily from spot.xml, its line of coordinates from
 * routeapp.txt, and its output list from routeappspot.txt, all under the folder from
 * DefinitionAdv.getRoutePath. Spots and the inherited sub-object list are combined into cached
 * lists. These feed city lookup, start and end city matching, zoom staging, map coordinate maps,
 * fence searches, and voice and search-bank collection. Most getters cache on first use, with an
 * empty list, a false flag, null or -1 meaning not built yet, so calls made before sub-objects or
 * spots are set keep what they found. resetMaxZoom schedules changeSubMinzoom on the app's post
 * handler.
 */
package com.alnora.gzhgspb.data;

import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.runnable.CreateMarkerLableRunnable;
import com.alnora.gzhgspb.runnable.DataDownloadRunnable;
import com.alnora.gzhgspb.service.EvilTransform;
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

/**
 * 线路类型对象
 */
public class RouteDataObject extends TourDataBase implements Serializable {

    private static final long serialVersionUID = -8754502728655698262L;
    /**
     * Spots shown on the map, filled by getSpotList: sorted spots with a full thumbnail name
     * first, then those without; explore points are kept out of it.
     */
    private List<SpotPlace> spotList = new ArrayList<SpotPlace>();

    /**
     * Cache of sub-objects followed by spots, built by getAllITourData the first time it is empty
     * and not rebuilt afterwards.
     */
    private List<ITourData> allTourDataList = new ArrayList<ITourData>();
    /**
     * Entries of the all-data list whose tour type is 0; refiltered on each getAllCityList call
     * while it is still empty.
     */
    private List<ITourData> allCityList = new ArrayList<ITourData>();
    /**
     * Cities nearest the first and last route points, written by getStartEndCities; they keep
     * their old values when the route line has fewer than two points.
     */
    public ITourData itCityStart = null;
    public ITourData itCityEnd = null;

    /**
     * Spot-type counts merged from scene sub-objects; isLoadSceneSpotTypeList marks that the merge
     * has run.
     */
    private List<SpotTypeClass> spotTypeList = new ArrayList<SpotTypeClass>();
    private boolean isLoadSceneSpotTypeList = false;
    /**
     * Cached result of getRadiusTrue; any negative value means not computed yet.
     */
    private int dRadiusTrue = -1;


    /**
     * Ascending index limits used by changeSubMinzoom: an item at index i takes the step paired
     * with the first limit greater than i.
     */
    int[] coutArray = new int[]{
            12,
            25,
            38,
            60,
            100,
            150,
            220,
            360,
            480,
            600,
            5000000};
    /**
     * Zoom offsets added to maxZoom, paired by position with coutArray, so earlier items get a
     * lower minimum zoom than later ones.
     */
    float[] stepArray = new float[]{
            0,
            0.5f,
            1f,
            1.5f,
            2f,
            2.5f,
            3f,
            3.5f,
            4f,
            4.5f};

    /**
     * Cached by getRectangle after its first call.
     */
    Rectangle rect = null;

    /**
     * Created by getExploreObject only when explore spots exist.
     */
    private ExploreObject cityExploreObject = null;
    /**
     * Spots whose coordinates were 999.0 in spot.xml; cleared and refilled on each load by
     * getSpotList.
     */
    private List<SpotPlace> exploreSpotList = new ArrayList<SpotPlace>();
    private List<AlikeMarkerObject> alikeMarkerList = new ArrayList<AlikeMarkerObject>();


    /**
     * Sets this type's object and class ids and a minimum zoom of 5.5 on top of the base defaults.
     */
    public RouteDataObject() {
        super();
        this.object_type_id = 13;
        this.minZoom = 5.5f;
        this.classType = 13;
    }

    /**
     * Filters getAllITourData for tour type 0 and keeps the result; an empty result is not cached,
     * so the scan repeats on the next call.
     */
    public List<ITourData> getAllCityList() {
        if (allCityList.size() == 0) {
            List<ITourData> allTourDataListTmp = getAllITourData();
            for (int i = 0; i < allTourDataListTmp.size(); i++) {
                ITourData itData = allTourDataListTmp.get(i);
                if (itData.getTourType() == 0) allCityList.add(itData);
            }
        }
        return allCityList;
    }

    /**
     * Reads underscore-separated records, skipping blank lines and lines starting with "=", and
     * keeps records of exactly five fields. Field 1 is parsed as a tour id and resolved through
     * TourDataTool.getCompleteTourDataForId. Ids that do not resolve are logged and skipped, so
     * the result may be shorter than the record count, and a missing file gives an empty list.
     * Example: "a_1203_b_c_d" looks up id 1203, while "a_1203_b" is ignored.
     */
    private List<ITourData> readRouteLineDataOutput(String strRouteAppSpotPath) {
        List<ITourData> allTourDataListOutput = new ArrayList<ITourData>();
        if (!FileUtil.fileExist(strRouteAppSpotPath)) {
            Log.e("readRouteLineData", "File strRouteAppSpotPath not exist " + strRouteAppSpotPath);
        } else {
            List<String> strList = FileUtil.readTxtArray(strRouteAppSpotPath, "utf-8");
            Log.e("readRouteLineData", "readRouteLineData strList.size()=" + strList.size());
            MyApp.saveLog("readRouteLineData strList.size()=" + strList.size(), "Logsort1.txt");
            for (int i = 0; i < strList.size(); i++) {
                String str = strList.get(i).trim();
                Log.e("readRouteLineData", "str=" + str);
                if (str.equals("")) continue;
                if (str.startsWith("=")) continue;
                String[] strArray = str.split("_");
                MyApp.saveLog(i + " " + str + " " + strArray.length, "Logsort.txt");
                if (strArray.length == 5) {
                    int iTourId = DataLoad.getIntVal(strArray[1]);
                    Log.e("readRouteLineData", i + " " + iTourId);
                    // id and type are split from iTourId only for the log line written when the
                    // lookup fails.
                    int id = TourDataTool.getId(iTourId);
                    int type = TourDataTool.getType(iTourId);
                    ITourData itData = TourDataTool.getCompleteTourDataForId(iTourId);
                    if (itData != null) {
                        MyApp.saveLog(i + " itData " + itData.getTourName(), "Logsort1.txt");
                        allTourDataListOutput.add(itData);
                        Log.e("readRouteLineData", i + " itData " + itData.getTourName());
                    } else {
                        MyApp.saveLog(i + " itData is null " + iTourId + " " + id + " " + type, "Logsort1.txt");
                        Log.e("readRouteLineData", i + " itData is null ");
                    }


                }
            }
        }
        return allTourDataListOutput;
    }


    /**
     * Returns the computed area radius rather than the stored radius field; see getRadiusTrue.
     */
    @Override
    public double getTourRadius() {
        return getRadiusTrue();
    }

    /**
     * The stored value only serves as a lower bound in getRadiusTrue, and only if set before that
     * value is first cached.
     */
    @Override
    public void setTourRadius(double radius) {
        this.radius = (int) radius;
    }

    /**
     * True when any city from getAllCityList contains the coordinate.
     */
    public boolean inScene(GeoCoordinate coord) {
        return getCurrentCity(coord) != null;
    }


    /**
     * 获取当前所在城市
     *
     * @param coord
     * @return
     */
    public ITourData getCurrentCity(GeoCoordinate coord) {
        // Scans cities in list order and returns the first whose inScene accepts the coordinate.
        // Sub-objects use SubObject.inScene; other type-0 entries are cast to CityObject. A null
        // coordinate or no match gives null.
        if (coord != null) {
            List<ITourData> cityList = getAllCityList();
            for (int i = 0; i < cityList.size(); i++) {
                ITourData data = (ITourData) cityList.get(i);
                boolean bEnter = false;
                if (data instanceof SubObject) {
                    SubObject sObject = (SubObject) data;
                    bEnter = sObject.inScene(coord);
                } else if (data.getTourType() == 0) {
                    CityObject sObject = (CityObject) data;
                    bEnter = sObject.inScene(coord);

                }
                if (bEnter) {
                    return data;
                }

            }
        }
        return null;
    }


    /**
     * Returns a new list: all spots when typeId is 0, otherwise only spots whose data type equals
     * typeId. It goes through getSpotList, so it may trigger the spot.xml load.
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

    /**
     * Null is ignored. Adding to an empty spotList before getSpotList has run makes the list
     * non-empty, so spot.xml is then not loaded.
     */
    public void addOnsiteSpot(SpotPlace sp) {
        if (sp != null) spotList.add(sp);

    }

    /**
     * Loads spot.xml only while spotList is empty; once any spot is in it the file is not read
     * again. Each loaded spot gets minZoom equal to maxZoom. A missing file leaves the list empty
     * and the load is retried on the next call. spot_num is recomputed on every call that finds
     * the list empty.
     */
    public List<SpotPlace> getSpotList() {
        String spotPath = DefinitionAdv.getRoutePath(complex_id) + "spot.xml";
        if (spotList.size() < 1) {
            if (new File(spotPath).exists()) {
                List<SpotPlace> list = DataLoad.loadSpotList(spotPath);
                Log.e("XXBB", getTourName() + " 景点数量：" + list.size());
                List<SpotPlace> noImageSpot = new ArrayList<SpotPlace>();
                exploreSpotList.clear();

                // Walks backwards so list.remove(i) does not shift entries still to be visited; as
                // a result noImageSpot ends up in reverse file order.
                for (int i = list.size() - 1; i >= 0; i--) {
                    SpotPlace sp = list.get(i);
                    sp.minZoom = maxZoom;
                    // A coordinate of 999.0 in either field sends the spot to the explore list
                    // instead.
                    if (sp.getTourLat() != 999.0 && sp.getTourLng() != 999.0) {
                        // Copies the tour coordinates into the display fields that resetMoveLatLng
                        // later offsets.
                        sp.latitude = sp.getTourLat();
                        sp.longitude = sp.getTourLng();
                        TourDataTool.addTourData(8, sp);
                        // A thumbnail name not exactly 32 characters long moves the spot out of
                        // the sorted part; it is appended after the sorted spots below.
                        if (sp.getThumbName().length() != 32) {//是否有正式图标
                            //没显示的点
                            noImageSpot.add(sp);
                            list.remove(i);
                        }
                    } else {//探索点
                        // Explore points are registered under a different TourDataTool category
                        // and removed from the list, so they never reach spotList.
                        exploreSpotList.add(sp);
                        Log.e("XXBB", getTourName() + " 探索景点：" + sp.getTourName());
                        TourDataTool.addTourData(3, list.get(i));
                        list.remove(i);
                    }
                }
                // Sorting uses SpotPlace's natural ordering and covers only the spots with full
                // thumbnail names.
                Collections.sort(list);
                spotList.addAll(list);
                spotList.addAll(noImageSpot);
                Log.e("XXBB", getTourName() + " 无图景点数量：" + noImageSpot.size());


            }

            // Counts sub-objects plus loaded spots; explore points are not included.
            spot_num = subObjectList.size() + (spotList.size());
            MyApp.saveLog(getTourName() + " 线路读取景点数量 ：" + spotList.size(), "fenceDataRefresh.log");
            Log.e("XXBB", getTourName() + " 线路读取景点数量 ：" + spotList.size());


        }
        return spotList;
    }

    /**
     * Picks, among getAllCityList, the city nearest the first route point and the one nearest the
     * last, using LocalLocationService.compDist from each city's tour position. Both fields are
     * set and returned in start, end order, and the same city can fill both slots. With fewer than
     * two route points or no cities, the result is empty and the fields keep their previous
     * values. Each call re-reads the route file through getRouteLine.
     */
    public List<ITourData> getStartEndCities() {
        List<ITourData> subListTmp = new ArrayList<ITourData>();
        int iStart = -1;
        // Large starting distances so the first city checked always becomes the current nearest.
        double dStart = 100000000000.;
        int iEnd = -1;
        double dEnd = 100000000000.;
        List<GeoCoordinate> line = getRouteLine();
        GeoCoordinate gStart = null;
        GeoCoordinate gEnd = null;
        if (line.size() >= 2) {
            gStart = line.get(0);
            gEnd = line.get(line.size() - 1);
            MyApp.saveLog("getStartEndCities line.size() >= 2 gStart.getLatitude()" + gStart.getLatitude(), "drawRouteAppLine.log");
        }
        MyApp.saveLog("getStartEndCities called line.size() =" + line.size(), "drawRouteAppLine.log");
        List<ITourData> subList = getAllCityList();
        MyApp.saveLog("getStartEndCities called subList.size() =" + subList.size(), "drawRouteAppLine.log");


        for (int i = 0; i < subList.size(); i++) {
            ITourData itData = (ITourData) subList.get(i);
            if (gStart != null) {
                double distance = LocalLocationService.compDist(itData.getTourLat(), itData.getTourLng(), gStart.getLatitude(), gStart.getLongitude());
                // Strict comparison keeps the earlier city on ties.
                if (dStart > distance) {
                    iStart = i;
                    dStart = distance;
                }
            }
            if (gEnd != null) {
                double distance = LocalLocationService.compDist(itData.getTourLat(), itData.getTourLng(), gEnd.getLatitude(), gEnd.getLongitude());
                if (dEnd > distance) {
                    iEnd = i;
                    dEnd = distance;
                }

            }
        }

        MyApp.saveLog("getStartEndCities iStart =" + iStart, "drawRouteAppLine.log");
        MyApp.saveLog("getStartEndCities iEnd =" + iEnd, "drawRouteAppLine.log");
        if (iStart >= 0) {
            itCityStart = subList.get(iStart);
            subListTmp.add(itCityStart);
            MyApp.saveLog("changeMarkerSatus iStart =" + iStart, "changeMarkerSatus.log");
        }
        if (iEnd >= 0) {
            itCityEnd = subList.get(iEnd);
            subListTmp.add(itCityEnd);
            MyApp.saveLog("changeMarkerSatus iEnd =" + iEnd, "changeMarkerSatus.log");
        }
        return subListTmp;
    }


    /**
     * Runs once. Each sub-object found as a SceneObject in TourDataTool.allSpotCacheList has its
     * spot types merged into a fresh list, which is then merged into spotTypeList. The flag is set
     * even when no scene was found, so later calls return the same list without retrying.
     */
    public List<SpotTypeClass> getSpotTypeList() {
        if (!isLoadSceneSpotTypeList) {
            List<SpotTypeClass> list = new ArrayList<SpotTypeClass>();
            for (int i = 0; i < subObjectList.size(); i++) {
                ITourData itTmp = subObjectList.get(i);
                if (itTmp != null) {
                    ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, itTmp.getTourId());
                    if (td != null && td instanceof SceneObject) {
                        SceneObject so = (SceneObject) td;
                        spotTypeListChange(list, so.getSpotTypeList());
                    }
                }
            }


            spotTypeListChange(spotTypeList, list);
            isLoadSceneSpotTypeList = true;
        }
        return spotTypeList;
    }

    /**
     * Replaces the list without touching the load flag; if set before the first getSpotTypeList
     * call, the scene counts are merged into the new list.
     */
    public void setSpotTypeList(List<SpotTypeClass> spotTypeList) {
        this.spotTypeList = spotTypeList;
    }

    /**
     * Merges source into target by spot type, adding counts into existing target entries and
     * appending copies for new types, so source entries are not modified. Example: target [(1,3)]
     * and source [(1,2),(4,5)] give [(1,5),(4,5)]. Repeated types inside source are summed into
     * one target entry.
     */
    public void spotTypeListChange(List<SpotTypeClass> target, List<SpotTypeClass> source) {

        for (int i = 0; i < source.size(); i++) {
            SpotTypeClass mSpotTypeClass = source.get(i);
            boolean isAdd = true;
            for (int j = 0; j < target.size(); j++) {
                SpotTypeClass mSpotTypeClass2 = target.get(j);
                if (mSpotTypeClass2.getSpotType() == mSpotTypeClass.getSpotType()) {
                    mSpotTypeClass2.setSpotNumber(mSpotTypeClass2.getSpotNumber() + mSpotTypeClass.getSpotNumber());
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
     * appends it if none matches. Returns false only for null.
     */
    public boolean exploreSpotChange(SpotPlace sp) {

        if (sp != null) {
            TourDataTool.removeTourData(TourDataTool.allExploreCacheList, sp.getTourId());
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

    /**
     * Bounds and center are shifted by adding MyApp.moveLat and moveLng to their current values,
     * so each call shifts them again. Spot positions are recomputed from tour coordinates plus the
     * offset and stay the same on repeated calls. Sub-objects apply their own shift.
     */
    public void resetMoveLatLng() {
        double moveLat = MyApp.moveLat;
        double moveLng = MyApp.moveLng;
        minLat += moveLat;
        minLng += moveLng;
        maxLat += moveLat;
        maxLng += moveLng;
        latitude += moveLat;
        longitude += moveLng;
        int i;
        for (i = 0; i < spotList.size(); i++) {
            spotList.get(i).latitude = spotList.get(i).getTourLat() + moveLat;
            spotList.get(i).longitude = spotList.get(i).getTourLng() + moveLng;
        }
        for (i = 0; i < subObjectList.size(); i++) {


            subObjectList.get(i).resetMoveLatLng();
        }


    }


    public List<ITourData> getGoodTourData(int num) {
        List<ITourData> list = new ArrayList<ITourData>();
        return list;
    }

    /**
     * Half the diagonal of the area TourDataTool.getObjectarea returns for the bounds, truncated
     * to int and raised to at least radius; computed once. Example: a 600 by 800 area gives halves
     * of 300 and 400 and a radius of 500.
     */
    public int getRadiusTrue() {
        if (dRadiusTrue < 0) {
            Rect rect = TourDataTool.getObjectarea(minLat, maxLat, minLng, maxLng);
            double dWidth = rect.width() / 2.0;
            double dHeight = rect.height() / 2.0;
            double dRadiusTrueDouble = Math.sqrt(dWidth * dWidth + dHeight * dHeight);
            dRadiusTrue = (int) dRadiusTrueDouble;
            if (dRadiusTrue < radius)
                dRadiusTrue = (int) radius;
        }
        return dRadiusTrue;
    }

    /**
     * Forces the lazy spot load.
     */
    public void initSpotData() {
        getSpotList();
    }

    /**
     * Gives sub-objects, then spots, staged minimum zooms by their position in that combined
     * order. For index i, the first j with i < coutArray[j] selects stepArray[j], and minZoom
     * becomes maxZoom plus that step. Example with maxZoom 12: index 5 gets 12, index 20 gets 12.5
     * and index 30 gets 13. It reads spotList directly, so spots not yet loaded are not staged.
     */
    public void changeSubMinzoom() {
        List<ITourData> sortList = new ArrayList<ITourData>();
        sortList.addAll(subObjectList);
        sortList.addAll(spotList);
        MyApp.saveLog(getTourName() + " 城市 changeSubMinzoom ：" + sortList.size(), "asub.log");
        for (int i = 0; i < sortList.size(); i++) {

            ITourData td = sortList.get(i);
            if (td != null) {
                for (int j = 0; j < coutArray.length; j++) {
                    if (i < coutArray[j]) {

                        float step = stepArray[j];
                        if (td.getTourType() == 3) {
                            SpotPlace obj = (SpotPlace) td;
                            obj.minZoom = maxZoom + step;
                            // Type-3 spots also record their new zoom in MapZoomCache, without
                            // saving.
                            MapZoomCache.getInstance().addZoomNoSave(td.getTourId(), td.getMinZoom());
                            break;
                        } else if (td instanceof SubObject) {
                            SubObject obj = (SubObject) td;
                            obj.minZoom = maxZoom + step;
                            // Sub-objects pass their new zoom on through syncSubObjectMinZoom.
                            obj.syncSubObjectMinZoom();
                        }
                        // Stops at the first band that matches, so each item receives one step.
                        break;
                    }


                }
            }
        }

    }


    /**
     * If the label image for complex_id is missing, starts a background task to create it and
     * returns an empty path for now; later calls return the path once the file exists.
     */
    @Override
    public String getLabelPath() {
        String path = DefinitionAdv.getCityMapTextIconPath() + complex_id;
        if (!new File(path).exists()) {
            CreateMarkerLableRunnable.startTask(getTourId(), name, path, true);
            path = "";
        }
        return path;
    }

    /**
     * Needs a 32-character thumb_md5, otherwise it returns an empty path. If the icon file is not
     * present yet, checkMarkerImage is asked for it in mode 0 and the default scene icon path is
     * returned meanwhile.
     */
    @Override
    public String getIconPath() {
        String path = "";
        if (this.thumb_md5.length() != 32) {
            path = "";
        } else {
            path = DefinitionAdv.getCityPath(complex_id) + thumb_md5 + "_" + complex_id;
            if (!new File(path).exists()) {
                TourDataTool.checkMarkerImage(this, 0, path, spot_num);
                path = DefinitionAdv.getSpotCoodDefPath("scene");
            }
        }

        return path;
    }

    /**
     * Same scheme as getIconPath with an "_s" suffix and mode 1. It falls back to the scene_select
     * default both when thumb_md5 is not 32 characters and when the file is missing.
     */
    @Override
    public String getSelectIconPath() {
        String path = "";

        if (this.thumb_md5.length() != 32) {
            path = DefinitionAdv.getSpotCoodDefPath("scene_select");
        } else {
            path = DefinitionAdv.getCityPath(complex_id) + thumb_md5 + "_" + complex_id + "_s";
            if (!new File(path).exists()) {
                TourDataTool.checkMarkerImage(this, 1, path, spot_num);
                path = DefinitionAdv.getSpotCoodDefPath("scene_select");
            }
        }

        return path;
    }

    /**
     * Called at the end of getAllGeoCoordinate with the same map.
     */
    public void getOtherGeoCoordinate(SparseArray<GeoCoordinate> spotMap) {

    }

    /**
     * 添加所有坐标点
     *
     * @param spotMap
     */
    public void getAllGeoCoordinate(SparseArray<GeoCoordinate> spotMap, float zoom) {
        // Fills spotMap keyed by tour id, so repeated ids overwrite earlier entries. Spots enter
        // when their data type is 1 to 99 or passes GlobalParam.checkSpotDataType.
        if (spotMap != null) {
            int i;
            for (i = 0; i < spotList.size(); i++) {


                ITourData itData = spotList.get(i);
                if (itData != null) {
                    if (itData.getTourDataType() > 0 && itData.getTourDataType() < 100) {
                        spotMap.put(itData.getTourId(), itData.getGeoCoordinate());
                    } else if (GlobalParam.checkSpotDataType(spotList.get(i).getTourDataType()))
                        spotMap.put(itData.getTourId(), itData.getGeoCoordinate());
                }

            }

            // A sub-object's complete data is looked up only when zoom is at least its maxZoom and
            // the last location lies inside it. A tour-type 2 result adds all of its SceneObject
            // coordinates, other types add nothing, and a failed lookup falls back to the
            // sub-object's own coordinate. All other sub-objects add their own coordinate.
            GeoCoordinate defCoord = GlobalParam.getInstance().getLastLocation();
            for (i = 0; i < subObjectList.size(); i++) {
                SubObject subObj = subObjectList.get(i);
                if (subObj != null) {
                    int id = subObj.getTourId();
                    if (subObj.getMaxZoom() <= zoom && defCoord != null && subObj.inScene(defCoord)) {
                        ITourData tmp = TourDataTool.getCompleteTourDataForId(id);
                        if (tmp != null) {
                            if (tmp.getTourType() == 2) {
                                SceneObject sceneObj = (SceneObject) tmp;
                                if (sceneObj != null)
                                    sceneObj.getAllGeoCoordinate(spotMap);
                            }
                        } else {
                            spotMap.put(id, subObjectList.get(i).getGeoCoordinate());
                        }

                    } else {
                        spotMap.put(id, subObjectList.get(i).getGeoCoordinate());
                    }


                }
            }
            getOtherGeoCoordinate(spotMap);
        }

    }


    /**
     * Builds allTourDataList once, sub-objects first and then spots from getAllSpotList, and
     * returns that cached list on every call. The returned list is the field itself, so callers
     * that add to it change the cache.
     */
    public List<ITourData> getAllITourData() {
        List<ITourData> result = new ArrayList<ITourData>();


        result.addAll(subObjectList);
        result.addAll(getAllSpotList());
        MyApp.saveLog("getAllITourData() called allTourDataList.size() =" + allTourDataList.size(), "Logsort.txt");
        if (allTourDataList.size() == 0) {

            MyApp.saveLog("getAllITourData() called subObjectList.size() =" + subObjectList.size(), "Logsort.txt");
            MyApp.saveLog("getAllITourData() called getAllSpotList().size() =" + getAllSpotList().size(), "Logsort.txt");
            allTourDataList.addAll(subObjectList);
            allTourDataList.addAll(getAllSpotList());


        }

        MyApp.saveLog("2 getAllITourData() called allTourDataList.size() =" + allTourDataList.size(), "Logsort.txt");
        return allTourDataList;
    }

    /**
     * Reads the route's routeappspot.txt through readRouteLineDataOutput; the folder comes from
     * getId(), while getSpotList uses complex_id.
     */
    public List<ITourData> getAllITourData_for_output() {
        int id = getId();  //路线的id
        String path = DefinitionAdv.getRoutePath(id);
        String RouteSpotPath = path + "/routeappspot.txt";
        MyApp.saveLog("开始线路信息：RouteSpotPath=" + RouteSpotPath, "Logsort.txt");
        return readRouteLineDataOutput(RouteSpotPath);
    }

    public List<SpotPlace> getAllSpotList() {
        return getSpotList();
    }

    /**
     * Built once from the bound corners after GeoCoordinate.autoConvertCoord and reused
     * afterwards.
     */
    public Rectangle getRectangle() {
        if (rect == null) {
            GeoCoordinate coord1 = GeoCoordinate.autoConvertCoord(minLat, minLng);
            GeoCoordinate coord2 = GeoCoordinate.autoConvertCoord(maxLat, maxLng);
            rect = new Rectangle(coord1.getLatitude(), coord1.getLongitude(), coord2.getLatitude(), coord2.getLongitude());
        }
        return rect;
    }


    @Override
    public boolean isPlay() {
        return true;
    }


    /**
     * Created on the first call that finds explore spots, with this route's complex_id as parent
     * and parent type 0. While there are none it stays null and is checked again next time.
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


    /**
     * Triggers the spot load only when both spotList and alikeMarkerList are empty.
     */
    public List<AlikeMarkerObject> getAlikeMarkerList() {
        if (this.spotList.size() < 1 && alikeMarkerList.size() < 1) {
            getSpotList();
        }
        return alikeMarkerList;
    }


    /**
     * Loads spots first if neither list has entries yet, since the explore list is filled as a
     * side effect of getSpotList.
     */
    public List<SpotPlace> getExploreSpotList() {
        if (this.spotList.size() < 1 && exploreSpotList.size() < 1)
            getSpotList();
        return exploreSpotList;
    }

    public List<SpotPlace> getAllExploreSpotList() {
        if (this.spotList.size() < 1 && exploreSpotList.size() < 1)
            getSpotList();
        List<SpotPlace> tmp = new ArrayList<SpotPlace>();

        return tmp;

    }

    /**
     * Returns spots flagged alike whose id is in the marker's id list; a null marker gives an
     * empty list.
     */
    public List<SpotPlace> getAllAlikeSpotList(AlikeMarkerObject amo) {
        List<SpotPlace> tmp = new ArrayList<SpotPlace>();
        if (amo != null) {
            if (this.spotList.size() < 1 && alikeMarkerList.size() < 1)
                getSpotList();
            for (int i = 0; i < spotList.size(); i++) {

                if (spotList.get(i).isAlike() && amo.getSpotIdList().contains(spotList.get(i).getId())) {
                    Log.e("test", "景点坐标相同 ： " + spotList.get(i).getTourName());
                    tmp.add(spotList.get(i));
                }
            }
        }
        return tmp;
    }


    /**
     * The first of these that holds returns true: audio_num above zero, this route's own audio
     * flag without a local file, any sub-object needing download, then any spot with an audio flag
     * and no local file. Only spots already loaded into spotList are checked.
     */
    @Override
    public boolean isAudioZipNeedDownload() {
        //否则判断所有的子对象是否需要下载真人语音
        if (audio_num > 0) {
            return true;
        } else if (isAudioFlag() && !isAudioLocalExist()) {
            Log.e("zzy", "城市需要下载真人： " + name);
            return true;
        } else {


            for (int i = 0; i < subObjectList.size(); i++) {
                if (subObjectList.get(i).isAudioZipNeedDownload()) {
                    Log.e("zzy", "景区需要下载真人： " + subObjectList.get(i).getTourName());
                    return true;
                }

            }


            for (int i = 0; i < spotList.size(); i++) {
                if (spotList.get(i).isAudioFlag() && !spotList.get(i).isAudioLocalExist()) {

                    Log.e("zzy", "景点需要下载真人： " + spotList.get(i).getTourName() + " " + spotList.get(i).getId());
                    return true;
                }

            }

            return false;
        }
    }


    /**
     * -1 marks the range as not computed.
     */
    private int fenceValue = -1;

    /**
     * Distance from the (minLat, minLng) corner to the center of the bounds, truncated to int and
     * cached.
     */
    public int getObjectRange() {

        if (fenceValue == -1) {
            fenceValue = (int) LocalLocationService.compDist(minLat, minLng, (minLat + maxLat) / 2, (minLng + maxLng) / 2);

        }
        return fenceValue;
    }

    /**
     * Returns nothing unless the last known location is inside one of the route's cities. In that
     * case the route itself comes first, followed by each sub-object containing the location.
     */
    public List<ITourData> getContainObjectId() {
        List<ITourData> list = new ArrayList<ITourData>();
        GeoCoordinate coord = GlobalParam.getInstance().getLastLocation();
        if (coord != null && inScene(coord)) {
            list.add(this);
            for (int i = 0; i < subObjectList.size(); i++) {

                if (subObjectList.get(i).inScene(coord)) {
                    list.add(subObjectList.get(i));
                }
            }
        }
        return list;
    }

    /**
     * Spots count as near when getToSelfDistance minus their radius is at most fenceRange; for
     * example, distance 800 and radius 300 pass a range of 500. A sub-object containing the last
     * location is replaced by the complete SceneObject's nearby list, or kept as itself when the
     * lookup gives no SceneObject. Sub-objects within fence range contribute their own nearby
     * lists, and others add nothing. The route itself is always appended last.
     */
    public List<ITourData> getNearbyObjectList(int fenceRange) {
        List<ITourData> array = new ArrayList<ITourData>();

        int i;
        List<SpotPlace> spList = getAllSpotList();
        MyApp.saveLog(getTourName() + " getNearbyObjectList... " + spList.size(), "fenceDataRefresh.log");
        for (i = 0; i < spList.size(); i++) {
            SpotPlace sp = spList.get(i);
            double dist = sp.getToSelfDistance() - sp.getTourRadius();
            if (dist <= fenceRange) {
                array.add(sp);
            }
        }
        GeoCoordinate coord = GlobalParam.getInstance().getLastLocation();
        for (i = 0; i < subObjectList.size(); i++) {
            SubObject subObj = subObjectList.get(i);
            if (subObj != null) {
                if (coord != null && subObj.inScene(coord)) {
                    MyApp.saveLog(" 城市： " + getTourName() + " subObj.inScene " + subObj.getTourName(), "fenceDataRefresh.log");
                    ITourData td = TourDataTool.getCompleteTourDataForId(subObj.getTourId());
                    if (td instanceof SceneObject) {
                        SceneObject obj = (SceneObject) td;
                        array.addAll(obj.getNearbyObjectList(fenceRange));
                        MyApp.saveLog(" 城市： " + getTourName() + " load Complete ok  " + subObjectList.get(i).getTourName(), "fenceDataRefresh.log");
                    } else {
                        MyApp.saveLog(" 城市： " + getTourName() + " load Complete error  " + subObjectList.get(i).getTourName(), "fenceDataRefresh.log");
                        array.add(subObjectList.get(i));
                    }
                } else if (TourDataTool.isTourDataFenceRange(subObjectList.get(i), fenceRange)) {
                    MyApp.saveLog(" 城市： " + getTourName() + " load isTourDataFenceRange  " + subObjectList.get(i).getTourName(), "fenceDataRefresh.log");
                    array.addAll(subObjectList.get(i).getNearbyObjectList(fenceRange));
                } else {
                    MyApp.saveLog(" 城市： " + getTourName() + " load isTourDataFenceRange error  " + subObjectList.get(i).getTourName(), "fenceDataRefresh.log");

                }

            }
        }
        array.add(this);
        MyApp.saveLog(" 城市： " + getTourName() + " getNearbyObjectList... " + array.size(), "fenceDataRefresh.log");
        return array;
    }

    /**
     * Uses the rough location and treats it as not ready when either coordinate is within 0.01 of
     * zero, returning an empty list. Spots of data type 1 to 99, and sub-objects, are kept when
     * their distance to that location minus their radius is at most iMaxDist. For each near
     * sub-object whose data load does not start, a full zip download is queued; the sub-object is
     * added either way.
     */
    public List<ITourData> getNearbyObjects(int iMaxDist) {
        Log.e("FenceTools", "------>getNearbyObjects ：  " + getTourName());
        List<ITourData> listSpotNearBy = new ArrayList<ITourData>();
        GeoCoordinate geoCoord = GlobalParam.getInstance().getLocationRough();
        // 位置尚未就绪时直接返回空列表
        if (!(Math.abs(geoCoord.getLatitude()) < 0.01) && !(Math.abs(geoCoord.getLongitude()) < 0.01)) {
            double lat1 = geoCoord.getLatitude();
            double lng1 = geoCoord.getLongitude();
            List<SpotPlace> spotlist = getSpotList();
            int maxDist = iMaxDist;
            int iSize = spotlist.size();
            MyApp.saveLog("getNearbyObjects spotlist size =" + iSize, "FenceTool.log");
            int i;
            for (i = 0; i < iSize; i++) {
                if (spotlist.get(i) != null && spotlist.get(i).getTourDataType() > 0
                        && spotlist.get(i).getTourDataType() < 100) {
                    double dist = LocalLocationService.compDist(lat1, lng1, spotlist.get(i).getTourLat(), spotlist.get(i).getTourLng()) - spotlist.get(i).getTourRadius();
                    MyApp.saveLog("getNearbyObjects spotlist dist =" + dist + " " + spotlist.get(i).getTourId() + " name " + spotlist.get(i).getTourName(), "FenceTool.log");
                    if (dist <= maxDist) {
                        Log.e("FenceTools", "getNearbyObjects spotlist i =" + i + " " + spotlist.get(i).getTourId() + "  " + spotlist.get(i).getTourName());
                        listSpotNearBy.add(spotlist.get(i));
                    }
                }
            }
            iSize = subObjectList.size();
            Log.e("FenceTools", "getNearbyObjects subObjectList size =" + iSize);
            for (i = 0; i < iSize; i++) {
                SubObject subObj = subObjectList.get(i);
                if (subObj != null) {
                    // Uses the radius field directly, not getTourRadius.
                    double dist = LocalLocationService.compDist(lat1, lng1, subObj.getTourLat(), subObj.getTourLng()) - subObj.radius;
                    if (dist <= maxDist) {
                        if (!DataLoad.startDataLoad(subObj.getId(), subObj.getTourType(), 0)) {
                            DataDownloadRunnable.startDownTask(subObj.getId(), subObj.getTourType(), DataDownTool.data_type_all_zip);
                        }
                        MyApp.saveLog("getNearbyObjects subObjectList i =" + i + " " + subObj.getTourId() + "  " + subObj.getTourName(), "FenceTool.log");
                        listSpotNearBy.add(subObj);
                    }
                }
            }
            MyApp.saveLog("getNearbyObjects listSpotNearBy size = " + listSpotNearBy.size(), "FenceTool.log");
        } else {
            MyApp.saveLog("getNearbyObjects 位置没有准备好， 先返回空的 " + listSpotNearBy.size(), "FenceTool.log");
        }
        return listSpotNearBy;
    }

    /**
     * Does nothing if the zoom is unchanged. Otherwise route list entries get a minimum zoom 0.1
     * above this object's. changeSubMinzoom runs 50 ms later on the app's post handler, so staged
     * zooms are not yet applied when this method returns.
     */
    @Override
    public void resetMaxZoom(float zoom) {
        MyApp.saveLog("城市 resetMaxZoom  " + zoom + " maxZoom " + this.maxZoom, "a_resetMaxZoom.log");
        if (this.maxZoom != zoom) {
            this.maxZoom = zoom;

            for (int i = 0; i < routeList.size(); i++) {

                routeList.get(i).setMinZoom(getMinZoom() + .1f);
            }
            MyApp.getInstance().getPostHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeSubMinzoom();

                }
            }, 50);


        }
    }

    private boolean bTrueVoiceLoaded = false;

    /**
     * Built once from the voice lists of every item in getAllITourData, with this route added when
     * isAudioZipNeedDownload is true. Later calls return the same list even if download state
     * changes.
     */
    @Override
    public List<ITourData> getTrueVoiceList() {
        if (!bTrueVoiceLoaded) {
            List<ITourData> allTourData = getAllITourData();
            trueVoiceList.clear();
            for (int i = 0; i < allTourData.size(); i++) {
                ITourData itData = allTourData.get(i);
                trueVoiceList.addAll(itData.getTrueVoiceList());
            }
            if (this.isAudioZipNeedDownload())
                trueVoiceList.add(this);
            bTrueVoiceLoaded = true;
        }
        return trueVoiceList;
    }

    /**
     * Starts with this route's entry and one per complex, then walks getAllITourData. Sub-objects
     * are replaced by their complete data by id and type, and entries that cannot be resolved are
     * skipped. Tour-type 3 items with complexes add their complete data's search bank, and those
     * without add a single entry. Any other type adds its own readSearchBank result.
     */
    @Override
    public List<SearchResultObject> readSearchBank() {
        List<SearchResultObject> searchBank = new ArrayList<SearchResultObject>();
        SearchResultObject searchResultObject = TourDataTool.getSearchResultObject(this);
        if (searchResultObject != null) searchBank.add(searchResultObject);
        if (getComplexNum() > 0) {
            for (int i = 0; i < complexList.size(); i++) {
                ComplexObject complex = complexList.get(i);
                searchResultObject = TourDataTool.getSearchResultObject(this, complex);
                if (searchResultObject != null) searchBank.add(searchResultObject);
            }
        }

        for (int i = 0; i < getAllITourData().size(); i++) {
            ITourData itDataIn = getAllITourData().get(i);
            ITourData itData = null;
            if (itDataIn instanceof SubObject) {
                itData = TourDataTool.getCompleteTourDataForId(itDataIn.getId(), itDataIn.getTourType());
            } else {
                itData = itDataIn;
            }
            if (itData != null) {

                if (itData.getTourType() == 3) {
                    if (itData.getComplexNum() > 0) {
                        ITourData itDataComplete = TourDataTool.getCompleteTourDataForId(itData.getId(), itData.getTourType());

                        if (itDataComplete != null)
                            searchBank.addAll(itDataComplete.readSearchBank());


                    } else {
                        searchResultObject = TourDataTool.getSearchResultObject((ITourData) itData);
                        if (searchResultObject != null) searchBank.add(searchResultObject);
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
     * Re-reads routeapp.txt on every call. A gpstype parameter, when present, picks the mode
     * passed to EvilTransform.transformGps. Each coord entry must split on commas into exactly
     * four fields: field 1 is the point name, field 2 the longitude, field 3 the latitude, and
     * field 0 is ignored; other entries are skipped. A non-numeric coordinate makes
     * Double.parseDouble throw.
     */
    public List<GeoCoordinate> getRouteLine() {
        List<GeoCoordinate> dataSource = new ArrayList<GeoCoordinate>();
        String path = DefinitionAdv.getRoutePath(this.getId());
        String strCoordPath = path + "routeapp.txt";
        MyApp.saveLog("getRouteLine called　dataSource path=" + path, "drawRouteAppLine.log");
        int iGpsType = 0;
        String strTmp = DefinitionAdv.getParameter(strCoordPath, "gpstype", true);
        if (!strTmp.equals("")) {
            iGpsType = DataLoad.getIntVal(strTmp);
            Log.e("getLocationSimulator", "gpstype = " + iGpsType);
        }
        List<String> strList = DefinitionAdv.getParameters(strCoordPath, "coord", true);

        for (int i = 0; i < strList.size(); i++) {
            String[] strArray = strList.get(i).split(",");
            Log.e("GenLocationSimulator", i + " " + strArray.length);
            if (strArray.length == 4) {
                double dLat = Double.parseDouble(strArray[3]);
                double dLng = Double.parseDouble(strArray[2]);
                GeoCoordinate geoMars = EvilTransform.transformGps(dLat, dLng, iGpsType);
                geoMars.setName(strArray[1]);
                dataSource.add(geoMars);
                Log.e("getParameter", "getParameter dLat=" + dLat + " dLng=" + dLng);
            }
        }
        MyApp.saveLog("getRouteLine called　dataSource dataSource=" + dataSource.size(), "drawRouteAppLine.log");


        return dataSource;

    }

    private Rect rectArea = null;

    /**
     * Cached after the first success and computed only from the first and last route points. With
     * fewer than two points it returns null and tries again on the next call.
     */
    public Rect getRouteArea() {
        if (rectArea != null)
            return rectArea;
        List<GeoCoordinate> routeLine = getRouteLine();
        MyApp.saveLog("getRouteArea called routeLine.size() =" + routeLine.size(), "drawRouteAppLine.log");
        if (routeLine.size() >= 2) {
            double mLat1 = routeLine.get(0).getLatitude();
            double mLng1 = routeLine.get(0).getLongitude();
            double mLat2 = routeLine.get(routeLine.size() - 1).getLatitude();
            double mLng2 = routeLine.get(routeLine.size() - 1).getLongitude();
            rectArea = TourDataTool.getObjectarea(mLat1, mLat2, mLng1, mLng2);
            MyApp.saveLog("getRouteArea called width height =" + rectArea.width() + " " + rectArea.height(), "drawRouteAppLine.log");
        }
        return rectArea;

    }

    /**
     * Copies the given elements into the existing list, then recomputes itCityStart and itCityEnd
     * from getAllCityList.
     */
    public void setSubObjectList(List<SubObject> subObjectListIn) {
        subObjectList.clear();
        subObjectList.addAll(subObjectListIn);
        getStartEndCities();
        MyApp.saveLog("setSubObjectList called subObjectListIn.size() =" + subObjectListIn.size(), "drawRouteAppLine.log");
        if (itCityStart != null) {
            MyApp.saveLog("setSubObjectList called itCityStart.getTourName( =" + itCityStart.getTourName(), "drawRouteAppLine.log");
        }
        if (itCityEnd != null) {
            MyApp.saveLog("setSubObjectList called itCityEnd.getTourName( =" + itCityEnd.getTourName(), "drawRouteAppLine.log");
        }

    }
}

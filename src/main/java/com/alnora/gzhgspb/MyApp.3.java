package com.alnora.gzhgspb;

import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.util.SparseArray;
import com.alnora.gzhgspb.data.CityObject;
import com.alnora.gzhgspb.data.CountryObject;
import com.alnora.gzhgspb.data.DataDownTool;
import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.SceneObject;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.data.SubObject;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.floatwindow.FenceTool;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdvPara;
import com.alnora.gzhgspb.happytour.utils.OtherUtil;
import com.alnora.gzhgspb.rangeaudio.PointTag;
import com.alnora.gzhgspb.runnable.DataDownloadRunnable;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.service.LocalLocationService;
import com.alnora.gzhgspb.service.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyApp extends MultiDexApplication {
    private static SparseArray<GeoCoordinate> allSpotList = new SparseArray();
    private static ITourData itLastCitySpot = null;
    public static long  lastUpdateTime = 0;




    public static int autoCompPlayMode() {

        MyApp.saveLogAbsolute("autoCompPlayMode() calling ","autoTourControl.log");

        int iReturn = 2;

        if (GlobalParam.getInstance().locationReady_rough())
        {
            GlobalParam mGlobalParam = GlobalParam.getInstance();
            GeoCoordinate coord = mGlobalParam.getLocationRough();

            if (Math.abs(coord.getLatitude())<0.01 || Math.abs(coord.getLongitude()) < 0.01) return 1;
            List<ITourData> iTourDataListAround = FenceTool.getFenceSpotList(false);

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
                    PointTag mPointTag = GlobalParam.getInstance().getPointTag( iTData.getParentId(), iTData.getTourName());
                    if(mPointTag == null || mPointTag.getNotification() != 0)
                    {
                        continue;
                    }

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

                            GlobalParam.getInstance().addPointTagNotification(iTData.getTourId());

                        }
                    }

                }
            }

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
        boolean bReturn = false;

        if(null != td)
        {
            bReturn = true;

            if(td instanceof SubObject)
            {
                SubObject mSubObj = (SubObject)td;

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
        long lCurrTime = System.currentTimeMillis();
        long iDiff = lCurrTime - lastUpdateTime;
        MyApp.saveLog("setCityModeRadiusNew() called GlobalParam.getAppAutoModePlayDist()="+GlobalParam.getAppAutoModePlayDist(), "autoTourControl.log");
        if (iDiff >= 60 * 1000 && (GlobalParam.getCurrentAppType() != 1 || (GlobalParam.getInstance().getAppMainSceneType() != 2 ))) {

            MyApp.saveLog("setCityModeRadiusNew() called inside", "autoTourControl.log");

            List<Integer> listRadius = new ArrayList<Integer>();

            MyApp.saveLog("开始 进行 Radius 计算", "autoTourControl.log");
            GeoCoordinate geoCoordinate = GlobalParam.getInstance().getLocationRough();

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
        allSpotList.clear();
    }

    //最临近点
    public static ITourData getNearbySpot(double lat, double lng)
    {

        ITourData lastTourData = null;

       ITourData td = MyApp.getInstance().getMainTourData("getNearbySpot");

        if(td == null)//主定位数据可能为空
        {
            return null;

        }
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

        MyApp myApp = MyApp.getInstance();

        List<ITourData> iTourDataList = FenceTool.getPointPlayList();


        return myApp.getPointNearByByDistance(iTourDataList);
    }



    //递归收集此数据各级父对象的点位坐标

    public static void getParentSpotList(SparseArray<GeoCoordinate> spotMap, ITourData td, float zoom)
    {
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

        if (td != null)
        {
            if (td instanceof SubObject) {
                SubObject subObj = (SubObject) td;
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
                spotMap.put(td.getTourId(), td.getGeoCoordinate());
                return;
            }
            if (Rectangle.Intersect(rect, rect2))
            {
                Log.e("newTest2","@@@@当前地图与景区相交 "+td.getTourName());

                if (zoom > td.getMaxZoom())
                {
                    Log.e("newTest2","大于最大显示层级"+td.getTourName());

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

                    if(lat1 != 0 && lng1 != 0)
                    {

                        GeoCoordinate coord = new GeoCoordinate(lat1, lng1);

                        //若进入景区则删除景区本身位置，如果未进入则保留
                        if (MyApp.inScene(td, coord))
                        {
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
                    Log.e("newTest2"," 小于最小显示层级:"+td.getTourName());

                    if (td.getTourType() == 0)
                    {
                        spotMap.put(td.getTourId(), td.getGeoCoordinate());
                    }
                }
                else
                {
                    Log.e("newTest2"," 处于最小与最大层级之间:"+td.getTourName());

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

}

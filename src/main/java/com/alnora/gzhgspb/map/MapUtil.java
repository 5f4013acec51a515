/*
 * Works out camera zoom levels and on-screen checks for either an AMap or a GoogleMap, usually
 * taking the map as an Object and branching on instanceof. Screen corners are projected to
 * latitude and longitude to get the ground span of the view. A tour's bounding box gives its
 * ground width or height, and recompDataZoom turns the ratio of the two into a zoom level through
 * a base-2 logarithm. Most zoom methods return -1 when they can't compute, and any bound equal to
 * 999 or -999 is rejected. getScreenInfo snapshots the visible area into a ScreenInfo, which
 * getFullZoom then reads to fit a box by comparing Rects.
 */
package com.alnora.gzhgspb.map;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.runnable.CheckTourDataMaxZoomRunnable;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.service.LocalLocationService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/*
 * 适配地图相关操作
 * 1.计算地图显示范围的真实大小(米为单位)
 * 2.计算行程数据的宽度(米为单位)
 * 3.计算行程数据在刚好全屏显示模式下的缩放zoom值
 * */
public class MapUtil
{
  //计算地图显示范围的真实大小(单位：米)
  public static double[] getScreenSize_realworld_google(GoogleMap gmObj)
  {
    //定位1个点到实际的空间位置(纬度,经度)
    Point pTopLeft=new Point(0,0);
    // Pixels (0,0) and (width-1,height-1) are the visible corners; projecting them gives the
    // view's edge latitudes and longitudes.
    LatLng latlngTopLeft=gmObj.getProjection().fromScreenLocation(pTopLeft);

    //定位1个点到实际的空间位置(纬度,经度)
    Point pTopBottomRight=new Point(DefinitionAdv.getScreenWidth()-1,DefinitionAdv.getScreenHeigth()-1);
    LatLng latlngBottomRight=gmObj.getProjection().fromScreenLocation(pTopBottomRight);

    // The width is measured along the top edge's latitude and the height along the left edge's
    // longitude; the AMap version below measures the width at the middle latitude instead.
    double dX=LocalLocationService.getDistance(latlngTopLeft.latitude,latlngTopLeft.longitude,
                          latlngTopLeft.latitude, latlngBottomRight.longitude);

    double dY=LocalLocationService.getDistance(latlngTopLeft.latitude,latlngTopLeft.longitude,
                          latlngBottomRight.latitude,latlngTopLeft.longitude);

    // Callers read index 0 as the ground width and index 1 as the ground height.
    double dDistance[]={dX,dY};
    return dDistance;
  }

  //计算行程数据在刚好全屏显示模式下的缩放zoom值(米为单位)
  public static double getZoom_google(GoogleMap gmObj,ITourData itDataIn)
  {
    // The result stays -1 when the tour is null, its type is not 0, 1 or 2, or a bound is 999 or
    // -999; otherwise the camera's current zoom is adjusted so the tour's width matches the screen
    // width.
    double dzoom=-1;

    if(itDataIn!=null)
    {
      double distanceX=getTourDataDistanceX(itDataIn);
  
      if(distanceX!=-1)
      {
        //计算地图显示范围的真实大小(单位：米)
        double dSize[]= MapUtil.getScreenSize_realworld_google(gmObj);
        double dWidth=dSize[0];
        double currentZoom =gmObj.getCameraPosition().zoom;
        dzoom=recompDataZoom(dWidth,currentZoom,distanceX);
      }
    }

    return dzoom;  
  }
  //计算地图显示范围的真实大小(单位：米)
  public static double[] getScreenSize_realworld_gaode(AMap aMapObj)
  {
    //定位1个点到实际的空间位置(纬度,经度)
    Point pTopLeft=new Point(0,0);
    com.amap.api.maps.model.LatLng latlngTopLeft=aMapObj.getProjection().fromScreenLocation(pTopLeft);

    //定位1个点到实际的空间位置(纬度,经度)
    Point pTopBottomRight=new Point(DefinitionAdv.getScreenWidth()-1,DefinitionAdv.getScreenHeigth()-1);
    com.amap.api.maps.model.LatLng latlngBottomRight=aMapObj.getProjection().fromScreenLocation(pTopBottomRight);
    
    
    // Taking the mean of the top and bottom latitudes measures the width across the middle of the
    // view.
    double dAvgLatitude=(latlngTopLeft.latitude+latlngBottomRight.latitude)/2;
    
    double dX=LocalLocationService.getDistance(dAvgLatitude, latlngTopLeft.longitude,
                                               dAvgLatitude, latlngBottomRight.longitude);

    double dY=LocalLocationService.getDistance(latlngTopLeft.latitude,latlngTopLeft.longitude,
                          latlngBottomRight.latitude,latlngTopLeft.longitude);

    
    double dDistance[]={dX,dY};
    return dDistance;
  }

  //得到行程的宽度
  public static double getTourDataDistanceX(double minLat,double maxLat,double minLng,double maxLng)
  {
    double distanceX=-1;
    // Any bound of exactly 999 or -999 makes the box unusable, and -1 is returned before anything
    // is logged.
    if(Math.abs(minLat)==999||Math.abs(maxLat)==999||Math.abs(minLng)==999||Math.abs(maxLng)==999)
    {
      return distanceX;
    }

    // The width is the distance between the two longitudes at the box's middle latitude; for
    // example, lat 30..40 and lng 100..110 is measured along latitude 35.
    double avgLat = (minLat + maxLat) / 2.0;
    distanceX = LocalLocationService.compDist(avgLat, minLng, avgLat, maxLng);
    MyApp.saveLog("getTourDataDistanceX 2 distanceX="+distanceX,"zoom.txt");
    MyApp.saveLog("getTourDataDistanceX 2 avgLat="+avgLat,"zoom.txt");
    MyApp.saveLog("getTourDataDistanceX 2 minLng="+minLng,"zoom.txt");
    MyApp.saveLog("getTourDataDistanceX 2 maxLng="+maxLng,"zoom.txt");
    return distanceX;
  }
  //得到行程的高度
  public static double getTourDataDistanceY(double minLat,double maxLat,double minLng,double maxLng)
  {
    double distanceY=-1;
    if(Math.abs(minLat)==999||Math.abs(maxLat)==999||Math.abs(minLng)==999||Math.abs(maxLng)==999)
    {
      return distanceY;
    }

    // The height runs between the two latitudes along the middle longitude; for example, lng
    // 100..110 is measured along longitude 105.
    double avgLng = (minLng + maxLng) / 2.0;
    distanceY = LocalLocationService.compDist(minLat, avgLng, maxLat, avgLng);
    MyApp.saveLog("getTourDataDistanceX 2 distanceY="+distanceY,"zoom.txt");
    MyApp.saveLog("getTourDataDistanceX 2 avgLat="+avgLng,"zoom.txt");
    return distanceY;
  }

  //得到行程的宽度
  public static double getTourDataDistanceX(ITourData itData)
  {
    if (itData == null)
    {
      return -1;
    }

    int tdType = itData.getTourType();

    // Only tour types 0, 1 and 2 are measured; any other type gives -1.
    if (tdType != 2 &&
        tdType != 0 &&
        tdType != 1)
    {
      return -1;
    }


    double minLat = itData.getMinLat();
    double maxLat = itData.getMaxLat();
    double minLng = itData.getMinLng();
    double maxLng = itData.getMaxLng();


    if(Math.abs(minLat)==999||Math.abs(maxLat)==999||Math.abs(minLng)==999||Math.abs(maxLng)==999)
    {
      return -1;
    }

      double avgLat = (minLat + maxLat) / 2.0;
      double distanceX = LocalLocationService.compDist(avgLat, minLng, avgLat, maxLng);
      MyApp.saveLog("distanceX="+distanceX,"zoom.txt");
      MyApp.saveLog("avgLat="+avgLat,"zoom.txt");
      MyApp.saveLog("minLng="+minLng,"zoom.txt");    
      MyApp.saveLog("maxLng="+maxLng,"zoom.txt");   
      return distanceX;
    }
  
  
  //计算行程数据在刚好全屏显示模式下的缩放zoom值(米为单位)
  public static double recompDataZoom(double dWidth,double currentZoom ,double distanceX)
  {
    double diffZoom=-1;
    // A distance of zero or less gives -1, which keeps the ratio below from dividing by zero.
    if (distanceX > 0)
    {
      //按比例计算出显示出所有景点的zoom值
      double zoom = currentZoom+ (Math.log(dWidth/distanceX)/Math.log(2));
      MyApp.saveLog("getZoom_gaode SceneObject screen dWidth="+dWidth,"zoom.txt");
      MyApp.saveLog("getZoom_gaode SceneObject country width distanceX="+distanceX,"zoom.txt");
      MyApp.saveLog("getZoom_gaode SceneObject currentZoom="+currentZoom,"zoom.txt");  
      MyApp.saveLog("getZoom_gaode SceneObject zoom="+zoom,"zoom.txt");   
      // Each zoom step doubles the scale, so log2(dWidth/distanceX) is the step that makes the
      // tour span the screen width; e.g. dWidth 4000, distanceX 1000 and currentZoom 12 give 14,
      // and subtracting 0.75 returns 13.25, which draws the tour narrower than the screen.
      diffZoom = zoom - 0.75;
    }

    return diffZoom;
  }
  
  //计算行程数据在刚好全屏显示模式下的缩放zoom值(米为单位)
  public static double getNewCompMapZoom(Object map,ITourData itDataIn)
  {
    // A null map, a null tour, or a map that is neither AMap nor GoogleMap leaves -1.
    double dzoom=-1;
 
    if(map!=null&&itDataIn!=null)
    {
      if (map instanceof AMap)
      {
        AMap aMapObj = (AMap) map;
        dzoom=getZoom_gaode(aMapObj,itDataIn);
      }
      else if (map instanceof GoogleMap)
      {
        GoogleMap gmObj = (GoogleMap) map;
        dzoom=getZoom_google(gmObj,itDataIn);  
      }
    }
    
    // Positive results below 4 are raised to 4, while -1 and other values of zero or less pass
    // through; e.g. 2.5 becomes 4.
    if(dzoom>0&&dzoom<4)
    {
      dzoom=4;
    }
    
    return dzoom;
  }
  
  /**
   * Fits an explicit box using the caller's zoom rather than the camera's. The box's longer ground
   * side is compared with the matching screen side, so a box taller than it is wide is fitted to
   * the screen height.
   */
  public static double getNewCompMapZoom(Object map,float currentZoom,double minLat,double maxLat,double minLng,double maxLng)
  {
    double dzoom=-1;

	// Both distances use the same 999 check, so they are either both -1 or both computed, and the
	// max below is -1 only on failure.
	double distanceX=getTourDataDistanceX(minLat,maxLat,minLng,maxLng);
	double distanceY =getTourDataDistanceY(minLat,maxLat,minLng,maxLng);

	Log.e("routefragment", "getNewCompMapZoom  distanceX="+distanceX+"  \tdistanceY = "+distanceY);
	boolean isPortrait = false;
	if(distanceX < distanceY){
		isPortrait = true;
	}
	distanceX =Math.max(distanceX,distanceY);

    if(distanceX==-1)
    {
      return dzoom;
    }
 
    if(map!=null)
    {
      double dSize[]=null;
      if (map instanceof AMap)
      {
        AMap aMapObj = (AMap) map;
        dSize=MapUtil.getScreenSize_realworld_gaode(aMapObj);
      }
      else if (map instanceof GoogleMap)
      {
        GoogleMap gmObj = (GoogleMap) map;
        dSize=MapUtil.getScreenSize_realworld_google(gmObj);
      }

      // dSize stays null for a map that is neither AMap nor GoogleMap, so -1 is returned.
      if(dSize!=null)
      {
        double dWidth=dSize[0];
		if(isPortrait){
			dWidth = dSize[1];
		}
        dzoom=recompDataZoom(dWidth,currentZoom,distanceX);
      }
    }
    
    if(dzoom>0&&dzoom<4)
    {
      dzoom=4;
    }
    
    return dzoom;
  }

  //计算行程数据在刚好全屏显示模式下的缩放zoom值(米为单位)
  public static double getZoom_gaode(AMap aMapObj,ITourData itDataIn)
  {
    // Works like getZoom_google, but the screen width comes from the AMap projection at the middle
    // latitude.
    double dzoom=-1;

    if(itDataIn!=null)
    {

      double distanceX=getTourDataDistanceX(itDataIn);
  
      if(distanceX!=-1)
      {
        double dSize[]=MapUtil.getScreenSize_realworld_gaode(aMapObj);
        double dWidth=dSize[0];
        double currentZoom =aMapObj.getCameraPosition().zoom;
        dzoom=recompDataZoom(dWidth,currentZoom,distanceX);
      }
    }

    return dzoom;  
  }

  /**
   * 获取当前位置是否在视图中
   * @param object
   */
  public static boolean isOnScreen(Object object)
  {
	  boolean isOnScreen = false;
	  if(object != null)
	  {
		  GlobalParam mGlobalParam = GlobalParam.getInstance();
		  GeoCoordinate geopos = mGlobalParam.getLocationRough();
		  // A rough location whose latitude or longitude is within 0.01 of zero counts as no fix,
		  // and the result stays false.
		  boolean canShow = !(Math.abs(geopos.getLatitude()) < 0.01
					|| Math.abs(geopos.getLongitude()) < 0.01);
		  if(canShow){
			  if(object instanceof AMap)
			  {
				  isOnScreen = isOnScreen_gaode((AMap)object, geopos);
			  }else if(object instanceof GoogleMap){
				  isOnScreen = isOnScreen_google((GoogleMap)object, geopos);
			  }
		  }
	  }
	  return isOnScreen;
  }

  /**
   * 获取当前位置是否在视图中
   * @param gaodeMapLayout
   */
  public static boolean isOnScreen_gaode(AMap gaodeMapLayout,GeoCoordinate geopos)
  {
	  Point pTopLeft = new Point(0, 0);
	  com.amap.api.maps.model.LatLng latLngTopLeft = gaodeMapLayout.getProjection().fromScreenLocation(pTopLeft);
	  MyApp.saveLog("isOnScreen_gaode latLngTopLeft=" + latLngTopLeft.latitude + " " + latLngTopLeft.longitude, "zoom.txt");

	  //定位1个点到实际的空间位置(纬度,经度)
	  Point pBottomRight = new Point(DefinitionAdv.getScreenWidth()-1, DefinitionAdv.getScreenHeigth()-1);
	  com.amap.api.maps.model.LatLng latLngBottomRight = gaodeMapLayout.getProjection().fromScreenLocation(pBottomRight);
	  MyApp.saveLog("isOnScreen_gaode latLngBottomRight=" + latLngBottomRight.latitude + " " + latLngBottomRight.longitude, "zoom.txt");

	  double lat = geopos.getLatitude(),lng = geopos.getLongitude();
	  ITourData itRussia = TourDataTool.getCompleteTourDataForId(681, 1);
		if(itRussia != null)
			MyApp.saveLog("itRussia lat,Lng =" + itRussia.getTourLat() + "," + itRussia.getTourLng(), "zoom.txt");
		else
			MyApp.saveLog("itRussia is none", "zoom.txt");
		MyApp.saveLog("isOnScreen_gaode lat=" + lat + " lng=" + lng, "zoom.txt");
	  // The point must lie strictly inside the view: below the top latitude, above the bottom one,
	  // and between the left and right longitudes; a point exactly on an edge counts as off
	  // screen.
	  if(lat < latLngTopLeft.latitude && lat > latLngBottomRight.latitude && lng < latLngBottomRight.longitude && lng > latLngTopLeft.longitude){
			return true;
	  }
	  return false;
  }

  /**
   * 获取当前位置是否在视图中
   * @param googleMapLayout
   */
  public static boolean isOnScreen_google(GoogleMap googleMapLayout,GeoCoordinate geopos)
  {
	  // This is the same strict test as the AMap version, but it logs to GaodeMapLayout.log.
	  Point pTopLeft = new Point(0, 0);
	  LatLng latLngTopLeft = googleMapLayout.getProjection().fromScreenLocation(pTopLeft);
	  MyApp.saveLog("isOnScreen_gaode latLngTopLeft="+latLngTopLeft.latitude+" "+latLngTopLeft.longitude,"GaodeMapLayout.log");

	  //定位1个点到实际的空间位置(纬度,经度)
	  Point pBottomRight = new Point(DefinitionAdv.getScreenWidth()-1, DefinitionAdv.getScreenHeigth()-1);
	  LatLng latLngBottomRight = googleMapLayout.getProjection().fromScreenLocation(pBottomRight);
	  MyApp.saveLog("isOnScreen_gaode latLngBottomRight="+latLngBottomRight.latitude+" "+latLngBottomRight.longitude,"GaodeMapLayout.log");

	  double lat = geopos.getLatitude(),lng = geopos.getLongitude();
	  MyApp.saveLog("isOnScreen_gaode lat="+lat+" lng="+lng,"GaodeMapLayout.log");
	  if(lat < latLngTopLeft.latitude && lat > latLngBottomRight.latitude && lng < latLngBottomRight.longitude && lng > latLngTopLeft.longitude){
		  return true;
	  }
	  return false;
  }

  public static void checkTourDataMaxZoom(ITourData td,double dzoomIn,double xScreen,double yScreen)
  {
	  // A null tour starts no task; otherwise the zoom and screen values go to
	  // CheckTourDataMaxZoomRunnable.startTask.
	  if(td != null)
	  {
		  CheckTourDataMaxZoomRunnable.startTask(td,dzoomIn,xScreen,yScreen);
	  }
  }

  /**
   * Only an AMap fills the result; for a GoogleMap or any other object the defaults come back,
   * with null coordinates and zoomNow -1.
   */
  public static ScreenInfo getScreenInfo(Object mMap) {
	  ScreenInfo sinfo = new ScreenInfo();
	  if (mMap instanceof AMap) {
		  AMap map_gaod = (AMap) mMap;
		  GeoCoordinate minCoord2;
		  GeoCoordinate maxCoord2;
			Point pt = map_gaod.getProjection().toScreenLocation(map_gaod.getCameraPosition().target);
		  // The area is widened to twice the camera target's pixel offset when that exceeds the
		  // screen, so it reaches as far past the target as the top-left corner lies before it;
		  // e.g. a 1080-wide screen with the target at x=600 gives w=1200.
		  int w = Math.max(pt.x*2, DefinitionAdv.getScreenWidth()), h = Math.max(pt.y*2, DefinitionAdv.getScreenHeigth());
		  Log.e("changeAllSpotCamera_simulator","pt.x * 2="+pt.x*2);
		  Log.e("changeAllSpotCamera_simulator","DefinitionAdv.getScreenWidth()="+DefinitionAdv.getScreenWidth());

		  com.amap.api.maps.model.LatLng startLatlng = map_gaod.getProjection().fromScreenLocation(new Point(0,0));
		  com.amap.api.maps.model.LatLng stopLatlng = map_gaod.getProjection().fromScreenLocation(new Point(w,h));
		  // Min and max are taken per axis because screen y grows downward while latitude grows
		  // northward, so the top-left point has the larger latitude.
		  minCoord2 = new GeoCoordinate(Math.min(startLatlng.latitude,stopLatlng.latitude),Math.min(startLatlng.longitude,stopLatlng.longitude));
		  maxCoord2 = new GeoCoordinate(Math.max(startLatlng.latitude,stopLatlng.latitude),Math.max(startLatlng.longitude,stopLatlng.longitude));

		  // The per-pixel steps keep their sign, so latperpixel is normally negative for the same
		  // reason.
		  double latperpixel = (stopLatlng.latitude-startLatlng.latitude)/h;
		  double lngperpixel = (stopLatlng.longitude-startLatlng.longitude)/w;

		  com.alnora.gzhgspb.MyApp.saveLog(" getScreenInfo latperpixel="+latperpixel,"initLatlng_simulator.log");
		  com.alnora.gzhgspb.MyApp.saveLog(" getScreenInfo lngperpixel="+lngperpixel,"initLatlng_simulator.log");

		  sinfo.latperpixel = latperpixel;
		  sinfo.lngperpixel = lngperpixel;

		  float zoomNow = map_gaod.getCameraPosition().zoom;
		  sinfo.zoomNow = zoomNow;
		  sinfo.maxCoord = maxCoord2;
		  sinfo.minCoord = minCoord2;
		  sinfo.iWidth = w;
		  sinfo.iHeight = h;
	  }else if(mMap instanceof  GoogleMap){
		  GoogleMap map_google = (GoogleMap) mMap;

	  }
	  return sinfo;
  }
  /**
   * Returns 0 when factor is not positive. Otherwise it compares the box with the area in
   * screenInfo, whose coordinates are set only when getScreenInfo was given an AMap.
   */
  public static float getFullZoom(ScreenInfo screenInfo, double minLatIn, double maxLatIn, double minLngIn, double maxLngIn, double factor){
	  if(factor <= 0){
		  return 0;
	  } else {
		  GeoCoordinate minCoord = screenInfo.minCoord, maxCoord = screenInfo.maxCoord;
		  float zoom = screenInfo.zoomNow;
		  Rect rectAreaZoom = TourDataTool.getObjectarea(minCoord.getLatitude(),maxCoord.getLatitude(),minCoord.getLongitude(),maxCoord.getLongitude());
		  Rect rectRouteArea = TourDataTool.getObjectarea(minLatIn,maxLatIn,minLngIn,maxLngIn);

		  com.alnora.gzhgspb.MyApp.saveLog("setRouteAppParam width height ="+rectAreaZoom.width()+" "+rectAreaZoom.height(),"changeAllSpotCamera_simulator.log");

		  com.alnora.gzhgspb.MyApp.saveLog("setRouteAppParam zoom="+zoom,"changeAllSpotCamera_simulator.log");

		  double dLength,dLengthZoom;
		  // The route's longer Rect side chooses the axis, and the screen area's side on that same
		  // axis is used; equal sides use the height.
		  if(rectRouteArea.width() > rectRouteArea.height()) {
			  dLength = rectRouteArea.width();
			  dLengthZoom = rectAreaZoom.width();
		  }else{
			  dLength = rectRouteArea.height();
			  dLengthZoom = rectAreaZoom.height();
		  }

		  com.alnora.gzhgspb.MyApp.saveLog("setRouteAppParam dLength="+dLength,"changeAllSpotCamera_simulator.log");
		  com.alnora.gzhgspb.MyApp.saveLog("setRouteAppParam dLengthZoom="+dLengthZoom,"changeAllSpotCamera_simulator.log");

		  // Dividing by factor scales the route before the log; e.g. a route width of 2000 against
		  // an area width of 1000 at zoom 15 gives x=1 and zoom 14 with factor 1, but x=0 and zoom
		  // 15 with factor 2.
		  double dLengthTemp = dLength/factor;
		  float x = (float) ((Math.log(dLengthTemp/dLengthZoom)/Math.log(2)));
		  float zoomOut = zoom - x;
		  com.alnora.gzhgspb.MyApp.saveLog("setRouteAppParam zoomOut="+zoomOut,"changeAllSpotCamera_simulator.log");
		  return zoomOut;
	  }
  }
}

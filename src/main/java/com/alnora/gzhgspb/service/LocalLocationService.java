/*
 * Runs the device GPS listener as an Android service and turns fixes into GeoCoordinate values for
 * the rest of the app. onStart calls initLocation, which registers the shared MyLocationListener
 * on the GPS provider. The minimum interval and distance for that registration come from folder
 * names under the foot folder, and onDestroy calls clearLocationObject to unregister the listener.
 * updateLocation takes a fix, drops points near zero, applies any configured shift, records the
 * China flag on the first fix, and feeds GlobalParam and TracePointFilter. The manager, criteria,
 * listener and parsed settings are static fields shared by all callers; the other static methods
 * compute distances in meters and compass bearings in degrees.
 */
package com.alnora.gzhgspb.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.GenUtil;
import com.alnora.gzhgspb.trace.DateUtil;
import com.alnora.gzhgspb.trace.TracePointFilter;

import java.io.File;

public class LocalLocationService extends Service {
    private static final String TAG = "LocalLocationService";
	
	/**
	 * compDist multiplies a central angle in radians by this radius to get an arc length in
	 * meters.
	 */
	public static final double FINAL = 6378137; //地球赤道半径，米

	private static final String APP_CACAHE_DIRNAME = "/webcache";

	private static LocationManager loctionManager;
	private static Criteria criteria;
	private static MyLocationListener myLocationListenner;
	/**
	 * Set true by onStart and false by onDestroy.
	 */
	public static boolean isStartLocation = false;
	public static int lastWebViewMode = 0;
	
	/**
	 * These are cached settings, and -1 means a value has not been read yet. getMapType,
	 * getMinTimer and getMinDist fill them from directory names on first use and reuse positive
	 * values on later calls.
	 */
	public static int mapType = -1;
	public static int minTimer = -1;
	public static int minDist = -1;
	
	public LocalLocationService() {
		super();
	}
	
	public static boolean getSceneArea(){
		return GlobalParam.isWalkMode();
	}
	
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

		MyApp.appendLogContext("LocalLocationService called");
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
		initLocation();
		
		isStartLocation = true;
		super.onStart(intent, startId);
    }
	

	@Override
	public void onDestroy(){
		clearLocationObject();
		
		isStartLocation = false;
		
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Fetches the system LocationManager lazily through the application instance and keeps it;
	 * clearLocationObject does not reset it.
	 */
	public static LocationManager getLocationManager(){
		if(loctionManager == null){
			loctionManager = (LocationManager)MyApp.getInstance().getSystemService(Context.LOCATION_SERVICE); 
		}
		
		return loctionManager;
	}
	
	/**
	 * Built once and cached until clearLocationObject sets it to null. getLastLocation uses it to
	 * pick the best enabled provider.
	 */
	public static Criteria getCriteria(){
		if(criteria == null){
            criteria = new Criteria();
            //精度
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            //返回航向信息
            criteria.setBearingRequired(false);
            //返回速度信息
            criteria.setSpeedRequired(false);
            criteria.setCostAllowed(false);
            //耗电量
            criteria.setPowerRequirement(Criteria.POWER_HIGH);
		}
		return criteria;
	}
	
	public static MyLocationListener getMyLocationListener(){
		if(myLocationListenner == null){
			myLocationListenner = new MyLocationListener();
		}
		return myLocationListenner;
	}
	
	/**
	 * Returns null when no enabled provider matches the criteria or when that provider has no
	 * cached fix.
	 */
	public static Location getLastLocation(){
		Location location = null;
		LocationManager lm = getLocationManager();
		if(lm != null){
			String provider = lm.getBestProvider(getCriteria(), true);
			if(provider != null)
				location = lm.getLastKnownLocation(provider);
		}
		return location;
	}
	
	/**
	 * Unregisters the listener, then drops both the listener and the criteria so the next
	 * initLocation creates fresh ones. Exceptions from removeUpdates are printed, not thrown, and
	 * the LocationManager is kept.
	 */
	public static void clearLocationObject(){
		if(loctionManager != null){
			try {
				loctionManager.removeUpdates(myLocationListenner);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		myLocationListenner = null;
		criteria = null;
	}
	
	/**
	 * Sources are checked in this order. A non-empty "map" test parameter always wins and is
	 * cached. Otherwise a cached positive value is returned. Otherwise the method parses the first
	 * directory named map_<n> that listFiles returns: for map_2, timerPathLength is 4, the
	 * substring is "2", and mapType becomes 2. If nothing matches, -1 is returned and the scan
	 * runs again on the next call.
	 */
	public static int getMapType(){
		String mapTypePath = "map";
		String strValue = DefinitionAdv.getTestParameter(mapTypePath);
		if(!strValue.equals("")){
			LocalLocationService.mapType = DataLoad.getIntVal(strValue);
			MyApp.saveLog("getMapType mapType=" + LocalLocationService.mapType, "config.txt");
			return LocalLocationService.mapType;
		}
		
		if(LocalLocationService.mapType > 0)
			return LocalLocationService.mapType;
		
		int timerPathLength = mapTypePath.length() + 1;
		
		String footPath = DefinitionAdv.getFootfolder();//获取sdcard的path路径
		File dir = new File(footPath);
		
		// 目录名形如 "map_<类型>"
		File[] file = dir.listFiles();
		if(file != null){
			for(int i = 0; i < file.length; i++){
				if(file[i].isDirectory()){
					if(file[i].getName().startsWith(mapTypePath + "_")){
						String s = file[i].getName().substring(timerPathLength);
						try {
							LocalLocationService.mapType = DataLoad.getIntVal(s);
							break;
						} catch (Exception e) {
							// A name that fails to parse also ends the scan, so mapType keeps its
							// previous value and later matching folders are not tried.
							break;
						}
					}
				}
			}
		}
		return LocalLocationService.mapType;
	}
	
	/**
	 * Returns the minimum GPS interval in milliseconds. With no usable folder, or a value below 1,
	 * it falls back to 3000 and caches that, so later calls skip the folder scan.
	 */
	public static int getMinTimer(){
		if(LocalLocationService.minTimer > 0)
			return LocalLocationService.minTimer;
		
		String timerPath = "gpstime";
		int timerPathLength = timerPath.length() + 1;
		
		String footPath = DefinitionAdv.getFootfolder();//获取sdcard的path路径
		File dir = new File(footPath);
		
		// 目录名形如 "gpstime_<秒数>"
		File[] file = dir.listFiles();
		if(file != null){
			for(int i = 0; i < file.length; i++){
				if(file[i].isDirectory()){
					if(file[i].getName().startsWith(timerPath + "_")){
						String s = file[i].getName().substring(timerPathLength);
						try {
							int timer = DataLoad.getIntVal(s);
							// The folder value is in seconds and the result is in milliseconds:
							// gpstime_5 gives 5 * 1000 = 5000.
							LocalLocationService.minTimer = timer * 1000;
							break;
						} catch (Exception e) {
							break;
						}
					}
				}
			}
		}
		if(LocalLocationService.minTimer < 1)
			LocalLocationService.minTimer = 3000;
		return LocalLocationService.minTimer;
	}
	
	/**
	 * Returns the minimum update distance in meters from a folder such as gpsdist_10. A missing or
	 * negative value returns 0 but leaves minDist as it was. A stored 0 is not above 0 either, so
	 * in all these cases the folder is scanned again on every call.
	 */
	public static int getMinDist(){
		if(LocalLocationService.minDist > 0)
			return LocalLocationService.minDist;
		
		String distPath = "gpsdist";
		int distPathLength = distPath.length() + 1;
		
		String footPath = DefinitionAdv.getFootfolder();//获取sdcard的path路径
		File dir = new File(footPath);
		
		// 目录名形如 "gpsdist_<米数>"
		File[] file = dir.listFiles();
		if(file != null){
			for(int i = 0; i < file.length; i++){
				if(file[i].isDirectory()){
					if(file[i].getName().startsWith(distPath + "_")){
						String s = file[i].getName().substring(distPathLength);
						try {
							LocalLocationService.minDist = DataLoad.getIntVal(s);
							break;
						} catch (Exception e) {
							break;
						}
					}
				}
			}
		}
		if(LocalLocationService.minDist < 0)
			return 0;
		return LocalLocationService.minDist;
	}
	
	/**
	 * Registers the cached listener on the GPS provider only, using getMinTimer milliseconds and
	 * getMinDist meters. getMyLocationListener must run first so that the static field passed in
	 * is not null. Any exception from the registration is printed, not rethrown.
	 */
	public static void initLocation(){
    	LocationManager lm = getLocationManager();
		if(lm == null){
			GenUtil.print(TAG, "initLocation lm is null...");
		}else{
			
			getMyLocationListener();
			
			try {
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, getMinTimer(), getMinDist(), myLocationListenner);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
	
	/**
	 * Ignores null fixes and any fix whose latitude or longitude is within 0.01 of zero. The shift
	 * is written into the caller's Location object itself. The stored timer comes from
	 * DateUtil.getMillis rather than from the fix. Only points with accuracy below
	 * TracePointFilter.getMaxAccuracy reach GlobalParam.addLastCoord, but every point goes to
	 * TracePointFilter.locationPoints.
	 */
	public static void updateLocation(Location locationIn) {
		if(locationIn == null || Math.abs(locationIn.getLatitude()) < 0.01 || Math.abs(locationIn.getLongitude()) < 0.01)
			return;
		
		MyApp.saveLog("LocalLocationService onLocationChanged" + "  " + locationIn.getLatitude() + "　" + locationIn.getLongitude() + "　" 
		+ locationIn.getAccuracy()+ "　" + DefinitionAdv.getLocationShiftLat() + "　" + locationIn.getAccuracy()+ "　" + locationIn.getProvider() + "　" , "updateLocationspecialtest.log");
		
		// 按配置的偏移量平移定位点
		Location location = locationIn;
		// Shifting happens only when a nonzero DShift is configured. On the first such fix with no
		// location shift stored yet, setlocationShift receives this fix's position. From then on,
		// any nonzero stored location shift is added to each latitude and longitude.
		if((Math.abs(DefinitionAdv.getDShiftLat())) > 0 || (Math.abs(DefinitionAdv.getDShiftLng())) > 0)
		{
			if(DefinitionAdv.getLocationShiftLat() == 0 && DefinitionAdv.getLocationShiftLng() == 0)
			{
				DefinitionAdv.setlocationShift(location.getLatitude(), location.getLongitude());
			}
			
			if(Math.abs(DefinitionAdv.getLocationShiftLat()) > 0 || Math.abs(DefinitionAdv.getLocationShiftLng()) > 0)
			{
				double dTmp = 0;
				dTmp = location.getLatitude();
				location.setLatitude(dTmp + DefinitionAdv.getLocationShiftLat());
					
				dTmp = location.getLongitude();
				location.setLongitude(dTmp + DefinitionAdv.getLocationShiftLng());
			}
		}
		
		String info = "LocalLocationService 系统GPS　" + " lng " + location.getLongitude() + " lat " + location.getLatitude() + " Accuracy " +  location.getAccuracy() 
				+ " minTime:" + getMinTimer() + " minDist:" + getMinDist() + " provider:" + location.getProvider();
		MyApp.appendLogContext(info);

		double lat = location.getLatitude();
		double lng = location.getLongitude();
		// The float accuracy is truncated toward zero, so 7.9 becomes 7.
		int ac = (int)location.getAccuracy();

		GlobalParam mGP = GlobalParam.getInstance();
		// Only the first accepted fix decides the China flag; later fixes reuse it.
		if (!GenLocation.isFirstLocation) {
			GeoCoordinate GeoCoord = new GeoCoordinate(lat, lng);
			mGP.setChina(Rectangle.IsInsideChina(GeoCoord));
			GenLocation.isFirstLocation = true;
		}
		
		getSceneArea();
		
		GeoCoordinate selfCoord = new GeoCoordinate();
		selfCoord.setLatitude(lat);
		selfCoord.setLongitude(lng);
		long timer = DateUtil.getMillis();
		selfCoord.setTimer(timer);
		selfCoord.setAccuracy(ac);
		selfCoord.setGps(true);
		mGP.setLastGpsTimer(timer);
		
		if(selfCoord.getAccuracy() < TracePointFilter.getMaxAccuracy())
			GlobalParam.addLastCoord(selfCoord);
		
		TracePointFilter.getInstance().locationPoints(selfCoord);
		
		String newLog = "lat:" + selfCoord.getLatitude() + " lng:"
		+ selfCoord.getLongitude() + " ac:" + selfCoord.getAccuracy();
		newLog = "Local GPS： " + newLog;
		MyApp.saveGPSLog(newLog + " minTime:" + getMinTimer() + " minDist:" + getMinDist());
	}

	
	//设置webview缓存
	public static void setCacheForWebView(WebView mWebView){
		// Does nothing for a null view. The database and app caches share one directory: the app's
		// files dir plus /webcache. LOAD_CACHE_ELSE_NETWORK serves cached pages, even expired
		// ones, before going to the network.
		if (mWebView != null) {
			// 设置支持javascript 
			mWebView.getSettings().setJavaScriptEnabled(true); 
			mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); //提高渲染优先级
			
			//缓存设置
			String cacheDirPath = null;
			cacheDirPath = MyApp.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME; 
			//设置数据库缓存路径  
			mWebView.getSettings().setDatabasePath(cacheDirPath);
			//设置  Application Caches 缓存目录
			mWebView.getSettings().setAppCachePath(cacheDirPath);
			//开启数据库
			mWebView.getSettings().setDatabaseEnabled(true);
			//开启 DOM storage
			mWebView.getSettings().setDomStorageEnabled(true);
			//开启 Application Caches 功能
			mWebView.getSettings().setAppCacheEnabled(true);
			

			//LOAD_CACHE_ELSE_NETWORK：只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
	}

	public static void ClearCacheForWebView(WebView webView){
	}
	
	/**
	 * Returns the distance in meters from Location.distanceBetween, computed on the WGS84
	 * ellipsoid and widened from float.
	 */
	public static double getDistance(double lat1, double lon1, double lat2, double lon2) 
    { 
        float[] results = new float[1]; 
        Location.distanceBetween(lat1, lon1, lat2, lon2, results); 
        return results[0]; 
    }
	
	public static double calcDegree(double val){
		return (Math.PI * val / 180);  // 角度转换为弧度
	}
	
	/**
	 * Computes the great-circle distance with the spherical law of cosines on a sphere of radius
	 * FINAL. It converts the four inputs to radians, takes acos of the cosine of the central
	 * angle, and scales by the radius. For example, two points one degree of latitude apart on one
	 * meridian give 0.0174533 * 6378137 ≈ 111319 meters.
	 */
	public static double compDist(double lat1, double lng1, double lat2, double lng2){
		double flat = calcDegree(lat1);
        double flng = calcDegree(lng1);
        double tlat = calcDegree(lat2);
        double tlng = calcDegree(lng2);
 
        double temp = Math.sin(flat) *  Math.sin(tlat) + Math.cos(flat) * Math.cos(tlat) * Math.cos(flng - tlng) ;
        double temp2 = Math.acos(temp) ;
        double distance = Math.abs(temp2 * FINAL);// 单位：米 
        
        return distance;
	}
	
	//计算新的经纬度
	public void getNewPoint(double lat, double lng, double angle, int dist){
		
		double hudu = Math.PI * angle / 180;//弧度
     
		double newLat = 0;
		double newLng = 0;
     
		double xX = Math.cos(hudu)*dist;
		double yY = Math.sin(hudu)*dist;
     
		//当前点X坐标 + X增加的距离，Y + Y增加的距离
     
		newLat = lat + xX ;
		newLng = lng + yY ;

     	Log.e("test", " lat " + lat + " lng " + lng + " newLat " + newLat + " newLng " + newLng);
	}
	
	//计算夹角
	public static int compAngle(double lat1, double lng1, double lat2, double lng2){
		// Returns the angle in degrees, from 0 to 90, between the line joining the points and the
		// east-west axis. It uses absolute degree differences, so the sign of the direction is
		// lost: dx = 1 and dy = 1 give asin(1/√2) = 45. Identical points give NaN, which
		// Math.round turns into 0.
		double y = Math.abs(lat1 - lat2);
		double x = Math.abs(lng1 - lng2);
		double z = Math.sqrt(x*x + y*y);
		float angle = (float) (Math.asin(y / z) / Math.PI * 180);
		return Math.round(angle);
	}
	
	//方向角
	public static int directionAngle(double lat, double lng) {
		// Returns the bearing from the rough current position to the given point, in degrees
		// clockwise from north. It returns 0 when GlobalParam has no rough location, and -1000
		// when that location is within 0.01 of zero on either axis.
		GlobalParam gp = GlobalParam.getInstance();
		if (gp.locationReady_rough()) {
			GeoCoordinate coord = gp.getLocationRough();
			if(Math.abs(coord.getLatitude()) < 0.01 || Math.abs(coord.getLongitude()) < 0.01)
				return -1000;
			
			double xCurrValue = coord.getLongitude(); // 获取当前位置的经纬度
			double yCurrValue = coord.getLatitude();
			
			// dX is the east-west distance measured along the target latitude, negative when the
			// target lies west. dY is the north-south distance measured along the target
			// longitude, negative when the target lies south. getAngle turns these signed meters
			// into a bearing.
			double dX = 0;
			float[] results1 = new float[1];
			//北纬东经
			Location.distanceBetween(lat, xCurrValue, lat, lng, results1);
			dX = results1[0];
			//仅比较经度
			if (lng < xCurrValue) {
				dX = -dX;
			}

			double dY = 0;
			//仅比较纬度
			Location.distanceBetween(yCurrValue, lng, lat, lng, results1);
			dY = results1[0];
			if (lat < yCurrValue) {
				dY = -dY;
			}
			
			double angle = getAngle(dX, dY);
			return (int) angle;
		}

		return 0;
	}
	
	/**
	 * Computes the same signed offsets from an explicit start point. It returns -20000 when dY is
	 * 0, -10000 when the offset length is under iMinDistance, and otherwise the bearing truncated
	 * to an int. The dY check comes first, so a target due east or west never reaches the distance
	 * test.
	 */
	public static int directionAngle(double latFrom, double longFrom, double latDest, double longDest, int iMinDistance) {
		//北纬东经
		float[] results1 = (float[]) new float[1];
		double dX = 0;
		Location.distanceBetween(latDest, longFrom, latDest, longDest, results1);
		dX = results1[0];
		//仅比较经度
		if (longDest < longFrom) {
			dX = -dX;
		}

		double dY = 0;
		Location.distanceBetween(latFrom, longDest, latDest, longDest, results1);
		dY = results1[0];
		//仅比较纬度
		if (latDest < latFrom) {
			dY = -dY;
		}
		
		if(dY == 0)
			return -20000;
		double angle = getAngle(dX, dY);
		
        // The offset length approximates the separation in meters: 30 east and 40 north give 50.
        double dDistance = Math.sqrt(dX * dX + dY * dY);
        MyApp.saveLog("dDistance=" + dDistance, "addgps.txt");
        if(dDistance < iMinDistance)
        	return -10000;
        
		return (int) angle;
	}
	
	//计算方向角，返回角度和矢量距离
	public static double[] directionAngleTest(double latFrom, double longFrom, double latDest, double longDest, int iMinDistance) {
		double[] dOut = new double[2];
		dOut[0] = -1000;
		dOut[1] = -1000;
		//北纬东经
		float[] results1 = (float[]) new float[1];
		double dX = 0;
		Location.distanceBetween(latDest, longFrom, latDest, longDest, results1);
		dX = results1[0];
		//仅比较经度
		if (longDest < longFrom) {
			dX = -dX;
		}

		double dY = 0;
		Location.distanceBetween(latFrom, longDest, latDest, longDest, results1);
		dY = results1[0];
		//仅比较纬度
		if (latDest < latFrom) {
			dY = -dY;
		}
		
		if(dY == 0)
			return dOut;
		double angle = getAngle(dX, dY);
        double dDistance = Math.sqrt(dX * dX + dY * dY);
		dOut[0] = angle;
		dOut[1] = dDistance;
		return dOut;
	}
	
	//计算距终点距离方向角
	public static int directionAngleTo(double latDest, double longDest, int iMinDistance) {
		
		// Uses GlobalParam's rough position as the start. It returns -1000 when that position is
		// within 0.01 of zero, and otherwise the same codes as the five-argument directionAngle.
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		
		double dCurrLat = mGlobalParam.getLocationRough().getLatitude();
		double dCurrLng = mGlobalParam.getLocationRough().getLongitude();
		if(Math.abs(dCurrLat) < 0.01 || Math.abs(dCurrLng) < 0.01)
			return -1000;
		return directionAngle(dCurrLat, dCurrLng, latDest, longDest, iMinDistance);
	}
	
	/**
	 * Returns the bearing from a Location to the spot's tour latitude and longitude, using the
	 * same sign rules. It returns 0 for a null location, and currSpotPlace must not be null.
	 */
	public static int directionAngle(Location currlocation, SpotPlace currSpotPlace) {
		Location location = currlocation;
		if (location != null) {
			
			double xCurrValue = location.getLongitude(); // 获取当前位置的经纬度
			double yCurrValue = location.getLatitude();
			
			double dX = 0;
			float[] results1 = new float[1];
			
			//北纬东经
			Location.distanceBetween(currSpotPlace.getTourLat(), xCurrValue, currSpotPlace.getTourLat(), currSpotPlace.getTourLng(), results1);
			dX = results1[0];
			//仅比较经度
			if (currSpotPlace.getTourLng() < xCurrValue) {
				dX = -dX;
			}

			double dY = 0;
			//仅比较纬度
			Location.distanceBetween(yCurrValue, currSpotPlace.getTourLng(), currSpotPlace.getTourLat(), currSpotPlace.getTourLng(), results1);
			dY = results1[0];
			if (currSpotPlace.getTourLat() < yCurrValue) {
				dY = -dY;
			}
			
			double angle = getAngle(dX, dY);
			return (int) angle;
		}

		return 0;
	}
	
	//方向角
	public static double getAngle(double dX, double dY){
		
		// Converts signed east (dX) and north (dY) offsets into a bearing clockwise from north. A
		// dY of 0 returns 90 or 270 directly. Otherwise atan|dX/dY| gives the angle from the
		// north-south axis, which is then adjusted per quadrant. For example, dX = 100 and dY =
		// -100 give 45, and the southeast branch yields 180 - 45 = 135; dX = -100 and dY = 100
		// give 360 - 45 = 315.
		if(dY == 0)
			return dX>=0?90:270;
		
		double iAngle = Math.abs(Math.atan(Math.abs(dX / dY)) * 180 / 3.14159);
		double iBaseAngle = 0;
		
		if (dX >= 0 && dY > 0) { // 东北
			iBaseAngle = 0;
		} else if (dX >= 0 && dY < 0) { // 东南
			iBaseAngle = 180;
			iAngle = -iAngle;
		} else if (dX < 0 && dY < 0) { // 西南
			iBaseAngle = 180;
		} else if (dX < 0 && dY > 0) { // 西北
			iBaseAngle = 360;
			iAngle = -iAngle;
		} else {
			iAngle = 0;
		}

		return iBaseAngle + iAngle;
	}
	
	//纠正坐标偏移
	public static GeoCoordinate autoConvertCoord(double lat, double lng, int ac, boolean isDataGps, String strDetail) {
		// This check never sets GenLocation.isFirstLocation, so the China flag is recomputed on
		// each call until updateLocation sets that flag. Inside China, unless strDetail is
		// "simulator", the point goes through EvilTransform.gcj2wgs; strDetail must not be null.
		// The timestamp is the current time, and points accurate enough also go to
		// GlobalParam.addLastCoord, as in updateLocation.
		GlobalParam mGP = GlobalParam.getInstance();
		if (!GenLocation.isFirstLocation) {
			GeoCoordinate GeoCoord = new GeoCoordinate(lat, lng);
			mGP.setChina(Rectangle.IsInsideChina(GeoCoord));
		}
		
		getSceneArea();

		GeoCoordinate newCoord = new GeoCoordinate();

		if (mGP.isChina() && !strDetail.equals("simulator")) {
			GeoCoordinate GeoCoord = EvilTransform.gcj2wgs(lat, lng);
			newCoord.setLatitude(GeoCoord.getLatitude());
			newCoord.setLongitude(GeoCoord.getLongitude());
		} else {
			newCoord.setLatitude(lat);
			newCoord.setLongitude(lng);
		}
		long timer = DateUtil.getMillis();
		newCoord.setTimer(timer);
		newCoord.setAccuracy(ac);
		newCoord.setGps(isDataGps);
		if(newCoord.getAccuracy() < TracePointFilter.getMaxAccuracy())
			GlobalParam.addLastCoord(newCoord);
		return newCoord;
	}

}

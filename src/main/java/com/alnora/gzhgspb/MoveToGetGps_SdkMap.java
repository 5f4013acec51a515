/*
 * Lets the user pick a point on a map and returns its coordinates to the caller. onCreate
 * registers a location receiver, picks the AMap view or the Google Maps fragment from a rough
 * position, reads the start point from extras and shows a prompt dialog. onResume then builds the
 * matching map layout once, after a 400 ms delay. Location broadcasts re-center that layout, and
 * the foenext button asks it for the map center. sendMapCenter, or the page bridge's sendLocation,
 * writes the chosen point into the launching intent under "lastlat" and "lasting" and finishes.
 * Every other IMapAction method returns a fixed value or does nothing.
 */
package com.alnora.gzhgspb;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.map.GaodeMapLayout;
import com.alnora.gzhgspb.map.GoogleMapLayout;
import com.alnora.gzhgspb.map.IMapAction;
import com.alnora.gzhgspb.map.IMapLayout;
import com.alnora.gzhgspb.service.EvilTransform;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.service.Rectangle;
import com.alnora.gzhgspb.trace.TraceLine;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;
import java.util.List;

public class MoveToGetGps_SdkMap extends BaseFragmentActivity implements
		IMapAction {

	private GoogleMap gMap;
	private AMap aMap;

	private IMapLayout mapLayout;
	private MapView mapView;
	Button foenext;
	ImageButton menu_back;
	ListView listview;
	/**
	 * Set once in checkIsChina; it decides which layout onResume builds and which of aMap or gMap
	 * is non-null.
	 */
	private boolean isChina;

	/**
	 * Start point from the "lastlat" and "lasting" extras, 0.0 when absent; getLastCoord and the
	 * bridge's getCacheParam read it.
	 */
	public double lastLng = 0.0;
	public double lastLat = 0.0;
	String rooturl;
	private AlertDialog dlgs;
	/**
	 * When true, a picked point finishes the activity without setResult, so the caller gets the
	 * default cancelled result.
	 */
	boolean onlypoi = false;
	/**
	 * Listens for broadcasts whose action is the package name and passes GlobalParam's last lat,
	 * lng and accuracy to the layout's initLatlng; updates that arrive before the layout exists
	 * are dropped by the null check.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(MyApp.getInstance().getPackageName())) {
				// 位置广播
				GlobalParam mGlobalParam = GlobalParam.getInstance();
				if (mapLayout != null) {
					mapLayout.initLatlng(mGlobalParam.getLastLat(),
							mGlobalParam.getLastLng(),
							mGlobalParam.getLastAccuracy());
				}
			}
		}
	};

	/**
	 * Chooses the map SDK from the rough location and sets the matching content view, so it must
	 * run before any findViewById; the buttons looked up in onCreate come from whichever layout it
	 * sets. A coordinate within 0.01 degrees of zero counts as no fix: a latitude of 0.004 makes
	 * it use the first spot place instead, and with no spots the near-zero value is tested as is.
	 */
	private boolean checkIsChina(Bundle savedInstanceState) {

		GlobalParam gp = GlobalParam.getInstance();
		double latitude = gp.getLocationRough().getLatitude();
		double longitude = gp.getLocationRough().getLongitude();

		Log.e("testmingming", "checkIsChina latitude =" + latitude);
		Log.e("testmingming", "checkIsChina longitude =" + longitude);

		if (Math.abs(latitude) < 0.01 || Math.abs(longitude) < 0.01) {
			ArrayList<SpotPlace> spotList = GlobalParam.getInstance().getSpotPlaces(0);

			if (spotList.size() > 0) {
				latitude = spotList.get(0).getTourLat();
				longitude = spotList.get(0).getTourLng();
			}
		}

		GeoCoordinate GeoCoord = new GeoCoordinate(latitude, longitude);
		isChina = Rectangle.IsInsideChina(GeoCoord);

		if (isChina) { // 国内用高德地图
			setContentView(R.layout.movetogetgps_amap);

			mapView = (MapView) findViewById(R.id.amap);
			// The AMap MapView needs its lifecycle forwarded: onCreate here, and onResume, onPause
			// and onDestroy further down.
			mapView.onCreate(savedInstanceState);

			aMap = mapView.getMap();
			aMap.setMapType(1);

			UiSettings uiSettings = aMap.getUiSettings();
			uiSettings.setAllGesturesEnabled(true);
			uiSettings.setCompassEnabled(true);
			uiSettings.setMyLocationButtonEnabled(false);
			uiSettings.setRotateGesturesEnabled(true);
			uiSettings.setZoomControlsEnabled(false);

			isChina = true;

		} else {
			setContentView(R.layout.movetogetgps_gmap);
			gMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.gmap)).getMap();

			com.google.android.gms.maps.UiSettings uiSettings = gMap
					.getUiSettings();
			uiSettings.setAllGesturesEnabled(true);
			uiSettings.setCompassEnabled(true);
			uiSettings.setMyLocationButtonEnabled(false);
			uiSettings.setRotateGesturesEnabled(true);
			uiSettings.setZoomControlsEnabled(false);

			isChina = false;
		}

		return isChina;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 注册位置广播
		registerBoradcastReceiver();
		// The receiver is registered before any map exists; early broadcasts are ignored because
		// mapLayout is still null.
		isChina = checkIsChina(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Missing keys read as 0.0 and false.
			lastLat = bundle.getDouble("lastlat");
			lastLng = bundle.getDouble("lasting");
			onlypoi = bundle.getBoolean("onlypoi");
		}

		GlobalParam gp = GlobalParam.getInstance();
		if (mapLayout != null) {
			mapLayout.initLatlng(gp.getLocationRough().getLatitude(), gp
					.getLocationRough().getLongitude(), 50);
		}
		menu_back = (ImageButton) findViewById(R.id.menu_back);
		menu_back.setOnClickListener(onclicklistener);

		foenext = (Button) findViewById(R.id.foenext);
		foenext.setOnClickListener(onclicklistener);

		// Resource path, switched to the offline variant when MyApp reports no network.
		rooturl = DefinitionAdv.getResourcefolder()
				+ DefinitionAdv.SUMMERPALACE_SPOT_WEBWELLFILL;

		if (!MyApp.getInstance().getNetworkStatus()) {
			rooturl = DefinitionAdv.getResourcefolder()
					+ DefinitionAdv.SUMMERPALACE_SPOT_WEBOFFLINE;
		}
		
		setpromptdialog();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		}

		// Builds the layout 400 ms after resume. The null check keeps later resumes from building
		// a second one. Until it exists, clicks, broadcasts and initMyLocation do nothing.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				if (mapLayout == null) { // 只创建一次地图图层
					if (isChina) {
						mapLayout = new GaodeMapLayout(aMap,
								MoveToGetGps_SdkMap.this);
					} else {
						mapLayout = new GoogleMapLayout(gMap,
								MoveToGetGps_SdkMap.this);
					}
				}
			}
		}, 400);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mapView != null) {
			mapView.onPause();
		}
	}

	/**
	 * Uses the package name as the action string, the same action the receiver checks for.
	 */
	public void registerBoradcastReceiver() {

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(MyApp.getInstance().getPackageName());
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The try block keeps an unregister exception from stopping the layout and MapView cleanup
		// that follows.
		if (null != mBroadcastReceiver) {
			try {
				unregisterReceiver(mBroadcastReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mapLayout != null) {
			mapLayout.clear();
		}
		if (mapView != null) {
			mapView.onDestroy();
		}
		
	}

	private View.OnClickListener onclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.menu_back:
				finish();

				break;
			case R.id.foenext:

				// Asks the layout for the current center; nothing happens if the layout has not
				// been built yet.
				if (mapLayout != null) {
					mapLayout.getMapCenter();
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows the movegps_promt hint over the map; touching outside closes it. The guard skips it
	 * once the activity is finishing, when there is no live window to attach it to.
	 */
	private void setpromptdialog() {

		 if(isFinishing()==false)
		 {
	        View view = LayoutInflater.from(MyApp.getInstance()).inflate(R.layout.movegps_promt, null);
            dlgs = new AlertDialog.Builder(this,R.style.dialog).create();
            dlgs.setCanceledOnTouchOutside(true);
            dlgs.show();
            WindowManager.LayoutParams localLayoutParams = dlgs.getWindow().getAttributes();
            DisplayMetrics metrice = new DisplayMetrics();
            Display display = getWindowManager().getDefaultDisplay();
            display.getMetrics(metrice);
            Window v = dlgs.getWindow();

            WindowManager.LayoutParams lp = v.getAttributes();
            lp.x = 0; // 新位置X坐标
            // Shifts the dialog 200 px down from where its gravity would place it.
            lp.y = 200; // 新位置Y坐标
            v.setAttributes(lp);
            dlgs.addContentView(view, localLayoutParams);
		 }
		
	}
	
	
	
	
	
	
	/**
	 * Passes the rough location to the layout with its accuracy, but returns early when the
	 * longitude is under 0.01 in magnitude, which is treated as no fix.
	 */
	private void initMyLocation() {

		GlobalParam mGlobalParam = GlobalParam.getInstance();
		if (mapLayout != null) {
			GeoCoordinate coord = mGlobalParam.getLocationRough();
			if (Math.abs(coord.getLongitude()) < 0.01
					&& Math.abs(coord.getLongitude()) < 0.01) {
				return;
			}

			mapLayout.initLatlng(coord.getLatitude(), coord.getLongitude(),
					coord.getAccuracy());
		}
	}

	
	/**
	 * Bridge for page JavaScript; its methods are called on the WebView's background thread, not
	 * on the UI thread.
	 */
	public class WebAppInterface {
		@JavascriptInterface
		public void pageLoadFinish() {
			// Waits 2 s after the page reports it has loaded before pushing the location.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					initMyLocation();
				}
			}, 2000);
		}

		@JavascriptInterface
		public void jsPrint(String info) {
		}

		@JavascriptInterface
		public int getDefType() {
			return 8;
		}

		@JavascriptInterface
		public String getSpotInfo() {
			return getSpotInfos(GlobalParam.getInstance().getSpotPlaces(0));
		}

		@JavascriptInterface
		public String getSpotTypeSelectedJson() {
			return GlobalParam.getSpotTypeJson();
		}

		@JavascriptInterface
		public boolean isGetCoord() {
			return true;
		}

		@JavascriptInterface
		public String getCacheParam() {

			// With lastLat 39.9 and lastLng 116.4 this gives {"lat":39.9,"lng":116.4,"zoom":17}.
			String info = "{\"lat\":" + lastLat + ",\"lng\":" + lastLng
					+ ",\"zoom\":17}";
			return info;
		}

		@JavascriptInterface
		public void loadFinish() {
			MoveToGetGps_SdkMap.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}

		@JavascriptInterface
		public int getTemplateType() {
			return 2;
		}

		@JavascriptInterface
		public void sendLocation(double lat, double lng) {

			Intent data = MoveToGetGps_SdkMap.this.getIntent();
			Bundle bundle = new Bundle();
			bundle.putDouble("lastlat", lat);
			bundle.putDouble("lasting", lng);
			data.putExtras(bundle);

			if(!onlypoi){
			MoveToGetGps_SdkMap.this.setResult(1041, data);
			}
			MoveToGetGps_SdkMap.this.finish();

		}
	}

	/**
	 * Joins each place's own JSON with commas and wraps the result with a count. Two places A and
	 * B give {"Info":[A,B],"InfoLen":2}; an empty list gives {"Info":[],"InfoLen":0}.
	 */
	public static String getSpotInfos(ArrayList<SpotPlace> places) {
		String json = "";
		for (int i = 0; i < places.size(); i++) {
			SpotPlace mSpotPlace = places.get(i);
			String spotJson = mSpotPlace.getJson();
			if (i == 0) {
				json = spotJson;
			} else {
				json = json + "," + spotJson;
			}
		}
		String jsonfinal = "{\"Info\":[" + json + "],\"InfoLen\":"
				+ places.size() + "}";

		return jsonfinal;
	}

	@Override
	public String getCacheParam() {
		return null;
	}

	@Override
	public void sendMapParam(float zoom, double lat, double lng) {

	}

	/**
	 * A center inside the China rectangle goes through EvilTransform.gcj2wgs before it is
	 * returned; a center outside it goes into "lastlat" and "lasting" unchanged.
	 */
	@Override
	public void sendMapCenter(double lat, double lng) {

		
		Log.e("sendMapCenter", " lat " + lat + " lng " + lng);

		
		GeoCoordinate GeoCoord = new GeoCoordinate(lat,lng);
		Log.e("sendMapCenter", "1 传递过去的值：" + "lon_jin:" + GeoCoord.getLatitude() + ";" + "lat_wei:" + GeoCoord.getLongitude());
		if(Rectangle.IsInsideChina(GeoCoord)){
			GeoCoord = EvilTransform.gcj2wgs(GeoCoord.getLatitude(), GeoCoord.getLongitude());
		} 
		// Reuses the launching intent as result data, so its other extras go back too; putExtras
		// only overwrites the two coordinate keys.
		Intent data = getIntent();
		Log.e("sendMapCenter", "2 传递过去的值：" + "lon_jin:" + GeoCoord.getLatitude() + ";" + "lat_wei:" + GeoCoord.getLongitude());
		Bundle bundle = new Bundle();
		bundle.putDouble("lastlat", GeoCoord.getLatitude());
		bundle.putDouble("lasting", GeoCoord.getLongitude());
		data.putExtras(bundle);
		
		if(!onlypoi){
		setResult(1041, data);
	
		}
		finish();
	}

	@Override
	public int getInitMapType() {
		return 101;
	}

	@Override
	public boolean isShowMarkerLabel() {
		return true;
	}

	@Override
	public void markerClick(Object m) {
		
	}

	@Override
	public boolean isMarkerClick() {
		return true;
	}

	@Override
	public boolean isShowSpot() {
		return true;
	}

	/**
	 * Derived from the extras' start point through GeoCoordinate.autoConvertCoord.
	 */
	@Override
	public GeoCoordinate getLastCoord() {
		return GeoCoordinate.autoConvertCoord(lastLat, lastLng);
	}

	@Override
	public float getMapZoom() {
		return 19.0f;
	}

	@Override
	public List<Integer> getCurrentRouteList() {

		return null;
	}

	@Override
	public boolean isDrawTourLine() {

		return false;
	}

	@Override
	public boolean isSnapsshot() {
		return false;
	}

	@Override
	public int getTemplateType() {
		return 2;
	}
	@Override
	public void footAnimEvent(int footProcess) {

	}

	@Override
	public TraceLine getTraceLine() {
		return null;
	}

	@Override
	public int getSelectSpotId() {
		return -1;
	}

	@Override
	public boolean isLineAnimate() {
		return false;

	}

	@Override
	public void mapOnClick() {

	}

	@Override
	public List<Integer> getCustomSpotTypes() {
		return null;
	}

	@Override
	public void mapCameraChangeFinish(float zoom, GeoCoordinate minCoord,
			GeoCoordinate maxCoord) {

	}

	@Override
	public void sceneMapFull(int scene_id) {

	}

}

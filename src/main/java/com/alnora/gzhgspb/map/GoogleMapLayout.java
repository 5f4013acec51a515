/*
 * Shows tour spots, recommended routes, footprint traces, the user's position and an animated
 * walker marker on a Google Map, and keeps them in step with the camera. Each camera change is
 * debounced into changeMarkerSatus, which asks getSpotListForCoordinate2 for the spots that should
 * be visible and then adds or removes markers in markerList to match. Spot, route and footprint
 * markers are held as GoogleMarkerObject wrappers in three sparse arrays, and clearMarkerObject or
 * clear() takes them off the map. The walker animation runs as a chain: mapLineAnimStart, then
 * animateTo, then mUpdateSeekBar posted every 50 ms to animateStep, and finally autoAnimateFinish,
 * which asks mMapLineAnim for the next segment.
 */
package com.alnora.gzhgspb.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.util.LongSparseArray;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.AlikeMarkerObject;
import com.alnora.gzhgspb.data.CityObject;
import com.alnora.gzhgspb.data.CountryObject;
import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.data.ExploreObject;
import com.alnora.gzhgspb.data.HotSpot;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.MarkerGroupObject;
import com.alnora.gzhgspb.data.RouteDataObject;
import com.alnora.gzhgspb.data.SceneObject;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.data.SubObject;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.floatwindow.FenceTool;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.image.ImageDownLoader;
import com.alnora.gzhgspb.image.ImageTools;
import com.alnora.gzhgspb.image.RoundedImageView;
import com.alnora.gzhgspb.runnable.GetLastCityInfoRunnable;
import com.alnora.gzhgspb.runnable.ImageDownloadRunnable;
import com.alnora.gzhgspb.service.AmapWifiInfo;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.service.LocalLocationService;
import com.alnora.gzhgspb.service.MapZoomCache;
import com.alnora.gzhgspb.service.NetWorkTools;
import com.alnora.gzhgspb.service.Rectangle;
import com.alnora.gzhgspb.service.TourWebAppInterface;
import com.alnora.gzhgspb.service.onsiteObject;
import com.alnora.gzhgspb.trace.TraceAction;
import com.alnora.gzhgspb.trace.TracePoint;
import com.alnora.gzhgspb.tts.TtsService;
import com.alnora.gzhgspb.util.GuideManager;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the map's listener for marker clicks, info windows, map clicks, camera moves and map
 * load; the constructor registers these callbacks, and touches arrive through dispatchTouchEvent.
 */
public class GoogleMapLayout extends  AbstractMapLayout implements  GoogleMap.OnMarkerClickListener, GoogleMap.OnMapLoadedCallback, GoogleMap.OnInfoWindowClickListener, GoogleMap.InfoWindowAdapter, GoogleMap.OnCameraChangeListener, TouchableWrapper.OnGoogleMapTouchListener,GoogleMap.OnMapClickListener{
	private GoogleMap map;
	/**
	 * User-position marker; initLatlng creates it once and then moves it, and clear or
	 * locationException removes it.
	 */
	private Marker myMarker = null;
	/**
	 * Accuracy circle around the user; it exists only outside walk mode, and its radius is the
	 * accuracy plus the app play radius.
	 */
	private Circle myCircle = null;

	/**
	 *  --------------------------------------
	 *  Marker(选中覆盖物)
	 */
	private Marker selectMarker = null;
	/**
	 * Label drawn with the selected marker; its anchor (0.5, 0.1) hangs the image below the point,
	 * while the marker's (0.5, 0.9) anchor stands it above the same point.
	 */
	private Marker selectMarkerLabel = null;
	/**
	 * Wrapper of the current selection; while it holds a tour item, changeMarkerSatus removes that
	 * spot's regular marker so that only the selection markers represent it.
	 */
	private GoogleMarkerObject selectMarkerObject = null;
	/**
	 * Regular spot markers keyed by tour id, and also group markers keyed by their group id;
	 * changeMarkerSatus diffs this array against the freshly computed visible list.
	 */
	SparseArray<GoogleMarkerObject> markerList = new SparseArray<GoogleMarkerObject>();         //景点覆盖物
	/**
	 * Footprint markers keyed by the action timestamp; getInfoWindow parses a marker's title back
	 * into this key.
	 */
	LongSparseArray<GoogleMarkerObject> footMarkerList =  new LongSparseArray<GoogleMarkerObject>();         //足迹覆盖物
	/**
	 * Markers of the current recommended route keyed by spot id; spots found here are kept out of
	 * markerList by changeMarkerSatus.
	 */
	SparseArray<GoogleMarkerObject> routeLineMarkerList = new SparseArray<GoogleMarkerObject>();         //推荐路线覆盖物
	/** ----------------------------------- */


	Polyline routeLine; // 路线

	/**
	 * Circle showing the selected spot's tour radius; it is reused and only hidden by
	 * clearSelectMarker, not removed.
	 */
	private Circle selectCircle;

	/**
	 * Walker marker moved by the animation; createMapLineMarker replaces it and hands the new one
	 * to mMapLineAnim.
	 */
	private Marker mapLineMarker = null;    //路线覆盖物
	/**
	 * Small circle given to mMapLineAnim as the walker's marker circle.
	 */
	private Circle mapLineCircle = null;    //路线覆盖物
	private Marker mapLineStopMarker= null;      //路线结束覆盖物
	/**
	 * Short red segment from the last trace point to the user, rebuilt on every location update in
	 * initLatlng.
	 */
	Polyline myPolyline = null;

	static final int maxGroupPoints = 50;
	/**
	 * Marker whose info window was opened last; it is hidden before a marker click and before each
	 * walker step so that only one window stays open.
	 */
	Marker lastInfoWindowMarker = null;

	/**
	 * Becomes true once some last-location timer is non-zero; after that changeMyLocationCamera
	 * stops checking and no longer shows the "no location" toast.
	 */
	private boolean bSkip = false;
	/**
	 * Re-entry guard so that a nested autoPlayChange call during a running one does nothing.
	 */
	private boolean bStarted = false;

	/**
	 * Animation segment state: the start coordinates here and the target coordinates below, whose
	 * longitude may be shifted by 360 in animateTo.
	 */
	double AT_startPosition_lat = 0;
	double AT_startPosition_lng = 0;

	double newPosition_lat = 0;
	double newPosition_lng = 0;
	/**
	 * Distance in metres from the target within which a tour spot's playback starts; animateTo
	 * sets it to a quarter of the segment length.
	 */
	double playDist = 10;
	LatLng newPosition = null;
	/**
	 * Wall-clock start of the current segment in milliseconds; animateStep measures elapsed time
	 * from it.
	 */
	long currentTimer = 0;
	/**
	 * Segment length in milliseconds; 3500 for a tour-spot target and 200 otherwise, set in
	 * mapLineAnimStart.
	 */
	double duration =100.0;

	/**
	 * One animation tick; animateStep re-posts it every 50 ms, and once mMapLineAnim reports stop
	 * a pending tick does nothing, which ends the chain.
	 */
	protected final Runnable mUpdateSeekBar = new Runnable() {
		public void run() {
			if (!mMapLineAnim.isStop()) {
				updateAnim();
			}
		}
	};

	/**
	 * Listeners are registered only for a non-null map; init is then run with the action object,
	 * and it builds traces, routes and the selection.
	 */
	public GoogleMapLayout(GoogleMap map,  IMapAction  mapAction) {
		this.map = map;
		if(this.map !=null) {
			this.map.setOnMarkerClickListener(this);
			this.map.setOnInfoWindowClickListener(this);
			this.map.setInfoWindowAdapter(this);
			this.map.setOnMapClickListener(this);
			this.map.setOnCameraChangeListener(this);
			this.map.setOnMapLoadedCallback(this);
		}
		this.mapAction = mapAction;
		init(mapAction);
	}

	@Override
	public void clear() {
		super.clear();
		if(mMapLineAnim !=null){
			mMapLineAnim.setStop(true);
		}

		int  nsize = footMarkerList.size();
		for(int i=0;i<nsize;i++){
			clearMarkerObject(footMarkerList.valueAt(i));
		}
		footMarkerList.clear();
		nsize = routeLineMarkerList.size();
		for(int i=0;i<nsize;i++){
			clearMarkerObject(routeLineMarkerList.valueAt(i));
		}
		routeLineMarkerList.clear();
		nsize = markerList.size();
		for(int i=0;i<nsize;i++){
			clearMarkerObject(markerList.valueAt(i));
		}
		markerList.clear();
		if(routeLine != null){
			routeLine.remove();
			routeLine = null;
		}
		if(selectCircle != null){
			selectCircle.remove();
			selectCircle = null;
		}
		if(myCircle != null){
			myCircle.remove();
			myCircle  =  null;
		}
		if (myMarker != null) {
			myMarker.remove();
			myMarker = null;
		}
		if(mapLineMarker !=null){
			mapLineMarker.remove();
			mapLineMarker = null;
		}
		if(mapLineCircle!=null){
			mapLineCircle.remove();
			mapLineCircle = null;
		}
		if(mapLineStopMarker!=null){
			mapLineStopMarker.remove();
			mapLineStopMarker  = null;
		}
		if (myPolyline != null) {
			myPolyline .remove();
			myPolyline = null;
		}
		allTraceLineClear();
	}

	/**
	 * Removes the red user-to-trace segment and forgets it, so initLatlng can rebuild it.
	 */
	private void setMyPolylineToNull(){
		if(myPolyline!=null){
			myPolyline.remove();
			myPolyline=null;
		}
	}

	@Override
	public void onMapClick(LatLng arg0) {
		if(mapAction!=null){
			mapAction.mapOnClick();
		}


	}

	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
		if( ev.getAction()==MotionEvent.ACTION_DOWN||ev.getAction()==MotionEvent.ACTION_UP){
			super.resetMapTimer();
		}
		if( ev.getAction()==MotionEvent.ACTION_UP) {

		}
	}
	@Override
	public void onInfoWindowClick(Marker marker) {

	}

	@Override
	public View getInfoWindow(Marker arg0) {
		String title = arg0.getTitle();
		long key = -1;
		try {
			key = Long.valueOf(arg0.getTitle());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (key !=-1) {
			GoogleMarkerObject gmo = footMarkerList.get(key);
			if (gmo != null &&  mLine!=null) {
				// Footprint entries whose object is a place, not an action, get no custom window.
				if(gmo.getObject() instanceof SpotPlace){
					return null;
				}
				lastInfoWindowMarker = arg0;
				View view = null;
				TraceAction action = (TraceAction) gmo.getObject();
				// The action object must be an Activity here, because its layout inflater builds
				// the window views.
				Activity mActivity = (Activity) mapAction;
				if (action != null && mActivity != null) {
					switch(action.getType()){
						// Type 0 is a photo action; a cached jpg named after the timestamp under
						// the trace's md5 folder is used first, with a landscape or portrait
						// layout chosen from the bitmap's shape.
						case 0:
							String imgPath = DefinitionAdv.getFootfolder() + mLine.getTraceLineMd5() + File.separator + title + ".jpg";
							if (new File(imgPath).exists()) {
								Bitmap bitmap = ImageDownLoader.getInstance().showCacheBitmap(imgPath);
								if (bitmap != null && !bitmap.isRecycled()) {
									if(bitmap.getWidth() > bitmap.getHeight()) {
										view = mActivity.getLayoutInflater().inflate(R.layout.view_marker_img, null);
									}
									else {
										view = mActivity.getLayoutInflater().inflate(R.layout.view_marker_img2, null);
									}
									((RoundedImageView) view.findViewById(R.id.iv_icon)).setImageBitmap(bitmap);
								}
								// When the cached file exists but its bitmap is missing or
								// recycled, view is still null and no custom window is shown.
								return view;
							}
							// Without a local file the view is sized from the action's stored
							// image size: width is the screen width, portrait images get 1.2 times
							// that height, landscape ones a proportional height, e.g. 1080 wide
							// and 4000x3000 gives 1080*3000/4000 = 810.
							int width =  DefinitionAdv.getScreenWidth();
							int resid = R.drawable.def_load;
							if (action.getImageWidth() > action.getImageHeight()) {
								view = mActivity.getLayoutInflater().inflate(R.layout.view_marker_img, null);
							} else {
								view = mActivity.getLayoutInflater().inflate(R.layout.view_marker_img2, null);
							}
							RoundedImageView iv_icon = ((RoundedImageView) view.findViewById(R.id.iv_icon));
							// A stored size of -1 means unknown, so the view keeps its layout
							// size.
							if(action.getImageWidth() != -1 && action.getImageHeight()!=-1) {
								iv_icon.setImageWidth(width);
								if (action.getImageHeight() > action.getImageWidth()) {
									iv_icon.setImageHeight((int) (width * 1.20));
								} else {
									int h = width * action.getImageHeight() / action.getImageWidth();
									iv_icon.setImageHeight(h);
								}
							}
							if (action.getImageWidth() < action.getImageHeight()) {
								resid = R.drawable.def_load2;
							}
							String picpath = action.getActionImagePath(mLine.getTraceLineMd5());
							// The remote URL is share base + trace md5 + "/" + timestamp + ".jpg";
							// setUrl gets the local path as well and shows the placeholder
							// resource while loading.
							String url = NetWorkTools.getShareUrl() +mLine.getTraceLineMd5() + "/" + action.getTimeStamp() +".jpg";
							iv_icon.setUrl(url,picpath, resid);
							break;
						// Type 1 actions are played as audio in autoAnimateFinish, so they get no
						// window view here.
						case 1:
							break;
						default:
							// Any other action type shows its note text in a plain text window.
							view = mActivity.getLayoutInflater().inflate(R.layout.view_marker_context, null);
							TextView tv_infowindowother = (TextView) view.findViewById(R.id.tv_infowindowother);
							tv_infowindowother.setText(action.getActionNote());
							break;
					}
					return view;
				}
			}
		}
		return null;
	}

	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	@Override
	public void onMapLoaded() {
	}

	/**
	 * Runs one second after init; without an action object the map type defaults to 100, and
	 * footAnimEvent(1999) then tells the action that initial setup is done.
	 */
	private   void  ansyInitMap(){
		Log.e("GMap","ansyInitMap  called ");
		int type = 100;
		if(mapAction!=null) {
			type = mapAction.getInitMapType();
		}
		Log.e("GMap","ansyInitMap type = " + type);
		initMap(type);
		if(mapAction!=null) {
			mapAction.footAnimEvent(1999);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		super.resetMapTimer();
		if(lastInfoWindowMarker!=null){
			lastInfoWindowMarker.hideInfoWindow();
		}
		Log.e("test","onMarkerClick");
		super.resetMapTimer();
		CameraPosition SYDNEY = new CameraPosition.Builder().target(marker.getPosition()).zoom(map.getCameraPosition().zoom).build();
		map.animateCamera(CameraUpdateFactory.newCameraPosition(SYDNEY), 1000, null);
		Object clickObj =null;
		// The lists are searched only when the tapped marker is neither the selection marker nor
		// its label.
		if(selectMarker==null||(!selectMarker.equals(marker)&& (selectMarkerLabel==null || !selectMarkerLabel.equals(marker)))){
			int nsize = markerList.size();
			for(int i=0;i<nsize;i++){
				GoogleMarkerObject gmo = markerList.valueAt(i);
				if(gmo!=null&&(marker.equals(gmo.getMarker())||(gmo.getMarkerLabel() !=null&&marker.equals( gmo.getMarkerLabel()) ))&& gmo.getObject()!=null){
					// Groups, explore entries, look-alike markers and plain spots in markerList
					// are all reported to markerClick; nothing is selected on the map here.
					if( gmo.getObject() instanceof MarkerGroupObject){
						if( gmo.getObject() instanceof ExploreObject||gmo.getObject() instanceof AlikeMarkerObject) {
							if (mapAction != null) {
								mapAction.markerClick(gmo.getObject());
							}
							return  true;
						}
						clickObj = gmo.getObject();
						if (mapAction != null) {
							mapAction.markerClick(clickObj);
						}
						return  true;
					}else{
						if(gmo.getObject() instanceof  ExploreObject||gmo.getObject() instanceof AlikeMarkerObject) {
							if (mapAction != null) {
								mapAction.markerClick(gmo.getObject());
							}
							return  true;
						}
						clickObj = gmo.getObject();
						if (mapAction != null) {
							mapAction.markerClick(clickObj);
						}
						return  true;
					}
				}
			}
			nsize = routeLineMarkerList.size();
			for(int i=0;i<nsize;i++){
				GoogleMarkerObject gmo = routeLineMarkerList.valueAt(i);
				if(gmo!=null&&(marker.equals(gmo.getMarker())||(gmo.getMarkerLabel() !=null&&marker.equals( gmo.getMarkerLabel()) ))&& gmo.getObject()!=null){
					if( gmo.getObject() instanceof MarkerGroupObject){
						if (mapAction != null) {
							mapAction.markerClick(clickObj);
						}
						return  true;
					}else{
						clickObj = gmo.getObject();
						// A tapped route spot also becomes the drawn selection through
						// initPointCircle before it is reported.
						initPointCircle(gmo);
						if (mapAction != null) {
							mapAction.markerClick(clickObj);
						}
						return  true;
					}
				}
			}
		}else{
			// A tap on the selection marker or its label reports the selected object again.
			if(selectMarkerObject.getObject()!=null &&mapAction!=null) {
				mapAction.markerClick(selectMarkerObject.getObject());
			}
		}
		return true;
	}
	/**
	 * Replaces the item's normal marker and label with dedicated selection markers: they are
	 * hidden, not removed, so clearSelectMarker can show them again. Type 0 uses the select icon
	 * and any other type the play icon. For tour data the tour-radius circle is moved or created,
	 * and finally the wrapper becomes the current selection.
	 */
	private  void initSelectMarkerPlay(GoogleMarkerObject gmo,int type){
		if (gmo != null) {
			if(gmo.getMarker()!=null) {
				gmo.getMarker().setVisible(false);
			}
			if(gmo.getMarkerLabel()!=null) {
				gmo.getMarkerLabel().setVisible(false);
			}
			String markerIcon = gmo.getPlayIconPath();
			if (type == 0){
				markerIcon = gmo.getSelectIconPath();
			}
			if (selectMarker != null) {
				selectMarker.remove();
				selectMarker = null;
			}
			LatLng  latlng =gmo.getLatlng();
			if(latlng!=null) {
				// When the icon file is missing, a default pin is used at the same anchor.
				if (markerIcon != null && new File(markerIcon).exists()) {
					selectMarker = map.addMarker(new MarkerOptions().position(latlng).anchor(0.5f, 0.9f).icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(markerIcon))).visible(true));
				} else {
					selectMarker = map.addMarker(new MarkerOptions().position(latlng).anchor(0.5f, 0.9f).visible(true));
				}
				if (selectMarkerLabel != null) {
					selectMarkerLabel.remove();
					selectMarkerLabel = null;
				}
				if(gmo.getObject() instanceof ITourData ){
					ITourData td = (ITourData) gmo.getObject();
					if(selectCircle==null){
						selectCircle = map.addCircle(new CircleOptions().center(latlng).radius(td.getTourRadius()).strokeWidth(1).strokeColor(mStrokeColor).fillColor(mFillColor));
					}else{
						selectCircle.setVisible(true);
						selectCircle.setRadius(td.getTourRadius());
						selectCircle.setCenter(latlng);
					}
				}
				String markerLabelIcon = gmo.getSpotLabelPath();
				if(markerLabelIcon!=null &&new File(markerLabelIcon).exists()) {
					selectMarkerLabel = map.addMarker(new MarkerOptions().position(latlng).anchor(0.5f, 0.1f).visible(true).icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(markerLabelIcon))));
				}
			}
			selectMarkerObject = gmo;
		}
	}
	/**
	 * Centres on the action object's last coordinate at the zoom it supplies.
	 */
	public void changeLastCoordCamera() {
		GeoCoordinate geoCoord = mapAction.getLastCoord();
		if (geoCoord != null) {
			LatLng latlng = new LatLng(geoCoord.getLatitude(), geoCoord.getLongitude());
			moveLatLng(latlng,true);
		}
	}

	/**
	 * 保存配置文件
	 */
	public void saveCfgFile() {
		// Writes the current zoom and centre only when debug status is on, into a
		// "google_"-prefixed config file in the foot folder.
		if (DefinitionAdv.getDebugStatus()) {
			LatLng latlng = map.getCameraPosition().target;
			String strFilePath = DefinitionAdv.getFootfolder() + "google_" + DefinitionAdv.sCfgFile;
			super.saveCFGFile(strFilePath, this.map.getCameraPosition().zoom, latlng.latitude, latlng.longitude);
		}
	}
//------------------------------------------------------------------------------------ movemapcamera
	public void changeMyLocationCamera() {
		// Centres on the walker marker if the animation has one, otherwise on the user marker,
		// keeping the current zoom over one second. With neither marker, a toast says there is no
		// location, unless a last-location timer proves that a fix was received once.
		Log.v("mylocationming","changeMyLocationCamera called");
		Marker tmpMarker =(Marker) mMapLineAnim.getMarker();
		if(tmpMarker==null){
			Log.v("mylocationming","tmpMarker is null");
			tmpMarker = myMarker;
			if(myMarker ==null)
			{Log.v("mylocationming","myMarker is null");}else
			{Log.v("mylocationming","myMarker is not null");}
		}
		Log.v("mylocationming","if tmpMarker != null called");
		if (tmpMarker != null) {
			float zoom = map.getCameraPosition().zoom;
			Log.v("mylocationming","tmpMarker is not null zoom="+zoom);
			Log.e("mylocation","---> in warkmode zoom1= "+zoom);
			// A pending manual-location request is consumed here, so the flag is reset to false
			// for later calls.
			if(GuideManager.getInstance().getManualLocation())
			{
				if(zoom < 0){
					if(GlobalParam.isWalkMode()){
						zoom = 0;
					}else{
						zoom = 0;
					}
				}
				GuideManager.getInstance().setManualLocation(false);
			}

			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(tmpMarker.getPosition(),zoom );
			Log.v("mylocationming","CameraUpdateFactory.newLatLngZoom called");
			Log.v("mylocationming","tmpMarker.getPosition() = "+tmpMarker.getPosition());
			Log.v("mylocationming","zoom = "+zoom);
			map.animateCamera(update, 1000, null);


		} else {
			if (!bSkip) {
				AmapWifiInfo mAmapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo("changeMyLocationCamera");
				// When either timer is non-zero, bSkip is set and this and later calls show no
				// toast.
				if (mAmapWifiInfo != null && (mAmapWifiInfo.getLastTimer() != 0 || GlobalParam.getInstance().getLastTimer() != 0)) {
					bSkip = true;
				} else {
					String str = MyApp.getInstance().getApplicationContext().getResources().getString(R.string.no_location_info);
					Toast.makeText(MyApp.getInstance().getApplicationContext(), str, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	@Override
	public void changeAutoPlayTypeCamera() {
		// Centres on the tour data the speech service is currently using, keeping the zoom, over
		// 500 ms; without such data nothing happens.
		ITourData  td = MyApp.getInstance().getTtsService().getTourData();
		if(td!=null){
			GeoCoordinate coord = td.getGeoCoordinate();
			float zoom = map.getCameraPosition().zoom;
			LatLng  latlng = new LatLng(coord.getLatitude(), coord.getLongitude());
			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latlng,zoom);
			map.animateCamera(update, 500, null);

		}
	}
	@Override
	public void changeCustomSpotTypeCamera() {
		changeAllSpotCamera();
	}

	/**
	 * With status true the zoom comes from the action object, otherwise the current zoom is kept,
	 * and the move is animated through changeCamera.
	 */
	private  void  moveLatLng(LatLng  latlng,boolean status){
		float zoom = map.getCameraPosition().zoom;
		float zoom1 =0;
		if(status){
			zoom1 = mapAction.getMapZoom();
		}else{
			zoom1 = map.getCameraPosition().zoom;
		}
		moveLatLng(latlng,zoom1);
	}
	/**
	 * Recentres on the selection marker at the current zoom; without a selection nothing happens.
	 */
	public void moveSelectMarker(){
		if(selectMarker!=null){
			moveLatLng(selectMarker.getPosition(), map.getCameraPosition().zoom);
		}
	}
	/**
	 * A null position is ignored; otherwise the camera moves to it at the given zoom with the
	 * default animation length.
	 */
	private  void  moveLatLng(LatLng  latlng,float zoom){
		if(latlng!=null){
			CameraPosition SYDNEY = new CameraPosition.Builder().target(latlng).zoom(zoom).build();
			changeCamera(CameraUpdateFactory.newCameraPosition(SYDNEY), null);
		}
	}
	//-------------------------------------------------------------------------------------------推荐路线部分
	@Override
	public void clearRouteLine() {
		if(routeLine!=null){
			routeLine.remove();
			routeLine = null;
		}
		resetMarkerList();
		clearSelectMarker();
	}
	/**
	 * 绘制推荐路线
	 */
	public  void  drawRouteLine(){

		if(routeList!=null){
			int  cout = routeList.size();
			PolylineOptions options = new PolylineOptions().width(ImageTools.dp2Px(8)).color(0XFF0000FF);
			for(int i=0;i<cout;i++){
				GoogleMarkerObject  gmo = routeLineMarkerList.get(routeList.get(i));
				if(gmo !=null){
					LatLng  latlng =gmo.getLatlng();
					if(latlng!=null){
						options.add(latlng);
					}
				}
			}
			if(routeLine!=null){
				routeLine.remove();
				routeLine = null;
			}
			routeLine = map.addPolyline(options);
		}
	}
	/**
	 * 创建景点标签
	 */
	private  void  createMarkerLabel(GoogleMarkerObject gmo){
		if(gmo!=null) {
			String markerLabelIcon = gmo.getSpotLabelPath();
			Marker mMarkerLabel = null;
			LatLng latlng = gmo.getLatlng();
			if (latlng != null && markerLabelIcon != null && new File(markerLabelIcon).exists()) {
				mMarkerLabel = map.addMarker(new MarkerOptions().position(latlng).anchor(0.5f, gmo.getMarkerLableAnchor()).visible(false).icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(markerLabelIcon))));
			}
			if (gmo.getMarkerLabel() != null) {
				gmo.getMarkerLabel().remove();
				gmo.setMarkerLabel(null);
			}
			gmo.setMarkerLabel(mMarkerLabel);
		}
	}
	@Override
	public void refreshSelectmarker(Object obj) {
		if (obj instanceof GoogleMarkerObject) {
			initPointCircle((GoogleMarkerObject) obj);
		}

	}
	/**
	 * Draws the item as the selection with the select icon and sizes the circle to the tour
	 * radius; for objects that are not tour data the selection is cleared again through
	 * clearSelectMarker.
	 */
	public void initPointCircle(GoogleMarkerObject gmo) {
		if (gmo != null) {
			initSelectMarkerPlay(gmo, 0);
			if(gmo.getObject() instanceof ITourData) {
				ITourData td = (ITourData) gmo.getObject();
				LatLng latlng = gmo.getLatlng();

				if (latlng != null) {
					if (selectCircle == null) {
						selectCircle = map.addCircle(new CircleOptions().center(latlng).radius(td.getTourRadius()).strokeWidth(1).strokeColor(mStrokeColor).fillColor(mFillColor));
					} else {
						selectCircle.setVisible(true);
						selectCircle.setRadius(td.getTourRadius());
						selectCircle.setCenter(latlng);
					}
				}
			}else{
				clearSelectMarker();
			}
		}
	}
	 //------------------------------------------------------------------ 足迹部分
	public  void  startTraceLine(){
		mLine = mapAction.getTraceLine();
		if(mLine!=null){
			if(mMapLineAnim !=null){
				mMapLineAnim.setStop(false);
			}
			footCoordList = getFootSource();
			int cout = footCoordList.size();
			for(int i =0;i<cout;i++){
				addTraceMarker(footCoordList.get(i));
				addMapTracePoint(footCoordList.get(i).getTag(),false);
			}
			allTraceLineDraw();
		}
	}
	/**
	 * Stops the animation, removes every footprint marker, the user-to-trace segment and the trace
	 * lines, and empties the foot coordinate list.
	 */
	public void clearAllTraceLine() {
		if(mMapLineAnim !=null){
			mMapLineAnim.setStop(true);
		}
		int nsize = footMarkerList.size();
		for(int i=0;i<nsize;i++){
			clearMarkerObject(footMarkerList.valueAt(i));
		}
		footMarkerList.clear();
		setMyPolylineToNull();
		allTraceLineClear();
		footCoordList.clear();

	}
	//-----------------------------------------------
	@Override
	public void init(IMapAction mapAction) {
		super.init(mapAction);
		Log.e("test","\tmap.getScalePerPixel():");
		Log.e("GMap","开始google地图初始化");
		if(mapAction!=null){
			Log.e("GMap","获取足迹线。。");
			startTraceLine();
			Log.e("GMap","获取当前推荐路线。。");
			routeList = mapAction.getCurrentRouteList();
			if (routeList != null) {
				initRouteList();
				Log.e("GMap","推荐路线初始化完成");
				if(mapAction.isDrawTourLine()){
					drawRouteLine();
				}
				Log.e("GMap","推荐路线绘制完成");
			}
			int selectId  = mapAction.getSelectSpotId();
			Log.e("GMap","mapAction.getSelectSpotId() called selectId="+selectId);
			if(selectId!=-1){
				ITourData td = TourDataTool.getTourDataCacheForId(selectId);
				if(td!=null){
					GeoCoordinate coord = td.getGeoCoordinate();
					selectMarkerObject = createMarkerObject(coord);
					initPointCircle(selectMarkerObject);
				}
			}
			if (defInitMapType == 3 || defInitMapType == 4) {
				initMaplineAnim(defInitMapType);
			}
			// Removing the listener hands marker taps back to the map's default handling.
			if (!mapAction.isMarkerClick()) {
				map.setOnMarkerClickListener(null);
			}
			super.startTimer();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ansyInitMap();
				}
			}, 1000);
		}
	}

	//-------------------------------------------足迹动画
	@Override
	public void clearMapLineAnim() {
		Marker marker = (Marker) mMapLineAnim.getMarker();
		if(marker!=null){
			marker.remove();
			mMapLineAnim.setMarker(null);
		}
		mMapLineAnim.setStop(true);
		//------------------------------
		if(mapLineMarker!=null){
			mapLineMarker.remove();
			mapLineMarker  = null;
		}
		if(mapLineCircle!=null){
			mapLineCircle.remove();
			mapLineCircle = null;
		}
		if(mapLineStopMarker!=null){
			mapLineStopMarker.remove();
			mapLineStopMarker = null;
		}
		changeMarkerSatus();
	}


	@Override
	public void initMaplineAnim(int templateType) {
		List<GeoCoordinate>  dataSource =null;
		if(templateType == 3){
			dataSource = getFootSource();
		}else{
			dataSource = getRouteLineSource();
		}
		mMapLineAnim.init(dataSource);
		String markerIcon = DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator + "user_normal";
		//-----------------------------------创建覆盖物
		LatLng mLatlng = new LatLng(dataSource.get(0).getLatitude(),dataSource.get(0).getLongitude());


		if(mapLineMarker!=null){
			mapLineMarker.remove();
			mapLineMarker = null;
		}
		if(mapLineStopMarker!=null){
			mapLineStopMarker.remove();
			mapLineStopMarker = null;
		}
		if (new File(markerIcon).exists()) {
			mapLineMarker = map.addMarker(new MarkerOptions().position(mLatlng).anchor(0.5f, 0.9f).icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(markerIcon))));
		} else {
			mapLineMarker = map.addMarker(new MarkerOptions().position(mLatlng));
		}
		//------------------------------------  创建覆盖物圆圈
		if(mapLineCircle!=null){
			mapLineCircle.remove();
			mapLineCircle = null;
		}
		// Circle of one metre at the start position, later handed to mMapLineAnim as the marker
		// circle.
		mapLineCircle  = map.addCircle(new CircleOptions().center(mLatlng).radius(1.0).strokeWidth(0).strokeColor(mStrokeColor).fillColor(mFillColor));
		markerIcon = DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator + "map_end";
		LatLng mLatlng1 = new LatLng(dataSource.get(dataSource.size()-1).getLatitude(),dataSource.get(dataSource.size()-1).getLongitude());
		createMapLineMarker(markerIcon,mLatlng1);
		mMapLineAnim.setMarkerCircle(mapLineCircle);
		hideNotRouteLineMarker();
	}
	//------------------------------------创建覆盖物
	private GoogleMarkerObject createMarkerObject(GeoCoordinate coord) {
		// Route number 0 marks an item that belongs to no route.
		return createMarkerObject(coord,0);
	}
	/**
	 * Wraps the coordinate's tag with a route number and adds its marker; the icon path is read
	 * only after the object and route number are set, with a default pin when the file is missing.
	 * A null coordinate gives null.
	 */
	private  GoogleMarkerObject createMarkerObject(GeoCoordinate coord ,int  routeNum){
		GoogleMarkerObject gmo = null;
		if(coord == null){
			return gmo;
		}
		//--------------------------------------------------------------------------------------------------------------------
		LatLng mLatlng = new LatLng(coord.getLatitude(),coord.getLongitude());
		gmo = new GoogleMarkerObject();
		gmo.setObject(coord.getTag());
		gmo.setRouteNum(routeNum);

		String  markerIcon = gmo.getIconPath();
		Marker mMarker = null;
		if (markerIcon != null && new File(markerIcon).exists()) {
			mMarker = map.addMarker(new MarkerOptions().position(mLatlng).anchor(0.5f, 0.9f).icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(markerIcon))));
		} else {
			mMarker = map.addMarker(new MarkerOptions().position(mLatlng));
		}
		if(gmo.getMarker() !=null){
			gmo.getMarker().remove();
			gmo.setMarker(null);
		}
		gmo.setMarker(mMarker);
		return  gmo;
	}
	/**
	 *创建路线景点覆盖物列表
	 */
	private  void  initRouteList(){

		if(routeList!=null){
			int  num  = 1;
			int  cout = routeList.size();
			for(int i =0;i<cout;i++){
				ITourData td = TourDataTool.getTourDataCacheForId(routeList.get(i));
				if(td!=null){
					GeoCoordinate coord = td.getGeoCoordinate();
					if(coord!=null) {
						GoogleMarkerObject gmo = createMarkerObject(coord,num);
						createMarkerLabel(gmo);
						if(gmo.getMarkerLabel()!=null) {
							gmo.getMarkerLabel().setVisible(true);
						}
						num = num +1;
						routeLineMarkerList.put(routeList.get(i),gmo);
					}
				}
			}
		}
	}

	/**
	 * 增加一个足迹覆盖物
	 */
	private  void  addTraceMarker(GeoCoordinate coord){

		if(coord==null||coord.getTag()==null||!(coord.getTag() instanceof  TraceAction)){
			return;//无效数据，不处理
		}
		GoogleMarkerObject gmo = createMarkerObject(coord);

		if(gmo!=null){

			TraceAction action = (TraceAction) coord.getTag();
			if(action!=null) {
				footMarkerList.put(action.getTimeStamp(), gmo);
			}
		}
	}
//---------------------------------------------------------定位位置
	public void setMyAngle(float angle) {
		float trueAngle = angle;
		if (myMarker != null) {
			CameraPosition cameraPosition = map.getCameraPosition();
			float bearing = cameraPosition.bearing;
			float allAngle = bearing + trueAngle;
			if (allAngle > 360.0F)
				allAngle -= 360.0F;
			myMarker.setRotation(allAngle);
		}
	}
	/**
	 * The circle radius is accuracy plus play radius, e.g. 20 + 30 = 50 m. The raw position is
	 * converted before use, and the user marker is created once and then moved.
	 */
	public void initLatlng(double lastLat, double lastLng,int accuracy){
		int newAc = accuracy+ GlobalParam.getAppPlayRadius();
		GeoCoordinate GeoCoord = GeoCoordinate.autoConvertCoord(lastLat,lastLng);
		LatLng mLatlng = new LatLng(GeoCoord.getLatitude(),GeoCoord.getLongitude());
		if (this.myMarker == null) {
			String markerIcon = DefinitionAdv.getMainResourcefolder() + File.separator + "location";
			if (markerIcon != null && new File(markerIcon).exists()) {
				this.myMarker = this.map.addMarker(new MarkerOptions().position(mLatlng).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(markerIcon))));
			} else {
				this.myMarker = this.map.addMarker(new MarkerOptions().position(mLatlng));
			}
		} else {
			myMarker.setPosition(mLatlng);
		}

		if(GlobalParam.isWalkMode()){
			if(myCircle!=null){
				myCircle.remove();
				myCircle = null;
			}
		}else{
			if(myCircle == null){
				myCircle  = map.addCircle(new CircleOptions().center(mLatlng).radius(newAc).strokeWidth(1).strokeColor(mStrokeColor).fillColor(mFillColor));
			}else{
				myCircle.setCenter(mLatlng);
				myCircle.setRadius(newAc);
			}
		}
//------------------------获取绘制线路
		if(mLine==null){
			mLine = mapAction.getTraceLine();
		}
		if(mLine!=null) {
			setMyPolylineToNull();
			if (!DefinitionAdv.isDrawFootLine()) {
				allTraceLineClear();
				 mLine = null;
			} else if (GuideManager.getInstance().getShowFootLine()) {
				List<TracePoint> list = mLine.pointList;
				if (list.size()>=1){
					TracePoint tp = mLine.pointList.get(mLine.pointList.size() - 1);
					GeoCoordinate coord = GeoCoordinate.autoConvertCoord(tp.getLatitude(), tp.getLongitude());
					int dist = (int) LocalLocationService.compDist(coord.getLatitude(), coord.getLongitude(), GeoCoord.getLatitude(), GeoCoord.getLongitude());
					// The red link to the user is drawn only when the last trace point is under
					// 300 m away.
					if (dist < 300) {
						PolylineOptions options = new PolylineOptions().width(10).color(0xffff0000);
						LatLng latlng = new LatLng(coord.getLatitude(), coord.getLongitude());
						options.add(latlng);
						options.add(myMarker.getPosition());
						myPolyline = map.addPolyline(options);
					}
				}
			}
		}

	}
	@Override
	public void mapFixedZoom() {
		mapFixedZoom(map.getCameraPosition().target);
	}
	@Override
	public  void  mapFixedZoom(double lat,double lng){
        mapFixedZoom(new LatLng(lat,lng));
    }
	public  void  mapFixedZoom(LatLng latlng){
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latlng, map.getCameraPosition().zoom+2);
		map.animateCamera(update, 1000, null);
	}
	/**
	 * Fits the camera without the scale option.
	 */
	private  void  fullMapAnim( List<LatLng> latlngList){
		fullMapAnim( latlngList,false);
	}
	/**
	 * 窗口填充
	 * @param latlngList
	 */
	private  void  fullMapAnim( List<LatLng> latlngList,boolean isScale){

		if(latlngList!=null) {
			int cout = latlngList.size();
			if( cout>=1){

				if(cout ==1){
					moveLatLng(latlngList.get(0),true);
				}else{
					double minLat =9999.0,minLng = 9999.0,maxLat=-9999.0,maxLng=-9999.0,latitude,longitude;

					for(int i=0;i<cout;i++){
						latitude  =  latlngList.get(i).latitude;
						longitude = latlngList.get(i).longitude;
						if( latitude<minLat){
							minLat = latitude;
						}
						if( latitude>maxLat){
							maxLat = latitude;
						}
						if( longitude<minLng){
							minLng = longitude;
						}
						if( longitude>maxLng){
							maxLng = longitude;
						}
					}
					latlngList.clear();
					float zoom = (float) MapUtil.getNewCompMapZoom(map,map.getCameraPosition().zoom,minLat,maxLat,minLng,maxLng);
					Log.e("fullMapAnim","getNewCompMapZoom zoom="+zoom);
					if(zoom ==-1){
						Rect rect = TourDataTool.getObjectarea(minLat ,maxLat,minLng,maxLng);
						double dDis = rect.width()/1000.0;
						zoom = TourDataTool.compMinZoomByWidth(minLat,dDis);
					}
					ITourData td = MyApp.getLastSelectTourData();
					if(td!=null){
						Log.e("RouteLine",td.getTourName()+" zoom "+zoom+"  td.getMaxZoom()  "+td.getMaxZoom());
						// Zooms at or below the selected item's max zoom are raised to max + 0.1,
						// so the map stays on the item's inner level.
						if(zoom <=td.getMaxZoom()){
							zoom = td.getMaxZoom()+0.1f;
						}
					}
					CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng((maxLat-minLat)/2+minLat,(maxLng-minLng)/2+minLng), zoom);
					map.animateCamera(update, 1000, null);
				}
			}
		}
	}

	/**
	 * Fits only footprint markers that are currently visible and hold trace actions; each such
	 * wrapper must have a marker, since visibility is read from it.
	 */
	public void changeAllFootCamera() {
		List<LatLng> latlngList = new ArrayList<LatLng>();
		int nsize = footMarkerList.size();
		for(int i = 0; i<nsize;i++){
			GoogleMarkerObject gmo = footMarkerList.valueAt(i);
			if(gmo!=null &&gmo.getObject() instanceof TraceAction && gmo.getMarker().isVisible()){
				LatLng latlng = gmo.getLatlng();
				if(latlng !=null){
					latlngList.add(latlng);
				}
			}
		}
		fullMapAnim(latlngList);
	}

	/**
	 * Loads the route line and area from the main route data when no route coordinates are held
	 * yet. The covered area runs from the screen origin to twice the centre's screen position, at
	 * least the screen size, e.g. a centre at (540, 900) gives 1080 by 1800. Route-app parameters
	 * are updated for app type 1 with scene type 13.
	 */
	public void RouteApp_initZoom(){
		ITourData itData = MyApp.getInstance().getMainTourData("autoRoutePlayMode");
		if(itData!=null&& getRouteCoordList().size()==0){
			RouteDataObject routeDataObject = (RouteDataObject)itData;
			setRouteCoordList(routeDataObject.getRouteLine());
			setRoutArea(routeDataObject.getRouteArea());
		}
		Point pt = map.getProjection().toScreenLocation(map.getCameraPosition().target);
		int w = Math.max(pt.x*2, DefinitionAdv.getScreenWidth());
		int h = Math.max(pt.y*2, DefinitionAdv.getScreenHeigth());
		LatLng startLatlng = map.getProjection().fromScreenLocation(new Point(0, 0));//获取对应地图坐标
		LatLng stopLatlng = map.getProjection().fromScreenLocation(new Point(w, h));
		GeoCoordinate minCoord2 = new GeoCoordinate(Math.min(startLatlng.latitude, stopLatlng.latitude), Math.min(startLatlng.longitude, stopLatlng.longitude));
		GeoCoordinate maxCoord2 = new GeoCoordinate(Math.max(startLatlng.latitude, stopLatlng.latitude), Math.max(startLatlng.longitude, stopLatlng.longitude));
		if(GlobalParam.getCurrentAppType()==1 && GlobalParam.getInstance().getAppMainSceneType() == 13){
			float zoomNow = map.getCameraPosition().zoom;
			setRouteAppParam(minCoord2,maxCoord2,zoomNow);
		}
	}

	@Override
	public void changeAllSpotCamera(int tour_id) {

		MyApp.saveLog("google changeAllSpotCamera tour_id="+tour_id, "zoom.txt");
		Log.e("getInitMapType","changeAllSpotCamera "+tour_id);
		if(GlobalParam.getInstance().getAppMainSceneType() == 13){
			Log.e("getInitMapType","RouteApp_changeAllSpotCamera called ");
			RouteApp_changeAllSpotCamera();
		}else{
			ITourData td = TourDataTool.getTourDataCacheForId(tour_id);
			if(td!=null) {

				//------------------------------
				int type = td.getTourType();
				if(type ==0 ||type ==1 ||type ==2 ){
					double dZoom  = MapZoomCache.getInstance().getZoom(tour_id);
					MyApp.saveLog("changeAllSpotCamera dzoom = " + dZoom,"changeAllSpotCamera.log");
					if(dZoom ==-1.0){
						GeoCoordinate coord = td.getGeoCoordinate();
						LatLng  latlng = new LatLng(coord.getLatitude(), coord.getLongitude());
							CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latlng, td.getMaxZoom() - (float) 0.01);
							final  ITourData  compTourData = td;
							map.animateCamera(update, 1000, new GoogleMap.CancelableCallback() {
								@Override
								public void onFinish() {
									compTourDataZoom(compTourData);
								}

								@Override
								public void onCancel() {

								}
							});
						return;
					}
				}
				td.getGeoCoordinate();
				GeoCoordinate coord;
				float  step;
				//初始主景点
				if(td.getId() ==GlobalParam.getInstance().getAppMainSceneId() && td.getTourType() ==GlobalParam.getInstance().getAppMainSceneType()&& GlobalParam.AppMainMapZoom!=-1&& GlobalParam.AppMainCenterLat !=999&& GlobalParam.AppMainCenterLng!=999&&!MyApp.getFullMap()) {
					coord =GeoCoordinate.autoConvertCoord(GlobalParam.AppMainCenterLat,GlobalParam.AppMainCenterLng);
					step = GlobalParam.AppMainMapZoom + (float) 0.1;
					if(GlobalParam.AppMainMapZoom!=td.getMaxZoom()) {
						GlobalParam.resetTourDataMaxZoom(GlobalParam.AppMainMapZoom,td.getTourId());
					}
				}else{
					// Otherwise the item's own centre at max zoom + 0.1 is used; single spots
					// (type 3) go straight to zoom 20.
					coord = td.getGeoCoordinate();
					step = td.getMaxZoom()+(float) 0.1;
					MyApp.saveLog("changeAllSpotCamera td.getMaxZoom()="+td.getMaxZoom(), "zoom.txt");
					if(td.getTourType() ==3){
						step = 20.0f;
					}
				}
				LatLng  latlng = new LatLng(coord.getLatitude(), coord.getLongitude());
				// The item becomes the last selected spot, but for a spot its parent takes that
				// place, so marker loading works on the parent area.
				TourDataTool.setLast_select_spot(td.getId(), td.getTourType(), "google changeAllSpotCamera");
				if(td.getTourType() ==3) {
					TourDataTool.setLast_select_spot(td.getParentId(), td.getParentType(), "google changeAllSpotCamera");
					Log.e("HHEE","是景点    "+td.getTourName()+" lat "+td.getTourLat()+" lng "+td.getTourLng());
					ITourData parentTd =TourDataTool.getCompleteTourDataForId(td.getParentId(),td.getParentType());
					// A spot without coordinates (999) is centred on its parent's bounding box
					// midpoint.
					if((td.getTourLat() ==999 ||td.getTourLng() ==999) && parentTd!=null){
						Log.e("HHEE","景点父对象获取成功    "+parentTd.getTourName());
						GeoCoordinate newCoord = GeoCoordinate.autoConvertCoord((parentTd.getMaxLat()+parentTd.getMinLat())/2,(parentTd.getMaxLng()+parentTd.getMinLng())/2);
						latlng = new LatLng(newCoord.getLatitude(), newCoord.getLongitude());
					}
				}else{
					// An area with exactly one spot centres on its first hot spot instead of its
					// own centre.
					if(td.getSpotNum()==1){
						List<HotSpot> hotList = null;
						if(td.getTourType() ==1){
							hotList = ((CountryObject)td).hotSpotList;
						}else if(td.getTourType() ==0){
							hotList = ((CityObject)td).hotSpotList;
						}else if(td.getTourType() ==2){
							hotList = ((SceneObject)td).hotSpotList;
						}
						if(hotList!=null && hotList.size()>0 &&hotList.get(0)!=null){
							ITourData hotTd  = TourDataTool.getCompleteTourDataForId(hotList.get(0).getTourId());
							if(hotTd!=null){
								latlng = new LatLng(hotTd.getGeoCoordinate().getLatitude(), hotTd.getGeoCoordinate().getLongitude());
							}
						}
					}
				}
				MyApp.saveLog(MyApp.getTimeShort()+"  google changeAllSpotCamera 地图层级为： "+step + " latlng.latitude "+ latlng.latitude+" latlng.longitude "+latlng.longitude,"zoom.txt");
				CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latlng, step);

				MyApp.saveLog(MyApp.getTimeShort()+"  google changeAllSpotCamera 地图层级为： "+step + " lat1 "+ td.getTourLat()+" lng1 "+td.getTourLng()+" lat2 "+coord.getLatitude()+" lng2 "+coord.getLongitude(),"zoom.txt");
				// After the move, the parent of the last selected spot is checked for zoom, using
				// whatever selection is current when the animation ends.
				map.animateCamera(update, 1000, new GoogleMap.CancelableCallback() {
					@Override
					public void onFinish() {
						int selectType = TourDataTool.getLastSelectedSpotType();
						int selectId = TourDataTool.getLastSelectedSpotId();
						checkParentDataZoom(selectId,selectType);
					}

					@Override
					public void onCancel() {

					}
				});
				MyApp.saveLog("setFullMap called step="+step,"markerClick.log");
				// The full-map flag is cleared, so the next call for the main scene uses its saved
				// view.
				MyApp.setFullMap(false);
			}else{
				Log.e("HHEE", "changeAllSpotCamera td == null "+tour_id);
			}

		}
	}

	/**
	 * A negative zoomSingle means it has not been computed yet, so the zoom parameters are built
	 * first; the main item's raw latitude and longitude are used without conversion.
	 */
	public void RouteApp_changeAllSpotCamera(){
		if(zoomSingle<0){
			RouteApp_initZoom();
		}
		Log.e("getInitMapType","RouteApp_changeAllSpotCamera called inside zoomSingle="+zoomSingle);
		ITourData itDataMain = MyApp.getInstance().getMainTourData("RouteApp_changeAllSpotCamera");
		if(itDataMain ==null){
			MyApp.saveLogAbsolute("RouteApp_changeAllSpotCamera main null","UncaughtExceptionHandler.txt");
			return;
		}
		LatLng latlng = new LatLng(itDataMain.getTourLat(),itDataMain.getTourLng());
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latlng,zoomSingle);
		map.animateCamera(update, 1000, null);

	}

	@Override
	public void chnageRouteLineCamera() {
		List<LatLng> latlngList = new ArrayList<LatLng>();
		int i =0;
		int  nsize = routeLineMarkerList.size();
		for(;i<nsize;i++){
			GoogleMarkerObject gmo =routeLineMarkerList.valueAt(i);
			if(gmo!=null && gmo.getObject() instanceof ITourData&& gmo.getRouteNum()!=-1) {
				if(gmo.getMarker()!=null) {
					latlngList.add(gmo.getMarker().getPosition());
					gmo.getMarker().setVisible(true);
				}
				if(gmo.getMarkerLabel()!=null) {
					gmo.getMarkerLabel().setVisible(true);
				}
			}
		}
		if(latlngList.size()>=1) {
			int cout = latlngList.size();
			if(latlngList.size() ==1){
				moveLatLng(latlngList.get(0),true);
			}else{
				double minLat =9999.0,minLng = 9999.0,maxLat=-9999.0,maxLng=-9999.0,latitude,longitude;
				for( i=0;i<cout;i++){
					latitude  =  latlngList.get(i).latitude;
					longitude = latlngList.get(i).longitude;
					if(latitude==999||longitude==999){
						continue;
					}
					if( latitude<minLat){
						minLat = latitude;
					}
					if( latitude>maxLat){
						maxLat = latitude;
					}
					if( longitude<minLng){
						minLng = longitude;
					}
					if( longitude>maxLng){
						maxLng = longitude;
					}
				}
				latlngList.clear();
				ITourData td = MyApp.getLastSelectTourData();
				if(td!=null){
					Rect rect = TourDataTool.getObjectarea(minLat ,maxLat,minLng,maxLng);
					double dDis = rect.width()/1000.0;
					float zoom  = TourDataTool.compMinZoomByWidth(minLat,dDis);
					float dzoom = zoom;
					if(dzoom<=td.getMaxZoom()){
						dzoom = td.getMaxZoom()+0.2f;
						Log.e("test","td.getMaxZoom()+0.2f :"+dzoom );
					}
					CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng((maxLat-minLat)/2+minLat,(maxLng-minLng)/2+minLng), dzoom);
					map.animateCamera(update, 1000, null);
				}
			}
		}

	}
	/**
	 * Uses the map's default animation length and passes on the optional callback.
	 */
	private  void   changeCamera( CameraUpdate update,GoogleMap.CancelableCallback  callback){
				map.animateCamera(update, callback);
	}
	@Override
	public void selectPoi(int poiId) {
		ITourData td = TourDataTool.getTourDataCacheForId(poiId);
		if(td!=null){
			GeoCoordinate coord = td.getGeoCoordinate();
			GoogleMarkerObject gmo = createMarkerObject(coord);
			initPointCircle(gmo);
			if(gmo.getMarker() !=null) {
				moveLatLng(gmo.getMarker().getPosition(), false);
			}
		}
	}
	@Override
	public void changeSpotPoint(String json) {
		Gson gson = new Gson();
		onsiteObject obj = null;
		try {
			obj = gson.fromJson(json, onsiteObject.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (obj != null) {
			boolean  exist = false;
			int tourId = 200000+obj.id;
			 GoogleMarkerObject  gmo= markerList.get(tourId);
			Object o = null;
			if (gmo !=null) {
				exist = true;
				gmo.clear();
			}
			if (!exist) {
				ITourData td = TourDataTool.getTourDataCacheForId(tourId);
				if (td != null) {
					GeoCoordinate coord = td.getGeoCoordinate();
					gmo = createMarkerObject(coord);
					if(gmo!=null) {
						markerList.put(tourId,gmo);
					}
					o = gmo.getObject();
					createMarkerLabel(gmo);
				}
			}
			if(mapAction!=null) {
				mapAction.markerClick(o);
			}
		}
	}

	@Override
	public void spotTypeChange() {
		changeMarkerSatus();

	}
	@Override
	public void resetTourLineForApp(boolean status){
		resetMarkerRouteNum();
		routeList = mapAction.getCurrentRouteList();
		if (routeList != null) {
			if(routeList.size()>0) {
				initRouteList();
				if (mapAction.isDrawTourLine()) {
					drawRouteLine();
				}
				chnageRouteLineCamera();
			}else{
				resetMarkerList();
				changeMarkerSatus();
			}
		}

	}
	@Override
	public void changeTracePoint(String json) {

	}
	@Override
	public void audioStop() {
		clearSelectMarker();
	}

	@Override
	public void audioStop(int poiId) {
		clearSelectMarker();
	}

	/**
	 * Appends to the newest trace line; when that line refuses the point, a new line is started
	 * with it, so a trace can split into several polylines. isDraw false lets startTraceLine draw
	 * them all once at the end.
	 */
	public  void  addMapTracePoint(Object obj){
		addMapTracePoint(obj,true);
	}
	public  void  addMapTracePoint(Object obj,boolean isDraw){
		int  cout  =mapTraceLineList.size();
		IMapTraceLine   mapTraceLine =null;
		if(cout<1){
			//创建新线
			mapTraceLine  = new GoogleTraceLine();
			mapTraceLine.init(map);
			mapTraceLineList.add(mapTraceLine);
		}else{
			//获取最后一条线
			mapTraceLine  = mapTraceLineList.get(cout-1);
		}
		if(!mapTraceLine.addTracePoint(obj)){
			//线段增加失败，创建新线
			mapTraceLine  = new GoogleTraceLine();
			mapTraceLine.init(map);
			mapTraceLine.addTracePoint(obj);
			mapTraceLineList.add(mapTraceLine);
		}
		if(isDraw){
			mapTraceLine.draw();
		}
	}
	@Override
	public void addTracePointObjectWithApp(TracePoint tp) {
		if(tp!=null) {
			if(tp.actionList.size()<1) {
				addMapTracePoint(tp);
			}else{
				//获取最后一个动作
				TraceAction action  = tp.actionList.get(tp.actionList.size() -1);
				GoogleMarkerObject gmo = footMarkerList.get(action.getTimeStamp());
				if (gmo != null) {
					gmo.setObject(action);
				} else {
					GeoCoordinate geoCoord =  GeoCoordinate.autoConvertCoord(action.getLat(),action.getLng() );
					geoCoord.setTag(action);
					addTraceMarker(geoCoord);
					if(mLine!=null){
						mLine.recompActionCoord(action);
					}
					addMapTracePoint(tp);
				}
			}
		}
	}

	@Override
	public void autoPlayChange(int poiId) {

		if(!bStarted ) {
			bStarted = true;
			clearSelectMarker();
			ITourData  td = TourDataTool.getTourDataCacheForId(poiId);
			if(td!=null) {
				GoogleMarkerObject gmo = markerList.get(poiId);
				if(gmo!=null){
					clearMarkerObject(gmo);
					markerList.remove(poiId);
				}
				gmo = routeLineMarkerList.get(poiId);
				if(gmo!=null){
					if(gmo.getMarker()!=null) {
						gmo.getMarker().setVisible(false);
					}
					if(gmo.getMarkerLabel()!=null) {
						gmo.getMarkerLabel().setVisible(false);
					}
				}
				if(TtsService. getInstance().getPlayMode() != 0 && td.getTourType() != 1){
					GeoCoordinate coord = td.getGeoCoordinate();
					gmo = createMarkerObject(coord);
					if (gmo != null) {
						initSelectMarkerPlay(gmo, 1);
						markerList.put(poiId, gmo);
						double zoom = map.getCameraPosition().zoom;
						double myLat = GlobalParam.getInstance().getLocationRough().getLatitude();
						double myLng = GlobalParam.getInstance().getLocationRough().getLongitude();
						// A position within 0.01 degrees of zero on either axis counts as no fix,
						// so the zoom is left unchanged.
						if (!(Math.abs(myLat) < 0.01) && !(Math.abs(myLng) < 0.01)) {
							MyApp.saveLog("autoPlayChange td.getTourName()=" + td.getTourName(), "GaodeMapLayout.log");
							MyApp.saveLog("autoPlayChange zoom=" + zoom, "GaodeMapLayout.log");
							double spotLat = td.getTourLat();
							double spotLng = td.getTourLng();
							double dX = LocalLocationService.getDistance(spotLat, spotLng, spotLat, myLng);
							double dY = LocalLocationService.getDistance(spotLat, spotLng, myLat, spotLng);
							MyApp.saveLog("autoPlayChange dX=" + dX + " dY=" + dY, "GaodeMapLayout.log");
							double[] dArray = MapUtil.getScreenSize_realworld_google(map);
							double xScreen = dArray[0];
							double yScreen = dArray[1];
							if (xScreen != 0 && yScreen != 0 && dX != 0 && dY != 0) {
								double dScreen;
								double dDistance;
								// The axis whose screen span is relatively tighter for the
								// spot-to-user offset is the one that is fitted.
								if ((yScreen / xScreen) > (dY / dX)) {//横向匹配
									dScreen = xScreen;
									dDistance = dX;
								} else {
									dScreen = yScreen;
									dDistance = dY;
								}
								// The chosen distance is fitted into a quarter of the screen span,
								// adding log2(quarter / distance) levels, e.g. a 2000 m span and
								// 250 m distance give 500/250 = 2, so one level more.
								double dScreenHalf = dScreen / 2 * 0.5;
								zoom = zoom + (Math.log(dScreenHalf / dDistance) / Math.log(2));
								MyApp.saveLog("autoPlayChange dScreenHalf=" + dScreenHalf + " dDistance=" + dDistance + " zoom=" + zoom, "GaodeMapLayout.log");
							}
						}
						GeoCoordinate GeoCoord = GeoCoordinate.autoConvertCoord(myLat, myLng);
						LatLng mLatlng = new LatLng(GeoCoord.getLatitude(), GeoCoord.getLongitude());
						CameraPosition SYDNEY = new CameraPosition.Builder().target(mLatlng).zoom((float) zoom).build();
						map.animateCamera(CameraUpdateFactory.newCameraPosition(SYDNEY), 1000, null);
					}
				}else{
					GeoCoordinate coord = td.getGeoCoordinate();
					gmo = createMarkerObject(coord);
					if (gmo != null) {
						initSelectMarkerPlay(gmo, 1);
						markerList.put(poiId, gmo);
						CameraPosition SYDNEY = new CameraPosition.Builder().target(new LatLng(coord.getLatitude(), coord.getLongitude())).zoom(map.getCameraPosition().zoom).build();
						map.animateCamera(CameraUpdateFactory.newCameraPosition(SYDNEY), 1000, null);
					}
				}
			}
			bStarted = false;
		}
	}
	@Override
	public void getLastMapParam() {
		if(mapAction!= null) {
			LatLng latlng = map.getCameraPosition().target;
			if (latlng != null) {
				saveMapParam(map.getCameraPosition().zoom, latlng.latitude, latlng.longitude);
			}
		}
	}

	/**
	 * Removes every route marker and label, empties the route array and removes the route
	 * polyline; route numbers are set to -1 first.
	 */
	private  void   resetMarkerRouteNum(){
		int  nsize = routeLineMarkerList.size();
		for(int i=0;i<nsize;i++){
			GoogleMarkerObject gmo = routeLineMarkerList.valueAt(i);
			if(gmo!=null){
				gmo.setRouteNum(-1);
				if(gmo.getMarker() !=null) {
					gmo.getMarker().remove();
				}
				gmo.setMarker(null);
				if(gmo.getMarkerLabel()!= null){
					gmo.getMarkerLabel().remove();
					gmo.setMarkerLabel(null);
				}
			}
		}
		routeLineMarkerList.clear();
		if(routeLine!=null){
			routeLine.remove();
		}
		routeLine = null;
	}
	@Override
	public void getMapCenter() {
		if (mapAction != null) {
			LatLng latlng = map.getCameraPosition().target;
			if (latlng != null) {
				mapAction.sendMapCenter(latlng.latitude, latlng.longitude);
			}
		}
	}
	@Override
	public  void  mapLineChangePoint(GeoCoordinate coord){

		if(coord!=null&&mapLineMarker!=null) {
			if(lastInfoWindowMarker!=null){
				lastInfoWindowMarker.hideInfoWindow();
			}
			//-----------------------------------------------------------------------------------------生成小人
			LatLng newPoint = new LatLng(coord.getLatitude(), coord.getLongitude());
			LatLng startPoint = mapLineMarker.getPosition();
			double angle = MyApp.azimuthAngle(startPoint.latitude, startPoint.longitude,newPoint.latitude, newPoint.longitude);
			String markerIconName="map_start";
			if(angle>=90.0&&angle<=270.0){
				markerIconName="map_start1";
			}
			String markerIcon = DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator + markerIconName;
			createMapLineMarker(markerIcon,newPoint);
		}
	}
	public  void createMapLineMarker(String markerIcon,LatLng newPoint){
		if(mapLineMarker!=null){
			mapLineMarker.remove();
			mapLineMarker = null;
		}
		if (markerIcon != null && new File(markerIcon).exists()) {
			mapLineMarker = map.addMarker(new MarkerOptions().position(newPoint).anchor(0.5f, 0.9f).icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(markerIcon))));
		} else {
			mapLineMarker = map.addMarker(new MarkerOptions().position(newPoint));
		}
		mMapLineAnim.setMarker(mapLineMarker);
	}
	@Override
	public void mapLineAnimStart(GeoCoordinate coord) {
		if(coord!=null&&mapLineMarker!=null) {
			if(lastInfoWindowMarker!=null){
				lastInfoWindowMarker.hideInfoWindow();
			}
			//-----------------------------------------------------------------------------------------生成小人
			if(coord.getTag() instanceof  ITourData){
				duration =3500.0;
			}else{
				duration =200.0;
			}
			currentPlayId = -1;
			currentPlayPath="";
			LatLng newPoint = new LatLng(coord.getLatitude(), coord.getLongitude());
			LatLng startPoint = mapLineMarker.getPosition();
			double angle = MyApp.azimuthAngle(startPoint.latitude, startPoint.longitude,newPoint.latitude, newPoint.longitude);
			String markerIconName="map_start";
			if(angle>=90.0&&angle<=270.0){
				markerIconName="map_start1";
			}
			String markerIcon = DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator + markerIconName;
			createMapLineMarker(markerIcon,startPoint );
			animateTo(startPoint,newPoint);
		}
	}
	/**
	 * Trigger distance is a quarter of the segment, e.g. 400 m gives 100 m. A longitude jump over
	 * 180 is unwrapped, e.g. 179 to -179 becomes 179 to 181, so the walker crosses the
	 * antimeridian instead of circling the globe.
	 */
	public  void  animateTo(LatLng startPoint,LatLng newPoint){
		if(startPoint!=null&&newPoint!=null) {
			newPosition = newPoint;
			AT_startPosition_lat = startPoint.latitude;
			AT_startPosition_lng = startPoint.longitude;
			newPosition_lat = newPoint.latitude;
			newPosition_lng = newPoint.longitude;
			playDist =  LocalLocationService.getDistance(AT_startPosition_lat, AT_startPosition_lng, newPosition_lat, newPosition_lng)/4.0;
			if (Math.abs(newPosition_lng - AT_startPosition_lng) > 180) {
				if (newPosition_lng > AT_startPosition_lng)
					newPosition_lng -= 360;
				else
					newPosition_lng += 360;
			}
			currentTimer = new Date().getTime();
			handler.postDelayed(mUpdateSeekBar, 50);
		}
	}

	protected void updateAnim() {
		animateStep(currentTimer);
	}

	/**
	 * Moves linearly by elapsed/duration, e.g. 100 ms into a 200 ms segment puts the walker
	 * halfway. The camera follows when it leaves the view. A tour-spot target within playDist, not
	 * yet played, starts playback. At a ratio of 1 or more the walker snaps to the target and the
	 * segment is finished.
	 */
	public  void animateStep(long startTime){
		long elapsed = new Date().getTime() - startTime;
		double durationRatio = (double) elapsed / duration;
		double easingDurationRatio =  durationRatio;
		if (durationRatio < 1.0) {
			LatLng deltaPosition = new LatLng(AT_startPosition_lat + (newPosition_lat - AT_startPosition_lat) * easingDurationRatio,
					AT_startPosition_lng + (newPosition_lng - AT_startPosition_lng) * easingDurationRatio);
			mapLineMarker.setPosition(deltaPosition);
			if(!map.getProjection().getVisibleRegion().latLngBounds.contains(deltaPosition)){
				moveLatLng(deltaPosition,false);
			}
			GeoCoordinate  coord = mMapLineAnim.getCoord();
			if(mMapLineAnim.isTarget()&&coord!=null && coord.getTag() instanceof  ITourData){
				ITourData  td = (ITourData)coord.getTag();
				double dist =LocalLocationService.getDistance(deltaPosition.latitude,deltaPosition.longitude,newPosition_lat, newPosition_lng);
				if(td!=null) {
					Log.e("test","dist "+dist+"  td.getTourRadius() "+td.getTourRadius()+" currentPlayId "+currentPlayId);
					if (dist <= playDist && currentPlayId != td.getTourId()){
						Log.e("test"," 进入播报范围:"+td.getTourId());
						startSpotPlay(td);
					}
				}
			}
			handler.postDelayed(mUpdateSeekBar, 50);
		} else {
			mapLineMarker.setPosition(newPosition);
			autoAnimateFinish();
		}
	}
	/**
	 * Different start and stop indexes mean the trace continues, so the next segment is requested.
	 * Otherwise the end is reported with footAnimEvent(2), the spot index moves past the stop
	 * index, and that point's action is shown.
	 */
	public void  autoAnimateFinish(){
		int startIndex  = mMapLineAnim.getStartIndex();
		int stopIndex =mMapLineAnim.getStopIndex();
		mMapLineAnim.getSpotIndex();
		if(startIndex!=stopIndex){
			mMapLineAnim.autoCompNextPoint();
		}else{
			//-----------------------------------------------------------------------------------动画播放完成，显示节点信息

			if(mapAction!=null){
				mapAction.footAnimEvent(2);
			}
			int spotIndex1 = stopIndex + 1;
			mMapLineAnim.setSpotIndex(spotIndex1);
			GeoCoordinate coord  =mMapLineAnim.getCoord(stopIndex);
			if(coord!=null && coord.getTag() instanceof TraceAction){
				if(lastInfoWindowMarker!=null){
					lastInfoWindowMarker.hideInfoWindow();
				}
				TraceAction action  =(TraceAction) coord.getTag();
				if(action!=null) {
					GoogleMarkerObject gmo = footMarkerList.get(action.getTimeStamp());
					if (gmo != null) {
						switch (action.getType()) {
							case 1:
								if(mLine!=null) {
									// Audio actions play the timestamp-named .amr from the trace
									// folder, and the timestamp and path are recorded as the
									// current playback.
									String strAudio = DefinitionAdv.getTraceLineFolder(mLine)+action.getTimeStamp()+ ".amr";
									this.currentPlayId  =action.getTimeStamp();
									this.currentPlayPath  = strAudio;
									TourWebAppInterface.footAudioPlay(action.getTimeStamp() + "", mLine, true);
								}
								break;
							default:
								currentPlayId = action.getTimeStamp();
								// The title must be the timestamp, because getInfoWindow parses it
								// to find this wrapper; delayedRun follows five seconds later.
								gmo.getMarker().setTitle(action.getTimeStamp()+"");
								gmo.getMarker().showInfoWindow();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										delayedRun();
									}
								}, 5000);
								break;
						}
					}
				}
			}
		}
	}

	@Override
	public void hideNotRouteLineMarker() {
		int  nsize = markerList.size();
		for(int i = 0;i <nsize;i++){
			GoogleMarkerObject gmo  =markerList.valueAt(i);
			if(gmo!=null &&gmo.getObject() instanceof ITourData&& gmo.getRouteNum()<1){
				if(gmo.getMarker() !=null){
					gmo.getMarker().setVisible(false);
				}
				if( gmo.getMarkerLabel() !=null){
					gmo.getMarkerLabel().setVisible(false);
				}
			}
		}
	}
	@Override
	public void onCameraChange(CameraPosition arg0) {
		Log.e("test","onCameraChangeFinish ");
		if(!changeMarkerLockSatus) {
			changeMarkerLockSatus = true;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					changeMarkerSatus();
				}
			}, 100);
		}
	}
	/**
	 * Projects two corners to screen points and builds a RectF from their smaller and larger
	 * coordinates; getSpotListForCoordinate2 tests it against the screen rectangle.
	 */
	public RectF getRect(double lat1, double lng1, double lat2, double lng2){
		RectF rect = new RectF();
		Point pt = map.getProjection().toScreenLocation(new LatLng(lat1, lng1));
		Point pt2 = map.getProjection().toScreenLocation(new LatLng(lat2, lng2));
		Log.e("HHEE","pt.x "+pt.x+" "+pt.y+" pt2.x "+pt2.x+" "+pt2.y);
		rect.left = Math.min(pt.y, pt2.y);
		rect.top = Math.min(pt.x, pt2.x);
		rect.right = Math.max(pt.y, pt2.y);
		rect.bottom = Math.max(pt.x, pt2.x);
		return rect;
	}
	/**
	 * Adds a coordinate for each cached continent, keyed by tour id.
	 */
	public void getContinentSpot(SparseArray<GeoCoordinate> spotMap){
		if(spotMap!=null) {
			SparseArray<ITourData> cacheList = TourDataTool.allContinentsCacheList;
			int nsize = cacheList.size();
			for (int i = 0; i < nsize; i++) {
				ITourData td = cacheList.valueAt(i);
				if (td != null) {
					Log.e("test",td.getTourName() +"  maxzoom "+td.getMaxZoom()+"  minzoom "+td.getMinZoom());
					spotMap.put(td.getTourId(), td.getGeoCoordinate());
				}
			}
		}
	}
	/**
	 * Returns the coordinates to draw, keyed by tour id, for the current zoom and view. In app
	 * type 2 at zoom 3.31 or less it shows countries, and at 3.3 or less continents, loading them
	 * when missing; the selection is then reset to -1 and the old one kept as last closed.
	 */
	public SparseArray<GeoCoordinate> getSpotListForCoordinate2(float zoom, RectF screenRect, GeoCoordinate minCoord, GeoCoordinate maxCoord) {
		ImageDownloadRunnable.clearInDownTask();
		SparseArray<GeoCoordinate> list = new SparseArray<GeoCoordinate>();
		SparseArray<GeoCoordinate> spotMap = new SparseArray<GeoCoordinate>();
		new Rectangle(minCoord.getLatitude(), minCoord.getLongitude(), maxCoord.getLatitude(), maxCoord.getLongitude());
		double[] dArray = MapUtil.getScreenSize_realworld_google(this.map);
		double xScreen = dArray[0];//世界范围 当前屏幕横向距离
		double yScreen = dArray[1];//世界范围 当前屏幕纵向距离
		LatLngBounds  bounds = map.getProjection().getVisibleRegion().latLngBounds;
		SparseArray<ITourData> cacheList = TourDataTool.allCountryCacheList;
		if (zoom <=3.31f&& GlobalParam.getCurrentAppType()==2) {
			if (TourDataTool.allCountryCacheList.size() < 1) {
				DataLoad.loadAllCountry();
			}
			if(zoom <=3.3) {
				if (TourDataTool.allContinentsCacheList.size() < 1) {
					DataLoad.loadAllRegion();
				}
				cacheList = TourDataTool.allContinentsCacheList;
			}
			int nsize = cacheList.size();
			for (int i = 0; i < nsize; i++) {
				ITourData td = cacheList.valueAt(i);
				if (td != null) {
					Log.e("test",td.getTourName() +"  maxzoom "+td.getMaxZoom()+"  minzoom "+td.getMinZoom());
					list.put(td.getTourId(), td.getGeoCoordinate());
				}
			}
			//------------------------------

			int selectType = TourDataTool.getLastSelectedSpotType();
			int selectId = TourDataTool.getLastSelectedSpotId();
			TourDataTool.setLast_close_spot(selectId, selectType, "google getSpotListForCoordinate2");
			TourDataTool.setLast_select_spot(-1,-1, "google getSpotListForCoordinate2");
		}else {
			// Otherwise the selected item is resolved, with type 100 as a sub object. If it cannot
			// be found, a cache lookup replaces it with its parent; if that also fails, an empty
			// result is returned.
			int selectType = TourDataTool.getLastSelectedSpotType();
			int selectId = TourDataTool.getLastSelectedSpotId();
			int currentId =selectId;
			int currentType =selectType;
			//-------------------------------------------------------------------------------极端情况
			ITourData selectTd = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,selectId,selectType);
			if(selectType ==100){
				selectTd =TourDataTool.getSubObjectForId(TourDataTool.getTourDataId(selectType,selectId));
			}
			if(selectTd==null &&(selectId!=-1&&selectType!=-1)){
				selectTd =TourDataTool.getTourDataCacheForId(TourDataTool.getTourDataId(selectType,selectId));
				if(selectTd==null){
					return  list;
				}else{
					ITourData tempTd = TourDataTool.getTourDataCacheForId(TourDataTool.getTourDataId(selectTd.getParentType(),selectTd.getParentId()));
					if(tempTd!=null){
						TourDataTool.setLast_select_spot(tempTd.getId(),tempTd.getTourType(),"地图刷新异常处理");
						selectTd  = tempTd;
					}
				}
			}
			// With nothing selected at all, continents are shown.
			if (selectTd == null) {
				if(selectId==-1||selectType==-1){
					getContinentSpot( spotMap);
				}
			}else{
				MyApp.saveLog("selectType " + selectType + " selectId " + selectId + " zoom  "+zoom+ "  最小层级　　"+selectTd.getMinZoom()+"  最大层级　　"+selectTd.getMaxZoom()+"  "+selectTd.getTourName()+" spotMap.size() "+spotMap.size(), "zoom.txt");
				 if(selectType!= 100){
					 MapUtil.checkTourDataMaxZoom(selectTd,zoom,xScreen,yScreen);
				 }
				int   removeId = -1;
				int lastLoadId = selectTd.getTourId();
				int  Last_Close_Spot_Id = TourDataTool.getLast_Close_Spot_Id();
				int  Last_Close_Spot_Type = TourDataTool.getLast_Close_Spot_Type();
				// A previously closed area that is still on screen at or above its max zoom has
				// its children loaded too; its own id is kept for removal so that its marker does
				// not cover its children.
				if(Last_Close_Spot_Id !=-1 && Last_Close_Spot_Type !=-1 &&currentId !=Last_Close_Spot_Id && currentType !=Last_Close_Spot_Type && selectTd.getParentId()!=Last_Close_Spot_Id && selectTd.getParentType()!=Last_Close_Spot_Type){
					ITourData  lastSelectTd = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,Last_Close_Spot_Id,Last_Close_Spot_Type);
					if(lastSelectTd!=null && zoom>= lastSelectTd.getMaxZoom()){
						RectF rect2 =getRect(lastSelectTd.getMinLat(),lastSelectTd.getMinLng(),lastSelectTd.getMaxLat(),lastSelectTd.getMaxLng());
						if(RectF.intersects( screenRect, rect2)) {
							removeId = lastSelectTd.getTourId();
							lastLoadId  = removeId;
							Log.e("HHEE","lastSelectTd.getTourName()  "+lastSelectTd.getTourName());
							MyApp.getAllGeoCoordinate(spotMap, lastSelectTd, zoom);
						}
					}
				}
				selectType = selectTd.getParentType();
				selectId  = selectTd.getParentId();
				MyApp.saveLog("getSpotListForCoordinate2 1","zoom.txt");
				if(selectId>0 && GlobalParam.getCurrentAppType()==2 && selectId>0&& selectType!=100 ) {
					TourDataTool.getCompleteTourDataForId(selectId,selectType);
				}
				//------------
				MyApp.saveLog("getSpotListForCoordinate2 2","zoom.txt");
				// Below the selection's max zoom the user has zoomed out: unless the selection is
				// the main scene, it moves to its parent and the parent's list is loaded. The item
				// itself stays in the list and a quit broadcast is sent.
				if(zoom < selectTd.getMaxZoom()){
					int main_id = GlobalParam.getInstance().getAppMainSceneId();
					int main_type = GlobalParam.getInstance().getAppMainSceneType();
					if( currentId !=main_id || currentType != main_type) {
						TourDataTool.setLast_close_spot(currentId, currentType, "google getSpotListForCoordinate2");
						TourDataTool.setLast_select_spot(selectId, selectType, "google getSpotListForCoordinate2");
						MyApp.getParentSpotList(spotMap, selectTd, zoom);
						Log.e("HHEE"," isLoadParent  1 =  "+spotMap.size());
					}
					spotMap.put(selectTd.getTourId(), selectTd.getGeoCoordinate());
					Intent mIntent = new Intent("Map_Object_Quit_Event");
					MyApp.getInstance().sendBroadcast(mIntent);
				}else{
					// At or above max zoom the selection's children are loaded; if it has none,
					// the parent's list plus the item itself is used instead.
					MyApp.getAllGeoCoordinate(spotMap, selectTd, zoom);
					if(spotMap.size()<1) {
						MyApp.getParentSpotList(spotMap, selectTd, zoom);
						spotMap.put(selectTd.getTourId(), selectTd.getGeoCoordinate());
					}
				}
				//-----------------------------------------------
				MyApp.saveLog("getSpotListForCoordinate2 3","zoom.txt");
				//--------------------------------------------------------------------------
				if(removeId>0){
					spotMap.remove(removeId);
				}
				// The current city (known, or requested via a download task) contributes its spots
				// when zoomed in enough; when it added entries, the city's own marker and the last
				// loaded area's marker are removed.
				int  currentCityId = -1;
				if(GlobalParam.getCurrentAppType()==2) {
					if (FenceTool.getLastCityId() < 1) {
						GetLastCityInfoRunnable.startDownTask();
					} else {
						currentCityId = FenceTool.getLastCityId();
					}
				}else{
					int tt  = GlobalParam.getInstance().getAppMainSceneType();
					if(tt==1){
						currentCityId  = FenceTool.getLastCityId();
					}
				}
				MyApp.saveLog(" currentCityId="+currentCityId+"  currentId = "+currentId,"amap.log");
				if (currentCityId> 0&&!(currentId ==currentCityId&&currentType==0)) {
					ITourData td = TourDataTool.getCompleteTourDataForId(TourDataTool.getTourDataId(0, currentCityId));
					if(td!=null && zoom >= td.getMaxZoom()){
						int size = spotMap.size();
						MyApp.getAllGeoCoordinate(spotMap, td, zoom);
						if(spotMap.size()>size){
							spotMap.remove(td.getTourId());
							spotMap.remove(lastLoadId);
						}
					}
				}
			}
			List<ITourData> loadDataList = new ArrayList<ITourData>();
			List<ITourData> subObjList = new ArrayList<ITourData>();
			// Places are kept only when not alike, at or above their min zoom and inside the
			// visible bounds, and they become grouping candidates. With more than 20 entries,
			// country, city and scene sub-objects also need their min zoom, though countries
			// always pass.
			double  mapScaleDist =GlobalParam.getMapScale(zoom);
			int nsize = spotMap.size();
			for (int i = 0; i < nsize; i++) {
				GeoCoordinate coord = spotMap.valueAt(i);
				if (coord == null) {
					continue;
				} else {
					if (coord.getTag() instanceof SpotPlace) {
						SpotPlace td = (SpotPlace) coord.getTag();
						if (td != null && !td.isAlike() && !(zoom < td.getMinZoom())) {
							td.getTourDataType();
							LatLng  latlng = new LatLng(coord.getLatitude(), coord.getLongitude());
							if(bounds.contains(latlng)){
								list.put(td.getTourId(), coord);
								loadDataList.add(td);
							}else{
								MyApp.saveLog("***景点不在屏幕范围内："+td.getTourName(),"amap.log");
							}
						}
					} else if (coord.getTag() instanceof ITourData) {
						ITourData td = (ITourData) coord.getTag();
						if (td != null) {
							subObjList.add(td);
							boolean isCheck = true;
							if ((td.getTourType() == 0 || td.getTourType() == 1 || td.getTourType() == 2) && td instanceof SubObject && spotMap.size() > 20) {
								if (zoom >= td.getMinZoom()) {
									isCheck = true;
								} else {
									isCheck = false;
								}
								if(td.getTourType()==1){
									isCheck = true;
								}
							}
							if (isCheck) {
								LatLng  mlatlng = new LatLng(coord.getLatitude(), coord.getLongitude());
								if(bounds.contains(mlatlng)){
									list.put(td.getTourId(), coord);
									if(td.getTourType() ==2 && list.size()>20) {
										loadDataList.add(td);
									}
								}
							}
						}
					}
				}
			}
			MyApp.saveLog("getSpotListForCoordinate2 4","zoom.txt");
			//--------------------------------------------------       进行归类
			double inGroupDist = mapScaleDist * 1.4f;
			int size = loadDataList.size();
			int sortSize;
			if(list.size() >20){
				sortSize = 0;
			}else{
				sortSize = (20-list.size())*2;
			}
			if (size > sortSize) {
				List<MarkerGroupObject> groupObjectList = new ArrayList<MarkerGroupObject>();
				SparseIntArray groupLists = new SparseIntArray();
				for (int i = sortSize; i < size; i++) {
					if (i < size) {
						ITourData td = loadDataList.get(i);
						if (td != null) {
							MarkerGroupObject mgo = null;
							// SparseIntArray returns 0 for absent keys, so 0 means the spot is not
							// in a group yet.
							if (groupLists.get(td.getTourId()) == 0) {
								for (int j = size - 1; j > i; j--) {
									ITourData td2 = loadDataList.get(j);
									if (groupLists.get(td2.getTourId()) == 0 && list.size() >= 25 && LocalLocationService.compDist(td.getTourLat(), td.getTourLng(), td2.getTourLat(), td2.getTourLng()) < inGroupDist) {
										if (mgo == null) {
											mgo = new MarkerGroupObject();
										}
										mgo.getGroupList().add(td2);
									}
								}
							}
							// A group needs at least two neighbours plus the spot itself; its
							// members leave the result and are marked as grouped.
							if (mgo != null && mgo.getGroupList().size() > 1) {
								mgo.getGroupList().add(td);
								for (int s = 0; s < mgo.getGroupList().size(); s++) {
									ITourData tmpTd = (ITourData) mgo.getGroupList().get(s);
									if (tmpTd != null) {
										list.delete(tmpTd.getTourId());
										groupLists.put(tmpTd.getTourId(), tmpTd.getTourId());
									}
								}
								groupObjectList.add(mgo);
							}
						}
					}

				}
				// Each group enters the result once, under its new id at its centre coordinate,
				// with the group object as the tag.
				for(int i=0;i<groupObjectList.size();i++){
					if(groupObjectList.get(i) !=null) {
						GeoCoordinate GeoCoord =groupObjectList.get(i).getCenterCoord();
						if (GeoCoord != null) {
							groupObjectList.get(i).createId();
							GeoCoord.setTag(groupObjectList.get(i));
							list.put(groupObjectList.get(i).getTourId(), GeoCoord);
						}
					}
				}
				groupObjectList.clear();
				groupLists.clear();
			}
			loadDataList.clear();
			MyApp.saveLog("getSpotListForCoordinate2 5","zoom.txt");
		}

		return list;
	}
	/**
	 * Creates a marker and a visible label for each item and stores it in markerList under the
	 * tour id.
	 */
	public void drawMarker(List<ITourData>  list){
		if(list!=null) {
			for (int i = 0; i < list.size(); i++) {
				ITourData td = list.get(i);
				if(td!=null){
					GoogleMarkerObject  gmo = createMarkerObject(td.getGeoCoordinate());
					createMarkerLabel(gmo);
					if(gmo.getMarkerLabel() !=null) {
						gmo.getMarkerLabel().setVisible(true);
					}
					markerList.put(td.getTourId(), gmo);
				}
			}
		}
	}

	@Override
	public float calcZoom(ITourData itData) {

		Point pt = map.getProjection().toScreenLocation(map.getCameraPosition().target);
		int w = Math.max(pt.x*2, DefinitionAdv.getScreenWidth());
		int h = Math.max(pt.y*2, DefinitionAdv.getScreenHeigth());
		new RectF(0,0,w,h);
		LatLng startLatlng = map.getProjection().fromScreenLocation(new Point(0, 0));//获取对应地图坐标
		LatLng stopLatlng = map.getProjection().fromScreenLocation(new Point(w, h));
		GeoCoordinate minCoordNow = new GeoCoordinate(Math.min(startLatlng.latitude, stopLatlng.latitude), Math.min(startLatlng.longitude, stopLatlng.longitude));
		GeoCoordinate maxCoordNow = new GeoCoordinate(Math.max(startLatlng.latitude, stopLatlng.latitude), Math.max(startLatlng.longitude, stopLatlng.longitude));
		float zoomNow = map.getCameraPosition().zoom;
		GeoCoordinate minTargetNow = new GeoCoordinate(itData.getMinLat(), itData.getMinLng());
		GeoCoordinate maxTargetNow = new GeoCoordinate(itData.getMaxLat(), itData.getMaxLng());
		return getTargetZoom(minTargetNow, maxTargetNow, minCoordNow, maxCoordNow, zoomNow);
	}
	/**
	 * Rebuilds spot markers for the view. The route app takes its spot list from getSpotList;
	 * elsewhere, while a route plays, the list is empty, so every regular marker is removed. Stale
	 * entries are then removed, the selected spot is kept out of the list, new spots are drawn by
	 * type, and finally the lock is cleared and the action is notified.
	 */
	public void  changeMarkerSatus() {

		Point pt = map.getProjection().toScreenLocation(map.getCameraPosition().target);
		int w = Math.max(pt.x*2, DefinitionAdv.getScreenWidth());
		int h = Math.max(pt.y*2, DefinitionAdv.getScreenHeigth());
		RectF ScreenRect = new RectF(0,0,w,h);
		LatLng startLatlng = map.getProjection().fromScreenLocation(new Point(0, 0));//获取对应地图坐标
		LatLng stopLatlng = map.getProjection().fromScreenLocation(new Point(w, h));
		SparseArray<GeoCoordinate> spotLists = null;
		GeoCoordinate minCoord2 = new GeoCoordinate(Math.min(startLatlng.latitude, stopLatlng.latitude), Math.min(startLatlng.longitude, stopLatlng.longitude));
		GeoCoordinate maxCoord2 = new GeoCoordinate(Math.max(startLatlng.latitude, stopLatlng.latitude), Math.max(startLatlng.longitude, stopLatlng.longitude));
		if(GlobalParam.getCurrentAppType()==1 && GlobalParam.getInstance().getAppMainSceneType() == 13){
			changeMarkerStatus_routeApp();
			float zoomNow = map.getCameraPosition().zoom;
			setRouteAppParam(minCoord2,maxCoord2,zoomNow);
			spotLists = getSpotList(zoomNow);
			MyApp.saveLog("changeMarkerSatus spotLists.size()="+zoomNow+" "+spotLists.size(),"changeMarkerSatus.log");
		} else {
			MyApp.saveLog("changeMarkerSatus routeAppCoordList.size()="+routeAppCoordList.size(),"changeMarkerSatus.log");
			// A route-app line is drawn for other app types too, when running in the simulator
			// with route coordinates present.
			if(routeAppCoordList.size()>0 && GuideManager.getInstance().getIsSimulator())
			{
				MyApp.saveLog("changeMarkerStatus_routeApp called","changeMarkerStatus_routeApp.log");
				changeMarkerStatus_routeApp();
			}
			if(isPlayRoute) {
				spotLists = new SparseArray<GeoCoordinate>();
			}else{
				MyApp.saveLog("changeMarkerSatus called and calling getSpotListForCoordinate2", "zoom.txt");
				spotLists = getSpotListForCoordinate2(map.getCameraPosition().zoom, ScreenRect, minCoord2, maxCoord2);
			}
		}
		GlobalParam.recommendAppDescription = "";
		//--------------------------------------------------------------------------------------------------------------------缩放和时间上的一些对象需要删除
		List<Integer> removeKeys = new ArrayList<Integer>();
		int nsize = markerList.size();
		for (int i = 0;i < nsize;i++) {
			GoogleMarkerObject gmo = markerList.valueAt(i);
			if(gmo!=null&&gmo.getObject() instanceof ITourData) {
				ITourData td = (ITourData) gmo.getObject();
				if (td != null) {
					GeoCoordinate coord = spotLists.get(td.getTourId());
					GoogleMarkerObject routeGmo = routeLineMarkerList.get(td.getTourId());
					// Entries missing from the new list, or now on the route, lose their markers;
					// keys are collected and deleted after the loop, because removing while
					// indexing valueAt would shift the entries.
					if (coord == null || routeGmo != null) {//该对象不在屏幕中，需要删除及清空
						if (gmo.getMarker() != null) {
							gmo.getMarker().remove();
							gmo.setMarker(null);
						}
						if (gmo.getMarkerLabel() != null) {
							gmo.getMarkerLabel().remove();
							gmo.setMarkerLabel(null);
						}
						removeKeys.add(markerList.keyAt(i));
					}else {
						if (gmo.getMarkerLabel() != null) {
							gmo.getMarkerLabel().setVisible(true);
						}
					}
				}
			}
		}
		// The selected spot's regular marker is removed and the spot is dropped from the new list,
		// so the selection markers alone represent it; its label is recreated when it is missing.
		if(selectMarkerObject!=null && selectMarkerObject.getObject() instanceof ITourData){
			ITourData td = (ITourData)selectMarkerObject.getObject();
			if(td!=null){
				GoogleMarkerObject gmo = markerList.get(td.getTourId());
				if(gmo!=null) {
					if (gmo.getMarker() != null) {
						gmo.getMarker().remove();
						gmo.setMarker(null);
					}
					if (gmo.getMarkerLabel() != null) {
						gmo.getMarkerLabel().remove();
						gmo.setMarkerLabel(null);
					}
					removeKeys.add(td.getTourId());
				}
				if(spotLists.indexOfKey(td.getTourId())!=-1){
					spotLists.remove(td.getTourId());
				}
				LatLng latlng = selectMarkerObject.getLatlng();
				if(latlng!=null && selectMarkerLabel==null){
					String markerLabelIcon = selectMarkerObject.getSpotLabelPath();
					if(markerLabelIcon!=null &&new File(markerLabelIcon).exists()) {
						selectMarkerLabel = map.addMarker(new MarkerOptions().position(latlng).anchor(0.5f, 0.1f).visible(true).icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(markerLabelIcon))));
					}
				}
			}
		}

		for(int i=0;i<removeKeys.size();i++){
			GoogleMarkerObject gmo = markerList.get(removeKeys.get(i));
			if(gmo!=null) {
				clearMarkerObject(gmo);
				markerList.remove(removeKeys.get(i));
			}
		}
		int nsize1 = spotLists.size();
		SparseArray<List<ITourData>> markerClass = new SparseArray<List<ITourData>>();//遍历分类
		for (int i = 0;i < nsize1;i++) {
			GeoCoordinate coord = spotLists.valueAt(i);
			if (coord !=null) {
				if(coord.getTag() !=null && coord.getTag() instanceof ITourData) {
					ITourData td = (ITourData) coord.getTag();
					if (td != null) {
						GoogleMarkerObject routeGmo = routeLineMarkerList.get(td.getTourId());
						GoogleMarkerObject gmo = markerList.get(td.getTourId());
						// Spots that still have a marker, or that belong to the route, are not
						// drawn again.
						if(gmo==null &&routeGmo==null) {//防止在之前循环中删除
							int type = td.getTourType();
							List<ITourData> list = markerClass.get(type);
							if (list == null) {
								list = new ArrayList<ITourData>();
								list.add(td);
								markerClass.put(type, list);
							} else {
								list.add(td);
							}
						}
					}
				}
			}
		}
		// Types are drawn in drawSortList order; spots of types not in that list get no marker.
		for(int i=0;i<drawSortList.length;i++) {
			List<ITourData> list = markerClass.get(drawSortList[i]);
			if (list != null) {
				drawMarker(list);
			}
		}
		spotLists.clear();
		//------------------------------------------------------------------------------------------------------------------------
		MyApp.saveLog(" 刷新完成.. " + nsize1 + " zoom " + map.getCameraPosition().zoom, "amap.log");
		changeMarkerLockSatus = false;
		if(mapAction!=null){
			mapAction.mapCameraChangeFinish(0,null,null);
		}
	}
	public void changeMarkerStatus_routeApp(){
		this.drawRouteAppLine();
	}
	@Override
	public void clearRouteAppLine() {
		Log.e("test","clearRouteAppLine");
		if(polylineRouteAppLine != null){
			polylineRouteAppLine.remove();
			polylineRouteAppLine = null;
		}
		if(markerRouteStart != null){
			markerRouteStart.remove();
			markerRouteStart = null;
		}
		if(markerRouteEnd != null){
			markerRouteEnd.remove();
			markerRouteEnd = null;
		}
	}
	Marker markerRouteStart = null;
	Marker markerRouteEnd = null;
	Polyline polylineRouteAppLine = null;
	@Override
	public void drawRouteAppLine() {
		MyApp.saveLog("drawRouteAppLine called","drawRouteAppLine.log");
		if(polylineRouteAppLine == null) {
			if(routeAppCoordList != null){
				int  cout = routeAppCoordList.size();
				PolylineOptions options = new PolylineOptions().width(ImageTools.dp2Px(8)).color(0XFF0000FF);
				MyApp.saveLog("drawRouteAppLine called cout="+cout,"drawRouteAppLine.log");
				for(int i=0;i<cout;i++) {
					GeoCoordinate geoCoord = routeAppCoordList.get(i);
					if(geoCoord!=null){
						MyApp.saveLog(i+" drawRouteAppLine called "+geoCoord.getName(),"drawRouteAppLine.log");
						LatLng latlng = new LatLng(geoCoord.getLatitude(),geoCoord.getLongitude());
						if(latlng!=null){
							MyApp.saveLog(i+" options.add(latlng "+latlng.latitude,"drawRouteAppLine.log");
							options.add(latlng);
							if(i==0){
								Bitmap bmpIcon  = BitmapFactory.decodeResource(MyApp.getInstance().getApplicationContext().getResources(),
										R.drawable.circle_start);
								if(markerRouteStart ==null && bmpIcon!=null) {
									markerRouteStart = map.addMarker(new MarkerOptions().position(latlng).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(bmpIcon)));
								}else{
									markerRouteStart.setPosition(latlng);
								}
							}
							if(i==cout-1){
								Bitmap bmpIcon  = BitmapFactory.decodeResource(MyApp.getInstance().getApplicationContext().getResources(),
										R.drawable.circle_end);
								if(markerRouteEnd ==null && bmpIcon!=null) {
									markerRouteEnd = map.addMarker(new MarkerOptions().position(latlng).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(bmpIcon)));
								}else{
									markerRouteEnd.setPosition(latlng);
								}
							}
						}
					}
				}
				MyApp.saveLog(" map.addPolyline(options) called ","drawRouteAppLine.log");
				polylineRouteAppLine = map.addPolyline(options);
			}
		}
	}

	@Override
	public void clearSelectMarker() {
		if(selectMarkerObject!=null && selectMarker !=null){
			if(selectMarkerObject.getObject() instanceof ITourData){
				ITourData td = (ITourData)selectMarkerObject.getObject();
				if(td!=null){
					GoogleMarkerObject gmo = routeLineMarkerList.get(td.getTourId());
					if(gmo!=null) {
						if (gmo.getMarker() != null) {
							Log.e("test", "清除选择标注，在推荐路线中找到：");
							gmo.getMarker().setVisible(true);
						}
						if (gmo.getMarkerLabel() != null) {
							gmo.getMarkerLabel().setVisible(true);
						}
					}else {
						td.getGeoCoordinate();
						GeoCoordinate coord = td.getGeoCoordinate();
						if (coord != null) {
							GoogleMarkerObject gmo1 = createMarkerObject(coord);
							createMarkerLabel(gmo1);
							markerList.put(td.getTourId(), gmo1);
						}
					}
				}
			}
			if(selectMarker!=null) {
				selectMarker.remove();
				selectMarker = null;
			}
			if(selectCircle!=null){
				selectCircle.setVisible(false);
			}
			if(selectMarkerLabel!=null) {
				selectMarkerLabel.remove();
				selectMarkerLabel = null;
			}
			clearMarkerObject(selectMarkerObject);
			selectMarkerObject = null;
		}
	}

	@Override
	public void refreshMarkerIcon(int id) {
		GoogleMarkerObject gmo = markerList.get(id);
		if(gmo!=null){
			if(gmo.getObject() instanceof  ITourData){
				ITourData td = (ITourData)gmo.getObject();
				if(td!=null){
					gmo.clear();
					GeoCoordinate coord = td.getGeoCoordinate();
					gmo = createMarkerObject(coord);
					if(gmo!=null) {
						markerList.put(id, gmo);
					}
					createMarkerLabel(gmo);
					if(gmo.getMarkerLabel() !=null){
						gmo.getMarkerLabel().setVisible(true);
					}
				}
			}
		}else{
			if(selectMarkerObject!=null && selectMarker!=null){
				if(selectMarkerObject.getObject() instanceof ITourData){
					ITourData td = (ITourData)selectMarkerObject.getObject();
					if(td!=null && td.getTourId()==id) {
						selectMarkerObject.clear();
						selectMarkerObject.setObject(td);
						initSelectMarkerPlay(selectMarkerObject,0);
					}
				}
			}
		}
	}

	@Override
	public void refreshMarkerLabel(int id) {
		GoogleMarkerObject gmo = markerList.get(id);
		if(gmo!=null){
			String markerLabelIcon = gmo.getSpotLabelPath();
			Log.e("test","@@@@刷新标签：新建");
			if(new File(markerLabelIcon).exists()) {
				createMarkerLabel(gmo);
				if(gmo.getMarkerLabel() !=null){
					gmo.getMarkerLabel().setVisible(true);
				}
			}
		}
	}
	/**
	 * Removes the marker and label from the map but keeps the wrapper and its object, so the
	 * wrapper can be redrawn.
	 */
	public  void  clearMarkerObject(GoogleMarkerObject  gmo){
		if(gmo!=null){
			if(gmo.getMarker() !=null){
				gmo.getMarker().remove();
				gmo.setMarker(null);
			}
			if(gmo.getMarkerLabel()!=null){
				gmo.getMarkerLabel().remove();
				gmo.setMarkerLabel(null);
			}
		}
	}
	/**
	 * Makes every regular marker and label visible again; each entry must be non-null.
	 */
	public  void  resetMarkerList(){
		int  nsize = markerList.size();
		for(int i=0;i<nsize;i++){
			GoogleMarkerObject gmo  = markerList.valueAt(i);
			if(gmo.getMarker()!=null){
				gmo.getMarker().setVisible(true);
			}
			if(gmo.getMarkerLabel()!= null){
				gmo.getMarkerLabel().setVisible(true);
			}
		}
	}
	/**
	 * Removes every route marker and empties the route array, leaving the route polyline in place.
	 */
	public  void  clearRouteMarkers(){
		int  nsize = routeLineMarkerList.size();
		for(int i=0;i<nsize;i++){
			clearMarkerObject(routeLineMarkerList.valueAt(i));
		}
		routeLineMarkerList.clear();
	}
	@Override
	public void locationException() {
		MyApp.saveLog(MyApp.getTimeShort()+" locationException ... ","Logzzy1.txt");
		if(myMarker!=null) {
			myMarker.remove();
			myMarker = null;
		}
		if(myCircle!=null){
			myCircle.remove();
			myCircle = null;
		}
		if(myPolyline!=null){
			myPolyline.remove();
			myPolyline = null;
		}
	}



}

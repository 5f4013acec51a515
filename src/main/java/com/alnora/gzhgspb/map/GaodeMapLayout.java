/*
 * Connects an AMap instance to the app's map-layer abstraction. It registers itself for the map's
 * touch, marker, info-window, click and camera callbacks, and adds and removes the markers,
 * circles and polylines for tour spots, a recommended route, recorded footprint traces and the
 * user's own position. Markers are kept in three sparse-array pools (spots and route spots keyed
 * by tour id, footprint actions keyed by timestamp), plus single fields for the current selection,
 * the user marker and the line-animation marker. After every camera move, changeMarkerSatus asks
 * getSpotListForCoordinate2 which spots belong in view, drops the markers that no longer qualify
 * and creates the missing ones. Delayed work such as the first map set-up, simulator interpolation
 * and line animation runs as runnables posted to the inherited handler, and those runnables share
 * plain fields with the callbacks.
 */
package com.alnora.gzhgspb.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.CityObject;
import com.alnora.gzhgspb.data.CountryObject;
import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.data.HotSpot;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.MarkerGroupObject;
import com.alnora.gzhgspb.data.RouteDataObject;
import com.alnora.gzhgspb.data.SceneObject;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.data.SubObject;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.floatwindow.FenceTool;
import com.alnora.gzhgspb.floatwindow.FloatWindowService;
import com.alnora.gzhgspb.happytour.download.FileUtil;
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
import com.alnora.gzhgspb.service.TourWebAppInterface;
import com.alnora.gzhgspb.service.onsiteObject;
import com.alnora.gzhgspb.trace.TraceAction;
import com.alnora.gzhgspb.trace.TracePoint;
import com.alnora.gzhgspb.trace.TracePointFilter;
import com.alnora.gzhgspb.tts.TtsService;
import com.alnora.gzhgspb.util.GuideManager;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implementing every AMap listener on this one object lets the constructor register the same
 * instance for all callbacks. Several of the callbacks (getInfoContents, onInfoWindowClick,
 * onMapLoaded, onCameraChange) have empty bodies or return null.
 */
public class GaodeMapLayout
extends
AbstractMapLayout
implements
AMap.OnMapTouchListener,
AMap.OnMarkerClickListener,
AMap.OnMapLoadedListener,
AMap.InfoWindowAdapter,
AMap.OnCameraChangeListener,
AMap.OnInfoWindowClickListener,
AMap.OnMapClickListener
{
	
	final static int maxGroupPoints = 50;
	
	Marker tmp1;
	Marker tmp2;
	
	/**
	 * Every overlay in this class is added to this map. Only the constructor checks it for null;
	 * the other methods call it directly, so they need a live map.
	 */
	AMap map=null;

	private Marker myMarker=null;  //当前位置标注
	private Circle myCircle=null;  //当前位置精度圈

	/**
	 * Recreated by initSelectMarkerPlay on each selection and removed by clearSelectMarker.
	 * onMarkerClick compares clicked markers against it to recognise a second tap on the current
	 * selection.
	 */
	private Marker selectMarker=null;  //当前选择的对象-标注
	private Marker selectMarkerLabel=null;  //当前选择的对象-名称标注
	/**
	 * The pooled object whose own marker and label were hidden while the selection marker stands
	 * in for it. clearSelectMarker uses its data to restore a normal marker.
	 */
	private GaodeMarkerObject selectMarkerObject=null;  //当前选择对象
	/**
	 * Reused across selections. clearSelectMarker only hides it, and the next selection moves it,
	 * resizes it and makes it visible again.
	 */
	private Circle selectCircle=null; //当前选择对象-范围
	
	private Polyline routeLine=null; //推荐路线-连线
	
	/**
	 * Spot markers currently drawn, keyed by tour id. changeMarkerSatus keeps this pool in step
	 * with the visible spot set.
	 */
	SparseArray<GaodeMarkerObject> markerList=new SparseArray<GaodeMarkerObject>();  //标注池
	/**
	 * Footprint action markers keyed by the action's timestamp. getInfoWindow and
	 * autoAnimateFinish find entries here by that timestamp.
	 */
	LongSparseArray<GaodeMarkerObject> footMarkerList=new LongSparseArray<GaodeMarkerObject>(); //足迹标注池
	/**
	 * Numbered markers of the recommended route, keyed by tour id. While a spot is in this pool,
	 * changeMarkerSatus does not also draw it in markerList.
	 */
	SparseArray<GaodeMarkerObject> routeLineMarkerList=new SparseArray<GaodeMarkerObject>();  //推荐路线标注池
	
	private Marker mapLineMarker=null; //足迹图层-标注
	private Circle mapLineCircle=null;  //足迹图层-范围圈
	private Marker mapLineStopMarker=null; //足迹图层终点-标注
	private Polyline myPolyline=null;  //足迹图层与当前位置之间的连线
	
	/**
	 * Remembered so the next marker click or animation step can close the info window that is
	 * currently open.
	 */
	private Marker lastInfoWindowMarker=null;
	/**
	 * Built once from the sign_play frame files. Later selections only move its position, so the
	 * frame list is read from disk a single time.
	 */
	private MarkerOptions markerOptionsForSign_play=null;
	/**
	 * Once set, changeMyLocationCamera stops showing the "no location" toast when there is no
	 * marker to centre on.
	 */
	private boolean bSkip=false;
	
	/**
	 * Listeners are registered only for a non-null map, but init still runs. init draws the trace,
	 * route and selection and schedules ansyInitMap.
	 */
	public GaodeMapLayout(AMap map,IMapAction mapAction) {
		this.map=map;
		if(this.map!=null){
			this.map.setOnMarkerClickListener(this);
			this.map.setOnMapTouchListener(this);
			this.map.setOnInfoWindowClickListener(this);
			this.map.setInfoWindowAdapter(this);
			this.map.setOnMapClickListener(this);
			this.map.setOnMapLoadedListener(this);
			this.map.setOnCameraChangeListener(this);
		}
		init(mapAction);
	}
	
	/**
	 * The superclass clears first, then the three pools are emptied through clearMarkerObject so
	 * their markers leave the map and are not only dropped from the arrays. After that, each
	 * single overlay field is removed and set to null.
	 */
	@Override
	public void clear() {
		super.clear();
		// Stopping the animation first matters. mUpdateSeekBar checks isStop before stepping, so a
		// step that is already posted will not move mapLineMarker after it has been removed
		// further down.
		if(mMapLineAnim!=null){
			mMapLineAnim.setStop(true);
		}
		int nsize=footMarkerList.size();
		for (int i = 0; i < nsize; i++) {
			clearMarkerObject(footMarkerList.valueAt(i));
		}
		footMarkerList.clear();
		nsize=routeLineMarkerList.size();
		for (int i = 0; i < nsize; i++) {
			clearMarkerObject(routeLineMarkerList.valueAt(i));
		}
		routeLineMarkerList.clear();
		nsize=markerList.size();
		for (int i = 0; i < nsize; i++) {
			clearMarkerObject(markerList.valueAt(i));
		}
		markerList.clear();
		if(routeLine!=null){
			routeLine.remove();
			routeLine=null;
		}
		if(selectCircle!=null){
			selectCircle.remove();
			selectCircle=null;
		}
		if(myCircle!=null){
			myCircle.remove();
			myCircle=null;
		}
		setMyMarkerToNull("clear()");
		if(mapLineMarker!=null){
			mapLineMarker.remove();
			mapLineMarker=null;
		}
		if(mapLineCircle!=null){
			mapLineCircle.remove();
			mapLineCircle=null;
		}
		if(mapLineStopMarker!=null){
			mapLineStopMarker.remove();
			mapLineStopMarker=null;
		}
		setMyPolylineToNull();
		allTraceLineClear();
		clearRouteAppLine();
	}
	
	private void setMyPolylineToNull(){
		if(myPolyline!=null){
			myPolyline.remove();
			myPolyline=null;
		}
	}
	
	private void setMyMarkerToNull(String Label){
		if(myMarker!=null){
			myMarker.remove();
			myMarker=null;
		}
	}


	/**
	 * Builds a custom info window only for footprint markers. autoAnimateFinish sets such a
	 * marker's title to the action's timestamp, and that title is the key into footMarkerList. Any
	 * other marker, an unknown key or a missing Activity returns null, so no custom view is
	 * supplied.
	 */
	@Override
	public View getInfoWindow(Marker arg0) {
		lastInfoWindowMarker=arg0;
		String title=arg0.getTitle();
		// -1 marks "no key". A title that does not parse as a long leaves it unchanged, and the
		// method falls through to return null.
		long key = -1;
		try {
			key=Long.valueOf(arg0.getTitle());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if(key != -1){
			GaodeMarkerObject gmo=footMarkerList.get(key);
            if (gmo!=null) {
				TraceAction action=(TraceAction)gmo.getObject();
				// The map action is cast to Activity to reach its layout inflater, so the
				// IMapAction passed to init must be an Activity.
				Activity mActivity=(Activity)mapAction;
				View view=null;
				if(action!=null && mActivity!=null){
					// Type 0 shows an image and type 1 (audio) builds no view, so it returns null.
					// Every other type shows the action's note text.
					switch (action.getType()) {
					case 0://图像信息窗
						if(mLine!=null){
							final int width = DefinitionAdv.getScreenWidth();
							// The cached picture lives at footfolder + trace-line md5 + separator
							// + title + ".jpg". The title is the action timestamp.
							String imgPath = DefinitionAdv.getFootfolder()+
									mLine.getTraceLineMd5()+ File.separator + title + ".jpg";
							if(new File(imgPath).exists()){
								Bitmap bitmap=ImageDownLoader.getInstance().showCacheBitmap(imgPath);
								if(bitmap!=null && !bitmap.isRecycled()){
									// A landscape bitmap gets the wide layout and a portrait or
									// square one gets the second layout.
									if (bitmap.getWidth()>bitmap.getHeight()) {
										view = (View)mActivity.getLayoutInflater().inflate(R.layout.view_marker_img, null);
									}else{
										view = (View)mActivity.getLayoutInflater().inflate(R.layout.view_marker_img2, null);
									}
									RoundedImageView rounded_ImageView=(RoundedImageView)view.findViewById(R.id.iv_icon);
                                    rounded_ImageView.setImageBitmap(bitmap);
								}
							}else{
								//本地不存在，按需下载
								int resid=R.drawable.def_load;
								// The picture is not on disk yet, so the layout choice falls back
								// to the dimensions recorded on the action.
								if (action.getImageWidth()>action.getImageHeight()) {
									view = (View)mActivity.getLayoutInflater().inflate(R.layout.view_marker_img, null);
								}else{
									view = (View)mActivity.getLayoutInflater().inflate(R.layout.view_marker_img2, null);
								}
								RoundedImageView rounded_ImageView=(RoundedImageView)view.findViewById(R.id.iv_icon);
								// The view is pre-sized only when both recorded dimensions are
								// known (not -1). Width is the screen width. A portrait image gets
								// 1.2 times that as height; otherwise the height keeps the aspect
								// ratio. For example, width 1080 with a 4000x3000 image gives
								// 3000*1080/4000 = 810.
								if (action.getImageWidth()!=-1 && action.getImageHeight()!=-1) {
									rounded_ImageView.setImageWidth(width);
									if (action.getImageHeight()>action.getImageWidth()) {
										rounded_ImageView.setImageHeight((int)(width*1.2));
									}else{
										// The multiplication runs before the integer division, so
										// the ratio keeps its precision instead of truncating to 0
										// or 1 first.
										int h=(action.getImageHeight()*width/action.getImageWidth());
										rounded_ImageView.setImageHeight(h);
									}
								}
								// The placeholder drawable matches the orientation so the frame
								// does not jump when the real picture arrives.
								if(action.getImageWidth()<action.getImageHeight()){
									resid=R.drawable.def_load2;									
								}
								String path=action.getActionImagePath(mLine.getTraceLineMd5());
								// The remote copy lives under the share URL, then the md5, then
								// timestamp + ".jpg". The view receives both the URL and the local
								// path together with the placeholder.
								String url = NetWorkTools.getShareUrl() + mLine.getTraceLineMd5()+ "/" + action.getTimeStamp() + ".jpg";
								rounded_ImageView.setUrl(url, path, resid);
							}
						}
						break;
					case 1:	//声音信息窗

						break;
					default://文本信息窗
						view = (View)mActivity.getLayoutInflater().inflate(R.layout.view_marker_context, null);
						TextView  tv_infowindowother	=(TextView)	 view.findViewById(R.id.tv_infowindowother);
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
	public void onInfoWindowClick(Marker arg0) {

	}
	
	@Override
	public void onMapLoaded() {

	}
	
	/**
	 * Runs one second after init. When there is no map action, the init map type defaults to 100.
	 * After initMap, mapAction receives footAnimEvent(1999).
	 */
	private void ansyInitMap(){
		int type = 100;
		if (mapAction != null)
			type = mapAction.getInitMapType();

		Log.e("GMap", "onMapLoaded " + type);
		initMap(type);
		if (mapAction != null)
			mapAction.footAnimEvent(1999);
	}

	/**
	 * First closes any open info window, resets the idle timer and pans to the clicked marker at
	 * the current zoom over 1000 ms. Three cases follow. A tap on the selection marker or its
	 * label forwards the selection's object. A marker whose object is ITourData forwards that
	 * object. Otherwise the route pool is searched for the marker. The method always returns true,
	 * which consumes the click so the SDK's default handling does not run.
	 */
	@SuppressWarnings("null")
	@Override
	public boolean onMarkerClick(Marker marker) {
		if(lastInfoWindowMarker!=null){
			lastInfoWindowMarker.hideInfoWindow();
		}
		Log.e("GMap", "onMarkerClick ..");
		super.resetMapTimer();
		// A null marker is only logged here; the camera is not moved for it.
		if(marker == null){
			MyApp.saveLog("onMarkerClick marker == null","UncaughtExceptionHandler.txt");
		}else {
			CameraPosition cameraPosition = new CameraPosition.Builder()
			.target(marker.getPosition())
			.zoom(map.getCameraPosition().zoom).build();
			CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
			map.animateCamera(cameraUpdate,1000, null);
		}
		Object obj=null;
		if(selectMarker!=null && (selectMarker.equals(marker) || (selectMarkerLabel!=null && selectMarkerLabel.equals(marker))))
		{
			if (selectMarkerObject.getObject()!=null && mapAction!=null) {
				mapAction.markerClick(selectMarkerObject.getObject()); 
			}
		}else{
			obj=marker.getObject();
			// The marker does not carry tour data, so it may be a route marker or its label; those
			// are found by comparing against each route pool entry.
			if(!(obj instanceof ITourData))
			{
				Log.e("GMap", "onMarkerClick markerList 中未找到...");
				int nsize=routeLineMarkerList.size();
				for (int i = 0; i < nsize; i++) {
					GaodeMarkerObject gmo=routeLineMarkerList.valueAt(i);
					if(gmo!=null && (marker.equals(gmo.getMarker()) || (gmo.getMarkerLabel()!=null && 
							marker.equals(gmo.getMarkerLabel()))) && gmo.getObject()!=null){
						// A group marker forwards null, so the map action receives no single spot.
						if(gmo.getObject() instanceof MarkerGroupObject){
							Object clickObj = null;
							if (mapAction!=null) {
								mapAction.markerClick(clickObj); 
							}
						}else{
							Object clickObj = gmo.getObject();
							// Other route spots become the selection, with its circle drawn,
							// before the click is forwarded.
							initPointCircle(gmo);
							if (mapAction!=null) {
								mapAction.markerClick(clickObj); 
							}
						}
						return true;
					}
				}
				return true;
			}else{
				ITourData td = (ITourData) obj;
				if (mapAction!=null) {
					mapAction.markerClick(obj);
				}
			}
		}

		return true;
	}
	
	/**
	 * Replaces gmo's own marker and label with a separate selection marker. The marker and label
	 * are hidden, not removed, so clearSelectMarker can restore them. With type 0 the select icon
	 * is used; with any other type the play icon is used. An existing icon file ending in
	 * "sign_play" uses the shared animated frames; any other existing icon uses its own numbered
	 * frames; a missing icon gives the default pin.
	 */
	private void initSelectMarkerPlay(GaodeMarkerObject gmo,int type) {
		if(gmo!=null)
		{
			MyApp.saveLog("initSelectMarkerPlay= "+type, "refreshMarkerIcon.log");
			if(gmo.getMarker()!=null){
				gmo.getMarker().setVisible(false);
			}
			if(gmo.getMarkerLabel()!=null){
				gmo.getMarkerLabel().setVisible(false);
			}
			String markerIcon=null;
			markerIcon=gmo.getPlayIconPath();//播放图标
			MyApp.saveLog("getPlayIconPath= "+markerIcon, "refreshMarkerIcon.log");
			// The play icon path is read first and then replaced only when type is 0. Callers pass
			// 1 for playback and 0 for a plain selection.
			if(type==0){
				markerIcon=gmo.getSelectIconPath();//选中图标
				MyApp.saveLog("getSelectIconPath= "+markerIcon, "refreshMarkerIcon.log");
			}
			// Only one selection marker exists at a time, so the previous one is removed before a
			// new one is added.
			if(selectMarker!=null){
				selectMarker.remove();
				selectMarker=null;
			}
			MyApp.saveLog("getSelectIconPath= "+markerIcon, "refreshMarkerIcon.log");
			LatLng latlng=gmo.getLatlng();
			gmo.getSpotName();
			if(latlng!=null)
			{
				MyApp.saveLog("latlng != null ", "refreshMarkerIcon.log");
				if(markerIcon!=null && new File(markerIcon).exists()){
					MyApp.saveLog("1 latlng != null ", "refreshMarkerIcon.log");
					// The test is case-insensitive, so any icon path ending in sign_play, whatever
					// its case, uses the shared animated frames.
					if(markerIcon.toLowerCase().endsWith("sign_play")){
						//播放图标
						String markerIconTmp=DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator + "sign_play";
						MyApp.saveLog("markerIconTmp= "+markerIconTmp, "refreshMarkerIcon.log");
						if(markerOptionsForSign_play==null){
							ArrayList<BitmapDescriptor> iconList=new ArrayList<BitmapDescriptor>();		
							// Up to ten frames, sign_play0 through sign_play9. Missing indices are
							// skipped, so files 0 to 3 give a four-frame animation.
							for(int i=0;i<10;i++){
								String strTmp = markerIconTmp+i;
								if(FileUtil.fileExist(strTmp)){
									Bitmap bitmap = ImageTools.makeScaledBitmap(strTmp);
									MyApp.saveLog("===============》 strTmp= "+strTmp, "refreshMarkerIcon.log");
									MyApp.saveLog("===============》 bitmap.getWidth()= "+bitmap.getWidth(), "refreshMarkerIcon.log");
									iconList.add(BitmapDescriptorFactory.fromBitmap(bitmap));
								}

							}
							// period(10) sets the SDK's frame period for cycling through the icons
							// list.
							markerOptionsForSign_play= new MarkerOptions().position(latlng)
									.icons(iconList).period(10).visible(true);

						}else{
							markerOptionsForSign_play.position(latlng);
						}
						selectMarker = map.addMarker(markerOptionsForSign_play);
					}else{
						// Frames are named icon path + "_" + index, for example ".../spot_0" to
						// ".../spot_9". Only the files that exist are used.
						Bitmap bitmap=ImageTools.makeScaledBitmap(markerIcon);
						MyApp.saveLog("bitmap.getHeight()= "+bitmap.getHeight(), "refreshMarkerIcon.log");
						ArrayList<BitmapDescriptor> iconList=new ArrayList<BitmapDescriptor>();
						for (int i = 0; i < 10; i++) {
							String strTmp=markerIcon+"_"+i;
							MyApp.saveLog("strTmp= "+strTmp, "refreshMarkerIcon.log");
							if(FileUtil.fileExist(strTmp)){
								Bitmap bitmap_play=ImageTools.makeScaledBitmap(strTmp);
								iconList.add(BitmapDescriptorFactory.fromBitmap(bitmap_play));
							}
						}
						// The 0.5/0.9 anchor puts the coordinate near the bottom centre of the
						// icon, so a pin's tip sits on the spot.
						MarkerOptions markerOptions=new MarkerOptions()
						.position(latlng)
						.anchor(0.5F, 0.9F)
						.icons(iconList)
						.period(10)
						.visible(true);
						selectMarker = map.addMarker(markerOptions);
					}					
				}else{
					MyApp.saveLog("2 latlng != null ", "refreshMarkerIcon.log");
					selectMarker = map.addMarker(new MarkerOptions().position(latlng)
							.anchor(0.5F, 0.9F)
							.visible(true));
				}
				// The previous label is always dropped. It is recreated below only when the label
				// image exists on disk.
				if(selectMarkerLabel!=null){
					selectMarkerLabel.remove();
					selectMarkerLabel=null;
				}
				if(gmo.getObject() instanceof ITourData){
					ITourData td = (ITourData) gmo.getObject();
					//最大范围线圈
					if(selectCircle == null){
						selectCircle = map.addCircle(new CircleOptions().center(latlng)
								.radius(td.getTourRadius()).strokeWidth(1.0f)
								.strokeColor(mStrokeColor).fillColor(mFillColor));
					}
					else{
						selectCircle.setVisible(true);
						selectCircle.setRadius(td.getTourRadius());
						selectCircle.setCenter(latlng);
					}
				}
				String markerLabelIcon = gmo.getSpotLabelPath();//名称
				if(markerLabelIcon!=null && new File(markerLabelIcon).exists())
				{
					// The 0.1 vertical anchor places the label's top edge at the coordinate, so
					// the name hangs just under the pin.
					selectMarkerLabel = map.addMarker(new MarkerOptions().position(latlng)
							.anchor(0.5F, 0.1F)
							.visible(true)
							.icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(markerLabelIcon))));
				}
			}

			// Recorded even when the coordinate is null, so clearSelectMarker and
			// changeMarkerSatus still treat gmo as selected.
			selectMarkerObject=gmo;
		}
	}


	/**
	 * Only marker objects are accepted; any other argument is ignored.
	 */
	@Override
	public void refreshSelectmarker(Object obj) {
		if(obj instanceof GaodeMarkerObject){
			initPointCircle((GaodeMarkerObject)obj);
		}
	}

	 /**
	  * Selects gmo with the select icon (type 0) and then makes sure the radius circle matches its
	  * coordinate. For objects that are not ITourData, the selection just drawn is cleared again
	  * through clearSelectMarker, so only tour data stays selected. A null gmo is only logged.
	  */
	 public void initPointCircle(GaodeMarkerObject gmo) {
		
		if(gmo==null){
			MyApp.saveLog("initPointCircle gmo is null", "refreshMarkerIcon.log");
		}else{
			initSelectMarkerPlay(gmo,0);
			if(gmo.getObject() instanceof ITourData){
				MyApp.saveLog("instanceof ITourData", "refreshMarkerIcon.log");
				ITourData td = (ITourData) gmo.getObject();
				LatLng latlng=gmo.getLatlng();
				if(latlng != null){
					//最大范围线圈
					if(selectCircle == null){
						selectCircle = map.addCircle(new CircleOptions().center(latlng)
								.radius(td.getTourRadius()).strokeWidth(1.0f)
								.strokeColor(mStrokeColor).fillColor(mFillColor));
					}
					else{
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

	/**
	 * Rebuilds the footprint layer from the trace line supplied by the map action. Old markers and
	 * lines are cleared first so entries are not duplicated. Each decoded coordinate gets a marker
	 * (only TraceAction tags produce one) and a trace point. The line is drawn once at the end.
	 */
	@Override
	public void startTraceLine() {
		clearAllTraceLine();
		mLine = mapAction.getTraceLine();  //获取对应的行迹
		if (mLine != null) {
			// The stop flag is cleared so the line animation can run again over the new trace.
			if (mMapLineAnim!=null) 
				mMapLineAnim.setStop(false);
			footCoordList = getFootSource();  //解码，处理行迹数据
			int cout = footCoordList.size();
			for (int i = 0; i < cout; i++) {
				addTraceMarker(footCoordList.get(i));  //绘制标注以及连线
				// isDraw is false so each added point does not redraw the line; allTraceLineDraw
				// draws everything in one pass afterwards.
				addMapTracePoint(footCoordList.get(i).getTag(),false);
			}
			allTraceLineDraw();
		}
	}

	/**
	 * Stops the line animation, removes every footprint marker and trace line, empties the decoded
	 * coordinate list and removes the dotted link to the user position.
	 */
	@Override
	public void clearAllTraceLine() {
		if (mMapLineAnim!=null) 
			mMapLineAnim.setStop(true);
		int nsize=footMarkerList.size();
		for (int i = 0; i < nsize; i++) {
			clearMarkerObject(footMarkerList.valueAt(i));
		}
		footMarkerList.clear();
		allTraceLineClear();
		
		footCoordList.clear();
		setMyPolylineToNull();
	}

	/**
	 * Order matters here. The trace comes first, then the route pool and optional route line, then
	 * the preselected spot, then the line animation. Marker clicks are disabled last when not
	 * wanted. startTraceLine reads the mapAction field, not this parameter. Nothing below runs
	 * when mapAction is null, including the delayed ansyInitMap.
	 */
	@Override
	public void init(IMapAction mapAction) {
		super.init(mapAction);
		if (mapAction!=null) {
			startTraceLine();
			routeList=mapAction.getCurrentRouteList();
			if(routeList!=null){
				initRouteList();
				if (mapAction.isDrawTourLine()) {
					drawRouteLine();
				}
			}
			// -1 means no preselected spot. The spot's marker object is shown as the selection but
			// is not added to markerList.
			int selectId = mapAction.getSelectSpotId();
			if(selectId !=-1){
				ITourData td=TourDataTool.getTourDataCacheForId(selectId);
				if(td!=null){
					GeoCoordinate coord=td.getGeoCoordinate();
					selectMarkerObject=createMarkerObject(coord);
					initPointCircle(selectMarkerObject);
				}
			}
			// Type 3 animates along the footprint source and type 4 along the route source;
			// initMaplineAnim makes that choice.
			if(defInitMapType==3 || defInitMapType==4){
				initMaplineAnim(defInitMapType);
			}
			// Removing the listener turns marker clicks off entirely for this map.
			if (!mapAction.isMarkerClick()) {
				map.setOnMarkerClickListener(null);
			}
			super.startTimer();
			// The first map set-up is deferred by 1000 ms and runs through ansyInitMap.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					ansyInitMap();

				}
			}, 1000);
		}
	}

	/**
	 * Removes the animated marker, the start circle and the end marker, then refreshes the spot
	 * markers. That refresh brings back spots that hideNotRouteLineMarker hid while the animation
	 * was set up.
	 */
	@Override
	public void clearMapLineAnim(){
		mMapLineAnim.setStop(true);
		mMapLineAnim.setMarkerCircle(null);
		// mMapLineAnim holds its marker as a plain Object; createMapLineMarker always stores an
		// AMap Marker there, which makes this cast valid.
		com.amap.api.maps.model.Marker marker=(com.amap.api.maps.model.Marker)mMapLineAnim.getMarker();
		if(marker!=null){
			marker.remove();
			mMapLineAnim.setMarker(null);
		}
		if(mapLineMarker!=null){
			mapLineMarker.remove();
			mapLineMarker=null;
		}
		if(mapLineCircle!=null){
			mapLineCircle.remove();
			mapLineCircle=null;
		}
		if(mapLineStopMarker!=null){
			mapLineStopMarker.remove();
			mapLineStopMarker=null;
		}
		changeMarkerSatus();
	}
	
	/**
	 * Needs at least one coordinate; with none, nothing changes. The animation is initialised with
	 * the data, a start marker and a 1 m unstroked circle are placed at the first coordinate, and
	 * the end marker is created at the last coordinate. The circle is handed to mMapLineAnim, and
	 * spot markers off the route are hidden so only the line stands out.
	 */
	@Override
	public void initMaplineAnim(int templateType) {
		Log.e("test", "initMaplineAnim "+templateType);
		List<GeoCoordinate> dataSource;
		if (templateType == 3) {
			dataSource = getFootSource();
		}else{
			dataSource = getRouteLineSource();
		}
		if(dataSource.size()>=1){
			mMapLineAnim.init(dataSource);
			String markerIcon=DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator + "user_normal";
			LatLng mLatlng=new LatLng(dataSource.get(0).getLatitude(), dataSource.get(0).getLongitude());
			//1.初始化标注
	        if(mapLineMarker!=null){
	        	mapLineMarker.remove();
	        }
	        mapLineMarker=null;
			if (new File(markerIcon).exists()) {
				mapLineMarker = map.addMarker(new MarkerOptions()
				.position(mLatlng)
				.anchor(0.5F, 0.9F)
				.icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(markerIcon))));
			}else{
				mapLineMarker = map.addMarker(new MarkerOptions().position(mLatlng));
			}
			//2.初始化范围线圈
			if(mapLineCircle!=null){
				mapLineCircle.remove();
				mapLineCircle=null;
			}
			mapLineCircle=map.addCircle(new CircleOptions().center(mLatlng)
					.radius(1.0f).strokeWidth(0.0f)
					.strokeColor(mStrokeColor).fillColor(mFillColor));

	        //3.初始化终点
			markerIcon=DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator + "map_end";
			mLatlng=new LatLng(dataSource.get(dataSource.size()-1).getLatitude(), dataSource.get(dataSource.size()-1).getLongitude());
			createMapLineMarker(markerIcon,mLatlng);
			mMapLineAnim.setMarkerCircle(mapLineCircle);
			hideNotRouteLineMarker();
		}
	}

	/**
	 * Centres on the map action's last coordinate using the map action's zoom, because the status
	 * argument is true.
	 */
	@Override
	public void changeLastCoordCamera() {
		GeoCoordinate geoCoord=mapAction.getLastCoord();
		if (geoCoord!=null) {
			Log.e("XXBB", "changeLastCoordCamera "+geoCoord.getLatitude()+"  "+geoCoord.getLongitude());
			LatLng latlng=new LatLng(geoCoord.getLatitude(), geoCoord.getLongitude());
			moveLatLng(latlng, true);
		}
	}

	/**
	 * Only in debug status: writes the current zoom and target to "amap_" + sCfgFile inside the
	 * foot folder.
	 */
	@Override
	public void saveCfgFile() {
		if (DefinitionAdv.getDebugStatus()) {
			LatLng latlng=map.getCameraPosition().target;
			String strFilePath=DefinitionAdv.getFootfolder()+"amap_"+DefinitionAdv.sCfgFile;
			saveCFGFile(strFilePath, map.getCameraPosition().zoom, latlng.latitude, latlng.longitude);			
		}
	}

	/**
	 * Centres on the line-animation marker if there is one, otherwise on the user marker, keeping
	 * the current zoom over 1000 ms. The manual-location flag is consumed (reset to false) on the
	 * first use. With neither marker available, bSkip is set when a location timestamp shows that
	 * a fix was received earlier; otherwise the "no location" toast is shown.
	 */
	@Override
	public void changeMyLocationCamera() {
		Object animObj=mMapLineAnim.getMarker();
		Marker tmpMarker=(Marker)animObj;
		if(tmpMarker == null)
		{
			Log.v("mylocation","tmpMarker is null");
			tmpMarker=myMarker;
		}
		Log.e("mylocation","tmpMarker != null called");
		if(tmpMarker!=null)
		{
			float zoom=map.getCameraPosition().zoom;
			Log.e("mylocation","tmpMarker is not null");
			Log.e("mylocation","---> in warkmode zoom1= "+zoom);
			if(GuideManager.getInstance().getManualLocation()){
				if(zoom<0){
					if(GlobalParam.isWalkMode()){
	        			zoom=0;
	        		}else{
	            		zoom=0;
	        		}
				}
        		GuideManager.getInstance().setManualLocation(false);
        		
			}
			Log.e("mylocation","---> in warkmode zoom2= "+zoom);
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(tmpMarker.getPosition(),zoom);
        	Log.e("mylocation","CameraUpdateFactory.newLatLngZoom called");
        	Log.e("mylocation","tmpMarker.getPosition() = "+tmpMarker.getPosition());
        	Log.e("mylocation","zoom = "+zoom);
			map.animateCamera(cameraUpdate,1000, null);
		}else if (!bSkip) {
			AmapWifiInfo mAmapWifiInfo=GlobalParam.getInstance().getAmapWifiInfo("changeMyLocationCamera");
			if (mAmapWifiInfo!=null && (mAmapWifiInfo.getLastTimer()!=0 
					|| GlobalParam.getInstance().getLastTimer()!=0)) {
				bSkip = true;
			}else{

				String str = MyApp.getInstance().getApplicationContext().getResources().getString(R.string.no_location_info);
				// A duration of 0 is Toast.LENGTH_SHORT.
				Toast.makeText(MyApp.getInstance().getApplicationContext(), str, 0).show();
			}
		}
	}

	/**
	 * Pans over 500 ms, keeping the zoom, to the spot the TTS service currently holds. Nothing
	 * happens when no spot is held.
	 */
	@Override
	public void changeAutoPlayTypeCamera() {
		ITourData td=MyApp.getInstance().getTtsService().getTourData();
		if (td!=null) {
			GeoCoordinate coord=td.getGeoCoordinate();
			float zoom=map.getCameraPosition().zoom;
			LatLng latlng=new LatLng(coord.getLatitude(), coord.getLongitude());
			com.amap.api.maps.CameraUpdate cameraUpdate=CameraUpdateFactory.newLatLngZoom(latlng,zoom);
			map.animateCamera(cameraUpdate, 500, null);
		}
	}

	@Override
	public void changeCustomSpotTypeCamera() {
		if(mapAction!=null){
			changeAllSpotCamera();
		}
	}

	/**
	 * true takes the zoom from the map action and false keeps the current camera zoom. The actual
	 * move goes through the float overload.
	 */
	private void moveLatLng(LatLng latlng, boolean status) {
		float zoom = map.getCameraPosition().zoom;
		MyApp.saveLog("moveLatLng called " +
				"latlng.latitude=" + latlng.latitude, "refreshMarkerIcon.log");
		if (status == true) {
			zoom = mapAction.getMapZoom();
			moveLatLng(latlng, zoom);
		} else {
			moveLatLng(latlng, map.getCameraPosition().zoom);
		}
	}
	
	@Override
	public void moveSelectMarker() {
		if(selectMarker!=null)
		{
			moveLatLng(selectMarker.getPosition(),map.getCameraPosition().zoom);
		}
	}

	/**
	 * A null point is ignored. changeCamera animates without an explicit duration, so the SDK
	 * default applies.
	 */
	private void moveLatLng(LatLng latlng,float zoom) {
		if (latlng!=null) {
			MyApp.saveLog("moveLatLng 1  called " +
					"latlng.latitude="+latlng.latitude+" zoom="+zoom, "refreshMarkerIcon.log");
			CameraPosition cameraPosition = new CameraPosition.Builder()
			.target(latlng)
			.zoom(zoom)
			.build();
			CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
			changeCamera(cameraUpdate, null);
		}
	}

	/**
	 * Removes the route polyline, makes every pooled spot marker visible again and clears the
	 * selection. The route pool itself is left in place.
	 */
	@Override
	public void clearRouteLine() {
		Log.e("test", "clearRouteLine");
		if(routeLine!=null)
		{
			routeLine.remove();
			routeLine=null;
		}
		resetMarkerList();
		clearSelectMarker();
	}
	
	/**
	 * Draws the route as an 8 dp blue polyline with an arrow texture from the assets when that
	 * texture loads. Points follow routeList order, and ids missing from the route pool or lacking
	 * a coordinate are skipped. The previous polyline is removed so only one route line exists.
	 */
	@Override
	public void drawRouteLine() {
		if(routeList!=null ){
			int cout=routeList.size();
			PolylineOptions options = new PolylineOptions().width(ImageTools.dp2Px(8))
					.color(Color.BLUE);
			BitmapDescriptor mBitmapDescriptor = BitmapDescriptorFactory.fromAsset("img/Icon_road_blue_arrow"); 
			if (mBitmapDescriptor!=null) {
				options.setCustomTexture(mBitmapDescriptor);
			}
			for (int i = 0; i < cout; i++) {
				GaodeMarkerObject gmo=routeLineMarkerList.get(routeList.get(i));
				if(gmo!=null){
					LatLng latlng=gmo.getLatlng();
					if(latlng!=null){
						options.add(latlng);
					}
				}
			}
			if(routeLine!=null)
			{
				routeLine.remove();
				routeLine=null;
			}
			routeLine = map.addPolyline(options);
		}
	}

	/**
	 * Adds a hidden name label at gmo's marker position, using gmo's own label anchor. It does
	 * this only when the label image exists, and it replaces any earlier label. The marker must
	 * already exist. Callers decide whether to make the label visible.
	 */
	private void createMarkerLabel(GaodeMarkerObject gmo){
		if(gmo!=null){
			String markerLabelIcon = gmo.getSpotLabelPath();//名称
			if(markerLabelIcon!=null && new File(markerLabelIcon).exists())
			{
				Marker mMarkerLabel = map.addMarker(new MarkerOptions().position(gmo.getMarker().getPosition())
	        				.anchor(0.5F, gmo.getMarkerLableAnchor())
	        				.visible(false)
	        				.icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(markerLabelIcon))));
				if (gmo.getMarkerLabel()!=null) {
					gmo.getMarkerLabel().remove();
					gmo.setMarkerLabel(null);
				}
				gmo.setMarkerLabel(mMarkerLabel);
			}
		}
	}
	
	/**
	 * The single-argument form uses route number 0, so hideNotRouteLineMarker treats the object as
	 * off-route.
	 */
	private GaodeMarkerObject createMarkerObject(GeoCoordinate coord){
		return createMarkerObject(coord, 0);
	}

	/**
	 * Returns null for a null coordinate. Otherwise it wraps the coordinate's tag and adds a
	 * marker: the object's own icon with a bottom-centre anchor if the file exists, or the default
	 * pin if not. The returned object is not put in any pool; the caller decides where it goes.
	 */
	private GaodeMarkerObject createMarkerObject(GeoCoordinate coord, int routeNum){
		GaodeMarkerObject gmo = null;
		if (coord==null) {
			return null;
		}else{
			LatLng mLatlng = new LatLng(coord.getLatitude(), coord.getLongitude());
			gmo=new GaodeMarkerObject();
			gmo.setObject(coord.getTag());
			Marker mMarker = null;
			gmo.setRouteNum(routeNum);
			String markerIcon = gmo.getIconPath();
			MyApp.saveLog("  ming***createMarkerObject markerIcon="+markerIcon, "clearSelectMarker.txt");
			if (markerIcon!=null && new File(markerIcon).exists()) {
				mMarker = map.addMarker(new MarkerOptions()
						.position(mLatlng)
						.anchor(0.5F, 0.9F).icon(
								BitmapDescriptorFactory.fromBitmap(ImageTools
										.makeScaledBitmap(markerIcon))));
			}else{
				mMarker = map.addMarker(new MarkerOptions().position(mLatlng));
			}
			if (gmo.getMarker()!=null) {
				gmo.getMarker().remove();
				gmo.setMarker(null);
			}
			gmo.setMarker(mMarker);
		}
		return gmo;
	}
	
	/**
	 * Numbers the route spots 1, 2, 3 in routeList order. Ids missing from the cache are logged
	 * and do not use up a number. For example, [5, 9, 12] with 9 missing gives 5 the number 1 and
	 * 12 the number 2. Route labels are shown at once, unlike ordinary spot labels.
	 */
	private void initRouteList(){
		if(routeList!=null){
			int num=1;
			int cout=routeList.size();
			for (int i = 0; i < cout; i++) {
				ITourData td = TourDataTool.getTourDataCacheForId(routeList.get(i));
				if(td!=null){
					GeoCoordinate coord=td.getGeoCoordinate();
					GaodeMarkerObject gmo =createMarkerObject(coord, num);
					createMarkerLabel(gmo);
					if(gmo.getMarkerLabel()!=null){
						Log.e("test", "显示推荐路线标签"+String.valueOf(routeList.get(i)));
						gmo.getMarkerLabel().setVisible(true);
					}
					routeLineMarkerList.put(routeList.get(i),gmo);
					num++;
				}else{
					Log.e("test", "推荐路线标注******： "+String.valueOf(routeList.get(i)));
				}
			}			
		}
	}
	
	/**
	 * Only coordinates tagged with a TraceAction get a marker. It is stored under the action's
	 * timestamp, so a later action with the same timestamp takes over that slot.
	 */
	private void addTraceMarker(GeoCoordinate coord){
		if (coord!=null && coord.getTag()!=null && coord.getTag() instanceof TraceAction) {
			GaodeMarkerObject gmo =createMarkerObject(coord);
			if(gmo!=null){
				TraceAction action=(TraceAction)coord.getTag();
				if (action!=null) {
					footMarkerList.put(action.getTimeStamp(), gmo);
				}			
			}
		}
	}

	/**
	 * The heading is negated and the camera bearing added so the marker keeps its direction on a
	 * rotated map. Only values above 360 are wrapped: bearing 30 with angle -350 gives 380, then
	 * 20. Negative results stay negative.
	 */
	@Override
	public void setMyAngle(float angle) {
		float trueAngle=-angle;
		if(myMarker!=null){
			CameraPosition cameraPosition=map.getCameraPosition();
			float bearing=cameraPosition.bearing;
			float allAngle=bearing+trueAngle;
			if (allAngle>360) {
				allAngle=allAngle-360;
			}
			myMarker.setRotateAngle(allAngle);
		}
	}	

	/**
	 * In simulator mode the trace overlays are dropped and the fix goes to initLatlng_simulator.
	 * Otherwise the coordinate is converted, the user marker is created or moved and kept on top,
	 * and the accuracy circle is removed. When footprints are shown, a dotted line links the last
	 * trace point to this fix.
	 */
	@Override
	public void initLatlng(double lastLat, double lastLng,int accuracy) {
		MyApp.saveLog("--------------initLatlng called  ", "GenLocationSimulatorming.log");
		MyApp.saveLog(" initLatlng  called  lastLat="+lastLat+"  lastLng "+lastLng, "GenLocationSimulatorming.log");
		if(GuideManager.getInstance().getIsSimulator()){
			setMyPolylineToNull();
			allTraceLineClear();
			mLine = null;
			this.initLatlng_simulator(lastLat,lastLng,accuracy);
			
		}else{
			GeoCoordinate GeoCoord = GeoCoordinate.autoConvertCoord(lastLat,lastLng);
			LatLng mLatlng = new LatLng(GeoCoord.getLatitude(), GeoCoord.getLongitude());
			// The marker is created once with the "location" icon from the main resources, or the
			// default pin if that file is missing. Later fixes only move it.
			if (myMarker==null) {
				String markerIcon=DefinitionAdv.getMainResourcefolder() + File.separator;
				markerIcon+="location";
				if (new File(markerIcon).exists()) {
					myMarker = map.addMarker(new MarkerOptions()
					.position(mLatlng)
					.anchor(0.5F, 0.5F)
					.icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(markerIcon))));
				}else{
					Log.v("mylocationming","File(markerIcon) not exist");
					myMarker = map.addMarker(new MarkerOptions().position(mLatlng));
				}
			}else{
				myMarker.setPosition(mLatlng);  //修改当前位置标注位置
			}
			//精度圈
			if(myCircle!=null){
				myCircle.remove();
				myCircle=null;
			}
			myMarker.setToTop();
			if (mLine==null) {
				mLine=mapAction.getTraceLine();
			}
			if (mLine!=null) {
				// The old dotted link is removed on every fix so only one link exists.
				setMyPolylineToNull();
				// With footprint drawing switched off, the trace lines are dropped and mLine is
				// cleared. The next fix then fetches the trace line again.
				if (!DefinitionAdv.isDrawFootLine()) {
					allTraceLineClear();
					mLine = null;
				}else{
					if (GuideManager.getInstance().getShowFootLine() && mLine.pointList.size()>=1) {
						MyApp.saveLog(" initLatlng ..  title="+mLine.getLineTitle()+"  size "+mLine.pointList.size(), "atrace.log");
						com.alnora.gzhgspb.trace.TracePoint tp=mLine.pointList.get(mLine.pointList.size()-1);
						GeoCoordinate coord = GeoCoordinate.autoConvertCoord(tp.getLatitude(), tp.getLongitude());
						int dist=(int)LocalLocationService.compDist(coord.getLatitude(), coord.getLongitude(), 
								GeoCoord.getLatitude(), GeoCoord.getLongitude());
						// The red dotted link is drawn only when LocalLocationService.compDist
						// puts the last trace point closer than 300 to the current fix.
						if (dist<300) {
							PolylineOptions options = new PolylineOptions().width(10).color(Color.RED).setDottedLine(true);						
							LatLng latlng=new LatLng(coord.getLatitude(), coord.getLongitude());
							options.add(latlng);
							if(myMarker==null){
								return;
							}
							options.add(myMarker.getPosition());
							myPolyline = map.addPolyline(options);						
						}

					}
				}
			}
		}
	}
	
	/**
	 * Which icon set myMarker uses: "" for none yet, otherwise strGuider or strCar. A walk/drive
	 * mode change is detected by comparing against it.
	 */
	String strLastIcon="";
	String strGuider="guider";
	String strCar="car";
	/**
	 * Time of the previous simulator fix. It stays -1 until the first fix, which forces the marker
	 * to be built.
	 */
	long lastTimer=-1;
	long diffTimer=-1;
	/**
	 * Step interval in milliseconds for the interpolation runnable.
	 */
	int iSimulatorInterval=200;
	LatLng lastLatlng = null;
	LatLng thisLatlng = null;
	double diffLat=0.0;
	double diffLng=0.0;
	int nTimes=0;
	int nTimesCounter=0;
	/**
	 * Set by each new fix and consumed by moveSimulator, which then recomputes the step size for
	 * the new segment.
	 */
	boolean bNewTask=false;
	/**
	 * Makes sure moveSimulator is posted only once; after that it reposts itself forever.
	 */
	boolean bTaskStarted=false;
	/**
	 * On a new segment, splits the interval between fixes into 200 ms steps. For example, fixes
	 * 1000 ms apart give nTimes = 5 and a per-step delta of one fifth of the latitude and
	 * longitude change. When nTimes is 0 (fixes under 200 ms apart), the previous deltas and
	 * counter are kept. In drive mode the marker is also rotated to the walking direction.
	 */
	protected final Runnable moveSimulator = new Runnable() {
        @Override
        public void run() {
        	if(bNewTask){
	        	nTimes=(int)(diffTimer/iSimulatorInterval);
	        	if(nTimes>0){
	        		diffLat=(thisLatlng.latitude-lastLatlng.latitude)/nTimes;
	                diffLng=(thisLatlng.longitude-lastLatlng.longitude)/nTimes;
	                nTimesCounter=0;
	                if(!GlobalParam.isWalkMode()){
	                	int iAngle=TracePointFilter.getWalkingDirection();
	                	myMarker.setRotateAngle(-iAngle);
	                }
	                MyApp.saveLog(" new initLatlng  called nTimes=" + nTimes, "initLatlng_simulator.log");
					MyApp.saveLog(" new initLatlng  called nTimesCounter=" + nTimesCounter, "initLatlng_simulator.log");
					MyApp.saveLog(" new initLatlng  called diffLat=" + diffLat+" diffLng="+diffLng, "initLatlng_simulator.log");
					
	        	}
	        	bNewTask=false;
        	}
        	moveSimulatorMarker();
        }
    };
	/**
	 * Works only while the simulator is running. The first fix, a walk/drive icon switch or an
	 * unset timer rebuilds the marker: animated guider0/guider1 frames in walk mode, or a rotated
	 * car icon otherwise. Later fixes record a new segment (previous point, this point, elapsed
	 * time) for moveSimulator to interpolate, and the runnable is started on first use.
	 */
	public void initLatlng_simulator(double thisLat,double thisLng,int accuracy){
		if(FloatWindowService.bSimulatorStarted){
			boolean bSwitch=false;
			if(GlobalParam.isWalkMode()){
				if(strLastIcon.equals(strCar) || strLastIcon.equals("")){
					bSwitch=true;
				}
			}else{
				if(strLastIcon.equals(strGuider) || strLastIcon.equals("")){
					bSwitch=true;
				}
			}
			MyApp.saveLog("1 initLatlng_simulator GlobalParam.isWalkMode()= "+GlobalParam.isWalkMode(), "GenLocationSimulatorming.log");
			MyApp.saveLog("2 initLatlng_simulator strLastIcon= "+strLastIcon, "GenLocationSimulatorming.log");
			MyApp.saveLog("3 initLatlng_simulator bSwitch= "+bSwitch, "GenLocationSimulatorming.log");
			MyApp.saveLog("4 initLatlng_simulator lastTimer= "+lastTimer, "GenLocationSimulatorming.log");
			GeoCoordinate GeoCoord = GeoCoordinate.autoConvertCoord(thisLat,thisLng);
			LatLng mLatlng = new LatLng(GeoCoord.getLatitude(), GeoCoord.getLongitude());
			if(myMarker==null || bSwitch || lastTimer<0){
				// The file check uses the car icon, or guider0 in walk mode. When the file is
				// missing, the default pin is added instead.
				String markerIcon=DefinitionAdv.getMainResourcefolder() + File.separator + strCar;
				if(GlobalParam.isWalkMode()){
					markerIcon = DefinitionAdv.getMainResourcefolder() + File.separator + strGuider+"0";
				}
				if (new File(markerIcon).exists()) {					
					MyApp.saveLog(" initLatlng_simulator new initLatlng  called markerIcon= " + markerIcon, "initLatlng_simulator.log");
					MyApp.saveLog(" initLatlng_simulator new initLatlng  called markerIcon= " + markerIcon, "GenLocationSimulatorming.log");
					setMyMarkerToNull("initLatlng_simulator");
					if(GlobalParam.isWalkMode()){
						markerIcon = DefinitionAdv.getMainResourcefolder() + File.separator + strGuider;
						ArrayList<BitmapDescriptor> iconList=new ArrayList<BitmapDescriptor>();		
						for(int i=0;i<2;i++){
							String strTmp = markerIcon+i;
							MyApp.saveLog("strTmp= "+strTmp, "refreshMarkerIcon.log");
							if(FileUtil.fileExist(strTmp)){
								Bitmap bitmap = ImageTools.makeScaledBitmap(strTmp);
								iconList.add(BitmapDescriptorFactory.fromBitmap(bitmap));
							}

						}
						MarkerOptions markerOptions=new MarkerOptions()
						.position(mLatlng)
						.anchor(0.5F, 0.9F)
						.icons(iconList)
						.period(10)
						.visible(true);
						myMarker = map.addMarker(markerOptions);
						
						strLastIcon=strGuider;
					}else{
						String markerIcon1=DefinitionAdv.getMainResourcefolder() + File.separator + strCar;
						if(FileUtil.fileExist(markerIcon1)){
							myMarker = map.addMarker(new MarkerOptions()
								.position(mLatlng)
								.anchor(0.5F, 0.5F)
								.icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(markerIcon1))));
							int iAngle = TracePointFilter.getWalkingDirection();
							myMarker.setRotateAngle(-iAngle);
							strLastIcon=strCar;
						}					
					}
				}else{
					Log.v("mylocationming","File(markerIcon) not exist");
					myMarker = map.addMarker(new MarkerOptions().position(mLatlng));
				}
				lastTimer=System.currentTimeMillis();
				thisLatlng=mLatlng;
				
			}else{
				// The previous fix becomes the segment start and the new fix its end.
				lastLatlng = thisLatlng;  
				thisLatlng = mLatlng;
				// With no previous fix, this fix only resets the timer and acts as the start of
				// the next segment.
				if(lastLatlng==null || mLatlng ==null){
					lastTimer=System.currentTimeMillis();
					lastLatlng = mLatlng;
					return;
				}
				long thisTimer=System.currentTimeMillis();
				diffTimer=(thisTimer-lastTimer);
				// Two fixes in the same millisecond start no new segment.
				if(diffTimer==0){
					return ;
				}
				bNewTask=true;
				lastTimer=thisTimer;
				if(!bTaskStarted){
					handler.postDelayed(moveSimulator,iSimulatorInterval);
					bTaskStarted=true;
				}
				
				
				MyApp.saveLog(" new initLatlng  called "+" diff time="+diffTimer, "initLatlng_simulator.log");
				MyApp.saveLog(" initLatlng  called  mLatlng.latitude=" + mLatlng.latitude, "initLatlng_simulator.log");
				MyApp.saveLog(" initLatlng  called  mLatlng.longitude=" + mLatlng.longitude, "initLatlng_simulator.log");
				MyApp.saveLog(" initLatlng  called  lastLatlng.latitude=" + lastLatlng.latitude, "initLatlng_simulator.log");
				MyApp.saveLog(" initLatlng  called  lastLatlng.longitude=" + lastLatlng.longitude, "initLatlng_simulator.log");
			}
			myMarker.setToTop();
		}
	}
	/**
	 * Places the marker at start + counter × delta for counters 0 to nTimes-2. With nTimes 5 it
	 * visits 0/5, 1/5, 2/5 and 3/5 of the segment and then holds until the next fix arrives. It
	 * always reposts itself, so once started the loop runs every 200 ms.
	 */
	private void moveSimulatorMarker(){
		if(nTimesCounter<nTimes-1){
			double currLat=lastLatlng.latitude+nTimesCounter*diffLat;
			double currLng=lastLatlng.longitude+nTimesCounter*diffLng;
			if(myMarker!=null){
				myMarker.setPosition(new LatLng(currLat, currLng));
			}			
			
			nTimesCounter++;
		}
		handler.postDelayed(moveSimulator,iSimulatorInterval);
	}
	
	@Override
	public void mapFixedZoom() {
		mapFixedZoom(map.getCameraPosition().target);
	}

	@Override
	public void mapFixedZoom(double lat, double lng) {
		mapFixedZoom(new LatLng(lat, lng));
	}

	/**
	 * Zooms in by two levels centred on the given point, over 1000 ms.
	 */
	public void mapFixedZoom(LatLng latlng) {
		com.amap.api.maps.CameraUpdate cameraUpdate=CameraUpdateFactory.newLatLngZoom(latlng, map.getCameraPosition().zoom+2);
		map.animateCamera(cameraUpdate, 1000, null);
	}
	
	/**
	 * 计算经纬度集合的中心
	 * @param latlngList
	 */
	private void fullMapAnim(List<LatLng> latlngList) {
		fullMapAnim(latlngList, false);
	}

	/**
	 * @param latlngList
	 * @param isScale
     */
	private void fullMapAnim(List<LatLng> latlngList, boolean isScale) {
		if (latlngList!=null) {
			int cout=latlngList.size();
			if(cout >=1){
				if (cout ==1) {
					moveLatLng(latlngList.get(0),true);
				}else{
					double minLat=9999;
					double minLng=9999;
					double maxLat=-9999;
					double maxLng=-9999;

					for (int i = 0; i < cout; i++) {
						double latitude=latlngList.get(i).latitude;
						double longitude=latlngList.get(i).longitude;
						if (latitude==999 || longitude==999) 
							continue;
						if (latitude<minLat) 
							minLat=latitude;
						if (latitude>maxLat) 
							maxLat=latitude;
						if (longitude<minLng) 
							minLng=longitude;
						if (longitude>maxLng) 
							maxLng=longitude;
					}
					latlngList.clear();
					float zoom=(float)MapUtil.getNewCompMapZoom(map, map.getCameraPosition().zoom, minLat, maxLat, minLng, maxLng);
					Log.e("fullMapAnim", "getNewCompMapZoom zoom="+zoom);
					if(zoom==-1){
						// Fallback: the width of the area rectangle divided by 1000 gives the
						// distance from which compMinZoomByWidth derives a zoom.
						Rect rect=TourDataTool.getObjectarea(minLat, maxLat, minLng, maxLng);  //计算范围矩形，获取宽度
						double dDis=(rect.width()/1000.0);
						zoom=TourDataTool.compMinZoomByWidth(minLat, dDis);  //按宽度计算最小层级
					}
					ITourData td=MyApp.getLastSelectTourData();
					if (td!=null) {
						Log.e("RouteLine", td.getTourName()+" \t\tzoom "+zoom+"  td.getMaxZoom()  "+td.getMaxZoom());
						// A result at or below the last selected spot's max zoom is lifted to max
						// zoom + 0.1. getSpotListForCoordinate2 treats a zoom under max zoom as
						// leaving that spot, so this keeps the spot's children shown.
						if (zoom<=td.getMaxZoom()) {  //当前图层层级小于最大层级
							zoom=td.getMaxZoom()+0.1f;  //设置层级
						}
					}
					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
							new LatLng((maxLat-minLat)/2+minLat, (maxLng-minLng)/2+minLng), zoom);
					map.animateCamera(cameraUpdate, 1000, null);
				}
			}
		}
	}
	
	/**
	 * Fits the camera to every visible footprint action marker. Each pooled entry is expected to
	 * still have its marker.
	 */
	@Override
	public void changeAllFootCamera() {
		List<LatLng> latlngList=new ArrayList<LatLng>();
		int nsize=footMarkerList.size();
		for (int i = 0; i < nsize; i++) {
			GaodeMarkerObject gmo=footMarkerList.valueAt(i);
			if(gmo!=null && (gmo.getObject() instanceof TraceAction) && gmo.getMarker().isVisible()){
				LatLng latlng=gmo.getLatlng();
				if(latlng!=null){
					latlngList.add(latlng);
				}
			}
		}
		fullMapAnim(latlngList);
	}
	/**
	 * When zoomSingle is negative, RouteApp_initZoom runs first. The camera then centres on the
	 * main tour data at zoomSingle. A missing main tour data is only logged.
	 */
	public void changeAllSpotCamera_RouteApp(){
		if(zoomSingle<0){
			RouteApp_initZoom();
		}
		Log.e("getInitMapType", "RouteApp_changeAllSpotCamera called inside zoomSingle="+zoomSingle);
		ITourData itDataMain = MyApp.getInstance().getMainTourData("RouteApp_changeAllSpotCamera");
		if(itDataMain!=null){
			LatLng latlng=new LatLng(itDataMain.getTourLat(), itDataMain.getTourLng());
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latlng, zoomSingle);
			map.animateCamera(cameraUpdate, 1000, null);
		}else{
			 MyApp.saveLogAbsolute("changeAllSpotCamera_RouteApp main null", "UncaughtExceptionHandler.txt");
		}
	}
	/**
	 * Loads the route coordinates and area from the main tour data the first time, which requires
	 * that data to be a RouteDataObject. It then derives the visible geographic box and passes it
	 * with the current zoom to setRouteAppParam, only for app type 1 with main scene type 13. The
	 * pixel extent is twice the target's screen point, at least the screen size: a target at (540,
	 * 900) on a 1080x1920 screen gives 1080x1920.
	 */
	public void RouteApp_initZoom(){
		ITourData itData= MyApp.getInstance().getMainTourData("autoRoutePlayMode");
		if(itData!=null && getRouteCoordList().size()==0){
			RouteDataObject routeDataObject = (RouteDataObject) itData;
			setRouteCoordList(routeDataObject.getRouteLine()); //行走轨迹坐标列表
			setRoutArea(routeDataObject.getRouteArea());
		}	
		Point pt = map.getProjection().toScreenLocation(map.getCameraPosition().target);  //计算当前地图的宽、高
		int w = Math.max(pt.x * 2, DefinitionAdv.getScreenWidth());  
		int h = Math.max(pt.y * 2, DefinitionAdv.getScreenHeigth());
		LatLng startLatlng = map.getProjection().fromScreenLocation(new Point(0,0));  //根据地图宽高解算地图地理范围
		LatLng stopLatlng = map.getProjection().fromScreenLocation( new Point(w, h));
		GeoCoordinate minCoord2 = new GeoCoordinate(Math.min(startLatlng.latitude,stopLatlng.latitude) , Math.min(startLatlng.longitude,stopLatlng.longitude) );
		GeoCoordinate maxCoord2 = new GeoCoordinate(Math.max(startLatlng.latitude,stopLatlng.latitude) , Math.max(startLatlng.longitude,stopLatlng.longitude) );
		if(GlobalParam.getCurrentAppType() == 1 && GlobalParam.getInstance().getAppMainSceneType() == 13) {
			float  zoomNow = map.getCameraPosition().zoom;
			setRouteAppParam(minCoord2,maxCoord2,zoomNow);
		}	
	}
	
	/**
	 * Fits the camera to the simulator route file. It takes the coordinates' bounding box, gets
	 * the zoom from MapUtil.getFullZoom with factor 0.7, and converts only the centre when isChina
	 * is set. An empty route leaves every bound at 0.
	 */
	public void changeAllSpotCamera_simulator() {
		ScreenInfo screenInfo=MapUtil.getScreenInfo(map);
		String strRoutePath=DefinitionAdv.getRouteLocationSimulatorPath();
		List<GeoCoordinate> RouteCoordList= TourDataTool.getRouteLine(strRoutePath);
		double minLatIn=0;
		double maxLatIn=0;
		double minLngIn=0;
		double maxLngIn=0;
		for(int i=0;i<RouteCoordList.size();i++){
			GeoCoordinate  geoCoordinate=RouteCoordList.get(i);
			double lat=geoCoordinate.getLatitude();
			double lng=geoCoordinate.getLongitude();
			if(i==0){
				minLatIn	=lat;
				maxLatIn	=lat;
				minLngIn	=lng;
				maxLngIn	=lng;
			}else{
				if(lat<minLatIn ){
					minLatIn=lat;
				}
				if(lat>maxLatIn ){
					maxLatIn=lat;
				}
				if(lng<minLngIn ){
					minLngIn=lng;
				}					
				if(lng>maxLngIn ){
					maxLngIn=lng;
				}
			}
		}			
		float zoom = MapUtil.getFullZoom(screenInfo, minLatIn, maxLatIn, minLngIn, maxLngIn, 0.7);
		double latCenter=(minLatIn+maxLatIn)/2;
		double lngCenter=(minLngIn+maxLngIn)/2;
		GlobalParam mGP=GlobalParam.getInstance();
        if (mGP.isChina()) {
        	GeoCoordinate GeoCoord = GeoCoordinate.autoConvertCoord(latCenter, lngCenter);
        	latCenter=GeoCoord.getLatitude();
        	lngCenter=GeoCoord.getLongitude();
		}
		LatLng latlng=new LatLng(latCenter, lngCenter);
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latlng, zoom);
		map.animateCamera(cameraUpdate, 1000, null);
	}
	
	/**
	 * Route apps and the simulator have their own camera logic. Tour types 0, 1 and 2 without a
	 * cached zoom are first centred just below their max zoom, and compTourDataZoom finishes the
	 * job. All other cases centre on a stored main-scene view or on the spot itself, just above
	 * max zoom, and then check the parent's zoom.
	 */
	@Override
	public void changeAllSpotCamera(int tour_id) {
		if(GlobalParam.getInstance().getAppMainSceneType() == 13){
			changeAllSpotCamera_RouteApp();
		} else if(GuideManager.getInstance().getIsSimulator()){
			changeAllSpotCamera_simulator();
		}else{
			Log.e("XXBB", "changeAllSpotCamera "+tour_id);
			ITourData td=TourDataTool.getTourDataCacheForId(tour_id);
			if(td!=null){
				int type=td.getTourType();
				if ((type==2 || type==1 || type == 0) && MapZoomCache.getInstance().getZoom(tour_id) == -1) {
					//先居中，再计算层级
					GeoCoordinate coord=td.getGeoCoordinate();
					LatLng latlng=new LatLng(coord.getLatitude(), coord.getLongitude());
					
					float zoom=td.getMaxZoom();
					// Landing at max zoom - 0.01 keeps the camera just below the spot's level
					// until compTourDataZoom has computed the final zoom.
					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latlng,zoom-0.01f);
					final ITourData compTourData = td;
					map.animateCamera(cameraUpdate,500,new AMap.CancelableCallback()
							{
							@Override
							public void onFinish() {
								compTourDataZoom(compTourData);
							}
							
							@Override
							public void onCancel() {
							}
							});
					MyApp.saveLog("先进行居中，再调用计算.. " + td.getTourName(),"amap.log");
				}else{
					float step=2F;
					GeoCoordinate coord=null;
					LatLng latlng=null;
					// A stored main-scene centre and zoom are used only when they are set (not -1
					// or 999) and a full-map view was not requested. Their zoom also overwrites
					// the tour's max zoom when the two differ.
					if((td.getId() == GlobalParam.getInstance().getAppMainSceneId()) &&
							td.getTourType() == GlobalParam.getInstance().getAppMainSceneType() &&
							GlobalParam.AppMainMapZoom != -1 &&
							GlobalParam.AppMainCenterLat != 999 &&
							GlobalParam.AppMainCenterLng != 999 && !MyApp.getFullMap()){
						coord=GeoCoordinate.autoConvertCoord(GlobalParam.AppMainCenterLat,GlobalParam.AppMainCenterLng);
						step=(float)(GlobalParam.AppMainMapZoom+0.1F);
						if(GlobalParam.AppMainMapZoom != td.getMaxZoom()){
							GlobalParam.resetTourDataMaxZoom(GlobalParam.AppMainMapZoom,td.getTourId());
						}
					}else{
						coord=td.getGeoCoordinate();
						// The +0.1 keeps the zoom at or above max zoom so
						// getSpotListForCoordinate2 loads this spot's children. Type 3 always uses
						// zoom 20.
						step =(float)(td.getMaxZoom()+0.1f);
						MyApp.saveLog("changeAllSpotCamera td.getMaxZoom()=" + td.getMaxZoom(), "zoom.txt");
						if (td.getTourType()==3) {
							step=20f;
						}
					}
					latlng=new LatLng(coord.getLatitude(), coord.getLongitude());
					// The spot is stored as last selected before animating, because the finish
					// callback reads it back for checkParentDataZoom.
					TourDataTool.setLast_select_spot(td.getId(),td.getTourType(),"gaode changeAllSpotCamera");//设置当前选中的对象
					if (td.getTourType()==3) {
						TourDataTool.setLast_select_spot(td.getParentId(), td.getParentType(),"gaode changeAllSpotCamera");
						ITourData parentTd=TourDataTool.getCompleteTourDataForId(td.getParentId(), td.getParentType());
						/*如果景点经纬度为999的情况下,重新设置地图的中心坐标*/
						if ((td.getTourLat()==999 || td.getTourLng()==999) && parentTd!=null) {
							GeoCoordinate newCoord=GeoCoordinate.autoConvertCoord((parentTd.getMaxLat()+parentTd.getMinLat())/2, (parentTd.getMaxLng()+parentTd.getMinLng())/2);
							latlng=new LatLng(newCoord.getLatitude(), newCoord.getLongitude());
						}
					}else{
						// A country, city or scene with a spot count of 1 is centred on its first
						// hot spot, provided that spot's data is found.
						if (td.getSpotNum()==1) {
							List<HotSpot> hotList=null;
							if (td.getTourType()==1) {
								hotList=((CountryObject)td).hotSpotList;
							}else if (td.getTourType()==0) {
								hotList=((CityObject)td).hotSpotList;
							}else if (td.getTourType()==2) {
								hotList=((SceneObject)td).hotSpotList;
							}
							if (hotList!=null && hotList.size()>0) 
							{	
								if (hotList.get(0)==null) {
									MyApp.saveLog("GaodeMapLayout changeAllSpotCamera hotList.get(0) null", "UncaughtExceptionHandler.txt");
								}
								ITourData hotTd=TourDataTool.getCompleteTourDataForId(hotList.get(0).getTourId());
								if(hotTd!=null){
									latlng=new LatLng(hotTd.getGeoCoordinate().getLatitude(), hotTd.getGeoCoordinate().getLongitude());
								}
							}					
						}			
					}
					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latlng, step);
					map.animateCamera(cameraUpdate, 1000, new AMap.CancelableCallback() {
						@Override
						public void onFinish() {
							int selectType = TourDataTool.getLastSelectedSpotType();
							int selectId = TourDataTool.getLastSelectedSpotId();
							checkParentDataZoom(selectId, selectType);
						}

						@Override
						public void onCancel() {

						}
					});
					MyApp.saveLog(MyApp.getTimeShort() + "  changeAllSpotCamera 地图层级为： "
							+ step + " lat1 " + td.getTourLat() + " lng1 "
							+ td.getTourLng() + " lat2 " + coord.getLatitude()
							+ " lng2 " + coord.getLongitude(), "amap.log");
					MyApp.setFullMap(false);
				}
			}else{
				Log.e("HHEE", "changeAllSpotCamera td == null "+tour_id);
			}
		}
	}

	/**
	 * Shows every numbered route marker and its label and fits the camera to them. Entries whose
	 * route number was reset to -1 are skipped.
	 */
	@Override
	public void chnageRouteLineCamera() {
		List<LatLng> latlngList=new ArrayList<LatLng>();
		GaodeMarkerObject gmo = null;
		int nsize = routeLineMarkerList.size();
		for(int i = 0;i<nsize;i++)
		{
			gmo = routeLineMarkerList.valueAt(i);
			if(gmo!=null && (gmo.getObject() instanceof ITourData) && gmo.getRouteNum()!=-1){
				if(gmo.getMarker()!=null){
					latlngList.add(gmo.getMarker().getPosition());
					gmo.getMarker().setVisible(true);
				}
				if(gmo.getMarkerLabel()!=null){
					gmo.getMarkerLabel().setVisible(true);
				}
			}
		}
		if(latlngList.size()>=1){
			fullMapAnim(latlngList,false);
		}
	}
	
	private void changeCamera(CameraUpdate update,AMap.CancelableCallback callback ){
		map.animateCamera(update, callback);
	}
	
	/**
	 * Creates a marker object for the poi and pans to it at the current zoom. The object is not
	 * added to any pool. An unknown id does nothing.
	 */
	@Override
	public void selectPoi(int poiId) {
		Log.e("GMap", "map selectPoi "+poiId);
		ITourData td=TourDataTool.getTourDataCacheForId(poiId);
		MyApp.saveLog("selectPoi "+poiId, "refreshMarkerIcon.log");
		if(td !=null){
			GeoCoordinate coord=td.getGeoCoordinate();
			MyApp.saveLog("selectPoi  找到对象...coord ="+ coord.getLatitude(), "refreshMarkerIcon.log");
			GaodeMarkerObject gmo=createMarkerObject(coord);
			Log.e("GMap", "map selectPoi td is ok ");
			if(gmo.getMarker()!=null){
				MyApp.saveLog("gmo.getMarker().getPosition() = " + gmo.getMarker().getPosition(), 
						"refreshMarkerIcon.log");
				moveLatLng(gmo.getMarker().getPosition(),false);
			}
		}		
	}

	
	
	/**
	 * Malformed JSON leaves obj null and nothing happens. The tour id is the parsed id plus
	 * 200000, so id 17 becomes 200017. An already pooled spot is only cleared, and o stays null. A
	 * new spot is created, pooled and labelled. In both cases markerClick runs with o.
	 */
	@Override
	public void changeSpotPoint(String json) {
		Gson gson = new Gson();
		onsiteObject obj = null;
		try {
			obj = gson.fromJson(json, onsiteObject.class);
		} catch (Exception e) {
			e.printStackTrace();
			obj=null;
		}		
		if(obj!=null){
			boolean exist = false;
			int tourId = 200000 + obj.id;
			Object o = null;
			GaodeMarkerObject gmo = markerList.get(tourId);
			if(gmo != null){
				exist = true;
				gmo.clear();
			}
			if(!exist){
				ITourData td = TourDataTool.getTourDataCacheForId(tourId);
				if(td!=null){
					GeoCoordinate coord=td.getGeoCoordinate();
					gmo=createMarkerObject(coord);
					if (gmo!=null) {
						markerList.put(tourId, gmo);
					}
					o = gmo.getObject();
					createMarkerLabel(gmo);				
				}
			}
			if (mapAction!=null) {
				mapAction.markerClick(o);
			}
		}
	}

	@Override
	public void spotTypeChange() {
		changeMarkerSatus();
	}

	/**
	 * Removes the old route markers and polyline, then rereads the route list. A non-empty list is
	 * rebuilt, optionally drawn and fitted to the camera. An empty list restores all spot markers
	 * and refreshes them. A null list leaves the route removed.
	 */
	@Override
	public void resetTourLineForApp(boolean status){
		resetMarkerRouteNum();
		routeList=mapAction.getCurrentRouteList();
		if(routeList!=null){
			Log.e("test", "resetTourLineForApp "+routeList.size());
			if(routeList.size()>0){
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
		MyApp.saveLog("audioStop called ", "clearSelectMarker.txt");
		clearSelectMarker();
	}

	public void addMapTracePoint(Object obj) {
		addMapTracePoint(obj, true);
	}

	/**
	 * Points go to the newest trace line; the first call creates one. When that line refuses a
	 * point, a new line is started with it, so the trace ends up as separate segments. Only the
	 * line that took the point is drawn, and only when isDraw is true.
	 */
	public void addMapTracePoint(Object obj,boolean isDraw) {
		IMapTraceLine mapTraceLine=null;
		int cout=mapTraceLineList.size();
		MyApp.saveLog("addMapTracePoint " + isDraw + "   mapTraceLineList.size()  "+mapTraceLineList.size(), "atrace.log");
		if(cout<1){
			//没有轨迹线，添加新的
			mapTraceLine=new GaodeTraceLine();
			mapTraceLine.init(map);
			mapTraceLineList.add(mapTraceLine);
			MyApp.saveLog("addMapTracePoint mapTraceLineList.add(mapTraceLine) ", "atrace.log");
		}else{
			mapTraceLine=mapTraceLineList.get(cout-1);
			MyApp.saveLog("addMapTracePoint mapTraceLineList.get(cout - 1) ", "atrace.log");
		}
		if (!mapTraceLine.addTracePoint(obj)) {
			//当前轨迹线无法加入该点，新建一条
			mapTraceLine=new GaodeTraceLine();
			mapTraceLine.init(map);
			mapTraceLine.addTracePoint(obj);
			mapTraceLineList.add(mapTraceLine);
		}
		if (isDraw) {
			mapTraceLine.draw();
		}
	}

	/**
	 * A point without actions is only added to the line. With actions, the newest action decides.
	 * If a footprint marker already exists for its timestamp, only the marker's object is updated.
	 * Otherwise a marker is added, the action's coordinate is recomputed in mLine and the action
	 * joins the line.
	 */
	@Override
	public void addTracePointObjectWithApp(TracePoint tp) {
		if(tp !=null){
			MyApp.saveLog("addTracePointObjectWithApp " + tp.getTimeStamp(), "atrace.log");

			if (tp.actionList.size()<1) {
				//无行迹
				addMapTracePoint(tp);  //绘制连线
			}else{
				TraceAction action=tp.actionList.get(tp.actionList.size()-1);
				GaodeMarkerObject gmo = footMarkerList.get(action.getTimeStamp());
				if (gmo!=null) {
					gmo.setObject(action);
				}else{
					GeoCoordinate geoCoord=GeoCoordinate.autoConvertCoord(action.getLat(), action.getLng());
					geoCoord.setTag(action);
					addTraceMarker(geoCoord);  //绘制标注点
					if (mLine!=null) {
						mLine.recompActionCoord(action);
					}
					addMapTracePoint(action);
				}
			}
		}
	}
	
	/**
	 * Guards autoPlayChange against nested calls; it is reset when the call completes.
	 */
	private boolean bStarted = false;
	/**
	 * Moves the playback marker to poiId. The selection is cleared, the pooled spot marker removed
	 * and the route marker hidden, and a new object with the play icon (type 1) is pooled. Manual
	 * play mode or type 1 pans to the spot, the simulator keeps the camera still, and otherwise
	 * the camera centres on the user's position with a zoom that brings the spot into view.
	 */
	@Override
	public void autoPlayChange(int poiId) {
		if(!bStarted){
			bStarted=true;
			MyApp.saveLog("  ***autoPlayChange "+poiId, "clearSelectMarker.txt");
			
			clearSelectMarker();	
			ITourData td=TourDataTool.getTourDataCacheForId(poiId);
			if(td!=null){
				GaodeMarkerObject gmo = markerList.get(poiId);
				if (gmo!=null) {
					clearMarkerObject(gmo);
					markerList.remove(poiId);
				}
				GaodeMarkerObject gmo1 = routeLineMarkerList.get(poiId);
				if(gmo1!=null){
					if(gmo1.getMarker()!=null){
						gmo1.getMarker().setVisible(false);
					}
					if(gmo1.getMarkerLabel()!=null){
						gmo1.getMarkerLabel().setVisible(false);
					}
				}
				if(TtsService.getInstance().getPlayMode()==0 || td.getTourType()==1 ){
						MyApp.saveLog("  ***autoPlayChange 手动播报,不要做平移", "clearSelectMarker.txt");
						GeoCoordinate coord=td.getGeoCoordinate();
						gmo1 = createMarkerObject(coord);
						if (gmo1!=null) {
							initSelectMarkerPlay(gmo1,1);
							markerList.put(poiId, gmo1);
							CameraPosition cameraPosition = new CameraPosition.Builder()
							.target(new LatLng(coord.getLatitude(), coord.getLongitude()))
							.zoom(map.getCameraPosition().zoom)
							.build();
							CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
							map.animateCamera(cameraUpdate, 1000, null);  //完成地图平移
						}
				}else if(GuideManager.getInstance().getIsSimulator()){
					MyApp.saveLog("  ***autoPlayChange 手动播报,不要做平移", "clearSelectMarker.txt");
					GeoCoordinate coord=td.getGeoCoordinate();
					gmo1 = createMarkerObject(coord);
					if (gmo1!=null) {
						initSelectMarkerPlay(gmo1,1);
						markerList.put(poiId, gmo1);
					}
				}else{
					MyApp.saveLog("  ***autoPlayChange  要做平移", "clearSelectMarker.txt");
					GeoCoordinate coord=td.getGeoCoordinate();
					gmo1 = createMarkerObject(coord);
					if (gmo1!=null) {
						initSelectMarkerPlay(gmo1,1);
						markerList.put(poiId, gmo1);

						double zoom=map.getCameraPosition().zoom;
							double myLat=GlobalParam.getInstance().getLocationRough().getLatitude();
							double myLng=GlobalParam.getInstance().getLocationRough().getLongitude();
							// A position with an absolute latitude or longitude under 0.01 keeps
							// the current zoom, but the camera still centres on it.
							if (Math.abs(myLat)<0.01 || Math.abs(myLng)<0.01) {				
						}else{
							MyApp.saveLog("  ***autoPlayChange  td.getTourName()="+td.getTourName()+"zoom="+zoom, "clearSelectMarker.txt");
							double spotLat=td.getTourLat();
							double spotLng=td.getTourLng();
							// dX is the east-west distance and dY the north-south distance between
							// the spot and the user.
							double dX=LocalLocationService.getDistance(spotLat, spotLng, spotLat, myLng);
							double dY=LocalLocationService.getDistance(spotLat, spotLng, myLat, spotLng);
							MyApp.saveLog("  ***autoPlayChange dX="+dX+" dY="+dY, "clearSelectMarker.txt");
							double[] dArray=MapUtil.getScreenSize_realworld_gaode(map);
							double xScreen=dArray[0];
							double yScreen=dArray[1];
							if(xScreen!=0 && yScreen!=0 && dX!=0 && dY!=0){
								double dScreen;
								double dDistance;
								// The axis is chosen by comparing the screen's aspect ratio with
								// the offset's. The zoom change is log2(quarter of that screen
								// extent / distance). For example, a 2000 by 3000 m screen with dX
								// = dY = 250 uses x: 2000/2*0.5 = 500, log2(500/250) = 1, so the
								// zoom grows by one level.
								if(yScreen/xScreen>dY/dX){
									dScreen=xScreen;
									dDistance=dX;
								}else{
									dScreen=yScreen;
									dDistance=dY;
								}
								double dScreenHalf=dScreen/2*0.5;
								double zoomNew=Math.log(dScreenHalf/dDistance)/Math.log(2);
								zoom=zoom+zoomNew;
								MyApp.saveLog("  ***autoPlayChange dScreenHalf="+dScreenHalf+" dDistance="+dDistance+" zoom="+zoom, "clearSelectMarker.txt");
							}
						}
						GeoCoordinate GeoCoord = GeoCoordinate.autoConvertCoord(myLat,myLng);
						LatLng mLatlng = new LatLng(GeoCoord.getLatitude(), GeoCoord.getLongitude());
						CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(mLatlng)
						.zoom((float)zoom)
						.build();
						CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
						map.animateCamera(cameraUpdate, 1000, null);
					}
				}
			}
			bStarted=false;
		}
	}

	/**
	 * Stores the current zoom and target through saveMapParam; it needs a map action.
	 */
	@Override
	public void getLastMapParam() {
		if (mapAction!=null) {
			LatLng latlng=map.getCameraPosition().target;
			if (latlng!=null) {
				Log.e("test", "getLastMapParam:"+map.getCameraPosition().zoom+"  "+latlng.latitude+" "+latlng.longitude);
				saveMapParam(map.getCameraPosition().zoom, latlng.latitude, latlng.longitude);
			}
		}
	}
	
	//清除推荐路线标注上的路线标识
	private void resetMarkerRouteNum(){
		// Route number -1 marks an entry as off-route. The markers and polyline are removed and
		// the pool emptied so initRouteList can rebuild from scratch.
		int nsize=routeLineMarkerList.size();
		for (int i = 0; i < nsize; i++) {
			GaodeMarkerObject gmo=routeLineMarkerList.valueAt(i);
			if(gmo!=null){
				gmo.setRouteNum(-1);
				if(gmo.getMarker()!=null){
					gmo.getMarker().remove();					
				}
				gmo.setMarker(null);
				if(gmo.getMarkerLabel()!=null){
					gmo.getMarkerLabel().remove();
					gmo.setMarkerLabel(null);
				}
			}
		}
		routeLineMarkerList.clear();
		if(routeLine!=null){
			routeLine.remove();
		}
		routeLine=null;
	}

	/**
	 * Reports the camera target to the map action.
	 */
	@Override
	public void getMapCenter() {
		if (mapAction!=null) {
			LatLng latlng=map.getCameraPosition().target;
			if (latlng!=null) {
				mapAction.sendMapCenter(latlng.latitude,latlng.longitude);
			}
		}
	}

	@Override
	public void onMapClick(LatLng arg0) {
		MyApp.saveLog("onMapClick lat="+arg0.latitude+" lng="+arg0.longitude, "onMapClick.log");
		if(mapAction!=null){
			mapAction.mapOnClick();
		}
	}
	
	/**
	 * Only ACTION_DOWN resets the idle timer.
	 */
	@Override
	public void onTouch(MotionEvent arg0) {
		if(arg0.getAction()==MotionEvent.ACTION_DOWN){
			super.resetMapTimer();
		}
		if(arg0.getAction()==MotionEvent.ACTION_UP){
		}
	}

	/**
	 * Replaces mapLineMarker with a marker at newPoint, or the default pin when the icon file is
	 * missing. It also hands the marker to mMapLineAnim, so clearMapLineAnim can find and remove
	 * it.
	 */
	public void createMapLineMarker(String markerIcon,LatLng newPoint) {
        if(mapLineMarker!=null){
        	mapLineMarker.remove();
        	mapLineMarker=null;
        }
		if (markerIcon!=null && new File(markerIcon).exists()) {
			mapLineMarker = map.addMarker(new MarkerOptions().position(newPoint)
					.anchor(0.5F, 0.9F)
					.icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(markerIcon))));
		}else{
			mapLineMarker = map.addMarker(new MarkerOptions().position(newPoint));
		}
		mMapLineAnim.setMarker(mapLineMarker);
	}

	/**
	 * Tour-data targets get 3500 ms and other targets 200 ms. Clearing the current play id lets
	 * the next spot start playback. The start icon follows the bearing: 90 to 270 degrees
	 * inclusive uses map_start1 and any other value map_start, so 180 picks map_start1 and 45
	 * picks map_start. The marker is then animated from its present position.
	 */
	@Override
	public void mapLineAnimStart(GeoCoordinate coord) {
		if(coord!=null && mapLineMarker!=null){
			if(lastInfoWindowMarker!=null){
				lastInfoWindowMarker.hideInfoWindow();
			}
			if(coord.getTag() instanceof ITourData){
				duration=3500;
			}else{
				duration=200;
			}
			currentPlayId=-1;
			currentPlayPath="";
	        LatLng newPoint=new LatLng(coord.getLatitude(), coord.getLongitude());
	        LatLng startPoint=mapLineMarker.getPosition();
	        double angle = MyApp.azimuthAngle(startPoint.latitude,startPoint.longitude,newPoint.latitude,newPoint.longitude); //获取两点之间的夹角
	        String markerIconName = "map_start";
	        if (angle>=90 && angle<=270) {
	        	markerIconName = "map_start1";  //根据角度确定需要绘制的起点图片
			}
	        String markerIcon=DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator + markerIconName;
	        createMapLineMarker(markerIcon, startPoint);
	        animateTo(startPoint, newPoint); //完成初始点与下一点处理
		}
	}

	/**
	 * Jumps the line marker to the new point, with no animation, using the same bearing-based icon
	 * choice as mapLineAnimStart.
	 */
	@Override
	public void mapLineChangePoint(GeoCoordinate coord) {
		if(coord!=null && mapLineMarker!=null){
			if(lastInfoWindowMarker!=null){
				lastInfoWindowMarker.hideInfoWindow();
			}
	        LatLng newPoint=new LatLng(coord.getLatitude(), coord.getLongitude());
	        LatLng startPoint=mapLineMarker.getPosition();
	        double angle = MyApp.azimuthAngle(startPoint.latitude,startPoint.longitude,newPoint.latitude,newPoint.longitude);
	        String markerIconName = "map_start";
	        if (angle>=90 && angle<=270) {
	        	markerIconName = "map_start1";
			}
	        String markerIcon=DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator + markerIconName;
	        createMapLineMarker(markerIcon, newPoint);  //修改足迹图层标注的位置
		}
	}
	
	/**
	 * Milliseconds for one animated segment; mapLineAnimStart sets it per target.
	 */
	double duration=100; //两点之间的移动时间
	double AT_startPosition_lat=0;
	double AT_startPosition_lng=0;
	double newPosition_lat=0;
	double newPosition_lng=0;
	/**
	 * animateTo overwrites this with a quarter of the segment length.
	 */
	double playDist=10; //10米
	LatLng newPosition;
	
	/**
	 * Stores the segment endpoints and sets the play distance to a quarter of its length, so a 400
	 * m segment gives 100 m. When the longitudes differ by more than 180, the end is shifted by
	 * 360 so the interpolation crosses the antimeridian the short way: 179 to -179 becomes 179 to
	 * 181. The first step is posted after 50 ms.
	 */
	public void animateTo(LatLng startPoint,LatLng newPoint) {
		if(startPoint==null || newPoint==null){
			return ;
		}else{
		    newPosition=newPoint;
			AT_startPosition_lat=startPoint.latitude;
			AT_startPosition_lng=startPoint.longitude;
			newPosition_lat=newPoint.latitude;
			newPosition_lng=newPoint.longitude;
			playDist=(LocalLocationService.getDistance(AT_startPosition_lat, AT_startPosition_lng, newPosition_lat, newPosition_lng)/4);
			if (Math.abs(newPosition_lng-AT_startPosition_lng)>180) {
				if(newPosition_lng>AT_startPosition_lng){
					newPosition_lng=newPosition_lng-360;
				}else{
					newPosition_lng=newPosition_lng+360;
				}
			}
			currentTimer = new Date().getTime();
			handler.postDelayed(mUpdateSeekBar,50);
		}
	}
	

	protected void updateAnim() {
		animateStep(currentTimer);
	}
	long currentTimer;	
	/**
	 * Steps only while the animation is not stopped. A stopped animation is never reposted, which
	 * ends the loop.
	 */
	protected final Runnable mUpdateSeekBar = new Runnable() {
        @Override
        public void run() {
            if (!mMapLineAnim.isStop()) {
            	updateAnim();
			}
        }
    };
	/**
	 * Interpolates linearly: the ratio is elapsed/duration, so 50 ms into a 200 ms segment puts
	 * the marker a quarter of the way along. When the marker leaves the visible bounds, the camera
	 * follows at the current zoom. Near a tour-data target (within playDist of the end, and not
	 * already playing that spot), playback starts. Steps repeat every 50 ms; at ratio 1 or more
	 * the marker snaps to the end and autoAnimateFinish runs.
	 */
	public void animateStep(long startTime) {
        long ellapsedTime = new Date().getTime() - startTime;
        double durationRatio = ellapsedTime / (double) duration; // 0 - 1
        double easingDurationRatio=durationRatio;
        if (durationRatio < 1) {  // we execute the runnable again
            LatLng deltaPosition = new LatLng(AT_startPosition_lat+(newPosition_lat-AT_startPosition_lat) * easingDurationRatio,
            		AT_startPosition_lng+(newPosition_lng-AT_startPosition_lng) * easingDurationRatio);
            mapLineMarker.setPosition(deltaPosition);
            if(!map.getProjection().getVisibleRegion().latLngBounds.contains(deltaPosition)){
            	moveLatLng(deltaPosition, false);
            }
            GeoCoordinate coord = mMapLineAnim.getCoord();
            if(mMapLineAnim.isTarget() && coord!=null && coord.getTag() instanceof ITourData ){
            	ITourData td=(ITourData)coord.getTag();
            	if (td==null) {
            		MyApp.saveLog("GaodeMapLayout animateStep td null", "UncaughtExceptionHandler.txt");
            	}
            	double dist=LocalLocationService.getDistance(deltaPosition.latitude, deltaPosition.longitude, newPosition_lat, newPosition_lng);
            	Log.e("test", "dist "+dist+"  td.getTourRadius() "+td.getTourRadius()+" currentPlayId "+currentPlayId);
	            if (dist<=playDist && currentPlayId!=td.getTourId()){
	            	Log.e("test", " 进入播报范围:"+td.getTourId());
	            	startSpotPlay(td);
            	}
            }
            handler.postDelayed(mUpdateSeekBar,50);
        } else {
            mapLineMarker.setPosition(newPosition);
            autoAnimateFinish();
        }
    }

	@Override
	public void onCameraChange(CameraPosition arg0) {
	}

	/**
	 * The marker refresh waits 100 ms after the camera settles.
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				changeMarkerSatus();
			}
		}, 100);
	}
	
	/**
	 * While the start and stop indices differ, the animation moves on to the next point. When they
	 * match, a stop has been reached: footAnimEvent(2) is sent and the spot index moves past it. A
	 * footprint action there is then presented: audio plays its .amr file, and every other type,
	 * images included, opens its info window for about 6 s before delayedRun.
	 */
	public void autoAnimateFinish() {
		Log.e("HHEE", "autoAnimateFinish..");
		int startIndex = mMapLineAnim.getStartIndex();
		int stopIndex = mMapLineAnim.getStopIndex();
		mMapLineAnim.getSpotIndex();

		if (startIndex != stopIndex) {  //如果起始id与终点id不同
			mMapLineAnim.autoCompNextPoint();
		} else {
			if (mapAction!=null) {
				mapAction.footAnimEvent(2);
			}
			int spotIndex = stopIndex + 1;
			mMapLineAnim.setSpotIndex(spotIndex);
			GeoCoordinate coord = mMapLineAnim.getCoord(stopIndex);
			if(coord!=null && coord.getTag() instanceof TraceAction){
				if(lastInfoWindowMarker!=null){
					lastInfoWindowMarker.hideInfoWindow();
				}
				TraceAction action=(TraceAction)coord.getTag();
				if (action!=null) {
					GaodeMarkerObject gmo = footMarkerList.get(action.getTimeStamp());
					if (gmo!=null) {
						switch (action.getType()) {
						case 1:	//声音信息窗
							if (mLine!=null) {
								String strAudio=DefinitionAdv.getTraceLineFolder(mLine)+action.getTimeStamp()+".amr";
								currentPlayId=action.getTimeStamp();
								currentPlayPath=strAudio;
								TourWebAppInterface.footAudioPlay(action.getTimeStamp()+"", mLine, true);
							}
							break;
						default://文本信息窗
							currentPlayId=action.getTimeStamp();
							// The title carries the timestamp so getInfoWindow can find this
							// action in footMarkerList.
							gmo.getMarker().setTitle(action.getTimeStamp()+"");
							gmo.getMarker().showInfoWindow();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									delayedRun();
								}
							}, 6000);
							break;
						}
					}
					
				}
			}
		}
	}

	/**
	 * Hides pooled spot markers whose route number is below 1. That covers ordinary spots (0) and
	 * reset route spots (-1).
	 */
	@Override
	public void hideNotRouteLineMarker() {
		int nsize=markerList.size();
		for (int i = 0; i < nsize; i++) {
			GaodeMarkerObject gmo=markerList.valueAt(i);
			if(gmo!=null && gmo.getObject() instanceof ITourData && gmo.getRouteNum()<1){
				if(gmo.getMarker()!=null){
					gmo.getMarker().setVisible(false);
				}
				if (gmo.getMarkerLabel()!=null) {
					gmo.getMarkerLabel().setVisible(false);
				}
			}
		}
	}

	public RectF getRect(double lat1,double lng1,double lat2,double lng2){
		RectF rect=new RectF();
		Point pt = map.getProjection().toScreenLocation(new LatLng(lat1,lng1));
		Point pt2 = map.getProjection().toScreenLocation(new LatLng(lat2,lng2));
		Log.e("HHEE", "pt.x "+pt.x+" "+pt.y+" pt2.x "+pt2.x+" "+pt2.y);
		rect.left=Math.min(pt.y,pt2.y);
		rect.top=Math.min(pt.x,pt2.x);
		rect.right=Math.max(pt.y,pt2.y);
		rect.bottom=Math.max(pt.x,pt2.x);
		return rect;		
	}
	
	/**
	 * Copies every continent entry into spotMap under its tour id.
	 */
	public void getContinentSpot(SparseArray<GeoCoordinate> spotMap) {
		if (spotMap!=null) {
			SparseArray<ITourData> cacheList=TourDataTool.allContinentsCacheList;
			int nsize=cacheList.size();
			ITourData td;
			for (int i = 0; i < nsize; i++) {
				td=cacheList.valueAt(i);
				if (td==null) {
					MyApp.saveLog("GaodeMapLayout getContinentSpot td null", "UncaughtExceptionHandler.txt");
				}
				Log.e("test", td.getTourName()+"  maxzoom "+td.getMaxZoom()+"  minzoom "+td.getMinZoom());
				spotMap.put(td.getTourId(), td.getGeoCoordinate());
			
			}
		}
	}
	
	/**
	 * Builds the set of spot coordinates to show, keyed by tour id. At low zoom in app type 2 it
	 * returns every country or continent. Otherwise it starts from the last selected spot, climbs
	 * to the parent when zoomed out below max zoom, adds the children, the last closed spot and
	 * the current city as needed, filters by visible bounds and min zoom, and groups nearby
	 * points. Only visibleRegion bounds are used for filtering.
	 */
	public SparseArray<GeoCoordinate> getSpotListForCoordinate2(float zoom,RectF screenRect, GeoCoordinate minCoord, GeoCoordinate maxCoord) {
		ImageDownloadRunnable.clearInDownTask();  //清除下载任务
		SparseArray<GeoCoordinate> list=new SparseArray<GeoCoordinate>();  //预估值（普通景点点坐标更新）
		SparseArray<GeoCoordinate> spotMap=new SparseArray<GeoCoordinate>();  //当前视口景点
		
		double[] dArray=MapUtil.getScreenSize_realworld_gaode(map);  //计算地图视口范围
		double xScreen=dArray[0];
		double yScreen=dArray[1];

		LatLngBounds bounds=map.getProjection().getVisibleRegion().latLngBounds;
		// Countries are used at zoom 3.31 or below, and continents at 3.3 or below, each loaded on
		// first use, so 3.305 shows countries and 3.2 continents. The selection becomes the last
		// closed spot and is reset to -1.
		if (zoom<=3.31f && GlobalParam.getCurrentAppType() == 2){
			
			SparseArray<ITourData> cacheList=TourDataTool.allCountryCacheList;
			if(TourDataTool.allCountryCacheList.size()<1){
				DataLoad.loadAllCountry();
			}			
			if(zoom<=3.3){
				if(TourDataTool.allContinentsCacheList.size()<1){
					DataLoad.loadAllRegion();
				}
				cacheList=TourDataTool.allContinentsCacheList;
			}			
			ITourData td;
			int nsize=cacheList.size();
			for (int i = 0; i < nsize; i++) {
				td=cacheList.valueAt(i);
				if (td==null) {
					MyApp.saveLog("GaodeMapLayout getSpotListForCoordinate2 td null", "UncaughtExceptionHandler.txt");
				}
				list.put(td.getTourId(), td.getGeoCoordinate());
			
			}
			int selectType = TourDataTool.getLastSelectedSpotType();
			int selectId = TourDataTool.getLastSelectedSpotId();
			TourDataTool.setLast_close_spot(selectId,selectType,"gaode getSpotListForCoordinate2");
			TourDataTool.setLast_select_spot(-1,-1,"gaode getSpotListForCoordinate2");
		}else{			
			int selectType = TourDataTool.getLastSelectedSpotType();
			int selectId = TourDataTool.getLastSelectedSpotId();
			int currentId = selectId;
			int currentType = selectType;
			ITourData selectTd = null;
			selectTd = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, selectId,selectType);
			// Type 100 is resolved as a sub-object instead of through the spot cache.
			if (selectType==100) {
				//子景点
				selectTd=(ITourData)TourDataTool.getSubObjectForId(TourDataTool.getTourDataId(selectType, selectId));
			}
			// When the selection is not in the spot cache, the general cache is tried and its
			// parent becomes the selection. If even that lookup fails, an empty set is returned.
			if (selectTd==null && selectId!=-1 && selectType!=-1) {
				selectTd=TourDataTool.getTourDataCacheForId(TourDataTool.getTourDataId(selectType, selectId));
				if (selectTd==null) {
					return list;
				}
				//获取当前选中景点的父对象
				ITourData tempTd=TourDataTool.getTourDataCacheForId(TourDataTool.getTourDataId(selectTd.getParentType(), selectTd.getParentId()));
				if (tempTd!=null) {
					TourDataTool.setLast_select_spot(tempTd.getId(), tempTd.getTourType(), "地图刷新异常处理");
					selectTd=tempTd;
				}
			}
			Log.e("XXBB", "   selectId="+selectId+"  selectType = "+selectType);
			if (selectTd==null) {
				Log.e("XXBB", " selectTd = null selectId="+selectId+"  selectType = "+selectType);
				if (selectId==-1 || selectType==-1) {  //添加所有大洲
					getContinentSpot(spotMap);
				}
			}else{
				MyApp.saveLog("type " + selectType + " id " + selectId +
						" zoom " + zoom+" name "+selectTd.getTourName()+"  countrySize  "+TourDataTool.allCountryCacheList.size(), "amap.log");
				//处理MaxZoom异常情况
				if(selectType!=100){
					MapUtil.checkTourDataMaxZoom(selectTd,zoom, xScreen, yScreen);
				}				
				int removeId=-1;
				int lastLoadId=selectTd.getTourId();
				int Last_Close_Spot_Id=TourDataTool.getLast_Close_Spot_Id();
				int Last_Close_Spot_Type=TourDataTool.getLast_Close_Spot_Type();
				// A previously closed spot, different from the current one and its parent, keeps
				// its children shown when the zoom is at least its max zoom and its bounding box
				// intersects the view. Its own point is then removed later.
				if (Last_Close_Spot_Id!=-1 && Last_Close_Spot_Type!=-1 && 
						currentId!=Last_Close_Spot_Id && currentType!=Last_Close_Spot_Type 
						&& selectTd.getParentId()!=Last_Close_Spot_Id && 
						selectTd.getParentType()!=Last_Close_Spot_Type) {  //上次选择对象与本次选中对象不同
					ITourData lastSelectTd=TourDataTool.getTourDataForId(
							TourDataTool.allSpotCacheList, Last_Close_Spot_Id, Last_Close_Spot_Type);
					if (lastSelectTd!=null && zoom>=lastSelectTd.getMaxZoom()) {
						GeoCoordinate tmpMinCoord=GeoCoordinate.autoConvertCoord(lastSelectTd.getMinLat(), lastSelectTd.getMinLng());  //相对
						GeoCoordinate tmpMaxCoord=GeoCoordinate.autoConvertCoord(lastSelectTd.getMaxLat(), lastSelectTd.getMaxLng());
						LatLng latlng1=new LatLng(tmpMinCoord.getLatitude(), tmpMinCoord.getLongitude());
						LatLng latlng2=new LatLng(tmpMaxCoord.getLatitude(), tmpMaxCoord.getLongitude());
						LatLngBounds boundsTmp=new LatLngBounds(latlng1, latlng2);  //地理范围是否相交
						if(bounds.intersects(boundsTmp)){
							removeId=lastSelectTd.getTourId();
							MyApp.saveLog("lastSelectTd.getTourName()  "+lastSelectTd.getTourName(), "amap.log");
							MyApp.getAllGeoCoordinate(spotMap,lastSelectTd, zoom);  //获取所有景点
							lastLoadId=removeId;
						}
					}
				}				
				selectType=selectTd.getParentType();
				selectId=selectTd.getParentId();
				if(selectId>0 && GlobalParam.getCurrentAppType() == 2 && selectType!=100){
					TourDataTool.getCompleteTourDataForId(selectId, selectType);
				}
				// Below the spot's max zoom the user has zoomed out of it. Unless it is the main
				// scene, the selection moves up to the parent and the parent's spots are added.
				// The spot itself stays as a single point, and a quit broadcast is sent.
				if (zoom < selectTd.getMaxZoom()) {
					MyApp.saveLog("当前层级　" + zoom + " 最小层级　" + selectTd.getMinZoom() + "  " + selectTd.getTourName()
							+ " spotMap.size() " + spotMap.size(), "amap.log");
					int main_id  = GlobalParam.getInstance().getAppMainSceneId();
					int main_type = GlobalParam.getInstance().getAppMainSceneType();
					if(currentId ==  main_id && currentType == main_type){
						Log.e("XXBB","currentId == main_id ");
					}else{
						MyApp.saveLog("setLast_close_spot " + currentId + " type " + currentType
								+"  setLast_select_spot " + selectId + " type " + selectType +
								"  getParentSpotList " + selectTd.getTourName(), "amap.log");
						//将上一次的父类景点设置成当前景点
						TourDataTool.setLast_close_spot(currentId,currentType,"gaode getSpotListForCoordinate2");
						//根据上次切换的父类景点，设置当前的最近景点
						TourDataTool.setLast_select_spot(selectId,selectType,"gaode getSpotListForCoordinate2");
						MyApp.getParentSpotList(spotMap,selectTd, zoom);
					}
					
					spotMap.put(selectTd.getTourId(), selectTd.getGeoCoordinate());  //退出当前层级，在地图放一个点
					Intent mIntent = new Intent( "Map_Object_Quit_Event" );  //通知销毁该场景
					MyApp.getInstance().sendBroadcast(mIntent);
				}else {
					//添加当前层级的点
					MyApp.getAllGeoCoordinate(spotMap, selectTd,zoom);
					MyApp.saveLog(" 2222  获取当前选中对象的景点：　"  + selectTd.getTourName()
							+ " spotMap.size() " + spotMap.size(), "amap.log");
					// A spot without children shows its parent's spots plus itself instead.
					if(spotMap.size()<1){
						MyApp.getParentSpotList(spotMap,selectTd, zoom);
						spotMap.put(selectTd.getTourId(), selectTd.getGeoCoordinate());
					}
				}
				if(removeId>0){
					spotMap.remove(removeId);
				}
				
				// The current city is taken from FenceTool: always in app type 2 (starting a
				// download when none is known), otherwise only when the main scene type is 1.
				int currentCityId=-1;
				if(GlobalParam.getCurrentAppType() == 2){
					if(FenceTool.getLastCityId()<1){
						GetLastCityInfoRunnable.startDownTask();
					}else{
						currentCityId=FenceTool.getLastCityId();
					}
				}else{
					int tt = GlobalParam.getInstance().getAppMainSceneType();
					if(tt == 1){
						currentCityId=FenceTool.getLastCityId();
					}
				}
				MyApp.saveLog(" currentCityId="+currentCityId +"  currentId = "+currentId, "amap.log");
				// A different current city adds its own spots at or above its max zoom. When any
				// were added, the city's own point and the last loaded spot's point are removed so
				// they do not duplicate those spots.
				if(currentCityId>0 && (currentId != currentCityId || currentType !=0)){
					ITourData td=TourDataTool.getCompleteTourDataForId(TourDataTool.getTourDataId(0, currentCityId));
					if (td!=null && zoom >= td.getMaxZoom()) {
						int size=spotMap.size();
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
			
			double mapScaleDist=(double)GlobalParam.getMapScale(zoom);  //地图层级比例尺
			int nsize=spotMap.size();
			for (int i = 0; i < nsize; i++) {
				GeoCoordinate coord=spotMap.valueAt(i);
				if(coord!=null){
					// SpotPlace entries are kept when they are not marked alike, the zoom reaches
					// their min zoom and they lie in view. Only these, plus some scenes, become
					// grouping candidates.
					if (coord.getTag() instanceof SpotPlace) {
						SpotPlace td=(SpotPlace)coord.getTag();
						if (td!=null && !td.isAlike() && zoom>=td.getMinZoom()) {
							td.getTourDataType();							
							
							LatLng latlng=new LatLng(coord.getLatitude(), coord.getLongitude());  //相对
							if (bounds.contains(latlng)) {
								list.put(td.getTourId(), coord);
								loadDataList.add(td);
							}
						}
					}else 
					if(coord.getTag() instanceof ITourData){
						ITourData td=(ITourData)coord.getTag();
						if (td==null) {
							MyApp.saveLog("GaodeMapLayout getSpotListForCoordinate2 td null", "UncaughtExceptionHandler.txt");
						}
						subObjList.add(td);  //添加子对象
						boolean isCheck=true;
						// With more than 20 candidates, sub-objects of types 0 and 2 also need the
						// zoom to reach their min zoom; type 1 always passes.
						if (td.getTourType()==0 ||
								td.getTourType()==1 || td.getTourType()==2) {
							if(td instanceof SubObject){
								if(spotMap.size()>20){
									if (zoom >= td.getMinZoom()) {  //如果大于最小图层
										isCheck=true;
									}else{
										isCheck=false;
									}
									if (td.getTourType()==1) {
										isCheck=true;
									}
								}
							}
						}
						if(isCheck){
							LatLng mlatlng=new LatLng(coord.getLatitude(), coord.getLongitude());
							if (bounds.contains(mlatlng)) {
								list.put(td.getTourId(), coord);
								if (td.getTourType()==2 && list.size()>20) {
									loadDataList.add(td);
								}
							}
						}
					}
				}
			}
			// Points closer than 1.4 map-scale units are grouped.
			double inGroupDist=(double)mapScaleDist*1.399999976158142;
			//计算标注的聚合
			int size=loadDataList.size();
			int sortSize=0;
			// The first sortSize candidates are never grouped: 0 when more than 20 points are
			// shown, else twice the shortfall. For example, 15 points give sortSize 10.
			if(list.size()>20){
				sortSize=0;
			}else{
				sortSize=(20-list.size())*2;
			}
			if(size>sortSize){  //节点多的情况下
				List<MarkerGroupObject> groupObjectList = new ArrayList<MarkerGroupObject>();
				SparseIntArray groupLists=new SparseIntArray();
				for (int i = sortSize; i < size; i++) {
					if(i<size){
						ITourData td=loadDataList.get(i);
						if (td==null) {
							MyApp.saveLog("GaodeMapLayout getSpotListForCoordinate2 td null", "UncaughtExceptionHandler.txt");
						}
						MarkerGroupObject mgo=null; //第i个点与后面距离较近的点
						// groupLists records grouped ids. Pairs are compared only while the result
						// set holds at least 25 entries, and because grouping deletes entries,
						// that check can stop grouping part way through.
						if (groupLists.get(td.getTourId())==0) {
							for (int j =size-1; j >i; j--) {
								ITourData td2=loadDataList.get(j);
								if (td2==null) {
									MyApp.saveLog("GaodeMapLayout getSpotListForCoordinate2 td2 null", "UncaughtExceptionHandler.txt");
								}
								if (groupLists.get(td2.getTourId())==0) {
									if(list.size()>=25){
										if(LocalLocationService.compDist(td.getTourLat(), td.getTourLng(), 
												td2.getTourLat(), td2.getTourLng())<inGroupDist){
											if (mgo==null) {
												mgo=new MarkerGroupObject();
											}
											mgo.getGroupList().add(td2);
										}
									}
								}
							}
						}							

						// A group is kept only with at least two close partners, so every group
						// has three or more members. Its members leave the result set and are
						// marked as grouped.
						if (mgo!=null && mgo.getGroupList().size()>1) {
							mgo.getGroupList().add(td);
							for (int s = 0; s < mgo.getGroupList().size(); s++) {
								ITourData tmpTd=(ITourData)mgo.getGroupList().get(s);
								if (tmpTd==null) {
									MyApp.saveLog("GaodeMapLayout getSpotListForCoordinate2 tmpTd null", "UncaughtExceptionHandler.txt");
								}
								list.delete(tmpTd.getTourId());  //list预估值
								groupLists.put(tmpTd.getTourId(), tmpTd.getTourId());
							}
							groupObjectList.add(mgo);
						}
					}
				}
				  
				// Each group is added back as one point at its centre coordinate, tagged with the
				// group under a freshly created id.
				for (int i = 0; i < groupObjectList.size(); i++) {
					GeoCoordinate GeoCoord=groupObjectList.get(i).getCenterCoord();  //  根据分组信息，修改spotList 对应的预估值
					if (GeoCoord!=null) {
						groupObjectList.get(i).createId();  //  聚合点赋予id
						GeoCoord.setTag(groupObjectList.get(i));
						if (groupObjectList.get(i)==null) {
							MyApp.saveLog("GaodeMapLayout getSpotListForCoordinate2 groupObjectList.get(i) null", "UncaughtExceptionHandler.txt");
						}
						list.put(groupObjectList.get(i).getTourId(), GeoCoord);  //放入聚合点
					}
				}
				groupObjectList.clear();
				groupLists.clear();
			}
			loadDataList.clear();
		}
		return list;
	}
	
	/**
	 * Creates a marker with a visible label for each spot and pools it by tour id.
	 * changeMarkerSatus passes only ids not already in markerList.
	 */
	public void drawMarker(List<ITourData> list){
		if (list!=null) {
			for (int i = 0; i < list.size(); i++) {
				ITourData td=list.get(i);
				if (td==null) {
					MyApp.saveLog("GaodeMapLayout drawMarker td null", "UncaughtExceptionHandler.txt");
				}
				GaodeMarkerObject gmo=createMarkerObject(td.getGeoCoordinate());
				createMarkerLabel(gmo);					
				if(gmo.getMarkerLabel()!=null){
					gmo.getMarkerLabel().setVisible(true);
				}
				markerList.put(td.getTourId(), gmo);
			}
		}
	}

	/**
	 * Measures the current viewport (pixel size at least the screen size, converted to a
	 * geographic box) and passes it with the target's bounding box and current zoom to
	 * getTargetZoom.
	 */
	@Override
	public float calcZoom(ITourData itData){
		Point pt = map.getProjection().toScreenLocation(map.getCameraPosition().target);
		int w = Math.max(pt.x * 2, DefinitionAdv.getScreenWidth());
		int h = Math.max(pt.y * 2, DefinitionAdv.getScreenHeigth());
		RectF screenRect = new RectF(0, 0, w, h);  //地图像素范围
		
		LatLng startLatlng = map.getProjection().fromScreenLocation(
				new Point(0,0));  //像素换算成经纬度
		LatLng stopLatlng = map.getProjection().fromScreenLocation( 
				new Point(w, h));
		GeoCoordinate minCoordNow = new GeoCoordinate(Math.min(startLatlng.latitude,stopLatlng.latitude) , Math.min(startLatlng.longitude,stopLatlng.longitude) );
		GeoCoordinate maxCoordNow = new GeoCoordinate(Math.max(startLatlng.latitude,stopLatlng.latitude) , Math.max(startLatlng.longitude,stopLatlng.longitude) );
		float zoomNow=map.getCameraPosition().zoom;
		GeoCoordinate minTargetNow=new GeoCoordinate(itData.getMinLat(), itData.getMinLng());
		GeoCoordinate maxTargetNow=new GeoCoordinate(itData.getMaxLat(), itData.getMaxLng());
		MyApp.saveLog("minTargetNow lat lng "+minTargetNow.getLatitude()+" "+minTargetNow.getLongitude(),"getTargetZoom.log");
		MyApp.saveLog("minCoordNow lat lng "+minCoordNow.getLatitude()+" "+minCoordNow.getLongitude(),"getTargetZoom.log");
		MyApp.saveLog("maxTargetNow lat lng "+maxTargetNow.getLatitude()+" "+maxTargetNow.getLongitude(),"getTargetZoom.log");
		MyApp.saveLog("maxCoordNow lat lng "+maxCoordNow.getLatitude()+" "+maxCoordNow.getLongitude(),"getTargetZoom.log");
		MyApp.saveLog("zoomNow="+zoomNow,"getTargetZoom.log");
		float zoom2=getTargetZoom(minTargetNow,maxTargetNow,minCoordNow,maxCoordNow,zoomNow);
		return zoom2;

	}
	
	/**
	 * Re-syncs markerList with the spots that should be visible. The wanted set comes from the
	 * route-app path, an empty set while a route plays, or getSpotListForCoordinate2. Pooled spots
	 * no longer wanted, or owned by the route pool, are removed. The selection is kept as its own
	 * marker, and new spots are drawn by tour type in drawSortList order. Route markers, the
	 * selection and finally the user marker are then raised so the user marker ends up on top.
	 */
	@Override
	public void changeMarkerSatus(){
		//计算当前视口
		Point pt = map.getProjection().toScreenLocation(map.getCameraPosition().target);  //获取屏幕大小
		int w = Math.max(pt.x * 2, DefinitionAdv.getScreenWidth());
		int h = Math.max(pt.y * 2, DefinitionAdv.getScreenHeigth());
		RectF ScreenRect = new RectF(0, 0, w, h);
		LatLng startLatlng = map.getProjection().fromScreenLocation(
				new Point(0,0));  
		LatLng stopLatlng = map.getProjection().fromScreenLocation( 
				new Point(w, h));
		
		GeoCoordinate minCoord2 = new GeoCoordinate(Math.min(startLatlng.latitude,stopLatlng.latitude) , Math.min(startLatlng.longitude,stopLatlng.longitude) );
		GeoCoordinate maxCoord2 = new GeoCoordinate(Math.max(startLatlng.latitude,stopLatlng.latitude) , Math.max(startLatlng.longitude,stopLatlng.longitude) );
	    SparseArray<GeoCoordinate> spotLists;
	    if(GlobalParam.getCurrentAppType() == 1 && GlobalParam.getInstance().getAppMainSceneType() == 13){
	    //判断是否是路线
	       changeMarkerStatus_routeApp();
	       float  zoomNow = map.getCameraPosition().zoom;
	       setRouteAppParam(minCoord2,maxCoord2,zoomNow);
	       spotLists = getSpotList(zoomNow);
		   MyApp.saveLog("changeMarkerSatus spotLists.size()=" + zoomNow+" "+spotLists.size(), "changeMarkerSatus.log");
	    }else{
	    	MyApp.saveLog("changeMarkerSatus routeAppCoordList.size()=" + routeAppCoordList.size(), "changeMarkerSatus.log");
	    	MyApp.saveLog("changeMarkerSatus routeAppCoordList.size()=" + routeAppCoordList.size(), "drawRouteAppLine.log");
	    	MyApp.saveLog("changeMarkerSatus NewGuidMapActivity_SdkMapNew.isSimulator=" + GuideManager.getInstance().getIsSimulator(), "drawRouteAppLine.log");
	    	if(routeAppCoordList.size()>0 && GuideManager.getInstance().getIsSimulator()){
		    	changeMarkerStatus_routeApp();
		    }
	    	if(isPlayRoute){
	    		spotLists = new SparseArray<GeoCoordinate>();
	    	}
	    	else{
		    	spotLists = getSpotListForCoordinate2(map.getCameraPosition().zoom, ScreenRect, minCoord2,maxCoord2);
	    	}
		}
		// Keys are collected and removed after the loop, because removing from a SparseArray while
		// walking it by index would shift the remaining entries.
		List<Integer> removeKeys = new ArrayList<Integer>();
		int nsize=markerList.size();
		for (int i = 0; i < nsize; i++) {
			GaodeMarkerObject gmo=markerList.valueAt(i);
			if (gmo!=null && gmo.getObject() instanceof ITourData) {
				ITourData td=(ITourData)gmo.getObject();
				if (td==null) {
					MyApp.saveLog("GaodeMapLayout changeMarkerSatus td null", "UncaughtExceptionHandler.txt");
				}
				GeoCoordinate coord=spotLists.get(td.getTourId());  //获取的景点集合
				GaodeMarkerObject routeGmo=routeLineMarkerList.get(td.getTourId());  //推荐路线对象
				if (coord!=null && routeGmo==null) {
					if (gmo.getMarkerLabel()!=null) {
						gmo.getMarkerLabel().setVisible(true);
					}
				}else{
					if(gmo.getMarker()!=null){
						gmo.getMarker().remove();
						gmo.setMarker(null);
					}
					if(gmo.getMarkerLabel()!=null){
						gmo.getMarkerLabel().remove();
						gmo.setMarkerLabel(null);
					}
					//当前对象设置为不在视口
					removeKeys.add(markerList.keyAt(i));
				}
			}
		}
		// The selected spot keeps its selection marker. Any pooled duplicate is removed and the
		// spot is taken out of the wanted set so it is not drawn twice. Its label is recreated if
		// it went missing.
		if (selectMarkerObject!=null && selectMarkerObject.getObject() instanceof ITourData) {
			MyApp.saveLog("  ***changeMarkerSatus selectMarkerObject clear ", "clearSelectMarker.txt");
			ITourData td=(ITourData)selectMarkerObject.getObject();
			if (td==null) {
				MyApp.saveLog("GaodeMapLayout changeMarkerSatus td null", "UncaughtExceptionHandler.txt");
			}
			GaodeMarkerObject gmo=markerList.get(td.getTourId());
			if(gmo!=null){
				clearMarkerObject(gmo);
				removeKeys.add(td.getTourId());
			}
			if (spotLists.indexOfKey(td.getTourId())!=-1) {
				spotLists.remove(td.getTourId());
			}
			LatLng latlng=selectMarkerObject.getLatlng();
			if (latlng!=null && selectMarkerLabel==null) 
			{
				String markerLabelIcon = selectMarkerObject.getSpotLabelPath();//名称
				if(markerLabelIcon!=null && new File(markerLabelIcon).exists())
				{
					selectMarkerLabel = map.addMarker(new MarkerOptions().position(latlng)
							.anchor(0.5F, 0.1F)
							.visible(true)
							.icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(markerLabelIcon))));
				}
			}
		}	
		for (int i = 0; i < removeKeys.size(); i++) {
			GaodeMarkerObject gmo=markerList.get(removeKeys.get(i));
			if(gmo!=null){
				clearMarkerObject(gmo);
				markerList.remove(removeKeys.get(i));
			}
		}
		SparseArray<List<ITourData>> markerClass = new SparseArray<List<ITourData>>();
		int nsize1=spotLists.size();  //当前视口范围内的点
		for (int i = 0; i < nsize1; i++) {
			GeoCoordinate coord=spotLists.valueAt(i);
			if (coord!=null && (coord.getTag() instanceof ITourData)) {
				ITourData td=(ITourData)coord.getTag();
				if (td==null) {
					MyApp.saveLog("GaodeMapLayout changeMarkerSatus td null", "UncaughtExceptionHandler.txt");
				}
				GaodeMarkerObject routeGmo=routeLineMarkerList.get(td.getTourId());
				if (markerList.get(td.getTourId())==null && routeGmo==null) {
					int type = td.getTourType();
					List<ITourData> list = markerClass.get(type);
					if(list == null){
						list = new ArrayList<ITourData>();
						list.add(td);
						markerClass.put(type, list);
					}else{
						list.add(td);
					}
					
				}
			}
		}
		// drawSortList fixes the order in which tour types are added to the map.
		for (int i = 0; i < drawSortList.length; i++) {
			List<ITourData> list = markerClass.get(drawSortList[i]);
			if(list!=null){
				drawMarker(list);
			}
		}
		spotLists.clear();
		if(routeLineMarkerList.size()>0){  //存在推荐路线标注点
			allRouteMarkerTop();
		}
		if(selectMarker!=null){
			selectMarker.setToTop();
		}
		if(myMarker!=null){
			myMarker.setToTop();
		}
		// The refresh is complete: the lock flag is released and the map action is notified.
		changeMarkerLockSatus=false;
		MyApp.saveLog(" 刷新完成.. "+nsize1+" zoom "+map.getCameraPosition().zoom,"amap.log");
		if (mapAction!=null) {
			mapAction.mapCameraChangeFinish(0, null, null);
		}
	}
	
	public void changeMarkerStatus_routeApp() {
		drawRouteAppLine();
	}
	@Override
	public void clearRouteAppLine() {
		Log.e("test", "clearRouteAppLine");
		if(polylineRouteAppLine!=null){
			polylineRouteAppLine.remove();
			polylineRouteAppLine=null;
		}
		if(markerRouteStart!= null) {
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
	/**
	 * Draws the route-app polyline only while none exists, so repeated calls do nothing until
	 * clearRouteAppLine runs. Start and end markers go on the first and last coordinates; a
	 * one-point list gets both on the same spot. Null coordinates are skipped.
	 */
	@Override
	public void drawRouteAppLine() {
		MyApp.saveLog("drawRouteAppLine called", "drawRouteAppLine.log");
		if(polylineRouteAppLine == null ){
			if(routeAppCoordList!=null ){
				int cout=routeAppCoordList.size();
				PolylineOptions options = new PolylineOptions().width(ImageTools.dp2Px(8))
						.color(Color.BLUE);
				BitmapDescriptor mBitmapDescriptor = BitmapDescriptorFactory.fromAsset("img/Icon_road_blue_arrow");
				if (mBitmapDescriptor!=null) {
					options.setCustomTexture(mBitmapDescriptor);
				}
				MyApp.saveLog("drawRouteAppLine called cout="+cout, "drawRouteAppLine.log");
				for (int i = 0; i < cout; i++) {
					GeoCoordinate geoCoord = routeAppCoordList.get(i);
					if(geoCoord != null)
					{
					   MyApp.saveLog(i+" drawRouteAppLine called "+geoCoord.getName(), "drawRouteAppLine.log");
					   LatLng latlng=new LatLng(geoCoord.getLatitude(),geoCoord.getLongitude());
					   if(latlng!=null){
					      MyApp.saveLog(i+" options.add(latlng "+latlng.latitude, "drawRouteAppLine.log");
						  options.add(latlng);
						  if(i ==0){ //设置起点坐标
							  Bitmap bmpIcon=BitmapFactory.decodeResource(MyApp.getInstance().getApplicationContext().getResources(), R.drawable.circle_start);
							  if(markerRouteStart==null && bmpIcon != null){
								  markerRouteStart = map.addMarker(new MarkerOptions()
						  				.position(latlng)
						  				.anchor(0.5F,0.5F)
						  				.icon(BitmapDescriptorFactory.fromBitmap(bmpIcon)));
							  }else{
								  markerRouteStart.setPosition(latlng);
							 }

						  }
						   if(i == cout-1){ //设置终点坐标
							   Bitmap bmpIcon=BitmapFactory.decodeResource(MyApp.getInstance().getApplicationContext().getResources(), R.drawable.circle_end);
							   if(markerRouteEnd==null  && bmpIcon != null){
								   markerRouteEnd= map.addMarker(new MarkerOptions()
						  					.position(latlng)
						  					.anchor(0.5F,0.5F)
						  					.icon(BitmapDescriptorFactory.fromBitmap(bmpIcon)));
							   }else{
								   markerRouteEnd.setPosition(latlng);
							   }
						   }
					   }
					}
				}
				MyApp.saveLog(" map.addPolyline(options) called ", "drawRouteAppLine.log");
				polylineRouteAppLine = map.addPolyline(options);
			}	
		}
	}
	/**
	 * Does nothing unless both a selection object and a selection marker exist. The spot's normal
	 * appearance comes back first: a route spot's hidden marker and label are shown again, while
	 * any other spot gets a new pooled marker with its label. Then the selection overlays are
	 * removed, the circle is only hidden for reuse, and the selection is forgotten.
	 */
	@Override
	public void clearSelectMarker(){
		MyApp.saveLog("clearSelectMarker() called ", "clearSelectMarker.txt");
		if(selectMarkerObject!=null && selectMarker!=null){
			MyApp.saveLog("start clearSelectMarker  ", "clearSelectMarker.txt");
			if(selectMarkerObject.getObject() instanceof ITourData){
				ITourData td = (ITourData)selectMarkerObject.getObject();
				if (td==null) {
					MyApp.saveLog("GaodeMapLayout clearSelectMarker td null", "UncaughtExceptionHandler.txt");
				}
				MyApp.saveLog("  clearSelectMarker td.getTourName()="+td.getTourName(), "clearSelectMarker.txt");
				GaodeMarkerObject gmo=routeLineMarkerList.get(td.getTourId());
				if(gmo!=null){  //存在推荐路线列表
					MyApp.saveLog("  clearSelectMarker 推荐路线中的点", "clearSelectMarker.txt");
					if(gmo.getMarker()!=null){
						Log.e("routefragment", "清除选择标注，在推荐路线中找到：");
						gmo.getMarker().setVisible(true);
					}
					if(gmo.getMarkerLabel()!=null){
						gmo.getMarkerLabel().setVisible(true);
					}
				}else{
					MyApp.saveLog("  clearSelectMarker 景点列表中的点", "clearSelectMarker.txt");
					GeoCoordinate coord=td.getGeoCoordinate();
					if(coord!=null){
						GaodeMarkerObject gmo1=createMarkerObject(coord);			
						createMarkerLabel(gmo1);					
						if(gmo1.getMarkerLabel()!=null){
							gmo1.getMarkerLabel().setVisible(true);
						}
						markerList.put(td.getTourId(), gmo1); //在景点坐标列表中
					}
				}
			}
			if(selectMarker!=null){
				selectMarker.remove();
				selectMarker=null;
			}
			if(selectCircle!=null){
				selectCircle.setVisible(false);
			}
			if(selectMarkerLabel!=null){
				selectMarkerLabel.remove();
				selectMarkerLabel=null;
			}
			clearMarkerObject(selectMarkerObject);
			selectMarkerObject=null;
		}
	}
	//所有推荐路线标注前移
	public void allRouteMarkerTop(){
		int nsize=routeLineMarkerList.size();
		for (int i = 0; i < nsize; i++) {
			GaodeMarkerObject gmo=routeLineMarkerList.valueAt(i);
			if(gmo!=null && gmo.getMarker()!=null){
				gmo.getMarker().setToTop();
			}
		}
	}
	/**
	 * A pooled spot is rebuilt from its current data so a changed icon file shows up; the new
	 * object replaces the pool entry. An unpooled id that matches the current selection redraws
	 * the selection with the select icon instead.
	 */
	@Override
	public void refreshMarkerIcon(int id) {
		Log.e("GMap", "refreshMarkerIcon "+id);
		MyApp.saveLog("refreshMarkerIcon id="+id, "refreshMarkerIcon.log");
		GaodeMarkerObject gmo =	markerList.get(id);
	    if(gmo != null ){
	    	MyApp.saveLog("refreshMarkerIcon 标注池找到对象 ", "refreshMarkerIcon.log");
	    	if(gmo.getObject()instanceof ITourData){
				ITourData td = (ITourData)gmo.getObject();
				if(td!=null){
                	MyApp.saveLog("refreshMarkerIcon 标注池找到对象 td != null ", "refreshMarkerIcon.log");
					gmo.clear();
					GeoCoordinate coord=td.getGeoCoordinate();
					MyApp.saveLog("refreshMarkerIcon 标注池找到对象coord getLatitude = " + coord.getLatitude(), 
							"refreshMarkerIcon.log");
					gmo=createMarkerObject(coord);
					if (gmo!=null) {
						markerList.put(id, gmo);  //标注对象更新
					}
					createMarkerLabel(gmo);
					if(gmo.getMarkerLabel()!=null){
						gmo.getMarkerLabel().setVisible(true);
					}
				}
			}
	    	MyApp.saveLog("refreshMarkerIcon 标注池找到对象  end", "refreshMarkerIcon.log");
		}else {
			MyApp.saveLog("refreshMarkerIcon 标注池没有找到对象。。。", "refreshMarkerIcon.log");
			if(selectMarkerObject != null && selectMarker != null){
				if(selectMarkerObject.getObject() instanceof ITourData){
					ITourData td = (ITourData)selectMarkerObject.getObject();
					if (td==null) {
						MyApp.saveLog("GaodeMapLayout refreshMarkerIcon td null", "UncaughtExceptionHandler.txt");
					}
					MyApp.saveLog("refreshMarkerIcon selectMarkerObject= "+td.getTourId()+"  id "+
							id+"  name "+td.getTourName(), "refreshMarkerIcon.log");
					if(td.getTourId() == id){
						selectMarkerObject.clear();
						selectMarkerObject.setObject(td);
						initSelectMarkerPlay(selectMarkerObject, 0);
					}
				}			
			}
		}
	}

	/**
	 * Rebuilds and shows the label of a pooled spot once its label image exists on disk.
	 */
	@Override
	public void refreshMarkerLabel(int id) {
		Log.e("refreshMarkerLabel", "refreshMarkerLabel "+id);
		GaodeMarkerObject gmo =	markerList.get(id);
	    if(gmo != null ){
	    	Log.e("refreshMarkerLabel", "refreshMarkerLabel gmo ok. ");
	    	String markerLabelIcon = gmo.getSpotLabelPath();//名称
	    	if(new File(markerLabelIcon).exists()){
		    	createMarkerLabel(gmo);
		    	if(gmo.getMarkerLabel()!=null){
					gmo.getMarkerLabel().setVisible(true);
				}
	    	}
		}		
	}




	/**
	 * Removes the marker and label from the map and nulls both references, so a later call on the
	 * same object does nothing. A null argument is ignored.
	 */
	public void clearMarkerObject(GaodeMarkerObject gmo){
		if(gmo!=null){
			MyApp.saveLog("*** clearMarkerObject ", "clearSelectMarker.txt");
			if(gmo.getMarker()!= null){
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
	 * Makes every pooled spot marker and label visible; it expects the pool to hold no null
	 * entries.
	 */
	public void resetMarkerList(){
		int nsize=markerList.size();
		GaodeMarkerObject gmo;
		for (int i = 0; i < nsize; i++) {
			gmo=markerList.valueAt(i);
			if(gmo.getMarker()!=null){
				gmo.getMarker().setVisible(true);
			}
			
			if(gmo.getMarkerLabel()!=null){
				gmo.getMarkerLabel().setVisible(true);
			}
		}
	}
	
	public void clearRouteMarkers(){
		int nsize = routeLineMarkerList.size();
		for (int i = 0; i < nsize; i++) {
			clearMarkerObject(routeLineMarkerList.valueAt(i));
		}
		routeLineMarkerList.clear();
	}



	/**
	 * Drops the user marker, accuracy circle and dotted trace link. The next initLatlng creates
	 * the user marker again.
	 */
	@Override
	public void locationException() {
		MyApp.saveLog(MyApp.getTimeShort()+" locationException ... ", "Logzzy1.txt");
		setMyMarkerToNull("locationException()");
		if(myCircle!=null){
			myCircle.remove();
			myCircle=null;
		}
		setMyPolylineToNull();
	} 
	

	
}

/*
 * Pairs a Google Maps marker and its label marker with the data object they represent, an
 * ITourData spot or a TraceAction footprint. Position, icon paths and the label anchor all come
 * from that object's type. The marker setters only store the reference and do not attach the
 * object to the marker. clear removes both markers from the map and drops the object.
 */
package com.alnora.gzhgspb.map;

import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.trace.TraceAction;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;

public class GoogleMarkerObject {
	private Marker marker; //地图标注
	private Marker markerLabel; //地图标签
	private Object object; //标注存储的对象
	private int status=16;//地图缩放比例
	/**
	 * -1 means no route order; numbered icons are used only for values above 0.
	 */
	private int routeNum=-1;//路线点序
	
	/**
	 * Static and shared by every instance: when true, TraceAction markers take their own point
	 * icon instead of the shared end-point icon.
	 */
	public static boolean isTourLine=false; //为了显示开始点覆盖物
	private float marker1=-0.2f;//默认矢量
	private float marker2=-0.05f;//默认光栅
	
	
	public LatLng getLatlng(){
		LatLng latlng=null;
		// The marker's position takes precedence. Otherwise a TraceAction's coordinates are
		// converted by autoConvertCoord and an ITourData's are used directly, and any other case
		// gives null.
		if(marker!=null)
			latlng=marker.getPosition();
		else if(object!=null){
			if(object instanceof ITourData){
				ITourData tmp=(ITourData) object;
				GeoCoordinate geo=tmp.getGeoCoordinate();
				latlng=new LatLng(geo.getLatitude(), geo.getLongitude());
			}else if(object instanceof TraceAction){
				TraceAction tmp=(TraceAction) object;
				GeoCoordinate geo=GeoCoordinate.autoConvertCoord(tmp.getLat(), tmp.getLng());
				latlng=new LatLng(geo.getLatitude(), geo.getLongitude());
			}
		}
		return latlng;
	}
	
	public Marker getMarker() {
		return marker;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public String getSpotLabelPath(){
		String path="";
		if(object instanceof ITourData){
			ITourData tmp=(ITourData) object;
			path=tmp.getLabelPath();
		}
		return path;
	}
	
	public String getIconPath(){
		String path=null;
		if(object instanceof ITourData){
			// routeNum 5 yields the /number folder path, a separator and JD_5.
			if(this.routeNum>0)
				path= DefinitionAdv.getPoiImagePath("/number") +File.separator+"JD_"+this.routeNum;
			else{
				ITourData tmp=(ITourData) object;
				path=tmp.getIconPath();				
			}
		}else if(object instanceof TraceAction){
			TraceAction traction=(TraceAction) object;
			if(traction!=null){
				if(isTourLine){
					path=traction.getPointIcon();
				} else
					path= DefinitionAdv.getResourcefolder() + File.separator
							+ "poi_img" + File.separator +"apoint_end";
			}			
		}
		return path;
	}
	
	
	public String getSelectIconPath() {
		String path=null;
		if(object instanceof ITourData){
			ITourData tmp=(ITourData) object;
			path=tmp.getSelectIconPath();
		}
		return path;
	}
	
	public String getPlayIconPath() {
		String path = null;
		if (object instanceof ITourData) {
			ITourData tmp = (ITourData) object;
			path = tmp.getSelectIconPath();
		}
		return path;
	}
	
	public int getRouteNum() {
		return routeNum;
	}

	public void setRouteNum(int routeNum) {
		this.routeNum = routeNum;
	}

	public Marker getMarkerLabel() {
		return markerLabel;
	}

	public void setMarkerLabel(Marker markerLabel) {
		this.markerLabel = markerLabel;
	}

	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	
	
	public void clear(){				
		if(marker!=null)
			marker.remove();
		if(markerLabel!=null)
			markerLabel.remove();
		object=null;
	}
	

	/**
	 * 根据景点类型定义不同的锚点显示
	 */
	public float getMarkerLableAnchor(){		
		float result=marker2;
		if(object!=null&&object instanceof ITourData){
			ITourData tmp=(ITourData) object;
			int type=tmp.getTourType();
			// Types 100, 1, 0 and 2, and type 3 with a score of exactly 100, get -0.2. All other
			// spots and all non-spot objects get -0.05.
			if(type==100||type==1||type==0||type==2)
				result=marker1;
			else if(type==3){
				if(tmp.getTourScore()==100)
					result=marker1;
			}
		}else
			result=marker2;
		return result;
	}
}

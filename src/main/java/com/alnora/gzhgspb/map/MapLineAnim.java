/*
 * Moves a marker along a route of GeoCoordinate points one segment at a time, where points whose
 * tag is non-null mark the ends of segments. spotIndex is where the marker last came to rest,
 * startIndex is the point being shown now, and stopIndex is the end of the current segment.
 * startLineAnimate and the jump methods set these indices, then autoAnimate passes the startIndex
 * coordinate to the map layout. Each call to autoCompNextPoint moves startIndex one step toward
 * stopIndex and calls autoAnimate again. init must supply the route first: with the default empty
 * list, startLineAnimate returns at once.
 */
package com.alnora.gzhgspb.map;

import android.content.Intent;
import android.util.Log;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.Marker;
import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.service.GeoCoordinate;

import java.util.ArrayList;
import java.util.List;

public class MapLineAnim {

	private int spotIndex = -1; 	// 定位点
	private int startIndex = 0;		// 开始点
	private int stopIndex = 0;		// 终点
	private int stepNum = 1;		// 计数
	private boolean isStop = false;	// 是否已经停止了
	/**
	 * Held as Object so it can be either an AMap or a Google Maps marker; init checks which type
	 * it is before removing it.
	 */
	private Object marker=null; //标注对象
	private Object stopMarker = null; //经过点标注对象
	private Object markerCircle = null; //圆圈
	private int speed = 200; // 移动的速度
	private int ImageIndex = 0; // 图片的下标引
	private List<GeoCoordinate> dataSource = new ArrayList<GeoCoordinate>();
	public static final int ANIM_EVENT_START = 1; // 开始
	public static final int ANIM_EVENT_STOP = 2; // 停止
	public static final int ANIM_EVENT_FINISH = 3; // 结束
	public static final int ANIM_EVENT_HIDE_CONTROL = 4; // 隐藏控制器
	private IMapAction mapAction;
	AbstractMapLayout mapLayout;
	
	public MapLineAnim(IMapAction action,AbstractMapLayout mapLayout){
		mapAction = action;
		this.mapLayout = mapLayout;
	}
	
	public int getSpotIndex() {
		return spotIndex;
	}

	public void setSpotIndex(int spotIndex) {
		this.spotIndex = spotIndex;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getStopIndex() {
		return stopIndex;
	}

	public void setStopIndex(int stopIndex) {
		this.stopIndex = stopIndex;
	}

	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	public Object getMarker() {
		return marker;
	}

	public void setMarker(Object mMarker) {
		this.marker = mMarker;
	}

	public Object getMarkerCircle() {
		return markerCircle;
	}

	public void setMarkerCircle(Object markerCircle) {
		this.markerCircle = markerCircle;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getImageIndex() {
		return ImageIndex;
	}

	public void setImageIndex(int imageIndex) {
		ImageIndex = imageIndex;
	}

	// 初始化
	public void init(List<GeoCoordinate> source) {
		spotIndex = -1;
		startIndex = 0;
		stopIndex = 0;
		isStop = false;
		stepNum = 1;
		ImageIndex = 0;
		dataSource = source;
		spotIndexList.clear();
		
		if(marker instanceof Marker){
			Marker mMarker = (Marker)marker;
			if(mMarker != null)
				mMarker.remove();
		}else if(marker instanceof com.google.android.gms.maps.model.Marker){
			com.google.android.gms.maps.model.Marker mMarker = (com.google.android.gms.maps.model.Marker)marker;
			if(mMarker != null)
				mMarker.remove();
		}
		marker = null;
		
		if(stopMarker instanceof Marker){
			Marker mMarker = (Marker)stopMarker;
			if(mMarker != null)
				mMarker.remove();
		}else if(stopMarker instanceof com.google.android.gms.maps.model.Marker){
			com.google.android.gms.maps.model.Marker mMarker = (com.google.android.gms.maps.model.Marker)stopMarker;
			if(mMarker != null)
				mMarker.remove();
		}
		stopMarker = null;
		
		if(markerCircle instanceof Circle){
			Circle mCircle = (Circle)markerCircle;
			if(mCircle != null)
				mCircle.remove();
		}else if(markerCircle instanceof com.google.android.gms.maps.model.Circle){
			com.google.android.gms.maps.model.Circle mCircle = (com.google.android.gms.maps.model.Circle)markerCircle;
			if(mCircle != null)
				mCircle.remove();
		}
		markerCircle = null;
	}

	/**
	 * Cached indices of tagged points, filled on first use. If the route has no tagged points the
	 * list stays empty and is rebuilt on every call.
	 */
	ArrayList<Integer> spotIndexList = new ArrayList<Integer>();
	public ArrayList<Integer> getLinePointIndex(){
		if(spotIndexList.size() < 1){
			ArrayList<Integer> pointIndex = new ArrayList<Integer>();
			int cout = dataSource.size();
			for(int i=0;i<cout;i++){
				GeoCoordinate coord = dataSource.get(i);
				if(coord.getTag() != null){
					pointIndex.add(i);
				}
			}
			spotIndexList.addAll(pointIndex);
		}
		
		return spotIndexList;
	}
	
	/**
	 * stopIndex must itself be a tagged index. If it is the last one, or not in the list, no move
	 * starts and isStop stays true.
	 */
	public void jumpToNextForApp(){
		isStop = true;
		ArrayList<Integer> list = getLinePointIndex();
		int cout = list.size();
		int index = -1;
		for(int i=0;i<cout;i++){
			int ss = list.get(i);
			if(ss == stopIndex){
				if((i+1) >= cout){
					return;
				}
				
				index = list.get(i+1);
				break;
			}
		}
		
		if(index != -1){
			startIndex = stopIndex + 1;
			stopIndex = index;
			
			isStop = false;
			autoAnimate();
		}
	}
		
	/**
	 * Tracing tagged indices [0, 5, 12] with stopIndex 12: spotIndex and startIndex become 11 and
	 * stopIndex becomes 5, so the animation then runs backwards.
	 */
	public void jumpToLastForApp(){
		isStop = true;
		ArrayList<Integer> list = getLinePointIndex();
		int cout = list.size();
		int index = -1;
		for(int i=0;i<cout;i++){
			int ss = list.get(i);
			if(ss == stopIndex){
				if((i-1) < 0){
					return;
				}
				
				index = list.get(i-1);
				break;
			}
		}
		
		if(index != -1){
			spotIndex = stopIndex -1;
			startIndex = spotIndex;
			stopIndex = index;
			isStop = false;
			autoAnimate();
		}
	}
	
	/**
	 * isStop is cleared before autoAnimate, so the layout is sent point 0 rather than the stop
	 * path being taken.
	 */
	public void jumpFirstForApp(){
		isStop = true;
		stopIndex = 0;
		spotIndex = stopIndex;
		startIndex = stopIndex;
		
		isStop = false;
		autoAnimate();
	}
	
	public void startForApp(){
		Log.e("test", "jumpFirstForApp");
        this.isStop = false;
        jumpFirstForApp();
	}
	
	public void startForApp2(){
		Log.e("test", "startLineAnimate");
        this.isStop = false;
        startLineAnimate();
	}
	
	// 开始转换
	public void startLineAnimate() {
		if (isStop || mapAction == null || dataSource.size() < 1)
			return;

		mapAction.footAnimEvent(ANIM_EVENT_START);
		
		// -1 (not started) or having reached the segment end moves one past the rest point. For
		// example, tags at [0, 5] with the marker at 0 give start 1 and stop 5.
		if(spotIndex == stopIndex || spotIndex < 0){
			spotIndex +=1;
		}
	
		startIndex = spotIndex;	
		stopIndex = spotIndex;
		// Stops at the first tagged point; if none is found, stopIndex ends on the last point.
		for(int i=spotIndex;i<dataSource.size();i++){
			GeoCoordinate coord = dataSource.get(i);
			stopIndex = i;
			if(coord.getTag() != null)
				break; 
		}
		
		// Past the last point, FINISH is reported and the indices wrap to 0.
		if(startIndex >= dataSource.size()){
			// 结束
			mapAction.footAnimEvent(ANIM_EVENT_FINISH); 
			spotIndex = 0;	
			stopIndex = 0;
			startIndex = 0;
			return;
		}
		

		autoAnimate();
	}
	 
	// 自动补点
	public void autoCompNextPoint() {		
		// Only a forward segment can exceed 30 here. If startIndex is above stopIndex the
		// difference is negative, so backward moves always step one point at a time.
		if(stopIndex - startIndex > 30){
			float step = 0;
			
			// The integer division truncates before the value becomes a float. With start 0, spot
			// 0 and stop 100, step is 5, num becomes 2, and startIndex jumps to 10.
			step += Math.abs(stopIndex - startIndex)/20;
			int num = Math.abs(spotIndex - startIndex);
			num = (int)(num/step) + 1;
			int index = 0;
			if (startIndex < stopIndex) {
				num += 1;
				index = spotIndex + (int) (num * step);
				if (index >= stopIndex) {
					index = stopIndex;
				}
			} else { // 自减

				num -= 1;
				index = (int) (num * step);				
				if (index <= stopIndex) {
					index = stopIndex;
				}
			}

			startIndex = index;
			Log.e("test", "autoCompNextPoint step " + step + " stopIndex " + stopIndex + "" + " num " + num + " index " + index);
		}else{
			if (startIndex < stopIndex) {
				startIndex += 1;
			} else { // 自减
				startIndex -= 1;
			} 
		}
		
		setStartIndex(startIndex);
		autoAnimate();
	}
	 
	// 自动移动
	public void autoAnimate() {
		// A stopped animation is finished off instead of being advanced.
		if (isStop) {
			autoAnimateStop();
		} else {
			mapLayout.mapLineAnimStart(getCoord(startIndex));
		}
	}
	
	// 停止动画
	public void autoAnimateStop() { 
		// The marker snaps to the segment end and rests there, so the next startLineAnimate
		// continues from this point.
		spotIndex = stopIndex;
		mapLayout.mapLineChangePoint(getCoord(spotIndex));
		
		if (mapAction != null) {
			mapAction.footAnimEvent(ANIM_EVENT_STOP);
		}  
		
		isStop = true;
		
    	Intent mIntent = new Intent("WEB_INTERFACE_EVNET");
    	mIntent.putExtra("WEBINFTERFACE_TYPE", 1012);
    	MyApp.getInstance().sendBroadcast(mIntent);
	} 
	
	public GeoCoordinate getCoord(){
		return getCoord(startIndex);
	}
	
	public boolean isTarget(){
		return (startIndex == stopIndex);
	}

	/** 获取坐标 **/
	public GeoCoordinate getCoord(int index) {
		// Returns null for any index outside the route, including -1 and indices past the end.
		if(index >= 0 && index < dataSource.size()){
			return dataSource.get(index);
		}
		
		return null;
	}
}

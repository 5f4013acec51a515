/*
 * Holds one geographic point (latitude, longitude) with a timestamp, an accuracy value, a
 * GPS-origin flag and some free-form extras: a tag object, a name, a route number and a linked
 * MarkerGroupObject. Fields start at zero, false, null, empty or -1 and are read and written
 * through plain accessors. The two static factories build a point and pass it through
 * EvilTransform only when Rectangle.IsInsideChina accepts it; otherwise they return the input
 * unchanged.
 */
package com.alnora.gzhgspb.service;

import com.alnora.gzhgspb.data.MarkerGroupObject;

public class GeoCoordinate {
	//经度
	private double Longitude = 0;
	//緯度
	private double Latitude = 0;
	//时间戳
	private long Timer = 0;
	
	//精度
	private int Accuracy = 0;
	
	private boolean isGps = false;
	
	private Object tag = null;
	
	private String name = "";
	
	/**
	 * Stays -1 until setRouteNum is called.
	 */
	private int routeNum = -1;
	
	private MarkerGroupObject markerGroupObject = null; //关联

	public GeoCoordinate(){
	}
	
	/**
	 * Latitude comes first, then longitude; timer and accuracy stay 0.
	 */
	public GeoCoordinate(double lat,double lng){
		Latitude = lat;
		Longitude = lng;
	}
	
	/**
	 * Timer and accuracy go through their setters, so any logic added to those setters also runs
	 * here.
	 */
	public GeoCoordinate(double lat, double lng, long timer, int ac){
		Latitude = lat;
		Longitude = lng;
		this.setTimer(timer);
		this.setAccuracy(ac);
	}
	
	public double getLongitude() {
		return Longitude;
	}
	public void setLongitude(double longitude) {
		Longitude = longitude;
	}
	public double getLatitude() {
		return Latitude;
	}
	public void setLatitude(double latitude) {
		Latitude = latitude;
	}
	
	public long getTimer() {
		return Timer;
	}

	public void setTimer(long timer) {
		Timer = timer;
	}

	public int getAccuracy() {
		return Accuracy;
	}

	public void setAccuracy(int accuracy) {
		Accuracy = accuracy;
	}

	public boolean isGps() {
		return isGps;
	}

	public void setGps(boolean isGps) {
		this.isGps = isGps;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public void setName(String name){
		this.name = name;
	}
	
	public String getName(){
		return name;
	}

	/**
	 * Outside the Rectangle.IsInsideChina area the result holds the input values unchanged. Inside
	 * it, the result is the object that EvilTransform.transform returns, so extra fields must be
	 * set on the returned instance.
	 */
	public static GeoCoordinate autoConvertCoord(double lat, double lng) {
		GeoCoordinate GeoCoord = new GeoCoordinate(lat, lng);
		if (Rectangle.IsInsideChina(GeoCoord)) {
			GeoCoord = EvilTransform.transform(GeoCoord.getLatitude(),
					GeoCoord.getLongitude());
		}
		return GeoCoord;
	}
	
	/**
	 * Runs the same area check as autoConvertCoord but applies EvilTransform.gcj2wgs instead.
	 */
	public static GeoCoordinate autoEncryptCoord(double lat, double lng) {
		GeoCoordinate GeoCoord = new GeoCoordinate(lat, lng);
		if (Rectangle.IsInsideChina(GeoCoord)) {
			GeoCoord = EvilTransform.gcj2wgs(GeoCoord.getLatitude(),
					GeoCoord.getLongitude());
		}
		return GeoCoord;
	}
	
	public int getRouteNum() {
		return routeNum;
	}

	public void setRouteNum(int routeNum) {
		this.routeNum = routeNum;
	}

	public MarkerGroupObject getMarkerGroupObject() {
		return markerGroupObject;
	}

	public void setMarkerGroupObject(MarkerGroupObject markerGroupObject) {
		this.markerGroupObject = markerGroupObject;
	}
}

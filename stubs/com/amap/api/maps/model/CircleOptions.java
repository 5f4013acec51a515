// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.CircleOptions; the SDK needs its native engine): the
// centre, radius (metres) and colours a circle is created with; AMap.addCircle copies them into the Circle.
package com.amap.api.maps.model;

public final class CircleOptions {

	LatLng center;
	double radius;
	int fillColor;
	int strokeColor = 0xff000000;
	float strokeWidth = 10;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions fillColor(int fillColor) {
		this.fillColor = fillColor;
		return this;
	}

	public CircleOptions strokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
		return this;
	}

	public CircleOptions strokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		return this;
	}
}

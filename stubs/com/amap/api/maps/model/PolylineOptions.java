// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.PolylineOptions; the SDK needs its native engine): the
// points and look a line is created with; AMap.addPolyline copies them into the Polyline.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {

	final List<LatLng> points = new ArrayList<LatLng>();
	int color = 0xff000000;
	float width = 10;
	BitmapDescriptor customTexture;
	boolean dottedLine;

	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions setCustomTexture(BitmapDescriptor customTexture) {
		this.customTexture = customTexture;
		return this;
	}

	public PolylineOptions setDottedLine(boolean dottedLine) {
		this.dottedLine = dottedLine;
		return this;
	}
}

// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.Polyline; the SDK needs its native engine): a line kept
// as a plain object in its map's line list.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {

	private final List<Polyline> layer;
	private List<LatLng> points;
	private final int color;
	private final float width;
	private final BitmapDescriptor customTexture;
	private final boolean dottedLine;
	private boolean visible = true;

	/** made by AMap.addPolyline, which passes its own line list */
	public Polyline(List<Polyline> layer, PolylineOptions options) {
		this.layer = layer;
		points = new ArrayList<LatLng>(options.points);
		color = options.color;
		width = options.width;
		customTexture = options.customTexture;
		dottedLine = options.dottedLine;
		layer.add(this);
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	public void setPoints(List<LatLng> points) {
		this.points = points != null ? new ArrayList<LatLng>(points) : new ArrayList<LatLng>();
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void remove() {
		layer.remove(this);
	}
}

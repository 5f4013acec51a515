// Stand-in for Google Maps (com.google.android.gms.maps.model.Polyline; the maps need the Play services host): a line
// kept as a plain object in its map's line list.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final List<Polyline> layer;
	private List<LatLng> points;
	private final int color;
	private final float width;
	private boolean visible = true;

	/** made by GoogleMap.addPolyline, which passes its own line list */
	public Polyline(List<Polyline> layer, PolylineOptions options) {
		this.layer = layer;
		points = new ArrayList<LatLng>(options.points);
		color = options.color;
		width = options.width;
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

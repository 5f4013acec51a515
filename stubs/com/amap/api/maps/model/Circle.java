// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.Circle; the SDK needs its native engine): a circle kept
// as a plain object in its map's circle list.
package com.amap.api.maps.model;

import java.util.List;

public final class Circle {

	private final List<Circle> layer;
	private LatLng center;
	private double radius;
	private final int fillColor;
	private final int strokeColor;
	private final float strokeWidth;
	private boolean visible = true;

	/** made by AMap.addCircle, which passes its own circle list */
	public Circle(List<Circle> layer, CircleOptions options) {
		this.layer = layer;
		center = options.center;
		radius = options.radius;
		fillColor = options.fillColor;
		strokeColor = options.strokeColor;
		strokeWidth = options.strokeWidth;
		layer.add(this);
	}

	public void setCenter(LatLng center) {
		this.center = center;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void remove() {
		layer.remove(this);
	}
}

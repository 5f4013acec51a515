// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.Marker; the SDK needs its native engine): a marker kept
// as a plain object in its map's marker list (last = drawn on top); its info window is shown by the map.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.ArrayList;
import java.util.List;

public class Marker {

	private final AMap map;
	private final List<Marker> layer;
	private LatLng position;
	private final float anchorU;
	private final float anchorV;
	private final List<BitmapDescriptor> icons;
	private final int period;
	private boolean visible;
	private String title;
	private Object object;
	private float rotateAngle;

	/** made by AMap.addMarker, which passes its own marker list */
	public Marker(AMap map, List<Marker> layer, MarkerOptions options) {
		this.map = map;
		this.layer = layer;
		position = options.position;
		anchorU = options.anchorU;
		anchorV = options.anchorV;
		icons = new ArrayList<BitmapDescriptor>(options.icons);
		period = options.period;
		visible = options.visible;
		layer.add(this);
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		if (!visible) {
			hideInfoWindow();
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public void setRotateAngle(float rotateAngle) {
		this.rotateAngle = rotateAngle;
	}

	public void setToTop() {
		if (layer.remove(this)) {
			layer.add(this);
		}
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		map.hideInfoWindow(this);
	}

	public void remove() {
		hideInfoWindow();
		layer.remove(this);
	}
}

// Stand-in for Google Maps (com.google.android.gms.maps.model.Marker; the maps need the Play services host): a marker
// kept as a plain object in its map's marker list (last = drawn on top); its info window is shown by the map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class Marker {

	private final GoogleMap map;
	private final List<Marker> layer;
	private LatLng position;
	private final float anchorU;
	private final float anchorV;
	private final BitmapDescriptor icon;
	private boolean visible;
	private String title;
	private float rotation;

	/** made by GoogleMap.addMarker, which passes its own marker list */
	public Marker(GoogleMap map, List<Marker> layer, MarkerOptions options) {
		this.map = map;
		this.layer = layer;
		position = options.position;
		anchorU = options.anchorU;
		anchorV = options.anchorV;
		icon = options.icon;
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

	public void setRotation(float rotation) {
		this.rotation = rotation;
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

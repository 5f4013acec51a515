// Stand-in for Google Maps (com.google.android.gms.maps.model.MarkerOptions; the maps need the Play services host):
// the settings a marker is created with; GoogleMap.addMarker copies them into the Marker.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	LatLng position;
	float anchorU = 0.5f;
	float anchorV = 1f;
	BitmapDescriptor icon;
	boolean visible = true;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}
}

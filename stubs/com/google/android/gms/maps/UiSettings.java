// Stand-in for Google Maps (com.google.android.gms.maps.UiSettings; the maps need the Play services host): the map's
// controls and gestures switches, kept as plain flags (the stand-in draws no controls).
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean allGesturesEnabled;
	private boolean rotateGesturesEnabled;
	private boolean compassEnabled;
	private boolean myLocationButtonEnabled;
	private boolean zoomControlsEnabled;

	UiSettings() {
	}

	public void setAllGesturesEnabled(boolean enabled) {
		allGesturesEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}

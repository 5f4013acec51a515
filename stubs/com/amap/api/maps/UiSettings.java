// Stand-in for the AMap 3D map SDK (com.amap.api.maps.UiSettings; the SDK needs its native engine): the map's
// controls and gestures switches, kept as plain flags (the stand-in draws no controls).
package com.amap.api.maps;

public final class UiSettings {

	private boolean allGesturesEnabled;
	private boolean rotateGesturesEnabled;
	private boolean compassEnabled;
	private boolean myLocationButtonEnabled;
	private boolean zoomControlsEnabled;
	private boolean scaleControlsEnabled;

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

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControlsEnabled = enabled;
	}
}

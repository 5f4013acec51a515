// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.VisibleRegion; the SDK needs its native engine): the
// area the map view shows, as a latitude/longitude rectangle.
package com.amap.api.maps.model;

public final class VisibleRegion {

	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}

// Stand-in for Google Maps (com.google.android.gms.maps.model.VisibleRegion; the maps need the Play services host):
// the area the map view shows, as a latitude/longitude rectangle.
package com.google.android.gms.maps.model;

public final class VisibleRegion {

	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}

// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.LatLngBounds; the SDK needs its native engine): a
// latitude/longitude rectangle; a rectangle whose west edge lies east of its east edge crosses the 180th meridian.
package com.amap.api.maps.model;

public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public boolean contains(LatLng point) {
		return point.latitude >= southwest.latitude && point.latitude <= northeast.latitude
				&& containsLongitude(point.longitude);
	}

	public boolean intersects(LatLngBounds other) {
		return other.southwest.latitude <= northeast.latitude && other.northeast.latitude >= southwest.latitude
				&& (containsLongitude(other.southwest.longitude) || containsLongitude(other.northeast.longitude)
						|| other.containsLongitude(southwest.longitude));
	}

	private boolean containsLongitude(double lng) {
		if (southwest.longitude <= northeast.longitude) {
			return lng >= southwest.longitude && lng <= northeast.longitude;
		}
		return lng >= southwest.longitude || lng <= northeast.longitude;
	}
}

// Stand-in for Google Maps (com.google.android.gms.maps.model.BitmapDescriptor; the maps need the Play services
// host): a marker image, kept as its bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}

// Stand-in for Google Maps (com.google.android.gms.maps.model.BitmapDescriptorFactory; the maps need the Play
// services host): wraps a bitmap as a BitmapDescriptor.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap);
	}
}

// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.BitmapDescriptor; the SDK needs its native engine):
// an image for a marker or a line texture, kept as the bitmap or as the asset path it comes from.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	final Bitmap bitmap;
	final String assetPath;

	BitmapDescriptor(Bitmap bitmap, String assetPath) {
		this.bitmap = bitmap;
		this.assetPath = assetPath;
	}
}

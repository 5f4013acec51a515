// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.BitmapDescriptorFactory; the SDK needs its native
// engine): wraps a bitmap, or names an image in the app's assets, as a BitmapDescriptor.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap, null);
	}

	public static BitmapDescriptor fromAsset(String assetPath) {
		return new BitmapDescriptor(null, assetPath);
	}
}

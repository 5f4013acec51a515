/*
 * Static checks of device connectivity. netIsOpen is true only when MyApp.checkNetworkStatus
 * returns 2. gpsIsOpen asks the system LocationManager whether the GPS provider is enabled; its
 * no-argument form uses MyApp's application context.
 */
package com.alnora.gzhgspb.happytour.map.utils;

import android.content.Context;
import android.location.LocationManager;

import com.alnora.gzhgspb.MyApp;

public class GeoUtils {
	static int TILE_SIZE = 256;

	public final static boolean netIsOpen(Context context) {
		if (MyApp.checkNetworkStatus(context) == 2) {
			return true;
		}
		return false;
	}

	public final static boolean gpsIsOpen() {
		Context context = MyApp.getInstance().getApplicationContext();
		return gpsIsOpen(context);
	}

	public final static boolean gpsIsOpen(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gps = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return gps;
	}

}

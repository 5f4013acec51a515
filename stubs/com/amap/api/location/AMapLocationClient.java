// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClient). The served com.amap.api:location
// jars cannot serve the app here: 6.x and later need a try around the constructor (it throws Exception), and in
// 4.7.2 the network mode (Battery_Saving, the app's "wifi" location) asks AMap's servers and fails (error 13).
// This client takes its fixes from the platform LocationManager (under Robolectric a test feeds them through
// ShadowLocationManager) and reports them to the AMapLocationListener on the main looper, as the SDK does:
// - the mode picks the providers: Device_Sensors = GPS, Battery_Saving = network, Hight_Accuracy = both; a GPS fix
//   is reported with provider "gps" (location type 1), a network fix with provider "lbs" (location type 5);
// - fixes come at most once per interval; with onceLocation the client stops after the first one (in
//   Hight_Accuracy with gpsFirst, the first GPS one);
// - inside China the coordinates are turned into GCJ-02, like the SDK's (the app turns them back with its own
//   EvilTransform; the same published formula is written out here so that the SDK stand-in does not depend on app
//   classes; the served 4.7.2 jar gives the same coordinates to within about a metre);
// - with needAddress the address parts come from the platform Geocoder, when it knows the place;
// - without a location permission, startLocation reports error 12 instead.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {

	private static final int ERROR_NO_PERMISSION = 12;
	private static final int LOCATION_TYPE_GPS = 1;
	private static final int LOCATION_TYPE_WIFI = 5;

	private final Context context;
	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private boolean started;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location fix) {
			report(fix);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext();
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	/** takes effect at once when the client is running */
	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
		if (started) {
			stopLocation();
			startLocation();
		}
	}

	public void startLocation() {
		if (started) {
			return;
		}
		if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			final AMapLocation failed = new AMapLocation(new Location(""));
			failed.setErrorCode(ERROR_NO_PERMISSION);
			failed.errorInfo = "no location permission";
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onLocationChanged(failed);
					}
				}
			});
			return;
		}
		started = true;
		for (String provider : option.mode.providers) {
			locationManager.requestLocationUpdates(provider, option.interval, 0, updates, Looper.getMainLooper());
		}
	}

	public void stopLocation() {
		if (started) {
			locationManager.removeUpdates(updates);
			started = false;
		}
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private void report(Location fix) {
		boolean gps = LocationManager.GPS_PROVIDER.equals(fix.getProvider());
		if (option.onceLocation && option.gpsFirst && option.mode == AMapLocationClientOption.AMapLocationMode.Hight_Accuracy && !gps) {
			return;
		}
		AMapLocation location = new AMapLocation(fix);
		location.setProvider(gps ? "gps" : "lbs");
		location.locationType = gps ? LOCATION_TYPE_GPS : LOCATION_TYPE_WIFI;
		if (fix.getExtras() != null) {
			location.satellites = fix.getExtras().getInt("satellites");
		}
		toGcj02(location);
		if (option.needAddress) {
			fillAddress(location, fix);
		}
		if (option.onceLocation) {
			stopLocation();
		}
		if (listener != null) {
			listener.onLocationChanged(location);
		}
	}

	private void fillAddress(AMapLocation location, Location fix) {
		List<Address> found;
		try {
			found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
		} catch (IOException e) {
			return; // no geocoder service: no address, as when the SDK cannot reach its server
		}
		if (found == null || found.isEmpty()) {
			return;
		}
		Address place = found.get(0);
		location.country = orEmpty(place.getCountryName());
		location.province = orEmpty(place.getAdminArea());
		location.city = orEmpty(place.getLocality());
		location.district = orEmpty(place.getSubLocality());
		location.address = orEmpty(place.getMaxAddressLineIndex() >= 0 ? place.getAddressLine(0) : null);
		location.poiName = orEmpty(place.getFeatureName());
	}

	/** WGS-84 to GCJ-02, the offset China's maps use; outside China the coordinates stay as they are */
	private static void toGcj02(Location location) {
		double lat = location.getLatitude();
		double lng = location.getLongitude();
		if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
			return;
		}
		double a = 6378245.0;
		double ee = 0.00669342162296594323;
		double x = lng - 105.0;
		double y = lat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double radLat = Math.toRadians(lat);
		double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		location.setLatitude(lat + dLat * 180.0 / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI));
		location.setLongitude(lng + dLng * 180.0 / (a / sqrtMagic * Math.cos(radLat) * Math.PI));
	}

	private static String orEmpty(String text) {
		return text != null ? text : "";
	}
}

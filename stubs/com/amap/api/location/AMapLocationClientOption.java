// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClientOption): the settings of an
// AMapLocationClient (mode, interval, single fix, GPS first, address wanted); see AMapLocationClient.
package com.amap.api.location;

import android.location.LocationManager;

public class AMapLocationClientOption {

	AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;
	long interval = 2000;
	boolean onceLocation;
	boolean gpsFirst;
	boolean needAddress = true;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		this.mode = mode;
		return this;
	}

	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
		return this;
	}

	public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
		this.gpsFirst = gpsFirst;
		return this;
	}

	public AMapLocationClientOption setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
		return this;
	}

	/** where each mode takes its fixes from: satellites, the network (wifi/cell), or both */
	public enum AMapLocationMode {
		Battery_Saving(LocationManager.NETWORK_PROVIDER),
		Device_Sensors(LocationManager.GPS_PROVIDER),
		Hight_Accuracy(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER);

		final String[] providers;

		AMapLocationMode(String... providers) {
			this.providers = providers;
		}
	}
}

/*
 * Receives Android location-manager callbacks and hands each new fix straight to
 * LocalLocationService.updateLocation. Provider status changes and enable or disable events are
 * only logged.
 */
package com.alnora.gzhgspb.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.alnora.gzhgspb.happytour.utils.GenUtil;

/**
 * 定位监听器
 * 实现LocationListener接口
 */
public class MyLocationListener implements LocationListener{
	private String TAG = "MyLocationListener";
	@Override
	public void onLocationChanged(Location location) {
		LocalLocationService.updateLocation(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		GenUtil.print(TAG, "onStatusChanged... provider " + provider + " status " + status);

	}

	@Override
	public void onProviderEnabled(String provider) {
		GenUtil.print(TAG, "onProviderEnabled...");
	}

	@Override
	public void onProviderDisabled(String provider) {
		GenUtil.print(TAG, "onProviderDisabled...");
	}
}

// Stand-in for Google Play services base (com.google.android.gms.common.GooglePlayServicesUtil; needs the Play
// services host): answers as a device does, from the package manager: SUCCESS when the Google Play services package
// (com.google.android.gms) is installed, else SERVICE_MISSING. Nothing installs it here, so the answer is
// SERVICE_MISSING unless a test installs that package itself (e.g. with Robolectric's ShadowPackageManager).
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil {

	private static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}
}

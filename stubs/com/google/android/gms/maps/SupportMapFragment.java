// Stand-in for Google Maps (com.google.android.gms.maps.SupportMapFragment; the maps need the Play services host): a
// support Fragment whose view is a plain FrameLayout. As on a device, the map exists only when Google Play services
// are available (GooglePlayServicesUtil); getMap() gives it once the view exists, else null. It draws no map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		map = GooglePlayServicesUtil.isGooglePlayServicesAvailable(inflater.getContext()) == ConnectionResult.SUCCESS
				? new GoogleMap(view) : null;
		return view;
	}

	public GoogleMap getMap() {
		return map;
	}
}

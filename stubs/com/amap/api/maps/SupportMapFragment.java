// Stand-in for the AMap 3D map SDK (com.amap.api.maps.SupportMapFragment; its renderer needs the SDK's native
// engine): a support Fragment whose view is a stand-in MapView; getMap() gives that view's AMap once it exists.
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private MapView mapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mapView = new MapView(inflater.getContext());
		mapView.onCreate(savedInstanceState);
		return mapView;
	}

	public AMap getMap() {
		return mapView != null ? mapView.getMap() : null;
	}
}

package com.alnora.gzhgspb.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * 谷歌地图Fragment：把地图视图包在TouchableWrapper里，使地图层能收到触摸事件（mTouchView.addListener）
 */
public class MySupportMapFragment extends SupportMapFragment {

	public TouchableWrapper mTouchView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View originalContentView = super.onCreateView(inflater, container, savedInstanceState);
		mTouchView = new TouchableWrapper(getActivity());
		mTouchView.addView(originalContentView);
		return mTouchView;
	}
}

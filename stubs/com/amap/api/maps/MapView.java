// Stand-in for the AMap 3D map SDK (com.amap.api.maps.MapView; its renderer needs the SDK's native engine): a plain
// FrameLayout that holds an AMap from onCreate on, takes the room its parent offers (as the SDK's map surface does),
// tells it when the view has a size (the map is then loaded) and passes it the view's touches. It draws no map.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private AMap map;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onCreate(Bundle savedInstanceState) {
		map = new AMap(this);
		if (getWidth() > 0 && getHeight() > 0) {
			map.onViewSized();
		}
	}

	/** the SDK pauses, resumes and frees its render thread here; the stand-in has none */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public AMap getMap() {
		return map;
	}

	/** like the SDK's map surface, the view takes all the room its parent offers */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getMeasuredWidth(), widthMeasureSpec),
				getDefaultSize(getMeasuredHeight(), heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (map != null && w > 0 && h > 0) {
			map.onViewSized();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return map != null ? map.onTouch(event) : super.onTouchEvent(event);
	}
}

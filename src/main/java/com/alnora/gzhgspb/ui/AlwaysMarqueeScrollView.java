package com.alnora.gzhgspb.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 一直滚动的名称（地图上点击的景点名）
 */
public class AlwaysMarqueeScrollView extends MarqueeTextView {

	public AlwaysMarqueeScrollView(Context context) {
		super(context);
	}

	public AlwaysMarqueeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlwaysMarqueeScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}

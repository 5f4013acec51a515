package com.alnora.gzhgspb.total.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

/**
 * 跟随主题着色的下拉框
 */
public class TintSpinner extends AppCompatSpinner {

	public TintSpinner(Context context) {
		super(context);
	}

	public TintSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TintSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}

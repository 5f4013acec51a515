package com.alnora.gzhgspb.happytour.utils;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * On/off slide switch of the settings screen, drawn like the other switches there (SwitchCompat).
 */
public class SwitchButton extends SwitchCompat {

	public SwitchButton(Context context) {
		super(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

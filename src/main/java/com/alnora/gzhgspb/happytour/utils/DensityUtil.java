package com.alnora.gzhgspb.happytour.utils;

import android.content.Context;

import com.alnora.gzhgspb.image.ImageTools;

/**
 * dp/sp 与 px 的转换
 */
public class DensityUtil {

	/**
	 * dp转px，使用应用的屏幕密度
	 */
	public static int dip2px(float dpValue) {
		return ImageTools.dp2Px(dpValue);
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = (float) ImageTools.measureScaleRatio(context);
		return (int) (dpValue * scale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}
}

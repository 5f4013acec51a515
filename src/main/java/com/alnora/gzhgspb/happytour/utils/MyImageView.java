package com.alnora.gzhgspb.happytour.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ShowDisplay 的全屏图片；缩放由装在上面的 PhotoViewAttacher 完成
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

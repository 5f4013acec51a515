package com.alnora.gzhgspb.happytour.touch;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 图片浏览页的图片。缩放由图片加载后装上的 PhotoViewAttacher 完成；本视图记下 GalleryViewPager 翻页前要问的：
 * 进行中的手势（mode）和图片的左/右边缘是否在屏幕内
 */
public class TouchImageView extends ImageView {

	public static final int NONE = 0;
	public static final int DRAG = 1;
	public static final int ZOOM = 2;

	/** 当前图片上进行中的手势 */
	public static int mode = NONE;

	/** 图片左边缘在屏幕内（向右拖只能翻页） */
	public boolean onLeftSide = true;
	/** 图片右边缘在屏幕内（向左拖只能翻页） */
	public boolean onRightSide = true;

	private final RectF mRect = new RectF();

	public TouchImageView(Context context) {
		super(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 没有手势且图片整个宽度都在屏幕内时为 true */
	public boolean pagerCanScroll() {
		return mode == NONE && onLeftSide && onRightSide;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mode = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				mode = ZOOM;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if (event.getPointerCount() <= 2) {
					mode = DRAG;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mode = NONE;
				break;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void setImageMatrix(Matrix matrix) {
		super.setImageMatrix(matrix);
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0) {
			onLeftSide = true;
			onRightSide = true;
			return;
		}
		mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		if (matrix != null) {
			matrix.mapRect(mRect);
		}
		onLeftSide = mRect.left >= -1f;
		onRightSide = mRect.right <= getWidth() + 1f;
	}
}

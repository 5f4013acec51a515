package com.alnora.gzhgspb.happytour.touch;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Gallery page image. The zoom itself is done by the PhotoViewAttacher put on it once the image is
 * loaded; this view keeps what GalleryViewPager asks before it turns the page: the gesture in
 * progress (mode) and whether the left/right edge of the image is on screen.
 */
public class TouchImageView extends ImageView {

	public static final int NONE = 0;
	public static final int DRAG = 1;
	public static final int ZOOM = 2;

	/** gesture in progress on the current gallery image */
	public static int mode = NONE;

	/** the left edge of the image is on screen (dragging right can only turn the page) */
	public boolean onLeftSide = true;
	/** the right edge of the image is on screen (dragging left can only turn the page) */
	public boolean onRightSide = true;

	private final RectF mRect = new RectF();

	public TouchImageView(Context context) {
		super(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** true when no gesture is going on and the whole width of the image is shown */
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

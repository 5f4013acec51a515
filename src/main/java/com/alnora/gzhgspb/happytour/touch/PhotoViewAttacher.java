package com.alnora.gzhgspb.happytour.touch;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * 给 ImageView 加上双指缩放、拖动和双击缩放：图片按缩放类型适配（base matrix），用户的缩放和平移叠加在上面（supp matrix）。
 * 在 ViewPager 中拖到图片边缘时交还给 ViewPager 翻页
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	static final float MIN_SCALE = 1.0f;
	static final float MID_SCALE = 1.75f;
	static final float MAX_SCALE = 3.0f;
	static final int ZOOM_DURATION = 200;

	static final int EDGE_NONE = -1;
	static final int EDGE_LEFT = 0;
	static final int EDGE_RIGHT = 1;
	static final int EDGE_BOTH = 2;

	private ImageView mImageView;
	private ScaleType mScaleType = ScaleType.FIT_CENTER;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final float[] mValues = new float[9];

	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private int mScrollEdge = EDGE_BOTH;
	private AnimatedZoom mAnimatedZoom;

	private OnMatrixChangedListener mMatrixChangeListener;
	private OnPhotoTapListener mPhotoTapListener;
	private OnViewTapListener mViewTapListener;
	private onDoubleTablis mDoubleTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		Context context = imageView.getContext();
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		mGestureDetector = new GestureDetector(context, new GestureListener());
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		imageView.setScaleType(ScaleType.MATRIX);
		update();
	}

	public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
		mMatrixChangeListener = listener;
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	/** 双击交给此监听器，不再缩放 */
	public void setonDoubleTablis(onDoubleTablis listener) {
		mDoubleTapListener = listener;
	}

	/** 最小缩放时图片在视图中的适配方式（不能为 MATRIX） */
	public void setScaleType(ScaleType scaleType) {
		if (scaleType == ScaleType.MATRIX || scaleType == mScaleType) {
			return;
		}
		mScaleType = scaleType;
		update();
	}

	/** 重新适配当前图片并清除用户的缩放；图片改变后调用 */
	public void update() {
		if (mImageView == null) {
			return;
		}
		cancelZoom();
		mSuppMatrix.reset();
		mBaseMatrix.reset();
		Drawable drawable = mImageView.getDrawable();
		float viewWidth = mImageView.getWidth();
		float viewHeight = mImageView.getHeight();
		if (drawable != null && viewWidth > 0 && viewHeight > 0
				&& drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			float width = drawable.getIntrinsicWidth();
			float height = drawable.getIntrinsicHeight();
			float scale;
			switch (mScaleType) {
				case CENTER:
					mBaseMatrix.postTranslate((viewWidth - width) / 2f, (viewHeight - height) / 2f);
					break;
				case CENTER_CROP:
					scale = Math.max(viewWidth / width, viewHeight / height);
					mBaseMatrix.postScale(scale, scale);
					mBaseMatrix.postTranslate((viewWidth - width * scale) / 2f, (viewHeight - height * scale) / 2f);
					break;
				case CENTER_INSIDE:
					scale = Math.min(1f, Math.min(viewWidth / width, viewHeight / height));
					mBaseMatrix.postScale(scale, scale);
					mBaseMatrix.postTranslate((viewWidth - width * scale) / 2f, (viewHeight - height * scale) / 2f);
					break;
				default:
					RectF src = new RectF(0, 0, width, height);
					RectF dst = new RectF(0, 0, viewWidth, viewHeight);
					Matrix.ScaleToFit fit = Matrix.ScaleToFit.CENTER;
					if (mScaleType == ScaleType.FIT_XY) {
						fit = Matrix.ScaleToFit.FILL;
					} else if (mScaleType == ScaleType.FIT_START) {
						fit = Matrix.ScaleToFit.START;
					} else if (mScaleType == ScaleType.FIT_END) {
						fit = Matrix.ScaleToFit.END;
					}
					mBaseMatrix.setRectToRect(src, dst, fit);
					break;
			}
		}
		checkAndDisplayMatrix();
	}

	/** 与视图分离，之后不再起作用 */
	public void cleanup() {
		if (mImageView == null) {
			return;
		}
		cancelZoom();
		mImageView.setOnTouchListener(null);
		mImageView.removeOnLayoutChangeListener(this);
		mMatrixChangeListener = null;
		mPhotoTapListener = null;
		mViewTapListener = null;
		mDoubleTapListener = null;
		mImageView = null;
	}

	/** 用户的缩放：1 为适配后的大小 */
	float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mImageView == null || mImageView.getDrawable() == null) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// 拖到图片边缘之前手势由自己处理
			ViewParent parent = v.getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			cancelZoom();
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}

	private Matrix getDisplayMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private RectF getDisplayRect() {
		Drawable drawable = mImageView.getDrawable();
		if (drawable == null) {
			return null;
		}
		mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		getDisplayMatrix().mapRect(mDisplayRect);
		return mDisplayRect;
	}

	private void checkAndDisplayMatrix() {
		checkMatrixBounds();
		mImageView.setImageMatrix(getDisplayMatrix());
		if (mMatrixChangeListener != null) {
			RectF rect = getDisplayRect();
			if (rect != null) {
				mMatrixChangeListener.onMatrixChanged(rect);
			}
		}
	}

	/** 移回图片：能盖满视图的方向不留空边，并记下露出的边缘 */
	private void checkMatrixBounds() {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		float viewWidth = mImageView.getWidth();
		float viewHeight = mImageView.getHeight();
		float dx = 0, dy = 0;

		if (rect.height() <= viewHeight) {
			if (mScaleType == ScaleType.FIT_START) {
				dy = -rect.top;
			} else if (mScaleType == ScaleType.FIT_END) {
				dy = viewHeight - rect.height() - rect.top;
			} else {
				dy = (viewHeight - rect.height()) / 2f - rect.top;
			}
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < viewHeight) {
			dy = viewHeight - rect.bottom;
		}

		if (rect.width() <= viewWidth) {
			if (mScaleType == ScaleType.FIT_START) {
				dx = -rect.left;
			} else if (mScaleType == ScaleType.FIT_END) {
				dx = viewWidth - rect.width() - rect.left;
			} else {
				dx = (viewWidth - rect.width()) / 2f - rect.left;
			}
			mScrollEdge = EDGE_BOTH;
		} else if (rect.left >= 0) {
			dx = -rect.left;
			mScrollEdge = EDGE_LEFT;
		} else if (rect.right <= viewWidth) {
			dx = viewWidth - rect.right;
			mScrollEdge = EDGE_RIGHT;
		} else {
			mScrollEdge = EDGE_NONE;
		}
		mSuppMatrix.postTranslate(dx, dy);
	}

	private void zoomTo(float scale, float focusX, float focusY) {
		cancelZoom();
		mAnimatedZoom = new AnimatedZoom(getScale(), scale, focusX, focusY);
		postOnAnimation(mAnimatedZoom);
	}

	private void cancelZoom() {
		if (mAnimatedZoom != null) {
			mAnimatedZoom.cancelled = true;
			mAnimatedZoom = null;
		}
	}

	private void postOnAnimation(Runnable runnable) {
		if (Build.VERSION.SDK_INT >= 16) {
			SDK16.postOnAnimation(mImageView, runnable);
		} else {
			mImageView.postDelayed(runnable, 16);
		}
	}

	private class AnimatedZoom implements Runnable {
		private final float mZoomStart, mZoomEnd, mFocusX, mFocusY;
		private final long mStartTime = SystemClock.uptimeMillis();
		private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
		boolean cancelled = false;

		AnimatedZoom(float zoomStart, float zoomEnd, float focusX, float focusY) {
			mZoomStart = zoomStart;
			mZoomEnd = zoomEnd;
			mFocusX = focusX;
			mFocusY = focusY;
		}

		@Override
		public void run() {
			if (cancelled || mImageView == null) {
				return;
			}
			float t = Math.min(1f, (SystemClock.uptimeMillis() - mStartTime) / (float) ZOOM_DURATION);
			float scale = mZoomStart + mInterpolator.getInterpolation(t) * (mZoomEnd - mZoomStart);
			float factor = scale / getScale();
			mSuppMatrix.postScale(factor, factor, mFocusX, mFocusY);
			checkAndDisplayMatrix();
			if (t < 1f) {
				postOnAnimation(this);
			} else {
				mAnimatedZoom = null;
			}
		}
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scale = getScale();
			float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
			float factor = target / scale;
			mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
			checkAndDisplayMatrix();
			return true;
		}
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (mImageView == null) {
				return false;
			}
			mSuppMatrix.postTranslate(-distanceX, -distanceY);
			checkAndDisplayMatrix();

			// 在边缘（或未放大）时横向拖动交给 ViewPager
			ViewParent parent = mImageView.getParent();
			if (parent != null && !mScaleDetector.isInProgress()) {
				if (mScrollEdge == EDGE_BOTH
						|| (mScrollEdge == EDGE_LEFT && distanceX <= -1f)
						|| (mScrollEdge == EDGE_RIGHT && distanceX >= 1f)) {
					parent.requestDisallowInterceptTouchEvent(false);
				}
			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (mImageView == null) {
				return false;
			}
			float x = e.getX();
			float y = e.getY();
			RectF rect = getDisplayRect();
			if (mPhotoTapListener != null && rect != null && rect.contains(x, y)) {
				mPhotoTapListener.onPhotoTap(mImageView, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
				return true;
			}
			if (mViewTapListener != null) {
				mViewTapListener.onViewTap(mImageView, x, y);
				return true;
			}
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (mImageView == null) {
				return false;
			}
			float scale = getScale();
			if (mDoubleTapListener != null) {
				mDoubleTapListener.ondouble(scale > MIN_SCALE);
				return true;
			}
			if (scale < MID_SCALE) {
				zoomTo(MID_SCALE, e.getX(), e.getY());
			} else if (scale < MAX_SCALE) {
				zoomTo(MAX_SCALE, e.getX(), e.getY());
			} else {
				zoomTo(MIN_SCALE, e.getX(), e.getY());
			}
			return true;
		}
	}

	/** 图片显示的矩形改变（缩放、平移或重新适配） */
	public interface OnMatrixChangedListener {
		void onMatrixChanged(RectF rect);
	}

	/** 点击图片；x、y 为占图片宽、高的比例（0..1） */
	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	/** 点击视图且 OnPhotoTapListener 没有处理；x、y 为视图坐标 */
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	/** 双击；参数为当时图片是否已放大 */
	public interface onDoubleTablis {
		void ondouble(boolean zoomed);
	}
}

package com.alnora.gzhgspb.bcui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.beacon.iImageMapSpot;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.floatwindow.FenceTool;
import com.alnora.gzhgspb.happytour.utils.DensityUtil;
import com.alnora.gzhgspb.happytour.utils.ImageUtil;
import com.alnora.gzhgspb.image.ImageTools;
import com.alnora.gzhgspb.service.GlobalParam;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 信标导览的手绘图：可缩放、拖动的底图(beacon/base_map.jpg)，画出参观点、推荐路线和游客位置，
 * 点击时把点中的参观点(没点中为null)交给 OnProcessListener
 */
public class PhotoView extends ImageView {

	public interface OnProcessListener {
		void onClick(iImageMapSpot sp);
	}

	/** 一个参观点的标注图路径，update()时从景点数据取得 */
	private static class SpotMarker {
		iImageMapSpot spot;
		String iconPath;
		String selectPath;
		String labelPath;
	}

	private static final float MAX_ZOOM = 4f;//相对整图显示的最大放大倍数

	private final Matrix matrix = new Matrix();//图片像素 -> 视图坐标
	private final Matrix drawMatrix = new Matrix();
	private final float[] pt = new float[2];
	private final RectF rect = new RectF();
	private int imageWidth = 0;
	private int imageHeight = 0;
	private float minScale = 1f;
	private boolean isEnable = false;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private OnProcessListener onProcessListener;

	private List<SpotMarker> markerList = new ArrayList<SpotMarker>();
	private HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
	private List<Integer> routeIdList = null;
	private int selectSpotId = -1;
	private int selectSpotType = -1;
	private int myX = -1;//游客在图上的位置
	private int myY = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint routePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	// 自动回到游客位置，同地图的 ResetMapTimer
	private int resetMapTimer = 20 * 1000;
	private long lastTouchTimer = 0;
	private final Runnable mapTimerTask = new Runnable() {
		@Override
		public void run() {
			long now = System.currentTimeMillis();
			if (now - lastTouchTimer > resetMapTimer && myX >= 0) {
				lastTouchTimer = now;
				moveToMyLocation(myX, myY);
			}
			postDelayed(this, 3000);
		}
	};

	public PhotoView(Context context) {
		super(context);
		init(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		routePaint.setStyle(Paint.Style.STROKE);
		routePaint.setColor(Color.BLUE);
		routePaint.setStrokeWidth(DensityUtil.dip2px(context, 4));
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				factor = Math.max(minScale / scale, Math.min(factor, minScale * MAX_ZOOM / scale));
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				matrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (onProcessListener != null) {
					onProcessListener.onClick(getSpotAt(e.getX(), e.getY()));
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				performLongClick();
			}
		});
	}

	public void setOnProcessListener(OnProcessListener listener) {
		onProcessListener = listener;
	}

	/** 底图的像素大小，参观点的 pixel_x/pixel_y 以它为准 */
	public void setImageSize(int w, int h) {
		imageWidth = w;
		imageHeight = h;
		fitImage();
	}

	/** 图片设好后打开手势，读入参观点 */
	public void enable() {
		isEnable = true;
		update();
	}

	/** 重新读取参观点和它们的标注图(标注图生成后调用) */
	public void update() {
		List<SpotMarker> list = new ArrayList<SpotMarker>();
		for (iImageMapSpot sp : FenceTool.getImageMapSpotList()) {
			SpotMarker marker = new SpotMarker();
			marker.spot = sp;
			ITourData td = sp.getSpTourData();
			if (td != null) {
				marker.iconPath = td.getIconPath();
				marker.selectPath = td.getSelectIconPath();
				marker.labelPath = td.getLabelPath();
			}
			list.add(marker);
		}
		markerList = list;
		bitmapCache = new HashMap<String, Bitmap>();
		postInvalidate();
	}

	public void setSelectSpotIdType(int id, int type) {
		selectSpotId = id;
		selectSpotType = type;
		invalidate();
	}

	public void setRouteIdList(List<Integer> tourIdList) {
		routeIdList = tourIdList;
		invalidate();
	}

	/** 把选中的参观点移到视图中间 */
	public void autoMoveToSelectSpot() {
		for (SpotMarker marker : markerList) {
			if (marker.spot.getSpotid() == selectSpotId && marker.spot.getSpottype() == selectSpotType) {
				moveToMyLocation(marker.spot.getPixel_x(), marker.spot.getPixel_y());
				return;
			}
		}
	}

	/** 把图上的点(x,y)移到视图中间 */
	public void moveToMyLocation(int x, int y) {
		pt[0] = x;
		pt[1] = y;
		matrix.mapPoints(pt);
		matrix.postTranslate(getWidth() / 2f - pt[0], getHeight() / 2f - pt[1]);
		applyMatrix();
	}

	/** 游客在图上的位置；点了定位按钮时移到该位置 */
	public void initMyLocation(int x, int y, boolean isClick) {
		myX = x;
		myY = y;
		if (isClick) {
			resetMapTimer();
			moveToMyLocation(x, y);
		} else {
			invalidate();
		}
	}

	/** 没有GPS时以最后播报的参观点作为游客位置 */
	public void initMyLocation(int tourId) {
		for (SpotMarker marker : markerList) {
			iImageMapSpot sp = marker.spot;
			if (TourDataTool.getTourDataId(sp.getSpottype(), sp.getSpotid()) == tourId) {
				initMyLocation(sp.getPixel_x(), sp.getPixel_y(), true);
				return;
			}
		}
	}

	/** 开始播报后，一段时间没有操作就回到游客位置 */
	public void startMapTimer() {
		removeCallbacks(mapTimerTask);
		lastTouchTimer = System.currentTimeMillis();
		postDelayed(mapTimerTask, 500);
	}

	public void resetMapTimer() {
		if (!GlobalParam.getAppAutoPlay()) {
			resetMapTimer = 1000 * 1000;
		} else {
			resetMapTimer = 20 * 1000;
			lastTouchTimer = System.currentTimeMillis();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mapTimerTask);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnable) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
			resetMapTimer();
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	/** 整图显示在视图中间 */
	private void fitImage() {
		if (getWidth() == 0 || getHeight() == 0 || imageWidth == 0 || imageHeight == 0) {
			return;
		}
		minScale = Math.min((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
		matrix.setScale(minScale, minScale);
		applyMatrix();
	}

	private float getScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** 图片不小于视图时不留空边，小于视图时居中，然后交给 ImageView */
	private void applyMatrix() {
		rect.set(0, 0, imageWidth, imageHeight);
		matrix.mapRect(rect);
		float dx = 0, dy = 0;
		if (rect.width() <= getWidth()) {
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		matrix.postTranslate(dx, dy);

		drawMatrix.set(matrix);
		Drawable d = getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && imageWidth > 0) {
			drawMatrix.preScale((float) imageWidth / d.getIntrinsicWidth(), (float) imageHeight / d.getIntrinsicHeight());
		}
		setImageMatrix(drawMatrix);
		invalidate();
	}

	/** 点击位置上的参观点，标注图画在点的上方 */
	private iImageMapSpot getSpotAt(float x, float y) {
		float r = DensityUtil.dip2px(getContext(), 20);
		iImageMapSpot hit = null;
		float best = Float.MAX_VALUE;
		for (SpotMarker marker : markerList) {
			pt[0] = marker.spot.getPixel_x();
			pt[1] = marker.spot.getPixel_y();
			matrix.mapPoints(pt);
			if (Math.abs(x - pt[0]) <= r && y >= pt[1] - 2 * r && y <= pt[1] + r / 2) {
				float dist = Math.abs(x - pt[0]) + Math.abs(y - (pt[1] - r / 2));
				if (dist < best) {
					best = dist;
					hit = marker.spot;
				}
			}
		}
		return hit;
	}

	private Bitmap getBitmap(String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		Bitmap bitmap = bitmapCache.get(path);
		if (bitmap == null && new File(path).exists()) {
			bitmap = ImageTools.makeScaledBitmap(path);
			if (bitmap != null) {
				bitmapCache.put(path, bitmap);
			}
		}
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!isEnable) {
			return;
		}
		float r = DensityUtil.dip2px(getContext(), 6);

		// 推荐路线
		if (routeIdList != null && routeIdList.size() > 1) {
			Path path = new Path();
			boolean first = true;
			for (int tourId : routeIdList) {
				for (SpotMarker marker : markerList) {
					iImageMapSpot sp = marker.spot;
					if (TourDataTool.getTourDataId(sp.getSpottype(), sp.getSpotid()) == tourId) {
						pt[0] = sp.getPixel_x();
						pt[1] = sp.getPixel_y();
						matrix.mapPoints(pt);
						if (first) {
							path.moveTo(pt[0], pt[1]);
						} else {
							path.lineTo(pt[0], pt[1]);
						}
						first = false;
						break;
					}
				}
			}
			canvas.drawPath(path, routePaint);
		}

		// 参观点：标注图锚点(0.5,0.9)，名称图锚点(0.5,0.1)，同地图
		SpotMarker select = null;
		for (SpotMarker marker : markerList) {
			if (marker.spot.getSpotid() == selectSpotId && marker.spot.getSpottype() == selectSpotType) {
				select = marker;
				continue;
			}
			drawMarker(canvas, marker, getBitmap(marker.iconPath), r);
		}
		if (select != null) {
			Bitmap bitmap = getBitmap(select.selectPath);
			drawMarker(canvas, select, bitmap != null ? bitmap : getBitmap(select.iconPath), r);
		}

		// 游客位置
		if (myX >= 0 && myY >= 0) {
			pt[0] = myX;
			pt[1] = myY;
			matrix.mapPoints(pt);
			Bitmap bitmap = ImageUtil.getImageForAssets(MyApp.locationImg);
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, pt[0] - bitmap.getWidth() / 2f, pt[1] - bitmap.getHeight() / 2f, paint);
			} else {
				paint.setColor(Color.BLUE);
				canvas.drawCircle(pt[0], pt[1], r, paint);
			}
		}
	}

	private void drawMarker(Canvas canvas, SpotMarker marker, Bitmap icon, float r) {
		pt[0] = marker.spot.getPixel_x();
		pt[1] = marker.spot.getPixel_y();
		matrix.mapPoints(pt);
		if (icon == null) {
			icon = ImageUtil.getImageForAssets(MyApp.jdImg);
		}
		if (icon != null) {
			canvas.drawBitmap(icon, pt[0] - icon.getWidth() / 2f, pt[1] - icon.getHeight() * 0.9f, paint);
		} else {
			paint.setColor(Color.RED);
			canvas.drawCircle(pt[0], pt[1], r, paint);
		}
		Bitmap label = getBitmap(marker.labelPath);
		if (label != null) {
			canvas.drawBitmap(label, pt[0] - label.getWidth() / 2f, pt[1] - label.getHeight() * 0.1f, paint);
		}
	}
}

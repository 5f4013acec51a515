// Stand-in for the AMap 3D map SDK (com.amap.api.maps.AMap; its renderer needs the SDK's native engine): keeps the
// map's markers, lines, circles, camera and UI settings as plain objects and calls the app's listeners.
// - A camera animation ends after its duration on the main looper: the camera takes the new position, the camera
//   listener hears onCameraChange and onCameraChangeFinish, then the animation's callback onFinish; a newer
//   animation cancels the running one (onCancel). The zoom level stays within 3..20.
// - The map counts as loaded once its view has a size; the loaded listener is then called (also when it is set later).
// - A tap on the map view goes to the touch listener, then clicks the topmost visible marker within 24 dp of the tap
//   (marker click listener; if none or it returns false, the marker's info window opens), or else the map (the open
//   info window closes and the map click listener hears the tapped LatLng).
// - An info window is the view the InfoWindowAdapter gives (getInfoWindow, else getInfoContents, else the marker's
//   title in a TextView), added to the map view above the marker; a click on it goes to the info window listener.
package com.amap.api.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {

	public static final int MAP_TYPE_NORMAL = 1;

	private static final float MIN_ZOOM = 3;
	private static final float MAX_ZOOM = 20;
	private static final long DEFAULT_ANIMATION_MS = 250;
	/** a marker is taken as this big: it is tapped within half of it and its info window opens this far above it */
	private static final float MARKER_SIZE_DP = 48;

	private final ViewGroup view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final List<Circle> circles = new ArrayList<Circle>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
	private int mapType = MAP_TYPE_NORMAL;
	private boolean loaded;
	private Runnable animation;
	private CancelableCallback animationCallback;
	private Marker infoWindowMarker;
	private View infoWindow;
	private float downX;
	private float downY;

	private OnMapLoadedListener mapLoadedListener;
	private OnCameraChangeListener cameraChangeListener;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;
	private OnMapTouchListener mapTouchListener;
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener infoWindowClickListener;

	private final Runnable reportLoaded = new Runnable() {
		@Override
		public void run() {
			if (mapLoadedListener != null) {
				mapLoadedListener.onMapLoaded();
			}
		}
	};

	AMap(ViewGroup view) {
		this.view = view;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public Projection getProjection() {
		DisplayMetrics metrics = view.getResources().getDisplayMetrics();
		int width = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
		int height = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
		return new Projection(cameraPosition.target, cameraPosition.zoom, width, height, metrics.density);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker(this, markers, options);
	}

	public Polyline addPolyline(PolylineOptions options) {
		return new Polyline(polylines, options);
	}

	public Circle addCircle(CircleOptions options) {
		return new Circle(circles, options);
	}

	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		animateCamera(update, DEFAULT_ANIMATION_MS, callback);
	}

	public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
		if (animation != null) {
			handler.removeCallbacks(animation);
			CancelableCallback cancelled = animationCallback;
			animation = null;
			animationCallback = null;
			if (cancelled != null) {
				cancelled.onCancel();
			}
		}
		final CameraPosition target = update.apply(cameraPosition);
		animationCallback = callback;
		animation = new Runnable() {
			@Override
			public void run() {
				CancelableCallback finished = animationCallback;
				animation = null;
				animationCallback = null;
				cameraPosition = new CameraPosition(target.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, target.zoom)),
						target.tilt, target.bearing);
				placeInfoWindow();
				if (cameraChangeListener != null) {
					cameraChangeListener.onCameraChange(cameraPosition);
					cameraChangeListener.onCameraChangeFinish(cameraPosition);
				}
				if (finished != null) {
					finished.onFinish();
				}
			}
		};
		handler.postDelayed(animation, durationMs);
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		mapLoadedListener = listener;
		if (loaded) {
			handler.post(reportLoaded);
		}
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		mapTouchListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	/** called by Marker.showInfoWindow */
	public void showInfoWindow(final Marker marker) {
		hideInfoWindow(infoWindowMarker);
		View window = null;
		if (infoWindowAdapter != null) {
			window = infoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				window = infoWindowAdapter.getInfoContents(marker);
			}
		}
		if (window == null && marker.getTitle() != null) {
			TextView title = new TextView(view.getContext());
			title.setText(marker.getTitle());
			window = title;
		}
		if (window == null) {
			return;
		}
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindowClickListener != null) {
					infoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		infoWindowMarker = marker;
		infoWindow = window;
		view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		placeInfoWindow();
	}

	/** called by Marker.hideInfoWindow */
	public void hideInfoWindow(Marker marker) {
		if (marker != null && marker == infoWindowMarker) {
			view.removeView(infoWindow);
			infoWindow = null;
			infoWindowMarker = null;
		}
	}

	private void placeInfoWindow() {
		if (infoWindow == null) {
			return;
		}
		Point point = getProjection().toScreenLocation(infoWindowMarker.getPosition());
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		infoWindow.measure(unspecified, unspecified);
		infoWindow.setTranslationX(point.x - infoWindow.getMeasuredWidth() / 2f);
		infoWindow.setTranslationY(point.y - MARKER_SIZE_DP * view.getResources().getDisplayMetrics().density
				- infoWindow.getMeasuredHeight());
	}

	/** MapView: its size is known */
	void onViewSized() {
		if (!loaded) {
			loaded = true;
			handler.post(reportLoaded);
		}
	}

	/** MapView: a touch on the map view */
	boolean onTouch(MotionEvent event) {
		if (mapTouchListener != null) {
			mapTouchListener.onTouch(event);
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP && Math.hypot(event.getX() - downX,
				event.getY() - downY) < ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
			tap(event.getX(), event.getY());
		}
		return true;
	}

	private void tap(float x, float y) {
		Projection projection = getProjection();
		float radius = MARKER_SIZE_DP / 2 * view.getResources().getDisplayMetrics().density;
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			Point point = projection.toScreenLocation(marker.getPosition());
			if (marker.isVisible() && Math.hypot(point.x - x, point.y - y) <= radius) {
				if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
					marker.showInfoWindow();
				}
				return;
			}
		}
		hideInfoWindow(infoWindowMarker);
		if (mapClickListener != null) {
			mapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
		}
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}
}

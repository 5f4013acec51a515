package com.alnora.gzhgspb.spotrectification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alnora.gzhgspb.Device;
import com.alnora.gzhgspb.NewGuidMapActivity_SdkMapNew;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.pictureselector.PictureSelectActivity;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.total.DetailActivity;
import com.alnora.gzhgspb.total.widget.DialogPlus;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import server.ContentServer;

/**
 * A visitor on the guide map taps a spot, taps "calibrate", picks "the spot's information is wrong", writes what is
 * wrong and submits: the report reaches the content server, and so does a second one on the same day, and a photo
 * sent for "the spot's picture is wrong".
 */
@RunWith(RobolectricTestRunner.class)
public class SpotCorrectionTest {

	/** the Huangguoshu scenic area and its waterfall spot (stubs/server/data/catalog.json) */
	private static final double LAT = 25.9917, LNG = 105.6678;
	private static final double SPOT_LAT = 25.992, SPOT_LNG = 105.666;

	@Test
	public void aCorrectionFromTheMapsCalibrateDialogReachesTheServer() throws Exception {
		ContentServer server = Device.start();
		// the scenic area's page as the home page opens it, and its "enter the guide" button
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
		intent.putExtra("id", 5201);
		intent.putExtra("type", 2);
		intent.putExtra("name", "黄果树瀑布景区");
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		View enter = detail.findViewById(R.id.btn_enter_guide);
		assertTrue(Device.until(30000, () -> {
			Device.feed(LAT, LNG);
			return enter.isShown();
		}));
		Device.tap(enter);
		// the notices before the guide (trial, simulator) are answered "go on"
		assertTrue("the guide map did not start", Device.until(20000, () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			View goOn = dialog instanceof DialogPlus && dialog.isShowing() ? ((DialogPlus) dialog).getPositiveButton() : null;
			if (goOn != null && goOn.isShown() && goOn.getWidth() > 0) {
				Device.tap(goOn);
			}
			Device.feed(LAT, LNG);
			return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
		}));
		NewGuidMapActivity_SdkMapNew map = Device.next(NewGuidMapActivity_SdkMapNew.class, 5000);
		// the map settles on where the visitor is
		Device.until(6000, () -> {
			Device.feed(LAT, LNG);
			return false;
		});
		// the visitor zooms in on the waterfall (a pinch; the map stand-in has no gestures) and taps its marker
		MapView mapView = find(map.getWindow().getDecorView());
		GeoCoordinate onMap = GeoCoordinate.autoConvertCoord(SPOT_LAT, SPOT_LNG);
		LatLng spot = new LatLng(onMap.getLatitude(), onMap.getLongitude());
		mapView.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(spot, 18), null);
		Device.run(1500);
		Point at = mapView.getMap().getProjection().toScreenLocation(spot);
		File uploads = new File(server.state.dir, "uploads");
		// two reports on the same day, each the same way: the marker, calibrate, "the spot's information is wrong"
		for (String text : new String[] {"大瀑布的高度写错了", "大瀑布的开放时间写错了"}) {
			tap(mapView, at.x, at.y);
			Device.run(1500);
			Device.tap(map.findViewById(R.id.btn_calib));
			Device.tap(inDialog(R.id.ll_spot_info));
			SpotOtherErrorActivity report = Device.next(SpotOtherErrorActivity.class, 3000);
			((EditText) report.findViewById(R.id.et_text)).setText(text);
			((EditText) report.findViewById(R.id.et_nickname)).setText("小王");
			Device.tap(report.getActionBar().getCustomView().findViewById(R.id.btn_submit));
			assertTrue("the report did not reach the server: " + text, Device.until(20000, () -> holds(uploads, text)));
			// the screen closes once the app has the server's answer
			assertTrue(Device.until(5000, report::isFinishing));
		}
		assertTrue(holds(uploads, "大瀑布的高度写错了"));

		// "the spot's picture is wrong", with a photo from the album: the report's image list is JSON the server can read
		Device.photos("IMG_falls.jpg");
		tap(mapView, at.x, at.y);
		Device.run(1500);
		Device.tap(map.findViewById(R.id.btn_calib));
		Device.tap(inDialog(R.id.ll_spot_pic));
		SpotImageErrorActivity pictures = Device.next(SpotImageErrorActivity.class, 3000);
		Device.tap(inDialog(R.id.ll_album));
		PictureSelectActivity picker = Device.next(PictureSelectActivity.class, 5000);
		RecyclerView grid = (RecyclerView) picker.findViewById(R.id.recyclerView);
		assertTrue(Device.until(5000, () -> grid.getChildCount() == 1));
		Device.tap(grid.getChildAt(0).findViewById(R.id.view));
		Device.tap(Device.action(picker.findViewById(R.id.toolbar), picker.getString(R.string.finish), 0));
		assertTrue(Device.until(3000, picker::isFinishing));
		shadowOf(pictures).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		((EditText) pictures.findViewById(R.id.et_nickname)).setText("小王");
		Device.tap(pictures.getActionBar().getCustomView().findViewById(R.id.btn_submit));
		assertTrue("the picture report did not reach the server",
				Device.until(20000, () -> fileNamed(uploads, "imageinfo.txt") != null));
		assertEquals("小王", new JSONObject(read(fileNamed(uploads, "imageinfo.txt"))).getString("authorname"));
	}

	/** a file of that name under folder, or null */
	private static Path fileNamed(File folder, String name) throws Exception {
		try (Stream<Path> files = Files.walk(folder.toPath())) {
			return files.filter(f -> f.getFileName().toString().equals(name)).findFirst().orElse(null);
		}
	}

	/** the view of id in a shown dialog */
	private static View inDialog(int id) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			View view = dialog.isShowing() ? dialog.findViewById(id) : null;
			if (view != null) {
				return view;
			}
		}
		throw new AssertionError("no dialog shows " + id);
	}

	private static MapView find(View view) {
		if (view instanceof MapView) {
			return (MapView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			MapView found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** a finger's tap at x, y of the view */
	private static void tap(View view, float x, float y) {
		assertTrue("not on the shown view: " + view, view.isShown() && x >= 0 && x < view.getWidth() && y >= 0
				&& y < view.getHeight());
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** a spot report (noteinfo.txt) under folder that holds text */
	private static boolean holds(File folder, String text) throws Exception {
		if (!folder.isDirectory()) {
			return false;
		}
		try (Stream<Path> files = Files.walk(folder.toPath())) {
			return files.filter(f -> f.getFileName().toString().equals("noteinfo.txt"))
					.anyMatch(f -> read(f).contains(text));
		}
	}

	private static String read(Path file) {
		try {
			return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}
}

package com.alnora.gzhgspb;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.service.LocalContentServer;
import com.alnora.gzhgspb.total.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import server.ContentServer;

/**
 * The device the tests run the app on: the content-server stand-in on localhost with the app pointed at it
 * (/sdcard/config.txt) and serving as the http proxy for other hosts, the permissions a user grants, location fixes
 * fed to the platform LocationManager, and the device's clock, stepped so that the main looper runs what is due
 * while background work gets real time.
 */
public class Device {

	/** one step of the device's clock */
	public static final long STEP_MS = 100;

	/** brings the content server up, points the app and the http proxy at it, grants the permissions, turns location on */
	public static ContentServer start() throws Exception {
		// one storage for the whole run: the app keeps its paths (DefinitionAdv) from the first start in this JVM
		File storage = new File(DefinitionAdv.SD_PATH);
		storage.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		ContentServer server = LocalContentServer.start();
		writeConfig("address=" + server.getBaseUrl() + "\n");
		// plain-http requests to other hosts (AMap's web API, WeatherUtil) go to the stand-in as the JVM's proxy;
		// the default http.nonProxyHosts keeps localhost direct
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		LocationManager locationManager = locationManager();
		shadowOf(locationManager).setLocationEnabled(true);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		return server;
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** the device's position, as its receivers report it at this moment */
	public static void feed(double lat, double lng) {
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			Location fix = new Location(provider);
			fix.setLatitude(lat);
			fix.setLongitude(lng);
			fix.setAccuracy(20);
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(locationManager()).simulateLocation(fix);
		}
	}

	/** lets ms of the device's time pass */
	public static void run(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += STEP_MS) {
			step();
		}
	}

	private static void step() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
		Thread.sleep(STEP_MS);
	}

	/** runs the device until done answers true, at most ms; false if it never did */
	public static boolean until(long ms, Callable<Boolean> done) throws Exception {
		for (long t = 0; t < ms; t += STEP_MS) {
			if (done.call()) {
				return true;
			}
			step();
		}
		return done.call();
	}

	/** the activity the app has started since the last call, started as the system would, or null */
	public static Activity next() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** the activity of type that the app started, after at most ms of the device's time */
	public static <T extends Activity> T next(Class<T> type, long ms) throws Exception {
		final Activity[] started = new Activity[1];
		until(ms, () -> (started[0] = next()) != null && type.isInstance(started[0]));
		assertNotNull("the app did not start " + type.getSimpleName(), started[0]);
		assertTrue("the app started " + started[0].getClass().getSimpleName(), type.isInstance(started[0]));
		return type.cast(started[0]);
	}

	/** the app started from the launcher, as a user does, at lat, lng: its home screen once it shows */
	public static MainActivity home(double lat, double lng) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(ModeSelectActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		// the splash, then the home, while the device reports its position
		final Activity[] home = new Activity[1];
		assertTrue("the start did not reach the home", until(30000, () -> {
			feed(lat, lng);
			return (home[0] = next()) instanceof MainActivity;
		}));
		services();
		return (MainActivity) home[0];
	}

	/** taps the home's tab titled title; the view of its page (a fragment of type) */
	public static View tab(MainActivity home, String title, Class<? extends Fragment> type) throws Exception {
		tapText(home.findViewById(R.id.tabLayout), title, 5000);
		for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return fragment.getView();
			}
		}
		throw new AssertionError("no page " + type.getSimpleName());
	}

	/** the services the app has started since the last call, started as the system does */
	public static void services() throws Exception {
		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class),
					started).create().startCommand(0, 1);
		}
	}

	/** the shown TextView under root that reads text, or null */
	public static View find(View root, String text) {
		if (!root.isShown()) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** taps the card of a place (its picture's tap area, tagged topView) that shows text under root, within ms */
	public static void tapCard(View root, String text, long ms) throws Exception {
		assertTrue("no card shows " + text, until(ms, () -> find(root, text) != null));
		View item = find(root, text);
		while (item.findViewWithTag("topView") == null) {
			item = (View) item.getParent();
		}
		tap(item.findViewWithTag("topView"));
	}

	/** the action button labelled label on toolbar, once it shows, within ms */
	public static View action(View toolbar, String label, long ms) throws Exception {
		final ArrayList<View> found = new ArrayList<View>();
		assertTrue("no action " + label, until(ms, () -> {
			found.clear();
			toolbar.findViewsWithText(found, label, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
			return found.size() == 1 && found.get(0).isShown();
		}));
		return found.get(0);
	}

	/** the device on a connected WiFi network */
	public static void onWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/** photos taken with the camera (DCIM/Camera/name), the only ones in the device's media store */
	public static File[] photos(String... names) throws Exception {
		File[] files = new File[names.length];
		for (int i = 0; i < names.length; i++) {
			files[i] = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + names[i]);
			files[i].getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(files[i])) {
				Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		Photos.taken = files;
		Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
		return files;
	}

	/** the device's media store: the photos taken */
	public static class Photos extends ContentProvider {

		private static File[] taken = new File[0];

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			for (File photo : taken) {
				cursor.addRow(new Object[] {photo.getAbsolutePath()});
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** taps what shows text under root (its nearest clickable view), once it shows, within ms */
	public static void tapText(View root, String text, long ms) throws Exception {
		assertTrue("nothing shows " + text, until(ms, () -> find(root, text) != null));
		View view = find(root, text);
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		tap(view);
	}

	/** taps what reads label in the dialog shown, once one shows it, within 10 s */
	public static void tapInDialog(String label) throws Exception {
		final Dialog[] shown = new Dialog[1];
		assertTrue("no dialog shows " + label, until(10000, () -> {
			shown[0] = ShadowDialog.getLatestDialog();
			return shown[0] != null && shown[0].isShowing() && find(shown[0].getWindow().getDecorView(), label) != null;
		}));
		tapText(shown[0].getWindow().getDecorView(), label, 0);
	}

	/** taps a view as a finger does: it must be shown and have a size */
	public static void tap(View view) {
		assertTrue("not shown: " + view, view.isShown());
		assertTrue("no size: " + view, view.getWidth() > 0 && view.getHeight() > 0);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the texts of the shown TextViews under root */
	public static List<String> texts(View root) {
		return texts(root, new HashSet<View>());
	}

	/** the texts of the shown TextViews under root, leaving out the subtrees in skip */
	public static List<String> texts(View root, Set<View> skip) {
		List<String> texts = new ArrayList<String>();
		collect(root, skip, texts);
		return texts;
	}

	private static void collect(View view, Set<View> skip, List<String> texts) {
		if (!view.isShown() || skip.contains(view)) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), skip, texts);
			}
		}
	}

	/** /sdcard/config.txt, read by DefinitionAdv.initTestParameter when the app starts */
	public static void writeConfig(String content) throws Exception {
		File config = new File(Environment.getExternalStorageDirectory(), "config.txt");
		config.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(config);
		try {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
	}
}

package com.alnora.gzhgspb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.alnora.gzhgspb.newmodule.NewModuleCityActivity;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.total.MainActivity;
import com.alnora.gzhgspb.total.QAActivity;
import com.alnora.gzhgspb.total.fragment.MainFragment;
import com.alnora.gzhgspb.total.fragment.RouteMainFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import server.Catalog;
import server.ContentServer;

/**
 * The app's start, as a person sees it: the content-server stand-in comes up on localhost, the app is pointed at it
 * through /sdcard/config.txt, the launcher activity starts, and every screen the app opens after it is started in
 * turn. Each screen is printed (its name and the texts it shows). Run: mvn -B test -Dtest=StartTour
 * A single-destination product (mvn -B test -Psingle [-Dproduct=route] -Dtest=StartTour) starts with no network and
 * no server: its home is filled from the zips it bundles.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTour {

	/** at most this many steps on one screen (60 s) */
	private static final int MAX_STEPS = 600;
	/** at most this many screens */
	private static final int MAX_SCREENS = 8;

	/** the place the device reports: the Huangguoshu waterfall */
	private static final double LAT = 25.9917;
	private static final double LNG = 105.6678;

	private final List<String> screens = new ArrayList<String>();
	private List<String> shownOnHome = new ArrayList<String>();
	private Activity homeActivity;

	@Test
	public void theStartReachesTheHomeScreenFilledFromTheCatalogue() throws Exception {
		File data = new File(ContentServer.DEFAULT_DATA_DIR);
		ContentServer server = Device.start();
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Content server stand-in: " + server.getBaseUrl());
		Set<String> scenes = catalogueNames(data, 2);
		Set<String> cities = catalogueNames(data, 0);
		Set<String> names = new LinkedHashSet<String>(scenes);
		names.addAll(cities);
		boolean single = GlobalParam.getCurrentAppType() == GlobalParam.App_Type_Single_Mode;
		if (single) {
			server.stop();
			noNetwork();
			names = catalogueNames(data, 3);
		}
		// the launcher activity of the manifest, as the home screen of the device starts it
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(ModeSelectActivity.class.getName(), next.getComponent().getClassName());
		for (int i = 0; i < MAX_SCREENS && next != null; i++) {
			next = runScreen(next, names);
		}

		System.out.println("Screens: " + screens);
		assertTrue("the start reaches the home screen: " + screens,
				screens.contains(MainActivity.class.getName()));
		if (single) {
			singleProductHome(data);
			return;
		}
		assertTrue("the home page shows a scenic area of the catalogue " + scenes + ": " + shownOnHome,
				containsAny(shownOnHome, scenes));
		assertTrue("the home page shows a city of the catalogue " + cities + ": " + shownOnHome,
				containsAny(shownOnHome, cities));
		// the month's cities, the voices and spots of the city the device is in, and its weather
		List<String> season = new ArrayList<String>();
		for (Catalog.Obj city : server.catalog.monthCities(Calendar.getInstance().get(Calendar.MONTH) + 1)) {
			season.add(city.name());
		}
		List<String> seasonOnHome = Device.texts(homeActivity.findViewById(R.id.rv_season));
		assertTrue("the home page shows the month's cities " + season + ": " + seasonOnHome,
				!season.isEmpty() && season.equals(seasonOnHome));
		Catalog.Obj here = server.catalog.city(LAT, LNG);
		String voices = app.getString(R.string.audio_count, server.catalog.audioCount(here));
		int spots = 0;
		for (Catalog.Obj o : server.catalog.subtree(here)) {
			spots += o.type == 3 ? 1 : 0;
		}
		String spotCount = app.getString(R.string.spot_count2, spots);
		String weather = here.name() + ", " + here.n("temperature", 0) + "\u2103, " + here.s("weather");
		assertTrue(voices + ", " + spotCount + ", " + weather + ": " + shownOnHome,
				shownOnHome.contains(voices) && shownOnHome.contains(spotCount) && shownOnHome.contains(weather));
	}

	/** a scenic-area product's home shows it and its spots with a voice; a route product's home opens its screens */
	private void singleProductHome(File data) throws Exception {
		int type = GlobalParam.getInstance().getAppMainSceneType();
		if (type == 13) {
			routeButtonsOpenTheirScreens();
			return;
		}
		Set<String> own = productNames(data, type, GlobalParam.getInstance().getAppMainSceneId());
		assertTrue("the home page shows the product and its spots with a voice " + own + ": " + shownOnHome,
				shownOnHome.containsAll(own));
	}

	/** the route product's home (RouteMainFragment): each button opens its screen, which is printed */
	private void routeButtonsOpenTheirScreens() throws Exception {
		View home = routeHome(homeActivity);
		assertTrue("the home is the route's: " + fragmentsOf(homeActivity), home != null);
		int[] buttons = {R.id.iv_youji, R.id.iv_audiodown, R.id.iv_autotour, R.id.iv_simulator, R.id.iv_qaalone};
		Class<?>[] opens = {ShowFootListV2.class, NewModuleCityActivity.class, NewGuidMapActivity_SdkMapNew.class,
				NewGuidMapActivity_SdkMapNew.class, QAActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			Device.tap(home.findViewById(buttons[i]));
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				// the simulator first asks which end of the route to start from
				StringBuilder sb = new StringBuilder("  [dialog]\n");
				append(sb, "    ", Device.texts(dialog.getWindow().getDecorView()));
				System.out.print(sb);
				Device.tap(dialog.findViewById(R.id.btn_positive));
			}
			Activity opened = Device.next(opens[i].asSubclass(Activity.class), 10 * Device.STEP_MS);
			screens.add(opened.getClass().getName());
			Device.run(20 * Device.STEP_MS);
			printScreen(opened);
			opened.finish();
		}
		System.out.println("Screens: " + screens);
	}

	/** the view of the route product's home, or null */
	private static View routeHome(Activity activity) {
		for (Fragment fragment : fragmentsOf(activity)) {
			if (fragment instanceof RouteMainFragment) {
				return fragment.getView();
			}
		}
		return null;
	}

	/** the device's network off: wifi and mobile disconnected */
	private static void noNetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
	}

	/**
	 * Starts the activity of intent, runs the device until it starts another one (returned) or, on the home
	 * screen, until its lists show the catalogue; then prints what the screen shows.
	 */
	private Intent runScreen(Intent intent, Set<String> names) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		screens.add(type.getName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		boolean home = type == MainActivity.class;
		Intent started = null;
		for (int step = 0; step < MAX_STEPS && started == null; step++) {
			Device.feed(LAT, LNG);
			Device.run(Device.STEP_MS);
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (home && (containsAny(homeTexts(activity), names) || routeHome(activity) != null)) {
				// a few more steps for the pictures and the other lists that come after the first one
				Device.run(20 * Device.STEP_MS);
				break;
			}
		}
		printScreen(activity);
		if (home) {
			shownOnHome = homeTexts(activity);
			homeActivity = activity;
		}
		return started;
	}

	/** the screen's name, its own texts, then the texts of each fragment it holds (a tab, a page) */
	private static void printScreen(Activity activity) {
		StringBuilder sb = new StringBuilder();
		sb.append("\n=== ").append(activity.getClass().getName())
				.append(activity.isFinishing() ? " (finished)" : "").append(" ===\n");
		List<Fragment> fragments = fragmentsOf(activity);
		Set<View> fragmentViews = new HashSet<View>();
		for (Fragment fragment : fragments) {
			fragmentViews.add(fragment.getView());
		}
		append(sb, "  ", Device.texts(activity.getWindow().getDecorView(), fragmentViews));
		for (Fragment fragment : fragments) {
			sb.append("  [").append(fragment.getClass().getSimpleName()).append("]\n");
			append(sb, "    ", Device.texts(fragment.getView()));
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
			sb.append("  [dialog]\n");
			append(sb, "    ", Device.texts(dialog.getWindow().getDecorView()));
		}
		System.out.print(sb);
	}

	private static void append(StringBuilder sb, String indent, List<String> texts) {
		for (String text : texts) {
			sb.append(indent).append(text.replace('\n', ' ')).append('\n');
		}
	}

	/** the fragments of the activity that have a view */
	private static List<Fragment> fragmentsOf(Activity activity) {
		List<Fragment> fragments = new ArrayList<Fragment>();
		if (activity instanceof FragmentActivity) {
			List<Fragment> all = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
			if (all != null) {
				for (Fragment fragment : all) {
					if (fragment != null && fragment.getView() != null) {
						fragments.add(fragment);
					}
				}
			}
		}
		return fragments;
	}

	/** the texts shown on the home page (MainFragment) */
	private static List<String> homeTexts(Activity activity) {
		for (Fragment fragment : fragmentsOf(activity)) {
			if (fragment instanceof MainFragment) {
				return Device.texts(fragment.getView());
			}
		}
		return new ArrayList<String>();
	}

	private static boolean containsAny(List<String> texts, Set<String> names) {
		for (String name : names) {
			if (texts.contains(name)) {
				return true;
			}
		}
		return false;
	}

	/** the product's name and the names of its spots that have a voice, from the catalogue */
	private static Set<String> productNames(File data, int type, int id) throws Exception {
		String raw = new String(Files.readAllBytes(new File(data, "catalog.json").toPath()), StandardCharsets.UTF_8);
		JSONArray objects = new JSONObject(raw).getJSONArray("objects");
		Set<String> names = new LinkedHashSet<String>();
		for (int i = 0; i < objects.length(); i++) {
			JSONObject object = objects.getJSONObject(i);
			JSONArray parent = object.optJSONArray("parent");
			if (object.getInt("type") == type && object.getInt("id") == id || object.getInt("type") == 3
					&& object.has("audio") && parent.getInt(0) == type && parent.getInt(1) == id) {
				names.add(object.getString("name"));
			}
		}
		assertTrue(names.size() > 1);
		return names;
	}

	/** names of the catalogue's objects of one type (0 city, 2 scenic area, 3 spot) */
	private static Set<String> catalogueNames(File data, int type) throws Exception {
		String raw = new String(Files.readAllBytes(new File(data, "catalog.json").toPath()), StandardCharsets.UTF_8);
		JSONArray objects = new JSONObject(raw).getJSONArray("objects");
		Set<String> names = new LinkedHashSet<String>();
		for (int i = 0; i < objects.length(); i++) {
			JSONObject object = objects.getJSONObject(i);
			if (object.getInt("type") == type) {
				names.add(object.getString("name"));
			}
		}
		assertTrue(names.size() > 0);
		return names;
	}
}

package com.alnora.gzhgspb.total.download;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnora.gzhgspb.Device;
import com.alnora.gzhgspb.ModeSelectActivity;
import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.newmodule.NewModuleCityActivity;
import com.alnora.gzhgspb.total.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * A download from the true-voice list: the scenic area's package (its city's, 安顺) is queued to DownloadService,
 * downloaded, unzipped into the app's folder and recorded in the download table.
 */
@RunWith(RobolectricTestRunner.class)
public class TrueVoiceDownloadTest {

	private static final double LAT = 25.9920;
	private static final double LNG = 105.6660;

	@Test
	public void aScenicAreaOfTheTrueVoiceListIsDownloaded() throws Exception {
		Device.start();
		// the app's folder on the device's storage, as the app's start makes it: the app's static paths
		// (DefinitionAdv) keep the storage of the first test run in this JVM, DownloadService takes the current one
		new File(MyApp.getInstance().getStorageAudioTourPathString()).mkdirs();
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(ModeSelectActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		// the splash, then the home, while the device reports its position
		final Activity[] home = new Activity[1];
		assertTrue(Device.until(30000, () -> {
			Device.feed(LAT, LNG);
			return (home[0] = Device.next()) instanceof MainActivity;
		}));
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			// the services the start started (DownloadService), as the system starts them
			Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class),
					started).create().startCommand(0, 1);
		}
		// the home's true-voice card: the city, then its scenic area
		final View voice = home[0].findViewById(R.id.cv_voice);
		assertTrue(Device.until(30000, () -> text(voice, "安顺") != null));
		Device.tap(clickable(text(voice, "安顺")));
		final NewModuleCityActivity city = Device.next(NewModuleCityActivity.class, 5000);
		assertTrue(Device.until(10000, () -> text(city.getWindow().getDecorView(), "安顺-黄果树瀑布景区") != null));
		View item = text(city.getWindow().getDecorView(), "安顺-黄果树瀑布景区");
		while (item.findViewById(R.id.view_press) == null) {
			item = (View) item.getParent();
		}
		Device.tap(item.findViewById(R.id.view_press));
		final NewModuleCityActivity scene = Device.next(NewModuleCityActivity.class, 5000);

		// the toolbar's download action; not on wifi, the visitor agrees to use mobile data
		final ArrayList<View> download = new ArrayList<View>();
		assertTrue(Device.until(10000, () -> {
			scene.findViewById(R.id.toolbar).findViewsWithText(download, scene.getString(R.string.menu_download),
					View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
			return download.size() > 0 && download.get(0).isShown();
		}));
		Device.tap(download.get(0));
		final View[] agree = new View[1];
		assertTrue(Device.until(10000, () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog != null && dialog.isShowing()
					&& (agree[0] = text(dialog.getWindow().getDecorView(), scene.getString(R.string.txt_confirm_richman))) != null;
		}));
		Device.tap(clickable(agree[0]));
		Device.next(DownloadActivity.class, 5000);

		assertTrue("the download table does not record 安顺 as downloaded", Device.until(30000, () ->
				DownloadService.isThisItemDownload(2602, 0, DownloadService.DOWNLOAD_TYPE_DATA)
						== DownloadService.DATABASE_STATUS_SUCCESS));
		// unzipped: the spots of the scenic area, which nothing before the download fetched
		File spot = new File(MyApp.getInstance().getStorageAudioTourPathString(), "p/30003/index.xml");
		assertTrue(spot + " is missing", spot.isFile());
	}

	private static View clickable(View view) {
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** the shown TextView under root that reads text, or null */
	private static View text(View root, String text) {
		if (!root.isShown()) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = text(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}

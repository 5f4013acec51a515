package com.alnora.gzhgspb.floatwindow;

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
import com.alnora.gzhgspb.NewGuidMapActivity_SdkMapNew;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.total.DetailActivity;
import com.alnora.gzhgspb.total.MainActivity;
import com.alnora.gzhgspb.tts.TtsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The guide's core job: the visitor enters the guide of a scenic area, and standing at one of its spots, the app plays
 * that spot (FloatWindowService finds it in the fence, TourGuider composes it, TtsService plays it).
 */
@RunWith(RobolectricTestRunner.class)
public class GuideAutoPlayTest {

	/** the spot 黄果树大瀑布 of the catalogue */
	private static final double LAT = 25.9920;
	private static final double LNG = 105.6660;

	@Test
	public void standingAtASpotPlaysIt() throws Exception {
		Device.start();
		// the device's player plays any audio file, for 1.5 s
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
		Device.feed(LAT, LNG);
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(ModeSelectActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		// the splash, then the home, while the device reports its position
		final Activity[] home = new Activity[1];
		assertTrue(Device.until(30000, () -> {
			Device.feed(LAT, LNG);
			return (home[0] = Device.next()) instanceof MainActivity;
		}));
		assertTrue(Device.until(30000, () -> text(home[0].getWindow().getDecorView(), "黄果树瀑布景区") != null));
		View item = text(home[0].getWindow().getDecorView(), "黄果树瀑布景区");
		while (item.findViewWithTag("topView") == null) {
			item = (View) item.getParent();
		}
		Device.tap(item.findViewWithTag("topView"));

		DetailActivity detail = Device.next(DetailActivity.class, 5000);
		Device.tap(detail.findViewById(R.id.btn_enter_guide));
		// the trial's dialogs: the guide itself (not the simulator), then on with the trial
		tapInDialog("进入导游");
		tapInDialog("继续导游");
		NewGuidMapActivity_SdkMapNew map = Device.next(NewGuidMapActivity_SdkMapNew.class, 5000);
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			// the services the guide started (FloatWindowService), as the system starts them
			Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class),
					started).create().startCommand(0, 1);
		}
		// auto-play is off in the trial: the visitor turns it on, declining the offer to buy
		ViewGroup autoPlay = (ViewGroup) map.findViewById(R.id.popview_autoplay);
		Device.tap(autoPlay.getChildAt(autoPlay.getChildCount() - 1));
		tapInDialog("取消");
		Device.tap(autoPlay.findViewWithTag(R.drawable.set_guide_autoplay_pause));

		assertTrue("standing at 黄果树大瀑布 did not play it", Device.until(60000, () -> {
			Device.feed(LAT, LNG);
			ITourData playing = TtsService.getInstance().getTourData();
			return playing != null && "黄果树大瀑布".equals(playing.getTourName()) && MyApp.isMediaPlaying();
		}));
	}

	/** taps the view reading label in the dialog shown, once it shows it */
	private static void tapInDialog(String label) throws Exception {
		final View[] view = new View[1];
		assertTrue("no dialog shows " + label, Device.until(10000, () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog != null && dialog.isShowing()
					&& (view[0] = text(dialog.getWindow().getDecorView(), label)) != null;
		}));
		View button = view[0];
		while (!button.isClickable()) {
			button = (View) button.getParent();
		}
		Device.tap(button);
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

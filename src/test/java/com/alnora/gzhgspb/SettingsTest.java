package com.alnora.gzhgspb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.total.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import server.ContentServer;

/**
 * The settings screen (导游设置) as the home's menu opens it: the narration engine a visitor picks is stored where
 * TtsService reads it; its feedback page sends each feedback to the content server; and it sends the corrections
 * saved on the phone when on WiFi.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static final double LAT = 25.9920, LNG = 105.6660;

	@Test
	public void theEngineAVisitorPicksIsStoredForTtsService() throws Exception {
		Device.start();
		AudioTourSetActivity settings = settings(Device.home(LAT, LNG));
		RadioButton online = (RadioButton) settings.findViewById(R.id.rb_xfonline);
		RadioButton trueVoice = (RadioButton) settings.findViewById(R.id.rb_tmdown);
		// no iFlytek engine and no recorded voices yet: iFlytek's online voice
		assertTrue(online.isChecked());
		// the visitor downloads the recorded voices (真人语音's 下载), on mobile data after the warning: they are chosen
		Device.tap(settings.findViewById(R.id.bt_tm));
		Device.tapInDialog(settings.getString(R.string.settext_down));
		assertTrue("the recorded voices were not downloaded and chosen", Device.until(60000, trueVoice::isChecked));
		assertEquals(ApkXFInstaller.TRUEVOICE, engine());
		Device.tapInDialog(settings.getString(R.string.dialogset_ok));
		// then taps the online voice, and the recorded voices again: each choice is stored, the other unchecked
		Device.tap(online);
		assertFalse(trueVoice.isChecked());
		assertEquals(ApkXFInstaller.XFONLINE, engine());
		Device.tap(trueVoice);
		assertFalse(online.isChecked());
		assertEquals(ApkXFInstaller.TRUEVOICE, engine());
	}

	/** the engine choice as TtsService reads it (TtsService.playProgress: 2 follows the recorded voices' player) */
	private static int engine() {
		return PreferencesUtils.getInt(RuntimeEnvironment.getApplication(), ApkXFInstaller.PlayModeKey);
	}

	@Test
	public void twoFeedbacksOfADayBothReachTheServer() throws Exception {
		ContentServer server = Device.start();
		AudioTourSetActivity settings = settings(Device.home(LAT, LNG));
		// two feedbacks on the same day (the app sends the day as their id), each from the settings' 意见反馈
		for (String text : new String[] {"导游词很好", "地图加载有点慢"}) {
			ShadowToast.reset();
			Device.tap(settings.findViewById(R.id.userback));
			UserBackActivity feedback = Device.next(UserBackActivity.class, 3000);
			((EditText) feedback.findViewById(R.id.ev_context)).setText(text);
			Device.tap(feedback.findViewById(R.id.send));
			assertTrue("the feedback was not sent: " + text, Device.until(10000, feedback::isFinishing));
			assertEquals(feedback.getString(R.string.thanksforback), ShadowToast.getTextOfLatestToast());
		}
		String kept = "";
		for (File f : new File(server.state.dir, "userback/" + settings.getPackageName()).listFiles()) {
			kept += new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		}
		assertTrue("the server does not keep both: " + kept, kept.contains("导游词很好") && kept.contains("地图加载有点慢"));
	}

	@Test
	public void correctionsSavedOnThePhoneAreSentOnWifi() throws Exception {
		ContentServer server = Device.start();
		MainActivity home = Device.home(LAT, LNG);
		// a correction saved on the phone where the report screens keep them (yhy_onsite, DefinitionAdv.setRoot); WiFi on
		File note = new File(DefinitionAdv.AUDIOTOUR_PATH + home.getPackageName() + "/yhy_onsite/30001/noteinfo.txt");
		note.getParentFile().mkdirs();
		Files.write(note.toPath(), "瀑布高度应为77.8米".getBytes(StandardCharsets.UTF_8));
		Device.onWifi();
		AudioTourSetActivity settings = settings(home);
		Device.tap(settings.findViewById(R.id.updatemyspot));
		// the zip is named after the device (its WiFi MAC, no IMEI here); the server keeps it under a safe name
		assertTrue("the corrections did not reach the server", Device.until(10000, () ->
				zipHolds(new File(server.state.dir, "useradd"), "02_00_00_00_00_00.zip", "瀑布高度应为77.8米")));
		// once the server has them, the phone clears them
		assertTrue(Device.until(3000, () -> !note.exists()));
	}

	/** a zip of that name under folder, holding text */
	private static boolean zipHolds(File folder, String name, String text) throws Exception {
		if (!folder.isDirectory()) {
			return false;
		}
		try (Stream<Path> files = Files.walk(folder.toPath())) {
			for (Path zip : (Iterable<Path>) files.filter(f -> f.getFileName().toString().equals(name))::iterator) {
				try (ZipFile z = new ZipFile(zip.toFile())) {
					for (ZipEntry e : Collections.list(z.entries())) {
						if (new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8).contains(text)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/** the home menu's 导游设置 */
	private static AudioTourSetActivity settings(MainActivity home) throws Exception {
		Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(home.getString(R.string.txt_guide_setting))) {
				home.onOptionsItemSelected(menu.getItem(i));
			}
		}
		return Device.next(AudioTourSetActivity.class, 3000);
	}
}

package com.alnora.gzhgspb.floatwindow;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.alnora.gzhgspb.Device;
import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.NewGuidMapActivity_SdkMapNew;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.total.DetailActivity;
import com.alnora.gzhgspb.total.MainActivity;
import com.alnora.gzhgspb.tts.TtsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
		MainActivity home = Device.home(LAT, LNG);
		Device.tapCard(home.getWindow().getDecorView(), "黄果树瀑布景区", 30000);

		DetailActivity detail = Device.next(DetailActivity.class, 5000);
		Device.tap(detail.findViewById(R.id.btn_enter_guide));
		// the trial's dialogs: the guide itself (not the simulator), then on with the trial
		Device.tapInDialog("进入导游");
		Device.tapInDialog("继续导游");
		NewGuidMapActivity_SdkMapNew map = Device.next(NewGuidMapActivity_SdkMapNew.class, 5000);
		Device.services();
		// auto-play is off in the trial: the visitor turns it on, declining the offer to buy
		ViewGroup autoPlay = (ViewGroup) map.findViewById(R.id.popview_autoplay);
		Device.tap(autoPlay.getChildAt(autoPlay.getChildCount() - 1));
		Device.tapInDialog("取消");
		Device.tap(autoPlay.findViewWithTag(R.drawable.set_guide_autoplay_pause));

		assertTrue("standing at 黄果树大瀑布 did not play it", Device.until(60000, () -> {
			Device.feed(LAT, LNG);
			ITourData playing = TtsService.getInstance().getTourData();
			return playing != null && "黄果树大瀑布".equals(playing.getTourName()) && MyApp.isMediaPlaying();
		}));
	}
}

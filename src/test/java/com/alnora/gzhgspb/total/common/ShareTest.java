package com.alnora.gzhgspb.total.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alnora.gzhgspb.Device;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.ShowFootListV2;
import com.alnora.gzhgspb.ShowFootPrint_SdkMap;
import com.alnora.gzhgspb.pictureselector.PictureSelectActivity;
import com.alnora.gzhgspb.service.NetWorkTools;
import com.alnora.gzhgspb.total.DetailActivity;
import com.alnora.gzhgspb.total.MainActivity;
import com.alnora.gzhgspb.trace.TraceCollection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Pattern;

/**
 * A place's share and a travel story's share end in the platform's chooser, sending the place's or the story's link.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private static final double LAT = 25.9917;
	private static final double LNG = 105.6678;

	@Test
	public void aPlacesShareSendsItsLink() throws Exception {
		Device.start();
		MainActivity home = Device.home(LAT, LNG);
		// the home's recommended scenic area, then its page's share action once the page has its data
		Device.tapCard(home.findViewById(R.id.rv_recommend_scene), "黄果树瀑布景区", 10000);
		final DetailActivity place = Device.next(DetailActivity.class, 5000);
		assertTrue(Device.until(30000, () -> place.findViewById(R.id.tv_brief).isShown()));
		Device.tap(Device.action(place.findViewById(R.id.toolbar), place.getString(R.string.share_app), 0));

		assertSends("tour/share?id=5201&type=2&");
	}

	@Test
	public void aTravelStorysShareSendsItsLink() throws Exception {
		Device.start();
		Device.onWifi();
		Device.photos("IMG_share.jpg");
		MainActivity home = Device.home(LAT, LNG);
		// a new story from the home's trip-note card, with a photo picked from the album
		Device.tap(home.findViewById(R.id.ll_make_trip_note));
		ShowFootListV2 list = Device.next(ShowFootListV2.class, 5000);
		Device.tapInDialog(list.getString(R.string.txt_new_story_create));
		final PictureSelectActivity picker = Device.next(PictureSelectActivity.class, 5000);
		final RecyclerView grid = (RecyclerView) picker.findViewById(R.id.recyclerView);
		assertTrue(Device.until(5000, () -> grid.getChildCount() == 1));
		Device.tap(grid.getChildAt(0).findViewById(R.id.view));
		Device.tap(Device.action(picker.findViewById(R.id.toolbar), picker.getString(R.string.finish), 0));
		assertTrue(Device.until(3000, picker::isFinishing));
		shadowOf(list).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		String md5 = Device.next(ShowFootPrint_SdkMap.class, 5000).getIntent().getStringExtra("linename");

		// the story in 我的游记: its share uploads it, then 分享到社交网络
		Device.tap(home.findViewById(R.id.ll_view_trip_note));
		ShowFootListV2 stories = Device.next(ShowFootListV2.class, 5000);
		View row = Device.find(stories.findViewById(R.id.listview), TraceCollection.getInstance().getTraceline(md5, 0).getLineTitle());
		while (row.findViewById(R.id.btn_share) == null) {
			row = (View) row.getParent();
		}
		Device.tap(row.findViewById(R.id.btn_share));
		Device.tapInDialog(stories.getString(R.string.txt_share_snet));

		assertSends(NetWorkTools.getTraceLineUrl(md5));
	}

	/** the app started the platform's chooser for an ACTION_SEND whose text holds link exactly once */
	private static void assertSends(String link) {
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing was started", chooser);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertEquals(text, 1, text.split(Pattern.quote(link), -1).length - 1);
	}
}

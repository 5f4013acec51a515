package com.alnora.gzhgspb.total;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alnora.gzhgspb.Device;
import com.alnora.gzhgspb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Search from the home: the toolbar's search action opens SearchActivity, a query sent with the box's enter key is
 * answered by the content server (tour/search), and the result tapped opens that object's detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void aQueryFindsASpotAndOpensItsPage() throws Exception {
		Device.start();
		MainActivity home = Device.home(25.9917, 105.6678);
		Device.tap(Device.action(home.findViewById(R.id.toolbar), home.getString(R.string.search), 0));
		SearchActivity search = Device.next(SearchActivity.class, 5000);

		TextView box = (TextView) search.findViewById(R.id.aet_search);
		box.setText("水帘洞");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// the result row: the spot and the scenic area it belongs to
		final View results = search.findViewById(R.id.rv_main);
		final List<String> found = Arrays.asList("水帘洞", "黄果树瀑布");
		Device.until(10000, () -> Device.texts(results).equals(found));
		assertEquals(found, Device.texts(results));

		Device.tapText(results, "水帘洞", 0);
		DetailActivity detail = Device.next(DetailActivity.class, 5000);
		// the page is filled from the spot's own data
		final TextView brief = (TextView) detail.findViewById(R.id.tv_brief);
		Device.until(30000, () -> brief.isShown());
		assertTrue("水帘洞's page shows " + Device.texts(detail.getWindow().getDecorView()),
				brief.isShown() && brief.getText().toString().startsWith("水帘洞藏在大瀑布的半腰"));
	}
}

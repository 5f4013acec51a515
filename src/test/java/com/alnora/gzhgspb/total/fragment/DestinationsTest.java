package com.alnora.gzhgspb.total.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.alnora.gzhgspb.Device;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.total.DetailActivity;
import com.alnora.gzhgspb.total.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The home's second tab, 目的地: the continents of assets continents.json on the left; on the right the first one's
 * cities from the content server (tour/destination), another one's countries from the app's own country list; a
 * place tapped opens its detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class DestinationsTest {

	@Test
	public void theTabListsThePlacesAndOpensOne() throws Exception {
		Device.start();
		MainActivity home = Device.home(25.9917, 105.6678);
		final View destinations = Device.tab(home, home.getString(R.string.tab_destination), NewDestinationFragment.class);
		// the continents, and the first one's (中国's) cities from the server
		final List<String> cities = Arrays.asList("中国", "亚洲", "贵阳", "安顺");
		Device.until(10000, () -> Device.texts(destinations).equals(cities));
		assertEquals(cities, Device.texts(destinations));

		// a city opens its detail page, filled from its own data
		Device.tapCard(destinations, "安顺", 0);
		DetailActivity detail = Device.next(DetailActivity.class, 5000);
		final TextView brief = (TextView) detail.findViewById(R.id.tv_brief);
		Device.until(30000, () -> brief.isShown());
		assertTrue("安顺's page shows " + Device.texts(detail.getWindow().getDecorView()),
				brief.isShown() && brief.getText().toString().startsWith("安顺位于贵州中西部"));

		// back on the home: 亚洲 lists its country (a tap while the next page of cities loads is dropped: tap again)
		final List<String> countries = Arrays.asList("中国", "亚洲", "中国", "China");
		Device.until(10000, () -> {
			if (Device.texts(destinations).equals(countries)) {
				return true;
			}
			Device.tapText(destinations, "亚洲", 5000);
			return false;
		});
		assertEquals(countries, Device.texts(destinations));
	}
}

package com.alnora.gzhgspb.total.RouteLine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alnora.gzhgspb.Device;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.total.MainActivity;
import com.alnora.gzhgspb.total.fragment.RouteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The home's route tab lists the catalogue's route 贵州山水二日游; tapping it opens the route's page with its days
 * (title, note, the day's stops) and the schedule lists the days.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteLineTest {

	@Test
	public void theRouteTabsRouteOpensWithItsDays() throws Exception {
		Device.start();
		MainActivity home = Device.home(25.9917, 105.6678);
		final View list = Device.tab(home, home.getString(R.string.tab_route), RouteFragment.class);
		assertTrue("the route tab does not list 贵州山水二日游", Device.until(10000, () -> Device.find(list, "贵州山水二日游") != null));
		View item = Device.find(list, "贵州山水二日游");
		while (item.findViewById(R.id.view_press) == null) {
			item = (View) item.getParent();
		}
		Device.tap(item.findViewById(R.id.view_press));

		RouteLineViewActivity route = Device.next(RouteLineViewActivity.class, 5000);
		final View days = route.findViewById(R.id.ll_days);
		assertTrue("the route's days do not show", Device.until(10000, () -> Device.texts(days).size() > 0));
		assertEquals(Arrays.asList("DAY1  第一天 贵阳", "抵达贵阳，傍晚游览南明河畔的甲秀楼。", "贵阳 → 甲秀楼", "晚上可逛青云路美食街。",
				"DAY2  第二天 黄果树", "乘车前往黄果树瀑布景区，游览大瀑布和水帘洞。", "黄果树瀑布景区 → 黄果树大瀑布 → 水帘洞", "景区内有观光车。"),
				Device.texts(days));

		// 行程安排: the days as a list to jump to
		Device.tap(route.findViewById(R.id.btn_schedule));
		ScheduleListActivity schedule = Device.next(ScheduleListActivity.class, 5000);
		assertEquals(Arrays.asList("DAY1", "第一天 贵阳", "DAY2", "第二天 黄果树"), Device.texts(schedule.findViewById(R.id.rv_main)));
	}
}

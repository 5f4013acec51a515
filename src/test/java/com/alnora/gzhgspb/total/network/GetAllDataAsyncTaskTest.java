package com.alnora.gzhgspb.total.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.newmodule.objects.CityOrCountryVoiceJSONObject;
import com.alnora.gzhgspb.service.AmapWifiInfo;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.service.LocalContentServer;
import com.alnora.gzhgspb.total.fragment.MainActivityDataReturn;
import com.alnora.gzhgspb.total.model.ModelCityObject;
import com.alnora.gzhgspb.total.model.RecommendObject;
import com.alnora.gzhgspb.total.model.RouteObject;
import com.alnora.gzhgspb.total.model.ThemePlayObject;
import com.alnora.gzhgspb.total.model.TopRecommendObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GetAllDataAsyncTaskTest {

	@Test
	@SuppressWarnings("unchecked")
	public void rmHomeFillsTheHomeListsWithWhereTheUserIsFirst() throws Exception {
		LocalContentServer.start();
		AmapWifiInfo where = GlobalParam.getInstance().getAmapWifiInfo("test");
		where.setCountyName("镇宁布依族苗族自治县");
		where.setCityName("安顺市");
		where.provinceName = "贵州省";
		where.setLat(25.99);
		where.setLng(105.66);
		final Object[] got = new Object[1];
		GetAllDataAsyncTask task = new GetAllDataAsyncTask(7, new ServerConnectionReturn2() {
			@Override
			public void ServerConnectionReturn2(Object object) {
				got[0] = object;
			}
		}, null, false);
		task.doInBackground();
		task.onPostExecute(null);

		MainActivityDataReturn home = (MainActivityDataReturn) got[0];
		assertEquals(MainActivityDataReturn.STATUS_OK, home.getStatus());
		List<Object> lists = home.getLists();
		List<TopRecommendObject> top = (List<TopRecommendObject>) lists.get(0);
		assertEquals("5201", top.get(0).id);
		assertEquals(32, top.get(0).image.length());
		List<RecommendObject> places = (List<RecommendObject>) lists.get(1);
		assertTrue(places.size() >= 3);
		assertEquals("安顺", places.get(0).name);
		assertEquals(2602, TourDataTool.getLastKnownLocationId());
		List<ModelCityObject> julyCities = (List<ModelCityObject>) lists.get(2);
		assertEquals(2602, julyCities.get(0).getCity_id());
		assertEquals(2, ((List<ThemePlayObject>) lists.get(3)).size());
		RouteObject route = ((List<RouteObject>) lists.get(7)).get(0);
		assertEquals(2, route.getRoute_line_day());
		assertEquals("夏秋", route.getLabelList().get(0).get("季节"));
		List<CityOrCountryVoiceJSONObject> voices = (List<CityOrCountryVoiceJSONObject>) lists.get(9);
		assertEquals(2, voices.size());
	}
}

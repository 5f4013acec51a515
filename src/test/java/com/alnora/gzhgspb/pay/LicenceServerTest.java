package com.alnora.gzhgspb.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alnora.gzhgspb.happytour.utils.MD5Util;
import com.alnora.gzhgspb.service.LocalContentServer;
import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

/** The licence server's stand-in grants nothing: codes, orders and activation are refused; trial plays are counted. */
@RunWith(RobolectricTestRunner.class)
public class LicenceServerTest {

	private static final String PKG = "com.alnora.gzhgspb";

	private final IOStatusObject[] got = new IOStatusObject[1];
	private final ServerConnectionReturn keep = new ServerConnectionReturn() {
		@Override
		public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
			got[0] = ioStatusObject;
		}
	};

	private JSONObject answer() throws Exception {
		assertEquals(111, got[0].getStatus());
		return new JSONObject(got[0].getRaw());
	}

	@Test
	public void activationCodeIsRefused() throws Exception {
		LocalContentServer.start();
		AsyncTaskGetCodeVerify task = new AsyncTaskGetCodeVerify("A1B2C3D4", PKG, MD5Util.getStringMd5("device-1"), keep);
		task.doInBackground();
		task.onPostExecute(null);
		assertEquals(503, answer().getInt("status"));
		assertFalse(answer().has("daysleft"));
	}

	@Test
	public void paidOrderGetsNoCode() throws Exception {
		LocalContentServer.start();
		String key = MD5Util.getStringMd5("device-2");
		AsyncTaskGetOrderInfoGroup products = new AsyncTaskGetOrderInfoGroup(PKG, "", "official", "13900000003", PKG, key, keep);
		products.doInBackground();
		products.onPostExecute(null);
		String raw = got[0].getRaw();
		assertFalse(raw.contains("status"));
		String order = raw.split("\\|\\|\\|")[0].split("\\|\\|")[0];
		assertTrue(order.contains("biz_content="));

		AsyncTaskGetOrderCode verify = new AsyncTaskGetOrderCode("13900000003", PKG, PKG,
				URLEncoder.encode("resultStatus={9000};result={" + order + "}", "UTF-8"), key, "yes", "", keep);
		verify.doInBackground();
		verify.onPostExecute(null);
		assertEquals(501, answer().getInt("status"));
	}

	@Test
	public void activationCheckFindsNoLicenceButCountsTrialPlays() throws Exception {
		LocalContentServer.start();
		String key = MD5Util.getStringMd5("device-3");
		new ConnectServerObject().updateAudioPlayEvent(PKG, key,
				MD5Util.getStringMd5("spot 30001") + "," + MD5Util.getStringMd5("spot 30002"));
		AsyncTaskActivateVerify task = new AsyncTaskActivateVerify(RuntimeEnvironment.getApplication(), key, PKG, "10", "", keep);
		task.doInBackground();
		task.onPostExecute(null);
		JSONObject a = answer();
		assertEquals(200, a.getInt("status"));
		assertTrue(a.getInt("daysleft") < 0);
		assertEquals("", a.getString("code"));
		assertEquals(2, a.getInt("count"));
	}
}

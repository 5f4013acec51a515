package com.alnora.gzhgspb.total.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.alnora.gzhgspb.Device;
import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.happytour.utils.MD5Util;
import com.alnora.gzhgspb.service.LocalContentServer;
import com.alnora.gzhgspb.total.detail.GetCommentAsyncTask;
import com.alnora.gzhgspb.total.detail.SubmitCommentAsyncTask;
import com.alnora.gzhgspb.total.detail.SubmitWOQUGUOAsyncTask;
import com.alnora.gzhgspb.total.model.CollectReturnObject;
import com.alnora.gzhgspb.total.model.CommentObject;
import com.alnora.gzhgspb.total.model.DecodeJSONObject;
import com.alnora.gzhgspb.total.model.UserObject;
import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.LoginAsyncTask;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.smssdk.SMSSDK;
import server.ContentServer;

/** Accounts, comments, been-there marks and favourites on the content-server stand-in, through the app's own tasks. */
@RunWith(RobolectricTestRunner.class)
public class UserServerTest {

	private static final int SCENE = 5201;
	private static final int ROUTE = 11;

	private static void run(AsyncTask<Void, ?, ?> task) throws Exception {
		task.execute();
		task.get(30, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int status(IOStatusObject io) throws Exception {
		return new JSONObject(io.getRaw()).getInt("status");
	}

	/** The code the SMS stand-in had the server send to the phone. */
	private static String smsCode(ContentServer server, String phone) throws Exception {
		SMSSDK.getVerificationCode("86", phone);
		for (int i = 0; i < 100; i++) {
			synchronized (server.state) {
				Object code = server.state.smsCodes.get("86|" + phone);
				if (code != null) {
					return code.toString();
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no SMS code for " + phone);
	}

	/** Registers with the SMS code (RegisterActivity), then signs in (LoginAsyncTask). */
	private static UserObject signUp(ContentServer server, String phone, String password) throws Exception {
		String pw = MD5Util.getStringMd5(phone + password);
		String code = smsCode(server, phone);
		ConnectServerObject cso = new ConnectServerObject();
		assertEquals(468, status(cso.register(phone, "86", pw, "device", "key", code.equals("0000") ? "1111" : "0000")));
		assertEquals(120, status(cso.register(phone, "86", pw, "device", "key", code)));
		final UserObject[] user = new UserObject[1];
		LoginAsyncTask login = new LoginAsyncTask(1, phone, pw, "device");
		login.setLoginInterface(new LoginAsyncTask.LoginInterface() {
			@Override
			public void loginSuccess(UserObject userObject) {
				user[0] = userObject;
			}

			@Override
			public void loginFailed(int status) {
			}

			@Override
			public void netWorkError(int host_error) {
			}
		});
		run(login);
		assertNotNull(user[0]);
		return user[0];
	}

	@Test
	public void registeredUserCommentsAndReadsTheCommentBack() throws Exception {
		ContentServer server = LocalContentServer.start();
		UserObject user = signUp(server, "13900000001", "secret1");
		final IOStatusObject[] got = new IOStatusObject[1];
		ServerConnectionReturn keep = new ServerConnectionReturn() {
			@Override
			public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
				got[0] = ioStatusObject;
			}
		};
		run(new SubmitCommentAsyncTask(SCENE, 2, user.getU_type(), user.getUser_phone(), user.getPw(), "瀑布真壮观", keep, null));
		assertEquals(190, status(got[0]));

		run(new GetCommentAsyncTask(SCENE, 2, 1, keep));
		JSONArray page = new JSONArray(got[0].getRaw());
		JSONArray comments = new JSONArray();
		for (int i = 1; i < page.length(); i++) {
			comments.put(page.get(i));
		}
		List<CommentObject> list = DecodeJSONObject.decodeCommentObject(comments);
		assertEquals("瀑布真壮观", list.get(0).getComment_desc());
		assertEquals(user.getUser_id(), list.get(0).getUser_id());
		assertEquals("139****0001", list.get(0).getUser_name());
	}

	@Test
	public void favouritesAddedAreListedUntilRemoved() throws Exception {
		ContentServer server = LocalContentServer.start();
		UserObject user = signUp(server, "13900000002", "secret2");
		ConnectServerObject cso = new ConnectServerObject();
		assertEquals(170, status(cso.addCollect(SCENE, 2, user.getU_type(), user.getUser_phone(), user.getPw())));
		assertEquals(170, status(cso.collectRouteLine(ROUTE, user.getU_type(), user.getUser_phone(), user.getPw())));
		assertEquals(180, status(cso.removeCollect(SCENE, 2, user.getU_type(), user.getUser_phone(), user.getPw())));

		final Object[] got = new Object[1];
		run(new GetRouteLineCollectAsyncTask(user.getU_type(), user.getUser_phone(), user.getPw(),
				new GetRouteLineCollectAsyncTask.OnRouteLineCollectAsyncTaskFinish() {
					@Override
					public void onRouteLineCollectAsyncTaskFinish(int ioStatus, Object object) {
						got[0] = object;
					}
				}, null));
		@SuppressWarnings("unchecked")
		List<CollectReturnObject> list = (List<CollectReturnObject>) got[0];
		assertEquals(1, list.size());
		assertEquals(7, list.get(0).getObject_type_id());
		assertEquals(ROUTE, list.get(0).getComplex_id());
		assertEquals("贵州山水二日游", list.get(0).getName());
		assertEquals(32, list.get(0).getThumb_file_md5().length());

		// the favourites page of the signed-in user shows the places among them, also when the list comes in after
		// the page is laid out
		assertEquals(170, status(cso.addCollect(SCENE, 2, user.getU_type(), user.getUser_phone(), user.getPw())));
		MyApp.getInstance().saveUserObject(user);
		FavoritiesActivity page;
		synchronized (server.state) {
			page = Robolectric.buildActivity(FavoritiesActivity.class).setup().get();
			Device.run(1000);
		}
		RecyclerView grid = (RecyclerView) page.findViewById(R.id.recyclerView);
		assertTrue("the favourites page stays empty", Device.until(10000, () -> grid.getAdapter().getItemCount() == 1));
	}

	@Test
	public void beenThereIsAcknowledgedForThePlace() throws Exception {
		LocalContentServer.start();
		final IOStatusObject[] got = new IOStatusObject[1];
		run(new SubmitWOQUGUOAsyncTask(SCENE, 2, new ServerConnectionReturn() {
			@Override
			public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
				got[0] = ioStatusObject;
			}
		}));
		JSONObject answer = new JSONObject(got[0].getRaw());
		assertEquals(210, answer.getInt("status"));
		assertEquals(SCENE, answer.getInt("complex_id"));
		assertEquals(2, answer.getInt("object_type_id"));
		assertTrue(answer.getInt("count") >= 1);
	}
}

// Stand-in for Mob SMSSDK (cn.smssdk.SMSSDK): not served by any registry. Instead of Mob's SMS service it asks the
// content-server stand-in (NetWorkTools.getBaseUrl(), endpoint smssdk/send; see the README, "The content server") to issue a code
// for the phone; the app's own server calls (register, sms_vervify, reset_pw...) then check that code.
package cn.smssdk;

import android.os.Handler;
import android.os.Looper;

import com.alnora.gzhgspb.service.NetWorkTools;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SMSSDK {

	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int RESULT_COMPLETE = -1;
	private static final int RESULT_ERROR = 0;

	private static final List<EventHandler> sHandlers = new ArrayList<EventHandler>();
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	public static void registerEventHandler(EventHandler handler) {
		synchronized (sHandlers) {
			if (handler != null && !sHandlers.contains(handler)) {
				sHandlers.add(handler);
			}
		}
	}

	public static void unregisterEventHandler(EventHandler handler) {
		synchronized (sHandlers) {
			sHandlers.remove(handler);
		}
	}

	/** asks for a code to be sent to phone (zone = country code, e.g. "86"); the answer reaches the handlers */
	public static void getVerificationCode(final String zone, final String phone) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int result;
				Object data;
				try {
					String body = get(NetWorkTools.getBaseUrl() + "smssdk/send?zone=" + URLEncoder.encode(zone, "UTF-8")
							+ "&phone=" + URLEncoder.encode(phone, "UTF-8"));
					if (new JSONObject(body).optInt("status") == 1) {
						result = RESULT_COMPLETE;
						data = null;
					} else {
						result = RESULT_ERROR;
						data = new Throwable("code not sent: " + body);
					}
				} catch (Exception e) {
					result = RESULT_ERROR;
					data = e;
				}
				afterEvent(EVENT_GET_VERIFICATION_CODE, result, data);
			}
		}).start();
	}

	private static void afterEvent(final int event, final int result, final Object data) {
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				List<EventHandler> handlers;
				synchronized (sHandlers) {
					handlers = new ArrayList<EventHandler>(sHandlers);
				}
				for (EventHandler handler : handlers) {
					handler.afterEvent(event, result, data);
				}
			}
		});
	}

	private static String get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + connection.getResponseCode() + " from " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}

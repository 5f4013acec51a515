// Stand-in for the app's content server (see ContentServer): the licence and purchase endpoints of the paid app
// (pay/*, total/util/EnterGuiderUtil, tts/AudioPlayUtil). A stand-in can't take payments, so it sells nothing and
// grants nothing: every request for a code, for days or for an activation gets the answer the app reads as refused.
//   tour/getOrderInfo?packagename[&code]        the app's product (data/products.json) as an unsigned Alipay order
//                                               string; any discount code -> 5503 (there are none)
//   tour/getOrderInfoGroup?group&code&...&packname   the group's products, "order||name||days" joined by "|||"; code -> 5503
//   tour/discountInfo?code                      5503: no discount code is valid
//   tour/orderVerifyV2?...                      501: no payment was received, so no code is issued
//   tour/codeVerifyV2?code&packname&verifykey   503: no code is known
//   tour/userLoginByCodeV2?phone&zone&key&code&packagename&pw   the SMS code sent to that phone (smssdk/send,
//                                               LoginByCodeActivity) or 111111 (LoginByPhoneCompareActivity: the phone
//                                               typed twice, no SMS): an empty code list (signed in, owns no code);
//                                               any other code -> 468
//   tour/getUserCodeV2?phone&packname&pw        an empty code list: no codes for this phone
//   tour/activateVerifyV2?verifykey&packname&period[&cachedmd5s]   200, daysleft -99999 (never bought: the app's
//                                               own default, EnterGuiderUtil), count = the trial plays of this device
//   tour/audioPlayEvent?packname&verifykey&cachedmd5s   counts the device's distinct played audio md5s -> 200 + count
//   tour/addGoogleOrder?verifykey&packname      504: no Google order is recorded
//   tour/testReset?verifykey&phone&type         501: nothing is reset
package server;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import server.ContentServer.Request;

public class Licence {

	private final State st;
	private final List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();
	private final AtomicLong orders = new AtomicLong();

	@SuppressWarnings("unchecked")
	Licence(State st, File dataDir) throws IOException {
		this.st = st;
		String text = new String(Files.readAllBytes(new File(dataDir, "products.json").toPath()), StandardCharsets.UTF_8);
		for (Object p : (List<Object>) ((Map<String, Object>) Json.parse(text)).get("products")) {
			products.add((Map<String, Object>) p);
		}
	}

	static void register(ContentServer s) throws IOException {
		Licence l = new Licence(s.state, s.dataDir);
		s.route("tour/getOrderInfo", l::orderInfo);
		s.route("tour/getOrderInfoGroup", l::orderInfoGroup);
		s.route("tour/discountInfo", r -> r.json(Json.obj("status", 5503)));
		s.route("tour/orderVerifyV2", r -> r.json(Json.obj("status", 501)));
		s.route("tour/codeVerifyV2", r -> r.json(Json.obj("status", 503)));
		Accounts a = new Accounts(s.state);
		s.route("tour/userLoginByCodeV2", r -> {
			if ("111111".equals(r.get("code")) || a.codeOk(r, true)) {
				r.text("", "text/plain");
			} else {
				r.json(Json.obj("status", 468));
			}
		});
		s.route("tour/getUserCodeV2", r -> r.text("", "text/plain"));
		s.route("tour/activateVerifyV2", r -> r.json(Json.obj("status", 200, "count", l.plays(r), "daysleft", -99999, "code", "")));
		s.route("tour/audioPlayEvent", r -> r.json(Json.obj("status", 200, "count", l.plays(r))));
		s.route("tour/addGoogleOrder", r -> r.json(Json.obj("status", 504)));
		s.route("tour/testReset", r -> r.json(Json.obj("status", 501)));
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private List<Map<String, Object>> productsOf(String pkg, String group) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : products) {
			if (State.s(p, "package").equals(pkg) && (group == null || State.s(p, "group").equals(group.trim()))) {
				l.add(p);
			}
		}
		return l;
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** An Alipay app-pay order string for the product (unsigned: this server holds no merchant key). */
	String orderString(Map<String, Object> p) {
		Date now = new Date();
		String no = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + orders.incrementAndGet();
		String biz = Json.write(Json.obj("timeout_express", "30m", "product_code", "QUICK_MSECURITY_PAY", "total_amount",
				State.s(p, "price"), "subject", State.s(p, "subject"), "body", State.s(p, "body"), "out_trade_no", no));
		return "app_id=&biz_content=" + enc(biz) + "&charset=utf-8&format=json&method=alipay.trade.app.pay&timestamp="
				+ enc(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now)) + "&version=1.0";
	}

	private void orderInfo(Request r) throws IOException {
		List<Map<String, Object>> l = productsOf(r.get("packagename"), null);
		if (!blank(r.get("code"))) {
			r.json(Json.obj("status", 5503));
		} else if (l.isEmpty()) {
			r.json(Json.obj("status", 501));
		} else {
			r.text(orderString(l.get(0)), "text/plain");
		}
	}

	private void orderInfoGroup(Request r) throws IOException {
		List<Map<String, Object>> l = productsOf(r.get("packname"), r.get("group") == null ? "" : r.get("group"));
		if (!blank(r.get("code"))) {
			r.json(Json.obj("status", 5503));
			return;
		}
		if (l.isEmpty()) {
			r.json(Json.obj("status", 501));
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (Map<String, Object> p : l) {
			sb.append(sb.length() == 0 ? "" : "|||").append(orderString(p)).append("||").append(State.s(p, "name"))
					.append("||").append(State.s(p, "days"));
		}
		r.text(sb.toString(), "text/plain");
	}

	/** Adds the played md5s sent (cachedmd5s, comma-separated) to the device's and returns how many it has. */
	@SuppressWarnings("unchecked")
	int plays(Request r) throws IOException {
		if (blank(r.get("verifykey"))) {
			return 0;
		}
		String key = (r.get("packname") == null ? "" : r.get("packname").trim()) + "|" + r.get("verifykey").trim();
		synchronized (st) {
			List<Object> md5s = (List<Object>) st.plays.get(key);
			if (md5s == null) {
				md5s = new ArrayList<Object>();
				st.plays.put(key, md5s);
			}
			boolean changed = false;
			for (String m : (r.get("cachedmd5s") == null ? "" : r.get("cachedmd5s")).split(",")) {
				String md5 = m.trim().toLowerCase();
				if (md5.matches("[0-9a-f]{32}") && !md5s.contains(md5)) {
					md5s.add(md5);
					changed = true;
				}
			}
			if (changed) {
				st.save();
			}
			return md5s.size();
		}
	}
}

// Stand-in for the app's content server (see ContentServer): user accounts, kept in State.
//   smssdk/send?zone&phone       the Mob SMS stand-in (stubs/cn/smssdk) asks for a code: a random 4-digit code per
//                                zone+phone, printed on the server's console as the SMS would show it  -> {"status":1}
//   tour/verify?zone&phone       110 registered / 111 not       (CheckPhoneIsRegisteredAsyncTask)
//   tour/register?phone&zone&pw&device&key&code   120 + user / 110 registered / 468 wrong SMS code   (RegisterActivity)
//   tour/sms_vervify?phone&zone&key&code          467 right code / 468 wrong   (SMSVerifyAsyncTask)
//   tour/reset_pw?phone&zone&pw&code              150 done / 151 unknown phone or wrong code   (ResetPwAsyncTask)
//   tour/login?type&name&pw&device&status         status=1: 130 + user / 131 wrong password / 111 not registered;
//                                                 status=0 (logout): 140   (LoginActivity, LoginAsyncTask)
//   tour/user?type&name&pw[&device&alias&address&email&head]   160 + user (ModifyInfomationActivity)
//   tour/head_upload?u_type&name&pw  multipart "data"          1000 stored / 1001 not signed in / 105 no picture
//   tour/user/<id>/head.jpg      the avatar (MyApp.downloadHeadImage)
// Passwords are kept as the app sends them (md5 of phone + password) and compared ignoring case. A code is used up
// by register and reset_pw; sms_vervify (step one of "forgot password") leaves it for reset_pw.
package server;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

import server.ContentServer.Request;

public class Accounts {

	static final int REGISTERED = 110;
	static final int NOT_REGISTERED = 111;
	static final int WRONG_PASSWORD = 131;
	static final int BAD_PARAMS = 105;

	private final State st;
	private final SecureRandom random = new SecureRandom();

	Accounts(State st) {
		this.st = st;
	}

	static void register(ContentServer s) {
		Accounts a = new Accounts(s.state);
		s.route("smssdk/send", a::smsSend);
		s.route("tour/verify", r -> r.json(Json.obj("status", a.user(r.get("phone")) == null ? NOT_REGISTERED : REGISTERED)));
		s.route("tour/register", a::register);
		s.route("tour/sms_vervify", r -> r.json(Json.obj("status", a.codeOk(r, false) ? 467 : 468)));
		s.route("tour/reset_pw", a::resetPw);
		s.route("tour/login", a::login);
		s.route("tour/user", a::modify);
		s.route("tour/head_upload", a::headUpload);
		s.routePrefix("tour/user/", a::head);
	}

	Map<String, Object> user(String phone) {
		synchronized (st) {
			return phone == null ? null : st.users.get(phone.trim());
		}
	}

	/** 0 when name/pw are a user's phone and password, else the status tour/login gives (111, 131). */
	int check(String phone, String pw) {
		Map<String, Object> u = user(phone);
		if (u == null) {
			return NOT_REGISTERED;
		}
		return pw != null && pw.trim().equalsIgnoreCase(State.s(u, "pw")) ? 0 : WRONG_PASSWORD;
	}

	/** The user that name/pw sign in as, or null. */
	Map<String, Object> signedIn(Request r) {
		return check(r.get("name"), r.get("pw")) == 0 ? user(r.get("name")) : null;
	}

	/** The user fields the app reads after register, login and tour/user (all as strings). */
	static Map<String, Object> reply(int status, Map<String, Object> u) {
		return Json.obj("status", status, "user_name", State.s(u, "alias"), "user_address", State.s(u, "address"),
				"user_email", State.s(u, "email"), "country_code", State.s(u, "zone"), "user_phone", State.s(u, "phone"),
				"head", State.s(u, "head"), "user_id", State.s(u, "id"));
	}

	/** What others see of a user: the alias, or the phone with its middle hidden. */
	static String shownName(Map<String, Object> u) {
		String alias = State.s(u, "alias");
		return alias.isEmpty() ? maskedPhone(u) : alias;
	}

	static String maskedPhone(Map<String, Object> u) {
		String p = State.s(u, "phone");
		return p.length() < 7 ? p : p.substring(0, 3) + "****" + p.substring(p.length() - 4);
	}

	private static String zone(Request r) {
		String z = r.get("zone");
		return z == null ? "" : z.trim();
	}

	private void smsSend(Request r) throws IOException {
		String phone = r.get("phone");
		if (phone == null || phone.trim().isEmpty()) {
			r.json(Json.obj("status", 0));
			return;
		}
		String code = String.format("%04d", random.nextInt(10000));
		synchronized (st) {
			st.smsCodes.put(zone(r) + "|" + phone.trim(), code);
			st.save();
		}
		System.out.println("SMS to +" + zone(r) + " " + phone.trim() + ": your verification code is " + code);
		r.json(Json.obj("status", 1));
	}

	/** Whether code is the last one sent to zone+phone; used up if asked. */
	boolean codeOk(Request r, boolean useUp) throws IOException {
		String key = zone(r) + "|" + (r.get("phone") == null ? "" : r.get("phone").trim());
		synchronized (st) {
			Object sent = st.smsCodes.get(key);
			boolean ok = sent != null && sent.equals(r.get("code") == null ? null : r.get("code").trim());
			if (ok && useUp) {
				st.smsCodes.remove(key);
				st.save();
			}
			return ok;
		}
	}

	private void register(Request r) throws IOException {
		String phone = r.get("phone") == null ? "" : r.get("phone").trim();
		synchronized (st) {
			if (st.users.containsKey(phone)) {
				r.json(Json.obj("status", REGISTERED));
				return;
			}
			if (phone.isEmpty() || r.get("pw") == null || !codeOk(r, true)) {
				r.json(Json.obj("status", 468));
				return;
			}
			Map<String, Object> u = Json.obj("id", st.nextUser(), "phone", phone, "zone", zone(r), "pw", r.get("pw").trim(),
					"device", r.get("device") == null ? "" : r.get("device"), "alias", "", "address", "", "email", "", "head", "",
					"online", Boolean.TRUE);
			st.users.put(phone, u);
			st.save();
			r.json(reply(120, u));
		}
	}

	private void resetPw(Request r) throws IOException {
		synchronized (st) {
			Map<String, Object> u = user(r.get("phone"));
			if (u == null || r.get("pw") == null || !codeOk(r, true)) {
				r.json(Json.obj("status", 151));
				return;
			}
			u.put("pw", r.get("pw").trim());
			st.save();
			r.json(Json.obj("status", 150));
		}
	}

	private void login(Request r) throws IOException {
		int status = check(r.get("name"), r.get("pw"));
		if (status != 0) {
			r.json(Json.obj("status", status));
			return;
		}
		synchronized (st) {
			Map<String, Object> u = user(r.get("name"));
			boolean in = !"0".equals(r.get("status"));
			u.put("online", in);
			if (in && r.get("device") != null) {
				u.put("device", r.get("device"));
			}
			st.save();
			r.json(in ? reply(130, u) : Json.obj("status", 140));
		}
	}

	private void modify(Request r) throws IOException {
		int status = check(r.get("name"), r.get("pw"));
		if (status != 0) {
			r.json(Json.obj("status", status));
			return;
		}
		synchronized (st) {
			Map<String, Object> u = user(r.get("name"));
			for (String[] k : new String[][] {{"device", "device"}, {"alias", "alias"}, {"address", "address"}, {"email", "email"},
					{"head", "head"}}) {
				if (r.get(k[0]) != null) {
					u.put(k[1], r.get(k[0]).trim());
				}
			}
			st.save();
			r.json(reply(160, u));
		}
	}

	private void headUpload(Request r) throws IOException {
		if (r.get("name") == null || r.get("pw") == null) {
			r.json(Json.obj("status", BAD_PARAMS));
			return;
		}
		Map<String, Object> u = signedIn(r);
		if (u == null) {
			r.json(Json.obj("status", 1001));
			return;
		}
		byte[] picture = null;
		List<Multipart.Part> parts = Multipart.parse(r);
		for (Multipart.Part p : parts) {
			if (p.filename != null && p.data.length > 0) {
				picture = p.data;
			}
		}
		if (picture == null) {
			r.json(Json.obj("status", BAD_PARAMS));
			return;
		}
		synchronized (st) {
			st.write(st.file("heads", State.s(u, "id") + ".jpg"), picture);
			u.put("head", Catalog.md5(picture));
			st.save();
		}
		r.json(Json.obj("status", 1000));
	}

	/** tour/user/<id>/head.jpg */
	private void head(Request r) throws IOException {
		String[] p = r.path.split("/");
		File f = p.length == 4 && p[3].equals("head.jpg") && p[2].matches("\\d+") ? st.file("heads", p[2] + ".jpg") : null;
		byte[] b = State.read(f);
		if (b == null) {
			r.notFound();
		} else {
			r.bytes(b, "image/jpeg");
		}
	}
}

// Stand-in for the app's content server (see ContentServer): what users say and mark about catalogue objects, kept
// in State.
//   tour/commentlist?&id&type&page   newest first, Catalog.PAGE_SIZE a page; page 1 starts with {"count":"N"}, which
//                                    CommentActivity/DetailActivity skip; [] past the end
//   tour/comment  (POST form) id&o_type&u_type&name&pw&comment    190 stored / 111, 131 not signed in / 105 empty
//   tour/addBeen?id&type             210 + complex_id, object_type_id (MyApp.checkAndSubmitWOQUGUO, DetailActivity)
//   tour/collect?id&o_type&u_type&name&pw&action   action 1 adds (170), 0 removes (180); o_type 7 is a route line,
//                                    0..3 a place of the catalogue (DetailActivity, RouteLineViewActivity, FavoritiesActivity)
//   tour/collectlist?u_type&name&pw  the user's favourites with the catalogue's name and thumbnail
//                                    (GetRouteLineCollectAsyncTask)
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import server.Catalog.Obj;
import server.ContentServer.Request;

public class Community {

	static final int ROUTE_LINE = 7;

	private final State st;
	private final Catalog cat;
	private final Accounts accounts;

	Community(State st, Catalog cat) {
		this.st = st;
		this.cat = cat;
		this.accounts = new Accounts(st);
	}

	static void register(ContentServer s) {
		Community c = new Community(s.state, s.catalog);
		s.route("tour/commentlist", c::commentList);
		s.route("tour/comment", c::comment);
		s.route("tour/addBeen", c::addBeen);
		s.route("tour/collect", c::collect);
		s.route("tour/collectlist", c::collectList);
	}

	/** The catalogue object a favourite or comment is about (o_type 7 = route line = catalogue type 13). */
	Obj object(int type, int id) {
		return cat.get(type == ROUTE_LINE ? 13 : type, id);
	}

	private void commentList(Request r) throws IOException {
		int type = r.num("type", -1);
		int id = r.num("id", -1);
		int page = r.num("page", 1);
		List<Object> l = new ArrayList<Object>();
		synchronized (st) {
			List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : st.comments) {
				if (State.n(c, "type") == type && State.n(c, "object") == id) {
					all.add(0, c);
				}
			}
			if (page <= 1) {
				l.add(Json.obj("count", String.valueOf(all.size())));
			}
			for (Map<String, Object> c : Catalog.page(all, page)) {
				Map<String, Object> u = null;
				for (Map<String, Object> v : st.users.values()) {
					if (State.n(v, "id") == State.n(c, "user")) {
						u = v;
					}
				}
				l.add(Json.obj("comment_id", State.s(c, "id"), "user_id", State.s(c, "user"), "comment_desc", State.s(c, "text"),
						"time", State.s(c, "time"), "image", "", "user_phone", u == null ? "" : Accounts.maskedPhone(u),
						"user_name", u == null ? "" : Accounts.shownName(u)));
			}
		}
		r.json(l);
	}

	private void comment(Request r) throws IOException {
		int status = accounts.check(r.get("name"), r.get("pw"));
		String text = r.get("comment") == null ? "" : r.get("comment").trim();
		if (status != 0 || text.isEmpty() || object(r.num("o_type", -1), r.num("id", -1)) == null) {
			r.json(Json.obj("status", status != 0 ? status : Accounts.BAD_PARAMS));
			return;
		}
		synchronized (st) {
			st.comments.add(Json.obj("id", st.nextComment(), "type", r.num("o_type", -1), "object", r.num("id", -1),
					"user", State.n(accounts.user(r.get("name")), "id"), "text", text, "time", System.currentTimeMillis()));
			st.save();
		}
		r.json(Json.obj("status", 190));
	}

	private void addBeen(Request r) throws IOException {
		int type = r.num("type", -1);
		int id = r.num("id", -1);
		if (object(type, id) == null) {
			r.json(Json.obj("status", Accounts.BAD_PARAMS));
			return;
		}
		long count;
		synchronized (st) {
			count = State.n(st.been, type + ":" + id) + 1;
			st.been.put(type + ":" + id, count);
			st.save();
		}
		r.json(Json.obj("status", 210, "complex_id", id, "object_type_id", type, "count", count));
	}

	private void collect(Request r) throws IOException {
		int status = accounts.check(r.get("name"), r.get("pw"));
		int type = r.num("o_type", -1);
		int id = r.num("id", -1);
		if (status != 0 || object(type, id) == null) {
			r.json(Json.obj("status", status != 0 ? status : Accounts.BAD_PARAMS));
			return;
		}
		long user = State.n(accounts.user(r.get("name")), "id");
		boolean add = r.num("action", 1) == 1;
		synchronized (st) {
			boolean there = false;
			for (Iterator<Map<String, Object>> it = st.collects.iterator(); it.hasNext();) {
				Map<String, Object> c = it.next();
				if (State.n(c, "user") == user && State.n(c, "type") == type && State.n(c, "object") == id) {
					there = true;
					if (!add) {
						it.remove();
					}
				}
			}
			if (add && !there) {
				st.collects.add(Json.obj("id", st.nextCollect(), "user", user, "type", type, "object", id));
			}
			st.save();
		}
		r.json(Json.obj("status", add ? 170 : 180));
	}

	private void collectList(Request r) throws IOException {
		int status = accounts.check(r.get("name"), r.get("pw"));
		if (status != 0) {
			r.json(Json.obj("status", status));
			return;
		}
		long user = State.n(accounts.user(r.get("name")), "id");
		List<Object> l = new ArrayList<Object>();
		synchronized (st) {
			for (Map<String, Object> c : st.collects) {
				Obj o = object((int) State.n(c, "type"), (int) State.n(c, "object"));
				if (State.n(c, "user") == user && o != null) {
					l.add(Json.obj("collect_id", State.n(c, "id"), "user_id", user, "object_type_id", State.n(c, "type"),
							"name", o.name(), "thumb_image_file_id", o.thumbId(), "complex_id", o.id, "thumb_file_md5", o.thumbMd5()));
				}
			}
		}
		r.json(l);
	}
}

// Stand-in for the app's content server (see ContentServer): the sample catalogue (data/catalog.json), the media it
// names (small PNG pictures and WAV tones made here at start, each served by its md5), and every list, search and page
// rendered from it in the shapes the app parses (total/model/DecodeJSONObject, GetAllDataAsyncTask, MoreActivity,
// NewDestinationFragment, SearchActivity, GetLastCityInfoRunnable, AboutActivity...).
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class Catalog {

	public static final int PAGE_SIZE = 10;

	public static class Media {
		public String key;
		public byte[] data;
		public String md5;
		public int fileId;
		public String mime;
		public int seconds;
	}

	/** One catalogue object: continent 100, country 1, city 0, scene 2, spot 3, route 13. */
	public static class Obj {
		public final Map<String, Object> m;
		public final int type;
		public final int id;
		public Obj parent;
		public final List<Obj> children = new ArrayList<Obj>();
		public Media thumb;
		public Media audio;
		public Media audio2;
		public final List<Media> images = new ArrayList<Media>();

		Obj(Map<String, Object> m) {
			this.m = m;
			this.type = n("type", -1);
			this.id = n("id", -1);
		}

		public String s(String k) {
			Object v = m.get(k);
			return v == null ? "" : v.toString();
		}

		public int n(String k, int def) {
			Object v = m.get(k);
			return v instanceof Number ? ((Number) v).intValue() : def;
		}

		public double d(String k) {
			Object v = m.get(k);
			return v instanceof Number ? ((Number) v).doubleValue() : 0;
		}

		public boolean flag(String k, boolean def) {
			Object v = m.get(k);
			return v instanceof Boolean ? (Boolean) v : def;
		}

		@SuppressWarnings("unchecked")
		public List<Object> list(String k) {
			Object v = m.get(k);
			return v instanceof List ? (List<Object>) v : Collections.<Object>emptyList();
		}

		public String name() {
			return s("name");
		}

		public String nameEn() {
			return s("name_en");
		}

		public double lat() {
			return d("lat");
		}

		public double lng() {
			return d("lng");
		}

		/** minLat, maxLat, minLng, maxLng; a point object gets a small box around itself. */
		public double[] box() {
			List<Object> b = list("box");
			if (b.size() == 4) {
				return new double[] {num(b.get(0)), num(b.get(1)), num(b.get(2)), num(b.get(3))};
			}
			double r = Math.max(n("radius", 100), 50) / 111000.0;
			return new double[] {round(lat() - r), round(lat() + r), round(lng() - r), round(lng() + r)};
		}

		static double round(double v) {
			return Math.round(v * 1e6) / 1e6;
		}

		public boolean contains(double lat, double lng) {
			double[] b = box();
			return lat >= b[0] && lat <= b[1] && lng >= b[2] && lng <= b[3];
		}

		public String thumbMd5() {
			return thumb == null ? "" : thumb.md5;
		}

		public int thumbId() {
			return thumb == null ? 0 : thumb.fileId;
		}

		public String key() {
			return type + ":" + id;
		}
	}

	public final Map<String, Object> app;
	public final List<Obj> objects = new ArrayList<Obj>();
	public final Map<String, Obj> byKey = new LinkedHashMap<String, Obj>();
	public final Map<String, Media> pictures = new LinkedHashMap<String, Media>();
	public final Map<String, Media> sounds = new LinkedHashMap<String, Media>();
	public final Map<String, Media> byMd5 = new LinkedHashMap<String, Media>();
	public final List<Media> files = new ArrayList<Media>();
	public final List<Map<String, Object>> subjects = new ArrayList<Map<String, Object>>();

	@SuppressWarnings("unchecked")
	public Catalog(File dataDir) throws IOException {
		String text = new String(Files.readAllBytes(new File(dataDir, "catalog.json").toPath()), StandardCharsets.UTF_8);
		Map<String, Object> root = (Map<String, Object>) Json.parse(text);
		app = (Map<String, Object>) root.get("app");
		for (Map.Entry<String, Object> e : ((Map<String, Object>) root.get("images")).entrySet()) {
			Map<String, Object> spec = (Map<String, Object>) e.getValue();
			pictures.put(e.getKey(), media(e.getKey(), picture(e.getKey(), Color.decode((String) spec.get("color"))), "image/png", 0));
		}
		for (Map.Entry<String, Object> e : ((Map<String, Object>) root.get("audio")).entrySet()) {
			Map<String, Object> spec = (Map<String, Object>) e.getValue();
			int seconds = ((Number) spec.get("seconds")).intValue();
			sounds.put(e.getKey(), media(e.getKey(), tone(seconds, ((Number) spec.get("hz")).doubleValue()), "audio/wav", seconds));
		}
		for (Object o : (List<Object>) root.get("subjects")) {
			subjects.add((Map<String, Object>) o);
		}
		for (Object o : (List<Object>) root.get("objects")) {
			Obj obj = new Obj((Map<String, Object>) o);
			obj.thumb = named(pictures, obj.s("thumb"));
			obj.audio = named(sounds, obj.s("audio"));
			obj.audio2 = named(sounds, obj.s("audio2"));
			for (Object k : obj.list("images")) {
				obj.images.add(named(pictures, k.toString()));
			}
			objects.add(obj);
			byKey.put(obj.key(), obj);
		}
		for (Obj obj : objects) {
			List<Object> p = obj.list("parent");
			if (p.size() == 2) {
				obj.parent = byKey.get((int) num(p.get(0)) + ":" + (int) num(p.get(1)));
				if (obj.parent != null && obj.type != 13) {
					obj.parent.children.add(obj);
				}
			}
		}
	}

	private Media media(String key, byte[] data, String mime, int seconds) {
		Media md = new Media();
		md.key = key;
		md.data = data;
		md.md5 = md5(data);
		md.mime = mime;
		md.seconds = seconds;
		files.add(md);
		md.fileId = files.size();
		byMd5.put(md.md5, md);
		return md;
	}

	private static Media named(Map<String, Media> from, String key) {
		if (!key.isEmpty() && !from.containsKey(key)) {
			throw new IllegalArgumentException("catalog.json names unknown media: " + key);
		}
		return from.get(key);
	}

	static double num(Object v) {
		return ((Number) v).doubleValue();
	}

	public static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A small landscape picture in the given colour (no text, so no fonts are needed). */
	static byte[] picture(String key, Color c) throws IOException {
		int h = Math.abs(key.hashCode());
		BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c.brighter());
		g.fillRect(0, 0, 240, 160);
		g.setColor(new Color(255, 244, 214));
		g.fillOval(150 - h % 110, 14 + h % 20, 34, 34);
		g.setColor(c);
		g.fillPolygon(new int[] {0, 50 + h % 70, 130 + h % 40, 240, 240, 0}, new int[] {120, 40 + h % 30, 90, 55 + h % 25, 160, 160}, 6);
		g.setColor(c.darker());
		g.fillRect(0, 130, 240, 30);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** A WAV file (8 kHz, 8 bit, mono) holding a soft tone of the given length. */
	static byte[] tone(int seconds, double hz) {
		int rate = 8000;
		int n = seconds * rate;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
		le(out, 36 + n, 4);
		out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		le(out, 16, 4);
		le(out, 1, 2);
		le(out, 1, 2);
		le(out, rate, 4);
		le(out, rate, 4);
		le(out, 1, 2);
		le(out, 8, 2);
		out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
		le(out, n, 4);
		for (int i = 0; i < n; i++) {
			double fade = Math.min(1.0, Math.min(i, n - i) / 400.0);
			out.write(128 + (int) Math.round(60 * fade * Math.sin(2 * Math.PI * hz * i / rate)));
		}
		return out.toByteArray();
	}

	private static void le(ByteArrayOutputStream out, int v, int bytes) {
		for (int i = 0; i < bytes; i++) {
			out.write((v >> (8 * i)) & 0xff);
		}
	}

	// ---- lookups ----

	public Obj get(int type, int id) {
		return byKey.get(type + ":" + id);
	}

	/** Objects of one type, best score first. */
	public List<Obj> all(int type) {
		List<Obj> l = new ArrayList<Obj>();
		for (Obj o : objects) {
			if (o.type == type) {
				l.add(o);
			}
		}
		l.sort((a, b) -> b.n("score", 0) - a.n("score", 0));
		return l;
	}

	/** The object and everything below it (routes are not part of the tree). */
	public List<Obj> subtree(Obj o) {
		List<Obj> l = new ArrayList<Obj>();
		l.add(o);
		for (Obj c : o.children) {
			l.addAll(subtree(c));
		}
		return l;
	}

	public List<Obj> children(Obj o, int type) {
		List<Obj> l = new ArrayList<Obj>();
		for (Obj c : o.children) {
			if (c.type == type) {
				l.add(c);
			}
		}
		return l;
	}

	public Obj ancestor(Obj o, int type) {
		for (Obj p = o.parent; p != null; p = p.parent) {
			if (p.type == type) {
				return p;
			}
		}
		return null;
	}

	/** Route stops as objects. */
	public List<Obj> stops(List<Object> refs) {
		List<Obj> l = new ArrayList<Obj>();
		for (Object r : refs) {
			List<?> p = (List<?>) r;
			Obj o = get((int) num(p.get(0)), (int) num(p.get(1)));
			if (o != null) {
				l.add(o);
			}
		}
		return l;
	}

	/** Every stop of a route: its "stops" and those of its days, each once. */
	@SuppressWarnings("unchecked")
	public List<Obj> routeStops(Obj r) {
		List<Obj> l = stops(r.list("stops"));
		for (Object d : r.list("days")) {
			for (Obj s : stops((List<Object>) ((Map<String, Object>) d).get("stops"))) {
				if (!l.contains(s)) {
					l.add(s);
				}
			}
		}
		return l;
	}

	/** Routes with a stop at or inside the object. */
	public List<Obj> routesThrough(Obj target) {
		List<Obj> l = new ArrayList<Obj>();
		for (Obj r : all(13)) {
			for (Obj s : routeStops(r)) {
				boolean hit = false;
				for (Obj o = s; o != null && !hit; o = o.parent) {
					hit = o == target;
				}
				if (hit) {
					l.add(r);
					break;
				}
			}
		}
		return l;
	}

	/** 0 for a place in the home country, 1 abroad (the country's "place"). */
	public int place(Obj o) {
		Obj c = o.type == 1 ? o : ancestor(o, 1);
		return c == null ? 1 : c.n("place", 1);
	}

	public static class Located {
		public Obj obj;
		public boolean inside;
	}

	/**
	 * Where the user is: a city named in "county|city|province" or whose area holds the position, else a country whose
	 * area holds it, else the nearest city (inside = false), else the best city.
	 */
	public Located locate(double lat, double lng, String names) {
		Located r = new Located();
		List<Obj> cities = all(0);
		for (String part : names == null ? new String[0] : names.toLowerCase().split("\\|")) {
			for (Obj c : cities) {
				if (!part.isEmpty() && (part.contains(c.name()) || part.equals(c.nameEn().toLowerCase().replace(" ", "")))) {
					r.obj = c;
					r.inside = true;
					return r;
				}
			}
		}
		if (Math.abs(lat) > 0.01 || Math.abs(lng) > 0.01) {
			for (Obj c : cities) {
				if (c.contains(lat, lng)) {
					r.obj = c;
					r.inside = true;
					return r;
				}
			}
			for (Obj c : all(1)) {
				if (c.contains(lat, lng)) {
					r.obj = c;
					r.inside = true;
					return r;
				}
			}
			double best = Double.MAX_VALUE;
			for (Obj c : cities) {
				double dist = distance(lat, lng, c.lat(), c.lng());
				if (dist < best) {
					best = dist;
					r.obj = c;
				}
			}
			return r;
		}
		r.obj = cities.isEmpty() ? null : cities.get(0);
		return r;
	}

	/** The city whose area holds the position, else the nearest city (AMap's regeo for WeatherUtil). */
	public Obj city(double lat, double lng) {
		Obj best = null;
		for (Obj c : all(0)) {
			if (best == null || c.contains(lat, lng) && !best.contains(lat, lng) || c.contains(lat, lng) == best.contains(lat, lng)
					&& distance(lat, lng, c.lat(), c.lng()) < distance(lat, lng, best.lat(), best.lng())) {
				best = c;
			}
		}
		return best;
	}

	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	/** Page n (from 1) of a list; empty past the end. */
	public static <T> List<T> page(List<T> l, int n) {
		int from = (Math.max(n, 1) - 1) * PAGE_SIZE;
		return from >= l.size() ? new ArrayList<T>() : new ArrayList<T>(l.subList(from, Math.min(l.size(), from + PAGE_SIZE)));
	}

	// ---- list items, in the shapes of total/model/DecodeJSONObject ----

	/** RecommendObject (RmHome scene[]). */
	public Map<String, Object> recommend(Obj o) {
		return Json.obj("id", o.id, "type", o.type, "name", o.name(), "score", str(o.n("score", 0)),
				"collect_num", o.n("collect", 0), "to_num", o.n("visits", 0), "thumb_file_id", str(o.thumbId()),
				"thumb_file_md5", o.thumbMd5());
	}

	/** ModelCityObject. */
	public Map<String, Object> city(Obj o) {
		return Json.obj("name", o.name(), "city_id", str(o.id), "place", str(place(o)), "score", str(o.n("score", 0)),
				"collect_num", str(o.n("collect", 0)), "to_num", str(o.n("visits", 0)), "thumb_file_id", str(o.thumbId()),
				"thumb_file_md5", o.thumbMd5());
	}

	/** ModelSceneObject. */
	public Map<String, Object> scene(Obj o) {
		Obj city = ancestor(o, 0);
		return Json.obj("name", o.name(), "city_id", str(city == null ? 0 : city.id), "scene_id", str(o.id),
				"collect_num", str(o.n("collect", 0)), "to_num", str(o.n("visits", 0)), "score", str(o.n("score", 0)),
				"thumb_file_id", str(o.thumbId()), "thumb_file_md5", o.thumbMd5());
	}

	/** ContinentObject (tour/destination for a continent: its countries). */
	public Map<String, Object> country(Obj o) {
		return Json.obj("name", o.name(), "country_name_en", o.nameEn(), "id", str(o.id), "score", str(o.n("score", 0)),
				"collect_num", str(o.n("collect", 0)), "thumb_file_id", str(o.thumbId()), "thumb_file_md5", o.thumbMd5());
	}

	/** ThemePlayObject. */
	public Map<String, Object> theme(Map<String, Object> subject) {
		Media thumb = pictures.get(subject.get("thumb"));
		int id = ((Number) subject.get("id")).intValue();
		return Json.obj("name", subject.get("name"), "thumb_file_md5", thumb == null ? "" : thumb.md5,
				"num", str(subjectCities(id).size()), "type", str(id), "image", str(thumb == null ? 0 : thumb.fileId));
	}

	/** RouteObject. */
	public Map<String, Object> route(Obj r) {
		boolean china = true;
		for (Obj s : routeStops(r)) {
			china &= place(s) == 0;
		}
		return Json.obj("id", str(r.id), "route_line_note", r.s("desc"), "name", r.name(), "thumb_file_id", str(r.thumbId()),
				"route_line_day", str(r.list("days").size()), "route_line_tip", r.s("tip"), "route_line_address", r.s("address"),
				"is_china", str(china ? 1 : 0), "collect_num", str(r.n("collect", 0)), "recommend", str(r.n("recommend", 0)),
				"look_num", str(r.n("look", 0)), "thumb_file_md5", r.thumbMd5(), "labelList", r.list("labels"));
	}

	/** LineParamObject list: one item per day of a route. */
	@SuppressWarnings("unchecked")
	public List<Object> lineParam(Obj r) {
		List<Object> days = new ArrayList<Object>();
		int dayNo = 0;
		for (Object d : r.list("days")) {
			Map<String, Object> day = (Map<String, Object>) d;
			dayNo++;
			int dayId = r.id * 100 + dayNo;
			Media thumb = pictures.get(day.get("thumb"));
			List<Object> spots = new ArrayList<Object>();
			int sort = 0;
			for (Obj s : stops((List<Object>) day.get("stops"))) {
				sort++;
				spots.add(Json.obj("complex_id", str(s.id), "day_id", str(dayId), "sort_id", str(sort), "name", s.name(),
						"desc", firstLine(s.s("desc")), "thumb_file_id", str(s.thumbId()), "lat", str(s.lat()), "lng", str(s.lng()),
						"object_type_id", str(s.type), "thumb_file_md5", s.thumbMd5()));
			}
			days.add(Json.obj("day_id", str(dayId), "day_sort_id", str(dayNo), "day_title", day.get("title"),
					"day_note", day.get("note"), "day_tip", day.get("tip"), "route_line_id", str(r.id),
					"thumb_file_id", str(thumb == null ? 0 : thumb.fileId), "spotList", spots));
		}
		return days;
	}

	/** SearchResultObject. */
	public Map<String, Object> searchItem(Obj o) {
		Obj p = o.parent;
		return Json.obj("id", o.id, "type", o.type, "name", o.name(), "typeName", typeName(o.type),
				"parent_id", p == null ? -1 : p.id, "parent_type", p == null ? -1 : p.type, "parentName", p == null ? "" : p.name());
	}

	/** data/SearchLastCity (read with Gson). */
	public Map<String, Object> lastCity(Obj o) {
		Obj p = o.parent;
		return Json.obj("id", o.id, "type", o.type, "name", o.name(), "score", o.n("score", 0), "collect_num", o.n("collect", 0),
				"to_num", o.n("visits", 0), "thumb_file_id", o.thumbId(), "thumb_file_md5", o.thumbMd5(),
				"parent_id", p == null ? -1 : p.id, "parent_type", p == null ? -1 : p.type);
	}

	/** CityOrCountryVoiceJSONObject (countries, then their cities that have recorded audio). */
	public Map<String, Object> voiceItem(Obj o, List<Object> sub) {
		Map<String, Object> m = Json.obj("name", o.name(), "name_en", o.nameEn(), "score_value", o.n("score", 0),
				"thumb_md5", o.thumbMd5(), "complex_id", o.id, "object_type_id", o.type);
		if (sub != null) {
			m.put("sub", sub);
		}
		return m;
	}

	/** ContinentJSONObject list (tour/voicelist, RmHome voicelist[]). */
	public List<Object> voiceList() {
		List<Object> l = new ArrayList<Object>();
		for (Obj continent : all(100)) {
			List<Object> countries = new ArrayList<Object>();
			for (Obj country : children(continent, 1)) {
				List<Object> cities = new ArrayList<Object>();
				for (Obj city : children(country, 0)) {
					if (audioCount(city) > 0) {
						cities.add(voiceItem(city, null));
					}
				}
				if (!cities.isEmpty()) {
					countries.add(voiceItem(country, cities));
				}
			}
			if (!countries.isEmpty()) {
				l.add(Json.obj("name", continent.name(), "complex_id", continent.id, "object_type_id", continent.type, "sub", countries));
			}
		}
		return l;
	}

	/** Recorded audio files in an object's subtree. */
	public int audioCount(Obj o) {
		int n = 0;
		for (Obj s : subtree(o)) {
			n += (s.audio == null ? 0 : 1) + (s.audio2 == null ? 0 : 1) + s.list("complex").size();
		}
		return n;
	}

	public List<Obj> subjectCities(int subject) {
		List<Obj> l = new ArrayList<Obj>();
		for (Obj c : all(0)) {
			for (Object s : c.list("subjects")) {
				if ((int) num(s) == subject) {
					l.add(c);
				}
			}
		}
		return l;
	}

	public List<Obj> monthCities(int month) {
		List<Obj> l = new ArrayList<Obj>();
		for (Obj c : all(0)) {
			for (Object s : c.list("months")) {
				if ((int) num(s) == month) {
					l.add(c);
				}
			}
		}
		return l;
	}

	public static String typeName(int type) {
		switch (type) {
		case 0:
			return "城市";
		case 1:
			return "国家";
		case 2:
			return "景区";
		case 3:
			return "景点";
		default:
			return "";
		}
	}

	static String str(Object v) {
		return String.valueOf(v);
	}

	static String firstLine(String s) {
		int i = s.indexOf('\n');
		return i < 0 ? s : s.substring(0, i);
	}

	// ---- endpoints: lists ----

	/** tour/RmHome?month&name&lat&lng: the six home lists; scene[0] is where the user is. */
	public Map<String, Object> rmHome(int month, String names, double lat, double lng) {
		Located loc = locate(lat, lng, names);
		List<Object> scene = new ArrayList<Object>();
		List<Object> home = new ArrayList<Object>();
		if (loc.obj != null) {
			scene.add(recommend(loc.obj));
			if (loc.obj.type == 1) {
				for (Obj c : children(loc.obj, 0)) {
					if (scene.size() <= 5) {
						scene.add(recommend(c));
					}
				}
			}
			List<Obj> more = new ArrayList<Obj>(all(0));
			more.addAll(all(2));
			more.sort((a, b) -> b.n("score", 0) - a.n("score", 0));
			for (Obj o : more) {
				if (o != loc.obj && scene.size() < PAGE_SIZE && !(loc.obj.type == 1 && o.parent == loc.obj)) {
					scene.add(recommend(o));
				}
			}
		}
		for (Obj o : objects) {
			if (!o.s("banner").isEmpty()) {
				Media img = o.images.isEmpty() ? o.thumb : o.images.get(0);
				home.add(Json.obj("id", str(o.id), "type", str(o.type), "image", img == null ? "" : img.md5, "desc", o.s("banner")));
			}
		}
		List<Object> cities = new ArrayList<Object>();
		for (Obj c : page(monthCities(month), 1)) {
			cities.add(city(c));
		}
		List<Object> routes = new ArrayList<Object>();
		for (Obj r : page(all(13), 1)) {
			routes.add(route(r));
		}
		return Json.obj("home", home, "scene", scene, "city", cities, "subject", themes(), "routeline", routes,
				"voicelist", voiceList(), "isLocation", loc.inside ? 1 : 0);
	}

	public List<Object> themes() {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> s : subjects) {
			l.add(theme(s));
		}
		return l;
	}

	/** tour/city?place=P&page=N: 0 home country, 1 abroad, 2 hot (all, best first). */
	public List<Object> cities(int place, int page) {
		List<Object> l = new ArrayList<Object>();
		for (Obj c : all(0)) {
			if (place == 2 || place(c) == place) {
				l.add(city(c));
			}
		}
		return page(l, page);
	}

	public List<Object> cityItems(List<Obj> cities, int page) {
		List<Object> l = new ArrayList<Object>();
		for (Obj c : page(cities, page)) {
			l.add(city(c));
		}
		return l;
	}

	public List<Object> scenes(int page) {
		List<Object> l = new ArrayList<Object>();
		for (Obj s : page(all(2), page)) {
			l.add(scene(s));
		}
		return l;
	}

	/** tour/destination?id&page: a country's cities, or a continent's countries; null for an unknown id. */
	public List<Object> destination(int id, int page) {
		Obj country = get(1, id);
		if (country != null) {
			return cityItems(children(country, 0), page);
		}
		Obj continent = get(100, id);
		if (continent == null) {
			return null;
		}
		List<Object> l = new ArrayList<Object>();
		for (Obj c : page(children(continent, 1), page)) {
			l.add(country(c));
		}
		return l;
	}

	/** tour/search?name[&p_id&p_type][&num]: substring of the name (either language), inside p_id/p_type if given. */
	public List<Object> search(String text, int pId, int pType, int num) {
		List<Object> l = new ArrayList<Object>();
		String t = text == null ? "" : text.trim().toLowerCase();
		if (t.isEmpty()) {
			return l;
		}
		Obj within = get(pType, pId);
		List<Obj> pool = within == null ? objects : subtree(within);
		for (Obj o : pool) {
			if ((o.type == 0 || o.type == 1 || o.type == 2 || o.type == 3)
					&& (o.name().toLowerCase().contains(t) || o.nameEn().toLowerCase().contains(t))) {
				l.add(searchItem(o));
				if (num > 0 && l.size() >= num) {
					break;
				}
			}
		}
		return l;
	}

	/** tour/sc?lat&lng: the city (or country) at the position, else the nearest city. */
	public Map<String, Object> lastCity(double lat, double lng) {
		Located loc = locate(lat, lng, null);
		List<Object> info = new ArrayList<Object>();
		if (loc.obj != null) {
			info.add(lastCity(loc.obj));
		}
		return Json.obj("status", info.isEmpty() ? 0 : 1, "lat", lat, "lng", lng, "info", info);
	}

	// ---- endpoints: pages ----

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head>\n<body>\n<h1>" + esc(title) + "</h1>\n" + body + "</body></html>\n";
	}

	static String paragraphs(String text) {
		StringBuilder sb = new StringBuilder();
		for (String p : text.split("\n")) {
			if (!p.trim().isEmpty()) {
				sb.append("<p>").append(esc(p)).append("</p>\n");
			}
		}
		return sb.toString();
	}

	String image(Media m) {
		return m == null ? "" : "<p><img src=\"/tourUpload/image?type=1&amp;md5=" + m.md5 + "\" width=\"240\" height=\"160\"></p>\n";
	}

	/** tour/refInfo?id&type: the object's references and notes. */
	@SuppressWarnings("unchecked")
	public String refInfo(Obj o) {
		StringBuilder sb = new StringBuilder(paragraphs(o.s("desc")));
		sb.append("<ul>\n");
		for (Object n : o.list("notes")) {
			sb.append("<li>").append(esc(n.toString())).append("</li>\n");
		}
		for (Object r : o.list("refs")) {
			Map<String, Object> ref = (Map<String, Object>) r;
			sb.append("<li><a href=\"").append(esc(str(ref.get("url")))).append("\">").append(esc(str(ref.get("name")))).append("</a></li>\n");
		}
		sb.append("</ul>\n");
		return html(o.name(), sb.toString());
	}

	/** tour/share?id&type: the page a shared link opens. */
	public String share(Obj o) {
		Obj p = o.parent;
		String where = p == null ? "" : "<p>" + esc(typeName(p.type) + "：" + p.name()) + "</p>\n";
		return html(o.name(), where + image(o.images.isEmpty() ? o.thumb : o.images.get(0)) + paragraphs(o.s("desc"))
				+ "<p>" + esc(str(app.get("name"))) + "</p>\n");
	}

	/** more/index_cn.html, more/index_en.html: the app and the destinations it covers. */
	public String more(boolean cn) {
		StringBuilder sb = new StringBuilder(paragraphs(str(app.get(cn ? "desc" : "desc_en"))));
		sb.append("<ul>\n");
		for (Obj c : all(0)) {
			sb.append("<li>").append(esc(cn ? c.name() : c.nameEn()));
			List<Obj> scenes = children(c, 2);
			for (int i = 0; i < scenes.size(); i++) {
				sb.append(i == 0 ? ": " : ", ").append(esc(cn ? scenes.get(i).name() : scenes.get(i).nameEn()));
			}
			sb.append("</li>\n");
		}
		sb.append("</ul>\n");
		return html(str(app.get(cn ? "name" : "name_en")), sb.toString());
	}

	/** apple/index.html: the app for iOS (same catalogue). */
	public String apple() {
		return html(str(app.get("name")) + " (iOS)", paragraphs(str(app.get("desc")) + "\n" + str(app.get("desc_en"))));
	}

	/** about/index.html (R.string.about_us_url). */
	public String about() {
		return html(str(app.get("name")), paragraphs(str(app.get("desc")) + "\n" + str(app.get("desc_en")))
				+ "<p>" + all(0).size() + " 城市 / cities, " + all(2).size() + " 景区 / scenic areas, " + all(3).size()
				+ " 景点 / spots, " + all(13).size() + " 路线 / routes</p>\n");
	}

	/** tour/share/appinfo/<pkg>.xml (JSON despite the name): the newest published version of that app, or null. */
	public List<Object> appInfo(String pkg) {
		if (!pkg.equals(app.get("package"))) {
			return null;
		}
		List<Object> l = new ArrayList<Object>();
		l.add(Json.obj("version", app.get("version"), "updatedesc", app.get("updatedesc")));
		return l;
	}
}

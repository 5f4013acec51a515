// Stand-in for the app's content server (see ContentServer): renders catalogue objects into the app's own data files
// (index.xml, spot.xml, complex.xml, guide.xml, route.txt, 1.txt/2.txt, routeapp.txt, routeappspot.txt, XM
// byte-swapped as happytour/utils/XMEnDecrypt reads them) and packs them, stored, in the zip layouts the app unpacks:
//   tour/data datatype 99   <id>/<file>                          (runnable/DataDownloadRunnable.unZipFile into c|s|p|a/)
//   tour/down datatype 1/21 data/<a|c|s|p>/<id>/<file>, thumb/<md5>, image/<md5>, audio/<name>
//                                                                (total/download/UnZipUtil into AudioTour/)
//   audio/r/<id>/audio.zip  the same layout for a route; tourUpload/Real_Audio/<pkg>/audio.zip  audio/<name>
//                                                                (ApkXFInstaller.upZipFile into AudioTour/)
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.Catalog.Media;
import server.Catalog.Obj;

public class Packages {

	public static final int DATA = 1;
	public static final int AUDIO = 21;
	public static final int ALL_ZIP = 99;
	private static final long ZIP_TIME = 1500000000000L;

	private final Catalog cat;
	private final Map<String, byte[]> zips = new ConcurrentHashMap<String, byte[]>();

	public Packages(Catalog cat) {
		this.cat = cat;
	}

	/** The XM cipher: the two nibbles of every byte swapped (its own inverse). */
	public static byte[] xm(byte[] b) {
		byte[] r = new byte[b.length];
		for (int i = 0; i < b.length; i++) {
			r[i] = (byte) (((b[i] & 0x0F) << 4) | ((b[i] >> 4) & 0x0F));
		}
		return r;
	}

	static byte[] xm(String s) {
		return xm(s.getBytes(StandardCharsets.UTF_8));
	}

	/** Device folder letter of a type (DefinitionAdv.getCountryPath, getCityPath...). */
	public static String dir(int type) {
		switch (type) {
		case 1:
			return "a";
		case 0:
			return "c";
		case 2:
			return "s";
		case 13:
			return "r";
		default:
			return "p";
		}
	}

	// ---- the files of one object folder ----

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Text for DataLoad.stringFilter: "#*#" stands for a line break. */
	static String lines(String s) {
		return s.replace("\r", "").replace("\n", "#*#");
	}

	static void el(StringBuilder x, String name, Object value) {
		String v = String.valueOf(value);
		if (!v.isEmpty()) {
			x.append('<').append(name).append('>').append(esc(v)).append("</").append(name).append(">\n");
		}
	}

	static String num(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}

	private List<Obj> spotsOf(Obj o) {
		return o.type == 13 ? spotStops(o) : cat.children(o, 3);
	}

	private List<Obj> spotStops(Obj route) {
		List<Obj> l = new ArrayList<Obj>();
		for (Obj s : cat.routeStops(route)) {
			if (s.type == 3) {
				l.add(s);
			}
		}
		return l;
	}

	/** Sub-objects listed as <id> in index.xml: a country's cities, a city's scenes, a route's cities and scenes. */
	private List<Obj> subObjects(Obj o) {
		if (o.type == 13) {
			List<Obj> l = new ArrayList<Obj>();
			for (Obj s : cat.routeStops(o)) {
				if (s.type == 0 || s.type == 2) {
					l.add(s);
				}
			}
			return l;
		}
		return cat.children(o, o.type == 1 ? 0 : 2);
	}

	/**
	 * Recorded narrations of the object and of its spots, its stories apart (complex_num): the app adds those of the
	 * scenes below (TourDataTool.getAudioNumTotal), so each object counts its own.
	 */
	private int voices(Obj o) {
		int n = (o.audio == null ? 0 : 1) + (o.audio2 == null ? 0 : 1);
		for (Obj s : cat.children(o, 3)) {
			n += s.audio == null ? 0 : 1;
		}
		return n;
	}

	/** Spots anywhere below the object. */
	private int spotsIn(Obj o) {
		int n = 0;
		for (Obj s : cat.subtree(o)) {
			n += s.type == 3 ? 1 : 0;
		}
		return n;
	}

	private boolean playable(Obj o) {
		return o.flag("play", true) && (o.type != 3 || o.n("spot_type", 1) < 100);
	}

	/** index.xml of any object (DataLoad.loadCountryObject / loadCityObject / loadSceneObject / loadSpotPlace / loadRouteObject). */
	public String indexXml(Obj o) {
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n");
		Obj p = o.parent;
		double[] box = o.box();
		List<Object> zoom = o.list("zoom");
		if (o.type == 1 || o.type == 13) {
			el(x, "province_name", o.name());
			el(x, "province_name_en", o.nameEn());
			el(x, "province_desc", lines(o.s("desc")));
			el(x, "folder", o.id);
			el(x, "score_value", o.n("score", 0));
		} else {
			el(x, "name", o.name());
			el(x, "name_en", o.nameEn());
			el(x, "scroe", o.n("score", 0));
		}
		if (o.type == 0) {
			el(x, "folder", o.id);
			el(x, "province_name", p == null ? "" : p.name());
			el(x, "province_name_en", p == null ? "" : p.nameEn());
			el(x, "city_sketch", lines(o.s("desc")));
		} else if (o.type == 2) {
			el(x, "note", lines(o.s("desc")));
			el(x, "tts", lines(o.s("tts")));
			el(x, "scene_tts", lines(o.s("scene_tts")));
			el(x, "is_play", playable(o) ? 1 : 0);
			el(x, "is_hot", o.flag("hot", false) ? 1 : 0);
			el(x, "scene_audio", o.audio2 == null ? 0 : 1);
			el(x, "scene_audio_md5", o.audio2 == null ? "" : o.audio2.md5);
			el(x, "alen2", o.audio2 == null ? "" : o.audio2.seconds);
		} else if (o.type == 3) {
			el(x, "folder", o.id);
			el(x, "type", o.n("spot_type", 1));
			el(x, "is_play", playable(o) ? 1 : 0);
			el(x, "text", 1);
			el(x, "desc", lines(o.s("desc")));
			el(x, "index", o.thumbMd5());
		}
		el(x, "longitude", o.lng());
		el(x, "latitude", o.lat());
		el(x, "minLat", box[0]);
		el(x, "maxLat", box[1]);
		el(x, "minLng", box[2]);
		el(x, "maxLng", box[3]);
		if (zoom.size() == 3) {
			el(x, "minz", num(Catalog.num(zoom.get(0))));
			el(x, "maxz", num(Catalog.num(zoom.get(1))));
			el(x, "level", num(Catalog.num(zoom.get(2))));
		}
		el(x, "radius", o.n("radius", 0));
		el(x, "parent_id", p == null ? "" : p.id);
		el(x, "parent_type", p == null ? "" : p.type);
		el(x, "thumb", o.thumbMd5());
		el(x, "audio", o.audio == null ? 0 : 1);
		el(x, "audio_md5", o.audio == null ? "" : o.audio.md5);
		el(x, "alen", o.audio == null ? "" : o.audio.seconds);
		el(x, "complex_num", o.list("complex").size());
		el(x, "complex_total", o.list("complex").size());
		el(x, "guide_num", o.list("guide").size());
		el(x, "spotNum", spotsOf(o).size());
		el(x, "audio_num", voices(o));
		el(x, "line_num", cat.routesThrough(o).size());
		for (Obj s : subObjects(o)) {
			// a city under a country or route is read as a leaf (SubObject): it counts all below it
			boolean all = s.type == 0;
			double[] b = s.box();
			Obj sp = s.parent;
			x.append("<id lat=\"").append(s.lat()).append("\" lng=\"").append(s.lng())
					.append("\" minlat=\"").append(b[0]).append("\" maxlat=\"").append(b[1])
					.append("\" minlng=\"").append(b[2]).append("\" maxlng=\"").append(b[3]).append('"');
			List<Object> z = s.list("zoom");
			if (z.size() == 3) {
				x.append(" minz=\"").append(num(Catalog.num(z.get(0)))).append("\" maxz=\"").append(num(Catalog.num(z.get(1))))
						.append("\" level=\"").append(num(Catalog.num(z.get(2)))).append('"');
			}
			x.append(" radius=\"").append(s.n("radius", 0)).append("\" name=\"").append(esc(s.name()))
					.append("\" name_en=\"").append(esc(s.nameEn())).append("\" thumb=\"").append(s.thumbMd5())
					.append("\" scroe=\"").append(s.n("score", 0)).append("\" spotNum=\"").append(all ? spotsIn(s) : spotsOf(s).size())
					.append("\" audio=\"").append(s.audio == null ? 0 : 1).append("\" audio_md5=\"").append(s.audio == null ? "" : s.audio.md5)
					.append("\" desc=\"").append(esc(Catalog.firstLine(s.s("desc"))))
					.append("\" p_id=\"").append(sp == null ? -1 : sp.id).append("\" p_type=\"").append(sp == null ? -1 : sp.type)
					.append("\" complex_num=\"").append(s.list("complex").size()).append("\" complex_total=\"").append(s.list("complex").size())
					.append("\" line_num=\"").append(cat.routesThrough(s).size())
					.append("\" audio_num=\"").append(all ? cat.audioCount(s) - s.list("complex").size() : voices(s)).append('"');
			if (s.audio != null) {
				x.append(" alen=\"").append(s.audio.seconds).append('"');
			}
			x.append('>').append(s.id).append("</id>\n");
		}
		Map<Integer, Integer> types = new LinkedHashMap<Integer, Integer>();
		if (o.type != 3) {
			for (Obj s : spotsOf(o)) {
				types.merge(s.n("spot_type", 1), 1, Integer::sum);
			}
		}
		for (Map.Entry<Integer, Integer> t : types.entrySet()) {
			x.append("<t id=\"").append(t.getKey()).append("\">").append(t.getValue()).append("</t>\n");
		}
		for (Media m : o.images) {
			el(x, "image", m.md5);
		}
		for (Object r : o.list("refs")) {
			Map<?, ?> ref = (Map<?, ?>) r;
			x.append("<url name=\"").append(esc(String.valueOf(ref.get("name")))).append("\" type=\"").append(ref.get("type"))
					.append("\">").append(esc(String.valueOf(ref.get("url")))).append("</url>\n");
		}
		if (!o.list("notes").isEmpty()) {
			x.append("<notes>\n");
			for (Object n : o.list("notes")) {
				el(x, "note", n);
			}
			x.append("</notes>\n");
		}
		return x.append("</root>\n").toString();
	}

	/** spot.xml of a city, scene or route (DataLoad.loadSpotList). */
	public String spotXml(Obj o) {
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n");
		for (Obj s : spotsOf(o)) {
			List<Object> zoom = s.list("zoom");
			x.append("<Spot>\n");
			el(x, "name", s.name());
			el(x, "name_en", s.nameEn());
			el(x, "folder", s.id);
			el(x, "longitude", s.lng());
			el(x, "latitude", s.lat());
			el(x, "radius", s.n("radius", 0));
			el(x, "type", s.n("spot_type", 1));
			el(x, "scroe", s.n("score", 0));
			el(x, "is_play", playable(s) ? 1 : 0);
			el(x, "audio", s.audio == null ? 0 : 1);
			el(x, "audio_md5", s.audio == null ? "" : s.audio.md5);
			el(x, "alen", s.audio == null ? "" : s.audio.seconds);
			el(x, "thumb", s.thumbMd5());
			el(x, "text", 1);
			el(x, "parent_id", s.parent == null ? "" : s.parent.id);
			el(x, "parent_type", s.parent == null ? "" : s.parent.type);
			el(x, "guide_num", s.list("guide").size());
			el(x, "complex_num", s.list("complex").size());
			el(x, "desc", Catalog.firstLine(s.s("desc")));
			if (zoom.size() == 3) {
				el(x, "minz", num(Catalog.num(zoom.get(0))));
				el(x, "level", num(Catalog.num(zoom.get(2))));
			}
			x.append("</Spot>\n");
		}
		return x.append("</root>\n").toString();
	}

	/** complex.xml (DataLoad.loadComplexList): audio stories with a picture and a text. */
	public String complexXml(Obj o) {
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n");
		for (Object c : o.list("complex")) {
			Map<?, ?> m = (Map<?, ?>) c;
			Media audio = cat.sounds.get(m.get("audio"));
			Media thumb = cat.pictures.get(m.get("thumb"));
			x.append("<complex id=\"").append(m.get("id")).append("\" type=\"").append(o.type)
					.append("\" media_type_id=\"3\" collect_num=\"0\" recommended=\"1\" source=\"").append(audio == null ? "" : audio.md5)
					.append("\" title=\"").append(esc(String.valueOf(m.get("title")))).append("\" thumb=\"").append(thumb == null ? "" : thumb.md5)
					.append("\" url=\"\" alen=\"").append(audio == null ? 0 : audio.seconds).append("\">")
					.append(esc(lines(String.valueOf(m.get("detail"))))).append("</complex>\n");
		}
		return x.append("</root>\n").toString();
	}

	/** guide.xml (JSON, DataLoad.getGuideInfoObject): tabs of titled items. */
	@SuppressWarnings("unchecked")
	public String guideJson(Obj o) {
		List<Object> tabs = new ArrayList<Object>();
		int typeId = 0;
		for (Object t : o.list("guide")) {
			Map<String, Object> tab = (Map<String, Object>) t;
			List<Object> items = new ArrayList<Object>();
			int sort = 0;
			for (Object i : (List<Object>) tab.get("items")) {
				Map<String, Object> item = (Map<String, Object>) i;
				items.add(Json.obj("name", item.get("name"), "sort_id", ++sort, "url", "", "sub", item.get("sub")));
			}
			tabs.add(Json.obj("title", tab.get("title"), "type_id", ++typeId, "url", "", "guide", items));
		}
		return Json.write(tabs);
	}

	/**
	 * route.txt of a country, city or scene (FileHandler.parseRoutesInfoNew, RouterSaxHandler): each route through it,
	 * with its stops inside it; time is the route's hours.
	 */
	public String routeTxt(Obj o) {
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<routes>\n");
		int seq = 0;
		for (Obj r : cat.routesThrough(o)) {
			x.append("<route title=\"").append(esc(r.name())).append("\" seq=\"").append(++seq).append("\" note=\"")
					.append(esc(lines(r.s("desc")))).append("\" md5=\"").append(r.thumbMd5())
					.append("\" time=\"").append(r.n("hours", 0)).append("\">\n");
			for (Obj s : cat.routeStops(r)) {
				if (s != o && cat.subtree(o).contains(s)) {
					x.append("<spot type=\"").append(s.type).append("\">").append(s.id).append("</spot>\n");
				}
			}
			x.append("</route>\n");
		}
		return x.append("</routes>\n").toString();
	}

	/** routeapp.txt: the route's path for the map (gpstype 2 = WGS-84, coord=index,name,lng,lat). */
	public String routeApp(Obj r) {
		StringBuilder sb = new StringBuilder("gpstype=2\n");
		int i = 0;
		for (Obj s : cat.routeStops(r)) {
			sb.append("coord=").append(i++).append(',').append(s.name().replace(",", " ")).append(',').append(s.lng()).append(',').append(s.lat()).append('\n');
		}
		return sb.toString();
	}

	/** routeappspot.txt: one line per stop, "<n>_<global tour id>_<type>_<id>_<day>" (RouteDataObject reads field 1). */
	@SuppressWarnings("unchecked")
	public String routeAppSpot(Obj r) {
		StringBuilder sb = new StringBuilder();
		int n = 0;
		int day = 0;
		for (Object d : r.list("days")) {
			day++;
			for (Obj s : cat.stops((List<Object>) ((Map<String, Object>) d).get("stops"))) {
				sb.append(++n).append('_').append(tourId(s)).append('_').append(s.type).append('_').append(s.id).append('_').append(day).append('\n');
			}
		}
		return sb.toString();
	}

	/** data/TourDataTool.getTourDataId. */
	public static int tourId(Obj o) {
		switch (o.type) {
		case 0:
			return o.id + 10000;
		case 1:
			return o.id + 8000;
		case 2:
			return o.id + 100000;
		case 3:
			return o.id + 200000;
		case 13:
			return o.id + 700000;
		case 100:
			return o.id + 10;
		default:
			return o.id + 5000000;
		}
	}

	/** The files of an object's folder as stored on the device (XM where the app decrypts). */
	public Map<String, byte[]> folder(Obj o) {
		Map<String, byte[]> f = new LinkedHashMap<String, byte[]>();
		f.put("index.xml", xm(indexXml(o)));
		if (o.type == 0 || o.type == 2 || o.type == 13) {
			f.put("spot.xml", xm(spotXml(o)));
		}
		if (!o.list("complex").isEmpty()) {
			f.put("complex.xml", xm(complexXml(o)));
		}
		if (!o.list("guide").isEmpty()) {
			f.put("guide.xml", xm(guideJson(o)));
		}
		if ((o.type == 0 || o.type == 1 || o.type == 2) && !cat.routesThrough(o).isEmpty()) {
			f.put("route.txt", xm(routeTxt(o)));
		}
		if (o.type == 3) {
			f.put("1.txt", xm(o.s("desc")));
			f.put("2.txt", xm(o.s("tts").isEmpty() ? o.s("desc") : o.s("tts")));
		}
		if (o.type == 13) {
			f.put("routeapp.txt", xm(routeApp(o)));
			f.put("routeappspot.txt", routeAppSpot(o).getBytes(StandardCharsets.UTF_8));
		}
		return f;
	}

	/** The audio files of an object, named as in AudioTour/audio/ (PathTools.getLocalAudioPath, SceneObject, ComplexObject). */
	public Map<String, byte[]> audio(Obj o) {
		Map<String, byte[]> f = new LinkedHashMap<String, byte[]>();
		String prefix = o.type == 0 ? "c_" : o.type == 1 ? "a_" : o.type == 2 ? "s_" : o.type == 13 ? "r_" : "";
		if (o.audio != null) {
			f.put(prefix + o.id + "brief", o.audio.data);
		}
		if (o.audio2 != null) {
			f.put("s2_" + o.id + "brief", o.audio2.data);
		}
		for (Object c : o.list("complex")) {
			Media m = cat.sounds.get(((Map<?, ?>) c).get("audio"));
			if (m != null) {
				f.put(m.md5, m.data);
			}
		}
		return f;
	}

	/** tour/data?id&type&datatype=D for D != 99: one file, or null (DataDownTool.getDataDownPath names). */
	public byte[] single(Obj o, int datatype) {
		Map<String, byte[]> f = folder(o);
		String name;
		switch (datatype) {
		case 0:
			name = "index.xml";
			break;
		case 1:
			name = o.type == 3 ? "1.txt" : "spot.xml";
			break;
		case 2:
			name = "guide.xml";
			break;
		case 3:
			name = o.type == 3 ? "2.txt" : "route.txt";
			break;
		default:
			name = "";
		}
		return f.get(name);
	}

	/** tour/data?...&datatype=99: the object's folder as "<id>/<file>" entries. */
	public byte[] folderZip(Obj o) {
		return cached("99:" + o.key(), () -> {
			Map<String, byte[]> e = new LinkedHashMap<String, byte[]>();
			for (Map.Entry<String, byte[]> f : folder(o).entrySet()) {
				e.put(o.id + "/" + f.getKey(), f.getValue());
			}
			return e;
		});
	}

	/**
	 * tour/down?id&type&datatype: 1 = the data of the object, everything below it and its country/city above, with
	 * thumbnails and pictures; 21 = their audio and the "package complete" markers; 2 = both. audio/r/<id>/audio.zip
	 * (a route) is always both.
	 */
	public byte[] downZip(Obj o, int datatype) {
		boolean data = datatype != AUDIO || o.type == 13;
		boolean audio = datatype != DATA || o.type == 13;
		return cached((data ? "d" : "") + (audio ? "a" : "") + ":" + o.key(), () -> {
			Map<String, byte[]> e = new LinkedHashMap<String, byte[]>();
			List<Obj> members = o.type == 13 ? routeMembers(o) : cat.subtree(o);
			if (data) {
				List<Obj> folders = new ArrayList<Obj>();
				for (Obj a = o.parent; a != null && a.type != 100 && o.type != 13; a = a.parent) {
					folders.add(0, a);
				}
				folders.addAll(members);
				for (Obj m : folders) {
					for (Map.Entry<String, byte[]> f : folder(m).entrySet()) {
						e.put("data/" + dir(m.type) + "/" + m.id + "/" + f.getKey(), f.getValue());
					}
				}
				for (Obj m : members) {
					if (m.thumb != null) {
						e.put("thumb/" + m.thumb.md5, m.thumb.data);
					}
					for (Media i : m.images) {
						e.put("image/" + i.md5, i.data);
					}
				}
			}
			if (audio) {
				for (Obj m : members) {
					for (Map.Entry<String, byte[]> f : audio(m).entrySet()) {
						e.put("audio/" + f.getKey(), f.getValue());
					}
				}
				for (Obj m : members) {
					if (m.type != 3 && cat.audioCount(m) > 0) {
						e.put("audio/all_zr_" + m.type + "_" + m.id, new byte[0]);
						e.put("audio/zr_" + m.type + "_" + m.id, new byte[0]);
					}
				}
			}
			return e;
		});
	}

	/** A route and the spots it lists (its cities and scenes come with their own packages). */
	private List<Obj> routeMembers(Obj r) {
		List<Obj> l = new ArrayList<Obj>();
		l.add(r);
		l.addAll(spotStops(r));
		return l;
	}

	/** tourUpload/Real_Audio/<pkg>/audio.zip: every recorded audio of the catalogue as audio/<name>. */
	public byte[] allAudioZip() {
		return cached("all", () -> {
			Map<String, byte[]> e = new LinkedHashMap<String, byte[]>();
			for (Obj o : cat.objects) {
				for (Map.Entry<String, byte[]> f : audio(o).entrySet()) {
					e.put("audio/" + f.getKey(), f.getValue());
				}
			}
			return e;
		});
	}

	/** Whether an object has a data package to download (cities, scenes, countries, routes). */
	public static boolean hasPackage(Obj o) {
		return o.type == 0 || o.type == 1 || o.type == 2 || o.type == 13;
	}

	/** DownloadDataPackageObject (tour/downinfonew, audiodowninfo): real byte sizes of the zips served for it. */
	public Map<String, Object> packageInfo(Obj o, boolean withSub) {
		long data = downZip(o, DATA).length;
		long audio = cat.audioCount(o) > 0 ? downZip(o, AUDIO).length : 0;
		Map<String, Object> m = Json.obj("name", o.name(), "id", String.valueOf(o.id), "type", String.valueOf(o.type),
				"audiosize", String.valueOf(audio), "allaudiosize", String.valueOf(audio), "datasize", String.valueOf(data),
				"lat", String.valueOf(o.lat()), "lng", String.valueOf(o.lng()), "thumb_file_md5", o.thumbMd5(),
				"audio_num", String.valueOf(cat.audioCount(o)), "complex_num", String.valueOf(o.list("complex").size()),
				"audio_file_md5", o.audio == null ? "" : o.audio.md5);
		if (withSub && (o.type == 0 || o.type == 1)) {
			List<Object> sub = new ArrayList<Object>();
			for (Obj c : cat.children(o, o.type == 1 ? 0 : 2)) {
				sub.add(packageInfo(c, false));
			}
			m.put("sub", sub);
		}
		return m;
	}

	private interface Entries {
		Map<String, byte[]> make();
	}

	private byte[] cached(String key, Entries entries) {
		return zips.computeIfAbsent(key, k -> zip(entries.make()));
	}

	static byte[] zip(Map<String, byte[]> entries) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ZipOutputStream zos = new ZipOutputStream(bos);
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				ZipEntry ze = new ZipEntry(e.getKey());
				ze.setTime(ZIP_TIME);
				// stored, as the app's packages are (their audio doesn't compress): a package is as large as its files
				CRC32 crc = new CRC32();
				crc.update(e.getValue());
				ze.setMethod(ZipEntry.STORED);
				ze.setSize(e.getValue().length);
				ze.setCrc(crc.getValue());
				zos.putNextEntry(ze);
				zos.write(e.getValue());
				zos.closeEntry();
			}
			zos.close();
			return bos.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}

// Stand-in for the app's content server (see ContentServer): travel stories ("youji", trace/TraceLine uploaded by
// upload/HttpMultipartPostForTrace through forshare/ShareClientNew), user uploads and feedback, stored as received
// under the State folder.
//   tour/judge?md5=M           body [{"name":F},...]: the photos and recordings among them already stored for story M
//                              (its config zip is always taken again: it carries the story's current text)
//   tour/youjiUpload?md5=M     multipart files: every part stored in youji/M/; the config zip (<md5>.zip holding
//                              index.txt, point.txt, action.txt) is also unpacked there       -> [{"name":F},...] stored
//   tour/youjiView?md5=M       "ok" once M has its index.txt (then the app shares tour/tripStoryInfo?id=M), else "none"
//   tour/tripStoryInfo?id=M    the story as a web page: title, author, date, distance, and each photo, recording and
//                              note of action.txt in order
//   tour/youji/<M>/<file>, Share/<M>/<file>   a stored story file (covers, photos: CustomFootLineAdapter, GaodeMapLayout)
//   tour/youji/tytx.jpg        the default cover (TraceLine.getFrontCoverUrl)
//   tourUpload/check           body [{"name":F},...]: none. A name alone doesn't tell a file (every report sends its
//                              noteinfo.txt), and the app deletes what is named here (upload/HttpMultipartPost)
//   tourUpload/upload?id=PKG   multipart files -> uploads/PKG/<md5 of the file>/F      -> [{"name":F},...] stored
//   Share/uploaduseradd        multipart <device>.zip of spot corrections -> useradd/<md5>/ -> "true"
//                              (AudioTourSetActivity; the device is its WiFi MAC when there is no IMEI)
//   tour/userback?id&packname  form json=<the feedback> -> userback/PKG/<id>[-n].json  -> "success" (UserBackActivity;
//                              id is the day, so each feedback of the day gets its own n)
// Uploaded names are stored in a safe form (characters other than letters, digits, '.', '-' and '_' become '_').
//   Share/version/<pkg>/version.xml   the catalogue's published version of that app (AudioTourSetActivity)
package server;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import server.ContentServer.Request;

public class Stories {

	private final State st;
	private final Catalog cat;
	private final byte[] defaultCover;

	Stories(State st, Catalog cat) throws IOException {
		this.st = st;
		this.cat = cat;
		this.defaultCover = Catalog.picture("tytx", new Color(0x8e, 0x9e, 0xab));
	}

	static void register(ContentServer s) throws IOException {
		Stories t = new Stories(s.state, s.catalog);
		s.route("tour/judge", t::judge);
		s.route("tour/youjiUpload", t::youjiUpload);
		s.route("tour/youjiView", r -> r.text(t.storyFile(r.get("md5"), "index.txt") != null ? "ok" : "none", "text/plain"));
		s.route("tour/tripStoryInfo", t::tripStoryInfo);
		s.route("tour/youji/tytx.jpg", r -> r.bytes(t.defaultCover, "image/png"));
		s.routePrefix("tour/youji/", t::storyFile);
		s.routePrefix("Share/", t::storyFile);
		s.route("Share/uploaduseradd", t::userAdd);
		s.routePrefix("Share/version/", t::version);
		s.route("tourUpload/check", r -> r.json(new ArrayList<Object>()));
		s.route("tourUpload/upload", t::upload);
		s.route("tour/userback", t::userBack);
	}

	/** Names from a check body [{"name":"..."},...]. */
	@SuppressWarnings("unchecked")
	static List<String> names(byte[] body) {
		List<String> l = new ArrayList<String>();
		String text = new String(body, StandardCharsets.UTF_8).trim();
		if (text.startsWith("json=")) {
			text = Request.decode(text.substring(5));
		}
		try {
			for (Object o : (List<Object>) Json.parse(text)) {
				l.add(String.valueOf(((Map<String, Object>) o).get("name")));
			}
		} catch (RuntimeException e) {
			// not a list of names: nothing is there yet
		}
		return l;
	}

	static List<Object> nameList(List<String> names) {
		List<Object> l = new ArrayList<Object>();
		for (String n : names) {
			l.add(Json.obj("name", n));
		}
		return l;
	}

	/**
	 * The stored files of multipart parts (zips also unpacked, flat) in folder, or each in a folder of its md5 there
	 * (byContent: every upload kept, the same file once); their names.
	 */
	List<String> store(Request r, String folder, boolean unzip, boolean byContent) throws IOException {
		List<String> stored = new ArrayList<String>();
		for (Multipart.Part p : Multipart.parse(r)) {
			File f = st.file(byContent ? folder + "/" + Catalog.md5(p.data) : folder,
					p.filename == null ? null : new File(p.filename).getName().replaceAll("[^\\w.\\-]", "_"));
			if (f == null) {
				continue;
			}
			st.write(f, p.data);
			stored.add(f.getName());
			if (unzip && f.getName().endsWith(".zip")) {
				try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(p.data))) {
					for (ZipEntry e; (e = z.getNextEntry()) != null;) {
						File in = e.isDirectory() ? null : st.file(folder, new File(e.getName()).getName());
						if (in != null) {
							st.write(in, z.readAllBytes());
						}
					}
				}
			}
		}
		return stored;
	}

	private String storyFolder(String md5) {
		return State.safeName(md5) == null ? null : "youji/" + md5;
	}

	File storyFile(String md5, String name) {
		String folder = storyFolder(md5);
		File f = folder == null ? null : st.file(folder, name);
		return f != null && f.isFile() ? f : null;
	}

	private void judge(Request r) throws IOException {
		List<String> there = new ArrayList<String>();
		for (String n : names(r.body)) {
			if (!n.endsWith(".zip") && storyFile(r.get("md5"), n) != null) {
				there.add(n);
			}
		}
		r.json(nameList(there));
	}

	private void youjiUpload(Request r) throws IOException {
		String folder = storyFolder(r.get("md5"));
		r.json(nameList(folder == null ? new ArrayList<String>() : store(r, folder, true, false)));
	}

	/** tour/youji/<md5>/<file>, Share/<md5>/<file> */
	private void storyFile(Request r) throws IOException {
		String[] p = r.path.split("/");
		int i = p[0].equals("tour") ? 2 : 1;
		byte[] b = p.length == i + 2 ? State.read(storyFile(p[i], p[i + 1])) : null;
		if (b == null) {
			r.notFound();
		} else {
			String n = p[i + 1].toLowerCase();
			r.bytes(b, n.endsWith(".jpg") ? "image/jpeg" : n.endsWith(".amr") ? "audio/amr" : "application/octet-stream");
		}
	}

	static List<String> lines(byte[] b) {
		List<String> l = new ArrayList<String>();
		if (b != null) {
			for (String line : new String(b, StandardCharsets.UTF_8).split("\r?\n")) {
				l.add(line);
			}
		}
		return l;
	}

	static String at(List<String> l, int i) {
		return i < l.size() ? l.get(i).trim() : "";
	}

	static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The page of a story, from index.txt (TraceLine.saveConfigData) and action.txt (TraceAction.getActionSaveString). */
	private void tripStoryInfo(Request r) throws IOException {
		String md5 = r.get("id");
		File index = storyFile(md5, "index.txt");
		if (index == null) {
			r.notFound();
			return;
		}
		List<String> cfg = lines(State.read(index));
		String title = at(cfg, 5).isEmpty() ? str(cat.app.get("name")) : at(cfg, 5);
		String base = "/Share/" + md5 + "/";
		StringBuilder sb = new StringBuilder();
		String cover = at(cfg, 9);
		sb.append("<p><img src=\"").append(storyFile(md5, cover) != null ? base + Catalog.esc(cover) : "/tour/youji/tytx.jpg")
				.append("\" width=\"100%\"></p>\n");
		long start = num(at(cfg, 4));
		sb.append("<p>").append(Catalog.esc(at(cfg, 11))).append(start > 0 ? " · " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(start)) : "")
				.append(" · ").append(num(at(cfg, 7)) / 1000.0).append(" km · ").append(num(at(cfg, 6)) / 60000).append(" min</p>\n");
		for (String line : lines(State.read(storyFile(md5, "action.txt")))) {
			String[] a = line.split(",", -1);
			if (a.length < 4) {
				continue;
			}
			String note = a.length > 4 ? a[4].replace("*=*", "\n").replace("&1", ",") : "";
			String tag = a.length > 7 && !a[7].equals("DefSpotTag") && !a[7].equals("NoFindSpotTag") ? a[7] : "";
			String file = a.length > 9 && !a[9].isEmpty() ? a[9] : a[2].equals("0") ? a[1] + ".jpg" : a[3] + ".amr";
			sb.append("<div>\n");
			if (!tag.isEmpty()) {
				sb.append("<h3>").append(Catalog.esc(tag)).append("</h3>\n");
			}
			if (a[2].equals("0") && storyFile(md5, file) != null) {
				sb.append("<p><img src=\"").append(base).append(Catalog.esc(file)).append("\" width=\"100%\"></p>\n");
			} else if (a[2].equals("1") && storyFile(md5, file) != null) {
				sb.append("<p><audio controls src=\"").append(base).append(Catalog.esc(file)).append("\"></audio></p>\n");
			}
			sb.append(Catalog.paragraphs(note)).append("</div>\n");
		}
		r.html(Catalog.html(title, sb.toString()));
	}

	static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	private void userAdd(Request r) throws IOException {
		r.text(store(r, "useradd", false, true).isEmpty() ? "false" : "true", "text/plain");
	}

	/** Share/version/<pkg>/version.xml */
	private void version(Request r) throws IOException {
		String[] p = r.path.split("/");
		if (p.length == 4 && p[2].equals(cat.app.get("package")) && p[3].equals("version.xml")) {
			r.text("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<app><package>" + p[2] + "</package><version>"
					+ Catalog.esc(str(cat.app.get("version"))) + "</version></app>\n", "text/xml");
		} else {
			r.notFound();
		}
	}

	private void upload(Request r) throws IOException {
		String pkg = State.safeName(r.get("id"));
		r.json(nameList(pkg == null ? new ArrayList<String>() : store(r, "uploads/" + pkg, false, true)));
	}

	private synchronized void userBack(Request r) throws IOException {
		String pkg = State.safeName(r.get("packname"));
		String id = State.safeName(r.get("id"));
		String json = r.get("json");
		if (pkg == null || id == null || json == null || json.trim().isEmpty()) {
			r.text("fail", "text/plain");
			return;
		}
		File f = st.file("userback/" + pkg, id + ".json");
		for (int n = 2; f.exists(); n++) {
			f = st.file("userback/" + pkg, id + "-" + n + ".json");
		}
		st.write(f, json.getBytes(StandardCharsets.UTF_8));
		r.text("success", "text/plain");
	}
}

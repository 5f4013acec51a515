// Stand-in for the app's content server (R.string.base_url, NetWorkTools.getBaseUrl()), which can't be had: a small
// HTTP server on 127.0.0.1 that serves the app's endpoints from the sample catalogue in data/
// (Catalog), rendered into the app's own formats and zip layouts (Packages). This file is the router: paths with
// doubled slashes collapsed ("//tourUpload/audio"), exact match first and then any case, GET and POST alike, query
// and form parameters, and byte replies with Content-Length and Range. Requests reach the JDK's HttpServer through a
// small relay on the public port (see relay()). What users add (accounts, comments, favourites, travel stories,
// uploads: Accounts, Community, Stories, Licence) is kept in State, saved in stateDir.
//   java -cp target/classes server.ContentServer [port] [dataDir] [stateDir]
//                                              (defaults 8765, stubs/server/data, target/server-state)
// Tests start it in-process: ContentServer.start(0, dataDir, stateDir) ... getPort() ... stop().
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import server.Catalog.Obj;

public class ContentServer {

	public static final int DEFAULT_PORT = 8765;
	public static final String DEFAULT_DATA_DIR = "stubs/server/data";
	public static final String DEFAULT_STATE_DIR = "target/server-state";

	public interface Handler {
		void handle(Request r) throws IOException;
	}

	private final ServerSocket front;
	private final HttpServer http;
	private final ExecutorService pool;
	private final Map<String, Handler> exact = new LinkedHashMap<String, Handler>();
	private final Map<String, Handler> prefixes = new LinkedHashMap<String, Handler>();
	private volatile boolean log;
	public final File dataDir;
	public final Catalog catalog;
	public final Packages packages;
	public final State state;

	private ContentServer(int port, File dataDir, File stateDir) throws IOException {
		this.dataDir = dataDir;
		this.catalog = new Catalog(dataDir);
		this.packages = new Packages(catalog);
		this.state = new State(stateDir);
		front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "content-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::dispatch);
		catalogRoutes();
		Accounts.register(this);
		Community.register(this);
		Stories.register(this);
		Licence.register(this);
	}

	/** Starts a server on 127.0.0.1 (port 0: any free port) serving the catalogue in dataDir, its state in target/server-state. */
	public static ContentServer start(int port, File dataDir) throws IOException {
		return start(port, dataDir, new File(DEFAULT_STATE_DIR));
	}

	/** Starts a server on 127.0.0.1 (port 0: any free port) serving the catalogue in dataDir, keeping its state in stateDir. */
	public static ContentServer start(int port, File dataDir, File stateDir) throws IOException {
		ContentServer s = new ContentServer(port, dataDir, stateDir);
		s.http.start();
		s.pool.execute(s::accept);
		return s;
	}

	public int getPort() {
		return front.getLocalPort();
	}

	/** The base URL the app takes (NetWorkTools.resetBaseUrl), ending with '/'. */
	public String getBaseUrl() {
		return "http://localhost:" + getPort() + "/";
	}

	public void stop() {
		try {
			front.close();
		} catch (IOException ignored) {
			// already closed
		}
		http.stop(0);
		pool.shutdownNow();
	}

	/** Serves a path (no leading '/'), e.g. "tour/RmHome". */
	public void route(String path, Handler h) {
		exact.put(path, h);
	}

	/** Serves every path that starts with prefix, e.g. "audio/r/". */
	public void routePrefix(String prefix, Handler h) {
		prefixes.put(prefix, h);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File dir = new File(args.length > 1 ? args[1] : DEFAULT_DATA_DIR);
		File stateDir = new File(args.length > 2 ? args[2] : DEFAULT_STATE_DIR);
		ContentServer s = start(port, dir, stateDir);
		s.log = true;
		System.out.println("Content-server stand-in on " + s.getBaseUrl() + " (127.0.0.1), catalogue " + dir.getAbsolutePath()
				+ ": " + s.catalog.objects.size() + " objects, " + s.catalog.files.size() + " media files; state "
				+ stateDir.getAbsolutePath() + ": " + s.state.users.size() + " users");
	}

	private void accept() {
		while (!front.isClosed()) {
			try {
				Socket c = front.accept();
				pool.execute(() -> relay(c));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/**
	 * The JDK's HttpServer answers 400 "Bad request URI" to a request target that starts with "//", which the app sends
	 * for audio (NetWorkTools.getAudioUrl: base + "/tourUpload/audio?"). So each connection comes in here, its request
	 * line gets the leading slashes collapsed, and the request goes on to the HttpServer, one request per connection.
	 */
	private void relay(Socket client) {
		try (Socket c = client; Socket back = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
			InputStream in = new BufferedInputStream(c.getInputStream());
			StringBuilder head = new StringBuilder();
			int b;
			while (head.length() < 65536 && (b = in.read()) >= 0) {
				head.append((char) b);
				if (b == '\n' && head.length() >= 4 && head.lastIndexOf("\r\n\r\n") == head.length() - 4) {
					break;
				}
			}
			String[] lines = head.toString().split("\r\n");
			if (lines[0].isEmpty()) {
				return;
			}
			StringBuilder req = new StringBuilder(lines[0].replaceFirst(" /+", " /"));
			for (int i = 1; i < lines.length; i++) {
				if (!lines[i].isEmpty() && !lines[i].regionMatches(true, 0, "Connection:", 0, 11)) {
					req.append("\r\n").append(lines[i]);
				}
			}
			req.append("\r\nConnection: close\r\n\r\n");
			OutputStream toBack = back.getOutputStream();
			toBack.write(req.toString().getBytes(StandardCharsets.ISO_8859_1));
			toBack.flush();
			pool.execute(() -> {
				try {
					in.transferTo(toBack);
				} catch (IOException ignored) {
					// the exchange is over
				}
			});
			back.getInputStream().transferTo(c.getOutputStream());
		} catch (IOException ignored) {
			// the client went away
		}
	}

	private Handler find(String path) {
		Handler h = exact.get(path);
		if (h != null) {
			return h;
		}
		for (Map.Entry<String, Handler> e : exact.entrySet()) {
			if (e.getKey().equalsIgnoreCase(path)) {
				return e.getValue();
			}
		}
		String best = null;
		for (String p : prefixes.keySet()) {
			if (path.regionMatches(true, 0, p, 0, p.length()) && (best == null || p.length() > best.length())) {
				best = p;
			}
		}
		return best == null ? null : prefixes.get(best);
	}

	private void dispatch(HttpExchange ex) throws IOException {
		try {
			ex.getResponseHeaders().set("Connection", "close"); // relay() serves one request per connection
			Request r = new Request(ex);
			if (log) {
				System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
			}
			Handler h = find(r.path);
			if (h == null) {
				r.notFound();
			} else {
				h.handle(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				byte[] b = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(500, b.length);
				ex.getResponseBody().write(b);
			} catch (IOException ignored) {
				// headers were already sent
			}
		} finally {
			ex.close();
		}
	}

	/** One request: normalised path, parameters (query, then form body), and the ways to answer it. */
	public static class Request {
		public final HttpExchange ex;
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final byte[] body;

		Request(HttpExchange ex) throws IOException {
			this.ex = ex;
			URI u = ex.getRequestURI();
			path = decode(u.getRawPath() == null ? "" : u.getRawPath()).replaceAll("/+", "/").replaceAll("^/", "");
			parse(u.getRawQuery());
			body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
				parse(new String(body, StandardCharsets.UTF_8));
			}
		}

		private void parse(String q) {
			if (q == null) {
				return;
			}
			for (String pair : q.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String k = decode(eq < 0 ? pair : pair.substring(0, eq));
				if (!params.containsKey(k)) {
					params.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
				}
			}
		}

		/** URL-decoding that keeps text it can't decode (most of the app's queries are not encoded). */
		static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				return s;
			}
		}

		public String get(String k) {
			return params.get(k);
		}

		public int num(String k, int def) {
			try {
				return Integer.parseInt(params.get(k).trim());
			} catch (Exception e) {
				return def;
			}
		}

		public double dbl(String k) {
			try {
				return Double.parseDouble(params.get(k).trim());
			} catch (Exception e) {
				return 0;
			}
		}

		public void json(Object v) throws IOException {
			send(200, Json.write(v).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
		}

		public void text(String s, String type) throws IOException {
			send(200, s.getBytes(StandardCharsets.UTF_8), type + "; charset=utf-8");
		}

		public void html(String s) throws IOException {
			text(s, "text/html");
		}

		public void notFound() throws IOException {
			send(404, ("not found: " + path).getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
		}

		/** Bytes with Content-Length, honouring "Range: bytes=a-b" (206) as SharedDownloader sends it. */
		public void bytes(byte[] b, String type) throws IOException {
			ex.getResponseHeaders().set("Accept-Ranges", "bytes");
			String range = ex.getRequestHeaders().getFirst("Range");
			if (range != null && range.startsWith("bytes=") && range.indexOf(',') < 0) {
				String spec = range.substring(6).trim();
				int dash = spec.indexOf('-');
				try {
					int from;
					int to = b.length - 1;
					if (dash == 0) {
						from = Math.max(0, b.length - Integer.parseInt(spec.substring(1)));
					} else {
						from = Integer.parseInt(spec.substring(0, dash));
						if (dash + 1 < spec.length()) {
							to = Math.min(to, Integer.parseInt(spec.substring(dash + 1)));
						}
					}
					if (from > to) {
						ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
						send(416, new byte[0], type);
						return;
					}
					ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
					byte[] part = new byte[to - from + 1];
					System.arraycopy(b, from, part, 0, part.length);
					send(206, part, type);
					return;
				} catch (NumberFormatException e) {
					// not a range we read: the whole file
				}
			}
			send(200, b, type);
		}

		public void send(int code, byte[] b, String type) throws IOException {
			ex.getResponseHeaders().set("Content-Type", type);
			boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
			if (head) {
				ex.getResponseHeaders().set("Content-Length", String.valueOf(b.length));
			}
			ex.sendResponseHeaders(code, b.length == 0 || head ? -1 : b.length);
			if (!head && b.length > 0) {
				OutputStream out = ex.getResponseBody();
				out.write(b);
				out.flush();
			}
		}
	}

	// ---- the catalogue's endpoints ----

	private Obj object(Request r) {
		return catalog.get(r.num("type", -1), r.num("id", -1));
	}

	private void catalogRoutes() {
		route("tour/RmHome", r -> r.json(catalog.rmHome(r.num("month", 0), r.get("name"), r.dbl("lat"), r.dbl("lng"))));
		route("tour/city", r -> r.json(r.get("place") == null && r.get("page") == null
				? catalog.cities(2, 1) : catalog.cities(r.num("place", 2), r.num("page", 1))));
		route("tour/city_info", r -> {
			Obj c = catalog.get(0, r.num("id", -1));
			List<Object> l = new ArrayList<Object>();
			if (c != null) {
				Map<String, Object> m = catalog.city(c);
				m.put("desc", c.s("desc"));
				m.put("lat", String.valueOf(c.lat()));
				m.put("lng", String.valueOf(c.lng()));
				m.put("country_id", String.valueOf(c.parent == null ? -1 : c.parent.id));
				l.add(m);
			}
			r.json(l);
		});
		route("tour/scene", r -> {
			int id = r.num("id", r.num("s_id", -1));
			if (id < 0) {
				r.json(catalog.scenes(r.num("page", 1)));
				return;
			}
			Obj s = catalog.get(2, id);
			List<Object> l = new ArrayList<Object>();
			if (s != null) {
				l.add(catalog.scene(s));
			}
			r.json(l);
		});
		route("tour/rm_subject_list", r -> r.json(catalog.themes()));
		route("tour/rm_subject_city", r -> r.json(catalog.cityItems(catalog.subjectCities(r.num("type", -1)), r.num("page", 1))));
		route("tour/rm_month_city", r -> r.json(catalog.cityItems(catalog.monthCities(r.num("month", 0)), r.num("page", 1))));
		route("tour/destination", r -> {
			List<Object> l = catalog.destination(r.num("id", -1), r.num("page", 1));
			r.json(l == null ? Json.obj("status", 100) : l);
		});
		route("tour/search", r -> r.json(catalog.search(r.get("name"), r.num("p_id", -1), r.num("p_type", -1), r.num("num", 0))));
		route("tour/RouteLine", r -> {
			List<Object> l = new ArrayList<Object>();
			if (r.get("id") != null) {
				Obj route = catalog.get(13, r.num("id", -1));
				if (route != null) {
					l.add(catalog.route(route));
				}
			} else if (r.get("pid") != null) {
				for (Obj o : catalog.objects) {
					if (o.id == r.num("pid", -1) && o.type != 13 && o.type != 100) {
						for (Obj route : catalog.routesThrough(o)) {
							l.add(catalog.route(route));
						}
					}
				}
			} else {
				int place = r.num("place", -1);
				List<Object> all = new ArrayList<Object>();
				for (Obj route : catalog.all(13)) {
					Map<String, Object> m = catalog.route(route);
					if (place != 0 && place != 1 || m.get("is_china").equals(place == 0 ? "1" : "0")) {
						all.add(m);
					}
				}
				l = Catalog.page(all, r.num("page", 1));
				if (l.isEmpty()) {
					r.json(Json.obj("status", 100));
					return;
				}
			}
			r.json(l);
		});
		route("tour/LineParam", r -> {
			Obj route = catalog.get(13, r.num("id", -1));
			r.json(route == null ? new ArrayList<Object>() : catalog.lineParam(route));
		});
		route("tour/sc", r -> r.json(catalog.lastCity(r.dbl("lat"), r.dbl("lng"))));
		route("tour/voicelist", r -> r.json(catalog.voiceList()));

		route("tour/downinfonew", r -> {
			Obj o = object(r);
			List<Object> l = new ArrayList<Object>();
			if (o != null && Packages.hasPackage(o)) {
				l.add(packages.packageInfo(o, true));
			}
			r.json(l);
		});
		Handler audioInfo = r -> {
			List<Object> l = new ArrayList<Object>();
			if (r.get("id") != null) {
				Obj o = object(r);
				if (o != null && Packages.hasPackage(o)) {
					l.add(packages.packageInfo(o, true));
				}
			} else {
				for (Obj c : catalog.all(0)) {
					if (catalog.audioCount(c) > 0) {
						l.add(packages.packageInfo(c, true));
					}
				}
			}
			r.json(l);
		};
		route("tour/audiodowninfo", audioInfo);
		route("tour/viocedowninfo", audioInfo);
		route("tour/down", r -> {
			Obj o = object(r);
			int d = r.num("datatype", -1);
			if (o == null || !Packages.hasPackage(o) || d != Packages.DATA && d != Packages.AUDIO && d != 2
					|| d == Packages.AUDIO && catalog.audioCount(o) == 0) {
				r.notFound();
			} else {
				r.bytes(packages.downZip(o, d), "application/zip");
			}
		});
		routePrefix("audio/r/", r -> {
			String[] p = r.path.split("/");
			Obj o = p.length == 4 && p[3].equals("audio.zip") ? catalog.get(13, num(p[2])) : null;
			if (o == null) {
				r.notFound();
			} else {
				r.bytes(packages.downZip(o, 2), "application/zip");
			}
		});
		route("tour/data", r -> {
			Obj o = object(r);
			int d = r.num("datatype", -1);
			byte[] b = o == null || o.type == 100 ? null : d == Packages.ALL_ZIP ? packages.folderZip(o) : packages.single(o, d);
			if (b == null) {
				r.notFound();
			} else {
				r.bytes(b, d == Packages.ALL_ZIP ? "application/zip" : "application/octet-stream");
			}
		});
		routePrefix("tourUpload/Real_Audio/", r -> {
			String[] p = r.path.split("/");
			if (p.length == 4 && p[2].equals(catalog.app.get("package")) && p[3].equals("audio.zip")) {
				r.bytes(packages.allAudioZip(), "application/zip");
			} else {
				r.notFound();
			}
		});
		route("tour/verifyDb", r -> r.json(Json.obj("status", 200, "objects", catalog.objects.size(), "media", catalog.files.size())));

		route("tourUpload/image", r -> {
			Catalog.Media m = r.get("md5") != null ? catalog.byMd5.get(r.get("md5").trim().toLowerCase())
					: r.num("file_id", 0) > 0 && r.num("file_id", 0) <= catalog.files.size() ? catalog.files.get(r.num("file_id", 0) - 1) : null;
			if (m == null || !m.mime.startsWith("image/")) {
				r.notFound();
			} else {
				r.bytes(m.data, m.mime);
			}
		});
		route("tourUpload/audio", r -> {
			Catalog.Media m = r.get("md5") == null ? null : catalog.byMd5.get(r.get("md5").trim().toLowerCase());
			if (m == null || !m.mime.startsWith("audio/")) {
				r.notFound();
			} else {
				r.bytes(m.data, m.mime);
			}
		});
		route("tour/refInfo", r -> {
			Obj o = object(r);
			if (o == null) {
				r.notFound();
			} else {
				r.html(catalog.refInfo(o));
			}
		});
		route("tour/share", r -> r.html(object(r) == null ? catalog.more(true) : catalog.share(object(r))));
		routePrefix("tour/share/appinfo/", r -> {
			String name = r.path.substring("tour/share/appinfo/".length());
			List<Object> l = name.endsWith(".xml") ? catalog.appInfo(name.substring(0, name.length() - 4)) : null;
			if (l == null) {
				r.notFound();
			} else {
				r.json(l);
			}
		});
		route("more/index_cn.html", r -> r.html(catalog.more(true)));
		route("more/index_en.html", r -> r.html(catalog.more(false)));
		route("apple/index.html", r -> r.html(catalog.apple()));
		route("about/index.html", r -> r.html(catalog.about()));
		route("digest/TourUpdate", r -> r.text("ok", "text/plain"));

		// AMap's web API (restapi.amap.com, WeatherUtil), reached through the JVM's http proxy: the city at a
		// position (location=lng,lat) and the weather of the city with that adcode, from the catalogue's cities
		route("v3/geocode/regeo", r -> {
			String[] p = String.valueOf(r.get("location")).split(",");
			Obj c = catalog.city(Double.parseDouble(p[1]), Double.parseDouble(p[0]));
			r.json(Json.obj("status", "1", "regeocode",
					Json.obj("addressComponent", Json.obj("city", c.name(), "adcode", c.s("adcode")))));
		});
		route("v3/weather/weatherInfo", r -> {
			List<Object> lives = new ArrayList<Object>();
			for (Obj c : catalog.all(0)) {
				if (c.s("adcode").equals(r.get("city"))) {
					lives.add(Json.obj("city", c.name(), "adcode", c.s("adcode"), "weather", c.s("weather"),
							"temperature", String.valueOf(c.n("temperature", 0))));
				}
			}
			r.json(Json.obj("status", "1", "count", String.valueOf(lives.size()), "lives", lives));
		});
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}

// Stand-in for the app's content server (see ContentServer): what people add to it, kept for real. Users, SMS
// codes, comments, favourites, been-there counts and trial play counts live in memory and are written to
// <stateDir>/state.json after every change; uploaded files (avatars, travel stories, user uploads, feedback) are
// written under the same folder as they arrive. The folder is given at start (default target/server-state), apart
// from the catalogue in data/, so a restart on the same folder keeps everything.
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class State {

	public final File dir;
	/** phone -> {id, phone, zone, pw, device, alias, address, email, head, online} */
	public final Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>();
	/** "zone|phone" -> the last SMS code sent there */
	public final Map<String, Object> smsCodes = new LinkedHashMap<String, Object>();
	/** {id, type, object, user, text, time} */
	public final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
	/** {id, user, type, object} */
	public final List<Map<String, Object>> collects = new ArrayList<Map<String, Object>>();
	/** "type:id" -> how many times someone has been there */
	public final Map<String, Object> been = new LinkedHashMap<String, Object>();
	/** "package|verifykey" -> the audio md5s played on that device */
	public final Map<String, Object> plays = new LinkedHashMap<String, Object>();
	private long lastUser = 1000;
	private long lastComment;
	private long lastCollect;

	@SuppressWarnings("unchecked")
	public State(File dir) throws IOException {
		this.dir = dir;
		Files.createDirectories(dir.toPath());
		File f = new File(dir, "state.json");
		if (!f.exists()) {
			return;
		}
		Map<String, Object> root = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		for (Object u : (List<Object>) root.get("users")) {
			Map<String, Object> m = (Map<String, Object>) u;
			users.put(s(m, "phone"), m);
		}
		smsCodes.putAll((Map<String, Object>) root.get("smsCodes"));
		for (Object c : (List<Object>) root.get("comments")) {
			comments.add((Map<String, Object>) c);
		}
		for (Object c : (List<Object>) root.get("collects")) {
			collects.add((Map<String, Object>) c);
		}
		been.putAll((Map<String, Object>) root.get("been"));
		plays.putAll((Map<String, Object>) root.get("plays"));
		lastUser = n(root, "lastUser");
		lastComment = n(root, "lastComment");
		lastCollect = n(root, "lastCollect");
	}

	public static String s(Map<String, Object> m, String k) {
		Object v = m.get(k);
		return v == null ? "" : v.toString();
	}

	public static long n(Map<String, Object> m, String k) {
		Object v = m.get(k);
		return v instanceof Number ? ((Number) v).longValue() : 0;
	}

	public synchronized long nextUser() {
		return ++lastUser;
	}

	public synchronized long nextComment() {
		return ++lastComment;
	}

	public synchronized long nextCollect() {
		return ++lastCollect;
	}

	/** Writes state.json (through a temporary file, so a crash never leaves half a file). */
	public synchronized void save() throws IOException {
		List<Object> userList = new ArrayList<Object>(users.values());
		String text = Json.write(Json.obj("users", userList, "smsCodes", smsCodes, "comments", comments, "collects", collects,
				"been", been, "plays", plays, "lastUser", lastUser, "lastComment", lastComment, "lastCollect", lastCollect));
		File tmp = new File(dir, "state.json.tmp");
		Files.write(tmp.toPath(), text.getBytes(StandardCharsets.UTF_8));
		Files.move(tmp.toPath(), new File(dir, "state.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** A file name or folder id as sent by the app, or null when it could leave its folder. */
	public static String safeName(String name) {
		return name == null || !name.matches("[\\w.\\-]+") || name.startsWith(".") ? null : name;
	}

	/** <stateDir>/<folder>/<name> (folder may be "a/b"); null for an unsafe name. */
	public File file(String folder, String name) {
		String n = safeName(name);
		return n == null ? null : new File(new File(dir, folder), n);
	}

	public void write(File f, byte[] data) throws IOException {
		Files.createDirectories(f.getParentFile().toPath());
		Files.write(f.toPath(), data);
	}

	/** The file's bytes, or null when it isn't there. */
	public static byte[] read(File f) throws IOException {
		return f != null && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}
}

// Stand-in for the app's content server (see ContentServer): reads a multipart/form-data body as the app sends it
// (ConnectServerObject.commonFilePost for avatars, forshare/ShareClientNew.uploadFile for travel stories and
// uploads): each part's field name, its file name (URL-encoded by the app) and its bytes.
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Multipart {

	public static class Part {
		public String name = "";
		public String filename;
		public byte[] data;
	}

	/** The parts of a request's body; empty when it isn't multipart/form-data. */
	public static List<Part> parse(ContentServer.Request r) {
		List<Part> parts = new ArrayList<Part>();
		String type = r.ex.getRequestHeaders().getFirst("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0 || !type.startsWith("multipart/form-data")) {
			return parts;
		}
		String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
		byte[] body = r.body;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd < 0 ? start : headEnd);
			if (headEnd < 0 || next < 0) {
				break;
			}
			Part p = new Part();
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			for (String line : head.split("\r\n")) {
				if (line.regionMatches(true, 0, "Content-Disposition:", 0, 20)) {
					p.name = attribute(line, "name");
					String f = attribute(line, "filename");
					p.filename = f == null ? null : ContentServer.Request.decode(f);
				}
			}
			p.data = new byte[next - headEnd - 4];
			System.arraycopy(body, headEnd + 4, p.data, 0, p.data.length);
			parts.add(p);
			at = next + 2;
		}
		return parts;
	}

	private static String attribute(String line, String key) {
		int i = line.indexOf("; " + key + "=\"");
		if (i < 0) {
			return null;
		}
		int from = i + key.length() + 4;
		int to = line.indexOf('"', from);
		return to < 0 ? null : line.substring(from, to);
	}

	static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}

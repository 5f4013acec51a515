/*
 * Makes the single-destination products' assets in src/main/assets-single (committed):
 *   common/data.zip   data/<a|c|s|p|r>/<id>/<file>, data/thumb/<md5>, data/image/<md5>
 *                     (SplashActivity.NewReleaseContentTask unzips it into AudioTour/, cutting the leading "data/")
 *   common/audio.zip  audio/<name> (unzipped into AudioTour/)
 *   scene/main.xml    the scenic area 黄果树瀑布景区 (type 2, id 5201): <id>2_5201_<version>_<data files>_<audio files></id>
 *   route/main.xml    the route 贵州山水二日游 (type 13, id 11), same zips
 * The files are those the content-server stand-in serves for these objects (server.Packages.downZip over
 * stubs/server/data/catalog.json): the scene's package, the route's, and the packages of the route's cities and
 * scenes. Entries are written in a fixed order with a fixed date, so a rerun gives the same bytes.
 *
 * Run from the project root after the server's classes are compiled:
 *   mvn -B -q compile && java -cp target/classes src/main/assets-src/MakeSingle.java
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import server.Catalog;
import server.Catalog.Obj;
import server.Packages;

public class MakeSingle {

	static final int VERSION = 1;
	static final File OUT = new File("src/main/assets-single");

	public static void main(String[] args) throws Exception {
		Catalog cat = new Catalog(new File("stubs/server/data"));
		Packages packages = new Packages(cat);
		Obj scene = cat.get(2, 5201);
		Obj route = cat.get(13, 11);
		Map<String, byte[]> data = new LinkedHashMap<String, byte[]>();
		Map<String, byte[]> audio = new LinkedHashMap<String, byte[]>();
		add(packages, scene, data, audio);
		add(packages, route, data, audio);
		for (Obj stop : cat.routeStops(route)) {
			if (stop.type == 0 || stop.type == 2) {
				add(packages, stop, data, audio);
			}
		}
		write("common/data.zip", zip(data));
		write("common/audio.zip", zip(audio));
		write("scene/main.xml", mainXml(scene, data.size(), audio.size()));
		write("route/main.xml", mainXml(route, data.size(), audio.size()));
		System.out.println("data.zip " + data.size() + " files, audio.zip " + audio.size() + " files");
	}

	/** the object's data and audio packages as served (tour/down), each name under data/ or audio/ */
	static void add(Packages packages, Obj o, Map<String, byte[]> data, Map<String, byte[]> audio) throws Exception {
		for (int datatype : new int[] {Packages.DATA, Packages.AUDIO}) {
			ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(packages.downZip(o, datatype)));
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				String name = e.getName();
				byte[] bytes = in.readAllBytes();
				if (name.startsWith("audio/")) {
					audio.put(name, bytes);
				} else {
					data.put(name.startsWith("data/") ? name : "data/" + name, bytes);
				}
			}
		}
	}

	static byte[] mainXml(Obj o, int files, int audioFiles) {
		String id = o.type + "_" + o.id + "_" + VERSION + "_" + files + "_" + audioFiles;
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root>\n<id>" + id + "</id>\n</root>\n";
		return Packages.xm(xml.getBytes(StandardCharsets.UTF_8));
	}

	static byte[] zip(Map<String, byte[]> entries) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				ZipEntry entry = new ZipEntry(e.getKey());
				entry.setTimeLocal(LocalDateTime.of(2020, 1, 1, 0, 0));
				zip.putNextEntry(entry);
				zip.write(e.getValue());
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	static void write(String name, byte[] content) throws Exception {
		File file = new File(OUT, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
	}
}

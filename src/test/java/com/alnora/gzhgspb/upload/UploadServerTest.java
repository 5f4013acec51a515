package com.alnora.gzhgspb.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alnora.gzhgspb.happytour.utils.MD5Util;
import com.alnora.gzhgspb.service.LocalContentServer;
import com.alnora.gzhgspb.service.NetWorkTools;
import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.util.ZipCompressor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Travel stories sent to the content-server stand-in by the app's uploader. */
@RunWith(RobolectricTestRunner.class)
public class UploadServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static File write(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void sharedTravelStoryIsPublishedWithItsPhoto() throws Exception {
		LocalContentServer.start();
		String md5 = MD5Util.getStringMd5("phone" + "com.alnora.gzhgspb" + "1700000000000");
		File dir = tmp.newFolder(md5);
		// the files trace/TraceLine writes: index.txt, point.txt, action.txt (zipped by configFileZip), photos <ts>.jpg
		List<String> config = Arrays.asList(
				write(dir, "index.txt", md5 + "\r\nphone\r\nPixel\r\ncom.alnora.gzhgspb\r\n1700000000000\r\n黄果树一日\r\n3600000\r\n2500\r\n5\r\n"
						+ "1700000100000.jpg\r\n1001\r\n小明\r\n1\r\n\r\n").getPath(),
				write(dir, "point.txt", "1700000100000,25.992,105.666,0,5.0,1.2\r\n").getPath(),
				write(dir, "action.txt", "1700000100000,1700000100000,0,0,水声如雷&1十里可闻,640,480,黄果树大瀑布,30001,1700000100000.jpg,\r\n")
						.getPath());
		new ZipCompressor(dir + "/t.zip").compressFileList(config);
		File zip = new File(dir, MD5Util.getMd5ByFile(new File(dir, "t.zip")) + ".zip");
		assertTrue(new File(dir, "t.zip").renameTo(zip));
		byte[] photo = "JPEG photo of the falls".getBytes(StandardCharsets.UTF_8);
		File jpg = new File(dir, "1700000100000.jpg");
		Files.write(jpg.toPath(), photo);

		List<String> files = new ArrayList<String>(Arrays.asList(zip.getPath(), jpg.getPath()));
		String result = new HttpMultipartPostForTrace(RuntimeEnvironment.getApplication(), files, md5, null).doInBackground();
		assertEquals("ok", result);

		IOStatusObject page = new ConnectServerObject().common(NetWorkTools.getTraceLineUrl(md5), false, false);
		assertEquals(111, page.getStatus());
		assertTrue(page.getRaw().contains("黄果树一日"));
		assertTrue(page.getRaw().contains("水声如雷,十里可闻"));
		assertTrue(page.getRaw().contains("/Share/" + md5 + "/1700000100000.jpg"));
		try (InputStream in = new URL(NetWorkTools.getShareUrl() + md5 + "/1700000100000.jpg").openStream()) {
			assertArrayEquals(photo, in.readAllBytes());
		}
	}
}

package com.alnora.gzhgspb.service;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 把 zip 数据流解压到目标文件夹（跳过指向文件夹外的条目）
 */
public class ZipUtil {
	private static final int BUFFER = 8192;

	public static void unzip(InputStream in, String destDir) {
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(in));
		try {
			File baseDir = new File(destDir).getCanonicalFile();
			byte[] buffer = new byte[BUFFER];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File target = new File(baseDir, entry.getName()).getCanonicalFile();
				if (!target.getPath().startsWith(baseDir.getPath() + File.separator)) {
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					int len;
					while ((len = zis.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				zis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

package com.alnora.gzhgspb.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 把一个文件夹（含子文件夹）压缩为 zip，条目名为相对该文件夹的路径
 */
public class ZipControl {
	private static final int BUFFER = 8192;

	public static void antzip(String srcDir, String zipFilePath) {
		ZipOutputStream out = null;
		try {
			out = new ZipOutputStream(new FileOutputStream(zipFilePath));
			zipFolder(out, new File(srcDir), "");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static void zipFolder(ZipOutputStream out, File folder, String base) throws IOException {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		byte[] buffer = new byte[BUFFER];
		for (File file : files) {
			String name = base + file.getName();
			if (file.isDirectory()) {
				out.putNextEntry(new ZipEntry(name + "/"));
				out.closeEntry();
				zipFolder(out, file, name + "/");
			} else {
				out.putNextEntry(new ZipEntry(name));
				InputStream in = new FileInputStream(file);
				try {
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
				out.closeEntry();
			}
		}
	}
}

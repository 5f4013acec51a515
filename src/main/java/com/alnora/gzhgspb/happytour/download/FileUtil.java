package com.alnora.gzhgspb.happytour.download;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件操作工具类：文件/文件夹的创建、读写、复制、移动、删除
 */
public class FileUtil {

	public static boolean fileExist(String path) {
		return new File(path).exists();
	}

	/**
	 * 创建多级文件夹，返回文件夹路径
	 */
	public static String createFolders(String folderPath) {
		File folder = new File(folderPath);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folderPath;
	}

	public static void createFolder(String folderPath) {
		createFolders(folderPath);
	}

	public static void folderExistOrCreate(String folderPath) {
		createFolders(folderPath);
	}

	/**
	 * 新建文件（已存在则覆盖），内容用UTF-8保存
	 */
	public static void createFile(String filePath, String content) throws IOException {
		createFile(filePath, content, "UTF-8");
	}

	/**
	 * 新建文件（已存在则覆盖），内容用指定编码保存
	 */
	public static void createFile(String filePath, String content, String encoding) throws IOException {
		writeFile(filePath, content, encoding, false);
	}

	/**
	 * 在文件末尾追加内容
	 */
	public static void AppendToFile(String filePath, String content, String encoding) {
		try {
			writeFile(filePath, content, encoding, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void writeFile(String filePath, String content, String encoding, boolean append) throws IOException {
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(filePath, append), encoding.trim());
			writer.write(content);
			writer.flush();
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

	public static void delFile(String filePath) {
		delFile_Return(filePath);
	}

	public static boolean delFile_Return(String filePath) {
		File file = new File(filePath);
		return file.exists() && file.delete();
	}

	/**
	 * 删除文件夹里面的所有文件和子文件夹，保留文件夹本身
	 */
	public static void delAllFile(String folderPath) {
		File folder = new File(folderPath);
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				delAllFile(file.getAbsolutePath());
			}
			file.delete();
		}
	}

	public static void copyFile(String oldPath, String newPath) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(oldPath);
			new File(newPath).getAbsoluteFile().getParentFile().mkdirs();// 目标文件夹不存在时先创建
			out = new FileOutputStream(newPath);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * 复制整个文件夹的内容到新文件夹
	 */
	public static void copyFolder(String oldPath, String newPath) throws IOException {
		new File(newPath).mkdirs();
		File[] files = new File(oldPath).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String target = new File(newPath, file.getName()).getAbsolutePath();
			if (file.isDirectory()) {
				copyFolder(file.getAbsolutePath(), target);
			} else {
				copyFile(file.getAbsolutePath(), target);
			}
		}
	}

	/**
	 * 移动文件：复制到新位置后删除原文件
	 */
	public static void moveFile(String oldPath, String newPath) throws IOException {
		copyFile(oldPath, newPath);
		delFile(oldPath);
	}

	/**
	 * 文件或文件夹改名
	 */
	public static boolean fileRename(String oldPath, String newPath) {
		return new File(oldPath).renameTo(new File(newPath));
	}

	/**
	 * 读取整个文本文件，encoding为""时使用系统默认编码
	 */
	public static String readTxt(String filePath, String encoding) throws IOException {
		BufferedReader reader = openReader(filePath, encoding);
		try {
			StringBuilder sb = new StringBuilder();
			char[] buffer = new char[4096];
			int len;
			while ((len = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, len);
			}
			return sb.toString();
		} finally {
			reader.close();
		}
	}

	/**
	 * 读取文本文件的前lineCount行
	 */
	public static String readTxt(String filePath, String encoding, int lineCount) throws IOException {
		BufferedReader reader = openReader(filePath, encoding);
		try {
			StringBuilder sb = new StringBuilder();
			String line;
			for (int i = 0; i < lineCount && (line = reader.readLine()) != null; i++) {
				if (i > 0) {
					sb.append("\n");
				}
				sb.append(line);
			}
			return sb.toString();
		} finally {
			reader.close();
		}
	}

	/**
	 * 按行读取文本文件，读取失败返回空列表
	 */
	public static List<String> readTxtArray(String filePath, String encoding) {
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = null;
		try {
			reader = openReader(filePath, encoding);
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return lines;
	}

	/**
	 * 读取UTF-8文本文件的全部内容，读取失败返回""
	 */
	public static String readFileContext(File file) {
		try {
			return readTxt(file.getAbsolutePath(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	private static BufferedReader openReader(String filePath, String encoding) throws IOException {
		FileInputStream fs = new FileInputStream(filePath);
		InputStreamReader isr;
		if (encoding.trim().equals("")) {
			isr = new InputStreamReader(fs);
		} else {
			isr = new InputStreamReader(fs, encoding.trim());
		}
		return new BufferedReader(isr);
	}

	/**
	 * 判断文本文件的编码：有BOM按BOM，否则是合法的UTF-8字节序列则为"UTF-8"，否则为"GBK"；
	 * 无法读取时返回""
	 */
	public static String getFileEncodeType(String filePath) {
		byte[] data;
		try {
			data = readBytes(filePath);
		} catch (IOException e) {
			return "";
		}
		int n = data.length;
		if (n >= 2 && data[0] == (byte) 0xFF && data[1] == (byte) 0xFE) {
			return "UTF-16LE";
		}
		if (n >= 2 && data[0] == (byte) 0xFE && data[1] == (byte) 0xFF) {
			return "UTF-16BE";
		}
		if (n >= 3 && data[0] == (byte) 0xEF && data[1] == (byte) 0xBB && data[2] == (byte) 0xBF) {
			return "UTF-8";
		}
		int i = 0;
		while (i < n) {
			int b = data[i] & 0xFF;
			int follow;
			if (b < 0x80) {
				follow = 0;
			} else if (b >= 0xC2 && b <= 0xDF) {
				follow = 1;
			} else if (b >= 0xE0 && b <= 0xEF) {
				follow = 2;
			} else if (b >= 0xF0 && b <= 0xF4) {
				follow = 3;
			} else {
				return "GBK";
			}
			if (i + follow >= n) {
				return "GBK";
			}
			for (int k = 1; k <= follow; k++) {
				if ((data[i + k] & 0xC0) != 0x80) {
					return "GBK";
				}
			}
			i += follow + 1;
		}
		return "UTF-8";
	}

	private static byte[] readBytes(String filePath) throws IOException {
		InputStream in = new FileInputStream(filePath);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * 文本文件转码：按srcEncoding读取，按destEncoding保存
	 */
	public static void convFile(String srcPath, String srcEncoding, String destPath, String destEncoding) {
		try {
			createFile(destPath, readTxt(srcPath, srcEncoding), destEncoding);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Downloads the body of one HTTP URL, either as a single string or into a file under a given
 * directory. The constructor opens the connection once, with 5-second connect and read timeouts,
 * and every download method reads from that same connection's input stream. The two-argument file
 * methods write to a ".tmp" sibling first and rename it to the target name, returning the byte
 * count. The three-argument variant writes straight to the target and reports each chunk to a
 * callback.
 */
package com.alnora.gzhgspb.tts;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFile {
	/**
	 * Created once in the constructor; null when the URL could not be parsed or opened.
	 */
	private HttpURLConnection urlcon;
	private String urlstr = null;

	public DownloadFile(String url) {
		this.urlstr = url;
		this.urlcon = getConnection();
	}

	/**
	 * Returns the concatenated lines of the response, or whatever was read before an error; on any
	 * failure the exception is printed and the partial (possibly empty) text is returned.
	 */
	public String downloadAsString() {
		StringBuilder sb = new StringBuilder();
		try {
			InputStream is = this.urlcon.getInputStream();
			BufferedReader br = new BufferedReader(
					new InputStreamReader(is));
			while (true) {
				// readLine drops line terminators, so a body "a\nb" comes back as "ab"; bytes are
				// decoded with the platform default charset.
				String str = br.readLine();
				if (str == null)
					break;
				sb.append(str);
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Any exception, such as a malformed URL, is printed and null is returned.
	 */
	private HttpURLConnection getConnection() {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(this.urlstr);
			connection = (HttpURLConnection) url.openConnection();
			connection.setReadTimeout(5 * 1000 /* 毫秒 */);
			connection.setConnectTimeout(5 * 1000 /* 毫秒 */);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return connection;
	}

	public int getLength() {
		return this.urlcon.getContentLength();
	}

	/**
	 * Downloads into dir/filename through a temporary file and returns the number of bytes
	 * written, or 0 when nothing arrived or any step failed.
	 */
	public int down2sd(String dir, String filename) {
		FileOutputStream fos = null;
		String s = dir;
		int iSize = 0;
		// Makes joining safe whether or not dir ends with a separator: "/sdcard/tts" and "a.mp3"
		// give "/sdcard/tts/a.mp3", with the temporary file at "/sdcard/tts/a.mp3.tmp".
		if (!s.endsWith(File.separator)) {
			s = s + File.separator;
		}
		Log.e("AudioPlayAsyncTask", "-----  down2sd ");
		StringBuilder sb = new StringBuilder();
		// 添加到StringBuilder中，获得目录的完整地址
		sb = sb.append(s);

		// 创建目录
		File file = new File(sb.toString());

		// 判断目录是否已经存在
		if (!file.exists()) {
			file.mkdirs(); // 创建目录

			Log.d("log", sb.toString());
		}

		sb.append(filename);

		// 保存原地址
		String strPath = sb.toString();
		String strPathTmp = strPath + ".tmp";
		File fileTmp = new File(strPathTmp);
		File file1 = new File(strPath);

		try {
			// Removes a leftover temporary file from an earlier attempt before writing a new one.
			fileTmp.delete();
			InputStream is = this.urlcon.getInputStream();
			fileTmp.createNewFile();
			fos = new FileOutputStream(fileTmp);
			Log.e("AudioPlayAsyncTask", "-----  down2sd 2");
			byte[] buf = new byte[4096];
			int ret = -1;
			while ((ret = is.read(buf)) != -1) {
				fos.write(buf, 0, ret);
				iSize += ret;
			}
			is.close();
			Log.e("AudioPlayAsyncTask", "-----  down2sd 3 iSize=" + iSize);
			// An empty body never replaces the target; the temporary file is deleted and 0 is
			// returned.
			if (iSize > 0) {
				fileTmp.renameTo(file1);
			} else {
				fileTmp.delete();
			}
		} catch (Exception ex) {
			iSize = 0;
			Log.e("AudioPlayAsyncTask", "-----  down2sd 4");
		} finally {
			Log.e("AudioPlayAsyncTask", "-----  down2sd 5");
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ex1) {
					ex1.printStackTrace();
				}
			}
			Log.e("AudioPlayAsyncTask", "-----  down2sd 6");
		}

		return iSize;
	}

	/**
	 * Same steps as down2sd(dir, filename) but with a 1024-byte buffer, and it renames the
	 * temporary file even when zero bytes were read.
	 */
	public int down2sdOLD(String dir, String filename) {
		FileOutputStream fos = null;
		String s = dir;
		int iSize = 0;
		if (!s.endsWith(File.separator)) {
			s = s + File.separator;
		}
		Log.e("AudioPlayAsyncTask", "-----  down2sd ");
		StringBuilder sb = new StringBuilder();
		// 添加到StringBuilder中，获得目录的完整地址
		sb = sb.append(s);

		// 创建目录
		File file = new File(sb.toString());

		// 判断目录是否已经存在
		if (!file.exists()) {
			file.mkdirs(); // 创建目录

			Log.d("log", sb.toString());
		}

		sb.append(filename);

		String strPath = sb.toString();
		String strPathTmp = strPath + ".tmp";
		File fileTmp = new File(strPathTmp);
		File file1 = new File(strPath);

		try {
			fileTmp.delete();
			InputStream is = this.urlcon.getInputStream();
			fileTmp.createNewFile();
			fos = new FileOutputStream(fileTmp);
			Log.e("AudioPlayAsyncTask", "-----  down2sd 2");
			byte[] buf = new byte[1024];
			int ret = -1;
			while ((ret = is.read(buf)) != -1) {
				fos.write(buf, 0, ret);
				iSize += ret;
			}
			is.close();
			Log.e("AudioPlayAsyncTask", "-----  down2sd 3");
			fileTmp.renameTo(file1);
		} catch (Exception ex) {
			iSize = 0;
			Log.e("AudioPlayAsyncTask", "-----  down2sd 4");
		} finally {
			Log.e("AudioPlayAsyncTask", "-----  down2sd 5");
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ex1) {
					ex1.printStackTrace();
				}
			}
			Log.e("AudioPlayAsyncTask", "-----  down2sd 6");
		}

		return iSize;
	}

	/**
	 * Returns 1 when the whole body was copied and 0 on any exception. dir is used as given, so it
	 * must already end with a separator: "/sdcard/tts/" plus "a.mp3" gives "/sdcard/tts/a.mp3".
	 */
	public int down2sd(String dir, String filename,
			downhandler handler) {
		StringBuilder sb = new StringBuilder(dir);
		// 添加到StringBuilder中，获得目录的完整地址

		File dirFile = new File(sb.toString());// 创建目录

		if (!dirFile.exists()) {// 判断目录是否已经存在

			dirFile.mkdirs();// 创建目录

			Log.d("log", sb.toString());

		}

		sb.append(filename);
		File file = new File(sb.toString());
		FileOutputStream fos = null;
		try {
			InputStream is = this.urlcon.getInputStream();

			file.createNewFile();
			fos = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int read = 0;
			while ((read = is.read(buf)) != -1) {
				fos.write(buf, 0, read);
				// Receives the byte count of this chunk only, not a running total; a caller that
				// needs progress must add the values up itself.
				handler.setSize(read);
			}
			is.close();
			return 1;
		} catch (Exception e) {
			return 0;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * A non-static inner class, so an instance needs an enclosing DownloadFile, e.g. download.new
	 * downhandler() {...}.
	 */
	public abstract class downhandler {
		public abstract void setSize(int size);

	}
}

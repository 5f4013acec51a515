package com.alnora.gzhgspb.forshare;

import android.os.Handler;

import com.alnora.gzhgspb.total.network.ConnectServerObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享/上传用的 HTTP 请求：返回服务器的应答内容，失败时返回 ""
 */
public class ShareClientNew {
	private static final String BOUNDARY = "1817Zx2asxYalYwS29nFSULO85Nq-PfSCSl";// 边界标识

	/**
	 * POST 表单数据（如 "json=..."）或原始文本
	 */
	public static String CallHttpPost(String url, String body) {
		return post(url, body, "application/x-www-form-urlencoded; charset=UTF-8");
	}

	/**
	 * POST json 数据，body 可以为 ""
	 */
	public static String Uploadjson(String url, String json) {
		return post(url, json, "application/json; charset=UTF-8");
	}

	/**
	 * 上传一个文件（multipart/form-data）
	 */
	public static String uploadFile(File file, String url) {
		List<String> files = new ArrayList<String>();
		files.add(file.getAbsolutePath());
		return uploadFile(url, files, null);
	}

	/**
	 * 上传多个文件（multipart/form-data），上传进度（0-100）作为 msg.what 发送给 handler
	 */
	public static String uploadFile(String url, List<String> filePaths, Handler handler) {
		HttpURLConnection conn = null;
		try {
			long total = 0;
			for (String path : filePaths) {
				total += new File(path).length();
			}
			conn = openConnection(url);
			conn.setChunkedStreamingMode(8192);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = conn.getOutputStream();
			long sent = 0;
			int lastPct = -1;
			byte[] buffer = new byte[8192];
			for (String path : filePaths) {
				File file = new File(path);
				String head = "--" + BOUNDARY + "\r\n"
						+ "Content-Disposition: form-data; name=\"file\"; filename=\""
						+ URLEncoder.encode(file.getName(), "UTF-8") + "\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n";
				out.write(head.getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						sent += len;
						int pct = total > 0 ? (int) (sent * 100 / total) : 100;
						if (handler != null && pct != lastPct) {
							lastPct = pct;
							handler.sendEmptyMessage(pct);
						}
					}
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.flush();
			return readResponse(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * GET 请求，不关心返回内容（统计）
	 */
	public static void getbackdata(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(ConnectServerObject.ConnectTimeout);
			conn.setReadTimeout(ConnectServerObject.ReadTimeout);
			conn.getResponseCode();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String post(String url, String body, String contentType) {
		HttpURLConnection conn = null;
		try {
			conn = openConnection(url);
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.flush();
			return readResponse(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection openConnection(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setConnectTimeout(ConnectServerObject.ConnectTimeout);
		conn.setReadTimeout(ConnectServerObject.ReadTimeout);
		conn.setUseCaches(false);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		return conn;
	}

	private static String readResponse(HttpURLConnection conn) throws Exception {
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return "";
		}
		return ConnectServerObject.readInputStream(conn.getInputStream());
	}
}

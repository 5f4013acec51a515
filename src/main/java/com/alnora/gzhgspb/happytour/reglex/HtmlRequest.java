/*
 * Fetches a URL's body as text and wraps regex matching for scraping it. getPage reads the
 * response line by line as UTF-8. regMatch returns an unstarted, case-insensitive Matcher over the
 * given text, for the caller to step through with find().
 */
package com.alnora.gzhgspb.happytour.reglex;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlRequest {

	/**
	 * Returns null on any exception or an empty body; otherwise every line, including the last,
	 * ends in \r\n whatever the server sent.
	 */
	public static String getPage(String strUri) {
		StringBuffer html = new StringBuffer();
		HttpURLConnection conn = null;
		try {
			URL url = new URL(strUri);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			BufferedReader bReader = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "utf-8"));
			String strTmp;
			while ((strTmp = bReader.readLine()) != null) {
				html.append(strTmp).append("\r\n");
			}
			bReader.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("获取HTMl失败!");
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (html.length() <= 0) {
			return null;
		}
		return html.toString();
	}

	/**
	 * The pattern is recompiled on every call, and an invalid regex throws PatternSyntaxException
	 * to the caller.
	 */
	public static Matcher regMatch(String strContent, String strRegex) {
		// 模式匹配此表达式。
		Pattern pattern = Pattern.compile(strRegex,
				Pattern.CASE_INSENSITIVE);

		// 用 pattern 创建 matcher 对象
		Matcher matcher = pattern.matcher(strContent);
		return matcher;

	}

}

/*
 * Reads settings stored as key=value lines from a file path, an app asset or any input stream, and
 * can also read a stream whole or as the text after each line's last '='. The path and asset
 * lookups both hand their opened stream to getValue(InputStream, String, String), which does the
 * matching; getValue(String, String) fixes the encoding to utf-8 on that route. getValue1 instead
 * parses the file with java.util.Properties. Read and encoding failures are caught and logged or
 * ignored, so callers get an empty string or an empty or partial list.
 */
package com.alnora.gzhgspb.happytour.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Configure {
	// 根据key读取value
	public static String getValue1(String filePath, String key) {
		// A missing key and a failed load both give "", so callers cannot tell them apart.
		try {
			FileInputStream fis = new FileInputStream(filePath);
			Properties p = new Properties();
			p.load(fis);
			String strResult = p.getProperty(key, "");
			fis.close();
			Log.v("config", "getValue = " + strResult);
			return strResult;
		} catch (FileNotFoundException e) {
			Log.v("config", "1 getValue = " + e.toString());
			e.printStackTrace();
		} catch (Exception e) {
			Log.v("config", "2 getValue = " + e.toString());
			e.printStackTrace();
		}
		return "";
	}

	// 建议strFilePathAndName 加上 后缀名 例如：后缀名 .property or .propert or .txt or .ini
	public static String getValue(String strFilePathAndName, String key) {
		return getValue(strFilePathAndName, key, "utf-8");
	}

	// 读取文件内容
	public static String readFile(InputStream in, String encode) {
		// A blank encoding falls back to the platform default charset; an unsupported name is
		// caught below and yields "".
		String Encoding = encode.trim();
		StringBuffer str = new StringBuffer("");
		String st = "";
		try {
			InputStreamReader isr = null;
			if (Encoding.equals("")) {
				isr = new InputStreamReader(in);
			} else {
				isr = new InputStreamReader(in, Encoding);
			}
			BufferedReader br = new BufferedReader(isr);

			try {
				String data;
				while ((data = br.readLine()) != null) {
					// Every line, including the last, gets a trailing newline, and an IOException
					// part way through appends its text to the result instead of failing.
					str.append(data + "\n");
				}
			} catch (IOException e) {
				str.append(e.toString());
			}
			st = str.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return st;
	}
	
	// 读取每行最后一个"="之后的内容
	public static List<String> gettext(InputStream in, String encode) {
		List<String> text=new ArrayList<String>();
		String Encoding = encode.trim();
		StringBuffer str = new StringBuffer("");
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			if (Encoding.equals("")) {
				isr = new InputStreamReader(in);
			} else {
				isr = new InputStreamReader(in, Encoding);
			}
			br = new BufferedReader(isr);
			try {
				String data;
				while ((data = br.readLine()) != null) {
					// lastIndexOf gives -1 when there is no '=', so the whole line is kept;
					// "a=b=c" yields "c".
					data=data.substring(data.lastIndexOf("=")+1, data.length());
					text.add(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Closing the BufferedReader also closes the wrapped reader and the caller's stream.
			if (br!=null) {
				br.close();
			}else if (isr!=null) {
				isr.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}
	// 建议strFilePathAndName 加上 后缀名 例如：后缀名 .property or .propert or .txt or .ini
	public static String getValue(String strFilePathAndName, String strKey,
			String Encoding) {
		String st = "";
		FileInputStream fs;
		try {
			fs = new FileInputStream(strFilePathAndName);
			st = getValue(fs, strKey, Encoding);
		} catch (IOException e) {
		}
		return st;
	}

	public static String getValueFromAsset(Context con,
			String strFilePathAndName, String strKey, String Encoding) {
		String st = "";
		try {
			InputStream isAuthorInfo = con.getAssets().open(strFilePathAndName);
			st = getValue(isAuthorInfo, strKey, Encoding);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return st;
	}

	public static String getValue(InputStream isInputStream, String strKey,
			String Encoding) {
		String st = "";// 默认为空
		Encoding = Encoding.trim();
		StringBuffer str = new StringBuffer("");
		try {
			InputStreamReader isr = null;
			if (Encoding.equals("")) {
				isr = new InputStreamReader(isInputStream);
			} else {
				isr = new InputStreamReader(isInputStream, Encoding);
			}
			BufferedReader br = new BufferedReader(isr);
			String data;
			// Matching ignores case and needs '=' right after the key: key "name" matches
			// "Name=Tour" and returns "Tour" with its case kept, but does not match "name = Tour".
			// Only the first matching line counts, and no match gives "".
			strKey = strKey.toUpperCase() + "=";
			while ((data = br.readLine()) != null) {
				Log.v("ming", "data = " + data);
				if (data.toUpperCase().startsWith(strKey)) {
					Log.v("ming", "startsWith matched ");
					st = data.substring(strKey.length());
					isInputStream.close();
					break;
				}
			}
		} catch (IOException e) {
		}
		return st;
	}
}

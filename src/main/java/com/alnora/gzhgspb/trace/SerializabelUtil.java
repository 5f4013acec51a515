package com.alnora.gzhgspb.trace;

import com.alnora.gzhgspb.MyApp;

/**
 * 对象序列化保存/读取（文件夹 dir 下的文件 name），由 MyApp 的 saveObject/readObject 完成
 */
public class SerializabelUtil {

	public static void SaveObject(String dir, String name, Object object) {
		MyApp.getInstance().saveObject(dir, name, object);
	}

	/**
	 * 文件不存在或无法读取时返回 null
	 */
	public static Object ReadObject(String dir, String name) {
		return MyApp.getInstance().readObject(dir, name);
	}
}

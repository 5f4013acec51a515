package com.alnora.gzhgspb.happytour.map.utils;

import com.alnora.gzhgspb.trace.SerializabelUtil;

/**
 * 对象序列化保存/读取，与 trace.SerializabelUtil 相同
 */
public class FileSerializabelUtil {

	public static void SaveObject(String dir, String name, Object object) {
		SerializabelUtil.SaveObject(dir, name, object);
	}

	public static Object ReadObject(String dir, String name) {
		return SerializabelUtil.ReadObject(dir, name);
	}
}

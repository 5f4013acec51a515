/*
 * Keeps one process-wide PackageInfos instance. It is lazily loaded from a serialized file named
 * "wall3" under DefinitionAdv.filesDirPath, can be replaced, and can be written back to the same
 * file. All three static methods are synchronized on the class, so loading, replacing and saving
 * never interleave.
 */
package com.alnora.gzhgspb.happytour.map.utils;

import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.GenUtil;

import java.io.Serializable;

public class PackageInfos implements Serializable {
	private static String TAG = "PackageInfos";
	static PackageInfos sharePackageInfos = null;
	
	public String pkgVersion = "";
	public boolean updateStatus = true;

	/**
	 * Returns null if nothing was set and the file is absent, unreadable or not a PackageInfos
	 * (the failed cast is caught too); the read is retried on the next call.
	 */
	public synchronized static PackageInfos getShareAdObject() {
		if (sharePackageInfos == null) {
			/** 从序列化中读取广告 */
			try {
				Object obj = FileSerializabelUtil.ReadObject(
						DefinitionAdv.filesDirPath, "wall3");
				if (obj != null)
					SetShareADObject(((PackageInfos) obj));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return sharePackageInfos;
	}

	/**
	 * A null argument is ignored, so this can never clear the shared instance once set.
	 */
	public synchronized static void SetShareADObject(PackageInfos adObj) {
		if (adObj != null)
			sharePackageInfos = adObj;
	}

	/**
	 * Does nothing until an instance exists; write errors are printed and swallowed.
	 */
	public synchronized static void SaveShareADObject() {
		if (sharePackageInfos != null) {
			try {
				GenUtil.print(TAG, "这边有没有执行呢");
				FileSerializabelUtil.SaveObject(DefinitionAdv.filesDirPath,
						"wall3", sharePackageInfos);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}

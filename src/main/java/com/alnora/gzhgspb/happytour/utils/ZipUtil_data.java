/*
 * Extracts a zip, from a file path or from the app's assets, into a target directory. Each entry
 * name goes through ripper, which drops everything up to and including the filter name plus one
 * separator. Directory entries become folders, and file entries are copied in chunks to a File
 * from getRealFileName. The path-based method rejects entries that would land outside the target;
 * both methods rethrow failures after printing them.
 */
package com.alnora.gzhgspb.happytour.utils;

import android.util.Log;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.happytour.download.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil_data {
	private static final String TAG = "ZipUtil_data";
	private static final int BUFFER = 8384;

	public ZipUtil_data() {
		super();
	}
	
	public static void unZipFile(String saveFilepath, String zipFilepath, String dirFilter) throws Exception{
		try {
			FileInputStream fis = new FileInputStream(zipFilepath);

			ZipInputStream zis = new ZipInputStream(
					new BufferedInputStream(fis));

			ZipEntry entry;

			while ((entry = zis.getNextEntry()) != null) {

				int count;

				byte data[] = new byte[BUFFER];

				if (entry.isDirectory()) {
					try {
						// The folder path is built by string concatenation, so saveFilepath needs
						// a trailing separator here. File entries are joined with File(parent,
						// child) instead.
						FileUtil.createFolders(saveFilepath + ripper(entry.getName(), dirFilter));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				} else {
					String entryName = ripper(entry.getName(), dirFilter);
					// Canonical paths resolve "..": with "/sd/out", entry "../x" becomes "/sd/x"
					// and is rejected. The appended separator stops a sibling such as "/sd/outX"
					// from passing.
					if (!new File(saveFilepath, entryName).getCanonicalPath().startsWith(new File(saveFilepath).getCanonicalPath() + File.separator)) {
						throw new IOException("Invalid zip entry: " + entry.getName());
					}
					BufferedOutputStream dest = new BufferedOutputStream(
							new FileOutputStream(getRealFileName(saveFilepath, entryName)));

					while ((count = zis.read(data, 0, BUFFER)) != -1) {
						dest.write(data, 0, count);
					}

					dest.flush();
					dest.close();
				}
			}

			zis.close();
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * Reads the named asset through MyApp's assets and logs each entry to unzip.log. dest is reset
	 * to null after each file, so finally closes only a stream left open by a failure.
	 */
	public static void unZipFile_asset(String saveFilepath, String zipFileName, String dirFilter) throws Exception {
		MyApp.saveLog("unZipFile_asset saveFilepath " + saveFilepath, "unzip.log");
		MyApp.saveLog("unZipFile_asset zipFileName " + zipFileName, "unzip.log");
		MyApp.saveLog("unZipFile_asset dirFilter " + dirFilter, "unzip.log");

		ZipInputStream zis = null;
		BufferedOutputStream dest = null;
		InputStream fis = null;
		try {

			fis = MyApp.getInstance().getAssets().open(zipFileName);
			zis = new ZipInputStream(new BufferedInputStream(fis));

			ZipEntry entry;

			while ((entry = zis.getNextEntry()) != null) {

				int count;

				byte data[] = new byte[BUFFER];

				MyApp.saveLog("unZipFile entry.getName() = " + ripper(entry.getName(), dirFilter) + " " + entry.getName(), "unzip.log");


				if (entry.isDirectory()) {
					try {
						FileUtil.createFolders(saveFilepath + ripper(entry.getName(), dirFilter));
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					dest = new BufferedOutputStream(new FileOutputStream(getRealFileName(saveFilepath, ripper(entry.getName(), dirFilter))));

					while ((count = zis.read(data, 0, BUFFER)) != -1) {
						dest.write(data, 0, count);
					}

					dest.flush();
					dest.close();
					dest = null;

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (null != dest) {
					dest.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (null != zis) {
					zis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (null != fis) {
					fis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Creates saveFilepath and the entry's parent folders as needed, because a file entry may come
	 * before its directory entry or have none.
	 */
	private static File getRealFileName(String saveFilepath, String absFileName) {
		File ret = new File(saveFilepath);
		
		if (!ret.exists()){
			ret.mkdirs();
		}
		
		File ret1 = new File(ret, absFileName);
		
		File parent = ret1.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		
		return ret1;
	}

	/**
	 * An empty filter leaves the name unchanged. With name "data/img/a.png" and filter "data", the
	 * cut starts at 0 + 4 + 1 = 5, giving "img/a.png".
	 */
	private static String ripper(String absFileName, String strFilter) {
		if(!strFilter.equals("")){
			String strTmp = absFileName;
			Log.i(TAG, "unZipFile ripper 1 = strTmp " + strTmp);
			
			strTmp = strTmp.substring(strTmp.indexOf(strFilter) + strFilter.length() + 1);
			
			Log.i(TAG, "unZipFile rippe r2  = strTmp " + strTmp);
			
			absFileName = strTmp;
		}
		return absFileName;
	}

}

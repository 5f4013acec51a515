package com.alnora.gzhgspb.happytour.utils;

import com.alnora.gzhgspb.happytour.download.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

// 加解密类
public class XMEnDecrypt {

	public static final String TAG = "XMEnDecrypt";
	
	
	/**
	 * Returns false if the source is missing or not a regular file, or if any I/O step throws. An
	 * existing target is deleted first.
	 */
	public static boolean XMEncryptFile(String strOldFile, String strNewFile) {
		File oldFile = new File(strOldFile);
		if (!oldFile.exists() || !oldFile.isFile()) {
			return false;
		}
		
		File newFile = new File(strNewFile);
		if (newFile.exists()) {
			FileUtil.delFile(strNewFile);
		}
		try {
			FileInputStream finstream = new FileInputStream(oldFile);
			FileOutputStream foutStream = new FileOutputStream(newFile);
			
			byte[] btBuffer = new byte[4096];
			
			while (true) {
				int iLen = finstream.read(btBuffer);
				if (iLen == -1) break;
				
				// Only the first iLen bytes are written, so a short last read of, say, 100 bytes
				// writes just those 100.
				byte[] btTmp = new byte[4096];
				for (int iIndex = 0; iIndex < iLen; ++iIndex) {
					// 前四位改到后四位
					btTmp[iIndex] = (byte) (((btBuffer[iIndex] & 0x0F) << 4 ) | 
							(((btBuffer[iIndex] & 0xF0) >> 4)  & 0x0F));
				}
				
				foutStream.write(btTmp, 0, iLen);
			}
			
			finstream.close();
			foutStream.close();
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * Same checks and loop as XMEncryptFile. The target is not deleted first; opening it with
	 * FileOutputStream truncates any existing content.
	 */
	public static boolean XMDecryptFile(String strOldFile, String strNewFile) {
		File oldFile = new File(strOldFile);
		if (!oldFile.exists() || !oldFile.isFile()) {
			return false;
		}
		
		File newFile = new File(strNewFile);
		
		try {
			FileInputStream finstream = new FileInputStream(oldFile);
			FileOutputStream foutStream = new FileOutputStream(newFile);
			
			byte[] btBuffer = new byte[4096];
			
			while (true) {
				int iLen = finstream.read(btBuffer);
				if (iLen == -1) break;
				
				byte[] btTmp = new byte[4096];
				for (int iIndex = 0; iIndex < iLen; ++iIndex) {
					// 前四位改到后四位
					btTmp[iIndex] = (byte) (((btBuffer[iIndex] & 0x0F) << 4 ) | 
							(((btBuffer[iIndex] & 0xF0) >> 4)  & 0x0F));
				}
				
				foutStream.write(btTmp, 0, iLen);
			}
			
			finstream.close();
			foutStream.close();
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * Returns null for an empty array. A null array throws at the length check, before the try.
	 */
	public static byte[] XMEncryptString(byte[] btOld) {
		if (btOld.length <= 0) return null;
		byte[] btBuffer = null;
		try {
			btBuffer = new byte[btOld.length];
			for (int iIndex = 0; iIndex < btOld.length; ++iIndex) {
				// 前四位改到后四位
				btBuffer[iIndex] = (byte) (((btOld[iIndex] & 0x0F) << 4 ) | 
						(((btOld[iIndex] & 0xF0) >> 4)  & 0x0F));
			}
		} catch (Exception e) {
			return null;
		}
		
		return btBuffer;
	}
	
	
	/**
	 * Null or empty input gives "". Otherwise the text is converted with the platform default
	 * charset in both directions.
	 */
	public static String XMDecryptString(String strInputString) {
		if (strInputString == null || strInputString.length() == 0) return "";
		
		byte[] btBuffer = strInputString.getBytes();
		byte[] btBufferOut = XMDecryptString(btBuffer);
		return new String(btBufferOut);
	}
	
	
	public static byte[] XMDecryptString(byte[] btOld) {
		if (btOld.length <= 0) return null;
		byte[] btBuffer = null;
		try {
			btBuffer = new byte[btOld.length];
			for (int iIndex = 0; iIndex < btOld.length; ++iIndex) {
				// 前四位改到后四位
				btBuffer[iIndex] = (byte) (((btOld[iIndex] & 0x0F) << 4 ) | 
						(((btOld[iIndex] & 0xF0) >> 4)  & 0x0F));
			}
		} catch (Exception e) {
			return null;
		}
		
		return btBuffer;
	}
	
	
	/**
	 * The buffer is sized from available(), which is taken as the whole stream, and filled with
	 * one read. The swap runs only if that read returned exactly iFilesize bytes; otherwise the
	 * bytes are wrapped unswapped. The input stream is closed here.
	 */
	public static InputStream XMDecrypt(InputStream in) {
		ByteArrayInputStream bis = null;
		try {
			int iFilesize = in.available();
			byte[] btBuffer = new byte[iFilesize];
			int iread = in.read(btBuffer, 0, iFilesize);
			if (iread == iFilesize) {
				// 解密
				for (int i = 0; i < iFilesize; ++i) {
					// 前四位改到后四位
					btBuffer[i] = (byte) (((btBuffer[i] & 0x0F) << 4 ) | 
							(((btBuffer[i] & 0xF0) >> 4)  & 0x0F));
				}
			}
			
			in.close();
			
			bis  = new ByteArrayInputStream(btBuffer, 0, iFilesize);
		} catch (Exception e) {
			return null;
		}
		
		return bis;
	}
	
	
	/**
	 * Same single-read load as the stream version, but from a path. Returns null when the path
	 * does not exist or reading throws.
	 */
	public static InputStream XMDecrypt(String strOldFile) {
		InputStream bis = null;
		
		File oldFile = new File(strOldFile);
		if (!oldFile.exists()) {
			return null;
		}
		
		// 解密
		try {
			FileInputStream finstream = new FileInputStream(oldFile);
			
			int iFilesize = finstream.available();
			byte[] btBuffer = new byte[iFilesize];
			int iread = finstream.read(btBuffer, 0, iFilesize);
			if (iread == iFilesize) {
				// 解密
				for (int i = 0; i < iFilesize; ++i) {
					// 前四位改到后四位
					btBuffer[i] = (byte) (((btBuffer[i] & 0x0F) << 4 ) | 
							(((btBuffer[i] & 0xF0) >> 4)  & 0x0F));
				}
			}
			
			finstream.close();
			
			bis  = new ByteArrayInputStream(btBuffer, 0, iFilesize);
			
		} catch (Exception e) {
			return null;
		}
		
		return bis;
		
	}
	
	
	/**
	 * Same as XMDecrypt(String), but decodes the swapped bytes as UTF-8 text.
	 */
	public static String XMDecrypts(String strOldFile) {
		
		String strResult = null;
		
		File oldFile = new File(strOldFile);
		if (!oldFile.exists()) {
			return null;
		}
		
		// 解密
		try {
			FileInputStream finstream = new FileInputStream(oldFile);
			
			int iFilesize = finstream.available();
			byte[] btBuffer = new byte[iFilesize];
			int iread = finstream.read(btBuffer, 0, iFilesize);
			if (iread == iFilesize) {
				// 解密
				for (int i = 0; i < iFilesize; ++i) {
					// 前四位改到后四位
					btBuffer[i] = (byte) (((btBuffer[i] & 0x0F) << 4 ) | 
							(((btBuffer[i] & 0xF0) >> 4)  & 0x0F));
				}
			}
			
			finstream.close();
			
			strResult = new String(btBuffer, 0, iFilesize, "utf-8");
			
		} catch (Exception e) {
			return null;
		}
		
		return strResult;
		
	}
	
}

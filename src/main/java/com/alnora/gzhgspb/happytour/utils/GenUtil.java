/*
 * Wraps android.util.Log behind switches: logv obeys the public bLog flag, while print, used by
 * the systemPrint and printTime methods, obeys bPrint and drops some tags. It also appends text to
 * files and logs elapsed times from a shared start mark set by setTime.
 */
package com.alnora.gzhgspb.happytour.utils;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;

public class GenUtil {
public static boolean bLog=true;	
	private static boolean bPrint = true;
	private static String[] strActArray = { "MyApp", "TourWebAppInterface",
			"MyLocationService" };
	private static Long lStart = 0L;

	
	public static void logv(String Tag,String msg){
		
		if(bLog){
			Log.v(Tag,msg);
		}
	}
	
	public static void print(String tag, String msg) {
		if (bPrint) {
			// Tags equal to a listed name, compared case-sensitively, are silently dropped.
			for (int i = 0; i < strActArray.length; i++) {
				if (tag.equals(strActArray[i]))
					return;
			}
			Log.v(tag, msg);
		}
	}

	public static void systemPrint(String msg) {
		if (bPrint) {
			print("audiotour", msg);
		}
	}

	public static void systemPrintln(String msg) {
		if (bPrint) {
			print("audiotour", msg);
		}
	}

	
	public static void printTime(String strTitle) {
		if (bPrint) {
			Date date=new Date();
			print("checktime", strTitle+"------------->"+date.getTime());
		}
	}

	public static void printFile(String strFile, String strOut) {
		FileOutputStream fos = null;
		try {
			// true opens the file for appending; if it cannot be opened, nothing is written and no
			// error reaches the caller.
			fos = new FileOutputStream(new File(strFile), true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fos == null) {
			return;
		}

		OutputStreamWriter osw = new OutputStreamWriter(fos);
		try {
			osw.write(strOut);
			osw.flush();
			osw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void setTime(){
		Date date=new Date();
		lStart=date.getTime();
	}
	public static void printTime(String tag,String strCont) {
		Date date=new Date();
		// Before any setTime call lStart is 0, so the figure is the raw epoch time in ms; after
		// setTime, a call 250 ms later logs "250 " followed by the text.
		Long lDiff=date.getTime()-lStart;
		print(tag,lDiff+" "+strCont);
	}
}

/*
 * Logs lap and total times to DebugTool.txt: setStartTime resets both bases, and each
 * getElapseTime logs ms since the previous call and since setStartTime, then restarts the lap; set
 * at 1000, calls at 1300 and 1500 log 300 / 300 and 200 / 500.
 */
package com.alnora.gzhgspb.happytour.utils;

import com.alnora.gzhgspb.MyApp;

import java.util.Date;

public class DebugTool {
	public static long	lStartTime = 0;
	public static long lStartTimeInit = 0;
	
	public static void setStartTime(String strLabel) {
		Date dateCurr = new Date();	
		lStartTime = dateCurr.getTime();
		lStartTimeInit = lStartTime;
		
		printLog("-------------> setStartTime <" + strLabel + "> " + lStartTime);
	}
	
	public static void getElapseTime(String strLabel) {
		Date dateCurr = new Date();
		
		long lDiff = dateCurr.getTime() - lStartTime;
		long lDiffTotal = dateCurr.getTime() - lStartTimeInit;
		
		printLog("getElapseTime <" + strLabel + "> " + lDiff + " / " + lDiffTotal);
		
		lStartTime = dateCurr.getTime();
	}
	
	private static void printLog(String strLog) {
		MyApp.saveLog(strLog, "DebugTool.txt");
	}
}

/*
 * Keeps a process-wide list of recorded tracks grouped by calendar day, loads it from per-track
 * folders on storage, and adds incoming location fixes to the current track. getInstance builds
 * the singleton once and fills the static dayList by reading each subfolder of the foot folder as
 * a TraceLine. Each track is filed under the day string its timer formats to. Day lookup and
 * insertion go through getTraceInfoForDay and addTraceLine, both keyed by a case-insensitive day
 * title, so a day is created on first use. A separate per-instance list holds tracks parsed from a
 * JSON file at the network foot path.
 */
package com.alnora.gzhgspb.trace;

import android.content.ContentValues;
import android.util.Log;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.service.GlobalParam;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TraceCollection implements Serializable {
	private static final long serialVersionUID = 6793416945168746119L;
	public final static String cfgName = "TraceCollection";
	public final static String DayTitleTag = "DayTitleTag";
	public final static String LineIndexTag = "LineIndexTag";
	public final static String TextTitleTag = "TextTitleTag";
	/**
	 * Shared by every instance and static method. It is cleared and refilled only when getInstance
	 * creates a new singleton, so resetInstance followed by getInstance reloads it from storage.
	 */
	public static ArrayList<TraceDay> dayList = new ArrayList<TraceDay>();

	/**
	 * Resolves the track folder from the md5 and delegates, so the loaded track is also filed
	 * under its day.
	 */
	public TraceLine readTraceLineForMd5(String lineMd5) {
		String path = DefinitionAdv.getFootfolder(lineMd5);
		return readTraceLine(path);
	}

	/**
	 * Unlike readTempTraceLine, a track loaded here is registered in dayList under the day its
	 * timer formats to, replacing any entry with the same md5. A missing path returns an empty
	 * TraceLine that is not registered; a null from readConfigData is returned as null.
	 */
	public TraceLine readTraceLine(String path) {
		Log.e("ShowFootPrint_SdkMap", "readTraceLine reading path=" + path);
		TraceLine mTraceLine = new TraceLine();
		File file = new File(path);
		if (file.exists()) {
			Log.e("ShowFootPrint_SdkMap", "readTraceLine reading path=" + path);
			mTraceLine = mTraceLine.readConfigData(path);
			if (mTraceLine != null) {
				TraceDay mTraceDay = getTraceInfoForDay(mTraceLine.getTimer());
				mTraceDay.addTraceLine(mTraceLine);
			}
		}

		return mTraceLine;
	}
	
	/**
	 * Same read as readTraceLine, but dayList is left untouched; a missing path yields a fresh
	 * empty TraceLine.
	 */
	public TraceLine readTempTraceLine(String path) {
		TraceLine mTraceLine = new TraceLine();
		File file = new File(path);
		if (file.exists()) {
			mTraceLine = mTraceLine.readConfigData(path);
		}
		
		return mTraceLine;
	}

	private static TraceCollection instance;

	public static void resetInstance() {
		instance = null;
	}
	
	/**
	 * Creates the singleton lazily under the class lock: the first call does the full folder scan
	 * and later calls return the cached instance. If the folder cannot be listed (listFiles
	 * returns null), dayList stays empty.
	 */
	public static TraceCollection getInstance() {
		synchronized (TraceCollection.class) {
			if (instance == null) {
				instance = new TraceCollection();
				String fPath = DefinitionAdv.getFootfolder();
				dayList.clear();
				File fDir = new File(fPath);
				File[] fList = fDir.listFiles();
				if (fList == null)
					return instance;
				for (int i = 0; i < fList.length; ++i) {
					if (fList[i].isDirectory()) {
						MyApp.saveLog(i + " getInstance() cfgPath " + fList[i], "trace.txt");
						TraceLine mTraceLine = new TraceLine();
						// An exception while reading leaves the freshly constructed TraceLine in
						// mTraceLine, which then passes the null check and is added.
						try {
							mTraceLine = mTraceLine.readConfigData(fList[i].getAbsolutePath());
						} catch (Exception ex) {
						}
						if (mTraceLine != null) {
							MyApp.saveLog(i + " TraceCollection mTraceLine.actionList.size()="
										+ mTraceLine.actionList.size(), "trace.txt");

							TraceCollection.addTraceLine(mTraceLine);
						}
					}
				}
			}
			return instance;
		}
	}

	/**
	 * Forwards the login event to every track of every day.
	 */
	public void userLoginEvent() {
		for (int idx = 0; idx < dayList.size(); ++idx) {
			TraceDay tempDay = dayList.get(idx);
			for (int idx2 = 0; idx2 < tempDay.lineList.size(); ++idx2) {
				TraceLine tempLine = tempDay.lineList.get(idx2);
				tempLine.userLoginEvent();
			}
		}
	}

	/**
	 * Takes the snap flag from the tour filter marker status stored for the tour filter path.
	 */
	public static void addTracePoint(long timeStamp, double dLat, double dLng, int ac, double mSpeed) {
		addTracePoint(timeStamp, dLat, dLng, GlobalParam.getTourFilterMarkerStatus(DefinitionAdv.getTourFilterPath()),
				ac, mSpeed);
	}

	public static void addTracePoint(long timeStamp, double dLat, double dLng, boolean bSnaped, int ac, double mSpeed) {
		// A coordinate that is exactly zero prints as "0.0", and the fix is dropped. For example,
		// dLat=0.0 returns here, while 0.00001 prints as 1.0E-5 and passes.
		if ((dLat + "").equalsIgnoreCase("0.0") || (dLng + "").equalsIgnoreCase("0.0")) {
			return;
		}

		String strCurrentStoryMd5 = GlobalParam.getCurrentStory();

		TraceCollection trace = TraceCollection.getInstance();

		// Today's track is the one whose md5 equals the current story md5. If none matches, a new
		// guide track is created, saved and added to today.
		TraceLine mTraceLine = trace.getTraceInfoForDay().getTodayGuideTraceLineNew(strCurrentStoryMd5);
		if (mTraceLine == null) {
			mTraceLine = trace.getTraceInfoForDay().createTraceLine(true);
		}

		TracePoint lastTracePoint = mTraceLine.getLastPoint();
		// Speed stays 0 for a track's first point; otherwise TracePointFilter derives it from the
		// previous point and this fix.
		double speedValue = 0;
		if (lastTracePoint != null) {
			speedValue = TracePointFilter.calcSpeed(lastTracePoint.getTimeStamp(), lastTracePoint.getLatitude(),
					lastTracePoint.getLongitude(), timeStamp, dLat, dLng);
		}

		TracePoint tracepoi = new TracePoint(timeStamp, dLat, dLng, bSnaped, ac, speedValue);
		mTraceLine.AddTracePoint(tracepoi);
	}

	/**
	 * Day strings come from DateUtil.dateFormatter, so a day is whatever bucket that formatter
	 * gives the current clock.
	 */
	public TraceDay getTraceInfoForDay() {
		return getTraceInfoForDay(DateUtil.dateFormatter.format(new Date(System.currentTimeMillis())));
	}
	
	public static TraceDay getTraceInfoForDay(long dayString) {
		return getTraceInfoForDay(DateUtil.dateFormatter.format(new Date(dayString)));
	}

	/**
	 * Linear, case-insensitive search. An unknown day is appended as a new empty TraceDay, so this
	 * never returns null and each call with a new string grows dayList.
	 */
	public static TraceDay getTraceInfoForDay(String day) {
		TraceDay mTraceDay = null;
		for (int idx = 0; idx < dayList.size(); ++idx) {
			if (dayList.get(idx).getDayTitle().equalsIgnoreCase(day)) {
				mTraceDay = dayList.get(idx);
				break;
			}
		}
		if (mTraceDay == null) {
			mTraceDay = new TraceDay();
			mTraceDay.setDayTitle(day);
			TraceCollection.dayList.add(mTraceDay);
		}

		return mTraceDay;
	}

	/**
	 * Files the track under the day its timer formats to, creating the day when needed;
	 * TraceDay.addTraceLine replaces a track with the same md5. Both paths return true.
	 */
	public static boolean addTraceLine(TraceLine mTraceLine) {
		printme("addTraceLinestart");
		String day = DateUtil.dateFormatter.format(new Date(mTraceLine.getTimer()));
		for (int idx = 0; idx < dayList.size(); ++idx) {
			MyApp.saveLog("day=" + day + " dayList.get(i).getDayTitle()=" + dayList.get(idx).getDayTitle(),
					"TraceCollection.log");
			if (dayList.get(idx).getDayTitle().equalsIgnoreCase(day)) {
				dayList.get(idx).addTraceLine(mTraceLine);
				return true;
			}
		}

		TraceDay mTraceDay = new TraceDay();
		mTraceDay.setDayTitle(day);
		mTraceDay.addTraceLine(mTraceLine);
		TraceCollection.dayList.add(mTraceDay);
		printme("addTraceLineend");
		return true;
	}

	/**
	 * Writes the days and their valid tracks to the log, starting from the last day added.
	 */
	public static void printme(String tag) {
		MyApp.saveLog("printme -------------------------- " + tag + " --------------------------------",
				"TraceCollection.log");
		MyApp.saveLog(" dayList.size() =" + dayList.size(), "TraceCollection.log");
		for (int idx = dayList.size() - 1; idx >= 0; --idx) {
			TraceDay mTraceDay = dayList.get(idx);
			MyApp.saveLog("333333 traceday " + idx + " init TraceCollection =" + mTraceDay.getDayTitle(),
					"TraceCollection.log");
			for (int idx2 = mTraceDay.lineList.size() - 1; idx2 >= 0; --idx2) {
				if (mTraceDay.lineList.get(idx2).isValid()) {
					TraceLine tLine = mTraceDay.lineList.get(idx2);
					MyApp.saveLog(
							"traceline " + idx2 + " init TraceCollection getTraceline called tLine.getTraceLineMd5()="
									+ tLine.getTraceLineMd5(),
							"TraceCollection.log");
					MyApp.saveLog(
							"traceline " + idx2 + " init TraceCollection getTraceline called tLine.actionList.size()="
									+ tLine.actionList.size(),
							"TraceCollection.log");
				}
			}
		}
	}
	
	/**
	 * Walks the days from the last added to the first, joining each day's rows for its valid
	 * tracks.
	 */
	public List<ContentValues> getContentValues() {
		List<ContentValues> list = new ArrayList<ContentValues>();
		for (int idx = dayList.size() - 1; idx >= 0; --idx) {
			TraceDay mTraceDay = dayList.get(idx);
			list.addAll(mTraceDay.getContentValues());
		}
		return list;
	}

	/**
	 * Returns only tracks whose isValid is true, ordered last day first and, within a day, last
	 * track first.
	 */
	public ArrayList<TraceLine> getAllTraceLine() {
		ArrayList<TraceLine> mLines = new ArrayList<TraceLine>();
		for (int idx = dayList.size() - 1; idx >= 0; --idx) {
			TraceDay mTraceDay = dayList.get(idx);
			for (int idx2 = mTraceDay.lineList.size() - 1; idx2 >= 0; --idx2) {
				if (mTraceDay.lineList.get(idx2).isValid()) {
					mLines.add(mTraceDay.lineList.get(idx2));
				}
			}
		}

		return mLines;
	}

	/**
	 * Tracks parsed from the network foot file; getNetworkTraceLines treats an empty list as not
	 * yet loaded.
	 */
	List<TraceLine> networkDataSource = new ArrayList<TraceLine>();

	/**
	 * Clears the cached network tracks and returns at once when checkNetworkStatus reports 0.
	 */
	public static void startLoadTrace() {
		TraceCollection tc = TraceCollection.getInstance();
		tc.networkDataSource.clear();
		if (MyApp.checkNetworkStatus() == 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
			}
		}).start();
	}
	
	public static void startLoadTracePoints(final String lineMd5) {
		new Thread(new Runnable() {
			@Override
			public void run() {
			}
		}).start();
	}	

	/**
	 * Parses the file only while the cache is empty, so a file holding an empty list is parsed
	 * again on each call. A null parse result deletes the file and calls startLoadTrace, which
	 * also clears the cache. Exceptions from reading or parsing are only printed.
	 */
	public List<TraceLine> getNetworkTraceLines() {
		if (networkDataSource.size() < 1) {
			String path = DefinitionAdv.getNetworkFootPath();
			Log.e("HHEE", "path=" + path);
			boolean isLoadError = false;
			try {
				String re = FileUtil.readTxt(path, "UTF-8");
				Type t = new TypeToken<List<TraceLine>>() {
				}.getType();
				Gson g = new Gson();
				List<TraceLine> list = g.fromJson(re, t);
				if (list != null)
					networkDataSource.addAll(list);
				else
					isLoadError = true;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (isLoadError) {
				try {
					new File(path).delete();
					startLoadTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return networkDataSource;
	}

	/**
	 * Returns null if reading or parsing throws.
	 */
	public static TraceLine getNetworkTraceLine(String path) {
		TraceLine tLine = null;
		try {
			String re = FileUtil.readTxt(path, "UTF-8");
			Type t = new TypeToken<TraceLine>() {
			}.getType();
			Gson g = new Gson();
			tLine = g.fromJson(re, t);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tLine;
	}

	/**
	 * Replaces every cached network track whose md5 matches, keeping its position; nothing is
	 * added when none matches.
	 */
	public void addNetworkTraceLine(String lineMd5, TraceLine tLine) {
		for (int idx = 0; idx < networkDataSource.size(); ++idx) {
			if (networkDataSource.get(idx).getTraceLineMd5().equalsIgnoreCase(lineMd5)) {
				networkDataSource.remove(idx);
				networkDataSource.add(idx, tLine);
			}
		}
	}

	/**
	 * A which of 0 searches the valid local tracks and any other value searches the network cache.
	 * The first case-insensitive md5 match wins; otherwise the result is null.
	 */
	public TraceLine getTraceline(String lineMd5, int which) {
		MyApp.saveLog("TraceCollection getTraceline called lineMd5=" + lineMd5, "TraceCollection.log");
		TraceLine tLine = null;
		List<TraceLine> list = null;
		if (which == 0)
			list = getAllTraceLine();
		else
			list = getNetworkTraceLines();

		for (int idx = 0; idx < list.size(); ++idx) {
			MyApp.saveLog(idx + " TraceCollection getTraceline called list.get(i).actionList.size()="
					+ list.get(idx).actionList.size(), "TraceCollection.log");
			if (list.get(idx).getTraceLineMd5().equalsIgnoreCase(lineMd5)) {
				tLine = list.get(idx);
				MyApp.saveLog(
						"TraceCollection getTraceline called tLine.actionList.size()=" + tLine.actionList.size(),
						"TraceCollection.log");
				return tLine;
			}
		}

		return tLine;
	}
	
	/**
	 * Scans from the last day and last track and returns the first day holding a track with this
	 * md5, or null.
	 */
	public TraceDay getTraceDayForLineMd5(String lineMd5) {
		for (int idx = dayList.size() - 1; idx >= 0; --idx) {
			TraceDay mTraceDay = dayList.get(idx);
			for (int idx2 = mTraceDay.lineList.size() - 1; idx2 >= 0; --idx2) {
				if (mTraceDay.lineList.get(idx2).getTraceLineMd5().equalsIgnoreCase(lineMd5)) {
					return mTraceDay;
				}
			}
		}
		
		return null;
	}
}

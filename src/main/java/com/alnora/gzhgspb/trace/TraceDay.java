/*
 * Groups one day's tracks under a day title and renders them as list rows and JSON strings. Tracks
 * are identified by md5: addTraceLine replaces a track with the same md5 in place and sets this
 * day as its parent, and removeTraceLine drops the first match. Days are ordered by plain string
 * comparison of their titles.
 */
package com.alnora.gzhgspb.trace;

import android.content.ContentValues;
import android.util.Log;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TraceDay implements Serializable, Comparable<TraceDay> {

	/**
	 * 序列化版本
	 */
	private static final long serialVersionUID = -3322065480233603388L;
	private static String TAG = "TraceDay";

	public ArrayList<TraceLine> lineList = new ArrayList<TraceLine>();
	
	/**
	 * Null is ignored. The md5 match is case-insensitive, so reading a track again swaps the
	 * stored object instead of duplicating it. The parent is set before the search, so a
	 * replacement also points back here.
	 */
	public void addTraceLine(TraceLine mTraceLine) {
		if (mTraceLine == null){
			return;
		}			
		mTraceLine.setParentObject(this);

		for(int idx=0;idx < lineList.size();++idx){
			if(lineList.get(idx).getTraceLineMd5().equalsIgnoreCase(mTraceLine.getTraceLineMd5())){
				lineList.set(idx, mTraceLine);
				return;
			}
		}
		
		lineList.add(mTraceLine);
	}

	private String dayTitle = "";

	public String getDayTitle() {
		return dayTitle;
	}

	public void setDayTitle(String dayTitle) {
		this.dayTitle = dayTitle;
	}

	/**
	 * An out-of-range index returns null instead of throwing.
	 */
	public TraceLine getTraceLine(int idx) {
		if (idx >= 0 && idx < lineList.size()) {
			return lineList.get(idx);
		}

		return null;
	}
	
	/**
	 * There is no bounds check, so an index outside lineList throws.
	 */
	public synchronized String getpath(int position){
		String re = lineList.get(position).getTraceLineMd5();
		return re;
	}
	
		
	/**
	 * Returns null only for an empty list. Otherwise it removes the track at position and returns
	 * its md5, and an out-of-range position throws.
	 */
	public synchronized String deletedayline(int position){
		if(lineList.size()<1)
			return null;
		String md5 = lineList.get(position).getTraceLineMd5();
		lineList.remove(position);
		return md5;		
	}

	/**
	 * Uses an exact, case-sensitive md5 match, unlike the other lookups in this class; returns
	 * null when nothing matches.
	 */
	public TraceLine getTodayGuideTraceLineNew(String strCurrentMd5) {
		MyApp.saveLog(" getTodayGuideTraceLineNew ..  strCurrentStoryMd5=" + strCurrentMd5
				, "atrace.log");
		TraceLine tLine = null;
		for (int idx = 0; idx < lineList.size(); ++idx) {
			tLine = lineList.get(idx);
			MyApp.saveLog(idx+" getTodayGuideTraceLineNew StoryMd5=" + tLine.getTraceLineMd5()
					, "atrace.log");
			if (tLine.getTraceLineMd5().equals(strCurrentMd5)) {
				MyApp.saveLog(idx+" returned getTodayGuideTraceLineNew StoryMd5=" + tLine.getTraceLineMd5()
						, "atrace.log");
				return tLine;
			}
		}

		tLine = null;
		return tLine;
	}

	public TraceLine createTraceLine(boolean bGuide) {
		return createTraceLine("", bGuide);
	}

	/**
	 * An empty title selects the constructor without a title. The new track is registered here
	 * before SaveObjectData persists it.
	 */
	public TraceLine createTraceLine(String strTitle, boolean bGuide) {
		Log.e("tracetest", "---> createTraceLine( ) called strTitle=" + strTitle + " flag="+bGuide);
		TraceLine mTraceLine = null;
		if (strTitle.equals("")) {
			mTraceLine = new TraceLine(DateUtil.getMillis(), bGuide);
		} else {			
			mTraceLine = new TraceLine(DateUtil.getMillis(), bGuide, strTitle);
		}
		addTraceLine(mTraceLine);
		mTraceLine.SaveObjectData();
		return mTraceLine;
	}

	@Override
	public int compareTo(TraceDay another) {
		return this.dayTitle.compareTo(another.dayTitle);
	}
	
	/**
	 * Rows run from the last track to the first. LineIndexTag holds the real lineList index, while
	 * index counts only valid tracks for the fallback title. For example, with three valid tracks
	 * and empty titles, the track at idx 2 gets index 1, so its title is dayTitle + " " + label +
	 * "_1". A title of one character or less also falls back.
	 */
	public List<ContentValues> getContentValues() {
		List<ContentValues> list = new ArrayList<ContentValues>();
		String footString = MyApp.getInstance().getString(R.string.foot_print_label);
		int index = 0;
		for (int idx = lineList.size() - 1; idx >= 0; --idx) {
			if (lineList.get(idx).isValid()) {
				++index;
				ContentValues cv = new ContentValues();
				cv.put(TraceCollection.DayTitleTag, dayTitle);
				cv.put(TraceCollection.LineIndexTag, idx);
				String title = lineList.get(idx).getLineTitle();
				if(title.length()>1){
					cv.put(TraceCollection.TextTitleTag, title);
				}else{
					cv.put(TraceCollection.TextTitleTag,dayTitle+" "+footString +"_"+ index );
				}
				
				list.add(cv);
			}
		}
		return list;
	}

	/**
	 * Renders the last track; with an empty list lineIdx is -1 and the empty Info object is
	 * returned.
	 */
	public String getDayJson() {
		return getDayJson(lineList.size() - 1);
	}
	
	/**
	 * Returns an empty list for an out-of-range index or a null track.
	 */
	public ArrayList<Integer> getDayForLinePointIndex(int lineIdx) {
		ArrayList<Integer> re = new ArrayList<Integer>();
		if (lineIdx >= 0 && lineIdx < lineList.size()) {
			TraceLine mTraceLine = lineList.get(lineIdx);
			if (mTraceLine != null)
				re = mTraceLine.getLinePointIndex();
		}
		return re;
	}

	/**
	 * Built by concatenation, with time and dist written as quoted strings; getJsonData fills the
	 * Info array.
	 */
	public String getDayJson(int lineIdx) {
		if (lineIdx >= 0 && lineIdx < lineList.size()) {
			TraceLine mTraceLine = lineList.get(lineIdx);
			if (mTraceLine != null) {
				String re = "{\"md5\":\"" + mTraceLine.getTraceLineMd5() + "\",";
				re += "\"time\":\"" + mTraceLine.getSumTimer() + "\",";
				re += "\"dist\":\"" + mTraceLine.getSumDist() + "\",";
				re += "\"Info\":[" + mTraceLine.getJsonData() + "]}";
				return re;
			}
		}
		return "{\"Info\":[]}";
	}

	/**
	 * Wraps one track as a single Info entry with the day title as its id. The entry's opening
	 * brace is not closed here, so the text from getFootJsonData has to complete the entry before
	 * the trailing "]}".
	 */
	public String getLineFootJson(int lineIdx) {
		if (lineIdx >= 0 && lineIdx < lineList.size()) {
			TraceLine mTraceLine = lineList.get(lineIdx);
			if (mTraceLine != null) {
				String strJson = mTraceLine.getFootJsonData();
				String re = "{\"Info\":[{\"id\":\"" + dayTitle + "\",";
				re += "\"md5\":\"" + mTraceLine.getTraceLineMd5() + "\",";
				re += "\"time\":\"" + mTraceLine.getSumTimer() + "\",";
				re += "\"dist\":\"" + mTraceLine.getSumDist() + "\",";
				re += strJson + "]}";
				return re;
			}
		}

		return "{\"Info\":[]}";
	}

	/**
	 * Removes only the first track with an equal md5 (case-insensitive), which need not be the
	 * same object; null is ignored.
	 */
	public synchronized void removeTraceLine(TraceLine mTraceLine) {
		if(mTraceLine==null)
			return ;
		
		for(int idx=0;idx < lineList.size();++idx){
			if(lineList.get(idx).getTraceLineMd5().equalsIgnoreCase(mTraceLine.getTraceLineMd5())){
				lineList.remove(idx);
				return;
			}
		}
		
	}
}

/*
 * Holds the spot type list in one lazily created instance, filling it on first use from a JSON
 * asset file and copying each parse into SpotIndexForAllTypeSeriable. Both lists hold the same
 * Spotindex objects, so a change to one entry, such as its checked flag, shows in both.
 * getSpotindex and getmSpotindexSize load the data when the list is empty, and getSpotIndexs can
 * narrow it to the types GlobalParam reports.
 */
package com.alnora.gzhgspb.ForJson;

import android.content.res.Resources;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.happytour.utils.Configure;
import com.alnora.gzhgspb.service.GlobalParam;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SpotIndexForTypeSeriable implements Serializable{
	private static final long serialVersionUID = 7658336740636371368L;
	
	private static SpotIndexForTypeSeriable instance;
	
	public ArrayList<Spotindex> mSpotIndex = new ArrayList<Spotindex>();
	
	public static SpotIndexForTypeSeriable getInstance() {
		synchronized (SpotIndexForTypeSeriable.class) {
			if (instance == null) {
				instance = new SpotIndexForTypeSeriable();
			}
			return instance;
		}
	}
	
	/**
	 * 由json字符串中解析所有的景点类型
	 * @param jsondata
	 */
	public void JXJson(String jsondata,boolean isGD){
		Type t = new TypeToken<List<Spotindex>>() {}.getType();
		Gson g = new Gson();
		List<Spotindex> p = g.fromJson(jsondata, t);
		
		SpotIndexForAllTypeSeriable mSpotIndexForAllTypeSeriable = SpotIndexForAllTypeSeriable.getInstance();
		// Both lists are cleared first, so a parse replaces the earlier data instead of appending
		// to it.
		mSpotIndexForAllTypeSeriable.mSpotIndexs.clear();
		mSpotIndexForAllTypeSeriable.mSpotIndexs.addAll(p);
		mSpotIndex.clear();
		mSpotIndex.addAll(p);
	}
	
	/**
	 * 初始化数据
	 */
	public void initData(){
		// Loads only when the list is empty, so data set by an earlier JXJson call is kept.
		if (mSpotIndex.size() == 0) {
			
			String json = "";
			try {
				// The file lives under mainresourse/ in the assets, named by a string resource,
				// and is read as UTF-8. If reading fails, the list stays empty and the next
				// accessor call tries again.
				json = Configure.readFile(MyApp.getInstance().getAssets().open("mainresourse" + File.separator + MyApp.getInstance().getResources().getString(R.string.spotindex)), "utf-8");
				JXJson(json,false);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取SpotIndex对象
	 * @param index
	 * @return
	 */
	public Spotindex getSpotindex(int index){
		if (mSpotIndex.size()<1) {
			synchronized (this) {
				initData();
			}
		}
		if (index<0||index>=mSpotIndex.size()) {
			return null;
		}
		return mSpotIndex.get(index);
	}
	
	/**
	 * 获取SpotIndex对象个数
	 * @return
	 */
	public int getmSpotindexSize(){
		if (mSpotIndex.size()<1) {
			synchronized (this) {
				initData();
			}
		}
		return mSpotIndex.size();
	}
	public String getSpotTypeMarkerIcon(int type){
		// getmSpotindexSize is called on every pass, so the first call may trigger loading the
		// data.
		for (int i = 0; i < getmSpotindexSize(); i++) {
			Spotindex mSpotindex = getSpotindex(i);
			if (mSpotindex.getId() == type) {
				return mSpotindex.getSpot_marker_icon_web();
			}
		}
		return "";
	}
	/**
	 * 获取所有的索引名称
	 * @return
	 */
	public ArrayList<Spotindex> getSpotIndexs(boolean isFilter){
		ArrayList<Spotindex> mSpotindexs;
		if (!isFilter) {
			// Unfiltered, the method returns the live list itself, so changes the caller makes
			// alter this instance's data.
			mSpotindexs = mSpotIndex;
		}else {
			mSpotindexs = new ArrayList<Spotindex>();
			List<Integer> alltype = GlobalParam.getSpotAllTypes();
			for (int i = 0; i < mSpotIndex.size(); i++) {
				// Filtered, a new list keeps entries whose id is among GlobalParam's types, in
				// their original order; for example, types [2, 5] keep only the entries with id 2
				// or 5.
				if (alltype.contains(mSpotIndex.get(i).getId())) {
					mSpotindexs.add(mSpotIndex.get(i));
				}
			}
		}
		return mSpotindexs;
	}
}

/*
 * Holds the full Spotindex list, filled by SpotIndexForTypeSeriable.JXJson, in one lazily created
 * instance, and looks up icons by spot type. Each lookup scans the list in order, compares getId()
 * with the type, and returns the first match, or "" when nothing matches.
 */
package com.alnora.gzhgspb.ForJson;

import java.io.Serializable;
import java.util.ArrayList;

public class SpotIndexForAllTypeSeriable implements Serializable{
	private static final long serialVersionUID = 5948658416099110132L;
	
	private static SpotIndexForAllTypeSeriable instance;
	public ArrayList<Spotindex> mSpotIndexs = new ArrayList<Spotindex>();
	
	public static SpotIndexForAllTypeSeriable getInstance() {
		synchronized (SpotIndexForAllTypeSeriable.class) {
			if (instance == null) {
				instance = new SpotIndexForAllTypeSeriable();
			}
			return instance;
		}
	}
	
	/**
	 * 获取Spotindex对象
	 * @param index
	 * @return
	 */
	public Spotindex getSpotindex(int index){
		// Indices outside 0..size-1 give null rather than an exception.
		if (index<0||index>=mSpotIndexs.size()) {
			return null;
		}
		return mSpotIndexs.get(index);
	}
	
	public String getSpotTypeMarkerIcon(int type){
		for (int i = 0; i < mSpotIndexs.size(); i++) {
			Spotindex mSpotindex = getSpotindex(i);//这个是spotindex.json自身的索引顺序，不是type的大小，只有type可以用来区分景点类型，不可以用index
			if (mSpotindex.getId() == type) {
				return mSpotindex.getSpot_marker_icon_web();
			}
		}
		return "";
	}
	public String getSpotTypeHomeIcon(int type){
		for (int i = 0; i < mSpotIndexs.size(); i++) {
			Spotindex mSpotindex = getSpotindex(i);//这个是spotindex.json自身的索引顺序，不是type的大小，只有type可以用来区分景点类型，不可以用index
			if (mSpotindex.getId() == type) {
				return mSpotindex.getHome_icon();
			}
		}
		return "";
	}
}

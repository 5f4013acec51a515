/*
 * Keeps the parsed tag and top-tag lists in one lazily created, process-wide instance that
 * JsonFDate fills and callers read by index. The current index is always the last element, so the
 * get and remove calls without an index act on the end of each list. Index lookups outside the
 * list give null instead of throwing.
 */
package com.alnora.gzhgspb.ForJson;

import java.io.Serializable;
import java.util.ArrayList;

/*
 * 存储json资源索引文件信息（json解析后）
 */
public class MainResourceInfo implements Serializable{
	private static final long serialVersionUID = -6919917412612654357L;
	private static MainResourceInfo instance;
	public ArrayList<DataTag> mDataTag = new ArrayList<DataTag>();
	public ArrayList<TopDataTag> mTopDataTag = new ArrayList<TopDataTag>();
	
	public static final String cfgName = "/jsoninfo";
	
	public static int middleposition = 0;
	public static Boolean addnew = true;
	
	
	public static MainResourceInfo getInstance() {
		// Creation runs inside the class lock, so two threads cannot each build their own
		// instance.
		synchronized (MainResourceInfo.class) { //防止多线程问题
			if (instance == null) {
				instance = new MainResourceInfo();
			}
			return instance;
		}
	}
	/**
	 * Returns -1 for an empty list, which getDataTag() then turns into null.
	 */
	public int getDataTagCurrentIndex(){
		 return mDataTag.size()-1;
	}
	/**
	 * Appends an empty DataTag for the caller to fill; it becomes the current one.
	 */
	public DataTag addDataTag(){
		DataTag mDataTags = new DataTag();
		mDataTag.add(mDataTags);
		return mDataTags;
	}
	public DataTag getDataTag(){
		return getDataTag(getDataTagCurrentIndex());
	}
	public DataTag getDataTag(int index){
		if (index<0||index>= mDataTag.size()) {
			return null;
		}
		return mDataTag.get(index);
	}
	public int getTopDataTagCurrentIndex(){
		 return mTopDataTag.size()-1;
	}
	public TopDataTag addTopDataTag(){
		TopDataTag mTopDataTags = new TopDataTag();
		mTopDataTag.add(mTopDataTags);
		return mTopDataTags;
	}
	public TopDataTag getTopDataTag(){
		return getTopDataTag(getTopDataTagCurrentIndex());
	}
	public TopDataTag getTopDataTag(int index){
		if (index<0||index>= mTopDataTag.size()) {
			return null;
		}
		return mTopDataTag.get(index);
	}
	public void removelastDataTag(){
		if (getmDataTagSize()>0) {
			mDataTag.remove(getmDataTagSize()-1);
		}
	}
	public void removelastTopDataTag(){
		if (getmTopDataTagSize()>0) {
			mTopDataTag.remove(getmTopDataTagSize()-1);
		}
	}
	
	public int getmDataTagSize(){
		return mDataTag.size();
	}
	public int getmTopDataTagSize(){
		return mTopDataTag.size();
	}
}

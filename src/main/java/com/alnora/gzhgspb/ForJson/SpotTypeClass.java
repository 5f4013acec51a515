/*
 * Provides a lazily created instance whose one method marks every spot type as checked, loading
 * the type list first if it is empty. Because the entries are shared, the full-type list sees the
 * change too.
 */
package com.alnora.gzhgspb.ForJson;

public class SpotTypeClass {
	private static SpotTypeClass instance;
	
	public static SpotTypeClass getInstance() {
		synchronized (SpotTypeClass.class) { //防止多线程问题
			if (instance == null) {
				instance = new SpotTypeClass();
			}
			return instance;
		}
	}
	/**
	 * 功能描述：重置所有景点类别状态为true
	 */
	public void resetallwebckeckstatiu(){
		SpotIndexForTypeSeriable mSpotIndexForTypeSeriable = SpotIndexForTypeSeriable.getInstance();
		for (int i = 0; i < mSpotIndexForTypeSeriable.getmSpotindexSize(); i++) {
			mSpotIndexForTypeSeriable.getSpotindex(i).setChecked(true);
		}
	}
}

/*
 * Holds one tag entry that JsonFDate parses with Gson and stores in MainResourceInfo: a title, a
 * display name for search by type, two image names, and an activity name that JsonFDate filters
 * on.
 */
package com.alnora.gzhgspb.ForJson;

import java.io.Serializable;

public class DataTag implements Serializable{

	private static final long serialVersionUID = -6106903420853069735L;
	/**
	 * Gson fills fields by their names, so the JSON keys are iconTxt, iconTxtSub, imgName, imgsm
	 * and activity, not the getter names below; each field starts as an empty string.
	 */
	private String iconTxt="";// 标题
	private String iconTxtSub="";// 按类型查找的显示名称
	private String imgName = "";// 图片名称
	private String imgsm = "";// 图片名称
	private String activity = "";// 跳转的Activity名称
	
	public String getIconsm() {
		return imgsm;
	}

	public void setIconsm(String iconsm) {
		this.imgsm = iconsm;
	}
	public String getIconname() {
		return imgName;
	}

	public void setIconname(String iconname) {
		this.imgName = iconname;
	}
	
	public String getTitleSub() {
		return iconTxtSub;
	}
	public void setTitleSub(String titleSub) {
		this.iconTxtSub = titleSub;
	}
	
	public String getTitle() {
		return iconTxt;
	}
	public void setTitle(String title) {
		this.iconTxt = title;
	}
	
	public String getActivity() {
		return activity;
	}
	public void setActivity(String activity) {
		this.activity = activity;
	}
	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}

package com.alnora.gzhgspb.total.model;

import java.io.Serializable;

/**
 * 导游词中的子条目：标题和内容
 */
public class Sub implements Serializable{
	private static final long serialVersionUID = 1L;
	private String title;
	private String desc;

	public Sub(String title, String desc) {
		this.title = title;
		this.desc = desc;
	}

	public String getTitle() {
		return title;
	}
	public String getDesc() {
		return desc;
	}
}

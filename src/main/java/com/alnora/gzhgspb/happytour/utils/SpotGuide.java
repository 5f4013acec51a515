package com.alnora.gzhgspb.happytour.utils;

/**
 * 导游词条目（guide 节点）：名称、文件、说明、缩略图、作者
 */
public class SpotGuide {
	private String name;
	private String file;
	private String note;
	private String thumb;
	private String author;

	public void setName(String name) {
		this.name = name;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setAuthor(String author) {
		this.author = author;
	}
}

/*
 * Holds one guide section: its name, sort position, url and the list of Sub entries that
 * GuideInfoObject.getToHtml renders as titled paragraphs under the section name. Every value is
 * fixed by the constructor, and getSub returns the stored list itself.
 */
package com.alnora.gzhgspb.total.model;

import java.io.Serializable;
import java.util.List;

public class GuideObject implements Serializable{
	private static final long serialVersionUID = 4008928528804112436L;
	private String name;
	private int sort_id;
	private String url;
	private List<Sub> sub;
	
	public GuideObject(String name, int sort_id, String url, List<Sub> sub) {
		this.name = name;
		this.sort_id = sort_id;
		this.url = url;
		this.sub = sub;
	}
	
	public String getName() {
		return name;
	}
	public int getSort_id() {
		return sort_id;
	}
	public String getUrl() {
		return url;
	}
	public List<Sub> getSub() {
		return sub;
	}
	
	

}

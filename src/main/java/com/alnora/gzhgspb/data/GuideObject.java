/*
 * Serializable pair of a guide section name and its entries, each entry a map from strings to
 * strings; the constructor keeps the given list itself, not a copy.
 */
package com.alnora.gzhgspb.data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class GuideObject implements Serializable{
	private String name;
	private List<Map<String, String>> sub;
	
	public GuideObject(String name, List<Map<String, String>> sub) {
		super();
		this.name = name;
		this.sub = sub;
	}
	public String getName() {
		return name;
	}
	public List<Map<String, String>> getSub() {
		return sub;
	}
	
	
}

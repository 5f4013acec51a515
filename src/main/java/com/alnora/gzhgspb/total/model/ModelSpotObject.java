/*
 * Read-only description of one spot on a route day: its ids, the day it belongs to, its position
 * within that day, name, description, thumbnail, coordinates and object type code, all set by the
 * constructor.
 */
package com.alnora.gzhgspb.total.model;

import java.io.Serializable;

public class ModelSpotObject implements Serializable {

	private static final long serialVersionUID = -864932196870986011L;
	private int complex_id;
	private int day_id;
	private int sort_id;
	private String name;
	private String desc;
	private int thumb_file_id;
	private String thumb_file_md5;
	private double lat;
	private double lng;
	private int object_type_id;

	public String getThumb_file_md5() {
		// Only null triggers the fallback to the file id; unlike the city and scene models, an
		// empty md5 string is returned as it is.
		if (thumb_file_md5 == null)
			return thumb_file_id + "";
		else
			return thumb_file_md5;
	}
	
	/**
	 * thumb_file_md5 is the last argument, after object_type_id, not next to thumb_file_id.
	 */
	public ModelSpotObject(int complex_id, int day_id, int sort_id, String name,
			String desc, int thumb_file_id, double lat, double lng,
			int object_type_id, String thumb_file_md5) {
		this.complex_id = complex_id;
		this.day_id = day_id;
		this.sort_id = sort_id;
		this.name = name;
		this.desc = desc;
		this.thumb_file_id = thumb_file_id;
		this.lat = lat;
		this.lng = lng;
		this.object_type_id = object_type_id;
		this.thumb_file_md5 = thumb_file_md5;
	}
	public int getComplex_id() {
		return complex_id;
	}
	public int getDay_id() {
		return day_id;
	}
	public int getSort_id() {
		return sort_id;
	}
	public String getName() {
		return name;
	}
	public String getDesc() {
		return desc;
	}
	public int getThumb_file_id() {
		return thumb_file_id;
	}
	public double getLat() {
		return lat;
	}
	public double getLng() {
		return lng;
	}
	public int getObject_type_id() {
		return object_type_id;
	}
	

}

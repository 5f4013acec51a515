/*
 * Describes one recommended route: its text, thumbnail md5, duration, address, counts and labels.
 * Placement data is set after construction: the parent scenic area's id and type, the route kind,
 * and how many routes that parent has. getRoute_desc builds a localized summary from app string
 * resources for city routes and returns a stored description for every other kind, so the route
 * kind should be set before the description is read.
 */
package com.alnora.gzhgspb.total.model;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class RouteObject implements Serializable {

	private static final long serialVersionUID = 1987412404970943594L;
	private int id;
	private String route_line_note;
	private String name;
	private String thumb_file_md5;
	private int route_line_day_or_hour;

	private int collect_num;
	private int recommend;

	private List<Map<String, String>> labelList;
	private String route_line_tip;
	private int look_num;// 浏览数
	private int is_china;// 是否国内
	private String route_line_address;

	private String route_desc = "";

	public String getThumb_file_md5() {
		return thumb_file_md5;
	}

	/**
	 * Stays -1 until setParentId is called; iParentType likewise stays -1 until setParentType.
	 */
	private int iParentId = -1; // 景区id
	private int iParentType = -1;// 景区的type
	private int iRouteType = 0; // 线路种类，0:城市线路 其他都是景区的种类
	/**
	 * Defaults to 1 until setRouteSum supplies the real count.
	 */
	private int iRouteSum = 1;// 当前景区的线路数量，

	public int getId() {
		return id;
	}

	public String getRoute_line_note() {
		return route_line_note;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the md5 field, the same value as getThumb_file_md5; the class keeps no separate file
	 * id.
	 */
	public String getThumb_file_id() {
		return thumb_file_md5;
	}

	public int getRoute_line_day() {
		return route_line_day_or_hour;
	}

	public String getRoute_line_tip() {
		return route_line_tip;
	}

	public String getRoute_line_address() {
		return route_line_address;
	}

	public int getIs_china() {
		return is_china;
	}

	public int getCollect_num() {
		return collect_num;
	}

	public int getRecommend() {
		return recommend;
	}

	public List<Map<String, String>> getLabelList() {
		return labelList;
	}

	/**
	 * route_desc, parent id and type, route kind and route sum are not constructor arguments and
	 * keep their defaults until their setters run.
	 */
	public RouteObject(int id, String route_line_note, String name,
			String thumb_file_id, int route_line_day_or_hour,
			String route_line_tip, String route_line_address, int is_china,
			int collect_num, int recommend, int look_num,
			List<Map<String, String>> labelList, String thumb_file_md5) {
		this.id = id;
		this.route_line_note = route_line_note;
		this.name = name;
		this.route_line_day_or_hour = route_line_day_or_hour;
		this.route_line_tip = route_line_tip;
		this.route_line_address = route_line_address;
		this.is_china = is_china;
		this.collect_num = collect_num;
		this.recommend = recommend;
		this.look_num = look_num;
		this.labelList = labelList;
		this.thumb_file_md5 = thumb_file_md5;
	}

	public void setParentId(int iId) {
		iParentId = iId;
	}

	public int getParentId() {
		return iParentId;
	}

	public void setParentType(int iType) {
		iParentType = iType;
	}

	public int getParentType() {
		return iParentType;
	}

	public void setRouteType(int iType) {
		iRouteType = iType;
	}

	public int getRouteType() {
		return iRouteType;
	}

	public String getRoute_desc() {
		// Kind 0 is the default, so the summary is rebuilt from resources on every call, e.g. 3
		// days and address X give the day_num text, 3, the day text, a tab, the route_location
		// text, then X; this needs MyApp.getInstance() to return the running app.
		if (iRouteType == 0) {
			StringBuilder sb = new StringBuilder();
			sb.append(MyApp.getInstance().getString(R.string.day_num)).append(
					getRoute_line_day())
					.append(MyApp.getInstance().getString(R.string.day))
					.append("\t").append(
							MyApp.getInstance().getString(
									R.string.route_location)).append(
							getRoute_line_address());
			return sb.toString();
		}
		// Every other kind returns the stored text, which is empty until setRoute_desc is called.
		return route_desc;
	}

	public void setRoute_desc(String route_desc) {
		this.route_desc = route_desc;
	}

	public void setRouteSum(int iSum) {
		iRouteSum = iSum;
	}

	public int getRouteSum() {
		return iRouteSum;
	}
}

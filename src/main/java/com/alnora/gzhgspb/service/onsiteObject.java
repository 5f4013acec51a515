/*
 * Plain data holder for one on-site point: name, coordinates, radius, type, id (default -1),
 * integer flags and image names.
 */
package com.alnora.gzhgspb.service;

public class onsiteObject {
	public String name = "";
	public double lat = 0;
	public double lng = 0;
	public double radius = 0;
	public int type = 0;//BeaconInfo.RouteType
	public int id = -1;
	public int IsUser = 1; //是否需要打卡
	public int audio = 0; //是否语音播报
	public int text = 1; //是否文字提示
	public String Img = "";
	public String icon = "";
}

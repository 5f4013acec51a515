package com.alnora.gzhgspb.beacon;

/**
 * 经纬度和手绘图像素的对应点
 */
public class iBeaconLocation {

	public double lat;
	public double lng;
	public int pixel_x = -1;//-1 表示不在图上
	public int pixel_y = -1;

	public iBeaconLocation() {
	}

	public iBeaconLocation(double lat, double lng, int x, int y) {
		this.lat = lat;
		this.lng = lng;
		this.pixel_x = x;
		this.pixel_y = y;
	}

	public String getPrintInfo() {
		return "lat=" + lat + " lng=" + lng + " pixel_x=" + pixel_x + " pixel_y=" + pixel_y;
	}

	/**
	 * beacon/beaconlocation.txt 一行里格子编号之后的部分：lng,lat,pixel_x,pixel_y
	 */
	public String getOutputInfo() {
		return lng + "," + lat + "," + pixel_x + "," + pixel_y;
	}
}

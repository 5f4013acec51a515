package com.alnora.gzhgspb.service;

import java.io.Serializable;

/**
 * 经纬度矩形范围：South/North 为最小/最大纬度，West/East 为最小/最大经度
 */
public class Rectangle implements Serializable {
	private static final long serialVersionUID = 1L;

	public double North = 0;
	public double South = 0;
	public double East = 0;
	public double West = 0;

	public Rectangle(double minLat, double minLng, double maxLat, double maxLng) {
		South = minLat;
		West = minLng;
		North = maxLat;
		East = maxLng;
	}

	/**
	 * 坐标是否在矩形内（含边界）
	 */
	public static boolean InRectangle(Rectangle rect, GeoCoordinate coord) {
		double lat = coord.getLatitude();
		double lng = coord.getLongitude();
		return lat >= rect.South && lat <= rect.North && lng >= rect.West && lng <= rect.East;
	}

	/**
	 * 两个矩形是否相交（含边界相接）
	 */
	public static boolean Intersect(Rectangle rect1, Rectangle rect2) {
		return rect1.West <= rect2.East && rect2.West <= rect1.East
				&& rect1.South <= rect2.North && rect2.South <= rect1.North;
	}

	/**
	 * 坐标是否在中国境内（国内坐标需要做 GCJ-02 转换）
	 */
	public static boolean IsInsideChina(GeoCoordinate coord) {
		return !EvilTransform.outOfChina(coord.getLatitude(), coord.getLongitude());
	}
}

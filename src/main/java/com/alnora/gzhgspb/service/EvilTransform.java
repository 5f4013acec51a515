/*
 * Static conversions between the WGS-84 ("earth"), GCJ-02 ("Mars"/Gaode) and BD-09 (Baidu)
 * coordinate systems, each returning a new GeoCoordinate. transform applies the GCJ offset:
 * transformLat and transformLon compute metre offsets around a reference point at 105°E, 35°N,
 * which are turned into degrees using the ellipsoid constants. gcj2wgs undoes that offset
 * approximately. bd_enrcypt and bd_decrypt move between GCJ and BD with small polar adjustments.
 * The baidu2earth, gaode2earth and transformGps methods chain these steps, and transformGps
 * returns WGS coordinates for each input type.
 */
package com.alnora.gzhgspb.service;

import android.util.Log;

/**
 * 地心坐标转换为火星坐标
 */
public class EvilTransform {

	/**
	 * Conversion factor used to scale the sine and cosine perturbation terms in the Baidu
	 * conversions.
	 */
	static final double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
	static final double pi = 3.14159265358979324;
	static final double EARTH_RADIUS = 6378245.0;
	static final double ECCENTRICITY_SQ = 0.00669342162296594323;

	/**
	 * 火星转地心
	 */
	public static GeoCoordinate gcj2wgs(double mgLat, double mgLon) {
		// One-step inverse: the forward offset is evaluated at the GCJ point itself and
		// subtracted. If transform moves the point by (+dLat, +dLon), the result is (mgLat − dLat,
		// mgLon − dLon). The result is approximate because the offset is computed at the shifted
		// point, not the true one.
		GeoCoordinate wgsGeo = new GeoCoordinate();
		GeoCoordinate geo = transform(mgLat, mgLon);
		double d_lat = geo.getLatitude() - mgLat;
		double d_lon = geo.getLongitude() - mgLon;
		wgsGeo.setLatitude(mgLat - d_lat);
		wgsGeo.setLongitude(mgLon - d_lon);
		return wgsGeo;
	}

	/**
	 * 百度转高德
	 */
	public static GeoCoordinate baidu2gaode(double mbLat, double mbLon) {
		// Returns GCJ-02 coordinates only. No WGS step is applied.
		GeoCoordinate ggGeo = bd_decrypt(mbLat, mbLon);
		return ggGeo;
	}

	/**
	 * 百度地图逆转换坐标为地球真实坐标
	 */
	public static GeoCoordinate baidu2earth(double mbLat, double mbLng) {
		GeoCoordinate ggGeo = bd_decrypt(mbLat, mbLng);
		// Baidu to GCJ first, then the approximate GCJ-to-WGS inverse.
		GeoCoordinate wgsGeo = EvilTransform.gcj2wgs(ggGeo.getLatitude(), ggGeo.getLongitude());
		return wgsGeo;
	}

	/**
	 * 高德转地球
	 */
	public static GeoCoordinate gaode2earth(double ggLat, double ggLng) {
		GeoCoordinate geo = gcj2wgs(ggLat, ggLng);
		return geo;
	}

	/**
	 * 地球坐标转火星坐标, 中国境外的坐标原样返回
	 */
	public static GeoCoordinate transform(double wgLat, double wgLon) {
		GeoCoordinate resultGeo = new GeoCoordinate();
		// Outside the bounding box the offset is zero, so gcj2wgs also returns such points
		// unchanged.
		if (outOfChina(wgLat, wgLon)) {
			resultGeo.setLatitude(wgLat);
			resultGeo.setLongitude(wgLon);
		} else {
			// Offsets are computed from the point's distance in degrees from the reference point
			// at 105°E, 35°N, and come out in metres.
			double dLat = transformLat(wgLon - 105.0, wgLat - 35.0);
			double dLon = transformLon(wgLon - 105.0, wgLat - 35.0);
			double radLat = wgLat / 180.0 * pi;
			double magic = Math.sin(radLat);
			magic = 1 - ECCENTRICITY_SQ * magic * magic;
			double sqrtMagic = Math.sqrt(magic);
			// Divides the north offset by the meridian radius of curvature
			// a(1−e²)/(1−e²·sin²φ)^1.5, times π/180, to convert metres to degrees of latitude.
			dLat = (dLat * 180.0) / ((EARTH_RADIUS * (1 - ECCENTRICITY_SQ)) / (magic * sqrtMagic) * pi);
			// Divides the east offset by the prime-vertical radius a/√(1−e²·sin²φ), times cos φ
			// and π/180, to convert metres to degrees of longitude.
			dLon = (dLon * 180.0) / (EARTH_RADIUS / sqrtMagic * Math.cos(radLat) * pi);

			resultGeo.setLatitude(wgLat + dLat);
			resultGeo.setLongitude(wgLon + dLon);
		}
		return resultGeo;
	}

	public static boolean outOfChina(double lat, double lon) {
		// A plain rectangle test, so any point inside these latitude and longitude bounds is
		// offset, even if it lies beyond the border.
		return (lon < 72.004) || (lon > 137.8347) || (lat < 0.8293) || (lat > 55.8271);
	}

	/**
	 * x and y are the degree offsets from the reference longitude and latitude. A polynomial plus
	 * sine terms gives the north offset in metres.
	 */
	public static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	/**
	 * Same structure as transformLat, giving the east offset in metres.
	 */
	public static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
		return ret;
	}

	/**
	 * 火星转百度经纬度
	 */
	public static GeoCoordinate bd_enrcypt(double gg_lat, double gg_lon) {
		GeoCoordinate bdGps = new GeoCoordinate();
		double x = gg_lon, y = gg_lat;
		// Treats (lon, lat) as a plane point, perturbs its polar radius and angle, and then shifts
		// by 0.0065 in longitude and 0.006 in latitude.
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
		double bd_lng = z * Math.cos(theta) + 0.0065;
		double bd_lat = z * Math.sin(theta) + 0.006;
		bdGps.setLongitude(bd_lng);
		bdGps.setLatitude(bd_lat);
		return bdGps;
	}

	/**
	 * 百度经纬度转换为火星
	 */
	public static GeoCoordinate bd_decrypt(double bd_lat, double bd_lon) {
		GeoCoordinate ggGeo = new GeoCoordinate();
		// Reverses bd_enrcypt by removing the shift first and then subtracting the perturbations.
		// It is an approximate inverse because the perturbations are evaluated at the shifted
		// values.
		double x = bd_lon - 0.0065, y = bd_lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
		double gg_lng = z * Math.cos(theta);
		double gg_lat = z * Math.sin(theta);

		ggGeo.setLongitude(gg_lng);
		ggGeo.setLatitude(gg_lat);
		return ggGeo;
	}

	/**
	 * 根据当前经纬度和gps类型转换坐标
	 */
	public static GeoCoordinate transformGps(double dLat, double dLng, int gpsType) {
		// gpsType=2:地球坐标系
		// gpsType=1:高德地图
		// 其他:百度地图
		GeoCoordinate geoMars;
		// Type 2 returns the input unchanged in a new object, type 1 is treated as GCJ, and any
		// other value (including 0) is treated as Baidu.
		if (gpsType == 2) {
			geoMars = new GeoCoordinate(dLat, dLng);
			// 地球坐标系
		} else if (gpsType == 1) {
			Log.e("GenLocationSimulator", "----》 getCurrentLocation inside gpsType=" + gpsType);
			// 高德
			geoMars = gaode2earth(dLat, dLng);
		} else {
			// 百度
			geoMars = baidu2earth(dLat, dLng);
		}
		return geoMars;
	}

}

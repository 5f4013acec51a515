// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocation): a platform Location plus the SDK's result
// fields (error code and text, location type, satellites, address parts); see AMapLocationClient.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private int errorCode;
	String errorInfo = "success";
	private String locationDetail = "";
	int locationType;
	int satellites;
	String country = "";
	String province = "";
	String city = "";
	String cityCode = "";
	String district = "";
	String adCode = "";
	String address = "";
	String poiName = "";

	public AMapLocation(Location location) {
		super(location);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getLocationDetail() {
		return locationDetail;
	}

	public void setLocationDetail(String locationDetail) {
		this.locationDetail = locationDetail;
	}

	public int getLocationType() {
		return locationType;
	}

	public int getSatellites() {
		return satellites;
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getDistrict() {
		return district;
	}

	public String getAdCode() {
		return adCode;
	}

	public String getAddress() {
		return address;
	}

	public String getPoiName() {
		return poiName;
	}
}

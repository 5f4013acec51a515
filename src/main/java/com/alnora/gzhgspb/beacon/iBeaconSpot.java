package com.alnora.gzhgspb.beacon;

import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.TourDataTool;

/**
 * 信标对应的参观点，beacon/beacon.csv 的一行：
 * name,proximityUuid,major,minor,rssi_min,spotid,spottype,timegap,remark
 */
public class iBeaconSpot {

	private String name;
	private int major;
	private int minor;
	private String proximityUuid;
	private int spotid;
	private int spottype;
	private int rssi_min;//为负数时，信号弱于该值不播报
	private int timegap;//信标广播间隔，超过5倍未扫描到就移出列表
	private String remark;
	private ITourData spTourData;

	public iBeaconSpot(String name, int major, int minor, String proximityUuid, int spotid, int spottype, int rssi_min,
			int timegap, String remark) {
		this.name = name;
		this.major = major;
		this.minor = minor;
		this.proximityUuid = proximityUuid;
		this.spotid = spotid;
		this.spottype = spottype;
		this.rssi_min = rssi_min;
		this.timegap = timegap;
		this.remark = remark;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public int getRssi_min() {
		return rssi_min;
	}

	public int getSpotid() {
		return spotid;
	}

	public int getSpottype() {
		return spottype;
	}

	public int getTimegap() {
		return timegap;
	}

	public ITourData getSpTourData() {
		if (spTourData == null) {
			spTourData = TourDataTool.getCompleteTourDataForId(spotid, spottype);
		}
		return spTourData;
	}
}

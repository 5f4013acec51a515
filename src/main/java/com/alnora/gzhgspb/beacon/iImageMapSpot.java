package com.alnora.gzhgspb.beacon;

import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.TourDataTool;

/**
 * 手绘图上的参观点，beacon/base_map.csv 的一行：
 * spotid,spottype,pixel_x,pixel_y,pixel_real_x,pixel_real_y,show_name(y/n),show_image(y/n),remark
 */
public class iImageMapSpot {

	private int spotid;
	private int spottype;
	private int pixel_x;//在图上显示的位置
	private int pixel_y;
	private int pixel_real_x;//实际地理位置在图上的像素，-1 表示没有
	private int pixel_real_y;
	private String remark;
	private boolean show_name;
	private boolean show_image;
	private ITourData spTourData;

	public iImageMapSpot(int spotid, int spottype, int pixel_x, int pixel_y, int pixel_real_x, int pixel_real_y,
			String remark, boolean show_name, boolean show_image) {
		this.spotid = spotid;
		this.spottype = spottype;
		this.pixel_x = pixel_x;
		this.pixel_y = pixel_y;
		this.pixel_real_x = pixel_real_x;
		this.pixel_real_y = pixel_real_y;
		this.remark = remark;
		this.show_name = show_name;
		this.show_image = show_image;
	}

	public int getSpotid() {
		return spotid;
	}

	public int getSpottype() {
		return spottype;
	}

	public int getPixel_x() {
		return pixel_x;
	}

	public int getPixel_y() {
		return pixel_y;
	}

	public int getPixel_real_x() {
		return pixel_real_x;
	}

	public int getPixel_real_y() {
		return pixel_real_y;
	}

	public ITourData getSpTourData() {
		if (spTourData == null) {
			spTourData = TourDataTool.getCompleteTourDataForId(spotid, spottype);
		}
		return spTourData;
	}

	public String getPrintInfo() {
		return "spotid=" + spotid + " spottype=" + spottype + " pixel=" + pixel_x + "," + pixel_y + " pixel_real="
				+ pixel_real_x + "," + pixel_real_y + " show_name=" + show_name + " show_image=" + show_image
				+ " remark=" + remark;
	}
}

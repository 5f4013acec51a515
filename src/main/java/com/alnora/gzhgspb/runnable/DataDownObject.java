/*
 * Describes one data download job and derives its route hash, tour id and request URL from its
 * fields.
 */
package com.alnora.gzhgspb.runnable;

import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.utils.MD5Util;
import com.alnora.gzhgspb.service.NetWorkTools;

import java.util.List;

public class DataDownObject {
	public int id = 0;
	public int type = 0;
	public int datatype = 0;
	public DataDownloadRunnable.OnDownloadListener listener = null;
	public String name = "";
	public List<Integer> list;

	/**
	 * Hashes the id joined to the name by an underscore; id 12 and name A give the MD5 of 12_A.
	 */
	public String getRouteMd5() {
		String title = id + "_" + name;
		return MD5Util.getStringMd5(title);
	}

	public int getTourId() {
		return TourDataTool.getTourDataId(type, id);
	}

	/**
	 * Fills the URL pattern with id, type and datatype, in that order.
	 */
	public String getUrl() {
		return String.format(NetWorkTools.getDataUrl(), id, type, datatype);
	}
}

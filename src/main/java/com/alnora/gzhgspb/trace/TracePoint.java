/*
 * Holds one recorded position (timestamp, coordinates, accuracy, speed) with the TraceAction list
 * attached to it. It turns itself into a comma-separated save line, JSON for the map and HTML
 * views, and a marker icon path chosen from the mix of action types. Points sort by timestamp. The
 * two constructors without a mode argument read filter mode from the tour filter setting, and
 * adding an action clears it.
 */
package com.alnora.gzhgspb.trace;

import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.GenUtil;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * 行程节点 lat,lng,id,action
 * 
 */
public class TracePoint implements Serializable, Comparable<TracePoint> {

	private static final long serialVersionUID = 1531355478977540210L;
	private long timeStamp = 0;
	private double latitude = 0.0;
	private double longitude = 0.0;
	private int accuracy = 0;
	private double speed = 0;
	/**
	 * Throughout this class, type 0 is handled as an image, type 1 as audio, and any other value
	 * as a note.
	 */
	public ArrayList<TraceAction> actionList = new ArrayList<TraceAction>();
	private boolean isFilterMode = false;
	/**
	 * Both image coordinates stay at -1 until set.
	 */
	private float imageX = -1.f;
	private float imageY = -1.f;
	private static String TAG = "TracePoint";

	public TracePoint() {
		isFilterMode = GlobalParam.getTourFilterMarkerStatus(DefinitionAdv
				.getTourFilterPath());
	}

	public TracePoint(long timer, double lat, double lng, int ac, double speed) {
		this.timeStamp = timer;
		this.latitude = lat;
		this.longitude = lng;
		this.accuracy = ac;
		this.speed = speed;
		isFilterMode = GlobalParam.getTourFilterMarkerStatus(DefinitionAdv
				.getTourFilterPath());
	}

	/**
	 * Takes the filter mode directly instead of reading the tour filter setting.
	 */
	public TracePoint(long timer, double lat, double lng, boolean guideMode,
			int ac, double speed) {
		this.timeStamp = timer;
		this.latitude = lat;
		this.longitude = lng;
		this.isFilterMode = guideMode;
		this.accuracy = ac;
		this.speed = speed;
	}
	public boolean isImageAction()
	{
		boolean ret = false;
		for(int i = 0; i < actionList.size(); i++)
		{
			if(actionList.get(i).getType() == 0)
			{
				ret = true;
				break;
			}
		}
		return ret;
	}
	public String getPointSaveString() {
		// Field order is timestamp, latitude, longitude, filter flag, accuracy, speed, ending in
		// CRLF; for example 1000, 30.5, 120.1, filtered, 5, 0.0 gives
		// "1000,30.5,120.1,1,5,0.0\r\n".
		String tmp = ",";
		String filterStr = "0";
		if (IsFilterMode()) {
			filterStr = "1";
		}

		String contextInfo = getTimeStamp() + tmp + getLatitude() + tmp
				+ getLongitude() + tmp + filterStr + tmp + getAccuracy() + tmp
				+ getSpeed() + "\r\n";

		return contextInfo;
	}

	@Override
	public int compareTo(TracePoint o) {
		// Compares rather than subtracts, so a large difference between two long timestamps cannot
		// overflow an int result.
		long tmp = o.getTimeStamp();

		if (timeStamp < tmp) {

			return -1;
		} else if (timeStamp > tmp) {

			return 1;
		}

		return 0;

	}

	/**
	 * @return the timeStamp
	 */
	public long getTimeStamp() {
		return timeStamp;
	}

	/**
	 * @param timeStamp
	 *            the timeStamp to set
	 */
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * @return the latitude
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * @param latitude
	 *            the latitude to set
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * @return the longitude
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * @param longitude
	 *            the longitude to set
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public synchronized void AddTraceAction(TraceAction action) {
		// Any call clears filter mode, even when the action is already present, because duplicates
		// are detected by equals and not added.
		isFilterMode = false;
		if (!actionList.contains(action)) {
			actionList.add(action);
		}
	}

	// 拼接所有动作的json字符串
	public synchronized String getActionJsons() {
		// Joins the action JSON with no separators added, so each action's own output has to
		// supply any commas.
		String actionJson = "";
		int cout = actionList.size();
		for (int i = 0; i < cout; i++) {
			actionJson += actionList.get(i).getJsonData();
		}

		return actionJson;

	}

	// 生成Html中单个trackpoint信息
	public synchronized String getHtmlActionJsons() {
		StringBuffer actionJson = new StringBuffer();
		// Coordinates pass through GeoCoordinate.autoConvertCoord and are written as quoted
		// strings; commas go only between kept entries, so two images and one audio give
		// "action":[img1,img2].
		GeoCoordinate geoCoord = GeoCoordinate.autoConvertCoord(
				getLatitude(), getLongitude());
		actionJson
				.append("{\"id\":\"" + getTimeStamp() + "\",\"lat\":\""
						+ geoCoord.getLatitude() + "\",\"lng\":\""
						+ geoCoord.getLongitude() + "\",\"action\":[");
		int cout = actionList.size();
		int num = 0;
		for (int i = 0; i < cout; i++) {
			// 不把语音动作加入Html文件
			if (actionList.get(i).getType() != 1) {
				if(num > 0)
				{
					actionJson.append(",");
				}
				actionJson.append(actionList.get(i).getHtmlJsonData());
				num++;
			}
		}
		actionJson.append("]}");

		return actionJson.toString();

	}

	public long Getallactiontime()
	{
		// Returns the last action's timestamp minus the first's in list order, or 0 with no
		// actions; for example 1000 and 4000 give 3000.
		long actiontime=0;
		for(int i=0;i<actionList.size();i++)
		{

		}

		if (actionList.isEmpty()) {
			return actiontime;
		}
		long begintime=actionList.get(0).getTimeStamp();
		long endtime=actionList.get(actionList.size()-1).getTimeStamp();
		actiontime=endtime-begintime;
		return actiontime;

	}

	public  String getImageListJson(String md5) {
		String info = "";
		String tmp = "";

		// Lists only image actions whose file timestampe.jpg exists in the md5 folder, using a
		// relative "../yhy_footstep/<md5>/" path.
		for (int i = 0; i < actionList.size(); i++) {
			if (actionList.get(i).getType() == 0) {

				String path=DefinitionAdv.getFootfolder(md5) + actionList.get(i).getTimeStamp()+".jpg";
				File filetemp=new File(path);
				if(filetemp.exists()){
					tmp += (",{\"name\":\"../yhy_footstep/" + md5 + "/"
							+ actionList.get(i).getTimeStamp() + ".jpg" + "\"}");
				}
			}
		}

		// Drops the leading comma of the first entry; with no images tmp is empty, so "" is
		// returned.
		if (tmp.length() > 8) {
			info = tmp.substring(1);
		}

		return info;

	}

	/**
	 * 轨迹点对应的Json
	 */
	public synchronized String getJsonData() {
		// Unlike the HTML version, raw latitude and longitude are written as numbers.
		GenUtil.print(TAG, DateUtil.timerFormatter.format(new Date(timeStamp)));

		String info = "{\"lat\":" + latitude + ",\"lng\":" + longitude
				+ ",\"id\":" + timeStamp + ", \"action\":[";

		String actionJson = "";
		int cout = actionList.size();
		for (int i = 0; i < cout; i++) {
			actionJson += actionList.get(i).getJsonData();
		}
		// The first character is dropped, so each action's JSON is expected to begin with a comma;
		// with too little action text the array is left empty.
		if (actionJson.length() > 2) {
			info += (actionJson.substring(1) + "]}");
		} else {
			info += "]}";
		}

		return info;

	}

	public synchronized TraceAction getTraceAction(int index) {

		// Out-of-range indexes, negatives included, return null instead of throwing.
		if (index >= 0 && index < actionList.size()) {

			return actionList.get(index);
		} else {

			return null;
		}

	}

	public int getsize() {

		return actionList.size();
	}

	public boolean IsFilterMode() {
		return isFilterMode;
	}

	public void setFilterMode(boolean isGuideMode) {
		this.isFilterMode = isGuideMode;
	}

	public String getPointIcon() {
		String imgPath = "";
		int noteNum = 0;
		int imgNum = 0;
		int audioNum = 0;

		// Counts images, audio and notes to pick an icon category.
		for (int i = 0; i < actionList.size(); i++) {
			int type = actionList.get(i).getType();
			if (type == 0) {
				imgNum++;
			} else if(type == 1) {
				audioNum++;
			} else {
				noteNum++;
			}
		}
		// The count suffix is the action total up to 9 and "10" above that.
		String tName = "10";
		if (actionList.size() <= 9) {
			tName = actionList.size() + "";
		}

		// A single-kind point gets the photo, audio or note icon; mixed points and points with no
		// actions get "other". Three images give trace_photo_3, twelve mixed actions give
		// trace_other_10, and none gives trace_other_0.
		if (imgNum > 0 && audioNum < 1 && noteNum < 1) {
			imgPath = "poi" + File.separator + "trace_photo_" + tName;
		} else if (imgNum < 1 && audioNum > 0 && noteNum < 1) {
			imgPath = "poi" + File.separator + "trace_audio_" + tName;
		} else if (imgNum < 1 && audioNum < 1 && noteNum > 0) {
			imgPath = "poi" + File.separator + "trace_note_" + tName;
		} else {
			imgPath = "poi" + File.separator + "trace_other_" + tName;
		}

		imgPath = DefinitionAdv.getPoiImagePath(File.separator + imgPath);
		return imgPath;
	}

	public int getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}
	public float getImageX() {
		return imageX;
	}
	public void setImageX(float imageX) {
		this.imageX = imageX;
	}
	public float getImageY() {
		return imageY;
	}
	public void setImageY(float imageY) {
		this.imageY = imageY;
	}

}

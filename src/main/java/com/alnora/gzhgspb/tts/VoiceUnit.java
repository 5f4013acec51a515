package com.alnora.gzhgspb.tts;

import java.io.File;

/**
 * 连播列表中的一段语音
 * type 0：用系统播放器播放文件中 startTime 到 endTime 的一段（-1 表示从头/到尾）
 * type 1：用 RingPlayer 播放整个文件（景点正文语音）
 */
public class VoiceUnit {
	private String path = "";// 本地语音文件路径
	private String pathUrl = "";// 本地文件不存在时的下载地址
	private int type = 0;
	private int startTime = -1;// 毫秒
	private int endTime = -1;// 毫秒

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPathUrl() {
		return pathUrl;
	}

	public void setPathUrl(String pathUrl) {
		this.pathUrl = pathUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	/**
	 * 语音文件名
	 */
	public String getName() {
		return new File(path).getName();
	}

	/**
	 * 播放时长（毫秒），未设置结束时间时为 -1
	 */
	public int getDuration() {
		if (endTime < 0) {
			return -1;
		}
		return endTime - Math.max(startTime, 0);
	}
}

/*
 * Carries the result of a voice request, either a text body or a list of VoiceUnit entries,
 * together with an optional ITourData, a url and a save path. The isTrueVoice flag follows
 * whichever mutator ran last rather than what the object actually contains. For example, building
 * it from a list and then calling setTextBody leaves the list filled but makes isTrueVoice false.
 * Callers therefore have to set the kind of content they want last.
 */
package com.alnora.gzhgspb.tts;

import com.alnora.gzhgspb.data.ITourData;

import java.util.ArrayList;
import java.util.List;

/**
 * 返回数据
 * 
 * 
 */
public class VoiceDataReturn {
	/**
	 * Initially true even though the list is empty.
	 */
	private boolean isTrueVoice = true;// true：返回数据是虚拟人数据，false：返回数据是字符数据
	private String TextBody = "";// 字符数据
	private List<VoiceUnit> voiceList = new ArrayList<VoiceUnit>();// 虚拟人数据
	private ITourData itData = null;
	private String url = "";

	private String savePath = "";

	/**
	 * 默认构造函数
	 */
	public VoiceDataReturn() {

	}

	/**
	 * 返回数据设置为TextBody
	 * 
	 * @param t
	 *            String,设置的数据
	 */
	public VoiceDataReturn(String t) {
		setTextBody(t);
	}

	/**
	 * 返回数据设置为vArray
	 * 
	 * @param vArray
	 *            虚拟人数据
	 */
	public VoiceDataReturn(List<VoiceUnit> vArray) {
		addTrueVoiceAll(vArray);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getSavePath() {
		return savePath;
	}

	/**
	 * 返回数据设置为TextBody
	 * 
	 * @param t
	 *            String,设置的数据
	 */
	public void setTextBody(String t) {
		TextBody = t;
		// Does not clear voiceList; only the flag changes.
		isTrueVoice = false;
	}

	/**
	 * 获得返回的数据
	 * 
	 * @return 文字数据，空则无此项数据
	 */
	public String getTextBody() {
		return TextBody;
	}

	/**
	 * 添加虚拟人数据到List中
	 * 
	 * @param vu
	 *            需要添加的VoiceUnit
	 */
	public void addTrueVoice(VoiceUnit vu) {
		voiceList.add(vu);
		isTrueVoice = true;
	}

	/**
	 * 添加所有虚拟人数据到List中
	 * 
	 * @param vArray
	 *            需要添加的VoiceUnit数组
	 */
	public void addTrueVoiceAll(List<VoiceUnit> vArray) {
		voiceList.addAll(vArray);
		isTrueVoice = true;
	}

	/**
	 * 获得内部的所有虚拟人
	 * 
	 * @return 虚拟人数据的List
	 */
	public List<VoiceUnit> getTrueVoiceAll() {
		// Returns the internal list itself, so changes made by the caller show up in this object.
		return voiceList;
	}

	public void setITourData(ITourData tdata) {
		itData = tdata;
	}

	public ITourData getITourData() {
		return itData;
	}

	/**
	 * 清理内部API实现的虚拟人数据
	 */
	public void clearTrueVoiceAll() {
		voiceList.clear();
		// Sets the flag to true even though the list is now empty, so isTrueVoice does not mean
		// that voice data exists.
		isTrueVoice = true;
	}

	/**
	 * 检查是否存在虚拟人数据
	 * 
	 * @return 是则true，否则false
	 */
	public boolean isTrueVoice() {
		return isTrueVoice;
	}

	/**
	 * 是否读景区详情
	 * 
	 * @return boolean
	 */
	public boolean readDetail() {

		// Stops at the first unit whose type is 1; an empty list gives false.
		boolean tag = false;
		for (int i = 0; i < voiceList.size(); i++) {
			if (voiceList.get(i).getType() == 1) {
				tag = true;
				break;
			}
		}
		return tag;
	}
}

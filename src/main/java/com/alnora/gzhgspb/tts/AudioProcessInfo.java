/*
 * Plain holder for one playback progress report, built by AudioPlayBase for each listener it
 * notifies.
 */
package com.alnora.gzhgspb.tts;

public class AudioProcessInfo {
	
	public int process = 0;//进度，用于更新进度条
	public int currentTime = 0;//当前时间
	public int duration = 0;//总时长
	
	public AudioProcessInfo(int process,int currentTime,int duration) {
		super();
		this.process = process;
		this.currentTime = currentTime;
		this.duration = duration;
		
	}

}

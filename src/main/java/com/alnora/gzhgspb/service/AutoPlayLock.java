package com.alnora.gzhgspb.service;

import android.util.Log;

/**
 * 自动导游播放状态锁
 * 0 空闲，1 正在播放，2 暂停，3 音频开始播放，4 准备播放（定时器延时中）
 */
public class AutoPlayLock {
	private int state = 0;

	public synchronized int getState() {
		return state;
	}

	public synchronized void setState(int state, String fromTag) {
		this.state = state;
		Log.e("AutoPlayLock", "source=" + fromTag + "  state=" + state);
	}
}

/*
 * Shared playback state and event fan-out for audio narration. Player events arrive through the
 * on...Event methods, which forward them to each non-null registered listener. Start and stop also
 * move the play status and the global play lock. A stop schedules a 2-second delayed reset, which
 * a later start or clearDelayedTask cancels by changing lastDelayedTimer. Static fields remember
 * the last played object so getLastPlayTourData can resolve it to tour data.
 */
package com.alnora.gzhgspb.tts;

import android.os.Handler;
import android.util.Log;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.data.ComplexObject;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.map.popupwindow.GuiderSpotListPopupWindowNewBCImage;
import com.alnora.gzhgspb.service.GlobalParam;

import java.util.ArrayList;
import java.util.List;

public class AudioPlayBase {
	/* TTS语音播放状态,用于控制小喇叭图标*/
	
	/* 空闲状态, 一般为没有播放语音*/
	public static final int IDLE_STATE = 0;
	/* 正在播放语音*/
	public static final int PLAYING_STATE = 1;
	/* 语音暂停状态*/
	public static final int PLAYING_PAUSED_STATE = 2;
	/* 语音停止状态*/
	public static final int PLAYING_STOP_STATE = 3;
	
	
	public static final int PLAY_MODE_MANUAL = 0;
	public static final int PLAY_MODE_AUTO = 1;
	public static final int PLAY_MODE_OTHER = 2;
	
	/**
	 * addListener keeps this list free of duplicates, and the event methods walk it by index.
	 */
	private List<NewTtsStateChangedListener> listenList = new ArrayList<NewTtsStateChangedListener>();
	private int mState = IDLE_STATE;//为了安全使用getPlayStatus() setPlayStatus()
	protected int playMode = PLAY_MODE_MANUAL;//为了安全使用getPlayMode()    setPlayMode()
	/**
	 * Static, so shared by all instances; setLastComplexObject writes both this and
	 * lastComplexObject.
	 */
	private static Object lastPlayObject = null;
	private static ComplexObject lastComplexObject = null;
	/**
	 * Identifies the latest pending delayed reset. Only the Runnable whose captured time still
	 * equals it takes effect.
	 */
	protected long lastDelayedTimer = 0;
	protected int audio_duration = 0; 
	/**
	 * Created with the no-argument Handler constructor, so it binds to the constructing thread's
	 * Looper, and delayed resets run there.
	 */
	final Handler mHandler = new Handler();
	
	public interface NewTtsStateChangedListener {
		public void onSpeakProgress(AudioProcessInfo processInfo);
		public void onSpeakStart(int playMode);
		public void onSpeakStop();
		public void onSpeakPause();
		public void onSpeakResumed();
		public void onSpeakError();
	}

	/**
	 * No-op in this class, so clearManualPlay has no effect unless a subclass overrides it.
	 */
	public void stopPlay() {
		
	}
		
	/**
	 * Each listener receives its own new AudioProcessInfo holding the same three values.
	 */
	public synchronized void onSpeakProgressEvent(int progress,int currentTime,int duration) {
		for(int i = 0; i < listenList.size(); i++) {
			NewTtsStateChangedListener ls = listenList.get(i);
			if(ls != null) {
				ls.onSpeakProgress(new AudioProcessInfo(progress,currentTime,duration));
			}
		}
	}
	
	public synchronized void onSpeakStartEvent() {
		// Moving lastDelayedTimer first turns any pending reset from an earlier stop into a no-op,
		// so that reset cannot idle the lock during this playback.
		clearDelayedTask();
		setPlayStatus(PLAYING_STATE,"onSpeakStartEvent");	
		GlobalParam.playLock.setState(3, "AudioPlayBase onSpeakStartEvent()");//正在播放音频时
		for(int i = 0; i < listenList.size(); i++) {
			NewTtsStateChangedListener ls = listenList.get(i);
			if(ls != null) {
				ls.onSpeakStart(playMode);
			}
		}
	}
	
	public synchronized void onSpeakStopEvent() {
		for(int i = 0; i < listenList.size(); i++) {
			NewTtsStateChangedListener ls = listenList.get(i);
			if(ls != null) {
				ls.onSpeakStop();
			}
		}
		// Listeners hear about the stop before the status changes to stopped and the delayed reset
		// is scheduled.
		delayedPlay();
	}
	
	/**
	 * Pause changes no status or lock state; it only notifies listeners.
	 */
	public void onSpeakPauseEvent() {
		for(int i = 0; i < listenList.size(); i++) {
			NewTtsStateChangedListener ls = listenList.get(i);
			if(ls != null) {
				ls.onSpeakPause();
			}
		}
	}
	
	public synchronized void onSpeakErrorEvent() {
		for(int i = 0; i < listenList.size(); i++) {
			NewTtsStateChangedListener ls = listenList.get(i);
			if(ls != null) {
				ls.onSpeakError();
			}
		}
	}
	
	public synchronized void onSpeakResumedEvent() {
		for(int i = 0; i < listenList.size(); i++) {
			NewTtsStateChangedListener ls = listenList.get(i);
			if(ls != null) {
				ls.onSpeakResumed();
			}
		}
	}
	
	/*
 	 * 播放结束后延时处理,重置为初始化状态
 	 * */
	public synchronized void delayedPlay(){
		setPlayStatus(PLAYING_STOP_STATE,"delayedPlay");
		GlobalParam.playLock.setState(4, "AudioPlayBase delayedPlay()");//准备播放下一个旁白,定时器延时中
		// Example: a stop at time T records T. If a start runs at T+500, it sets lastDelayedTimer
		// to T+500, so at T+2000 delayedRef(T) sees a mismatch and does nothing.
		lastDelayedTimer = System.currentTimeMillis();
		final long timer = lastDelayedTimer;
		mHandler.postDelayed(new Runnable(){//2秒后处理
            @Override
            public void run() {
                delayedRef(timer);
            }
        }, 2000);
    }
	
	
	public synchronized void delayedRef(long timer){
		MyApp.saveLog(" delayedRef() called timer="+timer,"autoTourControl.log");
		MyApp.saveLog(" delayedRef() called lastDelayedTimer="+lastDelayedTimer,"autoTourControl.log");
		// Only the most recent delayedPlay reaches this branch. It keeps the status stopped and
		// sets the lock to idle.
		if(lastDelayedTimer == timer){
			setPlayStatus(PLAYING_STOP_STATE,"delayedRef");
			GlobalParam.playLock.setState(0, "AudioPlayBase clearDelayedTask()");//没有播放音频,待机状态
			MyApp.saveLog(" delayedRef() playLock 设置为0","autoTourControl.log");
		}
	}
	public void clearDelayedTask(){
		setLastDelayTimer(System.currentTimeMillis());
	}
	public void setLastDelayTimer(long timer){
		MyApp.saveLog(" setLastDelayTimer() called timer="+timer,"autoTourControl.log");
		lastDelayedTimer = timer;
	}
	
	public void clearManualPlay() {
		// Stops only while playing; a paused or idle state is left alone.
		if(getPlayStatus() == PLAYING_STATE) {
			stopPlay();
		}
	}
	
	
	public synchronized void addListener(NewTtsStateChangedListener listen) {
		// contains uses equals, so registering the same listener twice has no effect.
		if(!listenList.contains(listen))
			listenList.add(listen);
	}
	
	public synchronized void removeListener(NewTtsStateChangedListener listen) {
		if(listenList.contains(listen))
			listenList.remove(listen);
	}
	
	public void clearAllListener() {
		if(listenList != null) {
			listenList.clear();
		}
	}
	
	public void clearAllListenerNewModuleSpotViewHolderB() {
	}
	public void clearMyViewHolder() {
		if(listenList != null) {
			for(int i = listenList.size()-1;i >= 0;i--){
				// Walks backwards so that removing by index does not skip the following element.
				if(listenList.get(i) instanceof GuiderSpotListPopupWindowNewBCImage.NearbySpotAdapter.MyViewHolder){
    				listenList.remove(i);
    			}
    		}
		}
	}
	/**
	 * Always false in this class.
	 */
	public boolean isResumd() {
		return false;
	}
	
	public synchronized int getPlayStatus() {
		return mState;
	}
	
	public synchronized void setPlayStatus(int state,String source) {
		mState = state;
		Log.e("CheckLog","source="+source+"  status="+mState);
	
	}
	public synchronized int getPlayMode() {
		return playMode;
	}
	
	public synchronized void setPlayMode(int mode,String source) {
		playMode = mode;
		
	}

	public synchronized static void setLastPlayObject(Object obj) {
		lastPlayObject = obj;
	}
	
	public synchronized static Object getLastPlayObject() {
		return lastPlayObject;
	}
	
	public synchronized static ComplexObject getLastComplexObject() {
		return lastComplexObject;
	}
	
	public synchronized static void setLastComplexObject(ComplexObject co) {
		lastComplexObject = co;
		// The complex object also becomes the last play object, so getLastPlayTourData can see it.
		setLastPlayObject(lastComplexObject);
	}
	
	

	/**
	 * An ITourData is returned as is, and a ComplexObject is resolved by its tour id in
	 * TourDataTool.allSpotCacheList. Nothing recorded, or any other type, gives null.
	 */
	public static ITourData getLastPlayTourData() {
		ITourData td = null;
		Object lastPlayObj = getLastPlayObject();
		if(lastPlayObj != null) {
			if(lastPlayObj instanceof ITourData) {
				td = (ITourData)lastPlayObj;
			} else if(lastPlayObj instanceof ComplexObject) {
				ComplexObject co = (ComplexObject)lastPlayObj;
				if(co != null) {
					td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,co.getTourId());
				}
			}
		}
		return td;
	}
	
}

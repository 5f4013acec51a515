/*
 * Plays the narration for a tour item. It is a lazily created singleton that picks between
 * recorded audio, handed to the RingPlayer or MyApp's collection player, and synthesized speech
 * from the iFlytek SpeechSynthesizer in "local" or "cloud" engine mode. A request usually goes
 * chooseStartPlay → startTrueVoicePlay, which uses local audio, fetches voice data with
 * AudioPlayAsyncTask, or falls back to text. Text goes through
 * startXFofflinePlay/startXFonlinePlay or callSpeak, which set the engine parameters and then call
 * startSpeak. That starts TtsSound, and its onTtsSoundPlayStop callback hands the stored playText
 * to the synthesizer. Synthesizer callbacks drive setPercent's timing estimate and the stop and
 * error paths, and these notify the registered listeners. The current item (mTourData), playText,
 * the static engine type and the GlobalParam.playLock states (0 idle, 1 playing, 2 paused, 4
 * starting) are shared by all these paths.
 */
package com.alnora.gzhgspb.tts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alnora.gzhgspb.ApkXFInstaller;
import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.PreferencesUtils;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.ComplexObject;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.SceneObject;
import com.alnora.gzhgspb.data.SubObject;
import com.alnora.gzhgspb.data.TourDataBase;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.floatwindow.FenceTool;
import com.alnora.gzhgspb.happytour.utils.AudioUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.OtherAppUtil;
import com.alnora.gzhgspb.happytour.utils.OtherUtil;
import com.alnora.gzhgspb.happytour.utils.RingPlayer;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;
import com.alnora.gzhgspb.util.GuideManager;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 实现跟用户交互的接口 
 */
public class TtsService extends AudioPlayBase  implements TtsSound.OnTtsSoundChangedListener{

	public  static final String TrueVoicePlay="TrueVoicePlay";
	public  static final String TTSErrorAction="TTSErrorAction";
	/**
	 * Broadcast by speakPlayError after a synthesis failure.
	 */
	public  static final String TTSErrorQuitAction="TTSErrorQuitAction";
		
	private static TtsService instance;
	/**
	 * Holds only "local" or "cloud". It is static, so every path that sets it affects the next
	 * setParam call.
	 */
	private static String mEngineType = "local";
	
	/**
	 * Set to false by speakPlayError.
	 */
	public static boolean ttsStatus=true;
	/**
	 * Logged and reset to 0 by speakPlayError.
	 */
	static int errorNum=0;
	
	/**
	 * Holds the class lock so only one instance is built. changePlayMode runs before mTtsSound
	 * exists, but it only reaches stopSpeak when getState() is 1, and the status was just set to
	 * 0.
	 */
	public static TtsService getInstance() {
		synchronized (TtsService.class) {

			if (TtsService.instance == null) {
				TtsService.instance = new TtsService();
				instance.setPlayStatus(0,"getInstance");
				instance.mTourData = null;
				instance.startPlayTimer = 0;
				instance.setLastDelayTimer(System.currentTimeMillis());//當前時間
				instance.initPlayTimer();
				instance.changePlayMode();
				instance.mTtsSound = new TtsSound(instance);
			}

 

		}

		return TtsService.instance;
	}
 

	
	
	/**
	 * 私有化构造函数外部不能直接创建实例
	 */
	private TtsService() {
		 
	}

	/**
	 * 
	 * 语音合成对象是否已初始化
	 * 
	 * @return
	 */
	synchronized public boolean speechIsInit() {

		if (mSpeechSynthesizer == null) {
			return false;
		} else {

			return true;
		}

	}
	/**
	 * 
	 * 获取语音合成对象,当语音合成对象没有被初始化时，首先初始化
	 * 
	 * @return
	 */
	synchronized public SpeechSynthesizer getSpeechSynthesizer() {

		// Created lazily with the application context. The synthesizer object is returned at once,
		// while its init result arrives later through mTtsInitListener.
		if (mSpeechSynthesizer == null)
			init();
		return mSpeechSynthesizer;

	}

	/**
	 * 
	 * 
	 * APP重启后调用
	 */
	public void appRestartConfig() {
		// Resets both the synthesizer side and the RingPlayer to status 0, then frees the
		// auto-play lock (0). The log line records the lock state before the reset.
		setPlayStatus(0,"appRestartConfig");
		RingPlayer.getShareRingPlayer().setPlayStatus(0,"appRestartConfig");
		/**
		 * 自动播放锁
		 */
		
		
		MyApp.saveLog(MyApp.getTimeShort()+"  appRestartConfig  AutoPlayLock.IDLE_STATE"+GlobalParam.playLock.getState(), "Logzzy1.txt");
		GlobalParam.playLock.setState(0, "TTSService appRestartConfig()");
	}
	/**
	 * 如果在合成当中发生切换就要停止
	 */
	public void changePlayMode(){
		// State 1 is the playing status set by startSpeakDirect and onSpeakStartEventSelf.
		if (getState() == 1) {
			stopSpeak();
		}
	}
	
	/**
	 * 初始化文本转语音引擎
	 */
	public void init(){
		// Does nothing when a synthesizer already exists, so repeated calls are cheap.
		if (mSpeechSynthesizer == null)
			mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(MyApp.getInstance().getApplicationContext(),mTtsInitListener);
	}
	
	public void init(Context context) {

		// Unlike init(), this one uses the caller's context. With a null context the synthesizer
		// stays null. Creation exceptions are logged and swallowed.
		if (mSpeechSynthesizer == null) {

			if (context != null) {
				try {
					mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(
							context, mTtsInitListener);
				} catch (Exception e) {
					e.printStackTrace();
					MyApp.appendLogContext("TTS初始化错误：" + e.getMessage());
				}
			}

		}

	}
	/**
	 * 销毁语音合成对象返回到初步创建的状态
	 */
	public void SpeechDestroy() {
		if (mSpeechSynthesizer != null) {
			// 停止合成
			mSpeechSynthesizer.stopSpeaking();
			// 退出时释放连接
			mSpeechSynthesizer.destroy();

			// Clearing the field makes the next getSpeechSynthesizer call build a fresh
			// synthesizer.
			mSpeechSynthesizer = null;
		}

	}

	/**
	 * A SubObject is never returned as is: it is looked up again by tour id on each call, so the
	 * result is whatever TourDataTool finds for that id.
	 */
	public ITourData getTourData() {
		ITourData data;
		if (mTourData == null) {
			MyApp.saveLog("getTourData getTourData() mTourData is null", "logtts.txt");
			data = null;
		} else if (mTourData instanceof SubObject) {
			MyApp.saveLog("getTourData mTourData instanceof SubObject called", "logtts.txt");
			data = TourDataTool.getCompleteTourDataForId(mTourData.getTourId());
		} else {
			data = mTourData;
		}
		return data;
	}

	/**
	 * A SubObject is replaced by its complete record when the id lookup succeeds, otherwise it is
	 * kept. The stored value also becomes the last-play object that getObjectIsPlay compares
	 * against.
	 */
	public void setTourData(ITourData it) {
		MyApp.saveLog("setTourData called", "logtts.txt");
		if (it != null) {
			if (it instanceof SubObject) {
				ITourData itData = TourDataTool.getCompleteTourDataForId(it.getTourId());
				if (itData != null) {
					mTourData = itData;
				} else {
					mTourData = it;
				}
			} else {
				MyApp.saveLog("setTourData mTourData being set it=" + it.getTourName(), "logtts.txt");
				mTourData = it;
			}
		} else {
			mTourData = it;
		}
		setLastPlayObject(mTourData);
	}
 
	/**
	 * 初始化监听器
	 */
	public InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			MyApp.saveLog("mTtsInitListener 初始化："+code+" bInitReady="+bInitReady, "logtts.txt");
			// Code 0 means success. bInitReady is set to true only on the nonzero branch.
			if (code != 0) {
				Log.e("test", "mTtsInitListener 初始化错误：" + code);
				bInitReady = true;
				MyApp.saveLog("mTtsInitListener 初始化：bInitReady ="+bInitReady, "logtts.txt");
			}
		}
	};

	/**
	 * 合成回调监听。
	 */
	public SynthesizerListener mTtsListener = new SynthesizerListener() {
		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {
		}
		 
		// Runs on both success and failure. Notifications are cleared and UI updates stop first. A
		// null error ends normally through the stop event, and anything else goes to
		// speakPlayError.
		@Override
		public void onCompleted(SpeechError error) {
			
			MyApp.getInstance().clearAllNotify();
			MyApp.getInstance().mStopUiUpdate = true;
			if (error==null) {
				MyApp.saveLog(MyApp.getTimeShort()+" onCompleted ", "2015-10-19.log");
				onSpeakStopEventSelf("onCompleted");
			} else {
				MyApp.saveLog(MyApp.getTimeShort()+" onCompleted error "+error.getErrorCode(), "2015-10-19.log");
				speakPlayError();
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2,Bundle obj) {
			// 收到该事件时重新创建合成对象
			if (eventType == 21001) {
				// The field is nulled first because init() skips creation while a synthesizer
				// exists.
				mSpeechSynthesizer = null;
				init();
			}
		}

		@Override
		public void onSpeakBegin() {
			// The start timestamp is what setPercent subtracts from the current time to get
			// elapsed milliseconds, so it must be reset along with the timers here.
			setStartTime(System.currentTimeMillis());
			initPlayTimer();
			onSpeakStartEventSelf();
		}

		@Override
		public void onSpeakPaused() {

		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
			// 播放进度
			setPercent(percent);
		}

		@Override
		public void onSpeakResumed() {
			
		}
	};

 

	
private boolean bInitReady = false;// 初始已经准备
	
	/**
	 * Always read through getSpeechSynthesizer(), which creates it on demand.
	 */
	private SpeechSynthesizer mSpeechSynthesizer = null;
	//本地合成
	private TtsSound mTtsSound = null;

	public int getCurrentPlayType() {
		return currentPlayType;
	}

	public void setCurrentPlayType(int currentPlayType) {
		this.currentPlayType = currentPlayType;
	}

	/**
	 * 1 is local synthesis, 3 is cloud synthesis and 2 is recorded audio, matching the
	 * setCurrentPlayType calls in this class.
	 */
	private int currentPlayType = 3;

	
	/*
	判断是否是合成音
	 */
	public boolean IsTTSMode(){
		// Reads the type through MyApp's service rather than this. Only type 2 (recorded audio)
		// counts as not TTS.
		if(MyApp.getInstance().getTtsService().getCurrentPlayType() == 2){
			return false;
		}else {
			return true;
		}
	}
	
	 /**
	  * Parses the installed iFlytek service's "tts" parameter as JSON and returns the "accent" of
	  * the first entry whose "selected" is "1". For example, ret 0 with tts [{selected "0", accent
	  * "a"}, {selected "1", accent "mandarin"}] returns "mandarin". It returns "" when the utility
	  * is absent, ret is nonzero, nothing is selected, or parsing fails. A missing array or a
	  * parse failure also opens the engine settings.
	  */
	 public static String getOffLineTTSLanguageName(){
		 
		 if (SpeechUtility.getUtility() == null) {
				return "";
			}
		 
		final String resource = SpeechUtility.getUtility().getParameter("tts");
				Log.e("yuji","checkLocalResourceTTS resource="+resource );
				try {
					JSONObject result = new JSONObject(resource);
					int ret = result.getInt("ret");
					switch (ret) {
					case 0:
						JSONObject data = result.getJSONObject("result");
						JSONArray asrArray = data.optJSONArray("tts");
						String select = null;
						String newTtsLanguage="";

						if (asrArray != null) {
							
							Log.e("yuji","checkLocalResourceTTS resource=  asrArray.length() "+asrArray.length() );
				 
							for (int i = 0; i < asrArray.length(); i++) {
								// A missing or non-string "selected" throws, so the catch opens
								// the settings and "" is returned.
								select = (String) asrArray.getJSONObject(i).get("selected");
								
								Log.e("yuji","checkLocalResourceTTS resource= "+i+" select="+select );
								
								newTtsLanguage = (String) asrArray.getJSONObject(i).get("accent");
								// 判断选中的是什么语言
								if (select.equals("1")) {
									return newTtsLanguage;
								}
								

							}  
						} else {
							SpeechUtility.getUtility().openEngineSettings("asr");
						}
					}
				} catch (Exception e1) {

					SpeechUtility.getUtility().openEngineSettings("asr");
				}
				return "";
	}
	
	/**
	 * Forces local synthesis: empty voice name, lock 4, type 1. setParam may still turn this into
	 * cloud mode if the service is not installed.
	 */
	private void setOfflinePlay(){
		MyApp.saveLog("setOfflinePlay() called", "logtts.txt");
		getSpeechSynthesizer().setParameter("voice_name", "");
		GlobalParam.playLock.setState(4, "TTSService setOfflinePlay()");
		mEngineType = "local";
 		setCurrentPlayType(1);				
		setParam();
	}
	
	private void setOnlinePlay(String strText){
		MyApp.saveLog("setOnlinePlay() called", "logtts.txt");
 		// With no network nothing changes, so the engine keeps its previous parameters.
 		if(MyApp.getInstance().getNetworkStatus()){
			mEngineType = "cloud";
	 		setCurrentPlayType(3);				
			setParam();	
			// setParam has already set the Chinese voice. This overrides it with the English voice
			// when the text is not Chinese.
			if(!strText.trim().equals("")){
				if(OtherUtil.isChinese2(strText)){
					 getSpeechSynthesizer().setParameter("voice_name",voicer);
					 MyApp.saveLog("TTS startSpeak 发音人设为 "+voicer, "logtts.txt");
				 }else
					{
						getSpeechSynthesizer().setParameter("voice_name", enVoicer);
						MyApp.saveLog("TTS startSpeak 发音人设为 "+enVoicer, "logtts.txt");
					}
			}		
		}
	}
	
	/**
	 * tts参数设置，根据文本语言和是否安装离线语音包选择离线或在线合成
	 * @param strText
	 * @return
	 */
	private boolean setTtsPara(String strText){
		 		
			// Returns false only for empty text. Offline synthesis is used when the text language
			// matches the installed offline voice: Chinese text with a "mandarin" accent, or
			// non-Chinese text with any other accent. Every other case goes online. For example,
			// English text with the accent "mandarin" goes online.
			MyApp.saveLog("audioPlayAsyncTask ServerConnectionReturn  text strText="+strText, "logtts.txt");
			
			if(strText.equals("")){
				return false;
			}else{
				
				boolean isChinese=OtherUtil.isChinese2(strText);
				
				String strLanguage=getOffLineTTSLanguageName();
				MyApp.saveLog("setTtsPara ------------->  strLanguage="+strLanguage, "logtts.txt");
				MyApp.saveLog("setTtsPara ------------->  isChinese="+isChinese, "logtts.txt");
				
					if (SpeechUtility.getUtility()!= null&&SpeechUtility.getUtility().checkServiceInstalled()){
						MyApp.saveLog("setTtsPara -------------> 检查到迅飞已安装 strLanguage="+strLanguage, "logtts.txt");
						if(isChinese&&strLanguage.equalsIgnoreCase("mandarin")){
							setOfflinePlay();
						}else if(!isChinese&&!strLanguage.equalsIgnoreCase("mandarin")){
							setOfflinePlay();																	
						}else{
							setOnlinePlay(strText);
						}						 
					}else{
						MyApp.saveLog("============> 检查到迅飞没有安装", "logtts.txt");					 					
						setOnlinePlay(strText);
					} 
				
					return true;
			}
			
		
	}
	
	/**
	 * Only auto mode (1) is checked. It passes only when the app-wide auto-play flag is on, and
	 * every other mode passes.
	 */
	public static boolean autoModeMatch(int playModeIn){
		boolean bRet=true;
		if(playModeIn==1){
			boolean isAutoPlay=GlobalParam.getAppAutoPlay();
			
			MyApp.saveLog("检查是否  playmode 和 自动播报 标记吻合  isAutoPlay="+isAutoPlay+" playModeIn="+playModeIn, "autoTourControl.log");
			
			if(!isAutoPlay){
				MyApp.saveLog("标记不吻合 退出  chooseStartPlay"+isAutoPlay+" playModeIn="+playModeIn, "autoTourControl.log");
				bRet=false;
			}
		}
		return bRet;
	}
	
	 
	/**
	 * Same engine setup as setOfflinePlay, then speaks td's text. A null td does nothing.
	 */
	public void startXFofflinePlay(ITourData td){
		if(td!=null){
			getSpeechSynthesizer().setParameter("voice_name", "");
			GlobalParam.playLock.setState(4, "TTSService startXFofflinePlay()");
			mEngineType = "local";
			setCurrentPlayType(1);
			setParam();
			startSpeak(td);
		}		
	}
	
	public void startXFonlinePlay(ITourData td){
		MyApp.saveLog("startXFonlinePlay 开始", "logtts.txt");
 		// Without a network there is no way to speak, so the lock is freed and the stop event
 		// fires instead.
 		if(MyApp.getInstance().getNetworkStatus()){
 			GlobalParam.playLock.setState(4, "TTSService startXFonlinePlay()");
			mEngineType = "cloud";
	 		setCurrentPlayType(3);		
	 		MyApp.saveLog("startXFonlinePlay 开始 1", "logtts.txt");
			setParam();
			String strTextBody = getSpeakText(td);			
						
			MyApp.saveLog("startXFonlinePlay td.getTourName()="+td.getTourName(), "logtts.txt");
			MyApp.saveLog("startXFonlinePlay strTextBody="+strTextBody, "logtts.txt");
			
			if(!strTextBody.trim().equals("")){
				if(OtherUtil.isChinese2(strTextBody)){
					 getSpeechSynthesizer().setParameter("voice_name",voicer);
					 MyApp.saveLog("TTS startSpeak 发音人设为 "+voicer, "logtts.txt");
				 }else
					{
						getSpeechSynthesizer().setParameter("voice_name", enVoicer);
						MyApp.saveLog("TTS startSpeak 发音人设为 "+enVoicer, "logtts.txt");
					}
			}		
			// startSpeak(td) builds the text again with getSpeakText and applies its own
			// minimum-length check.
			startSpeak(td);	
		}else{
			MyApp.saveLog("startXFonlinePlay 开始 2", "logtts.txt");
 			GlobalParam.playLock.setState(0, "TTSService startXFonlinePlay 2()");
			onSpeakStopEventSelf("startXFonlinePlay");
		}		
		
	}
	
	 
	
	/**
	 * A negative percentage means "continue": when the RingPlayer's current path equals td's audio
	 * path, playback resumes instead of restarting. Otherwise the item is stored and voice data is
	 * requested from TourGuider.getSpotSpeak.
	 */
	public void startTrueVoicePlay(ITourData td,float percentage){
		//如果当前正在播放类型就不在播放
		RingPlayer player=RingPlayer.getShareRingPlayer();
		String  strPlayPath=player.currentPlayPath;
		String strAudioPath=td!=null?td.getAudioPath():null;

		if(td!=null&&percentage<0&&strPlayPath.equals(strAudioPath)){
			MyApp.saveLog("----> startTrueVoicePlay strPlayPath="+player.currentPlayPath, "playwindow.txt");
			MyApp.saveLog("startTrueVoicePlay strAudioPath="+td.getAudioPath(), "playwindow.txt");
			MyApp.saveLog("startTrueVoicePlay called td.getAudioUrl()="+td.getAudioUrl(), "playwindow.txt");
			player.continuePlayback();
		}else {
			MyApp.saveLog("startTrueVoicePlay called", "playwindow.txt");
			if(td!=null){
				MyApp.saveLog("startTrueVoicePlay called td.getAudioPath()="+td.getAudioPath(), "logtts.txt");
				MyApp.saveLog("startTrueVoicePlay called td.getAudioUrl()="+td.getAudioUrl(), "logtts.txt");
				setTourData(td);
				
				boolean bAutoPlay=true;
				
				// bAutoPlay goes to getSpotSpeak and is cleared for scenes in walk mode, for a
				// scene under a main scene in app type 1, for cities (0), for countries (1), and
				// in manual mode (0).
				if(mTourData.getTourType()==2&&GlobalParam.isWalkMode()){
					bAutoPlay=false;
				}						
				
				
				ITourData itMain=MyApp.getInstance().getMainTourData("startTrueVoicePlay");
				if(itMain!=null&&GlobalParam.getCurrentAppType()==1&&itMain.getTourType()==2&&mTourData.getTourType()==2){
					//如果主对象是场景了，子场景就不播报了。
					bAutoPlay=false;
				}
				
				/**
				 * 城市
				 */
				if(mTourData.getTourType()==0){
					bAutoPlay=false;
				}
				/**
				 * 国家模式下
				 */
				if(mTourData!=null&&mTourData.getTourType()==1){
					bAutoPlay=false;
				}
				
				
				MyApp.saveLog("startTrueVoicePlay getSpotSpeak called getPlayMode()="+getPlayMode()+ " bAutoPlay="+bAutoPlay, "logtts.txt");
				
				// 如果合成音手动播放情况下也跳过
				if (getPlayMode()==0) {
					bAutoPlay=false;
				}
				
				MyApp.saveLog("startTrueVoicePlay getSpotSpeak called ", "logtts.txt");
				
				// strSetKey starts empty, so the default speaker always supplies the key.
				String strSetKey="";
				if(strSetKey.equals("")){
					strSetKey=MyApp.getDefaultSpeaker();
				}
				
				VoiceDataReturn voiceDataReturn= TourGuider.getSpotSpeak(mTourData, bAutoPlay, strSetKey);
				 
				// Auto mode outside the guide UI stops all media instead of playing this item.
				if(getPlayMode()==1&&!GuideManager.getInstance().getIsEnterGuideUI()){
					//这个不能播放 ，跳过去一次， 主要是防止进入导游马上又退回的情况
					MyApp.saveLog("这个不能播放 ，跳过去一次， 主要是防止进入导游马上又退回的情况", "ServerConnectionReturn.log");	
					MyApp.StopAllMediaPlay("ServerConnectionReturn");
				}else{
					
					Log.e("AudioPlayAsyncTask", "ServerConnectionReturn ServerConnectionReturn  called");
					ITourData itData=mTourData;
					
					if(itData==null){
						MyApp.setMediaPlayStatusOffline();  
					}else{
						Log.e("AudioPlayAsyncTask", "audioPlayAsyncTask ServerConnectionReturn  called"+itData.getTourName());					
					
					
						MyApp.getInstance().startVibrato();
						boolean bAudioExist=itData.isAudioLocalExist();
						Log.e("isAudioLocalExist", "isAudioLocalExist bAudioExist="+bAudioExist);
						// Three outcomes: local audio that can be played goes straight to the
						// collection player, playable audio that is not local is fetched
						// asynchronously, and otherwise the text is synthesized.
						if(bAudioExist&&OtherAppUtil.isAudioPlayable()){
							List<VoiceUnit> mplayerList =voiceDataReturn.getTrueVoiceAll();								
							
							
							MyApp.saveLog("onClick percentage="+percentage, "logttslogtts.txt");
							MyApp.saveLog("onClick RingPlayer.getShareRingPlayer().currentPlayPath="+RingPlayer.getShareRingPlayer().currentPlayPath, "logttslogtts.txt");
							
							
							MyApp.saveLog("onClick mplayerList.get(0).getPath()="+mplayerList.get(0).getPath(), "logttslogtts.txt");
							
							for (int i = 0; i < mplayerList.size(); i++) {
								MyApp.saveLog(i+" onClick getPathUrl="+mplayerList.get(i).getPathUrl()
												+" "+mplayerList.get(i).getName()
												+" "+mplayerList.get(i).getStartTime()
												+" "+mplayerList.get(i).getEndTime()
												+" "+mplayerList.get(i).getDuration()
											, "logttslogtts.txt");
							}
							
							
							// Seeking works only for a single unit. The start time is duration ×
							// percentage / 100. For example, a duration of 200 at 25 percent gives
							// 50.
							if(mplayerList.size()==1){
								if(percentage>0){
									int iDuration=OtherUtil.getDuration(mplayerList.get(0).getPath());
									int iStartTime=(int) (iDuration*percentage/100);
									
									
									
									MyApp.saveLog("onClick iDuration="+iDuration, "logttslogtts.txt");
									MyApp.saveLog("onClick iStartTime="+iStartTime, "logttslogtts.txt");
									
									mplayerList.get(0).setStartTime(iStartTime);
								}
							}
							MyApp.saveLog("onClick 语音转写 mplayerList.size="+mplayerList.size(), "logtts.txt");
							
							// The lock and play type 2 are set before handing off, so progress and
							// isTTS queries see recorded-audio mode.
							GlobalParam.playLock.setState(4, "TTSService startTrueVoicePlay()");
							setCurrentPlayType(2);		
							MyApp.CollectionPlaySound(mplayerList,playMode);
		
						}else {
							if(OtherAppUtil.isAudioPlayable()){
								// The callback checks the guide-UI condition again because it can
								// change while the fetch runs. It then uses the voice data and
								// item returned by the task rather than the fields captured
								// earlier.
								AudioPlayAsyncTask audioPlayAsyncTask=new AudioPlayAsyncTask(voiceDataReturn, new ServerConnectionReturn() {
									@Override
									public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
										 
										if (getPlayMode()==1&&!GuideManager.getInstance().getIsEnterGuideUI()) {
											//这个不能播放 ，跳过去一次， 主要是防止进入导游马上又退回的情况
											MyApp.saveLog("这个不能播放 ，跳过去一次， 主要是防止进入导游马上又退回的情况", "ServerConnectionReturn.log");	
											MyApp.StopAllMediaPlay("ServerConnectionReturn");
										}else{
											Log.e("AudioPlayAsyncTask", "ServerConnectionReturn ServerConnectionReturn  called");
											VoiceDataReturn vDataReturn=ioStatusObject.getVoiceDataReturn();
											ITourData itData=vDataReturn.getITourData();
											 
											if(itData==null){
												MyApp.setMediaPlayStatusOffline();  
											}else{
												Log.e("AudioPlayAsyncTask", "audioPlayAsyncTask ServerConnectionReturn  called"+itData.getTourName());									
											
												MyApp.getInstance().startVibrato();
												boolean bAudioExist=itData.isAudioLocalExist();
												Log.e("isAudioLocalExist", "isAudioLocalExist bAudioExist="+bAudioExist);
												if(bAudioExist&&OtherAppUtil.isAudioPlayable()){
																										
			
													List<VoiceUnit> mplayerList =vDataReturn.getTrueVoiceAll();
													
													MyApp.saveLog("onClick percentage="+percentage, "logttslogtts.txt");
													MyApp.saveLog("onClick RingPlayer.getShareRingPlayer().currentPlayPath="+RingPlayer.getShareRingPlayer().currentPlayPath, "logttslogtts.txt");
													
													
													MyApp.saveLog("onClick mplayerList.get(0).getPath()="+mplayerList.get(0).getPath(), "logttslogtts.txt");
													
													for (int i = 0; i < mplayerList.size(); i++) {
														MyApp.saveLog(i+" onClick getPathUrl="+mplayerList.get(i).getPathUrl()
																		+" "+mplayerList.get(i).getName()
																		+" "+mplayerList.get(i).getStartTime()
																		+" "+mplayerList.get(i).getEndTime()
																		+" "+mplayerList.get(i).getDuration()
																	, "logttslogtts.txt");
													}
													
													
													if(mplayerList.size()==1){
														if(percentage>0){
															int iDuration=OtherUtil.getDuration(mplayerList.get(0).getPath());
															int iStartTime=(int) (iDuration*percentage/100);
															
															
															
															MyApp.saveLog("onClick iDuration="+iDuration, "logttslogtts.txt");
															MyApp.saveLog("onClick iStartTime="+iStartTime, "logttslogtts.txt");
															
															mplayerList.get(0).setStartTime(iStartTime);
														}
													}
													MyApp.saveLog("onClick 语音转写 mplayerList.size="+mplayerList.size(), "logtts.txt");
													
													GlobalParam.playLock.setState(4, "TTSService startTrueVoicePlay()");
													setCurrentPlayType(2);		
													MyApp.CollectionPlaySound(mplayerList,playMode);
												}else{
													
													Log.e("AudioPlayAsyncTask", "audioPlayAsyncTask ServerConnectionReturn  text mode");
													MyApp.saveLog("audioPlayAsyncTask ServerConnectionReturn  text mode", "logtts.txt");
													
													String tmpText=vDataReturn.getTextBody();
			
													MyApp.saveLog("audioPlayAsyncTask ServerConnectionReturn  text tmpText="+tmpText, "logtts.txt");
													// An empty text body leaves nothing to speak, so
													// playback is marked offline.
													if(tmpText.equals("")){
														MyApp.setMediaPlayStatusOffline();  
							
													}else{
														
														// Same language-to-engine matching as setTtsPara,
														// but it goes through
														// startXFofflinePlay/startXFonlinePlay with the
														// item.
														boolean isChinese=OtherUtil.isChinese2(tmpText);
														String strLanguage=TtsService.getOffLineTTSLanguageName();
														if (SpeechUtility.getUtility()!= null&&SpeechUtility.getUtility().checkServiceInstalled()){
															MyApp.saveLog("-------------> 检查到迅飞已安装", "logtts.txt");
															 if(isChinese&&strLanguage.equalsIgnoreCase("mandarin")){
																	startXFofflinePlay(itData);
																}else if(!isChinese&&!strLanguage.equalsIgnoreCase("mandarin")){
																	startXFofflinePlay(itData);																	
																}else{
																	startXFonlinePlay(itData);
																}				
														}else{
															 
															 MyApp.saveLog("============> 检查到迅飞没有安装", "logtts.txt");																 
															 startXFonlinePlay(itData);																
														}
													}							 
											
												}
											}
										}
									}
								}
								);
								audioPlayAsyncTask.execute();
							}else{
								// Recorded audio cannot be played here, so the text already in
								// voiceDataReturn is synthesized without an async fetch.
								Log.e("AudioPlayAsyncTask", "audioPlayAsyncTask ServerConnectionReturn  text mode");
								MyApp.saveLog("audioPlayAsyncTask ServerConnectionReturn  text mode", "logtts.txt");
								
								String tmpText=voiceDataReturn.getTextBody();

								MyApp.saveLog("audioPlayAsyncTask ServerConnectionReturn  text tmpText="+tmpText, "logtts.txt");
								if(tmpText.equals("")){
									MyApp.setMediaPlayStatusOffline();  

								}else{
									
									boolean isChinese=OtherUtil.isChinese2(tmpText);
									String strLanguage=TtsService.getOffLineTTSLanguageName();
									if (SpeechUtility.getUtility()!= null&&SpeechUtility.getUtility().checkServiceInstalled()){
										MyApp.saveLog("-------------> 检查到迅飞已安装", "logtts.txt");
										 if(isChinese&&strLanguage.equalsIgnoreCase("mandarin")){
												startXFofflinePlay(itData);
											}else if(!isChinese&&!strLanguage.equalsIgnoreCase("mandarin")){
												startXFofflinePlay(itData);																	
											}else{
												startXFonlinePlay(itData);
											}				
									}else{															 
										 MyApp.saveLog("============> 检查到迅飞没有安装", "logtts.txt");															 
										 startXFonlinePlay(itData);															
									}
								}		 
							}
						}
						
					}
				}								
				
			}		
		}
		
	}
	
	/**
	 * Speaks arbitrary text in manual mode (0) for itData. With a network it always speaks.
	 * Offline it speaks only if the iFlytek service is installed, and otherwise it just frees the
	 * lock.
	 */
	public void startTrueVoicePlayByText(ITourData itData,String strText,int playModeIn){
	 
		if(autoModeMatch(playModeIn)){
			
 
	 		setTourData(itData);
	 		
	 		MyApp.saveLog("startTrueVoicePlayByText strText="+strText, "autoWorldPlayMode.log");
	 		
	 		setPlayMode(0,"startTrueVoicePlayByText");
    	 		    	 
 		 
	 		if(MyApp.getInstance().getNetworkStatus()){
 	    			callSpeak(strText);
 	    	 		    	 
	 		}else{
	 			
    			if (SpeechUtility.getUtility()!= null&&SpeechUtility.getUtility().checkServiceInstalled()){
    				callSpeak(strText);
	    		}else{
	    			MyApp.saveLog(MyApp.getTimeShort()+" startTrueVoicePlayByText 设置为0", "2015-10-19.log");
	    	 			GlobalParam.playLock.setState(0, "TTSService startTrueVoicePlayByText()");
	    	 			MyApp.saveLog(MyApp.getTimeShort()+"  讯飞在线播报，但没有网络，不会播报  AutoPlayLock.IDLE_STATE"+GlobalParam.playLock.getState(), "Logzzy1.txt");
	    	 			
	    		}
    		 
	 		}
			
 			// Clears the item right after starting. Speech continues asynchronously, but later
 			// stop handling sees no current item.
 			setTourData(null);
		}
	
		
		
	}
		
	/**
	 * The engine type is set to local first, and setTtsPara may switch it. This path goes through
	 * TtsService.startSpeak, so synthesis begins from the TtsSound callback.
	 */
	private void callSpeak(String strText){
		    			
    	GlobalParam.playLock.setState(4, "TTSService callSpeak()");
     	mEngineType = "local";
    		      		
		setTtsPara(strText);
    		 	    			
		startSpeak(strText);
	 		
	}
	
	/**
	 * Same setup as callSpeak, but it calls startSpeakDirect and skips TtsSound.
	 */
	private void callSpeakNoDingDong(String strText){
		    			
    	GlobalParam.playLock.setState(4, "TTSService callSpeak()");
     	mEngineType = "local";
    		      		
		setTtsPara(strText);
    		 	    			
    	startSpeakDirect(strText);
	 		
	}
	
	/**
	 * Looks the id up in the cached spot list. An unknown id is ignored.
	 */
	public void chooseStartPlay(int spotId, float percentage, int playModeIn) {
		ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, spotId);
		if (td != null) {
			chooseStartPlay(td, percentage, playModeIn);
		}
	}
 
	/**
	 * 选择播放游玩点
	 */
	public  void chooseStartPlay(ITourData td ,float percentage,int playModeIn){
		
		// Runs before the auto-mode check, so even a rejected auto request resets all media.
		MyApp.ResetAllMediaPlay("chooseStartPlay");
		if(autoModeMatch(playModeIn)){
			AudioPlayUtil  audioPlayUtil=new AudioPlayUtil();
			audioPlayUtil.checkAndReportAudioEvent(td);
			
			MyApp.saveLog("chooseStartPlay playModeIn 1 ="+playModeIn, "Logsort.txt");
			
			// Cancels any pending delayed task left by pauseSpeak.
			removeDelayedTask();
			if(MyApp.isMediaPlaying()){
				//暂停播放
				pauseSpeak();
				 
			}
			 
		 
			MyApp.saveLog("after StopAllMediaPlay", "Logsort.txt");
			setTourData(td);		
			
			// Null here only when td was null, since setTourData keeps a non-null input.
			if(mTourData==null){
				Log.e("playwindow", "chooseStartPlay mTourData is null");
				GlobalParam.playLock.setState(0, "TTSService chooseStartPlay()");
				onSpeakStopEventSelf("chooseStartPlay");	
			}else{
				
				MyApp.saveLog("chooseStartPlay mTourData is not null", "Logsort.txt");
				
				setPlayMode(playModeIn,"chooseStartPlay");
				
				GlobalParam.playLock.setState(4, "TTSService chooseStartPlay1()");
				
				startTrueVoicePlay(mTourData, percentage);
			}

		} 
		
	}
 	
	
	/**
	 * Prepares an item without playing it: stops current speech, stores the item, and sets manual
	 * or auto mode, lock 4 and type 2. SubObjects are resolved here, and setTourData would resolve
	 * them again.
	 */
	public void chooseStartPlayInit(ITourData tdIn ,int playModeIn){
		
		if(tdIn!=null){
			
			ITourData itData=null;
			
			if(tdIn instanceof SubObject){
				itData=TourDataTool.getCompleteTourDataForId(tdIn.getTourId());
			}
			
			if(itData==null){
				itData=tdIn;
			}
			
			removeDelayedTask();
			
			if(getPlayStatus()==1){                 
				pauseSpeak();//暂停播放
			}
			
			stopSpeak_TTS();
			
			setTourData(itData);
			if(mTourData==null){
				GlobalParam.playLock.setState(0, "TTSService chooseStartPlayInit()");
				onSpeakStopEventSelf("chooseStartPlayInit");	
			}else{
				
				setPlayMode(playModeIn,"chooseStartPlayInit");
				
				GlobalParam.playLock.setState(4, "TTSService chooseStartPlayInit1()");
				
				setCurrentPlayType(2);
				
			}
		}
		
		
	}
 
	 
	/**
	 * Streams td's audio URL through the RingPlayer from position 0. A null td or null URL frees
	 * the lock and fires the stop event.
	 */
	public void StartOnlinePlay(ITourData td ,float percentage,int playModeIn){
		
		 
		removeDelayedTask();
		
		if(getPlayStatus()==1){                 
			pauseSpeak();//暂停播放
		}
			
		
		if(td==null){

			GlobalParam.playLock.setState(0, "TTSService StartOnlinePlay()");
			onSpeakStopEventSelf("StartOnlinePlay");
		}else {
			setTourData(td);
			String url=td.getAudioUrl();
			 
			if(url==null){
				GlobalParam.playLock.setState(0, "TTSService StartOnlinePlay1()");
				onSpeakStopEventSelf("StartOnlinePlay1");
			}else{
 				
				setPlayMode(playModeIn,"StartOnlinePlay");
				
				GlobalParam.playLock.setState(4, "TTSService StartOnlinePlay2()");
				RingPlayer.getShareRingPlayer().onlinePlay(url, 0,mTourData.getTourName(),playModeIn);
			}
		}
	}
		
	
	public float playProgress(){
		float tmpPlayProgress=0f;
		// PlayModeKey 2 reads progress from the RingPlayer. Any other value uses the synthesizer
		// percent kept by setPercent. setParam writes 3 to this key when it falls back to cloud.
		int iFlag=PreferencesUtils.getInt(MyApp.getInstance().getApplicationContext(), ApkXFInstaller.PlayModeKey);
		if(iFlag==2){
			tmpPlayProgress=RingPlayer.getShareRingPlayer().playProgress();
		}else{
			tmpPlayProgress=percent;
		}
		return tmpPlayProgress;
	}
	
	
	/**
	 * Stops the collection player first. The synthesizer branch also fires the stop event, which
	 * clears mTourData. The RingPlayer is stopped only when the synthesizer is not speaking and
	 * the player reports isResumd.
	 */
	public void stopSpeak() {
		
			if(MyApp.CollectionIsPlaying()){				
				MyApp.CollectionStopSound("TtsService stopSpeak");
			}			
			
			if (getSpeechSynthesizer() != null&&getSpeechSynthesizer().isSpeaking()) {//如果是合成音播放就停止
				// 停止合成
				getSpeechSynthesizer().stopSpeaking();
				onSpeakStopEventSelf("stopSpeak");
				mTtsSound.stopTtsSound();
	 		} else {//停止真实语音播放
				if(RingPlayer.getShareRingPlayer().isResumd())
				{
		 			RingPlayer.getShareRingPlayer().stopPlayback("TTSService stopSpeak()");
		 		}
			}
		


	}

	
	/**
	 * Stops synthesis and TtsSound without firing the stop event or touching recorded audio.
	 */
	public void stopSpeak_TTS() {
				
		// 停止合成
		if(getSpeechSynthesizer() !=null){
			if( getSpeechSynthesizer().isSpeaking() ){
				getSpeechSynthesizer().stopSpeaking();
			}
			
			mTtsSound.stopTtsSound();
		}		
		
	} 
		
	@Override
	public boolean isResumd() {
			
		// True while synthesizing. Otherwise the RingPlayer's state decides.
		if(getSpeechSynthesizer() !=null&&getSpeechSynthesizer().isSpeaking()){
			return true;
		}else {
			return RingPlayer.getShareRingPlayer().isResumd();
		}
		
	}


	 
	/**
	 * Pauses every source that is active: the collection, the RingPlayer, then the synthesizer
	 * with its pause event. delayedPlay then schedules a task that the resume and start paths
	 * cancel through clearDelayedTask.
	 */
	public void pauseSpeak() {
 		 
			Log.e("test", "TTS pauseSpeak" );
			MyApp.saveLog(MyApp.getTimeShort()+" 暂停播放：", "2015-10-19.log");
			
 			
			if(MyApp.CollectionIsPlaying()){				
 				MyApp.CollectionPauseSound("TtsService pauseSpeak");
			}
			
			RingPlayer rp =RingPlayer.getShareRingPlayer();
			if(rp.isResumd()){
				rp.pausePlayback();
			}
					
			if (getSpeechSynthesizer() != null&&getSpeechSynthesizer().isSpeaking()) {				
				getSpeechSynthesizer().pauseSpeaking();
				onSpeakPauseEventSelf();			
			}
			
			delayedPlay();
	 
	}

	public boolean resumeSpeak(){
		
		clearDelayedTask();
		// Status and lock are set to playing before checking what can resume. The final else
		// reverts both to 0 when nothing did.
		setPlayStatus(1,"resumeSpeak");
 		GlobalParam.playLock.setState(1, "resumeSpeak()");
 				
		RingPlayer rp =RingPlayer.getShareRingPlayer();
		boolean status=false;
		 
		
		// Priority order: collection player, then RingPlayer, then synthesizer. Only the first
		// match resumes.
		if(MyApp.CollectionIsResumd("tts resumeSpeak")){
			status=MyApp.CollectionResumeSound("tts resumeSpeak");	
		}else if(rp.isResumd()){//如果播放状态为暂停状态就调用恢复命令
			rp.resumePlay();
			status=true;
		} 
		  
		else if(getSpeechSynthesizer() !=null&&getSpeechSynthesizer().isSpeaking()){					
			status=true;
			getSpeechSynthesizer().resumeSpeaking();
			onSpeakResumedEvent();
		}else {
			setPlayStatus(0,"resumeSpeak");
 			GlobalParam.playLock.setState(0, "resumeSpeak error");				 
		}
		return status;
	 
	}
	
	/**
	 * 
	 * 
	 * 恢复播放
	 */
	public  void resumeSpeak(float percentage){ 
 		// Items flagged as audio restart in the RingPlayer at the given percentage. Otherwise
 		// resetStartTime back-dates the start so elapsed time continues. When synthesis is no
 		// longer running, the item restarts from the beginning in manual mode.
 		onSpeakStartEvent();
 		if(mTourData!=null&&mTourData.isAudioFlag()&& OtherAppUtil.isAudioPlayable()){
 			RingPlayer.getShareRingPlayer().startPlayback(percentage);
 		}else{
 			resetStartTime();
 			if (getSpeechSynthesizer() != null) {					
					
 				Boolean statiu = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE).getBoolean("BG_AUDIO_STATUS_TAG", false);
 				
				if (getSpeechSynthesizer().isSpeaking()) {					 
					if(statiu)
						mTtsSound.restartTtsSound();
					getSpeechSynthesizer().resumeSpeaking();
				} else {
					chooseStartPlay(mTourData,0f,0);				
				}
			}
        }      
	}
	
	/**
	 * Text handed from startSpeak to startSpeakEvent. It must be set before TtsSound's stop
	 * callback fires.
	 */
	private String playText="";
	
	/**
	 * Empty text is only logged: the lock is not freed and no stop event fires. Non-empty text
	 * resets the timers and starts TtsSound, and synthesis then starts from onTtsSoundPlayStop.
	 */
	public  void startSpeak(String text) {
 	 
		Log.e("test", "-----> startSpeak "+text);
		
		MyApp.ResetAllMediaPlay("startSpeak");
		DefinitionAdv.setSpeakHead("");		
		playText = text;
		
		MyApp.appendLogContext("startSpeak "+playText);
		if(playText.length()<1){
			MyApp.appendLogContext("startSpeak tts 文本为空返回  ");
		}else{
			MyApp.getInstance().startNewVibrato();
			initPlayTimer(); 
 			mTtsSound. startTtsSound();
		}		
	}
	
	public  void startSpeak( ITourData iTData ) {
		 		
		DefinitionAdv.setSpeakHead("");		
		playText = getSpeakText(iTData);
				
		MyApp.saveLog("-----> finally 开始播报  playText= " + playText, "logtts.txt");
		
		// Text shorter than 10 characters after trimming counts as nothing to say. For example, a
		// 2-character brief frees the lock and fires the stop event.
		if(playText.trim().length()<10){
			GlobalParam.playLock.setState(0, "TTSService startSpeak()");
			onSpeakStopEventSelf("startSpeak");
		}else{
			
			initPlayTimer(); 
			mTtsSound. startTtsSound();
		}		
	}	
	
	/**
	 * Manual mode returns the plain brief. Auto mode picks by type: the scene's own text for a
	 * scene in walk mode, the brief for a city or country, a greeting with the name in beacon
	 * mode, and otherwise the direction text, a line break and the brief.
	 */
	public static String getSpeakText(ITourData iTData){
		
		String strTextBody="";
		String playText="";
		
		if (iTData != null){
 			strTextBody = iTData.getTtsBrief();		
 		
 			MyApp.saveLog("-----> startSpeak "+iTData.getTourName()  +" " + strTextBody, "logtts.txt");
 			
 			if(getInstance().getPlayMode()==0){//因为是手动模式所以不加引导语
				
				MyApp.saveLog("-----> playMode == TtsServcie.PLAY_MODE_MANUAL called ", "logtts.txt");
				
 				playText=strTextBody;
 			}else {
 				
				MyApp.saveLog(" else called  iTData.getTourType()="+iTData.getTourType()+" GlobalParam.isWalkMode()="+GlobalParam.isWalkMode(), "logtts.txt");
 				
 				if (iTData.getTourType()==2&& GlobalParam.isWalkMode()) {			 
					 
					MyApp.saveLog("iTData.getTourType() == ObjectTypeIdList.Scene && GlobalParam.isWalkMode() called ", "logtts.txt");
					
					// Assumes every type-2 item is a SceneObject, so any other class here throws
					// ClassCastException.
					SceneObject soTmp = (SceneObject) iTData;
 					
					playText=  soTmp.getScene_tts();				
 					
				}else if(iTData.getTourType()==0) {
 				
					MyApp.saveLog("iTData.getTourType() == ObjectTypeIdList.City called ", "logtts.txt");
					
					playText=strTextBody;
					
 				}else if(iTData.getTourType()==1){
 					
					MyApp.saveLog("iTData.getTourType() == ObjectTypeIdList.COUNTRY called ", "logtts.txt");
					
					playText=strTextBody;					
					
				}else if(FenceTool.isBeaconMode()){
					playText="亲爱的游客， 您已经接近景点"+iTData.getTourName()+","+strTextBody;
				} else {
					
					MyApp.saveLog("else 1 called ", "logtts.txt");
					
					//加上方向提示语
					boolean isAutoPlay = GlobalParam.getAppAutoPlay();
					playText = TourGuider.getDirection(iTData, isAutoPlay,OtherUtil.getLangType(strTextBody))
							+ " \r\n" + strTextBody;
					
				}				
			}
		}
			
		boolean isAutoPlay = GlobalParam.getAppAutoPlay();
	 
		if(playText != null && playText.trim().length()>0){
			// 处理广告词问题
			if(!OtherAppUtil.isAudioPlayable()){//因为无法播放语音转写而出的广告
				// The ad counter is post-incremented and only advances when auto-play is on and
				// recorded audio cannot play. Counter values 0, 1 and 2 pass, so the ad is
				// appended at most three times.
				if (isAutoPlay&&(MyApp.iTTSads++)<=2) {
					String strTmp=MyApp.getInstance().getApplicationContext().getString(R.string.tts_ad_words);
					playText=playText+strTmp;
				}	
			}
		}	
		return playText;		
	}
	
	/**
	 * 语音合成失败处理办法
	 */
	
	public void speakPlayError(){
		// Ends the failed playback: stop event, TtsSound stop, quit broadcast, and the error
		// counter reset. It then plays the error audio file when present, or restarts the app when
		// not, and finally clears ttsStatus.
		MyApp.getInstance().clearAllNotify();		
		MyApp.getInstance().mStopUiUpdate = true;
		
		onSpeakStopEventSelf("speakPlayError");
		
		mTtsSound.stopTtsSound();	
		
		if(MyApp.getInstance().getApplicationContext()==null){
			MyApp.appendLogContext("MyApp.getInstance().getApplicationContext() is null ");
			
		}
		MyApp.appendLogContext("sendBroadcast called "+errorNum);
		
		if(mTourData!=null){
			GlobalParam.getInstance().removeForId(mTourData.getTourId());
		}
		
			Intent mIntent = new Intent(TTSErrorQuitAction);
			MyApp.getInstance().sendBroadcast(mIntent);
			errorNum=0;

							String ttsErrorAudioPath=DefinitionAdv.getTtsErrorAudioPath();
							
							File ttsErrorAudioAmr=new File(ttsErrorAudioPath);
							
							if(ttsErrorAudioAmr.exists()){
								RingPlayer.getShareRingPlayer().onlinePlay(ttsErrorAudioPath,0,"",0);
				 				 
				 			}else{
				 				MyApp.getInstance().restartApp();
				 			}
		
		ttsStatus=false;
		
		
	}
	
	/**
	 * Speaks the text stored by the last startSpeak call. Reached from the TtsSound stop callback.
	 */
	public void startSpeakEvent() {
 		startSpeakDirect(playText);
	}
	
	public void startSpeakDirect(String strPlayText) {
		clearDelayedTask();
		
 		GlobalParam.playLock.setState(4, "TTSService startSpeakNoDingDong()");
 		
		// Stops whatever is playing first. If the synthesizer is speaking, that also fires the
		// stop event and clears mTourData.
		stopSpeak();
		
		percent = 0;
		
		int code = getSpeechSynthesizer().startSpeaking(strPlayText, mTtsListener);
		
		MyApp.saveLog("TTS startSpeak:" + playText + " code " + code, "logtts.txt");

		// A nonzero start code goes straight to the error handler. Status 1 is set only on
		// success.
		if (code == 0) {
			setPlayStatus(1,"startSpeakDirect");
		} else {
			speakPlayError();
			MyApp.appendLogContext("TTS speakPlayError  code " + code);
		}

	}
 
	public int getPercent() {
		return percent;
	}

	/**
	 * The item now playing or being prepared. It is cleared by onSpeakStopEventSelf and
	 * clearManualPlay.
	 */
	private ITourData mTourData = null;

	/**
	 * Synthesis progress from 0 to 100, updated by setPercent and reset to 0 when speech starts.
	 */
	int percent = 0;

	
	/**
	 * Back-dates the start by the seconds already played, so elapsed time continues after a pause.
	 * For example, 30 s played gives start = now − 30000 ms.
	 */
	public void resetStartTime(){
		if(currentPlayTimer>0){
			startPlayTimer=System.currentTimeMillis()-currentPlayTimer*1000;
		}else {
			startPlayTimer=System.currentTimeMillis();
		}				
	}
	
	public void setStartTime(long t){
		startPlayTimer = t;//开始播放的时间
	}
	
	/**
	 * 开始播放时间
	 */
	long startPlayTimer = 0;//开始播放的时间
	
	/**
	 * Called at each start so the total-time estimate and refinement count begin fresh.
	 */
	private void initPlayTimer(){
		playSumTimer = 0;
		currentPlayTimer = 0;
		analysisNum = 0;
		percent = 0;
	}
	
	/**
	 * 当前语音的总时间
	 */
	public int playSumTimer = 0;
	/**
	 * 当前的播放的时间
	 */
	public int currentPlayTimer = 0;
	
	/**
	 * Counts total-time refinements made by setPercent. Reset by initPlayTimer.
	 */
	public int analysisNum = 0;
	
	public int getPlaySumTimer(){
		return playSumTimer;
	}
	
	public int getCurrentPlayTimer(){
		return currentPlayTimer;
	}
	/**
	 * 剩余时长
	 */
	public String getDisplayPlayTimerLeft(){
		
		// Zero or negative remaining time shows as "00:00".
		int iTimeLeft=playSumTimer-currentPlayTimer;
		return iTimeLeft>0?AudioUtil.getDurationFormat(iTimeLeft):"00:00";		
	}
	
	
	public String getDisplayPlayTimer(){
		return currentPlayTimer>0?AudioUtil.getDurationFormat(currentPlayTimer):"00:00";
	}
	
	public String getDisplaySumPlayTimer(){
		return playSumTimer>0?AudioUtil.getDurationFormat(playSumTimer):"00:00";
	}
	/**
	 * Values below 1 are ignored. The total in seconds is elapsed ms / p × 0.1, with the division
	 * on longs first. For example, 12000 ms at p = 20 gives 600 × 0.1 = 60 s.
	 */
	public void setPercent(int p) {
 
		if (p >= 1) {
			percent = p;
			
			onSpeakProgressEventSelf(p);

			long num = System.currentTimeMillis() - startPlayTimer;

			if (p>0) {//播放总时间

				int sumTimer = (int) (num / p * 0.1F);

				// The first estimate is kept only until a valid total exists.
				if (playSumTimer < 1) {// 如果没有播放总时间就设置一个

					playSumTimer = sumTimer;
				}

				/**
				 * 通过分析百分比,使播放总时间设置的更准确
				 */

				int tmp = (p % 20);
				// Refines the total when p % 20 exceeds the refinement count. For example, p 5, 10
				// and 15 refine with counts 0, 1 and 2; p 20 gives 0 and is skipped; p 25 gives 5
				// > 3 and refines.
				if (tmp > analysisNum ) {

					playSumTimer = sumTimer;

					analysisNum++;
				}
				
				// Elapsed whole seconds since the start time.
				currentPlayTimer = (int) (num / 1000);
			}
			
			onSpeakProgressEvent(percent, currentPlayTimer, playSumTimer);

		}
	}

 
	
	public void onSpeakProgressEventSelf(int p) {
 		// Null entries are skipped. Iteration is by index over the live list.
 		for(int i=0;i<listenList.size();i++){
			if(listenList.get(i)!=null){
				listenList.get(i).onSpeakProgress(p);
			}			
		}
	}
	 
	public synchronized void onSpeakPauseEventSelf() {
 		mTtsSound.pauseTtsSound();
 				
		// Pause sets status 2 and lock 2 before the listeners run.
		setPlayStatus(2,"onSpeakPauseEventSelf");
		GlobalParam.playLock.setState(2, "TTSService onSpeakPauseEventSelf()");

		for(int i=0;i<listenList.size();i++){
			if(listenList.get(i)!=null){
				listenList.get(i).onSpeakPause();
			}			
		}
		
		onSpeakPauseEvent();
	}

	private void removeDelayedTask() {
		clearDelayedTask();
	}
	 
	 
	/**
	 * 停止播放事件
	 */
	public synchronized void onSpeakStopEventSelf(String marker) {
		
		// Ends any TtsSound, sets status 3 and forgets the current item. Callers that need
		// mTourData must read it before this runs.
		mTtsSound. stopTtsSound();  
 		
 	 		
		setPlayStatus(3,"onSpeakStopEventSelf");
				
		

		if(mTourData!=null){
			synchronized (mTourData) {
				mTourData=null;
			}
			
		}
		
 		
 		
 		
		for(int i=0;i<listenList.size();i++){
			if(listenList.get(i)!=null){
				listenList.get(i).onSpeakStop();
				MyApp.saveLog(" listenList：onSpeakStop called i"+i, "tttstoptest.log");
			}			
		}
		
		onSpeakStopEvent();		 
	}

	/**
	 * 开始播放事件
	 */
	public synchronized void onSpeakStartEventSelf() {
				
		// Marks playing (status and lock 1) before the listeners are told.
		setPlayStatus(1,"onSpeakStartEventSelf");
		
		GlobalParam.playLock.setState(1,  "TTSService onSpeakStartEvent()");
		for(int i=0;i<listenList.size();i++){
			if(listenList.get(i)!=null){
				listenList.get(i).onSpeakStart();
				MyApp.saveLog(" onSpeakStart called i"+i, "tttstoptest.log");
			}			
		}		
		onSpeakStartEvent();
	}

	 
	/**
	 * Kept free of duplicates by addListenerSelf. Every event method walks it in insertion order.
	 */
	private List<OnTtsStateChangedListener> listenList = new ArrayList<OnTtsStateChangedListener>();

	 
	/**
	 * Callbacks for state changes of this service. In this class, start, stop, pause and progress
	 * are delivered through the loops above.
	 */
	public interface OnTtsStateChangedListener {

		public void onSpeakPause();

		public void onSpeakResumed();

		public void onSpeakStart();

		public void onSpeakStop();

		public void onSpeakProgress(int p);
		
	}
 
	public synchronized void addListenerSelf(OnTtsStateChangedListener listen){
		// Uses contains, that is equals, so registering the same listener twice keeps one entry.
		if(!listenList.contains(listen)){
			listenList.add(listen);
		}		
	}
	 
	
	public synchronized void removeListenerSelf(OnTtsStateChangedListener listen){
		if(listenList.contains(listen)){
			listenList.remove(listen);
		}		
	}
	
	//语音发音人
	 public static String voicer = "xiaoyu";
	  
	 /* 外国人的时候设置英语朗读
     * henry      ：英语男声
     * vixy       ：英语女声
     * Catherine :英语女声
     */	 
	 public static  String enVoicer="henry";

	/**
	 * Clears the previous parameters, then configures the engine named by mEngineType. Local mode
	 * becomes cloud, and PlayModeKey is set to 3, when the iFlytek utility exists but its service
	 * is not installed. Cloud sets the Chinese voice and speed, pitch and volume at 50. Local uses
	 * an empty voice name. The == comparison works because mEngineType is only ever assigned
	 * string literals, which Java interns.
	 */
	public void setParam() {
		// 清空参数
		
		MyApp.saveLog("----------------------> setParam() called", "logtts.txt");
		
		getSpeechSynthesizer().setParameter("params", null);
		// 根据合成引擎设置相应参数
		// 如果手机没有安装讯飞语音，则使用云端模式（即有网在线播报，无网不播报）		

		if(mEngineType=="local"){
			if (SpeechUtility.getUtility()!= null&&!SpeechUtility.getUtility().checkServiceInstalled()){
				PreferencesUtils.putInt(ApkXFInstaller.PlayModeKey, 3);
				mEngineType = "cloud";
			}
		}
		
		if (mEngineType.equals("cloud")) {
			getSpeechSynthesizer().setParameter("engine_type", "cloud");			
			 
			getSpeechSynthesizer().setParameter("voice_name", voicer);// 设置发音人
			getSpeechSynthesizer().setParameter("speed", "50");// 设置语速
			getSpeechSynthesizer().setParameter("pitch","50");// 设置音调
			getSpeechSynthesizer().setParameter("volume","50");// 设置音量
			getSpeechSynthesizer().setParameter("stream_type", "3");// 设置播放器音频流类型
			MyApp.saveLog("SpeechConstant.TYPE_CLOUD 初始化了", "logtts.txt");
					
		} else {
			
			MyApp.saveLog("SpeechConstant.TYPE_LOCAL 初始化了", "logtts.txt");
			
			getSpeechSynthesizer().setParameter("engine_type", "local");// 设置本地
			// 设置发音人
			getSpeechSynthesizer().setParameter("voice_name", ""); 
			
		}
	}
	
		/**
		 * Called back by TtsSound. This is where queued text actually goes to the synthesizer.
		 */
		@Override
		public void onTtsSoundPlayStop() {
			startSpeakEvent();
		}
 	
		/**
		 * 清除手动播放
		 */
		@Override
		public void clearManualPlay(){
			// Pauses rather than stops synthesis, then frees the lock and forgets the item.
			if (TtsService.getInstance()!=null&&TtsService.getInstance().getSpeechSynthesizer() != null&&TtsService.getInstance().getSpeechSynthesizer().isSpeaking()) {
				TtsService.getInstance().getSpeechSynthesizer().pauseSpeaking();
			}
				GlobalParam.playLock.setState(0, "tts clearManualPlay()");
				mTourData=null;//撤销当前play
		}
		
		public synchronized int getState() {

			return getPlayStatus();

		}	 
		/**
		 * True when obj, limited to TourDataBase or ComplexObject, equals the last played object,
		 * whether or not anything is playing now.
		 */
		public    static boolean getObjectIsPlay(Object obj){
			if(obj!=null){
			
				Object useObj=getUseObject(obj);
				
				if(useObj!=null){					 
					Object playObject=AudioPlayBase.getLastPlayObject();		
					if(playObject!=null&&playObject.equals(useObj)){
						return true;
					}
				}
				
			}		
			
			return false;
		}
		 
		public  static boolean getObjectIsPlayStatus(Object obj){
				
			// Same as getObjectIsPlay, but it also requires media to be playing now.
			if(obj!=null&&MyApp.isNowMediaPlaying()){
			
				Object useObj=getUseObject(obj);
				
				if(useObj!=null){				
					Object playObject=AudioPlayBase.getLastPlayObject();
					
					if(playObject!=null&&playObject.equals(useObj)){	
						return true;
					}
					
				}
				
			}		
			
			return false;
			
		}
		
		
		public static  Object getUseObject(Object obj){
			Object useObj=null;
			
	 
			
			// Returns obj itself for the two accepted types and null for anything else, which
			// makes the callers return false.
			if(obj instanceof TourDataBase){
				useObj=obj;
			}
			else if(obj instanceof ComplexObject){
				
				useObj=obj;
				
			}
			return useObj;
		}
		
		public boolean getTourDataPlayStatus(TourDataBase tag) {		
			// Compares against the current item with equals, and only while media is playing.
			return tag!=null&&MyApp.isNowMediaPlaying()&&mTourData!=null&&mTourData.equals(tag);
		}

}

/*
 * Plays local audio files through one MediaPlayer held in mPlayer, with currentPlayUrl recording
 * which file that player was given. startTtsSound plays didong.mp3 from the resource folder. When
 * the player completes, onCompletion compares currentPlayUrl with the known paths. After
 * didong.mp3 it notifies the listener, then either switches to background.mp3 or releases the
 * player, depending on a saved preference. background.mp3 is started again on each completion
 * while the TTS service reports state 1. Every new playback first stops and releases the previous
 * player, so only one player exists at a time.
 */
package com.alnora.gzhgspb.tts;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;

import java.io.File;

public class TtsSound implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener,MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnPreparedListener {
	/**
	 * Null whenever nothing is loaded; pause and restart check for null, so they do nothing in
	 * that state.
	 */
	private MediaPlayer mPlayer = null;
	/**
	 * Set only in startPlay and compared in onCompletion, so it tells which file just finished.
	 */
	private String currentPlayUrl = "";
	
	private OnTtsSoundChangedListener mChangeListener = null;
	
	public TtsSound()
	{
		
	}

    public TtsSound(OnTtsSoundChangedListener mChangeListener)
    {
        setTtsSoundChangedListener(mChangeListener);
    }

	public void setTtsSoundChangedListener(OnTtsSoundChangedListener mChangeListene)
	{
		this.mChangeListener = mChangeListene;
	}
	
	
	
	
	public interface OnTtsSoundChangedListener
	{
		/**
		 * Called after didong.mp3 completes, before the background-or-stop decision is made.
		 */
		public void onTtsSoundPlayStop();
	}

    public void startTtsSound()
    {
        startDiDongPlay();
    }

    public void stopTtsSound()
    {
        stopPlayback();
    }

    /**
     * Keeps the player and its position, so restartTtsSound resumes from where it paused.
     */
    public void pauseTtsSound(){
        if (mPlayer!=null)
        {
            mPlayer.pause();
        }
    }

    public void restartTtsSound()
    {
        if (mPlayer!=null)
        {
            mPlayer.start();
        }
    }


	/**
	 * Plays nothing when the path does not exist; the earlier player has already been stopped by
	 * then.
	 */
	public void startPlay(String url) 
	{
		MyApp.saveLog("startPlay url " + url,"logtts.txt");

		// Releasing first keeps at most one player alive and stops callbacks from the old file
		// from mixing with the new one.
		stopPlayback();
		File file = new File(url);
		if (file.exists()) {
			// 播放
			mPlayer = new MediaPlayer();
			try {
				MyApp.saveLog("startPlay 1 ","logtts.txt");
				this.currentPlayUrl = url;
				MyApp.saveLog("startPlay 2 ","logtts.txt");
				// currentPlayUrl is assigned before setDataSource, so a failed load still leaves
				// it naming the file that was attempted.
				mPlayer.setDataSource(currentPlayUrl);
				MyApp.saveLog("startPlay 3 ","logtts.txt");
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				MyApp.saveLog("startPlay 4 ","logtts.txt");
				mPlayer.setOnCompletionListener(this);
				MyApp.saveLog("startPlay 5 ","logtts.txt");
				mPlayer.setOnErrorListener(this);
				MyApp.saveLog("startPlay 6 ","logtts.txt");
				mPlayer.setOnBufferingUpdateListener(this);
				MyApp.saveLog("startPlay 7 ","logtts.txt");
				mPlayer.setOnPreparedListener(this);
				MyApp.saveLog("startPlay 8 ","logtts.txt");
				// prepare() is synchronous; playback itself starts in onPrepared.
				mPlayer.prepare();
				MyApp.saveLog("startPlay finished ","logtts.txt");

			} catch (Exception e) {
				e.printStackTrace();
				MyApp.saveLog(MyApp.getTimeShort() + " 后台音频播报错误：" + e.getMessage(), "Didong.log");
				// Dropping the reference after a failure makes pause, restart and stop treat the
				// player as absent.
				mPlayer = null;
			}
		}
		return;
	}
	
	public void startDiDongPlay()
	{
		MyApp.saveLog("-startDiDongPlay() xt " ,"logtts.txt");
		// The path must be built exactly as in onCompletion, because completion handling matches
		// it by string comparison.
		startPlay(DefinitionAdv.getResourcefolder()+File.separator+"raw/didong.mp3");
		startBridge();
	}

    private void startBackgroundPlay()
    {
        startPlay(DefinitionAdv.getResourcefolder()+File.separator+"raw/background.mp3");
    }

    private void startBridge()
    {
    }

    private void stopBridge()
    {
    }

	private void stopPlayback() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return true;
	}
	
	
	private void diDongPlayFinish(){
		//获取启动的描述  如果true则进入背景音频模式
		MyApp.saveLog("3 应该是叮咚播放播放结束" + currentPlayUrl, "logtts.txt");
		if (mChangeListener!=null)
		{
			mChangeListener.onTtsSoundPlayStop();
		}
		
		SharedPreferences pre = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
        // The flag is read from the "ifremind" preferences and defaults to false, so the player is
        // released unless background audio was switched on.
        Boolean bBackGroundPlay = pre.getBoolean("BG_AUDIO_STATUS_TAG",false);
        if (bBackGroundPlay){
        	startBackgroundPlay();
        }else{
        	stopPlayback();
        }
	}
	

	
	@Override
	public void onCompletion(MediaPlayer mp) {
		//停止桥
		stopBridge();
		//播放完成

		MyApp.saveLog("2 应该是叮咚播放播放结束" + currentPlayUrl, "logtts.txt");

		TtsService tts = MyApp.getInstance().getTtsService();

		String playPath = DefinitionAdv.getResourcefolder()+File.separator+"raw/didong.mp3";
        // Comparison is case-insensitive; a different separator or folder string would send
        // completion to the else branch.
        if (currentPlayUrl.equalsIgnoreCase(playPath))
        {
        	MyApp.saveLog("2-1 应该是叮咚播放播放结束" + currentPlayUrl,"logtts.txt");
            diDongPlayFinish();
        }else{
        	// background.mp3 is restarted in place only while the TTS service state is 1, which
        	// loops it; any other completion leaves the player as it is.
        	if (tts.getState()==1)
        	{
        		String bkPlayPath =  DefinitionAdv.getResourcefolder()+File.separator+"raw/background.mp3";
        		if (currentPlayUrl.equalsIgnoreCase(bkPlayPath))
        		{
        			if (mPlayer!=null)
        				mPlayer.start();
        			
        		}
        		
            }
        }		
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Ignores callbacks from a player that has since been replaced, so only the current one
		// starts, at 30% volume on both channels.
		if (mp!=null&&mp==mPlayer)
		{
			mp.setVolume(0.3f, 0.3f);
			mp.start();
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	
	}
	
	final Handler handler = new Handler();
	
}

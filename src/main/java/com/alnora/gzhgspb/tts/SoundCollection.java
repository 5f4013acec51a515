/*
 * Plays a list of voice clips one after another, using an Android MediaPlayer for type-0 clips and
 * the shared RingPlayer for other types. Play() keeps only clips whose file exists, falling back
 * to the "s_"/"s2_" prefixed twin name, and then starts the first clip. onCompletion and
 * processStop advance the index, and running past the last clip calls delayedPlay, which clears
 * the flags and returns GlobalParam.playLock to 0 after two seconds. A 200 ms timer posts
 * processStop to the handler, which cuts a MediaPlayer clip once its position passes the clip's
 * end time.
 */
package com.alnora.gzhgspb.tts;

import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.utils.RingPlayer;
import com.alnora.gzhgspb.service.GlobalParam;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SoundCollection implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener {
	private MediaPlayer mPlayer = null;
	private RingPlayer mPlayerBody = null;
	/**
	 * Passed through to RingPlayer.onlinePlay for non-MediaPlayer clips.
	 */
	private int playmode = -1;

	/**
	 * Gates startPlayNext and processStop; when false, neither starts or cuts anything.
	 */
	private boolean bPlay = false;
	private boolean bResumable = false;

	/**
	 * End position in ms for the current MediaPlayer clip; -1 (or any value of 0 or less) means
	 * play to the natural end.
	 */
	private int iEndTime = -1;

	private List<VoiceUnit> currentVoiceList = new ArrayList<VoiceUnit>();
	private int index = 0;

	/**
	 * Replaces the current list and starts from its first playable clip; if none of the files
	 * exist, startPlayNext goes straight to delayedPlay.
	 */
	public void Play(List<VoiceUnit> voiceUnitArray, int playmode) {
		Loge("TtsSound", "---------------------》 SoundCollection Play called");
		// The timer is created on the first call only and keeps ticking for the life of this
		// object.
		if (timerAutoTour == null) {
			Loge("TtsSound", "timerAutoTour initialized");
			timerAutoTour = new Timer();
			timerAutoTour.scheduleAtFixedRate(autoLoopTask, 0, 200);
		}

		bPlay = true;
		this.playmode = playmode;

		// 删除延时任务，防止之前的延时任务和新任务冲突
		removeDelayedTask();

		GlobalParam.playLock.setState(1,
				"SoundCollection Play()");

		currentVoiceList.clear();
		for (int i = 0; i < voiceUnitArray.size(); i++) {
			VoiceUnit vu = voiceUnitArray.get(i);
			Loge("TtsSound", "PlayMe initialize called mPlayer index=" + i
					+ " vu.getType()=" + vu.getType() + " path=" + vu.getPath()
					+ " startTime=" + vu.getStartTime() + " endTime="
					+ vu.getEndTime());
			File file = new File(vu.getPath());
			if (file.exists()) {
				currentVoiceList.add(vu);
			} else {
				Loge("TtsSound", "文件 不存在 " + file.getAbsolutePath());
				// 文件不存在时，换成另一种前缀（s_ 与 s2_ 互换）再试
				String strFileName = file.getName();
				// String.replace changes every occurrence, so "s_1.mp3" becomes "s2_1.mp3". A name
				// with neither prefix yields the same path again, and a clip missing under both
				// names is dropped.
				if (strFileName.startsWith("s_")) {
					strFileName = strFileName.replace("s_", "s2_");
				} else {
					strFileName = strFileName.replace("s2_", "s_");
				}

				String strOut = file.getParent() + File.separator
						+ strFileName;

				Loge("TtsSound", "试试另外一个 " + strOut);

				if (FileUtil.fileExist(strOut)) {

					Loge("TtsSound", "文件存在， 加入进来 " + strOut);
					// Changes the caller's VoiceUnit in place, so the found path sticks to that
					// object.
					vu.setPath(strOut);
					currentVoiceList.add(vu);
				}

			}

		}

		index = 0;
		// Forces PlayMe to fetch the shared RingPlayer again on the next non-MediaPlayer clip.
		mPlayerBody = null;

		startPlayNext();
	}

	public boolean isPlaying() {
		return bPlay;
	}

	private void startPlayNext() {
		if (bPlay) {
			Loge("TtsSound", "startPlayNext called index=" + index + " "
					+ currentVoiceList.size());
			if (index >= currentVoiceList.size()) {
				delayedPlay();
			} else {
				GlobalParam.playLock.setState(1,
						"SoundCollection startPlayNext()");
				// 开始下一个连播
				String strVoicePath = currentVoiceList.get(index).getPath();

				int iStart = currentVoiceList.get(index).getStartTime();
				int iEnd = currentVoiceList.get(index).getEndTime();
				int iType = currentVoiceList.get(index).getType();
				PlayMe(strVoicePath, iStart, iEnd, iType);
			}
		}
	}

	private int iStartDelay = 0;
	private int currentPlayerType = -1;
	private int MEDIAPLAYER = 1;
	private int RINGPLAYER = 2;

	/**
	 * Starts one clip. A start of -1 means 0. If setup throws, the MediaPlayer is released,
	 * playback is marked stopped, and the lock reset is scheduled.
	 */
	private void PlayMe(String strVoicePath, int iStartIn, int iEndIn, int iType) {
		iEndTime = -1;
		Loge("TtsSound", "PlayMe called mPlayer" + "  strVoicePath= "
				+ strVoicePath);
		iStartDelay = iStartIn;
		if (iStartDelay == -1) {
			iStartDelay = 0;
		}
		try {
			Loge("TtsSound", "PlayMe iEndIn=" + iEndIn);
			Loge("TtsSound", "PlayMe iStartIn=" + iStartIn);
			Loge("TtsSound", "PlayMe iType=" + iType);
			// android自带播放器
			if (iType == 0) {
				// Each type-0 clip gets a fresh MediaPlayer; the previous one is released first so
				// only one exists at a time.
				if (mPlayer != null) {
					mPlayer.release();
				}
				mPlayer = new MediaPlayer();
				mPlayer.setDataSource(strVoicePath);
				Loge("TtsSound", "PlayMe called mPlayer 1");

				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				Loge("TtsSound", "PlayMe called mPlayer 2");

				mPlayer.setOnCompletionListener(this);
				Loge("TtsSound", "PlayMe called mPlayer 3");

				mPlayer.setOnErrorListener(this);
				Loge("TtsSound", "PlayMe called mPlayer 4");

				mPlayer.setOnBufferingUpdateListener(this);
				Loge("TtsSound", "PlayMe called mPlayer 5");

				mPlayer.setOnPreparedListener(this);
				Loge("TtsSound", "PlayMe called mPlayer 6");

				// 异步准备，准备好后在 onPrepared 中开始播放
				mPlayer.prepareAsync();
				currentPlayerType = MEDIAPLAYER;

			} else {// 自己的播放器
				if (mPlayerBody == null) {
					Loge("TtsSound", "mPlayerBody == null");

					mPlayerBody = RingPlayer.getShareRingPlayer();
				}
				Loge("TtsSound", "mPlayerBody.start() called strVoicePath="
						+ strVoicePath);
				// Only the start offset reaches RingPlayer; iEndIn is not applied here, and
				// processStop checks the MediaPlayer alone.
				mPlayerBody.onlinePlay(strVoicePath, iStartDelay, "", playmode);
				currentPlayerType = RINGPLAYER;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Loge("TtsSound", "PlayMe error=" + e.toString());

			if (mPlayer != null) {
				mPlayer.release();
			}
			mPlayer = null;
			bPlay = false;
			delayedPlay();
		}
	}

	public boolean isResumable() {
		return bResumable;
	}

	/**
	 * Before any clip has started (currentPlayerType -1), only bPlay is cleared and bResumable is
	 * left as it was.
	 */
	public void pausePlayback() {
		bPlay = false;
		if (currentPlayerType == RINGPLAYER) {
			mPlayerBody.pausePlayback();
			bResumable = true;
		} else if (currentPlayerType == MEDIAPLAYER) {
			mPlayer.pause();
			bResumable = true;
		}

	}

	/**
	 * Returns false when the RingPlayer reports it cannot resume, or when nothing has played yet
	 * and the list is empty. If no player has been used, it rewinds index to 0 and marks playback
	 * active.
	 */
	public boolean continuePlayback() {
		bResumable = false;
		if (currentPlayerType == RINGPLAYER) {
			if (mPlayerBody.isResumd()) {
				mPlayerBody.resumePlay();
				bPlay = true;
			} else {
				return false;
			}
		} else if (currentPlayerType == MEDIAPLAYER) {
			mPlayer.start();
			bPlay = true;
		} else {
			if (currentVoiceList != null && currentVoiceList.size() > 0) {
				// 播放音频列表
				index = 0;
				mPlayerBody = null;
				startPlayNext();
				bPlay = true;
			} else {
				bPlay = false;
				return false;
			}

		}
		return true;
	}

	/**
	 * The play lock goes to 0 right away rather than after the delay. The RingPlayer is only
	 * stopped, not dropped, since it is the shared instance.
	 */
	public void stopPlayback() {
		bResumable = false;
		bPlay = false;
		Loge("TtsSound", "stopPlayback called");

		GlobalParam.playLock.setState(0,
				"SoundCollection stopPlayback()");

		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				Loge("TtsSound", "stopPlayback mPlayer.stop() called");
				mPlayer.stop();
			}
			mPlayer.release();
			mPlayer = null;
		}

		if (mPlayerBody != null) {
			if (mPlayerBody.isPlaying()) {
				Loge("TtsSound", "stopPlayback mPlayerBody.stop() called");
				mPlayerBody.stop("soundcollection stopPlayback()");
			}
		}

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d("TtsSound", "OnError - Error code: " + what + " Extra code: "
				+ extra);

		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion for this failure.
		stopPlayback();

		// true 不弹出错误
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Loge("TtsSound", "onCompletion called");
		playNext();
	}

	/**
	 * Moves to the following clip. With three clips and index 2, index becomes 3, delayedPlay runs
	 * and false is returned.
	 */
	public boolean playNext() {
		Loge("TtsSound", "playNext called index=" + index
				+ " currentVoiceList.size()=" + currentVoiceList.size());
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}

		index = index + 1;
		if (index >= currentVoiceList.size()) {
			delayedPlay();
			return false;
		} else {
			startPlayNext();
		}
		return true;
	}

	/**
	 * Compares the current index, not index + 1: with three clips and index 2 this is still true.
	 */
	public boolean canPlayNext() {
		return index < currentVoiceList.size();
	}

	/**
	 * The flags are cleared now, but the lock returns to idle only after 2000 ms unless
	 * removeDelayedTask cancels it first.
	 */
	public void delayedPlay() {
		bResumable = false;
		bPlay = false;
		handler.postDelayed(runnableRef, 2 * 1000);

	}

	/**
	 * Created with no Looper argument, so it posts to the looper of the thread that constructs
	 * this object. It serves only to run posted runnables.
	 */
	Handler handler = new Handler() {
		private Camera.Parameters params;

		public void handleMessage(Message msg) {
		}
	};

	// 延时后将播放锁置为空闲
	private Runnable runnableRef = new Runnable() {
		public void run() {
			GlobalParam.playLock.setState(0,
					"SoundCollection runnableRef()");
			MyApp.saveLog(MyApp.getTimeShort() + "  " + "delayedPlay "
					+ " AutoPlayLock.IDLE_STATE"
					+ GlobalParam.playLock.getState(), "Logzzy1.txt");
		}
	};

	private void removeDelayedTask() {
		try {
			handler.removeCallbacks(runnableRef);
			MyApp.saveLog("removeDelayedTask() @@@删除延时任务成功：",
					"Logzzy1.log");
		} catch (Exception e) {
			MyApp.saveLog("removeDelayedTask() @@@删除延时任务错误："
					+ e.getMessage(), "Logzzy1.log");
		}

	}

	private void Loge(String strTag, String content) {
		Log.e(strTag, content);
		MyApp.saveLog(content, "logtts.txt");
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {

	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {

		Loge("TtsSound", "PlayMe called mPlayer 7");
		// Ignores a late callback from a player that has since been replaced, so a stale clip
		// cannot start or set iEndTime.
		if (mp != null && mp == mPlayer) {
			Loge("TtsSound", "PlayMe called mPlayer 7-1");

			Loge("TtsSound", "PlayMe called mPlayer 8");
			// 设置开始播放的时间
			if (iStartDelay > 0) {
				mp.seekTo(iStartDelay);
			}
			mp.setVolume((float) 0.8, (float) 0.8);
			mp.start();
			Loge("TtsSound", "PlayMe called mPlayer 8-1");

			// Reads the current list entry again to arm processStop; only a positive end time sets
			// iEndTime.
			int iStart = currentVoiceList.get(index).getStartTime();
			int iEnd = currentVoiceList.get(index).getEndTime();

			Loge("TtsSound", "onPrepared called mPlayer 8-2 iEnd=" + iEnd
					+ " index=" + index);

			if (iEnd > 0) {
				iEndTime = iEnd;
				Loge("TtsSound", "onPrepared called mPlayer 8-3 iEndTime="
						+ iEndTime);
			}
		}
	}

	private Timer timerAutoTour;

	TimerTask autoLoopTask = new TimerTask() {
		@Override
		public void run() {
			// Runs on the Timer thread, so the check is handed to the handler's thread instead of
			// touching the MediaPlayer from here.
			handler.post(new Runnable() {
				public void run() {
					processStop();
				}
			});
		}
	};

	/**
	 * Example: with iEndTime 5000 and a reported position of 5120, the player is stopped and
	 * released and the next clip starts. Because the check runs about every 200 ms, a clip can run
	 * slightly past its end time.
	 */
	private void processStop() {
		// 播放位置超过结束时间时停止，并播放下一个
		if (bPlay) {
			if (iEndTime > 0) {
				if (mPlayer != null) {
					int iCurrentTime = mPlayer.getCurrentPosition();
					Loge("TtsSound", " processStop() iCurrentTime"
							+ iCurrentTime + " iEndTime" + iEndTime);
					if (iCurrentTime > iEndTime) {
						Loge("TtsSound", "processStop called");
						// 已到，停止播放
						if (mPlayer != null) {
							mPlayer.stop();
							mPlayer.release();
							mPlayer = null;
						}
						// 播放下一个录音
						index = index + 1;
						// Past the last clip, startPlayNext sees bPlay still true and calls
						// delayedPlay.
						startPlayNext();

					}
				}

			}

		}

	}

}

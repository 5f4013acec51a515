/*
 * Wraps one shared MediaPlayer that plays a local path or a URL, mirroring each change into the
 * inherited play status (0 idle, 1 playing, 2 paused, 3 stopped) and into GlobalParam.playLock,
 * and telling registered listeners when playback starts, stops or fails. A start goes through
 * startPlayback or onlinePlay, which build a player and then call onStartPlayEvent. That call
 * notifies listeners and restarts a 200 ms timer that reports progress through
 * onSpeakProgressEvent. Pause, stop, completion and error paths release or pause the player,
 * cancel the timer and notify listeners. mPlayer, currentPlayPath, the static timer and listenList
 * are the state all these paths share.
 */
package com.alnora.gzhgspb.happytour.utils;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.tts.AudioPlayBase;
import com.alnora.gzhgspb.tts.TtsService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 在线音频播放器，播放状态变化时通知监听者。<br>
 * 状态值：0 空闲，1 播放中，2 暂停，3 停止
 */
@SuppressLint("NewApi")
public class RingPlayer extends AudioPlayBase implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnPreparedListener {

    /**
     * Bundle key under which saveState stores the sample file path.
     */
    private static final String SAMPLE_PATH_KEY = "sample_path";
    public final static int NO_ERROR = 0;
    public final static int STORAGE_ACCESS_ERROR = 1;
    public final static int INTERNAL_ERROR = 2;
    public final static int IN_CALL_RECORD_ERROR = 3;
    /**
     * Wall-clock millisecond mark for the playback start; on resume it is moved back by the
     * current position, so now minus this value equals the milliseconds already played.
     */
    private long mSampleStart = 0;// 时间戳
    private File mSampleFile = null;
    private MediaPlayer mPlayer = null;
    // 当前播放的路径
    public String currentPlayPath = "";
    public static String strTitleName = "";
    /**
     * Lazily created singleton handed out by getShareRingPlayer.
     */
    private static RingPlayer shareRingPlayer = null;
    /**
     * Static, so startTimer and stopTimer always act on the single timer of the process.
     */
    private static Timer timer;
    TimerTask task = null;

    /**
     * Add refuses duplicates, and every notification loop skips null entries.
     */
    private List<OnStateChangedListener> listenList = new ArrayList<OnStateChangedListener>();
    /**
     * Millisecond offset that onPrepared seeks to before starting; only values above 0 cause a
     * seek.
     */
    private int iSeekPlay = 0;

    /**
     * Runs on the Timer thread every 200 ms and reports percent, elapsed seconds and total
     * seconds. Example: position 30000 ms, duration 120000 ms, audio_duration 0 gives 30 s, 120 s
     * and 25 percent.
     */
    private void timerOut() {
        if (mPlayer != null) {
            int iCurrent = 0;
            int iAllTime = 0;
            int iTmpAll = 0;
            if (mPlayer != null) {
                iCurrent = mPlayer.getCurrentPosition() / 1000;
                // 取播放器时长与实际音频时长中较大者
                iAllTime = mPlayer.getDuration() / 1000;
                // audio_duration is compared with the player's duration in seconds, and the larger
                // of the two is used as the total.
                iTmpAll = audio_duration;
                if (iTmpAll > iAllTime) {
                    iAllTime = iTmpAll;
                }
            }

            // Elapsed time is capped at the total, so the percent never exceeds 100.
            if (iCurrent > iAllTime) {
                iCurrent = iAllTime;
            }

            int iProcess = 0;
            // Percent stays 0 when either value is 0, which also prevents a division by zero.
            if (iCurrent != 0 && iAllTime != 0) {
                iProcess = iCurrent * 100 / iAllTime;
            }

            onSpeakProgressEvent(iProcess, iCurrent, iAllTime);
        }
    }

    /**
     * Cancels any previous timer and task before scheduling new ones, so repeated calls leave only
     * one progress timer running.
     */
    public void startTimer() {
        if (timer != null) {
            try {
                timer.cancel();
                timer = null;
            } catch (Exception exx) {
                Log.e("lvyou", exx.getMessage());
            }
        }
        if (task != null) {
            try {
                task.cancel();
                task = null;
            } catch (Exception exx) {
                Log.e("lvyou", exx.getMessage());
            }
        }

        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                timerOut();
            }
        };
        // The first tick comes after 10 ms, then one every 200 ms.
        timer.schedule(task, 10, 200);
    }

    /**
     * Cancels the progress timer; it is safe to call when no timer exists.
     */
    private void stopTimer() {
        if (timer != null) {
            try {
                timer.cancel();
                timer = null;
            } catch (Exception exx) {
                Log.e("lvyou", exx.getMessage());
            }
        }
        if (task != null) {
            try {
                task.cancel();
                task = null;
            } catch (Exception exx) {
                Log.e("lvyou", exx.getMessage());
            }
        }
    }

    /**
     * The class lock ensures that concurrent first calls create only one instance.
     */
    public static RingPlayer getShareRingPlayer() {
        synchronized (RingPlayer.class) {
            if (shareRingPlayer == null) {
                shareRingPlayer = new RingPlayer();
            }
            return shareRingPlayer;
        }
    }

    /**
     * Returns true only while no sample file is held.
     */
    public boolean syncStateWithService() {
        if (mSampleFile == null) {
            return true;
        }
        return false;
    }

    /**
     * Stores the sample file's absolute path in the bundle under SAMPLE_PATH_KEY; a sample file
     * must be set before this is called.
     */
    public void saveState(Bundle recorderState) {
        recorderState.putString(SAMPLE_PATH_KEY, mSampleFile.getAbsolutePath());
    }

    /**
     * Receives playback callbacks; onOnlinePlayStart gets currentPlayPath, and onError gets one of
     * the error constants above.
     */
    public interface OnStateChangedListener {
        public void onStateChanged(int state);

        public void onError(int error);

        public void onPauseEvent(String strMessage, float fPercentage);

        public void onOnlinePlayStart(String strUrl);

        public void onOnlinePlayStop();
    }

    /** 添加监听 */
    public synchronized void addListenerSelf(OnStateChangedListener iGuide) {
        // A listener that is already registered is not added a second time, so it gets one
        // callback per event.
        if (!listenList.contains(iGuide)) {
            listenList.add(iGuide);
        }
    }

    /** 删除监听 */
    public synchronized void removeListenerSelf(OnStateChangedListener iGuide) {
        if (listenList.contains(iGuide)) {
            listenList.remove(iGuide);
        }
    }

    // Playback
    public synchronized int state() {
        // A live player overrides the stored status only when it is actually playing; otherwise
        // the stored status (for example 2 after a pause) is returned.
        if (mPlayer == null) {
            return 0;
        } else if (mPlayer.isPlaying()) {
            return 1;
        } else {
            // A paused or stopped player still reports 2 or 3 from here, not 0.
            return getPlayStatus();
        }
    }

    public synchronized boolean isPlaying() {
        if (mPlayer == null) {
            return false;
        } else {
            return mPlayer.isPlaying();
        }
    }

    /**
     * Whole seconds played, reported only while the status is playing or paused.
     */
    public int progress() {
        if ((getPlayStatus() == 1 || getPlayStatus() == 2)
                && mPlayer != null) {
            return mPlayer.getCurrentPosition() / 1000;
        }
        return 0;
    }

    public String progressformation() {
        if ((getPlayStatus() == 1 || getPlayStatus() == 2)
                && mPlayer != null) {
            return AudioUtil.getDurationFormat(mPlayer.getCurrentPosition() / 1000);
        }
        return "00:00";
    }

    public int Duration() {
        MyApp.saveLog("RingPlayer Duration() called", "logttslogtts.txt");
        int iTime = 0;
        if (mPlayer != null) {
            MyApp.saveLog(
                    "RingPlayer mPlayer.getDuration() ="
                            + mPlayer.getDuration(), "logttslogtts.txt");
            iTime = mPlayer.getDuration() / 1000;
        } else {
            MyApp.saveLog("RingPlayer Duration() is 0", "logttslogtts.txt");
        }
        return iTime;
    }

    public String getPlayProgress() {
        if ((getPlayStatus() == 1 || getPlayStatus() == 2)
                && mPlayer != null) {
            return AudioUtil.getDurationFormat((mPlayer.getCurrentPosition() / 1000)) + "/"
                    + AudioUtil.getDurationFormat((mPlayer.getDuration() / 1000));
        }
        return "0:00";
    }

    public String getNowPlayProgress() {
        if ((getPlayStatus() == 1 || getPlayStatus() == 2)
                && mPlayer != null) {
            return AudioUtil.getDurationFormat(mPlayer.getCurrentPosition() / 1000);
        }
        return "0:00";
    }

    public String getNowPlayProgressLeft() {
        if ((getPlayStatus() == 1 || getPlayStatus() == 2)
                && mPlayer != null) {
            // Remaining milliseconds; 180000 minus 65000 leaves 115000, which is formatted as 115
            // seconds.
            int iLeft = mPlayer.getDuration() - mPlayer.getCurrentPosition();
            return AudioUtil.getDurationFormat(iLeft / 1000);
        }
        return "0:00";
    }

    public String getAllPlayProgress() {
        if ((getPlayStatus() == 1 || getPlayStatus() == 2)
                && mPlayer != null) {

            return AudioUtil.getDurationFormat(mPlayer.getDuration() / 1000);
        }
        return "0:00";
    }

    /**
     * Fraction from 0 to 1 of the duration played; unlike the methods above, it does not check the
     * play status.
     */
    public float playProgress() {
        if (mPlayer != null) {
            return (float) mPlayer.getCurrentPosition()
                    / (float) mPlayer.getDuration();
        }
        return 0f;
    }

    public File sampleFile() {
        return mSampleFile;
    }

    /**
     * True only when a sample file is set and exists on disk.
     */
    public boolean getSampleStatus() {
        if (mSampleFile == null) {
            return false;
        } else
            return mSampleFile.exists();
    }

    /**
     * 以播放类型 0 播放指定地址
     */
    public synchronized void startPlayback(String strPath, String strName,
            float fPercentage) {
        startPlayback(strPath, strName, fPercentage, 0);
    }

    public synchronized void continuePlayback() {
        MyApp.saveLog("continuePlayback called", "playwindow.txt");
        if (mPlayer != null) {
            MyApp.saveLog("continuePlayback called 1", "playwindow.txt");
            mPlayer.start();
            this.setState(1,
                    "continuePlayback()");
            startTimer();
        }
    }
    
    /**
     * Builds, prepares and starts a player for strPath. It returns null after an
     * IllegalArgumentException or IOException, reporting INTERNAL_ERROR or STORAGE_ACCESS_ERROR to
     * listeners. This local mPlayer hides the field, so callers must assign the result.
     */
    public MediaPlayer createMediaPlayer(String strPath, float fPercentage){
    	MediaPlayer mPlayer=new MediaPlayer();    	
    	try {
            mPlayer.setDataSource(strPath);
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnBufferingUpdateListener(this);
            mPlayer.setOnPreparedListener(this);

            // Synchronous prepare, so the duration is known before the seek below.
            mPlayer.prepare();
            // fPercentage is used as a fraction: 0.25 with a 200000 ms duration seeks to 50000 ms.
            if (fPercentage > 0) {
                mPlayer.seekTo((int) (mPlayer.getDuration() * fPercentage));
            }
            audio_duration = 0;
            // Reset to 0 first, so a failing lookup cannot leave the previous track's length in
            // place.
            audio_duration = TourDataTool.getTrueVoiceDuration(strPath);
            iSeekPlay = 0; // 拖动的播放
            mPlayer.start();
            mSampleStart = System.currentTimeMillis();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            setError(INTERNAL_ERROR);
            mPlayer = null;
        } catch (IOException e) {
            e.printStackTrace();
            setError(STORAGE_ACCESS_ERROR);
            mPlayer = null;
        }
    	
    	return mPlayer;
    }

    /**
     * 播放在线地址，如果地址一样，定位到跟播放前状态
     * 
     * @param strPath
     *            URL地址
     * @param strName
     *            标题名称
     * @param fPercentage
     *            当前进度百分比
     * @param iPlayMode
     *            播放类型
     */
    public synchronized void startPlayback(String strPath, String strName,
            float fPercentage, int iPlayMode) {
        // Clears manual TTS playback first, so the two audio sources do not play at once.
        TtsService.getInstance().clearManualPlay();
        super.setPlayMode(iPlayMode, "startPlayback");
        strTitleName = strName;
        boolean bIsSamePath = false;
        // Paths are compared ignoring case; a match resumes the existing player instead of
        // rebuilding it.
        if (currentPlayPath.equalsIgnoreCase(strPath)) {
            bIsSamePath = true;
        }
        if (bIsSamePath) {
            if (mPlayer != null) {
                // Backdates the start mark by the current position so that elapsed-time math
                // continues from where playback stopped.
                mSampleStart = System.currentTimeMillis() - mPlayer.getCurrentPosition();
                mPlayer.start();

                this.setState(1,
                        "startPlayback");
            } else {
            	mPlayer=createMediaPlayer(strPath,fPercentage);
            }
        } else {
            // The new path is recorded before the old player is paused and released, so the
            // listeners notified below receive the new path.
            currentPlayPath = strPath;
            if (mPlayer != null) {
                pausePlayback();// 停止音乐
                clearPlayer();
                mPlayer=createMediaPlayer(strPath,fPercentage);
                mSampleStart = System.currentTimeMillis();
                this.setState(1,
                        "startPlayback1");
            } else {
            	mPlayer=createMediaPlayer(strPath,fPercentage);
            }
        }

        // Runs on every branch, including after createMediaPlayer has returned null.
        startTimer();
        onStartPlayEvent();
    }

    /**
     * 播放指定进度，如果在暂停状态，直接拖动进度。
     * 
     * @param fPercentage
     */
    public synchronized void startPlayback(float fPercentage) {
        // Always switches to play mode 1, whatever mode the current track was started with.
        super.setPlayMode(1, "startPlayback");
        int iState = state();
        // When paused, the player seeks and resumes in place; in every other state the player for
        // currentPlayPath is rebuilt at the requested fraction.
        if (iState == 2) {
            if (mPlayer != null) {
                mSampleStart = System.currentTimeMillis()
                        - mPlayer.getCurrentPosition();
                // Same fraction rule as createMediaPlayer: 0.5 of 240000 ms seeks to 120000 ms.
                mPlayer.seekTo((int) (mPlayer.getDuration() * fPercentage));
                mPlayer.start();
                this.setState(1,
                        "startPlayback2");
                
            } else {
        		mPlayer=createMediaPlayer(currentPlayPath,fPercentage);
                
            }

        } else {
            // The pause and release come first so that the old player's resources are freed before
            // the new one is created.
            pausePlayback();
            clearPlayer();
            mPlayer=createMediaPlayer(currentPlayPath,fPercentage);
            mSampleStart = System.currentTimeMillis();
            this.setState(1,
                    "startPlayback3");
        }
        iSeekPlay = 0;// 拖动的播放
        onStartPlayEvent();
    }

    /**
     * 网络线上播放
     * 
     * @param strUrl
     *            url路径
     * @param iStart
     *            开始位置
     */

    public synchronized void onlinePlay(String strUrl, int iStart, String name,
                                        int iPlayMode) {
        Log.e("test", "onlinePlay url " + strUrl);
        strTitleName = name;
        super.setPlayMode(iPlayMode, "onlinePlay");
        pausePlayback();
        clearPlayer();
        currentPlayPath = strUrl;
        mPlayer = new MediaPlayer();
        try {
            audio_duration = 0;
            audio_duration = TourDataTool.getTrueVoiceDuration(strUrl);
            mPlayer.setDataSource(strUrl); // URL
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnBufferingUpdateListener(this);
            mPlayer.setOnPreparedListener(this);
            // Saved so that onPrepared can seek to this offset; this path never calls start()
            // itself, and the start comes from onPrepared.
            iSeekPlay = iStart;
            mPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            setError(INTERNAL_ERROR);
            Log.e("onlinePlayerror", "INTERNAL_ERROR:" + INTERNAL_ERROR + e.toString());
            mPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
            setError(STORAGE_ACCESS_ERROR);
            Log.e("onlinePlayerror", "STORAGE_ACCESS_ERROR:" + e.toString());
            mPlayer = null;
        }
        // Listeners are told of a start only when preparation succeeded; after a failure, playLock
        // returns to 0.
        if (mPlayer != null) {
            startTimer();
            onStartPlayEvent();
        } else {
            GlobalParam.playLock.setState(0,
                    "RingPlayer onlinePlay()");
        }
    }

    /**
     * Reports true whenever a player instance exists, whether it is playing, paused or prepared.
     */
    @Override
    public boolean isResumd() {
        if (mPlayer != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Without a player, nothing can be resumed, so the status and playLock are set to paused (2)
     * instead.
     */
    public void resumePlay() {
        if (mPlayer != null) {
            clearDelayedTask();
            onSpeakResumedEvent();
            setPlayStatus(1, "RingPlayer resumePlay");
            GlobalParam.playLock.setState(1,
                    "RingPlayer resumePlay()");
            mPlayer.start();
            startTimer();
        } else {
            setPlayStatus(2, "RingPlayer resumePlay");
            GlobalParam.playLock.setState(2,
                    "RingPlayer resumePlay()");
        }
    }

    /** 暂停播放，没有播放器时置为空闲状态 */
    public synchronized void pausePlayback() {
        // Without a player there is nothing to pause, so the status becomes idle (0) rather than
        // paused.
        if (mPlayer == null) {
            this.setState(0,
                    "pausePlayback1");
            return;
        }
        stopTimer();
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        this.setState(2,
                "pausePlayback2");
        onPauseEvent();
        MyApp.getInstance().clearAllNotify();
        MyApp.getInstance().mStopUiUpdate = true;
        GlobalParam.playLock.setState(2,
                "RingPlayer pausePlayback()");
        // Inherited from AudioPlayBase and called after every pause that has a player.
        delayedPlay();
        return;
    }

    /**
     * Releasing a live player does not change the status; only the null case sets it to idle.
     */
    private void clearPlayer() {
        if (mPlayer == null)
            this.setState(0,
                    "clearPlayer");
        else {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Releases the player, marks the status as stopped (3) and notifies listeners. playLock is
     * left alone when the collection can advance to the next item.
     */
    public synchronized void stopPlayback(String strFrom) {
        MyApp.saveLog("RingPlayer stopPlayback  strFrom=" + strFrom, "autoTourControl.log");
        clearPlayer();
        this.setState(3,
                "stopPlayback1");
        MyApp.getInstance().clearAllNotify();
        MyApp.getInstance().mStopUiUpdate = true;
        if (MyApp.canCollectionPlayNext() == false) {
            GlobalParam.playLock.setState(3,
                    "RingPlayer stopPlayback()");
        }

        // When the track that stopped is the TTS error audio, the app restarts.
        if (currentPlayPath
                .equalsIgnoreCase(DefinitionAdv.getTtsErrorAudioPath())) {
            MyApp.getInstance().restartApp();
        }

        // 通知监听者播放已停止
        onStopEvent();
    }

    /**
     * Same teardown as stopPlayback, but it does not check for the error audio and does not notify
     * listeners.
     */
    public synchronized void resetPlayback(String strFrom) {
        MyApp.saveLog("RingPlayer resetPlayback  strFrom=" + strFrom, "autoTourControl.log");
        clearPlayer();
        this.setState(3,
                "stopPlayback1");
        MyApp.getInstance().clearAllNotify();
        MyApp.getInstance().mStopUiUpdate = true;
        if (MyApp.canCollectionPlayNext() == false) {
            GlobalParam.playLock.setState(3,
                    "RingPlayer stopPlayback()");
        }

    }

    /** 停止播放 */
    public void stop(String strFrom) {
        MyApp.saveLog("RingPlayer stop  strFrom=" + strFrom, "autoTourControl.log");
        this.stopPlayback("ringplayer stop()");
        return;
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
     * Listeners receive onOnlinePlayStop twice here, because stop already calls onStopEvent.
     */
    @Override
    public boolean onError(MediaPlayer mp, int arg1, int arg2) {
        Log.e("onlinePlayerror", "onError called ");
        this.stop("onError");
        onStopEvent();
        setError(STORAGE_ACCESS_ERROR);
        return true;
    }

    ;

    // Callbacks
    public synchronized void onStartPlayEvent() {
        // Records the start time, sets playLock to playing, notifies listeners with the current
        // path and restarts the progress timer.
        GlobalParam.lastTtsPlayTimer = System.currentTimeMillis();
        GlobalParam.playLock.setState(1,
                "RingPlayer onStartPlayEvent()");
        for (int i = 0; i < listenList.size(); i++) {
            if (listenList.get(i) == null)
                continue;
            listenList.get(i).onOnlinePlayStart(currentPlayPath);
        }
        startTimer();
        onSpeakStartEvent();
    }

    public synchronized void onPauseEvent() {
        onSpeakPauseEvent();
    }

    public synchronized void onStopEvent() {
        // The timer is cancelled before listeners are notified, so no progress tick can follow the
        // stop callback.
        stopTimer();
        for (int i = 0; i < listenList.size(); i++) {
            if (listenList.get(i) == null)
                continue;
            listenList.get(i).onOnlinePlayStop();
        }
        onSpeakStopEvent();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Stops first; MyApp.CollectionPlayNext() then runs on every completion, and only the log
        // line depends on its result.
        this.stop("onCompletion");
        if (MyApp.CollectionPlayNext()) {
            MyApp.saveLog("RingPlayer stopPlayback() MyApp.CollectionPlayNext()", "autoTourControl.log");
        } else {
            MyApp.saveLog(MyApp.getTimeShort() + "  delayedPlay：",
                    "2015-10-19.log");
        }
    }

    public void setState(int state, String strFrom) {
        MyApp.saveLog("Ringplayer setState  strFrom=" + strFrom, "autoTourControl.log");
        MyApp.saveLog("Ringplayer setState  state=" + state + " mState=" + getPlayStatus(), "autoTourControl.log");
        // Repeated states are dropped, so an unchanged status is never written again; both calls
        // are logged either way.
        if (state == getPlayStatus())
            return;
        setPlayStatus(state, "ringplay setState..");
    }

    /**
     * Each non-null listener receives the error code in registration order.
     */
    public void setError(int error) {
        for (int i = 0; i < listenList.size(); i++) {
            if (listenList.get(i) == null)
                continue;
            listenList.get(i).onError(error);
        }
    }

    ;

    @Override
    public void onBufferingUpdate(MediaPlayer mplayer, int percent) {
    }

    /**
     * playLock is set to playing before the checks below, so it is set even for a null or outdated
     * player.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        GlobalParam.playLock.setState(1,
                "RingPlayer onPrepared()");
        if (mp == null) {
            return;
        }
        // Callbacks from a player that has already been replaced are ignored; only the current one
        // seeks and starts.
        if (mp == mPlayer) {
            if (iSeekPlay > 0) {
                mp.seekTo(iSeekPlay);
            }
            MyApp.getInstance().startNewVibrato();
            mp.start();

            mSampleStart = System.currentTimeMillis();
            this.setState(1, "onPrepared");
        }
    }

    /**
     * Pauses and releases the player and stops the timer, setting playLock to idle without
     * changing the inherited play status.
     */
    @Override
    public void clearManualPlay() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
            mPlayer.release();
            mPlayer = null;
        }
        stopTimer();
        GlobalParam.playLock.setState(0,
                "tts clearManualPlay()");
    }

}

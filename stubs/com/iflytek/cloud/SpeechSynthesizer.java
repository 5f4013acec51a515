// Stand-in for iFlytek MSC (com.iflytek.cloud.SpeechSynthesizer): not served by any registry, and its engine
// cannot run here. It "speaks" a text for a time derived from the text (CJK characters take longer than letters)
// and the "speed" parameter (0..100, 50 = normal), and reports begin, progress (1..100 %) and completion to the
// listener on the main looper.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

	/** speaking time at normal speed of one ideographic character, and of any other character */
	private static final long MS_PER_IDEOGRAPH = 250;
	private static final long MS_PER_OTHER = 70;

	private static SpeechSynthesizer sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<String, String> mParams = new HashMap<String, String>();

	private SynthesizerListener mListener;
	private int mLength;
	private long mStepMs;
	private int mPercent;
	private boolean mBegun;
	private boolean mSpeaking;
	private boolean mPaused;

	private final Runnable mStep = new Runnable() {
		@Override
		public void run() {
			SynthesizerListener listener;
			int length;
			boolean begin;
			int percent;
			int beginPos;
			int endPos;
			synchronized (SpeechSynthesizer.this) {
				if (!mSpeaking || mPaused) {
					return;
				}
				listener = mListener;
				length = mLength;
				begin = !mBegun;
				if (begin) {
					mBegun = true;
				} else {
					mPercent++;
				}
				percent = mPercent;
				beginPos = length * (percent - 1) / 100;
				endPos = length * percent / 100;
				if (percent >= 100) {
					mSpeaking = false;
					mListener = null;
				} else {
					mHandler.postDelayed(this, mStepMs);
				}
			}
			if (begin) {
				listener.onBufferProgress(100, 0, length, null);
				listener.onSpeakBegin();
				return;
			}
			listener.onSpeakProgress(percent, beginPos, endPos);
			if (percent >= 100) {
				listener.onCompleted(null);
			}
		}
	};

	private SpeechSynthesizer() {
	}

	public static synchronized SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
		if (sInstance == null) {
			sInstance = new SpeechSynthesizer();
		}
		if (listener != null) {
			sInstance.mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(0);
				}
			});
		}
		return sInstance;
	}

	/** a null value removes the parameter; key "params" with null clears them all */
	public synchronized boolean setParameter(String key, String value) {
		if ("params".equals(key) && value == null) {
			mParams.clear();
		} else if (value == null) {
			mParams.remove(key);
		} else {
			mParams.put(key, value);
		}
		return true;
	}

	public synchronized int startSpeaking(String text, SynthesizerListener listener) {
		mHandler.removeCallbacks(mStep);
		long duration = 0;
		for (int i = 0; i < text.length(); i++) {
			duration += Character.isIdeographic(text.charAt(i)) ? MS_PER_IDEOGRAPH : MS_PER_OTHER;
		}
		int speed = mParams.containsKey("speed") ? Integer.parseInt(mParams.get("speed")) : 50;
		if (speed > 0) {
			duration = duration * 50 / speed;
		}
		mListener = listener;
		mLength = text.length();
		mStepMs = Math.max(duration / 100, 1);
		mPercent = 0;
		mBegun = false;
		mSpeaking = true;
		mPaused = false;
		mHandler.post(mStep);
		return 0;
	}

	/** ends the session; the listener hears nothing more of it */
	public synchronized void stopSpeaking() {
		mHandler.removeCallbacks(mStep);
		mSpeaking = false;
		mPaused = false;
		mListener = null;
	}

	public synchronized void pauseSpeaking() {
		if (!mSpeaking || mPaused) {
			return;
		}
		mHandler.removeCallbacks(mStep);
		mPaused = true;
		final SynthesizerListener listener = mListener;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSpeakPaused();
			}
		});
	}

	public synchronized void resumeSpeaking() {
		if (!mSpeaking || !mPaused) {
			return;
		}
		mPaused = false;
		final SynthesizerListener listener = mListener;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSpeakResumed();
			}
		});
		mHandler.postDelayed(mStep, mBegun ? mStepMs : 0);
	}

	/** true from startSpeaking until the text is spoken or stopped, also while paused */
	public synchronized boolean isSpeaking() {
		return mSpeaking;
	}

	public boolean destroy() {
		stopSpeaking();
		synchronized (SpeechSynthesizer.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
		return true;
	}
}

/*
 * Animates a button's background by cycling drawables on a fixed period. Each init overload stores
 * the frame lists and calls start. start schedules a Timer whose task posts message 1 to a
 * Handler, which then calls setDrawable on the Handler's thread. setDrawable advances the playing
 * list after play(true); otherwise it shows the default list or a fixed resource. clear cancels
 * the timer and must be called to stop the ticks.
 */
package com.alnora.gzhgspb.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlayButtonGeneral extends Button {
	private List<Drawable> drawableList;
	private List<Drawable> drawableListDefault;
	private Timer timer;
	private TimerTask timerTask;
	private int notPlayRSID = -1;
	private int iRepeatTime = 300;
	private boolean isPlaying;
	/**
	 * Built in a field initializer, so it is bound to the looper of the thread that constructs the
	 * view; each timer tick is moved off the Timer thread before the view is touched.
	 */
	private Handler Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				setDrawable();
			}
		}
	};

	public boolean isChangeDrawable = false;

	public PlayButtonGeneral(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public PlayButtonGeneral(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public PlayButtonGeneral(Context context) {
		super(context);
	}

	public void init(List<Drawable> drawableList, int defaultRSID, int iRepeat) {
		iRepeatTime = iRepeat;
		this.drawableList = drawableList;
		notPlayRSID = defaultRSID;
		setBackgroundResource(notPlayRSID);
		start();
	}

	public int getDefaultDrawable() {
		return notPlayRSID;
	}

	public void setDefaultDrawable(int defaultRSID) {
		notPlayRSID = defaultRSID;
	}

	public void init(List<Drawable> drawableList, List<Drawable> drawableListDefault, int iRepeat) {
		iRepeatTime = iRepeat;
		this.drawableList = drawableList;
		this.drawableListDefault = drawableListDefault;
		start();
	}

	private void start() {
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				Handler.sendEmptyMessage(1);
			}
		};
		// Resets the frame index and the paused state; the first timer run is immediate (delay 0),
		// then it repeats every iRepeatTime ms.
		now_position = 0;
		isPlaying = false;
		timer.schedule(timerTask, 0, iRepeatTime);
	}

	/**
	 * @param flag
	 *            true to run the playing animation, false to stop it
	 */
	public void play(boolean flag) {
		isPlaying = flag;
	}

	/**
	 * You must call this when status not visible.
	 */
	public void clear() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private int now_position = -1;
	private int now_position_default = -1;

	@SuppressLint("NewApi")
	private void setDrawable() {
		if (getVisibility() == VISIBLE) {
			if (isPlaying) {
				// Wraps to 0 after the last index: with three frames and the index at 0 after
				// start, successive playing ticks show frames 1, 2, 0, 1.
				if (drawableList.size() - now_position == 1) {
					now_position = 0;
				} else {
					now_position++;
				}
				setBackgroundDrawable(drawableList.get(now_position));
			} else if (notPlayRSID == -1) {
				if (drawableListDefault.size() - now_position_default == 1) {
					now_position_default = 0;
				} else {
					now_position_default++;
				}
				setBackgroundDrawable(drawableListDefault.get(now_position_default));
			} else if (isChangeDrawable) {
				setBackgroundResource(notPlayRSID);
			}
		}
	}

}

/*
 * Runs a full-screen, bottom-anchored dialog for hold-to-record voice clips saved to a given file.
 * Pressing the restart button starts a Timer ticking every iTimerUnit (100) ms and a background
 * thread that waits one second and then starts MediaRecorder. Releasing stops both, then either
 * reports a too-short press and resets, or swaps in the play, save and cancel-save buttons.
 * Playback goes through RingPlayer while runnableUi redraws progress every 100 ms. show, dismiss,
 * save and the close paths report to OnRecordListener and switch the app's recording mode on and
 * off.
 */
package com.alnora.gzhgspb.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.happytour.utils.GenUtil;
import com.alnora.gzhgspb.happytour.utils.OtherUtil;
import com.alnora.gzhgspb.happytour.utils.RingPlayer;
import com.alnora.gzhgspb.trace.DateUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class RecordAudioDialog extends Dialog {
	private final String TAG = "RecordAudioDialog:";
	private Activity context;
	private Timer re_timer;

	private boolean isruning;

	private MediaRecorder mMediaRecorder;
	private File path;
	private boolean btn_restartclickable;
	private int s;
	private boolean record_appear;
	private TextView re_time;
	private Button btn_play, btn_restart, ok_save, cancel_save;

	private Handler handler_timeprogress = new Handler();

	private boolean playing;

	/**
	 * Hold length in milliseconds, written by record_handler from the timer tick count. It is the
	 * value checked against MIN_INTERVAL_TIME and the total shown during playback.
	 */
	private int record_mintag;
	private String strFilePath;
	private String tempFName;
	private int iTimerUnit;

	private final static int MIN_INTERVAL_TIME = 1000;// 1s
	public static final int TOOSHORT = 1099;

	private OnRecordListener onRecordListener;

	private Thread thread;

	public void setOnRecordListener(OnRecordListener onRecordListener) {
		this.onRecordListener = onRecordListener;
	}

	public RecordAudioDialog(Activity context, String strSaveFilePath) {
		super(context,R.style.full_screen_dialog);
		this.context = context;
		tempFName = "recaudio_";

		iTimerUnit = 100;

		this.strFilePath = strSaveFilePath;
		Log.e(TAG, TAG + this.strFilePath);
		path = new File(strFilePath);
		// 确保父目录存在
		path.getParentFile().mkdirs();
		// Removes any file already at the save path so nothing from an earlier run remains there.
		if (path.exists())
			path.delete();
		btn_restartclickable = true;
		setCanceledOnTouchOutside(true);

		// A back press or a touch outside lands here: playback and display reset at once, and the
		// app leaves recording mode two seconds later.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				resetall();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						MyApp.getInstance().stopRecordingMode();
					}
				}, 2000);
			}
		});

		Window localWindow = getWindow();
		View view = localWindow.getLayoutInflater().inflate(
				R.layout.dialogforrecord, null);
		
		// Wraps the inflated layout in a full-size vertical LinearLayout with bottom gravity so
		// the controls sit at the bottom of the full-screen window.
		LinearLayout layout = new LinearLayout(view.getContext());

		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.BOTTOM);

		layout.addView(view);

		localWindow.setContentView(layout);

		WindowManager.LayoutParams lp = localWindow.getAttributes();

		localWindow.setGravity(Gravity.BOTTOM);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		re_time = (TextView) localWindow.findViewById(R.id.re_time);

		btn_restart = (Button) localWindow.findViewById(R.id.restart);
		btn_restart.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				int i = arg1.getAction();
				switch (i) {
				case MotionEvent.ACTION_DOWN: {
					// Cleared on press and set again on release, so a second press cannot start
					// another recording and a release without a matching press is ignored.
					if (btn_restartclickable) {
						btn_restartclickable = false;
						isruning = false;
						record_mintag = 0;
						if (path.exists())
							path.delete();
						re_time.setTextColor(getContext().getResources()
								.getColor(R.color.red));
						re_time.setTextSize(getContext().getResources()
								.getDimension(R.dimen.sildersizelarge));

						GenUtil.print(TAG, "--->Recording started!");
						// A release within the first second interrupts the sleep, so the thread
						// returns without calling record and isruning stays false.
						thread = new Thread(new Runnable() {
							public void run() {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
									return;
								}
								record();
							}
						});
						thread.start();
						// Ticks count from the press, so record_mintag measures the whole hold,
						// including the one-second wait.
						startTimer();
					}
				}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP: {
					if (!btn_restartclickable) {
						re_timer.cancel();
						thread.interrupt();
						try {
							// Waiting for the thread means record has either finished or never run
							// before the recorder is stopped, so it cannot start after this point.
							thread.join();
						} catch (InterruptedException e) {
						}
						if (isruning && mMediaRecorder != null) {
							try {
								mMediaRecorder.stop();
								mMediaRecorder.release();
								mMediaRecorder = null;
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						try {
							thread.join();
						} catch (InterruptedException e) {

						}

						MyApp.saveLog("record_mintag=" + record_mintag,
								"RecordAudioDialog.log");

						// Too short when the recorder never started or the hold was under 1000 ms.
						// A release at tick 8 gives record_mintag 800 and resets; tick 15 gives
						// 1500 and shows the playback buttons.
						if (!isruning || record_mintag < MIN_INTERVAL_TIME) {
							if (onRecordListener != null) {
								MyApp.saveLog("onPressTooShort called",
										"RecordAudioDialog.log");
								onRecordListener.onPressTooShort();
							}
							resetall();
						} else
							playbtn_nodisplay();
						btn_restartclickable = true;
					}
				}
					break;
				default:
					break;
				}
				// Returning false lets the button's own touch handling, such as its pressed state,
				// still run.
				return false;
			}
		});

		btn_play = (Button) localWindow.findViewById(R.id.btn_play);
		btn_play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {

				record_appear = true;
				String time = OtherUtil
						.FormatDuration_re((record_mintag) / 1000);
				// Stopping freezes the display at "00:00/" plus the total. Starting resets s and
				// begins the progress loop.
				if (playing) {
					resetTime(time);
					GenUtil.print("test", "停止播放");
					playing = false;
					btn_play.setBackgroundResource(R.drawable.xml_btn_re_play);

					RingPlayer.getShareRingPlayer().pausePlayback();
				} else {
					s = 0;
					playing = true;
					btn_play.setBackgroundResource(R.drawable.xml_btn_re_stop);

					RingPlayer.getShareRingPlayer().onlinePlay(strFilePath, 0,
							getContext().getResources().getString(R.string.btn_record),
							0);

					handler_timeprogress.post(runnableUi);
				}
			}

		});

		ok_save = (Button) localWindow.findViewById(R.id.ok_save);
		ok_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				resetall();
				recordsave();
				record_appear = false;
				// cancel also runs the cancel listener above and then dismiss, which notifies
				// onRecordDialogDismiss.
				cancel();

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						MyApp.getInstance().stopRecordingMode();
					}
				}, 2000);

				updatetimer();
			}
		});

		cancel_save = (Button) localWindow.findViewById(R.id.cancel_save);
		cancel_save.setOnClickListener(new View.OnClickListener() {
			// Discards the take but keeps the dialog open, restoring the restart button for
			// another try.
			public void onClick(View paramView) {
				resetall();
				playbtn_display();

				MyApp.getInstance().stopRecordingMode();
			}
		});

		final Button btnCancel = (Button) localWindow.findViewById(R.id.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				record_appear = false;
				cancel();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						MyApp.getInstance().stopRecordingMode();
					}
				}, 2000);
				updatetimer();
			}
		});

		resetall();
	}

	/**
	 * Runs on the background thread. MediaRecorder needs the source, format, encoder and output
	 * file set in this order before prepare and start. isruning is set only once start succeeds.
	 * On an exception the recorder is released, so the release handler treats the press as too
	 * short.
	 */
	public void record() {
		try {
			// 创建MediaRecorder
			if (mMediaRecorder != null) {
				mMediaRecorder.stop();
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
			mMediaRecorder = new MediaRecorder();
			// 设置录音的声音来源
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 设置录制的声音的输出格式（必须在设置声音编码格式之前设置）
			mMediaRecorder.setOutputFormat(android.media.MediaRecorder.OutputFormat.DEFAULT);
			// 设置声音编码的格式
			mMediaRecorder.setAudioEncoder(android.media.MediaRecorder.AudioEncoder.DEFAULT);
			// 设置录音保存的文件
			mMediaRecorder.setOutputFile(path.getAbsolutePath());
			// 开始录音
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			// 记录开始录音状态
			isruning = true;

		} catch (Exception ex) {
			ex.printStackTrace();
			if (mMediaRecorder != null) {
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
		}
	}

	/**
	 * Built on the thread that constructs the dialog, so messages sent from the Timer thread are
	 * handled there and can touch re_time. Ticks are ignored once the activity is finishing.
	 */
	private Handler record_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!context.isFinishing()) {
				int iTime = msg.what;
				// Each tick is iTimerUnit ms, so tick 25 gives 2500 ms. The display is formatted
				// from 2500 / 1000 = 2 whole seconds.
				record_mintag = (iTimerUnit) * iTime;
				String strMsg;
				strMsg = OtherUtil
						.FormatDuration_re((iTimerUnit * iTime) / 1000);
				re_time.setText(strMsg);
			}
		}
	};

	public void startTimer() {
		re_timer = new Timer();
		// The first tick fires at delay 0 and carries 0. After that one fires every iTimerUnit ms
		// until re_timer is cancelled on release.
		re_timer.schedule(new TimerTask() {
			int i = 0;

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = i++;
				record_handler.sendMessage(msg);
			}
		}, 0, iTimerUnit);
	}

	/**
	 * Undoes the red, large style set when recording starts: re_time goes back to "00:00" in
	 * transparent colour at the smaller size.
	 */
	private void resetall() {
		playing = false;
		RingPlayer.getShareRingPlayer().pausePlayback();

		handler_timeprogress.removeCallbacks(runnableUi);

		re_time.setText("00:00");
		btn_play.setBackgroundResource(R.drawable.xml_btn_re_play);

		re_time.setTextColor(getContext().getResources().getColor(
				R.color.transparent));
		re_time.setTextSize(getContext().getResources().getDimension(
				R.dimen.sildersize));

	}

	public void resetTime(String time) {
		re_time.setText("00:00/" + time);
		handler_timeprogress.removeCallbacks(runnableUi);
	}

	public void recordsave() {
		if (onRecordListener != null) {
			onRecordListener.onRecordSave(strFilePath);
		}
	}

	public void fileRename(String strIn, String strOut) {
		File fileIn = new File(strIn);
		File fileOut = new File(strOut);
		fileIn.renameTo(fileOut);
	}

	private void playbtn_nodisplay() {
		btn_restart.setVisibility(View.GONE);
		btn_play.setVisibility(View.VISIBLE);
		ok_save.setVisibility(View.VISIBLE);
		cancel_save.setVisibility(View.VISIBLE);
	}

	private long lastUserTouchTimer = 0;

	private void updatetimer() {
		lastUserTouchTimer = DateUtil.getMillis();
	}

	private void playbtn_display() {
		btn_restart.setVisibility(View.VISIBLE);
		btn_play.setVisibility(View.GONE);
		ok_save.setVisibility(View.GONE);
		cancel_save.setVisibility(View.GONE);
	}

	/**
	 * Advances s by one unit per 100 ms until it reaches record_mintag / iTimerUnit. With
	 * record_mintag 3500 it stops at s 35, showing 3 seconds of 3. It keeps reposting itself until
	 * resetTime or resetall removes it.
	 */
	private Runnable runnableUi = new Runnable() {
		@Override
		public void run() {
			String time = OtherUtil.FormatDuration_re((record_mintag) / 1000);
			if (s < record_mintag / iTimerUnit) {
				s++;
				String progress = OtherUtil.FormatDuration_re((s * iTimerUnit) / 1000);
				re_time.setText(progress + "/" + time);
			}
			handler_timeprogress.postDelayed(runnableUi, 1*100);

		}
	};

	@Override
	public void show() {
		// Recording mode is entered before the listener is told and the window is shown.
		MyApp.getInstance().startRecordingMode();

		if (onRecordListener != null) {
			onRecordListener.onRecordDialogShow();
		}
		super.show();

	}

	@Override
	public void dismiss() {
		if (onRecordListener != null) {
			onRecordListener.onRecordDialogDismiss();
		}
		super.dismiss();

	}

	/**
	 * Callbacks for the dialog's lifecycle, for a saved file's path, and for a press that ended
	 * before recording reached one second.
	 */
	public interface OnRecordListener {
		public void onRecordDialogShow();

		public void onRecordDialogDismiss();

		public void onRecordSave(String path);

		public void onPressTooShort();
	}
}

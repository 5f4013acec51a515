package com.alnora.gzhgspb.tts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.happytour.utils.GooglePlayUtil;
import com.alnora.gzhgspb.happytour.utils.OtherAppUtil;
import com.alnora.gzhgspb.happytour.utils.OtherUtil;
import com.alnora.gzhgspb.happytour.utils.RingPlayer;
import com.alnora.gzhgspb.pay.LoginPreviewActivity;
import com.alnora.gzhgspb.pay.PayMethodSelectGroupForGoogleActivity;
import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;
import com.alnora.gzhgspb.total.widget.DialogPlus;

/**
 * 试用版播放检查和播放记录
 * 试用版只能收听 maxaudioplay 段真人语音（OtherAppUtil 中的规则），听过的语音记录在本地并报告服务器
 */
public class AudioPlayUtil {
	/* 激活状态变化的广播 */
	public static final String ACTIVATEREFRESH = "com.alnora.gzhgspb.ACTIVATEREFRESH";

	private static DialogPlus dialogPlus = null;

	/**
	 * 播放导游对象（通过 TtsService，没有真人语音时为语音合成）
	 * 试用版真人语音额度已用完时：可以免费使用语音合成的版本提示后用语音合成播放，否则提示购买
	 */
	public static void audioPassChecked_with_tts(Activity activity, ITourData td, int percentage, int playMode) {
		if (td.isAudioFlag() && OtherAppUtil.isPlayTrueVoice(td.getAudioPath())) {
			if (OtherAppUtil.getTrialMode() == OtherAppUtil.TTSFREEUSE) {
				createAudioPlayEndDialog_with_tts_continue(activity, td, percentage, playMode);
			} else {
				createAudioPlayEndDialog_without_tts_continue(activity);
			}
			return;
		}
		TtsService.getInstance().chooseStartPlay(td, percentage, playMode);
	}

	/**
	 * 直接播放语音文件（没有语音合成）
	 * @return 0 开始播放，1 试用版额度已用完（提示购买）
	 */
	public static int audioPassChecked_without_tts(Activity activity, String audioPath) {
		if (OtherAppUtil.isPlayTrueVoice(audioPath)) {
			createAudioPlayEndDialog_without_tts_continue(activity);
			return 1;
		}
		RingPlayer.getShareRingPlayer().startPlayback(audioPath, "", 0.f, 0);
		new AudioPlayUtil().checkAndReportAudioEvent(audioPath);
		return 0;
	}

	/**
	 * 模拟导游时不能手动播放
	 */
	public static void createNoPlayOnSimulatorDialog(Activity activity) {
		hideDialog();
		dialogPlus = new DialogPlus(activity);
		dialogPlus.setCanceledOnTouchOutside(false);
		dialogPlus.setTitleText(activity.getString(R.string.txt_simulator));
		dialogPlus.setImageVisible(false);
		dialogPlus.setDesc(activity.getString(R.string.txt_practice_guider_text));
		dialogPlus.setCheckVisible(false);
		dialogPlus.setEditTextStatus(false, "");
		dialogPlus.setPositiveButtonText(activity.getString(R.string.btn_ok));
		dialogPlus.setNegativeButton(false);
		dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
			@Override
			public void onDialogPlusPositiveButtonPress(DialogPlus plus) {
				hideDialog();
			}

			@Override
			public void onDialogPlusNegativeButtonPress(DialogPlus plus) {
			}
		});
		dialogPlus.show();
	}

	/**
	 * 试用版真人语音额度用完：只能购买
	 */
	public static void createAudioPlayEndDialog_without_tts_continue(final Context context) {
		hideDialog();
		dialogPlus = new DialogPlus(context);
		dialogPlus.setCanceledOnTouchOutside(false);
		dialogPlus.setTitleText(context.getString(R.string.txt_dialog_title));
		dialogPlus.setImageVisible(false);
		dialogPlus.setDesc(context.getString(R.string.txt_order_desc_order));
		dialogPlus.setCheckVisible(false);
		dialogPlus.setEditTextStatus(false, "");
		dialogPlus.setClose(true);
		dialogPlus.setPositiveButtonText(context.getString(R.string.txt_audioplay_pay));
		dialogPlus.setNegativeButton(false);
		dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
			@Override
			public void onDialogPlusPositiveButtonPress(DialogPlus plus) {
				hideDialog();
				gotoPay(context);
			}

			@Override
			public void onDialogPlusNegativeButtonPress(DialogPlus plus) {
			}
		});
		dialogPlus.show();
	}

	/**
	 * 试用版真人语音额度用完：可以购买，或者继续用语音合成收听
	 */
	private static void createAudioPlayEndDialog_with_tts_continue(final Context context, final ITourData td,
			final int percentage, final int playMode) {
		hideDialog();
		String strDesc = context.getString(R.string.txt_audioplay_ttsplay_desc);
		String strCount = context.getString(R.string.maxaudioplay);
		if (!OtherUtil.isChinese2(strDesc)) {
			strCount = "";
		}
		dialogPlus = new DialogPlus(context);
		dialogPlus.setCanceledOnTouchOutside(false);
		dialogPlus.setTitleText(context.getString(R.string.txt_dialog_title));
		dialogPlus.setImageVisible(false);
		dialogPlus.setDesc(String.format(strDesc, strCount));
		dialogPlus.setCheckVisible(false);
		dialogPlus.setEditTextStatus(false, "");
		dialogPlus.setClose(true);
		dialogPlus.setPositiveButtonText(context.getString(R.string.txt_audioplay_pay));
		dialogPlus.setNegativeButtonText(context.getString(R.string.txt_audioplay_continue));
		dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
			@Override
			public void onDialogPlusPositiveButtonPress(DialogPlus plus) {
				hideDialog();
				gotoPay(context);
			}

			@Override
			public void onDialogPlusNegativeButtonPress(DialogPlus plus) {
				hideDialog();
				// 额度已用完，TtsService 用语音合成播放
				TtsService.getInstance().chooseStartPlay(td, percentage, playMode);
			}
		});
		dialogPlus.show();
	}

	// 购买：GooglePlay 版本直接选择产品，其他版本先输入手机号
	private static void gotoPay(Context context) {
		Intent intent;
		if (GooglePlayUtil.isGoogleVersion(context)) {
			intent = new Intent(context, PayMethodSelectGroupForGoogleActivity.class);
			intent.putExtra("phone", "");
			intent.putExtra("strOrderString", "");
		} else {
			intent = new Intent(context, LoginPreviewActivity.class);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void hideDialog() {
		if (dialogPlus != null) {
			dialogPlus.dismiss();
			dialogPlus = null;
		}
	}

	/**
	 * 广播激活状态变化
	 */
	public static void sendActivateAction() {
		MyApp.saveLog("AudioPlayUtil sendActivateAction ", "handlerSetMsg.txt");
		Intent mIntent = new Intent(ACTIVATEREFRESH);
		MyApp.getInstance().sendBroadcast(mIntent);
	}

	public void checkAndReportAudioEvent(ITourData td) {
		if (td != null && td.isAudioFlag()) {
			checkAndReportAudioEvent(td.getAudioPath());
		}
	}

	/**
	 * 试用版播放真人语音时记录：新的语音在额度内时记为已听并报告服务器；
	 * 额度已用完时只增加计数（使 OtherAppUtil.isAudioPlayable 为 false，TtsService 改用语音合成），不记为已听
	 */
	public void checkAndReportAudioEvent(String audioPath) {
		if (!OtherAppUtil.isTrialApp()) {
			return;
		}
		String md5 = OtherAppUtil.getAudioMd5(audioPath);
		if (OtherAppUtil.getAudioPlayed().contains(md5)) {
			return;
		}
		if (OtherAppUtil.isPlayTrueVoiceByMd5(md5)) {
			OtherAppUtil.addAudioCount();
			return;
		}
		OtherAppUtil.setAudioUsedMd5s(md5, "checkAndReportAudioEvent");
		new AudioPlayEventAsyncTask(MyApp.getInstance().getApplicationContext(), md5, "checkAndReportAudioEvent",
				new ServerConnectionReturn() {
					@Override
					public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
						sendActivateAction();
					}
				}).execute();
	}

	/**
	 * 向服务器报告已听过的语音（在后台线程调用）
	 */
	public void updateAudioPlayEvent(Context context, String md5, String fromTag) {
		MyApp.saveLog("updateAudioPlayEvent md5=" + md5 + " from=" + fromTag, "logtts.txt");
		IOStatusObject ioStatusObject = new ConnectServerObject().updateAudioPlayEvent(context.getPackageName(),
				OtherAppUtil.getVeryfyKey(context), OtherAppUtil.getAudioUsedMd5s());
		MyApp.saveLog("updateAudioPlayEvent status=" + ioStatusObject.getStatus() + " raw=" + ioStatusObject.getRaw(), "logtts.txt");
	}
}

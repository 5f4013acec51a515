// Stand-in for iFlytek MSC (com.iflytek.cloud.SpeechUtility): not served by any registry. The offline engine is the
// separate iFlytek speech app; whether it is installed is asked of the PackageManager.
package com.iflytek.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alnora.gzhgspb.service.NetWorkTools;

public class SpeechUtility {

	/** package of the iFlytek speech engine app that does offline synthesis */
	private static final String ENGINE_PACKAGE = "com.iflytek.speechcloud";
	/** answer when the engine app is not installed */
	private static final int ERROR_COMPONENT_NOT_INSTALLED = 21002;

	private static SpeechUtility sUtility;

	private final Context mContext;

	private SpeechUtility(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized SpeechUtility createUtility(Context context, String params) {
		if (sUtility == null) {
			sUtility = new SpeechUtility(context);
		}
		return sUtility;
	}

	public static synchronized SpeechUtility getUtility() {
		return sUtility;
	}

	public boolean checkServiceInstalled() {
		try {
			mContext.getPackageManager().getPackageInfo(ENGINE_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** where the engine app can be downloaded (the content-server stand-in has none to offer, see the README, "The content server") */
	public String getComponentUrl() {
		return NetWorkTools.getBaseUrl() + "iflytek/SpeechService.apk";
	}

	/** opens the engine app; the type ("tts"/"asr") names the page the real engine would show */
	public int openEngineSettings(String type) {
		Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(ENGINE_PACKAGE);
		if (intent == null) {
			return ERROR_COMPONENT_NOT_INSTALLED;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		return 0;
	}

	/**
	 * The engine's local resources of the given kind, as JSON {"ret":code,"result":{kind:[{"accent":..,"selected":"0|1"}]}}.
	 * The stand-in has no local voices: an empty list when the engine app is installed, else the not-installed code.
	 */
	public String getParameter(String key) {
		if (!checkServiceInstalled()) {
			return "{\"ret\":" + ERROR_COMPONENT_NOT_INSTALLED + "}";
		}
		return "{\"ret\":0,\"result\":{\"" + key + "\":[]}}";
	}
}

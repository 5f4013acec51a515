/*
 * Base Activity for the plain Activity screens. On creation it makes sure the speech SDK utility
 * exists for the configured app id. It re-initializes the app's TTS service when that service
 * reports it is not initialized. It records the package name as the DefinitionAdv root and
 * captures the screen size once. The back key finishes the activity, runs the exit animation hook
 * and still passes the event to super.
 */
package com.alnora.gzhgspb;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.iflytek.cloud.SpeechUtility;

/*
activity基类
* */
public class BaseActivity extends Activity {

	/**
	 * Not an Activity override; nothing in this class calls it, and it always returns false.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 // The utility is created only when none exists yet, so later activities reuse the first
		 // one.
		 if(SpeechUtility.getUtility()==null){
			 SpeechUtility.createUtility(this, "appid=" + DefinitionAdv.XunFeiAppId+",force_login=true");  //科大讯飞TTS初始化
		 }


		if(MyApp.getInstance().getTtsService().speechIsInit()==false){
			MyApp.appendLogContext("TtsServcie错误：重新初始化迅飞。。。 BaseActivity");
			MyApp.getInstance().getTtsService().init(this);
		}

		//获取当前应用包名
		DefinitionAdv.setRoot(MyApp.getInstance().getPackageName());

		// A width below 1 means no size has been stored yet, so only the first activity to get
		// here measures the display.
		if (DefinitionAdv.getScreenWidth() < 1) {
			Display localDisplay = getWindowManager().getDefaultDisplay();
			DisplayMetrics localDisplayMetrics = new DisplayMetrics();
			localDisplay.getMetrics(localDisplayMetrics);
			DefinitionAdv.setScreen(localDisplayMetrics.widthPixels, localDisplayMetrics.heightPixels); // 获取屏幕的宽度和高度
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	protected void startActivityAnimation() {
	}

	protected void exitActivityAnimation() {
	}


	/**
	 * finish() runs before exitActivityAnimation(), so subclasses can override the empty hook to
	 * apply a transition on exit.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			exitActivityAnimation();
		}
		return super.onKeyDown(keyCode, event);
	}

}

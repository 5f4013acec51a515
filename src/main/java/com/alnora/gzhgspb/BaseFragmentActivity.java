/*
 * FragmentActivity base used by map screens. On creation it creates the speech utility if needed,
 * sets the DefinitionAdv root and stores the screen size once. Unlike the other two bases, it does
 * not check or re-initialize the TTS service. Back finishes the activity and then delegates to
 * super.
 */
package com.alnora.gzhgspb;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.iflytek.cloud.SpeechUtility;

public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Creates the SDK utility only once per process, the first time any base activity finds
        // none.
        if (SpeechUtility.getUtility() == null) {
            SpeechUtility.createUtility(this, "appid=" + DefinitionAdv.XunFeiAppId+",force_login=true");  //科大讯飞TTS初始化
        }

        //获取当前应用包名
        DefinitionAdv.setRoot(MyApp.getInstance().getPackageName());

        // Measures the default display only when no width has been stored, which is a value below
        // 1.
        if (DefinitionAdv.getScreenWidth() < 1) {
            Display localDisplay = getWindowManager().getDefaultDisplay();
            DisplayMetrics localDisplayMetrics = new DisplayMetrics();
            localDisplay.getMetrics(localDisplayMetrics);
            DefinitionAdv.setScreen(localDisplayMetrics.widthPixels, localDisplayMetrics.heightPixels); // 获取屏幕的宽度和高度
        }

    }

    /**
     * Not an override; it always returns false.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
		}
        return super.onKeyDown(keyCode, event);
    }
}

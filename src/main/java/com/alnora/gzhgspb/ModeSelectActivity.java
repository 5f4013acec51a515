package com.alnora.gzhgspb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.total.WorldVersionSplashActivity;

/**
 * 启动入口（也是MyApp.restartApp重启的入口）：总版进入WorldVersionSplashActivity，单行本进入SplashActivity
 */
public class ModeSelectActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent;
		if (GlobalParam.getCurrentAppType() == GlobalParam.App_Type_World_Mode) {
			intent = new Intent(this, WorldVersionSplashActivity.class);
		} else {
			intent = new Intent(this, SplashActivity.class);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.empty, R.anim.empty);
		finish();
	}
}

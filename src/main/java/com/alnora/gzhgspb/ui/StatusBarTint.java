/*
 * Makes the status bar translucent on API 19 and later and tints it through SystemBarTintManager,
 * either with the color_status_bar resource or fully transparent; on older versions both methods
 * do nothing.
 */
package com.alnora.gzhgspb.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.WindowManager;

import com.alnora.gzhgspb.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class StatusBarTint
{
	@SuppressLint("InlinedApi")
	public static void tintActivity(Activity aty)
	{
		if (Build.VERSION.SDK_INT >= 19)
		{
			try
			{
				aty.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				SystemBarTintManager tintManager = new SystemBarTintManager(aty);
				tintManager.setStatusBarTintEnabled(true);
				// The color resource is read as a string and parsed, so it must have a form like
				// #RRGGBB; a parse failure lands in the catch below and leaves the tint color
				// unset.
				int iColor = Color.parseColor(aty.getString(R.color.color_status_bar));
				tintManager.setStatusBarTintColor(iColor);
			}
			catch (Exception e)
			{

			}
		}
	}

	@SuppressLint("InlinedApi")
	public static void fullTintActivity(Activity aty)
	{
		if (Build.VERSION.SDK_INT >= 19)
		{
			try
			{
				aty.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				SystemBarTintManager tintManager = new SystemBarTintManager(aty);
				tintManager.setStatusBarTintEnabled(true);
				tintManager.setStatusBarAlpha(0.0f);
			}
			catch (Exception e)
			{

			}
		}
	}
}

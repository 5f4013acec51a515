package com.alnora.gzhgspb;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.alnora.gzhgspb.service.NetWorkTools;
import com.alnora.gzhgspb.total.util.WebViewActivity;

/**
 * 更多应用：在WebViewActivity中打开开发者其它应用的网页（NetWorkTools.getMoreUrl），标题取自"title"
 */
public class WebMoreApp extends WebViewActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("url", NetWorkTools.getMoreUrl());
		super.onCreate(savedInstanceState);

		String strTitle = getIntent().getStringExtra("title");
		// WebViewActivity的布局：LinearLayout(Toolbar, 网页)；网页标题到达之前先显示传入的标题
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		Toolbar toolbar = (Toolbar) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		if (strTitle != null) {
			toolbar.setTitle(strTitle);
		}
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

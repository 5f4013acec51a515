/*
 * Shows the page given by the intent extras url and title in a WebView placed inside an
 * AsyncWebView. The web view is built 100 ms after onCreate by init_setup. Only http and https
 * links load; other schemes are swallowed. Both the toolbar arrow and the back key go through
 * preQuitSystem, which steps back in the page history before destroying the web view and
 * finishing.
 */
package com.alnora.gzhgspb;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alnora.gzhgspb.service.AsyncWebView;

public class WebViewWindow extends BaseAppCompatActivity {

	public ProgressDialog pd;
	private WebView mWebView;
	private AsyncWebView mAsyncWebView;

	private String strUrl = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webmoreapp);

		Bundle bundle = getIntent().getExtras();
		String strTitle = "";
		
		if (bundle != null)
		{
			strTitle = bundle.getString("title");
			strUrl = bundle.getString("url");
		}
		
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle(strTitle);
		mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		setSupportActionBar(mToolbar);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("WebViewWindow", "WebViewWindow finish() called 1");
				preQuitSystem();
			}
		});
		
		Handler mHandler = new Handler();
		// The web view is built 100 ms after onCreate rather than inside it; until then mWebView
		// is null.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				init_setup();
			}
	    }, 100);
	}
	
	private void init_setup(){
		
		mAsyncWebView = (AsyncWebView) findViewById(R.id.web);
		mWebView = new WebView(this);
		mAsyncWebView.addSubView(mWebView);
		
		// The cache is cleared on each open, so LOAD_CACHE_ELSE_NETWORK below only reuses pages
		// cached during this visit.
		mWebView.clearCache(true);
		
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.e("WebMoreApp", "onPageFinished ... "+url);
				mAsyncWebView.webviewLoadFinish();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("WebMoreApp", "myurl " + url);
				// Returning false lets the WebView load the URL itself; returning true cancels it,
				// so a link such as tel:123 does nothing.
				if(url.startsWith("http:")||url.startsWith("https:") ) {
					return false;
				}
				return true;
			}
		});
		
		WebSettings ws = mWebView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setDomStorageEnabled(true);
		ws.setDatabaseEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		
		Log.e("WebMoreApp", "strUrl " + strUrl);
		mAsyncWebView.setUrl(this, strUrl, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bCatch = false;
		
		// 屏蔽返回动作
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is always consumed here, so the default back handling never runs.
			preQuitSystem();
			bCatch = true;
		}else {
			bCatch = super.onKeyDown(keyCode, event);
		}
		return bCatch;
	}
	
	private boolean preQuitSystem(){
		// Returns true after stepping back in the history, or false after starting to close the
		// screen.
		if(mWebView.canGoBack()){
	    	mWebView.goBack();
	    	return true;
	    }else{
	    	Log.e("WebViewWindow", "WebViewWindow finish() called 2");
	    	quitSystem();
	    }
		return false;
    }
	
	public void quitSystem(){
		// Child views are removed and the web view destroyed before finish() so it releases its
		// resources along with the activity.
		mWebView.removeAllViews();
        mWebView.destroy();
        finish();
	}
}

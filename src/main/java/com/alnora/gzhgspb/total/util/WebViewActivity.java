/*
 * Shows the web page whose address arrives in the launching intent's "url" extra, inside a screen
 * built entirely in code: a toolbar on top, then a WebView with a fixed bottom bar of back,
 * forward, refresh and open-elsewhere buttons, and a spinner over both. The WebViewClient
 * callbacks own the shared isLoading flag and the spinner and WebView visibility, and the
 * WebChromeClient pushes each page title into the toolbar. checkBackAndForward then repaints the
 * bottom icons from the WebView history and isLoading. onCreate must run initView before
 * initWebView and loadUrl, because both use views that initView creates.
 */
package com.alnora.gzhgspb.total.util;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.total.MyActivity;

public class WebViewActivity extends MyActivity {

	private Toolbar toolbar;
	private WebView webView;
	private ProgressBar progressBar;
	private LinearLayout ll_back, ll_forward, ll_refresh, ll_otherapp;
	private Drawable drawable_back, drawable_back_disable, drawable_forward,
			drawable_forward_disable, drawable_refresh, drawable_refresh_disable;
	private View view_back, view_forward, view_refresh;
	/**
	 * Set true by onPageStarted and false by onPageFinished; it blocks reload presses and picks
	 * the refresh icon.
	 */
	private boolean isLoading = false;
	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.contains("http") || url.contains("https")) {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			isLoading = false;
			// The WebView stays hidden from loadUrl until the first page finishes, so only the
			// spinner shows while the first page loads.
			if (webView.getVisibility() == View.INVISIBLE) {
				webView.setVisibility(View.VISIBLE);
			}
			if (progressBar.getVisibility() != View.GONE) {
				progressBar.setVisibility(View.GONE);
			}
			// Refreshes the bottom icons once the history and isLoading have settled for the new
			// page.
			checkBackAndForward();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The icons are not repainted here, so the refresh icon keeps its enabled look until
			// onPageFinished or the next bottom-bar press.
			isLoading = true;
			if (progressBar.getVisibility() == View.GONE) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	};
	private WebChromeClient webChromeClient = new WebChromeClient() {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Runs for every title the page reports.
			setToolbarTitle(title);
		}
	};

	private View.OnClickListener finish = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * One listener serves all four bottom-bar buttons and tells them apart by identity with the
	 * fields that initView fills.
	 */
	private View.OnClickListener onBottomPress = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.equals(ll_back)) {
				if (webView.canGoBack()) {
					webView.goBack();
				}
			} else if (v.equals(ll_forward)) {
				if (webView.canGoForward()) {
					webView.goForward();
				}
			} else if (v.equals(ll_refresh)) {
				// A press during a load is ignored, matching the disabled refresh icon drawn while
				// isLoading is true.
				if (!isLoading) {
					webView.reload();
				}
			} else if (v.equals(ll_otherapp)) {
				useOtherBrowserOpen();
			}

			// Runs right after the navigation call, before the new page loads, so the icons show
			// the history at that moment; onPageFinished repaints them again later.
			checkBackAndForward();

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("url");
		// Without a URL there is nothing to show, so the activity closes before any view is built.
		if (url == null) {
			finish();
			return;
		}
		initView();
		initWebView();
		loadUrl(webView, url);
	}

	@SuppressLint({ "NewApi", "InflateParams" })
	private void initView() {
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		toolbar = (Toolbar) LayoutInflater.from(this).inflate(
				R.layout.view_toolbar, null);

		TypedValue typedValue = new TypedValue();
		// Falls back to WRAP_CONTENT when the theme has no actionBarSize. If the attribute
		// resolves to 56dp on a screen with density 3.0, the height is 168 px.
		int toobarHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		// This one height is used for the toolbar, for the bottom bar, and for the WebView's
		// bottom margin.
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize,
				typedValue, true)) {
			toobarHeight = TypedValue.complexToDimensionPixelSize(
					typedValue.data, getResources().getDisplayMetrics());
		}
		LinearLayout.LayoutParams toolbarLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, toobarHeight);
		toolbar.setLayoutParams(toolbarLp);
		// No click listener is set here; setToolbarTitle attaches it when the first title arrives.
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		linearLayout.addView(toolbar);

		RelativeLayout relativeLayout = new RelativeLayout(this);
		LinearLayout.LayoutParams relativeLayoutLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		relativeLayout.setLayoutParams(relativeLayoutLp);
		relativeLayout.setGravity(Gravity.CENTER);
		linearLayout.addView(relativeLayout);

		webView = new WebView(this);
		RelativeLayout.LayoutParams webViewLp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		webViewLp.addRule(RelativeLayout.ALIGN_PARENT_TOP,
				RelativeLayout.TRUE);
		// The margin equals the bottom bar's height, so the page ends just above the bar instead
		// of running under it.
		webViewLp.bottomMargin = toobarHeight;
		webView.setLayoutParams(webViewLp);
		relativeLayout.addView(webView);

		LinearLayout bottomLinearLayout = (LinearLayout) LayoutInflater.from(
				this).inflate(R.layout.view_webview_bottom, null);
		bottomLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		bottomLinearLayout.setBackgroundColor(getResources().getColor(
				android.R.color.white));
		RelativeLayout.LayoutParams bottomLinearLayoutLp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, toobarHeight);
		bottomLinearLayout.setLayoutParams(bottomLinearLayoutLp);
		// The rule is added after setLayoutParams, but on the same params object, so it still
		// applies when the RelativeLayout lays out its children.
		bottomLinearLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);

		relativeLayout.addView(bottomLinearLayout);

		ll_back = (LinearLayout) bottomLinearLayout.findViewById(R.id.ll_back);
		ll_forward = (LinearLayout) bottomLinearLayout
				.findViewById(R.id.ll_forward);
		ll_refresh = (LinearLayout) bottomLinearLayout
				.findViewById(R.id.ll_refresh);
		ll_otherapp = (LinearLayout) bottomLinearLayout
				.findViewById(R.id.ll_otherapp);
		ll_back.setOnClickListener(onBottomPress);
		ll_forward.setOnClickListener(onBottomPress);
		ll_refresh.setOnClickListener(onBottomPress);
		ll_otherapp.setOnClickListener(onBottomPress);

		Resources resources = getResources();
		drawable_back = resources.getDrawable(R.drawable.btn_webview_back);
		drawable_back_disable = resources
				.getDrawable(R.drawable.btn_webview_back_disable);
		drawable_forward = resources
				.getDrawable(R.drawable.btn_webview_forward);
		drawable_forward_disable = resources
				.getDrawable(R.drawable.btn_webview_forward_disable);
		drawable_refresh = resources
				.getDrawable(R.drawable.btn_webview_refresh);
		drawable_refresh_disable = resources
				.getDrawable(R.drawable.btn_webview_refresh_disable);

		view_back = bottomLinearLayout.findViewById(R.id.view_back);
		view_forward = bottomLinearLayout.findViewById(R.id.view_forward);
		view_refresh = bottomLinearLayout.findViewById(R.id.view_refresh);

		// Every button starts with its disabled look until the first checkBackAndForward call.
		view_back.setBackgroundDrawable(drawable_back_disable);
		view_forward.setBackgroundDrawable(drawable_forward_disable);
		view_refresh.setBackgroundDrawable(drawable_refresh_disable);

		progressBar = new ProgressBar(this);
		int progressBarWidth = getResources().getDimensionPixelSize(
				R.dimen.progressBar_big_size);
		RelativeLayout.LayoutParams progressBarLp = new RelativeLayout.LayoutParams(
				progressBarWidth, progressBarWidth);
		progressBarLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(progressBarLp);
		progressBar.setIndeterminate(true);
		// The spinner is added last, so it is drawn above the WebView and the bottom bar, centred
		// in the area below the toolbar.
		relativeLayout.addView(progressBar);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// setElevation takes pixels, and the call only exists from Lollipop on.
			toolbar.setElevation(8);
			bottomLinearLayout.setElevation(8);
		}

		setContentView(linearLayout);
	}

	private void initWebView() {
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
		WebSettings webSettings = webView.getSettings();
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
	}

	/**
	 * WebView callbacks arrive later on the main thread, so hiding the view after starting the
	 * load still comes before onPageFinished shows it again.
	 */
	private void loadUrl(WebView webView, String url) {
		webView.loadUrl(url);
		progressBar.setVisibility(View.VISIBLE);
		webView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Each call registers the toolbar as the support action bar again and attaches the listener
	 * that closes the activity. Until a title arrives, the navigation icon has no click handler.
	 */
	private void setToolbarTitle(String title) {
		toolbar.setTitle(title);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(finish);
	}

	/**
	 * Chooses each icon from the current state: back and forward follow the WebView history, and
	 * refresh looks enabled only while no page is loading.
	 */
	private void checkBackAndForward() {
		boolean canGoBack = webView.canGoBack();
		boolean canGoForward = webView.canGoForward();
		boolean refreshing = isLoading;

		if (canGoBack) {
			view_back.setBackgroundDrawable(drawable_back);
		} else {
			view_back.setBackgroundDrawable(drawable_back_disable);
		}
		if (canGoForward) {
			view_forward.setBackgroundDrawable(drawable_forward);
		} else {
			view_forward.setBackgroundDrawable(drawable_forward_disable);
		}
		if (!refreshing) {
			view_refresh.setBackgroundDrawable(drawable_refresh);
		} else {
			view_refresh.setBackgroundDrawable(drawable_refresh_disable);
		}
	}

	@Override
	public void onBackPressed() {
		// The back key walks the page history first and leaves the activity only when there is no
		// earlier page.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Hands the current page address to any app that accepts ACTION_VIEW. It does nothing when no
	 * page address is known yet.
	 */
	private void useOtherBrowserOpen() {
		String url = webView.getUrl();
		if ((url == null) || (url.isEmpty())) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(url);
		intent.setData(uri);
		// Any exception from startActivity, such as when no app can handle the URI, is ignored and
		// the user stays on the page.
		try {
			startActivity(intent);
		} catch (Exception e) {

		}
	}
}

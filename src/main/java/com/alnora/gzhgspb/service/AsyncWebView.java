/*
 * A RelativeLayout that stacks a full-size colored ImageView and a centered LoadAnimationView over
 * a WebView, which addSubView inserts at child index 0 so the overlays draw on top of it. The
 * overlays are built in init, then addSubView supplies the WebView, and setUrl shows the overlays,
 * loads the page and starts the animation. When loading ends, webviewLoadFinish (or setnull)
 * notifies the end listener and fades both overlays with one shared AlphaAnimation, setting them
 * GONE when it ends. Only setUrl or startAnim make them visible again.
 */
package com.alnora.gzhgspb.service;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.animal.LoadAnimationView;

/**
 * <p>
 * 为 {@link WebView} 提供了底层承载的 {@link RelativeLayout}, 在 WebView 之上覆盖背景图和加载动画.
 * 通过 {@link #addSubView(WebView)} 将“WebView”置入本类中即可使用.
 * <p>
 * 调用 {@link #webviewLoadFinish} 后, 背景图和加载动画在 {@link #loadHideAnimTimer} 毫秒内淡出并隐藏.
 */
public class AsyncWebView extends RelativeLayout {

	protected WebView mWebView;
	protected Context mContext;
	protected ImageView mImageView;
	/**
	 * Fade-out duration in milliseconds, read each time webviewLoadFinish builds its animation.
	 */
	protected int loadHideAnimTimer = 1000;

	/**
	 * Optional callback; when it is null, webviewLoadFinish only runs the fade.
	 */
	private OnWebViewLoadEndListener mend = null;
	private Context context;
	private getUrlListener mListener;
	private String TAG = "AsyncWebView";

	public AsyncWebView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public AsyncWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public void setOnWebViewLoadEndListener(OnWebViewLoadEndListener end) {
		mend = end;
	}

	LoadAnimationView mLoadAnimationView;

	/**
	 * 创建覆盖在 {@link WebView} 之上的背景图 {@link #mImageView} 和居中的加载动画 {@link #mLoadAnimationView}
	 * <p>
	 * {@link #mWebView}中加载完毕后, 应调用 {@link #webviewLoadFinish} 来隐藏它们
	 */
	protected void init() {
		mImageView = new ImageView(mContext);
		// MATCH_PARENT in both directions makes the background image cover the whole WebView area
		// while it is visible.
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mImageView.setLayoutParams(params);
		mImageView.setBackgroundColor(this.getResources().getColor(R.color.endsurebackbg));
		// Children draw in insertion order, so adding the image before the animation view keeps
		// the animation on top of the image.
		this.addView(mImageView);

		mLoadAnimationView = new LoadAnimationView(mContext);
		LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The animation view spans the full width and is only as tall as its content, so centering
		// places it in the vertical middle.
		lps.addRule(RelativeLayout.CENTER_IN_PARENT);
		mLoadAnimationView.setLayoutParams(lps);
		this.addView(mLoadAnimationView);


	}

	public void clear() {
		mContext = null;
	}

	public void webviewLoadFinish() {
		if (mend != null) {
			// The listener runs synchronously before the fade starts, so it still sees both
			// overlays visible.
			mend.OnEnd();
		}
		AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(loadHideAnimTimer);
		// fillAfter keeps the overlays fully transparent after the last frame until onAnimationEnd
		// sets them GONE.
		anim.setFillAfter(true);

		// One Animation instance drives both overlays, so they fade in step. The listener is
		// attached after startAnimation, which still catches the end callback because the
		// animation only advances while the views draw.
		mImageView.startAnimation(anim);
		mLoadAnimationView.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The animation loop is stopped before hiding, so a GONE view does not keep
				// animating.
				mImageView.setVisibility(View.GONE);
				mLoadAnimationView.stopAnim();
				mLoadAnimationView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * {@link WebView}加在{@link RelativeLayout}的最底层, 被背景图和加载动画覆盖, 直到执行完
	 * {@link #webviewLoadFinish()}
	 */
	public void addSubView(WebView webview) {
		if (null != webview) {
			// The WebView is resized to fill this layout, the same size as the background image
			// that covers it.
			webview.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			try {
				// mWebView is assigned before addView. If addView throws (for example, because the
				// WebView already has a parent), the exception is only printed, and mWebView still
				// points to the detached view.
				mWebView = webview;
				// Index 0 places the WebView beneath the background image and animation, which
				// were added in init.
				this.addView(webview, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void startAnim() {
		if (mLoadAnimationView != null) {
			// Only the loading animation is shown here. The background image keeps whatever
			// visibility it had.
			mLoadAnimationView.setVisibility(View.VISIBLE);
			mLoadAnimationView.startAnim();
		}
	}

	/**
	 * 显示加载动画(及可选的背景图), 并让 {@link #mWebView} 加载指定的 url.
	 */
	public void setUrl(Context context, String url, boolean bShowsplash) {
		this.context = context;
		if (mLoadAnimationView != null) {
			mLoadAnimationView.setVisibility(View.VISIBLE);
		}
		// When bShowsplash is true, the background image is shown as well. When it is false, the
		// animation is stopped and hidden, and the image visibility is left unchanged.
		if (bShowsplash) {
			if (mImageView != null) {
				mImageView.setVisibility(View.VISIBLE);
			}
		} else {
			mLoadAnimationView.stopAnim();
			mLoadAnimationView.setVisibility(View.GONE);
		}
		// With no WebView attached, nothing is loaded and the animation is not restarted.
		if (mWebView != null) {
			mWebView.loadUrl(url);
			mLoadAnimationView.startAnim();
		}

	}

	/**
	 * 显示加载动画(及可选的背景图), 并让 {@link #mWebView} 加载指定的 url.
	 */
	public void setUrl(String url, boolean bShowsplash) {
		context = this.context;
		if (mLoadAnimationView != null) {
			mLoadAnimationView.setVisibility(View.VISIBLE);
		}
		if (bShowsplash) {
			if (mImageView != null) {
				mImageView.setVisibility(View.VISIBLE);
			}
		} else {
			mLoadAnimationView.stopAnim();
			mLoadAnimationView.setVisibility(View.GONE);
		}

		// Same flow as the overload above, without storing a new context.
		if (mWebView != null) {
			mWebView.loadUrl(url);
			mLoadAnimationView.startAnim();
		}

	}

	/**
	 * Same as webviewLoadFinish, including the listener call.
	 */
	public void setnull() {
		webviewLoadFinish();
	}

	/**
	 * Callback invoked at the start of webviewLoadFinish, before the overlays fade.
	 */
	public interface OnWebViewLoadEndListener {
		public void OnEnd();
	}

	public void setGetUrlListener(getUrlListener mListener) {
		this.mListener = mListener;

	}

	public interface getUrlListener {
		void getUrl(String url);
	}
}

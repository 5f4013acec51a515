/*
 * Loading overlay that stacks a full-size colored ImageView under a centered LoadAnimationView.
 * startAnim shows the animation view and restarts it. stopAnim fades both views from opaque to
 * transparent over loadHideAnimTimer milliseconds, 1000 by default. When that fade ends, it hides
 * both views and stops the animation. Both views share one AlphaAnimation, so they fade in step.
 */
package com.alnora.gzhgspb.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.animal.LoadAnimationView;

public class AsyncLoadAnimView extends RelativeLayout {

	protected Context mContext = null;
	public interface OnWebViewLoadEndListener
	{
		public void OnEnd();
	}
	protected ImageView mImageView = null;
	LoadAnimationView mLoadAnimationView = null;
	/**
	 * Fade duration in milliseconds used by stopAnim; subclasses may change it before calling
	 * stopAnim.
	 */
	protected int loadHideAnimTimer =  1000;

	public AsyncLoadAnimView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}
	
	
	
	public AsyncLoadAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}
	
	
	/**
	 * The ImageView is added first, so it sits behind the animation view in the RelativeLayout.
	 */
	protected void init()
	{
		
		
		mImageView = new ImageView(mContext);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		mImageView.setLayoutParams(params);
		mImageView.setBackgroundColor(getResources().getColor(R.color.endsurebackbg));
		this.addView(mImageView);
		mLoadAnimationView =  new LoadAnimationView(mContext);
		LayoutParams params1  = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT);
		mLoadAnimationView.setLayoutParams(params1);
		this.addView(mLoadAnimationView);
	}
	
	
	public void clear()
	{
		// Only drops the context reference; init reads mContext, so it must not run again after
		// this.
		mContext = null;
	}
	
	
	public void stopAnim()
	{
		AlphaAnimation aa = new AlphaAnimation(1.0f,0.0f);
		aa.setDuration(loadHideAnimTimer);
		// Keeps both views transparent once the fade finishes, until onAnimationEnd sets them to
		// GONE.
		aa.setFillAfter(true);
		mImageView.startAnimation(aa);
		mLoadAnimationView.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mImageView.setVisibility(View.GONE);
				// Detaching the finished animation lets later visibility changes, such as
				// startAnim showing the view again, take effect without the faded state.
				mImageView.setAnimation(null);
				mLoadAnimationView.setAnimation(null);
				mLoadAnimationView.stopAnim();
				mLoadAnimationView.setVisibility(View.GONE);
				
			}});
		
		
	}
	
	/**
	 * Does not undo the fade on mImageView, so after stopAnim only the animation view comes back.
	 */
	public void startAnim()
	{
		if (mLoadAnimationView!=null)
		{
			mLoadAnimationView.setVisibility(View.VISIBLE);
			mLoadAnimationView.init();
			mLoadAnimationView.startAnim();
		}
	}
}

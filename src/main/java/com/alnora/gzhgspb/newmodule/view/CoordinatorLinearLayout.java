/*
 * Hides or reveals a LinearLayout's content as a sibling AppBarLayout changes inside a
 * CoordinatorLayout. The class annotation attaches CoordinatorLinearLayoutBehavior, which takes
 * every AppBarLayout as a dependency. On each change it compares the app bar's bottom with twice
 * its minimum height, sets all non-FloatingActionButton children GONE or VISIBLE, and then calls
 * the listener stored on the layout. The listener fires on every dependency change, not only when
 * the state flips.
 */
package com.alnora.gzhgspb.newmodule.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

@CoordinatorLayout.DefaultBehavior(CoordinatorLinearLayout.CoordinatorLinearLayoutBehavior.class)
public class CoordinatorLinearLayout extends LinearLayout {

	public CoordinatorLinearLayout(Context context) {
		super(context);
	}

	public CoordinatorLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoordinatorLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CoordinatorLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public interface OnCoordinatorLinearLayoutShowOrHideListener{
		void onShow();
		void onHide();
	}
	
	public static class CoordinatorLinearLayoutBehavior extends CoordinatorLayout.Behavior<CoordinatorLinearLayout> {

	    /**
	     * CoordinatorLayout calls this constructor when the behavior is named in layout XML; the
	     * no-argument one serves the DefaultBehavior annotation.
	     */
	    public CoordinatorLinearLayoutBehavior(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }

	    public CoordinatorLinearLayoutBehavior() {
	    }

		@Override
		public boolean layoutDependsOn(CoordinatorLayout parent,
				CoordinatorLinearLayout child, View dependency) {
			return dependency instanceof AppBarLayout;
		}

		@Override
		public boolean onDependentViewChanged(CoordinatorLayout parent,
				CoordinatorLinearLayout child, View dependency) {
			if (dependency instanceof AppBarLayout) {
	            AppBarLayout appBarLayout = (AppBarLayout) dependency;
	            // Example: a minimum height of 56 gives a threshold of 112. A bottom of 200 takes
	            // the else branch (children GONE, onShow); a bottom of 100 takes the first branch
	            // (children VISIBLE, onHide).
	            int collapsedHeight = appBarLayout.getBottom();
	            int realHeight = getMinimumHeightForVisibleOverlappingContent(appBarLayout);
	            if(realHeight >= collapsedHeight){
	            	//隐藏了
	            	hideAndShow(child, false);
	            }else{
	            	//显示
	            	hideAndShow(child, true);
	            }
	        }
			// Returns true on every call, which tells CoordinatorLayout the child may have
			// changed.
			return true;
		}
		
		/**
		 * willShow true sets every non-FloatingActionButton child GONE and reports onShow; false
		 * makes them VISIBLE and reports onHide. FloatingActionButton children keep their
		 * visibility either way.
		 */
		private void hideAndShow(CoordinatorLinearLayout child, boolean willShow) {
			for(int i = 0; i < child.getChildCount(); i++){
				View view = child.getChildAt(i);
				if( !(view instanceof FloatingActionButton)){
					if(willShow){
						view.setVisibility(View.GONE);
					}else{
						view.setVisibility(View.VISIBLE);
					}
				}
			}
			if(child.getOnCoordinatorLinearLayoutShowOrHideListener() != null){
				if(willShow){
					child.getOnCoordinatorLinearLayoutShowOrHideListener().onShow();
				}else{
					child.getOnCoordinatorLinearLayoutShowOrHideListener().onHide();
				}
			}
		}

		/**
		 * Returns twice the app bar's own minimum height, else twice its last child's minimum
		 * height, else 0; topInset is fixed at 0 and adds nothing. With a result of 0, the first
		 * branch in onDependentViewChanged is taken only when the bottom is 0 or less.
		 */
		private int getMinimumHeightForVisibleOverlappingContent(AppBarLayout appBarLayout) {
	        final int topInset = 0;
	        final int minHeight = ViewCompat.getMinimumHeight(appBarLayout);
	        if (minHeight != 0) {
	            return (minHeight * 2) + topInset;
	        }

	        final int childCount = appBarLayout.getChildCount();
	        final int lastChildMinHeight = childCount >= 1
	                ? ViewCompat.getMinimumHeight(appBarLayout.getChildAt(childCount - 1)) : 0;
	        if (lastChildMinHeight != 0) {
	            return (lastChildMinHeight * 2) + topInset;
	        }
	        return 0;
	    }
	}

	/**
	 * Read by the behavior on each app bar change; null means no callbacks.
	 */
	private OnCoordinatorLinearLayoutShowOrHideListener onCoordinatorLinearLayoutShowOrHideListener;

	public OnCoordinatorLinearLayoutShowOrHideListener getOnCoordinatorLinearLayoutShowOrHideListener() {
		return onCoordinatorLinearLayoutShowOrHideListener;
	}

	public void setOnCoordinatorLinearLayoutShowOrHideListener (
			OnCoordinatorLinearLayoutShowOrHideListener onCoordinatorLinearLayoutShowOrHideListener) {
		this.onCoordinatorLinearLayoutShowOrHideListener = onCoordinatorLinearLayoutShowOrHideListener;
	}
}

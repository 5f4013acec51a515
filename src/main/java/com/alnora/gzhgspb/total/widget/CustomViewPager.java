/*
 * A ViewPager that records the last touch action and the time of the last touch, and swallows a
 * tap: an UP that comes right after a DOWN is consumed instead of being passed to the pager.
 * Callers can ask whether a finger still seems to be down, and how long ago the last touch
 * happened. Requests to turn nested scrolling on or off are dropped before Lollipop.
 */
package com.alnora.gzhgspb.total.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
	/**
	 * Starts as ACTION_UP, so isFingerInViewPager is false before any touch.
	 */
	private int lastMotionEvent = MotionEvent.ACTION_UP;
	private long lastTouchTimeMill ;
	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Wall-clock time, refreshed on every event that reaches this method, including swallowed
		// taps.
		lastTouchTimeMill = System.currentTimeMillis();
		int nowMotionEvent = ev.getAction();
		boolean isClick = false;
		// A DOWN followed directly by an UP, with no MOVE in between, counts as a tap.
		if (lastMotionEvent == MotionEvent.ACTION_DOWN && nowMotionEvent == MotionEvent.ACTION_UP) {
			isClick = true;
		}
		lastMotionEvent = nowMotionEvent;
		
		if (isClick) {
			return true;
		}
		return super.onTouchEvent(ev);
	}
    
    public boolean isFingerInViewPager(){
    	// True after DOWN, MOVE or CANCEL; only an UP resets it.
    	return lastMotionEvent != MotionEvent.ACTION_UP;
    }
    
    public long getLastTouchTimeMill(){
    	return lastTouchTimeMill;
    }
    
    @SuppressLint("NewApi")
	@Override
    public void setNestedScrollingEnabled(boolean isNestedScrollingEnabled) {
    	// Below Lollipop the request is ignored and the pager keeps its default behaviour.
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
    		super.setNestedScrollingEnabled(isNestedScrollingEnabled);
		}
    }

}

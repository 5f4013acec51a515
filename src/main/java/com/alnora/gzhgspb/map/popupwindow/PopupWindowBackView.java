/*
 * Provides a full-screen dimming layer that popups add to the window's root view, plus a lookup
 * for a layer already added there. The layer is a plain View painted black at alpha 170 of 255.
 */
package com.alnora.gzhgspb.map.popupwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PopupWindowBackView extends View{

    public PopupWindowBackView(Context context) {
        super(context);
        initView();
    }


    public PopupWindowBackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @SuppressLint("NewApi")
	public PopupWindowBackView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public PopupWindowBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setBackgroundColor(Color.argb(170,0,0,0));
    }


    /**
     * Searches only the direct children of the given view's root and returns the first dimming
     * layer found, or null; the root must be a ViewGroup or the cast fails.
     */
    public static PopupWindowBackView getPopupWindowBackView(View view){
        PopupWindowBackView isAttached =null;
        ViewGroup theRootView = (ViewGroup) view.getRootView();
        for(int i=0 ;i<theRootView.getChildCount(); i++){
            View v=theRootView.getChildAt(i);
            if (v instanceof PopupWindowBackView){
                isAttached =(PopupWindowBackView) v;
                break;
            }
        }
        return isAttached;
    }
}

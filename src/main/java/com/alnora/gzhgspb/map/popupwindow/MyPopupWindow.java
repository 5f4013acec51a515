/*
 * A PopupWindow that remembers an anchor view. show() drops the window below it, and does nothing
 * until setPressView has stored a non-null view.
 */
package com.alnora.gzhgspb.map.popupwindow;

import android.view.View;
import android.widget.PopupWindow;

public class MyPopupWindow extends PopupWindow {

    //压在pop下面的view
    private View pressView;

    /**
     * 设置显示的view
     */
    public void setPressView(View view) {
        if (view != null) {
            this.pressView = view;
        }
    }

    public View getPressView(){
        return pressView;
    }

    public void show(){
        if (pressView != null) {
            this.showAsDropDown(pressView);
        }
    }
}

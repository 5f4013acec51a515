package com.alnora.gzhgspb.total.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: screen width and a title (shown as the tab name of a pager).
 */
public class MyFragment extends Fragment {
    private String title;

    public int screenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}

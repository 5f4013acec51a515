package com.alnora.gzhgspb.total.fragment;

import android.support.v4.app.Fragment;

/**
 * 应用中 Fragment 的基类：屏幕宽度和标题（作为 ViewPager 的标签名）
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

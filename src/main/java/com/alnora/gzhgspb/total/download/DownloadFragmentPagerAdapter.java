package com.alnora.gzhgspb.total.download;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alnora.gzhgspb.total.fragment.MyFragment;

import java.util.List;

/**
 * 下载页的两个标签（下载中/已下载），标签名取自各页的标题
 */
public class DownloadFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<MyFragment> fragments;

    public DownloadFragmentPagerAdapter(FragmentManager fm, List<MyFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getTitle();
    }
}

package com.alnora.gzhgspb.total.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.total.MyActivity;
import com.alnora.gzhgspb.total.fragment.PictureFragment;

import java.io.Serializable;
import java.util.List;

/**
 * 全屏看图（参数 "list"：图片的 md5 列表，"position"：先显示的一张）；滑动翻页，点击关闭
 */
public class ShowPictureActivity extends MyActivity {
    private List<String> imgList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }
        Serializable serializable = bundle.getSerializable("list");
        if (serializable == null) {
            finish();
            return;
        }
        imgList = (List<String>) serializable;
        int position = bundle.getInt("position", 0);

        setContentView(R.layout.activity_show_picture);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_picture);
        viewPager.setAdapter(new PicturePagerAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(position);
    }

    private View.OnClickListener onPictureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    public class PicturePagerAdapter extends FragmentStatePagerAdapter {

        public PicturePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            PictureFragment pictureFragment = new PictureFragment(imgList.get(position));
            pictureFragment.setOnClickListener(onPictureClickListener);
            return pictureFragment;
        }

        @Override
        public int getCount() {
            return imgList.size();
        }
    }
}

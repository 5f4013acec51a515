package com.alnora.gzhgspb.happytour.GalleryWidget;

import com.alnora.gzhgspb.BaseActivity;

/**
 * 图片浏览界面（AlbumView、AlbumViewSmart）的基类：即应用的 BaseActivity（TTS 和屏幕设置、返回键、进出动画）
 */
public class BaseImgActivity extends BaseActivity {
}

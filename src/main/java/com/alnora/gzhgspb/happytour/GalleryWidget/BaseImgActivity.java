package com.alnora.gzhgspb.happytour.GalleryWidget;

import com.alnora.gzhgspb.BaseActivity;

/**
 * Base of the image gallery screens (AlbumView, AlbumViewSmart): the app's BaseActivity
 * (TTS and screen setup, back key, enter/exit animations).
 */
public class BaseImgActivity extends BaseActivity {
}

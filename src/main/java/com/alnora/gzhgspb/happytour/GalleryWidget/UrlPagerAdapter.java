package com.alnora.gzhgspb.happytour.GalleryWidget;

import android.content.Context;
import android.view.ViewGroup;

import com.alnora.gzhgspb.happytour.touch.UrlTouchImageView;

import java.util.List;

/**
 * 图片浏览页：每张图片从本地路径或下载地址加载（UrlTouchImageView）
 */
public class UrlPagerAdapter extends BasePagerAdapter {

    public UrlPagerAdapter(Context context, List<ResourcesObject> resources) {
        super(context, resources);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        UrlTouchImageView imageView = new UrlTouchImageView(mContext);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setUrl(mResources.get(position));
        container.addView(imageView, 0);
        return imageView;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // 拖动时 ViewPager 问当前页是缩放图片还是翻页
        ((GalleryViewPager) container).mCurrentView = ((UrlTouchImageView) object).getImageView();
        super.setPrimaryItem(container, position, object);
    }
}

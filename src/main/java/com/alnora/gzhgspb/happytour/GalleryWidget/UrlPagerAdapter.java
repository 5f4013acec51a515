package com.alnora.gzhgspb.happytour.GalleryWidget;

import android.content.Context;
import android.view.ViewGroup;

import com.alnora.gzhgspb.happytour.touch.UrlTouchImageView;

import java.util.List;

/**
 * Gallery pages that load each image from its local path or its download url (UrlTouchImageView).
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
        // the pager asks the current page whether a drag zooms the image or turns the page
        ((GalleryViewPager) container).mCurrentView = ((UrlTouchImageView) object).getImageView();
        super.setPrimaryItem(container, position, object);
    }
}

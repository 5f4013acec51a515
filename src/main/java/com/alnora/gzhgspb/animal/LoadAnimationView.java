/*
 * Loading indicator made of two image views, each driven by its own animation loaded from
 * resources. Both constructors inflate the same layout into this view and look up the two images
 * and animations, so the view can be built in code or from XML. init assigns the two drawables,
 * startAnim plays both animations at once, and stopAnim clears them. The images get no picture
 * from this class until init runs, so call init before startAnim.
 */
package com.alnora.gzhgspb.animal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alnora.gzhgspb.R;

/**
 * 自定义的加载动画View
 */
public class LoadAnimationView extends RelativeLayout {

    private ImageView ivLoadingSmall;
    private ImageView ivLoadingBig;
    private Animation sm;
    private Animation bg;

    public LoadAnimationView(Context mContext) {
        super(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with true attaches the layout's children under this RelativeLayout, which
        // the findViewById calls below depend on.
        inflater.inflate(R.layout.load_animation_view, this, true);

        ivLoadingSmall = (ImageView)findViewById(R.id.ivLoadingSmall);
        ivLoadingBig = (ImageView)findViewById(R.id.ivLoadingBig);
        // Both animations are loaded once here and reused on every startAnim call.
        sm = AnimationUtils.loadAnimation(mContext, R.anim.loading_animator_small);
        bg = AnimationUtils.loadAnimation(mContext, R.anim.loading_animator_big);
    }

    /**
     * XML constructor; it repeats the code constructor's setup step for step, so a change to one
     * must be copied to the other.
     */
    public LoadAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.load_animation_view, this, true);

        ivLoadingSmall = (ImageView)findViewById(R.id.ivLoadingSmall);
        ivLoadingBig = (ImageView)findViewById(R.id.ivLoadingBig);
        sm = AnimationUtils.loadAnimation(context, R.anim.loading_animator_small);
        bg = AnimationUtils.loadAnimation(context, R.anim.loading_animator_big);

    }

    /**
     * 设置动画图片
     */
    public void init(){
        ivLoadingSmall.setImageResource(R.drawable.loading_animation_small);
        ivLoadingBig.setImageResource(R.drawable.loading_animation_big);

    }


    /**
     * 开始播放动画
     */
    public void startAnim(){

        ivLoadingSmall.startAnimation(sm);
        ivLoadingBig.startAnimation(bg);
    }

    /**
     * 停止播放动画
     */
    public void stopAnim(){
        // Cancels the running animation on each image; sm and bg stay held so a later startAnim
        // can replay them.
        ivLoadingSmall.clearAnimation();
        ivLoadingBig.clearAnimation();
    }
}

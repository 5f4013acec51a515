/*
 * Toolbar that replaces the standard title with a centered orange label followed by a small arrow,
 * plus a square button slot on the right. Every constructor runs commonInit, which builds a
 * full-size horizontal row holding a weighted center area (label and arrow) and a right slot sized
 * to the theme's action bar height. Tapping the center area reports to an optional press listener,
 * and rotate_arrow turns the arrow 180 degrees, recording its new direction only when the rotation
 * finishes. Title setters are redirected to the centered label, and subtitle setters do nothing.
 */
package com.alnora.gzhgspb.bcui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.happytour.utils.DensityUtil;

public class CenterToolbar extends Toolbar {

    private LinearLayout center_linear_layout;
    private LinearLayout right_view;
    private TextView textView;
    /**
     * True once an upward rotation has finished; it is written only in the animation end callback,
     * so it lags behind while a 150 ms rotation is still running.
     */
    private boolean arrow_up;
    private View arrow_view;
    /**
     * Arrow size in dp, used for both its width and height and, halved, as the rotation pivot.
     */
    private static final int arrow_up_width_and_height_dp = 24;
    /**
     * Null until the first setRightButton call creates it.
     */
    private ImageView right_view_image;
    private OnCenterToolbarPressListener listener;

    public void setOnCenterToolbarPressListener(OnCenterToolbarPressListener centerToolbarPressListener) {
        listener = centerToolbarPressListener;
    }

    public CenterToolbar(Context context) {
        super(context);
        commonInit();
    }

    public CenterToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public CenterToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    private void commonInit() {
        LinearLayout all_ll = new LinearLayout(getContext());
        // Full-size row that holds the center area and the right slot side by side.
        LayoutParams all_ll_lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        all_ll.setLayoutParams(all_ll_lp);
        addView(all_ll);
        all_ll.setOrientation(LinearLayout.HORIZONTAL);

        center_linear_layout = new LinearLayout(getContext());
        center_linear_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets the toolbar work with no press listener registered.
                if (listener != null)
                    listener.onCenterToolbarPress(CenterToolbar.this);
            }
        });
        center_linear_layout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Weight 1 gives the center area all the width the fixed-size right slot leaves, so the
        // label is centered in that remaining space.
        layoutParams.weight = 1;
        center_linear_layout.setLayoutParams(layoutParams);
        all_ll.addView(center_linear_layout);

        textView = new TextView(getContext());
        LinearLayout.LayoutParams tv_lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(tv_lp);
        textView.setTextSize(18);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_orange));
        center_linear_layout.addView(textView);

        TypedValue typedValue = new TypedValue();
        // Resolves the theme's actionBarSize attribute to a dimension resource; the right slot
        // uses that value as both width and height, making a square as tall as the bar.
        getContext().getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true);
        float actionBarSize = getResources().getDimension(typedValue.resourceId);

        arrow_view = new View(getContext());
        arrow_view.setBackgroundResource(R.drawable.ic_action_toobar_arrow);
        LinearLayout.LayoutParams arrow_view_lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), arrow_up_width_and_height_dp), DensityUtil.dip2px(getContext(), arrow_up_width_and_height_dp));
        arrow_view.setLayoutParams(arrow_view_lp);
        center_linear_layout.addView(arrow_view);

        right_view = new LinearLayout(getContext());
        LinearLayout.LayoutParams right_view_lp = new LinearLayout.LayoutParams((int) actionBarSize, (int) actionBarSize);
        right_view.setLayoutParams(right_view_lp);
        right_view.setGravity(Gravity.CENTER);

        int attribute[] = new int[] {android.R.attr.selectableItemBackground };
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(typedValue.resourceId, attribute);
        right_view.setBackgroundDrawable(typedArray.getDrawable(0));

        all_ll.addView(right_view);
    }

    /**
     * Chooses the direction from arrow_up: an arrow pointing up turns back down, otherwise it
     * turns up. Since arrow_up changes only when a rotation ends, two calls within the same 150 ms
     * window both turn the same way.
     */
    public void rotate_arrow() {
        if (isArrowUp()) {
            startAnimation(false);
        } else {
            startAnimation(true);
        }
    }

    public boolean isArrowUp() {
        return arrow_up;
    }

    /**
     * Rotates the arrow between 0 and 180 degrees: up=true goes from 0 to 180, false goes from 180
     * to 0.
     */
    public void startAnimation(final boolean up) {
        float start = 0, end = 0;
        if (up) {
            start = 0;
            end = 180;
        } else {
            start = 180;
            end = 0;
        }

        // Half the arrow's pixel size, so the rotation turns about the arrow's center; the halving
        // is integer division, so an odd size such as 49 px gives a pivot of 24.
        float px = DensityUtil.dip2px(getContext(), arrow_up_width_and_height_dp) / 2;
        RotateAnimation rotateAnimation
                = new RotateAnimation(start, end, px, px);
        rotateAnimation.setDuration(150);
        // Keeps the arrow at its end angle once the animation stops; without it the arrow would
        // snap back to its layout orientation.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                arrow_up = up;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        arrow_view.startAnimation(rotateAnimation);
    }

    @Override
    public void setTitle(int resId) {
        // Title setters write to the centered label instead of Toolbar's own title view.
        textView.setText(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        textView.setText(title);
    }

    @Override
    public void setTitleTextColor(@ColorInt int color) {
        textView.setTextColor(color);
    }

    /**
     * The subtitle overrides are empty, so no subtitle is ever shown by the base Toolbar.
     */
    @Override
    public void setSubtitle(@StringRes int resId) {
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
    }

    @Override
    public void setSubtitleTextAppearance(Context context, @StyleRes int resId) {

    }

    @Override
    public void setSubtitleTextColor(@ColorInt int color) {

    }

    public interface OnCenterToolbarPressListener {
        void onCenterToolbarPress(CenterToolbar toolbar);
    }

    /**
     * The first call creates the image and adds it to the right slot; later calls only swap the
     * drawable.
     */
    public void setRightButton(Drawable drawable) {
        if (right_view_image == null) {
            right_view_image = new ImageView(getContext());

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            right_view_image.setLayoutParams(lp);
            right_view.addView(right_view_image);
        }
        right_view_image.setImageDrawable(drawable);
    }

    /**
     * A null listener is ignored, so this method cannot remove a click handler already set.
     */
    public void setRightButtonListener(OnClickListener listener) {
        if (listener != null)
            right_view.setOnClickListener(listener);
    }
}

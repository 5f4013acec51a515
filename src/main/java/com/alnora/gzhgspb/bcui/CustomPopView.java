/*
 * Floating popup menu: a main button pinned to the bottom and the chosen parent side, with item
 * images stacked behind it that slide out vertically or horizontally when the main button is
 * tapped. setMainViewId must run before addImageView, since it sets the 50 dp size every item
 * uses. Items are kept in two parallel lists, resource ids and image views, in the order they were
 * added. Opening and closing are reported through the tab-click listener with the
 * CustomPopViewTagOpen and CustomPopViewTagClose codes. Tapping an item closes the menu and
 * reports that item's resource id.
 */
package com.alnora.gzhgspb.bcui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.happytour.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomPopView extends RelativeLayout {
    /**
     * Codes passed to onTabClick when the menu starts opening (1000) and after it finishes closing
     * (1001); item taps report the item's resource id instead.
     */
    public final static int CustomPopViewTagOpen = 1000;
    public final static int CustomPopViewTagClose = 1001;

    /**
     * Parallel lists: entry i of idList is the resource id of the image at entry i of
     * itemImageList, and both are appended together.
     */
    private List<ImageView> itemImageList = new ArrayList<ImageView>();
    private List<Integer> idList =  new ArrayList<Integer>();
    private ImageView mainImageView =null;

    private int alignParent = ALIGN_PARENT_RIGHT;
    /**
     * Pixel step between items when the menu opens: the visible item at position n (counting from
     * 0) moves space*(n+1).
     */
    private int space = 1;
    /**
     * Size of the main button and of every item, set to 50 dp by setMainViewId; it is 0 before
     * that, so items added earlier get a 0 by 0 size.
     */
    private int width;
    private int height;

    private boolean isShowing = false;
    private boolean isAnimating = false;
    private boolean isHorizontal = false;

    private Context parentContext;
    private MyApp.OnTabClickListener onTabClickListener;

    public CustomPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parentContext = context;
    }

    public void setAlignParent(int _alignParent){
        alignParent = _alignParent;
    }

    public void setSpace(int _space){
        space = _space;
    }

    /**
     * Returns the tag parsed as an int, 0 when the image has no tag, and -1 for a null image or
     * when parsing throws.
     */
    public int getTagId(ImageView image){
        if(image!=null) {
            try{
                return image.getTag()!=null?DataLoad.getIntVal(image.getTag().toString()):0;
            }catch (Exception e){
            }
        }
        return -1;
    }

    public void resetImageView(final ImageView imgV,int resid){
        if(imgV!=null) {
            // Decodes on the calling thread, then posts the swap to the view's queue so the image
            // changes on the UI thread; a null or recycled bitmap leaves the image unchanged.
            final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resid);
            if(bitmap ==null || bitmap.isRecycled())return;
            imgV.post(new Runnable() {
                @Override
                public void run() {
                    imgV.setImageBitmap(bitmap);
                }
            });
        }
    }

    public void changeMainImage(int resid){
        resetImageView(mainImageView,resid);
    }

    /**
     * Gives the first item added with resource id resid the image newid; an id not in the list
     * changes nothing.
     */
    public void changeImage(int resid,int newid) {
        for(int i=0;i<idList.size();++i){
            if(idList.get(i)==resid && i>=0 && i<itemImageList.size() ) {
                ImageView imgV = itemImageList.get(i);
                resetImageView(imgV,newid);
                break;
            }
        }
    }

    public void addImageView(int resid){
        if (parentContext!=null) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resid);//获取图片资源
            if(bitmap ==null || bitmap.isRecycled())return;
            ImageView mImageView=new ImageView(parentContext);//创建图片控件
            mImageView.setImageBitmap(bitmap);//设置图片
            idList.add(resid);
            itemImageList.add(mImageView);
            // The tag carries the resource id so the click handler can read it back as the item's
            // report code.
            mImageView.setTag(resid);

            LayoutParams params = new LayoutParams(width, height);
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.addRule(alignParent);
            // Index 0 puts each new item first in drawing order, behind the main button and
            // earlier items; with the same bottom and side rules as the main button, it sits
            // hidden behind it while the menu is closed.
            this.addView(mImageView, 0, params);

            mImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTabClickListener != null) {

                        int sid = 0;
                        try {
                            // A missing or unparsable tag leaves sid at 0; the menu still closes
                            // but no item is reported.
                            sid = v.getTag() != null ? DataLoad.getIntVal(v.getTag().toString()) : 0;
                        } catch (Exception e) {
                        }
                        // Clearing isShowing before the hide animation keeps the next mainClick
                        // from treating the menu as open.
                        isShowing = false;
                        if (isHorizontal) {
                            hideMenu2();
                        } else {
                            hideMenu();
                        }
                        // The item's id is reported right away, before the close animation
                        // finishes and sends the close code.
                        if (sid > 0) {
                            onTabClickListener.onTabClick(sid);
                        }
                    }
                }
            });
        }
    }

    public boolean isShow(){
        return isShowing;
    }

    /**
     * Makes every item visible again, undoing hideImage.
     */
    public void resetImageView(){
        for(int i=0;i<itemImageList.size();++i){
            itemImageList.get(i).setVisibility(VISIBLE);
        }
    }

    /**
     * Sets every item added with this id to GONE; the open animations skip hidden items, so the
     * visible ones close up the gaps.
     */
    public void hideImage(int resid){
        for(int i=0;i<idList.size();++i) {
            if (idList.get(i) == resid) {
                itemImageList.get(i).setVisibility(GONE);
            }
        }
    }

    /**
     * Closes the menu only when it is open; calling it while closed does nothing.
     */
    public void hasHide(){
        if(isShowing){
            isShowing = false;
            if(isHorizontal){
                hideMenu2();
            }else{
                hideMenu();
            }
        }
    }

    public void mainClick(){
        // Toggles only when a listener is set and isAnimating is false.
        if(onTabClickListener!=null && !isAnimating){
            if(!isShowing){
                isShowing = true;
                if(isHorizontal) {
                    showMenu2();
                }else{
                    showMenu();
                }
            }else{
                isShowing = false;
                if(isHorizontal) {
                    hideMenu2();
                }else{
                    hideMenu();
                }
            }
        }
    }


    public void setMainViewId(int id) {
        // 50 dp square used for the main button and, through width and height, for every item
        // added later.
        width = DensityUtil.dip2px(parentContext, 50);
        height = width;

        mainImageView = new ImageView(parentContext);
        mainImageView.setImageResource(id);
        LayoutParams params = new LayoutParams(width, height);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(alignParent);
        this.addView(mainImageView, params);

        mainImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mainClick();
            }
        });
    }

    public void setHorizontal(boolean value){
        isHorizontal = value;
    }

    public void setOnTabClickListener(MyApp.OnTabClickListener listener){
        onTabClickListener = listener;
    }

    /**
     * 展示菜单项
     */
    protected void showMenu2() {
        if(onTabClickListener!=null){
            onTabClickListener.onTabClick(CustomPopViewTagOpen);
        }

        List<Animator> anmiList = new ArrayList<Animator>();
        int cout = 0;
        for (int i = 0; i < itemImageList.size(); i++) {
            if(itemImageList.get(i).getVisibility()==VISIBLE) {
                // cout counts only visible items, so with space 100 the first visible item moves
                // to -100 px and the second to -200 px, whatever hidden items lie between them.
                ObjectAnimator mObjectAnimator = ObjectAnimator.ofFloat(itemImageList.get(i), "translationX", 0F, -space * (cout + 1));
                anmiList.add(mObjectAnimator);
                cout++;
            }
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new OvershootInterpolator());
        animatorSet.playTogether(anmiList);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator anim) {
                super.onAnimationEnd(anim);
                isAnimating = false;
            }
        });
        animatorSet.start();
    }


    /**
     * 展示菜单项
     */
    public void showMenu() {
        if(onTabClickListener!=null){
            onTabClickListener.onTabClick(CustomPopViewTagOpen);
        }

        List<Animator> anmiList = new ArrayList<Animator>();
        int cout = 0;
        for (int i = 0; i < itemImageList.size(); i++) {
            if(itemImageList.get(i).getVisibility()==VISIBLE) {
                ObjectAnimator mObjectAnimator = ObjectAnimator.ofFloat(itemImageList.get(i), "translationY", 0F, -space * (cout + 1));
                anmiList.add(mObjectAnimator);
                cout++;
            }
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new OvershootInterpolator());
        animatorSet.playTogether(anmiList);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator anim) {
                super.onAnimationEnd(anim);
                isAnimating = false;
            }
        });
        animatorSet.start();
    }


    /**
     * 隐藏菜单项
     */
    protected void hideMenu() {
        List<Animator> anmiList = new ArrayList<Animator>();

        for (int i = 0; i <itemImageList.size(); i++) {
            // Animates every item, hidden or not, from its current offset back to 0, so a close
            // started partway through an open still ends at rest.
            ObjectAnimator mObjectAnimator = ObjectAnimator.ofFloat(itemImageList.get(i), "translationY", itemImageList.get(i).getTranslationY(), 0F);
            anmiList.add(mObjectAnimator);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(anmiList);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator anim) {
                super.onAnimationEnd(anim);
                isAnimating = false;

                // The close code is sent only after the slide back ends, while the open code is
                // sent before the open animation starts.
                if(onTabClickListener!=null){
                    onTabClickListener.onTabClick(CustomPopViewTagClose);
                }
            }
        });
        animatorSet.start();
    }

    /**
     * 隐藏菜单项
     */
    protected void hideMenu2() {
        List<Animator> anmiList = new ArrayList<Animator>();

        for (int i = 0; i <itemImageList.size(); i++) {
            ObjectAnimator mObjectAnimator = ObjectAnimator.ofFloat(itemImageList.get(i), "translationX", itemImageList.get(i).getTranslationX(), 0F);
            anmiList.add(mObjectAnimator);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(anmiList);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator anim) {
                super.onAnimationEnd(anim);
                isAnimating = false;
                if(onTabClickListener!=null){
                    onTabClickListener.onTabClick(CustomPopViewTagClose);
                }
            }
        });
        animatorSet.start();
    }
}

/*
 * A ViewPager that lets the current zoomable TouchImageView decide whether a touch turns the page
 * or stays with the image. Both touch methods pass each event through handleMotionEvent, which
 * stores the ACTION_DOWN point in the shared field last and turns later MOVE and UP events into an
 * offset from that point. The pager acts only when mCurrentView says it can scroll, or when the
 * image sits at an edge and the drag points away from that edge. mCurrentView must be assigned
 * before any touch arrives.
 */
package com.alnora.gzhgspb.happytour.GalleryWidget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.alnora.gzhgspb.happytour.touch.TouchImageView;

public class GalleryViewPager extends ViewPager {
    /**
     * The image on the page in view; its pagerCanScroll, onLeftSide and onRightSide decide every
     * event.
     */
    public TouchImageView mCurrentView;

    PointF last;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Returns {dx, dy} from the last down point for MOVE and UP, and null for DOWN and other
     * actions; a down at x 300 followed by a move to x 250 gives dx -50.
     */
    private float[] handleMotionEvent(MotionEvent e) {
        float[] awtFloat = null;
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                last = new PointF(e.getX(0), e.getY(0));
            }
            break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                PointF curr = new PointF(e.getX(0), e.getY(0));
                awtFloat = new float[2];
                awtFloat[0] = curr.x - last.x;
                awtFloat[1] = curr.y - last.y;
                break;

        }
        return awtFloat;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        //handle the up condition
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            super.onTouchEvent(event);
        }
        float[] awtFloat = handleMotionEvent(event);

        if (mCurrentView.pagerCanScroll()) {
            ret = super.onTouchEvent(event);
        } else if (awtFloat != null && mCurrentView.onRightSide && awtFloat[0] < 0) {
            ret = super.onTouchEvent(event);
        } else if (awtFloat != null && mCurrentView.onLeftSide && awtFloat[0] > 0) {
            ret = super.onTouchEvent(event);
        } else if (awtFloat == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
            ret = super.onTouchEvent(event);
        }

        return ret;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        boolean ret = false;

        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            super.onInterceptTouchEvent(ev);
        }
        float[] awtFloat = handleMotionEvent(ev);
        if (mCurrentView.pagerCanScroll()) {
            // Any exception from the pager's intercept is printed, and the event is then not
            // intercepted.
            try {
                ret = super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (awtFloat != null && mCurrentView.onRightSide && awtFloat[0] < 0) {
            // child(zoom) Disable, super(scroll) Enable
            ret = super.onInterceptTouchEvent(ev);
        }
        else if (awtFloat != null && mCurrentView.onLeftSide && awtFloat[0] > 0) {
            // child(zoom) Disable, super(scroll) Enable
            ret = super.onInterceptTouchEvent(ev);
        } else if (awtFloat == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
            ret = super.onInterceptTouchEvent(ev);
        }

        return ret;
    }

}

/*
 * Draws a partly see-through black rectangle over a view, from an x position set by a progress
 * ratio to the right edge, and can slide that edge from its old position to the new one.
 * setProgress stores the new ratio and decides whether to animate. postDraw then either
 * invalidates at once or starts a Timer that ticks every duration / loop = 10 ms. Each tick
 * messages WeakHandler, which invalidates the view, and onDraw places the edge using the frame
 * counter loopTime, which the timer thread and drawing share.
 */
package com.alnora.gzhgspb.newmodule.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 遮罩View，其实是黑色的矩形，表示遮住了一部分
 *
 */
public class MaskView extends View {

    private Paint paint;
    private Paint paintInner;
    private float max;

    private float progress;

    /**
     * Ratio from the previous setProgress call; onDraw starts the slide from it.
     */
    private float prevProgress;

    /**
     * Frames sent so far by the running timer; 0 means no animation is running, which setProgress
     * and onDraw both rely on.
     */
    private int loopTime;

    private long startTime;

    //动画时长
    private int duration = 300;
    //动画总帧数
    private int loop = duration / 10;

    private Timer timer;

    private boolean showAnim;

    private WeakHandler handler;
    /**
     * 设置比例并刷新
     *
     * @param progress         当前比例，相对最大的比例
     * @param max              最大比例
     * @param showAnimation    是否显示动画
     */
    public void setProgress(float progress, float max, boolean showAnimation) {
        // Keep the old ratio before overwriting it so the slide begins where the rectangle was
        // last drawn.
        prevProgress = this.progress;
        this.max = max;
        this.progress = progress;

        //动画进行中时不再启动新的动画
        if (showAnimation) {
            // A nonzero counter means a timer is mid-run, so this call jumps straight to the new
            // position instead of starting another slide.
            if (loopTime != 0) {
                showAnim = false;
            } else {
                showAnim = true;
            }
        } else {
            showAnim = false;
        }
        postDraw();
    }

    public MaskView(Context context) {
        super(context);
        init();
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MaskView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * 初始化参数
     */
    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // Alpha 150 of 255 makes the fill a partly see-through black.
        paint.setARGB(150,0,0,0);
        paint.setStyle(Paint.Style.FILL);

        paintInner = new Paint();
        paintInner.setAntiAlias(true);
        paintInner.setARGB(200, 0, 0, 0);
        paintInner.setStyle(Paint.Style.FILL);

        // The Handler is built here on the constructing thread, so it binds to that thread's
        // looper and invalidate runs there.
        handler = new WeakHandler(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Re-run postDraw only when the bounds changed; if the last setProgress asked for
        // animation, the slide plays again.
        if(changed){
            postDraw();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skipping max <= 0 avoids dividing by zero; nothing is drawn until a positive max is set.
        if (max > 0) {
            int width = getRight() - getLeft();
            // Example: width 300, progress 1, max 2 gives left = 150, so the right half is
            // covered.
            float left = width * (progress / max);
            if (showAnim) {
                //动画状态还原成之前的位置
                float oldLeft = width * (prevProgress / max);
                float allOffset = left - oldLeft;
                //保证最后一次更新的时候是真实的值
                int l = loopTime == 0 ? loop : loopTime;
                // Linear step: sliding from oldLeft 0 to left 150 with loop 30, frame 10 draws the
                // edge at 0 + 150 / 30 * 10 = 50.
                float nowOffset = oldLeft + allOffset/loop *l;
                canvas.drawRect(nowOffset,0,width,getHeight(),paint);
            } else {
                canvas.drawRect(left,0,width,getHeight(),paint);
            }
        }
    }

    /**
     * 更新绘制
     */
    private void postDraw() {
        //确保上一个timer被停止，不会重复绘制
        if (timer != null) {
            try {
                // Cancelling the earlier timer stops its ticks from mixing with a new run.
                timer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        loopTime = 0;
        //如果不需要动画，瞬间绘制图像
        if (showAnim) {
            timer = new Timer();
            startTime = System.currentTimeMillis();
            // First tick runs at once, then every 300 / 30 = 10 ms.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // The message carries the frame number, but WeakHandler ignores it and only
                    // invalidates.
                    handler.sendEmptyMessage(loopTime);
                    loopTime++;
                    //保证动画不会超过预计的时长
                    if (System.currentTimeMillis() - startTime >= duration
                            || loopTime >= loop) {
                        timer.cancel();
                        timer = null;
                        startTime = 0;
                        loopTime = 0;
                    }
                }
            }, 0, duration / loop);
        } else {
            invalidate();
        }
    }

    /**
     * 防止Handler内存泄露
     */
    static class WeakHandler extends Handler {
        /**
         * Holding the view weakly means queued messages do not keep a discarded view alive.
         */
        WeakReference<MaskView> maskViewWeakReference;

        WeakHandler(MaskView maskView) {
            this.maskViewWeakReference = new WeakReference<MaskView>(maskView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Does nothing once the view has been collected.
            if (maskViewWeakReference.get() != null) {
                maskViewWeakReference.get().invalidate();
            }
        }
    }
}

package com.alnora.gzhgspb.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 带刻度的区间选择条：左右两个滑块停在刻度上，滑块所在刻度变化时通知监听者。
 */
public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
    }

    private static final int DEFAULT_TICK_COUNT = 3;
    private static final float DEFAULT_TICK_HEIGHT_DP = 24;
    private static final float DEFAULT_BAR_WEIGHT_PX = 2;
    private static final float DEFAULT_CONNECTING_LINE_WEIGHT_PX = 4;
    private static final float DEFAULT_THUMB_RADIUS_DP = 10;
    private static final float DEFAULT_WIDTH_DP = 250;
    private static final float DEFAULT_HEIGHT_DP = 50;
    private static final float TOUCH_RADIUS_DP = 24;

    private static final int NONE = 0;
    private static final int LEFT = 1;
    private static final int RIGHT = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int tickCount = DEFAULT_TICK_COUNT;
    private float tickHeightDP = DEFAULT_TICK_HEIGHT_DP;
    private float barWeight = DEFAULT_BAR_WEIGHT_PX;
    private float connectingLineWeight = DEFAULT_CONNECTING_LINE_WEIGHT_PX;
    private float thumbRadiusDP = -1;
    private int barColor = Color.LTGRAY;

    private int leftIndex = 0;
    private int rightIndex = DEFAULT_TICK_COUNT - 1;

    private int pressedThumb = NONE;
    private float pressedX;

    private OnRangeBarChangeListener listener;

    public RangeBar(Context context) {
        super(context);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RangeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 刻度数量（至少2个），滑块回到两端
     */
    public void setTickCount(int tickCount) {
        if (tickCount < 2) {
            return;
        }
        this.tickCount = tickCount;
        leftIndex = 0;
        rightIndex = tickCount - 1;
        notifyIndexChange();
        invalidate();
    }

    public void setTickHeight(float tickHeightDP) {
        this.tickHeightDP = tickHeightDP;
        invalidate();
    }

    public void setBarWeight(float barWeight) {
        this.barWeight = barWeight;
        invalidate();
    }

    public void setConnectingLineWeight(float connectingLineWeight) {
        this.connectingLineWeight = connectingLineWeight;
        invalidate();
    }

    /**
     * 滑块半径（dp），-1 用默认大小
     */
    public void setThumbRadius(float thumbRadiusDP) {
        this.thumbRadiusDP = thumbRadiusDP;
        requestLayout();
        invalidate();
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
        invalidate();
    }

    /**
     * 把滑块放到指定刻度上；超出刻度范围的放到两端
     */
    public void setThumbIndices(int leftThumbIndex, int rightThumbIndex) {
        leftIndex = Math.max(0, Math.min(leftThumbIndex, tickCount - 1));
        rightIndex = Math.max(leftIndex, Math.min(rightThumbIndex, tickCount - 1));
        notifyIndexChange();
        invalidate();
    }

    private void notifyIndexChange() {
        if (listener != null) {
            listener.onIndexChangeListener(this, leftIndex, rightIndex);
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float thumbRadius() {
        return dp(thumbRadiusDP < 0 ? DEFAULT_THUMB_RADIUS_DP : thumbRadiusDP);
    }

    private float barLeft() {
        return getPaddingLeft() + thumbRadius();
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - thumbRadius();
    }

    private float tickX(int index) {
        return barLeft() + (barRight() - barLeft()) * index / (tickCount - 1);
    }

    private int nearestIndex(float x) {
        float tickDistance = (barRight() - barLeft()) / (tickCount - 1);
        int index = Math.round((x - barLeft()) / tickDistance);
        return Math.max(0, Math.min(index, tickCount - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureSize(widthMeasureSpec, (int) dp(DEFAULT_WIDTH_DP));
        int height = measureSize(heightMeasureSpec,
                (int) Math.max(dp(DEFAULT_HEIGHT_DP), 2 * thumbRadius() + getPaddingTop() + getPaddingBottom()));
        setMeasuredDimension(width, height);
    }

    private int measureSize(int measureSpec, int defaultSize) {
        int size = MeasureSpec.getSize(measureSpec);
        MeasureSpecMode mode = MeasureSpecMode.getMode(measureSpec);
        if (mode == MeasureSpecMode.EXACTLY) {
            return size;
        } else if (mode == MeasureSpecMode.AT_MOST) {
            return Math.min(defaultSize, size);
        }
        return defaultSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float left = barLeft();
        float right = barRight();

        paint.setColor(barColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(0x66);
        paint.setStrokeWidth(barWeight);
        canvas.drawLine(left, y, right, y, paint);
        float halfTick = dp(tickHeightDP) / 2;
        for (int i = 0; i < tickCount; i++) {
            float x = tickX(i);
            canvas.drawLine(x, y - halfTick, x, y + halfTick, paint);
        }

        float leftX = pressedThumb == LEFT ? pressedX : tickX(leftIndex);
        float rightX = pressedThumb == RIGHT ? pressedX : tickX(rightIndex);
        paint.setAlpha(0xff);
        paint.setStrokeWidth(connectingLineWeight);
        canvas.drawLine(leftX, y, rightX, y, paint);

        paint.setStyle(Paint.Style.FILL);
        float radius = thumbRadius();
        canvas.drawCircle(leftX, y, pressedThumb == LEFT ? radius * 1.2f : radius, paint);
        canvas.drawCircle(rightX, y, pressedThumb == RIGHT ? radius * 1.2f : radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - tickX(leftIndex));
                float toRight = Math.abs(x - tickX(rightIndex));
                float touchRadius = Math.max(dp(TOUCH_RADIUS_DP), thumbRadius());
                if (Math.min(toLeft, toRight) > touchRadius) {
                    return false;
                }
                // 两个滑块重叠时，往右按的是右滑块
                pressedThumb = toRight < toLeft || (toRight == toLeft && x >= tickX(rightIndex)) ? RIGHT : LEFT;
                pressedX = pressedThumb == LEFT ? tickX(leftIndex) : tickX(rightIndex);
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb == NONE) {
                    return false;
                }
                // 滑块不越过另一个滑块
                if (pressedThumb == LEFT) {
                    pressedX = Math.max(barLeft(), Math.min(x, tickX(rightIndex)));
                } else {
                    pressedX = Math.max(tickX(leftIndex), Math.min(x, barRight()));
                }
                int index = nearestIndex(pressedX);
                if (pressedThumb == LEFT && index != leftIndex) {
                    leftIndex = index;
                    notifyIndexChange();
                } else if (pressedThumb == RIGHT && index != rightIndex) {
                    rightIndex = index;
                    notifyIndexChange();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb == NONE) {
                    return false;
                }
                pressedThumb = NONE;
                getParent().requestDisallowInterceptTouchEvent(false);
                invalidate();
                return true;
        }
        return false;
    }
}

/*
 * Draws a round close button: a translucent shadow disc, a slightly smaller filled disc on top,
 * and an X across the middle third. Its size is the shorter side of the view, and drawing starts
 * at the canvas origin. Both colour setters redraw only when the value actually changes.
 */
package com.alnora.gzhgspb.total.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CloseView extends View {
	private static final String DEFAULT_BACKGROUND_COLOR = "#FFFFFF";
	private static final String SHADOW_COLOR = "#20000000";
	private static final String DEFAULT_X_COLOR = "#72400b";
	/**
	 * shadow_color has no setter, so it keeps the value set in init.
	 */
	private int background_color, x_color, shadow_color;
	private Paint paint;
	
	public void setBackgroud_color(int background_color){
		if (background_color != this.background_color) {
			this.background_color = background_color;
			invalidate();
		}
	}

	public void setX_color(int x_color){
		if (x_color != this.x_color) {
			this.x_color = x_color;
			invalidate();
		}
	}


	public CloseView(Context context) {
		super(context);
		init();
	}

	public CloseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CloseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * All three constructors call this, so the colours and the paint are ready before the first
	 * onDraw.
	 */
	private void init() {
		background_color = Color.parseColor(DEFAULT_BACKGROUND_COLOR);
		shadow_color = Color.parseColor(SHADOW_COLOR);
		x_color = Color.parseColor(DEFAULT_X_COLOR);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Only the width and height are derived from these parent-relative bounds. The shapes are
		// placed from the canvas origin, so a non-square view leaves empty space on its longer
		// side.
		int left = getLeft();
		int right = getRight();
		int top = getTop();
		int bottom = getBottom();
		int size ;
		if (right-left < bottom-top) {
			size = right-left;
		}else {
			size = bottom-top;
		}
		
        float shadowR = size/2f;
		paint.setColor(shadow_color);
		canvas.drawCircle(shadowR, shadowR, shadowR, paint);

		// The filled disc has 95% of the outer radius, leaving a thin shadow ring. For a size of
		// 140 that gives a shadowR of 70 and a bgR of 66.5.
		float bgR = shadowR / 1000f * 950f;
		paint.setColor(background_color);
		canvas.drawCircle(shadowR, shadowR, bgR, paint);

		paint.setColor(x_color);
		// Integer division happens before the value becomes a float, so a size of 100 gives 7 px,
		// not 7.14 px.
		float lineWidth = size/14;
		paint.setStrokeWidth(lineWidth);
		float xWidthAndHeight = size/3f;
		// Both strokes span from size/3 to 2*size/3 on each axis, so for a size of 90 they run
		// between 30 and 60.
		canvas.drawLine(xWidthAndHeight, xWidthAndHeight, xWidthAndHeight*2f, xWidthAndHeight*2f, paint);
		canvas.drawLine(xWidthAndHeight*2f, xWidthAndHeight, xWidthAndHeight, xWidthAndHeight*2f, paint);

	}


}

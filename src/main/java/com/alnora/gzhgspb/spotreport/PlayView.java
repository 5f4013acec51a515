/*
 * Custom progress bar showing a white rounded background with a grey border, a blue fill for
 * playback progress, a square-marked button at the left and a name as text. onDraw paints in the
 * order background, progress, button, text, and drawButton sets buttonWidth, which the progress,
 * text, width checks and hit test all read, so it is 0 until the first draw. The view widens its
 * layout width to fit the name. A touch-down on the button area calls onStopPress and anywhere
 * else calls onProgressPress.
 */
package com.alnora.gzhgspb.spotreport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alnora.gzhgspb.happytour.utils.DensityUtil;

public class PlayView extends View {
	private Paint paint;
	private Paint textPaint;
	private Paint buttonPaint;
	private Paint buttonUpPaint;
	private Paint bgPaint;
	private Paint bgStrokePaint;
	private OnPressListener mListener;
	private String nowSpotName = "";
	/**
	 * Fraction of playback from isPlay, used as the share of the track width that the fill covers.
	 */
	private float percent;
	private int textSize = 14;
	/**
	 * Given in dp and converted with DensityUtil wherever it is used; text size is in sp.
	 */
	private int strokeWidth =2;
	private int buttonWidth;
	public interface OnPressListener {
		public void onProgressPress(View view);
		public void onStopPress();
	}
	
	public PlayView(Context context) {
		super(context);
		init();
	}

	public PlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressLint("NewApi")
	public PlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	public void setOnPressListener(OnPressListener onPressListener){
		// A null argument is ignored, keeping the previous listener.
		if(onPressListener!=null){
			this.mListener = onPressListener;
		}
	}
	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#2c92e0"));
		
		bgPaint = new Paint();
		bgPaint.setAntiAlias(true);
		bgPaint.setColor(Color.parseColor("#ffffff"));
		
		bgStrokePaint = new Paint();
		bgStrokePaint.setAntiAlias(true);
		// Integer division makes 2/2 = 1 dp.
		bgStrokePaint.setStrokeWidth(DensityUtil.dip2px(getContext(), strokeWidth/2));
		bgStrokePaint.setStyle(Paint.Style.STROKE);
		bgStrokePaint.setColor(Color.parseColor("#c8c8c8"));
		
		buttonPaint = new Paint();
		buttonPaint.setAntiAlias(true);
		buttonPaint.setColor(Color.parseColor("#249cd5"));
		
		buttonUpPaint = new Paint();
		buttonUpPaint.setAntiAlias(true);
		buttonUpPaint.setColor(Color.parseColor("#ffffff"));
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(DensityUtil.sp2px(getContext(), textSize));
		textPaint.setColor(Color.parseColor("#000000"));
		textPaint.setTextAlign(Paint.Align.LEFT);
		
		invalidate();
	}
	public void setNowSpotName(String name) {
		nowSpotName = name;
		Log.e("test_name", name);
		// Estimates text width as one text-size per character; for example, 5 characters at 42 px
		// each give 210 px, and the width becomes buttonWidth + 210 + 8 dp.
		int textLengh = DensityUtil.sp2px(getContext(), textSize)*nowSpotName.length();
		
		int small = buttonWidth+textLengh+DensityUtil.dip2px(getContext(), strokeWidth*4);
		// Needs layout params to exist already, so it works only once the view has been given them
		// by a parent or inflation.
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		layoutParams.width = small;
		setLayoutParams(layoutParams);
		
		invalidate();
	}
	public void isPlay(int nowTime,int allTime){
		Log.e("isPlay", nowTime+","+allTime);
		// Float casts avoid integer division; for example, 30 of 120 gives 0.25.
		percent = ((float)nowTime/(float)allTime);
		Log.e("percent", percent+"");
		invalidate();
	}
	private void drawSchedule(Canvas canvas){
		// The track starts at the button's right edge, so its width is the view width minus the
		// stroke and the button.
		int mWidth = getMeasuredWidth() - DensityUtil.dip2px(getContext(), strokeWidth) - buttonWidth;
		int mHeight = getMeasuredHeight()- DensityUtil.dip2px(getContext(), strokeWidth);
		// For example, 0.25 of a 400 px track gives a 100 px fill.
		int rectWidth = (int) (percent*mWidth);
		RectF rectF = new RectF(buttonWidth, DensityUtil.dip2px(getContext(), strokeWidth), buttonWidth+rectWidth, mHeight);
		canvas.drawRoundRect(rectF, DensityUtil.dip2px(getContext(), strokeWidth), DensityUtil.dip2px(getContext(), strokeWidth), paint);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBg(canvas);
		drawSchedule(canvas);
		drawButton(canvas);
		drawText(canvas);
	}

	private void drawButton(Canvas canvas) {
		int offset = DensityUtil.dip2px(getContext(), strokeWidth);
		// Button height and width are both the view height minus two insets, so it is a square.
		int height = getMeasuredHeight()-offset*2;
		int width = getMeasuredHeight()-offset*2;
		RectF rectF = new RectF(offset, offset, offset*3+offset, offset+height);
		canvas.drawRoundRect(rectF, offset, offset, buttonPaint);
		canvas.drawRect(offset*2+offset, offset, (offset/2)+width, offset+height, buttonPaint);
		// Stored for the other draw steps and the touch test, which all run on values from the
		// previous draw.
		buttonWidth =height+offset;
		// The white square runs from 2/6 to 4/6 of the button height on both axes.
		int unit = height/6;
		RectF noPlayRectf = new RectF(unit*2+offset, unit*2+offset, unit*4+offset, unit*4+offset);
		canvas.drawRect(noPlayRectf.left,noPlayRectf.top , noPlayRectf.right, noPlayRectf.bottom, buttonUpPaint);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.e("test", "按下");
			checkWhoTouch(event.getX(),event.getY());
			break;
		case MotionEvent.ACTION_UP:
			Log.e("test", "取消");
			break;
		default:
			break;
		}
		// Returns true to consume every event; only ACTION_DOWN triggers a callback.
		return true;
	}

	private void checkWhoTouch(float x,float y) {
		if(mListener!=null){
			// Touches within buttonWidth from the left count as the button; everything else counts
			// as the progress area.
			if(x<=buttonWidth&&y<=getMeasuredHeight()){//按钮点击
				Log.e("test", "按钮点击");
				mListener.onStopPress();
			}else{
				Log.e("test", "其他地方点击");
				mListener.onProgressPress(this);
			}
		}
	}

	private void drawBg(Canvas canvas) {
		int textLengh = DensityUtil.sp2px(getContext(), textSize)*nowSpotName.length();
		Log.e("test", "textLength"+textLengh);
		int small = buttonWidth+textLengh+DensityUtil.dip2px(getContext(), strokeWidth*4);
		// If the measured width is narrower than the name needs, the view requests a wider layout
		// and redraws.
		if (getMeasuredWidth() < small) {
			ViewGroup.LayoutParams layoutParams = getLayoutParams();
			layoutParams.width = small;
			setLayoutParams(layoutParams);
			invalidate();
		}
	    RectF bgRectF = new RectF(0,0,getMeasuredWidth(),getMeasuredHeight());
	    canvas.drawRoundRect(bgRectF, DensityUtil.dip2px(getContext(), strokeWidth+2), DensityUtil.dip2px(getContext(), strokeWidth+2), bgPaint);
	    
	    // Insets the border by half a stroke so the whole stroke falls inside the view bounds.
	    int start = DensityUtil.dip2px(getContext(), strokeWidth)/2;
	    RectF bgStrokeRectF = new RectF(start,start,getMeasuredWidth()-start,getMeasuredHeight()-start);
	    canvas.drawRoundRect(bgStrokeRectF, DensityUtil.dip2px(getContext(), strokeWidth), DensityUtil.dip2px(getContext(), strokeWidth), bgStrokePaint);
	}

	private void drawText(Canvas canvas) {
		int x = buttonWidth+DensityUtil.dip2px(getContext(), strokeWidth)*2;
		// Adding half the text size to the middle places the baseline so the text sits roughly
		// centred vertically.
		int y =getMeasuredHeight()/2+DensityUtil.sp2px(getContext(), textSize)/2;
		if(nowSpotName!=null){
			canvas.drawText(nowSpotName, x, y, textPaint);
		}
	}
}

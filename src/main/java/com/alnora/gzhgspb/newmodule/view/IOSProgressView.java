/*
 * Draws a round control in one of three states: a spinning 324-degree arc (status 0), a bitmap
 * with a grey ring and a grey pie showing progress (status 2), or, for any other status, a second
 * bitmap alone. prepare stops or restarts the spin timer and calls preDraw, which rebuilds the
 * outer and inner ovals from the current bounds. It runs on changes of colour, status, progress in
 * progress mode and layout, on attaching in state 0, and on becoming visible. Ticks from the Timer
 * thread reach WeakHandler, which invalidates the view.
 */
package com.alnora.gzhgspb.newmodule.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class IOSProgressView extends View {
	
	public static final int TYPE_INDETERMINATE = 0;
	public static final int TYPE_SHOW_PLAY_ICON = 1;
	public static final int TYPE_SHOW_PROGRESS = 2;

	//显示类型 0=不定弧线、1=播放图标、2=圆形进度
	private int status;
	//定义按钮颜色
	private int color;
	//绘制画在画布上
	private Paint paint;
	private WeakHandler weakHandler;
	//用于不定弧线定时绘制外形
	private Timer indeterminateTimer;
	//用于不定弧线画圆确立区域
	private RectF indeterminateOval;
	//内圆圆弧区域
	private RectF innerOval;
	//用于不定弧线画圆的开始位置，不断的增加，调用画布的函数
	private int indeterminateStartAngle;
	private int refresh_time_interval;
	//已完成进度和最大进度
	private float nowProgress;
	private float maxProgress;
	//全局变量 分辨率相关
	private DisplayMetrics displayMetrics;

	private RectF rectAngle;

	/**
	 * Field initialisers run right after the View super constructor, so getResources already works
	 * here and both drawables are decoded once per instance.
	 */
	Resources res =getResources();
	Bitmap bitmapPlay = BitmapFactory.decodeResource(res, R.drawable.progressplay);
	Bitmap bitmapNone = BitmapFactory.decodeResource(res, R.drawable.progressnone);

	/**
	 * Used twice: the inner pie radius is the outer radius times 0.94, and the ring stroke is 3 %
	 * of the oval width minus 1.
	 */
	double dDelta = 0.06;
	/**
	 * Comes out as width / 27 pixels clamped to 1, logged on each call; it is 0 before the view
	 * has a width.
	 */
	private float default_round_width(){

		int width = getRight() - getLeft();
		// 画布宽度，1dp = 27，2dp - width = x,1dp - y => x = width*1/27
		float widthDP = width / displayMetrics.density;
		widthDP = (float) (displayMetrics.density * (widthDP / 27));
		MyApp.saveLog("default_round_width widthDP=" + widthDP,
				"IOSProgressView.log");
		if (widthDP > 1) {
			widthDP = 1;
		}
		return widthDP;
	}

	/**
	 * Example: an oval 97 px wide gives 97 * 0.06 / 2 - 1 = 1.91. This reads indeterminateOval, so
	 * preDraw must have run first.
	 */
	private float progress_round_width(){
		float fRound_width = (float) (indeterminateOval.width()*dDelta/2) - 1;
		return  fRound_width;
	}
	
    public IOSProgressView(Context context) {
        super(context);
        initView();
    }

    public IOSProgressView(Context context, AttributeSet attrs){
        super(context, attrs);
        initView();
    }

    public IOSProgressView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initView();
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public IOSProgressView(Context context, AttributeSet attrs, int defStyleAttr,
                           int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }
    
    private void initView(){
        displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		// Starts in the play-bitmap state; the stroke stays 0 until layout gives the view a width.
		status = 1;
		color = Color.WHITE;
		refresh_time_interval = 10;
		weakHandler = new WeakHandler(this);
		paint = new Paint();
        paint.setStrokeWidth(default_round_width());
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Style.STROKE);
    }
    
    /**
     * The colour shows only in state 0; progress mode draws in a fixed grey, and the play state
     * draws only a bitmap.
     */
    public void setColor(int newColor){
    	if(color != newColor){
    		color = newColor;
    		paint.setColor(color);
    		prepare();
    	}
    }
    
    public void setStatus(int status){
    	if(this.status != status){
    		this.status = status;
    		prepare();
    	}
    }
    
    public int getStatus(){
    	return this.status;
    }
    
    public void setProgress(float newProgress, float newMaxProgress){
    	//大进度是最大的进度值，小进度是目前完成了多少
    	if(newProgress != nowProgress || newMaxProgress != maxProgress){
    		nowProgress = newProgress;
    		maxProgress = newMaxProgress;
    		// Outside progress mode the values are only stored, and they are drawn once setStatus
    		// switches to 2.
    		if(status == 2){
    			prepare();
    		}
    	}
    }
    
    /**
     * Cancels any running timer before giving state 0 a fresh one, because a cancelled Timer
     * cannot be reused.
     */
    private void prepare(){
    	if(indeterminateTimer != null){
    		try{
    			indeterminateTimer.cancel();
    		}catch(Exception e){}
    	}
    	if(status == TYPE_INDETERMINATE){
    		indeterminateTimer = new Timer();
    		indeterminateTimer.schedule(new RunProgressTimerTask(), 0, refresh_time_interval);
    	}
    	preDraw();
    }
    
    private void preDraw(){
		//定一个中心点和一个半径，以画布的宽度，也就是0到全屏幕的宽度为准
    	int width = getRight() - getLeft();
		int height = getBottom() - getTop();
    	paint.setStrokeWidth(default_round_width());
    	// The circle fits the smaller side and is centred at width / 2 on both axes. Example: 100
    	// x 100 with stroke 1 gives radius 50 - 0.5 - 1 = 48.5 (height / 2 is integer division)
    	// and oval (1.5, 1.5, 98.5, 98.5).
    	if(width < height){
    		height = width;
    	}
    	//矩形区域半径 正方形宽度/2-边线宽度/2-1
		float radius = (float) (height / 2 - paint.getStrokeWidth() / 2 - 1) ;
		//中心点位置
		float centre = width / 2.0f;
		//创建一个矩形区域来为其画圆
		indeterminateOval = new RectF(centre - radius, centre - radius,
    			centre + radius, centre + radius);

		// With radius 48.5, the inner radius is 48.5 * 0.94 = 45.59, which leaves a gap inside the
		// 1.91 px ring.
		if(status == TYPE_SHOW_PROGRESS){

			radius = (float) (radius * (1 - dDelta));
			innerOval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
			paint.setStrokeWidth(default_round_width());
		}

		invalidate();

    }
    
    @Override
	protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);

    	// State 0 sets up the paint itself, because the progress branch leaves it filled and grey.
    	if(status == TYPE_INDETERMINATE){
			paint.setStyle(Style.STROKE);
			paint.setColor(color);
			paint.setStrokeWidth(progress_round_width());
    		//0，不定弧线
    		canvas.drawArc(indeterminateOval, indeterminateStartAngle, 324, false, paint);
    	}else{

			// The bitmap is drawn first so the ring and pie land on top, and the local grey hides
			// the color field. The pie sweeps the progress fraction of 360 degrees from 12
			// o'clock, so 30 of 120 fills a quarter; maxProgress must be nonzero.
			if(status == TYPE_SHOW_PROGRESS){
    			//2，圆形进度
				setCanvas(bitmapNone,canvas);
				int color = Color.parseColor("#bebebe");
				paint.setAntiAlias(true);
				paint.setStyle(Style.STROKE);
				paint.setColor(color);
				paint.setStrokeWidth(progress_round_width());
				canvas.drawArc(indeterminateOval, 0, 360, false, paint);
    			//按百分比填充扇形
				paint.setStyle(Style.FILL);
				paint.setColor(color);
				canvas.drawArc(innerOval, -90, 360*(nowProgress/maxProgress), true, paint);
    		}else{
				setCanvas(bitmapPlay,canvas);
    		}
    	}
	}
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	super.onLayout(changed, left, top, right, bottom);
    	if(changed){
    		prepare();
    	}
    }
    
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	if(status == TYPE_INDETERMINATE){
    		prepare();
    	}
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	if(indeterminateTimer != null){
    		try{
    			indeterminateTimer.cancel();
    		}catch(Exception e){}
    	}
    	// Also drops ticks already queued, so none of them reaches invalidate after detaching.
    	weakHandler.removeCallbacksAndMessages(null);
    	super.onDetachedFromWindow();
    }
    
    @Override
    public void setVisibility(int visibility) {
    	super.setVisibility(visibility);
    	// Hiding stops the spin; any other value runs prepare, which restarts it in state 0.
    	if(visibility == View.GONE || visibility == View.INVISIBLE){
    		if(indeterminateTimer != null){
        		try{
        			indeterminateTimer.cancel();
        		}catch(Exception e){}
        	}
    	}else{
    		prepare();
    	}
    }
    
    private class RunProgressTimerTask extends TimerTask {
    	protected RunProgressTimerTask(){
    		indeterminateStartAngle = 0;
    	}
		@Override
		public void run() {
			// Runs on the Timer thread. Steps of 3 wrap from 357 to 0, so one turn is 120 ticks,
			// or 1.2 s at 10 ms.
			if(getVisibility() == View.VISIBLE){
				if(indeterminateStartAngle + 3 == 360){
					indeterminateStartAngle = 0;
				}else{
					indeterminateStartAngle = indeterminateStartAngle + 3;
				}
				weakHandler.sendEmptyMessage(indeterminateStartAngle);
			}
		}
    }
    
    /**
     * 防止内存泄漏而写的方法
     */
    static class WeakHandler extends Handler {
        private WeakReference<IOSProgressView> iosProgressViewWeakReference;

        public WeakHandler(IOSProgressView iosProgressView){
            iosProgressViewWeakReference = new WeakReference<>(iosProgressView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(iosProgressViewWeakReference.get() != null){
                if(msg.what >= 0 && msg.what <= 360){
                    iosProgressViewWeakReference.get().invalidate();
                }
            }
        }

    }

	/**
	 * 绘制图片
	 *
	 * @param bitmap
	 * @param canvas
	 */
	private void setCanvas(Bitmap bitmap, Canvas canvas) {
		// decodeResource returns null when a drawable cannot be decoded; in that case only a log
		// line is written and nothing is drawn.
		if (bitmap == null) {
			MyApp.saveLog("bitmap is null", "IOSProgressView.log");
		} else {
			MyApp.saveLog("bitmap is  not null", "IOSProgressView.log");
			int mBitWidth=bitmap.getWidth();
			int mBitHeight=bitmap.getHeight();
			int mCanvasWidth=canvas.getWidth();
			int mCanvasHeight=canvas.getHeight();
			Rect mSrcRect = new Rect(0, 0, mBitWidth, mBitHeight);// 获得图片的宽高
			// Stretches the whole bitmap over the whole canvas without keeping its aspect ratio,
			// using the shared paint in whatever state earlier draws left it.
			Rect mDestRect = new Rect(0, 0, mCanvasWidth, mCanvasHeight);// 设置图片显示的大小
			canvas.drawBitmap(bitmap,  mSrcRect, mDestRect, paint);// 绘制放大后的图片
		}
	}
    
}

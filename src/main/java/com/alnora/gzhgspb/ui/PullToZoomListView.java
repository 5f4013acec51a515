package com.alnora.gzhgspb.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.gzhgspb.R;

/**
 * 顶部带大图的列表：列表在顶部时继续下拉，图片跟着拉高放大，松手后弹回
 */
public class PullToZoomListView extends ListView {

	private static final float MAX_ZOOM = 2.0f;
	private static final int RESET_DURATION = 200;

	private FrameLayout mHeaderContainer;
	private ImageView mHeaderImage;
	private int mHeaderHeight;
	private float mLastY = -1;
	private boolean mZooming = false;
	private ValueAnimator mResetAnimator;

	/** 轨迹页：作者头像、轨迹信息、换封面按钮（图片底部） */
	public View userHeadLayout;
	/** 轨迹页：标题和改标题按钮（图片顶部） */
	public View topLayout;
	/** 景点页：返回、标题、坐标按钮（图片顶部） */
	public RelativeLayout spot_info_top_layout;
	/** 景点页：图片底部的信息栏 */
	public View spot_info_head_layout;

	public PullToZoomListView(Context context) {
		super(context);
		init(context);
	}

	public PullToZoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToZoomListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		mHeaderHeight = context.getResources().getDisplayMetrics().widthPixels * 9 / 16;
		mHeaderContainer = new FrameLayout(context);
		mHeaderContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight));
		mHeaderImage = new ImageView(context);
		mHeaderImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mHeaderContainer.addView(mHeaderImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addHeaderView(mHeaderContainer, null, false);
	}

	public ImageView getHeaderView() {
		return mHeaderImage;
	}

	public void loadUserAndTopLayout() {
		Context context = getContext();

		LinearLayout userLayout = new LinearLayout(context);
		userLayout.setOrientation(LinearLayout.HORIZONTAL);
		userLayout.setGravity(Gravity.CENTER_VERTICAL);
		userLayout.setPadding(dp(12), dp(8), dp(12), dp(8));
		ImageView userIcon = new ImageView(context);
		userIcon.setId(R.id.user_icon);
		userIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		userLayout.addView(userIcon, new LinearLayout.LayoutParams(dp(48), dp(48)));
		TextView info = newWhiteText(context, 14);
		info.setId(R.id.tv_footline_info);
		info.setPadding(dp(8), 0, dp(8), 0);
		userLayout.addView(info, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		ImageView modifyCover = new ImageView(context);
		modifyCover.setId(R.id.btn_modify_cover);
		modifyCover.setImageResource(android.R.drawable.ic_menu_camera);
		userLayout.addView(modifyCover, new LinearLayout.LayoutParams(dp(40), dp(40)));
		mHeaderContainer.addView(userLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		userHeadLayout = userLayout;

		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);
		titleLayout.setPadding(dp(12), dp(8), dp(12), dp(8));
		TextView title = newWhiteText(context, 18);
		title.setId(R.id.txt_title);
		title.setSingleLine(true);
		titleLayout.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		ImageView modifyTitle = new ImageView(context);
		modifyTitle.setId(R.id.btn_modify_title);
		modifyTitle.setImageResource(android.R.drawable.ic_menu_edit);
		titleLayout.addView(modifyTitle, new LinearLayout.LayoutParams(dp(40), dp(40)));
		mHeaderContainer.addView(titleLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		topLayout = titleLayout;
	}

	public void loadSpotInfoHeadLayout() {
		Context context = getContext();

		RelativeLayout topBar = new RelativeLayout(context);
		ImageButton back = new ImageButton(context);
		back.setId(R.id.menu_back);
		back.setImageResource(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		back.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(dp(48), dp(48));
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backParams.addRule(RelativeLayout.CENTER_VERTICAL);
		topBar.addView(back, backParams);
		TextView title = newWhiteText(context, 18);
		title.setId(R.id.txt_title);
		title.setSingleLine(true);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		topBar.addView(title, titleParams);
		ImageButton coord = new ImageButton(context);
		coord.setId(R.id.btn_spot_coord);
		coord.setImageResource(android.R.drawable.ic_menu_mylocation);
		coord.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams coordParams = new RelativeLayout.LayoutParams(dp(48), dp(48));
		coordParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		coordParams.addRule(RelativeLayout.CENTER_VERTICAL);
		topBar.addView(coord, coordParams);
		mHeaderContainer.addView(topBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48),
				Gravity.TOP));
		spot_info_top_layout = topBar;

		LinearLayout headLayout = new LinearLayout(context);
		headLayout.setOrientation(LinearLayout.HORIZONTAL);
		mHeaderContainer.addView(headLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48),
				Gravity.BOTTOM));
		spot_info_head_layout = headLayout;
	}

	private TextView newWhiteText(Context context, int sp) {
		TextView textView = new TextView(context);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		textView.setShadowLayer(2, 1, 1, Color.BLACK);
		return textView;
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private int headerHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mLastY = ev.getY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (mResetAnimator != null) {
				mResetAnimator.cancel();
			}
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getY();
			}
			float dy = ev.getY() - mLastY;
			mLastY = ev.getY();
			// 列表在顶部（大图完整显示）时下拉放大，上推先缩回原高度
			if (getFirstVisiblePosition() == 0 && mHeaderContainer.getTop() >= 0
					&& (dy > 0 || headerHeight() > mHeaderHeight)) {
				int height = (int) Math.max(mHeaderHeight, Math.min(mHeaderHeight * MAX_ZOOM, headerHeight() + dy / 2));
				setHeaderHeight(height);
				if (height > mHeaderHeight) {
					mZooming = true;
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mZooming) {
				mZooming = false;
				resetHeader();
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void resetHeader() {
		if (headerHeight() <= mHeaderHeight) {
			return;
		}
		mResetAnimator = ValueAnimator.ofInt(headerHeight(), mHeaderHeight);
		mResetAnimator.setDuration(RESET_DURATION);
		mResetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderHeight((Integer) animation.getAnimatedValue());
			}
		});
		mResetAnimator.start();
	}
}

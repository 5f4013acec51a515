package com.alnora.gzhgspb.total.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滑到列表末尾时请求加载更多；加载完成后调用 loadFinish 才会再次请求
 */
public class MyRecyclerView extends RecyclerView implements LoadFinishCallBack {

	public interface onLoadMoreListener {
		void loadMore();
	}

	private onLoadMoreListener loadMoreListener;
	private boolean isLoading = false;

	public MyRecyclerView(Context context) {
		super(context);
	}

	public MyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setLoadMoreListener(onLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	@Override
	public void loadFinish(Object loadFinishObject) {
		isLoading = false;
	}

	@Override
	public void onScrolled(int dx, int dy) {
		super.onScrolled(dx, dy);
		if (loadMoreListener == null || isLoading || dy <= 0 || getAdapter() == null || getChildCount() == 0) {
			return;
		}
		View lastChild = getChildAt(getChildCount() - 1);
		if (getChildAdapterPosition(lastChild) == getAdapter().getItemCount() - 1) {
			isLoading = true;
			loadMoreListener.loadMore();
		}
	}
}

/*
 * Shows a list of twelve month entries and returns the tapped month to the caller. onCreate fills
 * items through initData, sets up the toolbar with back navigation, and gives a vertical
 * RecyclerView a MonthAdapter over those items. A tap on a row calls setSelect with the one-based
 * month, which returns RESULT_OK with the extra "month" and finishes.
 */
package com.alnora.gzhgspb.total.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.total.MyActivity;

import java.util.ArrayList;
import java.util.List;

public class MonthSelectActivity extends MyActivity
{
	private List<String>	items;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before the adapter is built, because MonthAdapter keeps a reference to items.
		initData();
		setContentView(R.layout.activity_schedulelist);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		toolbar.setTitle(getString(R.string.month));
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		setSupportActionBar(toolbar);

		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_main);

		recyclerView.setHasFixedSize(true);// 让RecyclerView知道他的子view的大小不会影响到他的布局，这是一个性能优化的手段而已
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);// 创建一个线性的布局管理器
		recyclerView.setLayoutManager(mLayoutManager);// 给RecyclerView设置布局管理器
		recyclerView.setAdapter(new MonthAdapter(items));// 给RecyclerView设置适配器
	}

	private void initData()
	{
		items = new ArrayList<>();
		for (int i = 0; i < 12; i++)
		{
			// The format receives i + 1, so the entries are numbered 1 to 12. The resource string
			// must take one integer argument.
			items.add(String.format(getString(R.string.season_play), i + 1));
		}
	}

	public class MonthAdapter extends RecyclerView.Adapter<MonthAdapter.MonthViewHolder>
	{
		private List<String>	list;

		public MonthAdapter(List<String> list)
		{
			this.list = list;
		}

		@Override
		public MonthViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{

			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_schedule_view, parent, false);
			MonthViewHolder holder = new MonthViewHolder(view);
			return holder;
		}

		@Override
		public void onBindViewHolder(MonthViewHolder holder, int position)
		{
			// Only the title is set, and tv_day_time is left as inflated.
			holder.tv_day_title.setText(list.get(position));
		}

		@Override
		public int getItemCount()
		{
			return list.size();
		}

		public class MonthViewHolder extends RecyclerView.ViewHolder
		{
			public LinearLayout	ll_main;
			public TextView		tv_day_time, tv_day_title;

			public MonthViewHolder(View itemView)
			{
				super(itemView);
				ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
				tv_day_time = (TextView) itemView.findViewById(R.id.tv_day_time);
				tv_day_title = (TextView) itemView.findViewById(R.id.tv_day_title);
				ll_main.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// getLayoutPosition is zero-based. A tap on the third row sends 3.
						setSelect(getLayoutPosition() + 1);
					}
				});
			}
		}
	}

	/**
	 * The caller reads an int extra "month" in the range 1 to 12.
	 */
	private void setSelect(int i)
	{
		Log.e("zhouxi", "" + i);
		Intent intent = new Intent();
		intent.putExtra("month", i);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

}

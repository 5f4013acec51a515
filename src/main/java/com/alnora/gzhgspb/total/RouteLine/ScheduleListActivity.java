/*
 * Lists the days of a line's schedule, taken from a list passed in the intent extras under "line",
 * and hands the tapped day's index back to the caller. initData finishes the activity when the
 * extras or the list are missing. initView then builds the toolbar and a RecyclerView backed by
 * ScheduleAdapter, and registers this activity as its click listener. A tap sets RESULT_OK with
 * the row index under "position" and closes the activity.
 */
package com.alnora.gzhgspb.total.RouteLine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.happytour.utils.DensityUtil;
import com.alnora.gzhgspb.total.MyActivity;
import com.alnora.gzhgspb.total.model.LineParamObject;
import com.alnora.gzhgspb.total.model.OnRecyclerOnClickListener;

import java.io.Serializable;
import java.util.List;

public class ScheduleListActivity extends MyActivity implements OnRecyclerOnClickListener {
    private List<LineParamObject> lineParamObjectList;
    private RecyclerView rv_main;
    private ScheduleAdapter scheduleAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_schedulelist);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.menu_schedule));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        rv_main = (RecyclerView) findViewById(R.id.rv_main);
        rv_main.setHasFixedSize(true);
        rv_main.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        scheduleAdapter = new ScheduleAdapter(lineParamObjectList);
        rv_main.setAdapter(scheduleAdapter);

        // Holders copy the adapter's listener when they are created. Rows are laid out only after
        // onCreate returns, so every holder receives this activity.
        scheduleAdapter.setOnRecyclerOnClickListener(this);
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
        } else {
            Serializable serializable = bundle.getSerializable("line");
            if (serializable != null) {
                lineParamObjectList = (List<LineParamObject>) serializable;
            } else {
                finish();
            }
        }
    }

    @Override
    public void onRecyclerOnClick(int position, Object... o) {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        setResult(RESULT_OK, intent);
        finish();
    }

    public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder> {
        private List<LineParamObject> list;
        public OnRecyclerOnClickListener listener;

        public void setOnRecyclerOnClickListener(OnRecyclerOnClickListener listener) {
            this.listener = listener;
        }

        public ScheduleAdapter(List<LineParamObject> line) {
            this.list = line;
        }

        public class ScheduleViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout ll_main;
            public TextView tv_day_time;
            public TextView tv_day_title;

            public ScheduleViewHolder(View itemView, OnRecyclerOnClickListener listener) {
                super(itemView);
                ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
                ll_main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(listener != null){
                            // The row is looked up by getLayoutPosition at click time, and its
                            // LineParamObject is passed along as the extra argument.
                            listener.onRecyclerOnClick(getLayoutPosition(), list.get(getLayoutPosition()));
                        }
                    }
                });
                tv_day_time = (TextView) itemView.findViewById(R.id.tv_day_time);
                tv_day_title = (TextView) itemView.findViewById(R.id.tv_day_title);
            }
        }

        @Override
        public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_schedule_view, null);
            ScheduleViewHolder vh = new ScheduleViewHolder(view, listener);
            return vh;
        }

        @Override
        public void onBindViewHolder(ScheduleViewHolder holder, int position) {
            ViewGroup.LayoutParams lp = holder.ll_main.getLayoutParams();
            // The row is the screen width minus dip2px(16) on each side. For example, if
            // dip2px(16) returns 48, a 1080-pixel screen gives 1080 - 96 = 984.
            lp.width = screenWidth() - DensityUtil.dip2px(16) * 2;
            holder.ll_main.setLayoutParams(lp);
            LineParamObject lineParamObject = list.get(position);
            // The day label is the title_day string followed by a one-based number, so row 0 reads
            // as day 1.
            holder.tv_day_time.setText(getString(R.string.title_day) + (position + 1));
            holder.tv_day_title.setText(lineParamObject.getDay_title());
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}

package com.alnora.gzhgspb.total.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyRecyclerViewTest {

    private int loadMoreCount = 0;

    @Test
    public void asksForMoreOnceWhenScrolledToTheEndUntilTheLoadFinishes() {
        MyRecyclerView recyclerView = new MyRecyclerView(RuntimeEnvironment.getApplication());
        recyclerView.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView view = new TextView(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(view) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return 20;
            }
        });
        recyclerView.setLoadMoreListener(new MyRecyclerView.onLoadMoreListener() {
            @Override
            public void loadMore() {
                loadMoreCount++;
            }
        });
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 300, 500);

        recyclerView.scrollBy(0, 500);
        assertEquals(0, loadMoreCount);

        recyclerView.scrollBy(0, 5000);
        assertEquals(1, loadMoreCount);

        recyclerView.scrollBy(0, -300);
        recyclerView.scrollBy(0, 300);
        assertEquals(1, loadMoreCount);

        recyclerView.loadFinish(null);
        recyclerView.scrollBy(0, -300);
        recyclerView.scrollBy(0, 300);
        assertEquals(2, loadMoreCount);
    }
}

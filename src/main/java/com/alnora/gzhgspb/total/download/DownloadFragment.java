/*
 * Shows the download records in a vertical RecyclerView, or a centred "no items" text when there
 * are none. The fragment owns one list that the inner adapter reads by reference.
 * setDownloadListObject, removeAData and addNewItem change that list in place and then notify the
 * adapter, while refreshDataSet swaps which of the two views is visible. The views are built once
 * in onCreateView and reused, and onViewCreated attaches a new adapter built with the long-click
 * listener stored at that moment. The adapter shows the list in reverse order, builds a size
 * summary per row, opens DetailActivity on a tap and passes long presses to the listener.
 */
package com.alnora.gzhgspb.total.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.total.DetailActivity;
import com.alnora.gzhgspb.total.common.StringProcesser;
import com.alnora.gzhgspb.total.fragment.MyFragment;
import com.alnora.gzhgspb.total.model.OnRecyclerOnClickListener;

import java.util.ArrayList;
import java.util.List;

public class DownloadFragment extends MyFragment{
    private RecyclerView recyclerView;
    private DownloadAdapter downloadAdapter;
    private OnRecyclerOnClickListener onRecyclerOnLongClickListener;
    /**
     * Shared by reference with the adapter, so it is never replaced, only cleared and refilled.
     */
    private List<DownloadDataBaseObject> listObjectList = new ArrayList<>();
    private RelativeLayout relativeLayout;
    /**
     * Set once the view tree exists; until then data changes are only stored, and the refresh
     * waits for onViewCreated.
     */
    private boolean isViewCreated = false;
    private TextView tv_no_item;

    public List<DownloadDataBaseObject> getListObjectList() {
        return this.listObjectList;
    }

    /**
     * Copies into the existing list instead of replacing it, because the adapter holds this same
     * list object. Before the view exists, only the data is kept.
     */
    public void setDownloadListObject(List<DownloadDataBaseObject> newList) {
        this.listObjectList.clear();
        this.listObjectList.addAll(newList);
        if(this.isViewCreated) {
            refreshDataSet();
        }
    }

    /**
     * Visibility 0 is View.VISIBLE and 8 is View.GONE. A non-empty list shows the recycler and
     * hides the empty text, and an empty list does the reverse. The adapter is notified only in
     * the non-empty case.
     */
    private void refreshDataSet() {
        if (this.listObjectList.size() > 0) {
            if (this.recyclerView.getVisibility() != 0) {
                this.recyclerView.setVisibility(0);
            }
            if (this.tv_no_item.getVisibility() != 8) {
                this.tv_no_item.setVisibility(8);
            }
            Log.e("download_debug", "have data");
            if (this.downloadAdapter != null) {
                this.downloadAdapter.notifyDataSetChanged();
                return;
            }
            return;
        }
        if (this.recyclerView.getVisibility() != 8) {
            this.recyclerView.setVisibility(8);
        }
        if (this.tv_no_item.getVisibility() != 0) {
            this.tv_no_item.setVisibility(0);
        }
        Log.e("download_debug", "not have data");
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must be called before onViewCreated, since the adapter copies the listener when it is built
     * and later changes do not reach it.
     */
    public void setOnRecyclerOnLongClickListener(OnRecyclerOnClickListener newListener) {
        this.onRecyclerOnLongClickListener = newListener;
    }

    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        // Views are built only on the first call; later calls return the same RelativeLayout,
        // keeping the recycler and empty text across view recreation.
        if(!isViewCreated) {
            this.recyclerView = new RecyclerView(container.getContext());
            this.recyclerView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            this.relativeLayout = new RelativeLayout(container.getContext());
            this.relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            this.tv_no_item = new TextView(container.getContext());
            // -2 is WRAP_CONTENT and rule 13 is CENTER_IN_PARENT, so the empty text sits in the
            // middle of the layout, which fills its parent (-1 is MATCH_PARENT).
            android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(-2, -2);
            layoutParams.addRule(13);
            this.tv_no_item.setLayoutParams(layoutParams);
            this.tv_no_item.setTextColor(container.getContext().getResources().getColor(R.color.color_editttext_selected));
            this.tv_no_item.setTextSize(20.0f);
            // The not_item format string is filled with the download_ok string.
            this.tv_no_item.setText(String.format(container.getContext().getString(R.string.not_item), container.getContext().getString(R.string.download_ok)));
            this.relativeLayout.addView(this.recyclerView);
            this.relativeLayout.addView(this.tv_no_item);
            this.isViewCreated = true;
        }

        return this.relativeLayout;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // A fresh adapter is made on each call, bound to the shared list and to whatever
        // long-click listener has been set so far.
        this.downloadAdapter = new DownloadAdapter(this.recyclerView.getContext(), this.listObjectList, this.onRecyclerOnLongClickListener);
        this.recyclerView.setAdapter(this.downloadAdapter);
        refreshDataSet();
    }

    /**
     * Removes entries whose tour_id and tour_type both match. Any exception thrown in the loop is
     * discarded, and the empty-state check below still runs.
     */
    public void removeAData(int tour_id, int tour_type) {
        int i = 0;
        try {
            while (i < this.listObjectList.size()) {
                DownloadDataBaseObject dataBaseObject = this.listObjectList.get(i);
                if (tour_id == dataBaseObject.tour_id && tour_type == dataBaseObject.tour_type) {
                    this.listObjectList.remove(i);
                    this.downloadAdapter.notifyItemRemoved(i);
                    this.downloadAdapter.notifyDataSetChanged();
                }
                i++;
            }
        } catch (Exception e) {
        }
        // Only the change to an empty list needs the visibility swap; otherwise the notifications
        // above already update the rows.
        if(this.listObjectList.size() == 0){
            refreshDataSet();
        }
    }

    /**
     * Relies on onViewCreated having run, because it uses the adapter and recycler view directly.
     * Null items are ignored.
     */
    public void addNewItem(DownloadDataBaseObject downloadDataBaseObject) {
        if (downloadDataBaseObject != null) {
            int before = this.listObjectList.size();
            // The item is appended at the end of the list, which the reversed adapter shows at
            // position 0, hence the insert notification and scroll to the top.
            this.listObjectList.add(downloadDataBaseObject);
            this.downloadAdapter.notifyItemInserted(0);
            this.recyclerView.smoothScrollToPosition(0);
            // When the list goes from empty to one item, the recycler must be made visible and the
            // empty text hidden.
            if (before == 0 && this.listObjectList.size() > before) {
                refreshDataSet();
            }
        }
    }

    public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder>{
        private List<DownloadDataBaseObject> downloadListObjects;
        private Context context;
        private OnRecyclerOnClickListener onRecyclerOnClickListener;

        /**
         * The touch handlers are set once per holder and read the current layout position when
         * they fire, so a recycled holder acts on the row it now shows.
         */
        public class DownloadViewHolder extends RecyclerView.ViewHolder{
            public LinearLayout ll_main;
            public TextView tv_name;
            public TextView tv_data;

            public DownloadViewHolder(View itemView, final OnRecyclerOnClickListener onRecyclerOnClickListener) {
                super(itemView);
                this.ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
                this.tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                this.tv_data = (TextView) itemView.findViewById(R.id.tv_data);
                // With no listener, neither the long-press nor the tap handler is attached, so
                // rows then do nothing when touched.
                if (onRecyclerOnClickListener != null) {
                    this.ll_main.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // The long press reaches the listener only when the app type is 2, but
                            // it returns true in every case, so the event is consumed and the tap
                            // handler does not also fire.
                            if (GlobalParam.getCurrentAppType() == 2) {
                                int position = DownloadViewHolder.this.getLayoutPosition();
                                onRecyclerOnClickListener.onRecyclerOnClick(position, DownloadAdapter.this.getDownloadDataBaseObject(position));
                            }
                            return true;
                        }
                    });
                    this.ll_main.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The layout position is mapped through the reversed lookup to the
                            // list item, whose id, type and name are passed to DetailActivity as
                            // intent extras.
                            DownloadDataBaseObject dataBaseObject = DownloadAdapter.this.getDownloadDataBaseObject(DownloadViewHolder.this.getLayoutPosition());
                            Intent intent = new Intent(v.getContext(), DetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", dataBaseObject.tour_id);
                            bundle.putInt("type", dataBaseObject.tour_type);
                            bundle.putString("name", dataBaseObject.tour_name);
                            intent.putExtras(bundle);
                            v.getContext().startActivity(intent);
                        }
                    });
                }
            }
        }
        public DownloadAdapter(Context context, List<DownloadDataBaseObject> downloadListObjects, OnRecyclerOnClickListener onRecyclerOnClickListener) {
            this.downloadListObjects = downloadListObjects;
            this.context = context;
            this.onRecyclerOnClickListener = onRecyclerOnClickListener;
            // Stable ids let RecyclerView match rows across changes by the key built in getItemId.
            setHasStableIds(true);
        }
        public long getItemId(int position) {
            DownloadDataBaseObject downloadDataBaseObject = getDownloadDataBaseObject(position);
            // Combines type and id into one key: tour_type 2 and tour_id 37 give 2 * 100000 + 37 =
            // 200037. The product is computed as an int and then widened to long.
            return (downloadDataBaseObject.tour_type * 100000) + downloadDataBaseObject.tour_id;
        }

        public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DownloadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_download_fragment_item, parent, false), onRecyclerOnClickListener);
        }

        public void onBindViewHolder(DownloadViewHolder holder, int position) {
            DownloadDataBaseObject dataBaseObject = getDownloadDataBaseObject(position);
            if (dataBaseObject == null) {
                return;
            }
            holder.tv_name.setText(dataBaseObject.tour_name);
            // Type 0 labels the sizes as city and type 2 as scene; any other type gets no prefix.
            String suffixString = "";
            if (dataBaseObject.tour_type == 0) {
                suffixString = this.context.getString(R.string.city);
            } else if (dataBaseObject.tour_type == 2) {
                suffixString = this.context.getString(R.string.scene);
            }
            String dataString = "";
            if (dataBaseObject.isDownloadData) {
                dataString = new StringBuilder(String.valueOf(suffixString)).append(this.context.getString(R.string.offline_data)).append(":").append(StringProcesser.processByte(dataBaseObject.dataDownloadLength)).toString();
            }
            String audioString = "";
            if (dataBaseObject.isDownloadAudio) {
                audioString = new StringBuilder(String.valueOf(suffixString)).append(this.context.getString(R.string.audio_data)).append(":").append(StringProcesser.processByte(dataBaseObject.audioDownloadLength)).append("\t").toString();
            }
            // The audio part comes first and ends with a tab, then the offline data part follows.
            // Each part is empty when that kind was not downloaded, so a row with neither shows an
            // empty line.
            holder.tv_data.setText(new StringBuilder(String.valueOf(audioString)).append(dataString).toString());
        }

        public int getItemCount() {
            return this.downloadListObjects.size();
        }

        // Adapter positions run in reverse list order, so the newest item is shown first.
        private DownloadDataBaseObject getDownloadDataBaseObject(int position) {
            DownloadDataBaseObject downloadDataBaseObject = null;
            // Returns null for a negative position or an empty list; onBindViewHolder checks for
            // that null.
            if (position >= 0 && this.downloadListObjects.size() > 0) {
                // With 3 items, position 0 maps to index |0 - 2| = 2, and position 2 maps to index
                // 0.
                downloadDataBaseObject = this.downloadListObjects.get(Math.abs(position - (this.downloadListObjects.size() - 1)));
            }
            return downloadDataBaseObject;
        }
    }
}

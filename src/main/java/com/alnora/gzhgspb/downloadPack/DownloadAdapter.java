/*
 * Binds a list of download packages to RecyclerView rows. Each row shows the package's name, its
 * size and a state worked out at bind time: complete, not queued, first in DownloadService's wait
 * list (with live progress read from the activity's percent and nowLength fields), or queued
 * further back. Rows of type 0 and type 2 get a city or spot header where the type changes from
 * the row above, so rows of one type must sit together in the list. The row button sends add or
 * delete broadcasts to DownloadService, and a long press on a completed row is passed to the
 * long-click listener, which must be set before rows are created.
 */
package com.alnora.gzhgspb.downloadPack;

import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.total.download.DownloadService;
import com.alnora.gzhgspb.total.model.DownloadDataPackageObject;

import java.text.DecimalFormat;
import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ViewHolder> {
    private OnDownloadItemOnclickListener onDownloadItemOnclickListener;
    private DownloadActivity.OnDownloadItemOnLongClickListener onDownloadItemOnLongClickListener;
    /**
     * Held by reference and indexed by adapter position; whoever changes it must notify the
     * adapter afterwards.
     */
    private List<DownloadDataPackageObject> list;
    private DownloadActivity activity;
    /**
     * Screen width in pixels, read once in init and used as every row's width.
     */
    private int screenWidth;
    /**
     * Two-decimal size format, so 3 prints as 3.00.
     */
    private DecimalFormat decimalFormat;
    private int normalColor;


    public DownloadAdapter(DownloadActivity activity, List<DownloadDataPackageObject> list) {
        this.list = list;
        this.activity = activity;
        normalColor = Color.parseColor("#a9a9a9");
        // init reads the window through activity, so it must run after that field is assigned.
        init();
    }

    private void init() {
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        decimalFormat = new DecimalFormat("0.00");
    }

    private String getString(int resId) {
        return this.activity.getString(resId);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_download_item, parent, false);
        // Every row is forced to the screen width measured at construction, whatever the parent's
        // width; the height wraps the content.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        // The listeners are copied into the holder here, so setting them after rows exist does not
        // reach those rows.
        ViewHolder viewHolder = new ViewHolder(view, onDownloadItemOnclickListener, onDownloadItemOnLongClickListener);
        return viewHolder;
    }

    public void setOnDownloadItemOnclickListener(OnDownloadItemOnclickListener onDownloadItemOnclickListener) {
        this.onDownloadItemOnclickListener = onDownloadItemOnclickListener;
    }

    public void setOnDownloadItemOnLongClickListener(DownloadActivity.OnDownloadItemOnLongClickListener listener) {
        this.onDownloadItemOnLongClickListener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Resets the fields that the branches below may leave untouched, because a recycled holder
        // still carries the state of the row it showed before.
        holder.progressBar.setVisibility(View.GONE);
        holder.tv_status.setText(getString(R.string.DOWNLOAD_NOT_MESSAGE));
        holder.tv_status.setTextColor(normalColor);
        holder.btn_cancel.setVisibility(View.GONE);
        DownloadDataPackageObject downloadDataPackageObject = list.get(position);
        // show a section title when the item type starts a new group
        if (position == 0) {
            // On the first row, type 0 opens the city section and type 2 the spot section; any
            // other type shows no header.
            if (downloadDataPackageObject.getType() == 0) {
                holder.ll_title_city.setVisibility(View.VISIBLE);
                holder.ll_title_spot.setVisibility(View.GONE);
            } else if (downloadDataPackageObject.getType() == 2) {
                holder.ll_title_spot.setVisibility(View.VISIBLE);
                holder.ll_title_city.setVisibility(View.GONE);
            } else {
                holder.ll_title_city.setVisibility(View.GONE);
                holder.ll_title_spot.setVisibility(View.GONE);
            }
        } else {
            DownloadDataPackageObject preObject = list.get(position - 1);
            // A header appears only where the type differs from the row above; for example, types
            // 0,0,2 show the city header on row 0, none on row 1 and the spot header on row 2.
            if (preObject.getType() != downloadDataPackageObject.getType()) {
                if (downloadDataPackageObject.getType() == 0) {
                    holder.ll_title_city.setVisibility(View.VISIBLE);
                    holder.ll_title_spot.setVisibility(View.GONE);
                } else if (downloadDataPackageObject.getType() == 2) {
                    holder.ll_title_spot.setVisibility(View.VISIBLE);
                    holder.ll_title_city.setVisibility(View.GONE);
                }

            } else {
                holder.ll_title_city.setVisibility(View.GONE);
                holder.ll_title_spot.setVisibility(View.GONE);
            }
        }

        holder.tv_data_name.setText(downloadDataPackageObject.getName());
        // The size is divided by 1024 once, and again if the result reaches 1024: 5242880 becomes
        // 5120 and then 5.00M, while 512000 becomes 500.00K.
        float length = downloadDataPackageObject.getAudiosize() / 1024;
        if (length >= 1024) {
            length = length / 1024;
            holder.tv_size.setText(decimalFormat.format(length) + "M");
        } else {
            holder.tv_size.setText(decimalFormat.format(length) + "K");
        }
        // The state is recomputed from TourDataTool and DownloadService on every bind rather than
        // stored in the list item.
        boolean isDownloadSuccess = TourDataTool.isAllAudioDataComplete(downloadDataPackageObject.getId(), downloadDataPackageObject.getType());
        if (isDownloadSuccess) {
            holder.tv_status.setVisibility(View.VISIBLE);
            holder.tv_status.setText(this.getString(R.string.DOWNLOAD_COMPLETE_TITLE));
            holder.btn_cancel.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.progressBar.setMax(100);
            holder.progressBar.setProgress(0);
        } else {
            // A position of -1 means not queued, 0 means the item whose progress the activity
            // reports, and higher values mean items still waiting.
            int directPosition = DownloadService.getWaitListPosition(downloadDataPackageObject.getId(), downloadDataPackageObject.getType());
            if (directPosition > -1) {
                Log.e("devlog", directPosition + "," + downloadDataPackageObject.getName());

                holder.btn_cancel.setVisibility(View.VISIBLE);
                if (directPosition == 0) {
                    holder.btn_cancel.setText(getString(R.string.cancel));
                    holder.progressBar.setIndeterminate(false);
                    holder.progressBar.setMax(100);
                    // Progress comes from a single value on the activity, so only the row at
                    // position 0 shows it, and the row must be rebound to show new values.
                    holder.progressBar.setProgress(activity.percent);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    String now_length;
                    // tv_size already holds the total set above, so the text reads
                    // downloaded/total, for example 200.00K/5.00M.
                    String old_length = holder.tv_size.getText().toString();
                    if ((activity.nowLength / 1024) >= 1024) {
                        float percent = activity.nowLength / 1024 / 1024;
                        now_length = decimalFormat.format(percent) + "M";
                    } else {
                        now_length = decimalFormat.format((float) activity.nowLength / 1024) + "K";

                    }
                    holder.tv_size.setText(now_length + "/" + old_length);

                } else {
                    holder.progressBar.setMax(100);
                    // Items queued behind the first show an indeterminate bar and the wait label
                    // instead of a percentage.
                    holder.progressBar.setIndeterminate(true);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.btn_cancel.setText(getString(R.string.download_wait_text));
                }


            } else {
                // The package is incomplete and not queued, so the button offers to start the
                // download.
                holder.btn_cancel.setVisibility(View.VISIBLE);
                holder.btn_cancel.setText(getString(R.string.menu_download));
                holder.progressBar.setVisibility(View.GONE);
            }
            holder.tv_status.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * The holder is a non-static inner class, so its handlers can read the adapter's list and
     * activity and call notifyItemChanged.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_title_city, ll_title_spot;
        public TextView tv_data_name;
        public ProgressBar progressBar;
        public TextView tv_size;
        public TextView tv_status;
        public RelativeLayout rl_main;
        public Button btn_cancel;

        public OnDownloadItemOnclickListener listener;
        public DownloadActivity.OnDownloadItemOnLongClickListener longClickListener;

        public ViewHolder(View itemView, OnDownloadItemOnclickListener listener, DownloadActivity.OnDownloadItemOnLongClickListener longClickListener) {
            super(itemView);
            ll_title_city = (LinearLayout) itemView.findViewById(R.id.ll_title_city);
            ll_title_spot = (LinearLayout) itemView.findViewById(R.id.ll_title_spot);
            tv_data_name = (TextView) itemView.findViewById(R.id.tv_data_name);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            progressBar.setProgress(0);
            tv_size = (TextView) itemView.findViewById(R.id.tv_size);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            rl_main = (RelativeLayout) itemView.findViewById(R.id.rl_main);
            btn_cancel = (Button) itemView.findViewById(R.id.btn_cancel);

            this.listener = listener;
            this.longClickListener = longClickListener;
            // On an incomplete row the button toggles: a queued item, at position 0 or waiting, is
            // removed with a delete broadcast, and an unqueued one is added; completed rows do
            // nothing.
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadDataPackageObject downloadDataPackageObject = list.get(getLayoutPosition());
                    boolean isDownloadSuccess = TourDataTool.isAllAudioDataComplete(downloadDataPackageObject.getId(), downloadDataPackageObject.getType());
                    if (!isDownloadSuccess) {
                        int positionValue = DownloadService.getWaitListPosition(downloadDataPackageObject.getId(), downloadDataPackageObject.getType());
                        if (positionValue > -1) {
                            DownloadService.sendDeleteDownloadItemBroadcast(activity, downloadDataPackageObject.getId(), downloadDataPackageObject.getType());
                        } else {
                            DownloadService.sendAddDownloadBoradcast(activity, downloadDataPackageObject);
                            // After an add, the row is rebound 100 ms later so the bind re-reads
                            // the queue position; the delete branch schedules no rebind.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    notifyItemChanged(getLayoutPosition());
                                }
                            }, 100);

                        }

                    }
                }
            });


            // Only completed rows reach the listener, but true is returned in every case, so the
            // press is consumed on incomplete rows too.
            rl_main.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DownloadDataPackageObject downloadDataPackageObject = list.get(getLayoutPosition());

                    boolean isDownloadSuccess = TourDataTool.isAllAudioDataComplete(downloadDataPackageObject.getId(), downloadDataPackageObject.getType());
                    if (isDownloadSuccess) {
                        longClickListener.onDownloadItemLongClick(getLayoutPosition(), downloadDataPackageObject);
                    }

                    return true;
                }
            });

        }


    }

}

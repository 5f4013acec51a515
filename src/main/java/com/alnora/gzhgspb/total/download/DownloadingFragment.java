/*
 * Shows the pending downloads as one scrolling list built in code, backed by two lists: items
 * still running (progressList) come first and paused items (pauseList) follow. The inner adapter
 * holds the same two list objects, so changes the fragment makes show up after the matching notify
 * call. Outside callers load rows with setDataSet, report progress through updateItemData and
 * unzip, and report service events through updateDownloadSuccess, updateDownloadFileDelete and
 * updateDownloadPause. Progress and unzip calls store the one active item's id, type and byte
 * counts in fields that onBindViewHolder reads when it draws that row. Taps on a row's cancel or
 * pause button go out as broadcasts through DownloadService.
 */
package com.alnora.gzhgspb.total.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.happytour.utils.DensityUtil;
import com.alnora.gzhgspb.happytour.utils.OtherUtil;
import com.alnora.gzhgspb.total.common.StringProcesser;
import com.alnora.gzhgspb.total.fragment.MyFragment;
import com.alnora.gzhgspb.total.model.DownloadDataPackageObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter positions 0 to progressList.size()-1 map to progressList and the positions after that
 * map to pauseList, in that order; every position lookup below relies on this.
 */
public class DownloadingFragment extends MyFragment {
    private RecyclerView recyclerView;
    private DownloadingAdapter downloadingAdapter;
    private TextView tv_no_item;
    private RelativeLayout relativeLayout;
    /**
     * Set once the code-built layout exists. It stops onCreateView from building a second layout,
     * and the progress methods check it so they do nothing before the adapter exists.
     */
    private boolean isViewCreated = false;
    /**
     * Snapshot of the item currently being worked on, with -1 meaning none. At bind time each
     * row's tour_id and tour_type are compared against id and type to pick the single row that
     * draws progress.
     */
    private int id = -1;
    private int type = -1;
    private long now = -1;
    private long all = -1;
    /**
     * 1 stands for the offline data package and 21 for the audio package, matching the values used
     * in pause and getDownloadMsg.
     */
    private int dataType = -1;
    /**
     * 0 while downloading (set by updateItemData) and 1 while unzipping (set by unzip).
     */
    private int workType = -1;
    /**
     * Items that are not paused. The adapter holds this same list, so it draws them first.
     */
    private List<DownloadDataBaseObject> progressList = new ArrayList<>();
    private List<DownloadDataBaseObject> pauseList = new ArrayList<>();
    private CheckBox checkBox;
    private SharedPreferences sharedPreferences;

    /**
     * Total row count across both lists, the same sum refreshDataSet uses to choose between the
     * list and the empty text.
     */
    public int size() {
        return progressList.size() + pauseList.size();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a later call the same root layout is returned with its existing children, so the list
        // and the empty-text view are not rebuilt.
        if (!isViewCreated) {
            recyclerView = new RecyclerView(container.getContext());
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            /*根布局*/
            relativeLayout = new RelativeLayout(container.getContext());
            relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            /*无物时显示的Textview*/
            tv_no_item = new TextView(container.getContext());
            RelativeLayout.LayoutParams textViewLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);
            tv_no_item.setLayoutParams(textViewLP);
            tv_no_item.setTextColor(container.getContext().getResources().getColor(R.color.color_editttext_selected));
            tv_no_item.setTextSize(20);
            // The not_item template gets the waiting_download string filled in.
            tv_no_item.setText(String.format(container.getContext().getString(R.string.not_item), container.getContext().getString(R.string.waiting_download)));
            // The list is added before the text so the centred empty text draws on top of it.
            relativeLayout.addView(recyclerView);
            relativeLayout.addView(tv_no_item);
            isViewCreated = true;
        }

        return relativeLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new layout manager and adapter are made each time the view is created. The adapter
        // receives the fragment's own two lists, so it sees whatever setDataSet already stored.
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        downloadingAdapter = new DownloadingAdapter(recyclerView.getContext(), progressList, pauseList);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(downloadingAdapter);

        // Shows either the list or the empty text for data loaded before the view existed.
        refreshDataSet();
    }


    /**
     * A null or empty list is ignored and the old rows stay. Otherwise the input is split by
     * isPause while keeping its order. Example: three items with only the second paused give
     * progressList of size 2 (rows 0–1) and pauseList of size 1 (row 2).
     */
    public void setDataSet(List<DownloadDataBaseObject> list) {
        if (list != null && list.size() > 0) {
            progressList.clear();
            pauseList.clear();
            for (int i = 0; i < list.size(); i++) {
                DownloadDataBaseObject downloadDataBaseObject = list.get(i);
                if (downloadDataBaseObject.isPause()) {
                    pauseList.add(downloadDataBaseObject);
                } else {
                    progressList.add(downloadDataBaseObject);
                }
            }
            // Before the view exists only the lists change, and onViewCreated refreshes later.
            if (isViewCreated) {
                refreshDataSet();
            }

        }
    }


    /**
     * Switches between the list and the empty text, changing visibility only when it differs. The
     * adapter is told about new data only in the non-empty branch, and only once it exists.
     */
    private void refreshDataSet() {
        if (progressList.size() + pauseList.size() > 0) {
            if (recyclerView.getVisibility() != View.VISIBLE) {
                recyclerView.setVisibility(View.VISIBLE);
            }
            if (tv_no_item.getVisibility() != View.GONE) {
                tv_no_item.setVisibility(View.GONE);
            }
            if (downloadingAdapter != null) {
                downloadingAdapter.notifyDataSetChanged();
            }

        } else {
            if (recyclerView.getVisibility() != View.GONE) {
                recyclerView.setVisibility(View.GONE);
            }
            if (tv_no_item.getVisibility() != View.VISIBLE) {
                tv_no_item.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Puts every snapshot field back to -1, so later binds no longer use the old progress values.
     */
    private void resetValue() {
        id = -1;
        now = -1;
        all = -1;
        type = -1;
        dataType = -1;
        workType = -1;
    }

    /**
     * Ignored before the view exists. It stores the snapshot and then rebinds only the matching
     * row, where onBindViewHolder turns now into a percentage.
     */
    public void updateItemData(int id, int type, int downloadType, String name, long now, long all) {
        if (isViewCreated) {
            this.id = id;
            this.type = type;
            this.dataType = downloadType;
            this.now = now;
            this.all = all;
            /*0 = 下载中*/
            this.workType = 0;

            int dataPositon = getDataPosition(id, type);
            // When no row matches, the snapshot is still stored but no row is redrawn.
            if (dataPositon != -1) {
                downloadingAdapter.notifyItemChanged(dataPositon);
            }
        }
    }

    /**
     * 下载型号为id，种类为type的压缩包解压中
     */
    public void unzip(int id, int type, int downloadType) {
        // Unlike updateItemData, this leaves now and all as they were at the last progress tick.
        // The bar keeps its last percentage while the status text switches to the unzipping
        // message.
        if (isViewCreated) {
            this.id = id;
            this.type = type;
            this.dataType = downloadType;
            /*1 = 解压中*/
            this.workType = 1;

            int dataPositon = getDataPosition(id, type);
            if (dataPositon != -1) {
                downloadingAdapter.notifyItemChanged(dataPositon);
            }
        }

    }

    /**
     * 获取下载条目的位置
     */
    private int getDataPosition(int id, int type) {
        // A linear scan with no early exit, so when several rows match, the last index wins.
        // Example: with 2 active rows and a match at pauseList index 1, the result is 1 + 2 = 3.
        int position = -1;

        if (progressList != null) {
            for (int i = 0; i < progressList.size(); i++) {
                DownloadDataBaseObject downloadDataBaseObject = progressList.get(i);
                if (id == downloadDataBaseObject.tour_id && type == downloadDataBaseObject.tour_type) {
                    position = i;
                }
            }
        }

        // The paused part is searched only when no active row matched, and its indexes are offset
        // by the active count.
        if (position == -1 && pauseList != null) {

            for (int i = 0; i < pauseList.size(); i++) {
                DownloadDataBaseObject downloadDataBaseObject = pauseList.get(i);
                if (id == downloadDataBaseObject.tour_id && type == downloadDataBaseObject.tour_type) {
                    position = i + progressList.size();
                }
            }

        }

        return position;

    }


    /**
     * Turns the fragment's two lists into rows and sends button taps back to the fragment's dialog
     * and pause logic.
     */
    public class DownloadingAdapter extends RecyclerView.Adapter<DownloadingAdapter.DownloadingViewHolder> {
        private Context context;
        private List<DownloadDataBaseObject> progress;
        private List<DownloadDataBaseObject> pause;
        private Drawable btn_total_downloading_continue;
        private Drawable btn_total_downloading_pause;

        public DownloadingAdapter(Context context, List<DownloadDataBaseObject> progress, List<DownloadDataBaseObject> pause) {
            this.context = context;
            this.progress = progress;
            this.pause = pause;
            // Stable ids come from getItemId as tour_type * 1000000 + tour_id. For example, type 2
            // with id 35 gives 2000035, and ids stay distinct while tour_id is below 1000000.
            setHasStableIds(true);

            btn_total_downloading_continue = context.getResources().getDrawable(R.drawable.btn_total_downloading_continue);
            btn_total_downloading_pause = context.getResources().getDrawable(R.drawable.btn_total_downloading_stop);
        }


        @Override
        public long getItemId(int position) {
            DownloadDataBaseObject downloadDataBaseObject = getDownloadDataBaseObject(position);
            return downloadDataBaseObject.tour_type * 1000000 + downloadDataBaseObject.tour_id;
        }

        /**
         * Maps a flat position onto the two lists and gives null for anything outside 0 to
         * total-1. Example: with progress size 2 and pause size 3, position 3 gives pause.get(1)
         * and position 5 gives null.
         */
        private DownloadDataBaseObject getDownloadDataBaseObject(int position) {

            DownloadDataBaseObject downloadDataBaseObject = null;
            // A negative position fails the first branch on position >= 0 and the second on the
            // comparison with progress.size()-1, so it also ends as null.
            if (position < progress.size() + pause.size()) {
                if (position >= 0 && position <= progress.size() - 1) {
                    downloadDataBaseObject = progress.get(position);
                } else if (position > progress.size() - 1 && position <= progress.size() + pause.size() - 1) {
                    int truePosition = position - progress.size();
                    downloadDataBaseObject = pause.get(truePosition);
                }
            }
            return downloadDataBaseObject;

        }

        @Override
        public DownloadingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_downloading_fragment_item, parent, false);
            DownloadingViewHolder downloadingViewHolder = new DownloadingViewHolder(view);
            return downloadingViewHolder;
        }

        @Override
        public void onBindViewHolder(DownloadingViewHolder holder, int position) {
            // Recycled holders may still show another row's bar, so the progress is cleared before
            // anything else.
            holder.progressBar.setProgress(0);
            DownloadDataBaseObject downloadDataBaseObject = getDownloadDataBaseObject(position);
            if (downloadDataBaseObject != null) {
                int id = downloadDataBaseObject.tour_id;
                int type = downloadDataBaseObject.tour_type;
                // The size in the title adds the audio and data lengths whatever the isDownload
                // flags say.
                long allLength = downloadDataBaseObject.audioDownloadLength + downloadDataBaseObject.dataDownloadLength;
                holder.tv_name.setText(downloadDataBaseObject.tour_name + "(" + StringProcesser.processByte(Long.valueOf(allLength)) + ")");
                String detail = "";
                String prop = "";
                // Type 0 gets the city prefix and type 2 the scene prefix. Any other type gets no
                // prefix.
                if (type == 0) {
                    prop = context.getString(R.string.city);
                } else if (type == 2) {
                    prop = context.getString(R.string.scene);
                }
                // The detail line lists only the parts this item downloads, with a tab between the
                // audio and data sizes.
                if (downloadDataBaseObject.isDownloadAudio) {
                    detail += prop + context.getString(R.string.audio_data) + ":" + StringProcesser.processByte(downloadDataBaseObject.audioDownloadLength) + "\t";
                }
                if (downloadDataBaseObject.isDownloadData) {
                    detail += prop + context.getString(R.string.offline_data) + ":" + StringProcesser.processByte(downloadDataBaseObject.dataDownloadLength);
                }

                holder.tv_data.setText(detail);/*数据大小显示文字*/

                // The detail text is filled in but hidden, and the status line is shown in its
                // place.
                holder.tv_data.setVisibility(View.GONE);/*隐藏detail*/
                holder.tv_download_status.setVisibility(View.VISIBLE);/*显示状态*/
                holder.tv_download_status.setVisibility(View.VISIBLE);
                // Paused rows hide the status and the bar and show the continue drawable. Other
                // rows show the wait text, the bar and the stop drawable, and the active row's
                // text is replaced below.
                if (downloadDataBaseObject.isPause()) {
                    holder.tv_download_status.setVisibility(View.GONE);/*暂停时隐藏状态*/
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.btn_pause.setBackgroundDrawable(btn_total_downloading_continue);
                } else {

                    holder.tv_download_status.setText(context.getString(R.string.wait));/*其他显示等待*/
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.btn_pause.setBackgroundDrawable(btn_total_downloading_pause);
                }

                // Only the row whose id and type match the fragment's snapshot draws real
                // progress.
                if (id == DownloadingFragment.this.id && type == DownloadingFragment.this.type) {
                    boolean isDownloadAudio = downloadDataBaseObject.isDownloadAudio;
                    boolean isDownloadData = downloadDataBaseObject.isDownloadData;
                    // This total is built from the flags and is only written to the log.
                    long all = 0;
                    if (isDownloadData) {
                        all += downloadDataBaseObject.dataDownloadLength;
                    }
                    if (isDownloadAudio) {
                        all += downloadDataBaseObject.audioDownloadLength;
                    }
                    MyApp.saveLog("dataType = " + dataType + " isDownloadAudio=" + isDownloadAudio + " isDownloadData=" + isDownloadData + " now=" + now + " all=" + all, "downloadDataBaseObject.log");
                    int iProgress = 0;
                    holder.progressBar.setMax(100);

                    long lTemp = 0;
                    // The percentage is now against the size of the package named by dataType.
                    // Example: dataType 1, dataDownloadLength 2,000,000 and now 500,000 give 25. A
                    // size of 0, or any other dataType, leaves 0 and avoids dividing by zero. The
                    // 100.0 makes the sum floating-point, so large byte counts are not cut down by
                    // integer division.
                    if (dataType==1) {
                        lTemp = downloadDataBaseObject.dataDownloadLength;
                        if (lTemp>0) {
                            iProgress = (int) ((100.0 * now) / lTemp);
                        }
                    } else if (dataType == 21) {
                        lTemp = downloadDataBaseObject.audioDownloadLength;
                        if (lTemp>0) {
                            iProgress = (int) ((100.0 * now) / lTemp);
                        }
                    }

                    holder.progressBar.setProgress(iProgress);

                    // Builds the status text as the package label followed by the current and
                    // total sizes.
                    String strProgressStatus = getDownloadMsg(dataType, now, lTemp);
                    holder.tv_download_status.setText(strProgressStatus);
                    // While unzipping, the size text is replaced by the package type name and the
                    // unzip suffix, and the bar keeps its last value.
                    if (workType == 1) {
                        String typeName = "";
                        if (dataType == 21) {
                            typeName = context.getString(R.string.audio_data);
                        } else if (dataType == 1) {
                            typeName = context.getString(R.string.offline_data);
                        }
                        holder.tv_download_status.setText(typeName + DownloadingFragment.this.getString(R.string.unzip_now));

                    }
                } else {
                    // Rows that are not active show an empty bar.
                    holder.progressBar.setProgress(0);
                }
            }
        }

        @Override
        public int getItemCount() {
            // The count comes from the same two lists the fragment owns. The adapter's progress is
            // the fragment's progressList, and pauseList is the list passed in as pause.
            return progress.size() + pauseList.size();
        }

        private String getDownloadMsg(int iDataType, long progress,
                                      long lTotalSize) {
            // 21 gives the audio label and 1 the data label, with nothing for other values. The
            // current size is formatted with one decimal place and the total with none.
            String downloadMsg = "";
            if (iDataType == 21) {
                downloadMsg = getString(R.string.audio_package);
            } else if (iDataType == 1) {
                downloadMsg = getString(R.string.data_package);
            }

            return downloadMsg + " "
                    + OtherUtil.FormatFileSize(progress, "0.0") + "/"
                    + OtherUtil.FormatFileSize(lTotalSize, "0");
        }


        public class DownloadingViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout ll_main;
            public TextView tv_name;
            public TextView tv_data;
            public TextView tv_download_status;
            public Button btn_cancel;
            public ProgressBar progressBar;
            public Button btn_pause;

            public DownloadingViewHolder(View itemView) {
                super(itemView);
                // Lookups are done once per holder, and the listeners set here are reused for
                // whatever row the holder binds later.
                ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_data = (TextView) itemView.findViewById(R.id.tv_data);
                tv_download_status = (TextView) itemView.findViewById(R.id.tv_download_status);
                btn_cancel = (Button) itemView.findViewById(R.id.btn_cancel);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
                btn_pause = (Button) itemView.findViewById(R.id.btn_pause);

                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The layout position is read at tap time, so the action applies to the
                        // row the holder shows now, found through the same two-list mapping.
                        int position = getLayoutPosition();
                        DownloadDataBaseObject downloadListObject = getDownloadDataBaseObject(position);
                        showDeleteAlertDialog(downloadListObject);
                    }
                });
                btn_pause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getLayoutPosition();
                        DownloadDataBaseObject downloadListObject = getDownloadDataBaseObject(position);
                        pause(downloadListObject);

                    }
                });

            }
        }
    }

    private void showDeleteAlertDialog(final DownloadDataBaseObject downloadListObject) {
        // The "hide" flag in the download_cancel_dialog preferences file decides whether to ask.
        // When it is true, the cancel is sent at once with no dialog.
        sharedPreferences = getContext().getSharedPreferences("download_cancel_dialog", Context.MODE_PRIVATE);
        boolean isHide = sharedPreferences.getBoolean("hide", false);
        if (isHide) {
            cancelANObject(downloadListObject);
        } else {
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The positive button, labelled No, only closes the dialog. The negative
                    // button, labelled Yes, cancels the item and, if the box is ticked, stores
                    // hide so later cancels skip the dialog.
                    switch (which) {
                        case AlertDialog.BUTTON_POSITIVE:
                            break;
                        case AlertDialog.BUTTON_NEGATIVE:
                            if (checkBox.isChecked()) {
                                sharedPreferences.edit().putBoolean("hide", true).apply();
                            }
                            cancelANObject(downloadListObject);
                            break;
                    }
                    dialog.dismiss();
                }
            };
            LinearLayout ll = new LinearLayout(getContext());
            ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // A new checkbox is made each time a dialog is built, and the listener reads the
            // field, so it sees the box of the dialog just shown.
            checkBox = new CheckBox(getContext());
            LinearLayout.LayoutParams checkBoxLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            checkBoxLP.leftMargin = DensityUtil.dip2px(20);
            checkBox.setText(getString(R.string.dont_show_again));
            checkBox.setLayoutParams(checkBoxLP);
            ll.addView(checkBox);
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity(),R.style.total_material_design_alert_dialog)
                    .setTitle(getContext().getString(R.string.warning))
                    .setMessage(String.format(getContext().getString(R.string.delete_alert_dialog_hint), downloadListObject.tour_name))
                    .setView(ll)
                    .setPositiveButton(getString(R.string.is_No), onClickListener)
                    .setNegativeButton(getString(R.string.is_Yes), onClickListener).create();
            if (!isHide) {
                alertDialog.show();
            }
        }
    }

    /**
     * Only sends the delete broadcast and does nothing for a null item. It leaves both lists as
     * they are, and removing the row is done by updateDownloadFileDelete.
     */
    public void cancelANObject(DownloadDataBaseObject downloadListObject) {
        if (downloadListObject != null) {
            DownloadService.sendDeleteDownloadItemBroadcast(getContext(), downloadListObject.tour_id, downloadListObject.tour_type);

        }
    }

    private void pause(DownloadDataBaseObject downloadDataBaseObject) {
        // An active item is told to pause through the service and marked paused here, then every
        // row is redrawn. It stays in progressList, so its row keeps its place and now draws as
        // paused.
        if (!downloadDataBaseObject.isPause()) {
            Loge("downloadDataBaseObject", "query:已经暂停" + downloadDataBaseObject.isPause());
            DownloadService.sendPauseDownloadBroadcast(getContext(), downloadDataBaseObject.tour_id, downloadDataBaseObject.tour_type);
            downloadDataBaseObject.setPause();
            Loge("downloadDataBaseObject", "query:现在呢" + downloadDataBaseObject.isPause());
            downloadingAdapter.notifyDataSetChanged();
        } else {
            Loge("downloadDataBaseObject", "query:没有暂停");
            // A paused item is resumed by sending a new package request. downloadType adds 21 for
            // audio and 1 for data, so audio only gives 21, data only gives 1, both give 22 and
            // neither gives 0.
            DownloadDataPackageObject downloadDataPackageObject = new DownloadDataPackageObject(downloadDataBaseObject.tour_name,
                    downloadDataBaseObject.tour_id, downloadDataBaseObject.tour_type,
                    downloadDataBaseObject.audioDownloadLength, downloadDataBaseObject.audioDownloadLength, downloadDataBaseObject.dataDownloadLength);
            /*21 = 语音包, 1 = 离线数据包*/
            int downloadType = 0;
            if (downloadDataBaseObject.isDownloadAudio) {
                downloadType += 21;
            }
            if (downloadDataBaseObject.isDownloadData) {
                downloadType += 1;
            }
            downloadDataPackageObject.downloadType = downloadType;

            Loge("downloadDataBaseObject", "pauseList.size()=" + pauseList.size());
            Loge("downloadDataBaseObject", "progressList.size()=" + progressList.size());

            // A network status of 0 shows the no-network toast, and the item stays paused in
            // pauseList.
            if (MyApp.checkNetworkStatus() == 0) {
                Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            } else {
                downloadDataBaseObject.setRusume();
                int removedPosition = -1;

                // Removes every pauseList entry with this id and type, keeping the last pauseList
                // index removed, then adds the item to the end of the active part.
                for (int i = 0; i < pauseList.size(); i++) {
                    DownloadDataBaseObject d = pauseList.get(i);
                    if (d.tour_id == downloadDataBaseObject.tour_id && d.tour_type == downloadDataBaseObject.tour_type) {
                        pauseList.remove(i);
                        removedPosition = i;
                    }
                }
                progressList.add(downloadDataBaseObject);
                int newPosition = progressList.size() - 1;

                Loge("downloadDataBaseObject", "1 pauseList.size()=" + pauseList.size());
                Loge("downloadDataBaseObject", "1 progressList.size()=" + progressList.size());
                if (removedPosition != -1) {
                    downloadingAdapter.notifyItemMoved(removedPosition, newPosition);

                }
                // A full refresh follows the move so every row redraws with its new buttons and
                // text.
                downloadingAdapter.notifyDataSetChanged();


                // The add request goes out only after the local lists already show the item as
                // running.
                DownloadService.sendAddDownloadBoradcast(getContext(), downloadDataPackageObject);
                Loge("downloadDataBaseObject", "DownloadService.sendAddDownloadBoradcast called");
                Log.e("devlog", "query:p0");
            }
        }
    }

    private void Loge(String strLogFile, String strContent) {
        // Writes the text to a log file named after the first argument with ".log" added.
        MyApp.saveLog(strContent, strLogFile+".log");
    }

    /**
     * On a finished package, clears that package's status on the matching item (1 for data, 21 for
     * audio). Any item in progressList whose isDownload now reports true is removed, its row is
     * removed, and it is returned. Returns null when nothing is complete. The snapshot is reset in
     * every case.
     */
    public DownloadDataBaseObject updateDownloadSuccess(int id, int type, int downloadType) {
        Log.e("devlog", "updateDownloadSuccess");
        DownloadDataBaseObject downloadDataBaseObject = null;
        if (progressList.size() > 0) {
            for (int i = 0; i < progressList.size(); i++) {
                DownloadDataBaseObject d = progressList.get(i);
                if (d.tour_id == id && d.tour_type == type) {
                    if (downloadType == 1) {
                        d.dataDownloadStatus = 0;
                    } else if (downloadType == 21) {
                        d.audioDownloadStatus = 0;
                    }
                }
                // This check runs on every scanned item, not only the one matching id and type.
                if (d.isDownload()) {
                    Log.e("devlog", "下完了");
                    downloadDataBaseObject = d;
                    progressList.remove(i);
                    downloadingAdapter.notifyItemRemoved(i);
                    // Refreshes when the active part empties, so the empty text appears only if
                    // pauseList is empty too.
                    if (progressList.size() == 0) {
                        refreshDataSet();
                    }
                }
            }
        }
        resetValue();
        return downloadDataBaseObject;
    }


    public void updateDownloadFileDelete(int id, int type) {
        // The item is taken out of whichever list holds it, using the same flat-position rule, and
        // then every row is redrawn.
        int position = getDataPosition(id, type);
        Log.e("devlog", "updateDownloadFileDelete" + position);
        downloadingAdapter.notifyItemRemoved(position);
        if (position != -1) {
            if (position <= progressList.size() - 1) {
                progressList.remove(position);
            } else if (position >= progressList.size() - 1 && position <= progressList.size() + pauseList.size() - 1) {
                int pausePosition = position - progressList.size();
                Log.e("devlog", pausePosition + "pauseList");
                pauseList.remove(pausePosition);
            }
        }
        downloadingAdapter.notifyDataSetChanged();
        // With both lists empty, refreshDataSet hides the list and shows the empty text.
        if (progressList.size() + pauseList.size() == 0) {
            refreshDataSet();
        }
    }

    public void updateDownloadPause(int id, int type) {
        // Only rows in the active part are moved. The item goes to the end of pauseList, which is
        // the last adapter position. Example: with 3 active and 1 paused, moving row 0 leaves 2
        // active and 2 paused, so the row moves from 0 to 3 and row 3 is rebound to draw as
        // paused.
        Log.e("devlog", "updateDownloadPause");
        int position = getDataPosition(id, type);
        if (position >= 0 && position <= progressList.size() - 1) {
            DownloadDataBaseObject downloadDataBaseObject = progressList.get(position);
            downloadDataBaseObject.setPause();
            progressList.remove(position);
            pauseList.add(downloadDataBaseObject);
            downloadingAdapter.notifyItemMoved(position, progressList.size() + pauseList.size() - 1);
            downloadingAdapter.notifyItemChanged(progressList.size() + pauseList.size() - 1);
        }

    }
}

/*
 * Lets the user pick which parts of a download package to queue: the package's own offline data
 * and audio, and the audio of each sub-item. onCreate reads the package from the intent extra
 * "object", builds the screen in code (a toolbar holding a title and a select-all checkbox, a
 * RecyclerView, and a download bar below it) and binds a DownloadAdapter to it. Each pick is a key
 * in the adapter's isSelectedMap: the item name plus "_1" for data, or plus "_21" for audio. Row
 * clicks toggle single keys, and the select-all checkbox clears and refills the map.
 * onRecyclerOnClick keeps the checkbox in step with the map, using the isNoAction flag to suppress
 * its listener. Row state comes from DownloadService.isThisItemDownload, and pressing the bar
 * turns the chosen keys into downloadType values that are sent to DownloadService.
 */
package com.alnora.gzhgspb.total.download;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.happytour.utils.AssetsUtil;
import com.alnora.gzhgspb.happytour.utils.DensityUtil;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.total.MyActivity;
import com.alnora.gzhgspb.total.common.StringProcesser;
import com.alnora.gzhgspb.total.model.DownloadDataPackageObject;
import com.alnora.gzhgspb.total.model.OnRecyclerOnClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectSubSingleDownloadActivity extends MyActivity implements
        OnRecyclerOnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Public, static and not final, so any code can reassign it.
     */
    public static int GOTO_SelectSubDownloadActivity = 11222;
    /**
     * Log tag used by onRecyclerOnClick and onCheckedChanged.
     */
    private String TAG = "SelectSubDownloadActivity";

    /**
     * Bar under the list. A click on it queues every selected part; onCreate hides it (GONE) when
     * nothing is left to download.
     */
    private RelativeLayout rl_download;
    /**
     * Label centred in rl_download, set to the txt_download string.
     */
    private TextView tv_download_text;
    /**
     * Created in onCreate after setContentView. It owns isSelectedMap, which the listeners in this
     * activity read and change through getIsSelectedMap.
     */
    private DownloadAdapter downloadAdapter;
    /**
     * Select-all box in the toolbar. This activity is its OnCheckedChangeListener except when the
     * package has an empty sub list; then onCreate detaches the listener and locks the box as
     * checked.
     */
    private AppCompatCheckBox checkBox;
    //是否全选
    private boolean isSelectAll;
    //不需要选择事件
    private boolean isNoAction;
    /**
     * Package passed in the intent. The adapter shares this same instance and reads its sub list
     * to build rows, and the download click writes downloadType onto it before sending it on.
     */
    private DownloadDataPackageObject downloadDataPackageObject;
    /**
     * Compared with an item's id (now_type with its type) when a row is bound; audio is
     * pre-selected only when both match and needDownloadAudio(defaultDownType) is true.
     */
    private int now_id;
    private int now_type;

    /**
     * Passed to needDownloadData and needDownloadAudio. A value of 1, 21 or 22 pre-checks the
     * matching part of a not-yet-downloaded row.
     */
    private int defaultDownType;
    /**
     * If this or isFromSingleVersion is true, the download click opens DownloadActivity before
     * this activity finishes.
     */
    private boolean isFromWorldVersion;

    /**
     * Slides the bar up from rl_download_height to its resting place in 200 ms, then sets it
     * VISIBLE; hideDownloadButtonAnimation does the reverse and sets it GONE.
     */
    private AnimationSet showDownloadButtonAnimation;
    private AnimationSet hideDownloadButtonAnimation;
    /**
     * 56 dp in pixels, the same height as rl_download, so a translation of this size moves the
     * whole bar out of its slot.
     */
    private int rl_download_height = 0;
    private boolean isFromSingleVersion;

    /**
     * Validates the extra, builds the whole view tree in code and wires the adapter, listeners and
     * animations. It then decides whether the download bar and the select-all box should be
     * usable. If the extra is missing or of another type, it finishes and returns before any view
     * is built.
     */
    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle bind) {
        super.onCreate(bind);

        // Started first so the DownloadService status queries below and in the adapter have a
        // service to consult.
        DownloadService.startDownloadService(this);

        // Cached for the translate animations built further down.
        rl_download_height = DensityUtil.dip2px(56);
        Intent intent = getIntent();

        // Bundle key "object" is the contract with the caller. The same key is used when
        // forwarding to DownloadActivity.
        Serializable serializable = intent.getExtras().getSerializable("object");
        // instanceof is false for null, so this one test rejects both a missing extra and an
        // object of the wrong class.
        if (null != serializable && serializable instanceof DownloadDataPackageObject) {
            downloadDataPackageObject = (DownloadDataPackageObject) serializable;
            if (null != downloadDataPackageObject) {
                MyApp.saveLog("现在:downloadDataPackageObject.type=" + downloadDataPackageObject.type + ",downloadDataPackageObject.id=" + downloadDataPackageObject.id, "SelectSubDownloadActivity.log");
            } else {
                finish();
                return;
            }
        } else {
            finish();
            return;
        }

        // Root: a vertical stack of the toolbar, then ll_down, which holds the list and the
        // download bar.
        LinearLayout ll_main = new LinearLayout(this);
        ViewGroup.LayoutParams vlpll_main = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ll_main.setLayoutParams(vlpll_main);
        ll_main.setOrientation(LinearLayout.VERTICAL);

        // Inflated with a null parent, so its own layout params are not applied. It is added to
        // ll_main right away and sized by ll_main's defaults.
        Toolbar toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.view_toolbar, null);
        ll_main.addView(toolbar);

        // 56 dp strip added into the toolbar. The title sits on the left and the select-all
        // checkbox is aligned right with a 16 dp margin.
        RelativeLayout rl_top = new RelativeLayout(this);
        ViewGroup.LayoutParams vlprl_top = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(56));
        rl_top.setLayoutParams(vlprl_top);

        TextView tv_title = new TextView(this);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        tv_title.setTextColor(ContextCompat.getColor(this, R.color.color_orange));
        tv_title.setTextSize(20);
        tv_title.setLayoutParams(rlp);

        rl_top.addView(tv_title);

        checkBox = new AppCompatCheckBox(this);
        RelativeLayout.LayoutParams rlpe = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlpe.addRule(RelativeLayout.CENTER_VERTICAL);
        rlpe.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlpe.rightMargin = DensityUtil.dip2px(16);
        checkBox.setLayoutParams(rlpe);

        rl_top.addView(checkBox);

        // Registered before any data is known. The empty-sub case at the end of onCreate removes
        // it again.
        checkBox.setOnCheckedChangeListener(this);

        toolbar.addView(rl_top);


        // Fills the space below the toolbar. Its children are the list (weight 1) and the fixed 56
        // dp download bar.
        LinearLayout ll_down = new LinearLayout(this);
        LinearLayout.LayoutParams llpll_down = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ll_down.setOrientation(LinearLayout.VERTICAL);
        ll_down.setLayoutParams(llpll_down);

        ll_main.addView(ll_down);

        RecyclerView recycleView = new RecyclerView(this);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Weight 1 with MATCH_PARENT makes the list take whatever height the download bar leaves,
        // so the bar stays pinned under it.
        llp.weight = 1;
        recycleView.setLayoutParams(llp);

        // After adding, change animations are turned off, so notifyItemChanged from a row click
        // rebinds in place instead of cross-fading the checkbox row.
        ll_down.addView(recycleView);

        ((SimpleItemAnimator) recycleView.getItemAnimator()).setSupportsChangeAnimations(false);

        // The click listener is a field initialiser, so it already exists when onCreate runs.
        rl_download = new RelativeLayout(this);
        LinearLayout.LayoutParams llp_rlContent = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(56));
        rl_download.setLayoutParams(llp_rlContent);
        rl_download.setOnClickListener(onDownloadClickListener);

        ll_down.addView(rl_download);


        // 1 dp divider along the top edge of the download bar.
        View line = new View(this);
        RelativeLayout.LayoutParams rlp_line = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(1));
        rlp_line.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        line.setLayoutParams(rlp_line);
        line.setBackgroundColor(ContextCompat.getColor(this, R.color.item_color_default));

        rl_download.addView(line);

        rl_download.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));

        // Swaps the white background for the theme's selectableItemBackground so the bar shows
        // touch feedback. If reading the attribute throws, the exception is swallowed and the
        // white background set just above stays.
        try {
            int[] attrs = new int[]{android.R.attr.selectableItemBackground};
            TypedArray a = this.getTheme().obtainStyledAttributes(attrs);
            Drawable d = a.getDrawable(0);
            a.recycle();
            rl_download.setBackgroundDrawable(d);
        } catch (Exception e) {

        }

        // Centred label inside the download bar.
        tv_download_text = new TextView(this);
        RelativeLayout.LayoutParams rlpTv_download_text = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlpTv_download_text.addRule(RelativeLayout.CENTER_IN_PARENT);
        tv_download_text.setLayoutParams(rlpTv_download_text);
        tv_download_text.setTextSize(18);

        rl_download.addView(tv_download_text);

        tv_download_text.setText(getResources().getString(R.string.txt_download));
        tv_download_text.setTextColor(ContextCompat.getColor(this, R.color.total_color_primary));

        // The content view is set before setSupportActionBar, so the toolbar is already attached
        // when it becomes the action bar.
        setContentView(ll_main);
        // The package name is shown twice, as the toolbar title and in the orange title view
        // inside rl_top.
        String strTitle = downloadDataPackageObject.getName();
        toolbar.setTitle(strTitle);
        tv_title.setText(strTitle);
        // The back arrow calls onBackPressed, which leaves without queuing anything or setting a
        // result.
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        recycleView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same package instance that the download click later changes.
        downloadAdapter = new DownloadAdapter(downloadDataPackageObject);
        downloadAdapter.setOnRecyclerOnClickListener(this);
        recycleView.setAdapter(downloadAdapter);

        showDownloadButtonAnimation = new AnimationSet(true);
        // Starts at +rl_download_height (bar fully below its slot) and ends at 0.
        TranslateAnimation as_show = new TranslateAnimation(0, 0, rl_download_height, 0);
        as_show.setDuration(200);
        as_show.setInterpolator(new LinearInterpolator());
        showDownloadButtonAnimation.addAnimation(as_show);
        showDownloadButtonAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            // Visibility is changed only when the slide ends, and clearAnimation drops the
            // translated transform so the view rests at its layout position.
            @Override
            public void onAnimationEnd(Animation arg0) {
                rl_download.setVisibility(View.VISIBLE);
                rl_download.clearAnimation();

            }
        });

        // Mirror of the show animation: moves from 0 to +rl_download_height, then GONE.
        hideDownloadButtonAnimation = new AnimationSet(true);
        TranslateAnimation hideDownloadButtonAnimation_y = new TranslateAnimation(0, 0, 0, rl_download_height);
        hideDownloadButtonAnimation_y.setDuration(200);
        hideDownloadButtonAnimation_y.setInterpolator(new LinearInterpolator());
        hideDownloadButtonAnimation.addAnimation(hideDownloadButtonAnimation_y);
        AnimationSet.AnimationListener animationListener = new AnimationSet.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // GONE is set only after the slide completes, so the bar stays visible while it moves
            // out.
            @Override
            public void onAnimationEnd(Animation animation) {
                rl_download.setVisibility(View.GONE);
                rl_download.clearAnimation();
            }
        };

        hideDownloadButtonAnimation.setAnimationListener(animationListener);

        // Zero-length version of the hide slide, sharing the same listener, so running it would
        // hide the bar at once.
        TranslateAnimation as_hide = new TranslateAnimation(0, 0, 0, rl_download_height);
        as_hide.setDuration(0);
        as_hide.setInterpolator(new LinearInterpolator());
        as_hide.setAnimationListener(animationListener);

        // First visibility pass: hides the bar when every part with a nonzero size already reports
        // status 0 (see hideDownloadButtonCheck).
        if (hideDownloadButtonCheck(downloadDataPackageObject)) {
            rl_download.setVisibility(View.GONE);
        }

        // With an empty sub list there is nothing for select-all to act on. The listener is
        // removed before setChecked(true), so the box shows as checked without clearing or filling
        // the map, and isSelectAll stays false.
        if (downloadDataPackageObject.getSub() != null) {
            if (downloadDataPackageObject.getSub().size() == 0) {
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setEnabled(false);
                checkBox.setChecked(true);
            }
        }
        // Second visibility pass, only for an empty (not null) sub list. It counts the parts with
        // nonzero size and how many of them report status 0.
        if (null != downloadDataPackageObject && downloadDataPackageObject.getSub() != null) {
            if (downloadDataPackageObject.getSub().size() == 0) {
                // Example: audiosize 5000 and done, datasize 0 gives count 1 and countExisted 1,
                // so the bar hides. If both sizes are 0, 0 == 0 also hides it.
                int count = 0;
                int countExisted = 0;
                if (downloadDataPackageObject.getAudiosize() > 0) {
                    count++;
                    if (DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 21) == 0)
                        countExisted++;
                }
                if (downloadDataPackageObject.getDatasize() > 0) {
                    count++;
                    if (DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 1) == 0)
                        countExisted++;
                }
                if (count == countExisted) {
                    rl_download.setVisibility(View.GONE);
                }
                Log.e("sample_user", "255232232:" + count + "," + countExisted);
            }
        }
    }

    /**
     * 下载项列表适配器
     */
    public class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Adapter for the selection list. With sub-items the rows are title, package row, title,
         * then one row per sub-item; without them, just a title and the package row. Selection
         * lives in isSelectedMap, and onClickListener (the activity) is told after each row
         * toggle.
         */
        private OnRecyclerOnClickListener onClickListener = null;

        /**
         * Returns the live map, not a copy, so the activity's clear, put and remove calls change
         * what the next bind shows.
         */
        public ArrayMap<String, Integer> getIsSelectedMap() {
            return isSelectedMap;
        }

        /**
         * Key is item name plus "_" plus the part type ("_1" data, "_21" audio), and the value
         * repeats that type. Two items with the same name share one key.
         */
        private ArrayMap<String, Integer> isSelectedMap;
        private DownloadDataPackageObject downloadDataPackageObject;
        /**
         * View types returned by getItemViewType and matched in onCreateViewHolder.
         */
        private static final int TYPE_TITLE = 1;
        private static final int TYPE_DATA = 2;

        /**
         * Stores the package and starts with an empty selection.
         */
        public DownloadAdapter(DownloadDataPackageObject downloadDataPackageObject) {
            super();
            this.downloadDataPackageObject = downloadDataPackageObject;
            isSelectedMap = new ArrayMap<String, Integer>();
        }

        /**
         * Receives the click callback fired at the end of OnItemClickListener.onClick.
         */
        public void setOnRecyclerOnClickListener(OnRecyclerOnClickListener li) {
            onClickListener = li;
        }

        /**
         * With a non-empty sub list, positions 0 and 2 are headers and all others are data rows.
         * Otherwise only position 0 is a header. This layout must match getItemCount and the pos -
         * 3 offset used in binding and clicks.
         */
        @Override
        public int getItemViewType(int position) {
            int viewType = 0;
            if (null != downloadDataPackageObject.getSub() && downloadDataPackageObject.getSub().size() > 0) {
                if (position == 0 || position == 2) {
                    viewType = TYPE_TITLE;
                } else {
                    viewType = TYPE_DATA;
                }
            } else {
                if (position == 0) {
                    viewType = TYPE_TITLE;
                } else {
                    viewType = TYPE_DATA;
                }
            }
            return viewType;
        }

        /**
         * With n sub-items: one header, the package row, a second header and n rows, so n + 3.
         * Example: n = 4 gives 7 rows, and positions 3 to 6 map to sub indices 0 to 3. A null or
         * empty sub list gives 2 rows: header and package row.
         */
        @Override
        public int getItemCount() {
            if (null != downloadDataPackageObject) {
                if (null != downloadDataPackageObject.getSub() && downloadDataPackageObject.getSub().size() > 0) {
                    return 1 + 1 + downloadDataPackageObject.getSub().size() + 1;
                } else {
                    return 2;
                }
            } else {
                return 0;
            }
        }

        /**
         * Headers get their text from position. Data rows pick their item by position and then set
         * each part's checkbox or status text from isThisItemDownload. The code treats -1 as
         * selectable, 0 as done, 1 as queued (checked against the wait list) and 2 as waiting.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder arg0,
                                     final int arg1) {
            if (arg0 instanceof TitleViewHolder) {
                TitleViewHolder titleViewHolder = (TitleViewHolder) arg0;
                // Position 0 is the package header. Type 2 packages use download_scene_data and
                // every other type uses download_city_data. The only other header, position 2,
                // uses download_spot_audio.
                if (arg1 == 0) {
                    String str = arg0.itemView.getContext().getString(R.string.download_city_data);
                    if (null != downloadDataPackageObject && downloadDataPackageObject.getType() == 2) {
                        str = arg0.itemView.getContext().getString(R.string.download_scene_data);
                    }
                    titleViewHolder.tv_title.setText(str);
                } else {
                    titleViewHolder.tv_title.setText(arg0.itemView.getContext().getString(R.string.download_spot_audio));
                }
            } else if (arg0 instanceof DataViewHolder) {
                DataViewHolder dataViewHolder = (DataViewHolder) arg0;
                final DownloadDataPackageObject downloadDataPackageObjectTmp;
                // Position 1 is the package itself. Any other data row is at position 3 or later
                // and maps to sub index arg1 - 3.
                if (arg1 == 1) {
                    downloadDataPackageObjectTmp = downloadDataPackageObject;
                } else {
                    int offset = 3;
                    MyApp.saveLog("arg1-offset=" + (arg1 - offset), "SelectSubDownloadActivity.log");
                    downloadDataPackageObjectTmp = (DownloadDataPackageObject) downloadDataPackageObject.getSub().get(arg1 - offset);
                    if (null != downloadDataPackageObjectTmp) {
                        MyApp.saveLog("downloadDataPackageObjectTmp=" + downloadDataPackageObjectTmp.getName(), "SelectSubDownloadActivity.log");
                    } else {
                        MyApp.saveLog("downloadDataPackageObjectTmp is null", "SelectSubDownloadActivity.log");
                    }
                }


                // A null sub entry leaves the row as the holder last showed it.
                if (downloadDataPackageObjectTmp != null) {
                    String name = downloadDataPackageObjectTmp.getName();
                    dataViewHolder.tv_data_name.setText(name);
                    MyApp.saveLog("arg1=" + arg1 + ",getName=" + downloadDataPackageObjectTmp.getName(), "SelectSubDownloadActivity.log");
                    // The package row hands clicks to the data and audio sub-rows (rl_data,
                    // rl_audio), so ll_main is made unclickable here. Sub-item rows instead use
                    // ll_main as their single click target.
                    if (arg1 == 1) {
                        if (downloadDataPackageObjectTmp.getType() == 0) {//城市级别，包括数据和语音二合一
                            dataViewHolder.ll_main.setOnClickListener(null);
                            dataViewHolder.ll_main.setClickable(false);
                            // The data part is shown only for a nonzero datasize; otherwise
                            // rl_data is GONE.
                            if (downloadDataPackageObjectTmp.getDatasize() > 0) {
                                dataViewHolder.rl_data.setVisibility(View.VISIBLE);
                                // In the single version the data part is always shown as done,
                                // with no checkbox and no click.
                                if (isSingleVersion()) {
                                    dataViewHolder.tv_data_download.setVisibility(View.VISIBLE);
                                    dataViewHolder.checkBoxData.setVisibility(View.GONE);
                                    dataViewHolder.rl_data.setOnClickListener(null);
                                    dataViewHolder.tv_data_download.setText(arg0.itemView.getContext().getString(R.string.txt_download_is_done));
                                } else {
                                    int status = DownloadService.isThisItemDownload(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType(), 1);
                                    // Selectable. If defaultDownType asks for data, the box is
                                    // forced on, the key is added and the row is not clickable.
                                    // Otherwise the row toggles via OnItemClickListener with type
                                    // 1.
                                    if (status == -1) {
                                        dataViewHolder.tv_data_download.setVisibility(View.GONE);
                                        dataViewHolder.checkBoxData.setVisibility(View.VISIBLE);
                                        if (needDownloadData(defaultDownType)) {
                                            dataViewHolder.checkBoxData.setChecked(true);
                                            dataViewHolder.rl_data.setOnClickListener(null);
                                            isSelectedMap.put(downloadDataPackageObjectTmp.getName() + "_1", 1);
                                        } else {
                                            dataViewHolder.checkBoxData.setChecked(false);
                                            dataViewHolder.rl_data.setOnClickListener(new OnItemClickListener(dataViewHolder, 1));
                                            // The box is checked when the "_1" key is present or
                                            // when isSelectAll is set; only "key absent and not
                                            // select-all" leaves it unchecked.
                                            Integer in4 = isSelectedMap.get(downloadDataPackageObjectTmp.getName() + "_1");
                                            if (null == in4 && !isSelectAll) {
                                                dataViewHolder.checkBoxData.setChecked(false);
                                            } else if (!isSelectAll) {
                                                dataViewHolder.checkBoxData.setChecked(true);
                                            } else {
                                                dataViewHolder.checkBoxData.setChecked(true);
                                            }
                                        }
                                    } else {
                                        // Any non-selectable status hides the checkbox and shows
                                        // text instead. 2 shows the wait text and 0 shows done; 1
                                        // depends on the wait-list position.
                                        dataViewHolder.tv_data_download.setVisibility(View.VISIBLE);
                                        dataViewHolder.checkBoxData.setVisibility(View.GONE);
                                        dataViewHolder.rl_data.setOnClickListener(null);
                                        if (status == 2) {
                                            dataViewHolder.tv_data_download.setText(arg0.itemView.getContext().getString(R.string.download_wait_text));
                                        } else if (status == 0) {
                                            dataViewHolder.tv_data_download.setText(arg0.itemView.getContext().getString(R.string.txt_download_is_done));
                                        } else if (status == 1) {
                                            // Wait-list position 0 shows download_now; any other
                                            // position shows the wait text.
                                            int wait_position = DownloadService.getWaitListPosition(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType());
                                            if (wait_position == 0) {
                                                dataViewHolder.tv_data_download.setText(arg0.itemView.getContext().getString(R.string.download_now));
                                            } else {
                                                dataViewHolder.tv_data_download.setText(arg0.itemView.getContext().getString(R.string.download_wait_text));
                                            }
                                        }
                                    }
                                }
                                // Size label, with the byte count formatted by
                                // StringProcesser.processByte.
                                dataViewHolder.tv_data.setText(arg0.itemView.getContext().getString(R.string.offline_data) + ":" + StringProcesser.processByte(downloadDataPackageObjectTmp.getDatasize()));
                            } else {
                                dataViewHolder.rl_data.setVisibility(View.GONE);
                            }
                            if (downloadDataPackageObjectTmp.getAudiosize() > 0) {
                                dataViewHolder.rl_audio.setVisibility(View.VISIBLE);
                                // Audio in the single version counts as done if the asset zip
                                // check reports the audio zip (alone or with the data zip) or the
                                // service reports status 0.
                                boolean isSingleVers = isSingleVersion();
                                if (isSingleVers) {
                                    boolean hasFound = false;
                                    int zip = AssetsUtil.isExistZip();
                                    // Matches both the audio-only value and the audio-plus-data
                                    // sum returned by AssetsUtil.isExistZip.
                                    if (zip == AssetsUtil.AUDIO_ZIP_EXIST || zip == (AssetsUtil.AUDIO_ZIP_EXIST + AssetsUtil.DATA_ZIP_EXIST)) {
                                        //单机版下语音包压缩文件已存在
                                        hasFound = true;
                                    }
                                    int nStatus_t = DownloadService.isThisItemDownload(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType(), 21);
                                    if (nStatus_t == 0) {
                                        hasFound = true;//压缩包已经全部解压完毕
                                    }
                                    if (hasFound) {
                                        dataViewHolder.tv_audio_download.setVisibility(View.VISIBLE);
                                        dataViewHolder.checkBoxAudio.setVisibility(View.GONE);
                                        dataViewHolder.rl_audio.setOnClickListener(null);
                                        dataViewHolder.tv_audio_download.setText(arg0.itemView.getContext().getString(R.string.txt_download_is_done));
                                    } else {
                                        // Not done and status -1: same selectable logic as the
                                        // data part, but with key suffix "_21" and type 21.
                                        if (nStatus_t == -1) {
                                            dataViewHolder.tv_audio_download.setVisibility(View.GONE);
                                            dataViewHolder.checkBoxAudio.setVisibility(View.VISIBLE);
                                            // Pre-selection needs now_id and now_type to match
                                            // this item and needDownloadAudio(defaultDownType) to
                                            // be true. The key is then added here during binding,
                                            // not by a click.
                                            if (SelectSubSingleDownloadActivity.this.now_id == downloadDataPackageObjectTmp.getId() && SelectSubSingleDownloadActivity.this.now_type == downloadDataPackageObjectTmp.getType() && needDownloadAudio(defaultDownType)) {
                                                dataViewHolder.checkBoxAudio.setChecked(true);
                                                isSelectedMap.put(downloadDataPackageObjectTmp.getName() + "_21", 21);
                                                dataViewHolder.rl_audio.setOnClickListener(null);
                                            } else {
                                                dataViewHolder.checkBoxAudio.setChecked(false);
                                                dataViewHolder.rl_audio.setOnClickListener(new OnItemClickListener(dataViewHolder, 21));
                                                Integer in5 = isSelectedMap.get(downloadDataPackageObjectTmp.getName() + "_21");
                                                if (null == in5 && !isSelectAll) {
                                                    dataViewHolder.checkBoxAudio.setChecked(false);
                                                } else if (!isSelectAll) {
                                                    dataViewHolder.checkBoxAudio.setChecked(true);
                                                } else {
                                                    dataViewHolder.checkBoxAudio.setChecked(true);
                                                }
                                            }
                                        } else {
                                            // Queued or waiting: the checkbox is hidden and text
                                            // shows 1 (by wait-list position) or 2. A 0 status
                                            // cannot reach here, because hasFound would already be
                                            // true.
                                            dataViewHolder.ll_main.setOnClickListener(null);
                                            dataViewHolder.ll_main.setClickable(false);
                                            dataViewHolder.tv_audio_download.setVisibility(View.VISIBLE);
                                            dataViewHolder.checkBoxAudio.setVisibility(View.GONE);
                                            if (nStatus_t == 1) {
                                                int wait_position = DownloadService.getWaitListPosition(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType());
                                                if (wait_position == 0) {
                                                    dataViewHolder.tv_audio_download.setText(arg0.itemView.getContext().getString(R.string.download_now));
                                                } else {
                                                    dataViewHolder.tv_audio_download.setText(arg0.itemView.getContext().getString(R.string.download_wait_text));
                                                }
                                            } else if (nStatus_t == 2) {
                                                dataViewHolder.tv_audio_download.setText(arg0.itemView.getContext().getString(R.string.download_wait_text));
                                            } else if (nStatus_t == 0) {
                                                dataViewHolder.tv_audio_download.setText(arg0.itemView.getContext().getString(R.string.txt_download_is_done));
                                            }
                                        }
                                    }
                                } else {
                                    // Outside the single version, audio state comes only from the
                                    // service status, with no asset zip check.
                                    int nStatus_t = DownloadService.isThisItemDownload(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType(), 21);
                                    if (nStatus_t == -1) {
                                        dataViewHolder.tv_audio_download.setVisibility(View.GONE);
                                        dataViewHolder.checkBoxAudio.setVisibility(View.VISIBLE);
                                        if (SelectSubSingleDownloadActivity.this.now_id == downloadDataPackageObjectTmp.getId() && SelectSubSingleDownloadActivity.this.now_type == downloadDataPackageObjectTmp.getType() && needDownloadAudio(defaultDownType)) {
                                            dataViewHolder.checkBoxAudio.setChecked(true);
                                            isSelectedMap.put(downloadDataPackageObjectTmp.getName() + "_21", 21);
                                            dataViewHolder.rl_audio.setOnClickListener(null);
                                        } else {
                                            dataViewHolder.checkBoxAudio.setChecked(false);
                                            dataViewHolder.rl_audio.setOnClickListener(new OnItemClickListener(dataViewHolder, 21));
                                            Integer in5 = isSelectedMap.get(downloadDataPackageObjectTmp.getName() + "_21");
                                            if (null == in5 && !isSelectAll) {
                                                dataViewHolder.checkBoxAudio.setChecked(false);
                                            } else if (!isSelectAll) {
                                                dataViewHolder.checkBoxAudio.setChecked(true);
                                            } else {
                                                dataViewHolder.checkBoxAudio.setChecked(true);
                                            }
                                        }
                                    } else {
                                        // Done text is written first and then replaced for
                                        // statuses 2 and 1, so any other non -1 status also shows
                                        // done.
                                        dataViewHolder.tv_audio_download.setVisibility(View.VISIBLE);
                                        dataViewHolder.checkBoxAudio.setVisibility(View.GONE);
                                        dataViewHolder.rl_audio.setOnClickListener(null);
                                        dataViewHolder.tv_audio_download.setText(arg0.itemView.getContext().getString(R.string.txt_download_is_done));
                                        if (nStatus_t == 0) {
                                            dataViewHolder.tv_audio_download.setText(arg0.itemView.getContext().getString(R.string.txt_download_is_done));
                                        } else if (nStatus_t == 2) {
                                            dataViewHolder.tv_audio_download.setText(arg0.itemView.getContext().getString(R.string.download_wait_text));
                                        } else if (nStatus_t == 1) {
                                            int wait_position = DownloadService.getWaitListPosition(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType());
                                            if (wait_position == 0) {
                                                dataViewHolder.tv_audio_download.setText(arg0.itemView.getContext().getString(R.string.download_now));
                                            } else {
                                                dataViewHolder.tv_audio_download.setText(arg0.itemView.getContext().getString(R.string.download_wait_text));
                                            }
                                        }
                                    }
                                }
                                // Audio size label for the package row, formatted like the data
                                // size.
                                dataViewHolder.tv_audio.setText(arg0.itemView.getContext().getString(R.string.audio_data) + ":" + StringProcesser.processByte(downloadDataPackageObjectTmp.getAudiosize()));
                            } else {
                                dataViewHolder.rl_audio.setVisibility(View.GONE);
                            }
                        } else if (downloadDataPackageObjectTmp.getType() == 2) {//景点级别，只有语音包
                            // Scene-level packages have no data part, so only the audio sub-row
                            // can show.
                            dataViewHolder.rl_data.setVisibility(View.GONE);
                            if (downloadDataPackageObjectTmp.getAudiosize() > 0) {
                                // Same done-or-selectable rules as the city-level audio block
                                // above, applied to the scene package.
                                boolean isSingleVers = isSingleVersion();
                                if (isSingleVers) {
                                    boolean hasFound = false;
                                    int zip = AssetsUtil.isExistZip();
                                    if (zip == AssetsUtil.AUDIO_ZIP_EXIST || zip == (AssetsUtil.AUDIO_ZIP_EXIST + AssetsUtil.DATA_ZIP_EXIST)) {
                                        //单机版下语音包压缩文件已存在
                                        hasFound = true;
                                    }
                                    int nStatus_t = DownloadService.isThisItemDownload(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType(), 21);
                                    if (nStatus_t == 0) {
                                        hasFound = true;//压缩包已经全部解压完毕
                                    }
                                    if (hasFound) {
                                        dataViewHolder.tv_audio_download.setVisibility(View.VISIBLE);
                                        dataViewHolder.checkBoxAudio.setVisibility(View.GONE);
                                        dataViewHolder.rl_audio.setOnClickListener(null);
                                        dataViewHolder.tv_audio_download.setText(arg0.itemView.getContext().getString(R.string.txt_download_is_done));
                                    } else {
                                        if (nStatus_t == -1) {
                                            dataViewHolder.tv_audio_download.setVisibility(View.GONE);
                                            dataViewHolder.checkBoxAudio.setVisibility(View.VISIBLE);
                                            if (SelectSubSingleDownloadActivity.this.now_id == downloadDataPackageObjectTmp.getId() && SelectSubSingleDownloadActivity.this.now_type == downloadDataPackageObjectTmp.getType() && needDownloadAudio(defaultDownType)) {
                                                dataViewHolder.checkBoxAudio.setChecked(true);
                                                isSelectedMap.put(downloadDataPackageObjectTmp.getName() + "_21", 21);
                                                dataViewHolder.rl_audio.setOnClickListener(null);
                                            } else {
                                                dataViewHolder.checkBoxAudio.setChecked(false);
                                                dataViewHolder.rl_audio.setOnClickListener(new OnItemClickListener(dataViewHolder, 21));
                                                Integer in5 = isSelectedMap.get(downloadDataPackageObjectTmp.getName() + "_21");
                                                if (null == in5 && !isSelectAll) {
                                                    dataViewHolder.checkBoxAudio.setChecked(false);
                                                } else if (!isSelectAll) {
                                                    dataViewHolder.checkBoxAudio.setChecked(true);
                                                } else {
                                                    dataViewHolder.checkBoxAudio.setChecked(true);
                                                }
                                            }
                                        } else {
                                            dataViewHolder.tv_audio_download.setVisibility(View.VISIBLE);
                                            dataViewHolder.checkBoxAudio.setVisibility(View.GONE);
                                            dataViewHolder.rl_audio.setOnClickListener(null);
                                            dataViewHolder.tv_audio_download.setText(arg0.itemView.getContext().getString(R.string.txt_download_is_done));
                                            if (nStatus_t == 0) {
                                                dataViewHolder.tv_audio_download.setText(arg0.itemView.getContext().getString(R.string.txt_download_is_done));
                                            } else if (nStatus_t == 2) {
                                                dataViewHolder.tv_audio_download.setText(arg0.itemView.getContext().getString(R.string.download_wait_text));
                                            } else if (nStatus_t == 1) {
                                                int wait_position = DownloadService.getWaitListPosition(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType());
                                                if (wait_position == 0) {
                                                    dataViewHolder.tv_audio_download.setText(arg0.itemView.getContext().getString(R.string.download_now));
                                                } else {
                                                    dataViewHolder.tv_audio_download.setText(arg0.itemView.getContext().getString(R.string.download_wait_text));
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                dataViewHolder.rl_audio.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Sub-item rows only ever offer audio (type 21), so the data sub-row is
                        // hidden and the status is read for part 21.
                        int nStatus = DownloadService.isThisItemDownload(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType(), 21);
                        dataViewHolder.rl_data.setVisibility(View.GONE);
                        if (nStatus == -1) {
                            dataViewHolder.tv_audio_download.setVisibility(View.GONE);
                            dataViewHolder.checkBoxAudio.setVisibility(View.VISIBLE);
                            // The whole row is the click target. It is reset to clickable here
                            // because a recycled holder may have been made unclickable by a
                            // finished-status bind.
                            dataViewHolder.ll_main.setClickable(true);
                            // When pre-selected, the key is added and the click listener removed,
                            // so the user cannot untoggle it.
                            if (SelectSubSingleDownloadActivity.this.now_id == downloadDataPackageObjectTmp.getId() && SelectSubSingleDownloadActivity.this.now_type == downloadDataPackageObjectTmp.getType() && needDownloadAudio(defaultDownType)) {
                                dataViewHolder.checkBoxAudio.setChecked(true);
                                isSelectedMap.put(downloadDataPackageObjectTmp.getName() + "_21", 21);
                                dataViewHolder.ll_main.setOnClickListener(null);
                            } else {
                                // Same check rule as the other parts: unchecked only when the
                                // "_21" key is absent and isSelectAll is false.
                                Integer in5 = isSelectedMap.get(downloadDataPackageObjectTmp.getName() + "_21");
                                if (null == in5 && !isSelectAll) {
                                    dataViewHolder.checkBoxAudio.setChecked(false);
                                } else if (!isSelectAll) {
                                    dataViewHolder.checkBoxAudio.setChecked(true);
                                } else {
                                    dataViewHolder.checkBoxAudio.setChecked(true);
                                }
                                dataViewHolder.ll_main.setOnClickListener(new OnItemClickListener(dataViewHolder, 21));
                            }
                        } else {
                            // Not selectable: no click, checkbox hidden, and a status text for 1
                            // (by wait-list position), 2 or 0.
                            dataViewHolder.ll_main.setOnClickListener(null);
                            dataViewHolder.ll_main.setClickable(false);
                            dataViewHolder.tv_audio_download.setVisibility(View.VISIBLE);
                            dataViewHolder.checkBoxAudio.setVisibility(View.GONE);
                            if (nStatus == 1) {
                                int wait_position = DownloadService.getWaitListPosition(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType());
                                if (wait_position == 0) {
                                    dataViewHolder.tv_audio_download.setText(arg0.itemView.getContext().getString(R.string.download_now));
                                } else {
                                    dataViewHolder.tv_audio_download.setText(arg0.itemView.getContext().getString(R.string.download_wait_text));
                                }
                            } else if (nStatus == 2) {
                                dataViewHolder.tv_audio_download.setText(arg0.itemView.getContext().getString(R.string.download_wait_text));
                            } else if (nStatus == 0) {
                                dataViewHolder.tv_audio_download.setText(arg0.itemView.getContext().getString(R.string.txt_download_is_done));
                            }
                        }
                        // Sub rows always show the audio size, whatever the status.
                        dataViewHolder.tv_audio.setText(arg0.itemView.getContext().getString(R.string.audio_data) + ":" + StringProcesser.processByte(downloadDataPackageObjectTmp.getAudiosize()));
                    }
                }
            }
        }

        /**
         * Inflates the title or data layout by view type. getItemViewType yields only TYPE_TITLE
         * or TYPE_DATA, so the null fallback is not reached from this adapter.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup arg0,
                                                          int arg1) {
            RecyclerView.ViewHolder rtn = null;
            if (arg1 == TYPE_TITLE) {
                View v = LayoutInflater.from(arg0.getContext()).inflate(
                        R.layout.adapter_download_title, arg0, false);
                rtn = new TitleViewHolder(v);
            } else if (arg1 == TYPE_DATA) {

                View v = LayoutInflater.from(arg0.getContext()).inflate(
                        R.layout.adapter_download_data, arg0, false);

                rtn = new DataViewHolder(v);
            }
            return rtn;
        }

        /**
         * Drops every selection and rebinds all rows. With isSelectAll already false, every
         * selectable box shows unchecked unless a pre-selection rule adds its key back during the
         * rebind.
         */
        public void cleanAll() {
            isSelectedMap.clear();
            notifyDataSetChanged();
        }

        /**
         * Holds the single text view of a header row.
         */
        public class TitleViewHolder extends RecyclerView.ViewHolder {

            public TextView tv_title;

            public TitleViewHolder(View itemView) {
                super(itemView);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            }

        }

        /**
         * Holds one data row: its name, the data sub-row (size, checkbox, status) and the audio
         * sub-row (size, checkbox, status).
         */
        public class DataViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout ll_main;
            public TextView tv_data_name;
            public RelativeLayout rl_data;
            public TextView tv_data;
            public CheckBox checkBoxData;
            public TextView tv_data_download;
            public RelativeLayout rl_audio;
            public TextView tv_audio;
            public CheckBox checkBoxAudio;
            public TextView tv_audio_download;

            public DataViewHolder(View itemView) {
                super(itemView);
                ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
                tv_data_name = (TextView) itemView.findViewById(R.id.tv_data_name);
                rl_data = (RelativeLayout) itemView.findViewById(R.id.rl_data);
                tv_data = (TextView) itemView.findViewById(R.id.tv_data);
                checkBoxData = (CheckBox) itemView.findViewById(R.id.checkBoxdata);
                tv_data_download = (TextView) itemView.findViewById(R.id.tv_data_download);
                rl_audio = (RelativeLayout) itemView.findViewById(R.id.rl_audio);
                tv_audio = (TextView) itemView.findViewById(R.id.tv_audio);
                checkBoxAudio = (CheckBox) itemView.findViewById(R.id.checkBoxaudio);
                tv_audio_download = (TextView) itemView.findViewById(R.id.tv_audio_download);
            }

        }

        /**
         * Toggles one part's key in isSelectedMap for the row it was created for, then tells the
         * activity.
         */
        class OnItemClickListener implements View.OnClickListener {

            private RecyclerView.ViewHolder viewHolder;
            /**
             * The part type, 1 or 21, used as both the key suffix and the stored value.
             */
            private int downloadType;

            public OnItemClickListener(RecyclerView.ViewHolder viewHolder, int downloadType) {
                this.viewHolder = viewHolder;
                this.downloadType = downloadType;
            }

            @Override
            public void onClick(View v) {
                // Position is read at click time rather than captured at bind time, so it follows
                // the row if the list has shifted.
                int pos = viewHolder.getLayoutPosition();
                DownloadDataPackageObject downloadDataPackageObjectTmp2;
                // Same mapping as onBindViewHolder: 1 is the package and any other data position p
                // is sub index p - 3.
                if (pos == 1) {
                    downloadDataPackageObjectTmp2 = downloadDataPackageObject;
                } else {
                    downloadDataPackageObjectTmp2 = (DownloadDataPackageObject) downloadDataPackageObject.getSub().get(pos - 3);
                }
                String name_t = null;
                if (downloadDataPackageObjectTmp2 != null) {
                    name_t = downloadDataPackageObjectTmp2.getName() + "_" + downloadType;
                    // Toggle: an absent key is added with its type and a present key is removed.
                    // Example: "Tower_21" absent becomes present with value 21; a second click
                    // removes it.
                    Integer in = isSelectedMap.get(name_t);
                    if (null == in) {
                        isSelectedMap.put(name_t, downloadType);
                    } else {
                        isSelectedMap.remove(name_t);
                    }
                    // Rebinds only this row so its checkbox reflects the new map state.
                    notifyItemChanged(pos);
                }
                // The key is passed as the single vararg, so o[0] is name_t, or null when the item
                // was null.
                if (null != onClickListener) {
                    onClickListener.onRecyclerOnClick(pos, name_t);
                }
            }

        }
    }

    /**
     * Runs after every row toggle and keeps the select-all checkbox consistent with the map.
     * isNoAction is raised around each programmatic setChecked so onCheckedChanged does not clear
     * or refill the map.
     */
    @Override
    public void onRecyclerOnClick(int position, Object... o) {
        Log.e(TAG, TAG + "isSelectAll:" + isSelectAll + "position:" + position);
        // While select-all is on, any row click turns it off and removes the clicked key. The row
        // toggle ran first, so the key ends up absent either way: a present key was removed by the
        // toggle, and an absent one was added and is removed here.
        if (isSelectAll) {
            isNoAction = true;
            checkBox.setChecked(false);
            isNoAction = false;
            isSelectAll = false;
            // The map is kept as it is, except for the clicked key, so the remaining rows stay
            // checked after isSelectAll drops to false.
            ArrayMap<String, Integer> object = downloadAdapter.getIsSelectedMap();
            if (null != o[0]) {
                object.remove(o[0]);
            }
        } else {
            // Counts the selectable parts to decide whether the selection now covers everything.
            // It uses the same conditions that onCheckedChanged uses to fill the map.
            int rCount = 0;
            if (null != downloadDataPackageObject) {
                if (null != downloadDataPackageObject.getSub() && downloadDataPackageObject.getSub().size() > 0) {
                    // Each sub-item whose audio status is -1 adds one.
                    for (int i = 0; i < downloadDataPackageObject.getSub().size(); i++) {
                        DownloadDataPackageObject downloadDataPackageObjectr = (DownloadDataPackageObject) downloadDataPackageObject.getSub().get(i);
                        int n = DownloadService.isThisItemDownload(downloadDataPackageObjectr.getId(), downloadDataPackageObjectr.getType(), 21);
                        if (n == -1) {
                            rCount++;
                        }
                    }
                }
                if (isSingleVersion()) {
                    int zip = AssetsUtil.isExistZip();
                    // In the single version the package adds one only when the zip check returns
                    // exactly the data-only value, so its audio is the one selectable part.
                    if (zip != (AssetsUtil.AUDIO_ZIP_EXIST + AssetsUtil.DATA_ZIP_EXIST) && zip == (AssetsUtil.DATA_ZIP_EXIST)) {
                        rCount++;//只找到数据包压缩文件，语音包可选
                    }
                } else {
                    // Outside the single version the package adds one for audio and one for data,
                    // each when its size is nonzero and its status is -1.
                    if (downloadDataPackageObject.getAudiosize() > 0 && DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 21) == -1) {
                        rCount++;
                    }
                    if (downloadDataPackageObject.getDatasize() > 0 && DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 1) == -1) {
                        rCount++;
                    }
                }
            }
            // Only the count is compared, not the actual keys. Example: two open sub-items plus
            // package data and audio give rCount 4, so the fourth selected key turns select-all
            // on.
            ArrayMap<String, Integer> object = downloadAdapter.getIsSelectedMap();
            if (rCount == object.size()) {
                // Flags set in this order so the checkbox callback returns early and the map is
                // left unchanged.
                isNoAction = true;
                isSelectAll = true;
                checkBox.setChecked(true);
                isNoAction = false;
            }
        }
    }

    /**
     * User-driven changes only (isNoAction false). Checking clears the map and fills it with every
     * part that can still be downloaded, and unchecking empties it. Either way the list is rebound
     * so the boxes follow.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isNoAction) {
            // isSelectAll is set before the rebind, so every selectable box binds as checked even
            // if a key is missing.
            if (isChecked) {
                isSelectAll = true;
                ArrayMap<String, Integer> object = downloadAdapter.getIsSelectedMap();
                // Cleared first so keys for parts no longer selectable do not survive the refill.
                object.clear();
                if (null != downloadDataPackageObject) {
                    // Single version: the package's audio key is added only when the zip check
                    // returns the data-only value, matching the rCount rule in onRecyclerOnClick.
                    if (isSingleVersion()) {
                        int zip = AssetsUtil.isExistZip();
                        if (zip != (AssetsUtil.AUDIO_ZIP_EXIST + AssetsUtil.DATA_ZIP_EXIST) && zip == AssetsUtil.DATA_ZIP_EXIST) {
                            object.put(downloadDataPackageObject.getName() + "_21", 21);//只找到数据包压缩文件，选中语音包
                        }
                    } else {
                        // Other versions: data and audio keys are each added when the part has a
                        // nonzero size and status -1.
                        if (downloadDataPackageObject.getDatasize() > 0 && DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 1) == -1) {
                            object.put(downloadDataPackageObject.getName() + "_1", 1);
                        }
                        if (downloadDataPackageObject.getAudiosize() > 0 && DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 21) == -1) {
                            object.put(downloadDataPackageObject.getName() + "_21", 21);
                        }
                    }
                    // Every sub-item with audio status -1 gets its "_21" key, whatever its
                    // audiosize.
                    if (null != downloadDataPackageObject.getSub() && downloadDataPackageObject.getSub().size() > 0) {
                        for (DownloadDataPackageObject downloadDataPackageObjectr : downloadDataPackageObject.getSub()) {
                            int n = DownloadService.isThisItemDownload(downloadDataPackageObjectr.getId(), downloadDataPackageObjectr.getType(), 21);
                            if (n == -1) {
                                object.put(downloadDataPackageObjectr.getName() + "_21", 21);
                            }
                        }
                    }
                }
                // Full rebind, because every row's checkbox may have changed.
                downloadAdapter.notifyDataSetChanged();
            } else {
                // cleanAll also notifies the adapter, so no separate rebind is needed here.
                isSelectAll = false;
                downloadAdapter.cleanAll();
            }
            // Reset here as well. The callers that raise the flag also lower it after setChecked
            // returns.
            isNoAction = false;
        }
        // Logged on every call, including the ones skipped through isNoAction.
        Log.e(TAG, "isChecked:" + isChecked + ",isSelectAll" + isSelectAll);
    }

    /**
     * Queues the selection. The package's own keys become one entry whose downloadType is 22
     * (both), 21 (audio) or 1 (data), and each sub-item with an audio key becomes an entry of type
     * 21. Everything is sent in one broadcast, then the activity sets RESULT_OK and finishes. An
     * empty map only shows a toast and stays on this screen.
     */
    private View.OnClickListener onDownloadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            if (downloadAdapter.getIsSelectedMap().size() > 0) {
                List<DownloadDataPackageObject> downloadDataPackageObjects = new ArrayList<>();
                // The package name is read before the loop, so sub names are prefixed with the
                // unmodified package name.
                String main = downloadDataPackageObject.getName();
                boolean audio = downloadAdapter.getIsSelectedMap().containsKey(main + "_21");
                boolean data = downloadAdapter.getIsSelectedMap().containsKey(main + "_1");
                // The package is added at most once, even when both of its parts are selected.
                if (audio || data) {
                    if (audio && data) {
                        downloadDataPackageObject.downloadType = 22;
                    } else if (audio) {
                        downloadDataPackageObject.downloadType = 21;
                    } else if (data) {
                        downloadDataPackageObject.downloadType = 1;
                    }
                    downloadDataPackageObjects.add(downloadDataPackageObject);
                }
                // Sub-items are added in list order after the package entry.
                List<DownloadDataPackageObject> listr = downloadDataPackageObject.getSub();
                if (listr != null && listr.size() > 0) {
                    for (int i = 0; i < listr.size(); i++) {
                        DownloadDataPackageObject downloadDataPackageObjector = listr.get(i);
                        audio = downloadAdapter.getIsSelectedMap().containsKey(downloadDataPackageObjector.getName() + "_21");
                        if (audio) {
                            downloadDataPackageObjector.downloadType = 21;
                            // Renames the sub object in place. Example: package "CityA" and sub
                            // "Tower" give the name "CityA-Tower".
                            downloadDataPackageObjector.name = main + "-" + downloadDataPackageObjector.name;
                            downloadDataPackageObjects.add(downloadDataPackageObjector);
                        }
                    }
                }
                // One broadcast carries the whole list to DownloadService.
                DownloadService.sendAddDownloadBoradcast(SelectSubSingleDownloadActivity
                        .this, downloadDataPackageObjects);
                // RESULT_OK tells the caller that something was queued; the back arrow leaves
                // without setting a result.
                setResult(RESULT_OK);
                // Passes on isFromSingleVersion and the same package object, now carrying its
                // downloadType, under the "object" key.
                if (isFromSingleVersion || isFromWorldVersion) {
                    Intent intent = new Intent(view.getContext(), DownloadActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isFromSingleVersion", isFromSingleVersion);
                    bundle.putSerializable("object", downloadDataPackageObject);
                    intent.putExtras(bundle);
                    view.getContext().startActivity(intent);
                }
                // Finishes whether or not DownloadActivity was started.
                finish();
            } else {
                // Reached when isSelectedMap is empty; the activity stays open.
                Toast.makeText(SelectSubSingleDownloadActivity.this, "至少勾选一个项目", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * True when GlobalParam reports app type 1. This selects the asset-zip rules for audio,
     * always-done data on the package row, and the changed counting in select-all.
     */
    private boolean isSingleVersion() {
        boolean mIsSingleVers = (GlobalParam.getCurrentAppType() == 1);
        return mIsSingleVers;
    }

    /**
     * True for 1 (data only) and 22 (data and audio), the same values the download click writes
     * into downloadType.
     */
    private boolean needDownloadData(int defaultDownType) {
        return defaultDownType == 1 || defaultDownType == 22;
    }

    /**
     * True for 21 (audio only) and 22 (data and audio).
     */
    private boolean needDownloadAudio(int defaultDownType) {
        return defaultDownType == 21 || defaultDownType == 22;
    }

    /**
     * Returns true, meaning hide the download bar, unless some part is still not done. That is a
     * sub-item or the package with nonzero audiosize whose audio status is not 0, or, outside the
     * single version, package data with nonzero datasize whose status is not 0. A null package
     * returns true.
     */
    private boolean hideDownloadButtonCheck(DownloadDataPackageObject downloadDataPackageObject) {
        // Starts at true and only moves to false, so one unfinished part is enough to keep the
        // bar.
        boolean hideDownloadButton = true;
        if (null != downloadDataPackageObject) {
            List<DownloadDataPackageObject> downloadDataPackageSubObjects = downloadDataPackageObject.getSub();
            if (null != downloadDataPackageSubObjects && downloadDataPackageSubObjects.size() > 0) {
                for (int i = 0; i < downloadDataPackageSubObjects.size(); i++) {
                    DownloadDataPackageObject downloadDataPackageObjecttmp = downloadDataPackageSubObjects.get(i);
                    // Status is read for every sub-item, but only those with a nonzero audiosize
                    // can clear the flag.
                    int nStatus = DownloadService.isThisItemDownload(downloadDataPackageObjecttmp.getId(), downloadDataPackageObjecttmp.getType(), 21);
                    boolean isDownloTmp = false;
                    if (nStatus == 0) {
                        isDownloTmp = true;
                    }
                    // Example: sub audiosize 0 with status -1 does not count, while audiosize 1200
                    // with status 2 keeps the bar visible.
                    if (downloadDataPackageObjecttmp.getAudiosize() > 0) {
                        if (!isDownloTmp) {
                            hideDownloadButton = false;
                            MyApp.saveLog("hideDownloadButton =" + hideDownloadButton, "hideDownloadButtonCheck.log");
                        }
                    }
                }
            }

            // The package's own audio follows the same rule as the sub-items.
            int nStatus = DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 21);
            boolean isDownloTmp = false;
            if (nStatus == 0) {
                isDownloTmp = true;
            }
            MyApp.saveLog("downloadDataPackageObject.audiosize =" + downloadDataPackageObject.getAudiosize(), "hideDownloadButtonCheck.log");
            if (downloadDataPackageObject.getAudiosize() > 0) {
                if (!isDownloTmp) {
                    hideDownloadButton = false;
                    MyApp.saveLog("hideDownloadButton =" + hideDownloadButton, "hideDownloadButtonCheck.log");
                }
            }
            // In the single version package data is never counted, matching the package row, which
            // always shows data as done there.
            if (!isSingleVersion() && downloadDataPackageObject.getDatasize() > 0
                    && DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 1) != 0) {
                hideDownloadButton = false;
            }
            MyApp.saveLog("hideDownloadButton =" + hideDownloadButton, "hideDownloadButtonCheck.log");
        }
        // onCreate sets the bar GONE when this is true.
        return hideDownloadButton;
    }
}

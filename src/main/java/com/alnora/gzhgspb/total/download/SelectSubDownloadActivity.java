/*
 * Lets the user choose which parts of a download package to queue and hands those choices to
 * DownloadService. The parts are the package's own data and audio, plus the audio of each sub
 * item. onCreate cuts the package's sub list down to items whose audio is still pending, moves the
 * item named by the "id"/"type" extras to the front, builds the whole screen in code and attaches
 * DownloadAdapter. The adapter and the activity share one selection map keyed by item name + "_" +
 * download type (1 data, 21 audio); row clicks toggle it, the header check box fills or clears it,
 * and binding writes pre-selected keys into it. The isNoAction and isSelectAll flags keep the
 * header box and the map in step so a change on one side does not echo back. The bottom download
 * bar reads the map, sets each chosen object's downloadType, broadcasts the list and finishes.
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

/**
 * Receives both selection paths: row toggles arrive through the adapter's
 * OnRecyclerOnClickListener callback, and header check box changes through
 * OnCheckedChangeListener.
 */
public class SelectSubDownloadActivity extends MyActivity implements OnRecyclerOnClickListener, CompoundButton.OnCheckedChangeListener {
    public static int GOTO_SelectSubDownloadActivity = 11222;
    private String TAG=SelectSubDownloadActivity.class.getSimpleName();
    /**
     * Id and type of the item the caller started from, read from the extras, or -1 when absent.
     * They decide which sub item moves to the top and which audio row is pre-checked.
     */
    private int now_id;
    private int now_type;
    private AppCompatCheckBox checkBox;
    /**
     * Set around programmatic setChecked calls on the header box so that onCheckedChanged ignores
     * them and does not rebuild or clear the selection map.
     */
    private boolean isNoAction;
    /**
     * True while everything pending counts as selected. Binding shows a row as checked when this
     * is set, even if the row's key is missing from the map.
     */
    private boolean isSelectAll;
    private TextView tv_download_text;
    private RelativeLayout rl_download;
    private DownloadAdapter downloadAdapter;
    private boolean isFromWorldVersion;
    /**
     * Download type asked for by the caller: 1 data, 21 audio, 22 both, or -1 when the extra is
     * missing. It only pre-checks rows, through needDownloadData and needDownloadAudio.
     */
    private int defaultDownType;
    private boolean isFromSingleVersion;
    /**
     * The package on screen. onCreate replaces its sub list with the filtered one, and the
     * adapter, the select-all logic and the download bar all read this same object.
     */
    private DownloadDataPackageObject downloadDataPackageObject;
    /**
     * Height of the bottom download bar in pixels, taken from 56dp in onCreate. The slide
     * animations move the bar by exactly this distance.
     */
    private int rl_download_height=0;
    private AnimationSet showDownloadButtonAnimation;
    private AnimationSet hideDownloadButtonAnimation;

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the extras are checked, so the service is started even when the activity
        // closes at once because of a bad extra.
        DownloadService.startDownloadService(this);
        rl_download_height = DensityUtil.dip2px(56f);
        Intent intent=getIntent();
        // The package must arrive as a Serializable under "object". A missing value or any other
        // class fails the instanceof test, and the activity finishes.
        Serializable serializable= intent.getExtras().getSerializable("object");
        if (serializable != null && serializable instanceof DownloadDataPackageObject){
            serializable=(DownloadDataPackageObject)serializable;
            downloadDataPackageObject=(DownloadDataPackageObject)serializable;
            // Every remaining extra has a default (-1 or false), so a caller may leave any of them
            // out.
            defaultDownType=intent.getExtras().getInt("defaultDownType",-1);
            now_id=intent.getExtras().getInt("id",-1);
            now_type=intent.getExtras().getInt("type",-1);
            isFromSingleVersion=intent.getExtras().getBoolean("isFromSingleVersion",false);
            isFromWorldVersion=intent.getExtras().getBoolean("isFromWorldVersion",false);
            // Three log lines record the extras and the package id and type to the activity's log
            // file before anything is changed.
            MyApp.saveLog("现在:now_id="+now_id+",now_type="+now_type+",默认下载的类型:"+defaultDownType,"SelectSubDownloadActivity.log");
            MyApp.saveLog("现在:isFromWorldVersion="+isFromWorldVersion+",isFromSingleVersion="+isFromSingleVersion+",默认下载的类型:"+defaultDownType,"SelectSubDownloadActivity.log");
            MyApp.saveLog("现在:downloadDataPackageObject.getId()="+downloadDataPackageObject.getId()+",downloadDataPackageObject.getType()="+downloadDataPackageObject.getType()+",默认下载的类型:"+defaultDownType,"SelectSubDownloadActivity.log");
            // A null or empty sub list skips the filtering and reordering, and the package's sub
            // list is left as it came.
            final List<DownloadDataPackageObject> downloadDataPackageSubObjectsTmp=downloadDataPackageObject.getSub();
            if (downloadDataPackageSubObjectsTmp != null&&downloadDataPackageSubObjectsTmp.size()>0) {

                // Logs the unfiltered sub item names by index, so the log shows what was dropped
                // by the filter below.
                for (int i=0;i<downloadDataPackageSubObjectsTmp.size();i++){
                    DownloadDataPackageObject downloadDataPackageObject=downloadDataPackageSubObjectsTmp.get(i);
                    MyApp.saveLog("downloadDataPackageSubObjectsTmp "+i +" "+downloadDataPackageObject.getName(),"SelectSubDownloadActivity.log");
                }
                final List<DownloadDataPackageObject> downloadDataPackageSubObjects=new ArrayList<DownloadDataPackageObject>();

                // keep only sub items that have audio which is not downloaded yet
                for (int i=0;i<downloadDataPackageSubObjectsTmp.size();i++){

                    DownloadDataPackageObject downloadDataPackageObject=downloadDataPackageSubObjectsTmp.get(i);
                    // Type 21 is the audio part. A status of 0 is the value the adapter shows as
                    // done, so only that status marks the audio as downloaded here.
                    int status_audio=DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 21);
                    boolean isAudioDownloadde= status_audio == 0 ? true : false;
                    // Example: sub A has 5 MB of audio at status -1, sub B has audio size 0, and
                    // sub C has audio at status 0. Only A is kept: B has nothing to fetch and C is
                    // done.
                    if (downloadDataPackageObject.getAudiosize()>0&&!isAudioDownloadde){
                        downloadDataPackageSubObjects.add(downloadDataPackageObject);
                    }
                }
                for (int i=0;i<downloadDataPackageSubObjects.size();i++){
                    DownloadDataPackageObject downloadDataPackageObject=downloadDataPackageSubObjects.get(i);
                    MyApp.saveLog("downloadDataPackageSubObjects "+i +" "+downloadDataPackageObject.getName(),"SelectSubDownloadActivity.log");
                }
                // move the current item to the top of the list
                if (now_id!=-1&&now_type!=-1&&now_type!=0) {
                    // Starting with b false for an empty list keeps get(0) from running when there
                    // are no elements.
                    boolean b=!downloadDataPackageSubObjects.isEmpty();
                    int position=0;
                    while (b){
                        DownloadDataPackageObject downloadDataPackageObject=downloadDataPackageSubObjects.get(position);
                        // The first match wins. With [A, B, C] and C matching, C is removed from
                        // index 2 and inserted at 0, giving [C, A, B]. Any later item with the
                        // same id and type stays where it is.
                        if (downloadDataPackageObject.getId()==now_id&&downloadDataPackageObject.getType()==now_type){
                            downloadDataPackageSubObjects.remove(position);
                            downloadDataPackageSubObjects.add(0, downloadDataPackageObject);
                            b=false;
                        }
                        position++;
                        // Ends the scan after the last index when nothing matched. The check also
                        // runs after a match, when b is already false.
                        if (position==downloadDataPackageSubObjects.size()){
                            b=false;
                        }
                    }

                }
                // The filtered, reordered list replaces the package's own sub list. From here on
                // the adapter, select-all and the download bar see only sub items with pending
                // audio.
                downloadDataPackageObject.setSub(downloadDataPackageSubObjects);
            }

            // The layout is built in code: a vertical root holding the toolbar, then a column with
            // the list above a fixed 56dp download bar.
            LinearLayout rootView=new LinearLayout(this);
            ViewGroup.LayoutParams rootViewLayoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.setLayoutParams(rootViewLayoutParams);
            rootView.setOrientation(LinearLayout.VERTICAL);
            // Inflated with a null parent, hence the InflateParams suppression. It gets layout
            // params when it is added to the LinearLayout root.
            Toolbar toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.view_toolbar, null);
            rootView.addView(toolbar);
            // Custom toolbar content: a 56dp-high row with an orange title centred vertically on
            // the left and the select-all check box pinned right with a 16dp margin.
            RelativeLayout topView=new RelativeLayout(this);
            ViewGroup.LayoutParams topViewLayoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DensityUtil.dip2px(56f));
            topView.setLayoutParams(topViewLayoutParams);
            TextView titleText=new TextView(this);
            RelativeLayout.LayoutParams titleTextLayoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            titleTextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            titleText.setTextColor(ContextCompat.getColor(SelectSubDownloadActivity.this,R.color.color_orange));
            titleText.setTextSize(20f);
            titleText.setLayoutParams(titleTextLayoutParams);
            topView.addView(titleText);
            checkBox = new AppCompatCheckBox(this);
            RelativeLayout.LayoutParams checkBoxLayoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            checkBoxLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            checkBoxLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            checkBoxLayoutParams.rightMargin=DensityUtil.dip2px(16f);
            checkBox.setLayoutParams(checkBoxLayoutParams);
            topView.addView(checkBox);
            // The header listener is this activity. It runs on user taps and on any setChecked
            // call not wrapped in isNoAction.
            checkBox.setOnCheckedChangeListener(this);
            toolbar.addView(topView);

            LinearLayout downView=new LinearLayout(this);
            LinearLayout.LayoutParams downViewLayoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            downView.setOrientation(LinearLayout.VERTICAL);
            downView.setLayoutParams(downViewLayoutParams);
            rootView.addView(downView);

            RecyclerView recyclerView=new RecyclerView(this);
            LinearLayout.LayoutParams recyclerViewLayoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            // A weight of 1 lets the list take all the height left above the download bar.
            recyclerViewLayoutParams.weight=1;
            recyclerView.setLayoutParams(recyclerViewLayoutParams);
            downView.addView(recyclerView);
            ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

            // The whole bottom bar is the download button; its click runs onDownloadClickListener.
            rl_download=new RelativeLayout(this);
            LinearLayout.LayoutParams rl_downloadLayoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DensityUtil.dip2px(56f));
            rl_download.setLayoutParams(rl_downloadLayoutParams);
            rl_download.setOnClickListener(onDownloadClickListener);
            downView.addView(rl_download);

            // 1dp divider along the top edge of the bar.
            View lineView=new View(this);
            RelativeLayout.LayoutParams lineViewLayoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DensityUtil.dip2px(1f));
            lineViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lineView.setLayoutParams(lineViewLayoutParams);
            lineView.setBackgroundColor(ContextCompat.getColor(SelectSubDownloadActivity.this,R.color.item_color_default));
            rl_download.addView(lineView);

            rl_download.setBackgroundColor(ContextCompat.getColor(SelectSubDownloadActivity.this, android.R.color.white));
            // Replaces the white background with the theme's selectableItemBackground for touch
            // feedback. If the lookup throws, the white background set just before remains.
            try {
                int[] attrs = new int[]{android.R.attr.selectableItemBackground};
                TypedArray typedArray = getTheme().obtainStyledAttributes(attrs);
                Drawable drawable = typedArray.getDrawable(0);
                // Recycled right after the drawable is read, as TypedArray requires.
                typedArray.recycle();
                rl_download.setBackgroundDrawable(drawable);
            } catch (Exception e) {}

            tv_download_text=new TextView(this);
            RelativeLayout.LayoutParams tv_download_textLayoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            tv_download_textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            tv_download_text.setLayoutParams(tv_download_textLayoutParams);
            tv_download_text.setTextSize(18f);
            rl_download.addView(tv_download_text);
            tv_download_text.setText(getResources().getString(R.string.txt_download));
            tv_download_text.setTextColor(ContextCompat.getColor(SelectSubDownloadActivity.this,R.color.total_color_primary));


            setContentView(rootView);
            // The package name goes both to the toolbar title and to the custom orange title text
            // view.
            final String strTitle = downloadDataPackageObject.getName() ;
            toolbar.setTitle(strTitle);
            titleText.setText(strTitle);
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            setSupportActionBar(toolbar);

            // The back arrow behaves like the system back key.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The adapter holds the same package object, so it pages through the filtered sub list
            // set above.
            downloadAdapter=new DownloadAdapter(downloadDataPackageObject);
            downloadAdapter.setOnRecyclerOnClickListener(this);
            recyclerView.setAdapter(downloadAdapter);

            // Slides the bar up from rl_download_height below its place to its place, linearly
            // over 200 ms. The end listener then makes the bar visible and drops the animation.
            showDownloadButtonAnimation = new AnimationSet(true);
            //平移动画，下载按钮从底部滑入
            TranslateAnimation showDownloadButtonTranslateAnimation= new TranslateAnimation(
                    Animation.ABSOLUTE,0f,
                    Animation.ABSOLUTE,0f,
                    Animation.ABSOLUTE,rl_download_height,
                    Animation.ABSOLUTE,0f);
            showDownloadButtonTranslateAnimation.setDuration(200);
            showDownloadButtonTranslateAnimation.setInterpolator(new LinearInterpolator());
            showDownloadButtonAnimation.addAnimation(showDownloadButtonTranslateAnimation);
            showDownloadButtonAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rl_download.setVisibility(View.VISIBLE);
                    rl_download.clearAnimation();
                }
            });

            // Reverse slide: from its place down by rl_download_height over 200 ms, after which
            // the shared listener sets the bar GONE.
            hideDownloadButtonAnimation = new AnimationSet(true);
            //平移动画，下载按钮向底部滑出
            TranslateAnimation hideDownloadButtonTranslateAnimation= new TranslateAnimation(
                    Animation.ABSOLUTE,0f,
                    Animation.ABSOLUTE,0f,
                    Animation.ABSOLUTE,0f,
                    Animation.ABSOLUTE,rl_download_height);
            hideDownloadButtonTranslateAnimation.setDuration(200);
            hideDownloadButtonTranslateAnimation.setInterpolator(new LinearInterpolator());
            hideDownloadButtonAnimation.addAnimation(hideDownloadButtonTranslateAnimation);
            Animation.AnimationListener hideDownloadButtonListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE rather than INVISIBLE, so the list gets back the bar's 56dp of height.
                    rl_download.setVisibility(View.GONE);
                    rl_download.clearAnimation();
                }
            };
            hideDownloadButtonAnimation.setAnimationListener(hideDownloadButtonListener);

            // Same downward move with zero duration and the same end listener, so it hides the bar
            // at once through the animation path.
            TranslateAnimation fakeTranslateAnimation= new TranslateAnimation(
                    Animation.ABSOLUTE,0f,
                    Animation.ABSOLUTE,0f,
                    Animation.ABSOLUTE,0f,
                    Animation.ABSOLUTE,rl_download_height);
            fakeTranslateAnimation.setDuration(0);
            fakeTranslateAnimation.setInterpolator(new LinearInterpolator());
            fakeTranslateAnimation.setAnimationListener(hideDownloadButtonListener);

            // hideDownloadButtonCheck looks only at audio, so the bar is hidden when no audio is
            // pending anywhere. The block below can hide it further but never shows it again.
            boolean hideDownloadButton= hideDownloadButtonCheck(downloadDataPackageObject);
            if (hideDownloadButton){
                rl_download.setVisibility(View.GONE);
            }

            // This case also covers a sub list the filter emptied; a null list skips it. The
            // listener is removed before setChecked(true) so onCheckedChanged does not fill the
            // map. The box is left checked and disabled, and isSelectAll stays false.
            if (downloadDataPackageObject.getSub() != null&&downloadDataPackageObject.getSub().size()==0){
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setEnabled(false);
                checkBox.setChecked(true);
            }

            if (downloadDataPackageObject != null) {
                List<DownloadDataPackageObject> downLoadList = downloadDataPackageObject.getSub();
                // For an empty sub list, counts the main package's parts that exist and those
                // already at status 0, and hides the bar when the counts match. Example: audio
                // done plus data pending gives 2 and 1, so the bar stays. With no audio and no
                // data both counts are 0 and the bar hides.
                if (downLoadList != null && downLoadList.size() == 0) {
                    int countTobeDownload = 0;
                    int allDownloaded = 0;

                    if (downloadDataPackageObject.getAudiosize() > 0) {
                        countTobeDownload++;
                        if (DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 21) == 0) {
                            allDownloaded++;
                        }
                    }
                    if (downloadDataPackageObject.getDatasize() > 0) {
                        countTobeDownload++;
                        if (DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 1) == 0) {
                            allDownloaded++;
                        }
                    }
                    if (countTobeDownload==allDownloaded){
                        rl_download.setVisibility(View.GONE);
                    }
                    Log.e("dev_debug","255232232:"+countTobeDownload+","+allDownloaded);
                }
            }
        }else {
            // With no usable package object the activity closes before any content view is set.
            finish();
        }

    }

    /**
     * Called by OnItemClickListener after it has already toggled the clicked key in the map. o[0]
     * is that key, or null when the row had no item.
     */
    @Override
    public void onRecyclerOnClick(int position, Object... o) {
        Log.e(TAG,TAG+"isSelectAll:"+isSelectAll+"position:"+position);
        // A click while everything is selected always ends with the clicked key absent. If the key
        // was in the map, the adapter removed it; if it was not, the adapter added it and the
        // remove below takes it out. The header box is unchecked under isNoAction so the whole map
        // is not cleared.
        if (isSelectAll){
            isNoAction=true;
            checkBox.setChecked(false);
            isNoAction=false;
            isSelectAll=false;
            ArrayMap<String, Integer> isSelectedMap = downloadAdapter.getIsSelectedMap();
            if (o[0] != null) {
                isSelectedMap.remove(o[0]);
            }
        }else {
            // Counts every selectable entry by the same tests onCheckedChanged uses to fill the
            // map, so the two totals can be compared with the map size.
            int allCount=0;
            if (downloadDataPackageObject != null) {
                List<DownloadDataPackageObject> downLoadList = downloadDataPackageObject.getSub();
                if (downLoadList != null && downLoadList.size() > 0) {
                    for (int i=0;i<downLoadList.size();i++) {
                        DownloadDataPackageObject downloadDataPackageObject=downLoadList.get(i);
                        // Only status -1 is counted, since sub rows at any other status show text
                        // instead of a check box.
                        if (DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 21)==-1){
                            allCount++;
                        }
                    }
                }

                if (isSingleVersion()) {
                    int zipType = AssetsUtil.isExistZip();
                    // In the single-version build the main data row never offers a box. The main
                    // audio is counted only when isExistZip reports the data zip alone; both zips
                    // present adds nothing.
                    if (zipType == AssetsUtil.DATA_ZIP_EXIST + AssetsUtil.AUDIO_ZIP_EXIST) {

                    } else if (zipType == AssetsUtil.DATA_ZIP_EXIST) {
                        allCount++;
                    }
                } else {
                    if (downloadDataPackageObject.getAudiosize() > 0) {
                        if (DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 21) == -1) {
                            allCount++;
                        }
                    }
                    if (downloadDataPackageObject.getDatasize() > 0) {
                        if (DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 1) == -1) {
                            allCount++;
                        }
                    }
                }
            }

            ArrayMap<String, Integer> isSelectedMap = downloadAdapter.getIsSelectedMap();
            // When the map holds as many keys as there are selectable entries, the header box is
            // checked under isNoAction so the map is not rebuilt. Example: two pending subs plus
            // pending main data give 3, and selecting the third of them makes the map size 3.
            if (allCount==isSelectedMap.size()){
                isNoAction=true;
                isSelectAll=true;
                checkBox.setChecked(true);
                isNoAction=false;
            }
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Programmatic changes made under isNoAction fall through to the log line only.
        if (!isNoAction){
            // Rebuilds the map from scratch with every pending entry, using the same name_type
            // keys the rows look up, so every row rebinds as checked.
            if (isChecked){
                isSelectAll=true;
                downloadAdapter.getIsSelectedMap().clear();
                if (downloadDataPackageObject != null) {
                    if (isSingleVersion()) {
                        int zipType = AssetsUtil.isExistZip();
                        if (zipType == AssetsUtil.DATA_ZIP_EXIST + AssetsUtil.AUDIO_ZIP_EXIST) {

                        } else if (zipType == AssetsUtil.DATA_ZIP_EXIST) {
                            // Single-version build: the main audio key is added only when the data
                            // zip alone exists.
                            downloadAdapter.getIsSelectedMap().put(downloadDataPackageObject.getName() + "_" + 21, 21);
                        }
                    } else {
                        // The main package's data and audio are each added only if the part exists
                        // and is at status -1. For a package named Park the data key is "Park_1".
                        if (downloadDataPackageObject.getDatasize()>0&&DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 1)==-1){
                            downloadAdapter.getIsSelectedMap().put(downloadDataPackageObject.getName()+"_"+1,1);
                        }
                        if (downloadDataPackageObject.getAudiosize()>0&&DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 21)==-1){
                            downloadAdapter.getIsSelectedMap().put(downloadDataPackageObject.getName()+"_"+21,21);
                        }
                    }

                    List<DownloadDataPackageObject> downLoadList = downloadDataPackageObject.getSub();
                    if (downLoadList != null && downLoadList.size() > 0) {
                        // Sub items are added on audio status alone, without a size check; the
                        // filter in onCreate already kept only subs whose audio size is above 0.
                        for (DownloadDataPackageObject downloadDataPackageObject:downLoadList) {
                            if (DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 21)==-1){
                                downloadAdapter.getIsSelectedMap().put(downloadDataPackageObject.getName()+"_"+21,21);
                            }
                        }
                    }

                }

                // A full refresh, because the check state of any row may have changed.
                downloadAdapter.notifyDataSetChanged();

            }else {
                isSelectAll=false;
                // Clears every selection. Pre-selected rows put their keys back when they rebind,
                // so they stay selected.
                downloadAdapter.cleanAll();
            }
            isNoAction=false;
        }
        Log.e(TAG,"isChecked:"+isChecked+",isSelectAll"+isSelectAll);
    }



    /**
     * Flat list over one package. It holds a title and the package's own row, and, when there are
     * sub items, a second title followed by one row per sub item. It owns the selection map the
     * activity also edits.
     */
    public class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private static final int TYPE_TITLE = 1;
        private static final int TYPE_DATA = 2;
        private DownloadDataPackageObject downloadDataPackageObject;
        private OnRecyclerOnClickListener onClickListener=null;

        /**
         * Returns the live map, not a copy; the activity clears and fills it directly.
         */
        public ArrayMap<String, Integer> getIsSelectedMap() {
            return isSelectedMap;
        }

        /**
         * Keys are item name + "_" + download type and values are the type. Items with the same
         * name share one key.
         */
        private ArrayMap<String, Integer> isSelectedMap;
        public DownloadAdapter(DownloadDataPackageObject downloadDataPackageObject) {
           this.downloadDataPackageObject  = downloadDataPackageObject;
            isSelectedMap=new ArrayMap<>();
        }
        public void setOnRecyclerOnClickListener(OnRecyclerOnClickListener li) {
            this.onClickListener = li;
        }
        @Override
        public int getItemViewType(int position) {
            // With sub items, positions 0 and 2 are titles and every other position is a data row.
            // Without sub items only position 0 is a title.
            if (downloadDataPackageObject.getSub() != null&&downloadDataPackageObject.getSub().size()>0){
                if (position==0||position==2){
                    return TYPE_TITLE;
                }else {
                    return TYPE_DATA;
                }
            }else {
                if (position==0){
                    return TYPE_TITLE;
                }else {
                    return TYPE_DATA;
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Stays null for any view type other than the two returned by getItemViewType.
            RecyclerView.ViewHolder holder=null;
            if (viewType==TYPE_TITLE){
                View itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_download_title, parent, false);
                holder=new TitleViewHolder(itemLayout);
            }else if (viewType==TYPE_DATA){
                View itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_download_data, parent, false);
                holder=new DataViewHolder(itemLayout);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof TitleViewHolder){
                TitleViewHolder holder1=(TitleViewHolder)holder;
                // Position 0 shows the city-data heading, or the scene-data heading when the
                // package type is 2. The other title, at position 2, is the spot-audio heading.
                if (position==0){
                    String text=holder.itemView.getContext().getString(R.string.download_city_data);
                    if (downloadDataPackageObject != null&&downloadDataPackageObject.getType()==2) {
                        text=holder.itemView.getContext().getString(R.string.download_scene_data);
                    }
                    holder1.tv_title.setText(text);
                }else {
                    holder1.tv_title.setText(holder.itemView.getContext().getString(R.string.download_spot_audio));
                }

            }else if (holder instanceof DataViewHolder){
                final DataViewHolder holder1=(DataViewHolder)holder;
                DownloadDataPackageObject downloadDataPackageObjectTmp;
                // position 1 is the main package, sub items start after the second title at position 2
                if (position==1){
                    downloadDataPackageObjectTmp=downloadDataPackageObject;
                }else {
                    int arg1=position;
                    MyApp.saveLog("arg1-offset="+(arg1-3),"SelectSubDownloadActivity.log");
                    // Subs begin after the two titles and the main row. Example: with 4 sub items
                    // the count is 7, and position 6 binds sub index 3.
                    downloadDataPackageObjectTmp=downloadDataPackageObject.getSub().get(arg1-3);
                    if (downloadDataPackageObjectTmp!=null){
                        MyApp.saveLog("downloadDataPackageObjectTmp="+downloadDataPackageObjectTmp.getName(),"SelectSubDownloadActivity.log");
                    }else {
                        MyApp.saveLog("downloadDataPackageObjectTmp is null","SelectSubDownloadActivity.log");
                    }
                }


                if (downloadDataPackageObjectTmp != null) {
                    holder1.tv_data_name.setText(downloadDataPackageObjectTmp.getName());
                    MyApp.saveLog("arg1="+position+",getName="+downloadDataPackageObjectTmp.getName(),"SelectSubDownloadActivity.log");
                    // The main package row. Only types 0 and 2 are handled here.
                    if (position==1){
                        int status;
                        // Type 0 has separate data and audio sections. The row itself is made
                        // non-clickable, so each section's own layout is the toggle target.
                        if (downloadDataPackageObjectTmp.getType()==0){
                            holder1.ll_main.setOnClickListener(null);
                            holder1.ll_main.setClickable(false);
                            if (downloadDataPackageObjectTmp.getDatasize()>0){
                                holder1.rl_data.setVisibility(View.VISIBLE);
                                // The single-version build always shows the data as done, with no
                                // check box.
                                if (isSingleVersion()){
                                    holder1.tv_data_download.setVisibility(View.VISIBLE);
                                    holder1.checkBoxData.setVisibility(View.GONE);
                                    holder1.rl_data.setOnClickListener(null);
                                    holder1.tv_data_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));
                                }else {
                                    status= DownloadService.isThisItemDownload(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType(), 1);

                                    // Status -1 means not downloaded and not queued, so a check
                                    // box is offered.
                                    if (status==-1){
                                        holder1.tv_data_download.setVisibility(View.GONE);
                                        holder1.checkBoxData.setVisibility(View.VISIBLE);
                                        // When the caller asked for data (1 or 22), the box is
                                        // pre-checked and the key is written into the map on every
                                        // bind. The click listener is removed so the row cannot be
                                        // unticked, and a rebind after cleanAll puts the key back.
                                        if (needDownloadData(defaultDownType)){
                                            holder1.checkBoxData.setChecked(true);
                                            holder1.rl_data.setOnClickListener(null);
                                            isSelectedMap.put(downloadDataPackageObjectTmp.getName() + "_" + 1, 1);
                                        }else {
                                            holder1.checkBoxData.setChecked(false);
                                            holder1.rl_data.setOnClickListener(new OnItemClickListener(holder1,1));
                                            // Otherwise the box follows the map, and it also shows
                                            // checked whenever isSelectAll is set.
                                            Integer integer=isSelectedMap.get(downloadDataPackageObjectTmp.getName() + "_" + 1);
                                            if (integer==null&&!isSelectAll){
                                                holder1.checkBoxData.setChecked(false);
                                            }else {
                                                holder1.checkBoxData.setChecked(true);
                                            }
                                        }

                                    }else {
                                        // Any other status shows text instead of a box: 2 shows
                                        // waiting, 0 shows done, and 1 shows now when the item's
                                        // wait-list position is 0 and waiting otherwise.
                                        holder1.tv_data_download.setVisibility(View.VISIBLE);
                                        holder1.checkBoxData.setVisibility(View.GONE);
                                        holder1.rl_data.setOnClickListener(null);
                                        if (status==2){
                                            holder1.tv_data_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));
                                        }else if (status==0){
                                            holder1.tv_data_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));
                                        }else if(status==1){
                                            int waitListPosition= DownloadService.getWaitListPosition(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType());
                                            if (waitListPosition==0){
                                                holder1.tv_data_download.setText(holder.itemView.getContext().getString(R.string.download_now));
                                            }else {
                                                holder1.tv_data_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));
                                            }

                                        }
                                    }

                                }
                                // The label shows the data size as formatted by
                                // StringProcesser.processByte.
                                holder1.tv_data.setText(holder.itemView.getContext().getString(R.string.offline_data)+":"+ StringProcesser.processByte(downloadDataPackageObjectTmp.getDatasize()));
                            }else {
                                holder1.rl_data.setVisibility(View.GONE);
                            }

                            if (downloadDataPackageObjectTmp.getAudiosize()>0){
                                holder1.rl_audio.setVisibility(View.VISIBLE);

                                boolean isDownloaded;

                                // In the single-version build the audio counts as done when
                                // isExistZip reports the audio zip, alone or with the data zip, or
                                // when its status is 0. In other builds isDownloaded stays false
                                // and the status alone decides.
                                boolean isSingleVersion=isSingleVersion();
                                if (isSingleVersion){
                                    int zipType= AssetsUtil.isExistZip();
                                    if (zipType==AssetsUtil.AUDIO_ZIP_EXIST||zipType==(AssetsUtil.AUDIO_ZIP_EXIST+AssetsUtil.DATA_ZIP_EXIST)){
                                        isDownloaded=true;
                                    }else {
                                        isDownloaded=false;
                                    }
                                }else {
                                    isDownloaded = false;
                                }
                                status= DownloadService.isThisItemDownload(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType(), 21);
                                if (isSingleVersion){
                                    if (status==0){
                                        isDownloaded=true;
                                    }
                                }

                                if (isDownloaded){
                                    holder1.tv_audio_download.setVisibility(View.VISIBLE);
                                    holder1.checkBoxAudio.setVisibility(View.GONE);
                                    holder1.rl_audio.setOnClickListener(null);
                                    holder1.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));
                                }
                                else if (status==-1){
                                    holder1.tv_audio_download.setVisibility(View.GONE);
                                    holder1.checkBoxAudio.setVisibility(View.VISIBLE);
                                    // Pre-checks only when this is the item named by the extras
                                    // and the caller asked for audio (21 or 22). As with the data
                                    // row, the key is rewritten on each bind and the click
                                    // listener is removed.
                                    if (now_id==downloadDataPackageObjectTmp.getId()&&now_type==downloadDataPackageObjectTmp.getType()&&needDownloadAudio(defaultDownType)){
                                        holder1.checkBoxAudio.setChecked(true);
                                        isSelectedMap.put(downloadDataPackageObjectTmp.getName()+"_"+21,21);
                                        holder1.rl_audio.setOnClickListener(null);
                                    }else {
                                        holder1.checkBoxAudio.setChecked(false);
                                        holder1.rl_audio.setOnClickListener(new OnItemClickListener(holder1,21));
                                        Integer integer=isSelectedMap.get(downloadDataPackageObjectTmp.getName() + "_" + 21);
                                        if (integer==null&&!isSelectAll){
                                            holder1.checkBoxAudio.setChecked(false);
                                        }else {
                                            holder1.checkBoxAudio.setChecked(true);
                                        }
                                    }
                                }else {
                                    // Queued or done audio: the row is not clickable and shows no
                                    // box. Outside the single-version build the text is first set
                                    // to done, then replaced for status 2 or 1.
                                    holder1.ll_main.setOnClickListener(null);
                                    holder1.ll_main.setClickable(false);
                                    holder1.tv_audio_download.setVisibility(View.VISIBLE);
                                    holder1.checkBoxAudio.setVisibility(View.GONE);
                                    if (!isSingleVersion){
                                        holder1.rl_audio.setOnClickListener(null);
                                        holder1.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));
                                    }
                                    if (status==2){
                                        holder1.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));
                                    }else if (status==0){
                                        holder1.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));
                                    }else if(status==1){
                                        int waitListPosition= DownloadService.getWaitListPosition(downloadDataPackageObjectTmp.getId(),downloadDataPackageObjectTmp.getType());
                                        if (waitListPosition==0){
                                            holder1.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_now));
                                        }else {
                                            holder1.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));
                                        }

                                    }
                                }

                                // The label shows the audio size as formatted by
                                // StringProcesser.processByte.
                                holder1.tv_audio.setText(holder.itemView.getContext().getString(R.string.audio_data)+":"+ StringProcesser.processByte(downloadDataPackageObjectTmp.getAudiosize()));
                            }else {
                                holder1.rl_audio.setVisibility(View.GONE);
                            }



                        }else if (downloadDataPackageObjectTmp.getType()==2){
                            // Type 2 has no data section. Its audio counts as done at status 0 in
                            // any build, or from the zip check in the single-version build.
                            holder1.rl_data.setVisibility(View.GONE);

                            if (downloadDataPackageObjectTmp.getAudiosize()>0){
                                boolean isSingleVersion=isSingleVersion();

                                {
                                    boolean isDownloaded=false;
                                    if (isSingleVersion){
                                        int zipType= AssetsUtil.isExistZip();
                                        if (zipType==AssetsUtil.AUDIO_ZIP_EXIST||zipType==(AssetsUtil.AUDIO_ZIP_EXIST+AssetsUtil.DATA_ZIP_EXIST)){
                                            isDownloaded=true;
                                        }else {
                                            isDownloaded=false;
                                        }
                                    }
                                    status= DownloadService.isThisItemDownload(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType(), 21);
                                    if (status==0){
                                        isDownloaded=true;
                                    }

                                    if (isDownloaded){
                                        holder1.tv_audio_download.setVisibility(View.VISIBLE);
                                        holder1.checkBoxAudio.setVisibility(View.GONE);
                                        holder1.rl_audio.setOnClickListener(null);
                                        holder1.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));
                                    }
                                    else if (status==-1){
                                        holder1.tv_audio_download.setVisibility(View.GONE);
                                        holder1.checkBoxAudio.setVisibility(View.VISIBLE);
                                        if (now_id==downloadDataPackageObjectTmp.getId()&&now_type==downloadDataPackageObjectTmp.getType()&&needDownloadAudio(defaultDownType)){
                                            holder1.checkBoxAudio.setChecked(true);
                                            isSelectedMap.put(downloadDataPackageObjectTmp.getName()+"_"+21,21);
                                            holder1.rl_audio.setOnClickListener(null);
                                        }else {
                                            holder1.checkBoxAudio.setChecked(false);
                                            holder1.rl_audio.setOnClickListener(new OnItemClickListener(holder1,21));
                                            Integer integer=isSelectedMap.get(downloadDataPackageObjectTmp.getName() + "_" + 21);
                                            if (integer==null&&!isSelectAll){
                                                holder1.checkBoxAudio.setChecked(false);
                                            }else {
                                                holder1.checkBoxAudio.setChecked(true);
                                            }
                                        }
                                    }else {
                                        // The done text is set first and replaced for status 2 or
                                        // 1, so status 0 and any unlisted status both show done.
                                        holder1.tv_audio_download.setVisibility(View.VISIBLE);
                                        holder1.checkBoxAudio.setVisibility(View.GONE);
                                        holder1.rl_audio.setOnClickListener(null);
                                        holder1.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));
                                        if (status==0){
                                            holder1.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));
                                        }else if (status==2){
                                            holder1.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));
                                        }else if(status==1){
                                            int waitListPosition= DownloadService.getWaitListPosition(downloadDataPackageObjectTmp.getId(),downloadDataPackageObjectTmp.getType());
                                            if (waitListPosition==0){
                                                holder1.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_now));
                                            }else {
                                                holder1.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));
                                            }

                                        }
                                    }
                                }

                            }else {
                                holder1.rl_audio.setVisibility(View.GONE);
                            }
                        }
                    }else {
                        int status;

                        // Sub rows show audio only, and the whole row (ll_main) is the click
                        // target rather than the audio section.
                        status = DownloadService.isThisItemDownload(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType(), 21);

                        holder1.rl_data.setVisibility(View.GONE);

                        if (status == -1) {
                            holder1.tv_audio_download.setVisibility(View.GONE);
                            holder1.checkBoxAudio.setVisibility(View.VISIBLE);
                            // Undoes the setClickable(false) that a queued or done row may have
                            // left on this recycled holder.
                            holder1.ll_main.setClickable(true);
                            // Same pre-check rule as the main row's audio: the item named by the
                            // extras, with audio requested, is selected on every bind and cannot
                            // be unticked by a row click.
                            if (now_id==downloadDataPackageObjectTmp.getId()&&now_type==downloadDataPackageObjectTmp.getType()&&needDownloadAudio(defaultDownType)) {
                                holder1.checkBoxAudio.setChecked(true);
                                isSelectedMap.put(downloadDataPackageObjectTmp.getName() + "_" + 21, 21);
                                holder1.ll_main.setOnClickListener(null);
                            } else {
                                Integer integer = isSelectedMap.get(downloadDataPackageObjectTmp.getName() + "_" + 21);
                                if (integer == null && !isSelectAll) {
                                    holder1.checkBoxAudio.setChecked(false);
                                } else {
                                    holder1.checkBoxAudio.setChecked(true);
                                }
                                holder1.ll_main.setOnClickListener(new OnItemClickListener(holder1,21));
                            }
                        }else {
                            // Queued or done sub audio: no box, no click, status text only, with
                            // the same mapping as the main row.
                            holder1.ll_main.setOnClickListener(null);
                            holder1.ll_main.setClickable(false);

                            holder1.tv_audio_download.setVisibility(View.VISIBLE);
                            holder1.checkBoxAudio.setVisibility(View.GONE);
                            if (status == 2) {
                                holder1.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));

                            } else if (status == 0) {
                                holder1.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));
                            } else if (status == 1) {
                                int waitListPosition = DownloadService.getWaitListPosition(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType());
                                if (waitListPosition == 0) {
                                    holder1.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_now));
                                } else {
                                    holder1.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));
                                }
                            }
                        }

                        // The label shows the sub item's audio size as formatted by
                        // StringProcesser.processByte.
                        holder1.tv_audio.setText(holder.itemView.getContext().getString(R.string.audio_data)+":"+ StringProcesser.processByte(downloadDataPackageObjectTmp.getAudiosize()));

                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // Sub item count plus two titles and the main row, or only a title and the main row
            // without sub items, or 0 for a null package.
            if (downloadDataPackageObject != null){
                if (downloadDataPackageObject.getSub() != null&&downloadDataPackageObject.getSub().size()>0) {
                    return downloadDataPackageObject.getSub().size()+1+1+1;
                }else {
                    return 1+1;
                }
            }else {
                return 0;
            }
        }
        /**
         * Toggles one key on click. downloadType is 1 when attached to the data section and 21
         * when attached to the audio section or a sub row.
         */
        class OnItemClickListener implements View.OnClickListener {
            private RecyclerView.ViewHolder viewHolder;
            private int downloadType;
            public OnItemClickListener(RecyclerView.ViewHolder viewHolder, int downloadType) {
                this.viewHolder=viewHolder;
                this.downloadType=downloadType;
            }

            @Override
            public void onClick(View v) {
                // Reads the holder's layout position at click time, so a recycled holder resolves
                // to the row it shows now. It uses the same position-to-item mapping as
                // onBindViewHolder.
                int pos=viewHolder.getLayoutPosition();
                DownloadDataPackageObject downloadDataPackageObjectTmp;
                if (pos==1){
                    downloadDataPackageObjectTmp=downloadDataPackageObject;
                }else {
                    downloadDataPackageObjectTmp=downloadDataPackageObject.getSub().get(pos-3);
                }
               String key=null;
                if (downloadDataPackageObjectTmp!=null){
                    key=downloadDataPackageObjectTmp.getName() + "_" + downloadType;
                    Integer integer=isSelectedMap.get(key);
                    // An absent key is added and a present key is removed: a plain toggle.
                    if (integer==null){
                        isSelectedMap.put(key,downloadType);
                    }else {
                        isSelectedMap.remove(key);
                    }
                    // Rebinds just this row so its check box follows the map.
                    notifyItemChanged(pos);

                }
                // The activity is told after the map has changed. key stays null when the item was
                // null.
                if (onClickListener != null) {
                    onClickListener.onRecyclerOnClick(pos,key);
                }
            }
        }

        public class TitleViewHolder extends RecyclerView.ViewHolder{
            public TextView tv_title;
            public TitleViewHolder(View itemView) {
                super(itemView);
                tv_title=(TextView)itemView.findViewById(R.id.tv_title);

            }
        }
        /**
         * Views of a data row. The data section is rl_data and the audio section is rl_audio, each
         * with its own check box and status text.
         */
        public class DataViewHolder extends RecyclerView.ViewHolder{
            public TextView tv_data_name;
            public RelativeLayout rl_data;
            public TextView tv_data;
            public CheckBox checkBoxData;
            public TextView tv_data_download;
            public RelativeLayout rl_audio;
            public TextView tv_audio;
            public CheckBox checkBoxAudio;
            public TextView tv_audio_download;
            public LinearLayout ll_main;
            public DataViewHolder(View itemView) {
                super(itemView);
                ll_main=(LinearLayout) itemView.findViewById(R.id.ll_main);
                tv_data_name=(TextView)itemView.findViewById(R.id.tv_data_name);
                rl_data=(RelativeLayout)itemView.findViewById(R.id.rl_data);
                tv_data=(TextView)itemView.findViewById(R.id.tv_data);
                checkBoxData=(CheckBox)itemView.findViewById(R.id.checkBoxdata);
                tv_data_download  = (TextView) itemView.findViewById(R.id.tv_data_download);
                rl_audio=(RelativeLayout)itemView.findViewById(R.id.rl_audio);
                tv_audio=(TextView)itemView.findViewById(R.id.tv_audio);
                checkBoxAudio=(CheckBox)itemView.findViewById(R.id.checkBoxaudio);
                tv_audio_download=(TextView)itemView.findViewById(R.id.tv_audio_download);
            }
        }

        /**
         * Clears all selections and rebinds every row; this is what unticking the header box
         * calls.
         */
        public void cleanAll() {
            isSelectedMap.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Download bar click: turns the selection map into a list of package objects with downloadType
     * set and sends it to DownloadService.
     */
    private View.OnClickListener onDownloadClickListener=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // With an empty map a toast asks for at least one ticked item, and the activity stays
            // open.
            if (downloadAdapter.getIsSelectedMap().size()>0){
                List<DownloadDataPackageObject> downloadDataPackageSubObjects=new ArrayList<>();

                String name = downloadDataPackageObject.getName();
                // The main package keys use its own name. Both parts selected gives type 22; a
                // single part gives 21 for audio or 1 for data.
                boolean needDownloadAudio=downloadAdapter.getIsSelectedMap().containsKey(name+"_"+21);
                boolean needDownloadMap=downloadAdapter.getIsSelectedMap().containsKey(name+"_"+1);

                if (needDownloadAudio||needDownloadMap){
                    if (needDownloadAudio&&needDownloadMap){
                        downloadDataPackageObject.downloadType=22;
                    }else if (needDownloadAudio){
                        downloadDataPackageObject.downloadType=21;
                    }else if (needDownloadMap){
                        downloadDataPackageObject.downloadType=1;
                    }
                    // The main package is sent only when at least one of its parts is selected.
                    downloadDataPackageSubObjects.add(downloadDataPackageObject);
                }

                List<DownloadDataPackageObject> downLoadList = downloadDataPackageObject.getSub();
                if (downLoadList != null && downLoadList.size() > 0) {
                    for (int i = 0; i < downLoadList.size(); i++) {
                        DownloadDataPackageObject downloadDataPackageObject = downLoadList.get(i);
                        // Sub items are only ever queued for audio. The key is looked up with the
                        // sub's own name before the rename below.
                        if (downloadAdapter.getIsSelectedMap().containsKey(downloadDataPackageObject.getName()+"_"+21)){
                            downloadDataPackageObject.downloadType=21;
                            // Renames the sub object in place to main name + "-" + sub name, so
                            // "City" and "Museum" become "City-Museum". The object inside the
                            // package's sub list changes too, and its map key no longer matches.
                            downloadDataPackageObject.name=name+"-"+downloadDataPackageObject.name;
                            downloadDataPackageSubObjects.add(downloadDataPackageObject);
                        }
                    }
                }
                DownloadService.sendAddDownloadBoradcast(SelectSubDownloadActivity.this, downloadDataPackageSubObjects);
                // RESULT_OK is set whether or not the DownloadActivity step follows.
                setResult(RESULT_OK);
                // Callers flagged as single or world version are sent on to DownloadActivity with
                // the same package object; the extras carry only isFromSingleVersion and the
                // object.
                if(isFromSingleVersion||isFromWorldVersion) {
                    Intent intent = new Intent(v.getContext(), DownloadActivity.class);
                    Bundle extras=new Bundle();
                    extras.putBoolean("isFromSingleVersion",isFromSingleVersion);
                    extras.putSerializable("object",downloadDataPackageObject);
                    intent.putExtras(extras);
                    v.getContext().startActivity(intent);
                }
                // The activity finishes in every case where the map was not empty.
                finish();
            }else {
                Toast.makeText(SelectSubDownloadActivity.this,"至少勾选一个项目",Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * App type 1 from GlobalParam marks the single-version build, where zip checks take part in
     * deciding what counts as downloaded.
     */
    private boolean isSingleVersion() {
        return GlobalParam.getCurrentAppType() == 1;

    }

    /**
     * True for 1 (data) and 22 (both). The -1 default from a missing extra gives false.
     */
    private boolean needDownloadData(int defaultDownType) {
        if(defaultDownType==1||defaultDownType==22){
            return true;
        }
        return false;
    }
    /**
     * True for 21 (audio) and 22 (both). The -1 default gives false.
     */
    private boolean needDownloadAudio(int defaultDownType) {
        if(defaultDownType==21||defaultDownType==22){
            return true;
        }
        return false;
    }

    /**
     * Returns false if any audio part is pending: a sub item or the package itself with audio size
     * above 0 and an audio status other than 0. A null package, or one with no pending audio
     * anywhere, returns true. Data parts are not considered.
     */
    private boolean hideDownloadButtonCheck(DownloadDataPackageObject downloadDataPackageObject) {
        boolean hideDownloadButton=true;
        if (downloadDataPackageObject != null) {
            final List<DownloadDataPackageObject> downloadDataPackageSubObjectsTmp=downloadDataPackageObject.getSub();
            if (downloadDataPackageSubObjectsTmp != null&&downloadDataPackageSubObjectsTmp.size()>0) {
                for (int i=0;i<downloadDataPackageSubObjectsTmp.size();i++){
                    DownloadDataPackageObject downloadDataPackageObject1=downloadDataPackageSubObjectsTmp.get(i);
                    int status_audio=DownloadService.isThisItemDownload(downloadDataPackageObject1.getId(), downloadDataPackageObject1.getType(), 21);
                    boolean isAudioDownloadde= status_audio == 0 ? true : false;
                    if (downloadDataPackageObject1.getAudiosize()>0&&!isAudioDownloadde){
                        hideDownloadButton=false;
                        MyApp.saveLog("hideDownloadButton ="+hideDownloadButton,"hideDownloadButtonCheck.log");
                    }
                }
            }
            int status_audio=DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 21);
            boolean isAudioDownloadde= status_audio == 0 ? true : false;
            MyApp.saveLog("downloadDataPackageObject.audiosize ="+downloadDataPackageObject.getAudiosize(),"hideDownloadButtonCheck.log");

            if (downloadDataPackageObject.getAudiosize()>0&&!isAudioDownloadde){
                hideDownloadButton=false;
                MyApp.saveLog("hideDownloadButton ="+hideDownloadButton,"hideDownloadButtonCheck.log");
            }
            MyApp.saveLog("hideDownloadButton ="+hideDownloadButton,"hideDownloadButtonCheck.log");
        }
        return hideDownloadButton;
    }
}

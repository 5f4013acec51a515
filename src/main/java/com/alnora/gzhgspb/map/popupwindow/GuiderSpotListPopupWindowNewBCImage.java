/*
 * Shows a bottom popup listing nearby tour spots, each with thumbnail, name, distance,
 * played/playing label, star count and a play/pause icon. show() turns on the progress bar, places
 * the window over the press view and starts a LoadAsyncTask. Its background step picks one of two
 * loaders, whole-scene data or fence spots inside the radius, to refill dataSource. onPostExecute
 * copies that list into the adapter's own list. The loaders set mylat/mylng before sorting because
 * ITourDataSort reads them. Tapping a row either pauses or resumes speech, or dismisses the popup
 * and passes the spot to the GuideListener; dismiss() cancels a load that is still pending.
 */
package com.alnora.gzhgspb.map.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.SceneObject;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.floatwindow.FenceTool;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.OtherAppUtil;
import com.alnora.gzhgspb.happytour.utils.OtherUtil;
import com.alnora.gzhgspb.image.RoundedImageView;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.gzhgspb.tts.AudioPlayBase;
import com.alnora.gzhgspb.tts.AudioProcessInfo;
import com.alnora.gzhgspb.tts.TtsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GuiderSpotListPopupWindowNewBCImage extends MyPopupWindow implements View.OnClickListener {

    // 上下文
    private Context context;
    private Activity activity;

    private View view_close;

    private LinearLayout content;
    private RecyclerView recyclerView;
    /**
     * The adapter is built on this same list, but each onPreExecute replaces it with a copy. After
     * the first load the loaders fill this list and the adapter shows its own.
     */
    private List<ITourData> dataSource;
    private NearbySpotAdapter spotAdapter;
    private ProgressBar progressBar;
    /**
     * While true, the layout manager refuses vertical scrolling; onPostExecute sets it during the
     * list swap.
     */
    private boolean isRefreshing;
    private TextView no_spot;

    /**
     * Receives the tapped spot when a row tap should open it rather than pause or resume speech.
     */
    private GuideListener listener;

    public interface GuideListener {
        void onClickSPOT_LIST_REQUEST(ITourData tourData);
    }

    public void setListener(GuideListener listener) {
        this.listener = listener;
    }

    @SuppressLint("InflateParams")
    public GuiderSpotListPopupWindowNewBCImage(Activity activity) {
        this.activity = activity;
        context = activity;
        // Inflated with no parent, hence the suppressed lint warning; width and height are set in
        // code just below instead of by layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_guiderspotlist_bcimage, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable window takes key events such as Back. The transparent drawable gives it a
        // background without drawing anything visible.
        setFocusable(true);
        setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent));
        // 设置popwindow显示消失动画
        setAnimationStyle(R.style.bottom_popup_anim);

        content = (LinearLayout) view.findViewById(R.id.content);
        // Gives the content area a click listener whose switch ignores it, so taps there do
        // nothing.
        content.setOnClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Scrolling is blocked only while isRefreshing is true, so the user cannot scroll while
        // the adapter's list is being replaced.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return !isRefreshing;
            }
        };
        isRefreshing = true;
        recyclerView.setLayoutManager(linearLayoutManager);

        no_spot = (TextView) view.findViewById(R.id.no_spot);
        // The empty-list message shows the same radius in km that initData_range_version uses as
        // its distance cutoff.
        no_spot.setText(String.format(context.getString(R.string.no_spot), DefinitionAdv.getRadiusKm()));

        dataSource = new ArrayList<>();
        spotAdapter = new NearbySpotAdapter(dataSource);
        recyclerView.setAdapter(spotAdapter);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        isRefreshing = false;
        TextView textView = (TextView) (view.findViewById(R.id.title_text_view));
        textView.setText(context.getString(R.string.nearby_spots));

        view_close = view.findViewById(R.id.view_close);
        view_close.setOnClickListener(this);
    }

    @Override
    public void show() {
        // Overrides MyPopupWindow.show() without calling it and positions the window through
        // showIt() instead. A new task is created each time because an AsyncTask instance can run
        // only once.
        MyApp.saveLog("----------> passeded ","blockedme.log");

        Log.e("LoadAsyncTask", "show" + "");
        init();
        showIt();
        loadAsyncTask = new LoadAsyncTask();
        loadAsyncTask.execute();
    }

    @Override
    public void dismiss() {
        // The window is closed first, then any load still running is cancelled. A cancelled
        // AsyncTask skips onPostExecute, so it cannot refill views that are no longer shown.
        super.dismiss();
        Log.e("LoadAsyncTask", "dismiss" + "");

        if (loadAsyncTask != null && !loadAsyncTask.isCancelled()) {
            Log.e("LoadAsyncTask", "loadAsyncTask " + " cancel");
            loadAsyncTask.cancel(true);
        }
    }

    private void showIt() {
        Log.e("LoadAsyncTask", "showIt" + "");
        // Uses the press view's height; setPressView must have stored a view before show() is
        // called.
        int height = getPressView().getBottom() - getPressView().getTop();

        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});    //获取ActionBar高度
        // Falls back to 0 when the theme defines no action bar size.
        int top_bar_height = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        // showAsDropDown anchors at the press view's bottom, so the offset lifts the popup by half
        // the view's height plus the bar height. For example, with a 200px view and a 112px bar, y
        // is -212, which puts the top 112px above the view's middle.
        showAsDropDown(getPressView(), 0, -height / 2 - top_bar_height);
    }

    private void init() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Time of the last completed load, stamped in onPostExecute; it starts at 0, so the first call
     * always loads.
     */
    long lastLoadTimer = 0;

    private void initData() {
        long timer = System.currentTimeMillis();

        // Within 20 s of the last load nothing is reloaded. dataSource then still holds the copy
        // onPreExecute took from the adapter, so the same list is shown again.
        if ((timer - lastLoadTimer) > 20 * 1000) {
            // App type 1 with main scene type 2 lists everything in the main scene; any other
            // combination lists fence spots near the last known location.
            if (GlobalParam.getCurrentAppType() == 1 && GlobalParam.getInstance().getAppMainSceneType() == 2) {
                initData_scene_version();
            } else {
                initData_range_version();
            }
        }
    }

    /**
     * Lists every spot of the main scene, with no radius limit or count cap. The list is sorted by
     * distance only when a location fix exists.
     */
    private void initData_scene_version() {
        List<ITourData> iTourDatas = new ArrayList<>();

        GeoCoordinate geoCoordinate = GlobalParam.getInstance().getLocationRough();
        boolean bGPSReady = false;
        // A coordinate within 0.01 of zero on either axis counts as having no fix. With latitude
        // 0.005, for example, the original scene order is kept.
        if ((Math.abs(geoCoordinate.getLatitude()) > 0.01) && (Math.abs(geoCoordinate.getLongitude()) > 0.01)) {
            bGPSReady = true;
        }

        ITourData td = MyApp.getInstance().getMainTourData("");
        // Returns before dataSource is cleared, so the copy of the previous list stays on screen.
        if (td == null) {
            MyApp.saveLogAbsolute("initData_scene_version main null", "UncaughtExceptionHandler.txt");
            return;
        }

        // Assumes the main tour data is a SceneObject; any other type throws ClassCastException
        // here.
        SceneObject sobject = (SceneObject) td;

        iTourDatas.addAll(sobject.getAllITourData());

        dataSource.clear();
        if (iTourDatas != null && iTourDatas.size() > 0) {
            // Set before sorting, even without a fix, because ITourDataSort measures from these
            // fields.
            mylat = geoCoordinate.getLatitude();
            mylng = geoCoordinate.getLongitude();

            for (int i = 0; i < iTourDatas.size(); i++) {
                //不显示名称以参考点开头的数据
                if (iTourDatas.get(i).getTourName().startsWith("参考点")) {
                    continue;
                }
                dataSource.add(iTourDatas.get(i));
            }

            if (bGPSReady) {
                Collections.sort(dataSource, new ITourDataSort());
            }
        }
    }

    /**
     * Keeps fence spots within the radius, sorts them nearest first and keeps at most 20. If there
     * is no last location, dataSource is left as the copied previous list.
     */
    private void initData_range_version() {
        List<ITourData> iTourDatas = new ArrayList<ITourData>();

        GeoCoordinate geoCoordinate = GlobalParam.getInstance().getLastLocation();
        if (geoCoordinate != null) {
            iTourDatas = FenceTool.getFenceSpotList();
            MyApp.saveLog("GuiderSpotListPopupWindow GlobalParam.isWalkMode() " + GlobalParam.isWalkMode() + "", "GuiderSpotListPopupWindow.log");

            dataSource.clear();
            // An empty fence list leaves dataSource cleared, so onPostExecute shows the no-spot
            // message.
            if (iTourDatas != null && iTourDatas.size() > 0) {
                MyApp.saveLog("GuiderSpotListPopupWindow called iTourDatas iSize = " + iTourDatas.size(), "GuiderSpotListPopupWindow.log");

                mylat = geoCoordinate.getLatitude();
                mylng = geoCoordinate.getLongitude();

                for (int i = 0; i < iTourDatas.size(); i++) {
                    ITourData itData = iTourDatas.get(i);
                    // For type 3 entries, spots whose isPlay() is false are skipped. When not in
                    // walk mode, entries whose parent type is 2 are skipped too; all other types
                    // go straight to the distance test.
                    if (itData.getTourType() == 3) {
                        SpotPlace spTmp = (SpotPlace) itData;
                        if (spTmp != null && !spTmp.isPlay()) {
                            continue;
                        }

                        if (!GlobalParam.isWalkMode()) {
                            if (itData.getParentType() == 2) {
                                continue;
                            }
                        }
                    }
                    // The cutoff is the radius in km multiplied by 1000; for a radius of 2 a spot
                    // must be closer than 2000.
                    if (itData.getToSelfDistance(mylat, mylng) < DefinitionAdv.getRadiusKm() * 1000)
                        dataSource.add(iTourDatas.get(i));
                }

                // Sorting before trimming makes the loop below drop the farthest spots.
                Collections.sort(dataSource, new ITourDataSort());

                //只显示附近的20个景点
                for (int iSize = dataSource.size(); iSize > 20; iSize = dataSource.size()) {
                    // Removes from the tail until 20 remain; for example, 27 sorted spots lose the
                    // 7 farthest.
                    dataSource.remove(iSize - 1);
                }
                MyApp.saveLog("GuiderSpotListPopupWindow dataSource.size() " + dataSource.size(), "GuiderSpotListPopupWindow.log");
            } else {
                MyApp.saveLog("GuiderSpotListPopupWindow called iTourDatas  finally size=0 ", "GuiderSpotListPopupWindow.log");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close view dismisses the popup; clicks from the content area fall into default.
        switch (v.getId()) {
            case R.id.view_close:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Binds the shared list to row views. Rows read the current location and TTS state at bind
     * time, so listRefresh updates labels without reloading data.
     */
    public class NearbySpotAdapter extends RecyclerView.Adapter<NearbySpotAdapter.MyViewHolder> {

        private List<ITourData> list;

        private Bitmap defaultpicture;

        public NearbySpotAdapter(List<ITourData> datas) {
            this.list = datas;

            // Decoded once and used as the placeholder for every row while its thumbnail loads.
            this.defaultpicture = BitmapFactory.decodeResource(activity.getResources(), R.drawable.defaultpicture);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            // Reset first so a recycled row never shows the previous spot's picture while the new
            // one loads.
            holder.iv_ico.setImageBitmap(defaultpicture);

            ITourData iTourData = list.get(position);
            holder.setData(iTourData, position);
            holder.tv_spot_tile.setText(iTourData.getTourName());

            // 加载图片添加缓存
            String image = iTourData.getThumbName();
            final ImageView imageView = holder.iv_ico;
            // The tag records which thumbnail this view is waiting for. The callback applies the
            // bitmap only if the tag still matches, because the holder may have been rebound to
            // another spot by then.
            imageView.setTag(image);

            MyApp.getInstance().loadMidImageUnlimted(image, imageView, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(Bitmap bmp, Object name, ImageView iv, boolean isFromMemory) {
                    // 解决 Item 复用时候的图片加载问题
                    if (iv.getTag() != null && iv.getTag().equals(image)) {
                        // The callback's thread is not assumed, so the bitmap is set on the UI
                        // thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bmp);
                            }
                        });
                    }
                }

                @Override
                public void onFailed() {
                }
            });

            boolean bGPSREADY = false;
            GeoCoordinate geoCoordinate = GlobalParam.getInstance().getLocationRough();
            // Same no-fix rule as initData_scene_version: both coordinates must be more than 0.01
            // away from zero.
            if ((Math.abs(geoCoordinate.getLatitude()) > 0.01) && (Math.abs(geoCoordinate.getLongitude()) > 0.01)) {
                bGPSREADY = true;
            }

            String strTmp = "";
            if (bGPSREADY) {
                double nowLatitude = geoCoordinate.getLatitude();
                double nowLongitude = geoCoordinate.getLongitude();
                double poiLatitude = iTourData.getTourLat();
                double poiLongitude = iTourData.getTourLng();
                float results[] = new float[1];
                // Location.distanceBetween puts the distance in metres into results[0]; it is
                // truncated to an int before formatting.
                Location.distanceBetween(nowLatitude, nowLongitude, poiLatitude, poiLongitude, results);
                int fDis = (int) results[0];

                if (fDis > -1) {
                    strTmp = activity.getString(R.string.destance) + ":" + OtherUtil.FormatDistanceNew(fDis, "1");
                }
                holder.spot_distance.setText(strTmp);
            } else {
                strTmp = activity.getString(R.string.destance) + ":" + activity.getString(R.string.unknown);
                holder.spot_distance.setText(strTmp);
            }

            int strParentId = iTourData.getParentId();
            // A non-null tag for this parent id and name marks the spot as already played. The
            // label switches to "playing" only when media is playing and the TTS service's current
            // tour id equals this spot's id.
            Object objTag = GlobalParam.getInstance().getPointTag(strParentId, iTourData.getTourName());
            if (objTag == null) {
                // INVISIBLE rather than GONE keeps the row layout the same whether or not the
                // label shows.
                holder.spot_played.setVisibility(View.INVISIBLE);
            } else {
                String strText = activity.getResources().getString(R.string.txt_spot_played);
                if (MyApp.isMediaPlaying()) {
                    TtsService tts = MyApp.getInstance().getTtsService();
                    ITourData td = tts.getTourData();
                    if (td != null) {
                        if (td.getTourId() == iTourData.getTourId())
                            strText = activity.getResources().getString(R.string.txt_spot_playing);
                    }
                }
                holder.spot_played.setText(strText);
                holder.spot_played.setVisibility(View.VISIBLE);
            }

            holder.rating_bar.setRating(100);
            // The star count carries the score: (score + 0.01) / 20, truncated. A score of 80
            // gives 4 stars, and 99 also gives 4.
            int iNum = (int) ((iTourData.getTourScore() + 0.01) / 20);
            holder.rating_bar.setNumStars(iNum);
            MyApp.saveLog("iTourData=" + iTourData.getTourName() + " " + iTourData.getTourScore(), "ratebartest.log");
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_spot_map_item2_bc_image, parent, false);
            return new MyViewHolder(view);
        }

        /**
         * Holds one row's views and its bound spot. The speech callbacks flip the row icon only
         * when itemBind is the TTS service's current object.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, AudioPlayBase.NewTtsStateChangedListener {
            /**
             * Replaced by setData on every bind; index keeps the position passed at bind time.
             */
            public ITourData itemBind = null;
            public int index = -1;
            public LinearLayout ll_main;
            public RoundedImageView iv_ico;
            public TextView tv_spot_tile;
            public TextView spot_distance;
            public TextView spot_played;
            public RatingBar rating_bar;
            public ImageView main_image_compass;

            public MyViewHolder(View itemView) {
                super(itemView);

                ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
                iv_ico = (RoundedImageView) itemView.findViewById(R.id.iv_ico);
                tv_spot_tile = (TextView) itemView.findViewById(R.id.tv_spot_tile);
                spot_distance = (TextView) itemView.findViewById(R.id.spot_distance);
                spot_played = (TextView) itemView.findViewById(R.id.spot_played);
                rating_bar = (RatingBar) itemView.findViewById(R.id.rating_bar);
                main_image_compass = (ImageView) itemView.findViewById(R.id.main_image_compass);

                ll_main.setOnClickListener(this);
            }

            /**
             * If the bound spot is playing, taps pause it and show the play icon. Otherwise, if
             * the spot matches the TTS's current data or the last played object, speech is paused
             * and then resumed, and the listener gets the spot only if resume fails. Any other
             * spot dismisses the popup and goes to the listener.
             */
            @Override
            public void onClick(View v) {
                if (v.equals(ll_main)) {
                    int position = getLayoutPosition();
                    // The spot is read from the row's current layout position, while the play
                    // checks use itemBind from the last bind.
                    ITourData iTourData = list.get(position);
                    MyApp.saveLog("GuiderSpotList SPOT_LIST_REQUEST called iTourData.getId()=" + iTourData.getId(), "GuiderSpotList.log");
                    MyApp.saveLog("GuiderSpotList SPOT_LIST_REQUEST called iTourData.getTourType()=" + iTourData.getTourType(), "GuiderSpotList.log");
                    boolean playStatus = TtsService.getObjectIsPlayStatus(itemBind);

                    if (!playStatus) {
                        TtsService tts = TtsService.getInstance();
                        ITourData playTd = tts.getTourData();

                        // With no bound spot, a tap on a non-playing row does nothing.
                        if (itemBind != null) {
                            //关闭之前判定是否点击了同一个元素
                            Object lastPlayObj = AudioPlayBase.getLastPlayObject();
                            if (playTd != null) {
                                if (itemBind.equals(playTd)) {
                                    TtsService.getInstance().pauseSpeak();
                                    setPauseStatus();
                                    if (!tts.resumeSpeak()) {
                                        listener.onClickSPOT_LIST_REQUEST(iTourData);
                                    }
                                } else {
                                    dismiss();
                                    if (listener != null) {
                                        listener.onClickSPOT_LIST_REQUEST(iTourData);
                                    }
                                }
                            } else if (lastPlayObj != null) {
                                if (itemBind.equals(lastPlayObj)) {
                                    TtsService.getInstance().pauseSpeak();
                                    setPauseStatus();
                                    if (!tts.resumeSpeak()) {
                                        listener.onClickSPOT_LIST_REQUEST(iTourData);
                                    }
                                } else {
                                    dismiss();
                                    if (listener != null) {
                                        listener.onClickSPOT_LIST_REQUEST(iTourData);
                                    }
                                }
                            } else {
                                dismiss();
                                if (listener != null) {
                                    listener.onClickSPOT_LIST_REQUEST(iTourData);
                                }
                            }
                        }
                    } else {
                        TtsService.getInstance().pauseSpeak();
                        setPlayStatus();
                    }
                }
            }

            /**
             * Toggles speech for the bound spot without involving the listener or closing the
             * popup; a spot that is already playing is simply paused.
             */
            public void onPlayClick() {

                if (itemBind != null) {
                    boolean playStatus = TtsService.getObjectIsPlayStatus(itemBind);
                    boolean isPlayObj = TtsService.getObjectIsPlay(itemBind);
                    // For a trial app, a spot that is neither current nor playing and has a
                    // real-voice audio file, as judged by isPlayTrueVoice, is not played at all.
                    if (!isPlayObj && !playStatus) {
                        boolean isTrialApp = OtherAppUtil.isTrialApp();
                        if (isTrialApp) {
                            String audioPath = "";
                            if (itemBind != null) {
                                if (itemBind.isAudioFlag()) {
                                    audioPath = itemBind.getAudioPath();
                                }
                            }

                            // audioPath stays "" when the spot has no audio flag, so the length
                            // check fails and the trial gate is skipped.
                            if ((audioPath.length() > 1) && OtherAppUtil.isPlayTrueVoice(audioPath)) {
                                return;
                            }
                        }
                    }
                    TtsService tts = TtsService.getInstance();
                    ITourData playTd = tts.getTourData();

                    if (!playStatus) {
                        // Other playing media is paused before this spot starts or resumes.
                        if (MyApp.isNowMediaPlaying()) {
                            tts.pauseSpeak();
                        }

                        if (itemBind != null) {
                            //关闭之前判定是否点击了同一个元素
                            Object lastPlayObj = AudioPlayBase.getLastPlayObject();
                            // The current or last played spot resumes where it stopped, and starts
                            // from 0 only if resume fails; any other spot starts from 0.
                            if (playTd != null) {
                                if (itemBind.equals(playTd)) {
                                    if (!tts.resumeSpeak()) {
                                        tts.chooseStartPlay(itemBind, 0.0f, 0);
                                    }
                                } else {
                                    tts.chooseStartPlay(itemBind, 0.0f, 0);
                                }
                            } else if (lastPlayObj != null) {

                                if (itemBind.equals(lastPlayObj)) {
                                    if (!tts.resumeSpeak()) {
                                        tts.chooseStartPlay(itemBind, 0.0f, 0);
                                    }
                                } else {
                                    tts.chooseStartPlay(itemBind, 0.0f, 0);
                                }
                            } else {
                                tts.chooseStartPlay(itemBind, 0.0f, 0);
                            }
                        }
                    } else {
                        tts.pauseSpeak();
                    }
                }
            }

            /**
             * Sets the initial icon from the play state, so a recycled row shows pause only if its
             * new spot is the one playing.
             */
            public void setData(ITourData obj, int index) {
                this.index = index;
                this.itemBind = obj;
                if (TtsService.getObjectIsPlayStatus(itemBind)) {
                    setPauseStatus();
                } else {
                    setPlayStatus();
                }
            }

            @Override
            public void onSpeakProgress(AudioProcessInfo info) {
                // Unlike the other callbacks, each progress tick sets the icon both ways, so rows
                // for other spots also reset to the play icon.
                if (itemBind != null && TtsService.getObjectIsPlay(itemBind)) {
                    setPauseStatus();
                } else {
                    setPlayStatus();
                }
            }

            @Override
            public void onSpeakStop() {
                if (itemBind != null && TtsService.getObjectIsPlay(itemBind)) {
                    setPlayStatus();
                }
            }

            @Override
            public void onSpeakStart(int playMode) {
                if (itemBind != null && TtsService.getObjectIsPlay(itemBind)) {
                    setPauseStatus();
                }
            }

            @Override
            public void onSpeakPause() {
                if (itemBind != null && TtsService.getObjectIsPlay(itemBind)) {
                    setPlayStatus();
                }
            }

            @Override
            public void onSpeakResumed() {
                if (itemBind != null && TtsService.getObjectIsPlay(itemBind)) {
                    setPauseStatus();
                }
            }

            @Override
            public void onSpeakError() {
                if (itemBind != null && TtsService.getObjectIsPlay(itemBind)) {
                    setPlayStatus();
                }
            }

            /**
             * Posts to the view so these two setters can be called from speech callbacks on any
             * thread; the drawable change runs on the UI thread.
             */
            public void setPlayStatus() {
                main_image_compass.post(new Runnable() {
                    @Override
                    public void run() {
                        main_image_compass.setImageResource(R.drawable.re_play_normal_bc_image);
                    }
                });
            }

            public void setPauseStatus() {
                main_image_compass.post(new Runnable() {
                    @Override
                    public void run() {
                        main_image_compass.setImageResource(R.drawable.re_pause_normal_bc_image);
                    }
                });
            }
        }
    }

    /**
     * Written by the loaders on the background thread just before sorting and read only by
     * ITourDataSort.
     */
    double mylat = 0;
    double mylng = 0;

    /**
     * Orders spots nearest first by getToSelfDistance from mylat/mylng. If both distances are 0,
     * the pair counts as equal. For example, 300 vs 1200 gives 1200 - 300 > 0, so the result is -1
     * and the 300 spot comes first.
     */
    class ITourDataSort implements Comparator<ITourData> {

        @Override
        public int compare(ITourData o1, ITourData o2) {
            int i = 0;

            if ((o1.getToSelfDistance(mylat, mylng) != 0) || (o2.getToSelfDistance(mylat, mylng) != 0)) {
                float[] results1 = new float[1];
                results1[0] = o1.getToSelfDistance(mylat, mylng);

                float[] results2 = new float[1];
                results2[0] = o2.getToSelfDistance(mylat, mylng);

                if (results2[0] - results1[0] > 0) {
                    i = -1;
                } else if (results2[0] - results1[0] < 0) {
                    i = 1;
                } else {
                    i = 0;
                }
            }

            return i;
        }
    }

    LoadAsyncTask loadAsyncTask = null;

    /**
     * Rebinds the visible rows from the current list without reloading, which refreshes distance,
     * played labels and icons.
     */
    public void listRefresh() {
        if (spotAdapter != null) {
            spotAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Static, so it counts completed loads across all instances of the popup; it is only written
     * to the log.
     */
    static int cout = 0;

    class LoadAsyncTask extends AsyncTask<Void, Void, Void> {
        private volatile boolean running = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread and gives the loader its own copy of the displayed list to
            // clear and refill. If the loader skips or returns early, this copy is what gets shown
            // again.
            dataSource = new ArrayList<>(spotAdapter.list);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.e("LoadAsyncTask", "doInBackground");
            if (!isCancelled()) {
                // The loader runs on the background thread and writes only dataSource, mylat and
                // mylng; views are touched only in onPostExecute.
                initData();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!isCancelled()) {
                cout++;
                Log.e("LoadAsyncTask", "onPostExecute " + " cout=" + cout);
                // Scrolling is blocked while the adapter list is cleared and refilled, then
                // unblocked after the progress bar hides.
                isRefreshing = true;
                spotAdapter.list.clear();
                spotAdapter.list.addAll(dataSource);
                spotAdapter.notifyDataSetChanged();

                // An empty result shows the radius message. A non-empty one hides it and makes
                // sure the list is visible.
                if (dataSource.size() == 0) {
                    no_spot.setVisibility(View.VISIBLE);
                } else {
                    no_spot.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                progressBar.setVisibility(View.GONE);
                isRefreshing = false;

                // Stamped only after a completed load, so the 20 s gate counts from when results
                // were last shown.
                lastLoadTimer = System.currentTimeMillis();
            }
        }
    }

    /**
     * Only writes a log line when run.
     */
    protected final Runnable mResetBlock = new Runnable() {
        public void run() {
            MyApp.saveLog("----------> bLock reset to false ","blockedme.log");
        }
    };
}

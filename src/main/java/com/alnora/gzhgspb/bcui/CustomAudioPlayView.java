/*
 * Shows a bottom-anchored mini player for one selected spot, an optional horizontal strip of that
 * spot's extra audio items, and a small animated floating button that stands in for both panels
 * when collapsed. The view registers with both RingPlayer and TtsService as a state listener.
 * Their callbacks refresh the play/pause icon, elapsed time, progress bar and rotating title
 * image, but only for the object held in bind. setSelectTag and setMiniGuide decide which spot or
 * complex item the panel represents. onPlayClick and the list items start, resume or pause
 * playback, and download the audio first when the local file is missing. Pause and stop schedule
 * an 8-second auto-hide, which any later timer refresh cancels through the lastDelayedTimer stamp.
 * Whether each panel is shown is tracked through the ShowPopStatus/HidePopStatus view tags and the
 * isWindowStatus flag.
 */
package com.alnora.gzhgspb.bcui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.ComplexObject;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.TourDataBase;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.utils.AudioUtil;
import com.alnora.gzhgspb.happytour.utils.DensityUtil;
import com.alnora.gzhgspb.happytour.utils.OtherAppUtil;
import com.alnora.gzhgspb.happytour.utils.RingPlayer;
import com.alnora.gzhgspb.image.ImageDownLoader;
import com.alnora.gzhgspb.runnable.ImageDownloadRunnable;
import com.alnora.gzhgspb.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.gzhgspb.total.model.DownloadDataPackageObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;
import com.alnora.gzhgspb.tts.AudioPlayBase;
import com.alnora.gzhgspb.tts.AudioPlayUtil;
import com.alnora.gzhgspb.tts.AudioProcessInfo;
import com.alnora.gzhgspb.tts.DownloadAsyncTask;
import com.alnora.gzhgspb.tts.TtsService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with both players in initView. clear() is the only place in this class that
 * removes those registrations, so the owner must call it when the view is discarded.
 */
public class CustomAudioPlayView extends RelativeLayout implements AudioPlayBase.NewTtsStateChangedListener {

    private static final String Tag = "CustomAudioPlayView";
    /**
     * Passed to onTabClickListener when the close icon is tapped, before the view decides whether
     * to collapse or hide.
     */
    public static final int CustomAudioPlayViewTag_Close = 4096;
    public static final int CustomAudioPlayViewTag_Play = 4097;
    private Context parentContext;
    private ImageView iv_close, iv_play_audio_float;
    private RelativeLayout rl_showtop_spotdisplay, rl_show_audiotrue_layout;

    private RecyclerView recyclerView_spot_ext;
    private ProgressBar audio_progressBar;
    private TextView play_audiotime_new, play_spotname;
    private ImageView float_image, imgTitle;

    /**
     * Posts the delayed auto-hide check. It is bound to the thread that constructs the view.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler();
    /**
     * Time stamp of the latest timer refresh. A scheduled hide only runs if this value is still
     * the one it captured, so any later refresh cancels it.
     */
    protected long lastDelayedTimer = 0;

    /**
     * True while the panels are collapsed into the floating button. showMenu() and hideMenu() then
     * animate only float_image instead of the two panels.
     */
    private boolean showAudioFloat = false;
    /**
     * Backing list shared by reference with adapterExt. It is cleared and refilled in place so the
     * existing adapter sees new contents.
     */
    private List<ComplexObject> listDataSource = new ArrayList<>();//extend list

    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapterExt;
    /**
     * Static, so the value is shared by every instance of this view. setSelectTag sets it to 1 for
     * spots with complex items and 0 otherwise, and it becomes the row count of the horizontal
     * grid.
     */
    private static int spanCount = 0;
    private GridLayoutManager gridLayoutManager = null;

    /**
     * Id given to the programmatically created floating image so the shared click listener can
     * recognise it in its switch.
     */
    private final int float_image_id = 0x10089;
    /**
     * Currently selected spot. setSelectTag compares tour ids against it to skip repeats, and
     * image download callbacks compare against it to drop results for a spot that is no longer
     * shown.
     */
    private TourDataBase iTourData = null;

    /**
     * Object the mini player represents, either a TourDataBase or a ComplexObject. Player
     * callbacks update the panel only when TtsService reports this object as the one playing.
     */
    private Object bind = null;

    /**
     * True when the selected spot has complex items. It gates showing the extra item strip.
     */
    public boolean isComplex = false;
    /**
     * Logical shown/hidden state of the panels, set by the no-argument showMenu() and hideMenu().
     */
    private boolean isWindowStatus = false;

    /**
     * Values stored as view tags on the animated panels, read by checkViewTag.
     */
    public static final int ShowPopStatus = 256, HidePopStatus = 258;
    private MyApp.OnTabClickListener onTabClickListener = null;

    private CustomAudioPlayViewListener mCustomAudioPlayViewListener = null;
    /**
     * When false, tapping close while media plays hides everything instead of collapsing to the
     * floating button.
     */
    private boolean isShowFloatPlayButton = true;

    /**
     * setMiniGuide derives these two fields from bind and clears both first, so at most one of
     * them is non-null.
     */
    private TourDataBase clickObject = null;
    private ComplexObject clickComplexObject = null;

    ImageDownLoader mImageDownLoader = ImageDownLoader.getInstance();


    /**
     * Hides the panels only if nothing refreshed the stamp since this check was scheduled. For
     * example, a pause at t=1000 schedules a check carrying 1000; a resume at t=5000 calls
     * updateTimer, so at t=9000 the comparison 1000 == 5000 fails and the panel stays open.
     */
    public void delayedRef(long timer) {
        Log.e("updateTimer", "delayedRef timer=" + timer + "   lasttime=" + lastDelayedTimer);
        if (lastDelayedTimer == timer) {
            // Refreshing the stamp first means a second pending check carrying the same value
            // cannot trigger another hide.
            updateTimer("delayedRef");
            // Posted to this view's queue, so the hide runs on the UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    hideMenu();
                }
            });
        }
    }

    /**
     * Captures the stamp it just wrote and checks it again after 8000 ms in delayedRef.
     */
    public void delayedClosePlay() {
        lastDelayedTimer = System.currentTimeMillis();
        final long timer = lastDelayedTimer;
        handler.postDelayed(new Runnable() {
            public void run() {
                delayedRef(timer);
            }
        }, 8000);
    }

    /**
     * Each call invalidates any hide already scheduled by delayedClosePlay, because delayedRef
     * compares against this stamp.
     */
    public synchronized void updateTimer(String log) {
        lastDelayedTimer = System.currentTimeMillis();
        Log.e("updateTimer", log + " timer=" + lastDelayedTimer);
    }

    /**
     * Consulted in onSpeakProgress to decide whether playback progress may reopen the panels
     * automatically.
     */
    public interface CustomAudioPlayViewListener {
        public boolean canShowView();
    }

    public void setCustomAudioPlayViewListener(CustomAudioPlayViewListener l) {
        this.mCustomAudioPlayViewListener = l;
    }

    /**
     * Sets isShowFloatPlayButton, which the close handler reads.
     */
    public void setShowFloatPlayStatus(boolean status) {
        isShowFloatPlayButton = status;
    }

    /**
     * Undoes only the registrations made in initView. The list holders register themselves
     * separately in their constructor.
     */
    public void clear() {
        RingPlayer.getShareRingPlayer().removeListener(this);
        MyApp.getInstance().getTtsService().removeListener(this);
    }

    /**
     * Feeds the horizontal strip of complex items. Each holder listens to both players itself so
     * it can highlight its own item while that item plays.
     */
    public class NewModuleSpotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Holds the same list object as listDataSource, not a copy.
         */
        public List<ComplexObject> dataSource;

        private final int TYPE_B = 2;


        public NewModuleSpotAdapter(List<ComplexObject> list) {
            dataSource = list;
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty.
            return dataSource == null ? 0 : dataSource.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A single view type, so every row uses the same layout and holder class.
            return 2;
        }

        @Override
        @SuppressLint("NewApi")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Log.e(Tag, "onBindViewHolder position=" + position);
            // Only the holder base type is bound. Items that are DownloadDataPackageObject
            // instances are skipped and keep whatever the recycled holder last showed.
            if (holder instanceof NewModuleSpotAdapter.NewModuleSpotViewHolder) {
                NewModuleSpotAdapter.NewModuleSpotViewHolder viewHolder = (NewModuleSpotAdapter.NewModuleSpotViewHolder) holder;
                Object object = dataSource.get(position);

                if (!(object instanceof DownloadDataPackageObject) && object instanceof ComplexObject) {
                    ComplexObject complexObject = (ComplexObject) object;
                    viewHolder.setData(complexObject, position);

                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching, as the RecyclerView attaches it itself. Every holder
            // created here is a NewModuleSpotViewHolderB.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_ext_spot_new, parent, false);

            RecyclerView.ViewHolder holder = new NewModuleSpotViewHolderB(view);
            return holder;
        }

        /**
         * Each instance adds itself as a listener of RingPlayer and TtsService. resetLayoue
         * removes them in bulk through clearAllListenerNewModuleSpotViewHolderB before the list is
         * rebuilt.
         */
        public class NewModuleSpotViewHolder extends RecyclerView.ViewHolder implements AudioPlayBase.NewTtsStateChangedListener {

            public CardView cardView;

            public ImageView imageView, lockImageView;
            public TextView tv_name2;
            public ComplexObject itemBind = null;
            public int index = -1;
            public Drawable selectedDrawable;
            public LinearLayout ll_external;

            public NewModuleSpotViewHolder(View itemView) {
                super(itemView);
                // This registration is not undone in the holder itself.
                RingPlayer.getShareRingPlayer().addListener(this);
                MyApp.getInstance().getTtsService().addListener(this);
                // Loaded once per holder and used as the row background that marks the playing
                // item.
                selectedDrawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.drawable_view_adapter_ext_spot_selected);
                ll_external = (LinearLayout) itemView.findViewById(R.id.ll_external);
                cardView = (CardView) itemView.findViewById(R.id.cardView);
                cardView.setCardBackgroundColor(Color.WHITE);
                // The 2 dp corner radius is converted to pixels for the current screen density.
                cardView.setRadius(DensityUtil.dip2px(itemView.getContext(), 2));
                cardView.setCardElevation(0);
                imageView = (ImageView) itemView.findViewById(R.id.imageView);

                tv_name2 = (TextView) itemView.findViewById(R.id.tv_name2);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time instead of using the stored index, so
                        // it matches the current layout.
                        int pos = getLayoutPosition();
                        TrueVoiceClick(pos, dataSource.get(pos));
                    }
                });
            }

            /**
             * Uses the spot's own audio path when the item wraps a tour object, and the complex
             * item's path otherwise. If OtherAppUtil.isPlayTrueVoice holds for that path, it shows
             * the end-of-play dialog and does nothing else. Otherwise it pauses when this item is
             * already in play status. If not, it switches the mini player to the item and plays
             * the local file, or downloads it first.
             */
            public void TrueVoiceClick(int pos, Object obj) {

                if (obj != null && obj instanceof ComplexObject) {
                    ComplexObject compObj = (ComplexObject) obj;

                    String audioPath = compObj.getComplexAudioPath();
                    ITourData td = compObj.isTourObject();
                    if(td!=null){
                        audioPath = td.getAudioPath();
                    }
                    if (OtherAppUtil.isPlayTrueVoice(audioPath)) {
                        AudioPlayUtil.createAudioPlayEndDialog_without_tts_continue(parentContext);
                        return;
                    }

                    // The play-status test uses itemBind, the object given to setData, rather than
                    // the clicked object.
                    boolean playStatus = TtsService.getObjectIsPlayStatus(itemBind);

                    if (!playStatus) {
                        // Clears the highlight at once. The onSpeakStart callback puts it back
                        // once the new playback actually starts.
                        setPlayStatus();
                        Log.e("CustomAudioPlayView", "TrueVoiceClick " + compObj.title);

                        setMiniGuide(obj);

                        if (MyApp.isNowMediaPlaying()) {
                            TtsService.getInstance().pauseSpeak();
                        }

                        // Clears the TTS tour data so this playback goes through RingPlayer
                        // instead of a spot.
                        TtsService.getInstance().setTourData(null);
                        // Must be recorded before a download starts, because audioDownloadPlay
                        // only plays a finished file whose path matches this last complex object.
                        AudioPlayBase.setLastComplexObject(compObj);

                        File audioPathFile = new File(audioPath);

                        if (audioPathFile.exists()) {
                            RingPlayer.getShareRingPlayer().startPlayback(audioPath, "", 0.f, 0);

                            AudioPlayUtil audioPlayUtil = new AudioPlayUtil();
                            audioPlayUtil.checkAndReportAudioEvent(audioPath);

                            setMiniGuide(compObj);
                        } else {
                            int iNetwork = MyApp.checkNetworkStatus();
                            // A status of 0 is the no-network case, as the toast text indicates.
                            if (iNetwork == 0) {
                                Toast.makeText(parentContext, getResources().getString(R.string.no_network_play), Toast.LENGTH_SHORT).show();
                            } else {
                                // The URL is chosen the same way as the path above, so the
                                // download lands at audioPath.
                                if(td!=null){
                                    audioDownloadPlay(td.getAudioUrl(), audioPath);
                                }else {
                                    audioDownloadPlay(compObj.getComplexAudioUrl(), audioPath);
                                }
                            }
                        }
                    } else {
                        TtsService.getInstance().pauseSpeak();
                    }
                }
            }

            /**
             * Binds an item and applies the highlight from TtsService's play status. The label is
             * the 1-based position plus the title; for example index 0 with title "Gate" shows "1
             * Gate".
             */
            public void setData(ComplexObject obj, int index) {
                this.index = index;
                this.itemBind = obj;

                if (TtsService.getObjectIsPlayStatus(itemBind)) {
                    setPauseStatus();
                } else {
                    setPlayStatus();
                }

                tv_name2.setVisibility(View.VISIBLE);

                tv_name2.setText((index + 1) + "  " + obj.title);
                // Cleared first so a recycled holder does not briefly show the previous item's
                // picture.
                imageView.setImageBitmap(null);
                String thumbPath = obj.getComplexThumbPath();

                File fThumbPath = new File(thumbPath);
                if (fThumbPath.exists()) {
                    Bitmap bitmap = ImageDownLoader.getInstance().showCacheBitmap(thumbPath);
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                } else {

                    // A default picture is shown while the real thumbnail downloads.
                    imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());

                    // Only a thumb value of exactly 32 characters is treated as downloadable;
                    // anything else keeps the default picture.
                    if (obj.thumb != null && obj.thumb.length() == 32) {

                        // The tag records which thumb this holder is waiting for, so a late
                        // callback can tell whether the holder was rebound meanwhile.
                        imageView.setTag(obj.thumb);
                        MyApp.getInstance().loadMidImageUnlimted(obj.thumb, imageView, new OnImageDownloadedReturn() {
                            @Override
                            public void onSuccess(final Bitmap bmp, Object name, final ImageView iv, boolean isFromMemory) {
                                // If the holder now shows another item, its tag differs and the
                                // downloaded bitmap is dropped.
                                if (obj.thumb.equals(imageView.getTag())) {
                                    // Posted to the image view's queue, so the bitmap is set on
                                    // the UI thread.
                                    imageView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageView.setImageBitmap(bmp);
                                            // Fades from half to full opacity over 200 ms and
                                            // keeps the final state.
                                            AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1f);
                                            alphaAnimation.setFillAfter(true);
                                            alphaAnimation.setDuration(200);
                                            imageView.startAnimation(alphaAnimation);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailed() {
                            }
                        });
                    }
                }
            }

            @Override
            public void onSpeakProgress(AudioProcessInfo info) {
                // The highlight is recomputed on every progress tick, so a row whose item is no
                // longer the play object loses it.
                if (itemBind != null && TtsService.getObjectIsPlay(itemBind)) {
                    Log.e("onSpeakProgress", "item onSpeakProgress  setPauseStatus " + tv_name2.getText());
                    setPauseStatus();
                } else {
                    Log.e("onSpeakProgress", "item onSpeakProgress setPlayStatus " + tv_name2.getText());
                    setPlayStatus();
                }

            }

            @Override
            public void onSpeakStop() {
                // The highlight is cleared only when this item is no longer the play object.
                if (itemBind != null && !TtsService.getObjectIsPlay(itemBind)) {
                    setPlayStatus();
                }
            }

            @Override
            public void onSpeakStart(int playMode) {
                if (itemBind != null) {
                    if (TtsService.getObjectIsPlay(itemBind)) {
                        setPauseStatus();
                    } else {
                        setPlayStatus();
                    }
                }

            }

            @Override
            public void onSpeakPause() {
            }

            @Override
            public void onSpeakResumed() {
            }

            @Override
            public void onSpeakError() {
                // The highlight is cleared only when this row's item is still the play object at
                // the time of the error.
                if (itemBind != null && TtsService.getObjectIsPlay(itemBind)) {
                    setPlayStatus();
                }
            }

            /**
             * Removes the highlight. It posts to the row's queue so player callbacks can call it
             * from any thread. API 16 and later use setBackground, earlier versions use
             * setBackgroundDrawable.
             */
            public void setPlayStatus() {
                ll_external.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= 16) {
                            ll_external.setBackground(null);
                        } else {
                            ll_external.setBackgroundDrawable(null);
                        }
                    }
                });
            }

            /**
             * Applies selectedDrawable as the row background, posted and version-split the same
             * way as setPlayStatus.
             */
            public void setPauseStatus() {
                ll_external.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= 16) {
                            ll_external.setBackground(selectedDrawable);
                        } else {
                            ll_external.setBackgroundDrawable(selectedDrawable);
                        }
                    }
                });
            }
        }

        /**
         * Adds nothing to its parent. It is the concrete type built in onCreateViewHolder.
         */
        public class NewModuleSpotViewHolderB extends NewModuleSpotViewHolder {
            public NewModuleSpotViewHolderB(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Each constructor runs initView, so every instance inflates the layouts and registers with
     * both players.
     */
    public CustomAudioPlayView(Context context) {
        super(context);
        initView(context);
    }

    public CustomAudioPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomAudioPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setOnTabClickListener(MyApp.OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    /**
     * The cast depends on initView having set float_image's background to the animation drawable.
     */
    public void startFloatImageAnmi() {
        AnimationDrawable anim = (AnimationDrawable) float_image.getBackground();
        anim.start();
    }

    public void stopFloatImageAnmi() {
        AnimationDrawable anim = (AnimationDrawable) float_image.getBackground();
        anim.stop();
    }

    /**
     * Marks the window as shown. In floating mode it animates only the button. Otherwise it slides
     * up each panel whose tag is not already ShowPopStatus, and the extra item strip only when
     * isComplex.
     */
    public void showMenu() {
        Log.e("newCheck", "showMenu");
        setWindowStatus(true);
        if (showAudioFloat) {
            startFloatImageAnmi();
            showMenu(float_image);
        } else {
            if (!checkViewTag(rl_showtop_spotdisplay, ShowPopStatus)) {
                showMenu(rl_showtop_spotdisplay);
            }
            if (!checkViewTag(rl_show_audiotrue_layout, ShowPopStatus)) {
                if (isComplex) {
                    showMenu(rl_show_audiotrue_layout);
                }
            }

        }
    }

    /**
     * Slides the view up from a distance of |parentHeight - top| to its place over 300 ms. For
     * example, with a parent 1920 px tall and a view top of 1500, it starts 420 px lower.
     */
    protected void showMenu(final View view) {

        if (view == null) {
            return;
        }

        // The parent's height is taken from its top and bottom. The view must already have a
        // parent for the cast.
        int parentHeight = Math.abs(((View) view.getParent()).getTop() - ((View) view.getParent()).getBottom());
        final int duration = 300;

        TranslateAnimation open = new TranslateAnimation(0f, 0f, Math.abs(parentHeight - view.getTop()), 0f);
        open.setDuration(duration);
        open.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setTag(ShowPopStatus);
            }
        });

        view.setVisibility(View.VISIBLE);
        // The tag is set right away, not only when the animation ends, so checks made during the
        // animation already see the view as shown.
        view.setTag(ShowPopStatus);

        view.startAnimation(open);
    }


    /**
     * Uses Integer equality against the tag. The initial null tag never matches, so a fresh panel
     * counts as neither shown nor hidden.
     */
    private boolean checkViewTag(View view, int tag) {
        if (view.getTag() != null && view.getTag().equals(tag)) {
            return true;
        }
        return false;
    }


    /**
     * Marks the window as hidden. It hides the item strip when audioTrueLayoutIsShow() holds, and
     * the top panel when its tag says shown. In floating mode it hides only the button.
     */
    public void hideMenu() {
        Log.e("newCheck", "hideMenu");
        setWindowStatus(false);
        if (showAudioFloat) {
            stopFloatImageAnmi();
            hideMenu(float_image);
        } else {
            // Unlike the top panel, the strip is tested through its bottom margin, not its tag.
            if (audioTrueLayoutIsShow()) {
                hideMenu(rl_show_audiotrue_layout);
            }
            if (checkViewTag(rl_showtop_spotdisplay, ShowPopStatus)) {
                hideMenu(rl_showtop_spotdisplay);
            }
        }
    }

    /**
     * Mirror of showMenu(view). It slides the view down by the same distance, then sets it GONE
     * when the animation ends.
     */
    protected void hideMenu(final View view) {

        if (view == null) {
            return;
        }

        int parentHeight = Math.abs(((View) view.getParent()).getTop() - ((View) view.getParent()).getBottom());
        final int duration = 300;
        TranslateAnimation stop = new TranslateAnimation(0f, 0f, 0f, Math.abs(parentHeight - view.getTop()));

        stop.setDuration(duration);
        stop.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                view.setTag(HidePopStatus);
            }
        });

        view.startAnimation(stop);
        // Tagged immediately so checks made mid-animation already treat the view as hidden.
        view.setTag(HidePopStatus);
    }

    /**
     * Infers "shown" from the bottom margin being 5 dp, the value initView gives this layout,
     * rather than from its tag or visibility.
     */
    public boolean audioTrueLayoutIsShow() {
        RelativeLayout.LayoutParams param = (LayoutParams) rl_show_audiotrue_layout.getLayoutParams();
        int playH = DensityUtil.dip2px(parentContext, 5);
        return playH == param.bottomMargin ? true : false;
    }

    /**
     * Float button visibility follows showAudioFloat. For a complex spot, the top panel is lifted
     * above the item strip by 5 + 110 dp (230 px at density 2), and the strip is rebuilt.
     * Otherwise the top panel sits 5 dp from the bottom and the strip is hidden.
     */
    public void resetLayoue(boolean isComplex) {
        if (!showAudioFloat) {
            float_image.setVisibility(GONE);
        } else {
            float_image.setVisibility(VISIBLE);
        }

        final int playH = DensityUtil.dip2px(parentContext, 5);

        if (isComplex) {
            final int play2H = DensityUtil.dip2px(parentContext, 110);
            ((RelativeLayout.LayoutParams) rl_showtop_spotdisplay.getLayoutParams()).setMargins(0, 0, 0, playH + play2H);

            // The strip is only made visible when the panels are logically shown and not collapsed
            // into the floating button.
            if (getWindowStatus() && showAudioFloat == false) {
                rl_show_audiotrue_layout.setVisibility(VISIBLE);
            }
            // Old holders are unregistered from both players before the layout manager changes.
            // Holders created afterwards register themselves again in their constructor.
            TtsService.getInstance().clearAllListenerNewModuleSpotViewHolderB();
            RingPlayer.getShareRingPlayer().clearAllListenerNewModuleSpotViewHolderB();

            // A horizontal grid whose row count is spanCount, which setSelectTag has just set.
            GridLayoutManager layoutManager = new GridLayoutManager(recyclerView_spot_ext.getContext(), spanCount, LinearLayoutManager.HORIZONTAL, false);

            gridLayoutManager = layoutManager;

            recyclerView_spot_ext.setLayoutManager(layoutManager);
            // Clearing the pool discards recycled holders, so rows are rebuilt with fresh holders.
            recyclerView_spot_ext.getRecycledViewPool().clear();

            loadExtendDataToList();
        } else {
            ((RelativeLayout.LayoutParams) rl_showtop_spotdisplay.getLayoutParams()).setMargins(0, 0, 0, playH);
            rl_show_audiotrue_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the player panel and the item strip into this layout and pins both to the bottom,
     * with the panel raised 5 + 110 dp and the strip at 5 dp. It then adds a 45 dp floating image
     * at bottom center and registers the view with both players. All three start GONE.
     */
    private void initView(Context context) {
        parentContext = context;

        int playH = DensityUtil.dip2px(parentContext, 5);
        int play2H = DensityUtil.dip2px(parentContext, 110);
        View v = View.inflate(parentContext, R.layout.forguid_audio_play, this);
        if (v != null) {
            iv_close = (ImageView) findViewById(R.id.iv_close);
            iv_close.setOnClickListener(onClickListener);

            rl_showtop_spotdisplay = (RelativeLayout) findViewById(R.id.rl_showtop_spotdisplay);
            // A null tag makes the first showMenu() call animate the panel in.
            rl_showtop_spotdisplay.setTag(null);
            ((RelativeLayout.LayoutParams) rl_showtop_spotdisplay.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((RelativeLayout.LayoutParams) rl_showtop_spotdisplay.getLayoutParams()).setMargins(0, 0, 0, playH + play2H);
            rl_showtop_spotdisplay.setVisibility(View.GONE);

            iv_play_audio_float = (ImageView) findViewById(R.id.iv_play_audio_float);
            iv_play_audio_float.setOnClickListener(onClickListener);

            audio_progressBar = (ProgressBar) findViewById(R.id.audio_progressBar);
            play_audiotime_new = (TextView) findViewById(R.id.play_audiotime_new);
            play_spotname = (TextView) findViewById(R.id.play_spotname);
            imgTitle = (ImageView) findViewById(R.id.imgTitle);
        }

        v = View.inflate(parentContext, R.layout.activity_audio_ture_layout, this);
        if (v != null) {
            rl_show_audiotrue_layout = (RelativeLayout) findViewById(R.id.rl_show_audiotrue_layout);
            rl_show_audiotrue_layout.setTag(null);
            ((RelativeLayout.LayoutParams) rl_show_audiotrue_layout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((RelativeLayout.LayoutParams) rl_show_audiotrue_layout.getLayoutParams()).setMargins(0, 0, 0, playH);
            rl_show_audiotrue_layout.setVisibility(View.GONE);
            recyclerView_spot_ext = (RecyclerView) findViewById(R.id.recyclerView_spot_ext);

            ((SimpleItemAnimator) recyclerView_spot_ext.getItemAnimator()).setSupportsChangeAnimations(false);

            float_image = new ImageView(parentContext);
            float_image.setTag(null);
            // Setting this id lets the shared click listener route float_image clicks to its
            // float_image_id case.
            float_image.setId(float_image_id);

            float_image.setBackgroundResource(R.drawable.anim_guide_audioplay);
            float_image.setOnClickListener(onClickListener);
            float_image.setVisibility(View.GONE);


            int width = DensityUtil.dip2px(parentContext, 45);

            final int height = width;

            //LayoutParams 接受的是目标view的parent类型，如果parent是RelateiveLayout,就选择RelateiveLayout.LayoutParams
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.setMargins(0, 0, 0, playH);
            // The float image is added directly to this view, so its layout params must be
            // RelativeLayout ones, as the Chinese comment above notes.
            addView(float_image, params);

        }

        // These registrations last until clear() is called.
        RingPlayer.getShareRingPlayer().addListener(this);
        MyApp.getInstance().getTtsService().addListener(this);
    }

    public TourDataBase getiTourData() {
        return iTourData;
    }

    public void setiTourData(TourDataBase iTourData) {
        this.iTourData = iTourData;
    }

    /**
     * Does nothing for null, or when the tag has the same tour id as the current spot, so repeated
     * calls do not reset the panel. While media plays, it shows the last played complex item if
     * that item belongs to this spot. Otherwise it shows the spot's complex form when the spot has
     * complex items, and the spot itself when it has none. It then resets the time and progress,
     * sets isComplex and spanCount, and rebuilds the layout.
     */
    public void setSelectTag(TourDataBase tag) {
        if (tag != null) {

            if (iTourData == null || iTourData.getTourId() != tag.getTourId()) {
                iTourData = tag;

                // Default display object; the checks below may replace it while media is playing.
                Object o = tag;
                if (MyApp.isNowMediaPlaying()) {
                    Object lastPlay = AudioPlayBase.getLastPlayObject();
                    if (lastPlay instanceof TourDataBase) {
                        if (!lastPlay.equals(tag)) {
                            if (tag.getComplexNum() > 0) {//复合讲解
                                o = tag.convertToComplexObject();//需要展示
                            }
                        }
                    } else if (lastPlay instanceof ComplexObject) {
                        ComplexObject obj = (ComplexObject) lastPlay;
                        int idx = tag.getComplexObjectIndex(obj);//包含
                        // -1 means the playing item is not one of this spot's complex items.
                        if (idx != -1) {
                            o = lastPlay;
                        } else {
                            if (tag.getComplexNum() > 0) {//复合讲解
                                o = tag.convertToComplexObject();//需要展示
                            }
                        }
                    }
                }

                //重置UI
                play_audiotime_new.post(new Runnable() {
                    @Override
                    public void run() {
                        play_audiotime_new.setText(AudioUtil.getDurationFormat(0));
                    }
                });

                audio_progressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        audio_progressBar.setProgress(0);
                    }
                });

                // isComplex and spanCount must be set before resetLayoue, which reads both.
                isComplex = false;
                spanCount = 0;

                if (tag.getComplexNum() > 0) {
                    isComplex = true;
                    spanCount = 1;
                }
                resetLayoue(isComplex);

                setMiniGuide(o);

            }
        }
    }

    /**
     * @param toudId    景点标示
     * @param md5       图片md5
     * @param imagePath 本地图片路径
     */
    public void setImage(final int toudId, String md5, final String imagePath) {
        imgTitle.setImageBitmap(null);

        Bitmap bmp = null;
        File f = null;
        if (imagePath != null) {
            f = new File(imagePath);
        }
        if (f != null && f.exists()) {
            bmp = mImageDownLoader.showCacheBitmap(imagePath);
        }
        if (bmp == null) {
            if (md5 != null && md5.length() == 32) {
                ImageDownloadRunnable.startTask(toudId, md5, imagePath, new ImageDownloadRunnable.OnImageDownloadListener() {
                    @Override
                    public void onDownloadFinish(final int tourId, final String md5, final String savePath) {

                        // Appends a line for each finished download to aimage.log.
                        MyApp.saveLogAbsolute("tourId=" + tourId + " \tmd5=" + md5 + "\tsavePath=" + savePath, "aimage.log");

                        if (iTourData != null) {

                            // Drops the result when the user moved to another spot while the
                            // download ran.
                            if (iTourData.getTourId() == tourId) {
                                Bitmap bmp = null;
                                if (savePath != null) {
                                    File f = new File(savePath);
                                    if (f.exists()) {
                                        bmp = mImageDownLoader.showCacheBitmap(savePath);
                                    }
                                }

                                if (bmp != null) {
                                    final Bitmap useTmp = bmp;
                                    imgTitle.setVisibility(View.VISIBLE);
                                    imgTitle.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.e("ttdd", "imgTitle set image ");
                                            imgTitle.setImageBitmap(useTmp);
                                        }
                                    });
                                } else {
                                    Log.e("ttdd", "bmp2 is null ");
                                }
                            } else {
                                Log.e("ttdd", "tourId != getTourId");
                            }
                        } else {
                            Log.e("ttdd", "iTourData is null");
                        }
                    }
                });
            }

            // Set after the download starts, so the default picture shows until the callback
            // replaces it.
            imgTitle.setImageResource(R.drawable.defaultpicture);

        } else {
            imgTitle.setVisibility(View.VISIBLE);
            imgTitle.setImageBitmap(bmp);
        }

    }

    /**
     * Reacts only to downloads for the current spot. parentContext must be an Activity for the
     * cast. On the UI thread it reloads the title image, then refreshes the list row whose thumb
     * path matches savePath, ignoring case. If several rows match, the last one is refreshed.
     */
    public void imageDownEvent(final int tourId, final String savePath) {
        if (iTourData != null && iTourData.getTourId() == tourId) {

            ((Activity) parentContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setImage(tourId, iTourData.thumb_md5, iTourData.getThumbPath());
                    //计算，找到需要更新的item
                    if (adapterExt != null && savePath != null) {
                        int index = -1;
                        for (int i = 0; i < listDataSource.size(); i++) {
                            if (listDataSource.get(i).getComplexThumbPath().equalsIgnoreCase(savePath)) {
                                index = i;
                            }
                        }
                        if (index != -1) {
                            adapterExt.notifyItemChanged(index);
                        }
                    }
                }
            });

        }
    }

    /**
     * Null is ignored. It stores obj in bind and fills at most one of clickObject and
     * clickComplexObject; for any other type both stay null. Name and image updates run on the UI
     * thread through the Activity. Finally the icon shows pause when bind is in play status and
     * play otherwise.
     */
    public void setMiniGuide(Object obj) {
        if (obj != null) {
            bind = obj;

            // Both click targets are cleared first, so onPlayClick never acts on a previous
            // selection.
            clickComplexObject = null;
            clickObject = null;

            if (bind != null && bind instanceof TourDataBase) {
                clickObject = (TourDataBase) bind;
                if (clickObject != null) {
                    Log.e("CustomAudioPlayView", "TrueVoiceClick " + clickObject.getTourName());
                    ((Activity) parentContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            play_spotname.setText(clickObject.getTourName());
                            setImage(clickObject.getTourId(), clickObject.thumb_md5, clickObject.getThumbPath());
                        }
                    });
                }
            } else if (bind instanceof ComplexObject) {
                clickComplexObject = (ComplexObject) bind;
                if (clickComplexObject != null) {
                    Log.e("CustomAudioPlayView", "setMiniGuide " + clickComplexObject.title);
                    ((Activity) parentContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            play_spotname.setText(clickComplexObject.title);
                            setImage(clickComplexObject.getTourId(), clickComplexObject.thumb, clickComplexObject.getComplexThumbPath());
                        }
                    });

                }
            }

            // The icon follows TtsService's play status for the new bind.
            boolean playStatus = TtsService.getObjectIsPlayStatus(bind);
            if (playStatus) {
                miniGuideSetPauseStatus();
            } else {
                miniGuideSetPlayStatus();
            }
        }
    }

    /**
     * Scrolls item n to offset 0, then sets stackFromEnd. Nothing happens before resetLayoue has
     * created a layout manager.
     */
    public void MoveToPosition(int n) {
        if (gridLayoutManager != null) {
            gridLayoutManager.scrollToPositionWithOffset(n, 0);
            gridLayoutManager.setStackFromEnd(true);
        }
    }


    /**
     * Undoes the rotation built up by rotateImage.
     */
    public void stopRotation() {
        imgTitle.post(new Runnable() {
            @Override
            public void run() {
                imgTitle.setRotation(0);
            }
        });
    }

    /**
     * Shows the play icon, used when bind is not playing. The null check and post let player
     * callbacks call it at any time.
     */
    public void miniGuideSetPlayStatus() {
        if (iv_play_audio_float != null) {
            iv_play_audio_float.post(new Runnable() {
                @Override
                public void run() {
                    iv_play_audio_float.setImageResource(R.drawable.play_over);
                }
            });
        }
    }

    /**
     * Shows the pause icon while bind is playing.
     */
    public void miniGuideSetPauseStatus() {
        if (iv_play_audio_float != null) {
            iv_play_audio_float.post(new Runnable() {
                @Override
                public void run() {
                    iv_play_audio_float.setImageResource(R.drawable.pause_over);

                }
            });
        }
    }

    /**
     * Acts only while bind is the play object. It updates the elapsed time and progress bar, then
     * turns the title image 2 degrees. It reopens the panels when the listener allows it, media is
     * playing and the window is logically hidden.
     */
    @Override
    public void onSpeakProgress(final AudioProcessInfo info) {
        Log.e(Tag, "onSpeakProgress   process=" + info.process + "   currentTime=" + info.currentTime + "   duration=" + info.duration);
        if (bind != null && TtsService.getObjectIsPlay(bind)) {
            final AudioProcessInfo tmp = info;
            play_audiotime_new.post(new Runnable() {
                @Override
                public void run() {
                    play_audiotime_new.setText(AudioUtil.getDurationFormat(tmp.currentTime));
                }
            });

            audio_progressBar.post(new Runnable() {
                @Override
                public void run() {
                    audio_progressBar.setProgress(tmp.process);
                }
            });

            rotateImage();

            // Without a listener the panels are never reopened from here.
            if (mCustomAudioPlayViewListener != null && mCustomAudioPlayViewListener.canShowView()) {//是否显示Menu

                if (MyApp.isNowMediaPlaying()) {
                    if (getWindowStatus() == false) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                showMenu();
                            }
                        });
                    }

                }
            }
        }
    }

    @Override
    public void onSpeakStop() {
        // The hide is scheduled before any check, so it happens even when bind is not the object
        // that stopped.
        delayedClosePlay();//关闭

        Log.e(Tag, "onSpeakStop");

        // Only the panel for the object that was playing is reset to the play icon and zero
        // progress.
        if (bind != null && TtsService.getObjectIsPlay(bind)) {
            miniGuideSetPlayStatus();
            if (audio_progressBar != null) {
                audio_progressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        audio_progressBar.setProgress(0);
                    }
                });
            }
        }
    }

    /**
     * Refreshes the stamp, cancelling any pending auto-hide. It finds the spot for the last played
     * object, either directly or by looking up a complex item's tour id in allSpotCacheList. It
     * selects that spot (a no-op for the same tour id), then points the mini player at the object
     * actually playing.
     */
    @Override
    public void onSpeakStart(int playMode) {//播放
        updateTimer("onSpeakStart");
        Object lastPlayObject = AudioPlayBase.getLastPlayObject();
        if (lastPlayObject != null) {

            ITourData td = null;

            if (lastPlayObject instanceof ITourData) {
                td = (ITourData) lastPlayObject;
                MyApp.saveLogAbsolute("onSpeakStart=" + td.getTourName(), "aimage.log");
            } else if (lastPlayObject instanceof ComplexObject) {
                ComplexObject co = (ComplexObject) lastPlayObject;
                td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, co.getTourId());
                MyApp.saveLogAbsolute("onSpeakStart=" + co.title, "aimage.log");
            }

            // Forced false here. It becomes true again only when bind is non-null and the spot has
            // complex items; setSelectTag may already have set it earlier in this call.
            isComplex = false;
            if (td != null) {
                setSelectTag((TourDataBase) td);
                if (bind != null) {
                    setMiniGuide(lastPlayObject);

                    if (td != null) {
                        if (td.getComplexNum() > 0) {//复合讲解
                            isComplex = true;
                            if (lastPlayObject instanceof ITourData) {
                                // When the spot itself is playing, the item strip is rebuilt. When
                                // one of its items is playing, only clickComplexObject is updated.
                                resetLayoue(true);
                            } else if (lastPlayObject instanceof ComplexObject) {
                                final ComplexObject co = (ComplexObject) lastPlayObject;
                                clickComplexObject = co;
                            }
                        }
                    }
                }

                Log.e("CustomAudioPlayView", "onSpeakStart");

                // Icon and progress are reset only once bind has been confirmed as the play
                // object.
                if (bind != null && TtsService.getObjectIsPlay(bind)) {
                    miniGuideSetPauseStatus();
                    if (audio_progressBar != null) {
                        audio_progressBar.post(new Runnable() {
                            @Override
                            public void run() {
                                audio_progressBar.setProgress(0);
                            }
                        });
                    }
                }
            }

        }
    }

    /**
     * Refreshes the stamp, then schedules a hide in 8 s; a resume before then cancels it.
     */
    @Override
    public void onSpeakPause() {
        updateTimer("onSpeakPause");
        delayedClosePlay();//关闭
        Log.e("CustomAudioPlayView", "onSpeakPause");
        if (bind != null && TtsService.getObjectIsPlay(bind)) {
            miniGuideSetPlayStatus();
        }
    }

    /**
     * Refreshing the stamp cancels the hide scheduled by onSpeakPause.
     */
    @Override
    public void onSpeakResumed() {
        updateTimer("onSpeakPause");
        Log.e("CustomAudioPlayView", "onSpeakResumed");
        if (bind != null && TtsService.getObjectIsPlay(bind)) {
            miniGuideSetPauseStatus();
        }
    }

    @Override
    public void onSpeakError() {
        Log.e("CustomAudioPlayView", "onSpeakError");
        if (bind != null && TtsService.getObjectIsPlay(bind)) {
            miniGuideSetPlayStatus();
        }
    }

    /**
     * Toggles playback for the current mini player object. The trial-version check runs only when
     * that object is neither the play object nor in play status. Spots go through TtsService,
     * while complex items play their file through RingPlayer or download it first.
     */
    public void onPlayClick() {
        boolean playStatus = TtsService.getObjectIsPlayStatus(bind);
        boolean isPlayObj = TtsService.getObjectIsPlay(bind);

        //当前对象未在播放时检查试听版限制
        if(!isPlayObj && !playStatus){
            boolean isTrialApp = OtherAppUtil.isTrialApp();
            if(isTrialApp){//试听版

                String audioPath = "";

                if(this.clickObject!=null && this.clickObject.isAudioFlag()){
                    audioPath = this.clickObject.getAudioPath();
                }else{
                    if(this.clickComplexObject!=null){
                        audioPath = this.clickComplexObject.getComplexAudioPath();
                        ITourData td = this.clickComplexObject.isTourObject();
                        if(td!=null){
                            audioPath = td.getAudioPath();
                        }
                    }
                }

                // An empty path, which is the default when neither target gives one, skips the
                // trial check.
                if(audioPath.length()>1){//有音乐
                    boolean isPlayTrueVoice = OtherAppUtil.isPlayTrueVoice(audioPath);
                    if(isPlayTrueVoice){
                        AudioPlayUtil.createAudioPlayEndDialog_without_tts_continue(parentContext);
                        return;
                    }
                }

            }
        }

        TtsService tts = TtsService.getInstance();
        ITourData playTd = tts.getTourData();
        // Anything not in play status is started or resumed; an object in play status is paused.
        if (!playStatus) {//播放

            if (MyApp.isNowMediaPlaying()) {
                tts.pauseSpeak();
            }
            // A spot is resumed when it equals TTS's current data, or the last played object when
            // TTS has none. A spot is started from 0 when resumeSpeak returns false or a different
            // object was playing.
            if (clickObject != null) {
                Object lastPlayObj = AudioPlayBase.getLastPlayObject();
                if (playTd != null) {
                    if (clickObject.equals(playTd)) {
                        if (tts.resumeSpeak() == false) {
                            tts.chooseStartPlay(clickObject, 0, 0);
                        }
                    } else {
                        tts.chooseStartPlay(clickObject, 0, 0);
                    }
                } else {
                    if (lastPlayObj != null) {
                        if (clickObject.equals(lastPlayObj)) {
                            if (tts.resumeSpeak() == false) {
                                tts.chooseStartPlay(clickObject, 0, 0);
                            }
                        } else {
                            tts.chooseStartPlay(clickObject, 0, 0);
                        }
                    } else {
                        tts.chooseStartPlay(clickObject, 0, 0);
                    }
                }
            } else if (clickComplexObject != null) {

                // Clears TTS tour data so the complex item plays through RingPlayer.
                tts.setTourData(null);

                String audioPath = this.clickComplexObject.getComplexAudioPath();
                ITourData td = this.clickComplexObject.isTourObject();
                if(td!=null){
                    audioPath = td.getAudioPath();
                }
                File f = new File(audioPath);
                if (f.exists()) {


                    RingPlayer rp = RingPlayer.getShareRingPlayer();
                    // Resumes only when this item is still the play object and RingPlayer reports
                    // it resumable. Otherwise it restarts the file from position 0.
                    if (TtsService.getObjectIsPlay(this.clickComplexObject) && rp.isResumd()) {
                        if (tts.resumeSpeak() == false) {
                            AudioPlayBase.setLastComplexObject(this.clickComplexObject);
                            rp.startPlayback(audioPath, this.clickComplexObject.title, 0.f);
                        }
                    } else {
                        AudioPlayBase.setLastComplexObject(this.clickComplexObject);
                        rp.startPlayback(audioPath, this.clickComplexObject.title, 0.f);
                    }

                } else {//需要进行网络请求
                    // Recorded before downloading so the completion callback plays only if this
                    // item is still the last one chosen.
                    AudioPlayBase.setLastComplexObject(this.clickComplexObject);
                    if (td!=null)
                        audioDownloadPlay(td.getAudioUrl(), td.getAudioPath());
                    else
                        audioDownloadPlay(this.clickComplexObject.getComplexAudioUrl(), this.clickComplexObject.getComplexAudioPath());
                }

            }

        } else {
            tts.pauseSpeak();
        }
    }

    /**
     * Shows a long toast, then downloads asynchronously. Status 111 is handled as success; any
     * other status shows the server error toast. A finished file plays only if its path matches
     * the last complex object's path, ignoring case, so a download finishing after another pick is
     * not played.
     */
    private void audioDownloadPlay(String url, String savePath) {
        Toast.makeText(parentContext, getResources().getString(R.string.txt_audio_start), Toast.LENGTH_LONG).show();
        DownloadAsyncTask downloadAsyncTask = new DownloadAsyncTask(url, savePath, null, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                String strPathFinal = ioStatusObject.savePath;
                if (ioStatusObject.getStatus() == 111) {

                    ComplexObject lastComplex = AudioPlayBase.getLastComplexObject();
                    if (lastComplex != null) {
                        String audioPath = lastComplex.getComplexAudioPath();
                        ITourData td = lastComplex.isTourObject();
                        if(td!=null){
                            audioPath = td.getAudioPath();
                        }
                        // The audio path is chosen the same way as in TrueVoiceClick, so the
                        // comparison matches a download it started.
                        if (audioPath.equalsIgnoreCase(strPathFinal)) {
                            RingPlayer.getShareRingPlayer().startPlayback(strPathFinal, "", 0.f, 0);
                            AudioPlayUtil audioPlayUtil = new AudioPlayUtil();
                            audioPlayUtil.checkAndReportAudioEvent(strPathFinal);
                        }
                    }
                } else {
                    Toast.makeText(parentContext, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        downloadAsyncTask.execute();
    }

    /**
     * Adds 2 degrees to the current rotation per call; for example, 45 progress ticks give 90
     * degrees. stopRotation sets it back to 0.
     */
    private void rotateImage() {
        float fRotation = imgTitle.getRotation() + 2.0f;
        final float r = fRotation;
        imgTitle.post(new Runnable() {
            @Override
            public void run() {
                imgTitle.setRotation(r);
            }
        });
    }

    /**
     * Rebuilds the strip for iTourData. It keeps complex items whose media_type_id is neither 2
     * nor 5, puts the spot itself first, installs a single-row horizontal grid and posts a full
     * refresh. With no item left it returns before the adapter is notified.
     */
    private void loadExtendDataToList() {
        listDataSource.clear();
        TourDataBase selectObject = iTourData;
        if (selectObject != null) {
            ITourData td = TourDataTool.getCompleteTourDataForId(selectObject.getTourId());//景点
            if (td != null) {

                List<ComplexObject> list = td.getComplexList();

                int listSize = list.size();
                for (int i = 0; i < listSize; i++) {
                    ComplexObject complexObject = list.get(i);

                    if (complexObject.media_type_id != 2 && complexObject.media_type_id != 5) {
                        listDataSource.add(complexObject);
                    }
                }

                // The spot itself is added only when at least one item survived the filter.
                if (listDataSource.size() <= 0) {//没有数据
                    return;
                }

                TourDataBase tmp = (TourDataBase) td;

                if (tmp != null) {
                    listDataSource.add(0, tmp.convertToComplexObject());//首个位景点本身
                }

                // A single row, overriding whatever spanCount held.
                int n = 1;
                spanCount = n;

                GridLayoutManager layoutManager = new GridLayoutManager(recyclerView_spot_ext.getContext(), spanCount, LinearLayoutManager.HORIZONTAL, false);

                recyclerView_spot_ext.setLayoutManager(layoutManager);

            }

            // Created once and reused, since it keeps a reference to listDataSource.
            if (adapterExt == null) {
                adapterExt = new NewModuleSpotAdapter(listDataSource);

                if (adapterExt != null) {
                    recyclerView_spot_ext.setAdapter(adapterExt);
                }
            }

            // Posted so the refresh runs after the new layout manager is in place.
            recyclerView_spot_ext.post(new Runnable() {
                @Override
                public void run() {
                    adapterExt.notifyDataSetChanged();
                }
            });

        }

    }


    public boolean getWindowStatus() {
        return isWindowStatus;
    }

    /**
     * Synchronized like updateTimer; the getter above reads the flag without a lock.
     */
    public synchronized void setWindowStatus(boolean isWindowStatus) {
        Log.e("newCheck", "setWindowStatus " + isWindowStatus);
        this.isWindowStatus = isWindowStatus;
    }

    /**
     * Shared by the play icon, the close icon and the floating image, which are told apart by view
     * id.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_play_audio_float:
                    onPlayClick();
                    break;
                // Tells the tab listener first. If media is playing and the floating button is
                // allowed, it collapses the open panels into the floating button. Otherwise it
                // hides everything.
                case R.id.iv_close:
                    if (onTabClickListener != null) {
                        onTabClickListener.onTabClick(CustomAudioPlayViewTag_Close);
                    }
                    Log.e(Tag, "iv_close click");

                    if (MyApp.isNowMediaPlaying()) {
                        if (isShowFloatPlayButton) {
                            showAudioFloat = true;//显示
                            if (checkViewTag(rl_show_audiotrue_layout, ShowPopStatus)) {
                                if (isComplex) {
                                    hideMenu(rl_show_audiotrue_layout);
                                }
                            }
                            if (checkViewTag(rl_showtop_spotdisplay, ShowPopStatus)) {
                                hideMenu(rl_showtop_spotdisplay);
                            }


                            // Returning here skips hideMenu(), so isWindowStatus keeps its value
                            // while collapsed.
                            startFloatImageAnmi();
                            showMenu(float_image);
                            return;
                        }
                    }
                    hideMenu();

                    break;

                // Expands the panels again and hides the floating button. isWindowStatus is not
                // changed by this case.
                case float_image_id: {
                    Log.e(Tag, "float_image click");
                    showAudioFloat = false;
                    if (!checkViewTag(rl_showtop_spotdisplay, ShowPopStatus)) {
                        showMenu(rl_showtop_spotdisplay);
                    }
                    if (!checkViewTag(rl_show_audiotrue_layout, ShowPopStatus)) {
                        if (isComplex) {
                            showMenu(rl_show_audiotrue_layout);
                        }
                    }

                    stopFloatImageAnmi();
                    hideMenu(float_image);
                }
                break;
                default:
                    break;
            }
        }
    };
}

/*
 * Shows a swipeable pager of spot entries, each page an image, with a toolbar title per page and a
 * progress button that plays or stops the current page's audio through the shared RingPlayer.
 * onCreate reads the entry list and start index from the intent, drops unplayable complex entries
 * and builds the adapter. playVoice plays a local audio file, or downloads it first when it is
 * missing. RingPlayer callbacks, received only between onResume and onStop, drive the progress
 * view, and a 200 ms handler loop polls playback progress while the player reports state 1.
 */
package com.alnora.gzhgspb.newmodule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.ComplexObject;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.utils.RingPlayer;
import com.alnora.gzhgspb.newmodule.objects.CityOrCountryVoiceJSONObject;
import com.alnora.gzhgspb.newmodule.view.IOSProgressView;
import com.alnora.gzhgspb.service.NetWorkTools;
import com.alnora.gzhgspb.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.gzhgspb.total.model.DownloadDataPackageObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;
import com.alnora.gzhgspb.trace.DateUtil;
import com.alnora.gzhgspb.tts.AudioPlayUtil;
import com.alnora.gzhgspb.tts.DownloadAsyncTask;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class NewModuleSpotActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, RingPlayer.OnStateChangedListener {

    /**
     * Maximum handed to progressView.setProgress; updateSeekBar multiplies playProgress() by 100
     * to fit it, so a value of 0.25 shows as 25 of 100.
     */
    protected static int SEEK_BAR_MAX = 100;
    /**
     * Refreshed by updatetimer on every seek bar tick with DateUtil.getMillis().
     */
    long lastUserTouchTimer = 0;
    private boolean play_refresh = false;

    /**
     * Created in onCreate as a partial wake lock tagged with this class name.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Built during activity construction, so its posted runnables run on the main thread, where
     * progressView may be touched.
     */
    protected final Handler mHandler = new Handler();
    /**
     * Posted first by onOnlinePlayStart and then re-posted by updateSeekBar itself, forming the
     * progress polling loop.
     */
    protected final Runnable mUpdateSeekBar = new Runnable() {
        @Override
        public void run() {
            updateSeekBar();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());

        MyApp.saveLog("NewModuleSpotActivity called", "spottest.log");
        // Expects a Serializable List under "objects" and an int "position" (-1 when absent); any
        // other extra type leaves objects null and the activity finishes.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Serializable serializable = bundle.getSerializable("objects");
                if (serializable != null && serializable instanceof List) {
                    objects = (List<Object>) serializable;
                }
                this.position = bundle.getInt("position", -1);
            }
        }
        // Nothing to show, so the activity closes before any layout is set.
        if (objects == null || objects.size() == 0) {
            finish();
        } else {
            setContentView(R.layout.activity_new_module_spot);
            // keep only complex objects of media type 3, the ones playVoice can play
            for (int i = objects.size() - 1; i >= 0; i--) {
                Object object = objects.get(i);
                if (object instanceof ComplexObject) {
                    ComplexObject complexObject = (ComplexObject) object;
                    if (complexObject.media_type_id != 3) {
                        objects.remove(i);
                        // Removing an entry before the current page shifts that page down by one:
                        // with position 3, dropping index 1 makes it 2. Entries that are not
                        // ComplexObject are always kept.
                        if (i < position) {
                            position--;
                        }
                    }
                }
            }
            // Every entry was filtered out; returning here keeps the view lookups below from
            // running on a finishing activity.
            if (objects.size() == 0) {
                finish();
                return;
            }
            // Clamps a start index that pointed past the shortened list to its last entry.
            if (position >= objects.size()) {
                position = objects.size() - 1;
            }
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setToolbarTitle(position);
            viewPager = (ViewPager) findViewById(R.id.viewPager);
            progressView = (IOSProgressView) findViewById(R.id.progressView);
            // A tap toggles: playVoice stops audio that is playing, otherwise starts it.
            progressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVoice();
                }
            });
            viewPager.addOnPageChangeListener(this);
            adapter = new NewModuleSpotAdapter(objects);
            viewPager.setAdapter(adapter);
            // Jumps without animation so the pager opens directly on the chosen entry.
            viewPager.setCurrentItem(position, false);
        }
    }

    /**
     * Takes the title from whichever of the three entry classes the item is; any other class
     * leaves the title null. Called on every page change, so it also re-installs the toolbar as
     * action bar and resets the back button, which finishes the activity.
     */
    private void setToolbarTitle(int pos) {
        String name = null;
        Object object = objects.get(pos);
        if (object instanceof DownloadDataPackageObject) {
            DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) object;
            name = downloadDataPackageObject.name;
        } else if (object instanceof ComplexObject) {
            ComplexObject complexObject = (ComplexObject) object;
            name = complexObject.title;
        } else if (object instanceof CityOrCountryVoiceJSONObject) {
            CityOrCountryVoiceJSONObject objTmp = (CityOrCountryVoiceJSONObject) object;
            name = objTmp.name;
        }
        toolbar.setTitle(name);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Playback is stopped only in play mode 0; in other modes the shared player keeps going after
     * this screen closes.
     */
    @Override
    protected void onDestroy() {
        if (RingPlayer.getShareRingPlayer().getPlayMode() == 0) {
            RingPlayer.getShareRingPlayer().stopPlayback("NewModuleSpot onDestroy()");
        }
        System.gc();
        super.onDestroy();
    }


    /**
     * Pages over the same list instance the activity filtered, so indexes here match the
     * activity's position field.
     */
    class NewModuleSpotAdapter extends PagerAdapter {

        private List<Object> dataSource;

        public NewModuleSpotAdapter(List<Object> dataSource) {
            this.dataSource = dataSource;
        }

        @Override
        public int getCount() {
            return dataSource.size();
        }

        /**
         * instantiateItem returns the page view itself, so identity is the match test.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Only removes the page view; the image key lookup has no effect on the image loader.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Object o = dataSource.get(position);
            String imageKey = getString(o);
            if (imageKey != null) {
            }
            container.removeView((View) object);
        }

        /**
         * Inflates the page, attaches it, and asks MyApp to load the entry's big image by its key;
         * entries without a key show an empty image view.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.view_new_module_spot_adapter, container, false);
            container.addView(view);
            final ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            Object o = dataSource.get(position);
            String imageKey = getString(o);
            if (imageKey != null) {
                // The key set as tag lets the async callback check the view still belongs to this
                // entry.
                imageView.setTag(imageKey);
                MyApp.saveLog("NewModuleSpotActivity  imageKey=" + imageKey, "spottest.log");
                MyApp.getInstance().loadBigImage(imageKey, imageView, new OnImageDownloadedReturn() {
                    @Override
                    public void onSuccess(final Bitmap bmp, Object name, final ImageView iv, boolean isFromMemory) {
                        // Sets the bitmap only when the callback's ImageView carries the same tag,
                        // and posts to the UI thread because the callback may arrive on another
                        // thread.
                        if (iv.getTag().equals(imageView.getTag())) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
                                    alphaAnimation.setFillAfter(true);
                                    alphaAnimation.setDuration(200);
                                    imageView.setImageBitmap(bmp);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
            Log.e("spotdebug", "2333:instantiateItem:" + position);
            return view;
        }

        /**
         * Image key per entry class: a thumbnail MD5 for package and city/country entries, the
         * thumb field for complex entries, null for anything else.
         */
        private String getString(Object object) {
            String imageKey = null;
            if (object instanceof DownloadDataPackageObject) {
                DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) object;
                imageKey = downloadDataPackageObject.thumb_file_md5;
            } else if (object instanceof ComplexObject) {
                ComplexObject complexObject = (ComplexObject) object;
                imageKey = complexObject.thumb;
            } else if (object instanceof CityOrCountryVoiceJSONObject) {
                CityOrCountryVoiceJSONObject objTmp = (CityOrCountryVoiceJSONObject) object;
                imageKey = objTmp.thumb_md5;
            }
            return imageKey;
        }
    }

    /**
     * Filtered entry list shared with the adapter.
     */
    private List<Object> objects;

    private Toolbar toolbar;

    private ViewPager viewPager;

    private IOSProgressView progressView;

    private NewModuleSpotAdapter adapter;

    /**
     * Index of the shown page; set in onCreate and onPageSelected and read by playVoice.
     */
    private int position;

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Swiping stops any audio, so the sound never belongs to a page other than the one shown.
     */
    @Override
    public void onPageSelected(int arg0) {
        Log.e("spotdebug", "233:onPageSelected:" + arg0);
        position = arg0;
        setToolbarTitle(position);
        stopVoice();
    }


    @Override
    public void onStateChanged(int state) {
        Log.e("spotdebug", "23333:hhh1");
    }

    /**
     * Marks the button as playing and starts the 200 ms polling loop.
     */
    @Override
    public void onOnlinePlayStart(String url) {
        Log.e("spotdebug", "onStartOnlinePlay ");
        progressView.setStatus(2);
        mHandler.postDelayed(mUpdateSeekBar, 200);
    }

    @Override
    public void onPauseEvent(String url, float percentage) {
        Log.e("spotdebug", "23333:hhh123");
    }

    /**
     * Only resets the button; the polling loop ends by itself once the player state is no longer
     * 1.
     */
    @Override
    public void onOnlinePlayStop() {
        Log.e("spotdebug", "onOnlinePlayStop ");
        Log.e("spotdebug", "23333:hhh1234");
        progressView.setStatus(1);

    }

    @Override
    public void onError(int error) {
        Log.e("spotdebug", "23333:hhh1");
    }

    /**
     * Shared reset: stops the player and puts the button back to zero progress and its idle
     * status.
     */
    private void stopVoice() {
        RingPlayer.getShareRingPlayer().stopPlayback("NewModuleSpot stopVoice()");
        progressView.setProgress(0, 100);
        progressView.setStatus(1);
    }

    /**
     * Reads isPlaying before stopping, so when audio was playing the stop is the whole action and
     * a tap acts as pause.
     */
    private void playVoice() {
        boolean isPlay = RingPlayer.getShareRingPlayer().isPlaying();
        stopVoice();
        if (isPlay) return;
        String path = null;
        String audio_file_md5 = "";
        int id = -1;
        int type = -1;
        int data_type = -1;
        Object object = objects.get(position);
        boolean isComplex = false;
        // Gathers id, type, data type and audio key per entry class; unknown classes, and complex
        // entries not of media type 3, return without playing.
        if (object instanceof ComplexObject) {
            Log.e("NewModuleSpotActivity", "ComplexObject");
            isComplex = true;
            ComplexObject complexObject = (ComplexObject) object;
            if (complexObject.media_type_id != 3) {
                return;
            }
            id = complexObject.id;
            type = complexObject.type;
            data_type = NetWorkTools.Audio_Data_Type_Complex;
            audio_file_md5 = complexObject.source;
        } else if (object instanceof DownloadDataPackageObject) {
            Log.e("NewModuleSpotActivity", "DownloadDataPackageObject");
            DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) object;
            id = downloadDataPackageObject.id;
            type = downloadDataPackageObject.type;
            audio_file_md5 = downloadDataPackageObject.audio_file_md5;
            data_type = NetWorkTools.Audio_Data_Type_Main;
        } else if (object instanceof CityOrCountryVoiceJSONObject) {
            Log.e("NewModuleSpotActivity", "CityOrCountryVoiceJSONObject");
            CityOrCountryVoiceJSONObject cityOrCountryVoiceJSONObject = (CityOrCountryVoiceJSONObject) object;
            id = cityOrCountryVoiceJSONObject.complex_id;
            type = cityOrCountryVoiceJSONObject.object_type_id;
            audio_file_md5 = cityOrCountryVoiceJSONObject.thumb_md5;
            data_type = NetWorkTools.Audio_Data_Type_Main;
        } else {
            Log.e("NewModuleSpotActivity", "else");
            return;
        }
        // Local path comes from id and type, except complex entries, whose path is keyed by their
        // source value instead.
        path = TourDataTool.getLocalAudioPath(id, type);
        if (isComplex) {
            path = TourDataTool.getLocalComplextAudioPath(audio_file_md5);
        }

        File file = new File(path);
        if (!file.exists()) {
            // A download is tried only with a 32-character key; any other length leaves the tap
            // without effect.
            if (audio_file_md5.length() == 32) {
                String strUrl = NetWorkTools.getAudioUrl(audio_file_md5, id, type, data_type);
                // checkNetworkStatus() of 0 blocks the download and shows the no-network toast.
                if (MyApp.checkNetworkStatus() == 0) {
                    Toast.makeText(this, (getResources().getString(R.string.no_network_play)), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Downloads to the same local path, so the next tap finds the file and plays
                    // it without downloading.
                    DownloadAsyncTask downloadAsyncTask = new DownloadAsyncTask(strUrl, path,
                            null, new ServerConnectionReturn() {

                        @Override
                        public void ServerConnectionReturn(
                                IOStatusObject ioStatusObject) {
                            MyApp.saveLog("ServerConnectionReturn ServerConnectionReturn  called ioStatusObject.getStatus()="+ioStatusObject.getStatus(), "logtts.txt");
                            String strPathFinal = ioStatusObject.savePath;
                            // On status 111 the saved file plays unless the player's current path
                            // already equals it, ignoring case.
                            if (ioStatusObject.getStatus() == 111) {
                                MyApp.saveLog("真人语音存在， 下载成功  strPathFinal=" + strPathFinal, "logtts.txt");
                                RingPlayer.getShareRingPlayer().stopPlayback("NewModuleSpot ServerConnectionReturn()");
                                play_status = 1;
                                if (!RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(strPathFinal)) {
                                    String pathIt = strPathFinal;
                                    startAudioPlay(pathIt);
                                }
                            } else {
                                Toast.makeText(NewModuleSpotActivity.this,
                                        (getResources().getString(R.string.server_error)), Toast.LENGTH_SHORT)
                                        .show();
                                play_status = 1;
                                nowPlayProgress = 0;
                                // Clearing the current path keeps a later retry from being skipped
                                // by the equality check in the success branch.
                                RingPlayer.getShareRingPlayer().currentPlayPath = "";
                                MyApp.saveLog("真人语音没有下载成功  strPathFinal=" + strPathFinal, "logtts.txt");
                            }
                        }
                    });
                    downloadAsyncTask.execute();
                }
            }
        } else {
            // Audio is already on disk: the button changes status and playback starts at once.
            progressView.setStatus(0);
            String pathIt = path;
            startAudioPlay(pathIt);
        }
    }

    /**
     * Hands the path to AudioPlayUtil without TTS; its return code is only logged.
     */
    private void startAudioPlay(final String pathIt) {

        int iReturn = AudioPlayUtil.audioPassChecked_without_tts(this, pathIt);
        Log.e("audioPassChecked", "audioPassChecked iReturn=" + iReturn);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Paired with onResume so player callbacks, which update progressView, arrive only while the
     * screen is in the foreground.
     */
    @Override
    protected void onStop() {
        super.onStop();
        RingPlayer.getShareRingPlayer().removeListenerSelf(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RingPlayer.getShareRingPlayer().addListenerSelf(this);
    }


    private void updatetimer() {
        lastUserTouchTimer = DateUtil.getMillis();
    }

    /**
     * Last polled progress on the 0 to 100 scale; reset to 0 when a download fails.
     */
    private float nowPlayProgress;

    /**
     * Set to 2 while polling sees playback and to 1 after a download finishes or fails.
     */
    private int play_status;

    /**
     * Re-posts itself only while the player state is 1; when that ends, the loop stops until the
     * next onOnlinePlayStart.
     */
    protected void updateSeekBar() {
        updatetimer();
        Log.e("spotdebug", "updateSeekBar called RingPlayer.getShareRingPlayer().state()=" + RingPlayer.getShareRingPlayer().state());
        if (RingPlayer.getShareRingPlayer().state() == 1) {
            nowPlayProgress = RingPlayer.getShareRingPlayer().playProgress() * 100;
            play_status = 2;
            Log.e("spotdebug", "updateSeekBar  nowPlayProgress=" + nowPlayProgress);
            progressView.setProgress(nowPlayProgress, SEEK_BAR_MAX);

            mHandler.postDelayed(mUpdateSeekBar, 200);
        }
    }

    /**
     * Leaving for another screen stops playback in play mode 0, the same rule as onDestroy.
     */
    @Override
    public void startActivity(Intent intent) {
        if (RingPlayer.getShareRingPlayer().getPlayMode() == 0) {
            RingPlayer.getShareRingPlayer().stopPlayback("NewModuleSpot startActivity");
        }
        super.startActivity(intent);

    }
}

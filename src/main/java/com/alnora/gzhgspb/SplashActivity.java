/*
 * Runs the startup screen: on first launch or after a version change it extracts the zip packs
 * bundled in assets into local storage, then loads the tour data and opens MainActivity. onCreate
 * records the app type, registers the broadcast receiver, stores the screen size and updates the
 * saved package version, which sets updateStatus. onResume, for app type 1 only, either waits for
 * the installed marker file's follow-up (delay, user upload, continue_setup) or starts extraction
 * directly. Extraction tasks report progress to UpdateProgressHandler, and message 101 ends it,
 * leading through InitScene and SceneReadTask to handlerSceneLoading, which launches MainActivity.
 * Boolean flags keep each stage from running twice, and the static dialogPlusProgressBar is shared
 * by the handler and the static progress helpers.
 */
package com.alnora.gzhgspb;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.map.utils.PackageInfos;
import com.alnora.gzhgspb.happytour.utils.AssetsUtil;
import com.alnora.gzhgspb.happytour.utils.DebugTool;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.ZipUtil_data_custom;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.total.MainActivity;
import com.alnora.gzhgspb.total.widget.DialogPlusProgressBar;
import com.alnora.gzhgspb.trace.TraceCollection;
import com.alnora.gzhgspb.upload.HttpMultipartPost;
import com.alnora.gzhgspb.util.UnZipManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Splash activity that sequences resource extraction, data loading and the hand-off to
 * MainActivity, all driven by handler messages and AsyncTask callbacks.
 */
public class SplashActivity extends BaseActivity {
    /**
     * Frame animation taken from the splash ImageView once R.drawable.animation is set; kept so it
     * is not lost after start().
     */
    AnimationDrawable animationDrawable;
    private ProgressDialog progressDialog;
    /**
     * App type read once in onCreate; onResume only does work when it equals 1.
     */
    private int currentAppType;
    private ImageView splashimg;
    Window localWindow;
    PackageInfos pkgObj;
    /**
     * Holds the activity weakly, so pending extraction progress messages do not keep a destroyed
     * activity alive; it also runs the delayed Runnables posted here.
     */
    private final UpdateProgressHandler updateProgressHandler = new UpdateProgressHandler(this);
    /**
     * Set when SceneReadTask finishes; after that, message 2 no longer updates the shown text.
     */
    boolean bDataInitialization = false;
    /**
     * Created on the UI thread in a field initializer, so its messages are handled on the main
     * looper even when sent from SceneReadTask's background thread.
     */
    public Handler handlerSceneLoading = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages can arrive after finish(), for example a late data-load broadcast; ignoring
            // them avoids starting MainActivity twice.
            if (SplashActivity.this.isFinishing()) {
                return;
            }

            switch (msg.what) {
                // Message 1 comes from SceneReadTask when data preparation is done.
                case 1: {
                    bDataInitialization = true;
                    startTour();
                }
                break;
                // Message 2 comes from the broadcast receiver with a scene name already stored in
                // loadSceneName.
                case 2: {
                    if (bDataInitialization == false) {
                        setShowText(loadSceneName);
                    }
                }
                break;
            }
        }
    };

    private void setShowText(String strText) {
    }

    /**
     * Guards InitScene so SceneReadTask is started at most once, even if checkSceneData is reached
     * from both continue_setup and init_setup_cont.
     */
    boolean iInitScene = false;
    /**
     * Last DataLoadName received by the broadcast receiver; read by handlerSceneLoading on message
     * 2.
     */
    private String loadSceneName = "";

    /**
     * Loads the main tour data on the calling (UI) thread, then starts SceneReadTask to prepare
     * TraceCollection in the background.
     */
    private void InitScene() {

        if (!iInitScene) {

            DebugTool.getElapseTime("before getMainTourData");
            MyApp.getInstance().getMainTourData("SceneReadTask");
            DebugTool.getElapseTime("after getMainTourData");
            SceneReadTask sReadTask = new SceneReadTask();
            sReadTask.execute();
        }
        // Set outside the if so a second call is a no-op whether or not the first one started the
        // task.
        iInitScene = true;
    }

    /**
     * Preparing initialized data
     */
    class SceneReadTask extends AsyncTask<Object, Object, Object> {
        /**
         * Creating the TraceCollection singleton here moves its setup off the UI thread;
         * completion is reported via message 1, so startTour runs on the UI thread.
         */
        @Override
        protected Object doInBackground(Object... params) {
            // Preparing with data proxy class
            TraceCollection.getInstance();
            DebugTool.getElapseTime("after TraceCollection.getInstance()");
            // Sent as an empty message because the handler only needs the code, not a payload.
            handlerSceneLoading.sendEmptyMessage(1);
            return null;
        }
    }

    /**
     * Delays the launch of MainActivity by 100 ms and finishes the splash so back navigation does
     * not return to it.
     */
    public void startTour() {

        DebugTool.getElapseTime("calling startTour");
        // A posted Runnable is run directly by Handler.dispatchMessage and bypasses
        // UpdateProgressHandler.handleMessage, so no progress dialog is created here.
        updateProgressHandler.postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                SplashActivity.this.finish();
            }
        }, 100);
    }

    String assentmaindir = "mainresourse";
    List<String> all_text = new ArrayList<String>();
    Button canceldown;
    String tag = "SplashActivity";

    /**
     * Setup only; the choice between extraction and the normal start is made in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_splash);

        // System parameters are initialized before getCurrentAppType is read below.
        MyApp.getInstance().initSystemParam();

        currentAppType = GlobalParam.getCurrentAppType();

        // For app type 2, mixed GPS/Wi-Fi location starts at once; the receiver later reacts to
        // AmapWifiLocationAction.
        if (GlobalParam.getCurrentAppType() == 2) {
			/* 即刻获取GPS_WIFI混合定位的位置 */
            MyApp.startWifiLocation();
            DefinitionAdv.WriteLog(tag, "总版，开启网络定位");
        }

        // 注册广播
        registerBoradcastReceiver();

        // 窗口参数获取
        Display localDisplay = getWindowManager().getDefaultDisplay();
        // The screen size in pixels is stored globally in DefinitionAdv for other screens to use.
        DisplayMetrics metrics = new DisplayMetrics();
        localDisplay.getMetrics(metrics);
        DefinitionAdv.setScreen(metrics.widthPixels, metrics.heightPixels);
        // Package version info
        InitPkgInfo();

        // The ImageView must be found before onResume, which calls startSplashAnimation on it.
        splashimg = (ImageView) findViewById(R.id.splashimg);
        progressDialog = new ProgressDialog(this);
        String strTitle = getString(R.string.title_loading);
        progressDialog.setMessage(strTitle);
    }

    /**
     * For app type 1 this chooses between the installed path and first-time extraction, only on
     * the first resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (currentAppType == 1) {

            // onResume runs again after each return from the background; the flag keeps extraction
            // or the wait task from starting more than once.
            if (bResumeCalled) {
                return;
            }
            bResumeCalled = true;

            String strInstallFile = DefinitionAdv.INSTALLED_FILE;
            Boolean bInstalled = FileUtil.fileExist(strInstallFile);

            splashimg.setVisibility(View.VISIBLE);
            startSplashAnimation();
            DefinitionAdv.WriteLog(tag, "startSplashAnimation");
            // The INSTALLED_FILE marker is written only after a full extraction by
            // ReleaseContentTask or NewReleaseContentTask, so its presence means content is
            // already on disk.
            if (bInstalled) {
                DebugTool.getElapseTime("onResume Handler().postDelayed called");
                DefinitionAdv.WriteLog(tag, "bInstalled");
                // After a 2800 ms delay WaitInitTask continues startup, unless a Wi-Fi location
                // broadcast has already done so through continueWait.
                updateProgressHandler.postDelayed(new Runnable() {
                    public void run() {
                        WaitInitTask task = new WaitInitTask();
                        task.execute();
                        DefinitionAdv.WriteLog(tag, "WaitInitTask");
                    }
                }, 2800);
                // Set right after posting, so a location broadcast during the 2800 ms wait can
                // trigger continueWait early.
                bWaitInitTaskOn = true;
            } else {
                // Without the marker file, extraction starts at once and no upload happens.
                DefinitionAdv.WriteLog(tag, "startUnzip");
                MyApp.saveLog("--------------> ReleaseContentTask called from resume ", "ReleaseContentTask.log");

                startUnzip();
            }
        }
    }

    /**
     * Ensures the body of onResume runs only once per activity instance.
     */
    boolean bResumeCalled = false;
    /**
     * Allows the AmapWifiLocationAction broadcast to continue startup; true only on the installed
     * path.
     */
    boolean bWaitInitTaskOn = false;
    /**
     * Set by continueWait so WaitInitTask's onPostExecute does not repeat the upload and setup.
     */
    boolean bContinue = false;

    /**
     * Early continuation triggered by the location broadcast; marks bContinue first so the delayed
     * WaitInitTask skips its own run.
     */
    public void continueWait() {
        bContinue = true;
        UploadUserContent();
        continue_setup();
    }

    /**
     * Has no background work; onPostExecute runs on the UI thread after the 2800 ms post delay.
     */
    class WaitInitTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Skipped if continueWait has already run the same two steps.
            if (bContinue == false) {
                UploadUserContent();
                continue_setup();
            }
        }
    }

    /**
     * Links data-load progress and location broadcasts to the startup sequence; registered in
     * onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // The scene name is passed through a field and a handler message, so the text update
            // runs on the UI thread.
            if (action.equals(DataLoad.DataLoadAction)) {
                String name = intent.getStringExtra("DataLoadName");
                if (name.length() > 0) {
                    loadSceneName = name;
                    handlerSceneLoading.sendEmptyMessage(2);
                }
            } else if (action.equals("AmapWifiLocationAction")) {
                if (bWaitInitTaskOn) {
                    continueWait();
                }
            }
        }
    };

    /**
     * Replaces the splash image with the frame animation and starts it; getDrawable must return an
     * AnimationDrawable, or the cast fails.
     */
    public void startSplashAnimation() {
        // 在读取过程中使用帧动画
        splashimg.setImageResource(R.drawable.animation);
        splashimg.setScaleType(ImageView.ScaleType.FIT_XY);
        animationDrawable = (AnimationDrawable) splashimg.getDrawable();
        animationDrawable.start();
    }

    /**
     * After a version change the installed marker is deleted and content is extracted again;
     * otherwise scene loading starts directly.
     */
    private void continue_setup() {
        // updateStatus is true when InitPkgInfo found no saved package info or a different
        // versionName.
        if (pkgObj != null && pkgObj.updateStatus) {
            String strInstallFile = DefinitionAdv.INSTALLED_FILE;
            // The marker is deleted first and checked again, so extraction only restarts if the
            // file is really gone.
            FileUtil.delFile(strInstallFile);
            Boolean bInstall = FileUtil.fileExist(strInstallFile);
            // If deletion failed, nothing follows, and startup stops at this point.
            if (!bInstall) {
                progressDialog.dismiss();
                startUnzip();
            }
        } else {
            checkSceneData();

        }
    }

    /**
     * Compares the saved package version with the installed versionName and saves the result,
     * setting updateStatus true on first run or upgrade, false otherwise.
     */
    private void InitPkgInfo() {
        try {
            // Sets the base files path before PackageInfos loads its shared object.
            DefinitionAdv.filesDirPath = DefinitionAdv.SUMMERPALACE_PATH;
            pkgObj = PackageInfos.getShareAdObject();
            String versionName = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0).versionName;
            // No saved object means first run, so it is treated as an update and created with the
            // current version.
            if (pkgObj == null) {
                pkgObj = new PackageInfos();
                pkgObj.updateStatus = true;
                pkgObj.pkgVersion = versionName;
                PackageInfos.SetShareADObject(pkgObj);
            } else {
                // Case-insensitive comparison; for example, saved "1.2" vs installed "1.3" sets
                // updateStatus true and stores "1.3".
                if (!pkgObj.pkgVersion.equalsIgnoreCase(versionName)) {
                    pkgObj.updateStatus = true;
                    pkgObj.pkgVersion = versionName;
                } else {
                    pkgObj.updateStatus = false;
                }
            }
            // Saved in every branch so the new version is stored before extraction; any exception
            // only prints its stack trace and leaves pkgObj as it stood.
            PackageInfos.SaveShareADObject();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Static with a weak reference, so queued progress messages from extraction threads do not
     * hold the activity.
     */
    private static class UpdateProgressHandler extends Handler {
        WeakReference<SplashActivity> mActivity;

        UpdateProgressHandler(SplashActivity activity) {
            mActivity = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity may have been collected or finishing by the time a background progress
            // message is handled.
            SplashActivity theActivity = mActivity.get();

            if (theActivity == null || theActivity.isFinishing()) {
                return;
            }

            // Every progress message makes sure the shared dialog exists; createProgressDialog
            // creates it only when the static field is null.
            theActivity.showProgressDialogReleaseResource();

            int iTmp = msg.what;
            // msg.obj must be a String or null; the 101 completion messages carry null, and what
            // doubles as the progress value.
            String strTmp = (String) msg.obj;
            setProgressDialog(strTmp, iTmp);
            // 101 is the completion code sent by every extraction task; it moves on to scene
            // loading and removes the dialog.
            if (iTmp == 101) {
                theActivity.init_setup_cont();
                hideProgressDialog();

                DebugTool.getElapseTime("hideProgressDialog() release is done");
            }
        }
    }

    /**
     * Kept as a single entry point to InitScene for both the update and the normal path.
     */
    private void checkSceneData() {

        // get scene info
        InitScene();
    }

    /**
     * Runs on the UI thread from UpdateProgressHandler when extraction reports 101.
     */
    public void init_setup_cont() {
        progressDialog.dismiss();

        checkSceneData();
    }

    /**
     * Called on every progress message; has effect only the first time after the dialog was
     * hidden.
     */
    private void showProgressDialogReleaseResource() {
        createProgressDialog();
    }

    /**
     * Determining network availability
     */
    public void startUnzip() {
        // Makes the temporary folder before extraction, then picks the simple pack when the
        // network status is 1 or 2 and that pack is in assets; otherwise it runs the full
        // extraction.
        DebugTool.getElapseTime("startUnzip()");
        try {
            FileUtil.createFolders(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Status 1 or 2 counts as network available here; any other value takes the
        // full-extraction path.
        int networkStatus = MyApp.checkNetworkStatus();
        boolean bNetworkOk = false;
        if (networkStatus == 1 || networkStatus == 2) {
            bNetworkOk = true;
        }

        String strSrcFile = DefinitionAdv.DATA_SIMPLE_EMBED_PACK;
        boolean bSimpleExist = AssetsUtil.isAssetFileExist(strSrcFile);

        // Both branches log the same text, so the log does not show which task was chosen.
        if (bNetworkOk && bSimpleExist) {
            MyApp.saveLog("--------------> ReleaseContentTask called from startUnzip() ", "ReleaseContentTask.log");
            ReleaseContentTaskSimple task = new ReleaseContentTaskSimple();
            task.execute();
        } else {
            MyApp.saveLog("--------------> ReleaseContentTask called from startUnzip() ", "ReleaseContentTask.log");
            NewReleaseContentTask task = new NewReleaseContentTask();
            task.execute();
        }
    }

    /**
     * Builds a non-cancellable progress dialog with a 0-100 bar and no close control, shown once
     * until hideProgressDialog clears it.
     */
    public void createProgressDialog() {
        // The static field doubles as the "already shown" flag.
        if (dialogPlusProgressBar == null) {
            dialogPlusProgressBar = new DialogPlusProgressBar(this);
            dialogPlusProgressBar.setCanceledOnTouchOutside(false);
            dialogPlusProgressBar.setTitleText(getString(R.string.Initialing_title));
            dialogPlusProgressBar.setProgressBar(true, 100);
            dialogPlusProgressBar.setProgressBarValue("", 0);
            dialogPlusProgressBar.setEditTextVisible(false, "");
            dialogPlusProgressBar.setClose(false);
            dialogPlusProgressBar.show();
        }
    }

    /**
     * Static so the static progress helpers and the static handler class can reach it without an
     * activity reference.
     */
    public static DialogPlusProgressBar dialogPlusProgressBar = null;

    /**
     * Silently ignored while no dialog exists.
     */
    public static void setProgressDialog(String strDesc, int iValue) {

        if (dialogPlusProgressBar != null) {
            dialogPlusProgressBar.setProgressBarValue(strDesc, iValue);
        }
    }

    /**
     * Clearing the field lets a later progress message create a fresh dialog.
     */
    public static void hideProgressDialog() {
        if (dialogPlusProgressBar != null) {
            dialogPlusProgressBar.dismiss();
            dialogPlusProgressBar = null;
        }
    }

    /**
     * Extracts only the simple embedded pack into SUMMERPALACE_PATH, reloads the tour data and
     * reports 101; it writes no INSTALLED_FILE marker, so the next resume extracts again.
     */
    class ReleaseContentTaskSimple extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            DefinitionAdv.WriteLog(tag, "ReleaseContentTaskSimple");
            Log.e("ReleaseContentTask", " 处理  DATA_SIMPLE_EMBED_PACK.zip start");
            {
                String strSrcFile = DefinitionAdv.DATA_SIMPLE_EMBED_PACK;
                String saveFilepath = DefinitionAdv.SUMMERPALACE_PATH;
                String dirFilter = "";
                try {
                    // An empty filter string is passed; a failure only prints the stack trace, and
                    // the task still reloads data and reports completion.
                    ZipUtil_data_custom.unZipFilesOnly(saveFilepath, strSrcFile,
                            dirFilter);
                    DefinitionAdv.WriteLog(tag, "ReleaseContentTaskSimple  unZipFilesOnly");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            MyApp.getInstance().getMainTourData("unzip");
            DefinitionAdv.WriteLog(tag, "ReleaseContentTaskSimple  getMainTourData");
            {
                // what=101 with no obj tells the handler extraction is over.
                Message msgMessage = new Message();
                msgMessage.what = 101;
                updateProgressHandler.sendMessage(msgMessage);
            }

            return true;
        }
    }

    /**
     * Counts the entries in the speaker, audio and data packs, splits the 0-100 progress bar by
     * those counts, then extracts each pack in that order with progress, writes the installed
     * marker and reports 101.
     */
    class ReleaseContentTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            DefinitionAdv.WriteLog(tag, "ReleaseContentTask");
            String strPattern = getResources().getString(R.string.progress_message_pattern);
            MyApp.saveLog("ReleaseContentTask started ", "ReleaseContentTask.log");

            // audio
            int iCounterAllAudio = 0;
            {
                String strAudioFile = DefinitionAdv.DATA_EMBED_PACK_AUDIO;
                boolean isAudioExist = MyApp.getInstance().isExistInAssets(strAudioFile);
                if (isAudioExist) {
                    // Starts from the configured audio count; if zipCounters throws, that value
                    // stays as the count.
                    iCounterAllAudio = GlobalParam.getInstance().getAppMainAudioFileNumCode();
                    try {
                        // zipCounters returns the pack's entry count, which sets this pack's share
                        // of the progress bar.
                        iCounterAllAudio = ZipUtil_data_custom.zipCounters(strAudioFile);
                        DefinitionAdv.WriteLog(tag, "ReleaseContentTask  zipCounters strAudioFile");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            MyApp.saveLog("ReleaseContentTask started iCounterAllAudio=" + iCounterAllAudio, "ReleaseContentTask.log");

            // speaker
            int iCounterAllSpeaker = 0;
            {
                String strSpeakerFile = DefinitionAdv.DATA_EMBED_PACK_SPEAKER;
                boolean isSpeakerExist = MyApp.getInstance().isExistInAssets(strSpeakerFile);
                if (isSpeakerExist) {
                    try {
                        iCounterAllSpeaker = ZipUtil_data_custom.zipCounters(strSpeakerFile);
                        DefinitionAdv.WriteLog(tag, "ReleaseContentTask  zipCounters strSpeakerFile");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            MyApp.saveLog("ReleaseContentTask started iCounterAllSpeaker=" + iCounterAllSpeaker, "ReleaseContentTask.log");

            // data
            int iCounterAllData = 0;
            {
                String strDataFile = DefinitionAdv.DATA_EMBED_PACK;
                boolean bData = MyApp.getInstance().isExistInAssets(strDataFile);
                if (bData) {
                    try {
                        iCounterAllData = ZipUtil_data_custom.zipCounters(strDataFile);
                        DefinitionAdv.WriteLog(tag, "ReleaseContentTask  zipCounters strDataFile");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // progress ranges
            int iCounterAll = iCounterAllAudio + iCounterAllSpeaker + iCounterAllData;
            // Speaker takes the first slice; with 20 speaker, 30 audio and 50 data entries the
            // total is 100 and speaker covers 0 to 20.
            int iStart_Speaker = 0;
            int iEnd_Speaker = 0;
            // Division only happens when this count is positive, so iCounterAll is at least that
            // count and never zero here.
            if (iCounterAllSpeaker > 0)
                iEnd_Speaker = iCounterAllSpeaker * 100 / iCounterAll;
            MyApp.saveLog(" iStart_Speaker=" + iStart_Speaker + " iEnd_Speaker=" + iEnd_Speaker, "ReleaseContentTask.log");

            // Audio continues where speaker ended; in the same example 20 + 30*100/100 gives 20 to
            // 50. Integer division truncates, so counts 1, 1, 1 give ends of 33, 66 and 99, not
            // 100.
            int iStart_Audio = iEnd_Speaker;
            int iEnd_Audio = iEnd_Speaker;
            if (iCounterAllAudio > 0)
                iEnd_Audio = iEnd_Audio + iCounterAllAudio * 100 / iCounterAll;
            MyApp.saveLog(" iStart_Audio=" + iStart_Audio + " iEnd_Audio=" + iEnd_Audio, "ReleaseContentTask.log");

            // Data takes the last slice, 50 to 100 in the example; a pack with count zero gets an
            // empty range at the previous end.
            int iStart_Data = iEnd_Audio;
            int iEnd_Data = iEnd_Audio;
            if (iCounterAllData > 0)
                iEnd_Data = iEnd_Data + iCounterAllData * 100 / iCounterAll;

            MyApp.saveLog(" iStart_Data=" + iStart_Data + " iEnd_Data=" + iEnd_Data, "ReleaseContentTask.log");

            // 2 speaker
            MyApp.saveLog(" 处理 speaker start", "ReleaseContentTask.log");
            // Speaker content is extracted to the audio path with progress mapped into its slice
            // via updateProgressHandler.
            if (iCounterAllSpeaker > 0) {
                try {
                    String strSrcFile = DefinitionAdv.DATA_EMBED_PACK_SPEAKER;
                    String saveFilepath = DefinitionAdv.getAudioPath();
                    String dirFilter = "";
                    int iStartPct = iStart_Speaker;
                    int iEndPct = iEnd_Speaker;
                    int iCounter = iCounterAllSpeaker;
                    ZipUtil_data_custom.unZipFiles2(saveFilepath, strSrcFile,
                            dirFilter, updateProgressHandler, strPattern, iStartPct,
                            iEndPct, iCounter);
                    DefinitionAdv.WriteLog(tag, "ReleaseContentTask  unZipFiles2  " + strSrcFile);
                    // 用于计算解压时间
                    DebugTool.getElapseTime("doInBackground end");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stores play mode 2 in preferences once the speaker pack has been processed, even
                // if extraction threw.
                PreferencesUtils.putInt(getApplicationContext(),
                        ApkXFInstaller.PlayModeKey,
                        2);
            }

            // 1 audio
            MyApp.saveLog(" 处理 audio.zip start iCounterAllAudio=" + iCounterAllAudio
                    , "ReleaseContentTask.log");
            // Audio content goes to AUDIOTOUR_PATH, reporting within the audio slice.
            if (iCounterAllAudio > 0) {
                try {
                    String strSrcFile = DefinitionAdv.DATA_EMBED_PACK_AUDIO;
                    String saveFilepath = DefinitionAdv.AUDIOTOUR_PATH;
                    String dirFilter = "";
                    int iStartPct = iStart_Audio;
                    int iEndPct = iEnd_Audio;
                    int iCounter = iCounterAllAudio;
                    ZipUtil_data_custom.unZipFiles2(saveFilepath, strSrcFile,
                            dirFilter, updateProgressHandler, strPattern, iStartPct,
                            iEndPct, iCounter);
                    DefinitionAdv.WriteLog(tag, "ReleaseContentTask  unZipFiles2  " + strSrcFile);
                    // 用于计算解压时间
                    DebugTool.getElapseTime("doInBackground end");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PreferencesUtils.putInt(getApplicationContext(),
                        ApkXFInstaller.PlayModeKey,
                        2);
            }

            // 3 data
            Log.e("ReleaseContentTask", " 处理  data.zip start");
            // Data pack is extracted last into SUMMERPALACE_PATH with the "data" filter.
            if (iCounterAllData > 0) {
                try {
                    String strSrcFile = DefinitionAdv.DATA_EMBED_PACK;

                    String saveFilepath = DefinitionAdv.SUMMERPALACE_PATH;
                    // The same "data" filter is used by NewReleaseContentTask for this pack.
                    String dirFilter = "data";
                    int iStartPct = iStart_Data;
                    int iEndPct = iEnd_Data;
                    int iCounter = iCounterAllData;
                    ZipUtil_data_custom.unZipFiles2(saveFilepath, strSrcFile,
                            dirFilter, updateProgressHandler, strPattern, iStartPct,
                            iEndPct, iCounter);
                    DefinitionAdv.WriteLog(tag, "ReleaseContentTask  unZipFiles2  " + strSrcFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.e("ReleaseContentTask", " 处理  data.zip end");

            // done
            try {
                // The marker is written even if some extractions failed; onResume then takes the
                // installed path on later launches.
                FileUtil.createFile(DefinitionAdv.INSTALLED_FILE,
                        "installation done");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Tour data is loaded after extraction so it reads the newly unpacked files.
            MyApp.getInstance().getMainTourData("unzip");
            DefinitionAdv.WriteLog(tag, "ReleaseContentTask  getMainTourData  ");
            {
                Message msgMessage = new Message();
                msgMessage.what = 101;
                updateProgressHandler.sendMessage(msgMessage);
            }

            return true;
        }
    }

    /**
     * Collects whichever of the audio, speaker and data packs are in assets and passes them to
     * UnZipManager, which extracts them with progress; then writes the installed marker and
     * reports 101.
     */
    class NewReleaseContentTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            DefinitionAdv.WriteLog(tag, "ReleaseContentTask");
            String strPattern = getResources().getString(R.string.progress_message_pattern);
            // Three parallel lists; index i of each describes the same pack, so entries must
            // always be added together.
            List<String> zipPathList = new ArrayList<String>();
            List<String> savePathList = new ArrayList<String>();
            List<String> filterList = new ArrayList<String>();

            MyApp.saveLog("ReleaseContentTask started ", "ReleaseContentTask.log");
            // audio
            int iCounterAllAudio = 0;
            {
                String strAudioFile = DefinitionAdv.DATA_EMBED_PACK_AUDIO;
                boolean isAudioExist = MyApp.getInstance().isExistInAssets(strAudioFile);
                if (isAudioExist) {
                    // Play mode 2 is saved as soon as the audio pack is found, before extraction.
                    zipPathList.add(strAudioFile);
                    savePathList.add(DefinitionAdv.AUDIOTOUR_PATH);
                    filterList.add("");
                    PreferencesUtils.putInt(getApplicationContext(),
                            ApkXFInstaller.PlayModeKey,
                            2);
                }
            }
            // iCounterAllAudio is never changed in this task, so this always logs 0.
            MyApp.saveLog("ReleaseContentTask started iCounterAllAudio=" + iCounterAllAudio,
                    "ReleaseContentTask.log");
            // speaker
            String strSpeakerFile = DefinitionAdv.DATA_EMBED_PACK_SPEAKER;
            if (MyApp.getInstance().isExistInAssets(strSpeakerFile)) {
                zipPathList.add(strSpeakerFile);
                savePathList.add(DefinitionAdv.getAudioPath());
                filterList.add("");
            }

            // data
            String strDataFile = DefinitionAdv.DATA_EMBED_PACK;
            // Data goes to getDataFolder() here, with the "data" filter.
            if (MyApp.getInstance().isExistInAssets(strDataFile)) {
                zipPathList.add(strDataFile);
                savePathList.add(DefinitionAdv.getDataFolder());
                filterList.add("data");
            }

            // Runs on the background thread; progress and text formatted with strPattern go to
            // updateProgressHandler.
            UnZipManager.unZipFileList(zipPathList, savePathList, filterList,
                    updateProgressHandler, strPattern);
            DefinitionAdv.WriteLog(tag, "NewReleaseContentTask  unZip");
            // done
            try {
                // Written after unzipFileList returns, whatever it did.
                FileUtil.createFile(DefinitionAdv.INSTALLED_FILE,
                        "installation done");
            } catch (Exception e) {
                e.printStackTrace();
            }
            MyApp.getInstance().getMainTourData("unzip");
            DefinitionAdv.WriteLog(tag, "ReleaseContentTask  getMainTourData  ");
            {
                Message msgMessage = new Message();
                msgMessage.what = 101;
                updateProgressHandler.sendMessage(msgMessage);
            }

            return true;
        }
    }

    /**
     * Listens for data-load, location-ready and Wi-Fi location actions; onReceive handles only the
     * first and last.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(DataLoad.DataLoadAction);
        myIntentFilter.addAction("location_ready_action");
        myIntentFilter.addAction("AmapWifiLocationAction");
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    // 在Activity销毁的时候，要记得注销broadcastReceiver
    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate; exceptions are caught, for example if
        // it was never registered.
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            try {
                unregisterReceiver(mBroadcastReceiver);// 取消注册
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads user content only when network status is 1, and only if the image upload folder
     * holds at least one file.
     */
    private void UploadUserContent() {
        int networkStatus = MyApp.checkNetworkStatus();
        if (networkStatus == 1) {

            // 1 images
            boolean isUploadImg = true;
            List<String> listUpload = new ArrayList<String>();
            String strImageUploadFolder = DefinitionAdv.SUMMERPALACE_IMAGE_UPLOAD_PATH;
            File file = new File(strImageUploadFolder);
            // Every regular file in the folder is queued; isUploadImg is always true, so it never
            // filters anything.
            if (file.isDirectory()) {
                File[] filelist = file.listFiles();
                for (int i = 0; i < filelist.length; i++) {
                    if (filelist[i].isFile() && isUploadImg) {
                        listUpload.add(filelist[i].getAbsolutePath());
                    }
                }
            }

            // Only with images present are the on-site text files added, so text files alone are
            // never uploaded.
            if (listUpload.size() >= 1) {
                // 2 yhy_onsite
                String strUploadFolder = DefinitionAdv.AUDIOTOUR_PATH;
                File file1 = new File(strUploadFolder);
                if (file1.isDirectory()) {
                    File[] filelist = file1.listFiles();
                    for (int i = 0; i < filelist.length; i++) {
                        File fFolder = filelist[i];

                        if (fFolder.isDirectory()) {
                            String strName = fFolder.getName();
                            // Only subfolders whose name starts with "com." are searched, in each
                            // one's yhy_onsite folder.
                            if (strName.startsWith("com.")) {
                                String strOnsite = fFolder.getAbsolutePath()
                                        + File.separator + "yhy_onsite"
                                        + File.separator;
                                listUpload.addAll(processOnsite(strOnsite));
                            }
                        }
                    }
                }

                // A single multipart post sends images and text files together, with a localized
                // progress message.
                HttpMultipartPost httpPost = new HttpMultipartPost(this, listUpload);
                String strMessage = getResources().getString(R.string.txt_uploading);
                httpPost.setMessage(strMessage);
                httpPost.execute();
            }
        }
    }

    /**
     * Walks each spot subfolder of an on-site folder and merges their text files; plain files
     * directly in it are ignored.
     */
    private List<String> processOnsite(String strOnsiteFolder) {
        List<String> listTxtUpload = new ArrayList<String>();

        File file = new File(strOnsiteFolder);
        if (file.isDirectory()) {
            File[] filelist = file.listFiles();
            for (int i = 0; i < filelist.length; i++) {
                File fTmp = filelist[i];

                if (fTmp.isDirectory()) {
                    listTxtUpload.addAll(processSpot(fTmp.getAbsolutePath()));
                }
            }
        }

        return listTxtUpload;
    }

    /**
     * Returns paths of the files in a spot folder that qualify as text uploads; subfolders are not
     * searched.
     */
    private List<String> processSpot(String strSpotFolder) {
        List<String> listTxtUpload = new ArrayList<String>();

        File file = new File(strSpotFolder);
        if (file.isDirectory()) {
            File[] filelist = file.listFiles();
            for (int i = 0; i < filelist.length; i++) {
                File fTmp = filelist[i];

                if (fTmp.isFile()) {
                    Log.v("test", "fTmp = " + fTmp.getAbsolutePath());
                    String strName = fTmp.getName();
                    // Matches ".txt" anywhere in the name, so "a.txt.bak" qualifies too.
                    if (strName.contains(".txt")) {
                        // OTHERINFO.TXT is excluded in any letter case.
                        if (!strName.toUpperCase().equals("OTHERINFO.TXT")) {
                            listTxtUpload.add(fTmp.getAbsolutePath());
                        }
                    }
                }
            }
        }

        return listTxtUpload;
    }

}

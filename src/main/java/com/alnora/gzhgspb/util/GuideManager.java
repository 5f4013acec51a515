/*
 * Holds the shared state of the guide screen and runs its setup and teardown. Before the guide UI
 * opens, initParam reads the launch Bundle, registers playback listeners, chooses between a
 * simulated route and real location, starts the floating-window service and TTS, and finally picks
 * the auto-play mode through setAutoPlayStatus. destroyParam undoes this, and it also restores
 * main data when a simulation was running. The boolean flags live on one lazily created instance
 * reached through getInstance. The network-prompt dialog and its context are kept in static fields
 * shared by all callers.
 */
package com.alnora.gzhgspb.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.floatwindow.FenceTool;
import com.alnora.gzhgspb.floatwindow.FloatWindowService;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.OtherAppUtil;
import com.alnora.gzhgspb.happytour.utils.RingPlayer;
import com.alnora.gzhgspb.map.AbstractMapLayout;
import com.alnora.gzhgspb.service.AmapWifiLocation;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.total.model.RouteObject;
import com.alnora.gzhgspb.total.widget.DialogPlus;
import com.alnora.gzhgspb.trace.TraceCollection;
import com.alnora.gzhgspb.tts.AudioPlayBase;
import com.alnora.gzhgspb.tts.TtsService;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class GuideManager {

    public static int BOTTOM_LAYOUT_GET_LOCATION = 104;
    public static final int CheckGpsOpen = 102;

    public static final int LOCATIONCALLBACK = 2;
    public static final int SPOT_LIST_REQUEST = 722;

    public static final int CHECKGPSORBLUETOOTH = 1012; //判断是否有GPS定位或wifi蓝牙定位


    public static final int NOTE_REQUESTONE = 1999;         //添加新灵感
    public static final int NOTE_REQUESTONE_RETURN = 2000;  //添加新灵感之后的刷新动作
    public static final int NOTE_REQUESTONE_ADD = 2008;
    public static final int NOTE_REQUESTONE_ADD_TITLE = 2009;
    public static final int RECORD_REQUEST = 1002;         //录音的KEY
    public static final int NEWSPOTMAP_REQUEST = 1003;     //添加热点时候使用到地图的时候

    public static final int NEWSPOTMAP_RETURNALL = 1004;   //热点回传的经纬度+楼层+地址
    public static final int NEWSPOTMAP_RETURNONLY = 1005;  //仅需要系统展示，但是经纬度无需传递

    public static final int TOASTNOCONTENT = 3101;               //TOAST 无文件URL

    /**
     * Cached network-prompt dialog, reused while calls come from the same context; either button
     * sets it back to null, so the next prompt after a close builds a new one.
     */
    private static DialogPlus dialogPlusOpenNetworkDialog_play = null;
    /**
     * Context the cached dialog was built with, held weakly so this static field does not by
     * itself keep that context reachable.
     */
    private static WeakReference<Context> dialogPlusOpenNetworkDialog_playContext = null;

    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static GuideManager instance;
    public static float Foot_Coord_Error = 20000;
    private boolean bManualLocation = false;//手动定位
    private boolean isSimulator = false;            //是否模拟讲解
    private boolean isAnalogPlay = false;           //是否模拟航点播放
    private boolean isEnterGuideUI = false;         //是否已进入导览界面
    /**
     * Set true when the user ticks the no-remind box in the network dialog;
     * createOpenNetworkDialog_play itself never reads it.
     */
    private boolean noNetworkWarning_play = false;      //是否因为网络原因不启动航点播放
    private boolean noNetworkWarning_data = false;      //是否因为网络原因不启动航点数据下载

    /**
     * Spot name the network dialog was last raised for; it starts empty, and
     * createOpenNetworkDialog_play shows nothing while the same name repeats.
     */
    private String strLastSpotName = "";
    private boolean isShowFootLine = false;         //是否显示足迹线
    /**
     * Filled from the bundle's isFromStart key (true when the key is absent) and turned into the
     * simulator start point: -1 when true, -2 when false.
     */
    private boolean isFromStart = false;            //模拟讲解是否从起点开始

    /**
     * Creates the instance under a lock on the class, so two threads making the first call both
     * receive the same object.
     */
    public static GuideManager getInstance() {
        synchronized (GuideManager.class) {
            if (instance == null) {
                instance = new GuideManager();
            }
        }
        return instance;
    }

    public void setIsFromStart(boolean fromStart) {
        isFromStart = fromStart;
    }

    public boolean getIsFromStart() {
        return isFromStart;
    }

    public void setShowFootLine(boolean showFootLine) {
        isShowFootLine = showFootLine;
    }

    public boolean getShowFootLine() {
        return isShowFootLine;
    }

    public String getLastSpotName() {
        return strLastSpotName;
    }

    public void setLastSpotName(String name) {
        strLastSpotName = name;
    }

    public boolean getNoNetworkWarning_data() {
        return noNetworkWarning_data;
    }

    public void setNoNetworkWarning_data(boolean warning) {
        noNetworkWarning_data = warning;
    }

    public boolean getNoNetworkWarning_play() {
        return noNetworkWarning_play;
    }

    public void setNoNetworkWarning_play(boolean warning) {
        noNetworkWarning_play = warning;
    }

    public boolean getIsAnalogPlay() {
        return isAnalogPlay;
    }

    public void setIsAnalogPlay(boolean analogPlay) {
        isAnalogPlay = analogPlay;
    }

    public boolean getIsEnterGuideUI() {
        return isEnterGuideUI;
    }

    public void setIsEnterGuideUI(boolean enterGuideUI) {
        isEnterGuideUI = enterGuideUI;
    }

    public boolean getIsSimulator() {
        return isSimulator;
    }

    public void setIsSimulator(boolean simulator) {
        isSimulator = simulator;
    }

    public void setManualLocation(boolean manual) {
        bManualLocation = manual;
    }

    public boolean getManualLocation() {
        return bManualLocation;
    }

    /**
     * 设置是否自动播放
     */
    public void setAutoPlayStatus(int iAutoType) {
        // A non-empty default simulator path, or simulation mode, turns auto-play on without
        // persisting it, whatever iAutoType says; these two branches call GlobalParam directly and
        // skip the logging in setAppAutoPlay.
        if (!DefinitionAdv.getDefaultLocationSimulatorPath().equals("")) {
            GlobalParam.setAppAutoPlay(true, false, "isSimulator status");
        } else if (isSimulator == true) {
            GlobalParam.setAppAutoPlay(true, false, "isSimulator status");
        } else {
            // 0 forces auto-play on and 1 forces it off; any other value, such as the -1 that
            // initParam passes when the bundle has no autoType, falls through to the rules below.
            if (iAutoType == 0) {
                setAppAutoPlay(true, false);
            } else if (iAutoType == 1) {
                setAppAutoPlay(false, false);
            } else {
                MyApp.saveLog("setAutoPlayStatus() called isSimulator=" + isSimulator, "autoTourControl.log");
                MyApp.saveLog("setAutoPlayStatus() called FloatWindowService.bStartSimulator=" + FloatWindowService.getStartSimulator(), "autoTourControl.log");
                // The checks are ordered: a trial app is always off, then walk mode is on, then
                // guider mode 0 is on, and anything else is off. Example: not a trial app, not
                // walking, guider mode 1 gives off.
                boolean bIllegal = OtherAppUtil.isTrialApp();
                if (bIllegal) {
                    setAppAutoPlay(false, false);
                } else if (GlobalParam.isWalkMode()) {//步行状态也是自动读取方式
                    setAppAutoPlay(true, false);
                } else if (FenceTool.getGuiderMode() == 0) {
                    setAppAutoPlay(true, false);
                } else {
                    setAppAutoPlay(false, false);
                }

            }
        }
    }

    /**
     * Passes the status and persist flag to GlobalParam under a fixed tag and logs the change;
     * every call in this class passes false for bSetSharedPref.
     */
    public void setAppAutoPlay(boolean status, boolean bSetSharedPref) {
        MyApp.saveLog(" setAppAutoPlay status = " + status, "getAppAutoPlay.log");
        GlobalParam.setAppAutoPlay(status, bSetSharedPref, "NewGuidMapActivity_SdkMapNew");
        if (!status) {
            MyApp.saveLog(" setAppAutoPlay inside ", "getAppAutoPlay.log");
        }
    }

    /**
     * 跳转到真人导览界面
     */
    public void openTrueVoiceWindow(Activity activity) {
        // App type 2 opens the main voice screen with no tour data and skips every check below.
        if (GlobalParam.getCurrentAppType() == 2) {
            Log.e("tourguide", "23333:总版");
            MyApp.startMainTrueVoiceActivity(activity, null, true);
        } else if (MyApp.isSingleDownload()) {
            ITourData iTourDataMain = MyApp.getInstance().getMainTourData("MainActivity gotoDownloadActivity");
            if (iTourDataMain != null) {
                boolean bAudioCompleted = TourDataTool.isAllAudioDataCompleteByTourId(iTourDataMain.getTourId());
                if (bAudioCompleted) {//音频下载完毕
                    MyApp.startMainTrueVoiceActivity(activity, iTourDataMain, true);
                } else {
                    MyApp.startSingleTrueVoiceActivity(activity, iTourDataMain, true, true);
                }
            } else {
                MyApp.saveLogAbsolute("openTrueVoiceWindow main null", "UncaughtExceptionHandler.txt");
            }
        } else {
            Log.e("tourguide", "23333:单行本版");
            ITourData mainTourData = MyApp.getInstance().getMainTourData("btn_truevoice");
            if (mainTourData != null) {
                // Main scene types 0 and 2 both open the city voice screen and type 1 opens the
                // main voice screen; any other type opens nothing.
                int iMainType = GlobalParam.getInstance().getAppMainSceneType();
                if (iMainType == 0) {
                    MyApp.startCityTrueVoiceActivity_ITourData(activity, mainTourData, false);
                } else if (iMainType == 1) {
                    MyApp.startMainTrueVoiceActivity(activity, mainTourData, false);
                } else if (iMainType == 2) {
                    MyApp.startCityTrueVoiceActivity_ITourData(activity, mainTourData, false);
                }
            } else {
                MyApp.saveLogAbsolute("openTrueVoiceWindow main null 1", "UncaughtExceptionHandler.txt");
            }
        }
    }

    /**
     * Cleanup that belongs to simulation runs only when simulation was on or a default simulator
     * path is set; the steps from stopGaoDeLocation onward run on every call.
     */
    public void destroyParam() {
        String strDefaultPath = DefinitionAdv.getDefaultLocationSimulatorPath();
        if (getInstance().getIsSimulator() || !strDefaultPath.equals("")) {
            getInstance().setIsSimulator(false);
            GlobalParam mGlobalParam = GlobalParam.getInstance();
            // Stops the simulator and clears what it left behind: the last main object, the point
            // tags, the auto-play control parameters and the selected spot.
            MyApp.lastMain = null;
            mGlobalParam.pointTagList.clear();
            FloatWindowService.stopSimulator("destroy");
            MyApp.resetAutoPlayService();//重置自动播报的控制参数
            TourDataTool.setLast_select_spot(-1, -1, "onDestroy");
            // Feeds the last Wi-Fi location back into the views, but only when one exists.
            if (AmapWifiLocation.LastWifiAmapLocation != null) {
                MyApp.saveLog("onDestroy called LastWifiAmapLocation being set lat" + AmapWifiLocation.LastWifiAmapLocation.getLatitude() + " lng=" + AmapWifiLocation.LastWifiAmapLocation.getLongitude(), "locationset.log");
                MyApp.updateViewForWifi(AmapWifiLocation.LastWifiAmapLocation, false, "onDestroy()");

            }
            // Restores the main fence and tour data, then clears the remembered coordinate and the
            // in-China state.
            FenceTool.RestoreFenceTool();//恢复主数据
            TourDataTool.restoreTourData();//恢复主数据
            GlobalParam.resetLastCoord();
            GlobalParam.getInstance().resetInChinaNow();
        }
        MyApp.getInstance().stopGaoDeLocation();
        getInstance().setIsEnterGuideUI(false);
        MyApp.getInstance().stopFloatWindowService();
        TtsService.getInstance().pauseSpeak();//暂停播放
        // Deletes the tour filter marker that initParam created at the same path.
        GlobalParam.deleteTourFilterMarker(DefinitionAdv.getTourFilterPath());
    }

    /**
     * 用于提示开启网络播放语音点
     */
    public static void createOpenNetworkDialog_play(final Context context, String strSpotName, int iTourId) {
        MyApp.saveLog(" calling createOpenNetworkDialog_play 1 strSpotName=" + strSpotName, "Logsort.txt");
        MyApp.saveLog(" calling createOpenNetworkDialog_play 1 GuideManager.getInstance().getLastSpotName()=" + GuideManager.getInstance().getLastSpotName(), "Logsort.txt");
        // Shows the prompt once per spot: the name is stored before the dialog opens, so repeated
        // calls for the same spot do nothing until another name arrives. Example: calls for A, A,
        // B, A prompt three times, for A, B and A.
        if (!GuideManager.getInstance().getLastSpotName().equals(strSpotName)) {
            GuideManager.getInstance().setLastSpotName(strSpotName);
            MyApp.saveLog(" calling createOpenNetworkDialog_play 4", "Logsort.txt");
            // Builds a new dialog when none is cached or when the caller's context differs from
            // the one it was made with; both fields are set together, so the weak reference is
            // non-null whenever the dialog is.
            if (dialogPlusOpenNetworkDialog_play == null || dialogPlusOpenNetworkDialog_playContext.get() != context) {
                dialogPlusOpenNetworkDialog_play = new DialogPlus(
                        context);
                dialogPlusOpenNetworkDialog_playContext = new WeakReference<>(context);
            }
            dialogPlusOpenNetworkDialog_play.setCanceledOnTouchOutside(false);
            MyApp.saveLog(" calling createOpenNetworkDialog_play 5", "Logsort.txt");
            MyApp.saveLog("createSetAppAutoPlayDialog 1", "MainObject.log");

            String strTitle = context.getResources().getString(R.string.txt_autoplay_title);

            dialogPlusOpenNetworkDialog_play.setTitleText(strTitle);
            String strContent = context.getResources().getString(R.string.msg_no_network_for_spot_play);
            // Puts the spot name into the message's format placeholder.
            strContent = String.format(strContent, strSpotName);
            dialogPlusOpenNetworkDialog_play.setDesc(strContent);
            MyApp.saveLog(" calling createOpenNetworkDialog_play 7", "Logsort.txt");
            dialogPlusOpenNetworkDialog_play.setPositiveButtonText(context
                    .getString(R.string.txt_open_network));
            dialogPlusOpenNetworkDialog_play.setNegativeButtonText(context
                    .getString(R.string.txt_skip));
            dialogPlusOpenNetworkDialog_play.setEditTextStatus(false, "");
            dialogPlusOpenNetworkDialog_play.setClose(false);
            dialogPlusOpenNetworkDialog_play.setCheckText(context.getString(R.string.no_remind), false);
            dialogPlusOpenNetworkDialog_play.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
                @Override
                public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                    // Ticking the no-remind box sets noNetworkWarning_play whichever button is
                    // pressed.
                    if (dialogPlus.getCheck().isChecked()) {
                        GuideManager.getInstance().setNoNetworkWarning_play(true);
                    }
                    Intent intent = null;
                    // 判断手机系统的版本 即API大于10 就是3.0或以上版本
                    if (Build.VERSION.SDK_INT > 10) {
                        intent = new Intent("android.settings.SETTINGS");
                    } else {
                        intent = new Intent();
                        intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
                    }
                    context.startActivity(intent);
                    dialogPlus.dismiss();
                    // Clearing the static field after dismissing makes the next prompt build a
                    // fresh dialog instead of reusing this one.
                    dialogPlusOpenNetworkDialog_play = null;
                }

                @Override
                public void onDialogPlusNegativeButtonPress(
                        DialogPlus dialogPlus) {
                    if (dialogPlus.getCheck().isChecked()) {
                        GuideManager.getInstance().setNoNetworkWarning_play(true);
                    }
                    dialogPlus.dismiss();
                    dialogPlusOpenNetworkDialog_play = null;
                }
            });
            dialogPlusOpenNetworkDialog_play.show();
        }
    }

    /**
     * 进入导览之前 先调用这个方法
     */
    public void initParam(Bundle bundle, AudioPlayBase.NewTtsStateChangedListener listener) {
        // Forgets the last played object and clears notifications, then registers the one listener
        // on both the ring player and the TTS service.
        AudioPlayBase.setLastPlayObject(null);
        MyApp.getInstance().clearAllNotify();//清空所有的通知
        RingPlayer.getShareRingPlayer().addListener(listener);
        MyApp.getInstance().getTtsService().addListener(listener);
        getInstance().setIsEnterGuideUI(true);
        // Resets the floating-window auto counter on every entry.
        FloatWindowService.iAutoCounter = 0;
        // Stays -1 when there is no bundle, so setAutoPlayStatus then falls back to its later
        // rules.
        int iAutoType = -1;
        // Remembered so that a change in simulation mode can be detected below.
        boolean lastIsSimulator = getInstance().getIsSimulator();
        // Missing keys default to autoType -1, no simulation and starting from the beginning; with
        // no bundle at all, simulation is switched off and isFromStart keeps its previous value.
        if (bundle != null) {
            iAutoType = bundle.getInt("autoType", -1);
            boolean isSimulatorIn = bundle.getBoolean("issimulator", false);
            getInstance().setIsSimulator(isSimulatorIn);
            isFromStart = bundle.getBoolean("isFromStart", true);
            Serializable serializable = bundle.getSerializable("routeobject");
            if (serializable != null) {
                RouteObject routeObjectIn = (RouteObject) serializable;
                if (routeObjectIn != null) {
                    // A route in the bundle makes its parent tour the last tour line and the last
                    // selected spot.
                    int key = TourDataTool.getTourDataId(routeObjectIn.getParentType(), routeObjectIn.getParentId());
                    GlobalParam.getInstance().lastTourLineTourID = key;
                    GlobalParam.getInstance().setLastTourLineName(routeObjectIn.getName());
                    TourDataTool.setLast_select_spot(routeObjectIn.getParentId(), routeObjectIn.getParentType(), "手动选择路线" + routeObjectIn.getName());
                }
            }

        } else {
            getInstance().setIsSimulator(false);
        }

        // Auto-play control data is reset only when simulation mode changed, for example when the
        // last entry was simulated and this one is real.
        if (lastIsSimulator != getInstance().getIsSimulator()) {
            MyApp.resetAutoPlayService();
            MyApp.saveLog("把自动播报的控制参数，再做初始化", "lastIsSimulator.log");
        }

        String strCoordPath = DefinitionAdv.getRouteLocationSimulatorPath();
        // A route path equal to the default simulator path turns simulation on even if the bundle
        // did not ask for it.
        if (!strCoordPath.equals("") && strCoordPath.equals(DefinitionAdv.getDefaultLocationSimulatorPath()))//如果是走默认的就直接认为是模拟路线
        {
            getInstance().setIsSimulator(true);
        }
        MyApp.saveLog("isSimulator=" + getInstance().getIsSimulator() + " strCoordPath=" + strCoordPath, "GenLocationSimulator.log");
        // Simulation runs only when the coordinate file exists; otherwise, even in simulation
        // mode, real Gaode and Wi-Fi location are started instead.
        if (getInstance().getIsSimulator() && FileUtil.fileExist(strCoordPath)) {
            GlobalParam.resetLastCoord();
            MyApp.saveLog("isSimulator=" + getInstance().getIsSimulator() + " strCoordPath=" + strCoordPath, "GenLocationSimulator.log");
            if (strCoordPath.equals(DefinitionAdv.getDefaultLocationSimulatorPath())) {
                DefinitionAdv.setRouteAppParam(strCoordPath);
            }
            int iStartPoint;
            if (isFromStart) {
                iStartPoint = -1;
            } else {
                iStartPoint = -2;
            }
            // The two lines below run only when startSimulator reports success.
            if (FloatWindowService.startSimulator(strCoordPath, isFromStart, iStartPoint, "NewGuidMapActivity_SdkMapNew oncreate ")) {
                MyApp.saveLog("startSimulator inside 1", "GenLocationSimulator.log");
                MyApp.lastMain = null;
                GlobalParam.getInstance().pointTagList.clear();
            }
        } else {
            MyApp.saveLog("NewGuidMap  startGaoDeLocation() called", "locationset.log");
            MyApp.getInstance().startGaoDeLocation();
            MyApp.startWifiLocation();
        }

        // Runs for both location sources.
        MyApp.getInstance().startFloatWindowService();
        GlobalParam.createTourFilterMarker(DefinitionAdv.getTourFilterPath());
        MyApp.getInstance().getTtsService().init();

        GlobalParam.getInstance().lastTourLineTourID = -1;
        GlobalParam.getInstance().setLastTourLineName("");
        GlobalParam.tourDataUpdate(1);

        // Picks the map reset timer: tour type 2 sets desity to 100, which is below 1000 and gives
        // 20000; every other case keeps 2000 and gets 60000.
        int desity = 2000;
        ITourData td = MyApp.getInstance().getMainTourData("newGuid onCreate");
        if (td != null && td.getTourType() == 2)//航线类型使用较短的地图重置时间
        {
            desity = 100;
        }
        if (desity < 1000)//景区内部
        {
            AbstractMapLayout.ResetMapTimer = 20000;
        } else//外部
        {
            AbstractMapLayout.ResetMapTimer = 60000;
        }

        FloatWindowService.setSpeakStatus(false, 0, "NewGuid onCreate");
        // Comes after the bundle and route-path checks because setAutoPlayStatus reads
        // isSimulator, which is settled only at this point.
        getInstance().setAutoPlayStatus(iAutoType);
        TraceCollection.resetInstance();
    }

    /**
     * 若当前选中的景点为特殊景点，则将其记录为特殊景点
     */
    public void GuideInitCheckSpecial() {
        // Looks up the last selected spot in the spot cache by id and type; a special spot is
        // recorded as the last special spot, otherwise nothing changes.
        ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, TourDataTool.getLastSelectedSpotId(), TourDataTool.getLastSelectedSpotType());
        if (td != null && td.isSpecial()) {
            TourDataTool.setLast_Special_spot(TourDataTool.getLastSelectedSpotId(), TourDataTool.getLastSelectedSpotType(), "DetailActivity Ondestroy");
        }
    }
}

/*
 * Runs automatic audio-guide narration, a route-replay location simulator and iBeacon scanning
 * from static timers and flags. A three-second timer calls autoTourControlInit, which uses a
 * static busy flag so only one narration check runs at a time. autoTourControl checks GPS, guide
 * UI, auto-play, location, call and playback conditions. autoTour_continue then picks a
 * scene-specific play mode, builds a beacon or GPS candidate list and passes it to
 * MyApp.updatePlayList. Each return path of these checks clears the busy flag, at once or after a
 * delay posted through a handler, while startSimulator/stopSimulator and startBeacon drive their
 * own timers and shared lists.
 */
package com.alnora.gzhgspb.floatwindow;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.beacon.iBeaconClass.iBeacon;
import com.alnora.gzhgspb.beacon.iBeaconSpot;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.map.utils.GeoUtils;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdvPara;
import com.alnora.gzhgspb.happytour.utils.GenUtil;
import com.alnora.gzhgspb.happytour.utils.OtherAppUtil;
import com.alnora.gzhgspb.rangeaudio.PointTag;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.trace.DateUtil;
import com.alnora.gzhgspb.trace.TracePointFilter;
import com.alnora.gzhgspb.util.GuideManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most state here is static, so timers, flags, the beacon list and the seen-id maps outlive a
 * single service instance and are shared with callers elsewhere in the app.
 */
public class FloatWindowService extends Service {
    private static BroadcastReceiver receiver;
    /**
     * Created once per process; the null check in onStartCommand keeps repeated start commands
     * from scheduling a second narration loop.
     */
    private static Timer timerAutoTour;
    /**
     * Created on the first successful startSimulator and kept afterwards; its period is fixed from
     * the simulator interval seen at that first start.
     */
    private static Timer timerAutoRoute;
    /**
     * msg.what carries a delay in milliseconds, not a message type; handling it clears the busy
     * flag after that delay, which lets the AsyncTask and timer threads hand the release back to
     * this handler's looper.
     */
    final Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            boolean bStatus = false;
            int iSetDelay = msg.what;
            setSpeakStatus(bStatus, iSetDelay," handler");
        }
    };
    private String TAG = "FloatWindowService";
    /**
     * True while a narration check is in flight; autoTourControlInit skips new checks while it is
     * set, except when the time limits force it off.
     */
    private static boolean bSpeakServiceStatus = false;
    /**
     * Built when the class is initialised, so delayed releases run on that thread's looper.
     */
    private static Handler handlerSpeak = new Handler();

    /**
     * A delay of 0 sets the flag synchronously on the calling thread; any other value posts it,
     * e.g. 5000 keeps the busy flag set for five more seconds before the next three-second tick
     * can start a check.
     */
    public static void setSpeakStatus(final boolean bStatus, int iSetDelay,String strSource) {
        if(iSetDelay==0)
        {
            setSpeakServiceStatus(bStatus,strSource);
        }
        else
        {
            handlerSpeak.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setSpeakServiceStatus(bStatus,strSource);
                }
            },iSetDelay);
        }
    }
    /**
     * Read from the "ifremind" preferences key "range_play" on each start command, falling back to
     * 20 when the key is absent.
     */
    public static int setplayRadio = 20;
    private Timer timer;
    /**
     * Fires at the simulator interval and pushes the simulator's current fix into MyApp only while
     * the start flag is set, so clearing the flag pauses replay without cancelling the timer.
     */
    private static TimerTask autoRouteTask = new TimerTask() {
        public void run() {
                MyApp.saveLog("autoRouteTask called bStartSimulator=" + getStartSimulator(), "GenLocationSimulator.log");
                if (getStartSimulator()) {
                    MyApp.saveLog("--------------updateViewForGps called inside autoRouteTask  called ", "GenLocationSimulatorming.log");
                    MyApp.updateViewForGps(MyApp.locationSimulator.getCurrentLocation());
                }
        }
    };
    /**
     * Set by startSimulator and cleared by stopSimulator unconditionally; the replay timer and
     * autoTour_continue read bStartSimulatorNew through getStartSimulator instead.
     */
    public static boolean bSimulatorStarted = false;
    public static boolean bStartSimulator1=false;
    private static boolean bStartSimulatorNew=false;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        GenUtil.print(TAG, "FloatWindowService onStartCommand");

        // The loop task starts immediately (delay 0) and then repeats every 3000 ms at a fixed
        // rate.
        if (timerAutoTour == null) {
            timerAutoTour = new Timer();
            timerAutoTour.scheduleAtFixedRate(autoLoopTask, 0, 3 * 1000);
        }


        // The default simulator file is auto-started for every configuration except app type 1
        // with main scene type 13; the other scene types only need the file to exist.
        if (!(GlobalParam.getCurrentAppType() == 1 &&
                    GlobalParam.getInstance().getAppMainSceneType() == 13)) {
            String strPath = DefinitionAdv.getDefaultLocationSimulatorPath();
            if (FileUtil.fileExist(strPath))
                startSimulator("", true, -1, "onStartCommand");
        }


        // Loaded before the receiver is registered so the range value is set before any broadcast
        // arrives.
        SharedPreferences settings = getSharedPreferences("ifremind", 0);
        setplayRadio = settings.getInt("range_play", 20);


        registerBoradcastReceiver();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * lastTimer and lastHomeMode are read and written only by RefreshTask.
     */
    private long lastTimer = 0;
    private boolean lastHomeMode = false;

    /**
     * Returns true only when a simulator exists or can be created; strCoordPath is used only when
     * MyApp.locationSimulator is still null, so a later call with another path keeps the existing
     * simulator.
     */
    public static boolean startSimulator(String strCoordPath, boolean isFromStart, int iStartPoint, String strFrom) {
        boolean result = false;
        MyApp.saveLog("-------------- startSimulator called from " + strFrom, "GenLocationSimulator.log");
        MyApp.saveLog("startSimulator called isFromStart " + isFromStart, "GenLocationSimulator.log");
        MyApp.saveLog("startSimulator called iStartPoint " + iStartPoint, "GenLocationSimulator.log");
        if (MyApp.locationSimulator == null) {
            MyApp.locationSimulator = DefinitionAdv.getLocationSimulator(strCoordPath);
        }

        if (MyApp.locationSimulator != null) {
            MyApp.saveLog("startSimulator inside ", "GenLocationSimulator.log");
            // The real GaoDe and Wifi location sources are stopped before the simulated fix is
            // reset and pushed.
            MyApp.getInstance().stopGaoDeLocation();

            MyApp.stopWifiLocation();
            // isFromStart and iStartPoint choose where replay resumes; onStartCommand passes true
            // and -1.
            MyApp.locationSimulator.resetLocation(isFromStart, iStartPoint);

            AMapLocation aMapLocation = MyApp.locationSimulator.getCurrentLocation();
            // The same simulated fix is delivered once through the GPS path and once through the
            // Wifi path so both views start from it.
            MyApp.updateViewForGps(aMapLocation);
            MyApp.saveLog("--------------updateViewForGps called inside startSimulator  called ", "GenLocationSimulatorming.log");
            MyApp.updateViewForWifi(aMapLocation, false, "simulator wifi onLocationChanged");

            Log.e("getParameter", "startSimulator 初始化 timerAutoRoute " + MyApp.locationSimulator.getInterval() * 1000);
            bSimulatorStarted = true;
            // Because stopSimulator never nulls this timer, a restart reuses the running timer and
            // simply re-enables it through the start flag.
            if (timerAutoRoute == null) {
                timerAutoRoute = new Timer();
                timerAutoRoute.scheduleAtFixedRate(autoRouteTask, 0, MyApp.locationSimulator.getInterval() * 1000);
            }
            setStartSimulator(true,"startSimulator");
            result = true;
        }
        return result;
    }

    /**
     * Every change is logged with its caller name, which is the only record of who toggled
     * simulation.
     */
    public static void setStartSimulator(boolean bStartSimulator,String strFrom)
    {
        MyApp.saveLog("setStartSimulator bStartSimulator="+bStartSimulator+" from="+strFrom,"Loglocation.txt");
        bStartSimulatorNew = bStartSimulator;
    }
    public static boolean getStartSimulator()
    {
        return bStartSimulatorNew;
    }

    /**
     * Pauses simulation by clearing flags; the start flag and location parameters are reset only
     * if the replay timer was ever created, otherwise only bSimulatorStarted changes.
     */
    public static void stopSimulator(String strFrom) {
        MyApp.saveLog("stopSimulator called " + strFrom, "GenLocationSimulator.log");
        bSimulatorStarted = false;

          if (timerAutoRoute != null) {
         setStartSimulator(false,"stopSimulator");
            MyApp.saveLog("stopSimulator called", "GenLocationSimulator.log");

            GlobalParam.getInstance().resetLocationParam();
        }
    }


    @Override
    public void onDestroy() {
        // unregisterReceiver throws when the receiver is not registered; the catch keeps that from
        // aborting the rest of teardown.
        if (mBroadcastReceiver != null) {
            try {
                unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        super.onDestroy();
    }

    /**
     * Listens for the border-play broadcast action and "downloadfinish"; both are handed to
     * autoTourControlInit.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(MyApp.strBorderPlayCast);
        myIntentFilter.addAction("downloadfinish");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * Only the action string reaches autoTourControlInit; extras in the intent are not read.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            MyApp.saveLog("触发 action = " + action, "autoTourControl.log");

            autoTourControlInit(action);

        }
    };

    /**
     * When exactly 1, the next check runs autoTour_continue synchronously and bumps the counter to
     * 2, so that synchronous path runs once per time it is set back to 1.
     */
    public static int iAutoCounter = 0;
    /**
     * Only the "autoloop" action does work; any other action produces the log entry alone. The
     * flag is set before autoTourControl runs, so overlapping ticks see it as busy.
     */
    private void autoTourControlInit(String action) {
        MyApp.saveLog("getSpeakServiceStatus() =" + getSpeakServiceStatus() + " action＝" + action, "autoTourControl.log");
        if (action.equals("autoloop")) {
            if (getSpeakServiceStatus()) {
                MyApp.saveLog("进行中，返回", "autoTourControl.log");
                // Stale-busy recovery: with lastTimerSetStatus 70 s ago, the flag is cleared only
                // if no media is playing; at 310 s ago it is cleared even during playback.
                if (System.currentTimeMillis() - lastTimerSetStatus > 60 * 1000) {
                    if (!MyApp.isMediaPlaying())
                        setSpeakServiceStatus(false, "限制 60秒");
                }
                if (System.currentTimeMillis() - lastTimerSetStatus > 300 * 1000)
                    setSpeakServiceStatus(false, "限制 300秒");
            } else {
                setSpeakStatus(true,0,"autoTourControlInit 开始 ");
                // The timestamp marks when this check claimed the flag; the 60 s and 300 s limits
                // above are measured from it.
                lastTimerSetStatus = System.currentTimeMillis();
                autoTourControl();
            }
        }
    }

    /**
     * Instance task run on the Timer thread every three seconds; it drives the same entry point as
     * the broadcasts.
     */
    TimerTask autoLoopTask = new TimerTask() {
        public void run() {
            autoTourControlInit("autoloop");

            MyApp.saveLog("autoLoopTask autoTourControlInit called", "autoTourControl.log");
        }
    };
    /**
     * Time of the last successful claim of the busy flag, in milliseconds from
     * System.currentTimeMillis.
     */
    public static long lastTimerSetStatus = 0;

    /**
     * Runs autoTour_continue on a background thread; the busy flag is released by the handler
     * messages that method sends, not by onPostExecute.
     */
    class AutoTourTask extends AsyncTask<Object, Object, Object> {

        String strParam = "";

        @Override

        protected Object doInBackground(Object... value) {
            strParam = (String) value[0];
            MyApp.saveLog("test4", "autoTourControl.log");
            return autoTour_continue();
        }

        @Override
        protected void onPostExecute(Object result) {

            super.onPostExecute(result);


        }
    }

    /**
     * Gate before the playlist work: each failed condition clears the busy flag immediately with a
     * reason string for the log. Guider mode 0 skips the GPS-enabled check, as does running in
     * simulator mode.
     */
    private void autoTourControl() {


        if (FenceTool.getGuiderMode() != 0 &&
                !GuideManager.getInstance().getIsSimulator() &&
                !GeoUtils.gpsIsOpen()) {

            MyApp.saveLog(" gps Is not Open ", "autoTourControl.log");
            setSpeakStatus(false, 0, "没有打开gps");
            return;
        }


        MyApp.saveLog("GuideManager.getInstance().getIsEnterGuideUI()=" + GuideManager.getInstance().getIsEnterGuideUI(), "autoTourControl.log");
        // Narration continues only while the guide UI is open.
        if (!GuideManager.getInstance().getIsEnterGuideUI()) {
            setSpeakStatus(false, 0, "只有进入导游UI，自动播报才继续");
            return;
        }

        //是否是自动播报
        boolean isAutoPlay = GlobalParam.getAppAutoPlay();
        MyApp.saveLog("检查是否是自动播报  isAutoPlay=" + isAutoPlay, "autoTourControl.log");
        if (!isAutoPlay) {
            setSpeakStatus(false, 0, "检查是否是自动播报");
            return;
        }

        //检查位置是否定位或者信标模式
        if (FenceTool.isBeaconMode() || GlobalParam.getInstance().locationReady_rough()) {
            // Reached only in beacon mode or once a rough location exists; analog playback, an
            // active call, recording mode and current media playback each end the check here.
            if (GuideManager.getInstance().getIsAnalogPlay()) {
                setSpeakStatus(false, 0, "isAnalogPlay");
                return;
            }

            //检查是否在通话
            if (!GlobalParam.isCallPhoneStatus && !MyApp.getInstance().recordingMode) {

                //检查当前播音的状态
                GlobalParam.checkAutoPlayStatus();
                //当前是否正在播放

                if (MyApp.isMediaPlaying()) {
                    // A playing item means the next tick will try again once the busy flag is
                    // released here.
                    MyApp.saveLog(" 正在进行播报，直接跳过自动播报 ", "autoTourControl.log");
                    setSpeakStatus(false, 0, " mediaPlaying");
                    return; //自动播报退出
                }

                // Either path ends in autoTour_continue, which releases the busy flag itself
                // through the handler.
                MyApp.saveLog("test3", "autoTourControl.log");
                //启动一个异步模式，进行查询操作
                if (iAutoCounter == 1) {
                    iAutoCounter++;
                    autoTour_continue();
                } else {
                    AutoTourTask autoTourTask = new AutoTourTask();
                    autoTourTask.execute("" + Math.random());
                }
                MyApp.saveLog("test3-1", "autoTourControl.log");
            } else {
                setSpeakStatus(false, 0, "过滤条件， 拨打或接听电话,开启录音模式跳过");
            }

        } else {
            MyApp.saveLog("检查位置是否定位成功 粗略位置就可以 - 不成功", "autoTourControl.log");
            setSpeakStatus(false, 0, "检查位置是否定位成功 粗略位置就可以 - 不成功");
        }

    }

    /**
     * Decides whether narration should proceed and rebuilds the playlist. Returns false after
     * border-only results, stale GPS in walk mode or an empty GPS list in guider mode 2; returns
     * true after the playlist update. Each path sends one handler message whose what is the delay
     * before the busy flag clears.
     */
    private boolean autoTour_continue() {
        // 2 means "not a border announcement"; it stays 2 when no scene branch below matches, e.g.
        // a main scene type of 5 or a world-theme simulator with no default route.
        int iBorderPlay = 2;
        if (GlobalParam.getCurrentAppType() == 1) {
            MyApp.saveLog("test5", "autoTourControl.log");
            if (GlobalParam.getInstance().getAppMainSceneType() != 13) //不是自定义主题
            {
                // This block only runs while simulating with an empty default simulator path.
                String strDefaultPath = DefinitionAdv.getDefaultLocationSimulatorPath();
                if (getStartSimulator()                                              //进行模拟
                        && strDefaultPath.equals("")) {                                 //但是没有选择任何模拟数据
                    ITourData soMainObject = MyApp.getInstance().getMainTourData("autoCityPlayMode");
                    if (soMainObject != null) {
                        PointTag pTag = GlobalParam.getInstance().getPointTag(soMainObject.getParentId(), soMainObject.getTourName());
                        if (pTag == null &&  //未播报过
                                GlobalParam.getInstance().getAppMainSceneType() == 2) {  //当前是景点主题
                            // Walk mode is switched on and straight back off, so the final value
                            // is always false; the comment states this makes the playback
                            // conditions get checked again.
                            GlobalParam.setWalkMode(true);   //设置成步行模式，重新检查播报条件成功
                            GlobalParam.setWalkMode(false);
                        }
                    } else {
                        MyApp.saveLogAbsolute("openTrueVoiceWindow main null","UncaughtExceptionHandler.txt");
                    }
                }
            }
            MyApp.saveLog("test6", "autoTourControl.log");
            MyApp.saveLog("autoTour_continue GlobalParam.getInstance().getAppMainSceneType()=" + GlobalParam.getInstance().getAppMainSceneType(), "autoTourControl.log");
            // Scene types: 0 city, 1 country, 2 scenic spot (beacon or GPS variant), 13 custom
            // route; each MyApp call returns the border code tested below.
            if (GlobalParam.getInstance().getAppMainSceneType() == 0) {  //城市主题
                iBorderPlay = MyApp.autoCityPlayMode();
            } else if (GlobalParam.getInstance().getAppMainSceneType() == 1) { //乡村主题
                iBorderPlay = MyApp.autoCountryPlayMode();
            } else if (GlobalParam.getInstance().getAppMainSceneType() == 2) { //景点主题
                MyApp.saveLog("autoScenePlayMode_beacon FenceTool.getGuiderMode()=" + FenceTool.getGuiderMode(), "logtts.txt");

                if (FenceTool.isBeaconMode()) {
                    MyApp.saveLog("1 autoScenePlayMode_beacon FenceTool.getGuiderMode()=" + FenceTool.getGuiderMode(), "logtts.txt");

                    iBorderPlay = MyApp.autoScenePlayMode_beacon();

                } else {
                    MyApp.saveLog("2 autoScenePlayMode_beacon FenceTool.getGuiderMode()=" + FenceTool.getGuiderMode(), "logtts.txt");

                    iBorderPlay = MyApp.autoScenePlayMode();
                }
            } else if (GlobalParam.getInstance().getAppMainSceneType() == 13) { //路线自定义
                MyApp.saveLog("test7", "autoTourControl.log");
                iBorderPlay = MyApp.autoRoutePlayMode();
            }
        } else {                                                       //世界主题
            // World theme: in analog or simulator mode the world check runs only when the route
            // simulator path is non-empty and equals the default simulator path.
            MyApp.saveLog("autoTour_continue 播报边界控制  iBorderPlay=" + iBorderPlay, "autoTourControl.log");
            if (GuideManager.getInstance().getIsAnalogPlay() ||             //模拟模式
                    GuideManager.getInstance().getIsSimulator()) {
                String strCoordPath = DefinitionAdv.getRouteLocationSimulatorPath();
                if (!strCoordPath.equals("") &&
                        strCoordPath.equals(DefinitionAdv.getDefaultLocationSimulatorPath())) {         //但是使用默认路线
                    iBorderPlay = MyApp.autoWorldPlayMode();
                }
            } else {
                iBorderPlay = MyApp.autoWorldPlayMode();
            }
        }
        MyApp.saveLog("autoTour_continue 播报边界控制  iBorderPlay=" + iBorderPlay, "autoTourControl.log");
        // Border code 0 holds the busy flag 5000 ms and 1 holds it 100 ms, then both stop without
        // touching the playlist.
        if (iBorderPlay == 0) {
            MyApp.saveLog("播报边界而已 5000", "autoTourControl.log");

            Message msg = handler.obtainMessage();
            msg.what = 5000;
            handler.sendMessage(msg);
            return false;
        } else if (iBorderPlay == 1) {
            MyApp.saveLog("播报边界而已 100", "autoTourControl.log");

            Message msg = handler.obtainMessage();
            msg.what = 100;
            handler.sendMessage(msg);
            return false;
        } else {
            MyApp.saveLog("不是播报边界，继续", "autoTourControl.log");

            // Outside beacon mode, a last GPS fix older than 30000 ms in walk mode stops
            // narration; e.g. now 100000 and last fix 65000 gives 35000, so the flag is released
            // at once and false is returned.
            if (!FenceTool.isBeaconMode()) { //如果不是信标模式，判断上次位置定位时间，如果时间超过30秒，暂停自动播报
                    long timersNow = DateUtil.getMillis();
                    if (timersNow - GlobalParam.getInstance().getLastGpsTimer() > 30000 && //当前时间与上次定位时间差
                            GlobalParam.isWalkMode()) {                                        //步行模式
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        handler.sendMessage(msg);
                        MyApp.saveLog("在景区里面,但是gps工作不正常,自动播报不要继续", "autoTourControl.log");
                        return false;
                    }
                }


            MyApp app = MyApp.getInstance();
            MyApp.saveLog("找到符合播报条件的景点+景区列表", "autoTourControl.log");
            List<ITourData> iTourDataList;
            ArrayList<PointTag> pointPlayList_beacon = new ArrayList<PointTag>();
            ArrayList<PointTag> pointPlayList_gps = new ArrayList<PointTag>();
            MyApp.saveLog(" FenceTool.isBeaconMode()= " + FenceTool.isBeaconMode(), "LogPTBeacon.txt");
            // Beacon candidates are gathered only without the simulator and in guider mode 0 or 1;
            // otherwise the beacon list stays empty.
            if (!GuideManager.getInstance().getIsSimulator()) {
                if (FenceTool.getGuiderMode() == 1 ||
                        FenceTool.getGuiderMode() == 0) {

                    iTourDataList = FenceTool.getCurrPointPlayList_beacon();           //取得景点数据
                    pointPlayList_beacon = app.getPointPlayList_beacon(iTourDataList);
                }
            }
            MyApp.saveLog("找到符合播报条件的景点+景区列表 pointPlayList_beacon=" + pointPlayList_beacon.size(), "autoTourControl.log");

            // GPS candidates are built only when no beacon candidate was found, and only in guider
            // mode 1 or 2 or under the simulator, so mode 0 without a simulator ends with both
            // lists empty.
            if (pointPlayList_beacon.size() == 0) {  //信标数据为空

                if (FenceTool.getGuiderMode() == 1 ||
                        FenceTool.getGuiderMode() == 2 ||
                        GuideManager.getInstance().getIsSimulator()) {  //模拟

                    // Custom-route themes filter through getAllValidData; image-map mode uses all
                    // image-map data; otherwise the full point list is copied.
                    if (GlobalParam.getCurrentAppType() == 1 &&
                            GlobalParam.getInstance().getAppMainSceneType() == 13) {
                        List<ITourData> iTourDataList_1 = FenceTool.getPointPlayList();
                        iTourDataList = getAllValidData(iTourDataList_1);
                        MyApp.saveLog("after getAllValidData iTourDataList.size()=" + iTourDataList.size(), "autoTourControl.log");
                    } else {

                        if (OtherAppUtil.getMapMode() == 1) {

                            iTourDataList = FenceTool.getAllImageMapTourData();
                        } else {

                            List<ITourData> iTourDataList_1 = FenceTool.getPointPlayList();
                            iTourDataList = getAllWithoutCertainType(iTourDataList_1);
                            MyApp.saveLog("after getAllWithoutSubObject iTourDataList_1.size()=" + iTourDataList.size(), "autoTourControl.log");
                            for (int i = 0; i < iTourDataList.size(); i++) {
                                MyApp.saveLog(i + " after getAllWithoutSubObject iTourDataList_1.getTourName()=" + iTourDataList.get(i).getTourName(), "autoTourControl.log");

                            }
                        }
                    }
                    // An empty list stops narration only in guider mode 2; in mode 1 or simulator
                    // mode an empty list still flows into getPointPlayListNew.
                    if (iTourDataList.size() < 1
                            && FenceTool.getGuiderMode() == 2) {
                        MyApp.saveLog("iTourDataList!=null", "autoTourControl.log");

                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        handler.sendMessage(msg);
                        return false;
                    } else {
                        // The city-mode radius is set before getPointPlayListNew builds the GPS
                        // candidates.
                        MyApp.setCityModeRadiusNew();
                        pointPlayList_gps = app.getPointPlayListNew(iTourDataList);
                        MyApp.saveLog("after getPointPlayListNew pointPlayList_gps.size()=" + pointPlayList_gps.size(), "autoTourControl.log");
                    }


                }
                MyApp.saveLog("找到符合播报条件的景点+景区列表 pointPlayList_gps=" + pointPlayList_gps.size(), "autoTourControl.log");
            }


            ArrayList<PointTag> pointPlayList = new ArrayList<PointTag>();
            // Beacon candidates take precedence; the two lists are never merged.
            if (pointPlayList_beacon.size() > 0) {//拥有信标的播报优先
                pointPlayList.addAll(pointPlayList_beacon);
            } else  //gps
            {
                pointPlayList.addAll(pointPlayList_gps);
            }

            int iDelay = 0;
            // A successful update holds the busy flag 5000 ms, otherwise it is released at once;
            // true is returned either way.
            if (app.updatePlayList(pointPlayList))                        //播报列表更新成功
                iDelay = 5000;
            Message msg = handler.obtainMessage();
            msg.what = iDelay;
            handler.sendMessage(msg);

            return true;
        }
    }


    /**
     * Linear scan that returns true at the first element for which isEqualTo holds; an empty list
     * gives false.
     */
    private boolean isExist(ArrayList<PointTag> p, PointTag pTag) {
        for (int i = 0; i < p.size(); i++) {
            PointTag pt = p.get(i);
            if (pt.isEqualTo(pTag))
                return true;
        }
        return false;
    }

    /**
     * Empty until the first saveToFolder call; once set, the log file is not recreated even if
     * creation failed.
     */
    private static String strSavePath = "";



    /**
     * Appends one line per previously unseen tour id to selected.log, in the form
     * parentId_tourId_score_name_audioFlag; null entries are skipped.
     */
    private static void saveToFolder(List<ITourData> iTourDataList) {

        if (strSavePath.equals("")) {
            strSavePath = DefinitionAdv.AUDIOTOUR_PATH + "selected.log";
            try {
                // The header and the current defRadiusKm are written only on first use; exceptions
                // here are printed and writing continues.
                FileUtil.createFile(strSavePath, "以下是20公里内所有先关的数据\r\n", "utf-8");

                FileUtil.AppendToFile(strSavePath, " DefinitionAdvPara.defRadiusKm=" + DefinitionAdvPara.defRadiusKm, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("saveToFolder", "strSavePath=" + strSavePath);
        }

        for (int i = 0; i < iTourDataList.size(); i++) {
            ITourData itData = iTourDataList.get(i);
            if (itData != null) {
                int iKey = itData.getTourId();
                // The static map acts as a seen-set across calls, so a tour id already logged in
                // an earlier call is not written again.
                if (!map.containsKey(itData.getTourId())) {
                    map.put(iKey, 0.0);
                    String str = itData.getParentId() + "_" + itData.getTourId() + "_" + itData.getTourScore() + "_" +
                            itData.getTourName() + "_" + itData.isAudioFlag() + "\n";
                    FileUtil.AppendToFile(strSavePath, str, "utf-8");

                    Log.e("saveToFolder", "str=" + str);
                }
            }
        }
    }


    /**
     * Returns a new list with every input entry in the same order, nulls included; nothing is
     * filtered.
     */
    private List<ITourData> getAllWithoutCertainType(List<ITourData> iTourDataListIn) {
        MyApp.saveLog("getAllWithoutSubObject iTourDataListIn.size()=" + iTourDataListIn.size(), "autoTourControl.log");
        List<ITourData> iTourDataList = new ArrayList<ITourData>();

        for (int i = 0; i < iTourDataListIn.size(); i++) {
            ITourData itData = iTourDataListIn.get(i);
            iTourDataList.add(itData);

        }
        return iTourDataList;
    }

    /**
     * Keyed by tour id; only key presence is used, the 0.0 value is a placeholder.
     */
    public static HashMap<Integer, Double> map = new HashMap<Integer, Double>();

    /**
     * Id set of type-0 entries found to contain the rough location; entries are never removed
     * here, so one found once stays in effect for later calls.
     */
    public static HashMap<Integer, String> hmap = new HashMap<Integer, String>();

    /**
     * Two passes: first records type-0 entries whose scene contains the rough location, then keeps
     * type-0 entries whose tour id is recorded, children whose parentType is 0 and whose parent id
     * is recorded, and every child with parentType 2. Example: if city 7 is recorded, a spot with
     * parentType 0 and parentId 7 is kept.
     */
    private List<ITourData> getAllValidData(List<ITourData> iTourDataListIn) {


        GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
        for (int i = 0; i < iTourDataListIn.size(); i++) {
            ITourData itData = iTourDataListIn.get(i);
            if (itData != null && itData.getTourType() == 0) {
                MyApp.saveLog(i + " inside  city itData.getTourName() = " + itData.getTourName() + " itData.getTourType()=" + itData.getTourType(), "autoTourControl.log");

                if (MyApp.inScene(itData, coord)) {
                    if (!hmap.containsKey(itData.getId())) {
                        hmap.put(itData.getId(), "");

                        MyApp.saveLog("getAllValidData FloatWindowService.hmap.put called soMainCity.getId()=" + itData.getId(), "autoTourControl.log");

                    }
                }
            }

        }

        MyApp.saveLog("getAllValidData hmap.size() = " + hmap.size(), "autoTourControl.log");
        List<ITourData> iTourDataList = new ArrayList<ITourData>();
        // With no recorded ids the result is empty, even for entries with parentType 2.
        if (hmap.size() > 0) {
            for (int i = 0; i < iTourDataListIn.size(); i++) {
                ITourData itData = iTourDataListIn.get(i);
                if (itData == null) {
                    MyApp.saveLogAbsolute("getAllValidData main null", "UncaughtExceptionHandler.txt");
                    continue;
                }
                if (itData.getTourType() == 0) {   //自身
                    if (hmap.containsKey(itData.getTourId())) {
                        iTourDataList.add(itData);
                    }
                } else if (itData.getParentType() == 0) { //父地点存在
                    if (hmap.containsKey(itData.getParentId())) {
                        iTourDataList.add(itData);
                    }
                } else if (itData.getParentType() == 2) {
                    iTourDataList.add(itData);
                }

            }
        }
        MyApp.saveLog("getAllValidData iTourDataList.size() = " + iTourDataList.size(), "autoTourControl.log");
        for (int i = 0; i < iTourDataList.size(); i++) {
            ITourData itData = iTourDataList.get(i);
            MyApp.saveLog("getAllValidData itData.getTourName() = " + itData.getTourName(), "autoTourControl.log");
        }
        return iTourDataList;
    }


    /**
     * Returns true when the top activity of the most recent task belongs to another package,
     * meaning this app is not in the foreground.
     */
    public static boolean isHome() {
        ActivityManager mActivityManager = (ActivityManager) MyApp.getInstance().getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
        String pkgName = MyApp.getInstance().getPackageName();
        return !pkgName.equalsIgnoreCase(rti.get(0).topActivity.getPackageName());
    }


    /**
     * Every write is logged with its source, which makes the busy-flag handoffs traceable.
     */
    public static void setSpeakServiceStatus(boolean bStatus,String source) {

        MyApp.saveLog("--------------- setSpeakServiceStatus  source=" + source + " bStatus＝" + bStatus, "autoTourControl.log");
        bSpeakServiceStatus = bStatus;
    }

    public static boolean getSpeakServiceStatus() {
        return bSpeakServiceStatus;
    }

    /*
   * 蓝牙相关
   * */
    private static BluetoothAdapter bluetoothAdapter = null;
    /**
     * Drives scanTimeoutBeacon every second through refreshHandler.
     */
    private static Timer timerScanBeacon;

    /**
     * Runs only while bluetoothAdapter is null, so a second call neither restarts the LE scan nor
     * adds a second prune timer.
     */
    @SuppressLint("NewApi")
    public static void startBeacon() {
        if(bluetoothAdapter == null) {
            MyApp.saveLog("startBeacon() called", "beaconstatus.txt");
            BluetoothManager bluetoothManager = (BluetoothManager) MyApp.getInstance().getApplicationContext().getSystemService(BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
            bluetoothAdapter.startLeScan(leScanCallback);
            if (timerScanBeacon == null) {
                timerScanBeacon = new Timer();
                MyApp.saveLog("startBeacon() scheduleAtFixedRate called", "beaconstatus.txt");
                timerScanBeacon.scheduleAtFixedRate(scanBeaconTask, 0, 1000);
            }
        }
    }


    /**
     * Runs on the Timer thread and only posts a message, so pruning runs on refreshHandler's
     * looper.
     */
    private static TimerTask scanBeaconTask
            = new TimerTask() {

        @Override
        public void run() {
            MyApp.saveLog("scanBeaconTask called  ", "beaconstatus.txt");
            refreshHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Plain flag shared by the scan callback and the pruning step; a scan result that arrives
     * while it is set is dropped rather than queued.
     */
    private static boolean beaconLocker = false;

    /**
     * Each accepted result is parsed into an iBeacon and merged into mLeDevices; devices lacking a
     * name or address are logged and ignored.
     */
    @SuppressLint("NewApi")
    private static BluetoothAdapter.LeScanCallback leScanCallback
            = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            MyApp.saveLog("1 leScanCallback called beaconLocker=" + beaconLocker, "beaconsave.txt");
            if (!beaconLocker) {
                beaconLocker = true;
                MyApp.saveLog("2 leScanCallback called beaconLocker=" + beaconLocker, "beaconsave.txt");
                // The log line names the first missing field, checked in the order device,
                // address, name.
                if (device == null || device.getName() == null || device.getAddress() == null) {
                    if (device == null)
                        MyApp.saveLog("device is null", "beaconstable.txt");
                    else if (device.getAddress() == null)
                        MyApp.saveLog("device.getAddress() is null", "beaconstable.txt");
                    else if (device.getName() == null)
                        MyApp.saveLog("device.getName() is null", "beaconstable.txt");
                } else {
                    iBeacon ibeacon = new iBeacon();
                    ibeacon.setBeaconByData(device, rssi, scanRecord);

                    MyApp.saveLog("leScanCallback called ibeacon=" + ibeacon.getName(), "beaconsave.txt");
                    addDevice(ibeacon);

                }
                beaconLocker = false;
                MyApp.saveLog("leScanCallback locker released beaconLocker=" + beaconLocker, "beaconsave.txt");
            }

        }
    };



    /**
     * Merges one scan result: refreshes the entry with the same non-empty Bluetooth address,
     * otherwise adds it only if a configured spot matches its UUID, major and minor. Unmatched or
     * unnamed beacons never enter the list.
     */
    private static void addDevice(iBeacon ibeaconDevice) {
        synchronized (mLeDevices) {
            if (ibeaconDevice == null || ibeaconDevice.getName().equals("")) {
                MyApp.saveLog("addDevice device==null", "beaconsave.txt");
                return;
            }

            MyApp.saveLog("addDevice mLeDevices =" + mLeDevices.size(), "beaconsave.txt");
            for (int i = 0; i < mLeDevices.size(); i++) {
                String btAddress = mLeDevices.get(i).getBluetoothAddress();
                // An entry with an empty address never matches, so such beacons cannot be
                // refreshed by later scans.
                if (!btAddress.equals("") && btAddress.equals(ibeaconDevice.getBluetoothAddress())) {
                    mLeDevices.get(i).setBeaconDevice(ibeaconDevice);
                    return;
                }
            }


            iBeaconSpot ibeaconSpot = FenceTool.getBeaconSpot(ibeaconDevice.getProximityUuid(), ibeaconDevice.getMajor(), ibeaconDevice.getMinor());
            if (ibeaconSpot != null) {
                ibeaconDevice.setiBeaconSpot(ibeaconSpot);

                mLeDevices.add(ibeaconDevice);
            }
        }
    }

    /**
     * Live beacons, each tied to its configured spot; guarded by synchronized blocks on itself in
     * addDevice and scanTimeoutBeacon.
     */
    public static ArrayList<iBeacon> mLeDevices = new ArrayList<iBeacon>();

    private static Handler refreshHandler
            = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            scanTimeoutBeacon();
        }
    };

    /**
     * Drops beacons not refreshed within five times their spot's time gap, and skips the whole
     * pass while the scan callback holds beaconLocker.
     */
    private static void scanTimeoutBeacon() {
        if (!beaconLocker) {
            beaconLocker = true;
            MyApp.saveLog("scanTimeoutBeacon started beaconLocker =" + beaconLocker, "beaconsave.txt");
            synchronized (mLeDevices) {
                MyApp.saveLog("scanTimeoutBeacon called before iAll=" + mLeDevices.size(), "beaconsave.txt");

                ArrayList<iBeacon> mLeDevicesTmp = new ArrayList<iBeacon>();
                long timeNow = System.currentTimeMillis();
                for (int i = 0; i < mLeDevices.size(); i++) {

                    iBeacon ibeacon = mLeDevices.get(i);
                    long timePassed = timeNow - ibeacon.timeStamp;
                    MyApp.saveLog(i + " ibeacon.getName()=" + ibeacon.getName() + " timePassed=" + timePassed +
                            " ibeacon.timeStamp=" + ibeacon.timeStamp + " getTimegapp=" + ibeacon.getiBeaconSpot().getTimegap(), "beaconsave.txt");
                    // Example: a time gap of 2000 keeps a beacon while timePassed is below 10000;
                    // at 10000 or more it is dropped.
                    if (timePassed < ibeacon.getiBeaconSpot().getTimegap() * 5)//超过5倍间隔未更新就删除
                    {
                        mLeDevicesTmp.add(ibeacon);
                    } else {
                        MyApp.saveLog("scanTimeoutBeacon called  i=" + i + " is removed " + ibeacon.getPrintInfo(), "beaconsave.txt");
                    }

                }
                // The list is rebuilt only when at least one beacon was dropped; otherwise it is
                // left untouched.
                if (mLeDevicesTmp.size() < mLeDevices.size()) {
                    mLeDevices.clear();
                    mLeDevices.addAll(mLeDevicesTmp);

                }
                MyApp.saveLog("scanTimeoutBeacon called after iAll=" + mLeDevices.size() + " " + mLeDevicesTmp.size(), "beaconsave.txt");


            }
            beaconLocker = false;
            MyApp.saveLog("scanTimeoutBeacon ended beaconLocker =" + beaconLocker, "beaconsave.txt");
        }

    }


    /**
     * Tracks foreground state and a last-activity time under the class lock; it also starts the
     * shake listener on each run.
     */
    class RefreshTask extends TimerTask {

        @Override
        public void run() {
            synchronized (FloatWindowService.class) {
                MyApp.getInstance().startShakeListener();
                if (FloatWindowService.isHome()) {
                    lastHomeMode = true;

                } else {
                    GlobalParam gp = GlobalParam.getInstance();
                    // lastTimer only moves forward to GlobalParam's time, then is reset to now
                    // when it differs from the current time by more than 10000 ms in either
                    // direction.
                    if (lastTimer < gp.getLastTimer()) {
                        lastTimer = gp.getLastTimer();
                    }
                    long timer = DateUtil.getMillis();
                    if (Math.abs(timer - lastTimer) > 10000) {
                        lastTimer = timer;
                    }

                    // Coming back from another app resets the trace filter's location success
                    // count once, then the home flag is cleared.
                    if (lastHomeMode) {
                        TracePointFilter.locationSuccessNum = 0;

                    }
                    lastHomeMode = false;

                }
            }
        }
    }

}

/*
 * Hosts the guide map screen: it picks a Google or AMap map fragment, wraps it in an
 * AbstractMapLayout, and routes map, speech, location and download events into that layout.
 * Service broadcasts land in mBroadcastReceiver, a 1.5-second timer posts a check message, and
 * both funnel work onto the main thread through the shared Handler. mapLayout is built only in a
 * delayed runnable after the first onResume, so callbacks that can fire earlier check it for null
 * first. Marker taps set selectObject and open the NewMapClick card, whose buttons return through
 * onMapClickStateChanged. The selected route is tracked by name in lastTourLineName and matched
 * against mRouteList, whose index 0 is always a "no route" placeholder.
 */
package com.alnora.gzhgspb;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.alnora.gzhgspb.bcui.CustomPopView;
import com.alnora.gzhgspb.data.ComplexObject;
import com.alnora.gzhgspb.data.DataDownTool;
import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.MarkerGroupObject;
import com.alnora.gzhgspb.data.Route;
import com.alnora.gzhgspb.data.RouteDataObject;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.data.SubObject;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.floatwindow.FenceTool;
import com.alnora.gzhgspb.floatwindow.FloatWindowService;
import com.alnora.gzhgspb.happytour.map.utils.GeoUtils;
import com.alnora.gzhgspb.happytour.utils.BlueToothUtil;
import com.alnora.gzhgspb.happytour.utils.CameraUtil;
import com.alnora.gzhgspb.happytour.utils.CreateDialogUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.DensityUtil;
import com.alnora.gzhgspb.happytour.utils.OtherAppUtil;
import com.alnora.gzhgspb.happytour.utils.RingPlayer;
import com.alnora.gzhgspb.happytour.utils.SharedPrefUtil;
import com.alnora.gzhgspb.happytour.utils.ThirdpartyNavigationUtil;
import com.alnora.gzhgspb.image.ImageDownLoader;
import com.alnora.gzhgspb.image.NewImageUtil;
import com.alnora.gzhgspb.map.AbstractMapLayout;
import com.alnora.gzhgspb.map.GaodeMapLayout;
import com.alnora.gzhgspb.map.GoogleMapLayout;
import com.alnora.gzhgspb.map.IMapAction;
import com.alnora.gzhgspb.map.MapUtil;
import com.alnora.gzhgspb.map.MySupportMapFragment;
import com.alnora.gzhgspb.map.popupwindow.SelectSpotLinePopupWindowBCImage;
import com.alnora.gzhgspb.map.popupwindow.TTSPlayedPopupWindowBCImage;
import com.alnora.gzhgspb.rangeaudio.PointTag;
import com.alnora.gzhgspb.runnable.DataDownloadRunnable;
import com.alnora.gzhgspb.runnable.RouteCheckRunnable;
import com.alnora.gzhgspb.service.AmapWifiInfo;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.spotrectification.SpotImageErrorActivity;
import com.alnora.gzhgspb.spotrectification.SpotLocationErrorActivity;
import com.alnora.gzhgspb.spotrectification.SpotOtherErrorActivity;
import com.alnora.gzhgspb.spotrectification.SpotRangeErrorActivity;
import com.alnora.gzhgspb.total.SearchActivity;
import com.alnora.gzhgspb.total.model.DownloadDataPackageObject;
import com.alnora.gzhgspb.total.widget.DialogPlus;
import com.alnora.gzhgspb.total.widget.DialogPlusUtil;
import com.alnora.gzhgspb.trace.DateUtil;
import com.alnora.gzhgspb.trace.TraceCollection;
import com.alnora.gzhgspb.trace.TraceLine;
import com.alnora.gzhgspb.trace.TracePoint;
import com.alnora.gzhgspb.tts.AudioPlayBase;
import com.alnora.gzhgspb.tts.AudioPlayUtil;
import com.alnora.gzhgspb.tts.AudioProcessInfo;
import com.alnora.gzhgspb.tts.TtsService;
import com.alnora.gzhgspb.ui.NewMapClick;
import com.alnora.gzhgspb.util.CommonActivity;
import com.alnora.gzhgspb.util.GuideManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.iflytek.cloud.SpeechUtility;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the map-layout callback interface (IMapAction), the speech state listener, the marker
 * card listener and the two popup-window listeners, so each of those components calls straight
 * back into this activity.
 */
public class NewGuidMapActivity_SdkMapNew extends CommonActivity implements
        View.OnClickListener, AudioPlayBase.NewTtsStateChangedListener, IMapAction,
        NewMapClick.OnMapClickStateChangedListener,
        TTSPlayedPopupWindowBCImage.OnPlayedItemPressListener,
        SelectSpotLinePopupWindowBCImage.OnSpotRouteSelectedListener {

    private static final String TAG = "NewGuidMapActivity";
    public static final int LOADEND_LISTVIEW = 1033;
    private Button btn_all_setting;
    Animation animHidetop;
    Animation animShowtop;
    private Button menu_close;
    private LinearLayout rl_search;
    private ThirdpartyNavigationUtil thirdpartyNavigationUtil;
    private ImageButton btn_thirdparty_navi;
    /**
     * Created in initView and again in onResume if still null; the orientation listener is
     * registered on every resume and unregistered on every pause.
     */
    private SensorManager manager;
    private SensorListener listener = new SensorListener();
    /**
     * Static, so it keeps the last heading across activity instances; written only by
     * SensorListener, at most once per 100 ms.
     */
    public static float currentDegree = 0f;
    private AMap aMap;
    private GoogleMap gMap;
    private boolean isChina;
    /**
     * Stays null until the runnable posted 400 ms into the first onResume builds it; any code that
     * can run before then must null-check it.
     */
    private AbstractMapLayout mapLayout;
    private LinearLayout ll_spot_info;
    private LinearLayout ll_spot_pic;
    private LinearLayout ll_spot_location;
    private LinearLayout ll_spot_range;
    private ITourData selectedTd;
    private TextView tv_title_info;
    private TextView tv_spot_info;
    private TextView tv_spot_pic;
    private TextView tv_spot_location;
    private TextView tv_spot_range;
    Dialog choiceDialog;
    NetworkStateReceiver mNetworkStateReceiver;
    public static List<DownloadDataPackageObject> listDownloadData = new ArrayList<DownloadDataPackageObject>();
    /**
     * Holds the raw heading from the latest sensor event; it is copied into currentDegree only
     * when the throttle window has passed and the value differs.
     */
    float tmpDegree = 0;
    int audioDuration;
    int childCount;
    Boolean fortopmiss;

    /**
     * Refilled from the map line animation each time analog route play starts in
     * changeMapMode(true); currentFootIndex is reset to 0 then and updated by footAnimEvent code
     * 2.
     */
    ArrayList<Integer> currentFootIndexList = new ArrayList<Integer>();
    int currentFootIndex = 0;

    /**
     * Time of the last heading update that passed the 100 ms throttle in SensorListener.
     */
    private Date date = new Date();

    /**
     * Taken from the APP_AUTO_PLAY_TAG extra of a web-interface event with sub-type 1006.
     */
    private int currentPlayId = -1;
    /**
     * Set to the selected tour id whenever SPOT_LIST_REQUEST moves the map to a spot.
     */
    private int currentClickMarkerId = -1;
    private LinearLayout ll_main;

    /**
     * Created in onResume only when null and cancelled and nulled in onDestroy, so repeated
     * resumes never stack extra 1012 check tasks.
     */
    Timer timer = null;
    /**
     * Ten-second window used by gpsLocationOk, compared against both the last location time and
     * the last error-play time.
     */
    long location_error_time = 10000L;
    long lastLocationTimer = 0L;
    /**
     * Updated by updatetimer with the current millis.
     */
    long lastUserTouchTimer = 0L;

    /**
     * Runs the shared map-click handling and then plays selectObject; in the simulator while
     * inside the guide UI, a no-play dialog is shown instead. Nothing happens when no spot is
     * selected.
     */
    private void markerClick() {
        mapClickEvent();
        if (selectObject != null) {
            if (GuideManager.getInstance().getIsSimulator()
                    && GuideManager.getInstance().getIsEnterGuideUI()) {
                AudioPlayUtil
                        .createNoPlayOnSimulatorDialog(NewGuidMapActivity_SdkMapNew.this);
            } else {
                playObject(selectObject);
            }
        }
    }

    /**
     * Reached through handler message 1009 after the broadcast receiver stores
     * currentTracePointId; an id of 0 means no point was given. The point is looked up in today's
     * trace line for the current story and drawn only if both the line and the point exist.
     */
    private void addTracePoint() {
        if (currentTracePointId != 0L) {
            String strCurrentStoryMd5 = GlobalParam.getCurrentStory();
            TraceLine mTraceLine = TraceCollection.getInstance().getTraceInfoForDay()
                    .getTodayGuideTraceLineNew(strCurrentStoryMd5);
            if (mTraceLine != null) {
                TracePoint tp = mTraceLine.getTracePointForTimerId(currentTracePointId);
                if (tp != null && mapLayout != null) {
                    mapLayout.addTracePointObjectWithApp(tp);
                }
            }
        }
    }

    /**
     * Handles a location-ready broadcast: it records location type 2, then moves the map to the
     * rough coordinate. A latitude or longitude within 0.01 of zero is treated as no fix. For
     * example, latitude 0.004 returns at once, which also skips the lastLocationTimer update at
     * the end. When mapLayout is null, the coordinate check is skipped and only the timer
     * bookkeeping runs.
     */
    private void gpsLocationOk() {
        GlobalParam mGlobalParam = GlobalParam.getInstance();
        mGlobalParam.setLastLocationType(2);
        if (mapLayout != null) {
            MyApp.saveLog("gpsLocationOk  called gpsLocationOk() ", "atrace.log");
            GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
            // 坐标接近0视为无效定位
            if (Math.abs(coord.getLatitude()) < 0.01 || Math.abs(coord.getLongitude()) < 0.01) {
                return;
            }
            mapLayout.initLatlng(coord.getLatitude(), coord.getLongitude(), coord.getAccuracy());
            MyApp.saveLog(" initLatlng  called gpsLocationOk() ", "atrace.log");
        }
        // The error-play stamp is refreshed only when both the last location and the last stamp
        // are older than 10 s and the ring player state is not 1. For example, now = 30000,
        // lastLocationTimer = 15000 and lastLocationErrorPlayTimer = 0 give 15000 > 10000 and
        // 30000 > 10000, so the stamp becomes 30000.
        long timers = DateUtil.getMillis();
        if (timers - lastLocationTimer > location_error_time
                && timers - lastLocationErrorPlayTimer > location_error_time
                && RingPlayer.getShareRingPlayer().state() != 1) {
            lastLocationErrorPlayTimer = timers;
            // During a phone call or recording mode, the method returns before copying the last
            // location time, so lastLocationTimer keeps its older value.
            if (GlobalParam.isCallPhoneStatus || MyApp.getInstance().recordingMode) {
                return;
            }
        }
        // Copies GlobalParam's last location time rather than the current clock, so the 10-second
        // window above is measured from the real fix time.
        lastLocationTimer = mGlobalParam.getLastTimer();
    }

    /**
     * Back saves the current map parameters first, then closes the marker card if it is open, and
     * only otherwise asks to exit. The superclass is never called, and every key returns false,
     * reporting the event as not consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mapLayout != null) {
                mapLayout.getLastMapParam();
            }
            if (mNewMapClick != null && mNewMapClick.isVisible()) {
                mNewMapClick.hide();
            } else {
                createExitDialog();
            }
        }
        return false;
    }

    public static final int DETAIL_REQUEST = 2001;
    public static final int GETGPSJUDGE = 1066;
    /**
     * Sent to the handler when a web-interface event carries sub-type 1011.
     */
    public static final int UPDATENEXTPLAY = 2022;
    /**
     * Static, so the 10-second error-play window in gpsLocationOk is shared by every instance of
     * this activity.
     */
    static long lastLocationErrorPlayTimer = 0;
    public static boolean isMove = false;
    /**
     * Compared with bottomLayoutType when returning from the GPS settings screen, so the bottom
     * bar is hidden only if it was showing the open-GPS prompt.
     */
    private static int BOTTOM_LAYOUT_OPENGPS = 100;//GPS没打开

    /**
     * Orders SpotPlace items by getToDist, smallest first. For example, distances 5 and 12 give 12
     * - 5 > 0, so -1 is returned and the 5 m spot sorts first. Two spots that are both at 0
     * compare equal.
     */
    class Sort implements Comparator<SpotPlace> {

        @Override
        public int compare(SpotPlace sp1, SpotPlace sp2) {
            if (sp1.getToDist() != 0 || sp2.getToDist() != 0) {
                float[] results1 = {sp1.getToDist()};
                float[] results2 = {sp2.getToDist()};
                if (results2[0] - results1[0] > 0) {
                    return -1;
                }
                if (results2[0] - results1[0] < 0) {
                    return 1;
                }
                return 0;
            }
            return 0;
        }
    }

    /**
     * Created on the main thread, so messages posted from the timer thread or from receivers run
     * on the UI thread. Every message is dropped once the activity is finishing.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                // msg.obj must be a non-null String: "progress" shows the progress bar, "toast"
                // shows the empty-story toast, and any other text is ignored. The match ignores
                // case.
                case 4: {
                    String result = (String) msg.obj;
                    if (result.equalsIgnoreCase("progress")) {
                        showProgressBar(getResources().getString(R.string.txt_progress_general));
                    } else if (result.equalsIgnoreCase("toast")) {
                        Toast.makeText(NewGuidMapActivity_SdkMapNew.this,
                                getResources().getString(R.string.txt_msg_tripstoryempty),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                // Codes 7 and 8 show and hide the general progress bar; showProgress posts 7.
                case 7:
                    showProgressBar(getResources().getString(R.string.txt_progress_general));
                    break;
                case 8:
                    hideProgressBar();
                    break;
                // Shows the camera-permission explanation dialog after hiding any progress bar.
                // This handler is passed to the camera permission check in startCamera.
                case 9: {
                    hideProgressBar();
                    String strContent = getResources().getString(R.string.txt_permission_setting_for_camera);
                    String strTitle = getResources().getString(R.string.txt_modify_title);
                    MyApp.saveLog("StartCameraWithPermissionCheck strTitle=" + strTitle, "camera.log");
                    MyApp.saveLog("StartCameraWithPermissionCheck strContent=" + strContent, "camera.log");
                    DialogPlusUtil.createMessageDialog(NewGuidMapActivity_SdkMapNew.this, strTitle, strContent);
                    break;
                }
                case 1009:
                    addTracePoint();
                    break;
                // Posted every 1.5 s by the onResume timer. In an app of type 2 with neither a
                // city fence nor a country fence known (both ids -1), the restart dialog is
                // requested; its lock keeps repeated ticks from stacking dialogs.
                case 1012:
                    // 定时检测定位及蓝牙状态
                    if (!GuideManager.getInstance().getIsSimulator()) {
                        if (GlobalParam.getCurrentAppType() == 2
                                && !GuideManager.getInstance().getIsSimulator()
                                && FenceTool.getLastCityId() == -1
                                && FenceTool.getLastCountryId() == -1) {
                            createRestartDialog(getString(R.string.msg_reload_warning));
                        }
                        if (!GuideManager.getInstance().getIsAnalogPlay()) {
                            // While the rough location is not ready, the map layout is told on
                            // each tick so it can show the location problem.
                            if (!GlobalParam.getInstance().locationReady_rough() && mapLayout != null) {
                                mapLayout.locationException();
                            }
                            long timersNow = DateUtil.getMillis();
                            // Milliseconds since the last GPS fix, handed to processGPS so the
                            // bottom bar can react to a stale fix. With auto play off, the bottom
                            // bar is hidden instead.
                            long locationTimer = timersNow - GlobalParam.getInstance().getLastGpsTimer();
                            if (GlobalParam.getAppAutoPlay() && !GuideManager.getInstance().getIsSimulator()) {
                                MyApp.saveLog(" CHECKGPSORBLUETOOTH called  FenceTool.isBeaconMode()" + FenceTool.isBeaconMode(), "beaconstatus.txt");
                                if (FenceTool.isBeaconMode()) {
                                    MyApp.saveLog(" bluetooth status =  " + BlueToothUtil.blueToothStatus(), "beaconstatus.txt");
                                    // A bluetooth status of 0 in beacon mode triggers a request to
                                    // enable bluetooth.
                                    if (BlueToothUtil.blueToothStatus() == 0) {
                                        BlueToothUtil.enableBlueTooth(NewGuidMapActivity_SdkMapNew.this);
                                    } else {
                                        processGPS(locationTimer);
                                    }
                                }
                                processGPS(locationTimer);
                            } else {
                                hideBottom();
                            }
                        }
                    }
                    break;
                // Posted by viewFootEmpty; it clears the progress bar and shows the
                // footprint-start note.
                case 3101:
                    hideProgressBar();
                    Toast.makeText(NewGuidMapActivity_SdkMapNew.this,
                            getResources().getString(R.string.txt_footstart_note),
                            Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Assigned only on the Google branch of checkIsChina; onResume attaches the GoogleMapLayout to
     * its touch view.
     */
    MySupportMapFragment mMySupportMapFragment = null;

    List<String> lon = new ArrayList<String>();
    List<String> lat = new ArrayList<String>();
    Timer timers = new Timer();
    boolean playtoppause = false;
    int topplayedid = -1;
    boolean dialogrecord = false;
    ImageDownLoader mImageDownLoader = ImageDownLoader.getInstance();

    /**
     * Shared click handler for the top-bar buttons. Clicks on views that are not VISIBLE are
     * ignored, for example the search bar after changeMapMode(true) hides it with an animation.
     */
    private View.OnClickListener onclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getVisibility() == View.VISIBLE) {
                switch (v.getId()) {
                case R.id.menu_close:
                    if (mapLayout != null) {
                        mapLayout.getLastMapParam();
                    }
                    createExitDialog();
                    break;
                // Opens search with request code 1003; onActivityResult handles the pick only when
                // the result code is 722.
                case R.id.ll_search:
                    Intent search = new Intent(NewGuidMapActivity_SdkMapNew.this,
                            SearchActivity.class);
                    search.putExtra("fromMap", true);
                    startActivityForResult(search, 1003);
                    break;
                // 设置
                case R.id.btn_all_setting:
                    // The map config is saved before the settings popup opens; dismissListener
                    // refreshes auto play and markers when the popup closes.
                    mapLayout.saveCfgFile();
                    onSettingsButtonPress(btn_all_setting, dismissListener);
                    break;
                case R.id.btn_truevoice:

                    // The true-voice window needs network; without it, only a short toast is
                    // shown.
                    if (MyApp.getInstance().isNetworkConnected()) {
                        GuideManager.getInstance().openTrueVoiceWindow(NewGuidMapActivity_SdkMapNew.this);
                    } else {
                        Toast.makeText(v.getContext(), v.getContext().getString(R.string.txt_network_issue), Toast.LENGTH_SHORT).show();
                    }


                    break;
                default:
                    break;
                }
            }
        }
    };

    /**
     * Set to true on the UI thread when the footprint animation reports event 3.
     */
    boolean animalopen = false;

    /**
     * Registered in registerBoradcastReceiver and unregistered in onDestroy; it branches on the
     * action string. Each branch either updates the map directly or re-posts a code to the
     * handler. Broadcasts are ignored when the activity is finishing or the intent or its action
     * is null.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing() || intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            MyApp.saveLog("mBroadcastReceiver action=" + action, "mBroadcastReceiver.txt");
            if (action.equals("Map_Object_Quit_Event")) {
                // Clears the saved route selection both globally and locally. After 200 ms it
                // re-zooms to the last selected spot and redraws the route line without the old
                // route.
                GlobalParam.getInstance().lastTourLineTourID = -1;
                GlobalParam.getInstance().setLastTourLineName("");
                lastTourLineName = "";
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mapLayout != null) {
                            int selectType = TourDataTool.getLastSelectedSpotType();
                            int selectId = TourDataTool.getLastSelectedSpotId();
                            mapLayout.checkParentDataZoom(selectId, selectType);
                            mapLayout.resetTourLineForApp(false);
                        }
                    }
                }, 200);
            } else if (action.equals("RESET_MAP_ZOOM_FINISH")) {
                // The tour id must be present (-1 means absent) and its data cached. The zoom is
                // computed with whichever map object exists, AMap first. Tour ids 8666 and 10001
                // override the result with 5.5 and 9.5. The value is stored as that tour's maximum
                // zoom before the camera is fitted to the tour.
                int tourId = intent.getIntExtra("RESET_MAP_ZOOM_ID", -1);
                if (tourId != -1) {
                    ITourData td = TourDataTool.getTourDataCacheForId(tourId);
                    if (td != null) {
                        double zoom;
                        if (aMap != null) {
                            zoom = MapUtil.getNewCompMapZoom(aMap, td);
                        } else {
                            zoom = MapUtil.getNewCompMapZoom(gMap, td);
                        }
                        if (td.getTourId() == 8666) {
                            zoom = 5.5;
                        } else if (td.getTourId() == 10001) {
                            zoom = 9.5;
                        }
                        GlobalParam.resetTourDataMaxZoom(zoom, tourId);
                        sceneMapFull(tourId);
                    }
                }
            } else if (action.equals("WEB_INTERFACE_EVNET")) {
                int type = intent.getIntExtra("WEBINFTERFACE_TYPE", 1);
                // The sub-type defaults to 1, which matches no case and does nothing. For 1006 a
                // spot is selected only if it is found in allSpotCacheList. For 1009 the trace
                // point id is stored before the handler adds it to the map.
                switch (type) {
                    case 1006: {
                        currentPlayId = intent.getIntExtra("APP_AUTO_PLAY_TAG", -1);
                        ITourData selectObjectTmp = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, currentPlayId);
                        if (selectObjectTmp != null) {
                            setSelectObject(selectObjectTmp);
                            sendMessage(1006);
                        }
                        break;
                    }
                    case 1007:
                        sendMessage(1007);
                        break;
                    case 1009:
                        currentTracePointId = intent.getLongExtra("ADD_TRACE_POINT_ID_TAG", 0L);
                        sendMessage(1009);
                        break;
                    case 1011:
                        sendMessage(UPDATENEXTPLAY);
                        break;
                    default:
                        break;
                }
            } else if (action.equals("location_lbs_ready_action")) {
                GlobalParam mGlobalParam = GlobalParam.getInstance();
                long lTimerNow = System.currentTimeMillis();
                // A network position is applied only when the last stored fix is more than 3 s
                // old, so a fresh fix is not overwritten. For example, a fix stored 2000 ms ago
                // means this broadcast changes nothing.
                if (lTimerNow - mGlobalParam.getLastTimer() > 3000L && mapLayout != null) {
                    AmapWifiInfo mAmapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo("location_lbs_ready_action");
                    if (mAmapWifiInfo.isLocation()) {
                        mapLayout.initLatlng(mAmapWifiInfo.getLat(), mAmapWifiInfo.getLng(), mAmapWifiInfo.getAccuracy());
                    }
                }
            } else if (action.equals("Guide_no_network_for_play")) {
                String strPlayName = intent.getStringExtra("playname");
                int iPlayId = intent.getIntExtra("playid", -1);
                // The open-network dialog is shown only for a play id of 0 or more; a missing id
                // (-1) is ignored.
                if (iPlayId >= 0) {
                    GuideManager.createOpenNetworkDialog_play(NewGuidMapActivity_SdkMapNew.this, strPlayName, iPlayId);
                }
            } else if (action.equals("CitySwitched")) {
                if (mapLayout != null) {
                    mapLayout.changeMarkerSatus();
                }
            } else if (action.equals("Guide_no_network_for_data")) {
                String strPlayName = intent.getStringExtra("playname");
                createOpenNetworkDialog_data(strPlayName);
            } else if (action.equals("AmapWifiLocationAction")) {
                // Both the location broadcast and the broadcast named after the package take the
                // same path through gpsLocationOk.
                gpsLocationOk();
            } else if (action.equals(MyApp.getInstance().getPackageName())) {
                gpsLocationOk();
            } else if (action.equals("TrueVoicePlay")) {
                // 无需处理
            } else if (action.equals("TTSErrorQuitAction")) {
                if (mapLayout != null) {
                    mapLayout.getLastMapParam();
                }
            } else if (action.equals("TTSErrorAction")) {
                // Speech engine failure: the map state is saved first. In play mode 1, the tour id
                // of the item that failed is removed from GlobalParam's list. The speech utility
                // is then created again with forced login, and the TTS service is re-initialised
                // with this activity.
                if (mapLayout != null) {
                    mapLayout.getLastMapParam();
                }
                Log.e("test", "TtsServcie\u9519\u8bef\uff1a\u91cd\u65b0\u6ce8\u518c\u8fc5\u98de\u3002\u3002\u3002");
                if (TtsService.getInstance().getPlayMode() == 1) {
                    ITourData td = MyApp.getInstance().getTtsService().getTourData();
                    if (td != null && GlobalParam.getInstance().removeForId(td.getTourId())) {
                        Log.e("test", "TtsServcie\u9519\u8bef: \u81ea\u52a8\u64ad\u62a5\u5931\u8d25\u666f\u70b9\u5220\u9664\u6210\u529f " + td.getTourName());
                        MyApp.appendLogContext("TtsServcie\u9519\u8bef: \u81ea\u52a8\u64ad\u62a5\u5931\u8d25\u666f\u70b9\u5220\u9664\u6210\u529f " + td.getTourName());
                    }
                }
                MyApp.appendLogContext("TtsServcie\u9519\u8bef\uff1a\u91cd\u65b0\u6ce8\u518c\u8fc5\u98de\u3002\u3002\u3002");
                SpeechUtility.createUtility(NewGuidMapActivity_SdkMapNew.this, "appid=" + DefinitionAdv.XunFeiAppId + ",force_login=true");
                MyApp.getInstance().getTtsService().init(NewGuidMapActivity_SdkMapNew.this);
            } else if (action.equals("ImageDownAction")) {
                MyApp.saveLog("ImageDownAction called", "ImageDownAction.log");
                int id = intent.getIntExtra("ImageDownActionId", -1);
                MyApp.saveLog("id = " + id, "ImageDownAction.log");
                // For a valid id, the open marker card is refreshed if it shows that spot. The
                // spot's icon path is requested, and the id and saved file path are passed to the
                // audio play view.
                if (id != -1) {
                    MyApp.saveLogAbsolute("ImageDownAction=" + id, "aimage.log");
                    if (selectObject != null && selectObject.getTourId() == id) {
                        mNewMapClick.resetImage(selectObject);
                    }
                    ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, id);
                    if (td == null) {
                        td = TourDataTool.getSubObjectForId(id);
                    }
                    if (td != null) {
                        td.getIconPath();
                    }
                    String savePath = intent.getStringExtra("ImageDownActionSavePath");
                    if (mCustomAudioPlayView != null) {
                        mCustomAudioPlayView.imageDownEvent(id, savePath);
                    }
                }
            } else if (action.equals("Tour_Create_Spot_Market_Icon")
                    || action.equals("Tour_Create_Group_Market_Icon")) {
                // Marker icon refresh waits 1 s so the new bitmap is in place before the map
                // redraws that marker; an id of -1 is ignored.
                final int id = intent.getIntExtra("Tour_Create_Spot_Market_Icon_ID", -1);
                if (id != -1) {
                    Log.e("CreateMarker", "\u9996\u9875@@@@\u521b\u5efa\u4e94\u661f\u63a8\u8350\u666f\u70b9\u6807\u6ce8\u56fe\u7247\u6210\u529f\u5e7f\u64ad\uff1a" + id);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mapLayout != null) {
                                mapLayout.refreshMarkerIcon(id);
                            }
                        }
                    }, 1000);
                }
            } else if (action.equals("Tour_Create_Market_Label_Icon")) {
                // Same 1 s delayed refresh as for icons, but for the marker's text label.
                final int id = intent.getIntExtra("Tour_Create_Spot_Market_Icon_ID", -1);
                if (id != -1) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mapLayout != null) {
                                mapLayout.refreshMarkerLabel(id);
                            }
                        }
                    }, 1000);
                }
            } else if (action.equals("ADD_SPOT_EVENT")) {
                // Takes the pending DefinitionAdv.spNew once: the new spot gets an id built from
                // its tour name and the given name, and is registered with GlobalParam and with
                // TourDataTool under type 8. spNew is then set to null, so a repeated broadcast
                // does nothing.
                if (DefinitionAdv.spNew != null) {
                    SpotPlace sp = DefinitionAdv.spNew;
                    String name = intent.getStringExtra("ADD_SPOT_NAME");
                    int id = GlobalParam.getNewSpotId(sp.getTourName(), name);
                    sp.setLocalSpot(false);
                    sp.complex_id = id;
                    sp.setOnsiteName(name);
                    GlobalParam.getInstance().addNewSpotPlace(sp);
                    TourDataTool.addTourData(8, sp);
                    DefinitionAdv.spNew = null;
                    mapLayout.changeMarkerSatus();
                }
            } else if (action.equals("MODIFY_SPOT_EVENT")) {
                intent.getIntExtra("MODIFY_SPOT_ID", -1);
            } else if (action.equals("gps_loc_permission_action")) {
                // Location-permission and bluetooth state-change broadcasts both trigger the
                // beacon check.
                getLocationPermit();
            } else if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                checkAndstartBeacon();
            }
        }
    };

    /**
     * Sets the content view as a side effect, so it must run before any findViewById; onCreate
     * calls it first. It returns true whenever an AMap is attached. Outside China (and outside the
     * simulator) the Google fragment is tried first, and the method returns false once the Google
     * map is obtained and its settings applied; exceptions while applying them are only printed.
     */
    private boolean checkIsChina() {
        // The field written here is overwritten by onCreate with this method's return value.
        isChina = GlobalParam.getInstance().checkUserIsChina(true, this);
        setContentView(R.layout.guidmap_newlayout);
        LinearLayout ll_replace = (LinearLayout) findViewById(R.id.ll_replace);
        if (!isChina && !GuideManager.getInstance().getIsSimulator()) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_gmap_fragment, null);
            ll_replace.addView(view);
            mMySupportMapFragment = (MySupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.gmap);
            gMap = mMySupportMapFragment.getMap();
            if (gMap != null) {
                try {
                    UiSettings uiSettings = gMap.getUiSettings();
                    if (uiSettings == null) {
                        return true;
                    }
                    uiSettings.setAllGesturesEnabled(true);
                    uiSettings.setCompassEnabled(false);
                    uiSettings.setMyLocationButtonEnabled(false);
                    uiSettings.setRotateGesturesEnabled(false);
                    uiSettings.setZoomControlsEnabled(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
            // 谷歌地图不可用时改用高德地图
            view = LayoutInflater.from(this).inflate(R.layout.layout_amap_fragment, null);
            ll_replace.addView(view);
            SupportMapFragment amapSupportMapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.amap_fragment);
            aMap = amapSupportMapFragment.getMap();
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            com.amap.api.maps.UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setAllGesturesEnabled(true);
            uiSettings.setCompassEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setScaleControlsEnabled(true);
            return true;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.layout_amap_fragment, null);
        ll_replace.addView(view);
        SupportMapFragment amapSupportMapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.amap_fragment);
        aMap = amapSupportMapFragment.getMap();
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        com.amap.api.maps.UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setAllGesturesEnabled(true);
        uiSettings.setCompassEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setScaleControlsEnabled(true);
        // On the AMap path, when the scene is outside China and getInChinaNow returns 2, the
        // no-Google-service dialog is shown unless its "no remind" box was ticked earlier (stored
        // as googleservicereminder).
        if (!GlobalParam.isSceneInChina() && GlobalParam.getInstance().getInChinaNow() == 2) {
            boolean bGServiceReminder = MyApp.getInstance().getSharedPreferences("ifremind", 0)
                    .getBoolean("googleservicereminder", false);
            if (!bGServiceReminder) {
                createNoGoogleServiceDialog();
            }
        }
        return true;
    }

    /**
     * Order matters: guide params are loaded before the bundle, simulator runs back up fence and
     * tour data, and checkIsChina sets the layout before the pop views and marker card look up
     * their views. initView registers the receivers, and the beacon check runs last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GuideManager.getInstance().setShowFootLine(true);
        GuideManager.getInstance().initParam(getIntent().getExtras(), this);
        initBundleParam(getIntent().getExtras());
        if (GuideManager.getInstance().getIsSimulator()) {
            FenceTool.BackUpFenceTool();
            TourDataTool.backupTourData();
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isChina = checkIsChina();
        MyApp.saveLog("isChina=" + isChina, "ischina.log");
        initNewView();
        mNewMapClick = new NewMapClick(this);
        mNewMapClick.mOnMapClickStateChangedListener = this;
        initAnim();
        initView();
        GuideManager.getInstance().GuideInitCheckSpecial();
        checkAndstartBeacon();
    }

    private void initNewView() {
        initPopView();
        initAudioPlayView();
    }

    /**
     * Stacks the left-hand buttons from a 5 dp gap and 50 dp button height. For example, at
     * density 2, space = 10 px and spaceX = 110 px, giving bottom margins of 10 for fixmap, 120
     * for location and 230 for autoplay. Tab code 1000 means the button opened and 1001 that it
     * closed; the location and fixmap buttons act on either.
     */
    public void initPopView() {
        int space = DensityUtil.dip2px(this, 5);
        int height = DensityUtil.dip2px(this, 50);
        int spaceX = space + height;

        popview_location = (CustomPopView) findViewById(R.id.popview_location);
        popview_location.setSpace(spaceX);
        popview_location.setAlignParent(RelativeLayout.ALIGN_PARENT_LEFT);
        popview_location.setMainViewId(R.drawable.btn_guide_loaction);
        ((RelativeLayout.LayoutParams) popview_location.getLayoutParams()).setMargins(space, 0, 0, spaceX + space);
        popview_location.setOnTabClickListener(new MyApp.OnTabClickListener() {

            @Override
            public void onTabClick(int currentTab) {
                switch (currentTab) {
                    case 1000:
                    case 1001:
                        myLocationClick();
                        break;

                    default:
                        break;
                }
            }
        });

        popview_fixmap = (CustomPopView) findViewById(R.id.popview_fixmap);
        popview_fixmap.setSpace(spaceX);
        popview_fixmap.setAlignParent(RelativeLayout.ALIGN_PARENT_LEFT);
        popview_fixmap.setMainViewId(R.drawable.btn_guide_fixmap);
        ((RelativeLayout.LayoutParams) popview_fixmap.getLayoutParams()).setMargins(space, 0, 0, space);
        popview_fixmap.setOnTabClickListener(new MyApp.OnTabClickListener() {

            @Override
            public void onTabClick(int currentTab) {
                switch (currentTab) {
                    case 1000:
                    case 1001:
                        if (mapLayout != null) {
                            // The full-map flag is set before changePoint(100) so the layout
                            // treats the camera move as a full-map view.
                            MyApp.setFullMap(true);
                            mapLayout.changePoint(100);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        popview_autoplay = (CustomPopView) findViewById(R.id.popview_autoplay);
        popview_autoplay.setSpace(spaceX);
        popview_autoplay.setAlignParent(RelativeLayout.ALIGN_PARENT_LEFT);
        // A trial build outside the simulator forces auto play off before the main icon is picked,
        // so the icon always matches the stored flag.
        if (OtherAppUtil.isTrialApp() && !GuideManager.getInstance().getIsSimulator()) {
            GlobalParam.setAppAutoPlay(false, false, "OtherAppUtil.isTrialApp()");
        }
        if (GlobalParam.getAppAutoPlay()) {
            popview_autoplay.setMainViewId(R.drawable.guide_autoplay_play);
        } else {
            popview_autoplay.setMainViewId(R.drawable.guide_autoplay_pause);
        }
        popview_autoplay.addImageView(R.drawable.set_guide_autoplay_pause);

        MyApp.saveLog("addImageView  R.drawable.set_guide_autoplay_pause = " + R.drawable.set_guide_autoplay_pause, "BcImageActivity.log");
        ((RelativeLayout.LayoutParams) popview_autoplay.getLayoutParams()).setMargins(space, 0, 0, spaceX * 2 + space);
        popview_autoplay.setOnTabClickListener(new MyApp.OnTabClickListener() {


            @Override
            public void onTabClick(int currentTab) {
                MyApp.saveLog("点击打开自动播报 currentTab = " + currentTab, "BcImageActivity.log");
                switch (currentTab) {
                    // Opening: trial builds also show the sale warning. The sub icon is set from
                    // the current auto-play state, and the more and foot pop views are collapsed
                    // so only one menu is open at a time.
                    case 1000:
                        if (OtherAppUtil.isTrialApp()) {
                            createSaleWarning_auto_guider(NewGuidMapActivity_SdkMapNew.this);
                        }
                        popview_autoplay.resetImageView();
                        popview_autoplay.setMainViewId(R.drawable.guide_more_close);
                        MyApp.saveLog("点击设置 GlobalParam.getAppAutoPlay()=" + GlobalParam.getAppAutoPlay(), "BcImageActivity.log");
                        if (GlobalParam.getAppAutoPlay()) {
                            popview_autoplay.changeImage(R.drawable.set_guide_autoplay_pause, R.drawable.set_guide_autoplay_pause);
                            MyApp.saveLog("set_guide_autoplay_play to set_guide_autoplay_pause", "BcImageActivity.log");
                        } else {
                            MyApp.saveLog("set_guide_autoplay_pause to set_guide_autoplay_play", "BcImageActivity.log");
                            popview_autoplay.changeImage(R.drawable.set_guide_autoplay_pause, R.drawable.set_guide_autoplay_play);
                        }
                        popview_more.hasHide();
                        popview_foot.hasHide();
                        break;
                    case 1001:
                        // Closing restores the main icon from the stored auto-play flag, covering
                        // the case where the sub icon toggled it.
                        if (GlobalParam.getAppAutoPlay()) {
                            popview_autoplay.changeMainImage(R.drawable.guide_autoplay_play);
                        } else {
                            popview_autoplay.changeMainImage(R.drawable.guide_autoplay_pause);
                        }

                        break;
                    // The sub icon toggles auto play and swaps the main icon to match the new
                    // state.
                    case R.drawable.set_guide_autoplay_pause:
                        MyApp.saveLog("点击关闭自动播报", "BcImageActivity.log");
                        if (GlobalParam.getAppAutoPlay()) {
                            GlobalParam.setAppAutoPlay(false, false, "");
                            popview_autoplay.setMainViewId(R.drawable.guide_autoplay_pause);
                        } else {
                            GlobalParam.setAppAutoPlay(true, false, "");
                            popview_autoplay.setMainViewId(R.drawable.guide_autoplay_play);
                        }

                        break;
                    default:
                        break;
                }
            }
        });

        // 设置中点更多菜单
        popview_more = (CustomPopView) findViewById(R.id.popview_more);
        // Right-hand menu; its bottom margin of spaceX + space places it level with the location
        // button.
        popview_more.setSpace(spaceX);
        popview_more.setMainViewId(R.drawable.guide_more);
        popview_more.addImageView(R.drawable.guide_play_history);
        popview_more.addImageView(R.drawable.guide_route);
        popview_more.addImageView(R.drawable.guide_spot_list);
        // 判断音频数据是否下载完毕,未下载全部的显示下载声音的UI
        if (!TourDataTool.isThisAppAudioDataComplete()) {
            popview_more.addImageView(R.drawable.guide_truevoice_down);
        }

        ((RelativeLayout.LayoutParams) popview_more.getLayoutParams()).setMargins(0, 0, space, spaceX + space);
        popview_more.setOnTabClickListener(new MyApp.OnTabClickListener() {

            @Override
            public void onTabClick(int currentTab) {
                switch (currentTab) {
                    case 1000:
                        popview_more.changeMainImage(R.drawable.guide_more_close);
                        popview_more.resetImageView();
                        // The route entry is hidden when there is at most one route, because index
                        // 0 of mRouteList is the "no route" placeholder.
                        if (mRouteList == null || mRouteList.size() <= 1) {
                            popview_more.hideImage(R.drawable.guide_route);
                        }
                        popview_autoplay.hasHide();
                        popview_foot.hasHide();
                        break;
                    case 1001:
                        popview_more.changeMainImage(R.drawable.guide_more);
                        break;
                    case R.drawable.guide_play_history:
                        onGuidePlayHistoryPress(true, ll_main, NewGuidMapActivity_SdkMapNew.this);
                        Log.e("BcImageActivity", "播报历史");
                        break;
                    case R.drawable.guide_spot_list:
                        if (!checkIsSimulato()) {
                            Log.e("BcImageActivity", "点击景点列表");
                            onGuideSpotList(ll_main, NewGuidMapActivity_SdkMapNew.this);
                        }

                        break;
                    case R.drawable.guide_route:
                        //景区推荐路线
                        if (!checkIsSimulato()) {
                            // Moves the selected route right after the placeholder so it appears
                            // first. For example, [none, A, B, C] with C selected gives tmp = 3,
                            // and the list becomes [none, C, A, B] with selection 1. Index 1 or
                            // lower is left where it is.
                            int tmp = getTourLineIndex(mRouteList, lastTourLineName);
                            Log.e("routefragment", "****显示路线：" + lastTourLineName + " tmp " + tmp);
                            if (tmp > 1) {
                                Route route = mRouteList.get(tmp);
                                mRouteList.remove(tmp);
                                mRouteList.add(1, route);
                                selectSpotLinePopupWindow.setData(mRouteList);
                                selectSpotLinePopupWindow.setSelection(1);
                            }
                            commonPopupWindowShow(selectSpotLinePopupWindow, ll_main);
                            Log.e("BcImageActivity", "点击景区推荐路线");
                        }
                        break;
                    case R.drawable.guide_toilet:
                        Log.e("BcImageActivity", "点击厕所");
                        break;
                    case R.drawable.guide_truevoice_down://TRUEVOICE
                        if (MyApp.getInstance().isNetworkConnected()) {
                            GuideManager.getInstance().openTrueVoiceWindow(NewGuidMapActivity_SdkMapNew.this);
                        } else {
                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.txt_network_issue), Toast.LENGTH_SHORT).show();
                        }


                        break;
                    default:
                        break;
                }
            }
        });

        initFootView();


    }

    /**
     * Modal sale warning: a tap outside does not close it, and both buttons collapse the auto-play
     * menu before dismissing; only the positive button opens the sale dialog.
     */
    public void createSaleWarning_auto_guider(final Context context) {
        final com.alnora.gzhgspb.total.widget.DialogPlus  //
                dialogPlus = new com.alnora.gzhgspb.total.widget.DialogPlus(context);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(getString(R.string.txt_dialog_title));
        dialogPlus.setDesc(getString(R.string.txt_autoguider_sales));
        dialogPlus.setPositiveButtonText(getString(R.string.btn_yes));
        dialogPlus.setNegativeButtonText(getString(R.string.btn_cancel));
        dialogPlus.setEditTextStatus(false, "");
        dialogPlus.setClose(false);
        dialogPlus
                .setDialogPlusListener(new com.alnora.gzhgspb.total.widget.DialogPlus.DialogPlusListener() {

                    @Override
                    public void onDialogPlusPositiveButtonPress(
                            com.alnora.gzhgspb.total.widget.DialogPlus dialogPlus
                    ) {
                        CreateDialogUtil.createSaleDialog(context);
                        popview_autoplay.hasHide();
                        dialogPlus.dismiss();
                    }

                    @Override
                    public void onDialogPlusNegativeButtonPress(com.alnora.gzhgspb.total.widget.DialogPlus dialogPlus) {
                        popview_autoplay.hasHide();
                        dialogPlus.dismiss();
                    }
                });

        dialogPlus.show();// 弹出框。
    }

    @Override
    public void ShowOrHideFootLine() {
        mapLayout.footLineChange();
    }

    /**
     * Looks up the top-bar views, registers the network and app receivers (both unregistered in
     * onDestroy), and builds the route window. The saved route name is restored only when it
     * belongs to the last selected tour. lastLocationTimer starts at the current time, so the
     * 10-second location window counts from creation.
     */
    private void initView() {

        btn_all_setting = (Button) findViewById(R.id.btn_all_setting);
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        menu_close = (Button) findViewById(R.id.menu_close);
        menu_close.setOnClickListener(onclicklistener);
        rl_search = (LinearLayout) findViewById(R.id.ll_search);
        rl_search.setOnClickListener(onclicklistener);

        btn_all_setting.setOnClickListener(onclicklistener);

        int tourId = TourDataTool.getTourDataId(TourDataTool.getLastSelectedSpotType(), TourDataTool.getLastSelectedSpotId());
        if (tourId == GlobalParam.getInstance().lastTourLineTourID) {
            lastTourLineName = GlobalParam.getInstance().getLastTourLineName();
        } else {
            lastTourLineName = "";
        }

        // 导览出发时初始化定位SENSOR
        manager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // 第三方地图跳转事件
        btn_thirdparty_navi = (ImageButton) findViewById(R.id.btn_thirdparty_navi);
        thirdpartyNavigationUtil = new ThirdpartyNavigationUtil(this, btn_thirdparty_navi);

        // 注册网络异常事件
        ll_exception = (LinearLayout) findViewById(R.id.ll_exception);
        mNetworkStateReceiver = new NetworkStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkStateReceiver, filter);

        registerBoradcastReceiver();
        initRightButton();
        lastLocationTimer = DateUtil.getMillis();
        initCommonView();
    }

    // 进入景点详情页面
    private void startSceneOrSpotPlaceShow(ITourData selectSpot) {
        if (selectSpot != null) {
            gotoDetail(selectSpot);
        }
    }

    /**
     * 记录用户最后一次操作的时间
     */
    private void updatetimer() {
        lastUserTouchTimer = DateUtil.getMillis();
    }

    /**
     * The filter must list every action mBroadcastReceiver branches on. The package-name action
     * feeds gpsLocationOk, and the bluetooth state action is the system adapter broadcast.
     */
    public void registerBoradcastReceiver() {
        // 动态注册广播
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("WEB_INTERFACE_EVNET");
        myIntentFilter.addAction(MyApp.getInstance().getPackageName());
        myIntentFilter.addAction("ImageDownAction");
        myIntentFilter.addAction("TrueVoicePlay");
        myIntentFilter.addAction("TTSErrorAction");
        myIntentFilter.addAction("TTSErrorQuitAction");
        myIntentFilter.addAction("AmapWifiLocationAction");


        myIntentFilter.addAction("Tour_Create_Spot_Market_Icon");
        myIntentFilter.addAction("Tour_Create_Group_Market_Icon");
        myIntentFilter.addAction("Tour_Create_Market_Label_Icon");
        myIntentFilter.addAction("ADD_SPOT_EVENT");
        myIntentFilter.addAction("MODIFY_SPOT_EVENT");

        // 定位事件
        myIntentFilter.addAction("location_lbs_ready_action");

        // 景区切换触发地图刷新
        myIntentFilter.addAction("Map_Object_Quit_Event");
        //进入故事时，没网络情况
        myIntentFilter.addAction("Guide_no_network_for_play");
        myIntentFilter.addAction("Guide_no_network_for_data");
        //重新设置缓存后
        myIntentFilter.addAction("RESET_MAP_ZOOM_FINISH");
        myIntentFilter.addAction("CitySwitched");

        //bluetooth状态改变
        myIntentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        myIntentFilter.addAction("gps_loc_permission_action");
        registerReceiver(mBroadcastReceiver, myIntentFilter);

    }

    /**
     * 添加足迹打点事件
     *
     * @param mTracePoint
     */
    @Override
    public void addFootActionCall(TracePoint mTracePoint) {
        if (mapLayout != null) {
            mapLayout.addTracePointObjectWithApp(mTracePoint);
        }
    }

    /**
     * Handles three request codes: 102 returning from GPS settings, 1003 from search, and 10022
     * from the camera.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MyApp.saveLog("requestCode = " + requestCode + " resultCode = " + resultCode, "camera.log");
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 从GPS设置页面返回
            case 102:
                MyApp.saveLog(" gps\u8fd4\u56de,\u68c0\u67e5GPS\u662f\u5426\u6253\u5f00  " + resultCode, "CheckGpsOpen.log");
                GlobalParam.tourDataUpdate(13);
                // With GPS now on, the bottom bar is hidden only if it was the open-GPS prompt,
                // and auto play is switched on; otherwise auto play is switched off with a toast.
                // RefreshAutoPlay then syncs the button.
                if (GeoUtils.gpsIsOpen()) {
                    if (bottomLayoutType == BOTTOM_LAYOUT_OPENGPS) {
                        hideBottom();
                    }
                    GuideManager.getInstance().setAppAutoPlay(true, false);
                } else {
                    GuideManager.getInstance().setAppAutoPlay(false, false);
                    Toast.makeText(this, getResources().getString(R.string.txt_gps_not_turn_on), Toast.LENGTH_LONG).show();
                }
                RefreshAutoPlay();
                break;
            case 1003:
                // Search returns id, type and an optional ComplexObject; the spot is shown without
                // auto play (bPlay false).
                if (722 == resultCode) {
                    int id = data.getIntExtra("id", -1);
                    int type = data.getIntExtra("type", -1);
                    ComplexObject compObject = null;
                    Serializable object = data.getSerializableExtra("object");

                    if (object != null && object instanceof ComplexObject) {
                        compObject = (ComplexObject) object;
                    }
                    Log.e("HHBB", "id " + id + "  type " + type);

                    SPOT_LIST_REQUEST(id, type, compObject, false);
                }
                break;
            case 10022:
                MyApp.saveLog("CAMERA_REQUEST_NATIVE called", "camera.log");
                MyApp.saveLog("CAMERA_REQUEST_NATIVE called resultCode=" + resultCode, "camera.log");
                // A cancelled capture clears the speak-service flag set in startCamera and redraws
                // the main layout on the UI thread.
                if (resultCode == RESULT_CANCELED) {
                    MyApp.saveLog("resultCode == RESULT_CANCELED", "camera.log");
                    FloatWindowService.setSpeakServiceStatus(false, "newGuid CameraUtil.CAMERA_REQUEST_NATIVE");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ll_main != null) {
                                ll_main.postInvalidate();
                            }
                        }
                    });

                    break;

                }

                // A rotated copy is written next to the original with "_1" before the extension,
                // for example /x/IMG.jpg becomes /x/IMG_1.jpg. The original is deleted only when
                // rotation succeeds and the copy exists; otherwise the original path is kept.
                String strImgOriginal = CameraUtil.getCurrentImgPath();
                int index = strImgOriginal.lastIndexOf(".");
                String strTarget = strImgOriginal.substring(0, index) + "_1" + strImgOriginal.substring(index);
                int iDegree = NewImageUtil.readPictureDegree(strImgOriginal);
                MyApp.saveLog("strImgOriginal=" + strImgOriginal, "cameralog.log");
                MyApp.saveLog("iDegrre=" + iDegree, "cameralog.log");
                if (iDegree != 0) {
                    if (NewImageUtil.RotateImage(strImgOriginal, strTarget, iDegree)) {
                        File fileOrig = new File(strImgOriginal);
                        File fileTarget = new File(strTarget);
                        if (fileTarget.exists()) {
                            fileOrig.delete();
                        } else {
                            strTarget = strImgOriginal;
                        }
                    } else {
                        strTarget = strImgOriginal;
                    }
                } else {
                    strTarget = strImgOriginal;
                }

                File file = new File(strTarget);
                // The file's modification time serves as both the trace timestamp and the saved
                // file name (trace folder + millis + ".jpg"). The task receives source path,
                // destination path and timestamp in that order.
                long myTimer = file.lastModified();
                if (file.exists()) {
                    MyApp.scanfile(file);

                    String strSaveImgPath = DefinitionAdv.getTraceLineFolder() + myTimer + ".jpg";
                    MyApp.saveLog("strSaveImgPath:  " + strSaveImgPath, "camera.log");
                    ImageProcessTask task = new ImageProcessTask();
                    Object[] arrObjects = new Object[]{strTarget, strSaveImgPath, myTimer};

                    task.execute(arrObjects);
                    Toast.makeText(this, getResources().getString(R.string.txt_photo_success), Toast.LENGTH_SHORT).show();


                    MyApp.saveLog("BTNCAMERA called", "camera.log");
                    // The camera is reopened after each saved photo, so shooting continues until
                    // the user cancels.
                    startCamera();
                }
                break;

            default:
                break;
        }
    }

    /**
     * A spot of type 3 is recorded under its parent id and type, so the map keeps the containing
     * scene as the last selection. The camera is fitted to the spot's tour, and 800 ms later,
     * after sceneMapFull's own 200 ms step, the spot is either played or just shown on its card.
     */
    public void searchRequest(final boolean bPlay) {
        if (selectObject != null) {
            int selectId = selectObject.getId();
            int selectType = selectObject.getTourType();
            if (selectType == 3) {
                selectId = selectObject.getParentId();
                selectType = selectObject.getParentType();
            }

            TourDataTool.setLast_select_spot(selectId, selectType, "  SPOT_LIST_REQUEST ");

            sceneMapFull(selectObject.getTourId());
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (bPlay) {
                        markerClick();
                    } else {
                        markerClick(selectObject);
                    }
                }
            }, 800);

        }
    }

    /**
     * 选中指定的景点并在地图上展示
     *
     * @param id
     * @param type
     */
    public void SPOT_LIST_REQUEST(int id, int type, ComplexObject compObject, boolean bPlay) {
        if (GuideManager.getInstance().getIsSimulator() && GuideManager.getInstance().getIsEnterGuideUI()) {
            AudioPlayUtil
                    .createNoPlayOnSimulatorDialog(NewGuidMapActivity_SdkMapNew.this);
        } else {
            if (id != -1 && type != -1) {
                int tourId = TourDataTool.getTourDataId(type, id);

                ITourData td = TourDataTool.getCompleteTourDataForId(tourId);
                MyApp.saveLog("SPOT_LIST_REQUEST inside called tourId=" + tourId, "GuiderSpotList.log");
                if (td != null) {
                    MyApp.saveLog("1 SPOT_LIST_REQUEST inside called tourId=" + tourId, "GuiderSpotList.log");
                    setSelectObject(td);
                    if (selectObject == null) {
                        MyApp.saveLog("NewGuidMap SPOT_LIST_REQUEST selectObject null", "UncaughtExceptionHandler.txt");
                    }
                    if (GlobalParam.getCurrentAppType() == 2) {
                        MyApp.saveLog("2 SPOT_LIST_REQUEST inside called tourId=" + tourId, "GuiderSpotList.log");
                        currentClickMarkerId = selectObject.getTourId();
                        if (mapLayout != null) {
                            mapLayout.resetMapTimer();// 在自由游界面内,也会进行回中,所以也要重置
                        }

                        searchRequest(bPlay);
                    } else {
                        boolean bThree = MyApp.ThreeNetWorkCondition(selectObject);
                        if (bThree) {
                            startSceneOrSpotPlaceShow(selectObject);
                        } else {
                            currentClickMarkerId = selectObject.getTourId();
                            if (mapLayout != null) {
                                mapLayout.resetMapTimer();// 在自由游界面内,也会进行回中,所以也要重置
                            }

                            searchRequest(bPlay);
                        }
                    }
                }

            }
        }
    }

    /**
     * Marks the speak service busy before the camera opens; a cancelled capture clears it again in
     * onActivityResult.
     */
    @Override
    public void startCamera() {
        CameraUtil.StartCameraWithPermissionCheck(this, handler);
        FloatWindowService.setSpeakServiceStatus(true, "newGuid startCamera()");
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 我的位置按钮
     */
    private void myLocationClick() {
        if (OtherAppUtil.isTrialApp() && !GuideManager.getInstance().getIsSimulator()) {
            createSaleWarning_auto_guider(NewGuidMapActivity_SdkMapNew.this);
        } else {
            Log.v("mylocation", "btn_mylocation called");

            if (mapLayout != null) {
                Log.e("mylocation", "initMap FULL_MAP_MY＿LOCATION called");
                mapLayout.resetMapTimer();// 在自由游界面内,也会进行回中,所以也要重置
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (GlobalParam.getInstance().getAppMainSceneType() == 13) {
                            GuideManager.getInstance().setManualLocation(false);
                        } else {
                            GuideManager.getInstance().setManualLocation(true);
                        }
                        mapLayout.changePoint(104);
                    }
                }, 200);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        GuideManager.getInstance().setManualLocation(false);
                    }
                }, 1000);
            }
        }

    }

    /**
     * Shows a toast whenever a connectivity change leaves the app without network.
     */
    public class NetworkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            int lastStatus = MyApp.getInstance().networkStatus;
            if (!MyApp.getInstance().getNetworkStatus()) {
                Toast.makeText(getApplicationContext(),
                        R.string.txt_network_status_info, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    @Override
    public void viewFootEmpty() {
        Message msg = handler.obtainMessage();
        msg.what = 3101;
        handler.sendMessage(msg);
    }

    /**
     * Posts message 7 and then sleeps the calling thread for 200 ms; an interrupt is only printed.
     */
    @Override
    public void showProgress() {
        handler.sendEmptyMessage(7);

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void createFinishStoryDialogCall() {
        clearMapTraceLine();
    }

    @Override
    public void createNewStoryDialogCall() {
        startMapTraceLine();
    }

    /**
     * Plays the animation and sets the visibility together. Only VISIBLE also enables the view, so
     * hidden views do not take clicks. Nothing happens unless both view and animation are given.
     */
    private void setControlStatus(View view, Animation anim, int status) {
        Log.v("playwindow", "setControlStatus view=" + view.toString() + " status=" + status);
        if (view != null && anim != null) {
            view.startAnimation(anim);
            view.setVisibility(status);

            if (status == View.VISIBLE) {
                view.setEnabled(true);
            } else {
                view.setEnabled(false);
            }
        }
    }

    /**
     * true enters analog route play: the bottom bar and search bar are hidden, line animation 4
     * starts, and its point indexes are captured. false leaves it: route play is cleared, the
     * search bar comes back, speech pauses, the speak head text is emptied, and the marker
     * selection is cleared.
     */
    private void changeMapMode(boolean status) {
        GuideManager.getInstance().setIsAnalogPlay(status);
        MyApp.saveLog("changeMapMode called", "analog.log");
        if (status) {
            MyApp.saveLog("changeMapMode  隐藏逻辑播报窗口", "analog.log");

            hideBottom();
            // 停止动效
            mapLayout.clearMapLineAnim();
            setControlStatus(rl_search, animHidetop, View.INVISIBLE);

            if (mapLayout != null) {
                mapLayout.initMaplineAnim(4);
                currentFootIndexList.clear();
                currentFootIndexList = mapLayout.mMapLineAnim
                        .getLinePointIndex();
                currentFootIndex = 0;
            }

        } else {
            MyApp.saveLog("changeMapMode  显示逻辑播报窗口", "analog.log");
            if (mapLayout != null) {
                mapLayout.isPlayRoute = false;
                mapLayout.clearMapLineAnim();
            }
            setControlStatus(rl_search, animShowtop, View.VISIBLE);

            MyApp.saveLog("changeMapMode  显示逻辑播报窗口 A", "analog.log");
            MyApp.getInstance().getTtsService().pauseSpeak();

            DefinitionAdv.setSpeakHead("");

            if (mapLayout != null) {
                mapLayout.clearSelectMarker();
            }
        }

    }

    /**
     * Both animations last 800 ms and do not keep their end state, so the final look comes from
     * the visibility set in setControlStatus.
     */
    private void initAnim() {
        animShowtop = AnimationUtils.loadAnimation(this, R.anim.anim_in);
        animShowtop.setDuration(800);
        animShowtop.setFillAfter(false);
        animHidetop = AnimationUtils.loadAnimation(this, R.anim.anim_out);
        animHidetop.setDuration(800);
        animHidetop.setFillAfter(false);

    }


    /**
     * Request code 2 sets iReminder to 1; any other code goes to the superclass.
     */
    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        MyApp.saveLog(" onRequestPermissionsResult requestCode = " + requestCode, "beaconstatus.txt");
        switch (requestCode) {
            case 2:
                iReminder = 1;
                MyApp.saveLog(" bGpsPermissionSet iReminder = " + iReminder, "beaconstatus.txt");
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Detaches from the ring player and TTS singletons and from the marker card so they stop
     * calling this activity. It also unregisters both receivers and cancels the check timer. Only
     * the app receiver's unregister is wrapped in a try block.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        GuideManager.getInstance().destroyParam();

        RingPlayer.getShareRingPlayer().removeListener(this);

        TtsService.getInstance().removeListener(this);

        if (mBroadcastReceiver != null) {
            try {
                unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mCustomAudioPlayView.clear();
        if (mapLayout != null) {
            mapLayout.clear();
        }

        if (mNewMapClick != null) {
            mNewMapClick.mOnMapClickStateChangedListener = null;
        }
        unregisterReceiver(mNetworkStateReceiver);

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * A ticked "no remind" box stores googleservicereminder = true in the "ifremind" preferences,
     * which checkIsChina checks before showing this dialog again.
     */
    private void createNoGoogleServiceDialog() {
        MyApp.saveLog("createNoGoogleServiceDialog ", "MainObject.log");
        String strBody = getResources().getString(R.string.txt_no_google_service);

        final DialogPlus
                dialogPlus = new DialogPlus(this);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(getString(R.string.txt_autoplay_title));
        dialogPlus.setDesc(strBody);
        dialogPlus.setCheckText(getString(R.string.no_remind), false);
        dialogPlus.setPositiveButtonText(getString(R.string.btn_confirm));
        dialogPlus.setEditTextStatus(false, "");
        dialogPlus
                .setDialogPlusListener(new DialogPlus.DialogPlusListener() {

                    @Override
                    public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                        if (dialogPlus.getCheck().isChecked()) {
                            SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("ifremind", 0);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("googleservicereminder", true);
                            editor.commit();
                        }
                        dialogPlus.dismiss();
                    }

                    @Override
                    public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                        dialogPlus.dismiss();
                    }
                });
        dialogPlus.show();// 弹出框。
    }

    boolean bSetNewSpot = false;
    /**
     * Set when the restart dialog is shown and cleared only when the 15-second auto restart fires.
     * While it is set, later 1012 ticks show no new dialog, even after the user cancels.
     */
    private boolean restartShowDialogLock = false;
    private AlertDialog mQuitDialog;

    /**
     * Called from the 1.5-second check tick. In the background the app restarts at once after
     * saving map state; in the foreground a dialog offers the restart, with button text kept in
     * mixed case.
     */
    private void createRestartDialog(String strMsg) {
        if (restartShowDialogLock) {

        } else {
            if (mQuitDialog != null) {
                mQuitDialog.dismiss();
            }

            if (MyApp.isBackground(this)) {
                mapLayout.getLastMapParam();
                MyApp.getInstance().restartApp();
            } else {
                mQuitDialog = new AlertDialog.Builder(this,
                        R.style.alert_dialog_style)
                        .setIcon(R.drawable.icon)
                        .setTitle(getString(R.string.txt_modify_title))
                        .setMessage(strMsg)
                        .setPositiveButton(getString(R.string.btn_yes),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();
                                        restartApp();
                                    }
                                })
                        .setNegativeButton(getString(R.string.btn_cancel),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();// 关闭dialog
                                    }
                                }).create();// 创建dialog
                restartShowDialogLock = true;
                mQuitDialog.show();
                Button bPositive = mQuitDialog
                        .getButton(DialogInterface.BUTTON_POSITIVE);
                if (bPositive != null) {
                    bPositive.setAllCaps(false);// 大写改成小写
                }

                bPositive = mQuitDialog
                        .getButton(DialogInterface.BUTTON_NEGATIVE);
                if (bPositive != null) {
                    bPositive.setAllCaps(false);// 大写改成小写
                }

                // 15秒内未处理则自动重启
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mQuitDialog.isShowing()) {
                            restartShowDialogLock = false;
                            restartApp();
                        }

                    }
                }, 15000);
            }

        }

    }

    /**
     * The "reboot" = "yes" flag is read once by getInitMapType, which then restores the last map
     * position (type 101) and resets the flag to "no".
     */
    private void restartApp() {
        mapLayout.getLastMapParam();
        new SharedPrefUtil(this, "reboot").setString("reboot", "yes");
        MyApp.getInstance().restartApp();
    }

    /**
     * Runs when the settings popup closes, syncing the auto-play button and marker state with any
     * changes made there.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            RefreshAutoPlay();
            if (mapLayout != null) {
                mapLayout.changeMarkerSatus();

            }
        }
    };

    /**
     * Builds the correction menu for the given spot. show() comes before setContentView on the
     * window, so the custom layout replaces the one the dialog creates when first shown. Type 3
     * offers info, picture, location and range; types 0 and 1 offer info and picture; type 2 adds
     * location. Rows with empty text are hidden.
     */
    private void createCalibSelectDialog(ITourData td) {
        if (td != null) {
            selectedTd = td;
            choiceDialog = new android.app.AlertDialog.Builder(this).create();
            choiceDialog.show();
            Window localWindow = choiceDialog.getWindow();
            localWindow.setContentView(R.layout.view_share_experience);
            // 允许弹窗中弹出软键盘
            choiceDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            ll_spot_info = (LinearLayout) localWindow.findViewById(R.id.ll_spot_info);
            ll_spot_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedTd != null) {
                        shareSpotInfo(selectedTd);
                        choiceDialog.dismiss();
                    }
                }
            });

            ll_spot_pic = (LinearLayout) localWindow.findViewById(R.id.ll_spot_pic);
            ll_spot_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedTd != null) {
                        shareSpotPic(selectedTd);
                        choiceDialog.dismiss();
                    }


                }
            });

            ll_spot_location = (LinearLayout) localWindow.findViewById(R.id.ll_spot_location);
            ll_spot_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedTd != null) {
                        shareSpotLocaition(selectedTd);
                        choiceDialog.dismiss();
                    }


                }
            });

            ll_spot_range = (LinearLayout) localWindow.findViewById(R.id.ll_spot_range);
            ll_spot_range.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedTd != null) {
                        shareSpotRange(selectedTd);
                        choiceDialog.dismiss();
                    }


                }
            });

            tv_title_info = (TextView) localWindow.findViewById(R.id.tv_title_info);
            String strTitle = String.format(getResources().getString(R.string.share_experience_dialog), td.getTourName());
            tv_title_info.setText(strTitle);


            tv_spot_info = (TextView) localWindow.findViewById(R.id.tv_spot_info);
            tv_spot_pic = (TextView) localWindow.findViewById(R.id.tv_spot_pic);
            tv_spot_location = (TextView) localWindow.findViewById(R.id.tv_spot_location);
            tv_spot_range = (TextView) localWindow.findViewById(R.id.tv_spot_range);

            String strSpotInfo = "";
            String strSpotPic = "";
            String strSpotLocation = "";
            String strRange = "";

            int now_type = selectedTd.getTourType();

            if (now_type == 3) {
                strSpotInfo = getResources().getString(R.string.spot_info);
                strSpotPic = getResources().getString(R.string.spot_pic);
                strSpotLocation = getResources().getString(R.string.spot_location);
                strRange = getResources().getString(R.string.spot_range);
            } else if (now_type == 0) {
                strSpotInfo = getResources().getString(R.string.city_calib_info);
                strSpotPic = getResources().getString(R.string.city_calib_pic);
            } else if (now_type == 1) {
                strSpotInfo = getResources().getString(R.string.country_info);
                strSpotPic = getResources().getString(R.string.country_pic);
            } else if (now_type == 2) {
                strSpotInfo = getResources().getString(R.string.scene_info);
                strSpotPic = getResources().getString(R.string.scene_pic);
                strSpotLocation = getResources().getString(R.string.scene_location);
            }

            tv_spot_info.setText(strSpotInfo);
            tv_spot_pic.setText(strSpotPic);
            tv_spot_location.setText(strSpotLocation);

            if (strSpotLocation.equals("")) {
                ll_spot_location.setVisibility(View.GONE);
            }

            if (strRange.equals("")) {
                ll_spot_range.setVisibility(View.GONE);
            }


            choiceDialog.show();
        }


    }

    /**
     * Each of the four correction actions opens its own report activity with the spot's tour id
     * under "itourid"; a null spot opens it with no extras.
     */
    private void shareSpotInfo(ITourData td) {
        Intent intent = new Intent();

        if (td != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("itourid", td.getTourId());
            intent.putExtras(bundle);
        }

        intent.setClass(NewGuidMapActivity_SdkMapNew.this, SpotOtherErrorActivity.class);
        startActivity(intent);
    }

    private void shareSpotPic(ITourData td) {
        Intent intent = new Intent();

        if (td != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("itourid", td.getTourId());
            intent.putExtras(bundle);
        }

        intent.setClass(NewGuidMapActivity_SdkMapNew.this, SpotImageErrorActivity.class);
        startActivity(intent);

    }

    private void shareSpotLocaition(ITourData td) {
        Intent intent = new Intent();
        if (td != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("itourid", td.getTourId());
            intent.putExtras(bundle);
        }

        intent.setClass(NewGuidMapActivity_SdkMapNew.this, SpotLocationErrorActivity.class);
        startActivity(intent);
    }

    private void shareSpotRange(ITourData td) {
        Intent intent = new Intent();

        if (td != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("itourid", td.getTourId());
            intent.putExtras(bundle);
        }

        intent.setClass(NewGuidMapActivity_SdkMapNew.this, SpotRangeErrorActivity.class);
        startActivity(intent);
    }

    @Override
    public String getCacheParam() {
        return null;
    }

    @Override
    public boolean isShowSpot() {
        boolean result = true;
        return result;
    }

    /**
     * Returns the tour-id list of the selected route, or null when no route name is set. The name
     * is looked up in mRouteList first; failing that, it is searched in the last selected tour
     * (app type 2) or the main tour data.
     */
    @Override
    public List<Integer> getCurrentRouteList() {
        List<Integer> result = null;
        if (!lastTourLineName.isEmpty() && lastTourLineName.length() >= 1) {
            int index = getTourLineIndex(mRouteList, lastTourLineName);
            Log.e("routefragment", "getCurrentRouteList index " + index + " " + lastTourLineName);
            if (index >= 0 && index < mRouteList.size()) {
                result = mRouteList.get(index).getTourIdList();
            } else {
                Route route = null;
                ITourData td = null;
                if (GlobalParam.getCurrentAppType() == 2) {
                    td = MyApp.getLastSelectTourData();
                } else {
                    td = MyApp.getInstance().getMainTourData("getCurrentRouteList");
                }
                if (td != null) {
                    route = td.searchRouteForKey(lastTourLineName);
                }
                if (route != null) {
                    result = route.getTourIdList();
                }
            }
        }
        return result;
    }

    @Override
    public boolean isDrawTourLine() {
        return true;
    }

    /**
     * Today's trace line for the story key from GlobalParam.getCurrentStory; the map layout draws
     * the footprint from it.
     */
    @Override
    public TraceLine getTraceLine() {
        MyApp.saveLog(" map getTraceLine ..  ", "atrace.log");
        String strCurrentStoryMd5 = GlobalParam.getCurrentStory();
        MyApp.saveLog(" getTraceLine ..  strCurrentStoryMd5=" + strCurrentStoryMd5, "atrace.log");
        TraceLine line = TraceCollection.getInstance().getTraceInfoForDay().getTodayGuideTraceLineNew(strCurrentStoryMd5);
        return line;
    }

    @Override
    public int getSelectSpotId() {
        int result = -1;

        return result;
    }

    @Override
    public boolean isLineAnimate() {

        return false;
    }

    /**
     * Called after a marker tap. A marker group zooms to its converted coordinate after 900 ms. A
     * SpotPlace starts a background download when its data package is missing. Tour type 100 only
     * fits the map to that scene and stops. Other tour data opens the marker card on the UI thread
     * with selectObject.
     */
    public void markerSpotLoadFinish(Object obj) {
        if (obj != null) {
            if (obj instanceof MarkerGroupObject) {
                final MarkerGroupObject mgo = (MarkerGroupObject) obj;
                final double mgoLat = mgo.getTourLat();
                final double mgoLng = mgo.getTourLng();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        GeoCoordinate coord = GeoCoordinate.autoConvertCoord(mgoLat, mgoLng);
                        mapLayout.mapFixedZoom(coord.getLatitude(), coord.getLongitude());
                    }
                }, 900);

            } else if (obj instanceof ITourData) {
                MyApp.saveLog("ITourData called", "trace.log");

                ITourData td = (ITourData) obj;
                if (td != null) {
                    if (obj instanceof SpotPlace) {

                        // 景点数据不存在时自动下载
                        String path = DataDownTool.getDataDownPath(td.getId(), 3, 0);
                        if (!new File(path).exists()) {
                            Log.e("FenceTool", "startDownTask  newmap ");
                            DataDownloadRunnable.startDownTask(td.getId(), 3, DataDownTool.data_type_all_zip);
                        }

                    } else if (td.getTourType() == 100) {
                        //如果操作的是场景，则只做全图操作。
                        TourDataTool.setLast_select_spot(td.getId(), td.getTourType(), " ObjectTypeIdList.Continents NewGuidMapActivity_SdkMapNew ");
                        sceneMapFull(td.getTourId());
                        return;
                    }

                    if (mNewMapClick != null) {
                        popview_foot.post(new Runnable() {

                            @Override
                            public void run() {
                                mNewMapClick.show(selectObject);
                            }
                        });
                    }
                }
            }

        }
    }

    /**
     * 标识点点击触发的事件。
     */
    @Override
    public void markerClick(Object obj) {
        mapClickEvent();
        if (obj == null) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mapLayout.mapFixedZoom();
                }
            }, 200);
        } else {
            if (obj instanceof ITourData) {
                ITourData td = (ITourData) obj;
                setSelectObject(td);
                if (selectObject instanceof SpotPlace) {
                    SpotPlace sp = (SpotPlace) selectObject;
                    if (sp.getTourDataType() >= 100) {
                        return;
                    }
                }
            }
            if (obj instanceof SubObject) {
                MyApp.saveLog("markerClick obj instanceof SubObject", "markerClick.log");
                SubObject subObj = (SubObject) obj;
                ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, subObj.getTourId());
                if (td == null) {
                    String path = DataDownTool.getDataDownPath(subObj.complex_id, subObj.object_type_id, 0);

                    if (new File(path).exists()) {
                        DataLoad.startDataLoad(subObj.complex_id, subObj.object_type_id, 0);
                    } else {
                        //启动后台数据下载服务
                        Log.e("FenceTool", "startDownTask  newmap ");
                        DataDownloadRunnable.startDownTask(subObj.complex_id, subObj.object_type_id, DataDownTool.data_type_all_zip);
                    }
                }
            }

            markerSpotLoadFinish(obj);
        }

    }

    /**
     * Persists zoom and centre at once; getLastCoord and getMapZoom read them back on the next
     * start.
     */
    @Override
    public void sendMapParam(float zoom, double lat, double lng) {
        GlobalParam gp = GlobalParam.getInstance();
        gp.setLastMapZoom(zoom);
        gp.setLastUseLat(lat);
        gp.setLastUseLng(lng);
        gp.SaveObjectData();
    }

    public boolean btnChange(boolean status) {
        return false;
    }

    @Override
    public void sendMapCenter(double lat, double lng) {
    }

    /**
     * Chooses how the map first opens: 100 fits all spots, 101 restores the last saved position,
     * and 102 shows the selected route. A route tour (app type 1, scene type 13) always gets 100.
     * A matching route gives 102. The reboot flag gives 101 and is cleared. With no last-selected
     * spot data but a fresh saved position, 101 is also returned.
     */
    @Override
    public int getInitMapType() {

        Log.e("getInitMapType", "getInitMapType called  ");
        int result = 100;
        if (GlobalParam.getCurrentAppType() == 1 && GlobalParam.getInstance().getAppMainSceneType() == 13) {
            Log.e("getInitMapType", "getInitMapType RouteTour  ");
        } else {
            if (TourDataTool.getLastSelectedSpotType() != 3) {
                //判断是否有选中的线路
                int index = getTourLineIndex(mRouteList, lastTourLineName);
                Route route = null;
                if (index > 0) {
                    ITourData td = null;
                    if (GlobalParam.getCurrentAppType() == 2) {
                        td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, TourDataTool.getLastSelectedSpotId(), TourDataTool.getLastSelectedSpotType());
                    } else {
                        td = MyApp.getInstance().getMainTourData("getInitMapType");
                    }
                    if (td != null) {
                        if (td instanceof SubObject) {
                            SubObject obj = (SubObject) td;
                            // A SubObject is loaded from disk first, and replaced by its full
                            // cached object if that load succeeds, before searching its routes.
                            boolean status = DataLoad.startDataLoad(obj.complex_id, obj.object_type_id, 0);
                            if (status && obj != null) {
                                td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, obj.getId(), obj.getTourType());
                            }
                        }
                        route = td.searchRouteForKey(lastTourLineName);
                    }
                    if (route != null) {
                        return 102;
                    }
                }
            }


            ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, TourDataTool.getLastSelectedSpotId(), TourDataTool.getLastSelectedSpotType());
            SharedPrefUtil sUtil = new SharedPrefUtil(this, "reboot");
            if (sUtil.getString("reboot", "no").equalsIgnoreCase("yes")) {//说明是重启的，则从上次记录的地图位置恢复。
                sUtil.setString("reboot", "no");
                result = 101;
            } else if (TourDataTool.getLastSelectedSpotType() != 3) {
                if (td != null) {
                    Log.e("XXBB", "getInitMapType 按景区所有显示景点进行全图  22  。。");
                } else if (getLastCoord() != null) {
                    Log.e("XXBB", "getInitMapType  记录上一次地图位置，则返回。。");
                    result = 101;
                } else {
                    Log.e("XXBB", "getInitMapType 按景区所有显示景点进行全图  33。。");
                }
            }


        }
        return result;
    }


    /**
     * Returns the saved centre only if neither axis is 0 or the 999 sentinel and it was cached
     * less than 3 hours (10,800,000 ms) ago. For example, a 2-hour-old cache is returned and a
     * 4-hour-old one gives null; abs also accepts a clock that moved backwards.
     */
    @Override
    public GeoCoordinate getLastCoord() {
        GlobalParam gp = GlobalParam.getInstance();
        GeoCoordinate coord = null;
        double lat = gp.getLastUseLat();
        double lng = gp.getLastUseLng();
        // 缓存坐标有效期为3小时
        if (lat != 0 && lat != 999.0d && lng != 0.0d && lng != 999.0d) {
            if (Math.abs(System.currentTimeMillis() - gp.getLastCacheTimer()) < 10800000L) {
                coord = new GeoCoordinate(gp.getLastUseLat(), gp.getLastUseLng());
            }
        }

        return coord;
    }

    /**
     * The saved zoom is used only together with a valid saved centre; otherwise the map opens at
     * zoom 19.
     */
    @Override
    public float getMapZoom() {
        GlobalParam gp = GlobalParam.getInstance();

        if (getLastCoord() != null) {
            return gp.getLastMapZoom();
        }
        return 19f;
    }

    @Override
    public int getTemplateType() {
        return 1;
    }

    @Override
    public void footAnimEvent(int eventCode) {
        footAnimEvent_Action(eventCode);

    }

    /**
     * Event 2 records the animation's current spot index; event 3 sets animalopen on the UI
     * thread. Other codes, or a null layout, are ignored.
     */
    public void footAnimEvent_Action(int eventCode) {
        if (mapLayout != null) {
            switch (eventCode) {
                case 2:
                    currentFootIndex = mapLayout.mMapLineAnim.getSpotIndex();
                    runOnUiThread(new Runnable() {
                        public void run() {
                        }
                    });

                    break;
                case 3:
                    runOnUiThread(new Runnable() {
                        public void run() {
                            animalopen = true;
                        }
                    });

                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void mapOnClick() {
        mapClickEvent();
    }

    @Override
    public boolean isSnapsshot() {
        return false;
    }

    @Override
    public boolean isMarkerClick() {
        return true;
    }

    @Override
    public List<Integer> getCustomSpotTypes() {
        return null;
    }

    @Override
    public void mapCameraChangeFinish(float zoom, GeoCoordinate minCoord,
                                      GeoCoordinate maxCoord) {
        refreshMapRouteLine();
    }

    /**
     * Builds the last selected tour's route list with a placeholder at index 0; a tour without
     * routes leaves mRouteList untouched. The lists count as unchanged only when sizes match and
     * every name is found, ignoring case. For example, old [none, A], new routes [B], A selected:
     * sizes match but B is new, and A is kept at index 1, giving [none, A, B] with selection 1.
     */
    private void refreshMapRouteLine() {
        //更新线路
        List<Route> tmpRouteList = new ArrayList<Route>();
        ITourData td = MyApp.getLastSelectTourData();
        if (td != null) {
            tmpRouteList.addAll(td.getRouteList());
        }

        if (tmpRouteList.size() >= 1) {
            Route tmpRoute = new Route();
            tmpRoute.setName(getString(R.string.txt_no_route_line));
            tmpRouteList.add(0, tmpRoute);

            boolean isChange = false;
            if (tmpRouteList.size() == mRouteList.size()) {
                for (int i = 0; i < tmpRouteList.size(); i++) {
                    boolean isExists = false;
                    for (int j = 0; j < mRouteList.size(); j++) {
                        if (mRouteList.get(j).getName().equalsIgnoreCase(tmpRouteList.get(i).getName())) {
                            isExists = true;
                            break;
                        }
                    }

                    //说明没有此route。不一致
                    if (!isExists) {
                        isChange = true;
                        break;
                    }
                }
            } else {
                isChange = true;
            }

            if (isChange) {
                if (getTourLineIndex(tmpRouteList, lastTourLineName) == -1) {
                    int index = getTourLineIndex(mRouteList, lastTourLineName);
                    if (index > 0) {
                        //在非选中缓存中找到选中路线，并放入到新的线路上。
                        Route route = mRouteList.get(index);
                        tmpRouteList.add(1, route);
                    }
                }
                // The map's route line is reset only when mRouteList was empty before this
                // refresh.
                boolean isResetRourLine = false;
                if (mRouteList.size() < 1) {
                    isResetRourLine = true;
                }
                mRouteList.clear();
                mRouteList.addAll(tmpRouteList);

                int lastTourLine = 0;
                int tmp = getTourLineIndex(mRouteList, lastTourLineName);
                if (tmp > 0) {
                    lastTourLine = tmp;
                }

                selectSpotLinePopupWindow.setData(mRouteList);
                selectSpotLinePopupWindow.setSelection(lastTourLine);
                if (isResetRourLine && mapLayout != null) {
                    mapLayout.resetTourLineForApp(false);
                }
            }


        }
    }

    private void initRightButton() {
        initAndShowSelectedRouteList(null, false, this, ll_main);
    }

    /**
     * Position -1 or out of range is ignored. A newly chosen route is saved in GlobalParam,
     * checked in the background and redrawn. Preview on the placeholder (index 0) only shows a
     * toast; a real route enters analog play mode. Plain selection turns route play off.
     */
    private void setSpotRoute(boolean isPreView, int position) {
        Log.e("routefragment", "isPreView " + isPreView + " position " + position);
        if (position != -1) {
            if (position >= mRouteList.size()) {
                return;
            } else {
                if (position != getTourLineIndex(mRouteList, lastTourLineName)) {
                    Route route = mRouteList.get(position);
                    if (route == null) {
                        return;
                    }
                    lastTourLineName = route.getName();
                    RouteCheckRunnable.startTask(route.getId(), route.getName(), route.getTourIdList());
                    GlobalParam.getInstance().lastTourLineTourID = route.getId();
                    GlobalParam.getInstance().setLastTourLineName(route.getName());
                    GlobalParam.getInstance().SaveObjectData();
                    if (mapLayout != null) {
                        mapLayout.resetTourLineForApp(false);
                    }
                }
                if (isPreView) {
                    if (getTourLineIndex(mRouteList, lastTourLineName) == 0) {
                        Toast.makeText(this, getResources().getString(R.string.txt_route_line_pop), Toast.LENGTH_SHORT).show();
                    } else {
                        GlobalParam.tourDataUpdate(4);
                        if (mapLayout != null) {
                            mapLayout.isPlayRoute = true;
                            mapLayout.chnageRouteLineCamera();
                            mapLayout.drawRouteLine();

                        }
                        changeMapMode(true);
                    }
                } else {
                    mapLayout.isPlayRoute = false;
                }
            }
        }

    }

    /**
     * Restores the saved route name only if it belongs to this tour, otherwise clears it. After
     * 200 ms it drops the marker selection and fits the camera to all spots of the tour.
     */
    @Override
    public void sceneMapFull(final int tourId) {
        if (tourId == GlobalParam.getInstance().lastTourLineTourID) {
            lastTourLineName = GlobalParam.getInstance().getLastTourLineName();
        } else {
            lastTourLineName = "";
        }

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mapLayout.clearSelectMarker();
                mapLayout.changeAllSpotCamera(tourId);//得到该场景的所有景点信息。
            }
        }, 200);
    }

    @Override
    public boolean isShowMarkerLabel() {

        return true;
    }

    /**
     * Marker card actions: 2 enter, 1 play, 3 detail, 5 navigate, 6 correct, 4 deselect. A
     * SubObject is swapped for its cached full data first. For enter, play and detail, a SubObject
     * or a SpotPlace without complete data needs network, or a toast is shown and nothing else
     * happens.
     */
    @Override
    public void onMapClickStateChanged(ITourData td, int type) {
        MyApp.saveLog("onMapClickStateChanged called", "markerClick.log");
        if (td != null) {
            MyApp.saveLogAbsolute("onMapClickStateChanged start..." + td.getTourName(), "a.log");
            ITourData useTd = td;
            if (td instanceof SubObject) {
                MyApp.saveLogAbsolute("onMapClickStateChanged is SubObject", "a.log");
                ITourData tmpTd = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, td.getTourId());
                if (tmpTd != null) {
                    MyApp.saveLogAbsolute("onMapClickStateChanged load ok...", "a.log");
                    useTd = tmpTd;
                }
            }

            if (type == 2) {
                // 进入
                if (useTd instanceof SubObject) {
                    if (MyApp.checkNetworkStatus() == 0) {
                        Toast.makeText(getApplicationContext(), R.string.txt_network_status_info, Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                } else if (useTd instanceof SpotPlace) {
                    ITourData loadTd = TourDataTool.getCompleteTourDataForId(useTd.getTourId());
                    if (loadTd == null) {
                        if (MyApp.checkNetworkStatus() == 0) {
                            Toast.makeText(getApplicationContext(), R.string.txt_network_status_info, Toast.LENGTH_LONG)
                                    .show();
                            return;
                        }
                    } else {
                        useTd = loadTd;
                    }
                }

                MyApp.saveLog("sceneMapFull MapClickState_Enter called", "markerClick.log");
                // Enter checks the type of the original tapped object: a spot (type 3) opens its
                // detail page, and anything else becomes the last selection and fills the map.
                if (td.getTourType() == 3) {
                    startSceneOrSpotPlaceShow(useTd);
                } else {
                    TourDataTool.setLast_select_spot(td.getId(), td.getTourType(), "NewGuidMapActivity_SdkMapNew NewMapClick.MapClickState_Enter");
                    sceneMapFull(td.getTourId());
                }
            } else if (type == 1) {
                // 播放
                MyApp.saveLogAbsolute("onMapClickStateChanged MapClickState_Play..", "a.log");
                MyApp.saveLog("sceneMapFull MapClickState_Play called", "markerClick.log");
                if (useTd instanceof SubObject) {
                    if (MyApp.checkNetworkStatus() == 0) {
                        Toast.makeText(getApplicationContext(), R.string.txt_network_status_info, Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                } else if (useTd instanceof SpotPlace) {
                    ITourData loadTd = TourDataTool.getCompleteTourDataForId(useTd.getTourId());
                    if (loadTd == null) {
                        if (MyApp.checkNetworkStatus() == 0) {
                            Toast.makeText(getApplicationContext(), R.string.txt_network_status_info, Toast.LENGTH_LONG)
                                    .show();
                            return;
                        }
                    } else {
                        useTd = loadTd;
                    }
                }

                // Play shows the no-audio dialog when ThreeNetWorkCondition holds; otherwise it
                // sets the third-party navigation target, selects the spot and plays it.
                boolean bThree = MyApp.ThreeNetWorkCondition(useTd);
                if (bThree) {
                    CreateDialogUtil.createNoAudioDialog(NewGuidMapActivity_SdkMapNew.this);
                } else {
                    MyApp.saveLogAbsolute("onMapClickStateChanged MapClickState_Play  bThree=" + bThree, "a.log");
                    thirdpartyNavigationUtil
                            .initThirdpartyNavi(useTd.getTourLat(), useTd.getTourLng(),
                                    useTd.getTourName()
                            );
                    setSelectObject(useTd);
                    markerClick();
                }
            } else if (type == 3) {
                // 详情
                MyApp.saveLog("MapClickState_Detail called", "markerClick.log");
                if (useTd instanceof SubObject) {
                    if (MyApp.checkNetworkStatus() == 0) {
                        Toast.makeText(getApplicationContext(), R.string.txt_network_status_info, Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                } else if (useTd instanceof SpotPlace) {
                    ITourData loadTd = TourDataTool.getCompleteTourDataForId(useTd.getTourId());
                    if (loadTd == null) {
                        if (MyApp.checkNetworkStatus() == 0) {
                            Toast.makeText(getApplicationContext(), R.string.txt_network_status_info, Toast.LENGTH_LONG)
                                    .show();
                            return;
                        }
                    } else {
                        useTd = loadTd;
                    }
                }

                startSceneOrSpotPlaceShow(useTd);
            } else if (type == 5) {
                // 第三方导航
                MyApp.saveLog("MapClickState_Guide called", "markerClick.log");
                thirdpartyNavigationUtil.initThirdpartyNavi(useTd.getTourLat(),
                        useTd.getTourLng(), useTd.getTourName()
                );
                thirdpartyNavigationUtil.show();
            } else if (type == 6) {
                // 纠错
                MyApp.saveLog("MapClickState_Calib called", "markerClick.log");
                // Correction needs network; without it, only a toast is shown.
                if (MyApp.checkNetworkStatus() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.txt_network_status_info, Toast.LENGTH_LONG)
                            .show();
                } else {
                    createCalibSelectDialog(useTd);
                }
            } else if (type == 4) {
                // 移除选中
                if (!MyApp.isMediaPlaying()) {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mapLayout.clearSelectMarker();
                        }
                    }, 300);
                }

            }
        }
    }

    /**
     * A SubObject is replaced by its full cached object when available; otherwise the SubObject
     * itself stays selected.
     */
    private void setSelectObject(ITourData td) {
        selectObject = td;
        if (td instanceof SubObject) {
            ITourData tmpTd = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, td.getTourId());
            if (tmpTd != null) {
                selectObject = tmpTd;
            }
        }
    }

    public void startMapTraceLine() {
        if (mapLayout != null) {
            mapLayout.startTraceLine();
        }

    }

    public void clearMapTraceLine() {
        if (mapLayout != null) {
            mapLayout.clearAllTraceLine();
        }
    }


    /**
     * The audio play view is kept hidden while the footprint menu is expanded.
     */
    @Override
    protected boolean canShowViewAudioPlay() {
        return !popview_foot.isShow();
    }

    /**
     * Starts the check timer (first tick after 100 ms, then every 1.5 s, each posting 1012) and
     * registers the orientation sensor. 400 ms later it builds mapLayout, once, if none exists
     * yet.
     */
    @Override
    protected void onResume() {
        super.onResume();
        hideProgressBar();
        MobclickAgent.onResume(this);
        if (timer == null) {
            timer = new Timer();
            // 定时检测定位状态
            TimerTask checkgps = new TimerTask() {

                @Override
                public void run() {
                    sendMessage(1012);
                }
            };
            timer.schedule(checkgps, 100, 1500);
        }
        if (manager == null) {
            manager = (SensorManager) getSystemService(SENSOR_SERVICE);
        }
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                boolean isGoogle = false;
                if (mapLayout == null) {
                    if (isChina) {

                        mapLayout = new GaodeMapLayout(aMap, NewGuidMapActivity_SdkMapNew.this);

                    } else {
                        // Outside China, a network status of 1 or 2, or a saved "googlemap" =
                        // "on", selects Google; so does a missing AMap. The first network-based
                        // Google choice saves "on", so later starts pick Google even offline.
                        // Otherwise AMap is used and isChina is set to true.
                        int networkStatus = MyApp.checkNetworkStatus();
                        if (networkStatus == 1) {
                            isGoogle = true;
                        } else if (networkStatus == 2) {
                            isGoogle = true;
                        }

                        SharedPreferences preferencedata = getSharedPreferences("first_pref", 0);
                        String googlemapkey = preferencedata.getString("googlemap", "off");
                        if (googlemapkey.equalsIgnoreCase("on")) {
                            isGoogle = true;
                        }
                        if (isGoogle || aMap == null) {
                            mapLayout = new GoogleMapLayout(gMap, NewGuidMapActivity_SdkMapNew.this);

                            mMySupportMapFragment.mTouchView.addListener(mapLayout);
                            if (isGoogle && googlemapkey.equalsIgnoreCase("off")) {
                                SharedPreferences.Editor editor = preferencedata.edit();
                                editor.putString("googlemap", "on");
                                editor.commit();
                            }
                        } else {
                            isChina = true;

                            mapLayout = new GaodeMapLayout(aMap, NewGuidMapActivity_SdkMapNew.this);

                        }
                    }

                    // The new layout starts at the last network position when there is one. A
                    // route tour loads its route line and area once (only while the coordinate
                    // list is empty), and a simulator run loads the route from the simulator path
                    // when one is set.
                    if (mapLayout != null) {
                        AmapWifiInfo mAmapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo("Handler().postDelayed");
                        if (mAmapWifiInfo.isLocation()) {
                            mapLayout.initLatlng(mAmapWifiInfo.getLat(), mAmapWifiInfo.getLng(), mAmapWifiInfo.getAccuracy());
                        }


                        if (MyApp.isRouteTour()) {

                            ITourData itData = MyApp.getInstance().getMainTourData("autoRoutePlayMode");
                            if (itData != null && mapLayout.getRouteCoordList().size() == 0) {
                                //设置RouteTour 确认坐标
                                RouteDataObject routeDataObject = (RouteDataObject) itData;
                                mapLayout.setRouteCoordList(routeDataObject.getRouteLine());
                                mapLayout.setRoutArea(routeDataObject.getRouteArea());

                            }
                        } else {
                            if (GuideManager.getInstance().getIsSimulator()) {
                                //说明是模拟导览
                                String strRoutePath = DefinitionAdv.getRouteLocationSimulatorPath();
                                if (!strRoutePath.equals("")) {
                                    List<GeoCoordinate> routeCoordList = TourDataTool.getRouteLine(strRoutePath);
                                    mapLayout.setRouteCoordList(routeCoordList);
                                    mapLayout.setRoutArea(TourDataTool.getRouteArea(routeCoordList));
                                }
                            }
                        }
                    }
                }

            }
        }, 400);
        RefreshAutoPlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        manager.unregisterListener(listener);
    }

    /**
     * Safe to call from the timer thread, since the handler delivers on the main looper.
     */
    private void sendMessage(int id) {
        Message msg = handler.obtainMessage();
        msg.what = id;
        handler.sendMessage(msg);
    }

    /**
     * Heading updates run at most once per 100 ms. For example, events at 0, 50 and 120 ms: the 50
     * ms one is skipped and the 120 ms one processed. The arrow turns only when the heading
     * changed and outside the simulator. The throttle stamp resets after every gap, even when the
     * heading is unchanged.
     */
    private final class SensorListener implements SensorEventListener {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (NewGuidMapActivity_SdkMapNew.this.isFinishing()) {
                return;
            }
            if (mapLayout != null) {
                tmpDegree = event.values[0];
                int iTimeDelay = 100;
                Date dCurrDate = new Date();
                long iTimeGap = dCurrDate.getTime() - date.getTime();
                // 限制刷新频率
                if (iTimeGap > iTimeDelay) {

                    if (tmpDegree != currentDegree) {
                        currentDegree = tmpDegree;
                        if (
                                !GuideManager.getInstance().getIsSimulator() && mapLayout != null) {
                            mapLayout.setMyAngle(currentDegree);
                        }

                        if (selectObject != null) {
                            selectObject.getTourLat();
                            selectObject.getTourLng();
                        }

                    }
                    date = new Date();
                }
            }
        }

    }

    @Override
    public void onSpeakProgress(AudioProcessInfo playInfo) {
    }

    @Override
    public void onSpeakStop() {
        guideSpotListRefresh();
    }

    /**
     * Records a point tag for the item that just started, along with its play mode, and makes its
     * tour data the current selection.
     */
    @Override
    public void onSpeakStart(int playMode) {
        GlobalParam.getInstance().addPointTagByTourData(AudioPlayBase.getLastPlayObject(), playMode);
        selectObject = AudioPlayBase.getLastPlayTourData();
    }

    @Override
    public void onSpeakPause() {

    }

    @Override
    public void onSpeakResumed() {
        guideSpotListRefresh();
    }


    @Override
    public void onSpeakError() {
        guideSpotListRefresh();
    }

    /**
     * Replays a history entry from the start (offset 0); a position with no tag shows a toast.
     */
    @Override
    public void onPlayedItemPress(int position) {
        PointTag pt = ttsPlayedPopupWindow.getPlayedPointTag(position);
        if (pt != null) {
            selectObject = TourDataTool.getCompleteTourDataForId(pt.getTagId());
            MyApp.getInstance().getTtsService().chooseStartPlay(selectObject, 0f, 0);
        } else {
            Toast.makeText(getApplicationContext(), "Can not find related Place", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only previewing a route is blocked for trial builds; plain selection goes through.
     */
    @Override
    public void onSpotRouteSelectAndPreview(int position) {
        if (OtherAppUtil.isTrialApp(this)) {
            createSaleWarning_auto_guider(this);
        } else {
            spotRoute(true, position);
        }

    }

    @Override
    public void onSpotRouteSelect(int position) {
        spotRoute(false, position);
    }

    private void spotRoute(boolean isPreView, int position) {
        setSpotRoute(isPreView, position);
    }
}

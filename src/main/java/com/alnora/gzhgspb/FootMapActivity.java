/*
 * Plays an animated walk along a stored trace line on a map. onCreate registers a broadcast
 * receiver and looks up the TraceLine from the "linename" and "type" extras. It then chooses an
 * AMap or Google map layout depending on whether a reference coordinate lies inside China, and
 * initView wires the play, previous, next and close buttons. Each onResume schedules, 300 ms
 * later, creation of the map layout and a reload of the line's spot indices. The line animation
 * reports back through footAnimEvent, which updates currentFootIndex and the prev/next buttons on
 * the UI thread. The RingPlayer listener is added in onResume and removed in onPause.
 */
package com.alnora.gzhgspb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.RingPlayer;
import com.alnora.gzhgspb.map.AbstractMapLayout;
import com.alnora.gzhgspb.map.GaodeMapLayout;
import com.alnora.gzhgspb.map.GoogleMapLayout;
import com.alnora.gzhgspb.map.IMapAction;
import com.alnora.gzhgspb.map.MySupportMapFragment;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.service.Rectangle;
import com.alnora.gzhgspb.trace.TraceAction;
import com.alnora.gzhgspb.trace.TraceCollection;
import com.alnora.gzhgspb.trace.TraceLine;
import com.google.android.gms.maps.GoogleMap;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

//动画路线播放容器
public class FootMapActivity extends BaseFragmentActivity implements IMapAction, RingPlayer.OnStateChangedListener {

    String TAG = "FootMapActivity";

    private GoogleMap gMap;
    private AMap aMap;
    private AbstractMapLayout mapLayout;
    private MapView mapView;
    /**
     * Set once in onCreate by checkIsChina; it decides which of aMap or gMap is non-null and which
     * layout class DelayedInitMap builds.
     */
    private boolean isChina;

    ImageView forplay, forplay_next, forplay_last;
    ImageButton menu_close;
    String topname;
    /**
     * True while the route is playing; btnPlayEvent flips it.
     */
    boolean animalopen = false; //动画播放状态
    int currentFootIndex = 0; //当前脚印索引
    /**
     * Spot point indices from the line animation, read in ascending order: the first entry is the
     * lowest reachable index and the last entry is the highest.
     */
    ArrayList<Integer> currentFootIndexList = new ArrayList<Integer>();

    MySupportMapFragment mMySupportMapFragment = null;

    /**
     * Read from extras; a value of 1 skips resetLineDist in initView.
     */
    private int type = 0;
    private String lineMd5 = ""; //路线的ID
    private TraceLine currentTraceLine = null; //当前路线数据对象

    List<TraceAction> actionList = null;

    /**
     * Also inflates the content view, so it must run before initView looks up the buttons. With
     * the rough location at (0.0, 116.4), |0.0| < 0.01, so the first spot's coordinates are used
     * instead. The same happens in debug mode, and when the spot list is empty the rough values
     * are kept. mapView is assigned only in the AMap branch and stays null for Google maps.
     */
    private boolean checkIsChina(Bundle savedInstanceState) {
        boolean IsSatellite;

        GlobalParam gp = GlobalParam.getInstance();
        double latitude;
        double longitude;
        latitude = gp.getLocationRough().getLatitude();
        longitude = gp.getLocationRough().getLongitude();

        if (Math.abs(latitude) < 0.01 || Math.abs(longitude) < 0.01
                || DefinitionAdv.getDebugStatus()) {
            ArrayList<SpotPlace> spotList = GlobalParam.getInstance().getSpotPlaces(0);
            if (spotList.size() > 0) {
                latitude = spotList.get(0).getTourLat();
                longitude = spotList.get(0).getTourLng();
            }
        }

        GeoCoordinate GeoCoord = new GeoCoordinate(latitude, longitude);
        IsSatellite = Rectangle.IsInsideChina(GeoCoord);
        if (IsSatellite) { // 判断经纬度是否在中国区域，
            setContentView(R.layout.foot_map_amap);
            mapView = (MapView) findViewById(R.id.amap);
            mapView.onCreate(savedInstanceState);
            aMap = mapView.getMap();
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);

            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setAllGesturesEnabled(true);
            uiSettings.setCompassEnabled(true);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setRotateGesturesEnabled(true);
            uiSettings.setZoomControlsEnabled(false);
        } else {
            setContentView(R.layout.foot_map_gmap);
            mMySupportMapFragment = (MySupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.gmap);

            gMap = mMySupportMapFragment.getMap();//这两行用于初始化谷歌地图

            com.google.android.gms.maps.UiSettings uiSettings = gMap.getUiSettings();
            uiSettings.setAllGesturesEnabled(true);
            uiSettings.setCompassEnabled(true);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setRotateGesturesEnabled(true);
            uiSettings.setZoomControlsEnabled(false);

        }
        return IsSatellite;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerBoradcastReceiver();

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getInt("type");
            lineMd5 = bundle.getString("linename");

            // May return null when no line matches; topname then stays null and getTraceLine
            // reports null.
            currentTraceLine = TraceCollection.getInstance().getTraceline(lineMd5, type); // 直接可以得到当前路线的TraceLine对象。

            if (currentTraceLine != null) {
                topname = currentTraceLine.getLineTitle();
            }
        }

        // Must come before initView, because checkIsChina is what calls setContentView.
        isChina = checkIsChina(savedInstanceState);
        initView();
    }

    /**
     * With currentFootIndexList [0,5,9] and currentFootIndex 0, "last" is disabled because 0 >= 0,
     * and "next" is enabled because 9 > 0. At index 9, "next" is disabled as well.
     */
    private void footIndexChangeEvent() {
        //脚印索引改变时调用，处理上下按钮的变化
        if (currentFootIndexList.size() < 2) { //只有一个景点，隐藏上下按钮
            forplay_last.setVisibility(View.GONE);
            forplay_next.setVisibility(View.GONE);
        } else {
            forplay_last.setVisibility(View.VISIBLE);
            forplay_next.setVisibility(View.VISIBLE);
            if (currentFootIndexList.get(0) >= currentFootIndex) {
                forplay_last.setEnabled(false);
                forplay_last.setBackgroundResource(R.drawable.re_last_disable);
            } else {
                forplay_last.setEnabled(true);
                forplay_last.setBackgroundResource(R.drawable.re_last);
            }

            if (currentFootIndexList.get(currentFootIndexList.size() - 1) <= currentFootIndex) {
                forplay_next.setEnabled(false);
                forplay_next.setBackgroundResource(R.drawable.re_next_disable);
            } else {
                forplay_next.setEnabled(true);
                forplay_next.setBackgroundResource(R.drawable.re_next);
            }
        }
    }


    /**
     * Always disables prev/next first; they are re-enabled only when the animation reports an
     * index change through footAnimEvent action 2.
     */
    private void btnPlayEvent() {
        banBtnStatus();
        if (animalopen) { //暂停播放
            animalopen = false; //动画播放状态
            if (mapLayout != null) {
                mapLayout.autoAnimateStop();
            }
            forplay.setBackgroundResource(R.drawable.re_play);
            MyApp.getInstance().getTtsService().pauseSpeak();
        } else { //继续播放
            animalopen = true;
            if (mapLayout != null) {
                mapLayout.startLineAnimateForApp();
            }
            playNextSpot();
            forplay.setBackgroundResource(R.drawable.re_pause);
        }
    }

    /**
     * Picks the first listed index greater than currentFootIndex. For [0,5,9], current 5 gives 9,
     * while current 9 finds nothing and leaves index at 0.
     */
    private void playNextSpot() {
        //按当前动画播放到的景点索引，播放下一个景点动画
        int index = 0;
        for (int i = 0; i < currentFootIndexList.size(); i++) {
            if (currentFootIndexList.get(i) > currentFootIndex) {
                index = currentFootIndexList.get(i);
                break;
            }
        }
        changePointPlay(currentFootIndex, index);
    }

    /**
     * Moves currentFootIndex to stop at once. The TTS pause is posted 400 ms later on a Handler
     * bound to the calling thread's looper.
     */
    private void changePointPlay(final int start, final int stop) {
        currentFootIndex = stop;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //暂停播放语音
                MyApp.getInstance().getTtsService().pauseSpeak();
            }
        }, 400);
        banBtnStatus();
    }

    private void banBtnStatus() { //按钮响应行为禁止
        forplay_last.setEnabled(false);
        forplay_last.setBackgroundResource(R.drawable.re_last_disable);
        forplay_next.setEnabled(false);
        forplay_next.setBackgroundResource(R.drawable.re_next_disable);
    }

    /**
     * Prev/next start disabled. Their clicks disable both buttons and ask the line animation to
     * jump, and the animation's later callbacks restore their state.
     */
    public void initView() {

        forplay = (ImageView) findViewById(R.id.forplay);
        forplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnPlayEvent();
            }
        });

        forplay_next = (ImageView) findViewById(R.id.forplay_next);
        forplay_next.setEnabled(false);
        forplay_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                banBtnStatus();
                if (mapLayout != null) {
                    mapLayout.mMapLineAnim.jumpToNextForApp();
                }
            }
        });

        forplay_last = (ImageView) findViewById(R.id.forplay_last);
        forplay_last.setEnabled(false);
        forplay_last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                banBtnStatus();
                if (mapLayout != null) {
                    mapLayout.mMapLineAnim.jumpToLastForApp();
                }
            }
        });

        menu_close = (ImageButton) findViewById(R.id.menu_close);
        menu_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 从当前时间开始计算，各个景点的接近距离 事件
        if (type != 1) {
            if (currentTraceLine != null) {
                currentTraceLine.resetLineDist();
            }
        }


    }

    /**
     * mapView is non-null only for AMap, so Google maps get no forwarding here. The RingPlayer
     * listener added here is removed in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        MobclickAgent.onResume(this);
        RingPlayer.getShareRingPlayer().addListenerSelf(this);
        banBtnStatus();



        DelayedInitMap();
    }

    /**
     * After 300 ms, builds mapLayout once and keeps it across resumes. Every run still replaces
     * currentFootIndexList with the animation's indices and resets currentFootIndex to 0.
     */
    private void DelayedInitMap(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (mapLayout == null) {
                    if (isChina) {
                        mapLayout = new GaodeMapLayout(aMap, FootMapActivity.this);
                    } else {
                        mapLayout = new GoogleMapLayout(gMap, FootMapActivity.this);
                    }
                }

                if (mapLayout != null) {
                    currentFootIndexList.clear();
                    currentFootIndexList = mapLayout.mMapLineAnim.getLinePointIndex();
                    currentFootIndex = 0;
                }

            }
        }, 300);


    }

    /**
     * Playback is stopped only when the player's mode is 0; otherwise only this listener is
     * detached.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }

        MobclickAgent.onPause(this);

        if (RingPlayer.getShareRingPlayer().getPlayMode() == 0) { // 在线音频
            RingPlayer.getShareRingPlayer().stopPlayback("FootMapActivity onPause()");
        }
        RingPlayer.getShareRingPlayer().removeListenerSelf(this);
    }

    /**
     * 注册用来处理播放事件的广播接收器
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("WEB_INTERFACE_EVNET");

        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws if the receiver is not registered, so the call is wrapped and
        // any failure is only printed.
        if (mBroadcastReceiver != null) {
            try {
                unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        MyApp.getInstance().getTtsService().clearManualPlay();
        if (mapLayout != null) {
            mapLayout.clear();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }

    }

    public String getCurrentFootLineJson() {
        // Without a trace line, an object with an empty "Info" array is returned instead of null.
        return (currentTraceLine != null) ? currentTraceLine.getFootLineJson() : "{\"Info\":[]}";
    }

    public String getCurrentFootJson() {
        return (currentTraceLine != null) ? currentTraceLine.getFootLineJson2() : "{\"Info\":[]}";
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("WEB_INTERFACE_EVNET")) {
                // A missing extra defaults to 1, which reaches the default branch; only 1012 is
                // acted on, and only by logging.
                int type = intent.getIntExtra("WEBINFTERFACE_TYPE", 1);
                switch (type) {
                    case 1012: // 路线动画播放结束事件
                        Log.e("test", "路线动画播放结束事件");
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void onStateChanged(int playerState) {

    }

    @Override
    public void onPauseEvent(String filepath, float duration) {

    }

    @Override
    public void onOnlinePlayStart(String url) {
    }

    @Override
    public void onOnlinePlayStop() {
        audioStopPlay();
    }

    @Override
    public void onError(int errorCode) {
    }

    private void audioStopPlay() {
    }

    @Override
    public TraceLine getTraceLine() {
        return currentTraceLine;
    }

    @Override
    public void sendMapParam(float zoom, double mapCenterLat,
                             double mapCenterLng) {

    }

    @Override
    public String getCacheParam() {
        return null;
    }

    @Override
    public boolean isShowSpot() {
        return false;
    }

    @Override
    public List<Integer> getCurrentRouteList() {
        return null;
    }

    @Override
    public boolean isDrawTourLine() {
        return false;
    }

    @Override
    public int getSelectSpotId() {
        return -1;
    }

    @Override
    public boolean isLineAnimate() {
        return false;
    }

    @Override
    public boolean isSnapsshot() {
        return false;
    }

    @Override
    public boolean isShowMarkerLabel() {
        return false;
    }

    @Override
    public void markerClick(Object marker) {
        // do nothing
    }

    @Override
    public void sendMapCenter(double lat, double lng) {

    }

    /**
     * Fixed map configuration values the map layout queries through IMapAction.
     */
    @Override
    public int getInitMapType() {
        return 103;
    }

    @Override
    public GeoCoordinate getLastCoord() {
        return null;
    }

    @Override
    public float getMapZoom() {
        return 19;
    }

    @Override
    public int getTemplateType() {
        return 3;
    }

    @Override
    public void footAnimEvent(int action) {
        footAnimEvent_Action(action);
    }

    @Override
    public void mapOnClick() {
        return;
    }

    @Override
    public boolean isMarkerClick() {
        return true;
    }

    @Override
    public List<Integer> getCustomSpotTypes() {
        return null;
    }

    /**
     * UI work is posted with runOnUiThread because the animation may call this method off the UI
     * thread. Case 2 reads the spot index on the calling thread before updating the buttons. Case
     * 3 sets animalopen to true so that btnPlayEvent takes its pause branch: it stops the
     * animation, shows the play icon and pauses TTS. Other action values do nothing.
     */
    public void footAnimEvent_Action(int action) {
        switch (action) {
            case 1:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        banBtnStatus();
                    }
                });
                break;
            case 2:
                currentFootIndex = mapLayout.mMapLineAnim.getSpotIndex();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        footIndexChangeEvent();
                    }
                });
                break;
            case 3:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animalopen = true;
                        banBtnStatus();
                        btnPlayEvent();
                    }
                });
                break;
        }
    }

    @Override
    public void mapCameraChangeFinish(float zoom, GeoCoordinate minCoord, GeoCoordinate maxCoord) {

    }

    @Override
    public void sceneMapFull(int sowerId) {

    }
}

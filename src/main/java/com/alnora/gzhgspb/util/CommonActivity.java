/*
 * Provides shared behaviour for the app's map and guide screens: a dimmed overlay that allows one
 * popup at a time, floating foot and audio menus, story trace recording, and prompts about GPS,
 * network and location permission. initCommonView must run after the layout is set, because
 * commonPopupWindowShow and onDismiss show and hide the overlay view it creates. Foot menu taps go
 * through Bottom_btn_action, which opens story dialogs or starts a LaunchTask that runs off the UI
 * thread. Photo actions pass from ImageProcessTask into addFootAction, which appends them to the
 * current story's trace line. Protected empty methods are hooks for subclasses, and the static
 * fields are shared by every instance.
 */
package com.alnora.gzhgspb.util;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.gzhgspb.MapViewDetailActivity;
import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.ShowFootListV2;
import com.alnora.gzhgspb.bcui.CustomAudioPlayView;
import com.alnora.gzhgspb.bcui.CustomPopView;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.Route;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.floatwindow.FenceTool;
import com.alnora.gzhgspb.floatwindow.FloatWindowService;
import com.alnora.gzhgspb.happytour.map.utils.GeoUtils;
import com.alnora.gzhgspb.happytour.utils.BlueToothUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.DensityUtil;
import com.alnora.gzhgspb.happytour.utils.OtherAppUtil;
import com.alnora.gzhgspb.image.ImageTools;
import com.alnora.gzhgspb.image.NewImageUtil;
import com.alnora.gzhgspb.map.popupwindow.GuideSettingPopupwindowBCImage;
import com.alnora.gzhgspb.map.popupwindow.GuiderSpotListPopupWindowNewBCImage;
import com.alnora.gzhgspb.map.popupwindow.MyPopupWindow;
import com.alnora.gzhgspb.map.popupwindow.SelectSpotLinePopupWindowBCImage;
import com.alnora.gzhgspb.map.popupwindow.TTSPlayedPopupWindowBCImage;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.total.model.RouteObject;
import com.alnora.gzhgspb.total.widget.DialogPlus;
import com.alnora.gzhgspb.total.widget.DialogPlusUtil;
import com.alnora.gzhgspb.trace.DialogUtil;
import com.alnora.gzhgspb.trace.TraceAction;
import com.alnora.gzhgspb.trace.TraceCollection;
import com.alnora.gzhgspb.trace.TraceDay;
import com.alnora.gzhgspb.trace.TraceLine;
import com.alnora.gzhgspb.trace.TraceLineActivity;
import com.alnora.gzhgspb.trace.TracePoint;
import com.alnora.gzhgspb.trace.TracePointFilter;
import com.alnora.gzhgspb.tts.AudioPlayUtil;
import com.alnora.gzhgspb.ui.NewMapClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommonActivity extends AppCompatActivity implements PopupWindow.OnDismissListener,GuiderSpotListPopupWindowNewBCImage.GuideListener{
    /**
     * Static, so it counts across all instances for the whole process; createNewStoryDialog shows
     * its start toast only while this is 0 and then raises it, so the toast appears once per
     * process.
     */
    protected static int iMessageCounter = 0;
    /**
     * Reminder state read by getLocationPermit: only the value 1 shows the location-permission
     * message, which then moves it to 2 so the message is not shown again.
     */
    protected static int iReminder = 0;
    /**
     * Static flag that limits the location permission request in getLocationPermit to once per
     * process; early returns there leave it false so a later call tries again.
     */
    protected static boolean bGpsPermissionSet = false;
    /**
     * The tour object last chosen for playback; playObject may replace it with a fully loaded
     * copy.
     */
    protected ITourData selectObject = null;
    /**
     * Kind of content shown in ll_exception: -1 means empty, as restored by hideBottom, and
     * showGetLocationError sets the GuideManager location constant.
     */
    protected int bottomLayoutType = -1;
    protected String lastTourLineName = "";
    /**
     * Filled by initBundleParam with a "no route" placeholder at index 0 followed by the tour's
     * own routes, so real routes start at index 1.
     */
    protected List<Route> mRouteList = new ArrayList<>();
    protected long currentTracePointId = 0;
    protected ProgressDialog progressDialog;
    /**
     * 弹出的引导相关设置或查看
     */
    public GuideSettingPopupwindowBCImage guideSettingPopupwindow;
    public GuiderSpotListPopupWindowNewBCImage guiderSpotListPopupWindow;
    public TTSPlayedPopupWindowBCImage ttsPlayedPopupWindow;
    public SelectSpotLinePopupWindowBCImage selectSpotLinePopupWindow;
    /**
     * True between commonPopupWindowShow and onDismiss; while set, commonPopupWindowShow refuses
     * to open another popup.
     */
    public boolean isPopupWindowVisible;

    /**
     * Container for the bottom status area; when it is null, showGetLocationError and hideBottom
     * do nothing.
     */
    protected LinearLayout ll_exception;

    protected CustomPopView popview_more;
    protected CustomPopView popview_autoplay;
    protected CustomPopView popview_fixmap;
    protected CustomPopView popview_foot;
    protected CustomPopView popview_location;

    /**
     * Resets the stored route name and list first, so a bundle without "routeobject" leaves both
     * empty and not holding values from a previous call.
     */
    public void initBundleParam(Bundle bundle) {
        lastTourLineName = "";
        mRouteList.clear();
        if (bundle != null){
            Serializable o = bundle.getSerializable("routeobject");
            if (o != null){
                RouteObject routeObjectIn = (RouteObject)o;
                if (routeObjectIn != null) {
                    // The route's parent type and id are combined into one tour key, which is then
                    // stored globally and used to look up the parent tour in the spot cache.
                    int key = TourDataTool.getTourDataId(routeObjectIn.getParentType(), routeObjectIn.getParentId());
                    GlobalParam.getInstance().lastTourLineTourID = key;
                    GlobalParam.getInstance().setLastTourLineName(routeObjectIn.getName());
                    TourDataTool.setLast_select_spot(routeObjectIn.getParentId(),routeObjectIn.getParentType(),"手动选择路线" + routeObjectIn.getName());
                    lastTourLineName = routeObjectIn.getName();

                    // If the parent tour is not in allSpotCacheList, or it has no route list,
                    // mRouteList stays empty even though the global last-route values were already
                    // updated above.
                    ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, key);
                    if (td != null) {
                        List<Route> list = td.getRouteList();
                        if (list != null) {
                            // Example: a tour with 3 routes gives 4 entries, with the placeholder
                            // named by txt_no_route_line at index 0 and the real routes at indexes
                            // 1 to 3.
                            Route tmpRoute = new Route();
                            tmpRoute.setName(getString(R.string.txt_no_route_line));
                            mRouteList.add(0, tmpRoute);
                            mRouteList.addAll(list);
                        }
                    }
                }
            }
        }
    }


    /**
     * popupwindow temp 临时使用的半透明阴影
     */
    private View view_shadow;

    /**
     * Must run after setContentView, since it walks the inflated layout; the view_shadow it
     * creates is used without a null check by commonPopupWindowShow and onDismiss.
     */
    public void initCommonView() {
        // Takes the first child of the content frame, which is the root of the layout this
        // activity set, and searches it for the RelativeLayout that will host the overlay.
        ViewGroup rootView = (ViewGroup)((ViewGroup)this
                .findViewById(android.R.id.content)).getChildAt(0);


        RelativeLayout firstRelativeLayout = getFirstRelativeLayout(rootView);
        view_shadow = new View(firstRelativeLayout.getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view_shadow.setLayoutParams(layoutParams);
        // ARGB colour with alpha 0x7f, so the overlay is black at about half opacity and spans the
        // whole RelativeLayout.
        view_shadow.setBackgroundColor(Color.parseColor("#7f000000"));
        view_shadow.setVisibility(View.GONE);
        firstRelativeLayout.addView(view_shadow);
        // Moves the overlay above the siblings added earlier in that RelativeLayout so it covers
        // them while visible.
        view_shadow.bringToFront();
        view_shadow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onViewShadowTouched();
                // Returning false leaves the touch unconsumed after it closes the visible popup,
                // so it keeps propagating normally.
                return false;
            }
        });
    }
    protected void mapClickEvent() {
        // Posted to the view's queue so the three menus are collapsed on the UI thread, after any
        // work already queued there.
        popview_more.post(new Runnable() {
            @Override
            public void run() {
                popview_more.hasHide();
                popview_foot.hasHide();
                popview_autoplay.hasHide();
            }
        });
    }

    protected NewMapClick mNewMapClick ;
    protected CustomAudioPlayView mCustomAudioPlayView;
    /**
     * Hook asked by the audio play view through its listener; subclasses can return false to keep
     * the view from showing.
     */
    protected boolean canShowViewAudioPlay(){return  true;}

    protected void initAudioPlayView() {
        mCustomAudioPlayView = (CustomAudioPlayView) findViewById(R.id.audioPlayView);
        // Only the close tab code 4096 is handled, and it only logs; every other tab code is
        // ignored.
        mCustomAudioPlayView.setOnTabClickListener(new MyApp.OnTabClickListener(){
            @Override
            public void onTabClick(int iTab) {
                switch (iTab){
                    case 4096:{
                        Log.e("BcImageActivity","点击关闭");
                    }
                    break;
                }
            }
        });
        mCustomAudioPlayView.setCustomAudioPlayViewListener(new CustomAudioPlayView.CustomAudioPlayViewListener() {
            @Override
            public boolean canShowView() {
                return canShowViewAudioPlay();
            }
        });
    }

    /**
     * Depth-first search over the children in order: a child that is a RelativeLayout is returned
     * at once without searching inside it, other ViewGroups are searched recursively, and the
     * first match ends the loop.
     */
    private RelativeLayout getFirstRelativeLayout(ViewGroup rootView) {
        RelativeLayout relativeLayout = null;
        if (rootView != null){
            // The root is only a fallback; if any descendant is a RelativeLayout it overwrites
            // this. For example, a RelativeLayout root whose LinearLayout child holds a
            // RelativeLayout yields the nested one.
            if (rootView instanceof RelativeLayout){
                relativeLayout = (RelativeLayout)rootView;
            }
            int childCount = rootView.getChildCount();
            for (int i = 0; i< childCount;i++){
                View v = rootView.getChildAt(i);
                if (v instanceof RelativeLayout){
                    relativeLayout = (RelativeLayout)v;
                    break;
                } else if (v instanceof ViewGroup){
                    RelativeLayout found = getFirstRelativeLayout((ViewGroup) v);
                    if (found != null){
                        relativeLayout = found;
                        break;
                    }
                }
            }
        }
        // Null when rootView is null or when neither it nor any descendant is a RelativeLayout.
        return relativeLayout;
    }


    /**
     * 显示popupwindow，所有current需要出现的popupwindow都需要显示在同一个位置，传递对象进来使用
     * @param which
     */
    public void commonPopupWindowShow(MyPopupWindow which,View whoPress){
        // Only one popup at a time: the call is ignored while another is visible or when which is
        // null. This activity becomes the dismiss listener so that onDismiss can clear the overlay
        // and the visibility state.
        if (!isPopupWindowVisible && which != null){
            which.setOnDismissListener(this);
            view_shadow.setVisibility(View.VISIBLE);
            which.setPressView(whoPress);
            which.show();
            isPopupWindowVisible = true;
            visiblePopupWindow = which;
        }
    }

    /**
     * 当前显示的popupwindow
     */
    private MyPopupWindow visiblePopupWindow;
    /**
     * 隐藏popupwindow，唯一可能会显示popupwindow的按钮取反可实现popupwindow的隐藏
     */
    private void commonPopupWindowHide(){
        // Only dismisses; the overlay and the flags are reset in onDismiss, which
        // commonPopupWindowShow registered as the popup's dismiss listener.
        if (isPopupWindowVisible && visiblePopupWindow != null){
            visiblePopupWindow.dismiss();
        }
    }

    /**
     * Tapping the dimmed overlay outside the popup closes the popup that is showing.
     */
    private void onViewShadowTouched() {
        if (isPopupWindowVisible){
            commonPopupWindowHide();
        }
    }

    /**
     * Reverses everything commonPopupWindowShow set, which allows the next popup to be shown.
     */
    @Override
    public void onDismiss() {
        view_shadow.setVisibility(View.GONE);
        isPopupWindowVisible = false;
        visiblePopupWindow = null;
    }

    /**
     * GuiderSpotListPopupWindow
     */
    public void guideSpotListRefresh() {
        // Does nothing until onGuideSpotList has created the popup.
        if (guiderSpotListPopupWindow != null){
            guiderSpotListPopupWindow.listRefresh();
        }
    }
    /**
     * The popup is built lazily once, and the listener is attached only at that time, so the
     * listener passed in later calls is not used.
     */
    public void onGuideSpotList(View pressView,GuiderSpotListPopupWindowNewBCImage.GuideListener lister){
        if (guiderSpotListPopupWindow == null){
            guiderSpotListPopupWindow = new GuiderSpotListPopupWindowNewBCImage(CommonActivity.this);
            guiderSpotListPopupWindow.setListener(lister);
        }
        commonPopupWindowShow(guiderSpotListPopupWindow,pressView);
    }

    /**
     * Acts as a toggle: if any popup is open, not only the settings one, the press closes it;
     * otherwise the settings popup opens. Unlike the guide list, its hide listener is replaced on
     * every call.
     */
    public void onSettingsButtonPress(View pressView,PopupWindow.OnDismissListener hideListener) {
        if (isPopupWindowVisible) {
            commonPopupWindowHide();
        } else {
            if (guideSettingPopupwindow == null) {
                guideSettingPopupwindow = new GuideSettingPopupwindowBCImage(CommonActivity.this);
            }
            guideSettingPopupwindow.setOnHideListener(hideListener);
            commonPopupWindowShow(guideSettingPopupwindow, pressView);

        }

    }

    /**
     * The view and the notPlayButton flag are passed to the constructor, so only the values from
     * the first call take effect; later calls reuse that popup and only change where it is shown
     * from.
     */
    public void onGuidePlayHistoryPress(boolean notPlayButton, View pressView,TTSPlayedPopupWindowBCImage.OnPlayedItemPressListener listener) {
        if (ttsPlayedPopupWindow == null){
            ttsPlayedPopupWindow = new TTSPlayedPopupWindowBCImage(pressView, notPlayButton);
            ttsPlayedPopupWindow.setOnPlayedItemPressListener(listener);
        }
        commonPopupWindowShow(ttsPlayedPopupWindow,pressView);
    }


    /**
     * 初始化底部可以选择的路线列表
     * @param isShowDemo 是否显示模拟路线
     * @param listener 选中一个item的监听器
     */
    public void initAndShowSelectedRouteList(List<Route> route, boolean isShowDemo,SelectSpotLinePopupWindowBCImage.OnSpotRouteSelectedListener listener,View pressView) {
        // Builds a new popup on each call, replacing the previous one, loads the route list and
        // selects the first entry; it does not go through commonPopupWindowShow.
        selectSpotLinePopupWindow = new SelectSpotLinePopupWindowBCImage(pressView);
        selectSpotLinePopupWindow.setShowDemo(isShowDemo);
        selectSpotLinePopupWindow.setOnSpotRouteSelectedListener(listener);
        selectSpotLinePopupWindow.setData(route);
        selectSpotLinePopupWindow.setSelection(0);
    }

    /**
     * Returns true only when the guide is both in simulator mode and inside the guide UI, and in
     * that case it also shows the simulator dialog as a side effect.
     */
    public boolean checkIsSimulato() {
        boolean checkIsSimulato = false;
        if (GuideManager.getInstance().getIsSimulator() && GuideManager.getInstance().getIsEnterGuideUI()){
            AudioPlayUtil.createNoPlayOnSimulatorDialog(CommonActivity.this);
            checkIsSimulato = true ;
        }
        return checkIsSimulato ;
    }

    /**
     * Confirming finishes this activity, while cancelling only closes the dialog.
     */
    public void createExitDialog() {
        DialogUtil.createExitDialog(CommonActivity.this, new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                MyApp.saveLog("createExitDialog() setEnterGuideUI(false)" ,  "bSpeakServiceStart.log");
                dialogPlus.dismiss();
                finish();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });
    }


    /**
     * Opens the audio menu only while media is playing; the post runs showMenu on the UI thread
     * after pending layout work.
     */
    public void OpenCustomAudioPlayView() {
        if (MyApp.isNowMediaPlaying()){
            mCustomAudioPlayView.post(new Runnable() {
                @Override
                public void run() {
                    mCustomAudioPlayView.showMenu();
                }
            });
        }
    }

    /**
     * Posts hideMenu only when the view reports its window as open, so a closed menu is left
     * alone.
     */
    public void CloseCustomAudioPlayView() {
        if(mCustomAudioPlayView.getWindowStatus()){
            mCustomAudioPlayView.post(new Runnable() {
                @Override
                public void run() {
                    mCustomAudioPlayView.hideMenu();
                }
            });
        }
    }
    /*图片拍摄*/
    protected void addFootActionCall(TracePoint mTracePoint){};
    /**
     * Synchronized because ImageProcessTask calls this from a background thread, so appends to the
     * same trace line do not overlap. A null action, or a day with no trace line for the current
     * story, records nothing apart from a log entry.
     */
    protected synchronized void addFootAction(TraceAction action) {
        if (action != null) {
            String strCurrentStoryMd5 = GlobalParam.getCurrentStory();
            TraceCollection mTraceCollection = TraceCollection.getInstance();
            TraceDay mTraceDay = mTraceCollection.getTraceInfoForDay();
            TraceLine mTraceLine = mTraceDay.getTodayGuideTraceLineNew(strCurrentStoryMd5);
            if (mTraceLine == null) {
                MyApp.saveLog("NewGuidMapActivity_SdkMapNew  addFootAction() 没有当前traceline ？？？？？？？？？？？？ ", "trace.txt");
            } else {
                TracePoint mTracePoint;
                GlobalParam gp = GlobalParam.getInstance();
                GeoCoordinate coord = GlobalParam.getLastCoord();
                // An accuracy value at or below the filter's "good" threshold counts as a usable
                // fix: a new point is made at the action's time from the current coordinate, then
                // saved and appended to the line.
                if (coord != null && coord.getAccuracy() <= TracePointFilter.gpsAcValueGood){
                    //精度好时用当前坐标存行为aciton，如果精度不好，采用最后一次的trace点
                    mTracePoint = new TracePoint(action.getTimeStamp(), coord.getLatitude(), coord.getLongitude(), coord.getAccuracy(), 0.01212);
                    action.setLat(mTracePoint.getLatitude());
                    action.setLng(mTracePoint.getLongitude());
                    mTraceLine.savePointData(mTracePoint);
                    mTraceLine.pointList.add(mTracePoint);
                }else {
                    // Otherwise the action is attached to the line's latest point for that time,
                    // so the photo shares the position of the last trace point.
                    mTracePoint = mTraceLine.getNewLastTracePoint(action.getTimeStamp());
                    // If the line has no point yet, one is made from the last coordinate, or from
                    // GlobalParam's stored last position when there is no coordinate, then saved
                    // and used to restart the point filter.
                    if (mTracePoint == null){
                        if (coord != null) {
                            mTracePoint = new TracePoint(action.getTimeStamp(), coord.getLatitude(), coord.getLongitude(), coord.getAccuracy(), 0.01212);
                        } else {
                            mTracePoint = new TracePoint(action.getTimeStamp(), gp.getLastLat(), gp.getLastLng(), gp.getLastAccuracy(), 0.01212);
                        }
                        mTraceLine.savePointData(mTracePoint);
                        mTraceLine.pointList.add(mTracePoint);
                        TracePointFilter.resetTPArray(mTracePoint);
                    }
                    action.setLat(mTracePoint.getLatitude());
                    action.setLng(mTracePoint.getLongitude());
                }
                // The action is attached to the point, then updated on the line, appended, and
                // saved under the point's timestamp, which in the fallback path may differ from
                // the action's own timestamp.
                mTracePoint.AddTraceAction(action);
                mTraceLine.updateAction(action);
                mTraceLine.actionList.add(action);
                mTraceLine.saveActionData(mTracePoint.getTimeStamp(), action);
                // Subclass hook that gets the point the action was attached to; when called from
                // ImageProcessTask it runs on that background thread.
                addFootActionCall(mTracePoint);
            }
        }
    }

    //判断是否打开了低功耗蓝牙
    public  void checkAndstartBeacon() {
        MyApp.saveLog("checkAndstartBeacon() called" , "beaconstatus.txt");
        // Beacon scanning starts only in beacon mode and when blueToothStatus reports 1; otherwise
        // the call only writes the log.
        if (FenceTool.isBeaconMode() && BlueToothUtil.blueToothStatus() == 1) {
            FloatWindowService.startBeacon();
        }
    }
    /**
     * Subclass hook run after the user confirms ending the story, by which time the current story
     * has already been cleared.
     */
    protected void createFinishStoryDialogCall(){};
    public void createFinishStoryDialog() {
        DialogPlus dialogPlus = new DialogPlus(this);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(getString(R.string.txt_modify_title));
        dialogPlus.setDesc(getString(R.string.txt_finish_story_warning));
        dialogPlus.setPositiveButtonText(getString(R.string.btn_yes));
        dialogPlus.setNegativeButtonText(getString(R.string.btn_cancel));
        dialogPlus.setEditTextStatus(false,"");


        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                // The story is cleared before the hook runs, so code in
                // createFinishStoryDialogCall sees no current story.
                GlobalParam.clearCurrentStory();
                MyApp.saveLog("createFinishStoryDialog clearMapTraceLine ", "atrace.log");
                createFinishStoryDialogCall();
                dialogPlus.dismiss();
            }
            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });
        dialogPlus.show();
    }

    /**
     * Subclass hook run from createNewStoryDialog only when GlobalParam.isFootLineOk was false
     * before the new story was created.
     */
    public void createNewStoryDialogCall(){};
    public void createNewStoryDialog() {
        DialogUtil.createNewStoryDialog(this, new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                String strTitle = dialogPlus.getInput().getText().toString();
                // With an empty title the dialog stays open, since dismiss is not reached, and the
                // user can type again.
                if (strTitle.equals("")) {
                    //标题不能为空
                    Toast.makeText(CommonActivity.this, getResources().getString(R.string.txt_title_empty), Toast.LENGTH_LONG).show();
                } else {
                    // Creates today's trace line, makes its md5 the current story and restarts the
                    // point filter, so points from an earlier story do not affect the new line.
                    TraceLine traceline = DefinitionAdv.createTraceLineForToday(strTitle,true);
                    GlobalParam.setCurrentStory(traceline.getTraceLineMd5());
                    TracePointFilter.reset();
                    MyApp.saveLog("createNewStoryDialog startMapTraceLine 1 " , "atrace.log");
                    // The last foot date and the subclass hook are set only when the foot line was
                    // not already running.
                    boolean hsStarted = GlobalParam.isFootLineOk();
                    if (!hsStarted){
                        MyApp.saveLog("createNewStoryDialog startMapTraceLine 2 " , "atrace.log");
                        GlobalParam.setLastFootDate();
                        MyApp.saveLog("createNewStoryDialog startMapTraceLine 3" , "atrace.log");
                        createNewStoryDialogCall();
                        MyApp.saveLog("createNewStoryDialog startMapTraceLine 4" , "atrace.log");
                    }
                        // Runs whether or not the foot line was already running; the static
                        // counter limits this toast to the first story started in the process.
                        if (iMessageCounter == 0) {
                            Toast.makeText(CommonActivity.this, getResources().getString(R.string.txt_footstart_note_3), Toast.LENGTH_LONG).show();
                            iMessageCounter++;
                        }

                    // After the dialog closes, the foot menu's main button is clicked so the menu
                    // reflects the new story.
                    dialogPlus.dismiss();
                    popview_foot.mainClick();
                }
            }
            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });
    }

    /**
     * 提示打开网络以获取景点（或路线）的内容
     * tag msg_no_network_for_spot_data
     *
     * @param strSpotName
     */
    DialogPlus dialogPlusOpenNetworkDialog_data = null;
    /**
     * Shown only when the user has not turned this warning off and the spot differs from the last
     * one prompted for; repeated calls for the same spot therefore show nothing.
     */
    public void createOpenNetworkDialog_data(final String strSpotName) {
        if (!GuideManager.getInstance().getNoNetworkWarning_data()
                && !GuideManager.getInstance().getLastSpotName().equals(strSpotName)){
            // The spot name is stored before the dialog is shown, so that it counts as already
            // prompted even if the user ignores the dialog.
            GuideManager.getInstance().setLastSpotName(strSpotName);
            // One dialog instance is kept and fully reconfigured on each showing, including a new
            // listener.
            if (dialogPlusOpenNetworkDialog_data == null) {
                dialogPlusOpenNetworkDialog_data = new DialogPlus(CommonActivity.this);
            }
            dialogPlusOpenNetworkDialog_data.setCanceledOnTouchOutside(false);
            String strTitle = getResources().getString(R.string.txt_autoplay_title);
            dialogPlusOpenNetworkDialog_data.setTitleText(strTitle);
            String strContent = getResources().getString(R.string.msg_no_network_for_spot_data);
            // The spot name is formatted into the resource text, so the message names the spot
            // that lacks data.
            strContent = String.format(strContent, strSpotName);
            dialogPlusOpenNetworkDialog_data.setDesc(strContent);
            dialogPlusOpenNetworkDialog_data.setPositiveButtonText(getString(R.string.txt_open_network));
            dialogPlusOpenNetworkDialog_data.setNegativeButtonText(getString(R.string.txt_no_need));
            dialogPlusOpenNetworkDialog_data.setEditTextStatus(false,"");
            dialogPlusOpenNetworkDialog_data.setClose(false);
            dialogPlusOpenNetworkDialog_data.setCheckText(getString(R.string.no_remind),false);

            dialogPlusOpenNetworkDialog_data.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
                @Override
                public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                    Intent intent;
                    // From SDK level 11 the general settings screen opens; older levels name the
                    // wireless settings activity of the settings app directly.
                    if (Build.VERSION.SDK_INT > 10) {
                        intent = new Intent(Settings.ACTION_SETTINGS);
                    } else {
                        intent = new Intent();
                        intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
                    }
                    startActivity(intent);
                    dialogPlus.dismiss();
                }
                @Override
                public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                    // Cancelling with "no remind" ticked turns off these prompts through
                    // GuideManager; cancelling without the tick only closes the dialog.
                    if (dialogPlus.getCheck().isChecked()){
                        GuideManager.getInstance().setNoNetworkWarning_data(true);
                    }
                    dialogPlus.dismiss();
                }
            });
            dialogPlusOpenNetworkDialog_data.show();
        }
    }

    /**
     * Sets the autoplay button image from the global autoplay flag; it has to be called again
     * after that flag changes, as createSetGpsDialog does.
     */
    public void RefreshAutoPlay(){
        if(GlobalParam.getAppAutoPlay()){
            popview_autoplay.setMainViewId(R.drawable.guide_autoplay_play);
        }else{
            popview_autoplay.setMainViewId(R.drawable.guide_autoplay_pause);
        }
    }

    /**
     * The resource id is not used; this always opens the GPS settings dialog.
     */
    public  void  showRequestOpenGPS (int resId) {
        createSetGpsDialog();
    }

    /**
     * 提示打开GPS设置
     */
    boolean gpsDialogOn = false;
    public void createSetGpsDialog() {
        // gpsDialogOn stops a second GPS dialog from being stacked while one is open; both buttons
        // clear it.
        if (!gpsDialogOn) {
            // Autoplay is switched off and its icon refreshed before the dialog appears, and again
            // if the user cancels, so no automatic playback happens without a location.
            GuideManager.getInstance().setAppAutoPlay(false, false);
            RefreshAutoPlay();
            DialogUtil.createSetGpsDialog(CommonActivity.this, new DialogPlus.DialogPlusListener() {
                @Override
                public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 102);
                    GlobalParam.tourDataUpdate(3);

                    dialogPlus.dismiss();
                    gpsDialogOn = false;
                }

                @Override
                public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                    GuideManager.getInstance().setAppAutoPlay(false, false);
                    RefreshAutoPlay();
                    dialogPlus.dismiss();
                    gpsDialogOn = false;
                }
            });
            // Set after DialogUtil returns, which means the guard only takes effect once the
            // dialog has been created.
            gpsDialogOn = true;
        }
    }

    public void showProgressBar(String strText) {
        // The dialog is created once and reused; later calls only change its message and show it
        // again.
        if (progressDialog == null) {
            Log.e("pdlog", "progressDialog createing strText=" + strText);
            progressDialog = new ProgressDialog(this, R.style.total_material_design_alert_dialog);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean bReturn = false;
                    // Key code 4 is the platform back key: since the dialog cannot be cancelled,
                    // back finishes the whole activity and the event is consumed.
                    if (keyCode == 4) {
                        finish();
                        bReturn = true;
                    }
                    return bReturn;
                }
            });
        }

        Log.e("pdlog", "progressDialog show called 1");
        progressDialog.setMessage(strText);
        Log.e("pdlog", "progressDialog show called 2");
        progressDialog.show();
        Log.e("pdlog", "progressDialog show called 3");
    }

    public void hideProgressBar() {
        Log.e("pdlog", "progressDialog hide called ");
        if (progressDialog != null) {
            // Uses hide rather than dismiss, so the same dialog instance can be shown again by
            // showProgressBar.
            progressDialog.hide();
        }
    }

    public void getLocationPermit() {

        MyApp.saveLog(" bGpsPermissionSet called initial " , "beaconstatus.txt");
        // The permission status is read first so it can be logged even when the request below is
        // skipped.
        int iStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        MyApp.saveLog(" bGpsPermissionSet called  iStatus=" + iStatus , "beaconstatus.txt");
        MyApp.saveLog(" bGpsPermissionSet called  bGpsPermissionSet=" + bGpsPermissionSet , "beaconstatus.txt");
        // The request path runs at most once per process because of the static flag; later calls
        // go straight to the reminder check.
        if (!bGpsPermissionSet)
        {
            // In beacon mode with blueToothStatus 0, and likewise when location services are off,
            // the method returns early; this leaves the flag false and also skips the reminder
            // dialog below.
            if (FenceTool.isBeaconMode() && BlueToothUtil.blueToothStatus() == 0) {
                return;
            }

            boolean locationIsOpen = GeoUtils.gpsIsOpen();
            if (!locationIsOpen) {
                return;
            }

            // The flag is set before the permission check, so even when permission is already
            // granted no request is made in later calls.
            bGpsPermissionSet = true;
            if (iStatus != PackageManager.PERMISSION_GRANTED) {
                MyApp.saveLog(" bGpsPermissionSet called  inside " , "beaconstatus.txt");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        2);
            }
        }
        // The reminder message with the app name filled in appears only while iReminder is 1; it
        // is set to 2 right after so the message appears once.
        if (iReminder == 1){
            String strContent = getResources().getString(R.string.txt_permission_setting_for_location);
            String strAppName = getResources().getString(R.string.app_name);
            strContent = String.format(strContent , strAppName);
            String strTitle = getResources().getString(R.string.txt_modify_title);
            MyApp.saveLog("StartCameraWithPermissionCheck strTitle=" + strTitle , "camera.log");
            MyApp.saveLog("StartCameraWithPermissionCheck strContent=" + strContent , "camera.log");
            DialogPlusUtil.createMessageDialog(this,strTitle, strContent);
            iReminder = 2;
        }
    }

    /**
     * Converts the string resource and uses the String overload.
     */
    public void showGetLocationError(int resId){
        showGetLocationError(getString(resId));
    }
    public void showGetLocationError(String strMsg) {
        // Replaces whatever the bottom area showed with the GPS error layout and records the
        // location-error type in bottomLayoutType.
        if (ll_exception != null){
            ll_exception.removeAllViews();
            bottomLayoutType = GuideManager.BOTTOM_LAYOUT_GET_LOCATION;

            RelativeLayout rl_gpserror_bg;
            TextView tv_gpserror;
            Button btn_setgps;

            // Inflated without a parent; it is added to ll_exception at the end of the method.
            View mainView = LayoutInflater.from(this).inflate(R.layout.view_gpserror, null);

            rl_gpserror_bg = mainView.findViewById(R.id.rl_gpserror_bg);

            tv_gpserror = mainView.findViewById(R.id.tv_gpserror);
            tv_gpserror.setText(strMsg);

            btn_setgps = mainView.findViewById(R.id.btn_setgps);
            // The settings button is removed from the layout, so only the centred message text is
            // left.
            rl_gpserror_bg.removeView(btn_setgps);

            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) tv_gpserror.getLayoutParams();
            // Margins of 16dp on each side, converted to pixels, keep the centred text clear of
            // the screen edges.
            lParams.setMargins(ImageTools.dp2Px(16),0,ImageTools.dp2Px(16),0);
            tv_gpserror.setLayoutParams(lParams);
            tv_gpserror.setGravity(Gravity.CENTER);
            ll_exception.addView(mainView);
        }
    }

    protected void hideBottom(){
        if (ll_exception != null) {

            // Any exception while clearing is swallowed; in that case bottomLayoutType may keep
            // its old value.
            try {
                ll_exception.removeAllViews();
                bottomLayoutType = -1;
            } catch (Exception e){

            }
        }
    }

    /**
     * Scans the list in order and returns the index of the first route whose name equals
     * lastTourLineName ignoring case, or -1 for a null list or no match.
     */
    protected int getTourLineIndex(List<Route> list,String name){
        if (list != null){
            for (int i = 0; i < list.size(); i++) {
                Route route = list.get(i);
                if (route.getName().equalsIgnoreCase(lastTourLineName)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /*检查GPS状态，长时间未定位时在底部显示提示*/
    protected void processGPS(long locationTimer) {
        // Only runs when OtherAppUtil reports that GPS is needed. With location off it opens the
        // GPS dialog; with location on it clears the bottom area and may show an error.
        if (OtherAppUtil.isGPSNeeded()) {
            boolean locationIsOpen = GeoUtils.gpsIsOpen();
            if (!locationIsOpen) {
                int resid = R.string.txt_open_gps_text;
                showRequestOpenGPS(resid);
            } else {
                hideBottom();
                // Example: locationTimer 45000 in walk mode exceeds 30000, so after the bottom
                // area is cleared the error is shown again; in other modes, or at 30000 or less,
                // the area stays empty.
                if (locationTimer > 30000 && GlobalParam.isWalkMode()) {
                    // Guider mode 1 picks the beacon-mix wording of the location error; every
                    // other mode gets the plain GPS text.
                    if (FenceTool.getGuiderMode() == 1){
                        showGetLocationError(R.string.txt_location_gps_error_beaconmix);
                    } else {
                        showGetLocationError(R.string.txt_location_gps_error);
                    }
                }
            }
        }
    }

    /**
     * Passes id, type, names and a thumb_id of -1 to the detail screen; selectObject must not be
     * null.
     */
    public void gotoDetail(ITourData selectObject) {
        Intent intent = new Intent(this, MapViewDetailActivity.class);
        intent.putExtra("id", selectObject.getId());
        intent.putExtra("type", selectObject.getTourType());
        intent.putExtra("thumb_id", -1);
        intent.putExtra("name", selectObject.getTourName());
        intent.putExtra("name_en", selectObject.getTourNameEn());
        startActivity(intent);
    }

    @Override
    public void onClickSPOT_LIST_REQUEST(ITourData td) {
        // The full tour data is loaded first, and the object delivered to Success is played; on
        // failure only a toast is shown.
        TourDataTool.loadCompleteTourDataForId(td.getId(), td.getTourType(), new TourDataTool.onTourDataLoadListener() {
            @Override
            public void Success(ITourData td) {
                playObject(td);
            }

            @Override
            public void Failure() {
                Toast.makeText(CommonActivity.this, getResources().getString(R.string.load_tourdata_failure), Toast.LENGTH_LONG).show();
            }
        });
    }
    public void playObject(ITourData obj){
        if (obj != null){
            selectObject = obj;
            // An object with complex entries that have not been loaded is replaced in selectObject
            // by the complete copy when one is available; playback below still uses obj.
            if (obj.getComplexNum() > 0 && obj.getComplexList() == null){
                ITourData td = TourDataTool.getCompleteTourDataForId(obj.getTourId());
                if (td != null){
                    selectObject = td;
                }
            }

            // Any pause of current speech comes before the new playback starts, so two narrations
            // do not overlap.
            if (obj instanceof SpotPlace) {
                MyApp.saveLog("markerClick() in SpotPlace ", "markerClick.log");
                SpotPlace sp = (SpotPlace) obj;
                // A spot plays only when its data type is below 100 or its score is at least
                // 100.0. Example: type 120 with score 80 plays nothing, while type 120 with score
                // 100 plays.
                if (sp.getTourDataType() < 100 ||  sp.getTourScore() >= 100.0) {
                    //正在播放时先暂停
                    if (MyApp.getInstance().isNowMediaPlaying()) {
                        MyApp.getInstance().getTtsService().pauseSpeak();
                    }
                    AudioPlayUtil.audioPassChecked_with_tts(this, obj,0,0);
                }
            } else {
                MyApp.saveLog("markerClick() in others ", "markerClick.log");
                //正在播放时先暂停
                if (MyApp.getInstance().isNowMediaPlaying()) {
                    MyApp.getInstance().getTtsService().pauseSpeak();
                }
                AudioPlayUtil.audioPassChecked_with_tts(this, obj,0,0);
            }
        }
    }

    /**
     * Runs the foot menu actions chosen by Bottom_btn_action off the UI thread; hooks such as
     * startCamera and viewFootEmpty, and the activity launches, are therefore called from the
     * background thread.
     */
    class LaunchTask extends AsyncTask<Object,Object,Object> {

        @Override
        protected Object doInBackground(Object[] params) {
            MyApp.saveLogAbsolute("LaunchTask start...", "atask.log");

            try {
                // A short 200 ms pause before acting on the flag; an interruption only prints the
                // stack trace and the task continues.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The flag comes from Bottom_btn_action: 1 and 6 have branches here, while any other
            // value, including 5, only writes the two log lines.
            int iFlag = (int) params[0];
            switch (iFlag){
                case 1:
                    // Flag 1 starts the camera through the subclass hook and then records the last
                    // foot date.
                    startCamera();
                    GlobalParam.setLastFootDate();
                    break;

                // Flag 6 opens the current story's trace view when it has actions, calls
                // viewFootEmpty when the story has no line or no actions, and opens the story list
                // when no story is active.
                case 6:
                    boolean hasValid = false;
                    if (!GlobalParam.getCurrentStory().equals("")){
                        hasValid = true;
                    }
                    if (hasValid){
                        String strCurrentStoryMd5 = GlobalParam.getCurrentStory();
                        TraceCollection mTraceCollection = TraceCollection.getInstance();
                        TraceDay mTraceDay = mTraceCollection.getTraceInfoForDay();
                        TraceLine mTraceLine = mTraceDay.getTodayGuideTraceLineNew(strCurrentStoryMd5);
                        if (mTraceLine != null) {
                            if (mTraceLine.actionList.size() == 0) {
                                viewFootEmpty();
                            } else {
                                // Type 0 and the line's md5 tell TraceLineActivity which trace
                                // line to show.
                                Intent intent = new Intent(CommonActivity.this, TraceLineActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", 0);
                                bundle.putString("linename",mTraceLine.getTraceLineMd5());
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        } else {
                            viewFootEmpty();
                        }
                    }else {
                        Intent intent = new Intent(CommonActivity.this, ShowFootListV2.class);
                        startActivity(intent);
                    }
                    break;
            }

            MyApp.saveLogAbsolute("LaunchTask stop...", "atask.log");
            // The result is always true and is not used by the caller.
            return true;
        }
    }

    /**
     * Empty hooks for subclasses: the first redraws the foot line after its visibility flag
     * changes, and the second runs from LaunchTask on a background thread.
     */
    public void ShowOrHideFootLine(){};
    public void startCamera() {};
    /**
     * Must run before any tab handler or mapClickEvent touches popview_foot; the items are spaced
     * 55dp apart, the 50dp item size plus the 5dp gap.
     */
    public void initFootView(){
        int space = DensityUtil.dip2px(this,5f);
        int child = DensityUtil.dip2px(this,50f);
        int spaceX = space + child;

        popview_foot = (CustomPopView)this.findViewById(R.id.popview_foot);
        popview_foot.setSpace(spaceX);
        popview_foot.setHorizontal(true);

        popview_foot.setMainViewId(R.drawable.guide_foot);
        popview_foot.addImageView(R.drawable.guide_foot_stop);
        popview_foot.addImageView(R.drawable.guide_foot_view);
        popview_foot.addImageView(R.drawable.guide_foot_camera);
        popview_foot.addImageView(R.drawable.guide_show_foot);

        // The margins are changed on the view's existing layout params object, giving the button a
        // 5dp gap on the right and bottom.
        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)popview_foot.getLayoutParams() ;
        layoutParams.setMargins(0, 0, space, space);

        // Tab codes 1000 and 1001 come from the main button, and every other case is the drawable
        // id of an item added above.
        popview_foot.setOnTabClickListener(new MyApp.OnTabClickListener(){
            @Override
            public void onTabClick(int iTab) {
                switch (iTab){
                    // In simulator mode all items are hidden and the menu collapses; the simulator
                    // dialog comes from checkIsSimulato.
                    case 1000:{
                        if(checkIsSimulato()){
                            Log.e("BcImageActivity","返回隐藏足迹菜单");
                            popview_foot.hideImage(R.drawable.guide_foot_camera);
                            popview_foot.hideImage(R.drawable.guide_foot_view);
                            popview_foot.hideImage(R.drawable.guide_foot_stop);
                            popview_foot.hideImage(R.drawable.guide_show_foot);
                            popview_foot.hasHide();
                        }else {
                            // Opening the foot menu first closes the audio menu and the other two
                            // menus, so only one floating menu stays open.
                            CloseCustomAudioPlayView();
                            Log.e("BcImageActivity","点击足迹弹出");
                            popview_foot.changeMainImage(R.drawable.guide_foot_close);
                            popview_more.hasHide();
                            popview_autoplay.hasHide();

                            // After a reset the items are re-labelled to match the story state, so
                            // opening the menu always reflects the current story.
                            popview_foot.resetImageView();
                            boolean isNewStory = false;
                            // With no current story only start and history are offered; with one,
                            // stop and view show their normal images and the camera stays visible.
                            if (GlobalParam.getCurrentStory().equals("")) {
                                isNewStory = true;
                            }
                            if (isNewStory) {
                                popview_foot.changeImage(R.drawable.guide_foot_stop, R.drawable.guide_foot_start);
                                popview_foot.changeImage(R.drawable.guide_foot_view, R.drawable.guide_foot_history);
                                popview_foot.hideImage(R.drawable.guide_foot_camera);
                                popview_foot.hideImage(R.drawable.guide_show_foot);
                            } else {
                                popview_foot.changeImage(R.drawable.guide_foot_stop, R.drawable.guide_foot_stop);
                                popview_foot.changeImage(R.drawable.guide_foot_view, R.drawable.guide_foot_view);
                            }

                            // The show-foot item displays the opposite action, so hide appears
                            // while the foot line is shown.
                            boolean showFootLine = GuideManager.getInstance().getShowFootLine();
                            if (showFootLine){
                                popview_foot.changeImage(R.drawable.guide_show_foot,R.drawable.guide_hide_foot);
                            } else {
                                popview_foot.changeImage(R.drawable.guide_show_foot,R.drawable.guide_show_foot);
                            }

                        }
                    }
                    break;

                    // Each item hands a flag to Bottom_btn_action: camera uses 1, view uses 6 and
                    // stop uses 5.
                    case R.drawable.guide_foot_camera:{
                        Log.e("BcImageActivity","点击足迹拍照");
                        Bottom_btn_action(1);
                    }
                    break;

                    case R.drawable.guide_foot_view:{
                        Bottom_btn_action(6);
                        Log.e("BcImageActivity","点击足迹查看");
                    }
                    break;

                    case R.drawable.guide_foot_stop:{
                        Bottom_btn_action(5);
                        Log.e("BcImageActivity","点击停止足迹");
                    }
                    break;
                    // Flips the stored show-foot flag first, then lets the subclass redraw from
                    // the new value.
                    case R.drawable.guide_show_foot:{
                        boolean showFootLine = GuideManager.getInstance().getShowFootLine();
                        GuideManager.getInstance().setShowFootLine(!showFootLine);
                        ShowOrHideFootLine();
                    }
                    break;
                    // Restores the normal foot icon that the 1000 branch replaced with the close
                    // icon.
                    case 1001:{
                        popview_foot.changeMainImage(R.drawable.guide_foot);
                    }
                    break;
                }
            }
        });
    }

    public void viewFootEmpty() {
    };
    public void showProgress() {};
    /**
     * Runs the UI-thread part of a foot action, then always starts a LaunchTask with the same flag
     * for the background part.
     */
    public void Bottom_btn_action(int iFlag) {

        switch (iFlag){
            case 1:
                showProgress();
                break;

            // Flag 5 ends the active story after confirmation or, when there is none, hides the
            // foot line and asks for a title for a new story; its LaunchTask then only logs.
            case 5:
                boolean hasValid = false;
                if (!GlobalParam.getCurrentStory().equals("")){
                    hasValid = true;
                }
                if(hasValid){
                    createFinishStoryDialog();
                } else {
                    GuideManager.getInstance().setShowFootLine(false);
                    createNewStoryDialog();
                }
                break;

            case 6:
                showProgress();
                break;

        }

        // A new task is made on every call, because an AsyncTask instance can run only once.
        LaunchTask task = new LaunchTask();
        Object[] arrObjects = new Object[1];
        arrObjects[0] = iFlag;
        task.execute(arrObjects);
    }
    /**
     * Expects three params: the source image path, the output path and the timestamp for the photo
     * as a long. It resizes the image and, on success, records a photo action in the current
     * story.
     */
    public class ImageProcessTask extends AsyncTask<Object,Object,Object> {

        @Override
        protected Object doInBackground(Object[] params) {
            MyApp.saveLogAbsolute("ImageProcessTask start...", "atask.log");


            String strImgOriginal = (String) params[0];
            String strSaveImgPath = (String) params[1];
            long myTimer = (long) params[2];


            MyApp.saveLog("imageProcessTask strImgOriginal:  " + strImgOriginal , "camera.log");
            MyApp.saveLog("imageProcessTask strSaveImgPath:  " + strSaveImgPath , "camera.log");
            MyApp.saveLog("imageProcessTask myTimer:  " + myTimer , "camera.log");

            Boolean created ;
            // If the resized copy cannot be written, no trace action is added and the task returns
            // false.
            if (!NewImageUtil.createImageFile(strImgOriginal, strSaveImgPath, 1200) ){
                created = false;
            } else {
                TraceAction actions = new TraceAction();
                actions.setType(0); //photo
                actions.setTimeStamp(myTimer);
                if (actions!= null){
                    // Called on this background thread; addFootAction is synchronized for that
                    // reason, and its hook also runs here.
                    addFootAction(actions);
                }
                MyApp.saveLogAbsolute("ImageProcessTask stop...", "atask.log");
                created = true;
            }
            // Boolean result: true only when the image file was created and the action was
            // recorded.
            return created;
        }
    }

}

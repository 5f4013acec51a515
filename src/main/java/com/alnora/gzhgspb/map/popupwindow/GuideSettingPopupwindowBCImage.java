/*
 * Builds and runs a guide-settings popup panel over a map screen. It lets the user toggle
 * spot-display, auto-play and background-audio switches, choose a map mode and which spots play
 * audio, and start adding a new spot. The constructor inflates the layout and wires rows and
 * switches to this object as their listener. It also hides sections that do not apply and
 * preselects both radio groups from stored settings. Each show method then calls initData, so the
 * switches show the stored values at the moment the panel opens. Changes go back through the two
 * onCheckedChanged callbacks, which write each new value to its store; picking a map mode also
 * relaunches the guide screen and finishes the host activity.
 */
package com.alnora.gzhgspb.map.popupwindow;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.gzhgspb.ApkXFInstaller;
import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.MyRadioGroup;
import com.alnora.gzhgspb.NewGuidMapActivity_SdkMapNew;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.bcui.BcImageActivity;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.OtherAppUtil;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.spotrectification.AddSpotNameTypeActivity;

import java.io.File;
import java.util.Locale;

@SuppressLint("InflateParams")
public class GuideSettingPopupwindowBCImage extends MyPopupWindow implements MyRadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Stays false while the constructor preselects the radio groups and is set true afterwards, so
     * only later user choices of map mode trigger navigation in onCheckedChanged.
     */
    private boolean bChecked = false;
    private Activity activity = null;
    private Context context;

    private RelativeLayout rl_slideSwitch_common;
    private SwitchCompat slideSwitch_common;
    private RelativeLayout rl_slideSwitch_periphery;
    private SwitchCompat slideSwitch_periphery;
    private RelativeLayout rl_slideSwitch_auto_play;
    private SwitchCompat slideSwitch_auto_play;
    private RelativeLayout rl_slideSwitch_spot_noreport;
    private SwitchCompat slideSwitch_spot_noreport;
    private RelativeLayout rl_slideSwitch_bg_audio;
    private SwitchCompat slideSwitch_bg_audio;
    private RelativeLayout rl_slideSwitch_click_play;
    private SwitchCompat slideSwitch_click_play;

    private TextView tv_add_newspot;
    private AppCompatRadioButton rb_map;
    private AppCompatRadioButton rb_imagemap;
    private MyRadioGroup myMapModeGroup;
    private AppCompatRadioButton rb_trueaudio;
    private AppCompatRadioButton rb_allaudio;
    private MyRadioGroup myAudioGroup;

    private TextView title_text_view;

    /**
     * Separate from PopupWindow's own dismiss listener; it is called by the dismiss override after
     * the window has closed.
     */
    private PopupWindow.OnDismissListener onHideListener;

    ApkXFInstaller apkInstaller;
    File tmpFile;
    public static boolean hasDownTm;
    public static boolean CHOSSEDOWN;

    /**
     * The activity is kept both as the navigation source (startActivity, finish) and as the
     * Context for inflating, resources and SharedPreferences.
     */
    public GuideSettingPopupwindowBCImage(Activity activity) {
        super();
        this.activity = activity;
        context = activity;
        View view = LayoutInflater.from(context).inflate(
                R.layout.popupwindow_guidesetting_bcimage, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);// 设置PopupPindow可获得焦点
        // Gives the popup a background drawable with no visible colour, so only the inflated
        // layout is seen.
        setBackgroundDrawable(ContextCompat.getDrawable(context,android.R.color.transparent));
        setAnimationStyle(R.style.right_popup_anim_setting_popup_bc_image);

        rl_slideSwitch_common = (RelativeLayout) view.findViewById(R.id.rl_slideSwitch_common);
        rl_slideSwitch_common.setOnClickListener(this);
        slideSwitch_common = (SwitchCompat) view.findViewById(R.id.slideSwitch_common);
        slideSwitch_common.setOnCheckedChangeListener(this);

        rl_slideSwitch_periphery = (RelativeLayout) view.findViewById(R.id.rl_slideSwitch_periphery);
        rl_slideSwitch_periphery.setOnClickListener(this);
        slideSwitch_periphery = (SwitchCompat) view.findViewById(R.id.slideSwitch_periphery);
        slideSwitch_periphery.setOnCheckedChangeListener(this);
        {
            //主城市的分类情况:普通景点,周边景点的个数
            ITourData soMainCity = MyApp.getInstance().getMainTourData("autoCityPlayMode");
            // getAllSpotTypeCount returns per-type counts: index 1 is common spots and index 2 is
            // periphery spots. For example, counts of 0 common and 3 periphery hide only the
            // common row, and 0 and 0 hide the whole map-set card.
            if(soMainCity != null){
                int[] iCountArray  = GlobalParam.getAllSpotTypeCount(soMainCity);
                if(iCountArray[1] == 0){
                    rl_slideSwitch_common.setVisibility(View.GONE);
                }
                if(iCountArray[2] == 0){
                    rl_slideSwitch_periphery.setVisibility(View.GONE);
                }
                if(iCountArray[1] == 0 && iCountArray[2] == 0){
                    CardView mapset_cardview = (CardView) view.findViewById(R.id.mapset_cardview);
                    mapset_cardview.setVisibility(View.GONE);
                }
            }else{
                // Without main-city data every row stays visible, and the case is only written to
                // a log file.
                MyApp.saveLogAbsolute("GuideSettingPopupwindowBC main null","UncaughtExceptionHandler.txt");
            }

        }

        rl_slideSwitch_auto_play = (RelativeLayout)view.findViewById(R.id.rl_slideSwitch_auto_play);
        rl_slideSwitch_auto_play.setOnClickListener(this);
        slideSwitch_auto_play = (SwitchCompat) view.findViewById(R.id.slideSwitch_auto_play);
        slideSwitch_auto_play.setOnCheckedChangeListener(this);

        rl_slideSwitch_spot_noreport = (RelativeLayout)view.findViewById(R.id.rl_slideSwitch_spot_noreport);
        rl_slideSwitch_spot_noreport.setOnClickListener(this);
        slideSwitch_spot_noreport = (SwitchCompat) view.findViewById(R.id.slideSwitch_spot_noreport);

        rl_slideSwitch_bg_audio = (RelativeLayout)view.findViewById(R.id.rl_slideSwitch_bg_audio);
        rl_slideSwitch_bg_audio.setOnClickListener(this);
        slideSwitch_bg_audio = (SwitchCompat) view.findViewById(R.id.slideSwitch_bg_audio);
        slideSwitch_bg_audio.setOnCheckedChangeListener(this);

        rl_slideSwitch_click_play = (RelativeLayout)view.findViewById(R.id.rl_slideSwitch_click_play);
        rl_slideSwitch_click_play.setOnClickListener(this);
        slideSwitch_click_play = (SwitchCompat) view.findViewById(R.id.slideSwitch_click_play);
        slideSwitch_click_play.setOnCheckedChangeListener(this);

        LinearLayout content = (LinearLayout) view.findViewById(R.id.content);
        // No case in onClick matches this id, so taps on the panel body are consumed there without
        // any action and do not reach views behind it.
        content.setOnClickListener(this);

        // 增加新增景点提示文字的监听器
        TextView tv_add_newspot = (TextView) view.findViewById(R.id.tv_add_newspot);
        tv_add_newspot.setOnClickListener(this);
        // Setting the flags replaces the paint's existing flags with the underline flag alone.
        tv_add_newspot.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 给文本添加下划线

        rb_map = (AppCompatRadioButton) view.findViewById(R.id.rb_map);
        rb_imagemap = (AppCompatRadioButton) view.findViewById(R.id.rb_imagemap);

        int iColor = ContextCompat.getColor(context,R.color.setlinecolor);
        rb_map.setClickable(true);
        rb_map.setTextColor(iColor);
        rb_imagemap.setClickable(true);
        rb_imagemap.setTextColor(iColor);

        myMapModeGroup = (MyRadioGroup) view.findViewById(R.id.myMapModeGroup);
        myMapModeGroup.setOnCheckedChangeListener(this);

        String strValue = MyApp.getValueFromConfigAssets("map_mode");
        // A map_mode config value of "0" or empty hides the map-mode card and its divider; any
        // other value shows it, with the radio checked from the stored mode (1 means image map,
        // anything else means the normal map).
        if(strValue.equals("0") || strValue.equals("")){
            CardView mapmode_cardview = (CardView) view.findViewById(R.id.mapmode_cardview);
            mapmode_cardview.setVisibility(View.GONE);
            View mapmode_line = view.findViewById(R.id.mapmode_line);
            mapmode_line.setVisibility(View.GONE);
        }else{
            int iMode = OtherAppUtil.getMapMode();
            if(iMode == 1){
                myMapModeGroup.check(R.id.rb_imagemap);
            }else{
                myMapModeGroup.check(R.id.rb_map);
            }
        }
        rb_trueaudio = (AppCompatRadioButton) view.findViewById(R.id.rb_trueaudio);
        rb_allaudio = (AppCompatRadioButton) view.findViewById(R.id.rb_allaudio);
        rb_trueaudio.setClickable(true);
        rb_trueaudio.setTextColor(iColor);
        rb_allaudio.setClickable(true);
        rb_allaudio.setTextColor(iColor);

        myAudioGroup = (MyRadioGroup) view.findViewById(R.id.myAudioGroup);
        myAudioGroup.setOnCheckedChangeListener(this);
        // The stored value is trimmed and lower-cased before comparing, so " N " also counts as
        // "n" and selects the true-audio option; any other value selects the all-audio option.
        if (OtherAppUtil.getAutoPlayAllSpot().trim().toLowerCase(Locale.getDefault()).equals("n")) {
            myAudioGroup.check(R.id.rb_trueaudio);
        } else {
            myAudioGroup.check(R.id.rb_allaudio);
        }
        // Set only after both groups are preselected; from here on a map-mode change leads to
        // navigation.
        bChecked = true;
        // Language version 1 hides the spot-selection card and its divider, so the audio choice
        // cannot be changed in that version.
        if (OtherAppUtil.getLanguageVersion() == 1){
            CardView spot_selection_cardview = (CardView)view.findViewById(R.id.spot_selection_cardview);
            spot_selection_cardview.setVisibility(View.GONE);
            View spot_selection_line = (View) view.findViewById(R.id.spot_selection_line);
            spot_selection_line.setVisibility(View.GONE);
        }

        title_text_view = (TextView) view.findViewById(R.id.title_text_view);
        title_text_view.setText(context.getString(R.string.txt_guide_setting));

        View view_close = (View) view.findViewById(R.id.view_close);
        view_close.setOnClickListener(this);
    }

    /**
     * Mode 1 opens the image-map screen directly. Otherwise the last known location id and type
     * are first stored as the last selected spot, so the SDK map screen can start from there.
     */
    private void gotoMapGuide() {
        if (OtherAppUtil.getMapMode() == 1) {
            Intent intent1 = new Intent(activity, BcImageActivity.class);
            activity.startActivity(intent1);
        } else {
            TourDataTool.setLast_select_spot(TourDataTool.getLastKnownLocationId(), TourDataTool.getLastKnownLocationObjectType(),"MainActivity gotoMapGuide");
            Intent intent = new Intent(activity, NewGuidMapActivity_SdkMapNew.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Handles both radio groups through one callback and tells them apart by the checked id. The
     * map mode is stored before gotoMapGuide reads it back, so the new screen starts in the chosen
     * mode; finishing the host activity then leaves only the new screen.
     */
    @Override
    public void onCheckedChanged(MyRadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_imagemap:
                OtherAppUtil.setMapMode(1);
                if(bChecked){
                    gotoMapGuide();
                    activity.finish();
                }
                break;
            case R.id.rb_map:
                OtherAppUtil.setMapMode(0);
                if(bChecked){
                    gotoMapGuide();
                    activity.finish();
                }
                break;
            case R.id.rb_allaudio:
                OtherAppUtil.setAutoPlayAllSpot("y");
                break;
            case R.id.rb_trueaudio:
                OtherAppUtil.setAutoPlayAllSpot("n");
                break;
        }
    }

    /**
     * Refreshes the switch states from storage each time the panel is shown. Because setChecked
     * fires the CompoundButton listener whenever the state changes, these calls also run
     * onCheckedChanged, which writes the same values back.
     */
    private void initData() {
        //显示普通景点
        boolean isShowCommodSpot = GlobalParam.getShowCommodSpot();
        slideSwitch_common.setChecked(isShowCommodSpot);
        //显示周边景点
        boolean isShowPeripherySpot = GlobalParam.getShowPeripherySpot();
        slideSwitch_periphery.setChecked(isShowPeripherySpot);
        //APP自动播放末播放景点
        boolean isAppAutoPlay = GlobalParam.getAppAutoPlay();
        slideSwitch_auto_play.setChecked(isAppAutoPlay);
        //背景音频设置
        SharedPreferences preferences = context.getSharedPreferences("ifremind",Context.MODE_PRIVATE);
        boolean bg_audio = preferences.getBoolean("BG_AUDIO_STATUS_TAG", false);
        Log.e("test","bg_audio "+bg_audio);
        slideSwitch_bg_audio.setChecked(bg_audio);

        // Hidden again on every show, whatever the layout declares.
        rl_slideSwitch_spot_noreport.setVisibility(View.GONE);


    }

    /**
     * Same signature as the MyRadioGroup callback that this class implements.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }

    /**
     * All four show overrides call the superclass first and initData after, so the panel is on
     * screen before its switches are synced.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        initData();
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        initData();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        initData();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        initData();
    }

    @Override
    public void show() {
        // A negative y offset equal to the press view's height lifts the drop-down from the view's
        // bottom edge to its top. For example, with a 120-pixel view the popup's top lines up with
        // the view's top.
        showAsDropDown(getPressView(), 0, -getPressView().getHeight());
    }

    /**
     * Tapping a whole row flips its switch; the switch's own change listener then stores the new
     * value, so rows and switches share one write path.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_close:{
                dismiss();
                break;
            }
            case R.id.rl_slideSwitch_auto_play:{
                slideSwitch_auto_play.setChecked(!slideSwitch_auto_play.isChecked());
                break;
            }
            case R.id.rl_slideSwitch_spot_noreport:{
                slideSwitch_spot_noreport.setChecked(!slideSwitch_spot_noreport.isChecked());
                break;
            }
            case R.id.rl_slideSwitch_bg_audio:{
                slideSwitch_bg_audio.setChecked(!slideSwitch_bg_audio.isChecked());
                break;
            }
            case R.id.rl_slideSwitch_click_play:{
                slideSwitch_click_play.setChecked(!slideSwitch_click_play.isChecked());
                break;
            }
            case R.id.rl_slideSwitch_common:{
                slideSwitch_common.setChecked(!slideSwitch_common.isChecked());
                break;
            }
            case R.id.rl_slideSwitch_periphery:{
                slideSwitch_periphery.setChecked(!slideSwitch_periphery.isChecked());
                break;
            }
            case R.id.tv_add_newspot: {
                addNewSpot();
                break;
            }
        }
    }
    /**
     * Only a non-null rough location counts as having a position; the precision of the fix is not
     * checked.
     */
    private boolean isLocation() {
        GlobalParam gp  = GlobalParam.getInstance();
        if(gp.getLocationRough() != null)
            return true;
        else
            return false;
    }
    /**
     * Resets the shared new-spot object and clears the temp folder before opening the add-spot
     * screen, so a new entry does not start from data left by an earlier one. A failed delete is
     * only printed and does not stop the screen from opening.
     */
    private void addNewSpot() {
        if(isLocation()){
            DefinitionAdv.spNew = new SpotPlace();
            // 删除所有缓存中的文件
            try {
                FileUtil.delAllFile(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 创建一个增加新景点的，弹出activity页面
            Intent addNewSpot = new Intent(activity,
                    AddSpotNameTypeActivity.class);
            activity.startActivity(addNewSpot);
        }else{
            locationErrorTip();
        }
    }
    /**
     * Shown centred as a short toast when no rough location is available, and nothing else
     * happens.
     */
    private void locationErrorTip() {
        String strTmp = activity.getResources().getString(R.string.text_gps_error);
        Toast toast = Toast.makeText(activity, strTmp, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    /**
     * Each case persists one switch: auto-play and the spot-type filters go to GlobalParam, and
     * background audio goes to the "ifremind" preferences. apply() writes the preference
     * asynchronously. Ids with no case here change only the switch on screen.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.e("test","isChecked = "+isChecked);
        switch (buttonView.getId()) {
            case R.id.slideSwitch_auto_play:{
                //APP自动播放末播放景点
                GlobalParam.setAppAutoPlay(isChecked,true,"GuideSettingPopupwindow");
                break;
            }
            case R.id.slideSwitch_bg_audio:{
                SharedPreferences preferences = context.getSharedPreferences("ifremind",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=preferences.edit();
                editor.putBoolean("BG_AUDIO_STATUS_TAG",isChecked);
                editor.apply();
                break;
            }
            case R.id.slideSwitch_common:{
                GlobalParam.setShowCommodSpot(isChecked);
                break;
            }
            case R.id.slideSwitch_periphery:{
                GlobalParam.setShowPeripherySpot(isChecked);
                break;
            }
        }
    }



    /**
     * Only one listener is held; a later call replaces the earlier one, and null turns
     * notification off.
     */
    public void setOnHideListener(PopupWindow.OnDismissListener listener) {
        onHideListener = listener;
    }

    /**
     * The hide listener is called after super.dismiss(), so the window is already closing when it
     * runs.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (onHideListener != null) {
            onHideListener.onDismiss();
        }
    }

}

/*
 * Runs AMap network location in battery-saving mode, single-shot or repeating, and publishes each
 * successful fix. startLocation stops the client, rebuilds the options through initOption, then
 * sets interval and repeat mode and starts the client. Successful fixes may get the DefinitionAdv
 * coordinate shift, are stored in LastWifiAmapLocation and go to MyApp.updateViewForWifi unless
 * the guide screen runs in simulator mode; failed fixes are dropped.
 */
package com.alnora.gzhgspb.service;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.happytour.utils.DebugTool;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.util.GuideManager;

/**
 * 封装高德Wifi定位逻辑
 */
public class AmapWifiLocation implements AMapLocationListener {

    // 最近一次定位记录静态变量
    public static long lastAmapLocationTimer = 0;
    /**
     * Last successful, possibly shifted network fix, readable by other classes.
     */
    public static AMapLocation LastWifiAmapLocation = null;

    // 广播的action
    public static final String AmapWifiLocationAction = "AmapWifiLocationAction";

    // 声明mlocationClient对象
    private AMapLocationClient locationClient = null;
    // 声明mLocationOption对象
    private AMapLocationClientOption locationOption = null;
    // 定位时间间隔
    private int iMinTimeGap = -1;


    /**
     * Options stay unconfigured and the client idle until startLocation runs.
     */
    public AmapWifiLocation(Context context) {
        locationClient = new AMapLocationClient(context);
        locationOption = new AMapLocationClientOption();
        // 设置定位回调监听
        locationClient.setLocationListener(this);
    }

    /**
     * 初始化定位参数
     */
    private void initOption() {

        // 是否需要返回地址
        locationOption.setNeedAddress(true);

        // 不优先使用GPS
        locationOption.setGpsFirst(false);

        if (iMinTimeGap > 0) {
            locationOption.setInterval(iMinTimeGap);
        }
        // 设置为网络模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // 设置为单次定位
        locationOption.setOnceLocation(true);

        DebugTool.getElapseTime("AmapWifiLocation initOption()");
    }


    // 收到定位信息
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        //判断是否正确返回数据 失败定位返回不为空
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {//可在其中解析amapLocation获取相应内容。

                // Correction runs only when DefinitionAdv has a non-zero base shift; the location
                // shift is then set from the first fix while still zero, and later fixes reuse it.
                if (Math.abs(DefinitionAdv.getDShiftLat())>0 || Math.abs(DefinitionAdv.getDShiftLng())>0){
                    if (DefinitionAdv.getLocationShiftLat()==0 && DefinitionAdv.getLocationShiftLng()==0){
                        DefinitionAdv.setlocationShift(amapLocation.getLatitude(),amapLocation.getLongitude());
                    }
                    //校正位置
                    if (Math.abs(DefinitionAdv.getLocationShiftLat())>0 || Math.abs(DefinitionAdv.getLocationShiftLng())>0){
                        // Adds the shift to each coordinate; e.g. raw longitude 120.0 with a shift
                        // of -0.005 becomes 119.995.
                        double dTmp=amapLocation.getLatitude();
                        amapLocation.setLatitude(dTmp+DefinitionAdv.getLocationShiftLat());
                        dTmp=amapLocation.getLongitude();
                        amapLocation.setLongitude(dTmp+DefinitionAdv.getLocationShiftLng());
                    }
                }

                LastWifiAmapLocation = amapLocation;
                MyApp.saveLog("LastWifiAmapLocation being set lat" + LastWifiAmapLocation.getLatitude() + " lng=" + LastWifiAmapLocation.getLongitude(), "locationset.log");

                //实际上调入了updateViewForWifi函数
                if (!GuideManager.getInstance().getIsEnterGuideUI() || !GuideManager.getInstance().getIsSimulator()) {
                    MyApp.updateViewForWifi(amapLocation, false, "real wifi onLocationChanged");
                }
            }
        }
    }

    /**
     * 开始定位
     */
    public void startLocation(boolean isBoolean, int iRate) {
        // Stored before initOption runs, because initOption reads it.
        iMinTimeGap = iRate;
        // 先停止上次定位
        stopLocation();

        // 重新初始化定位设置
        initOption();

        if (iMinTimeGap > 0) {
            locationOption.setInterval(iMinTimeGap);
        }
        // 是否单次
        locationOption.setOnceLocation(!isBoolean);

        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();

        DebugTool.getElapseTime("---> 　AmapWifiLocation startLocation ");

    }


    /**
     * 停止定位
     */
    public void stopLocation() {
        // 停止定位
        if (locationClient != null) {
            locationClient.stopLocation();
        }

        DebugTool.getElapseTime("---> 　AmapWifiLocation stopLocation() called");
    }

}

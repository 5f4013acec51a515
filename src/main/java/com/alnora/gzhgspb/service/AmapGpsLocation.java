/*
 * Wraps a continuous AMap location client: it configures the client, starts and stops it, applies
 * the app's coordinate shift to each successful fix and forwards the fix to the map view.
 * startLocation picks the accuracy mode and starts the client once, guarded by bStarted;
 * stopLocation and clear reset that flag, and clear also drops the client and options, which the
 * next startLocation rebuilds. Each successful fix goes from onLocationChanged through the
 * DefinitionAdv shift to updateView, which records it in LastAMapGpsLocation and calls
 * MyApp.updateViewForGps unless the guide screen runs in simulator mode.
 */
package com.alnora.gzhgspb.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.util.GuideManager;

/**
 * 封装高德GPS定位逻辑
 */
public class AmapGpsLocation implements AMapLocationListener {

    /**
     * Action of the broadcast sent when the client reports error code 12.
     */
    public static final String gps_loc_permission_action = "gps_loc_permission_action";
    /**
     * True while the client runs; startLocation does nothing until stopLocation or clear resets
     * it.
     */
    private boolean bStarted = false;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private Context context;
    private int iMinTimeGap;

    public static long lastAmapLocationTimer = 0;

    /**
     * Last successful, shifted fix, kept statically for other classes to read.
     */
    public static AMapLocation LastAMapGpsLocation = null;



    private int locationNum = 0;

    public AmapGpsLocation(Context context, int minTime, int minDistance, boolean isProviderEnabled) {
        this.context = context;
        iMinTimeGap = minTime;
        this.context = context;

        locationOption = new AMapLocationClientOption();
        locationClient = new AMapLocationClient(context);
        locationClient.setLocationListener(this);
        // initOption sets device-sensor mode, but startLocation always replaces the mode before
        // the client starts.
        initOption();
    }


    public void clearLocation() {
    }

    /**
     * 开始定位, 默认是GPS定位
     */
    public void startLocation() {
        startLocation(true);
    }

    /**
     * 开始定位
     * true 为GPS高精度定位，false 为网络低功耗定位
     */
    public void startLocation(boolean isStart) {
        Log.v("mylocation1", "AmapLocation startLocation  type = " + isStart);
        MyApp.saveLog("startGaoDeLocation() AmapLocation", "locationset.log");
        // Both objects are null after clear(); rebuilding them here lets the same instance start
        // again.
        if (locationOption == null) {
            locationOption = new AMapLocationClientOption();
            initOption();
        }
        if (locationClient == null) {
            locationClient = new AMapLocationClient(context);
            locationClient.setLocationListener(this);
        }

        // A second call while started is ignored, so switching between GPS and network mode needs
        // stopLocation first.
        if (!bStarted) {
            if (isStart) {
                // 设置为高精度定位模式
                Log.v("mylocation1", "AmapLocation startLocation 开始高德GPS定位new ");
                locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            } else { // 网络定位
                // 设置为低功耗模式
                locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                Log.v("mylocation1", "AmapLocation startLocation 开始高德网络定位new ");
            }
            //设置为非单次定位
            locationOption.setOnceLocation(false);

            locationClient.setLocationOption(locationOption);
            // 启动定位
            locationClient.startLocation();

            // 标注状态开始了
            bStarted = true;
        }
    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        MyApp.saveLog("AmapLocation stopLocation() called", "locationset.log");
        if (locationClient != null) {
            locationClient.stopLocation();
        }
        bStarted = false;
    }

    /**
     * 销毁定位客户端
     */
    public void clear() {
        MyApp.saveLog("AmapLocation clear() called", "locationset.log");
        if (locationClient != null) {
            // Destroys the client; this instance needs startLocation to build a new one.
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
        bStarted = false;
    }

    private void initOption() {

        // 是否需要返回地址
        locationOption.setNeedAddress(false);

        // GPS优先
        locationOption.setGpsFirst(true);


        // Only a positive gap is applied; zero or a negative value keeps the client default.
        if (iMinTimeGap > 0) {
            locationOption.setInterval(iMinTimeGap);
        }
        // 设置为仅设备定位模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);

        //设置为非单次定位
        locationOption.setOnceLocation(false);
    }


    @Override
    public void onLocationChanged(AMapLocation amapLocation) {

        if (amapLocation == null) {
            return;
        }

        MyApp.saveLog("AmapLocation onLocationChanged() called "+amapLocation.getLatitude()+" "+amapLocation.getLongitude()+" "+amapLocation.getProvider(), "locationset1.log");


        //判断是否正确返回数据 失败定位返回不为空
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) { // 成功
                MyApp.saveLog("setlocationShift called " + amapLocation.getLatitude() + " " + amapLocation.getLongitude() + " " + amapLocation.getProvider(), "locationset1.log");
                // The raw coordinates are handed to DefinitionAdv first, and the shift is read
                // back afterwards and added.
                DefinitionAdv.setlocationShift(amapLocation.getLatitude(), amapLocation.getLongitude());
                // Applied only when either component is non-zero; e.g. raw latitude 30.0 with a
                // shift of 0.002 becomes 30.002 before updateView sees it.
                if (Math.abs(DefinitionAdv.getLocationShiftLat())>0 || Math.abs(DefinitionAdv.getLocationShiftLng())>0){
                    //校正位置
                    double dTmp=amapLocation.getLatitude();

                    amapLocation.setLatitude(dTmp+DefinitionAdv.getLocationShiftLat());
                    dTmp=amapLocation.getLongitude();
                    amapLocation.setLongitude(dTmp+DefinitionAdv.getLocationShiftLng());
                    MyApp.saveLog("shift calling  " + amapLocation.getLatitude() + " " + amapLocation.getLongitude() + " " + amapLocation.getProvider(), "locationset1.log");
                }

                updateView(amapLocation);
            } else { // 失败
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                MyApp.saveLog("Location ERR:" + amapLocation.getErrorCode(), "locationset.log");
                // Other error codes are only logged.
                if (amapLocation.getErrorCode() == 12) {
                    Intent mIntent = new Intent(gps_loc_permission_action);
                    MyApp.getInstance().sendBroadcast(mIntent);
                }
            }
        }
    }


    /**
     * 根据位置信息，更新指针等信息
     * 注意：这里是高德地图专用的Amaplocation
     *
     * @param location
     */
    public synchronized void updateView(final AMapLocation location) {

        // Stored even when the view is not updated, so the field follows real fixes during
        // simulation too.
        LastAMapGpsLocation = location;
        MyApp.saveLog("updateView GuideManager.getInstance().getIsEnterGuideUI()="+GuideManager.getInstance().getIsEnterGuideUI(), "locationset.log");
        MyApp.saveLog("updateView NewGuidMapActivity_SdkMapNew.isSimulator="+GuideManager.getInstance().getIsSimulator(), "locationset.log");

        // With the guide screen entered in simulator mode, real fixes are not pushed to the view;
        // only the stored copy changes.
        if (GuideManager.getInstance().getIsEnterGuideUI() && GuideManager.getInstance().getIsSimulator()){
            MyApp.saveLog("updateView skipped", "locationset.log");
        }else {
            MyApp.saveLog("updateView updateViewForGps called ", "locationset.log");
            MyApp.updateViewForGps(location);
        }
    }


}

/*
 * Serializable holder for an AMap network location result: address parts, coordinates, accuracy, a
 * timestamp and a flag saying whether the data came from a real fix. Its two decision methods work
 * with GlobalParam: resetLastMap records AMap or Google as the last map from the country name, and
 * isChina uses the country when a real fix exists and otherwise falls back to that recorded map
 * and finally to the rough location.
 */
package com.alnora.gzhgspb.service;

import android.util.Log;

import com.alnora.gzhgspb.MyApp;

import java.io.Serializable;

public class AmapWifiInfo implements Serializable {
    // 省
    public String provinceName = "";
    // 区县
    private String countyName = "";
    private String countyCode = "";
    // 城市
    private String cityName = "";
    private String cityCode = "";
    // 国家
    private String country = "";
    /**经度**/
    private double lng = 0.0;
    /**纬度**/
    private double lat = 0.0;
    /**精度**/
    private int accuracy = 0;
    // 定位时间戳
    private long lastTimer = 0;
    // 地址信息
    private String address = "";

    //是否真实定位
    private boolean isLocation = false;

    public boolean isLocation() {
        return isLocation;
    }

    public void setLocation(boolean location) {
        isLocation = location;
    }

    // 上一次地图为高德地图时的位置 1
    private static final int Last_AMap = 1;
    // 上一次地图为GoogleMap时的位置 2
    private static final int Last_GoogleMap = 2;

    // 上一次定位的地图
    public static final String Last_Location_Map = "Last_Location_Map";


    // 设置上次使用地图是高德地图还是Google地图
    public void resetLastMap() {
        // Substring test on the country name; an empty or foreign name gives -1 and records
        // Google.
        if (country.indexOf("中国") != -1) {
            // 高德地图
            Log.e("zzy", "设置上次默认地图为高德");
            GlobalParam.setAppLastMap(Last_AMap);
        } else {
            // Google地图
            Log.e("zzy", "设置上次默认地图为Google");
            GlobalParam.setAppLastMap(Last_GoogleMap);
        }
    }


    // 判断当前应该在中国还是在国外
    public boolean isChina() {
        // Order of checks: a real fix decides by country alone, otherwise the stored last map
        // decides, and only when neither applies does the rough location count.
        boolean isInside = false;
        MyApp.saveLog("isChina NetWorkTools isLocation="+isLocation+" country="+country, "getDefaultCenter.txt");
        if (isLocation){
            if (country.indexOf("中国") != -1) {
                isInside = true;
            }
        }else {
            switch (GlobalParam.getAppLastMap()) {
                case Last_AMap:// 高德地图
                    isInside = true;
                    break;
                case Last_GoogleMap:// Google地图
                    isInside = false;
                    break;
                // Reached for any stored value other than 1 or 2, including when nothing has been
                // recorded yet.
                default:// 还没有记录上次使用的地图
                    // 如果没有位置数据那么返回true，按在国内处理
                    if (!GlobalParam.getInstance().locationReady_rough()) {
                        // With no rough location at all the answer defaults to true.
                        isInside = true;
                        Log.e("test", "如果没有位置信息,返回是在国内 ");
                    } else {
                        // 判断是否在中国内
                        isInside = Rectangle.IsInsideChina(GlobalParam.getInstance().getLocationRough());
                    }
                    break;
            }
        }


        return isInside;
    }


    // 区县
    public String getCountyName() {
        return countyName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    // 区县代码
    public String getCountyCode() {
        return countyCode;
    }

    public void setCountyCode(String countyCode) {
        this.countyCode = countyCode;
    }

    // 城市
    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    // 国家
    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }


    // 地址信息
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }


    public long getLastTimer() {
        return lastTimer;
    }

    public void setLastTimer(long lastTimer) {
        this.lastTimer = lastTimer;
    }


    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }


    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }


    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    private static final long serialVersionUID = 4964956419240927147L;

}

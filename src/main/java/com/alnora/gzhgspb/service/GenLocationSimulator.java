/*
 * Produces simulated AMapLocation fixes that move along a list of GeoCoordinate points at a
 * configured speed. resetLocation must be called first to choose the start index and direction and
 * to seed lastGeoLocation; until then, getCurrentLocation returns the unseeded location. Each
 * getCurrentLocation call advances lastGeoLocation by speed times the whole seconds elapsed, along
 * the current segment toward the next point in the chosen direction. If the step would pass that
 * point, the position snaps to it and the next segment begins. setCurrentPosition caches the
 * per-metre degree steps and angle for each segment, and getLocation wraps lastGeoLocation into
 * the returned fix.
 */
package com.alnora.gzhgspb.service;

import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.alnora.gzhgspb.MyApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 位置服务模拟实现类
 */
public class GenLocationSimulator {
    /**
     * The route is a copy of the constructor list. The GeoCoordinate elements themselves are
     * shared with the caller.
     */
    private List<GeoCoordinate> geoList = new ArrayList<>();

    /**
     * 代表所有运算的起始点
     */
    private int iStart = -1;

    /**
     * 表示模拟坐标所在起始点中的索引
     */
    private int iCurrent = -1;

    /**
     * 每米的纬度偏移量
     */
    private double latPerMeter = 0.0;
    /**
     * 每米的经度偏移量
     */
    private double lngPerMeter = 0.0;

    /**
     * 起始点中的纬度差
     */
    private double latDistance = 0.0;
    /**
     * 起始点中的经度差
     */
    private double lngDistance = 0.0;

    /**
     * 起始点间连线的角度
     */
    private double angle = 0.0;
    /**
     * 是否按正向(从列表开头往结尾)模拟
     */
    private boolean isFromStart = true;

    /**
     * Accuracy copied into the seeded location and reported with every fix.
     */
    private int accuracy = -1;
    /**
     * Exactly "gps" marks fixes as provider "gps"; any other value gives "lbs".
     */
    private String strType = "gps";
    /**
     * Reassigned on every moving call from speed_in_scene or speed_in_city. It is multiplied by
     * whole seconds to get the distance travelled.
     */
    private int speed = -1;

    //方案中步行（室内）速度
    private int speed_in_scene = -1;

    //方案中室外街道速度
    private int speed_in_city = -1;

    //表示每N秒更新一次坐标
    private int interval = -1;

    public boolean bDataSelectOnly = false;

    private int gpsType = 0;

    /**
     * Mutable simulated position and the time of its last update. getCurrentLocation edits it in
     * place, and getLocation reads it.
     */
    private GeoCoordinate lastGeoLocation = new GeoCoordinate();
    private boolean bSimulatorStarted = false;

    /**
     * 为位置模拟实现类指定模拟的数据
     *
     * @param locations 模拟的数据坐标集合
     */
    public GenLocationSimulator(List<GeoCoordinate> locations, int acc, String type, int speed_inCity, int speed_inScene, int intervalValue, boolean bdataonly, int igpstype) {
        // A null list throws here. An empty or single-point list gives a simulator that never
        // moves.
        geoList.clear();
        geoList.addAll(locations);
        this.iStart = iStart;
        this.accuracy = acc;
        this.strType = type;
        this.speed_in_city = speed_inCity;
        this.speed_in_scene = speed_inScene;
        this.interval = intervalValue;
        this.gpsType = igpstype;
        this.bDataSelectOnly = bdataonly;
        Loge("GenLocationSimulator", "1GenLocationSimulator geoList.size()=" + geoList.size());
        Loge("GenLocationSimulator", "1GenLocationSimulator iStart=" + this.iStart);
        Loge("GenLocationSimulator", "1GenLocationSimulator accuracy=" + this.accuracy);
        Loge("GenLocationSimulator", "1GenLocationSimulator strType=" + this.strType);
        Loge("GenLocationSimulator", "1GenLocationSimulator speed=" + speed);
    }


    public AMapLocation getInitLocation() {
        return getLocation();
    }

    private AMapLocation getLocation() {
        // Builds a plain Location from lastGeoLocation and wraps it in an AMapLocation. A fresh
        // object is returned on each call.
        Location local = new Location("gps");
        double dLat = lastGeoLocation.getLatitude();
        double dLng = lastGeoLocation.getLongitude();
        Loge("GenLocationSimulator", "----》 getCurrentLocation gpsType=" + gpsType);
        local.setLatitude(dLat);
        local.setLongitude(dLng);
        if (lastGeoLocation.isGps()) {
            local.setProvider("gps");
        } else {
            local.setProvider("lbs");
        }
        local.setAccuracy(lastGeoLocation.getAccuracy());
        AMapLocation location = new AMapLocation(local);
        // Marks the fix as simulated in its location detail.
        location.setLocationDetail("simulator");

        Loge("GenLocationSimulator", "----》 getCurrentLocation called location=" + location.getLatitude());
        MyApp.saveLog(" getLocation  called  getLatitude=" + local.getLatitude() + "  getLongitude " + local.getLongitude(), "GenLocationSimulatorming.log");
        // Error code 0 is the AMap success code, so consumers treat the fix as valid.
        location.setErrorCode(0);
        return location;
    }

    public void resetLocation(boolean isSStart, int iStartPoint) {
        this.isFromStart = isSStart;
        Loge("GenLocationSimulator", "GenLocationSimulator iStartPoint=" + iStartPoint + " isFromStart=" + isFromStart);
        // -1 selects the first point and -2 the last; any other negative value keeps the previous
        // iStart.
        if (iStartPoint == -1) {
            this.iStart = 0;
        } else if (iStartPoint == -2) {
            this.iStart = geoList.size() - 1;
        } else if (iStartPoint >= 0) {
            this.iStart = iStartPoint;
        }
        Loge("GenLocationSimulator", "GenLocationSimulator  this.iStart=" + this.iStart);
        // An out-of-range start (for example, 5 with three points) leaves the position, direction
        // data and timer unchanged.
        if (this.iStart >= 0 && this.iStart < geoList.size()) {
            // setCurrentPosition must run first because it sets iCurrent to the index that the
            // next lines read.
            setCurrentPosition(this.iStart);
            lastGeoLocation.setLatitude(geoList.get(iCurrent).getLatitude());
            lastGeoLocation.setLongitude(geoList.get(iCurrent).getLongitude());
            lastGeoLocation.setAccuracy(accuracy);
            if (strType.equals("gps")) {
                // gps
                lastGeoLocation.setGps(true);
            } else {
                // lbs
                lastGeoLocation.setGps(false);
            }
            // The timer is reset so that the first getCurrentLocation measures elapsed time from
            // this moment.
            lastGeoLocation.setTimer(System.currentTimeMillis());
        }
    }

    /**
     * 设置当前模拟点, 并计算到下一点每米的经纬度偏移量和角度
     */
    private boolean setCurrentPosition(int index) {
        boolean bSuccess = false;
        // With zero or one point there is no segment, so only the index is stored and false is
        // returned.
        if (geoList.size() <= 1) {
            iCurrent = index;
            return bSuccess;
        }
        // 验证当前输入是否合法
        if (index < 0 || index > geoList.size() - 1) {
        } else {
            if (isFromStart) {
                // At the final point in the chosen direction, the per-metre steps are zeroed and
                // false is returned, so nothing moves further.
                if (index == geoList.size() - 1) {
                    // 已到终点，不再移动
                    iCurrent = index;
                    latPerMeter = 0;
                    lngPerMeter = 0;
                    return bSuccess;
                }
            } else {
                if (index == 0) {
                    iCurrent = index;
                    latPerMeter = 0;
                    lngPerMeter = 0;
                    return bSuccess;
                }
            }
            // 因为要根据当前坐标点和目标坐标点的经纬度距离和角度模拟运动，所以需要计算这两点之间每一米的经纬度缩进量
            iCurrent = index;
            // 起始点
            Loge("GenLocationSimulator", "------------ 》  setCurrentPosition isFromStart=" + isFromStart);
            Loge("GenLocationSimulator", "setCurrentPosition iCurrent=" + iCurrent);
            Loge("GenLocationSimulator", "setCurrentPosition geoList.size()=" + geoList.size());

            GeoCoordinate currentStartPosition = geoList.get(iCurrent);
            // 下一个点
            GeoCoordinate currentEndPosition;
            if (isFromStart) {
                // The segment runs to index+1 when moving forward and to index−1 when moving
                // backward.
                currentEndPosition = geoList.get(iCurrent + 1);
            } else {
                currentEndPosition = geoList.get(iCurrent - 1);
            }
            // 起始点与下一点的纬度差
            latDistance = LocalLocationService.getDistance(currentStartPosition.getLatitude(), (currentStartPosition.getLongitude() + currentEndPosition.getLongitude()) / 2, currentEndPosition.getLatitude(), (currentStartPosition.getLongitude() + currentEndPosition.getLongitude()) / 2);
            // 起始点与下一点的经度差
            lngDistance = LocalLocationService.getDistance((currentStartPosition.getLatitude() + currentEndPosition.getLatitude()) / 2, currentStartPosition.getLongitude(), (currentStartPosition.getLatitude() + currentEndPosition.getLatitude()) / 2, currentEndPosition.getLongitude());
            // 角度
            if (latDistance == 0 && lngDistance == 0) {
            } else {
                if (latDistance == 0 || lngDistance == 0) {
                    if (latDistance != 0 && lngDistance == 0) {
                        // 表示为90度或270度，可直接根据纬度差计算
                        // 每米的纬度偏移量
                        latPerMeter = (currentEndPosition.getLatitude() - currentStartPosition.getLatitude()) / latDistance;
                        lngPerMeter = 0;
                        // 计算角度
                        angle = Math.PI / 2;

                    } else if (latDistance == 0 && lngDistance != 0) {
                        // 表示为0度或180度，可直接根据经度差计算
                        // 每米的经度偏移量
                        latPerMeter = 0;
                        lngPerMeter = (currentEndPosition.getLongitude() - currentStartPosition.getLongitude()) / lngDistance;
                        // 计算角度
                        angle = 0;
                    }
                } else {
                    // Both steps are signed, so travel direction comes from these values while
                    // angle only splits the distance between the two axes.
                    latPerMeter = (currentEndPosition.getLatitude() - currentStartPosition.getLatitude()) / latDistance;
                    lngPerMeter = (currentEndPosition.getLongitude() - currentStartPosition.getLongitude()) / lngDistance;
                    // 计算角度
                    angle = Math.atan(latDistance / lngDistance);
                }
                Loge("GenLocationSimulator", "setCurrentPosition latDistance=" + latDistance);
                Loge("GenLocationSimulator", "setCurrentPosition lngDistance=" + lngDistance);
                Loge("GenLocationSimulator", "setCurrentPosition angle=" + angle);
                Loge("GenLocationSimulator", "setCurrentPosition latPerMeter=" + latPerMeter);
                Loge("GenLocationSimulator", "setCurrentPosition lngPerMeter=" + lngPerMeter);

                // true means a segment with non-zero length was set up.
                bSuccess = true;
            }
        }
        return bSuccess;
    }

    public void clear() {
    }

    /**
     * 每调用一次，根据经过的时间和速度更新一次模拟位置坐标
     */
    public AMapLocation getCurrentLocation() {
        Loge("GenLocationSimulator", "----》 getCurrentLocation called iCurrent=" + iCurrent);
        // Already at the last point in the travel direction: the stored fix is returned without
        // moving.
        if (isFromStart) {
            if (iCurrent >= geoList.size() - 1) {
                return getLocation();
            }
        } else {
            if (iCurrent <= 0) {
                return getLocation();
            }
        }
        boolean bInMusicPlaying = MyApp.isMediaPlaying();
        GlobalParam.getInstance();
        boolean bInsideScene = GlobalParam.isWalkMode();
        // In walk mode with media playing, the timer is refreshed without moving, so the paused
        // time is not counted as travel later.
        if (bInsideScene && bInMusicPlaying) {
            //室内景点播放语音时不移动
            lastGeoLocation.setTimer(System.currentTimeMillis());
            return getLocation();
        }

        if (bInsideScene) {
            speed = speed_in_scene;
        } else {
            speed = speed_in_city;
        }
        // Without a valid start (resetLocation not called or given an out-of-range index), the
        // unseeded location is returned.
        if (iStart >= 0 && iStart <= geoList.size() - 1) {
            // 当前时间
            long currentTime = System.currentTimeMillis();
            long timeDiff = currentTime - lastGeoLocation.getTimer();
            // Truncates to whole seconds; for example, 2900 ms gives 2. Because the timer is reset
            // to currentTime below, the sub-second remainder is not carried into the next call.
            int iSecond = (int) (timeDiff / 1000);
            // 相邻两次更新间的移动距离
            double movedDistance = speed * iSecond;

            Loge("GenLocationSimulator", "getCurrentLocation timeDiff=" + timeDiff);
            Loge("GenLocationSimulator", "getCurrentLocation distanceTraveled=" + movedDistance);
            // 比较相邻两次间的移动距离和当前点到下一点的距离
            // 当前点
            GeoCoordinate currentGeoLocation = lastGeoLocation;
            // 下一个点
            GeoCoordinate currentEndPosition;
            if (isFromStart) {
                currentEndPosition = geoList.get(iCurrent + 1);
            } else {
                currentEndPosition = geoList.get(iCurrent - 1);
            }
            // 当前点与下一点的距离
            double movedDistanceFact = LocalLocationService.getDistance(currentGeoLocation.getLatitude(), currentGeoLocation.getLongitude(), currentEndPosition.getLatitude(), currentEndPosition.getLongitude());
            // If the step would pass the next point, the position snaps exactly onto it. Any
            // distance beyond the point is discarded rather than carried into the next segment.
            if (movedDistance > movedDistanceFact) {
                int iNext = iCurrent;
                if (isFromStart) {
                    iNext = iCurrent + 1;
                } else {
                    iNext = iCurrent - 1;
                }
                Loge("GenLocationSimulator", "已经到下一个节点了 iNext=" + iNext);
                // setCurrentPosition sets iCurrent to any in-range iNext before it can return
                // false. The snap therefore also happens at the route end or on a zero-length
                // segment.
                if (setCurrentPosition(iNext) || iCurrent == iNext) {
                    // 下一个点
                    lastGeoLocation.setLatitude(currentEndPosition.getLatitude());
                    lastGeoLocation.setLongitude(currentEndPosition.getLongitude());
                    // 更新当前时间
                    lastGeoLocation.setTimer(currentTime);
                }
            } else {
                // angle is atan(latDistance/lngDistance). For example, with distances of 300 and
                // 400 the angle is about 0.6435, so a 50 m step splits into 30 m of latitude and
                // 40 m of longitude.
                double latTraveledDistance = Math.abs(Math.sin(angle) * movedDistance);
                double lngTraveledDistance = Math.abs(Math.cos(angle) * movedDistance);
                Loge("GenLocationSimulator", "getCurrentLocation latTraveled=" + latTraveledDistance);
                Loge("GenLocationSimulator", "getCurrentLocation lngTraveled=" + lngTraveledDistance);
                // 以上次位置为基准
                double latCurrent = lastGeoLocation.getLatitude() + latPerMeter * latTraveledDistance;
                double lngCurrent = lastGeoLocation.getLongitude() + lngPerMeter * lngTraveledDistance;
                lastGeoLocation.setLatitude(latCurrent);
                lastGeoLocation.setLongitude(lngCurrent);
                // 更新当前时间
                lastGeoLocation.setTimer(currentTime);
            }
            return getLocation();
        } else {
            return getInitLocation();
        }
    }

    /**
     * Update period in seconds as given to the constructor, for callers that schedule the polling.
     */
    public int getInterval() {
        return interval;
    }

    /**
     * Appends to the file TAG + ".log" through MyApp.saveLog, not to logcat.
     */
    private void Loge(String TAG, String Message) {
        MyApp.saveLog(Message, TAG + ".log");
    }
}

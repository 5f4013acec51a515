/*
 * Computes, off the UI thread, a zoom level for one tour data item and stores it in MapZoomCache
 * by tour id. startTask drops null items and hands the runnable to the cached thread pool. run
 * acts only for tour types 0, 1 and 2, and only while the cache still holds -1 for that id. It
 * passes the data's lat/lng span along the longer screen axis, with the current zoom, to
 * MapUtil.recompDataZoom, and caches any result other than -1.
 */
package com.alnora.gzhgspb.runnable;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.map.MapUtil;
import com.alnora.gzhgspb.service.MapZoomCache;

/**
 * 重新计算提示点对应数据的显示最大层级
 */
public class CheckTourDataMaxZoomRunnable implements Runnable {

    public static void startTask(ITourData itd, double dZoom, double xScreen, double yScreen) {
        if (itd != null) {
            MyApp.getCachedThreadPool().execute(
                    new CheckTourDataMaxZoomRunnable(itd, dZoom, xScreen, yScreen));
        }
    }

    ITourData td;
    double dzoom;
    double xScreen;
    double yScreen;

    public CheckTourDataMaxZoomRunnable( ITourData td, double dzoom, double xScreen, double yScreen) {
        this.td = td;
        this.dzoom = dzoom;
        this.xScreen = xScreen;
        this.yScreen = yScreen;
    }

    @Override

    public void run() {
            if( td != null ) {
                int iTourType = td.getTourType();
        if(iTourType == 1 || iTourType == 0 || iTourType == 2)  {

            float zoomSave = (float) MapZoomCache.getInstance().getZoom(td.getTourId());
            if( zoomSave == -1   ) {


                // Skips when the current zoom is within 2 of the data's max zoom. With maxZoom 18,
                // dzoom 16.5 is skipped and logged, while dzoom 15 goes on.
                if (dzoom > td.getMaxZoom() - 2) { // 用来保证 小于最大层级
                    MyApp.saveLog(" CheckTourDataMaxZoomRunnable 小于最大层级，跳过 "
                                    + td.getTourName(),
                            "acheck.log");
                } else {
                    boolean isY = false;
                    // Picks the longer screen side. For 1080x1920, the y length 1920 replaces
                    // xScreen and the vertical span is measured instead of the horizontal one.
                    if (xScreen < yScreen) {
                        // 横向窄
                        isY = true;
                        xScreen = yScreen;

                    }

                    double distanceX;
                    if (isY) {
                        distanceX = MapUtil.getTourDataDistanceY(td.getMinLat(), td.getMaxLat(),
                                td.getMinLng(), td.getMaxLng());
                    }
                    else {
                        distanceX = MapUtil.getTourDataDistanceX(td.getMinLat(), td.getMaxLat(),
                                td.getMinLng(), td.getMaxLng());
                    }

                    zoomSave = (float) MapUtil.recompDataZoom( xScreen, dzoom, distanceX);
                    if (zoomSave != -1) {
                        MapZoomCache.getInstance().addZoom(td.getTourId(), zoomSave);
                    }

                }

            }
        }

        }

    }

}

/*
 * Holds the area snapshot that getScreenInfo builds for getFullZoom; null coordinates and zoom -1
 * mean it was never filled.
 */
package com.alnora.gzhgspb.map;

import com.alnora.gzhgspb.service.GeoCoordinate;

public class ScreenInfo {
    public GeoCoordinate minCoord = null;
    public GeoCoordinate maxCoord = null;
    public float zoomNow = -1f;
    public double latperpixel = 0;
    public double lngperpixel = 0;
    public int iWidth = 0;
    public int iHeight = 0;
}

/*
 * Turns a list of tour items into one clustered map marker. createId reads the member tour ids and
 * maps their digest to an id through a static registry that every instance shares. The position
 * getters average the member coordinates. The bounding-extreme getters compute once and store the
 * result in inherited fields. getIconPath relies on PathTools and starts a background task to draw
 * an icon when none exists. Call createId after the group list is final: until then getTourId
 * returns -1, and createId reads the list only at the moment it runs.
 */
package com.alnora.gzhgspb.data;

import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.MD5Util;
import com.alnora.gzhgspb.runnable.CreateGroupMarkerRunnable;
import com.alnora.gzhgspb.service.GeoCoordinate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MarkerGroupObject extends TourDataBase {
    /**
     * Process-wide and append-only. The position of a digest in this list becomes the id offset,
     * so any instance holding the same member id sequence gets the same id.
     */
    private static List<String> allMd5List = new ArrayList<String>();
    private int groupId = -1;
    private List<ITourData> groupList = new ArrayList<ITourData>();

    public MarkerGroupObject() {
        super.object_type_id = 101;
    }

    /**
     * Concatenates the tour ids of the non-null members and hashes the string. A known digest
     * reuses its index, and a new one is appended. The first distinct group gets 5000000, the
     * second 5000001, and so on. An empty group gets 4999999, one below that range.
     */
    public void createId() {
        int size = groupList.size();
        if (size < 1) {

            groupId = 4999999;
        } else {
            String id = "";
            ITourData itData = null;
            for (int i = 0; i < size; i++) {
                itData = groupList.get(i);
                if (itData != null) {
                    id += itData.getTourId();
                }
            }
            String md5 = MD5Util.getStringMd5(id);
            // A linear search, so the cost grows with the number of distinct groups seen so far.
            int index = allMd5List.indexOf(md5);
            if (index == -1) {
                allMd5List.add(md5);
                index = allMd5List.size() - 1;
            }
            groupId = 5000000 + index;
        }
    }


    @Override
    public int getTourId() {
        return groupId;
    }

    /**
     * Returns the arithmetic mean, so members at 30.0 and 32.0 give 31.0. An empty group returns
     * 999, which is outside any valid latitude, as a sentinel.
     */
    @Override
    public double getTourLat() {
        double lat = 0;
        int size = groupList.size();
        if (size < 1) {
            double d = 999;
            return d;
        } else {
            for (int i = 0; i < size; i++) {
                lat += groupList.get(i).getTourLat();
            }
        }
        return lat / size;
    }

    @Override
    public double getTourLng() {
        double lng = 0;
        int size = groupList.size();
        if (size < 1) {
            double d = 999;
            return d;
        } else {
            for (int i = 0; i < size; i++) {
                lng += groupList.get(i).getTourLng();
            }
        }
        return lng / size;
    }

    public List<ITourData> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<ITourData> groupList) {
        this.groupList = groupList;
    }

    /**
     * Averages both axes as the two getters above do, then passes the result to
     * GeoCoordinate.autoConvertCoord. An empty group returns null, so callers must check.
     */
    public GeoCoordinate getCenterCoord() {
        int size = groupList.size();
        if (size < 1) {
            GeoCoordinate cc = null;
            return cc;
        } else {
            double lat = 0;
            double lng = 0;
            for (int i = 0; i < size; i++) {
                lat += groupList.get(i).getTourLat();
                lng += groupList.get(i).getTourLng();
            }
            GeoCoordinate cc = GeoCoordinate.autoConvertCoord(lat / size, lng / size);
            return cc;
        }
    }

    /**
     * The path depends only on the member count and type 101, so all groups of the same size share
     * one image file. When the file is missing, a generation task starts and the default group
     * icon is returned. Later calls find the file once the task has written it.
     */
    @Override
    public String getIconPath() {
        String savePath = PathTools.getGroupMarkerPath(groupList.size(), 101);
        File saveFile = new File(savePath);
        if (!saveFile.exists()) {
            int typeId = TourDataTool.getMarkerGroupTypeId(groupList.size(), 101);
            CreateGroupMarkerRunnable.startTask(typeId, savePath, groupList.size(), 101);
            savePath = DefinitionAdv.getSpotCoodDefPath("markerGroup");
        }
        return savePath;
    }

    /**
     * An inherited value of -999 means the field has not been computed yet. Once the value is
     * cached, later changes to the group list are not reflected. An empty group returns 999
     * without caching, so the loop runs again on every call.
     */
    @Override
    public double getMaxLat() {
        if (maxLat == -999) {
            double lat = -Double.MAX_VALUE;
            int size = groupList.size();
            if (size < 1) {
                double d = 999;
                return d;
            } else {
                for (int i = 0; i < size; i++) {
                    lat = Math.max(lat, groupList.get(i).getTourLat());
                }
                maxLat = lat;
            }
            return lat;
        }
        return maxLat;
    }

    @Override
    public double getMaxLng() {
        if (maxLng == -999) {
            double lng = -Double.MAX_VALUE;
            int size = groupList.size();
            if (size < 1) {
                double d = 999;
                return d;
            } else {
                for (int i = 0; i < size; i++) {
                    lng = Math.max(lng, groupList.get(i).getTourLng());
                }
                maxLng = lng;
            }
            return lng;
        }
        return maxLng;
    }

    @Override
    public double getMinLat() {
        if (minLat == -999) {
            // 9999 is above any latitude, so the first member always replaces it in Math.min.
            double lat = 9999;
            int size = groupList.size();
            if (size < 1) {
                double d = 999;
                return d;
            } else {
                for (int i = 0; i < size; i++) {
                    lat = Math.min(lat, groupList.get(i).getTourLat());
                }
                minLat = lat;
            }
            return lat;
        }
        return minLat;
    }

    @Override
    public double getMinLng() {
        if (minLng == -999) {
            double lng = 9999;
            int size = groupList.size();
            if (size < 1) {
                double d = 999;
                return d;
            } else {
                for (int i = 0; i < size; i++) {
                    lng = Math.min(lng, groupList.get(i).getTourLng());
                }
                minLng = lng;
            }
            return lng;
        }
        return minLng;
    }
}

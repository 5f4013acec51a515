/*
 * Holds a route: display metadata plus two parallel lists of spot ids and spot type codes.
 * getTourIdList merges the two lists into tour ids, and getName decorates the name with the owning
 * scene's name through the application singleton.
 */
package com.alnora.gzhgspb.data;

import com.alnora.gzhgspb.MyApp;

import java.util.ArrayList;

public class Route {
    @SuppressWarnings("unused")
    private String TAG = "Route";
    private String name = "";
    private String note = "";
    private String thumbmd5 = "";
    private int id = -1;
    private int sortId = -1;
    private int timer = -1;
    /**
     * Parallel to spotTypeList, index for index. addList and addTypeList fill the two lists
     * separately, so they must end up the same length.
     */
    private ArrayList<Integer> spotList = new ArrayList<Integer>();
    private ArrayList<Integer> spotTypeList = new ArrayList<Integer>();
    private double minZoom = -1;

    public Route() {
        this.name = "";

    }

    /**
     * Derives a scene id from the route id with TourDataTool.getId. If the app knows that scene,
     * the result is "SceneName(routeName)"; otherwise it is the plain name.
     */
    public String getName() {
        int sceneId = TourDataTool.getId(id);
        SceneObject so = MyApp.getInstance().getSceneObject(sceneId);
        if (so != null) {
            return so.getTourName() + "(" + name + ")";
        } else {
            return name;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getThumbmd5() {
        return thumbmd5;
    }

    public void setThumbmd5(String thumbmd5) {
        this.thumbmd5 = thumbmd5;
    }

    /**
     * Offsets each spot id by its type: 0 adds 10000, 2 adds 100000, 3 adds 200000, and any other
     * type is left unchanged. For example, spot 15 of type 2 becomes 100015. If the two lists
     * differ in length, an empty list is returned.
     */
    public ArrayList<Integer> getTourIdList() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        if (spotList.size() == spotTypeList.size()) {
            for (int i = 0; i < spotList.size(); i++) {
                int val;
                if (spotTypeList.get(i) == 0) {
                    val = 10000 + spotList.get(i);
                } else if (spotTypeList.get(i) == 2) {
                    val = 100000 + spotList.get(i);
                } else if (spotTypeList.get(i) == 3) {
                    val = 200000 + spotList.get(i);
                } else {
                    val = spotList.get(i);
                }
                list.add(val);
            }
        }
        return list;
    }

    public void addList(int id) {
        spotList.add(id);
    }

    public void addTypeList(int type) {
        spotTypeList.add(type);
    }

    public void printRoute() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSortId() {
        return sortId;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    public int getTimer() {
        return timer;
    }

    public void setTimer(int timer) {
        this.timer = timer;
    }

    public double getMinZoom() {
        return minZoom;
    }

    public void setMinZoom(double minZoom) {
        this.minZoom = minZoom;
    }
}

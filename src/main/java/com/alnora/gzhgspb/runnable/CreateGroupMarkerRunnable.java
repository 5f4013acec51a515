/*
 * Creates cluster marker icons for a count and a type. A static currentTask map limits how many
 * run at once, extra requests wait in inDownTask, and deleteTask restarts the lowest-id waiting
 * request when one finishes. All access to the two maps goes through synchronized static methods.
 * After ImageTools.markerGroupImageProcess returns, the Tour_Create_Group_Market_Icon broadcast
 * carries the tour id.
 */
package com.alnora.gzhgspb.runnable;

import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.image.ImageTools;

/**
 * 创建分群icon
 */
public class CreateGroupMarkerRunnable implements Runnable {
    /**
     * 同时支持不超过2任务
     */
    public static final int maxDownTask = 1;

    private final int tourId, type;
    private final int num;
    private final String savePath;

    /**
     * 当前任务集合
     */
    private static SparseArray<CreateMarkerObject> currentTask = new SparseArray<CreateMarkerObject>();

    /**
     * 等待任务队列
     */
    private static SparseArray<CreateMarkerObject> inDownTask = new SparseArray<CreateMarkerObject>();

    public static synchronized void clearInDownTask() {
        inDownTask.clear();
    }

    /**
     * Uses the cached thread pool, the same pool deleteTask uses for restarts.
     */
    public static void startTask(int id, String saveUrl, int num, int type) {
        MyApp.getCachedThreadPool().execute(
                new CreateGroupMarkerRunnable(id, saveUrl, num, type));
    }

    /**
     * 删除任务
     */
    public static synchronized void deleteTask(int id) {
        // 删除
        currentTask.remove(id);
        if (inDownTask.size() < 1) {
            return;
        }
        // 开始等待队列中的任务
        if (inDownTask.size() > 0) {
            // Index 0 of a SparseArray is its smallest key, so waiting requests restart in id
            // order.
            CreateMarkerObject runnableObject = inDownTask.valueAt(0);
            inDownTask.removeAt(0);
            if (null != runnableObject) {
                MyApp.getCachedThreadPool().execute(
                        new CreateGroupMarkerRunnable(runnableObject.id,
                                runnableObject.savePath, runnableObject.spotNum,
                                runnableObject.markerType));
            }
        }
    }

    /**
     * 执行任务
     *
     * @return 是否开始成功
     */
    public static synchronized boolean addcurrentTask(CreateMarkerObject runnableObject) {
        boolean flag = false;
        if (null == runnableObject) {
            return flag;
        }
        // With maxDownTask 1, a task is admitted while 0 or 1 are running, so two can run at once.
        // A duplicate running id returns false without being queued.
        if( currentTask.size() <= maxDownTask ) {
            if( currentTask.get(runnableObject.id) == null ) {
                currentTask.put(runnableObject.id, runnableObject);
                flag = true;
            }
        }else {
            addinDownTask( runnableObject );
        }
        return flag;
    }

    /**
     * 添加到等待队列
     *
     * @return 是否添加成功
     */
    public static synchronized boolean addinDownTask(CreateMarkerObject runnableObject) {
        boolean flag = false;
        if (null == runnableObject) {
            return flag;
        }
        if (null == inDownTask.get(runnableObject.id)) {
            inDownTask.put(runnableObject.id, runnableObject);
            flag = true;
        }

        return flag;
    }

    public CreateGroupMarkerRunnable(int id, String saveUrl, int nums, int type) {
        this.tourId = id;
        this.savePath = saveUrl;
        this.num = nums;
        this.type = type;
    }

    @Override
    public void run() {
        CreateMarkerObject createObject = new CreateMarkerObject();
        createObject.id = tourId;
        createObject.savePath = savePath;
        createObject.spotNum = num;
        createObject.markerType = type;

        boolean isAdd = addcurrentTask(createObject);
        // Logged both for a queued request and for a refused duplicate, since both return false.
        if (!isAdd) {
            Log.e("newTest4", "CreateMarkerObject 任务等待中..." + createObject.id);
        } else {

            //  创建分群标注
            ImageTools.markerGroupImageProcess(num, type);

            // The slot is freed before the broadcast, so a waiting request can start while
            // receivers react.
            deleteTask(tourId);

            Intent mIntent = new Intent("Tour_Create_Group_Market_Icon");
            // The extra reuses the spot-marker id key, so receivers read it under that name.
            mIntent.putExtra("Tour_Create_Spot_Market_Icon_ID", tourId);
            MyApp.getInstance().sendBroadcast(mIntent);
        }
    }


}

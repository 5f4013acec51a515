/*
 * Checks, on the shared cached thread pool, whether every item of a route is complete locally and
 * starts a full zip download for each missing one. Admission mirrors the image downloader: a
 * running map and a waiting map keyed by getRouteMd5, guarded by class-level synchronization, with
 * extra checks parked until deleteTask starts them. Each run ends with deleteTask, which releases
 * its slot and launches one waiting check.
 */
package com.alnora.gzhgspb.runnable;

import android.util.Log;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.data.DataDownTool;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.TourDataTool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RouteCheckRunnable implements Runnable {
    // 正在检查的任务队列
    private static HashMap<String, DataDownObject> currentTask = new HashMap<String, DataDownObject>();
    // 缓冲等待下载的队列
    private static HashMap<String, DataDownObject> inDownTask = new HashMap<String, DataDownObject>();
    // 最大下载任务数量
    private final static int maxDownTask = 2;
    // 要下载的数据类
    DataDownObject mDataDownObject = new DataDownObject();

    public static synchronized void clearInDownTask() {
        inDownTask.clear();
    }

    public static void startTask(int id, String name, List<Integer> list) {
        // A null name or list is ignored here, so runnables built by startTask carry a non-null
        // list.
        if (name == null || list == null) return;
        MyApp.getCachedThreadPool().execute(new RouteCheckRunnable(id, name, list));
    }


    /**
     * 从正在检查的任务列表中删除
     *
     * @param md5
     */
    public static synchronized void deleteTask(String md5) {
        if (currentTask.containsKey(md5)) {
            currentTask.remove(md5);
        }
        // 如果有等待下载的任务开始下载
        if (inDownTask.size() < 1) {
            return;
        }
        DataDownObject mDataDownObject = null;
        String keyInStr = null;
        if (inDownTask != null) {
            keyInStr = "";
            mDataDownObject = null;
            // Picks whichever entry the HashMap iterator returns first, not the oldest.
            Iterator<Map.Entry<String, DataDownObject>> iter = inDownTask.entrySet().iterator();
            if (inDownTask.size() > 0 && iter.hasNext()) {
                Map.Entry<String, DataDownObject> entry = iter.next();
                keyInStr = entry.getKey();
                mDataDownObject = entry.getValue();
            }
            inDownTask.remove(keyInStr);
            MyApp.getCachedThreadPool().execute(new RouteCheckRunnable(mDataDownObject.id, mDataDownObject.name, mDataDownObject.list));
        }
    }

    /**
     * 添加到正在下载任务列表
     *
     * @param mDataDownObject
     * @return
     */
    public static synchronized boolean addcurrentTask(DataDownObject mDataDownObject) {
        // True only when this check may run now; a route already being checked is dropped, and a
        // full running map queues the object instead.
        boolean flag = false;
        if (mDataDownObject == null) {
            return flag;
        }
        // 如果正在下载的任务不超过最大数量
        if (currentTask.size() <= maxDownTask) {
            String keyStr = mDataDownObject.getRouteMd5();
            if (!currentTask.containsKey(keyStr)) {
                currentTask.put(keyStr, mDataDownObject);
                flag = true;
            }
        } else {
            // 如果正在下载的任务大于2那么把任务加到等待下载任务队列中
            addinDownTask(mDataDownObject);
        }
        return flag;
    }


    /**
     * 添加到等待下载任务队列
     *
     * @param mDataDownObject
     * @return
     */
    public static synchronized boolean addinDownTask(DataDownObject mDataDownObject) {
        boolean flag = false;
        if (mDataDownObject == null)
            return flag;
        String keyStr = mDataDownObject.getRouteMd5();
        if (!inDownTask.containsKey(keyStr)) {
            inDownTask.put(keyStr, mDataDownObject);
            flag = true;
        }
        return flag;
    }


    /**
     * list 是包含了多个 要下载的数据id和type的列表
     *
     * @param id
     * @param name
     * @param list
     */
    public RouteCheckRunnable(int id, String name, List<Integer> list) {

        mDataDownObject.id = id;
        mDataDownObject.name = name;
        mDataDownObject.list = list;
    }

    /**
     * 检查route下的所有list中的item是否下载好
     */
    @Override
    public void run() {
        // False means the check duplicates a running one or now waits in inDownTask.
        boolean isAddInTask = addcurrentTask(mDataDownObject);
        if (!isAddInTask) {
            return;
        }

        if (mDataDownObject.list == null) {
            // 如果列表下没有任何要检查的对象， 那么直接从task队列中删除
            deleteTask(mDataDownObject.getRouteMd5());
        } else {
            for (int i = 0; i < mDataDownObject.list.size(); i++) {
                final int id = mDataDownObject.list.get(i);
                // A null result marks the item as not yet complete locally, which triggers the
                // download.
                ITourData td = TourDataTool.getCompleteTourDataForId(id);
                if (td == null) {
                    // Each list entry is a combined value; TourDataTool splits it into the type
                    // and the id to download.
                    int type = TourDataTool.getType(id);
                    // 要下载的数据 id
                    int downId = TourDataTool.getId(id);
                    // 如果数据不存在，那么下载数据
                    Log.e("HHEE", " RouteCheckRunnable 调用数据下载  id  " + downId + " type " + type);
                    // Only starts the download task without waiting, so the route counts as
                    // checked once every download has been requested.
                    DataDownloadRunnable.startDownTask(downId, type, DataDownTool.data_type_all_zip);
                }
            }
            Log.e("HHEE", " RouteCheckRunnable 完成 " + mDataDownObject.name);
            // Frees the slot so a waiting route check can run.
            deleteTask(mDataDownObject.getRouteMd5());
        }
    } // end func of run()

}

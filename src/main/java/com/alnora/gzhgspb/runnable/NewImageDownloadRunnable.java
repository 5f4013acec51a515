/*
 * Downloads a network image to a temporary file on the shared cached thread pool, checks that it
 * decodes as an image, moves it to the requested path and broadcasts the URL when done. Two static
 * maps, keyed by the MD5 of the URL, track running and waiting downloads; every static method that
 * touches them is synchronized on the class. run() first registers itself through addcurrentTask
 * and ends by calling deleteTask, which frees its slot and starts one waiting download, so queued
 * work advances only as running downloads finish.
 */
package com.alnora.gzhgspb.runnable;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.happytour.utils.DebugTool;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 新的图片切图按需下载图片任务类
 */
public class NewImageDownloadRunnable implements Runnable {
    // 正在下载的任务队列
    private static HashMap<String, DownImageObject> currentTask = new HashMap<String, DownImageObject>();
    // 缓冲等待下载的队列
    private static HashMap<String, DownImageObject> inDownTask = new HashMap<String, DownImageObject>();
    // 最大下载任务数量
    public final static int maxDownTask = 4;
    // 要下载的网络图片地址
    private final String downUrl;
    private final String savePath;

    /**
     * 告知完成下载图片的广播
     */
    public static final String NewImageDownAction = "NewImageDownAction";
    /**
     * Extra on the NewImageDownAction broadcast that carries the source URL, so receivers can tell
     * which image finished.
     */
    public static final String NewImageDownActionUrl = "NewImageDownActionUrl";

    /**
     * Drops all waiting downloads; running ones still finish and call deleteTask.
     */
    public static synchronized void clearInDownTask() {
        inDownTask.clear();
    }

    /**
     * No admission happens here; duplicate filtering and queuing take place inside run() on the
     * pool thread.
     */
    public static void startTask(String downUrl, String savePath) {
        MyApp.getCachedThreadPool().execute(new NewImageDownloadRunnable(downUrl, savePath));
    }


    /**
     * 从正在下载的任务列表中删除已经下载完成的任务，如果等待队列有任务，那么就运行下载
     *
     * @param url
     */
    public static synchronized void deleteTask(String url) {
        // Same MD5 key that addcurrentTask and addinDownTask use, so one URL always maps to one
        // entry.
        String keyStr = MD5Util.getStringMd5(url);
        if (currentTask.containsKey(keyStr)) {
            currentTask.remove(keyStr);
        }
        // 如果有等待下载的任务开始下载
        if (inDownTask.size() < 1) {
            return;
        }
        DownImageObject mDownImageObject = null;
        String keyInStr = null;
        if (inDownTask != null) {
            keyInStr = "";
            mDownImageObject = null;
            // Takes whichever entry the HashMap iterator yields first, which is not insertion
            // order, so waiting downloads start in no fixed order.
            Iterator<Map.Entry<String, DownImageObject>> iter = inDownTask.entrySet().iterator();
            if (inDownTask.size() > 0 && iter.hasNext()) {
                Map.Entry<String, DownImageObject> entry = iter.next();
                keyInStr = entry.getKey();
                mDownImageObject = entry.getValue();
            }
            inDownTask.remove(keyInStr);
            // The new runnable passes through addcurrentTask again in run(), so it is admitted or
            // put back in the waiting map.
            MyApp.getCachedThreadPool().execute(new NewImageDownloadRunnable(mDownImageObject.downUrl, mDownImageObject.savePath));
        }
    }

    /**
     * 添加到正在下载任务列表
     *
     * @param mDownImageObject
     * @return
     */
    public static synchronized boolean addcurrentTask(DownImageObject mDownImageObject) {
        // Returns true only when the caller may download now; false covers null input, a URL
        // already running (the request is dropped) and a full running map, where the object is
        // parked in inDownTask for deleteTask to start later.
        boolean flag = false;
        if (mDownImageObject == null) {
            return flag;
        }
        // 如果正在下载的任务不超过最大数量
        if (currentTask.size() <= maxDownTask) {
            String keyStr = MD5Util.getStringMd5(mDownImageObject.downUrl);
            if (!currentTask.containsKey(keyStr)) {
                currentTask.put(keyStr, mDownImageObject);
                flag = true;
            }
        } else {
            // 如果正在下载的任务大于4那么把任务加到等待下载任务队列中
            addinDownTask(mDownImageObject);
        }
        return flag;
    }


    /**
     * 添加到等待下载任务队列
     *
     * @param mDownImageObject
     * @return
     */
    public static synchronized boolean addinDownTask(DownImageObject mDownImageObject) {
        boolean flag = false;
        if (mDownImageObject == null)
            return flag;
        String keyStr = MD5Util.getStringMd5(mDownImageObject.downUrl);
        // A URL already waiting is not added twice, so repeated requests collapse into one queued
        // entry.
        if (!inDownTask.containsKey(keyStr)) {
            inDownTask.put(keyStr, mDownImageObject);
            flag = true;
        }
        return flag;
    }


    /**
     * 使用URL网络图片地址作为传递参数
     *
     * @param downUrl
     * @param savePath
     */
    public NewImageDownloadRunnable(String downUrl, String savePath) {
        this.downUrl = downUrl;
        this.savePath = savePath;

    }

    /**
     * 下载图片
     */
    @Override
    public void run() {

        DownImageObject mDownImageObject = new DownImageObject();
        mDownImageObject.downUrl = downUrl;
        mDownImageObject.savePath = savePath;
        // False means this runnable does nothing: the request duplicates a running download or now
        // waits for a later runnable.
        boolean isAddInTask = addcurrentTask(mDownImageObject);
        if (!isAddInTask) {
            return;
        }

        // The temp file is named by the MD5 of the URL, so different URLs never share a file.
        String imageName = DefinitionAdv.getImageTempPath() + MD5Util.getStringMd5(downUrl);
        File file = new File(imageName);
        InputStream bis = null;
        boolean isDown = false;
        try {
            if (file.exists()) {
                file.delete();
            }

            URL url = new URL(downUrl);
            URLConnection con = url.openConnection();
            bis = con.getInputStream();
            byte[] bs = new byte[1024];
            int len;
            OutputStream os = new FileOutputStream(file);

            // 开始读取
            while (true) {
                len = bis.read(bs);
                if (len != -1) {

                    os.write(bs, 0, len);
                } else {

                    break;
                }

            }
            os.close();
            // Set only after the whole stream is copied and the file closed; any exception leaves
            // it false and skips the decode check.
            isDown = true;

        } catch (Exception e) {
            e.printStackTrace();
            MyApp.saveLog(MyApp.getTimeShort() + "  图片下载错误：  " + e.getMessage(), "Logzzy1.txt");
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The slot is released before the decode and rename, so a waiting download can start while
        // this thread finishes.
        deleteTask(downUrl);
        if (isDown) {

            Log.e("test", "@@@@检查图片下载是否成功  " + savePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is read to get the size, so no bitmap is allocated; an undecodable
            // file gives non-positive sizes and is not moved.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageName, options);
            int height = options.outHeight;
            int width = options.outWidth;
            if (height > 0 && width > 0) {
                MyApp.saveLog(MyApp.getTimeShort() + "  图片下载成功复制到目录 ：  " + savePath, "Logzzy1.txt");
                file.renameTo(new File(savePath));
            }
            DebugTool.getElapseTime("下载成功 downUrl=" + downUrl);

        }
        // Sent after every admitted run, failure included, so receivers must check whether
        // savePath now holds the file.
        Intent mIntent = new Intent(NewImageDownAction);
        mIntent.putExtra(NewImageDownActionUrl, downUrl);
        MyApp.getInstance().sendBroadcast(mIntent);

    }


}

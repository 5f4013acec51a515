/*
 * Downloads one image, identified by md5, to a given path on the cached thread pool, with at most
 * four downloads running at once. Requests are tracked in tables keyed by the MD5 of their URL.
 * run() claims a slot under the class lock; if there is no room, the request waits in inDownTask
 * and its listener is kept in waitListener. When a download ends, deleteTask frees its slot and
 * starts one waiting request, rebuilt with its stored listener or with its stored type. A
 * successful download calls the listener and broadcasts ImageDownAction; a failed one only frees
 * its slot.
 */
package com.alnora.gzhgspb.runnable;

import android.content.Intent;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.data.DataDownTool;
import com.alnora.gzhgspb.happytour.utils.MD5Util;
import com.alnora.gzhgspb.service.NetWorkTools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ImageDownloadRunnable implements Runnable {
	public static final String ImageDownAction = "ImageDownAction";
	public static final String ImageDownActionId = "ImageDownActionId";
	public static final String ImageDownActionSavePath = "ImageDownActionSavePath";

	public interface OnImageDownloadListener {
		public void onDownloadFinish(final int id,final String md5, final String savePath);
	}

	private final int tourId;
	private final String md5;
	private final String downUrl;
	private final String savePath;
	/**
	 * Defaults to 3. The downType constructor sets it before building downUrl so that the URL
	 * carries the chosen type.
	 */
	private int      type=3;
	private OnImageDownloadListener mOnImageDownloadListener = null;

	public ImageDownloadRunnable(final int id, final String md5,final String savePath) {
		this.tourId = id;
		this.md5 = md5;
		this.downUrl = NetWorkTools.getImageUrl() + "type=" + type + "&md5=" + md5;
		this.savePath = savePath;
	}
	
	public ImageDownloadRunnable(final int id, final String md5,final String savePath,final int downType) {
		this.tourId = id;
		this.md5 = md5;
		this.type=downType;
		this.downUrl = NetWorkTools.getImageUrl() + "type=" + type + "&md5=" + md5;
		this.savePath = savePath;
	}

	/**
	 * This constructor keeps the default type of 3 in its URL.
	 */
	public ImageDownloadRunnable(final int id, final String md5,final String savePath, final OnImageDownloadListener l) {
		mOnImageDownloadListener = l;

		this.tourId = id;
		this.md5 = md5;
		this.downUrl = NetWorkTools.getImageUrl() + "type=" + type + "&md5=" + md5;
		this.savePath = savePath;
	}
	
    /**
     * Drops every waiting request and its listener; downloads already running go on.
     */
    public static synchronized void clearInDownTask(){
    	inDownTask.clear();
    	waitListener.clear();
    }
    
    /*放入下载线程中*/
	public static void startTask(final int id, final String md5, final String savePath) {
		startTask( id,  md5, savePath, 3);
	}
      

	public static void startTask(final int id,final String md5, final String savePath,
			final OnImageDownloadListener l) {
		MyApp.getCachedThreadPool().execute(new ImageDownloadRunnable(id, md5, savePath, l));
	}


	public static void startTask(final int id,final String md5, final String savePath,final int downType) {
		MyApp.getCachedThreadPool().execute(new ImageDownloadRunnable(id,  md5, savePath,downType));
	}

	public static final int maxDownTask = 4; // 同时进行 最大任务数
	private static HashMap<String, DownImageObject> currentTask = new HashMap<String, DownImageObject>();
	private static HashMap<String, DownImageObject> inDownTask = new HashMap<String, DownImageObject>();
	private static HashMap<String, OnImageDownloadListener> waitListener = new HashMap<String, OnImageDownloadListener>();

	/*移除任务，并启动等待中的下一个任务*/
	public static synchronized void deleteTask(final String url) {
		// The key hashes downUrl, which is built the same way as DownImageObject.getUrl, so it
		// matches the key that addcurrentTask stored.
		String uuidurl = MD5Util.getStringMd5(url);
		if (currentTask.containsKey(uuidurl)) {
			currentTask.remove(uuidurl);
		}
		if (inDownTask.size() >= 1) {
			// Takes whichever entry the HashMap iterator yields first, so waiting requests don't
			// start in arrival order.
			if (inDownTask.size() > 0) {
				String keyString = "";
				DownImageObject defaultPlaceInfo = null;
				Set<Map.Entry<String, DownImageObject>> entrySet = inDownTask.entrySet();
				Iterator<Map.Entry<String, DownImageObject>> iterator = entrySet.iterator();
				if (iterator.hasNext()) {
					Map.Entry<String, DownImageObject> next = iterator.next();
					keyString = next.getKey();
					defaultPlaceInfo = next.getValue();
				}
				inDownTask.remove(keyString);
				OnImageDownloadListener waitL = waitListener.remove(keyString);
				 // A request with a stored listener is rebuilt through the listener constructor,
				 // which uses type 3. A request without one keeps its stored type.
				 MyApp.getCachedThreadPool().execute(waitL != null ? new ImageDownloadRunnable(
                		 defaultPlaceInfo.id, defaultPlaceInfo.md5, defaultPlaceInfo.savePath, waitL) : new ImageDownloadRunnable(
                		 defaultPlaceInfo.id, defaultPlaceInfo.md5, defaultPlaceInfo.savePath, defaultPlaceInfo.type));
			}
		}
	}

	/*放入正在下载任务中*/
	public static synchronized boolean addcurrentTask(DownImageObject url_mao) {
		boolean ack = false;
		if (null != url_mao) {
			// With four running, a new request goes to the waiting table and gets false. A request
			// whose key is already running also gets false and is not queued.
			if (currentTask.size() < maxDownTask) {
				String uuidurl = MD5Util.getStringMd5(url_mao.getUrl());
				if (!currentTask.containsKey(uuidurl)) {
					currentTask.put(uuidurl, url_mao);
					ack = true;
				}
			} else {
				addinDownTask(url_mao);
			}
		}
		return ack;
	}

	/*放入等待任务中*/
	public static synchronized boolean addinDownTask(DownImageObject url_mao) {
		boolean ack = false;
		if (null != url_mao){
			String uuidurl =  MD5Util.getStringMd5(url_mao.getUrl());
			if (!inDownTask.containsKey(uuidurl)){
				inDownTask.put(uuidurl, url_mao);
				ack = true;
			}
		}
		return ack;
	}

	public void run() {
		DownImageObject url_mao = new DownImageObject();
		url_mao.id = tourId;
		url_mao.md5 = md5;
		url_mao.type=this.type;
		url_mao.savePath = savePath;
		boolean started;
		// Claiming a slot and storing the listener happen under one lock, so deleteTask can't
		// promote the waiting entry in between and start it without its listener. The identity
		// test stores the listener only when this very object was just queued, not when an earlier
		// duplicate is already waiting.
		synchronized (ImageDownloadRunnable.class) {
			started = addcurrentTask(url_mao);
			String waitKey = MD5Util.getStringMd5(url_mao.getUrl());
			if (!started && mOnImageDownloadListener != null && inDownTask.get(waitKey) == url_mao) {
				waitListener.put(waitKey, mOnImageDownloadListener);
			}
		}
		if (started) {
			// The result of DataDownTool.startDown decides success; on failure there is no
			// callback and no broadcast.
			boolean issuess=DataDownTool.startDown(downUrl, savePath);
			if(issuess){
			if (mOnImageDownloadListener != null)
				mOnImageDownloadListener.onDownloadFinish(tourId,md5, savePath);
			Intent mIntent = new Intent(ImageDownAction);
			mIntent.putExtra(ImageDownActionId, tourId);
			mIntent.putExtra(ImageDownActionSavePath, savePath);
			MyApp.getInstance().sendBroadcast(mIntent);
			}
			// The slot is freed after every started download, whether it succeeded or failed.
			deleteTask(downUrl);
		}
	}
   
}

/*
 * Loads images on background thread pools and hands the decoded bitmap to a callback. Each
 * download call builds a NewDownloadTask from either an md5 plus size type or a direct url, then
 * checks whether the task's save file already exists. If it does, the task goes to the second
 * pool, and if not, to the first, so local reads do not queue behind network fetches. The task
 * reads the cached file or fetches it through DataDownTool, then reports through
 * OnImageDownloadedReturn on the pool thread. The singleton instance owns both lazily created
 * pools.
 */
package com.alnora.gzhgspb.total.imagedownloader;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.alnora.gzhgspb.data.DataDownTool;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.image.ImageDownLoader;
import com.alnora.gzhgspb.service.NetWorkTools;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageDownloader {
	private ExecutorService executorService;

    private ExecutorService executorService2;

	/**
	 * Pool for tasks whose file is not yet on disk, sized to processors minus one and clamped to
	 * at least one: 4 processors give 3 threads, 1 processor gives 0, raised to 1. Creation uses a
	 * double check around a lock on ExecutorService.class, the same lock getExecutorService2 uses.
	 */
	public ExecutorService getExecutorService() {
		if (this.executorService == null) {
			synchronized (ExecutorService.class) {
				if (this.executorService == null) {
					int cpuCount = Runtime.getRuntime().availableProcessors() - 1;
					if (cpuCount < 1) {
						cpuCount = 1;
					}
					this.executorService = Executors.newFixedThreadPool(cpuCount);
				}
			}
		}
		return this.executorService;
	}

    /**
     * Pool for tasks whose file already exists at submit time, with one thread per processor, so 4
     * processors give 4 threads.
     */
    public ExecutorService getExecutorService2() {
        if (this.executorService2 == null) {
            synchronized (ExecutorService.class) {
                if (this.executorService2 == null) {
                    int cpuCount = Runtime.getRuntime().availableProcessors() ;
                    this.executorService2 = Executors.newFixedThreadPool(cpuCount);
                }
            }
        }
        return this.executorService2;
    }
	
	public void clearDown() {
		
	}

	private static ImageDownloader instance = null;

	/**
	 * The lock makes concurrent first calls share one instance instead of each creating its own
	 * pools.
	 */
	public static ImageDownloader getInstance() {
		// 单例模式
		synchronized (ImageDownLoader.class) {
			if (instance == null) {
				instance = new ImageDownloader();
			}
		}
		return instance;
	}

	/**
	 * The pool is chosen only by whether the file exists when the task is submitted. With
	 * isUseCache false, an existing file is still fetched again, but on the second pool.
	 */
	public void download(String md5, ImageView imageView, int type,
			OnImageDownloadedReturn onImageDownloadedReturn,
			boolean isUseCache, boolean onlyReadLocalCache) {
		String imagePath = DefinitionAdv.getImageSavePath(md5, type);

		Log.d("tester", "new xx download  md5=" + md5 + " type " + type
				+ " imagePath=" + imagePath);
		NewDownloadTask task = new NewDownloadTask(type, md5,
				onlyReadLocalCache, isUseCache, onImageDownloadedReturn,
				imageView);
		if (new File(imagePath).exists()) {
			getExecutorService2().execute(task);
		} else {
			getExecutorService().execute(task);
		}

	}

	/**
	 * Defaults onlyReadLocalCache to false, so a missing file is fetched from the network.
	 */
	public void download(String md5, ImageView imageView, int type,
			OnImageDownloadedReturn onImageDownloadedReturn, boolean isUseCache) {
		download(md5, imageView, type, onImageDownloadedReturn, isUseCache,
				false);
	}

	/**
	 * Defaults isUseCache to true, so an existing file is read instead of fetched again.
	 */
	public void download(String md5, ImageView imageView, int type,
			OnImageDownloadedReturn onImageDownloadedReturn) {
		download(md5, imageView, type, onImageDownloadedReturn, true);
	}

	public void downloadUseUrl(String url, ImageView imageView, int type,
			OnImageDownloadedReturn onImageDownloadedReturn, boolean isUseCache) {
		downloadUseUrl(url, imageView, type, onImageDownloadedReturn,
				isUseCache, false);
	}

	/**
	 * The type argument is not passed to the task here; the save path is derived from the url
	 * alone.
	 */
	public void downloadUseUrl(String url, ImageView imageView, int type,
			OnImageDownloadedReturn onImageDownloadedReturn,
			boolean isUseCache, boolean onlyUseLocal) {
		String imagePath = DefinitionAdv.getUrlImageSavePath(url);
		NewDownloadTask task = new NewDownloadTask(url, onlyUseLocal,
				isUseCache, onImageDownloadedReturn, imageView);
		if (new File(imagePath).exists()) {
			getExecutorService2().execute(task);
		} else {
			getExecutorService().execute(task);
		}

		Log.d("GMap", " downloadUseUrl  url=" + url + " image " + imagePath);
	}

	public void downloadUseUrl(String url, ImageView imageView, int type,
			OnImageDownloadedReturn onImageDownloadedReturn) {
		downloadUseUrl(url, imageView, type, onImageDownloadedReturn, true);
	}

	/**
	 * One load request: it holds where the file lives, where to fetch it, the two cache flags and
	 * the listener with its view.
	 */
	class NewDownloadTask implements Runnable {
		private String md5;
		private int type;
		private String imagePath = "";
		private String url;
		private Bitmap bitmap;
		private OnImageDownloadedReturn onImageDownloadedReturn;
		private ImageView imageView;

		private boolean isOnlyUseLocalCache = false;
		// 是否可以使用缓存的图片
		private boolean canUseCache = true;

		/**
		 * Request url is the image endpoint plus the query, e.g. type 2 and code "abc" give
		 * getImageUrl() + "type=2&md5=abc".
		 */
		public NewDownloadTask(int t, String code,
				boolean mIsOnlyUseLocalCache, boolean mCanUseCache,
				OnImageDownloadedReturn listenner, ImageView view) {
			type = t;
			md5 = code;
			imagePath = DefinitionAdv.getImageSavePath(code, type);
			url = NetWorkTools.getImageUrl() + "type=" + type + "&md5=" + code;
			isOnlyUseLocalCache = mIsOnlyUseLocalCache;
			canUseCache = mCanUseCache;
			onImageDownloadedReturn = listenner;
			imageView = view;
		}

		/**
		 * The url form has no type or md5, so they are set to -1 and "".
		 */
		public NewDownloadTask(String mUrl, boolean mIsOnlyUseLocalCache,
				boolean mCanUseCache, OnImageDownloadedReturn listenner,
				ImageView view) {
			type = -1;
			md5 = "";
			imagePath = DefinitionAdv.getUrlImageSavePath(mUrl);
			this.url = mUrl;
			isOnlyUseLocalCache = mIsOnlyUseLocalCache;
			canUseCache = mCanUseCache;
			onImageDownloadedReturn = listenner;
			imageView = view;
		}

		@Override
		public void run() {
			// The file is re-checked at run time because it may have appeared or vanished since
			// submission. With isOnlyUseLocalCache true and no usable file, nothing is fetched,
			// and bitmap stays null.
			if (canUseCache && new File(imagePath).exists()) {
				bitmap = ImageDownLoader.getInstance().showCacheBitmap(
						imagePath);
			} else if (!isOnlyUseLocalCache) {
				// The bitmap is decoded only when startDown reports success; otherwise it stays
				// null.
				if (DataDownTool.startDown(url, imagePath)) {
					bitmap = ImageDownLoader.getInstance().showCacheBitmap(
							imagePath);
				}
			}
			// A null bitmap after a network attempt produces no callback at all; onFailed is
			// called only for tasks limited to the local cache.
			if (bitmap != null) { // 显示下载后的图片
				// The listener receives the local file path as the Object argument, and
				// isLoadDefault is always false here.
				Object fileName = imagePath;
				if (onImageDownloadedReturn != null) {
					onImageDownloadedReturn
							.onSuccess(bitmap, fileName, imageView, false);
				}
			} else {
				if (isOnlyUseLocalCache) {
					if (onImageDownloadedReturn != null)
						onImageDownloadedReturn.onFailed();
				}
			}
		}
	}

}

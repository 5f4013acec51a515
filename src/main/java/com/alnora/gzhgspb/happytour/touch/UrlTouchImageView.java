/*
 * A layout that shows one zoomable image, with a centered spinner and percent label while the
 * image loads in the background. setUrl starts an ImageLoadTask, which first tries the cached
 * bitmap at the large local path. Otherwise it downloads the URL to a temp file, keeps it only if
 * it decodes as an image, renames it to the large path and reads it back through the cache. When
 * done, the view shows the bitmap or a fallback drawable, attaches a PhotoViewAttacher whose
 * double-tap opens ShowDisplay, and hides the progress views. A static list tracks unfinished
 * tasks so cancelTask can stop them all.
 */
package com.alnora.gzhgspb.happytour.touch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.ShowDisplay;
import com.alnora.gzhgspb.happytour.GalleryWidget.ResourcesObject;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.MD5Util;
import com.alnora.gzhgspb.image.ImageDownLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UrlTouchImageView extends RelativeLayout {

	private String TAG = "UrlTouchImageView";

	ImageLoadTask loader;
	Animation animation;
	String downloadurl;
	String localpath;
	protected TouchImageView mImageView;
	protected ProgressBar mProgressBar;
	protected TextView textView;
	private ResourcesObject mResourceObject;
	private PhotoViewAttacher mAttacher;
	ArrayList<HashMap<String, String>> PicActivity = null;
	protected Context mContext;
	/**
	 * Shared by every instance: tasks are added in setUrl and remove themselves in onPostExecute
	 * or onCancelled, both of which AsyncTask runs on the main thread.
	 */
	static List<ImageLoadTask> adddownurlstatiu = new ArrayList<ImageLoadTask>();

	public UrlTouchImageView(Context ctx) {
		super(ctx);
		mContext = ctx;
		init();
	}

	public UrlTouchImageView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		mContext = ctx;
		init();
	}
	
	/**
	 * Cancels with interruption; each task takes itself out of the list later, in onCancelled, not
	 * here.
	 */
	public static void cancelTask() {
		for (int i = 0; i < adddownurlstatiu.size(); i++) {
			adddownurlstatiu.get(i).cancel(true);
		}
	}
	
	public TouchImageView getImageView() {
		return mImageView;
	}

	/**
	 * Children are added as image, progress bar, then label, so the label draws on top; all are
	 * centered and the two progress views start hidden until onPreExecute.
	 */
	protected void init() {
		animation = AnimationUtils.loadAnimation(mContext, R.anim.alpha);
		mImageView = new TouchImageView(mContext);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mImageView.setLayoutParams(params);
		this.addView(mImageView);

		mProgressBar = new ProgressBar(mContext);
		LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT);
		mProgressBar.setLayoutParams(params1);
		mProgressBar.setMax(100);
		mProgressBar.setVisibility(View.GONE);
		this.addView(mProgressBar);

		textView = new TextView(mContext);
		LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);
		textView.setLayoutParams(params2);
		textView.setVisibility(View.GONE);
		this.addView(textView);
	}

	/**
	 * Any earlier task of this view is cancelled first; the three paths go in as params 0, 1 and
	 * 2, the order doInBackground reads them.
	 */
	public void setUrl(ResourcesObject resourceObject) {
		mResourceObject = resourceObject;
		if (loader != null) {
			loader.cancelTask();
			loader = null;
		}
		loader = new ImageLoadTask();
		adddownurlstatiu.add(loader);
		loader.execute(resourceObject.smallLocalPath,
				resourceObject.largeLocalPath, resourceObject.downUrl);
	}

	public class ImageLoadTask extends AsyncTask<String, Integer, Bitmap> {
		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... strings) {

			String smallPath = strings[0];
			String largepath = strings[1];
			String downUrl = strings[2];
			Log.e("test", "下载地址：" + largepath + "----网络地址：" + downUrl);

			ImageDownLoader mImageDownLoader = ImageDownLoader.getInstance();
			// Written on the background thread and read later by the double-tap handler, so a
			// double-tap opens whatever path the latest task stored.
			localpath = largepath;
			// A hit here skips the network entirely.
			Bitmap bm = mImageDownLoader.showCacheBitmap(largepath);
			if (bm == null) {
				// The temp name is the MD5 of the URL, so the same URL always maps to the same
				// temp file, which is deleted before each new download.
				String tmpPath = DefinitionAdv.getImageTempPath()
						+ MD5Util.getStringMd5(downUrl);
				File file = new File(tmpPath);
				boolean isDown = false;
				InputStream is = null;
				try {
					if (file.exists()) {
						file.delete();
					}
					URL aURL = new URL(downUrl);
					HttpURLConnection conn = (HttpURLConnection) aURL
							.openConnection();
					// Connect and read each time out after 5000 ms; a timeout lands in the catch,
					// leaves isDown false, and bm stays null.
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					conn.connect();
					is = conn.getInputStream();
					byte[] bs = new byte[1024];
					int len = -1;
					OutputStream os = new FileOutputStream(file);
					while ((len = is.read(bs)) != -1) {
						os.write(bs, 0, len);
					}
					os.close();
					isDown = true;
				} catch (Exception e) {
					System.gc();
					e.printStackTrace();
				} finally {
					try {
						if (is != null) {
							is.close();
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
				if (isDown) {
					// Only keep the download if it decodes as an image
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Only the header is parsed, filling outWidth and outHeight without allocating
					// pixels; a body that is not an image leaves them non-positive.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(tmpPath, options);
					if (options.outWidth > 0 && options.outHeight > 0) {
						// Once at largepath, later loads of this resource hit the cache lookup
						// above instead of downloading.
						file.renameTo(new File(largepath));
						bm = mImageDownLoader.showCacheBitmap(largepath);
					}
				}
			}
			return bm;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Removed first, so the static list only ever holds unfinished tasks.
			adddownurlstatiu.remove(this);
			if (bitmap == null) {
				// The placeholder is centered without upscaling; the double-tap listener is still
				// attached but opens nothing unless the local file exists.
				mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				mImageView
						.setImageDrawable(getResources().getDrawable(
								R.drawable.nonetpics));
				// Resets a static field shared by every TouchImageView before the attacher is
				// created.
				TouchImageView.mode = 0;
				mAttacher = new PhotoViewAttacher(mImageView);
				mAttacher.setonDoubleTablis(new doubletap());
				mAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			} else {
				if (mImageView != null) {
					mImageView.startAnimation(animation);
					mImageView.setImageBitmap(bitmap);

					TouchImageView.mode = 0;
					mAttacher = new PhotoViewAttacher(mImageView);
					mAttacher.setonDoubleTablis(new doubletap());
					// A loaded bitmap is fitted to the view, unlike the placeholder's
					// CENTER_INSIDE.
					mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);

				}
			}

			if (mImageView != null) {
				mImageView.setVisibility(View.VISIBLE);
			}
			if (mProgressBar != null)
				mProgressBar.setVisibility(View.GONE);
			if (textView != null) {
				textView.setVisibility(View.GONE);
			}
		}

		// 设置进度条
		@Override
		protected void onProgressUpdate(Integer... values) {
			Integer val = values[0];
			// Clamps to 100 so the bar and label never pass 100%.
			if (val > 100) {
				val = 100;
			}

			mProgressBar.setProgress(val);
			textView.setText(val + "%");
		}

		@Override
		protected void onCancelled() {
			adddownurlstatiu.remove(this);
			super.onCancelled();
		}

		public void cancelTask() {
			cancel(true);
		}

		private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				float xPercentage = x * 100f;
				float yPercentage = y * 100f;

			}
		}

		private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {

			@Override
			public void onMatrixChanged(RectF rect) {

			}
		}

		/**
		 * Ignores the flag. FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from
		 * the application context, which has no task of its own.
		 */
		private class doubletap implements PhotoViewAttacher.onDoubleTablis {

			@Override
			public void ondouble(boolean flag) {
				if (new File(localpath).exists()) {
					Intent intent = new Intent(mContext,
							ShowDisplay.class);
					intent.putExtra("path", localpath);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.getApplicationContext().startActivity(
							intent);
				}
			}

		}
	}
}

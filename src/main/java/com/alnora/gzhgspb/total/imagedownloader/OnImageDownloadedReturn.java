/*
 * Callback for ImageDownloader tasks, called from pool threads with the bitmap, its path and view,
 * or on failure.
 */
package com.alnora.gzhgspb.total.imagedownloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageDownloadedReturn {

	public void onSuccess(Bitmap bitmap, Object imagePath,
                          ImageView imageView, boolean isLoadDefault);

	public void onFailed();
}

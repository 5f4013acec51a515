/*
 * Background job that first unpacks bundled resources, then also unpacks thumb.zip when the app
 * type is 2. It then passes two asset images to ImageTools.tourLineImageProcess, writing to the
 * "/number" and "/route" POI image paths. Each bitmap is recycled right after processing.
 */
package com.alnora.gzhgspb.service;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.ImageUtil;
import com.alnora.gzhgspb.image.ImageTools;

public class ResourceUnzipRunnable implements Runnable {
	
	@Override
	public void run() {
		Log.e("GMap", "ResourceUnzipRunnable start.. ");
		MyApp.resourceUnzip();
		if (GlobalParam.getCurrentAppType() == 2){
			MyApp.unzipToMainFolder("thumb.zip");
		}
		Bitmap bitmap = ImageUtil.getImageForAssets("img/sign_jd"); 
		ImageTools.tourLineImageProcess(bitmap, DefinitionAdv.getPoiImagePath("/number"), 50);
		bitmap.recycle();

		// Only this second asset is null-checked; it is processed with extra color and size
		// arguments.
		Bitmap bitmap2 = ImageUtil.getImageForAssets("beacon/sign_jd.png");
		if (bitmap2 != null) {
			ImageTools.tourLineImageProcess(
					bitmap2,
					DefinitionAdv.getPoiImagePath("/route"), 50, Color.RED ,30, 52);
			bitmap2.recycle();
		}
		
	}
}

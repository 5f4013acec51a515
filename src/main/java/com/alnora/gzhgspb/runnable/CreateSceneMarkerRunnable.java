/*
 * Builds round scene marker PNGs from a spot image by scaling it to 146x146, cropping it to a
 * circle and composing it onto asset templates through ImageUtil.createModeImage. Jobs follow the
 * same running and waiting scheme as the label task, but through synchronized static methods on
 * the class lock, with room for five running ids. run registers the id, draws only when the source
 * image exists, broadcasts the tour id and then calls deleteTask, which hands the lowest-id
 * waiting job to the cached thread pool.
 */
package com.alnora.gzhgspb.runnable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.SparseArray;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.happytour.utils.ImageUtil;

import java.io.File;

/**
 * 景区标注图片生成任务
 */
public class CreateSceneMarkerRunnable implements Runnable {

	public static final String Scene_Marker_Image = "img/scene";
	public static final String Scene_Marker_Image_Select = "img/scene_select";

	private static SparseArray<CreateMarkerObject> currentTask = new SparseArray<CreateMarkerObject>();
	private static SparseArray<CreateMarkerObject> inDownTask = new SparseArray<CreateMarkerObject>();
	/**
	 * addcurrentTask admits a job while at most four are running, so up to five ids run at once;
	 * further jobs wait in inDownTask.
	 */
	public static final int maxDownTask = 4;

	public static synchronized void clearInDownTask() {
		inDownTask.clear();
	}

	public static void startTask(int tourId, String imagePath, String savePath, int spotNum, int markerType) {
		MyApp.getCreateMarkerThreadPool().execute(new CreateSceneMarkerRunnable(tourId, imagePath,  savePath,  spotNum,  markerType));
	}

	public synchronized static void deleteTask(int id) {
		currentTask.remove(id);
		if (inDownTask.size() >= 1) {
			if (inDownTask.size() > 0) {
				CreateMarkerObject obj = inDownTask.valueAt(0);
				inDownTask.removeAt(0);
				if (obj != null) {
					// Waiting jobs resume on the cached thread pool, not on the marker pool that
					// startTask uses.
					MyApp.getCachedThreadPool().execute(new CreateSceneMarkerRunnable(obj.id, obj.imagePath, obj.savePath, obj.spotNum, obj.markerType));
				}
			}
		}
	}

	public static synchronized boolean addcurrentTask(CreateMarkerObject obj) {
		boolean result = false;
		if (obj != null) {
			// Returns false for a running duplicate (dropped) and for a full set (queued), and run
			// then does nothing.
			if (currentTask.size() <= maxDownTask) {
				if (currentTask.get(obj.id) == null) {
					currentTask.put(obj.id, obj);
					result = true;
				}
			} else {
				addinDownTask(obj);
			}
		}
		return result;
	}

	public static synchronized boolean addinDownTask(CreateMarkerObject obj) {
		boolean result = false;
		if (obj != null) {
			if (inDownTask.get(obj.id) == null) {
				inDownTask.put(obj.id, obj);
				result = true;
			}
		}
		return result;
	}

	private final int tourId;
	private final String imagePath;
	private final String savePath;
	private final int spotNum;
	private final int markerType;
	public CreateSceneMarkerRunnable(int tourId, String imagePath, String savePath, int spotNum, int markerType) {
		this.tourId = tourId;
		this.imagePath = imagePath;
		this.savePath = savePath;
		this.spotNum = spotNum;
		this.markerType = markerType;
	}

	/**
	 * Starts executing the active part of the class' code. This method is
	 * called when a thread is started that has been created with a class which
	 * implements {@code Runnable}.
	 */
	@Override
	public void run() {
		CreateMarkerObject obj = new CreateMarkerObject();
		obj.id = tourId;
		obj.imagePath = imagePath;
		obj.spotNum = spotNum;
		obj.savePath = savePath;
		obj.markerType = markerType;
		if (addcurrentTask(obj)) {
			Log.e("newTest4","开始生成景区标注图片:" + imagePath + " "+ savePath +"  markerType "+markerType);

					// The broadcast follows createSceneMarkerImage even when decoding failed there
					// and no file was written.
					if (new File(imagePath).exists()) {
						createSceneMarkerImage(imagePath, savePath, spotNum );
						Intent mIntent = new Intent("Tour_Create_Spot_Market_Icon");
						mIntent.putExtra("Tour_Create_Spot_Market_Icon_ID", tourId);
						MyApp.getInstance().sendBroadcast(mIntent);
					} else {
						Log.e("newTest4","imagePath 不存在 "+imagePath);
					}

			// Frees the slot and releases one waiting job; jobs rejected by addcurrentTask never
			// reach this call.
			deleteTask(tourId);
		}
	}




	/**
	 * Loads the spot image; a decode exception or a null result ends the method with no output.
	 */
	private void createSceneMarkerImage(String imagePath, String savePath ,int spotNum) {
		if (new File(imagePath).exists()) {
			Bitmap fileImage = null;
			try {
				fileImage = BitmapFactory.decodeFile(imagePath);
			}catch (Exception e){
				e.printStackTrace();
				System.gc();
				return;
			}
			if(fileImage == null){
				return;
			}
			Log.e("newTest2","createModeImage ："+fileImage.getWidth()+","+fileImage.getHeight());


			// Images already 146x146 are used as they are; any other size is scaled, and the
			// original is recycled only when zoomImg returned a new bitmap.
			if (fileImage.getWidth() == 146 && fileImage.getHeight() == 146) {
				Log.e("newTest3","createModeImage 跳过缩放 ");
			} else {

				Log.e("newTest2","createModeImage 大图进行缩放："+fileImage.getWidth()+","+fileImage.getHeight());
				Bitmap zoomBitmap = ImageUtil.zoomImg(fileImage, 146, 146);
				if (null != fileImage && zoomBitmap != fileImage && !fileImage.isRecycled()) {
					fileImage.recycle();
				}
				fileImage = zoomBitmap;
			}
			Bitmap lock = ImageUtil.toRoundBitmap(fileImage);
			// markerType 0 writes the normal marker at savePath plus a selected set; any other
			// type writes only the selected style at savePath.
			if (markerType == 0) {

				if(new File(savePath).exists() == false ) {
					Bitmap bitmapMode = ImageUtil.getImageForAssets(Scene_Marker_Image);
					if (bitmapMode != null) {
						ImageUtil.createModeImage(bitmapMode, lock, savePath, spotNum, false,"img/60.png");
					}
				}
				String selectPath = savePath+"_s";
				// The whole selected set depends on savePath_s: if that file exists, the four
				// numbered variants are neither checked nor regenerated.
				if(new File(selectPath).exists() == false ) {
					Bitmap bitmapMode = ImageUtil.getImageForAssets(Scene_Marker_Image_Select);
					if (bitmapMode != null) {
						ImageUtil.createModeImage(bitmapMode, lock, selectPath, spotNum, true,"img/60.png");
						// Writes four variants: for savePath p they are p_s_0 to p_s_3, using
						// overlays img/600.png to img/603.png, each built from a freshly loaded
						// template.
						for (int i = 0; i < 4; i++) {
							bitmapMode = ImageUtil.getImageForAssets(Scene_Marker_Image_Select);
							String strSelectPathTmp = selectPath+ "_" + i;
							String strImgPlay = "img/60"+i+".png";
							MyApp.saveLog("scene createMarkerImage strSelectPathTmp= "+strSelectPathTmp, "createMarkerImage.log");
							MyApp.saveLog("scene createMarkerImage strImgPlay= "+strImgPlay, "createMarkerImage.log");
							ImageUtil.createModeImage(bitmapMode, lock, strSelectPathTmp , spotNum, true,strImgPlay);
						}
					}
				}
			}else{
				if(new File(savePath).exists() == false ) {
					Bitmap bitmapMode = ImageUtil.getImageForAssets(Scene_Marker_Image_Select);
					if (bitmapMode != null) {
						ImageUtil.createModeImage(bitmapMode, lock, savePath, spotNum, true,"img/60.png");
					}
				}
			}

			// Both the round crop and the scaled source are freed once all files are written.
			if (null != lock && !lock.isRecycled()) {
				lock.recycle();
			}
			if (null != fileImage && !fileImage.isRecycled()) {
				fileImage.recycle();
			}

		}
	}


}

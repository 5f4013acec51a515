/*
 * Builds round good-spot marker images from a source picture and announces each finished one with
 * a broadcast. Each runnable first registers its tour id in the shared currentTask map. If
 * admitted, it draws the images, frees the slot with deleteTask and sends the
 * Tour_Create_Spot_Market_Icon intent; a runnable over the limit is parked in inDownTask.
 * deleteTask starts one parked task each time a slot is freed, so queued work moves only when a
 * running task finishes. All access to the two static maps goes through synchronized static
 * methods.
 */
package com.alnora.gzhgspb.runnable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.happytour.utils.ImageUtil;

import java.io.File;

/**
 * 创建好评景点标记图片
 */
public class CreateGoodSpotMarkerRunnable implements Runnable {
    /**
     * 同时支持不超过3任务
     */
    public static final int maxDownTask = 2;

    private final int tourId;
    private final String imagePath;
    private final String savePath;
    
    /**
     * 0 builds the normal, selected and four play-state images. Any other value builds only one
     * selected-style image at savePath.
     */
    int markerType=0;
    
    int complex_num = 0;
     
    /**
     * 当前任务集合
     */
    private static SparseArray<CreateMarkerObject> currentTask = new SparseArray<CreateMarkerObject>();

    /**
     * 等待任务队列
     */
    private static SparseArray<CreateMarkerObject> inDownTask = new SparseArray<CreateMarkerObject>();

    /**
     * Drops waiting tasks only; running ones still finish and call deleteTask.
     */
    public static synchronized void clearInDownTask() {
        inDownTask.clear();
    }

    /**
     * Runs on the marker thread pool; the runnable itself decides whether it starts now or waits.
     */
    public static void startTask( int id, String imagePath, String saveUrl , int markType, int complex_num) {
        MyApp.getCreateMarkerThreadPool().execute(
                new CreateGoodSpotMarkerRunnable( id, imagePath, saveUrl,markType,complex_num));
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
            // SparseArray keeps its keys sorted, so index 0 is the waiting task with the lowest
            // id, not the one queued first. It is restarted on the cached thread pool.
            CreateMarkerObject runnableObject = inDownTask.valueAt(0);
            inDownTask.removeAt(0);
            MyApp.getCachedThreadPool().execute(
                    new CreateGoodSpotMarkerRunnable( runnableObject.id, runnableObject.imagePath,
                            runnableObject.savePath,runnableObject.markerType,runnableObject.complex_num ));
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
        // Admits while the size is at most maxDownTask, so with the value 2 up to three tasks run
        // at once. An id already running is refused and not queued. Above the limit the object is
        // queued, and false is still returned.
        if( currentTask.size() <= maxDownTask  ) {
            if( currentTask.get(runnableObject.id) == null) {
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
        // Keyed by id, so a second request for an id that is already waiting is ignored.
        if (null == inDownTask.get(runnableObject.id)) {
            inDownTask.put(runnableObject.id, runnableObject);
            flag = true;
        }

        return flag;
    }

    public CreateGoodSpotMarkerRunnable( int id , String imagePath, String saveUrl , int markType, int complex_num ) {
        this.tourId = id;
        this.imagePath = imagePath;
        this.savePath = saveUrl;
        markerType=markType;
        this.complex_num = complex_num;
    }

    @Override
    public void run() {
        CreateMarkerObject createObject = new CreateMarkerObject();
        createObject.id = tourId;
        createObject.imagePath = imagePath;
        createObject.savePath = savePath;
        createObject.markerType = markerType;
        createObject.complex_num = complex_num;

        // When false, the runnable ends here; a queued copy is restarted later by deleteTask.
        boolean isAdd = addcurrentTask( createObject );
        if( isAdd && new File(imagePath).exists()) {
            createMarkerImage( imagePath,savePath  );
            deleteTask(tourId);

            Intent mIntent = new Intent("Tour_Create_Spot_Market_Icon");
            mIntent.putExtra("Tour_Create_Spot_Market_Icon_ID", tourId);
            MyApp.getInstance().sendBroadcast(mIntent);
        } else if( isAdd ) {
            deleteTask(tourId);
        }

    }

    /**
     * 制作好评景点标记图片
     *
     * @param  sourcePath  现行图路径
     */
    private void createMarkerImage(String sourcePath, String savePath ) {
        MyApp.saveLog( "createMarkerImage called  sourcePath= " + sourcePath , "createMarkerImage.log") ;
        if (!new File(sourcePath).exists()) {
            // 文件不存在
            return;

        }

            Bitmap bmp2 = null;
            try {
                bmp2 = BitmapFactory.decodeFile( sourcePath );
                if (bmp2 == null ) {
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
                System.gc();
                return;
            }


            // Normalises the picture to 100x100 before rounding. The original is recycled only
            // when zoomImg returned a different bitmap.
            if( bmp2.getWidth() != 100 || bmp2.getHeight() != 100 ) {
                Bitmap bmp = ImageUtil.zoomImg(  bmp2,100, 100);
                if (bmp2 != null && bmp != bmp2 && !bmp2.isRecycled()) {
                    bmp2.recycle();
                }
                bmp2 = bmp;
            }

            Bitmap npoiBitmap = ImageUtil.toRoundBitmap( bmp2 );
            MyApp.saveLog( "1 createMarkerImage called  markerType= " + markerType  , "createMarkerImage.log") ;
            if( markerType == 0) {

                // Each output is drawn only when its file is absent, so existing images are not
                // rebuilt.
                if( !new File(savePath).exists() ) {
                    Bitmap spotGoodNormal = ImageUtil.getImageForAssets(  "img/spot_good" );

                    if( spotGoodNormal != null ) {
                        ImageUtil.createGoodSpotImage( spotGoodNormal, npoiBitmap, savePath,complex_num , false, "" );
                    }
                }

                String selectPath = savePath + "_s";

                if( !new File(selectPath).exists() ) {
                    Bitmap spotGoodSelect = ImageUtil.getImageForAssets(  "img/spot_good_select" );
                    MyApp.saveLog( "createMarkerImage savePath= " + savePath  , "createMarkerImage.log") ;


                    if( spotGoodSelect != null ) {
                        ImageUtil.createGoodSpotImage( spotGoodSelect, npoiBitmap,selectPath,complex_num, true, "img/40.png");


                        // The four play-state variants are written only together with a new _s
                        // file. For example, i = 2 writes savePath_s_2 with the overlay
                        // img/602.png. A fresh base bitmap is loaded for each variant.
                        for( int i = 0; i < 4; i++ ) {
                            spotGoodSelect = ImageUtil.getImageForAssets(  "img/spot_good_select" );
                            String strSelectPathTmp = selectPath + "_" + i;
                            String strImgPlay = "img/60"+i+".png";
                            MyApp.saveLog( "createMarkerImage strSelectPathTmp= " + strSelectPathTmp  , "createMarkerImage.log") ;
                            MyApp.saveLog( "createMarkerImage strImgPlay= " + strImgPlay  , "createMarkerImage.log") ;
                            ImageUtil.createGoodSpotImage( spotGoodSelect, npoiBitmap, strSelectPathTmp, complex_num, true, strImgPlay );
                        }


                    }



                }



            }else {

                if( !new File(savePath).exists() ) {
                    Bitmap bitmapMode = ImageUtil.getImageForAssets("img/spot_good_select");
                    MyApp.saveLog( "1 createMarkerImage savePath= " + savePath  , "createMarkerImage.log") ;

                    if( bitmapMode != null ) {


                        ImageUtil.createGoodSpotImage( bitmapMode, npoiBitmap, savePath,complex_num , true, "img/40.png"  );


                    }

                }

            }

            // Both working bitmaps are recycled after all outputs are written.
            if( npoiBitmap != null && !npoiBitmap.isRecycled() ) {
                npoiBitmap.recycle();
            }

            if( bmp2 != null && !bmp2.isRecycled()) {
                bmp2.recycle();
            }

    }
 

}

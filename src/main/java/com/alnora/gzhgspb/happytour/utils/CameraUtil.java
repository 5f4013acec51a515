/*
 * Launches the system camera to capture a photo into a timestamped file and later hands that file
 * to NewImageUtil for processing at a given size. The path of the last requested capture is kept
 * in a static field set by startCameraNative and read by getCurrentImgPath and processImg, so
 * processing must come after a capture has been started. The permission flow records in shared
 * preferences whether the camera permission was already requested and reports the outcome to the
 * caller's Handler with message codes 8 and 9. Storage falls back from DCIM/Camera to the public
 * Pictures folder, and to the app's temp folder when there is no external storage directory.
 */
package com.alnora.gzhgspb.happytour.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.image.NewImageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public class CameraUtil {
    /**
     * Same value as the literal request code 1 that StartCameraWithPermissionCheck passes when
     * asking for the camera permission.
     */
    public static final int TAKE_PHOTO_REQUEST_CODE = 1;
    public static final int CAMERA_REQUEST = 1001;
    public static final int CAMERA_requestPermissions_code = 0x0100;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    public static final int CAMERA_REQUEST_NATIVE = 10022;
    public static final int CAMERA_REQUEST_LOCAL = 10023;

    /**
     * Empty until startCameraNative succeeds; each later capture overwrites it, so only the most
     * recent capture can be processed.
     */
    private static String strImgPath = "";

    /**
     * context must be an Activity, because both the permission request and the camera launch cast
     * it to one.
     */
    public static boolean StartCameraWithPermissionCheck(Context context, Handler handler) {
        boolean bReturnValue = false;
        int iStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        MyApp.saveLog("StartCameraWithPermissionCheck iStatus=" + iStatus, "camera.log");

        if(iStatus != PackageManager.PERMISSION_GRANTED) {
            String strKey = "camerapermissionset";
            // -1 means the permission was never requested; after the first request 0 is stored, so
            // every later call without the permission goes to message 9 instead of asking again.
            int iValue = OtherAppUtil.getSharedPrefInt(strKey, -1);
            MyApp.saveLog("StartCameraWithPermissionCheck iValue=" + iValue, "camera.log");

            if(iValue == -1) {
                MyApp.saveLog("StartCameraWithPermissionCheck -1", "camera.log");
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA},1);

                // Stored right after requesting and before the user answers, so the record says
                // that a request was made, not what the user chose.
                OtherAppUtil.setSharedPrefInt(strKey, 0);

                // 等待权限申请结果
                handler.sendEmptyMessage(8);
            }
            else {
                // 权限已申请过但未授予
                MyApp.saveLog("StartCameraWithPermissionCheck 0", "camera.log");
                handler.sendEmptyMessage(9);
            }
        }
        else  {
            // This is the only path that returns true; the permission branches return false and
            // leave the follow-up to the handler.
            startCameraNative(context);
            bReturnValue = true;
        }
        return bReturnValue;
    }


    /**
     * Returns true only when the permission is already granted; otherwise it starts a request and
     * returns false, so the caller must wait for the permission result callback. When a rationale
     * should be shown, the request goes through the activity even if a fragment was given.
     */
    public static boolean checkPermission1(Fragment fragment, Activity activity,
                                           String permission, String hintText, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission)
                != PackageManager.PERMISSION_GRANTED) {

            // 如果用户之前拒绝过此次申请
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    permission)) {
                // 再次尝试申请权限
                ActivityCompat.requestPermissions(activity,
                        new String[] { permission }, requestCode);
            } else {
                // 直接申请权限
                if(fragment == null)
                    ActivityCompat.requestPermissions(activity,
                            new String[] { permission }, requestCode);
                else
                    fragment.requestPermissions(new String[] { permission }, requestCode);
            }

            return false;
        } else {
            return true;
        }
    }
    public static boolean startCameraNative(Context mContext) {
        boolean bReturn = true;
        // Raw action string of the image-capture intent.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File file = getOutputMediaFile(MEDIA_TYPE_IMAGE);
        if(file == null) {
            bReturn = false;
        }
        else {
            // Saved before launching so the result handler can find the photo through
            // getCurrentImgPath, since EXTRA_OUTPUT makes the camera write to this file.
            strImgPath = file.getAbsolutePath();
            MyApp.saveLog("strImgPath = " + strImgPath, "camera.log");

            Uri mOutPutFileUri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);


            ((Activity) mContext).startActivityForResult(intent, CAMERA_REQUEST_NATIVE);
        }

        return bReturn;
    }

    public static String getCurrentImgPath() {
        return strImgPath;
    }

    private static File getOutputMediaFile(int type) {
        File mediaStorageDir = getOutputMediaFolder();
        File mediaFile = null;
        if(mediaStorageDir != null) {
            // Create a media file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            if (type == MEDIA_TYPE_IMAGE){
                mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                        "IMG_"+ timeStamp + ".jpg");
            } else if(type == MEDIA_TYPE_VIDEO) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                        "VID_"+ timeStamp + ".mp4");
            } else {
                mediaFile = null;
            }
        }

        return mediaFile;
    }

    private static File getOutputMediaFolder() {
        File fileExternalStorage = Environment.getExternalStorageDirectory();
        File mediaStorageDir = null;
        if(fileExternalStorage != null) {
            Log.d("camera.log", "Successfully created fileExternalStorage: " + fileExternalStorage.getAbsolutePath());
            String strMediaStorageDir = fileExternalStorage.getAbsolutePath() + File.separator
                    + "DCIM" + File.separator + "Camera";
            mediaStorageDir = new File(strMediaStorageDir);



            // This location works best if you want the created images to be shared
            // between applications and persist after your app has been uninstalled.
            if(!mediaStorageDir.exists()) {
                // When DCIM/Camera is absent, the public Pictures directory is used instead, and
                // it is created below if it does not exist either.
                try {
                    mediaStorageDir = Environment.
                            getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    Log.d("camera.log", "Successfully created mediaStorageDir: " + mediaStorageDir.getAbsolutePath());
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    Log.d("camera.log", "Error in Creating mediaStorageDir: " + mediaStorageDir.getAbsolutePath());
                }
            }

            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                // Returns null when the folder cannot be created, which makes getOutputMediaFile
                // and startCameraNative fail.
                if (!mediaStorageDir.mkdirs()) {
                    Log.d("camera.log","failed to create directory, check if you have the WRITE_EXTERNAL_STORAGE permission");
                    return null;
                }
            }
        }
        else {
            // This fallback folder is returned without checking or creating it.
            mediaStorageDir = new File(DefinitionAdv.AUDIOTOUR_PATH_TEMP);
        }

        return mediaStorageDir;
    }


    private static class ImgProcessTask extends AsyncTask<Object, Void, Boolean> {


        @Override
        protected Boolean doInBackground(Object... params) {
            // Reads the save path from params[1] and the size from params[2]; processImg itself
            // takes the source from getCurrentImgPath when the task runs.
            boolean bReturn = processImg((String)params[1], (Integer)params[2]);
            return bReturn;
        }
    }

    public static void processImgTask(String strSaveImgPath, int iSize) {
        ImgProcessTask task = new ImgProcessTask();
        Object[] arrObjects = new Object[3];
        arrObjects[0] = getCurrentImgPath();
        arrObjects[1] = strSaveImgPath;
        arrObjects[2] = iSize;

        // Runs processImg off the main thread, and this method returns at once without the result.
        task.execute(arrObjects);
    }

    public static boolean processImg(String strSaveImgPath, int iSize) {
        boolean bResult = false;
        String strImgOriginal = getCurrentImgPath();
        // The source is the last capture path; if no capture has started it is an empty string and
        // is passed on as is.
        bResult = NewImageUtil.createImageFile(strImgOriginal, strSaveImgPath, iSize);

        return bResult;
    }
}

/*
 * General helpers: a compass-style bearing between two coordinates, app and device version
 * lookups, and a delayed soft-keyboard opener. directionAngle measures the east-west and
 * north-south legs separately with Location.distanceBetween, signs each by comparing coordinates,
 * and hands both to getAngle, which places the result in a quadrant.
 */
package com.alnora.gzhgspb.happytour.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

public class BaseTools {

    public static int directionAngle(double lat1, double lng1, double lat2, double lng2) {
        double xCurrValue = lng1;
        double yCurrValue = lat1;
        float[] results1 = new float[1];
        double xLongCurr = xCurrValue;
        // East-west leg: both points sit on the destination latitude, so only longitude differs; a
        // smaller destination longitude makes dX negative (westward).
        double yLanCurr = lat2;
        double xLongDest = lng2;
        double yLanDest = lat2;
        Location.distanceBetween(yLanCurr, xLongCurr, yLanDest, xLongDest, results1);
        double dX = results1[0];
        if (xLongDest < xLongCurr) {
            dX = -dX;
        }
        // North-south leg: both points sit on the destination longitude, so only latitude differs;
        // a smaller destination latitude makes dY negative (southward).
        xLongCurr = lng2;
        yLanCurr = yCurrValue;
        xLongDest = lng2;
        yLanDest = lat2;
        Location.distanceBetween(yLanCurr, xLongCurr, yLanDest, xLongDest, results1);
        double dY = results1[0];
        if(yLanDest < yLanCurr)
            dY = -dY;
        double angle = getAngle(dX, dY);
        // The fraction of a degree is dropped by the int cast.
        return (int) angle;
    }

    public static double getAngle(double dX, double dY) {
        double iAngle = 0.0;
        // With no north-south component the result is 90 when dX >= 0 (including dX = 0) and 270
        // when dX < 0.
        if (dY == 0) {
            if (dX >= 0) {
                iAngle += 90;
            } else {
                iAngle += 270;
            }
        } else {
            // Angle from the north axis in degrees, using 3.14159 for pi; dX = 100 and dY = 100
            // give about 45, which the quadrant checks below turn into 45, 135, 225 or 315
            // depending on the signs.
            iAngle = Math.abs(Math.atan(Math.abs(dX / dY)) * 180 / 3.14159);
            // 在第1像限
            if ((dX >= 0) && (dY > 0)) {
                iAngle = 0 + iAngle;
            }
            // 在第2像限
            else if ((dX >= 0) && (dY < 0)) {
                iAngle = 180 - iAngle;
            }
            // 在第3像限
            else if ((dX < 0) && (dY < 0)) {
                iAngle = 180 + iAngle;
            }
            // 在第4像限
            else if ((dX < 0) && (dY > 0)) {
                iAngle = 360 - iAngle;
            }
        }

        return iAngle;
    }

    /**
     * Unlike the AppInfo lookup, a missing package propagates here as an exception to the caller.
     */
    public static String getAppVersion(Context context) throws Exception {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        String version = packInfo.versionName;
        return version;
    }

    public static int getSystemVersion() {
        int version = Build.VERSION.SDK_INT;
        return version;
    }

    public static String getPhoneModel() {
         String PhoneModel="";
         PhoneModel=android.os.Build.MODEL; 
         return PhoneModel;
    }
    
    public static void showKeyBoard(final EditText etEditor, int iTimeDelay) {
		Timer timer = new Timer();
        // Runs after iTimeDelay milliseconds on the Timer's own background thread; every call
        // creates a new Timer.
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) etEditor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(etEditor, 0);

            }
        }, iTimeDelay);
	}
}

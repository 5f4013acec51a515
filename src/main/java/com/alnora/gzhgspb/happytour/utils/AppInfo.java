/*
 * Wraps PackageManager lookups for an installed package by name: its icon, version name, label,
 * requested permissions and first signature. Each lookup returns a default (null or an empty
 * string) when the package is not found. The icon chain runs getAppIconPath → getAppIconBitmap →
 * getAppIcon, using this app's own package name from MyApp, and turns non-bitmap icons into a
 * bitmap by drawing them on a canvas. The PackageManager is fetched once in the constructor and
 * shared by all lookups.
 */
package com.alnora.gzhgspb.happytour.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.happytour.download.FileUtil;

import java.io.File;

public class AppInfo {
    PackageManager pm;
    Context context;

    public AppInfo(Context context) {
        this.context = context;
        pm = context.getPackageManager();
    }

    //通过包名得到程序图标
    public Drawable getAppIcon(String packname) {
        // Stays null when the package lookup fails, so callers must handle a null icon.
        Drawable icon = null;
        try {
            ApplicationInfo info = pm.getApplicationInfo(packname, 0);
            icon = info.loadIcon(pm);
            return icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }
    public Bitmap getAppIconBitmap() {
        String strPackage = MyApp.getInstance().getPackageName();
        Drawable drawablePackege = getAppIcon(strPackage);
        if (drawablePackege == null) {
            return null;
        }
        // Icons that are not BitmapDrawable have no backing bitmap to hand back, so they are
        // rendered into a new one instead.
        if (!(drawablePackege instanceof BitmapDrawable)) {
            return drawableToBitmap(drawablePackege);
        }
        BitmapDrawable bd = (BitmapDrawable) drawablePackege;
        Bitmap bm = bd.getBitmap();

        return bm;
    }
    private Bitmap drawableToBitmap(Drawable drawable) {
        // Intrinsic size is -1 for drawables without one, and createBitmap rejects sizes below 1,
        // so both sides are clamped to at least 1 pixel.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
    public String getAppIconPath() {
        Bitmap bm = getAppIconBitmap();
        String strPathIcon = DefinitionAdv.AUDIOTOUR_PATH + MyApp.getInstance().getPackageName() + File.separator + "icon.jpg";
        // The icon is written only the first time; once the file exists it is never refreshed, and
        // the path is returned whether or not the write succeeded.
        if(!FileUtil.fileExist(strPathIcon)) {
            ImageUtil.saveMyBitmap(bm, strPathIcon, "png");
        }

        return strPathIcon;
    }

    //通过包名, 得到程序的版本号.
    public String getAppVersion(String packname) {
        // Returned as-is when the package is missing, so a failed lookup reads as an empty version
        // name.
        String version = "";
        try {
            PackageInfo packinfo = pm.getPackageInfo(packname, 0);
            version = packinfo.versionName;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
    public String getAppPackgeName() {
        return MyApp.getInstance().getPackageName();
    }

    //通过包名, 得到程序名字
    public String getAppName(String packname) {
        String appName = null;
        try {
            ApplicationInfo info = pm.getApplicationInfo(packname, 0);
            appName = info.loadLabel(pm).toString();
            return appName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    //通过包名, 得到程序权限
    public String[] getAppPremission(String packname) {
        String[] strs = null;
        try {
            PackageInfo packinfo = pm.getPackageInfo(packname, PackageManager.GET_PERMISSIONS);
            // Null when the package requests no permissions, as well as when the package is not
            // found.
            strs = packinfo.requestedPermissions;
            return strs;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return strs;
    }

    //通过包名, 得到签名
    public String getAppSignature(String packname) {
        String strSign = "";
        try {
            PackageInfo packinfo = pm.getPackageInfo(packname, PackageManager.GET_SIGNATURES);
            // Only the first signature is used, encoded by toCharsString as a hex string.
            strSign = packinfo.signatures[0].toCharsString();
            return strSign;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return strSign;
    }

}

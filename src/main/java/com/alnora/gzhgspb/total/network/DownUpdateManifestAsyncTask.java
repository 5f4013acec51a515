/*
 * Downloads the update manifest for one package in the background and hands its first JSON entry
 * to a listener on the UI thread. doInBackground asks ConnectServerObject for the per-package
 * appinfo path, writes the raw reply to a cache file, then readRaw reads that file back and stores
 * its first array element in versionObject. onPostExecute delivers that object only when it is
 * non-null. The static compare method separately decides whether a server version string is newer
 * than the installed one.
 */
package com.alnora.gzhgspb.total.network;

import android.os.AsyncTask;
import android.util.Log;

import com.alnora.gzhgspb.MyApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从网络下载最新的版本
 */
public class DownUpdateManifestAsyncTask extends AsyncTask<Void, Void, Void> {
    /**
     * Written by readRaw on the background thread and read in onPostExecute; it stays null when
     * the request fails, the reply is not a JSON array, or the array is empty, and then no
     * callback fires.
     */
    private JSONObject versionObject;//既用于请求的时候保存,也用于回调的时候传输
    /**
     * File name inside the app cache directory; each successful reply overwrites it.
     */
    private static final String updateText = "UPDATE_TEXT";
    private String packageName;

    /**
     * May be null, in which case the parsed manifest is dropped.
     */
    public OnDownUpdateManifest onDownUpdateManifest;

    public DownUpdateManifestAsyncTask(String packageName, OnDownUpdateManifest onDownUpdateManifest) {
        this.packageName = packageName;
        this.onDownUpdateManifest = onDownUpdateManifest;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (!this.isCancelled()) {
            File file = new File(MyApp.getInstance().getCacheDir(), updateText);
            String path = String.format("tour/share/appinfo/%s.xml", packageName);
            Log.e("zhouxi", "114514:" + path);
            IOStatusObject ioStatusObject = new ConnectServerObject().common(path, false);
            // 111 is the only status treated as success; any other status skips caching and
            // parsing, so the listener hears nothing, not even a failure.
            if (ioStatusObject.getStatus() == 111) {
                String string = ioStatusObject.getRaw();
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    byte[] b = string.getBytes();
                    fileOutputStream.write(b, 0, b.length);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    Log.e("zhouxi", "useCache");
                    readRaw(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private boolean isOutOfDate(File file) {
        long range = 0L;
        return System.currentTimeMillis() - file.lastModified() > range;
    }

    /**
     * Keeps only the first object of the JSON array in the file; any error, including an empty
     * array, is caught and leaves versionObject unchanged.
     */
    private void readRaw(File file) {
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            String json = ConnectServerObject.readInputStream(fileInputStream);
            JSONArray jsonArray = new JSONArray(json);
            versionObject = jsonArray.getJSONObject(0);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (!this.isCancelled()) {
            if (onDownUpdateManifest != null && versionObject != null) {
                onDownUpdateManifest.onSuccess(versionObject);
            }
        }
    }

    public interface OnDownUpdateManifest {
        void onSuccess(JSONObject versionObject);
    }

    /**
     * Pads each segment pair with leading zeros to equal width, joins each side into one number
     * and returns left > right, e.g. "1.10.1" vs "1.2.0" becomes 1101 vs 1020, so true. Both
     * strings need the same segment count, since right is indexed by left's length. A non-digit
     * segment, or digits too long for a long, makes Long.parseLong throw NumberFormatException.
     */
    private static boolean addZeroAndCompare(String left, String right) {
        String[] leftSplit = left.split("\\.");
        String[] rightSplit = right.split("\\.");
        StringBuffer leftStringBuffer = new StringBuffer();
        StringBuffer rightStringBuffer = new StringBuffer();
        //小于的部分补0
        for (int i = 0; i < leftSplit.length; i++) {
            String leftPart = leftSplit[i];
            String rightPart = rightSplit[i];
            if (leftPart.length() > rightPart.length()) {
                rightPart = addPrefixZero(rightPart, leftPart.length() - rightPart.length());
            } else if (leftPart.length() < rightPart.length()) {
                leftPart = addPrefixZero(leftPart, rightPart.length() - leftPart.length());
            }
            leftStringBuffer.append(leftPart);
            rightStringBuffer.append(rightPart);
        }
        long leftLong = Long.parseLong(leftStringBuffer.toString());
        long rightLong = Long.parseLong(rightStringBuffer.toString());
        return leftLong > rightLong;
    }

    private static String addPrefixZero(String source, int count) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < count; i++) {
            stringBuffer.append("0");
        }
        stringBuffer.append(source);
        return stringBuffer.toString();
    }

    /**
     * Appends ".0" until verStr has pointCount dots, e.g. ("1.2", 2) gives "1.2.0"; with that many
     * dots or more, nothing is appended.
     */
    private static String fixPoint(String verStr, int pointCount) {
        String[] verStrSplit = verStr.split("\\.");
        int nowCount = verStrSplit.length;
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < verStrSplit.length; i++) {
            if (i != 0) {
                stringBuffer.append(".");
            }
            stringBuffer.append(verStrSplit[i]);
        }
        for (int i = 0; i < pointCount - (nowCount - 1); i++) {
            stringBuffer.append(".0");
        }
        return stringBuffer.toString();
    }

    /**
     * True only when server is strictly newer than now; equal versions give false. The side with
     * fewer segments is padded first, e.g. now "1.2" against server "1.10.1" becomes "1.2.0",
     * which then compares as older.
     */
    public static boolean compare(String now, String server) {
        String[] nowSplit = now.split("\\.");
        String[] serverSplit = server.split("\\.");
        if (nowSplit.length > serverSplit.length) {
            server = fixPoint(server, nowSplit.length - 1);
        } else if (nowSplit.length < serverSplit.length) {
            now = fixPoint(now, serverSplit.length - 1);
        }
        boolean isLeftBiggerThanRight = addZeroAndCompare(server, now);
        return isLeftBiggerThanRight;
    }
}

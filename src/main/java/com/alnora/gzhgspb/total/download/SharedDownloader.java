package com.alnora.gzhgspb.total.download;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.alnora.gzhgspb.MyApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简易下载管理
 */
public class SharedDownloader {

    /**
     * Intent action shared by every broadcast; receivers tell the events apart by the "action"
     * extra, which holds one of the three codes below.
     */
    public static final String DOWNLOAD_ACTION = "SharedDownloader";
    public static final int DOWNLOAD_PROGRESS = 1;
    public static final int DOWNLOAD_SUCCESS = 2;
    public static final int DOWNLOAD_PAUSE = 3;
    /**
     * Created by download() and started by startDownload(); a Java Thread cannot be started twice,
     * so each new download needs a fresh download() call.
     */
    private Thread downloadThread;
    private Context appContext;
    private String defaultSavePath;
    /**
     * Minimum number of milliseconds between progress broadcasts inside the read loop.
     */
    private int progress_update_time = 500; // 进度条更新间隔时间
    public int READ_TIMEOUT = 8000;
    public int CONNECT_TIMEOUT = 8000;
    /**
     * Set by pauseThis() from another thread and read by the download loop before each chunk is
     * written; the failure path resets it to false.
     */
    private boolean isPauseThis = false;
    /**
     * Keeps startDownload() from starting the same thread twice; the thread clears it when it
     * ends.
     */
    public boolean isStartDownload = false;
    /**
     * Static, so it holds the total size in bytes from the most recent first progress broadcast of
     * any instance.
     */
    public static long lastDownloadSize= -1;


    public SharedDownloader(Context appContext) {
        this.appContext = appContext;
        // mkdir creates only the last directory level, so the external storage directory itself
        // must already exist.
        defaultSavePath = Environment.getExternalStorageDirectory()
                .toString() + "/Download";
        File localPath = new File(defaultSavePath);
        if (!localPath.exists() || !localPath.isDirectory()) {
            localPath.mkdir();
        }

    }

    public void pauseThis() {
        Log.d("dltrace", getClass().getSimpleName() + "pauseThis");
        isPauseThis = true;
    }

    public void setDefaultSavePath(String path) {
        // A null path leaves the current default in place.
        if (path == null) {
            return;
        }
        File localPath = new File(path);
        if (!localPath.exists() || !localPath.isDirectory()) {
            localPath.mkdir();
        }
        defaultSavePath = path;
    }

    public void download(final String url, String savePath, final String fileName) {

        MyApp.saveLog("Shareddownloader download() called url=" + url + " savePath=" + savePath + " fileName=" + fileName, "DataDownloadPopupWindow.log");

        if (savePath != null) {

            File localPath = new File(savePath);

            if (!localPath.exists() || !localPath.isDirectory()) {

                localPath.mkdir();
            }
        } else {
            // A null savePath falls back to the default directory set in the constructor or by
            // setDefaultSavePath.
            savePath = defaultSavePath;
        }


        final File saveFile = new File(savePath + "/" + fileName);

        final String finalSavePath = savePath;


        // The progress file sits beside the target, e.g. ".../a.zip.cfg" for ".../a.zip", and
        // holds four CRLF-separated lines written by getCFG: file, path, length and now.
        final File saveCFGFile = new File(saveFile.getPath() + ".cfg");


        boolean needContinue = false;

        long continueLength = 0;

        long allLength = 0;

        if (saveCFGFile.exists() && saveCFGFile.isFile()) {

            // 检测到上次的cfg文件 断点下载

            try {


                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                FileInputStream fis = new FileInputStream(saveCFGFile);

                byte[] buffer = new byte[1024];

                int len = -1;

                while ((len = fis.read(buffer)) != -1) {

                    baos.write(buffer, 0, len);

                    baos.flush();

                }


                fis.close();

                String content = baos.toString();

                baos.close();


                String[] array = content.split("\r\n");

                // Line index 2 is "length=<total>" and index 3 is "now=<bytes done>"; a file with
                // fewer lines throws ArrayIndexOutOfBoundsException, which is caught and leaves
                // needContinue false.
                long oldLength = Long.parseLong(array[2].replace("length=", ""));

                long oldDownloadLength = Long.parseLong(array[3].replace("now=", ""));

                // Resumes only when both numbers are positive and the download is unfinished; e.g.
                // length=1000 and now=400 resume from byte 400, while length=1000 and now=1000
                // start over.
                if (oldLength > 0 && oldDownloadLength > 0 && oldLength != oldDownloadLength) {

                    needContinue = true;

                    continueLength = oldDownloadLength;
                    allLength = oldLength;
                }


            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } catch (ArrayIndexOutOfBoundsException e) {
            }


        }

        // Without a resumable record the partial file is deleted, so the new download starts from
        // zero.
        if (!needContinue) {
            Log.d("needContinue", "判断为重新下载 删除部分文件:" + saveFile.toString());
            saveFile.delete();
        }


        // Copies into final locals so the anonymous Runnable can capture them.
        final boolean finalNeedContinue = needContinue;


        final long finalContinueLength = continueLength;


        final long finalAllLength = allLength;


        downloadThread = new Thread(new Runnable() {

            @Override
            public void run() {


                FileOutputStream fos = null;

                FileOutputStream cfgos = null;


                boolean isDownloadSuccess = false;


                // The record is built from the resume values found above, before the connection is
                // opened.
                byte[] new_cfg = getCFG(finalSavePath, saveFile.toString(), finalAllLength, finalContinueLength).getBytes();

                try {


                    // Opening without append truncates the cfg file as soon as the thread starts.
                    cfgos = new FileOutputStream(saveCFGFile, false);


                    URL ur = new URL(url);

                    HttpURLConnection conn = (HttpURLConnection) ur.openConnection();

                    conn.setRequestMethod("GET");

                    conn.setConnectTimeout(CONNECT_TIMEOUT);

                    conn.setReadTimeout(READ_TIMEOUT);


                    if (finalNeedContinue) {
                        MyApp.saveLog("选择从当前进度开始下载", "DataDownloadPopupWindow.log");
                        Log.d("dltrace", "选择从当前进度开始下载");
                        // Asks the server for the bytes from the saved offset to the end, e.g.
                        // "bytes=400-".
                        conn.addRequestProperty("Range", "bytes=" + finalContinueLength + "-");
                    }


                    conn.connect();


                    int respCode = conn.getResponseCode();
                    Log.d("dltrace", "respCode:" + respCode);
                    MyApp.saveLog("respCode:" + respCode, "DataDownloadPopupWindow.log");
                    // 200 and 206 both fall through to the break; any other status throws into the
                    // failure path below.
                    switch (respCode) {

                        case HttpURLConnection.HTTP_OK:


                        case HttpURLConnection.HTTP_PARTIAL:

                            break;

                        default:

                            throw new Exception();

                    }


                    fos = new FileOutputStream(saveFile, false);


                    // getContentLength counts only the bytes in this response, so on a resumed
                    // request the total is rebuilt by adding the offset back.
                    long length = conn.getContentLength();

                    MyApp.saveLog("这里已经知道长度了 length:" + length, "DataDownloadPopupWindow.log");


                    InputStream is = conn.getInputStream();

                    int len = -1;

                    int nowLength = 0;

                    byte[] buffer = new byte[1024];

                    long start = System.currentTimeMillis();
                    {
                        // 进入下载的一瞬间
                        {
                            // The first broadcast goes out right after connecting, before any data
                            // arrives: with offset 400 and content length 600 it reports now=400
                            // and all=1000.
                            long lNow = finalContinueLength + nowLength;
                            long lTotal = finalContinueLength + length;

                            if (true) {

                                Intent reportProgressIntent = new Intent();

                                reportProgressIntent.setAction(DOWNLOAD_ACTION);
                                reportProgressIntent.putExtra("action", DOWNLOAD_PROGRESS);                    // 下载进度
                                reportProgressIntent.putExtra("name", fileName.toString());
                                reportProgressIntent.putExtra("all", lTotal);
                                reportProgressIntent.putExtra("now", lNow);
                                appContext.sendBroadcast(reportProgressIntent);
                                lastDownloadSize= lTotal;
                            }
                        }
                    }
                    long lTotalLength = length + finalContinueLength;
                    long lastLength = -1;
                    while ((len = is.read(buffer)) != -1) {
                        // The flag is checked after each read but before that chunk is written, so
                        // a pause leaves the chunk just read unwritten.
                        if (isPauseThis) {
                            Log.d("dltrace", "breakStopIt");
                            break;
                        }
                        {
                            nowLength += len;

                            fos.write(buffer, 0, len);

                            fos.flush();
                        }

                        long current = System.currentTimeMillis();

                        // 开始判断是否到达更新时间
                        if (current - start > progress_update_time) {
                            // 已经到达更新时间了

                            long lNow = finalContinueLength + nowLength;
                            // Progress is broadcast only when the total is positive and more than
                            // progress_update_time ms have passed since the last report; e.g.
                            // offset 400, total 1000 and 300 bytes read give now=700 and all=1000.
                            if (lTotalLength > 0) {

                                int iPct = (int) (lNow * 100 / lTotalLength);
                                // Skips the broadcast when no bytes arrived since the previous
                                // report.
                                if (nowLength != lastLength) {
                                    long percent = iPct;
                                    lastLength = nowLength;
                                    {
                                        Intent reportProgressIntent = new Intent();
                                        reportProgressIntent.setAction(DOWNLOAD_ACTION);
                                        reportProgressIntent.putExtra("action", DOWNLOAD_PROGRESS);                    // 下载进度
                                        reportProgressIntent.putExtra("name", fileName.toString());
                                        reportProgressIntent.putExtra("all", lTotalLength);
                                        reportProgressIntent.putExtra("now", lNow);
                                        appContext.sendBroadcast(reportProgressIntent);
                                    }
                                    {
                                        MyApp.saveLog("DOWNLOAD_PROGRESS " + nowLength + " lTotalLength=" + lTotalLength, "DataDownloadPopupWindow.log");
                                    }
                                }
                            }

                            // Restarting the timer inside the time check makes the interval count
                            // from the last report rather than from the last chunk.
                            start = current;
                        }


                    }


                    // Reaching this point after a pause throws, so a pause and an error share the
                    // same cleanup path.
                    if (!isPauseThis) {


                        isDownloadSuccess = true;


                    } else {

                        throw new Exception();
                    }


                } catch (Exception ex) {


                    // The log tells a stop by pauseThis() apart from an error, but the cleanup
                    // that follows is the same for both.
                    if (isPauseThis) {
                        MyApp.saveLog("手动停止下载的" + ex.toString(), "DataDownloadPopupWindow.log");
                    } else {
                        MyApp.saveLog("发生了错误" + ex.toString(), "DataDownloadPopupWindow.log");
                    }


                    Log.d(getClass().getSimpleName(), "发生了错误");


                    try {

                        if (cfgos != null) {

                            cfgos.write(new_cfg, 0, new_cfg.length);

                            cfgos.close();

                        }


                    } catch (IOException e) {
                    }


                    // The cfg file and the partial file are both removed, so the next download()
                    // of this file finds no record and starts from zero.
                    saveCFGFile.delete();


                    new File(finalSavePath, fileName).delete();


                    Intent intent = new Intent();


                    intent.setAction(DOWNLOAD_ACTION);

                    intent.putExtra("name", fileName.toString());
                    // Receivers get DOWNLOAD_PAUSE, with only the name, for manual pauses and for
                    // errors alike.
                    intent.putExtra("action", DOWNLOAD_PAUSE);                    // 下载拦截 删除了 cfg文件和已下载文件

                    appContext.sendBroadcast(intent);


                    // Clearing the flag lets a later download on this instance run without
                    // stopping at once.
                    isPauseThis = false;


                    isStartDownload = false;

                } finally {


                    // Both streams are closed on both paths, before the success broadcast below is
                    // sent.
                    if (fos != null) {


                        try {

                            fos.close();

                        } catch (IOException e) {

                            e.printStackTrace();

                        }

                    }


                    if (cfgos != null) {


                        try {

                            cfgos.close();

                        } catch (IOException e) {

                            e.printStackTrace();

                        }

                    }


                    if (isDownloadSuccess) {

                        MyApp.saveLog(fileName.toString() + "下载完成", "DataDownloadPopupWindow.log");


                        // A finished download needs no resume record, so the cfg file is removed
                        // before DOWNLOAD_SUCCESS is sent.
                        saveCFGFile.delete();

                        // 发送广播

                        if (appContext != null) {


                            Intent intent = new Intent();

                            intent.setAction(DOWNLOAD_ACTION);


                            intent.putExtra("action", DOWNLOAD_SUCCESS);

                            intent.putExtra("name", fileName.toString());


                            appContext.sendBroadcast(intent);

                        }


                    }

                    // Cleared on every exit, so the flag is true only while the thread runs.
                    isStartDownload = false;

                }


            }

        });


    }


    /**
     * download() must have run first, since it creates downloadThread; a second call while the
     * thread runs only sets the flag again.
     */
    public void startDownload() {
        MyApp.saveLog("Shareddownloader startDownload() isStartDownload=" + isStartDownload, "DataDownloadPopupWindow.log");
        if (!isStartDownload) {

            downloadThread.start();

            MyApp.saveLog("Shareddownloader startDownload() downloadThread.start() ", "DataDownloadPopupWindow.log");
        }


        isStartDownload = true;

    }





    /**
     * Formats the four-line record that download() parses, with the total length on line index 2
     * and the bytes done on line index 3.
     */
    private String getCFG(String savePath, String localName, long length, long now) {


        String model = "file=%s\r\npath=%s\r\nlength=%d\r\nnow=%d";


        return String.format(model, localName, savePath, length, now);


    }


}

/*
 * Runs a started Android service that downloads tour packages one at a time from a static
 * in-memory queue and records each package's state in a local SQLite table. Other components send
 * add, pause and delete broadcasts through the static send helpers. The queue head is downloaded
 * by a SharedDownloader, which reports back on the "SharedDownloader" action with an int "action"
 * extra: 1 for progress, 2 for finished, 3 for paused. A finished download starts UnzipAsyncTask,
 * which extracts the zips, marks the rows successful, broadcasts completion, pops the head and
 * starts the next entry. Static queries over the same table tell the UI what is downloaded or
 * queued.
 */
package com.alnora.gzhgspb.total.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.utils.AssetsUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.OtherUtil;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.total.model.DownloadDataPackageObject;
import com.alnora.gzhgspb.total.network.ConnectServerObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Binding is not supported, so clients drive the service only through startService and the
 * broadcast helpers, and read its state through the static fields and methods.
 */
public class DownloadService extends Service {
    /**
     * Used as a prefix in several debug log lines and as the log tag in isThisItemDownload.
     */
    private static String TAG = "downloadService";
    /**
     * Sent from onStartCommand and onDestroy so listeners can tell whether the service is running.
     */
    public static final String START_SERVICE_BROADCAST_ACTION = "START_SERVICE_BROADCAST_ACTION";
    public static final String STOP_SERVICE_BROADCAST_ACTION = "STOP_SERVICE_BROADCAST_ACTION";

    /**
     * These three actions are handled by broadcastReceiver. It is registered with the package's
     * ".permission.DOWNLOAD" as broadcaster permission, so only senders holding that permission
     * reach it.
     */
    public static final String ADD_OBJECT_DOWNLOAD_ACTION = "ADD_OBJECT_DOWNLOAD_ACTION";
    public static final String PAUSE_OBJECT_ACTION = "PAUSE_OBJECT_ACTION";
    public static final String DELETE_OBJECT_ACTION = "DELETE_OBJECT_ACTION";

    /**
     * Outgoing event actions. Progress carries id, type, downloadType, name, allLength and
     * nowLength. Unzip and success carry id, type and downloadType. Pause and delete carry only id
     * and type.
     */
    public static final String DOWNLOAD_ACTION_PROGRESS = "DOWNLOAD_ACTION_PROGRESS";
    public static final String DOWNLOAD_ACTION_SUCCESS = "DOWNLOAD_ACTION_SUCCESS";
    public static final String DOWNLOAD_ACTION_UNZIP = "DOWNLOAD_ACTION_UNZIP";
    public static final String DOWNLOAD_ACTION_PAUSE = "DOWNLOAD_ACTION_PAUSE";
    public static final String DOWNLOAD_ACTION_DELETE = "DOWNLOAD_ACTION_DELETE";


    /**
     * The single active downloader for the head of waitingList. It is paused and replaced in
     * prepareDownload, and paused and cleared when the head is paused or deleted.
     */
    private SharedDownloader sharedDownloader;
    /**
     * Set to true in onStartCommand and to false in onDestroy.
     */
    public static boolean isServiceStart = false;

    /**
     * Static handle to the running instance, so the static isDownloadNow can reach the instance's
     * sharedDownloader. It is null before the first start and after destroy.
     */
    private static DownloadService downloadService;

    /**
     * Each entry comes from getObjectStringArray as {id, type, name, downloadType}. Index 0 is the
     * entry being downloaded. Progress relays and unzip completion both read index 0.
     */
    private static List<String[]> waitingList;
    private static List<String[]> pauseList;

    /**
     * Download kinds. A combined audio-plus-data request uses the literal 22, which equals
     * DOWNLOAD_TYPE_AUDIO + DOWNLOAD_TYPE_DATA (21 + 1).
     */
    public static final int DOWNLOAD_TYPE_DATA = 1;
    public static final int DOWNLOAD_TYPE_AUDIO = 21;

    /**
     * Values of the status column: writeStartStatusTODataBase writes 1,
     * updatePauseStatusToDataBase writes 2, and the success updates write 0.
     */
    public static final int DATABASE_STATUS_SUCCESS = 0;
    public static final int DATABASE_STATUS_WAITING = 1;
    public static final int DATABASE_STATUS_PAUSE = 2;

    /**
     * Scans linearly and returns the first index whose id and type match, whatever its
     * downloadType. It returns -1 when the list is null, empty or has no match. Example: for
     * [{5,3,n,21},{5,3,n,1}], getWaitListPosition(5,3) returns 0.
     */
    public static int getWaitListPosition(int id, int type) {
        int value = -1;
        if (waitingList != null && waitingList.size() > 0) {
            for (int i = 0; i < waitingList.size(); i++) {
                String[] obj = waitingList.get(i);
                int _id = Integer.valueOf(obj[0]);
                int _type = Integer.valueOf(obj[1]);
                if (id == _id && type == _type) {
                    value = i;
                    break;
                }
            }
        }
        return value;
    }

    /**
     * Each call delivers a new start request, so onStartCommand runs again even if the service is
     * already running.
     */
    public static void startDownloadService(Context context) {
        Intent i = new Intent(context, DownloadService.class);
        context.startService(i);
        MyApp.saveLog("DownloadService  started", "NewModuleSingleActivity.log");
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns true only when an instance is running, it has a downloader, and that downloader's
     * isStartDownload flag is set. It returns false in every other case.
     */
    public static boolean isDownloadNow() {
        boolean value = false;
        if (downloadService != null) {
            if (downloadService.sharedDownloader != null) {
                if (downloadService.sharedDownloader.isStartDownload) {
                    value = true;
                }
            }
        }
        return value;
    }

    /**
     * The order matters here. The static instance, the database and both lists are set up before
     * the receivers are registered, because the receivers use them as soon as a broadcast arrives.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyApp.saveLog("DownloadService  onStartCommand called", "NewModuleSingleActivity.log");

        isServiceStart = true;
        downloadService = this;
        // Called for its side effect: it opens the database and creates the table on first use.
        getSQLiteDatabase();

        Log.d("zhouxi", "onStartCommand");
        // Each list is only created when null, so entries queued before a later start request are
        // kept.
        if (waitingList == null) waitingList = new ArrayList<>();
        if (pauseList == null) pauseList = new ArrayList<>();
        sendDownloadServiceStartBroadcast();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ADD_OBJECT_DOWNLOAD_ACTION);
        intentFilter.addAction(PAUSE_OBJECT_ACTION);
        intentFilter.addAction(DELETE_OBJECT_ACTION);
        // Downloader events come on a separate action so they stay apart from client requests.
        // They are gated by the same broadcaster permission.
        registerReceiver(broadcastReceiver, intentFilter, getPackageName() + ".permission.DOWNLOAD", null);
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("SharedDownloader");
        registerReceiver(downloadBroadcastReceiver, intentFilter2, getPackageName() + ".permission.DOWNLOAD", null);

        IntentFilter networkChangeIntentFilter = new IntentFilter();
        networkChangeIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The network receiver is registered without a permission, since the connectivity change
        // is a system broadcast.
        registerReceiver(networkBroadcastReceiver, networkChangeIntentFilter);


        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Listeners are told about the stop before the receivers go away. The static lists and the
        // database handle are not reset here.
        sendDownloadServiceStopBroadcast();
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(downloadBroadcastReceiver);
        if (networkBroadcastReceiver != null) {
            unregisterReceiver(networkBroadcastReceiver);
        }
        isServiceStart = false;
        downloadService = null;
        super.onDestroy();
    }

    /**
     * Only logs when MyApp.checkNetworkStatus returns 1. It does not change the queue or the
     * downloader.
     */
    private BroadcastReceiver networkBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int netStatus = MyApp.checkNetworkStatus();
            if (netStatus == 1) {
                Log.d("zhouxi", "wifi");
            }
        }
    };


    /**
     * Handles client requests. Add appends to waitingList and the table. Pause and delete remove
     * matching entries, stop the downloader if the head was removed, then update or delete the
     * table rows.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // waitingList is expected to be non-null here, because onStartCommand creates it
            // before this receiver is registered.
            MyApp.saveLog(" action=" + action + " waitingList.size()=" + waitingList.size(), "DataDownloadPopupWindow.log");
            if (action.equals(ADD_OBJECT_DOWNLOAD_ACTION)) {
                MyApp.saveLog(" DownloadService ADD_OBJECT_DOWNLOAD_ACTION called started 1 " + waitingList.size(), "DataDownloadPopupWindow.log");

                List<DownloadDataPackageObject> downloadDataPackageObjects = null;
                // A missing bundle or a value of another type throws inside the try. The exception
                // is discarded, the list stays null, and the checks below then skip the request.
                try {
                    Bundle bundle = intent.getExtras();
                    downloadDataPackageObjects = (List<DownloadDataPackageObject>) bundle.getSerializable("list");
                } catch (Exception e) {

                }
                if (downloadDataPackageObjects != null) {
                    MyApp.saveLog("onReceive downloadDataPackageObjects=" + downloadDataPackageObjects.size(), "DataDownloadPopupWindow.log");
                }

                // A null or empty list is ignored, with no queue or database change.
                if (downloadDataPackageObjects != null && downloadDataPackageObjects.size() > 0) {
                    //等待队列为空时立即开始下载
                    boolean startDownloadNow = false;
                    // The flag is taken before anything is appended. With a non-empty queue, the
                    // head is already being handled, so new entries just wait until UnzipAsyncTask
                    // calls prepareDownload.
                    if (waitingList.size() == 0) {
                        startDownloadNow = true;
                    }

                    MyApp.saveLog(" DownloadService ADD_OBJECT_DOWNLOAD_ACTION called started " + waitingList.size() + " startDownloadNow=" + startDownloadNow, "DataDownloadPopupWindow.log");

                    MyApp.saveLog(" DownloadService downloadDataPackageObjects.size " + downloadDataPackageObjects.size(), "DataDownloadPopupWindow.log");

                    //添加新的下载任务
                    for (int i = 0; i < downloadDataPackageObjects.size(); i++) {
                        DownloadDataPackageObject downloadDataPackageObject = downloadDataPackageObjects.get(i);
                        // A length of zero or less means that part is not queued and gets no
                        // database write.
                        long audioLength = downloadDataPackageObject.getAllaudiosize();
                        long dataLength = downloadDataPackageObject.getDatasize();

                        int id = downloadDataPackageObject.getId();
                        String name = downloadDataPackageObject.getName();
                        int type = downloadDataPackageObject.getType();
                        int downloadType = downloadDataPackageObject.downloadType;
                        MyApp.saveLog(i + " DownloadService ADD_OBJECT_DOWNLOAD_ACTION called  " + downloadDataPackageObject.getName() + " audioSize=" + audioLength + " dataSize=" + dataLength + " downloadType=" + downloadType, "DataDownloadPopupWindow.log");

                        // Queues audio before data for the same tour. totalzipCount ends as 22
                        // when both lengths are positive (21 + 1), 21 for audio only, and 1 for
                        // data only. Each value selects the matching branch of
                        // writeStartStatusTODataBase.
                        if (downloadType == 22) {
                            //下载数据包和音频包
                            int totalzipCount = 0;
                            boolean isAudio = false;
                            boolean isData = false;
                            if (audioLength > 0) {
                                totalzipCount += DOWNLOAD_TYPE_AUDIO;
                                isAudio = true;
                                waitingList.add(getObjectStringArray(id, type, name, DOWNLOAD_TYPE_AUDIO));
                            }
                            if (dataLength > 0) {
                                totalzipCount += DOWNLOAD_TYPE_DATA;
                                isData = true;
                                waitingList.add(getObjectStringArray(id, type, name, DOWNLOAD_TYPE_DATA));
                            }

                            // When neither length is positive, nothing was queued and the table is
                            // left alone.
                            if (isAudio || isData) {
                                writeStartStatusTODataBase(id, type, name, dataLength, audioLength, totalzipCount);
                            }

                        } else if (downloadType == DOWNLOAD_TYPE_AUDIO) {
                            //添加音频包
                            Log.d("zhouxi", "," + dataLength + "," + dataLength + "," + downloadType);
                            Log.d("zhouxi", audioLength + "," + audioLength);
                            // For the audio kind, writeStartStatusTODataBase stores audioLength as
                            // the row length. The data length passed alongside is not stored.
                            if (audioLength > 0) {
                                Log.d("zhouxi", "waitingList.add");
                                waitingList.add(getObjectStringArray(id, type, name, DOWNLOAD_TYPE_AUDIO));
                                writeStartStatusTODataBase(id, type, name, dataLength, audioLength, DOWNLOAD_TYPE_AUDIO);
                                Log.d("zhouxi", "waitingList size = " + waitingList.size());
                            }
                        } else if (downloadType == DOWNLOAD_TYPE_DATA) {
                            //添加数据包
                            if (dataLength > 0) {
                                waitingList.add(getObjectStringArray(id, type, name, DOWNLOAD_TYPE_DATA));
                                writeStartStatusTODataBase(id, type, name, dataLength, audioLength, DOWNLOAD_TYPE_DATA);
                            }
                        }
                    }

                    MyApp.saveLog("1 waitingList size = " + waitingList.size(), "DataDownloadPopupWindow.log");
                    // Any downloadType other than 22, 21 or 1 adds nothing. If that leaves the
                    // queue empty, prepareDownload just clears sharedDownloader.
                    if (startDownloadNow) {
                        prepareDownload();
                        MyApp.saveLog(" DownloadService prepareDownload() called " + waitingList.size(), "DataDownloadPopupWindow.log");
                    } else {
                        MyApp.saveLog(" DownloadService prepareDownload() skiped " + waitingList.size(), "DataDownloadPopupWindow.log");
                    }
                    MyApp.saveLog(" DownloadService ADD_OBJECT_DOWNLOAD_ACTION called ended " + waitingList.size(), "DataDownloadPopupWindow.log");

                }
            } else if (action.equals(PAUSE_OBJECT_ACTION)) {
                Log.d("zhouxi", "暂停");
                // The extras default to -1, so a request without them matches no queued entry. It
                // can still update rows stored with id -1.
                int id = intent.getIntExtra("id", -1);
                int type = intent.getIntExtra("type", -1);

                List<Integer> stopList = new ArrayList<>();
                // Every entry of the tour matches whatever its kind, so a combined request yields
                // two indices.
                for (int i = 0; i < waitingList.size(); i++) {
                    String[] data = waitingList.get(i);
                    String _id = data[0];
                    String _type = data[1];
                    if (_id.equals("" + id) && _type.equals("" + type)) {
                        stopList.add(i);
                    }
                }

                //从最后一个元素删除
                Collections.reverse(stopList);
                for (Integer integer : stopList) {
                    waitingList.remove(integer.intValue());
                    // Index 0 is the entry being downloaded, so its downloader is paused and
                    // dropped. This branch does not start the next queued entry.
                    if (integer.intValue() == 0) {
                        if (sharedDownloader != null) {
                            sharedDownloader.pauseThis();
                        }
                        sharedDownloader = null;
                    }
                }

                // Marks every table row of the tour as paused and sends one pause broadcast per
                // row, even when nothing was queued.
                updatePauseStatusToDataBase(id, type);

            } else if (action.equals(DELETE_OBJECT_ACTION)) {
                // Queue handling is the same as in the pause branch. Afterwards the tour's rows
                // are deleted from the table instead of being marked paused.
                MyApp.saveLog(" DownloadService DELETE_OBJECT_ACTION called started " + waitingList.size(), "DataDownloadPopupWindow.log");
                Log.d("zhouxi", "删除一个");
                int id = intent.getIntExtra("id", -1);
                int type = intent.getIntExtra("type", -1);

                List<Integer> stopList = new ArrayList<>();
                for (int i = 0; i < waitingList.size(); i++) {
                    String[] data = waitingList.get(i);
                    String _id = data[0];
                    String _type = data[1];
                    if (_id.equals("" + id) && _type.equals("" + type)) {
                        stopList.add(i);
                    }
                }

                //从最后一个元素删除
                Collections.reverse(stopList);
                for (Integer integer : stopList) {
                    waitingList.remove(integer.intValue());
                    if (integer.intValue() == 0) {
                        if (sharedDownloader != null) {
                            sharedDownloader.pauseThis();
                        }
                        sharedDownloader = null;
                    }
                }

                removeItemFormDataBase(id, type);
                MyApp.saveLog(" DownloadService DELETE_OBJECT_ACTION called ended " + waitingList.size(), "DataDownloadPopupWindow.log");
            }
        }
    };


    /**
     * Reacts to events from SharedDownloader. It relies on the active downloader always working on
     * waitingList index 0.
     */
    private BroadcastReceiver downloadBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int action = intent.getIntExtra("action", -1);
            // Progress is passed on under the head entry's id, type, name and kind. If the list is
            // empty, get(0) throws IndexOutOfBoundsException, which the catch discards.
            if (action == 1) {
                //更新进度
                long all = intent.getLongExtra("all", 0);
                long now = intent.getLongExtra("now", 0);
                try {
                    String[] data = waitingList.get(0);
                    if (data != null) {
                        int id = DataLoad.getIntVal(data[0]);
                        int type = DataLoad.getIntVal(data[1]);
                        String name = data[2];
                        int downloadType = DataLoad.getIntVal(data[3]);
                        sendFileDownloadProgressBroadcast(id, type, downloadType, name, all, now);
                    }
                } catch (Exception e) {

                }
            } else if (action == 2) {
                //下载完成--执行解压
                String name = intent.getStringExtra("name");
                Log.d("zhouxi", TAG + "下载完毕:" + name);

                String[] file = name.replace(".zip", "").split("_");
                int nowID = DataLoad.getIntVal(file[0]);
                int nowType = DataLoad.getIntVal(file[1]);
                UnzipAsyncTask unzipAsyncTask = new UnzipAsyncTask(nowID, nowType);
                unzipAsyncTask.execute();
            } else if (action == 3) {
                //暂停

                String name = intent.getStringExtra("name");
                Log.d("zhouxi", "" + "暂停" + name);

                // On any non-zero network status, prepareDownload starts the head entry again with
                // a new downloader.
                int netStatus = MyApp.checkNetworkStatus();
                if(netStatus!=0){
                    //网络还可以,继续下载
                    prepareDownload();
                }else {

                    // With no network, the downloader is stopped, every queued tour is marked
                    // paused, and the queue is emptied. Those entries only come back through a new
                    // add broadcast.
                    if (sharedDownloader != null) {
                        sharedDownloader.pauseThis();
                        sharedDownloader = null;
                    }
                    // The map removes duplicate tours, so a tour with both kinds queued gets one
                    // database update. For example, {7,2,n,21} and {7,2,n,1} give the single key
                    // "7_2".
                    Map<String, String> waitList = new ArrayMap<>();

                    for (int i = 0; i < waitingList.size(); i++) {
                        String[] data = waitingList.get(i);
                        int id = DataLoad.getIntVal(data[0]);
                        int type = DataLoad.getIntVal(data[1]);

                        String key = "" + id + "_" + type;
                        waitList.put(key, "");
                    }


                    Iterator<String> iterator = waitList.keySet().iterator();

                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String[] strings = key.split("_");
                        int _id = DataLoad.getIntVal(strings[0]);
                        int _type = DataLoad.getIntVal(strings[1]);

                        //将池子里的所有任务暂停掉
                        updatePauseStatusToDataBase(_id, _type);
                    }
                    waitingList.clear();
                    waitList.clear();
                }
            }
        }
    };


    /**
     * Starts downloading waitingList index 0 but does not remove that entry. It is removed only in
     * UnzipAsyncTask.onPostExecute after extraction. Any existing downloader is paused first, so
     * only one runs at a time.
     */
    private void prepareDownload() {
        MyApp.saveLog("DownloadService prepareDownload called ", "DataDownloadPopupWindow.log");

        if (waitingList.size() > 0) {
            MyApp.saveLog("DownloadService prepareDownload called " + waitingList.size(), "DataDownloadPopupWindow.log");

            String[] item = waitingList.get(0);
            MyApp.saveLog("DownloadService prepareDownload called item= " + item[0], "DataDownloadPopupWindow.log");
            MyApp.saveLog("DownloadService prepareDownload called item= " + item[1], "DataDownloadPopupWindow.log");
            MyApp.saveLog("DownloadService prepareDownload called item= " + item[2], "DataDownloadPopupWindow.log");

            int id = DataLoad.getIntVal(item[0]);
            int type = DataLoad.getIntVal(item[1]);
            String name = item[2];
            int downloadType = DataLoad.getIntVal(item[3]);


            MyApp.saveLog("DownloadService prepareDownload called  id=" + id + " type=" + type + " name=" + name + " downloadType=" + downloadType, "DataDownloadPopupWindow.log");

            if (sharedDownloader != null) {
                sharedDownloader.pauseThis();
                sharedDownloader = null;
            }

            sharedDownloader = new SharedDownloader(this);
            // The URL, folder and file name all come from the head entry. For example, id 12, type
            // 3 and kind 21 save to "12_3_21.zip" in the tmp folder.
            String strFullURL = getFullURL(type, id, downloadType);

            String strPath = getTmpPath();
            String strFileName = getFileName(id, type, downloadType);

            Log.d("zhouxi", "23333:" + strFullURL);
            Log.d("zhouxi", "23333:" + strPath);
            Log.d("zhouxi", "23333:" + strFileName);

            MyApp.saveLog("DownloadService prepareDownload called  strFullURL=" + strFullURL + " strPath=" + strPath + " strFileName=" + strFileName, "DataDownloadPopupWindow.log");
            sharedDownloader.download(strFullURL, strPath, strFileName);
            sharedDownloader.startDownload();
        } else {
            // An empty queue leaves no downloader, so isDownloadNow then returns false.
            Log.d("zhouxi", "已经下载完了");
            sharedDownloader = null;
        }
    }


    /**
     * The same folder is used as the download target and as the place UnzipAsyncTask looks for
     * zips, so the two must stay equal.
     */
    private String getTmpPath() {
        return MyApp.getInstance().getStorageAudioTourPathString() + "/tmp";
    }

    /**
     * This id_type_kind.zip pattern is split on "_" by downloadBroadcastReceiver and by
     * UnzipAsyncTask. Changing it means changing both of those parsers.
     */
    private String getFileName(int id, int type, int downloadType) {
        return "" + id + "_" + type + "_" + downloadType + ".zip";
    }

    /**
     * Type 13 always uses the fixed "audio/r/<id>/audio.zip" path and ignores datatype. Every
     * other type fills the query template: id 12, type 3, datatype 1 gives BASE_URL +
     * "tour/down?id=12&type=3&datatype=1".
     */
    private String getFullURL(int type, int id, int datatype) {
        String BASE_URL = ConnectServerObject.BASE_URL;
        String strURL = BASE_URL + "tour/down?id=%d&type=%d&datatype=%d";

        if (type == 13) {
            strURL = BASE_URL + "audio/r/" + id + "/audio.zip";
        } else {
            strURL = String.format(strURL, id, type, datatype);
            Log.d("zhouxi", strURL);
            MyApp.saveLog("params=" + strURL, "getFullURL.log");
        }

        return strURL;
    }


    /**
     * The element order is relied on everywhere: index 0 is id, 1 is type, 2 is name and 3 is
     * downloadType. All of them are read back by position.
     */
    private String[] getObjectStringArray(int id, int type, String name, int downloadType) {
        String[] strings = new String[]{"" + id, "" + type, name, "" + downloadType};
        return strings;
    }

    /**
     * 添加下载列表 -单一对象
     */
    public static void sendAddDownloadBoradcast(Context context, DownloadDataPackageObject object) {
        // A null object is ignored. Otherwise it is wrapped in a one-element list and sent through
        // the list overload.
        if (object != null) {
            List<DownloadDataPackageObject> objects = new ArrayList<>();
            objects.add(object);
            sendAddDownloadBoradcast(context, objects);
        }
    }

    /**
     * 添加下载列表
     */
    public static void sendAddDownloadBoradcast(Context context, List<DownloadDataPackageObject> downloadDataPackageObjects) {

        // Sends the list under the key "list" that broadcastReceiver reads. A null or empty list
        // sends nothing.
        MyApp.saveLog("sendAddDownloadBoradcast downloadDataPackageObjects=" + (downloadDataPackageObjects == null ? 0 : downloadDataPackageObjects.size()), "DataDownloadPopupWindow.log");

        if (downloadDataPackageObjects != null && downloadDataPackageObjects.size() > 0) {
            MyApp.saveLog("sendAddDownloadBoradcast called", "DataDownloadPopupWindow.log");

            Intent intent = new Intent();
            intent.setAction(ADD_OBJECT_DOWNLOAD_ACTION);

            Bundle bundle = new Bundle();
            // The cast needs a List implementation that is Serializable, as ArrayList is. Any
            // other implementation throws ClassCastException here.
            bundle.putSerializable("list", (Serializable) downloadDataPackageObjects);

            intent.putExtras(bundle);

            // The receiver is registered dynamically in onStartCommand, so the request is only
            // handled while the service is running.
            context.sendBroadcast(intent);
        }
    }

    /**
     * 暂停下载列表 -单一对象
     */
    public static void sendPauseDownloadBroadcast(Context context, int id, int type) {
        // The receiver compares these ints with the strings stored in waitingList, through "" +
        // id.
        Intent intent = new Intent();
        intent.setAction(PAUSE_OBJECT_ACTION);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        context.sendBroadcast(intent);
    }

    /**
     * 删除下载列表 -单一对象
     */
    public static void sendDeleteDownloadItemBroadcast(Context context, int id, int type) {
        // Deletes every table row of the tour and removes its queued entries, stopping the
        // downloader if the head is affected.
        Intent intent = new Intent();
        intent.setAction(DELETE_OBJECT_ACTION);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        context.sendBroadcast(intent);
    }

    private void sendDownloadServiceStartBroadcast() {
        Intent intent = new Intent();
        intent.setAction(START_SERVICE_BROADCAST_ACTION);
        sendBroadcast(intent);
        MyApp.saveLog("DownloadService  sendDownloadServiceStartBroadcast called", "NewModuleSingleActivity.log");
    }

    private void sendDownloadServiceStopBroadcast() {
        Intent intent = new Intent();
        intent.setAction(STOP_SERVICE_BROADCAST_ACTION);
        sendBroadcast(intent);
    }

    /**
     * Relays the downloader's byte counts unchanged, tagged with the head entry's identity.
     */
    private void sendFileDownloadProgressBroadcast(int id, int type, int downloadType, String name, long allLength, long nowLength) {

        Intent intent = new Intent();
        intent.setAction(DOWNLOAD_ACTION_PROGRESS);

        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("downloadType", downloadType);
        intent.putExtra("name", name);
        intent.putExtra("allLength", allLength);
        intent.putExtra("nowLength", nowLength);

        sendBroadcast(intent);


    }

    /**
     * downloadType is 21, 1 or 22 depending on which zips UnzipAsyncTask found, or 0 when it found
     * none.
     */
    private void sendFileUnzipBroadcast(int id, int type, int downloadType) {
        Log.d("zhouxi", "发送解压广播");
        Intent intent = new Intent(DOWNLOAD_ACTION_UNZIP);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("downloadType", downloadType);
        sendBroadcast(intent);
    }

    /**
     * Sent once per kind whose zip was found, after its row was marked successful.
     */
    private void sendFileDownloadCompleteBroadcast(int id, int type, int downloadType) {
        Log.d("zhouxi", "发送下载成功广播");
        Intent intent = new Intent(DOWNLOAD_ACTION_SUCCESS);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("downloadType", downloadType);
        sendBroadcast(intent);
    }

    /**
     * Sent once per table row of the tour. The row's kind is passed in but is not put on the
     * intent.
     */
    private void sendFilePauseDownloadBroadcast(int id, int type, int downloadType) {
        Log.d("zhouxi", "发送下载暂停广播");
        Intent intent = new Intent(DOWNLOAD_ACTION_PAUSE);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        sendBroadcast(intent);
    }

    private void sendFileDeleteDownloadBroadcast(int id, int type) {
        Log.d("zhouxi", "发送删除文件广播");
        Intent intent = new Intent(DOWNLOAD_ACTION_DELETE);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        sendBroadcast(intent);
    }

    /**
     * Opened lazily and shared by every static and instance query. It stays open for the life of
     * the process.
     */
    private static SQLiteDatabase sqliteDataBase;

    /**
     * Returns null if opening the database failed, because initDataBase then leaves the field
     * unset.
     */
    public static SQLiteDatabase getSQLiteDatabase() {
        if (sqliteDataBase == null) {
            initDataBase();
        }
        return sqliteDataBase;
    }

    public static void initDataBase() {
        if (sqliteDataBase == null) {
            // Creates the main folder and its "db" subfolder if needed, so the database can be
            // created inside them.
            File mainfolder = new File(DefinitionAdv.getMainfolder());
            if (!mainfolder.exists()) {
                mainfolder.mkdirs();
            }
            File path = new File(mainfolder, "db");
            if (!path.exists()) {
                path.mkdirs();
            }

            try {
                // CREATE TABLE has no IF NOT EXISTS, so after the first run it throws because the
                // table exists. The catch only logs this. The handle is already assigned by then,
                // so the database stays usable.
                sqliteDataBase = MyApp.getInstance().openOrCreateDatabase(path.toString() + "/download.db", MODE_PRIVATE, null);
                // Column positions are fixed: 0 _id, 1 tour_id, 2 tour_type, 3 data_type, 4
                // tour_name, 5 download_time, 6 status, 7 length. Other methods read SELECT *
                // results by these indices.
                String CREATE_TABLE = "CREATE TABLE " + "download" + " (" +
                        "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "tour_id" + " INTEGER , " +
                        "tour_type" + " INTEGER ," +
                        "data_type" + " INTEGER ," +
                        "tour_name" + " TEXT , " +
                        "download_time" + " INTEGER, " +
                        "status" + " INTEGER, " +
                        "length" + " INTEGER" +
                        ")";
                sqliteDataBase.execSQL(CREATE_TABLE);
            } catch (Exception e) {
                Log.d("zhouxi", "downloadService:" + e.getMessage());
            }

        }
    }

    /**
     * Returns the total row count of the table. The aggregate returns a single row, so the loop
     * reads it once.
     */
    public static int testDatabase() {
        SQLiteDatabase sqlDB = getSQLiteDatabase();
        String query = "SELECT count(*) countme FROM " + "download";
        int counter = 0;
        if (query != null) {
            Cursor cursor = sqlDB.rawQuery(query, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    counter = cursor.getInt(0);
                }
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        return counter;
    }

    /**
     * Upserts rows as waiting (status 1). Existing matching rows get status 1 and keep their
     * length and time. Rows for kinds not yet present are inserted with the current time and the
     * given length. Kinds other than 21, 1 and 22 do nothing.
     */
    private void writeStartStatusTODataBase(int id, int type, String name, long dataLength, long audioLength, int downloadType) {
        SQLiteDatabase sqlDB = getSQLiteDatabase();
        boolean isAudio = false;
        boolean isData = false;

        int whileCount = 0;


        if (downloadType == DOWNLOAD_TYPE_AUDIO || downloadType == DOWNLOAD_TYPE_DATA || downloadType == 22) {

            //先更新
            String query = null;
            if (downloadType == DOWNLOAD_TYPE_AUDIO) {
                query = "SELECT * FROM " + "download" + " WHERE (tour_id=" + id + " AND tour_type=" + type + " AND data_type=" + DOWNLOAD_TYPE_AUDIO + ")";

            } else if (downloadType == DOWNLOAD_TYPE_DATA) {
                query = "SELECT * FROM " + "download" + " WHERE (tour_id=" + id + " AND tour_type=" + type + " AND data_type=" + DOWNLOAD_TYPE_DATA + ")";
            } else if (downloadType == 22) {
                // For 22 the query takes every row of the tour, and isAudio and isData record
                // which kinds already exist.
                query = "SELECT * FROM " + "download" + " WHERE (tour_id=" + id + " AND tour_type=" + type + ")";
            }
            Log.d("zhouxi", TAG + "query:" + query);
            if (query != null) {
                Cursor cursor = sqlDB.rawQuery(query, null);

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        whileCount++;
                        int _id = cursor.getInt(0);

                        int data_type = cursor.getInt(3);

                        if (data_type == DOWNLOAD_TYPE_AUDIO) {
                            isAudio = true;
                        } else if (data_type == DOWNLOAD_TYPE_DATA) {
                            isData = true;
                        }

                        query = "UPDATE " + "download" + " SET " + "status" + "=" + 1 + " WHERE _id=" + _id;

                        sqlDB.execSQL(query);
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }
            }


            //判断这个数据在不在
            if (downloadType == DOWNLOAD_TYPE_AUDIO || downloadType == DOWNLOAD_TYPE_DATA) {
                // A single-kind row is inserted only when no row of that kind existed.
                if (whileCount == 0) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("tour_id", id);
                    contentValues.put("tour_type", type);
                    contentValues.put("data_type", downloadType);
                    contentValues.put("tour_name", name);
                    contentValues.put("download_time", System.currentTimeMillis());
                    contentValues.put("status", 1);

                    if (downloadType == DOWNLOAD_TYPE_AUDIO) {
                        contentValues.put("length", audioLength);
                    }

                    if (downloadType == DOWNLOAD_TYPE_DATA) {
                        contentValues.put("length", dataLength);
                    }

                    sqlDB.insert("download", null, contentValues);
                }
            } else if (downloadType == 22) {
                // Two rows mean both kinds exist, so nothing is inserted. Otherwise only the
                // missing kinds are inserted. Example: a tour with only a data row gives
                // whileCount 1 and isData true, so only an audio row is inserted.
                if (whileCount != 2) {

                    if (!isAudio) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("tour_id", id);
                        contentValues.put("tour_type", type);
                        contentValues.put("data_type", DOWNLOAD_TYPE_AUDIO);
                        contentValues.put("tour_name", name);
                        contentValues.put("download_time", System.currentTimeMillis());
                        contentValues.put("status", 1);
                        contentValues.put("length", audioLength);
                        sqlDB.insert("download", null, contentValues);
                    }

                    if (!isData) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("tour_id", id);
                        contentValues.put("tour_type", type);
                        contentValues.put("data_type", DOWNLOAD_TYPE_DATA);
                        contentValues.put("tour_name", name);
                        contentValues.put("download_time", System.currentTimeMillis());
                        contentValues.put("status", 1);
                        contentValues.put("length", dataLength);
                        sqlDB.insert("download", null, contentValues);
                    }
                }
            }


        }
    }

    /**
     * Counts the rows of a tour across kinds. Normally this is 0, 1 or 2.
     */
    public static int getDBCount(int id, int type) {
        int countMe = 0;
        SQLiteDatabase sqlDB = getSQLiteDatabase();
        String query = "SELECT count(*) FROM " + "download" + " WHERE tour_id=" + id + " AND tour_type=" + type;

        Log.d("zhouxi", TAG + "query:" + query);
        if (query != null) {
            Cursor cursor = sqlDB.rawQuery(query, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {

                    countMe = cursor.getInt(0);
                }
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        return countMe;
    }

    /**
     * Sets status 0 on the tour's rows of one kind and leaves the length unchanged.
     */
    private void updateSuccessStatusTODataBase(int id, int type, int downloadType) {
        SQLiteDatabase sqlDB = getSQLiteDatabase();
        String query;
        Cursor cursor;
        query = "SELECT * FROM " + "download" + " WHERE (tour_id=" + id + " AND tour_type=" + type + " AND data_type=" + downloadType + ")";
        Log.d("zhouxi", TAG + "query:" + query);
        cursor = sqlDB.rawQuery(query, null);
        while (cursor.moveToNext()) {
            int _id = cursor.getInt(0);
            query = "UPDATE " + "download" + " SET " + "status" + "=" + 0 + " WHERE _id=" + _id;
            Log.d("zhouxi", TAG + "query:" + query);
            sqlDB.execSQL(query);
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Sets status 0 and replaces the stored length. UnzipAsyncTask passes the downloaded zip's
     * size in bytes, which overwrites the length recorded at queue time.
     */
    public static void updateSuccessStatusTODataBase(int id, int type, int downloadType, long dataLength) {
        SQLiteDatabase sqlDB = getSQLiteDatabase();
        String query;
        Cursor cursor;
        query = "SELECT * FROM " + "download" + " WHERE (tour_id=" + id + " AND tour_type=" + type + " AND data_type=" + downloadType + ")";
        Log.d("zhouxi", TAG + "query:" + query);
        cursor = sqlDB.rawQuery(query, null);
        while (cursor.moveToNext()) {
            int _id = cursor.getInt(0);
            query = "UPDATE " + "download" + " SET " + "status" + "=" + 0 + " WHERE _id=" + _id;

            Log.d("zhouxi", TAG + "query:" + query);
            sqlDB.execSQL(query);

            query = "UPDATE " + "download" + " SET " + "length" + "=" + dataLength + " WHERE _id=" + _id;
            Log.d("zhouxi", TAG + "query:" + query);
            sqlDB.execSQL(query);
        }

        if (cursor != null) {
            cursor.close();
        }
    }


    /**
     * Uses this local list, not the static pauseList field. Ids are collected and a pause
     * broadcast is sent per row during the cursor walk. The rows are then updated to status 2 with
     * download_time set to the current time.
     */
    private void updatePauseStatusToDataBase(int id, int type) {
        SQLiteDatabase sqlDB = getSQLiteDatabase();
        String query;
        Cursor cursor;
        query = "SELECT * FROM " + "download" + " WHERE (tour_id=" + id + " AND tour_type=" + type + ")";
        cursor = sqlDB.rawQuery(query, null);
        List<Integer> pauseList = new ArrayList<>();
        while (cursor.moveToNext()) {
            int _id = cursor.getInt(0);

            int dataType = cursor.getInt(3);
            pauseList.add(_id);

            sendFilePauseDownloadBroadcast(id, type, dataType);
        }

        for (Integer integer : pauseList) {
            query = "UPDATE " + "download" + " SET " + "status" + "=" + 2 + " , " + "download_time" + "=" + System.currentTimeMillis() + " WHERE _id=" + integer;
            sqlDB.execSQL(query);
        }


        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * The delete broadcast is sent even when no row matched.
     */
    private void removeItemFormDataBase(int id, int type) {
        SQLiteDatabase sqlDB = getSQLiteDatabase();
        String query;
        Cursor cursor;
        query = "SELECT _id FROM " + "download" + " WHERE (tour_id=" + id + " AND tour_type=" + type + ")";
        cursor = sqlDB.rawQuery(query, null);
        List<Integer> deleteList = new ArrayList<>();
        while (cursor.moveToNext()) {
            int _id = cursor.getInt(0);
            deleteList.add(_id);
        }

        for (Integer integer : deleteList) {
            query = "DELETE FROM download WHERE _id=" + integer;
            sqlDB.execSQL(query);
        }

        sendFileDeleteDownloadBroadcast(id, type);

        if (cursor != null) {
            cursor.close();
        }

    }

    /**
     * Merges rows into one object per tour, keyed "tour_id_tour_type". The first row seen supplies
     * sort_id, name and time, and each row fills in its kind's flag, length and status. Example:
     * rows (_id 4, tour 7/2, kind 21) and (_id 5, tour 7/2, kind 1) give one object with sort_id 4
     * and both flags set.
     */
    public static List<DownloadDataBaseObject> getDownloadList() {

        SQLiteDatabase sqlDB = getSQLiteDatabase();
        Cursor cursor;
        String query;
        query = "SELECT * FROM download";
        ArrayMap<String, DownloadDataBaseObject> temArray = new ArrayMap<>();

        // Reads the static field directly. This works because the getSQLiteDatabase call above has
        // just initialised it.
        cursor = sqliteDataBase.rawQuery(query, null);
        if (cursor != null) {
            DownloadDataBaseObject exist = null;
            while (cursor.moveToNext()) {
                int _id = cursor.getInt(0);
                int tour_id = cursor.getInt(1);
                int tour_type = cursor.getInt(2);
                int data_type = cursor.getInt(3);
                String tour_name = cursor.getString(4);
                long download_time = cursor.getLong(5);
                int status = cursor.getInt(6);

                long length = cursor.getLong(7);

                if ((exist = temArray.get(tour_id + "_" + tour_type)) != null) {
                    if (data_type == DOWNLOAD_TYPE_AUDIO) {
                        exist.isDownloadAudio = true;
                        exist.audioDownloadLength = length;
                        exist.audioDownloadStatus = status;
                    } else if (data_type == DOWNLOAD_TYPE_DATA) {
                        exist.isDownloadData = true;
                        exist.dataDownloadLength = length;
                        exist.dataDownloadStatus = status;
                    }
                    Log.d("zhouxi", "query非空" + exist.tour_name + "," + exist.isDownloadAudio + "," + exist.isDownloadData + "data_type:" + data_type);
                } else {
                    Log.d("zhouxi", "query空" + data_type);
                    exist = new DownloadDataBaseObject();
                    exist.sort_id = _id;
                    exist.tour_id = tour_id;
                    exist.tour_type = tour_type;
                    exist.tour_name = tour_name;
                    exist.download_time = download_time;
                    if (data_type == DOWNLOAD_TYPE_AUDIO) {
                        exist.isDownloadAudio = true;
                        exist.audioDownloadLength = length;
                        exist.audioDownloadStatus = status;
                    } else if (data_type == DOWNLOAD_TYPE_DATA) {
                        exist.isDownloadData = true;
                        exist.dataDownloadLength = length;
                        exist.dataDownloadStatus = status;
                    }
                    temArray.put(tour_id + "_" + tour_type, exist);
                }
            }
        }

        List<DownloadDataBaseObject> list = new ArrayList<>();
        if (temArray.size() > 0) {
            Iterator<String> iterator = temArray.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                DownloadDataBaseObject downloadDataBaseObject = temArray.get(key);
                list.add(downloadDataBaseObject);
            }
        }

        // ArrayMap does not keep insertion order, so the result is sorted by sort_id, which orders
        // tours by their earliest row id.
        Collections.sort(list, new Comparator<DownloadDataBaseObject>() {
            @Override
            public int compare(DownloadDataBaseObject lhs, DownloadDataBaseObject rhs) {
                Integer lSort = lhs.sort_id;
                Integer rSort = rhs.sort_id;

                return lSort.compareTo(rSort);
            }
        });

        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * 判断这个数据是否已下载
     *
     * @return 0表示已下载,-1表示无记录,其他为数据库中的下载状态
     */
    public static int isThisItemDownload(int id, int type, int dataType) {
        // For 22 the result is 0 only when audio and data both count as done. Otherwise it is -1,
        // never a pending status. For 21 it is 0 or -1. For 1 it is the last matching row's status
        // or -1, with the bundled-asset rule able to override it to 0.
        SQLiteDatabase sqLiteDatabase = getSQLiteDatabase();

        int download = -1;
        if (dataType == 22) {
            int isDataDownload = -1;
            int isAudioDownload = -1;
            String query = "SELECT * FROM " + "download" + " WHERE (tour_id=" + id + " AND tour_type=" + type + " AND data_type=" + 1 + ")";
            Cursor cursor;
            cursor = sqLiteDatabase.rawQuery(query, null);
            if (cursor != null && !cursor.isClosed()) {
                while (cursor.moveToNext()) {
                    isDataDownload = cursor.getInt(6);
                }
            }


            if (cursor != null) {
                cursor.close();
            }


            // isAudioDownload is still -1 here, since the table is never read for audio. Audio
            // completion therefore depends only on TourDataTool.isAllAudioDataComplete.
            if (isAudioDownload == -1 && TourDataTool.isAllAudioDataComplete(id, type)) {
                isAudioDownload = 0;
            }

            // When the app type is 1, the tour is the app's main scene and the asset "data.zip"
            // exists, the data part counts as downloaded whatever the table says.
            if (GlobalParam.getCurrentAppType() == 1) {
                int local_type = GlobalParam.getInstance().getAppMainSceneType();
                int local_id = GlobalParam.getInstance().getAppMainSceneId();

                if (local_id == id && local_type == type) {
                    if (AssetsUtil.isAssetFileExist("data.zip")) {
                        isDataDownload = 0;
                    }
                }
            }

            if (isAudioDownload == 0 && isDataDownload == 0) {
                download = 0;
            }

        } else if (dataType == DOWNLOAD_TYPE_AUDIO) {
            if (TourDataTool.isAllAudioDataComplete(id, type)) {
                download = 0;
            }
        } else if (dataType == DOWNLOAD_TYPE_DATA) {
            String query = "SELECT * FROM " + "download" + " WHERE (tour_id=" + id + " AND tour_type=" + type + " AND data_type=" + dataType + ")";
            Cursor cursor;
            cursor = sqLiteDatabase.rawQuery(query, null);
            if (cursor != null && !cursor.isClosed()) {
                while (cursor.moveToNext()) {
                    // If several rows match, the last one's status wins.
                    download = cursor.getInt(6);
                }
            }

            Log.d(TAG, "isThisItemDownload:" + download);

            if (cursor != null) {
                cursor.close();
            }

            if (GlobalParam.getCurrentAppType() == 1) {
                int local_type = GlobalParam.getInstance().getAppMainSceneType();
                int local_id = GlobalParam.getInstance().getAppMainSceneId();

                if (local_id == id && local_type == type) {
                    if (AssetsUtil.isAssetFileExist("data.zip")) {
                        download = 0;
                    }
                }
            }
        }
        return download;
    }


    /**
     * Builds the package label followed by a progress text. nowLength 0 gives the start string,
     * exactly 100 gives the complete title, and any other value gives " now/all" through
     * OtherUtil.FormatFileSize. A dataType other than 21 or 1 gets no label.
     */
    public static String getProgress(Context context, long lAlllength, long lNowLength, int dataType) {
        String strPackageName = "";
        if (dataType == DOWNLOAD_TYPE_AUDIO) {
            strPackageName = context.getResources().getString(R.string.audio_package);
        } else if (dataType == DOWNLOAD_TYPE_DATA) {
            strPackageName = context.getResources().getString(R.string.data_package);
        }

        String strPercent;
        if (lNowLength == 0) {
            strPercent = context.getResources().getString(R.string.download_start);
        } else if (lNowLength == 100) {
            strPercent = context.getResources().getString(R.string.DOWNLOAD_COMPLETE_TITLE);
        } else {
            strPercent = " " + OtherUtil.FormatFileSize(lNowLength, "0.0") + "/" + OtherUtil.FormatFileSize(lAlllength, "0.0");
        }

        return strPackageName + strPercent;
    }


    /**
     * Appends strContent to a log file named logFile plus ".txt".
     */
    private void Loge(String logFile, String strContent) {
        MyApp.saveLog(strContent, logFile + ".txt");
    }

    /**
     * An inner class, so it can call the service's getTmpPath, send methods and prepareDownload.
     * It extracts the finished zips of one tour in the background, then updates the table and the
     * queue on the main thread.
     */
    class UnzipAsyncTask extends AsyncTask<Void, Void, Void> {

        private int nowID;
        private int nowType;

        private boolean isAudio;
        private boolean isData;

        /**
         * Number of zips found for the tour, from 0 to 2. onPostExecute uses it to choose which
         * rows to mark successful.
         */
        private int count;

        /**
         * Sizes of the found zip files in bytes. They become the stored row lengths.
         */
        private long dataSize = 0;
        private long audioSize = 0;

        public UnzipAsyncTask(int nowID, int nowType) {
            this.nowID = nowID;
            this.nowType = nowType;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Looks for both kinds' zips of the tour, whichever kind just finished. For example,
            // nowID 12 and nowType 3 check "12_3_21.zip" and "12_3_1.zip" in the tmp folder.
            if (!this.isCancelled()) {
                Log.d("zhouxi", TAG + "解压");
                int type = 0;
                String parent = getTmpPath() + File.separator;

                final List<String> files = new ArrayList<>();
                final File audioFile;
                final File dataFile;

                String audio = "" + this.nowID + "_" + this.nowType + "_" + DOWNLOAD_TYPE_AUDIO;
                audioFile = new File(parent + audio + ".zip");

                if (audioFile.exists()) {
                    files.add(audio);
                    isAudio = true;
                    count++;

                    type = DOWNLOAD_TYPE_AUDIO;
                    audioSize = audioFile.length();
                }

                String data = "" + this.nowID + "_" + this.nowType + "_" + DOWNLOAD_TYPE_DATA;
                dataFile = new File(parent + data + ".zip");

                if (dataFile.exists()) {
                    files.add(data);
                    isData = true;
                    count++;

                    // type ends as 21 for audio only, 1 for data only, 22 for both, and 0 for
                    // none.
                    if (type != DOWNLOAD_TYPE_AUDIO) {
                        type = DOWNLOAD_TYPE_DATA;
                    } else {
                        type = 22;
                    }

                    dataSize = dataFile.length();
                }
                // The unzip broadcast is sent before extraction starts, including when no zip was
                // found.
                sendFileUnzipBroadcast(this.nowID, this.nowType, type);

                for (int i = 0; i < files.size(); i++) {
                    String name = files.get(i);
                    Log.d("zhouxi", TAG + "解压:" + name);
                    // Index 2 of the id_type_kind name tells UnZipUtil which kind it is
                    // extracting.
                    int downloadType = DataLoad.getIntVal(name.split("_")[2]);
                    UnZipUtil.unZipAudioFiles(new File(DownloadService.this.getTmpPath() + File.separator + name + ".zip"), downloadType);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!isCancelled()) {
                //更新数据库，记录在发送广播
                if (DownloadService.waitingList.size() > 0) {
                    String[] data = DownloadService.waitingList.get(0);
                    if (data != null) {
                        int id = DataLoad.getIntVal(data[0]);
                        int type = DataLoad.getIntVal(data[1]);
                        int downloadType = DataLoad.getIntVal(data[3]);

                        Log.d("zhouxi", "i am here query:" + "zipCount" + isAudio + isData);
                        // With one zip, the head's kind picks the size. Example: head {12,3,n,1}
                        // with only the data zip gives dataSizeTmp = dataSize. Any other kind
                        // falls back to audioSize.
                        if (count == 1) {
                            long dataSizeTmp = audioSize;

                            if (downloadType == DOWNLOAD_TYPE_DATA) {
                                dataSizeTmp = dataSize;
                            }
                            Log.d("zhouxi", "dataSizeTmp=" + dataSizeTmp);
                            DownloadService.updateSuccessStatusTODataBase(id, type, downloadType, dataSizeTmp);
                        } else if (count == 2) {
                            DownloadService.updateSuccessStatusTODataBase(id, type, DOWNLOAD_TYPE_DATA, dataSize);
                            DownloadService.updateSuccessStatusTODataBase(id, type, DOWNLOAD_TYPE_AUDIO, audioSize);
                        }

                        if (isAudio) {
                            DownloadService.this.sendFileDownloadCompleteBroadcast(id, type, DOWNLOAD_TYPE_AUDIO);
                        }

                        if (isData) {
                            DownloadService.this.sendFileDownloadCompleteBroadcast(id, type, DOWNLOAD_TYPE_DATA);
                        }

                        // The head is removed only now, after the table update. Progress
                        // broadcasts during the download and the unzip therefore kept pointing at
                        // this entry.
                        DownloadService.waitingList.remove(0);
                    }
                }
                // Starts the next queued entry. If the queue is now empty, prepareDownload only
                // clears sharedDownloader.
                prepareDownload();
            }
        }
    }

}

/*
 * Shows the user's offline downloads in two tabs, in progress and completed, and keeps them in
 * step with the download service through broadcasts. On create it makes sure DownloadService is
 * running, builds both fragments and loads the list; initData re-partitions
 * DownloadService.getDownloadList by DownloadDataBaseObject.isDownload on every resume and on a
 * non-OK returned result. A receiver registered in onCreate and unregistered in onDestroy routes
 * success, progress, pause, delete and unzip broadcasts into the fragments. Long-pressing a
 * completed item opens a confirm dialog whose delete choice runs DeleteFilesAsyncTask, then
 * removes the database rows and the list entry and broadcasts the deletion.
 */
package com.alnora.gzhgspb.total.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.total.MyActivity;
import com.alnora.gzhgspb.total.fragment.MyFragment;
import com.alnora.gzhgspb.total.model.DownloadDataPackageObject;
import com.alnora.gzhgspb.total.model.OnRecyclerOnClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadActivity extends MyActivity {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private DownloadingFragment downloadingFragment;
    private BroadcastReceiver broadcastReceiver;
    private DownloadFragment downloadFragment;
    /**
     * Items whose every requested part has status 0, shown in the completed tab.
     */
    private List<DownloadDataBaseObject> downloadSuccessList;
    /**
     * All other items, paused or still running, shown in the in-progress tab.
     */
    private List<DownloadDataBaseObject> downloadProgressList;

    private String TAG = "DownloadActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the service only if its static flag says it is not already running, so initData
        // has a service to read the list from.
        if (!DownloadService.isServiceStart) {
            DownloadService.startDownloadService(this);
        }
        // isFromSingleVersion and the package object decide what the toolbar's download action
        // opens.
        if (getIntent().getExtras() != null) {
            isFromSingleVersion = getIntent().getExtras().getBoolean("isFromSingleVersion", false);
            downloadDataPackageObject = (DownloadDataPackageObject) getIntent().getExtras().getSerializable("object");
        }
        downloadSuccessList = new ArrayList<>();
        downloadProgressList = new ArrayList<>();
        setContentView(R.layout.total_activity_download);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setTitle(getString(R.string.my_download));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        List<MyFragment> fragments = new ArrayList<MyFragment>();
        downloadFragment = new DownloadFragment();
        downloadFragment.setTitle(getString(R.string.download_ok));
        downloadFragment.setOnRecyclerOnLongClickListener(onDownloadItemLongClickListener);
        downloadingFragment = new DownloadingFragment();
        downloadingFragment.setTitle(getString(R.string.downloading));
        // Order matters: index 0 is the in-progress tab and index 1 the completed tab, which
        // checkListSize relies on.
        fragments.add(downloadingFragment);
        fragments.add(downloadFragment);
        DownloadFragmentPagerAdapter downloadFragmentPagerAdapter = new DownloadFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(downloadFragmentPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        Loge(TAG,"onCreate called");
        // initData runs here and again in onResume, so on first launch the lists are built twice;
        // the receiver is registered afterwards, so broadcasts reach fragments that already hold
        // data.
        initData();
        registerReceiver();
    }

    /**
     * Clears both lists before refilling so repeated calls do not duplicate entries; an item with
     * neither part requested counts as not downloaded and lands in the in-progress list.
     */
    private void initData() {
        downloadSuccessList.clear();
        downloadProgressList.clear();
        List<DownloadDataBaseObject> allObjects = DownloadService.getDownloadList();
        for (DownloadDataBaseObject downloadDataBaseObject : allObjects) {
            boolean isDownload = downloadDataBaseObject.isDownload();
            Loge(TAG,"query" + isDownload + "," + downloadDataBaseObject.tour_name + "," + downloadDataBaseObject.isDownloadAudio + "," + downloadDataBaseObject.isDownloadData);
            if (isDownload) {
                downloadSuccessList.add(downloadDataBaseObject);
                Loge(TAG,(TAG + downloadDataBaseObject.tour_name + "已经下载"));
            } else {
                downloadProgressList.add(downloadDataBaseObject);
                Loge(TAG,(TAG + downloadDataBaseObject.tour_name + "没下完或暂停"));
            }
        }
        Loge(TAG,(TAG + downloadSuccessList.size() + "," + downloadProgressList.size()));
        // Only the completed list is sorted; the in-progress list keeps the order the service
        // returned.
        sortList(downloadSuccessList);
        downloadingFragment.setDataSet(downloadProgressList);
        downloadFragment.setDownloadListObject(downloadSuccessList);
        checkListSize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up status changes made while another screen was in
        // front.
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(getString(R.string.i_want_download));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        View view = LayoutInflater.from(this).inflate(R.layout.actionview_show_download, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_name);
        textView.setText(getString(R.string.i_want_download));
        // For app type 1 the action item is removed from the menu, although the view is still
        // inflated and given a click listener below.
        if (GlobalParam.getCurrentAppType() == 1) {
            textView.setVisibility(View.GONE);
            menu.removeItem(item.getItemId());
        }

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // From the single version with a package object, opens SelectSubDownloadActivity
                // for a result under the request code
                // MapVoiceSelectActivity.GOTO_MapVoiceSelectActivity; without that object the
                // click does nothing. Otherwise the main true voice screen is started.
                if (isFromSingleVersion) {
                    if (downloadDataPackageObject != null) {
                        Intent intent = new Intent(DownloadActivity.this, SelectSubDownloadActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("object", downloadDataPackageObject);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, MapVoiceSelectActivity.GOTO_MapVoiceSelectActivity);
                    }
                } else {
                    MyApp.startMainTrueVoiceActivity(DownloadActivity.this, null, true);
                }
            }
        });
        item.setActionView(view);
        return super.onCreateOptionsMenu(menu);
    }


    boolean stopResume = false;

    /**
     * Set on the completed tab as its long-click listener; o[0] must be the DownloadDataBaseObject
     * of the pressed row, or the cast fails.
     */
    private OnRecyclerOnClickListener onDownloadItemLongClickListener = new OnRecyclerOnClickListener() {
        @Override
        public void onRecyclerOnClick(int position, Object... o) {
            DownloadDataBaseObject downloadDataBaseObject = (DownloadDataBaseObject) o[0];
            createDeleteDialog(position, downloadDataBaseObject).show();
        }
    };

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        // RESULT_OK from the selection screen closes this screen; any other result reloads both
        // lists from the service.
        if (arg0 == MapVoiceSelectActivity.GOTO_MapVoiceSelectActivity) {
            if (arg1 == Activity.RESULT_OK) {
                finish();
            } else {
                initData();
            }
        }
        super.onActivityResult(arg0, arg1, arg2);
    }

    /**
     * Switches to the completed tab (index 1) only when nothing is in progress but something is
     * finished; for example 0 running and 3 finished jumps there, while 1 running and 3 finished
     * stays on the current tab.
     */
    private void checkListSize() {
        int downloadingCount = downloadingFragment.size();
        int downloadCount = downloadFragment.getListObjectList().size();
        if (downloadingCount == 0 && downloadCount > 0) {
            viewPager.setCurrentItem(1, true);
        }
    }

    /**
     * Sorts ascending by download_time, so the oldest finished item comes first; Long.compareTo
     * gives a correct sign where subtracting two long times could overflow an int result.
     */
    private void sortList(List<DownloadDataBaseObject> list) {
        Collections.sort(list, new Comparator<DownloadDataBaseObject>() {
            @Override
            public int compare(DownloadDataBaseObject lhs, DownloadDataBaseObject rhs) {
                Long l = lhs.download_time;
                Long r = rhs.download_time;
                return l.compareTo(r);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Guarded because the receiver exists only once registerReceiver has run.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DOWNLOAD_ACTION_SUCCESS");
        intentFilter.addAction("DOWNLOAD_ACTION_PROGRESS");
        intentFilter.addAction("DOWNLOAD_ACTION_PAUSE");
        intentFilter.addAction("DOWNLOAD_ACTION_DELETE");
        intentFilter.addAction("DOWNLOAD_ACTION_UNZIP");
        // The receiver is created once and reused, so unregisterReceiver in onDestroy gets the
        // same instance that was registered.
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals("DOWNLOAD_ACTION_SUCCESS")) {
                        Log.e("dl_trace", "DOWNLOAD_SUCCESS");
                        // Missing extras default to -1, and the fragments receive that value
                        // unchanged.
                        int tour_id = intent.getIntExtra("id", -1);
                        int tour_type = intent.getIntExtra("type", -1);
                        int downloadType = intent.getIntExtra("downloadType", -1);
                        if (downloadingFragment != null) {
                            // updateDownloadSuccess returns the finished item when the in-progress
                            // tab held it, and that item is then appended to the completed tab; a
                            // null return means nothing moves.
                            DownloadDataBaseObject appendObject = downloadingFragment.updateDownloadSuccess(tour_id,tour_type, downloadType);
                            if (appendObject != null) {
                                if (downloadFragment != null){
                                    downloadFragment.addNewItem(appendObject);
                                }
                            }
                        }
                    } else if (action.equals("DOWNLOAD_ACTION_PROGRESS")) {
                        Log.e("dl_trace", "DOWNLOAD_PROGRESS");
                        int id = intent.getIntExtra("id", -1);
                        int type = intent.getIntExtra("type", -1);
                        int downloadType = intent.getIntExtra("downloadType", -1);
                        String audioName = intent.getStringExtra("name");
                        long allLength = intent.getLongExtra("allLength", -1);
                        long length = intent.getLongExtra("nowLength", -1);
                        if (downloadingFragment != null) {
                            // Hands over bytes received so far and the total length, each -1 when
                            // the broadcast lacks them, so the in-progress row can show its share.
                            downloadingFragment.updateItemData(id, type, downloadType, audioName, length, allLength);
                        }
                    } else if (action.equals("DOWNLOAD_ACTION_PAUSE")) {
                        Log.e("dl_trace", "DOWNLOAD_ACTION_PAUSE");
                        int id = intent.getIntExtra("id", -1);
                        int type = intent.getIntExtra("type", -1);
                        if (downloadingFragment != null) {
                            downloadingFragment.updateDownloadPause(id, type);
                        }
                    } else if (action.equals("DOWNLOAD_ACTION_DELETE")) {
                        Log.e("dl_trace", "DOWNLOAD_ACTION_DELETE");
                        // deleteData below also sends this action after a completed item is
                        // removed, so this same receiver forwards that deletion to the in-progress
                        // tab.
                        int id = intent.getIntExtra("id", -1);
                        int type = intent.getIntExtra("type", -1);
                        if (downloadingFragment != null) {
                            downloadingFragment.updateDownloadFileDelete(id, type);
                        }
                    } else if (action.equals("DOWNLOAD_ACTION_UNZIP")) {
                        Log.e("dl_trace", "DOWNLOAD_ACTION_UNZIP");
                        int id = intent.getIntExtra("id", -1);
                        int type = intent.getIntExtra("type", -1);
                        int downloadType = intent.getIntExtra("downloadType", -1);
                        if (downloadingFragment != null) {
                            downloadingFragment.unzip(id,type, downloadType);
                        }
                    }
                }
            };
        }
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * The positive button carries the cancel label and only dismisses, while the negative button
     * carries the delete label and is the one that calls deleteData.
     */
    private AlertDialog createDeleteDialog(int position, final DownloadDataBaseObject downloadDataBaseObject) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case AlertDialog.BUTTON_NEGATIVE:
                        deleteData(downloadDataBaseObject);
                        dialog.dismiss();
                        break;
                    case AlertDialog.BUTTON_POSITIVE:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.total_material_design_alert_dialog)
                .setTitle(getString(R.string.hint))
                .setMessage(getString(R.string.is_delete_data))
                .setPositiveButton(getString(R.string.cancel), onClickListener)
                .setNegativeButton(getString(R.string.delete), onClickListener)
                .create();
        return alertDialog;
    }

    /**
     * File removal runs first in the background task; only after it finishes does the callback, on
     * the main thread, delete every download row with this tour_id and tour_type, drop the item
     * from the completed tab and broadcast DOWNLOAD_ACTION_DELETE with id and type to every
     * registered receiver, including this activity's own.
     */
    private void deleteData(final DownloadDataBaseObject downloadDataBaseObject) {
        DeleteFilesAsyncTask deleteFilesAsyncTask = new DeleteFilesAsyncTask(this, downloadDataBaseObject.tour_id, downloadDataBaseObject.tour_type, new DeleteFilesAsyncTask.OnDeleteFileFinish() {
            @Override
            public void onFinish() {
                SQLiteDatabase sqlDB = DownloadService.getSQLiteDatabase();
                String query = "SELECT _id FROM download WHERE (tour_id=" + downloadDataBaseObject.tour_id + " AND tour_type=" + downloadDataBaseObject.tour_type + ")";
                Cursor cursor = sqlDB.rawQuery(query, null);
                // Row ids are collected first and deleted only after the cursor has been read
                // through, so no rows change while the cursor is being iterated.
                List<Integer> deleteList = new ArrayList<Integer>();
                while (cursor.moveToNext()) {
                    int _id = cursor.getInt(0);
                    deleteList.add(_id);
                }
                for (Integer integer : deleteList) {
                    String sql = "DELETE FROM download WHERE _id=" + integer;
                    sqlDB.execSQL(sql);
                }
                downloadFragment.removeAData(downloadDataBaseObject.tour_id,downloadDataBaseObject.tour_type);
                Intent intent = new Intent();
                intent.setAction("DOWNLOAD_ACTION_DELETE");
                intent.putExtra("id", downloadDataBaseObject.tour_id);
                intent.putExtra("type", downloadDataBaseObject.tour_type);
                sendBroadcast(intent);
            }
        });
        deleteFilesAsyncTask.execute();
    }

    private boolean isFromSingleVersion = false;
    private DownloadDataPackageObject downloadDataPackageObject;

    /**
     * Appends the text to a log file named after the tag, for example DownloadActivity.txt when
     * TAG is passed.
     */
    private void Loge(String logFile,String strContent){
        MyApp.saveLog(strContent, logFile + ".txt");
    }
}

/*
 * Shows one tour package, received as a DownloadDataPackageObject in the launching intent's
 * extras, as a card in a RecyclerView. From that screen the user can play the package's audio,
 * download its data through DownloadService, or enter guide mode from two toolbar items. onCreate
 * registers with the shared RingPlayer and with DownloadService broadcasts, and onDestroy undoes
 * both. It then lists the passed object at once, or first fetches the package info from the
 * server. Download progress arrives by broadcast and is drawn in one of two places: a mask overlay
 * added above the list, or the card itself when FLAG_NEED_DOWNLOAD_DATA_WHEN_IN is set. The card
 * path goes through the now_* fields and notifyItemChanged, and playback marks its row the same
 * way through play_md5, play_status and a Handler loop.
 */
package com.alnora.gzhgspb.newmodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.ComplexObject;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.utils.AssetsUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.OtherUtil;
import com.alnora.gzhgspb.happytour.utils.RingPlayer;
import com.alnora.gzhgspb.newmodule.view.IOSProgressView;
import com.alnora.gzhgspb.newmodule.view.MaskView;
import com.alnora.gzhgspb.newmodule.view.StrokeTextView;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.service.NetWorkTools;
import com.alnora.gzhgspb.total.detail.CheckHaveDownloadPackageAsyncTask;
import com.alnora.gzhgspb.total.download.DownloadService;
import com.alnora.gzhgspb.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.gzhgspb.total.model.DecodeJSONObject;
import com.alnora.gzhgspb.total.model.DownloadDataPackageObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;
import com.alnora.gzhgspb.total.util.EnterGuiderUtil;
import com.alnora.gzhgspb.total.widget.DialogPlus;
import com.alnora.gzhgspb.trace.DateUtil;
import com.alnora.gzhgspb.tts.AudioPlayUtil;
import com.alnora.gzhgspb.tts.DownloadAsyncTask;
import com.alnora.gzhgspb.util.GuideManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements RingPlayer.OnStateChangedListener so the shared player can report when online
 * playback starts and stops; onOnlinePlayStart and onOnlinePlayStop drive the progress refresh
 * loop below.
 */
public class NewModuleSingleActivity extends AppCompatActivity implements
        RingPlayer.OnStateChangedListener {

    private static final int spanCount = 3;

    private boolean bComplexOnly = false;
    /**
     * Full tour data looked up in onCreate by the package id and type; loadDataToList reads it
     * only to fill in a missing thumbnail key, and it may be null, which that check allows.
     */
    private ITourData itData = null;

    private Toolbar toolbar;
    private RecyclerView recyclerView;

    /**
     * Backing list shared by reference with NewModuleCityAdapter, so rows appended here show after
     * a notify; the lookup helpers search it by audio key or by id and type.
     */
    private List<Object> listDataSource;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * The package this screen shows, taken from the "object" extra and replaced by the server's
     * version when getDownloadPackage succeeds. onCreate finishes the activity when it is missing,
     * and later code reads it without null checks.
     */
    private DownloadDataPackageObject inDownloadDataPackageObject;
    /**
     * Chooses between the two download displays. When true, progress is drawn on the list card and
     * tapping the card downloads or opens the item. When false, one mask overlay shows progress
     * for inDownloadDataPackageObject alone.
     */
    private boolean NEED_DOWNLOAD_DATA_WHEN_IN;
    /**
     * When true, and the app type is 1, a finished download with downloadType 21 opens a
     * true-voice screen and closes this one instead of showing the success dialog.
     */
    private boolean FLAG_NEED_SHOW_TRUEVOICEWINDOW;
    private boolean isNeedAddToDownloadService;
    /**
     * Audio key of the row now playing or being fetched. updateSeekBarProgressOrStatus finds the
     * row to refresh by comparing this key with each row's audio key, and the key is cleared when
     * playback stops.
     */
    private String play_md5;
    /**
     * clickItem sets 0 just before starting a new clip; the player callbacks then move it to 2,
     * and stopping moves it to 1.
     */
    private int play_status; // 1 is pause  2 is playing
    /**
     * Both controls start hidden and getData hides them again; the retry button reruns getData.
     */
    private ProgressBar progressBar;
    private Button btn_retry;

    private boolean bPlayed = false;

    /**
     * Created when the navigation item's spin ends and kept here so onResume can hide its dialog
     * when the user comes back to this screen.
     */
    public EnterGuiderUtil enterGuiderUtil = null;

    /**
     * Both items are added hidden in onCreateOptionsMenu; only showMenu makes them visible.
     */
    private MenuItem menuItemDownload;
    private MenuItem menuItemToNavigation;

    /**
     * Scale for every MaskView progress call. Progress values are percentages, so passing 100 of
     * 100 draws a complete mask.
     */
    protected static int SEEK_BAR_MAX = 100;
    /**
     * Overlay progress view and its text, created lazily by initMask on the first overlay
     * download. Both stay null until then, which the progress handler and stopDownload check.
     */
    private MaskView maskView;
    private TextView tv_progress;

    /**
     * Registers the player listener and the broadcast receiver before checking the extras. This
     * order matters because finishing from onCreate still leads to onDestroy, which unregisters
     * both, and unregisterReceiver throws IllegalArgumentException for a receiver that was never
     * registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.saveLog("NewModuleSingleActivity called", "devtest.log");

        RingPlayer.getShareRingPlayer().addListenerSelf(this);

        // One filter for all four DownloadService broadcasts: service started, progress, success
        // and pause. downloadBroadcastReceiver handles each of them by its action string.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("START_SERVICE_BROADCAST_ACTION");
        intentFilter.addAction("DOWNLOAD_ACTION_PROGRESS");
        intentFilter.addAction("DOWNLOAD_ACTION_SUCCESS");
        intentFilter.addAction("DOWNLOAD_ACTION_PAUSE");
        registerReceiver(downloadBroadcastReceiver, intentFilter);

        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();

            if (bundle != null) {
                // Both flags default to false when the extras omit them, which gives the overlay
                // progress display and the plain success dialog.
                NEED_DOWNLOAD_DATA_WHEN_IN = bundle.getBoolean("FLAG_NEED_DOWNLOAD_DATA_WHEN_IN", false);
                FLAG_NEED_SHOW_TRUEVOICEWINDOW = bundle.getBoolean("FLAG_NEED_SHOW_TRUEVOICEWINDOW", false);
                Serializable object = bundle.getSerializable("object");

                // A missing "object" extra, or one of another serializable type, leaves the field
                // null, and the activity finishes just below without setting a layout.
                if (object != null && object instanceof DownloadDataPackageObject) {
                    inDownloadDataPackageObject = (DownloadDataPackageObject) object;
                }
            }

        }

        if (inDownloadDataPackageObject == null) {
            finish();
        } else {
            itData = TourDataTool.getCompleteTourDataForId(inDownloadDataPackageObject.id, inDownloadDataPackageObject.type);

            Log.e("devtag", "NEED_DOWNLOAD_DATA_WHEN_IN =" + NEED_DOWNLOAD_DATA_WHEN_IN);

            Log.e("devtag", "startActivity NewModuleCityActivity onCreate called ");

            setContentView(R.layout.activity_new_module_main);

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            String name = inDownloadDataPackageObject.getName();
            MyApp.saveLog("oncreate inDownloadDataPackageObject.getAllAudiosize() = " + inDownloadDataPackageObject.getAllaudiosize(), "newmodulecity.log");
            MyApp.saveLog("oncreate inDownloadDataPackageObject.datasize = " + inDownloadDataPackageObject.getDatasize(), "newmodulecity.log");
            toolbar.setTitle(name);
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha));
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quitActivity();
                }
            });


            listDataSource = new ArrayList<>();
            recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

            // Change animations are switched off so the frequent notifyItemChanged calls from
            // progress and playback updates redraw the card in place instead of cross-fading it.
            // The cast relies on the RecyclerView's default animator, which extends
            // SimpleItemAnimator.
            RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);

            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            progressBar.setVisibility(View.GONE);

            btn_retry = (Button) findViewById(R.id.btn_retry);
            btn_retry.setVisibility(View.GONE);
            btn_retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getData();
                }
            });

            // A package with a positive data size is listed at once. Otherwise its package info is
            // fetched from the server first, and getData runs only if that request decodes to a
            // package.
            if (inDownloadDataPackageObject.getDatasize() > 0) {
                getData();
            } else {
                getDownloadPackage(inDownloadDataPackageObject.id, inDownloadDataPackageObject.type);
            }
        }
    }

    /**
     * Fetches package info for the given id and type in the background; the task's constructor
     * takes type before id. Only a status of 111 whose body parses as a JSON array and decodes to
     * a package replaces inDownloadDataPackageObject and lists it. Any other status, a null decode
     * or a JSONException leaves the list empty, and the retry button stays hidden.
     */
    private void getDownloadPackage(int id, int type) {
        CheckHaveDownloadPackageAsyncTask checkHaveDownloadPackageAsyncTask = new CheckHaveDownloadPackageAsyncTask(type, id, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {

                if (ioStatusObject.getStatus() == 111) {
                    String raw = ioStatusObject.getRaw();
                    try {
                        JSONArray jsonArray = new JSONArray(raw);

                        DownloadDataPackageObject downloadDataPackageObject = DecodeJSONObject.getDownloadDataPackageObject(jsonArray);

                        MyApp.saveLog("jsonArray=" + jsonArray, "CheckHaveDownloadPackageAsyncTask.log");

                        if (downloadDataPackageObject != null) {
                            MyApp.saveLog("getAudiosize=" + downloadDataPackageObject.getAudiosize(), "CheckHaveDownloadPackageAsyncTask.log");
                            MyApp.saveLog("getDatasize=" + downloadDataPackageObject.getDatasize(), "CheckHaveDownloadPackageAsyncTask.log");

                            NewModuleSingleActivity.this.inDownloadDataPackageObject = downloadDataPackageObject;
                            getData();
                        }

                    } catch (JSONException e) {
                        Log.e("devtag", "没有下载的东西");
                    }
                }


            }
        });
        checkHaveDownloadPackageAsyncTask.execute();
    }

    /**
     * Hides the loading and retry controls and hands the current package to loadDataToList, which
     * appends it to listDataSource on every call.
     */
    private void getData() {
        progressBar.setVisibility(View.GONE);
        btn_retry.setVisibility(View.GONE);

        loadDataToList(inDownloadDataPackageObject);
    }

    /**
     * Fills a missing thumbnail key from itData, installs a fresh adapter over the shared list,
     * appends the package as the row, and then refreshes the menu and the list. The thumbnail step
     * reads the parameter before the later null check, so callers pass a non-null object.
     */
    private void loadDataToList(DownloadDataPackageObject downloadDataPackageObjectIn) {

        if ((downloadDataPackageObjectIn.thumb_file_md5 == null || downloadDataPackageObjectIn.thumb_file_md5.equals("")) && itData != null) {
            downloadDataPackageObjectIn.thumb_file_md5 = itData.getThumbName();
        }

        // A new layout manager and adapter are set on every call. Both work on listDataSource, so
        // rows appended earlier are kept.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        adapter = new NewModuleCityAdapter(listDataSource);
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }

        /* main image */
        if (downloadDataPackageObjectIn != null) {
            listDataSource.add(downloadDataPackageObjectIn);

            Log.d("NewModuleCityActivity", "loadDataToList downloadDataPackageObjectIn.id=" + downloadDataPackageObjectIn.id);
            Log.d("NewModuleCityActivity", "loadDataToList downloadDataPackageObjectIn.type=" + downloadDataPackageObjectIn.type);
            Log.d("NewModuleCityActivity", "loadDataToList getAudiosize=" + downloadDataPackageObjectIn.getAudiosize());

            Log.d("NewModuleCityActivity", "loadCityDataToList listDataSource=" + listDataSource.size());

            // The menu and adapter updates go through runOnUiThread so they run on the UI thread
            // whichever thread called. The row is appended first because showMenu shows items only
            // when the list is non-empty.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMenu();

                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Reuses one wait dialog that cannot be closed or cancelled by an outside touch, creating it
     * on first use. startDownloadWhenStyleA shows it, and the START_SERVICE_BROADCAST_ACTION
     * handler hides it once DownloadService has started.
     */
    private void createWaitDialog() {
        if (dialogPlusWait == null) {
            dialogPlusWait = new DialogPlus(this);
        }

        dialogPlusWait.setCanceledOnTouchOutside(false);
        dialogPlusWait.setClose(false);
        dialogPlusWait.setTitleText(getString(R.string.txt_dialog_title));
        dialogPlusWait.setDesc(getString(R.string.txt_wait));
        dialogPlusWait.show();
    }

    private void hideWaitDialog() {
        if (dialogPlusWait != null) {
            dialogPlusWait.hide();
        }
    }

    /**
     * Asks for confirmation before a wifi download. Ticking the box stores downloadok=true in the
     * "ifremind" preferences, and the download menu handler reads that flag, so later wifi
     * downloads start with no dialog. Confirm starts the download and cancel only dismisses.
     */
    private void createDownloadWarningDialog() {

        DialogPlus dialogPlus = new DialogPlus(this);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(getString(R.string.txt_dialog_title));
        dialogPlus.setDesc(getString(R.string.txt_truevoice_download_warning));
        dialogPlus.setCheckText(getString(R.string.no_remind_except_wifi), false);
        dialogPlus.setPositiveButtonText(getString(R.string.btn_confirm));
        dialogPlus.setNegativeButtonText(getString(R.string.btn_cancel));
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                boolean bChecked = dialogPlus.getCheck().isChecked();
                if (bChecked) {
                    SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("ifremind", 0);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("downloadok", true);
                    // commit writes synchronously, so the flag is already stored when
                    // startDownload runs on the next line.
                    editor.commit();
                }
                startDownload();

                dialogPlus.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });
        dialogPlus.show();
    }

    /**
     * Shown after a finished download with downloadType 21 when no true-voice screen was
     * requested. Its single button dismisses the dialog and finishes the activity.
     */
    private void createDownloadSuccessDialog() {
        DialogPlus dialogPlus = new DialogPlus(this);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(getString(R.string.txt_dialog_title));
        dialogPlus.setClose(false);
        dialogPlus.setDesc(getString(R.string.finish_download));
        dialogPlus.setPositiveButtonText(getString(R.string.btn_ok));
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();

                // 关闭页面

                finish();

            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });
        dialogPlus.show();
    }

    /**
     * Shown when a download is requested on the mobile network (status 2). Confirm starts the
     * download anyway and cancel only dismisses.
     */
    private void createDownloadNetworkDialog() {
        DialogPlus dialogPlus = new DialogPlus(this);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(getString(R.string.txt_dialog_title));
        dialogPlus.setDesc(getString(R.string.dialogwarn_message));
        dialogPlus.setPositiveButtonText(getString(R.string.txt_confirm_richman));
        dialogPlus.setNegativeButtonText(getString(R.string.txt_cancel_wifionly));
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {

                startDownload();

                dialogPlus.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });
        dialogPlus.show();
    }

    private void createDownloadingDialog() {
        DialogPlus dialogPlus = new DialogPlus(this);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(getString(R.string.txt_dialog_title));
        dialogPlus.setDesc(getString(R.string.dialogwarn_message));
        dialogPlus.setPositiveButtonText(getString(R.string.txt_confirm_richman));
        dialogPlus.setNegativeButtonText(getString(R.string.txt_cancel_wifionly));
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {

                startDownload();

                dialogPlus.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });
        dialogPlus.show();
    }

    /**
     * Only informs that there is no network. Both buttons just dismiss, and no download starts.
     */
    private void createDownloadNoNetworkDialog() {
        DialogPlus dialogPlus = new DialogPlus(this);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(getString(R.string.txt_dialog_title));
        dialogPlus.setDesc(getString(R.string.txt_no_network_warning));
        dialogPlus.setPositiveButtonText(getString(R.string.btn_confirm));
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });
        dialogPlus.show();
    }

    /**
     * Adds the download and navigation items, both with id 0 and both hidden. The click listener
     * tells them apart by comparing MenuItem references, since their ids match. showMenu runs here
     * as well as after loading, because the data may be listed before or after the menu is
     * created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menuItemDownload = menu.add(0, 0, 0, getString(R.string.menu_download));
        menuItemDownload.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItemDownload.setIcon(R.drawable.menu_download);
        menuItemDownload.setOnMenuItemClickListener(OnMenuItemClickListener);

        menuItemToNavigation = menu.add(0, 0, 0, getString(R.string.btn_guide));
        menuItemToNavigation.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItemToNavigation.setIcon(R.drawable.menu_map);
        menuItemToNavigation.setOnMenuItemClickListener(OnMenuItemClickListener);

        menuItemDownload.setVisible(false);
        menuItemToNavigation.setVisible(false);

        showMenu();

        return true;
    }

    /**
     * Shared by both menu items. A tap only starts the icon spin; the item's real action runs when
     * the spin ends, in showAnimate's animation listener. Returning true marks every click as
     * handled.
     */
    private MenuItem.OnMenuItemClickListener OnMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            Log.e("onOptionsItemSelected", "onMenuItemClick called outside");

            if (item == menuItemDownload) {
                Log.e("onOptionsItemSelected", "case 1");
                showAnimate(item);
            } else if (item == menuItemToNavigation) {
                Log.e("onOptionsItemSelected", "case 2");
                showAnimate(item);
            }

            return true;
        }
    };


    /**
     * Item whose icon is spinning and the action view it had before the spin; the end callback
     * restores that view and reads menuItem to decide which action to run.
     */
    MenuItem menuItem = null;
    View actionview = null;

    /**
     * Replaces the tapped item's action view with an ImageView showing its icon and spins it with
     * R.anim.rotate. When the animation ends, the saved action view comes back and the item's
     * action runs. hideAnimate first clears any earlier spin, so only the latest tapped item keeps
     * a spinning view.
     */
    private void showAnimate(MenuItem item) {

        Log.e("onOptionsItemSelected", "case 1");

        hideAnimate();

        Log.e("onOptionsItemSelected", "case 2");
        menuItem = item;


        Log.e("onOptionsItemSelected", "case 3");
        actionview = menuItem.getActionView();

        ImageView qrView = (ImageView) getLayoutInflater().inflate(R.layout.zzzzz, null);

        Log.e("onOptionsItemSelected", "case 4 item.getIcon().getIntrinsicWidth()=" + item.getIcon().getIntrinsicWidth());
        Log.e("onOptionsItemSelected", "case 4 " + item.getIcon().getIntrinsicHeight());

        qrView.setImageDrawable(item.getIcon());
        Log.e("onOptionsItemSelected", "case 4 qrView.getWidth()=" + qrView.getWidth());
        Log.e("onOptionsItemSelected", "case 5");

        menuItem.setActionView(qrView);

        Log.e("onOptionsItemSelected", "case 6");

        Animation rotateAnimation = AnimationUtils.loadAnimation(qrView.getContext(), R.anim.rotate);

        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                menuItem.setActionView(actionview);


                // Download path chosen by network status. On wifi (1) the download starts at once
                // if the user opted out of reminders, otherwise the warning dialog asks first.
                // Mobile (2) gets the network dialog, and any other value gets the no-network
                // notice.
                if (menuItem == menuItemDownload) {
                    Log.e("onOptionsItemSelected", "case 1");

                    int networkStatus = MyApp.checkNetworkStatus();
                    if (networkStatus == 1) { //wifi

                        SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("ifremind", 0);
                        boolean bDownloadOk = preferences.getBoolean("downloadok", false);
                        if (bDownloadOk) {
                            startDownload();
                        } else {
                            createDownloadWarningDialog();
                        }

                    } else if (networkStatus == 2) { // mobile network
                        createDownloadNetworkDialog();
                    } else { // no network
                        createDownloadNoNetworkDialog();
                    }
                } else if (menuItem == menuItemToNavigation) {
                    // Guide entry uses the package's id and type. The EnterGuiderUtil is stored in
                    // the field so onResume can hide its dialog later.
                    final int iId = inDownloadDataPackageObject.id;
                    final int iType = inDownloadDataPackageObject.type;

                    enterGuiderUtil = new EnterGuiderUtil(NewModuleSingleActivity.this, iId, iType, 1);
                    enterGuiderUtil.startEnterGuider(false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        qrView.clearAnimation();
        qrView.setAnimation(rotateAnimation);
        rotateAnimation.start();


        Log.e("onOptionsItemSelected", "case 7");


        Log.e("onOptionsItemSelected", "case 10");


    }

    /**
     * Clears the animation and the action view of the last animated item, if there is one, before
     * a new spin starts. The original action view is restored only in the spin's end callback.
     */
    private void hideAnimate() {
        if (menuItem != null) {
            View view = menuItem.getActionView();
            if (view != null) {
                view.clearAnimation();
                menuItem.setActionView(null);
            }
        }
    }

    /**
     * Menu items appear only when ActivityStyleType is 2, the package type is not 3, and at least
     * one row is listed. The download item shows when DownloadService reports a non-zero status
     * for the package, and the navigation item shows unless the guide UI is already entered. Items
     * are never hidden again here, and the null checks cover a call that comes before
     * onCreateOptionsMenu.
     */
    private void showMenu() {

        if (inDownloadDataPackageObject != null && inDownloadDataPackageObject.ActivityStyleType == 2 && inDownloadDataPackageObject.type != 3) {
            if (listDataSource != null && listDataSource.size() > 0) {


                if (menuItemDownload != null) {

                    int downloadStatus = DownloadService.isThisItemDownload(inDownloadDataPackageObject.id, inDownloadDataPackageObject.type, getDataType(inDownloadDataPackageObject.type));

                    if (downloadStatus != 0) {
                        menuItemDownload.setVisible(true);
                    }
                }

                if (menuItemToNavigation != null && !GuideManager.getInstance().getIsEnterGuideUI()) {
                    menuItemToNavigation.setVisible(true);
                }
            }
        }
    }

    /**
     * Hides the guide helper's dialog when the user returns to this screen; nothing happens until
     * the navigation item has created the helper.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (enterGuiderUtil != null) {
            enterGuiderUtil.hideDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Undoes both registrations made in onCreate and drops any pending progress refresh, so
     * neither the receiver nor the Handler calls back into a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        Log.d("XXBB", "XXBB  onDestroy...");

        unregisterReceiver(downloadBroadcastReceiver);
        RingPlayer.getShareRingPlayer().removeListenerSelf(this);
        mHandler.removeCallbacks(mUpdateSeekBar);

        System.gc();
        super.onDestroy();
    }

    /**
     * Starts playback for a tapped row. A previous track's row is first reset to paused at 0
     * progress. On a simulator inside the guide UI only a notice shows. A
     * DownloadDataPackageObject plays its main audio, and a ComplexObject plays only when
     * media_type_id is 3. A local file plays directly; otherwise the audio is downloaded and then
     * played.
     */
    public void clickItem(int pos, Object obj) {
        if (obj != null) {
            if (play_md5 != null) {
                play_status = 1;
                nowPlayProgress = 0;
                updateSeekBarProgressOrStatus();
                play_md5 = null;
            }
            if (GuideManager.getInstance().getIsSimulator() && GuideManager.getInstance().getIsEnterGuideUI()) {
                AudioPlayUtil.createNoPlayOnSimulatorDialog(this);
            } else {

                int id = 0;
                int type = 0;
                int data_type = NetWorkTools.Audio_Data_Type_Main;
                String audio_file_md5 = null;
                boolean isComplex = false;
                if (obj instanceof DownloadDataPackageObject) {
                    DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) obj;
                    id = downloadDataPackageObject.id;
                    type = downloadDataPackageObject.type;
                    audio_file_md5 = downloadDataPackageObject.audio_file_md5;
                    data_type = NetWorkTools.Audio_Data_Type_Main;

                    // A row other than row 0 of type 3 with complex items opens a new instance of
                    // this activity with ActivityStyleType 2 instead of playing; playback is
                    // stopped first. Row 0 always takes the play path.
                    if (pos != 0 && downloadDataPackageObject.getType() == 3 && downloadDataPackageObject.complex_num > 0) {
                        RingPlayer.getShareRingPlayer().stopPlayback("NewModuleCity clickItem()");
                        Intent intent = new Intent(this, NewModuleSingleActivity.class);
                        Bundle bundle = new Bundle();
                        downloadDataPackageObject.ActivityStyleType = 2;
                        bundle.putSerializable("object", downloadDataPackageObject);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        return;
                    }
                } else if (obj instanceof ComplexObject) {
                    isComplex = true;
                    ComplexObject complexObject = (ComplexObject) obj;

                    if (complexObject.media_type_id != 3) {
                        Log.d("devtag", "5522233:hao a ");
                        return;
                    }

                    id = complexObject.id;
                    type = complexObject.type;
                    data_type = NetWorkTools.Audio_Data_Type_Complex;
                    audio_file_md5 = complexObject.source;

                }

                // The new key is set before the status refresh so updateSeekBarProgressOrStatus
                // rebinds the newly tapped row, not the previous one.
                play_md5 = audio_file_md5;
                play_status = 0;
                updateSeekBarProgressOrStatus();


                MyApp.StopAllMediaPlay("newmodulecity clickItem");
                String path = TourDataTool.getLocalAudioPath(id, type);

                // Complex audio is located by its source key under DefinitionAdv.getAudioPath()
                // instead of by id and type.
                if (isComplex) {
                    path = getLocalComplextAudioPath(play_md5);
                }

                if (!new File(path).exists()) {
                    // Only a 32-character key is fetched. With any other length the click ends
                    // with no download and no message, and the row stays in the status set just
                    // above.
                    if (audio_file_md5.length() == 32) {
                        String strUrl = NetWorkTools.getAudioUrl(audio_file_md5, id, type, data_type);
                        int iNetwork = MyApp.checkNetworkStatus();
                        // Network status 0 gets the no-network toast, and the row returns to
                        // paused at 0 progress.
                        if (iNetwork == 0) {
                            Toast.makeText(this, getResources().getString(R.string.no_network_play), Toast.LENGTH_SHORT).show();
                            play_status = 1;
                            nowPlayProgress = 0;
                            updateSeekBarProgressOrStatus();
                        } else {
                            DownloadAsyncTask downloadAsyncTask = new DownloadAsyncTask(strUrl, path, null,
                                    new ServerConnectionReturn() {
                                        @Override
                                        public void ServerConnectionReturn(
                                                IOStatusObject ioStatusObject) {
                                            MyApp.saveLog("ServerConnectionReturn ServerConnectionReturn  called ioStatusObject.getStatus()=" + ioStatusObject.getStatus(), "logtts.txt");
                                            String strPathFinal = ioStatusObject.savePath;
                                            // On status 111 any current playback stops and the
                                            // saved file plays, unless the player already holds
                                            // that path. Any other status shows a server-error
                                            // toast, resets the row and clears currentPlayPath, so
                                            // the next tap starts fresh.
                                            if (ioStatusObject.getStatus() == 111) {
                                                MyApp.saveLog("真人语音存在， 下载成功  strPathFinal=" + strPathFinal, "logtts.txt");
                                                RingPlayer.getShareRingPlayer().stopPlayback("NewModuleCity downloadAsyncTask");
                                                play_status = 1;
                                                updateSeekBarProgressOrStatus();

                                                if (!RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(strPathFinal)) {
                                                    startAudioPlay(strPathFinal);
                                                }
                                            } else {

                                                Toast.makeText(NewModuleSingleActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                                play_status = 1;
                                                nowPlayProgress = 0;
                                                updateSeekBarProgressOrStatus();

                                                RingPlayer.getShareRingPlayer().currentPlayPath = "";

                                                MyApp.saveLog("真人语音没有下载成功  strPathFinal=" + strPathFinal, "logtts.txt");
                                            }
                                        }
                                    });
                            downloadAsyncTask.execute();
                        }

                    }
                } else {
                    Log.d("XXBB", "audio path " + path);
                    RingPlayer.getShareRingPlayer().stopPlayback("NewModuleCity click");
                    play_status = 1;
                    updateSeekBarProgressOrStatus();
                    // Works as a toggle. Tapping the row whose file is already the player's
                    // current path stops it and clears currentPlayPath, so a further tap plays it
                    // again; any other path starts playing.
                    if (!RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(path)) {
                        startAudioPlay(path);
                    } else {
                        RingPlayer.getShareRingPlayer().currentPlayPath = "";
                    }
                }

            }
        }
    }

    /**
     * Marks that something was played and hands the path to
     * AudioPlayUtil.audioPassChecked_without_tts; its return code is only logged.
     */
    private void startAudioPlay(String pathIt) {

        bPlayed = true;
        int iReturn = AudioPlayUtil.audioPassChecked_without_tts(this, pathIt);
        Log.e("audioPassChecked", "audioPassChecked iReturn=" + iReturn);
    }

    /**
     * Binds each DownloadDataPackageObject row as a full-width card with its name, its thumbnail
     * and, when NEED_DOWNLOAD_DATA_WHEN_IN is set, its download state from DownloadService and the
     * activity's now_* fields. Rows of other types are inflated with the same layout but not
     * bound.
     */
    class NewModuleCityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<Object> dataSource;

        public NewModuleCityAdapter(List<Object> li) {
            this.dataSource = li;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_new_module_city_view_holder, parent, false);
            return new NewModuleCityViewHolder(view);


        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof NewModuleCityViewHolder) {
                Object object = dataSource.get(position);

                if (object instanceof DownloadDataPackageObject) {
                    final DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) object;
                    final NewModuleCityViewHolder viewHolder = (NewModuleCityViewHolder) holder;

                    String strTmp = downloadDataPackageObject.getName();
                    Log.e("devtag", "NewModuleCityAdapter " + position + " strTmp=" + strTmp);
                    viewHolder.tv_name.setText(downloadDataPackageObject.getName());

                    // The image view's tag records which thumbnail key it shows, so a recycled
                    // holder reloads only when the key changes. The image is cleared at once, so
                    // the old picture does not linger while the new one loads.
                    if (downloadDataPackageObject.thumb_file_md5 != null) {
                        final String key = downloadDataPackageObject.thumb_file_md5;
                        boolean needAddPic = false;

                        if (viewHolder.imageView.getTag() == null) {
                            needAddPic = true;
                        } else if (!viewHolder.imageView.getTag().equals(key)) {
                            needAddPic = true;
                        }

                        if (needAddPic) {
                            viewHolder.imageView.setTag(key);
                            viewHolder.imageView.setImageDrawable(null);
                            MyApp.getInstance().loadMidImageUnlimted(key,
                                    viewHolder.imageView, new OnImageDownloadedReturn() {
                                        @Override
                                        public void onSuccess(final Bitmap bmp, Object name, final ImageView iv, boolean isFromMemory) {
                                            final ImageView imageView = viewHolder.imageView;

                                            // The loaded bitmap is applied only if the tag still
                                            // equals this key; a result that arrives after the
                                            // holder was rebound to another row is dropped. It
                                            // then fades from half to full opacity over 200 ms.
                                            if (key.equals(imageView.getTag())) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        imageView.setImageBitmap(bmp);
                                                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f,
                                                                1.0f);
                                                        alphaAnimation.setFillAfter(true);
                                                        alphaAnimation.setDuration(200);
                                                        imageView.startAnimation(alphaAnimation);
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void onFailed() {
                                        }
                                    });
                        }

                    }

                    // Card download display. A status of 0 from isThisItemDownload shows the size
                    // caption with a full mask and no progress controls. Otherwise the card shows
                    // progress or pause state only if the latest broadcast named it through now_id
                    // and now_type; any other card shows the need-download marker.
                    if (NEED_DOWNLOAD_DATA_WHEN_IN) {

                        String strTv_count = getDownloadMsg(downloadDataPackageObject);

                        MyApp.saveLog("downloadDataPackageObject.id = " + downloadDataPackageObject.id, "newmodulecity.log");
                        MyApp.saveLog("downloadDataPackageObject.type = " + downloadDataPackageObject.type, "newmodulecity.log");
                        MyApp.saveLog("getDataType(downloadDataPackageObject.type) = " + getDataType(downloadDataPackageObject.type), "newmodulecity.log");
                        int dataDownloadStatus = DownloadService.isThisItemDownload(downloadDataPackageObject.id, downloadDataPackageObject.type,
                                    getDataType(downloadDataPackageObject.type));
                        MyApp.saveLog("position = " + position, "newmodulecity.log");
                        MyApp.saveLog("dataDownloadStatus = " + dataDownloadStatus, "newmodulecity.log");

                        if (dataDownloadStatus == 0) {
                            viewHolder.progressView.setVisibility(View.VISIBLE);
                            viewHolder.view_needDownload.setVisibility(View.GONE);
                            viewHolder.maskView.setProgress(SEEK_BAR_MAX, SEEK_BAR_MAX, false);
                            viewHolder.rl_tv_progress.setVisibility(View.GONE);
                            viewHolder.btn_x.setVisibility(View.GONE);
                            viewHolder.tv_count.setText(strTv_count);
                            viewHolder.tv_download_type.setVisibility(View.GONE);
                        } else {
                            viewHolder.tv_count.setText(strTv_count);
                            if (now_type == downloadDataPackageObject.type && now_id == downloadDataPackageObject.id) {
                                if (now_message.equals("DOWNLOAD_ACTION_PROGRESS")) {
                                    viewHolder.maskView.setVisibility(View.VISIBLE);
                                    // Progress draws the mask at now_progress out of SEEK_BAR_MAX
                                    // and the text from the byte counts stored by the last
                                    // progress broadcast.
                                    viewHolder.maskView.setProgress(now_progress, SEEK_BAR_MAX, true);
                                    viewHolder.rl_tv_progress.setVisibility(View.VISIBLE);
                                    viewHolder.tv_progress.setText(DownloadService.getProgress(NewModuleSingleActivity.this, now_allLength, now_nowLength, now_downloadType));
                                    viewHolder.btn_x.setVisibility(View.VISIBLE);

                                    // For type 0 a label names the part being downloaded:
                                    // downloadType 1 gives the data text and 21 the audio text.
                                    // The label is hidden once the type-1 part reports status 0.
                                    if (downloadDataPackageObject.type == 0) {
                                        if (DownloadService.isThisItemDownload(downloadDataPackageObject.id, downloadDataPackageObject.type, 1) == 0) {
                                            viewHolder.tv_download_type.setVisibility(View.GONE);
                                        } else {
                                            viewHolder.tv_download_type.setVisibility(View.VISIBLE);

                                            String name = null;
                                            if (now_downloadType == 1) {
                                                name = getString(R.string.download_data_now);
                                            } else if (now_downloadType == 21) {
                                                name = getString(R.string.download_audio_now);
                                            }

                                            viewHolder.tv_download_type.setText(name);
                                        }
                                    }
                                } else if (now_message.equals("DOWNLOAD_ACTION_PAUSE")) {
                                    // Pause resets the card to a full mask with the progress row
                                    // and cancel button hidden.
                                    viewHolder.tv_download_type.setVisibility(View.GONE);
                                    viewHolder.maskView.setProgress(SEEK_BAR_MAX, SEEK_BAR_MAX, false);
                                    viewHolder.rl_tv_progress.setVisibility(View.GONE);
                                    viewHolder.btn_x.setVisibility(View.GONE);
                                }
                            } else {
                                viewHolder.maskView.setVisibility(View.GONE);
                                viewHolder.tv_download_type.setVisibility(View.GONE);
                                viewHolder.view_needDownload.setVisibility(View.VISIBLE);
                                viewHolder.progressView.setVisibility(View.GONE);
                                viewHolder.rl_tv_progress.setVisibility(View.GONE);
                                viewHolder.btn_x.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Without the flag only the type label and progress row are hidden,
                        // because the overlay shows progress instead.
                        viewHolder.tv_download_type.setVisibility(View.GONE);
                        viewHolder.rl_tv_progress.setVisibility(View.GONE);
                    }

                }
            }
        }

        @Override
        public int getItemCount() {
            return dataSource.size();
        }

        /**
         * Holder for one card. It sizes the card to the screen, styles the two outlined labels,
         * and wires the cancel button and the tap area.
         */
        public class NewModuleCityViewHolder extends RecyclerView.ViewHolder {
            public Button button;
            public ImageView imageView;
            public StrokeTextView tv_name;
            public StrokeTextView tv_count;
            public IOSProgressView progressView;
            public View view_needDownload;
            public MaskView maskView;
            public TextView tv_progress;
            public TextView tv_download_type;
            public RelativeLayout rl_tv_progress;
            public Button btn_x;

            public NewModuleCityViewHolder(View itemView) {
                super(itemView);

                final Context context = itemView.getContext();

                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);

                // The card is as wide as the screen and half as tall; a 1080 px wide display gives
                // a 1080 by 540 card, and the image view gets the same size.
                itemView.getLayoutParams().width = dm.widthPixels;
                itemView.getLayoutParams().height = (int) (dm.widthPixels / 2f);

                imageView = (ImageView) itemView.findViewById(R.id.imageView);

                imageView.getLayoutParams().width = itemView.getLayoutParams().width;
                imageView.getLayoutParams().height = itemView.getLayoutParams().height;

                progressView = (IOSProgressView) itemView.findViewById(R.id.progressView);
                view_needDownload = itemView.findViewById(R.id.view_needDownload);
                view_needDownload.setVisibility(View.GONE);

                progressView.setVisibility(View.GONE);

                tv_download_type = (TextView) itemView.findViewById(R.id.tv_download_type);

                tv_name = (StrokeTextView) itemView.findViewById(R.id.tv_name);
                tv_name.setStrokeColor(0xFF000000);
                tv_name.setStrokeWidth(2);

                tv_count = (StrokeTextView) itemView.findViewById(R.id.tv_count);
                tv_count.setStrokeColor(0xFF000000);
                tv_count.setStrokeWidth(2);

                maskView = (MaskView) itemView.findViewById(R.id.maskView);
                tv_progress = (TextView) itemView.findViewById(R.id.tv_progress);
                rl_tv_progress = (RelativeLayout) itemView.findViewById(R.id.rl_tv_progress);
                btn_x = (Button) itemView.findViewById(R.id.btn_x);

                // Cancels the card's download. It asks DownloadService to delete the item, then
                // points now_* at this item with the pause message for updateAdaperWhenStyleA to
                // find and refresh the card. Finally it resets the tracking fields to zero and
                // null, which lets view_press start a new download.
                btn_x.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = getLayoutPosition();
                        Object object = dataSource.get(pos);
                        if (object instanceof DownloadDataPackageObject) {
                            final DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) object;
                            Log.e("NewModuleCityViewHolder", "btn_x called");
                            int localId = downloadDataPackageObject.getId();
                            int localType = downloadDataPackageObject.getType();

                            DownloadService.sendDeleteDownloadItemBroadcast(context, localId, localType);

                            now_id = localId;
                            now_type = localType;
                            now_message = "DOWNLOAD_ACTION_PAUSE";
                            updateAdaperWhenStyleA();

                            now_id = 0;
                            now_type = 0;
                            now_downloadType = 0;
                            now_progress = 0.0f;
                            now_message = null;
                        }
                    }
                });

                // Tap on the card. Without the flag, or when the item reports status 0, it opens a
                // new instance of this activity for the item with ActivityStyleType 2, which lets
                // showMenu consider its menu items. Otherwise the tap starts a download only when
                // none is tracked; a tap on a different item while one is tracked shows a wait
                // toast.
                View view_press = itemView.findViewById(R.id.view_press);
                view_press.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        int pos = getLayoutPosition();
                        Object object = dataSource.get(pos);
                        if (object instanceof DownloadDataPackageObject) {
                            final DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) object;

                            if (NEED_DOWNLOAD_DATA_WHEN_IN) {
                                int downloadOk = DownloadService.isThisItemDownload(downloadDataPackageObject.id, downloadDataPackageObject.type,
                                        getDataType(downloadDataPackageObject.type));
                                Log.e("devtag", "NEED_DOWNLOAD_DATA_WHEN_IN  trie called " + downloadOk);

                                MyApp.saveLog("downloadOk=" + downloadOk, "NewModuleSingleActivity.log");
                                MyApp.saveLog("now_id=" + now_id, "NewModuleSingleActivity.log");
                                MyApp.saveLog("now_type=" + now_type, "NewModuleSingleActivity.log");
                                MyApp.saveLog("downloadDataPackageObject.id=" + downloadDataPackageObject.id, "NewModuleSingleActivity.log");
                                MyApp.saveLog("downloadDataPackageObject.type=" + downloadDataPackageObject.type, "NewModuleSingleActivity.log");

                                if (downloadOk == 0) {
                                    downloadDataPackageObject.ActivityStyleType = 2;

                                    Intent intent = new Intent(v.getContext(), NewModuleSingleActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("object", downloadDataPackageObject);
                                    intent.putExtras(bundle);
                                    v.getContext().startActivity(intent);
                                    Log.e("devtag", "startActivity NewModuleCityActivity called ");
                                } else { // 如果这个点没有下载，则进行下载
                                    Log.e("devtag", " now_id = " + now_id);
                                    Log.e("devtag", " now_type = " + now_type);

                                    // now_id and now_type both 0 means no download is tracked. A
                                    // tap on the item already being tracked matches neither branch
                                    // and does nothing.
                                    if (now_id == 0 && now_type == 0) {
                                        startDownloadWhenStyleA(downloadDataPackageObject);
                                    } else if (now_id != downloadDataPackageObject.id || now_type != downloadDataPackageObject.type) {
                                        Toast.makeText(v.getContext(), v.getContext().getResources().getString(R.string.wait_for_next), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                downloadDataPackageObject.ActivityStyleType = 2;

                                Intent intent = new Intent(v.getContext(), NewModuleSingleActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("object", downloadDataPackageObject);
                                intent.putExtras(bundle);
                                v.getContext().startActivity(intent);
                            }

                        }
                    }
                });

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }

        }

        /**
         * Queues an item for download. A zero audio or data size is raised to 1, and the download
         * type comes from getDataType. The item waits in needDownloadWhenStyleA until
         * DownloadService's start broadcast arrives; that handler sends the add request and clears
         * the field. The wait dialog covers the gap.
         */
        private void startDownloadWhenStyleA(final DownloadDataPackageObject object) {
            if (object != null) {
                if (object.getAudiosize() == 0) {
                    object.setAudiosize(1);
                }

                if (object.getDatasize() == 0) {
                    object.setDatasize(1);
                }

                MyApp.saveLog("startDownloadWhenStyleA called object.type=" + object.type, "NewModuleSingleActivity.log");
                object.downloadType = getDataType(object.type);
                needDownloadWhenStyleA = object;
                DownloadService.startDownloadService(NewModuleSingleActivity.this);
                isNeedAddToDownloadService = true;
                createWaitDialog();
            }
        }

    }

    /**
     * Stamps lastUserTouchTimer with the current time; updateSeekBar calls it on every refresh
     * tick.
     */
    private void updatetimer() {
        lastUserTouchTimer = DateUtil.getMillis();
    }

    long lastUserTouchTimer = 0;

    protected final Handler mHandler = new Handler();
    /**
     * True between onOnlinePlayStart and onOnlinePlayStop. mUpdateSeekBar does nothing while it is
     * false, which ends the refresh loop.
     */
    private boolean play_refresh = false;
    /**
     * Playback percentage: playProgress() times 100, so a player fraction of 0.25 is stored as 25.
     */
    private float nowPlayProgress;

    /*
     * Refreshes the play progress while playback is active.
     */
    protected final Runnable mUpdateSeekBar = new Runnable() {
        @Override
        public void run() {
            if (play_refresh) { // stop regular update runnable when not playing
                updateSeekBar();
            }
        }
    };

    /*
     * Updates the play progress from the player and repeats after 200 ms while playing.
     */
    protected void updateSeekBar() {
        updatetimer();

        Log.d("onlinePlayerror", "updateSeekBar called");

        // The loop reschedules itself only while the player state is 1. Any other state ends it
        // until the next onOnlinePlayStart posts it again.
        if (RingPlayer.getShareRingPlayer().state() == 1) {
            Log.d("onlinePlayerror", "updateSeekBar called 1");
            nowPlayProgress = RingPlayer.getShareRingPlayer().playProgress() * 100;
            play_status = 2;
            updateSeekBarProgressOrStatus();
            mHandler.postDelayed(mUpdateSeekBar, 200);
        }
    }

    @Override
    public void onStateChanged(int state) {
    }

    /**
     * Starts the refresh loop with a 400 ms first delay, after which updateSeekBar repeats every
     * 200 ms while the player state stays 1.
     */
    @Override
    public void onOnlinePlayStart(String url) {
        play_refresh = true;
        mHandler.postDelayed(mUpdateSeekBar, 400);
        play_status = 2;
        updateSeekBarProgressOrStatus();
    }

    @Override
    public void onPauseEvent(String url, float percentage) {
    }

    /**
     * Stops the loop and marks the row paused before clearing play_md5. The refresh needs the key
     * to find the row, so clearing it first would leave the row showing as playing.
     */
    @Override
    public void onOnlinePlayStop() {
        play_refresh = false;
        play_status = 1;
        updateSeekBarProgressOrStatus();
        play_md5 = null;
    }

    @Override
    public void onError(int error) {

    }

    /**
     * Finds the first row whose audio key equals play_md5 and rebinds only that row. Nothing
     * happens when play_md5 is null or no row matches. Each row is expected to be a
     * DownloadDataPackageObject or ComplexObject with a non-null key, because the comparison calls
     * equals on the row's key.
     */
    private void updateSeekBarProgressOrStatus() {
        if (play_md5 != null) {
            int pos = -1;
            for (int i = 0; i < listDataSource.size(); i++) {
                Object object = listDataSource.get(i);
                String file_md5 = null;
                if (object instanceof DownloadDataPackageObject) {
                    DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) object;
                    file_md5 = downloadDataPackageObject.audio_file_md5;
                } else if (object instanceof ComplexObject) {
                    ComplexObject complexObject = (ComplexObject) object;
                    file_md5 = complexObject.source;
                }

                if (file_md5.equals(play_md5)) {
                    pos = i;
                    break;
                }
            }

            if (pos > -1) {
                adapter.notifyItemChanged(pos);
            }
        }
    }

    /**
     * Appends the key directly to DefinitionAdv.getAudioPath() with no separator; key k gives that
     * directory string followed by k.
     */
    public String getLocalComplextAudioPath(String strAudioMd5) {
        return DefinitionAdv.getAudioPath() + strAudioMd5;
    }

    /**
     * Handles the four DownloadService broadcasts. Start sends any parked download request.
     * Progress updates the overlay or the card, depending on NEED_DOWNLOAD_DATA_WHEN_IN. Success
     * may open a true-voice screen or show the success dialog. Pause stops the download and toasts
     * a failure message.
     */
    private BroadcastReceiver downloadBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            MyApp.saveLog("NewModuleSingleActivity  action = " + action, "NewModuleSingleActivity.log");

            if (action.equals("START_SERVICE_BROADCAST_ACTION")) {
                hideWaitDialog();
                Log.e("devtagdevtag", "START_SERVICE_BROADCAST_ACTION called isNeedAddToDownloadService=" + isNeedAddToDownloadService);
                // A download parked by startDownload or startDownloadWhenStyleA is sent now that
                // the service is running, then cleared so a later start broadcast does not add it
                // twice.
                if (needDownloadWhenStyleA != null) {
                    DownloadService.sendAddDownloadBoradcast(context, needDownloadWhenStyleA);
                    Log.e("devtagdevtag", "23334:加入下载:" + needDownloadWhenStyleA.id + "," + needDownloadWhenStyleA.type);
                    needDownloadWhenStyleA = null;
                }

            } else if (action.equals("DOWNLOAD_ACTION_PROGRESS")) {

                // Missing extras default to -1, which matches no real item in the id and type
                // checks below.
                int id = intent.getIntExtra("id", -1);
                final int type = intent.getIntExtra("type", -1);
                final int downloadType = intent.getIntExtra("downloadType", -1);
                String name = intent.getStringExtra("name");
                long allLength = intent.getLongExtra("allLength", -1);
                long nowLength = intent.getLongExtra("nowLength", -1);

                MyApp.saveLog("nowLength=" + nowLength + " " + allLength, "DOWNLOAD_ACTION_PROGRESS.log");
                MyApp.saveLog("id=" + id + " type=" + type + " NEED_DOWNLOAD_DATA_WHEN_IN=" + NEED_DOWNLOAD_DATA_WHEN_IN + " downloadType=" + downloadType, "DOWNLOAD_ACTION_PROGRESS.log");

                // Percentage of bytes received; 300 of 1200 gives 25.0. The float division means
                // an allLength of 0 gives infinity or NaN instead of throwing.
                float progress = (float) nowLength / allLength * 100;
                now_allLength = allLength;
                now_nowLength = nowLength;

                if (!NEED_DOWNLOAD_DATA_WHEN_IN) { //  如果有下载对话框， 判断id 和 type 进行下载

                    // In overlay mode only progress for this package and its own download type
                    // moves the mask; initMask creates the overlay on the first such broadcast.
                    if (id == inDownloadDataPackageObject.id && type == inDownloadDataPackageObject.type && downloadType == getDataType(inDownloadDataPackageObject.type)) {
                        initMask();
                        Log.d("devtag", "23333:更新进度" + progress);

                        if (maskView != null) {
                            maskView.setProgress(progress, SEEK_BAR_MAX, true);
                            tv_progress.setText(DownloadService.getProgress(NewModuleSingleActivity.this, allLength, nowLength, downloadType));
                        }

                    }

                } else {
                    // prev_progress keeps the previous percentage of the same item and restarts at
                    // 0 when the broadcast names a different item.
                    if (now_id == id && now_type == type) {
                        prev_progress = now_progress;
                    } else {
                        prev_progress = 0.0f;
                    }

                    now_id = id;
                    now_type = type;
                    now_downloadType = downloadType;
                    now_progress = progress;
                    now_message = "DOWNLOAD_ACTION_PROGRESS";

                    updateAdaperWhenStyleA();

                    MyApp.saveLog("nowLength=" + nowLength + " " + allLength, "DOWNLOAD_ACTION_PROGRESS.log");

                    Log.d("devtag", "23333:更新进度" + nowLength + "," + allLength + "," + now_progress);
                }


            } else if (action.equals("DOWNLOAD_ACTION_SUCCESS")) {

                final int _id = intent.getIntExtra("id", -1);
                final int _type = intent.getIntExtra("type", -1);
                final int _downloadType = intent.getIntExtra("downloadType", -1);

                MyApp.saveLog("_id=" + _id + " " + _type + " " + _downloadType, "DOWNLOAD_ACTION_SUCCESS.log");
                MyApp.saveLog("NEED_DOWNLOAD_DATA_WHEN_IN=" + NEED_DOWNLOAD_DATA_WHEN_IN, "DOWNLOAD_ACTION_SUCCESS.log");

                // Success is handled only when the app type is 1 and the finished part has
                // downloadType 21; every other success broadcast is ignored here.
                if (GlobalParam.getCurrentAppType() == 1) {

                    if (_downloadType == 21) {


                        if (FLAG_NEED_SHOW_TRUEVOICEWINDOW) {
                            ITourData itdata = MyApp.getInstance().getMainTourData("createSpotDetailDialog");
                            if (itdata != null) {
                                int iMainType = GlobalParam.getInstance().getAppMainSceneType();
                                // Main scene type 0 or 2 opens the city true-voice screen and 1
                                // opens the main one. Any other type opens nothing, but the
                                // activity still finishes.
                                if (iMainType == 0 || iMainType == 2) {
                                    MyApp.startCityTrueVoiceActivity_ITourData(NewModuleSingleActivity.this, itdata, false);
                                } else if (iMainType == 1) {
                                    MyApp.startMainTrueVoiceActivity(NewModuleSingleActivity.this, itdata, false);
                                }
                            }
                            finish();
                        } else {
                            createDownloadSuccessDialog();
                        }
                    }

                }


            } else if (action.equals("DOWNLOAD_ACTION_PAUSE")) {
                final int id = intent.getIntExtra("id", -1);
                final int type = intent.getIntExtra("type", -1);

                // In overlay mode a pause for this package hides the overlay and deletes the
                // queued item. In card mode the item is deleted, its card is refreshed with the
                // pause message, and tracking is reset so another download may start.
                if (!NEED_DOWNLOAD_DATA_WHEN_IN) {
                    if (id == inDownloadDataPackageObject.id && type == inDownloadDataPackageObject.type) {
                        stopDownload();

                        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    DownloadService.sendDeleteDownloadItemBroadcast(NewModuleSingleActivity.this, id, type);

                    now_id = id;
                    now_type = type;
                    now_message = "DOWNLOAD_ACTION_PAUSE";
                    updateAdaperWhenStyleA();

                    now_id = 0;
                    now_type = 0;
                    now_downloadType = 0;
                    now_progress = 0.0f;
                    now_message = null;

                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                }


            }
        }
    };

    private String getDownloadMsgOld(DownloadDataPackageObject object) {
        String strReturn = "";
        if (object != null && lastDownloadDataPackageObject != null && object.equals(lastDownloadDataPackageObject) && !downloadMsg.equals("")) {
            strReturn = downloadMsg;
        } else {
            int iDataType = getDataType(object.type);

            String strAudio = getString(R.string.audio_package) + "(" + OtherUtil.FormatFileSize(object.getAllaudiosize(), "0") + ")";
            String strData = getString(R.string.data_package) + "(" + OtherUtil.FormatFileSize(object.getDatasize(), "0") + ")";

            if (iDataType == 22) {
                downloadMsg = strData + ", " + strAudio;
            } else if (iDataType == 21) {
                downloadMsg = strAudio;
            } else if (iDataType == 1) {
                downloadMsg = strData;
            }

            lastDownloadDataPackageObject = object;
            strReturn = downloadMsg;
        }

        return strReturn;
    }

    /**
     * Builds the card's size caption and caches it per object, so a repeat call with an equal
     * object and a non-empty cached text returns the cache. Type 22 sums audio and data, 21 uses
     * audio and 1 uses data. For example, audio 3,000,000 and data 1,000,000 under 22 format a
     * total of 4,000,000 bytes; any other type formats 0.
     */
    private String getDownloadMsg(DownloadDataPackageObject object) {
        String strReturn = "";
        if (object != null && lastDownloadDataPackageObject != null && object.equals(lastDownloadDataPackageObject) && !downloadMsg.equals("")) {
            strReturn = downloadMsg;
        } else {
            long maxLength = 0;

            long audiosize = object.getAllaudiosize();
            long datasize = object.getDatasize();

            MyApp.saveLog("getDownloadMsg audiosize = " + audiosize, "newmodulecity.log");
            MyApp.saveLog("getDownloadMsg datasize = " + datasize, "newmodulecity.log");

            int iDataType = getDataType(object.type);
            MyApp.saveLog("getDownloadMsg iDataType = " + iDataType, "newmodulecity.log");
            if (iDataType == 22) {
                maxLength = audiosize + datasize;
            } else if (iDataType == 21) {
                maxLength = audiosize;
            } else if (iDataType == 1) {
                maxLength = datasize;
            }

            downloadMsg = getString(R.string.totaldatasize) + OtherUtil.FormatFileSize(maxLength, "0");

            lastDownloadDataPackageObject = object;
            strReturn = downloadMsg;
        }

        return strReturn;
    }

    /**
     * Latest download broadcast in card mode: the item, the part, its percentage and byte counts,
     * and whether the message was progress or pause. An id and type of 0 mean nothing is tracked,
     * which view_press relies on.
     */
    private float now_progress;
    private float prev_progress;
    private int now_id;
    private int now_type;
    private int now_downloadType;
    private String now_message;
    private long now_allLength;
    private long now_nowLength;
    /**
     * Cache for getDownloadMsg: the object last described and its caption, which starts empty so
     * the first call always builds one.
     */
    private DownloadDataPackageObject lastDownloadDataPackageObject = null;
    private String downloadMsg = "";
    /**
     * Item waiting for DownloadService to start. The START_SERVICE_BROADCAST_ACTION handler sends
     * it as an add request and then sets this field to null.
     */
    private DownloadDataPackageObject needDownloadWhenStyleA;
    DialogPlus dialogPlusWait = null;

    /**
     * Overlay-mode download of inDownloadDataPackageObject. It shows the mask at 0 with initial
     * text, sets the download type, parks the object for the start broadcast and starts the
     * service. Without network only a toast appears, and nothing is queued.
     */
    private void startDownload() {
        if (MyApp.getInstance().getNetworkStatus()) {
            initMask();
            tv_progress.setText(DownloadService.getProgress(this, 0, 0, -1));
            maskView.setProgress(0, SEEK_BAR_MAX, false);
            inDownloadDataPackageObject.downloadType = getDataType(inDownloadDataPackageObject.type);
            needDownloadWhenStyleA = inDownloadDataPackageObject;
            DownloadService.startDownloadService(this);
            isNeedAddToDownloadService = true;
        } else {
            Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Hides the overlay and, while the service runs, asks it to delete this package if its status
     * is non-zero. The item named by the last broadcast, if any, is checked the same way.
     */
    private void stopDownload() {

        if (maskView != null) {
            ((View) maskView.getParent()).setVisibility(View.GONE);
        }

        int downloadStatus = DownloadService.isThisItemDownload(inDownloadDataPackageObject.id, inDownloadDataPackageObject.type,
                getDataType(inDownloadDataPackageObject.type));

        if (DownloadService.isServiceStart) {
            if (downloadStatus != 0) {
                DownloadService.sendDeleteDownloadItemBroadcast(NewModuleSingleActivity.this, inDownloadDataPackageObject.id, inDownloadDataPackageObject.type);
                Log.d("devtag", "23333:停止下载:" + inDownloadDataPackageObject.id + "," + inDownloadDataPackageObject.type);
            }
        }

        if (now_id != 0) {
            int nowDownloadStatus = DownloadService.isThisItemDownload(now_id, now_type, getDataType(now_type));

            if (nowDownloadStatus != 0) {

                if (DownloadService.isServiceStart) {
                    DownloadService.sendDeleteDownloadItemBroadcast(NewModuleSingleActivity.this, now_id, now_type);
                    Log.d("devtag", "23333:停止下载:" + now_id + "," + now_type);
                }

            }
        }


    }

    /**
     * The result comes from the asset check alone: 21 when data.zip is bundled in the assets, 22
     * otherwise. The type argument appears only in the log.
     */
    private int getDataType(int type) {
        Log.d("devtag", "23333:停止下载: type" + type);
        int dataType = 22;
        if (AssetsUtil.isAssetFileExist("data.zip")) {
            dataType = 21;
        }
        return dataType;
    }

    /**
     * Rebinds the first DownloadDataPackageObject row whose id and type equal now_id and now_type.
     * Nothing happens without the card adapter, with an empty list or with no match.
     */
    private void updateAdaperWhenStyleA() {
        if (adapter != null && adapter instanceof NewModuleCityAdapter) {
            if (listDataSource.size() > 0) {
                int pos = -1;
                MyApp.saveLog("updateAdaperWhenStyleA called ", "DOWNLOAD_ACTION_SUCCESS.log");
                for (int i = 0; i < listDataSource.size(); i++) {
                    Object object = listDataSource.get(i);

                    if (object instanceof DownloadDataPackageObject) {
                        DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) object;

                        MyApp.saveLog("updateAdaperWhenStyleA downloadDataPackageObject.id = " + downloadDataPackageObject.id + " " + now_id, "DOWNLOAD_ACTION_SUCCESS.log");
                        MyApp.saveLog("updateAdaperWhenStyleA downloadDataPackageObject.type = " + downloadDataPackageObject.type + " " + now_type, "DOWNLOAD_ACTION_SUCCESS.log");

                        if (downloadDataPackageObject.id == now_id && downloadDataPackageObject.type == now_type) {
                            pos = i;
                            break;
                        }
                    }
                }

                MyApp.saveLog("updateAdaperWhenStyleA pos = " + pos, "DOWNLOAD_ACTION_SUCCESS.log");
                if (pos > -1) {
                    adapter.notifyItemChanged(pos);
                }
            }
        }
    }

    private void quitActivity() {
        finish();
    }

    /**
     * Back finishes the activity through quitActivity. Every key, back included, returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quitActivity();
        }

        return false;
    }

    /**
     * Creates the overlay once. It inflates view_mask_progress_view, adds it to the RecyclerView's
     * parent so it draws over the list, and wires its cancel button to stopDownload. Later calls
     * only make it visible again; stopDownload hides it through the same parent view.
     */
    private void initMask() {
        if (maskView == null) {
            ViewGroup viewGroup = (ViewGroup) recyclerView.getParent();
            View view = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.view_mask_progress_view, null);
            // Setting a null click listener still makes the view clickable, so taps on the overlay
            // do not reach the list below.
            view.setOnClickListener(null);
            viewGroup.addView(view);

            maskView = (MaskView) view.findViewById(R.id.maskView);
            tv_progress = (TextView) view.findViewById(R.id.tv_progress);
            final Button btn_x = (Button) view.findViewById(R.id.btn_x);

            btn_x.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopDownload();

                }
            });
        } else {
            ((View) maskView.getParent()).setVisibility(View.VISIBLE);
        }


    }


}

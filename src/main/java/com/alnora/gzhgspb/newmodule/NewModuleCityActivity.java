/*
 * Shows the content of one tour package, passed as a DownloadDataPackageObject in the "object"
 * extra, in a RecyclerView. The list is either full-width rows (NewModuleCityAdapter) or a
 * three-column grid with a header cell and an error-report footer (NewModuleSpotAdapter). Data is
 * loaded locally or downloaded first, then written into listDataSource, which both adapters read.
 * The RingPlayer listener callbacks keep play_md5, play_status and nowPlayProgress current, and
 * the grid redraws its rows from them. A receiver registered in onCreate and removed in onDestroy
 * tracks DownloadService broadcasts: it drives either a full-screen mask or per-row progress
 * through the now_* fields, depending on NEED_DOWNLOAD_DATA_WHEN_IN.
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
import android.support.v7.widget.GridLayoutManager;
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
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.WebViewWindow;
import com.alnora.gzhgspb.data.CityObject;
import com.alnora.gzhgspb.data.ComplexObject;
import com.alnora.gzhgspb.data.DataDownTool;
import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.RouteDataObject;
import com.alnora.gzhgspb.data.SceneObject;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.data.SubObject;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.OtherUtil;
import com.alnora.gzhgspb.happytour.utils.RingPlayer;
import com.alnora.gzhgspb.newmodule.view.IOSProgressView;
import com.alnora.gzhgspb.newmodule.view.MaskView;
import com.alnora.gzhgspb.newmodule.view.StrokeTextView;
import com.alnora.gzhgspb.runnable.DataDownloadRunnable;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.service.NetWorkTools;
import com.alnora.gzhgspb.spotrectification.SpotImageErrorActivity;
import com.alnora.gzhgspb.spotrectification.SpotOtherErrorActivity;
import com.alnora.gzhgspb.total.download.DownloadService;
import com.alnora.gzhgspb.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.gzhgspb.total.model.DownloadDataPackageObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;
import com.alnora.gzhgspb.total.util.EnterGuiderUtil;
import com.alnora.gzhgspb.total.widget.DialogPlus;
import com.alnora.gzhgspb.trace.DateUtil;
import com.alnora.gzhgspb.tts.AudioPlayUtil;
import com.alnora.gzhgspb.tts.DownloadAsyncTask;
import com.alnora.gzhgspb.tts.TtsService;
import com.alnora.gzhgspb.util.GuideManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements RingPlayer.OnStateChangedListener so that onOnlinePlayStart and onOnlinePlayStop can
 * start and stop progress polling. The listener is added in onCreate and removed in onDestroy, so
 * callbacks stop once the activity is destroyed.
 */
public class NewModuleCityActivity extends AppCompatActivity
        implements RingPlayer.OnStateChangedListener {

    /**
     * Set from the "complexonly" extra. With ActivityStyleType 2, true makes getData build the
     * complex-media list instead of the city list. It also stops a grid cell for a non-type-3
     * package from opening the complex true-voice screen.
     */
    private boolean bComplexOnly = false;
    /**
     * Extra key for a boolean that defaults to false when absent; onCreate copies it into
     * NEED_DOWNLOAD_DATA_WHEN_IN.
     */
    public static final String FLAG_NEED_DOWNLOAD_DATA_WHEN_IN = "FLAG_NEED_DOWNLOAD_DATA_WHEN_IN";
    /**
     * Chooses between two download modes in the receiver. When true, each list row downloads its
     * own package and shows its own progress through the now_* fields. When false, only inObject
     * is tracked and the shared mask overlay shows its progress.
     */
    private boolean NEED_DOWNLOAD_DATA_WHEN_IN;//是否需要下载数据
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private Button btn_retry;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * Single backing list handed to whichever adapter is built, so adding to it and calling notify
     * is how rows appear. It mixes DownloadDataPackageObject and ComplexObject entries; in every
     * loader the package for inObject itself is placed first.
     */
    private List<Object> listDataSource;
    /**
     * Column count of the grid; the header at position 0 and the footer row take all 3 columns,
     * and every other cell takes one.
     */
    private static final int spanCount = 3;

    public static final String FLAG_NEED_SHOW_TRUEVOICEWINDOW = "FLAG_NEED_SHOW_TRUEVOICEWINDOW";

    /**
     * Package this screen shows, read from the "object" extra. onCreate finishes the activity when
     * it is missing, and every later method reads its id, type and ActivityStyleType without a
     * null check.
     */
    private DownloadDataPackageObject inObject;

    public EnterGuiderUtil enterGuiderUtil = null;
    private MaskView maskView;
    private TextView tv_progress;
    //style A所下载的数据
    private DownloadDataPackageObject needDownloadWhenStyleA;
    private MenuItem menuItemDownload;
    private MenuItem menuItemToNavigation;

    /**
     * Both action items are added hidden; showMenu decides visibility from inObject and the loaded
     * list. Because the menu may be created before or after the data arrives, loadCityDataToList
     * calls showMenu again once the list is filled.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        menuItemDownload = menu.add(0, 0, 0, getString(
                R.string.menu_download));
        menuItemDownload.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItemDownload.setIcon(R.drawable.menu_download);
        menuItemDownload.setOnMenuItemClickListener(OnMenuItemClickListener);
        menuItemToNavigation = menu.add(0, 0, 0, getString(
                R.string.btn_guide));
        menuItemToNavigation.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItemToNavigation.setIcon(R.drawable.menu_map);
        menuItemToNavigation.setOnMenuItemClickListener(OnMenuItemClickListener);
        menuItemDownload.setVisible(false);
        menuItemToNavigation.setVisible(false);
        showMenu();
        return true;
    }
    /**
     * Both items go through showAnimate; the real action (download or navigation) runs only when
     * the rotate animation ends, in its listener.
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
     * Item currently being animated, so the animation end and hideAnimate know which item's action
     * view to restore or clear.
     */
    MenuItem menuItem = null;
    /**
     * Original action view of menuItem, kept so the temporary spinning icon can be swapped back
     * when the animation ends.
     */
    View actionview = null;
    /**
     * Swaps the item's action view for an inflated ImageView showing the same icon, then rotates
     * it with R.anim.rotate. When the animation ends, the listener restores the saved view and
     * performs the item's action. The download item passes the download object for inObject's id
     * and type to MyApp.startDownloadProcess. The navigation item builds an EnterGuiderUtil for
     * the same id and type and starts the guider.
     */
    private void showAnimate(MenuItem item) {
        Log.e("onOptionsItemSelected", "case 1");
        // Clears an animation still running on a previously tapped item and removes its temporary
        // view before menuItem and actionview are overwritten below.
        hideAnimate();
        Log.e("onOptionsItemSelected", "case 2");
        menuItem = item;
        Log.e("onOptionsItemSelected", "case 3");
        actionview = menuItem.getActionView();
        ImageView qrView = (ImageView)getLayoutInflater().inflate(R.layout.zzzzz, null);
        Log.e("onOptionsItemSelected", "case 4 item.getIcon().getIntrinsicWidth()=" + item.getIcon().getIntrinsicWidth());
        Log.e("onOptionsItemSelected", "case 4 " + item.getIcon().getIntrinsicHeight());
        qrView.setImageDrawable(item.getIcon());
        Log.e("onOptionsItemSelected", "case 4 qrView.getWidth()=" + qrView.getWidth());
        Log.e("onOptionsItemSelected", "case 5");
        menuItem.setActionView(qrView);
        Log.e("onOptionsItemSelected", "case 6");
        final Animation rotateAnimation = AnimationUtils.loadAnimation(qrView.getContext(), R.anim.rotate);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The original view goes back before the action starts, so the icon stops looking
                // busy even if the action opens another screen.
                menuItem.setActionView(actionview);
                if (menuItem == menuItemDownload) {
                    Log.e("onOptionsItemSelected", "case 1");
                    // Built from inObject's id and type, the same way showMenu builds the object
                    // it checks.
                    ITourData itDownloadObject = TourDataTool.getDownloadObject(inObject.id, inObject.type);
                    MyApp.startDownloadProcess(NewModuleCityActivity.this, itDownloadObject);
                } else if (menuItem == menuItemToNavigation) {
                    int id = inObject.id;
                    int type = inObject.type;
                    // Kept in a field so onResume can hide the guider's dialog when the user comes
                    // back to this screen.
                    enterGuiderUtil = new EnterGuiderUtil(NewModuleCityActivity.this, id, type, 1);
                    enterGuiderUtil.startEnterGuider(false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Any previous animation on the view is dropped before the new one is attached and
        // started.
        qrView.clearAnimation();
        qrView.setAnimation(rotateAnimation);
        rotateAnimation.start();
        Log.e("onOptionsItemSelected", "case 7");
        Log.e("onOptionsItemSelected", "case 10");
    }
    /**
     * Stops the animation on the last animated item and removes its action view, which lets the
     * item's plain icon show again.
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
     * Items are only shown, never hidden, here. Both need a loaded, non-empty list and an inObject
     * whose type is not 3. Download appears while DownloadService reports a non-zero status for
     * the package; the city adapter treats 0 as already downloaded. Navigation appears unless
     * GuideManager says the guide UI is already open. DOWNLOAD_ACTION_SUCCESS hides the download
     * item again.
     */
    private void showMenu() {
        if (inObject != null && inObject.type != 3 && listDataSource != null && listDataSource.size() > 0) {
            ITourData itDownloadObject = TourDataTool.getDownloadObject(inObject.id, inObject.type);
            if (menuItemDownload != null) {
                // The status is asked for the data type TourDataTool.getDataType maps the tour
                // type to, the same key the receiver's success check uses.
                if (DownloadService.isThisItemDownload(itDownloadObject.getId(), itDownloadObject.getTourType(), TourDataTool.getDataType(itDownloadObject.getTourType())) != 0) {
                    menuItemDownload.setVisible(true);
                }
            }
            if (menuItemToNavigation != null) {
                if (!GuideManager.getInstance().getIsEnterGuideUI())
                    menuItemToNavigation.setVisible(true);
            }
        }
    }
    /**
     * The order of steps matters. TTS is paused and this activity registers with RingPlayer. The
     * download receiver is registered next, and only then are the extras read. If no package
     * arrived the activity finishes; otherwise the toolbar, list, spinner and retry button are set
     * up before getData starts loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.saveLog("NewModuleCityActivity called", "devtest.log");
        TtsService.getInstance().pauseSpeak();
        RingPlayer.getShareRingPlayer().addListenerSelf(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("START_SERVICE_BROADCAST_ACTION");
        intentFilter.addAction("DOWNLOAD_ACTION_PROGRESS");
        intentFilter.addAction("DOWNLOAD_ACTION_UNZIP");
        intentFilter.addAction("DOWNLOAD_ACTION_SUCCESS");
        intentFilter.addAction("DOWNLOAD_ACTION_PAUSE");
        // Registered before the inObject check, so the unregisterReceiver in onDestroy is matched
        // even when onCreate finishes the activity at once.
        registerReceiver(downloadBroadcastReceiver, intentFilter);
        NEED_DOWNLOAD_DATA_WHEN_IN = false;
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Missing extras leave the flag false, which selects the single-package mask mode
                // in the receiver.
                NEED_DOWNLOAD_DATA_WHEN_IN = bundle.getBoolean(FLAG_NEED_DOWNLOAD_DATA_WHEN_IN, false);
                Serializable object = bundle.getSerializable("object");
                if (object != null && object instanceof DownloadDataPackageObject) {
                    inObject = (DownloadDataPackageObject) object;
                }
                bComplexOnly = bundle.getBoolean("complexonly");
            }
        }

        // Finishing here skips all view setup; getData and the loaders never run with a null
        // package.
        if (inObject == null) {
            finish();
        } else {
            Log.e("devtag", "NEED_DOWNLOAD_DATA_WHEN_IN =" + NEED_DOWNLOAD_DATA_WHEN_IN);
            Log.e("devtag", "startActivity NewModuleCityActivity onCreate called ");
            setContentView(R.layout.activity_new_module_main);
            toolbar = (Toolbar)findViewById(R.id.toolbar);
            String name = inObject.getName();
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
            ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            btn_retry = (Button)findViewById(R.id.btn_retry);
            // The button only becomes visible after a failed download in loadMainData; pressing it
            // shows the spinner again and repeats the whole load.
            btn_retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getData();
                }
            });
            getData();
        }
    }

    //创建下载提示弹框
    private void createDownloadWarningDialog() {
        DialogPlus downloadWarningDialog = new DialogPlus(this);
        downloadWarningDialog.setCanceledOnTouchOutside(false);
        downloadWarningDialog.setTitleText(getString(R.string.txt_dialog_title));
        downloadWarningDialog.setDesc(getString(R.string.txt_truevoice_download_warning));
        downloadWarningDialog.setCheckText(getString(R.string.no_remind_except_wifi), false);
        downloadWarningDialog.setPositiveButtonText(getString(R.string.btn_confirm));
        downloadWarningDialog.setNegativeButtonText(getString(R.string.btn_cancel));
        downloadWarningDialog.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                boolean b = dialogPlus.getCheck().isChecked();
                if (b) {
                    //非wifi网络下不再提示
                    SharedPreferences preferences;
                    preferences = MyApp.getInstance().getSharedPreferences(
                            "ifremind", 0);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("downloadok", true);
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
        downloadWarningDialog.show();
    }
    //创建网络提示弹框，提示是否需要下载
    private void createDownloadNetworkDialog() {
        DialogPlus downloadNetworkDialog = new DialogPlus(this);
        downloadNetworkDialog.setCanceledOnTouchOutside(false);
        downloadNetworkDialog.setTitleText(getString(R.string.txt_dialog_title));
        downloadNetworkDialog.setDesc(getString(R.string.dialogwarn_message));
        downloadNetworkDialog.setPositiveButtonText(getString(R.string.txt_confirm_richman));
        downloadNetworkDialog.setNegativeButtonText(getString(R.string.txt_cancel_wifionly));
        downloadNetworkDialog.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                //开始下载，并且弹出进度框
                startDownload();
                dialogPlus.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });
        downloadNetworkDialog.show();
    }
    //创建无网络弹框
    private void createDownloadNoNetworkDialog() {
        DialogPlus downloadNoNetworkDialog = new DialogPlus(this);
        downloadNoNetworkDialog.setCanceledOnTouchOutside(false);
        downloadNoNetworkDialog.setTitleText(getString(R.string.txt_dialog_title));
        downloadNoNetworkDialog.setDesc(getString(R.string.txt_no_network_warning));
        downloadNoNetworkDialog.setPositiveButtonText(getString(R.string.btn_confirm));
        downloadNoNetworkDialog.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {

                dialogPlus.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });
        downloadNoNetworkDialog.show();
    }

    /**
     * Picks what to build. iFlag 1, the complex-media grid, is chosen only when ActivityStyleType
     * is 2 and either inObject has type 3 or bComplexOnly is set; every other case uses iFlag 0,
     * the city list. Example: a nested screen opened for a type 3 row with complex entries arrives
     * with style 2, so it calls loadMainData(id, 3, 1) and shows loadExtendDataToList.
     */
    private void getData() {
        progressBar.setVisibility(View.VISIBLE);
        btn_retry.setVisibility(View.GONE);
        if (inObject.ActivityStyleType == 2 && (inObject.getType() == 3 || bComplexOnly)) {
            loadMainData(inObject.getId(), inObject.getType(), 1);
        } else {
            loadMainData(inObject.getId(), inObject.getType(), 0);
        }
    }

    /**
     * Builds the grid from the complex entries of the cached tour data, then puts the package for
     * that data in front as the header. It runs only after DataLoad.startDataLoad has reported
     * success for this id and type, which is when the cached list is read.
     */
    private void loadExtendDataToList() {
        Log.d("NewModuleCityActivity", "loadExtendDataToList() called");
        GridLayoutManager gridLayoutManager = new GridLayoutManager(recyclerView.getContext(), spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header and footer span the full width. Example: 4 list entries give getItemCount
                // 5, so positions 0 and 4 take 3 columns and positions 1 to 3 take one column
                // each, filling one row.
                return (position == 0 || position == adapter.getItemCount() - 1)? spanCount:1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new NewModuleSpotAdapter(listDataSource);
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
        // The entry is looked up by id and type in TourDataTool.allSpotCacheList.
        ITourData iTourData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, inObject.getId(), inObject.getType());
        if (iTourData != null) {
            List<ComplexObject> list = iTourData.getComplexList();
            for (int i = 0; i < list.size(); ++i) {
                ComplexObject complexObject = list.get(i);
                // Complex entries with media type 2 or 5 are left out; all others, audio (3) and
                // web pages alike, become cells.
                if (complexObject.media_type_id != 2 && complexObject.media_type_id != 5) {
                    listDataSource.add(complexObject);
                }
            }
        }


        DownloadDataPackageObject downloadDataPackageObject = TourDataTool.getDownloadDataPackageObject(iTourData);
        // Added at index 0 after the loop, so the header comes first even though the complex
        // entries were appended first. Going through listDataSource directly skips the name check
        // in addToListDataSource.
        listDataSource.add(0, downloadDataPackageObject);

        // Wrapped in runOnUiThread so the adapter is notified on the UI thread in both callers;
        // when already on that thread the runnable runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                btn_retry.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        });
    }
    //加载主文件
    private void loadMainData(final int id, final int type, final int iFlag) {
        // Loads the full zip for the id and type from local storage first. On success the list is
        // built at once. Otherwise DataDownloadRunnable fetches the data, and its finish callback
        // repeats the local load before building. If that second load still fails, nothing changes
        // and the spinner stays up. A download error swaps the spinner for the retry button.
        boolean isLoadSuccess = DataLoad.startDataLoad(id ,type, DataDownTool.data_type_all_zip);
        if (isLoadSuccess) {
            Log.d("NewModuleCityActivity", "isLoadSuccess success iFlag=" + iFlag);
            progressBar.setVisibility(View.GONE);
            btn_retry.setVisibility(View.GONE);
            // iFlag 0 builds the city list; any other value builds the complex-media grid,
            // matching the choice made in getData.
            if (iFlag == 0) {
                loadCityDataToList(id , type);
            } else {
                loadExtendDataToList();
            }
        } else {
            // The listener's callbacks are not assumed to be on the UI thread, so each one wraps
            // its view and adapter work in runOnUiThread.
            DataDownloadRunnable.startDownTask(id, type, DataDownTool.data_type_all_zip, new DataDownloadRunnable.OnDownloadListener() {
                @Override
                public void onDownloadFinish(final int id, final int type) {
                    boolean isLoadSuccess = DataLoad.startDataLoad(id, type, DataDownTool.data_type_all_zip);
                    if (isLoadSuccess) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (iFlag == 0) {
                                    loadCityDataToList(id, type);
                                } else {
                                    loadExtendDataToList();
                                }
                                progressBar.setVisibility(View.GONE);
                                btn_retry.setVisibility(View.GONE);
                            }
                        });
                    }
                }

                @Override
                public void onDownloadError(int id, int type) {
                    Log.d("devtag", "okok:下载错误事件..." + id + "  " + type);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            btn_retry.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
        }
    }
    /**
     * First, a city (tour type 0) whose sub-objects all have zero true-voice items is switched to
     * style 2. Next, the layout and adapter are picked from ActivityStyleType: style 1 is a
     * vertical list, style 2 is the grid. Finally the list is filled and the menu refreshed.
     * Example: sub-objects with true-voice counts 0 and 0 give icount 0, so the city is shown as a
     * grid of its audio spots.
     */
    private void loadCityDataToList(final int iTourId, final int iTourType) {
        Log.d("NewModuleCityActivity", "loadCityDataToList called");
        Log.d("NewModuleCityActivity", "loadCityDataToList inObject.ActivityStyleType=" + inObject.ActivityStyleType);
        ITourData iTourData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, iTourId, iTourType);
        // A package already marked as style 2 skips the count, so only a city being shown as a
        // list can be switched to the grid.
        if (iTourData != null && inObject.ActivityStyleType != 2) {
            if (iTourData.getTourType() == 0) {
                CityObject cityObject = (CityObject)iTourData;
                int icount = 0;
                for (int i = 0; i < cityObject.subObjectList.size(); ++i) {
                    SubObject subObject = cityObject.subObjectList.get(i);
                    if (subObject.getTrueVoiceNum() > 0) {
                        ++icount;
                    }
                }
                if (icount == 0) {
                    // Changing the field on inObject itself means the style branches below, and
                    // later calls to getData, see the grid style.
                    inObject.ActivityStyleType = 2;
                }
            }
        }
        // The adapter must be created before the list is filled, because the runnable at the end
        // only calls notifyDataSetChanged on it.
        if (inObject.ActivityStyleType == 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            adapter = new NewModuleCityAdapter(listDataSource);
        } else if (inObject.ActivityStyleType == 2) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(recyclerView.getContext(), spanCount);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (position == 0 || position == adapter.getItemCount() - 1) ? spanCount : 1;
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            adapter = new NewModuleSpotAdapter(listDataSource);
        }
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }

        if (iTourData != null) {

            Log.d("NewModuleCityActivity", "2 loadCityDataToList after inObject.ActivityStyleType=" + inObject.ActivityStyleType);
            int type = iTourData.getTourType();
            Log.d("NewModuleCityActivity", "loadCityDataToList called inObject.ActivityStyleType=" + inObject.ActivityStyleType);
            Log.d("NewModuleCityActivity", "loadCityDataToList type=" + type);

            List<DownloadDataPackageObject> listTmp = new ArrayList<>();
            // In the grid style, the header is the package for the tour itself, followed by one
            // cell per child that has audio, in the order the tour data lists them.
            if (inObject.ActivityStyleType == 2) {
                //将city本身放进当前List
                DownloadDataPackageObject downloadDataPackageObject = TourDataTool.getDownloadDataPackageObject(iTourData);
                addToListDataSource(downloadDataPackageObject, -1);
                Log.d("NewModuleCityActivity", "inside listDataSource=" + listDataSource.size());
                // The children come from a different source for each tour type. A city (type 0)
                // uses all its spots, a route (13) all its tour entries, and a scene (2) all its
                // tour entries, but only the SpotPlace ones.
                if (type == 0) {
                    List<SpotPlace> list = ((CityObject)iTourData).getAllSpotList();
                    for (int i = 0; i < list.size(); ++i) {
                        SpotPlace spotPlace = list.get(i);
                        if (spotPlace.isAudioFlag()) {
                            downloadDataPackageObject = TourDataTool.getDownloadDataPackageObject(spotPlace);
                            listTmp.add(downloadDataPackageObject);
                        }
                    }
                } else if (type == 13) {
                    List<ITourData> list = ((RouteDataObject)iTourData).getAllITourData();
                    for (int i = 0; i < list.size(); ++i) {
                        ITourData itData = list.get(i);
                        if (itData.isAudioFlag()) {
                            // Route children go through the conversion that leaves out the city
                            // name, unlike spot and scene children.
                            downloadDataPackageObject = TourDataTool.getDownloadDataPackageObjectNoCityName(itData);
                            listTmp.add(downloadDataPackageObject);
                        }
                    }
                } else if (iTourData.getTourType() == 2) {
                    List<ITourData> list = ((SceneObject)iTourData).getAllITourData();
                    Log.d("NewModuleCityActivity", "inside list=" + list.size());
                    for (int i = 0; i < list.size(); ++i) {
                        ITourData itData = list.get(i);
                        Log.d("NewModuleCityActivity", i + " inside itData.getTourName()=" + itData.getTourName() + " " + itData.isAudioFlag());
                        // Entries that are not SpotPlace are skipped even when their audio flag is
                        // set, so a scene grid only ever shows spots.
                        if (itData instanceof SpotPlace) {
                            if (((SpotPlace)list.get(i)).isAudioFlag()) {
                                downloadDataPackageObject = TourDataTool.getDownloadDataPackageObject(itData);
                                listTmp.add(downloadDataPackageObject);
                                Log.d("NewModuleCityActivity", listTmp.size() + " inside itData.getTourName()=" + itData.getTourName());
                            }
                        }
                    }
                }
                for (int i = 0; i < listTmp.size(); ++i) {
                    Log.d("NewModuleCityActivity", i + " score=" + listTmp.get(i).score + " complex_num=" + listTmp.get(i).complex_num);
                }
                // Each child goes through the name check, so a child whose name equals the
                // header's or an earlier child's is not added.
                addAllToListDataSource(listTmp);
                Log.d("NewModuleCityActivity", "inside listDataSource=" + listDataSource.size());
            } else {
                if (iTourData.getTourType() == 0) {
                    List<SubObject> list = ((CityObject) iTourData).subObjectList;
                    for (int i = 0; i < list.size(); ++i) {
                        SubObject subObject = list.get(i);
                        // A sub-object needs at least two true-voice items to get a row, while the
                        // style check above counts any above zero. Example: counts 1 and 3 give
                        // icount 2, so the city stays a list, but only the sub-object with 3 gets
                        // a row under the city header.
                        if (subObject.getTrueVoiceNum() > 1) {
                            DownloadDataPackageObject downloadDataPackageObject = TourDataTool.getDownloadDataPackageObject(subObject);
                            listTmp.add(downloadDataPackageObject);
                        }
                    }
                }
                //将city本身放进当前List
                DownloadDataPackageObject downloadDataPackageObject = TourDataTool.getDownloadDataPackageObject(iTourData);
                // The city package goes first, and the name check then also stops a sub-object
                // sharing the city's name from appearing twice.
                addToListDataSource(downloadDataPackageObject, -1);
                addAllToListDataSource(listTmp);
            }
            Log.d("NewModuleCityActivity", "loadCityDataToList listDataSource=" + listDataSource.size());
            // showMenu runs here because only now is listDataSource non-empty, which its
            // visibility checks need.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMenu();
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
    /**
     * Coming back from the guider, its dialog is hidden through the enterGuiderUtil kept by the
     * navigation action.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (enterGuiderUtil != null) enterGuiderUtil.hideDialog();
        if (count > 0) {
            ++count;
            AudioPlayUtil.hideDialog();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * Undoes what onCreate set up: the RingPlayer listener and the download receiver are removed
     * so no callback reaches a destroyed activity. TTS is paused and the mask overlay hidden
     * before the superclass runs.
     */
    @Override
    protected void onDestroy() {

        RingPlayer.getShareRingPlayer().removeListenerSelf(this);
        unregisterReceiver(downloadBroadcastReceiver);
        TtsService.getInstance().pauseSpeak();
        Log.d("XXBB", "XXBB  onDestroy...");
        stopDownload();
        System.gc();
        super.onDestroy();
    }

    /**
     * Back goes through quitActivity; the method always returns false, whatever key was pressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quitActivity();
        }
        return false;
    }

    /**
     * Md5 of the audio currently playing or being fetched; null means none.
     * updateSeekBarProgressOrStatus and the grid adapter find the row to draw progress on by
     * comparing it with each entry's audio md5.
     */
    private String play_md5;
    /**
     * The caller passes a tag that is written with the new value to devtest.log before the field
     * is replaced.
     */
    private void setPlayMd5(String play_md5_in, String strFrom) {
        if (play_md5_in == null) {
            MyApp.saveLog("NewModuleCityActivity setPlayMd5 called play_md5_in is null " + strFrom, "devtest.log");
        } else {
            MyApp.saveLog("NewModuleCityActivity setPlayMd5 called play_md5_in=" + play_md5_in + " " + strFrom, "devtest.log");
        }
        this.play_md5 = play_md5_in;
    }

    //0 正在轮询，要显示播放状态
    //1 未播放， 要显示没有播放状态
    //2 当前播放进度，参数nowPlayProgress
    private int play_status;
    /**
     * Play progress in percent, from 0 to SEEK_BAR_MAX; the grid draws it only on the row matching
     * play_md5 and only when play_status is 2.
     */
    private float nowPlayProgress;
    /**
     * Plays the audio of a tapped row, or opens a nested screen for a type 3 package with complex
     * entries. The old row is reset first and all media stopped; the simulator case shows a dialog
     * instead. Next, id, type, md5 and data type are read from the row, the row is marked waiting,
     * and the local file path is worked out. If the file exists it is played. Otherwise it is
     * downloaded first when the md5 is 32 characters and a network is present.
     */
    public void clickItem(int pos, Object obj) {
        if (obj != null) {
            // Until startAudioPlay sets this again, onOnlinePlayStop ignores stop callbacks, so
            // stopping the old audio does not reset the state being set up for the new row.
            bIsPlayStart = false;
            // The old row is redrawn as stopped while play_md5 still names it, so
            // updateSeekBarProgressOrStatus can find it; play_md5 is cleared only after that.
            if (play_md5 != null) {
                play_status = 1;
                nowPlayProgress = 0;
                updateSeekBarProgressOrStatus();
                setPlayMd5(null, "clickItem");
            }
            MyApp.StopAllMediaPlay("newmodulecity clickItem");
            // When the simulator runs inside the guide UI, no audio is played; a dialog is shown
            // instead.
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
                    // Position 0 is the header, the package of this screen itself, so tapping it
                    // plays audio instead of opening the same package again.
                    if (pos != 0 && downloadDataPackageObject.getType() == 3 && downloadDataPackageObject.complex_num > 0) {
                        RingPlayer.getShareRingPlayer().stopPlayback("NewModuleCity clickItem()");
                        Intent intent = new Intent(this, NewModuleCityActivity.class);
                        Bundle bundle = new Bundle();
                        // The row object itself is changed to style 2 before it is serialized, so
                        // the nested screen opens as a grid and the row keeps that style
                        // afterwards.
                        downloadDataPackageObject.ActivityStyleType = 2;
                        bundle.putSerializable("object", downloadDataPackageObject);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        return;
                    }
                } else if (obj instanceof ComplexObject) {
                    MyApp.saveLog("NewModuleCityActivity inside", "devtest.log");
                    isComplex = true;
                    ComplexObject complexObject = (ComplexObject) obj;
                    // Only media type 3 (multi-language audio, per view_press's comments) is
                    // played; other complex rows are opened through view_press instead.
                    if (complexObject.media_type_id != 3) {
                        Log.d("devtag", "5522233:hao a ");
                        return;
                    }
                    id = complexObject.id;
                    type = complexObject.type;
                    data_type = NetWorkTools.Audio_Data_Type_Complex;
                    audio_file_md5 = complexObject.source;
                    MyApp.saveLog("NewModuleCityActivity complexObject.source=" + complexObject.source, "devtest.log");
                    MyApp.saveLog("NewModuleCityActivity audio_file_md5=" + audio_file_md5, "devtest.log");
                }
                // The new row shows status 0 (waiting) while its md5 is set, before the file check
                // decides whether to play or download.
                play_status = 0;
                updateSeekBarProgressOrStatus();
                setPlayMd5(audio_file_md5, "clickItem1");
                // Packages use the per-tour audio path; complex entries replace it with the
                // md5-named file from getLocalComplextAudioPath.
                String path = TourDataTool.getLocalAudioPath(id, type);
                MyApp.saveLog("NewModuleCityActivity 5 play_md5=" + play_md5, "devtest.log");
                MyApp.saveLog("NewModuleCityActivity path=" + path, "devtest.log");
                if (isComplex) {
                    path = getLocalComplextAudioPath(play_md5);
                }
                MyApp.saveLog("NewModuleCityActivity path=" + path, "devtest.log");
                File file = new File(path);
                if (!file.exists()) {
                    // A download is only tried for a 32-character md5, the length of a hex MD5;
                    // the URL is built from it together with id, type and data type.
                    if (audio_file_md5 != null && audio_file_md5.length() == 32) {
                        String strUrl = NetWorkTools.getAudioUrl(audio_file_md5, id, type, data_type);
                        int iNetwork = MyApp.checkNetworkStatus();
                        // A status of 0 from checkNetworkStatus is treated as offline: a toast is
                        // shown and the row goes back to stopped at 0 progress.
                        if (iNetwork == 0) {
                            Toast.makeText(this, getResources().getString(R.string.no_network_play), Toast.LENGTH_SHORT).show();
                            //重置播放状态
                            play_status = 1;
                            nowPlayProgress = 0;
                            updateSeekBarProgressOrStatus();
                        } else {
                            String savePathIt = path;
                            // The file is saved at the same path the existence check used, so the
                            // next tap on this row finds it and plays it without downloading.
                            DownloadAsyncTask downloadAsyncTask = new DownloadAsyncTask(strUrl, savePathIt,
                                    null, new ServerConnectionReturn() {
                                @Override
                                public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                                    MyApp.saveLog("ServerConnectionReturn ServerConnectionReturn  called ioStatusObject.getStatus()=" + ioStatusObject.getStatus(),
                                            "logtts.txt");
                                    String strPathFinal = ioStatusObject.savePath;
                                    // On success, whatever is playing is stopped and the row is
                                    // marked stopped. The saved file is played unless RingPlayer
                                    // already reports that exact path as current, compared
                                    // ignoring case.
                                    if (ioStatusObject.getStatus() == 111) { //success
                                        MyApp.saveLog("真人语音存在， 下载成功  strPathFinal=" + strPathFinal, "logtts.txt");

                                        RingPlayer.getShareRingPlayer().stopPlayback("NewModuleCity downloadAsyncTask");
                                        play_status = 1;
                                        updateSeekBarProgressOrStatus();
                                        //与当前播放不是同一个，则播放下一个
                                        if (!RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(strPathFinal)) {
                                            startAudioPlay(strPathFinal);
                                        }
                                    } else {
                                        Toast.makeText(NewModuleCityActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                        //重置播放状态
                                        play_status = 1;
                                        nowPlayProgress = 0;
                                        updateSeekBarProgressOrStatus();

                                        // Clearing the player's current path on failure means a
                                        // later tap on the same row is not mistaken for a tap on
                                        // already playing audio.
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
                    // Playback was stopped just above. A tap on the row whose path is already
                    // current therefore works as a stop toggle: the path is cleared, and the next
                    // tap plays it again. Tapping a different row starts it at once.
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
     * True only between startAudioPlay and the next tap; it decides whether onOnlinePlayStop
     * resets the play state.
     */
    boolean bIsPlayStart = false;
    /**
     * Marks playback as started before handing the path to AudioPlayUtil; the returned code is
     * only logged.
     */
    private void startAudioPlay(String pathIt) {
        bIsPlayStart = true;
        int iReturn = AudioPlayUtil.audioPassChecked_without_tts(this, pathIt);
        Log.e("audioPassChecked", "audioPassChecked iReturn=" + iReturn);
    }

    /**
     * Complex-entry audio is stored under the audio directory in a file named by the md5 alone.
     */
    public String getLocalComplextAudioPath(String strAudioMd5) {
        return DefinitionAdv.getAudioPath() + strAudioMd5;
    }
    /**
     * Scale for both play and download progress bars, so percent values from 0 to 100 map straight
     * onto them.
     */
    protected static int SEEK_BAR_MAX = 100;
    protected final Handler mHandler = new Handler();
    int count = 0;
    /**
     * Keeps the polling loop going. onOnlinePlayStart sets it; onOnlinePlayStop and a tap on a
     * row's progress view clear it, and the next poll then does nothing.
     */
    private boolean play_refresh = false;
    long lastUserTouchTimer = 0;
    private void updatetimer() {
        lastUserTouchTimer = DateUtil.getMillis();
    }
    /**
     * Runs one poll only while play_refresh is set, so clearing the flag ends the loop at the next
     * tick without removing posted callbacks.
     */
    protected final Runnable mUpdateSeekBar = new Runnable() {
        @Override
        public void run() {
            if (play_refresh) updateSeekBar();
        }
    };
    /**
     * Polls RingPlayer while its state is 1. Each poll stores progress times 100, sets status 2,
     * redraws the playing row and posts itself again after 200 ms. Any other state ends the loop
     * without changing play_status. Example: playProgress 0.37 gives nowPlayProgress 37, which the
     * grid draws as 37 of SEEK_BAR_MAX.
     */
    protected void updateSeekBar() {
        updatetimer();
        Log.d("onlinePlayerror", "updateSeekBar called");
        int bresult = RingPlayer.getShareRingPlayer().state();
        if (bresult != 1) {

        } else {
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
     * Playback has begun: polling is switched on and first runs after 400 ms, while the row is
     * marked playing at once.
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
     * Acts only if this screen started the playback. Polling stops and the row is marked stopped,
     * and it is redrawn before play_md5 is cleared, since the redraw finds the row by that md5.
     */
    @Override
    public void onOnlinePlayStop() {
        MyApp.saveLog("test", "testcalled");
        if (bIsPlayStart) {
            play_refresh = false;
            play_status = 1;
            updateSeekBarProgressOrStatus();

            setPlayMd5(null, "onOnlinePlayStop");
        }
    }

    @Override
    public void onError(int error) {
    }

    /**
     * Finds the first entry whose audio md5 equals play_md5 and redraws only that row. Packages
     * are compared on audio_file_md5 and complex entries on source. Example: with play_md5 "x" and
     * entries [header "a", spot "x", spot "x"], only position 1 is redrawn. With play_md5 null or
     * no match, nothing is redrawn.
     */
    private void updateSeekBarProgressOrStatus() {
        if (play_md5 != null) {
            int pos = -1;
            for (int i = 0; i < listDataSource.size(); ++i) {
                Object obj = listDataSource.get(i);
                String file_md5 = null;
                if (obj instanceof DownloadDataPackageObject) {
                    DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) obj;
                    file_md5 = downloadDataPackageObject.audio_file_md5;
                } else if (obj instanceof ComplexObject) {
                    ComplexObject complexObject = (ComplexObject)obj;
                    file_md5 = complexObject.source;
                }
                MyApp.saveLog("NewModuleCityActivity play_md5 play_md5=" + play_md5  + " " + file_md5, "devtest.log");
                if (play_md5.equals(file_md5)) {
                    pos = i;
                    break;
                }
            }
            if (pos > -1) {
                adapter.notifyItemChanged(pos);
            }
        } else {
            MyApp.saveLog("NewModuleCityActivity play_md5 == null", "devtest.log");
        }
    }

    /**
     * Handles five DownloadService actions. Start adds the pending package, progress and unzip
     * update the display, success marks completion, and pause reports failure. With
     * NEED_DOWNLOAD_DATA_WHEN_IN false, only broadcasts for inObject move the mask overlay. With
     * it true, the now_* fields are set for the affected row and that row is redrawn.
     */
    private BroadcastReceiver downloadBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The add is sent only after the service reports it has started.
            // isNeedAddToDownloadService limits it to one add per start request, so later start
            // broadcasts do not queue the package again.
            if (action.equals("START_SERVICE_BROADCAST_ACTION")) {
                //开始下载服务的时候将数据加入到下载服务中
                if (isNeedAddToDownloadService) {
                    if (NEED_DOWNLOAD_DATA_WHEN_IN) {
                        if (needDownloadWhenStyleA != null) {
                            DownloadService.sendAddDownloadBoradcast(context, needDownloadWhenStyleA);
                            Log.d("devtag", "23334:加入下载:" + needDownloadWhenStyleA.id + "," + needDownloadWhenStyleA.type);
                            needDownloadWhenStyleA = null;
                        }
                    } else {
                        // The download type comes from the tour type, and both sizes are set to 1
                        // before the package is queued.
                        int iDownloadType = TourDataTool.getDataType(inObject.type);
                        inObject.downloadType = iDownloadType;
                        inObject.setAudiosize(1);
                        inObject.setDatasize(1);
                        DownloadService.sendAddDownloadBoradcast(context, inObject);
                        Log.e("devtag", "23333:加入下载:" + inObject.id + "," + inObject.type + "," + inObject.downloadType + "," + iDownloadType);
                    }
                    isNeedAddToDownloadService = false;
                }
            } else if (action.equals("DOWNLOAD_ACTION_PROGRESS")) {
                //更新下载进度
                int id = intent.getIntExtra("id", -1);
                int type = intent.getIntExtra("type", -1);
                int downloadType = intent.getIntExtra("downloadType", -1);
                intent.getStringExtra("name");
                long allLength = intent.getLongExtra("allLength", -1);
                long nowLength = intent.getLongExtra("nowLength", -1);
                MyApp.saveLog("nowLength=" + nowLength + " " + allLength, "DOWNLOAD_ACTION_PROGRESS.log");
                MyApp.saveLog("NEED_DOWNLOAD_DATA_WHEN_IN=" + NEED_DOWNLOAD_DATA_WHEN_IN, "DOWNLOAD_ACTION_PROGRESS.log");
                MyApp.saveLog("id=" + id + " " + inObject.id, "DOWNLOAD_ACTION_PROGRESS.log");
                MyApp.saveLog("type=" + type + " " + inObject.type, "DOWNLOAD_ACTION_PROGRESS.log");
                MyApp.saveLog("downloadType=" + downloadType + " " + TourDataTool.getDataType(inObject.type), "DOWNLOAD_ACTION_PROGRESS.log");
                // Percent done. Example: nowLength 2,500,000 of allLength 10,000,000 gives 25.0,
                // which the mask draws against SEEK_BAR_MAX.
                float progress = ((float) nowLength) / ((float)allLength) * 100;
                now_allLength = allLength;
                now_nowLength = nowLength;
                // Mask mode reacts only to inObject's id and type; other items in the service
                // queue are ignored here.
                if (!NEED_DOWNLOAD_DATA_WHEN_IN) {
                    if (id == inObject.id && type == inObject.type) {
                        //更新进度条
                        Log.d("devtag", "23333:更新进度" + progress);
                        if (maskView != null) {
                            maskView.setProgress(progress, SEEK_BAR_MAX, true);
                            tv_progress.setText(getProgress(allLength, nowLength, downloadType));
                        }
                    }
                } else {
                    // prev_progress keeps the last value while the same item keeps reporting, and
                    // starts at 0 when progress comes from a different item.
                    if (now_id == id && now_type == type) {
                        prev_progress = now_progress;
                    } else {
                        prev_progress = 0f;
                    }
                    now_id = id;
                    now_type = type;
                    now_downloadType = downloadType;
                    now_progress = progress;
                    now_message = "DOWNLOAD_ACTION_PROGRESS";
                    // The row's bind reads now_id, now_type, now_message and now_progress, so
                    // those fields must be set before this redraw.
                    updateAdaperWhenStyleA();
                    MyApp.saveLog("nowLength=" + nowLength + " " + allLength, "DOWNLOAD_ACTION_PROGRESS.log");
                    Log.d("devtag", "23333:更新进度" + nowLength + "," + allLength + "," + now_progress);
                }
            } else if (action.equals("DOWNLOAD_ACTION_UNZIP")) {
                int id = intent.getIntExtra("id", -1);
                int type = intent.getIntExtra("type", -1);
                intent.getIntExtra("downloadType", -1);
                // Unzipping shows a fixed text on the mask for inObject; the progress bar stays at
                // its last value.
                if (id == inObject.id && type == inObject.type) {
                    if (maskView != null) {
                        String strText = getResources().getString(R.string.unzip_ing);
                        tv_progress.setText(strText);
                    }
                }
            } else if (action.equals("DOWNLOAD_ACTION_SUCCESS")) {
                int _id = intent.getIntExtra("id", -1);
                int _type = intent.getIntExtra("type", -1);
                int _downloadType = intent.getIntExtra("downloadType", -1);
                MyApp.saveLog("_id=" + _id + " " + _type + " " + _downloadType, "DOWNLOAD_ACTION_SUCCESS.log");
                MyApp.saveLog("NEED_DOWNLOAD_DATA_WHEN_IN=" + NEED_DOWNLOAD_DATA_WHEN_IN, "DOWNLOAD_ACTION_SUCCESS.log");
                if (!NEED_DOWNLOAD_DATA_WHEN_IN) {
                    MyApp.saveLog("inObject.id=" + inObject.id, "DOWNLOAD_ACTION_SUCCESS.log");
                    MyApp.saveLog("inObject.type=" + inObject.type, "DOWNLOAD_ACTION_SUCCESS.log");
                    MyApp.saveLog("getDataType(inObject.type)=" + TourDataTool.getDataType(inObject.type), "DOWNLOAD_ACTION_SUCCESS.log");
                    // Completion must also match the data type TourDataTool.getDataType gives for
                    // inObject's type. A success broadcast for another data type of the same item
                    // leaves the mask up.
                    if (_id == inObject.id && _type == inObject.type && _downloadType == TourDataTool.getDataType(inObject.type)) {
                        //下载完成
                        Log.d("devtag", "23333:下载完成" + _id + "," + _type);
                        if (maskView != null) {
                            maskView.setProgress(100, SEEK_BAR_MAX, true);
                            // Passing 100 as the current length selects the download-complete text
                            // in getProgress.
                            tv_progress.setText(getProgress(100, 100));

                            View view = (View) maskView.getParent();
                            view.setVisibility(View.GONE);
                        }
                        if (menuItemDownload != null) {
                            menuItemDownload.setVisible(false);
                        }
                    }
                } else {
                    // The row is redrawn while now_* still names it, then all fields go back to
                    // zero and null. Zero id and type also tell the row tap handler that no row
                    // download is in flight, so another row can be started.
                    now_id = _id;
                    now_type = _type;
                    now_downloadType = _downloadType;
                    now_message = "DOWNLOAD_ACTION_SUCCESS";
                    MyApp.saveLog("1 23333:下载完成" + now_id + "," + now_type, "DOWNLOAD_ACTION_SUCCESS.log");
                    updateAdaperWhenStyleA();
                    now_id = 0;
                    now_type = 0;
                    now_downloadType = 0;
                    now_progress = 0f;
                    now_message = null;
                    MyApp.saveLog("2 23333:下载完成" + now_id + "," + now_type, "DOWNLOAD_ACTION_SUCCESS.log");
                    Log.d("devtag", "23333:下载完成" + now_id + "," + now_type);
                }
            } else if (action.equals("DOWNLOAD_ACTION_PAUSE")) {
                int id = intent.getIntExtra("id", -1);
                int type = intent.getIntExtra("type", -1);
                if (!NEED_DOWNLOAD_DATA_WHEN_IN) {
                    if (id == inObject.id && type == inObject.type) {
                        stopDownload();
                        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // In row mode a pause counts as failure. The item is removed from the service
                    // queue, the row is redrawn with the pause state so its mask and cancel button
                    // go away, and now_* is cleared.
                    DownloadService.sendDeleteDownloadItemBroadcast(NewModuleCityActivity.this, id ,type);
                    now_id = id;
                    now_type = type;
                    now_message = "DOWNLOAD_ACTION_PAUSE";
                    updateAdaperWhenStyleA();
                    now_id = 0;
                    now_type = 0;
                    now_downloadType = 0;
                    now_progress = 0f;
                    now_message = null;
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private void startDownload() {
        boolean b = MyApp.getInstance().getNetworkStatus();
        if (b) {
            if (maskView == null) {
                //利用自定义view
                ViewGroup vg = (ViewGroup)recyclerView.getParent();
                View v = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.view_mask_progress_view, null);
                v.setOnClickListener(null);
                vg.addView(v);
                maskView = (MaskView)v.findViewById(R.id.maskView);
                tv_progress = (TextView)v.findViewById(R.id.tv_progress);
                Button btn_x = (Button)v.findViewById(R.id.btn_x);
                btn_x.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopDownload();
                    }
                });
            } else {
                View view = (View)maskView.getParent();
                view.setVisibility(View.VISIBLE);
            }
            tv_progress.setText(getProgress(0, 0));
            maskView.setProgress(0, SEEK_BAR_MAX, false);
            //开始下载线程
            DownloadService.startDownloadService(NewModuleCityActivity.this);
            isNeedAddToDownloadService = true;
        } else {
            Toast.makeText(NewModuleCityActivity.this, "没有网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only hides the mask overlay; nothing here tells DownloadService to stop the transfer.
     */
    private void stopDownload() {
        if (maskView != null) {
            View view = (View)maskView.getParent();
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Works only when the city adapter is in use. It finds the first package row whose id and type
     * equal now_id and now_type and redraws that row. Example: with now_id 7 and now_type 2, only
     * the row for package 7/2 is rebound, and its bind reads the download state from now_*.
     */
    private void updateAdaperWhenStyleA() {
        if (adapter != null && adapter instanceof NewModuleCityAdapter && listDataSource.size() > 0) {
            //获取当前now_id, now_type 所在的pos
            int pos = -1;
            MyApp.saveLog("updateAdaperWhenStyleA called ", "DOWNLOAD_ACTION_SUCCESS.log");
            for (int i = 0; i < listDataSource.size(); ++i) {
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

    /**
     * Set when a download start is requested, cleared once the START_SERVICE broadcast has queued
     * the package.
     */
    private boolean isNeedAddToDownloadService;

    /**
     * State of the one row download in flight in row mode. Id and type both zero mean none, which
     * the row tap handler checks before starting another.
     */
    private int now_id;
    private int now_type;
    private int now_downloadType;
    private String now_message;
    private float now_progress;
    private float prev_progress;
    private long now_allLength;
    private long now_nowLength;

    /**
     * Progress text with a package prefix: 21 uses the audio text and 1 the data text, and any
     * other type gets no prefix. Example: type 21, nowLength 1,048,576, allLength 5,242,880 gives
     * the audio prefix, the downloading text and both sizes formatted by OtherUtil.FormatFileSize.
     */
    private String getProgress(long lAlllength, long lNowLength, int datatype) {
        String strType = "";
        //21为音频，1为数据

        if (datatype == 21) {
            strType = getResources().getString(R.string.audio_package);
        } else if (datatype == 1) {
            strType = getResources().getString(R.string.data_package);
        }
        // A current length of 0 (no bytes yet) shows the start text instead of sizes.
        if (lNowLength == 0) {
            return strType + getResources().getString(R.string.download_start);
        }
        if (lNowLength == 100) {
            return strType + getResources().getString(R.string.DOWNLOAD_COMPLETE_TITLE);
        }

        return strType + getResources().getString(R.string.download_now) + " (" + OtherUtil.FormatFileSize(lNowLength) + "/" + OtherUtil.FormatFileSize(lAlllength) + ")";
    }
    /**
     * Same texts without a package prefix; used by the mask overlay and by the city rows.
     */
    private String getProgress(long lAlllength, long lNowLength) {
        if (lNowLength == 0) {
            return getResources().getString(R.string.download_start);
        }
        if (lNowLength == 100) {
            return getResources().getString(R.string.DOWNLOAD_COMPLETE_TITLE);
        }
        return getResources().getString(R.string.download_now) + " (" + OtherUtil.FormatFileSize(lNowLength) + "/" + OtherUtil.FormatFileSize(lAlllength) + ")";
    }

    private void quitActivity() {

        this.finish();
    }

    /**
     * Grid adapter with three holder kinds. TYPE_A is the header at position 0 and TYPE_B an
     * ordinary cell, both built on the same layout with different sizes. TYPE_BOTTOM is one extra
     * footer row after the data, holding the two error-report buttons.
     */
    public class NewModuleSpotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<Object> dataSource;
        private final int TYPE_A = 1;
        private final int TYPE_B = 2;
        private final int TYPE_BOTTOM = 3;
        public NewModuleSpotAdapter(List<Object> list) {
            dataSource = list;
        }
        //末尾多一个底部纠错栏
        @Override
        public int getItemCount() {
            // An empty list gives no rows at all, not a lone footer. Example: 4 entries give 5
            // rows, the last being the footer.
            return (dataSource.size() == 0? 0:(dataSource.size() + 1));
        }

        @Override
        public int getItemViewType(int position) {
            // Position dataSource.size() has no list entry behind it, so it is the footer; the
            // span lookup in the activity matches this by giving the last position full width.
            return (position == 0? TYPE_A : (position == dataSource.size()? TYPE_BOTTOM:TYPE_B));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The footer holder is not a NewModuleSpotViewHolder, so binding skips it and never
            // indexes past the list.
            if (holder instanceof NewModuleSpotViewHolder) {
                NewModuleSpotViewHolder viewHolder = (NewModuleSpotViewHolder)holder;
                String thumb_file_md5 = null;
                String name = null;
                int type;
                int id;
                int complex_count = 0;
                String audio_file_md5 = null;
                boolean isShowPlayButton = true;
                Object object = dataSource.get(position);
                if (object instanceof DownloadDataPackageObject) {
                    DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) object;
                    thumb_file_md5 = downloadDataPackageObject.thumb_file_md5;
                    name = downloadDataPackageObject.name;
                    Log.e("devtag", "position=" + position + " name = " + name);
                    type = downloadDataPackageObject.type;
                    id = downloadDataPackageObject.id;
                    complex_count = downloadDataPackageObject.complex_num;
                    audio_file_md5 = downloadDataPackageObject.audio_file_md5;
                    Log.e("devtagdevtag", "1 position = " + position + " complex_count = " + complex_count);
                } else if (object instanceof ComplexObject) {
                    ComplexObject complexObject = (ComplexObject)object;
                    thumb_file_md5 = complexObject.thumb;
                    name = complexObject.title;
                    type = complexObject.type;
                    id = complexObject.id;
                    audio_file_md5 = complexObject.source;
                    if (complexObject.media_type_id != 3) {
                        isShowPlayButton = false;
                    }
                }
                // Name, count and play controls are also set only inside this block, that is, only
                // for entries with a thumbnail md5.
                if (thumb_file_md5 != null) {
                    final String key = thumb_file_md5;
                    boolean needAddPic = false;
                    // The image tag holds the md5 last requested for this holder. The picture is
                    // reloaded only when it changes, so the frequent notifyItemChanged calls from
                    // progress polling do not blank and refade the image.
                    if (viewHolder.imageView.getTag() == null) {
                        needAddPic = true;
                    } else if (!viewHolder.imageView.getTag().equals(key)) {
                        needAddPic = true;
                    }

                    if (needAddPic) {
                        viewHolder.imageView.setTag(key);
                        viewHolder.imageView.setImageDrawable(null);
                        //加载图片
                        MyApp.getInstance().loadMidImageUnlimted(key, viewHolder.imageView, new OnImageDownloadedReturn() {
                            @Override
                            public void onSuccess(final Bitmap bmp, Object name, final ImageView iv, boolean isFromMemory) {
                                final ImageView imageView = viewHolder.imageView;
                                // By the time the load returns, the holder may be bound to another
                                // row; the bitmap is applied only if its tag still equals this
                                // key.
                                if (key.equals(imageView.getTag())) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageView.setImageDrawable(null);
                                            imageView.setImageBitmap(bmp);
                                            AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1f);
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
                    //显示名字
                    Log.e("devtag", "name != null " + position + " name = " + name);
                    if (name != null) {
                        // The header shows the stroked tv_name; every other cell uses the plain
                        // tv_name2 and hides the stroked one.
                        if (position == 0) {
                            viewHolder.tv_name.setVisibility(View.VISIBLE);
                            viewHolder.tv_name2.setVisibility(View.GONE);
                            viewHolder.tv_name.setText(name);
                            Log.e("devtag", "tv_name called " + position + " name = " + name);
                        } else {
                            viewHolder.tv_name.setVisibility(View.GONE);
                            viewHolder.tv_name2.setVisibility(View.VISIBLE);
                            viewHolder.tv_name2.setText(name);
                            Log.e("devtag", "tv_name2 called " + position + " name = " + name);
                        }
                    }
                    Log.e("devtagdevtag", "2 position = " + position + " complex_count = " + complex_count);
                    //显示多语种个数
                    if (complex_count > 0) {
                        viewHolder.tv_complex_num.setVisibility(View.VISIBLE);
                        String string = viewHolder.tv_complex_num.getContext().getString(R.string.include_audio_count_short);
                        viewHolder.tv_complex_num.setText(String.format(string, complex_count));
                        Log.e("devtagdevtag", "3 position = " + position + " complex_count = " + complex_count);
                    } else {
                        viewHolder.tv_complex_num.setVisibility(View.GONE);
                    }
                    //显示播放
                    if (isShowPlayButton) {
                        viewHolder.view_link.setVisibility(View.GONE);
                        viewHolder.progressView.setVisibility(View.VISIBLE);
                        // Every audio cell starts at 0 progress. The cell whose md5 equals
                        // play_md5 then takes play_status, and shows nowPlayProgress only in
                        // status 2. Every other cell is forced back to status 1, so a recycled
                        // holder never keeps another row's state.
                        viewHolder.progressView.setProgress(0, SEEK_BAR_MAX);
                        if (play_md5 != null && play_md5.equals(audio_file_md5)) {
                            if (play_status == 2) {
                                viewHolder.progressView.setProgress(nowPlayProgress, SEEK_BAR_MAX);
                            }
                            viewHolder.progressView.setStatus(play_status);
                        } else {
                            if (viewHolder.progressView.getStatus() != 1) {
                                viewHolder.progressView.setStatus(1);
                            }
                        }
                    } else {
                        viewHolder.progressView.setVisibility(View.GONE);
                        viewHolder.view_link.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Header and ordinary cells share one layout; the subclass picked sizes the image and
            // press area.
            if (viewType == TYPE_A || viewType == TYPE_B) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_new_module_spot_view_holder, parent, false);
                if (viewType == TYPE_A) {
                    return new NewModuleSpotViewHolderA(view);
                } else if (viewType == TYPE_B) {
                    return new NewModuleSpotViewHolderB(view);
                }
            } else if (viewType == TYPE_BOTTOM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_share_experience_two_btn, parent, false);
                return new NewModuleSpotBottomViewHolder(view);
            }
            return null;
        }
        /**
         * Base cell holder: it finds the views and wires the two click targets. The progress view
         * plays the cell's audio; the press area opens the item.
         */
        public class NewModuleSpotViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public RelativeLayout rl_main;
            public StrokeTextView tv_name;
            public TextView tv_name2;
            public StrokeTextView tv_complex_num;
            public IOSProgressView progressView;
            public View view_link;
            public View view_press;
            public NewModuleSpotViewHolder(View itemView) {
                super(itemView);
                rl_main = (RelativeLayout) itemView.findViewById(R.id.rl_main);
                imageView = (ImageView) itemView.findViewById(R.id.imageView);
                tv_name = (StrokeTextView) itemView.findViewById(R.id.tv_name);
                tv_name.setStrokeWidth(2);
                tv_name.setStrokeColor(Color.BLACK);
                tv_name2 = (TextView) itemView.findViewById(R.id.tv_name2);
                tv_complex_num = (StrokeTextView) itemView.findViewById(R.id.tv_complex_num);
                tv_complex_num.setStrokeWidth(2);
                tv_complex_num.setStrokeColor(Color.BLACK);

                progressView = (IOSProgressView) itemView.findViewById(R.id.progressView);
                // New holders start in status 1 until a bind sets their real state.
                progressView.setStatus(1);
                view_link = itemView.findViewById(R.id.view_link);
                // A tap clears play_refresh so the current polling loop stops, then hands the
                // cell's list entry to clickItem. The layout position works directly as a list
                // index because the footer uses a different holder.
                progressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (play_refresh) {
                            play_refresh = false;
                        }
                        int pos = NewModuleSpotViewHolder.this.getLayoutPosition();
                        Log.d("XXBB", "progressView.setOnClickListener pos " + pos);
                        clickItem(pos, dataSource.get(pos));
                    }
                });

                view_press = itemView.findViewById(R.id.view_press);

                // A tap opens the entry. Audio complex entries go to the spot true-voice screen
                // and other complex entries to a WebViewWindow with their title and url. Packages
                // with complex entries open a true-voice screen, and other packages go to the spot
                // screen.
                view_press.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("rl_maincall", "rl_main called ");
                        int pos = NewModuleSpotViewHolder.this.getLayoutPosition();
                        Object object = dataSource.get(pos);
                        if (object instanceof ComplexObject) {
                            //多语言直接跳转,使用对象找到相应数据进行跳转，
                            ComplexObject complexObject = (ComplexObject) object;
                            if (complexObject.media_type_id == 3) {
                                //多语言介绍语音
                                gotoSpotActivity(dataSource, pos);
                            } else {
                                //图文或者视频
                                try {
                                    String strTitle = complexObject.title;
                                    Bundle bundleLocal = new Bundle();
                                    bundleLocal.putString("title", strTitle);
                                    bundleLocal.putString("url", complexObject.url);
                                    Intent intent = new Intent(NewModuleCityActivity.this, WebViewWindow.class);
                                    intent.putExtras(bundleLocal);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (object instanceof DownloadDataPackageObject) {
                            //多语言在对应的景点中跳转。
                            DownloadDataPackageObject dObject = (DownloadDataPackageObject)object;
                            int id = dObject.id;
                            int type = dObject.type;
                            ITourData itData = TourDataTool.getCompleteTourDataForId(id, type);
                            if (itData != null) {
                                // For a package with complex entries, type 3 items open the city
                                // true-voice screen unless this screen is itself type 3. Other
                                // types open the complex screen unless bComplexOnly is set.
                                // Packages without complex entries go to the spot screen, and an
                                // id that resolves to no tour data does nothing.
                                if (itData.getComplexNum() > 0) {

                                    if (itData.getTourType() == 3) {
                                        if (inObject.getType() != 3) {
                                            MyApp.startCityTrueVoiceActivity_ITourData(NewModuleCityActivity.this, itData, false);
                                        }
                                    } else {
                                        //景点
                                        if (!bComplexOnly) {
                                            MyApp.startCityTrueVoiceActivity_ITourData_complex(NewModuleCityActivity.this, itData, false);
                                        }
                                    }
                                } else {
                                    //真人语音
                                    gotoSpotActivity(dataSource, pos);
                                }
                            }
                        }
                    }
                });
            }
            /**
             * Running playback is stopped and its row reset before the whole list and tapped
             * position are handed to the spot screen, so audio from this screen does not keep
             * playing there.
             */
            private void gotoSpotActivity(List<Object> objects, int position) {
                if (objects != null && position > -1) {

                    if (play_md5 != null) {
                        RingPlayer.getShareRingPlayer().stopPlayback("NewModuleCity gotoSpotActivity()");
                        play_status = 1;
                        nowPlayProgress = 0;
                        updateSeekBarProgressOrStatus();
                        setPlayMd5(null, "gotoSpotActivity");
                    }
                    MyApp.startSpotTrueVoiceActivity(NewModuleCityActivity.this, objects, position);
                }
            }
            /**
             * Screen metrics read through the WindowManager of the holder's context; both
             * subclasses size their image from its width.
             */
            public DisplayMetrics getDisplayMetrics() {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) rl_main.getContext().getSystemService(WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                return displayMetrics;
            }
        }
        public class NewModuleSpotViewHolderA extends NewModuleSpotViewHolder {
            public NewModuleSpotViewHolderA(View itemView) {
                super(itemView);
                // The header is one full-width cell at half the screen width in height. Example: a
                // 1080 px screen with 10 px padding on each side gives width 1060 and height 540 -
                // 20 = 520.
                int witdh = getDisplayMetrics().widthPixels - (rl_main.getPaddingLeft() + rl_main.getPaddingRight());
                int height = (int)(getDisplayMetrics().widthPixels / 2.0f - (rl_main.getPaddingTop() + rl_main.getPaddingBottom()));
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.height = height;
                params.width = witdh;
                view_press.getLayoutParams().width = witdh;
                view_press.getLayoutParams().height = height;
            }
        }
        public class NewModuleSpotViewHolderB extends NewModuleSpotViewHolder {
            public NewModuleSpotViewHolderB(View itemView) {
                super(itemView);
                // An ordinary cell is a third of the screen wide, as tall as the header. Example:
                // a 1080 px screen with 10 px padding gives width 360 - 20 = 340 and height 520.
                int witdh = getDisplayMetrics().widthPixels / spanCount  - (rl_main.getPaddingLeft() + rl_main.getPaddingRight());
                int height = (int)(getDisplayMetrics().widthPixels / 2.0f - (rl_main.getPaddingTop() + rl_main.getPaddingBottom()));
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.height = height;
                params.width = witdh;
                view_press.getLayoutParams().width = witdh;
                view_press.getLayoutParams().height = height;
            }
        }
        /**
         * Footer row whose two buttons open the text and image error-report screens. Both pass the
         * value TourDataTool.getTourDataId computes from inObject's type and id as "itourid".
         */
        public class NewModuleSpotBottomViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout ll_spot_info;
            public LinearLayout ll_spot_pic;
            public NewModuleSpotBottomViewHolder(View itemView) {
                super(itemView);

                ll_spot_info = (LinearLayout)itemView.findViewById(R.id.ll_spot_info);
                ll_spot_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();

                        Bundle bundle = new Bundle();
                        bundle.putInt("itourid",
                                TourDataTool.getTourDataId(inObject.getType(), inObject.getId()));
                        intent.putExtras(bundle);

                        intent.setClass(v.getContext(), SpotOtherErrorActivity.class);
                        startActivity(intent);
                    }
                });

                ll_spot_pic = (LinearLayout)itemView.findViewById(R.id.ll_spot_pic);
                ll_spot_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();

                        Bundle bundle = new Bundle();
                        bundle.putInt("itourid",
                                TourDataTool.getTourDataId(inObject.getType(), inObject.getId()));
                        intent.putExtras(bundle);

                        intent.setClass(v.getContext(), SpotImageErrorActivity.class);
                        startActivity(intent);
                    }
                });
            }
        }
    }


    /**
     * List adapter for ActivityStyleType 1: one full-width row per entry and no footer. In row
     * mode each row also shows its own download state from DownloadService and the now_* fields.
     */
    class NewModuleCityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<Object> dataSource;
        public NewModuleCityAdapter(List<Object> list) {
            dataSource = list;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_new_module_city_view_holder, parent, false);
            return new NewModuleCityViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


            if (holder instanceof NewModuleCityViewHolder) {
                Object object = dataSource.get(position);
                if (object instanceof DownloadDataPackageObject) {
                    DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject)object;
                    NewModuleCityViewHolder viewHolder = (NewModuleCityViewHolder)holder;
                    //显示名字
                    String strTmp = downloadDataPackageObject.getName();
                    Log.e("devtag", "NewModuleCityAdapter " + position + " strTmp=" + strTmp);

                    //显示文字
                    viewHolder.tv_name.setText(downloadDataPackageObject.getName());
                    //加载图片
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
                            //加载图片
                            MyApp.getInstance().loadMidImageUnlimted(key, viewHolder.imageView, new OnImageDownloadedReturn() {
                                @Override
                                public void onSuccess(final Bitmap bmp, Object name, final ImageView iv, boolean isFromMemory) {
                                    final ImageView imageView = viewHolder.imageView;
                                    if (key.equals(imageView.getTag())) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                imageView.setImageBitmap(bmp);
                                                AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1f);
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

                    //显示语音个数
                    int complex_count = ((DownloadDataPackageObject) object).audio_num + ((DownloadDataPackageObject) object).complex_num;
                    viewHolder.tv_count.setText(String.format(NewModuleCityActivity.this.getString(R.string.include_audio_count), complex_count));

                    //需要下载时显示下载状态
                    if (NEED_DOWNLOAD_DATA_WHEN_IN) {
                        MyApp.saveLog("downloadDataPackageObject.id = " + downloadDataPackageObject.id, "newmodulecity.log");
                        MyApp.saveLog("downloadDataPackageObject.type = " + downloadDataPackageObject.type, "newmodulecity.log");
                        MyApp.saveLog("getDataType(downloadDataPackageObject.type) = " + TourDataTool.getDataType(downloadDataPackageObject.type), "newmodulecity.log");
                        // DownloadService returns 0 for a fully downloaded row; any other value
                        // makes the row show either live progress or the need-download marker.
                        int dataDownloadStatus = DownloadService.isThisItemDownload(downloadDataPackageObject.id, downloadDataPackageObject.type, TourDataTool.getDataType(downloadDataPackageObject.type));
                        MyApp.saveLog("position = " + position, "newmodulecity.log");
                        MyApp.saveLog("dataDownloadStatus = " + dataDownloadStatus, "newmodulecity.log");
                        // A downloaded row hides the need-download marker, progress text and
                        // cancel button, shows the progress view, and fills its mask to
                        // SEEK_BAR_MAX.
                        if (dataDownloadStatus == 0) {
                            viewHolder.progressView.setVisibility(View.VISIBLE);
                            viewHolder.view_needDownload.setVisibility(View.GONE);
                            viewHolder.maskView.setProgress(SEEK_BAR_MAX, SEEK_BAR_MAX, false);
                            viewHolder.rl_tv_progress.setVisibility(View.GONE);
                            viewHolder.btn_x.setVisibility(View.GONE);
                            viewHolder.tv_count.setText(String.format(NewModuleCityActivity.this.getString(R.string.include_audio_count), complex_count));
                            viewHolder.tv_download_type.setVisibility(View.GONE);
                        } else {
                            // A city row not yet downloaded says its package also includes data.
                            // The exception is app type 1 when the row is the app's main scene,
                            // which keeps the plain count text.
                            if (downloadDataPackageObject.type == 0) {
                                if (GlobalParam.getCurrentAppType() == 1) {
                                    int type = GlobalParam.getInstance().getAppMainSceneType();
                                    int id = GlobalParam.getInstance().getAppMainSceneId();
                                    if (type == downloadDataPackageObject.type && id == downloadDataPackageObject.id) {
                                        viewHolder.tv_count.setText(String.format(NewModuleCityActivity.this.getString(R.string.include_audio_count), complex_count));
                                    } else {
                                        viewHolder.tv_count.setText(String.format(NewModuleCityActivity.this.getString(R.string.include_audio_count_with_data), complex_count));
                                    }
                                } else {
                                    viewHolder.tv_count.setText(String.format(NewModuleCityActivity.this.getString(R.string.include_audio_count_with_data), complex_count));
                                }
                            }
                            // This row is the download in flight: a progress message shows the
                            // mask, percent, size text and cancel button, and a pause message
                            // clears them.
                            if (now_type == downloadDataPackageObject.type && now_id == downloadDataPackageObject.id) {
                                if (now_message.equals("DOWNLOAD_ACTION_PROGRESS")) {
                                    viewHolder.maskView.setVisibility(View.VISIBLE);
                                    viewHolder.maskView.setProgress(now_progress, SEEK_BAR_MAX, true);
                                    viewHolder.rl_tv_progress.setVisibility(View.VISIBLE);
                                    viewHolder.tv_progress.setText(getProgress(now_allLength, now_nowLength));
                                    viewHolder.btn_x.setVisibility(View.VISIBLE);
                                    //downloadType 1数据，21音频。
                                    if (downloadDataPackageObject.type == 0) {
                                        // For a city row, the downloading-data or
                                        // downloading-audio label appears only while its data part
                                        // (type 1) is not yet downloaded; the text follows
                                        // now_downloadType.
                                        if (DownloadService.isThisItemDownload(downloadDataPackageObject.id, downloadDataPackageObject.type, 1) == 0) {
                                            viewHolder.tv_download_type.setVisibility(View.GONE);
                                        } else {
                                            viewHolder.tv_download_type.setVisibility(View.VISIBLE);
                                            String name = null;
                                            if (now_downloadType == 1) {
                                                name = NewModuleCityActivity.this.getString(R.string.download_data_now);
                                            } else if (now_downloadType == 21) {
                                                name = NewModuleCityActivity.this.getString(R.string.download_audio_now);
                                            }
                                            viewHolder.tv_download_type.setText(name);
                                        }
                                    }
                                } else if (now_message.equals("DOWNLOAD_ACTION_PAUSE")){
                                    viewHolder.tv_download_type.setVisibility(View.GONE);
                                    viewHolder.maskView.setProgress(SEEK_BAR_MAX, SEEK_BAR_MAX, false);
                                    viewHolder.rl_tv_progress.setVisibility(View.GONE);
                                    viewHolder.btn_x.setVisibility(View.GONE);
                                }
                            } else {
                                // A row not downloaded and not in flight shows only the
                                // need-download marker and hides all progress views.
                                viewHolder.maskView.setVisibility(View.GONE);
                                viewHolder.tv_download_type.setVisibility(View.GONE);
                                viewHolder.view_needDownload.setVisibility(View.VISIBLE);
                                viewHolder.progressView.setVisibility(View.GONE);
                                viewHolder.rl_tv_progress.setVisibility(View.GONE);
                                viewHolder.btn_x.setVisibility(View.GONE);
                            }
                        }
                    } else {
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
        public class NewModuleCityViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public StrokeTextView tv_name;
            public StrokeTextView tv_count;
            public IOSProgressView progressView;
            //需要下载
            public View view_needDownload;
            public MaskView maskView;
            public TextView tv_progress;
            public TextView tv_download_type;
            public RelativeLayout rl_tv_progress;
            public Button btn_x;
            public Button button;
            /**
             * Each row is as wide as the screen and half as tall, and the image fills it. Example:
             * a 1080 px wide screen gives rows 1080 by 540.
             */
            public NewModuleCityViewHolder(View itemView) {
                super(itemView);

                final Context context = itemView.getContext();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                WindowManager windowManager = getWindowManager();
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                itemView.getLayoutParams().width = displayMetrics.widthPixels;
                itemView.getLayoutParams().height = (int)((float)displayMetrics.widthPixels / 2.0f);
                imageView = (ImageView) itemView.findViewById(R.id.imageView);

                //设置图片显示大小
                imageView.getLayoutParams().width = itemView.getLayoutParams().width;
                imageView.getLayoutParams().height = itemView.getLayoutParams().height;

                progressView = (IOSProgressView) itemView.findViewById(R.id.progressView);
                view_needDownload = itemView.findViewById(R.id.view_needDownload);
                view_needDownload.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                tv_download_type = (TextView)itemView.findViewById(R.id.tv_download_type);
                tv_name = (StrokeTextView) itemView.findViewById(R.id.tv_name);
                tv_name.setStrokeColor(Color.BLACK);
                tv_name.setStrokeWidth(2);
                tv_count = (StrokeTextView) itemView.findViewById(R.id.tv_count);
                tv_count.setStrokeColor(Color.BLACK);
                tv_count.setStrokeWidth(2);


                maskView = (MaskView)itemView.findViewById(R.id.maskView);
                tv_progress = (TextView)itemView.findViewById(R.id.tv_progress);
                rl_tv_progress = (RelativeLayout)itemView.findViewById(R.id.rl_tv_progress);
                //意图取消下载
                btn_x = (Button)itemView.findViewById(R.id.btn_x);
                // Cancel removes the row's package from the service queue, redraws the row with
                // the pause message so the progress views hide, then clears now_* so another row
                // can be started.
                btn_x.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //下载的时候，取消下载
                        int pos = NewModuleCityViewHolder.this.getLayoutPosition();
                        Object object = dataSource.get(pos);
                        if (object instanceof DownloadDataPackageObject) {
                            DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject)object;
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
                            now_progress = 0f;
                            now_message = null;
                        }
                    }
                });

                //点击进入
                View view_press = itemView.findViewById(R.id.view_press);
                // Outside row mode a tap always opens the package in a nested grid screen. In row
                // mode a downloaded package opens the same way. Otherwise a download starts if no
                // row is in flight, a wait toast appears if another row is, and tapping the row
                // already in flight does nothing.
                view_press.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = NewModuleCityViewHolder.this.getLayoutPosition();
                        Object object = dataSource.get(pos);
                        if (object instanceof DownloadDataPackageObject) {
                            DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject)object;
                            //判断是否需要下载，若需要则触发下载，已下载则跳入分级界面
                            if (NEED_DOWNLOAD_DATA_WHEN_IN) {
                                int downloadOk = DownloadService.isThisItemDownload(downloadDataPackageObject.id, downloadDataPackageObject.type, TourDataTool.getDataType(downloadDataPackageObject.type));
                                Log.e("devtag", "NEED_DOWNLOAD_DATA_WHEN_IN  trie called " + downloadOk);
                                if (downloadOk == 0) {
                                    // The row object is switched to the grid style before being
                                    // serialized, so the nested screen builds the grid for it.
                                    downloadDataPackageObject.ActivityStyleType = 2;
                                    Intent intent = new Intent(v.getContext(), NewModuleCityActivity.class);
                                    Bundle bundle = new Bundle();

                                    bundle.putSerializable("object", downloadDataPackageObject);
                                    intent.putExtras(bundle);
                                    v.getContext().startActivity(intent);

                                    Log.e("devtag", "startActivity NewModuleCityActivity called ");
                                } else {
                                    if (now_id == 0 && now_type == 0) {
                                        startDownloadWhenStyleA(downloadDataPackageObject);
                                    } else if (now_id != downloadDataPackageObject.id || now_type != downloadDataPackageObject.type) {
                                        Toast.makeText(v.getContext(), v.getContext().getResources().getString(R.string.wait_for_next), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                //跳转到下一级界面
                                downloadDataPackageObject.ActivityStyleType = 2;
                                Intent intent = new Intent(v.getContext(), NewModuleCityActivity.class);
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

            /**
             * Prepares a row package and starts DownloadService; the actual add happens in the
             * receiver's start branch. Zero sizes become 1. For a city (type 0) the download type
             * comes from both parts: both missing gives 22, audio (21) missing gives 21, data (1)
             * missing gives 1, and both present leaves it unchanged. Types 2 and 13 always get 21.
             */
            private void startDownloadWhenStyleA(DownloadDataPackageObject object) {
                if (object != null) {
                    if (object.getAudiosize() == 0) {
                        object.setAudiosize(1);
                    }
                    if (object.getDatasize() == 0) {
                        object.setDatasize(1);
                    }
                    //计算是下载音频还是下载数据还是先音频再下载数据
                    if (object.type == 0) {
                        int is_audio_download_successful = DownloadService.isThisItemDownload(object.id, object.type, 21);
                        int is_data_download_successful = DownloadService.isThisItemDownload(object.id, object.type, 1);
                        if (is_audio_download_successful != 0 && is_data_download_successful != 0) {
                            //都没有下载
                            object.downloadType = 22;
                        } else if (is_audio_download_successful != 0){
                            //仅仅下载了数据,再下载音频
                            object.downloadType = 21;
                        } else if (is_data_download_successful != 0){
                            //仅仅下载了音频,再下载数据
                            object.downloadType = 1;
                        }
                    } else if (object.type == 2) {
                        //仅仅下载音频
                        object.downloadType = 21;
                    } else if (object.type == 13) {
                        //仅仅下载音频
                        object.downloadType = 21;
                    }
                    // Stored for the receiver, which sends it to DownloadService once the service
                    // reports it has started and then clears it.
                    needDownloadWhenStyleA = object;

                    //开始下载
                    DownloadService.startDownloadService(NewModuleCityActivity.this);
                    // Set after the start request; the START_SERVICE broadcast checks it and
                    // clears it once the pending package is queued.
                    isNeedAddToDownloadService = true;
                }
            }
        }
    }
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isFinishing()) {
                if (intent != null) {
                    if (intent.getAction() != null) {
                        if (intent.getAction().equals("audio_download_failed")) {

                        }
                    }
                }
            }
        }
    };
    //加入数据，按名字去重
    private void addToListDataSource(Object obj, int index) {
        // Adds an entry unless a package already in the list has the same name as a new package.
        // Complex entries are never checked and always added. A negative index appends; any other
        // index inserts there. Example: with "A" and "B" present, adding a package named "B" does
        // nothing, and adding "C" with index -1 appends it.
        boolean isAdded = true;
        if (obj instanceof DownloadDataPackageObject) {
            DownloadDataPackageObject downlaodDataObj = (DownloadDataPackageObject) obj;
            for (int i = 0; i < listDataSource.size(); ++i) {
                Object objTmp = listDataSource.get(i);
                if (objTmp instanceof DownloadDataPackageObject) {
                    DownloadDataPackageObject downlaodDataObjTmp = (DownloadDataPackageObject) objTmp;
                    if (downlaodDataObjTmp.getName().equals(downlaodDataObj.getName())) {
                        isAdded = false;
                    }
                }
            }
        }
        if (isAdded) {
            if (index < 0) {
                listDataSource.add(obj);
            } else {
                listDataSource.add(index, obj);
            }
        }
    }
    /**
     * Adds each package in order through the name check, so later duplicates in the list, or names
     * already present, are dropped.
     */
    private void addAllToListDataSource(List<DownloadDataPackageObject> list) {
        for (int i = 0; i < list.size(); ++i) {
            addToListDataSource(list.get(i), -1);
        }
    }

}

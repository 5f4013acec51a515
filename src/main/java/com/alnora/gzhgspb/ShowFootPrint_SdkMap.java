/*
 * Shows one footprint trace line and lets the user edit it: onCreate looks up the TraceLine by the
 * md5 and type passed in the intent, copies its save folder to a temp backup, and fills the
 * pull-to-zoom list header with cover, icon, title and totals, while onResume fills a
 * CustomFootLineAdapter with the line's action list. Row events arrive as "WEB_INTERFACE_EVNET"
 * broadcasts, which store an index and an event code in fields and post to the main-thread
 * handler, and footLineEvent then dispatches them to in-place edits or to child activities whose
 * answers come back through onActivityResult by request code. The static currentTraceLine and
 * actionList are shared with the static deleteItemOnly and are replaced when a network line is
 * parsed on a worker thread. On leaving, quit compares the save folder with the backup and offers
 * to keep the edits, restore the backup, or delete a newly created line, and quitFinally reloads
 * the line from storage before closing.
 */
package com.alnora.gzhgspb;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.dialog.RecordAudioDialog;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.utils.CameraUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.GenUtil;
import com.alnora.gzhgspb.happytour.utils.MD5Util;
import com.alnora.gzhgspb.happytour.utils.RingPlayer;
import com.alnora.gzhgspb.image.ImageDownLoader;
import com.alnora.gzhgspb.image.NewImageUtil;
import com.alnora.gzhgspb.pictureselector.PictureSelectActivity;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.total.widget.DialogPlus;
import com.alnora.gzhgspb.trace.DateUtil;
import com.alnora.gzhgspb.trace.TraceAction;
import com.alnora.gzhgspb.trace.TraceCollection;
import com.alnora.gzhgspb.trace.TraceLine;
import com.alnora.gzhgspb.trace.TraceLineActivity;
import com.alnora.gzhgspb.trace.TracePoint;
import com.alnora.gzhgspb.ui.AsyncLoadAnimView;
import com.alnora.gzhgspb.ui.CustomFootLineAdapter;
import com.alnora.gzhgspb.ui.PullToZoomListView;
import com.google.gson.stream.JsonReader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the player listener so that onOnlinePlayStop can reset the audio icons of visible
 * rows; the listener is attached in onResume and detached in onPause, so callbacks reach this
 * screen while it is in the foreground.
 */
public class ShowFootPrint_SdkMap extends BaseAppCompatActivity implements RingPlayer.OnStateChangedListener {
    Window localWindow;
    ImageButton menu_back;
    TextView upingname;
    boolean draweropen;
    PullToZoomListView listView;
    LinearLayout ll_save;
    ImageView ivUser_icon;
    TextView tv_footline_info;

    AsyncLoadAnimView mAsyncLoadAnimView;
    TextView txt_title;

    String TAG = "ShowFootPrint_SdkMap";
    /**
     * Message codes for handlerup; sendMessage(int) posts them there, and UPDATATEXT expects
     * BeginUpdate to have run first because it writes into the dialog's upingname view.
     */
    public final static int BeginUpdate = 1001;
    public final static int UPDATATEXT = 1002;
    public final static int SHARE = 1003;
    public final static int SHAREFAL = 1053;
    private AlertDialog dlgs;
    int spottype = 11;

    /**
     * Stays null until initDataSource runs; onResume uses that null to choose between building the
     * list for the first time and merely refreshing it.
     */
    CustomFootLineAdapter footLineAdapter = null;

    /**
     * Static so the static deleteItemOnly can reach it; asynLoadJsonObject replaces it from a
     * worker thread when a network line is parsed, and quitFinally swaps it for a fresh copy read
     * from storage.
     */
    private static TraceLine currentTraceLine = null;
    /**
     * Alias of currentTraceLine.actionList taken in initDataSource; it is null until then, which
     * footLineEvent and the item handlers use as their guard against events that arrive before the
     * list is built.
     */
    private static List<TraceAction> actionList = null;
    private static TraceLine orginalTraceLine = null;
    /**
     * Row index that the last broadcast event refers to, -1 when none; besides picking the row to
     * edit it also sets where new text, audio and photo actions are inserted, through
     * getInsertIndex.
     */
    int lastEventId = -1;
    /**
     * Event code from the last broadcast; footLineEvent switches on it and ignores -1.
     */
    int lastEventType = -1;

    Bitmap autherBmp = null;
    ImageView user_icon;
    ImageView btn_modify_title;
    ImageView btn_modify_cover;
    ImageView cover_image;

    String baseUrl = "";
    /**
     * Selects what a returned crop is applied to: 0 makes it the cover (cropped to 900x360), 1
     * makes it the author icon (cropped to 200x200); modifyCover, openAlbum and the camera option
     * set it before the results return.
     */
    int singleImageType = 0;


    int lastEventId_all = -1;


    /**
     * 分享的内容
     */
    String displaytext;
    String shareurl;

    /**
     * 分享用的图片路径
     */
    String showdisplaypath = "";
    /**
     * Shared by the title dialog and the note dialog; each opening replaces the reference, so the
     * button handlers cancel whichever dialog was opened last.
     */
    AlertDialog gpsfalseDialog;
    Dialog infoDialog;

    /**
     * Main-thread dispatcher for work posted by the broadcast receiver, the parsing thread and
     * ImageAddTask; every case is skipped once the activity is finishing so no view is touched
     * after finish().
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                switch (msg.what) {
                    // Cases 0 and 1 do the same thing: open the guide map screen and close this
                    // one.
                    case 0:
                        Intent intent = new Intent(ShowFootPrint_SdkMap.this, NewGuidMapActivity_SdkMapNew.class);
                        startActivity(intent);
                        finish();
                        break;
                    case 1:
                        Intent intent2 = new Intent(ShowFootPrint_SdkMap.this, NewGuidMapActivity_SdkMapNew.class);
                        startActivity(intent2);
                        finish();
                        break;
                    // 1014 starts loading the network line data and 1015 runs the row event whose
                    // index and code the receiver stored just before posting.
                    case 1014:
                        readNetworkFootlineData();
                        break;
                    case 1015:
                        footLineEvent();
                        break;
                    // Posted by asynLoadJsonObject when parsing ends, whether or not a line was
                    // produced.
                    case 1900:
                        initDataSource();
                        break;
                    // Posted by ImageAddTask after it has inserted photos off the main thread, so
                    // the adapter is reset and redrawn here rather than on the worker thread.
                    case 1901:
                        footLineAdapter.resetData(currentTraceLine.actionList);
                        footLineAdapter.notifyDataSetChanged();
                        Log.e(TAG, "footLineAdapter notifyDataSetChanged called2");
                        break;
                    default:
                        break;
                }
            }
        }
    };

    boolean animalopen = false;
    AnimationDrawable animationDrawable;

    ArrayList<Integer> currentFootIndexList = new ArrayList<Integer>();
    /**
     * Written by changePointPlay with the index of the point being moved to.
     */
    int currentFootIndex = 0;
    /**
     * Collects absolute paths of photo and audio files named in the JSON that JXJson parses.
     */
    private List<String> updataList = new ArrayList<String>();

    // 概述标题
    String topname = null;
    protected int loadHideAnimTimer = 3000; // 隐藏 view的 时间 3S

    /**
     * Read from the "startpreview" extra; when true quitFinally opens TraceLineActivity for the
     * same line before finishing.
     */
    private boolean bStartPreview = false;
    /**
     * Read from the "newtraceline" extra; it marks the screen as modified from the start, and
     * discarding changes then deletes the whole line instead of restoring the backup.
     */
    private boolean bNewTraceLine = false;

    /**
     * Value 0 makes onResume build the list from the line already held in memory, any other value
     * goes through readNetworkFootlineData; value 1 also hides the title pencil and makes
     * setCurrentTitle and initView do nothing.
     */
    private int type = 0;
    private String lineMd5 = "";
    /**
     * EditText of the most recently opened edit dialog; hideIMM takes its window token to close
     * the keyboard.
     */
    EditText not_text;

    /**
     * Drives the share flow: a modal progress dialog, its label updates, the share sheet and a
     * failure toast, all ignored once the activity is finishing.
     */
    Handler handlerup = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isFinishing()) {
                switch (msg.what) {
                    // Records the tour data update code 8 before opening the share sheet with the
                    // stored shareurl.
                    case SHARE:
                        GlobalParam.tourDataUpdate(8);
                        Log.e("showShare", "shareurl=" + shareurl);
                        showShare(shareurl);
                        break;
                    case SHAREFAL:
                        Toast.makeText(ShowFootPrint_SdkMap.this, getResources().getString(R.string.sharefail), Toast.LENGTH_SHORT).show();
                        break;
                    // Builds a dimmed dialog that neither outside touches nor the back key can
                    // close, so the cancel button is its way out; that button also sets
                    // sharebecancel.
                    case BeginUpdate:
                        dlgs = new AlertDialog.Builder(ShowFootPrint_SdkMap.this).create();//初始化弹出窗
                        dlgs.setCanceledOnTouchOutside(false);
                        dlgs.setCancelable(false);
                        dlgs.show();
                        // The window content is set after show() because an AlertDialog installs
                        // its own layout when first shown, which would replace a layout set
                        // earlier.
                        localWindow = dlgs.getWindow();
                        WindowManager.LayoutParams localLayoutParams = dlgs.getWindow().getAttributes();
                        localLayoutParams.dimAmount = .8f;
                        localWindow.setAttributes(localLayoutParams);
                        localWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        localWindow.setContentView(R.layout.share_line_dialog);
                        localWindow.findViewById(R.id.progress);
                        upingname = (TextView) localWindow.findViewById(R.id.upingname);
                        Button cancel = (Button) localWindow.findViewById(R.id.cancel);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                sharebecancel = true;
                                dlgs.cancel();
                            }
                        });
                        break;
                    case UPDATATEXT:
                        upingname.setText(displaytext);
                        break;
                    default:
                        break;
                }

            }
        }
    };
    boolean sharebecancel;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it also receives events while the
     * screen is paused.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("WEB_INTERFACE_EVNET")) {
                // The default of 1 matches no case, so an intent without a type extra is ignored.
                int type = intent.getIntExtra("WEBINFTERFACE_TYPE", 1);
                Log.e(TAG, "mBroadcastReceiver type=" + type);
                Message msg;
                switch (type) {
                    case 1014:
                        msg = handler.obtainMessage();
                        msg.what = 1014;
                        handler.sendMessage(msg);
                        break;
                    case 1015:
                        Log.e(TAG, "添加足迹点");
                        // The id and code are stored in fields before the message is posted and
                        // read later by footLineEvent on the main thread; a second event arriving
                        // before the first is handled overwrites them, and both messages then act
                        // on the second event.
                        lastEventId = intent.getIntExtra("FOOT_LINE_EVENT_ID", -1);
                        lastEventType = intent.getIntExtra("FOOT_LINE_EVENT_TYPE", -1);
                        Log.e(TAG, "添加足迹点 lastEventId=" + lastEventId);
                        Log.e(TAG, "添加足迹点 lastEventType=" + lastEventType);
                        msg = handler.obtainMessage();
                        msg.what = 1015;
                        handler.sendMessage(msg);
                        break;
                    default:
                        break;
                }
            }
        }
    };


    /**
     * Setup runs in this order: layout and toolbar, receiver, lookup and backup of the trace line,
     * header views, distance recalculation and the picture-source dialog; the action list itself
     * is filled in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_showfoot);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Drawable homeAsIcon = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        homeAsIcon.setColorFilter(getResources().getColor(R.color.color_orange), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(homeAsIcon);
        setSupportActionBar(toolbar);

        // Registered before any data is loaded, so events may arrive while actionList is still
        // null; footLineEvent returns early in that case.
        registerBoradcastReceiver();

        ll_save = (LinearLayout) toolbar.findViewById(R.id.ll_save);
        ll_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save button skips the comparison and the confirmation dialog that the
                // navigation icon goes through.
                quitFinally();
                Log.e(TAG, "savebt called");
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit();
            }
        });

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Log.e(TAG, "bundle != null ");
            bStartPreview = bundle.getBoolean("startpreview", false);
            bNewTraceLine = bundle.getBoolean("newtraceline", false);
            // A brand-new line counts as modified, so quit asks before leaving even when nothing
            // was changed.
            if (bNewTraceLine) isModify = true;
            type = bundle.getInt("type");
            lineMd5 = bundle.getString("linename");
            MyApp.saveLog("lineMd5：" + lineMd5, "trace.txt");

            // The backup is taken right after lookup and before any edit, because restoreTraceLine
            // later copies this snapshot back over the save folder when the user discards changes.
            currentTraceLine = TraceCollection.getInstance().getTraceline(lineMd5, type);
            Log.e(TAG, "lineMd5：" + lineMd5);
            if (currentTraceLine != null) {
                topname = currentTraceLine.getLineTitle();
                backupTraceLine(currentTraceLine);
            }
        }
        Log.e(TAG, "autherBmp is null 1");
        if (currentTraceLine != null) {
            Log.e(TAG, "currentTraceLine is not null");
            // Kept in a field so onDestroy can recycle it; user_icon shows this same bitmap.
            autherBmp = currentTraceLine.getFrontIcon(this);
        }
        Log.e(TAG, "autherBmp is null 2");
        if (autherBmp == null) Log.e(TAG, "autherBmp is null ");
        mAsyncLoadAnimView = (AsyncLoadAnimView) findViewById(R.id.animView);

        listView = (PullToZoomListView) findViewById(R.id.listview);

        // The zooming header image is the cover; tapping it opens the same cover picker as the
        // pencil button.
        cover_image = listView.getHeaderView();
        cover_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "cover_image clicked");
                modifyCover();
            }
        });
        // Passes false, so a cached cover may be reused; crop results later call it with true to
        // force a reload of the changed file.
        resetCover(false);
        listView.loadUserAndTopLayout();
        if (listView.userHeadLayout != null) {
            user_icon = (ImageView) listView.userHeadLayout.findViewById(R.id.user_icon);//作者头像
            user_icon.setImageBitmap(autherBmp);
            user_icon.setOnClickListener(onclicklistener);//添加点击事件
            btn_modify_cover = (ImageView) listView.userHeadLayout.findViewById(R.id.btn_modify_cover);
            btn_modify_cover.setOnClickListener(onclicklistener);
            tv_footline_info = (TextView) listView.userHeadLayout.findViewById(R.id.tv_footline_info);
            if (currentTraceLine != null) {
                // Timer values are in milliseconds and are divided by 1000 before formatting; for
                // example a sum timer of 5400000 gives 5400 seconds to FormatDuration_foot.
                String sumDistance = MyApp.getInstance().getApplicationContext().getResources().getString(R.string.tv_total_mileage) + DataLoad.FormatDistance(currentTraceLine.getSumDist());
                String SumTime = MyApp.getInstance().getApplicationContext().getResources().getString(R.string.tv_total_time) + DataLoad.FormatDuration_foot((int) (currentTraceLine.getSumTimer() / 1000));

                tv_footline_info.setText(sumDistance + " " + SumTime);
            }
        }

        if (listView.topLayout != null) {
            txt_title = (TextView) listView.topLayout.findViewById(R.id.txt_title);
            txt_title.setOnClickListener(onclicklistener);
            if (topname != null) {
                txt_title.setText(topname);
            }
            btn_modify_title = (ImageView) listView.topLayout.findViewById(R.id.btn_modify_title);
            btn_modify_title.setOnClickListener(onclicklistener);

            // 网络轨迹线不可修改标题
            if (type == 1) {
                btn_modify_title.setVisibility(View.INVISIBLE);
            }
        }

        // Recalculates the distance of local lines after the totals above were already written, so
        // the header keeps the values read from storage.
        initView();
        GlobalParam.tourDataUpdate(7);

        // Built once and reused by every tap on the author icon.
        selectPictureAlertDialog = initSelectPictureDialog();
    }

    /**
     * Copies the line's save folder into tempfolder/<md5>/ so changes can be compared or undone
     * later. Each of the three steps (create temp root, clear an old backup, copy) has its own
     * try, so a failure in one still lets the next run; errors are only logged, and when no backup
     * folder exists quit skips the comparison.
     */
    private void backupTraceLine(TraceLine traceline) {
        if (traceline != null) {
            String strTmpPath = DefinitionAdv.getFootTempfolder();
            String strBackPath = strTmpPath + traceline.getTraceLineMd5() + File.separator;
            String strOriginalPath = traceline.getSavePath();

            try {
                if (FileUtil.fileExist(strTmpPath) == false) {
                    FileUtil.createFolder(strTmpPath);
                }
            } catch (Exception e) {
                Log.e(TAG, "error " + e.toString());
                e.printStackTrace();
            }

            try {
                if (FileUtil.fileExist(strBackPath)) {
                    FileUtil.delAllFile(strBackPath);
                }
            } catch (Exception e) {
                Log.e(TAG, "error " + e.toString());
                e.printStackTrace();
            }


            try {
                FileUtil.copyFolder(strOriginalPath, strBackPath);
            } catch (Exception e) {
                Log.e(TAG, "error " + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts the backup taken in onCreate back in place; the save folder is emptied first so files
     * added during editing do not survive next to the copied ones.
     */
    private void restoreTraceLine() {
        TraceLine traceline = currentTraceLine;
        if (traceline != null) {
            String strTmpPath = DefinitionAdv.getFootTempfolder();
            String strBackPath = strTmpPath + traceline.getTraceLineMd5() + File.separator;
            String strSavePath = traceline.getSavePath();

            try {
                FileUtil.delAllFile(strSavePath);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                FileUtil.copyFolder(strBackPath, strSavePath);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * @param strTraceLinePath1
     * @param strTraceLinePath2
     * @return true 表示两个文件夹中的文件内容完全一致
     * false 表示两个文件夹中的文件内容不一致
     */
    private boolean compareTraceFolder(String strTraceLinePath1, String strTraceLinePath2) {
        boolean result = false;

        if (FileUtil.fileExist(strTraceLinePath2) && FileUtil.fileExist(strTraceLinePath1)) {
            if (strTraceLinePath2.endsWith(File.separator) == false) {
                strTraceLinePath2 = strTraceLinePath2 + File.separator;
            }

            if (strTraceLinePath1.endsWith(File.separator) == false) {
                strTraceLinePath1 = strTraceLinePath1 + File.separator;
            }

            String cfgDataName = "index.txt";
            String pointDataName = "point.txt";
            String actionDataName = "action.txt";

            // The three data files are compared in order and the first difference stops the chain;
            // photo and audio files in the folders are not read, so an edit counts as a change
            // when it alters one of these text files.
            String strPath1 = strTraceLinePath1 + cfgDataName;
            String strPath2 = strTraceLinePath2 + cfgDataName;
            if (compareTextFiles(strPath1, strPath2)) {
                strPath1 = strTraceLinePath1 + pointDataName;
                strPath2 = strTraceLinePath2 + pointDataName;
                if (compareTextFiles(strPath1, strPath2)) {
                    strPath1 = strTraceLinePath1 + actionDataName;
                    strPath2 = strTraceLinePath2 + actionDataName;
                    if (compareTextFiles(strPath1, strPath2)) {
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Two missing files count as equal and a single missing file as different; when both exist,
     * their whole contents are read and compared as strings, so even a whitespace change makes
     * them differ.
     */
    private boolean compareTextFiles(String strPath1, String strPath2) {
        boolean result = false;
        boolean bExist1 = FileUtil.fileExist(strPath1);
        boolean bExist2 = FileUtil.fileExist(strPath2);

        if ((bExist1 && !bExist2) || (bExist2 && !bExist1)) {
            result = false;
        } else if (bExist1 == false && bExist2 == false) {
            result = true;
        } else {

            String strTxt1 = FileUtil.readFileContext(new File(strPath1));
            String strTxt2 = FileUtil.readFileContext(new File(strPath2));

            if (strTxt1.equals(strTxt2)) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * When the line has no cover path, a default cover is created and the path is read again; if
     * that path is still empty or no bitmap can be loaded, the bundled cover2 drawable is shown
     * instead.
     */
    private void resetCover(boolean bWidthReload) {
        if (null != currentTraceLine) {
            String picpath = currentTraceLine.getFrontCoverPath();
            if (picpath.equals("")) {
                currentTraceLine.createDefaultCover(this);
                picpath = currentTraceLine.getFrontCoverPath();
            }
            Bitmap bmp = null;
            if (picpath.equals("") == false) {
                bmp = ImageDownLoader.getInstance().showCacheBitmap(picpath, bWidthReload, true);
            }

            if (bmp != null) {
                listView.getHeaderView().setImageBitmap(bmp);
            } else {
                listView.getHeaderView().setImageResource(R.drawable.cover2);
            }

            listView.getHeaderView().setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * Works like resetCover for the author icon, but when no bitmap is obtained the image already
     * shown is left in place rather than replaced by a fallback.
     */
    private void resetIcon(boolean bWidthReload) {
        if (null != currentTraceLine) {
            String picpath = currentTraceLine.getFrontIconPath();
            if (picpath.equals("")) {
                currentTraceLine.createDefaultIcon(this);
                picpath = currentTraceLine.getFrontIconPath();
            }
            Bitmap bmp = null;
            if (picpath.equals("") == false) {
                bmp = currentTraceLine.getFrontIcon(this);
            }

            if (bmp != null) {
                user_icon.setImageBitmap(bmp);
            }
        }
    }


    public TraceLine getTraceLine() {
        return currentTraceLine;
    }


    /**
     * Stamps the line's update time, then fills the share sheet; an empty shareTitle is replaced
     * by the app's share string, and the same url serves as text, comment, title link, page link
     * and site link, with showdisplaypath as the image.
     */
    private void showShare(String url) {
        TraceLine mTraceLine = getTraceLine();
        mTraceLine.setLastUpdateTimer(DateUtil.getMillis());

        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题，微信、QQ和QQ空间等平台使用
        if (shareTitle.length() < 1) {
            shareTitle = getString(R.string.share_app);
        }
        oks.setTitle(shareTitle);
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl(url);
        // text是分享文本

        oks.setText(url);
        // imagePath是图片的本地路径，在微信分享中必须参数，Linked-In以外的平台都支持此参数
        oks.setImagePath(showdisplaypath);

        //url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl(url);
        //comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment(url);
        //site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(getString(R.string.app_name));
        //siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(url);
        // 启动分享GUI
        oks.show(this);

        GenUtil.print(TAG, "imagePath " + showdisplaypath + " url " + url + " " + getString(R.string.share_app) + " " + baseUrl
                + "/" + showdisplaypath);
    }

    /********************************************************************************************************
     * 上传处理开始
     */


    String shareTitle = "";

    /**
     * One listener serves all header views and switches on the view id; the title text and its
     * pencil both open the title editor, and the author icon opens the camera-or-album dialog.
     */
    private View.OnClickListener onclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txt_title:
                    Log.e(TAG, "txt_title called ");
                    modifyTitle();
                    break;
                case R.id.btn_modify_title:
                    modifyTitle();
                    break;
                case R.id.user_icon:
                    Log.e(TAG, "user_icon called ");
                    selectPictureAlertDialog.show();
                    break;
                case R.id.btn_modify_cover:
                    Log.e(TAG, "btn_modify_cover called ");
                    modifyCover();
                    break;
                default:
                    break;
            }

        }
    };

    private void getallUploaddata(String json) {
        JXJson(json);
    }

    /**
     * Expects a JSON array of flat objects whose values are all strings; each "name" value
     * containing "jpg" or "amr" is added to updataList prefixed with the line folder, so
     * [{"id":"x","name":"123.jpg"}] adds <folder>123.jpg. Any parse error, including a non-string
     * value, stops parsing silently and keeps the paths added so far.
     */
    public void JXJson(String jsonData) {
        JsonReader jsonread = null;
        try {
            jsonread = new JsonReader(new StringReader(jsonData));
            jsonread.beginArray();
            while (jsonread.hasNext()) {
                jsonread.beginObject();
                while (jsonread.hasNext()) {
                    String key = jsonread.nextName();
                    String value = jsonread.nextString();
                    if (key.equals("name")) {
                        if (value.contains("jpg")) {
                            updataList.add(DefinitionAdv.getTraceLineFolder(getTraceLine()) + value);
                        } else if (value.contains("amr")) {
                            updataList.add(DefinitionAdv.getTraceLineFolder(getTraceLine()) + value);
                        }
                    }
                }
                jsonread.endObject();
            }
            jsonread.endArray();
        } catch (Exception e) {
            // 解析失败时忽略
        } finally {
            if (jsonread != null) {
                try {
                    jsonread.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a JSON array by string concatenation, one object per action of every point: type 0 is
     * named <timestamp>.jpg, type 1 <timestamp>.amr, and any other type gets a null name written
     * as null. Each object starts with a comma, and the first comma is removed at the end, so two
     * actions give "[{...},{...}]" and no actions give "[]".
     */
    private String getallactionnamejson(String onlyid) {

        TraceLine mTraceLine = getTraceLine();
        int lineCount = mTraceLine.size();
        String json = "";
        for (int i = 0; i < lineCount; i++) {
            TracePoint mTracePoint = mTraceLine.getTracePoint(i);
            int actionCount = mTracePoint.getsize();
            for (int j = 0; j < actionCount; j++) {
                TraceAction mTraceAction = mTracePoint.getTraceAction(j);
                String name = null;
                if (mTraceAction.getType() == 0) {
                    name = mTraceAction.getTimeStamp() + ".jpg";
                    if (showdisplaypath.equals("")) {
                        showdisplaypath = DefinitionAdv.getTraceLineFolder(getTraceLine()) + name;
                    }
                } else if (mTraceAction.getType() == 1) {
                    name = mTraceAction.getTimeStamp() + ".amr";
                }
                json = json + ",{\"id\":\"" + onlyid + "\",\"name\":\"" + name + "\"}";
            }
        }
        // replaceFirst takes a regular expression, but a lone comma matches itself, so only the
        // leading separator is removed.
        if (json.length() > 1) {
            json = json.replaceFirst(",", "");
        }
        return "[" + json + "]";
    }

    /**
     * Posts to handlerup, so the handling runs on the main thread even when called from another
     * thread.
     */
    private void sendMessage(int what) {
        Message message = handlerup.obtainMessage();
        message.what = what;
        handlerup.sendMessage(message);
    }

    /****************************************************/
    public void gotoMapActivity() {
        Intent _intent = new Intent(this, FootMapActivity.class);
        Bundle _bundle = new Bundle();
        _bundle.putInt("type", type);
        _bundle.putString("linename", lineMd5);
        _intent.putExtras(_bundle);
        startActivity(_intent);
    }


    /************************** 播放相关开始 ****************************/


    private void btnPlayEvent() {
        banBtnStatus();
        if (animalopen) {
            animalopen = false;
        } else {
            animalopen = true;
        }
    }

    private void Interpretationopen() {

    }

    private void Interpretationclose() {
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }


    /**
     * Shows a confirm dialog; cancel just closes it, while the confirm button closes it, opens the
     * guide map screen and finishes this one. The -1 values in the layout params are MATCH_PARENT
     * for both sides.
     */
    private void forgprsremind() {
        RelativeLayout loadingLayout = (RelativeLayout) LayoutInflater.from(ShowFootPrint_SdkMap.this).inflate(
                R.layout.guidfootnotoopen, null);
        loadingLayout = (RelativeLayout) loadingLayout.findViewById(R.id.dialog_view);
        infoDialog = new Dialog(ShowFootPrint_SdkMap.this, R.style.loading_dialog);
        infoDialog.setContentView(loadingLayout, new RelativeLayout.LayoutParams(-1, -1));
        Window window = infoDialog.getWindow();
        window.setWindowAnimations(R.style.AnimationDialog);
        infoDialog.show();
        TextView contitle = (TextView) window.findViewById(R.id.contitle);
        contitle.setText(getResources().getString(R.string.yidongwangluo));
        Button canceldown = (Button) window.findViewById(R.id.btn_cancel);
        canceldown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                infoDialog.cancel();
            }
        });
        Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
        btn_ok.setText(getResources().getString(R.string.goontakephoto));
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                infoDialog.cancel();
                Intent _intent = new Intent(ShowFootPrint_SdkMap.this, NewGuidMapActivity_SdkMapNew.class);
                startActivity(_intent);
                finish();
            }
        });
    }

    /**
     * Records the destination index, then 400 ms later pauses the shared player when its play mode
     * is 0 and its state is 1; the local Handler here hides the field of the same name.
     */
    private void changePointPlay(int start, int stop) {
        currentFootIndex = stop;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (RingPlayer.getShareRingPlayer().getPlayMode() == 0) {
                    if (RingPlayer.getShareRingPlayer().state() == 1) {
                        RingPlayer.getShareRingPlayer().pausePlayback();
                    }
                }
            }
        }, 400);
        banBtnStatus();
    }


    private void banBtnStatus() {
    }

    /************************** 播放相关结束 ****************************/

    /************************** UI初始化相关  ****************************/
    /**
     * 重新计算本地轨迹线的距离
     */
    public void initView() {
        // Network lines (type 1) and a missing line return before the recalculation.
        if (type == 1 || currentTraceLine == null) {
            return;
        }
        currentTraceLine.resetLineDist();
    }

    /**
     * Creates a new adapter on every call, passing whether the line is not local (type other than
     * 0) and whether it has any track points, then hides the loading animation if it is showing.
     */
    private void initDataSource() {
        Log.e(TAG, "initDataSource called  ");
        if (null == currentTraceLine) {
            return;
        }
        boolean dataType = true;
        if (type == 0) {
            dataType = false;
        }
        // The adapter and this alias share the line's own list, so later inserts into
        // currentTraceLine.actionList show up after resetData and notifyDataSetChanged.
        actionList = currentTraceLine.actionList;
        Log.e(TAG, "initDataSource called  actionList size = " + actionList.size());
        boolean hasPoints = false;
        if (currentTraceLine.pointList.size() > 0) {
            //有轨迹点
            hasPoints = true;
        }
        footLineAdapter = new CustomFootLineAdapter(this, actionList, lineMd5, dataType, hasPoints);
        listView.setAdapter(footLineAdapter);
        footLineAdapter.setTopButtonPressListener(new CustomFootLineAdapter.TopButtonPressListener() {
            @Override
            public void onTopButtonPress() {
                //回到顶部
                if (actionList != null && actionList.size() > 0) {
                    listView.setSelection(0);
                }
            }

            @Override
            public void gotoMap() {
                gotoMapActivity();
            }
        });
        if (mAsyncLoadAnimView.getVisibility() == View.VISIBLE) {
            mAsyncLoadAnimView.setVisibility(View.GONE);
            mAsyncLoadAnimView.stopAnim();
        }

    }

    /**
     * Chooses one of three paths: with no cached file at getNetworkFootPath()+md5 it shows the
     * loading animation and starts TraceCollection.startLoadTracePoints; with the file present but
     * no track points in memory it parses the file on a worker thread; otherwise it builds the
     * list right away.
     */
    public void readNetworkFootlineData() {
        // 是否需要加载数据
        String path = DefinitionAdv.getNetworkFootPath() + lineMd5;
        File tmpFile = new File(path);
        boolean isLoad = true;
        if (tmpFile.exists()) {
            isLoad = false;
        }
        if (isLoad) {
            mAsyncLoadAnimView.setVisibility(View.VISIBLE);
            mAsyncLoadAnimView.startAnim();
            TraceCollection.startLoadTracePoints(lineMd5);
        } else {
            if (currentTraceLine.pointList.size() < 1) {
                if (mAsyncLoadAnimView.getVisibility() == View.GONE) {
                    mAsyncLoadAnimView.setVisibility(View.VISIBLE);
                    mAsyncLoadAnimView.startAnim();
                }
                asynLoadJsonObject();
            } else {
                initDataSource();
            }
        }

    }

    /**
     * Parses the cached network file on a new thread, registers the result in TraceCollection and
     * replaces the static currentTraceLine; 1900 is posted even when parsing returns null, so
     * initDataSource then runs on the previous line or returns if there is none.
     */
    private void asynLoadJsonObject() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = DefinitionAdv.getNetworkFootPath() + lineMd5;
                TraceLine line = TraceCollection.getNetworkTraceLine(path);
                if (line != null) {
                    TraceCollection.getInstance().addNetworkTraceLine(lineMd5, line);
                    currentTraceLine = line;
                }
                Message msg = handler.obtainMessage();
                msg.what = 1900;
                handler.sendMessage(msg);
            }
        }).start();
    }

    //*****************************************//

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        RingPlayer.getShareRingPlayer().addListenerSelf(this);
        banBtnStatus();
        if (null == footLineAdapter) {
            if (type == 0) {
                if (null != currentTraceLine) {
                    initDataSource();
                }
            } else {
                readNetworkFootlineData();
            }
        } else {
            footLineAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops playback in play mode 0 and detaches the listener, so audio does not keep playing for
     * a screen that is not visible.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        if (RingPlayer.getShareRingPlayer().getPlayMode() == 0) {
            RingPlayer.getShareRingPlayer().stopPlayback("ShowFootPrint onPause()");

        }

        RingPlayer.getShareRingPlayer().removeListenerSelf(this);

    }

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("WEB_INTERFACE_EVNET");
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * The receiver is unregistered inside a try so an unregister failure does not prevent the
     * bitmap recycling and super.onDestroy() that follow.
     */
    @Override
    protected void onDestroy() {
        if (mBroadcastReceiver != null) {
            try {
                unregisterReceiver(mBroadcastReceiver);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (autherBmp != null) {
            autherBmp.recycle();
            autherBmp = null;
        }

        super.onDestroy();
    }


    /*************************  导出用 ****************************/
    public String getCurrentFootLineJson() {
        return (null == currentTraceLine) ? "{\"Info\":[]}" : currentTraceLine.getFootLineJson();
    }

    public String getCurrentFootJson() {
        return (null == currentTraceLine) ? "{\"Info\":[]}" : currentTraceLine.getFootLineJson2();
    }

    public boolean isSnapsshot() {
        return false;
    }
    /*************************  导出用 ****************************/
    

    /*********** 播放 ******/
    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public void onPauseEvent(String currentPlayPath, float current) {

    }

    @Override
    public void onOnlinePlayStart(String currentPlayPath) {

    }

    /**
     * Playback ending resets the play icons, because rows do not follow the player state
     * themselves.
     */
    @Override
    public void onOnlinePlayStop() {
        audioStopPlay();
    }

    @Override
    public void onError(int nState) {
    }

    /**
     * Only the row views currently attached to the list are updated; rows scrolled out of view get
     * their icons again when the adapter binds them.
     */
    private void audioStopPlay() {
        int firstVisibleItemIndex = listView.getFirstVisiblePosition();
        int count = listView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = listView.getChildAt(i);
            if (child != null) {
                ImageView img_audio = (ImageView) child.findViewById(R.id.img_audio);
                if (img_audio != null) {
                    img_audio.setImageResource(R.drawable.re_play);
                }
            }
        }
    }

    /*********** 播放 ******/
    private String getOfflineJs() {
        String info = "var ft = {};" + System.getProperty("line.separator") + "ft.getTraceTitle=function(){return '" + getCurrentTitle()
                + "'} ";
        info += System.getProperty("line.separator") + "ft.getCurrentFoot=function(){return '" + getCurrentFootJson() + "'}";
        info += System.getProperty("line.separator") + "ft.getTitleIcon=function(){return '" + MyApp.getInstance().getPackageName()
                + ".png'}";
        info += System.getProperty("line.separator") + " var myMd5='" + getTraceLine().getTraceLineMd5() + "';"
                + System.getProperty("line.separator");
        info += "window.Android.getTraceInfo=function(){return '" + getCurrentFootLineJson() + "';}"
                + System.getProperty("line.separator");
        return info;
    }

    /**
     * Returns an empty string instead of null when no line is loaded, so callers can set it
     * straight into text views.
     */
    private String getCurrentTitle() {
        String info = "";
        if (null != currentTraceLine) {
            info = currentTraceLine.getLineTitle();
        }
        return info;
    }

    /**
     * Saves the new title to the line's config data and resets its update timer to 0, then shows
     * it in the header; network lines and a missing line are left unchanged.
     */
    private void setCurrentTitle(String title) {
        if (type == 1 || null == currentTraceLine) {
            return;
        }
        currentTraceLine.setLineTitle(title);
        currentTraceLine.setLastUpdateTimer(0);
        currentTraceLine.saveConfigData();
        txt_title.setText(title);
    }

    /**
     * Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText inside the AlertDialog bring up the
     * keyboard, and the soft input mode plus requestFocus open it at once with the current title
     * filled in.
     */
    private void traceLineTitleEdit() {
        gpsfalseDialog = new AlertDialog.Builder(this).create();
        gpsfalseDialog.show();
        Window dialogWindow = gpsfalseDialog.getWindow();
        dialogWindow.setContentView(R.layout.dialog_for_edit_note);
        gpsfalseDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        Button btn_ok = (Button) dialogWindow.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCurrentTitle(not_text.getText().toString());
                gpsfalseDialog.cancel();
                hideIMM();
            }
        });
        Button btn_cancel = (Button) dialogWindow.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gpsfalseDialog.cancel();
                hideIMM();
            }
        });
        TextView forguid = (TextView) dialogWindow.findViewById(R.id.forguid);
        if (forguid != null) {
            forguid.setText(getString(R.string.trace_line_edit));
        }

        not_text = (EditText) dialogWindow.findViewById(R.id.not_text);
        not_text.setFocusable(true);
        not_text.setText(getCurrentTitle());
        gpsfalseDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        not_text.requestFocus();
        InputMethodManager imm = (InputMethodManager) not_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(not_text.getText().length(), InputMethodManager.HIDE_NOT_ALWAYS);
        imm.showSoftInput(not_text, 0);
    }

    // 足迹点文字编辑
    private void Dialogforgetnotes(final String edtype, final String edids) {
        gpsfalseDialog = new AlertDialog.Builder(this).create();
        gpsfalseDialog.show();
        Window dialogWindow = gpsfalseDialog.getWindow();
        dialogWindow.setContentView(R.layout.dialog_for_edit_note);
        gpsfalseDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        not_text = (EditText) dialogWindow.findViewById(R.id.not_text);
        not_text.setFocusable(true);
        TraceLine mTraceLine = getTraceLine();
        if (mTraceLine != null) {
            TraceAction mTraceAction = mTraceLine.getTracePointForgetAction(Long.parseLong(edids));
            if (mTraceAction != null) {
                not_text.setText(mTraceAction.getActionNote());
            }
        }
        Button btn_ok = (Button) dialogWindow.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String notcontext = not_text.getText().toString();
                TraceLine mTraceLine = getTraceLine();
                if (mTraceLine != null) {
                    TraceAction mTraceAction2 = mTraceLine.getTracePointForgetAction(Long.parseLong(edids));
                    if (mTraceAction2 != null) {
                        mTraceAction2.setActionNote(notcontext);
                    }
                    // Saving happens on confirm even when no matching action was found, so the
                    // update time and action data are written in both cases.
                    mTraceLine.setLastUpdateTimer(DateUtil.getMillis());
                    mTraceLine.saveAllActionData();
                }
                gpsfalseDialog.cancel();
            }
        });
        Button btn_cancel = (Button) dialogWindow.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gpsfalseDialog.cancel();
            }
        });
    }

    /*************** ActivityResult **********************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 10022://拍照返回
                if (resultCode != RESULT_CANCELED) {
                    isModify = true;
                    // The camera wrote to the path CameraUtil chose when it was started, so that
                    // path is read back here rather than taken from the result intent.
                    String strImgOriginal = CameraUtil.getCurrentImgPath();

                    Uri uriImageData = Uri.fromFile(new File(strImgOriginal));

                    String strTmp = DefinitionAdv.SUMMERPALACE_TEMP_PATH;

                    if (FileUtil.fileExist(strTmp) == false) {
                        try {
                            FileUtil.createFolders(strTmp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    strTmp = strTmp + "icon.jpg";

                    tmp_file = new File(strTmp);
                    // The old icon.jpg is deleted before cropping so the existence check in the
                    // 10002 branch reflects this crop and not an earlier one.
                    FileUtil.delFile(strTmp);

                    if (uriImageData != null) {
                        startPhotoZoom(uriImageData, tmp_file, 200, 200, 10002);
                    }
                }
                break;
            case 1999:
                Log.e(TAG, "NOTE_REQUESTONE returned resultCode=" + resultCode);
                // The note editor must answer with result code 2000; the edited note is applied to
                // the row at lastEventId, which itemModifyEvent checked when it launched the
                // editor, and is checked again here.
                if (resultCode != RESULT_CANCELED && resultCode == 2000) {
                    TraceAction actions = (TraceAction) data.getSerializableExtra("action");
                    String notcontext = actions.getActionNote();
                    if (currentTraceLine != null && isIndexInRange(actionList, lastEventId)) {
                        isModify = true;
                        actionList.get(lastEventId).setActionNote(notcontext);
                        currentTraceLine.setLastUpdateTimer(DateUtil.getMillis());
                        currentTraceLine.saveAllActionData();
                        footLineAdapter.resetData(currentTraceLine.actionList);
                        footLineAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 2008://插入文字
                Log.e(TAG, "NOTE_REQUESTONE_ADD returned resultCode=" + resultCode);
                if (resultCode != RESULT_CANCELED) {
                    TraceAction action = (TraceAction) data.getSerializableExtra("action");
                    isModify = true;
                    Log.e(TAG, "NOTE_REQUESTONE_ADD 插入一个note = " + action.getActionNote());
                    // New text items get type 2 and the current time as their timestamp, which
                    // also identifies them later.
                    action.setType(2);
                    action.setTimeStamp(System.currentTimeMillis());
                    int index = getInsertIndex();
                    Log.e(TAG, " currentTraceLine.actionList.size() " + currentTraceLine.actionList.size() + " index " + index);
                    // Example: lastEventId -1 gives index 0 and the note goes to the top;
                    // lastEventId 3 on a 3-item list gives index 3, which equals the size, so the
                    // note is appended.
                    if (index >= currentTraceLine.actionList.size()) {
                        currentTraceLine.actionList.add(action);
                    } else {
                        currentTraceLine.actionList.add(index, action);
                    }
                    currentTraceLine.saveAllActionData();
                    footLineAdapter.resetData(currentTraceLine.actionList);
                    footLineAdapter.notifyDataSetChanged();
                }
                break;
            case 2009://标题编辑
                Log.e(TAG, "NOTE_REQUESTONE_ADD_TITLE returned resultCode=" + resultCode);
                if (resultCode != RESULT_CANCELED) {
                    isModify = true;
                    TraceAction actions = (TraceAction) data.getSerializableExtra("action");
                    String strText = actions.getActionNote();
                    // An empty answer leaves the title unchanged.
                    if (strText.length() > 0) {
                        setCurrentTitle(strText);
                    }
                }
                break;
            case 10001:
                isModify = true;
                // 只选择一张

                Log.e(TAG, "PICTURESELECT_ADDCOVER returned resultCode=" + resultCode);
                if (resultCode != RESULT_CANCELED) {
                    ArrayList<String> list = data.getExtras().getStringArrayList("list");
                    Log.e(TAG, "PICTURESELECT_ADDCOVER returned" + "1");
                    if (list != null && list.size() >= 1) {
                        String strFilePath = list.get(0);
                        Log.e(TAG, "PICTURESELECT_ADDCOVER strFilePath = " + strFilePath);
                        Uri uriImageData = Uri.fromFile(new File(strFilePath));

                        String strTmp = DefinitionAdv.SUMMERPALACE_TEMP_PATH;

                        if (FileUtil.fileExist(strTmp) == false) {
                            try {
                                FileUtil.createFolders(strTmp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        strTmp = strTmp + "crop.jpg";

                        tmp_file = new File(strTmp);
                        FileUtil.delFile(strTmp);

                        if (uriImageData != null) {
                            // Crop size follows singleImageType: a 900x360 cover gives aspect
                            // 100:40, and a 200x200 icon gives 100:100.
                            if (singleImageType == 0) {
                                startPhotoZoom(uriImageData, tmp_file, 900, 360, 10002);
                            } else if (singleImageType == 1) {
                                startPhotoZoom(uriImageData, tmp_file, 200, 200, 10002);
                            }
                        }
                    }

                }
                break;
            case 10002:
                Log.e(TAG, "PICTURESELECT_CROPIMAGE returned resultCode=" + resultCode);
                if (resultCode != RESULT_CANCELED) {
                    // 获取裁剪好的图片
                    if (tmp_file.exists() && tmp_file.isFile()) {
                        Log.e(TAG, "tmp_file.exists()");
                        isModify = true;

                        if (singleImageType == 0) {
                            currentTraceLine.setFrontCoverPathWithPath(tmp_file.getAbsolutePath());
                            resetCover(true);
                        } else if (singleImageType == 1) {
                            currentTraceLine.setFrontIconPathWithPath(tmp_file.getAbsolutePath(), this);
                            resetIcon(true);
                        }

                    }
                }
                break;
            case 10000:
                Log.e("timetime", "4 ssss" + System.currentTimeMillis());
                Log.e(TAG, "PICTURESELECT returned resultCode=" + resultCode);
                if (resultCode != RESULT_CANCELED) {
                    ArrayList<String> list = data.getExtras().getStringArrayList("list");
                    isModify = true;
                    // Scaling and copying several pictures runs in ImageAddTask off the main
                    // thread; the list is refreshed when its 1901 message arrives.
                    new ImageAddTask().execute(list);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks the system crop activity for an iWidth by iHeight JPEG written to tmp_File. The aspect
     * ratio is expressed against 100 with integer truncation: 900x360 gives 40, and 900x400 gives
     * 44 because 44.44 is cut down.
     */
    public void startPhotoZoom(Uri uri, File tmp_File, int iWidth, int iHeight, int iRequestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪切
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        int iYrate = (int) (100.0F * iHeight / iWidth);
        intent.putExtra("aspectX", 100);
        intent.putExtra("aspectY", iYrate);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", iWidth);
        intent.putExtra("outputY", iHeight);
        intent.putExtra("scale", true);
        intent.putExtra("output", Uri.fromFile(tmp_File));
        intent.putExtra("outputFormat", "JPEG");// 返回格式
        startActivityForResult(intent, iRequestCode);

    }

    /**
     * Clamps the -1 "no row" value to 0, so inserts without a selected row go to the top of the
     * list.
     */
    public int getInsertIndex() {
        return Math.max(lastEventId, 0);
    }

    /**
     * False for a null list, negative indexes and indexes at or past the size, so callers can pass
     * lastEventId unchecked.
     */
    private static boolean isIndexInRange(List<?> list, int index) {
        return list != null && index >= 0 && index < list.size();
    }

    /**
     * Set before a crop is started and read when its result arrives in the 10002 branch.
     */
    private File tmp_file;

    /**
     * Passes the line's own photos to the picker as a preselection map and marks the result as a
     * cover; singleImageType is set after starting the activity, which is still before the result
     * can arrive.
     */
    private void modifyCover() {
        Log.e(TAG, "btn_modify_cover called ");
        Intent intent = new Intent(this,
                PictureSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("SINGLE_SELECT", true);
        bundle.putString("TITLE",getResources().getString(R.string.select_for_cover));
        Map<String, List<String>> map = getPictureList();
        // getPictureList puts exactly one key into the map, so the map is attached even when its
        // list is empty.
        if (map.size() > 0) {
            bundle.putSerializable("MAPENTRY", (Serializable) map);
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, 10001);
        singleImageType = 0;
    }

    private void modifyTitle() {
        Intent _intent = new Intent(this,
                NoteAddTraceAction.class);
        if (currentTraceLine != null) {
            Bundle _bundle = new Bundle();
            _bundle.putString("editnote", currentTraceLine.getLineTitle());
            _intent.putExtras(_bundle);
        }
        startActivityForResult(_intent, 2009);
    }

    /**
     * Collects the image paths of all type 0 actions under a single localized heading, in list
     * order.
     */
    private Map<String, List<String>> getPictureList() {
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        List<String> list = new ArrayList<String>();
        if (currentTraceLine != null) {
            List<TraceAction> traceList = currentTraceLine.actionList;
            String strlineMd5 = currentTraceLine.getTraceLineMd5();
            for (int i = 0; i < traceList.size(); i++) {
                TraceAction action = traceList.get(i);
                Log.e(TAG, "i" + i + " action.getType()" + action.getType());
                if (action.getType() == 0) {
                    list.add(action.getActionImagePath(strlineMd5));
                }
            }
        }
        String strTitle = getResources().getString(R.string.storylistimg);
        Log.e(TAG, "list=" + list.size());
        map.put(strTitle, list);
        return map;
    }

    /*************** ActivityResult **********************/

    /********** 足迹点事件 *****************/

    private void footLineEvent() {
        if (lastEventId == -1 || lastEventType == -1 || actionList == null) {
            return;
        }
        Log.e(TAG, "lastEventId " + lastEventId + "  lastEventType " + lastEventType);
        if (lastEventId < 0) {
            return;
        }
        isModify = false;
        switch (lastEventType) {
            // Event codes: 1103 edit a note, 1105 play or stop audio, 1106 rotate a photo, 1108
            // add text, 1109 add pictures, 1110 record audio, 1111 and 1112 move the row up or
            // down, 1113 refresh.
            case 1103:
                isModify = true;
                itemModifyEvent();
                break;
            case 1105:
                itemAudioClick();
                break;
            case 1106:
                Log.e(TAG, "Item_Rotate start" + lastEventId);
                isModify = true;
                itemRotateEvent();
                Log.e(TAG, "Item_Rotate end" + lastEventId);
                break;
            case 1108:
                Intent recordIntent = new Intent(this,
                        NoteAddTraceAction.class);
                recordIntent.putExtra("emptyok", true);
                startActivityForResult(recordIntent,
                        2008);
                break;
            case 1109:
                Intent intentImage = new Intent(this, PictureSelectActivity.class);
                startActivityForResult(intentImage, 10000);
                break;
            case 1110:
                // Every recording starts from the same temp file, which the dialog reports back
                // through onRecordSave.
                String strFilePath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + "temp.amr";
                RecordAudioDialog recordAudioDialog = new RecordAudioDialog(this, strFilePath);
                recordAudioDialog.setOnRecordListener(new RecordAudioDialog.OnRecordListener() {
                    @Override
                    public void onRecordSave(String file) {
                        Log.e(TAG, "onRecordSave called file " + file);
                        isModify = true;
                        TraceAction action = TraceAction.getAudioAction(file, currentTraceLine.getTraceLineMd5());
                        if (action != null && currentTraceLine != null) {
                            // The new audio item goes where text and pictures go, at
                            // getInsertIndex, appended when that index is at or past the end.
                            int index = getInsertIndex();
                            if (index >= currentTraceLine.actionList.size()) {
                                currentTraceLine.actionList.add(action);
                            } else {
                                currentTraceLine.actionList.add(index, action);
                            }
                            currentTraceLine.saveAllActionData();
                            footLineAdapter.resetData(currentTraceLine.actionList);
                            footLineAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onRecordDialogShow() {
                        Log.e(TAG, "onRecordDialogShow called");
                    }

                    @Override
                    public void onRecordDialogDismiss() {
                        Log.e(TAG, "onRecordDialogDismiss called");
                    }

                    @Override
                    public void onPressTooShort() {
                        Log.e(TAG, "onPressTooShort called");
                    }
                });
                recordAudioDialog.show();
                break;
            case 1111:
                isModify = true;
                Log.e("test", "Item_exchange_prev " + lastEventId);
                // At the first row the target is -1, and itemExchangePosition rejects it through
                // its range check; likewise moving the last row down targets the size and is
                // rejected.
                itemExchangePosition(lastEventId, lastEventId - 1);
                break;
            case 1112:
                isModify = true;
                Log.e("test", "Item_exchange_next " + lastEventId);
                itemExchangePosition(lastEventId, lastEventId + 1);
                break;
            case 1113:
                isModify = true;
                footLineAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Looks for <timestamp>.amr in the line folder first and falls back to the action's own audio
     * path; tapping the file that is playing stops it and clears the player's path, tapping any
     * other file starts it.
     */
    private void itemAudioClick() {
        if (actionList == null || currentTraceLine == null) {
            return;
        }
        if (!isIndexInRange(actionList, lastEventId)) {
            return;
        }
        String clickId = "" + actionList.get(lastEventId).getTimeStamp();
        String strAudio = DefinitionAdv.getTraceLineFolder(currentTraceLine) + clickId + ".amr";
        Log.e("itemAudioClick", "itemAudioClick strAudio=" + strAudio + " clickId=" + clickId);
        if (FileUtil.fileExist(strAudio)) {
            Log.e("itemAudioClick", "itemAudioClick strAudio exist");
        } else {
            Log.e("itemAudioClick", "itemAudioClick strAudio not exist");
            strAudio = actionList.get(lastEventId).getActionAudioPath(currentTraceLine.getTraceLineMd5());
            Log.e("itemAudioClick", "itemAudioClick again strAudio=" + strAudio);
            if (FileUtil.fileExist(strAudio)) {
                Log.e("itemAudioClick", "itemAudioClick strAudio exist");
            }
        }

        File f = new File(strAudio);
        if (f.exists()) {
            Log.e("test", "foot click :" + strAudio);
            Log.e("test", "currentPlayPath :" + RingPlayer.getShareRingPlayer().currentPlayPath);
            // The comparison ignores case, so paths that differ only in letter case count as the
            // same file.
            if (RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(strAudio)) {
                Log.e("test", "点击停止");

                RingPlayer.getShareRingPlayer().stopPlayback("ShowFootPrint itemAudioClick()");
                RingPlayer.getShareRingPlayer().currentPlayPath = "";
            } else {
                Log.e("test", "点击播报");
                RingPlayer.getShareRingPlayer().onlinePlay(strAudio, 0, DefinitionAdv.sScenicName, 0);
            }
        }
    }

    // 交换两个足迹点的位置
    public void itemExchangePosition(int iPos1, int iPos2) {
        if (null != currentTraceLine) {
            if (!isIndexInRange(currentTraceLine.actionList, iPos1) || !isIndexInRange(currentTraceLine.actionList, iPos2)) {
                return;
            }
            currentTraceLine.exchangeActionListAll(iPos1, iPos2);
            footLineAdapter.resetData(currentTraceLine.actionList);
            footLineAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the full action list but only logs its size; nothing is rotated here.
     */
    public void itemImageRotate() {
        Log.e(TAG, "ShowFootPrint_SdkMap itemImageRotate() called");
        if (currentTraceLine == null || actionList == null) {
            Log.v(TAG, "ShowFootPrint_SdkMap itemImageRotate tActionList is null ");
        } else {
            Log.v(TAG, "ShowFootPrint_SdkMap itemImageRotate tActionList called 1 ");
            List<TraceAction> tActionList = currentTraceLine.getAllAction();
            Log.v(TAG, "ShowFootPrint_SdkMap itemImageRotate tActionList size =  " + tActionList.size());
        }
    }

    //删除item
    public static void deleteItemOnly(int iItemPosition) {
        if (currentTraceLine == null || actionList == null) {
            return;
        }
        Log.e("deleteCell", "deleteItemOnly iItemPosition= " + iItemPosition + " " + actionList.size());
        TraceAction action = actionList.get(iItemPosition);
        currentTraceLine.getTracePointremoveAction(action.getTimeStamp());
        Log.e("deleteCell", "deleteItemOnly final actionlist size " + actionList.size());
    }

    // 图片旋转
    private void itemRotateEvent() {
        Log.e(TAG, "itemRotateEvent called ");
        if (currentTraceLine == null || actionList == null) {
            Log.e(TAG, "not work ");
            return;
        }
        Log.e(TAG, "itemRotateEvent inside ");
        String tFolder = DefinitionAdv.getTraceLineFolder(getTraceLine());
        List<TraceAction> actionListAll = currentTraceLine.actionList;
        if (!isIndexInRange(actionListAll, lastEventId)) {
            return;
        }
        TraceAction action = actionListAll.get(lastEventId);

        Log.e(TAG, "itemRotateEvent tFolder= " + tFolder);
        Log.e(TAG, " " + action.getTimeStamp() + ".jpg " + action.getType());

        if (action.getType() == 0) {
            String strTmp = tFolder + "temp.jpg";
            String strTarget = tFolder + action.getTimeStamp() + ".jpg";
            // Photos inserted from the gallery are named by MD5 rather than timestamp, so the
            // stored file name is used when no timestamp file exists.
            if (FileUtil.fileExist(strTarget) == false) {
                strTarget = tFolder + action.getActionFileName();
            }
            Log.e(TAG, "itemRotateEvent strTmp= " + strTmp);
            Log.e(TAG, "itemRotateEvent strTarget= " + strTarget);
            if (NewImageUtil.RotateImage(strTarget, strTmp, 90)) {
                if (FileUtil.fileExist(strTmp)) {
                    FileUtil.delFile(strTarget);
                    FileUtil.fileRename(strTmp, strTarget);

                    Log.e(TAG, "footLineAdapter.notifyDataSetChanged() called ");

                    // Reloads the cache entry for the rotated path so the list shows the new
                    // pixels rather than the cached old bitmap.
                    ImageDownLoader.getInstance().showCacheBitmap(strTarget, true, false);

                    footLineAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    // 修改文字
    private void itemModifyEvent() {
        if (currentTraceLine == null || actionList == null) {
            return;
        }
        if (!isIndexInRange(actionList, lastEventId)) {
            return;
        }
        Intent _intent = new Intent(this, NoteAddTraceAction.class);
        String strTmp = "";
        if (currentTraceLine != null) {
            strTmp = actionList.get(lastEventId).getActionNote();
        }
        _intent.putExtra("editnote", strTmp);
        _intent.putExtra("emptyok", true);
        startActivityForResult(_intent, 1999);
    }

    /********** 足迹点事件 *****************/
    private void hideIMM() {
        //隐藏键盘
        Log.e("test", "hideIMM ... ");
        getWindow().setSoftInputMode(131072);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(not_text.getWindowToken(), 0);
    }

    /**
     * Same insertion as ImageAddTask but on the calling thread: each existing file is scaled to at
     * most 1200 px on its longer side into <md5 of source path>.jpg and inserted in order. With
     * insertIndex 2 and three pictures the new rows land at 2, 3 and 4; files that fail to scale
     * are skipped without using up a position.
     */
    private void insertImg(ArrayList<String> list) {
        Log.e(TAG, "PICTURESELECT returned1");
        if (list == null || currentTraceLine == null) {
            return;
        }
        String basePath = DefinitionAdv.getFootfolder(currentTraceLine.getTraceLineMd5()) + File.separator;
        int recordNum = 0;
        int insertIndex = getInsertIndex();
        for (int i = 0; i < list.size(); i++) {
            Log.e(TAG, "i=" + i + list.get(i));
            String md5 = MD5Util.getStringMd5(list.get(i));
            String path = basePath + md5 + ".jpg";
            if (FileUtil.fileExist(list.get(i))) {
                Bitmap bmp = NewImageUtil.zoomImageToTargetByMaxSide(list.get(i), path, 1200);
                if (bmp != null) {
                    TraceAction actions = new TraceAction();
                    actions.setType(0);
                    actions.setTimeStamp(System.currentTimeMillis());
                    actions.actionFileName = md5 + ".jpg";
                    actions.setImageWidth(bmp.getWidth());
                    actions.setImageHeight(bmp.getHeight());
                    int index = insertIndex + recordNum;
                    if (index >= currentTraceLine.actionList.size()) {
                        currentTraceLine.actionList.add(actions);
                    } else {
                        currentTraceLine.actionList.add(index, actions);
                    }
                    recordNum += 1;
                    if (!(bmp.isRecycled())) bmp.recycle();
                }
            }
        }
        // Action data is written only when at least one picture was added, but the adapter is
        // refreshed either way.
        if (recordNum > 0) {
            currentTraceLine.saveAllActionData();
        }
        footLineAdapter.resetData(currentTraceLine.actionList);
        footLineAdapter.notifyDataSetChanged();
    }

    /**
     * Set by edits during this visit; quit asks to save when it is true and otherwise falls back
     * to comparing the save folder with the backup.
     */
    private boolean isModify = false;

    /**
     * Back goes through quit so that unsaved changes trigger the save dialog instead of the
     * activity closing directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean boolKeyDown;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quit();
            boolKeyDown = false;
        } else {
            boolKeyDown = super.onKeyDown(keyCode, event);
        }
        return boolKeyDown;
    }

    /**
     * Without a line it just finishes; otherwise it asks when isModify is set or when a backup
     * exists and differs from the save folder, and leaves directly when the folders match or no
     * backup exists.
     */
    private void quit() {
        if (currentTraceLine == null) {
            finish();
            return;
        }
        String strTmpPath = DefinitionAdv.getFootTempfolder();
        String strBackPath = strTmpPath + currentTraceLine.getTraceLineMd5() + File.separator;
        String strOriginalPath = currentTraceLine.getSavePath();
        if (isModify) {
            dialogSave();
        } else if (FileUtil.fileExist(strBackPath)) {
            if (compareTraceFolder(strOriginalPath, strBackPath) == false) {
                dialogSave();
                Log.e(TAG, "dialog to save before quit");
            } else {
                quitFinally();
            }
        } else {
            quitFinally();
        }
    }


    /**
     * Edits are already written to disk as they happen, so "save" just leaves through quitFinally;
     * "don't save" deletes a newly created line entirely, or restores the backup for an existing
     * one before leaving.
     */
    public void dialogSave() {
        final DialogPlus dialog = new DialogPlus(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleText(getString(R.string.txt_dialog_title));
        dialog.setDesc(getResources().getString(R.string.txt_save_footline));
        dialog.setPositiveButtonText(getString(R.string.txt_save_footline_yes));
        dialog.setNegativeButtonText(getString(R.string.txt_save_footline_no));
        dialog.setEditTextStatus(false, "");
        dialog.setClose(false);
        dialog.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                quitFinally();
                dialogPlus.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                //新建的轨迹线不保存则删除全部数据
                if (bNewTraceLine) {
                    currentTraceLine.removeTraceLineAllData();
                    dialog.dismiss();
                    finish();
                } else {
                    //没有保存恢复成修改之前的
                    restoreTraceLine();
                    quitFinally();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }


    /**
     * Reading the line again from storage replaces the in-memory copy, so after a restore or after
     * edits the collection matches the files; the preview screen is then opened for the same md5
     * when requested.
     */
    private void quitFinally() {
        if (currentTraceLine == null) {
            finish();
            return;
        }
        TraceCollection.getInstance().readTraceLineForMd5(currentTraceLine.getTraceLineMd5());
        currentTraceLine = TraceCollection.getInstance().getTraceline(lineMd5, type);

        if (bStartPreview == true) {
            Intent intent = new Intent(this, TraceLineActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 0);
            bundle.putString("linename", currentTraceLine.getTraceLineMd5());
            intent.putExtras(bundle);
            startActivity(intent);
        }

        finish();
    }

    private Dialog selectPictureAlertDialog;

    /**
     * Camera and album both lead to a 200x200 icon crop; the camera result arrives as 10022 and
     * the album result as 10001, and every button, cancel included, closes the dialog.
     */
    private Dialog initSelectPictureDialog() {
        final Dialog dialog = new Dialog(this, R.style.total_material_design_alert_dialog);
        View mContentView = getLayoutInflater().inflate(R.layout.view_dialog_take_picture, null);
        dialog.setContentView(mContentView);
        LinearLayout ll_camera = (LinearLayout) mContentView.findViewById(R.id.ll_camera);
        LinearLayout ll_album = (LinearLayout) mContentView.findViewById(R.id.ll_album);
        LinearLayout ll_cancel = (LinearLayout) mContentView.findViewById(R.id.ll_cancel);

        View.OnClickListener dialogClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ll_camera:
                        CameraUtil.startCameraNative(ShowFootPrint_SdkMap.this);
                        singleImageType = 1;
                        break;
                    case R.id.ll_album:
                        openAlbum();
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        };
        ll_camera.setOnClickListener(dialogClickListener);
        ll_album.setOnClickListener(dialogClickListener);
        ll_cancel.setOnClickListener(dialogClickListener);
        return dialog;
    }

    /**
     * Single-select picker without a preselection map; its result goes through the 10001 branch as
     * an icon.
     */
    private void openAlbum() {
        Intent intent = new Intent(this, PictureSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("SINGLE_SELECT", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, 10001);
        singleImageType = 1;
    }

    /**
     * Runs the photo insertion of insertImg in the background and posts 1901 to the main handler
     * instead of using onPostExecute; the insertion index is read once at the start, so later
     * events do not move the remaining pictures.
     */
    class ImageAddTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object[] objects) {
            ArrayList<String> list = (ArrayList<String>) objects[0];
            if (list == null || currentTraceLine == null) return true;


            // Unlike insertImg, no separator is appended here, so the scaled files are written at
            // getFootfolder(md5) followed directly by the MD5 name.
            String basePath = DefinitionAdv.getFootfolder(currentTraceLine.getTraceLineMd5());
            int recordNum = 0;
            int insertIndex = getInsertIndex();
            for (int i = 0; i < list.size(); i++) {
                String md5 = MD5Util.getStringMd5(list.get(i));
                String path = basePath + md5 + ".jpg";
                if (FileUtil.fileExist(list.get(i))) {
                    Bitmap bmp = NewImageUtil.zoomImageToTargetByMaxSide(list.get(i), path, 1200);
                    if (bmp != null) {
                        TraceAction actions = new TraceAction();
                        actions.setType(0);
                        actions.setTimeStamp(System.currentTimeMillis());
                        actions.actionFileName = md5 + ".jpg";
                        actions.setImageWidth(bmp.getWidth());
                        actions.setImageHeight(bmp.getHeight());
                        int index = insertIndex + recordNum;
                        if (index >= currentTraceLine.actionList.size()) {
                            currentTraceLine.actionList.add(actions);
                        } else {
                            currentTraceLine.actionList.add(index, actions);
                        }
                        recordNum += 1;
                        if (!(bmp.isRecycled())) bmp.recycle();
                    }
                }
            }
            Log.e(TAG, "footLineAdapter notifyDataSetChanged called1 recordNum=" + recordNum);
            if (recordNum > 0) {
                currentTraceLine.saveAllActionData();
            }
            Log.e(TAG, "footLineAdapter notifyDataSetChanged called1");

            // The adapter is reset on the main thread through the handler because views cannot be
            // touched from this worker thread.
            Message localMessage = handler.obtainMessage();
            localMessage.what = 1901;
            handler.sendMessage(localMessage);
            return true;
        }
    }
}

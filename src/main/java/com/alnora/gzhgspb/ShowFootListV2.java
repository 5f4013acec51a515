/*
 * Lists the stored trace lines (stories) and lets the user create, open, delete and share them.
 * onCreate sets up the toolbar, list and broadcast receiver, then init fills localDataSource from
 * TraceCollection, mirrors it into myAdapterList and builds the adapter. A new story goes from the
 * title dialog to PictureSelectActivity (request 10000), and onActivityResult turns the chosen
 * pictures into a saved trace line before opening ShowFootPrint_SdkMap. Sharing runs from onClick
 * type 1 through startShare, an HttpMultipartPostForTrace upload and onFinish, with
 * selectedTraceLine carrying the chosen line across those calls.
 */
package com.alnora.gzhgspb;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.MD5Util;
import com.alnora.gzhgspb.image.NewImageUtil;
import com.alnora.gzhgspb.pictureselector.PictureSelectActivity;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.service.NetWorkTools;
import com.alnora.gzhgspb.total.common.YeecaiShareUtil;
import com.alnora.gzhgspb.total.widget.DialogPlus;
import com.alnora.gzhgspb.trace.DateUtil;
import com.alnora.gzhgspb.trace.DialogUtil;
import com.alnora.gzhgspb.trace.TraceAction;
import com.alnora.gzhgspb.trace.TraceCollection;
import com.alnora.gzhgspb.trace.TraceLine;
import com.alnora.gzhgspb.trace.TraceLineActivity;
import com.alnora.gzhgspb.trace.TraceLineAdapterObject;
import com.alnora.gzhgspb.ui.CustomFootListViewAdapter;
import com.alnora.gzhgspb.ui.MyListView;
import com.alnora.gzhgspb.ui.ShareSelectionDialog;
import com.alnora.gzhgspb.upload.HttpMultipartPostForTrace;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowFootListV2 extends BaseAppCompatActivity implements CustomFootListViewAdapter.OnFootListClickListener,
        HttpMultipartPostForTrace.OnHttpMultipartPostForTraceListener,View.OnClickListener ,ShareSelectionDialog.OnDialogFinish{

    /**
     * Replaced by each initAdapterData call; onResume calls notifyDataSetChanged on it, so init in
     * onCreate must have built one first.
     */
    private CustomFootListViewAdapter adapter;
    private String TAG = "ShowFootListV2";
    private MyListView listview;
    private ProgressDialog progressDialog;
    private LinearLayout ll_add_footline;
    /**
     * Snapshot of TraceCollection's lines; initDataList clears and refills this same list object
     * rather than replacing it.
     */
    private List<TraceLine> localDataSource = new ArrayList<>();

    /**
     * Read from the "addfootline" intent extra; when true, onCreate ends by opening the new story
     * dialog.
     */
    boolean addFootLine = false;
    String ADDFOOTLINE = "addfootline";
    ImageButton addfootline;
    DialogPlus dialogPlus;
    /**
     * Line chosen for sharing, set in onClick type 1 and read later by onFinish, showShare and
     * onDialogClicked once the upload or the share dialog completes.
     */
    TraceLine selectedTraceLine = null;
    /**
     * Title typed in the new story dialog, kept across the PictureSelectActivity round trip so
     * onActivityResult can name the new trace line.
     */
    private String strStoryTitle = "";

    /**
     * Shared by reference with the adapter and rebuilt in place; entries of type 102 wrap a stored
     * line, 101 is the empty placeholder, and 99 and 100 are treated as non-clickable like 101.
     */
    List<TraceLineAdapterObject> myAdapterList = new ArrayList<>();

    /**
     * Receives web interface events and triggers a data refresh
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing type extra defaults to 1, which reaches the default branch and is ignored.
            if (intent.getAction().equals("WEB_INTERFACE_EVNET")) {
                int type = intent.getIntExtra("WEBINFTERFACE_TYPE", 1);
                switch (type) {
                    // Type 1013 is posted to the handler, which rebuilds the adapter from
                    // TraceCollection.
                    case 1013: {
                        Message msg = handler.obtainMessage();
                        msg.what = 1013;
                        handler.sendMessage(msg);
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Bound to the looper of the thread that builds the activity; ImageAddTask sends 10001 from
     * its background thread so the progress dialog is hidden here. Messages arriving after
     * finish() are dropped.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1013:
                    initNetworkData();
                    break;
                case 10001:
                    hideProgressBar();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DefinitionAdv.forauthorandsecence();
        addFootLine = getIntent().getBooleanExtra(ADDFOOTLINE, false);
        setContentView(R.layout.showfootlistv2);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_add_footline = (LinearLayout) findViewById(R.id.ll_add_footline);
        ll_add_footline.setOnClickListener(this);
        // Stays hidden until initAdapterDataOnly finds at least one trace line.
        ll_add_footline.setVisibility(View.INVISIBLE);
        // Unregistered in onDestroy.
        registerBoradcastReceiver();

        float f_gap_footstep_common = getResources().getDimension(R.dimen.gap_footstep_common);
        // The cast binds to the gap before doubling: a 1080 px screen with a 24.6 px gap gives
        // 1080 - 24*2 = 1032.
        int iBlockWidth = DefinitionAdv.getScreenWidth() - (int) f_gap_footstep_common * 2;
        // Height follows the width through dRatio, e.g. 1032 / 1.5 = 688.
        int iBlockHeight = (int) (iBlockWidth / DefinitionAdv.dRatio);

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(iBlockWidth, iBlockHeight);
        param.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        listview = (MyListView) findViewById(R.id.listview);
        listview.setScrollbarFadingEnabled(true);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TraceLineAdapterObject obj = myAdapterList.get(position);
                if (obj != null) {
                    int type = obj.getAdapterType();
                    // Placeholder entries have no trace line to open.
                    if ((type == 101)
                            || (type == 99)
                            || (type == 100)) {
                        return;
                    }
                    Intent intent = new Intent(ShowFootListV2.this,
                            TraceLineActivity.class);
                    Bundle bundle = new Bundle();
                    // A stored line (102) is opened with "type" 0, any other clickable type with
                    // 1; "linename" is the line's MD5 key.
                    if (obj.getAdapterType() == 102) {
                        bundle.putInt("type", 0);
                    } else {
                        bundle.putInt("type", 1);
                    }
                    bundle.putString("linename", obj.getTraceLine().getTraceLineMd5());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        // init builds the adapter here, before onResume first calls notifyDataSetChanged on it.
        init();
        GlobalParam.tourDataUpdate(6);
        if (addFootLine) {
            createNewStoryDialog();
        }
    }

    private void selectPicture() {
        Intent intent = new Intent(this, PictureSelectActivity.class);
        // Request code 10000 is the one onActivityResult handles.
        startActivityForResult(intent, 10000);
    }

    private void createNewStoryDialog() {
        DialogUtil.createNewStoryDialog(this, new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                strStoryTitle = dialogPlus.getInput().getText().toString();
                // An empty title leaves the dialog open with a toast; only a non-empty title moves
                // on to picture selection.
                if (strStoryTitle.equals("")) {
                    Toast.makeText(ShowFootListV2.this, getResources().getString(R.string.txt_title_empty), Toast.LENGTH_LONG).show();
                } else {
                    selectPicture();
                    dialogPlus.dismiss();
                }
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });
    }

    private void initEmptyButton() {
        if (adapter != null) {
            // The button lives in the current adapter's empty layout, so initAdapterData calls
            // this after each new adapter to reattach the listener.
            addfootline = (ImageButton) adapter.layoutEmpty.findViewById(R.id.addfootline);
            addfootline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createNewStoryDialog();
                }
            });
        }
    }

    private void init() {
        initDataList();
        // initDataList only fills the lists; readNetworkFootline then creates the adapter through
        // initAdapterData on both of its branches.
        readNetworkFootline();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, so the failure is logged instead of crashing onDestroy.
                unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-cancelled result for request 10000 is handled; its extras are expected to
        // hold the "list" of picked paths.
        if ((resultCode != RESULT_CANCELED) && (requestCode == 10000)) {
            Bundle bundle = null;
            bundle = data.getExtras();
            ArrayList<String> list = bundle.getStringArrayList("list");
            if (list.size() >= 1) {
                // The progress dialog covers the image scaling, which runs here on the main
                // thread.
                showProgressBar(getString(R.string.txt_progress_add_image));
                TraceLine tmpTraceLine = DefinitionAdv.createTraceLineForToday(strStoryTitle, false);
                if (list != null && tmpTraceLine != null) {
                    if (list.size() < 1) {
                        return;
                    }
                    // Each picture is stored in the line's folder under the MD5 of its source
                    // path, e.g. source path hash h gives basePath + h + ".jpg".
                    String basePath = DefinitionAdv.getFootfolder(tmpTraceLine.getTraceLineMd5());
                    String strIconPath = MyApp.getCurrentAuthorIcon();
                    tmpTraceLine.setFrontIconPathWithPath(strIconPath, this);
                    for (int i = 0; i < list.size(); i++) {
                        String md5 = MD5Util.getStringMd5(list.get(i));
                        String targetPath = basePath + md5 + ".jpg";
                        // A missing source file or a null bitmap skips that picture and adds no
                        // action for it.
                        if (FileUtil.fileExist(list.get(i))) {
                            // NewImageUtil scales the source to targetPath with 1200 as its
                            // max-side argument.
                            Bitmap bmp = NewImageUtil.zoomImageToTargetByMaxSide(list.get(i), targetPath, 1200);
                            if (bmp != null) {
                                // Only a successful first picture sets the cover; if index 0 is
                                // skipped, later pictures do not become the cover.
                                if (i == 0) {
                                    tmpTraceLine.setFrontCoverPath(md5);
                                }
                                // One action of type 0 per picture, stamped with the current time
                                // and the scaled bitmap's size; the file name is relative to the
                                // line's folder.
                                TraceAction actions = new TraceAction();
                                actions.setType(0);
                                actions.setTimeStamp(System.currentTimeMillis());
                                actions.actionFileName = md5 + ".jpg";
                                actions.setImageWidth(bmp.getWidth());
                                actions.setImageHeight(bmp.getHeight());
                                tmpTraceLine.actionList.add(actions);
                                // The bitmap is only needed for its size, so it is recycled once
                                // width and height are read.
                                if (!bmp.isRecycled()) {
                                    bmp.recycle();
                                }
                            }
                        }
                    }
                    // Saved before the map view is started, since that view receives only the
                    // line's MD5 in "linename".
                    tmpTraceLine.saveAllActionData();
                    Intent i = new Intent(this, ShowFootPrint_SdkMap.class);
                    Bundle b = new Bundle();
                    b.putBoolean("startpreview",true);
                    b.putBoolean("newtraceline",true);
                    b.putInt("type", 0);
                    b.putString("linename", tmpTraceLine.getTraceLineMd5());
                    i.putExtras(b);
                    startActivity(i);
                    hideProgressBar();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from TraceLineActivity or the map view reloads the list from TraceCollection
        // and refreshes the existing adapter without rebuilding it.
        Log.e(TAG, "onResume called");
        initDataList();
        adapter.notifyDataSetChanged();
    }

    private void initDataList() {
        // Clearing and refilling keeps the same list object.
        localDataSource.clear();
        localDataSource.addAll(TraceCollection.getInstance().getAllTraceLine());
        initAdapterDataOnly();
    }

    private void initAdapterData() {
        initDataList();
        // A new adapter wraps the same myAdapterList, so the empty-layout button listener has to
        // be attached again.
        adapter = new CustomFootListViewAdapter(this, myAdapterList, this);
        listview.setAdapter(adapter);
        initEmptyButton();
    }

    private void initAdapterDataOnly() {
        // One 102 entry per line; with no lines a single 101 placeholder is added and the add bar
        // hidden. Three lines give three entries and a visible bar; zero lines give [101].
        myAdapterList.clear();
        for (int i = 0; i < localDataSource.size(); i++) {
            myAdapterList.add(new TraceLineAdapterObject(localDataSource.get(i), 102));
        }
        if (myAdapterList.size() > 0) {
            ll_add_footline.setVisibility(View.VISIBLE);
        } else {
            ll_add_footline.setVisibility(View.INVISIBLE);
            myAdapterList.add(0, new TraceLineAdapterObject(null, 101));
        }
    }

    private void initNetworkData() {
        initAdapterData();
    }

    public void readNetworkFootline() {//读取网络留迹数据
        boolean isLoad = true;
        // The file at this path acts as a freshness marker: if it exists and was modified within 5
        // hours (18,000,000 ms), startLoadTrace is skipped.
        String path = DefinitionAdv.getNetworkFootPath();
        File tmpFile = new File(path);
        if (tmpFile.exists()) {
            // Example: modified 2 hours ago gives 7,200,000 ms, which is below 18,000,000, so no
            // reload.
            if ((System.currentTimeMillis() - tmpFile.lastModified()) < 5 * 3600 * 1000) {//判断5小时内决定是否
                isLoad = false;
            }
        }
        if (isLoad) {
            TraceCollection.startLoadTrace();
            initAdapterData();
        } else {
            initNetworkData();
        }
    }

    /**
     * 注册广播接收机
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("WEB_INTERFACE_EVNET");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private void itemDeleteEvent(final TraceLine line, final int pos){
        if(line != null){
            // The dialog is kept in a field and reconfigured on each delete, so its listener
            // always targets the latest line.
            final TraceLine deleteLine = line;
            if(dialogPlus == null){
                dialogPlus = new DialogPlus(this);
            }
            dialogPlus.setCanceledOnTouchOutside(false);
            dialogPlus.setTitleText(getString(R.string.txt_modify_title));
            dialogPlus.setDesc(getResources().getString(R.string.suretodelete));
            dialogPlus.setPositiveButtonText(getString(R.string.btn_ok));
            dialogPlus.setNegativeButtonText(getString(R.string.btn_cancel));
            dialogPlus.setEditTextStatus(false, "");
            dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
                @Override
                public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                    // Line counts for the day are logged to trace.log before and after removal.
                    int iLineCount = TraceCollection.getInstance().getTraceInfoForDay().lineList.size();
                    MyApp.saveLog("Before iLineCount="+iLineCount, "trace.log");
                    String strCurrentStoryMd5 = GlobalParam.getCurrentStory();
                    MyApp.saveLog(" strCurrentStoryMd5="+strCurrentStoryMd5, "trace.log");
                    MyApp.saveLog(" deleteLine.getTraceLineMd5()="+deleteLine.getTraceLineMd5(), "trace.log");
                    // The deleted line is compared with GlobalParam's current story and, if it
                    // matches, that story is cleared before its data is removed.
                    if(deleteLine.getTraceLineMd5().equals(strCurrentStoryMd5)){
                        GlobalParam.clearCurrentStory();
                    }
                    deleteLine.removeTraceLineAllData();
                    iLineCount = TraceCollection.getInstance().getTraceInfoForDay().lineList.size();
                    MyApp.saveLog("After iLineCount="+iLineCount, "trace.log");
                    // Reloads from TraceCollection so the removed line disappears, then builds a
                    // fresh adapter.
                    initDataList();
                    initAdapterData();
                    dialogPlus.dismiss();
                }

                @Override
                public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                    dialogPlus.dismiss();
                }
            });
            dialogPlus.show();
        }

    }
    @Override
    public void onClick(int pos, int type) {
        // Type 3 is delete, checked against the list bounds; type 1 is share.
        if (type == 3) {
            if (pos >= 0 && pos < myAdapterList.size()) {
                TraceLineAdapterObject tmp = myAdapterList.get(pos);
                TraceLine line = tmp.getTraceLine();
                if(line != null){
                    itemDeleteEvent(line, pos);
                }
            }
        } else if(type == 1) {
            TraceLineAdapterObject obj = myAdapterList.get(pos);
            if (obj != null) {
                int typeAdapter = obj.getAdapterType();
                if ((typeAdapter == 101)
                        || (typeAdapter == 99)
                        || (typeAdapter == 100)) {
                    return;
                }
                // Kept in a field because the upload started by startShare reports back later
                // through onFinish.
                selectedTraceLine = obj.getTraceLine();
                startShare();
            }
        }
    }
    private void showProgressBar(String strText){
        // Created once and reused; back press and outside touch do not cancel it, but key code 4
        // (KEYCODE_BACK) finishes the activity.
        if(progressDialog == null){
            Log.e("devtag","progressDialog createing ");
            progressDialog = new ProgressDialog(this, R.style.total_material_design_alert_dialog);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean ret = false;
                    if( keyCode == 4 ){

                        finish();
                        ret = true;
                    }
                    return ret;
                }
            });
        }
        progressDialog.setMessage(strText);
        progressDialog.show();
    }
    private void hideProgressBar(){
        if(progressDialog != null){
            // hide keeps the dialog instance so showProgressBar can reuse it.
            progressDialog.hide();
        }
    }

    @Override
    public void onCancle() {

    }

    @Override
    public void onFinish(String result) {
        Log.e(TAG,"onFinish  called result="+result+"|");
        if(result != null && result.equalsIgnoreCase("ok")){
            Log.e(TAG,"onFinish  called result: "+result);
            if(selectedTraceLine != null){
                Log.e(TAG,"1 onFinish  called result: "+result);
                // The share URL comes from the line's MD5, and the message formats
                // txt_mystory_text with the app name and that URL.
                String shareurl = NetWorkTools.getTraceLineUrl(selectedTraceLine.getTraceLineMd5());
                String strAppName = getResources().getString(R.string.app_name);
                String strText = String.format(getResources().getString(R.string.txt_mystory_text), strAppName, shareurl);
                Log.e(TAG,"1 onFinish  called strText: "+strText);
                YeecaiShareUtil.shareAll(this, selectedTraceLine.getLineTitle(), strText, shareurl, selectedTraceLine.getFrontCoverPath());
            }
        }else{
            Log.e(TAG,"onFinish not match called result="+result+"|");
        }
    }
    private void showShare(String url, String localImagePath, String title) {

        TraceLine mTraceLine = selectedTraceLine;
        // Stamps the selected line's last update time before the share panel opens.
        mTraceLine.setLastUpdateTimer(DateUtil.getMillis());

        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(title.length() < 1 ? getString(R.string.share_app) : title);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(url);
        // text是分享文本
        oks.setText(url);
        // imagePath是图片的本地路径
        oks.setImagePath(localImagePath);
        oks.setUrl(url);
        // comment是我对这条分享的评论
        oks.setComment(url);
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(url);

        // 启动分享GUI
        oks.show(this);
    }
    /**
     * iNet 1 uploads right away unless the line has no actions; iNet 2 first asks through a dialog
     * whose strings refer to Wi-Fi not being connected; any other value only shows a network
     * toast.
     */
    public void startShare() {
        Log.e(TAG,"startShare() called");
        TraceLine mTraceLine = selectedTraceLine;
        if(mTraceLine != null) {
            mTraceLine.getTraceLineMd5();
            mTraceLine.getMaxTimer();
            int iNet = MyApp.checkNetworkStatus();
            if (iNet == 1) {
                Log.e(TAG,"startShare() called 2");
                // The empty-story check runs only on the iNet 1 branch.
                if (mTraceLine.actionList.size() == 0) {
                    Toast.makeText(this, getResources().getString(R.string.txt_msg_tripstoryempty), Toast.LENGTH_LONG).show();
                } else {
                    share(mTraceLine);
                }
            } else if (iNet == 2) {
                nowifiifwork(mTraceLine);
            } else {
                Toast.makeText(this, R.string.txt_network_status_info, Toast.LENGTH_LONG).show();
            }
        }
    }
    private void share(TraceLine mTraceLine){
        List<String> list = mTraceLine.getUploadFileList();
        // Uploads the line's file list in an AsyncTask with this activity as listener, so onFinish
        // runs when it completes.
        HttpMultipartPostForTrace post = new HttpMultipartPostForTrace(this, list, mTraceLine.getTraceLineMd5(), this);
        Log.e(TAG,"startShare() called 3");
        post.execute();
    }

    private void nowifiifwork(final TraceLine mTraceLine){

        // A new dialog is made per call; confirming starts the same upload as the direct path.
        final DialogPlus dialogPlus = new DialogPlus(this);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(getString(R.string.title_wifi_disconnect));
        dialogPlus.setDesc(getString(R.string.nowifi_ifshare));
        dialogPlus.setPositiveButtonText(getString(R.string.txt_confirm_richman));
        dialogPlus.setNegativeButtonText(getString(R.string.btn_cancel));
        dialogPlus.setEditTextStatus(false, "");
        dialogPlus.setClose(false);
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                share(mTraceLine);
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
     * Background form of the picture import in onActivityResult: it adds a line to today's
     * collection, scales and records each picture, saves, and opens the map preview, then sends
     * 10001 so the main-thread handler hides the progress dialog.
     */
    class ImageAddTask extends AsyncTask<Object,Object,Object> {
        @Override
        protected Object doInBackground(Object[] arrParams) {
            ArrayList<String> list =(ArrayList<String>) arrParams[0];
            TraceLine currentTraceLine = TraceCollection.getInstance().
                    getTraceInfoForDay().createTraceLine(false);
            if (list != null && currentTraceLine != null) {
                if (list.size() < 1) {
                    // An empty list returns false before the 10001 message is sent.
                    return false;
                }
                String basePath = DefinitionAdv.getFootfolder(currentTraceLine.getTraceLineMd5());
                for (int i = 0; i < list.size(); i++) {
                    String md5 = MD5Util.getStringMd5(list.get(i));
                    String targetPath = basePath + md5 + ".jpg";
                    if (FileUtil.fileExist(list.get(i))) {
                        Bitmap bmp = NewImageUtil.zoomImageToTargetByMaxSide(list.get(i), targetPath, 1200);
                        if (bmp != null) {
                            if (i == 0) {
                                currentTraceLine.setFrontCoverPath(md5);
                            }
                            TraceAction actions = new TraceAction();
                            actions.setType(0);
                            actions.setTimeStamp(System.currentTimeMillis());
                            actions.actionFileName = md5 + ".jpg";
                            actions.setImageWidth(bmp.getWidth());
                            actions.setImageHeight(bmp.getHeight());
                            currentTraceLine.actionList.add(actions);
                            if (!bmp.isRecycled()) {
                                bmp.recycle();
                            }
                        }
                    }
                }
                currentTraceLine.saveAllActionData();
                Intent i = new Intent(ShowFootListV2.this, ShowFootPrint_SdkMap.class);
                Bundle b = new Bundle();
                b.putBoolean("startpreview",true);
                b.putInt("type", 0);
                b.putString("linename", currentTraceLine.getTraceLineMd5());
                i.putExtras(b);
                startActivity(i);
            }
            // Also sent when the list or the new line is null.
            Message msg = new Message();
            msg.what = 10001;
            handler.sendMessage(msg);
            return true;
        }

    }
    @Override
    public void onClick(View v) {
        // Only ll_add_footline is registered with this listener; the toolbar and the empty-layout
        // button use their own listeners.
        createNewStoryDialog();
    }

    /**
     * Fetched on the first copy and reused afterwards.
     */
    private ClipboardManager mClipboard = null;
    @Override
    public void onDialogClicked(boolean bPositiveSelected) {
        String shareurl = NetWorkTools.getTraceLineUrl(selectedTraceLine.getTraceLineMd5());
        Log.e("startShare", " onFinish called dev bPositiveSelected="+bPositiveSelected);
        if(bPositiveSelected){
            showShare(shareurl, selectedTraceLine.getFrontCoverPath(), selectedTraceLine.getLineTitle());
        }else{
            if (mClipboard == null) {
                mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            }
            Log.e("shareapp","share app called shareurl="+shareurl);
            ClipData clip = ClipData.newPlainText("urllink", shareurl);
            mClipboard.setPrimaryClip(clip);
            Toast.makeText(this, getResources().getString(R.string.txt_copy_url_msg), Toast.LENGTH_SHORT).show();

        }
    }
}

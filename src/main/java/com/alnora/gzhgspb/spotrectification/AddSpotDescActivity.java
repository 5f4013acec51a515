/*
 * Final step of adding a spot: it collects a free-text description plus a nickname and email, then
 * writes the spot's data files into a randomly named folder under the onsite path. On submit, the
 * guest info is saved first so strUserInfo is current. Next, saveNewSpotInfo writes the JSON
 * files, copies the temp images and fills listImg and listText. Last, uploadToServer decides from
 * the network status what to hand to HttpMultipartPost. The activity closes either through the
 * handler when there is nothing to send, or when an "Upload_Broadcast" with event type 259
 * arrives.
 */
package com.alnora.gzhgspb.spotrectification;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.gzhgspb.BaseFragmentActivity;
import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.FileHandler;
import com.alnora.gzhgspb.ui.StatusBarTint;
import com.alnora.gzhgspb.upload.HttpMultipartPost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AddSpotDescActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Only HIDE_PROGRESS is acted on; uploadToServer posts it to close the activity when its
     * upload list is empty.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE_PROGRESS:
                    finish();
                    break;
            }
        }
    };

    /**
     * Message codes for the handler; only HIDE_PROGRESS is sent in this class.
     */
    public static final int SHOW_PROGRESS = 5886;
    public static final int HIDE_PROGRESS = 5887;

    // 控件
    private EditText et_text;
    private Button btn_submit;
    private EditText et_nickname;
    private EditText et_email;
    private InputMethodManager imm;
    private RelativeLayout rl_bg;// 根布局

    /**
     * Trimmed description text, set in onClick before saveNewSpotInfo reads it.
     */
    private String strOther;
    /**
     * Index 0 holds the nickname and index 1 the email; replaced by MyApp.ReadGuestInfo in
     * initView and refreshed from the two fields on submit.
     */
    private String[] strUserInfo = new String[2];

    /**
     * Read from the "wifiupload" extra; when true and the network status is 2, images are kept out
     * of the upload list.
     */
    private boolean bWifiUpload = false;
    /**
     * Per-submission folder built in onCreate; all saved files, the copied images and the name
     * broadcast on success derive from it.
     */
    private String mSpotRawFolder = "";

    /**
     * Paths of images copied into the upload folder, filled only when that copy did not throw.
     */
    private List<String> listImg = new ArrayList<>();
    /**
     * Text files queued for upload after the image JSON; holds only the update JSON path.
     */
    private List<String> listText = new ArrayList<>();
    public ButtonBroadcastReceiver bReceiver;
    HttpMultipartPost post;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initActionBar();
        setContentView(R.layout.layout_add_desc);

        initView();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bWifiUpload = bundle.getBoolean("wifiupload", false);
        }
        Log.v("test", "bWifiUpload = " + bWifiUpload);

        initButtonReceiver();

        // Random value in 0..999999, so for iRan = 42 the folder is the onsite path followed by
        // "b42" and a separator.
        int iRan = (int) (Math.random() * 1000000);
        mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + "b" + iRan + File.separator;
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Deferred by 300 ms so the keyboard is requested once the editor is on screen; the task
        // runs on the timer's thread, not the UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                imm = (InputMethodManager) et_text.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_text, 0);
            }
        }, 300);

    }

    @Override
    public void onClick(View v) {
        // Guest info is saved before saveNewSpotInfo because the update JSON and the image JSON
        // both read strUserInfo.
        if (v.getId() == btn_submit.getId()) {
            imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);

            // Appending "" turns the Editable into a String.
            strOther = et_text.getText() + "";
            strOther = strOther.trim();

            // 保存用户
            saveGuestInfo();

            saveNewSpotInfo();

            String strTmp = getResources().getString(R.string.txt_new_poi_success);
            Toast.makeText(this, strTmp, Toast.LENGTH_SHORT).show();
        } else if (v.getId() == rl_bg.getId()) {
            et_text.requestFocus();
            imm.showSoftInput(et_text, InputMethodManager.SHOW_FORCED);
        }
    }

    private void initView() {
        et_text = (EditText) findViewById(R.id.et_text);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        et_email = (EditText) findViewById(R.id.et_email);

        // The code indexes [0] and [1] and calls trim on both, so the returned array must hold two
        // non-null entries.
        strUserInfo = MyApp.ReadGuestInfo();
        // 默认第一次不会有用户名
        if (!strUserInfo[0].trim().equals("")) {
            et_nickname.setText(strUserInfo[0]);
        }

        if (!strUserInfo[1].trim().equals("")) {
            et_email.setText(strUserInfo[1]);
        }

        rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        rl_bg.setOnClickListener(this);
    }

    @SuppressWarnings("deprecation")
    private void initActionBar() {
        StatusBarTint.tintActivity(this);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_submit);

        TextView txt_title = (TextView) actionBar.getCustomView().findViewById(R.id.txt_title);
        // Title shows this screen as step 4 of 4 of the add flow.
        txt_title.setText(getString(R.string.txt_poi_add) + "(4/4)");

        ImageButton menu_back = (ImageButton) actionBar.getCustomView().findViewById(
                R.id.menu_back);
        menu_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BackPressed();
            }
        });

        btn_submit = (Button) actionBar.getCustomView().findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
    }

    /**
     * Writes three files into mSpotRawFolder: the full spot JSON, the bare description, and an
     * update JSON carrying device id, nickname, email and description. Only the third is queued in
     * listText for upload.
     */
    private void saveNewSpotInfo() {
        SpotPlace sp = DefinitionAdv.spNew;

        Log.v("mingming", "mSpotRawFolder = " + mSpotRawFolder);

        // A failed folder creation is only printed; the saves below still run against the same
        // path.
        try {
            FileUtil.createFolders(mSpotRawFolder);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        String jsonfinal = sp.getJson();

        FileHandler.saveFile(mSpotRawFolder + DefinitionAdv.SUMMERPALACE_RAW_OTHERINFO_FILE,
                jsonfinal, "UTF-8");

        String strSavePath = mSpotRawFolder + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_FILE;
        FileHandler.saveFile(strSavePath, strOther, "UTF-8");

        jsonfinal = sp.getJsonUpdate(MyApp.getInstance().getDeviceId_2(), strUserInfo[0],
                strUserInfo[1], strOther);
        strSavePath = mSpotRawFolder + DefinitionAdv.SUMMERPALACE_RAW_OTHERINFO_FILE_RAW;
        FileHandler.saveFile(strSavePath, jsonfinal, "UTF-8");
        listText.add(strSavePath);

        // 复制图片到指定文件夹
        File f = new File(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
        if (f != null) {
            // listFiles gives null when the temp path is missing or not a directory; the empty
            // array makes the loop run zero times.
            File[] fList = f.listFiles();
            if (fList == null) {
                fList = new File[0];
            }
            Log.v("mingtest", "fList.length " + fList.length);
            for (int i = 0; i < fList.length; i++) {
                File fTmp = fList[i];
                // Subdirectories are skipped. Each file is copied twice: into the spot folder as a
                // local record, and into the upload path. Only the second copy is recorded for
                // upload.
                if (fTmp.isFile()) {
                    String strFileDestPath = mSpotRawFolder + fTmp.getName();
                    // 同时copy一份到目标文件夹
                    try {
                        FileUtil.copyFile(fTmp.getAbsolutePath(), strFileDestPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 记录要上传的图片
                    strFileDestPath = DefinitionAdv.SUMMERPALACE_IMAGE_UPLOAD_PATH + fTmp.getName();
                    // 同时copy一份到目标文件夹
                    try {
                        Log.v("mingtest",
                                "copy from " + fTmp.getAbsolutePath() + " " + strFileDestPath);
                        FileUtil.copyFile(fTmp.getAbsolutePath(), strFileDestPath);
                        listImg.add(strFileDestPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Runs only after listImg and listText are filled above, since uploadToServer reads both.
        uploadToServer();

    }

    /**
     * Status 1 uploads everything. Status 2 uploads the JSON files, and the images only when
     * bWifiUpload is false. Any other status uploads nothing, but the image JSON is still written
     * locally.
     */
    private void uploadToServer() {
        // 检查是否需要上传
        int networkStatus = MyApp.checkNetworkStatus();
        boolean isUpload = false;
        boolean isUploadImg = false;
        if (networkStatus == 1) {
            isUpload = true;
            isUploadImg = true;
        } else if (networkStatus == 2) {
            isUpload = true;
            if (!bWifiUpload) {
                isUploadImg = true;
            }
        }

        // 更新照片json
        String strImgJson = "\"Img\":[";
        // The Img array lists every copied image whether or not it is sent. For a.jpg and b.jpg it
        // becomes "Img":[{"name": "a.jpg"},{"name": "b.jpg"}]; with no images it becomes "Img":[].
        List<String> listImgUpload = new ArrayList<>();
        for (int index = 0; index < listImg.size(); index++) {
            File fTmp = new File(listImg.get(index));

            // 判断是否要传
            if (isUploadImg) {
                listImgUpload.add(listImg.get(index));
            }

            // A comma goes before every entry but the first, so the array stays valid JSON.
            if (index > 0) {
                strImgJson += ",";
            }

            strImgJson += "{\"name\": \"" + fTmp.getName() + "\"}";
        }
        strImgJson = strImgJson + "]";

        String jsonOutput = getImgUploadJson(DefinitionAdv.spNew, strImgJson);
        // Saved into the spot folder even when nothing will be uploaded.
        String strSavePath = saveFileInfo(DefinitionAdv.SUMMERPALACE_RAW_IMAGE_FILE, jsonOutput);

        // 判断是否要传
        if (isUpload) {
            // Upload order is images first, then the image JSON, then the text JSON.
            listImgUpload.add(strSavePath);
            if (listText.size() > 0) {
                listImgUpload.addAll(listText);
            }
        }

        for (int i = 0; i < listImgUpload.size(); i++) {
            Log.v("test", "i=" + i + " listImgUpload=" + listImgUpload.get(i));
        }

        Log.e("test", "照片更新上传.. " + isUpload + " " + listImg.size());
        Log.e("test", "jsonOutput = " + jsonOutput);
        Log.e("test", "strSavePath = " + strSavePath);
        // An empty list occurs only when isUpload is false, so the activity finishes at once
        // instead of waiting for a completion broadcast.
        if (listImgUpload.size() > 0) {
            this.post = new HttpMultipartPost(this, listImgUpload);
            post.execute();
        } else {
            handler.sendEmptyMessage(HIDE_PROGRESS);
        }
    }

    private void saveGuestInfo() {
        strUserInfo[0] = et_nickname.getText() + "";
        strUserInfo[1] = et_email.getText() + "";

        MyApp.SaveGuestInfo(strUserInfo);
    }

    /**
     * strImgJson is spliced in as a member after mobileid, so it must be a bare key:value fragment
     * without braces. Tour name, nickname and email pass through escapeJson; the id is written
     * unquoted as a number.
     */
    private String getImgUploadJson(SpotPlace sp, String strImgJson) {
        String strPackageName = MyApp.getInstance().getPackageName();

        String jsonOutput;

        jsonOutput = "{\"packagename\":\"" + strPackageName + "\",\"name\":\"" + SpotPlace.escapeJson(sp.getTourName()) + "\",\"id\":"
                + sp.getId() + ",\"authorname\":\"" + SpotPlace.escapeJson(strUserInfo[0]) + "\",\"authorcontact\":\""
                + SpotPlace.escapeJson(strUserInfo[1]) + "\",\"mobileid\":\"" + MyApp.getInstance().getDeviceId_2() + "\","
                + strImgJson + "}";

        return jsonOutput;
    }

    /**
     * Creates the spot folder again so this save works on its own, and returns the full path for
     * the caller to queue.
     */
    private String saveFileInfo(String strUploadFName, String strContent) {
        try {
            FileUtil.createFolders(mSpotRawFolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String strSavePath = mSpotRawFolder + strUploadFName;
        FileHandler.saveFile(strSavePath, strContent, "UTF-8");

        return strSavePath;
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so upload events only reach this
     * activity while it exists.
     */
    public void initButtonReceiver() {
        // 广播监听,可以实现ui更新操作
        bReceiver = new ButtonBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Upload_Broadcast");

        registerReceiver(bReceiver, intentFilter); // 注册BroadcastReceiver
        Log.v("mingtest", "initButtonReceiver called");
    }

    @Override
    protected void onDestroy() {
        // Exceptions from unregistering are printed rather than thrown, so super.onDestroy still
        // runs.
        if (bReceiver != null) {
            try {
                unregisterReceiver(bReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the image step, and false is returned for every key, including back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BackPressed();
        }
        return false;
    }

    /**
     * Returns to the image step. The spot data in DefinitionAdv.spNew is left as it is, and this
     * screen is finished so it is not stacked.
     */
    private void BackPressed() {
        // 隐藏键盘,跳转添加图片页
        imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);

        Intent intent = new Intent(AddSpotDescActivity.this, AddSpotImageActivity.class);
        startActivity(intent);
        finish();
    }

    // 广播接收者，用于接收上传状态通知
    public class ButtonBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Log.v("mingtest", "onReceive called");
            // 动作检测
            if (action.equals("Upload_Broadcast")) {
                // 返回数据
                int id = intent.getIntExtra("Upload_Event_Type", 0);
                // Event types 257 and 258 are only logged; 259 marks the end of the upload and
                // closes the screen.
                switch (id) {
                    case 257:
                        Log.v("mingtest", "Upload_Nofity_Show");
                        break;
                    case 258:
                        Log.v("mingtest", "Upload_Nofity_Update");

                        break;
                    case 259:
                        Log.v("mingtest", "Upload_Nofity_Close sdd");

                        String strTmp = AddSpotDescActivity.this.getResources().getString(
                                R.string.txt_submit_success);
                        Toast.makeText(AddSpotDescActivity.this, strTmp, Toast.LENGTH_SHORT).show();

                        Intent mIntent = new Intent("ADD_SPOT_EVENT");
                        // The folder name, such as "b42", is added as "ADD_SPOT_NAME" only if the
                        // folder exists; otherwise the app-wide "ADD_SPOT_EVENT" broadcast goes
                        // out without it.
                        File file = new File(mSpotRawFolder);
                        if (file.exists()) {
                            mIntent.putExtra("ADD_SPOT_NAME", file.getName());
                        }

                        MyApp.getInstance().sendBroadcast(mIntent);
                        AddSpotDescActivity.this.finish();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}

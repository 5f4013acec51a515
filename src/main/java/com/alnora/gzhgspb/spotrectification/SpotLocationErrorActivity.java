/*
 * Lets a user report a spot's correct position and sends that report to the server. onCreate finds
 * the spot's ITourData in the cache by the "itourid" extra, moves any previous report folder
 * aside, starts from the rough current location and prefills the saved nickname and email.
 * Choosing the "other" radio button opens MoveToGetGps_SdkMap; the returned coordinates arrive in
 * onActivityResult, and bLocationReady controls whether submit is allowed. Submit saves the guest
 * info, writes the spot as JSON into the report folder and, when the network status is 1 or 2,
 * uploads the file. A receiver registered in onCreate and removed in onDestroy closes the screen
 * when it gets upload event 259.
 */
package com.alnora.gzhgspb.spotrectification;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.gzhgspb.BaseFragmentActivity;
import com.alnora.gzhgspb.MoveToGetGps_SdkMap;
import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.FileHandler;
import com.alnora.gzhgspb.service.AmapWifiInfo;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.ui.StatusBarTint;
import com.alnora.gzhgspb.upload.HttpMultipartPost;

import java.util.ArrayList;
import java.util.List;

/**
 * 景点位置纠错界面
 */
public class SpotLocationErrorActivity extends BaseFragmentActivity implements
        RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private RadioGroup rg_select;
    private Button btn_submit;
    private EditText et_nickname;
    private EditText et_email;
    /**
     * Index 0 holds the nickname and index 1 the email, both from MyApp storage and then from the
     * edit fields.
     */
    private String[] strUserInfo = new String[2];

    private RadioButton r_use_now;
    private RadioButton r_use_other;
    private TextView tv_location;
    private TextView tv_getgps;
    private RelativeLayout rl_set_true_location;
    /**
     * Coordinates that will be written into the spot; they come from the rough location, the Wi-Fi
     * fix or the map result, and remain 0 until one of these sets them.
     */
    public double lastLng = 0;
    public double lastLat = 0;
    /**
     * True while the current position is used. Picking another location sets it false until the
     * map screen returns a result, and submit is refused meanwhile.
     */
    private boolean bLocationReady = true;
    private int spotId = -1;

    private String mSpotRawFolder = "";

    HttpMultipartPost post;
    /**
     * Request code for the map screen; the code below it is the result code that carries a picked
     * position back.
     */
    public static final int ADDSPOTREMOVE = 1031;
    public static final int ADDSPOTREMOVE_RETURN = 1041;
    /**
     * Replaced by the "itourid" extra; Bundle.getInt returns 0 when that key is missing.
     */
    private int itourId = -1000;
    private ITourData td = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.layout_location_error);
        initView();
        initButtonReceiver();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            itourId = bundle.getInt("itourid");
            // When no cached entry matches, td stays null, mSpotRawFolder stays empty, btnPosition
            // returns at once and saveSpotInfo just finishes.
            td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, itourId);
            if (td != null) {
                itourId = td.getTourId();
                Log.v("mingming", "itourId = " + itourId);

                mSpotRawFolder = DefinitionAdv.getOnsitePath("" + td.getTourId());
                String mSpotRawFolderLocation = mSpotRawFolder + DefinitionAdv.SUMMERPALACE_RAW_LOCATION_FILE;
                // An existing location file from an earlier report makes the whole folder move
                // aside. The new name drops the path's last two characters and appends "_" plus a
                // random number; saveSpotInfo later recreates the folder through
                // FileUtil.createFolders.
                if (FileUtil.fileExist(mSpotRawFolderLocation)) {
                    String strRand = "" + Math.random();
                    String strDest = mSpotRawFolder.substring(0, mSpotRawFolder.length() - 2) + "_" + strRand;
                    FileUtil.fileRename(mSpotRawFolder, strDest);
                }
                setCurrentPosition();

                strUserInfo = MyApp.ReadGuestInfo();
                // Only non-blank stored values are copied into the fields, so blank ones leave the
                // layout's defaults.
                if (!strUserInfo[0].trim().equals("")) {
                    et_nickname.setText(strUserInfo[0]);
                }
                if (!strUserInfo[1].trim().equals("")) {
                    et_email.setText(strUserInfo[1]);
                }
            }
        }

    }

    private void initView() {

        rg_select = (RadioGroup) findViewById(R.id.rg_select);
        r_use_now = (RadioButton) findViewById(R.id.r_use_now);
        r_use_other = (RadioButton) findViewById(R.id.r_use_other);
        rl_set_true_location = (RelativeLayout) findViewById(R.id.rl_set_true_location);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        et_email = (EditText) findViewById(R.id.et_email);

        // The listeners are set before the default button is checked, so if that check changes the
        // selection, the same branch as a user tap runs.
        rl_set_true_location.setOnClickListener(this);
        rl_set_true_location.setVisibility(View.GONE);
        rg_select.setOnCheckedChangeListener(this);
        r_use_now.setChecked(true);

        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_getgps = (TextView) findViewById(R.id.tv_getgps);

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Log.e("test", "" + checkedId);

        // Picking "other" shows the prompt, marks the location as not ready, reveals the row that
        // reopens the map, and opens the map immediately.
        if (checkedId == r_use_other.getId()) {
            //替换为现在的位置；

            String strTmp = getResources().getString(R.string.txt_select_true_location);
            tv_location.setText(strTmp);

            bLocationReady = false;
            rl_set_true_location.setVisibility(View.VISIBLE);
            btnPosition();
        } else {
            //取消替换；
            bLocationReady = true;
            rl_set_true_location.setVisibility(View.GONE);
            // Going back to "use now" discards any picked point and reloads the rough current
            // location.
            setCurrentPosition();

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == rl_set_true_location.getId()) {

            btnPosition();

        } else if (v.getId() == btn_submit.getId()) {
            // saveGuestInfo must run before saveSpotInfoStart because the JSON is built from
            // strUserInfo.
            if (bLocationReady) {
                GlobalParam.tourDataUpdate(10);
                saveGuestInfo();
                saveSpotInfoStart();
            } else {
                String strTmp = getResources().getString(R.string.txt_location_not_ready);
                Toast.makeText(SpotLocationErrorActivity.this, strTmp, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void initActionBar() {
        StatusBarTint.tintActivity(this);
        // The action bar gets a custom view holding the title, the back button and the submit
        // button; btn_submit must exist before onClick compares ids with it.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_submit);
        TextView txt_title = (TextView) (actionBar.getCustomView()
                .findViewById(R.id.txt_title));
        txt_title.setText(getString(R.string.txt_title_change_location));
        ImageButton menu_back = (ImageButton) (actionBar.getCustomView()
                .findViewById(R.id.menu_back));
        menu_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        btn_submit = (Button) actionBar.getCustomView().findViewById(
                R.id.btn_submit);
        btn_submit.setOnClickListener(this);
    }

    private void setCurrentPosition() {

        GlobalParam gp = GlobalParam.getInstance();
        lastLat = gp.getLocationRough().getLatitude();
        lastLng = gp.getLocationRough().getLongitude();
    }

    public void btnPosition() {
        if (td == null) {
            return;
        }
        String strLoc = (String) getResources().getText(R.string.locationreciept);
        // The "$LAN" and "$LON" placeholders in the resource text are replaced with the spot's
        // stored latitude and longitude for the toast in the non-999 branch.
        strLoc = strLoc.replace("$LAN", td.getTourLat() + "");
        strLoc = strLoc.replace("$LON", "" + td.getTourLng());

        Intent intents = new Intent(SpotLocationErrorActivity.this, MoveToGetGps_SdkMap.class);
        Bundle bundle = new Bundle();
        boolean bExplore = false;

        // When either stored coordinate equals 999, the spot's own coordinates are not used as the
        // map's start. The last AMap Wi-Fi fix is used instead, and only if its getLastTimer() is
        // positive; otherwise a toast is shown and no map opens.
        if ((td.getTourLat() == 999) || (td.getTourLng() == 999)) {
            bExplore = true;
        }

        if (bExplore) {
            AmapWifiInfo amapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo("btnPosition()");
            Log.e("testmingming", "1lastLat =" + lastLat);
            Log.e("testmingming", "1lastLng =" + lastLng);
            if (amapWifiInfo != null && amapWifiInfo.getLastTimer() > 0) {
                Log.e("testmingming", "amapWifiInfo.getLastTimer() =" + amapWifiInfo.getLastTimer());
                lastLat = amapWifiInfo.getLat();
                lastLng = amapWifiInfo.getLng();
                bundle.putDouble("lastlat", lastLat);
                // The longitude goes under the key "lasting", which onActivityResult reads back
                // under the same key.
                bundle.putDouble("lasting", lastLng);
            } else {
                String strTmp = getResources().getString(R.string.no_location_info);
                Toast.makeText(this, strTmp, Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            //在此设置拍照的默认位置
            bundle.putDouble("lastlat", td.getTourLat());
            bundle.putDouble("lasting", td.getTourLng());
            Toast.makeText(this, strLoc, Toast.LENGTH_SHORT).show();
        }

        Log.e("testmingming", "lastLat =" + lastLat);
        Log.e("testmingming", "lastLng =" + lastLng);
        intents.putExtras(bundle);
        // The picked point comes back through onActivityResult with request code ADDSPOTREMOVE.
        startActivityForResult(intents, ADDSPOTREMOVE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ADDSPOTREMOVE:
                // Any other result code, such as a cancel, leaves the previous coordinates and
                // bLocationReady unchanged.
                if (ADDSPOTREMOVE_RETURN == resultCode) {
                    Bundle b = data.getExtras(); // data为B中回传的Intent
                    lastLat = b.getDouble("lastlat");
                    lastLng = b.getDouble("lasting");

                    String strTmp = getResources().getString(R.string.txt_select_true_location_success);
                    tv_location.setText(strTmp);
                    bLocationReady = true;

                    String strLat = "" + lastLat;
                    // Display only: each value is cut to 9 characters, so 39.9087654321 shows as
                    // 39.908765. lastLat and lastLng keep full precision.
                    if (strLat.length() > 9)
                        strLat = strLat.substring(0, 9);
                    String strLng = "" + lastLng;
                    if (strLng.length() > 9)
                        strLng = strLng.substring(0, 9);

                    tv_location.setText(strTmp + "\r\n" + strLat + "," + strLng);

                    bLocationReady = true;
                    tv_getgps.setText(getResources().getString(R.string.txt_getgps_again));
                }
                break;
        }
    }


    /**
     * 发送上传请求
     */
    private void saveSpotInfoStart() {
        // Sends empty notes and uses the raw location file name as the file to upload.
        saveSpotInfo("", DefinitionAdv.SUMMERPALACE_RAW_LOCATION_FILE);
    }

    /**
     * 保存配置信息 发送请求
     *
     * @param strNotes
     */
    private void saveSpotInfo(String strNotes, String strUploadFName) {

        try {
            // Folder creation errors are only printed; the save calls below still run.
            FileUtil.createFolders(mSpotRawFolder);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only tour types 2 and 3 are saved and sent; any other type, or a null td, just closes
        // the screen.
        if ((td != null) && ((td.getTourType() == 2) || ((td.getTourType() == 3)))) {

            // The chosen coordinates are written into td before it is serialized. The same JSON
            // goes to both the other-info file and the upload file.
            td.setLatlng(lastLat, lastLng);
            String jsonfinal = DefinitionAdv.getJson(td, MyApp.getInstance().getDeviceId_2(),
                    strUserInfo[0], strUserInfo[1], strNotes);

            FileHandler.saveFile(mSpotRawFolder + DefinitionAdv.SUMMERPALACE_RAW_OTHERINFO_FILE, jsonfinal, "UTF-8");
            String strSavePath = mSpotRawFolder + strUploadFName;
            FileHandler.saveFile(strSavePath, jsonfinal, "UTF-8");

            // Looks the spot up again by itourId and logs its coordinates to
            // refreshMarkerIcon.log.
            ITourData tdtest = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, itourId);
            MyApp.saveLog("2 selectPoi  找到对象... tdtest.getTourLat()=" + tdtest.getTourLat(), "refreshMarkerIcon.log");
            MyApp.saveLog("selectPoi  找到对象...2 "
                    + tdtest.getGeoCoordinate().getLatitude(), "refreshMarkerIcon.log");

            boolean isUpload = false;
            int networkStatus = MyApp.checkNetworkStatus();
            // Network status 1 or 2 allows the upload; any other status finishes with the files
            // left in the folder.
            if (networkStatus == 1) {
                isUpload = true;
            } else if (networkStatus == 2) {
                isUpload = true;
            }

            if (isUpload) {
                List<String> list = new ArrayList<String>();
                list.add(strSavePath);
                // The activity is not finished here. It closes when ButtonBroadcastReceiver gets
                // event 259.
                HttpMultipartPost post = new HttpMultipartPost(this, list);
                post.execute();// 提交
            } else {
                finish();
            }

        } else {
            finish();
        }
    }

    //保存游客的用户信息，名字，用户名
    private void saveGuestInfo() {

        // Concatenating with "" turns each Editable into a String.
        strUserInfo[0] = "" + et_nickname.getText();
        strUserInfo[1] = "" + et_email.getText();
        MyApp.SaveGuestInfo(strUserInfo);
    }

    /**
     * Handles "Upload_Broadcast" intents. Events 257 and 258 are only logged; 259 shows the
     * success toast, broadcasts "MODIFY_SPOT_EVENT" with the spot's tour id and finishes.
     */
    public class ButtonBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v("mingtest", "------  nReceive called");

            if (action.equals("Upload_Broadcast")) {
                int id = intent.getIntExtra("Upload_Event_Type", 0);
                switch (id) {
                    case 257:
                        Log.v("mingtest", "Upload_Nofity_Show");
                        break;
                    case 258:
                        Log.v("mingtest", "Upload_Nofity_Update");
                        break;
                    case 259:
                        Log.v("mingtest", "Upload_Nofity_Close sdd");
                        String strTmp = getResources().getString(R.string.txt_submit_success);
                        Toast.makeText(SpotLocationErrorActivity.this, strTmp,
                                Toast.LENGTH_SHORT).show();
                        Intent mIntent = new Intent(
                                "MODIFY_SPOT_EVENT");


                        // For type 3, td is cast to SpotPlace and its tour id is sent; for other
                        // types td's own tour id is sent.
                        if (td.getTourType() == 3) {


                            SpotPlace sp = null;
                            sp = (SpotPlace) td;
                            if (sp == null) {
                                mIntent.putExtra("MODIFY_SPOT_ID", -1);
                            } else {
                                mIntent.putExtra("MODIFY_SPOT_ID", sp.getTourId());
                            }

                        } else {

                            if (null == td) {
                                mIntent.putExtra("MODIFY_SPOT_ID", -1);
                            } else {
                                mIntent.putExtra("MODIFY_SPOT_ID", td.getTourId());
                            }
                        }

                        MyApp.getInstance().sendBroadcast(mIntent);
                        finish();
                        break;
                }
            }
        }
    }

    public ButtonBroadcastReceiver bReceiver;

    public void initButtonReceiver() {
        bReceiver = new ButtonBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Upload_Broadcast");
        // Registered in onCreate through initButtonReceiver, so upload events are heard for as
        // long as this activity lives.
        registerReceiver(bReceiver, intentFilter);
        Log.v("mingtest", "initButtonReceiver called");

    }

    @Override
    protected void onDestroy() {
        // Unregistration is wrapped in try/catch so a failure there cannot stop super.onDestroy
        // from running.
        if (bReceiver != null) {
            try {
                unregisterReceiver(bReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

}

/*
 * Shows the details of one spot from the explore list that GlobalParam returns for the "target_id"
 * and "object_type_id" extras. onCreate finds the SpotPlace whose tour id matches the "id" extra,
 * and it builds the screen in initView only when such a spot exists. Tapping the header image
 * checks the network state and may show a Wi-Fi warning dialog; the dialog's checkbox is saved as
 * "wifiremind" in the "first_pref" preferences. After that check, forintent opens the spot's image
 * album. The share row passes the spot to SpotLocationErrorActivity and closes this screen.
 */
package com.alnora.gzhgspb.spotrectification;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.gzhgspb.AlbumView;
import com.alnora.gzhgspb.BaseFragmentActivity;
import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.image.ImageDownLoader;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.ui.PullToZoomListView;
import com.alnora.gzhgspb.ui.SpotInfoAdapter;
import com.alnora.gzhgspb.ui.StatusBarTint;

import java.util.ArrayList;
import java.util.List;

/**
 * 别处的景点信息显示
 */

public class SpotExploreActivity extends BaseFragmentActivity {

    private TextView txt_title;
    private ImageButton menu_back;
    private PullToZoomListView listView;
    private LinearLayout ll_share;
    private SpotPlace spotPlace;
    /**
     * Only one dialog is tracked here; wifidialog dismisses the previous one before it replaces
     * this reference.
     */
    private AlertDialog mInfoDialog;  //打开的新的对话框
    private CheckBox cb_select;
    /**
     * Mirrors the dialog checkbox and is read only when the positive button is pressed.
     */
    private boolean wifiremind = false;
    private List<SpotPlace> exploreSpotPlaces;  //存放景点列表

    /**
     * banner图
     */
    ImageView img_top;

    /**
     * Both ids default to 0 but are overwritten in onCreate, becoming -1 when the extra is absent.
     */
    private int target_id = 0;
    private int object_type_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //接收传过来的数据
        Intent intent = getIntent();
        // position is used only for the -1 check and the log line below.
        int position = intent.getIntExtra("position", -1);
        int id = intent.getIntExtra("id", -1);
        target_id = intent.getIntExtra("target_id", -1);
        object_type_id = intent.getIntExtra("object_type_id", -1);
        if (position == -1 || id == -1)
            finish();

        // The candidate list depends on both target_id and object_type_id, so the same "id" can
        // resolve differently for another target.
        exploreSpotPlaces = GlobalParam.getInstance().getExploreSpotPlaces(target_id, object_type_id);

        Log.e("test", "position " + position + " id " + id);
        //遍历所有的景点
        for (int i = 0; i < exploreSpotPlaces.size(); i++) {
            //在景点库中找到了此景点
            if (exploreSpotPlaces.get(i).getTourId() == id) {
                spotPlace = exploreSpotPlaces.get(i);
                break;
            }
        }

        //没有此景点
        if (exploreSpotPlaces.size() <= 0 || spotPlace == null) {
            finish();
            return;
        }

        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        StatusBarTint.fullTintActivity(this);
        setContentView(R.layout.layout_spotexploreactivity);
        listView = (PullToZoomListView) findViewById(R.id.listview);

        // The head layout must be loaded before spot_info_top_layout is read, otherwise that field
        // would not yet hold the inflated top bar.
        listView.loadSpotInfoHeadLayout();
        RelativeLayout spot_info_top_layout = listView.spot_info_top_layout;

        int statusBarHeight = DefinitionAdv.getStatusBarHeight();
        // Moves the top bar down by the status bar height; for example, a height of 72 gives
        // margins (0, 72, 0, 0). The cast assumes the bar sits in a FrameLayout.
        if (spot_info_top_layout != null && statusBarHeight > 0) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) spot_info_top_layout
                    .getLayoutParams();
            layoutParams.setMargins(0, statusBarHeight, 0, 0);
            spot_info_top_layout.setLayoutParams(layoutParams);
        }

        img_top = listView.getHeaderView();

        img_top.setOnClickListener(new View.OnClickListener() {

                                       @Override
                                       public void onClick(View v) {
                                           // Decision order: status 0 shows the disconnect toast;
                                           // any status other than 1 shows the dialog unless
                                           // "wifiremind" is true; otherwise the album opens.
                                           // Example: status 2 with "wifiremind" false shows the
                                           // dialog, and status 2 with it true goes straight to
                                           // the album.
                                           SharedPreferences preferencedata = getSharedPreferences(
                                                   "first_pref", 0);
                                           // 判断网络是否存在
                                           if (MyApp.checkNetworkStatus() == 0) {
                                               Toast.makeText(SpotExploreActivity.this,
                                                       R.string.data_disconnect, Toast.LENGTH_LONG)
                                                       .show();
                                           } else if (MyApp.checkNetworkStatus() != 1
                                                   && preferencedata.getBoolean("wifiremind",
                                                   false) != true) {
                                               wifidialog();
                                           } else {
                                               // A null or blank icon path means there is nothing
                                               // to show, so the tap is silently ignored.
                                               if (spotPlace.getSpotIconPath() == null) {
                                                   return;
                                               }
                                               if (spotPlace.getSpotIconPath().trim().isEmpty())
                                                   return;
                                               forintent();
                                           }
                                       }
                                   }

        );

        txt_title = (TextView) (spot_info_top_layout
                .findViewById(R.id.txt_title));
        menu_back = (ImageButton) (spot_info_top_layout
                .findViewById(R.id.menu_back));
        menu_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        ImageButton btn_spot_coord = (ImageButton) spot_info_top_layout.findViewById(R.id.btn_spot_coord);
        // INVISIBLE hides the coordinate button but keeps its space in the top bar's layout.
        btn_spot_coord.setVisibility(View.INVISIBLE);

        // The adapter receives a one-element array holding only the spot's text.
        SpotInfoAdapter spotInfoAdapter = new SpotInfoAdapter(this, new String[]{spotPlace.getSpotContext()});
        listView.setAdapter(spotInfoAdapter);

        Bitmap bmp = null;
        // The header image comes from the downloader's cache only; a cache miss falls back to the
        // default picture below.
        if (spotPlace != null)
            bmp = ImageDownLoader.getInstance().showCacheBitmap(
                    spotPlace.getSpotIconPath());

        if (bmp != null) {
            listView.getHeaderView().setImageBitmap(bmp);
        } else {
            listView.getHeaderView().setImageResource(R.drawable.defaultpicture);
        }
        listView.getHeaderView().setScaleType(ImageView.ScaleType.CENTER_CROP);
        String strTmp = spotPlace.getTourName();
        txt_title.setText(strTmp);

        // The head layout is hidden here while the top bar and header image stay visible.
        listView.spot_info_head_layout.setVisibility(View.INVISIBLE);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The spot is passed both as an id and as the serialized object. finish() follows,
                // so Back from the next screen does not return here.
                bundle.putInt("spotId", spotPlace.getTourId());
                bundle.putSerializable("spotplace", spotPlace);
                intent.putExtras(bundle);
                intent.setClass(SpotExploreActivity.this, SpotLocationErrorActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * 当前有dialog处于打开状态
     */
    private void dismissInfoDialog() {
        if (mInfoDialog != null) {
            mInfoDialog.dismiss();
        }
    }

    /**
     * 弹出wifi提示对话框
     */
    private void wifidialog() {
        // Closes any earlier dialog first so repeated header taps do not stack dialogs.
        dismissInfoDialog();
        View view = LayoutInflater.from(this).inflate(R.layout.view_wifidialog,
                null);
        mInfoDialog = new AlertDialog.Builder(this, R.style.dialog_material_design)
                .setView(view).create();
        TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
        cb_select = (CheckBox) view.findViewById(R.id.cb_select);
        String t1 = getResources().getString(
                R.string.wifi_disconnect_online_warning);
        String t2 = getResources()
                .getString(R.string.title_wifi_disconnect);
        mInfoDialog.setTitle(t2);
        mInfoDialog.setIcon(R.drawable.icon);
        tv_message.setText(t1);
        // Both buttons share this listener, but only the positive button acts; the negative button
        // just lets the dialog close.
        android.content.DialogInterface.OnClickListener onClickListener = new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The checkbox state is written either way, so pressing OK with it unchecked
                    // clears an earlier "don't remind" choice.
                    if (wifiremind) {

                        MyApp myApp = (MyApp) MyApp.getInstance();
                        SharedPreferences pref = myApp.getSharedPreferences(
                                "first_pref", 0);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("wifiremind", true);
                        editor.commit();
                    } else {

                        MyApp myApp = (MyApp) MyApp.getInstance();
                        SharedPreferences pref = myApp.getSharedPreferences(
                                "first_pref", 0);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("wifiremind", false);
                        editor.commit();

                    }
                    // Repeats the header tap's blank-path check because this path reaches
                    // forintent without passing through it.
                    if (spotPlace.getSpotIconPath() == null) {
                        return;
                    }
                    if (spotPlace.getSpotIconPath().trim().isEmpty())
                        return;
                    forintent();
                }
            }
        };

        mInfoDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.btn_ok), onClickListener);
        mInfoDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.text_dialog_cancle), onClickListener);
        // Keeps wifiremind in step with the checkbox, which is recreated with each new dialog.
        cb_select
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked)
                            wifiremind = true;

                        else
                            wifiremind = false;
                    }
                });

        mInfoDialog.show();
    }

    /**
     * Opens AlbumView at index 0 with the spot's image names, the local image folder, the download
     * root built from getImageDownloadUrl("", 1), the tour id under "cur_name" and the spot name
     * as title.
     */
    public void forintent() {
        Bundle localBundle = new Bundle();
        localBundle.putInt("cur_index", 0);

        Intent intent = new Intent(SpotExploreActivity.this,
                AlbumView.class);

        ArrayList<String> list = new ArrayList<String>();
        // The images are copied into an ArrayList because putStringArrayList accepts only that
        // type.
        list.addAll(spotPlace.getImageList());

        localBundle.putString("cur_imgdir", DefinitionAdv.getImagePath());
        localBundle.putString("cur_imgroot", DefinitionAdv.getImageDownloadUrl("", 1));
        localBundle.putInt("cur_name", spotPlace.getTourId());

        localBundle.putStringArrayList("cur_list", list);
        localBundle.putString("titlename", spotPlace.getTourName());
        intent.putExtras(localBundle);
        startActivity(intent);

    }
}

/*
 * Shows the activation codes passed to this screen in the "codestring" extra, and lets the user
 * share a code, activate with one, or go on to buy more. onCreate binds the views and hands the
 * extra to addDataSource. addDataSource parses the codes with DataUtil, puts a header row before
 * them and calls refreshAdapter, which sets the purchase button's label from the codes' used
 * flags. onClick reads that label back to choose between activateByCode, which sends the first
 * unused code to the server in a background task behind a DialogPlus, and opening the payment
 * method screen.
 */
package com.alnora.gzhgspb.pay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.happytour.utils.OtherAppUtil;
import com.alnora.gzhgspb.pay.object.SerialNumberObject;
import com.alnora.gzhgspb.pay.util.DataUtil;
import com.alnora.gzhgspb.pay.widget.MyLinearLayoutManager;
import com.alnora.gzhgspb.pay.widget.ShowSerialNumberAdapter;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.total.common.YeecaiShareUtil;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;
import com.alnora.gzhgspb.total.widget.DialogPlus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthCodeManageActivity extends AppCompatActivity implements ShowSerialNumberAdapter.ShowSerialNumberAdapterListener, View.OnClickListener {

    private RecyclerView recyclerView;
    /**
     * Backs the adapter directly, so any change to it must be followed by
     * adapter.notifyDataSetChanged(), as refreshAdapter does. When codes exist, index 0 holds the
     * header row.
     */
    private List<SerialNumberObject> dataSource;
    private ShowSerialNumberAdapter adapter;

    private String TAG = "AuthCodeManageActivity";
    private Button re_purchase;
    private LinearLayout ll_get_data;
    private LinearLayout ll_not_get_data;
    private ImageView iv_picture;
    private TextView tv_name;
    private ImageView iv_face;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_code_manage);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.auth_code_manage));

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ll_get_data = (LinearLayout) findViewById(R.id.ll_get_data);
        iv_picture = (ImageView) findViewById(R.id.iv_picture);
        tv_name = (TextView) findViewById(R.id.tv_name);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // A vertical, non-reversed list using the custom linear layout manager.
        RecyclerView.LayoutManager mLayoutManager = new MyLinearLayoutManager(recyclerView.getContext(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        dataSource = new ArrayList<>();
        // The adapter is built around the same list instance, so later additions in addDataSource
        // show without a new adapter.
        adapter = new ShowSerialNumberAdapter(dataSource);
        adapter.setShowSerialNumberAdapterListener(this);
        recyclerView.setAdapter(adapter);

        re_purchase = (Button) findViewById(R.id.re_purchase);
        re_purchase.setOnClickListener(this);

        ll_not_get_data = (LinearLayout) findViewById(R.id.ll_not_get_data);
        iv_face = (ImageView) findViewById(R.id.iv_face);
        iv_face.setImageResource(R.drawable.ic_cannot_connect_server);

        // Both panels start hidden; addDataSource then shows exactly one of them, depending on
        // whether any codes were parsed.
        ll_get_data.setVisibility(View.GONE);
        ll_not_get_data.setVisibility(View.GONE);
        Bundle bundle = this.getIntent().getExtras();
        // An absent extras bundle or key yields an empty string, which addDataSource is given in
        // place of null.
        String strCodeString = "";
        if(bundle!=null)
            strCodeString= bundle.getString("codestring","");

        addDataSource(strCodeString);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_purchase:

                String strOrder = getResources().getString(R.string.txt_order_code);
                // The button's current label decides the action. refreshAdapter sets it to
                // txt_order_code only when an unused code exists and the app is a trial app.
                if(re_purchase.getText().equals(strOrder))
                {
                    // activate with the first unused code
                    for(int i = 0; i< dataSource.size(); i++)
                    {
                        SerialNumberObject data = dataSource.get(i);

                        if(!data.isUsed)
                        {
                            strCodeSelected = data.serialNumber;
                            break;
                        }
                    }
                    activateByCode(strCodeSelected);
                }
                else {
                    String phone = OtherAppUtil.getLocalPhone();
                    // Any other label (re_purchase) opens payment method selection with the local
                    // phone number, an empty order string and activateonce set to "no", then
                    // closes this screen.
                    Intent intent2 = new Intent(this, PayMethodSelectGroupActivity.class);
                    intent2.putExtra("phone", phone);
                    intent2.putExtra("strOrderString", "");
                    intent2.putExtra("activateonce", "no");
                    startActivity(intent2);
                    finish();
                }

                break;
        }
    }


    /**
     * Persists across clicks, holding the last code chosen for activation.
     */
    String strCodeSelected = "";
    /**
     * Created lazily and reused, so repeated activation attempts configure and show the same
     * dialog.
     */
    DialogPlus dialogPlus = null;
    private void activateByCode(String strCode)
    {
        if(dialogPlus == null)
        {
            dialogPlus = new DialogPlus(this);
        }
        // The dialog is configured on every call, even when the code is empty and nothing is sent.
        // With an empty or null code, nothing is shown or executed.
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(getString(R.string.txt_dialog_title));
        dialogPlus.setImageVisible(false);
        dialogPlus.setDesc(getString(R.string.txt_wait));

        if (strCode == null || strCode.equals(""))
        {
        }else {
            String strPackage = MyApp.getInstance().getPackageName();
            String strVerifyKey = OtherAppUtil.getVeryfyKey(AuthCodeManageActivity.this);
            // The package name and verify key from OtherAppUtil are sent along with the code. The
            // callback runs when the task completes.
            AsyncTaskGetCodeVerify getCodeVerifyAsyncTask = new AsyncTaskGetCodeVerify(
                    strCode, strPackage, strVerifyKey,
                    new ServerConnectionReturn() {
                        @Override
                        public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                            MyApp.saveLog("HttpRunServerApiAsyncTask return ioStatusObject.getStatus()=" + ioStatusObject.getStatus(), "HttpRunServerApiAsyncTask.txt");
                            // 111: the server request itself succeeded
                            if (ioStatusObject.getStatus() == 111) {
                                String raw = ioStatusObject.getRaw();
                                Log.e("test",raw);

                                Log.e(TAG, "GetOrderInfoAsyncTask raw=" + raw);

                                // Defaults stand in for fields that fail to parse. If "status"
                                // parses but "daysleft" is missing, daysLeft stays -99999, so a
                                // 200 reply takes the expired branch below.
                                String strCode = "";
                                int status = -1;
                                int daysLeft = -99999;
                                try {
                                    JSONObject jsonObject = new JSONObject(raw);
                                    status = jsonObject.getInt("status");
                                    daysLeft = jsonObject.getInt("daysleft");
                                    strCode = jsonObject.getString("code");
                                } catch (JSONException e2) {
                                    e2.printStackTrace();
                                }
                                Log.e(TAG, "GetOrderInfoAsyncTask success status=" + status);
                                Log.e(TAG, "GetOrderInfoAsyncTask success daysLeft=" + daysLeft);

                                // On status 200, the expiry (as days from now) and the returned
                                // code are stored whether or not the days are negative. Only the
                                // toast differs.
                                if (status == 200) {
                                    Log.e(TAG, "GetOrderInfoAsyncTask success");
                                    Log.e("getOrderInfo", "getOrderInfo raw=" + raw);
                                    OtherAppUtil.setExpireDateByDays(daysLeft);
                                    OtherAppUtil.setActivateCode(strCode);
                                    if(daysLeft >= 0) {
                                        Toast.makeText(AuthCodeManageActivity.this, getString(R.string.pay_success_hint1), Toast.LENGTH_SHORT).show();
                                    }else{
                                        //已过期
                                        Toast.makeText(AuthCodeManageActivity.this, getString(R.string.activate_failed_code_expired), Toast.LENGTH_SHORT).show();
                                    }
                                    // The dialog is dismissed before finish() so it is not left
                                    // attached to a closing activity.
                                    dialogPlus.dismiss();
                                    finish();
                                }


                            }

                            {
                                // This block runs after every reply: when the status is not 111,
                                // when the server status is not 200, and also after the success
                                // path above.
                                dialogPlus.shake();
                                dialogPlus.setDesc(getString(R.string.txt_code_wroing));
                                dialogPlus.getDescTextView().setTextColor(Color.RED);
                            }
                        }
                    }
            );
            // The dialog is shown before the task starts, so it is visible for the whole request.
            dialogPlus.show();
            getCodeVerifyAsyncTask.execute();
        }


    }

    /**
     * Refreshes the list and then sets the purchase button's label and visibility, which onClick
     * later reads back.
     */
    private void refreshAdapter()
    {
        adapter.notifyDataSetChanged();

        // The header row counts as used, so the result depends only on the real codes. With the
        // header plus codes A (used) and B (unused), B sets isAllUsed to false.
        boolean isAllUsed = true;
        for(int i=0;i<dataSource.size();i++)
        {
            SerialNumberObject serialNumberObject = dataSource.get(i);
            if(!serialNumberObject.isUsed)
            {
                isAllUsed = false;
                break;
            }
        }

        if(isAllUsed)
        {
            re_purchase.setText(R.string.re_purchase);
            re_purchase.setVisibility(View.VISIBLE);

        }else {

            // With an unused code left, the activate button appears only in the trial app.
            // Otherwise it is hidden.
            if(OtherAppUtil.isTrialApp(this))
            {
                re_purchase.setText(R.string.txt_order_code);
                re_purchase.setVisibility(View.VISIBLE);
            }else {
                re_purchase.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onShareButtonPress(int position) {
        // The position indexes dataSource, which includes the header row at index 0.
        String strActivate_code = dataSource.get(position).serialNumber;
        share(this, strActivate_code);
    }


    /**
     * Fills the list once from the raw code string. It adds to dataSource without clearing it, so
     * it relies on being called once per activity instance.
     */
    private void addDataSource(String strCodeString) {

        DataUtil dataUtil = new DataUtil();
        // The code list is used without a null check, so getCodes is expected to return a list,
        // possibly empty.
        List<SerialNumberObject> codeList = dataUtil.getCodes(strCodeString);

        if(codeList.size()>0)
        {
            // The header row reuses SerialNumberObject with column labels in place of data. isUsed
            // = true keeps it out of the unused-code checks.
            SerialNumberObject title = new SerialNumberObject();
            title.isUsed = true;
            title.serialNumber = "激活码";
            title.strExpDate = "有效期";
            title.strStatusLabel = "激活码状态";
            dataSource.add(title);

            // Sorting by the objects' natural order happens before addAll, so the header already
            // in dataSource stays first.
            Collections.sort(codeList);

            dataSource.addAll(codeList);

            ll_get_data.setVisibility(View.VISIBLE);
            ll_not_get_data.setVisibility(View.GONE);
            iv_picture.setImageResource(R.drawable.icon);
            tv_name.setText(R.string.app_name);
            refreshAdapter();
        }else {
            // With no codes, the error panel with the cannot-connect image is shown and
            // refreshAdapter is not called, so the purchase button keeps its layout defaults.
            ll_get_data.setVisibility(View.GONE);
            ll_not_get_data.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Builds the share text and URL through YeecaiShareUtil and shares them with the activation
     * code attached.
     */
    private void share(Context context, String strActivate_code) {
        String strAppName = YeecaiShareUtil.getShareAppName(context);

        // In app type 1, the ID and tour type come from the main tour data, and nothing is shared
        // when that data is null. Every other app type uses ID 0 and type 0.
        if (GlobalParam.getCurrentAppType() == 1) {
            ITourData soMain = MyApp.getInstance().getMainTourData("MainActivity onDialogClicked");
            if (soMain != null) {
                int ID = soMain.getId();
                int type = soMain.getTourType();
                String strText = YeecaiShareUtil.getShareOrigin(context, ID, type);
                String strURL = YeecaiShareUtil.getShareURL(context, ID,type);
                YeecaiShareUtil.shareAll_with_code(context, strAppName, strText, strURL, "", strActivate_code,true);
            }
        } else {
            int ID = 0;
            int type = 0;
            String strText = YeecaiShareUtil.getShareOrigin(context, ID, type);
            String strURL = YeecaiShareUtil.getShareURL(context, ID, type);
            YeecaiShareUtil.shareAll_with_code(context, strAppName, strText, strURL, "", strActivate_code,true);
        }

    }

}

/*
 * Shows the activation codes received after a payment and lets each one be shared. The codes
 * arrive as the "code" intent extra, and DataUtil turns them into SerialNumberObject rows. These
 * rows are sorted and placed after one header row whose fields hold fixed labels. The start button
 * is disabled when no codes come back, and the hint text changes when none of the codes is used
 * yet. Sharing builds its text and URL through YeecaiShareUtil, using the current tour's ID and
 * type only when the app type is 1.
 */
package com.alnora.gzhgspb.pay;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.pay.object.SerialNumberObject;
import com.alnora.gzhgspb.pay.util.DataUtil;
import com.alnora.gzhgspb.pay.widget.MyLinearLayoutManager;
import com.alnora.gzhgspb.pay.widget.ShowSerialNumberAdapter;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.total.common.YeecaiShareUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PaySuccessActivity extends AppCompatActivity implements
        View.OnClickListener,
        ShowSerialNumberAdapter.ShowSerialNumberAdapterListener {
    private LinearLayout ll_recycler_view;
    private RecyclerView recyclerView;
    private List<SerialNumberObject> dataSource;
    private ShowSerialNumberAdapter adapter;
    private Button btn_start_use;
    private TextView tv_pay_success_hint1;
    private TextView tv_pay_success_hint2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);

        //toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.pay_success));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        ll_recycler_view = (LinearLayout) findViewById(R.id.ll_recycler_view);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        dataSource = new ArrayList<>();
        adapter = new ShowSerialNumberAdapter(dataSource);
        adapter.setShowSerialNumberAdapterListener(this);
        recyclerView.setAdapter(adapter);

        btn_start_use = (Button) findViewById(R.id.btn_start_use);
        btn_start_use.setOnClickListener(this);

        // The list stays hidden until addDataSource has filled it.
        ll_recycler_view.setVisibility(View.GONE);

        tv_pay_success_hint1 = (TextView) findViewById(R.id.tv_pay_success_hint1);
        tv_pay_success_hint2 = (TextView) findViewById(R.id.tv_pay_success_hint2);


        String strCode = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing bundle or extra leaves strCode as an empty string, so addDataSource is
            // always given a non-null value.
            strCode = bundle.getString("code", "");
        }

        Log.e("getOrderInfo", "PaySuccessActivity strCode=" + strCode);
        addDataSource(strCode);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_use:
                finish();
                break;
        }
    }

    /**
     * Fills dataSource with the header row at index 0, followed by the parsed codes, then sets the
     * button state and hint text from the codes alone.
     */
    private void addDataSource(String strCodes) {
        DataUtil dataUtil = new DataUtil();
        List<SerialNumberObject> codeList = dataUtil.getCodes(strCodes);

        SerialNumberObject title = new SerialNumberObject();
        // The header is marked used, but it goes into dataSource and not codeList, so it never
        // affects the all-new check below.
        title.isUsed = true;
        title.serialNumber = "激活码";
        title.strExpDate = "有效期";
        title.strStatusLabel = "激活码状态";
        dataSource.add(title);

        // Sorting uses SerialNumberObject's natural ordering; only codeList is sorted, so the
        // header stays first.
        Collections.sort(codeList);

        dataSource.addAll(codeList);
        // With no codes, the list still becomes visible showing only the header, but the start
        // button cannot be pressed.
        if (codeList.size() == 0) {
            btn_start_use.setEnabled(false);
        }
        ll_recycler_view.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();

        // The flag stays true for an empty codeList, so in that case the new-code hint is shown as
        // well.
        boolean bAllNewCode = true;
        for (int i = 0; i < codeList.size(); i++) {
            if (codeList.get(i).isUsed) {
                bAllNewCode = false;
                break;
            }
        }

        if (bAllNewCode) {
            tv_pay_success_hint2.setVisibility(View.GONE);
            tv_pay_success_hint1.setText(getResources().getString(R.string.pay_success_hint1_newcode));
        }
    }


    @Override
    public void onShareButtonPress(int position) {
        Log.e("ShareLog", "" + position);
        // Positions count the header row, so the i-th code (from 0) sits at position i + 1, and
        // position 0 would return the header label.
        String strActivate_code = dataSource.get(position).serialNumber;
        share(this, strActivate_code);
    }


    private void share(Context context, String strActivate_code){
        String strAppName = YeecaiShareUtil.getShareAppName(context);
        int type, ID;
        String strURL = "";
        String strText = "";
        // App type 1 shares using the main tour's ID and type; if no tour data is available
        // nothing is shared, while other app types always share with ID and type 0.
        if(GlobalParam.getCurrentAppType() == 1){
            ITourData soMain;
            soMain = MyApp.getInstance().getMainTourData("MainActivity onDialogClicked");
            if (soMain != null) {
                ID = soMain.getId();
                type = soMain.getTourType() ;
                strText = YeecaiShareUtil.getShareOrigin(context, ID, type);
                strURL = YeecaiShareUtil.getShareURL(context, ID, type);
                YeecaiShareUtil.shareAll_with_code(context, strAppName, strText, strURL, "", strActivate_code, true);
            }
        }
        else{
            ID = 0;
            type = 0;
            strText = YeecaiShareUtil.getShareOrigin(context, ID, type);
            strURL = YeecaiShareUtil.getShareURL(context, ID, type);
            YeecaiShareUtil.shareAll_with_code(context, strAppName, strText, strURL, "", strActivate_code, true);
        }
    }
}

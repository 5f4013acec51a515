package com.alnora.gzhgspb.total.download;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnora.gzhgspb.NewGuidMapActivity_SdkMapNew;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.DensityUtil;
import com.alnora.gzhgspb.total.MyActivity;
import com.alnora.gzhgspb.total.model.DownloadDataPackageObject;
import com.alnora.gzhgspb.total.network.GetTrueManListAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class MapVoiceSelectActivity extends MyActivity {

    public static int GOTO_MapVoiceSelectActivity = 1454;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private Button btn_retry;
    /**
     * Backing list for MyGridAdapter; it is created once in onCreate and only cleared and refilled
     * in place by the load callback, so the adapter and the holders' positions always index this
     * same object.
     */
    private List<DownloadDataPackageObject> data;
    private MyGridAdapter myGridAdapter;
    /**
     * Cache flag used only for the first load; the retry button passes false instead.
     */
    private boolean usecache = true;
    private MenuItem item;
    /**
     * Read from the intent extra; the menu action uses it to choose between going back to the
     * calling download screen and opening a new one.
     */
    private boolean isFromDownloadActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String strTitle = "";
        // A missing extras bundle throws here; the catch leaves the title empty, and an empty
        // title is replaced by the default string below.
        try {
            strTitle = intent.getExtras().getString("title");
        } catch (Exception ex) {

        }
        isFromDownloadActivity = getIntent().getBooleanExtra("isFromDownloadActivity", false);
        data = new ArrayList<>();
        setContentView(R.layout.activity_map_voice_select);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // Tints the back arrow orange; SRC_ATOP keeps the drawable's shape while replacing its
        // colour.
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.color_orange), PorterDuff.Mode.SRC_ATOP);
        if (TextUtils.isEmpty(strTitle)) strTitle = getString(R.string.download_title_truevoice);
        toolbar.setTitle(strTitle);
        toolbar.setNavigationIcon(drawable);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Four items per row; each row is 48 dp high, as set in onCreateViewHolder.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        myGridAdapter = new MyGridAdapter();
        recyclerView.setAdapter(myGridAdapter);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        btn_retry = (Button) findViewById(R.id.btn_retry);
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry skips the cache, so a failed load is fetched again rather than read back
                // from stored data.
                loadData(false);
            }
        });
        // The download database is set up before the first load starts.
        DownloadService.initDataBase();
        loadData(usecache);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        item = menu.add(getString(R.string.view_download));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        View view = LayoutInflater.from(this).inflate(R.layout.actionview_show_download, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this screen was opened from DownloadActivity, finishing with RESULT_OK
                // returns to that screen instead of stacking a second copy of it.
                if (isFromDownloadActivity) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Intent intent = new Intent(MapVoiceSelectActivity.this, DownloadActivity.class);
                    startActivity(intent);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        item.setActionView(view);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds each grid cell in code rather than from a layout: a centered LinearLayout holding one
     * TextView, with names read from the activity's data list.
     */
    private class MyGridAdapter extends RecyclerView.Adapter<MyGridAdapter.MyGridViewHolder> {

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public void onBindViewHolder(MyGridViewHolder holder, int position) {
            holder.textView.setText(data.get(position).getName());
        }

        @Override
        public MyGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout linearLayout = new LinearLayout(parent.getContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(48));
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setGravity(Gravity.CENTER);
            TextView textView = new TextView(parent.getContext());
            textView.setEllipsize(TextUtils.TruncateAt.END);
            // Together with single-line mode and END ellipsizing, names longer than about five ems
            // are cut with an ellipsis so they fit a quarter-width cell.
            textView.setMaxEms(5);
            textView.setSingleLine(true);
            ViewGroup.LayoutParams textLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setTextColor(getResources().getColor(R.color.color_orange));
            textView.setTextSize(16);
            textView.setLayoutParams(textLayoutParams);
            textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            textView.getPaint().setAntiAlias(true);
            // The holder looks the TextView up by this same id, so both values must stay equal.
            textView.setId(0x112233);
            linearLayout.addView(textView);
            return new MyGridViewHolder(linearLayout);
        }

        public class MyGridViewHolder extends RecyclerView.ViewHolder {

            public TextView textView;

            public MyGridViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(0x112233);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDownload(getLayoutPosition());
                    }
                });
            }
        }
    }

    private void loadData(boolean usecache) {
        // Retry stays hidden and the spinner stays shown while the request runs; each callback
        // branch restores one of the two.
        btn_retry.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        GetTrueManListAsyncTask getTrueManListAsyncTask = new GetTrueManListAsyncTask(new GetTrueManListAsyncTask.OnDataGetListener() {
            @Override
            public void onDataGetFailed() {
                progressBar.setVisibility(View.GONE);
                btn_retry.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDataGet(List<DownloadDataPackageObject> downloadDataPackageObjects) {
                data.clear();
                // In debug status every package is kept; otherwise packages for which
                // isDebugObject(id, 2) is true are dropped, and every received item is logged
                // whether it is kept or not.
                if(DefinitionAdv.getDebugStatus()) {
                    data.addAll(downloadDataPackageObjects);
                }else {
                    for(int i=0;i<downloadDataPackageObjects.size();i++) {
                        DownloadDataPackageObject dd = downloadDataPackageObjects.get(i);
                        if(!DefinitionAdv.isDebugObject(dd.getId(),2)) {
                            data.add(dd);
                        }
                        Log.e("voicelist", i+"　"+dd.getName()+" "+dd.getId());
                    }
                }
                // The filtered list is copied into the static list on
                // NewGuidMapActivity_SdkMapNew, so that screen sees the same packages as this
                // grid.
                NewGuidMapActivity_SdkMapNew.listDownloadData.clear();
                NewGuidMapActivity_SdkMapNew.listDownloadData.addAll(data);
                // Must run after data is refilled, because the adapter reads data directly.
                myGridAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                btn_retry.setVisibility(View.GONE);
                for (DownloadDataPackageObject downloadDataPackageObject : data) {
                    Log.e("dltrace", downloadDataPackageObject.getName() + "<======4124124124");
                }
            }
        }, usecache, false);
        getTrueManListAsyncTask.execute();
    }

    private void toDownload(int pos) {
        DownloadDataPackageObject downloadDataPackageObject = data.get(pos);
        Intent intent = new Intent(MapVoiceSelectActivity.this, SelectSubDownloadActivity.class);
        Bundle bundle = new Bundle();
        // The selected package is passed whole as a Serializable under "object"; the result comes
        // back through onActivityResult with GOTO_SelectSubDownloadActivity as the request code.
        bundle.putSerializable("object", downloadDataPackageObject);
        intent.putExtras(bundle);
        startActivityForResult(intent, SelectSubDownloadActivity.GOTO_SelectSubDownloadActivity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SelectSubDownloadActivity.GOTO_SelectSubDownloadActivity) {
            if (resultCode == RESULT_OK) {
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

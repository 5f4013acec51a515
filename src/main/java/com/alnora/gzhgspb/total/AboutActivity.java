/*
 * Shows an About screen as a two-row list: row 0 opens an about-us page and row 1 shows the
 * installed version name plus an update marker. onCreate reads the version name, attaches the
 * adapter, then starts a manifest download. Its success callback stores the JSON and calls
 * readJSON, which compares versions, sets haveNewVersion, refreshes row 1 and builds a dialog
 * linking to the store listing. The row click handler then either shows that dialog or a toast.
 * Tapping the toolbar ten times toggles a debug flag and shows a dialog listing configuration
 * values.
 */
package com.alnora.gzhgspb.total;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.floatwindow.FenceTool;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.service.NetWorkTools;
import com.alnora.gzhgspb.total.network.DownUpdateManifestAsyncTask;
import com.alnora.gzhgspb.total.util.WebViewActivity;
import com.alnora.gzhgspb.total.widget.DialogPlusUtil;
import com.ta.utdid2.android.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends MyActivity {
    private static final String updateText = "UPDATE_TEXT";
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private AboutAdapter adapter;
    private String packageName;
    private String nowVersionString;
    /**
     * Starts false. readJSON sets it and builds alertDialog in the same branch, so the row click
     * handler finds the dialog whenever this flag is true.
     */
    private boolean haveNewVersion;
    private AlertDialog alertDialog;

    JSONObject versionObject;
    /**
     * Counts toolbar taps for this activity instance; it is reset only when the tenth tap triggers
     * the debug toggle.
     */
    int clickNum = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(String.format("%s%s", getString(R.string.about), getString(R.string.app_name)));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     onBackPressed();
                                                 }
                                             }
        );
        // 连续点击标题栏十次切换调试状态并显示配置信息
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNum++;
                // The tenth tap passes this test. Resetting to 0 means another ten taps toggle the
                // flag back.
                if (clickNum > 9) {
                    clickNum = 0;
                    boolean bDebug = DefinitionAdv.getDebugStatus();
                    // The dialog below reports the new value, which is the negation of the one
                    // just read.
                    DefinitionAdv.setDebugStatus(!bDebug);
                    String umengstorename = getResources().getString(R.string.umengstorename);
                    String trialmode = getResources().getString(R.string.trialmode);
                    String feifeiid = getResources().getString(R.string.feifeiid);
                    String smskey = getResources().getString(R.string.smskey);
                    String smskey_secret = getResources().getString(R.string.smskey_secret);
                    umengstorename = getResources().getString(R.string.umengstorename);
                    String productgroup = getResources().getString(R.string.productgroup);
                    String urlbase = NetWorkTools.getBaseUrl();
                    String googlekey = getResources().getString(R.string.googlekey);
                    String anpingkey = getResources().getString(R.string.anpingkey);
                    String maxaudioplay = getResources().getString(R.string.maxaudioplay);
                    String speaker = getResources().getString(R.string.speaker);
                    String appseq = getResources().getString(R.string.appseq);

                    // Stays empty for any guide mode other than 0, 1 or 2.
                    String strGuideMode = "";
                    int iMode = FenceTool.getGuiderMode();
                    if (iMode == 1) {
                        strGuideMode = "BEACONGPSMIX";
                    } else if (iMode == 0) {
                        strGuideMode = "BEACONONLY";
                    } else if (iMode == 2) {
                        strGuideMode = "GPSONLY";
                    }

                    // Each setting goes on its own CRLF-separated line of the dialog body.
                    String strContext = "debug=" + !bDebug + "\r\n" + " trialmode=" + trialmode +
                            "\r\n" + " feifeiid=" + feifeiid +
                            "\r\n" + " smskey=" + smskey +
                            "\r\n" + " smskey_secret=" + smskey_secret +
                            "\r\n" + " productgroup=" + productgroup +
                            "\r\n" + " urlbase=" + urlbase +
                            "\r\n" + " GuideMode=" + strGuideMode +
                            "\r\n" + " googlekey=" + googlekey +
                            "\r\n" + " anpingkey=" + anpingkey +
                            "\r\n" + " maxaudioplay=" + maxaudioplay +
                            "\r\n" + " speaker=" + speaker +
                            "\r\n" + " appseq=" + appseq +
                            "\r\n" + " umengstorename=" + umengstorename;
                    DialogPlusUtil.createSimpleDialog(AboutActivity.this, "初始化", strContext);
                }
            }

        });


        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        adapter = new AboutAdapter();
        PackageManager pm = getPackageManager();
        try {
            packageName = getPackageName();
            // Flags 0 requests only basic package info. On NameNotFoundException nowVersionString
            // stays null; row 1 then shows "null", and null is passed to the version compare.
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            nowVersionString = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The adapter is attached before the download starts, so row 1 already exists when
        // readJSON calls notifyItemChanged(1).
        recyclerView.setAdapter(adapter);
        downloadUpdateManifest();

    }



    /**
     * Only the success callback is handled here; if it never fires, haveNewVersion stays false and
     * row 1 keeps reporting the current version as newest.
     */
    private void downloadUpdateManifest() {
        DownUpdateManifestAsyncTask downUpdateManifestAsyncTask = new DownUpdateManifestAsyncTask(packageName,
                new DownUpdateManifestAsyncTask.OnDownUpdateManifest() {
                    @Override
                    public void onSuccess(JSONObject vJsonObject) {
                        versionObject = vJsonObject;
                        readJSON();
                    }

                });
        downUpdateManifestAsyncTask.execute();
    }

    /**
     * 读取json，解析数据
     */
    private void readJSON() {
        if (null != versionObject) {
            try {
                // A missing "version" or "updatedesc" key throws JSONException, which is caught
                // below and leaves the flag and dialog unset.
                String versionStr = versionObject.getString("version");
                String desc = versionObject.getString("updatedesc");
                // Converts the manifest's markers into text: "#*#" becomes a line break and "&1" a
                // comma, so "Fix A#*#Fix B&1C" turns into "Fix A", newline, "Fix B,C".
                desc = desc.replace("#*#", "\r\n");
                desc = desc.replace("&1", ",");
                // A true result is what this screen treats as a newer version being available.
                boolean isHaveNewVersion = DownUpdateManifestAsyncTask.compare(nowVersionString, versionStr);
                if (isHaveNewVersion) {
                    haveNewVersion = true;
                    // Rebinds row 1 so onBindViewHolder makes the update marker visible.
                    adapter.notifyItemChanged(1);
                    alertDialog = new AlertDialog.
                            Builder(this, R.style.total_material_design_alert_dialog)
                            .setTitle(getString(R.string.txt_dialog_title))
                            .setMessage(desc)
                            .setPositiveButton(getString(R.string.download_at_moment), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The market: URI asks an installed store app to open this
                                    // package's listing. If none can handle it, the exception is
                                    // caught and the tap does nothing.
                                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                                    try {
                                        startActivity(viewIntent);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), null)
                            .create();
                } else {
                    // Shown automatically once the check finishes with no newer version.
                    Toast.makeText(AboutActivity.this, getString(R.string.newest_version), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    class AboutAdapter extends RecyclerView.Adapter<AboutAdapter.AboutViewHolder> {
        @Override
        public int getItemCount() {
            // The list always has exactly two rows: 0 for about-us and 1 for the version.
            return 2;
        }

        @Override
        public void onBindViewHolder(AboutViewHolder holder, int position) {
            if (position == 0) {
                holder.tv_title.setText(holder.tv_title.getContext().getString(R.string.txt_about));
            } else if (position == 1) {
                holder.tv_title.setText(String.format("%s:%s", holder.tv_title.getContext().getString(R.string.current_version_code), nowVersionString));
            }
            // The explicit GONE branch keeps the marker off row 0 and off row 1 until an update is
            // found.
            if (haveNewVersion && position == 1) {
                holder.tv_update.setVisibility(View.VISIBLE);
            } else {
                holder.tv_update.setVisibility(View.GONE);
            }

        }

        @Override
        public AboutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_about, parent, false);
            return new AboutViewHolder(view);
        }

        public class AboutViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout rl_main;
            public TextView tv_title;
            public TextView tv_update;

            public AboutViewHolder(View itemView) {
                super(itemView);

                rl_main = (RelativeLayout) itemView.findViewById(R.id.rl_main);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                tv_update = (TextView) itemView.findViewById(R.id.tv_update);

                rl_main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The connectivity check runs before either action, so even the up-to-date
                        // toast on row 1 needs a network connection.
                        if (!NetworkUtils.isConnectInternet(AboutActivity.this)) {
                            Toast.makeText(AboutActivity.this, getString(R.string.txt_network_issue), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The position is read at click time to decide which of the two row
                        // actions to run.
                        int position = AboutViewHolder.this.getLayoutPosition();
                        if (position == 1) {
                            if (haveNewVersion) {
                                alertDialog.show();
                            } else {
                                Toast.makeText(AboutActivity.this, getString(R.string.newest_version), Toast.LENGTH_SHORT).show();
                            }
                        } else if (position == 0) {
                            Intent intent = new Intent(AboutActivity.this, WebViewActivity.class);
                            String url = getResources().getString(R.string.about_us_url);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        }
                    }
                });

            }
        }


    }

}

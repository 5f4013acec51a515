package com.alnora.gzhgspb.total.RouteLine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.total.MyActivity;
import com.alnora.gzhgspb.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.gzhgspb.total.model.CollectReturnObject;
import com.alnora.gzhgspb.total.model.DecodeJSONObject;
import com.alnora.gzhgspb.total.model.LineParamObject;
import com.alnora.gzhgspb.total.model.ModelSpotObject;
import com.alnora.gzhgspb.total.model.RouteObject;
import com.alnora.gzhgspb.total.model.UserObject;
import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.user.LoginActivity;
import com.alnora.gzhgspb.total.util.EnterGuiderUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条线路（参数 "route"：RouteObject）：封面、介绍、每天的行程、收藏和沿线路进入导览
 */
public class RouteLineViewActivity extends MyActivity implements View.OnClickListener {
    private static final int LOGIN = 1;
    private static final int SCHEDULE = 2;
    // 收藏里线路的类型
    private static final int ROUTE_COLLECT_TYPE = 7;
    // 线路数据包的类型
    private static final int ROUTE_TOUR_TYPE = 13;
    private static final int STATUS_COLLECT_ADDED = 170;
    private static final int STATUS_COLLECT_REMOVED = 180;

    private RouteObject routeObject;
    private ArrayList<LineParamObject> lineParamObjects = new ArrayList<>();

    private ScrollView sv_main;
    private LinearLayout ll_days;
    private ProgressBar progressBar;
    private Button btn_schedule, btn_collect;
    private EnterGuiderUtil enterGuiderUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null || !(bundle.getSerializable("route") instanceof RouteObject)) {
            finish();
            return;
        }
        routeObject = (RouteObject) bundle.getSerializable("route");
        if (routeObject.getParentId() < 0 || routeObject.getParentType() < 0) {
            // 服务器上的线路有自己的数据包，里面写着线路所属的对象：先下载好
            TourDataTool.loadCompleteTourDataForId(routeObject.getId(), ROUTE_TOUR_TYPE, null);
        }
        initView();
        new GetLineParamAsyncTask().execute();
    }

    private void initView() {
        setContentView(R.layout.activity_route_line_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(routeObject.getName());
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        sv_main = (ScrollView) findViewById(R.id.sv_main);
        final ImageView iv_route = (ImageView) findViewById(R.id.iv_route);
        String thumb = routeObject.getThumb_file_md5();
        if (thumb != null && !thumb.isEmpty()) {
            MyApp.getInstance().loadMidImageUnlimted(thumb, iv_route, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(final Bitmap bmp, Object name, ImageView iv, boolean isFromMemory) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iv_route.setImageBitmap(bmp);
                        }
                    });
                }

                @Override
                public void onFailed() {
                }
            });
        }
        ((TextView) findViewById(R.id.tv_title)).setText(routeObject.getName());
        ((TextView) findViewById(R.id.tv_desc)).setText(routeObject.getRoute_desc());
        ((TextView) findViewById(R.id.tv_detail)).setText(routeObject.getRoute_line_note());
        ((TextView) findViewById(R.id.tv_tip)).setText(routeObject.getRoute_line_tip());

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ll_days = (LinearLayout) findViewById(R.id.ll_days);

        btn_schedule = (Button) findViewById(R.id.btn_schedule);
        btn_schedule.setOnClickListener(this);
        btn_schedule.setEnabled(false);
        btn_collect = (Button) findViewById(R.id.btn_collect);
        btn_collect.setOnClickListener(this);
        findViewById(R.id.btn_enter_guide).setOnClickListener(this);
        refreshCollectButton();
    }

    private void showDays() {
        progressBar.setVisibility(View.GONE);
        ll_days.removeAllViews();
        for (int i = 0; i < lineParamObjects.size(); i++) {
            LineParamObject lineParamObject = lineParamObjects.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.view_route_line_day, ll_days, false);
            ((TextView) view.findViewById(R.id.tv_day_title)).setText(getString(R.string.title_day) + (i + 1) + "  " + lineParamObject.getDay_title());
            ((TextView) view.findViewById(R.id.tv_day_note)).setText(lineParamObject.getDay_note());
            StringBuilder spots = new StringBuilder();
            List<ModelSpotObject> spotList = lineParamObject.getSpotList();
            for (int j = 0; spotList != null && j < spotList.size(); j++) {
                if (j > 0) {
                    spots.append(" → ");
                }
                spots.append(spotList.get(j).getName());
            }
            ((TextView) view.findViewById(R.id.tv_day_spots)).setText(spots.toString());
            ((TextView) view.findViewById(R.id.tv_day_tip)).setText(lineParamObject.getDay_tip());
            ll_days.addView(view);
        }
        btn_schedule.setEnabled(lineParamObjects.size() > 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_schedule:
                Intent intent = new Intent(this, ScheduleListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("line", lineParamObjects);
                intent.putExtras(bundle);
                startActivityForResult(intent, SCHEDULE);
                break;
            case R.id.btn_collect:
                if (MyApp.getInstance().isLogin()) {
                    new CollectRouteLineAsyncTask(!isCollected()).execute();
                } else {
                    startActivityForResult(new Intent(this, LoginActivity.class), LOGIN);
                }
                break;
            case R.id.btn_enter_guide:
                if (routeObject.getParentId() < 0) {
                    // 线路数据包写明所属对象时在那里导游，否则线路自己就是导游的对象
                    ITourData routeData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, routeObject.getId(), ROUTE_TOUR_TYPE);
                    boolean hasParent = routeData != null && routeData.getParentId() >= 0;
                    if (routeData != null) {
                        routeObject.setParentId(hasParent ? routeData.getParentId() : routeObject.getId());
                        routeObject.setParentType(hasParent ? routeData.getParentType() : ROUTE_TOUR_TYPE);
                    }
                }
                boolean selfGuide = routeObject.getParentId() < 0;
                // 在线路所属的对象里导游，地图按线路名选中这条线路
                enterGuiderUtil = new EnterGuiderUtil(this, selfGuide ? routeObject.getId() : routeObject.getParentId(),
                        selfGuide ? ROUTE_TOUR_TYPE : routeObject.getParentType(), routeObject);
                enterGuiderUtil.startEnterGuider(true);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (enterGuiderUtil != null) {
            enterGuiderUtil.hideDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN) {
            refreshCollectButton();
        } else if (requestCode == SCHEDULE && resultCode == RESULT_OK && data != null) {
            int position = data.getIntExtra("position", -1);
            if (position >= 0 && position < ll_days.getChildCount()) {
                sv_main.smoothScrollTo(0, ll_days.getTop() + ll_days.getChildAt(position).getTop());
            }
        }
    }

    private boolean isCollected() {
        Map<String, CollectReturnObject> collectList = MyApp.getInstance().getCollectList();
        return collectList != null && collectList.containsKey(ROUTE_COLLECT_TYPE + "," + routeObject.getId());
    }

    private void refreshCollectButton() {
        btn_collect.setText(getString(isCollected() ? R.string.detail_collect_cancel : R.string.detail_collect));
    }

    /**
     * 行程：服务器上的线路按线路 id 取；景区内的线路从所属景区的数据里取
     */
    private class GetLineParamAsyncTask extends AsyncTask<Void, Integer, List<LineParamObject>> {

        @Override
        protected List<LineParamObject> doInBackground(Void... params) {
            if (routeObject.getRouteType() != 0) {
                return TourDataTool.getLineParamObjectFromRoute(routeObject);
            }
            IOStatusObject ioStatusObject = new ConnectServerObject().getLineParam(routeObject.getId() + "");
            if (ioStatusObject.getStatus() == 111) {
                try {
                    return DecodeJSONObject.decodeLineParamObject(new JSONArray(ioStatusObject.getRaw()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<LineParamObject> result) {
            super.onPostExecute(result);
            if (isFinishing()) {
                return;
            }
            lineParamObjects.clear();
            if (result != null) {
                lineParamObjects.addAll(result);
            }
            showDays();
        }
    }

    /**
     * 收藏或取消收藏这条线路（用当前登录的用户）
     */
    private class CollectRouteLineAsyncTask extends AsyncTask<Void, Integer, IOStatusObject> {
        private boolean isAdd;

        public CollectRouteLineAsyncTask(boolean isAdd) {
            this.isAdd = isAdd;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            btn_collect.setEnabled(false);
        }

        @Override
        protected IOStatusObject doInBackground(Void... params) {
            UserObject userObject = MyApp.getInstance().getUserObject();
            ConnectServerObject connectServerObject = new ConnectServerObject();
            if (isAdd) {
                return connectServerObject.collectRouteLine(routeObject.getId(), userObject.getU_type(), userObject.getUser_phone(), userObject.getPw());
            }
            return connectServerObject.removeCollectRouteLine(routeObject.getId(), userObject.getU_type(), userObject.getUser_phone(), userObject.getPw());
        }

        @Override
        protected void onPostExecute(IOStatusObject ioStatusObject) {
            super.onPostExecute(ioStatusObject);
            btn_collect.setEnabled(true);
            int status = -1;
            if (ioStatusObject != null && ioStatusObject.getStatus() == 111) {
                try {
                    status = new JSONObject(ioStatusObject.getRaw()).getInt("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (isAdd && status == STATUS_COLLECT_ADDED) {
                UserObject userObject = MyApp.getInstance().getUserObject();
                MyApp.getInstance().addCollectToCollectList(new CollectReturnObject(-1, userObject.getUser_id(), ROUTE_COLLECT_TYPE,
                        routeObject.getName(), -1, routeObject.getId(), routeObject.getThumb_file_md5()));
            } else if (!isAdd && status == STATUS_COLLECT_REMOVED) {
                MyApp.getInstance().removeCollectFromCollectList(ROUTE_COLLECT_TYPE, routeObject.getId());
            } else {
                Toast.makeText(RouteLineViewActivity.this, getString(R.string.txt_msg_server_error), Toast.LENGTH_SHORT).show();
            }
            refreshCollectButton();
        }
    }
}

/*
 * Shows a vertical list of route cards, either fetched page by page from the server or taken from
 * a list passed in the launching intent. onCreate reads the intent in initData, which may finish
 * the activity, then builds the toolbar and RecyclerView in initView, and then either starts a
 * GetRouteLineAsyncTask for the current page or copies the passed list in once. Each non-empty
 * page is appended to the routeObjects list that the adapter also reads, and nowPage is advanced,
 * so the view's load-more callback asks for the next page. A failed or empty page shows a toast or
 * a retry dialog. Tapping a card opens RouteLineViewActivity with that route.
 */
package com.alnora.gzhgspb.total.RouteLine;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.image.ImageDownLoader;
import com.alnora.gzhgspb.total.MyActivity;
import com.alnora.gzhgspb.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.gzhgspb.total.model.DecodeJSONObject;
import com.alnora.gzhgspb.total.model.RouteObject;
import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;
import com.alnora.gzhgspb.total.widget.MyRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteLineListActivity extends MyActivity {
    /**
     * Backing list shared with the adapter. It is created empty in initView and only grown with
     * addAll, so the positions of existing rows never shift.
     */
    private List<RouteObject> routeObjects;
    private MyRecyclerView rv;
    private RouteLineListAdapter routeLineListAdapter;
    /**
     * Zero-based count of pages loaded so far. The task asks the server for nowPage + 1, and this
     * only increments on a non-empty page, so an empty or failed page is requested again with the
     * same number.
     */
    private int nowPage = 0;
    private ProgressBar progressBar;
    /**
     * Chooses which kind of no-network dialog is shown. While no non-empty page has arrived, the
     * dialog cannot be dismissed and its negative button closes the activity.
     */
    private boolean isFirstGetData = true;
    private AlertDialog noNetworkAlertDialog;
    private LinearLayout ll_load;
    /**
     * Non-null only when the intent carried a "routelist" extra. In that case pageMode is 1 and
     * nothing is fetched from the network.
     */
    private List<RouteObject> routeObjectListEntered = null;
    private int pageMode = 0;           //0为列表模式  1为单个页面模式
    private int place;                  //0为本地路线 1为外地路线

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        // initData may already have called finish() for a missing "position" or an empty passed
        // list. Returning here skips initView, which in single-page mode reads element 0 of that
        // list.
        if (isFinishing()) {
            return;
        }
        initView();
        if (routeObjectListEntered == null) {
            Log.e("RouteLineListActivity", "getDataFromNetwork called nowPage = " + nowPage);
            getDataFromNetwork(nowPage);
        } else {
            Log.e("RouteLineListActivity", "routeObjectListEntered = " + routeObjectListEntered.size());
            initLocalData(routeObjectListEntered);
        }
    }

    /*判断没数据时*/
    private void showNoNetworkDialog(final boolean canCancel) {
        // One dialog instance is reused across calls. Its message and both buttons are rewritten
        // each time, so a later cancellable call replaces the "return" button with "cancel".
        Log.e("devtag", "test:showNoNetworkDialog");
        if (noNetworkAlertDialog == null) {
            noNetworkAlertDialog = new AlertDialog.Builder(this, R.style.total_material_design_alert_dialog)
                    .setMessage(getString(R.string.server_error)).create();
        }

        // A status of 0 from checkNetworkStatus is treated as having no connection. Any other
        // value gets the no-data text instead.
        int netStatus = MyApp.checkNetworkStatus();
        if (netStatus == 0) {  //没有网络
            noNetworkAlertDialog.setMessage(getString(R.string.no_network));
        } else {
            noNetworkAlertDialog.setMessage(getString(R.string.no_data));
        }

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The negative button only closes the dialog, unless canCancel is false, in which
                // case the activity finishes because it has nothing to show. The positive button
                // retries the same nowPage.
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE: {
                        if (!canCancel) {
                            finish();
                        }
                        break;
                    }
                    case DialogInterface.BUTTON_POSITIVE: {
                        getDataFromNetwork(nowPage);
                        break;
                    }
                }
            }
        };
        if (canCancel) {  //能关闭
            noNetworkAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel), onClickListener);
        } else {  //不能关闭
            noNetworkAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_return), onClickListener);
        }
        noNetworkAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.retry), onClickListener);
        // With canCancel false, neither the back key nor a tap outside dismisses the dialog, which
        // leaves only the two buttons.
        noNetworkAlertDialog.setCancelable(canCancel);
        noNetworkAlertDialog.setCanceledOnTouchOutside(canCancel);
        noNetworkAlertDialog.show();
    }

    /**
     * The "position" extra selects local (0) or other (1) routes and is also sent to the server.
     * When it is missing it defaults to -1, and the activity finishes. A "routelist" extra
     * switches to single-page mode, and an empty list finishes the activity.
     */
    private void initData() {
        Intent intent = getIntent();
        place = intent.getIntExtra("position", -1);
        if (place == -1) {
            finish();
        } else {
            Log.e("RouteLineListActivity", "place=" + place);
            Serializable serializable = intent.getSerializableExtra("routelist");
            if (serializable != null) {
                // The cast is unchecked, so a list holding another element type would only fail
                // later, when an element is read as a RouteObject.
                routeObjectListEntered = (List<RouteObject>) serializable;
                pageMode = 1;
                if (routeObjectListEntered.size() == 0) {
                    finish();
                }
            } else {
                Log.e("RouteLineListActivity", "serializable is null");
            }
        }
    }

    private void initView() {
        setContentView(R.layout.activity_routelinelist);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        /**
         * 设置2种模式下的title
         */
        if (pageMode == 0) {
            // Any place value other than 0 or 1 leaves the toolbar with the layout's default
            // title.
            if (place == 0) {
                toolbar.setTitle(getString(R.string.local_route));
            } else if (place == 1) {
                toolbar.setTitle(getString(R.string.foreign_route));
            }
        } else {
            // In single-page mode the title is a format string filled with the address of the
            // first passed route only.
            String strTitle = getString(R.string.scene_route);
            String strSceneName = routeObjectListEntered.get(0).getRoute_line_address();
            strTitle = String.format(strTitle, strSceneName);
            toolbar.setTitle(strTitle);
        }
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rv = (MyRecyclerView) findViewById(R.id.rv);
        // This cast needs the default item animator. Turning off change animations stops cards
        // from flashing when the scroll listener rebinds them with notifyItemRangeChanged.
        SimpleItemAnimator animator = (SimpleItemAnimator) rv.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        routeObjects = new ArrayList<>();
        // The adapter holds this same list object, so a later addAll followed by
        // notifyDataSetChanged is enough to show new rows.
        routeLineListAdapter = new RouteLineListAdapter(routeObjects, rv);
        rv.setAdapter(routeLineListAdapter);
        rv.setLoadMoreListener(new MyRecyclerView.onLoadMoreListener() {
            @Override
            public void loadMore() {
                // Only list mode pages. In single-page mode every route is already present.
                if (pageMode == 0) {
                    getDataFromNetwork(nowPage);
                }
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ll_load = (LinearLayout) findViewById(R.id.ll_load);
        // The footer loader stays hidden until a page after the first is requested.
        ll_load.setVisibility(View.GONE);
    }

    /*
     *    定义列表点击接口
     */
    public interface OnRouteLineListOnClickListener {
        void onRouteLineListOnClick(int position);
    }

    @SuppressLint("NewApi")
    private void gotoRouteLineView(RouteObject route, View... views) {
        //过渡动画
        final Pair<View, String> pair2 = Pair.create(views[1], "img");
        ActivityOptionsCompat.makeSceneTransitionAnimation(this, pair2);
        Intent intent = new Intent(this, RouteLineViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("route", route);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 路线数据适配器
     */
    public class RouteLineListAdapter extends RecyclerView.Adapter<RouteLineListAdapter.RouteLineListViewHolder> {
        private List<RouteObject> list;
        private OnRouteLineListOnClickListener listener;
        /**
         * Thumbnail cache keyed by thumb file id, created on the first bind. Every read and write
         * synchronizes on the map itself, because download callbacks post UI work through
         * runOnUiThread.
         */
        private ArrayMap<String, Bitmap> loadedMap;
        /**
         * Last scroll state reported by RecyclerView; 0 is idle. Downloaded bitmaps are only put
         * into views while this is 0.
         */
        private short scrollState = 0;

        public RouteLineListAdapter(List<RouteObject> list, RecyclerView recyclerView) {
            this.list = list;
            /**
             *  过滤RecyclerView 的滚动事件
             */
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // Last visible range that was rebound. Both start at 0, so the first idle state
                // after a scroll that moved the range triggers a rebind.
                int oldFirst;
                int oldLast;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView,
                                                int newState) {
                    // When scrolling stops, rows are rebound only if the visible range changed, so
                    // bitmaps that were cached during the scroll get shown. Example: first 3 and
                    // last 6 give notifyItemRangeChanged(3, 4).
                    scrollState = (short) newState;
                    if (scrollState == 0) {
                        // 停止滚动后才进行刷新
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                                .getLayoutManager();
                        int first = linearLayoutManager.findFirstVisibleItemPosition();
                        int last = linearLayoutManager.findLastVisibleItemPosition();
                        // 根据实际情况优化
                        if (oldFirst != first || oldLast != last) {
                            notifyItemRangeChanged(first, last - first + 1);
                            oldFirst = first;
                            oldLast = last;

                        }

                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                }
            });
        }

        public class RouteLineListViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout rl_main;
            public ImageView iv_route;
            public TextView tv_title;
            public TextView tv_detail;
            public View view_press;
            public CardView cv_main;
            public OnRouteLineListOnClickListener listener;

            public RouteLineListViewHolder(View itemView, final OnRouteLineListOnClickListener on) {
                super(itemView);
                rl_main = (RelativeLayout) itemView.findViewById(R.id.rl_main);
                iv_route = (ImageView) itemView.findViewById(R.id.iv_route);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                tv_detail = (TextView) itemView.findViewById(R.id.tv_detail);
                this.listener = on;
                ViewGroup.LayoutParams main_lp = rl_main.getLayoutParams();
                // Each card is as wide as the screen and 0.73 times as tall. For example, a
                // 1080-pixel width gives a height of (int) 788.4 = 788.
                main_lp.width = RouteLineListActivity.this.screenWidth();
                main_lp.height = (int) (RouteLineListActivity.this.screenWidth() * 0.73);
                rl_main.setLayoutParams(main_lp);
                view_press = itemView.findViewById(R.id.view_press);
                view_press.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The route is looked up by getLayoutPosition when the click happens, so a
                        // recycled holder opens the item it currently shows.
                        RouteLineListActivity.this.gotoRouteLineView(list.get(getLayoutPosition()), view_press, iv_route);
                    }
                });
            }
        }

        @Override
        public RouteLineListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_route_adapter, parent, false);
            RouteLineListViewHolder routeLineListViewHolder = new RouteLineListViewHolder(view, listener);
            return routeLineListViewHolder;
        }

        @Override
        public void onBindViewHolder(final RouteLineListViewHolder holder, final int position) {
            if (loadedMap == null) {
                loadedMap = new ArrayMap<>();
            }
            final RouteObject routeObject = list.get(position);
            final String thumb_file_id = routeObject.getThumb_file_id();
            // The tag marks which thumbnail this ImageView is meant to hold. The download callback
            // compares against it, because a recycled view may have been rebound to another row.
            holder.iv_route.setTag(thumb_file_id);
            Bitmap cachedBmp;
            synchronized (loadedMap) {
                cachedBmp = loadedMap.get(thumb_file_id);
            }
            // A cached bitmap or the default placeholder is shown at once. The download is still
            // requested even when a cached bitmap exists.
            if (cachedBmp != null) {
                holder.iv_route.setImageBitmap(cachedBmp);
            } else {
                holder.iv_route.setImageBitmap(ImageDownLoader.getDefault_bmp640_400());
            }
            MyApp.getInstance().loadMidImageUnlimted(thumb_file_id, holder.iv_route, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(final Bitmap bmp, Object name, ImageView iv, boolean isFromMemory) {
                    // If the view has been rebound to a different id, the bitmap is dropped and is
                    // not cached either.
                    if (iv.getTag() != null && iv.getTag().equals(thumb_file_id)) {
                        synchronized (loadedMap) {
                            loadedMap.put(thumb_file_id, bmp);
                        }
                        // While the list is scrolling the bitmap is only cached. The scroll
                        // listener's rebind at idle picks it up from loadedMap.
                        if (scrollState == 0) {
                            RouteLineListActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    holder.iv_route.setImageBitmap(bmp);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFailed() {
                }
            });
            holder.tv_title.setText(routeObject.getName());
            holder.tv_detail.setText(routeObject.getRoute_desc());
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public void setListener(OnRouteLineListOnClickListener listener) {
            this.listener = listener;
        }
    }

    private void getDataFromNetwork(int page) {
        Log.e("RouteLineListActivity", "serializable is null page=" + page);

        // The first page relies on the full-screen progressBar. Later pages show the ll_load
        // footer instead.
        if (page > 0) {
            ll_load.setVisibility(View.VISIBLE);
        }
        GetRouteLineAsyncTask getRouteLineAsyncTask = new GetRouteLineAsyncTask(page, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                // Status 111 is the only status parsed as route data. Every other status goes to
                // the server-error branch.
                if (ioStatusObject.getStatus() == 111) {
                    String raw = ioStatusObject.getRaw();
                    try {
                        JSONArray jsonArray = new JSONArray(raw);
                        List<RouteObject> newRouteObject = DecodeJSONObject.decodeRouteObejct(jsonArray);
                        // Only a non-empty page advances nowPage and tells the view that loading
                        // finished. An empty page just shows the no-data toast through
                        // initNetData.
                        if (newRouteObject.size() > 0) {
                            nowPage++;
                            rv.loadFinish(null);
                            isFirstGetData = false;
                            initNetData(newRouteObject);
                            if (isFirstGetData) {  //如果是第一次下载数据
                                isFirstGetData = false;
                            }
                        } else {
                            initNetData(newRouteObject);
                        }
                    } catch (JSONException e) {
                        // A body that is not a JSON array is parsed as an object. Whatever it
                        // contains, and even if it fails to parse, the no-data toast is shown.
                        try {
                            JSONObject jsonObject = new JSONObject(raw);
                            if (jsonObject.getInt("status") == 100) {
                                Log.e("网络获取", "没数据");
                            }
                            Toast.makeText(RouteLineListActivity.this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            Toast.makeText(RouteLineListActivity.this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {  //服务器出错
                    // When the device is connected, only a toast is shown. When it is not, the
                    // retry dialog appears, and it can be dismissed only once some data has
                    // loaded.
                    if (MyApp.getInstance().isNetworkConnected()) {
                        Toast.makeText(RouteLineListActivity.this, getString(R.string.server_connect_error), Toast.LENGTH_SHORT).show();
                    } else {
                        if (isFirstGetData) {
                            showNoNetworkDialog(false);
                        } else {
                            showNoNetworkDialog(true);
                        }
                    }
                }
                // This runs after every outcome and hides both loading indicators.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                ll_load.setVisibility(View.GONE);
            }
        }, place);
        // The callback runs from onPostExecute on the UI thread, so it can touch views directly.
        getRouteLineAsyncTask.execute();
    }

    /**
     * Appends a fetched page and refreshes the adapter, ignoring any exception thrown by the
     * refresh. An empty page only shows a toast.
     */
    private void initNetData(List<RouteObject> newRouteObject) {
        if (newRouteObject.size() > 0) {
            routeObjects.addAll(newRouteObject);
            try {
                routeLineListAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        } else {

            Toast.makeText(this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the whole list passed in the intent at once. It hides progressBar for good, and
     * ll_load is shown and hidden again within the same call.
     */
    private void initLocalData(List<RouteObject> newRouteObject) {
        progressBar.setVisibility(View.GONE);
        ll_load.setVisibility(View.VISIBLE);
        if (newRouteObject.size() > 0) {
            routeObjects.addAll(newRouteObject);
            try {
                routeLineListAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        } else {

            Toast.makeText(this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
        }
        ll_load.setVisibility(View.GONE);
    }

    //获取链接服务器网络路线数据线程
    public class GetRouteLineAsyncTask extends AsyncTask<Void, Integer, Integer> {

        /**
         * Zero-based page copied from the activity when the task is created. It shadows the
         * activity's nowPage, so later increments there do not affect a running task.
         */
        private int nowPage;
        private IOStatusObject ioStatusObject;
        private ServerConnectionReturn serverConnectionReturn;
        /**
         * Carries the activity's place value (0 local, 1 other) to the server call.
         */
        private int position;

        public GetRouteLineAsyncTask(int nowPage, ServerConnectionReturn serverConnectionReturn, int position) {
            this.nowPage = nowPage;
            this.serverConnectionReturn = serverConnectionReturn;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (!isCancelled()) {
                // The server's pages are one-based: page 0 here becomes request page 1.
                ioStatusObject = new ConnectServerObject().getRouteLine(nowPage + 1, position);
            }
            // The result itself is unused. The response reaches onPostExecute through the
            // ioStatusObject field.
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // A cancelled task never calls the callback, so the indicators and the list are left
            // untouched.
            if (!isCancelled()) {
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }
        }
    }
}

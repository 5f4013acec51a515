/*
 * Shows the logged-in user's collected route lines in a list and lets the user remove them one at
 * a time. onCreate checks the login, builds the views and starts GetRouteLineCollectAsyncTask,
 * whose callback fills the list. The activity and RouteLineCollectAdapter share one List instance,
 * so clearing, adding or removing entries here must be followed by an adapter notify call. A
 * delete button press goes through onDeletePressed to RemoveCollectAsyncTask. That task sets and
 * clears the shared isRemoving flag, which blocks new delete requests until the reply has been
 * handled.
 */
package com.alnora.gzhgspb.total.user;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.happytour.utils.DensityUtil;
import com.alnora.gzhgspb.image.ImageDownLoader;
import com.alnora.gzhgspb.total.MyActivity;
import com.alnora.gzhgspb.total.fragment.RouteFragment;
import com.alnora.gzhgspb.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.gzhgspb.total.model.OnRecyclerOnClickListener;
import com.alnora.gzhgspb.total.model.RouteObject;
import com.alnora.gzhgspb.total.model.UserObject;
import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both adapter callback interfaces so that row clicks and delete presses from the view
 * holders arrive here with the row's position.
 */
public class RouteLineCollectActivity extends MyActivity implements OnRecyclerOnClickListener, OnDeletePressed {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private List<RouteObject> list;
    private RouteLineCollectAdapter routeLineCollectAdapter;
    private ProgressBar progressBar;
    private LinearLayout ll_no_content;
    private LinearLayout ll_not_network;

    private UserObject userObject;

    /**
     * Set to true in RemoveCollectAsyncTask.onPreExecute and reset in its onPostExecute.
     * onDeletePressed ignores presses while it is true.
     */
    private boolean isRemoving = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() does not stop onCreate, so when the user is not logged in userObject stays null
        // and the early return skips inflating the layout and loading data.
        check();
        if (userObject == null) {
            return;
        }
        initView();
        getData();
    }

    private void check() {
        if (MyApp.getInstance().isLogin() == false) {
            this.finish();
        } else {
            userObject = MyApp.getInstance().getUserObject();
        }
    }


    private void initView() {
        setContentView(R.layout.activity_routelinecollect);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.my_line));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(RouteLineCollectActivity.this));

        // The adapter receives this same instance, not a copy, so later changes to list are what
        // the adapter shows.
        list = new ArrayList<>();
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The adapter constructor also registers a scroll listener on recyclerView, so the view
        // must be found before this line.
        routeLineCollectAdapter = new RouteLineCollectAdapter(list, recyclerView);
        recyclerView.setAdapter(routeLineCollectAdapter);
        // Both listeners must be set before the first view holder is built, because the holder
        // constructor attaches click handlers only if the listeners are already non-null. Holders
        // are created at layout time, after onCreate returns.
        routeLineCollectAdapter.setOnRecyclerOnClickListener(this);
        routeLineCollectAdapter.setOnDeletePressed(this);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ll_no_content = (LinearLayout) findViewById(R.id.ll_no_content);
        ll_not_network = (LinearLayout) findViewById(R.id.ll_not_network);

        // Both placeholders start hidden; the getData callback shows at most one of them depending
        // on the outcome.
        ll_no_content.setVisibility(View.GONE);
        ll_not_network.setVisibility(View.GONE);
    }


    private void getData() {
        GetRouteLineCollectAsyncTask getRouteLineCollectAsyncTask = new GetRouteLineCollectAsyncTask(userObject.getU_type(), userObject.getUser_phone(), userObject.getPw(), new GetRouteLineCollectAsyncTask.OnRouteLineCollectAsyncTaskFinish() {
            @Override
            public void onRouteLineCollectAsyncTaskFinish(int status, Object object) {
                // Only status 111 is treated as a usable reply. A non-null object replaces the
                // list contents, and a null object shows the no-content view. Any other status
                // shows the no-network view.
                if (status == 111) {
                    if (object != null) {
                        List<RouteObject> routeObjectList = (List<RouteObject>) object;
                        list.clear();
                        list.addAll(routeObjectList);
                        routeLineCollectAdapter.notifyDataSetChanged();
                    } else {
                        Log.e("test", "列表为空");
                        ll_no_content.setVisibility(View.VISIBLE);
                    }
                } else {
                    Log.e("test", "网有问题");
                    ll_not_network.setVisibility(View.VISIBLE);
                }
            }
        }, progressBar);
        // The same value 7 is passed to removeCollectFromCollectList when an item is removed.
        getRouteLineCollectAsyncTask.setSelector(7);
        getRouteLineCollectAsyncTask.execute();
    }

    @Override
    public void onRecyclerOnClick(int postition, Object... objects) {
        // objects[0] and objects[1] are rl_main and iv_route, in that order, as the view holder's
        // click handler passes them.
        RouteFragment.gotoRouteLineView(this, list.get(postition), (View) objects[0], (View) objects[1]);
    }


    @Override
    public void onDeletePressed(int postition) {
        // A press that arrives while a removal is still pending is dropped, not queued.
        if (!isRemoving) {
            RouteObject routeObject = list.get(postition);
            removeCollect(postition, routeObject.getId());
        }
    }

    /**
     * The position is captured when the button is pressed and reused when the reply arrives. Other
     * deletions cannot shift the list in between, because onDeletePressed ignores presses while
     * isRemoving is set.
     */
    private void removeCollect(final int postition, final int complex_id) {
        RemoveCollectAsyncTask removeCollectAsyncTask = new RemoveCollectAsyncTask(complex_id, userObject.getU_type(), userObject.getUser_phone(), userObject.getPw(), new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                if (ioStatusObject.getStatus() == 111) {
                    String raw = ioStatusObject.getRaw();
                    // status stays -1 if raw is not valid JSON or has no "status" field, and that
                    // leads to deleteFailed.
                    int status = -1;
                    try {
                        JSONObject jb = new JSONObject(raw);
                        status = jb.getInt("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only a JSON status of 180 counts as removed. The app-wide collect list, the
                    // local list and the adapter are then updated in that order.
                    if (status == 180) {
                        MyApp.getInstance().removeCollectFromCollectList(7, complex_id);
                        list.remove(postition);
                        // notifyItemRemoved is used instead of notifyDataSetChanged so the row
                        // animates out, and rows below it keep their holders.
                        routeLineCollectAdapter.notifyItemRemoved(postition);
                        deleteLocalObject(complex_id);
                        if (list.size() == 0) {
                            // The no-content view is shown 200 ms later through the view's
                            // handler, so it appears after the removal animation has begun and not
                            // in the same frame.
                            ll_no_content.getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ll_no_content.setVisibility(View.VISIBLE);
                                }
                            }, 200);
                        }

                    } else {
                        deleteFailed();
                    }
                } else {
                    deleteFailed();
                }

            }
        });
        removeCollectAsyncTask.execute();
    }

    private void deleteLocalObject(int complex_id) {
        Log.e("deleteLocalObject", complex_id + "");
    }

    /**
     * Shared failure path, used both when the connection status is not 111 and when the JSON
     * status is not 180.
     */
    private void deleteFailed() {
        Snackbar.make(recyclerView, getString(R.string.delete_failed), Snackbar.LENGTH_SHORT).show();
    }


    /**
     * A non-static inner class, so it can set the activity's isRemoving flag. The request result
     * is passed from doInBackground to onPostExecute through the ioStatusObject field.
     */
    public class RemoveCollectAsyncTask extends AsyncTask<Void, Integer, Integer> {

        private IOStatusObject ioStatusObject;
        private ServerConnectionReturn serverConnectionReturn;

        private int complex_id;
        private int u_type;
        private String name;
        private String pw;


        public RemoveCollectAsyncTask(int complex_id, int u_type, String name, String pw, ServerConnectionReturn serverConnectionReturn) {
            this.complex_id = complex_id;
            this.u_type = u_type;
            this.name = name;
            this.pw = pw;
            this.serverConnectionReturn = serverConnectionReturn;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isCancelled()) {
                // onPreExecute runs on the UI thread inside execute(), so the flag is already set
                // before the user can press again.
                isRemoving = true;
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            if (!isCancelled()) {
                // The network call runs on the worker thread. If the task is cancelled before this
                // line, ioStatusObject stays null.
                ioStatusObject = new ConnectServerObject().removeCollectRouteLine(complex_id, u_type, name, pw);
            }
            // The return value is unused; the result goes through the ioStatusObject field
            // instead.
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (!isCancelled()) {
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }
            // The flag is cleared only after the callback has updated the list, so the next press
            // reads positions from the updated list.
            isRemoving = false;
        }
    }


    /**
     * Caches downloaded thumbnails in loadedMap, keyed by thumb_file_id. Images that finish while
     * the list is scrolling are only stored. When scrolling stops, the visible rows are rebound so
     * they pick up those stored bitmaps.
     */
    public class RouteLineCollectAdapter extends RecyclerView.Adapter<RouteLineCollectAdapter.RouteLineCollectViewHolder> {
        private List<RouteObject> list;
        private ArrayMap<String, Bitmap> loadedMap;
        private OnRecyclerOnClickListener onRecyclerOnClickListener;
        private OnDeletePressed onDeletePressed;
        /**
         * Written by the scroll listener and read by download callbacks, so that images are set
         * directly only while the list is idle.
         */
        private short scrollState = RecyclerView.SCROLL_STATE_IDLE;  //滑动状态


        public RouteLineCollectAdapter(List<RouteObject> routeList, RecyclerView recyclerView) {
            list = routeList;

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // Both start at 0, so the first idle state with visible rows other than 0..0
                // triggers a rebind.
                int oldFirst;   //刷新之前的第一个item
                int oldLast;    //刷新之前的最后的item

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    scrollState = (short) newState;
                    if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {//停止滑动
                        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int first = llm.findFirstVisibleItemPosition();
                        int last = llm.findLastVisibleItemPosition();
                        // Rebinds only when the visible range has changed since the last idle
                        // state. For example, first 3 and last 6 call notifyItemRangeChanged(3,
                        // 4). Each of those rows then goes through onBindViewHolder and reads its
                        // cached bitmap.
                        if ((oldFirst != first) || (oldLast != last)) { //如果之前状态与 当前状态不一致 在刷新
                            notifyItemRangeChanged(first, (last - first + 1));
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


        @Override
        public RouteLineCollectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_route_adapter, parent, false);
            return new RouteLineCollectViewHolder(view);
        }

        public void setOnRecyclerOnClickListener(OnRecyclerOnClickListener onRecyclerOnClickListener) {
            this.onRecyclerOnClickListener = onRecyclerOnClickListener;
        }

        public void setOnDeletePressed(OnDeletePressed onDeletePressed) {
            this.onDeletePressed = onDeletePressed;
        }

        @Override
        public void onBindViewHolder(final RouteLineCollectViewHolder holder, int position) {
            // Created on first bind instead of in the constructor; it lives as long as the adapter
            // does.
            if (loadedMap == null) {
                loadedMap = new ArrayMap<>();
            }
            RouteObject routeObject = list.get(position);

            final String thumb_file_id = routeObject.getThumb_file_id();

            // The tag records which thumbnail this recycled ImageView currently belongs to, so a
            // late download for an earlier item can be told apart.
            holder.iv_route.setTag(thumb_file_id);

            Bitmap cachedBmp;
            // The map is also written from onSuccess, which posts its view update through
            // runOnUiThread. Every access is therefore synchronized on the map.
            synchronized (loadedMap) {
                cachedBmp = loadedMap.get(thumb_file_id);
            }
            if (cachedBmp != null) {
                holder.iv_route.setImageBitmap(cachedBmp);
            } else {
                //获取默认值
                holder.iv_route.setImageBitmap(ImageDownLoader.getDefault_bmp640_400());
            }
            // The download is requested on every bind, even when a cached bitmap was just set
            // above.
            MyApp.getInstance().loadMidImageUnlimted(thumb_file_id, holder.iv_route, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(final Bitmap bmp, Object name, ImageView iv, boolean isFromMemory) {
                    // If the holder has since been bound to another item, its tag no longer
                    // matches and the bitmap is dropped entirely, without being cached.
                    if (iv.getTag() != null && iv.getTag().equals(thumb_file_id)) {
                        synchronized (loadedMap) {
                            loadedMap.put(thumb_file_id, bmp);
                        }
                        // While scrolling, the bitmap is only cached; the idle rebind in the
                        // scroll listener puts it on screen later.
                        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                            runOnUiThread(new Runnable() {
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
            // Builds one line from the day-count label, the number of days, the day unit, a tab,
            // the location label and the address.
            holder.tv_detail.setText(getString(R.string.day_num) + routeObject.getRoute_line_day() + getString(R.string.day) + "\t" + getString(R.string.route_location) + routeObject.getRoute_line_address());
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class RouteLineCollectViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout rl_main;
            public ImageView iv_route;
            public TextView tv_title;
            public TextView tv_detail;

            public RouteLineCollectViewHolder(View itemView) {
                super(itemView);
                rl_main = (RelativeLayout) itemView.findViewById(R.id.rl_main);
                iv_route = (ImageView) itemView.findViewById(R.id.iv_route);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                tv_detail = (TextView) itemView.findViewById(R.id.tv_detail);

                // The listener is read once, when the holder is built; setting it later has no
                // effect on existing holders.
                if (onRecyclerOnClickListener != null) {
                    rl_main.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // getLayoutPosition is read at click time, so the index still matches
                            // the list after earlier rows were removed.
                            onRecyclerOnClickListener.onRecyclerOnClick(getLayoutPosition(), rl_main, iv_route);
                        }
                    });
                }

                // The delete button is created in code for each holder: 48 dp square, pinned to
                // the bottom-right of rl_main with a 4 dp bottom margin.
                Button btn_delete = new Button(rl_main.getContext());
                RelativeLayout.LayoutParams btn_deleteLP = new RelativeLayout.LayoutParams(DensityUtil.dip2px(48), DensityUtil.dip2px(48));
                btn_deleteLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                btn_deleteLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                btn_deleteLP.bottomMargin = DensityUtil.dip2px(4);
                btn_delete.setBackgroundResource(R.drawable.ic_route_delete);
                btn_delete.setLayoutParams(btn_deleteLP);
                rl_main.addView(btn_delete);

                if (onDeletePressed != null) {
                    btn_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onDeletePressed.onDeletePressed(getLayoutPosition());
                        }
                    });
                }


                ViewGroup.LayoutParams main_lp = rl_main.getLayoutParams();
                // Each row is as wide as the screen, and its height is 0.73 of that width. For
                // example, a width of 1080 px gives (int) 788.4, which is 788 px.
                main_lp.width = screenWidth() ;
                main_lp.height=(int)(screenWidth()*0.73);

                rl_main.setLayoutParams(main_lp);
            }
        }
    }
}

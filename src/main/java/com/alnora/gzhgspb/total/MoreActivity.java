/*
 * Shows one paged, two-column grid of recommended scenes, cities or themes, with the source chosen
 * by the int "data" extra, and pages more in as the list is scrolled to its end. Each fetch runs
 * through GetRecommendScenesWithPageAsyncTask, which calls the server endpoint for the current
 * source off the main thread and hands the result to the callback built in getNetworkData. That
 * callback decodes the JSON, appends to dataList (the same list MoreAdapter shows) and advances
 * nowPage. Tapping a theme opens another instance of this activity in THEME_PLAY_OPEN mode, and
 * tapping a city, spot or scene opens DetailActivity.
 */
package com.alnora.gzhgspb.total;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.total.imagedownloader.ImageDownloaderClass;
import com.alnora.gzhgspb.total.model.DecodeJSONObject;
import com.alnora.gzhgspb.total.model.ModelCityObject;
import com.alnora.gzhgspb.total.model.ModelSceneObject;
import com.alnora.gzhgspb.total.model.ModelSpotObject;
import com.alnora.gzhgspb.total.model.OnRecyclerOnClickListener;
import com.alnora.gzhgspb.total.model.ThemePlayObject;
import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;
import com.alnora.gzhgspb.total.util.MonthSelectActivity;
import com.alnora.gzhgspb.total.widget.MyRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements the adapter's click callback; MoreAdapter hands each tap back to onRecyclerOnClick.
 */
public class MoreActivity extends MyActivity implements OnRecyclerOnClickListener {
    //activity传入的参数
    public static final int RECOMMEND = 1;
    public static final int MONTH_RECOMMEND = 2;
    public static final int THEME = 3;
    public static final int HOT_CITY = 4;
    public static final int LOCAL_CITY = 5;
    public static final int FOREIGN_CITY = 6;
    /**
     * onRecyclerOnClick starts a new MoreActivity with this source when a theme is tapped, passing
     * the theme's name as "title" and its type as "id".
     */
    public static final int THEME_PLAY_OPEN = 7;

    //----------------控件
    //progressView
    private ProgressBar progressBar;
    //最底下显示问题的视图
    private TextView tv_no_network;
    //加载更多时显示的视图
    private LinearLayout ll_load;
    //列表
    private MyRecyclerView rv_main;
    /**
     * Holds the same list object as dataList, so every change to dataList must be followed by a
     * notify call on this adapter.
     */
    private MoreAdapter moreAdapter;
    private Toolbar toolbar;

    //所有数据，Object类型
    private List<Object> dataList;
    //当前展示的数据页面，0为第一页
    private int nowPage = 0;

    //自定义的标题
    private String customTitle = "";
    /**
     * Read from the "id" extra and stays -1 when it is absent; only THEME_PLAY_OPEN requests send
     * it to the server.
     */
    private int customId = -1;

    //现在的数据来源，1为推荐，2为每月推荐，3为主题游，4为热门城市，5为本地城市，6为国外城市，7为主题对应的城市
    private int now_data_source = -1;

    //是否还有更多的数据
    private boolean isHaveMore = true;

    //----------月份的选择
    private SimpleDateFormat simpleDateFormat;
    /**
     * Starts as the current month (1 to 12) and is replaced by the picker's result; it is sent
     * with MONTH_RECOMMEND requests and shown in that title.
     */
    private int month;
    /**
     * Request code for the month picker, matched again in onActivityResult.
     */
    public static final int GO_TO_SELECT_MONTH = 1111;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //获取传入的参数
        Intent intent = getIntent();
        now_data_source = intent.getIntExtra("data", -1);
        customTitle = intent.getStringExtra("title");
        customId = intent.getIntExtra("id", -1);

        // Without a source there is nothing to load, so the activity closes before inflating a
        // layout; the return keeps the rest of onCreate from touching views that were never
        // created.
        if (now_data_source == -1) {
            finish();
            return;
        }

        //获取现在的月份
        simpleDateFormat = new SimpleDateFormat("M", Locale.getDefault());
        // Pattern "M" gives the month without padding, so March formats as "3" and yields 3.
        month = DataLoad.getIntVal(simpleDateFormat.format(new Date()));

        setContentView(R.layout.activity_more);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // setTitle reads now_data_source and month, so both must be set before this call.
        setTitle();
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rv_main = (MyRecyclerView) findViewById(R.id.rv_main);
        // Two columns; MoreAdapter sizes each cell to half the shorter screen side to fit this.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);

        rv_main.setLayoutManager(gridLayoutManager);
        rv_main.setHasFixedSize(true);
        dataList = new ArrayList<>();
        moreAdapter = new MoreAdapter(dataList, this);
        rv_main.setAdapter(moreAdapter);

        // Must be set before the first view holder is built, because MoreViewHolder only wires its
        // click handler when a listener already exists at construction.
        moreAdapter.setOnRecyclerOnClickListener(this);

        rv_main.setLoadMoreListener(new MyRecyclerView.onLoadMoreListener() {
            @Override
            public void loadMore() {
                // THEME loads its whole list in one request with no page, so reaching the end
                // never fetches again; other sources stop once an empty page makes noMoreData
                // clear isHaveMore.
                if (now_data_source != THEME) {
                    if (isHaveMore) {
                        getNetworkData(nowPage);
                    }
                }
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ll_load = (LinearLayout) findViewById(R.id.ll_load);
        tv_no_network = (TextView) findViewById(R.id.tv_no_network);
        // The footer and the error text start hidden; the first page relies on progressBar.
        tv_no_network.setVisibility(View.GONE);
        ll_load.setVisibility(View.GONE);


        // The first request is page 0, which is sent to the server as page 1.
        getNetworkData(nowPage);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(0, 0, 0, getString(R.string.search));
        item.setIcon(getResources().getDrawable(R.drawable.abc_ic_search_api_mtrl_alpha));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                toSearch();
                return true;
            }
        });


        // The single item is a search button for local and foreign cities; for MONTH_RECOMMEND it
        // is retitled and its search listener is replaced by the month picker; every other source
        // hides it.
        if (now_data_source == LOCAL_CITY || now_data_source == FOREIGN_CITY) {
            item.setVisible(true);
        } else if (now_data_source == MONTH_RECOMMEND) {
            item.setTitle(getString(R.string.month));
            item.setIcon(getResources().getDrawable(R.drawable.menu_route_con_day));
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    toSelectMonth();
                    return true;
                }
            });
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    private void toSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        // Limits search to cities, and city_type is always 0 here, whichever of local or foreign
        // opened this screen.
        intent.putExtra("isCitySearchOnly", true);
        int city_type = 0;
        intent.putExtra("city_type", city_type);
        startActivity(intent);
    }

    private void setTitle() {
        String title = null;
        // MONTH_RECOMMEND formats month into the string (month 3 fills its placeholder with 3),
        // THEME_PLAY_OPEN uses the title extra as given, and any value outside the seven constants
        // leaves title null.
        switch (now_data_source) {
            case RECOMMEND:
                title = getString(R.string.recommend_to_you);
                break;
            case MONTH_RECOMMEND:
                title = String.format(getString(R.string.season_play), month);
                break;
            case THEME:
                title = getString(R.string.theme_trip);
                break;
            case HOT_CITY:
                title = getString(R.string.hot_city);
                break;
            case LOCAL_CITY:
                title = getString(R.string.local_city);
                break;
            case FOREIGN_CITY:
                title = getString(R.string.foreign_city);
                break;
            case THEME_PLAY_OPEN:
                title = customTitle;
                break;
        }
        toolbar.setTitle(title);
    }

    /**
     * page is the 0-based page this request is for and is checked again in the callback. The
     * callback runs on the main thread through onPostExecute, so it updates views and dataList
     * directly.
     */
    private void getNetworkData(final int page) {
        GetRecommendScenesWithPageAsyncTask getRecommendScenesWithPageAsyncTask = new GetRecommendScenesWithPageAsyncTask(page, now_data_source, customId, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                boolean isFirstLoadingFailed = false;
                // Only status 111 is parsed. Any other status adds nothing and leaves isHaveMore
                // set, so the next scroll to the end retries the same nowPage.
                if (ioStatusObject.getStatus() == 111) {
                    String raw = ioStatusObject.getRaw();
                    if (now_data_source == RECOMMEND) {
                        List<ModelSceneObject> sceneObjects = new ArrayList<>();
                        try {
                            // A JSONException leaves sceneObjects empty, which is then handled
                            // exactly like an empty page.
                            JSONArray jsonArray = new JSONArray(raw);
                            sceneObjects.addAll(DecodeJSONObject.decodeSceneObject(jsonArray));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (sceneObjects.size() > 0) {
                            // old is the index of the first new row: with 20 items and 10 new
                            // ones, rows 20 to 29 are announced as inserted. nowPage only advances
                            // when data arrives, so a page that failed is requested again.
                            int old = dataList.size();
                            dataList.addAll(sceneObjects);
                            progressBar.setVisibility(View.GONE);
                            moreAdapter.notifyItemRangeInserted(old, sceneObjects.size());
                            nowPage++;
                        } else {
                            noMoreData();
                        }
                    } else if (now_data_source == MONTH_RECOMMEND || now_data_source == HOT_CITY || now_data_source == LOCAL_CITY || now_data_source == FOREIGN_CITY || now_data_source==THEME_PLAY_OPEN) {
                        List<ModelCityObject> cityObjects = new ArrayList<>();
                        try {
                            JSONArray jsonArray = new JSONArray(raw);
                            cityObjects.addAll(DecodeJSONObject.decodeCityObject(jsonArray));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (cityObjects.size() > 0) {
                            int old = dataList.size();
                            dataList.addAll(cityObjects);
                            progressBar.setVisibility(View.GONE);
                            moreAdapter.notifyItemRangeInserted(old, cityObjects.size());
                            nowPage++;
                        } else {
                            noMoreData();
                        }
                    } else if (now_data_source == THEME) {
                        List<ThemePlayObject> themePlayObjects = new ArrayList<>();
                        try {
                            JSONArray jsonArray = new JSONArray(raw);
                            themePlayObjects.addAll(DecodeJSONObject.decodeThemePlayObejct(jsonArray));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // nowPage is not advanced for THEME, because its request takes no page.
                        if (themePlayObjects.size() > 0) {
                            int old = dataList.size();
                            dataList.addAll(themePlayObjects);
                            progressBar.setVisibility(View.GONE);
                            moreAdapter.notifyItemRangeInserted(old, themePlayObjects.size());
                        } else {
                            noMoreData();
                        }
                    }
                }

                // The first page counts as failed when nothing is shown after it, whether the
                // status was different, the JSON did not parse or the array was empty.
                if (page == 0 && dataList.size() == 0) {
                    isFirstLoadingFailed = true;
                }

                if (tv_no_network.getVisibility() == View.VISIBLE) {
                    tv_no_network.setVisibility(View.GONE);
                }

                if (isFirstLoadingFailed) {
                    tv_no_network.setVisibility(View.VISIBLE);
                    // With a connection present, the text is switched to the server error message;
                    // otherwise the view keeps the text it already has.
                    if (MyApp.getInstance().isNetworkConnected()) {
                        tv_no_network.setText(getString(R.string.server_connect_error));
                    }
                    progressBar.setVisibility(View.GONE);
                }

                // Runs after every response, success or not, so MyRecyclerView learns the load is
                // done and the footer loader is hidden.
                rv_main.loadFinish(null);
                ll_load.setVisibility(View.GONE);
            }
        });
        getRecommendScenesWithPageAsyncTask.execute();
    }

    /**
     * Once paging has stopped, loadMore no longer requests anything. The toast only appears after
     * at least one page has loaded, because an empty first page is reported by tv_no_network
     * instead; in THEME mode nowPage stays 0, so no toast is shown there.
     */
    private void noMoreData() {
        isHaveMore = false;
        if (nowPage > 0) {
            Toast.makeText(this, getString(R.string.no_more), Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onRecyclerOnClick(int pos, Object... args) {
        // args[0] is the tapped item, taken from the adapter's list at the clicked position.
        Object object = args[0];
        if (object != null) {

            if (object instanceof ModelCityObject || object instanceof ModelSpotObject || object instanceof ModelSceneObject) {
                // The type sent to DetailActivity is 0 for a city, 3 for a spot and 2 for a scene;
                // image_type is the mid size for all three.
                int id = -1;
                int type = -1;
                String name = null;
                String image = null;
                int image_type = ImageDownloaderClass.mid;
                if (object instanceof ModelCityObject) {
                    ModelCityObject cityObject = (ModelCityObject) object;
                    id = cityObject.getCity_id();
                    type = 0;
                    name = cityObject.getName();
                    image = cityObject.getThumb_file_md5();
                } else if (object instanceof ModelSpotObject) {
                    ModelSpotObject spotObject = (ModelSpotObject) object;
                    id = spotObject.getComplex_id();
                    type = 3;
                    name = spotObject.getName();
                    image = spotObject.getThumb_file_md5();
                } else if (object instanceof ModelSceneObject) {
                    ModelSceneObject sceneObject = (ModelSceneObject) object;
                    id = sceneObject.getScene_id();
                    type = 2;
                    name = sceneObject.getName();
                    image = sceneObject.getThumb_file_md5();
                }
                Intent intent = new Intent(this, DetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", id);
                bundle.putInt("type", type);
                bundle.putString("name", name);
                bundle.putString("image", image);
                bundle.putInt("image_type", image_type);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                Log.e("zhouxi", "其他对象");
                // A theme opens a new MoreActivity that lists its cities, with its name as the
                // toolbar title and its type as the customId sent to the server.
                if(object instanceof ThemePlayObject){
                    ThemePlayObject themePlayObject=(ThemePlayObject)object;
                    Log.e("zhouxi",themePlayObject.name);
                    Intent intent=new Intent(this,MoreActivity.class);
                    intent.putExtra("data",THEME_PLAY_OPEN);
                    intent.putExtra("title",themePlayObject.name);
                    intent.putExtra("id",themePlayObject.type);
                    startActivity(intent);
                }
            }
        }

    }

    //=============GetRecommendScenesWithPageAsyncTask=========
    public class GetRecommendScenesWithPageAsyncTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * 0-based here; every paged request in doInBackground adds 1.
         */
        private int page = 0;
        private int type = 0;
        private int customId=-1;
        private ServerConnectionReturn serverConnectionReturn;
        /**
         * Filled in doInBackground and read in onPostExecute; the Integer result is always null,
         * so the response travels through this field instead.
         */
        private IOStatusObject ioStatusObject;

        public GetRecommendScenesWithPageAsyncTask(int page, int type,int customId, ServerConnectionReturn serverConnectionReturn) {
            this.page = page;
            this.type = type;
            this.serverConnectionReturn = serverConnectionReturn;
            this.customId=customId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The footer loader is only for later pages; the first page shows progressBar.
            if (!isCancelled() && page != 0) {
                ll_load.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (!isCancelled()) {

                if (type == RECOMMEND) {
                    // Each branch picks the endpoint for its source; HOT_CITY, LOCAL_CITY and
                    // FOREIGN_CITY all call getCity and differ only in its first argument.
                    ioStatusObject = new ConnectServerObject().getIndexRecommendScenesWithPage(page + 1);
                } else if (type == MONTH_RECOMMEND) {
                    ioStatusObject = new ConnectServerObject().getRecommendMonthCitys(page + 1,month);
                } else if (type == THEME) {
                    ioStatusObject = new ConnectServerObject().getIndexRecommendThemes();
                } else if (type == HOT_CITY) {
                    // 0本地，1国外，2热门
                    ioStatusObject = new ConnectServerObject().getCity(2, page + 1);
                } else if (type == LOCAL_CITY) {
                    ioStatusObject = new ConnectServerObject().getCity(0, page + 1);
                } else if (type == FOREIGN_CITY) {
                    ioStatusObject = new ConnectServerObject().getCity(1, page + 1);
                }else if(type==THEME_PLAY_OPEN){
                    Log.e("zhouxi",customTitle+","+customId);
                    // Uses the task's own copy of customId, which is captured when the task is
                    // built.
                    ioStatusObject=new ConnectServerObject().getRecommendCityUseThemeID(this.customId,page+1);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // onPostExecute runs on the main thread, so the callback can touch views; nothing is
            // delivered if the task was cancelled.
            if (!isCancelled()) {
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only MONTH_RECOMMEND opens the month picker, so results for other sources are ignored. A
        // valid month restarts paging: isHaveMore is reset so loadMore works again, nowPage
        // returns to 0, the list is cleared and the progress bar is shown before refetching.
        if (now_data_source == MONTH_RECOMMEND) {
            if (requestCode == GO_TO_SELECT_MONTH) {
                if (resultCode == RESULT_OK) {
                    int gotMonth = data.getIntExtra("month", -1);

                    if (gotMonth != -1) {
                        month = gotMonth;
                        isHaveMore = true;
                        nowPage = 0;
                        toolbar.setTitle(String.format(getString(R.string.season_play), month));
                        // The toolbar is set as the action bar again and its back handler is
                        // reattached, in the same order as in onCreate.
                        setSupportActionBar(toolbar);
                        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onBackPressed();
                            }
                        });
                        dataList.clear();
                        // The whole list is replaced, so a full data change is announced rather
                        // than a range removal.
                        moreAdapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.VISIBLE);
                        getNetworkData(nowPage);
                    }
                }
            }
        }
    }

    private void toSelectMonth() {
        Intent intent = new Intent(this, MonthSelectActivity.class);
        // The result comes back in onActivityResult under GO_TO_SELECT_MONTH, with the chosen
        // month in the "month" extra.
        startActivityForResult(intent, GO_TO_SELECT_MONTH);
    }
}

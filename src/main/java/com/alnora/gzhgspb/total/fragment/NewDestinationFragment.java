/*
 * Builds, entirely in code, a two-pane browsing screen: a narrow left list of entries read from
 * the continents.json asset and a two-column grid of cards on the right, where a tapped card can
 * open DetailActivity. Choosing a left entry reaches loadDataFromNet through the OnLeftSelected
 * callback. For the first entry's id the grid is filled page by page by GetDestinationAsyncTask;
 * for other ids it is filled at once from TourDataTool. When GlobalParam.getCurrentAppType()
 * returns 1, the left pane is hidden and onViewCreated fills the grid once from locally held tour
 * data. The dataSource list is shared by reference with RightAdapter, and the flags isLoading,
 * nowId and now_page coordinate scroll-triggered paging with left-pane clicks.
 */
package com.alnora.gzhgspb.total.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.CityObject;
import com.alnora.gzhgspb.data.CountryObject;
import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.SceneObject;
import com.alnora.gzhgspb.data.SubObject;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.floatwindow.FenceTool;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.DensityUtil;
import com.alnora.gzhgspb.image.ImageDownLoader;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.total.DetailActivity;
import com.alnora.gzhgspb.total.imagedownloader.ImageDownloader;
import com.alnora.gzhgspb.total.imagedownloader.ImageDownloaderClass;
import com.alnora.gzhgspb.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.gzhgspb.total.model.ContinentIndexObject;
import com.alnora.gzhgspb.total.model.ContinentObject;
import com.alnora.gzhgspb.total.model.DecodeJSONObject;
import com.alnora.gzhgspb.total.model.ModelCityObject;
import com.alnora.gzhgspb.total.model.OnRecyclerOnClickListener;
import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends MyFragment; its whole view hierarchy is created in onCreateView with constructors and
 * layout params rather than inflated from XML.
 */
public class NewDestinationFragment extends MyFragment {
    private RecyclerView leftRecyclerView, rightRecyclerView;
    private LeftAdapter leftAdapter;
    private RightAdapter rightAdapter;
    private ProgressBar progressBar;
    /**
     * Pixel width the grid gets. It is the full screen width in app type 1, otherwise the screen
     * width minus leftWidth. Half of it becomes each grid cell's side.
     */
    private int rightRecyclerViewWidth = 0;
    /**
     * One fifth of the screen width, e.g. 1080 px gives 216 px. It is also the left row width, and
     * each left row's height is three quarters of it (162 px).
     */
    private int leftWidth = 0;
    /**
     * Left-pane entries parsed in onCreate. Several paths compare against
     * continents.get(0).getId(), which selects the paged network branch and the mid-size images,
     * so they read index 0 of this list directly.
     */
    private List<ContinentIndexObject> continents;
    /**
     * Items shown in the grid. RightAdapter holds this same list object, so the fragment changes
     * it in place and then calls a notify method on the adapter instead of handing over a new
     * list.
     */
    private List<Object> dataSource;
    /**
     * Number of pages already appended for the first entry. It is passed as page to
     * loadDataFromNet, and the task requests page + 1 from the server. It is reset to 0 when a
     * different left entry is chosen and advanced in the network callback.
     */
    private int now_page = 0;
    /**
     * Id of the currently selected left entry. It starts at 0, so the first onSelected call counts
     * as a change and triggers a load unless the first entry's id is also 0.
     */
    private int nowId = 0;
    /**
     * Asks for the next page once the last grid item is visible. For example, with 20 items,
     * findLastVisibleItemPosition() returning 19 gives 19 + 1 == 20. A load only starts when none
     * is in flight, the first left entry is selected and the app type is 2. Without the isLoading
     * check, each scroll event at the bottom would start another request for the same page.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager linearLayoutManager = (GridLayoutManager) layoutManager;
                if (linearLayoutManager.findLastVisibleItemPosition() + 1 == dataSource.size()) {
                    if (!isLoading && nowId == continents.get(0).getId() && GlobalParam.getCurrentAppType() == 2) {
                        loadDataFromNet(now_page, nowId, false);
                    }
                }

            }
        }
    };
    /**
     * Set true by loadDataFromNet and cleared when its result is handled. Besides gating scroll
     * paging, it makes LeftAdapterViewHolder ignore clicks, so the selection cannot change while a
     * request is pending.
     */
    private boolean isLoading = false;
    /**
     * Most recently started network task, kept so that onDestroy can cancel it.
     */
    private GetDestinationAsyncTask getDestinationAsyncTask;
    /**
     * Centered message over the grid, reused both for the no-network text and for the no-data
     * text. The load callbacks pick the string and toggle its visibility.
     */
    private TextView tv_no_network;
    /**
     * Reloads the grid only when the chosen id differs from nowId, so tapping the already selected
     * entry does nothing. Paging restarts at 0 and the old items are to be replaced. Outside app
     * type 2 the new id is still recorded in nowId, but nothing is loaded.
     */
    private OnLeftSelected onLeftSelected = new OnLeftSelected() {
        @Override
        public void onSelected(int position) {
            Log.d("左边选中", "" + position);
            int lastID = nowId;
            nowId = continents.get(position).getId();
            if (lastID != nowId) {
                now_page = 0;
                boolean needCleanOldData = true;
                if (GlobalParam.getCurrentAppType() == 2) {
                    loadDataFromNet(now_page, nowId, needCleanOldData);
                }

            }
        }
    };
    /**
     * Divider color shared by the left pane's edge line and each left row's right-edge line.
     */
    private String line_color = "#e1ded5";

    /**
     * Parses continents.json into continents; each array element must have a string "name" and an
     * int "id". It then builds both adapters. Any read or parse failure is only printed, which
     * leaves continents holding whatever entries were added before the failure.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        continents = new ArrayList<>();
        try {
            InputStream inputStream = MyApp.getInstance().getAssets().open("continents.json");
            String raw = ConnectServerObject.readInputStream(inputStream);
            JSONArray jsonArray = new JSONArray(raw);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String name = jsonObject.getString("name");
                int id = jsonObject.getInt("id");
                ContinentIndexObject continentObject = new ContinentIndexObject(name, id);
                continents.add(continentObject);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Created before RightAdapter because the adapter keeps this exact list reference;
        // replacing dataSource with a new list later would disconnect it from the grid.
        dataSource = new ArrayList<>();
        leftAdapter = new LeftAdapter();
        // The listener must be attached before onCreateView calls setNewData, because that call
        // reports onSelected(0) and so starts the initial load of the first entry.
        leftAdapter.setOnLeftSelectedListener(onLeftSelected);
        rightAdapter = new RightAdapter(dataSource);
        rightAdapter.setOnRecyclerOnClickListener(onClickListener);
    }

    /**
     * Lays out a horizontal LinearLayout containing the left pane (list plus a 1 dp divider) and a
     * right RelativeLayout that stacks the grid, a progress spinner and the message text. It
     * relies on the adapters created in onCreate, so it must run after it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Integer pixels from a float division, e.g. 1080 / 5f = 216.0, truncated to 216.
        leftWidth = (int) (screenWidth() / 5f);
        /*如果是单个城市就不需要设置leftwidth了*/
        if (GlobalParam.getCurrentAppType() == 1) {
            rightRecyclerViewWidth = screenWidth();
        } else {
            rightRecyclerViewWidth = screenWidth() - leftWidth;
        }
        int match_parent = LinearLayout.LayoutParams.MATCH_PARENT;
        int wrap_content = LinearLayout.LayoutParams.WRAP_CONTENT;


        LinearLayout rootView = new LinearLayout(container.getContext());
        ViewGroup.LayoutParams rootViewLayoutParams = new ViewGroup.LayoutParams(match_parent, match_parent);
        rootView.setLayoutParams(rootViewLayoutParams);
        rootView.setOrientation(LinearLayout.HORIZONTAL);

        /*左边Layout*/
        RelativeLayout leftRelativeLayout = new RelativeLayout(container.getContext());
        leftRelativeLayout.setBackgroundColor(container.getContext().getResources().getColor(android.R.color.white));
        LinearLayout.LayoutParams leftRelativeLayoutLayoutParams = new LinearLayout.LayoutParams(leftWidth, match_parent);
        leftRelativeLayout.setLayoutParams(leftRelativeLayoutLayoutParams);
        rootView.addView(leftRelativeLayout);
        /*线*/
        View leftLine = new View(container.getContext());
        leftLine.setBackgroundColor(Color.parseColor(line_color));
        // A 1 dp line aligned to the right edge of the left pane. It is added before the
        // RecyclerView, so the list, added later, is drawn on top of it.
        RelativeLayout.LayoutParams leftLineLayoutParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(1), match_parent);
        leftLineLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        leftLine.setLayoutParams(leftLineLayoutParams);
        leftRelativeLayout.addView(leftLine);
        /*左边的RecyclerView*/
        leftRecyclerView = new RecyclerView(container.getContext());
        leftRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayout.LayoutParams leftRecyclerViewLayoutParams = new LinearLayout.LayoutParams(match_parent, match_parent);
        leftRecyclerView.setLayoutParams(leftRecyclerViewLayoutParams);
        leftRelativeLayout.addView(leftRecyclerView);
        // With the left pane GONE, the right pane's MATCH_PARENT width takes the whole screen,
        // which matches the rightRecyclerViewWidth chosen above for app type 1.
        if (GlobalParam.getCurrentAppType() == 1) {
            leftRelativeLayout.setVisibility(View.GONE);
        }


        /*右边Layout*/
        RelativeLayout rightRelativeLayout = new RelativeLayout(container.getContext());
        LinearLayout.LayoutParams rightRelativeLayoutLayoutParams = new LinearLayout.LayoutParams(match_parent, match_parent);
        rightRelativeLayout.setLayoutParams(rightRelativeLayoutLayoutParams);
        rootView.addView(rightRelativeLayout);
        /*RecyclerView*/
        rightRecyclerView = new RecyclerView(container.getContext());
        RelativeLayout.LayoutParams rightRecyclerViewLayoutParams = new RelativeLayout.LayoutParams(match_parent, match_parent);
        // A 2 dp gap on the top, left and right of the grid. It pairs with the 2 dp margins around
        // each card, so the spacing between cards and the edges stays even.
        int margin = DensityUtil.dip2px(2);
        rightRecyclerViewLayoutParams.topMargin = margin;
        rightRecyclerViewLayoutParams.leftMargin = margin;
        rightRecyclerViewLayoutParams.rightMargin = margin;
        rightRecyclerView.setLayoutParams(rightRecyclerViewLayoutParams);
        rightRelativeLayout.addView(rightRecyclerView);

        /*ProgressBar*/
        progressBar = new ProgressBar(container.getContext());
        RelativeLayout.LayoutParams progressBarLayoutParams = new RelativeLayout.LayoutParams(wrap_content, wrap_content);
        progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressBarLayoutParams);
        rightRelativeLayout.addView(progressBar);
        progressBar.setVisibility(View.GONE);
        /*无网络*/
        tv_no_network = new TextView(container.getContext());
        RelativeLayout.LayoutParams tv_no_networkLP = new RelativeLayout.LayoutParams(wrap_content, wrap_content);
        tv_no_networkLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        tv_no_network.setLayoutParams(tv_no_networkLP);
        tv_no_network.setText(getString(R.string.no_network));
        rightRelativeLayout.addView(tv_no_network);
        tv_no_network.setVisibility(View.GONE);
        /*左边的管理器*/
        LinearLayoutManager leftRecyclerViewLinearLayoutManager = new LinearLayoutManager(container.getContext());
        leftRecyclerView.setLayoutManager(leftRecyclerViewLinearLayoutManager);
        /*右边的管理器*/
        int columns = 2;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(container.getContext(), columns);
        rightRecyclerView.setLayoutManager(gridLayoutManager);
        /*设置左边的adapter*/
        leftAdapter.setItemWidth(leftWidth);
        leftRecyclerView.setAdapter(leftAdapter);
        /*设置右边的adapter*/
        rightAdapter.setItemHeight(rightRecyclerViewWidth / columns);
        rightRecyclerView.setAdapter(rightAdapter);
        /*滚动到底部时加载更多*/
        rightRecyclerView.addOnScrollListener(onScrollListener);
        /*设置背景色*/
        rootView.setBackgroundColor(Color.parseColor("#fbf7ec"));
        rightRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Feeds the entries to the left list. Because setNewData resets the selection to 0 and
        // calls onSelected(0), this line also starts the first entry's load whenever nowId differs
        // from that entry's id.
        leftAdapter.setNewData(continents);
        Log.d("zhouxi", "test:initNewDestinationView");
        isViewLoaded = true;
        return rootView;
    }

    private boolean isViewLoaded = false;

    /**
     * In app type 1 the grid is filled once from local data instead of through the left pane.
     * Scene type 13 reads route-line data, and any other scene type reads the app's main tour
     * object.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (GlobalParam.getCurrentAppType() == 1) {
            if (GlobalParam.getInstance().getAppMainSceneType() == 13) {
                reloadingWhenRouteAppMode();
            } else {
                reloadingWhenSingleMode();
            }

        }
    }

    /**
     * Requests cancellation without interrupting the thread. doInBackground checks isCancelled
     * only before it connects, but AsyncTask calls onCancelled instead of onPostExecute for a
     * cancelled task, so the callback does not touch this fragment's views after it is destroyed.
     */
    @Override
    public void onDestroy() {
        if (getDestinationAsyncTask != null) {
            getDestinationAsyncTask.cancel(false);
        }
        super.onDestroy();
    }

    /**
     * Fills the grid from the main tour object only while dataSource is empty, so a repeat call
     * after a successful fill adds nothing. The cast depends on the scene type. Type 1 expects a
     * CountryObject and keeps sub-objects whose tour type is 0. Type 0 expects a CityObject and
     * type 2 a SceneObject; both are passed through TourDataTool.getUniArray. Any other type adds
     * nothing but still notifies.
     */
    private void reloadingWhenSingleMode() {
        Log.d("zhouxi", "test:NewDestinationFragment_reloading______reloadingWhenCountryMode");
        if (dataSource != null && dataSource.size() == 0) {
            ITourData mainTourData = MyApp.getInstance().getMainTourData("NewDestiFrag reloadingWhenSingleMode");
            if (mainTourData == null) {
                // A missing main object is written to a log file, and the grid stays empty.
                MyApp.saveLogAbsolute("reloadingWhenSingleMode main null", "UncaughtExceptionHandler.txt");
            } else {
                int iType = GlobalParam.getInstance().getAppMainSceneType();
                if (iType == 1) {
                    Log.e("zhouxi", "23333:ohohohoho");
                    CountryObject countryObject = (CountryObject) mainTourData;
                    List<SubObject> subObjectList = countryObject.subObjectList;
                    for (int i = 0; i < subObjectList.size(); i++) {
                        SubObject subObject = subObjectList.get(i);
                        if (subObject.getTourType() == 0) {
                            dataSource.add(subObject);
                        }
                    }
                } else if (iType == 0) {
                    CityObject object = (CityObject) mainTourData;
                    List<ITourData> objectList = object.getAllITourData();
                    dataSource.addAll(TourDataTool.getUniArray(objectList));
                } else if (iType == 2) {
                    SceneObject object = (SceneObject) mainTourData;
                    List<ITourData> objectList = object.getAllITourData();
                    dataSource.addAll(TourDataTool.getUniArray(objectList));
                }
                rightAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Uses the same empty-list guard as reloadingWhenSingleMode, so route-line data is loaded at
     * most once while items remain. Only entries whose tour type is 0 are kept.
     */
    private void reloadingWhenRouteAppMode() {
        Log.d("zhouxi", "test:NewDestinationFragment_reloading______reloadingWhenCountryMode");
        if (dataSource != null && dataSource.size() == 0) {
            List<ITourData> iTourDataList = FenceTool.readRouteLineData();
            for (int i = 0; i < iTourDataList.size(); i++) {
                ITourData itData = iTourDataList.get(i);
                if (itData.getTourType() == 0) {
                    dataSource.add(itData);
                }
            }
            rightAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Loads one page for request_id into the grid. The first left entry's id goes to
     * GetDestinationAsyncTask, and the result arrives later in the callback. Any other id is
     * resolved at once from TourDataTool.getCountryForType. With needCleanOldData, the grid is
     * hidden and the spinner shown until the result replaces the list; without it, the new items
     * are appended.
     */
    private void loadDataFromNet(int page, int request_id, boolean needCleanOldData) {
        Log.d("zhouxi", "loadDataFromNet:" + page + "," + request_id + "," + needCleanOldData);
        Log.d("zhouxi", "23333:这条代码只在总版出现");
        // Set before either branch. The synchronous branch clears it again before returning, so it
        // only stays true across frames while the async task runs.
        isLoading = true;
        if (needCleanOldData) {
            if (rightRecyclerView != null)
                rightRecyclerView.setVisibility(View.GONE);
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
        }
        Log.d("zhouxi", request_id + "," + needCleanOldData);
        if (request_id == continents.get(0).getId()) {
            getDestinationAsyncTask = new GetDestinationAsyncTask(page, request_id, new ServerConnectionReturn2() {
                // Runs from onPostExecute on the main thread. A null result means the request
                // failed, the status check failed or the body could not be parsed. A non-null
                // list, possibly empty, is a parsed page.
                @Override
                public void ServerConnectionReturn2(Object o) {
                    MyApp.saveLog("ServerConnectionReturn2 start", "Destination.log");
                    if (o == null) {
                        MyApp.saveLog("ServerConnectionReturn2 没有取到数据", "Destination.log");
                        Log.d("loadDataFromNet", "没有取到数据");
                        // When the first page fails, the previous selection's items are dropped so
                        // they are not shown under the new selection. A failed later page keeps
                        // what is already on screen.
                        if (dataSource.size() > 0 && page == 0) {
                            dataSource.clear();
                            rightAdapter.notifyDataSetChanged();
                        }
                        // Tests now_page rather than page, so the message appears only if no page
                        // has loaded since the last reset. A value above 0 from
                        // MyApp.checkNetworkStatus() selects the no-data text; otherwise the
                        // no-network text is shown.
                        if (tv_no_network != null && now_page == 0) {
                            if (MyApp.checkNetworkStatus() > 0) {
                                tv_no_network.setText(getString(R.string.no_any_data));
                            } else {
                                tv_no_network.setText(getString(R.string.no_network));
                            }
                            tv_no_network.setVisibility(View.VISIBLE);
                        }

                    } else {
                        if (tv_no_network != null)

                            tv_no_network.setVisibility(View.GONE);
                        MyApp.saveLog("ServerConnectionReturn2  取到数据", "Destination.log");
                        Log.d("loadDataFromNet", "取到数据");
                        // GetDestinationAsyncTask fills its result as an ArrayList<Object>, which
                        // is what this cast expects.
                        List<Object> list = (List<Object>) o;
                        // Sizes are taken before clearing, so an append can notify exactly the
                        // inserted range. For example, 20 items plus a page of 10 notifies an
                        // insertion at position 20 with count 10.
                        int oldSize = dataSource.size();
                        int newSize = list.size();
                        if (needCleanOldData)
                            dataSource.clear();
                        dataSource.addAll(list);
                        // Checked on the merged list. A non-empty result moves now_page forward so
                        // the next bottom scroll asks for the following page. A fresh load scrolls
                        // back to the top because the list was replaced. An empty merged list
                        // shows the no-data text instead.
                        if (dataSource.size() > 0) {
                            now_page++;
                            if (needCleanOldData) {
                                rightAdapter.notifyDataSetChanged();
                                if (rightRecyclerView != null)
                                    rightRecyclerView.scrollToPosition(0);
                            } else {
                                rightAdapter.notifyItemRangeInserted(oldSize, newSize);
                            }
                        } else {
                            tv_no_network.setText(getString(R.string.no_any_data));
                            tv_no_network.setVisibility(View.VISIBLE);
                        }

                    }
                    // Whatever the outcome, the grid is made visible again, the spinner is hidden
                    // and isLoading is cleared, so the next scroll or left-pane click can proceed.
                    if (rightRecyclerView != null)
                        if (rightRecyclerView.getVisibility() != View.VISIBLE)
                            rightRecyclerView.setVisibility(View.VISIBLE);
                    if (page != 0)
                        isLoading = false;
                    if (progressBar != null)
                        if (progressBar.getVisibility() != View.GONE)
                            progressBar.setVisibility(View.GONE);
                    isLoading = false;
                }
            });
            getDestinationAsyncTask.execute();
        } else {//country
            // Synchronous path: the local list for this id replaces or extends the grid in this
            // same call, and the spinner shown above for a fresh load is hidden again before
            // returning.
            List<ITourData> list = TourDataTool.getCountryForType(request_id);

            if (tv_no_network != null)
                tv_no_network.setVisibility(View.GONE);
            Log.d("loadDataFromNet", "取到数据");
            int oldSize = dataSource.size();
            int newSize = list.size();
            if (needCleanOldData)
                dataSource.clear();
            dataSource.addAll(list);
            // An empty result after clearing leaves the grid blank and switches the message to the
            // no-data text.
            if (dataSource.size() > 0) {
                if (needCleanOldData) {
                    rightAdapter.notifyDataSetChanged();
                    if (rightRecyclerView != null) {
                        rightRecyclerView.scrollToPosition(0);
                    }
                } else {
                    rightAdapter.notifyItemRangeChanged(oldSize, newSize);
                }
            } else {
                tv_no_network.setText(getString(R.string.no_any_data));
                tv_no_network.setVisibility(View.VISIBLE);
            }

            if (rightRecyclerView != null)

                if (rightRecyclerView.getVisibility() != View.VISIBLE)
                    rightRecyclerView.setVisibility(View.VISIBLE);
            if (progressBar != null)
                if (progressBar.getVisibility() != View.GONE)
                    progressBar.setVisibility(View.GONE);
            isLoading = false;


        }

    }

    /**
     * Handles grid taps. t[0] is the tapped item and t[1] the overlay view, as passed by
     * RightAdapterViewHolder. It maps the item to id, type, name and thumbnail in the same way
     * onBindViewHolder does and passes them to DetailActivity in a Bundle. Cities get type 0,
     * ContinentObject gets type 1, and ITourData keeps its own tour type. An item of any other
     * class leaves id at -1, so nothing opens.
     */
    private OnRecyclerOnClickListener onClickListener = new OnRecyclerOnClickListener() {
        @Override
        @SuppressLint("NewApi")
        public void onRecyclerOnClick(int position, Object... t) {
            if (t[0] != null) {
                View view = (View) t[1];
                int id = -1, image_type, type = -1;
                String name = null;
                String image = null;
                // The image size sent to the detail screen matches the grid: mid-size for the
                // first entry's paged results and small for the rest.
                if (nowId == continents.get(0).getId()) {
                    image_type = ImageDownloaderClass.mid;
                } else {
                    image_type = ImageDownloaderClass.small;
                }
                if (t[0] instanceof ModelCityObject) {
                    ModelCityObject cityObject = (ModelCityObject) t[0];
                    id = cityObject.getCity_id();
                    type = 0;
                    name = cityObject.getName();
                    image = cityObject.getThumb_file_md5();
                } else if (t[0] instanceof ContinentObject) {
                    ContinentObject continentObject = (ContinentObject) t[0];
                    id = continentObject.getId();
                    type = 1;
                    name = continentObject.getName();
                    image = continentObject.getThumb_file_md5();
                } else if (t[0] instanceof ITourData) {
                    ITourData iTourData = (ITourData) t[0];
                    id = iTourData.getId();
                    type = iTourData.getTourType();
                    name = iTourData.getTourName();
                    image = iTourData.getThumbName();
                }
                if (id != -1 && type != -1 && name != null) {
                    Intent intent = new Intent(view.getContext(), DetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", id);
                    bundle.putInt("type", type);
                    bundle.putString("name", name);
                    bundle.putString("image", image);
                    bundle.putInt("image_type", image_type);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

        }
    };

    /**
     * Callback from the left list to the fragment, carrying the adapter position of the chosen
     * entry.
     */
    public interface OnLeftSelected {
        void onSelected(int position);
    }

    /**
     * Left-pane list of entry names with one highlighted position. It redraws the highlight itself
     * and reports taps through OnLeftSelected. Item ids are positions, which stays consistent
     * because the names are only replaced as a whole in setNewData.
     */
    public class LeftAdapter extends RecyclerView.Adapter<LeftAdapter.LeftAdapterViewHolder> {

        private int nowSelectPosition = 0;
        private OnLeftSelected onLeftSelected;
        private int itemWidth, itemHeight;

        private List<ContinentIndexObject> nameList = new ArrayList<>();

        public LeftAdapter() {
            setHasStableIds(true);
        }

        public void setOnLeftSelectedListener(OnLeftSelected onLeftSelected) {
            this.onLeftSelected = onLeftSelected;
        }


        /**
         * Ignores null or empty input, so if continents failed to parse, the previous names stay
         * and no selection fires. Otherwise it replaces the names, moves the highlight to 0 and
         * reports that selection.
         */
        public void setNewData(List<ContinentIndexObject> newData) {
            if (newData != null && newData.size() > 0) {
                if (nameList == null) {
                    nameList = new ArrayList<>();
                }
                nameList.clear();
                nameList.addAll(newData);
                nowSelectPosition = 0;
                notifyDataSetChanged();
                if (onLeftSelected != null)
                    onLeftSelected.onSelected(nowSelectPosition);
            }
        }


        /**
         * Row height is three quarters of the width, e.g. 216 px wide gives 216 / 4 * 3 = 162 px.
         * The sizes are read in onCreateViewHolder, so they apply to rows created after this call.
         */
        public void setItemWidth(int itemWidth) {
            this.itemWidth = itemWidth;
            itemHeight = (int) (itemWidth / 4f * 3f);
            notifyDataSetChanged();
        }

        /**
         * With stable ids enabled, rows are tracked by index, which matches how setSelected
         * rebinds rows by position.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return nameList.size();
        }

        /**
         * The highlight depends only on nowSelectPosition. The selected row gets the primary color
         * and the arrow. Every other row is explicitly reset to the default color with the arrow
         * hidden, because a recycled row may still carry the earlier selected look.
         */
        @Override
        public void onBindViewHolder(LeftAdapterViewHolder holder, int i) {
            String name = nameList.get(i).getName();
            if (name != null) {
                holder.textView.setText(name);
            }
            if (i == nowSelectPosition) {
                holder.textView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.total_color_primary));
                holder.triangle.setVisibility(View.VISIBLE);
            } else {
                holder.textView.setTextColor(Color.parseColor("#161616"));
                holder.triangle.setVisibility(View.GONE);
            }


        }

        /**
         * Builds each row in code and tags the text and arrow views so the holder can find them
         * with findViewWithTag. The text is added last, so it draws above the divider and the
         * arrow.
         */
        @Override
        public LeftAdapterViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            RelativeLayout rootView = new RelativeLayout(parent.getContext());
            rootView.setBackgroundColor(parent.getContext().getResources().getColor(android.R.color.white));
            rootView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
            /*文字*/
            TextView textView = new TextView(parent.getContext());
            RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(textViewLayoutParams);
            textViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            textView.setTag("textView");
            textView.setTextColor(Color.parseColor("#161616"));
            // Caps the text width at six ems, so longer names wrap within the narrow pane.
            textView.setMaxEms(6);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getContext().getResources().getDimension(R.dimen.text_size_small));
            /*线*/
            View line = new View(parent.getContext());
            RelativeLayout.LayoutParams lineLayoutParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(1), RelativeLayout.LayoutParams.MATCH_PARENT);
            lineLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            line.setLayoutParams(lineLayoutParams);
            rootView.addView(line);
            line.setBackgroundColor(Color.parseColor(line_color));
            /*箭头*/

            View triangleView = new View(parent.getContext());
            RelativeLayout.LayoutParams triangleViewLayoutParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(20), DensityUtil.dip2px(20));
            triangleViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            triangleViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            triangleView.setLayoutParams(triangleViewLayoutParams);
            triangleView.setBackgroundResource(R.drawable.home_ic_arrow);
            triangleView.setTag("tri");
            rootView.addView(triangleView);
            rootView.addView(textView);


            return new LeftAdapterViewHolder(rootView, onLeftSelected);
        }

        public class LeftAdapterViewHolder extends RecyclerView.ViewHolder {
            private TextView textView;
            private View triangle;

            /**
             * The click handler is attached only if a listener exists when the row is created.
             * Clicks are ignored while isLoading is true, so the highlight and nowId do not move
             * ahead of a pending request.
             */
            public LeftAdapterViewHolder(View itemView, OnLeftSelected onLeftSelected) {
                super(itemView);
                textView = (TextView) itemView.findViewWithTag("textView");
                triangle = itemView.findViewWithTag("tri");
                if (onLeftSelected != null)
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isLoading) {
                                return;
                            } else {
                                // The position is read when the click happens rather than captured
                                // at bind time, so it stays correct after rows are rebound or
                                // moved.
                                int selectedPosition = LeftAdapterViewHolder.this.getLayoutPosition();
                                setSelected(selectedPosition);
                                onLeftSelected.onSelected(selectedPosition);
                            }


                        }
                    });
            }

        }

        /**
         * Rebinds only the old and new rows. A negative position, such as RecyclerView.NO_POSITION
         * (-1) for a row that is no longer laid out, is ignored.
         */
        public void setSelected(int selected) {
            if (selected >= 0) {
                int oldSelectedPositon = nowSelectPosition;
                nowSelectPosition = selected;
                notifyItemChanged(oldSelectedPositon);
                notifyItemChanged(nowSelectPosition);
            }
        }
    }

    /**
     * Square grid cards bound directly from the fragment's dataSource, which may mix
     * ContinentObject, ModelCityObject and ITourData items. Item ids equal positions.
     */
    public class RightAdapter extends RecyclerView.Adapter<RightAdapter.RightAdapterViewHolder> {


        /**
         * The same list object as the fragment's dataSource, so item counts and bound items always
         * reflect the fragment's latest changes once it has notified.
         */
        private List<Object> list;
        private OnRecyclerOnClickListener onClickListener;
        private RecyclerView recyclerView;
        /**
         * Side length of each square card in pixels, set from onCreateView before any card is
         * created. It is 0 until then.
         */
        private int itemHeight = 0;

        public void setOnRecyclerOnClickListener(OnRecyclerOnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }


        public RightAdapter(List<Object> imgData) {
            this.list = imgData;
            setHasStableIds(true);
        }

        public void setItemHeight(int itemHeight) {
            this.itemHeight = itemHeight;
            notifyDataSetChanged();
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Clears the image when a card is recycled, so a reused card does not briefly show the
         * previous item's bitmap.
         */
        @Override
        public void onViewRecycled(RightAdapterViewHolder holder) {
            holder.imageView.setImageResource(0);
            super.onViewRecycled(holder);
        }

        /**
         * Shows the default bitmap first, then maps the item to id, type, names and thumbnail key
         * and starts an asynchronous image load. The image view's tag is set to the expected save
         * path, so a late callback from an earlier binding of the same view is discarded once the
         * tag no longer matches.
         */
        @Override
        public void onBindViewHolder(final RightAdapterViewHolder holder, final int arg1) {
            MyApp.saveLog("onBindViewHolder arg1=" + arg1, "Destination.log");
            Log.d("ImgRefresh", "arg1 " + arg1);
            ImageView imageView = holder.imageView;
            imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());
            Object object = list.get(arg1);
            if (object != null) {

                int id = -1;
                int type = -1;
                String name = null;
                String name_en = null;
                String thumb = null;
                if (object instanceof ContinentObject) {
                    ContinentObject continentObject = (ContinentObject) object;
                    id = continentObject.getId();
                    type = 1;
                    name = continentObject.getName();
                    name_en = continentObject.getCountry_name_en();
                    thumb = continentObject.getThumb_file_md5();
                } else if (object instanceof ModelCityObject) {
                    ModelCityObject cityObject = (ModelCityObject) object;
                    id = cityObject.getCity_id();
                    type = 0;
                    name = cityObject.getName();
                    thumb = cityObject.getThumb_file_md5();
                } else if (object instanceof ITourData) {
                    ITourData iTourData = (ITourData) object;
                    id = iTourData.getId();
                    type = iTourData.getTourType();
                    name = iTourData.getTourName();
                    thumb = iTourData.getThumbName();
                    name_en = iTourData.getTourNameEn();
                }

                /*小图和中图的保存路径*/
                String smPath, midPath;
                final String urlPath = thumb;
                // Both save paths are derived from the thumbnail key. Only the one for the chosen
                // size is stored as the tag and compared in the callback.
                smPath = DefinitionAdv.getImageSavePath(thumb, ImageDownloaderClass.small);
                midPath = DefinitionAdv.getImageSavePath(thumb, ImageDownloaderClass.mid);
                if (id != -1 && type != -1) {
                    // The first entry's results load mid-size images through MyApp; other entries
                    // load small images through ImageDownloader.
                    if (nowId == continents.get(0).getId()) {//找中图
                        imageView.setTag(midPath);
                        MyApp.getInstance().loadMidImageUnlimted(thumb, imageView, new OnImageDownloadedReturn() {
                            @Override
                            public void onSuccess(final Bitmap bmp, Object name, final ImageView iv, boolean isFromMemory) {
                                // Compares the tag with midPath because the view may have been
                                // rebound to another item while the image loaded, and rejects null
                                // or recycled bitmaps. The bitmap is posted to the UI thread and
                                // dropped if getActivity() is null because the fragment is
                                // detached.
                                if (iv != null && iv.getTag() != null
                                        && name != null && iv.getTag().toString().equalsIgnoreCase(midPath)
                                        && bmp != null && !bmp.isRecycled()) {
                                    if (getActivity() != null)
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                iv.setImageBitmap(bmp);
                                            }
                                        });
                                }

                            }

                            @Override
                            public void onFailed() {

                            }
                        });
                    } else {//找小的

                        imageView.setTag(smPath);
                        ImageDownloader.getInstance().download(urlPath, imageView,
                                ImageDownloaderClass.small, new OnImageDownloadedReturn() {
                                    @Override
                                    public void onSuccess(final Bitmap bmp, Object name, final ImageView iv, boolean isFromMemory) {
                                        // Applies the same stale-tag, null and recycled checks as
                                        // the mid-size path, this time against smPath.
                                        if (iv != null && iv.getTag() != null
                                                && iv.getTag().toString().equalsIgnoreCase(smPath)
                                                && bmp != null && !bmp.isRecycled()) {
                                            if (getActivity() != null)
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        iv.setImageBitmap(bmp);
                                                    }
                                                });
                                        }

                                    }

                                    @Override
                                    public void onFailed() {

                                    }
                                }, true, false);
                    }
                    /*给相应的view设置信息*/
                    holder.name.setText(name);
                    holder.infoTextView.setText(name_en);
                }

            }
        }


        /**
         * Builds each card in code. It has a square root view of itemHeight by itemHeight and a
         * CardView with 2 dp margins. Inside are stacked layers: the image, a semi-transparent
         * dark layer, a bottom-aligned name and subtitle column, and a clickable top overlay.
         */
        @Override
        @SuppressLint("NewApi")
        public RightAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LinearLayout rootView = new LinearLayout(parent.getContext());
            ViewGroup.LayoutParams rootViewLayoutParams = new ViewGroup.LayoutParams(itemHeight, itemHeight);
            Log.d("zhouxi","dataSource"+itemHeight);
            rootView.setLayoutParams(rootViewLayoutParams);

            CardView cardView = new CardView(parent.getContext());
            LinearLayout.LayoutParams cardViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            cardViewLayoutParams.gravity = Gravity.CENTER;
            int margin = DensityUtil.dip2px(2);
            cardViewLayoutParams.bottomMargin = margin;
            cardViewLayoutParams.topMargin = margin;
            cardViewLayoutParams.leftMargin = margin;
            cardViewLayoutParams.rightMargin = margin;
            cardView.setLayoutParams(cardViewLayoutParams);
            cardView.setCardElevation(0);
            rootView.addView(cardView);

            RelativeLayout relativeLayout = new RelativeLayout(parent.getContext());
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            relativeLayout.setLayoutParams(relativeLayoutParams);
            relativeLayout.setBackgroundColor(parent.getContext().getResources().getColor(android.R.color.white));
            cardView.addView(relativeLayout);

            ImageView imageView = new ImageView(parent.getContext());
            RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(imageViewLayoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setId(R.id.iv);
            relativeLayout.addView(imageView);


            View view = new View(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // A semi-transparent black layer drawn between the image and the white name text.
            view.setBackgroundColor(Color.parseColor("#22000000"));
            relativeLayout.addView(view);

            LinearLayout linearLayout = new LinearLayout(parent.getContext());
            RelativeLayout.LayoutParams linearLayoutLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            linearLayoutLayoutParams.leftMargin = DensityUtil.dip2px(8);
            linearLayoutLayoutParams.bottomMargin = DensityUtil.dip2px(8);
            linearLayoutLayoutParams.rightMargin = DensityUtil.dip2px(8);

            linearLayout.setLayoutParams(linearLayoutLayoutParams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            relativeLayout.addView(linearLayout);

            TextView nameTextView = new TextView(parent.getContext());
            nameTextView.setSingleLine();
            nameTextView.setTag("name");
            nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getContext().getResources().getDimension(R.dimen.text_size_small));

            nameTextView.setTextColor(nameTextView.getContext().getResources().getColor(android.R.color.white));
            nameTextView.getPaint().setFakeBoldText(true);
            LinearLayout.LayoutParams nameTextViewLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            nameTextView.setLayoutParams(nameTextViewLayoutParams);
            linearLayout.addView(nameTextView);


            TextView infoTextView = new TextView(parent.getContext());
            infoTextView.setTag("info");
            // The subtitle size is the small text dimension minus 1 dp converted to pixels, so it
            // renders slightly smaller than the name.
            infoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getContext().getResources().getDimension(R.dimen.text_size_small) - DensityUtil.dip2px(1));
            infoTextView.getPaint().setFakeBoldText(true);
            infoTextView.setTextColor(Color.parseColor("#bcb7b4"));
            LinearLayout.LayoutParams infoTextViewLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            infoTextView.setLayoutParams(infoTextViewLayoutParams);
            infoTextView.setSingleLine();

            linearLayout.addView(infoTextView);


            // Added last, so it sits above every other layer and receives the taps. The transition
            // name is set only on API 21 and later, where setTransitionName exists.
            View topView = new View(parent.getContext());
            if (Build.VERSION.SDK_INT >= 21) {
                topView.setTransitionName("img");
            }
            topView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            /*设置view点击时候的背景色*/
            try {
                // Reads the theme's selectableItemBackground for touch feedback. Any failure, such
                // as getActivity() returning null, is swallowed, and the overlay then has no
                // background.
                int[] attrs = new int[]{android.R.attr.selectableItemBackground};
                TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(attrs);
                Drawable d1 = typedArray.getDrawable(0);
                typedArray.recycle();
                topView.setBackgroundDrawable(d1);
            } catch (Exception e) {

            }
            relativeLayout.addView(topView);
            topView.setTag("topView");
            return new RightAdapterViewHolder(rootView, onClickListener);
        }


        public class RightAdapterViewHolder extends RecyclerView.ViewHolder {
            public View topView;
            public ImageView imageView;
            public TextView infoTextView;
            public TextView name;

            /**
             * Finds the child views by the id and tags set in onCreateViewHolder. A click passes
             * the item at the current layout position together with the overlay view, which the
             * fragment's onRecyclerOnClick reads as t[0] and t[1].
             */
            public RightAdapterViewHolder(View itemView, final OnRecyclerOnClickListener onClickListener) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.iv);
                name = (TextView) itemView.findViewWithTag("name");
                infoTextView = (TextView) itemView.findViewWithTag("info");
                topView = itemView.findViewWithTag("topView");
                if (onClickListener != null)
                    topView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            notifyItemChanged(getLayoutPosition());
                            onClickListener.onRecyclerOnClick(getLayoutPosition(), list.get(getLayoutPosition()), topView);
                        }
                    });
            }
        }
    }

    /**
     * Fetches one page for request_id off the main thread and hands a List<Object> or null to the
     * callback in onPostExecute. doInBackground returns null on every path, so the outcome travels
     * through continentObjects instead of the Integer result.
     */
    public class GetDestinationAsyncTask extends AsyncTask<Void, Integer, Integer> {
        private ServerConnectionReturn2 serverConnectionReturn;
        private IOStatusObject ioStatusObject;
        private int request_id;
        private int requestPage;
        /**
         * Result list. It stays null if the task was cancelled before starting, the status check
         * failed, or the body parsed as neither a JSON array nor a JSON object.
         */
        private List<Object> continentObjects;

        public GetDestinationAsyncTask(int requestPage, int request_id, ServerConnectionReturn2 serverConnectionReturn) {
            this.request_id = request_id;
            this.requestPage = requestPage;
            this.serverConnectionReturn = serverConnectionReturn;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (!isCancelled()) {
                // Server pages count from 1, so now_page 0 requests page 1.
                ioStatusObject = new ConnectServerObject().destination(request_id, requestPage + 1);
                // Only a status of 111 with a non-null body is parsed. Anything else returns with
                // continentObjects still null, which the callback treats as a failed load.
                if (ioStatusObject.getStatus() == 111 && ioStatusObject.getRaw() != null) {
                    String raw = ioStatusObject.getRaw();

                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONArray jsonArray = new JSONArray(raw);

                        continentObjects = new ArrayList<>();
                        // The first entry's response is decoded into ModelCityObject items. Other
                        // ids expect objects with name and country_name_en, and with id, score,
                        // collect_num, thumb_file_id and thumb_file_md5 stored as strings.
                        if (request_id == continents.get(0).getId()) {
                            List<ModelCityObject> get = DecodeJSONObject.decodeCityObject(jsonArray);
                            if (get != null) {
                                continentObjects.addAll(get);
                                get.clear();
                            }
                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                Log.d("zhouxi", "test:" + jsonObject.toString());
                                String name = jsonObject.getString("name");
                                String country_name_en = jsonObject.getString("country_name_en");
                                // Numeric fields are read as strings and converted with
                                // DataLoad.getIntVal.
                                int id = DataLoad.getIntVal(jsonObject.getString("id"));
                                int score = DataLoad.getIntVal(jsonObject.getString("score"));
                                int collect_num = DataLoad.getIntVal(jsonObject.getString("collect_num"));
                                int thumb_file_id = DataLoad.getIntVal(jsonObject.getString("thumb_file_id"));
                                String thumb_file_md5 = jsonObject.getString("thumb_file_md5");
                                ContinentObject continentObject = new ContinentObject(name, country_name_en, id, score, collect_num, thumb_file_id, thumb_file_md5);
                                continentObjects.add(continentObject);
                            }
                        }
                    } catch (JSONException e) {
                        // If the body does not parse as an array but does parse as a JSON object,
                        // the result becomes an empty list, which the callback shows as no data
                        // rather than as a failure. If it parses as neither, continentObjects
                        // keeps whatever it held when the exception was thrown.
                        e.printStackTrace();
                        try {
                            new JSONObject(raw);
                            continentObjects = new ArrayList<>();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    return null;
                }
            }
            return null;
        }

        /**
         * Runs on the main thread and is skipped for a cancelled task, so the callback always
         * reaches the fragment on the UI thread.
         */
        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (serverConnectionReturn != null) {
                serverConnectionReturn.ServerConnectionReturn2(continentObjects);
            }
        }
    }
}

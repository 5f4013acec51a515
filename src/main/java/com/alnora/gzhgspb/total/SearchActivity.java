/*
 * Runs a search screen where typed text, after a one-second pause and once it has at least two
 * characters, is searched either in the shared in-memory searchBank in GlobalParam (app type 1) or
 * on the server through SearchAsyncTask. StartSearchTask fires on the Timer thread and only sends
 * a message to PostHandler, so doSearch runs on the main thread. Each search is saved to a
 * five-entry history file, and matches pass through sortArrayAndInitSearchResult into dataList,
 * the list SearchAdapter renders as history strings or result rows. bSearchBankready holds
 * searches back until the bank is loaded, and searchstarted replays the pending text afterwards. A
 * tapped result goes to toPlace, which either returns id and type to the caller (fromMap) or opens
 * a detail or voice screen.
 */
package com.alnora.gzhgspb.total;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import com.alnora.gzhgspb.data.ComplexObject;
import com.alnora.gzhgspb.data.DataDownTool;
import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.RouteDataObject;
import com.alnora.gzhgspb.data.SubObject;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.runnable.DataDownloadRunnable;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.total.model.DecodeJSONObject;
import com.alnora.gzhgspb.total.model.SearchResultObject;
import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as its own TextWatcher, driving the delayed search from afterTextChanged, and as the key
 * listener of the search field, where Enter searches at once.
 */
public class SearchActivity extends MyActivity implements TextWatcher, View.OnKeyListener {

    /**
     * Single timer thread for the delayed search; it is cancelled in onDestroy and recreated by
     * stopDelaySearch if it is null.
     */
    private Timer timer;
    /**
     * A TimerTask can be scheduled only once, so stopDelaySearch swaps in a fresh instance after
     * each cancel.
     */
    StartSearchTask mStartSearchTask = new StartSearchTask();
    private ProgressDialog progressDialog;
    /**
     * Read from the intent; when true, a chosen result is returned to the calling activity and an
     * empty result list falls back to searching all tour data.
     */
    private boolean fromMap = false;


    /**
     * Runs on the Timer thread, so it touches no views and only posts message 1 to the handler.
     */
    class StartSearchTask extends TimerTask {
        @Override
        public void run() {
            postHandler.sendEmptyMessage(1);
        }
    }

    private PostHandler postHandler;

    /**
     * Created in onCreate on the main thread, so handleMessage runs there; any message triggers
     * doSearch, whatever its what value.
     */
    class PostHandler extends Handler {
        private WeakReference<SearchActivity> weakReference;

        public PostHandler(SearchActivity searchActivity) {
            this.weakReference = new WeakReference<SearchActivity>(searchActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (weakReference.get() != null) {
                super.handleMessage(msg);
                doSearch();
            }
        }

    }

    private RecyclerView rv_main;
    private SearchAdapter searchAdapter;
    private SearchAsyncTask searchAsyncTask;
    /**
     * Passed by reference to SearchAdapter; it holds history Strings or SearchResultObjects, and
     * every change must be followed by notifyDataSetChanged.
     */
    private List<Object> dataList;
    private ProgressBar progressBar;
    /**
     * Trimmed latest input, kept even while the bank is loading so searchstarted and onKey can
     * check its length later.
     */
    private String lastInputString = "";
    private AppCompatAutoCompleteTextView aet_search;
    /**
     * 是否仅支持城市检索
     */
    private boolean isCitySearchOnly = false;
    private MenuItem cleanMenuItem;
    /**
     * 城市的类型
     */
    private int city_type = 0;
    private TextView tv_no_result;
    /**
     * 本地搜索记录的保存文件名
     */
    private String historySaveName = "searchHistory.obj";
    /**
     * 是否准备好开始查询数据了
     */
    private boolean bSearchBankready = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing extras default to false, 0 and false.
        final Intent it = getIntent();
        isCitySearchOnly = it.getBooleanExtra("isCitySearchOnly", false);
        city_type = it.getIntExtra("city_type", 0);
        fromMap = it.getBooleanExtra("fromMap", false);

        Log.e("devlog", "fromMap:" + fromMap);

        setContentView(R.layout.activity_search);
        LinearLayout ll_a = (LinearLayout) findViewById(R.id.ll_a);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        ViewCompat.setTransitionName(ll_a, "a");

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.onBackPressed();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tv_no_result = (TextView) findViewById(R.id.tv_no_result);

        tv_no_result.setVisibility(View.GONE);

        progressBar.setVisibility(View.GONE);
        rv_main = (RecyclerView) findViewById(R.id.rv_main);
        aet_search = (AppCompatAutoCompleteTextView) findViewById(R.id.aet_search);

        // Stays empty when no branch matches, for example app type 2 without isCitySearchOnly, and
        // the layout's own hint is then kept.
        String strSearchHint = "";

        if (GlobalParam.getCurrentAppType() == 2) {
            if (isCitySearchOnly) {
                strSearchHint = getString(R.string.search_city_only_hint);
            }

        } else {
            // Scene types 1 and 13 share the city hint; other values leave the hint empty.
            int iType = GlobalParam.getInstance().getAppMainSceneType();

            if (iType == 1){
                strSearchHint = getString(R.string.search_hint_city);
            }else if ( iType == 0 ){
                strSearchHint = getString(R.string.search_hint_scene);
            }else if ( iType == 2){
                strSearchHint = getString(R.string.search_hint_spot);
            }else if ( iType == 13){
                strSearchHint = getString(R.string.search_hint_city);
            }
        }

        if ( !strSearchHint.equals("")){
            aet_search.setHint( strSearchHint );
        }

        rv_main.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        aet_search.addTextChangedListener(this);
        aet_search.setOnKeyListener(this);
        // The list is created before the adapter so both share the same instance.
        dataList = new ArrayList<Object>();
        searchAdapter = new SearchAdapter(dataList);
        rv_main.setAdapter(searchAdapter);
        // Not cancelable; it is shown only when the user tries to search before the bank is ready
        // and is hidden by the bank-loading callback.
        progressDialog = new ProgressDialog(this, R.style.material_design_alert_dialog);
        progressDialog.setMessage(getString(R.string.search_init));

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Needs searchAdapter, so it must come after the adapter is created.
        showSearchHistory();
        postHandler = new PostHandler(this);
        timer = new Timer();

        // Only app type 1 searches locally: scene type 13 builds the bank synchronously from route
        // data, and other types load it in the background only when it is still empty.
        if (GlobalParam.getCurrentAppType() == 1) {
            int iAppType = GlobalParam.getInstance().getAppMainSceneType();
            if ( iAppType == 13 ){
                // 如果是路线，将全部跳转数据列表组成列表
                initSearchBank_routeApp();
            }else {
                if (GlobalParam.getInstance().searchBank.size() == 0) {
                    // Cleared before the task starts so that text typed during loading is held
                    // rather than searched against a partial bank.
                    bSearchBankready = false;

                    SearchBaseAsyncTask searchBaseAsyncTask = new SearchBaseAsyncTask(progressBar, new ServerConnectionReturn() {
                        @Override
                        public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                            Log.e("SearchResultObject", "searchBaseAsyncTask finished");

                            // This callback runs on the main thread from onPostExecute;
                            // searchstarted then replays whatever was typed while loading.
                            bSearchBankready = true;

                            searchstarted();

                            progressDialog.hide();
                        }
                    });
                    searchBaseAsyncTask.execute();
                }
            }
        }
    }

    /**
     * Cancels any pending delayed search and prepares a new task, since Timer.schedule throws
     * IllegalStateException for a task that was already scheduled or cancelled.
     */
    public void stopDelaySearch() {
        if (this.timer == null) {
            timer = new Timer();
        }
        mStartSearchTask.cancel();
        mStartSearchTask = new StartSearchTask();
    }

    public void startDelaySearch() {
        this.stopDelaySearch();
        // Every call restarts the one-second wait, so typing "abc" quickly runs one search, one
        // second after the "c".
        this.timer.schedule(mStartSearchTask, 1000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Icon-only item with an empty title; clearing the text fires afterTextChanged with an
        // empty string, which shows history only if the list is already empty.
        cleanMenuItem = menu.add("");

        cleanMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        cleanMenuItem.setIcon(R.drawable.btn_search_cancel);
        cleanMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (aet_search != null) {
                    aet_search.setText(null);
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer drops any pending delayed search; exceptions are swallowed so
        // super.onDestroy always runs.
        try {
            this.timer.cancel();
            this.postHandler = null;
        }catch (Exception e){}
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Traced: "a" has length 1, so any pending search is cancelled; "ab" schedules one; an empty
     * string does neither. History is redrawn only when dataList is empty, so earlier results stay
     * visible while the user edits.
     */
    @Override
    public void afterTextChanged(Editable s) {
        tv_no_result.setVisibility(View.GONE);

        String searchText = s.toString().trim();
        this.lastInputString = searchText;

        // The input is stored before this check so that searchstarted can use it once the bank is
        // ready.
        if ( !bSearchBankready){
            return;
        }

        if (searchText.length() > 0) {
            if (searchText.length() >= 2) {
                startDelaySearch();
            } else {
                stopDelaySearch();
            }

        }
        if (dataList.size() == 0) {
            showSearchHistory();
        }
    }

    /**
     * 搜索条件成熟，可以进行搜索了
     */
    private void searchstarted()
    {
        // Uses the same length rules as afterTextChanged, but also shows history when nothing was
        // typed during loading.
        if ( !bSearchBankready){
            return;
        }
        if ( this.lastInputString.length() > 0 ){
            if (this.lastInputString.length() >= 2) {
                startDelaySearch();
            } else {
                stopDelaySearch();
            }

        } else {
            showSearchHistory();
        }
    }

    /**
     * Rereads the history file on every call; if it holds nothing, dataList is still cleared,
     * leaving an empty list on screen.
     */
    private void showSearchHistory() {
        List<String> list = this.getHistorySearchList();
        dataList.clear();
        if (list != null && list.size() > 0) {
            Log.e("showSearchHistory", "显示搜索记录");
            dataList.addAll(list);
        }
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Handles only the ENTER key-down on the search field; returning false leaves the event
     * unconsumed, and returning true consumes it after an immediate search.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (v.getId() == aet_search.getId() && keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

            // Before the bank is ready Enter only shows the blocking dialog, and the bank-loading
            // callback later hides it and replays the search.
            if (!bSearchBankready)
            {
                progressDialog.show();
                return false;
            }

            if ( this.lastInputString.length()<1){
                Toast.makeText(SearchActivity.this,
                        getResources().getString(R.string.search_empty),Toast.LENGTH_SHORT)
                        .show();
                return false;
            }


            // Used only for logging; doSearch reads the field itself.
            String searchText = aet_search.getText().toString().trim();

            Log.e("doSearchcall", "searchText=" + searchText);
            // Cancels any timer search still pending so the same text is not searched twice.
            stopDelaySearch();
            doSearch();
            return true;
        }
        return false;
    }

    /**
     * Reads the field text rather than lastInputString; it saves the query to history and clears
     * the list before searching, so an empty result replaces the old results.
     */
    private void doSearch() {
        final String searchText = aet_search.getText().toString().trim();
        if (searchText.length() > 0) {

            saveHistory(searchText);
            dataList.clear();
            this.searchAdapter.notifyDataSetChanged();

            // The local path filters synchronously; the other path replaces any running server
            // search, and cancel(false) makes AsyncTask skip onPostExecute, so a stale response
            // never reaches the list.
            if ( GlobalParam.getCurrentAppType() == 1 ) {
                List<SearchResultObject> list = new ArrayList<>();
                list = searchLocal( searchText );

                // 处理搜索数据
                sortArrayAndInitSearchResult(list, searchText);

            }else {
                if (searchAsyncTask != null) {
                    searchAsyncTask.cancel(false);
                }
                searchAsyncTask = new SearchAsyncTask(searchText, progressBar, new ServerConnectionReturn() {
                    @Override
                    public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                        int status = ioStatusObject.getStatus();
                        List<SearchResultObject> searchResultObjects = new ArrayList<SearchResultObject>();

                        // Only status 111 is decoded; any other status, and any JSONException,
                        // leaves the list empty, which leads to the no-result message.
                        if (status == 111) {
                            String raw = ioStatusObject.getRaw();
                            try {
                                JSONArray jsonArray = new JSONArray(raw);
                                Log.e("devlog4",jsonArray.toString());
                                List<SearchResultObject> s = DecodeJSONObject.decodeSearchResultObjects(jsonArray);

                                if (s.size() > 0) {
                                    searchResultObjects.addAll(s);
                                }

                                s.clear();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        sortArrayAndInitSearchResult(searchResultObjects, searchText);
                    }
                });
                searchAsyncTask.execute();
            }

        }
    }

    /**
     * Case-insensitive substring match on the name, keeping bank order; for example "Ab" matches
     * "Lab". MyApp.initSearchBank is called before every scan.
     */
    private List<SearchResultObject> searchLocal(String searchText )
    {
        String strKey = searchText.toLowerCase();

        List<SearchResultObject> searchResultObjects = new ArrayList<SearchResultObject>();
        MyApp.initSearchBank();

        for ( int i=0;i<GlobalParam.getInstance().searchBank.size();++i){
            SearchResultObject searchResultObject = GlobalParam.getInstance().searchBank.get(i);
            if (searchResultObject.getName().toLowerCase().contains(strKey)){
                searchResultObjects.add( searchResultObject);
            }
        }

        Log.e("SearchResultObject", "searchLocal searchResultObjects=" + searchResultObjects.size());

        return searchResultObjects;
    }


    /**
     * 当前为路线类型的APP，将所有的集合列表转成列表的方式。
     */
    private void initSearchBank_routeApp()
    {
        if (GlobalParam.getInstance().searchBank.size() != 0) {
            return;
        }

        // 路线的数据搜索，将所有的内容进行物理展开。
        List<SearchResultObject> searchBankTmp = new ArrayList<SearchResultObject>();

        ITourData soMain = MyApp.getInstance().getMainTourData("SearchActivity initSearchBank_routeApp");
        // Returns with the bank still empty, so each later search finds nothing and this method
        // tries again on the next onCreate.
        if (soMain == null){
            MyApp.saveLogAbsolute("initSearchBank_routeApp main null", "UncaughtExceptionHandler.txt");
            return;
        }

        RouteDataObject routeObject = (RouteDataObject)soMain;

        List<ITourData> itDataList = routeObject.getAllITourData();

        for ( int i=0;i<itDataList.size();++i){
            ITourData itDataIn = itDataList.get(i);

            ITourData itData = null;
            if (itDataIn instanceof SubObject){
                itData = TourDataTool.getCompleteTourDataForId(itDataIn.getId(), itDataIn.getTourType());
            }else {
                itData = itDataIn;
            }


            if (itData== null){
                continue;
            }

            if ( itData.getTourType() == 3){
                if ( itData.getComplexNum() >0){
                    // 如果自身存在复合体数据，将复合体数据中的所有信息作为列表来进行处理。
                    ITourData itDataComplete = TourDataTool.getCompleteTourDataForId( itData.getId(),
                            itData.getTourType());

                    if ( itDataComplete != null) {
                        searchBankTmp.addAll(itDataComplete.readSearchBank());
                    }

                }else {
                    SearchResultObject searchResultObject = TourDataTool.getSearchResultObject(itData);
                    if (searchResultObject != null) {
                        searchBankTmp.add(searchResultObject);
                    }
                }
            }else {
                // 普通搜索列表，只有一个对象
                SearchResultObject searchResultObject = TourDataTool.getSearchResultObject(itData);
                if (searchResultObject != null) {
                    searchBankTmp.add(searchResultObject);
                }
            }

        }




        // Entries are added in one step at the end, so an early return leaves the bank untouched.
        GlobalParam.getInstance().searchBank.addAll( searchBankTmp );

    }

    /**
     * Does no sorting: it removes debug objects, as judged by DefinitionAdv, in place from the
     * given list, then appends the rest to dataList. When no results arrive, it tries a full
     * tour-data search if fromMap, or otherwise shows a message that depends on network
     * connectivity.
     */
    private void sortArrayAndInitSearchResult(List<SearchResultObject> searchResultObjects, String searchText) {
        if (searchResultObjects.size() > 0) {
            int iSize = searchResultObjects.size();
            // Walks backwards so that removing index i shifts only entries already visited; with
            // three items, removing index 1 still leaves index 0 to check next.
            for (int i = iSize - 1; i >= 0; --i) {
                SearchResultObject sObject = searchResultObjects.get(i);
                MyApp.saveLog("---> " + sObject.getId() + " " + sObject.getName(),
                        "filterme.log");
                if (DefinitionAdv.isDebugObject(sObject.getId(), 0)) {
                    MyApp.saveLog("---> removed " + sObject.getId() + " " + sObject.getName(),
                            "filterme.log");
                    searchResultObjects.remove(i);
                }
            }
            // dataList was already cleared by doSearch, so this holds only the current results.
            dataList.addAll(searchResultObjects);
        } else {
            if (fromMap) {
                Log.e("devlog", searchText + ":abc");
                List<SearchResultObject> list = TourDataTool.searchResultObjectByAllTourData(searchText);

                if (list.size() > 0) {
                    dataList.clear();
                    dataList.addAll(list);
                } else {
                    tv_no_result.setText(R.string.no_search_result);
                    tv_no_result.setVisibility(View.VISIBLE);
                }
            } else {
                // Offline, the network-status text is shown instead of the no-result text.
                if (MyApp.getInstance().isNetworkConnected()) {
                    tv_no_result.setText(R.string.no_search_result);
                } else {
                    tv_no_result.setText(R.string.txt_network_status_info);
                }

                tv_no_result.setVisibility(View.VISIBLE);
            }
        }
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Runs ConnectServerObject.search off the main thread and hands the IOStatusObject to the
     * callback on the main thread; the progress bar is visible only while the task runs.
     */
    public class SearchAsyncTask extends AsyncTask<Void, Integer, Integer> {
        private String text;
        /**
         * -1 means no limit, so the one-argument search overload is used; only the four-argument
         * constructor sets a limit.
         */
        private int limit = -1;
        private ProgressBar progressBar;
        private ServerConnectionReturn serverConnectionReturn;
        private IOStatusObject ioStatusObject;

        public SearchAsyncTask(String text, int limit, ProgressBar progressBar, ServerConnectionReturn serverConnectionReturn) {
            super();
            this.text = text;
            this.progressBar = progressBar;
            this.serverConnectionReturn = serverConnectionReturn;
            this.limit = limit;
        }

        public SearchAsyncTask(String text, ProgressBar progressBar, ServerConnectionReturn serverConnectionReturn) {
            super();
            this.text = text;
            this.progressBar = progressBar;
            this.serverConnectionReturn = serverConnectionReturn;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isCancelled() && this.progressBar != null) {
                this.progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {

            if (!isCancelled()) {

                if (limit == -1) {
                    this.ioStatusObject = new ConnectServerObject().search(text);
                } else {
                    this.ioStatusObject = new ConnectServerObject().search(text, limit);
                }
            }
            // The result travels in the ioStatusObject field, not in the return value.
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (!isCancelled()) {
                if (this.progressBar != null) {
                    this.progressBar.setVisibility(View.GONE);
                }
                this.serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }
        }
    }

    /**
     * Loads the shared bank through MyApp.initSearchBank on a background thread. Its
     * ioStatusObject field is never assigned, so the callback receives null, and the callback in
     * onCreate does not read its argument.
     */
    public class SearchBaseAsyncTask extends AsyncTask<Void, Integer, Integer> {
        private ProgressBar progressBar;
        private ServerConnectionReturn serverConnectionReturn;
        private IOStatusObject ioStatusObject;

        public SearchBaseAsyncTask(ProgressBar progressBar, ServerConnectionReturn serverConnectionReturn) {
            super();
            this.progressBar = progressBar;
            this.serverConnectionReturn = serverConnectionReturn;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isCancelled()) {
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (!isCancelled()) {
                MyApp.initSearchBank();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (!isCancelled()) {

                this.serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }
        }
    }


    /**
     * When fromMap and the type is negative, the parent's id and type are used and the complex
     * object is attached. If DataLoad.startDataLoad returns false, a full zip download is started
     * and the result is still returned after 500 ms, whatever the download's progress.
     */
    private void toPlace(SearchResultObject searchResultObject) {
        int id = searchResultObject.getId();
        int type = searchResultObject.getType();
        MyApp.saveLog("id=" + id, "searchResultObject.log" );
        MyApp.saveLog("type="+type, "searchResultObject.log");

        String name = searchResultObject.getName();
        String name_en = "";
        String thumb = "";

        ComplexObject compObject = null;

        if (fromMap) {
            if (type < 0) {
                id = searchResultObject.getParent_id();
                type = searchResultObject.getParent_type();
                compObject = searchResultObject.getComplex();
            }
            if (DataLoad.startDataLoad(id,type,0)) {
                CallBackGuid( id, type, compObject);
            }else {
                Log.e("FenceTool", "startDownTask  toPlace ");
                DataDownloadRunnable.startDownTask(id, type, DataDownTool.data_type_all_zip);
                MyApp.saveLog("1id=" + id, "searchResultObject.log" );
                MyApp.saveLog("1type="+type, "searchResultObject.log");

                final int f_id = id;
                final int f_type = type;
                final ComplexObject f_compObject = compObject;
                postHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CallBackGuid( f_id, f_type, f_compObject);
                    }
                }, 500);
            }
        } else {
            // Types 0 to 3 open DetailActivity with empty name_en and thumb_id. Other types open
            // the voice activity only when a complex object exists; otherwise the tap does
            // nothing.
            if (type == 0 || type == 3 || type == 2 || type == 1){
                Intent intent = new Intent(SearchActivity.this, DetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", id);
                bundle.putInt("type", type);
                bundle.putString("name", name);
                bundle.putString("name_en", name_en);
                bundle.putString("thumb_id", thumb);
                intent.putExtras(bundle);
                SearchActivity.this.startActivity(intent);
            }else {
                if (searchResultObject.getComplex()!=null){
                    List<Object> complexList = new ArrayList<Object>();
                    ComplexObject object = searchResultObject.getComplex();
                    complexList.add( object );
                    MyApp.startSpotTrueVoiceActivity( this, complexList, 0 );
                }

            }
        }
    }

    /**
     * Renders the activity's dataList directly: String items are history rows with a clear-history
     * button on the last row, and SearchResultObject items are result rows with a type icon. The
     * four icons are loaded once in the constructor.
     */
    public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> {
        private List<Object> list;

        private Drawable drawable_city;
        private Drawable drawable_scenic;
        private Drawable drawable_attractions;

        private Drawable drawable_extension;

        public SearchAdapter(List<Object> list) {
            super();
            this.list = list;
            this.drawable_attractions = SearchActivity.this.getResources().getDrawable(R.drawable.ic_search_attractions);
            this.drawable_city = SearchActivity.this.getResources().getDrawable(R.drawable.ic_search_city);
            this.drawable_scenic = SearchActivity.this.getResources().getDrawable(R.drawable.ic_search_scenic);
            this.drawable_extension = SearchActivity.this.getResources().getDrawable(R.drawable.ic_search_extension);
        }

        @Override
        public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_search_item, null);
            SearchViewHolder searchViewHolder = new SearchViewHolder(view);
            return searchViewHolder;
        }

        @Override
        public void onBindViewHolder(SearchViewHolder holder, int position) {

            // Holders are recycled, so every section is hidden first and each branch shows only
            // its own.
            holder.rl_top.setVisibility(View.GONE);
            holder.rl_search.setVisibility(View.GONE);
            holder.rl_clean_history.setVisibility(View.GONE);
            holder.rl_history_or_hot.setVisibility(View.GONE);

            Object obj = list.get(position);
            boolean isFirst = false;
            if (position == 0) {
                isFirst = true;
            }

            boolean isLast = false;
            if (position == list.size() - 1) {
                isLast = true;
            }

            // A history row fills the field, puts the cursor at the end and records
            // lastInputString. The setText call fires afterTextChanged, which may schedule a
            // delayed search, so stopDelaySearch cancels it before the direct doSearch.
            if (obj instanceof String) {
                // process history or hot search records
                final String string = (String) list.get(position);
                holder.rl_search.setVisibility(View.GONE);
                holder.rl_history_or_hot.setVisibility(View.VISIBLE);
                holder.tv_history_or_hot_name.setText(string);
                holder.rl_history_or_hot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        aet_search.setText(string);
                        aet_search.setSelection(string.length());

                        lastInputString = string;

                        if ( bSearchBankready) {
                            stopDelaySearch();
                            doSearch();
                        }else {
                            progressDialog.show();
                        }
                    }
                });
                if (isFirst) {
                    holder.tv_top.setText(getString(R.string.search_history));
                }

                // Only the last history row shows the clear-history button.
                if (isLast) {
                    holder.rl_clean_history.setVisibility(View.VISIBLE);
                    holder.rl_clean_history.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cleanHistory();
                        }
                    });
                }
            } else if (obj instanceof SearchResultObject) {
                final SearchResultObject searchResultObject = (SearchResultObject) obj;
                holder.tv_search_name.setText(searchResultObject.getName());
                // Each of the five category words is removed everywhere in the parent description,
                // not only as a prefix.
                holder.tv_search_parent_name.setText(searchResultObject.getParentDesc()
                        .replace("国家","")
                        .replace("城市","")
                        .replace("景区","")
                        .replace("景点","")
                        .replace("线路","")
                );

                holder.rl_search.setVisibility(View.VISIBLE);
                holder.rl_history_or_hot.setVisibility(View.GONE);
                // Type 3 gets the attractions icon, 2 the scenic icon, 0 and 1 the city icon, and
                // any other value the extension icon.
                int type = searchResultObject.getType();
                if ( type == 3 ){
                    holder.iv_type.setImageDrawable(this.drawable_attractions);
                }else if ( type == 2 ){
                    holder.iv_type.setImageDrawable(this.drawable_scenic);
                }else if ( type == 1 ){
                    holder.iv_type.setImageDrawable(this.drawable_city);
                }else if ( type == 0 ){
                    holder.iv_type.setImageDrawable(this.drawable_city);
                }else {
                    holder.iv_type.setImageDrawable(this.drawable_extension);
                }


                if (isFirst) {
                    holder.tv_top.setText(getString(R.string.search_result));
                }
                if (isLast) {
                    holder.rl_clean_history.setVisibility(View.GONE);
                }
                holder.rl_search.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toPlace(searchResultObject);
                    }
                });
            }

            // Binding any row hides the no-result text, so it never shows over list content.
            if (tv_no_result != null && tv_no_result.getVisibility() == View.VISIBLE) {
                tv_no_result.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class SearchViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout rl_top;

            public TextView tv_top;

            public RelativeLayout rl_search;
            public ImageView iv_type;
            public TextView tv_search_name;
            public TextView tv_search_parent_name;

            public RelativeLayout rl_history_or_hot;
            public TextView tv_history_or_hot_name;

            public RelativeLayout rl_clean_history;


            public SearchViewHolder(View itemView) {
                super(itemView);
                rl_top = (RelativeLayout) itemView.findViewById(R.id.rl_top);
                tv_top = (TextView) itemView.findViewById(R.id.tv_top);
                rl_search = (RelativeLayout) itemView.findViewById(R.id.rl_search);
                iv_type = (ImageView) itemView.findViewById(R.id.iv_type);
                tv_search_name = (TextView) itemView.findViewById(R.id.tv_search_name);
                tv_search_parent_name = (TextView) itemView.findViewById(R.id.tv_search_parent_name);
                rl_history_or_hot = (RelativeLayout) itemView.findViewById(R.id.rl_history_or_hot);
                tv_history_or_hot_name = (TextView) itemView.findViewById(R.id.tv_history_or_hot_name);
                rl_clean_history = (RelativeLayout) itemView.findViewById(R.id.rl_clean_history);
            }
        }
    }

    /**
     * Unchecked cast of the stored object; callers treat null as no history.
     */
    private List<String> getHistorySearchList() {
        Object obj = this.getObject(MyApp.getInstance().getCachePath(),
                historySaveName);
        return (List<String>) obj;
    }

    private void saveHistorySearchList(List<String> list) {
        this.saveObject(list, MyApp.getInstance().getCachePath(),
                historySaveName);
    }

    /**
     * Moves a repeated query to the front and keeps the five newest. For example, [b,a,c,d,e] plus
     * "a" gives [a,b,c,d,e]; then "f" gives [f,a,b,c,d,e], trimmed to [f,a,b,c,d].
     */
    private void saveHistory(String history) {
        Log.e("saveHistory", history);
        List<String> list = this.getHistorySearchList();
        if (list == null) {
            list = new ArrayList<String>();
        }
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (history.equals(list.get(i))) {
                    list.remove(i);
                }
            }

        }
        list.add(0, history);
        if (list.size() > 5) {
            List<String> listTmp = new ArrayList<String>();
            for (int i = 0; i < 5; i++) {
                listTmp.add(list.get(i));
            }
            list.clear();
            list.addAll(listTmp);
            listTmp.clear();
        }
        this.saveHistorySearchList(list);
    }

    /**
     * Deletes the history file, then reloads history, which clears the list on screen.
     */
    private void cleanHistory() {
        this.deleteFile(MyApp.getInstance().getCachePath(), historySaveName);
        this.showSearchHistory();
    }

    /**
     * Returns id, type and the optional complex object to the calling activity with result code
     * 722, then closes this screen.
     */
    private void CallBackGuid(int id, int type, ComplexObject compObject) {
        MyApp.saveLog("CallBackGuid called="+id+" " + type, "searchResultObject.log");
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putInt("type", type);
        if (compObject != null){
            bundle.putSerializable("compobject", compObject);
        }
        intent.putExtras(bundle);
        setResult(722, intent);
        finish();
    }


}

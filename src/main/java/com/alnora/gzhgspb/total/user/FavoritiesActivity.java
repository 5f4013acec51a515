/*
 * Shows the signed-in user's favorites in a two-column grid, filtered by a spinner, and lets the
 * user select them and delete them on the server. On create, a background task loads the full list
 * into dataList, and loadData copies the subset for the chosen spinner position into sortedList,
 * which the adapter holds and displays by reference. Edit mode is entered from the toolbar menu or
 * by a long press, and it records selections by adapter position in selectedList. Deleting queues
 * the selected items and removes them remotely in DeleteCollectAsyncTask. The callback then drops
 * the items the server confirmed from both lists and from the app-wide collect list. A detail
 * screen opened from the grid can also hand back an item to be removed, through onActivityResult.
 */
package com.alnora.gzhgspb.total.user;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.image.ImageDownLoader;
import com.alnora.gzhgspb.total.DetailActivity;
import com.alnora.gzhgspb.total.MyActivity;
import com.alnora.gzhgspb.total.imagedownloader.ImageDownloaderClass;
import com.alnora.gzhgspb.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.gzhgspb.total.model.CollectReturnObject;
import com.alnora.gzhgspb.total.model.OnRecyclerOnClickListener;
import com.alnora.gzhgspb.total.model.UserObject;
import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn2;
import com.alnora.gzhgspb.total.widget.TintSpinner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own grid click listener, so taps coming from the adapter's view holders come back to
 * onRecyclerOnClick.
 */
public class FavoritiesActivity extends MyActivity implements OnRecyclerOnClickListener {
    private Toolbar toolbar;
    private Drawable modifyDrawable;//修改模式开启的时候的图标，不返回
    private Drawable normalDrawable;//普通模式开启的时候的图标，返回
    private Drawable deleteDrawable;
    private Drawable selectAllDrawable;
    private boolean isModifyMode = false;//是否是修改模式
    /**
     * Read by onBackPressed and onActivityResult: while it is true, back does not leave edit mode
     * and returned items are not removed.
     */
    private boolean isDeleting = false;
    private MenuItem menuItemEdit;
    private MenuItem menuItemDelete;
    private MenuItem menuItemSelectAll;
    private TintSpinner appCompatSpinner;
    private SpinnerAdapter spinnerAdapter;
    private RecyclerView recyclerView;
    private FavoritiesAdapter favoritiesAdapter;
    /**
     * Full list as returned by the server; the filtered subsets are always built from it.
     */
    private List<Object> dataList;
    /**
     * The adapter keeps this same list object, so it is changed in place with clear, addAll and
     * remove rather than reassigned while the adapter is in use.
     */
    private List<Object> sortedList;
    private ProgressBar progressBar;
    private LinearLayout ll_no_content, ll_not_network, ll_main;
    /**
     * Keys are indexes into sortedList. A missing key and a false value both count as unselected.
     */
    private ArrayMap<Integer, Boolean> selectedList;//保存选中的数据，数据很少，用ArrayMap
    private ProgressDialog progressDialog;//用于删除数据的消息提示
    private AlertDialog alertDialog;//用于询问是否确定删除收藏

    private UserObject userObject;//用户信息

    private List<Object> waitDeleteObjectList;//用于删除的数据

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        userObject = MyApp.getInstance().getUserObject();
        if (userObject == null) {//用户没有登陆
            finish();
            return;
        }
        getData();
    }


    /**
     * Order matters here: the three lists are created before the adapter because the adapter keeps
     * the sortedList reference. closeModifyMode at the end needs toolbar, selectedList and the
     * adapter, which are all assigned above it.
     */
    private void initView() {
        setContentView(R.layout.activity_favorities);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        modifyDrawable = getResources().getDrawable(R.drawable.abc_ic_clear_mtrl_alpha);
        normalDrawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        deleteDrawable = getResources().getDrawable(R.drawable.btn_total_download_delete);
        selectAllDrawable = getResources().getDrawable(R.drawable.btn_selectall);
        appCompatSpinner = (TintSpinner) findViewById(R.id.appCompatSpinner);

        // Spinner order is tied to loadData: position 0 shows everything, 1 shows object type id 0
        // and 2 shows object type id 2.
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.all));
        list.add(getString(R.string.city));
        list.add(getString(R.string.scene));

        spinnerAdapter = new ArrayAdapter<>(this, R.layout.my_simple_list_item, list);
        appCompatSpinner.setAdapter(spinnerAdapter);
        appCompatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every change of filter rebuilds sortedList from dataList using the newly chosen
                // position.
                loadData(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.e("test", "onNothingSelected");
            }
        });

        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        ll_main.setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        ll_no_content = (LinearLayout) findViewById(R.id.ll_no_content);
        ll_no_content.setVisibility(View.GONE);


        ll_not_network = (LinearLayout) findViewById(R.id.ll_not_network);
        ll_not_network.setVisibility(View.GONE);

        dataList = new ArrayList<>();
        sortedList = new ArrayList<>();
        selectedList = new ArrayMap<>();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Two columns; each card is sized to half the screen width in the view holder, so two fill
        // a row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        favoritiesAdapter = new FavoritiesAdapter(sortedList);
        recyclerView.setAdapter(favoritiesAdapter);
        favoritiesAdapter.setListener(this);

        // Starts in normal mode: back icon, spinner visible and no selections.
        closeModifyMode();

        // Both dialog buttons use this listener. Either one dismisses the dialog, and only the
        // negative button starts the deletion.
        DialogInterface.OnClickListener onDialogInterfaceOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE://这个缺省的按钮其实是删除
                        deleteFavorite();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        break;
                }
                dialog.dismiss();
            }
        };

        alertDialog = new AlertDialog.Builder(this, R.style.total_material_design_alert_dialog).setTitle(getString(R.string.hint))
                .setMessage(getString(R.string.is_delete)).setNegativeButton(getString(R.string.delete), onDialogInterfaceOnClickListener)
                .setPositiveButton(getString(R.string.cancel), onDialogInterfaceOnClickListener).create();

        // Cannot be dismissed by back or an outside touch, so it stays up until
        // DeleteCollectAsyncTask dismisses it in onPostExecute.
        progressDialog = new ProgressDialog(this, R.style.total_material_design_alert_dialog);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    /**
     * Kept so the long-press handler can rebuild the menu directly through onPrepareOptionsMenu.
     */
    private Menu menu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        prepareGC();
        super.onDestroy();
    }

    //销毁时，释放数据
    private void prepareGC() {
        dataList = null;
        sortedList = null;
        waitDeleteObjectList = null;
        userObject = null;
        selectedList = null;
        modifyDrawable = null;
        normalDrawable = null;
        deleteDrawable = null;
        selectAllDrawable = null;
        favoritiesAdapter = null;
        System.gc();
    }

    /**
     * Shared by every menu item; edit() tells them apart by comparing the clicked item with the
     * stored MenuItem fields.
     */
    private MenuItem.OnMenuItemClickListener onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            edit(item);
            return true;
        }
    };

    //点击Actionbar的Menu上的文字响应函数
    private void edit(MenuItem menuItem) {
        Log.e("test", "edit");
        // Compared as objects because the edit and delete items are both added with item id 0.
        if (menuItem.equals(menuItemEdit)) {
            if (!isModifyMode) {
                isModifyMode = true;
                openModifyMode();
            } else {
                isModifyMode = false;
                closeModifyMode();
            }
        } else if (menuItem.equals(menuItemSelectAll)) {//全选代表反选，再点就取消选择
            if (isModifyMode) {
                selectAll();
            }
        } else if (menuItem.equals(menuItemDelete)) {//确认删除选中的条目
            if (isModifyMode && getSelectedCount() > 0) {
                alertDialog.show();
            }
        }
    }

    //取得选择数
    private int getSelectedCount() {
        Iterator<Integer> iter = selectedList.keySet().iterator();
        int selectedCount = 0;
        while (iter.hasNext()) {
            boolean b = selectedList.get(iter.next());
            if (b) {//选中了
                selectedCount++;
            }
        }
        return selectedCount;
    }

    //全选
    private void selectAll() {
        boolean selectOrUnSelect = true;
        if (getSelectedCount() == sortedList.size()) {//全选后将反选
            selectOrUnSelect = false;
        }
        // Cleared first, so keys left over from earlier selections do not stay behind; keys are
        // then written for exactly 0 to size-1.
        selectedList.clear();
        for (int i = 0; i < sortedList.size(); i++) {
            if (selectOrUnSelect) {
                selectedList.put(i, true);
            } else {
                selectedList.put(i, false);
            }
        }
        notifyDataSetChanged();
    }

    //开启修改模式
    private void openModifyMode() {
        isModifyMode = true;
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(modifyDrawable);
        toolbar.setNavigationOnClickListener(navigationClickListener);
        appCompatSpinner.setVisibility(View.GONE);
        notifyDataSetChanged();
    }

    //关闭修改模式
    private void closeModifyMode() {
        isModifyMode = false;
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(normalDrawable);
        toolbar.setNavigationOnClickListener(navigationClickListener);
        appCompatSpinner.setVisibility(View.VISIBLE);
        selectedList.clear();
        notifyDataSetChanged();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.e("test", "onPrepareOptionsMenu" + isModifyMode);
        menu.clear();
        if (isModifyMode) {
            menuItemDelete = menu.add(0, 0, 0, getString(R.string.delete));
            menuItemDelete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItemDelete.setIcon(deleteDrawable);
            menuItemDelete.setOnMenuItemClickListener(onMenuItemClickListener);
            menuItemSelectAll = menu.add(0, 1, 0, getString(R.string.select_all));
            menuItemSelectAll.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItemSelectAll.setIcon(selectAllDrawable);
            menuItemSelectAll.setOnMenuItemClickListener(onMenuItemClickListener);
        } else {
            menuItemEdit = menu.add(0, 0, 0, getString(R.string.edit));
            menuItemEdit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItemEdit.setOnMenuItemClickListener(onMenuItemClickListener);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    public void onBackPressed() {
        if (isModifyMode) {
            if (!isDeleting) {
                closeModifyMode();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Holds how many items the latest delete request queued.
     */
    private int nowDeleteCount = 0;//当前要删除的条数


    //删除收藏
    private void deleteFavorite() {
        // The queue list is created once and reused, so each delete starts from an emptied list.
        if (waitDeleteObjectList == null) {
            waitDeleteObjectList = new ArrayList<>();
        }
        waitDeleteObjectList.clear();

        Iterator<Integer> iter = selectedList.keySet().iterator();
        while (iter.hasNext()) {
            int next = iter.next();
            boolean b = selectedList.get(next);
            if (b) {//选中了，想删除,删数据源的哪条数据
                // Keys are positions in sortedList as it was shown when selecting; the spinner is
                // hidden in edit mode, so the filter cannot shift them.
                Object o = sortedList.get(next);
                waitDeleteObjectList.add(o);
            }
        }

        nowDeleteCount = waitDeleteObjectList.size();
        Log.e("devlog", nowDeleteCount + "<<<<<");

        DeleteCollectAsyncTask deleteCollectAsyncTask = new DeleteCollectAsyncTask(waitDeleteObjectList, progressDialog, userObject, new ServerConnectionReturn2() {
            @Override
            public void ServerConnectionReturn2(Object o) {
                List<Object> objects = (List<Object>) o;
                if (sortedList == null || dataList == null) {//页面已销毁，仅同步本地收藏列表
                    for (Object object : objects) {
                        if (object instanceof CollectReturnObject) {
                            CollectReturnObject collectReturnObject = (CollectReturnObject) object;
                            MyApp.getInstance().removeCollectFromCollectList(collectReturnObject.getObject_type_id(), collectReturnObject.getComplex_id());
                        }
                    }
                    return;
                }
                // Each confirmed item is looked up with equals in both lists, because its index in
                // sortedList and its index in dataList can differ while a filter is active.
                for (Object object : objects) {

                    int deleteItem1 = getPosition(object, sortedList);
                    if (deleteItem1 != -1) {
                        sortedList.remove(deleteItem1);
                    }

                    int deleteItem2 = getPosition(object, dataList);
                    if (deleteItem2 != -1) {
                        dataList.remove(deleteItem2);
                    }

                    if (object instanceof CollectReturnObject) {
                        CollectReturnObject collectReturnObject = (CollectReturnObject) object;
                        MyApp.getInstance().removeCollectFromCollectList(collectReturnObject.getObject_type_id(), collectReturnObject.getComplex_id());
                    }
                    // Notified one item at a time, against the list as it is after each removal.
                    // Example: when items 1 and 3 of five are removed, the old item 3 is found at
                    // index 2 once item 1 is gone.
                    favoritiesAdapter.notifyItemRemoved(deleteItem1);
                }
                // Leaving edit mode clears selections whose position keys no longer match the
                // shortened list.
                closeModifyMode();
            }
        });
        deleteCollectAsyncTask.execute();
    }

    //查找对象在列表中的位置，找不到返回-1
    private int getPosition(Object o, List<Object> sortedList) {
        int pos = -1;
        for (int i = 0; i < sortedList.size(); i++) {
            Object object = sortedList.get(i);
            if (object.equals(o)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    //根据Spinner的下标加载数据展示
    private void loadData(int position) {
        Log.e("test", "loadData" + position);
        sortedList.clear();
        if (position == 0) {
            sortedList.addAll(dataList);
        } else if (position == 1) {
            for (Object o : dataList) {
                if (o instanceof CollectReturnObject) {
                    CollectReturnObject collectReturnObject = (CollectReturnObject) o;
                    if (collectReturnObject.getObject_type_id() == 0) {
                        sortedList.add(o);
                    }
                }
            }
        } else if (position == 2) {
            for (Object o : dataList) {
                if (o instanceof CollectReturnObject) {
                    CollectReturnObject collectReturnObject = (CollectReturnObject) o;
                    if (collectReturnObject.getObject_type_id() == 2) {
                        sortedList.add(o);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    private boolean isFirst = true;

    /**
     * The first call, made by closeModifyMode during initView before any data exists, only
     * refreshes the adapter. Every later call also shows ll_no_content when the filtered list is
     * empty and hides it otherwise.
     */
    private void notifyDataSetChanged() {
        favoritiesAdapter.notifyDataSetChanged();
        if (!isFirst) {
            if (sortedList.size() == 0) {
                ll_no_content.setVisibility(View.VISIBLE);
            } else {
                ll_no_content.setVisibility(View.GONE);
            }
        } else {
            isFirst = false;
        }
    }

    /**
     * Fetches the favorites with the stored user credentials; the progressBar is handed to the
     * task.
     */
    private void getData() {
        int u_type = userObject.getU_type();
        String phone = userObject.getUser_phone();
        String pw = userObject.getPw();
        GetRouteLineCollectAsyncTask getUserCollectListAsyncTask = new GetRouteLineCollectAsyncTask(u_type, phone, pw, new GetRouteLineCollectAsyncTask.OnRouteLineCollectAsyncTaskFinish() {
            @Override
            public void onRouteLineCollectAsyncTaskFinish(int status, Object o) {
                if (dataList == null) {//页面已销毁
                    return;
                }
                // Only status 111 is taken as a completed request. Any other status leads to the
                // network error view.
                if (status == 111) {
                    if (o != null) {
                        Log.e("test", "获取到了");
                        List<Object> objectList = (List<Object>) o;
                        if (objectList.size() > 0) {
                            dataList.clear();
                            dataList.addAll(objectList);
                            // Applies the filter that is currently selected, so a choice made
                            // before the data arrived is kept.
                            loadData(appCompatSpinner.getSelectedItemPosition());
                            ll_main.setVisibility(View.VISIBLE);
                        } else {//获取数组长度为0，表示没有数据
                            showNoDataView();
                        }
                    } else {
                        Log.e("test", "列表为空");
                        showNoDataView();
                    }
                } else {
                    Log.e("test", "网有问题");
                    // getHandler is null when the toolbar is not attached to a window; in that
                    // case the error view is not posted at all. Otherwise it is shown after 150
                    // ms.
                    if (toolbar.getHandler() != null) {
                        toolbar.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showNoNetworkView();
                            }
                        }, 150);
                    }
                }
            }
        }, progressBar);
        getUserCollectListAsyncTask.setSelector(Integer.MAX_VALUE);
        getUserCollectListAsyncTask.execute();
    }

    //没有数据，应该让点击“编辑”的时候失效，Spinner消失，让这个没有内容的View显示
    private void showNoDataView() {
        // Used both when loading finds nothing and when the last item is removed after returning
        // from the detail screen.
        ll_main.setVisibility(View.VISIBLE);
        appCompatSpinner.setVisibility(View.GONE);
        toolbar.setTitle(getString(R.string.my_favorite));
        menuItemEdit.setVisible(false);
        ll_no_content.setVisibility(View.VISIBLE);
    }

    //没有数据，应该让点击“编辑”的时候失效，Spinner消失，让这个网络错误View显示
    private void showNoNetworkView() {
        ll_main.setVisibility(View.VISIBLE);
        appCompatSpinner.setVisibility(View.GONE);
        toolbar.setTitle(getString(R.string.my_favorite));
        menuItemEdit.setVisible(false);
        ll_not_network.setVisibility(View.VISIBLE);
    }


    @Override
    @SuppressLint("NewApi")
    public void onRecyclerOnClick(int position, Object... o) {
        if (isModifyMode) {
            Log.e("devlog", "让他选中或不选中");
            // A missing key counts as unselected, so the first tap on an item selects it.
            Boolean b = selectedList.get(position);
            boolean isSelected = false;
            if (b != null) {
                isSelected = b;
            }
            selectedList.put(position, !isSelected);
            // Rebinds only this cell, which shows or hides its selection overlay.
            favoritiesAdapter.notifyItemChanged(position);
        } else {
            Log.e("devlog", "点按");
            // In normal mode, opens the detail screen with the item's fields. If the item is not a
            // CollectReturnObject, id and type stay -1 and the name and image stay null.
            Intent intent = new Intent(this, DetailActivity.class);
            Bundle bundle;
            int id = -1;
            int type = -1;
            String name = null;
            String image = null;
            int image_type = -1;

            if (o[1] instanceof CollectReturnObject) {
                CollectReturnObject collectReturnObject = (CollectReturnObject) o[1];
                Log.e("devlog5", collectReturnObject.toString());
                id = collectReturnObject.getComplex_id();
                type = collectReturnObject.getObject_type_id();
                name = collectReturnObject.getName();
                image_type = ImageDownloaderClass.mid;
                image = collectReturnObject.getThumb_file_md5();
            }

            bundle = new Bundle();
            bundle.putInt("id", id);
            bundle.putInt("type", type);

            bundle.putString("name", name);
            bundle.putInt("image_type", image_type);
            bundle.putString("image", image);

            intent.putExtras(bundle);
            // Request code 111 is the one onActivityResult checks for.
            startActivityForResult(intent, 111);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111 && resultCode == RESULT_OK) {
            Log.e("devlog", "onActivityResult");
            if (data != null) {
                int id = data.getIntExtra("id", -1);
                int type = data.getIntExtra("type", -1);
                Log.e("id", "" + id);
                Log.e("type", "" + type);
                if (id != -1 && type != -1) {
                    if (!isDeleting) {
                        if (!isModifyMode) {
                            int position = getItemPosition(id, type);
                            Log.e("devlog", position + "");
                            if (position != -1) {
                                sortedList.remove(position);
                                // An emptied list switches to the no-data view and a full refresh;
                                // otherwise only the removed position is animated out.
                                if (sortedList.size() == 0) {
                                    showNoDataView();
                                    favoritiesAdapter.notifyDataSetChanged();
                                } else {
                                    favoritiesAdapter.notifyItemRemoved(position);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Matches on complex id and object type id together. Entries that are not CollectReturnObject
     * keep -1 and can never match.
     */
    private int getItemPosition(int id, int type) {
        int position = -1;
        for (int i = 0; i < sortedList.size(); i++) {
            Object object = sortedList.get(i);

            int thisId = -1;
            int thisType = -1;

            if (object instanceof CollectReturnObject) {
                CollectReturnObject collectReturnObject = (CollectReturnObject) object;
                thisId = collectReturnObject.getComplex_id();
                thisType = collectReturnObject.getObject_type_id();
            }
            if (thisId != -1 && thisType != -1) {
                if (thisId == id && thisType == type) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Binds each entry of the list it was given, which is the activity's sortedList. It reads
     * isModifyMode and selectedList from the activity to draw the selection state.
     */
    public class FavoritiesAdapter extends RecyclerView.Adapter<FavoritiesAdapter.FavoritiesViewHolder> {

        private List<Object> list;
        private OnRecyclerOnClickListener listener;
        private Drawable drawable;

        public FavoritiesAdapter(List<Object> list) {
            this.list = list;
            // Stable ids are simply positions, as returned by getItemId.
            setHasStableIds(true);

            // One placeholder drawable, built from the downloader's default bitmap, is shared as
            // the image background by every holder.
            drawable = new BitmapDrawable(getResources(), ImageDownLoader.getDefaultBitmap());
        }

        @Override
        public void onViewRecycled(FavoritiesViewHolder holder) {
            super.onViewRecycled(holder);
            holder.imageView.setImageBitmap(null);
            Log.e("devlog", "onViewRecycled");
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public FavoritiesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_favorite_adapter, parent, false);
            return new FavoritiesViewHolder(view, listener);
        }

        @Override
        public void onBindViewHolder(FavoritiesViewHolder holder, final int position) {
            // Fields stay null for entries that are not CollectReturnObject; then no image is
            // requested and the text is left as it was.
            Object object = list.get(position);
            // Reset first because holders are reused; it is made visible again below only for a
            // selected item in edit mode.
            holder.ll_selected.setVisibility(View.GONE);
            String thumb_id = null;
            String name = null;
            if (object instanceof CollectReturnObject) {
                CollectReturnObject collectReturnObject = (CollectReturnObject) object;
                thumb_id = collectReturnObject.getThumb_file_md5();
                name = collectReturnObject.getName();
            }

            if (thumb_id != null) {
                boolean needLoadImage = true;
                if (needLoadImage) {
                    String finalImageName = thumb_id;
                    // The tag records which image this ImageView should show, so the download
                    // callback can check that the holder was not rebound meanwhile.
                    holder.imageView.setTag(finalImageName);
                    MyApp.getInstance().loadMidImageUnlimted(thumb_id, holder.imageView, new OnImageDownloadedReturn() {
                        @Override
                        public void onSuccess(final Bitmap bmp, Object o1, final ImageView iv, boolean isFromMemory) {
                            //只有ImageView仍对应这张图片时才设置，防止复用错位
                            if (holder.imageView.getTag() != null && finalImageName.equals(holder.imageView.getTag())) {
                                // setImageBitmap is posted to the main thread, since it touches a
                                // view from inside the download callback.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.imageView.setImageBitmap(bmp);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailed() {
                            Log.e("devlog", "onFailed");
                        }
                    });
                }
            }
            if (name != null) {
                holder.textView.setText(name);
            }

            if (isModifyMode) {
                boolean isSelect = false;
                Boolean b = selectedList.get(position);
                if (b != null) {
                    isSelect = b;
                }
                if (isSelect) {
                    holder.ll_selected.setVisibility(View.VISIBLE);
                }
            } else {
                holder.ll_selected.setVisibility(View.GONE);
            }


            // Clicks are wired only when a listener was set before the holder was created, because
            // the holder copies the listener in its constructor.
            if (holder.listener != null) {
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the position captured at bind time, the image view and the item;
                        // onRecyclerOnClick reads the item at index 1.
                        holder.listener.onRecyclerOnClick(position, holder.imageView, object);
                    }
                });
            }

            // Outside edit mode, a long press enters edit mode, rebuilds the menu and selects the
            // pressed item through the normal click path. In edit mode it returns false, so the
            // long press is not consumed.
            holder.view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    boolean z = true;
                    if (!isModifyMode) {
                        openModifyMode();
                        // Uses the menu stored in onCreateOptionsMenu.
                        onPrepareOptionsMenu(menu);
                        if (holder.listener != null) {
                            holder.listener.onRecyclerOnClick(position, holder.imageView, object);
                        }
                    } else {
                        z = false;
                    }
                    return z;
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public void setListener(OnRecyclerOnClickListener listener) {
            this.listener = listener;
        }

        /**
         * Holds the views of one grid card and the click listener copied from the adapter when the
         * holder was created.
         */
        public class FavoritiesViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout ll_main;
            public ImageView imageView;
            public TextView textView;
            public LinearLayout ll_selected;
            public OnRecyclerOnClickListener listener;
            public View view;//这个View用于获取点击事件，使得点击任何区域都触发item点击
            private Object tag;

            public void setTag(Object tag) {
                this.tag = tag;
            }

            public Object getTag() {
                return tag;
            }


            /**
             * Makes the card square, with each side half the screen width. Example: a screen width
             * of 1080 gives a 540 by 540 card.
             */
            public FavoritiesViewHolder(View itemView, OnRecyclerOnClickListener onRecyclerOnClickListener) {
                super(itemView);
                ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
                imageView = (ImageView) itemView.findViewById(R.id.imageView);
                textView = (TextView) itemView.findViewById(R.id.textView);
                ll_selected = (LinearLayout) itemView.findViewById(R.id.ll_selected);
                listener = onRecyclerOnClickListener;
                view = itemView.findViewById(R.id.view);

                imageView.setBackgroundDrawable(drawable);
                ViewGroup.LayoutParams lp_main = ll_main.getLayoutParams();
                int cardWidth = screenWidth() / 2;
                lp_main.height = cardWidth;
                lp_main.width = cardWidth;
                ll_main.setLayoutParams(lp_main);
            }
        }
    }

    /**
     * Removes each queued favorite on the server with one request per item, off the main thread.
     * It then passes the list of items that were removed to the callback on the main thread.
     */
    public class DeleteCollectAsyncTask extends AsyncTask<Void, Integer, Integer> {
        private List<Object> objects;
        private ProgressDialog progressDialog;
        private ServerConnectionReturn2 serverConnectionReturn;
        private UserObject userObject;
        private List<Object> onSuccessList;

        public DeleteCollectAsyncTask(List<Object> objects, ProgressDialog progressDialog, UserObject userObject, ServerConnectionReturn2 serverConnectionReturn) {
            this.objects = objects;
            this.progressDialog = progressDialog;
            this.serverConnectionReturn = serverConnectionReturn;
            this.userObject = userObject;
            onSuccessList = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the blocking progress dialog before any request starts.
            if (!isCancelled()) {
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (!isCancelled()) {
                // Entries that are not CollectReturnObject keep id and type at -1 and are skipped
                // without a request.
                for (int i = 0; i < objects.size(); i++) {
                    int id = -1;
                    int o_type = -1;
                    Object object = objects.get(i);
                    if (object instanceof CollectReturnObject) {
                        CollectReturnObject collectReturnObject = (CollectReturnObject) object;
                        id = collectReturnObject.getComplex_id();
                        o_type = collectReturnObject.getObject_type_id();
                    }
                    if (id != -1 && o_type != -1) {
                        Log.e("devlog", "id:" + id + ",o_type:" + o_type);
                        ConnectServerObject connectServerObject = new ConnectServerObject();
                        IOStatusObject ioStatusObject = connectServerObject.removeCollect(id, o_type, userObject.getU_type(), userObject.getUser_phone(), userObject.getPw());
                        // An item counts as removed only when the request status is 111 and the
                        // JSON in the response has a status field equal to 180.
                        if (ioStatusObject.getStatus() == 111) {
                            String raw = ioStatusObject.getRaw();
                            int error = -1;
                            // A response that cannot be parsed leaves error at -1, so that item is
                            // not reported as removed.
                            try {
                                error = new JSONObject(raw).getInt("status");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (error == 180) {
                                onSuccessList.add(object);
                            }
                        }
                    }
                }
            }
            // The result value is not used; the removed items are handed over through
            // onSuccessList.
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // The callback runs before the dialog is dismissed, and neither happens if the task
            // was cancelled.
            if (!isCancelled()) {
                serverConnectionReturn.ServerConnectionReturn2(onSuccessList);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }
}

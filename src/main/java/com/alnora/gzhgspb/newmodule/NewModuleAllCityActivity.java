/*
 * Shows a four-column grid of cities whose tappable cells open NewModuleCityActivity. onCreate
 * reads the intent extras, builds the toolbar and grid, then calls getData. If a "countryid" extra
 * gives a non-negative id, getData fills the grid from the local cities of that country that have
 * voice items. Otherwise it starts a background task whose continents become full-width header
 * rows, each followed by its cities. The activity and the adapter share one list: the activity
 * fills it, then calls notifyDataSetChanged.
 */
package com.alnora.gzhgspb.newmodule;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.CountryObject;
import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.newmodule.objects.CityOrCountryVoiceJSONObject;
import com.alnora.gzhgspb.newmodule.objects.ContinentJSONObject;
import com.alnora.gzhgspb.newmodule.util.BitmapSizeCalcUtil;
import com.alnora.gzhgspb.newmodule.util.GetVoiceListAsyncTask;
import com.alnora.gzhgspb.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.gzhgspb.total.model.DownloadDataPackageObject;

import java.util.ArrayList;
import java.util.List;

public class NewModuleAllCityActivity extends AppCompatActivity {
    /**
     * Intent extra key read in onCreate; onItemPress also writes it, always as false, into the
     * extras for the next activity.
     */
    public static final String FLAG_NEED_DOWNLOAD_DATA_WHEN_IN = "FLAG_NEED_DOWNLOAD_DATA_WHEN_IN";
    /**
     * -1 means no country was given; getData treats any value >= 0 as country mode.
     */
    private int iCountryId = -1;
    /**
     * Becomes true only when the intent carries the extra set to true; otherwise it stays at the
     * default false.
     */
    private boolean NEED_DOWNLOAD_DATA_WHEN_IN;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    /**
     * The adapter gets this same list instance, so adding to or clearing it here changes what the
     * grid shows after notifyDataSetChanged.
     */
    private List<Object> recyclerViewDataSource;
    private NewModuleCityListAdapter adapter;
    private List<ContinentJSONObject> dataList;
    /**
     * Placeholder bitmap, decoded lazily by getDefaultBitmap and recycled in onDestroy.
     */
    private Bitmap defaultBitmap;
    /**
     * Round drawable wrapping defaultBitmap; it is shared by every city cell that is still waiting
     * for its thumbnail.
     */
    private RoundedBitmapDrawable roundedDefaultBitmap;
    private ProgressBar progressBar;
    private Button btn_retry;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent().getBooleanExtra(FLAG_NEED_DOWNLOAD_DATA_WHEN_IN, false)){
            NEED_DOWNLOAD_DATA_WHEN_IN = true;
        }
        Log.e("initITourData", "NewModuleMainActivity NEED_DOWNLOAD_DATA_WHEN_IN="+NEED_DOWNLOAD_DATA_WHEN_IN);

        //参数 start
        if(getIntent() != null){
            Bundle bundle = getIntent().getExtras();
            if(bundle != null) {
                // A missing key gives "", which leaves iCountryId at -1, so the activity loads the
                // full list.
                String strCountryId = bundle.getString("countryid", "");
                if(!strCountryId.equals("")){
                    iCountryId = DataLoad.getIntVal(strCountryId);
                }
            }
        }
        //参数 end


        setContentView(R.layout.activity_new_module_main);

        //calc width
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(this.getString(R.string.new_module_city_list));
        toolbar.setTitleTextColor(Color.WHITE);
        // The back arrow only finishes this activity.
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        btn_retry = (Button)findViewById(R.id.btn_retry);
        // Retry runs the same path again with the unchanged id; getData first hides this button
        // and the progress bar.
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData(iCountryId);
            }
        });

        // Must exist before the adapter is built below, because the adapter keeps this reference
        // instead of a copy.
        recyclerViewDataSource = new ArrayList<>();
        //init recyclerView start
        GridLayoutManager gridLayoutManager = new GridLayoutManager(recyclerView.getContext(), spanCount);
        // Continent headers take all spanCount columns, so each one fills its own row. City items
        // take one column, so with spanCount 4 up to four cities share a row. The adapter is read
        // lazily here, during layout, after it has been assigned further down.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object object = adapter.dataSource.get(position);
                if (object instanceof CityOrCountryVoiceJSONObject) {
                    return 1;
                } else if (object instanceof ContinentJSONObject) {
                    return spanCount;
                } else {
                    return 0;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);

        adapter = new NewModuleCityListAdapter(recyclerViewDataSource);
        recyclerView.setAdapter(adapter);
        //init recyclerView end

        getData(iCountryId);
    }

    /**
     * 获取数据 入口
     * 按情况判断是加载全部出口，还是国家入口
     */
    private void getData(int iCountryId) {
        btn_retry.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        // For example, countryid "12" parses to 12 and takes the local country path; with no
        // extra, the id stays -1 and the data is fetched in the background.
        if(iCountryId >= 0){
            getData_countryversion(iCountryId);
        }else {
            getData_all();
        }
    }

    /**
     * 获取某国家下入口 的数据
     */
    private void getData_countryversion(int iCountryId) {
        // The result is cast to CountryObject; null adds nothing, so the grid stays empty and no
        // retry button appears.
        CountryObject countryObject = (CountryObject)TourDataTool.getCompleteTourDataForId(iCountryId, 1);
        if(countryObject != null){
            // This path adds no continent headers, so every entry is a one-column city cell. It
            // appends without clearing the list first.
            List<ITourData> allCityList = countryObject.getAllITourData();
            Log.e("loadDataWhenCountryMode", "loadDataWhenCountryMode() allCityList="+allCityList.size());
            for(int i=0; i<allCityList.size(); i++){
                ITourData itData = allCityList.get(i);
                Log.e("loadDataWhenCountryMode", "loadDataWhenCountryMode() itData="+itData.getTourName()+" "+itData.getTrueVoiceNum());
                // Cities with no voice items are left out of the grid.
                if(itData.getTrueVoiceNum() > 0){
                    CityOrCountryVoiceJSONObject cityOrCountryVoiceJSONObject = TourDataTool.getCityOrCountryVoiceJSONObject(itData);
                    Log.e("loadDataWhenCountryMode", "loadDataWhenCountryMode() before added");
                    recyclerViewDataSource.add(cityOrCountryVoiceJSONObject);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取全部数据 后台访问获取
     */
    private void getData_all(){
        // The spinner stays visible until one of the two callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);
        GetVoiceListAsyncTask getVoiceListAsyncTask = new GetVoiceListAsyncTask(new GetVoiceListAsyncTask.OnGetVoiceListInterface() {
            @Override
            public void onGetVoiceListSuccess(Object data) {
                // Flattens the tree into the list: each continent header, then the cities under
                // each of its countries; the country objects themselves are not added. For
                // example, a continent with countries holding 3 cities and a null sub list yields
                // one header plus 3 cells.
                if(data != null && data instanceof List){
                    dataList = (List<ContinentJSONObject>)data;
                    // Clearing first keeps a successful retry from duplicating entries.
                    recyclerViewDataSource.clear();

                    for(int i=0; i<dataList.size(); i++){
                        ContinentJSONObject continentJSONObject = dataList.get(i);
                        recyclerViewDataSource.add(continentJSONObject);

                        for(int j=0; j<continentJSONObject.sub.size(); j++){
                            CityOrCountryVoiceJSONObject cityOrCountryVoiceJSONObject = continentJSONObject.sub.get(j);
                            if(cityOrCountryVoiceJSONObject.sub != null){
                                for(int k=0; k<cityOrCountryVoiceJSONObject.sub.size(); k++) {
                                    recyclerViewDataSource.add(cityOrCountryVoiceJSONObject.sub.get(k));
                                }
                            }
                        }
                    }

                    adapter.notifyDataSetChanged();
                }
                // Also reached when data is not a List; the grid then stays as it was and no retry
                // button is offered.
                progressBar.setVisibility(View.GONE);
                btn_retry.setVisibility(View.GONE);
            }

            @Override
            public void onGetVoiceListFailed() {
                // INVISIBLE keeps the spinner's layout space while the retry button is shown.
                progressBar.setVisibility(View.INVISIBLE);
                btn_retry.setVisibility(View.VISIBLE);
            }
        });
        getVoiceListAsyncTask.execute();
    }

    @Override
    protected void onDestroy() {
        // The rounded drawable wraps defaultBitmap, so the reference to it is dropped together
        // with the recycled bitmap.
        if(defaultBitmap != null && !defaultBitmap.isRecycled() ){
            roundedDefaultBitmap = null;
            defaultBitmap.recycle();
            defaultBitmap = null;
        }
        System.gc();

        super.onDestroy();
    }

    /**
     * Shared by the layout manager, the span lookup and the cell-width calculation in the city
     * view holder.
     */
    private static int spanCount = 4;
    /**
     * Two view types, keyed by the class of each entry in the shared list: continent objects
     * become title rows, city objects become image cells.
     */
    class NewModuleCityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        public static final int VIEW_HOLDER_TYPE_TITLE = 1;
        public static final int VIEW_HOLDER_TYPE_CITY = 2;

        private List<Object> dataSource;

        public NewModuleCityListAdapter(List<Object> dataSource){
            this.dataSource = dataSource;
        }

        @Override
        public int getItemViewType(int position) {
            // Any other class falls back to the default type 0. onCreateViewHolder has no branch
            // for 0 and returns null for it.
            Object object = dataSource.get(position);
            if(object instanceof ContinentJSONObject){
                return VIEW_HOLDER_TYPE_TITLE;
            }else if(object instanceof CityOrCountryVoiceJSONObject){
                return VIEW_HOLDER_TYPE_CITY;
            }else{
                return super.getItemViewType(position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;

            if(viewType == VIEW_HOLDER_TYPE_CITY){
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.view_new_module_main_activity_city_view_holder, parent, false);
                viewHolder = new NewModuleMainActivityCityViewHolder(view);

            }else if(viewType == VIEW_HOLDER_TYPE_TITLE){
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.view_new_module_main_activity_title_view_holder, parent, false);
                viewHolder = new NewModuleMainActivityTitleViewHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof NewModuleMainActivityCityViewHolder){
                CityOrCountryVoiceJSONObject cityOrCountryVoiceJSONObject = (CityOrCountryVoiceJSONObject)dataSource.get(position);
                final NewModuleMainActivityCityViewHolder viewHolder = (NewModuleMainActivityCityViewHolder)holder;
                viewHolder.textView.setText(cityOrCountryVoiceJSONObject.name);

                //only reload the image when the tag no longer matches this item
                final String key = cityOrCountryVoiceJSONObject.thumb_md5;
                boolean needAddPic = false;
                // A recycled holder still showing the same thumbnail key is left as it is. This
                // avoids flashing the placeholder and starting a second load when the same item is
                // bound again.
                if(viewHolder.imageView.getTag() == null){
                    needAddPic = true;
                }else if(!viewHolder.imageView.getTag().equals(key)){
                    needAddPic = true;
                }
                if(needAddPic) {
                    // The size comes from the layout params set in the city holder's constructor;
                    // only the first call's size matters, because the placeholder is cached.
                    viewHolder.imageView.setImageDrawable(getDefaultBitmap(viewHolder.imageView.getLayoutParams().width,
                            viewHolder.imageView.getLayoutParams().height));
                    // The tag records which thumbnail this cell expects, so both this check and
                    // the async callback can compare against it.
                    viewHolder.imageView.setTag(key);
                    MyApp.getInstance().loadMidImageUnlimted(key, viewHolder.imageView, new OnImageDownloadedReturn() {
                        @Override
                        public void onSuccess(Bitmap bmp, Object name, ImageView iv, boolean isFromMemory) {
                            // By the time the load finishes, the holder may have been rebound to
                            // another city; a key that no longer matches the tag means the bitmap
                            // is dropped.
                            if (key.equals(viewHolder.imageView.getTag())) {
                                if (bmp != null) {
                                    Bitmap newBmp = cropBitmapToSquare(bmp);
                                    final RoundedBitmapDrawable roundedBitmapDrawable =  RoundedBitmapDrawableFactory.create(getResources(), newBmp);
                                    roundedBitmapDrawable.setCornerRadius(bmp.getWidth()/2);

                                    // Posts the drawable change to the UI thread, whatever thread
                                    // the image callback runs on.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            viewHolder.imageView.setImageDrawable(roundedBitmapDrawable);
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                }

            }else if(holder instanceof NewModuleMainActivityTitleViewHolder){
                ContinentJSONObject continentJSONObject = (ContinentJSONObject)dataSource.get(position);
                final NewModuleMainActivityTitleViewHolder viewHolder = (NewModuleMainActivityTitleViewHolder)holder;
                viewHolder.tv_title.setText(continentJSONObject.name);
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list.
            return dataSource == null?
                    0:
                    dataSource.size();
        }

        public class NewModuleMainActivityTitleViewHolder extends RecyclerView.ViewHolder{
            public TextView tv_title;

            public NewModuleMainActivityTitleViewHolder(View itemView){
                super(itemView);

                tv_title = (TextView)itemView.findViewById(R.id.tv_title);
            }
        }

        public class NewModuleMainActivityCityViewHolder extends RecyclerView.ViewHolder{
            public ImageView imageView;
            public TextView textView;
            public LinearLayout linearLayout;

            @SuppressLint("NewApi")
            public NewModuleMainActivityCityViewHolder(View itemView){
                super(itemView);
                //calc width
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // For example, a 1080 px wide screen gives 1080/4 = 270 px per column; with 15 px
                // padding on each side the image becomes a 240 x 240 square.
                int width = displayMetrics.widthPixels/spanCount;

                linearLayout = (LinearLayout)itemView.findViewById(R.id.linearLayout);
                imageView = (ImageView)itemView.findViewById(R.id.imageView);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.width = width - linearLayout.getPaddingLeft() -linearLayout.getPaddingRight();
                layoutParams.height = layoutParams.width;

                textView = (TextView)itemView.findViewById(R.id.textView);
                // setTextAlignment needs API 17, hence this check and the NewApi suppression on
                // the constructor.
                if(Build.VERSION.SDK_INT >= 17) {
                    textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }

                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item is read at click time by layout position. Only city holders get
                        // this listener, so the cast matches the entry types.
                        int position = getLayoutPosition();
                        onItemPress((CityOrCountryVoiceJSONObject)dataSource.get(position));
                    }
                });
            }
        }
    }

    /**
     * Decodes the placeholder once, sampled down toward a square of the smaller requested side,
     * and caches both the bitmap and its round drawable. Later calls ignore their arguments and
     * return the cached drawable. RGB_565 uses 2 bytes per pixel instead of 4.
     */
    private Drawable getDefaultBitmap(int width, int height){

        if(defaultBitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // A bounds-only decode fills the source dimensions in options without allocating
            // pixels; computeSampleSize needs those dimensions.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.default_no_pictrue, options);

            //将默认图片缩放 start
            if (width >= height) {
                // Uses the smaller side; for example, 200 x 240 gives 200, so the target is 200 *
                // 200 = 40000 pixels.
                width = height;
            }
            options.inSampleSize = BitmapSizeCalcUtil.computeSampleSize(options, -1, width * width);
            options.inJustDecodeBounds = false;
            Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_no_pictrue, options);
            //将默认图片缩放 end

            //recycle start
            if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
                defaultBitmap.recycle();
                defaultBitmap = null;
            }
            //recycle end
            defaultBitmap = tempBitmap;

            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), defaultBitmap);
            // A radius of half the width turns a square bitmap into a circle.
            roundedBitmapDrawable.setCornerRadius(defaultBitmap.getWidth() / 2);
            roundedBitmapDrawable.setAntiAlias(true);

            roundedDefaultBitmap = roundedBitmapDrawable;
        }
        return roundedDefaultBitmap;
    }

    /**
     * cityItem 被点击的时候调用，并根据 cityItem 的信息，跳转到相应activity
     */
    private void onItemPress(CityOrCountryVoiceJSONObject cityOrCountryVoiceJSONObject){
        // The target activity gets the city's id, type and name inside one serializable package
        // under the key "object".
        Intent intent = new Intent(this, NewModuleCityActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean(FLAG_NEED_DOWNLOAD_DATA_WHEN_IN, false);
        DownloadDataPackageObject downloadDataPackageObject = new DownloadDataPackageObject();
        downloadDataPackageObject.id = cityOrCountryVoiceJSONObject.complex_id;
        downloadDataPackageObject.type = cityOrCountryVoiceJSONObject.object_type_id;
        downloadDataPackageObject.name = cityOrCountryVoiceJSONObject.name;
        downloadDataPackageObject.ActivityStyleType = 1;
        bundle.putSerializable("object",downloadDataPackageObject);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 将图像从中间剪切成正方形，边长为较短的一边
     */
    private Bitmap cropBitmapToSquare(Bitmap bmp){
        // Crops the centre into a square whose side is the shorter edge. For 400 x 300, x = 200 -
        // 150 = 50 gives a 300 x 300 square, and the second call then copies it whole, since its y
        // offset is 0.
        if(bmp.getWidth() >= bmp.getHeight()){
            bmp = Bitmap.createBitmap(
                    bmp,
                    bmp.getWidth()/2 - bmp.getHeight()/2,
                    0,
                    bmp.getHeight(),
                    bmp.getHeight()
            );
        }

        // Handles portrait images: for 300 x 500, y = 250 - 150 = 100 keeps the middle 300 x 300.
        return Bitmap.createBitmap(
                bmp,
                0,
                bmp.getHeight()/2 - bmp.getWidth()/2,
                bmp.getWidth(),
                bmp.getWidth()
        );
    }
}

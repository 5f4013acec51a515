/*
 * Shows a full-screen pager of images and lets the user add or remove each one from the shared
 * selection in PictureSelectActivity.selectedList. The intent's "id" extra picks the pages: 0
 * copies the current selection, 1 takes the first string of each fileURLs entry and starts at the
 * "pos" extra, and any other value closes the activity at once. InitImageAsyncTask decodes each
 * page off the UI thread into a cache keyed by path. destroyItem recycles a page's bitmap when the
 * page leaves, and onDestroy recycles the rest. Each checkbox change edits the shared list, then
 * refreshes the counter, the title and the Finish item, which returns RESULT_OK.
 */
package com.alnora.gzhgspb.pictureselector;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.total.MyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImagePreviewActivity extends MyActivity implements ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Built once in onCreate and never changed later, so the page count stays fixed while the
     * selection changes.
     */
    private List<String> previewList;

    private MenuItem menu_Finish;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private PicPageAdapter picPageAdapter;
    private TextView tv_album_name;
    private CheckBox checkBox;
    /**
     * Created on the adapter's first call and filled only in InitImageAsyncTask.onPostExecute.
     */
    private Map<String, Bitmap> cache;
    /**
     * Index of the visible page; updatePos and onCheckedChanged use it to find the path the
     * checkbox stands for.
     */
    private int pos = 0;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // With the default of -1, neither branch runs, previewList stays null and the guard below
        // finishes the activity.
        int id = getIntent().getIntExtra("id",-1);
        if(id==0) {
            previewList = new ArrayList<String>(PictureSelectActivity.selectedList);// 预览副本，取消勾选不影响页数
        }else if(id==1){
            previewList = new ArrayList<String>();
            previewList.clear();
            for(int i=0;i<PictureSelectActivity.fileURLs.size();i++){
                String[] urls = PictureSelectActivity.fileURLs.get(i);
                previewList.add(urls[0]);
            }
            pos = getIntent().getIntExtra("pos",pos);
            Log.e("previewdebug", "pos:" + pos);
        }
        if(previewList==null){
            finish();
            return;
        }
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.setStatusBarColor(Color.parseColor("#000000"));
        }
        setContentView(R.layout.activity_imagepreview);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tv_album_name  = (TextView)findViewById(R.id.tv_album_name);
        checkBox = (CheckBox)findViewById(R.id.checkBox);
        // The listener is set before updatePos runs, so the first setChecked(true) on an already
        // selected page calls onCheckedChanged; that call finds the path present and only
        // refreshes the views.
        checkBox.setOnCheckedChangeListener(this);
        picPageAdapter = new PicPageAdapter();
        viewPager.setAdapter(picPageAdapter);
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(pos);
        // Called directly because updatePos reads pos itself, so the counter and checkbox match
        // the starting page.
        updatePos();
        updateToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu_Finish = menu.add(getString(R.string.finish));
        menu_Finish.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu_Finish.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                setResult(Activity.RESULT_OK);
                finish();
                return true;
            }
        });
        // The menu can be created after onCreate's updateToolbar ran while menu_Finish was still
        // null, so Finish is enabled here too, but only when at least one path is selected.
        if(PictureSelectActivity.selectedList==null || PictureSelectActivity.selectedList.size()<=0){
            if(menu_Finish!=null){
                menu_Finish.setEnabled(false);
            }
        }else{
            if(menu_Finish!=null){
                menu_Finish.setEnabled(true);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeping pos current is what lets the checkbox act on the page in view.
        pos = position;
        Log.e("previewdebug", "onPageSelected:" + pos);
        updatePos();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    private void updateToolbar(){
        // For example, with 2 paths selected and 5 pages the title reads the select_picture string
        // followed by "(2/5)".
        toolbar.setTitle(String.format("%s(%d/%d)",getString(R.string.select_picture),PictureSelectActivity.selectedList.size(),previewList.size()));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if(PictureSelectActivity.selectedList==null || PictureSelectActivity.selectedList.size()<=0){
            if(menu_Finish!=null){
                menu_Finish.setEnabled(false);
            }
        }else{
            if(menu_Finish!=null){
                menu_Finish.setEnabled(true);
            }
        }
    }

    private void updatePos(){
        // Shows the page number counting from one, e.g. pos 0 of 5 pages gives "1/5".
        tv_album_name.setText(String.format("%d/%d", pos + 1, previewList.size()));
        // setChecked calls onCheckedChanged only when the state really changes, and that call then
        // finds the list already in step.
        if(PictureSelectActivity.selectedList.contains(previewList.get(pos))){
            checkBox.setChecked(true);
        }else{
            checkBox.setChecked(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Bitmaps of pages still on screen remain in the cache at this point and are recycled
        // here.
        if(cache!=null && cache.size()>0){
            Iterator<String> iterator = cache.keySet().iterator();
            while(iterator.hasNext()){
                String key = iterator.next();
                Bitmap bitmap = cache.get(key);
                if(bitmap!=null && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        List<String>  selectedList = PictureSelectActivity.selectedList;
        String photoPath = previewList.get(pos);
        // A linear search by equals; -1 means the path is not selected.
        int existPos = -1;
        for (int i = 0; i < selectedList.size(); i++) {
            String path = selectedList.get(i);
            if(path.equals(photoPath)){
                existPos = i;
                break;
            }
        }
        // Adds only when absent and removes only when present, so repeated callbacks never leave
        // duplicates or remove the wrong entry.
        if(isChecked){
            if(existPos==-1){
                PictureSelectActivity.selectedList.add(photoPath);
            }
        }else{
            if(existPos!=-1){
                PictureSelectActivity.selectedList.remove(existPos);
            }
        }
        updatePos();
        updateToolbar();
    }


    /**
     * Supplies one page per previewList entry; each page view is returned as its own key, so
     * isViewFromObject compares by identity.
     */
    class PicPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return previewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view==o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            ImageView imageView = (ImageView) (((View) object).findViewById(R.id.imageView));
            // The image is cleared before its bitmap is recycled so the view never draws a
            // recycled bitmap.
            imageView.setImageBitmap(null);
            String path = previewList.get(position);
            if(cache==null){
                cache = new HashMap<String, Bitmap>();
            }
            // Recycled bitmaps stay in the cache and are decoded again in instantiateItem
            Bitmap bitmap = cache.get(path);
            if(bitmap!=null && !bitmap.isRecycled()){
                bitmap.recycle();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View inflate = LayoutInflater.from(container.getContext()).inflate(R.layout.page_adapter_image_preview, container, false);
            ImageView imageView = (ImageView)(inflate.findViewById(R.id.imageView));
            if(cache==null){
                cache = new HashMap<String, Bitmap>();
            }
            String path = previewList.get(position);
            Bitmap bitmap = cache.get(path);
            // Decodes when there is no entry or the entry was recycled when its page left;
            // otherwise the cached bitmap is reused.
            if(bitmap==null || bitmap.isRecycled()){
                InitImageAsyncTask initImageAsyncTask = new InitImageAsyncTask(path,imageView);
                initImageAsyncTask.execute();
            }else{
                imageView.setImageBitmap(bitmap);
            }
            // The inflated view is added and returned as the page key that destroyItem later gets
            // back.
            container.addView(inflate);
            return inflate;
        }
    }

    /**
     * Decodes one file at roughly screen size, then caches it and shows it in the given ImageView
     * on the UI thread.
     */
    private class InitImageAsyncTask extends AsyncTask<Void,Void,Void>{

        private String path;
        private Bitmap bitmap;
        private ImageView imageView;
        public InitImageAsyncTask(String path,ImageView imageView) {
            this.path = path;
            this.imageView = imageView;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if(!isCancelled()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the image's dimensions so the sample size can be
                // chosen before any pixels are allocated.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int screenSize = screenWidth();
                // The pixel budget is the screen width squared; a width of 1080 gives 1,166,400.
                options.inSampleSize = SampleSIzeUtil.computeSampleSize(options, -1, screenSize * screenSize);
                options.inJustDecodeBounds = false;
                // RGB_565 uses two bytes per pixel and has no alpha, which halves memory compared
                // with ARGB_8888.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                try {
                    bitmap = BitmapFactory.decodeFile(path, options);
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(!isCancelled() && bitmap!=null){
                // Runs on the UI thread, so the cache is only written there.
                cache.put(path,bitmap);
                if(imageView!=null){
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

}

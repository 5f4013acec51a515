/*
 * Lets the user pick images from the device and returns their file paths. Intent extras choose
 * single or multiple selection, an optional title and an optional prebuilt map of album name to
 * paths; without that map, a background thread queries MediaStore for JPEG and PNG files, groups
 * them by parent folder name and adds an all-pictures bucket. refreshAdapter copies one album into
 * fileURLs, which the grid adapter binds, starting LoadImageAsyncTask for thumbnails it has not
 * yet requested and reading bitmapCacheMap. Taps build up selectedList; showFinish returns it as
 * RESULT_OK, and onDestroy recycles cached bitmaps and clears the static lists.
 */
package com.alnora.gzhgspb.pictureselector;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.image.ImageDownLoader;
import com.alnora.gzhgspb.total.MyActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 该activity需要传的参数是单选还是多选 finish时返回的就是图片地址
 * <p/>
 * 该activity本质上是个选择图片的界面，仅此而已
 */
public class PictureSelectActivity extends MyActivity implements View.OnClickListener, SelectAlbumPopupWindow.OnSelect {

    //true表示只是单选，选好直接finish，而且预览栏和完成按钮会被隐藏
    private boolean isSingleSelect;

    //当前相册的图片
    public static List<String[]> fileURLs;

    //已选图片
    public static List<String> selectedList;

    //按相册分组的图片文件
    private Map<String, List<String>> fileMap;

    //标题 统计图片选择的张数时用
    private Toolbar toolbar;
    /**
     * Request code for the preview screen; onActivityResult finishes with the current selection
     * only when this request comes back with RESULT_OK.
     */
    private static int GOTO_IMAGEPREVIEWACTIVITY = 123;
    /**
     * Only used in single-select mode; when null or empty the title falls back to the generic
     * select-picture string.
     */
    private String strTitle = "";
    public static final String SINGLE_SELECT = "SINGLE_SELECT";
    public static final String TITLE = "TITLE";
    /**
     * Extra key for a serializable Map<String, List<String>> of album name to image paths; when
     * present it replaces the MediaStore scan entirely.
     */
    public static final String MAPENTRY = "MAPENTRY";

    //默认图片和选中-未选在的图片
    private Bitmap defaultPicture, selected, unselected;
    private ShowPictureAdapter showPictureAdapter;
    private RecyclerView recyclerView;
    private LinearLayout ll_select_album;

    //相册名显示
    private TextView tv_album_name;

    //关联点击和弹出
    private SelectAlbumPopupWindow selectAlbumPopupWindow;

    //ActionBar的ok按钮
    private MenuItem menu_Finish;

    //进度条
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra means multi-select.
        isSingleSelect = getIntent().getBooleanExtra(SINGLE_SELECT, false);
        strTitle = getIntent().getStringExtra(TITLE);

        // Unchecked cast; the extra must hold a Map with String keys and List<String> values, or
        // later reads in refreshAdapter fail.
        Map<String, List<String>> inputMap = (Map<String, List<String>>) getIntent().getSerializableExtra(MAPENTRY);

        setContentView(R.layout.activity_pictureselect);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // 关闭条目变化动画
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        ll_select_album = (LinearLayout) findViewById(R.id.ll_select_album);
        ll_select_album.setOnClickListener(this);

        tv_album_name = (TextView) findViewById(R.id.tv_album_name);

        // tv_preview and ll_preview must be found before any refreshAdapter call, because
        // refreshAdapter calls setTitle, which writes tv_preview.
        ll_preview = (LinearLayout) findViewById(R.id.ll_preview);
        ll_preview.setOnClickListener(this);
        if (isSingleSelect) {
            ll_preview.setVisibility(View.GONE);
        }
        tv_preview = (TextView) findViewById(R.id.tv_preview);

        // These collections must exist before the adapter is built and before refreshAdapter runs,
        // since it clears fileURLs and reads selectedList.
        fileMap = new HashMap<>();
        fileURLs = new ArrayList<>();
        bitmapCacheMap = new HashMap<>();
        selectedList = new ArrayList<>();

        defaultPicture = ImageDownLoader.getDefaultBitmap();
        selected = BitmapFactory.decodeResource(getResources(), R.drawable.image_check_selected);
        unselected = BitmapFactory.decodeResource(getResources(), R.drawable.image_check_unselected);

        // The adapter keeps this same fileURLs list, so refreshAdapter must change it in place
        // rather than assign a new list.
        showPictureAdapter = new ShowPictureAdapter(fileURLs);
        // Three columns, matching the screenWidth()/3 square cells made in onCreateViewHolder.
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 3));
        recyclerView.setAdapter(showPictureAdapter);

        if (inputMap != null) {
            Log.e("PicSelectTag", "inputMap is not null " + inputMap.size());
            fileMap = inputMap;
            // refreshAdapter clears fileURLs on each call, so after this loop the grid shows only
            // the album of the last key the map's iteration yields.
            Iterator<String> iterator = fileMap.keySet().iterator();
            while (iterator.hasNext()) {
                String strKey = iterator.next();
                refreshAdapter(strKey);
            }
        } else {
            Log.e("PicSelectTag", "inputMap is null ");
            scanPictures();
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The framework calls this after onCreate, so menu_Finish is null until then; setTitle
        // guards against that.
        menu_Finish = menu.add(getString(R.string.finish));
        menu_Finish.setIcon(R.drawable.btnok);
        menu_Finish.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu_Finish.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The progress dialog is shown first, and showFinish then runs on the main thread
                // 300 ms later through handler.
                showProgressBar(getString(R.string.txt_progress_add_image));
                Log.e("timetime", "0 " + System.currentTimeMillis());
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        showFinish();
                    }
                }, 300);

                return true;
            }
        });


        // Enabled only when something is already selected, e.g. when the menu is rebuilt after the
        // user has picked images.
        if (null != selectedList && selectedList.size() > 0) {
            if (null != menu_Finish) {
                menu_Finish.setEnabled(true);
            }
        } else {
            if (null != menu_Finish) {
                menu_Finish.setEnabled(false);
            }
        }

        // In single-select mode a tap on an image finishes at once, so the Finish item is hidden.
        if (isSingleSelect) {
            menu_Finish.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Main-thread handler; Runnables posted to it run directly, while any Message sent to it
     * finishes the activity.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message paramMessage) {

            super.handleMessage(paramMessage);
            Log.e("timetime", "4 " + System.currentTimeMillis());
            Log.e("timetime", "5 " + System.currentTimeMillis());
            finish();

        }

    };


    /**
     * Packs selectedList under the key "list" with RESULT_OK. The cast holds because onCreate
     * creates selectedList as an ArrayList. In single-select mode it holds exactly the one tapped
     * path.
     */
    private void showFinish() {
        Bundle bundle = new Bundle();
        ArrayList<String> newList = (ArrayList<String>) selectedList;
        bundle.putStringArrayList("list", newList);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        Log.e("timetime", "1 " + System.currentTimeMillis());
        setResult(RESULT_OK, intent);
        Log.e("timetime", "2 " + System.currentTimeMillis());
        hideProgressBar();
        finish();

    }

    @Override
    protected void onDestroy() {
        // Bitmaps are recycled and the static lists cleared and set to null, so any code that
        // reads fileURLs or selectedList after this sees null.
        Log.e("timetime", "3-0 " + System.currentTimeMillis());
        if (bitmapCacheMap != null && bitmapCacheMap.size() > 0) {
            Iterator<String> iterator = bitmapCacheMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Bitmap bitmap = bitmapCacheMap.get(key);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmapCacheMap.clear();
            bitmapCacheMap = null;
        }
        if (selectedList != null) {
            selectedList.clear();
        }
        selectedList = null;
        if (fileURLs != null) {
            fileURLs.clear();
        }
        fileURLs = null;
        Log.e("timetime", "3 " + System.currentTimeMillis());
        hideProgressBar();
        super.onDestroy();
    }

    /**
     * In multi-select mode, 2 selected out of 37 shown gives "<select picture>(2/37)". It also
     * syncs the Finish item and preview label: a non-empty selection enables Finish and shows the
     * count in white, an empty one disables Finish and uses #6193d0.
     */
    private void setTitle(int select, int all) {

        String title;
        if (isSingleSelect) {
            if (strTitle != null && !strTitle.equals("")) {
                title = strTitle;
            } else {
                title = getString(R.string.select_picture);
            }
        } else {
            title = String.format("%s(%d/%d)", getString(R.string.select_picture), select, all);
        }

        toolbar.setTitle(title);
        // The toolbar is set again as the support action bar on every call, and the back listener
        // is registered again with it.
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {

                onBackPressed();

            }
        });

        if (selectedList.size() > 0) {

            if (null != menu_Finish) {
                menu_Finish.setEnabled(true);
            }

            tv_preview.setText(String.format("%s(%d)", getString(R.string.preview), selectedList.size()));
            tv_preview.setTextColor(Color.parseColor("#ffffff"));

        } else {

            if (null != menu_Finish) {
                menu_Finish.setEnabled(false);
            }

            tv_preview.setText(getString(R.string.preview));
            tv_preview.setTextColor(Color.parseColor("#6193d0"));

        }

    }

    /**
     * The dialog is not cancelable, so its key listener lets the back key finish the activity
     * during a scan.
     */
    private void scanPictures() {
        Log.e("PicSelectTag", "scanPictures() called ");
        if (progressDialog == null) {
            Log.e("PicSelectTag", "progressDialog createing ");
            progressDialog = new ProgressDialog(this, R.style.total_material_design_alert_dialog);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.scan_pictures_now));
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish();
                        return true;
                    }
                    return false;
                }
            });
        }
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = PictureSelectActivity.this.getContentResolver();
                // Results are sorted ascending by DATE_MODIFIED; walking from the last row back to
                // the first yields the newest images first.
                Cursor cursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
                if (cursor != null) {
                    String strAllPicture = getResources().getString(R.string.all_pictures);
                    List<String> listAll = new ArrayList<>();
                    // addItem files each path into its folder bucket; only paths it accepts also
                    // go into the all-pictures list, in the same newest-first order.
                    if (cursor.moveToLast()) {
                        String strPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        if (addItem(strPath)) {
                            listAll.add(strPath);
                        }
                        while (cursor.moveToPrevious()) {
                            strPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            if (addItem(strPath)) {
                                listAll.add(strPath);
                            }
                        }
                    }
                    cursor.close();
                    // fileMap is filled on this worker thread and only read afterwards on the UI
                    // thread, through runOnUiThread.
                    fileMap.put(strAllPicture, listAll);
                    Log.e("PicSelectTag", "scanPictures() called fileMap.size" + fileMap.size());
                    PictureSelectActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If the user left during the scan, e.g. by the back key on the
                            // dialog, the grid is not refreshed.
                            if (isFinishing()) {
                                return;
                            }
                            String strAllPicture = getResources().getString(R.string.all_pictures);
                            refreshAdapter(strAllPicture);
                            progressDialog.dismiss();
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Lowercased once here; fileFilter lowercases each path too, so the match ignores case.
     */
    String strFilter = DefinitionAdv.AUDIOTOUR_DIR.toLowerCase();

    /**
     * Returns false when the path contains the filter text anywhere, not only as a folder prefix,
     * and true otherwise; every call writes three log lines through MyApp.saveLog.
     */
    private boolean fileFilter(String strFilePath) {
        MyApp.saveLog("strFilePath=" + strFilePath, "fileFilter.log");
        MyApp.saveLog("strFilter=" + strFilter, "fileFilter.log");
        boolean bReturn = true;
        if (strFilePath.toLowerCase().contains(strFilter)) {
            bReturn = false;
        }
        MyApp.saveLog("bReturn=" + bReturn, "fileFilter.log");
        return bReturn;
    }

    /**
     * Buckets by the parent folder's bare name, so "/a/Camera/x.jpg" and "/b/Camera/y.jpg" share
     * the "Camera" bucket. Returns true only for a file that exists and passes fileFilter;
     * rejected paths touch no bucket.
     */
    private boolean addItem(String strPath) {
        boolean bReturn = false;
        File file = new File(strPath);
        String strFoldName = new File(strPath).getParentFile().getName();
        Log.e("filepathtest", " " + file.lastModified() + " " + strFoldName + " " + file.getAbsolutePath());
        //过滤掉不存在的文件和被排除目录下的文件
        if (file.exists() && fileFilter(strPath)) {
            bReturn = true;
            if (!fileMap.containsKey(strFoldName)) {
                List<String> fileList = new ArrayList<>();
                fileList.add(strPath);
                fileMap.put(strFoldName, fileList);
            } else {
                List<String> list = fileMap.get(strFoldName);
                list.add(strPath);
            }
        }
        return bReturn;
    }

    /**
     * Thumbnail cache keyed by file path. getImg fills it, and the same map is handed to
     * LoadImageAsyncTask and SelectAlbumPopupWindow.
     */
    private Map<String, Bitmap> bitmapCacheMap;

    /**
     * Each entry becomes {path, "0"}; onBindViewHolder sets the flag to "1" when it starts a load,
     * so each path is requested at most once until the next refresh. An unknown key leaves the
     * grid empty but still sets the album label.
     */
    private void refreshAdapter(String strKey) {
        fileURLs.clear();
        MyApp.saveLog("refreshAdapter strKey=" + strKey, "pictureselect.log");
        Iterator<String> iterator = fileMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key.equals(strKey)) {
                for (int i = 0; i < fileMap.get(key).size(); i++) {
                    String str = fileMap.get(key).get(i);
                    String[] strArray = {str, "0"};//0:not loaded yet 1:load started
                    MyApp.saveLog(i + " refreshAdapter str=" + str, "pictureselect.log");
                    fileURLs.add(strArray);
                }
            }
        }
        tv_album_name.setText(strKey);
        showPictureAdapter.notifyDataSetChanged();
        setTitle(selectedList.size(), fileURLs.size());
    }

    boolean isNotFirstResume;

    /**
     * Each resume rebinds the grid and recounts the title, so any change to the shared static
     * selectedList shows up.
     */
    protected void onResume() {
        super.onResume();
        if (isNotFirstResume) {
            isNotFirstResume = true;
        } else {
            showPictureAdapter.notifyDataSetChanged();
            setTitle(selectedList.size(), fileURLs.size());
        }
    }

    /**
     * dataSource is the very fileURLs list, so changes made by refreshAdapter show after
     * notifyDataSetChanged.
     */
    private class ShowPictureAdapter extends RecyclerView.Adapter<ShowPictureAdapter.ShowPictureViewHolder> {

        private List<String[]> dataSource;

        public ShowPictureAdapter(List<String[]> list) {
            this.dataSource = list;
        }

        @Override
        public int getItemCount() {
            return dataSource == null ? 0 : dataSource.size();
        }

        @Override
        public void onBindViewHolder(final ShowPictureViewHolder holderView, int position) {
            // The default picture is set first so a reused cell does not keep showing the previous
            // cell's image.
            holderView.imageView.setImageBitmap(defaultPicture);
            String path = dataSource.get(position)[0];
            String loadFlag = dataSource.get(position)[1];
            // A cached bitmap is used only if it has not been recycled; otherwise a load starts
            // only for flag "0", and a cell already marked "1" keeps the default picture.
            Bitmap bm = bitmapCacheMap.get(path);
            if (bm != null && !bm.isRecycled()) {
                Log.e("filepathtest", bm.getWidth() + " " + bm.getHeight());
                holderView.imageView.setImageBitmap(bm);
            } else {
                if (loadFlag.equals("0")) {
                    // The task is given the path, position, screen width, shared cache and
                    // adapter.
                    LoadImageAsyncTask loadImageAsyncTask = new LoadImageAsyncTask(path, position, screenWidth(), bitmapCacheMap, showPictureAdapter);
                    loadImageAsyncTask.execute();
                    dataSource.get(position)[1] = "1";
                }
            }
            if (selectedList.contains(path)) {
                holderView.iv_select.setImageBitmap(selected);
            } else {
                holderView.iv_select.setImageBitmap(unselected);
            }
        }


        @Override
        public ShowPictureViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_picture_select, viewGroup,
                    false);
            // Square cells a third of the screen wide, e.g. 1080 px gives 360 x 360.
            int imgWidth = screenWidth() / 3;
            view.getLayoutParams().width = imgWidth;
            view.getLayoutParams().height = imgWidth;
            return new ShowPictureViewHolder(view);
        }

        public class ShowPictureViewHolder extends RecyclerView.ViewHolder {

            public ImageView imageView;
            public ImageView iv_select;
            public View view;

            public ShowPictureViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.imageView);
                iv_select = (ImageView) itemView.findViewById(R.id.iv_select);

                view =  itemView.findViewById(R.id.view);

                // With a 360 px cell the check mark is 60 px and the tap area is (int)(360 * 0.66)
                // = 237 px square.
                int imgWidth = screenWidth() / 3;
                iv_select.getLayoutParams().width = imgWidth / 6;
                iv_select.getLayoutParams().height = imgWidth / 6;
                view.getLayoutParams().width = (int)(imgWidth*0.66);
                view.getLayoutParams().height = (int)(imgWidth*0.66);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The position is read at click time, so a holder that has been reused
                        // toggles the path it now shows.
                        int clickPosition = getLayoutPosition();
                        String str = dataSource.get(clickPosition)[0];

                        // Toggles membership; notifyItemChanged rebinds only that cell, and
                        // because change animations were turned off in onCreate it does not
                        // cross-fade.
                        if (selectedList.contains(str)) {
                            selectedList.remove(str);
                        } else {
                            selectedList.add(str);
                        }

                        ShowPictureAdapter.this.notifyItemChanged(clickPosition);

                        setTitle(selectedList.size(), dataSource.size());
                    }
                });
                // Single-select mode hides the check mark and its tap area, so a tap on the image
                // is the only way to pick.
                if (isSingleSelect) {
                    view.setVisibility(View.GONE);
                    iv_select.setVisibility(View.GONE);
                }
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View paramView) {

                        Log.e("PicSelectTag", "press");
                        // Single select adds the tapped path and returns at once; multi-select
                        // opens the preview with id 1 at this position.
                        if (isSingleSelect) {
                            int clickPosition = getLayoutPosition();
                            String str = dataSource.get(clickPosition)[0];
                            selectedList.add(str);
                            showFinish();
                        } else {
                            toPreView(1, getLayoutPosition());
                        }
                    }
                });
            }
        }
    }

    private LinearLayout ll_preview;
    private TextView tv_preview;


    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.ll_select_album:
                showAlbumSelect();
                break;
            case R.id.ll_preview:
                // Finish is enabled only when selectedList is non-empty, so this opens the preview
                // of selected images only when there is something to show.
                if (menu_Finish.isEnabled()) {
                    toPreView(0, -1);
                }
                break;
            default:
                break;
        }
    }

    //id为1表示点击了某张图片进行预览
    //id为0表示点击预览按钮预览已选图片，没有选中的时候不会进行预览
    //pos为-1表示是没点中图片的情况下进行了预览，即直接点击了预览按钮
    private void toPreView(int id, int pos) {
        Intent intent = new Intent(this, ImagePreviewActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("pos", pos);
        startActivityForResult(intent, GOTO_IMAGEPREVIEWACTIVITY);
    }

    /**
     * A RESULT_OK from the preview returns the current selectedList as this activity's own result.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GOTO_IMAGEPREVIEWACTIVITY && resultCode == RESULT_OK) {
            showFinish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private int albumFolderId;
    private String albumFolderName;

    /**
     * The popup is built once and reused. It gets the fileMap reference, the album bar as anchor,
     * the shared cache, the default picture and the screen width; its OnSelect callback comes back
     * to onselect.
     */
    private void showAlbumSelect() {
        if (selectAlbumPopupWindow == null) {
            selectAlbumPopupWindow = new SelectAlbumPopupWindow(fileMap, ll_select_album, this, bitmapCacheMap, defaultPicture, screenWidth(), this);
        }
        selectAlbumPopupWindow.refreshNowSelectPos(albumFolderId);
        selectAlbumPopupWindow.show();
    }


    /**
     * Called with the chosen album name, which refreshAdapter uses as the fileMap key.
     */
    @Override
    public void onselect(String str) {
        refreshAdapter(str);
    }

    /**
     * Reuses the dialog scanPictures may already have created and only changes its message.
     */
    private void showProgressBar(String message) {
        if (progressDialog == null) {
            Log.e("PicSelectTag", "progressDialog createing ");
            progressDialog = new ProgressDialog(this, R.style.total_material_design_alert_dialog);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish();
                        return true;
                    }
                    return false;
                }
            });
        }
        progressDialog.setMessage(message);

        progressDialog.show();
    }

    /**
     * hide keeps the dialog object, so showProgressBar can show it again.
     */
    private void hideProgressBar() {
        if (null != progressDialog) {
            progressDialog.hide();
        }
    }

    /**
     * Checks the cache first. A bounds-only decode reads the size without pixels, and the sample
     * size targets (w/3)^2 pixels, e.g. w = 1080 gives 360 * 360 = 129600. The full decode uses
     * RGB_565 at 2 bytes per pixel. The result is center-cropped to 200 x 200.
     */
    private Bitmap getImg(String strPath, int w) {
        Bitmap bitmap = bitmapCacheMap.get(strPath);
        if (bitmap == null) {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(strPath, newOpts);
            int sindex = w / 3;
            newOpts.inSampleSize = SampleSIzeUtil.computeSampleSize(newOpts, -1, sindex * sindex);
            newOpts.inJustDecodeBounds = false;
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            try {
                Bitmap bm = BitmapFactory.decodeFile(strPath, newOpts);
                bitmap = ThumbnailUtils.extractThumbnail(bm, 200, 200);
                // extractThumbnail may return a new bitmap; the decoded one is recycled only when
                // it differs from the bitmap being returned.
                if (bitmap != bm) {
                    bm.recycle();
                }
            } catch (OutOfMemoryError e) {
                // On OutOfMemoryError nothing is cached and null is returned, so a later call
                // tries again.
                e.printStackTrace();
            }
            if (bitmap != null) {
                bitmapCacheMap.put(strPath, bitmap);
            }
        }
        return bitmap;
    }
}

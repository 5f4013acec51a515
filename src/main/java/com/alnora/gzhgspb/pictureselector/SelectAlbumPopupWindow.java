/*
 * Shows a popup list of picture albums, built from a map of album key to image paths, one third of
 * the screen tall and placed just above an anchor view. Each show() call rebuilds the rows from
 * the map through refresh(), then scrolls to the marked row and positions the window. The row
 * thumbnails come from the shared bitmap cache, and a LoadImageAsyncTask is started when the cache
 * has no usable bitmap. Tapping a row passes that album's key to the OnSelect callback and
 * dismisses the popup. Call refreshNowSelectPos before show() to choose which row is marked.
 */
package com.alnora.gzhgspb.pictureselector;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnora.gzhgspb.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class SelectAlbumPopupWindow extends PopupWindow {
    /**
     * Used only to read the display size in getScreentHeight; inflation and resources go through
     * the anchor view's context instead.
     */
    private Activity activity;
    private Map<String, List<String>> dataSource;
    private List<AlbumObject> data;
    private Map<String, Bitmap> bitmapCacheMap;

    private Context context;
    private View showView;
    /**
     * Index into data of the row drawn with the selection marker; set through refreshNowSelectPos.
     */
    private int nowSelectPos;
    private RecyclerView recyclerView;
    private SelectAlbumPopupWindowAdapter selectAlbumPopupWindowAdapter;
    private Bitmap defaultPicture;
    private int screenWidth;
    private OnSelect onSelect;

    /**
     * Integer.MAX_VALUE marks row 0. Any other pos is shifted by one, so pos 2 marks row 3. This
     * matches a list whose row 0 is the all-pictures entry that refresh() puts first.
     */
    public void refreshNowSelectPos(int pos) {
        if (pos == Integer.MAX_VALUE) {
            this.nowSelectPos = 0;
        } else {
            this.nowSelectPos = pos + 1;
        }
    }

    public SelectAlbumPopupWindow(Map<String, List<String>> dataSource, View showView, Activity activity,
                                  Map<String, Bitmap> bitmapCacheMap, Bitmap defaultPicture, int screenWidth, OnSelect onSelect) {
        this.activity = activity;
        this.dataSource = dataSource;
        this.showView = showView;
        this.context = showView.getContext();
        this.defaultPicture = defaultPicture;
        this.bitmapCacheMap = bitmapCacheMap;
        this.screenWidth = screenWidth;
        this.onSelect = onSelect;

        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_selectalbum, null);
        setContentView(view);

        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        this.data = new ArrayList<AlbumObject>();
        this.selectAlbumPopupWindowAdapter = new SelectAlbumPopupWindowAdapter();
        this.recyclerView.setAdapter(selectAlbumPopupWindowAdapter);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The height is measured with getScreentHeight, which may include the status and
        // navigation bars.
        setHeight(getScreentHeight() / 3);
        setFocusable(true);
        setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * Rebuilds data from the map on every call; map key order decides the order of ordinary
     * albums. Each path list must hold at least one entry, because get(0) supplies the thumbnail.
     * Example: for keys met in the order "DCIM/Camera", "Pictures", "Download" plus the
     * all-pictures key, the list becomes [all, Pictures, DCIM/Camera, Download].
     */
    private void refresh() {
        data.clear();
        AlbumObject allAlbumObject = null;
        Iterator iterator = this.dataSource.keySet().iterator();

        String temp;
        AlbumObject albumObject;
        while (iterator.hasNext()) {
            temp = (String) iterator.next();
            List<String> imgPaths = dataSource.get(temp);

            albumObject = new AlbumObject();
            albumObject.path = temp;
            albumObject.firstPictureUrl = imgPaths.get(0);
            albumObject.count = imgPaths.size();

            // The all-pictures entry is held back and inserted last so it always ends up at index
            // 0. A key containing both CAMERA and PICTURE takes the camera branch, but both
            // branches insert at the front.
            if (temp.equals(this.context.getString(R.string.all_pictures))) {
                allAlbumObject = albumObject;
            } else if (temp.toUpperCase().contains("CAMERA")) {
                //将相机设置为第一个文件夹
                data.add(0, albumObject);
            } else if (temp.toUpperCase().contains("PICTURE")) {
                //将图片父文件夹设置为第一个文件夹
                data.add(0, albumObject);
            } else {
                data.add(albumObject);
            }
        }

        if (allAlbumObject != null) {
            data.add(0, allAlbumObject);
        }
        selectAlbumPopupWindowAdapter.notifyDataSetChanged();
    }

    /**
     * refresh() must run first so the scroll target and the adapter see the current album list.
     */
    public void show() {
        refresh();
        recyclerView.smoothScrollToPosition(nowSelectPos);

        int[] location = new int[2];
        showView.getLocationOnScreen(location);
        // With Gravity.BOTTOM the y offset counts up from the screen bottom. Screen height minus
        // the anchor's top y therefore puts the popup's bottom edge at the anchor's top.
        showAtLocation(showView, Gravity.BOTTOM, 0, getScreentHeight() - location[1]);
    }


    /**
     * Starts from DisplayMetrics.heightPixels and replaces it with the full height where the
     * reflective call succeeds. Any exception keeps the metrics value, and below API 14 only the
     * metrics value is used.
     */
    private int getScreentHeight() {
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int heightPixels = dm.heightPixels;
        // includes window decorations (statusbar bar/menu bar)
        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17)
            try {
                heightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(
                        display);
            } catch (Exception ignored) {
            }
            // includes window decorations (statusbar bar/menu bar)
        else if (Build.VERSION.SDK_INT >= 17)
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display,
                        realSize);
                heightPixels = realSize.y;
            } catch (Exception ignored) {
            }
        return heightPixels;
    }


    class SelectAlbumPopupWindowAdapter extends RecyclerView.Adapter<SelectAlbumPopupWindowAdapter.SelectAlbumPopupWindowViewHolder> {

        public SelectAlbumPopupWindowAdapter() {
        }

        public class SelectAlbumPopupWindowViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public TextView tv_name;
            public TextView tv_count;
            public View view_selected;

            public SelectAlbumPopupWindowViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.imageView);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_count = (TextView) itemView.findViewById(R.id.tv_count);
                view_selected = itemView.findViewById(R.id.view_selected);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The layout position indexes data directly. When onSelect is null the tap
                        // does nothing and the popup stays open.
                        int pos = getLayoutPosition();
                        if (onSelect != null) {
                            AlbumObject albumObject = data.get(pos);
                            onSelect.onselect(albumObject.path);
                            dismiss();
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public void onBindViewHolder(SelectAlbumPopupWindowViewHolder holder, int position) {
            // The default picture is set first so that a recycled holder never keeps an older
            // album's thumbnail while the real one is missing.
            holder.imageView.setImageBitmap(defaultPicture);

            AlbumObject albumObject = data.get(position);
            holder.tv_name.setText(albumObject.path);
            holder.tv_count.setText(String.valueOf(albumObject.count));

            if (nowSelectPos == position) {
                holder.view_selected.setVisibility(View.VISIBLE);
            } else {
                holder.view_selected.setVisibility(View.GONE);
            }

            Bitmap bitmap = bitmapCacheMap.get(albumObject.firstPictureUrl);
            // A recycled bitmap counts as a cache miss. The task gets the row position, width,
            // cache and this adapter, and the row keeps the default picture for now.
            if (bitmap == null || bitmap.isRecycled()) {
                LoadImageAsyncTask loadImageAsyncTask = new LoadImageAsyncTask(albumObject.firstPictureUrl, position,
                        screenWidth, bitmapCacheMap, selectAlbumPopupWindowAdapter);
                loadImageAsyncTask.execute();
            } else {
                holder.imageView.setImageBitmap(bitmap);
            }
        }

        @Override
        public SelectAlbumPopupWindowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_selectalbumpopupwindow, parent, false);
            return new SelectAlbumPopupWindowViewHolder(view);
        }
    }

    public interface OnSelect {
        public void onselect(String path);
    }

    /**
     * One row of the list: path is the map key shown as the name, firstPictureUrl is the
     * thumbnail's cache key, and count is the number of paths.
     */
    class AlbumObject {
        public String path;
        public String firstPictureUrl;
        public int count;
    }
}

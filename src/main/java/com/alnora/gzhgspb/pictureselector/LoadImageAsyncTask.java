/*
 * Decodes one image file in the background into a 200x200 thumbnail, stores it in a map keyed by
 * path that the caller supplies, and then makes the RecyclerView adapter rebind so the cached
 * thumbnail shows. The file is subsampled toward a third of the screen width before it is cropped.
 */
package com.alnora.gzhgspb.pictureselector;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import java.util.Map;

public class LoadImageAsyncTask extends AsyncTask<Void,Void,Void>{

    private String path;
    private Bitmap bitmap;
    private Map<String,Bitmap> bitmapCacheMap;
    private RecyclerView.Adapter adapter;
    private int screenWidth;
    private int position;

    public LoadImageAsyncTask(String path,int position,int screenWidth,Map<String,Bitmap> bitmapCacheMap, RecyclerView.Adapter adapter) {
        this.path = path;
        this.position = position;
        this.screenWidth = screenWidth;
        this.bitmapCacheMap = bitmapCacheMap;
        Log.e("LoadImageAsyncTask","position="+position);
        this.adapter = adapter;
    }

    @Override
    protected Void doInBackground(Void... params) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Thumbnails are laid out three per row
        int size = screenWidth/3;
        options.inSampleSize = SampleSIzeUtil.computeSampleSize(options, -1,  size * size);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            Bitmap bm = BitmapFactory.decodeFile(path, options);
            if (bm != null) {
                // extractThumbnail returns a 200x200 bitmap, and the decoded bitmap is recycled
                // only when a separate bitmap came back.
                bitmap = ThumbnailUtils.extractThumbnail(bm, 200, 200);
                if (bitmap != bm) {
                    bm.recycle();
                }
            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(bitmap!=null){
            bitmapCacheMap.put(path,bitmap);
            // The whole data set is refreshed because the task keeps its position only for
            // logging.
            adapter.notifyDataSetChanged();
            Log.e("LoadImageAsyncTask","onPostExecute position="+position);
        }
    }
}

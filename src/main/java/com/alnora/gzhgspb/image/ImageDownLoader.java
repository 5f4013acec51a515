/*
 * Keeps one shared in-memory LRU cache of decoded bitmaps, keyed by file path or by a fixed
 * resource-name string, and fills it on a miss. Most show* methods and getMapCacheBitmap follow
 * the same path: they look the key up with getBitmapFromMemCache, and only on null do they check
 * that the path is an existing regular file, decode it through a scaling helper and store the
 * result under that same path. getInstance builds the single instance lazily, and the static
 * default-image getters go through it. clearCache drops both the cache and the instance, so the
 * next getInstance starts with an empty cache. Saving a bitmap as PNG and a plain HTTP decode that
 * bypasses the cache are also offered.
 */
package com.alnora.gzhgspb.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.utils.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownLoader {

    private String TAG = "ImageDownLoader";
    // 单例
    private static ImageDownLoader instance;
    /**
     * Keys are either absolute file paths or literal resource-name strings such as the
     * default-image keys below, all in one namespace. clearCache sets this to null together with
     * the static instance, so callers should go back through getInstance afterwards.
     */
    private MemoryLruCache mMemoryCache;
    private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024 * 5; // 5M


    /**
     * The cache size is max(5120, maxMemory/6), with both values in KB. For example, a 256 MB heap
     * is 262144 KB, and 262144/6 = 43690 exceeds 5120, so 43690 is passed on. A 24 MB heap gives
     * 24576/6 = 4096, which is below 5120, so 5120 is used.
     */
    public ImageDownLoader() {
        // 最大可用内存，以KB为单位
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = 1024 * 5;// 至少5M
        if (maxMemory / 6 > cacheSize) {// 可用内存的1/6更大时取1/6
            cacheSize = maxMemory / 6;
        }
        Log.e(TAG, "存入对象的大小：" + cacheSize);

        // init Memory Cache
        mMemoryCache = new MemoryLruCache(cacheSize);
    }

    public static ImageDownLoader getInstance() {
        // The null check and the creation both sit inside the class lock, so two threads calling
        // at once cannot build two caches.
        synchronized (ImageDownLoader.class) {
            if (instance == null) {
                instance = new ImageDownLoader();
            }
            return instance;
        }
    }


    //获取默认加载图片
    //以下采用资源文件的名字+R文件下标的方式区分每一个Bitmap
    //所以在资源文件夹下不能添加相同名字的图片
    public static Bitmap getDefaultBitmap() {
        //　缓存获取R.drawable.default_no_pictrue
        Bitmap bitmap = getInstance().mMemoryCache
                .get("R.drawable.default_no_pictrue");

        // On a miss, the resource is decoded and stored under the literal key, so later calls skip
        // decoding until the entry is evicted or cleared.
        if (bitmap == null) {
            //读取和缓存newBitmap
            bitmap = readBitMap(MyApp.getInstance().getApplicationContext(), R.drawable.default_no_pictrue);
            getInstance().mMemoryCache
                    .put("R.drawable.default_no_pictrue",
                            bitmap);
        }
        return bitmap;
    }


    //获取默认加载图片（圆形）
    //以下采用资源文件的名字+R文件下标的方式区分每一个Bitmap
    //所以在资源文件夹下不能添加相同名字的图片
    public static Bitmap getDefaultBitmapRound() {
        //　缓存获取R.drawable.default_no_pictrue_Round
        Bitmap bitmap = getInstance().mMemoryCache
                .get("R.drawable.default_no_pictrue_Round");

        // The round image is derived from the square default, so the first call can fill both
        // cache entries.
        if (bitmap == null) {
            //读取和缓存newBitmap
            bitmap = getDefaultBitmap();
            if (bitmap != null) {
                // Only a non-null source is rounded and cached; a failed decode returns null and
                // nothing is stored.
                bitmap = ImageUtil.toRoundBitmap(bitmap);
                getInstance().mMemoryCache
                        .put("R.drawable.default_no_pictrue_Round",
                                bitmap);
            }
        }
        return bitmap;
    }

    public static Bitmap getDefault_bmp640_400() {
        Bitmap bitmap = getInstance().mMemoryCache

                .get("R.drawable.pic_default_640_400");

        if (bitmap == null) {

            bitmap = readBitMap(MyApp.getInstance()
                    .getApplicationContext(),
                    R.drawable.pic_default_640_400);
            // Unlike getDefaultBitmap, a failed decode is not put into the cache.
            if (bitmap != null) {

                getInstance().mMemoryCache
                        .put("R.drawable.pic_default_640_400",
                                bitmap);
            }
        }
        return bitmap;
    }

    //读图
    private static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, which halves memory but
        // drops any transparency in the resource.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }


    /**
     * 清空缓存
     */
    public void clearCache() {
        if (null != mMemoryCache) {
            // The cache is emptied first, then the field and the singleton are both nulled, so no
            // later getInstance call can return this emptied object.
            mMemoryCache.evictAll();
            mMemoryCache = null;
            instance = null;
            System.gc();
        }
    }


    /**
     * 应用外同步添加
     *
     * @param fileName
     * @param bitmap
     */
    public void addBitmapToMemoryCache(String fileName, Bitmap bitmap) {
        // An existing live entry wins: a second bitmap for the same key is ignored, and a null
        // bitmap is never stored.
        if (getBitmapFromMemCache(fileName) == null && bitmap != null) {
            synchronized (mMemoryCache) {
                mMemoryCache.put(fileName, bitmap);
            }
        }
    }

    /**
     * 应用外同步添加
     *
     * @param fileName
     * @param bitmap
     * @param bReload  是否重载
     */
    public void addBitmapToMemoryCache(String fileName, Bitmap bitmap, boolean bReload) {
        Log.e("ShowFootPrint_SdkMap", "addBitmapToMemoryCache  bReload " + bReload);
        // With bReload the old entry is removed first, so the check below sees a miss and the new
        // bitmap replaces it.
        if (bReload) {//重载时候，先remove，再判断缓存是否有。
            mMemoryCache.remove(fileName);
            Log.e("ShowFootPrint_SdkMap", "addBitmapToMemoryCache  removed ");
        }
        if (getBitmapFromMemCache(fileName) == null && bitmap != null) {
            synchronized (mMemoryCache) {
                Log.e("ShowFootPrint_SdkMap", "addBitmapToMemoryCache  ok " + fileName);
                mMemoryCache.put(fileName, bitmap);
            }
        } else {
            Log.e("ShowFootPrint_SdkMap", "addBitmapToMemoryCache  已存在  " + fileName);
        }
    }

    /**
     * 应用外同步获取缓存
     *
     * @param fileName
     * @return
     */
    public Bitmap getBitmapFromMemCache(String fileName) {
        // A recycled bitmap cannot be drawn, so instead of returning it this passes the entry to
        // the cache's entryRemoved callback and reports a miss. Callers then reload from disk.
        Bitmap newBitmap = mMemoryCache.get(fileName);

        if (newBitmap != null) {
            // 如果不回收会导致非法异常
            // java.lang.IllegalStateException
            if (!newBitmap.isRecycled()) {
                return newBitmap;
            } else {

                synchronized (mMemoryCache) {
                    mMemoryCache.entryRemoved(true, fileName, newBitmap, null);
                }
            }
        }


        return null;
    }

    /**
     * The body is identical to getBitmapFromMemCache: a live entry is returned and left in the
     * cache, and a recycled one is reported as null.
     */
    public Bitmap removeBitmapFromMemCache(String fileName) {
        Bitmap newBitmap = mMemoryCache.get(fileName);

        if (newBitmap != null) {
            // 如果不回收会导致非法异常
            // java.lang.IllegalStateException
            if (!newBitmap.isRecycled()) {
                return newBitmap;
            } else {

                synchronized (mMemoryCache) {
                    mMemoryCache.entryRemoved(true, fileName, newBitmap, null);
                }
            }
        }


        return null;
    }

    //直接将图片保存到sd卡中
    public void savaBitmap(String fileName, Bitmap mbitmap) throws IOException {

        if (mbitmap != null) {
            // fileName must contain a '/'. Otherwise lastIndexOf returns -1 and substring throws
            // StringIndexOutOfBoundsException.
            String savafolder = fileName.substring(0, fileName.toString()
                    .lastIndexOf("/"));

            try {
                // A folder-creation failure is only printed; createNewFile below then throws
                // IOException to the caller.
                FileUtil.createFolders(savafolder);
            } catch (Exception e) {
                e.printStackTrace();
            }
            File f = new File(fileName);

            // An existing file is left untouched, so this never overwrites. PNG is lossless, so
            // the quality value 80 has no effect on the output.
            if (!f.exists()) {
                f.createNewFile();
                FileOutputStream fOut = new FileOutputStream(f);
                mbitmap.compress(Bitmap.CompressFormat.PNG, 80, fOut);
                fOut.flush();
                fOut.close();
            }
        }

    }


    //从缓存中获取图片，如果没有，则给路径获取图片
    public Bitmap showCacheBitmap(String fileName) {
        //缓存加载
        Bitmap newBitmap = getBitmapFromMemCache(fileName);

        // Only an existing regular file is decoded; a missing path or a directory yields null.
        if (newBitmap == null || newBitmap.isRecycled()) {

            //sd卡获取
            if (new File(fileName).exists() && new File(fileName).isFile()) {

                newBitmap = NewImageUtil.ScaleCacheBitmapForPath(fileName);
                if (newBitmap != null) {
                    //把newBitmap缓存在内存中
                    addBitmapToMemoryCache(fileName, newBitmap);
                }
            } else {
                newBitmap = null;
            }
        }
        return newBitmap;
    }


    //从缓存中获取图片，如果没有，则给路径获取图片。增加一个强制重载
    public Bitmap showCacheBitmap(String fileName, boolean bWithReload, boolean bOrignal) {
        //缓存加载
        Bitmap newBitmap = null;
        // bOrignal skips the cache lookup, decodes the file at full size, and replaces any cached
        // entry through the reload flag.
        if (bOrignal) {
            newBitmap = BitmapFactory.decodeFile(fileName);
            if (newBitmap != null) {
                addBitmapToMemoryCache(fileName, newBitmap, true);
            }

        } else {
            newBitmap = getBitmapFromMemCache(fileName);
            // bWithReload forces a read from disk even on a cache hit. If the file is gone at that
            // point, null is returned even though the cache held a bitmap.
            if (newBitmap == null || newBitmap.isRecycled() || bWithReload) {//获取缓存时，增加重载条件

                //sd卡获取
                if (new File(fileName).exists() && new File(fileName).isFile()) {

                    newBitmap = NewImageUtil.ScaleCacheBitmapForPath(fileName);
                    if (newBitmap != null) {
                        //把newBitmap缓存在内存中
                        addBitmapToMemoryCache(fileName, newBitmap, true);
                    }
                } else {
                    newBitmap = null;
                }
            }
        }
        return newBitmap;
    }

    //从缓存中获取图片，如果没有，则给路径获取图片，取宽放大的举证
    public Bitmap showCacheFromBigBitmap(String fileName, int width) {
        //缓存加载
        Bitmap newBitmap = getBitmapFromMemCache(fileName);

        if (newBitmap == null || newBitmap.isRecycled()) {

            Bitmap bitmap = null;
            //sd卡获取
            if (new File(fileName).exists() && new File(fileName).isFile()) {

                bitmap = ImageUtil.getBitmapFromLargeWidth(fileName, width);
                // If the helper hands back an already recycled bitmap, a second decode is tried
                // with width + 1.
                if (bitmap != null && bitmap.isRecycled()) {
                    bitmap = ImageUtil.getBitmapFromLargeWidth(fileName, width + 1);
                }
                if (bitmap != null) {
                    //把newBitmap缓存在内存中
                    addBitmapToMemoryCache(fileName, bitmap);
                }
            }
            newBitmap = bitmap;
        }
        return newBitmap;
    }


    //从缓存中获取图片，如果没有，则给路径获取图片，增加取高放大的菊俊
    public Bitmap showCacheFromBigBitmap(String fileName, int width, int height) {
        //缓存加载
        Bitmap newBitmap = getBitmapFromMemCache(fileName);

        if (newBitmap == null || newBitmap.isRecycled()) {

            Bitmap bitmap = null;
            //sd卡获取
            if (new File(fileName).exists() && new File(fileName).isFile()) {

                bitmap = ImageUtil.getBitmapFromLargeFile(fileName, width, height);
                if (bitmap != null && bitmap.isRecycled()) {//获取到已被释放的bitmap时，放大宽度重新获取。
                    bitmap = ImageUtil.getBitmapFromLargeFile(fileName, width + 1, height);
                }
                if (bitmap != null) {
                    //把newBitmap缓存在内存中
                    addBitmapToMemoryCache(fileName, bitmap);
                }
            }
            newBitmap = bitmap;
        }
        return newBitmap;
    }


    //足迹打卡-->按高度获取图片
    public Bitmap showCacheFromforcameraBitmap(String fileName, int width, int height) {
        //缓存加载
        Bitmap newBitmap = getBitmapFromMemCache(fileName);

        if (newBitmap == null || newBitmap.isRecycled()) {

            Bitmap bitmap = null;
            //sd卡获取
            if (new File(fileName).exists() && new File(fileName).isFile()) {

                bitmap = ImageUtil.getBitmapFromLargeHeight(fileName, width, height);

                // No null check is needed here because addBitmapToMemoryCache ignores a null
                // bitmap.
                addBitmapToMemoryCache(fileName, bitmap);
            }
            newBitmap = bitmap;
        }
        return newBitmap;
    }


    //全屏展示图片
    public Bitmap showCacheForFullBitmap(String fileName, int width, int height) {
        //缓存加载
        Bitmap newBitmap = getBitmapFromMemCache(fileName);

        if (newBitmap == null || newBitmap.isRecycled()) {

            Bitmap bitmap = null;
            //sd卡获取
            if (new File(fileName).exists() && new File(fileName).isFile()) {
                bitmap = ImageUtil.getBitmapFromLargeFile(fileName, width, height);
                // A failed decode passes null to addBitmapToMemoryCache, which stores nothing, and
                // null is returned.
                addBitmapToMemoryCache(fileName, bitmap);
            }
            newBitmap = bitmap;
        }
        return newBitmap;
    }

    //根据url获取图片
    public Bitmap getBitmapFormUrl(String url) {
        URL mImageUrl = null;
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        // The request runs synchronously with 10-second connect and read timeouts, and the result
        // is not cached. Any exception, including NetworkOnMainThreadException when called on the
        // Android main thread, is caught and turns into a null result.
        try {
            mImageUrl = new URL(url);
            conn = (HttpURLConnection) mImageUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setDoInput(true);
            bitmap = BitmapFactory.decodeStream(conn.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Disconnecting in finally releases the connection on both success and failure.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }


    //Marker 使用处理同缓存机制
    public Bitmap getMapCacheBitmap(String fileName) {
        //缓存加载
        Bitmap newBitmap = getBitmapFromMemCache(fileName);

        if (newBitmap == null || newBitmap.isRecycled()) {

            Bitmap bitmap = null;
            if (new File(fileName).exists() && new File(fileName).isFile()) {

                // The file is decoded and resized by the display-density factor in ImageTools
                // before caching, so map markers keep a consistent on-screen size.
                bitmap = ImageTools.makeScaledBitmap(fileName);
                if (bitmap != null) {
                    //把newBitmap缓存在内存中
                    addBitmapToMemoryCache(fileName, bitmap);
                }
            }
            newBitmap = bitmap;
        }
        return newBitmap;
    }


    /**
     * Callback shape that pairs a loaded bitmap with the url it came from.
     */
    public interface onImageLoaderListener {
        void onImageLoader(Bitmap bitmap, String url);
    }
}

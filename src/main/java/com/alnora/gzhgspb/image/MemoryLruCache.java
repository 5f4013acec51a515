/*
 * Caches decoded bitmaps in memory under string keys, weighing each entry in whole kilobytes, so
 * the constructor's maxSize is a kilobyte budget. sizeOf gets its byte count from getBitmapSize,
 * which picks a measuring method by platform level.
 */
package com.alnora.gzhgspb.image;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

/**
 * 图片二级缓存，内存缓存
 */
public class MemoryLruCache extends LruCache<String, Bitmap> {

    /**
     * @param maxSize
     * 内存大小
     */
    public MemoryLruCache(int maxSize) {
        super(maxSize);
    }

    /**
     * 计算bitmap所占缓存空间的大小
     * 1KB = 1024byte，图片最小是1KB
     */
    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Integer division truncates: a 100x100 bitmap at 4 bytes per pixel is 40000 bytes, which
        // weighs 39. Anything under 1024 bytes would weigh 0, so it is raised to 1.
        int size = getBitmapSize(value) / 1024;
        //1KB为单位
        return size == 0 ? 1 : size;
    }

    /**
     * 当内存达到限制的时候就回收bitmap 暂时不回收bitmap
     */
    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue,
                                Bitmap newValue) {
        if (evicted) {
            if (oldValue != null && !oldValue.isRecycled() && newValue != null) {
                // 暂不回收
            }
        }
    }

    /**
     * 获取bitmap在内存中所占的大小
     */
	@TargetApi(Build.VERSION_CODES.KITKAT)
    public static int getBitmapSize(Bitmap value) {
        if (Utils.hasKitKat()) {
            return value.getAllocationByteCount();
        }
        if (Utils.hasHoneycombMR1()) {
            return value.getByteCount();
        }
        return value.getRowBytes() * value.getHeight();
    }
}

package com.alnora.gzhgspb.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alnora.gzhgspb.data.DataDownTool;
import com.alnora.gzhgspb.total.imagedownloader.ImageDownloader;

import java.io.File;

/**
 * 圆角 ImageView，可在代码中设置大小并自己加载图片：
 * setUrl 先显示占位图，本地文件不存在时从 url 下载到本地，然后显示
 */
public class RoundedImageView extends ImageView {
    private static final float CORNER_RADIUS_DP = 6f;

    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();
    private float cornerRadius;
    private int imageWidth;
    private int imageHeight;
    // 正在等待显示的图片 url；设置其它图片时取消等待
    private String pendingUrl;

    public RoundedImageView(Context context) {
        super(context);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        cornerRadius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
        if (Build.VERSION.SDK_INT < 18) {
            // API 18 以下 clipPath 需要软件层
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    /** 固定宽度（px）；不大于 0 时照常测量 */
    public void setImageWidth(int width) {
        imageWidth = width;
        requestLayout();
    }

    /** 固定高度（px）；不大于 0 时照常测量 */
    public void setImageHeight(int height) {
        imageHeight = height;
        requestLayout();
    }

    /**
     * 先显示 defaultResId，再显示 localPath 的图片，需要时先从 url 下载
     */
    public void setUrl(final String url, final String localPath, int defaultResId) {
        setImageResource(defaultResId);
        pendingUrl = url;
        ImageDownloader.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(localPath);
                if (!file.exists()) {
                    File folder = file.getParentFile();
                    if (folder != null) {
                        folder.mkdirs();
                    }
                    DataDownTool.startDown(url, localPath);
                }
                final Bitmap bitmap = ImageDownLoader.getInstance().showCacheBitmap(localPath);
                if (bitmap != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (url.equals(pendingUrl)) {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        pendingUrl = null;
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        pendingUrl = null;
        super.setImageResource(resId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = imageWidth > 0 ? imageWidth : getMeasuredWidth();
        int height = imageHeight > 0 ? imageHeight : getMeasuredHeight();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipRect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}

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
 * ImageView with rounded corners that can be sized from code and can load its picture itself:
 * setUrl shows a placeholder, downloads the url to a local file when that file is missing, then shows it.
 */
public class RoundedImageView extends ImageView {
    private static final float CORNER_RADIUS_DP = 6f;

    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();
    private float cornerRadius;
    private int imageWidth;
    private int imageHeight;
    // the url whose picture this view is waiting for; any other image set on it cancels the wait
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
            // clipPath needs a software layer before API 18
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    /** fixed width in px; 0 or less measures as usual */
    public void setImageWidth(int width) {
        imageWidth = width;
        requestLayout();
    }

    /** fixed height in px; 0 or less measures as usual */
    public void setImageHeight(int height) {
        imageHeight = height;
        requestLayout();
    }

    /**
     * Shows defaultResId, then the picture at localPath, downloading it from url first if needed.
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

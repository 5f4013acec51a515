/*
 * Static helpers that draw numbers onto marker bitmaps and write them as PNG files, plus center
 * cropping, scaling by display density and dp-to-pixel conversion. The marker-group methods share
 * one pattern: turn the count into a label, build a file path from a prefix and the label, and
 * return that path at once if the file exists. Otherwise they load a template image, draw a circle
 * and the label at fixed pixel coordinates on a mutable ARGB_8888 copy, save it with savaBitmap
 * and recycle the copy. Because existing files are reused by name, a change to the drawing only
 * takes effect for files not yet written. createTraceImage and tourLineImageProcess draw onto
 * copies of caller-supplied bitmaps at caller-given paths.
 */
package com.alnora.gzhgspb.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.ImageUtil;
import com.alnora.gzhgspb.happytour.utils.ToJudgeLanguage;

import java.io.File;
import java.io.FileOutputStream;

/**
 * This class contains method for bitmap
 */
public class ImageTools {
    final static String[] numArray = {"2", "3", "4", "5", "6", "7", "8", "9", "9+"};

    /**
     * append number to source bitmap.
     *
     * @param sourceBitmap
     * @param circleBitmap
     * @param outputPath
     * @param outNumber
     */
    public static void createTraceImage(Bitmap sourceBitmap, Bitmap circleBitmap, String outputPath, String outNumber) {

        // Either bitmap being null silently produces no file; outNumber must be non-null because
        // its length is read below.
        if (circleBitmap == null || sourceBitmap == null) {
            return;
        }

        int w1 = circleBitmap.getWidth();
        int w2 = sourceBitmap.getWidth();

        Bitmap resultBitmap = null;
        try {
            // Canvas needs a mutable bitmap, hence the copy. On OutOfMemoryError one gc is
            // requested and the copy retried once; a second failure propagates.
            resultBitmap = circleBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (OutOfMemoryError e) {
            System.gc();
            resultBitmap = circleBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (resultBitmap != null) {
            Canvas canvasTemp = new Canvas(resultBitmap);
            Paint p = new Paint();
            p.setAntiAlias(true);   //消除锯齿
            p.setTextAlign(Align.CENTER);
            Typeface mFace = ToJudgeLanguage.gettypeface(MyApp.getInstance(), 0);
            p.setColor(Color.WHITE);
            p.setTypeface(mFace);
            p.setTextSize(12);
            // Labels longer than one character get text size 10 instead of 12 so they fit the
            // circle.
            if (outNumber.length() > 1) {
                p.setTextSize(10);
            }
            // With CENTER alignment, x = w1/2 centers the text horizontally on the circle bitmap;
            // 14 is the baseline y.
            canvasTemp.drawText(outNumber, w1 / 2, 14, p);
        }

        Bitmap newBitmap = null;
        try {
            newBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (OutOfMemoryError e) {
            System.gc();
            newBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        if (newBitmap != null) {
            Canvas canvasTemp = new Canvas(newBitmap);
            Paint p = new Paint();
            p.setAntiAlias(true); //消除锯齿
            // The badge is drawn at the top-right corner. For example, a 60-px-wide source and a
            // 20-px circle give x = 60 - 20 - 3 = 37, so the badge ends 3 px from the right edge,
            // 3 px from the top.
            canvasTemp.drawBitmap(resultBitmap, w2 - w1 - 3, 3, p);
            savaBitmap(outputPath, newBitmap);

            // Only the copies are recycled; the caller's sourceBitmap and circleBitmap stay
            // usable.
            newBitmap.recycle();
            resultBitmap.recycle();
        }
    }

    /**
     * textAppend number to source bitmap.
     *
     * @param sourceBitmap
     * @param outputPath
     * @param count
     */
    public static void tourLineImageProcess(Bitmap sourceBitmap, String outputPath, int count) {
        // Defaults are white text of size 22 with its baseline at y = 34.
        tourLineImageProcess(sourceBitmap, outputPath, count, Color.WHITE, 22, 34);
    }

    public static void tourLineImageProcess(Bitmap sourceBitmap, String outputPath, int count, int color, float size, float fixY) {

        if (sourceBitmap == null || count < 1) {
            return;
        }

        int w1 = sourceBitmap.getWidth();

        // Writes files JD_1 through JD_count under outputPath, with no extension. For example,
        // count = 3 gives JD_1, JD_2 and JD_3, and any file that already exists is skipped rather
        // than redrawn.
        for (int i = 1; i <= count; i++) {

            String fName = outputPath + File.separator + "JD_" + i;

            File file = new File(fName);
            if (!file.exists()) {

                String mstrTitle = i + "";

                Bitmap resultBitmap = null;
                try {
                    resultBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                } catch (OutOfMemoryError e) {
                    System.gc();
                    resultBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                if (resultBitmap != null) {
                    Canvas canvasTemp = new Canvas(resultBitmap);
                    Paint p = new Paint();
                    p.setAntiAlias(true);   //消除锯齿
                    p.setTextAlign(Align.CENTER);
                    Typeface mFace = ToJudgeLanguage.gettypeface(MyApp.getInstance(),
                            1);
                    p.setColor(color);
                    p.setTypeface(mFace);
                    p.setTextSize(size);
                    // The text is centered horizontally at w1/2 with its baseline at fixY.
                    canvasTemp.drawText(mstrTitle, w1 / 2, fixY, p);

                    savaBitmap(fName, resultBitmap);
                    resultBitmap.recycle();
                }
            }
        }
    }

    /**
     * Returns the label, not a path: values above 99 become "99+", and others are plain decimals.
     * For example, 100 gives "99+", 7 gives "7" and -5 gives "-5".
     */
    public static String getMarkerGroupImagePath(int outNumber) {

        String outNumberStr = null;

        if (outNumber > 99) {
            outNumberStr = "99+";
        } else {
            outNumberStr = outNumber + "";
        }

        return outNumberStr;
    }

    /**
     * 绘制景点群组点
     *
     * @param outNumber
     * @return
     */
    public static String markerExploreGroupImageProcess(int outNumber) {

        String outNumberStr = getMarkerGroupImagePath(outNumber);

        // drawable slices path
        String outputPath = DefinitionAdv.getPoiImagePath("/number")
                + File.separator + "EG_" + outNumberStr;

        File file = new File(outputPath);

        // The existing file serves as a disk cache: the path is returned without drawing.
        if (file.exists()) {
            return outputPath;
        }

        // 获取原图
        Bitmap sourceBitmap = ImageUtil.getImageForAssets("img/exploreMarker");

        // If the template asset is missing, the path is still returned even though no file exists
        // there.
        if (sourceBitmap == null) {
            return outputPath;
        }

        Bitmap mbitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (mbitmap != null) {
            Canvas canvas = new Canvas(mbitmap);

            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);

            int myColor = MyApp.getInstance().getResources().getColor(R.color.marker_circle);
            p.setColor(myColor);
            p.setAntiAlias(true);

            // A circle of radius 15 centered at (59, 17) in template pixels forms the background
            // for the number.
            canvas.drawCircle(59, 17, 15, p);

            // draw text number
            p.setColor(Color.WHITE);
            p.setTextSize(14);
            // Text uses the default left alignment, so longer labels start further left: 3
            // characters at x 49, 2 at 53 and 1 at 55.
            if (outNumberStr.length() > 2) {
                canvas.drawText(outNumberStr, 49, 20, p);
            } else if (outNumberStr.length() == 2) {
                canvas.drawText(outNumberStr, 53, 20, p);
            } else {
                canvas.drawText(outNumberStr, 55, 20, p);
            }

            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();

            // save image
            savaBitmap(outputPath, mbitmap);
        }

        // Only the copy is recycled; the template bitmap from getImageForAssets is left as is.
        if (mbitmap != null && sourceBitmap != mbitmap && !mbitmap.isRecycled()) {
            mbitmap.recycle();
        }
        return outputPath;
    }


    /**
     * Type 103 selects the explore template and the EG_ prefix, the same file names as
     * markerExploreGroupImageProcess. That method draws radius 15 with different text positions,
     * so whichever method writes a given EG_ file first fixes its look. Every other type uses the
     * GP_ prefix and the markerGroup template.
     */
    public static String markerGroupImageProcess(int outNumber, int type) {

        String outNumberStr = getMarkerGroupImagePath(outNumber);

        // drawable slices path
        String outputPath = DefinitionAdv.getPoiImagePath("/number")
                + File.separator + (type == 103 ? "EG_" : "GP_") + outNumberStr;

        File file = new File(outputPath);

        if (file.exists()) {
            return outputPath;
        }

        // 获取原图
        Bitmap sourceBitmap = null;
        if (type == 103) {
            sourceBitmap = ImageUtil.getImageForAssets("img/exploreMarker");
        } else {
            sourceBitmap = ImageUtil.getImageForAssets("img/markerGroup");
        }


        if (sourceBitmap == null) {
            return outputPath;
        }

        Bitmap mbitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (mbitmap != null) {
            Canvas canvas = new Canvas(mbitmap);

            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);

            int myColor = MyApp.getInstance().getResources().getColor(R.color.marker_circle);
            p.setColor(myColor);
            p.setAntiAlias(true);

            // This variant draws radius 16 and uses fractional text positions, with its baseline
            // at 21.5 instead of 20.
            canvas.drawCircle(59, 17, 16, p);

            // draw text number
            p.setColor(Color.WHITE);
            p.setTextSize(14);
            if (outNumberStr.length() > 2) {
                canvas.drawText(outNumberStr, 47.5f, 21.5f, p);
            } else if (outNumberStr.length() == 2) {
                canvas.drawText(outNumberStr, 51, 21.5f, p);
            } else {
                canvas.drawText(outNumberStr, 55, 21.5f, p);
            }

            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();

            // save image
            savaBitmap(outputPath, mbitmap);
        }

        if (mbitmap != null && mbitmap != sourceBitmap && !mbitmap.isRecycled()) {
            mbitmap.recycle();
        }
        return outputPath;
    }

    public static String alikeMarkerGroupImageProcess(int outNumber) {

        String outNumberStr = getMarkerGroupImagePath(outNumber);

        // drawable slices path
        String outputPath = DefinitionAdv.getPoiImagePath("/number")
                + File.separator + "AK_" + outNumberStr;

        File file = new File(outputPath);

        if (file.exists()) {
            return outputPath;
        }

        // 获取原图
        Bitmap sourceBitmap = null;

        sourceBitmap = MyApp.getAssetImage("img/alike");

        if (sourceBitmap == null) {
            return outputPath;
        }
        Bitmap mbitmap = null;
        // The template is drawn on directly when it is already mutable; only an immutable one is
        // copied.
        if (!sourceBitmap.isMutable()) {
            mbitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            mbitmap = sourceBitmap;
        }

        if (mbitmap != null) {
            Canvas canvas = new Canvas(mbitmap);

            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);

            int myColor = MyApp.getInstance().getResources().getColor(R.color.marker_circle);
            p.setColor(myColor);
            p.setAntiAlias(true);

            canvas.drawCircle(59, 17, 15, p);

            // draw text number
            p.setColor(Color.WHITE);
            p.setTextSize(14);
            if (outNumberStr.length() > 2) {
                canvas.drawText(outNumberStr, 49, 20, p);
            } else if (outNumberStr.length() == 2) {
                canvas.drawText(outNumberStr, 53, 20, p);
            } else {
                canvas.drawText(outNumberStr, 55, 20, p);
            }

            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();

            // save image
            savaBitmap(outputPath, mbitmap);
        }

        // When no copy was made, mbitmap is sourceBitmap, so the second check sees it already
        // recycled and skips it.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        if (mbitmap != null && !mbitmap.isRecycled()) {
            mbitmap.recycle();
        }

        return outputPath;
    }


    /**
     * 剪裁图片
     *
     * @param bitmap
     * @param w      需要的宽度
     * @param h      需要的高度
     * @return
     */
    public static Bitmap ImageCropss(Bitmap bitmap, int w, int h) {
        // Crops the center of the bitmap by offsetting each axis by half the size difference. For
        // example, 200x100 cropped to 100x100 gives retX = 50 and retY = 0. w and h must not
        // exceed the source size, or the offset goes negative and createBitmap throws
        // IllegalArgumentException.
        int retX, retY;
        int nw = bitmap.getWidth();
        int nh = bitmap.getHeight();
        retX = 0;//尺寸相同时不需要偏移
        retY = 0;
        if (nw != w)
            retX = (nw - w) / 2;
        if (nh != h)
            retY = (nh - h) / 2;

        Bitmap tmp = Bitmap.createBitmap(bitmap, retX, retY, w, h, null, false);

        return tmp;
    }

    /**
     * 去掉现有的, 生成一张新的
     *
     * @param fileName
     * @param mbitmap
     */
    public static void savaBitmap(String fileName, Bitmap mbitmap) {

        // An existing file is deleted and rewritten as a lossless PNG. Unlike
        // ImageDownLoader.savaBitmap, this does not create parent folders, and every I/O error is
        // only printed, never thrown.
        if (mbitmap == null) {
            return;
        }
        File f = new File(fileName);
        if (f.exists()) {
            try {
                f.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            f.createNewFile();
            FileOutputStream fOut = new FileOutputStream(f);
            mbitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Divides 480 in makeScaledBitmap to give the divisor 3.
     */
    private static double aRatio = 160;

    public static double measureScaleRatio(Context context) {
        // density is the display scale factor that Android reports, for example 2.0 or 3.0.
        float sRatio = context.getResources().getDisplayMetrics().density;
        return sRatio;
    }

    public static Bitmap makeScaledBitmap(Context context, Bitmap sourceBitmap) {

        if (context == null || sourceBitmap == null) {
            return null;
        }
        double sRatio = measureScaleRatio(context);
        double okRatio = 480;
        okRatio = okRatio / aRatio;
        // The scale factor is density / 3. At density 2.0 a 90x90 image becomes 60x60, and at 3.0
        // it keeps its size. Casting to int truncates, so a 1x1 image at density 2.0 becomes 0x0
        // and createScaledBitmap throws IllegalArgumentException.
        int height = (int) (sourceBitmap.getHeight() * (sRatio / okRatio));
        int width = (int) (sourceBitmap.getWidth() * (sRatio / okRatio));
        // createScaledBitmap returns the source object itself when the size is unchanged, which is
        // why callers compare references before recycling.
        Bitmap newBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, true);
        return newBitmap;
    }

    /**
     * 得到特定大小的图片
     *
     * @param filePath
     * @param iWidth
     * @param iHeight
     * @return
     */
    public static Bitmap makeScaledBitmap(String filePath, int iWidth, int iHeight) {

        if (filePath == null) {
            return null;
        }

        Bitmap imageBitmap = null;

        try {

            // The whole file is decoded at full size before scaling. The catch covers exceptions
            // only, so an OutOfMemoryError still propagates.
            imageBitmap = BitmapFactory.decodeFile(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (imageBitmap == null) {
            return null;
        }

        Bitmap newBitmap = Bitmap.createScaledBitmap(imageBitmap, iWidth, iHeight, true);

        return newBitmap;
    }

    public static Bitmap makeScaledBitmap(String filePath) {

        if (filePath == null) {
            return null;
        }

        Bitmap imageBitmap = null;

        try {
            imageBitmap = BitmapFactory.decodeFile(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failed decode passes null, and makeScaledBitmap(Context, Bitmap) then returns null.
        Bitmap newBitmap = makeScaledBitmap(MyApp.getInstance().getApplicationContext(),
                imageBitmap);

        // The decoded original is recycled only when scaling produced a different object, so a
        // same-size result is not recycled out from under the caller.
        if (imageBitmap != null
                && imageBitmap != newBitmap
                && !imageBitmap.isRecycled()) {
            imageBitmap.recycle();
        }
        return newBitmap;
    }

    /**
     * 获取系统默认density，将dp坐标转换为实际项目使用的坐标。
     * @param dp
     * @return
     */
    public static int dp2Px(float dp) {
        float scale = (float) measureScaleRatio(MyApp.getInstance().getApplicationContext());
        // Adding 0.5 before truncation rounds positive values to the nearest pixel. For example,
        // 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * scale + 0.5f);
    }
}

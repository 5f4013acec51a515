package com.alnora.gzhgspb.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.ImageUtil;

import java.io.File;
import java.io.IOException;

/**
 * 图片文件处理：旋转、缩放、裁剪后另存
 */
public class NewImageUtil {

    /**
     * 读取照片 EXIF 中的旋转角度
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 旋转图片 degree 度后保存到 dstPath
     */
    public static boolean RotateImage(String srcPath, String dstPath, int degree) {
        Bitmap bitmap = ImageUtil.getBitmapFromFile(srcPath);
        if (bitmap == null) {
            return false;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        boolean result = ImageUtil.saveMyBitmap(rotated, dstPath, "jpg");
        if (rotated != bitmap) {
            rotated.recycle();
        }
        bitmap.recycle();
        return result;
    }

    /**
     * 把图片缩小到最长边不超过 maxSize 后保存到 dstPath
     */
    public static boolean createImageFile(String srcPath, String dstPath, int maxSize) {
        Bitmap bitmap = zoomImageToTargetByMaxSide(srcPath, dstPath, maxSize);
        if (bitmap == null) {
            return false;
        }
        bitmap.recycle();
        return new File(dstPath).exists();
    }

    /**
     * 按比例缩放并居中裁剪为 width x height 后保存，bPng 为 true 时存为 png，否则存为 jpg
     */
    public static void cropBitmapFile(String srcPath, String dstPath, int width, int height, boolean bPng) {
        Bitmap bitmap = ImageUtil.getBitmapFromFile(srcPath);
        if (bitmap == null) {
            return;
        }
        Bitmap cropped = ImageUtil.ScaleBitmap(bitmap, width, height);
        ImageUtil.saveMyBitmap(cropped, dstPath, bPng ? "png" : "jpg");
        cropped.recycle();
        bitmap.recycle();
    }

    /**
     * 读取图片尺寸 {宽, 高}，读取失败为 {-1, -1}
     */
    public static int[] readImgSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return new int[]{-1, -1};
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        return ImageUtil.zoomImg(bitmap, width, height);
    }

    /**
     * 最长边大于 maxSide 时按比例缩小，保存到 dstPath 并返回保存的图片
     */
    public static Bitmap zoomImageToTargetByMaxSide(String srcPath, String dstPath, int maxSide) {
        int[] size = readImgSize(srcPath);
        if (size[0] == -1) {
            return null;
        }
        Bitmap bitmap;
        if (size[0] >= size[1]) {
            bitmap = ImageUtil.getBitmapFromLargeWidth(srcPath, Math.min(size[0], maxSide));
        } else {
            bitmap = ImageUtil.getBitmapFromLargeHeight(srcPath, size[0], Math.min(size[1], maxSide));
        }
        if (bitmap == null || !ImageUtil.saveMyBitmap(bitmap, dstPath, "jpg")) {
            return null;
        }
        return bitmap;
    }

    /**
     * 读取用于内存缓存的图片，宽度不超过屏幕宽度
     */
    public static Bitmap ScaleCacheBitmapForPath(String path) {
        int[] size = readImgSize(path);
        if (size[0] == -1) {
            return null;
        }
        int screenWidth = DefinitionAdv.getScreenWidth();
        if (screenWidth <= 0 || size[0] <= screenWidth) {
            return ImageUtil.getBitmapFromFile(path);
        }
        return ImageUtil.getBitmapFromLargeWidth(path, screenWidth);
    }

    /**
     * 作者头像（圆角）：authorinformation 文件夹中的 author.png，没有则取 assets 中的
     */
    public static Bitmap makeAuthorPic(Context context) {
        Bitmap bitmap = ImageUtil.getBitmapFromFile(DefinitionAdv.SUMMERPALACE_AUTHOR_PATH + DefinitionAdv.SUMMERPALACE_AUTHOR_ICO);
        if (bitmap == null) {
            Bitmap asset = ImageUtil.getImageForAssets(DefinitionAdv.SUMMERPALACE_AUTHOR_FOLDER + File.separator + DefinitionAdv.SUMMERPALACE_AUTHOR_ICO);
            if (asset == null) {
                return null;
            }
            return ImageUtil.toRoundBitmap(asset, context, 10);
        }
        Bitmap round = ImageUtil.toRoundBitmap(bitmap, context, 10);
        bitmap.recycle();
        return round;
    }
}

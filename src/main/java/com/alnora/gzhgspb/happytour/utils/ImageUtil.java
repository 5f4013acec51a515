package com.alnora.gzhgspb.happytour.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.image.ImageTools;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片处理：读取、缩放、裁剪、圆角、保存，以及地图标注图片的合成
 */
public class ImageUtil {

	// assets 图片缓存
	private static final Map<String, Bitmap> assetsBitmaps = new HashMap<String, Bitmap>();

	/**
	 * 读取 assets 中的图片（带缓存，缓存的图片被回收后重新读取）
	 */
	public static synchronized Bitmap getImageForAssets(String assetPath) {
		Bitmap bitmap = assetsBitmaps.get(assetPath);
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = MyApp.getAssetImage(assetPath);
			if (bitmap != null) {
				assetsBitmaps.put(assetPath, bitmap);
			}
		}
		return bitmap;
	}

	public static synchronized void clearAssetsBitmap() {
		assetsBitmaps.clear();
	}

	public static Bitmap getBitmapFromFile(String path) {
		try {
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			System.gc();
			return null;
		}
	}

	/**
	 * 读取大图，缩放到 width x height 以内（保持比例）
	 */
	public static Bitmap getBitmapFromLargeFile(String path, int width, int height) {
		Bitmap bitmap = decodeSampled(path, width, height);
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return scaleTo(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
	}

	/**
	 * 读取大图，宽度缩放到 width（保持比例）
	 */
	public static Bitmap getBitmapFromLargeWidth(String path, int width) {
		Bitmap bitmap = decodeSampled(path, width, 0);
		if (bitmap == null) {
			return null;
		}
		int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
		return scaleTo(bitmap, width, height);
	}

	/**
	 * 读取大图，高度缩放到 height（保持比例）
	 */
	public static Bitmap getBitmapFromLargeHeight(String path, int width, int height) {
		Bitmap bitmap = decodeSampled(path, 0, height);
		if (bitmap == null) {
			return null;
		}
		int newWidth = Math.max(1, Math.round((float) bitmap.getWidth() * height / bitmap.getHeight()));
		return scaleTo(bitmap, newWidth, height);
	}

	// 按需要的尺寸（0 表示不限）计算采样率后读取图片
	private static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		if (reqWidth > 0 || reqHeight > 0) {
			while ((reqWidth <= 0 || options.outWidth / (sampleSize * 2) >= reqWidth)
					&& (reqHeight <= 0 || options.outHeight / (sampleSize * 2) >= reqHeight)) {
				sampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			System.gc();
			return null;
		}
	}

	// 缩放为新图，原图不同时回收原图（尺寸无效时返回原图）
	private static Bitmap scaleTo(Bitmap bitmap, int width, int height) {
		if (width <= 0 || height <= 0 || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/**
	 * 缩放到 width x height（不保持比例）
	 */
	public static Bitmap zoomImg(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 按比例缩放并居中裁剪，得到 width x height 的新图
	 */
	public static Bitmap ScaleBitmap(Bitmap bitmap, int width, int height) {
		float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		float drawWidth = bitmap.getWidth() * scale;
		float drawHeight = bitmap.getHeight() * scale;
		float left = (width - drawWidth) / 2;
		float top = (height - drawHeight) / 2;
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(bitmap, null, new RectF(left, top, left + drawWidth, top + drawHeight),
				new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		return output;
	}

	/**
	 * 从中间裁剪出 width x height，bRecycle 为 true 时回收原图
	 */
	public static Bitmap cutBitmap(Bitmap bitmap, int width, int height, boolean bRecycle) {
		Bitmap output = ImageTools.ImageCropss(bitmap, width, height);
		if (bRecycle && output != bitmap) {
			bitmap.recycle();
		}
		return output;
	}

	/**
	 * 按高度等比缩放，bRecycle 为 true 时回收原图
	 */
	public static Bitmap resizeBitmapByHeight(Bitmap bitmap, int height, boolean bRecycle) {
		int width = Math.max(1, Math.round((float) bitmap.getWidth() * height / bitmap.getHeight()));
		Bitmap output = Bitmap.createScaledBitmap(bitmap, width, height, true);
		if (bRecycle && output != bitmap) {
			bitmap.recycle();
		}
		return output;
	}

	/**
	 * 圆形图片（取中间的正方形）
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * 圆角图片，圆角半径单位为 dp
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap, Context context, int radiusDp) {
		return toRoundCorner(bitmap, DensityUtil.dip2px(context, radiusDp));
	}

	/**
	 * 圆角图片，圆角半径单位为 px
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int radiusPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radiusPx, radiusPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/**
	 * 生成一张填充了颜色的圆角矩形图片
	 */
	public static Bitmap getImage(int width, int height, int corner, int color, int alpha) {
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setAlpha(alpha);
		canvas.drawRoundRect(new RectF(0, 0, width, height), corner, corner, paint);
		return output;
	}

	/**
	 * 保存图片，format 为 "png" 或 "jpg"
	 */
	public static boolean saveMyBitmap(Bitmap bitmap, String path, String format) {
		if (bitmap == null) {
			return false;
		}
		Bitmap.CompressFormat compressFormat = "png".equalsIgnoreCase(format)
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			boolean result = bitmap.compress(compressFormat, 90, out);
			out.flush();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 景区标注图片：底图 + 圆形缩略图 + 景点数 + 选中时的播放图标
	 */
	public static void createModeImage(Bitmap mode, Bitmap icon, String savePath, int number, boolean bPlay, String playAssetPath) {
		createMarkerImage(mode, icon, savePath, number, bPlay, playAssetPath);
	}

	/**
	 * 精品景点标注图片：底图 + 圆形缩略图 + 内容数 + 选中时的播放图标
	 */
	public static void createGoodSpotImage(Bitmap mode, Bitmap icon, String savePath, int number, boolean bPlay, String playAssetPath) {
		createMarkerImage(mode, icon, savePath, number, bPlay, playAssetPath);
	}

	private static void createMarkerImage(Bitmap mode, Bitmap icon, String savePath, int number, boolean bPlay, String playAssetPath) {
		int width = mode.getWidth();
		Bitmap output = Bitmap.createBitmap(width, mode.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(mode, 0, 0, paint);

		// 缩略图放在底图上部的圆形区域
		int inset = width / 12;
		RectF iconRect = new RectF(inset, inset, width - inset, width - inset);
		if (icon != null && !icon.isRecycled()) {
			canvas.drawBitmap(icon, null, iconRect, paint);
		}

		if (bPlay && playAssetPath != null && !playAssetPath.equals("")) {
			Bitmap play = getImageForAssets(playAssetPath);
			if (play != null) {
				float left = iconRect.centerX() - play.getWidth() / 2f;
				float top = iconRect.centerY() - play.getHeight() / 2f;
				canvas.drawBitmap(play, left, top, paint);
			}
		}

		if (number > 0) {
			String text = String.valueOf(number);
			float radius = width / 7f;
			float cx = width - radius;
			float cy = radius;
			Paint badge = new Paint(Paint.ANTI_ALIAS_FLAG);
			badge.setColor(Color.RED);
			canvas.drawCircle(cx, cy, radius, badge);
			badge.setColor(Color.WHITE);
			badge.setTextAlign(Paint.Align.CENTER);
			badge.setTextSize(text.length() > 2 ? radius * 0.9f : radius * 1.2f);
			Paint.FontMetrics fm = badge.getFontMetrics();
			canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, badge);
		}

		saveMyBitmap(output, savePath, "png");
		output.recycle();
	}
}

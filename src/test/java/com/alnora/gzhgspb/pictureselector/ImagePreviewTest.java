package com.alnora.gzhgspb.pictureselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alnora.gzhgspb.Device;
import com.alnora.gzhgspb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Two photos picked, then the preview of the picked ones: one is unchecked and checked again, and the preview keeps
 * both pages and counts the picked ones right.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewTest {

	@Test
	public void thePreviewKeepsItsPagesWhenAPictureIsUnchecked() throws Exception {
		Device.start();
		Photos.add(photo("IMG_1.jpg"), photo("IMG_2.jpg"));
		// the picker as the report and footprint screens open it
		PictureSelectActivity picker = Robolectric.buildActivity(PictureSelectActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PictureSelectActivity.class)).setup().get();
		RecyclerView grid = (RecyclerView) picker.findViewById(R.id.recyclerView);
		assertTrue(Device.until(5000, () -> grid.getChildCount() == 2));
		Device.tap(grid.getChildAt(0).findViewById(R.id.view));
		Device.tap(grid.getChildAt(1).findViewById(R.id.view));
		Device.tap(picker.findViewById(R.id.ll_preview));

		ImagePreviewActivity preview = Device.next(ImagePreviewActivity.class, 3000);
		TextView page = (TextView) preview.findViewById(R.id.tv_album_name);
		CheckBox picked = (CheckBox) preview.findViewById(R.id.checkBox);
		assertEquals("1/2", page.getText().toString());
		Device.tap(picked);
		assertEquals("1/2", page.getText().toString());
		assertFalse(picked.isChecked());
		assertEquals(1, PictureSelectActivity.selectedList.size());
		Device.tap(picked);
		assertEquals("1/2", page.getText().toString());
		assertTrue(picked.isChecked());
		assertEquals(2, PictureSelectActivity.selectedList.size());
	}

	private static File photo(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		return file;
	}

	/** the device's media store, holding the photos taken */
	public static class Photos extends ContentProvider {

		private static File[] photos = new File[0];

		static void add(File... files) {
			photos = files;
			Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			for (File photo : photos) {
				cursor.addRow(new Object[] {photo.getAbsolutePath()});
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}

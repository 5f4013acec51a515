package com.alnora.gzhgspb.pictureselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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


/**
 * Two photos picked, then the preview of the picked ones: one is unchecked and checked again, and the preview keeps
 * both pages and counts the picked ones right.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewTest {

	@Test
	public void thePreviewKeepsItsPagesWhenAPictureIsUnchecked() throws Exception {
		Device.start();
		Device.photos("IMG_1.jpg", "IMG_2.jpg");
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
}

package com.alnora.gzhgspb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A travel story's note page, as the story's map opens it: back with a note written asks before dropping it. */
@RunWith(RobolectricTestRunner.class)
public class NoteAddTraceActionTest {

	@Test
	public void backWithANoteWrittenAsksFirst() throws Exception {
		NoteAddTraceAction note = Robolectric.buildActivity(NoteAddTraceAction.class).setup().get();
		((EditText) note.findViewById(R.id.ev_desc)).setText("瀑布边的彩虹");
		note.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse("the note was dropped", note.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}

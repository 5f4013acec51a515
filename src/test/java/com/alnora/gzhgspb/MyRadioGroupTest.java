package com.alnora.gzhgspb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyRadioGroupTest {

    @Test
    public void choosingANestedButtonUnchecksTheOtherAndReportsIt() {
        Context context = RuntimeEnvironment.getApplication();
        MyRadioGroup group = new MyRadioGroup(context);
        RadioButton online = addInCard(group, context, 101);
        RadioButton offline = addInCard(group, context, 102);
        final List<Integer> reported = new ArrayList<Integer>();
        group.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup g, int checkedId) {
                reported.add(checkedId);
            }
        });

        group.check(101);
        offline.performClick();

        assertFalse(online.isChecked());
        assertTrue(offline.isChecked());
        assertEquals("[101, 102]", reported.toString());
    }

    // each button sits in its own card, as in the settings layouts
    private RadioButton addInCard(MyRadioGroup group, Context context, int id) {
        FrameLayout card = new FrameLayout(context);
        RadioButton button = new RadioButton(context);
        button.setId(id);
        card.addView(button);
        group.addView(card);
        return button;
    }
}

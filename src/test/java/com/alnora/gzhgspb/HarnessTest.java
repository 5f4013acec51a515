package com.alnora.gzhgspb;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import com.alnora.gzhgspb.happytour.utils.BaseTools;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HarnessTest {

    @Test
    public void readsTheAppManifestAndResources() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.alnora.gzhgspb", context.getPackageName());
        assertEquals("1.0", BaseTools.getAppVersion(context));
        assertEquals("feifeiid_y", context.getString(R.string.feifeiid));
    }
}

package com.alnora.gzhgspb;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import com.alnora.gzhgspb.happytour.utils.BaseTools;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// MyApp does not compile yet (see pom.xml's excludes): a plain Application hosts the manifest and resources.
@Config(application = Application.class)
public class HarnessTest {

    @Test
    public void readsTheAppManifestAndResources() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.alnora.gzhgspb", context.getPackageName());
        assertEquals("1.0", BaseTools.getAppVersion(context));
        assertEquals("feifeiid_y", context.getString(R.string.feifeiid));
    }
}

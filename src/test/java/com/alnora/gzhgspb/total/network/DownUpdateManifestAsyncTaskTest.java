package com.alnora.gzhgspb.total.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The about page's rule (AboutActivity.readJSON): an update is offered only when the server's version is newer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownUpdateManifestAsyncTaskTest {

    @Test
    public void onlyANewerServerVersionIsAnUpdate() {
        // installed, server
        assertFalse(DownUpdateManifestAsyncTask.compare("1.0", "1.0"));
        assertTrue(DownUpdateManifestAsyncTask.compare("1.0", "1.1"));
        assertTrue(DownUpdateManifestAsyncTask.compare("1.9", "1.10"));
        assertFalse(DownUpdateManifestAsyncTask.compare("1.1", "1.0"));
        // different lengths: the shorter one counts as .0
        assertTrue(DownUpdateManifestAsyncTask.compare("1.0", "1.0.1"));
        assertFalse(DownUpdateManifestAsyncTask.compare("1.0.1", "1.0"));
        assertFalse(DownUpdateManifestAsyncTask.compare("1.0.0", "1.0"));
    }
}

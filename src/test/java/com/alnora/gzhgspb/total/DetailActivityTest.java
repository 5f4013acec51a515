package com.alnora.gzhgspb.total;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alnora.gzhgspb.Device;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.service.LocalContentServer;
import com.alnora.gzhgspb.total.download.DownloadService;
import com.alnora.gzhgspb.total.download.SelectSubSingleDownloadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    @Test
    public void scenePageShowsItsNameAndTheSpotsInIt() throws Exception {
        LocalContentServer.start();
        // as MainFragment opens a recommended scene: id, type, name
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        intent.putExtra("id", 5201);
        intent.putExtra("type", 2);
        intent.putExtra("name", "黄果树瀑布景区");
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();

        // the scene's data package is fetched from the server in the background
        RecyclerView rvSub = (RecyclerView) activity.findViewById(R.id.rv_sub);
        long end = System.currentTimeMillis() + 30000;
        while (rvSub.getAdapter() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("the scene's spots were not shown", rvSub.getAdapter());
        rvSub.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rvSub.getLayoutParams().height, View.MeasureSpec.EXACTLY));
        rvSub.layout(0, 0, 1080, rvSub.getLayoutParams().height);

        assertEquals("黄果树瀑布景区", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_brief)).getText().toString().startsWith("黄果树瀑布高77.8米"));
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < rvSub.getChildCount(); i++) {
            shown.add(((TextView) rvSub.getChildAt(i).findViewWithTag("textView")).getText().toString());
        }
        // the three spots with a narration; the visitor centre is a service point, not a spot to visit
        assertEquals(3, rvSub.getAdapter().getItemCount());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("黄果树大瀑布", "水帘洞", "犀牛潭")));
    }

    @Test
    public void aCitysDownloadBarDownloadsItsDataAndVoices() throws Exception {
        Device.start();
        // as the home opens a city: id, type, name
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        intent.putExtra("id", 2601);
        intent.putExtra("type", 0);
        intent.putExtra("name", "贵阳");
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        Device.services();
        View download = activity.findViewById(R.id.btn_download);
        assertTrue(Device.until(30000, () -> download.isShown() && download.isEnabled()));
        Device.tap(download);
        SelectSubSingleDownloadActivity select = Device.next(SelectSubSingleDownloadActivity.class, 10000);
        Device.services();
        // the visitor ticks the city's data and voices, then taps the bar at the bottom
        assertTrue(Device.until(10000, () -> select.findViewById(R.id.rl_audio) != null
                && select.findViewById(R.id.rl_audio).isShown()));
        Device.tap(select.findViewById(R.id.rl_data));
        Device.tap(select.findViewById(R.id.rl_audio));
        Device.tapText(select.getWindow().getDecorView(), select.getString(R.string.txt_download), 0);
        assertTrue("the download table does not record 贵阳's data and voices as downloaded", Device.until(60000, () ->
                DownloadService.isThisItemDownload(2601, 0, DownloadService.DOWNLOAD_TYPE_DATA)
                        == DownloadService.DATABASE_STATUS_SUCCESS
                        && DownloadService.isThisItemDownload(2601, 0, DownloadService.DOWNLOAD_TYPE_AUDIO)
                        == DownloadService.DATABASE_STATUS_SUCCESS));
    }
}

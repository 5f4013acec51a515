package com.alnora.gzhgspb.total.download;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alnora.gzhgspb.Device;
import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.newmodule.NewModuleCityActivity;
import com.alnora.gzhgspb.total.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * A download from the true-voice list: the scenic area's packages (its city's, 安顺: data and voices) are queued to
 * DownloadService, downloaded, unzipped into the app's folder and recorded in the download table.
 */
@RunWith(RobolectricTestRunner.class)
public class TrueVoiceDownloadTest {

	private static final double LAT = 25.9920;
	private static final double LNG = 105.6660;

	@Test
	public void aScenicAreaOfTheTrueVoiceListIsDownloaded() throws Exception {
		Device.start();
		MainActivity home = Device.home(LAT, LNG);
		// the home's true-voice card: the city, then its scenic area
		Device.tapText(home.findViewById(R.id.cv_voice), "安顺", 30000);
		final NewModuleCityActivity city = Device.next(NewModuleCityActivity.class, 5000);
		assertTrue(Device.until(10000, () -> Device.find(city.getWindow().getDecorView(), "安顺-黄果树瀑布景区") != null));
		View item = Device.find(city.getWindow().getDecorView(), "安顺-黄果树瀑布景区");
		while (item.findViewById(R.id.view_press) == null) {
			item = (View) item.getParent();
		}
		Device.tap(item.findViewById(R.id.view_press));
		final NewModuleCityActivity scene = Device.next(NewModuleCityActivity.class, 5000);

		// the toolbar's download action; not on wifi, the visitor agrees to use mobile data
		Device.tap(Device.action(scene.findViewById(R.id.toolbar), scene.getString(R.string.menu_download), 10000));
		Device.tapInDialog(scene.getString(R.string.txt_confirm_richman));
		Device.next(DownloadActivity.class, 5000);

		assertTrue("the download table does not record 安顺's data and voices as downloaded", Device.until(30000, () ->
				DownloadService.isThisItemDownload(2602, 0, DownloadService.DOWNLOAD_TYPE_DATA)
						== DownloadService.DATABASE_STATUS_SUCCESS
						&& DownloadService.isThisItemDownload(2602, 0, DownloadService.DOWNLOAD_TYPE_AUDIO)
						== DownloadService.DATABASE_STATUS_SUCCESS));
		// unzipped: the spots of the scenic area, which nothing before the download fetched
		File spot = new File(MyApp.getInstance().getStorageAudioTourPathString(), "p/30003/index.xml");
		assertTrue(spot + " is missing", spot.isFile());
	}
}

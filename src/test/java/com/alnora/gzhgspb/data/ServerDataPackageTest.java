package com.alnora.gzhgspb.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alnora.gzhgspb.happytour.utils.FileHandler;
import com.alnora.gzhgspb.runnable.DataDownloadRunnable;
import com.alnora.gzhgspb.service.LocalContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerDataPackageTest {

	@Before
	public void setUp() throws Exception {
		LocalContentServer.start();
	}

	@Test
	public void downloadedScenePackageLoadsIntoSceneAndSpots() {
		// tour/data?id=5201&type=2&datatype=99, unzipped into s/ and loaded by DataLoad.startDataLoad
		new DataDownloadRunnable(5201, 2, DataDownTool.data_type_all_zip, null).run();
		SceneObject scene = (SceneObject) TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, 5201, 2);
		assertEquals("黄果树瀑布景区", scene.getTourName());
		assertEquals(2602, scene.getParentId());
		assertEquals(4, scene.getSpotNum());
		List<String> spotNames = new ArrayList<String>();
		for (SpotPlace sp : scene.getSpotList()) {
			spotNames.add(sp.getTourName());
		}
		assertTrue(spotNames.containsAll(java.util.Arrays.asList("黄果树大瀑布", "水帘洞", "犀牛潭", "游客中心")));
		assertEquals("瀑布的传说", scene.complexList.get(0).title);
		assertEquals("游览", DataLoad.getGuideInfoObject(2, 5201).get(0).getTitle());

		// a spot's own package (p/30002/): complete once index.xml and 1.txt are there
		new DataDownloadRunnable(30002, 3, DataDownTool.data_type_all_zip, null).run();
		SpotPlace spot = (SpotPlace) TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, 30002, 3);
		assertFalse(spot.isDelayedLoad);
		assertTrue(spot.isDataComplete());
		assertEquals(5201, spot.getParentId());
		assertTrue(FileHandler.getFileContent(spot.getSpotBriefPath()).startsWith("水帘洞"));
	}
}

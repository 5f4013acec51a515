package com.alnora.gzhgspb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Looper;

import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.FileHandler;
import com.alnora.gzhgspb.happytour.utils.ZipUtil_data;
import com.alnora.gzhgspb.service.GenLocationSimulator;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.total.model.GuideInfoObject;
import com.alnora.gzhgspb.total.model.GuideObject;
import com.alnora.gzhgspb.total.model.Sub;
import com.alnora.gzhgspb.tts.GuideDataSetTV;
import com.amap.api.location.AMapLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** The world version's assets (src/main/assets) as the start and the catalogue read them. */
@RunWith(RobolectricTestRunner.class)
public class AssetsStartTest {

    /** an earlier test's start may still unpack into the same folders on the app's pool: that ends first */
    @Before
    public void earlierStartsHaveEnded() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) MyApp.getCachedThreadPool();
        Device.until(10000, () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    @Test
    public void startUnpacksSoundsMarkersAndPageTemplates() throws Exception {
        assertEquals(GlobalParam.App_Type_World_Mode, GlobalParam.getCurrentAppType());
        String resource = DefinitionAdv.getResourcefolder() + File.separator;
        File[] expected = {new File(DefinitionAdv.getTtsErrorAudioPath()), new File(resource + "raw/didong.mp3"),
                new File(resource + "raw/background.mp3"), new File(resource + "poi_img/sign_play"),
                new File(DefinitionAdv.getFootIconSample()), new File(DefinitionAdv.AUDIOTOUR_PATH + "share.html"),
                // route numbers drawn on img/sign_jd, marker templates copied from img/
                new File(DefinitionAdv.getPoiImagePath("/number") + File.separator + "JD_1"),
                new File(DefinitionAdv.getSpotCoodDefPath(DefinitionAdv.Spot_Good))};
        // files an earlier test unpacked are gone first, so the wait below ends only when this start has written them
        for (File file : expected) {
            file.delete();
        }
        // as the splash screens start it: ResourceUnzipRunnable on the app's pool, InitTask as an AsyncTask
        MyApp.getInstance().initSystemParam();
        for (int i = 0; i < 200 && !allThere(expected); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        for (File file : expected) {
            assertTrue(file.getPath(), file.length() > 0);
        }
        String template = FileHandler.readAllFile(DefinitionAdv.AUDIOTOUR_PATH + "share.html");
        assertTrue(template.contains("#*#Context") && template.contains("#*#JS") && template.contains("#*#UL2"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(DefinitionAdv.getSpotCoodDefPath(DefinitionAdv.Spot_Good), options);
        assertEquals(80, options.outWidth);
    }

    private static boolean allThere(File[] files) {
        for (File file : files) {
            if (file.length() == 0) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void catalogueHasAsiaWithChinaAndItsThumbnailFromThumbZip() {
        // as in a fresh start: no countries grouped yet by an earlier test (its China from a downloaded pack, with the server's thumbnail)
        TourDataTool.allCountryGroupList.clear();
        MyApp.unzipToMainFolder("thumb.zip");
        DataLoad.loadAllRegion();
        DataLoad.loadAllCountry();

        ITourData asia = TourDataTool.allContinentsCacheList.get(TourDataTool.getTourDataId(100, 2));
        assertEquals("亚洲", asia.getTourName());
        List<ITourData> countries = TourDataTool.getCountryForType(2);
        assertEquals(1, countries.size());
        ITourData china = countries.get(0);
        assertEquals(86, china.getId());
        assertEquals("中国", china.getTourName());
        assertTrue(new File(china.getThumbPath()).length() > 0);
    }

    @Test
    public void speakerPackGivesTheDefaultGuideVoice() throws Exception {
        ZipUtil_data.unZipFile_asset(DefinitionAdv.getAudioPath(), DefinitionAdv.DATA_EMBED_PACK_SPEAKER, "");

        assertEquals("xd", MyApp.getDefaultSpeaker());
        for (String voice : new String[] {"xd", "gsm", "lr"}) {
            assertTrue(voice, new GuideDataSetTV(DefinitionAdv.getAudioPath() + voice).init());
        }
    }

    @Test
    public void simulatorWalksTheSceneFromTheVisitorCentreToRhinocerosPool() {
        GenLocationSimulator simulator = DefinitionAdv.getLocationSimulator(DefinitionAdv.getRouteLocationSimulatorPath());

        simulator.resetLocation(true, -1);
        AMapLocation start = simulator.getInitLocation();
        assertEquals(25.9960, start.getLatitude(), 1e-6);
        assertEquals(105.6720, start.getLongitude(), 1e-6);
        simulator.resetLocation(true, -2);
        AMapLocation end = simulator.getInitLocation();
        assertEquals(25.9908, end.getLatitude(), 1e-6);
        assertEquals(105.6655, end.getLongitude(), 1e-6);
    }

    @Test
    public void guidePageIsFilledFromTheTemplate() {
        MyApp.resourceUnzip();
        GuideObject food = new GuideObject("美食", 1, "", Collections.singletonList(new Sub("裹卷", "米皮卷上各色蔬菜")));
        GuideInfoObject info = new GuideInfoObject("安顺", 1, "", Collections.singletonList(food));

        String page = FileHandler.readAllFile(DataLoad.getFullGuideHtmlMode(Collections.singletonList(info), 2602, 0));
        assertTrue(page.contains("setTab(1,0)") && page.contains("裹卷") && page.contains("function setTab"));
        assertFalse(page.contains("#*#"));
    }
}

package com.alnora.gzhgspb.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.alnora.gzhgspb.floatwindow.FenceTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeaconLocationTest {

    @Test
    public void positionOnTheImageMapIsInterpolatedBetweenCalibratedCorners() {
        // beaconlocation.txt of a 1x1 grid: the south-west corner is the image's bottom-left, the north-east its top-right
        List<String> lines = Arrays.asList("iLngCount,1", "iLatCount,1",
                "latmin,30.0", "latmax,31.0", "lngmin,120.0", "lngmax,122.0", "deltalng,2.0", "deltalat,1.0",
                "0,0," + new iBeaconLocation(30.0, 120.0, 0, 600).getOutputInfo(),
                "0,1," + new iBeaconLocation(31.0, 120.0, 0, 0).getOutputInfo(),
                "1,0," + new iBeaconLocation(30.0, 122.0, 800, 600).getOutputInfo(),
                "1,1," + new iBeaconLocation(31.0, 122.0, 800, 0).getOutputInfo());
        FenceTool.readBeaconLocations(lines);

        iBeaconLocation location = FenceTool.getBeaconXY_simple(30.5, 120.5);
        assertEquals(200, location.pixel_x);
        assertEquals(300, location.pixel_y);

        assertNull(FenceTool.getBeaconXY_simple(32.0, 120.5));
    }
}

package com.alnora.gzhgspb.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RectangleTest {

    // (minLat, minLng, maxLat, maxLng) of a scenic area
    private final Rectangle area = new Rectangle(39.90, 116.38, 39.93, 116.41);

    @Test
    public void containsPointsInsideAndOnTheEdge() {
        assertTrue(Rectangle.InRectangle(area, new GeoCoordinate(39.915, 116.397)));
        assertTrue(Rectangle.InRectangle(area, new GeoCoordinate(39.90, 116.41)));
        assertFalse(Rectangle.InRectangle(area, new GeoCoordinate(39.95, 116.397)));
        assertFalse(Rectangle.InRectangle(area, new GeoCoordinate(39.915, 116.37)));
    }

    @Test
    public void intersectsOverlappingBoxesOnly() {
        assertTrue(Rectangle.Intersect(area, new Rectangle(39.92, 116.40, 40.0, 116.5)));
        assertFalse(Rectangle.Intersect(area, new Rectangle(39.94, 116.38, 40.0, 116.41)));
    }

    @Test
    public void tellsChinaFromAbroad() {
        assertTrue(Rectangle.IsInsideChina(new GeoCoordinate(39.915, 116.397)));
        assertFalse(Rectangle.IsInsideChina(new GeoCoordinate(48.858, 2.294)));
    }
}

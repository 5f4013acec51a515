package com.alnora.gzhgspb.bcui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.alnora.gzhgspb.beacon.iImageMapSpot;
import com.alnora.gzhgspb.floatwindow.FenceTool;
import com.alnora.gzhgspb.service.GlobalParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoViewTest {

    private iImageMapSpot clicked;

    @Test
    public void tapOnASpotAfterPinchZoomReportsThatSpot() {
        GlobalParam.setAppAutoPlay(false, false, "PhotoViewTest");
        // two spots of base_map.csv, 100 image pixels apart (type 99: no tour data is looked up)
        FenceTool.imageMapObjectList.clear();
        iImageMapSpot gate = new iImageMapSpot(1, 99, 450, 500, -1, -1, "gate", true, true);
        iImageMapSpot hall = new iImageMapSpot(2, 99, 550, 500, -1, -1, "hall", true, true);
        FenceTool.imageMapObjectList.add(gate);
        FenceTool.imageMapObjectList.add(hall);

        PhotoView view = new PhotoView(RuntimeEnvironment.getApplication());
        view.setImageSize(1000, 800);
        view.setImageBitmap(Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888));
        view.enable();
        view.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 500, 800);
        view.setOnProcessListener(new PhotoView.OnProcessListener() {
            @Override
            public void onClick(iImageMapSpot sp) {
                clicked = sp;
            }
        });

        // pinch out around the middle of the view: fingers from 100 px to 400 px apart
        long t = 1000;
        pinch(view, MotionEvent.ACTION_DOWN, t, 200, 300);
        pinch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), t, 200, 300);
        for (int i = 1; i <= 10; i++) {
            pinch(view, MotionEvent.ACTION_MOVE, t + i * 20, 200 - i * 15, 300 + i * 15);
        }
        pinch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), t + 220, 50, 450);
        tap(view, MotionEvent.ACTION_UP, t + 220, 50, 400);

        float[] values = new float[9];
        Matrix m = view.getImageMatrix();
        m.getValues(values);
        assertTrue(values[Matrix.MSCALE_X] > 1.0f); // the whole image was shown at 0.5

        float[] p = { hall.getPixel_x(), hall.getPixel_y() };
        m.mapPoints(p);
        tap(view, MotionEvent.ACTION_DOWN, t + 2000, p[0], p[1]);
        tap(view, MotionEvent.ACTION_UP, t + 2050, p[0], p[1]);
        assertSame(hall, clicked);

        tap(view, MotionEvent.ACTION_DOWN, t + 4000, 250, 100);
        tap(view, MotionEvent.ACTION_UP, t + 4050, 250, 100);
        assertNull(clicked);
    }

    private void tap(View view, int action, long time, float x, float y) {
        MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    private void pinch(View view, int action, long time, float x0, float x1) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[] xs = { x0, x1 };
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 400;
        }
        int count = action == MotionEvent.ACTION_DOWN ? 1 : 2;
        MotionEvent e = MotionEvent.obtain(1000, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }
}

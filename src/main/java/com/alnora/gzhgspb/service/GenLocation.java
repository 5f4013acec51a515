/*
 * Wraps an AmapGpsLocation created with a minimum time gap of 3000 and a minimum distance of 10.
 * It forwards start, stop and clear to that object and writes each start request to a log file.
 */
package com.alnora.gzhgspb.service;

import android.content.Context;

import com.alnora.gzhgspb.MyApp;

public class GenLocation {
    public static boolean isFirstLocation = false;
    AmapGpsLocation mLocation;

    public GenLocation(Context ctx) {
        final int iMinTimeGap = 3000;
        final int iMinDistance = 10;
        mLocation = new AmapGpsLocation(ctx, iMinTimeGap, iMinDistance, false);
    }

    public void startLocation() {
        MyApp.saveLog("GenLocation startLocation called", "locationset.log");
        if (mLocation != null) {
            mLocation.startLocation();
        }
    }

    public void stopLocation() {
        if (mLocation != null) {
            mLocation.stopLocation();
        }
    }

    public void clear() {
        // mLocation is always set in the constructor, so no null check is made here.
        mLocation.clear();
    }
}

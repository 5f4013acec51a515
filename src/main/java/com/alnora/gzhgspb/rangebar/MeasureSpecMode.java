/*
 * Wraps the three Android View.MeasureSpec modes in an enum and converts a packed measure spec
 * into the matching constant.
 */
package com.alnora.gzhgspb.rangebar;

import android.view.View;

public enum MeasureSpecMode {
    AT_MOST(View.MeasureSpec.AT_MOST),
    EXACTLY(View.MeasureSpec.EXACTLY),
    UNSPECIFIED(View.MeasureSpec.UNSPECIFIED);

    private final int mModeValue;

    MeasureSpecMode(int modeValue) {
        mModeValue = modeValue;
    }

    public int getModeValue() {
        return mModeValue;
    }

    /**
     * Strips the size bits with View.MeasureSpec.getMode, then scans values(). Returns null if no
     * mode value matches.
     */
    public static MeasureSpecMode getMode(int measureSpec) {
        int modeValue = View.MeasureSpec.getMode(measureSpec);

        MeasureSpecMode[] modes = values();

        for (MeasureSpecMode mode : modes) {
            if (mode.getModeValue() ==  modeValue) {
                return mode;
            }
        }

        return null;
    }
}

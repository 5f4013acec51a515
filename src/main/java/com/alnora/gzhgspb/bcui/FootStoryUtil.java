/*
 * Shared integer codes for camera, control, new-story and view-story buttons, a no-content toast,
 * progress show and hide, and an open-window request.
 */
package com.alnora.gzhgspb.bcui;

public class FootStoryUtil {
    public static final int BTNCAMERA = 1;
    public static final int TOASTNOCONTENT = 3101;
    public static final int BTNCTRL = 4;
    public static final int BTNNEWSTORY = 5;
    public static final int BTNVIEWSTORY = 6;
    public static final int SHOWPROGRESS = 7;
    public static final int HIDEPROGRESS = 8;
    public static final int SHOWOPENWINDOW = 9;
}

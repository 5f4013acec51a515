/*
 * Formats the current time or a given epoch-millisecond value into fixed date patterns, and parses
 * one compact pattern back into milliseconds. The formatter fields are shared static instances
 * that every formatting method reuses. The parse method builds its own formatter on each call.
 */
package com.alnora.gzhgspb.trace;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * yyyy-MM-dd
     */
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * yyyy-MM-dd-HH-mm-ss
     */
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat timerFormatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    /**
     * yyyy-MM-dd-HH:mm:ss
     */
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat userdatetimerFormatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");

    /**
     * Hourly key pattern; gettimetake() uses it for the current time.
     */
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat timefortake = new SimpleDateFormat("yyyyMMddHH");

    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat timedian = new SimpleDateFormat("yyyy.MM.dd");

    /**
     * Two-digit-year minute format; getFootLineTimeString uses it, and TraceAction.getToHtml shows
     * its result in the time header.
     */
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat footlineTime = new SimpleDateFormat("yy-MM-dd HH:mm");
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat footTitleTime = new SimpleDateFormat("yy-MM-dd-HH-mm");
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat footlineTimeSimple = new SimpleDateFormat("MM-dd HH:mm");


    /**
     * Wall-clock milliseconds since the epoch, as System.currentTimeMillis gives them.
     */
    public static long getMillis() {
        return System.currentTimeMillis();
    }

    /**
     * @param st yyyyMMddhhmmss
     * @return milliseconds of the parsed time
     * @throws ParseException
     */
    public static long getsettime(String st) throws ParseException {
        // A new formatter is built for each call instead of a shared static one, so no other
        // caller touches its state.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");

        // parse throws ParseException if no date can be read from the start of st, and the caller
        // must handle it.
        Date date = sdf.parse(st);
        long millionSeconds = date.getTime();
        // Writes the parsed value to standard output before returning it.
        System.out.println(millionSeconds);
        return millionSeconds;
    }

    /**
     * get detail now
     *
     * @return
     */
    public static String getdetail() {
        Date curDate = new Date(System.currentTimeMillis());
        String str = timerFormatter.format(curDate);
        return str;
    }

    /**
     * get detail now
     *
     * @return
     */
    public static String getuserdetail() {
        Date curDate = new Date(System.currentTimeMillis());
        String str = userdatetimerFormatter.format(curDate);
        return str;
    }

    /**
     * yyyy-MM-dd
     *
     * @return
     */
    public static String gettime() {
        Date curDate = new Date(System.currentTimeMillis());
        String str = dateFormatter.format(curDate);
        return str;
    }

    /**
     * yyyyMMddHH
     *
     * @return
     */
    public static String gettimetake() {
        Date curDate = new Date(System.currentTimeMillis());
        String str = timefortake.format(curDate);
        return str;
    }

    /**
     * Unlike the no-argument overload, this one formats the given timestamp with the dotted
     * yyyy.MM.dd pattern, not the hourly one.
     */
    public static String gettimetake(long timeSTamp) {
        Date curDate = new Date(timeSTamp);
        String str = timedian.format(curDate);
        return str;
    }

    /**
     * Same as getFootLineTimeString but leaves out the year.
     */
    public static String getFootLineTimeSimpleString(long timeSTamp) {
        Date curDate = new Date(timeSTamp);
        String time = footlineTimeSimple.format(curDate);
        return time;
    }

    public static String getFootLineTimeString(long timeSTamp) {
        Date curDate = new Date(timeSTamp);
        String time = footlineTime.format(curDate);
        return time;
    }

}

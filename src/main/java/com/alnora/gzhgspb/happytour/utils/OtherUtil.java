/*
 * Static helpers for an Android app: they turn durations, distances, speeds and file sizes into
 * display strings, shift Date wall-clock values between the device zone and Europe/London, sort
 * file names into media type codes, guess whether text is mostly non-ASCII, split a label into two
 * lines, and read a media file's length through MediaPlayer. The class keeps no state, so methods
 * can be called in any order. Distance helpers take their unit words from
 * DefinitionAdv.getStringLang with a caller-supplied language code, and the duration and distance
 * formatters reuse GetFormatted and formatNumber.
 */
package com.alnora.gzhgspb.happytour.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.trace.DateUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class OtherUtil {

    /**
     * Codes returned by getMediaType; UNKNOWN equals the -1 that method starts from when no
     * extension matches.
     */
    public static final int IMAGE = 0;
    public static final int VIDEO = 1;
    public static final int AUDIO = 2;
    public static final int TEXT = 3;
    public static final int UNKNOWN = -1;

    /**
     * Follows declared private fields WebView.mWebViewCore, then mBrowserFrame, then the static
     * sConfigCallback, and stores the given WindowManager in that callback's mWindowManager. Any
     * exception, such as NoSuchFieldException when a field is absent on the running platform, is
     * caught and ignored, so the method then does nothing.
     */
    public static void setConfigCallback(WindowManager windowManager) {
        try {
            Field fieldWebView = WebView.class.getDeclaredField("mWebViewCore");
            // Each hop looks the next field up on the previous field's declared type, not on a
            // runtime object.
            fieldWebView = fieldWebView.getType().getDeclaredField("mBrowserFrame");
            fieldWebView = fieldWebView.getType().getDeclaredField("sConfigCallback");
            fieldWebView.setAccessible(true);
            // The field is static, so get(null) reads it without an instance; a null value leaves
            // everything untouched.
            Object configCallback = fieldWebView.get(null);

            if (null != configCallback) {
                Field fieldWindowManager = fieldWebView.getType().getDeclaredField("mWindowManager");
                fieldWindowManager.setAccessible(true);
                fieldWindowManager.set(configCallback, windowManager);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Takes whole seconds and zero-pads every part; hours appear only when nonzero, e.g. 3725
     * gives "01:02:05" and 125 gives "02:05".
     */
    public static String FormatDuration_re(int iDuration) {
        String strDuration = "";
        int iHour = (int) (iDuration / 3600);
        int iMinute = (int) (iDuration % 3600 / 60);
        int iSecond = (int) (iDuration % 60);

        if (iHour > 0) {
            strDuration = GetFormatted(iHour) + ":" + GetFormatted(iMinute) + ":" + GetFormatted(iSecond);
        } else {
            strDuration = GetFormatted(iMinute) + ":" + GetFormatted(iSecond);
        }

        return strDuration;
    }

    /**
     * Pads values below 10 with a leading zero, e.g. 7 gives "07"; 10 and above are returned as
     * plain digits.
     */
    public static String GetFormatted(int i) {
        String strTmp = "" + i;

        if (i < 10) {
            strTmp = "0" + strTmp;
        }

        return strTmp;
    }

    /**
     * Takes milliseconds, truncates to whole seconds and does not pad, so 65500 ms gives "1:5".
     */
    public static String FormatDuration(int iDuration) {
        int i = iDuration / 1000;
        int iHour = i / 3600;
        int iMinute = i % 3600 / 60;
        int iSecond = i % 60;

        String strDuration = "";

        if (iHour > 0) {
            strDuration = iHour + ":" + iMinute + ":" + iSecond;
        } else {
            strDuration = iMinute + ":" + iSecond;
        }

        return strDuration;
    }


    /**
     * Takes milliseconds and drops only leading zero units: 3725000 gives "1h2m5s", 59999 gives
     * "59s", and 3600000 gives "1h0m0s".
     */
    public static String FormatDurationTime(int iDuration) {
        int i = iDuration / 1000;
        int iHour = i / 3600;
        int iMinute = i % 3600 / 60;
        int iSecond = i % 60;

        String strDuration = "";

        if (iHour > 0) {
            strDuration = iHour + "h" + iMinute + "m" + iSecond + "s";
        } else if (iMinute > 0) {
            strDuration = iMinute + "m" + iSecond + "s";
        } else {
            strDuration = iSecond + "s";
        }

        return strDuration;
    }

    /**
     * From 1000 m up the value is truncated to whole kilometres (1999 gives 1); below that the
     * float is printed in Java's default form, e.g. 250.0.
     */
    public static String FormatDistanceOld(float fDistance, String strLangType) {
        String s;

        if (fDistance >= 1000f) {
            int fResult = (int) (fDistance / 1000f);
            s = fResult + DefinitionAdv.getStringLang("str_txt_kilometer", strLangType);
        } else {
            s = fDistance + DefinitionAdv.getStringLang("str_txt_meter", strLangType);
        }

        return s;
    }

    /**
     * Above 10000 m it shows whole km, above 1000 m one decimal, otherwise truncated metres; 12500
     * gives 13 km, 1250 gives 1.3 km, and exactly 1000 falls through to 1000 m.
     */
    public static String FormatDistanceNew(double distanceMeter, String strLangType) {
        String strReturn = "";
        if (distanceMeter > 10000) {
            double distance = distanceMeter / 1000;
            strReturn = formatNumber(distance, 0) + DefinitionAdv.getStringLang("str_txt_kilometer", strLangType);
        } else if (distanceMeter > 1000) {
            double distance = distanceMeter / 1000;
            strReturn = formatNumber(distance, 1) + DefinitionAdv.getStringLang("str_txt_kilometer", strLangType);
        } else {
            strReturn = (int) distanceMeter + DefinitionAdv.getStringLang("str_txt_meter", strLangType);
        }

        return strReturn;
    }

    /**
     * new BigDecimal(double) keeps the exact binary value, so a decimal tie may round down under
     * HALF_UP: 0.15 is stored just below 0.15 and gives "0.1". NaN or infinity throws, which falls
     * back to zero, e.g. "0.0" for one place.
     */
    public static String formatNumber(double dNumber, int iDecimalPlaces) {
        BigDecimal bd = null;
        try {
            bd = new BigDecimal(dNumber);
        } catch (Exception e) {
            bd = new BigDecimal(0);
        }

        return bd.setScale(iDecimalPlaces, bd.ROUND_HALF_UP).toString();
    }

    /**
     * Float counterpart of formatNumber; the float widens to double exactly, and NaN or infinity
     * likewise yield 0.
     */
    public static float formatNumberFloat(float dNumber, int iDecimalPlaces) {
        BigDecimal bd = null;
        try {
            bd = new BigDecimal(dNumber);
        } catch (Exception e) {
            bd = new BigDecimal(0);
        }

        return bd.setScale(iDecimalPlaces, bd.ROUND_HALF_UP).floatValue();
    }


    /**
     * "0.##" shows up to two decimals with trailing zeros dropped, using the default locale's
     * symbols: 1500 gives "1.5km" and 999.456 gives "999.46m".
     */
    public static String FormatDistance(float fDistance) {
        DecimalFormat format = new DecimalFormat("0.##");
        float fResult = fDistance;
        String s = null;

        if (fResult >= 1000f) {
            fResult = fResult / 1000f;
            s = format.format(fResult) + "km";
        } else {
            s = format.format(fResult) + "m";
        }

        return s;
    }


    /**
     * Below 1024 bytes the raw count is shown, below 1 MiB whole KiB truncated (2047 gives
     * "1KB/s"), and above that two decimals, so 1572864 gives "1.50MB/s".
     */
    public static String FormatSpeed(long speedInBytePerSec) {
        String s = null;
        long iSpeed = speedInBytePerSec;

        if (iSpeed < 1024) {
            s = iSpeed + "B/s";
        } else if (iSpeed < 1024 * 1024) {
            iSpeed = iSpeed / 1024;
            s = iSpeed + "KB/s";
        } else if (iSpeed >= 1024 * 1024) {
            DecimalFormat formatter = new DecimalFormat("0.00");
            double fSpeed = (double) ((double) iSpeed / ((double) 1024 * (double) 1024));
            s = formatter.format(fSpeed) + "MB/s";
        }

        return s;
    }


    public static String FormatFileSize(long fileSizeInByte) {
        return FormatFileSize(fileSizeInByte, "0.00");
    }

    /**
     * strFormat affects only the MB and GB cases; B and KB are whole numbers. 1024*1024*1024 still
     * fits in an int, so the thresholds do not overflow. 1572864 with "0.00" gives "1.50MB".
     */
    public static String FormatFileSize(long fileSizeInByte, String strFormat) {
        long iSize = fileSizeInByte;
        DecimalFormat formatter = new DecimalFormat(strFormat);
        String s = null;

        if (iSize < 1024) {
            s = iSize + "B";
        } else if (iSize < 1024 * 1024) {
            iSize = iSize / 1024;
            s = iSize + "KB";
        } else if (iSize < 1024 * 1024 * 1024) {
            double fSpeed = (double) ((double) iSize / ((double) 1024 * 1024));
            s = formatter.format(fSpeed) + "MB";
        } else if (iSize >= 1024 * 1024 * 1024) {
            double fSpeed = (double) ((double) iSize / ((double) 1024 * 1024 * 1024));
            s = formatter.format(fSpeed) + "GB";
        }

        return s;
    }


    /**
     * 1. Use Calendar's getInstance(TimeZone.getTimeZone("Europe/London"));
     * 2. Formatter sdf set GMT 0
     * 3. Formatter sdf set phone timezone
     * 4. Calendar set phone timezone
     * P.S : The essences of this function is ignore calendar and Formatter default timezone by system.
     */
    public static Date Gregorian2Local(Date dt) {
        // The deprecated Date getters read dt's wall clock in the default zone, and those fields
        // are reinterpreted as London time; in UTC+8 during GMT, a dt showing 10:00 becomes the
        // instant of 10:00 London, which shows locally as 18:00.
        TimeZone tzLondon = TimeZone.getTimeZone("Europe/London");
        Calendar calendar = Calendar.getInstance(tzLondon);
        calendar.set(dt.getYear() + 1900, dt.getMonth(), dt.getDate(), dt.getHours(), dt.getMinutes(), dt.getSeconds());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(tzLondon);
        TimeZone tzLocal = TimeZone.getDefault();
        sdf.setTimeZone(tzLocal);

        Date dtOut = calendar.getTime();
        calendar.setTimeZone(tzLocal);

        return dtOut;
    }

    /**
     * Inverse of Gregorian2Local: the fields are read as local time, and the London wall clock at
     * that instant becomes the new local fields, so in UTC+8 during GMT, 18:00 local returns a
     * Date showing 10:00.
     */
    public static Date Local2Gregorian(Date dt) {
        TimeZone tzLocal = TimeZone.getDefault();
        Calendar calendar = Calendar.getInstance(tzLocal);

        calendar.set(dt.getYear() + 1900, dt.getMonth(), dt.getDate(), dt.getHours(), dt.getMinutes(), dt.getSeconds());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(tzLocal);
        TimeZone tzLondon = TimeZone.getTimeZone("Europe/London");
        sdf.setTimeZone(tzLondon);

        calendar.set(Calendar.MILLISECOND, 0);
        // Fixes the instant from the fields while the zone is still local; set() leaves the time
        // uncomputed, so switching zone first would make the fields be read as London time.
        calendar.getTime();
        calendar.setTimeZone(tzLondon);
        Calendar calendarLocal = Calendar.getInstance(tzLocal);
        // clear() zeroes every field, milliseconds included, so only the six copied fields define
        // the result.
        calendarLocal.clear();
        calendarLocal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));

        return calendarLocal.getTime();
    }

    /**
     * Millisecond-epoch wrapper over the Date overload; the output's milliseconds are always zero.
     */
    public static long Local2Gregorian(long time) {
        Date dt = new Date(time);
        Date dtOut = Local2Gregorian(dt);
        return dtOut.getTime();
    }

    /**
     * Matching is case-insensitive through upper-casing, so "a.jpeg" gives IMAGE and "a.png" gives
     * -1; a null name throws NullPointerException.
     */
    public static int getMediaType(String strFileNameIn) {
        int iReturn = -1;
        String strFileName = strFileNameIn.toUpperCase();

        if (strFileName.endsWith(".JPG") || strFileName.endsWith(".JPEG")) {
            iReturn = IMAGE;
        } else if (strFileName.endsWith(".MP4") || strFileName.endsWith(".3GP")) {
            iReturn = VIDEO;
        } else if (strFileName.endsWith(".MP3") || strFileName.endsWith(".AMR")) {
            iReturn = AUDIO;
        } else if (strFileName.endsWith(".TXT") || strFileName.endsWith(".XML")) {
            iReturn = TEXT;
        }

        return iReturn;
    }


    /**
     * When spots exceed iMax, the radius is scaled by sqrt(iMax/iSpotTotal) so the covered area
     * shrinks in proportion; 400 spots, max 100 and radius 50 give 25.
     */
    public static double getRadarRadius(int iSpotTotal, double fRadius, int iMax) {
        double fUpdatedRadius = fRadius;

        if (iSpotTotal > iMax) {
            fUpdatedRadius = fRadius * Math.sqrt((double) iMax / (double) iSpotTotal);
        }

        return fUpdatedRadius;
    }


    /**
     * Above a million metres, integer division keeps whole thousands of km (2345678 gives 2000);
     * above 1000 m, km are truncated (1999 gives 1).
     */
    public static String getDistanceNote(float iDistance, String str) {
        String strTmp = null;

        if (iDistance > 1000 * 1000) {
            strTmp = (int) ((float) (((int) iDistance) / (1000 * 1000)) * 1000) + DefinitionAdv.getStringLang("str_txt_kilometer_full", str);
        } else if (iDistance > 1000) {
            strTmp = (int) (iDistance / 1000f) + DefinitionAdv.getStringLang("str_txt_kilometer_full", str);
        } else {
            // round to the nearest 10 meters
            int iF = (int) ((iDistance + 5.0) / 10.0) * 10;
            // 994 gives 999/10 = 99, so 990; 995 gives 100, so 1000.
            strTmp = iF + DefinitionAdv.getStringLang("str_txt_meter_full", str);
        }

        return strTmp;
    }

    /**
     * Counts chars above 0x7F against the rest and returns true when that count exceeds half the
     * rest by integer division: "a中" is true, "ab中" is false, and an empty string is false.
     */
    public static boolean isChinese2(String str) {
        boolean isChinese = false;

        char[] array = str.toCharArray();

        int cnSpotTotal = 0;
        int enSpotTotal = 0;

        for (int i = 0; i < array.length; i++) {
            // Narrowing to a signed byte and back returns the same char only for values 0 to 127.
            char ch1 = (char) ((byte) array[i]);

            if (ch1 != array[i]) {
                cnSpotTotal++;
            } else {
                enSpotTotal++;
            }
        }

        if (cnSpotTotal > (enSpotTotal / 2)) {
            isChinese = true;
        }

        return isChinese;
    }

    /**
     * When longer than the maximum, cuts at length/2 - 1, so length 10 gives 4 and 6 chars; a
     * single char over the limit gives a cut of -1 and substring throws. Unsplit input leaves the
     * second element "".
     */
    public static String[] spiltWordsChinese(String strWordsIn, int iMaxWordLength) {
        String[] strArray = {"", ""};
        String strIn = strWordsIn;

        Log.v("getWords", "------- strIn=" + strIn);
        Log.v("getWords", "strIn length=" + strIn.length());

        if (strWordsIn.length() > iMaxWordLength) {
            int iCut = strWordsIn.length() / 2 - 1;
            strArray[0] = strWordsIn.substring(0, iCut);
            strArray[1] = strWordsIn.substring(iCut);
        } else {
            strArray[0] = strWordsIn;
        }

        return strArray;
    }


    /**
     * Splits on single spaces, so repeated spaces yield empty tokens. Input shorter than the
     * maximum, or with one token, stays on the first line; two tokens take one line each.
     */
    public static String[] spiltWordsEnglish(String strWordsIn, int iMaxWordLength) {
        String[] strArray = {"", ""};
        String strIn = strWordsIn;

        Log.v("getWords", "------- strIn=" + strIn);
        Log.v("getWords", "strIn length=" + strIn.length());

        String[] strSplit = strIn.split("\\ ");

        Log.v("getWords", "strSplit length=" + strSplit.length);

        if (strIn.length() < iMaxWordLength) {
            strArray[0] = strIn;
        } else if (strSplit.length == 1) {
            strArray[0] = strIn;
        } else if (strSplit.length == 2) {
            strArray[0] = strSplit[0];
            strArray[1] = strSplit[1];
        } else {
            String strTest = "";
            for (int i = 0; i < strSplit.length; i++) {
                if (i > 0) {
                    strTest = strTest + " ";
                }

                strTest = strTest + strSplit[i];

                // Words go to the first line while the running prefix is shorter than half the
                // input; the prefix only grows, so once a word moves to the second line all later
                // ones follow. "the quick brown fox" (19 chars, half 9) gives "the" and "quick
                // brown fox".
                if (strTest.length() < (strIn.length() / 2)) {
                    if (strArray[0].length() > 0) {
                        strArray[0] = strArray[0] + " ";
                    }
                    strArray[0] = strArray[0] + strSplit[i];
                } else {
                    if (strArray[1].length() > 0) {
                        strArray[1] = strArray[1] + " ";
                    }
                    strArray[1] = strArray[1] + strSplit[i];
                }
            }
        }

        Log.v("getWords", "strArray[0]=" + strArray[0]);
        Log.v("getWords", "strArray[1]=" + strArray[1]);

        return strArray;
    }

    /**
     * Uses the same non-ASCII count as isChinese2 and returns "0" when that test passes, otherwise
     * "1".
     */
    public static String getLangType(String str) {
        boolean isChinese = false;

        char[] array = str.toCharArray();

        int cnSpotTotal = 0;
        int enSpotTotal = 0;

        for (int i = 0; i < array.length; i++) {
            char ch1 = (char) ((byte) array[i]);

            if (ch1 != array[i]) {
                cnSpotTotal++;
            } else {
                enSpotTotal++;
            }
        }

        if (cnSpotTotal > (enSpotTotal / 2)) {
            isChinese = true;
        }

        return isChinese ? "0" : "1";
    }


    /**
     * Joins the app name from the given context, the footprint label from the application
     * instance, "-" and the current time formatted by DateUtil.footTitleTime.
     */
    public static String getStoryTitle(Context context) {
        String footString = MyApp.getInstance().getString(R.string.foot_print_label);
        String strAppInfo = context.getString(R.string.app_name);
        String tmpTitle = strAppInfo + footString + "-" + DateUtil.footTitleTime.format(new Date());
        return tmpTitle;
    }

    /**
     * prepare() runs synchronously and blocks until the file is parsed. The result is the duration
     * in milliseconds, or -1 if the file is missing or setDataSource or prepare throws
     * IllegalArgumentException or IOException. The finally block releases the player on every
     * path, including exceptions that propagate.
     */
    public static int getDuration(String currentPlayPath) {
        int i = -1;
        if (FileUtil.fileExist(currentPlayPath)) {
            MediaPlayer mPlayer = new MediaPlayer();
            try {
                mPlayer.setDataSource(currentPlayPath);
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.prepare();
                i = mPlayer.getDuration();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mPlayer.release();
            }
        }
        return i;
    }

}

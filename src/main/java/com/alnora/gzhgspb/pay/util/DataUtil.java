/*
 * Turns a comma-separated string of serial code records into SerialNumberObject entries with
 * expiry, used state and status label. It also offers a helper that shifts a date by some days and
 * formats it.
 */
package com.alnora.gzhgspb.pay.util;

import android.content.Context;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.pay.object.SerialNumberObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DataUtil {

    /**
     * Each comma-separated record must split on underscores into exactly five fields: code, used
     * flag, days, start date and current date. Records with any other field count are dropped
     * silently.
     */
    public List<SerialNumberObject> getCodes(String strCodes) {
        Context applicationContext = MyApp.getInstance().getApplicationContext();
        final String strNoTimeLimt = applicationContext.getResources().getString(R.string.txt_nolimit_time);
        MyApp.saveLog("strCodes=" + strCodes, "getCodes.log");
        List<SerialNumberObject> codeDataList = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
        String[] strArray = strCodes.split(",");
        for (int i = 0; i < strArray.length; i++) {
            String strCode = strArray[i];
            String[] strCodeArray = strCode.split("_");
            if (strCodeArray.length == 5) {
                SerialNumberObject cData = new SerialNumberObject();
                cData.serialNumber = strCodeArray[0];
                cData.isUsed = true;
                // A code counts as used unless its flag field contains a 0 anywhere.
                if (strCodeArray[1].contains("0")) {
                    cData.isUsed = false;
                }
                int iDaysLeft = DataLoad.getIntVal(strCodeArray[2]);
                Date createDate = null;
                Date currDate = null;
                try {
                    createDate = sdf.parse(strCodeArray[3]);
                    currDate = sdf.parse(strCodeArray[4]);
                    // Expiry is the start date plus the days in milliseconds; with 30 days, 30 ×
                    // 86,400,000 = 2,592,000,000 ms is added, multiplied as long because lDiff is
                    // long.
                    long lDiff = 1000 * 60 * 60 * 24;
                    long lDate = createDate.getTime() + iDaysLeft * lDiff;
                    cData.lExpDate = lDate;
                    Date dateTmp = new Date(lDate);
                    // Day counts above 10000 show the no-limit text instead of a date.
                    if (iDaysLeft > 10000) {
                        cData.strExpDate = strNoTimeLimt;
                    } else {
                        cData.strExpDate = sdf.format(dateTmp);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A current date past expiry forces the expired label and isUsed true; without a
                // parsed current date only the used label can apply.
                if (currDate != null && currDate.getTime() > cData.lExpDate) {
                    cData.strStatusLabel = "已过期";
                    cData.isUsed = true;
                } else {
                    if (cData.isUsed) {
                        cData.strStatusLabel = "已使用";
                    }
                }
                MyApp.saveLog("cData.isUsed=" + cData.isUsed, "getCodes.log");
                MyApp.saveLog("cData.strExpDate=" + cData.strExpDate, "getCodes.log");
                MyApp.saveLog("cData.serialNumber=" + cData.serialNumber, "getCodes.log");
                MyApp.saveLog("cData.strStatusLabel=" + cData.strStatusLabel, "getCodes.log");
                codeDataList.add(cData);
            }
        }
        return codeDataList;
    }

    /**
     * Calendar rolls day overflow into later months, so adding 5 to day 30 lands in the next
     * month; output is yyyy-MM-dd, unlike the format in getCodes.
     */
    public static String getSpecifiedDayAfter(Date date, int addDays) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int day = c.get(Calendar.DATE);
        c.set(Calendar.DATE, day + addDays);

        String dayAfter = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        return dayAfter;
    }
}

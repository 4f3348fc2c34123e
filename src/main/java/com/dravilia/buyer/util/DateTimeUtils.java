/*
 * Time formatting for display in the CHINA locale, including the time elapsed since a clock time
 * given as "HH:mm".
 */
package com.dravilia.buyer.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化。
 */
public class DateTimeUtils {

    /**
     * 毫秒时间按 pattern 格式化，如 "HH:mm"、"MM月dd日"。
     */
    public static String longToString(long millis, String pattern) throws ParseException {
        // A fresh formatter on each call avoids sharing a SimpleDateFormat, which is not
        // thread-safe.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * 从当天的 startTime（"HH:mm"，晚于现在时算作前一天）到现在经过的时间，如 "5分钟"、"1小时5分钟"。
     * 空或无法解析时返回 ""。
     */
    public static String getDateDurationStr(String startTime) {
        if (TextUtils.isEmpty(startTime)) {
            return "";
        }
        Calendar hm = Calendar.getInstance();
        try {
            // Parsing gives the hour and minute on an epoch date; only those two fields are copied
            // onto today.
            hm.setTime(new SimpleDateFormat("HH:mm", Locale.CHINA).parse(startTime.trim()));
        } catch (ParseException e) {
            return "";
        }
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, hm.get(Calendar.HOUR_OF_DAY));
        start.set(Calendar.MINUTE, hm.get(Calendar.MINUTE));
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // Example: at 00:10, "23:30" lies in the future today, so it moves to yesterday 23:30 and
        // the result is 40 minutes.
        if (start.getTimeInMillis() > System.currentTimeMillis()) {
            start.add(Calendar.DAY_OF_MONTH, -1);
        }
        long minutes = (System.currentTimeMillis() - start.getTimeInMillis()) / 60000;
        if (minutes < 60) {
            return minutes + "分钟";
        }
        // Example: 65 minutes gives 1 hour and 5 minutes. Partial minutes were already dropped by
        // the integer division.
        return (minutes / 60) + "小时" + (minutes % 60) + "分钟";
    }

    /**
     * 秒数转为 "mm:ss"，如 75 -> "01:15"。
     */
    public static String TransSecondTimeToString(int seconds) {
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }
}

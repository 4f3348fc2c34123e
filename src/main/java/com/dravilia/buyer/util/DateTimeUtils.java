package com.dravilia.buyer.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化.
 */
public class DateTimeUtils {

    /**
     * 毫秒时间按 pattern 格式化, 如 "HH:mm", "MM月dd日".
     */
    public static String longToString(long millis, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * 从 startTime 到现在经过的时间, 如 "5分钟", "1小时5分钟". startTime 为当天的 "HH:mm"
     * (晚于现在时算作前一天), 也可以是 "yyyy-MM-dd HH:mm:ss" 或 "yyyy-MM-dd HH:mm".
     * 空或无法解析时返回 "".
     */
    public static String getDateDurationStr(String startTime) {
        if (TextUtils.isEmpty(startTime)) {
            return "";
        }
        long start;
        try {
            start = parseStartTime(startTime.trim());
        } catch (ParseException e) {
            return "";
        }
        long minutes = Math.max(0, (System.currentTimeMillis() - start) / 60000);
        if (minutes < 60) {
            return minutes + "分钟";
        }
        return (minutes / 60) + "小时" + (minutes % 60) + "分钟";
    }

    private static long parseStartTime(String time) throws ParseException {
        if (time.length() <= 5) {
            Date hourMinute = new SimpleDateFormat("HH:mm", Locale.CHINA).parse(time);
            Calendar hm = Calendar.getInstance();
            hm.setTime(hourMinute);
            Calendar start = Calendar.getInstance();
            start.set(Calendar.HOUR_OF_DAY, hm.get(Calendar.HOUR_OF_DAY));
            start.set(Calendar.MINUTE, hm.get(Calendar.MINUTE));
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            if (start.getTimeInMillis() > System.currentTimeMillis()) {
                start.add(Calendar.DAY_OF_MONTH, -1);
            }
            return start.getTimeInMillis();
        }
        String pattern = time.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm";
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
    }

    /**
     * 秒数转为 "mm:ss", 如 75 -> "01:15".
     */
    public static String TransSecondTimeToString(int seconds) {
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }
}

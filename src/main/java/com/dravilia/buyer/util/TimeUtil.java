/*
 * Converts "yyyy-MM-dd HH:mm:ss" timestamps into shorter display strings, relative day labels or
 * epoch milliseconds. Most methods parse with the shared full-pattern formatter and reformat with
 * another static pattern. Bad input gives null, "" from getEvaTime, or 0 from getLongTime.
 */
package com.dravilia.buyer.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
	private static SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	
	private static SimpleDateFormat formatDate = new SimpleDateFormat(
			"yyyy-MM-dd");
	
	
	private static SimpleDateFormat monthDayFormatDate = new SimpleDateFormat(
        "MM-dd");

	private static SimpleDateFormat dayFormatDate = new SimpleDateFormat("dd");
	
	
	private static SimpleDateFormat hourMinuteFormatDate = new SimpleDateFormat("HH:mm");
	
	private static SimpleDateFormat monthDayHourMinute = new SimpleDateFormat("MM-dd HH:mm");
	
	/*
	 * 返回格式：
	 * 今天、昨天、N天前、yyyy-MM-dd
	 */
	public static String getEvaTime(String date) {
		String result = "";
		try {
			Date today = new Date(System.currentTimeMillis());
			Date sendDay = format.parse(date);

			// Elapsed time in fractional days; 36 hours gives 1.5.
			float days = (today.getTime() - sendDay.getTime()) / (24 * 60 * 60 * 1000F);
			// Within 24 hours the day-of-month difference picks the label: sent 23:00, read 08:00
			// next day gives 1, so "昨天" (yesterday); same day gives "今天" (today).
			if (days > 0 && days <= 1) {
				int day = (Integer.parseInt(dayFormatDate
						.format(today)) - Integer.parseInt(dayFormatDate
						.format(sendDay)));
				if (day == 0) {
					result = "今天";
				} else {
					result = "昨天";
				}
			} else if (days < 0 || days >= 10) {
				result = formatDate.format(sendDay);
			} else {
				// Counts are truncated, so 3.7 days shows "3天前" (3 days ago); a difference of
				// exactly zero also lands here as "0天前".
				result = (int) days + "天前";
			}
		} catch (ParseException ex) {
			return result;
		}
		return result;
	}

	public static String getCurrentTime(){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 
		Date currentTime = new Date(System.currentTimeMillis());//获取当前时间
		 
		return format.format(currentTime);
	}
	
	public static long getLongTime(String time) {
		// The literal string "null" counts as missing input and gives 0, like a parse failure.
		if (time == null || time.equals("")|| time.equals("null")) {
			return 0;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long data = 0;
		try {
			Date sendDay = format.parse(time);
			data = sendDay.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return data;
	}
	
	//return HH:mm
	public static String getHourMinuteFormatDate (String time){
		String formatTime=null;
		// Null, empty or unparseable input returns null.
		if(TextUtils.isEmpty(time)){
			return formatTime;
		}else{
			Date date= null;
			try {
				// Input must match the full date-time pattern; a date-only string fails and gives
				// null.
				date = format.parse(time);
			} catch (ParseException e) {
				return formatTime;
			}
			return hourMinuteFormatDate.format(date);
		}
	}
	
	public static String getYearMonthDayFormatDate(String time){
		String formatTime=null;
		if(TextUtils.isEmpty(time)){
			return formatTime;
		}else{
			Date date= null;
			try {
				date = format.parse(time);
			} catch (ParseException e) {
				return formatTime;
			}
			return formatDate.format(date);
		}
	}
	
	//"04-03"
	public static String getMonthDayFormatDate (String time){
		String formatTime=null;
		if(TextUtils.isEmpty(time)){
			return formatTime;
		}else{
			Date date= null;
			try {
				date = format.parse(time);
			} catch (ParseException e) {
				return formatTime;
			}
			return monthDayFormatDate.format(date);
		}
	}
	
	//"04-03 03:12" return MM-dd HH:mm
	public static String getMonthDayHourMinuteFormatDate (String time){
		String formatTime=null;
		if(TextUtils.isEmpty(time)){
			return formatTime;
		}else{
			Date date= null;
			try {
				date = format.parse(time);
			} catch (ParseException e) {
				return formatTime;
			}
			return monthDayHourMinute.format(date);
		}
	}
}

/*
 * Converts between timestamps and display or duration values using the default Calendar and time
 * zone. Each method is static and keeps no state between calls. Calendar fields drive the hour
 * comparison and the title text, SimpleDateFormat formats plain strings, and name parsing goes to
 * the shared camera device's protocol.
 */
package com.selnelor.cameralib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.prirolix.base.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * True only when both timestamps fall in the same year, month, day and hour; one Calendar is
     * reused, so the first timestamp's fields are read before it is reset.
     */
    public static boolean isSameDay(long timeStamp1, long timeStamp2) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp1);
        int year1 = calendar.get(Calendar.YEAR);
        int month1 = calendar.get(Calendar.MONTH);
        int day1 = calendar.get(Calendar.DAY_OF_MONTH);
        int hour1 = calendar.get(Calendar.HOUR_OF_DAY);

        calendar.setTimeInMillis(timeStamp2);
        int year2 = calendar.get(Calendar.YEAR);
        int month2 = calendar.get(Calendar.MONTH);
        int day2 = calendar.get(Calendar.DAY_OF_MONTH);
        int hour2 = calendar.get(Calendar.HOUR_OF_DAY);
        return year1 == year2 && month1 == month2 && day1 == day2 && hour1 == hour2;
    }

    public static long nameToTime(String name) {
        // Parsing is left to the protocol of the shared GlobalData.CAMERA_DEVICE, so the result
        // follows that device's naming scheme.
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().nameToTime(name);
    }

    public static String longToString(long currentTime, String formatType) {
        // A null pattern falls back to date with 24-hour time; each call builds a formatter with
        // the default locale and time zone.
        formatType = formatType == null ? "yyyy-MM-dd HH:mm:ss" : formatType;
        return new SimpleDateFormat(formatType).format(new Date(currentTime));
    }

    public static String timeFormatTitle(long fileTimes, Context context) {
        LogHelper.d("devlog", "timeFormatTitle " + fileTimes);
        String formatSTR = context.getString(R.string.item_title_time_format);
        String weekStr = null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(fileTimes);
        // Calendar.MONTH is zero-based, so January reads 0 and is shown as 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // DAY_OF_WEEK counts from 1 for Sunday, so names shift to a Monday-first list: Sunday maps
        // to week_7, Wednesday (4) to week_3.
        switch (week) {
            case 1:
                weekStr = context.getResources().getString(R.string.week_7);
                break;
            case 2:
                weekStr = context.getResources().getString(R.string.week_1);
                break;
            case 3:
                weekStr = context.getResources().getString(R.string.week_2);
                break;
            case 4:
                weekStr = context.getResources().getString(R.string.week_3);
                break;
            case 5:
                weekStr = context.getResources().getString(R.string.week_4);
                break;
            case 6:
                weekStr = context.getResources().getString(R.string.week_5);
                break;
            case 7:
                weekStr = context.getResources().getString(R.string.week_6);
                break;

        }
        // The resource pattern receives month, day, weekday name and hour as arguments one to
        // four.
        return String.format(formatSTR, month, day, weekStr, hour);
    }

    public static long timeFormat(String fileTimes) {
        // Empty, colon-free or non-8-character input yields 0, so zero also stands for unreadable
        // text.
        if (TextUtils.isEmpty(fileTimes)) {
            return 0;
        }
        if (!fileTimes.contains(":")) {
            return 0;
        }
        if (fileTimes.length() != 8) { // format 00:06:45
            return 0;
        }
        String[] timeStr = fileTimes.split(":");
        for (int i = 0; i < timeStr.length; i++) {
            LogHelper.d("TAG", "arr" + i + " " + timeStr[i]);
        }
        // Long.parseLong throws NumberFormatException if a field is not numeric.
        long second = Long.parseLong(timeStr[2]);
        long min = Long.parseLong(timeStr[1]);
        long hour = Long.parseLong(timeStr[0]);
        LogHelper.d("TAG", "second " + second + " min " + min);

        // Hours count too: "01:06:45" gives 3600 * 1 + 60 * 6 + 45 = 4005 seconds.
        return 3600 * hour + 60 * min + second;
    }

}

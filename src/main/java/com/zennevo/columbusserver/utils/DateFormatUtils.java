/*
 * Converts between times and display strings using shared SimpleDateFormat instances, each fixed
 * to one pattern in the default time zone. Numeric inputs to getDateString and getDateStringWithT
 * may be seconds or milliseconds, told apart by digit count, while the other formatters take
 * milliseconds. getDate and getDate2 parse a string, then relabel it as today, yesterday or a
 * month-day time, delegating the last case to getDateWithDate and getDateString3. A fixed table
 * maps slot indexes to half-hour time labels.
 */
package com.zennevo.columbusserver.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtils {
    private static SimpleDateFormat mformatter = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    private static SimpleDateFormat mDateFormatter = new SimpleDateFormat(
            "yyyy-MM-dd");

    private static SimpleDateFormat mDateTimeFormatter1 = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");

    private static SimpleDateFormat mDateTimeFormatter2 = new SimpleDateFormat(
            "yyyy年MM月dd");

    private static SimpleDateFormat mDateTimeFormatter = new SimpleDateFormat(
            "MM月dd HH:mm");

    private static SimpleDateFormat mDateTimeFormatter3 = new SimpleDateFormat(
            "HH:mm");
    private static SimpleDateFormat mtoformatter = new SimpleDateFormat(
            "MM月dd");

    /**
     * Twenty-four half-hour labels from 10:00 to 21:30; index n maps to 10:00 plus n times 30
     * minutes.
     */
    private static String[] strTimeNames = new String[] {
            "10:00",
            "10:30",
            "11:00",
            "11:30",
            "12:00",
            "12:30",
            "13:00",
            "13:30",
            "14:00",
            "14:30",
            "15:00",
            "15:30",
            "16:00",
            "16:30",
            "17:00",
            "17:30",
            "18:00",
            "18:30",
            "19:00",
            "19:30",
            "20:00",
            "20:30",
            "21:00",
            "21:30"
    };

    /**
     * Valid ids are 0 to 23, e.g. 3 gives "11:30"; anything else throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getTimeName(int id) {
        return strTimeNames[id];
    }

    /**
     * Keeps only the calendar day of date and joins it with strTime, which must be HH:mm, then
     * parses the pair back to epoch milliseconds; a malformed strTime prints the stack trace and
     * returns 0.
     */
    public static long getTime(Date date, String strTime) {
        String strDate = mDateFormatter.format(date);
        String strTempTime = strDate + " " + strTime;
        long time = 0;
        try {
            Date toDate = mDateTimeFormatter1.parse(strTempTime);
            time = toDate.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return time;
    }

    public static String getDateStringWithT(long time) {
        // Ten or fewer digits are taken as seconds and scaled by 1000, longer values as
        // milliseconds; a 13-digit millisecond value passes through unchanged.
        if(Long.toString(time).length() <= 10){
            return mformatter.format(new Date(time * 1000));
        } else {
            return mformatter.format(new Date(time));
        }
    }

    public static String getDateWithDate(Date time) {
        return mtoformatter.format(time);
    }

    public static String getDateString(long time) {
        if(Long.toString(time).length() <= 10){
            return mDateTimeFormatter.format(new Date(time * 1000));
        } else {
            return mDateTimeFormatter.format(new Date(time));
        }
    }

    /**
     * Takes milliseconds only, with no seconds check, as do getDateString3 and getDateString4.
     */
    public static String getDateString2(long time) {
        return mDateTimeFormatter2.format(new Date(time));
    }

    public static String getDateString4(long time) {
        return mDateFormatter.format(new Date(time));
    }

    public static String getDateString3(long time) {
        return mDateTimeFormatter3.format(new Date(time));
    }

    /**
     * 将时间字符串格式化为"今天"、"昨天"或"月日 时:分"
     *
     * @param strDate
     * @return
     */
    public static String getDate(String strDate) {
        String s = null;
        // Null or empty input returns null, as does a string the full date-time formatter cannot
        // parse.
        if (strDate == null || strDate.length() == 0)
            return s;

        Date today = new Date();
        // Yesterday is found by subtracting exactly 24 hours from now, then only its year, month
        // and day are compared.
        Date yesday = new Date(today.getTime() - 24 * 3600 * 1000L);
        Date oday = null;

        try {
            oday = mformatter.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (oday != null) {
            // Compares calendar fields rather than elapsed time; hours and minutes are
            // zero-padded, so 9:05 today becomes 今天 09:05.
            if (oday.getYear() == today.getYear() &&
                    oday.getMonth() == today.getMonth() &&
                    oday.getDate() == today.getDate()) {
                s = "今天 " + String.format("%02d", oday.getHours()) + ":" + String.format("%02d", oday.getMinutes());
            } else if (oday.getYear() == yesday.getYear() &&
                    oday.getMonth() == yesday.getMonth() &&
                    oday.getDate() == yesday.getDate()) {
                s = "昨天 " + String.format("%02d", oday.getHours()) + ":" + String.format("%02d", oday.getMinutes());
            } else {
                // Any other day, earlier or later, falls through to the month-day form followed by
                // HH:mm.
                s = getDateWithDate( oday) + " " + getDateString3(oday.getTime());
            }
        }
        return s;
    }
    /**
     * 将"MM月dd HH:mm"格式的时间字符串格式化为"今天"、"昨天"或"月日 时:分"
     *
     * @param strDate
     * @return
     */
    public static String getDate2(String strDate) {
        String s = null;
        if (strDate == null || strDate.length() == 0)
            return s;

        Date today = new Date();
        Date yesday = new Date(today.getTime() - 24 * 3600 * 1000L);
        Date oday = null;

        try {
            // Same labelling as getDate, but the input is read with the month-day pattern, which
            // holds no year.
            oday = mDateTimeFormatter.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (oday != null) {
            if (oday.getYear() == today.getYear() &&
                    oday.getMonth() == today.getMonth() &&
                    oday.getDate() == today.getDate()) {
                s = "今天 " + String.format("%02d", oday.getHours()) + ":" + String.format("%02d", oday.getMinutes());
            } else if (oday.getYear() == yesday.getYear() &&
                    oday.getMonth() == yesday.getMonth() &&
                    oday.getDate() == yesday.getDate()) {
                s = "昨天 " + String.format("%02d", oday.getHours()) + ":" + String.format("%02d", oday.getMinutes());
            } else {
                s = getDateWithDate( oday) + " " + getDateString3(oday.getTime());
            }
        }
        return s;
    }
}

/*
 * Checks whether two instants share year, month and day-of-month in the default time zone; null
 * dates give false.
 */
package com.solrinia.statics.utils;

import android.text.format.Time;

import java.util.Calendar;
import java.util.Date;

/**
 * @Description:时间工具类
 */

public class TimeUtils {

    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 != null && date2 != null) {
            Time time = new Time();
            time.set(date1.getTime());
            // Saved before the same Time object is reset to the second instant; e.g. 23:30 and
            // 00:10 the next day differ in monthDay, giving false.
            int thenYear = time.year;
            int thenMonth = time.month;
            int thenMonthDay = time.monthDay;
            time.set(date2.getTime());
            return thenYear == time.year && thenMonth == time.month && thenMonthDay == time.monthDay;
        } else {
            return false;
        }
    }

    public static boolean isSameDay(long timeMillis1, long timeMillis2) {
        // The Calendar only wraps the millis into Dates for the Date overload.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis1);
        Date date1 = calendar.getTime();
        calendar.setTimeInMillis(timeMillis2);
        Date date2 = calendar.getTime();
        return isSameDay(date1, date2);
    }
}

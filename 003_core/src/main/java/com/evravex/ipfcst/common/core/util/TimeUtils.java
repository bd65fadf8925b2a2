/*
 * Moves a date by whole calendar months, backwards when months is negative, using the default time
 * zone.
 */
package com.evravex.ipfcst.common.core.util;

import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    /**
     * 日期加减月份
     */
    public static Date addMonth(Date date, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar clamps the day of month, so the 31st plus one month lands on the 30th in a
        // 30-day month.
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }
}

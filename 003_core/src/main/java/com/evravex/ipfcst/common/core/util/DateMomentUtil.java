/*
 * Turns epoch-millisecond timestamps into day-relative positions, using Calendar in the JVM
 * default time zone. A day is split into equal moments of momentLength milliseconds, numbered from
 * 1 at midnight. getMoment finds the moment a time falls in, and the boundary methods build on it
 * or on midnight. In those methods signType 2 selects the end of a moment and any other value
 * selects its start.
 */
package com.evravex.ipfcst.common.core.util;

import com.sun.istack.internal.NotNull;

import java.util.Calendar;

public abstract class DateMomentUtil {

    /**
     * Calendar.MONTH counts from 0, so adding 1 gives 1 for January through 12 for December.
     */
    public static Integer getMonth(@NotNull Long dateTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTime);
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * 当前日期是第几个时刻
     *
     * @param dateTime
     * @return
     */
    public static int getMoment(@NotNull Long dateTime, @NotNull Long momentLength) {
        // A time that falls exactly on a boundary starts the next moment. With 15-minute moments,
        // 00:14:59 gives 1 and 00:15:00 gives 2.
        return (int) ((dateTime - getDayStartTime(dateTime)) / momentLength) + 1;
    }

    public static long getMomentTime(@NotNull Long dateTime, @NotNull int signType, @NotNull long momentLength) throws Exception {
        // The length must divide a day evenly so that moment boundaries line up with midnight. A
        // zero length fails here with ArithmeticException from the modulo.
        if (86400000L % momentLength != 0) {
            throw new Exception("时刻长度非法，时刻长度需要能够被一天整除");
        }
        int moment = getMoment(dateTime, momentLength);
        // moment is an int and momentLength is a long, so the product is computed as a long. For
        // 00:20 with 15-minute moments, moment is 2 and the offset is 30 minutes, giving 00:30 for
        // signType 2 and 00:15 otherwise.
        long differentTime = moment * momentLength;
        long dayStartTime=getDayStartTime(dateTime);
        switch (signType) {
            case 2:
                return dayStartTime + differentTime;
            default:
                return dayStartTime + differentTime - momentLength;
        }
    }

    /**
     * 获取传入时间所在天的第一个结束时间
     *
     * @param dateTime
     * @return
     */
    public static long getDayFirstMomentTime(@NotNull Long dateTime, @NotNull int signType, @NotNull Long momentLength) throws Exception {
        if (86400000L % momentLength != 0) {
            throw new Exception("时刻长度非法，时刻长度需要能够被一天整除");
        }
        long dayStartTime=getDayStartTime(dateTime);
        // signType 2 gives the end of the first moment, which is midnight plus one length; any
        // other value gives midnight itself.
        switch (signType) {
            case 2:
                return dayStartTime + momentLength;
            default:
                return dayStartTime;
        }
    }

    /**
     * 获取传入时间所在天的最后一个结束时间
     *
     * @param dateTime
     * @return
     */
    public static long getDayLastMomentTime(@NotNull Long dateTime, @NotNull int signType, @NotNull Long momentLength) throws Exception {
        if (86400000L % momentLength != 0) {
            throw new Exception("时刻长度非法，时刻长度需要能够被一天整除");
        }
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(dateTime);
        // Adding a day first and then clearing the clock fields yields the following midnight,
        // which is the end of the day's last moment.
        date.add(Calendar.DATE, 1);// +1代表下一天
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        // Any signType other than 2 returns the start of the last moment, one length before that
        // midnight, for example 23:45 with 15-minute moments.
        switch (signType) {
            case 2:
                return date.getTimeInMillis();
            default:
                return date.getTimeInMillis() - momentLength;
        }
    }

    /**
     * 获取时间的零点
     *
     * @param dateTime
     * @return
     */
    public static long getDayStartTime(@NotNull Long dateTime) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(dateTime);
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date.getTimeInMillis();
    }

    /**
     * 获取时间所在天的最后时刻（23:59:59.999）
     *
     * @param dateTime
     * @return
     */
    public static long getDayLastTime(@NotNull Long dateTime) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(dateTime);
        date.set(Calendar.HOUR_OF_DAY, 23);
        date.set(Calendar.MINUTE, 59);
        date.set(Calendar.SECOND, 59);
        date.set(Calendar.MILLISECOND, 999);
        return date.getTimeInMillis();
    }

    public static Integer getDaysBetweenTwoDate(Long dateFrom, Long dateTo) {
        // Comparing midnights ignores the time of day, so 23:00 on one day to 01:00 on the next
        // gives 1. An earlier dateTo gives a negative count.
        return (int) ((getDayStartTime(dateTo) - getDayStartTime(dateFrom)) / 86400000L);
    }

    /**
     * 获取截止时间，获取开始时间在结束时刻的第几个时刻
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public static int getIntervalMoment(@NotNull Long startTime, @NotNull Long endTime, @NotNull Long momentLength) {
        // Counts the moments from startTime to endTime, including both ends. 00:00 to 01:00 with
        // 15-minute moments gives 60/15 + 1 = 5, and the division drops any partial moment.
        return (int) ((endTime - startTime) / momentLength) + 1;
    }

}

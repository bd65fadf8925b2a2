/*
 * Static date helpers built on DateMomentUtil's day boundaries, plus a check that compares a
 * moment with the sunrise and sunset SunRiseSet computes for the same date and coordinates.
 */
package com.evravex.ipfcst.common.core.util;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil {

    /**
     * 时间所在天的零点
     */
    public static Date getDayStartTime(long time) {
        return new Date(DateMomentUtil.getDayStartTime(time));
    }

    /**
     * 时间所在天的最后时刻（23:59:59.999）
     */
    public static Date getDayLastTime(long time) {
        return new Date(DateMomentUtil.getDayLastTime(time));
    }

    /**
     * 当天零点的毫秒数
     */
    public static long getMillisecondsSubDay() {
        return DateMomentUtil.getDayStartTime(System.currentTimeMillis());
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getStringDate() {
        // A new SimpleDateFormat per call, because that class is not thread-safe and cannot be
        // shared.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * 是否为今天
     */
    public static boolean isNow(Date date) {
        // Null is never today; otherwise both moments are reduced to their day start and compared
        // exactly.
        return date != null && getMillisecondsSubDay() == DateMomentUtil.getDayStartTime(date.getTime());
    }

    /**
     * 时间是否在当天日出与日落之间
     */
    public static boolean checkInSunriseAndSunset(long time, double longitude, double latitude) {
        Date date = new Date(time);
        BigDecimal lon = BigDecimal.valueOf(longitude);
        BigDecimal lat = BigDecimal.valueOf(latitude);
        String sunrise = SunRiseSet.getSunrise(lon, lat, date);
        String sunset = SunRiseSet.getSunset(lon, lat, date);
        // Empty results, on days without a sunrise or sunset, count as outside the window.
        if (sunrise.isEmpty() || sunset.isEmpty()) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Seconds are dropped and both bounds are included, so 18:30:45 against a sunset of 18:30
        // counts as inside.
        LocalTime moment = LocalTime.of(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        return !moment.isBefore(LocalTime.parse(sunrise)) && !moment.isAfter(LocalTime.parse(sunset));
    }
}

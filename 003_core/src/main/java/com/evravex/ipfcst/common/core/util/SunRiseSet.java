/*
 * Computes a day's sunrise or sunset for a longitude and latitude. It estimates the event time
 * from the day of year, derives the sun's mean anomaly, true longitude, right ascension and
 * declination, then the hour angle at the ZENITH altitude. That yields a UTC time, which is
 * converted to the default zone. Both public methods share calculate and differ only in the rise
 * flag.
 */
package com.evravex.ipfcst.common.core.util;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日出日落时间（按经纬度计算，结果为本机时区的 HH:mm；极昼极夜时返回空串）
 */
public class SunRiseSet {

    /** 太阳中心在地平线下 0.833 度（含大气折射与视半径） */
    private static final double ZENITH = 90.833;

    public static String getSunrise(BigDecimal longitude, BigDecimal latitude, Date date) {
        return calculate(longitude.doubleValue(), latitude.doubleValue(), date, true);
    }

    public static String getSunset(BigDecimal longitude, BigDecimal latitude, Date date) {
        return calculate(longitude.doubleValue(), latitude.doubleValue(), date, false);
    }

    private static String calculate(double longitude, double latitude, Date date, boolean rise) {
        Calendar local = Calendar.getInstance();
        local.setTime(date);
        int dayOfYear = local.get(Calendar.DAY_OF_YEAR);
        // 以当地正午近似时刻计算太阳位置
        double lngHour = longitude / 15;
        // Approximate event time in days: 6 h for rising, 18 h for setting, shifted by longitude
        // in hours at 15 degrees per hour.
        double t = dayOfYear + ((rise ? 6 : 18) - lngHour) / 24;
        double meanAnomaly = 0.9856 * t - 3.289;
        double trueLongitude = normalize(meanAnomaly + 1.916 * sin(meanAnomaly) + 0.020 * sin(2 * meanAnomaly) + 282.634, 360);
        double rightAscension = normalize(Math.toDegrees(Math.atan(0.91764 * tan(trueLongitude))), 360);
        // atan returns -90 to 90 degrees, so right ascension is moved into the same 90-degree
        // quadrant as the true longitude before being turned into hours.
        rightAscension += Math.floor(trueLongitude / 90) * 90 - Math.floor(rightAscension / 90) * 90;
        rightAscension /= 15;
        double sinDec = 0.39782 * sin(trueLongitude);
        double cosDec = Math.cos(Math.asin(sinDec));
        double cosH = (Math.cos(Math.toRadians(ZENITH)) - sinDec * sin(latitude)) / (cosDec * Math.cos(Math.toRadians(latitude)));
        // A cosine beyond ±1 means the sun never crosses that altitude that day, so an empty
        // string is returned.
        if (cosH > 1 || cosH < -1) {
            return "";
        }
        double hourAngle = Math.toDegrees(Math.acos(cosH));
        // Rising takes 360 minus the angle, placing the event before the sun's transit; dividing
        // by 15 gives hours.
        hourAngle = (rise ? 360 - hourAngle : hourAngle) / 15;
        double utcHours = normalize(hourAngle + rightAscension - 0.06571 * t - 6.622 - lngHour, 24);

        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        // Starts from UTC midnight of the local calendar date and adds the rounded minutes; the
        // conversion to the default zone can move the date, but only HH:mm is kept.
        utc.add(Calendar.MINUTE, (int) Math.round(utcHours * 60));
        Calendar result = Calendar.getInstance();
        result.setTimeInMillis(utc.getTimeInMillis());
        return String.format("%02d:%02d", result.get(Calendar.HOUR_OF_DAY), result.get(Calendar.MINUTE));
    }

    private static double sin(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    private static double tan(double degrees) {
        return Math.tan(Math.toRadians(degrees));
    }

    private static double normalize(double value, double range) {
        // Java's % keeps the sign of the dividend, so adding range and taking % again maps -30
        // with range 360 to 330.
        return ((value % range) + range) % range;
    }
}

/*
 * Works out how many days of data files must be covered from a given system date, using the
 * holiday calendar table and a system parameter as a floor. Both public methods load every
 * HolidayCalendar row and compare day-start timestamps against each row's inclusive start and end
 * times. calculateDQDataDays counts across a run of type E1 days that begins tomorrow.
 * calculateJHDataDays counts from tomorrow up to the next working day, treating weekends and E1
 * rows as non-working and E2 rows as working. Parameter lookup and alarm writing go through the
 * inherited getSysParameter and saveSysAlarm.
 */
package com.evravex.ipfcst.common.data.service.uploadfilerule;

import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.constant.enums.AlarmTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.HolidayTypeEnum;
import com.evravex.ipfcst.common.data.entity.HolidayCalendar;
import com.evravex.ipfcst.common.data.repository.HolidayCalendarRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 计算节假日所需要的文件天数
 */
@Service
public class CalculateHolidayFileDays extends BaseService{
    private static final Logger log = LoggerFactory.getLogger(CalculateHolidayFileDays.class);

    /**
     * Set once through the constructor and queried again on every call of either method, so
     * calendar edits take effect at the next calculation.
     */
    private final HolidayCalendarRepository holidayCalendarRepository;

    public CalculateHolidayFileDays(HolidayCalendarRepository holidayCalendarRepository) {
        super();
        this.holidayCalendarRepository = holidayCalendarRepository;
    }

    /**
     * 计算节假日所需要的短期天数
     */
    public int calculateDQDataDays(Date systemDate) {
        //节假日日历list
        long todayTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
        // All rows are loaded once and scanned in memory; both the flag check and the counting
        // loop below reuse this list.
        List<HolidayCalendar> holidayCalendarList = holidayCalendarRepository.findAll();

        //判断系统日期当天是否节假日
        //默认为工作日
        boolean currentDayIsHoliday = false;
        boolean secondDayIsHoliday = false;
        // Tomorrow's day start; the counting loop advances this same variable, so after the loop
        // it no longer holds tomorrow.
        Long secondDay = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());

        for (HolidayCalendar holidayCalendar : holidayCalendarList) {
            Long startTime = holidayCalendar.getStartTime();
            Long endTime = holidayCalendar.getEndTime();
            HolidayTypeEnum holidayType = holidayCalendar.getHolidayTypeEnum();
            // Both bounds are inclusive and compared against day-start millis, so a row whose
            // endTime equals a day's start still covers that day.
            if(startTime<=todayTime && endTime>=todayTime) {
                // Only type E1 marks a holiday in this method; rows of any other type are ignored
                // here.
                if ("E1".equals(holidayType.name())) {
                    currentDayIsHoliday = true;
                }
            }
            if(startTime<=secondDay && endTime>=secondDay) {
                if ("E1".equals(holidayType.name())) {
                    secondDayIsHoliday = true;
                }
            }
        }
        // Stays 0 unless today is a working day and tomorrow starts a holiday run; in the other
        // cases the parameter floor alone decides the result.
        int dataDays = 0;
        //当天不是节假日且次日是节假日时，累计连续节假日天数
        if (!currentDayIsHoliday && secondDayIsHoliday) { 
            // Each pass looks for an E1 row covering secondDay and counts that day. Example: if
            // tomorrow and the day after are E1 days, passes one and two count 2, pass three finds
            // no row and counts the first day after the run, giving 3.
            while (true) {
                HolidayCalendar compareHolidayCalendar = null;
                for (HolidayCalendar holidayCalendar : holidayCalendarList) {
                    if(holidayCalendar.getStartTime() <= secondDay 
                            && holidayCalendar.getEndTime() >= secondDay
                            && "E1".equals(holidayCalendar.getHolidayTypeEnum().name())) {
                        dataDays++;
                        compareHolidayCalendar=holidayCalendar;
                        secondDay +=24*60*60*1000;
                        // Stopping at the first matching row means overlapping E1 rows still count
                        // a day only once.
                        break;
                    }
                }
                // No E1 row covers secondDay, so the run has ended; that first non-holiday day is
                // still counted before leaving.
                if( compareHolidayCalendar == null) {
                    dataDays++;
                    break;
                }
            }
        }
        //配置的短期的天数
        try {
            // FILE_FORECAST_DAYS acts as a lower bound: with the default 3, a counted run of 4
            // stays 4, while a count of 0 becomes 3.
            String fileDqDays = super.getSysParameter("FILE_FORECAST_DAYS", "3");// 天数
            int dqSysParameter = Integer.parseInt(fileDqDays);
            if(dataDays < dqSysParameter) {
                dataDays = dqSysParameter;
            }   
        } catch (RuntimeException e) {
            //获取失败时按固定天数3天提供
            String errorInfo = "计算假期获取参数的短期天数失败" + e.getMessage();
            // Any RuntimeException from the lookup or the parse, such as a non-numeric value, is
            // logged and then stored as an E1 system alarm.
            log.error(errorInfo, e);
            String name = "计算假期获取参数的短期天数失败";
            String describe = "参数表FILE_FORECAST_DAYS 获取失败";
            String solution = "使用默认值3天";
            super.saveSysAlarm(AlarmTypeEnum.E1, name, describe, errorInfo, solution);
            // Replaces the whole result with 3, including any holiday count already made above.
            dataDays=3;
        }
        return dataDays;
    }

    /**
     * 计算节假日所需要的计划天数
     */
    public int calculateJHDataDays(Date systemDate) {
        //节假日日历list
        long todayTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
        List<HolidayCalendar> holidayCalendarList = holidayCalendarRepository.findAll();

        //判断系统日期当天是否节假日
        //默认为工作日，是否生成计划
        boolean todayGenerateFile = true;
        //当天是否为强制工作日
        boolean todaySpecialWorkDay = false;
        boolean nextSpecialWorkDay = false;
        Long secondDay = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());

        for (HolidayCalendar holidayCalendar : holidayCalendarList) {
            Long startTime = holidayCalendar.getStartTime();
            Long endTime = holidayCalendar.getEndTime();
            HolidayTypeEnum holidayType = holidayCalendar.getHolidayTypeEnum();
            // An E1 row covering today stops file generation; a row of any other type marks today
            // as a forced working day. If both kinds cover today, both flags change and the checks
            // below still let generation go ahead.
            if(startTime<=todayTime && endTime>=todayTime) {
                if ("E1".equals(holidayType.name())) {
                    todayGenerateFile = false;
                } else {
                    todaySpecialWorkDay = true;
                }
            }
            // Only an E2 row covering tomorrow matters here; it makes the method skip the counting
            // loop so only the parameter floor applies.
            if (startTime <= secondDay && endTime >= secondDay) {
                if ("E2".equals(holidayType.name())) {
                    nextSpecialWorkDay = true;
                }
            }
        }

        //周末且不是强制工作日时不生成
        Calendar cal =  Calendar.getInstance();
        // Calendar.getInstance uses the JVM default time zone, so the weekday of todayTime is
        // judged in that zone.
        cal.setTimeInMillis(todayTime);
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            if (!todaySpecialWorkDay) {
                todayGenerateFile = false;
            }
        }

        int dataDays = 0;
        // When today is neither a generation day nor a forced working day, the method returns 0
        // without reading FILE_POWERPLAN_DAYS.
        if (todayGenerateFile || todaySpecialWorkDay) {
            if (!nextSpecialWorkDay) {
                // Counts days from tomorrow through the next working day, inclusive. Each pass
                // takes the first row of any type covering secondDay: an E2 row counts the day and
                // stops, an E1 row counts it and moves on; with no row, a Saturday or Sunday
                // counts and moves on while a weekday counts and stops. Example: on a Friday with
                // no rows, Saturday and Sunday give 2 and Monday ends the loop at 3.
                while (true) {
                    HolidayCalendar compareHolidayCalendar = null;
                    for (HolidayCalendar holidayCalendar : holidayCalendarList) {
                        if(holidayCalendar.getStartTime() <= secondDay 
                                && holidayCalendar.getEndTime() >= secondDay) {
                            // First match wins, so when rows overlap on a day, the order returned
                            // by findAll decides whether that day is treated as E2.
                            compareHolidayCalendar=holidayCalendar;
                            break;
                        }
                    }
                    if( compareHolidayCalendar != null) {
                        if ("E2".equals(compareHolidayCalendar.getHolidayTypeEnum().name())) {
                            dataDays++;
                            break;
                        }
                    } else {
                        //不满足特殊时间段，判断工作日/周末
                        cal.setTimeInMillis(secondDay);
                        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                                || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                            //若为周末，继续判断下一天
                        } else {
                            //遇到工作日则结束
                            dataDays++;
                            break;
                        }
                    }
                    // Reached for days covered by a non-E2 row and for unlisted weekend days;
                    // counts the day and steps secondDay to the next day start.
                    dataDays++;
                    secondDay +=24*60*60*1000;
                }
            }
            //配置的计划的天数
            try {
                // Same floor rule as the short-term count: with the default 1, a count of 0
                // (tomorrow is E2) becomes 1, while a count of 3 is kept.
                String filePowerplanDays = super.getSysParameter("FILE_POWERPLAN_DAYS", "1");// 天数
                int jhSysParameter = Integer.parseInt(filePowerplanDays);
                if (dataDays < jhSysParameter) {
                    dataDays = jhSysParameter;
                }
            } catch (RuntimeException e) {
                //获取失败时按固定天数1天提供
                String errorInfo = "计算计划获取参数的天数失败" + e.getMessage();
                log.error(errorInfo, e);
                String name = "计算计划获取参数的天数失败";
                String describe = "参数表FILE_POWERPLAN_DAYS获取失败";
                String solution = "使用默认值1天";
                super.saveSysAlarm(AlarmTypeEnum.E1, name, describe, errorInfo, solution);
                // After the alarm is saved, the count is replaced by 1.
                dataDays=1;
            }
        }
        return dataDays;
    }
}

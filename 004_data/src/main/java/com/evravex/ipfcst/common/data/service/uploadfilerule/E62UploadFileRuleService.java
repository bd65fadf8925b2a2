/*
 * Works out which upload files a station should already have produced for a given date and file
 * type, and builds each file name from the station sign, a time and a type suffix ending in .PVD.
 * getShouldFile takes its time window from the inherited midNightTime and endTime after caleTime.
 * It then walks that window in 1- or 5-minute steps, or takes the next day(s) or the next month,
 * and asks getFileNameRule for each name it keeps. A file counts as due when the window's end
 * falls on a day other than today, when no cron string is given, or when the inherited cron checks
 * approve it. The E2 case moves the two inherited fields in place, and the method is synchronized
 * on the instance.
 */
package com.evravex.ipfcst.common.data.service.uploadfilerule;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.core.util.DateTimeUtil;
import com.evravex.ipfcst.common.core.util.TimeUtils;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.SysParameter;
import com.evravex.ipfcst.common.data.repository.SysParameterRepository;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.quartz.CronExpression;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 上传文件生成规则解析
 *
 */
@Service
public class E62UploadFileRuleService extends UploadFileRuleCommonService
        implements IUploadFileRuleService {
    /**
     * Supplies the CDQ_UP_MIN system parameter read by the E2 case.
     */
    @Autowired
    SysParameterRepository sysParameterRepository;

    /**
     * Supplies the day count for the E13 case.
     */
    @Autowired
    private CalculateHolidayFileDays calculateHolidayFileDays;

    /**
     * 获取上传文件名列表
     *
     * @param electricFieldInfo 发电场对象
     * @param date              参数时间 (例如 2021年12月28日 11:00:00)
     * @param fileType          文件类型 (如 E1 DQ,昨日)
     * @param cronStr           定时任务表达式
     * @return List<String> String格式为 场站标识_20211228_0000_DQ.PVD 形式的名字合集
     */
    @Override
    public synchronized List<String> getShouldFile(
            ElectricField electricFieldInfo, Date date, String fileType, String cronStr) {
        // Must run before the switch, since every case reads the inherited midNightTime and
        // endTime fields.
        super.caleTime(date);

        Long startTime = 0L;
        String fileName = "";
        List<String> shouldFileNameList = new ArrayList<String>();

        // Taken once, so every due check in this call compares against the same instant.
        Date currentDate = new Date();
        switch (fileType) {
            case "E1": // 日前预测
                // Due if endTime's day (default time zone) is not today, so a past day is always
                // backfilled. Also due if cronStr is null or empty. Otherwise
                // isSpecifiedTimeShouldFile decides from the current time and the cron.
                if(!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                        || (cronStr==null||"".equals(cronStr)) || isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                    // The name carries the day after date: a date of 28 December 2021, 11:00 gives
                    // S1_20211229_0000_DQ.PVD for a station signed S1.
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E1", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;

            case "E2": // 超短期预测
                int cdqUpMin = 0;
                try {
                    // A missing parameter falls back to "0". A non-numeric value throws
                    // NumberFormatException, which is caught here, so cdqUpMin stays 0.
                    Optional<SysParameter> optional =
                            sysParameterRepository.findBySysKey("CDQ_UP_MIN");
                    cdqUpMin =
                            Integer.parseInt(
                                    optional.map(SysParameter::getSysValue)
                                            .orElse(Integer.toString(0)));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // Moves both window ends later by cdqUpMin minutes on the instance itself. For
                // example, 5 turns 00:00–24:00 into 00:05–24:05. The int product overflows past
                // about 35,791 minutes.
                this.midNightTime = this.midNightTime + cdqUpMin * 1000 * 60;
                this.endTime = endTime + cdqUpMin * 1000 * 60;

                // 按分钟遍历，只取整15分钟的时间点
                for (Long tempDateTime = midNightTime;
                     tempDateTime < endTime;
                     tempDateTime = tempDateTime + 60 * 1000) {
                    // Steps are one minute, and only instants that are whole multiples of 900,000
                    // ms since the epoch pass. With a 5-minute shift from midnight on a whole-hour
                    // zone offset, the first kept step is 00:15, not 00:05.
                    if(tempDateTime % (15 * 60 * 1000) == 0
                            && (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                            || (cronStr==null||"".equals(cronStr)) || isEveryTimeShouldFile(tempDateTime,currentDate,cronStr,15))) {
                        try {
                            // The name time comes from DateMomentUtil.getMomentTime applied to the
                            // step plus 15 minutes, so a 10:00 step is passed as 10:15. A failure
                            // here is only printed.
                            fileName =
                                    getFileNameRule(electricFieldInfo, "E2",
                                            DateMomentUtil.getMomentTime(tempDateTime + 15 * 60 * 1000, 1,15 * 60 * 1000L));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        shouldFileNameList.add(fileName);
                    }
                }
                break;

            case "E3": // 超短期理论
                // One name per 5-minute step from midNightTime up to but not including endTime. A
                // one-hour window gives 12 names, 00:00 through 00:55.
                for (Long tempDateTime = midNightTime;
                     tempDateTime < endTime;
                     tempDateTime = tempDateTime + 5 * 60 * 1000) {
                    // Same day-or-cron gate as E1, but evaluated per step through
                    // isEveryTimeShouldFile with a 5-minute interval.
                    if(!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                            || (cronStr==null||"".equals(cronStr)) || isEveryTimeShouldFile(tempDateTime,currentDate,cronStr,5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E3", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;

            case "E5": // 气象预测
                if(!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                        || (cronStr==null||"".equals(cronStr)) || isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                    // Same next-day rule as E1. The suffix depends on the station type inside
                    // getFileNameRule.
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E5", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;

            case "E6": // 气象站实测
                // Same 5-minute walk and per-step gate as E3, with the QXZ suffix.
                for (Long tempDateTime = midNightTime;
                     tempDateTime < endTime;
                     tempDateTime = tempDateTime + 5 * 60 * 1000) {
                    if(!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                            || (cronStr==null||"".equals(cronStr)) || isEveryTimeShouldFile(tempDateTime,currentDate,cronStr,5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E6", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;

            case "E7":
                for (Long tempDateTime = midNightTime;
                     tempDateTime < endTime;
                     tempDateTime = tempDateTime + 5 * 60 * 1000) {
                    if(!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                            || (cronStr==null||"".equals(cronStr)) || isEveryTimeShouldFile(tempDateTime,currentDate,cronStr,5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E7", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;

            case "E8":
                for (Long tempDateTime = midNightTime;
                     tempDateTime < endTime;
                     tempDateTime = tempDateTime + 5 * 60 * 1000) {
                    if(!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                            || (cronStr==null||"".equals(cronStr)) || isEveryTimeShouldFile(tempDateTime,currentDate,cronStr,5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E8", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;

            case "E9":
                for (Long tempDateTime = midNightTime;
                     tempDateTime < endTime;
                     tempDateTime = tempDateTime + 5 * 60 * 1000) {
                    if(!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                            || (cronStr==null||"".equals(cronStr)) || isEveryTimeShouldFile(tempDateTime,currentDate,cronStr,5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E9", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;

            case "E13": //节后首日
                // The number of consecutive days after date to name, taken from the holiday
                // calculation. Zero or less yields no names.
                int dataDays = calculateHolidayFileDays.calculateJHDataDays(date);
                // The gate's inputs (endTime, currentDate, cronStr) do not change with i. The
                // first check therefore decides all days, and the else branch stops the loop at
                // once.
                for(int i=0;i<dataDays;i++) {
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                            || (cronStr == null || "".equals(cronStr)) || isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                        // Day i+1 after date: with dataDays 3 and date 31 January 2022, names are
                        // made for 1, 2 and 3 February.
                        startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, i+1).getTime());
                        fileName = getFileNameRule(electricFieldInfo, "E13", startTime);
                        shouldFileNameList.add(fileName);
                    } else {
                        break;
                    }
                }
                break;

            case "E500": // 日前预测(准确性评价修订值)
                // Same next-day rule as E1, and getFileNameRule gives E500 the same _0000_DQ.PVD
                // name as E1 for a given day.
                if(!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                        || (cronStr==null||"".equals(cronStr)) || isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E500", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;

            case "E153": // 日前预测(物理)
                if(!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                        || (cronStr==null||"".equals(cronStr)) || isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E153", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;

            case "E501": // 日前预测(修订后)
                // Same next-day rule; E501 shares the _0000_TDQ.PVD name with E153.
                if(!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                        || (cronStr==null||"".equals(cronStr)) || isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E501", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;

            case "E154":  // 月度多场景预测结果
                CronExpression cronExpression = null;
                // E154 needs a parseable cron: unlike the other cases, there is no fallback for an
                // empty one, and a bad string becomes an IllegalArgumentException.
                try {
                    cronExpression = new CronExpression(cronStr);
                } catch (ParseException e) {
                    throw new IllegalArgumentException("Invalid cron expression for E154: " + cronStr, e);
                }
                // cronStr has parsed successfully when this line runs.
                String str = cronExpression.getExpressionSummary();
                // The Quartz summary has one "name: value" line per field. Joining the lines with
                // commas inside braces lets the Hutool parser read it as an object keyed by field
                // name.
                String tempCron = "{"+str.replaceAll("\n", ",")+"}";
                JSONObject json = JSONUtil.parseObj(tempCron);
                // Integer.parseInt below means the cron must name a single day of month. A value
                // such as "*", "?" or "1,15" makes it throw NumberFormatException. The same holds
                // for hours, minutes and seconds.
                String cronDaysOfMonth = json.get("daysOfMonth").toString();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int paramDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                // Only a date falling on the cron's day of month can produce a name; any other day
                // returns an empty list.
                if (paramDayOfMonth == Integer.parseInt(cronDaysOfMonth)) {  // 参数日期与定时任务执行日相同
                    Date culDate = DateTimeUtil.getDayStartTime(currentDate.getTime());  // 获取当前天日期
                    Date tempDate =  DateTimeUtil.getDayStartTime(date.getTime());
                    // Both sides are cut to day start, so this is true exactly when date is today.
                    if (culDate.getTime() == tempDate.getTime()) { // 表示定时任务触发日是要生成的日期
                        String cronHours = json.get("hours").toString();
                        String cronMinutes = json.get("minutes").toString();
                        String cronSeconds = json.get("seconds").toString();
                        Calendar newDate = Calendar.getInstance();
                        newDate.setTimeInMillis(new Date().getTime());
                        // Builds today at the cron's hour, minute and second (milliseconds kept
                        // from the clock) for comparing with the current instant.
                        newDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(cronHours));
                        newDate.set(Calendar.MINUTE, Integer.parseInt(cronMinutes));
                        newDate.set(Calendar.SECOND, Integer.parseInt(cronSeconds));
                        // Strictly after the scheduled time: with cron "0 30 8 5 * ?" on 5 March,
                        // 08:30:00 itself is not yet due.
                        if (currentDate.getTime() > newDate.getTimeInMillis()) { // 当前时间大于定时任务执行时间
                            // 数据时间
                            Date fileTime = TimeUtils.addMonth(date, 1);
                            fileName = getFileNameRule(electricFieldInfo, "E154", fileTime.getTime());
                            shouldFileNameList.add(fileName);
                        }
                    } else { // 表示补数日期，直接补数
                        // A past or future date on the cron's day is named without waiting for the
                        // run time.
                        Date fileTime = TimeUtils.addMonth(date, 1);
                        fileName = getFileNameRule(electricFieldInfo, "E154", fileTime.getTime());
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
        }

        return shouldFileNameList;
    }

    /**
     * 根据上送文件时间获取文件名
     *
     * @param electricFieldInfo 发电厂对象
     * @param fileType          文件类型
     * @param fileNameTime      文件时间(例如:2022年3月19日)
     * @return 文件名 例如:JLC001_20220319_0000_DQ.PVD
     */
    @Override
    public String getFileNameRule(
            ElectricField electricFieldInfo, String fileType, Long fileNameTime) {
        // An unknown fileType falls through the switch and returns the empty string. For every
        // known type, electricFieldInfo must be non-null.
        String fileName = "";
        switch (fileType) {
            case "E1":
                fileName =
                        electricFieldInfo.getSign()
                                + "_"
                                + DateFormatUtils.format(fileNameTime, "yyyyMMdd")
                                + "_0000_DQ.PVD";
                break;
            case "E2":
                // Times are formatted in the default time zone: 19 March 2022, 10:15 gives
                // S1_20220319_1015_CDQ.PVD.
                fileName =
                        electricFieldInfo.getSign()
                                + "_"
                                + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm")
                                + "_CDQ.PVD";
                break;
            case "E3":
                fileName =
                        electricFieldInfo.getSign()
                                + "_"
                                + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm")
                                + "_THEROY.PVD";
                break;
            case "E5":
                // A station type code of "1" selects the GNWP suffix; any other code selects FNWP.
                // The enum must be non-null.
                if (electricFieldInfo.getElectricFieldTypeEnum().getCode().toString().equals("1")) {
                    // 场站类型编码为1时取值GNWP
                    fileName =
                            electricFieldInfo.getSign()
                                    + "_"
                                    + DateFormatUtils.format(fileNameTime, "yyyyMMdd")
                                    + "_0000_GNWP.PVD";
                } else {
                    fileName =
                            electricFieldInfo.getSign()
                                    + "_"
                                    + DateFormatUtils.format(fileNameTime, "yyyyMMdd")
                                    + "_0000_FNWP.PVD";
                }
                break;
            case "E6":
                fileName =
                        electricFieldInfo.getSign()
                                + "_"
                                + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm")
                                + "_QXZ.PVD";
                break;
            case "E7":
                fileName =
                        electricFieldInfo.getSign()
                                + "_"
                                + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm")
                                + "_CFT.PVD";
                break;
            case "E8":
                fileName =
                        electricFieldInfo.getSign()
                                + "_"
                                + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm")
                                + "_NBQ.PVD";
                break;
            case "E9":
                fileName =
                        electricFieldInfo.getSign()
                                + "_"
                                + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm")
                                + "_FJ.PVD";
                break;
            case "E13":
                fileName =
                        electricFieldInfo.getSign()
                                + "_"
                                + DateFormatUtils.format(fileNameTime, "yyyyMMdd")
                                + "_0000_JH.PVD";
                break;
            // Produces the same name as E1 for the same day.
            case "E500": // 准确性评价修订值
                fileName =
                        electricFieldInfo.getSign()
                                + "_"
                                + DateFormatUtils.format(fileNameTime, "yyyyMMdd")
                                + "_0000_DQ.PVD";
                break;
            case "E153": // 日前预测(物理)
                fileName =
                        electricFieldInfo.getSign()
                                + "_"
                                + DateFormatUtils.format(fileNameTime, "yyyyMMdd")
                                + "_0000_TDQ.PVD";
                break;
            // Produces the same name as E153 for the same day.
            case "E501": // 日前预测(修订后)
                fileName =
                        electricFieldInfo.getSign()
                                + "_"
                                + DateFormatUtils.format(fileNameTime, "yyyyMMdd")
                                + "_0000_TDQ.PVD";
                break;
            case "E154": // 月度多场景预测结果
                // Only year and month appear: any time in April 2022 gives S1_202204_DL.PVD.
                fileName =
                        electricFieldInfo.getSign()
                                + "_"
                                + DateFormatUtils.format(fileNameTime, "yyyyMM")
                                + "_DL.PVD";
                break;

        }

        return fileName;
    }
}

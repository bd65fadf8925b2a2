/*
 * Builds the list of upload file names expected for one field and one selected day, plus the name
 * pattern for each supported file type. getShouldFile first calls the inherited caleTime(date),
 * which sets the inherited fields midNightTime and endTime. It then either yields one day-stamped
 * name or walks that time range in 15- or 5-minute slots, passing each time to getFileNameRule.
 * When endTime falls on today's date and a cron string is given, inherited checks drop names whose
 * generation time has not come yet. Unknown file types give an empty list.
 */
package com.evravex.ipfcst.common.data.service.uploadfilerule;

import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.entity.ElectricField;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.springframework.stereotype.Service;

/**
 * 上报文件名称规则service
 */
@Service
public class E32UploadFileRuleService extends UploadFileRuleCommonService implements IUploadFileRuleService {

    /**
     * synchronized because caleTime writes instance fields that the loops below read, so with a
     * shared Spring singleton a second caller could otherwise move midNightTime and endTime in the
     * middle of a loop; a null fileType makes the string switch throw NullPointerException.
     */
    @Override
    public synchronized List<String> getShouldFile(ElectricField electricFieldInfo, Date date, String fileType, String cronStr) {
        //计算时间
        super.caleTime(date);
        Long startTime = 0L;
        String fileName = "";
        // Stays empty for an unknown type, or when the cron check rejects a single-name type.
        List<String> shouldFileNameList = new ArrayList<>();
        //当前系统时间
        Date currentDate = new Date();
        switch (fileType) {
            case "E1":
                // The cron filter applies only when endTime's calendar day equals today's, so past
                // or future days get every name unfiltered; a null or empty cronStr also disables
                // it.
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {//选中日期为今天才校验表达式，其他日期直接生成文件名
                    //设置定时任务表达式，例如：应生成6:05的文件，但6:00开始执行定时任务时，应过滤掉
                    if (cronStr != null && !"".equals(cronStr) && !isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                        // This break leaves the switch, not an if, so the method returns an empty
                        // list for this type.
                        break;
                    }
                }
                //计算输入参数次日的文件名，下面方法类同
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                fileName = this.getFileNameRule(electricFieldInfo, "E1", startTime);
                shouldFileNameList.add(fileName);
                break;
            // Slots run from midNightTime up to but excluding endTime in 900000 ms (15 minute)
            // steps; for a one-day range that is 96 names.
            case "E2":
                //当天一天的文件名
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 900000L) {
                    if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {//选中日期为今天才校验表达式，其他日期直接生成文件名
                        //每隔15分钟应生成的文件，但执行定时任务时，过滤掉未到生成时间的文件名
                        if (cronStr != null && !"".equals(cronStr) && !isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)) {
                            // Skips only this slot and keeps looping, unlike the single-name cases
                            // where a failed check ends the switch.
                            continue;
                        }
                    }
                    //文件名中的时间为上报时刻加15分钟
                    fileName = this.getFileNameRule(electricFieldInfo, "E2", tempDateTime + 900000L);
                    shouldFileNameList.add(fileName);
                }
                break;
            // 300000 ms (5 minute) slots, named with the slot start itself, so the first name
            // carries 0000 of the selected day.
            case "E6":
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 300000L) {
                    if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {//选中日期为今天才校验表达式，其他日期直接生成文件名
                        //每隔5分钟应生成的文件，但执行定时任务时，过滤掉未到生成时间的文件名
                        if (cronStr != null && !"".equals(cronStr) && !isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                            continue;
                        }
                    }
                    fileName = this.getFileNameRule(electricFieldInfo, "E6", tempDateTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Same next-day logic as E1, but its name pattern appends a literal _0000_DQ.WPD after
            // the date.
            case "E170":
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {//选中日期为今天才校验表达式，其他日期直接生成文件名
                    //设置定时任务表达式，例如：应生成6:05的文件，但6.00开始执行定时任务时，应过滤掉
                    if (cronStr != null && !"".equals(cronStr) && !isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                        break;
                    }
                }
                //计算输入参数次日的文件名
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                fileName = this.getFileNameRule(electricFieldInfo, "E170", startTime);
                shouldFileNameList.add(fileName);
                break;
            // 15-minute slots shifted by one slot like E2; the name shape is identical to E173's.
            case "E171":
                //当天一天的文件名
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 900000L) {
                    if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {//选中日期为今天才校验表达式，其他日期直接生成文件名
                        //每隔15分钟应生成的文件，但执行定时任务时，过滤掉未到生成时间的文件名
                        if (cronStr != null && !"".equals(cronStr) && !isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)) {
                            continue;
                        }
                    }
                    fileName = this.getFileNameRule(electricFieldInfo, "E171", tempDateTime + 900000L);
                    shouldFileNameList.add(fileName);
                }
                break;
            // 5-minute slots named with the slot end, e.g. slot 08:00 gives 0805.
            case "E3":
                //当天一天的文件名
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 300000L) {
                    if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {//选中日期为今天才校验表达式，其他日期直接生成文件名
                        //每隔5分钟应生成的文件，但执行定时任务时，过滤掉未到生成时间的文件名
                        if (cronStr != null && !"".equals(cronStr) && !isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                            continue;
                        }
                    }
                    fileName = this.getFileNameRule(electricFieldInfo, "E3", tempDateTime + 300000L);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Same 5-minute end-of-slot naming as E3, only the suffix differs.
            case "E7":
                //当天一天的文件名
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 300000L) {
                    if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {//选中日期为今天才校验表达式，其他日期直接生成文件名
                        //每隔5分钟应生成的文件，但执行定时任务时，过滤掉未到生成时间的文件名
                        if (cronStr != null && !"".equals(cronStr) && !isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                            continue;
                        }
                    }
                    fileName = this.getFileNameRule(electricFieldInfo, "E7", tempDateTime + 300000L);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Identical in logic and name shape to E170.
            case "E172":
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {//选中日期为今天才校验表达式，其他日期直接生成文件名
                    //设置定时任务表达式，例如：应生成6:05的文件，但6.00开始执行定时任务时，应过滤掉
                    if (cronStr != null && !"".equals(cronStr) && !isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                        break;
                    }
                }
                //计算输入参数次日的文件名
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                fileName = this.getFileNameRule(electricFieldInfo, "E172", startTime);
                shouldFileNameList.add(fileName);
                break;
            // Identical in logic and name shape to E171.
            case "E173":
                //当天一天的文件名
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 900000L) {
                    if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {//选中日期为今天才校验表达式，其他日期直接生成文件名
                        //每隔15分钟应生成的文件，但执行定时任务时，过滤掉未到生成时间的文件名
                        if (cronStr != null && !"".equals(cronStr) && !isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)) {
                            continue;
                        }
                    }
                    fileName = this.getFileNameRule(electricFieldInfo, "E173", tempDateTime + 900000L);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Unrecognised types fall through to an empty list.
            default:
                break;
        }
        return shouldFileNameList;
    }

    /**
     * 获取上报文件名称（规则）
     *
     * @param electricFieldInfo 电场信息
     * @param fileType          文件类型
     * @param fileNameTime      该参数为文件名中的日期与时间
     * @return String
     */
    @Override
    public String getFileNameRule(ElectricField electricFieldInfo, String fileType, Long fileNameTime) {
        // Returns an empty string for a type not listed; getSign() is dereferenced, so a null
        // electricFieldInfo throws here. The time is formatted in the JVM default time zone.
        String fileName = "";
        switch (fileType) {
            case "E1":
                // Date-only pattern, so any time of day in fileNameTime is dropped.
                fileName = "DQ_" + electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".PVD";
                break;
            case "E2":
                // Minute-level stamp with an underscore between date and time, e.g. 0815 for the
                // 08:00 slot.
                fileName = "CDQ_" + electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + ".PVD";
                break;
            case "E6":
                fileName = "QXZ_" + electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + ".PVD";
                break;
            case "E7":
                // WPD names put the sign first and the type marker in the suffix.
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_CFT.WPD";
                break;
            case "E3":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_THEORY.WPD";
                break;
            case "E171":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_CDQ.WPD";
                break;
            case "E170":
                // The time part is a fixed literal, not taken from fileNameTime.
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_0000_DQ.WPD";
                break;
            case "E173":
                // Same output as E171 for the same inputs.
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_CDQ.WPD";
                break;
            case "E172":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_0000_DQ.WPD";
                break;
            default:
                break;
        }
        return fileName;
    }
}

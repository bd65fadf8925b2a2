/*
 * Works out, for one electric field, a requested date and a file type, which upload file names are
 * due, and builds each name from a timestamp. getShouldFile first calls the inherited caleTime,
 * then reads the inherited midNightTime and endTime. Depending on the type it emits one or more
 * day-based names or walks that range in 5- or 15-minute slots, and every name comes from
 * getFileNameRule. When endTime falls on today's date and a cron string is given, the inherited
 * cron checks decide what is emitted now; on other days every due name is listed. Unknown types
 * give an empty list or an empty string.
 */
package com.evravex.ipfcst.common.data.service.uploadfilerule;

import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * E21 上传文件生成及命名规则
 *
 */
@Service
public class E21UploadFileRuleService extends UploadFileRuleCommonService implements IUploadFileRuleService {

    /**
     * Supplies the FILE_FORECAST_DAYS system parameter, which sets how many daily E25 names are
     * listed.
     */
    @Autowired
    BaseService baseService;
    /**
     * Gives the holiday-aware day count for E1, which is used directly as that loop's upper bound.
     */
    @Autowired
    CalculateHolidayFileDays calculateHolidayFileDays;

    /**
     * 获取本次应该生成的文件列表
     *
     * @param electricFieldInfo 电场信息
     * @param date              日期
     * @param fileType          文件类型
     * @param cronStr           文件生成规则
     * @return 应生成的文件名列表
     */
    @Override
    public synchronized List<String> getShouldFile(ElectricField electricFieldInfo, Date date, String fileType, String cronStr) {
        // Must run before any branch, because endTime and midNightTime are inherited fields this
        // method only reads; synchronized stops another call on this shared service from changing
        // them between this step and those reads.
        caleTime(date);
        Long startTime = 0L;
        String fileName = "";
        List<String> shouldFileNameList = new ArrayList<>();
        Date currentDate = new Date();
        //获取系统参数，数据预测的天数，默认为3天
        int dqDays = Integer.parseInt(baseService.getSysParameter("FILE_FORECAST_DAYS", "3"));
        // dqDays is parsed for every type although only E25 uses it, so a non-numeric
        // FILE_FORECAST_DAYS value makes Integer.parseInt throw NumberFormatException whatever
        // fileType is; a null fileType makes this String switch throw NullPointerException.
        switch (fileType) {
            // The cron gate applies only when endTime's calendar day equals today's; a null or
            // empty cronStr skips it, so past dates always get their names.
            case "E1":
                //当天时，需判断当前时间是否满足CRON规则
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {
                    //有生成规则且不满足时，不生成文件；无生成规则时照常生成
                    if (cronStr != null && !"".equals(cronStr) && !isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                        // Returning the still-empty list means nothing is emitted on this run when
                        // isSpecifiedTimeShouldFile rejects the current time.
                        return shouldFileNameList;
                    }
                }
                //根据节假日计算需要生成的天数
                int days = calculateHolidayFileDays.calculateDQDataDays(date);
                for (int i = 1; i <= days; i++) {
                    // Names start from the day after date and are keyed to each day's start, never
                    // to date itself.
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, i).getTime());
                    fileName = this.getFileNameRule(electricFieldInfo, fileType, startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Gives one name for the start of the next day, so date 2021-12-02 gives
            // frs_20211203_0000_DQ.WPD.
            case "E21":
                //当天时，需判断当前时间是否满足CRON规则
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {
                    //有生成规则且不满足时，不生成文件；无生成规则时照常生成
                    if (cronStr != null && !"".equals(cronStr) && !isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                        return shouldFileNameList;
                    }
                }
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                fileName = this.getFileNameRule(electricFieldInfo, fileType, startTime);
                shouldFileNameList.add(fileName);
                break;
            case "E22":
                // Steps 900000 ms from midNightTime up to but excluding endTime; if endTime is not
                // later than midNightTime, no names are produced.
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 15 * 60 * 1000) {
                    //如果是今天，则要判断当前的CRON是不是满足
                    //判断当前的时间是否满足CRON规则
                    if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {
                        //如果调度系统有CRON生成规则，则我们看下这个CRON生成规则是否对
                        //1、有生成规则，并满足，则生成，否则不生成
                        //2、无生成规则，则都生成
                        if (cronStr != null && !"".equals(cronStr) && !isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)) {
                            // On today's date, a slot that isEveryTimeShouldFile rejects is only
                            // skipped and later slots are still checked, with 15 passed as the
                            // slot length in minutes.
                            continue;
                        }
                    }
                    // The name carries the slot end, so the slot starting at 00:00 on 2021-12-02
                    // gives frs_20211202_0015_CDQ.WPD, and a slot starting at 23:45 is named 0000
                    // of the following day.
                    fileName = this.getFileNameRule(electricFieldInfo, fileType, tempDateTime + 15 * 60 * 1000);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E23":
                // Same walk as E22, but with 300000 ms steps and 5 passed to the cron check.
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 5 * 60 * 1000) {
                    //如果是今天，则要判断当前的CRON是不是满足
                    //判断当前的时间是否满足CRON规则
                    if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {
                        //如果调度系统有CRON生成规则，则我们看下这个CRON生成规则是否对
                        //1、有生成规则，并满足，则生成，否则不生成
                        //2、无生成规则，则都生成
                        if (cronStr != null && !"".equals(cronStr) && !isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                            continue;
                        }
                    }
                    // Unlike E22, the name uses the slot start, so the 00:00 slot ends in
                    // _0000_CFT.WPD.
                    fileName = this.getFileNameRule(electricFieldInfo, fileType, tempDateTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E24":
                //当天时，需判断当前时间是否满足CRON规则
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {
                    //有生成规则且不满足时，不生成文件；无生成规则时照常生成
                    if (cronStr != null && !"".equals(cronStr) && !isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                        return shouldFileNameList;
                    }
                }
                // Uses the same next-day start as E21; only the suffix chosen in getFileNameRule
                // differs.
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                fileName = this.getFileNameRule(electricFieldInfo, fileType, startTime);
                shouldFileNameList.add(fileName);
                break;
            case "E25":
                //当天时，需判断当前时间是否满足CRON规则
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {
                    //有生成规则且不满足时，不生成文件；无生成规则时照常生成
                    if (cronStr != null && !"".equals(cronStr) && !isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                        return shouldFileNameList;
                    }
                }
                // Lists one name per day from date+1 to date+dqDays; with the default of 3 and
                // date 2021-12-02, the names cover 20211203, 20211204 and 20211205.
                for (int i = 1; i <= dqDays; i++) {
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, i).getTime());
                    fileName = this.getFileNameRule(electricFieldInfo, fileType, startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E58":
                //当天时，需判断当前时间是否满足CRON规则
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {
                    //有生成规则且不满足时，不生成文件；无生成规则时照常生成
                    if (cronStr != null && !"".equals(cronStr) && !isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                        return shouldFileNameList;
                    }
                }
                // The only case that names an earlier day: date 2021-12-02 gives YBJ_20211201.xml.
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, -1).getTime());
                fileName = this.getFileNameRule(electricFieldInfo, fileType, startTime);
                shouldFileNameList.add(fileName);
                break;
            case "E86":
                //当天时，需判断当前时间是否满足CRON规则
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {
                    //有生成规则且不满足时，不生成文件；无生成规则时照常生成
                    if (cronStr != null && !"".equals(cronStr) && !isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                        return shouldFileNameList;
                    }
                }
                // The day start is formatted with HHmm in getFileNameRule, so the time part comes
                // out as 0000.
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                fileName = this.getFileNameRule(electricFieldInfo, fileType, startTime);
                shouldFileNameList.add(fileName);
                break;
            case "E87":
                //每15min生成
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 15 * 60 * 1000) {
                    //如果是今天，则要判断当前的CRON是不是满足
                    //判断当前的时间是否满足CRON规则
                    if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {
                        //如果调度系统有CRON生成规则，则我们看下这个CRON生成规则是否对
                        //1、有生成规则，并满足，则生成，否则不生成
                        //2、无生成规则，则都生成
                        if (cronStr != null && !"".equals(cronStr) && !isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)) {
                            continue;
                        }
                    }
                    // Names each slot by its end, as in E22, but prefixed with the field's sign.
                    fileName = this.getFileNameRule(electricFieldInfo, fileType, tempDateTime + 15 * 60 * 1000);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E88":
                //每5min生成
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 5 * 60 * 1000) {
                    //如果是今天，则要判断当前的CRON是不是满足
                    //判断当前的时间是否满足CRON规则
                    if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {
                        //如果调度系统有CRON生成规则，则我们看下这个CRON生成规则是否对
                        //1、有生成规则，并满足，则生成，否则不生成
                        //2、无生成规则，则都生成
                        if (cronStr != null && !"".equals(cronStr) && !isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                            continue;
                        }
                    }
                    // Names each slot by its start, as in E23.
                    fileName = this.getFileNameRule(electricFieldInfo, fileType, tempDateTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E89":
                //每5min生成
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 5 * 60 * 1000) {
                    //如果是今天，则要判断当前的CRON是不是满足
                    //判断当前的时间是否满足CRON规则
                    if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {
                        //如果调度系统有CRON生成规则，则我们看下这个CRON生成规则是否对
                        //1、有生成规则，并满足，则生成，否则不生成
                        //2、无生成规则，则都生成
                        if (cronStr != null && !"".equals(cronStr) && !isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                            continue;
                        }
                    }
                    // Same 5-minute walk and start-of-slot naming as E88; only the _FJ suffix
                    // differs.
                    fileName = this.getFileNameRule(electricFieldInfo, fileType, tempDateTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E113":
                //当天时，需判断当前时间是否满足CRON规则
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {
                    //有生成规则且不满足时，不生成文件；无生成规则时照常生成
                    if (cronStr != null && !"".equals(cronStr) && !isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                        return shouldFileNameList;
                    }
                }
                // Gives one name for the next day's start, with the sign prefix and an NWP suffix.
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                fileName = this.getFileNameRule(electricFieldInfo, fileType, startTime);
                shouldFileNameList.add(fileName);
                break;
            case "E223":
                //当天时，需判断当前时间是否满足CRON规则
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {
                    //有生成规则且不满足时，不生成文件；无生成规则时照常生成
                    if (cronStr != null && !"".equals(cronStr) && !isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                        return shouldFileNameList;
                    }
                }
                // Gives one name for the next day's start, with the sign prefix and a DQ suffix.
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                fileName = this.getFileNameRule(electricFieldInfo, fileType, startTime);
                shouldFileNameList.add(fileName);
                break;
            case "E224":
                //每15min生成
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 15 * 60 * 1000) {
                    //如果是今天，则要判断当前的CRON是不是满足
                    //判断当前的时间是否满足CRON规则
                    if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {
                        //如果调度系统有CRON生成规则，则我们看下这个CRON生成规则是否对
                        //1、有生成规则，并满足，则生成，否则不生成
                        //2、无生成规则，则都生成
                        if (cronStr != null && !"".equals(cronStr) && !isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)) {
                            continue;
                        }
                    }
                    // Names each slot by its end; the 00:00 slot gives a name ending in
                    // _0015_CDQ.WPD.
                    fileName = this.getFileNameRule(electricFieldInfo, fileType, tempDateTime + 15 * 60 * 1000);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Any other type leaves the list empty, and getFileNameRule has no case for it either.
            default:
                break;
        }
        // Returns a new list per call, with names in the order generated, which for slot types is
        // chronological.
        return shouldFileNameList;
    }

    /**
     * 获取对应的文件名称
     *
     * @param fileType     文件类型，根据文件类型，进行不同的处理
     * @param fileNameTime 对应的文件名称的时间点
     * @return 文件名称
     */
    @Override
    public String getFileNameRule(ElectricField electricFieldInfo, String fileType, Long fileNameTime) {
        // Unknown types return this empty string instead of throwing.
        String fileName = "";
        // Each case formats fileNameTime in the JVM default time zone through DateFormatUtils;
        // fileNameTime is unboxed, so a null time throws NullPointerException.
        switch (fileType) {
            case "E1":
                fileName = DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".xml";
                break;
            case "E21":
                // The 0000 is a fixed literal, so any time within a day yields the same name.
                fileName = "frs_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_0000" + "_DQ.WPD";
                break;
            case "E22":
                fileName = "frs_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_CDQ.WPD";
                break;
            case "E23":
                fileName = "frs_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_CFT.WPD";
                break;
            case "E24":
                fileName = "frs_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_0000" + "_NWP.WPD";
                break;
            case "E25":
                // From E25 onward every case calls electricFieldInfo.getSign(), so these types
                // need a non-null field; E1, E21 to E24 and E58 never read electricFieldInfo.
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".xml";
                break;
            case "E58":
                fileName = "YBJ_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".xml";
                break;
            case "E86":
                // Unlike E223, E86 formats HHmm from the given time; getShouldFile passes a day
                // start, so it comes out as 0000.
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_DQ.WPD";
                break;
            case "E87":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_CDQ.WPD";
                break;
            case "E88":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_CFT.WPD";
                break;
            case "E89":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_FJ.WPD";
                break;
            case "E113":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_0000" + "_NWP.WPD";
                break;
            case "E223":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_0000" + "_DQ.WPD";
                break;
            case "E224":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_CDQ.WPD";
                break;
            default:
                break;
        }
        return fileName;
    }
}

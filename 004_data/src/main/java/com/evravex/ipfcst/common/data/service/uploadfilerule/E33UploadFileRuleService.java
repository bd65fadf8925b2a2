/*
 * Builds the expected upload file names for one field and one selected day, plus the name pattern
 * for each file type this rule set knows. getShouldFile calls the inherited caleTime(date) to set
 * midNightTime and endTime. It then emits either one day-stamped name (next day, same day or
 * previous day, by type) or one name per 15- or 5-minute slot. Each name comes from
 * getFileNameRule. When endTime is today and a cron string is given, inherited cron checks remove
 * names not yet due.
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
public class E33UploadFileRuleService extends UploadFileRuleCommonService implements IUploadFileRuleService {

    /**
     * synchronized so the inherited midNightTime and endTime, written by caleTime, are not
     * replaced by a concurrent call on the shared bean while a loop reads them; a null fileType
     * throws NullPointerException at the switch.
     */
    @Override
    public synchronized List<String> getShouldFile(ElectricField electricFieldInfo, Date date, String fileType, String cronStr) {
        //计算时间
        super.caleTime(date);
        Long startTime = 0L;
        String fileName = "";
        List<String> shouldFileNameList = new ArrayList<>();
        //当前系统时间
        Date currentDate = new Date();
        // Any type not listed here reaches default and returns an empty list.
        switch (fileType) {
            case "E1":
                // Filtering happens only when endTime's date string equals today's and cronStr is
                // non-null and non-empty; other days always get their names.
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {//选中日期为今天才校验表达式，其他日期直接生成文件名
                    //设置定时任务表达式，例如：应生成6:05的文件，但6.00开始执行定时任务时，应过滤掉
                    if (cronStr != null && !"".equals(cronStr) && !isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                        // Exits the switch, leaving the list empty for this call.
                        break;
                    }
                }
                //计算输入参数次日的文件名，下面方法类同
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                fileName = this.getFileNameRule(electricFieldInfo, "E1", startTime);
                shouldFileNameList.add(fileName);
                break;
            // 900000 ms steps across [midNightTime, endTime); a one-day range gives 96 candidates.
            case "E2":
                //当天一天的文件名
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 900000L) {
                    if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {//选中日期为今天才校验表达式，其他日期直接生成文件名
                        //每隔15分钟应生成的文件，但执行定时任务时，过滤掉未到生成时间的文件名
                        if (cronStr != null && !"".equals(cronStr) && !isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)) {
                            // Drops this one slot only and moves to the next one.
                            continue;
                        }
                    }
                    // Named with the slot end: the 08:00 slot becomes 0815, and the last slot of
                    // the day becomes 0000 of the next day.
                    fileName = this.getFileNameRule(electricFieldInfo, "E2", tempDateTime + 900000L);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Same next-day logic as E1, with the 72nwp marker in the name.
            case "E5":
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {//选中日期为今天才校验表达式，其他日期直接生成文件名
                    //设置定时任务表达式，例如：应生成6:05的文件，但6.00开始执行定时任务时，应过滤掉
                    if (cronStr != null && !"".equals(cronStr) && !isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                        break;
                    }
                }
                //计算输入参数次日的文件名
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                fileName = this.getFileNameRule(electricFieldInfo, "E5", startTime);
                shouldFileNameList.add(fileName);
                break;
            case "E6":
                //当天一天的文件名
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
            case "E7":
                //当天一天的文件名
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 300000L) {
                    if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {//选中日期为今天才校验表达式，其他日期直接生成文件名
                        //每隔5分钟应生成的文件，但执行定时任务时，过滤掉未到生成时间的文件名
                        if (cronStr != null && !"".equals(cronStr) && !isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                            continue;
                        }
                    }
                    fileName = this.getFileNameRule(electricFieldInfo, "E7", tempDateTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E9":
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {//选中日期为今天才校验表达式，其他日期直接生成文件名
                    //设置定时任务表达式，例如：应生成6:05的文件，但6.00开始执行定时任务时，应过滤掉
                    if (cronStr != null && !"".equals(cronStr) && !isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                        break;
                    }
                }
                //计算输入参数当天的文件名
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 0).getTime());
                fileName = this.getFileNameRule(electricFieldInfo, "E9", startTime);
                shouldFileNameList.add(fileName);
                break;
            case "E12":
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {//选中日期为今天才校验表达式，其他日期直接生成文件名
                    //设置定时任务表达式，例如：应生成6:05的文件，但6.00开始执行定时任务时，应过滤掉
                    if (cronStr != null && !"".equals(cronStr) && !isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                        break;
                    }
                }
                //计算输入参数前一天的文件名
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, -1).getTime());
                fileName = this.getFileNameRule(electricFieldInfo, "E12", startTime);
                shouldFileNameList.add(fileName);
                break;
            // Same next-day logic as E1; getFileNameRule gives it the same 72wind name shape as
            // E1.
            case "E90":
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {//选中日期为今天才校验表达式，其他日期直接生成文件名
                    //设置定时任务表达式，例如：应生成6:05的文件，但6.00开始执行定时任务时，应过滤掉
                    if (cronStr != null && !"".equals(cronStr) && !isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                        break;
                    }
                }
                //计算输入参数次日的文件名
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                fileName = this.getFileNameRule(electricFieldInfo, "E90", startTime);
                shouldFileNameList.add(fileName);
                break;
            // Same previous-day logic as E12, and the same 24Bwind name shape.
            case "E91":
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {//选中日期为今天才校验表达式，其他日期直接生成文件名
                    //设置定时任务表达式，例如：应生成6:05的文件，但6.00开始执行定时任务时，应过滤掉
                    if (cronStr != null && !"".equals(cronStr) && !isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                        break;
                    }
                }
                //计算输入参数前一天的文件名
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, -1).getTime());
                fileName = this.getFileNameRule(electricFieldInfo, "E91", startTime);
                shouldFileNameList.add(fileName);
                break;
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
        // Unlisted types return an empty string; getSign() is called on electricFieldInfo, so null
        // fails with NullPointerException.
        String fileName = "";
        switch (fileType) {
            case "E1":
                // Day-only stamp; the time part of fileNameTime does not appear.
                fileName = electricFieldInfo.getSign() + "_72wind_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".rb";
                break;
            case "E2":
                // Minute-level stamp with no separator, e.g. yyyyMMdd followed directly by 0815.
                fileName = electricFieldInfo.getSign() + "_4Cwind_" + DateFormatUtils.format(fileNameTime, "yyyyMMddHHmm") + ".rb";
                break;
            case "E5":
                fileName = electricFieldInfo.getSign() + "_72nwp_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".rb";
                break;
            case "E6":
                fileName = electricFieldInfo.getSign() + "_qx_" + DateFormatUtils.format(fileNameTime, "yyyyMMddHHmm") + ".rb";
                break;
            case "E7":
                fileName = electricFieldInfo.getSign() + "_cft_" + DateFormatUtils.format(fileNameTime, "yyyyMMddHHmm") + ".rb";
                break;
            case "E9":
                // Stamped with whatever day getShouldFile passed in, which for E9 is the selected
                // day.
                fileName = electricFieldInfo.getSign() + "_FJ_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".rb";
                break;
            case "E12":
                fileName = electricFieldInfo.getSign() + "_24Bwind_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".rb";
                break;
            case "E90":
                // Produces exactly the E1 name for the same inputs.
                fileName = electricFieldInfo.getSign() + "_72wind_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".rb";
                break;
            case "E91":
                // Produces exactly the E12 name for the same inputs.
                fileName = electricFieldInfo.getSign() + "_24Bwind_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".rb";
                break;
            default:
                break;
        }
        return fileName;
    }
}

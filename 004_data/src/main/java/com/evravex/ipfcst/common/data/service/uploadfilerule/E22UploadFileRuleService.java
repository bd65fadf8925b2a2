/*
 * Works out which upload file names are due for one electric field, date and file type, and builds
 * each name from a timestamp. getShouldFile calls the inherited caleTime first. It then either
 * emits a single next-day name, walks the range from midNightTime to endTime in 5- or 15-minute
 * slots, or, for E156, reads the day and time out of a Quartz cron expression to emit a monthly
 * name. For the other types, cron gating through the inherited checks applies only when endTime
 * falls on today. Names come from getFileNameRule, and unknown types give an empty list or an
 * empty string.
 */
package com.evravex.ipfcst.common.data.service.uploadfilerule;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.core.util.DateTimeUtil;
import com.evravex.ipfcst.common.core.util.TimeUtils;
import com.evravex.ipfcst.common.data.entity.ElectricField;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.quartz.CronExpression;
import org.springframework.stereotype.Service;

/**
 * Its only state is what it inherits, and caleTime rewrites that state on every getShouldFile
 * call.
 */
@Service
public class E22UploadFileRuleService extends UploadFileRuleCommonService implements IUploadFileRuleService {


    /**
     * 获取本次应该生成的文件列表
     *
     * @param electricFieldInfo 电场信息
     * @param date              日期
     * @param fileType          文件类型
     * @param cronStr            文件生成规则
     * @return 应生成的文件名列表
     */
    @Override
    public synchronized List<String> getShouldFile(ElectricField electricFieldInfo, Date date, String fileType,String cronStr) {
        // Must come first, because every branch reads the inherited endTime and midNightTime
        // without setting them; synchronized keeps concurrent calls from changing them mid-run.
        caleTime(date);
        Long startTime = 0L;
        String fileName = "";
        List<String> shouldFileNameList = new ArrayList<>();
        Date currentDate = new Date();
        // Each case returns directly rather than breaking; a null fileType throws
        // NullPointerException from this String switch.
        switch (fileType) {
            case "E1":
            //当天时，需判断当前时间是否满足CRON规则
            if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {
                //有生成规则且不满足时，不生成文件；无生成规则时照常生成
                if (cronStr != null && !"".equals(cronStr) && !isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                    // On today's date, a given rule that isSpecifiedTimeShouldFile rejects returns
                    // the empty list, so nothing is emitted on this run.
                    return shouldFileNameList;
                }
            }
                // Gives one name for the next day's start; date 2021-12-02 yields a name dated
                // 20211203.
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                fileName = this.getFileNameRule(electricFieldInfo, fileType, startTime);
                shouldFileNameList.add(fileName);
                return shouldFileNameList;
            case "E2":
                // Walks 15-minute slots (900000 ms) from midNightTime up to endTime; on today's
                // date, rejected slots are skipped with continue.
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
                    // E2 names each slot by its end, so the slot from 00:00 is named _0015.
                    fileName = this.getFileNameRule(electricFieldInfo, fileType, tempDateTime + 15 * 60 * 1000);
                    shouldFileNameList.add(fileName);
                }
                return shouldFileNameList;
            case "E5":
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
                return shouldFileNameList;
            case "E6":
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
                    // Same walk as E2, but each slot is named by its start, so the first name ends
                    // in _0000_QXZ.PVD.
                    fileName = this.getFileNameRule(electricFieldInfo, fileType, tempDateTime);
                    shouldFileNameList.add(fileName);
                }
                return shouldFileNameList;
            case "E8":
                // Walks 5-minute slots named by their start, with 5 passed to
                // isEveryTimeShouldFile as the slot length.
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 5 * 60 * 1000) {
                    //如果是今天，则要判断当前的CRON是不是满足
                    //判断当前的时间是否满足CRON规则
                    if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {
                        //如果调度系统有CRON生成规则，则我们看下这个CRON生成规则是否对
                        //1、有生成规则，并满足，则生成，否则不生成
                        //2、无生成规则，则都生成
                        if (cronStr != null && !"".equals(cronStr) && !isEveryTimeShouldFile(tempDateTime, currentDate, cronStr,5)) {
                            continue;
                        }
                    }
                    fileName = this.getFileNameRule(electricFieldInfo, fileType, tempDateTime);
                    shouldFileNameList.add(fileName);
                }
                return shouldFileNameList;
            // Same walk as E8; only the _RP suffix differs.
            case "E30":
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 5 * 60 * 1000) {
                    //如果是今天，则要判断当前的CRON是不是满足
                    //判断当前的时间是否满足CRON规则
                    if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {
                        //如果调度系统有CRON生成规则，则我们看下这个CRON生成规则是否对
                        //1、有生成规则，并满足，则生成，否则不生成
                        //2、无生成规则，则都生成
                        if (cronStr != null && !"".equals(cronStr) && !isEveryTimeShouldFile(tempDateTime, currentDate, cronStr,5)) {
                            continue;
                        }
                    }
                    fileName = this.getFileNameRule(electricFieldInfo, fileType, tempDateTime);
                    shouldFileNameList.add(fileName);
                }
                return shouldFileNameList;

            // Gives one next-day name with a DQ.RB suffix behind the same cron gate.
            case "E155":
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
                return shouldFileNameList;

            // E156 ignores endTime and the inherited cron checks and reads its schedule straight
            // from cronStr, which must parse as a Quartz expression.
            case "E156":
                CronExpression cronExpression = null;
                try {
                    cronExpression = new CronExpression(cronStr);
                } catch (ParseException e) {
                    // A malformed expression surfaces as IllegalArgumentException, with the
                    // ParseException kept as its cause.
                    throw new IllegalArgumentException("Invalid cron expression for E156: " + cronStr, e);
                }
                //获取CRON值
                String str = cronExpression.getExpressionSummary();
                //格式化
                String tempCron = "{" + str.replaceAll("\n", ",") + "}";
                // getExpressionSummary gives one line per cron field; joining the lines with
                // commas and wrapping them in braces lets hutool read them as an object keyed by
                // field name. For 0 0 7 1 * ? the fields read below are daysOfMonth 1, hours 7,
                // minutes 0 and seconds 0.
                JSONObject json = JSONUtil.parseObj(tempCron);
                //获取每月几号生成
                String cronDaysOfMonth = json.get("daysOfMonth").toString();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                //获取参数时间的几号
                int paramDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                // Only a date whose day of month equals the cron day can produce a file; each
                // field read from the summary must be a plain number, or Integer.parseInt throws
                // NumberFormatException.
                if (paramDayOfMonth == Integer.parseInt(cronDaysOfMonth)) {
                    //参数日期为今天时，需判断当前时间是否已过CRON生成时间
                    Date culDate = DateTimeUtil.getDayStartTime(currentDate.getTime());
                    Date tempDate = DateTimeUtil.getDayStartTime(date.getTime());
                    // Comparing day starts tells whether date is today; a matching past or future
                    // date skips the time check.
                    if (culDate.getTime() == tempDate.getTime()) {
                        //获取CRON生成的时，分，秒
                        String cronHours = json.get("hours").toString();
                        String cronMinutes = json.get("minutes").toString();
                        String cronSeconds = json.get("seconds").toString();
                        // Builds today's cron moment from a fresh clock read with hour, minute and
                        // second replaced, keeping that read's milliseconds.
                        Calendar newDate = Calendar.getInstance();
                        newDate.setTimeInMillis(new Date().getTime());
                        newDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(cronHours));
                        newDate.set(Calendar.MINUTE, Integer.parseInt(cronMinutes));
                        newDate.set(Calendar.SECOND, Integer.parseInt(cronSeconds));
                        // The file is due only once now is strictly past that moment. For example,
                        // with 0 0 7 1 * ? and date 2021-12-01 checked at 07:05, fileTime is a
                        // month later and the name is sign_202201_DL.RB.
                        if (currentDate.getTime() > newDate.getTimeInMillis()) {
                            Date fileTime = TimeUtils.addMonth(date, 1);
                            fileName = this.getFileNameRule(electricFieldInfo, fileType, fileTime.getTime());
                            shouldFileNameList.add(fileName);
                            return shouldFileNameList;
                        }
                    } else {
                        // On a matching date that is not today, the name is listed without any
                        // time check.
                        Date fileTime = TimeUtils.addMonth(date, 1);
                        fileName = this.getFileNameRule(electricFieldInfo, fileType, fileTime.getTime());
                        shouldFileNameList.add(fileName);
                        return shouldFileNameList;
                    }

                }
                // Reached when the day does not match, or when today's cron time has not yet
                // passed.
                return shouldFileNameList;
            case "E157":
                //当天时，需判断当前时间是否满足CRON规则
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {
                    //有生成规则且不满足时，不生成文件；无生成规则时照常生成
                    if (cronStr != null && !"".equals(cronStr) && !isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                        return shouldFileNameList;
                    }
                }
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                // Passes the literal E157, which equals fileType in this case.
                fileName = this.getFileNameRule(electricFieldInfo, "E157", startTime);
                shouldFileNameList.add(fileName);
                return shouldFileNameList;
            // Unknown types return the empty list.
            default:
                return shouldFileNameList;
        }
    }


    /**
     * 获取如E1对应的文件名称
     *
     * @param fileType     文件类型，根据文件类型，进行不同的处理
     * @param fileNameTime 对应的文件名称的时间点
     * @return 文件名称
     */
    @Override
    public String getFileNameRule(ElectricField electricFieldInfo, String fileType, Long fileNameTime) {
        // Unknown types fall through to this empty string.
        String fileName = "";
        switch (fileType) {
            case "E1":
                // Type code 1 picks the sign-based DQ.PVD name; any other code builds the name
                // from getName, a fixed Chinese label and a .rb extension.
                if (electricFieldInfo.getElectricFieldTypeEnum().getCode()==1){
                    fileName = electricFieldInfo.getSign() +"_"+DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_0000_DQ.PVD";
                }else{
                    fileName = electricFieldInfo.getName() +"_风功率短期预测_申报_"+DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".rb";
                }
                break;
            case "E5":
                // There is no separator between the substation name and the date, and the trailing
                // 00 is literal, so 2021-12-03 gives the name followed directly by 2021120300.WPD.
                fileName = electricFieldInfo.getNetSubstationName() + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "00.WPD";
                break;
            case "E6":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_QXZ.PVD";
                break;
            case "E2":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_CDQ.PVD";
                break;
            case "E30":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_RP.PVD";
                break;
            case "E8":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_NBQ.PVD";
                break;
            case "E155":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_0000_DQ.RB";
                break;
            case "E156":
                // Only year and month appear, so every fileTime within one month gives the same
                // name, such as sign_202201_DL.RB.
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMM") + "_DL.RB";
                break;
            case "E157":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_0000_DQ.RB";
                break;
            default:
                break;
        }
        return fileName;
    }


    /**
     * Builds the service with new, outside Spring, runs one getShouldFile call, and prints each
     * name, or 无文件 when the list is empty.
     */
    public static void main(String[] args) throws Exception {

        String str11 = "2021-12-02 12:53:00";

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // parse(String) reads only the leading yyyy-MM-dd part and ignores the rest, so dateTime
        // is midnight of 2021-12-02 in the default time zone.
        Date dateTime = simpleDateFormat.parse(str11);
        ElectricField electricFieldInfo = new ElectricField();
        electricFieldInfo.setSign("Test");
        E22UploadFileRuleService E22UploadFileRuleService = new E22UploadFileRuleService();
        // E154 matches no case in getShouldFile, so after caleTime runs, the default branch
        // returns an empty list and the else path is not reached.
        List<String> file = E22UploadFileRuleService.getShouldFile(electricFieldInfo,dateTime,"E154","0 0 7 1 * ?");
        if(file.isEmpty()){
            System.out.println("无文件");
        }else{
            for (String str : file) {
                System.out.println(str);
            }
        }

    }

}

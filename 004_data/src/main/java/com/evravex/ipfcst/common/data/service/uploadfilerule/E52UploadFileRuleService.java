/*
 * Works out which upload file names should exist for one power station, for a given date and file
 * type, and builds each name from a naming pattern tied to that type. getShouldFile first runs the
 * inherited caleTime on the date and then reads the inherited midNightTime and endTime fields.
 * Daily types yield at most one name; interval types walk that window in 5-, 15- or 1-minute steps
 * and keep only the instants that are due. A time is due when endTime falls on a different
 * calendar day than now, when the cron string is null or empty, or when an inherited cron check
 * accepts it. Each kept time goes through getFileNameRule, which joins a prefix, the station's
 * sign and the formatted time; the E149 branch also reads a minute offset from the system
 * parameter table.
 */
package com.evravex.ipfcst.common.data.service.uploadfilerule;

import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.SysParameter;
import com.evravex.ipfcst.common.data.repository.SysParameterRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * As a Spring service this is one shared instance by default, so the inherited midNightTime and
 * endTime fields are shared by every caller; getShouldFile is synchronized for that reason.
 */
@Service
public class E52UploadFileRuleService extends UploadFileRuleCommonService implements IUploadFileRuleService {
    /**
     * Read only by the E149 branch, which looks up the CDQ_UP_MIN parameter here.
     */
    @Autowired
    SysParameterRepository sysParameterRepository;


    /**
     * Returns the due file names for one type: at most one for daily types, and names in ascending
     * time order for interval types. An unknown fileType, or a call where nothing is due, gives an
     * empty list. The method is synchronized because every branch reads midNightTime and endTime
     * and the E149 branch rewrites them, so two calls on this shared bean must not interleave.
     */
    @Override
    public synchronized List<String> getShouldFile(ElectricField electricFieldInfo, java.util.Date date, String fileType, String cronStr) {
        // Must run before the switch, since every branch reads endTime and the interval branches
        // also read midNightTime; those inherited fields are read only after this call.
        super.caleTime(date);
        // Set only by the daily branches (E1, E43, E5, E116, E122, E129, E130, E148); the interval
        // branches name files from their loop variable instead.
        Long startTime = 0l;
        // Reused from one loop pass to the next; each pass overwrites it before adding it to the
        // list.
        String fileName = "";
        List<String> shouldFileNameList = new ArrayList<>();

        // Taken once, so the day test and every cron check in this call compare against the same
        // moment.
        Date currentDate = new Date();
        // Stays 0 unless the E149 branch reads and parses a CDQ_UP_MIN value.
        int cdqUpMin = 0;
        switch (fileType) {
            case "E1": //短期日文件
                // The OR is evaluated left to right and stops at the first true term, so
                // isSpecifiedTimeShouldFile runs only when endTime falls on today and cronStr is
                // non-empty. A window that ends on a past day is therefore always due, whatever
                // the cron string says.
                if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) //短期数据是每天凌晨，所以正常情况下不用判断
                        || (cronStr == null) //cron 表达式为空
                        || ("".equals(cronStr)) //cron 表达式为空
                        || (this.isSpecifiedTimeShouldFile(currentDate, cronStr))) { //上报时间之后实时获取时点集合中包含当天数据则生成短期数据
                    // addDays(date, 0) keeps the same day, so the name carries the day of date
                    // itself; E122, E129, E130 and E148 add one day instead.
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 0).getTime()); //上一天最后一个点以上int时间获取
                    fileName = getFileNameRule(electricFieldInfo, "E1", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Same daily gate as E1; yields one ZQL name for the day of date.
            case "E43": //准全景文件
                if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) //超短期数据是每天凌晨，所以正常情况下不用判断
                        || (cronStr == null) //cron 表达式为空
                        || ("".equals(cronStr)) //cron 表达式为空
                        || (this.isSpecifiedTimeShouldFile(currentDate, cronStr))) { //上报时间之后实时获取时点集合中包含当天数据则生成超短期数据
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 0).getTime()); //某一天最后一个点以上int时间获取
                    fileName = getFileNameRule(electricFieldInfo, "E43", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Same daily gate and same day of date as E1; only the NWP prefix differs.
            case "E5": //NWP文件
                if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) //短期数据是每天凌晨，所以正常情况下不用判断
                        || (cronStr == null) //cron 表达式为空
                        || ("".equals(cronStr)) //cron 表达式为空
                        || (this.isSpecifiedTimeShouldFile(currentDate, cronStr))) { //上报时间之后实时获取时点集合中包含当天数据则生成短期数据
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 0).getTime()); //上一天最后一个点以上int时间获取
                    fileName = getFileNameRule(electricFieldInfo, "E5", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;

            case "E6": //气象站文件
                // Steps 300000 ms (5 minutes) from midNightTime up to, but not including, endTime.
                // For a one-hour window that gives 12 candidates, at +0, +5, … +55 minutes.
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 300000
                        ) {
                    // Unlike the daily gate, the cron check receives each candidate instant
                    // together with the step size in minutes (5 here). A true condition falls
                    // through the empty branch to the naming lines; a false one skips the instant.
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) //超短期数据是每天凌晨，所以正常情况下不用判断
                            || (cronStr == null) //cron 表达式为空
                            || ("".equals(cronStr)) //cron 表达式为空
                            || (this.isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5))) { //上报时间之后实时获取时点集合中包含当天数据则生成超短期数据
                    } else {
                        // Skips only this instant; the loop moves on to the next step.
                        continue;
                    }
                    // Each name is stamped with the start of its 5-minute step.
                    fileName = getFileNameRule(electricFieldInfo, "E6", tempDateTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E7": //测风塔
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 300000
                        ) {
                    // Same 5-minute walk and per-instant gate as E6, naming CFT files.
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) //超短期数据是每天凌晨，所以正常情况下不用判断
                            || (cronStr == null) //cron 表达式为空
                            || ("".equals(cronStr)) //cron 表达式为空
                            || (this.isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5))) { //上报时间之后实时获取时点集合中包含当天数据则生成超短期数据
                    } else {
                        continue;
                    }
                    fileName = getFileNameRule(electricFieldInfo, "E7", tempDateTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E9": //upf
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 300000
                        ) {
                    // Same 5-minute walk and gate as E6, naming FJ files.
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) //UPF数据是每天凌晨，所以正常情况下不用判断
                            || (cronStr == null) //cron 表达式为空
                            || ("".equals(cronStr)) //cron 表达式为空
                            || (this.isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5))) { //上报时间之后实时获取时点集合中包含当天数据则生成超短期数据
                    } else {
                        continue;
                    }
                    fileName = getFileNameRule(electricFieldInfo, "E9", tempDateTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E2": //超短期
                // Steps 900000 ms (15 minutes), and the cron check is given 15; a one-hour window
                // gives 4 candidates.
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 900000
                        ) {
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) //超短期数据是每天凌晨，所以正常情况下不用判断
                            || (cronStr == null) //cron 表达式为空
                            || ("".equals(cronStr)) //cron 表达式为空
                            || (this.isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15))) { //上报时间之后实时获取时点集合中包含当天数据则生成超短期数据
                    } else {
                        continue;
                    }
                    fileName = getFileNameRule(electricFieldInfo, "E2", tempDateTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E42": //实发
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 900000
                        ) {
                    // Same 15-minute walk and gate as E2.
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) //超短期数据是每天凌晨，所以正常情况下不用判断
                            || (cronStr == null) //cron 表达式为空
                            || ("".equals(cronStr)) //cron 表达式为空
                            || (this.isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15))) { //上报时间之后实时获取时点集合中包含当天数据则生成超短期数据
                    } else {
                        continue;
                    }
                    // The name is stamped with the end of its 15-minute slot, not its start: the
                    // slot that begins at 10:00 yields a name for 10:15.
                    fileName = getFileNameRule(electricFieldInfo, "E42", tempDateTime + 900000);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E116": //E文件2.0短期
                // Same daily gate as E1; the name uses the start of the day of date.
                if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) //短期数据是每天凌晨，所以正常情况下不用判断
                        || (cronStr == null) //cron 表达式为空
                        || ("".equals(cronStr)) //cron 表达式为空
                        || (this.isSpecifiedTimeShouldFile(currentDate, cronStr))) { //上报时间之后实时获取时点集合中包含当天数据则生成短期数据
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 0).getTime()); //上一天最后一个点以上int时间获取
                    fileName = getFileNameRule(electricFieldInfo, "E116", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E122": //LG 短期
                if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) //短期数据是每天凌晨，所以正常情况下不用判断
                        || (cronStr == null) //cron 表达式为空
                        || ("".equals(cronStr)) //cron 表达式为空
                        || (this.isSpecifiedTimeShouldFile(currentDate, cronStr))) { //上报时间之后实时获取时点集合中包含当天数据则生成短期数据
                    // Starts from the day after date, while the gate still compares endTime with
                    // the current day.
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime()); //上一天最后一个点以上int时间获取
                    fileName = getFileNameRule(electricFieldInfo, "E122", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E129": //LG 短期 内部沟通文件
                if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) //短期数据是每天凌晨，所以正常情况下不用判断
                        || (cronStr == null) //cron 表达式为空
                        || ("".equals(cronStr)) //cron 表达式为空
                        || (this.isSpecifiedTimeShouldFile(currentDate, cronStr))) { //上报时间之后实时获取时点集合中包含当天数据则生成短期数据
                    // Also the day after date, but getFileNameRule ignores the time for E129, so
                    // this branch gives the same name on every day.
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime()); //上一天最后一个点以上int时间获取
                    fileName = getFileNameRule(electricFieldInfo, "E129", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E130": //LG 短期 内部沟通气象站文件
                if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) //短期数据是每天凌晨，所以正常情况下不用判断
                        || (cronStr == null) //cron 表达式为空
                        || ("".equals(cronStr)) //cron 表达式为空
                        || (this.isSpecifiedTimeShouldFile(currentDate, cronStr))) { //上报时间之后实时获取时点集合中包含当天数据则生成短期数据
                    // Same as E129; the E130 name also carries no time.
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime()); //上一天最后一个点以上int时间获取
                    fileName = getFileNameRule(electricFieldInfo, "E130", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E123": //E文件2.0超短期
                // Same 15-minute walk and gate as E2.
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 900000
                        ) {
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) //超短期数据是每天凌晨，所以正常情况下不用判断
                            || (cronStr == null) //cron 表达式为空
                            || ("".equals(cronStr)) //cron 表达式为空
                            || (this.isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15))) { //上报时间之后实时获取时点集合中包含当天数据则生成超短期数据
                    } else {
                        continue;
                    }
                    // Like E42, stamped with the end of the slot: the 10:00 slot is named for
                    // 10:15.
                    fileName = getFileNameRule(electricFieldInfo, "E123", tempDateTime + 900000);
                    shouldFileNameList.add(fileName);

                }
                break;
            case "E50": //实发
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 900000
                        ) {
                    // Same 15-minute walk as E2, with names stamped at the start of each slot.
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) //超短期数据是每天凌晨，所以正常情况下不用判断
                            || (cronStr == null) //cron 表达式为空
                            || ("".equals(cronStr)) //cron 表达式为空
                            || (this.isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15))) { //上报时间之后实时获取时点集合中包含当天数据则生成超短期数据
                    } else {
                        continue;
                    }
                    fileName = getFileNameRule(electricFieldInfo, "E50", tempDateTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E51": //实发
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 900000
                        ) {
                    // Same 15-minute walk and start-of-slot stamp as E50.
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) //超短期数据是每天凌晨，所以正常情况下不用判断
                            || (cronStr == null) //cron 表达式为空
                            || ("".equals(cronStr)) //cron 表达式为空
                            || (this.isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15))) { //上报时间之后实时获取时点集合中包含当天数据则生成超短期数据
                    } else {
                        continue;
                    }
                    fileName = getFileNameRule(electricFieldInfo, "E51", tempDateTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E54": //实发
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 900000
                        ) {
                    // Same 15-minute walk and start-of-slot stamp as E50.
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) //超短期数据是每天凌晨，所以正常情况下不用判断
                            || (cronStr == null) //cron 表达式为空
                            || ("".equals(cronStr)) //cron 表达式为空
                            || (this.isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15))) { //上报时间之后实时获取时点集合中包含当天数据则生成超短期数据
                    } else {
                        continue;
                    }
                    fileName = getFileNameRule(electricFieldInfo, "E54", tempDateTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E117": // 超短期
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 900000
                        ) {
                    // Same 15-minute walk and start-of-slot stamp as E50.
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) //超短期数据是每天凌晨，所以正常情况下不用判断
                            || (cronStr == null) //cron 表达式为空
                            || ("".equals(cronStr)) //cron 表达式为空
                            || (this.isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15))) { //上报时间之后实时获取时点集合中包含当天数据则生成超短期数据
                    } else {
                        continue;
                    }
                    fileName = getFileNameRule(electricFieldInfo, "E117", tempDateTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E118": // 超短期
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 300000
                        ) {
                    // Same 5-minute walk and gate as E6.
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) //超短期数据是每天凌晨，所以正常情况下不用判断
                            || (cronStr == null) //cron 表达式为空
                            || ("".equals(cronStr)) //cron 表达式为空
                            || (this.isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5))) { //上报时间之后实时获取时点集合中包含当天数据则生成超短期数据
                    } else {
                        continue;
                    }
                    fileName = getFileNameRule(electricFieldInfo, "E118", tempDateTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E119": //E文件2.0 5分钟文件
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 300000
                        ) {
                    // Same 5-minute walk and gate as E6.
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) //超短期数据是每天凌晨，所以正常情况下不用判断
                            || (cronStr == null) //cron 表达式为空
                            || ("".equals(cronStr)) //cron 表达式为空
                            || (this.isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5))) { //上报时间之后实时获取时点集合中包含当天数据则生成超短期数据
                    } else {
                        continue;
                    }
                    fileName = getFileNameRule(electricFieldInfo, "E119", tempDateTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E124": // 气象站 15分钟
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 300000
                        ) {
                    // Steps 5 minutes and passes 5 to the cron check, so this branch yields a name
                    // every 5 minutes, not every 15.
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) //超短期数据是每天凌晨，所以正常情况下不用判断
                            || (cronStr == null) //cron 表达式为空
                            || ("".equals(cronStr)) //cron 表达式为空
                            || (this.isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5))) { //上报时间之后实时获取时点集合中包含当天数据则生成超短期数据
                    } else {
                        continue;
                    }
                    fileName = getFileNameRule(electricFieldInfo, "E124", tempDateTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E125": // 测风塔 15分钟
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 300000
                        ) {
                    // Also steps 5 minutes, like E124.
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) //超短期数据是每天凌晨，所以正常情况下不用判断
                            || (cronStr == null) //cron 表达式为空
                            || ("".equals(cronStr)) //cron 表达式为空
                            || (this.isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5))) { //上报时间之后实时获取时点集合中包含当天数据则生成超短期数据
                    } else {
                        continue;
                    }
                    fileName = getFileNameRule(electricFieldInfo, "E125", tempDateTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E126": // upf 15分钟
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 300000
                        ) {
                    // Also steps 5 minutes, like E124.
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) //超短期数据是每天凌晨，所以正常情况下不用判断
                            || (cronStr == null) //cron 表达式为空
                            || ("".equals(cronStr)) //cron 表达式为空
                            || (this.isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5))) { //上报时间之后实时获取时点集合中包含当天数据则生成超短期数据
                    } else {
                        continue;
                    }
                    fileName = getFileNameRule(electricFieldInfo, "E126", tempDateTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E127": // 云图 15分钟
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 300000
                        ) {
                    // Also steps 5 minutes, like E124.
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) //超短期数据是每天凌晨，所以正常情况下不用判断
                            || (cronStr == null) //cron 表达式为空
                            || ("".equals(cronStr)) //cron 表达式为空
                            || (this.isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5))) { //上报时间之后实时获取时点集合中包含当天数据则生成超短期数据
                    } else {
                        continue;
                    }
                    fileName = getFileNameRule(electricFieldInfo, "E127", tempDateTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E128": // 理论 15分钟
                // Both bounds are moved back 300000 ms, so the walk runs 5 minutes earlier than
                // the others. If midNightTime is a midnight instant, the first candidate is 23:55
                // of the day before, and the last is the final 5-minute step before endTime minus
                // 5 minutes.
                for (Long tempDateTime = midNightTime - 5 * 60 * 1000; tempDateTime < endTime - 5 * 60 * 1000; tempDateTime += 300000
                        ) {
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) //超短期数据是每天凌晨，所以正常情况下不用判断
                            || (cronStr == null) //cron 表达式为空
                            || ("".equals(cronStr)) //cron 表达式为空
                            || (this.isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5))) { //上报时间之后实时获取时点集合中包含当天数据则生成超短期数据
                    } else {
                        continue;
                    }
                    fileName = getFileNameRule(electricFieldInfo, "E128", tempDateTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E148": //E文件3.0短期
                // Same daily gate as E1.
                if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) //短期数据是每天凌晨，所以正常情况下不用判断
                        || (cronStr == null) //cron 表达式为空
                        || ("".equals(cronStr)) //cron 表达式为空
                        || (this.isSpecifiedTimeShouldFile(currentDate, cronStr))) { //上报时间之后实时获取时点集合中包含当天数据则生成短期数据
                    // The day after date plus 900000 ms, so the name is stamped 00:15 of the
                    // following day rather than 00:00.
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime()) + 900000; //某一天第一个点以上int时间获取
                    fileName = getFileNameRule(electricFieldInfo, "E148", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E149": // 超短期
                try {
                    // A missing row gives "0". So does a row whose value is null, because
                    // Optional.map returns an empty Optional when the mapping yields null.
                    Optional<SysParameter> optional = sysParameterRepository.findBySysKey("CDQ_UP_MIN");
                    cdqUpMin = Integer.parseInt(optional.map(sysParameter -> sysParameter.getSysValue()).orElse("0"));
                } catch (RuntimeException e) {
                    // A value that is not an integer makes parseInt throw NumberFormatException, a
                    // RuntimeException that is caught here. cdqUpMin then stays 0 and the window
                    // is left unshifted.
                    e.printStackTrace();
                }
                // Moves the inherited fields themselves rather than local copies, so both bounds
                // shift by cdqUpMin minutes and keep that shift after this call. With cdqUpMin =
                // 5, a window that starts on a quarter hour T now starts at T+5 minutes.
                midNightTime = midNightTime + cdqUpMin * 1000 * 60;
                endTime = endTime + cdqUpMin * 1000 * 60;
                // Walks the shifted window one minute at a time (60000 ms).
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 60000
                ) {
                    // Only instants whose epoch milliseconds are divisible by 900000 (quarter
                    // hours counted from the epoch) are considered. With the window shifted to
                    // start at T+5, the first instant kept is T+15, ten steps later.
                    if (tempDateTime % 900000 == 0) {
                        // Same day, cron-null and cron-empty gate as the other 15-minute branches,
                        // checked only for the kept quarter-hour instants.
                        if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) //超短期数据是每天凌晨，所以正常情况下不用判断
                                || (cronStr == null) //cron 表达式为空
                                || ("".equals(cronStr)) //cron 表达式为空
                                || (this.isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15))) { //上报时间之后实时获取时点集合中包含当天数据则生成超短期数据
                        } else {
                            continue;
                        }
                        try {
                            // Passes the instant one slot later (+900000 ms) to
                            // DateMomentUtil.getMomentTime with 1 and a 15-minute span, and names
                            // the file from what that returns.
                            fileName = getFileNameRule(electricFieldInfo, "E149", DateMomentUtil.getMomentTime(tempDateTime + 900000, 1, 15 * 60 * 1000));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            case "E150": // 超短期
                // Same 5-minute walk and gate as E6.
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 300000
                        ) {
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) //超短期数据是每天凌晨，所以正常情况下不用判断
                            || (cronStr == null) //cron 表达式为空
                            || ("".equals(cronStr)) //cron 表达式为空
                            || (this.isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5))) { //上报时间之后实时获取时点集合中包含当天数据则生成超短期数据
                    } else {
                        continue;
                    }
                    fileName = getFileNameRule(electricFieldInfo, "E150", tempDateTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E151": // 超短期
                // Same 15-minute walk and start-of-slot stamp as E50.
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 900000
                        ) {
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) //超短期数据是每天凌晨，所以正常情况下不用判断
                            || (cronStr == null) //cron 表达式为空
                            || ("".equals(cronStr)) //cron 表达式为空
                            || (this.isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15))) { //上报时间之后实时获取时点集合中包含当天数据则生成超短期数据
                    } else {
                        continue;
                    }
                    fileName = getFileNameRule(electricFieldInfo, "E151", tempDateTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E152": // 超短期
                // Same 15-minute walk and start-of-slot stamp as E50.
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 900000
                        ) {
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) //超短期数据是每天凌晨，所以正常情况下不用判断
                            || (cronStr == null) //cron 表达式为空
                            || ("".equals(cronStr)) //cron 表达式为空
                            || (this.isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15))) { //上报时间之后实时获取时点集合中包含当天数据则生成超短期数据
                    } else {
                        continue;
                    }
                    fileName = getFileNameRule(electricFieldInfo, "E152", tempDateTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Any other type adds nothing, so the caller gets an empty list.
            default:
                break;
        }
        return shouldFileNameList;
    }

    /**
     * Builds one name from the type prefix, the station sign and fileNameTime, formatted by
     * DateFormatUtils in the JVM's default time zone; an unknown fileType returns "". fileNameTime
     * is unboxed wherever it is formatted, so a null time would throw NullPointerException in
     * those branches. Only E129 and E130 never read it.
     */
    @Override
    public String getFileNameRule(ElectricField electricFieldInfo, String fileType, Long fileNameTime) {
        String fileName = "";
        // GF_GZ is the default prefix, and FD_GZ is used when the station type code's int value is
        // 2. The prefix appears only in the E116–E119, E50, E51, E54 and E148–E152 names.
        String type = "GF_GZ";
        if (electricFieldInfo.getElectricFieldTypeEnum().getCode().intValue() == 2 || electricFieldInfo.getElectricFieldTypeEnum().getCode().equals("2")) {
            type = "FD_GZ";
        }

        switch (fileType) {
            case "E1": //短期日文件
                // Daily file named by date only, for example DQ_ followed by the sign, an
                // underscore, yyyyMMdd and .txt.
                fileName = "DQ_" + electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".txt";
                break;
            case "E2": //超短期
                // Carries hours and minutes; a 10:15 time gives a name ending in _1015.txt.
                fileName = "CDQ_" + electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + ".txt";
                break;
            case "E5": //NWP
                // Date only, like E1.
                fileName = "NWP_" + electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".txt";
                break;
            case "E6": //气象站文件
                fileName = "QXZ_" + electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + ".txt";
                break;
            case "E7": //测风塔
                fileName = "CFT_" + electricFieldInfo.getSign() + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + ".txt";
                break;
            case "E9": //upf
                fileName = "FJ_" + electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + ".txt";
                break;
            case "E43": // 准全景
                fileName = "ZQL_" + electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".txt";
                break;
            case "E42": // 实发
                fileName = "SB_" + electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + ".txt";
                break;
            case "E116": //E文件2.0短期
                // Seconds are written as a literal 00, so any time within 10:15 gives a name
                // ending in _101500.dat.
                fileName = type + "." + electricFieldInfo.getSign() + "_DQYC_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm00") + ".dat";
                break;
            case "E117": //E文件2.0超短期
                fileName = type + "." + electricFieldInfo.getSign() + "_CDQYC_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm00") + ".dat";
                break;
            case "E118": //E文件2.0气象文件
                // Joins prefix and sign with an underscore, where most E-file names use a dot.
                fileName = type + "_" + electricFieldInfo.getSign() + "_ZTXX-QXHJ-TYGZ_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm00") + ".dat";
                break;
            case "E119": //E文件2.0测风塔文件
                fileName = type + "." + electricFieldInfo.getSign() + "_NBQ-HLX_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm00") + ".dat";
                break;
            case "E50": //E文件2.0实时文件
                // Also joins prefix and sign with an underscore.
                fileName = type + "_" + electricFieldInfo.getSign() + "_SYZXX_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm00") + ".dat";
                break;
            case "E51": //E文件2.0调度文件
                fileName = type + "." + electricFieldInfo.getSign() + "_AGC-AVC_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm00") + ".dat";
                break;
            case "E54": //E文件2.0统计文件
                fileName = type + "." + electricFieldInfo.getSign() + "_TJXX_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm00") + ".dat";
                break;
            case "E122": //LG短期
                // These names begin with the sign, with no type prefix, and end with a type tag
                // and .RB.
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_DQ.RB";
                break;
            case "E123": //LG 超短期
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_CDQ.RB";
                break;
            case "E124": //LG 气象站 15分钟 文件
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_QXZ.RB";
                break;
            case "E125": // LG 测风塔 15分钟 文件
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_CFT.RB";
                break;
            case "E126": // LG upf 15分钟 文件
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_NBQ.RB";
                break;
            case "E127": // LG 云图 15分钟 文件
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_FJ.RB";
                break;
            case "E128": // LG 理论 15分钟 文件
                // E128 times come from the walk shifted back 5 minutes, so the first THEORY name
                // of a window carries the minute before that window starts.
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_THEORY.RB";
                break;
            case "E129": // LG 短期 内部沟通文件
                // No time in the name, so every call gives the same name for a given station.
                fileName = electricFieldInfo.getSign() + "_BASE_NBQ.RB";
                break;
            case "E130": // LG 短期 内部沟通气象文件
                fileName = electricFieldInfo.getSign() + "_BASE_FJ.RB";
                break;
            case "E148": //E文件3.0短期
                fileName = type + "." + electricFieldInfo.getSign() + "_DQYC_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm00") + ".dat";
                break;
            case "E149": //E文件3.0超短期
                // Formats real seconds (HHmmss) instead of a literal 00, since the time comes from
                // getMomentTime and not straight from the walk.
                fileName = type + "." + electricFieldInfo.getSign() + "_CDQYC_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmmss") + ".dat";
                break;
            case "E150": //E文件3.0气象文件
                fileName = type + "_" + electricFieldInfo.getSign() + "_ZTXX-QXHJ-TYGZ_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm00") + ".dat";
                break;
            case "E151": //E文件3.0统计文件
                fileName = type + "." + electricFieldInfo.getSign() + "_TJXX_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm00") + ".dat";
                break;
            case "E152": //E文件3.0BMS
                // Date and time are formatted separately and joined by an underscore, which gives
                // the same text as the single pattern yyyyMMdd_HHmmss.
                fileName = type + "." + electricFieldInfo.getSign() + "_XB-FZ_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_" + DateFormatUtils.format(fileNameTime, "HHmmss") + ".dat";
                break;
            // Unknown types leave the name as the empty string set at the top.
            default:
                break;
        }
        return fileName;
    }
}

/*
 * Works out, for one station and one day, the names of every file due for upload, and builds each
 * name from the station sign, a formatted time and a per-type suffix. getShouldFile calls the
 * inherited caleTime with the date and then reads the inherited midNightTime and endTime fields as
 * the day's window. A switch on the type code then picks a cadence: 5-minute slots, 15-minute
 * slots, quarter-hour slots shifted by the CDQ_UP_MIN parameter, a single file for the next or
 * previous day, or a monthly file. Each chosen time goes through getFileNameRule, which holds the
 * name format for each type. When the window's end falls on today and a cron string is given, the
 * inherited isEveryTimeShouldFile and isSpecifiedTimeShouldFile checks hold back files whose
 * upload moment has not yet come.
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
 * Spring bean with no scope annotation, so one instance serves every caller, and the inherited
 * window fields are shared between calls.
 */
@Service
public class E63UploadFileRuleService extends UploadFileRuleCommonService implements IUploadFileRuleService {

    /**
     * Source of the CDQ_UP_MIN offset, which the shifted quarter-hour branches read again on every
     * call.
     */
    @Autowired
    private SysParameterRepository sysParameterRepository;
    /**
     * 获取当天时间所有应该上传的文件名
     * @param electricFieldInfo 电场基础信息
     * @param date 日期
     * @return 文件名列表
     */
    @Override
    public synchronized List<String> getShouldFile(ElectricField electricFieldInfo, Date date, String fileType, String cronStr) {
        // Must run before the switch, because every loop and every same-day check below reads
        // midNightTime and endTime. Four branches add an offset to those inherited fields in
        // place. The synchronized modifier keeps two calls on this shared bean from interleaving
        // those writes with each other's loops.
        caleTime(date);
        // Used only by the single-file branches, which set it to the start of the target day; it
        // stays 0 elsewhere.
        Long startTime = 0L;
        String fileName = "";
        List<String> shouldFileNameList = new ArrayList<>();
        // Read once, so every same-day check and cron check in one call compares against the same
        // instant.
        Date currentDate = new Date();
        // A type code with no case falls through to default, and the call returns an empty list.
        switch (fileType){
            case "E33":
                // 获取超短期到报时间
                int cdqUpMinLog = 0;
                try {
                    // A missing row defaults to "0". A non-numeric value throws
                    // NumberFormatException, which the RuntimeException catch absorbs, leaving the
                    // offset at 0 and the window unshifted.
                    Optional<SysParameter> optional = sysParameterRepository.findBySysKey("CDQ_UP_MIN");
                    cdqUpMinLog = Integer.parseInt(optional.map(SysParameter::getSysValue).orElse("0"));
                }catch (RuntimeException e){
                    e.printStackTrace();
                }
                // Shifts both ends of the window by the offset, converted from minutes to
                // milliseconds. For example, with a midnight-to-midnight window and CDQ_UP_MIN = 5
                // the window becomes 00:05 to 24:05. The aligned slots kept are then 00:15 through
                // the next day's 00:00, instead of 00:00 through 23:45.
                midNightTime = midNightTime + cdqUpMinLog * 1000 * 60;
                endTime = endTime + cdqUpMinLog * 1000 * 60;
                // Steps one minute at a time so that any whole-minute offset still meets every
                // aligned slot. The modulo test keeps only epoch times that are multiples of
                // 900000 ms. These match local quarter hours wherever the zone offset is a whole
                // number of quarter hours.
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 60 * 1000) {
                    // 15分钟文件，15分钟上传一次
                    if (tempDateTime % (5 * 60 * 1000 * 3) == 0) {
                        // The negated gate keeps a slot when the window's end falls on a day other
                        // than now, or no cron is set, or isEveryTimeShouldFile accepts the slot
                        // with a 15-minute period. Only a slot in a same-day, cron-configured
                        // window that the check rejects is skipped. The day compared is that of
                        // the already shifted endTime, not of date.
                        if (!(DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr != null && !"".equals(cronStr) && !isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15))) {
                            try {
                                // The name time is the slot plus 15 minutes, passed through
                                // DateMomentUtil.getMomentTime with arguments 1 and 15 minutes;
                                // for the 00:15 slot the input is 00:30.
                                fileName = getFileNameRule(electricFieldInfo, fileType, DateMomentUtil.getMomentTime(tempDateTime + 15*60*1000, 1, 15*60*1000L));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            shouldFileNameList.add(fileName);
                        }
                    }
                }
                break;
            case "E34":
                //当天且配置了上传时间时，未到指定上传时间则不上传
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {
                    if (cronStr != null && !"".equals(cronStr)) {
                        if (!isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                            // This break leaves the whole switch, not a loop. A same-day call with
                            // a cron therefore returns an empty list until
                            // isSpecifiedTimeShouldFile accepts the current instant.
                            break;
                        }
                    }
                }
                //开始时间为第二天
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                // Named for the start of the day after date, so a call for day D yields one file
                // labelled with D+1 and a 0000 suffix.
                fileName = getFileNameRule(electricFieldInfo,fileType,startTime);
                shouldFileNameList.add(fileName);
                break;
            // Same shifted quarter-hour cadence and gate as E33; only the suffix chosen by
            // getFileNameRule differs.
            case "E35":
                // 获取超短期到报时间
                int cdqUpMinKyLog = 0;
                try {
                    Optional<SysParameter> optional = sysParameterRepository.findBySysKey("CDQ_UP_MIN");
                    cdqUpMinKyLog = Integer.parseInt(optional.map(SysParameter::getSysValue).orElse("0"));
                }catch (RuntimeException e){
                    e.printStackTrace();
                }
                midNightTime = midNightTime + cdqUpMinKyLog * 1000 * 60;
                endTime = endTime + cdqUpMinKyLog * 1000 * 60;
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 60 * 1000) {
                    if (tempDateTime % (5 * 60 * 1000 * 3) == 0) {
                        if (!(DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr != null && !"".equals(cronStr) && !isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15))) {
                            try {
                                fileName = getFileNameRule(electricFieldInfo, fileType, DateMomentUtil.getMomentTime(tempDateTime + 15*60*1000, 1, 15*60*1000L));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            shouldFileNameList.add(fileName);
                        }
                    }
                }
                break;
            case "E36":
                // Five-minute slots with no offset, each named at the slot itself; a 24-hour
                // window gives 288 names from 0000 to 2355.
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 5 * 60 * 1000) {
                    // Same negated gate as the quarter-hour branches, but with a 5-minute period
                    // handed to isEveryTimeShouldFile.
                    if (!(DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr != null && !"".equals(cronStr) && !isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5))) {
                        fileName = getFileNameRule(electricFieldInfo, fileType, tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            // E37, E38, E39, E40 and E85 repeat the E36 loop unchanged; getFileNameRule alone sets
            // their names apart.
            case "E37":
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 5 * 60 * 1000) {
                    if (!(DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr != null && !"".equals(cronStr) && !isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5))) {
                        fileName = getFileNameRule(electricFieldInfo, fileType, tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            case "E38":
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 5 * 60 * 1000) {
                    if (!(DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr != null && !"".equals(cronStr) && !isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5))) {
                        fileName = getFileNameRule(electricFieldInfo, fileType, tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            case "E39":
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 5 * 60 * 1000) {
                    if (!(DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr != null && !"".equals(cronStr) && !isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5))) {
                        fileName = getFileNameRule(electricFieldInfo, fileType, tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            case "E40":
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 5 * 60 * 1000) {
                    if (!(DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr != null && !"".equals(cronStr) && !isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5))) {
                        fileName = getFileNameRule(electricFieldInfo, fileType, tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            case "E85":
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 5 * 60 * 1000) {
                    if (!(DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr != null && !"".equals(cronStr) && !isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5))) {
                        fileName = getFileNameRule(electricFieldInfo, fileType, tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            case "E41":
                //当天且配置了上传时间时，未到指定上传时间则不上传
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {
                    if (cronStr != null && !"".equals(cronStr)) {
                        if (!isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                            break;
                        }
                    }
                }
                //开始时间为前一天
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,-1).getTime());
                // Unlike the other daily types, this name carries the previous day's start, so a
                // call for day D yields a file labelled D-1.
                fileName = getFileNameRule(electricFieldInfo,fileType,startTime);
                shouldFileNameList.add(fileName);
                break;
            case "E47":
                // Quarter-hour slots without the CDQ_UP_MIN shift. Each is named by the end of its
                // slot, so the 00:00 slot becomes 0015, and a 24-hour window yields 96 names, the
                // last being the next day's 0000.
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 15 * 60 * 1000) {
                    if (!(DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr != null && !"".equals(cronStr) && !isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15))) {
                        fileName = getFileNameRule(electricFieldInfo, fileType, tempDateTime + 15*60*1000);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            // E32, E26, E1, E29 and E31 follow the E34 pattern: at most one file, named for the
            // next day's start, gated by isSpecifiedTimeShouldFile on the current day.
            case "E32":
                //当天且配置了上传时间时，未到指定上传时间则不上传
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {
                    if (cronStr != null && !"".equals(cronStr)) {
                        if (!isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                            break;
                        }
                    }
                }
                //开始时间为第二天
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                fileName = getFileNameRule(electricFieldInfo,fileType,startTime);
                shouldFileNameList.add(fileName);
                break;
            // Another copy of the E33 cadence. It reads the offset again, so each of these
            // branches shifts the window by the value stored at the time of the call.
            case "E27":
                // 获取超短期到报时间
                int cdqUpMinKy = 0;
                try {
                    Optional<SysParameter> optional = sysParameterRepository.findBySysKey("CDQ_UP_MIN");
                    cdqUpMinKy = Integer.parseInt(optional.map(SysParameter::getSysValue).orElse("0"));
                }catch (RuntimeException e){
                    e.printStackTrace();
                }
                midNightTime = midNightTime + cdqUpMinKy * 1000 * 60;
                endTime = endTime + cdqUpMinKy * 1000 * 60;
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 60 * 1000) {
                    if (tempDateTime % (5 * 60 * 1000 * 3) == 0) {
                        if (!(DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr != null && !"".equals(cronStr) && !isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15))) {
                            try {
                                fileName = getFileNameRule(electricFieldInfo, fileType, DateMomentUtil.getMomentTime(tempDateTime + 15*60*1000, 1, 15*60*1000L));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            shouldFileNameList.add(fileName);
                        }
                    }
                }
                break;
            // E6, E7, E8, E9, E30 and E3 use the E36 five-minute cadence with the name at the slot
            // itself.
            case "E6":
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 5 * 60 * 1000) {
                    if (!(DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr != null && !"".equals(cronStr) && !isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5))) {
                        fileName = getFileNameRule(electricFieldInfo, fileType, tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            case "E7":
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 5 * 60 * 1000) {
                    if (!(DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr != null && !"".equals(cronStr) && !isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5))) {
                        fileName = getFileNameRule(electricFieldInfo, fileType, tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            // E8 and E9 share one loop; getFileNameRule still separates them through fileType.
            case "E8":
            case "E9":
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 5 * 60 * 1000) {
                    if (!(DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr != null && !"".equals(cronStr) && !isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5))) {
                        fileName = getFileNameRule(electricFieldInfo, fileType, tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            case "E30":
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 5 * 60 * 1000) {
                    if (!(DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr != null && !"".equals(cronStr) && !isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5))) {
                        fileName = getFileNameRule(electricFieldInfo, fileType, tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            case "E26":
                //当天且配置了上传时间时，未到指定上传时间则不上传
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {
                    if (cronStr != null && !"".equals(cronStr)) {
                        if (!isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                            break;
                        }
                    }
                }
                //开始时间为第二天
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                fileName = getFileNameRule(electricFieldInfo,fileType,startTime);
                shouldFileNameList.add(fileName);
                break;
            case "E1":
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {
                    if (cronStr != null && !"".equals(cronStr)) {
                        if (!isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                            break;
                        }
                    }
                }
                //开始时间为第二天
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                fileName = getFileNameRule(electricFieldInfo,fileType,startTime);
                shouldFileNameList.add(fileName);
                break;
            case "E29":
                //当天且配置了上传时间时，未到指定上传时间则不上传
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {
                    if (cronStr != null && !"".equals(cronStr)) {
                        if (!isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                            break;
                        }
                    }
                }
                //开始时间为第二天
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                fileName = getFileNameRule(electricFieldInfo,fileType,startTime);
                shouldFileNameList.add(fileName);
                break;
            case "E31":
                //当天且配置了上传时间时，未到指定上传时间则不上传
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))) {
                    if (cronStr != null && !"".equals(cronStr)) {
                        if (!isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                            break;
                        }
                    }
                }
                //开始时间为第二天
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                fileName = getFileNameRule(electricFieldInfo,fileType,startTime);
                shouldFileNameList.add(fileName);
                break;
            // Last copy of the shifted quarter-hour loop, with the same CDQ_UP_MIN lookup and
            // offset arithmetic as E33.
            case "E2":
                //获取超短期到报时间
                int cdqUpMin = 0;
                try {
                    Optional<SysParameter> optional = sysParameterRepository.findBySysKey("CDQ_UP_MIN");
                    cdqUpMin = Integer.parseInt(optional.map(SysParameter::getSysValue).orElse("0"));
                }catch (RuntimeException e){
                    e.printStackTrace();
                }
                midNightTime = midNightTime + cdqUpMin * 1000 * 60;
                endTime = endTime + cdqUpMin * 1000 * 60;
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 60 * 1000) {
                    //15分钟文件，15分钟上传一次
                    if (tempDateTime % (5 * 60 * 1000 * 3) == 0) {
                        if (!(DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr != null && !"".equals(cronStr) && !isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15))) {
                            try {
                                fileName = getFileNameRule(electricFieldInfo, fileType, DateMomentUtil.getMomentTime(tempDateTime + 15 * 60 * 1000, 1, 15 * 60 * 1000L));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            shouldFileNameList.add(fileName);
                        }
                    }
                }
                break;
            case "E45":
                // Same end-of-slot naming as E47: a slot starting at 08:00 is named 0815.
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 15 * 60 * 1000) {
                    if (!(DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr != null && !"".equals(cronStr) && !isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15))) {
                        fileName = getFileNameRule(electricFieldInfo, fileType, tempDateTime + 15*60*1000);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            case "E3":
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 5 * 60 * 1000) {
                    if (!(DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr != null && !"".equals(cronStr) && !isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5))) {
                        fileName = getFileNameRule(electricFieldInfo, fileType, tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            case "E158":
                // 每月按cron配置的日期和时间定时上传
                CronExpression cronExpression = null;
                try {
                    // E158 depends on a valid cron. A malformed one is rethrown as
                    // IllegalArgumentException, so the caller gets an exception rather than a
                    // list.
                    cronExpression = new CronExpression(cronStr);
                } catch (ParseException e) {
                    throw new IllegalArgumentException("Invalid cron expression for E158: " + cronStr, e);
                }
                String expressionSummary = cronExpression.getExpressionSummary();
                // The summary has one "name: value" line per cron field. Joining the lines with
                // commas and wrapping them in braces lets hutool's lenient parser read them as an
                // object keyed by field name.
                String tempCron = "{" + expressionSummary.replaceAll("\n", ",") + "}";
                JSONObject json = JSONUtil.parseObj(tempCron);
                String cronDaysOfMonth = json.get("daysOfMonth").toString();
                // 上传日期
                Calendar calendar = Calendar.getInstance();
                //传入要上传文件的时间字段
                calendar.setTime(date);
                //获取日期天数
                int paramDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                // The day of month, hours, minutes and seconds must each be a single number, or
                // Integer.parseInt throws. For example, cron "0 30 8 5 * ?" selects day 5: a date
                // on day 5 goes on, and any other day returns an empty list.
                if (paramDayOfMonth == Integer.parseInt(cronDaysOfMonth)) {
                    // Both instants are cut to the start of their day, so the comparison that
                    // follows ignores time of day.
                    Date culDate = DateTimeUtil.getDayStartTime(currentDate.getTime());
                    Date tempDate = DateTimeUtil.getDayStartTime(date.getTime());
                    //判断当前时间是否和要上传文件的时间为同一天
                    if (culDate.getTime() == tempDate.getTime()) {
                        // For today, the cron hour, minute and second are written onto the current
                        // instant to get today's upload moment. With the example cron this is
                        // 08:30:00 plus the current milliseconds.
                        String cronHours = json.get("hours").toString();
                        String cronMinutes = json.get("minutes").toString();
                        String cronSeconds = json.get("seconds").toString();
                        Calendar newDate = Calendar.getInstance();
                        newDate.setTimeInMillis(new Date().getTime());
                        newDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(cronHours));
                        newDate.set(Calendar.MINUTE, Integer.parseInt(cronMinutes));
                        newDate.set(Calendar.SECOND, Integer.parseInt(cronSeconds));
                        //判断当前时间是否已经超过了设置的上传时间，超过记录打捆文件，未达到不做处理
                        if (currentDate.getTime() > newDate.getTimeInMillis()) {
                            //下一个月上传日期
                            Date fileTime = TimeUtils.addMonth(date, 1);
                            // Named for the month after date; with the yyyyMM format, day 5 of one
                            // month yields the file labelled with the next month.
                            fileName = getFileNameRule(electricFieldInfo, fileType, fileTime.getTime());
                            shouldFileNameList.add(fileName);
                        }
                    } else {
                        // A matching day other than today, earlier or later, is included without
                        // any time check.
                        Date fileTime = TimeUtils.addMonth(date, 1);
                        fileName = getFileNameRule(electricFieldInfo, fileType, fileTime.getTime());
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            default:
                break;
        }
        // Names come out in slot order, and the list may be empty.
        return shouldFileNameList;
    }

    /**
     * 设计文件名称规则，根据电场信息和时间生成该时间点应上报文件名称
     * @param electricFieldInfo 电场基础信息
     * @param fileType 文件类型
     * @param fileNameTime 文件时间
     * @return 文件名
     */
    @Override
    public String getFileNameRule(ElectricField electricFieldInfo, String fileType, Long fileNameTime) {
        // Stays empty when fileType has no case. Every known type dereferences electricFieldInfo,
        // so it must be non-null for those.
        String fileName = "";
        // Each name is sign, "_", the formatted time, then a type suffix and extension, formatted
        // in the JVM default time zone. Daily types use yyyyMMdd, slot types use yyyyMMdd_HHmm and
        // E158 uses yyyyMM. For example, sign S at 08:15 gives S_yyyyMMdd_0815_CDQ.PVD for E2.
        switch (fileType){
            case "E1":
                // The "0000" here is literal text, not taken from the time, because only the date
                // is formatted.
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_" + "0000_DQ" + ".PVD";
                break;
            case "E26":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_" + "0000_DQ_USE" + ".PVD";
                break;
            case "E2":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_" + "CDQ" + ".PVD";
                break;
            case "E27":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_" + "CDQ_USE" + ".PVD";
                break;
            case "E3":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_" + "THEROY" + ".PVD";
                break;
            case "E6":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_" + "QXZ" + ".PVD";
                break;
            case "E7":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_" + "CFT" + ".PVD";
                break;
            case "E8":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_" + "NBQ" + ".PVD";
                break;
            case "E9":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_" + "FJ" + ".PVD";
                break;
            // getShouldFile passes a day start here, so the HHmm part of E29 and E31 names always
            // formats as 0000, giving names such as S_yyyyMMdd_0000_DQFS.PVD.
            case "E29":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_" + "DQFS" + ".PVD";
                break;
            case "E45":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_" + "CDQFS" + ".PVD";
                break;
            case "E30":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_" + "SC" + ".PVD";
                break;
            case "E31":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_" + "DQFZD" + ".PVD";
                break;
            case "E47":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_" + "CDQFZD" + ".PVD";
                break;
            case "E41":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_" + "INDICATORS" + ".json";
                break;
            case "E32":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_" + "0000_DQ" + ".json";
                break;
            case "E33":
                // Shares the CDQ text with E2 and differs only by the .json extension, so both can
                // exist for the same slot.
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_" + "CDQ" + ".json";
                break;
            case "E34":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_" + "0000_DQ_USE" + ".json";
                break;
            case "E35":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_" + "CDQ_USE" + ".json";
                break;
            case "E36":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_" + "QXZ" + ".json";
                break;
            case "E37":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_" + "THEROY" + ".json";
                break;
            case "E38":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_" + "NBQ" + ".json";
                break;
            case "E39":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_" + "FJ" + ".json";
                break;
            case "E40":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_" + "CFT" + ".json";
                break;
            case "E85":
                // Builds the same name as E3 for the same time; E37 uses the same suffix text but
                // ends in .json.
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_" + "THEROY" + ".PVD";
                break;
            case "E158":
                // Only the month is formatted, so every E158 call for dates in one month yields
                // the same name, S_yyyyMM_DL.PVD.
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMM") + "_DL.PVD";
                break;
            default:
                break;
        }
        return fileName;
    }
}

/*
 * Builds a report, for each upload object and file type, of how many files were uploaded
 * successfully on a given day against how many were expected, and supplies helper counts of
 * expected files. reportingRateCount loads every upload object and Quartz job config and picks a
 * province-specific IUploadFileRuleService bean from the injected map. It asks that bean for the
 * expected file names and divides the count of matching success logs by that number. getFileNum
 * maps a file type and province to an expected count. For fixed-interval files it delegates to
 * calculateFileNum, and for day-ahead forecast files to the two holiday-calendar methods. Both
 * public entry points read the province from the same ElectricField supplied by BaseService.
 */
package com.evravex.ipfcst.service;

import cn.hutool.core.date.DateField;
import cn.hutool.core.date.DatePattern;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.data.constant.enums.FileStatusEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.HolidayCalendar;
import com.evravex.ipfcst.common.data.entity.Quartz;
import com.evravex.ipfcst.common.data.entity.UploadFileLog;
import com.evravex.ipfcst.common.data.entity.UploadObject;
import com.evravex.ipfcst.common.data.repository.HolidayCalendarRepository;
import com.evravex.ipfcst.common.data.repository.QuartzRepository;
import com.evravex.ipfcst.common.data.repository.UploadFileLogRepository;
import com.evravex.ipfcst.common.data.repository.UploadObjectRepository;
import com.evravex.ipfcst.common.data.service.BaseService;
import com.evravex.ipfcst.common.data.service.uploadfilerule.IUploadFileRuleService;
import com.sun.istack.internal.NotNull;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.quartz.CronExpression;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UploadFileCountService extends BaseService {

    private static final Logger log = LoggerFactory.getLogger(UploadFileCountService.class);

    private final UploadObjectRepository uploadObjectRepository;
    private final UploadFileLogRepository uploadFileLogRepository;
    private final HolidayCalendarRepository holidayCalendarRepository;
    private final QuartzRepository quartzRepository;

    /**
     * Spring fills this with every IUploadFileRuleService bean, keyed by bean name.
     * reportingRateCount looks up the entry named after the lowercased province enum name followed
     * by "UploadFileRuleService".
     */
    @Autowired
    private Map<String, IUploadFileRuleService> uploadFileRuleServiceMap;

    public UploadFileCountService(UploadObjectRepository uploadObjectRepository, UploadFileLogRepository uploadFileLogRepository, HolidayCalendarRepository holidayCalendarRepository, QuartzRepository quartzRepository) {
        this.uploadObjectRepository = uploadObjectRepository;
        this.uploadFileLogRepository = uploadFileLogRepository;
        this.holidayCalendarRepository = holidayCalendarRepository;
        this.quartzRepository = quartzRepository;
    }

    /**
     * 上报率统计
     */
    public Map<String, Object> reportingRateCount(Long queryTime) throws BusinessException {
        //结果集
        Map<String, Object> resultMap = new HashMap<>();
        // Returned to the caller under queryTime: the effective window as "yyyy-MM-dd HH:mm:ss"
        // strings, keyed startTime and endTime.
        Map<String, String> queryTimeMap = new HashMap<>();

        //判断是否为当天，是则查询到当前时间
        Long startTime = DateUtil.beginOfDay(new Date(queryTime)).getTime();
        // endTime starts as the current moment and is kept only when the queried day is today.
        Long endTime = DateTime.now().getTime();
        // betweenDay with reset true compares calendar days, so any time on the same day as now
        // gives 0. Any other day, past or future (the distance is absolute), gets a window ending
        // one second before the next midnight, i.e. at 23:59:59.
        long distanceDay = DateUtil.betweenDay(new Date(startTime), DateTime.now(), true);
        if (distanceDay != 0L) {
            //查询到当天结束
            endTime = DateUtil.offsetDay(DateUtil.beginOfDay(new Date(queryTime)), 1).getTime() - 1000;
        }
        queryTimeMap.put("startTime", DateUtil.format(new Date(startTime), DatePattern.NORM_DATETIME_PATTERN));
        queryTimeMap.put("endTime", DateUtil.format(new Date(endTime), DatePattern.NORM_DATETIME_PATTERN));

        // Each map in result becomes one report row holding uploadObjectName, fileType display
        // name, realityNum, theoryNum and rate.
        List<Map<String, Object>> result = new ArrayList<>();
        //获取所有上报对象
        List<UploadObject> allUploadObject = uploadObjectRepository.findAll();
        //获取所有上报对象的定时配置
        List<Quartz> quartzList = quartzRepository.findAll();
        //对上报对象按id排序
        List<UploadObject> allUploadObjectSort = allUploadObject.stream()
                .sorted((o1, o2) -> o1.getId().intValue() - o2.getId().intValue())
                .collect(Collectors.toList());
        // With no IUploadFileRuleService beans injected, the data list stays empty but queryTime
        // is still returned.
        if (uploadFileRuleServiceMap != null) {
            String pro = "";
            ElectricField electricField = null;
            // A failure to load the electric field is printed and swallowed. electricField stays
            // null and pro stays empty, so the lookup key becomes just "UploadFileRuleService" and
            // null is passed to getShouldFile.
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                e.printStackTrace();
            }
            if (electricField != null) {
                pro = electricField.getProvinceEnum().name();
            }
            // The bean is chosen by province name; for example, a province enum constant named ABC
            // maps to the key "abcUploadFileRuleService".
            IUploadFileRuleService uploadFileRuleService = uploadFileRuleServiceMap.
                    get(pro.toLowerCase() + "UploadFileRuleService");
            // instanceof is false for null, so a province without a matching bean gets a warning
            // and produces no rows.
            if (uploadFileRuleService instanceof IUploadFileRuleService) {
                for (UploadObject u : allUploadObjectSort) {
                    // uploadFileType holds comma-separated FileTypeEnum names, and each must match
                    // a constant exactly. Enum valueOf throws IllegalArgumentException otherwise,
                    // which aborts the whole report.
                    String[] fileTypeArray = u.getUploadFileType().split(",");
                    for (String fileType : fileTypeArray) {
                        String fileTypeName = FileTypeEnum.valueOf(fileType).getMessage(); // 获取fileType中文名称
                        Map<String, Object> map = new HashMap<>();
                        BigDecimal realityNum = new BigDecimal("0");
                        // The Quartz job for this type is found by its executeClass, built from
                        // the type name (E2 gives ...UploadFileE2Job). The first match supplies
                        // the cron; with no match the cron stays an empty string.
                        String executeClass = "com.evravex.ipfcst.fileupload.job.UploadFile" + fileType + "Job";

                        //获取该对象该类型文件的定时任务配置
                        List<Quartz> quartzs = quartzList.stream().filter(q -> executeClass.equals(q.getExecuteClass())).collect(Collectors.toList());
                        String cronStr = "";
                        if (quartzs.size() > 0) {
                            cronStr = quartzs.get(0).getCronExpression();
                        }
                        //E154 E156 E158的计算特殊处理 根据月的周期 要与时间参数吻合
                        if (fileType.equals("E156") || fileType.equals("E154") || fileType.equals("E158")) {
                            CronExpression cronExpression = null;
                            // A cron that fails to parse is logged and only this file type is
                            // skipped; the rest of the report continues.
                            try {
                                cronExpression = new CronExpression(cronStr);
                            } catch (ParseException e) {
                                log.error("Invalid cron expression for " + executeClass + ": " + cronStr, e);
                                continue;
                            }
                            // The multi-line expression summary is turned into a JSON object by
                            // joining its lines with commas and wrapping them in braces. Its
                            // daysOfMonth entry is then read, and Integer.parseInt below needs it
                            // to be a single number or throws NumberFormatException.
                            String str = cronExpression.getExpressionSummary();
                            String tempCron = "{" + str.replaceAll("\n", ",") + "}";
                            JSONObject json = JSONUtil.parseObj(tempCron);
                            String cronDaysOfMonth = json.get("daysOfMonth").toString();

                            //准备时间参数
                            Calendar calendar = Calendar.getInstance();
                            // The day of month comes from the raw query timestamp in the default
                            // time zone.
                            calendar.setTime(new Date(queryTime));
                            int paramDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

                            if (paramDayOfMonth != Integer.parseInt(cronDaysOfMonth)) continue;
                        }

                        // The rule service lists the files expected for this type on the query
                        // day, given the cron; the list size is the theoretical count.
                        List<String> shoudFileNameList = uploadFileRuleService.getShouldFile(electricField, new Date(queryTime), fileType, cronStr);
                        BigDecimal theoryNum = new BigDecimal(shoudFileNameList.size());
                        BigDecimal rate = new BigDecimal("0");
                        //统计时间区间内上报成功的文件
                        List<UploadFileLog> uploadFileLogList = uploadFileLogRepository.findByUploadObjectIdAndFileTypeEnumAndFileStatusEnumAndCreateTimeBetween(u.getId(), FileTypeEnum.valueOf(fileType), FileStatusEnum.valueOf("E2"), new Date(startTime), new Date(endTime));
                        List<UploadFileLog> uploadFileLog = uploadFileLogList.stream().distinct().collect(Collectors.toList());
                        realityNum = new BigDecimal(uploadFileLog.size());
                        // With no expected files, theoryNum and rate both hold the text
                        // placeholder instead of numbers, so no division by zero occurs.
                        if(theoryNum.compareTo(new BigDecimal(0))==0){
                            map.put("theoryNum", "未到时间");
                            map.put("rate", "未到时间");
                        }else{
                            // Rounding mode 0 is BigDecimal.ROUND_UP, so the ratio is rounded away
                            // from zero to two places. For example, 5 of 7 gives 0.714... → 0.72,
                            // shown as "72.0%". More uploads than expected yields a rate over
                            // 100%.
                            rate = realityNum.divide(theoryNum, 2, 0);
                            map.put("theoryNum", theoryNum);
                            map.put("rate", String.valueOf(rate.multiply(new BigDecimal("100")).floatValue()) + "%");
                        }
                        map.put("uploadObjectName", u.getUploadObjectName());
                        map.put("fileType", fileTypeName);
                        map.put("realityNum", realityNum);
                        result.add(map);
                    }
                }
            } else {
                log.warn("无该地区上报规则类");
            }
        }

        // Rows come in ascending upload-object id order (from the sorted list) and, within one
        // object, in the order its uploadFileType string lists the types.
        resultMap.put("data", result);
        resultMap.put("queryTime", queryTimeMap);

        return resultMap;
    }

    /**
     * Returns the number of files expected for a file type between startTime and endTime (epoch
     * ms) in the current province. Some types have fixed counts: 1, or 0 for E20. Others take
     * FILE_FORECAST_DAYS, a holiday-calendar count from calculateDQDataDays or
     * calculateJHDataDays, or an interval count from calculateFileNum with a 15-, 5- or 1-minute
     * step. Some types switch rule by province name, and any type not listed returns 1. The
     * electric field lookup is unguarded here, so its BusinessException reaches the caller.
     */
    public BigDecimal getFileNum(@NotNull String fileType, Long startTime, Long endTime) throws BusinessException {
        String provinceName = super.getElectricField().getProvinceEnum().name();
        // Steps in milliseconds: 900000 is 15 minutes, 300000 is 5 minutes, 60000 is 1 minute.
        BigDecimal moment15 = new BigDecimal("900000");
        BigDecimal moment5 = new BigDecimal("300000");
        BigDecimal moment1 = new BigDecimal("60000");
        BigDecimal only = new BigDecimal("1");
        BigDecimal nulfile = new BigDecimal("0");
        switch (fileType) {
            case "E1":
                // For E1, provinces E13 and E62 use the short-term holiday count from startTime,
                // E21 uses the configured forecast days, and every other province expects one
                // file.
                if(provinceName.equals("E13")||provinceName.equals("E62")){
                    return new BigDecimal(calculateDQDataDays(startTime));
                }

                if(provinceName.equals("E21")){
                    // The parameter string goes straight into BigDecimal, so a non-numeric setting
                    // throws NumberFormatException.
                    String sysParameter = super.getSysParameter("FILE_FORECAST_DAYS", "3");
                    return new BigDecimal(sysParameter);
                }
                return only;
            case "E2":
                return calculateFileNum(moment15,startTime,endTime);
            case "E4":
                return only;
            case "E5":
                return only;
            case "E10":
                return only;
            case "E12":
                return only;
            case "E15":
                return only;
            case "E16":
                return only;
            case "E17":
                return only;
            case "E18":
                return only;
            case "E19":
                return only;
            case "E20":
                return nulfile;
            case "E21":
                return only;
            case "E24":
                return only;
            case "E25":
                //使用地区省调配置参数
                String sysParameter = super.getSysParameter("FILE_FORECAST_DAYS", "3");
                return new BigDecimal(sysParameter);
            case "E26":
                return only;
            case "E29":
                return only;
            case "E30":
                return only;
            case "E31":
                return only;
            case "E32":
                return only;
            case "E34":
                return only;
            case "E41":
                return only;
            case "E56":
                return only;
            case "E62":
                return only;
            case "E64":
                return only;
            case "E68":
                return only;
            case "E70":
                return only;
            case "E74":
                return only;
            case "E75":
                return only;
            case "E11":
                if(provinceName.equals("E43")){
                    return calculateFileNum(moment15,startTime,endTime);
                }else{
                    return only;
                }
            case "E7":
                if (provinceName.equals("E13")) {
                    return only;
                } else {
                    return calculateFileNum(moment5,startTime,endTime);
                }
            case "E9":
                if (provinceName.equals("E23") || provinceName.equals("E63")) {
                    return calculateFileNum(moment5,startTime,endTime);
                } else {
                    return only;
                }
            // E13 uses the generation-plan holiday count only in province E62; elsewhere one file
            // is expected.
            case "E13":
                if(provinceName.equals("E62")){
                    return new BigDecimal(calculateJHDataDays(startTime));
                }
                return only;
            case "E33":
                return calculateFileNum(moment15,startTime,endTime);
            case "E35":
                return calculateFileNum(moment15,startTime,endTime);
            case "E46":
                return calculateFileNum(moment15,startTime,endTime);
            case "E22":
                return calculateFileNum(moment15,startTime,endTime);
            case "E63":
                return calculateFileNum(moment15,startTime,endTime);
            case "E27":
                return calculateFileNum(moment15,startTime,endTime);
            case "E28":
                return calculateFileNum(moment15,startTime,endTime);
            case "E69":
                return calculateFileNum(moment15,startTime,endTime);
            case "E3":
                if(provinceName.equals("E43")){
                    return calculateFileNum(moment1,startTime,endTime);
                }else{
                    return calculateFileNum(moment5,startTime,endTime);
                }
            case "E8":
                if(provinceName.equals("E43")){
                    return calculateFileNum(moment1,startTime,endTime);
                }else{
                    return calculateFileNum(moment5,startTime,endTime);
                }
            // Province E22 is tested first, so it gets 15-minute counting before the E43
            // one-minute rule is reached.
            case "E6":
                if(provinceName.equals("E22")){
                    return calculateFileNum(moment15,startTime,endTime);
                }
                if(provinceName.equals("E43")){
                    return calculateFileNum(moment1,startTime,endTime);
                }else{
                    return calculateFileNum(moment5,startTime,endTime);
                }
            case "E23":
                return calculateFileNum(moment5,startTime,endTime);
            case "E36":
                return calculateFileNum(moment5,startTime,endTime);
            case "E37":
                return calculateFileNum(moment5,startTime,endTime);
            case "E38":
                return calculateFileNum(moment5,startTime,endTime);
            case "E39":
                return calculateFileNum(moment5,startTime,endTime);
            case "E40":
                return calculateFileNum(moment5,startTime,endTime);
            case "E44":
                return calculateFileNum(moment5,startTime,endTime);
            case "E48":
                return calculateFileNum(moment5,startTime,endTime);
            case "E65":
                return calculateFileNum(moment5,startTime,endTime);
            case "E66":
                return calculateFileNum(moment5,startTime,endTime);
            case "E67":
                return calculateFileNum(moment5,startTime,endTime);
            case "E71":
                return calculateFileNum(moment5,startTime,endTime);
            case "E72":
                return calculateFileNum(moment5,startTime,endTime);
            case "E73":
                return calculateFileNum(moment5,startTime,endTime);
            case "E50":
                return calculateFileNum(moment15,startTime,endTime);
            case "E51":
                return calculateFileNum(moment15,startTime,endTime);
            case "E52":
                return calculateFileNum(moment15,startTime,endTime);
            case "E53":
                return calculateFileNum(moment15,startTime,endTime);
            case "E54":
                return calculateFileNum(moment15,startTime,endTime);
            case "E55":
                return calculateFileNum(moment15,startTime,endTime);
            case "E57":
                return calculateFileNum(moment15,startTime,endTime);
            case "E76":
                return calculateFileNum(moment15,startTime,endTime);
            case "E14":
                return calculateFileNum(moment15,startTime,endTime);
            case "E83":
                return calculateFileNum(moment15,startTime,endTime);
            // File types not listed above default to one expected file.
            default:
                return only;
        }
    }

    /**
     * 计算短期用电需求文件数量
     */
    public int calculateDQDataDays(Long todayTime) { //计算日期的时间 能预测的天数的快照
        // Counts the days a short-term forecast must cover from todayTime. The result is normally
        // the FILE_FORECAST_DAYS value. When today is not a type-1 holiday but tomorrow is, it
        // counts every consecutive type-1 day from tomorrow plus the first day after them, and
        // uses that if larger. Example: today a workday and the next three days type-1 gives 3 + 1
        // = 4, and with the parameter at 3 the result is 4.
        List<HolidayCalendar> holidayCalendarList = holidayCalendarRepository.findAll();//得到所有假期表的日历快照
        boolean currentDayIsHoliday = false;//默认为工作日
        boolean secondDayIsHoliday = false;//默认为工作日
        // secondDay is the midnight after todayTime's day, while today's check uses the raw
        // todayTime instant against each entry's start/end range.
        Long secondDay = DateUtil.offset(DateUtil.beginOfDay(new Date(todayTime)), DateField.DAY_OF_MONTH, 1).getTime();//得到下一天的Long时间
        for (HolidayCalendar holidayCalendar : holidayCalendarList) {//依次快照假期表
            Long startTime = holidayCalendar.getStartTime();//获得开始时间
            Long endTime = holidayCalendar.getEndTime();//获得结束时间
            int type = holidayCalendar.getHolidayTypeEnum().getCode();//假期类型
            if (startTime <= todayTime && endTime >= todayTime && type == 1) {//判断计算日期为假期的条件
                currentDayIsHoliday = true;//设置计算日期为假期
            }
            if (startTime <= secondDay && endTime >= secondDay && type == 1) {//判断计算日期下一天为假期的条件
                secondDayIsHoliday = true;//设置计算日期下一天为假期
            }
        }
        int dataDays = 0;
        // If tomorrow is not a type-1 holiday, or today already is one, dataDays stays 0 and the
        // parameter alone decides the result.
        if (!currentDayIsHoliday && secondDayIsHoliday) {//判断计算日期为工作日，计算日期下一天为假期的时候，进入循环重新计算能预测的天数
            HolidayCalendar compareHolidayCalendar;
            // Each pass scans all entries for a type-1 holiday covering secondDay. On a hit it
            // counts the day and moves secondDay forward 24 hours; the loop stops at the first day
            // that no type-1 entry covers.
            do {
                compareHolidayCalendar = null;
                for (HolidayCalendar holidayCalendar : holidayCalendarList) {//依次快照假期表
                    //判断计算日期的下一天为假期的条件
                    if (holidayCalendar.getStartTime() <= secondDay && holidayCalendar.getEndTime() >= secondDay && holidayCalendar.getHolidayTypeEnum().getCode() == 1) {
                        dataDays++;//能预测的天数加一
                        compareHolidayCalendar = holidayCalendar;//吧假期赋值给要比较的假期表参数
                        secondDay = (secondDay + 86400000L);
                        break;//跳出循环
                    }
                }
            } while (compareHolidayCalendar != null);//计算到非假期时结束
            dataDays++;//将非假期的预测天也加上（必须要预测到非假期天）
        }
        //使用地区省调配置参数
        String sysParameter = super.getSysParameter("FILE_FORECAST_DAYS", "3"); // 中期用电需求预测天数
        // A non-numeric setting makes Integer.parseInt throw NumberFormatException. The parameter
        // acts as a lower bound on the result.
        int dqSysParameter = Integer.parseInt(sysParameter);
        if (dataDays < dqSysParameter) {
            dataDays = dqSysParameter;
        }
        return dataDays;
    }

    /**
     * 计算短期发电计划文件数量
     */
    public int calculateJHDataDays(Long todayTime) { //计算日期的时间 能预测的天数的快照
        // Counts the days a generation plan must cover from todayTime. Today produces a plan
        // unless a type-1 entry covers it, or it is Saturday or Sunday with no non-type-1 entry
        // covering it. A non-producing day returns 0 without applying FILE_POWERPLAN_DAYS.
        List<HolidayCalendar> holidayCalendarList = holidayCalendarRepository.findAll();//得到所有假期表的快照
        boolean todayGenerateFile = true;//默认计算日期有数据
        boolean todaySpecialWorkDay = false;//默认计算日期不是特殊工作日
        boolean nextSpecialWorkDay = false;//默认计算日期下一天不是特殊工作日
        Long secondDay = DateUtil.offset(DateUtil.beginOfDay(new Date(todayTime)), DateField.DAY_OF_MONTH, 1).getTime();//得到下一天的Long时间
        for (HolidayCalendar holidayCalendar : holidayCalendarList) {//依次快照假期表
            Long startTime = holidayCalendar.getStartTime();//获得开始时间
            Long endTime = holidayCalendar.getEndTime();//获得结束时间
            int type = holidayCalendar.getHolidayTypeEnum().getCode();//假期类型
            // Any entry other than type 1 that covers today marks it a special workday. The ||
            // test below then lets it produce a plan even if a type-1 entry also covers it.
            if (startTime <= todayTime && endTime >= todayTime) {//判断计算日期的条件
                if (type == 1) {//判断计算日期是否能生成数据
                    todayGenerateFile = false;
                } else {
                    todaySpecialWorkDay = true;//默认为特殊工作日
                }
            }
            if (startTime <= secondDay && endTime >= secondDay && type == 2) {//判断计算日期下一天为特殊工作日的条件
                nextSpecialWorkDay = true;//下一天为特殊工作日
            }
        }
        //判断计算日期是周六周日需要计算执行次数
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(todayTime);// 时间戳转为Calendar
        // Calendar.DAY_OF_WEEK is 7 for Saturday and 1 for Sunday.
        if ((cal.get(Calendar.DAY_OF_WEEK) == 7 || cal.get(Calendar.DAY_OF_WEEK) == 1) && !todaySpecialWorkDay) { // 计算日期是周末 且 不是特殊工作日，
            todayGenerateFile = false;//则设置今天不能产生数据
        }
        int dataDays = 0;
        if (todayGenerateFile || todaySpecialWorkDay) {//判断计算日期生成数据,
            // When tomorrow is covered by a type-2 entry the loop is skipped, dataDays stays 0,
            // and the parameter alone decides the result.
            if (!nextSpecialWorkDay) {//计算日期下一天是特殊工作日的时候，能预测的天数为0
                HolidayCalendar compareHolidayCalendar;
                // Each pass looks at secondDay, and the first covering entry wins. A type-2 entry
                // is counted and ends the loop; any other entry is counted and the loop continues.
                // An uncovered day is counted, and the loop continues only if it is a weekend.
                // Example: no entries and today Friday gives Saturday 1, Sunday 2, Monday 3, then
                // stop, so the result is the larger of 3 and the parameter.
                do {
                    compareHolidayCalendar = null;
                    for (HolidayCalendar holidayCalendar : holidayCalendarList) {//依次快照假期表
                        //判断计算日期的下一天在假期表中的条件
                        if (holidayCalendar.getStartTime() <= secondDay && holidayCalendar.getEndTime() >= secondDay) {
                            compareHolidayCalendar = holidayCalendar;//吧假期赋值给要比较的假期表参数
                            break;
                        }
                    }
                    if (compareHolidayCalendar != null) {
                        if (compareHolidayCalendar.getHolidayTypeEnum().getCode() == 2) { // 拿到特殊工作日退出循环
                            dataDays++;// 一直计算到是特殊工作日为止 能预测的天数再加一
                            break;
                        }
                    } else {
                        // 判断计算日期的下一天为周末的条件
                        cal.setTimeInMillis(secondDay);// 时间戳转为Calendar
                        // 1 周日  7 周六
                        if (cal.get(Calendar.DAY_OF_WEEK) == 7 || cal.get(Calendar.DAY_OF_WEEK) == 1) {
                            // This throwaway HolidayCalendar only makes the while condition
                            // non-null so the weekend day is counted and the next day checked; it
                            // is not added to the list.
                            compareHolidayCalendar = new HolidayCalendar(); //为了再循环一次
                        }
                    }
                    dataDays++;
                    secondDay = (secondDay + 86400000L);//自增1天 一直到它不是节假日
                } while (compareHolidayCalendar != null);
            }
            //使用地区省调配置参数
            String sysParameter = getSysParameter("FILE_POWERPLAN_DAYS", "1"); // 发电计划天数
            // The configured plan days act as a lower bound, applied only on days that produce a
            // plan.
            int jhSysParameter = Integer.parseInt(sysParameter);
            if (dataDays < jhSysParameter) {
                dataDays = jhSysParameter;
            }
        }
        return dataDays;
    }


    /**
     * 动态计算单个规则 文件的个数
     *
     * @param moment    :表示多久产生一个文件
     * @param startDate ：表示查询文件的时间区间的起点
     * @param endDate   :表示查询文件的时间区间的终点
     * @return :返回计算的个数
     */
    public BigDecimal calculateFileNum(BigDecimal moment, Long startDate, Long endDate) {
        // Counts the instants from startDate to endDate inclusive at the given step: floor((end −
        // start) / moment) + 1. For a day ending at 23:59:59, 86399000 / 900000 floors to 95,
        // giving 96 files at 15 minutes; a 5-minute step gives 288 and a 1-minute step 1440. Equal
        // start and end give 1.
        BigDecimal startTime = new BigDecimal(startDate);
        BigDecimal endTime = new BigDecimal(endDate);
        BigDecimal radioBig = new BigDecimal("1");
        return endTime.subtract(startTime).divideToIntegralValue(moment).add(radioBig);

    }

}

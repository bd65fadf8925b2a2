/*
 * Works out which E-type forecast and measurement file names a wind-farm field should have
 * produced for a given day, and builds each name. getShouldFile first calls the inherited
 * caleTime(date), then reads the inherited midNightTime and endTime fields and branches on the
 * file type. Daily types yield at most one name, for a day offset from date. Intraday types walk
 * the window in 5- or 15-minute steps and yield one name per accepted step. When endTime falls on
 * today and a cron string is given, the inherited isSpecifiedTimeShouldFile and
 * isEveryTimeShouldFile checks decide which names are due yet. Every name comes from
 * getFileNameRule, which joins a field identifier, a type tag, a formatted time and ".rb".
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
 *
 * e41预测文件生成规则
 */
@Service
public class E41UploadFileRuleService extends UploadFileRuleCommonService implements IUploadFileRuleService {
    /**
     * Used only by the E2 and E240 branches, to read the CDQ_UP_MIN system parameter that shifts
     * their time window.
     */
    @Autowired
    SysParameterRepository sysParameterRepository;

    /**
     * 根据日期获得应生成的e41文件名
     */
    @Override
    public synchronized List<String> getShouldFile(ElectricField electricFieldInfo, Date date, String fileType, String cronStr) {
        // The method is synchronized because midNightTime and endTime are instance fields of this
        // Spring singleton. caleTime(date) is called before they are read, and the E2 and E240
        // branches then write to them, so two concurrent calls would otherwise see each other's
        // values.
        super.caleTime(date);
        Long startTime = 0L;
        String fileName = "";
        List<String> shouldFileNameList = new ArrayList<>();

        // Captured once so the today test and every cron check in this call compare against the
        // same instant; date only drives the day offsets and caleTime.
        final Date currentDate = new Date();
        // A null fileType makes this string switch throw NullPointerException; an unrecognised
        // type falls to the empty default and the returned list is empty.
        switch (fileType) {
            case "E1":// 超短期风功率预测数据
                // Skip rule shared by every daily type: the name is withheld only when all three
                // hold, namely endTime is on today's calendar day, cronStr is non-null and
                // non-empty, and isSpecifiedTimeShouldFile reports that now is not a scheduled
                // moment. A past day, or a missing or empty cron string, always yields the name.
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                        && cronStr != null && !"".equals(cronStr) && !isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                    break;
                }
                // E1, E4, E5, E239, E241 and E242 name the file after the start of the day after
                // date; E9 and E244 use date's own day, and E12 and E245 the day before.
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                fileName = getFileNameRule(electricFieldInfo, "E1", startTime);
                shouldFileNameList.add(fileName);
                break;
            case "E2":// 四次超短期风功率预测数据
                int cdqUpMin = 0;
                try {
                    Optional<SysParameter> optional = sysParameterRepository.findBySysKey("CDQ_UP_MIN");
                    // A missing parameter reads as "0". A non-numeric value throws
                    // NumberFormatException, which is caught, so the offset stays 0 and the window
                    // is not shifted.
                    cdqUpMin = Integer.parseInt(optional.map(SysParameter::getSysValue).orElse("0"));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // Shifts both window bounds forward by the parameter in minutes; for example 5
                // gives 5 * 1000 * 60 = 300000 ms. The product is int arithmetic, so it stays
                // exact only up to 35791 minutes. These writes change the shared fields
                // themselves, and the today test below reads the shifted endTime.
                midNightTime = midNightTime + (cdqUpMin * 1000 * 60);
                endTime = endTime + (cdqUpMin * 1000 * 60);
                // Steps one minute at a time but keeps only ticks that are whole multiples of
                // 900000 ms since the epoch, so a start at k*900000 + 300000 first accepts
                // (k+1)*900000. endTime itself is excluded.
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 60000L) {
                    // 生成15分钟一个点的电场数据
                    if (tempDateTime % 900000L == 0) {
                        // Per-tick form of the skip rule: on a day other than today, or with no
                        // cron string, every quarter-hour tick is listed; otherwise
                        // isEveryTimeShouldFile decides each tick using a 15-minute step.
                        if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                                || cronStr == null || "".equals(cronStr)
                                || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)) {
                            try {
                                // The name's time is not the tick itself:
                                // DateMomentUtil.getMomentTime receives the tick plus 900000 ms
                                // with step 900000, so a tick at k*900000 is named from
                                // (k+1)*900000 as input.
                                fileName = getFileNameRule(electricFieldInfo, "E2",
                                        DateMomentUtil.getMomentTime(tempDateTime + 900000L, 1, 900000L));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            shouldFileNameList.add(fileName);
                        }
                    }
                }
                break;
            case "E4":// 日前风功率预测文件
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                        && cronStr != null && !"".equals(cronStr) && !isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                    break;
                }
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                fileName = getFileNameRule(electricFieldInfo, "E4", startTime);
                shouldFileNameList.add(fileName);
                break;
            case "E5":// NWP数据
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                        && cronStr != null && !"".equals(cronStr) && !isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                    break;
                }
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                fileName = getFileNameRule(electricFieldInfo, "E5", startTime);
                shouldFileNameList.add(fileName);
                break;
            case "E6":// 确定性电站气象预报超短期数据
                // 生成5分钟一个点的数据
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 300000L) {
                    // Unlike E2, every 5-minute step from midNightTime is a candidate with no
                    // alignment check, and the raw tick becomes the name's time. The gate passes a
                    // 5-minute step to isEveryTimeShouldFile.
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                            || cronStr == null || "".equals(cronStr)
                            || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E6", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            case "E7":// 不确定性电站气象预报回溯长期数据
                // 生成5分钟一个点的数据
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 300000L) {
                    // Same 5-minute walk and gate as E6; only the type passed for naming differs,
                    // which selects the _cft_ tag.
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                            || cronStr == null || "".equals(cronStr)
                            || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E7", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            case "E9":// 风电日发电量实测数据
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                        && cronStr != null && !"".equals(cronStr) && !isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                    break;
                }
                // addDays(date, 0) keeps date's own day, so this daily measured-energy file is
                // named for that day rather than the next.
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 0).getTime());
                fileName = getFileNameRule(electricFieldInfo, "E9", startTime);
                shouldFileNameList.add(fileName);
                break;
            case "E12":// 一次风功率预测数据
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                        && cronStr != null && !"".equals(cronStr) && !isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                    break;
                }
                // Offset -1: the file is named for the start of the day before date.
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, -1).getTime());
                fileName = getFileNameRule(electricFieldInfo, "E12", startTime);
                shouldFileNameList.add(fileName);
                break;
            case "E169":// 不确定性电站气象预报超短期数据
                // 生成5分钟一个点的数据
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 300000L) {
                    // Walks like E6 and also yields the same names as E6, since getFileNameRule
                    // builds both from getSign() with the _qx_ tag and minute pattern.
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                            || cronStr == null || "".equals(cronStr)
                            || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E169", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            // E239 to E245 repeat the rules of E1, E2, E4, E5, E6/E7, E9 and E12. The difference
            // lies in getFileNameRule, which builds their names from getNetSubstationName()
            // instead of getSign().
            case "E239":// 超短期风功率预测数据
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                        && cronStr != null && !"".equals(cronStr) && !isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                    break;
                }
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                fileName = getFileNameRule(electricFieldInfo, "E239", startTime);
                shouldFileNameList.add(fileName);
                break;
            case "E240":// 四次超短期风功率预测数据
                int cdqUpMinDd = 0;
                try {
                    // Same CDQ_UP_MIN lookup as E2, with the same fallback to 0 on a missing or
                    // unparsable value.
                    Optional<SysParameter> optional = sysParameterRepository.findBySysKey("CDQ_UP_MIN");
                    cdqUpMinDd = Integer.parseInt(optional.map(SysParameter::getSysValue).orElse("0"));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // Same shift of the shared window fields as E2; the quarter-hour walk, gate and
                // name time below then match E2.
                midNightTime = midNightTime + (cdqUpMinDd * 1000 * 60);
                endTime = endTime + (cdqUpMinDd * 1000 * 60);
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 60000L) {
                    if (tempDateTime % 900000L == 0) {
                        if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                                || cronStr == null || "".equals(cronStr)
                                || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)) {
                            try {
                                // 文件名时间取下一个15分钟时刻点
                                fileName = getFileNameRule(electricFieldInfo, "E240",
                                        DateMomentUtil.getMomentTime(tempDateTime + 900000L, 1, 900000L));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            shouldFileNameList.add(fileName);
                        }
                    }
                }
                break;
            case "E241":// 日前风功率预测文件
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                        && cronStr != null && !"".equals(cronStr) && !isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                    break;
                }
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                fileName = getFileNameRule(electricFieldInfo, "E241", startTime);
                shouldFileNameList.add(fileName);
                break;
            case "E242":// NWP数据
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                        && cronStr != null && !"".equals(cronStr) && !isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                    break;
                }
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                fileName = getFileNameRule(electricFieldInfo, "E242", startTime);
                shouldFileNameList.add(fileName);
                break;
            case "E243":// 确定性电站气象预报超短期数据
                // 生成5分钟一个点的数据
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 300000L) {
                    // Gated and walked like E6 but named like E7, with the _cft_ tag.
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                            || cronStr == null || "".equals(cronStr)
                            || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E243", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;

            case "E244":// 风电日发电量实测数据
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                        && cronStr != null && !"".equals(cronStr) && !isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                    break;
                }
                // Same-day naming as E9: addDays(date, 0) keeps date's own day.
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 0).getTime());
                fileName = getFileNameRule(electricFieldInfo, "E244", startTime);
                shouldFileNameList.add(fileName);
                break;

            case "E245":// 一次调频风功率预测数据
                if (DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                        && cronStr != null && !"".equals(cronStr) && !isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                    break;
                }
                // Previous-day naming as E12.
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, -1).getTime());
                fileName = getFileNameRule(electricFieldInfo, "E245", startTime);
                shouldFileNameList.add(fileName);
                break;

            // Unknown types add nothing, so the caller gets an empty list.
            default:
        }
        // Names appear in walk order, earliest tick first. Daily types contribute at most one
        // name.
        return shouldFileNameList;
    }

    /**
     * 根据电场，预测，开始时间，结束时间等生成文件名
     */
    @Override
    public String getFileNameRule(ElectricField electricFieldInfo, String fileType, Long fileNameTime) {
        // Returns an empty string for any type not listed. fileNameTime is unboxed for formatting,
        // so null throws NullPointerException; a null electricFieldInfo does the same for any
        // listed type. Times are formatted in the JVM default time zone.
        String fileName = "";

        // Daily types format yyyyMMdd and intraday ones yyyyMMddHHmm. Intraday names therefore
        // differ per tick, while a daily name is the same for any time within one day.
        switch (fileType) {
            case "E1":// 超短期风功率预测数据
                // For example, a sign S1 with any time on a given day gives S1_72wind_ followed by
                // that day's eight digits and .rb.
                fileName = electricFieldInfo.getSign() + "_72wind_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".rb";
                break;
            case "E2":// 四次超短期风功率预测数据
                // Minute precision: a time of 08:15 ends the name in 0815.rb.
                fileName = electricFieldInfo.getSign() + "_4Cwind_" + DateFormatUtils.format(fileNameTime, "yyyyMMddHHmm") + ".rb";
                break;
            case "E4":// 日前风功率预测文件
                fileName = electricFieldInfo.getSign() + "_24nwp_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".rb";
                break;
            case "E5":// NWP数据
                fileName = electricFieldInfo.getSign() + "_72nwp_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".rb";
                break;
            case "E6":// 确定性电站气象预报超短期数据
                fileName = electricFieldInfo.getSign() + "_qx_" + DateFormatUtils.format(fileNameTime, "yyyyMMddHHmm") + ".rb";
                break;
            case "E7":// 不确定性电站气象预报回溯长期数据
                fileName = electricFieldInfo.getSign() + "_cft_" + DateFormatUtils.format(fileNameTime, "yyyyMMddHHmm") + ".rb";
                break;
            case "E9":// 风电日发电量实测数据
                fileName = electricFieldInfo.getSign() + "_FJ_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".rb";
                break;
            case "E12":// 一次调频风功率预测数据
                fileName = electricFieldInfo.getSign() + "_24Bwind_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".rb";
                break;
            case "E169":// 不确定性电站气象预报超短期数据
                fileName = electricFieldInfo.getSign() + "_qx_" + DateFormatUtils.format(fileNameTime, "yyyyMMddHHmm") + ".rb";
                break;
            case "E239":// 超短期风功率预测数据
                // From here on the prefix is getNetSubstationName(), so the same tag and time can
                // produce a different name than in the E1 to E169 group.
                fileName = electricFieldInfo.getNetSubstationName() + "_72wind_"
                        + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".rb";
                break;
            case "E240":// 四次超短期风功率预测数据
                fileName = electricFieldInfo.getNetSubstationName() + "_4Cwind_"
                        + DateFormatUtils.format(fileNameTime, "yyyyMMddHHmm") + ".rb";
                break;
            case "E241":// 日前风功率预测文件
                fileName = electricFieldInfo.getNetSubstationName() + "_24nwp_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd")
                        + ".rb";
                break;
            case "E242":// NWP数据
                fileName = electricFieldInfo.getNetSubstationName() + "_72nwp_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd")
                        + ".rb";
                break;
            case "E243":// 确定性电站气象预报超短期数据
                fileName = electricFieldInfo.getNetSubstationName() + "_cft_" + DateFormatUtils.format(fileNameTime, "yyyyMMddHHmm")
                        + ".rb";
                break;
            case "E244":// 风电日发电量实测数据
                fileName = electricFieldInfo.getNetSubstationName() + "_FJ_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd")
                        + ".rb";
                break;
            case "E245":// 一次调频风功率预测数据
                fileName = electricFieldInfo.getNetSubstationName() + "_24Bwind_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd")
                        + ".rb";
                break;
            default:
        }

        return fileName;
    }

}

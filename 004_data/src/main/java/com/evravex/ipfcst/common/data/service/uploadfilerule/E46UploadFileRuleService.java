/*
 * Builds the list of file names one plant is expected to upload for a given moment. getShouldFile
 * calls the inherited caleTime(date) and then reads the inherited endTime and midNightTime. Daily
 * types yield at most one name, and the 15- or 5-minute types yield one name per slot from
 * midNightTime up to but not including endTime. When endTime falls on today's date and a non-empty
 * cron is given, the inherited isSpecifiedTimeShouldFile or isEveryTimeShouldFile checks narrow
 * the result. Each name comes from getFileNameRule, which turns a type code, plant data and a
 * timestamp into a fixed pattern.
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
 * Spring registers this as a singleton bean, so one instance and the time fields it inherits serve
 * every caller; that is why getShouldFile is synchronized.
 */
@Service
public class E46UploadFileRuleService extends UploadFileRuleCommonService implements IUploadFileRuleService {

    /** 获取应该上传文件的文件名
     * @param electricFieldInfo 电站信息
     * @param date 时间
     * @param fileType 文件类型
     * @param cronStr 自定时任务cron
     * @return 返回文件列表
     * */
    @Override
    public synchronized List<String> getShouldFile(ElectricField electricFieldInfo, Date date, String fileType, String cronStr) {

        // Must run before the switch, because every branch reads endTime or midNightTime; the
        // synchronized method stops another call's caleTime from running between this call and
        // those reads.
        super.caleTime(date);
        Long startTime = 0L;
        String fileName = "";
        List<String> shouldFileNameList = new ArrayList<>();
        // Captured once, so every "is endTime today" test and cron check in this call compares
        // against the same instant.
        Date currentDate = new Date();
        // A null fileType throws NullPointerException in a String switch; an unknown code matches
        // no case and the method returns an empty list.
        switch (fileType) {
            /**********************日级别*****************/
            case "E1": {
                // The daily file is skipped, leaving the list empty, only when all three hold:
                // endTime is on today's calendar date in the default time zone, a non-empty cron
                // is given, and isSpecifiedTimeShouldFile rejects the current moment. For another
                // day or with no cron, the file is always listed.
                if(DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                        && cronStr != null && !"".equals(cronStr)
                        && !this.isSpecifiedTimeShouldFile(currentDate, cronStr)){
                    /** 如果是当天运行则根据自定义cron设置进行过滤*/
                    break;
                }
                // addDays(date, 0) leaves the day unchanged, so the name carries the start of
                // date's own day, and getFileNameRule reduces that to yyyyMMdd.
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 0).getTime());
                fileName = getFileNameRule(electricFieldInfo, "E1", startTime);
                shouldFileNameList.add(fileName);
                break;
            }
            // Same gating as E1; only the type code, and so the name pattern, differs.
            case "E56": {
                if(DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                        && cronStr != null && !"".equals(cronStr)
                        && !this.isSpecifiedTimeShouldFile(currentDate, cronStr)){
                    /** 如果是当天运行则根据自定义cron设置进行过滤*/
                    break;
                }
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 0).getTime());
                fileName = getFileNameRule(electricFieldInfo, "E56", startTime);
                shouldFileNameList.add(fileName);
                break;
            }

            /**********************15分钟计算*****************/
            case "E2": {
                // Walks 15-minute slots (900000 ms) from midNightTime while below endTime. For
                // example, midNightTime at 00:00 and endTime at 01:00 give slot starts 00:00,
                // 00:15, 00:30 and 00:45, and the E2 names use each slot's end: 0015, 0030, 0045,
                // 0100. If endTime is not after midNightTime, nothing is added.
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 1000 * 60 * 15) {
                    // A slot is kept when endTime's date is not today, when no cron is set, or
                    // when isEveryTimeShouldFile accepts this slot for the current moment with a
                    // step of 15. So a run for any day but today gets the full list.
                    if(!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                            || cronStr == null || "".equals(cronStr)
                            || this.isEveryTimeShouldFile(tempDateTime, currentDate,
                                cronStr, 15)) {
                        /** 如果是当天运行则根据自定义cron设置进行过滤*/
                        fileName = getFileNameRule(electricFieldInfo, "E2", tempDateTime + 1000 * 60 * 15);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            }
            case "E57": {
                // Same slots and filter as E2, but the name is stamped with the slot start (00:00
                // through 00:45 in the E2 example), not its end.
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 1000 * 60 * 15) {
                    if(!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                            || cronStr == null || "".equals(cronStr)
                            || this.isEveryTimeShouldFile(tempDateTime, currentDate,
                                cronStr, 15)) {
                        /** 如果是当天运行则根据自定义cron设置进行过滤*/
                        fileName = getFileNameRule(electricFieldInfo, "E57", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }

                }
                break;
            }
            case "E83": {
                // Like E2, E83 is stamped with the slot end. That end time becomes the
                // yyyyMMddHHmm block of an archive name.
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 1000 * 60 * 15) {
                    if(!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                            || cronStr == null || "".equals(cronStr)
                            || this.isEveryTimeShouldFile(tempDateTime, currentDate,
                            cronStr, 15)) {
                        /** 如果是当天运行则根据自定义cron设置进行过滤*/
                        fileName = getFileNameRule(electricFieldInfo, "E83", tempDateTime + 1000 * 60 * 15);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            }

            /**********************5分钟计算*****************/
            case "E6": {
                // Uses 5-minute slots (300000 ms), and the cron check is passed a step of 5. From
                // 00:00 to 01:00 this gives twelve slot starts, 00:00 through 00:55, each used
                // unchanged as the name time.
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 1000 * 60 * 5) {
                    if(!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                        || cronStr == null || "".equals(cronStr)
                            || this.isEveryTimeShouldFile(tempDateTime, currentDate,
                                cronStr, 5)) {
                        /** 如果是当天运行则根据自定义cron设置进行过滤*/
                        fileName = getFileNameRule(electricFieldInfo, "E6", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }

                }
                break;
            }
            case "E44": {
                // Same 5-minute slots and filter as E6, with the SYB name pattern.
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 1000 * 60 * 5) {
                    if(!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                        || cronStr == null || "".equals(cronStr)
                            || this.isEveryTimeShouldFile(tempDateTime, currentDate,
                                cronStr, 5)) {
                        /** 如果是当天运行则根据自定义cron设置进行过滤*/
                        fileName = getFileNameRule(electricFieldInfo, "E44", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }

                }
                break;
            }

            /**********************15分钟计算*****************/
            case "E76": {
                // E76 and the E50 to E55 cases below share the 15-minute slot walk and filter, all
                // stamping the slot start; only the type code passed on differs.
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 1000 * 60 * 15) {
                    if(!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                        || cronStr == null || "".equals(cronStr)
                            || this.isEveryTimeShouldFile(tempDateTime, currentDate,
                                cronStr, 15)) {
                        /** 如果是当天运行则根据自定义cron设置进行过滤*/
                        fileName = getFileNameRule(electricFieldInfo, "E76", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }

                }
                break;
            }
            case "E50": {
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 1000 * 60 * 15) {
                    if(!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                        || cronStr == null || "".equals(cronStr)
                            || this.isEveryTimeShouldFile(tempDateTime, currentDate,
                                cronStr, 15)) {
                        /** 如果是当天运行则根据自定义cron设置进行过滤*/
                        fileName = getFileNameRule(electricFieldInfo, "E50", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }

                }
                break;
            }
            case "E51": {
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 1000 * 60 * 15) {
                    if(!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                            || cronStr == null || "".equals(cronStr)
                            || this.isEveryTimeShouldFile(tempDateTime, currentDate,
                            cronStr, 15)) {
                        /** 如果是当天运行则根据自定义cron设置进行过滤*/
                        fileName = getFileNameRule(electricFieldInfo, "E51", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }

                }
                break;
            }
            case "E52": {
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 1000 * 60 * 15) {
                    if(!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                            || cronStr == null || "".equals(cronStr)
                            || this.isEveryTimeShouldFile(tempDateTime, currentDate,
                            cronStr, 15)) {
                        /** 如果是当天运行则根据自定义cron设置进行过滤*/
                        fileName = getFileNameRule(electricFieldInfo, "E52", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }

                }
                break;
            }
            case "E53": {
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 1000 * 60 * 15) {
                    if(!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                        || cronStr == null || "".equals(cronStr)
                            || this.isEveryTimeShouldFile(tempDateTime, currentDate,
                                cronStr, 15)) {
                        /** 如果是当天运行则根据自定义cron设置进行过滤*/
                        fileName = getFileNameRule(electricFieldInfo, "E53", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }

                }
                break;
            }
            case "E54": {
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 1000 * 60 * 15) {
                    if(!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                        || cronStr == null || "".equals(cronStr)
                            || this.isEveryTimeShouldFile(tempDateTime, currentDate,
                                cronStr, 15)) {
                        /** 如果是当天运行则根据自定义cron设置进行过滤*/
                        fileName = getFileNameRule(electricFieldInfo, "E54", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }

                }
                break;
            }
            case "E55": {
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 1000 * 60 * 15) {
                    if(!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                        || cronStr == null || "".equals(cronStr)
                            || this.isEveryTimeShouldFile(tempDateTime, currentDate,
                                cronStr, 15)) {
                        /** 如果是当天运行则根据自定义cron设置进行过滤*/
                        fileName = getFileNameRule(electricFieldInfo, "E55", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }

                }
                break;
            }
        }
        // Names are in slot order. The list is empty when the cron filter rejects everything, when
        // endTime is not after midNightTime, or when fileType is unknown.
        return shouldFileNameList;
    }

    /** 获取应该上传文件的文件名
     * @param electricFieldInfo 电站信息
     * @param fileType 文件类型
     * @param fileNameTime 文件名中的时间
     * @return 返回文件名
     * */
    @Override
    public String getFileNameRule(ElectricField electricFieldInfo, String fileType, Long fileNameTime) {

        // An unknown fileType matches no case and returns this empty string.
        String fileName = "";
        String type = "";
        // type is GF only when the plant's type enum prints as E1, otherwise FD; a null enum
        // throws here. Only E50, E51, E54, E56 and E57 use type, while E52 and E76 always write FD
        // and E53 and E55 always write GF.
        if(electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
            type = "GF";
        }else {
            type = "FD";
        }

        // Every time goes through DateFormatUtils in the JVM default time zone; a null
        // fileNameTime fails when it is unboxed to long.
        switch (fileType) {
            case "E1": {
                // One name per day: DQ_<sign>_<yyyyMMdd>.txt, with no time-of-day part.
                fileName = "DQ_" + electricFieldInfo.getSign() +
                        "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".txt";
                break;
            }
            case "E2": {
                // Adds an HHmm part, so the slot ending at 00:15 gives
                // CDQ_<sign>_<yyyyMMdd>_0015.txt.
                fileName = "CDQ_" + electricFieldInfo.getSign() +
                        "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") +
                        "_" + DateFormatUtils.format(fileNameTime, "HHmm") + ".txt";
                break;
            }
            case "E6": {
                fileName = "QXZ_" + electricFieldInfo.getSign() +
                        "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") +
                        "_" + DateFormatUtils.format(fileNameTime, "HHmm") + ".txt";
                break;
            }
            case "E76": {
                // The .dat patterns use the substation name and a six-digit HHmmss part; a slot
                // starting at 00:45 gives ..._<yyyyMMdd>_004500.dat.
                fileName = "FD_HN." + electricFieldInfo.getNetSubstationName() + "_FDJZ" +
                        "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") +
                        "_" + DateFormatUtils.format(fileNameTime, "HHmmss") + ".dat";
                break;
            }
            case "E44": {
                fileName = "SYB_" + electricFieldInfo.getSign() +
                        "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") +
                        "_" + DateFormatUtils.format(fileNameTime, "HHmm") + ".txt";
                break;
            }
            case "E50": {
                // Prefix is GF_HN or FD_HN depending on type; the same holds for E51, E54, E56 and
                // E57 below.
                fileName = type + "_HN." + electricFieldInfo.getNetSubstationName() + "_SYZXX" +
                        "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") +
                        "_" + DateFormatUtils.format(fileNameTime, "HHmmss") + ".dat";
                break;
            }
            case "E51": {
                fileName = type + "_HN." + electricFieldInfo.getNetSubstationName() + "_AGC-AVC" +
                        "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") +
                        "_" + DateFormatUtils.format(fileNameTime, "HHmmss") + ".dat";
                break;
            }
            case "E52": {
                fileName = "FD_HN." + electricFieldInfo.getNetSubstationName() + "_ZTXX-QXHJ" +
                        "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") +
                        "_" + DateFormatUtils.format(fileNameTime, "HHmmss") + ".dat";
                break;
            }
            case "E53": {
                fileName = "GF_HN." + electricFieldInfo.getNetSubstationName() + "_ZTXX-QXHJ-TYGZ" +
                        "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") +
                        "_" + DateFormatUtils.format(fileNameTime, "HHmmss") + ".dat";
                break;
            }
            case "E54": {
                fileName = type + "_HN." + electricFieldInfo.getNetSubstationName() + "_TJXX" +
                        "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") +
                        "_" + DateFormatUtils.format(fileNameTime, "HHmmss") + ".dat";
                break;
            }
            case "E55": {
                fileName = "GF_HN." + electricFieldInfo.getNetSubstationName() + "_XB-FZ" +
                        "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") +
                        "_" + DateFormatUtils.format(fileNameTime, "HHmmss") + ".dat";
                break;
            }
            case "E56": {
                fileName = type + "_HN." + electricFieldInfo.getNetSubstationName() + "_DQYC" +
                        "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") +
                        "_" + DateFormatUtils.format(fileNameTime, "HHmmss") + ".dat";
                break;
            }
            case "E57": {
                fileName = type + "_HN." + electricFieldInfo.getNetSubstationName() + "_CDQYC" +
                        "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") +
                        "_" + DateFormatUtils.format(fileNameTime, "HHmmss") + ".dat";
                break;
            }
            case "E83": {
                // The prefix is the message of the plant's province enum, and the time is packed
                // as one yyyyMMddHHmm block before the _1.tar.gz suffix.
                fileName = electricFieldInfo.getProvinceEnum().getMessage() + "_xny_" +
                        DateFormatUtils.format(fileNameTime, "yyyyMMddHHmm")
                        + "_1.tar.gz";
                break;
            }
        }
        return fileName;
    }

}

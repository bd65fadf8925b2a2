/*
 * Works out which upload files a station should already have produced for a date and file type,
 * and names them from the station sign, a time and a type suffix ending in .WPD. getShouldFile
 * takes its window from the inherited midNightTime and endTime after caleTime, walks it in 1-, 5-
 * or 15-minute steps or takes the next day, and asks getFileNameRule for each name it keeps. A
 * file counts as due when the window's end is not today, when no cron is given, or when the
 * inherited cron checks approve it. Types without a case yield an empty list or an empty name. The
 * E2 case shifts the inherited fields in place under the synchronized method.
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
 * 上传文件生成规则解析
 *
 */
@Service
public class E64UploadFileRuleService extends UploadFileRuleCommonService
    implements IUploadFileRuleService {
    /**
     * Supplies the CDQ_UP_MIN system parameter read by the E2 case.
     */
    @Autowired
    SysParameterRepository sysParameterRepository;

    /**
     * 获取上传文件名列表
     *
     * @param electricFieldInfo 发电场对象
     * @param date              参数时间 (例如 2021年12月28日 11:00:00)
     * @param fileType          文件类型 (如 E1 DQ,昨日)
     * @param cronStr           定时任务表达式
     * @return List<String> String格式为 220_20211228_0000_DQ.WPD 形式的名字合集
     */
    @Override
    public synchronized List<String> getShouldFile(
        ElectricField electricFieldInfo, Date date, String fileType, String cronStr) {
        // Must run before the switch, since the cases read the inherited midNightTime and endTime
        // fields.
        super.caleTime(date);

        Long startTime = 0L;
        String fileName = "";
        List<String> shouldFileNameList = new ArrayList<String>();
        Date currentDate = new Date();
        switch (fileType) {
            case "E1": // 日前预测
                // Due if endTime's day is not today, if cronStr is null or empty, or if
                // isSpecifiedTimeShouldFile approves the current time.
                if(!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                        || (cronStr==null||"".equals(cronStr)) || isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                    // Names the day after date: 28 December 2021 gives S1_20211229_0000_DQ.WPD.
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E1", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E2": // 超短期预测
                int cdqUpMin = 0;
                try {
                    Optional<SysParameter> optional =
                        sysParameterRepository.findBySysKey("CDQ_UP_MIN");
                    // A missing key falls back to "0". A non-numeric value throws
                    // NumberFormatException, which is caught, leaving cdqUpMin at 0.
                    cdqUpMin =
                        Integer.parseInt(
                            optional.map(SysParameter::getSysValue)
                                .orElse(Integer.toString(0)));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // Shifts both window ends later by cdqUpMin minutes on the instance. A value of 5
                // turns 00:00–24:00 into 00:05–24:05.
                this.midNightTime = this.midNightTime + cdqUpMin * 1000 * 60;
                this.endTime = endTime + cdqUpMin * 1000 * 60;

                // 按分钟遍历，只取整15分钟的时间点
                for (Long tempDateTime = midNightTime;
                     tempDateTime < endTime;
                     tempDateTime = tempDateTime + 60 * 1000) {
                    // Steps are one minute; only instants that are whole multiples of 900,000 ms
                    // since the epoch are checked for the cron and named.
                    if(tempDateTime % (15 * 60 * 1000) == 0
                            && (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                            || (cronStr==null||"".equals(cronStr)) || isEveryTimeShouldFile(tempDateTime,currentDate,cronStr,15))) {
                        try {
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

            case "E5": // 气象预测
                if(!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                        || (cronStr==null||"".equals(cronStr)) || isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E5", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;

            case "E6": // 气象站实测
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

            case "E28":
                // One step per quarter hour from midNightTime up to but not including endTime.
                // Unlike E2, there is no modulo filter, so the steps keep midNightTime's own
                // alignment.
                for (Long tempDateTime = midNightTime;
                     tempDateTime < endTime;
                     tempDateTime = tempDateTime + 15 * 60 * 1000) {
                    if(!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                            || (cronStr==null||"".equals(cronStr)) || isEveryTimeShouldFile(tempDateTime,currentDate,cronStr,15)) {
                        // Each step is named by the end of its quarter: the 00:00 step gives
                        // S1_20220319_0015_LLCDQ.WPD.
                        fileName =
                                getFileNameRule(electricFieldInfo, "E28", tempDateTime + 15 * 60 * 1000);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
        }

        return shouldFileNameList;
    }

    @Override
    public String getFileNameRule(
        ElectricField electricFieldInfo, String fileType, Long fileNameTime) {
        // An unknown fileType falls through the switch and returns the empty string.
        String fileName = "";
        switch (fileType) {
            case "E1":
                fileName =
                    electricFieldInfo.getSign()
                        + "_"
                        + DateFormatUtils.format(fileNameTime, "yyyyMMdd")
                        + "_0000_DQ.WPD";
                break;
            case "E2":
                fileName =
                    electricFieldInfo.getSign()
                        + "_"
                        + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm")
                        + "_CDQ.WPD";
                break;

            case "E5":
                // Digits are not pattern letters, so "0000" is copied as is: 20 March 2022 gives
                // S1_20220320_0000_72NWP.WPD whatever the hour.
                fileName =
                    electricFieldInfo.getSign()
                        + "_"
                        + DateFormatUtils.format(fileNameTime, "yyyyMMdd_0000")
                        + "_72NWP.WPD";
                break;
            case "E6":
                fileName =
                    electricFieldInfo.getSign()
                        + "_"
                        + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm")
                        + "_QXZ.WPD";
                break;
            case "E7":
                fileName =
                    electricFieldInfo.getSign()
                        + "_"
                        + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm")
                        + "_CFT.WPD";
                break;
            // Hour and minute come from the time passed in, already set to the quarter's end by
            // the E28 loop.
            case "E28":
                fileName =
                    electricFieldInfo.getSign()
                        + "_"
                        + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm")
                        + "_LLCDQ.WPD";
                break;
        }

        return fileName;
    }
}

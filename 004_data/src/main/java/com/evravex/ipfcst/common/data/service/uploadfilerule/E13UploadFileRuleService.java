/*
 * Produces the expected file names for one site over a time range and formats them. It covers
 * short-term and ultra-short-term forecasts, grid information tables, weather forecasts,
 * wind-tower files and half-hourly device data. getShouldFile calls the inherited caleTime to set
 * the shared midNightTime and endTime fields first. It then either checks once whether a single
 * daily file is due or walks the window in fixed steps, calling getFileNameRule for each name.
 * getFileNameRule reads the site's sign, name, substation name and type, and for device data it
 * also looks up the reporting inverter or wind turbine.
 */
package com.evravex.ipfcst.common.data.service.uploadfilerule;

import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.InverterInfo;
import com.evravex.ipfcst.common.data.entity.SysParameter;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.repository.InverterInfoRepository;
import com.evravex.ipfcst.common.data.repository.SysParameterRepository;
import com.evravex.ipfcst.common.data.repository.WindTurbineInfoRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class E13UploadFileRuleService extends UploadFileRuleCommonService implements IUploadFileRuleService {
    /**
     * The parameter repository is read only for CDQ_UP_MIN in the E2 branch; the inverter and wind
     * turbine repositories are read only when naming E402 files.
     */
    @Autowired
    SysParameterRepository sysParameterRepository;
    @Autowired
    InverterInfoRepository inverterInfoRepository;
    @Autowired
    WindTurbineInfoRepository windTurbineInfoRepository;

    /**
     * Synchronized because caleTime and the E2 branch write the inherited midNightTime and endTime
     * fields on this shared singleton bean.
     */
    @Override
    public synchronized List<String> getShouldFile(ElectricField electricFieldInfo, Date date, String fileType, String cronStr) {
        super.caleTime(date);
        Long startTime = 0l;
        String fileName = "";
        List<String> shouldFileNameList = new ArrayList<>();
        Date currentDate = new Date();
        switch (fileType) {
            case "E1"://短期
                // The daily types E1, E6, E7, E21, E206 and E207 all use this test: always due
                // when the range ends on a day other than today or no cron is set, otherwise only
                // when isSpecifiedTimeShouldFile accepts the current time.
                if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) ||
                        cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                    // Forecast-type names are dated the day after date, while E6 and E7 below use
                    // the day before.
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E1", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E2"://超短期
                // Declared inside the E2 case, so only that branch applies the CDQ_UP_MIN shift;
                // E22 and E402 apply no shift of their own.
                int cdqUpMin = 0;
                try {
                    Optional<SysParameter> optional = sysParameterRepository.findBySysKey("CDQ_UP_MIN");
                    cdqUpMin = Integer.parseInt(optional.map(t -> t.getSysValue()).orElse("0"));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // The shift is written into the fields and lasts until the next caleTime call.
                midNightTime += cdqUpMin * 1000 * 60;
                endTime += cdqUpMin * 1000 * 60;
                Long tempDateTime = midNightTime;
                // Advances by minutes and keeps only epoch-aligned 15-minute times; each kept slot
                // is checked with a 15-minute interval.
                while (tempDateTime < endTime) {
                    if (tempDateTime % (15 * 60 * 1000) == 0) {
                        if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) ||
                                cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)) {
                            // 上报文件名 缺报文件名 测风塔下载文件名 都是取得下一刻时间
                            try {
                                fileName = getFileNameRule(electricFieldInfo, "E2",
                                        DateMomentUtil.getMomentTime(tempDateTime + (15 * 60 * 1000), 1, 15 * 60 * 1000));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // If naming throws, fileName keeps its previous value (empty for the
                            // first slot), and that value is still added.
                            shouldFileNameList.add(fileName);
                        }
                    }
                    tempDateTime += 60 * 1000;
                }
                break;
            case "E6"://机组、电网信息表
                if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) ||
                        cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                    // E6 and E7 name the day before date rather than the day after.
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, -1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E6", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E7"://风电场电网相关信息
                if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) ||
                        cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, -1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E7", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E21"://短期气象
                if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) ||
                        cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E21", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E22"://超短期气象
                // Reuses the variable declared in the E2 case, which Java keeps in scope for later
                // cases; it is assigned afresh here before use.
                tempDateTime = midNightTime;
                // Steps exactly 15 minutes from midNightTime with no alignment check and names
                // each file by the end of its slot; a one-hour window yields four names, timed 15,
                // 30, 45 and 60 minutes after midNightTime.
                while (tempDateTime < endTime) {
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) ||
                            cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)) {
                        fileName = getFileNameRule(electricFieldInfo, "E22", tempDateTime + (15 * 60 * 1000));
                        shouldFileNameList.add(fileName);
                    }
                    tempDateTime += 15 * 60 * 1000;
                }
                break;
            case "E206"://测风塔 DQ文件
                if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) ||
                        cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E206", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E207"://测风塔 QX文件
                if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) ||
                        cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E207", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E402"://风机/逆变器实时数据 每半小时生成
                tempDateTime = midNightTime;
                // Walks the window in 30-minute steps, checks with a 30-minute interval and names
                // each file by the slot's start rather than its end. Naming errors are not caught
                // here, so they propagate out of getShouldFile.
                while (tempDateTime < endTime) {
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) ||
                            cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 30)) {
                        fileName = getFileNameRule(electricFieldInfo, "E402", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                    tempDateTime += 30 * 60 * 1000;
                }
                break;
            default:
                break;
        }
        return shouldFileNameList;
    }

    /**
     * Any type not listed returns an empty string. The site type is tested two ways: E2 compares
     * getCode() with 1, while E206, E207 and E402 compare the enum name with E1.
     */
    @Override
    public String getFileNameRule(ElectricField electricFieldInfo, String fileType, Long fileNameTime) {
        String fileName = "";
        switch (fileType) {
            case "E1"://短期
                // Uses the site name rather than its sign.
                fileName = "短期_" + electricFieldInfo.getName() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".RB";
                break;
            case "E2"://超短期
                if (electricFieldInfo.getElectricFieldTypeEnum().getCode() == 1) {
                    fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_GFCDQ.RB";
                } else {
                    fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_FDCDQ.RB";
                }
                break;
            case "E6"://机组、电网信息表
                // E6 and E7 are keyed by the grid substation name and differ only in their JBCGRB
                // or JBCFRB prefix.
                fileName = "JBCGRB_" + electricFieldInfo.getNetSubstationName() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".RB";
                break;
            case "E7"://风电场电网相关信息
                fileName = "JBCFRB_" + electricFieldInfo.getNetSubstationName() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".RB";
                break;
            case "E21"://短期气象
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_0000_DQ.WPD";
                break;
            case "E22"://超短期气象
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_CDQ.WPD";
                break;
            case "E206"://测风塔 DQ文件
                if (electricFieldInfo.getElectricFieldTypeEnum().name().equals("E1")) {
                    //光伏电站
                    fileName = "GFDZ_" + electricFieldInfo.getSign() + "_DQ_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".CSV";
                } else {
                    //风电场
                    fileName = "FDC_" + electricFieldInfo.getSign() + "_DQ_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".CSV";
                }
                break;
            case "E207"://测风塔 QX文件
                if (electricFieldInfo.getElectricFieldTypeEnum().name().equals("E1")) {
                    //光伏电站
                    fileName = "GFDZ_" + electricFieldInfo.getSign() + "_QX_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".CSV";
                } else {
                    //风电场
                    fileName = "FDC_" + electricFieldInfo.getSign() + "_QX_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".CSV";
                }
                break;
            case "E402"://风机/逆变器实时数据 DJ文件，取上报设备的厂家
                if (electricFieldInfo.getElectricFieldTypeEnum().name().equals("E1")) {
                    //光伏电站
                    List<InverterInfo> inverterInfos = inverterInfoRepository.findAll();
                    // Takes the first inverter whose report flag is set, in findAll order; when
                    // none is flagged, get(0) throws IndexOutOfBoundsException. Each call reloads
                    // the full table, so the E402 loop queries once per slot.
                    InverterInfo inverterInfo = inverterInfos.stream().filter(i -> i.getReport()).collect(Collectors.toList()).get(0);
                    fileName = electricFieldInfo.getSign() + "_" + inverterInfo.getManufacturer() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + ".DJ";
                } else {
                    List<WindTurbineInfo> windTurbineInfos = windTurbineInfoRepository.findAll();
                    // Same rule for wind turbines: the first flagged one in findAll order is used,
                    // and an exception is thrown when none is flagged.
                    WindTurbineInfo windTurbineInfo = windTurbineInfos.stream().filter(w -> w.getReport()).collect(Collectors.toList()).get(0);
                    fileName = electricFieldInfo.getSign() + "_" + windTurbineInfo.getManufacturer() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + ".DJ";
                }
                break;
            default:
                break;
        }
        return fileName;
    }
}

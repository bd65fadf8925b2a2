package com.evravex.ipfcst.fileupload.service.E42;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.constant.enums.ElectricFieldTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.InverterInfo;
import com.evravex.ipfcst.common.data.entity.InverterStatusData;
import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.entity.WindTurbineStatusData;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTurbineInfoRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E42UploadFileRuleService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.InverterInfoService;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.File;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.hibernate.service.spi.ServiceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Builds the E42 upload files. Each generate method renders one FileTypeEnum type from a Velocity
 * template under vmsPath. It writes the file through the base class, and it logs failures without
 * rethrowing them.
 */
@Service
public class E42UploadFileService extends BaseUploadFileService implements IUploadFileService {

    private static final Logger log = LoggerFactory.getLogger(E42UploadFileService.class);

    /**
     * velocity 模板路径
     */
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E42";

    private final VelocityEngine velocityEngine;

    private final ForecastPowerShortTermService forecastPowerShortTermService;

    private final WindTowerInfoRepository windTowerInfoRepository;

    private final E42UploadFileRuleService e42UploadFileRuleService;

    private final WindTurbineInfoRepository windTurbineInfoRepository;

    private final InverterInfoService inverterInfoService;

    /**
     * Writes one E104 file with one row per reported inverter for a five-minute window. When
     * startDate is null, the current time is used.
     */
    private void generateE104File(Date startDate) {
        Template template = velocityEngine.getTemplate(vmsPath + "/NBQ_DD_SZ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                // If the station cannot be loaded, electricFieldInfo stays null and the method
                // carries on. Any exception this causes later is caught by the outer handler, and
                // no file is written.
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            // 传入时间时以传入时间为准
            if (null != startDate) {
                systemDate = startDate;
            }
            try {
                // 获取当前系统时间前5分钟所在的5分钟时刻
                Long startTime;
                try {
                    // 300000 ms is five minutes. Only ServiceException falls back to midnight. Any
                    // other exception goes to the outer catch, and the file is skipped.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);
                } catch (ServiceException e) {
                    log.error("随州逆变器文件生成时刻步长错误", e);
                    // 时刻获取失败时取当天零点
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // Worked example: startTime 10:00:00 gives endTime 10:04:59. endTime + 1000 +
                // 300000 is then 10:10:00, and that moment names the file and stamps it.
                Long endTime = startTime + 300000 - 1000;
                // 文件名规则
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E104.name(), endTime + 1000 + 300000);
                // 判断当前时间点的数据文件是否已生成
                if (getFileName(fileName, FileTypeEnum.E104.name())) {
                    new ArrayList<>();
                    // 获取所有上报的逆变器
                    List<InverterInfo> inverterInfos = inverterInfoService.getAll();
                    List<InverterInfo> inverterInfoList = inverterInfos;
                    // Only inverters whose report flag is set are written. Inverters that are not
                    // reported are left out of the file completely.
                    List<InverterInfo> filterInverterInfoList = inverterInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    // With no reported inverters, no file is created and only an info line is
                    // logged.
                    if (filterInverterInfoList.size() > 0) {
                        List<Map<String, String>> dtaInverterList = new ArrayList<>();
                        for (InverterInfo inverterInfo : filterInverterInfoList) {
                            Map<String, String> map = new HashMap<>();
                            map.put("name", inverterInfo.getName());
                            // The groupSeries flag is written as "1" or "0".
                            map.put("groupSeries", inverterInfo.getGroupSeries() ? "1" : "0");

                            // Two fixed decimals, so 3.1 becomes "3.10" and 0 becomes "0.00".
                            DecimalFormat df = new DecimalFormat("0.00");
                            InverterStatusData inverterStatusData = super.getInverterStatusData(inverterInfo.getId());
                            if (inverterStatusData != null) {
                                map.put("status", inverterStatusData.getStatus().toString());
                                map.put("NbqActivePower", df.format(inverterStatusData.getActivePower()));
                                map.put("NbqReActivePower", df.format(inverterStatusData.getReactivePower()));
                                map.put("Voltage", df.format(inverterStatusData.getVoltage()));
                                map.put("GalvanicCurrent", df.format(inverterStatusData.getElectricalCurrent()));
                            } else {
                                // An inverter with no status data still gets a row, with status
                                // "3" and zero readings. This keeps every reported inverter in the
                                // file.
                                map.put("status", "3");
                                map.put("NbqActivePower", "0");
                                map.put("NbqReActivePower", "0");
                                map.put("Voltage", "0");
                                map.put("GalvanicCurrent", "0");
                            }
                            dtaInverterList.add(map);
                        }
                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("vList", dtaInverterList);
                        velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                        velocityContext.put("capacity", electricFieldInfo.getCapacity());
                        velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                        // currentTime and uploadTime hold the same minute. Only currentTime
                        // carries the ":00" seconds, so 10:10 becomes "_10:10:00" and "_10:10".
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000 + 300000, "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000 + 300000, "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        // The original startDate is passed on, and it may be null. systemDate is
                        // used only for the local time arithmetic.
                        super.copyUploadFile(writer, file, FileTypeEnum.E104.name(), null, startDate);
                    } else {
                        log.info("没有上报的逆变器,不能生成文件！");
                    }
                }
            } catch (Exception e) {
                log.error("随州逆变器文件生成失败", e);
            }
        } else {
            log.error("随州逆变器上报模板不存在!");
        }
    }

    /**
     * Writes one E120 wind tower file for the same five-minute window as E104.
     */
    private void generateE120File(Date startDate) {
        Template template = velocityEngine.getTemplate(vmsPath + "/CFT_DD_SZ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            // 传入时间时以传入时间为准
            if (null != startDate) {
                systemDate = startDate;
            }
            try {
                // 获取当前系统时间前5分钟所在的5分钟时刻
                Long startTime;
                try {
                    // Here every exception falls back to midnight of the current day, not just
                    // ServiceException.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);
                } catch (Exception e) {
                    log.error("孝感测风塔文件生成时刻步长错误", e);
                    // 时刻获取失败时取当天零点
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime + 300000 - 1000;
                // 文件名规则
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E120.name(), endTime + 1000 + 300000);
                // 判断当前时间点的数据文件是否已生成
                if (getFileName(fileName, FileTypeEnum.E120.name())) {
                    // 获取所有上报的测风塔
                    List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                    List<WindTowerInfo> windTowerInfos = windTowerInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if (!windTowerInfos.isEmpty()) {
                        // Only the first reported tower in findAll order is written. Any other
                        // reported towers are ignored.
                        Integer uploadWindTowerId = windTowerInfos.get(0).getId();
                        DecimalFormat df = new DecimalFormat("0.00");

                        BigDecimal ws10 = new BigDecimal(0);
                        BigDecimal wd10 = new BigDecimal(0);
                        BigDecimal ws30 = new BigDecimal(0);
                        BigDecimal wd30 = new BigDecimal(0);
                        BigDecimal ws50 = new BigDecimal(0);
                        BigDecimal wd50 = new BigDecimal(0);
                        BigDecimal ws70 = new BigDecimal(0);
                        BigDecimal wd70 = new BigDecimal(0);
                        BigDecimal wsHubHeight = new BigDecimal(0);
                        BigDecimal wdHubHeight = new BigDecimal(0);
                        BigDecimal t = new BigDecimal(0);
                        BigDecimal p = new BigDecimal(0);
                        BigDecimal h = new BigDecimal(0);

                        // Measured values are copied as stored. The random branch below runs only
                        // when the tower has no status data.
                        WindTowerStatusData windTowerStatusData = super.getWindTowerStatusData(uploadWindTowerId);
                        if (windTowerStatusData != null) {
                            ws10 = windTowerStatusData.getWsAve10();
                            wd10 = windTowerStatusData.getWdAve10();
                            ws30 = windTowerStatusData.getWsAve30();
                            wd30 = windTowerStatusData.getWdAve30();
                            ws50 = windTowerStatusData.getWsAve50();
                            wd50 = windTowerStatusData.getWdAve50();
                            ws70 = windTowerStatusData.getWsAve70();
                            wd70 = windTowerStatusData.getWdAve70();
                            wsHubHeight = windTowerStatusData.getWsAveHubHeight();
                            wdHubHeight = windTowerStatusData.getWdAveHubHeight();
                            t = windTowerStatusData.getTAve();
                            p = windTowerStatusData.getPaAve();
                            h = windTowerStatusData.getRhAve();
                        } else {
                            // Fallback ranges: ws10 is in 1–5 and wd10 in 40–60. ws30 is in 6–10,
                            // wd30 in 70–90, ws50 in 16–20 and wd50 in 130–150. ws70 is in 31–35,
                            // wd70 in 220–240, hub speed in 70–74 and hub direction in 250–270. h
                            // is in 50–60 and p in 75–90. Rounding to two decimals can reach the
                            // upper bound, for example 4.999 becomes 5.00.
                            BigDecimal ws10RandomValue = new BigDecimal(df.format(Math.random() * 4 + 1));
                            // Adding to zero and setting scale 2 turns the formatted string into a
                            // value with exactly two decimals.
                            ws10 = ws10.add(ws10RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal wd10RandomValue = new BigDecimal(df.format(Math.random() * 20 + 40));
                            wd10 = wd10.add(wd10RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal ws30RandomValue = new BigDecimal(df.format(Math.random() * 4 + 6));
                            ws30 = ws30.add(ws30RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal wd30RandomValue = new BigDecimal(df.format(Math.random() * 20 + 70));
                            wd30 = wd30.add(wd30RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal ws50RandomValue = new BigDecimal(df.format(Math.random() * 4 + 16));
                            ws50 = ws50.add(ws50RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal wd50RandomValue = new BigDecimal(df.format(Math.random() * 20 + 130));
                            wd50 = wd50.add(wd50RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal ws70RandomValue = new BigDecimal(df.format(Math.random() * 4 + 31));
                            ws70 = ws70.add(ws70RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal wd70RandomValue = new BigDecimal(df.format(Math.random() * 20 + 220));
                            wd70 = wd70.add(wd70RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal wsRandomValue = new BigDecimal(df.format(Math.random() * 4 + 70));
                            wsHubHeight = wsHubHeight.add(wsRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal wdRandomValue = new BigDecimal(df.format(Math.random() * 20 + 250));
                            wdHubHeight = wdHubHeight.add(wdRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal rhRandomValue = new BigDecimal(df.format(Math.random() * 10 + 50));
                            h = h.add(rhRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal tRandomValue = new BigDecimal(df.format(Math.random() * 15 + 20));
                            t = t.add(rhRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal paRandomValue = new BigDecimal(df.format(Math.random() * 15 + 75));
                            p = p.add(paRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                        }

                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("ws10", ws10);
                        velocityContext.put("wd10", wd10);
                        velocityContext.put("ws30", ws30);
                        velocityContext.put("wd30", wd30);
                        velocityContext.put("ws50", ws50);
                        velocityContext.put("wd50", wd50);
                        velocityContext.put("ws70", ws70);
                        velocityContext.put("wd70", wd70);
                        velocityContext.put("wsHubHeight", wsHubHeight);
                        velocityContext.put("wdHubHeight", wdHubHeight);
                        velocityContext.put("t", t);
                        velocityContext.put("p", p);
                        velocityContext.put("h", h);
                        // time carries only the date of the window end.
                        velocityContext.put("time", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd"));
                        velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                        // The tower label always uses the fengdianP suffix, whatever the station
                        // type.
                        velocityContext.put("efiLabel", "hubei." + electricFieldInfo.getNetSubstationName() + ".fengdianP");
                        velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                        // Ten minutes are added here, against five in the file name. With
                        // startTime 10:00:00 the name uses 10:10:00, but currentTime is 10:15:00.
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000 + 600000, "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000 + 600000, "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E120.name(), null, startDate);
                    } else {
                        log.info("没有上报的测风塔,不能生成文件！");
                    }
                }
            } catch (Exception e) {
                log.error("孝感地调测风塔文件生成失败", e);
            }
        } else {
            log.error("孝感地调测风塔上报模板不存在!");
        }
    }

    /**
     * Writes one E121 file with one row per reported wind turbine.
     */
    private void generateE121File(Date startDate) {
        Template template1 = velocityEngine.getTemplate(vmsPath + "/FJ_DD_HG.vm");
        if (template1 != null) {

            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            // 传入时间时以传入时间为准
            if (null != startDate) {
                systemDate = startDate;
            }
            try {
                // 获取当前系统时间前5分钟所在的5分钟时刻
                Long startTime;
                try {
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);
                } catch (ServiceException e) {
                    log.error("单机文件生成时刻步长错误", e);
                    // 时刻获取失败时取当天零点
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime + 300000 - 1000;
                // 文件名规则
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E121.name(), endTime + 1000 + 300000);
                // 判断当前时间点的数据文件是否已生成
                if (getFileName(fileName, FileTypeEnum.E121.name())) {
                    List<Map<String, String>> vList = new ArrayList<>();
                    // Rows follow ascending turbine id, because the list is filtered without
                    // reordering.
                    List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoRepository.findAllByOrderByIdAsc();
                    List<WindTurbineInfo> filterWindInfoList = windTurbineInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    DecimalFormat df = new DecimalFormat("0.00");
                    // An empty list still produces a file. The template then gets an empty vList.
                    for (int j = 0; j < filterWindInfoList.size(); j++) {
                        WindTurbineInfo windTurbineInfo = filterWindInfoList.get(j);
                        WindTurbineStatusData windTurbineStatusData = super.getWindTurbineStatusData(windTurbineInfo.getId());
                        // A turbine with no status data gets no row. This differs from inverters,
                        // which receive default values.
                        if (windTurbineStatusData != null) {
                            Map<String, String> map = new HashMap<>();
                            map.put("name", windTurbineInfo.getName());
                            // compareTo ignores scale, so both -99 and -99.00 are written as
                            // "0.00". Any other value is formatted to two decimals.
                            map.put("GalvanicCurrent", windTurbineStatusData.getElectricalCurrent().compareTo(new BigDecimal(-99)) == 0 ? "0.00" : df.format(windTurbineStatusData.getElectricalCurrent()));
                            map.put("Voltage", windTurbineStatusData.getVoltage().compareTo(new BigDecimal(-99)) == 0 ? "0.00" : df.format(windTurbineStatusData.getVoltage()));
                            map.put("ws", windTurbineStatusData.getWs().compareTo(new BigDecimal(-99)) == 0 ? "0.00" : df.format(windTurbineStatusData.getWs()));
                            map.put("wd", windTurbineStatusData.getWd().compareTo(new BigDecimal(-99)) == 0 ? "0.00" : df.format(windTurbineStatusData.getWd()));
                            map.put("NbqActivePower", windTurbineStatusData.getActivePower().compareTo(new BigDecimal(-99)) == 0 ? "0.00" : df.format(windTurbineStatusData.getActivePower()));
                            map.put("NbqReActivePower", windTurbineStatusData.getReactivePower().compareTo(new BigDecimal(-99)) == 0 ? "0.00" : df.format(windTurbineStatusData.getReactivePower()));
                            // status is written through string concatenation, so a null status
                            // becomes "null".
                            map.put("status", windTurbineStatusData.getStatus() + "");
                            vList.add(map);
                        }
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", vList);
                    velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                    // uploadTime here is the window end plus one second, for example 10:05. It is
                    // not the name time plus five minutes as in E104.
                    velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();
                    template1.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E121.name(), null, startDate);
                }
            } catch (Exception e) {
                log.error("孝感风机文件生成失败", e);
            }
        } else {
            log.error("孝感风机上报模板不存在!");
        }
    }

    /**
     * Writes one E141 short-term forecast file covering whole days, starting with the next day.
     */
    private void generateE141File(Date startDate) {
        // 短期上报模板
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ_DD_SZ.vm");
        // 判断模板是否存在
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if (null != startDate) {
                systemDate = startDate;
            }
            // 地调短期天数
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
            try {
                // 从次日零点到第 dqDays 天结束
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime());
                // The file name is keyed on the next day's midnight. Every run on the same
                // calendar day therefore passes the same time to the name rule.
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E141.name(), startTime);
                // 判断当前时间点的数据文件是否已生成
                if (getFileName(fileName, FileTypeEnum.E141.name())) {
                    // 查询时间段内的短期预测功率数据
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerShortTermHisList);
                    String efiLabel = "";
                    // Only type E1 gets the guangfuP label. Every other type gets fengdianP.
                    if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
                        efiLabel = "hubei." + electricFieldInfo.getNetSubstationName() + ".guangfuP";
                    } else {
                        efiLabel = "hubei." + electricFieldInfo.getNetSubstationName() + ".fengdianP";
                    }
                    velocityContext.put("efiLabel", efiLabel);
                    // This file uses getSign for sign, while the other files use the substation
                    // name. The substation name goes to backupA here instead.
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("backupA", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // currentTime is the actual run time with seconds. uploadTime is fixed at
                    // 00:00 of the first forecast day.
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E141.name(), null, startDate);
                }
            } catch (Exception e) {
                log.error("孝感地调短期文件生成失败", e);
            }
        } else {
            log.error("孝感地调短期上报模板不存在!");
        }
    }
}

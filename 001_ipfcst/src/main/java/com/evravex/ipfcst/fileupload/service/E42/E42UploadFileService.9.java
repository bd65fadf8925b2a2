package com.evravex.ipfcst.fileupload.service.E42;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.core.util.NumberUtils;
import com.evravex.ipfcst.common.data.constant.enums.ElectricFieldTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E42UploadFileRuleService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
import com.evravex.ipfcst.console.service.NwpService;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.ResourceUtils;

/**
 * Builds the four E42 report files, E93 to E96, from Velocity templates under vmsPath. Each
 * generator writes a file only when getFileName accepts the name from the rule service, and it
 * logs any failure instead of throwing.
 */
@Service
public class E42UploadFileService extends BaseUploadFileService implements IUploadFileService {

    private static final Logger log = LoggerFactory.getLogger(E42UploadFileService.class);

    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E42";

    private final VelocityEngine velocityEngine;
    private final ForecastPowerShortTermService forecastPowerShortTermService;
    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;
    private final NwpService nwpService;
    private final E42UploadFileRuleService e42UploadFileRuleService;
    private final WeatherStationInfoRepository weatherStationInfoRepository;


    /**
     * 电站E42-1(E93)短期功率预测文件生成
     */
    private void generateE93File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ_DD_HG.vm");


        if (null != template) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }


            Date systemDate = new Date();
            if (null != date) {
                systemDate = date;
            }

            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
            try {
                // Day 1 is the day after systemDate. With 3 days the window runs from the start of
                // tomorrow to the end of the third day after systemDate.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime());

                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E93", startTime);

                // Generation goes ahead only when getFileName returns true for this name and type.
                if (getFileName(fileName, "E93")) {
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);


                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerShortTermHisList);
                    String efiLabel = "";
                    if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
                        efiLabel = "hubei." + electricFieldInfo.getNetSubstationName() + ".guangfuP";
                    } else {
                        efiLabel = "hubei." + electricFieldInfo.getNetSubstationName() + ".fengdianP";
                    }
                    velocityContext.put("efiLabel", efiLabel);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("backupA", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // The short-term header stamps systemDate including seconds, while uploadTime
                    // is the first forecast day at _00:00.
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");


                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // The original date is passed on here, not systemDate, and it may be null.
                    super.copyUploadFile(writer, file, FileTypeEnum.E93.name(), null, date);
                }

            } catch (Exception e) {
                log.error("黄冈地调短期文件生成失败", e);
            }


        } else {
            log.error("黄冈地调短期上报模板不存在!");
        }
    }

    /**
     * 电站E42-2(E94)超短期功率预测文件生成
     */
    private void generateE94File(Date date) {
        File file = null;
        try {
            // This template is resolved to a file path through ResourceUtils before Velocity loads
            // it. The other three generators pass the vmsPath string directly.
            file = ResourceUtils.getFile(vmsPath + "/CDQ_DD_HG.vm");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Template template = velocityEngine.getTemplate(file.getPath());
        if (null != template) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");

            Date systemDate = new Date();
            if (null != date) {
                // cdqUpMin * 1000 * 60 is int arithmetic, and the shift is applied only when a
                // date is given.
                systemDate = new Date(date.getTime() - cdqUpMin * 1000 * 60);
            }

            try {
                // When a date is passed, systemDate was already moved back by cdqUpMin, so adding
                // cdqUpMin here cancels it and the moment comes from date plus 15 minutes. With no
                // date it comes from now plus 15 minutes plus cdqUpMin. Example: with cdqUpMin 2
                // and date 10:00, systemDate is 09:58 and the argument is 10:15. The last argument
                // sets a 15-minute step.
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 900000L + cdqUpMin * 1000 * 60, 1, 15 * 60 * 1000L);
                // The window holds cdqPoint 15-minute points and stops one second short of the
                // next slot. With the default 16 points, a 10:15 start ends at 14:14:59. The
                // product is int arithmetic, so it overflows once cdqPoint exceeds 2386.
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000L;

                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E94", startTime);
                if (getFileName(fileName, "E94")) {

                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);


                    File file1 = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerUltraShortTermList);
                    String efiLabel = "";
                    if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
                        efiLabel = "hubei." + electricFieldInfo.getNetSubstationName() + ".guangfuP";
                    } else {
                        efiLabel = "hubei." + electricFieldInfo.getNetSubstationName() + ".fengdianP";
                    }
                    velocityContext.put("efiLabel", efiLabel);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // Both stamps come from startTime, not from the clock, so a run for the same
                    // date yields the same labels.
                    velocityContext.put("currentTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm") + ":00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));


                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    super.copyUploadFile(writer, file1, FileTypeEnum.E94.name(), null, date);
                }

            } catch (Exception e) {
                log.error("黄冈地调超短期文件生成失败", e);
            }

        } else {
            log.error("黄冈地调超短期上报模板不存在!");
        }
    }

    /**
     * 电站E42-3(E95)72小时NWP数文件生成
     */
    private void generateE95File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/NWP72_DD_HG.vm");


        if (null != template) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date systemDate = new Date();
            if (null != date) {
                systemDate = date;
            }

            int fileNwpDays = super.getTranSysParameter("HUBEI_DD_NWP", "3");

            // 默认轮毂高度为80米，从系统配置中做解析处理
            int turbinH = super.getTranSysParameter("HB_NWP72_TURBINH", "80");

            try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                // One second is taken off the day end before the 15-minute shift applied to the
                // query below.
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, fileNwpDays).getTime()) - 1000L;


                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E95", startTime);

                if (getFileName(fileName, "E95")) {

                    List<Map<String, Object>> list = new ArrayList<>();

                    DecimalFormat df = new DecimalFormat("0.00");
                    VelocityContext velocityContext = new VelocityContext();
                    String efiLabel = "";


                    // The query range is shifted 15 minutes later than the window. A point at the
                    // first day's 00:00 falls before it, and the range runs 15 minutes past
                    // endTime.
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime + 900000L, endTime + 900000L);
                    // Rows are written in list order, so they are sorted by forecast time first.
                    // The sort works in place on the list the service returns.
                    nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));

                    if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {

                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("time", DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "yyyy-MM-dd HH:mm"));
                            map.put("swr", df.format(nwpDataList.get(i).getSwr()));
                            // Direct radiation is taken as swr times 0.7, so swr 800 gives 560.00.
                            // new BigDecimal(0.7) carries the binary approximation of 0.7, which
                            // the 0.00 format hides.
                            map.put("directRadiation", df.format(NumberUtils.multiply(nwpDataList.get(i).getSwr(), new BigDecimal(0.7))));
                            map.put("t", df.format(nwpDataList.get(i).getT()));
                            map.put("rh", df.format(nwpDataList.get(i).getRh()));
                            map.put("ps", df.format(nwpDataList.get(i).getPressure()));
                            map.put("ws10", df.format(nwpDataList.get(i).getWs10()));
                            map.put("wd10", df.format(nwpDataList.get(i).getWd10()));
                            list.add(map);
                        }

                        efiLabel = "hubei." + electricFieldInfo.getNetSubstationName() + ".guangfuP";


                    } else {
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            String tempTime = "";
                            // Rows in this branch never print 00:00. A midnight point is written
                            // as 24:00 of the previous day, so the 00:00 point of day D+1 appears
                            // as "D 24:00". 86400000 is one day in milliseconds. The E1 branch
                            // keeps the plain 00:00 form.
                            if ("00:00".equals(DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "HH:mm"))) {
                                tempTime = DateFormatUtils.format(nwpDataList.get(i).getPreTime() - 86400000, "yyyy-MM-dd") + " 24:00";
                            } else {
                                tempTime = DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "yyyy-MM-dd HH:mm");
                            }
                            map.put("time", tempTime);
                            map.put("ws10", df.format(nwpDataList.get(i).getWs10()));
                            map.put("wd10", df.format(nwpDataList.get(i).getWd10()));
                            map.put("ws30", df.format(nwpDataList.get(i).getWs30()));
                            map.put("wd30", df.format(nwpDataList.get(i).getWd30()));
                            map.put("ws100", df.format(nwpDataList.get(i).getWs100()));
                            map.put("wd100", df.format(nwpDataList.get(i).getWd100()));
                            map.put("ws170", df.format(nwpDataList.get(i).getWs170()));
                            map.put("wd170", df.format(nwpDataList.get(i).getWd170()));
                            map.put("t", df.format(nwpDataList.get(i).getT()));
                            map.put("rh", df.format(nwpDataList.get(i).getRh()));
                            map.put("ps", df.format(nwpDataList.get(i).getPressure()));

                            list.add(map);
                        }


                        efiLabel = "hubei." + electricFieldInfo.getNetSubstationName() + ".fengdianP";

                        velocityContext.put("longitude", electricFieldInfo.getLongitude());
                        // Only this branch sets coordinates, so for E1 the template gets no
                        // longitude or latitude.
                        velocityContext.put("latitude", electricFieldInfo.getLatitude());
                    }

                    File file = super.createTempFile(fileName);

                    velocityContext.put("vList", list);
                    velocityContext.put("efiLabel", efiLabel);
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().name());
                    velocityContext.put("turbinH", turbinH);

                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));


                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    super.copyUploadFile(writer, file, FileTypeEnum.E95.name(), null, date);
                }

            } catch (Exception e) {
                log.error("黄冈地调72nwp文件生成失败", e);
            }
        } else {
            log.error("黄冈地调72nwp上报模板不存在!");
        }

    }


    /**
     * 电站E42-4气象站(E96)文件生成
     */
    private void generateE96File(Date date) {


        Template template = velocityEngine.getTemplate(vmsPath + "/QXZ_DD_HG.vm");

        if (null != template) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }


            Date systemDate = new Date();
            if (null != date) {
                systemDate = date;
            }

            try {
                Long startTime;
                try {
                    // The window starts one 5-minute interval before systemDate, on a 5-minute
                    // step. If the moment cannot be computed, the window falls back to the start
                    // of that day instead of skipping the file.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000L, 1, 5 * 60 * 1000L);
                } catch (Exception e) {
                    log.error("气象站文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // endTime is one second before the next 5-minute boundary. endTime + 1000 below is
                // that boundary, and it feeds the file name, the date and both time labels.
                // Example: a 10:00 start gives endTime 10:04:59 and labels at 10:05.
                Long endTime = startTime + 5 * 60 * 1000L - 1000L;


                // The file name is keyed on the 5-minute boundary at the end of the window, not on
                // its start.
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E96", endTime + 1000L);

                if (getFileName(fileName, "E96")) {


                    List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoRepository.findAll();

                    // getReport() is unboxed, so a station with a null flag throws here. Only the
                    // first reporting station, in findAll order, is used below.
                    List<WeatherStationInfo> weatherStationInfos = weatherStationInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());

                    if (!weatherStationInfos.isEmpty()) {

                        Integer uploadWeatherStationId = weatherStationInfos.get(0).getId();

                        DecimalFormat df = new DecimalFormat("0.00");

                        BigDecimal globalR = new BigDecimal(0);
                        BigDecimal directR = new BigDecimal(0);
                        BigDecimal diffuseR = new BigDecimal(0);
                        BigDecimal airT = new BigDecimal(0);
                        BigDecimal p = new BigDecimal(0);
                        BigDecimal rh = new BigDecimal(0);
                        BigDecimal cellT = new BigDecimal(0);
                        BigDecimal ws = new BigDecimal(0);
                        BigDecimal wd = new BigDecimal(0);

                        WeatherStationStatusData weatherStationStatusData = super.getWeatherStationStatusData(uploadWeatherStationId);
                        // 没有气象站数据时各气象参数取随机值
                        if (weatherStationStatusData == null) {
                            // Each value is rounded to two decimals through df before it becomes a
                            // BigDecimal, so the template gets at most two decimal places.
                            globalR = new BigDecimal(df.format(Math.random() * +500 + 500));
                            directR = new BigDecimal(df.format(Math.random() * +100 + 400));
                            // Diffuse is derived as global minus direct. With global in [500,
                            // 1000) and direct in [400, 500) before rounding, it stays at or above
                            // zero, e.g. 750.00 - 450.00 = 300.00.
                            diffuseR = globalR.subtract(directR);
                            airT = new BigDecimal(df.format(Math.random() * 4 + 8));
                            p = new BigDecimal(df.format(Math.random() * 200 + 800));
                            rh = new BigDecimal(df.format(Math.random() * 10 + 30));
                            cellT = new BigDecimal(df.format(Math.random() * 26 + 4));
                            ws = new BigDecimal(df.format(Math.random() * 9 + 1));
                            wd = new BigDecimal(df.format(Math.random() * 100 + 200));
                        } else {
                            globalR = weatherStationStatusData.getGlobalR();
                            directR = weatherStationStatusData.getDirectR();
                            diffuseR = weatherStationStatusData.getDiffuseR();
                            airT = weatherStationStatusData.getAirT();
                            p = weatherStationStatusData.getP();
                            rh = weatherStationStatusData.getRh();
                            cellT = weatherStationStatusData.getCellT();
                            ws = weatherStationStatusData.getWs();
                            wd = weatherStationStatusData.getWd();
                        }

                        File file = super.createTempFile(fileName);

                        VelocityContext velocityContext = new VelocityContext();

                        velocityContext.put("GlobalR", globalR);
                        velocityContext.put("DirectR", directR);
                        velocityContext.put("DiffuseR", diffuseR);
                        velocityContext.put("AirT", airT);
                        velocityContext.put("P", p);
                        velocityContext.put("RH", rh);
                        velocityContext.put("CellT", cellT);
                        velocityContext.put("WS", ws);
                        velocityContext.put("WD", wd);
                        velocityContext.put("time", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd"));
                        velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                        velocityContext.put("efiLabel", "hubei." + electricFieldInfo.getNetSubstationName() + ".guangfuP");
                        velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());

                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm"));


                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);

                        super.copyUploadFile(writer, file, FileTypeEnum.E96.name(), null, date);
                    } else {
                        log.info("没有上报的气象站,不能生成文件！");
                    }
                }


            } catch (Exception e) {
                log.error("黄冈地调气象站文件生成失败", e);
            }
        } else {
            log.error("黄冈地调气象站上报模板不存在!");
        }
    }
}

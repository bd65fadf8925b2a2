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
 * 随州地调文件上报服务类
 */
@Service
public class E42UploadFileService extends BaseUploadFileService implements IUploadFileService {
    private static final Logger log = LoggerFactory.getLogger(E42UploadFileService.class);
    //模板文件路径
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E42";

    private final VelocityEngine velocityEngine;
    private final ForecastPowerShortTermService forecastPowerShortTermService;
    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;
    private final NwpService nwpService;
    private final E42UploadFileRuleService e42UploadFileRuleService;
    private final WeatherStationInfoRepository weatherStationInfoRepository;

    /**
     * 生成短期数据
     */
    private void generateE100File(Date systemDate) {
        // Template lookup and every later step below are guarded separately: a null template is
        // logged and skipped, while any failure inside the try is only logged, so no short-term
        // file is written.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ_DD_SZ.vm");
        if (template != null) {
            // Stays null when the station lookup fails; the later dereferences inside the try then
            // throw and end in the catch at the bottom.
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date collectTime = new Date();
            if (systemDate != null) {
                collectTime = systemDate;
            }
            // With the default of 3, the window runs from the start of tomorrow to the end of the
            // third day ahead, three whole days.
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
            try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(collectTime, 1).getTime());   //明天开始时间
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(collectTime, dqDays).getTime()); //后dqDays天结束时间

                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E100.name(), startTime);
                if (getFileName(fileName, FileTypeEnum.E100.name())) {   //验证当前文件是否需要上报
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerShortTermHisList);

                    String efiLabel = "";
                    // The label suffix depends only on the field type: E1 gets guangfuP and every
                    // other type gets fengdianP.
                    if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
                        efiLabel = "hubei." + electricFieldInfo.getNetSubstationName() + ".guangfuP";
                    } else {
                        efiLabel = "hubei." + electricFieldInfo.getNetSubstationName() + ".fengdianP";
                    }
                    velocityContext.put("efiLabel", efiLabel);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("backupA", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    velocityContext.put("currentTime", DateFormatUtils.format(collectTime, "yyyy-MM-dd_HH:mm:ss"));
                    // uploadTime is tomorrow's date at midnight, the first forecast day, while
                    // currentTime above is the generation moment.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E100.name(), null, systemDate);
                }
            } catch (Exception e) {
                log.error("随州地调短期文件生成失败", e);
            }
        } else {
            log.error("随州地调短期上报模板不存在!");
        }
    }

    /**
     * 生成超短期数据
     */
    private void generateE101File(Date systemDate) {
        File templateFile = null;
        try {
            templateFile = ResourceUtils.getFile(vmsPath + "/CDQ_DD_SZ.vm");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Template template = velocityEngine.getTemplate(templateFile.getPath());
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16"); //选择向未来多少个点进行拼接
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0"); //超短期时间偏移分钟数
            Date collectTime = new Date();
            if (systemDate != null) {
                // The offset is subtracted only when a system date is given. Line 141 adds it
                // back, so for a given date it cancels; for the current time it moves the start
                // later by cdqUpMin minutes.
                collectTime = new Date(systemDate.getTime() - cdqUpMin * 1000 * 60);
            }
            try {
                // The base time is pushed one 15-minute step ahead and passed to getMomentTime
                // with a 15-minute step, so the file starts at a future point, never the current
                // one.
                Long startTime = DateMomentUtil.getMomentTime(collectTime.getTime() + 15 * 60 * 1000 + cdqUpMin * 1000 * 60, 1, 15 * 60 * 1000L);   //超短期起始时间
                // Covers cdqPoint points of 15 minutes; the minus one second keeps the next point
                // out. Example: start 10:00 with 16 points gives an end of 13:59:59.
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000;    //从起始时间往后面推cdqPoint个点

                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E101.name(), startTime);
                if (getFileName(fileName, FileTypeEnum.E101.name())) {   //验证当前文件是否需要上报
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    File file = super.createTempFile(fileName);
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
                    // Both times come from startTime, not from the wall clock, so a rerun for the
                    // same window gives the same header.
                    velocityContext.put("currentTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm") + ":00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E101.name(), null, systemDate);
                }
            } catch (Exception e) {
                log.error("随州地调超短期文件生成失败", e);
            }
        } else {
            log.error("随州地调超短期上报模板不存在!");
        }
    }

    /**
     * 生成72气象数据
     */
    private void generateE102File(Date systemDate) {
        Template template = velocityEngine.getTemplate(vmsPath + "/NWP72_DD_SZ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date collectTime = new Date();
            if (systemDate != null) {
                collectTime = systemDate;
            }
            int fileNwpDays = super.getTranSysParameter("HUBEI_DD_NWP", "3");
            int turbinH = super.getTranSysParameter("HB_NWP72_TURBINH", "80");
            try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(collectTime, 1).getTime());//明天开始时间
                // One second is taken off the end here, and line 203 then moves both bounds 15
                // minutes later, so the query begins at 00:15 of tomorrow instead of 00:00.
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(collectTime, fileNwpDays).getTime()) - 1000;//后fileNwpDays天结束时间
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E102.name(), startTime);

                if (getFileName(fileName, FileTypeEnum.E102.name())) {   //验证当前文件是否需要上报
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    DecimalFormat df = new DecimalFormat("0.00");
                    VelocityContext velocityContext = new VelocityContext();
                    String efiLabel = "";
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime + 15 * 60 * 1000, endTime + 15 * 60 * 1000);
                    // Rows are written in list order, so the records are sorted by forecast time
                    // before the template rows are built.
                    nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
                        //地调光伏模板数据拼接
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("time", DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "yyyy-MM-dd HH:mm"));
                            //直接辐射按总辐射的0.7倍估算
                            map.put("swr", df.format(nwpDataList.get(i).getSwr()));
                            // new BigDecimal(0.7) holds the exact binary value of the double,
                            // which is slightly off 0.7; the two-decimal format hides the
                            // difference.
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
                        //地调风电模板数据拼接
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            String tempTime = "";
                            // The wind template writes midnight as hour 24 of the day before.
                            // Example: a record at 00:00 of day D+1 is written as "D 24:00", so
                            // each day's rows end at 24:00. The solar branch keeps 00:00 as it is.
                            if ("00:00".equals(DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "HH:mm"))) {
                                tempTime = DateFormatUtils.format(nwpDataList.get(i).getPreTime() - 24 * 3600 * 1000, "yyyy-MM-dd") + " 24:00";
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
                        // Coordinates go into the context only for non-E1 fields; the solar branch
                        // does not set them.
                        velocityContext.put("longitude", electricFieldInfo.getLongitude());
                        velocityContext.put("latitude", electricFieldInfo.getLatitude());
                    }
                    File file = super.createTempFile(fileName);
                    velocityContext.put("vList", list);
                    velocityContext.put("efiLabel", efiLabel);
                    // This dereference also throws when the station lookup failed, so the temp
                    // file made just above is never filled.
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().name());
                    velocityContext.put("turbinH", turbinH);
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E102.name(), null, systemDate);
                }
            } catch (Exception e) {
                log.error("随州地调72nwp文件生成失败", e);
            }
        } else {
            log.error("随州地调72nwp上报模板不存在!");
        }
    }

    /**
     * 生成气象站数据
     */
    private void generateE103File(Date systemDate) {
        Template template = velocityEngine.getTemplate(vmsPath + "/QXZ_DD_SZ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date collectTime = new Date();
            if (systemDate != null) {
                collectTime = systemDate;
            }
            try {
                Long startTime;
                try {
                    // Aligns the base time, one 5-minute step back, to a 5-minute point. If the
                    // step calculation throws, the window falls back to the start of the current
                    // day instead of stopping.
                    startTime = DateMomentUtil.getMomentTime(collectTime.getTime() - 5 * 60 * 1000, 1, 5 * 60 * 1000L);
                } catch (Exception e) {
                    log.error("随州气象站文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(collectTime.getTime());
                }
                // The window is one 5-minute step minus one second. Example: start 10:05 gives end
                // 10:09:59.
                Long endTime = startTime + 300 * 1000 - 1000;
                // The name time is endTime + 1 s + 5 min, two steps after the start. Example:
                // start 10:05 gives a name time of 10:15, the same moment used for currentTime and
                // uploadTime below.
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E103.name(), endTime + 1000 + 5 * 60 * 1000);
                if (getFileName(fileName, FileTypeEnum.E103.name())) {   //验证当前文件是否需要上报
                    List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoRepository.findAll();//气象站信息
                    // Only stations marked for reporting are kept, and only the first of them
                    // supplies the data. When none is marked, no file is written and only an info
                    // line is logged.
                    List<WeatherStationInfo> weatherStationInfos = weatherStationInfoList.stream().filter(w -> (w.getReport())).collect(Collectors.toList());
                    if (!weatherStationInfos.isEmpty()) {
                        Integer uploadWeatherStationId = weatherStationInfos.get(0).getId();
                        DecimalFormat df = new DecimalFormat("0.00");
                        //9个气象参数
                        BigDecimal globalR = new BigDecimal(0);
                        BigDecimal directR = new BigDecimal(0);;
                        BigDecimal diffuseR = new BigDecimal(0);
                        BigDecimal airT = new BigDecimal(0);
                        BigDecimal p = new BigDecimal(0);;
                        BigDecimal rh = new BigDecimal(0);;
                        BigDecimal cellT = new BigDecimal(0);;
                        BigDecimal ws = new BigDecimal(0);
                        BigDecimal wd = new BigDecimal(0);

                        //无实测数据时按范围生成随机值
                        WeatherStationStatusData weatherStationStatusData = super.getWeatherStationStatusData(uploadWeatherStationId);
                        if (weatherStationStatusData == null) {
                            // Fallback ranges: global 500 to 1000, direct 400 to 500, air
                            // temperature 8 to 12, pressure 800 to 1000, humidity 30 to 40, cell
                            // temperature 4 to 30, wind speed 1 to 10, wind direction 200 to 300.
                            // Each value is rounded to two decimals.
                            globalR = new BigDecimal(df.format(Math.random() * 500 + 500));
                            directR = new BigDecimal(df.format(Math.random() * 100 + 400));
                            // Diffuse is taken as global minus direct so that global = direct +
                            // diffuse holds. Global never drops below 500.00 and direct never goes
                            // above 500.00, so the difference is never negative.
                            diffuseR = globalR.subtract(directR);
                            airT = new BigDecimal(df.format(Math.random() * 4 + 8));
                            p = new BigDecimal(df.format(Math.random() * 200 + 800));
                            rh = new BigDecimal(df.format(Math.random() * 10 + 30));
                            cellT = new BigDecimal(df.format(Math.random() * 26 + 4));
                            ws = new BigDecimal(df.format(Math.random() * 9 + 1));
                            wd = new BigDecimal(df.format(Math.random() * 100 + 200));
                        } else {
                            // Measured values are passed through as stored, with no rounding,
                            // unlike the two-decimal random values above.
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
                        //9个气象参数
                        velocityContext.put("GlobalR", globalR);
                        velocityContext.put("DirectR", directR);
                        velocityContext.put("DiffuseR", diffuseR);
                        velocityContext.put("AirT", airT);
                        velocityContext.put("P", p);
                        velocityContext.put("RH", rh);
                        velocityContext.put("CellT", cellT);
                        velocityContext.put("WS", ws);
                        velocityContext.put("WD", wd);
                        // The date comes from the end of the window plus one second, so a window
                        // ending at 23:59:59 is labelled with the next day.
                        velocityContext.put("time", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd"));
                        velocityContext.put("sign", electricFieldInfo.getNetSubstationName());//场站标识
                        // The label always uses guangfuP here, whatever the field type, unlike the
                        // other three files.
                        velocityContext.put("efiLabel", "hubei." + electricFieldInfo.getNetSubstationName() + ".guangfuP");
                        velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000 + 5 * 60 * 1000, "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000 + 5 * 60 * 1000, "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E103.name(), null, systemDate);
                    }  else{
                        log.info("没有上报的气象站,不能生成文件！");
                    }
                }
            } catch (Exception e) {
                log.error("随州地调气象站文件生成失败", e);
            }
        } else {
            log.error("随州地调气象站上报模板不存在!");
        }
    }
}

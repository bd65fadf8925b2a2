package com.evravex.ipfcst.fileupload.service.E42;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.core.util.NumberUtils;
import com.evravex.ipfcst.common.data.constant.enums.ElectricFieldTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.InverterInfo;
import com.evravex.ipfcst.common.data.entity.InverterStatusData;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E42UploadFileRuleService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
import com.evravex.ipfcst.console.service.InverterInfoService;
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
import org.hibernate.service.spi.ServiceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.ResourceUtils;

/**
 * Builds the E142 ultra-short-term, E143 NWP, E234 weather station and E235 inverter files from
 * the Velocity templates under vmsPath. Each generator logs its own failures and never throws to
 * the caller.
 */
@Service
public class E42UploadFileService extends BaseUploadFileService implements IUploadFileService {

    private static final Logger log = LoggerFactory.getLogger(E42UploadFileService.class);

    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E42";

    private final VelocityEngine velocityEngine;

    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;
    private final NwpService nwpService;
    private final E42UploadFileRuleService e42UploadFileRuleService;

    private final WeatherStationInfoRepository weatherStationInfoRepository;
    private final InverterInfoService inverterInfoService;

    /**
     * 湖北孝感地调 E-142超短期
     */
    private void generateE142File(Date date) {
        File file1 = null;
        try {
            file1 = ResourceUtils.getFile(vmsPath + "/CDQ_DD_SZ.vm");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // A missing template file leaves the template null, and only the error in the else branch
        // is logged.
        Template template = file1 == null ? null : velocityEngine.getTemplate(file1.getPath());
        if (null != template) {
            ElectricField electricFieldInfo = null;
            try {
                // On failure the field stays null, and the first read of its members below throws
                // inside the try. The run then ends in the generation-failure log.
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);

            }

            // A null date means now. A given date regenerates the file for that moment.
            Date systemDate = new Date();
            if (null != date) {
                systemDate = date;
            }
            //e142参数从系统参数中取
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            int cdqUpMin = 30;
            try {
                // The time passed in is now plus 15 minutes plus the 30-minute lead, aligned to a
                // 15-minute moment by DateMomentUtil. At 10:07 the value passed in is 10:52.
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 15 * 60 * 1000 + cdqUpMin * 1000 * 60, 1, 15 * 60 * 1000L);
                // The window holds cdqPoint quarter-hours and ends one second before the next one.
                // With the default 16 points it spans 4 hours minus 1 second. The product is
                // computed in int before widening, so it stays exact only up to 2386 points.
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000L;


                // The E142 file name is keyed to startTime, the first forecast point.
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E142", startTime);

                if (getFileName(fileName, "E142")) {
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    //获取文件路径
                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();

                    velocityContext.put("vList", forecastPowerUltraShortTermList);
                    String efiLabel = "";
                    //efiLabel 展示地点,按光伏/风电区分
                    if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
                        efiLabel = "hubei." + electricFieldInfo.getNetSubstationName() + ".guangfuP";
                    } else {
                        efiLabel = "hubei." + electricFieldInfo.getNetSubstationName() + ".fengdianP";
                    }

                    velocityContext.put("efiLabel", efiLabel);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    //起始时刻,精确到分
                    velocityContext.put("currentTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm") + ":00");
                    //上报时间
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));


                    StringWriter writer = new StringWriter();

                    template.merge(velocityContext, writer);

                    // The original date argument is handed on, so it may be null even though
                    // systemDate never is.
                    super.copyUploadFile(writer, file, FileTypeEnum.E142.name(), null, date);
                }
            } catch (Exception e) {
                log.error("孝感地调超短期文件生成失败", e);
            }

        } else {
            log.error("孝感地调超短期上报模板不存在!");
        }


    }

    /**
     * 湖北孝感地调 E-143NWP气象
     */
    private void generateE143File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/NWP72_DD_SZ.vm");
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
            int turbinH = super.getTranSysParameter("HB_NWP72_TURBINH", "80");
            try {
                //次日 00:00:00 起始时间戳
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                //结束时间戳
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, fileNwpDays).getTime()) - 1000;

                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E143", startTime);

                if (getFileName(fileName, "E143")) {
                    List<Map<String, Object>> list = new ArrayList<>();
                    //格式
                    DecimalFormat df = new DecimalFormat("0.00");

                    VelocityContext velocityContext = new VelocityContext();
                    String efiLabel = "";
                    // The query is shifted 15 minutes later, so it starts at the first
                    // quarter-hour after midnight and reaches far enough to take the 00:00 point
                    // after the last day. The wind branch writes that point as 24:00.
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime + 15 * 60 * 1000, endTime + 15 * 60 * 1000);
                    // Sorted by forecast time so the rows are written in time order whatever order
                    // the service returns.
                    nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    //光伏
                    if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, Object> map = new HashMap<>();
//                            * <time>yyyy-MM-dd HH:mm</time>
                            map.put("time", DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "yyyy-MM-dd HH:mm"));
//                            * <swr>475.037536621094</swr>
                            map.put("swr", df.format(nwpDataList.get(i).getSwr()));
//                            * <directRadiation>473</directRadiation>     取swr的0.7倍
                            map.put("directRadiation", df.format(NumberUtils.multiply(nwpDataList.get(i).getSwr(), new BigDecimal(0.7))));
//                            * <t>7.1</t>
                            map.put("t", df.format(nwpDataList.get(i).getT()));
//                            * <rh>1.6</rh>
                            map.put("rh", df.format(nwpDataList.get(i).getRh()));
//                            * <ps>974.2</ps>
                            map.put("ps", df.format(nwpDataList.get(i).getPressure()));
//                            * <ws10>3.5</ws10>
                            map.put("ws10", df.format(nwpDataList.get(i).getWs10()));
//                            * <wd10>44</wd10>
                            map.put("wd10", df.format(nwpDataList.get(i).getWd10()));
                            list.add(map);
                        }
                        //光伏文件中展示地点
                        efiLabel = "hubei." + electricFieldInfo.getNetSubstationName() + ".guangfuP";
                    } else {
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            //风电时间跨天到第二天 00:00 这点记为前一天 24:00
                            Map<String, Object> map = new HashMap<>();
//                            * <time>yyyy-MM-dd 24:00</time>
                            String tempTime = "";
                            // A point at exactly 00:00 is written as 24:00 of the previous day, by
                            // formatting the date of a moment 86,400,000 ms earlier.
                            if ("00:00".equals(DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "HH:mm"))) {
                                tempTime = DateFormatUtils.format(nwpDataList.get(i).getPreTime() - 86400 * 1000, "yyyy-MM-dd") + " 24:00";
                            } else {
                                tempTime = DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "yyyy-MM-dd HH:mm");
                            }
                            map.put("time", tempTime);
//                            * <ws10>3.5</ws10>
                            map.put("ws10", df.format(nwpDataList.get(i).getWs10()));
//                            * <wd10>44</wd10>
                            map.put("wd10", df.format(nwpDataList.get(i).getWd10()));
//                            * <ws30>3.5</ws30>
                            map.put("ws30", df.format(nwpDataList.get(i).getWs30()));
//                            * <wd30>40</wd30>
                            map.put("wd30", df.format(nwpDataList.get(i).getWd30()));
//                            * <ws100>5.8</ws100>
                            map.put("ws100", df.format(nwpDataList.get(i).getWs100()));
//                            * <wd100>46</wd100>
                            map.put("wd100", df.format(nwpDataList.get(i).getWd100()));
//                            * <ws170>7.3</ws170>
                            map.put("ws170", df.format(nwpDataList.get(i).getWs170()));
//                            * <wd170>46</wd170>
                            map.put("wd170", df.format(nwpDataList.get(i).getWd170()));

//                            * <t>8.1</t>
                            map.put("t", df.format(nwpDataList.get(i).getT()));
//                            * <rh>2.5</rh>
                            map.put("rh", df.format(nwpDataList.get(i).getRh()));
//                            * <ps>981.0</ps>
                            map.put("ps", df.format(nwpDataList.get(i).getPressure()));
                            list.add(map);
                        }
                        //风电文件中展示地点  "hubei.***(场站名).fengdianP"
                        efiLabel = "hubei." + electricFieldInfo.getNetSubstationName() + ".fengdianP";

                        // Only the wind file receives coordinates. The photovoltaic template gets
                        // none.
                        velocityContext.put("longitude", electricFieldInfo.getLongitude());
                        velocityContext.put("latitude", electricFieldInfo.getLatitude());
                    }

                    //获取文件路径
                    File file = super.createTempFile(fileName);

                    velocityContext.put("vList", list);
                    velocityContext.put("efiLabel", efiLabel);

                    // The type name goes with the rows because photovoltaic and wind rows carry
                    // different keys.
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().name());
                    velocityContext.put("turbinH", turbinH);

                    // The upload date is the first forecast day, that is the day after systemDate.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));


                    StringWriter writer = new StringWriter();

                    template.merge(velocityContext, writer);

                    super.copyUploadFile(writer, file, FileTypeEnum.E143.name(), null, date);


                }

            } catch (Exception e) {
                log.error("孝感地调72nwp文件生成失败", e);
            }

        } else {
            log.error("孝感地调72nwp上报模板不存在!");
        }


    }

    /**
     * 湖北孝感地调 E-234气象站
     */
    private void generateE234File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/QXZ_DD_SZ.vm");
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
                    // 取当前时间前5分钟时刻
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000, 1, 5 * 60 * 1000L);
                } catch (Exception e) {
                    log.error("随州气象站文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime + 5 * 60 * 1000 - 1000L;

                // The file is named after the moment 10 minutes past startTime. With startTime
                // 10:00 the data window is 10:00:00 to 10:04:59 and the name uses 10:10.
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E234", endTime + 1000L + 5 * 60 * 1000);

                if (getFileName(fileName, "E234")) {

                    List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoRepository.findAll();

                    // Only stations whose report flag is true are kept. The flag is unboxed, so a
                    // null flag throws and ends the run in the outer catch.
                    List<WeatherStationInfo> weatherStationInfos = weatherStationInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());

                    // With no reporting station, no file is written and only an info line is
                    // logged.
                    if (!weatherStationInfos.isEmpty()) {
                        //上报气象站  多个气象站只取第一个
                        Integer uploadWeatherStationId = weatherStationInfos.get(0).getId();
                        //格式
                        DecimalFormat df = new DecimalFormat("0.00");
                        //数据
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

                        if (null == weatherStationStatusData) {
                            //无实时数据时生成模拟数据
                            //MOCK:实时   控制 500~1000, 直接辐射 400~500
                            globalR = new BigDecimal(df.format(Math.random() * 500 + 500));
                            directR = new BigDecimal(df.format(Math.random() * 100 + 400));
                            // Global radiation is drawn from 500 to 1000 and direct from 400 to
                            // 500, so diffuse stays between 0 and 600. For example 750.00 minus
                            // 450.00 gives 300.00.
                            diffuseR = globalR.subtract(directR);
                            //MOCK:实时   控制 8~12
                            airT = new BigDecimal(df.format(Math.random() * 4 + 8));
                            //MOCK:实时   控制 800~1000
                            p = new BigDecimal(df.format(Math.random() * 200 + 800));
                            //MOCK:实时   控制 30~40
                            rh = new BigDecimal(df.format(Math.random() * 10 + 30));
                            //MOCK:实时   控制 4~30
                            cellT = new BigDecimal(df.format(Math.random() * 26 + 4));
                            //MOCK:实时   控制 1~10
                            ws = new BigDecimal(df.format(Math.random() * 9 + 1));
                            //MOCK:实时   控制 200~300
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


                        //获取文件路径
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

                        //time=时刻 精确到日
                        velocityContext.put("time", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd"));
                        // The sign here is the substation name, not the field's sign used in the
                        // ultra-short-term file.
                        velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                        // The label is always guangfuP for this file, whatever the field type.
                        velocityContext.put("efiLabel", "hubei." + electricFieldInfo.getNetSubstationName() + ".guangfuP");
                        velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                        //生成文件时刻
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000L + 5 * 60 * 1000, "yyyy-MM-dd_HH:mm") + ":00");


                        //上报时间 精确到分,5分钟制
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L + 5 * 60 * 1000, "yyyy-MM-dd_HH:mm"));


                        StringWriter writer = new StringWriter();

                        template.merge(velocityContext, writer);

                        super.copyUploadFile(writer, file, FileTypeEnum.E234.name(), null, date);
                    } else {
                        log.info("没有上报的气象站,不能生成文件！");
                    }
                }
            } catch (
                    Exception e) {
                log.error("孝感地调气象站文件生成失败", e);
            }

        } else {
            log.error("孝感地调气象站上报模板不存在!");
        }
    }

    /**
     * 逆变器
     */
    private void generateE235File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/NBQ_DD_SZ.vm");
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
                    // 取当前时间前5分钟时刻
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000, 1, 5 * 60 * 1000L);
                } catch (ServiceException e) {
                    log.error("随州逆变器文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime + 5 * 60 * 1000 - 1000L;

                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E235", endTime + 1000L + 5 * 60 * 1000);

                if (getFileName(fileName, "E235")) {
                    //NBQ 逆变器
                    List<Map<String, String>> dtaInverterList = new ArrayList<>();
                    // Every reporting inverter gets one row, in the order getAll returns them.
                    List<InverterInfo> inverterInfos = inverterInfoService.getAll();
                    // Only inverters whose report flag is true are kept. A null flag throws while
                    // unboxing, as for the weather stations.
                    List<InverterInfo> filterInverterInfoList = inverterInfos.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if (filterInverterInfoList.size() > 0) {
                        for (InverterInfo inverterInfo : filterInverterInfoList) {
                            Map<String, String> map = new HashMap<>();
//              k                      NbqNum: 4
                            map.put("name", inverterInfo.getName());
//              1                      GroupSeries: 1
                            map.put("groupSeries", (inverterInfo.getGroupSeries() ? "1" : "0"));
                            //格式 0.00
                            DecimalFormat df = new DecimalFormat("0.00");
                            //逆变器该点接口数据
                            InverterStatusData inverterStatusData = super.getInverterStatusData(inverterInfo.getId());
                            if (null != inverterStatusData) {

//              0                      status: 0
                                map.put("status", inverterStatusData.getStatus().toString());
//              457.24                 NbqActivePower: 457.24
                                map.put("NbqActivePower", df.format(inverterStatusData.getActivePower()));
//              0.00                   NbqReActivePower: 0
                                map.put("NbqReActivePower", df.format(inverterStatusData.getReactivePower()));
//              1000.0                 Voltage: 1000.00
                                map.put("Voltage", df.format(inverterStatusData.getVoltage()));
//              0                      GalvanicCurrent: 0
                                map.put("GalvanicCurrent", df.format(inverterStatusData.getElectricalCurrent()));
                            } else {
                                //无接口数据时状态为3,其余取0
                                map.put("status","3");
                                // These zeros are written as plain "0", not in the 0.00 format
                                // used for real readings.
                                map.put("NbqActivePower", "0");
                                map.put("NbqReActivePower", "0");
                                map.put("Voltage", "0");
                                map.put("GalvanicCurrent", "0");
                            }
                            dtaInverterList.add(map);
                        }


                        //获取文件路径
                        File file = super.createTempFile(fileName);

                        VelocityContext velocityContext = new VelocityContext();

                        velocityContext.put("vList", dtaInverterList);
                        velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                        velocityContext.put("capacity", electricFieldInfo.getCapacity());
                        //电站标识
                        velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                        //生成时刻 年-月-日_时:分
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000L + 5 * 60 * 1000, "yyyy-MM-dd_HH:mm") + ":00");

                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L + 5 * 60 * 1000, "yyyy-MM-dd_HH:mm"));


                        StringWriter writer = new StringWriter();

                        template.merge(velocityContext, writer);

                        super.copyUploadFile(writer, file, FileTypeEnum.E235.name(), null, date);
                    } else {
                        log.info("没有上报的逆变器,不能生成文件！");
                    }


                }
            } catch (
                    Exception e) {
                log.error("孝感逆变器文件生成失败", e);
            }

        } else {
            log.error("孝感逆变器上报模板不存在!");
        }

    }
}

package com.evravex.ipfcst.fileupload.service.E42;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.constant.enums.ElectricFieldTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.InverterInfo;
import com.evravex.ipfcst.common.data.entity.InverterStatusData;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E42UploadFileRuleService;
import com.evravex.ipfcst.console.service.InverterInfoService;
import com.evravex.ipfcst.console.service.NwpService;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.File;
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

/**
 * Builds the E227 NWP forecast, E230 weather station and E231 inverter upload files. Each merges
 * data into a Velocity template under vmsPath and passes the text to copyUploadFile. Each
 * generator logs its own failures and does not rethrow.
 */
@Service
public class E42UploadFileService extends BaseUploadFileService implements IUploadFileService {

    private final static Logger log = LoggerFactory.getLogger(E42UploadFileService.class);

    private final VelocityEngine velocityEngine;

    private final NwpService nwpService;

    /**
     * Templates are looked up under the resource base path in /vms/E42, so the .vm files must
     * exist there.
     */
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E42";

    private final E42UploadFileRuleService e42UploadFileRuleService;

    private final WeatherStationInfoRepository weatherStationInfoRepository;

    private final InverterInfoService inverterInfoService;

    //NWP预测文件
    private void generateE227File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/NWP72_YC.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                // If the lookup fails, electricFieldInfo stays null. Its later use throws inside
                // the try below, which logs the error, and no file is written.
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }

            // Parameters are read as strings with defaults and returned as ints: 3 forecast days
            // and an 80 hub height.
            int fileNwpDays = super.getTranSysParameter("FILE_NWP_DAYS", "3");
            int turbinH = super.getTranSysParameter("HB_NWP72_TURBINH", "80");

            try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                // The range runs from the start of the next day to the last time of day systemDate
                // + fileNwpDays, less one second. With the default 3 on day D, it covers D+1 00:00
                // through the end of D+3.
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, fileNwpDays).getTime()) - 1000;
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E227", startTime);
                // The file is built only when getFileName returns true for this name and type.
                // Otherwise the method does nothing.
                if(getFileName(fileName, "E227")){
                    List<Map<String, Object>> list = new ArrayList<>();
                    DecimalFormat df = new DecimalFormat("0.00");
                    VelocityContext velocityContext = new VelocityContext();
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime, endTime);
                    // Rows are written in ascending forecast time, whatever order the query
                    // returns.
                    nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));

                    if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) { //光伏电站
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("time", DateFormatUtils.format( nwpDataList.get(i).getPreTime().longValue(), "yyyy/MM/dd_HH:mm"));
                            // GlobalR is the sum of direct and diffuse radiation, added as floats
                            // before formatting. Example: 600.5 + 120.25 gives "720.75".
                            map.put("GlobalR", df.format(nwpDataList.get(i).getDirectRadiation().floatValue() + nwpDataList.get(i).getDiffuseRadiation().floatValue()) );
                            map.put("DirectR", df.format(nwpDataList.get(i).getDirectRadiation()) );
                            map.put("DiffuseR", df.format(nwpDataList.get(i).getDiffuseRadiation()) );
                            map.put("t", df.format(nwpDataList.get(i).getT()) );
                            map.put("rh", df.format(nwpDataList.get(i).getRh()) );
                            map.put("p", df.format(nwpDataList.get(i).getPressure()) );
                            map.put("ws", df.format(nwpDataList.get(i).getWs10() ));
                            map.put("wd", df.format(nwpDataList.get(i).getWd10() ));

                            list.add(map);
                        }
                    } else { //风电场
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("time", DateFormatUtils.format( nwpDataList.get(i).getPreTime().longValue(), "yyyy/MM/dd_HH:mm") );
                            map.put("ws10", df.format(nwpDataList.get(i).getWs10()) );
                            map.put("wd10", df.format(nwpDataList.get(i).getWd10()) );
                            map.put("ws30", df.format(nwpDataList.get(i).getWs30()) );
                            map.put("wd30", df.format(nwpDataList.get(i).getWd30()) );
                            map.put("ws100", df.format(nwpDataList.get(i).getWs100()) );
                            map.put("wd100", df.format(nwpDataList.get(i).getWd100()) );
                            map.put("ws170", df.format(nwpDataList.get(i).getWs170()) );
                            map.put("wd170", df.format(nwpDataList.get(i).getWd170()) );
                            map.put("t", df.format(nwpDataList.get(i).getT()) );
                            map.put("rh", df.format(nwpDataList.get(i).getRh()) );
                            map.put("ps", df.format(nwpDataList.get(i).getPressure() ));

                            // -99 stays as the value, written as "-99.00", when turbinH is not one
                            // of the heights listed below.
                            BigDecimal turbinWS = new BigDecimal(-99);
                            BigDecimal turbinWD = new BigDecimal(-99);

                            // turbinH comes from HB_NWP72_TURBINH (default 80). Only 10, 30, 50,
                            // 70, 80, 90, 100 and 170 select a height.
                            switch (turbinH) {
                                case 10:
                                    turbinWS = nwpDataList.get(i).getWs10();
                                    turbinWD = nwpDataList.get(i).getWd10();
                                    break;
                                case 30:
                                    turbinWS = nwpDataList.get(i).getWs30();
                                    turbinWD = nwpDataList.get(i).getWd30();
                                    break;
                                case 50:
                                    turbinWS = nwpDataList.get(i).getWs50();
                                    turbinWD = nwpDataList.get(i).getWd50();
                                    break;
                                case 70:
                                    turbinWS = nwpDataList.get(i).getWs70();
                                    turbinWD = nwpDataList.get(i).getWd70();
                                    break;
                                case 80:
                                    turbinWS = nwpDataList.get(i).getWs80();
                                    turbinWD = nwpDataList.get(i).getWd80();
                                    break;
                                case 90:
                                    turbinWS = nwpDataList.get(i).getWs90();
                                    turbinWD = nwpDataList.get(i).getWd90();
                                    break;
                                case 100:
                                    turbinWS = nwpDataList.get(i).getWs100();
                                    turbinWD = nwpDataList.get(i).getWd100();
                                    break;
                                case 170:
                                    turbinWS = nwpDataList.get(i).getWs170();
                                    turbinWD = nwpDataList.get(i).getWd170();
                                    break;
                                default:
                                    break;
                            }

                            map.put("turbinWS", df.format(turbinWS));
                            map.put("turbinWD", df.format(turbinWD));

                            list.add(map);
                        }
                    }

                    File file = super.createTempFile(fileName);

                    velocityContext.put("vList", list);
                    velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().toString());
                    // currentTime is the supplied date if one was given, otherwise the current
                    // time.
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));

                    // uploadTime is midnight of the first forecast day, which is the day after
                    // systemDate.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // The original date argument is passed on unchanged, even when it is null,
                    // rather than systemDate.
                    super.copyUploadFile(writer, file, FileTypeEnum.E227.name(), null, date);
                }
            } catch (Exception e) {
                log.error("宜昌地调NWP文件生成失败", e);
            }

        } else {
            log.error("宜昌地调NWP上报模板不存在!");
        }
    }

    //气象站监测数据
    private void generateE230File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/QXZ_DD_YC.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }

            try {
                Long startTime = null;
                try {
                    // Any exception from the moment calculation falls back to the start of
                    // systemDate's day, so a file is still produced.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000, 1, 5 * 60 * 1000);
                } catch (Exception e) {
                    log.error("气象站文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // The window is five minutes minus one second, and files are stamped at endTime +
                // 1000, the window's end. If startTime is 10:05:00, endTime is 10:09:59 and name
                // and times use 10:10.
                Long endTime = startTime + 5 * 60 * 1000 - 1000;
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E230", endTime + 1000 );
                if (getFileName(fileName, "E230")) {
                    List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoRepository.findAll();
                    // Only stations flagged for reporting count. If there are none, no file is
                    // produced.
                    List<WeatherStationInfo> weatherStationInfos = weatherStationInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if (weatherStationInfos.isEmpty()) {
                        log.info("没有上报的气象站,不能生成文件！");
                    } else {
                        // Only the first station with the report flag is used, even when several
                        // have it.
                        Integer uploadWeatherStationId = weatherStationInfos.get(0).getId();
                        WeatherStationStatusData weatherStationStatusData = super.getWeatherStationStatusData(uploadWeatherStationId);
                        DecimalFormat df = new DecimalFormat("0.00");

                        BigDecimal globalR;
                        BigDecimal directR;
                        BigDecimal diffuseR;
                        BigDecimal airT;
                        BigDecimal p;
                        BigDecimal rh;
                        BigDecimal cellT;
                        BigDecimal ws;
                        BigDecimal wd;

                        // 无实时数据时使用随机模拟值
                        if (weatherStationStatusData == null) {
                            // Simulated ranges: globalR 500–1000 and directR 400–500. After
                            // rounding, globalR is at least 500.00 and directR at most 500.00, so
                            // the diffuseR difference is never negative.
                            globalR = new BigDecimal(df.format((Math.random() * 500) + 500));
                            directR = new BigDecimal(df.format((Math.random() * 100) + 400));
                            diffuseR = globalR.subtract(directR);
                            airT = new BigDecimal(df.format((Math.random() * 4) + 8));
                            p = new BigDecimal(df.format((Math.random() * 200) + 800));
                            rh = new BigDecimal(df.format((Math.random() * 10) + 30));
                            cellT = new BigDecimal(df.format((Math.random() * 26) + 4));
                            ws = new BigDecimal(df.format((Math.random() * 9) + 1));
                            wd = new BigDecimal(df.format((Math.random() * 100) + 200));
                        } else {
                            globalR = weatherStationStatusData.getGlobalR();
                            directR =  weatherStationStatusData.getDirectR();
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
                        velocityContext.put("globalR", globalR);
                        velocityContext.put("directR", directR);
                        velocityContext.put("diffuseR", diffuseR);
                        velocityContext.put("airT", airT);
                        velocityContext.put("p", p);
                        velocityContext.put("rh", rh);
                        velocityContext.put("cellT", cellT);
                        velocityContext.put("ws", ws);
                        velocityContext.put("wd", wd);
                        velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                        // Seconds are forced to ":00", because the window end always falls on a
                        // whole minute.
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);

                        super.copyUploadFile(writer, file, FileTypeEnum.E230.name(), null, date);
                    }
                }
            } catch (Exception e) {
                log.error("气象站文件生成失败", e);
            }

        } else {
            log.error("气象站上报模板不存在!");
        }
    }

    //逆变器监测数据
    private void generateE231File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/NBQ_DD_YC.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }

            try {
                Long startTime = null;
                try {
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000, 1, 5 * 60 * 1000);
                } catch (ServiceException e) {
                    log.error("逆变器文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime + 5 * 60 * 1000 - 1000;
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E231", endTime + 1000 );
                if (getFileName(fileName, "E231")) {
                    List<Map<String, String>> dtaInverterList = new ArrayList<>();
                    List<InverterInfo> inverterInfos = inverterInfoService.getAll();
                    List<InverterInfo> filterInverterInfoList = inverterInfos.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    // cap sums the capacity of the reporting inverters only and is divided by 1000
                    // before output. Three inverters of 500 give 1500 / 1000, shown as "1.5".
                    BigDecimal cap = new BigDecimal(0);
                    // With no reporting inverters, nothing is written and only an info line is
                    // logged.
                    if (filterInverterInfoList.size() > 0) {
                        for (InverterInfo inverterInfo : filterInverterInfoList) {
                            Map<String, String> map = new HashMap<>();
                            map.put("name", inverterInfo.getName());
                            // The groupSeries flag is written as "1" or "0".
                            map.put("groupSeries", inverterInfo.getGroupSeries() ? "1" : "0");
                            cap = cap.add(inverterInfo.getCapacity());
                            InverterStatusData inverterStatusData = super.getInverterStatusData(inverterInfo.getId());
                            DecimalFormat df = new DecimalFormat("0.00");
                            if (inverterStatusData != null) {
                                // A value of -99 marks a missing reading and is written as 0; any
                                // other value is divided by 1000. compareTo ignores scale, so
                                // -99.00 also matches. Example: 250000 becomes "250.00".
                                map.put("NbqActivePower", df.format(inverterStatusData.getActivePower().compareTo(new BigDecimal(-99)) == 0 ? 0 : inverterStatusData.getActivePower().divide(new BigDecimal(1000))));
                                map.put("NbqReActivePower", df.format(inverterStatusData.getReactivePower().compareTo(new BigDecimal(-99)) == 0 ? 0 : inverterStatusData.getReactivePower().divide(new BigDecimal(1000))));
                                map.put("Voltage", df.format(inverterStatusData.getVoltage().compareTo(new BigDecimal(-99)) == 0 ? 0 : inverterStatusData.getVoltage()));
                                map.put("GalvanicCurrent", df.format(inverterStatusData.getElectricalCurrent().compareTo(new BigDecimal(-99)) == 0 ? 0 : inverterStatusData.getElectricalCurrent()));
                                // Status comes from the already formatted two-decimal string:
                                // above 0.00 gives "0", otherwise "2". A raw 4 divided by 1000 is
                                // 0.004, which formats to "0.00" and is reported as "2".
                                BigDecimal bd = new BigDecimal(map.get("NbqActivePower"));
                                if ((bd.compareTo(new BigDecimal(0))) == 1) {
                                    map.put("status", "0");
                                } else {
                                    map.put("status", "2");
                                }
                            } else {
                                map.put("status", "2");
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
                        DecimalFormat df = new DecimalFormat("0.0");
                        // Dividing by 1000 always terminates, so BigDecimal.divide without a scale
                        // cannot throw here.
                        cap = cap.divide(new BigDecimal(1000));
                        velocityContext.put("cap", df.format(cap));
                        velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                        // capacity is the station's own value, while cap is derived from the
                        // inverter list. The two are passed separately.
                        velocityContext.put("capacity", electricFieldInfo.getCapacity());
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);

                        super.copyUploadFile(writer, file, FileTypeEnum.E231.name(), null, date);
                    } else {
                        log.info("没有上报的逆变器,不能生成文件！");
                    }
                }
            } catch (Exception e) {
                log.error("逆变器文件生成失败", e);
            }
        } else {
            log.error("逆变器上报模板不存在!");
        }
    }

}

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
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.entity.WindTurbineStatusData;
import com.evravex.ipfcst.common.data.repository.WindTurbineInfoRepository;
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
import org.hibernate.service.spi.ServiceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.ResourceUtils;

/**
 * Builds the E42 report files E67 to E70 from Velocity templates under vmsPath. A method writes
 * its file only when getFileName accepts the name and type, and it logs any failure instead of
 * throwing it.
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
    private final WindTurbineInfoRepository windTurbineInfoRepository;


    /**
     * 单机上报文件（单机）【每5分钟一个文件】
     */
    private void generateE67File(Date date) {
        // The template path is relative to vmsPath, so renaming the template or moving the vms/E42
        // directory stops this file from being built.
        Template template = velocityEngine.getTemplate(vmsPath+"/DJ.vm");
        if (template != null) {
            //场站信息
            ElectricField electricFieldInfo = null;
            try {
                // A failed station lookup is only logged, and the method carries on with a null
                // station.
                electricFieldInfo = super.getElectricField();
            }catch (BusinessException e){
                log.error("场站获取失败",e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate=date;
            }

            try {
                Long startTime;
                try {
                    // The time is moved back five minutes before DateMomentUtil aligns it to the
                    // five-minute step, so the window is a five-minute interval tied to the
                    // previous slot.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - (1000 * 60 * 5), 1, 1000L * 60 * 5);
                } catch (ServiceException e) {
                    log.error("单机文件生成时刻步长错误", e);
                    // If alignment fails, the window falls back to the start of the day.
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                // The end is the last second of the window, inclusive. Adding one second gives the
                // next boundary, which the file name and uploadTime use. For example, a start of
                // 10:00:00 gives an end of 10:04:59 and a stamp of 10:05.
                Long endTime = startTime + 1000L * 60 * 5 - 1000L;
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E67.name(), endTime + 1000L);
                if (getFileName(fileName, FileTypeEnum.E67.name())) {
                    List<Map<String, String>> vList = new ArrayList<>();

                    List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoRepository.findAllByOrderByIdAsc();
                    // Only turbines whose report flag is set go into the file, in ascending id
                    // order.
                    List<WindTurbineInfo> filterWindInfoList = windTurbineInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());

                    DecimalFormat df = new DecimalFormat("0.00");
                    String flag = "0.00";
                    for (WindTurbineInfo windTurbineInfo : filterWindInfoList) {

                        // A turbine with no status data is left out of the file entirely.
                        WindTurbineStatusData windTurbineStatusData = super.getWindTurbineStatusData(windTurbineInfo.getId());
                        if (windTurbineStatusData != null) {
                            Map<String, String> map = new HashMap<>();
                                // Status 0 reports every measurement. Status 2 zeroes active
                                // power. Status 1 zeroes both active and reactive power. Any other
                                // status zeroes every value. Name and status are always reported
                                // as read.
                                if (windTurbineStatusData.getStatus() == 0) {
                                    map.put("name", windTurbineInfo.getName());
                                    map.put("GalvanicCurrent", df.format(windTurbineStatusData.getElectricalCurrent()));
                                    map.put("Voltage", df.format(windTurbineStatusData.getVoltage()));
                                    map.put("ws", df.format(windTurbineStatusData.getWs()));
                                    map.put("wd", df.format(windTurbineStatusData.getWd()));
                                    map.put("NbqActivePower", df.format(windTurbineStatusData.getActivePower()));
                                    map.put("NbqReActivePower", df.format(windTurbineStatusData.getReactivePower()));
                                    map.put("status", windTurbineStatusData.getStatus() + "");
                                    vList.add(map);
                                }else if (windTurbineStatusData.getStatus() == 2) {
                                    map.put("name", windTurbineInfo.getName());
                                    map.put("GalvanicCurrent", df.format(windTurbineStatusData.getElectricalCurrent()));
                                    map.put("Voltage", df.format(windTurbineStatusData.getVoltage()));
                                    map.put("ws", df.format(windTurbineStatusData.getWs()));
                                    map.put("wd", df.format(windTurbineStatusData.getWd()));
                                    map.put("NbqActivePower", flag);
                                    map.put("NbqReActivePower", df.format(windTurbineStatusData.getReactivePower()));
                                    map.put("status", windTurbineStatusData.getStatus() + "");
                                    vList.add(map);
                                }else if(windTurbineStatusData.getStatus() == 1){
                                    map.put("name", windTurbineInfo.getName());
                                    map.put("GalvanicCurrent", df.format(windTurbineStatusData.getElectricalCurrent()));
                                    map.put("Voltage", df.format(windTurbineStatusData.getVoltage()));
                                    map.put("ws", df.format(windTurbineStatusData.getWs()));
                                    map.put("wd", df.format(windTurbineStatusData.getWd()));
                                    map.put("NbqActivePower", flag);
                                    map.put("NbqReActivePower", flag);
                                    map.put("status", windTurbineStatusData.getStatus() + "");
                                    vList.add(map);
                                } else {
                                    map.put("name", windTurbineInfo.getName());
                                    map.put("GalvanicCurrent", flag);
                                    map.put("Voltage", flag);
                                    map.put("ws", flag);
                                    map.put("wd", flag);
                                    map.put("NbqActivePower", flag);
                                    map.put("NbqReActivePower", flag);
                                    map.put("status", windTurbineStatusData.getStatus() + "");
                                    vList.add(map);
                                }
                        }
                    }

                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext=new VelocityContext();
                    velocityContext.put("vList",vList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("netSubstationName", electricFieldInfo.getSign());
                    // The stamp is the window's closing boundary, to the minute.
                    velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L,"yyyy-MM-dd_HH:mm"));

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // The caller's date is passed on as given, which may be null, not the resolved
                    // systemDate.
                    super.copyUploadFile(writer, file, FileTypeEnum.E67.name(), null, date);
                }
            } catch (Exception e) {
                // Every failure inside the window ends here. Nothing is retried or rethrown.
                log.error("单机文件生成失败", e);
            }
        } else {
            log.error("单机上报模板不存在!");
        }
    }

    /**
     * 短期调度计划曲线（日前）
     */
    private void generateE68File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath+"/DQ_DD.vm");
        if (template != null) {
            //场站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo= super.getElectricField();
            }catch (BusinessException e){
                log.error("场站获取失败",e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }


            // The forecast covers the day after systemDate through dqDays days after it. With
            // dqDays 3 and a systemDate on the 1st, that is the 2nd at 00:00 through the end of
            // the 4th.
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS","3");
            try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate,1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate,dqDays).getTime());

                // The name is keyed to tomorrow's start, so every run on the same day produces the
                // same file name.
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E68.name(), startTime);
                if(getFileName(fileName, FileTypeEnum.E68.name())){
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);

                    String efiLabel="";
                    // Only type E1 gets the guangfuP label. Every other type gets fengdianP.
                    if(ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
                        efiLabel = "hubei." + electricFieldInfo.getSign() + ".guangfuP";
                    }else {
                        efiLabel = "hubei." + electricFieldInfo.getSign() + ".fengdianP";
                    }

                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext=new VelocityContext();
                    velocityContext.put("vList",forecastPowerShortTermHisList);
                    velocityContext.put("efiLabel",efiLabel);
                    velocityContext.put("backupA",electricFieldInfo.getNetSubstationName());
                    velocityContext.put("capacity",electricFieldInfo.getCapacity());

                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate,"yyyy-MM-dd_HH:mm:ss"));
                    // The date comes from startTime, and the time of day is always written as
                    // 00:00.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime,"yyyy-MM-dd")+"_00:00");

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    super.copyUploadFile(writer, file, FileTypeEnum.E68.name(), null, date);
                }
            } catch (Exception e) {
                log.error("地调短期文件生成失败", e);
            }
        } else {
            log.error("地调短期上报模板不存在!");
        }
    }


    /**
     * 超短期调度计划曲线（日内）
     */
    private void generateE69File(Date date) {
        File file1=null;
        try {
            file1 = ResourceUtils.getFile(vmsPath+"/CDQ_DD.vm");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Template template = velocityEngine.getTemplate(file1.getPath());

        if (template != null) {
            //场站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            }catch (BusinessException e){
                log.error("场站获取失败",e);
            }
            //超短期点数
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT","16");

            // This is an offset in minutes that moves the ultra-short-term window later.
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN","0");
            Date systemDate = new Date();
            if (date != null) {
                // A supplied date is moved back by the offset here and forward again below, so the
                // offset cancels out for replays. With no date, the offset does apply. For
                // example, with an offset of 5, a supplied 10:00 aligns from 10:15, while a
                // current time of 10:00 aligns from 10:20. The shifted time is also what
                // currentTime shows.
                systemDate = new Date(date.getTime() -  cdqUpMin *1000 *60);
            }
            try {
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 1000 * 60 * 15 + cdqUpMin *1000 *60, 1, 1000L * 60 * 15);
                // The end is inclusive. A start of 10:15 with 16 points gives an end of 14:14:59.
                Long endTime = startTime + (1000 * 60 * 15 * cdqPoint) - 1000L;

                // The name is keyed to the first forecast slot, not the run time.
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E69.name(), startTime);
                if(getFileName(fileName, FileTypeEnum.E69.name())){
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);

                    String efiLabel="";
                    if(ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
                        efiLabel = "hubei." + electricFieldInfo.getSign() + ".guangfuP";
                    }else {
                        efiLabel = "hubei." + electricFieldInfo.getSign() + ".fengdianP";
                    }


                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext=new VelocityContext();
                    velocityContext.put("vList",forecastPowerUltraShortTermList);
                    velocityContext.put("efiLabel",efiLabel);
                    velocityContext.put("sign",electricFieldInfo.getSign());
                    velocityContext.put("capacity",electricFieldInfo.getCapacity());

                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate,"yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime,"yyyy-MM-dd_HH:mm"));

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    super.copyUploadFile(writer, file, FileTypeEnum.E69.name(), null, date);
                }
            } catch (Exception e) {
                log.error("地调超短期文件生成失败", e);
            }
        } else {
            log.error("地调超短期上报模板不存在!");
        }
    }





    /**
     * nwp预测信息【地调72小时NWP】
     */
    private void generateE70File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath+"/NWP72_DD_JM.vm");
        if (template != null) {
            //场站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            }catch (BusinessException e){
                log.error("场站获取失败",e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }

            // The NWP span defaults to three days starting tomorrow. The turbine height only
            // reaches the template as turbinH.
            int fileNwpDays =super.getTranSysParameter("HUBEI_DD_NWP","3");
            int turbinH = super.getTranSysParameter("HB_NWP72_TURBINH","80");
            try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate,1).getTime());
                // One second is taken off the day's last time before the window is shifted below.
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate,fileNwpDays).getTime())-1000L;

                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E70.name(), startTime);
                if(getFileName(fileName, FileTypeEnum.E70.name())){
                    List<Map<String, Object>> list = new ArrayList<>();

                    DecimalFormat df = new DecimalFormat("0.00");//数值格式化

                    VelocityContext velocityContext=new VelocityContext();

                    String efiLabel="";
                    // Both bounds are shifted 15 minutes later. This drops the first day's 00:00
                    // point and lets the closing midnight in, which the wind branch writes as
                    // 24:00.
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime+15 * 60 * 1000, endTime+15 * 60 * 1000);
                    // Rows are sorted by forecast time so the template writes them in ascending
                    // order whatever order the query returns.
                    nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    if(ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("time", DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "yyyy-MM-dd HH:mm"));
                            map.put("swr", df.format(nwpDataList.get(i).getSwr()));
                            // Direct radiation is derived as 0.7 times swr. For example, swr 500
                            // gives 350.00.
                            map.put("directRadiation", df.format(NumberUtils.multiply(nwpDataList.get(i).getSwr(), new BigDecimal(0.7))));
                            map.put("t", df.format(nwpDataList.get(i).getT()));
                            map.put("rh", df.format(nwpDataList.get(i).getRh()));
                            map.put("ps", df.format(nwpDataList.get(i).getPressure()));
                            map.put("ws10", df.format(nwpDataList.get(i).getWs10()));
                            map.put("wd10", df.format(nwpDataList.get(i).getWd10()));
                            list.add(map);
                        }
                        efiLabel = "hubei." + electricFieldInfo.getSign() + ".guangfuP";
                    }else {
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            String tempTime="";
                            // midnight is written as 24:00 of the previous day
                            if("00:00".equals(DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "HH:mm"))){
                                // A point at the 2nd, 00:00 is written as the 1st, 24:00.
                                tempTime=DateFormatUtils.format(nwpDataList.get(i).getPreTime()-24 * 60 * 60 * 1000, "yyyy-MM-dd")+" 24:00";
                            }else{
                                tempTime=DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "yyyy-MM-dd HH:mm");
                            }
                            map.put("time", tempTime);
                            map.put("ws10", df.format(nwpDataList.get(i).getWs10()));
                            map.put("wd10", df.format(nwpDataList.get(i).getWd10()));
                            map.put("ws30", df.format(nwpDataList.get(i).getWs30()));
                            map.put("wd30", df.format(nwpDataList.get(i).getWd30()));
                            map.put("ws50", df.format(nwpDataList.get(i).getWs50()));
                            map.put("wd50", df.format(nwpDataList.get(i).getWd50()));
                            map.put("ws70", df.format(nwpDataList.get(i).getWs70()));
                            map.put("wd70", df.format(nwpDataList.get(i).getWd70()));
                            map.put("ws170", df.format(nwpDataList.get(i).getWs170()));
                            map.put("wd170", df.format(nwpDataList.get(i).getWd170()));
                            map.put("t", df.format(nwpDataList.get(i).getT()));
                            map.put("rh", df.format(nwpDataList.get(i).getRh()));
                            map.put("ps", df.format(nwpDataList.get(i).getPressure()));
                            list.add(map);
                        }
                        efiLabel = "hubei." + electricFieldInfo.getSign() + ".fengdianP";
                        // Only the wind template receives coordinates. The E1 branch leaves them
                        // unset.
                        velocityContext.put("longitude",electricFieldInfo.getLongitude());
                        velocityContext.put("latitude",electricFieldInfo.getLatitude());
                    }


                    File file = super.createTempFile(fileName);

                    velocityContext.put("vList",list);
                    velocityContext.put("efiLabel", efiLabel);
                    // The type name is passed so the template can choose between the E1 and wind
                    // layouts.
                    velocityContext.put("electricFieldType",electricFieldInfo.getElectricFieldTypeEnum().name());
                    velocityContext.put("turbinH", turbinH);

                    // Only the date of the first forecast day is written, with no time of day.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime,"yyyy-MM-dd"));

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    super.copyUploadFile(writer, file, FileTypeEnum.E70.name(), null, date);
                }
            } catch (Exception e) {
                log.error("地调72NWP文件生成失败", e);
            }
        } else {
            log.error("地调72NWP上报模板不存在!");
        }
    }

}

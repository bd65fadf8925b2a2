package com.evravex.ipfcst.fileupload.service.E42;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.abst.equipmentinfo.AbstractEquipmentInfo;
import com.evravex.ipfcst.common.data.constant.enums.ElectricFieldTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.entity.WindTurbineStatusData;
import com.evravex.ipfcst.common.data.repository.WindTurbineInfoRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E42UploadFileRuleService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringWriter;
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
 * Builds the E9, E48, E62 and E63 upload files from Velocity templates under vms/E42. Exceptions
 * raised inside each generation block are logged, not rethrown.
 */
@Service
public class E42UploadFileService extends BaseUploadFileService implements IUploadFileService {

    private static final Logger log = LoggerFactory.getLogger(E42UploadFileService.class);

    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E42";

    private final VelocityEngine velocityEngine;

    private final ForecastPowerShortTermService forecastPowerShortTermService;

    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;

    private final E42UploadFileRuleService e42UploadFileRuleService;

    private final WindTurbineInfoRepository windTurbineInfoRepository;

    /**
     * Writes the E9 turbine base information file for the five-minute step before date, or before
     * now when date is null.
     */
    private void generateE9File(Date date) {

        // 从一级目录开始查找
        Template template = velocityEngine.getTemplate(vmsPath+"/FJ_BASE.vm");

        if(template != null) {
            // 场站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            // A supplied date replaces the clock, so the file for an earlier moment can be
            // rebuilt. The same date is passed on to copyUploadFile.
            Date systemDate = new Date(); // 系统日期
            if(date != null) {
                systemDate = date;
            }

            try {
                Long startTime = null;
                try {
                    // 计算时次 五分钟
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);

                } catch (ServiceException e) {
                    log.error("风机基础信息文件生成时刻步长错误", e);
                    // If the step cannot be computed, the window starts at midnight of systemDate,
                    // so the name and stamps fall at 00:05:00.
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                // The window is five minutes long and ends one second before the next step. From a
                // 10:05:00 start, endTime is 10:09:59, and endTime + 1000 is 10:10:00, the stamp
                // used for the file name and the times.
                Long endTime = startTime + 300000L - 1000L;

                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E9", endTime + 1000L);

                // 查看当前数据库表中是否存在该文件(正确文件、格式错误文件、失败文件)
                if(getFileName(fileName, FileTypeEnum.E9.name())) {

                    // One map per turbine. The keys are read by name in FJ_BASE.vm, so renaming a
                    // key means changing the template too.
                    List<Map<String, String>> vList = new ArrayList<>();

                    // 所有的风机基础信息
                    List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoRepository.findAllByOrderByIdAsc();

                    // 过滤出待上报的风机
                    List<WindTurbineInfo> filterWindInfoList = windTurbineInfoList.stream().filter(w->w.getReport()).collect(Collectors.toList());

                    // 按风机基础信息的id升序排列
                    filterWindInfoList.sort(Comparator.comparing(AbstractEquipmentInfo::getId));

                    DecimalFormat df = new DecimalFormat("0.00");

                    Double cap = 0.0d;
                    int index = 0;
                    String name="";
                    for(WindTurbineInfo windTurbineInfo:filterWindInfoList) {

                        // 风机位置号码
                        ++index;
                        // Position numbers start at 1 and are padded to two digits: 1 becomes
                        // "01", 9 becomes "09", and 10 stays "10". From 100 on, the numbers grow
                        // to three digits. They count only reported turbines in id order, not
                        // turbine ids.
                        if (index < 10){
                            name = "0" + String.valueOf(index);
                        }else{
                            name = String.valueOf(index);
                        }

                        Map<String, String> map = new HashMap<>();
                        map.put("name",name);
                        // For example, 1500 kW is written as "1.50".
                        map.put("maxPower",df.format(windTurbineInfo.getMaxPower()/ 1000d));    // MaxPower原始单位kW,需要转成MW
                        map.put("modelNumber",windTurbineInfo.getModelNumber());
                        // A missing coordinate is written as "无". Otherwise the decimal degrees
                        // pass through DDtoDMS.
                        map.put("longitude", windTurbineInfo.getLongitude() == null ? "无":DDtoDMS(windTurbineInfo.getLongitude()));
                        map.put("latitude",windTurbineInfo.getLatitude() == null ? "无":DDtoDMS(windTurbineInfo.getLatitude()));
                        // The sample flag is written as "1" when true and "0" otherwise.
                        map.put("sample",windTurbineInfo.getSample() ? "1":"0");
                        vList.add(map);

                        // 单位装机容量 kW  ===》MW
                        cap = cap + windTurbineInfo.getMaxPower()/ 1000d;
                    }

                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();

                    velocityContext.put("vList",vList);

                    velocityContext.put("sign",electricFieldInfo.getSign());        // 场站标识
                    velocityContext.put("capacity",df.format(cap));                 // 容量

                    // Both stamps mark the end of the window: currentTime to the second,
                    // uploadTime to the minute.
                    velocityContext.put("currentTime",DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("uploadTime",DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm"));

                    StringWriter writer = new StringWriter();

                    template.merge(velocityContext, writer);

                    super.copyUploadFile(writer, file, FileTypeEnum.E9.name(), null, date);
                }

            } catch (Exception e) {
                log.error("省调D5000风机基础信息文件生成失败", e);
            }
        }else{
            log.error("省调D5000风机基础信息上报模板不存在!");
        }
    }

    /**
     * Writes the E48 per-turbine status file for the same five-minute step as E9.
     */
    private void generateE48File(Date date) {

        // 从一级目录开始查找
        Template template = velocityEngine.getTemplate(vmsPath+"/DJ_SD.vm");

        if (template != null) {

            // 场站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date systemDate = new Date(); // 系统日期
            if(date != null) {
                systemDate = date;
            }

            try {
                Long startTime = null;
                try {
                    // 计算时次 五分钟
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);

                } catch (ServiceException e) {
                    log.error("单机文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                Long endTime = startTime + 300000L - 1000L;

                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E48", endTime + 1000L);

                // 查看当前数据库表中是否存在该文件(正确文件、格式错误文件、失败文件)
                if(getFileName(fileName, FileTypeEnum.E48.name())) {

                    List<Map<String, String>> vList = new ArrayList<>();

                    // 所有的风机基础信息
                    List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoRepository.findAllByOrderByIdAsc();

                    // 过滤出待上报的风机
                    List<WindTurbineInfo> filterWindInfoList = windTurbineInfoList.stream().filter(w->w.getReport()).collect(Collectors.toList());

                    // 按风机基础信息的id升序排列
                    filterWindInfoList.sort(Comparator.comparing(AbstractEquipmentInfo::getId));

                    DecimalFormat df = new DecimalFormat("0.00");

                    // 导入位置号
                    int index =0;
                    String name="";
                    // flag matches the "0.00" that df gives for zero, so forced zero powers look
                    // the same as measured ones.
                    String flag = "0.00";

                    for(WindTurbineInfo windTurbineInfo:filterWindInfoList) {

                        // 查询风机状态信息
                        WindTurbineStatusData windTurbineStatusData = super.getWindTurbineStatusData(windTurbineInfo.getId());

                        if(windTurbineStatusData != null) {

                            // 风机位置号码
                            ++index;
                            if (index < 10){
                                name = "0" + String.valueOf(index);
                            }else{
                                name = String.valueOf(index);
                            }

                            // The keys are read by name in DJ_SD.vm, and every branch below fills
                            // the same eight keys.
                            Map<String, String> map = new HashMap<>();

                            // 风机状态：0-启动运行，1-待机，2-停机
                            if (windTurbineStatusData.getStatus() == 0){

                                map.put("name",name);
                                map.put("GalvanicCurrent", df.format(windTurbineStatusData.getElectricalCurrent()));
                                map.put("Voltage",df.format(windTurbineStatusData.getVoltage()));
                                map.put("ws",df.format(windTurbineStatusData.getWs()));
                                map.put("wd",df.format(windTurbineStatusData.getWd()));
                                map.put("NbqActivePower",df.format(windTurbineStatusData.getActivePower()));
                                map.put("NbqReActivePower",df.format(windTurbineStatusData.getReactivePower()));
                                map.put("status","1");  // 启动运行固定为1
                                vList.add(map);
                                // 停机：有功为0
                            }else if(windTurbineStatusData.getStatus() == 2) {
                                map.put("name",name);
                                map.put("GalvanicCurrent",df.format(windTurbineStatusData.getElectricalCurrent()));
                                map.put("Voltage",df.format(windTurbineStatusData.getVoltage()));
                                map.put("ws",df.format(windTurbineStatusData.getWs()));
                                map.put("wd",df.format(windTurbineStatusData.getWd()));
                                map.put("NbqActivePower",flag);
                                map.put("NbqReActivePower",df.format(windTurbineStatusData.getReactivePower()));
                                map.put("status",windTurbineStatusData.getStatus() + "");
                                vList.add(map);

                                // 待机：有功、无功为0
                            }else if(windTurbineStatusData.getStatus() == 1) {

                                map.put("name",name);
                                map.put("GalvanicCurrent",df.format(windTurbineStatusData.getElectricalCurrent()));
                                map.put("Voltage",df.format(windTurbineStatusData.getVoltage()));
                                map.put("ws",df.format(windTurbineStatusData.getWs()));
                                map.put("wd",df.format(windTurbineStatusData.getWd()));
                                map.put("NbqActivePower",flag);
                                map.put("NbqReActivePower",flag);
                                map.put("status","0"); // 正常待机 为0
                                vList.add(map);


                            }else{
                                // 当机组状态 值不是 0,1,2的时候 发送默认值
                                map.put("name", name);
                                map.put("GalvanicCurrent", "0.00");
                                map.put("Voltage", "0.00");
                                map.put("ws", "0.00");
                                map.put("wd", "0.00");
                                map.put("NbqActivePower", "0.00");
                                map.put("NbqReActivePower", "0.00");
                                map.put("status", windTurbineStatusData.getStatus() + "");
                                vList.add(map);
                            }
                        }
                    }

                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();

                    velocityContext.put("vList",vList);

                    velocityContext.put("sign", electricFieldInfo.getSign());                                       // 场站标识
                    // The enum's toString is written as the field type.
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().toString());         // 电场类型

                    velocityContext.put("currentTime",DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("uploadTime",DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm"));

                    StringWriter writer = new StringWriter();

                    template.merge(velocityContext, writer);

                    super.copyUploadFile(writer, file, FileTypeEnum.E48.name(), null, date);
                }

            } catch (Exception e) {
                log.error("省调D5000单机文件生成失败", e);
            }
        }else{
            log.error("省调D5000单机上报模板不存在!");
        }
    }

    /**
     * Writes the E62 short-term forecast file covering the days after systemDate.
     */
    private void generateE62File(Date date) {

        // 从一级目录开始查找
        Template template = velocityEngine.getTemplate(vmsPath+"/DQ.vm");

        if (template!=null){

            // 场站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date systemDate = new Date(); // 系统日期
            if(date != null) {
                systemDate = date;
            }

            // 获取短期计划预测天数系统参数
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");

            try {

                // The short-term window runs from the start of the day after systemDate to the end
                // of day systemDate + dqDays. With the default of 3, that covers three whole days
                // beginning tomorrow.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate,1).getTime());
                // 短期文件 文件生成时刻步长没有意义
                Long endTime= DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate,dqDays).getTime());

                // The name is keyed on tomorrow's start, so every run on the same day maps to one
                // file name.
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E62", startTime);

                // 查看当前数据库表中是否存在该文件(正确文件、格式错误文件、失败文件)
                if(getFileName(fileName, FileTypeEnum.E62.name())) {

                    //查询数据库短期数据
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime,endTime);

                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();

                    // 集合
                    velocityContext.put("vList",forecastPowerShortTermHisList);

                    String efiLabel = "";
                    // Fields of type E1 get the guangfuP label. Every other type gets fengdianP.
                    if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())){
                        efiLabel = "hubei." + electricFieldInfo.getSign() + ".guangfuP";
                    }else{
                        efiLabel = "hubei." + electricFieldInfo.getSign() + ".fengdianP";
                    }

                    velocityContext.put("efiLabel",efiLabel);                                   // 预测短期标识
                    velocityContext.put("sign",electricFieldInfo.getSign());                    // 场站标识
                    velocityContext.put("backupA",electricFieldInfo.getNetSubstationName());    // 变电站
                    velocityContext.put("capacity",electricFieldInfo.getCapacity());            // 容量

                    // currentTime is the real generation time. uploadTime is fixed at midnight of
                    // the first forecast day.
                    velocityContext.put("currentTime",DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));           // 当前时刻
                    velocityContext.put("uploadTime",DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");

                    // 生成输出流
                    StringWriter writer = new StringWriter();

                    //模板和上下文生成写文件
                    template.merge(velocityContext, writer);

                    super.copyUploadFile(writer, file, FileTypeEnum.E62.name(), null, date);
                }
            } catch (Exception e) {
                log.error("短期文件生成失败", e);
            }
        }else{
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * Writes the E63 ultra-short-term forecast file for the next cdqPoint 15-minute points.
     */
    private void generateE63File(Date date) {

        // 定位超短期模板文件
        File file1 = null;
        try {
            file1 = ResourceUtils.getFile(vmsPath + "/CDQ.vm");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        Template template = velocityEngine.getTemplate(file1.getPath());

        if (template != null) {

            // 场站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }


            // 超短期上报点数，每点15分钟
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");

            // 上报时刻偏移的分钟数
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");

            Date systemDate = new Date(); // 系统日期
            if(date != null) {
                // A supplied date is moved back cdqUpMin minutes, and line 429 adds the same
                // minutes back. For a supplied date the step is therefore taken from date plus 15
                // minutes. With no date, it is taken from now plus 15 minutes plus cdqUpMin.
                systemDate = new Date(date.getTime() - cdqUpMin*1000*60) ;
            }

            try {
                // 计算时次 15分钟
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 900000L + cdqUpMin*1000*60, 1, 900000L);

                // The window holds cdqPoint 15-minute points and ends one second before the next
                // point. With the default 16 points, a 10:15:00 start ends at 14:14:59.
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000L;

                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E63", startTime);

                // 查看当前数据库表中是否存在该文件(正确文件、格式错误文件、失败文件)
                if(getFileName(fileName, FileTypeEnum.E63.name())) {

                    // 获取超短期预测数据
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime,endTime);

                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();

                    velocityContext.put("vList",forecastPowerUltraShortTermList);

                    String efiLabel = "";
                    if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())){
                        efiLabel = "hubei." + electricFieldInfo.getSign() + ".guangfuP";
                    }else{
                        efiLabel = "hubei." + electricFieldInfo.getSign() + ".fengdianP";
                    }

                    velocityContext.put("efiLabel",efiLabel);
                    velocityContext.put("sign",electricFieldInfo.getSign());
                    velocityContext.put("capacity",electricFieldInfo.getCapacity());

                    // The seconds in currentTime are always ":00" because the value comes from
                    // startTime formatted to the minute.
                    velocityContext.put("currentTime",DateFormatUtils.format(startTime,"yyyy-MM-dd_HH:mm") + ":00");
                    velocityContext.put("uploadTime",DateFormatUtils.format(startTime,"yyyy-MM-dd_HH:mm"));

                    StringWriter writer = new StringWriter();

                    template.merge(velocityContext, writer);

                    super.copyUploadFile(writer, file, FileTypeEnum.E63.name(), null, date);
                }

            } catch (Exception e) {
                log.error("超短期文件生成失败", e);
            }
        }else{
            log.error("超短期上报模板不存在!");
        }
    }

}

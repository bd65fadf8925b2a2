package com.evravex.ipfcst.fileupload.service.E42;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.abst.equipmentinfo.AbstractEquipmentInfo;
import com.evravex.ipfcst.common.data.constant.enums.ElectricFieldTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.entity.WindTurbineStatusData;
import com.evravex.ipfcst.common.data.repository.WindTurbineInfoRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E42UploadFileRuleService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.NwpService;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.File;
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

@Service
public class E42UploadFileService extends BaseUploadFileService implements IUploadFileService {
    private final static Logger log = LoggerFactory.getLogger(E42UploadFileService.class);

    /**
     * The template folder is fixed when the bean is created. Every generator loads its template
     * from here on each call.
     */
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E42";

    private final VelocityEngine velocityEngine;

    private final ForecastPowerShortTermService forecastPowerShortTermService;

    private final NwpService nwpService;

    private final E42UploadFileRuleService e42UploadFileRuleService;

    private final WindTurbineInfoRepository windTurbineInfoRepository;

    private void generateE184File(Date date) {
        // This template serves E184. The path and the file type name together choose which report
        // is written.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // A null date means generate for the current time. The original date, null or not, is
            // still what is handed to copyUploadFile.
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            // FILE_FORECAST_DAYS sets the last forecast day counted from systemDate (default "3").
            // With systemDate on the 10th, the range runs from the start of the 11th to the last
            // time of the 13th.
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
            try {
                // 获取从明天到三天的时间戳
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime());
                //文件名称
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E184.name(), startTime);
                //查看文件是否已经存在
                if (getFileName(fileName, FileTypeEnum.E184.name())) {
                    // 采样点功率
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    //   创建上报文件
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerShortTermHisList);
                    String efiLabel ="";
                    // Only E1 gets the guangfuP suffix. Every other field type gets fengdianP.
                    if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
                        efiLabel ="hubei." + electricFieldInfo.getSign() + ".guangfuP";
                    }
                    else {
                        efiLabel ="hubei." + electricFieldInfo.getSign() + ".fengdianP";
                    }
                    velocityContext.put("efiLabel", efiLabel);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("backupA", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // currentTime is the generation moment. uploadTime is the first forecast day
                    // with a fixed _00:00.
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // This passes the caller's date, not systemDate, so a null date stays null
                    // here.
                    super.copyUploadFile(writer, file, FileTypeEnum.E184.name(), null, date);
                }
            } catch (Exception e) {
                log.error("湖北原短期下午（老系统）文件生成失败", e);
            }
        } else {
            log.error("湖北原短期下午（老系统）上报模板不存在!");
        }
    }

    private void generateE185File(Date date) {
        // DQ_DD_JZ is the default template for E185. It is replaced below for type code "1".
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ_DD_JZ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // Type code "1" swaps in the DQ_SD_G template for DQ_DD_JZ. This runs before the try
            // below, so an exception here leaves the method instead of reaching the generation
            // error log.
            if (electricFieldInfo.getElectricFieldTypeEnum().getCode().toString().equals("1")) {
                template = velocityEngine.getTemplate(vmsPath + "/DQ_SD_G.vm");
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
            try {
                // 获取从明天到三天的时间戳
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime());
                //文件名称
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E185.name(), startTime);
                //查看文件是否已经存在
                if (getFileName(fileName, FileTypeEnum.E185.name())) {
                    // 采样点功率
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    //   创建上报文件
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerShortTermHisList);
                    // Unlike E184, the label here is the bare sign with no province prefix or type
                    // suffix.
                    velocityContext.put("efiLabel", electricFieldInfo.getSign());
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("backupA", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E185.name(), null, date);
                }
            } catch (Exception e) {
                log.error("湖北荆州地调短期文件生成失败", e);
            }
        } else {
            log.error("湖北荆州地调短期上报模板不存在!");
        }
    }

    private void generateE189File(Date date) {
        // E189 writes one file per 5-minute slot, not per forecast day.
        Template template = velocityEngine.getTemplate(vmsPath + "/DJ_DD_JZ.vm");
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
                Long startTime;
                try {
                    // This is given the time one step (5 * 60 * 1000L = 300000 ms) earlier with a
                    // 5-minute step. If it throws a ServiceException, the slot falls back to the
                    // start of systemDate's day.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000L, 1, 5 * 60 * 1000L);
                } catch (ServiceException e) {
                    log.error("湖北荆州地调风机文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                // The slot covers one 5-minute step minus a second. For example, startTime
                // 10:00:00 gives endTime 10:04:59, and endTime + 1000L is 10:05:00, which the file
                // name and upload time use.
                Long endTime = startTime + 5 * 60 * 1000L - 1000L;

                //文件名称
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E189.name(), endTime + 1000L);
                //查看文件是否已经存在
                if (getFileName(fileName, FileTypeEnum.E189.name())) {
//                采样点数据
                    List<Map<String, String>> vList = new ArrayList();
                    // Turbine list for the per-turbine status rows. Only those marked for
                    // reporting are kept below.
                    List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoRepository.findAllByOrderByIdAsc();
                    //过滤不上报配置并按照ID排序
                    List<WindTurbineInfo> filterWindInfoList = windTurbineInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    // This re-sorts by id after the filter, so row order is tied to id here and
                    // not to the repository query.
                    filterWindInfoList.sort(Comparator.comparing(AbstractEquipmentInfo::getId));
                    // "0.00" always gives at least one integer digit and exactly two decimals. For
                    // example, 3.456 gives "3.46" and 0.5 gives "0.50".
                    DecimalFormat df = new DecimalFormat("0.00");
                    String name="";
                    String flag = "0.00";
                    for(WindTurbineInfo windTurbineInfo :filterWindInfoList){
                        WindTurbineStatusData windTurbineStatusData=super.getWindTurbineStatusData(windTurbineInfo.getId());
                        // Turbines with no status data are left out, so vList can hold fewer rows
                        // than there are reported turbines.
                        if(windTurbineStatusData!=null){
                            Map<String,String> map=new HashMap();
                            map.put("name",windTurbineInfo.getName());
                            map.put("GalvanicCurrent",df.format(windTurbineStatusData.getElectricalCurrent()));
                            map.put("Voltage",df.format(windTurbineStatusData.getVoltage()));
                            map.put("ws",df.format( windTurbineStatusData.getWs()));
                            map.put("wd",df.format(  windTurbineStatusData.getWd()));
                            map.put("NbqActivePower",df.format( windTurbineStatusData.getActivePower()));
                            map.put("NbqReActivePower",df.format(  windTurbineStatusData.getReactivePower()));
                            // Status is written as its plain string form, without decimal
                            // formatting.
                            map.put("status",windTurbineStatusData.getStatus()+"");
                            vList.add(map);
                        }
                    }

                    //   创建上报文件
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", vList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    // The type is passed as the enum's string form, so the template must match
                    // those names.
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().toString());
                    // The date comes from the slot end, but the time part is always _00:00:00.
                    // Only uploadTime carries the slot's hour and minute.
                    velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd") + "_00:00:00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E189.name(), null, date);
                }
            } catch (Exception e) {
                log.error("湖北荆州地调风机文件生成失败", e);
            }
        } else {
            log.error("湖北荆州地调风机上报模板不存在!");
        }
    }

    private void generateE187File(Date date) {
        // E187 builds NWP rows whose columns depend on the field type.
        Template template = velocityEngine.getTemplate(vmsPath + "/NWP72_DD_JZ.vm");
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
            // The NWP range runs from the start of tomorrow to the last time of day FILE_NWP_DAYS,
            // minus one second (default "3").
            int fileNwpDays = super.getTranSysParameter("FILE_NWP_DAYS", "3");
            super.getTranSysParameter("HB_NWP72_TURBINH", "80");
            try {
                // 获取从明天到三天的时间戳
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                // 获取从明天到三天的时间戳 并减一秒 降低NWP的数量
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, fileNwpDays).getTime()) - 1000L;
                //文件名称
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E187.name(), startTime);
                //查看文件是否已经存在
                if (getFileName(fileName, FileTypeEnum.E187.name())) {
                    // NWP数据
                    List<Map<String, Object>> list = new ArrayList();
                    DecimalFormat df = new DecimalFormat("0.00");
                    // Coordinates use four decimals. For example, 112.2 gives "112.2000".
                    DecimalFormat dfs = new DecimalFormat("0.0000");
                    VelocityContext velocityContext = new VelocityContext();
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime, endTime);
                    // This sorts the service's list in place by preTime, so template rows come out
                    // in time order.
                    nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    // Only E1 takes the solar fields and the "yyyy/MM/dd_HH:mm" time. Every other
                    // type takes the wind-height fields and a tab between date and time.
                    if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
//                    光伏
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, Object> map = new HashMap();
                            map.put("time", DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "yyyy/MM/dd_HH:mm"));

                            // GlobalR is the float sum of direct and diffuse radiation, formatted
                            // to two decimals. For example, 300.5 + 120.25 gives "420.75".
                            map.put("GlobalR", df.format(nwpDataList.get(i).getDirectRadiation().floatValue() + nwpDataList.get(i).getDiffuseRadiation().floatValue()));
                            map.put("DirectR", df.format(nwpDataList.get(i).getDirectRadiation()));
                            map.put("DiffuseR", df.format(nwpDataList.get(i).getDiffuseRadiation()));
                            map.put("t", df.format(nwpDataList.get(i).getT()));
                            map.put("rh", df.format(nwpDataList.get(i).getRh()));
                            map.put("p", df.format(nwpDataList.get(i).getPressure()));
                            map.put("ws", df.format(nwpDataList.get(i).getWs10()));
                            map.put("wd", df.format(nwpDataList.get(i).getWd10()));
                            list.add(map);
                        }
                    }
                    else {
//                    风电
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, Object> map = new HashMap();
                            // A tab separates date and time in wind rows, unlike the underscore
                            // used for solar rows.
                            map.put("time", DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "yyyy-MM-dd\tHH:mm"));
                            map.put("ws10", df.format(nwpDataList.get(i).getWs10()));
                            map.put("wd10", df.format(nwpDataList.get(i).getWd10()));
                            map.put("ws30", df.format(nwpDataList.get(i).getWs30()));
                            map.put("wd30", df.format(nwpDataList.get(i).getWd30()));
                            map.put("ws100", df.format(nwpDataList.get(i).getWs100()));
                            map.put("wd100", df.format(nwpDataList.get(i).getWd100()));
                            map.put("ws170", df.format(nwpDataList.get(i).getWs170()));
                            map.put("wd170", df.format(nwpDataList.get(i).getWd170()));
                            map.put("ws80", df.format(nwpDataList.get(i).getWs80()));
                            map.put("wd80", df.format(nwpDataList.get(i).getWd80()));

                            map.put("t", df.format(nwpDataList.get(i).getT()));
                            map.put("rh", df.format(nwpDataList.get(i).getRh()));
                            map.put("ps", df.format(nwpDataList.get(i).getPressure()));
                            list.add(map);
                        }
                    }
                    //   创建上报文件
                    File file = super.createTempFile(fileName);
                    velocityContext.put("vList", list);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().toString());
                    // Longitude and latitude go into the template as E and N.
                    velocityContext.put("E", dfs.format(electricFieldInfo.getLongitude()));
                    velocityContext.put("N", dfs.format(electricFieldInfo.getLatitude()));
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("date", DateFormatUtils.format(systemDate, "yyyy-MM-dd"));
                    // uploadTime uses the first NWP day, while date and currentTime use
                    // systemDate.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    super.copyUploadFile(writer, file, FileTypeEnum.E187.name(), null, date);
                }
            } catch (Exception e) {
                log.error("湖北荆州地调nwp文件生成失败", e);
            }
        } else {
            log.error("湖北荆州地调nwp上报模板不存在!");
        }
    }
}

package com.evravex.ipfcst.fileupload.service.E42;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.InverterInfo;
import com.evravex.ipfcst.common.data.entity.InverterStatusData;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.entity.WindTurbineStatusData;
import com.evravex.ipfcst.common.data.repository.WindTurbineInfoRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E42UploadFileRuleService;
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

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.hibernate.service.spi.ServiceException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds the E73, E74, E75 and E92 report files from Velocity templates under vmsPath. Each
 * generator takes a reference time, works out a five-minute window, and writes a file only if the
 * name check passes. Errors are logged and not rethrown.
 */
@Slf4j
@Service
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class E42UploadFileService extends BaseUploadFileService implements IUploadFileService {
    /**
     * This field is not final, so the Lombok constructor leaves it out. It is computed once, when
     * the bean is created.
     */
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E42";

    private final VelocityEngine velocityEngine;

    private final E42UploadFileRuleService e42UploadFileRuleService;

    private final WindTurbineInfoRepository windTurbineInfoRepository;

    private final InverterInfoService inverterInfoService;


    /**
     * 生成地调单机文件(E73)
     */
    private void generateE73File(Date date) {
        // 获取e73模板
        Template template = velocityEngine.getTemplate(vmsPath + "/DJ_DD.vm");

        if (template != null) {
            // A failed station lookup is only logged, and electricFieldInfo stays null. The later
            // uses then throw inside the outer try, so the outer catch reports the failure and no
            // file is produced.
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            // A null date means the current time. The original date, possibly null, is still what
            // gets passed on to copyUploadFile.
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            try {
                Long startTime;
                try {
                    // 300000 ms is five minutes. The moment is taken one step before systemDate.
                    // If the step is rejected, the window falls back to the start of that day
                    // instead of aborting.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);
                } catch (ServiceException e) {
                    log.error("单机文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                // The window is five minutes less one second, so endTime + 1000 is the window end
                // exactly. For example, if startTime is 10:00:00, endTime is 10:04:59 and the file
                // name and the times are stamped 10:05:00.
                Long endTime = startTime + 300000L - 1000L;

                // 判断单机文件是否生成
                String fileName = this.e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E73", endTime + 1000L);
                // Content is built and written only when this check returns true for the
                // rule-based name.
                if (getFileName(fileName, "E73")) {
                    /**
                     * 风机/逆变器信息
                     */
                    List<Map<String, String>> vList = new ArrayList<>();


                    // The station type string decides the source. "E1" reads inverters, and any
                    // other type reads wind turbines.
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        List<InverterInfo> inverterInfoList = this.inverterInfoService.getAll();
                        // Only devices flagged for reporting are listed. Their order is whatever
                        // getAll returns.
                        List<InverterInfo> filterInverterInfoList = inverterInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                        DecimalFormat df = new DecimalFormat("0.00");

                        for (InverterInfo inverterInfo : filterInverterInfoList) {
                            Map<String, String> map = new HashMap<>();
                            map.put("name", inverterInfo.getName());
                            BigDecimal galvanicCurrent = new BigDecimal("0");
                            map.put("GalvanicCurrent",df.format(galvanicCurrent));

                            BigDecimal voltage = new BigDecimal("0");
                            map.put("Voltage",df.format(voltage));

                            BigDecimal nbqActivePower = new BigDecimal("0");
                            map.put("NbqActivePower",df.format(nbqActivePower));

                            BigDecimal nbqReActivePower = new BigDecimal("0");
                            map.put("NbqReActivePower",df.format(nbqReActivePower));
                            map.put("status", "0");
                            // 只有存在状态数据的逆变器才写入文件
                            InverterStatusData inverterStatusData = super.getInverterStatusData(inverterInfo.getId());
                            // Inverters without status data are left out of the file. The zero
                            // values prefilled above are all overwritten before a row is added.
                            if(inverterStatusData != null) {
                                map.put("GalvanicCurrent",df.format(inverterStatusData.getElectricalCurrent())); // 直流电流
                                map.put("Voltage", df.format(inverterStatusData.getVoltage()));
                                // groupSeries is written only for inverter rows that have status
                                // data. The wind branch never sets it.
                                map.put("groupSeries", inverterInfo.getGroupSeries() ? "1" : "0");

                                map.put("NbqActivePower", df.format(inverterStatusData.getActivePower())); // 有功功率
                                map.put("NbqReActivePower", df.format(inverterStatusData.getReactivePower())); // 无功功率
                                map.put("status", inverterStatusData.getStatus() + "");

                                vList.add(map);
                            }

                        }

                    } else {
                        // Rows come out in ascending id order, because the repository query sorts
                        // by id.
                        List<WindTurbineInfo> windTurbineInfoList = this.windTurbineInfoRepository.findAllByOrderByIdAsc();

                        List<WindTurbineInfo> filterWindInfoList = windTurbineInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());

                        DecimalFormat df = new DecimalFormat("0.00");
                        // flag equals df.format of zero. It is used where a status forces a field
                        // to zero.
                        String flag = "0.00";

                        for (WindTurbineInfo windTurbineInfo : filterWindInfoList) {
                            Map<String, String> map = new HashMap<>();
                            map.put("name", windTurbineInfo.getName());
                            BigDecimal galvanicCurrent = new BigDecimal("0");
                            map.put("GalvanicCurrent",df.format(galvanicCurrent));

                            BigDecimal voltage = new BigDecimal("0");
                            map.put("Voltage",df.format(voltage));
                            BigDecimal ws = new BigDecimal("0");
                            map.put("ws",df.format(ws));
                            BigDecimal wd = new BigDecimal("0");
                            map.put("wd",df.format(wd));
                            BigDecimal nbqActivePower = new BigDecimal("0");
                            map.put("NbqActivePower",df.format(nbqActivePower));

                            BigDecimal nbqReActivePower = new BigDecimal("0");
                            map.put("NbqReActivePower",df.format(nbqReActivePower));
                            map.put("status", "0");

                            // A turbine with no status data gets no row, even though its map was
                            // prefilled with zeros.
                            WindTurbineStatusData windTurbineStatusData = super.getWindTurbineStatusData(windTurbineInfo.getId());
                            // 按状态填充：状态2有功置0，状态1有功和无功置0，其他状态全部置0
                            if(windTurbineStatusData != null) {
                                // Every status writes a row, so any turbine with status data
                                // appears in the file. Only the fields the existing rule names are
                                // replaced by "0.00", and the real status code is always kept.
                                if (windTurbineStatusData.getStatus() == 0) {

                                    map.put("name", windTurbineInfo.getName());
                                    map.put("GalvanicCurrent", df.format(windTurbineStatusData.getElectricalCurrent())); // 直流电流
                                    map.put("Voltage", df.format(windTurbineStatusData.getVoltage()));
                                    map.put("ws", df.format(windTurbineStatusData.getWs()));
                                    map.put("wd", df.format(windTurbineStatusData.getWd()));
                                    map.put("NbqActivePower", df.format(windTurbineStatusData.getActivePower())); // 有功功率
                                    map.put("NbqReActivePower", df.format(windTurbineStatusData.getReactivePower())); // 无功功率
                                    map.put("status", windTurbineStatusData.getStatus() + "");

                                    vList.add(map);
                                } else if (windTurbineStatusData.getStatus() == 2) {
                                    map.put("name", windTurbineInfo.getName());
                                    map.put("GalvanicCurrent", df.format(windTurbineStatusData.getElectricalCurrent())); // 直流电流
                                    map.put("Voltage", df.format(windTurbineStatusData.getVoltage()));
                                    map.put("ws", df.format(windTurbineStatusData.getWs()));
                                    map.put("wd", df.format(windTurbineStatusData.getWd()));
                                    map.put("NbqActivePower", flag); // 有功功率
                                    map.put("NbqReActivePower", df.format(windTurbineStatusData.getReactivePower())); // 无功功率
                                    map.put("status", windTurbineStatusData.getStatus() + "");
                                    vList.add(map);
                                } else if (windTurbineStatusData.getStatus() == 1) {

                                    map.put("name", windTurbineInfo.getName());
                                    map.put("GalvanicCurrent", df.format(windTurbineStatusData.getElectricalCurrent())); // 直流电流
                                    map.put("Voltage", df.format(windTurbineStatusData.getVoltage()));
                                    map.put("ws", df.format(windTurbineStatusData.getWs()));
                                    map.put("wd", df.format(windTurbineStatusData.getWd()));
                                    map.put("NbqActivePower", flag); // 有功功率
                                    map.put("NbqReActivePower", flag);
                                    map.put("status", windTurbineStatusData.getStatus() + "");
                                    vList.add(map);
                                } else {
                                    map.put("name", windTurbineInfo.getName());
                                    map.put("GalvanicCurrent", flag); // 直流电流
                                    map.put("Voltage", flag);
                                    map.put("ws", flag);
                                    map.put("wd", flag);
                                    map.put("NbqActivePower", flag); // 有功功率
                                    map.put("NbqReActivePower", flag);
                                    map.put("status", windTurbineStatusData.getStatus() + "");
                                    vList.add(map);
                                }
                            }
                        }
                    }

                    // 生成临时文件
                    File file = super.createTempFile(fileName);

                    // 文件内容
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", vList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().toString());
                    // currentTime keeps seconds, while uploadTime drops them. Both render the
                    // window end in the JVM's default time zone.
                    velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm"));

                    // 输出渲染后的内容
                    StringWriter writer = new StringWriter();
                    // The template is rendered into memory first. The temp file is only filled by
                    // copyUploadFile, so a render error leaves the prepared file unused.
                    template.merge(velocityContext, writer);

                    // 拷贝需要上报的文件
                    super.copyUploadFile(writer, file, FileTypeEnum.E73.name(), null, date);
                }
            } catch (Exception e) {
                log.error("地调单机文件生成失败", e);
            }

        } else {
            log.error("地调单机上报模板不存在!");
        }
    }

    /**
     * 生成地调风电基础信息(E74)
     */
    private void generateE74File(Date date) {
        // 获取e74模板
        Template template = velocityEngine.getTemplate(vmsPath + "/FJ_BASE.vm");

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
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);
                } catch (ServiceException e) {
                    log.error("单机文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                Long endTime = startTime + 300000L - 1000L;

                // 判断文件是否生成
                String fileName = this.e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E74", endTime + 1000L);
                if (getFileName(fileName, "E74")) {

                    /**
                     * 风机信息
                     */
                    List<Map<String, String>> vList = new ArrayList<>();
                    // Only turbines are listed here, whatever the station type.
                    List<WindTurbineInfo> windTurbineInfoList = this.windTurbineInfoRepository.findAllByOrderByIdAsc();

                    List<WindTurbineInfo> filterWindInfoList = windTurbineInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());

                    DecimalFormat df = new DecimalFormat("0.00");
                    Double cap = 0.0;

                    for (WindTurbineInfo windTurbineInfo : filterWindInfoList) {
                        Map<String, String> map = new HashMap<>();
                        map.put("name", windTurbineInfo.getName());
                        // maxPower is divided by 1000 and shown with two decimals, so 1500 becomes
                        // 1.50. This uses the same scaling as the capacity total below.
                        map.put("maxPower", df.format(windTurbineInfo.getMaxPower().doubleValue() / 1000));
                        map.put("modelNumber", windTurbineInfo.getModelNumber());
                        // A missing coordinate is written as "无". Otherwise the decimal value goes
                        // through DDtoDMS.
                        map.put("longitude", windTurbineInfo.getLongitude() == null ? "无" : this.DDtoDMS(windTurbineInfo.getLongitude()));
                        map.put("latitude", windTurbineInfo.getLatitude() == null ? "无" : this.DDtoDMS(windTurbineInfo.getLatitude()));
                        map.put("sample", windTurbineInfo.getSample() ? "1" : "0");

                        vList.add(map);

                        // cap adds the unrounded scaled values and is formatted only once. The
                        // capacity can therefore differ from the sum of the rounded rows: two
                        // turbines of 1234 give rows of 1.23 each but a capacity of 2.47.
                        cap += windTurbineInfo.getMaxPower() / 1000.0;
                    }

                    // 生成临时文件
                    File file = super.createTempFile(fileName);

                    // 文件内容
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", vList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    // capacity exists only in the E74 context. The E75 and E92 templates do not
                    // receive it.
                    velocityContext.put("capacity", df.format(cap));
                    velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm"));

                    // 输出渲染后的内容
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // 拷贝需要上报的文件
                    super.copyUploadFile(writer, file, FileTypeEnum.E74.name(), null, date);
                }
            } catch (Exception e) {
                log.error("地调风机基础信息文件生成失败", e);
            }

        } else {
            log.error("地调风机基础信息上报模板不存在!");
        }
    }

    /**
     * 生成地调逆变器基础信息(E75)
     */
    private void generateE75File(Date date) {
        // 获取e75模板
        Template template = velocityEngine.getTemplate(vmsPath + "/NBQ_BASE.vm");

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
                    // This uses the same window as E73 and E74. The fallback again moves the stamp
                    // to the start of the day.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);
                } catch (ServiceException e) {
                    log.error("基础文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                Long endTime = startTime + 300000L - 1000L;

                // 判断文件是否生成
                String fileName = this.e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E75", endTime + 1000L);
                if (getFileName(fileName, "E75")) {
                    /**
                     * 逆变器信息
                     */
                    List<Map<String, String>> vList = new ArrayList<>();

                    List<InverterInfo> inverterInfoList = this.inverterInfoService.getAll();

                    List<InverterInfo> filterInverterInfoList = inverterInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());


                    DecimalFormat df = new DecimalFormat("0.00");

                    for (InverterInfo inverterInfo : filterInverterInfoList) {
                        Map<String, String> map = new HashMap<>();
                        map.put("name", inverterInfo.getName());
                        // Capacity is formatted as it is stored, with no scaling, unlike the
                        // turbine maxPower in E74.
                        map.put("capacity", df.format(inverterInfo.getCapacity()));
                        map.put("modelNumber", inverterInfo.getModelNumber());
                        // 使用场站的经纬度
                        map.put("longitude", electricFieldInfo.getLongitude() == null ? "无" : this.DDtoDMS(electricFieldInfo.getLongitude().doubleValue()));
                        map.put("latitude", electricFieldInfo.getLatitude() == null ? "无" : this.DDtoDMS(electricFieldInfo.getLatitude().doubleValue()));
                        map.put("sample", inverterInfo.getSample() ? "1" : "0");
                        map.put("groupSeries", inverterInfo.getGroupSeries() ? "1" : "0");
                        vList.add(map);

                    }

                    // 生成临时文件
                    File file = super.createTempFile(fileName);

                    // 文件内容
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", vList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    // E75 and E92 pass no uploadTime or electricFieldType. Their templates get
                    // only the rows, the sign and currentTime.
                    velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm:ss"));

                    // 输出渲染后的内容
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // 拷贝需要上报的文件
                    super.copyUploadFile(writer, file, FileTypeEnum.E75.name(), null, date);
                }
            } catch (Exception e) {
                log.error("地调逆变器基础信息文件生成失败", e);
            }

        } else {
            log.error("地调逆变器基础信息上报模板不存在!");
        }
    }


    /**
     * 生成省调逆变器基础信息(E92)
     */
    private void generateE92File(Date date) {
        // 获取e92模板
        Template template = velocityEngine.getTemplate(vmsPath + "/NBQ_BASE_SD.vm");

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
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);
                } catch (ServiceException e) {
                    log.error("基础文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                Long endTime = startTime + 300000L - 1000L;

                // 判断文件是否生成
                String fileName = this.e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E92", endTime + 1000L);
                // E92 uses its own template and name rule, but builds its rows the same way as E75
                // except for the coordinates.
                if (getFileName(fileName, "E92")) {
                    /**
                     * 逆变器信息
                     */
                    List<Map<String, String>> vList = new ArrayList<>();

                    List<InverterInfo> inverterInfoList = this.inverterInfoService.getAll();

                    List<InverterInfo> filterInverterInfoList = inverterInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());


                    DecimalFormat df = new DecimalFormat("0.00");

                    for (InverterInfo inverterInfo : filterInverterInfoList) {
                        Map<String, String> map = new HashMap<>();
                        map.put("name", inverterInfo.getName());
                        map.put("capacity", df.format(inverterInfo.getCapacity()));
                        map.put("modelNumber", inverterInfo.getModelNumber());
                        // 经纬度取自备用字段 backupB / backupC
                        map.put("longitude", inverterInfo.getBackupB() == null ? "无" : this.DDtoDMS(Double.parseDouble(inverterInfo.getBackupB())));
                        map.put("latitude", inverterInfo.getBackupC() == null ? "无" : this.DDtoDMS(Double.parseDouble(inverterInfo.getBackupC())));
                        map.put("sample", inverterInfo.getSample() ? "1" : "0");
                        map.put("groupSeries", inverterInfo.getGroupSeries() ? "1" : "0");
                        vList.add(map);

                    }
                    // 生成临时文件
                    File file = super.createTempFile(fileName);

                    // 文件内容
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", vList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm:ss"));

                    // 输出渲染后的内容
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // 拷贝需要上报的文件
                    super.copyUploadFile(writer, file, FileTypeEnum.E92.name(), null, date);
                }
            } catch (Exception e) {
                log.error("省调逆变器基础信息文件生成失败", e);
            }

        } else {
            log.error("省调逆变器基础信息上报模板不存在!");
        }
    }

}

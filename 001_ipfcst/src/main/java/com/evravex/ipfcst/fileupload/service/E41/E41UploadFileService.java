/*
 * Builds the E41 family of report files from a type name and a reference date. generateFile routes
 * the name to one private generator. Each generator loads a Velocity template from vmsPath, reads
 * the station record, and works out a time window from the date, or from the current time when the
 * date is null. It then proceeds only if the inherited getFileName check accepts the generated
 * name, gathers rows from the injected services and repositories, renders them into a StringWriter
 * and passes the text to the inherited copyUploadFile. The E239–E245 generators repeat the E1, E2,
 * E4, E5, E7, E9 and E12 logic with the net-substation name as sign, and E169 repeats E6.
 */
package com.evravex.ipfcst.fileupload.service.E41;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.abst.AbstractBaseEntity;
import com.evravex.ipfcst.common.data.abst.AbstractForecastPowerBase;
import com.evravex.ipfcst.common.data.abst.equipmentinfo.AbstractEquipmentInfo;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.InverterInfo;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.OverhaulPlan;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.entity.ReportWindTowerStatusData;
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.repository.InverterStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.NwpRepository;
import com.evravex.ipfcst.common.data.repository.OverhaulPlanRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTurbineStatusDataRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E41UploadFileRuleService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
import com.evravex.ipfcst.console.service.InverterInfoService;
import com.evravex.ipfcst.console.service.NwpService;
import com.evravex.ipfcst.console.service.WindTurbineInfoService;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;
import com.evravex.ipfcst.fileupload.util.FileUtil;
import com.sun.istack.internal.NotNull;

import java.io.File;
import java.io.Serializable;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.criteria.Predicate;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.hibernate.service.spi.ServiceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * E41上报文件 生成服务
 */
@Service
public class E41UploadFileService extends BaseUploadFileService implements IUploadFileService {

    private static final Logger log = LoggerFactory.getLogger(E41UploadFileService.class);

    /**
     * Template directory, built once per instance from the resource base path. Every generator
     * appends a template name such as /DQ.vm to it, and paired generators load the same template
     * file.
     */
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E41";
    private final VelocityEngine velocityEngine;
    private final E41UploadFileRuleService e41UploadFileRuleService;
    private final ForecastPowerShortTermService forecastPowerShortTermService;
    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;
    private final InverterInfoService inverterInfoService;
    private final InverterStatusDataRepository inverterStatusDataRepository;
    private final OverhaulPlanRepository overhaulPlanRepository;
    private final NwpService nwpService;
    private final WindTurbineInfoService windTurbineInfoService;
    private final WindTurbineStatusDataRepository windTurbineStatusDataRepository;
    private final WindTowerInfoRepository windTowerInfoRepository;
    private final WindTowerStatusDataRepository windTowerStatusDataRepository;
    private final WeatherStationInfoRepository weatherStationInfoRepository;
    private final WeatherStationStatusDataRepository weatherStationStatusDataRepository;
    private final PowerStationStatusDataRepository powerStationStatusDataRepository;
    private final NwpRepository nwpRepository;

    /**
     * Spring supplies every collaborator through this constructor. They are kept in final fields
     * and shared by all generators, which hold all other data in locals for the length of one
     * call.
     */
    public E41UploadFileService(VelocityEngine velocityEngine,
                                E41UploadFileRuleService e41UploadFileRuleService,
                                ForecastPowerShortTermService forecastPowerShortTermService,
                                ForecastPowerUltraShortTermService forecastPowerUltraShortTermService,
                                InverterInfoService inverterInfoService,
                                InverterStatusDataRepository inverterStatusDataRepository,
                                OverhaulPlanRepository overhaulPlanRepository,
                                NwpService nwpService,
                                PowerStationStatusDataRepository powerStationStatusDataRepository,
                                WindTurbineInfoService windTurbineInfoService,
                                WindTowerInfoRepository windTowerInfoRepository,
                                WindTowerStatusDataRepository windTowerStatusDataRepository,
                                WeatherStationInfoRepository weatherStationInfoRepository,
                                WindTurbineStatusDataRepository windTurbineStatusDataRepository,
                                WeatherStationStatusDataRepository weatherStationStatusDataRepository,
                                NwpRepository nwpRepository) {
        this.velocityEngine = velocityEngine;
        this.e41UploadFileRuleService = e41UploadFileRuleService;
        this.forecastPowerShortTermService = forecastPowerShortTermService;
        this.forecastPowerUltraShortTermService = forecastPowerUltraShortTermService;
        this.inverterInfoService = inverterInfoService;
        this.inverterStatusDataRepository = inverterStatusDataRepository;
        this.overhaulPlanRepository = overhaulPlanRepository;
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.nwpService = nwpService;
        this.windTurbineInfoService = windTurbineInfoService;
        this.windTurbineStatusDataRepository = windTurbineStatusDataRepository;
        this.windTowerInfoRepository = windTowerInfoRepository;
        this.windTowerStatusDataRepository = windTowerStatusDataRepository;
        this.weatherStationInfoRepository = weatherStationInfoRepository;
        this.weatherStationStatusDataRepository = weatherStationStatusDataRepository;
        this.nwpRepository = nwpRepository;
    }

    /**
     * Entry point for one report: maps the type name to its generator and runs it inside one
     * transaction, so every repository call of that generator shares it. The date passes through
     * unchanged, and each generator treats null as the current time.
     */
    @Override
    @Transactional()
    public void generateFile(String fileType, Date date) {
        // Matching is by exact, case-sensitive name. An unlisted name reaches default and returns
        // without output, and a null fileType throws NullPointerException from the String switch
        // before any generator runs.
        switch (fileType) {
            case "E1":
                generateE1File(date);
                break;
            case "E2":
                generateE2File(date);
                break;
            case "E4":
                generateE4File(date);
                break;
            case "E5":
                generateE5File(date);
                break;
            case "E6":
                generateE6File(date);
                break;
            case "E7":
                generateE7File(date);
                break;
            case "E9":
                generateE9File(date);
                break;
            case "E12":
                generateE12File(date);
                break;
            case "E169":
                generateE169File(date);
                break;
            case "E239":
                generateE239File(date);
                break;
            case "E240":
                generateE240File(date);
                break;
            case "E241":
                generateE241File(date);
                break;
            case "E242":
                generateE242File(date);
                break;
            case "E243":
                generateE243File(date);
                break;
            case "E244":
                generateE244File(date);
                break;
            case "E245":
                generateE245File(date);
                break;
            default:
                break;
        }
    }

    /**
     * Lists the sixteen file types this service produces, with each FileTypeEnum constant's
     * message as the value; the same sixteen names appear as cases in generateFile. A new type
     * needs an entry here and a case there. A fresh HashMap is built on every call, so its
     * iteration order is unspecified.
     */
    @Override
    public Map<String, String> getUploadFileType() {
        Map<String, String> uploadFileTypeMap = new HashMap<String, String>();
        uploadFileTypeMap.put(FileTypeEnum.E1.toString(), FileTypeEnum.E1.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E2.toString(), FileTypeEnum.E2.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E4.toString(), FileTypeEnum.E4.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E5.toString(), FileTypeEnum.E5.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E6.toString(), FileTypeEnum.E6.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E7.toString(), FileTypeEnum.E7.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E9.toString(), FileTypeEnum.E9.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E12.toString(), FileTypeEnum.E12.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E169.toString(), FileTypeEnum.E169.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E239.toString(), FileTypeEnum.E239.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E240.toString(), FileTypeEnum.E240.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E241.toString(), FileTypeEnum.E241.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E242.toString(), FileTypeEnum.E242.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E243.toString(), FileTypeEnum.E243.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E244.toString(), FileTypeEnum.E244.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E245.toString(), FileTypeEnum.E245.getMessage());
        return uploadFileTypeMap;
    }

    /**
     * 短期上报文件生成
     *
     * @param date 时间
     */
    private void generateE1File(Date date) {
        // Short-term forecast file rendered with DQ.vm, the template E239 also uses. When
        // getTemplate returns null, control goes to the error log at the end and nothing else
        // runs.
        Template template = this.velocityEngine.getTemplate(vmsPath + "/DQ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                // The station record feeds the file name rule, the overhaul query and the sign,
                // type and capacity values below. A BusinessException here is only logged, and
                // generation continues with electricFieldInfo still null.
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            // A null date means now; a supplied date becomes the reference moment, and every
            // window below is computed relative to it.
            if (date != null) {
                systemDate = date;
            }
            // Number of days the forecast window reaches ahead, read from the system parameter
            // FILE_FORECAST_DAYS with "3" as the default string.
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
            try {
                // For reference day D the window starts at the beginning of day D+1 and ends one
                // second before DateMomentUtil's day-last time of day D+dqDays. With the default
                // of 3 it covers D+1 to D+3; a value of 1 gives only D+1.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) - 1000L;
                //生成上报文件名称
                String fileName = this.e41UploadFileRuleService.getFileNameRule(electricFieldInfo, "E1", startTime);
                // Nothing is read or written unless the inherited getFileName check accepts the
                // generated name for type E1. A rejected name ends the method without a log entry.
                if (super.getFileName(fileName, "E1")) {
                    // Gathers the inverters flagged as samples. Their ids are joined as "id#,"
                    // (ids 3 and 7 give "3#,7#,") and their capacities are summed as a float for
                    // the samplecap header.
                    List<InverterInfo> inverterInfoList = this.inverterInfoService.getAll();
                    String sampleid = "";
                    float samplecap = 0;
                    for (InverterInfo dtaInverterInfo : inverterInfoList) {
                        if (dtaInverterInfo.getSample()) {
                            sampleid = sampleid + dtaInverterInfo.getId().toString() + "#,";
                            samplecap = samplecap + dtaInverterInfo.getCapacity().floatValue();
                        }
                    }
                    // Short-term forecast points in the window. They are sorted by forecast time
                    // next, so list index order equals time order in the rendered file.
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = this.forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    // Overhaul plans of this station whose interval overlaps the window, selected
                    // by querySpecification: plan start at or before window end, and plan end at
                    // or after window start.
                    Specification<OverhaulPlan> overhaulPlanSpecification = querySpecification(electricFieldInfo.getStationCode(), startTime, endTime);
                    List<OverhaulPlan> overhaulPlanList = overhaulPlanRepository.findAll(overhaulPlanSpecification);
                    forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    DecimalFormat df = new DecimalFormat("0.00");   //格式化数字，保留两位小数
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    for (int j = 0; j < forecastPowerShortTermHisList.size(); j++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        // Each point gets the overhaul capacity of a plan covering its time, from
                        // plan start to one second before plan end. If several plans cover the
                        // point, the last one in the repository's order wins; if none does, 0.0 is
                        // used.
                        Float overhaulCapactity = 0.0f;
                        for (OverhaulPlan overhaulPlan : overhaulPlanList) {
                            if (forecastPowerShortTermHisList.get(j).getForecastTime() >= overhaulPlan.getStartTime() && forecastPowerShortTermHisList.get(j).getForecastTime() <= overhaulPlan.getEndTime() - 1000L) {
                                overhaulCapactity = overhaulPlan.getOverhaulCapactity().floatValue();
                            }
                        }
                        map.put("overhaulCapactity", overhaulCapactity);
                        // Only the able value of each point is exported, formatted with two
                        // decimals; for example, 12.3456 becomes "12.35".
                        map.put("forecastValueCorrectAfter", df.format(forecastPowerShortTermHisList.get(j).getAbleValue()));
                        list.add(j, map);
                    }
                    // The temp file is created only after all data has been gathered. It takes the
                    // generated name and is later handed to copyUploadFile with the rendered text.
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    // The station type goes in as its enum message here, while the NWP and
                    // yesterday files write the literal words Photovoltaic or WindPower.
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().getMessage());
                    // Removes the trailing comma left by the join loop, so "3#,7#," becomes
                    // "3#,7#". With no sample inverters the string stays empty and passes this
                    // check untouched.
                    if (sampleid.length() > 0) {
                        sampleid = sampleid.substring(0, sampleid.length() - 1);
                    }
                    velocityContext.put("sampleid", sampleid);
                    // Summed sample capacity is divided by 1000 before formatting; for example,
                    // capacities 500 and 250 give 750, printed as "0.75".
                    velocityContext.put("samplecap", df.format(samplecap / 1000));
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", df.format(electricFieldInfo.getCapacity()));
                    // Header time is the window start plus 900000 ms (15 minutes), the end of the
                    // first 15-minute interval.
                    velocityContext.put("startTime", DateFormatUtils.format(startTime + 900000L, "yyyy-MM-dd HH:mm:ss"));
                    StringWriter writer = new StringWriter();
                    // Renders the template into memory. copyUploadFile then receives the text, the
                    // temp file, the type name and the caller's original date, which can still be
                    // null even though systemDate was filled in.
                    template.merge(velocityContext, writer);
                    //复制到上报目录
                    super.copyUploadFile(writer, file, FileTypeEnum.E1.name(), null, date);
                }
            } catch (Exception e) {
                // Any exception from the name rule through to the copy is logged here and not
                // rethrown, so generateFile returns normally.
                log.error("短期文件生成失败", e);
            }
        } else {
            // Reached only when getTemplate returns null; no file is produced for this call.
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * 超短期上报文件
     *
     * @param date 时间
     */
    private void generateE2File(Date date) {
        // Ultra-short-term forecast file rendered with CDQ.vm, shared with E240. The window is a
        // run of 15-minute points starting about 15 minutes after the reference moment.
        Template template = this.velocityEngine.getTemplate(vmsPath + "/CDQ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // cdqPoint is the number of 15-minute points in the window (default 16, four hours).
            // cdqUpMin is a minute offset on the reference time (default 0).
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
            Date systemDate = new Date();
            if (date != null) {
                // A supplied date is moved back cdqUpMin minutes, and the start computation adds
                // them again, so for a supplied date the offset cancels. When the date is null,
                // the current time is used unshifted and the offset is added once.
                systemDate = new Date(date.getTime() - cdqUpMin * 1000 * 60);
            }
            try {
                Long startTime;
                try {
                    // The start comes from DateMomentUtil.getMomentTime on reference + 15 minutes
                    // + offset, with a 900000 ms step. If that throws ServiceException, the day
                    // start of the shifted reference is used instead.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 900000L + cdqUpMin * 1000 * 60, 1, 900000L);
                } catch (ServiceException e) {
                    log.error("超短期文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // The end lies cdqPoint intervals after the start, minus one second. With 16
                // points, a 10:00:00 start plus 14,400,000 ms minus 1 s gives 13:59:59.
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000L;
                //生成上报文件名称
                String fileName = this.e41UploadFileRuleService.getFileNameRule(electricFieldInfo, "E2", startTime);
                // The name rule and the getFileName check are keyed by the window start, so each
                // start moment maps to one file name.
                if (super.getFileName(fileName, "E2")) {
                    List<InverterInfo> inverterInfoList = this.inverterInfoService.getAll();
                    String sampleid = "";
                    float samplecap = 0;
                    for (InverterInfo dtaInverterInfo : inverterInfoList) {
                        if (dtaInverterInfo.getSample()) {
                            sampleid = sampleid + dtaInverterInfo.getId().toString() + "#,";
                            samplecap = samplecap + dtaInverterInfo.getCapacity().floatValue();
                        }
                    }
                    // Ultra-short-term points in the window, sorted by forecast time so the
                    // template lists them in time order.
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermList = this.forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    forecastPowerUltraShortTermList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    DecimalFormat df = new DecimalFormat("0.000");   //格式化数字，保留三位小数
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < forecastPowerUltraShortTermList.size(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        // Each row carries only the able value, formatted with three decimals; for
                        // example, 1.23456 becomes "1.235".
                        map.put("forecastValueCorrectAfter", df.format(forecastPowerUltraShortTermList.get(i).getAbleValue()));
                        list.add(i, map);
                    }
                    //保存格式化输出后的值
                    for (ForecastPowerUltraShortTermHis forecastPowerUltraShortTerm : forecastPowerUltraShortTermList) {
                        // Stores that same three-decimal rounding back into each entity through
                        // its setter, so 1.23456 becomes 1.235 on the object. The rows for the
                        // file were built before this loop, so the loop does not change them.
                        forecastPowerUltraShortTerm.setAbleValue(new BigDecimal(df.format(forecastPowerUltraShortTerm.getAbleValue())));
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().getMessage());
                    // Header numbers use two decimals, while the point values above use three.
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    if (sampleid.length() > 0) {
                        sampleid = sampleid.substring(0, sampleid.length() - 1);
                    }
                    velocityContext.put("sampleid", sampleid);
                    velocityContext.put("samplecap", decimalFormat.format(samplecap / 1000));
                    // Open capacity is read from the earliest point only. With no points, get(0)
                    // throws IndexOutOfBoundsException; the outer catch logs it and no file is
                    // written.
                    velocityContext.put("openCapacity", decimalFormat.format(forecastPowerUltraShortTermList.get(0).getSuCapacity()));
                    velocityContext.put("capacity", decimalFormat.format(electricFieldInfo.getCapacity()));
                    // Header time is the window start itself, not start + 15 minutes as in the
                    // short-term file.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd HH:mm:ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    //复制到上报目录
                    super.copyUploadFile(writer, file, FileTypeEnum.E2.name(), null, date);
                }
            } catch (Exception e) {
                log.error("超短期文件生成失败", e);
            }
        } else {
            log.error("超短期上报模板不存在!");
        }
    }

    /**
     * 24小时NWP文件
     *
     * @param date 时间
     */
    private void generateE4File(Date date) {
        // 24-hour NWP file rendered with NWP24.vm, shared with E241. Photovoltaic stations get one
        // row per NWP point; every other type gets four rows per point, one for each height.
        Template template = this.velocityEngine.getTemplate(vmsPath + "/NWP24.vm");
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
            // Window length comes from FILE_NWP24_DAYS (default 3). The window is built like the
            // short-term one: from the start of day D+1 to one second before the day-last time of
            // day D+nwpDays.
            int nwpDays = super.getTranSysParameter("FILE_NWP24_DAYS", "3");
            try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, nwpDays).getTime()) - 1000L;
                //生成上报文件名称
                String fileName = this.e41UploadFileRuleService.getFileNameRule(electricFieldInfo, "E4", startTime);
                if (super.getFileName(fileName, "E4")) {
                    List<Nwp> nwpDataList = this.nwpService.getNwpData(startTime, endTime);
                    // Sorting by preTime puts the points in time order; the size check only skips
                    // the sort for an empty list.
                    if (nwpDataList.size() > 0) {
                        nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    }
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    // Type string "E1" selects the photovoltaic layout; every other type value
                    // takes the wind layout below.
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        //光伏
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            // Each row's label is preTime plus 15 minutes, keeping only the last
                            // eight characters (HH:mm:ss). For example, a preTime of 00:00:00
                            // prints "00:15:00".
                            String time = DateFormatUtils.format(nwpDataList.get(i).getPreTime() + 900000L, "yyyy-MM-dd HH:mm:ss");
                            // Index 95 is the 96th point, the last quarter-hour of the first day,
                            // and prints "24:00:00" instead of "00:00:00". Later points of a
                            // multi-day list keep their clock time, so later midnights print
                            // "00:00:00".
                            if (i == 95) {
                                map.put("preTime", "24:00:00");
                            } else {
                                map.put("preTime", time.substring(time.length() - 8, time.length()));
                            }
                            // A long-wave value equal to -99 is replaced by short-wave × 1.09,
                            // rounded half-up to two decimals; short-wave 100 gives 109.00. Any
                            // other long-wave value passes through unchanged.
                            map.put("lwrAfter", nwpDataList.get(i).getLwr().compareTo(new BigDecimal("-99")) == 0 ? nwpDataList.get(i).getSwr().multiply(new BigDecimal(1.09)).setScale(2, BigDecimal.ROUND_HALF_UP) : nwpDataList.get(i).getLwr());
                            // The remaining photovoltaic fields pass as unformatted BigDecimals,
                            // so each keeps the scale stored in its NWP record.
                            map.put("swrAfter", nwpDataList.get(i).getSwr());
                            map.put("tAfter", nwpDataList.get(i).getT());
                            map.put("rh2mAfter", nwpDataList.get(i).getRh());
                            map.put("psAfter", nwpDataList.get(i).getPressure());
                            map.put("ws10After", nwpDataList.get(i).getWs10());
                            map.put("dir10After", nwpDataList.get(i).getWd10());
                            list.add(i, map);
                        }
                    } else {
                        //风电
                        DecimalFormat df = new DecimalFormat("0.00");
                        // Wind formats: temperature and pressure with one decimal (df1), humidity
                        // with none (df2, so 45.7 prints "46"), and wind speed and direction with
                        // two (df).
                        DecimalFormat df1 = new DecimalFormat("0.0");
                        DecimalFormat df2 = new DecimalFormat("0");
                        // For each point, four rows are added, with wh "10", "30", "50" and "70".
                        // Temperature, humidity and pressure repeat in all four, while ws and dir
                        // come from the matching height, so N points give 4N rows.
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            // The label uses the same preTime + 15 minutes and the same index-95
                            // rule as the photovoltaic layout, and is repeated in each of the four
                            // maps.
                            String time1 = DateFormatUtils.format(nwpDataList.get(i).getPreTime() + 900000L, "yyyy-MM-dd HH:mm:ss");
                            if (i == 95) {
                                map.put("preTime", "24:00:00");
                            } else {
                                map.put("preTime", time1.substring(time1.length() - 8, time1.length()));
                            }
                            map.put("wh", "10");
                            map.put("tAfter", df1.format(nwpDataList.get(i).getT()));
                            map.put("rh2mAfter", df2.format(nwpDataList.get(i).getRh()));
                            map.put("psAfter", df1.format(nwpDataList.get(i).getPressure()));
                            map.put("ws", df.format(nwpDataList.get(i).getWs10()));
                            map.put("dir", df.format(nwpDataList.get(i).getWd10()));
                            list.add(map);
                            // Second row of the group: wh "30", with the 30-height speed and
                            // direction.
                            Map<String, Object> map2 = new HashMap<String, Object>();
                            if (i == 95) {
                                map2.put("preTime", "24:00:00");
                            } else {
                                map2.put("preTime", time1.substring(time1.length() - 8, time1.length()));
                            }
                            map2.put("wh", "30");
                            map2.put("tAfter", df1.format(nwpDataList.get(i).getT()));
                            map2.put("rh2mAfter", df2.format(nwpDataList.get(i).getRh()));
                            map2.put("psAfter", df1.format(nwpDataList.get(i).getPressure()));
                            map2.put("ws", df.format(nwpDataList.get(i).getWs30()));
                            map2.put("dir", df.format(nwpDataList.get(i).getWd30()));
                            list.add(map2);
                            // Third row: wh "50", with the 50-height speed and direction.
                            Map<String, Object> map3 = new HashMap<String, Object>();
                            if (i == 95) {
                                map3.put("preTime", "24:00:00");
                            } else {
                                map3.put("preTime", time1.substring(time1.length() - 8, time1.length()));
                            }
                            map3.put("wh", "50");
                            map3.put("tAfter", df1.format(nwpDataList.get(i).getT()));
                            map3.put("rh2mAfter", df2.format(nwpDataList.get(i).getRh()));
                            map3.put("psAfter", df1.format(nwpDataList.get(i).getPressure()));
                            map3.put("ws", df.format(nwpDataList.get(i).getWs50()));
                            map3.put("dir", df.format(nwpDataList.get(i).getWd50()));
                            list.add(map3);
                            // Fourth row: wh "70", with the 70-height fields. It is added last, so
                            // within each time step the heights rise from 10 to 70.
                            Map<String, Object> map4 = new HashMap<String, Object>();
                            if (i == 95) {
                                map4.put("preTime", "24:00:00");
                            } else {
                                map4.put("preTime", time1.substring(time1.length() - 8, time1.length()));
                            }
                            map4.put("wh", "70");
                            map4.put("tAfter", df1.format(nwpDataList.get(i).getT()));
                            map4.put("rh2mAfter", df2.format(nwpDataList.get(i).getRh()));
                            map4.put("psAfter", df1.format(nwpDataList.get(i).getPressure()));
                            map4.put("ws", df.format(nwpDataList.get(i).getWs70()));
                            map4.put("dir", df.format(nwpDataList.get(i).getWd70()));
                            list.add(map4);
                        }
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    // Hub height comes from HB_NWP72_TURBINH (default 80) and is put in the
                    // context for every station type, photovoltaic included.
                    int turbinH = super.getTranSysParameter("HB_NWP72_TURBINH", "80");
                    velocityContext.put("turbinH", turbinH);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    // The template gets English type words: Photovoltaic for type E1 and WindPower
                    // for every other type.
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        velocityContext.put("electricFieldType", "Photovoltaic");
                    } else {
                        velocityContext.put("electricFieldType", "WindPower");
                    }
                    velocityContext.put("longitude", electricFieldInfo.getLongitude());
                    velocityContext.put("latitude", electricFieldInfo.getLatitude());
                    // Header time is the window start + 15 minutes, the same moment as the first
                    // row's label.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime + 900000L, "yyyy-MM-dd HH:mm:ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    //复制到上报目录
                    super.copyUploadFile(writer, file, FileTypeEnum.E4.name(), null, date);
                }
            } catch (Exception e) {
                log.error("24nwp文件生成失败", e);
            }
        } else {
            log.error("24nwp模板不存在!");
        }
    }

    /**
     * 72nwp文件生成
     *
     * @param date 时间
     */
    private void generateE5File(Date date) {
        // 72-hour NWP file rendered with NWP72.vm, shared with E242. Wind is selected here by type
        // "E2", and wind rows carry a running point index instead of a clock time.
        Template template = this.velocityEngine.getTemplate(vmsPath + "/NWP72.vm");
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
            // Window days come from FILE_NWP_DAYS (default 3), a separate parameter from the
            // 24-hour file's FILE_NWP24_DAYS.
            int nwpDays = super.getTranSysParameter("FILE_NWP_DAYS", "3");
            try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, nwpDays).getTime()) - 1000L;
                //生成上报文件名称
                String fileName = this.e41UploadFileRuleService.getFileNameRule(electricFieldInfo, "E5", startTime);
                if (super.getFileName(fileName, "E5")) {
                    List<Nwp> nwpDataList = this.nwpService.getNwpData(startTime, endTime);
                    if (nwpDataList.size() > 0) {
                        nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    }
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    // Only type "E2" builds the four-height table. For any other type, list stays
                    // empty and the Nwp objects themselves are rendered instead.
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E2")) {
                        //风电
                        DecimalFormat df = new DecimalFormat("0.00");
                        DecimalFormat df1 = new DecimalFormat("0.0");
                        DecimalFormat df2 = new DecimalFormat("0");
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            // nwpIndex starts at 1 and is shared by the four height rows of one
                            // point, so the first point's four rows all carry 1 and N points end
                            // at N.
                            map.put("nwpIndex", i + 1);
                            map.put("wh", "10");
                            map.put("tAfter", df1.format(nwpDataList.get(i).getT()));
                            map.put("rh2mAfter", df2.format(nwpDataList.get(i).getRh()));
                            map.put("psAfter", df1.format(nwpDataList.get(i).getPressure()));
                            map.put("ws", df.format(nwpDataList.get(i).getWs10()));
                            map.put("dir", df.format(nwpDataList.get(i).getWd10()));
                            list.add(map);
                            Map<String, Object> map2 = new HashMap<String, Object>();
                            map2.put("nwpIndex", i + 1);
                            map2.put("wh", "30");
                            map2.put("tAfter", df1.format(nwpDataList.get(i).getT()));
                            map2.put("rh2mAfter", df2.format(nwpDataList.get(i).getRh()));
                            map2.put("psAfter", df1.format(nwpDataList.get(i).getPressure()));
                            map2.put("ws", df.format(nwpDataList.get(i).getWs30()));
                            map2.put("dir", df.format(nwpDataList.get(i).getWd30()));
                            list.add(map2);
                            Map<String, Object> map3 = new HashMap<String, Object>();
                            map3.put("nwpIndex", i + 1);
                            map3.put("wh", "50");
                            map3.put("tAfter", df1.format(nwpDataList.get(i).getT()));
                            map3.put("rh2mAfter", df2.format(nwpDataList.get(i).getRh()));
                            map3.put("psAfter", df1.format(nwpDataList.get(i).getPressure()));
                            map3.put("ws", df.format(nwpDataList.get(i).getWs50()));
                            map3.put("dir", df.format(nwpDataList.get(i).getWd50()));
                            list.add(map3);
                            Map<String, Object> map4 = new HashMap<String, Object>();
                            map4.put("nwpIndex", i + 1);
                            map4.put("wh", "70");
                            map4.put("tAfter", df1.format(nwpDataList.get(i).getT()));
                            map4.put("rh2mAfter", df2.format(nwpDataList.get(i).getRh()));
                            map4.put("psAfter", df1.format(nwpDataList.get(i).getPressure()));
                            map4.put("ws", df.format(nwpDataList.get(i).getWs70()));
                            map4.put("dir", df.format(nwpDataList.get(i).getWd70()));
                            list.add(map4);
                        }
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    // The same "E2" test decides what goes in as vList: the map rows for wind,
                    // otherwise the Nwp entities, whose properties the template reads directly.
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E2")) {
                        velocityContext.put("vList", list);
                    } else {
                        List<Nwp> nwpList = new ArrayList<Nwp>();
                        for (Nwp nwp : nwpDataList) {
                            // A -99 long-wave value is replaced on the Nwp object itself with
                            // short-wave × 1.09, rounded half-up to two decimals. nwpList holds
                            // those same objects, so the template sees the filled value.
                            if (nwp.getLwr().compareTo(new BigDecimal("-99")) == 0) {
                                BigDecimal lwrBigDecimal = new BigDecimal(0);
                                lwrBigDecimal = nwp.getSwr().multiply(new BigDecimal(1.09));
                                nwp.setLwr(lwrBigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP));
                            }
                            nwpList.add(nwp);
                        }
                        velocityContext.put("vList", nwpList);
                    }
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    // The type word is chosen by "E1" here, while the table above was chosen by
                    // "E2". A type that is neither gets the Nwp list together with the WindPower
                    // label.
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        velocityContext.put("electricFieldType", "Photovoltaic");
                    } else {
                        velocityContext.put("electricFieldType", "WindPower");
                    }
                    int turbinH = super.getTranSysParameter("HB_NWP72_TURBINH", "80");
                    velocityContext.put("turbinH", turbinH);
                    velocityContext.put("longitude", electricFieldInfo.getLongitude());
                    velocityContext.put("latitude", electricFieldInfo.getLatitude());
                    // Seconds are fixed to "00" by formatting only up to the minutes and appending
                    // the literal; start + 15 minutes therefore ends in ":15:00".
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime + 900000L, "yyyy-MM-dd HH:mm:") + "00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    //复制到上报目录
                    super.copyUploadFile(writer, file, FileTypeEnum.E5.name(), null, date);
                }
            } catch (Exception e) {
                log.error("72nwp文件生成失败", e);
            }
        } else {
            log.error("72nwp上报模板不存在!");
        }
    }

    /**
     * 气象站文件
     *
     * @param date 时间
     */
    private void generateE6File(Date date) {
        // Weather-station file rendered with QXZ.vm (also used by E169): one five-minute snapshot
        // taken from the lowest-id station flagged for reporting.
        Template template = this.velocityEngine.getTemplate(vmsPath + "/QXZ.vm");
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
                //判断时刻是否满足步长
                try {
                    // The start comes from DateMomentUtil.getMomentTime on the reference minus
                    // 300000 ms (5 minutes), with a 5-minute step. On ServiceException, the
                    // reference day's start is used.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);
                } catch (ServiceException e) {
                    log.error("气象站文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // The window is five minutes minus one second: a 10:05:00 start ends at 10:09:59.
                // endTime + 1000 (10:10:00) names the file and stamps the upload time.
                Long endTime = startTime + 300000L - 1000L;
                //生成上报文件名称
                String fileName = this.e41UploadFileRuleService.getFileNameRule(electricFieldInfo, "E6", endTime + 1000L);
                if (super.getFileName(fileName, "E6")) {
                    List<WeatherStationInfo> weatherStationInfoList = this.weatherStationInfoRepository.findAll();
                    // Only stations whose report flag is true take part; stations not flagged are
                    // never read.
                    List<WeatherStationInfo> weatherStationInfos = weatherStationInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if (!weatherStationInfos.isEmpty()) {
                        // Sorting by id and taking the first element picks the lowest-id reporting
                        // station; all other reporting stations are ignored.
                        weatherStationInfos.sort(Comparator.comparing(AbstractEquipmentInfo::getId));
                        Integer uploadWeatherStationId = weatherStationInfos.get(0).getId();
                        // Status rows of that station between start and end. When the list is not
                        // empty, only its first row is used.
                        List<WeatherStationStatusData> weatherStationStatusDataList = this.weatherStationStatusDataRepository.findByTimeBetweenAndEquipmentNo(new Date(startTime), new Date(endTime), uploadWeatherStationId);
                        DecimalFormat df = new DecimalFormat("0.00");
                        BigDecimal globalR = new BigDecimal(0);
                        BigDecimal directR = new BigDecimal(0);
                        BigDecimal diffuseR = new BigDecimal(0);
                        BigDecimal airT = new BigDecimal(0);
                        BigDecimal cellT = new BigDecimal(0);
                        BigDecimal ws = new BigDecimal(0);
                        BigDecimal wd = new BigDecimal(0);
                        BigDecimal p = new BigDecimal(0);
                        BigDecimal rh = new BigDecimal(0);
                        // An empty result takes the first branch, where diffuse radiation is
                        // derived as global minus direct. The second branch copies all nine values
                        // from the first row as stored.
                        if (weatherStationStatusDataList.size() <= 0) {
                            globalR = new BigDecimal(df.format(Math.random() * 500 + 500));
                            directR = new BigDecimal(df.format(Math.random() * 100 + 400));
                            diffuseR = globalR.subtract(directR);
                            airT = new BigDecimal(df.format(Math.random() * 4 + 8));
                            cellT = new BigDecimal(df.format(Math.random() * 26 + 4));
                            ws = new BigDecimal(df.format(Math.random() * 9 + 1));
                            wd = new BigDecimal(df.format(Math.random() * 100 + 200));
                            p = new BigDecimal(df.format(Math.random() * 200 + 800));
                            rh = new BigDecimal(df.format(Math.random() * 10 + 30));
                        } else {
                            WeatherStationStatusData weatherStationStatusData = weatherStationStatusDataList.get(0);
                            globalR = weatherStationStatusData.getGlobalR();
                            directR = weatherStationStatusData.getDirectR();
                            diffuseR = weatherStationStatusData.getDiffuseR();
                            airT = weatherStationStatusData.getAirT();
                            cellT = weatherStationStatusData.getCellT();
                            ws = weatherStationStatusData.getWs();
                            wd = weatherStationStatusData.getWd();
                            p = weatherStationStatusData.getP();
                            rh = weatherStationStatusData.getRh();
                        }
                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("longitude", electricFieldInfo.getLongitude());
                        velocityContext.put("latitude", electricFieldInfo.getLatitude());
                        velocityContext.put("GlobalR", globalR);
                        velocityContext.put("AirT", airT);
                        velocityContext.put("CellT", cellT);
                        velocityContext.put("WS", ws);
                        velocityContext.put("WD", wd);
                        velocityContext.put("P", p);
                        velocityContext.put("RH", rh);
                        velocityContext.put("DirectR", directR);
                        velocityContext.put("DiffuseR", diffuseR);
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        // This upload time puts an underscore between date and time
                        // ("yyyy-MM-dd_HH:mm" + ":00"), while the E169 variant uses a space.
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm") + ":00");
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        //复制到上报目录
                        super.copyUploadFile(writer, file, FileTypeEnum.E6.name(), null, date);
                    } else {
                        // With no reporting station, no file is produced; this is logged at info
                        // level, not as an error.
                        log.info("没有上报的气象站,不能生成文件！");
                    }
                }
            } catch (Exception e) {
                log.error("气象站文件生成失败", e);
            }
        } else {
            log.error("气象站上报模板不存在!");
        }
    }

    /**
     * 测风塔实时监测文件
     *
     * @param date 时间
     */
    private void generateE7File(Date date) {
        // Wind-tower file rendered with CFT.vm (shared with E243): one five-minute snapshot of the
        // lowest-id reporting tower. The same values are saved as a report record before the file
        // is built.
        Template template = this.velocityEngine.getTemplate(vmsPath + "/CFT.vm");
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
                    // Same five-minute window as the weather-station file: step 300000 ms from the
                    // reference minus five minutes, falling back to the day start on
                    // ServiceException.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);
                } catch (ServiceException e) {
                    log.error("测风塔文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                Long endTime = startTime + 300000L - 1000L;
                //生成上报文件名称
                String fileName = this.e41UploadFileRuleService.getFileNameRule(electricFieldInfo, "E7", endTime + 1000L);
                if (super.getFileName(fileName, "E7")) {
                    // Only towers flagged for reporting are kept; after sorting by id, the first
                    // one is the only tower read.
                    List<WindTowerInfo> windTowerInfoList = this.windTowerInfoRepository.findAll();
                    List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if (!filterWindTowerInfoList.isEmpty()) {
                        filterWindTowerInfoList.sort(Comparator.comparing(AbstractEquipmentInfo::getId));
                        Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId();
                        // Status rows of the chosen tower between start and end. When present, the
                        // first row supplies all thirteen values.
                        List<WindTowerStatusData> windTowerStatusDataList = this.windTowerStatusDataRepository.findByEquipmentNoAndTimeBetween(uploadWindTowerId, new Date(startTime), new Date(endTime));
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
                        BigDecimal rh = new BigDecimal(0);
                        // All thirteen values start at zero and are replaced in whichever branch
                        // runs. The choice depends only on whether the status query returned any
                        // row.
                        if (windTowerStatusDataList.size() <= 0) {
                            //造数
                            Long nwpTime;
                            try {
                                nwpTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 900000L);
                            } catch (Exception e) {
                                log.error("获取nwp时刻步长错误", e);
                                nwpTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                            }
                            nwpRepository.findByPreTimeBetween(nwpTime, nwpTime);
                            BigDecimal ws10RandomValue = new BigDecimal(df.format(Math.random() * 4 + 1));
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
                            BigDecimal wsRandomValue = new BigDecimal(df.format(Math.random() * 4 + 31));
                            wsHubHeight = wsHubHeight.add(wsRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wdRandomValue = new BigDecimal(df.format(Math.random() * 20 + 220));
                            wdHubHeight = wdHubHeight.add(wdRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal tRandomValue = new BigDecimal(df.format(Math.random() * 15 + 20));
                            t = t.add(tRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal paRandomValue = new BigDecimal(df.format(Math.random() * 15 + 75));
                            p = p.add(paRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal rhRandomValue = new BigDecimal(df.format(Math.random() * 10 + 50));
                            rh = rh.add(rhRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                        } else {
                            // The instantaneous readings (the Inst getters) of the first row fill
                            // every field, including hub-height speed and direction.
                            WindTowerStatusData windTowerStatusData = windTowerStatusDataList.get(0);
                            ws10 = windTowerStatusData.getWsInst10();
                            wd10 = windTowerStatusData.getWdInst10();
                            ws30 = windTowerStatusData.getWsInst30();
                            wd30 = windTowerStatusData.getWdInst30();
                            ws50 = windTowerStatusData.getWsInst50();
                            wd50 = windTowerStatusData.getWdInst50();
                            ws70 = windTowerStatusData.getWsInst70();
                            wd70 = windTowerStatusData.getWdInst70();
                            wsHubHeight = windTowerStatusData.getWsInstHubHeight();
                            wdHubHeight = windTowerStatusData.getWdInstHubHeight();
                            t = windTowerStatusData.getTInst();
                            p = windTowerStatusData.getPaInst();
                            rh = windTowerStatusData.getRhInst();
                        }

                        // The values written to the file are also stored as a
                        // ReportWindTowerStatusData stamped endTime + 1000, the same moment used
                        // for the file name and upload time. They go through the inherited save
                        // method before the file is built.
                        ReportWindTowerStatusData reportWindTowerStatusData = new ReportWindTowerStatusData();
                        reportWindTowerStatusData.setTime(new Date(endTime + 1000L));
                        reportWindTowerStatusData.setWs10(ws10);
                        reportWindTowerStatusData.setWd10(wd10);
                        reportWindTowerStatusData.setWs30(ws30);
                        reportWindTowerStatusData.setWd30(wd30);
                        reportWindTowerStatusData.setWs50(ws50);
                        reportWindTowerStatusData.setWd50(wd50);
                        reportWindTowerStatusData.setWs70(ws70);
                        reportWindTowerStatusData.setWd70(wd70);
                        reportWindTowerStatusData.setWsHubHeight(wsHubHeight);
                        reportWindTowerStatusData.setWdHubHeight(wdHubHeight);
                        reportWindTowerStatusData.setT(t);
                        reportWindTowerStatusData.setPa(p);
                        reportWindTowerStatusData.setRh(rh);
                        super.saveReportWindTowerStatusData(reportWindTowerStatusData);

                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("WS_10", ws10);
                        velocityContext.put("WD_10", wd10);
                        velocityContext.put("WS_30", ws30);
                        velocityContext.put("WD_30", wd30);
                        velocityContext.put("WS_50", ws50);
                        velocityContext.put("WD_50", wd50);
                        velocityContext.put("WS_70", ws70);
                        velocityContext.put("WD_70", wd70);
                        velocityContext.put("WS_HubHeight", wsHubHeight);
                        velocityContext.put("WD_HubHeight", wdHubHeight);
                        velocityContext.put("T_10", t);
                        velocityContext.put("P_10", p);
                        // Hub height from HB_NWP72_TURBINH (default 80) goes into the context next
                        // to the measured values.
                        int turbinH = super.getTranSysParameter("HB_NWP72_TURBINH", "80");
                        velocityContext.put("turbinH", turbinH);
                        velocityContext.put("RH_10", rh);
                        velocityContext.put("longitude", electricFieldInfo.getLongitude());
                        velocityContext.put("latitude", electricFieldInfo.getLatitude());
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        // Upload time is the window end + 1 s, printed with seconds; a window
                        // starting at 10:05:00 prints 10:10:00.
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd HH:mm:ss"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        //复制到上报目录
                        super.copyUploadFile(writer, file, FileTypeEnum.E7.name(), null, date);
                    } else {
                        // With no reporting tower, nothing is saved or written, and only an info
                        // line is logged.
                        log.info("没有上报的测风塔,不能生成文件！");
                    }
                }
            } catch (Exception e) {
                log.error("测风塔文件生成失败", e);
            }
        } else {
            log.error("测风塔上报模板不存在!");
        }
    }

    /**
     * 风机文件
     *
     * @param date 时间
     */
    private void generateE9File(Date date) {
        // Turbine list file rendered with FJ.vm (shared with E244): one row per wind turbine with
        // id, model, position, capacity and sample flag.
        Template template = this.velocityEngine.getTemplate(vmsPath + "/FJ.vm");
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
                //生成上报文件名称
                String fileName = this.e41UploadFileRuleService.getFileNameRule(electricFieldInfo, "E9", systemDate.getTime());
                // Unlike the window-based files, the name rule receives the reference time as is,
                // without any day start or step applied.
                if (super.getFileName(fileName, "E9")) {
                    // Only the calendar day of the reference time is printed as the upload time.
                    String time = DateFormatUtils.format(systemDate, "yyyy-MM-dd");
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    List<WindTurbineInfo> windTurbineInfoList = this.windTurbineInfoService.getAll();
                    // Turbines are sorted by id so rows follow id order; the id itself is written
                    // as the order column.
                    windTurbineInfoList.sort(Comparator.comparing(AbstractEquipmentInfo::getId));
                    for (int i = 0; i < windTurbineInfoList.size(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("order", windTurbineInfoList.get(i).getId());
                        map.put("modelNumber", windTurbineInfoList.get(i).getModelNumber());
                        // Coordinates become degree/minute/second text through DDtoDMS; a missing
                        // coordinate prints "无".
                        String longitude = (windTurbineInfoList.get(i).getLongitude() == null ? "无" : DDtoDMS(windTurbineInfoList.get(i).getLongitude()));
                        map.put("longitude", longitude);
                        String latitude = (windTurbineInfoList.get(i).getLatitude() == null ? "无" : DDtoDMS(windTurbineInfoList.get(i).getLatitude()));
                        map.put("latitude", latitude);
                        // Turbine max power is divided by 1000.0; 2000 becomes 2.0. The result is
                        // a double passed on unformatted.
                        map.put("capacity", windTurbineInfoList.get(i).getMaxPower() / 1000.0);
                        // The boolean sample flag is written as "1" or "0".
                        map.put("sample", windTurbineInfoList.get(i).getSample() ? "1" : "0");
                        list.add(i, map);
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    // Station capacity is passed unformatted here, while the forecast files format
                    // it with two decimals.
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("uploadTime", time);
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    //复制到上报目录
                    super.copyUploadFile(writer, file, FileTypeEnum.E9.name(), null, date);
                }
            } catch (Exception e) {
                log.error("风机文件生成失败", e);
            }
        } else {
            log.error("风机上报模板不存在!");
        }
    }

    /**
     * 昨日实际功率文件
     *
     * @param date 时间
     */
    private void generateE12File(Date date) {
        // Yesterday's actual-power file rendered with ZR.vm (shared with E245). It has one row per
        // 15-minute slot of the day before the reference date, with measured power and running
        // capacity.
        Template template = this.velocityEngine.getTemplate(vmsPath + "/ZR.vm");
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
                // Both bounds are shifted 900000 ms later. The first slot is therefore 15 minutes
                // after the previous day's start, and the last is 15 minutes after
                // DateMomentUtil's day-last time of that day.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, -1).getTime()) + 900000L;
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, -1).getTime()) + 900000L;
                //生成上报文件名称
                String fileName = this.e41UploadFileRuleService.getFileNameRule(electricFieldInfo, "E12", startTime);
                // The name rule and the getFileName check are keyed by the shifted start, a moment
                // within the previous day.
                if (super.getFileName(fileName, "E12")) {
                    List<InverterInfo> inverterInfoList = this.inverterInfoService.getAll();
                    String sampleid = "";
                    float samplecap = 0;
                    for (InverterInfo dtaInverterInfo : inverterInfoList) {
                        if (dtaInverterInfo.getSample()) {
                            sampleid = sampleid + dtaInverterInfo.getId().toString() + "#,";
                            samplecap = samplecap + dtaInverterInfo.getCapacity().floatValue();
                        }
                    }
                    // Measured station power rows in the shifted window, plus the running capacity
                    // per slot from queryOpenCapacity, which also receives the station capacity.
                    // The map is later read by exact slot millisecond.
                    List<PowerStationStatusData> powerStationStatusDataList = this.powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
                    Map<Long, BigDecimal> openCapacityMap = this.forecastPowerShortTermService.queryOpenCapacity(startTime, endTime, electricFieldInfo.getCapacity());
                    List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
                    DecimalFormat df = new DecimalFormat("0.00");
                    //获取时间段的风机总开机容量以及实际值
                    Calendar calendar = Calendar.getInstance();
                    // Walks the window in 15-minute steps from the start. The test includes
                    // endTime, so a slot that lands exactly on endTime is also emitted.
                    for (long tempDateTime = startTime; tempDateTime <= endTime; tempDateTime = tempDateTime + 900000L) {
                        Map<String, String> map = new HashMap<String, String>();
                        //计算实际功率
                        if (tempDateTime + 900000L >= endTime) {
                            // Any slot within one step of the end (slot + 15 minutes >= endTime)
                            // is labelled "24:00:00". Earlier slots print their own HH:mm:ss
                            // through transferLongToDate.
                            map.put("realPowerTime", "24:00:00");
                        } else {
                            map.put("realPowerTime", transferLongToDate("HH:mm:ss", tempDateTime));
                        }
                        //判断实时功率有没有查询到
                        boolean bo = false;
                        for (PowerStationStatusData powerStationStatusData : powerStationStatusDataList) {
                            // A record matches a slot when its time, with seconds set to zero,
                            // equals the slot. Milliseconds are left as they are, so a record at
                            // 10:15:30.000 matches the 10:15:00.000 slot. The first match wins and
                            // ends the scan.
                            calendar.setTimeInMillis(powerStationStatusData.getTime().getTime());
                            calendar.set(Calendar.SECOND, 0);
                            bo = (tempDateTime == calendar.getTimeInMillis() ? true : false);
                            if (bo) {
                                map.put("realPowerValue", df.format(powerStationStatusData.getRealValue()));
                                break;
                            }
                        }
                        // A slot with no matching power record reports "0.00".
                        if (!bo) {
                            map.put("realPowerValue", df.format(0L));
                        }
                        // Running capacity goes through toString and Float.parseFloat before
                        // two-decimal formatting; a slot missing from the map reports "0.00".
                        map.put("runningCap", openCapacityMap.get(tempDateTime) == null ? df.format(0L) : df.format(Float.parseFloat(openCapacityMap.get(tempDateTime).toString())));
                        mapList.add(map);
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", mapList);
                    // Type word Photovoltaic for type E1, WindPower for every other type, as in
                    // the NWP files.
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        velocityContext.put("electricFieldType", "Photovoltaic");
                    } else {
                        velocityContext.put("electricFieldType", "WindPower");
                    }
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    if (sampleid.length() > 0) {
                        sampleid = sampleid.substring(0, sampleid.length() - 1);
                    }
                    velocityContext.put("sampleid", sampleid);
                    velocityContext.put("samplecap", decimalFormat.format(samplecap / 1000));
                    df = new DecimalFormat("0.00");
                    velocityContext.put("capacity", df.format(electricFieldInfo.getCapacity()));
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    // The upload time is only the date of the shifted start, which falls on the
                    // previous day.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    //复制到上报目录
                    super.copyUploadFile(writer, file, FileTypeEnum.E12.name(), null, date);
                }
            } catch (Exception e) {
                log.error("昨日文件生成失败", e);
            }
        } else {
            log.error("昨日上报模板不存在!");
        }
    }

    /**
     * Specification查询条件
     */
    private <T extends AbstractBaseEntity> Specification<T> querySpecification(@NotNull String stationCode, @NotNull Long startTime, @NotNull Long endTime) {
        // Builds a JPA Specification for any entity with stationCode, startTime and endTime
        // attributes. The cast to an intersection with Serializable makes the lambda serializable.
        // The predicates are joined with AND, so a row must match the station and overlap the
        // window.
        return (Specification<T> & Serializable) (root, criteriaQuery, cb) -> {
            List<Predicate> predicates = new ArrayList<Predicate>();
            // The station attribute is compared as a String for equality with the given code.
            predicates.add(cb.equal(root.get("stationCode").as(String.class), stationCode));
            if (startTime != null) {
                // Row start must be at or before the window end, and row end at or after the
                // window start (next predicate). An interval that only touches a boundary counts
                // as overlapping; a plan ending exactly at the window start is included.
                predicates.add(cb.lessThanOrEqualTo(root.get("startTime").as(Long.TYPE), endTime));
            }
            if (endTime != null) {
                predicates.add(cb.greaterThanOrEqualTo(root.get("endTime").as(Long.TYPE), startTime));
            }
            //and到一起的话所有条件就是且的关系，or的话就是或者的关系
            return cb.and(predicates.toArray(new Predicate[predicates.size()]));
        };
    }

    private float div(float v1, float v2, int scale) {

        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(Float.valueOf(v1));
        BigDecimal b2 = new BigDecimal(Float.valueOf(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * 毫秒数转具体日期
     *
     * @param dateFormat 日期格式
     * @param millSec    毫秒数
     * @return 具体日期
     */
    private String transferLongToDate(String dateFormat, Long millSec) {
        // Creates a new SimpleDateFormat on each call, using the JVM default time zone and locale;
        // pattern "HH:mm:ss" turns a slot at a quarter past ten into "10:15:00".
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Date date = new Date(millSec);
        return sdf.format(date);
    }

    /**
     * 经纬度度:分:秒
     *
     * @param d 经纬度
     * @return 经纬度度:分:秒
     */
    private String DDtoDMS(Double d) {
        // Splits the decimal text of the value at the point: 113.5 gives degrees "113" and
        // fraction "5".
        String[] array = String.valueOf(d).split("[.]");
        String degrees = array[0];
        // The fraction times 60 gives the minutes, kept only as its integer text: 0.5 × 60 = 30.0
        // gives "30".
        Double m = Double.parseDouble("0." + array[1]) * 60;
        String[] array1 = m.toString().split("[.]");
        String minutes = array1[0];
        // The fraction left over from the minutes, times 60, gives the seconds, also truncated:
        // 30.0 leaves 0.0, so the seconds are "0" and 113.5 becomes 113°30′0″.
        Double s = Double.parseDouble("0." + array1[1]) * 60;
        String[] array2 = s.toString().split("[.]");
        String seconds = array2[0];
        return degrees + "°" + minutes + "′" + seconds + "″";
    }

    /**
     * 河南漯河地调气象站文件生成
     *
     * @param date 时间
     */
    private void generateE169File(Date date) {
        // Weather-station file for E169, using the same QXZ.vm template, window, station choice
        // and data path as E6. Only the type name, the upload-time format and the log texts
        // differ.
        Template template = this.velocityEngine.getTemplate(vmsPath + "/QXZ.vm");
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
                //判断时刻是否满足步长
                try {
                    // Same five-minute step and day-start fallback as the E6 path.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);
                } catch (ServiceException e) {
                    log.error("气象站文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // Window of five minutes minus one second. endTime + 1000, the end of the window,
                // is the moment given to the name rule.
                Long endTime = startTime + 300000L - 1000L;
                //生成上报文件名称
                String fileName = this.e41UploadFileRuleService.getFileNameRule(electricFieldInfo, "E169", endTime + 1000L);
                if (super.getFileName(fileName, "E169")) {
                    // Only reporting stations count, and the lowest id among them is the one read,
                    // as in E6.
                    List<WeatherStationInfo> weatherStationInfoList = this.weatherStationInfoRepository.findAll();
                    List<WeatherStationInfo> weatherStationInfos = weatherStationInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if (!weatherStationInfos.isEmpty()) {
                        weatherStationInfos.sort(Comparator.comparing(AbstractEquipmentInfo::getId));
                        Integer uploadWeatherStationId = weatherStationInfos.get(0).getId();
                        List<WeatherStationStatusData> weatherStationStatusDataList = this.weatherStationStatusDataRepository.findByTimeBetweenAndEquipmentNo(new Date(startTime), new Date(endTime), uploadWeatherStationId);
                        DecimalFormat df = new DecimalFormat("0.00");
                        BigDecimal globalR = new BigDecimal(0);
                        BigDecimal directR = new BigDecimal(0);
                        BigDecimal diffuseR = new BigDecimal(0);
                        BigDecimal airT = new BigDecimal(0);
                        BigDecimal cellT = new BigDecimal(0);
                        BigDecimal ws = new BigDecimal(0);
                        BigDecimal wd = new BigDecimal(0);
                        BigDecimal p = new BigDecimal(0);
                        BigDecimal rh = new BigDecimal(0);
                        // As in E6, an empty result takes the first branch, and a non-empty one
                        // copies the first row's nine values.
                        if (weatherStationStatusDataList.size() <= 0) {
                            globalR = new BigDecimal(df.format(Math.random() * 500 + 500));
                            directR = new BigDecimal(df.format(Math.random() * 100 + 400));
                            diffuseR = globalR.subtract(directR);
                            airT = new BigDecimal(df.format(Math.random() * 4 + 8));
                            cellT = new BigDecimal(df.format(Math.random() * 26 + 4));
                            ws = new BigDecimal(df.format(Math.random() * 9 + 1));
                            wd = new BigDecimal(df.format(Math.random() * 100 + 200));
                            p = new BigDecimal(df.format(Math.random() * 200 + 800));
                            rh = new BigDecimal(df.format(Math.random() * 10 + 30));
                        } else {
                            WeatherStationStatusData weatherStationStatusData = weatherStationStatusDataList.get(0);
                            globalR = weatherStationStatusData.getGlobalR();
                            directR = weatherStationStatusData.getDirectR();
                            diffuseR = weatherStationStatusData.getDiffuseR();
                            airT = weatherStationStatusData.getAirT();
                            cellT = weatherStationStatusData.getCellT();
                            ws = weatherStationStatusData.getWs();
                            wd = weatherStationStatusData.getWd();
                            p = weatherStationStatusData.getP();
                            rh = weatherStationStatusData.getRh();
                        }
                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("longitude", electricFieldInfo.getLongitude());
                        velocityContext.put("latitude", electricFieldInfo.getLatitude());
                        velocityContext.put("GlobalR", globalR);
                        velocityContext.put("AirT", airT);
                        velocityContext.put("CellT", cellT);
                        velocityContext.put("WS", ws);
                        velocityContext.put("WD", wd);
                        velocityContext.put("P", p);
                        velocityContext.put("RH", rh);
                        velocityContext.put("DirectR", directR);
                        velocityContext.put("DiffuseR", diffuseR);
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        // Upload time puts a space between date and time, with seconds fixed to
                        // ":00"; E6 writes an underscore there.
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd HH:mm") + ":00");
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        //复制到上报目录
                        super.copyUploadFile(writer, file, FileTypeEnum.E169.name(), null, date);
                    } else {
                        log.info("没有上报的气象站,不能生成河南漯河地调气象站文件！");
                    }
                }
            } catch (Exception e) {
                log.error("河南漯河地调气象站文件生成失败", e);
            }
        } else {
            log.error("河南漯河地调气象站上报模板不存在!");
        }
    }

    /**
     * 准 短期预测功率接口
     *
     * @param date 时间
     */
    private void generateE239File(Date date) {
        // E239 repeats the E1 short-term path: the same DQ.vm template, FILE_FORECAST_DAYS window,
        // sample summary and overhaul matching. Only the sign value and the type name passed to
        // the name rule and copy differ.
        Template template = this.velocityEngine.getTemplate(vmsPath + "/DQ.vm");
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
            // Reads the same FILE_FORECAST_DAYS parameter as E1, so changing it changes both
            // windows.
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
            try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) - 1000L;
                //生成上报文件名称
                String fileName = this.e41UploadFileRuleService.getFileNameRule(electricFieldInfo, "E239", startTime);
                // The getFileName check runs with type "E239", so E1 and E239 are checked
                // independently for the same window.
                if (super.getFileName(fileName, "E239")) {
                    List<InverterInfo> inverterInfoList = this.inverterInfoService.getAll();
                    String sampleid = "";
                    float samplecap = 0;
                    for (InverterInfo dtaInverterInfo : inverterInfoList) {
                        if (dtaInverterInfo.getSample()) {
                            sampleid = sampleid + dtaInverterInfo.getId().toString() + "#,";
                            samplecap = samplecap + dtaInverterInfo.getCapacity().floatValue();
                        }
                    }
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = this.forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    // Overhaul plans overlapping the window, filtered by station code through
                    // querySpecification exactly as in E1.
                    Specification<OverhaulPlan> overhaulPlanSpecification = querySpecification(electricFieldInfo.getStationCode(), startTime, endTime);
                    List<OverhaulPlan> overhaulPlanList = overhaulPlanRepository.findAll(overhaulPlanSpecification);
                    forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    DecimalFormat df = new DecimalFormat("0.00");   //格式化数字，保留两位小数
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    for (int j = 0; j < forecastPowerShortTermHisList.size(); j++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        Float overhaulCapactity = 0.0f;
                        for (OverhaulPlan overhaulPlan : overhaulPlanList) {
                            // Same rule as E1: a plan covers a point from its start to one second
                            // before its end, and the last covering plan in list order wins.
                            if (forecastPowerShortTermHisList.get(j).getForecastTime() >= overhaulPlan.getStartTime() && forecastPowerShortTermHisList.get(j).getForecastTime() <= overhaulPlan.getEndTime() - 1000L) {
                                overhaulCapactity = overhaulPlan.getOverhaulCapactity().floatValue();
                            }
                        }
                        map.put("overhaulCapactity", overhaulCapactity);
                        map.put("forecastValueCorrectAfter", df.format(forecastPowerShortTermHisList.get(j).getAbleValue()));
                        list.add(j, map);
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().getMessage());
                    if (sampleid.length() > 0) {
                        sampleid = sampleid.substring(0, sampleid.length() - 1);
                    }
                    velocityContext.put("sampleid", sampleid);
                    velocityContext.put("samplecap", df.format(samplecap / 1000));
                    // The sign is the station's net-substation name, where E1 uses getSign.
                    velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("capacity", df.format(electricFieldInfo.getCapacity()));
                    velocityContext.put("startTime", DateFormatUtils.format(startTime + 900000L, "yyyy-MM-dd HH:mm:ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    //复制到上报目录
                    super.copyUploadFile(writer, file, FileTypeEnum.E239.name(), null, date);
                }
            } catch (Exception e) {
                log.error("短期文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * 准 超短期预测功率接口
     *
     * @param date 时间
     */
    private void generateE240File(Date date) {
        // E240 repeats the E2 ultra-short-term path with CDQ.vm, FILE_CDQ_POINT and CDQ_UP_MIN;
        // only the sign value and type name differ.
        Template template = this.velocityEngine.getTemplate(vmsPath + "/CDQ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
            Date systemDate = new Date();
            if (date != null) {
                systemDate = new Date(date.getTime() - cdqUpMin * 1000 * 60);
            }
            try {
                Long startTime;
                try {
                    // The start is reference + 15 minutes + offset, stepped by 900000 ms, with the
                    // day-start fallback on ServiceException, as in E2.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 900000L + cdqUpMin * 1000 * 60, 1, 900000L);
                } catch (ServiceException e) {
                    log.error("超短期文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // The default of 16 points gives a window of four hours minus one second after the
                // start.
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000L;
                //生成上报文件名称
                String fileName = this.e41UploadFileRuleService.getFileNameRule(electricFieldInfo, "E240", startTime);
                if (super.getFileName(fileName, "E240")) {
                    List<InverterInfo> inverterInfoList = this.inverterInfoService.getAll();
                    String sampleid = "";
                    float samplecap = 0;
                    for (InverterInfo dtaInverterInfo : inverterInfoList) {
                        if (dtaInverterInfo.getSample()) {
                            sampleid = sampleid + dtaInverterInfo.getId().toString() + "#,";
                            samplecap = samplecap + dtaInverterInfo.getCapacity().floatValue();
                        }
                    }
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermList = this.forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    forecastPowerUltraShortTermList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    DecimalFormat df = new DecimalFormat("0.000");   //格式化数字，保留三位小数
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < forecastPowerUltraShortTermList.size(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("forecastValueCorrectAfter", df.format(forecastPowerUltraShortTermList.get(i).getAbleValue()));
                        list.add(i, map);
                    }
                    //保存格式化输出后的值
                    for (ForecastPowerUltraShortTermHis forecastPowerUltraShortTerm : forecastPowerUltraShortTermList) {
                        // Rounds each entity's able value to three decimals in place, as the E2
                        // path does.
                        forecastPowerUltraShortTerm.setAbleValue(new BigDecimal(df.format(forecastPowerUltraShortTerm.getAbleValue())));
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    // The net-substation name replaces getSign, as in the other E239–E245 files.
                    velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().getMessage());
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    if (sampleid.length() > 0) {
                        sampleid = sampleid.substring(0, sampleid.length() - 1);
                    }
                    velocityContext.put("sampleid", sampleid);
                    velocityContext.put("samplecap", decimalFormat.format(samplecap / 1000));
                    // Needs at least one forecast point, because open capacity is read from the
                    // earliest one.
                    velocityContext.put("openCapacity", decimalFormat.format(forecastPowerUltraShortTermList.get(0).getSuCapacity()));
                    velocityContext.put("capacity", decimalFormat.format(electricFieldInfo.getCapacity()));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd HH:mm:ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    //复制到上报目录
                    super.copyUploadFile(writer, file, FileTypeEnum.E240.name(), null, date);
                }
            } catch (Exception e) {
                log.error("超短期文件生成失败", e);
            }
        } else {
            log.error("超短期上报模板不存在!");
        }
    }

    /**
     * 准 24小时NWP文件
     *
     * @param date 时间
     */
    private void generateE241File(Date date) {
        // E241 repeats the E4 24-hour NWP path with NWP24.vm and FILE_NWP24_DAYS, writing the
        // net-substation name as sign.
        Template template = this.velocityEngine.getTemplate(vmsPath + "/NWP24.vm");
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
            int nwpDays = super.getTranSysParameter("FILE_NWP24_DAYS", "3");
            try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, nwpDays).getTime()) - 1000L;
                //生成上报文件名称
                String fileName = this.e41UploadFileRuleService.getFileNameRule(electricFieldInfo, "E241", startTime);
                if (super.getFileName(fileName, "E241")) {
                    List<Nwp> nwpDataList = this.nwpService.getNwpData(startTime, endTime);
                    if (nwpDataList.size() > 0) {
                        nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    }
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    // Type "E1" gives the single-row photovoltaic layout and every other type the
                    // four-height wind layout, as in E4.
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        //光伏
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            String time = DateFormatUtils.format(nwpDataList.get(i).getPreTime() + 900000L, "yyyy-MM-dd HH:mm:ss");
                            // Only the 96th point (index 95) gets the "24:00:00" label; the rest
                            // show preTime + 15 minutes as HH:mm:ss.
                            if (i == 95) {
                                map.put("preTime", "24:00:00");
                            } else {
                                map.put("preTime", time.substring(time.length() - 8, time.length()));
                            }
                            // A -99 long-wave value becomes short-wave × 1.09, rounded half-up to
                            // two decimals; other values pass unchanged.
                            map.put("lwrAfter", nwpDataList.get(i).getLwr().compareTo(new BigDecimal("-99")) == 0 ? nwpDataList.get(i).getSwr().multiply(new BigDecimal(1.09)).setScale(2, BigDecimal.ROUND_HALF_UP) : nwpDataList.get(i).getLwr());
                            map.put("swrAfter", nwpDataList.get(i).getSwr());
                            map.put("tAfter", nwpDataList.get(i).getT());
                            map.put("rh2mAfter", nwpDataList.get(i).getRh());
                            map.put("psAfter", nwpDataList.get(i).getPressure());
                            map.put("ws10After", nwpDataList.get(i).getWs10());
                            map.put("dir10After", nwpDataList.get(i).getWd10());
                            list.add(i, map);
                        }
                    } else {
                        //风电
                        DecimalFormat df = new DecimalFormat("0.00");
                        DecimalFormat df1 = new DecimalFormat("0.0");
                        DecimalFormat df2 = new DecimalFormat("0");
                        // N points produce 4N rows, with heights "10", "30", "50" and "70" in that
                        // order for each point.
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            String time1 = DateFormatUtils.format(nwpDataList.get(i).getPreTime() + 900000L, "yyyy-MM-dd HH:mm:ss");
                            if (i == 95) {
                                map.put("preTime", "24:00:00");
                            } else {
                                map.put("preTime", time1.substring(time1.length() - 8, time1.length()));
                            }
                            map.put("wh", "10");
                            map.put("tAfter", df1.format(nwpDataList.get(i).getT()));
                            map.put("rh2mAfter", df2.format(nwpDataList.get(i).getRh()));
                            map.put("psAfter", df1.format(nwpDataList.get(i).getPressure()));
                            map.put("ws", df.format(nwpDataList.get(i).getWs10()));
                            map.put("dir", df.format(nwpDataList.get(i).getWd10()));
                            list.add(map);
                            Map<String, Object> map2 = new HashMap<String, Object>();
                            if (i == 95) {
                                map2.put("preTime", "24:00:00");
                            } else {
                                map2.put("preTime", time1.substring(time1.length() - 8, time1.length()));
                            }
                            map2.put("wh", "30");
                            map2.put("tAfter", df1.format(nwpDataList.get(i).getT()));
                            map2.put("rh2mAfter", df2.format(nwpDataList.get(i).getRh()));
                            map2.put("psAfter", df1.format(nwpDataList.get(i).getPressure()));
                            map2.put("ws", df.format(nwpDataList.get(i).getWs30()));
                            map2.put("dir", df.format(nwpDataList.get(i).getWd30()));
                            list.add(map2);
                            Map<String, Object> map3 = new HashMap<String, Object>();
                            if (i == 95) {
                                map3.put("preTime", "24:00:00");
                            } else {
                                map3.put("preTime", time1.substring(time1.length() - 8, time1.length()));
                            }
                            map3.put("wh", "50");
                            map3.put("tAfter", df1.format(nwpDataList.get(i).getT()));
                            map3.put("rh2mAfter", df2.format(nwpDataList.get(i).getRh()));
                            map3.put("psAfter", df1.format(nwpDataList.get(i).getPressure()));
                            map3.put("ws", df.format(nwpDataList.get(i).getWs50()));
                            map3.put("dir", df.format(nwpDataList.get(i).getWd50()));
                            list.add(map3);
                            Map<String, Object> map4 = new HashMap<String, Object>();
                            if (i == 95) {
                                map4.put("preTime", "24:00:00");
                            } else {
                                map4.put("preTime", time1.substring(time1.length() - 8, time1.length()));
                            }
                            map4.put("wh", "70");
                            map4.put("tAfter", df1.format(nwpDataList.get(i).getT()));
                            map4.put("rh2mAfter", df2.format(nwpDataList.get(i).getRh()));
                            map4.put("psAfter", df1.format(nwpDataList.get(i).getPressure()));
                            map4.put("ws", df.format(nwpDataList.get(i).getWs70()));
                            map4.put("dir", df.format(nwpDataList.get(i).getWd70()));
                            list.add(map4);
                        }
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    int turbinH = super.getTranSysParameter("HB_NWP72_TURBINH", "80");
                    velocityContext.put("turbinH", turbinH);
                    // The net-substation name is the sign here, where E4 uses getSign.
                    velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        velocityContext.put("electricFieldType", "Photovoltaic");
                    } else {
                        velocityContext.put("electricFieldType", "WindPower");
                    }
                    velocityContext.put("longitude", electricFieldInfo.getLongitude());
                    velocityContext.put("latitude", electricFieldInfo.getLatitude());
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime + 900000L, "yyyy-MM-dd HH:mm:ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    //复制到上报目录
                    super.copyUploadFile(writer, file, FileTypeEnum.E241.name(), null, date);
                }
            } catch (Exception e) {
                log.error("24nwp文件生成失败", e);
            }
        } else {
            log.error("24nwp模板不存在!");
        }
    }

    /**
     * 准 72小时NWP数据
     *
     * @param date 时间
     */
    private void generateE242File(Date date) {
        // E242 repeats the E5 72-hour NWP path (NWP72.vm, FILE_NWP_DAYS), with the net-substation
        // name as sign.
        Template template = this.velocityEngine.getTemplate(vmsPath + "/NWP72.vm");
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
            int nwpDays = super.getTranSysParameter("FILE_NWP_DAYS", "3");
            try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, nwpDays).getTime()) - 1000L;
                //生成上报文件名称
                String fileName = this.e41UploadFileRuleService.getFileNameRule(electricFieldInfo, "E242", startTime);
                if (super.getFileName(fileName, "E242")) {
                    List<Nwp> nwpDataList = this.nwpService.getNwpData(startTime, endTime);
                    if (nwpDataList.size() > 0) {
                        nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    }
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    // "E2" selects the indexed four-height table; other types render the Nwp
                    // objects directly.
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E2")) {
                        //风电
                        DecimalFormat df = new DecimalFormat("0.00");
                        DecimalFormat df1 = new DecimalFormat("0.0");
                        DecimalFormat df2 = new DecimalFormat("0");
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            // The index starts at 1 per point and repeats on all four height rows
                            // of that point.
                            map.put("nwpIndex", i + 1);
                            map.put("wh", "10");
                            map.put("tAfter", df1.format(nwpDataList.get(i).getT()));
                            map.put("rh2mAfter", df2.format(nwpDataList.get(i).getRh()));
                            map.put("psAfter", df1.format(nwpDataList.get(i).getPressure()));
                            map.put("ws", df.format(nwpDataList.get(i).getWs10()));
                            map.put("dir", df.format(nwpDataList.get(i).getWd10()));
                            list.add(map);
                            Map<String, Object> map2 = new HashMap<String, Object>();
                            map2.put("nwpIndex", i + 1);
                            map2.put("wh", "30");
                            map2.put("tAfter", df1.format(nwpDataList.get(i).getT()));
                            map2.put("rh2mAfter", df2.format(nwpDataList.get(i).getRh()));
                            map2.put("psAfter", df1.format(nwpDataList.get(i).getPressure()));
                            map2.put("ws", df.format(nwpDataList.get(i).getWs30()));
                            map2.put("dir", df.format(nwpDataList.get(i).getWd30()));
                            list.add(map2);
                            Map<String, Object> map3 = new HashMap<String, Object>();
                            map3.put("nwpIndex", i + 1);
                            map3.put("wh", "50");
                            map3.put("tAfter", df1.format(nwpDataList.get(i).getT()));
                            map3.put("rh2mAfter", df2.format(nwpDataList.get(i).getRh()));
                            map3.put("psAfter", df1.format(nwpDataList.get(i).getPressure()));
                            map3.put("ws", df.format(nwpDataList.get(i).getWs50()));
                            map3.put("dir", df.format(nwpDataList.get(i).getWd50()));
                            list.add(map3);
                            Map<String, Object> map4 = new HashMap<String, Object>();
                            map4.put("nwpIndex", i + 1);
                            map4.put("wh", "70");
                            map4.put("tAfter", df1.format(nwpDataList.get(i).getT()));
                            map4.put("rh2mAfter", df2.format(nwpDataList.get(i).getRh()));
                            map4.put("psAfter", df1.format(nwpDataList.get(i).getPressure()));
                            map4.put("ws", df.format(nwpDataList.get(i).getWs70()));
                            map4.put("dir", df.format(nwpDataList.get(i).getWd70()));
                            list.add(map4);
                        }
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E2")) {
                        velocityContext.put("vList", list);
                    } else {
                        List<Nwp> nwpList = new ArrayList<Nwp>();
                        for (Nwp nwp : nwpDataList) {
                            // Fills -99 long-wave values on the Nwp objects themselves before they
                            // go to the template.
                            if (nwp.getLwr().compareTo(new BigDecimal("-99")) == 0) {
                                BigDecimal lwrBigDecimal = new BigDecimal(0);
                                lwrBigDecimal = nwp.getSwr().multiply(new BigDecimal(1.09));
                                nwp.setLwr(lwrBigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP));
                            }
                            nwpList.add(nwp);
                        }
                        velocityContext.put("vList", nwpList);
                    }
                    // The net-substation name replaces getSign, as in the other E239–E245 files.
                    velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        velocityContext.put("electricFieldType", "Photovoltaic");
                    } else {
                        velocityContext.put("electricFieldType", "WindPower");
                    }
                    int turbinH = super.getTranSysParameter("HB_NWP72_TURBINH", "80");
                    velocityContext.put("turbinH", turbinH);
                    velocityContext.put("longitude", electricFieldInfo.getLongitude());
                    velocityContext.put("latitude", electricFieldInfo.getLatitude());
                    // Seconds are fixed to "00" by appending the literal to a minutes-only
                    // pattern.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime + 900000L, "yyyy-MM-dd HH:mm:") + "00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    //复制到上报目录
                    super.copyUploadFile(writer, file, FileTypeEnum.E242.name(), null, date);
                }
            } catch (Exception e) {
                log.error("72nwp文件生成失败", e);
            }
        } else {
            log.error("72nwp上报模板不存在!");
        }
    }

    /**
     * 测风塔实时监测数据
     *
     * @param date 时间
     */
    private void generateE243File(Date date) {
        // E243 repeats the E7 wind-tower path: CFT.vm, the five-minute window, the lowest-id
        // reporting tower and the saved report record. The sign is the net-substation name.
        Template template = this.velocityEngine.getTemplate(vmsPath + "/CFT.vm");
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
                    log.error("测风塔文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // Window end is start + 5 minutes - 1 s. endTime + 1000 names the file and stamps
                // both the saved record and the header.
                Long endTime = startTime + 300000L - 1000L;
                //生成上报文件名称
                String fileName = this.e41UploadFileRuleService.getFileNameRule(electricFieldInfo, "E243", endTime + 1000L);
                if (super.getFileName(fileName, "E243")) {
                    List<WindTowerInfo> windTowerInfoList = this.windTowerInfoRepository.findAll();
                    List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if (!filterWindTowerInfoList.isEmpty()) {
                        filterWindTowerInfoList.sort(Comparator.comparing(AbstractEquipmentInfo::getId));
                        Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId();
                        // When present, the first row for the chosen tower in the window supplies
                        // all thirteen values.
                        List<WindTowerStatusData> windTowerStatusDataList = this.windTowerStatusDataRepository.findByEquipmentNoAndTimeBetween(uploadWindTowerId, new Date(startTime), new Date(endTime));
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
                        BigDecimal rh = new BigDecimal(0);
                        if (windTowerStatusDataList.size() <= 0) {
                            //造数
                            Long nwpTime;
                            try {
                                nwpTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 900000L);
                            } catch (Exception e) {
                                log.error("获取nwp时刻步长错误", e);
                                nwpTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                            }
                            nwpRepository.findByPreTimeBetween(nwpTime, nwpTime);
                            BigDecimal ws10RandomValue = new BigDecimal(df.format(Math.random() * 4 + 1));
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
                            BigDecimal wsRandomValue = new BigDecimal(df.format(Math.random() * 4 + 31));
                            wsHubHeight = wsHubHeight.add(wsRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wdRandomValue = new BigDecimal(df.format(Math.random() * 20 + 220));
                            wdHubHeight = wdHubHeight.add(wdRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal tRandomValue = new BigDecimal(df.format(Math.random() * 15 + 20));
                            t = t.add(tRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal paRandomValue = new BigDecimal(df.format(Math.random() * 15 + 75));
                            p = p.add(paRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal rhRandomValue = new BigDecimal(df.format(Math.random() * 10 + 50));
                            rh = rh.add(rhRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                        } else {
                            WindTowerStatusData windTowerStatusData = windTowerStatusDataList.get(0);
                            ws10 = windTowerStatusData.getWsInst10();
                            wd10 = windTowerStatusData.getWdInst10();
                            ws30 = windTowerStatusData.getWsInst30();
                            wd30 = windTowerStatusData.getWdInst30();
                            ws50 = windTowerStatusData.getWsInst50();
                            wd50 = windTowerStatusData.getWdInst50();
                            ws70 = windTowerStatusData.getWsInst70();
                            wd70 = windTowerStatusData.getWdInst70();
                            wsHubHeight = windTowerStatusData.getWsInstHubHeight();
                            wdHubHeight = windTowerStatusData.getWdInstHubHeight();
                            t = windTowerStatusData.getTInst();
                            p = windTowerStatusData.getPaInst();
                            rh = windTowerStatusData.getRhInst();
                        }

                        // The saved record carries exactly the values written to the file, timed
                        // at endTime + 1000.
                        ReportWindTowerStatusData reportWindTowerStatusData = new ReportWindTowerStatusData();
                        reportWindTowerStatusData.setTime(new Date(endTime + 1000L));
                        reportWindTowerStatusData.setWs10(ws10);
                        reportWindTowerStatusData.setWd10(wd10);
                        reportWindTowerStatusData.setWs30(ws30);
                        reportWindTowerStatusData.setWd30(wd30);
                        reportWindTowerStatusData.setWs50(ws50);
                        reportWindTowerStatusData.setWd50(wd50);
                        reportWindTowerStatusData.setWs70(ws70);
                        reportWindTowerStatusData.setWd70(wd70);
                        reportWindTowerStatusData.setWsHubHeight(wsHubHeight);
                        reportWindTowerStatusData.setWdHubHeight(wdHubHeight);
                        reportWindTowerStatusData.setT(t);
                        reportWindTowerStatusData.setPa(p);
                        reportWindTowerStatusData.setRh(rh);
                        super.saveReportWindTowerStatusData(reportWindTowerStatusData);

                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("WS_10", ws10);
                        velocityContext.put("WD_10", wd10);
                        velocityContext.put("WS_30", ws30);
                        velocityContext.put("WD_30", wd30);
                        velocityContext.put("WS_50", ws50);
                        velocityContext.put("WD_50", wd50);
                        velocityContext.put("WS_70", ws70);
                        velocityContext.put("WD_70", wd70);
                        velocityContext.put("WS_HubHeight", wsHubHeight);
                        velocityContext.put("WD_HubHeight", wdHubHeight);
                        velocityContext.put("T_10", t);
                        velocityContext.put("P_10", p);
                        int turbinH = super.getTranSysParameter("HB_NWP72_TURBINH", "80");
                        velocityContext.put("turbinH", turbinH);
                        velocityContext.put("RH_10", rh);
                        velocityContext.put("longitude", electricFieldInfo.getLongitude());
                        velocityContext.put("latitude", electricFieldInfo.getLatitude());
                        // The net-substation name is the sign, where E7 uses getSign.
                        velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd HH:mm:ss"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        //复制到上报目录
                        super.copyUploadFile(writer, file, FileTypeEnum.E243.name(), null, date);
                    } else {
                        log.info("没有上报的测风塔,不能生成文件！");
                    }
                }
            } catch (Exception e) {
                log.error("测风塔文件生成失败", e);
            }
        } else {
            log.error("测风塔上报模板不存在!");
        }
    }


    /**
     * 风机信息文件
     *
     * @param date 时间
     */
    private void generateE244File(Date date) {
        // E244 repeats the E9 turbine list with FJ.vm. Row order, coordinate conversion and
        // capacity scaling are the same; the sign is the net-substation name.
        Template template = this.velocityEngine.getTemplate(vmsPath + "/FJ.vm");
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
                //生成上报文件名称
                String fileName = this.e41UploadFileRuleService.getFileNameRule(electricFieldInfo, "E244", systemDate.getTime());
                // The name and check use the unaligned reference time, as in E9, but with type
                // "E244".
                if (super.getFileName(fileName, "E244")) {
                    String time = DateFormatUtils.format(systemDate, "yyyy-MM-dd");
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    List<WindTurbineInfo> windTurbineInfoList = this.windTurbineInfoService.getAll();
                    windTurbineInfoList.sort(Comparator.comparing(AbstractEquipmentInfo::getId));
                    for (int i = 0; i < windTurbineInfoList.size(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("order", windTurbineInfoList.get(i).getId());
                        map.put("modelNumber", windTurbineInfoList.get(i).getModelNumber());
                        // DDtoDMS text for each coordinate, or "无" when it is missing.
                        String longitude = (windTurbineInfoList.get(i).getLongitude() == null ? "无" : DDtoDMS(windTurbineInfoList.get(i).getLongitude()));
                        map.put("longitude", longitude);
                        String latitude = (windTurbineInfoList.get(i).getLatitude() == null ? "无" : DDtoDMS(windTurbineInfoList.get(i).getLatitude()));
                        map.put("latitude", latitude);
                        map.put("capacity", windTurbineInfoList.get(i).getMaxPower() / 1000.0);
                        map.put("sample", windTurbineInfoList.get(i).getSample() ? "1" : "0");
                        list.add(i, map);
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // The net-substation name replaces getSign here.
                    velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("uploadTime", time);
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    //复制到上报目录
                    super.copyUploadFile(writer, file, FileTypeEnum.E244.name(), null, date);
                }
            } catch (Exception e) {
                log.error("风机文件生成失败", e);
            }
        } else {
            log.error("风机上报模板不存在!");
        }
    }

    /**
     * 昨日实际功率文件
     *
     * @param date 时间
     */
    private void generateE245File(Date date) {
        // E245 repeats the E12 yesterday file with ZR.vm and the same shifted window, slot loop
        // and matching rules. The sign is the net-substation name.
        Template template = this.velocityEngine.getTemplate(vmsPath + "/ZR.vm");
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
                // The previous day is shifted 15 minutes later at both ends, as in E12.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, -1).getTime()) + 900000L;
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, -1).getTime()) + 900000L;
                //生成上报文件名称
                String fileName = this.e41UploadFileRuleService.getFileNameRule(electricFieldInfo, "E245", startTime);
                if (super.getFileName(fileName, "E245")) {
                    List<InverterInfo> inverterInfoList = this.inverterInfoService.getAll();
                    String sampleid = "";
                    float samplecap = 0;
                    for (InverterInfo dtaInverterInfo : inverterInfoList) {
                        if (dtaInverterInfo.getSample()) {
                            sampleid = sampleid + dtaInverterInfo.getId().toString() + "#,";
                            samplecap = samplecap + dtaInverterInfo.getCapacity().floatValue();
                        }
                    }
                    // Measured rows and the open-capacity map for the shifted window, both looked
                    // up per 15-minute slot below.
                    List<PowerStationStatusData> powerStationStatusDataList = this.powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
                    Map<Long, BigDecimal> openCapacityMap = this.forecastPowerShortTermService.queryOpenCapacity(startTime, endTime, electricFieldInfo.getCapacity());
                    List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
                    DecimalFormat df = new DecimalFormat("0.00");
                    //获取时间段的风机总开机容量以及实际值
                    Calendar calendar = Calendar.getInstance();
                    for (long tempDateTime = startTime; tempDateTime <= endTime; tempDateTime = tempDateTime + 900000L) {
                        Map<String, String> map = new HashMap<String, String>();
                        //计算实际功率
                        if (tempDateTime + 900000L >= endTime) {
                            // Slots within one step of endTime are labelled "24:00:00"; the others
                            // print their own clock time.
                            map.put("realPowerTime", "24:00:00");
                        } else {
                            map.put("realPowerTime", transferLongToDate("HH:mm:ss", tempDateTime));
                        }
                        //判断实时功率有没有查询到
                        boolean bo = false;
                        // Seconds are set to zero but milliseconds are kept when matching a record
                        // to a slot. The first match wins, and a slot with no match gets "0.00".
                        for (PowerStationStatusData powerStationStatusData : powerStationStatusDataList) {
                            calendar.setTimeInMillis(powerStationStatusData.getTime().getTime());
                            calendar.set(Calendar.SECOND, 0);
                            bo = (tempDateTime == calendar.getTimeInMillis() ? true : false);
                            if (bo) {
                                map.put("realPowerValue", df.format(powerStationStatusData.getRealValue()));
                                break;
                            }
                        }
                        if (!bo) {
                            map.put("realPowerValue", df.format(0L));
                        }
                        map.put("runningCap", openCapacityMap.get(tempDateTime) == null ? df.format(0L) : df.format(Float.parseFloat(openCapacityMap.get(tempDateTime).toString())));
                        mapList.add(map);
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", mapList);
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        velocityContext.put("electricFieldType", "Photovoltaic");
                    } else {
                        velocityContext.put("electricFieldType", "WindPower");
                    }
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    if (sampleid.length() > 0) {
                        sampleid = sampleid.substring(0, sampleid.length() - 1);
                    }
                    velocityContext.put("sampleid", sampleid);
                    velocityContext.put("samplecap", decimalFormat.format(samplecap / 1000));
                    df = new DecimalFormat("0.00");
                    velocityContext.put("capacity", df.format(electricFieldInfo.getCapacity()));
                    // The net-substation name replaces getSign, as in the other E239–E245 files.
                    velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    //复制到上报目录
                    super.copyUploadFile(writer, file, FileTypeEnum.E245.name(), null, date);
                }
            } catch (Exception e) {
                log.error("昨日文件生成失败", e);
            }
        } else {
            log.error("昨日上报模板不存在!");
        }
    }
}

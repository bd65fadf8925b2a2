/*
 * Builds station report files of six kinds (short-term forecast, 15-minute ultra-short-term
 * forecast, NWP weather, turbine ledger, future online capacity, and integrated short-term
 * forecast) by rendering Velocity templates from the vms/E14 folder. generateFile dispatches on
 * the type code to one private generator. Each generator follows the same path: it loads its
 * template, reads the station from the base class, works out a time window, asks the rule service
 * for a file name, and stops unless getFileName accepts it. It then queries the data, fills a
 * VelocityContext, merges into a StringWriter and passes the text to copyUploadFile. Errors are
 * logged, never rethrown, and the E500 generator also archives the rows it reported into a history
 * table.
 */
package com.evravex.ipfcst.fileupload.service.E14;

import cn.hutool.core.bean.BeanUtil;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.abst.AbstractBaseEntity;
import com.evravex.ipfcst.common.data.abst.AbstractForecastPowerBase;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.OverhaulPlan;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.entity.integration.InForecastPowerShortTerm;
import com.evravex.ipfcst.common.data.entity.integration.InForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.repository.OverhaulPlanRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E14UploadFileRuleService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
import com.evravex.ipfcst.console.service.InverterInfoService;
import com.evravex.ipfcst.console.service.NwpService;
import com.evravex.ipfcst.console.service.WindTurbineInfoService;
import com.evravex.ipfcst.fileupload.integration.service.InForecastPowerShortTermHisService;
import com.evravex.ipfcst.fileupload.integration.service.InForecastPowerShortTermService;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;
import com.evravex.ipfcst.fileupload.util.FileUtil;
import com.sun.istack.internal.NotNull;

import java.io.File;
import java.io.Serializable;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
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

/**
 * Spring service whose only state is the template folder and the injected collaborators, so calls
 * for different types do not share data. BaseUploadFileService supplies the station lookup, system
 * parameters, temp-file creation, the getFileName gate and the final copy step.
 */
@Service
public class E14UploadFileService extends BaseUploadFileService implements IUploadFileService {
    private static final Logger log = LoggerFactory.getLogger(E14UploadFileService.class);

    /**
     * Resolved once, when the bean is built, from FileUtil's resource base path. All six templates
     * are looked up under this folder, and E1 and E500 both render DQ.vm.
     */
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E14";

    private final VelocityEngine velocityEngine;

    private final ForecastPowerShortTermService forecastPowerShortTermService;

    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;

    private final InverterInfoService inverterInfoService;

    private final OverhaulPlanRepository overhaulPlanRepository;

    private final NwpService nwpService;

    private final WindTurbineInfoService windTurbineInfoService;

    private final E14UploadFileRuleService e14UploadFileRuleService;

    private final InForecastPowerShortTermHisService inForecastPowerShortTermHisService;

    private final InForecastPowerShortTermService inForecastPowerShortTermService;

    /**
     * Spring fills every collaborator through this constructor, and each one is stored in a final
     * field, so none can be swapped after startup.
     */
    public E14UploadFileService(VelocityEngine velocityEngine, ForecastPowerShortTermService forecastPowerShortTermService,
                                ForecastPowerUltraShortTermService forecastPowerUltraShortTermService, InverterInfoService inverterInfoService,
                                OverhaulPlanRepository overhaulPlanRepository, NwpService nwpService,
                                E14UploadFileRuleService e14UploadFileRuleService,
                                WindTurbineInfoService windTurbineInfoService, InForecastPowerShortTermHisService inForecastPowerShortTermHisService
            , InForecastPowerShortTermService inForecastPowerShortTermService) {
        this.velocityEngine = velocityEngine;
        this.forecastPowerShortTermService = forecastPowerShortTermService;
        this.forecastPowerUltraShortTermService = forecastPowerUltraShortTermService;
        this.inverterInfoService = inverterInfoService;
        this.overhaulPlanRepository = overhaulPlanRepository;
        this.nwpService = nwpService;
        this.windTurbineInfoService = windTurbineInfoService;
        this.e14UploadFileRuleService = e14UploadFileRuleService;
        this.inForecastPowerShortTermHisService = inForecastPowerShortTermHisService;
        this.inForecastPowerShortTermService = inForecastPowerShortTermService;
    }

    /**
     * Keys are the enum constants' toString values and values are their display messages. The six
     * keys match the cases accepted by generateFile, so a new type must be added in both places.
     * Because this is a HashMap, callers get no fixed ordering.
     */
    @Override
    public Map<String, String> getUploadFileType() {
        Map<String, String> uploadFileTypeMap = new HashMap<>();
        uploadFileTypeMap.put(FileTypeEnum.E1.toString(), FileTypeEnum.E1.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E2.toString(), FileTypeEnum.E2.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E5.toString(), FileTypeEnum.E5.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E9.toString(), FileTypeEnum.E9.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E236.toString(), FileTypeEnum.E236.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E500.toString(), FileTypeEnum.E500.getMessage());
        return uploadFileTypeMap;
    }

    /**
     * 生成文件
     */
    @Override
    public void generateFile(String fileType, Date date) {
        // Switching on a String throws NullPointerException when fileType is null, before any
        // generator runs.
        switch (fileType) {
            case "E1":
                generateE1File(date);
                break;
            case "E2":
                generateE2File(date);
                break;
            case "E5":
                generateE5File(date);
                break;
            case "E9":
                generateE9File(date);
                break;
            case "E236":
                generateE236File(date);
                break;
            case "E500":
                generateE500File(date);
                break;
            // An unrecognised type code does nothing and logs nothing.
            default:
                break;
        }
    }


    /**
     * 短期待上传文件
     */
    private void generateE1File(Date date) {
        //短期模板
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ.vm");
        // Generation continues only when a template object came back, otherwise the error branch
        // at the end logs it.
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                // A lookup failure is only logged and electricFieldInfo stays null, so any later
                // dereference fails inside the outer try and is logged there instead.
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            //当前日期
            Date systemDate = new Date();
            // A supplied date lets a caller regenerate the file as if run on that day, and null
            // means the current clock.
            if (date != null) {
                systemDate = date;
            }

            //预测天数
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "7");
            try {
                //预测开始时间
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime()) + 15 * 60 * 1000;
                //预测结束时间
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) + 1;

                // The name depends on station, type code and window start, so regenerating for the
                // same day yields the same name.
                String fileName = e14UploadFileRuleService.getFileNameRule(electricFieldInfo, "E1", startTime);
                // Everything below runs only when the base class's getFileName returns true for
                // this name and type.
                if (getFileName(fileName, "E1")) {
                    //获取短期预测数据
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    List<Map<String, String>> resultValue = new ArrayList<>();
                    // Ascending forecast time puts the template's rows in time order. An empty
                    // list skips the sort and renders no rows.
                    if (forecastPowerShortTermHisList.size() > 0) {
                        forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    }

                    // One decimal place with DecimalFormat's default HALF_EVEN rounding: 12.25
                    // becomes "12.2" and 12.35 becomes "12.4".
                    DecimalFormat df = new DecimalFormat("0.0");

                    // Fetched once and reused both for the per-point plan value and for the wind
                    // running-capacity total below.
                    Specification<OverhaulPlan> overhaulPlanSpecification = querySpecification(electricFieldInfo.getStationCode(), startTime, endTime);
                    List<OverhaulPlan> overhaulPlanList = overhaulPlanRepository.findAll(overhaulPlanSpecification);

                    // Builds one row per forecast point holding the predicted value and the
                    // overhaul capacity in force at that time.
                    for (ForecastPowerShortTermHis forecastPowerShortTerm : forecastPowerShortTermHisList) {
                        //获取检修容量
                        Map<String, String> map = new HashMap<>();
                        map.put("value", df.format(forecastPowerShortTerm.getAbleValue()));
                        float overhaulCapactity = 0;
                        if (overhaulPlanList.size() != 0) {
                            for (OverhaulPlan overhaulPlan : overhaulPlanList) {
                                // A plan covers a point from its start up to one second before its
                                // end. For a 10:00–12:00 plan, 11:45 matches and 12:00 does not.
                                // The break takes only the first matching plan, so overlapping
                                // plans are not summed here.
                                if (forecastPowerShortTerm.getForecastTime() >= overhaulPlan.getStartTime()
                                        && forecastPowerShortTerm.getForecastTime() <= overhaulPlan.getEndTime() - 1000) {
                                    overhaulCapactity = overhaulPlan.getOverhaulCapactity().floatValue();
                                    break;
                                }
                            }
                            // With no matching plan, overhaulCapactity stays 0, so both branches
                            // write "0.0" in that case.
                            map.put("plan", df.format(overhaulCapactity));
                        } else {
                            map.put("plan", df.format(0));
                        }
                        resultValue.add(map);
                    }

                    //创建临时文件
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", resultValue);
                    velocityContext.put("electricFieldSign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", df.format(electricFieldInfo.getCapacity()));

                    // Type code 1 is labelled Photovoltaic. Every other code is treated as wind
                    // and gets sample-turbine and running-capacity fields.
                    if (electricFieldInfo.getElectricFieldTypeEnum().getCode() == 1) {
                        velocityContext.put("electricFieldType", "Photovoltaic");
                    } else {
                        velocityContext.put("electricFieldType", "WindPower");
                        //获取样本风机
                        List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoService.getAll();
                        String sampleid = "";
                        float samplecap = 0;
                        // Sample turbines are those flagged by getSample. Their names are joined
                        // by commas and their maxPower values summed.
                        for (WindTurbineInfo windTurbineInfo : windTurbineInfoList) {
                            if (windTurbineInfo.getSample()) {
                                sampleid += windTurbineInfo.getName() + ",";
                                samplecap += windTurbineInfo.getMaxPower();
                            }
                        }
                        // Drops the trailing comma. With no sample turbines the id stays an empty
                        // string.
                        if (sampleid.length() > 0) {
                            sampleid = sampleid.substring(0, sampleid.length() - 1);
                        }
                        //单位换算1kw=1000w
                        samplecap = this.div(samplecap, 1000f, 2);
                        velocityContext.put("sampleid", sampleid);
                        velocityContext.put("samplecap", df.format(samplecap));
                        //运行风机装机容量=装机容量-检修容量
                        float sumOverhaulCap = 0;
                        // Sums every plan overlapping the whole window, whatever its time. A
                        // capacity of 100 with plans of 10 and 5 gives runningcap "85.0".
                        if (overhaulPlanList.size() > 0) {
                            for (OverhaulPlan overhaulPlan : overhaulPlanList) {
                                sumOverhaulCap = sumOverhaulCap + overhaulPlan.getOverhaulCapactity().floatValue();
                            }
                        }
                        velocityContext.put("runningcap", df.format(electricFieldInfo.getCapacity().floatValue() - sumOverhaulCap));
                    }
                    // Upload time is the start's calendar date with a fixed 00:15:00, matching the
                    // first forecast point.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + " 00:15:00");

                    // The merged text is passed with the temp file, the type name and the caller's
                    // original date, which may be null, to the base class copy step.
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    //将预测文件拷贝到上报目录
                    super.copyUploadFile(writer, file, FileTypeEnum.E1.name(), null, date);
                }
            } catch (Exception e) {
                // Any failure in querying, rendering or copying ends up here. No exception reaches
                // generateFile's caller, so success can only be seen in the logs or the output
                // folder.
                log.error("短期文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }
    }


    /**
     * 15分钟超短期上报文件
     */
    private void generateE2File(Date date) {
        //超短期待上报文件模板，15分钟一个点
        Template template = velocityEngine.getTemplate(vmsPath + "/CDQ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            //当前日期
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            //预测点数，15分钟一个点
            int cdqDays = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            try {
                /**
                 * 预测日的第一个点
                 */
                Long startTime;
                try {
                    // The start is derived by DateMomentUtil from the current time plus 15
                    // minutes, with a 15-minute step.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 15 * 60 * 1000, 1, 15 * 60 * 1000);
                } catch (ServiceException e) {
                    log.error("超短期文件生成时刻步长错误", e);
                    // The fallback uses the real clock's start of day even when a date was
                    // supplied.
                    startTime = DateMomentUtil.getDayStartTime(new Date().getTime());
                }
                //预测结束时间
                Long endTime = startTime + cdqDays * 15 * 60 * 1000 - 1000;

                String fileName = e14UploadFileRuleService.getFileNameRule(electricFieldInfo, "E2", startTime);
                if (getFileName(fileName, "E2")) {
                    //获取超短期预测数据
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    //预测数据根据预测时间进行升序排序
                    forecastPowerUltraShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));

                    // Two decimals, HALF_EVEN, used for the point values, running capacity and
                    // sample capacity.
                    DecimalFormat df = new DecimalFormat("0.00");

                    for (ForecastPowerUltraShortTermHis forecastPowerUltraShortTerm : forecastPowerUltraShortTermHisList) {
                        // Rounds each ableValue by formatting and re-parsing it on the fetched
                        // objects themselves, because the template receives these entities
                        // directly. For example, 12.345 becomes 12.34.
                        forecastPowerUltraShortTerm.setAbleValue(new BigDecimal(df.format(forecastPowerUltraShortTerm.getAbleValue())));
                    }

                    //创建临时文件
                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerUltraShortTermHisList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    // Unlike E1, capacity is put as the raw BigDecimal rather than a formatted
                    // string.
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());

                    //运行容量=装机容量-检修容量
                    Specification<OverhaulPlan> overhaulPlanSpecification = querySpecification(electricFieldInfo.getStationCode(), startTime, endTime);
                    // Every plan overlapping the window is subtracted with no status filter, so a
                    // 100 capacity with plans of 10 and 5 gives "85.00".
                    List<OverhaulPlan> overhaulPlanList = overhaulPlanRepository.findAll(overhaulPlanSpecification);
                    float sumOverhaulCap = 0;
                    for (OverhaulPlan overhaulPlan : overhaulPlanList) {
                        sumOverhaulCap += overhaulPlan.getOverhaulCapactity().floatValue();
                    }
                    velocityContext.put("runningcap", df.format(electricFieldInfo.getCapacity().floatValue() - sumOverhaulCap));

                    // Matches on the enum's toString being "E2". Only that case adds the wind
                    // fields, and otherwise electricFieldType is never put in the context.
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E2")) {
                        velocityContext.put("electricFieldType", "WindPower");
                        //获取样本风机
                        List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoService.getAll();
                        String sampleid = "";
                        float samplecap = 0;
                        for (WindTurbineInfo windTurbineInfo : windTurbineInfoList) {
                            if (windTurbineInfo.getSample()) {
                                sampleid += windTurbineInfo.getName() + ",";
                                samplecap += windTurbineInfo.getMaxPower();
                            }
                        }
                        if (sampleid.length() > 0) {
                            sampleid = sampleid.substring(0, sampleid.length() - 1);
                        }
                        //单位换算1kw=1000w
                        samplecap = this.div(samplecap, 1000f, 2);

                        velocityContext.put("sampleid", sampleid);
                        velocityContext.put("samplecap", df.format(samplecap));
                    }
                    // currentTime is one step before the start with ":00" seconds. A 10:15 start
                    // gives currentTime ending "_10:00:00" and uploadTime ending "_10:15".
                    velocityContext.put("currentTime", DateFormatUtils.format(startTime - 15 * 60 * 1000, "yyyy-MM-dd_HH:mm") + ":00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    //将预测文件拷贝到上报目录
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
     * 72小时辐照NWP上报
     */
    private void generateE5File(Date date) {
        //NWP待上报文件模板
        Template template = velocityEngine.getTemplate(vmsPath + "/NWP72.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            //当前日期
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }

            //NWP预测天数
            int fileNwpDays = super.getTranSysParameter("FILE_NWP_DAYS", "3");
            try {
                //预测开始时间
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                //预测结束时间
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, fileNwpDays).getTime()) - 1000;

                String fileName = e14UploadFileRuleService.getFileNameRule(electricFieldInfo, "E5", startTime);
                if (getFileName(fileName, "E5")) {
                    //获取NWP预测数据
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime, endTime);
                    // Rows are ordered by NWP preTime, and this order also sets the wind rows'
                    // nwpIndex values.
                    if (nwpDataList.size() > 0) {
                        nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    }

                    //创建临时文件
                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    List<Map<String, String>> resultList = new ArrayList<>();
                    DecimalFormat df = new DecimalFormat("0.00");
                    // For stations with code 1 (photovoltaic), each NWP record gives one row of
                    // seven fields at two decimals, with trailing zeros kept.
                    if (electricFieldInfo.getElectricFieldTypeEnum().getCode() == 1) {
                        velocityContext.put("electricFieldType", "Photovoltaic");
                        for (Nwp nwpData : nwpDataList) {
                            Map<String, String> map = new HashMap<>();
                            map.put("lwrAfter", df.format(nwpData.getLwr()));
                            map.put("swrAfter", df.format(nwpData.getSwr()));
                            map.put("tAfter", df.format(nwpData.getT()));
                            map.put("rh2mAfter", df.format(nwpData.getRh()));
                            map.put("psAfter", df.format(nwpData.getPressure()));
                            map.put("ws10After", df.format(nwpData.getWs10()));
                            map.put("dir10After", df.format(nwpData.getWd10()));
                            resultList.add(map);
                        }
                        velocityContext.put("vList", resultList);
                        velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + " 00:15:00");
                    } else {
                        velocityContext.put("electricFieldType", "WindPower");
                        // Wind stations get five rows per NWP record, one for each height of 10,
                        // 30, 50, 80 and 100.
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, String> map = new HashMap<>();
                            // After two-decimal formatting, trailing zeros and then a dangling dot
                            // are removed: 12.50 → "12.5", 3.00 → "3", 10.00 → "10". The dot stops
                            // the zero-stripping at the integer part.
                            map.put("ws", df.format(nwpDataList.get(i).getWs10()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map.put("wd", df.format(nwpDataList.get(i).getWd10()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map.put("tAfter", df.format(nwpDataList.get(i).getT()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map.put("rh2mAfter", df.format(nwpDataList.get(i).getRh()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map.put("psAfter", df.format(nwpDataList.get(i).getPressure()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            // All five rows of a record share its 1-based index. Temperature,
                            // humidity and pressure repeat across heights, while wind speed and
                            // direction change with each height.
                            map.put("nwpIndex", String.valueOf(i + 1));
                            map.put("height", "10");
                            resultList.add(map);

                            Map<String, String> map1 = new HashMap<>();
                            map1.put("ws", df.format(nwpDataList.get(i).getWs30()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map1.put("wd", df.format(nwpDataList.get(i).getWd30()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map1.put("tAfter", df.format(nwpDataList.get(i).getT()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map1.put("rh2mAfter", df.format(nwpDataList.get(i).getRh()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map1.put("psAfter", df.format(nwpDataList.get(i).getPressure()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map1.put("nwpIndex", String.valueOf(i + 1));
                            map1.put("height", "30");
                            resultList.add(map1);

                            Map<String, String> map2 = new HashMap<>();
                            map2.put("ws", df.format(nwpDataList.get(i).getWs50()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map2.put("wd", df.format(nwpDataList.get(i).getWd50()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map2.put("tAfter", df.format(nwpDataList.get(i).getT()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map2.put("rh2mAfter", df.format(nwpDataList.get(i).getRh()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map2.put("psAfter", df.format(nwpDataList.get(i).getPressure()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map2.put("nwpIndex", String.valueOf(i + 1));
                            map2.put("height", "50");
                            resultList.add(map2);

                            Map<String, String> map3 = new HashMap<>();
                            map3.put("ws", df.format(nwpDataList.get(i).getWs80()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map3.put("wd", df.format(nwpDataList.get(i).getWd80()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map3.put("tAfter", df.format(nwpDataList.get(i).getT()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map3.put("rh2mAfter", df.format(nwpDataList.get(i).getRh()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map3.put("psAfter", df.format(nwpDataList.get(i).getPressure()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map3.put("nwpIndex", String.valueOf(i + 1));
                            map3.put("height", "80");
                            resultList.add(map3);

                            Map<String, String> map4 = new HashMap<>();
                            map4.put("ws", df.format(nwpDataList.get(i).getWs100()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map4.put("wd", df.format(nwpDataList.get(i).getWd100()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map4.put("tAfter", df.format(nwpDataList.get(i).getT()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map4.put("rh2mAfter", df.format(nwpDataList.get(i).getRh()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map4.put("psAfter", df.format(nwpDataList.get(i).getPressure()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map4.put("nwpIndex", String.valueOf(i + 1));
                            map4.put("height", "100");
                            resultList.add(map4);
                        }
                        velocityContext.put("vList", resultList);
                        velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + " 00:15:00");
                    }
                    // Station sign and coordinates are added for both branches after the rows are
                    // built.
                    velocityContext.put("electricFieldSign", electricFieldInfo.getSign());
                    velocityContext.put("longitude", electricFieldInfo.getLongitude());
                    velocityContext.put("latitude", electricFieldInfo.getLatitude());

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    //将预测文件拷贝到上报目录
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
     * 风机设备信息上报
     */
    private void generateE9File(Date date) {
        //风机设备信息上报文件模板
        Template template = velocityEngine.getTemplate(vmsPath + "/FJ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            try {
                //获取上报时间，取当天零点
                Calendar calendar = Calendar.getInstance();

                // The number 5 is Calendar.DATE, so the fragment is the milliseconds elapsed
                // today. Subtracting it leaves today's local midnight. This uses the real clock
                // even when a date was supplied, and the date is only passed on to the copy step.
                Long startTime = calendar.getTimeInMillis() - DateUtils.getFragmentInMilliseconds(calendar, 5);

                String fileName = e14UploadFileRuleService.getFileNameRule(electricFieldInfo, "E9", startTime);
                if (getFileName(fileName, "E9")) {
                    //获取设备信息
                    List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoService.getAll();
                    List<Map<String, String>> list = new ArrayList<>();
                    for (int i = 0; i < windTurbineInfoList.size(); i++) {
                        Map<String, String> map = new HashMap<>();
                        map.put("name", windTurbineInfoList.get(i).getName());
                        map.put("modelNumber", windTurbineInfoList.get(i).getModelNumber());
                        // Decimal degrees are converted to degree-minute-second text by DDtoDMS
                        // below.
                        map.put("longitude", DDtoDMS(windTurbineInfoList.get(i).getLongitude()));
                        map.put("latitude", DDtoDMS(windTurbineInfoList.get(i).getLatitude()));
                        // getSample is unboxed to pick "1" or "0".
                        map.put("sample", windTurbineInfoList.get(i).getSample() ? "1" : "0");
                        //单位转换1kw=1000w
                        map.put("cap", String.valueOf(windTurbineInfoList.get(i).getMaxPower() / 1000.0));
                        list.add(map);
                    }

                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    DecimalFormat df = new DecimalFormat("0.0");
                    velocityContext.put("capacity", df.format(electricFieldInfo.getCapacity()));
                    // Only the date is used, with no time of day.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    //将预测文件拷贝到上报目录
                    super.copyUploadFile(writer, file, FileTypeEnum.E9.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("上报模板不存在!");
        }
    }

    /**
     * 开机容量（未来）
     */
    private void generateE236File(Date date) {
        //开机容量（未来）待上报文件模板，15分钟一个点，未来4小时
        Template template = velocityEngine.getTemplate(vmsPath + "/KJ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            //当前日期
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            try {
                /**
                 * 预测日的第一个点
                 */
                Long startTime;
                try {
                    // Same start derivation and same real-clock fallback as the ultra-short-term
                    // file.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 15 * 60 * 1000, 1, 15 * 60 * 1000);
                } catch (ServiceException e) {
                    log.error("开机容量（未来）文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(new Date().getTime());
                }
                //预测结束时间
                Long endTime = startTime + 4 * 60 * 60 * 1000 - 1000;

                String fileName = e14UploadFileRuleService.getFileNameRule(electricFieldInfo, "E236", startTime);
                if (getFileName(fileName, "E236")) {
                    //获取装机容量
                    BigDecimal capacity = electricFieldInfo.getCapacity();
                    //获取检修计划
                    List<OverhaulPlan> overhaulPlanList = overhaulPlanRepository.findAll(querySpecification(electricFieldInfo.getStationCode(), startTime, endTime));
                    List<BigDecimal> list = new ArrayList<>();
                    // With end = start + 4h − 1s, i takes 16 values from start to start + 3h45m,
                    // because start + 4h is not below end.
                    for (Long i = startTime; i < endTime; i = i + 15 * 60 * 1000) {
                        Long finalI = i;
                        List<OverhaulPlan> collect = overhaulPlanList.stream().filter((plan) -> {
                            // A plan applies at an instant when it has status 1 and start ≤ i <
                            // end. This is a half-open interval, unlike E1's end-minus-one-second
                            // test.
                            return plan.getStartTime() <= finalI && plan.getEndTime() > finalI && plan.getStatus().equals(1);
                        }).collect(Collectors.toList());
                        if (collect.size() > 0) {
                            BigDecimal sum = new BigDecimal(0);
                            for (OverhaulPlan plan : collect) {
                                sum = sum.add(plan.getOverhaulCapactity());
                            }
                            // Sums every active plan at that instant, unlike E1's first match. A
                            // capacity of 100 with active plans of 10 and 5 gives 85.
                            list.add(capacity.subtract(sum));
                        } else {
                            list.add(capacity);
                        }
                    }
                    //创建临时文件
                    File file = super.createTempFile(fileName);
                    //创建模板
                    VelocityContext velocityContext = new VelocityContext();
                    //要发送的data
                    velocityContext.put("vList", list);
                    //电站编码
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    // Both capacity and each list entry are raw BigDecimals, so the template
                    // decides their formatting.
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    //上报时间
                    velocityContext.put("currentTime", DateFormatUtils.format(startTime - 15 * 60 * 1000, "yyyy-MM-dd HH:mm:ss"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd HH:mm:ss"));

                    DecimalFormat df = new DecimalFormat("0.00");
                    //获取样本风机
                    List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoService.getAll();
                    String sampleid = "";
                    float samplecap = 0;
                    for (WindTurbineInfo windTurbineInfo : windTurbineInfoList) {
                        if (windTurbineInfo.getSample()) {
                            sampleid += windTurbineInfo.getName() + ",";
                            samplecap += windTurbineInfo.getMaxPower();
                        }
                    }
                    if (sampleid.length() > 0) {
                        sampleid = sampleid.substring(0, sampleid.length() - 1);
                    }
                    //单位换算1kw=1000w
                    samplecap = this.div(samplecap, 1000f, 2);
                    velocityContext.put("sampleid", sampleid);
                    velocityContext.put("samplecap", df.format(samplecap));
                    //运行风机装机容量=装机容量-检修容量
                    float sumOverhaulCap = 0;
                    // The window-wide running capacity subtracts only status-1 plans that overlap
                    // any part of the four hours.
                    if (overhaulPlanList.size() > 0) {
                        for (OverhaulPlan overhaulPlan : overhaulPlanList) {
                            if (overhaulPlan.getStatus().equals(1)) {
                                sumOverhaulCap = sumOverhaulCap + overhaulPlan.getOverhaulCapactity().floatValue();
                            }
                        }
                    }
                    velocityContext.put("runningcap", df.format(electricFieldInfo.getCapacity().floatValue() - sumOverhaulCap));

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    //将预测文件拷贝到上报目录
                    super.copyUploadFile(writer, file, FileTypeEnum.E236.name(), null, date);
                }
            } catch (Exception e) {
                log.error("开机容量（未来）文件生成失败", e);
            }
        } else {
            log.error("开机容量（未来）上报模板不存在!");
        }
    }

    /**
     * 集成短期待上传文件
     */
    private void generateE500File(Date date) {
        //短期模板
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            //当前日期
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }

            //预测天数
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "7");
            try {
                //预测开始时间
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime()) + 15 * 60 * 1000;
                //预测结束时间
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) + 1;

                String fileName = e14UploadFileRuleService.getFileNameRule(electricFieldInfo, "E500", startTime);
                if (getFileName(fileName, "E500")) {
                    //获取短期预测数据
                    List<InForecastPowerShortTerm> list = inForecastPowerShortTermService.findByForecastTimeBetween(startTime, endTime);
                    List<Map<String, String>> resultValue = new ArrayList<>();
                    if (list.size() > 0) {
                        list.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    }
                    DecimalFormat df = new DecimalFormat("0.0");
                    // Overhaul lookup, per-point plan selection and running-capacity total repeat
                    // E1's rules exactly.
                    Specification<OverhaulPlan> overhaulPlanSpecification = querySpecification(electricFieldInfo.getStationCode(), startTime, endTime);
                    List<OverhaulPlan> overhaulPlanList = overhaulPlanRepository.findAll(overhaulPlanSpecification);

                    for (InForecastPowerShortTerm forecastPowerShortTerm : list) {
                        //获取检修容量
                        Map<String, String> map = new HashMap<>();
                        map.put("value", df.format(forecastPowerShortTerm.getFpValue()));
                        float overhaulCapactity = 0;
                        if (overhaulPlanList.size() != 0) {
                            for (OverhaulPlan overhaulPlan : overhaulPlanList) {
                                if (forecastPowerShortTerm.getForecastTime() >= overhaulPlan.getStartTime()
                                        && forecastPowerShortTerm.getForecastTime() <= overhaulPlan.getEndTime() - 1000) {
                                    overhaulCapactity = overhaulPlan.getOverhaulCapactity().floatValue();
                                    break;
                                }
                            }
                            map.put("plan", df.format(overhaulCapactity));
                        } else {
                            map.put("plan", df.format(0));
                        }
                        resultValue.add(map);
                    }

                    //创建临时文件
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", resultValue);
                    velocityContext.put("electricFieldSign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", df.format(electricFieldInfo.getCapacity()));

                    if (electricFieldInfo.getElectricFieldTypeEnum().getCode() == 1) {
                        velocityContext.put("electricFieldType", "Photovoltaic");
                    } else {
                        velocityContext.put("electricFieldType", "WindPower");
                        //获取样本风机
                        List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoService.getAll();
                        String sampleid = "";
                        float samplecap = 0;
                        for (WindTurbineInfo windTurbineInfo : windTurbineInfoList) {
                            if (windTurbineInfo.getSample()) {
                                sampleid += windTurbineInfo.getName() + ",";
                                samplecap += windTurbineInfo.getMaxPower();
                            }
                        }
                        if (sampleid.length() > 0) {
                            sampleid = sampleid.substring(0, sampleid.length() - 1);
                        }
                        //单位换算1kw=1000w
                        samplecap = this.div(samplecap, 1000f, 2);
                        velocityContext.put("sampleid", sampleid);
                        velocityContext.put("samplecap", df.format(samplecap));
                        //运行风机装机容量=装机容量-检修容量
                        float sumOverhaulCap = 0;
                        if (overhaulPlanList.size() > 0) {
                            for (OverhaulPlan overhaulPlan : overhaulPlanList) {
                                sumOverhaulCap = sumOverhaulCap + overhaulPlan.getOverhaulCapactity().floatValue();
                            }
                        }
                        velocityContext.put("runningcap", df.format(electricFieldInfo.getCapacity().floatValue() - sumOverhaulCap));
                    }
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + " 00:15:00");

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    //将预测文件拷贝到上报目录
                    super.copyUploadFile(writer, file, FileTypeEnum.E500.name(), null, date);

                    //将本次短期数据归档到历史表
                    List<InForecastPowerShortTermHis> hisList = new ArrayList<>();
                    // One timestamp for the whole batch, so every history row's lead time is
                    // measured from the same moment.
                    Long systemTime = System.currentTimeMillis();
                    for (InForecastPowerShortTerm forecastPowerShortTerm : list) {
                        InForecastPowerShortTermHis his = new InForecastPowerShortTermHis();
                        // Copies matching properties, then clears the id so each history row is
                        // saved as a new record rather than reusing the source row's id.
                        BeanUtil.copyProperties(forecastPowerShortTerm, his);
                        // Lead time in days, measured between now and the forecast time.
                        his.setForecastHowLongAgo(DateMomentUtil.getDaysBetweenTwoDate(systemTime, forecastPowerShortTerm.getForecastTime()));
                        his.setCreateDate(new Date());
                        his.setId(null);
                        hisList.add(his);
                    }
                    // The list is sorted ascending, so the first and last elements bound the
                    // batch's forecast times. deleteToday receives that span before saveAll writes
                    // the new rows. An empty batch writes nothing and deletes nothing.
                    if (!list.isEmpty()) {
                        inForecastPowerShortTermHisService.deleteToday(list.get(0).getForecastTime(), list.get(list.size() - 1).getForecastTime());
                        inForecastPowerShortTermHisService.saveAll(hisList);
                    }
                }
            } catch (Exception e) {
                // Logs failures from querying, rendering, copying or archiving alike.
                log.error("短期文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * Builds a JPA query for rows of this station whose [startTime, endTime] overlaps the window,
     * with both ends inclusive. A plan ending exactly at the window start still matches. The
     * intersection cast makes the lambda serializable, and the type parameter lets any
     * AbstractBaseEntity with these columns reuse it.
     */
    private <T extends AbstractBaseEntity> Specification<T> querySpecification(@NotNull String stationCode, @NotNull Long startTime,
                                                                               @NotNull Long endTime) {
        return (Specification<T> & Serializable) (root, criteriaQuery, cb) -> {
            List<Predicate> predicates = new ArrayList<>();

            predicates.add(cb.equal(root.get("stationCode").as(String.class), stationCode));
            if (startTime != null) {
                // The row's startTime must not be after the window end.
                predicates.add(cb.lessThanOrEqualTo(root.get("startTime").as(long.class), endTime));
            }
            if (endTime != null) {
                // The row's endTime must not be before the window start, and together with the
                // check above this is the overlap test.
                predicates.add(cb.greaterThanOrEqualTo(root.get("endTime").as(long.class), startTime));
            }
            // All collected conditions are joined with AND.
            return cb.and(predicates.toArray(new Predicate[predicates.size()]));
        };
    }

    /**
     * Divides at the given scale with HALF_UP rounding, via BigDecimal, and returns a float. A
     * negative scale throws IllegalArgumentException and a zero divisor makes BigDecimal throw
     * ArithmeticException. The callers always divide by 1000: 7500 / 1000 at scale 2 gives 7.50,
     * returned as 7.5f.
     */
    private float div(float v1, float v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        // new BigDecimal(float) takes the float's exact binary value, so rounding happens only at
        // the divide step.
        BigDecimal bigV1 = new BigDecimal(v1);

        BigDecimal bigV2 = new BigDecimal(v2);

        return bigV1.divide(bigV2, scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Splits the decimal text at the dot: the integer part becomes degrees, the fraction × 60
     * gives minutes, and the remainder × 60 gives seconds. Minutes and seconds are truncated, not
     * rounded: 116.5 → "116°30′0″" and 39.25 → "39°15′0″". A null coordinate turns into the text
     * "null", which has no dot, so reading array[1] throws ArrayIndexOutOfBoundsException.
     */
    private String DDtoDMS(Double coordinate) {
        String[] array = String.valueOf(coordinate).split("[.]");
        String degrees = array[0];
        // Adding "0." to the fractional digits turns them back into a fraction before scaling to
        // minutes.
        Double minuteDecimal = Double.parseDouble("0." + array[1]) * 60;
        String[] array1 = minuteDecimal.toString().split("[.]");
        String minutes = array1[0];
        // The same step repeated on the minutes' fractional part gives seconds, keeping only its
        // integer digits.
        Double secondDecimal = Double.parseDouble("0." + array1[1]) * 60;
        String[] array2 = secondDecimal.toString().split("[.]");
        String seconds = array2[0];
        return degrees + "°" + minutes + "′" + seconds + "″";
    }
}

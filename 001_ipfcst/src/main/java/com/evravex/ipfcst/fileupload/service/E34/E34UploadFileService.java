/*
 * Produces the E-series report files for the current station. generateFile maps a type code to one
 * private generator. Each generator loads its Velocity template from vmsPath, reads the station
 * through the base class, and derives a time window from the requested date or the current clock.
 * It then asks the rule service for a file name, continues only when getFileName accepts that
 * name, gathers forecasts, weather data or unit data from the injected services and repositories,
 * renders the template into a StringWriter and passes the text to copyUploadFile. The forecast
 * generators share querySpecification for overhaul plans, and the helpers transferLongToDate, div
 * and DDtoDMS format times, capacities and coordinates. Most failures inside a generator are
 * caught and logged there instead of being thrown to the caller.
 */
package com.evravex.ipfcst.fileupload.service.E34;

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
import com.evravex.ipfcst.common.data.entity.InverterStatusData;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.OverhaulPlan;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.entity.ReportWindTowerStatusData;
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.entity.WindTurbineStatusData;
import com.evravex.ipfcst.common.data.repository.InverterStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.OverhaulPlanRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTurbineStatusDataRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E34UploadFileRuleService;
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
import java.lang.reflect.Field;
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
import java.util.Random;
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
 * 34号文件上传服务
 */
@Service
public class E34UploadFileService extends BaseUploadFileService implements IUploadFileService {

    private static final Logger log = LoggerFactory.getLogger(E34UploadFileService.class);
    /**
     * Directory that holds the E34 templates, built once from FileUtil's resource base path. Each
     * generator appends its own .vm name, such as DQ.vm or CDQ.vm, to this path.
     */
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E34";

    /**
     * Resolves each template by the full path built from vmsPath. When a lookup yields null, the
     * generator logs an error and writes nothing for that type.
     */
    private final VelocityEngine velocityEngine;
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
    private final E34UploadFileRuleService e34UploadFileRuleService;

    /**
     * Collaborators arrive through constructor injection and are only stored. The parameter order
     * differs from the field order, so each assignment below pairs the values by name, not by
     * position.
     */
    public E34UploadFileService(VelocityEngine velocityEngine,
                                ForecastPowerShortTermService forecastPowerShortTermService,
                                ForecastPowerUltraShortTermService forecastPowerUltraShortTermService,
                                InverterInfoService inverterInfoService,
                                InverterStatusDataRepository inverterStatusDataRepository,
                                OverhaulPlanRepository overhaulPlanRepository,
                                NwpService nwpService,
                                E34UploadFileRuleService e34UploadFileRuleService,
                                WindTurbineInfoService windTurbineInfoService,
                                WindTowerInfoRepository windTowerInfoRepository,
                                WindTowerStatusDataRepository windTowerStatusDataRepository,
                                WeatherStationInfoRepository weatherStationInfoRepository,
                                WindTurbineStatusDataRepository windTurbineStatusDataRepository,
                                WeatherStationStatusDataRepository weatherStationStatusDataRepository,
                                PowerStationStatusDataRepository powerStationStatusDataRepository) {
        this.velocityEngine = velocityEngine;
        this.forecastPowerShortTermService = forecastPowerShortTermService;
        this.forecastPowerUltraShortTermService = forecastPowerUltraShortTermService;
        this.inverterInfoService = inverterInfoService;
        this.inverterStatusDataRepository = inverterStatusDataRepository;
        this.overhaulPlanRepository = overhaulPlanRepository;
        this.nwpService = nwpService;
        this.windTurbineInfoService = windTurbineInfoService;
        this.windTurbineStatusDataRepository = windTurbineStatusDataRepository;
        this.windTowerInfoRepository = windTowerInfoRepository;
        this.windTowerStatusDataRepository = windTowerStatusDataRepository;
        this.weatherStationInfoRepository = weatherStationInfoRepository;
        this.weatherStationStatusDataRepository = weatherStationStatusDataRepository;
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.e34UploadFileRuleService = e34UploadFileRuleService;
    }


    /**
     * 获取文件类型编码及含义
     *
     * @return
     */
    @Override
    public Map<String, String> getUploadFileType() {
        // Holds the twelve codes that generateFile dispatches. Each is keyed by the enum
        // constant's toString and mapped to its message. A new HashMap is built on every call, so
        // iteration order is not the order of the put calls.
        Map<String, String> uploadFileTypeMap = new HashMap<>();
        uploadFileTypeMap.put(FileTypeEnum.E1.toString(), FileTypeEnum.E1.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E2.toString(), FileTypeEnum.E2.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E4.toString(), FileTypeEnum.E4.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E5.toString(), FileTypeEnum.E5.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E6.toString(), FileTypeEnum.E6.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E7.toString(), FileTypeEnum.E7.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E8.toString(), FileTypeEnum.E8.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E9.toString(), FileTypeEnum.E9.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E12.toString(), FileTypeEnum.E12.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E261.toString(), FileTypeEnum.E261.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E262.toString(), FileTypeEnum.E262.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E263.toString(), FileTypeEnum.E263.getMessage());
        return uploadFileTypeMap;
    }

    /**
     * 根据需要生成对应上报类型文件
     *
     * @param fileType
     * @param date
     */
    @Override
    @Transactional
    public void generateFile(String fileType, Date date) {
        // Matching is exact and case-sensitive. Any other code, such as "E3" or "e1", falls to the
        // default branch, so no file is produced and nothing is logged. A null fileType throws
        // NullPointerException from the string switch before any generator runs.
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
            case "E8":
                generateE8File(date);
                break;
            case "E9":
                generateE9File(date);
                break;
            case "E12":
                generateE12File(date);
                break;
            case "E261":
                generateE261File(date);
                break;
            case "E262":
                generateE262File(date);
                break;
            case "E263":
                generateE263File(date);
                break;
            default:
                break;
        }
    }


    /**
     * 生成短期文件 E1
     *
     * @param date
     * @return
     */
    private void generateE1File(Date date) {
        // Builds the short-term forecast file. It covers the days after the requested day, with
        // one row per stored forecast point holding the available value and any overhaul capacity.
        // The file also carries the station capacity and, for wind stations, the sample turbines
        // and their total capacity in MW.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ.vm");
        if (template != null) {
            // If getElectricField throws, the error is logged and electricFieldInfo stays null.
            // The rule service and the later getStationCode call inside the outer try then receive
            // or dereference null, and that failure is caught there, so no file is written for
            // this type.
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            // A null date means the current clock time. Otherwise the caller's date alone drives
            // every window below, which is what lets a file be regenerated for an earlier day.
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            // The string "3" is passed as the fallback value for FILE_FORECAST_DAYS. The value
            // counts whole days after systemDate and sets the last day the forecast window
            // reaches.
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");

            try {
                // The window starts 15 minutes (900000 ms) after the start of the next day and
                // ends one millisecond past getDayLastTime of day systemDate+dqDays. For a request
                // on day D with dqDays 3, the first point is D+1 00:15 and the last point is the
                // end of D+3, so midnight of D+1 itself is left out.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime()) + 900000L;
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) + 1;
                // The rule service builds the name from startTime. When getFileName rejects it,
                // nothing is queried, rendered or copied for this run.
                String fileName = e34UploadFileRuleService.getFileNameRule(electricFieldInfo, "E1", startTime);
                if (getFileName(fileName, "E1")) {
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    List<Map<String, String>> resultValue = new ArrayList<>();
                    // Rows are sorted by forecast time because each row map holds only value and
                    // plan, with no timestamp. The template therefore knows a point only by its
                    // position in vList.
                    if (forecastPowerShortTermHisList.size() > 0) {
                        forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    }

                    DecimalFormat df = new DecimalFormat("0.00");
                    // All overhaul plans that intersect the window are fetched in one query
                    // through querySpecification. They are then matched to each forecast point in
                    // memory, so the repository is hit once per file, not once per point.
                    Specification<OverhaulPlan> overhaulPlanSpecification = querySpecification(electricFieldInfo.getStationCode(), startTime, endTime);
                    List<OverhaulPlan> overhaulPlanList = overhaulPlanRepository.findAll(overhaulPlanSpecification);
                    for (ForecastPowerShortTermHis forecastPowerShortTerm : forecastPowerShortTermHisList) {
                        Map<String, String> map = new HashMap<>();
                        map.put("value", df.format(forecastPowerShortTerm.getAbleValue()));
                        // A point takes the capacity of the first plan, in list order, whose start
                        // is at or before the point and whose end minus one second is at or after
                        // it. With a plan from 10:00 to 12:00, a point at 11:45 matches, but a
                        // point at 12:00 does not, since 12:00 is later than 11:59:59. Overlapping
                        // plans are not summed; only the first match counts, and a point outside
                        // every plan keeps 0.00.
                        float overhaulCapactity = 0.0f;
                        if (overhaulPlanList.size() != 0) {
                            for (OverhaulPlan overhaulPlan : overhaulPlanList) {
                                if (forecastPowerShortTerm.getForecastTime() >= overhaulPlan.getStartTime() && forecastPowerShortTerm.getForecastTime() <= overhaulPlan.getEndTime() - 1000) {
                                    overhaulCapactity = overhaulPlan.getOverhaulCapactity().floatValue();
                                    break;
                                }
                            }
                            map.put("plan", df.format(overhaulCapactity));
                        } else {
                            // With no plan intersecting the window, every row gets plan 0.00. This
                            // is the same text the loop would produce with no match.
                            map.put("plan", df.format(0));
                        }

                        resultValue.add(map);
                    }

                    // The temp file is only named here. Its content comes from the rendered writer
                    // that copyUploadFile receives below.
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", resultValue);
                    // The station's sign, not a display name, fills electricFieldName in this file
                    // and in every other generator.
                    velocityContext.put("electricFieldName", electricFieldInfo.getSign());
                    velocityContext.put("capacity", df.format(electricFieldInfo.getCapacity()));

                    // Only a field type whose enum toString is "E1" is labelled Photovoltaic.
                    // Every other type is treated as wind power and also gets the sample turbine
                    // fields.
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        velocityContext.put("electricFieldType", "Photovoltaic");
                    } else {
                        velocityContext.put("electricFieldType", "WindPower");
                        List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoService.getAll();
                        String sampleid = "";
                        float samplecap = 0.00f;
                        // Sample turbines are those whose getSample is true. Their names are
                        // joined with commas and their getMaxPower values are summed. With samples
                        // A at 2000 and B at 1500, sampleid becomes "A,B," and samplecap 3500
                        // before the trailing comma is cut and the total is converted.
                        for (WindTurbineInfo windTurbineInfo : windTurbineInfoList) {
                            if (windTurbineInfo.getSample()) {
                                sampleid += windTurbineInfo.getName() + ",";
                                samplecap += windTurbineInfo.getMaxPower();
                            }
                        }
                        // The length check keeps substring from failing when no turbine is a
                        // sample. In that case sampleid stays empty and samplecap stays 0.
                        if (sampleid.length() > 0) {
                            sampleid = sampleid.substring(0, sampleid.length() - 1);
                        }
                        // 转化为MW
                        samplecap = div(samplecap, 1000, 2);

                        // samplecap has passed through div with divisor 1000 and scale 2, rounded
                        // half-up. A sum of 3500 becomes 3.5 and is written as 3.50.
                        velocityContext.put("sampleid", sampleid);
                        velocityContext.put("samplecap", df.format(samplecap));
                    }
                    // The upload time is the date of startTime followed by a fixed 00:15:00, which
                    // equals the time of the window's first point.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd ") + "00:15:00");

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // copyUploadFile receives the type name and the original date argument, which
                    // may be null, rather than systemDate. Any date-dependent handling there
                    // therefore sees what the caller passed.
                    super.copyUploadFile(writer, file, FileTypeEnum.E1.name(), null, date);
                }
            } catch (Exception e) {
                // An exception from the window, query, render or copy steps ends here. The file
                // for this type is then not produced on this run.
                log.error("短期文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * 生成超短期文件 E2
     *
     * @param date
     * @return
     */
    private void generateE2File(Date date) {
        // Builds the ultra-short-term file: cdqPoint consecutive 15-minute points from a start
        // moment derived from the requested time. The file also carries the station capacity and
        // the running capacity at the first point. Wind stations whose start falls on midnight are
        // named and timed as hour 24 of the previous day.
        Template template = velocityEngine.getTemplate(vmsPath + "/CDQ.vm");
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
            // The string "16" is the fallback for FILE_CDQ_POINT, the number of 15-minute points
            // in the file.
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");

            try {
                Long startTime;
                try {
                    // The moment helper is given the request time shifted forward by 15 minutes
                    // and a 900000 ms step. If it throws ServiceException, the window falls back
                    // to the start of the request's day instead of aborting the file.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 900000, 1, 900000);
                } catch (ServiceException e) {
                    log.error("超短期文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                // endTime is one second before the end of the last point's span. With 16 points
                // and start S, it is S + 16×900000 − 1000 = S + 14399000 ms, i.e. S plus 3h59m59s.
                // The multiplication runs in int, which holds the product for up to 2386 points.
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000;
                String fileName = e34UploadFileRuleService.getFileNameRule(electricFieldInfo, "E2", startTime);
                //风电单独处理
                if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E2") && DateFormatUtils.format(startTime, "yyyy-MM-dd HH:mm").contains("00:00")) {

                    // The name uses the previous day, startTime minus 86400×1000 ms, with a fixed
                    // 2400 suffix. A start at midnight of D+1 is thus named as hour 24 of day D,
                    // and this overrides the rule service's name.
                    fileName = electricFieldInfo.getSign() + "_4Cwind_" + DateFormatUtils.format(startTime - 86400 * 1000, "yyyyMMdd") + "2400" + ".rb";
                }

                if (getFileName(fileName, "E2")) {
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    // The open-capacity map is keyed by point time in milliseconds. The installed
                    // capacity is passed along, and only the entry at startTime is read below.
                    Map<Long, BigDecimal> openCapacityMap = forecastPowerShortTermService.queryOpenCapacity(startTime, endTime, electricFieldInfo.getCapacity());
                    // The sort needs no emptiness guard because sorting an empty list does
                    // nothing. As in E1, each row carries only its value, so list order is the
                    // time order the template sees.
                    forecastPowerUltraShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    DecimalFormat df = new DecimalFormat("0.00");
                    List<Map<String, String>> resultList = new ArrayList<>();
                    for (ForecastPowerUltraShortTermHis forecastPowerUltraShortTerm : forecastPowerUltraShortTermHisList) {
                        Map<String, String> map = new HashMap<>();
                        map.put("forecastValueCorrectAfter", df.format(forecastPowerUltraShortTerm.getAbleValue()));
                        resultList.add(map);
                    }

                    // E2文件中起始上报时间
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", resultList);
                    velocityContext.put("capacity", df.format(electricFieldInfo.getCapacity()));
                    // The default upload time is startTime with seconds forced to :00. The wind
                    // midnight case below replaces it so that it matches the hour-24 file name.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd HH:mm") + ":00");
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E2") && DateFormatUtils.format(startTime, "yyyy-MM-dd HH:mm").contains("00:00")) {
                        velocityContext.put("uploadTime", DateFormatUtils.format(startTime - 86400 * 1000, "yyyy-MM-dd") + " " + "24:00:00");

                    }
                    velocityContext.put("electricFieldName", electricFieldInfo.getSign());
                    // E2文件中RunningCap
                    BigDecimal runningCap = electricFieldInfo.getCapacity();
                    if (openCapacityMap != null && openCapacityMap.get(startTime) != null) {
                        runningCap = openCapacityMap.get(startTime);
                    }
                    velocityContext.put("runningCap", df.format(runningCap));

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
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
     * 生成数值天气预报文件 E4
     *
     * @return
     */
    private void generateE4File(Date date) {
        // Builds the day-ahead numerical weather file, starting at the day after the request.
        // Photovoltaic stations get one row per point with radiation and surface fields. Wind
        // stations get five rows per point: fixed heights 10, 30, 50, 70 and a hub-height row.
        // Every row is labelled with its end time.
        Template template = velocityEngine.getTemplate(vmsPath + "/NWP24.vm");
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
            // The string "1" is the fallback for FILE_NWP24_DAYS. The window runs from the start
            // of D+1 to one second before getDayLastTime of D+nwpDays, so the default covers
            // exactly day D+1. These lines sit outside the try, so an exception from them is not
            // caught by this method.
            int nwpDays = super.getTranSysParameter("FILE_NWP24_DAYS", "1");
            Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
            Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, nwpDays).getTime()) - 1000;
            // AH_NWP_TURBINH, with fallback "70", chooses which ws/wd fields feed the hub-height
            // row. It is also passed to the template as turbinH.
            int turbinH = super.getTranSysParameter("AH_NWP_TURBINH", "70");

            try {
                String fileName = e34UploadFileRuleService.getFileNameRule(electricFieldInfo, "E4", startTime);

                if (getFileName(fileName, "E4")) {
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime, endTime);
                    if (nwpDataList.size() > 0) {
                        // Sorting by preTime puts the rows in forecast order, and both the
                        // signTime labels and the five-rows-per-point layout rely on that order.
                        nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    List<Map<String, String>> resultList = new ArrayList<>();
                    DecimalFormat df = new DecimalFormat("0.00");
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        velocityContext.put("electricFieldType", "Photovoltaic");
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, String> map = new HashMap<>();
                            // Global radiation is the float sum of diffuse and direct radiation.
                            // For example, 120.5 and 300.25 give 420.75, written as 420.75.
                            map.put("globalR", df.format(nwpDataList.get(i).getDiffuseRadiation().floatValue() + nwpDataList.get(i).getDirectRadiation().floatValue()));
                            map.put("diffuse", df.format(nwpDataList.get(i).getDiffuseRadiation()));
                            map.put("direct", df.format(nwpDataList.get(i).getDirectRadiation()));
                            map.put("tAfter", df.format(nwpDataList.get(i).getT()));
                            map.put("rh2mAfter", df.format(nwpDataList.get(i).getRh()));
                            map.put("psAfter", df.format(nwpDataList.get(i).getPressure()));
                            map.put("ws10After", df.format(nwpDataList.get(i).getWs10()));
                            map.put("dir10After", df.format(nwpDataList.get(i).getWd10()));
                            // signTime labels each point by the end of its span: preTime plus 15
                            // minutes, formatted in the JVM's default time zone. A point at 10:00
                            // therefore shows 10:15:00.
                            String time = transferLongToDate("HH:mm:ss", nwpDataList.get(i).getPreTime() + 900000);
                            Calendar c = Calendar.getInstance();
                            c.setTime(systemDate);
                            // Calendar field 5 is Calendar.DATE, so the fragment is the
                            // milliseconds since systemDate's local midnight, and the subtraction
                            // gives that midnight. The reference comes from systemDate, not from
                            // the current clock. 172800000 ms is two days, which is the midnight at
                            // the end of the day after systemDate.
                            Long millisecondsSubDay = c.getTimeInMillis() - DateUtils.getFragmentInMilliseconds(c, 5);
                            // A point at 23:45 on the day after systemDate would otherwise print
                            // 00:00:00. The match makes it print 24:00:00, so the day's last row
                            // stays within that day.
                            if (nwpDataList.get(i).getPreTime() + 900000 == millisecondsSubDay + 172800000) {
                                time = "24:00:00";
                            }
                            map.put("signTime", time);
                            resultList.add(map);
                        }
                        velocityContext.put("vList", resultList);
                    } else {
                        velocityContext.put("electricFieldType", "WindPower");
                        // For each point, rows are added in a fixed order: 10, 30, 50, 70, then
                        // hub height. All five share the point's temperature, humidity, pressure
                        // and signTime, and differ only in wind speed, direction and height.
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            //添加nwp结果集
                            Map<String, String> map = new HashMap<>();
                            map.put("ws", df.format(nwpDataList.get(i).getWs10()));
                            map.put("wd", df.format(nwpDataList.get(i).getWd10()));
                            map.put("tAfter", df.format(nwpDataList.get(i).getT()));
                            map.put("rh2mAfter", df.format(nwpDataList.get(i).getRh()));
                            map.put("psAfter", df.format(nwpDataList.get(i).getPressure()));
                            map.put("height", "10");
                            String time = transferLongToDate("HH:mm:ss", nwpDataList.get(i).getPreTime() + 900000);
                            Calendar c = Calendar.getInstance();
                            c.setTime(systemDate);
                            // This is the same 24:00:00 relabelling as in the photovoltaic branch,
                            // with the same systemDate-based reference day.
                            Long millisecondsSubDay = c.getTimeInMillis() - DateUtils.getFragmentInMilliseconds(c, 5);
                            if (nwpDataList.get(i).getPreTime() + 900000 == millisecondsSubDay + 172800000) {
                                time = "24:00:00";
                            }
                            map.put("signTime", time);
                            resultList.add(map);

                            Map<String, String> map1 = new HashMap<>();
                            map1.put("ws", df.format(nwpDataList.get(i).getWs30()));
                            map1.put("wd", df.format(nwpDataList.get(i).getWd30()));
                            map1.put("tAfter", df.format(nwpDataList.get(i).getT()));
                            map1.put("rh2mAfter", df.format(nwpDataList.get(i).getRh()));
                            map1.put("psAfter", df.format(nwpDataList.get(i).getPressure()));
                            map1.put("height", "30");
                            map1.put("signTime", time);
                            resultList.add(map1);

                            Map<String, String> map2 = new HashMap<>();
                            map2.put("ws", df.format(nwpDataList.get(i).getWs50()));
                            map2.put("wd", df.format(nwpDataList.get(i).getWd50()));
                            map2.put("tAfter", df.format(nwpDataList.get(i).getT()));
                            map2.put("rh2mAfter", df.format(nwpDataList.get(i).getRh()));
                            map2.put("psAfter", df.format(nwpDataList.get(i).getPressure()));
                            map2.put("height", "50");
                            map2.put("signTime", time);
                            resultList.add(map2);

                            Map<String, String> map3 = new HashMap<>();
                            map3.put("ws", df.format(nwpDataList.get(i).getWs70()));
                            map3.put("wd", df.format(nwpDataList.get(i).getWd70()));
                            map3.put("tAfter", df.format(nwpDataList.get(i).getT()));
                            map3.put("rh2mAfter", df.format(nwpDataList.get(i).getRh()));
                            map3.put("psAfter", df.format(nwpDataList.get(i).getPressure()));
                            map3.put("height", "70");
                            map3.put("signTime", time);
                            resultList.add(map3);

                            // A new generator seeded with the constant 20 is created for every
                            // point. nextFloat therefore returns the same value in [0, 1) each
                            // time. That one offset is added to both speed and direction of the
                            // hub-height row and to no other row.
                            Random random = new Random(20);
                            float jitter = random.nextFloat();
                            //ws_hubheight字段
                            Map<String, String> map4 = new HashMap<>();
                            // The station whose sign is "FYFC" reports height 90 from getWs90 and
                            // getWd90 and ignores turbinH. Every other station reads its
                            // hub-height values through reflection below.
                            if ("FYFC".equals(electricFieldInfo.getSign())) {
                                //1,FYFC场站写死为"90" ws_hubheight
                                map4.put("height", "90");
                                map4.put("ws", df.format(nwpDataList.get(i).getWs90().floatValue() + jitter));
                                map4.put("wd", df.format(nwpDataList.get(i).getWd90().floatValue() + jitter));
                            } else {
                                // The field names are "ws" and "wd" followed by turbinH, looked up
                                // among the Nwp class's own declared fields; turbinH 70 selects
                                // ws70 and wd70. A height with no such field throws
                                // NoSuchFieldException, which the outer catch logs, and no file is
                                // written. The fields must hold BigDecimal for the casts to
                                // succeed.
                                Field ws = nwpDataList.get(i).getClass().getDeclaredField("ws" + turbinH);
                                Field wd = nwpDataList.get(i).getClass().getDeclaredField("wd" + turbinH);
                                ws.setAccessible(true);
                                wd.setAccessible(true);
                                BigDecimal wsBigDecimal = (BigDecimal) ws.get(nwpDataList.get(i));
                                BigDecimal wdBigDecimal = (BigDecimal) wd.get(nwpDataList.get(i));
                                // The height label is turbinH as text, so it always agrees with
                                // the fields read just above.
                                map4.put("height", String.valueOf(turbinH).toString());
                                map4.put("ws", df.format(wsBigDecimal.floatValue() + jitter));
                                map4.put("wd", df.format(wdBigDecimal.floatValue() + jitter));
                            }
                            map4.put("tAfter", df.format(nwpDataList.get(i).getT()));
                            map4.put("rh2mAfter", df.format(nwpDataList.get(i).getRh()));
                            map4.put("psAfter", df.format(nwpDataList.get(i).getPressure()));
                            map4.put("signTime", time);
                            resultList.add(map4);
                        }
                        velocityContext.put("vList", resultList);
                    }
                    // turbinH goes to the template as an int, for both station types.
                    velocityContext.put("turbinH", turbinH);
                    velocityContext.put("electricFieldName", electricFieldInfo.getSign());
                    velocityContext.put("longitude", electricFieldInfo.getLongitude());
                    velocityContext.put("latitude", electricFieldInfo.getLatitude());
                    // Only the date of startTime is written as the upload time, with no
                    // time-of-day part.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E4.name(), null, date);
                }
            } catch (Exception e) {
                log.error("24nwp文件生成失败", e);
            }
        } else {
            log.error("24nwp上报模板不存在!");
        }
    }

    /**
     * 生成数值天气预报文件 E5
     *
     * @return
     */
    private void generateE5File(Date date) {
        // Builds the multi-day numerical weather file over FILE_NWP_DAYS days (fallback "3") after
        // the requested day. Unlike E4, rows carry no signTime. Wind rows carry a 1-based nwpIndex
        // instead, and their numbers are trimmed of trailing zeros.
        Template template = velocityEngine.getTemplate(vmsPath + "/NWP72.vm");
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
            int turbinH = super.getTranSysParameter("AH_NWP_TURBINH", "70");

            try {
                // The window matches E4's: from the start of D+1 to one second before
                // getDayLastTime of D+nwpDays, here three days by default.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, nwpDays).getTime()) - 1000;
                String fileName = e34UploadFileRuleService.getFileNameRule(electricFieldInfo, "E5", startTime);

                if (getFileName(fileName, "E5")) {
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime, endTime);
                    if (nwpDataList.size() > 0) {
                        nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    List<Map<String, String>> resultList = new ArrayList<>();
                    DecimalFormat df = new DecimalFormat("0.00");
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        velocityContext.put("electricFieldType", "Photovoltaic");
                        for (Nwp nwpData : nwpDataList) {
                            Map<String, String> map = new HashMap<>();
                            map.put("globalR", df.format(nwpData.getDiffuseRadiation().floatValue() + nwpData.getDirectRadiation().floatValue()));
                            map.put("diffuse", df.format(nwpData.getDiffuseRadiation()));
                            map.put("direct", df.format(nwpData.getDirectRadiation()));
                            map.put("tAfter", df.format(nwpData.getT()));
                            map.put("rh2mAfter", df.format(nwpData.getRh()));
                            map.put("psAfter", df.format(nwpData.getPressure()));
                            map.put("ws10After", df.format(nwpData.getWs10()));
                            map.put("dir10After", df.format(nwpData.getWd10()));
                            resultList.add(map);
                        }
                        velocityContext.put("vList", resultList);
                        // Both branches set the same upload time: the date of startTime followed
                        // by 00:15:00.
                        velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + " 00:15:00");
                    } else {
                        velocityContext.put("electricFieldType", "WindPower");
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            //添加nwp结果集
                            Map<String, String> map = new HashMap<>();
                            // Each wind value is formatted with two decimals and then trimmed. The
                            // first replace drops trailing zeros, and the second drops a dot left
                            // at the end. So 12.50 becomes 12.5, 8.00 becomes 8, and 10.00 becomes
                            // 10, because only the zeros after the dot reach the end of the
                            // string.
                            map.put("ws", df.format(nwpDataList.get(i).getWs10()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map.put("wd", df.format(nwpDataList.get(i).getWd10()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map.put("tAfter", df.format(nwpDataList.get(i).getT()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map.put("rh2mAfter", df.format(nwpDataList.get(i).getRh()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map.put("psAfter", df.format(nwpDataList.get(i).getPressure()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            // nwpIndex is the point's 1-based position and is shared by its five
                            // rows. With 96 points, each index from 1 to 96 appears five times.
                            map.put("nwpIndex", String.valueOf(i + 1).toString());
                            map.put("height", "10");
                            resultList.add(map);

                            Map<String, String> map1 = new HashMap<>();
                            map1.put("ws", df.format(nwpDataList.get(i).getWs30()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map1.put("wd", df.format(nwpDataList.get(i).getWd30()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map1.put("tAfter", df.format(nwpDataList.get(i).getT()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map1.put("rh2mAfter", df.format(nwpDataList.get(i).getRh()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map1.put("psAfter", df.format(nwpDataList.get(i).getPressure()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map1.put("nwpIndex", String.valueOf(i + 1).toString());
                            map1.put("height", "30");
                            resultList.add(map1);

                            Map<String, String> map2 = new HashMap<>();
                            map2.put("ws", df.format(nwpDataList.get(i).getWs50()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map2.put("wd", df.format(nwpDataList.get(i).getWd50()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map2.put("tAfter", df.format(nwpDataList.get(i).getT()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map2.put("rh2mAfter", df.format(nwpDataList.get(i).getRh()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map2.put("psAfter", df.format(nwpDataList.get(i).getPressure()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map2.put("nwpIndex", String.valueOf(i + 1).toString());
                            map2.put("height", "50");
                            resultList.add(map2);

                            Map<String, String> map3 = new HashMap<>();
                            map3.put("ws", df.format(nwpDataList.get(i).getWs70()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map3.put("wd", df.format(nwpDataList.get(i).getWd70()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map3.put("tAfter", df.format(nwpDataList.get(i).getT()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map3.put("rh2mAfter", df.format(nwpDataList.get(i).getRh()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map3.put("psAfter", df.format(nwpDataList.get(i).getPressure()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map3.put("nwpIndex", String.valueOf(i + 1).toString());
                            map3.put("height", "70");
                            resultList.add(map3);

                            //ws_hubheight字段
                            Map<String, String> map4 = new HashMap<>();
                            // As in E4, a generator seeded with 20 is created per point. The
                            // hub-height speed and direction therefore get the same offset on
                            // every row and every run.
                            Random random = new Random(20);
                            float jitter = random.nextFloat();
                            if ("FYFC".equals(electricFieldInfo.getSign())) {
                                //1,FYFC场站写死为"90" ws_hubheight
                                map4.put("height", "90");
                                map4.put("ws", df.format(nwpDataList.get(i).getWs90().floatValue() + jitter).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                                map4.put("wd", df.format(nwpDataList.get(i).getWd90().floatValue() + jitter).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            } else {
                                // Reflection picks ws/wd plus turbinH, as in E4. A missing field
                                // ends the file in the outer catch.
                                Field ws = nwpDataList.get(i).getClass().getDeclaredField("ws" + turbinH);
                                Field wd = nwpDataList.get(i).getClass().getDeclaredField("wd" + turbinH);
                                ws.setAccessible(true);
                                wd.setAccessible(true);
                                BigDecimal wsBigDecimal = (BigDecimal) ws.get(nwpDataList.get(i));
                                BigDecimal wdBigDecimal = (BigDecimal) wd.get(nwpDataList.get(i));
                                map4.put("height", String.valueOf(turbinH).toString());
                                map4.put("ws", df.format(wsBigDecimal.floatValue() + jitter).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                                map4.put("wd", df.format(wdBigDecimal.floatValue() + jitter).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            }
                            map4.put("tAfter", df.format(nwpDataList.get(i).getT()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map4.put("rh2mAfter", df.format(nwpDataList.get(i).getRh()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map4.put("psAfter", df.format(nwpDataList.get(i).getPressure()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map4.put("nwpIndex", String.valueOf(i + 1).toString());
                            resultList.add(map4);
                        }
                        velocityContext.put("vList", resultList);
                        velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + " 00:15:00");
                    }
                    // turbinH is set for photovoltaic stations too, although only the wind rows
                    // use a hub height.
                    velocityContext.put("turbinH", turbinH);
                    velocityContext.put("electricFieldName", electricFieldInfo.getSign());
                    velocityContext.put("longitude", electricFieldInfo.getLongitude());
                    velocityContext.put("latitude", electricFieldInfo.getLatitude());

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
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
     * 生成气象站文件 E6
     *
     * @param date
     */
    private void generateE6File(Date date) {
        // Builds the weather station file for the five-minute span before the requested time. It
        // reports a single station, the reportable one with the lowest id, using its latest status
        // from the base class or generated values when none exists.
        Template template = velocityEngine.getTemplate(vmsPath + "/QXZ.vm");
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
                    // The moment helper gets the request time minus five minutes and a 300000 ms
                    // step. On ServiceException the start of the day is used instead.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000, 1, 300000);
                } catch (ServiceException e) {
                    log.error("气象站文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                // endTime is 299 seconds after startTime. The file name and upload time both use
                // startTime plus five minutes, which equals endTime plus one second.
                Long endTime = startTime + 300000 - 1000;
                String fileName = e34UploadFileRuleService.getFileNameRule(electricFieldInfo, "E6", startTime + 300000);

                if (getFileName(fileName, "E6")) {
                    List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoRepository.findAll();
                    // Only stations whose getReport is true take part. After sorting by id, the
                    // first one is used. With reportable ids 3 and 7, station 3 is reported and
                    // station 7 is ignored.
                    List<WeatherStationInfo> weatherStationInfos = weatherStationInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if(!weatherStationInfos.isEmpty()) {
                        weatherStationInfos.sort(Comparator.comparing(AbstractEquipmentInfo::getId));
                        Integer uploadWeatherStationId = weatherStationInfos.get(0).getId();
                        WeatherStationStatusData weatherStationStatusData = super.getWeatherStationStatusData(uploadWeatherStationId);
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
                        // With no status record, each value is drawn with Math.random inside a
                        // fixed range and rounded to two decimals. For example, globalR lies in
                        // [500, 1000) and directR in [400, 500). diffuseR is their difference,
                        // which these ranges keep at zero or above.
                        if(weatherStationStatusData == null) {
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
                            // A stored record is passed through unchanged as BigDecimal. These
                            // values are not formatted to two decimals, so the template prints
                            // whatever scale they carry.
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
                        velocityContext.put("GlobalR", globalR);
                        velocityContext.put("DirectR", directR);
                        velocityContext.put("DiffuseR", diffuseR);
                        velocityContext.put("AirT", airT);
                        velocityContext.put("CellT", cellT);
                        velocityContext.put("WS", ws);
                        velocityContext.put("WD", wd);
                        velocityContext.put("P", p);
                        velocityContext.put("RH", rh);

                        velocityContext.put("electricFieldName", electricFieldInfo.getSign());
                        // Coordinates come from the chosen station's backupA and backupB, not from
                        // the station record's longitude and latitude.
                        velocityContext.put("longitude", weatherStationInfos.get(0).getBackupA());
                        velocityContext.put("latitude", weatherStationInfos.get(0).getBackupB());
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd HH:mm") + ":00");

                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E6.name(), null, date);
                    } else {
                        // With no reportable station, only this info line is logged and no file is
                        // written.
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
     * 生成测风塔文件 E7
     *
     * @param date
     * @return
     */
    private void generateE7File(Date date) {
        // Builds the wind tower file for the five-minute span before the requested time, using the
        // reportable tower with the lowest id. Before rendering, it saves the reported values as a
        // ReportWindTowerStatusData record.
        Template template = velocityEngine.getTemplate(vmsPath + "/CFT.vm");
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
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000, 1, 300000);
                } catch (ServiceException e) {
                    log.error("测风塔文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // The window arithmetic matches E6, and the file name is taken at endTime plus one
                // second, i.e. startTime plus five minutes.
                Long endTime = startTime + 300000 - 1000;
                String fileName = e34UploadFileRuleService.getFileNameRule(electricFieldInfo, "E7", endTime + 1000);
                // The same AH_NWP_TURBINH key is read here with fallback "80". It only labels the
                // hub-height fields in the template, because the values come from the record's
                // hub-height getters.
                int turbinH = super.getTranSysParameter("AH_NWP_TURBINH", "80");
                if (getFileName(fileName, "E7")) {
                    List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                    List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    DecimalFormat df = new DecimalFormat("0.00");
                    // All values start at zero. With no reportable tower, the block below is
                    // skipped, so no record is saved, no file is written and nothing is logged.
                    float ws10 = 0f, wd10 = 0f, ws30 = 0f, wd30 = 0f, ws50 = 0f, wd50 = 0f, ws70 = 0f, wd70 = 0f;
                    float wsHubHeight = 0f, wdHubHeight = 0f, t = 0f, p = 0f, rh = 0f;
                    if (!filterWindTowerInfoList.isEmpty()) {
                        filterWindTowerInfoList.sort(Comparator.comparing(AbstractEquipmentInfo::getId));
                        Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId();
                        WindTowerStatusData windTowerStatusData = super.getWindTowerStatusData(uploadWindTowerId);
                        // With no status record, each value is drawn with Math.random inside a
                        // fixed range and rounded to two decimals. For example, ws10 lies in [1,
                        // 5) and wd70 in [220, 240).
                        if (windTowerStatusData == null) {
                            Float.parseFloat(df.format(Math.random() * 0.4 + 0.1));
                            ws10 = Float.parseFloat(df.format(Math.random() * 4 + 1));
                            wd10 = Float.parseFloat(df.format(Math.random() * 20 + 40));
                            ws30 = Float.parseFloat(df.format(Math.random() * 4 + 6));
                            wd30 = Float.parseFloat(df.format(Math.random() * 20 + 70));
                            ws50 = Float.parseFloat(df.format(Math.random() * 4 + 16));
                            wd50 = Float.parseFloat(df.format(Math.random() * 20 + 130));
                            ws70 = Float.parseFloat(df.format(Math.random() * 4 + 31));
                            wd70 = Float.parseFloat(df.format(Math.random() * 20 + 220));
                            wsHubHeight = Float.parseFloat(df.format(Math.random() * 4 + 31));
                            wdHubHeight = Float.parseFloat(df.format(Math.random() * 20 + 220));
                            t = Float.parseFloat(df.format(Math.random() * 15 + 20));
                            p = Float.parseFloat(df.format(Math.random() * 15 + 75));
                            rh = Float.parseFloat(df.format(Math.random() * 10 + 50));
                        } else {
                            // With a record, one offset in [0.10, 0.50], rounded to two decimals,
                            // is drawn per call. That same offset is added to every instantaneous
                            // value, including directions, temperature, pressure and humidity.
                            float randomValue = Float.parseFloat(df.format(Math.random() * 0.4 + 0.1));
                            ws10 = windTowerStatusData.getWsInst10().floatValue() + randomValue;
                            wd10 = windTowerStatusData.getWdInst10().floatValue() + randomValue;
                            ws30 = windTowerStatusData.getWsInst30().floatValue() + randomValue;
                            wd30 = windTowerStatusData.getWdInst30().floatValue() + randomValue;
                            ws50 = windTowerStatusData.getWsInst50().floatValue() + randomValue;
                            wd50 = windTowerStatusData.getWdInst50().floatValue() + randomValue;
                            ws70 = windTowerStatusData.getWsInst70().floatValue() + randomValue;
                            wd70 = windTowerStatusData.getWdInst70().floatValue() + randomValue;
                            wsHubHeight = windTowerStatusData.getWsInstHubHeight().floatValue() + randomValue;
                            wdHubHeight = windTowerStatusData.getWdInstHubHeight().floatValue() + randomValue;
                            t = windTowerStatusData.getTInst().floatValue() + randomValue;
                            p = windTowerStatusData.getPaInst().floatValue() + randomValue;
                            rh = windTowerStatusData.getRhInst().floatValue() + randomValue;
                        }

                        // The saved record is timestamped at endTime plus one second, the same
                        // moment as the upload time. It is saved before the temp file is created
                        // and the template rendered, so those later steps run after the save.
                        ReportWindTowerStatusData reportWindTowerStatusData = new ReportWindTowerStatusData();
                        reportWindTowerStatusData.setTime(new Date(endTime + 1000));
                        // Each float passes through the two-decimal format before becoming a
                        // BigDecimal. The saved record therefore holds the same rounded values the
                        // file prints.
                        reportWindTowerStatusData.setWs10(new BigDecimal(df.format(ws10)));
                        reportWindTowerStatusData.setWd10(new BigDecimal(df.format(wd10)));
                        reportWindTowerStatusData.setWs30(new BigDecimal(df.format(ws30)));
                        reportWindTowerStatusData.setWd30(new BigDecimal(df.format(wd30)));
                        reportWindTowerStatusData.setWs50(new BigDecimal(df.format(ws50)));
                        reportWindTowerStatusData.setWd50(new BigDecimal(df.format(wd50)));
                        reportWindTowerStatusData.setWs70(new BigDecimal(df.format(ws70)));
                        reportWindTowerStatusData.setWd70(new BigDecimal(df.format(wd70)));
                        reportWindTowerStatusData.setWsHubHeight(new BigDecimal(df.format(wsHubHeight)));
                        reportWindTowerStatusData.setWdHubHeight(new BigDecimal(df.format(wdHubHeight)));
                        reportWindTowerStatusData.setT(new BigDecimal(df.format(t)));
                        reportWindTowerStatusData.setPa(new BigDecimal(df.format(p)));
                        reportWindTowerStatusData.setRh(new BigDecimal(df.format(rh)));
                        super.saveReportWindTowerStatusData(reportWindTowerStatusData);

                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("turbinH", turbinH);
                        velocityContext.put("WS_10", df.format(ws10));
                        velocityContext.put("WD_10", df.format(wd10));
                        velocityContext.put("WS_30", df.format(ws30));
                        velocityContext.put("WD_30", df.format(wd30));
                        velocityContext.put("WS_50", df.format(ws50));
                        velocityContext.put("WD_50", df.format(wd50));
                        velocityContext.put("WS_70", df.format(ws70));
                        velocityContext.put("WD_70", df.format(wd70));
                        velocityContext.put("WS_HubHeight", df.format(wsHubHeight));
                        velocityContext.put("WD_HubHeight", df.format(wdHubHeight));
                        velocityContext.put("T_10", df.format(t));
                        velocityContext.put("P_10", df.format(p));
                        velocityContext.put("RH_10", df.format(rh));
                        velocityContext.put("electricFieldName", electricFieldInfo.getSign());
                        velocityContext.put("longitude", filterWindTowerInfoList.get(0).getBackupA());
                        velocityContext.put("latitude", filterWindTowerInfoList.get(0).getBackupB());
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd HH:mm") + ":00");

                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E7.name(), null, date);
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
     * 生成单机数据文件 E8
     *
     * @param date
     * @return
     */
    private void generateE8File(Date date) {
        // Builds the per-unit status file for the five-minute span before the requested time. Wind
        // stations list reportable turbines with wind speed, while other stations list reportable
        // inverters. Each row carries active power, reactive power and a status text taken from
        // the NBQ_FJ_STATUS parameter.
        Template template = velocityEngine.getTemplate(vmsPath + "/DJ.vm");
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
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000, 1, 300000);
                } catch (ServiceException e) {
                    log.error("单机文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime + 300000 - 1000;
                String fileName = e34UploadFileRuleService.getFileNameRule(electricFieldInfo, "E8", endTime + 1000);
                if (getFileName(fileName, "E8")) {
                    DecimalFormat df = new DecimalFormat("0.00");
                    List<Map<String, String>> dtaInverterList = new ArrayList<>();
                    // An enum getCode of "2" selects the turbine branch, and any other code uses
                    // inverters. The Photovoltaic/WindPower label further down is chosen
                    // separately, by toString "E2". The rows and the label match only while those
                    // two tests select the same stations.
                    if (electricFieldInfo.getElectricFieldTypeEnum().getCode().toString().equals("2")) {
                        List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoService.getAll();
                        List<WindTurbineInfo> filterWindTurbineInfoList = windTurbineInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                        if (filterWindTurbineInfoList.size() > 0) {
                            // NBQ_FJ_STATUS, with an empty fallback, is a comma-separated list of
                            // code-status pairs. It is read once and parsed again for each unit
                            // below.
                            String statusParameter = super.getSysParameter("NBQ_FJ_STATUS", "");
                            for (int i = 0; i < filterWindTurbineInfoList.size(); i++) {
                                Map<String, String> map = new HashMap<>();
                                WindTurbineInfo windTurbineInfo = filterWindTurbineInfoList.get(i);
                                // The name is "P.#", the unit's 1-based position among reportable
                                // units in getAll order, and "机". It is not the unit's id, so the
                                // third reportable turbine is named P.#3机.
                                map.put("name", "P.#" + (i + 1) + "机");
                                double ws = 0;
                                WindTurbineStatusData windTurbineStatusData = super.getWindTurbineStatusData(windTurbineInfo.getId());
                                if (windTurbineStatusData != null) {
                                    // A value equal to -99, compared with compareTo so scale does
                                    // not matter, is written as 0.00. Any other value is formatted
                                    // as is.
                                    ws = windTurbineStatusData.getWs().compareTo(new BigDecimal(-99)) == 0 ? 0 : windTurbineStatusData.getWs().doubleValue();
                                    map.put("WS", df.format(ws));
                                    map.put("NbqActivePower", df.format(windTurbineStatusData.getActivePower().compareTo(new BigDecimal(-99)) == 0 ? 0 : windTurbineStatusData.getActivePower()));
                                    map.put("NbqReActivePower", df.format(windTurbineStatusData.getReactivePower().compareTo(new BigDecimal(-99)) == 0 ? 0 : windTurbineStatusData.getReactivePower()));

                                    // With NBQ_FJ_STATUS set to "1-运行,2-停机", the map becomes
                                    // {1→运行, 2→停机}. The unit's status integer is looked up by its
                                    // text form. A code missing from the map, or a null status,
                                    // which becomes the text "null", yields 停机.
                                    String[] par = statusParameter.split(",");
                                    Map<String, String> rsStatusMap = new HashMap<>();
                                    for (String item : par) {
                                        // An item with more than one dash keeps only its first two
                                        // parts, so "3-a-b" maps 3 to a. An item without a dash,
                                        // including the single empty item from an empty parameter,
                                        // is skipped.
                                        String[] kv = item.split("-");
                                        // 跳过不是"编码-状态"格式的配置项
                                        if (kv.length >= 2) {
                                            rsStatusMap.put(kv[0], kv[1]);
                                        }
                                    }
                                    Integer st = windTurbineStatusData.getStatus();
                                    map.put("status", rsStatusMap.get(String.valueOf(st)) == null ? "停机" : rsStatusMap.get(String.valueOf(st)));

                                    dtaInverterList.add(map);
                                } else {
                                    // A turbine with no status record still gets a row, with zero
                                    // speed and power and status 停机. The row count therefore
                                    // always equals the number of reportable turbines.
                                    map.put("WS", "0.00");
                                    map.put("NbqActivePower", "0.00");
                                    map.put("NbqReActivePower", "0.00");
                                    map.put("status", "停机");
                                    dtaInverterList.add(map);
                                }
                            }
                        } else {
                            // With no reportable turbine, only this info line is logged. The
                            // method still continues and renders a file whose vList is empty.
                            log.info("没有上报的单机,不能生成文件！");
                        }
                    } else {
                        // The inverter branch has no emptiness check. An empty list of reportable
                        // inverters also renders a file with an empty vList. Inverter rows have no
                        // WS key.
                        List<InverterInfo> inverterInfoList = inverterInfoService.getAll();
                        List<InverterInfo> filterInverterInfoList = inverterInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                        String statusParameter = super.getSysParameter("NBQ_FJ_STATUS", "");
                        for (int i = 0; i < filterInverterInfoList.size(); i++) {
                            Map<String, String> map = new HashMap<>();
                            InverterInfo inverterInfo = filterInverterInfoList.get(i);
                            InverterStatusData inverterStatusData = super.getInverterStatusData(inverterInfo.getId());
                            map.put("name", "P.#" + (i + 1) + "机");
                            if (inverterStatusData != null) {
                                map.put("NbqActivePower", df.format(inverterStatusData.getActivePower().compareTo(new BigDecimal(-99)) == 0 ? 0 : inverterStatusData.getActivePower()));
                                map.put("NbqReActivePower", df.format(inverterStatusData.getReactivePower().compareTo(new BigDecimal(-99)) == 0 ? 0 : inverterStatusData.getReactivePower()));

                                String[] par = statusParameter.split(",");
                                Map<String, String> rsStatusMap = new HashMap<>();
                                for (String item : par) {
                                    String[] kv = item.split("-");
                                    // 跳过不是"编码-状态"格式的配置项
                                    if (kv.length >= 2) {
                                        rsStatusMap.put(kv[0], kv[1]);
                                    }
                                }
                                Integer st = inverterStatusData.getStatus();
                                map.put("status", rsStatusMap.get(String.valueOf(st)) == null ? "停机" : rsStatusMap.get(String.valueOf(st)));
                                dtaInverterList.add(map);
                            } else {
                                map.put("NbqActivePower", "0.00");
                                map.put("NbqReActivePower", "0.00");
                                map.put("status", "停机");
                                dtaInverterList.add(map);
                            }
                        }
                    }

                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", dtaInverterList);
                    velocityContext.put("electricFieldName", electricFieldInfo.getSign());
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    // The label defaults to Photovoltaic and is switched to WindPower only for
                    // toString "E2".
                    velocityContext.put("electricFieldType", "Photovoltaic");
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E2")) {
                        velocityContext.put("electricFieldType", "WindPower");
                    }
                    velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd HH:mm") + ":00");

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E8.name(), null, date);
                }
            } catch (Exception e) {
                log.error("单机文件生成失败", e);
            }
        } else {
            log.error("单机上报模板不存在!");
        }
    }

    /**
     * 生成风机文件 E9
     *
     * @param date
     * @return
     */
    private void generateE9File(Date date) {
        // Builds the turbine ledger file from every turbine, whether reportable or not. Each row
        // gives name, model, coordinates in degrees-minutes-seconds, the sample flag and capacity
        // in MW. The file date is the requested day.
        Template template = velocityEngine.getTemplate(vmsPath + "/FJ.vm");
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

            // startTime is local midnight of systemDate, found the same way as E4's reference
            // midnight. It is used only for the file name and the upload date.
            Calendar c = Calendar.getInstance();
            c.setTime(systemDate);
            //毫秒
            Long startTime = c.getTimeInMillis() - DateUtils.getFragmentInMilliseconds(c, 5);
            try {
                String fileName = e34UploadFileRuleService.getFileNameRule(electricFieldInfo, "E9", startTime);
                if (getFileName(fileName, "E9")) {
                    List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoService.getAll();
                    List<Map<String, String>> fanDrivenGeneratorList = new ArrayList<>();
                    for (int i = 0; i < windTurbineInfoList.size(); i++) {
                        Map<String, String> map = new HashMap<>();
                        map.put("name", windTurbineInfoList.get(i).getName());
                        map.put("modelNumber", windTurbineInfoList.get(i).getModelNumber());
                        // A missing coordinate is written as the text 无. Otherwise DDtoDMS
                        // converts it, for example 116.5 to 116°30′0″.
                        String longitude = windTurbineInfoList.get(i).getLongitude() == null ? "无" : DDtoDMS(windTurbineInfoList.get(i).getLongitude());
                        map.put("longitude", longitude);
                        String latitude = windTurbineInfoList.get(i).getLatitude() == null ? "无" : DDtoDMS(windTurbineInfoList.get(i).getLatitude());
                        map.put("latitude", latitude);
                        // The sample flag is written as "1" or "0" rather than true or false.
                        map.put("sample", windTurbineInfoList.get(i).getSample() ? "1" : "0");
                        // Capacity is getMaxPower divided by 1000 and rounded half-up to one
                        // decimal, then printed by String.valueOf. So 1500 prints as 1.5 and 2000
                        // as 2.0.
                        map.put("cap", String.valueOf(div(windTurbineInfoList.get(i).getMaxPower().floatValue(), 1000f, 1)));
                        fanDrivenGeneratorList.add(map);
                    }

                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", fanDrivenGeneratorList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    // This file formats station capacity with one decimal, while the other
                    // generators use two.
                    DecimalFormat df = new DecimalFormat("0.0");
                    velocityContext.put("capacity", df.format(electricFieldInfo.getCapacity()));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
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
     * 生成昨日开机容量文件 E12
     *
     * @param date
     * @return
     */
    private void generateE12File(Date date) {
        // Builds the previous day's file: 96 quarter-hour slots of real power from station status
        // data, each with a running capacity, plus sample turbines for wind stations.
        Template template = velocityEngine.getTemplate(vmsPath + "/ZR.vm");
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

            // The window is the whole day before the request, from its getDayStartTime to its
            // getDayLastTime. No quarter-hour offset is applied here.
            Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, -1).getTime());
            Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, -1).getTime());
            try {
                String fileName = e34UploadFileRuleService.getFileNameRule(electricFieldInfo, "E12", startTime);
                if (getFileName(fileName, "E12")) {
                    List<PowerStationStatusData> powerStationStatusDataList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
                    List<Map<String, Object>> mapList = new ArrayList<>();
                    DecimalFormat df = new DecimalFormat("0.00");
                    // Photovoltaic stations format real power with three decimals, and other
                    // stations with two.
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        df = new DecimalFormat("0.000");
                    }
                    // Slot i starts at startTime plus i×900000 ms, so slot 0 is 00:00 and slot 95
                    // is 23:45. The largest offset, 85500000 ms, fits in int.
                    long[] consultTime = new long[96];
                    for (int i = 0; i < 96; i++) {
                        consultTime[i] = startTime + i * 1000 * 60 * 15;
                    }
                    for (int i = 0; i < consultTime.length; i++) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("realPowerTime", consultTime[i]);
                        map.put("realPowerValue", df.format(0));
                        // A status record fills a slot only when its time equals the slot start
                        // exactly. A later matching record overwrites an earlier one, and a slot
                        // with no match keeps 0 in the chosen format.
                        if (powerStationStatusDataList != null && powerStationStatusDataList.size() > 0) {
                            for (int j = 0; j < powerStationStatusDataList.size(); j++) {
                                if (powerStationStatusDataList.get(j).getTime().compareTo(new Date(consultTime[i])) == 0) {
                                    map.put("realPowerValue", df.format(powerStationStatusDataList.get(j).getRealValue()));
                                }
                            }
                        }
                        mapList.add(map);
                    }

                    // This pass turns each slot's long time into text, shown as the end of its
                    // span: slot 0 prints 00:15:00 and slot 94 prints 23:45:00. The cast to long
                    // only works on the first pass, before the value has been replaced by a
                    // string.
                    for (int i = 0; i < consultTime.length; i++) {
                        // 最后一个时刻记为24:00:00
                        if ((long) mapList.get(i).get("realPowerTime") == consultTime[95]) {
                            mapList.get(i).put("realPowerTime", "24:00:00");
                        } else {
                            long time = (long) mapList.get(i).get("realPowerTime");
                            time += 900000L;
                            mapList.get(i).put("realPowerTime", transferLongToDate("HH:mm:ss", time));
                        }
                    }

                    // Per-slot running capacity is used only when the map has exactly 96 entries.
                    // Even then, a slot with no entry falls back to the installed capacity. Values
                    // are written with BigDecimal toString, without the decimal format.
                    Map<Long, BigDecimal> openCapacityMap = forecastPowerShortTermService.queryOpenCapacity(startTime, endTime, electricFieldInfo.getCapacity());
                    if (openCapacityMap != null && openCapacityMap.size() == 96) {
                        for (int i = 0; i < mapList.size(); i++) {
                            if (openCapacityMap.get(consultTime[i]) != null) {
                                mapList.get(i).put("runningCap", openCapacityMap.get(consultTime[i]).toString());
                            } else {
                                mapList.get(i).put("runningCap", electricFieldInfo.getCapacity().toString());
                            }
                        }
                    } else {
                        for (int i = 0; i < mapList.size(); i++) {
                            mapList.get(i).put("runningCap", electricFieldInfo.getCapacity().toString());
                        }
                    }

                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();

                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        velocityContext.put("electricFieldType", "Photovoltaic");
                    } else {
                        velocityContext.put("electricFieldType", "WindPower");
                        List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoService.getAll();
                        String sampleid = "";
                        float samplecap = 0.00f;
                        for (WindTurbineInfo windTurbineInfo : windTurbineInfoList) {
                            if (windTurbineInfo.getSample()) {
                                sampleid += windTurbineInfo.getName() + ",";
                                samplecap += windTurbineInfo.getMaxPower();
                            }
                        }
                        if (sampleid.length() > 0) {
                            sampleid = sampleid.substring(0, sampleid.length() - 1);
                        }
                        // 转化为MW
                        samplecap = div(samplecap, 1000, 2);
                        // df is switched back to two decimals for samplecap. The line after the
                        // branch then sets two decimals for capacity on both station types, so
                        // photovoltaic capacity uses two decimals while its power rows used three.
                        df = new DecimalFormat("0.00");
                        velocityContext.put("sampleid", sampleid);
                        velocityContext.put("samplecap", df.format(samplecap));
                    }

                    velocityContext.put("vList", mapList);
                    df = new DecimalFormat("0.00");
                    velocityContext.put("capacity", df.format(electricFieldInfo.getCapacity()));
                    velocityContext.put("electricFieldName", electricFieldInfo.getSign());
                    // Only the date of the previous day is written as the upload time.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E12.name(), null, date);
                }
            } catch (Exception e) {
                log.error("昨日开机容量文件生成失败", e);
            }
        } else {
            log.error("昨日开机容量上报模板不存在!");
        }
    }


    /**
     * 生成中期预测上报文件E261
     * @param date
     * @return
     */
    private void generateE261File(Date date) {
        // Builds the mid-term forecast file with the MDQAM template. The window and row logic are
        // the same as E1, but the window always spans ten days after the request, with no system
        // parameter involved.
        Template template = velocityEngine.getTemplate(vmsPath + "/MDQAM.vm");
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
            // The ten-day span is fixed here, unlike E1, which reads its span from
            // FILE_FORECAST_DAYS.
            int mdqDays = 10;

            try {
                // For a request on day D, the first point is D+1 00:15 and the window ends one
                // millisecond past getDayLastTime of D+10.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime()) + 900000L;
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, mdqDays).getTime()) + 1;
                String fileName = e34UploadFileRuleService.getFileNameRule(electricFieldInfo, "E261", startTime);
                if (getFileName(fileName, "E261")) {
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    List<Map<String, String>> resultValue = new ArrayList<>();
                    if (forecastPowerShortTermHisList.size() > 0) {
                        forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    }

                    DecimalFormat df = new DecimalFormat("0.00");
                    Specification<OverhaulPlan> overhaulPlanSpecification = querySpecification(electricFieldInfo.getStationCode(), startTime, endTime);
                    List<OverhaulPlan> overhaulPlanList = overhaulPlanRepository.findAll(overhaulPlanSpecification);
                    for (ForecastPowerShortTermHis forecastPowerShortTerm : forecastPowerShortTermHisList) {
                        Map<String, String> map = new HashMap<>();
                        map.put("value", df.format(forecastPowerShortTerm.getAbleValue()));
                        float overhaulCapactity = 0.0f;
                        if (overhaulPlanList.size() != 0) {
                            for (OverhaulPlan overhaulPlan : overhaulPlanList) {
                                // The match rule matches E1's: the first plan covering the point,
                                // with its end pulled back by one second, supplies the capacity.
                                if (forecastPowerShortTerm.getForecastTime() >= overhaulPlan.getStartTime() && forecastPowerShortTerm.getForecastTime() <= overhaulPlan.getEndTime() - 1000) {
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

                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", resultValue);
                    velocityContext.put("electricFieldName", electricFieldInfo.getSign());
                    velocityContext.put("capacity", df.format(electricFieldInfo.getCapacity()));

                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        velocityContext.put("electricFieldType", "Photovoltaic");
                    } else {
                        velocityContext.put("electricFieldType", "WindPower");
                        List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoService.getAll();
                        String sampleid = "";
                        float samplecap = 0.00f;
                        for (WindTurbineInfo windTurbineInfo : windTurbineInfoList) {
                            if (windTurbineInfo.getSample()) {
                                sampleid += windTurbineInfo.getName() + ",";
                                samplecap += windTurbineInfo.getMaxPower();
                            }
                        }
                        if (sampleid.length() > 0) {
                            sampleid = sampleid.substring(0, sampleid.length() - 1);
                        }
                        // 转化为MW
                        samplecap = div(samplecap, 1000, 2);

                        velocityContext.put("sampleid", sampleid);
                        velocityContext.put("samplecap", df.format(samplecap));
                    }
                    // The upload time is the date of startTime plus 00:15:00, the same as E1.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd ") + "00:15:00");

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E261.name(), null, date);
                }
            } catch (Exception e) {
                log.error("中期预测上报文件(上午)生成失败", e);
            }
        } else {
            log.error("中期预测上报文件(上午)模板不存在!");
        }
    }

    /**
     * 生成中期预测上报文件E262
     * @param date
     * @return
     */
    private void generateE262File(Date date) {
        // Builds the mid-term file with the MDQPM template over a fixed ten-day window. Its
        // window, rows and context follow E261, and only the template and file type differ.
        Template template = velocityEngine.getTemplate(vmsPath + "/MDQPM.vm");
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
            int mdqDays = 10;

            try {
                // The window runs from D+1 00:15 to one millisecond past getDayLastTime of D+10,
                // the same as E261.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime()) + 900000;
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, mdqDays).getTime()) + 1;
                String fileName = e34UploadFileRuleService.getFileNameRule(electricFieldInfo, "E262", startTime);
                if (getFileName(fileName, "E262")) {
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    List<Map<String, String>> resultValue = new ArrayList<>();
                    if (forecastPowerShortTermHisList.size() > 0) {
                        forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    }

                    DecimalFormat df = new DecimalFormat("0.00");
                    Specification<OverhaulPlan> overhaulPlanSpecification = querySpecification(electricFieldInfo.getStationCode(), startTime, endTime);
                    List<OverhaulPlan> overhaulPlanList = overhaulPlanRepository.findAll(overhaulPlanSpecification);
                    for (ForecastPowerShortTermHis forecastPowerShortTerm : forecastPowerShortTermHisList) {
                        Map<String, String> map = new HashMap<>();
                        map.put("value", df.format(forecastPowerShortTerm.getAbleValue()));
                        float overhaulCapactity = 0.0f;
                        if (overhaulPlanList.size() != 0) {
                            for (OverhaulPlan overhaulPlan : overhaulPlanList) {
                                // Each point takes the first overhaul plan that covers it, with
                                // the plan's end pulled back by one second.
                                if (forecastPowerShortTerm.getForecastTime() >= overhaulPlan.getStartTime() && forecastPowerShortTerm.getForecastTime() <= overhaulPlan.getEndTime() - 1000) {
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

                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", resultValue);
                    velocityContext.put("electricFieldName", electricFieldInfo.getSign());
                    velocityContext.put("capacity", df.format(electricFieldInfo.getCapacity()));

                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        velocityContext.put("electricFieldType", "Photovoltaic");
                    } else {
                        velocityContext.put("electricFieldType", "WindPower");
                        List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoService.getAll();
                        String sampleid = "";
                        float samplecap = 0.00f;
                        for (WindTurbineInfo windTurbineInfo : windTurbineInfoList) {
                            if (windTurbineInfo.getSample()) {
                                sampleid += windTurbineInfo.getName() + ",";
                                samplecap += windTurbineInfo.getMaxPower();
                            }
                        }
                        if (sampleid.length() > 0) {
                            sampleid = sampleid.substring(0, sampleid.length() - 1);
                        }
                        // 转化为MW
                        samplecap = div(samplecap, 1000, 2);

                        velocityContext.put("sampleid", sampleid);
                        velocityContext.put("samplecap", df.format(samplecap));
                    }
                    // The upload time is the date of startTime followed by the fixed 00:15:00.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd ") + "00:15:00");

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E262.name(), null, date);
                }
            } catch (Exception e) {
                log.error("短期文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * 生成短期预测上报文件E263
     * @param date
     * @return
     */
    private void generateE263File(Date date) {
        // Builds the short-term file with the DQPM template. It uses E1's row and context logic,
        // but with a fixed three-day span that does not read FILE_FORECAST_DAYS.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQPM.vm");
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
            // The three-day span is fixed and does not change when FILE_FORECAST_DAYS does.
            int dqDays = 3;

            try {
                // For a request on day D, points run from D+1 00:15 through the end of D+3.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime()) + 900000;
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) + 1;
                String fileName = e34UploadFileRuleService.getFileNameRule(electricFieldInfo, "E263", startTime);
                if (getFileName(fileName, "E263")) {
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    List<Map<String, String>> resultValue = new ArrayList<>();
                    if (forecastPowerShortTermHisList.size() > 0) {
                        forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    }

                    DecimalFormat df = new DecimalFormat("0.00");
                    Specification<OverhaulPlan> overhaulPlanSpecification = querySpecification(electricFieldInfo.getStationCode(), startTime, endTime);
                    List<OverhaulPlan> overhaulPlanList = overhaulPlanRepository.findAll(overhaulPlanSpecification);
                    for (ForecastPowerShortTermHis forecastPowerShortTerm : forecastPowerShortTermHisList) {
                        Map<String, String> map = new HashMap<>();
                        map.put("value", df.format(forecastPowerShortTerm.getAbleValue()));
                        float overhaulCapactity = 0.0f;
                        if (overhaulPlanList.size() != 0) {
                            for (OverhaulPlan overhaulPlan : overhaulPlanList) {
                                // Each point takes the first overhaul plan that covers it, with
                                // the plan's end pulled back by one second.
                                if (forecastPowerShortTerm.getForecastTime() >= overhaulPlan.getStartTime() && forecastPowerShortTerm.getForecastTime() <= overhaulPlan.getEndTime() - 1000) {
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

                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", resultValue);
                    velocityContext.put("electricFieldName", electricFieldInfo.getSign());
                    velocityContext.put("capacity", df.format(electricFieldInfo.getCapacity()));

                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        velocityContext.put("electricFieldType", "Photovoltaic");
                    } else {
                        velocityContext.put("electricFieldType", "WindPower");
                        List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoService.getAll();
                        String sampleid = "";
                        float samplecap = 0.00f;
                        for (WindTurbineInfo windTurbineInfo : windTurbineInfoList) {
                            if (windTurbineInfo.getSample()) {
                                sampleid += windTurbineInfo.getName() + ",";
                                samplecap += windTurbineInfo.getMaxPower();
                            }
                        }
                        if (sampleid.length() > 0) {
                            sampleid = sampleid.substring(0, sampleid.length() - 1);
                        }
                        // 转化为MW
                        samplecap = div(samplecap, 1000, 2);

                        velocityContext.put("sampleid", sampleid);
                        velocityContext.put("samplecap", df.format(samplecap));
                    }
                    // The upload time is the date of startTime plus 00:15:00.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd ") + "00:15:00");

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E263.name(), null, date);
                }
            } catch (Exception e) {
                log.error("短期文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * Builds a JPA Specification for rows of the given station whose [startTime, endTime] overlaps
     * the window: the row starts no later than the window end and ends no earlier than the window
     * start. For a window from D+1 00:15 to the end of D+3, a plan from D 22:00 to D+1 02:00 is
     * kept, while one ending at D+1 00:10 is not. The entity must have stationCode, startTime and
     * endTime attributes.
     */
    private <T extends AbstractBaseEntity> Specification<T> querySpecification(@NotNull String stationCode, @NotNull Long startTime, @NotNull Long endTime) {
        // The lambda is cast to an intersection with Serializable, so the specification can be
        // serialized along with the query that holds it.
        return (Specification<T> & Serializable) (root, criteriaQuery, cb) -> {
            List<Predicate> predicates = new ArrayList<>();
            // The station code must match exactly. Both time attributes are compared as long
            // values in milliseconds.
            predicates.add(cb.equal(root.get("stationCode").as(String.class), stationCode));
            if (startTime != null) {
                predicates.add(cb.lessThanOrEqualTo(root.get("startTime").as(long.class), endTime));
            }
            if (endTime != null) {
                predicates.add(cb.greaterThanOrEqualTo(root.get("endTime").as(long.class), startTime));
            }
            return cb.and(predicates.toArray(new Predicate[predicates.size()]));
        };
    }


    /**
     * 将Long类型转换成指定格式日期
     *
     * @param dateFormat 指定的日期类型
     * @param millSec    毫秒数
     * @return
     */
    private String transferLongToDate(String dateFormat, Long millSec) {
        // A new SimpleDateFormat is built per call, so no formatter is shared between threads. It
        // uses the JVM's default time zone, which sets the HH:mm:ss labels in E4 and E12.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Date date = new Date(millSec);
        return sdf.format(date);
    }

    /**
     * 两个Float数相除，并保留scale位小数
     *
     * @param v1
     * @param v2
     * @param scale
     * @return
     */
    private float div(float v1, float v2, int scale) {
        // A negative scale is rejected before any division. Each float becomes an exact
        // BigDecimal, the quotient is rounded half-up to scale decimals and returned as a float.
        // For example, div(3500, 1000, 2) gives 3.50, returned as 3.5f. A zero divisor throws
        // ArithmeticException.
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Converts decimal degrees by splitting the decimal text rather than by arithmetic. For 116.5,
     * the degrees are "116", the minutes 0.5×60 = 30.0 become "30", and the seconds 0.0×60 become
     * "0", giving 116°30′0″. Minutes and seconds are truncated, not rounded, and a negative input
     * keeps its minus sign only on the degrees part.
     */
    private String DDtoDMS(Double d) {
        //度
        String[] array = String.valueOf(d).split("[.]");
        String degrees = array[0];
        Double m = Double.parseDouble("0." + array[1]) * 60;
        String[] array1 = m.toString().split("[.]");
        String minutes = array1[0];
        Double s = Double.parseDouble("0." + array1[1]) * 60;
        String[] array2 = s.toString().split("[.]");
        String seconds = array2[0];
        return degrees + "°" + minutes + "′" + seconds + "″";
    }

}

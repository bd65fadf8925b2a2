/*
 * Builds the station's E-series report files from Velocity templates, plus JSON status files about
 * earlier uploads. generateFile sends a type code to one private generator. Most generators get
 * the station from the base class, work out a time window from the given date or the current time,
 * and ask e63UploadFileRuleService for a file name. They go on only when getFileName returns true;
 * they then query forecasts, NWP or equipment status, fill a VelocityContext, merge the template
 * and hand the text to copyUploadFile. The E32 to E40 generators turn a day's unmarked upload logs
 * into JSON files and mark each log. E41 scores yesterday's forecasts with the counting helpers.
 */
package com.evravex.ipfcst.fileupload.service.E63;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.RandomUtil;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.core.util.TimeUtils;
import com.evravex.ipfcst.common.data.abst.AbstractForecastPowerBase;
import com.evravex.ipfcst.common.data.abst.equipmentstatus.AbstractEquipmentStatusData;
import com.evravex.ipfcst.common.data.constant.enums.FileStatusEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.InverterInfo;
import com.evravex.ipfcst.common.data.entity.InverterStatusData;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.entity.UploadFileLog;
import com.evravex.ipfcst.common.data.entity.UploadObject;
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.entity.WindTurbineStatusData;
import com.evravex.ipfcst.common.data.repository.InverterInfoRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.UploadFileLogRepository;
import com.evravex.ipfcst.common.data.repository.UploadObjectRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTurbineInfoRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E63UploadFileRuleService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
import com.evravex.ipfcst.console.service.NwpService;
import com.evravex.ipfcst.console.service.PowerStationStatusDataQueryService;
import com.evravex.ipfcst.fileupload.dto.AccuracyRateXb;
import com.evravex.ipfcst.fileupload.dto.FileUploadJsonDto;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;
import com.evravex.ipfcst.fileupload.util.FileUtil;
import com.sun.istack.internal.NotNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.hibernate.service.spi.ServiceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.util.ResourceUtils;

/**
 * (E63)文件上报
 */
@Service
public class E63UploadFileService extends BaseUploadFileService implements IUploadFileService {

    private static final Logger log = LoggerFactory.getLogger(E63UploadFileService.class);
    /**
     * Directory that every template path in this class is built from: the getTemplate and
     * ResourceUtils.getFile calls all append a file name such as /DQ.vm or /JSONLOG.vm to it, so
     * moving the templates means changing only this value.
     */
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E63";

    private final VelocityEngine velocityEngine;

    private final ForecastPowerShortTermService forecastPowerShortTermService;

    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;

    private final NwpService nwpService;

    private final WindTowerInfoRepository windTowerInfoRepository;

    private final E63UploadFileRuleService e63UploadFileRuleService;

    private final WeatherStationInfoRepository weatherStationInfoRepository;

    private final InverterInfoRepository inverterInfoRepository;

    private final UploadFileLogRepository uploadFileLogRepository;

    private final PowerStationStatusDataRepository powerStationStatusDataRepository;

    private final WindTurbineInfoRepository windTurbineInfoRepository;

    private final UploadObjectRepository uploadObjectRepository;

    private final PowerStationStatusDataQueryService powerStationStatusDataQueryService;

    /**
     * Field-injected, unlike the constructor-injected collaborators. It is used only by
     * updateLogCreate, which opens, commits or rolls back one programmatic transaction per log
     * update.
     */
    @Autowired
    private PlatformTransactionManager transactionManager;

    public E63UploadFileService(WindTurbineInfoRepository windTurbineInfoRepository,
                                VelocityEngine velocityEngine,
                                ForecastPowerShortTermService forecastPowerShortTermService,
                                ForecastPowerUltraShortTermService forecastPowerUltraShortTermService,
                                NwpService nwpService,
                                WindTowerInfoRepository windTowerInfoRepository,
                                E63UploadFileRuleService e63UploadFileRuleService,
                                WeatherStationInfoRepository weatherStationInfoRepository,
                                InverterInfoRepository inverterInfoRepository,
                                UploadFileLogRepository uploadFileLogRepository,
                                PowerStationStatusDataRepository powerStationStatusDataRepository,
                                UploadObjectRepository uploadObjectRepository,
                                PowerStationStatusDataQueryService powerStationStatusDataQueryService) {
        this.velocityEngine = velocityEngine;
        this.forecastPowerShortTermService = forecastPowerShortTermService;
        this.forecastPowerUltraShortTermService = forecastPowerUltraShortTermService;
        this.nwpService = nwpService;
        this.windTowerInfoRepository = windTowerInfoRepository;
        this.e63UploadFileRuleService = e63UploadFileRuleService;
        this.weatherStationInfoRepository = weatherStationInfoRepository;
        this.inverterInfoRepository = inverterInfoRepository;
        this.uploadFileLogRepository = uploadFileLogRepository;
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.windTurbineInfoRepository = windTurbineInfoRepository;
        this.uploadObjectRepository = uploadObjectRepository;
        this.powerStationStatusDataQueryService = powerStationStatusDataQueryService;
    }

    @Override
    public Map<String, String> getUploadFileType() {
        Map<String, String> uploadFileTypeMap = new HashMap<>();
        uploadFileTypeMap.put(FileTypeEnum.E1.toString(), FileTypeEnum.E1.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E2.toString(), FileTypeEnum.E2.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E3.toString(), FileTypeEnum.E3.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E6.toString(), FileTypeEnum.E6.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E7.toString(), FileTypeEnum.E7.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E8.toString(), FileTypeEnum.E8.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E9.toString(), FileTypeEnum.E9.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E26.toString(), FileTypeEnum.E26.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E27.toString(), FileTypeEnum.E27.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E29.toString(), FileTypeEnum.E29.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E30.toString(), FileTypeEnum.E30.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E31.toString(), FileTypeEnum.E31.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E32.toString(), FileTypeEnum.E32.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E33.toString(), FileTypeEnum.E33.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E34.toString(), FileTypeEnum.E34.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E35.toString(), FileTypeEnum.E35.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E36.toString(), FileTypeEnum.E36.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E37.toString(), FileTypeEnum.E37.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E38.toString(), FileTypeEnum.E38.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E39.toString(), FileTypeEnum.E39.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E40.toString(), FileTypeEnum.E40.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E41.toString(), FileTypeEnum.E41.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E45.toString(), FileTypeEnum.E45.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E47.toString(), FileTypeEnum.E47.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E85.toString(), FileTypeEnum.E85.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E158.toString(), FileTypeEnum.E158.getMessage());
        return uploadFileTypeMap;
    }

    @Override
    public void generateFile(String fileType, Date date) {
        switch (fileType) {
            case "E1":
                generateE1File(date);
                break;
            case "E2":
                generateE2File(date);
                break;
            case "E3":
                generateE3File(date);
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
            case "E26":
                generateE26File(date);
                break;
            case "E27":
                generateE27File(date);
                break;
            case "E29":
                generateE29File(date);
                break;
            case "E45":
                generateE45File(date);
                break;
            case "E30":
                generateE30File(date);
                break;
            case "E31":
                generateE31File(date);
                break;
            case "E47":
                generateE47File(date);
                break;
            case "E32":
                generateE32File(date);
                break;
            case "E33":
                generateE33File(date);
                break;
            case "E34":
                generateE34File(date);
                break;
            case "E35":
                generateE35File(date);
                break;
            case "E36":
                generateE36File(date);
                break;
            case "E37":
                generateE37File(date);
                break;
            case "E38":
                generateE38File(date);
                break;
            case "E39":
                generateE39File(date);
                break;
            case "E40":
                generateE40File(date);
                break;
            case "E41":
                generateE41File(date);
                break;
            case "E85":
                generateE85File(date);
                break;
            case "E158":
                generateE158File(date);
                break;
            default:
                break;
        }
    }

    /**
     * E1文件上报(短期功率预测数据上报)
     */
    private void generateE1File(Date date) {
        ElectricField electricField = null;
        try {
            electricField = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }

        Template template = null;
        // The name of the station type enum picks the template: "E1" uses DQ.vm and any other type
        // uses DQ_F.vm. The same test is repeated below to choose the currentTime format, so both
        // places must change together.
        if (electricField.getElectricFieldTypeEnum().name().equals("E1")) {
            template = velocityEngine.getTemplate(vmsPath + "/DQ.vm");
        } else {
            template = velocityEngine.getTemplate(vmsPath + "/DQ_F.vm");
        }
        if (template != null) {
            // systemDate is the reference moment for the whole file: the caller's date when one is
            // given, otherwise the current time.
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            // 短期预测天数
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");

            try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime()); // 短期文件,起始时间从明天开始
                // endTime closes the window at the getDayLastTime of the day dqDays after
                // systemDate. For a run on day D with dqDays 3, the query runs from the start of
                // D+1 to the end of D+3, so the file holds three whole days of points.
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime());
                //  生成文件名
                String fileName = e63UploadFileRuleService.getFileNameRule(electricField, FileTypeEnum.E1.name(), startTime);
                // getFileName gates all further work: the forecast query, the temp file and the
                // upload run only when it returns true for this name and type. On false the method
                // ends quietly with nothing written.
                if (getFileName(fileName, FileTypeEnum.E1.name())) {
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    // Sorting by forecast time makes the template's vList loop emit rows in time
                    // order, whatever order the service returns them in.
                    forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    File file = createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerShortTermHisList);
                    velocityContext.put("sign", electricField.getSign());
                    velocityContext.put("capacity", electricField.getCapacity());
                    // Both formats are pinned to midnight of systemDate. An "E1" type gets an
                    // underscore and seconds (yyyy-MM-dd_00:00:00); other types get a space and no
                    // seconds (yyyy-MM-dd 00:00).
                    if (electricField.getElectricFieldTypeEnum().name().equals("E1")) {
                        velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_00:00:00"));
                    } else {
                        velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd 00:00"));
                    }
                    // uploadTime is the date of the window start with a literal _00:00 appended,
                    // so it names the first forecast day, not the day of the run.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_") + "00:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // The base-class copy receives the caller's original date, which may be null,
                    // not the local systemDate.
                    super.copyUploadFile(writer, file, FileTypeEnum.E1.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * E26文件上报
     */
    private void generateE26File(Date date) {
        ElectricField electricField = null;
        try {
            electricField = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }

        Template template = null;
        // Same window, gate and sorting as E1, but with the DQ_USE templates. Unlike E1, no
        // capacity is put in the context, and currentTime always uses the underscore form.
        if (electricField.getElectricFieldTypeEnum().name().equals("E1")) {
            template = velocityEngine.getTemplate(vmsPath + "/DQ_USE.vm");
        } else {
            template = velocityEngine.getTemplate(vmsPath + "/DQ_USE_F.vm");
        }
        if (template != null) {
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            // 短期预测天数
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");

            try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime()); // 短期文件,起始时间从明天开始
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime());
                //  生成文件名
                String fileName = e63UploadFileRuleService.getFileNameRule(electricField, FileTypeEnum.E26.name(), startTime);

                if (getFileName(fileName, FileTypeEnum.E26.name())) {
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    // Sorting is skipped for an empty list. An empty vList still goes to the
                    // template, so a file is produced even without forecasts.
                    if (forecastPowerShortTermHisList.size() > 0) {
                        forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    }
                    File file = createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerShortTermHisList);
                    velocityContext.put("sign", electricField.getSign());
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_00:00:00"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_") + "00:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E26.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * E2文件上报
     */
    private void generateE2File(Date date) {
        ElectricField electricField = null;
        try {
            electricField = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }

        // For the ultra-short-term types, the template is first resolved through
        // ResourceUtils.getFile and its file-system path is then handed to Velocity. The
        // short-term types pass the vmsPath string straight to getTemplate.
        File templateFile = null;
        try {
            if (electricField.getElectricFieldTypeEnum().name().equals("E1")) {
                templateFile = ResourceUtils.getFile(vmsPath + "/CDQ.vm");
            } else {
                templateFile = ResourceUtils.getFile(vmsPath + "/CDQ_F.vm");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Template template = velocityEngine.getTemplate(templateFile.getPath());
        if (template != null) {
            // 超短期文件起始时间增加分钟数
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0"); // CDQUPMIN
            Date systemDate = new Date();
            if (date != null) {
                // Moves the given date forward by one 15-minute step per full quarter in
                // CDQ_UP_MIN, plus one step, minus CDQ_UP_MIN. With 0 the date moves by +15 min;
                // with 5 by 15 − 5 = +10 min; with 20 by 30 − 20 = +10 min. When no date is given,
                // the current time is used with no shift.
                long newTime = date.getTime() + (15 * 1000 * 60) * ((cdqUpMin / 15) + 1) - (cdqUpMin * 1000 * 60);
                systemDate = new Date(newTime);
            }
            // 	超短期预测点数
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            try { // 生成时刻步长为15分+CDQ_UP_MIN
                // The argument adds another 15 minutes plus CDQ_UP_MIN and passes a 15-minute step
                // to getMomentTime. For example, offset 0 and a date of 10:00 give systemDate
                // 10:15 and an argument of 10:30.
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 15 * 60 * 1000L + cdqUpMin * 1000 * 60, 1, 15 * 60 * 1000L);
                // The window spans cdqPoint quarters less one second. With the fallback of 16
                // points, endTime = startTime + 14,399,000 ms, that is 3 h 59 min 59 s. The
                // product is int arithmetic, which holds for cdqPoint up to 2386.
                Long endTime = startTime + (cdqPoint * (15 * 60 * 1000) - 1000);

                //  生成文件名
                String fileName = e63UploadFileRuleService.getFileNameRule(electricField, FileTypeEnum.E2.name(), startTime);
                if (getFileName(fileName, FileTypeEnum.E2.name())) {
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    forecastPowerUltraShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    File file = createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerUltraShortTermHisList);
                    velocityContext.put("sign", electricField.getSign());
                    velocityContext.put("capacity", electricField.getCapacity());
                    // The header time keeps hours and minutes and forces seconds to 00. The
                    // underscore and space forms follow the same type test as the template choice.
                    if (electricField.getElectricFieldTypeEnum().name().equals("E1")) {
                        velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:00"));
                    } else {
                        velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd HH:mm:00"));
                    }
                    // Here uploadTime is the window start itself. E27 uses the start minus one
                    // quarter instead.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E2.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("超短期上报模板不存在!");
        }
    }

    /**
     * E27文件上报
     */
    private void generateE27File(Date date) {
        ElectricField electricField = null;
        try {
            electricField = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }

        File templateFile = null;
        try {
            if (electricField.getElectricFieldTypeEnum().name().equals("E1")) {
                templateFile = ResourceUtils.getFile(vmsPath + "/CDQ_USE.vm");
            } else {
                templateFile = ResourceUtils.getFile(vmsPath + "/CDQ_USE_F.vm");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Same template lookup as E2 but with the CDQ_USE files. The time shift, start and end
        // calculations below repeat E2's, so the two types cover the same window for the same
        // date.
        Template template = velocityEngine.getTemplate(templateFile.getPath());
        if (template != null) {
            // 超短期文件起始时间增加分钟数
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0"); // CDQUPMIN
            Date systemDate = new Date();
            if (date != null) {
                long newTime = date.getTime() + (15 * 1000 * 60) * ((cdqUpMin / 15) + 1) - (cdqUpMin * 1000 * 60);
                systemDate = new Date(newTime);
            }
            // 	超短期预测点数
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            try { // 生成时刻步长为15分+CDQ_UP_MIN
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 15 * 60 * 1000L + cdqUpMin * 1000 * 60, 1, 15 * 60 * 1000L);
                Long endTime = startTime + (cdqPoint * (15 * 60 * 1000) - 1000);

                //  生成文件名
                String fileName = e63UploadFileRuleService.getFileNameRule(electricField, FileTypeEnum.E27.name(), startTime);

                if (getFileName(fileName, FileTypeEnum.E27.name())) {
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    if (forecastPowerUltraShortTermHisList.size() > 0) {
                        forecastPowerUltraShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    }
                    File file = createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerUltraShortTermHisList);
                    velocityContext.put("sign", electricField.getSign());
                    velocityContext.put("capacity", electricField.getCapacity());
                    if (electricField.getElectricFieldTypeEnum().name().equals("E1")) {
                        velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:00"));
                    } else {
                        velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd HH:mm:00"));
                    }
                    // uploadTime is one 15-minute step before startTime. A start of 10:30 writes
                    // 10:15, while E2 writes 10:30 for the same run.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime - (15 * 60 * 1000L), "yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E27.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("超短期上报模板不存在!");
        }
    }

    /**
     * E3文件上报
     */
    private void generateE3File(Date date) {
        // A single THEROY.vm template serves every station type here. E85 uses THEROY_F.vm for its
        // extended variant.
        Template template = velocityEngine.getTemplate(vmsPath + "/THEROY.vm");
        if (template != null) {
            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }

            Long startTime = null;
            try { // 生成时刻步长为5分
                // Passes systemDate minus five minutes with a 5-minute step. If getMomentTime
                // throws any exception, the window falls back to the start of systemDate's day, so
                // the file then describes the first five minutes of that day.
                startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 1000 * 60 * 5, 1, 1000 * 60 * 5L);
            } catch (Exception e) { // 步长与计划任务不统一异常，默认时间从一天的开始执行
                log.error("理论功率文件生成时刻步长错误", e);
                startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
            }
            // endTime = startTime + 299,000 ms, a 4 min 59 s window. endTime + 1000 is used below
            // as the nominal file moment, exactly five minutes after startTime.
            Long endTime = startTime + (1000 * 60 * 5) - 1000;
            try {
                //生成文件名
                String fileName = e63UploadFileRuleService.getFileNameRule(electricField, FileTypeEnum.E3.name(), (endTime + 1000));
                if (getFileName(fileName, FileTypeEnum.E3.name())) {
                    List<PowerStationStatusData> powerStationStatusDataList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));

                    // With no record in the window both values stay 0 and the file is still
                    // produced.
                    float ableValueAfter = 0;
                    float theoryValueAfter = 0;
                    if (powerStationStatusDataList.size() > 0) {
                        // Sorted newest first, so get(0) is the latest record inside the window.
                        // E30 sorts the other way and takes the earliest.
                        powerStationStatusDataList.sort(Comparator.comparing(AbstractEquipmentStatusData::getTime).
                                reversed());
                        DecimalFormat df = new DecimalFormat("0.00");
                        PowerStationStatusData powerStationStatusData = powerStationStatusDataList.get(0);
                        // A value equal to −99 is treated as missing and becomes 0. Passing
                        // through DecimalFormat 0.00 and back to float rounds to two places with
                        // DecimalFormat's default half-even mode, e.g. 12.346 becomes 12.35.
                        ableValueAfter = Float.parseFloat(df.format(powerStationStatusData.getAbleValue().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : powerStationStatusData.getAbleValue()));
                        theoryValueAfter = Float.parseFloat(df.format(powerStationStatusData.getTheoryValue().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : powerStationStatusData.getTheoryValue()));
                    }
                    File file = createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("ableValueAfter", ableValueAfter);
                    velocityContext.put("theoryValueAfter", theoryValueAfter);
                    velocityContext.put("sign", electricField.getSign());
                    // For a startTime of 10:00, currentTime reads 10:05:00 and uploadTime 10:10,
                    // five minutes after the file moment.
                    velocityContext.put("currentTime", DateFormatUtils.format((endTime + 1000), "yyyy-MM-dd_HH:mm") + ":00");
                    velocityContext.put("uploadTime", DateFormatUtils.format((endTime + (1000 * 60 * 5) + 1000), "yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E3.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("理论功率上报模板不存在!");
        }
    }

    /**
     * E6文件上报
     */
    private void generateE6File(Date date) {
        // The weather-station file uses QXZ.vm for every station type.
        Template template = velocityEngine.getTemplate(vmsPath + "/QXZ.vm");
        if (template != null) {
            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }

            try {
                Long startTime = null;
                try { // 生成时刻步长为5分
                    // Only Hibernate's ServiceException triggers the day-start fallback here. Any
                    // other exception from getMomentTime reaches the outer catch, and no file is
                    // built.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 1000 * 60 * 5, 1, 1000 * 60 * 5L);
                } catch (ServiceException e) { // 步长与计划任务不统一异常，默认时间从一天的开始执行
                    log.error("气象站文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime + (1000 * 60 * 5) - 1000;
                //生成文件名
                String fileName = e63UploadFileRuleService.getFileNameRule(electricField, FileTypeEnum.E6.name(), (endTime + 1000));
                if (getFileName(fileName, FileTypeEnum.E6.name())) {
                    // Only stations whose report flag is true are considered. The first of them in
                    // findAll order supplies the data; any other reporting stations are ignored.
                    List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoRepository.findAll();
                    List<WeatherStationInfo> weatherStationInfos = weatherStationInfoList.stream().
                            filter(w -> w.getReport()).
                            collect(Collectors.toList());
                    if (!weatherStationInfos.isEmpty()) {
                        Integer uploadWeatherStationId = weatherStationInfos.get(0).getId();
                        // A null status from the base class switches to the generated values below
                        // instead of real readings.
                        WeatherStationStatusData weatherStationStatusData = super.getWeatherStationStatusData(uploadWeatherStationId);
                        DecimalFormat df = new DecimalFormat("0.00");
                        BigDecimal globalR = new BigDecimal(0);
                        BigDecimal directR = new BigDecimal(0);
                        BigDecimal diffuseR = new BigDecimal(0);
                        //AirT 空气温度
                        BigDecimal airT = new BigDecimal(0);
                        //P 气压
                        BigDecimal p = new BigDecimal(0);
                        //RH 相对湿度
                        BigDecimal rh = new BigDecimal(0);
                        //CellT 组件温度
                        BigDecimal cellT = new BigDecimal(0);
                        //WS 风速
                        BigDecimal ws = new BigDecimal(0);
                        //WD 风向
                        BigDecimal wd = new BigDecimal(0);
                        // With no status record, each reading is drawn from Math.random within the
                        // range written in the comment above it and cut to two places. Diffuse
                        // irradiance is then global minus direct.
                        if (weatherStationStatusData == null) {
                            //总辐照度： 500+0~500
                            globalR = new BigDecimal(df.format(500 + (Math.random() * (500))));
                            //直辐照度： 400+0~100
                            directR = new BigDecimal(df.format(400 + (Math.random() * (100))));
                            //散辐照度： 总辐照度-直辐照度
                            diffuseR = globalR.subtract(directR);
                            //空气温度 8+0~4
                            airT = new BigDecimal(df.format(8 + (Math.random() * (4))));
                            //气压 800+0~200
                            p = new BigDecimal(df.format(800 + (Math.random() * (200))));
                            //相对湿度 30+0~10
                            rh = new BigDecimal(df.format(30 + (Math.random() * (10))));
                            //组件温度 4+0~26
                            cellT = new BigDecimal(df.format(4 + (Math.random() * (26))));
                            //风速 1+0~9
                            ws = new BigDecimal(df.format(1 + (Math.random() * (9))));
                            //风向 200+0~100
                            wd = new BigDecimal(df.format(200 + (Math.random() * (100))));
                        } else {
                            // Real readings are copied as they are. The −99 check happens only
                            // when the context is filled.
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
                        File file = createTempFile(fileName);
                        // The log shows the values before the swap below, so it can differ from
                        // what is written to the file.
                        log.info("qxz  实际值 " + "总GlobalR：" + globalR + " 直DirectR:" + directR + " 散DiffuseR:" + diffuseR);
                        // Keeps global irradiance at or above diffuse by swapping them, then
                        // recomputes direct as their difference; any direct value read from the
                        // station is discarded. For example, global 300 and diffuse 500 become
                        // global 500, diffuse 300 and direct 200.
                        if (globalR.compareTo(diffuseR) == -1) {
                            BigDecimal temp = globalR;
                            globalR = diffuseR;
                            diffuseR = temp;
                        }
                        directR = globalR.subtract(diffuseR);
                        VelocityContext velocityContext = new VelocityContext();
                        // Each value equal to −99 is written as the string "0.00"; any other value
                        // is formatted with two places. Every key name here must match a variable
                        // in QXZ.vm.
                        velocityContext.put("GlobalR", (globalR.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : df.format(globalR)));
                        velocityContext.put("AirT", (airT.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : df.format(airT)));
                        velocityContext.put("P", (p.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : df.format(p)));
                        velocityContext.put("RH", (rh.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : df.format(rh)));
                        velocityContext.put("CellT", (cellT.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : df.format(cellT)));
                        velocityContext.put("DirectR", (directR.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : df.format(directR)));
                        velocityContext.put("DiffuseR", (diffuseR.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : df.format(diffuseR)));
                        velocityContext.put("WS", (ws.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : df.format(ws)));
                        velocityContext.put("WD", (wd.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : df.format(wd)));
                        velocityContext.put("sign", electricField.getSign());
                        velocityContext.put("capacity", electricField.getCapacity());
                        // Both times here point at the file moment (startTime + 5 min). E3 sets
                        // uploadTime five minutes later.
                        velocityContext.put("currentTime", DateFormatUtils.format((endTime + 1000), "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format((endTime + 1000), "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E6.name(), null, date);
                    } else {
                        // With no reporting station the gate was passed but nothing is written;
                        // only this info line records it.
                        log.info("没有上报的气象站,不能生成文件！");
                    }
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("气象站上报模板不存在!");
        }
    }

    /**
     * E7文件上报
     */
    private void generateE7File(Date date) {
        // The wind-tower file uses CFT.vm for every station type.
        Template template = velocityEngine.getTemplate(vmsPath + "/CFT.vm");
        if (template != null) {
            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }

            try {
                Long startTime = null;
                try { // 生成时刻步长为5分
                    // Unlike E6, any exception from getMomentTime falls back to the start of the
                    // day.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 1000 * 60 * 5, 1, 1000 * 60 * 5L);
                } catch (Exception e) { // 步长与计划任务不统一异常，默认时间从一天的开始执行
                    log.error("测风塔文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime + (1000 * 60 * 5) - 1000;
                //生成文件名
                String fileName = e63UploadFileRuleService.getFileNameRule(electricField, FileTypeEnum.E7.name(), (endTime + 1000));
                if (getFileName(fileName, FileTypeEnum.E7.name())) {
                    List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                    // As with weather stations, only towers flagged for reporting count, and the
                    // first in findAll order is the one reported.
                    List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if (!filterWindTowerInfoList.isEmpty()) {
                        Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId();
                        WindTowerStatusData windTowerStatusData = super.getWindTowerStatusData(uploadWindTowerId);
                        DecimalFormat df = new DecimalFormat("0.00");
                        //WS_10 10米高的实时风速（m/s）
                        BigDecimal ws10 = new BigDecimal(0);
                        //WD_10 10米高的实时风向（°）
                        BigDecimal wd10 = new BigDecimal(0);
                        //WS_30 30米高的实时风速（m/s）
                        BigDecimal ws30 = new BigDecimal(0);
                        //WD_30 30米高的实时风向（°）
                        BigDecimal wd30 = new BigDecimal(0);
                        //WS_50 50米高的实时风速（m/s）
                        BigDecimal ws50 = new BigDecimal(0);
                        //WD_50 50米高的实时风向（°）
                        BigDecimal wd50 = new BigDecimal(0);
                        //WS_60 60米高的实时风速（m/s）
                        BigDecimal ws60 = new BigDecimal(0);
                        //WD_60 60米高的实时风向（°）
                        BigDecimal wd60 = new BigDecimal(0);
                        //WS_70 70米高的实时风速（m/s）
                        BigDecimal ws70 = new BigDecimal(0);
                        //WD_70 70米高的实时风向（°）
                        BigDecimal wd70 = new BigDecimal(0);
                        //WS_80 80米高的实时风速（m/s）
                        BigDecimal ws80 = new BigDecimal(0);
                        //WD_80 80米高的实时风向（°）
                        BigDecimal wd80 = new BigDecimal(0);
                        //WS_90 90米高的实时风速（m/s）
                        BigDecimal ws90 = new BigDecimal(0);
                        //WD_90 90米高的实时风向（°）
                        BigDecimal wd90 = new BigDecimal(0);
                        //WS_100 100米高的实时风速（m/s）
                        BigDecimal ws100 = new BigDecimal(0);
                        //WD_100 100米高的实时风向（°）
                        BigDecimal wd100 = new BigDecimal(0);
                        //WS_HubHeight 轮毂高度的实时风速（m/s）
                        BigDecimal wsHubHeight = new BigDecimal(0);
                        //WD_HubHeight 轮毂高度的实时风向（°）
                        BigDecimal wdHubHeight = new BigDecimal(0);
                        //T_8 8米高的实时气温（℃）
                        BigDecimal t8 = new BigDecimal(0);
                        //P_8 	8米高的实时气压（hPa）
                        BigDecimal p8 = new BigDecimal(0);
                        //RH_8 8米高的实时相对湿度（%）
                        BigDecimal rh8 = new BigDecimal(0);
                        // Without a status record, each height gets a random value drawn from a
                        // range that rises with height, for example 10 m speed 1 to 5 and 100 m
                        // speed 60 to 70. Each value is then set to scale 2, rounding half up.
                        if (windTowerStatusData == null) {
                            BigDecimal ws10RandomValue = new BigDecimal(df.format(1 + (Math.random() * (4))));
                            ws10 = ws10.add(ws10RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wd10RandomValue = new BigDecimal(df.format(40 + (Math.random() * (20))));
                            wd10 = wd10.add(wd10RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal ws30RandomValue = new BigDecimal(df.format(6 + (Math.random() * (4))));
                            ws30 = ws30.add(ws30RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wd30RandomValue = new BigDecimal(df.format(70 + (Math.random() * (20))));
                            wd30 = wd30.add(wd30RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal ws50RandomValue = new BigDecimal(df.format(16 + (Math.random() * (4))));
                            ws50 = ws50.add(ws50RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wd50RandomValue = new BigDecimal(df.format(130 + (Math.random() * (20))));
                            wd50 = wd50.add(wd50RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal ws70RandomValue = new BigDecimal(df.format(31 + (Math.random() * (4))));
                            ws70 = ws70.add(ws70RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wd70RandomValue = new BigDecimal(df.format(220 + (Math.random() * (20))));
                            wd70 = wd70.add(wd70RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal ws80RandomValue = new BigDecimal(df.format(35 + (Math.random() * (5))));
                            ws80 = ws80.add(ws80RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wd80RandomValue = new BigDecimal(df.format(240 + (Math.random() * (10))));
                            wd80 = wd80.add(wd80RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal ws90RandomValue = new BigDecimal(df.format(45 + (Math.random() * (5))));
                            ws90 = ws90.add(ws90RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wd90RandomValue = new BigDecimal(df.format(260 + (Math.random() * (10))));
                            wd90 = wd90.add(wd90RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal ws100RandomValue = new BigDecimal(df.format(60 + (Math.random() * (10))));
                            ws100 = ws100.add(ws100RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wd100RandomValue = new BigDecimal(df.format(280 + (Math.random() * (10))));
                            wd100 = wd100.add(wd100RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            //风速  风速 70 + 0 ~ 4
                            //风向  风向  250 + 0 ~ 20
                            BigDecimal wsRandomValue = new BigDecimal(df.format(70 + (Math.random() * (4))));
                            wsHubHeight = wsHubHeight.add(wsRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wdRandomValue = new BigDecimal(df.format(250 + (Math.random() * (20))));
                            wdHubHeight = wdHubHeight.add(wdRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal rhRandomValue = new BigDecimal(df.format(50 + (Math.random() * (10))));
                            rh8 = rh8.add(rhRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal t8RandomValue = new BigDecimal(df.format(20 + (Math.random() * (15))));
                            t8 = t8.add(t8RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal paRandomValue = new BigDecimal(df.format(75 + (Math.random() * (15))));
                            p8 = p8.add(paRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                        } else {
                            // Each real reading equal to −99 is replaced by 0 before formatting.
                            // As a result no value handed to the template is the sentinel in
                            // either branch.
                            ws10 = (windTowerStatusData.getWsInst10().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInst10());
                            wd10 = (windTowerStatusData.getWdInst10().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInst10());
                            ws30 = (windTowerStatusData.getWsInst30().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInst30());
                            wd30 = (windTowerStatusData.getWdInst30().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInst30());
                            ws50 = (windTowerStatusData.getWsInst50().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInst50());
                            wd50 = (windTowerStatusData.getWdInst50().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInst50());
                            ws70 = (windTowerStatusData.getWsInst70().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInst70());
                            wd70 = (windTowerStatusData.getWdInst70().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInst70());
                            ws80 = (windTowerStatusData.getWsInst80().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInst80());
                            wd80 = (windTowerStatusData.getWdInst80().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInst80());
                            ws90 = (windTowerStatusData.getWsInst90().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInst90());
                            wd90 = (windTowerStatusData.getWdInst90().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInst90());
                            ws100 = (windTowerStatusData.getWsInst100().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInst100());
                            wd100 = (windTowerStatusData.getWdInst100().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInst100());
                            wsHubHeight = (windTowerStatusData.getWsInstHubHeight().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInstHubHeight());
                            wdHubHeight = (windTowerStatusData.getWdInstHubHeight().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInstHubHeight());
                            // The 8 m pressure, humidity and temperature come from getPaInst,
                            // getRhInst and getTInst, which carry no height in their names.
                            p8 = (windTowerStatusData.getPaInst().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getPaInst());
                            rh8 = (windTowerStatusData.getRhInst().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getRhInst());
                            t8 = (windTowerStatusData.getTInst().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getTInst());
                        }

                        File file = createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        // All values are formatted with 0.00 using DecimalFormat's default
                        // half-even rounding. The WS_n and WD_n keys must match the placeholders
                        // in CFT.vm.
                        velocityContext.put("WS_10", df.format(ws10));
                        velocityContext.put("WD_10", df.format(wd10));
                        velocityContext.put("WS_30", df.format(ws30));
                        velocityContext.put("WD_30", df.format(wd30));
                        velocityContext.put("WS_50", df.format(ws50));
                        velocityContext.put("WD_50", df.format(wd50));
                        velocityContext.put("WS_60", df.format(ws60));
                        velocityContext.put("WD_60", df.format(wd60));
                        velocityContext.put("WS_70", df.format(ws70));
                        velocityContext.put("WD_70", df.format(wd70));
                        velocityContext.put("WS_80", df.format(ws80));
                        velocityContext.put("WD_80", df.format(wd80));
                        velocityContext.put("WS_90", df.format(ws90));
                        velocityContext.put("WD_90", df.format(wd90));
                        velocityContext.put("WS_100", df.format(ws100));
                        velocityContext.put("WD_100", df.format(wd100));
                        velocityContext.put("WS_HubHeight", df.format(wsHubHeight));
                        velocityContext.put("WD_HubHeight", df.format(wdHubHeight));
                        velocityContext.put("T_8", df.format(t8));
                        velocityContext.put("P_8", df.format(p8));
                        velocityContext.put("RH_8", df.format(rh8));
                        velocityContext.put("sign", electricField.getSign());
                        velocityContext.put("currentTime", DateFormatUtils.format((endTime + 1000), "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format((endTime + 1000), "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E7.name(), null, date);
                    } else {
                        log.info("没有上报的测风塔,不能生成文件！");
                    }
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("测风塔上报模板不存在!");
        }
    }

    /**
     * E8文件上报
     */
    private void generateE8File(Date date) {
        // The inverter file uses NBQ.vm. Unlike the weather and tower files, it lists every
        // inverter flagged for reporting, one row each.
        Template template = velocityEngine.getTemplate(vmsPath + "/NBQ.vm");
        if (template != null) {
            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }

            try {
                Long startTime = null;
                try { // 生成时刻步长为5分
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 1000 * 60 * 5, 1, 1000 * 60 * 5L);
                } catch (ServiceException e) { // 步长与计划任务不统一异常，默认时间从一天的开始执行
                    log.error("逆变器文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime + (1000 * 60 * 5) - 1000;
                //生成文件名
                String fileName = e63UploadFileRuleService.getFileNameRule(electricField, FileTypeEnum.E8.name(), (endTime + 1000));
                if (getFileName(fileName, FileTypeEnum.E8.name())) {
                    List<InverterInfo> inverterInfoList = inverterInfoRepository.findAll();
                    List<InverterInfo> filterInverterInfoList = inverterInfoList.stream()
                            .filter(w -> w.getReport())
                            .collect(Collectors.toList());
                    // An empty filtered list means no file; a non-empty one builds one map per
                    // inverter, in findAll order.
                    if (filterInverterInfoList.size() > 0) {
                        List<Map<String, String>> dtaInverterList = new ArrayList<>();
                        for (InverterInfo inverterInfo : filterInverterInfoList) {
                            Map<String, String> map = new HashMap<>();
                            // Every row repeats the station name so the template can print it per
                            // inverter.
                            map.put("czmc", electricField.getName());
                            map.put("name", inverterInfo.getName());
                            map.put("CollectorCircuit", inverterInfo.getCollectorCircuit());
                            // RatedCapacity is the capacity divided by 1000 to two places, half up
                            // (e.g. 1234 gives 1.23), while nbqCapacity keeps the raw value.
                            map.put("RatedCapacity", this.div(inverterInfo.getCapacity(), new BigDecimal("1000"), 2).toString());
                            map.put("nbqCapacity", inverterInfo.getCapacity().toString());
                            map.put("modelNumber", inverterInfo.getModelNumber());
                            // The sample and string-group flags are written as "1" or "0".
                            map.put("sample", (inverterInfo.getSample() ? "1" : "0"));
                            map.put("IsString", (inverterInfo.getGroupSeries() ? "1" : "0"));

                            // Status is looked up per inverter through the base class. A null
                            // result fills the row with zeros and status "0" rather than skipping
                            // the inverter.
                            InverterStatusData inverterStatusData = super.getInverterStatusData(inverterInfo.getId());
                            DecimalFormat df = new DecimalFormat("0.00");
                            if (inverterStatusData != null) {
                                map.put("status", inverterStatusData.getStatus().toString());
                                // Active and reactive power are divided by 1000 with half-up
                                // rounding. The electrical values go through DecimalFormat 0.00
                                // with its default half-even rounding.
                                map.put("NbqActivePower", this.div(inverterStatusData.getActivePower(), new BigDecimal("1000"), 2).toString());
                                map.put("NbqReActivePower", this.div(inverterStatusData.getReactivePower(), new BigDecimal("1000"), 2).toString());
                                map.put("Voltage", df.format(inverterStatusData.getVoltage()));
                                map.put("GalvanicCurrent", df.format(inverterStatusData.getElectricalCurrent()));
                                map.put("PowerFactor", df.format(inverterStatusData.getPowerFactor()));
                                map.put("NbqDailyOutPut", df.format(inverterStatusData.getDayElectricQuantity()));
                                map.put("GeneratingCap", df.format(inverterStatusData.getCumulativeGeneratedEnergy()));
                            } else {
                                map.put("status", "0");
                                map.put("NbqActivePower", "0.00");
                                map.put("NbqReActivePower", "0.00");
                                map.put("Voltage", "0.00");
                                map.put("GalvanicCurrent", "0.00");
                                map.put("PowerFactor", "0.00");
                                map.put("NbqDailyOutPut", "0.00");
                                map.put("GeneratingCap", "0.00");
                            }
                            dtaInverterList.add(map);
                        }
                        File file = createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("vList", dtaInverterList);
                        velocityContext.put("sign", electricField.getSign());
                        velocityContext.put("capacity", electricField.getCapacity());
                        velocityContext.put("currentTime", DateFormatUtils.format((endTime + 1000), "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format((endTime + 1000), "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E8.name(), null, date);
                    } else {
                        // No reporting inverter means no file; only this info line is logged.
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

    /**
     * E9文件上报
     */
    private void generateE9File(Date date) {
        // The turbine file uses FJ.vm for every station type.
        Template template = velocityEngine.getTemplate(vmsPath + "/FJ.vm");
        if (template != null) {
            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }

            try {
                Long startTime = null;
                try { // 生成时刻步长为5分
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 1000 * 60 * 5, 1, 1000 * 60 * 5L);
                } catch (ServiceException e) { // 步长与计划任务不统一异常，默认时间从一天的开始执行
                    log.error("风机文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime + (1000 * 60 * 5) - 1000;
                //生成文件名
                String fileName = e63UploadFileRuleService.getFileNameRule(electricField, FileTypeEnum.E9.name(), (endTime + 1000));
                List<Map<String, Object>> fanList = new ArrayList<>();
                if (getFileName(fileName, FileTypeEnum.E9.name())) {
                    List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoRepository.findAll();
                    List<WindTurbineInfo> filterWindTurbineInfoList = windTurbineInfoList.stream().
                            filter(w -> w.getReport()).
                            collect(Collectors.toList());
                    // Every turbine flagged for reporting gets one map, in findAll order; an empty
                    // filtered list means no file.
                    if (!filterWindTurbineInfoList.isEmpty()) {
                        for (WindTurbineInfo windTurbineInfo : filterWindTurbineInfoList) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("name", windTurbineInfo.getName());
                            map.put("dtaStatus", windTurbineInfo);
                            map.put("sample", (windTurbineInfo.getSample() ? "1" : "0"));
                            map.put("modelNumber", windTurbineInfo.getModelNumber());
                            // Rated capacity is maxPower turned into a BigDecimal through its
                            // double value and divided by 1000 to two places, half up; a maxPower
                            // of 2000 gives 2.00.
                            map.put("RatedCapacity", this.div((new BigDecimal(windTurbineInfo.getMaxPower().doubleValue())), new BigDecimal("1000"), 2));
                            map.put("elName", electricField.getName());
                            map.put("collectorCircuit", windTurbineInfo.getCollectorCircuit());
                            windTurbineInfo.getId();
                            WindTurbineStatusData windTurbineStatusData = super.getWindTurbineStatusData(windTurbineInfo.getId());
                            if (windTurbineStatusData != null) {
                                // A value of −99 becomes the string "0.00". The two powers are
                                // divided by 1000 to two places. The other readings go into the
                                // map as BigDecimal objects without formatting, so the template
                                // prints them as they are.
                                map.put("ActivePower", (windTurbineStatusData.getActivePower().compareTo(new BigDecimal(-99)) == 0 ? "0.00" : this.div(windTurbineStatusData.getActivePower(), new BigDecimal("1000"), 2)));
                                map.put("ReActivePower", (windTurbineStatusData.getReactivePower().compareTo(new BigDecimal(-99)) == 0 ? "0.00" : this.div(windTurbineStatusData.getReactivePower(), new BigDecimal("1000"), 2)));
                                map.put("WS", (windTurbineStatusData.getWs().compareTo(new BigDecimal(-99)) == 0 ? "0.00" : windTurbineStatusData.getWs()));
                                map.put("RotationlSpeed", (windTurbineStatusData.getWindWheelRatedSpeed().compareTo(new BigDecimal(-99)) == 0 ? "0.00" : windTurbineStatusData.getWindWheelRatedSpeed()));
                                map.put("WS", (windTurbineStatusData.getWs().compareTo(new BigDecimal(-99)) == 0 ? "0.00" : windTurbineStatusData.getWs()));
                                map.put("WD", (windTurbineStatusData.getWd().compareTo(new BigDecimal(-99)) == 0 ? "0.00" : windTurbineStatusData.getWd()));
                                map.put("T", (windTurbineStatusData.getT().compareTo(new BigDecimal(-99)) == 0 ? "0.00" : windTurbineStatusData.getT()));
                                map.put("Voltage", (windTurbineStatusData.getVoltage().compareTo(new BigDecimal(-99)) == 0 ? "0.00" : windTurbineStatusData.getVoltage()));
                                map.put("GalvanicCurrent", (windTurbineStatusData.getElectricalCurrent().compareTo(new BigDecimal(-99)) == 0 ? "0.00" : windTurbineStatusData.getElectricalCurrent()));
                                map.put("PowerFactor", (windTurbineStatusData.getPowerFactor().compareTo(new BigDecimal(-99)) == 0 ? "0.00" : windTurbineStatusData.getPowerFactor()));
                                map.put("PropellerPitchAngle", (windTurbineStatusData.getPitchAngle().compareTo(new BigDecimal(-99)) == 0 ? "0.00" : windTurbineStatusData.getPitchAngle()));
                                map.put("GeneratingCap", (windTurbineStatusData.getCumulativeGeneratedEnergy().compareTo(new BigDecimal(-99)) == 0 ? "0.00" : windTurbineStatusData.getCumulativeGeneratedEnergy()));
                                map.put("DayElectricQuantity", (windTurbineStatusData.getDayElectricQuantity().compareTo(new BigDecimal(-99)) == 0 ? "0.00" : windTurbineStatusData.getDayElectricQuantity()));

                                // In both branches dtaStatus is replaced, so the template receives
                                // either the turbine status or "0", never the WindTurbineInfo put
                                // earlier.
                                map.put("dtaStatus", windTurbineStatusData.getStatus());
                            } else {
                                // With no status record, every numeric key the template reads is
                                // filled with "0.00", so the row still renders.
                                map.put("ActivePower", "0.00");
                                map.put("ReActivePower", "0.00");
                                map.put("WS", "0.00");
                                map.put("RotationlSpeed", "0.00");
                                map.put("WS", "0.00");
                                map.put("WD", "0.00");
                                map.put("T", "0.00");
                                map.put("Voltage", "0.00");
                                map.put("GalvanicCurrent", "0.00");
                                map.put("PowerFactor", "0.00");
                                map.put("GeneratingCap", "0.00");
                                map.put("dtaStatus", "0");
                                map.put("DayElectricQuantity", "0.00");
                                map.put("PropellerPitchAngle", "0.00");
                            }
                            fanList.add(map);

                        }
                        File file = createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();

                        velocityContext = new VelocityContext();
                        velocityContext.put("vList", fanList);
                        velocityContext.put("sign", electricField.getSign());
                        velocityContext.put("capacity", electricField.getCapacity());
                        velocityContext.put("currentTime", DateFormatUtils.format((endTime + 1000), "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format((endTime + 1000), "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E9.name(), null, date);
                    } else {
                        log.info("没有上报的风机,不能生成文件！");
                    }
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("风机上报模板不存在!");
        }
    }

    /**
     * E29文件上报(短期风速和风向预测时维表)
     */
    private void generateE29File(Date date) {
        // Short-term wind speed and direction come from NWP data through DQFS.vm for every station
        // type.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQFS.vm");
        if (template != null) {
            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }

            try {
                // 	短期预测天
                int dqUsePoint = 3;
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime()); // 短期文件,起始时间从明天开始
                // endTime is one second before the getDayLastTime of day D+3. The window is
                // therefore one second shorter than E1's, which does not subtract.
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqUsePoint).getTime()) - 1000;
                //  生成文件名
                String fileName = e63UploadFileRuleService.getFileNameRule(electricField, FileTypeEnum.E29.name(), startTime);
                if (getFileName(fileName, FileTypeEnum.E29.name())) {
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime, endTime);
                    if (nwpDataList.size() > 0) {
                        // NWP rows are ordered by preTime so the template emits them
                        // chronologically.
                        nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    }
                    File file = createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", nwpDataList);
                    velocityContext.put("sign", electricField.getSign());
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_00:00:00"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_") + "00:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E29.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("短期风速风向上报模板不存在!");
        }
    }

    /**
     * E45文件上报(超短期风速和风向预测时维表)
     */
    private void generateE45File(Date date) {
        // Ultra-short-term wind speed and direction also come from NWP data, through CDQFS.vm.
        Template template = velocityEngine.getTemplate(vmsPath + "/CDQFS.vm");
        if (template != null) {
            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }

            try {
                // 	超短期预测点数
                int cdqUsePoint = 16;
                // If getMomentTime throws, the exception reaches the outer catch and no file is
                // built.
                Long startTime = 0L;
                try { // 生成时刻步长为15分
                    // Unlike E2, no CDQ_UP_MIN offset is applied. The argument is simply
                    // systemDate plus 15 minutes, with a 15-minute step.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 15 * 60 * 1000L, 1, 15 * 60 * 1000L);
                } catch (Exception e) {
                    throw e;
                }
                // With the fixed 16 points the window is startTime + 14,399,000 ms, just under
                // four hours.
                Long endTime = startTime + (cdqUsePoint * (15 * 60 * 1000) - 1000);
                //  生成文件名
                String fileName = e63UploadFileRuleService.getFileNameRule(electricField, FileTypeEnum.E45.name(), startTime);
                if (getFileName(fileName, FileTypeEnum.E45.name())) {
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime, endTime);
                    if (nwpDataList.size() > 0) {
                        nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    }
                    File file = createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", nwpDataList);
                    velocityContext.put("sign", electricField.getSign());
                    // currentTime is one quarter before startTime and uploadTime is startTime
                    // itself; a start of 10:30 gives 10:15:00 and 10:30.
                    velocityContext.put("currentTime", DateFormatUtils.format((startTime - 15 * 60 * 1000L), "yyyy-MM-dd_HH:mm:00"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E45.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("超短期风速风向上报模板不存在!");
        }
    }

    /**
     * E30实测标准功率时维表上报
     */
    private void generateE30File(Date date) {
        ElectricField electricField = null;
        try {
            electricField = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }
        // 动态设置模板文件
        Template template = null;
        // Here the template is chosen by the type enum's numeric code: code 1 uses SCG.vm and any
        // other code uses SCF.vm. This differs from the name test the forecast files use.
        if (electricField.getElectricFieldTypeEnum().getCode() == 1) {
            template = velocityEngine.getTemplate(vmsPath + "/SCG.vm");
        } else {
            template = velocityEngine.getTemplate(vmsPath + "/SCF.vm");
        }

        if (template != null) {
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            try {
                // 生成时刻步长为5分
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 1000 * 60 * 5, 1, 1000 * 60 * 5L);
                Long endTime = startTime + (1000 * 60 * 5) - 1000;
                //生成文件名
                String fileName = e63UploadFileRuleService.getFileNameRule(electricField, FileTypeEnum.E30.name(), (endTime + 1000));
                if (getFileName(fileName, FileTypeEnum.E30.name())) {
                    List<PowerStationStatusData> powerStationStatusDataList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
                    Map<String, Float> map = new HashMap<>();
                    DecimalFormat df = new DecimalFormat("0.00");
                    if (powerStationStatusDataList.size() > 0) {
                        // Sorted oldest first, so get(0) is the earliest record in the window. E3
                        // and E85 take the latest instead.
                        powerStationStatusDataList.sort(Comparator.comparing(AbstractEquipmentStatusData::getTime));
                        PowerStationStatusData psd = powerStationStatusDataList.get(0);
                        map.put("realPowerData", powerStationStatusDataList.get(0).getRealValue().floatValue());
                    }
                    // The real value is unboxed and compared with −99; on a match the output
                    // becomes 0.00, otherwise it is rounded to two places with DecimalFormat's
                    // half-even mode and parsed back to float.
                    float value = Float.parseFloat((map.get("realPowerData") == -99 ? "0.00" : df.format(map.get("realPowerData"))));
                    File file = createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    // The float is formatted again so the template always receives exactly two
                    // decimals.
                    velocityContext.put("value", df.format(value));
                    velocityContext.put("sign", electricField.getSign());
                    velocityContext.put("currentTime", DateFormatUtils.format((endTime + 1000), "yyyy-MM-dd_HH:mm") + ":00");
                    velocityContext.put("uploadTime", DateFormatUtils.format((endTime + 1000), "yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E30.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("实测功率上报模板不存在!");
        }
    }

    /**
     * E31短期预测辐照度上报
     */
    private void generateE31File(Date date) {
        // Short-term irradiance uses the same fixed three-day NWP window as E29 and adds the
        // station capacity to the context.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQFZD.vm");
        if (template != null) {
            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }

            try {
                // 	短期预测天
                int dqUsePoint = 3;
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                // The window again ends one second before the end of day D+3, the same as E29.
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqUsePoint).getTime()) - 1000;
                //  生成文件名
                String fileName = e63UploadFileRuleService.getFileNameRule(electricField, FileTypeEnum.E31.name(), startTime);
                if (getFileName(fileName, FileTypeEnum.E31.name())) {
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime, endTime);
                    if (nwpDataList.size() > 0) {
                        nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    }
                    File file = createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("capacity", electricField.getCapacity());
                    velocityContext.put("vList", nwpDataList);
                    velocityContext.put("sign", electricField.getSign());
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_00:00:00"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_") + "00:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E31.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("短期预测辐照度上报模板不存在!");
        }
    }

    /**
     * E47超短期预测辐照度上报
     */
    private void generateE47File(Date date) {
        // Ultra-short-term irradiance uses the same 16-point NWP window as E45 and adds the
        // station capacity.
        Template template = velocityEngine.getTemplate(vmsPath + "/CDQFZD.vm");
        if (template != null) {
            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }

            try {
                // 	超短期预测点数
                int cdqPoint = 16;
                // As in E45, a failure in getMomentTime reaches the outer catch.
                Long startTime = 0L;
                try { // 生成时刻步长为15分
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 15 * 60 * 1000L, 1, 15 * 60 * 1000L);
                } catch (Exception e) {
                    throw e;
                }
                // With 16 points, endTime is startTime + 14,399,000 ms.
                Long endTime = startTime + (cdqPoint * (15 * 60 * 1000) - 1000);
                //  生成文件名
                String fileName = e63UploadFileRuleService.getFileNameRule(electricField, FileTypeEnum.E47.name(), startTime);
                if (getFileName(fileName, FileTypeEnum.E47.name())) {
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime, endTime);
                    if (nwpDataList.size() > 0) {
                        nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    }
                    File file = createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("capacity", electricField.getCapacity());
                    velocityContext.put("vList", nwpDataList);
                    velocityContext.put("sign", electricField.getSign());
                    // currentTime is one quarter before startTime, the same as E45.
                    velocityContext.put("currentTime", DateFormatUtils.format((startTime - 15 * 60 * 1000L), "yyyy-MM-dd_HH:mm:00"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E47.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("超短期预测辐照度上报模板不存在!");
        }
    }

    /**
     * E41判断预测值和实测值变化率
     */
    private void generateE41File(Date date) {
        // E41 writes one INDICATORS.vm file per day. It holds yesterday's short-term and
        // ultra-short-term accuracy, the two reporting rates and 96 per-point deviations.
        Template template = velocityEngine.getTemplate(vmsPath + "/INDICATORS.vm");
        if (template != null) {
            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            try {
                // current is the reference moment: the caller's date when given, otherwise the
                // wall clock.
                Long current = System.currentTimeMillis();
                if (date != null) {
                    current = date.getTime();
                }
                // Removes the time of day in local time, then goes back one day. With a raw offset
                // of 28,800,000 ms and a local time of 09:30, (current + offset) % 86,400,000 is
                // 34,200,000, which leads back to local 00:00 today; subtracting 86,400,000 gives
                // 00:00 yesterday. Only the raw offset is used, so daylight saving is not taken
                // into account.
                Long startTime = current - (current + TimeZone.getDefault().getRawOffset()) % (1000 * 3600 * 24) - 86400000; //昨天00:00:00
                // endTime = startTime + 86,399,999 ms, the last millisecond of that day.
                Long endTime = startTime + (1000 * 3600 * 24) - 1L;//昨天23:59:59

                //  生成文件名
                String fileName = e63UploadFileRuleService.getFileNameRule(electricField, FileTypeEnum.E41.name(), startTime);
                if (getFileName(fileName, FileTypeEnum.E41.name())) {
                    double DQrate = 0.0D;//短期类上报率
                    double CDQrate = 0.0D;//超短期上报率

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Map<String, Object> map = new HashMap<>();
                    // The time entry uses the wall clock, not the date passed in.
                    String format = sdf.format(new Date(System.currentTimeMillis()));
                    map.put("time", format);//插入数据当前时间
                    // Rates are computed for the day that contains startTime, which is yesterday
                    // relative to current.
                    Map<String, BigDecimal> rateMap = this.reportingRateCountForDqAndCdq(startTime);   //昨天的 短期类，超短期类文件上报率

                    // A missing key means no upload object listed that type, and the rate stays 0.
                    if (rateMap.get("cdqRate") != null) {
                        CDQrate = rateMap.get("cdqRate").doubleValue();//昨日超短期上报率
                    }
                    if (rateMap.get("dqRate") != null) {
                        DQrate = rateMap.get("dqRate").doubleValue();//昨日短期上报率
                    }
                    Float cdqValue = 0.0F;//超短期准曲率
                    Float dqValue = 0.0F;//短期准曲率
                    List<AccuracyRateXb> list = new ArrayList<>();
                    List<Map<String, String>> pointList = new ArrayList<>();   //点准确率集合

                    List<ForecastPowerShortTermHis> forecastPowerShortTermHiss = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime); //昨天的短期预测数据
                    Map<Long, Float> dqMap = new HashMap<>();
                    for (ForecastPowerShortTermHis forecastPowerShortTermHis : forecastPowerShortTermHiss) {
                        // dqMap and ultraMap are keyed by exact forecast time in milliseconds. A
                        // later row with the same time overwrites the earlier one.
                        dqMap.put(forecastPowerShortTermHis.getForecastTime(), forecastPowerShortTermHis.getAbleValue().floatValue());
                    }
                    // The 3% thresholds below are taken from this capacity; a capacity of 100
                    // gives a threshold of 3.
                    Float capacity = electricField.getCapacity().floatValue();

                    List<ForecastPowerUltraShortTermHis> hisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);//昨天的超短期历史数据
                    Map<Long, Float> ultraMap = new HashMap<>();
                    for (ForecastPowerUltraShortTermHis forecastPowerUltraShortTermHis : hisList) {
                        ultraMap.put(forecastPowerUltraShortTermHis.getForecastTime(), forecastPowerUltraShortTermHis.getAbleValue().floatValue());
                    }
                    // realPowerMap lookups need exact millisecond matches, so only measurements
                    // whose time falls exactly on the 15-minute grid starting at startTime are
                    // paired with forecasts.
                    List<PowerStationStatusData> powerStationStatusDataList = powerStationStatusDataQueryService.queryRealPowerFor15(startTime, endTime); //昨天的实时功率

                    Map<Long, Float> realPowerMap = new HashMap<>();

                    // Both accuracies are computed only when real power exists; otherwise dqValue
                    // and cdqValue stay 0.
                    if (powerStationStatusDataList.size() > 0) {
                        for (PowerStationStatusData realPower : powerStationStatusDataList) {
                            realPowerMap.put(realPower.getTime().getTime(), realPower.getRealValue().floatValue());
                        }

                        List<AccuracyRateXb> accuracyList = new ArrayList<>();
                        // Walks the 96 quarter-hour points of the day: startTime + k × 900,000 for
                        // k = 0 to 95, since the 96th step passes endTime.
                        for (Long tempDateTime = startTime; tempDateTime < endTime; tempDateTime = tempDateTime + 15 * 60 * 1000) {
                            Float DQ = dqMap.get(tempDateTime);//短期值
                            Float SJ = realPowerMap.get(tempDateTime);//实际值
                            AccuracyRateXb accuracyRateXb = new AccuracyRateXb();
                            if (DQ != null && SJ != null) {
                                BigDecimal BDQ = new BigDecimal(DQ);
                                BigDecimal BSJ = new BigDecimal(SJ);
                                // Skips pairs where both values are near zero: a forecast at or
                                // below 0 with real power at or below 3% of capacity, or the
                                // reverse. Such points neither raise nor lower the average.
                                if ((DQ <= 0 && SJ <= capacity * 0.03) || (DQ <= capacity * 0.03 && SJ <= 0)) {
                                    continue;
                                } else {
                                    // A zero forecast is skipped as well, because it is the
                                    // divisor below.
                                    if (DQ == 0) {
                                        continue;
                                    } else {
                                        // Point accuracy is (1 − |real − forecast| / forecast) ×
                                        // 100, with the division kept to 8 places and the result
                                        // rounded to 2, half up. A forecast of 50 with real 45
                                        // gives 1 − 0.1 = 90.00.
                                        BigDecimal b1 = BSJ.subtract(BDQ);
                                        BigDecimal b2 = b1.divide(BDQ, 8, 4).abs();
                                        BigDecimal b3 = new BigDecimal(1).subtract(b2);
                                        String value = b3.multiply(new BigDecimal(100)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();//短期单点准确率
                                        accuracyRateXb.setDqAccuracyRate(value);
                                        accuracyRateXb.setTime(tempDateTime);
                                        accuracyList.add(accuracyRateXb);
                                    }
                                }
                            } else {
                                continue;
                            }
                        }

                        BigDecimal resultAll = new BigDecimal(0);
                        for (AccuracyRateXb accuracyRateXb : accuracyList) {
                            resultAll = resultAll.add(new BigDecimal(accuracyRateXb.getDqAccuracyRate()));
                        }
                        // Takes the mean of the point accuracies to 2 places; rounding mode 4 is
                        // ROUND_HALF_UP. With an empty accuracyList dqValue stays 0.
                        if (!accuracyList.isEmpty()) {
                            dqValue = resultAll.divide(new BigDecimal(accuracyList.size()), 2, 4).floatValue();//判断预测值和实测值变化率 短期准曲率
                        }
                        // cp2 collects the total absolute error of all points where either value
                        // reaches 3% of capacity. It becomes the divisor that weights each point
                        // in the second pass.
                        BigDecimal cp2 = new BigDecimal(0);
                        float countC = 0;
                        // The ultra-short-term score needs both forecast and real data; otherwise
                        // it is set to 0.
                        if (hisList.size() != 0 && powerStationStatusDataList.size() != 0) {
                            for (Long DateTime = startTime; DateTime < endTime; DateTime = DateTime + 15 * 60 * 1000) {
                                Float countCDQ = ultraMap.get(DateTime);//超短期值
                                Float countSJ = realPowerMap.get(DateTime);//实际值
                                if (!(countCDQ == null || countSJ == null)) {
                                    if ((countCDQ >= (capacity * 0.03)) || (countSJ >= (capacity * 0.03))) {
                                        cp2 = cp2.add((new BigDecimal(countSJ).subtract(new BigDecimal(countCDQ))).abs());
                                    }
                                }
                            }
                            for (Long DateTime = startTime; DateTime < endTime; DateTime = DateTime + 15 * 60 * 1000) {
                                Float countCDQ = ultraMap.get(DateTime);//超短期值
                                Float countSJ = realPowerMap.get(DateTime);//实际值
                                if (!(countCDQ == null || countSJ == null)) {
                                    if ((countCDQ >= (capacity * 0.03)) || (countSJ >= (capacity * 0.03))) {
                                        if (countCDQ == 0) {
                                            continue;
                                        } else {
                                            // ratio = |real / (real + forecast) − 0.5| and
                                            // deviation = |real − forecast| / cp2, each to 8
                                            // places half up. countC adds their product for every
                                            // eligible point whose forecast is not zero.
                                            BigDecimal ratio = new BigDecimal(countSJ).divide(new BigDecimal(countSJ).add(new BigDecimal(countCDQ)), 8, 4).subtract(new BigDecimal(0.5)).abs();
                                            BigDecimal deviation = (new BigDecimal(countSJ)).subtract(new BigDecimal(countCDQ)).abs().divide(cp2, 8, 4);
                                            float term = ratio.multiply(deviation).floatValue();
                                            countC += term;
                                        }
                                    }
                                }
                            }
                            // cdqValue = (1 − 2 × countC) × 100, rounded to 2 places. With a
                            // single eligible point, real 60 and forecast 40: cp2 = 20, ratio =
                            // 0.1, deviation = 1, so countC = 0.1 and cdqValue = 80.00.
                            BigDecimal p1 = new BigDecimal(countC).multiply(new BigDecimal(2));
                            BigDecimal p3 = (new BigDecimal(1).subtract(p1)).multiply(new BigDecimal(100));
                            cdqValue = p3.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();//判断预测值和实测值变化率 超短期准曲率
                        } else {
                            cdqValue = 0.0F;
                        }

                        // Negative scores are clamped to 0 so the file never reports a negative
                        // accuracy.
                        if (cdqValue < 0) {
                            cdqValue = 0.0F;
                        }
                        if (dqValue < 0) {
                            dqValue = 0.0F;
                        }
                    }

                    // Point names use the local hour and minute, so the point at 00:15 is named
                    // "val0015".
                    SimpleDateFormat hours = new SimpleDateFormat("HHmm");
                    // Every one of the 96 points adds exactly one entry in every branch, so
                    // pointList always holds 96 entries in time order, whatever data exists.
                    for (Long tempDateTime = startTime; tempDateTime < endTime; tempDateTime = tempDateTime + 15 * 60 * 1000) {
                        Float DQ = dqMap.get(tempDateTime);//短期值
                        Float SJ = realPowerMap.get(tempDateTime);//实际值
                        if ((DQ != null) && (SJ != null)) {
                            BigDecimal BDQ = new BigDecimal(DQ);
                            BigDecimal BSJ = new BigDecimal(SJ);
                            // Near-zero pairs are written as "0.00" rather than skipped, so the
                            // list keeps one entry per quarter hour.
                            if ((DQ <= 0 && SJ <= capacity * 0.03) || (DQ <= capacity * 0.03 && SJ <= 0)) {
                                Map<String, String> map1 = new HashMap<>();
                                // Once 95 entries exist, the current one is the 96th and last, so
                                // its value gets no trailing comma. This lets the template join
                                // the entries as a comma-separated list.
                                if (pointList.size() == 95) {
                                    map1.put("name", "\"" + "val" + hours.format(tempDateTime) + "\"");//符合点拼接字符串（\"val1622\"）
                                    map1.put("value", "\"" + "0.00" + "\"");//符合点拼接字符串（\"0.00\"）
                                    pointList.add(map1);
                                } else {
                                    map1.put("name", "\"" + "val" + hours.format(tempDateTime) + "\"");//符合点拼接字符串（\"val1622\"）
                                    map1.put("value", "\"" + "0.00" + "\",");//符合点拼接字符串（\"0.00\",）
                                    pointList.add(map1);
                                }
                            } else {
                                if (DQ == 0) {
                                    Map<String, String> map1 = new HashMap<>();
                                    if (pointList.size() == 95) {
                                        map1.put("name", "\"" + "val" + hours.format(tempDateTime) + "\"");//符合点拼接字符串（\"val1622\"）
                                        map1.put("value", "\"" + "0.00" + "\"");//符合点拼接字符串（\"0.00\"）
                                        pointList.add(map1);
                                    } else {
                                        map1.put("name", "\"" + "val" + hours.format(tempDateTime) + "\"");//符合点拼接字符串（\"val1622\"）
                                        map1.put("value", "\"" + "0.00" + "\",");//符合点拼接字符串（\"0.00\",）
                                        pointList.add(map1);
                                    }
                                } else {
                                    // The point value is |real − forecast| / forecast rounded to 2
                                    // places half up, then times 100: a forecast of 50 with real
                                    // 45 gives 0.10 and is written as "10.00". This is a
                                    // deviation, not the accuracy computed above.
                                    BigDecimal b1 = BSJ.subtract(BDQ);
                                    BigDecimal b2 = b1.divide(BDQ, 2, 4).abs();
                                    BigDecimal point = b2.multiply(new BigDecimal(100));
                                    Map<String, String> map1 = new HashMap<>();
                                    if (pointList.size() == 95) {
                                        map1.put("name", "\"" + "val" + hours.format(tempDateTime) + "\"");//符合点拼接字符串（\"val1622\"）
                                        map1.put("value", "\"" + point + "\"");
                                        pointList.add(map1);
                                    } else {
                                        map1.put("name", "\"" + "val" + hours.format(tempDateTime) + "\"");//符合点拼接字符串（\"val1622\"）
                                        map1.put("value", "\"" + point + "\",");
                                        pointList.add(map1);
                                    }
                                }
                            }
                        } else {
                            // A point with no forecast or no real value is also written as "0.00".
                            Map<String, String> map1 = new HashMap<>();
                            if (pointList.size() == 95) {
                                map1.put("name", "\"" + "val" + hours.format(tempDateTime) + "\"");//符合点拼接字符串（\"val1622\"）
                                map1.put("value", "\"" + "0.00" + "\"");//符合点拼接字符串（\"0.00\"）
                                pointList.add(map1);
                            } else {
                                map1.put("name", "\"" + "val" + hours.format(tempDateTime) + "\"");//符合点拼接字符串（\"val1622\"）
                                map1.put("value", "\"" + "0.00" + "\",");//符合点拼接字符串（\"0.00\",）
                                pointList.add(map1);
                            }
                        }
                    }

                    File file = createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("gid", electricField.getSign());
                    // The date field is endTime's day, yesterday relative to the run, matching the
                    // data that was scored.
                    velocityContext.put("date", DateFormatUtils.format(endTime, "yyyy-MM-dd"));
                    velocityContext.put("dq", "dq");
                    velocityContext.put("cdq", "cdq");
                    velocityContext.put("dqAccurate", dqValue);
                    velocityContext.put("cdqAccurate", cdqValue);
                    velocityContext.put("dqReportrate", DQrate);
                    velocityContext.put("cdqReportrate", CDQrate);
                    velocityContext.put("vList", pointList);
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E41.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("指标数据上报模板不存在!");
        }
    }

    /**
     * Returns the reporting rates as percentages under "dqRate" (E1) and "cdqRate" (E2) for the
     * day containing queryTime. A key is present only if some upload object lists that type.
     */
    public Map<String, BigDecimal> reportingRateCountForDqAndCdq(Long queryTime) throws BusinessException {
        Map<String, String> queryTimeMap = new HashMap<>();
        Long startTime = DateUtil.beginOfDay(new Date(queryTime)).getTime();//查询日的开始时间
        Long endTime = DateTime.now().getTime();//结束时间
        // distanceDay is the absolute number of whole days between the start of the query day and
        // now; 0 means the query day is today.
        long distanceDay = DateUtil.betweenDay(new Date(startTime), DateTime.now(), true);
        // For today the window ends now. For any other day it ends at 23:59:59 of that day: the
        // start of the next day minus 1000 ms.
        if (distanceDay != 0) {//不是今天，结束时间就变为当天的23:59:59
            Long time = DateUtil.offsetDay(DateUtil.beginOfDay(new Date(queryTime)), 1).getTime() - 1000;
            endTime = time;
        }
        queryTimeMap.put("startTime", DateUtil.format(new Date(startTime), "yyyy-MM-dd HH:mm:ss"));
        queryTimeMap.put("endTime", DateUtil.format(new Date(endTime), "yyyy-MM-dd HH:mm:ss"));

        List<UploadObject> allUploadObject = uploadObjectRepository.findAll();
        // Objects are sorted by ascending id. Each one overwrites the map entry for its type, so
        // the object with the highest id that lists a type decides the reported rate.
        List<UploadObject> allUploadObjectSort = allUploadObject.stream()
                .sorted((a, b) -> a.getId() - b.getId())
                .collect(Collectors.toList());

        Map<String, BigDecimal> map = new HashMap<>();
        for (UploadObject u : allUploadObjectSort) {
            // The type list is split on commas with no trimming, so an entry such as " E1" does
            // not match.
            String[] fileTypeArray = u.getUploadFileType().split(",");//上报类型
            for (String fileType : fileTypeArray) {
                if (fileType.equals("E1")) {
                    BigDecimal realityNum = new BigDecimal("0");//实际数量
                    BigDecimal theoryNum = this.getFileNum(fileType, startTime, endTime);//传进去名称得到理论数量
                    BigDecimal rate = new BigDecimal("0");//上报率

                    // Only logs with status E2 for this object, type and window are counted.
                    // distinct() relies on UploadFileLog equality to drop repeated entities.
                    List<UploadFileLog> uploadFileLogList = uploadFileLogRepository.findByUploadObjectIdAndFileTypeEnumAndFileStatusEnumAndCreateTimeBetween(u.getId(), FileTypeEnum.valueOf(fileType), FileStatusEnum.valueOf("E2"), new Date(startTime), new Date(endTime));
                    List<UploadFileLog> uploadFileLog = uploadFileLogList.stream().distinct().collect(Collectors.toList());//去重
                    // With no matching logs the rate stays 0.
                    if (uploadFileLog != null && uploadFileLog.size() > 0) {
                        if (theoryNum.compareTo(new BigDecimal("0")) != 0) {
                            realityNum = new BigDecimal(uploadFileLog.size());
                            // The rate is logs counted / logs expected, to 2 places half up. For
                            // E2 over a full day, 90 logs against 96 expected gives 0.9375,
                            // rounded to 0.94, and 94.00 after the multiplication below.
                            rate = realityNum.divide(theoryNum, 2, RoundingMode.HALF_UP);
                        } else {
                            rate = new BigDecimal("100");
                        }
                    }
                    map.put("dqRate", rate.multiply(new BigDecimal("100")));
                }

                if (fileType.equals("E2")) {
                    String name = FileTypeEnum.valueOf(fileType).getMessage();
                    BigDecimal realityNum = new BigDecimal("0");//实际数量
                    BigDecimal theoryNum = this.getFileNum(fileType, startTime, endTime);//传进去名称得到理论数量
                    BigDecimal rate = new BigDecimal("0");//上报率

                    List<UploadFileLog> uploadFileLogList = uploadFileLogRepository.findByUploadObjectIdAndFileTypeEnumAndFileStatusEnumAndCreateTimeBetween(u.getId(), FileTypeEnum.valueOf(fileType), FileStatusEnum.valueOf("E2"), new Date(startTime), new Date(endTime));
                    List<UploadFileLog> uploadFileLog = uploadFileLogList.stream().distinct().collect(Collectors.toList());//去重
                    if (uploadFileLog != null && uploadFileLog.size() > 0) {
                        if (theoryNum.compareTo(new BigDecimal("0")) != 0) {
                            realityNum = new BigDecimal(uploadFileLog.size());
                            rate = realityNum.divide(theoryNum, 2, RoundingMode.HALF_UP);
                        } else {
                            rate = new BigDecimal("100");
                        }
                    }
                    map.put("cdqRate", rate.multiply(new BigDecimal("100")));
                }
            }
        }
        return map;
    }

    /**
     * Gives the number of files expected in the window: E1 expects one per day, E2 one per
     * 15-minute step, and any other type is counted as one.
     */
    public BigDecimal getFileNum(@NotNull String fileType, Long startTime, Long endTime) throws BusinessException {
        BigDecimal _900000ms = new BigDecimal("900000");//15分钟
        BigDecimal only = new BigDecimal("1");       //1
        switch (fileType) {
            case "E1"://短期功率预测数据上报
                return only;
            case "E2"://超短期功率预测数据上报
                return calculateFileNum(_900000ms, startTime, endTime);
            default:
                return only;
        }
    }

    /**
     * Counts the step boundaries in [startDate, endDate]: the span is divided by the step, keeping
     * only the whole part, then one is added. A full day from 00:00:00 to 23:59:59 is 86,399,000
     * ms, which divided by 900,000 gives 95, plus 1 is 96.
     */
    public BigDecimal calculateFileNum(BigDecimal moment, Long startDate, Long endDate) {
        // 时间段内按步长计算的文件数量
        BigDecimal startTime = new BigDecimal(startDate);
        BigDecimal endTime = new BigDecimal(endDate);
        BigDecimal radioBig = new BigDecimal("1");                    //1
        return (endTime.subtract(startTime)).divideToIntegralValue(moment).add(radioBig);
    }

    /**
     * 文件上报
     */
    public void createFile(FileUploadJsonDto fileUploadJsonDto, File file, FileTypeEnum fileTypeEnum, Date date) {
        // Renders the JSON status file from JSONLOG.vm using the DTO fields. Fields the caller
        // left unset go to the template as null.
        Template template = velocityEngine.getTemplate(vmsPath + "/JSONLOG.vm");
        if (template != null) {
            VelocityContext velocityContext = new VelocityContext();
            velocityContext.put("gid", fileUploadJsonDto.getGid());
            velocityContext.put("type", fileUploadJsonDto.getType());
            velocityContext.put("source", fileUploadJsonDto.getSource());
            velocityContext.put("service", fileUploadJsonDto.getService());
            velocityContext.put("timestamp", fileUploadJsonDto.getTimestamp());
            velocityContext.put("since", fileUploadJsonDto.getSince());
            velocityContext.put("file", fileUploadJsonDto.getFile());
            velocityContext.put("status", fileUploadJsonDto.getStatus());
            velocityContext.put("reporttype", fileUploadJsonDto.getReporttype());
            StringWriter writer = new StringWriter();
            template.merge(velocityContext, writer);
            // The caller's file type is passed on, so each status file is recorded under its own
            // E32 to E40 type, not under the type of the upload it describes.
            super.copyUploadFile(writer, file, fileTypeEnum.name(), null, date);
        }
    }

    /**
     * Marks one upload log by setting backupC to "1" in its own transaction. On failure the update
     * is rolled back and only logged, so the log stays unmarked and is picked up again by the next
     * run of the matching generator.
     */
    public void updateLogCreate(Integer id) {
        DefaultTransactionDefinition def = new DefaultTransactionDefinition();
        TransactionStatus transactionStatus = transactionManager.getTransaction(def);
        try {
            uploadFileLogRepository.updateBackupC("1", id);
            transactionManager.commit(transactionStatus);
        } catch (Exception e) {
            log.error("修改日志表backupC错误", e);
            transactionManager.rollback(transactionStatus);
        }
    }

    /**
     * E32短期文件上报初始化日志
     */
    private void generateE32File(Date date) {
        // A missing date means today. The reassigned date is also what gets passed on to
        // createFile.
        if (date == null) {
            date = new Date();
        }
        Long startTime = DateMomentUtil.getDayStartTime(date.getTime());
        Long endTime = DateMomentUtil.getDayLastTime(date.getTime());

        // 1.获取满足条件的数据
        List<UploadFileLog> uploadFileLogList = uploadFileLogRepository.findByFileTypeEnumAndBackupCAndCreateTimeBetween(FileTypeEnum.E1, null, new Date(startTime), new Date(endTime));
        ElectricField electricField = null;
        try {
            electricField = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
        try {
            // 2.生成文件
            for (UploadFileLog uploadFileLog : uploadFileLogList) {
                // The JSON name is the logged name with its extension replaced. A name without a
                // dot makes substring throw; the outer catch logs it, and the remaining logs wait
                // for a later run.
                String fileName = uploadFileLog.getFileName().substring(0, uploadFileLog.getFileName().lastIndexOf(".")) + ".json";
                // getFileName gates each log separately, so one rejected name does not stop the
                // others.
                if (getFileName(fileName, FileTypeEnum.E32.name())) {
                    File file = createTempFile(fileName);
                    FileUploadJsonDto fileUploadJsonDto = new FileUploadJsonDto();
                    fileUploadJsonDto.setType("DQ");
                    fileUploadJsonDto.setGid(electricField.getSign());
                    fileUploadJsonDto.setFile(uploadFileLog.getFileName());
                    // For short-term logs both since and timestamp are the log's creation time,
                    // truncated to the minute with :00.
                    fileUploadJsonDto.setSince(sdf.format(uploadFileLog.getCreateTime()));
                    fileUploadJsonDto.setTimestamp(sdf.format(uploadFileLog.getCreateTime()));
                    // The upload counts as "success" only when its status code is 2; any other
                    // code is reported as "failure".
                    fileUploadJsonDto.setStatus(uploadFileLog.getFileStatusEnum().getCode() == 2 ? "success" : "failure");
                    // The file is written before the log is marked, so if createFile throws, the
                    // log stays unmarked and can be tried again.
                    createFile(fileUploadJsonDto, file, FileTypeEnum.E32, date);
                    updateLogCreate(uploadFileLog.getId());
                }
            }
        } catch (Exception e) {
            log.error("文件生成失败", e);
        }
    }

    /**
     * E34短期可用文件上报初始化日志
     */
    private void generateE34File(Date date) {
        if (date == null) {
            date = new Date();
        }
        Long startTime = DateMomentUtil.getDayStartTime(date.getTime());
        Long endTime = DateMomentUtil.getDayLastTime(date.getTime());

        // 1.获取满足条件的数据
        List<UploadFileLog> uploadFileLogList = uploadFileLogRepository.findByFileTypeEnumAndBackupCAndCreateTimeBetween(FileTypeEnum.E26, null, new Date(startTime), new Date(endTime));
        ElectricField electricField = null;
        try {
            electricField = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
        try {
            // 2.生成文件
            for (UploadFileLog uploadFileLog : uploadFileLogList) {
                String fileName = uploadFileLog.getFileName().substring(0, uploadFileLog.getFileName().lastIndexOf(".")) + ".json";
                if (getFileName(fileName, FileTypeEnum.E34.name())) {
                    File file = createTempFile(fileName);
                    FileUploadJsonDto fileUploadJsonDto = new FileUploadJsonDto();
                    fileUploadJsonDto.setType("DQUSE");
                    fileUploadJsonDto.setGid(electricField.getSign());
                    fileUploadJsonDto.setFile(uploadFileLog.getFileName());
                    fileUploadJsonDto.setReporttype("102");
                    fileUploadJsonDto.setSince(sdf.format(uploadFileLog.getCreateTime()));
                    fileUploadJsonDto.setTimestamp(sdf.format(uploadFileLog.getCreateTime()));
                    // The status mapping matches E32: code 2 means success.
                    fileUploadJsonDto.setStatus(uploadFileLog.getFileStatusEnum().getCode() == 2 ? "success" : "failure");
                    createFile(fileUploadJsonDto, file, FileTypeEnum.E34, date);
                    updateLogCreate(uploadFileLog.getId());
                }
            }
        } catch (Exception e) {
            log.error("文件生成失败", e);
        }
    }

    /**
     * E33超短期文件上报初始化日志
     */
    private void generateE33File(Date date) {
        if (date == null) {
            date = new Date();
        }
        Long startTime = DateMomentUtil.getDayStartTime(date.getTime());
        Long endTime = DateMomentUtil.getDayLastTime(date.getTime());

        // 1.获取满足条件的数据
        List<UploadFileLog> uploadFileLogList = uploadFileLogRepository.findByFileTypeEnumAndBackupCAndCreateTimeBetween(FileTypeEnum.E2, null, new Date(startTime), new Date(endTime));
        ElectricField electricField = null;
        try {
            electricField = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
        try {
            // 2.生成文件
            for (UploadFileLog uploadFileLog : uploadFileLogList) {
                String fileName = uploadFileLog.getFileName().substring(0, uploadFileLog.getFileName().lastIndexOf(".")) + ".json";
                if (getFileName(fileName, FileTypeEnum.E33.name())) {
                    File file = createTempFile(fileName);
                    FileUploadJsonDto fileUploadJsonDto = new FileUploadJsonDto();
                    fileUploadJsonDto.setType("CDQ");
                    fileUploadJsonDto.setGid(electricField.getSign());
                    fileUploadJsonDto.setFile(uploadFileLog.getFileName());
                    fileUploadJsonDto.setReporttype("102");
                    // The second and third underscore-separated parts of the JSON name are joined
                    // and given 00 seconds, then parsed as yyyyMMdd_HHmmss. A ParseException is
                    // only printed; sinceDate then stays null, the next call throws, and the outer
                    // catch ends the loop.
                    String[] sinceStr = fileName.split("_");
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    String sinceKey = sinceStr[1] + "_" + sinceStr[2] + "00";
                    Date sinceDate = null;
                    try {
                        sinceDate = sdf1.parse(sinceKey);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    fileUploadJsonDto.setSince(sdf.format(sinceDate.getTime()));
                    // timestamp still comes from the log's creation time, so since and timestamp
                    // can differ.
                    fileUploadJsonDto.setTimestamp(sdf.format(uploadFileLog.getCreateTime()));
                    fileUploadJsonDto.setStatus(uploadFileLog.getFileStatusEnum().getCode() == 2 ? "success" : "failure");
                    createFile(fileUploadJsonDto, file, FileTypeEnum.E33, date);
                    updateLogCreate(uploadFileLog.getId());
                }
            }
        } catch (Exception e) {
            log.error("文件生成失败", e);
        }
    }

    /**
     * E35超短期可用文件上报初始化日志
     */
    private void generateE35File(Date date) {
        if (date == null) {
            date = new Date();
        }
        Long startTime = DateMomentUtil.getDayStartTime(date.getTime());
        Long endTime = DateMomentUtil.getDayLastTime(date.getTime());

        // 1.获取满足条件的数据
        List<UploadFileLog> uploadFileLogList = uploadFileLogRepository.findByFileTypeEnumAndBackupCAndCreateTimeBetween(FileTypeEnum.E27, null, new Date(startTime), new Date(endTime));
        ElectricField electricField = null;
        try {
            electricField = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
        try {
            // 2.生成文件
            for (UploadFileLog uploadFileLog : uploadFileLogList) {
                String fileName = uploadFileLog.getFileName().substring(0, uploadFileLog.getFileName().lastIndexOf(".")) + ".json";
                if (getFileName(fileName, FileTypeEnum.E35.name())) {
                    File file = createTempFile(fileName);
                    FileUploadJsonDto fileUploadJsonDto = new FileUploadJsonDto();
                    fileUploadJsonDto.setType("CDQUSE");
                    fileUploadJsonDto.setGid(electricField.getSign());
                    fileUploadJsonDto.setFile(uploadFileLog.getFileName());
                    fileUploadJsonDto.setReporttype("102");
                    // The since value is taken from the name parts, as in E33.
                    String[] sinceStr = fileName.split("_");
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    String sinceKey = sinceStr[1] + "_" + sinceStr[2] + "00";
                    Date sinceDate = null;
                    try {
                        sinceDate = sdf1.parse(sinceKey);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    fileUploadJsonDto.setSince(sdf.format(sinceDate.getTime()));
                    fileUploadJsonDto.setTimestamp(sdf.format(uploadFileLog.getCreateTime()));
                    fileUploadJsonDto.setStatus(uploadFileLog.getFileStatusEnum().getCode() == 2 ? "success" : "failure");
                    createFile(fileUploadJsonDto, file, FileTypeEnum.E35, date);
                    updateLogCreate(uploadFileLog.getId());
                }
            }
        } catch (Exception e) {
            log.error("文件生成失败", e);
        }
    }

    /**
     * E36气象站文件上报初始化日志
     */
    private void generateE36File(Date date) {
        if (date == null) {
            date = new Date();
        }
        Long startTime = DateMomentUtil.getDayStartTime(date.getTime());
        Long endTime = DateMomentUtil.getDayLastTime(date.getTime());

        // 1.获取满足条件的数据
        List<UploadFileLog> uploadFileLogList = uploadFileLogRepository.findByFileTypeEnumAndBackupCAndCreateTimeBetween(FileTypeEnum.E6, null, new Date(startTime), new Date(endTime));
        ElectricField electricField = null;
        try {
            electricField = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
        try {
            // 2.生成文件
            for (UploadFileLog uploadFileLog : uploadFileLogList) {
                String fileName = uploadFileLog.getFileName().substring(0, uploadFileLog.getFileName().lastIndexOf(".")) + ".json";
                if (getFileName(fileName, FileTypeEnum.E36.name())) {
                    File file = createTempFile(fileName);
                    FileUploadJsonDto fileUploadJsonDto = new FileUploadJsonDto();
                    fileUploadJsonDto.setType("QXZ");
                    fileUploadJsonDto.setGid(electricField.getSign());
                    fileUploadJsonDto.setFile(uploadFileLog.getFileName());
                    fileUploadJsonDto.setReporttype("102");
                    // The name parts give since, as in E33; a name that cannot be parsed ends the
                    // loop through the outer catch.
                    String[] sinceStr = fileName.split("_");
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    String sinceKey = sinceStr[1] + "_" + sinceStr[2] + "00";
                    Date sinceDate = null;
                    try {
                        sinceDate = sdf1.parse(sinceKey);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    fileUploadJsonDto.setSince(sdf.format(sinceDate.getTime()));
                    fileUploadJsonDto.setTimestamp(sdf.format(uploadFileLog.getCreateTime()));
                    fileUploadJsonDto.setStatus(uploadFileLog.getFileStatusEnum().getCode() == 2 ? "success" : "failure");
                    createFile(fileUploadJsonDto, file, FileTypeEnum.E36, date);
                    updateLogCreate(uploadFileLog.getId());
                }
            }
        } catch (Exception e) {
            log.error("文件生成失败", e);
        }
    }

    /**
     * E37理论功率文件上报初始化日志
     */
    private void generateE37File(Date date) {
        if (date == null) {
            date = new Date();
        }
        Long startTime = DateMomentUtil.getDayStartTime(date.getTime());
        Long endTime = DateMomentUtil.getDayLastTime(date.getTime());

        // 1.获取满足条件的数据
        List<UploadFileLog> uploadFileLogList = uploadFileLogRepository.findByFileTypeEnumAndBackupCAndCreateTimeBetween(FileTypeEnum.E3, null, new Date(startTime), new Date(endTime));
        ElectricField electricField = null;
        try {
            electricField = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
        try {
            // 2.生成文件
            for (UploadFileLog uploadFileLog : uploadFileLogList) {
                String fileName = uploadFileLog.getFileName().substring(0, uploadFileLog.getFileName().lastIndexOf(".")) + ".json";
                if (getFileName(fileName, FileTypeEnum.E37.name())) {
                    File file = createTempFile(fileName);
                    FileUploadJsonDto fileUploadJsonDto = new FileUploadJsonDto();
                    fileUploadJsonDto.setType("THEORY");
                    fileUploadJsonDto.setGid(electricField.getSign());
                    fileUploadJsonDto.setFile(uploadFileLog.getFileName());
                    fileUploadJsonDto.setReporttype("102");
                    // The name parts give since, as in E33.
                    String[] sinceStr = fileName.split("_");
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    String sinceKey = sinceStr[1] + "_" + sinceStr[2] + "00";
                    Date sinceDate = null;
                    try {
                        sinceDate = sdf1.parse(sinceKey);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    fileUploadJsonDto.setSince(sdf.format(sinceDate.getTime()));
                    fileUploadJsonDto.setTimestamp(sdf.format(uploadFileLog.getCreateTime()));
                    fileUploadJsonDto.setStatus(uploadFileLog.getFileStatusEnum().getCode() == 2 ? "success" : "failure");
                    createFile(fileUploadJsonDto, file, FileTypeEnum.E37, date);
                    updateLogCreate(uploadFileLog.getId());
                }
            }
        } catch (Exception e) {
            log.error("文件生成失败", e);
        }
    }

    /**
     * E38逆变器文件上报初始化日志
     */
    private void generateE38File(Date date) {
        if (date == null) {
            date = new Date();
        }
        Long startTime = DateMomentUtil.getDayStartTime(date.getTime());
        Long endTime = DateMomentUtil.getDayLastTime(date.getTime());

        // 1.获取满足条件的数据
        List<UploadFileLog> uploadFileLogList = uploadFileLogRepository.findByFileTypeEnumAndBackupCAndCreateTimeBetween(FileTypeEnum.E8, null, new Date(startTime), new Date(endTime));
        ElectricField electricField = null;
        try {
            electricField = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
        try {
            // 2.生成文件
            for (UploadFileLog uploadFileLog : uploadFileLogList) {
                String fileName = uploadFileLog.getFileName().substring(0, uploadFileLog.getFileName().lastIndexOf(".")) + ".json";
                if (getFileName(fileName, FileTypeEnum.E38.name())) {
                    File file = createTempFile(fileName);
                    FileUploadJsonDto fileUploadJsonDto = new FileUploadJsonDto();
                    fileUploadJsonDto.setType("NBQ");
                    fileUploadJsonDto.setGid(electricField.getSign());
                    fileUploadJsonDto.setFile(uploadFileLog.getFileName());
                    fileUploadJsonDto.setReporttype("102");
                    // The name parts give since, as in E33.
                    String[] sinceStr = fileName.split("_");
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    String sinceKey = sinceStr[1] + "_" + sinceStr[2] + "00";
                    Date sinceDate = null;
                    try {
                        sinceDate = sdf1.parse(sinceKey);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    fileUploadJsonDto.setSince(sdf.format(sinceDate.getTime()));
                    fileUploadJsonDto.setTimestamp(sdf.format(uploadFileLog.getCreateTime()));
                    fileUploadJsonDto.setStatus(uploadFileLog.getFileStatusEnum().getCode() == 2 ? "success" : "failure");
                    createFile(fileUploadJsonDto, file, FileTypeEnum.E38, date);
                    updateLogCreate(uploadFileLog.getId());
                }
            }
        } catch (Exception e) {
            log.error("文件生成失败", e);
        }
    }

    /**
     * E39风机文件上报初始化日志
     */
    private void generateE39File(Date date) {
        if (date == null) {
            date = new Date();
        }
        Long startTime = DateMomentUtil.getDayStartTime(date.getTime());
        Long endTime = DateMomentUtil.getDayLastTime(date.getTime());

        // 1.获取满足条件的数据
        List<UploadFileLog> uploadFileLogList = uploadFileLogRepository.findByFileTypeEnumAndBackupCAndCreateTimeBetween(FileTypeEnum.E9, null, new Date(startTime), new Date(endTime));
        ElectricField electricField = null;
        try {
            electricField = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
        try {
            // 2.生成文件
            for (UploadFileLog uploadFileLog : uploadFileLogList) {
                String fileName = uploadFileLog.getFileName().substring(0, uploadFileLog.getFileName().lastIndexOf(".")) + ".json";
                if (getFileName(fileName, FileTypeEnum.E39.name())) {
                    File file = createTempFile(fileName);
                    FileUploadJsonDto fileUploadJsonDto = new FileUploadJsonDto();
                    fileUploadJsonDto.setType("FJ");
                    fileUploadJsonDto.setGid(electricField.getSign());
                    fileUploadJsonDto.setFile(uploadFileLog.getFileName());
                    fileUploadJsonDto.setReporttype("102");
                    // The name parts give since, as in E33.
                    String[] sinceStr = fileName.split("_");
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    String sinceKey = sinceStr[1] + "_" + sinceStr[2] + "00";
                    Date sinceDate = null;
                    try {
                        sinceDate = sdf1.parse(sinceKey);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    fileUploadJsonDto.setSince(sdf.format(sinceDate.getTime()));
                    fileUploadJsonDto.setTimestamp(sdf.format(uploadFileLog.getCreateTime()));
                    fileUploadJsonDto.setStatus(uploadFileLog.getFileStatusEnum().getCode() == 2 ? "success" : "failure");
                    createFile(fileUploadJsonDto, file, FileTypeEnum.E39, date);
                    updateLogCreate(uploadFileLog.getId());
                }
            }
        } catch (Exception e) {
            log.error("文件生成失败", e);
        }
    }

    /**
     * E40测风塔文件上报初始化日志
     */
    private void generateE40File(Date date) {
        if (date == null) {
            date = new Date();
        }
        Long startTime = DateMomentUtil.getDayStartTime(date.getTime());
        Long endTime = DateMomentUtil.getDayLastTime(date.getTime());

        // 1.获取满足条件的数据
        List<UploadFileLog> uploadFileLogList = uploadFileLogRepository.findByFileTypeEnumAndBackupCAndCreateTimeBetween(FileTypeEnum.E7, null, new Date(startTime), new Date(endTime));
        ElectricField electricField = null;
        try {
            electricField = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
        try {
            // 2.生成文件
            for (UploadFileLog uploadFileLog : uploadFileLogList) {
                String fileName = uploadFileLog.getFileName().substring(0, uploadFileLog.getFileName().lastIndexOf(".")) + ".json";
                if (getFileName(fileName, FileTypeEnum.E40.name())) {
                    File file = createTempFile(fileName);
                    FileUploadJsonDto fileUploadJsonDto = new FileUploadJsonDto();
                    fileUploadJsonDto.setType("CFT");
                    fileUploadJsonDto.setGid(electricField.getSign());
                    fileUploadJsonDto.setFile(uploadFileLog.getFileName());
                    fileUploadJsonDto.setReporttype("102");
                    // The name parts give since, as in E33.
                    String[] sinceStr = fileName.split("_");
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    String sinceKey = sinceStr[1] + "_" + sinceStr[2] + "00";
                    Date sinceDate = null;
                    try {
                        sinceDate = sdf1.parse(sinceKey);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    fileUploadJsonDto.setSince(sdf.format(sinceDate.getTime()));
                    fileUploadJsonDto.setTimestamp(sdf.format(uploadFileLog.getCreateTime()));
                    fileUploadJsonDto.setStatus(uploadFileLog.getFileStatusEnum().getCode() == 2 ? "success" : "failure");
                    createFile(fileUploadJsonDto, file, FileTypeEnum.E40, date);
                    updateLogCreate(uploadFileLog.getId());
                }
            }
        } catch (Exception e) {
            log.error("文件生成失败", e);
        }
    }

    /**
     * E85文件上报
     */
    private void generateE85File(Date date) {
        // Uses the same 5-minute window and fallback as E3, with THEROY_F.vm and two extra
        // reference-power values.
        Template template = velocityEngine.getTemplate(vmsPath + "/THEROY_F.vm");
        if (template != null) {
            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }

            Long startTime = null;
            try { // 生成时刻步长为5分
                startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 1000 * 60 * 5, 1, 1000 * 60 * 5L);
            } catch (Exception e) { // 步长与计划任务不统一异常，默认时间从一天的开始执行
                log.error("理论功率文件生成时刻步长错误", e);
                startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
            }
            // endTime = startTime + 299,000 ms, so the file moment endTime + 1000 is five minutes
            // after startTime.
            Long endTime = startTime + (1000 * 60 * 5) - 1000;
            try {
                //生成文件名
                String fileName = e63UploadFileRuleService.getFileNameRule(electricField, FileTypeEnum.E85.name(), (endTime + 1000));
                if (getFileName(fileName, FileTypeEnum.E85.name())) {
                    List<PowerStationStatusData> powerStationStatusDataList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
                    float ableValueAfter = 0;
                    float theoryValueAfter = 0;
                    float referencePowerBySampleAfter = 0;
                    float referencePowerByMeasuringAfter = 0;
                    if (powerStationStatusDataList.size() > 0) {
                        // Takes the newest record in the window. Each of its four values turns −99
                        // into 0 and is rounded to two places half-even.
                        powerStationStatusDataList.sort(Comparator.comparing(AbstractEquipmentStatusData::getTime).
                                reversed());
                        DecimalFormat df = new DecimalFormat("0.00");
                        PowerStationStatusData powerStationStatusData = powerStationStatusDataList.get(0);
                        ableValueAfter = Float.parseFloat(df.format(powerStationStatusData.getAbleValue().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : powerStationStatusData.getAbleValue()));
                        theoryValueAfter = Float.parseFloat(df.format(powerStationStatusData.getTheoryValue().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : powerStationStatusData.getTheoryValue()));
                        referencePowerBySampleAfter = Float.parseFloat(df.format(powerStationStatusData.getReferencePowerBySample().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : powerStationStatusData.getReferencePowerBySample()));
                        referencePowerByMeasuringAfter = Float.parseFloat(df.format(powerStationStatusData.getReferencePowerByMeasuring().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : powerStationStatusData.getReferencePowerByMeasuring()));
                    }

                    File file = createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("ableValueAfter", ableValueAfter);
                    velocityContext.put("theoryValueAfter", theoryValueAfter);
                    velocityContext.put("referencePowerBySampleAfter", referencePowerBySampleAfter);
                    velocityContext.put("referencePowerByMeasuringAfter", referencePowerByMeasuringAfter);
                    velocityContext.put("sign", electricField.getSign());
                    velocityContext.put("currentTime", DateFormatUtils.format((endTime + 1000), "yyyy-MM-dd_HH:mm") + ":00");
                    // Unlike E3, uploadTime here carries a :00 seconds suffix; for a startTime of
                    // 10:00 it reads 10:10:00.
                    velocityContext.put("uploadTime", DateFormatUtils.format((endTime + (1000 * 60 * 5) + 1000), "yyyy-MM-dd_HH:mm") + ":00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E85.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("理论功率上报模板不存在!");
        }
    }

    /**
     * E158长期青海电网电量预测
     */
    private void generateE158File(Date date) {
        ElectricField electricField = null;
        try {
            electricField = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }
        Date systemDate = new Date();
        if (date != null) {
            systemDate = date;
        }
        try {
            // 生成文件名
            Date fileTime = TimeUtils.addMonth(systemDate, 0);
            String fileName = e63UploadFileRuleService.getFileNameRule(electricField, FileTypeEnum.E158.name(), fileTime.getTime());
            if (getFileName(fileName, FileTypeEnum.E158.name())) {
                // Unlike the other generators, the template is loaded only after the name gate
                // passes.
                Template template = velocityEngine.getTemplate(vmsPath + "/N_POWER.vm");
                // The forecast window runs from the start of the day after systemDate to the end
                // of the tenth day after it.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, 10).getTime());
                List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                BigDecimal sumValue = BigDecimal.ZERO;
                BigDecimal radio = new BigDecimal(0.025);
                List<Map> vList = new ArrayList<>();
                DecimalFormat df = new DecimalFormat("0.00");
                for (ForecastPowerShortTermHis forecastPowerShortTermHis : forecastPowerShortTermHisList) {
                    // Each available value is multiplied by 0.025 and rounded to 3 places half up
                    // before summing; the sum is then tripled. A single value of 100 gives 2.500,
                    // and 7.500 after tripling.
                    sumValue = sumValue.add(forecastPowerShortTermHis.getAbleValue().multiply(radio).setScale(3, BigDecimal.ROUND_HALF_UP));
                }
                sumValue = sumValue.multiply(new BigDecimal(3)).setScale(3, BigDecimal.ROUND_HALF_UP);
                // 当月及之后12个月的电量
                for (int i = 0; i <= 12; i++) {
                    Map<String, String> monthMap = new HashMap<>();
                    if (i == 0) {
                        monthMap.put("name", "VAL" + DateFormatUtils.format(fileTime, "yyyyMM"));
                        monthMap.put("value", df.format(sumValue));
                    } else {
                        // Each later month is the sum changed by a random whole percentage from
                        // RandomUtil.randomInt(-20, 20), which excludes the upper bound. With a
                        // sum of 7.500 and a draw of 10, the month gets 7.500 + 0.750.
                        BigDecimal tempValue = sumValue.multiply(new BigDecimal(RandomUtil.randomInt(-20, 20)).divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP));
                        tempValue = sumValue.add(tempValue);
                        Date tempTime = TimeUtils.addMonth(systemDate, i);
                        // Month names are VAL followed by yyyyMM of systemDate plus i months.
                        monthMap.put("name", "VAL" + DateFormatUtils.format(tempTime, "yyyyMM"));
                        monthMap.put("value", df.format(tempValue));
                    }
                    vList.add(monthMap);
                }

                File file = createTempFile(fileName);
                VelocityContext velocityContext = new VelocityContext();
                velocityContext.put("vList", vList);
                velocityContext.put("sign", electricField.getSign());
                velocityContext.put("netSubstationName", electricField.getNetSubstationName());
                velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                velocityContext.put("startMonth", DateFormatUtils.format(fileTime, "yyyy-MM"));
                StringWriter writer = new StringWriter();
                template.merge(velocityContext, writer);
                super.copyUploadFile(writer, file, FileTypeEnum.E158.name(), null, date);
            }
        } catch (Exception e) {
            log.error("青海新电量预测生成失败", e);
        }
    }

    /**
     * Divides to the given number of decimals with half-up rounding. A negative scale is rejected
     * before dividing, and a zero divisor throws ArithmeticException from BigDecimal.
     */
    private BigDecimal div(BigDecimal v1, BigDecimal v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        return v1.divide(v2, scale, BigDecimal.ROUND_HALF_UP);
    }
}

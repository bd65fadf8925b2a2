/*
 * Builds report files for the types this service lists. Each file comes from short-term or
 * ultra-short-term power forecasts, weather prediction (NWP) records, or wind tower, turbine and
 * inverter readings, merged into a Velocity template under vmsPath. generateFile sends a type code
 * to one private generator. That generator loads its template, fetches the station record, works
 * out a time window from the given date or the clock, and asks e21UploadFileRuleService for a file
 * name. It goes on only when getFileName accepts that name, then writes the merged text through
 * the base class's createTempFile and copyUploadFile. Exceptions in the main step are logged
 * rather than thrown, and the instance keeps only injected collaborators and the template folder,
 * so generators do not depend on each other's call order.
 */
package com.evravex.ipfcst.fileupload.service.E21;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.InverterInfo;
import com.evravex.ipfcst.common.data.entity.InverterStatusData;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.entity.WindTurbineStatusData;
import com.evravex.ipfcst.common.data.repository.InverterStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.NwpRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTurbineStatusDataRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.CalculateHolidayFileDays;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E21UploadFileRuleService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
import com.evravex.ipfcst.console.service.InverterInfoService;
import com.evravex.ipfcst.console.service.NwpService;
import com.evravex.ipfcst.console.service.WindTurbineInfoService;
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
 * Spring service bean built by constructor injection. The E21 and E223 generators share one
 * template, as do E22 and E224. Within each pair the difference is the type code, plus, for E224,
 * how an explicit date is shifted.
 */
@Service
public class E21UploadFileService extends BaseUploadFileService implements IUploadFileService {
    private static final Logger log = LoggerFactory.getLogger(E21UploadFileService.class);
    /**
     * Resolved once when the bean is built. Every generator appends a fixed .vm file name to this
     * folder, so moving the templates means changing this path or those names.
     */
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E21";

    /**
     * Each generator fetches its template again on every call and merges a fresh context into it,
     * so nothing rendered is carried between calls.
     */
    private final VelocityEngine velocityEngine;
    /**
     * Turns a station, a type code and a millisecond time into a file name. The time passed
     * differs by type: the window start, the window end plus one second, or the first forecast
     * time plus 15 minutes.
     */
    private final E21UploadFileRuleService e21UploadFileRuleService;

    /**
     * Queried with a millisecond start and end for short-term forecast rows. The generators sort
     * the result themselves before use.
     */
    private final ForecastPowerShortTermService forecastPowerShortTermService;
    /**
     * Queried the same way for ultra-short-term forecast rows used by the E22, E87 and E224 files.
     */
    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;
    /**
     * Supplies the NWP records for the multi-day weather files E24 and E113.
     */
    private final NwpService nwpService;
    /**
     * Read in full by the tower generators, which keep only towers whose report flag is set.
     */
    private final WindTowerInfoRepository windTowerInfoRepository;
    /**
     * Gives the readings of one tower inside a 5-minute window.
     */
    private final WindTowerStatusDataRepository windTowerStatusDataRepository;

    /**
     * Used only for the exact-time NWP lookup that stands in when a tower has no readings.
     */
    private final NwpRepository nwpRepository;

    /**
     * Lists all turbines. The sample-flagged ones feed E58 and the report-flagged ones feed E89.
     */
    private final WindTurbineInfoService windTurbineInfoService;
    /**
     * Read either per turbine for a whole day (E58) or for all turbines in a 5-minute window
     * (E89).
     */
    private final WindTurbineStatusDataRepository windTurbineStatusDataRepository;

    /**
     * Gives the day count for the E1 file only; the other short-term files read a system parameter
     * instead.
     */
    private final CalculateHolidayFileDays calculateHolidayFileDays;
    /**
     * Lists all inverters; only those with the sample flag are written to E58 at a PV station.
     */
    private final InverterInfoService inverterInfoService;
    /**
     * Read per inverter for the previous day in the E58 PV branch.
     */
    private final InverterStatusDataRepository inverterStatusDataRepository;

    /**
     * Each of the thirteen injected collaborators is used by at least one generator below, so none
     * can be dropped without removing that generator's data source.
     */
    public E21UploadFileService(VelocityEngine velocityEngine,
                                E21UploadFileRuleService e21UploadFileRuleService,
                                ForecastPowerShortTermService forecastPowerShortTermService,
                                ForecastPowerUltraShortTermService forecastPowerUltraShortTermService,
                                NwpService nwpService, WindTowerInfoRepository windTowerInfoRepository,
                                WindTowerStatusDataRepository windTowerStatusDataRepository,
                                NwpRepository nwpRepository,
                                WindTurbineInfoService windTurbineInfoService,
                                WindTurbineStatusDataRepository windTurbineStatusDataRepository,
                                CalculateHolidayFileDays calculateHolidayFileDays,
                                InverterInfoService inverterInfoService,
                                InverterStatusDataRepository inverterStatusDataRepository) {
        this.velocityEngine = velocityEngine;
        this.e21UploadFileRuleService = e21UploadFileRuleService;
        this.forecastPowerShortTermService = forecastPowerShortTermService;
        this.forecastPowerUltraShortTermService = forecastPowerUltraShortTermService;
        this.nwpService = nwpService;
        this.windTowerInfoRepository = windTowerInfoRepository;
        this.windTowerStatusDataRepository = windTowerStatusDataRepository;
        this.nwpRepository = nwpRepository;
        this.windTurbineInfoService = windTurbineInfoService;
        this.windTurbineStatusDataRepository = windTurbineStatusDataRepository;
        this.calculateHolidayFileDays = calculateHolidayFileDays;
        this.inverterInfoService = inverterInfoService;
        this.inverterStatusDataRepository = inverterStatusDataRepository;
    }

    /**
     * Lists the type codes this service can generate, each mapped to its display message.
     */
    @Override
    public Map<String, String> getUploadFileType() {
        // A new map is built on each call, so callers may change it. HashMap gives no fixed key
        // order, so any display order must be imposed by the caller.
        Map<String, String> uploadFileTypeMap = new HashMap<>();
        uploadFileTypeMap.put(FileTypeEnum.E1.toString(), FileTypeEnum.E1.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E21.toString(), FileTypeEnum.E21.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E22.toString(), FileTypeEnum.E22.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E23.toString(), FileTypeEnum.E23.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E24.toString(), FileTypeEnum.E24.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E25.toString(), FileTypeEnum.E25.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E58.toString(), FileTypeEnum.E58.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E86.toString(), FileTypeEnum.E86.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E87.toString(), FileTypeEnum.E87.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E88.toString(), FileTypeEnum.E88.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E89.toString(), FileTypeEnum.E89.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E113.toString(), FileTypeEnum.E113.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E223.toString(), FileTypeEnum.E223.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E224.toString(), FileTypeEnum.E224.getMessage());
        return uploadFileTypeMap;
    }

    /**
     * Matches the exact code text, which must equal the FileTypeEnum name used as the key in
     * getUploadFileType. A null date makes each generator use the current time.
     */
    @Override
    public void generateFile(String fileType, Date date) {
        // A switch on a String throws NullPointerException when fileType is null. Codes are
        // case-sensitive, so "e1" does not match "E1".
        switch (fileType) {
            case "E1":
                generateE1File(date);
                break;
            case "E21":
                generateE21File(date);
                break;
            case "E22":
                generateE22File(date);
                break;
            case "E23":
                generateE23File(date);
                break;
            case "E24":
                generateE24File(date);
                break;
            case "E25":
                generateE25File(date);
                break;
            case "E58":
                generateE58File(date);
                break;
            case "E86":
                generateE86File(date);
                break;
            case "E87":
                generateE87File(date);
                break;
            case "E88":
                generateE88File(date);
                break;
            case "E89":
                generateE89File(date);
                break;
            case "E113":
                generateE113File(date);
                break;
            case "E223":
                generateE223File(date);
                break;
            case "E224":
                generateE224File(date);
                break;
            // An unknown code produces no file and no log entry. A code added to getUploadFileType
            // but not here is ignored the same way.
            default:
                break;
        }
    }

    /**
     * Writes one short-term file per forecast day. Each file holds the forecasts in a 24-hour
     * block that starts at 00:15, and is named by that block's first point.
     */
    private void generateE1File(Date date) {
        // The null check covers an engine that returns null. In that case only an error is logged
        // and no file is written.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ.vm");
        if (template != null) {
            // Stays null when the station lookup throws BusinessException. Generation still
            // continues, and the null is handed to getFileNameRule.
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // An explicit date replaces the clock both for the window and for naming. The original
            // date argument, possibly null, is also passed on to copyUploadFile.
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            // This runs outside the try block, so an exception from the day calculation escapes
            // generateFile instead of being logged here.
            int dqDays = calculateHolidayFileDays.calculateDQDataDays(systemDate);
            try {
                // Window start is 00:15 on day D+1 for a run on day D; a run at 16:40 on D still
                // starts at 00:15 on D+1.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime()) + 15 * 60 * 1000;
                // Window end is the last moment of day D+dqDays as given by getDayLastTime, less
                // one second, moved 15 minutes later. With dqDays 3 this lands at about 00:15 on
                // D+4.
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) - 1000 + 15 * 60 * 1000;

                // A single query reads the whole multi-day range. The loop below slices it in
                // memory instead of querying once per day.
                List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                // 86,400,000 ms. The int product fits without overflow before it widens to long.
                long dayTime = 24 * 60 * 60 * 1000;
                // 每天生成一个文件
                for (long time = startTime; time < endTime; time = time + dayTime) {
                    // An effectively final copy of the loop variable, needed because the filter
                    // lambda cannot capture the changing loop variable.
                    long finalTime = time;
                    // The half-open block [time, time + 24 h) puts a point at exactly the next
                    // 00:15 into the next block, so no point is written twice. With dqDays 3 the
                    // blocks start at 00:15 on D+1, D+2 and D+3.
                    List<ForecastPowerShortTermHis> collect = forecastPowerShortTermHisList.stream().filter(f -> f.getForecastTime() >= finalTime && f.getForecastTime() < finalTime + dayTime).collect(Collectors.toList());
                    // Sorting makes get(0) the earliest point and hands the template the rows in
                    // time order.
                    collect.sort(Comparator.comparing(ForecastPowerShortTermHis::getForecastTime));
                    // A block with no forecasts is skipped, and later days still get their files.
                    // The file is named by the first forecast time plus 15 minutes,
                    // so a first point at 00:15 names the file 00:30.
                    if (collect.isEmpty()) {
                        continue;
                    }
                    String fileName = e21UploadFileRuleService.getFileNameRule(electricFieldInfo, "E1", collect.get(0).getForecastTime() + 15 * 60 * 1000);
                    // getFileName is consulted once per block, so a rejected name skips only that
                    // day and the loop goes on to the next.
                    if (getFileName(fileName, "E1")) {
                        // The temp file is created only after the name is accepted, so a rejected
                        // day leaves no file behind.
                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        // vList holds the forecast entities themselves; the template reads their
                        // fields directly, with no formatting done here.
                        velocityContext.put("vList", collect);
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        // The type name from FileTypeEnum and the caller's original date go to the
                        // base class; the fourth argument is always null here.
                        super.copyUploadFile(writer, file, FileTypeEnum.E1.name(), null, date);
                    }
                }
            } catch (Exception e) {
                // Any failure inside the loop, including one from getFileNameRule or the template
                // merge, ends the remaining days for this run.
                log.error("短期文件生成失败", e);
            }
        } else {
            // Reached only when the engine hands back null instead of a template.
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * Follows the same day-by-day slicing as generateE1File. The differences are that the day
     * count comes from the FILE_FORECAST_DAYS parameter and that the template also gets the
     * station name and sign.
     */
    private void generateE25File(Date date) {
        // Uses a different template from generateE1File, so the two day-sliced short-term formats
        // can change independently.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ_D5000.vm");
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
            // The parameter is read outside the try block with the text default "3", so an
            // exception from this call is not caught by this method.
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
            try {
                // Same window as generateE1File: 00:15 on D+1 to 15 minutes after the last moment
                // of D+dqDays, less a second.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime()) + 15 * 60 * 1000;
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) - 1000 + 15 * 60 * 1000;

                // One query for the whole range, sliced per day below.
                List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                long dayTime = 24 * 60 * 60 * 1000;
                for (long time = startTime; time < endTime; time = time + dayTime) {
                    long finalTime = time;
                    // Same half-open 24-hour block as in generateE1File, so a point at the next
                    // 00:15 starts the following file.
                    List<ForecastPowerShortTermHis> collect = forecastPowerShortTermHisList.stream().filter(f -> f.getForecastTime() >= finalTime && f.getForecastTime() < finalTime + dayTime).collect(Collectors.toList());
                    collect.sort(Comparator.comparing(ForecastPowerShortTermHis::getForecastTime));
                    // As in E1, an empty day is skipped and the name time is the first forecast
                    // plus 15 minutes.
                    if (collect.isEmpty()) {
                        continue;
                    }
                    String fileName = e21UploadFileRuleService.getFileNameRule(electricFieldInfo, "E25", collect.get(0).getForecastTime() + 15 * 60 * 1000);
                    // A rejected name skips only that day's file.
                    if (getFileName(fileName, "E25")) {
                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        // Reads from the station. If the lookup above failed, the
                        // NullPointerException is caught by the outer catch, which logs it and
                        // drops the rest of the days.
                        velocityContext.put("elName", electricFieldInfo.getName());
                        // userid carries the station's sign value, the same getter that other
                        // generators put under the key sign.
                        velocityContext.put("userid", electricFieldInfo.getSign());
                        velocityContext.put("vList", collect);
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        // Each day is copied as soon as it is merged. An exception on a later day
                        // does not undo files already handed over.
                        super.copyUploadFile(writer, file, FileTypeEnum.E25.name(), null, date);
                    }
                }
            } catch (Exception e) {
                log.error("短期D5000文件生成失败", e);
            }
        } else {
            log.error("短期D5000上报模板不存在!");
        }
    }

    /**
     * Writes one file covering the whole multi-day short-term range, named by its first slot, with
     * each forecast's value passed unformatted.
     */
    private void generateE21File(Date date) {
        // Shares its template with generateE223File, so a template change affects both files.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ_JK.vm");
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
            // The day count is read outside the try block, default text "3".
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
            try {
                // Same 00:15-based window as the day-sliced files, but here it goes into a single
                // file instead of one per day.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime()) + 15 * 60 * 1000;
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) - 1000 + 15 * 60 * 1000;

                // The name is built from the window start before any data is read, so a rejected
                // name skips the forecast query entirely.
                String fileName = e21UploadFileRuleService.getFileNameRule(electricFieldInfo, "E21", startTime);
                if (getFileName(fileName, "E21")) {
                    // If no forecasts fall in the range, the file is still written, with an empty
                    // vList.
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    // Sorting by forecast time gives the template the values in time order; only
                    // the values are passed, not their times.
                    forecastPowerShortTermHisList.sort(Comparator.comparing(ForecastPowerShortTermHis::getForecastTime));
                    // With no pattern, DecimalFormat uses the default locale's number pattern. In
                    // an English locale, a capacity of 49500.5 prints as "49,500.5".
                    DecimalFormat df = new DecimalFormat();
                    List<Map<String, Object>> list = new ArrayList<>();
                    // Each value goes into its own map under ableValue. list.add(i, map) appends,
                    // because i always equals the list's current size.
                    for (int i = 0; i < forecastPowerShortTermHisList.size(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("ableValue", forecastPowerShortTermHisList.get(i).getAbleValue());
                        list.add(i, map);
                    }
                    // Created only after the query succeeds, so a failed query leaves no temp
                    // file.
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    // Both times come from systemDate, not from the window start. A run at
                    // 08:30:00 on day D gives time D_08:30:00.
                    velocityContext.put("time", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                    // date always shows the run day at _00:00, whatever the hour of the run.
                    velocityContext.put("date", DateFormatUtils.format(systemDate, "yyyy-MM-dd") + "_00:00");
                    // Dereferences the station. A null station from a failed lookup throws here,
                    // and the outer catch logs it.
                    velocityContext.put("capacity", df.format(electricFieldInfo.getCapacity()));
                    velocityContext.put("vList", list);
                    // netSubstationName is passed straight through from the station record.
                    velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // The caller's original date, possibly null, goes to copyUploadFile rather
                    // than systemDate.
                    super.copyUploadFile(writer, file, FileTypeEnum.E21.name(), null, date);
                }
            } catch (Exception e) {
                log.error("短期集控文件生成失败", e);
            }
        } else {
            log.error("短期集控上报模板不存在!");
        }
    }

    /**
     * Writes one ultra-short-term file of FILE_CDQ_POINT 15-minute points, starting about 15
     * minutes plus CDQ_UP_MIN minutes after the reference time.
     */
    private void generateE22File(Date date) {
        // Shares its template with generateE224File.
        Template template = velocityEngine.getTemplate(vmsPath + "/CDQ_JK.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // Number of 15-minute points in the file, default text "16".
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            // Extra lead in minutes added before choosing the start step, default text "0".
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
            Date systemDate = new Date();
            // 测试使用自定义时间
            if (date != null) {
                // With an explicit date, cdqUpMin is then raised to the next multiple of 15
                // strictly above it: 0 becomes 15, 10 becomes 15, and 15 becomes 30.
                systemDate = date;
                // 手动生成文件时再加15分钟
                cdqUpMin = ((cdqUpMin / 15) + 1) * 15;
            }
            try {
                // The reference time is moved 15 minutes plus cdqUpMin minutes ahead, then passed
                // to getMomentTime with mode 1 and a 15-minute step. cdqUpMin * 1000 * 60 is int
                // arithmetic, exact only for offsets under 35,791 minutes.
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 15 * 60 * 1000 + cdqUpMin * 1000 * 60, 1, 15 * 60 * 1000);
                // Covers exactly cdqPoint slots: a start of 10:30 with 16 points ends at 14:29:59.
                // cdqPoint * 900,000 is also int arithmetic, exact below 2,386 points.
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000;

                // The name comes from the window start, unlike the tower and turbine files, which
                // are named by the window end.
                String fileName = e21UploadFileRuleService.getFileNameRule(electricFieldInfo, "E22", startTime);
                if (getFileName(fileName, "E22")) {
                    // Only forecasts between start and end are returned. Fewer than cdqPoint rows
                    // simply give a shorter list.
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    forecastPowerUltraShortTermList.sort(Comparator.comparing(ForecastPowerUltraShortTermHis::getForecastTime));
                    // Three decimals with DecimalFormat's default HALF_EVEN rounding: a value of
                    // 12.3456 is written as "12.346".
                    DecimalFormat df = new DecimalFormat("0.000");
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (int i = 0; i < forecastPowerUltraShortTermList.size(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        // Values are formatted to strings here, unlike the short-term files, which
                        // pass the raw values.
                        map.put("ableValue", df.format(forecastPowerUltraShortTermList.get(i).getAbleValue()));
                        list.add(i, map);
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    // Capacity gets two fixed decimals: 49500 becomes "49500.00", with no grouping
                    // separator, unlike the default-pattern formatter used in the short-term
                    // files.
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    velocityContext.put("capacity", decimalFormat.format(electricFieldInfo.getCapacity()));
                    // Both times come from the window start and use a space separator, unlike the
                    // underscore form in generateE87File.
                    velocityContext.put("time", DateFormatUtils.format(startTime, "yyyy-MM-dd HH:mm:ss"));
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd HH:mm"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // As elsewhere, the caller's original date is passed on, not systemDate.
                    super.copyUploadFile(writer, file, FileTypeEnum.E22.name(), null, date);
                }
            } catch (Exception e) {
                log.error("超短期集控文件生成失败", e);
            }
        } else {
            log.error("超短期集控上报模板不存在!");
        }
    }

    /**
     * Writes one NWP file for the days after the reference date. Each NWP record expands into four
     * height rows.
     */
    private void generateE24File(Date date) {
        // A different template from generateE113File, which builds the same rows but formats
        // temperature and humidity differently.
        Template template = velocityEngine.getTemplate(vmsPath + "/NWP72_JK.vm");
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
            // Number of days covered, from parameter FILE_NWP_DAYS with text default "3". It is
            // read outside the try block.
            int fileNwpDays = super.getTranSysParameter("FILE_NWP_DAYS", "3");
            try {
                // Starts at midnight of D+1 with no 15-minute offset, unlike the power forecast
                // windows.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                // Ends one second before the end of day D+fileNwpDays as given by getDayLastTime.
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, fileNwpDays).getTime()) - 1000;

                // Named by the midnight start; a rejected name skips the NWP query.
                String fileName = e21UploadFileRuleService.getFileNameRule(electricFieldInfo, "E24", startTime);
                if (getFileName(fileName, "E24")) {
                    VelocityContext velocityContext = new VelocityContext();
                    // An empty result still produces a file, with an empty vList.
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime, endTime);
                    // Sorting by preTime fixes the order that the 1-based time index below depends
                    // on.
                    nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));

                    // Used only to round the random offsets to two decimals before they become
                    // BigDecimals.
                    DecimalFormat df = new DecimalFormat("0.00");
                    List<Map<String, Object>> list = new ArrayList<>();
                    Map<String, Object> map1 = null;
                    // Each record yields rows for heights 100, 70, 30 and 10, in that order. All
                    // four share the record's 1-based position as time, so N records give 4N rows,
                    // and preTime itself never reaches the template.
                    for (int i = 0; i < nwpDataList.size(); i++) {
                        map1 = new HashMap<>();
                        // time is the record's position in the sorted list, not a clock value; the
                        // third record's rows all carry 3.
                        map1.put("time", i + 1);
                        // Height is a string, while the time index is an Integer.
                        map1.put("gd", "100");
                        // Wind speed and direction come from the getters for the matching height;
                        // the other heights the record may hold are not used.
                        map1.put("ws", nwpDataList.get(i).getWs100());
                        map1.put("wd", nwpDataList.get(i).getWd100());
                        // On the 100, 70 and 30 rows, t is lowered by a random amount in [0, 0.5]
                        // and rh by one in [1, 5], each rounded to two decimals by the formatter.
                        // The 10 row carries the stored values.
                        map1.put("t", nwpDataList.get(i).getT().subtract(new BigDecimal(df.format(Math.random() * 0.5))));
                        map1.put("rh", nwpDataList.get(i).getRh().subtract(new BigDecimal(df.format((Math.random() * 4) + 1))));
                        // Pressure is copied unchanged onto all four rows of a record.
                        map1.put("p", nwpDataList.get(i).getPressure());
                        list.add(map1);

                        // The 70 m row follows the same pattern, with its own random draws for t
                        // and rh.
                        map1 = new HashMap<>();
                        map1.put("time", i + 1);
                        map1.put("gd", "70");
                        map1.put("ws", nwpDataList.get(i).getWs70());
                        map1.put("wd", nwpDataList.get(i).getWd70());
                        map1.put("t", nwpDataList.get(i).getT().subtract(new BigDecimal(df.format(Math.random() * 0.5))));
                        map1.put("rh", nwpDataList.get(i).getRh().subtract(new BigDecimal(df.format((Math.random() * 4) + 1))));
                        map1.put("p", nwpDataList.get(i).getPressure());
                        list.add(map1);

                        // The 30 m row, again with fresh random draws.
                        map1 = new HashMap<>();
                        map1.put("time", i + 1);
                        map1.put("gd", "30");
                        map1.put("ws", nwpDataList.get(i).getWs30());
                        map1.put("wd", nwpDataList.get(i).getWd30());
                        map1.put("t", nwpDataList.get(i).getT().subtract(new BigDecimal(df.format(Math.random() * 0.5))));
                        map1.put("rh", nwpDataList.get(i).getRh().subtract(new BigDecimal(df.format((Math.random() * 4) + 1))));
                        map1.put("p", nwpDataList.get(i).getPressure());
                        list.add(map1);


                        // The last row for each record is at 10 m.
                        map1 = new HashMap<>();
                        map1.put("time", i + 1);
                        map1.put("gd", "10");
                        map1.put("ws", nwpDataList.get(i).getWs10());
                        map1.put("wd", nwpDataList.get(i).getWd10());
                        map1.put("t", nwpDataList.get(i).getT());
                        map1.put("rh", nwpDataList.get(i).getRh());
                        map1.put("p", nwpDataList.get(i).getPressure());
                        list.add(map1);
                    }
                    // Created only after all rows are built, so an exception from a null field in
                    // any record leaves no file.
                    File file = super.createTempFile(fileName);
                    // The list goes to the template in record order, with the height order within
                    // each record kept.
                    velocityContext.put("vList", list);
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E24.name(), null, date);
                }
            } catch (Exception e) {
                log.error("72NWP集控文件生成失败", e);
            }
        } else {
            log.error("72NWP集控上报模板不存在!");
        }
    }

    /**
     * Writes one wind-tower file for the 5-minute window just before the reference time, using the
     * first tower flagged for reporting.
     */
    private void generateE23File(Date date) {
        // Uses the tower template that carries 10, 30, 50, 70 m and hub-height values.
        Template template = velocityEngine.getTemplate(vmsPath + "/CFT_JK.vm");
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
                    // The start is taken from the reference time minus 5 minutes, passed to
                    // getMomentTime with a 5-minute step.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000, 1, 5 * 60 * 1000);
                } catch (Exception e) {
                    log.error("测风塔文件生成时刻步长错误", e);
                    // If getMomentTime throws any exception, the window falls back to midnight of
                    // the reference day.
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // The window is 5 minutes less one second: a start of 10:05:00 ends at 10:09:59.
                Long endTime = startTime + 5 * 60 * 1000 - 1000;
                // Named by the window end plus one second, which is start plus 5 minutes, so the
                // 10:05 window is named 10:10.
                String fileName = e21UploadFileRuleService.getFileNameRule(electricFieldInfo, "E23", endTime + 1000);
                if (getFileName(fileName, "E23")) {

                    // All towers are loaded and then filtered in memory on their report flag.
                    List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                    // Only the first tower that passes the filter is used; other flagged towers
                    // are ignored.
                    List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    // With no flagged tower, no file is written and only an info line is logged.
                    if (!filterWindTowerInfoList.isEmpty()) {
                        // The tower id is used as the equipment number in the readings query.
                        Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId();
                        // 要上报的测风塔
                        List<WindTowerStatusData> windTowerStatusDataList = windTowerStatusDataRepository.findByEquipmentNoAndTimeBetween(uploadWindTowerId, new Date(startTime), new Date(endTime));
                        // Used only to round the random offsets to two decimals.
                        DecimalFormat df = new DecimalFormat("0.00");
                        // Every value starts at zero. On the fallback path wsbzc, wsss, wsmax and
                        // wdss at every height keep this zero, because NWP supplies only averages.
                        BigDecimal ws10 = new BigDecimal(0);
                        BigDecimal wsbzc10 = new BigDecimal(0);
                        BigDecimal wsss10 = new BigDecimal(0);
                        BigDecimal wsmax10 = new BigDecimal(0);
                        BigDecimal wd10 = new BigDecimal(0);
                        BigDecimal wdss10 = new BigDecimal(0);
                        BigDecimal ws30 = new BigDecimal(0);
                        BigDecimal wsbzc30 = new BigDecimal(0);
                        BigDecimal wsss30 = new BigDecimal(0);
                        BigDecimal wsmax30 = new BigDecimal(0);
                        BigDecimal wd30 = new BigDecimal(0);
                        BigDecimal wdss30 = new BigDecimal(0);
                        BigDecimal ws50 = new BigDecimal(0);
                        BigDecimal wsbzc50 = new BigDecimal(0);
                        BigDecimal wsss50 = new BigDecimal(0);
                        BigDecimal wsmax50 = new BigDecimal(0);
                        BigDecimal wd50 = new BigDecimal(0);
                        BigDecimal wdss50 = new BigDecimal(0);
                        BigDecimal ws70 = new BigDecimal(0);
                        BigDecimal wsbzc70 = new BigDecimal(0);
                        BigDecimal wsss70 = new BigDecimal(0);
                        BigDecimal wsmax70 = new BigDecimal(0);
                        BigDecimal wd70 = new BigDecimal(0);
                        BigDecimal wdss70 = new BigDecimal(0);
                        BigDecimal wsHubHeight = new BigDecimal(0);
                        BigDecimal wsbzcHubHeight = new BigDecimal(0);
                        BigDecimal wsssHubHeight = new BigDecimal(0);
                        BigDecimal wsmaxHubHeight = new BigDecimal(0);
                        BigDecimal wdHubHeight = new BigDecimal(0);
                        BigDecimal wdssHubHeight = new BigDecimal(0);
                        BigDecimal t = new BigDecimal(0);
                        BigDecimal p = new BigDecimal(0);
                        BigDecimal rh = new BigDecimal(0);
                        // 无测风塔数据时取NWP数据并叠加随机值
                        if (windTowerStatusDataList.size() <= 0) {
                            // The NWP lookup time uses a 15-minute step, not the tower's 5-minute
                            // step.
                            Long nwpTime = null;
                            try {
                                // This is the reference time itself, not the window start, so a
                                // run at 10:07 aligns on its own 15-minute step.
                                nwpTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000);
                            } catch (Exception e) {
                                log.error("获取nwp时刻步长错误", e);
                                // If the step calculation throws, the lookup uses midnight of the
                                // reference day.
                                nwpTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                            }
                            // Between nwpTime and nwpTime matches only a record whose preTime
                            // equals that instant exactly.
                            List<Nwp> nwpList = nwpRepository.findByPreTimeBetween(nwpTime, nwpTime);
                            // With no matching record, all values stay zero and the offsets added
                            // below become the whole reading.
                            if (nwpList.size() > 0) {
                                Nwp nwpData = nwpList.get(0);
                                ws10 = nwpData.getWs10();
                                wd10 = nwpData.getWd10();
                                ws30 = nwpData.getWs30();
                                wd30 = nwpData.getWd30();
                                ws50 = nwpData.getWs50();
                                wd50 = nwpData.getWd50();
                                ws70 = nwpData.getWs70();
                                wd70 = nwpData.getWd70();
                                // Hub height takes the 70 m NWP speed and direction.
                                wsHubHeight = nwpData.getWs70();
                                wdHubHeight = nwpData.getWd70();
                                // Humidity, temperature and pressure are copied from the same
                                // record.
                                rh = nwpData.getRh();
                                t = nwpData.getT();
                                p = nwpData.getPressure();
                            }
                            // Each offset is drawn uniformly from a fixed band and rounded to two
                            // decimals by df, then added and set to scale 2 HALF_UP. An NWP ws10
                            // of 3.2 plus a draw of 2.456 (printed 2.46) gives 5.66. The 10 m
                            // speed band is 1 to 5.
                            BigDecimal ws10RandomValue = new BigDecimal(df.format((Math.random() * 4) + 1));
                            ws10 = ws10.add(ws10RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            // The remaining bands are wd10 40 to 60, ws30 6 to 10, wd30 70 to 90,
                            // ws50 16 to 20, wd50 130 to 150, ws70 31 to 35 and wd70 220 to 240.
                            BigDecimal wd10RandomValue = new BigDecimal(df.format((Math.random() * 20) + 40));
                            wd10 = wd10.add(wd10RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal ws30RandomValue = new BigDecimal(df.format((Math.random() * 4) + 6));
                            ws30 = ws30.add(ws30RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal wd30RandomValue = new BigDecimal(df.format((Math.random() * 20) + 70));
                            wd30 = wd30.add(wd30RandomValue).setScale(2,BigDecimal.ROUND_HALF_UP);

                            BigDecimal ws50RandomValue = new BigDecimal(df.format((Math.random() * 4) + 16));
                            ws50 = ws50.add(ws50RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal wd50RandomValue = new BigDecimal(df.format((Math.random() * 20) + 130));
                            wd50 = wd50.add(wd50RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal ws70RandomValue = new BigDecimal(df.format((Math.random() * 4) + 31));
                            ws70 = ws70.add(ws70RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal wd70RandomValue = new BigDecimal(df.format((Math.random() * 20) + 220));
                            wd70 = wd70.add(wd70RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);


                            // Hub height speed gets 70 to 74 and hub direction 250 to 270, on top
                            // of the 70 m NWP values copied above.
                            BigDecimal wsRandomValue = new BigDecimal(df.format((Math.random() * 4) + 70));
                            wsHubHeight = wsHubHeight.add(wsRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal wdRandomValue = new BigDecimal(df.format((Math.random() * 20) + 250));
                            wdHubHeight = wdHubHeight.add(wdRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            // Humidity gets 50 to 60 added.
                            BigDecimal rhRandomValue = new BigDecimal(df.format((Math.random() * 10) + 50));
                            rh = rh.add(rhRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            // Temperature gets 20 to 35 added.
                            BigDecimal tRandomValue = new BigDecimal(df.format((Math.random() * 15) + 20));
                            t = t.add(tRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            // Pressure gets 75 to 90 added. Each call draws fresh values, so two
                            // runs for the same window differ.
                            BigDecimal paRandomValue = new BigDecimal(df.format((Math.random() * 15) + 75));
                            p = p.add(paRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                        } else {
                            // Only the first returned reading is used. When several fall in the
                            // window, the repository's ordering decides which one.
                            WindTowerStatusData windTowerStatusData = windTowerStatusDataList.get(0);
                            ws10 = windTowerStatusData.getWsAve10();
                            wsbzc10 = windTowerStatusData.getWsSta10();
                            wsss10 = windTowerStatusData.getWsInst10();
                            wsmax10 = windTowerStatusData.getWsMax10();
                            wd10 = windTowerStatusData.getWdAve10();
                            wdss10 = windTowerStatusData.getWdInst10();
                            ws30 = windTowerStatusData.getWsAve30();
                            wsbzc30 = windTowerStatusData.getWsSta30();
                            wsss30 = windTowerStatusData.getWsInst30();
                            wsmax30 = windTowerStatusData.getWsMax30();
                            wd30 = windTowerStatusData.getWdAve30();
                            wdss30 = windTowerStatusData.getWdInst30();
                            ws50 = windTowerStatusData.getWsAve50();
                            wsbzc50 = windTowerStatusData.getWsSta50();
                            wsss50 = windTowerStatusData.getWsInst50();
                            wsmax50 = windTowerStatusData.getWsMax50();
                            wd50 = windTowerStatusData.getWdAve50();
                            wdss50 = windTowerStatusData.getWdInst50();
                            ws70 = windTowerStatusData.getWsAve70();
                            wsbzc70 = windTowerStatusData.getWsSta70();
                            wsss70 = windTowerStatusData.getWsInst70();
                            wsmax70 = windTowerStatusData.getWsMax70();
                            wd70 = windTowerStatusData.getWdAve70();
                            wdss70 = windTowerStatusData.getWdInst70();

                            // Hub height values come from the tower's own hub-height fields, not
                            // from the 70 m ones as on the NWP path.
                            wsHubHeight = windTowerStatusData.getWsAveHubHeight();
                            wsbzcHubHeight = windTowerStatusData.getWsStaHubHeight();
                            wsssHubHeight = windTowerStatusData.getWsInstHubHeight();
                            wsmaxHubHeight = windTowerStatusData.getWsMaxHubHeight();
                            wdHubHeight = windTowerStatusData.getWdAveHubHeight();
                            wdssHubHeight = windTowerStatusData.getWdInstHubHeight();

                            // Temperature, pressure and humidity use the instantaneous readings.
                            t = windTowerStatusData.getTInst();
                            p = windTowerStatusData.getPaInst();
                            rh = windTowerStatusData.getRhInst();
                        }
                        // The file is created only after one of the two branches has filled every
                        // value.
                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        // time and date come from the window start with underscores, while the
                        // file name uses the window end.
                        velocityContext.put("time", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm:ss"));
                        velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));

                        // Each key must match a variable in the template; a renamed key reaches
                        // the template as an undefined reference.
                        velocityContext.put("WS_10", ws10);
                        velocityContext.put("WS_BZC_10", wsbzc10);
                        velocityContext.put("WS_SS_10", wsss10);
                        velocityContext.put("WS_MAX_10", wsmax10);
                        velocityContext.put("WD_10", wd10);
                        velocityContext.put("WD_SS_10", wdss10);

                        velocityContext.put("WS_30", ws30);
                        velocityContext.put("WS_BZC_30", wsbzc30);
                        velocityContext.put("WS_SS_30", wsss30);
                        velocityContext.put("WS_MAX_30", wsmax30);
                        velocityContext.put("WD_30", wd30);
                        velocityContext.put("WD_SS_30", wdss30);

                        velocityContext.put("WS_50", ws50);
                        velocityContext.put("WS_BZC_50", wsbzc50);
                        velocityContext.put("WS_SS_50", wsss50);
                        velocityContext.put("WS_MAX_50", wsmax50);
                        velocityContext.put("WD_50", wd50);
                        velocityContext.put("WD_SS_50", wdss50);

                        velocityContext.put("WS_70", ws70);
                        velocityContext.put("WS_BZC_70", wsbzc70);
                        velocityContext.put("WS_SS_70", wsss70);
                        velocityContext.put("WS_MAX_70", wsmax70);
                        velocityContext.put("WD_70", wd70);
                        velocityContext.put("WD_SS_70", wdss70);

                        // Hub-height keys use mixed case, unlike the numeric heights.
                        velocityContext.put("WS_HubHeight", wsHubHeight);
                        velocityContext.put("WS_BZC_HubHeight", wsbzcHubHeight);
                        velocityContext.put("WS_SS_HubHeight", wsssHubHeight);
                        velocityContext.put("WS_MAX_HubHeight", wsmaxHubHeight);
                        velocityContext.put("WD_HubHeight", wdHubHeight);
                        velocityContext.put("WD_SS_HubHeight", wdssHubHeight);

                        // T, P and RH close the context; the station's fields are not passed to
                        // this template.
                        velocityContext.put("T", t);
                        velocityContext.put("P", p);
                        velocityContext.put("RH", rh);
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E23.name(), null, date);
                    } else {
                        // Logged at info level, not error, and the method returns without a file.
                        log.info("没有上报的测风塔,不能生成测风塔集控文件！");
                    }
                }
            } catch (Exception e) {
                log.error("测风塔集控文件生成失败", e);
            }
        } else {
            log.error("测风塔集控上报模板不存在!");
        }

    }

    /**
     * Writes one file of the previous day's active power, with one comma-separated string for each
     * sampled inverter or turbine.
     */
    private void generateE58File(Date date) {
        // A single template serves both the inverter and turbine branches; each unit becomes one
        // vList entry.
        Template template = velocityEngine.getTemplate(vmsPath + "/FJYBJ_D5000.vm");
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
                // 时刻
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, -1).getTime()) + 15 * 60 * 1000;
                // The window is day D-1 from 00:15 to its last moment plus 15 minutes, without the
                // one-second trim used elsewhere. The loops below step through it inclusively.
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, -1).getTime()) + 15 * 60 * 1000;
                // Named by the window start, 00:15 of the previous day.
                String fileName = e21UploadFileRuleService.getFileNameRule(electricFieldInfo, "E58", startTime);
                // Two fixed decimals for megawatt values.
                DecimalFormat df = new DecimalFormat("0.00");
                if (getFileName(fileName, "E58")) {
                    // A raw List of Map<String, String>, one entry per unit.
                    List vlist = new ArrayList<>();
                    // The text E1 of the station type selects the inverter branch; every other
                    // type goes to the turbine branch. A null station throws here, and the outer
                    // catch logs it.
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        // 光伏
                        List<InverterInfo> inverterInfoList = inverterInfoService.getAll();
                        // Inverters are filtered on their sample flag.
                        List<InverterInfo> inverterInfos = inverterInfoList.stream().filter(w -> w.getSample()).collect(Collectors.toList());
                        // With no sampled inverter, vList stays empty but the file is still
                        // written.
                        if (!inverterInfos.isEmpty()) {
                            // One query per sampled inverter, so the number of database calls
                            // grows with the unit count.
                            for (InverterInfo inverterInfo : inverterInfos) {
                                Map<String, String> map = new HashMap<>();
                                // Reads this inverter's readings for the whole window.
                                List<InverterStatusData> inverterStatusDataList = inverterStatusDataRepository.findByTimeBetweenAndEquipmentNo(new Date(startTime), new Date(endTime), inverterInfo.getId());
                                // The sort happens before grouping, so each time's list keeps
                                // ascending order; get(0) below takes the first reading at that
                                // exact time.
                                inverterStatusDataList.sort(Comparator.comparing(InverterStatusData::getTime));
                                // Groups by exact Date. The lookups below use new Date(tempTime),
                                // so only readings stamped exactly on a 15-minute step from
                                // startTime are found.
                                Map<Date, List<InverterStatusData>> dateListMap = inverterStatusDataList.stream().collect(Collectors.groupingBy(InverterStatusData::getTime));
                                // Accumulates values followed by commas; the last comma is removed
                                // after the loop.
                                String str = "";
                                // The loop is inclusive. When getDayLastTime returns 23:59:59 of
                                // D-1, the end is 00:14:59 of D, giving 96 slots from 00:15
                                // through 24:00.
                                for (Long tempTime = startTime; tempTime <= endTime; tempTime = tempTime + 15 * 60 * 1000) {
                                    List<InverterStatusData> tempData = dateListMap.get(new Date(tempTime));
                                    // A slot with no reading at that exact time is written as
                                    // 0.00.
                                    if (tempData == null) {
                                        // Missing slots keep the string at a fixed comma count, so
                                        // each position matches one 15-minute step.
                                        str += "0.00" + ",";
                                    } else {
                                        // Holds the formatted value for a slot that has a reading.
                                        String str1 = "";
                                        // 功率小于0,则直接赋0
                                        if (tempData.get(0).getActivePower() == null || tempData.get(0).getActivePower().floatValue() < 0) {
                                            // Null or negative power, in float terms, is written
                                            // as 0.00.
                                            str1 = "0.00";
                                        } else {
                                            // Kilowatts are converted to megawatts by dividing the
                                            // float value by 1000 and formatting to two decimals:
                                            // 1534.6 becomes 1.53.
                                            String value = df.format(tempData.get(0).getActivePower().floatValue() / 1000);
                                            str1 = tempData.get(0).getActivePower() == null || tempData.get(0).getActivePower().toString().equals("-99.00") ? "0.00" : value;
                                        }

                                        // Each slot adds its value and a comma.
                                        str += str1 + ",";
                                    }
                                }
                                // Drops the trailing comma left by the loop, so "0.00,1.53,"
                                // becomes "0.00,1.53".
                                if (str != null && str.length() != 0) {
                                    str = str.substring(0, str.length() - 1);
                                }
                                // Each unit is identified in the file by its backupA value.
                                map.put("ybgNo", inverterInfo.getBackupA());
                                // yg holds the full day's comma-joined values for this unit.
                                map.put("yg", str);
                                vlist.add(map);
                            }
                        }
                    } else {
                        // 风电
                        List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoService.getAll();
                        // Turbines are filtered on their sample flag, as the inverters are in the
                        // other branch.
                        List<WindTurbineInfo> windTurbineInfos = windTurbineInfoList.stream().filter(w -> w.getSample()).collect(Collectors.toList());
                        if (!windTurbineInfos.isEmpty()) {
                            for (WindTurbineInfo windTurbineInfo : windTurbineInfos) {
                                Map<String, String> map = new HashMap<>();
                                // Reads this turbine's readings for the whole window, one query
                                // per turbine.
                                List<WindTurbineStatusData> windTurbineStatusDataList = windTurbineStatusDataRepository.findByTimeBetweenAndEquipmentNo(new Date(startTime), new Date(endTime), windTurbineInfo.getId());
                                windTurbineStatusDataList.sort(Comparator.comparing(WindTurbineStatusData::getTime));
                                // Same exact-time grouping as the inverter branch, so off-step
                                // timestamps are never matched.
                                Map<Date, List<WindTurbineStatusData>> dateListMap = windTurbineStatusDataList.stream().collect(Collectors.groupingBy(WindTurbineStatusData::getTime));

                                // Starts empty and gains one value and one comma per slot.
                                String str = "";
                                // Same inclusive 15-minute loop as the inverter branch.
                                for (Long tempTime = startTime; tempTime <= endTime; tempTime = tempTime + 15 * 60 * 1000) {
                                    List<WindTurbineStatusData> tempData = dateListMap.get(new Date(tempTime));
                                    // A missing slot is written as 0.00.
                                    if (tempData == null) {
                                        str += "0.00" + ",";
                                    } else {
                                        // 单位从kw转为MW
                                        String value = tempData.get(0).getActivePower() == null ? "0.00" : df.format(tempData.get(0).getActivePower().floatValue() / 1000);
                                        // Only null power or power whose toString is exactly
                                        // -99.00 becomes 0.00. Other negative power is written as
                                        // is, so -50 kW becomes -0.05.
                                        String str1 = tempData.get(0).getActivePower() == null || tempData.get(0).getActivePower().toString().equals("-99.00") ? "0.00" : value;
                                        str += str1 + ",";
                                    }
                                }
                                if (str != null && str.length() != 0) {
                                    str = str.substring(0, str.length() - 1);
                                }
                                // Each turbine is identified by its backupA value.
                                map.put("ybgNo", windTurbineInfo.getBackupA());
                                map.put("yg", str);
                                vlist.add(map);
                            }
                        }
                    }

                    // Written even when no unit is sampled, with an empty vList.
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    // vList holds one map per unit in the order the info service returned them.
                    velocityContext.put("vList", vlist);
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // The caller's original date is passed on.
                    super.copyUploadFile(writer, file, FileTypeEnum.E58.name(), null, date);
                }
            } catch (Exception e) {
                log.error("样板机D5000文件生成失败", e);
            }
        } else {
            log.error("样板机D5000上报模板不存在!");
        }
    }

    /**
     * Writes one short-term file over a fixed three days after the reference date, ignoring
     * FILE_FORECAST_DAYS.
     */
    private void generateE86File(Date date) {
        // This template also takes the station sign.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ_LYJK.vm");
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
            // The day count is fixed here and not read from a system parameter.
            int dqDays = 3;
            try {
                // The window starts at midnight of D+1 and ends one second before the end of D+3.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                // Unlike generateE21File, this window has no 15-minute offset; the offset is added
                // in the query below.
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) - 1000;
                // Named by the midnight start, not the first forecast slot.
                String fileName = e21UploadFileRuleService.getFileNameRule(electricFieldInfo, "E86", startTime);
                if (getFileName(fileName, "E86")) {
                    // The query is moved 15 minutes later at both ends. It reads the same
                    // 00:15-based range as generateE21File while the name keeps the midnight
                    // start.
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime + 15 * 60 * 1000, endTime + 15 * 60 * 1000);
                    forecastPowerShortTermHisList.sort(Comparator.comparing(ForecastPowerShortTermHis::getForecastTime));
                    // Default locale pattern, so a capacity of 49500.5 prints as "49,500.5" in an
                    // English locale.
                    DecimalFormat df = new DecimalFormat();
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (int i = 0; i < forecastPowerShortTermHisList.size(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        // Values are passed unformatted.
                        map.put("ableValue", forecastPowerShortTermHisList.get(i).getAbleValue());
                        list.add(i, map);
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    // time is the run time; date is the run day at _00:00.
                    velocityContext.put("time", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("date", DateFormatUtils.format(systemDate, "yyyy-MM-dd") + "_00:00");
                    // Dereferences the station; a null station is caught by the outer catch.
                    velocityContext.put("capacity", df.format(electricFieldInfo.getCapacity()));
                    velocityContext.put("vList", list);
                    // sign comes from the station record, alongside netSubstationName below.
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E86.name(), null, date);
                }
            } catch (Exception e) {
                log.error("短期客户甲集控文件生成失败", e);
            }
        } else {
            log.error("短期客户甲集控上报模板不存在!");
        }
    }

    /**
     * Same ultra-short-term window and formatting as generateE22File, written with a template that
     * also takes the station sign and uses underscored times.
     */
    private void generateE87File(Date date) {
        // A different template from generateE22File and generateE224File.
        Template template = velocityEngine.getTemplate(vmsPath + "/CDQ_LYJK.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // Points and lead minutes come from the same parameters as generateE22File.
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
            Date systemDate = new Date();
            // 测试使用自定义时间
            if (date != null) {
                // As in generateE22File, an explicit date raises cdqUpMin to the next multiple of
                // 15 above it: 10 becomes 15, 15 becomes 30.
                systemDate = date;
                // 手动生成文件时再加15分钟
                cdqUpMin = ((cdqUpMin / 15) + 1) * 15;
            }
            try {
                // The reference time plus 15 minutes and cdqUpMin minutes, aligned by
                // getMomentTime on a 15-minute step. The int multiplication is exact below 35,791
                // minutes.
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 15 * 60 * 1000 + cdqUpMin * 1000 * 60, 1, 15 * 60 * 1000);
                // With 16 points, a start of 10:30 ends at 14:29:59.
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000;

                String fileName = e21UploadFileRuleService.getFileNameRule(electricFieldInfo, "E87", startTime);
                if (getFileName(fileName, "E87")) {
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    forecastPowerUltraShortTermList.sort(Comparator.comparing(ForecastPowerUltraShortTermHis::getForecastTime));
                    // Three decimals, HALF_EVEN: 12.3455 becomes "12.346" only when its double
                    // value lies above the halfway point, so exact ties round to even.
                    DecimalFormat df = new DecimalFormat("0.000");
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (int i = 0; i < forecastPowerUltraShortTermList.size(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("ableValue", df.format(forecastPowerUltraShortTermList.get(i).getAbleValue()));
                        list.add(i, map);
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    // sign dereferences the station; a null station is caught by the outer catch.
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    velocityContext.put("capacity", decimalFormat.format(electricFieldInfo.getCapacity()));
                    // Both times come from the window start with an underscore separator.
                    velocityContext.put("time", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E87.name(), null, date);
                }
            } catch (Exception e) {
                log.error("超短期集控文件生成失败", e);
            }
        } else {
            log.error("超短期集控上报模板不存在!");
        }
    }

    /**
     * Same flow as generateE23File, for a template that also carries 60, 80, 90 and 100 m readings
     * and the station sign.
     */
    private void generateE88File(Date date) {
        // This template needs every height key set below, even those that stay zero.
        Template template = velocityEngine.getTemplate(vmsPath + "/CFT_LYJK.vm");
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
                    // The window start uses the reference time minus 5 minutes on a 5-minute step.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000, 1, 5 * 60 * 1000);
                } catch (Exception e) {
                    log.error("测风塔文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // Window of 5 minutes less one second.
                Long endTime = startTime + 5 * 60 * 1000 - 1000;
                // Named by the window end, start plus 5 minutes.
                String fileName = e21UploadFileRuleService.getFileNameRule(electricFieldInfo, "E88", endTime + 1000);
                if (getFileName(fileName, "E88")) {

                    List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                    // Only the first tower with the report flag is used.
                    List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if (!filterWindTowerInfoList.isEmpty()) {
                        // The tower id is the equipment number for the readings query.
                        Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId();
                        // 要上报的测风塔
                        List<WindTowerStatusData> windTowerStatusDataList = windTowerStatusDataRepository.findByEquipmentNoAndTimeBetween(uploadWindTowerId, new Date(startTime), new Date(endTime));
                        // Used only to round the random offsets.
                        DecimalFormat df = new DecimalFormat("0.00");
                        // Every value starts at zero; on the fallback path the sub-values at every
                        // height and all 60 m values stay zero.
                        BigDecimal ws10 = new BigDecimal(0);
                        BigDecimal wsbzc10 = new BigDecimal(0);
                        BigDecimal wsss10 = new BigDecimal(0);
                        BigDecimal wsmax10 = new BigDecimal(0);
                        BigDecimal wd10 = new BigDecimal(0);
                        BigDecimal wdss10 = new BigDecimal(0);
                        BigDecimal ws30 = new BigDecimal(0);
                        BigDecimal wsbzc30 = new BigDecimal(0);
                        BigDecimal wsss30 = new BigDecimal(0);
                        BigDecimal wsmax30 = new BigDecimal(0);
                        BigDecimal wd30 = new BigDecimal(0);
                        BigDecimal wdss30 = new BigDecimal(0);
                        BigDecimal ws50 = new BigDecimal(0);
                        BigDecimal wsbzc50 = new BigDecimal(0);
                        BigDecimal wsss50 = new BigDecimal(0);
                        BigDecimal wsmax50 = new BigDecimal(0);
                        BigDecimal wd50 = new BigDecimal(0);
                        BigDecimal wdss50 = new BigDecimal(0);
                        // The 60 m values can only come from tower readings, since no 60 m NWP
                        // value is read below.
                        BigDecimal ws60 = new BigDecimal(0);
                        BigDecimal wsbzc60 = new BigDecimal(0);
                        BigDecimal wsss60 = new BigDecimal(0);
                        BigDecimal wsmax60 = new BigDecimal(0);
                        BigDecimal wd60 = new BigDecimal(0);
                        BigDecimal wdss60 = new BigDecimal(0);
                        BigDecimal ws70 = new BigDecimal(0);
                        BigDecimal wsbzc70 = new BigDecimal(0);
                        BigDecimal wsss70 = new BigDecimal(0);
                        BigDecimal wsmax70 = new BigDecimal(0);
                        BigDecimal wd70 = new BigDecimal(0);
                        BigDecimal wdss70 = new BigDecimal(0);
                        BigDecimal ws80 = new BigDecimal(0);
                        BigDecimal wsbzc80 = new BigDecimal(0);
                        BigDecimal wsss80 = new BigDecimal(0);
                        BigDecimal wsmax80 = new BigDecimal(0);
                        BigDecimal wd80 = new BigDecimal(0);
                        BigDecimal wdss80 = new BigDecimal(0);
                        BigDecimal ws90 = new BigDecimal(0);
                        BigDecimal wsbzc90 = new BigDecimal(0);
                        BigDecimal wsss90 = new BigDecimal(0);
                        BigDecimal wsmax90 = new BigDecimal(0);
                        BigDecimal wd90 = new BigDecimal(0);
                        BigDecimal wdss90 = new BigDecimal(0);
                        BigDecimal ws100 = new BigDecimal(0);
                        BigDecimal wsbzc100 = new BigDecimal(0);
                        BigDecimal wsss100 = new BigDecimal(0);
                        BigDecimal wsmax100 = new BigDecimal(0);
                        BigDecimal wd100 = new BigDecimal(0);
                        BigDecimal wdss100 = new BigDecimal(0);

                        BigDecimal wsHubHeight = new BigDecimal(0);
                        BigDecimal wsbzcHubHeight = new BigDecimal(0);
                        BigDecimal wsssHubHeight = new BigDecimal(0);
                        BigDecimal wsmaxHubHeight = new BigDecimal(0);
                        BigDecimal wdHubHeight = new BigDecimal(0);
                        BigDecimal wdssHubHeight = new BigDecimal(0);
                        BigDecimal t = new BigDecimal(0);
                        BigDecimal p = new BigDecimal(0);
                        BigDecimal rh = new BigDecimal(0);
                        // 无测风塔数据时取NWP数据并叠加随机值
                        if (windTowerStatusDataList.size() <= 0) {
                            // The NWP lookup time uses a 15-minute step from the reference time.
                            Long nwpTime = null;
                            try {
                                // If this throws, the lookup falls back to midnight of the
                                // reference day.
                                nwpTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000);
                            } catch (Exception e) {
                                log.error("获取nwp时刻步长错误", e);
                                nwpTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                            }

                            // Matches only a record whose preTime equals nwpTime exactly; with
                            // none, the offsets alone form the reading.
                            List<Nwp> nwpList = nwpRepository.findByPreTimeBetween(nwpTime, nwpTime);
                            if (nwpList.size() > 0) {
                                Nwp nwpData = nwpList.get(0);
                                ws10 = nwpData.getWs10();
                                wd10 = nwpData.getWd10();
                                ws30 = nwpData.getWs30();
                                wd30 = nwpData.getWd30();
                                ws50 = nwpData.getWs50();
                                wd50 = nwpData.getWd50();
                                ws70 = nwpData.getWs70();
                                wd70 = nwpData.getWd70();
                                // The 80, 90 and 100 m NWP values are copied but get no offset
                                // below, so they reach the file as the NWP gives them.
                                ws80 = nwpData.getWs80();
                                wd80 = nwpData.getWd80();
                                ws90 = nwpData.getWs90();
                                wd90 = nwpData.getWd90();
                                ws100 = nwpData.getWs100();
                                wd100 = nwpData.getWd100();
                                // Hub height takes the 70 m NWP speed and direction, as in
                                // generateE23File.
                                wsHubHeight = nwpData.getWs70();
                                wdHubHeight = nwpData.getWd70();
                                rh = nwpData.getRh();
                                t = nwpData.getT();
                                p = nwpData.getPressure();
                            }
                            // Same bands as generateE23File: ws10 1 to 5, wd10 40 to 60, ws30 6 to
                            // 10, wd30 70 to 90, ws50 16 to 20, wd50 130 to 150, ws70 31 to 35,
                            // wd70 220 to 240. Each draw is rounded to two decimals, and each sum
                            // is set to scale 2 HALF_UP.
                            BigDecimal ws10RandomValue = new BigDecimal(df.format((Math.random() * 4) + 1));
                            ws10 = ws10.add(ws10RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal wd10RandomValue = new BigDecimal(df.format((Math.random() * 20) + 40));
                            wd10 = wd10.add(wd10RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal ws30RandomValue = new BigDecimal(df.format((Math.random() * 4) + 6));
                            ws30 = ws30.add(ws30RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal wd30RandomValue = new BigDecimal(df.format((Math.random() * 20) + 70));
                            wd30 = wd30.add(wd30RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal ws50RandomValue = new BigDecimal(df.format((Math.random() * 4) + 16));
                            ws50 = ws50.add(ws50RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal wd50RandomValue = new BigDecimal(df.format((Math.random() * 20) + 130));
                            wd50 = wd50.add(wd50RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal ws70RandomValue = new BigDecimal(df.format((Math.random() * 4) + 31));
                            ws70 = ws70.add(ws70RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal wd70RandomValue = new BigDecimal(df.format((Math.random() * 20) + 220));
                            wd70 = wd70.add(wd70RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);


                            // Hub speed gets 70 to 74, hub direction 250 to 270, humidity 50 to
                            // 60, temperature 20 to 35 and pressure 75 to 90 added.
                            BigDecimal wsRandomValue = new BigDecimal(df.format((Math.random() * 4) + 70));
                            wsHubHeight = wsHubHeight.add(wsRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal wdRandomValue = new BigDecimal(df.format((Math.random() * 20) + 250));
                            wdHubHeight = wdHubHeight.add(wdRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal rhRandomValue = new BigDecimal(df.format((Math.random() * 10) + 50));
                            rh = rh.add(rhRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal tRandomValue = new BigDecimal(df.format((Math.random() * 15) + 20));
                            t = t.add(tRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal paRandomValue = new BigDecimal(df.format((Math.random() * 15) + 75));
                            p = p.add(paRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                        } else {
                            // Only the first reading in the window is used; the repository's order
                            // decides which one.
                            WindTowerStatusData windTowerStatusData = windTowerStatusDataList.get(0);
                            ws10 = windTowerStatusData.getWsAve10();
                            wsbzc10 = windTowerStatusData.getWsSta10();
                            wsss10 = windTowerStatusData.getWsInst10();
                            wsmax10 = windTowerStatusData.getWsMax10();
                            wd10 = windTowerStatusData.getWdAve10();
                            wdss10 = windTowerStatusData.getWdInst10();
                            ws30 = windTowerStatusData.getWsAve30();
                            wsbzc30 = windTowerStatusData.getWsSta30();
                            wsss30 = windTowerStatusData.getWsInst30();
                            wsmax30 = windTowerStatusData.getWsMax30();
                            wd30 = windTowerStatusData.getWdAve30();
                            wdss30 = windTowerStatusData.getWdInst30();
                            ws50 = windTowerStatusData.getWsAve50();
                            wsbzc50 = windTowerStatusData.getWsSta50();
                            wsss50 = windTowerStatusData.getWsInst50();
                            wsmax50 = windTowerStatusData.getWsMax50();
                            wd50 = windTowerStatusData.getWdAve50();
                            wdss50 = windTowerStatusData.getWdInst50();
                            // The 60 m values are filled only on this path.
                            ws60 = windTowerStatusData.getWsAve60();
                            wsbzc60 = windTowerStatusData.getWsSta60();
                            wsss60 = windTowerStatusData.getWsInst60();
                            wsmax60 = windTowerStatusData.getWsMax60();
                            wd60 = windTowerStatusData.getWdAve60();
                            wdss60 = windTowerStatusData.getWdInst60();
                            ws70 = windTowerStatusData.getWsAve70();
                            wsbzc70 = windTowerStatusData.getWsSta70();
                            wsss70 = windTowerStatusData.getWsInst70();
                            wsmax70 = windTowerStatusData.getWsMax70();
                            wd70 = windTowerStatusData.getWdAve70();
                            wdss70 = windTowerStatusData.getWdInst70();
                            ws80 = windTowerStatusData.getWsAve80();
                            wsbzc80 = windTowerStatusData.getWsSta80();
                            wsss80 = windTowerStatusData.getWsInst80();
                            wsmax80 = windTowerStatusData.getWsMax80();
                            wd80 = windTowerStatusData.getWdAve80();
                            wdss80 = windTowerStatusData.getWdInst80();
                            ws90 = windTowerStatusData.getWsAve90();
                            wsbzc90 = windTowerStatusData.getWsSta90();
                            wsss90 = windTowerStatusData.getWsInst90();
                            wsmax90 = windTowerStatusData.getWsMax90();
                            wd90 = windTowerStatusData.getWdAve90();
                            wdss90 = windTowerStatusData.getWdInst90();
                            // The 100 m tower values replace the NWP-based ones only when a tower
                            // reading exists.
                            ws100 = windTowerStatusData.getWsAve100();
                            wsbzc100 = windTowerStatusData.getWsSta100();
                            wsss100 = windTowerStatusData.getWsInst100();
                            wsmax100 = windTowerStatusData.getWsMax100();
                            wd100 = windTowerStatusData.getWdAve100();
                            wdss100 = windTowerStatusData.getWdInst100();

                            // Hub height comes from the tower's own hub-height fields.
                            wsHubHeight = windTowerStatusData.getWsAveHubHeight();
                            wsbzcHubHeight = windTowerStatusData.getWsStaHubHeight();
                            wsssHubHeight = windTowerStatusData.getWsInstHubHeight();
                            wsmaxHubHeight = windTowerStatusData.getWsMaxHubHeight();
                            wdHubHeight = windTowerStatusData.getWdAveHubHeight();
                            wdssHubHeight = windTowerStatusData.getWdInstHubHeight();

                            t = windTowerStatusData.getTInst();
                            p = windTowerStatusData.getPaInst();
                            rh = windTowerStatusData.getRhInst();
                        }
                        // The file is created only after all values are set.
                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        // time and date come from the window start; the name uses the window end.
                        velocityContext.put("time", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm:ss"));
                        velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));

                        velocityContext.put("WS_10", ws10);
                        velocityContext.put("WS_BZC_10", wsbzc10);
                        velocityContext.put("WS_SS_10", wsss10);
                        velocityContext.put("WS_MAX_10", wsmax10);
                        velocityContext.put("WD_10", wd10);
                        velocityContext.put("WD_SS_10", wdss10);

                        velocityContext.put("WS_30", ws30);
                        velocityContext.put("WS_BZC_30", wsbzc30);
                        velocityContext.put("WS_SS_30", wsss30);
                        velocityContext.put("WS_MAX_30", wsmax30);
                        velocityContext.put("WD_30", wd30);
                        velocityContext.put("WD_SS_30", wdss30);

                        velocityContext.put("WS_50", ws50);
                        velocityContext.put("WS_BZC_50", wsbzc50);
                        velocityContext.put("WS_SS_50", wsss50);
                        velocityContext.put("WS_MAX_50", wsmax50);
                        velocityContext.put("WD_50", wd50);
                        velocityContext.put("WD_SS_50", wdss50);

                        // The 60 m keys are always present, zero on the NWP path.
                        velocityContext.put("WS_60", ws60);
                        velocityContext.put("WS_BZC_60", wsbzc60);
                        velocityContext.put("WS_SS_60", wsss60);
                        velocityContext.put("WS_MAX_60", wsmax60);
                        velocityContext.put("WD_60", wd60);
                        velocityContext.put("WD_SS_60", wdss60);

                        velocityContext.put("WS_70", ws70);
                        velocityContext.put("WS_BZC_70", wsbzc70);
                        velocityContext.put("WS_SS_70", wsss70);
                        velocityContext.put("WS_MAX_70", wsmax70);
                        velocityContext.put("WD_70", wd70);
                        velocityContext.put("WD_SS_70", wdss70);

                        velocityContext.put("WS_80", ws80);
                        velocityContext.put("WS_BZC_80", wsbzc80);
                        velocityContext.put("WS_SS_80", wsss80);
                        velocityContext.put("WS_MAX_80", wsmax80);
                        velocityContext.put("WD_80", wd80);
                        velocityContext.put("WD_SS_80", wdss80);

                        velocityContext.put("WS_90", ws90);
                        velocityContext.put("WS_BZC_90", wsbzc90);
                        velocityContext.put("WS_SS_90", wsss90);
                        velocityContext.put("WS_MAX_90", wsmax90);
                        velocityContext.put("WD_90", wd90);
                        velocityContext.put("WD_SS_90", wdss90);

                        velocityContext.put("WS_100", ws100);
                        velocityContext.put("WS_BZC_100", wsbzc100);
                        velocityContext.put("WS_SS_100", wsss100);
                        velocityContext.put("WS_MAX_100", wsmax100);
                        velocityContext.put("WD_100", wd100);
                        velocityContext.put("WD_SS_100", wdss100);


                        velocityContext.put("WS_HubHeight", wsHubHeight);
                        velocityContext.put("WS_BZC_HubHeight", wsbzcHubHeight);
                        velocityContext.put("WS_SS_HubHeight", wsssHubHeight);
                        velocityContext.put("WS_MAX_HubHeight", wsmaxHubHeight);
                        velocityContext.put("WD_HubHeight", wdHubHeight);
                        velocityContext.put("WD_SS_HubHeight", wdssHubHeight);

                        velocityContext.put("T", t);
                        velocityContext.put("P", p);
                        velocityContext.put("RH", rh);
                        // Dereferences the station after all readings are set; a null station
                        // throws here and the outer catch logs it, so no file is written.
                        velocityContext.put("sign", electricFieldInfo.getSign());

                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E88.name(), null, date);
                    } else {
                        // No flagged tower means no file, with only an info line logged.
                        log.info("没有上报的测风塔,不能生成测风塔客户甲集控文件！");
                    }
                }
            } catch (Exception e) {
                // Any exception after the template is loaded ends this run.
                log.error("测风塔客户甲集控文件生成失败", e);
            }
        } else {
            log.error("测风塔客户甲集控上报模板不存在!");
        }
    }

    /**
     * Writes one turbine file for the 5-minute window before the reference time, with one row per
     * turbine flagged for reporting.
     */
    private void generateE89File(Date date) {
        // This template takes per-turbine rows plus the station sign, capacity and two time
        // stamps.
        Template template = velocityEngine.getTemplate(vmsPath + "/FJ_LYJK.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // With no explicit date, the current time sets the window.
            Date systemDate = new Date();
            // 测试使用自定义时间
            if (date != null) {
                // An explicit date is used as is; no lead minutes apply to this file.
                systemDate = date;
            }
            try {
                Long startTime;
                try {
                    // Only ServiceException leads to the midnight fallback. Any other exception
                    // skips to the outer catch, and no file is written.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000, 1, 5 * 60 * 1000);
                } catch (ServiceException e) {
                    log.error("风机文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // Five minutes less one second: a start of 10:05:00 ends at 10:09:59.
                Long endTime = startTime + 5 * 60 * 1000 - 1000;

                // Named by the window end plus one second, start plus 5 minutes.
                String fileName = e21UploadFileRuleService.getFileNameRule(electricFieldInfo, "E89", endTime + 1000);
                if (getFileName(fileName, "E89")) {
                    // All turbines are loaded and filtered below on their report flag; the sample
                    // flag is only copied into each row.
                    List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoService.getAll();
                    // Readings for all turbines in the window are read in one query and matched
                    // per turbine in memory.
                    List<WindTurbineStatusData> windTurbineStatusDataList = windTurbineStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
                    // Turbines without the report flag get no row at all.
                    List<WindTurbineInfo> filterWindTurbineInfoList = windTurbineInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    List<Map<String, Object>> fanList = new ArrayList<>();
                    // Rows follow the order in which the info service returned the turbines.
                    for (WindTurbineInfo windTurbineInfo : filterWindTurbineInfoList) {
                        Map<String, Object> map = new HashMap<>();
                        // order is the turbine's id, not a running counter.
                        map.put("order", windTurbineInfo.getId());
                        map.put("modelNumber", windTurbineInfo.getModelNumber());
                        // Every row carries the station's coordinates. A null station throws here,
                        // and the outer catch logs it.
                        map.put("longitude", electricFieldInfo.getLongitude());
                        map.put("latitude", electricFieldInfo.getLatitude());
                        // The sample flag is written as the text "1" or "0".
                        map.put("sample", windTurbineInfo.getSample() ? "1" : "0");
                        // Matches by equals on the boxed id against equipmentNo, so the id and
                        // equipmentNo types must agree for a match.
                        List<WindTurbineStatusData> filterWindTurbineStatusDataList = windTurbineStatusDataList.stream().filter(w -> windTurbineInfo.getId().equals(w.getEquipmentNo())).collect(Collectors.toList());
                        // The first matching reading fills the row; when several fall in the
                        // window, the query's order decides which.
                        if (filterWindTurbineStatusDataList.size() != 0) {
                            WindTurbineStatusData windTurbineStatusData = filterWindTurbineStatusDataList.get(0);
                            map.put("status", windTurbineStatusData.getStatus());
                            map.put("NbqActivePower", windTurbineStatusData.getActivePower());
                            map.put("NbqReActivePower", windTurbineStatusData.getReactivePower());
                            map.put("WS", windTurbineStatusData.getWs());
                            map.put("WX", windTurbineStatusData.getWd());
                        } else {
                            // A turbine with no reading in the window gets zeros for status,
                            // power, reactive power, speed and direction.
                            map.put("status", 0);
                            map.put("NbqActivePower", 0);
                            map.put("NbqReActivePower", 0);
                            map.put("WS", 0);
                            map.put("WX", 0);
                        }
                        // APV, NbqDailyOutPut and UOF are written as 0 for every turbine.
                        map.put("APV", 0);
                        map.put("NbqDailyOutPut", 0);
                        map.put("UOF", 0);
                        fanList.add(map);
                    }

                    // Created after all rows are built, so a failure while building leaves no
                    // file.
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", fanList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    // Capacity is passed unformatted, unlike the two-decimal capacity in the
                    // ultra-short-term files.
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // Both times are the window end. A start of 10:05 gives currentTime _10:10:00,
                    // built by appending ":00" to the minute form.
                    velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm") + ":00");
                    // uploadTime is the same instant without seconds, _10:10.
                    velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E89.name(), null, date);
                }
            } catch (Exception e) {
                log.error("风机文件生成失败", e);
            }
        } else {
            log.error("风机上报模板不存在!");
        }

    }

    /**
     * Builds the same four-height NWP rows as generateE24File, but the temperature and humidity on
     * the upper rows become two-decimal strings, and the template also gets the station sign.
     */
    private void generateE113File(Date date) {
        // A different template from generateE24File.
        Template template = velocityEngine.getTemplate(vmsPath + "/NWP72_LY.vm");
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
            // Number of days from FILE_NWP_DAYS, text default "3", read outside the try block.
            int fileNwpDays = super.getTranSysParameter("FILE_NWP_DAYS", "3");
            try {
                // Same midnight-based window as generateE24File.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, fileNwpDays).getTime()) - 1000;

                String fileName = e21UploadFileRuleService.getFileNameRule(electricFieldInfo, "E113", startTime);
                if (getFileName(fileName, "E113")) {
                    VelocityContext velocityContext = new VelocityContext();
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime, endTime);
                    // Sorting fixes the 1-based time index given to each group of four rows.
                    nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));

                    List<Map<String, Object>> list = new ArrayList<>();
                    Map<String, Object> map1 = null;
                    DecimalFormat df = new DecimalFormat("0.00");
                    // Each record gives rows at 100, 70, 30 and 10 m sharing the index i + 1.
                    for (int i = 0; i < nwpDataList.size(); i++) {
                        map1 = new HashMap<>();
                        map1.put("time", i + 1);
                        map1.put("gd", "100");
                        map1.put("ws", nwpDataList.get(i).getWs100());
                        map1.put("wd", nwpDataList.get(i).getWd100());
                        // The unrounded random BigDecimal is subtracted first, and the difference
                        // is formatted with df. A t of 21.3 minus a draw of 0.2371 gives the
                        // string "21.06".
                        map1.put("t", df.format(nwpDataList.get(i).getT().subtract(new BigDecimal(Math.random() * 0.5))));
                        // Humidity loses a draw of 1 to 5, and the result is formatted to two
                        // decimals the same way.
                        map1.put("rh", df.format(nwpDataList.get(i).getRh().subtract(new BigDecimal((Math.random() * 4) + 1))));
                        // Pressure stays the record's own value on every row.
                        map1.put("p", nwpDataList.get(i).getPressure());
                        list.add(map1);

                        map1 = new HashMap<>();
                        map1.put("time", i + 1);
                        map1.put("gd", "70");
                        map1.put("ws", nwpDataList.get(i).getWs70());
                        map1.put("wd", nwpDataList.get(i).getWd70());
                        map1.put("t", df.format(nwpDataList.get(i).getT().subtract(new BigDecimal(Math.random() * 0.5))));
                        map1.put("rh", df.format(nwpDataList.get(i).getRh().subtract(new BigDecimal((Math.random() * 4) + 1))));
                        map1.put("p", nwpDataList.get(i).getPressure());
                        list.add(map1);

                        map1 = new HashMap<>();
                        map1.put("time", i + 1);
                        map1.put("gd", "30");
                        map1.put("ws", nwpDataList.get(i).getWs30());
                        map1.put("wd", nwpDataList.get(i).getWd30());
                        map1.put("t", df.format(nwpDataList.get(i).getT().subtract(new BigDecimal(Math.random() * 0.5))));
                        map1.put("rh", df.format(nwpDataList.get(i).getRh().subtract(new BigDecimal((Math.random() * 4) + 1))));
                        map1.put("p", nwpDataList.get(i).getPressure());
                        list.add(map1);


                        // The 10 m row keeps the stored BigDecimal temperature and humidity, so
                        // its types differ from the three rows above.
                        map1 = new HashMap<>();
                        map1.put("time", i + 1);
                        map1.put("gd", "10");
                        map1.put("ws", nwpDataList.get(i).getWs10());
                        map1.put("wd", nwpDataList.get(i).getWd10());
                        // These are the unaltered record values, with no random draw.
                        map1.put("t", nwpDataList.get(i).getT());
                        map1.put("rh", nwpDataList.get(i).getRh());
                        map1.put("p", nwpDataList.get(i).getPressure());
                        list.add(map1);
                    }
                    File file = super.createTempFile(fileName);
                    velocityContext.put("vList", list);
                    // Dereferences the station after all rows are built; a null station is caught
                    // by the outer catch.
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E113.name(), null, date);
                }
            } catch (Exception e) {
                log.error("72NWP客户甲集控文件生成失败", e);
            }
        } else {
            log.error("72NWP客户甲集控上报模板不存在!");
        }
    }

    /**
     * Groups short-term forecasts by the calendar day of their forecast time, keeping input order
     * within each day. A 00:00 point falls under the new day, unlike the 00:15-based blocks in
     * generateE1File.
     */
    private Map<String, List<ForecastPowerShortTermHis>> toMapByDate(List<ForecastPowerShortTermHis> forecastPowerShortTermHisList) {
        Map<String, List<ForecastPowerShortTermHis>> map = new HashMap<>();
        for (ForecastPowerShortTermHis forecastPowerShortTermHis : forecastPowerShortTermHisList) {
            // The day key is in yyyyMMdd form, in the JVM's default time zone.
            String date = DateFormatUtils.format(forecastPowerShortTermHis.getForecastTime(), "yyyyMMdd");
            // Creates an empty list the first time a day is seen, so each key maps to a non-null
            // list.
            map.computeIfAbsent(date, k -> new ArrayList<>());
            // The element is appended to that day's list, so order within a day follows the input
            // order.
            map.get(date).add(forecastPowerShortTermHis);
        }
        // HashMap keys come back in no set order, so a caller that needs days in sequence must
        // sort the keys.
        return map;
    }

    /**
     * Produces the same content as generateE21File under type code E223, with its own name rule
     * and the same template.
     */
    private void generateE223File(Date date) {
        // Same template as generateE21File.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ_JK.vm");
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
            // The day count is read outside the try block, text default "3".
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
            try {
                // Window from 00:15 on D+1 to 15 minutes after the end of D+dqDays, less a second.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime()) + 15 * 60 * 1000;
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) - 1000 + 15 * 60 * 1000;

                // Named by the window start; a rejected name skips the query.
                String fileName = e21UploadFileRuleService.getFileNameRule(electricFieldInfo, "E223", startTime);
                if (getFileName(fileName, "E223")) {
                    // Sorted by forecast time so the values reach the template in time order.
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    forecastPowerShortTermHisList.sort(Comparator.comparing(ForecastPowerShortTermHis::getForecastTime));
                    DecimalFormat df = new DecimalFormat();
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (int i = 0; i < forecastPowerShortTermHisList.size(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        // Values are passed unformatted, as in generateE21File.
                        map.put("ableValue", forecastPowerShortTermHisList.get(i).getAbleValue());
                        list.add(i, map);
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    // time is the run time; date is the run day at _00:00.
                    velocityContext.put("time", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("date", DateFormatUtils.format(systemDate, "yyyy-MM-dd") + "_00:00");
                    velocityContext.put("capacity", df.format(electricFieldInfo.getCapacity()));
                    velocityContext.put("vList", list);
                    velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E223.name(), null, date);
                }
            } catch (Exception e) {
                log.error("客户乙短期文件生成失败", e);
            }
        } else {
            log.error("客户乙短期上报模板不存在!");
        }
    }

    /**
     * Produces the same output as generateE22File under type E224, except that an explicit date is
     * first moved back by cdqUpMin minutes, which the start calculation then adds again.
     */
    private void generateE224File(Date date) {
        // Same template as generateE22File.
        Template template = velocityEngine.getTemplate(vmsPath + "/CDQ_JK.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // Number of points, default text "16".
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            // Lead minutes, default text "0"; unlike generateE22File, an explicit date does not
            // round it up.
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
            Date systemDate = new Date();
            // 测试使用自定义时间
            if (date != null) {
                // Moving the date back cancels the cdqUpMin added below. With cdqUpMin 10 and a
                // date of 10:07, systemDate becomes 09:57, and the start is taken from 10:22, the
                // same as date plus 15 minutes.
                systemDate = new Date(date.getTime() - cdqUpMin * 1000 * 60);
            }
            try {
                // With no explicit date, the clock plus 15 minutes plus cdqUpMin is aligned on a
                // 15-minute step, as in generateE22File.
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 15 * 60 * 1000 + cdqUpMin * 1000 * 60, 1, 15 * 60 * 1000);
                // With 16 points, a start of 10:30 ends at 14:29:59; the int product is exact
                // below 2,386 points.
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000;

                String fileName = e21UploadFileRuleService.getFileNameRule(electricFieldInfo, "E224", startTime);
                if (getFileName(fileName, "E224")) {
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    forecastPowerUltraShortTermList.sort(Comparator.comparing(ForecastPowerUltraShortTermHis::getForecastTime));
                    // Three decimals with HALF_EVEN rounding.
                    DecimalFormat df = new DecimalFormat("0.000");
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (int i = 0; i < forecastPowerUltraShortTermList.size(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("ableValue", df.format(forecastPowerUltraShortTermList.get(i).getAbleValue()));
                        list.add(i, map);
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    velocityContext.put("capacity", decimalFormat.format(electricFieldInfo.getCapacity()));
                    // Times come from the window start with a space separator, matching
                    // generateE22File since both use the same template.
                    velocityContext.put("time", DateFormatUtils.format(startTime, "yyyy-MM-dd HH:mm:ss"));
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd HH:mm"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E224.name(), null, date);
                }
            } catch (Exception e) {
                log.error("客户乙超短期文件生成失败", e);
            }
        } else {
            log.error("客户乙超短期上报模板不存在!");
        }
    }


}

/*
 * Builds one station's report files as text from Velocity templates, one private generator per
 * type code, chosen by generateFile. Each generator takes the given date as the reference time, or
 * the moment of the call when it is null. It resolves the station through the inherited
 * getElectricField, derives a time window, asks E15UploadFileRuleService for a file name, and goes
 * on only when the inherited getFileName check accepts that name. It then loads forecast power,
 * wind tower, NWP or weather station records, fills a VelocityContext and merges a template from
 * the vms/E15 resource folder into a StringWriter. That text goes with a temp file from
 * createTempFile, the type name and the caller's original date to copyUploadFile. Short-term types
 * work in whole days, ultra-short-term types in 15-minute steps, and tower and weather station
 * types in 5-minute slots; exceptions raised inside a generator's try block are logged and not
 * rethrown.
 */
package com.evravex.ipfcst.fileupload.service.E15;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.abst.AbstractForecastPowerBase;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.repository.NwpRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerStatusDataRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.CalculateHolidayFileDays;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E15UploadFileRuleService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Spring bean built by constructor injection. It answers IUploadFileService through
 * getUploadFileType and generateFile, and leans on BaseUploadFileService for the station, system
 * parameters, temp files, status lookups and copying output. Each generator keeps its window,
 * records and context in locals, so calls share nothing beyond the injected collaborators and
 * vmsPath.
 */
@Service
public class E15UploadFileService extends BaseUploadFileService implements IUploadFileService {

    private static final Logger log = LoggerFactory.getLogger(E15UploadFileService.class);

    /**
     * Folder from which every generator loads its template by file name, such as DQ.vm, CDQ.vm or
     * CFT.vm. It is computed once, when the instance is built, from FileUtil.getResourceBasePath,
     * so a later change to that base path is not picked up.
     */
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E15";

    /**
     * Loads a template by the full path made from vmsPath plus a file name; every generator asks
     * it again on each call rather than caching the Template.
     */
    private final VelocityEngine velocityEngine;

    /**
     * Source of short-term forecast history for a millisecond range [startTime, endTime]; used by
     * the E1, E21, E144, E145 and E146 generators.
     */
    private final ForecastPowerShortTermService forecastPowerShortTermService;

    /**
     * Source of ultra-short-term forecast history for a millisecond range; used by the E2, E22 and
     * E147 generators.
     */
    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;

    /**
     * Supplies every wind tower; the tower generators filter the result on the report flag and
     * take the first matching tower.
     */
    private final WindTowerInfoRepository windTowerInfoRepository;

    /**
     * Queried by tower id and a time range in the E23, E114 and E115 generators; E7 goes through
     * the inherited getWindTowerStatusData instead.
     */
    private final WindTowerStatusDataRepository windTowerStatusDataRepository;

    /**
     * NWP rows serve as the base values when a tower has no status row for the slot.
     */
    private final NwpRepository nwpRepository;

    /**
     * Builds each file name from the station, the type code and a reference millisecond time
     * chosen per generator.
     */
    private final E15UploadFileRuleService e15UploadFileRuleService;

    /**
     * Its calculateDQDataDays is called with the reference day by the E1, E144, E145 and E146
     * generators, and E1 uses the returned count as the last day offset of its window.
     */
    private final CalculateHolidayFileDays calculateHolidayFileDays;

    /**
     * Supplies the weather stations, filtered on the report flag by generateE6File.
     */
    private final WeatherStationInfoRepository weatherStationInfoRepository;

    /**
     * Only stores the nine collaborators; no template or database access happens until the first
     * generateFile call.
     */
    public E15UploadFileService(
            final VelocityEngine velocityEngine,
            ForecastPowerShortTermService forecastPowerShortTermService,
            ForecastPowerUltraShortTermService forecastPowerUltraShortTermService,
            WindTowerInfoRepository windTowerInfoRepository,
            WindTowerStatusDataRepository windTowerStatusDataRepository,
            NwpRepository nwpRepository,
            E15UploadFileRuleService e15UploadFileRuleService,
            CalculateHolidayFileDays calculateHolidayFileDays,
            WeatherStationInfoRepository weatherStationInfoRepository
    ) {
        this.velocityEngine = velocityEngine;
        this.forecastPowerShortTermService = forecastPowerShortTermService;
        this.forecastPowerUltraShortTermService = forecastPowerUltraShortTermService;
        this.windTowerInfoRepository = windTowerInfoRepository;
        this.windTowerStatusDataRepository = windTowerStatusDataRepository;
        this.nwpRepository = nwpRepository;
        this.e15UploadFileRuleService = e15UploadFileRuleService;
        this.calculateHolidayFileDays = calculateHolidayFileDays;
        this.weatherStationInfoRepository = weatherStationInfoRepository;
    }

    /**
     * Returns a new HashMap on every call with thirteen entries, each keyed by a FileTypeEnum
     * constant's toString and valued by its getMessage text. The switch in generateFile handles
     * the same thirteen codes as string literals. HashMap iteration does not follow the insertion
     * order below.
     */
    @Override
    public Map<String, String> getUploadFileType() {
        Map<String, String> uploadFileTypeMap = new HashMap<>();
        uploadFileTypeMap.put(FileTypeEnum.E1.toString(), FileTypeEnum.E1.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E2.toString(), FileTypeEnum.E2.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E7.toString(), FileTypeEnum.E7.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E21.toString(), FileTypeEnum.E21.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E22.toString(), FileTypeEnum.E22.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E23.toString(), FileTypeEnum.E23.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E114.toString(), FileTypeEnum.E114.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E115.toString(), FileTypeEnum.E115.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E145.toString(), FileTypeEnum.E145.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E146.toString(), FileTypeEnum.E146.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E147.toString(), FileTypeEnum.E147.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E144.toString(), FileTypeEnum.E144.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E6.toString(), FileTypeEnum.E6.getMessage());
        return uploadFileTypeMap;
    }

    /**
     * Dispatches on an exact, case-sensitive match of the code. An unknown code falls into default
     * and returns without logging, and a null code makes the String switch throw
     * NullPointerException. The date is handed on unchanged, and each generator treats null as the
     * current time.
     */
    @Override
    public void generateFile(String fileType, Date date) {
        switch (fileType) {
            case "E1":
                generateE1File(date);
                break;
            case "E2":
                generateE2File(date);
                break;
            case "E7":
                generateE7File(date);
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
            case "E114":
                generateE114File(date);
                break;
            case "E115":
                generateE115File(date);
                break;
            case "E145":
                generateE145File(date);
                break;
            case "E146":
                generateE146File(date);
                break;
            case "E147":
                generateE147File(date);
                break;
            case "E144":
                generateE144File(date);
                break;
            case "E6":
                generateE6File(date);
                break;
            default:
                break;
        }
    }

    /**
     * Writes the N_DQ.vm short-term file for the ten whole days after the reference day.
     * generateE146File repeats every step with the code E146, and generateE144File uses the same
     * template for the reference day only.
     */
    private void generateE145File(Date date) {

        // Loaded before anything else, so an exception from the engine here leaves the method
        // without reaching the catch below.
        Template template = velocityEngine.getTemplate(vmsPath + "/N_DQ.vm");

        if (null != template) {

            ElectricField electricFieldInfo = null;

            try {
                // A BusinessException is only logged and electricFieldInfo stays null. The steps
                // below still run, and inside the try a null station reaches the outer catch by
                // the time its sign is read at the latest.
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            // The reference time: the caller's date when given, otherwise now. Later steps use the
            // day it falls on.
            Date systemDate = new Date();

            if (null != date) {
                systemDate = date;
            }

            // Called outside the try, so an exception thrown by it leaves the method instead of
            // being logged here.
            calculateHolidayFileDays.calculateDQDataDays(systemDate);

            try {
                // For reference day D, startTime is DateMomentUtil's start of D+1 and endTime its
                // last time of D+10, so the query covers ten calendar days whatever the hour of
                // the reference time.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, 10).getTime());

                // The name is keyed to startTime, the start of the first forecast day, not to the
                // reference time.
                String fileName = e15UploadFileRuleService.getFileNameRule(electricFieldInfo, "E145", startTime);

                // Nothing is queried, created or written unless the inherited getFileName check
                // returns true for this name and type.
                if (getFileName(fileName, FileTypeEnum.E145.name())) {
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);

                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    // The template receives the forecast records as returned by the service; no
                    // sorting or formatting happens here.
                    velocityContext.put("vList", forecastPowerShortTermHisList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    // startTime is midnight of D+1, so adding 900000 ms (15 minutes) keeps the
                    // formatted date on D+1, and a fixed midnight time is appended. uploadTime
                    // differs only by the underscore between date and time.
                    velocityContext.put("currentTime", DateFormatUtils.format(startTime + 900000L, "yyyy-MM-dd") + " 00:00:00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime + 900000L, "yyyy-MM-dd") + "_00:00:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // Passes the caller's date, which may be null, and not systemDate; the null
                    // fourth argument is passed the same way by every generator.
                    super.copyUploadFile(writer, file, FileTypeEnum.E145.name(), null, date);

                }

            } catch (Exception e) {
                // Any exception from naming, querying, merging or copying ends here; it is logged
                // and generateFile returns normally.
                log.error("文件生成失败", e);
            }
        } else {
            log.error("新上午短期上报模板不存在!");
        }
    }

    /**
     * Identical window, template and context to generateE145File. Only the code E146 in the file
     * name rule, the getFileName check and copyUploadFile differs, along with the missing-template
     * log text.
     */
    private void generateE146File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/N_DQ.vm");

        if (null != template) {

            ElectricField electricFieldInfo = null;

            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date systemDate = new Date();

            if (null != date) {
                systemDate = date;
            }

            calculateHolidayFileDays.calculateDQDataDays(systemDate);

            try {
                // Same ten-day span: start of D+1 to DateMomentUtil's last time of D+10.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, 10).getTime());

                // Both files are named from the same startTime; only the type code separates E145
                // from E146 names.
                String fileName = e15UploadFileRuleService.getFileNameRule(electricFieldInfo, "E146", startTime);

                if (getFileName(fileName, FileTypeEnum.E146.name())) {

                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);

                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerShortTermHisList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    // As in generateE145File, the 15-minute offset stays within D+1 and only the
                    // date part is kept.
                    velocityContext.put("currentTime", DateFormatUtils.format(startTime + 900000L, "yyyy-MM-dd") + " 00:00:00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime + 900000L, "yyyy-MM-dd") + "_00:00:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E146.name(), null, date);

                }

            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("新下午短期上报模板不存在!");
        }
    }

    /**
     * Same-day variant of the N_DQ.vm file: the forecast window is the reference day itself.
     */
    private void generateE144File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/N_DQ.vm");

        if (null != template) {

            ElectricField electricFieldInfo = null;

            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date systemDate = new Date();

            if (null != date) {
                systemDate = date;
            }

            calculateHolidayFileDays.calculateDQDataDays(systemDate);

            try {
                // Both ends use addDays by 0, so the window runs from the start to
                // DateMomentUtil's last time of day D. Example: a reference time of 14:30 on day D
                // still queries the whole of D.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 0).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, 0).getTime());

                // Named from the start of the reference day rather than the next day.
                String fileName = e15UploadFileRuleService.getFileNameRule(electricFieldInfo, "E144", startTime);

                if (getFileName(fileName, FileTypeEnum.E144.name())) {

                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);

                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerShortTermHisList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    // With startTime at midnight of D, the 15-minute offset still yields D, so
                    // both times name the reference day, not the following one.
                    velocityContext.put("currentTime", DateFormatUtils.format(startTime + 900000L, "yyyy-MM-dd") + " 00:00:00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime + 900000L, "yyyy-MM-dd") + "_00:00:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E144.name(), null, date);

                }

            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("日内预测短期上报模板不存在!");
        }
    }

    /**
     * Short-term DQ.vm file whose length is set by the day count calculateDQDataDays returns for
     * the reference day.
     */
    private void generateE1File(Date date) {

        Template template = velocityEngine.getTemplate(vmsPath + "/DQ.vm");

        if (null != template) {

            ElectricField electricFieldInfo = null;

            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date systemDate = new Date();

            if (null != date) {
                systemDate = date;
            }

            // Called outside the try; its result is the last day offset of the window.
            int dqDays = calculateHolidayFileDays.calculateDQDataDays(systemDate);

            try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                // The window runs from the start of D+1 to the end of D+dqDays. Example: dqDays 3
                // gives D+1 to D+3, three days; dqDays 1 gives D+1 only; with 0 the end falls on
                // day D, before the start.
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime());

                String fileName = e15UploadFileRuleService.getFileNameRule(electricFieldInfo, "E1", startTime);

                if (getFileName(fileName, FileTypeEnum.E1.name())) {
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);

                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerShortTermHisList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    // Unlike the N_DQ variants, hour and minute are kept. Midnight of D+1 plus 15
                    // minutes formats as D+1 00:15, and the appended ':00' supplies the seconds.
                    velocityContext.put("currentTime", DateFormatUtils.format(startTime + 900000L, "yyyy-MM-dd HH:mm") + ":00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime + 900000L, "yyyy-MM-dd_HH:mm") + ":00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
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
     * Ultra-short-term CDQ.vm file that starts at a 15-minute moment after the reference time plus
     * a lead, and spans a configurable number of points.
     */
    private void generateE2File(Date date) {

        Template template = velocityEngine.getTemplate(vmsPath + "/CDQ.vm");

        if (null != template) {

            ElectricField electricFieldInfo = null;

            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            // Point count read as an int from the FILE_CDQ_POINT system parameter, with "16" as
            // the default text.
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");

            // Lead in minutes from the CDQ_UP_MIN parameter, default "0"; it is added to the
            // reference time before alignment.
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");

            Date systemDate = new Date();

            if (null != date) {
                systemDate = date;
                // Only when a date is supplied, the lead becomes the next multiple of 15 strictly
                // above it, through integer division: 0 becomes 15, 7 becomes 15, 15 becomes 30
                // and 20 becomes 30. Calls without a date keep the parameter as read.
                cdqUpMin = (cdqUpMin / 15 + 1) * 15;
            }

            try {
                // DateMomentUtil.getMomentTime aligns the reference time plus 15 minutes plus the
                // lead, with a 900000 ms step. cdqUpMin * 1000 * 60 is int arithmetic, so a lead
                // above 35791 minutes overflows before it is added to the long.
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 900000L + (cdqUpMin * 1000 * 60), 1, 900000L);
                // With the default 16 points the span is 16 × 900000 ms = 4 hours; one second is
                // subtracted so a point exactly at start + 4 h is excluded. The point product is
                // int arithmetic and overflows above 2386 points.
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000;

                // The name is keyed to the first forecast moment, not to the reference time.
                String fileName = e15UploadFileRuleService.getFileNameRule(electricFieldInfo, "E2", startTime);
                if (getFileName(fileName, FileTypeEnum.E2.name())) {
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);

                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerUltraShortTermList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    // currentTime is one step (15 minutes) before the first forecast point, and
                    // uploadTime is the first point itself; both put an underscore between date
                    // and time and append ':00'.
                    velocityContext.put("currentTime", DateFormatUtils.format(startTime - 900000, "yyyy-MM-dd_HH:mm") + ":00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm") + ":00");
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
     * Same lead, alignment and window as generateE2File, but it renders N_CDQ.vm and stamps both
     * context times at startTime.
     */
    private void generateE147File(Date date) {

        Template template = velocityEngine.getTemplate(vmsPath + "/N_CDQ.vm");

        if (null != template) {

            ElectricField electricFieldInfo = null;

            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");

            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");

            Date systemDate = new Date();

            if (null != date) {
                systemDate = date;
                // Same rounding of the lead as in generateE2File, also applied only when a date is
                // given.
                cdqUpMin = (cdqUpMin / 15 + 1) * 15;
            }

            try {
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 900000L + (cdqUpMin * 1000 * 60), 1, 900000L);
                // With the default 16 points, a first point at 10:15 gives an end of 14:14:59.
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000;
                String fileName = e15UploadFileRuleService.getFileNameRule(electricFieldInfo, "E147", startTime);
                if (getFileName(fileName, FileTypeEnum.E147.name())) {
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);

                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerUltraShortTermList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    // Both times use the first forecast point, not the step before it as
                    // generateE2File does.
                    velocityContext.put("currentTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm") + ":00");
                    // No seconds suffix on uploadTime, while currentTime gets ':00'.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E147.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("新超短期上报模板不存在!");
        }
    }

    /**
     * CFT.vm wind tower file for one 5-minute slot, filled from the first tower flagged for
     * reporting or from an NWP-based substitute record.
     */
    private void generateE7File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/CFT.vm");

        if (null != template) {
            ElectricField electricFieldInfo = null;

            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date systemDate = new Date();
            if (null != date) {
                systemDate = date;
            }

            try {

                Long startTime;

                try {
                    // The slot start is the reference time minus 5 minutes, aligned with a 300000
                    // ms step. If getMomentTime throws, the start of the reference day is used
                    // instead and generation goes on.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);
                } catch (Exception e) {
                    log.error("测风塔文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                // The slot end is one second before start + 5 minutes: a start at 10:00:00 gives
                // 10:04:59. The name and both context times use endTime + 1000, the slot's closing
                // moment (10:05).
                Long endTime = startTime + 300000L - 1000;

                String fileName = e15UploadFileRuleService.getFileNameRule(electricFieldInfo, "E7", endTime + 1000);
                if (getFileName(fileName, FileTypeEnum.E7.name())) {

                    List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                    // Only towers whose report flag is true are kept. The first in findAll order
                    // is uploaded, and any further reporting towers are ignored.
                    List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if (!filterWindTowerInfoList.isEmpty()) {
                        Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId();

                        // Read through the inherited getWindTowerStatusData by tower id, not by a
                        // time query on windTowerStatusDataRepository as in generateE23File.
                        WindTowerStatusData windTowerStatusData = super.getWindTowerStatusData(uploadWindTowerId);

                        DecimalFormat df = new DecimalFormat("0.00");

                        // With no status record, a substitute is built from NWP values at the
                        // reference time plus random offsets. Only instantaneous speed and
                        // direction at 10, 30, 50 and 70 m, humidity, temperature and pressure are
                        // set; other fields keep whatever a new WindTowerStatusData holds.
                        if (null == windTowerStatusData) {

                            windTowerStatusData = new WindTowerStatusData();

                            Long nwpTime;

                            try {
                                // NWP lookup time is the reference time aligned with a 15-minute
                                // step; when alignment throws, the start of the day is used.
                                nwpTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000);
                            } catch (Exception e) {
                                log.error("获取nwp时刻步长错误", e);
                                nwpTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                            }

                            // Both bounds are the same value, and Spring Data's Between is
                            // inclusive, so only rows whose preTime equals nwpTime match; the
                            // first one returned is used.
                            List<Nwp> nwpList = nwpRepository.findByPreTimeBetween(nwpTime, nwpTime);

                            // Zero bases remain when no NWP row matches, leaving only the random
                            // part in each field.
                            double ws10 = 0.0;
                            double wd10 = 0.0;
                            double t = 0.0;
                            double rh = 0.0;
                            double p = 0.0;

                            if (nwpList.size() > 0) {
                                Nwp nwpData = nwpList.get(0);
                                ws10 = nwpData.getWs10().doubleValue();
                                wd10 = nwpData.getWd10().doubleValue();
                                rh = nwpData.getRh().doubleValue();
                                t = nwpData.getT().doubleValue();
                                p = nwpData.getPressure().doubleValue();
                            }
                            //10米层风速为1~5米/秒
                            float ws10RandomValue = Float.parseFloat(df.format(Math.random() * (5 - 1) + 1));
                            // Math.random is scaled into the range in the comment, formatted to
                            // two decimals and parsed back as a float. Example: 0.5 gives 0.5 × 4
                            // + 1 = 3.00; with an NWP ws10 of 4.2 the stored speed is about 7.2.
                            windTowerStatusData.setWsInst10(new BigDecimal(ws10RandomValue + ws10));
                            //10米层风向为40~60度
                            float wd10RandomValue = Float.parseFloat(df.format(Math.random() * (60 - 40) + 40));
                            // new BigDecimal(double) keeps the full binary expansion of the
                            // float-plus-double sum, so stored values are not limited to two
                            // decimal places.
                            windTowerStatusData.setWdInst10(new BigDecimal(wd10RandomValue + wd10));
                            //30米层风速为6~10米/秒
                            float ws30RandomValue = Float.parseFloat(df.format(Math.random() * (10 - 6) + 6));
                            // Speeds at 30, 50 and 70 m also take the 10 m NWP speed as their
                            // base, and every direction takes the 10 m NWP direction.
                            windTowerStatusData.setWsInst30(new BigDecimal(ws30RandomValue + ws10));
                            //30米层风向为70~90度
                            float wd30RandomValue = Float.parseFloat(df.format(Math.random() * (90 - 70) + 70));
                            windTowerStatusData.setWdInst30(new BigDecimal(wd30RandomValue + wd10));
                            //50米层风速为16~20米/秒
                            float ws50RandomValue = Float.parseFloat(df.format(Math.random() * (20 - 16) + 16));
                            windTowerStatusData.setWsInst50(new BigDecimal(ws50RandomValue + ws10));
                            //50米层风向为130~150度
                            float wd50RandomValue = Float.parseFloat(df.format(Math.random() * (150 - 130) + 130));
                            windTowerStatusData.setWdInst50(new BigDecimal(wd50RandomValue + wd10));
                            //70米层风速为31~35米/秒
                            float ws70RandomValue = Float.parseFloat(df.format(Math.random() * (35 - 31) + 31));
                            windTowerStatusData.setWsInst70(new BigDecimal(ws70RandomValue + ws10));
                            //70米层风向为220~240度
                            float wd70RandomValue = Float.parseFloat(df.format(Math.random() * (240 - 220) + 220));
                            windTowerStatusData.setWdInst70(new BigDecimal(wd70RandomValue + wd10));
                            //湿度为50~60
                            float rhRandomValue = Float.parseFloat(df.format(Math.random() * (60 - 50) + 50));
                            // Humidity, temperature and pressure each use their own NWP value as
                            // base.
                            windTowerStatusData.setRhInst(new BigDecimal(rhRandomValue + rh));
                            //温度为20~35
                            float tRandomValue = Float.parseFloat(df.format(Math.random() * (35 - 20) + 20));
                            windTowerStatusData.setTInst(new BigDecimal(tRandomValue + t));
                            //气压为75~90
                            float paRandomValue = Float.parseFloat(df.format(Math.random() * (90 - 75) + 75));
                            windTowerStatusData.setPaInst(new BigDecimal(paRandomValue + p));
                        }

                        File file = super.createTempFile(fileName);

                        VelocityContext velocityContext = new VelocityContext();
                        // Both times are the slot's closing moment; currentTime appends ':00' and
                        // uploadTime stops at minutes.
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));
                        // Either the record from getWindTowerStatusData or the substitute built
                        // above; the template reads its fields directly.
                        velocityContext.put("cft", windTowerStatusData);
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E7.name(), null, date);
                    } else {
                        // Logged at info level, and no file is created when no tower is flagged
                        // for reporting.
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
     * Collection-control ultra-short-term file from CDQ_JK.vm: a list of power values as formatted
     * text plus the station's capacity and substation name.
     */
    private void generateE22File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/CDQ_JK.vm");

        if (null != template) {

            ElectricField electricFieldInfo = null;

            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date systemDate = new Date();

            if (null != date) {
                systemDate = date;
            }

            // Point count from FILE_CDQ_POINT as in generateE2File, but CDQ_UP_MIN is not read
            // here.
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");

            try {
                // The first point comes from the reference time plus 15 minutes alone, aligned
                // with a 900000 ms step; the window again spans cdqPoint steps minus one second.
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 900000L, 1, 900000L);
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000;

                String fileName = e15UploadFileRuleService.getFileNameRule(electricFieldInfo, "E22", startTime);

                if (getFileName(fileName, FileTypeEnum.E22.name())) {
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    // Sorts the returned list in place by forecast time, ascending, so rows reach
                    // the template in time order.
                    forecastPowerUltraShortTermList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    DecimalFormat df = new DecimalFormat("0.000");
                    List<Map<String, Object>> list = new ArrayList<>();
                    // Each row keeps only ableValue as three-decimal text, e.g. 12.3456 becomes
                    // 12.346. The forecast time is not put into the row, so its position is the
                    // only link to the moment.
                    for (int i = 0; i < forecastPowerUltraShortTermList.size(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("ableValue", df.format(forecastPowerUltraShortTermList.get(i).getAbleValue()));
                        // Inserting at index i, which equals the list's current size, appends.
                        list.add(i, map);
                    }

                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    // Capacity as text with two decimals; DecimalFormat rounds half-even by
                    // default.
                    velocityContext.put("capacity", decimalFormat.format(electricFieldInfo.getCapacity()));
                    // time is the raw reference time to the second, not aligned; date is the first
                    // forecast point to the minute.
                    velocityContext.put("time", DateFormatUtils.format(systemDate, "yyyy-MM-dd HH:mm:ss"));
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd HH:mm"));
                    velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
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
     * Collection-control short-term file from DQ_JK.vm covering D+1 through D+FILE_FORECAST_DAYS.
     */
    private void generateE21File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ_JK.vm");

        if (null != template) {

            ElectricField electricFieldInfo = null;

            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date systemDate = new Date();

            if (null != date) {
                systemDate = date;
            }

            // Day count from the FILE_FORECAST_DAYS parameter, default "3"; this generator does
            // not call calculateDQDataDays.
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");

            try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                // The end is one second before DateMomentUtil's last time of D+dqDays. With the
                // default the window runs from the start of D+1 to that point on D+3.
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) - 1000;
                // Forecasts are queried before the file name check, so the query runs even when
                // getFileName rejects the name.
                List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);

                String fileName = e15UploadFileRuleService.getFileNameRule(electricFieldInfo, "E21", startTime);

                if (getFileName(fileName, FileTypeEnum.E21.name())) {
                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    // time is the reference time to the second; date is the reference day at
                    // 00:00, not the first forecast day.
                    velocityContext.put("time", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("date", DateFormatUtils.format(systemDate, "yyyy-MM-dd") + "_00:00");
                    DecimalFormat df = new DecimalFormat("0.00");
                    // Same two-decimal capacity text as generateE22File.
                    velocityContext.put("capacity", df.format(electricFieldInfo.getCapacity()));
                    velocityContext.put("vList", forecastPowerShortTermHisList);
                    velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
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
     * Collection-control wind tower file from CFT_JK.vm. Values are passed one per key instead of
     * as a record, from a stored status row or from NWP values with random offsets.
     */
    private void generateE23File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/CFT_JK.vm");

        if (null != template) {
            ElectricField electricFieldInfo = null;

            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date systemDate = new Date();
            if (null != date) {
                systemDate = date;
            }

            try {

                Long startTime;

                try {
                    // Same 5-minute slot rule and day-start fallback as generateE7File.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);
                } catch (Exception e) {
                    log.error("测风塔文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                Long endTime = startTime + 300000L - 1000;

                // Named from the slot's closing moment, like the other tower files.
                String fileName = e15UploadFileRuleService.getFileNameRule(electricFieldInfo, "E23", endTime + 1000);

                if (getFileName(fileName, FileTypeEnum.E23.name())) {

                    List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                    List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if (!filterWindTowerInfoList.isEmpty()) {
                        Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId();

                        // Status rows for the first reporting tower within [startTime, endTime] of
                        // the slot; the first row returned is used.
                        List<WindTowerStatusData> windTowerStatusDataList = windTowerStatusDataRepository.findByEquipmentNoAndTimeBetween(uploadWindTowerId, new Date(startTime), new Date(endTime));

                        DecimalFormat df = new DecimalFormat("0.00");
                        // All 33 values start at zero, so in the NWP path the standard deviation,
                        // instantaneous and maximum values stay 0 in the output.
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

                        // The substitute path: NWP at the reference time plus random offsets. The
                        // branch below maps a stored row instead.
                        if (windTowerStatusDataList.size() <= 0) {

                            Long nwpTime;

                            try {
                                nwpTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000);
                            } catch (Exception e) {
                                log.error("获取nwp时刻步长错误", e);
                                nwpTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                            }

                            List<Nwp> nwpList = nwpRepository.findByPreTimeBetween(nwpTime, nwpTime);

                            if (nwpList.size() > 0) {
                                Nwp nwpData = nwpList.get(0);
                                // NWP gives the average speed and direction at 10, 30, 50 and 70
                                // m; the hub height speed and direction are seeded from the 70 m
                                // NWP values.
                                ws10 = nwpData.getWs10();
                                wd10 = nwpData.getWd10();

                                ws30 = nwpData.getWs30();
                                wd30 = nwpData.getWd30();

                                ws50 = nwpData.getWs50();
                                wd50 = nwpData.getWd50();

                                ws70 = nwpData.getWs70();
                                wd70 = nwpData.getWd70();

                                wsHubHeight = nwpData.getWs70();
                                wdHubHeight = nwpData.getWd70();

                                rh = nwpData.getRh();
                                t = nwpData.getT();
                                p = nwpData.getPressure();
                            }
                            //10米层风速为1~5米/秒
                            BigDecimal ws10RandomValue = new BigDecimal(df.format(Math.random() * (5 - 1) + 1));
                            // The random part is parsed as BigDecimal from its two-decimal text,
                            // added to the height's own NWP base and rounded to two places
                            // HALF_UP. Example: base 3.456 plus 2.10 gives 5.556, stored as 5.56.
                            ws10 = ws10.add(ws10RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            //10米层风向为40~60度
                            BigDecimal wd10RandomValue = new BigDecimal(df.format(Math.random() * (60 - 40) + 40));
                            wd10 = wd10.add(wd10RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            //30米层风速为6~10米/秒
                            BigDecimal ws30RandomValue = new BigDecimal(df.format(Math.random() * (10 - 6) + 6));
                            ws30 = ws30.add(ws30RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            //30米层风向为70~90度
                            BigDecimal wd30RandomValue = new BigDecimal(df.format(Math.random() * (90 - 70) + 70));
                            wd30 = wd30.add(wd30RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            //50米层风速为16~20米/秒
                            BigDecimal ws50RandomValue = new BigDecimal(df.format(Math.random() * (20 - 16) + 16));
                            ws50 = ws50.add(ws50RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            //50米层风向为130~150度
                            BigDecimal wd50RandomValue = new BigDecimal(df.format(Math.random() * (150 - 130) + 130));
                            wd50 = wd50.add(wd50RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            //70米层风速为31~35米/秒
                            BigDecimal ws70RandomValue = new BigDecimal(df.format(Math.random() * (35 - 31) + 31));
                            ws70 = ws70.add(ws70RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            //70米层风向为220~240度
                            BigDecimal wd70RandomValue = new BigDecimal(df.format(Math.random() * (240 - 220) + 220));
                            wd70 = wd70.add(wd70RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            //轮毂高度风速为70~74米/秒
                            BigDecimal wsRandomValue = new BigDecimal(df.format(Math.random() * (74 - 70) + 70));
                            // Hub height adds 70 to 74 on top of the 70 m NWP speed: NWP 8.00 plus
                            // 72.50 gives 80.50.
                            wsHubHeight = wsHubHeight.add(wsRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            //轮毂高度风向为250~270度
                            BigDecimal wdRandomValue = new BigDecimal(df.format(Math.random() * (270 - 250) + 250));
                            wdHubHeight = wdHubHeight.add(wdRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            //湿度为50~60
                            BigDecimal rhRandomValue = new BigDecimal(df.format(Math.random() * (60 - 50) + 50));
                            // Humidity, temperature and pressure follow the same add-and-round
                            // rule with their own NWP bases.
                            rh = rh.add(rhRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            //温度为20~35
                            BigDecimal tRandomValue = new BigDecimal(df.format(Math.random() * (35 - 20) + 20));
                            t = t.add(tRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            //气压为75~90
                            BigDecimal paRandomValue = new BigDecimal(df.format(Math.random() * (90 - 75) + 75));
                            p = p.add(paRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                        } else {
                            // Row fields map as: Ave to WS_ and WD_, Sta to WS_BZC_, Inst to
                            // WS_SS_ and WD_SS_, Max to WS_MAX_, for each of the four heights and
                            // hub height.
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

                            wsHubHeight = windTowerStatusData.getWsAveHubHeight();
                            wsbzcHubHeight = windTowerStatusData.getWsStaHubHeight();
                            wsssHubHeight = windTowerStatusData.getWsInstHubHeight();
                            wsmaxHubHeight = windTowerStatusData.getWsMaxHubHeight();
                            wdHubHeight = windTowerStatusData.getWdAveHubHeight();
                            wdssHubHeight = windTowerStatusData.getWdInstHubHeight();

                            // Temperature, pressure and humidity come from the instantaneous
                            // fields only.
                            t = windTowerStatusData.getTInst();
                            p = windTowerStatusData.getPaInst();
                            rh = windTowerStatusData.getRhInst();

                        }

                        File file = super.createTempFile(fileName);

                        VelocityContext velocityContext = new VelocityContext();
                        // Both stamps come from the slot start, whereas generateE7File and
                        // generateE114File stamp the slot's closing moment.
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

                        velocityContext.put("WS_70", ws70);
                        velocityContext.put("WS_BZC_70", wsbzc70);
                        velocityContext.put("WS_SS_70", wsss70);
                        velocityContext.put("WS_MAX_70", wsmax70);
                        velocityContext.put("WD_70", wd70);
                        velocityContext.put("WD_SS_70", wdss70);

                        velocityContext.put("WS_HubHeight", wsHubHeight);
                        velocityContext.put("WS_BZC_HubHeight", wsbzcHubHeight);
                        velocityContext.put("WS_SS_HubHeight", wsssHubHeight);
                        velocityContext.put("WS_MAX_HubHeight", wsmaxHubHeight);
                        velocityContext.put("WD_HubHeight", wdHubHeight);
                        velocityContext.put("WD_SS_HubHeight", wdssHubHeight);

                        velocityContext.put("T", t);
                        velocityContext.put("P", p);
                        velocityContext.put("RH", rh);

                        // This template gets the substation name but no station sign.
                        velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E23.name(), null, date);
                    } else {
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
     * CFT_NR.vm wind tower file. The slot and tower choice are the same as in generateE7File, but
     * status is read by time from windTowerStatusDataRepository, and the substitute also fills 80
     * m speed and direction.
     */
    private void generateE114File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/CFT_NR.vm");

        if (null != template) {
            ElectricField electricFieldInfo = null;

            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date systemDate = new Date();
            if (null != date) {
                systemDate = date;
            }

            try {

                Long startTime;

                try {
                    // Slot start aligned on 5 minutes, falling back to the start of the day when
                    // alignment throws.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);
                } catch (Exception e) {
                    log.error("蒙东南瑞集控测风塔文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                Long endTime = startTime + 300000L - 1000;

                String fileName = e15UploadFileRuleService.getFileNameRule(electricFieldInfo, "E114", endTime + 1000);

                if (getFileName(fileName, FileTypeEnum.E114.name())) {

                    List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                    List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if (!filterWindTowerInfoList.isEmpty()) {
                        Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId();

                        // Rows for the first reporting tower within the slot; only the first is
                        // used.
                        List<WindTowerStatusData> windTowerStatusDataList = windTowerStatusDataRepository.findByEquipmentNoAndTimeBetween(uploadWindTowerId, new Date(startTime), new Date(endTime));

                        DecimalFormat df = new DecimalFormat("0.00");

                        // Starts empty. It is filled with NWP-based values below when no row
                        // exists, or replaced by the stored row.
                        WindTowerStatusData windTowerStatusData = new WindTowerStatusData();

                        if (windTowerStatusDataList.size() <= 0) {

                            Long nwpTime;

                            try {
                                nwpTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000);
                            } catch (Exception e) {
                                log.error("获取nwp时刻步长错误", e);
                                nwpTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                            }

                            // Exact-time NWP match, as in generateE7File.
                            List<Nwp> nwpList = nwpRepository.findByPreTimeBetween(nwpTime, nwpTime);

                            double ws10 = 0.0;
                            double wd10 = 0.0;
                            double t = 0.0;
                            double rh = 0.0;
                            double p = 0.0;

                            if (nwpList.size() > 0) {
                                Nwp nwpData = nwpList.get(0);
                                ws10 = nwpData.getWs10().doubleValue();
                                wd10 = nwpData.getWd10().doubleValue();
                                rh = nwpData.getRh().doubleValue();
                                t = nwpData.getT().doubleValue();
                                p = nwpData.getPressure().doubleValue();
                            }
                            //10米层风速为1~5米/秒
                            float ws10RandomValue = Float.parseFloat(df.format(Math.random() * (5 - 1) + 1));
                            // Same float path as generateE7File: two-decimal random offsets added
                            // to the 10 m NWP speed or direction, stored through new
                            // BigDecimal(double).
                            windTowerStatusData.setWsInst10(new BigDecimal(ws10RandomValue + ws10));
                            //10米层风向为40~60度
                            float wd10RandomValue = Float.parseFloat(df.format(Math.random() * (60 - 40) + 40));
                            windTowerStatusData.setWdInst10(new BigDecimal(wd10RandomValue + wd10));
                            //30米层风速为6~10米/秒
                            float ws30RandomValue = Float.parseFloat(df.format(Math.random() * (10 - 6) + 6));
                            windTowerStatusData.setWsInst30(new BigDecimal(ws30RandomValue + ws10));
                            //30米层风向为70~90度
                            float wd30RandomValue = Float.parseFloat(df.format(Math.random() * (90 - 70) + 70));
                            windTowerStatusData.setWdInst30(new BigDecimal(wd30RandomValue + wd10));
                            //50米层风速为16~20米/秒
                            float ws50RandomValue = Float.parseFloat(df.format(Math.random() * (20 - 16) + 16));
                            windTowerStatusData.setWsInst50(new BigDecimal(ws50RandomValue + ws10));
                            //50米层风向为130~150度
                            float wd50RandomValue = Float.parseFloat(df.format(Math.random() * (150 - 130) + 130));
                            windTowerStatusData.setWdInst50(new BigDecimal(wd50RandomValue + wd10));
                            //70米层风速为31~35米/秒
                            float ws70RandomValue = Float.parseFloat(df.format(Math.random() * (35 - 31) + 31));
                            windTowerStatusData.setWsInst70(new BigDecimal(ws70RandomValue + ws10));
                            //70米层风向为220~240度
                            float wd70RandomValue = Float.parseFloat(df.format(Math.random() * (240 - 220) + 220));
                            windTowerStatusData.setWdInst70(new BigDecimal(wd70RandomValue + wd10));
                            //80米层风速为40~44米/秒
                            float ws80RandomValue = Float.parseFloat(df.format(Math.random() * (44 - 40) + 40));
                            // 80 m speed offset of 40 to 44 on the 10 m NWP speed base, e.g. 42.00
                            // + 4.2 stores about 46.2.
                            windTowerStatusData.setWsInst80(new BigDecimal(ws80RandomValue + ws10));
                            //80米层风向为260~280度
                            float wd80RandomValue = Float.parseFloat(df.format(Math.random() * (280 - 260) + 260));
                            windTowerStatusData.setWdInst80(new BigDecimal(wd80RandomValue + wd10));
                            //湿度为50~60
                            float rhRandomValue = Float.parseFloat(df.format(Math.random() * (60 - 50) + 50));
                            windTowerStatusData.setRhInst(new BigDecimal(rhRandomValue + rh));
                            //温度为20~35
                            float tRandomValue = Float.parseFloat(df.format(Math.random() * (35 - 20) + 20));
                            windTowerStatusData.setTInst(new BigDecimal(tRandomValue + t));
                            //气压为75~90
                            float paRandomValue = Float.parseFloat(df.format(Math.random() * (90 - 75) + 75));
                            windTowerStatusData.setPaInst(new BigDecimal(paRandomValue + p));
                        } else {
                            // The stored row replaces the empty record outright, so none of the
                            // substitute values are mixed in.
                            windTowerStatusData = windTowerStatusDataList.get(0);
                        }

                        File file = super.createTempFile(fileName);

                        VelocityContext velocityContext = new VelocityContext();
                        // Both stamps use the slot's closing moment, start + 5 minutes.
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));
                        velocityContext.put("cft", windTowerStatusData);
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E114.name(), null, date);
                    } else {
                        log.info("没有上报的蒙东南瑞集控测风塔,不能生成文件！");
                    }
                }
            } catch (Exception e) {
                log.error("蒙东南瑞集控测风塔文件生成失败", e);
            }

        } else {
            log.error("蒙东南瑞集控测风塔上报模板不存在!");
        }

    }

    /**
     * CFT_LY.vm file carrying two towers for the same slot: the first with report true as cft and
     * the first with report false as cfts. Each is replaced by its own NWP-based substitute when
     * it has no row.
     */
    private void generateE115File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/CFT_LY.vm");

        if (null != template) {
            ElectricField electricFieldInfo = null;

            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date systemDate = new Date();
            if (null != date) {
                systemDate = date;
            }

            try {

                Long startTime;

                try {
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);
                } catch (Exception e) {
                    log.error("蒙东南瑞集控测风塔文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                Long endTime = startTime + 300000L - 1000;

                String fileName = e15UploadFileRuleService.getFileNameRule(electricFieldInfo, "E115", endTime + 1000);

                if (getFileName(fileName, FileTypeEnum.E115.name())) {

                    List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                    List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    // Towers with report false, in findAll order; the first one becomes the second
                    // record in the file.
                    List<WindTowerInfo> rpeortNOWindTowerInfoList = windTowerInfoList.stream().filter(w -> !w.getReport()).collect(Collectors.toList());
                    if (!filterWindTowerInfoList.isEmpty()) {
                        Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId();

                        Integer uploadNOWindTowerId = rpeortNOWindTowerInfoList.get(0).getId();

                        // Rows for the reporting tower within [startTime, endTime].
                        List<WindTowerStatusData> windTowerStatusDataList = windTowerStatusDataRepository.findByEquipmentNoAndTimeBetween(uploadWindTowerId, new Date(startTime), new Date(endTime));

                        // Same slot query for the non-reporting tower.
                        List<WindTowerStatusData> uploadNOWindTowerStatusDataList = windTowerStatusDataRepository.findByEquipmentNoAndTimeBetween(uploadNOWindTowerId, new Date(startTime), new Date(endTime));

                        DecimalFormat df = new DecimalFormat("0.00");

                        WindTowerStatusData windTowerStatusData = new WindTowerStatusData();

                        WindTowerStatusData reportNOWindTowerStatusData = new WindTowerStatusData();

                        // The reporting tower's substitute, built exactly as in generateE114File,
                        // including 80 m values.
                        if (windTowerStatusDataList.size() <= 0) {

                            Long nwpTime;

                            try {
                                nwpTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000);
                            } catch (Exception e) {
                                log.error("获取nwp时刻步长错误", e);
                                nwpTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                            }

                            List<Nwp> nwpList = nwpRepository.findByPreTimeBetween(nwpTime, nwpTime);

                            double ws10 = 0.0;
                            double wd10 = 0.0;
                            double t = 0.0;
                            double rh = 0.0;
                            double p = 0.0;

                            if (nwpList.size() > 0) {
                                Nwp nwpData = nwpList.get(0);
                                ws10 = nwpData.getWs10().doubleValue();
                                wd10 = nwpData.getWd10().doubleValue();
                                rh = nwpData.getRh().doubleValue();
                                t = nwpData.getT().doubleValue();
                                p = nwpData.getPressure().doubleValue();
                            }
                            //10米层风速为1~5米/秒
                            float ws10RandomValue = Float.parseFloat(df.format(Math.random() * (5 - 1) + 1));
                            windTowerStatusData.setWsInst10(new BigDecimal(ws10RandomValue + ws10));
                            //10米层风向为40~60度
                            float wd10RandomValue = Float.parseFloat(df.format(Math.random() * (60 - 40) + 40));
                            windTowerStatusData.setWdInst10(new BigDecimal(wd10RandomValue + wd10));
                            //30米层风速为6~10米/秒
                            float ws30RandomValue = Float.parseFloat(df.format(Math.random() * (10 - 6) + 6));
                            windTowerStatusData.setWsInst30(new BigDecimal(ws30RandomValue + ws10));
                            //30米层风向为70~90度
                            float wd30RandomValue = Float.parseFloat(df.format(Math.random() * (90 - 70) + 70));
                            windTowerStatusData.setWdInst30(new BigDecimal(wd30RandomValue + wd10));
                            //50米层风速为16~20米/秒
                            float ws50RandomValue = Float.parseFloat(df.format(Math.random() * (20 - 16) + 16));
                            windTowerStatusData.setWsInst50(new BigDecimal(ws50RandomValue + ws10));
                            //50米层风向为130~150度
                            float wd50RandomValue = Float.parseFloat(df.format(Math.random() * (150 - 130) + 130));
                            windTowerStatusData.setWdInst50(new BigDecimal(wd50RandomValue + wd10));
                            //70米层风速为31~35米/秒
                            float ws70RandomValue = Float.parseFloat(df.format(Math.random() * (35 - 31) + 31));
                            windTowerStatusData.setWsInst70(new BigDecimal(ws70RandomValue + ws10));
                            //70米层风向为220~240度
                            float wd70RandomValue = Float.parseFloat(df.format(Math.random() * (240 - 220) + 220));
                            windTowerStatusData.setWdInst70(new BigDecimal(wd70RandomValue + wd10));
                            //80米层风速为40~44米/秒
                            float ws80RandomValue = Float.parseFloat(df.format(Math.random() * (44 - 40) + 40));
                            windTowerStatusData.setWsInst80(new BigDecimal(ws80RandomValue + ws10));
                            //80米层风向为260~280度
                            float wd80RandomValue = Float.parseFloat(df.format(Math.random() * (280 - 260) + 260));
                            windTowerStatusData.setWdInst80(new BigDecimal(wd80RandomValue + wd10));
                            //湿度为50~60
                            float rhRandomValue = Float.parseFloat(df.format(Math.random() * (60 - 50) + 50));
                            windTowerStatusData.setRhInst(new BigDecimal(rhRandomValue + rh));
                            //温度为20~35
                            float tRandomValue = Float.parseFloat(df.format(Math.random() * (35 - 20) + 20));
                            windTowerStatusData.setTInst(new BigDecimal(tRandomValue + t));
                            //气压为75~90
                            float paRandomValue = Float.parseFloat(df.format(Math.random() * (90 - 75) + 75));
                            windTowerStatusData.setPaInst(new BigDecimal(paRandomValue + p));
                        } else {
                            // The stored row replaces the empty record.
                            windTowerStatusData = windTowerStatusDataList.get(0);
                        }

                        // The second substitute repeats the NWP lookup and draws fresh random
                        // values, so the two records differ even when both come from the same NWP
                        // row.
                        if (uploadNOWindTowerStatusDataList.size() <= 0) {

                            Long nwpTime;

                            try {
                                nwpTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000);
                            } catch (Exception e) {
                                log.error("获取nwp时刻步长错误", e);
                                nwpTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                            }

                            List<Nwp> nwpList = nwpRepository.findByPreTimeBetween(nwpTime, nwpTime);

                            double ws10 = 0.0;
                            double wd10 = 0.0;
                            double t = 0.0;
                            double rh = 0.0;
                            double p = 0.0;

                            if (nwpList.size() > 0) {
                                Nwp nwpData = nwpList.get(0);
                                ws10 = nwpData.getWs10().doubleValue();
                                wd10 = nwpData.getWd10().doubleValue();
                                rh = nwpData.getRh().doubleValue();
                                t = nwpData.getT().doubleValue();
                                p = nwpData.getPressure().doubleValue();
                            }
                            //10米层风速为1~5米/秒
                            float ws10RandomValue = Float.parseFloat(df.format(Math.random() * (5 - 1) + 1));
                            reportNOWindTowerStatusData.setWsInst10(new BigDecimal(ws10RandomValue + ws10));
                            //10米层风向为40~60度
                            float wd10RandomValue = Float.parseFloat(df.format(Math.random() * (60 - 40) + 40));
                            reportNOWindTowerStatusData.setWdInst10(new BigDecimal(wd10RandomValue + wd10));
                            //30米层风速为6~10米/秒
                            float ws30RandomValue = Float.parseFloat(df.format(Math.random() * (10 - 6) + 6));
                            reportNOWindTowerStatusData.setWsInst30(new BigDecimal(ws30RandomValue + ws10));
                            //30米层风向为70~90度
                            float wd30RandomValue = Float.parseFloat(df.format(Math.random() * (90 - 70) + 70));
                            reportNOWindTowerStatusData.setWdInst30(new BigDecimal(wd30RandomValue + wd10));
                            //50米层风速为16~20米/秒
                            float ws50RandomValue = Float.parseFloat(df.format(Math.random() * (20 - 16) + 16));
                            reportNOWindTowerStatusData.setWsInst50(new BigDecimal(ws50RandomValue + ws10));
                            //50米层风向为130~150度
                            float wd50RandomValue = Float.parseFloat(df.format(Math.random() * (150 - 130) + 130));
                            reportNOWindTowerStatusData.setWdInst50(new BigDecimal(wd50RandomValue + wd10));
                            //70米层风速为31~35米/秒
                            float ws70RandomValue = Float.parseFloat(df.format(Math.random() * (35 - 31) + 31));
                            reportNOWindTowerStatusData.setWsInst70(new BigDecimal(ws70RandomValue + ws10));
                            //70米层风向为220~240度
                            float wd70RandomValue = Float.parseFloat(df.format(Math.random() * (240 - 220) + 220));
                            reportNOWindTowerStatusData.setWdInst70(new BigDecimal(wd70RandomValue + wd10));
                            //80米层风速为40~44米/秒
                            float ws80RandomValue = Float.parseFloat(df.format(Math.random() * (44 - 40) + 40));
                            reportNOWindTowerStatusData.setWsInst80(new BigDecimal(ws80RandomValue + ws10));
                            //80米层风向为260~280度
                            float wd80RandomValue = Float.parseFloat(df.format(Math.random() * (280 - 260) + 260));
                            reportNOWindTowerStatusData.setWdInst80(new BigDecimal(wd80RandomValue + wd10));
                            //湿度为50~60
                            float rhRandomValue = Float.parseFloat(df.format(Math.random() * (60 - 50) + 50));
                            reportNOWindTowerStatusData.setRhInst(new BigDecimal(rhRandomValue + rh));
                            //温度为20~35
                            float tRandomValue = Float.parseFloat(df.format(Math.random() * (35 - 20) + 20));
                            reportNOWindTowerStatusData.setTInst(new BigDecimal(tRandomValue + t));
                            //气压为75~90
                            float paRandomValue = Float.parseFloat(df.format(Math.random() * (90 - 75) + 75));
                            reportNOWindTowerStatusData.setPaInst(new BigDecimal(paRandomValue + p));
                        } else {
                            // Stored row for the non-reporting tower, used as is.
                            reportNOWindTowerStatusData = uploadNOWindTowerStatusDataList.get(0);
                        }

                        File file = super.createTempFile(fileName);

                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));
                        velocityContext.put("cft", windTowerStatusData);
                        // Second tower record; the template reads it under its own key alongside
                        // cft.
                        velocityContext.put("cfts", reportNOWindTowerStatusData);
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E115.name(), null, date);
                    } else {
                        log.info("没有上报的龙源南瑞集控测风塔,不能生成文件！");
                    }
                }
            } catch (Exception e) {
                log.error("龙源南瑞集控测风塔文件生成失败", e);
            }

        } else {
            log.error("龙源南瑞集控测风塔上报模板不存在!");
        }

    }

    /**
     * Weather station file from QXZ.vm for the same 5-minute slot as the tower files, using the
     * first weather station whose report flag is true.
     */
    private void generateE6File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/QXZ.vm");

        if (null != template) {
            ElectricField electricFieldInfo = null;

            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date systemDate = new Date();
            if (null != date) {
                systemDate = date;
            }

            try {

                Long startTime;

                try {
                    // Slot start aligned on 5 minutes, with a day-start fallback when alignment
                    // throws.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);
                } catch (Exception e) {
                    log.error("气象站文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                Long endTime = startTime + 300000L - 1000;

                String fileName = e15UploadFileRuleService.getFileNameRule(electricFieldInfo, "E6", endTime + 1000);

                if (getFileName(fileName, FileTypeEnum.E6.name())) {

                    List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoRepository.findAll();
                    // First reporting station in findAll order; the rest are ignored.
                    List<WeatherStationInfo> filterWeatherStationInfoList = weatherStationInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if (!filterWeatherStationInfoList.isEmpty()) {
                        Integer uploadWeatherStationId = filterWeatherStationInfoList.get(0).getId();

                        // No substitute is built: whatever getWeatherStationStatusData returns for
                        // the id goes into the context unchanged as qxz.
                        WeatherStationStatusData weatherStationStatusData = super.getWeatherStationStatusData(uploadWeatherStationId);

                        File file = super.createTempFile(fileName);

                        VelocityContext velocityContext = new VelocityContext();
                        // Slot's closing moment, with ':00' on currentTime only.
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));
                        velocityContext.put("qxz", weatherStationStatusData);
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E6.name(), null, date);
                    } else {
                        // Info-level log, and no file is created when no station is flagged for
                        // reporting.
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
     * Groups short-term records by the calendar day of their forecast time, as yyyyMMdd text in
     * the default time zone. Records keep their input order within each day's list; the HashMap's
     * key order is unspecified, and an empty input gives an empty map.
     */
    private Map<String, List<ForecastPowerShortTermHis>> toMapByDate(List<ForecastPowerShortTermHis> forecastPowerShortTermHisList) {
        Map<String, List<ForecastPowerShortTermHis>> map = new HashMap<>();

        for (ForecastPowerShortTermHis forecastPowerShortTermHis : forecastPowerShortTermHisList) {
            String date = DateFormatUtils.format(forecastPowerShortTermHis.getForecastTime(), "yyyyMMdd");
            // Creates the day's list the first time that day is seen; later records for the same
            // day are appended to it.
            map.computeIfAbsent(date, k -> new ArrayList<>());
            map.get(date).add(forecastPowerShortTermHis);
        }

        return map;
    }
}

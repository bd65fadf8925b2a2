/*
 * Builds report files for one station from Velocity templates. The reports cover short-term and
 * ultra-short-term power forecasts, numeric weather prediction data, and readings from one weather
 * station and one wind tower. generateFile dispatches on a type code to one private generator per
 * type. Each generator loads its template, gets the station from the base class, works out a time
 * window from the given date (or the current time when the date is null), and asks
 * E64UploadFileRuleService for a file name. It continues only when the inherited getFileName check
 * returns true, then queries the data, fills a VelocityContext, merges the template into a
 * StringWriter and hands the text to copyUploadFile. Each generator wraps its window, query and
 * merge steps in a try block that logs and swallows any exception, so the caller gets no signal
 * when a file was not produced.
 */
package com.evravex.ipfcst.fileupload.service.E64;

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
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerStatusDataRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E64UploadFileRuleService;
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
 * Spring bean registered under IUploadFileService. All collaborators arrive through the
 * constructor and are held in final fields. The only non-final field, vmsPath, is never reassigned
 * here, so calls share no changing state.
 */
@Service
public class E64UploadFileService extends BaseUploadFileService implements IUploadFileService {

    private static final Logger log = LoggerFactory.getLogger(E64UploadFileService.class);
    /**
     * Template directory, computed once per instance from the resource base path. Each generator
     * appends its own template file name to it.
     */
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E64";
    /**
     * Loads every template. E1, E5, E6 and E7 pass the path built from vmsPath directly, while E2
     * and E28 first resolve it to a File through ResourceUtils and pass that file's path.
     */
    private final VelocityEngine velocityEngine;
    private final ForecastPowerShortTermService forecastPowerShortTermService;
    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;
    private final WindTowerInfoRepository windTowerInfoRepository;
    private final WindTowerStatusDataRepository windTowerStatusDataRepository;
    /**
     * Supplies the file name from the station, the type code and a timestamp. E1, E2, E5 and E28
     * pass the window start, while E6 and E7 pass the window end.
     */
    private final E64UploadFileRuleService e64UploadFileRuleService;
    private final WeatherStationInfoRepository weatherStationInfoRepository;
    private final WeatherStationStatusDataRepository weatherStationStatusDataRepository;
    private final NwpService nwpService;


    /**
     * Only constructor, so Spring uses it for injection without an extra annotation.
     */
    public E64UploadFileService(VelocityEngine velocityEngine, ForecastPowerShortTermService forecastPowerShortTermService,
                                ForecastPowerUltraShortTermService forecastPowerUltraShortTermService,
                                WindTowerInfoRepository windTowerInfoRepository,
                                WindTowerStatusDataRepository windTowerStatusDataRepository,
                                E64UploadFileRuleService e64UploadFileRuleService,
                                WeatherStationInfoRepository weatherStationInfoRepository,
                                WeatherStationStatusDataRepository weatherStationStatusDataRepository,
                                NwpService nwpService) {
        this.velocityEngine = velocityEngine;
        this.forecastPowerShortTermService = forecastPowerShortTermService;
        this.forecastPowerUltraShortTermService = forecastPowerUltraShortTermService;
        this.windTowerInfoRepository = windTowerInfoRepository;
        this.windTowerStatusDataRepository = windTowerStatusDataRepository;
        this.e64UploadFileRuleService = e64UploadFileRuleService;
        this.weatherStationInfoRepository = weatherStationInfoRepository;
        this.weatherStationStatusDataRepository = weatherStationStatusDataRepository;
        this.nwpService = nwpService;
    }

    /**
     * Lists the six report types this service can build, keyed by FileTypeEnum.toString() with the
     * enum message as value. generateFile matches the literal codes E1, E2, E5, E6, E7 and E28, so
     * the keys only line up with it while toString returns those codes.
     */
    @Override
    public Map<String, String> getUploadFileType() {
        // A new map on every call, so a caller may change it without affecting later calls.
        final Map<String, String> uploadFileTypeMap = new HashMap<>();
        uploadFileTypeMap.put(FileTypeEnum.E1.toString(), FileTypeEnum.E1.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E2.toString(), FileTypeEnum.E2.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E5.toString(), FileTypeEnum.E5.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E6.toString(), FileTypeEnum.E6.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E7.toString(), FileTypeEnum.E7.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E28.toString(), FileTypeEnum.E28.getMessage());
        return uploadFileTypeMap;
    }

    /**
     * Case-sensitive dispatch on the type code. Any code not listed falls into default and
     * produces nothing, without an error. A null date is passed through, and each generator then
     * uses the current time.
     */
    @Override
    public void generateFile(String fileType, Date date) {
        // A switch on a String throws NullPointerException when fileType is null, before any case
        // is tried.
        switch (fileType) {
            case "E1":
                this.generateE1File(date);
                break;
            case "E2":
                this.generateE2File(date);
                break;
            case "E5":
                this.generateE5File(date);
                break;
            case "E6":
                this.generateE6File(date);
                break;
            case "E7":
                this.generateE7File(date);
                break;
            case "E28":
                this.generateE28File(date);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the E1 file from DQ.vm. The file covers whole days from the day after the base date
     * through FILE_FORECAST_DAYS days ahead, using the short-term forecast history, with
     * non-positive capacities replaced by the station capacity.
     */
    private void generateE1File(Date date) {
        // The null check only guards a null return. Any exception thrown by getTemplate is outside
        // the try below and reaches the caller.
        final Template template = velocityEngine.getTemplate(vmsPath + "/DQ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                // On a BusinessException the station stays null and the error is only logged.
                // Generation goes on with that value.
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            // Number of forecast days, read from the FILE_FORECAST_DAYS system parameter and
            // falling back to 3.
            final int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
            try {
                // Window start is the start of the day after the base date. For a base time of
                // 14:20 on day D, this is 00:00 on day D+1, whatever the hour of the base time.
                final Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                // Window end is the last time of day D+dqDays minus one second. With the default
                // 3, the window spans days D+1 to D+3, so it covers three full days and excludes
                // the start of the following day.
                final Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) - 1000;
                // The file name is keyed to the window start, so every run on the same base day
                // asks for the same name.
                final String fileName = e64UploadFileRuleService.getFileNameRule(electricFieldInfo, "E1", startTime);
                // All querying and writing happens only when the inherited getFileName check
                // accepts this name and type. Otherwise the method ends without output or log.
                boolean result = this.getFileName(fileName, "E1");
                if (result) {
                    final List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    final List<ForecastPowerShortTermHis> list = new ArrayList<>();
                    final BigDecimal cap = electricFieldInfo.getCapacity();
                    // Every record is kept. The loop only patches capacity and copies the records
                    // into a new list, which is the one sorted and sent to the template.
                    forecastPowerShortTermHisList.forEach(f -> {
                        // compareTo returning less than 1 means the record capacity is zero or
                        // negative. For example, a capacity of 0 becomes the station capacity,
                        // while 49.5 is kept.
                        if (f.getSuCapacity().compareTo(new BigDecimal(0)) < 1) {
                            f.setSuCapacity(cap);
                        }
                        list.add(f);
                    });
                    // The sort orders forecasts by time ascending so the template writes rows in
                    // time order. The size check only skips sorting an empty list.
                    if (list.size() > 0) {
                        //升序排列
                        list.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    }
                    // 创建临时文件
            	    final File file = super.createTempFile(fileName);
                  
            	    // Template variables: vList holds the rows, sign and capacity come from the
            	    // station, and the two timestamps are built below.
            	    final VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // currentTime keeps only the date of the base time and fixes the clock at
                    // midnight. A base time of 14:20 on day D gives day D followed by _00:00:00.
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_00:00:00"));
                    // uploadTime is the window start date followed by _00:00, one day after
                    // currentTime's date.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_") +"00:00");
                    final StringWriter writer = new StringWriter();
                    // Merging renders the whole report into memory. copyUploadFile then receives
                    // the writer together with the temp file.
                    template.merge(velocityContext, writer);
                    // Receives the original date argument, not systemDate, so it can tell whether
                    // the caller supplied a date (null means run for the current time).
                    super.copyUploadFile(writer, file, FileTypeEnum.E1.name(), null, date);
                }
            } catch (Exception e) {
                // Catches failures from the window calculation through the copy step and only logs
                // them, so a partial run leaves no trace beyond the log.
                log.error("文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * Builds the E2 file from CDQ.vm. It holds FILE_CDQ_POINT quarter-hour ultra-short-term
     * forecast points starting at a quarter-hour moment ahead of the base time, shifted further by
     * CDQ_UP_MIN minutes.
     */
    private void generateE2File(Date date) {
        File file1 = null;
        try {
            // ResourceUtils.getFile throws FileNotFoundException when the path cannot be resolved
            // to a file. The exception is printed and file1 is left null.
            file1 = ResourceUtils.getFile(vmsPath + "/CDQ.vm");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        final Template template = velocityEngine.getTemplate(file1.getPath());
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // Number of 15-minute points in the file, from the FILE_CDQ_POINT parameter, with a
            // default of 16 (four hours).
            final int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            // Extra lead in minutes added before picking the start moment, from CDQ_UP_MIN, with a
            // default of 0.
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
                // When a date is given, the lead is raised to the next multiple of 15 above it
                // using integer division. For example, 0 becomes 15, 14 becomes 15, 15 becomes 30
                // and 20 becomes 30. An exact multiple therefore still gains a full quarter hour.
                cdqUpMin = (cdqUpMin/15 +1) *15;
            }

            try {
            	Long startTime;
                try {
                	// Passes base time plus 15 minutes plus the lead to getMomentTime with a
                	// 15-minute step. The arithmetic is int until it is added to the long time, so
                	// cdqUpMin must stay below about 35,791 minutes to avoid overflow.
                	startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 15 * 60 * 1000+cdqUpMin * 1000 *60, 1, 15 * 60 * 1000);
                } catch (ServiceException e) {
                    log.error("超短期文件生成时刻步长错误", e);
					// If getMomentTime rejects the step with a ServiceException, the window falls
					// back to the start of the base day.
					startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // With 16 points, the window runs from startTime to four hours later minus one
                // second. For example, a 10:30 start gives an end of 14:29:59. The point product
                // is int arithmetic, so FILE_CDQ_POINT must stay at or below 2386.
                final Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000;
                final String fileName = e64UploadFileRuleService.getFileNameRule(electricFieldInfo, "E2", startTime);
                boolean result = this.getFileName(fileName, "E2");
                if (result) {
                    // The list returned by the service is sorted in place and sent to the template
                    // as is.
                    final List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    if (forecastPowerUltraShortTermHisList.size() > 0) {
                        //升序排列
                        forecastPowerUltraShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    }
                    // 创建临时文件
                    final File file = super.createTempFile(fileName);
                    final VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerUltraShortTermHisList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // currentTime is one quarter hour before the first point, with seconds
                    // appended. A start of 10:30 gives _10:15:00, while uploadTime below gives
                    // _10:30.
                    velocityContext.put("currentTime", DateFormatUtils.format(startTime - 15 * 60 * 1000, "yyyy-MM-dd_HH:mm") + ":00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));
                    final StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // The original date is passed on, as in the other generators.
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
     * Builds the E5 file from NWP72.vm. It covers the same whole-day window as E1, with
     * FILE_NWP_DAYS days. Each NWP record becomes a row of strings formatted to two decimals, with
     * -99 placeholders in the radiation fields replaced.
     */
    private void generateE5File(Date date) {
        final Template template = velocityEngine.getTemplate(vmsPath + "/NWP72.vm");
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
            // Days of NWP data to include, from FILE_NWP_DAYS, defaulting to 3. The window runs
            // from the start of the next day to the end of day D+3 minus one second.
            final int fileNwpDays = super.getTranSysParameter("FILE_NWP_DAYS", "3");
            try {
                final Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                final Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, fileNwpDays).getTime()) - 1000;

                final String fileName = e64UploadFileRuleService.getFileNameRule(electricFieldInfo, "E5", startTime);
                boolean result = this.getFileName(fileName, "E5");
                if (result) {
                    // NWP rows are sorted by their preTime ascending before they are turned into
                    // template rows, so the row order follows the forecast time.
                    final List<Nwp> nwpDataList = nwpService.getNwpData(startTime, endTime);
                    if (nwpDataList.size() > 0) {
                        //升序排列
                        nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    }

                    final File file = super.createTempFile(fileName);
                    final VelocityContext velocityContext = new VelocityContext();
                    // Each map holds one row of already formatted strings, so the template needs
                    // no number handling.
                    final List<Map<String, String>> resultList = new ArrayList<>();
                    // Two decimal places, always shown. For example, 3 becomes 3.00 and 2.345
                    // becomes 2.35 under DecimalFormat's default half-even rounding.
                    final DecimalFormat df = new DecimalFormat("0.00");
                    // TODO 新能源Type
                    velocityContext.put("electricFieldType", "Photovoltaic");
                    for (final Nwp nwpData : nwpDataList) {
                        final Map<String, String> map = new HashMap<>();
                        // A long-wave value equal to -99 is replaced by short-wave times 1.09. For
                        // example, swr 500 and lwr -99 give 545.00, while lwr 320 is kept as
                        // 320.00. If both are -99, the result is -107.91.
                        map.put("lwrAfter", df.format(nwpData.getLwr().compareTo(new BigDecimal("-99")) == 0 ? nwpData.getSwr().multiply(new BigDecimal(1.09)) : nwpData.getLwr()));
                        // A short-wave value equal to -99 becomes 0, printed as 0.00. Any other
                        // value, including other negatives, is formatted unchanged.
                        map.put("swrAfter", df.format(nwpData.getSwr().compareTo(new BigDecimal("-99")) == 0 ? 0 : nwpData.getSwr()));
                        // Temperature, humidity, pressure, wind speed and wind direction are
                        // formatted without any -99 check, so a -99 placeholder appears as -99.00.
                        map.put("tAfter", df.format(nwpData.getT()));
                        map.put("rh2mAfter", df.format(nwpData.getRh()));
                        map.put("psAfter", df.format(nwpData.getPressure()));
                        map.put("ws10After", df.format(nwpData.getWs10()));
                        map.put("dir10After", df.format(nwpData.getWd10()));
                        resultList.add(map);
                    }
                    velocityContext.put("vList", resultList);
                    // uploadTime is the window start date with a fixed time of 00:15:00.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + " 00:15:00");
                    velocityContext.put("vList",resultList);
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + " 00:15:00");
                    // Station fields used by the template header: substation name, sign and
                    // coordinates. They are passed as returned, without formatting.
                    velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("electricFieldSign", electricFieldInfo.getSign());
                    velocityContext.put("longitude", electricFieldInfo.getLongitude());
                    velocityContext.put("latitude", electricFieldInfo.getLatitude());
                    final StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // The original date is passed on, as in the other generators.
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
     * Builds the E6 file from QXZ.vm. It holds one reading from the first weather station flagged
     * for reporting, taken from a five-minute window that ends at a five-minute moment derived
     * from the base time.
     */
    private void generateE6File(Date date) {
        final Template template = velocityEngine.getTemplate(vmsPath + "/QXZ.vm");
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
                    // Passes base time minus 5 minutes to getMomentTime with a 5-minute step. The
                    // window then starts at the moment it returns.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000, 1, 5 * 60 * 1000);
                } catch (ServiceException e) {
                    log.error("气象站文件生成时刻步长错误", e);
                    // On a ServiceException, the window falls back to the start of the base day.
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // The window is five minutes minus one second. For example, a 10:05:00 start gives
                // 10:09:59, so a reading stamped exactly 10:10:00 falls in the next window.
                final Long endTime = startTime + 5 * 60 * 1000 - 1000;
                // The name is keyed to the window end, so a window starting at 10:05 is named for
                // 10:10.
                final String fileName = e64UploadFileRuleService.getFileNameRule(electricFieldInfo, "E6", startTime + 5 * 60 * 1000);
                boolean result = this.getFileName(fileName, "E6");
                if (result) {

                    //TODO 气象站上报Data，暂时上报第一条，可优化成取所有
                    final List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoRepository.findAll();
                    // Only stations whose report flag is true are candidates. If none is flagged,
                    // no file is written and an info line is logged.
                    final List<WeatherStationInfo> weatherStationInfos = weatherStationInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if (!weatherStationInfos.isEmpty()) {
                        // Only the first flagged station in findAll order is reported, so the
                        // order the repository returns decides which station this is.
                        final Integer uploadWeatherStationId = weatherStationInfos.get(0).getId();
                        // Fetches readings for that station whose time lies inside the five-minute
                        // window.
                        final List<WeatherStationStatusData> weatherStationStatusDataList = weatherStationStatusDataRepository.findByTimeBetweenAndEquipmentNo(new Date(startTime), new Date(endTime), uploadWeatherStationId);

                        final DecimalFormat df = new DecimalFormat("0.00");
                        // Defaults used when the window holds no reading, so the file is still
                        // written with zeros.
                        BigDecimal globalR = new BigDecimal(0);
                        BigDecimal airT = new BigDecimal(0);
                        BigDecimal p = new BigDecimal(0);
                        BigDecimal rh = new BigDecimal(0);
                        BigDecimal cellT = new BigDecimal(0);
                        BigDecimal directR = new BigDecimal(0);
                        BigDecimal diffuseR = new BigDecimal(0);
                        BigDecimal ws = new BigDecimal(0);
                        BigDecimal wd = new BigDecimal(0);

                        // With no record in the 5-minute window every value stays at its initial 0.
                        if (!weatherStationStatusDataList.isEmpty()) {
                            // Only the first reading in the returned list is used. Any later
                            // readings in the same window are ignored.
                            final WeatherStationStatusData weatherStationStatusData = weatherStationStatusDataList.get(0);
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
                        final File file = super.createTempFile(fileName);
                        final VelocityContext velocityContext = new VelocityContext();
                        // A -99 placeholder becomes the string 0.00. Other values go in as
                        // BigDecimal and print at their own scale, so 12 prints as 12 and 12.50 as
                        // 12.50.
                        velocityContext.put("GlobalR", globalR.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : globalR);
                        velocityContext.put("DirectR", directR.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : directR);
                        velocityContext.put("DiffuseR", diffuseR.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : diffuseR);
                        velocityContext.put("AirT", airT.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : airT);
                        velocityContext.put("CellT", cellT.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : cellT);
                        velocityContext.put("WS", ws.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : ws);
                        velocityContext.put("WD", wd.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : wd);
                        velocityContext.put("P", p.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : p);
                        velocityContext.put("RH", rh.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : rh);
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        velocityContext.put("capacity", electricFieldInfo.getCapacity());
                        // endTime plus one second is the window end. A 10:05 start gives
                        // currentTime _10:10:00 and uploadTime _10:10.
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime+1000, "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime+1000, "yyyy-MM-dd_HH:mm"));
                        final StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        // The original date is passed on, as in the other generators.
                        super.copyUploadFile(writer, file, FileTypeEnum.E6.name(), null, date);
                    } else {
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
     * Builds the E7 file from CFT.vm. It uses the same five-minute window as E6, but takes one
     * reading from the first wind tower flagged for reporting and formats every value to two
     * decimals.
     */
    private void generateE7File(Date date) {
        final Template template = velocityEngine.getTemplate(vmsPath + "/CFT.vm");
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
                    // Same start rule as E6, but this catch takes any Exception, so every failure
                    // of getMomentTime falls back to the start of the base day.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000, 1, 5 * 60 * 1000);
                } catch (Exception e) {
                    log.error("测风塔文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // Window of five minutes minus one second. For example, a 10:05:00 start gives
                // 10:09:59, with the file stamped for 10:10.
                final Long endTime = startTime + 5 * 60 * 1000 - 1000;
                // Keyed to the window end, as for E6.
                final String fileName = e64UploadFileRuleService.getFileNameRule(electricFieldInfo, "E7", startTime + 5 * 60 * 1000);
                boolean result = this.getFileName(fileName, "E7");
                if (result) {
                    // 测风塔上报Data，暂时上报第一条Data，可优化成取所有
                    final List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                    //获取type为需要上报的测风塔
                    final List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    // With no flagged tower, nothing is written and an info line is logged.
                    if (!filterWindTowerInfoList.isEmpty()) {
                        // Only the first flagged tower in findAll order is reported.
                        final Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId();
                        // This repository method takes the equipment id first and the time range
                        // after it, the reverse of the weather station query.
                        final List<WindTowerStatusData> windTowerStatusDataList = windTowerStatusDataRepository.findByEquipmentNoAndTimeBetween(uploadWindTowerId, new Date(startTime), new Date(endTime));
                        final DecimalFormat df = new DecimalFormat("0.00");
                        // Zero defaults cover an empty window. Each value is then formatted to
                        // 0.00.
                        BigDecimal ws10 = new BigDecimal(0);
                        BigDecimal wd10 = new BigDecimal(0);
                        BigDecimal ws30 = new BigDecimal(0);
                        BigDecimal wd30 = new BigDecimal(0);
                        BigDecimal ws50 = new BigDecimal(0);
                        BigDecimal wd50 = new BigDecimal(0);
                        BigDecimal ws60 = new BigDecimal(0);
                        BigDecimal wd60 = new BigDecimal(0);
                        BigDecimal ws70 = new BigDecimal(0);
                        BigDecimal wd70 = new BigDecimal(0);
                        BigDecimal ws80 = new BigDecimal(0);
                        BigDecimal wd80 = new BigDecimal(0);
                        BigDecimal ws90 = new BigDecimal(0);
                        BigDecimal wd90 = new BigDecimal(0);
                        BigDecimal ws100 = new BigDecimal(0);
                        BigDecimal wd100 = new BigDecimal(0);
                        BigDecimal wsHubHeight = new BigDecimal(0);
                        BigDecimal wdHubHeight = new BigDecimal(0);
                        BigDecimal t8 = new BigDecimal(0);
                        BigDecimal p8 = new BigDecimal(0);
                        BigDecimal rh8 = new BigDecimal(0);

                        // With no record in the 5-minute window every value stays at its initial 0.
                        if (!windTowerStatusDataList.isEmpty()) {
                            // Only the first reading in the window is used.
                            final WindTowerStatusData windTowerStatusData = windTowerStatusDataList.get(0);
                            // Each field equal to -99 is replaced by 0 before formatting. For
                            // example, a wind speed of -99 prints as 0.00, while 7.456 prints as
                            // 7.46.
                            ws10 = windTowerStatusData.getWsInst10().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInst10();
                            wd10 = windTowerStatusData.getWdInst10().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInst10();
                            ws30 = windTowerStatusData.getWsInst30().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInst30();
                            wd30 = windTowerStatusData.getWdInst30().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInst30();
                            ws50 = windTowerStatusData.getWsInst50().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInst50();
                            wd50 = windTowerStatusData.getWdInst50().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInst50();
                            ws60 = windTowerStatusData.getWsInst60().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInst60();
                            wd60 = windTowerStatusData.getWdInst60().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInst60();
                            ws70 = windTowerStatusData.getWsInst70().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInst70();
                            wd70 = windTowerStatusData.getWdInst70().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInst70();
                            ws80 = windTowerStatusData.getWsInst80().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInst80();
                            wd80 = windTowerStatusData.getWdInst80().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInst80();
                            ws90 = windTowerStatusData.getWsInst90().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInst90();
                            wd90 = windTowerStatusData.getWdInst90().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInst90();
                            ws100 = windTowerStatusData.getWsInst100().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInst100();
                            wd100 = windTowerStatusData.getWdInst100().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInst100();
                            wsHubHeight = windTowerStatusData.getWsInstHubHeight().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInstHubHeight();
                            wdHubHeight = windTowerStatusData.getWdInstHubHeight().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInstHubHeight();
                            // p8, rh8 and t8 come from the pressure, humidity and temperature
                            // readings of the same record.
                            p8 = windTowerStatusData.getPaInst().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getPaInst();
                            rh8 = windTowerStatusData.getRhInst().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getRhInst();
                            t8 = windTowerStatusData.getTInst().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getTInst();
                        }
                        final File file = super.createTempFile(fileName);
                        final VelocityContext velocityContext = new VelocityContext();
                        // Unlike E6, every value here is a formatted string with two decimals.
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
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        // The same timestamps as E6, taken from the window end.
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime+1000, "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime+1000, "yyyy-MM-dd_HH:mm"));
                        final StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        // The original date is passed on, as in the other generators.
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
     * Builds the E28 file from LLCDQ.vm. It holds FILE_LLCDQ_POINT quarter-hour ultra-short-term
     * forecast points starting at a quarter-hour moment ahead of the base time, without the
     * CDQ_UP_MIN lead used by E2.
     */
    private void generateE28File(Date date) {
        File file1 = null;
        try {
            // Resolved through ResourceUtils as for E2. A missing file is only printed, and file1
            // is left null.
            file1 = ResourceUtils.getFile(vmsPath + "/LLCDQ.vm");
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        }
        final Template template = velocityEngine.getTemplate(file1.getPath());
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (final BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            // Number of 15-minute points, from FILE_LLCDQ_POINT, defaulting to 24 (six hours). It
            // must stay at or below 2386 for the int product below.
            final int llcdqPoint = super.getTranSysParameter("FILE_LLCDQ_POINT", "24");
            try {
            	Long startTime;
                try {
                    // Passes base time plus 15 minutes to getMomentTime with a 15-minute step.
                    // Unlike E2, no extra lead is added, even when a date is given.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 15 * 60 * 1000, 1, 15 * 60 * 1000);
                } catch (final ServiceException e) {
                    log.error("理论超短期文件生成时刻步长错误", e);
                    // On a ServiceException, the window falls back to the start of the base day.
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // With 24 points, a 10:30 start gives an end of 16:29:59.
                final Long endTime = startTime + llcdqPoint * 15 * 60 * 1000 - 1000;
                final String fileName = e64UploadFileRuleService.getFileNameRule(electricFieldInfo, "E28", startTime);
                final boolean result = this.getFileName(fileName, "E28");
                if (result) {
                    // Same service and sort as E2, over this longer window.
                    final List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    if (forecastPowerUltraShortTermHisList.size() > 0) {
                        //升序排列
                        forecastPowerUltraShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    }

                    final File file = super.createTempFile(fileName);
                    final VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerUltraShortTermHisList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // currentTime is one quarter hour before the first point with seconds
                    // appended, and uploadTime is the first point. A 10:30 start gives _10:15:00
                    // and _10:30.
                    velocityContext.put("currentTime", DateFormatUtils.format(startTime - 15 * 60 * 1000, "yyyy-MM-dd_HH:mm") + ":00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));
                    final StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
						// The original date is passed on, as in the other generators.
						super.copyUploadFile(writer, file, FileTypeEnum.E28.name(), null, date);
                }
            } catch (final Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("理论超短期上报模板不存在!");
        }
    }

}

/*
 * Produces one station's E36 upload files, each rendered as text from a Velocity template. The
 * files cover short-term and ultra-short-term power forecasts, next-day and multi-day weather
 * forecasts, and five-minute weather-station readings, plus three variants for the local dispatch
 * side. generateFile maps a type code to one private generator. Each generator loads its template
 * under vmsPath, reads the station from the base class and derives a millisecond time window from
 * the given date or the current clock. It then asks the rule service for a file name and, only
 * when getFileName accepts that name, queries the data, fills a VelocityContext and passes the
 * merged text to copyUploadFile. Fields hold only the injected services and the template
 * directory, so calls share no per-run state.
 */
package com.evravex.ipfcst.fileupload.service.E36;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.abst.AbstractBaseEntity;
import com.evravex.ipfcst.common.data.constant.enums.ElectricFieldTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.OverhaulPlan;
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.repository.OverhaulPlanRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationStatusDataRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E36UploadFileRuleService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
import com.evravex.ipfcst.console.service.NwpService;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;
import com.evravex.ipfcst.fileupload.util.FileUtil;
import com.sun.istack.internal.NotNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import org.apache.velocity.app.VelocityEngine;
import org.hibernate.service.spi.ServiceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.util.ResourceUtils;

/**
 * E36二次远传规则包
 */
@Service
public class E36UploadFileService extends BaseUploadFileService implements IUploadFileService {

    private static final Logger log = LoggerFactory.getLogger(E36UploadFileService.class);

    /**
     * Base directory of the templates; each generator appends its own file name, such as "/DQ.vm"
     * for E1 or "/QXZ.vm" for E6, so moving the templates means changing only this path.
     */
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E36";
    /**
     * Resolves and parses the templates; every generator asks it for its template anew on each
     * call instead of keeping one.
     */
    private final VelocityEngine velocityEngine;

    private final ForecastPowerShortTermService forecastPowerShortTermService;
    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;
    private final OverhaulPlanRepository overhaulPlanRepository;
    private final NwpService nwpService;
    private final WeatherStationInfoRepository weatherStationInfoRepository;
    private final WeatherStationStatusDataRepository weatherStationStatusDataRepository;
    private final E36UploadFileRuleService e36UploadFileRuleService;

    /**
     * Spring fills every dependency through this constructor and none is reassigned later, so one
     * instance can serve repeated generateFile calls.
     */
    public E36UploadFileService(VelocityEngine velocityEngine,
                                ForecastPowerShortTermService forecastPowerShortTermService,
                                ForecastPowerUltraShortTermService forecastPowerUltraShortTermService,
                                NwpService nwpService,
                                WeatherStationInfoRepository weatherStationInfoRepository,
                                WeatherStationStatusDataRepository weatherStationStatusDataRepository,
                                E36UploadFileRuleService e36UploadFileRuleService,
                                OverhaulPlanRepository overhaulPlanRepository) {
        this.velocityEngine = velocityEngine;
        this.forecastPowerShortTermService = forecastPowerShortTermService;
        this.forecastPowerUltraShortTermService = forecastPowerUltraShortTermService;
        this.nwpService = nwpService;
        this.weatherStationInfoRepository = weatherStationInfoRepository;
        this.weatherStationStatusDataRepository = weatherStationStatusDataRepository;
        this.overhaulPlanRepository = overhaulPlanRepository;
        this.e36UploadFileRuleService = e36UploadFileRuleService;
    }

    @Override
    public Map<String, String> getUploadFileType() {
        // Keys are each enum constant's toString and values its display message; the keys must
        // match the case labels in generateFile, so a new type needs an entry here and a case
        // there. HashMap gives no ordering.
        Map<String, String> uploadFileTypeMap = new HashMap<>();
        uploadFileTypeMap.put(FileTypeEnum.E1.toString(), FileTypeEnum.E1.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E2.toString(), FileTypeEnum.E2.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E4.toString(), FileTypeEnum.E4.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E5.toString(), FileTypeEnum.E5.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E6.toString(), FileTypeEnum.E6.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E190.toString(), FileTypeEnum.E190.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E191.toString(), FileTypeEnum.E191.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E192.toString(), FileTypeEnum.E192.getMessage());

        return uploadFileTypeMap;
    }

    @Override
    public void generateFile(String fileType, Date date) {
        // Matches the exact, case-sensitive code; an unknown code falls through every case and
        // does nothing, and a null code makes the string switch throw NullPointerException. The
        // date goes on unchanged, and each generator treats null as the current clock.
        switch (fileType) {
            case "E1": {
                generateE1File(date);//E1:短期功率数据上报规则包
                break;
            }
            case "E2": {
                generateE2File(date);//E2:超短期功率数据上报规则包
                break;
            }
            case "E4": {
                generateE4File(date);//E4:24h气象预报数据上报规则包
                break;
            }
            case "E5":{
                generateE5File(date);//E5:72h气象预报数据上报规则包
                break;
            }
            case "E6":{
                generateE6File(date);//E6:气象站上报规则包
                break;
            }
            case "E190": {
                generateE190File(date);//地调:短期功率预测上报规则包
                break;
            }
            case "E191":
                generateE191File(date);//地调:超短期功率预测上报规则包
                break;
            case "E192":
                generateE192File(date);//地调:地调气象站数据上报
                break;
        }
    }

    /**
     * E1:短期功率数据上报规则包
     *
     * @param date 指定日期
     */
    private void generateE1File(Date date) {
        // The template is fetched before any try block, so an exception from getTemplate reaches
        // the caller of generateFile rather than this method's log; every generator except E191 is
        // built this way.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ.vm");
        if (template != null) {
            // If the station lookup throws, the error is only logged and electricFieldInfo stays
            // null; any later dereference then throws inside the try below and ends in its log, so
            // no file is written.
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            // Reference instant: the caller's date when given, otherwise now; every window bound
            // below is derived from it.
            Date systemDate = new Date();
            if (null != date) {
                systemDate = date;
            }

            // Number of forecast days, read as a system parameter with "7" as fallback text; E190
            // reads the same key but falls back to "3".
            int dqPoint = super.getTranSysParameter("FILE_FORECAST_DAYS", "7");//短期预测天数

            try {
                // Window start is the day start of the day after systemDate, plus 15 minutes. For
                // a run on day D this is the first 15-minute point of D+1, which agrees with the
                // fixed "00:15:00" written into uploadTime below.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime()) + 15 * 60 * 1000;
                // Window end takes the day end of day D+dqPoint, shifts it 15 minutes later and
                // one second earlier. The end therefore carries the same 15-minute offset as the
                // start and still includes the point that closes the last day.
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqPoint).getTime() + 15 * 60 * 1000) - 1000 + 15 * 60 * 1000;

                // The name is built from the station, the code and the window start; getFileName
                // then decides whether this file is produced at all, and on false the method
                // returns without loading any data.
                String fileName = e36UploadFileRuleService.getFileNameRule(electricFieldInfo, "E1", startTime);
                if (getFileName(fileName, "E1")) {
                    //根据时间获取短期预测信息
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);

                    // One map per forecast point with the string keys "value" and "plan"; the
                    // template reads these keys, so renaming one here needs the same change in
                    // DQ.vm.
                    List<Map<String, String>> resultValue = new ArrayList<Map<String, String>>();

                    // Sorting makes the rows follow forecast time, since the template emits them
                    // in list order; the size check only skips sorting an empty list.
                    if (forecastPowerShortTermHisList.size() > 0) {
                        forecastPowerShortTermHisList.sort(Comparator.comparing(ForecastPowerShortTermHis::getForecastTime));
                    }

                    // One decimal place, then the two replaceAll calls drop trailing zeros and a
                    // dangling dot: 12.3 stays "12.3", 7.0 becomes "7." and then "7", and 10.0
                    // becomes "10". The zero before the dot survives because "0+?$" must run to
                    // the end of the string. DecimalFormat rounds half-even by default, so 0.25
                    // gives "0.2".
                    DecimalFormat df = new DecimalFormat("0.0");
                    // Loads this station's plans that overlap the window at all; the per-point
                    // check below narrows them further.
                    Specification<OverhaulPlan> overhaulPlanSpecification = querySpecification(electricFieldInfo.getStationCode(), startTime, endTime);
                    List<OverhaulPlan> overhaulPlanList = overhaulPlanRepository.findAll(overhaulPlanSpecification);

                    for (ForecastPowerShortTermHis forecastPowerShortTerm : forecastPowerShortTermHisList) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("value", df.format(forecastPowerShortTerm.getAbleValue()).
                                replaceAll("0+?$", "").
                                replaceAll("[.]$", ""));

                        // Reset for every point, so a point covered by no plan reports 0.
                        float overhaulCapactity = 0f;
                        // 获取检修容量
                        for (OverhaulPlan overhaulPlan : overhaulPlanList) {
                            // A plan covers a point when its start <= the point's time <= its end
                            // minus one second, so the end instant itself is excluded: a plan from
                            // 08:00 to 10:00 covers 09:45 but not 10:00. When several plans cover
                            // one point, each match overwrites the value, so the last one in
                            // repository order wins and capacities are not added.
                            if (forecastPowerShortTerm.getForecastTime() >= overhaulPlan.getStartTime() &&
                                    forecastPowerShortTerm.getForecastTime() <= overhaulPlan.getEndTime() - 1000) {
                                overhaulCapactity = overhaulPlan.getOverhaulCapactity().floatValue();
                            }
                        }

                        // Uses the same zero stripping as "value"; with no plan, 0 formats to
                        // "0.0" and ends as "0".
                        map.put("plan",
                                df.format(overhaulCapactity).
                                        replaceAll("0+?$", "").
                                        replaceAll("[.]$", ""));

                        resultValue.add(map);
                    }

                    // The temp file is created only after the data is ready, so a failure while
                    // loading data leaves no file behind from this step.
                    File file = super.createTempFile(fileName);
                    // Context keys vList, electricFieldName, capacity and uploadTime must match
                    // the variable names used in DQ.vm.
                    org.apache.velocity.VelocityContext velocityContext = new org.apache.velocity.VelocityContext();
                    velocityContext.put("vList", resultValue);
                    velocityContext.put("electricFieldName", electricFieldInfo.getSign());//名称
                    // Capacity keeps its formatted decimal with no stripping, so 50 renders as
                    // "50.0", unlike the row values.
                    velocityContext.put("capacity", df.format(electricFieldInfo.getCapacity()));//装机容量
                    // Date part of the window start in the JVM default time zone, followed by a
                    // fixed "00:15:00" rather than the actual clock time.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd ") + "00:15:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // Passes the original date argument, not systemDate, so the base class still
                    // receives null when the caller gave none.
                    super.copyUploadFile(writer, file, FileTypeEnum.E1.name(), null, date);
                }

            } catch (Exception ex) {
                log.error("短期文件生成失败", ex);
            }
        } else {
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * E2:超短期功率数据上报规则包
     *
     * @param date 指定日期
     */
    private void generateE2File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/CDQ.vm");
        if (template != null) {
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

            // Number of 15-minute points in the window, falling back to "16".
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");//超短期预测点数

            try {
                Long startTime;
                try {
                    // Start comes from getMomentTime applied to the reference time plus 15 minutes
                    // with a 15-minute step. If that throws ServiceException, the start of
                    // systemDate's day is used instead and the file is still produced for that
                    // window.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 15 * 60 * 1000, 1, 15 * 60 * 1000);
                } catch (ServiceException e) {
                    log.error("超短期文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // With 16 points the span is 16 × 900 000 ms = 14 400 000 ms, which is 4 h, minus
                // one second. The product is computed in int, so a cdqPoint above 2386 overflows
                // before it is widened for the Long addition.
                Long endTime = startTime + (cdqPoint * 15 * 60 * 1000) - 1000;

                String fileName = e36UploadFileRuleService.getFileNameRule(electricFieldInfo, "E2", startTime);
                if (getFileName(fileName, "E2")) {
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    // Sorts in place by forecast time without an emptiness guard; sorting an empty
                    // list is harmless.
                    forecastPowerUltraShortTermHisList.sort(Comparator.comparing(ForecastPowerUltraShortTermHis::getForecastTime));

                    // Two decimal places with the same zero stripping: 3.10 renders "3.1" and 5.00
                    // renders "5".
                    DecimalFormat df = new DecimalFormat("0.00");

                    List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
                    for (ForecastPowerUltraShortTermHis forecastPowerUltraShortTerm : forecastPowerUltraShortTermHisList) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("forecastValueCorrectAfter", df.format(forecastPowerUltraShortTerm.getAbleValue()).
                                replaceAll("0+?$", "").
                                replaceAll("[.]$", ""));
                        resultList.add(map);
                    }

                    File file = super.createTempFile(fileName);
                    org.apache.velocity.VelocityContext velocityContext = new org.apache.velocity.VelocityContext();
                    velocityContext.put("vList", resultList);
                    // Capacity keeps both decimals, for example 50 renders "50.00".
                    velocityContext.put("capacity", df.format(electricFieldInfo.getCapacity()));//装机容量
                    // The window start to the minute, with the seconds fixed at ":00".
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd HH:mm") + ":00");

                    velocityContext.put("electricFieldName", electricFieldInfo.getSign());//名称

                    // Plans are loaded for the whole window, but unlike E1 there is no per-point
                    // check. runningCap ends as the capacity of the last plan in list order, and
                    // it stays 0, rendered "0.00", when no plan overlaps.
                    Specification<OverhaulPlan> overhaulPlanSpecification = querySpecification(electricFieldInfo.getStationCode(), startTime, endTime);
                    List<OverhaulPlan> overhaulPlanList = overhaulPlanRepository.findAll(overhaulPlanSpecification);
                    float runningCap = 0f;
                    for (OverhaulPlan overhaulPlan : overhaulPlanList) {
                        runningCap = overhaulPlan.getOverhaulCapactity().floatValue();
                    }

                    velocityContext.put("runningCap", df.format(runningCap));

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    super.copyUploadFile(writer, file, FileTypeEnum.E2.name(), null, date);
                }
            } catch (Exception ex) {
                log.error("超短期文件生成失败", ex);
            }
        } else {
            log.error("超短期上报模板不存在!");
        }
    }

    /**
     * E4:24h气象预报数据上报规则包
     *
     * @param date 指定日期
     */
    private void generateE4File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/NWP24.vm");
        if (template != null) {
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
                // Covers only the next day: from the day start of D+1 to its day end minus one
                // second, with no 15-minute shift.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, 1).getTime()) - 1000;

                String fileName = e36UploadFileRuleService.getFileNameRule(electricFieldInfo, "E4", startTime);
                if (getFileName(fileName, "E4")) {
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime, endTime);

                    if (nwpDataList.size() > 0) {
                        // Rows follow preTime order; the signTime labels below assume this
                        // ordering to read as a time series.
                        nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    }

                    File file = super.createTempFile(fileName);
                    org.apache.velocity.VelocityContext velocityContext = new org.apache.velocity.VelocityContext();

                    List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
                    // Two decimals with the trailing-zero stripping used throughout this class.
                    DecimalFormat df = new DecimalFormat("0.00");
                    if (nwpDataList != null && nwpDataList.size() > 0) {
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, String> map = new HashMap<String, String>();
                            // The lwr value is multiplied by 1.03 before formatting; every other
                            // field is formatted exactly as read.
                            map.put("lwrAfter",
                                    df.format(nwpDataList.get(i).getLwr().floatValue() * 1.03).
                                            replaceAll("0+?$", "").
                                            replaceAll("[.]$", "")
                            );
                            map.put("swrAfter",
                                    df.format(nwpDataList.get(i).getSwr()).
                                            replaceAll("0+?$", "").
                                            replaceAll("[.]$", ""));

                            map.put("tAfter",
                                    df.format(nwpDataList.get(i).getT()).
                                            replaceAll("0+?$", "").
                                            replaceAll("[.]$", ""));
                            map.put("rh2mAfter",
                                    df.format(nwpDataList.get(i).getRh()).
                                            replaceAll("0+?$", "").
                                            replaceAll("[.]$", ""));
                            map.put("psAfter",
                                    df.format(nwpDataList.get(i).getPressure()).
                                            replaceAll("0+?$", "").
                                            replaceAll("[.]$", ""));
                            map.put("ws10After",
                                    df.format(nwpDataList.get(i).getWs10()).
                                            replaceAll("0+?$", "").
                                            replaceAll("[.]$", ""));
                            map.put("dir10After",
                                    df.format(nwpDataList.get(i).getWd10()).
                                            replaceAll("0+?$", "").
                                            replaceAll("[.]$", ""));
                            // Each row is labelled with the end of its 15-minute interval: preTime
                            // plus 15 minutes, in "H:mm:ss" with no leading zero in the JVM
                            // default time zone, so 09:30 gives "9:45:00". A point at 23:45 would
                            // read "0:00:00" and is rewritten to "24:00:00", which keeps the last
                            // label on the same day; the comparison only works because "H" prints
                            // a single 0.
                            String time = transferLongToDate("H:mm:ss", nwpDataList.get(i).getPreTime() + 15 * 60 * 1000);//起始时间为第一个点对应15分钟后的时间
                            if (time.equals("0:00:00")) {
                                map.put("signTime", "24:00:00");
                            } else {
                                map.put("signTime", time);
                            }
                            resultList.add(map);
                        }
                    }

                    velocityContext.put("vList", resultList);
                    velocityContext.put("electricFieldName", electricFieldInfo.getSign());//名称
                    velocityContext.put("longitude", electricFieldInfo.getLongitude());//经度
                    velocityContext.put("latitude", electricFieldInfo.getLatitude());//纬度
                    // Only the date of the window start, with no time part.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    super.copyUploadFile(writer, file, FileTypeEnum.E4.name(), null, date);
                }

            } catch (Exception ex) {
                log.error("24nwp文件生成失败", ex);
            }
        } else {
            log.error("24nwp上报模板不存在!");
        }
    }

    /**
     * E5:72h气象预报数据上报规则包
     *
     * @param date 指定日期
     */
    private void generateE5File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/NWP72.vm");
        if (template != null) {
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

            // Forecast length in days, falling back to "7".
            int nwpDays = super.getTranSysParameter("FILE_NWP_DAYS", "7");//NWP上报时长

            try {
                // Same window shape as E1: from the first 15-minute point of D+1 through the point
                // that closes day D+nwpDays.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime()) + 15 * 60 * 1000;
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, nwpDays).getTime() + 15 * 60 * 1000) - 1000 + 15 * 60 * 1000;

                String fileName = e36UploadFileRuleService.getFileNameRule(electricFieldInfo, "E5", startTime);
                if (getFileName(fileName, "E5")) {
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime, endTime);

                    if (nwpDataList.size() > 0) {
                        nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    }

                    File file = super.createTempFile(fileName);
                    org.apache.velocity.VelocityContext velocityContext = new org.apache.velocity.VelocityContext();

                    List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
                    DecimalFormat df = new DecimalFormat("0.00");
                    // Compares the station type's toString with "E1". Those stations get
                    // electricFieldType "Photovoltaic" and one row per NWP point with the lwr,
                    // swr, getT, getRh, pressure and 10 m fields; every other type takes the
                    // "WindPower" branch.
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        velocityContext.put("electricFieldType", "Photovoltaic");
                        for (Nwp nwpData : nwpDataList) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("lwrAfter", df.format(nwpData.getLwr().floatValue() * 1.03).
                                    replaceAll("0+?$", "").
                                    replaceAll("[.]$", ""));

                            map.put("swrAfter", df.format(nwpData.getSwr()).
                                    replaceAll("0+?$", "").
                                    replaceAll("[.]$", "")
                            );

                            map.put("tAfter", df.format(nwpData.getT()).
                                    replaceAll("0+?$", "").
                                    replaceAll("[.]$", "")
                            );

                            map.put("rh2mAfter", df.format(nwpData.getRh()).
                                    replaceAll("0+?$", "").
                                    replaceAll("[.]$", "")
                            );

                            map.put("psAfter", df.format(nwpData.getPressure()).
                                    replaceAll("0+?$", "").
                                    replaceAll("[.]$", "")
                            );

                            map.put("ws10After", df.format(nwpData.getWs10()).
                                    replaceAll("0+?$", "").
                                    replaceAll("[.]$", "")
                            );

                            map.put("dir10After", df.format(nwpData.getWd10()).
                                    replaceAll("0+?$", "").
                                    replaceAll("[.]$", "")
                            );

                            resultList.add(map);
                        }
                    } else {
                        velocityContext.put("electricFieldType", "WindPower");
                        // Emits four rows per NWP point, for heights 10, 30, 50 and 80. Each row
                        // carries the ws/wd getters for that height plus the same getT, getRh and
                        // getPressure values. nwpIndex is the 1-based list position, so two points
                        // yield eight rows indexed 1,1,1,1,2,2,2,2.
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("ws", df.format(nwpDataList.get(i).getWs10()).
                                    replaceAll("0+?$", "").
                                    replaceAll("[.]$", ""));
                            map.put("wd", df.format(nwpDataList.get(i).getWd10()).
                                    replaceAll("0+?$", "").
                                    replaceAll("[.]$", ""));
                            map.put("tAfter", df.format(nwpDataList.get(i).getT()).
                                    replaceAll("0+?$", "").
                                    replaceAll("[.]$", ""));
                            map.put("rh2mAfter", df.format(nwpDataList.get(i).getRh()).
                                    replaceAll("0+?$", "").
                                    replaceAll("[.]$", ""));
                            map.put("psAfter", df.format(nwpDataList.get(i).getPressure()).
                                    replaceAll("0+?$", "").
                                    replaceAll("[.]$", ""));
                            map.put("nwpIndex", String.valueOf(i + 1).toString());
                            map.put("height", "10");
                            resultList.add(map);
                            //30
                            map = new HashMap<String, String>();
                            map.put("ws", df.format(nwpDataList.get(i).getWs30()).
                                    replaceAll("0+?$", "").
                                    replaceAll("[.]$", ""));
                            map.put("wd", df.format(nwpDataList.get(i).getWd30()).
                                    replaceAll("0+?$", "").
                                    replaceAll("[.]$", ""));
                            map.put("tAfter", df.format(nwpDataList.get(i).getT()).
                                    replaceAll("0+?$", "").
                                    replaceAll("[.]$", ""));
                            map.put("rh2mAfter", df.format(nwpDataList.get(i).getRh()).
                                    replaceAll("0+?$", "").
                                    replaceAll("[.]$", ""));
                            map.put("psAfter", df.format(nwpDataList.get(i).getPressure()).
                                    replaceAll("0+?$", "").
                                    replaceAll("[.]$", ""));
                            map.put("nwpIndex", String.valueOf(i + 1).toString());
                            map.put("height", "30");
                            resultList.add(map);
                            //50
                            map = new HashMap<String, String>();
                            map.put("ws", df.format(nwpDataList.get(i).getWs50()).
                                    replaceAll("0+?$", "").
                                    replaceAll("[.]$", ""));
                            map.put("wd", df.format(nwpDataList.get(i).getWd50()).
                                    replaceAll("0+?$", "").
                                    replaceAll("[.]$", ""));
                            map.put("tAfter", df.format(nwpDataList.get(i).getT()).
                                    replaceAll("0+?$", "").
                                    replaceAll("[.]$", ""));
                            map.put("rh2mAfter", df.format(nwpDataList.get(i).getRh()).
                                    replaceAll("0+?$", "").
                                    replaceAll("[.]$", ""));
                            map.put("psAfter", df.format(nwpDataList.get(i).getPressure()).
                                    replaceAll("0+?$", "").
                                    replaceAll("[.]$", ""));
                            map.put("nwpIndex", String.valueOf(i + 1).toString());
                            map.put("height", "50");
                            resultList.add(map);
                            //80
                            map = new HashMap<String, String>();
                            map.put("ws", df.format(nwpDataList.get(i).getWs80()).
                                    replaceAll("0+?$", "").
                                    replaceAll("[.]$", ""));
                            map.put("wd", df.format(nwpDataList.get(i).getWd80()).
                                    replaceAll("0+?$", "").
                                    replaceAll("[.]$", ""));
                            map.put("tAfter", df.format(nwpDataList.get(i).getT()).
                                    replaceAll("0+?$", "").
                                    replaceAll("[.]$", ""));
                            map.put("rh2mAfter", df.format(nwpDataList.get(i).getRh()).
                                    replaceAll("0+?$", "").
                                    replaceAll("[.]$", ""));
                            map.put("psAfter", df.format(nwpDataList.get(i).getPressure()).
                                    replaceAll("0+?$", "").
                                    replaceAll("[.]$", ""));
                            map.put("nwpIndex", String.valueOf(i + 1).toString());
                            map.put("height", "80");
                            resultList.add(map);
                        }
                    }

                    velocityContext.put("vList", resultList);
                    // The window's date with a fixed " 00:15:00", matching the 15-minute offset of
                    // startTime.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + " 00:15:00");
                    velocityContext.put("electricFieldName", electricFieldInfo.getSign());//名称
                    velocityContext.put("longitude", electricFieldInfo.getLongitude());//经度
                    velocityContext.put("latitude", electricFieldInfo.getLatitude());//纬度
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    super.copyUploadFile(writer, file, FileTypeEnum.E5.name(), null, date);
                }

            } catch (Exception ex) {
                log.error("72nwp文件生成失败", ex);
            }
        } else {
            log.error("72nwp模板不存在!");
        }
    }

    /**
     * E6:气象站上报规则包
     *
     * @param date 指定日期
     */
    private void generateE6File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/QXZ.vm");
        if (template != null) {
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
                    // Start comes from getMomentTime applied to the reference time minus 5 minutes
                    // with a 5-minute step; on ServiceException the start of systemDate's day is
                    // used instead.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000, 1, 5 * 60 * 1000);
                } catch (ServiceException e) {
                    log.error("气象站文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // A five-minute window that stops one second short of the next step: a start of
                // 10:05 gives an end of 10:09:59.
                Long endTime = startTime + 5 * 60 * 1000 - 1000;

                // The name is keyed on the end of the window, start plus 5 minutes, whereas E1 to
                // E5 key it on the start.
                String fileName = e36UploadFileRuleService.getFileNameRule(electricFieldInfo, "E6", startTime + 5 * 60 * 1000);
                if (getFileName(fileName, "E6")) {
                    List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoRepository.findAll();
                    // Keeps only stations whose report flag is true; findAll gives no guaranteed
                    // order, so which one is first depends on the repository.
                    List<WeatherStationInfo> weatherStationInfos = weatherStationInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    DecimalFormat df = new DecimalFormat("0.00");

                    // Only the first reporting station is used, and only the first status row it
                    // has inside the window; when the list is empty the else branch logs and no
                    // file is written.
                    if (!weatherStationInfos.isEmpty()) {
                        //上报气象站编号
                        Integer uploadWeatherStationId = weatherStationInfos.get(0).getId();
                        // 获取气象站状态
                        List<WeatherStationStatusData> weatherStationStatusDataList =
                                weatherStationStatusDataRepository.findByTimeBetweenAndEquipmentNo(new Date(startTime), new Date(endTime), uploadWeatherStationId);
                        BigDecimal globalR = new BigDecimal(0);//水平总辐照度
                        BigDecimal directR = new BigDecimal(0);//法向直辐照度
                        BigDecimal diffuseR = new BigDecimal(0);//散射辐照度
                        BigDecimal airT = new BigDecimal(0);//空气温度
                        BigDecimal cellT = new BigDecimal(0);//电站组件温度
                        BigDecimal ws = new BigDecimal(0);//风速
                        BigDecimal wd = new BigDecimal(0);//风向
                        BigDecimal p = new BigDecimal(0);//气压
                        BigDecimal rh = new BigDecimal(0);//湿度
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
                            // Takes the values of the first returned row as they are, without
                            // formatting, so their scale comes from the stored BigDecimal.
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
                        org.apache.velocity.VelocityContext velocityContext = new org.apache.velocity.VelocityContext();

                        velocityContext.put("GlobalR", globalR);
                        velocityContext.put("DirectR", directR);
                        velocityContext.put("DiffuseR", diffuseR);
                        velocityContext.put("AirT", airT);
                        velocityContext.put("CellT", cellT);
                        velocityContext.put("WS", ws);
                        velocityContext.put("WD", wd);
                        velocityContext.put("P", p);
                        velocityContext.put("RH", rh);
                        velocityContext.put("electricFieldName", electricFieldInfo.getSign());//名称
                        velocityContext.put("longitude", electricFieldInfo.getLongitude());
                        velocityContext.put("latitude", electricFieldInfo.getLatitude());
                        // endTime plus one second equals start plus 5 minutes, the same instant
                        // used for the file name, shown to the minute.
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd HH:mm") + ":00");

                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);

                        super.copyUploadFile(writer, file, FileTypeEnum.E6.name(), null, date);
                    } else {
                        log.info("没有上报的气象站,不能生成文件！");
                    }
                }

            } catch (Exception ex) {
                log.error("气象站文件生成失败", ex);
            }
        } else {
            log.error("气象站上报模板不存在!");
        }
    }

    /**
     * E190:短期功率预测地调上报规则包
     *
     * @param date 指定日期
     */
    private void generateE190File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/PX_DD_DQ.vm");
        if (template != null) {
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

            // Number of forecast days, falling back to "3" even though E1 reads the same key with
            // fallback "7".
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");//短期预测天数

            try {
                // Runs from the day start of D+1 to the day end of D+dqDays, with neither the
                // 15-minute shift nor the one-second trim used in E1.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime());

                String fileName = e36UploadFileRuleService.getFileNameRule(electricFieldInfo, "E190", startTime);
                if (getFileName(fileName, "E190")) {
                    //根据时间获取短期预测信息
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);

                    // The entities go to the template unsorted and unformatted, so row order comes
                    // from the service and number formatting from PX_DD_DQ.vm.
                    String efiLabel = "";
                    // The label is "jiangxi." + net substation name + a suffix: ".guangfuP" for
                    // stations of type E1, ".fengdianP" for all others. Substation "X" of type E1
                    // gives "jiangxi.X.guangfuP".
                    if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
                        efiLabel = "jiangxi." + electricFieldInfo.getNetSubstationName() + ".guangfuP";
                    } else {
                        efiLabel = "jiangxi." + electricFieldInfo.getNetSubstationName() + ".fengdianP";
                    }

                    File file = super.createTempFile(fileName);
                    org.apache.velocity.VelocityContext velocityContext = new org.apache.velocity.VelocityContext();
                    velocityContext.put("vList", forecastPowerShortTermHisList);
                    velocityContext.put("efiLabel", efiLabel);
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // currentTime is the reference instant with "_" between date and time;
                    // uploadTime is the start date followed by "_00:00".
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    super.copyUploadFile(writer, file, FileTypeEnum.E190.name(), null, date);
                }

            } catch (Exception ex) {
                log.error("地调短期文件生成失败", ex);
            }
        } else {
            log.error("地调短期上报模板不存在!");
        }
    }

    /**
     * E191:超短期功率预测地调上报规则包
     *
     * @param date 指定日期
     */
    private void generateE191File(Date date) {
        File file1 = null;
        try {
            // Unlike the other generators, the template is first resolved as a file through
            // ResourceUtils; if it is missing, the method logs and returns before the engine is
            // touched.
            file1 = ResourceUtils.getFile(vmsPath + "/PX_DD_CDQ.vm");
        } catch (FileNotFoundException e) {
            log.error("地调超短期上报模板不存在!", e);
            return;
        }
        Template template = velocityEngine.getTemplate(file1.getPath());
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            // Number of points, falling back to 16, and a lead time in minutes, falling back to 0.
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");//超短期预测点数
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");//超短期上报提前时间(分钟)
            Date systemDate = new Date();
            if (null != date) {
                systemDate = date;
                // Only when a date is given, the lead is raised to the next multiple of 15
                // strictly above it: 0 becomes 15, 20 becomes 30 and 15 becomes 30. Without a date
                // the configured value is used unchanged.
                cdqUpMin = (cdqUpMin / 15 + 1) * 15;
            }

            try {
                // Start comes from getMomentTime applied to reference + 15 minutes + lead, with a
                // 15-minute step. An exception here has no fallback as in E2; it ends in the outer
                // catch and no file is made. cdqUpMin * 1000 * 60 is computed in int.
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 15 * 60 * 1000 + cdqUpMin * 1000 * 60, 1, 15 * 60 * 1000);

                // Same span as E2: 16 points give 4 h minus one second.
                Long endTime = startTime + (cdqPoint * 15 * 60 * 1000) - 1000;

                String fileName = e36UploadFileRuleService.getFileNameRule(electricFieldInfo, "E191", startTime);
                if (getFileName(fileName, "E191")) {
                    //根据时间获取超短期预测信息
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);

                    // Same label rule as E190; the raw forecast entities are again passed to the
                    // template without sorting or formatting.
                    String efiLabel = "";
                    if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
                        efiLabel = "jiangxi." + electricFieldInfo.getNetSubstationName() + ".guangfuP";
                    } else {
                        efiLabel = "jiangxi." + electricFieldInfo.getNetSubstationName() + ".fengdianP";
                    }

                    File file = super.createTempFile(fileName);
                    org.apache.velocity.VelocityContext velocityContext = new org.apache.velocity.VelocityContext();
                    velocityContext.put("vList", forecastPowerUltraShortTermList);
                    velocityContext.put("efiLabel", efiLabel);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                    // Start time to the minute, with "_" between date and time and no seconds.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    super.copyUploadFile(writer, file, FileTypeEnum.E191.name(), null, date);
                }

            } catch (Exception ex) {
                log.error("地调超短期文件生成失败", ex);
            }
        } else {
            log.error("地调超短期上报模板不存在!");
        }
    }

    /**
     * E192:地调气象站数据上报规则包
     *
     * @param date 指定日期
     */
    private void generateE192File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/PX_DD_QXZ.vm");
        if (template != null) {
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
                    // Same five-minute start as E6, but any Exception, not only ServiceException,
                    // switches to the day-start fallback.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000, 1, 5 * 60 * 1000);
                } catch (Exception e) {
                    log.error("气象站文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime + 5 * 60 * 1000 - 1000;

                // endTime + 1000 is start plus 5 minutes, the same instant E6 uses for its name.
                String fileName = e36UploadFileRuleService.getFileNameRule(electricFieldInfo, "E192", endTime + 1000);
                if (getFileName(fileName, "E192")) {
                    List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoRepository.findAll();
                    List<WeatherStationInfo> weatherStationInfos = weatherStationInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());

                    if (!weatherStationInfos.isEmpty()) {
                        //上报气象站编号
                        Integer uploadWeatherStationId = weatherStationInfos.get(0).getId();

                        // Two-decimal format; the branches below use it only when no status is
                        // found.
                        DecimalFormat df = new DecimalFormat("0.00");
                        BigDecimal globalR = new BigDecimal(0);//水平总辐照度
                        BigDecimal directR = new BigDecimal(0);//法向直辐照度
                        BigDecimal diffuseR = new BigDecimal(0);//散射辐照度
                        BigDecimal airT = new BigDecimal(0);//空气温度
                        BigDecimal p = new BigDecimal(0);//气压
                        BigDecimal rh = new BigDecimal(0);//湿度
                        BigDecimal cellT = new BigDecimal(0);//电站组件温度
                        BigDecimal ws = new BigDecimal(0);//风速
                        BigDecimal wd = new BigDecimal(0);//风向
                        // 获取气象站状态
                        WeatherStationStatusData weatherStationStatusData = super.getWeatherStationStatusData(uploadWeatherStationId);
                        // The status is fetched by station id through the base class and is not
                        // tied to the five-minute window computed above.
                        if (weatherStationStatusData == null) {
                            globalR = new BigDecimal(df.format(Math.random() * 500 + 500));
                            directR = new BigDecimal(df.format(Math.random() * 100 + 400));
                            diffuseR = globalR.subtract(directR);
                            airT = new BigDecimal(df.format(Math.random() * 4 + 8));
                            p = new BigDecimal(df.format(Math.random() * 200 + 800));
                            rh = new BigDecimal(df.format(Math.random() * 10 + 30));
                            cellT = new BigDecimal(df.format(Math.random() * 26 + 4));
                            ws = new BigDecimal(df.format(Math.random() * 9 + 1));
                            wd = new BigDecimal(df.format(Math.random() * 100 + 200));
                        } else {
                            // Copies the stored values unchanged, as E6 does.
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

                        File file = super.createTempFile(fileName);
                        org.apache.velocity.VelocityContext velocityContext = new org.apache.velocity.VelocityContext();

                        velocityContext.put("GlobalR", globalR);
                        velocityContext.put("DirectR", directR);
                        velocityContext.put("DiffuseR", diffuseR);
                        velocityContext.put("AirT", airT);
                        velocityContext.put("P", p);
                        velocityContext.put("RH", rh);
                        velocityContext.put("CellT", cellT);
                        velocityContext.put("WS", ws);
                        velocityContext.put("WD", wd);
                        // Every time string comes from start plus 5 minutes: "time" holds the date
                        // only, currentTime the minute plus ":00", and uploadTime the minute
                        // without seconds.
                        velocityContext.put("time", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd"));
                        velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                        // The ".guangfuP" suffix is used here for every station type, whereas E190
                        // and E191 choose it by type.
                        velocityContext.put("efiLabel", "jiangxi." + electricFieldInfo.getNetSubstationName() + ".guangfuP");
                        velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));

                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);

                        super.copyUploadFile(writer, file, FileTypeEnum.E192.name(), null, date);
                    } else {
                        log.info("没有上报的气象站,不能生成文件！");
                    }
                }

            } catch (Exception ex) {
                log.error("地调气象站文件生成失败", ex);
            }
        } else {
            log.error("地调气象站上报模板不存在!");
        }
    }

    /**
     * Builds a JPA filter for rows of the given station whose own startTime and endTime range
     * overlaps the query range. It requires row start <= query end and row end >= query start. For
     * a window from 00:15 to 23:59, a plan from 22:00 to 02:00 the next day matches, while a plan
     * ending at 00:10 does not.
     */
    private <T extends AbstractBaseEntity> Specification<T> querySpecification(@NotNull String stationCode, @NotNull Long startTime, @NotNull Long endTime) {
        // The intersection cast makes the lambda also Serializable, so the Specification can be
        // serialized along with the query.
        return (Specification<T> & Serializable) (root, criteriaQuery, cb) -> {
            List<Predicate> predicates = new ArrayList<>();

            // Compares the stationCode attribute as a String; the attribute names "stationCode",
            // "startTime" and "endTime" must exist on the entity type T, or building the query
            // fails.
            predicates.add(cb.equal(root.get("stationCode").as(String.class), stationCode));
            //startTime <= endTime
            if (null != startTime) {
                // A null argument only drops its bound, so a missing endTime leaves the plan's end
                // unchecked; the two callers always pass both times.
                predicates.add(cb.lessThanOrEqualTo(root.get("startTime").as(long.class), endTime));
            }
            //endTime >= startTime
            if (null != endTime) {
                predicates.add(cb.greaterThanOrEqualTo(root.get("endTime").as(long.class), startTime));
            }
            return cb.and(predicates.toArray(new Predicate[predicates.size()]));
        };
    }

    //日期格式转换
    private String transferLongToDate(String dateFormat, Long millSec) {
        // A new SimpleDateFormat is built on every call because the class is not thread-safe;
        // formatting uses the JVM default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Date date = new Date(millSec);
        return sdf.format(date);
    }

    /**
     * Divides v1 by v2 at the given scale with rounding mode 4, which is BigDecimal.ROUND_HALF_UP:
     * div(1, 3, 2) gives 0.33 and div(2, 3, 2) gives 0.67. new BigDecimal(float) keeps the float's
     * exact binary value, so 0.1f carries its representation error into the quotient. A zero v2
     * throws ArithmeticException.
     */
    private float div(float v1, float v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        } else {
            BigDecimal b1 = new BigDecimal(v1);
            BigDecimal b2 = new BigDecimal(v2);
            return b1.divide(b2, scale, 4).floatValue();
        }
    }

    //度，分，秒脚本（29度55分42秒）
    private String DDtoDMS(BigDecimal d) {
        // Degrees are the text before the dot. Minutes are the fraction times 60 and seconds are
        // the minutes' fraction times 60, each cut to the text before its dot. For example, 29.5
        // gives minutes 30.0 and seconds 0.0, so the result is 29°30′0″. The input must print with
        // a fractional part, since array[1] is read unconditionally.
        String[] array = String.valueOf(d).split("[.]");
        String degrees = array[0];
        Double m = Double.parseDouble("0." + array[1]) * 60;
        String[] array1 = m.toString().split("[.]");
        String minutes = array1[0];
        Double s = Double.parseDouble("0." + array1[1]) * 60;
        String[] array2 = s.toString().split("[.]");
        String seconds = array2[0];

        // The degree, prime and double-prime signs follow the existing sample format of 29度55分42秒
        // with no spaces.
        return degrees + "°" + minutes + "′" + seconds + "″";
    }
}

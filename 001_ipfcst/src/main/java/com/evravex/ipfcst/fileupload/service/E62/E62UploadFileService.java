/*
 * Builds the E62 set of report files for one station and hands each to the inherited upload step.
 * generateFile maps a type code to one private generator. Each generator resolves the station
 * through the base class and takes the report moment from the supplied date, or from the current
 * time when none is given. From that moment it works out a time window and asks the rule service
 * for a file name, stopping if the inherited name check rejects it. It then loads forecast,
 * weather or equipment data, puts it into a Velocity context, renders the template named under
 * vmsPath and passes the text to copyUploadFile. The E7 generator also saves the reported tower
 * values, and the E500 and E501 generators also rewrite rows in the integration history table.
 */
package com.evravex.ipfcst.fileupload.service.E62;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTerm;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.InverterInfo;
import com.evravex.ipfcst.common.data.entity.InverterStatusData;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.entity.ReportWindTowerStatusData;
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.entity.WindTurbineStatusData;
import com.evravex.ipfcst.common.data.entity.integration.InForecastPowerShortTerm;
import com.evravex.ipfcst.common.data.entity.integration.InForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermRepository;
import com.evravex.ipfcst.common.data.repository.InverterInfoRepository;
import com.evravex.ipfcst.common.data.repository.InverterStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.NwpRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.UploadFileLogRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTurbineInfoRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.CalculateHolidayFileDays;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E62UploadFileRuleService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
import com.evravex.ipfcst.console.service.NwpService;
import com.evravex.ipfcst.fileupload.integration.service.InForecastPowerShortTermHisService;
import com.evravex.ipfcst.fileupload.integration.service.InForecastPowerShortTermService;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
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

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.hibernate.service.spi.ServiceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ResourceUtils;

/**
 * E62上报文件生成
 */
@Service
public class E62UploadFileService extends BaseUploadFileService implements IUploadFileService {

    private final static Logger log = LoggerFactory.getLogger(E62UploadFileService.class);

    /**
     * Directory that holds every template used here (DQ, N_DQ, CDQ, THEROY, NWP72, QXZ, CFT, NBQ,
     * FJ, JH and DL, each with the .vm suffix). Each generator appends its own template name to
     * this base, so the templates can only be moved as a whole by changing this value.
     */
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E62";

    /**
     * Renders every report. Each generator fetches its template by path on each call and merges it
     * into a StringWriter, and the text of that writer is what copyUploadFile receives.
     */
    private final VelocityEngine velocityEngine;

    private final ForecastPowerShortTermService forecastPowerShortTermService;

    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;

    private final NwpService nwpService;

    private final WindTowerInfoRepository windTowerInfoRepository;

    private final WindTowerStatusDataRepository windTowerStatusDataRepository;

    private final NwpRepository nwpRepository;

    private final E62UploadFileRuleService e62UploadFileRuleService;

    private final WeatherStationInfoRepository weatherStationInfoRepository;

    private final WeatherStationStatusDataRepository weatherStationStatusDataRepository;

    private final InverterInfoRepository inverterInfoRepository;

    private final InverterStatusDataRepository inverterStatusDataRepository;

    private final CalculateHolidayFileDays calculateHolidayFileDays;

    private final UploadFileLogRepository uploadFileLogRepository;

    private final PowerStationStatusDataRepository powerStationStatusDataRepository;

    private final InForecastPowerShortTermHisService inForecastPowerShortTermHisService;

    private final InForecastPowerShortTermService inForecastPowerShortTermService;

    private final WindTurbineInfoRepository windTurbineInfoRepository;

    private final ForecastPowerShortTermRepository forecastPowerShortTermRepository;

    /**
     * Spring injects every collaborator through this constructor. The fields are final, so an
     * instance keeps the same services and repositories for its lifetime, and all generators share
     * them without further setup or call order.
     */
    public E62UploadFileService(VelocityEngine velocityEngine, ForecastPowerShortTermService forecastPowerShortTermService, ForecastPowerUltraShortTermService forecastPowerUltraShortTermService, NwpService nwpService, WindTowerInfoRepository windTowerInfoRepository, WindTowerStatusDataRepository windTowerStatusDataRepository, NwpRepository nwpRepository, E62UploadFileRuleService e62UploadFileRuleService, WeatherStationInfoRepository weatherStationInfoRepository, WeatherStationStatusDataRepository weatherStationStatusDataRepository, InverterInfoRepository inverterInfoRepository, InverterStatusDataRepository inverterStatusDataRepository, CalculateHolidayFileDays calculateHolidayFileDays, UploadFileLogRepository uploadFileLogRepository, PowerStationStatusDataRepository powerStationStatusDataRepository, InForecastPowerShortTermHisService inForecastPowerShortTermHisService, InForecastPowerShortTermService inForecastPowerShortTermService, WindTurbineInfoRepository windTurbineInfoRepository, ForecastPowerShortTermRepository forecastPowerShortTermRepository) {
        this.velocityEngine = velocityEngine;
        this.forecastPowerShortTermService = forecastPowerShortTermService;
        this.forecastPowerUltraShortTermService = forecastPowerUltraShortTermService;
        this.nwpService = nwpService;
        this.windTowerInfoRepository = windTowerInfoRepository;
        this.windTowerStatusDataRepository = windTowerStatusDataRepository;
        this.nwpRepository = nwpRepository;
        this.e62UploadFileRuleService = e62UploadFileRuleService;
        this.weatherStationInfoRepository = weatherStationInfoRepository;
        this.weatherStationStatusDataRepository = weatherStationStatusDataRepository;
        this.inverterInfoRepository = inverterInfoRepository;
        this.inverterStatusDataRepository = inverterStatusDataRepository;
        this.calculateHolidayFileDays = calculateHolidayFileDays;
        this.uploadFileLogRepository = uploadFileLogRepository;
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.inForecastPowerShortTermHisService = inForecastPowerShortTermHisService;
        this.inForecastPowerShortTermService = inForecastPowerShortTermService;
        this.windTurbineInfoRepository = windTurbineInfoRepository;
        this.forecastPowerShortTermRepository = forecastPowerShortTermRepository;

    }

    /**
     * Lists the thirteen report types this service offers, keyed by each enum constant's toString
     * with its message as the display text. generateFile switches on literal codes such as "E1",
     * so a type listed here only yields a file if the same code string also appears as a case
     * there. The map is a HashMap, so its iteration order is not the order of the puts.
     */
    @Override
    public Map<String, String> getUploadFileType() {
        Map<String, String> uploadFileTypeMap = new HashMap<>();
        uploadFileTypeMap.put(FileTypeEnum.E1.toString(), FileTypeEnum.E1.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E2.toString(), FileTypeEnum.E2.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E3.toString(), FileTypeEnum.E3.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E5.toString(), FileTypeEnum.E5.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E6.toString(), FileTypeEnum.E6.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E7.toString(), FileTypeEnum.E7.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E8.toString(), FileTypeEnum.E8.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E9.toString(), FileTypeEnum.E9.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E13.toString(), FileTypeEnum.E13.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E500.toString(), FileTypeEnum.E500.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E153.toString(), FileTypeEnum.E153.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E501.toString(), FileTypeEnum.E501.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E154.toString(), FileTypeEnum.E154.getMessage());
        return uploadFileTypeMap;
    }

    /**
     * Entry point for one report: passes the caller's moment, or null for the current time, to the
     * generator chosen by the code. Each generator logs exceptions from its main block instead of
     * rethrowing them, so a failed report usually returns here normally, with nothing reaching the
     * caller or the transaction boundary.
     */
    @Override
    @Transactional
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
            case "E13":
                generateE13File(date);
                break;
            case "E500":
                generateE500File(date);
                break;
            case "E501":
                generateE501File(date);
                break;
            case "E153":
                generateE153File(date);
                break;
            case "E154":
                generateE154File(date);
                break;
            // An unknown code falls through with no file and no log entry. A null fileType throws
            // NullPointerException from the string switch before any case is checked.
            default:
                break;
        }
    }

    /**
     * 生成短期报文
     */
    private void generateE1File(Date date) {
        // Builds the short-term forecast report for the days after the report day. A failed
        // station lookup is only logged and leaves electricFieldInfo null. The first dereference
        // of it inside the later try then throws, and that block's catch logs the error, so the
        // run stops before copyUploadFile is reached.
        ElectricField electricFieldInfo = null;
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }
        //上报时刻
        Date systemDate = new Date();
        // A non-null date replaces the current time as the report moment. Every window and label
        // below is derived from systemDate.
        if (date != null) {
            systemDate = date;
        }
        // Sets how many days ahead the report covers, read as an int with "3" passed as the
        // default. It moves only the last day of the window, not the first.
        int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
        try {
            //提交文件的时间
            Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
            // The window runs from 00:00 on the day after the report moment to the end of day
            // report+dqDays. For example, report day D with dqDays 3 covers D+1, D+2 and D+3 in
            // full. The file name is keyed on startTime, the first forecast day.
            Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime());
            String fileName = e62UploadFileRuleService.getFileNameRule(electricFieldInfo, "E1", startTime);

            // A false result from the inherited check on the generated name ends this run with no
            // output and no log entry.
            if (!getFileName(fileName, "E1")) {
                return;
            }

            // DQ.vm is also used by the E500 and E501 generators, but here it receives the
            // forecast entities themselves as vList, while those two pass maps of strings.
            Template template = velocityEngine.getTemplate(vmsPath + "/DQ.vm");

            // 上报时间点的起始时间 ~ 结束时间的所有短期预测数据（提交日期+1 ~ 提交日期+dqDays）
            List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
            // Sorts ascending by forecast time, so the template writes rows in time order whatever
            // order the service returns them in.
            forecastPowerShortTermHisList.sort(Comparator.comparing(ForecastPowerShortTermHis::getForecastTime));
            // The temp file is created from the generated name before the context is filled. A
            // null station record therefore fails on the next lines, after this call.
            File file = super.createTempFile(fileName);
            VelocityContext velocityContext = new VelocityContext();

            velocityContext.put("vList", forecastPowerShortTermHisList);
            // Both sign and capacity come from the station record. Here capacity is the station's
            // own value, unlike the turbine report, which sums its turbines.
            velocityContext.put("sign", electricFieldInfo.getSign());
            velocityContext.put("capacity", electricFieldInfo.getCapacity());

            // currentTime is always midnight of the report day with seconds ("…_00:00:00"), and
            // uploadTime is midnight of the first forecast day without seconds ("…_00:00"). An
            // underscore joins date and time in both.
            velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd") + "_" + "00:00:00");
            velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_" + "00:00");

            // The rendered text is passed to copyUploadFile together with the caller's original
            // date, which may be null. The derived systemDate is not passed.
            StringWriter writer = new StringWriter();
            // 将环境数据渲染到模板
            template.merge(velocityContext, writer);

            writer = new StringWriter();
            template.merge(velocityContext, writer);
            //生成文件
            super.copyUploadFile(writer, file, FileTypeEnum.E1.name(), null, date);

        } catch (Exception e) {
            log.error("文件生成失败", e);
        }

    }

    /**
     * Follows the same flow as the short-term report above, but uses the N_DQ template and a fixed
     * ten-day horizon.
     */
    private void generateE153File(Date date) {
        ElectricField electricFieldInfo = null;
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }
        //上报时刻
        Date systemDate = new Date();
        if (date != null) {
            systemDate = date;
        }
        int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
        try {
            //提交文件的时间
            Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
            // The ten days are fixed here rather than configured. For example, report day D gives
            // D+1 00:00 through the end of D+10, ten whole days of forecast points.
            Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, 10).getTime());
            String fileName = e62UploadFileRuleService.getFileNameRule(electricFieldInfo, "E153", startTime);

            if (!getFileName(fileName, "E153")) {
                return;
            }

            // N_DQ.vm receives the same keys as DQ.vm in the E1 generator: vList, sign, capacity,
            // currentTime and uploadTime.
            Template template = velocityEngine.getTemplate(vmsPath + "/N_DQ.vm");

            // 上报时间点的起始时间 ~ 结束时间的所有短期预测数据（提交日期+1 ~ 提交日期+10）
            List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
            // Sorted by forecast time, so the ten days are written in order.
            forecastPowerShortTermHisList.sort(Comparator.comparing(ForecastPowerShortTermHis::getForecastTime));
            File file = super.createTempFile(fileName);
            VelocityContext velocityContext = new VelocityContext();

            velocityContext.put("vList", forecastPowerShortTermHisList);
            velocityContext.put("sign", electricFieldInfo.getSign());
            velocityContext.put("capacity", electricFieldInfo.getCapacity());

            velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd") + "_" + "00:00:00");
            velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_" + "00:00");

            StringWriter writer = new StringWriter();
            // 将环境数据渲染到模板
            template.merge(velocityContext, writer);

            writer = new StringWriter();
            template.merge(velocityContext, writer);
            //生成文件
            super.copyUploadFile(writer, file, FileTypeEnum.E153.name(), null, date);

        } catch (Exception e) {
            log.error("文件生成失败", e);
        }

    }

    /**
     * 生成超短期报文
     */
    private void generateE2File(Date date) {
        // Builds the ultra-short-term report: cdqPoint quarter-hour points starting just after the
        // report moment. Each point is labelled one step after its stored time and carries the
        // available-power value.
        ElectricField electricFieldInfo = null;
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }
        // Both parameters are read as ints: the number of 15-minute points (default 16, which is
        // four hours) and a minute offset on the report moment (default 0).
        int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
        int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
        //保证开始截取的时刻是上报时刻-配置的偏移量
        Date systemDate = new Date();
        // With a supplied date, the offset is subtracted here and added back in the startTime
        // expression, so getMomentTime receives date + 15 minutes. With no date, the current time
        // is used and the offset is added only once, giving now + 15 + cdqUpMin minutes.
        // cdqUpMin*1000*60 is int arithmetic, which stays in range up to 35791 minutes.
        if (date != null) {
            systemDate = new Date(date.getTime() - cdqUpMin * 1000 * 60);
        }

        try {
            //提交文件的时间
            Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + (15 * 60 * 1000) + cdqUpMin * 1000 * 60, 1, (long) (15 * 60 * 1000));
            // startTime comes from getMomentTime with a 15-minute step and keys the file name. The
            // end is cdqPoint steps later less one second, so the last point is included and the
            // next is not. With 16 points, 16 × 900,000 ms = 14,400,000 ms (4 h); less 1,000 ms, a
            // start at 10:15:00 ends at 14:14:59. The int product stays in range for up to 2386
            // points.
            Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000;

            String fileName = e62UploadFileRuleService.getFileNameRule(electricFieldInfo, "E2", startTime);

            // A false result from the name check stops the run before the template is touched.
            if (!getFileName(fileName, "E2")) {
                return;
            }

            // Unlike the other generators, this one first checks through ResourceUtils that the
            // template resolves to a file, and then gives Velocity that file's path. A missing
            // file stops the run at the catch just below.
            File file1 = null;
            try {
                // If the file is missing, the error is logged and no file is produced.
                file1 = ResourceUtils.getFile(vmsPath + "/CDQ.vm");
            } catch (FileNotFoundException e) {
                log.error("超短期模板文件不存在", e);
                return;
            }
            Template template = velocityEngine.getTemplate(file1.getPath());
            // 上报时间点的起始时间 ~ 结束时间的所有超短期预测数据
            List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
            // Sorts the points by forecast time, so the list index used below follows time order.
            forecastPowerUltraShortTermHisList.sort(Comparator.comparing(ForecastPowerUltraShortTermHis::getForecastTime));

            // Formats to two decimals, e.g. 7.5 becomes "7.50" and 3.14159 becomes "3.14".
            DecimalFormat df = new DecimalFormat("0.00");
            // Each entry holds openCapacity (the point's own capacity, not the station's), a time
            // label and the available power as a formatted string.
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(); //vList: openCapacity、time、forecastValueCorrectAfter

            // list.add(i, map) appends in order, because i always equals the list's current size
            // when it is called.
            for (int i = 0; i < forecastPowerUltraShortTermHisList.size(); i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("openCapacity", forecastPowerUltraShortTermHisList.get(i).getCapacity());
                // The label is the stored forecast time plus 15 minutes, so a point stored for
                // 10:00 is written as 10:15.
                map.put("time", DateFormatUtils.format(forecastPowerUltraShortTermHisList.get(i).getForecastTime() + (15 * 60 * 1000), "yyyy-MM-dd_HH:mm"));
                //可用功率
                map.put("forecastValueCorrectAfter", df.format(forecastPowerUltraShortTermHisList.get(i).getAbleValue()));
                list.add(i, map);
            }

            // The temp file is created only after all points are mapped, so a formatting failure
            // above leaves no temp file from this run.
            File file = super.createTempFile(fileName);
            VelocityContext velocityContext = new VelocityContext();
            velocityContext.put("vList", list);
            velocityContext.put("sign", electricFieldInfo.getSign());
            velocityContext.put("capacity", electricFieldInfo.getCapacity());

            // currentTime is one step before startTime with seconds appended, and uploadTime is
            // startTime itself. For example, a startTime of 10:15 gives currentTime "…_10:00:00"
            // and uploadTime "…_10:15".
            velocityContext.put("currentTime", DateFormatUtils.format(startTime - 15 * 60 * 1000, "yyyy-MM-dd_HH:mm") + ":00");
            velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));

            // Only one render is made here, and the writer is passed on with the caller's original
            // date.
            StringWriter writer = new StringWriter();
            // 将环境数据渲染到模板
            template.merge(velocityContext, writer);
            //生成文件
            super.copyUploadFile(writer, file, FileTypeEnum.E2.name(), null, date);

        } catch (Exception e) {
            log.error("文件生成失败", e);
        }
    }

    /**
     * 生成理论功率文件
     */
    private void generateE3File(Date date) {
        // Builds the available- and theory-power snapshot for one 5-minute slot from the current
        // station status. The station type code decides which status fields are reported.
        ElectricField electricFieldInfo = null;
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }

        //上报时刻
        Date systemDate = new Date();
        if (date != null) {
            systemDate = date;
        }
        // Declared outside the try, so the fallback in the catch can assign it and the rest of the
        // method can still use it.
        Long startTime;
        try {
            // getMomentTime receives the moment five minutes earlier and a 5-minute step. If it
            // throws, the day start of the report moment is used instead, so a name can still be
            // built.
            startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - (5 * 60 * 1000), 1, (long) (5 * 60 * 1000));
        } catch (Exception e) {
            log.error("理论功率文件生成时刻步长错误", e);
            startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
        }
        // The slot ends 299 seconds after its start, e.g. 10:00:00 to 10:04:59. endTime + 1000
        // (10:05:00) is the time used for the file name and for both labels.
        Long endTime = startTime + 5 * 60 * 1000 - 1000;
        try {
            //提交文件的时间
            String fileName = e62UploadFileRuleService.getFileNameRule(electricFieldInfo, "E3", endTime + 1000);
            if (!getFileName(fileName, "E3")) {
                return;
            }

            // THEROY.vm is fetched only after the name check passes.
            Template template = velocityEngine.getTemplate(vmsPath + "/THEROY.vm");
            //电站状态数据
            PowerStationStatusData powerStationStatusData = super.getPowerStationStatusData();

            //可用功率
            float valueAfter1 = 0.00f;

            //理论功率
            float valueAfter2 = 0.00f;

            //多通道晶硅组件功率
            float valueAfterData2 = 0.00f;

            //薄膜组件功率
            float valueAfterData3 = 0.00f;

            // All four values start at 0.00 and stay there when no status record is returned, so
            // the file is still written, with zeros.
            DecimalFormat df = new DecimalFormat("0.00");
            if (powerStationStatusData != null) {
                // Type code "1" reports the able and theory values. Any other code reports the two
                // able powers by sample and by measuring, plus data2 and data3, which only that
                // branch fills. A stored -99 becomes 0, and each value is rounded to two decimals
                // before it becomes a float, e.g. 123.456 gives 123.46.
                if (electricFieldInfo.getElectricFieldTypeEnum().getCode().toString().equals("1")) {
                    valueAfter1 = Float.parseFloat(df.format(powerStationStatusData.getAbleValue().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : powerStationStatusData.getAbleValue()));
                    valueAfter2 = Float.parseFloat(df.format(powerStationStatusData.getTheoryValue().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : powerStationStatusData.getTheoryValue()));
                } else {
                    valueAfter1 = Float.parseFloat(df.format(powerStationStatusData.getAblePowerBySample().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : powerStationStatusData.getAblePowerBySample()));
                    valueAfter2 = Float.parseFloat(df.format(powerStationStatusData.getAblePowerByMeasuring().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : powerStationStatusData.getAblePowerByMeasuring()));
                    valueAfterData2 = Float.parseFloat(df.format(powerStationStatusData.getData2().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : powerStationStatusData.getData2()));
                    valueAfterData3 = Float.parseFloat(df.format(powerStationStatusData.getData3().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : powerStationStatusData.getData3()));
                }
            }
            File file = super.createTempFile(fileName);
            VelocityContext velocityContext = new VelocityContext();

            velocityContext.put("valueAfter1", valueAfter1);
            velocityContext.put("valueAfter2", valueAfter2);

            // The two component powers go into the context as formatted strings, while valueAfter1
            // and valueAfter2 go in as floats.
            velocityContext.put("valueAfterData2", df.format(valueAfterData2));
            velocityContext.put("valueAfterData3", df.format(valueAfterData3));

            velocityContext.put("sign", electricFieldInfo.getSign());
            // The type code is passed as well, matching the branch taken above.
            velocityContext.put("type", electricFieldInfo.getElectricFieldTypeEnum().getCode().toString());
            // currentTime carries seconds and uploadTime does not. Both show the slot end, endTime
            // + 1000.
            velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm") + ":00");
            velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));


            StringWriter writer = new StringWriter();
            // 将环境数据渲染到模板
            template.merge(velocityContext, writer);

            //生成文件
            super.copyUploadFile(writer, file, FileTypeEnum.E3.name(), null, date);

        } catch (Exception e) {
            log.error("文件生成失败", e);
        }
    }

    /**
     * Builds the numerical weather prediction report over the days after the report day. For type
     * code "2" (wind, per the comment below) it also expands each record into one row per height.
     */
    private void generateE5File(Date date) {
        ElectricField electricFieldInfo = null;
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }

        //上报时刻
        Date systemDate = new Date();
        if (date != null) {
            systemDate = date;
        }
        // FILE_NWP_DAYS (default "3") sets the last day of this window, separately from the
        // forecast-days parameter used by the power reports.
        int nwpDays = super.getTranSysParameter("FILE_NWP_DAYS", "3");
        try {
            //提交文件的时间
            Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
            // One second is taken off the day end, so for report day D and 3 days the window runs
            // from D+1 00:00 to one second before what getDayLastTime returns for D+3.
            Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, nwpDays).getTime()) - 1000;
            String fileName = e62UploadFileRuleService.getFileNameRule(electricFieldInfo, "E5", startTime);
            if (!getFileName(fileName, "E5")) {
                return;
            }
            // NWP72.vm receives vList in every case, and receives mList as well only when the
            // station has type code "2".
            Template template = velocityEngine.getTemplate(vmsPath + "/NWP72.vm");

            VelocityContext velocityContext = new VelocityContext();

            List<Nwp> nwpDataList = nwpService.getNwpData(startTime, endTime);
            // Sorts by prediction time, so both vList and the height rows built from it are in
            // time order.
            nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));


            //风电
            if (electricFieldInfo.getElectricFieldTypeEnum().getCode().toString().equals("2")) {
                // Each record yields seven rows in a fixed height order (10, 30, 50, 70, 90, 110,
                // 130), so N records give 7N rows. Temperature, humidity and pressure repeat on
                // every row of the same record.
                List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
                for (Nwp nwp : nwpDataList) {
                    Map<String, Object> map10 = new HashMap<String, Object>();
                    map10.put("h", "10");
                    map10.put("ws", nwp.getWs10());
                    map10.put("wd", nwp.getWd10());
                    map10.put("t", nwp.getT());
                    map10.put("rh", nwp.getRh());
                    map10.put("p", nwp.getPressure());
                    mapList.add(map10);

                    Map<String, Object> map30 = new HashMap<String, Object>();
                    map30.put("h", "30");
                    map30.put("ws", nwp.getWs30());
                    map30.put("wd", nwp.getWd30());
                    map30.put("t", nwp.getT());
                    map30.put("rh", nwp.getRh());
                    map30.put("p", nwp.getPressure());
                    mapList.add(map30);

                    Map<String, Object> map50 = new HashMap<String, Object>();
                    map50.put("h", "50");
                    map50.put("ws", nwp.getWs50());
                    map50.put("wd", nwp.getWd50());
                    map50.put("t", nwp.getT());
                    map50.put("rh", nwp.getRh());
                    map50.put("p", nwp.getPressure());
                    mapList.add(map50);

                    Map<String, Object> map70 = new HashMap<String, Object>();
                    map70.put("h", "70");
                    map70.put("ws", nwp.getWs70());
                    map70.put("wd", nwp.getWd70());
                    map70.put("t", nwp.getT());
                    map70.put("rh", nwp.getRh());
                    map70.put("p", nwp.getPressure());
                    mapList.add(map70);

                    Map<String, Object> map90 = new HashMap<String, Object>();
                    map90.put("h", "90");
                    map90.put("ws", nwp.getWs90());
                    map90.put("wd", nwp.getWd90());
                    map90.put("t", nwp.getT());
                    map90.put("rh", nwp.getRh());
                    map90.put("p", nwp.getPressure());
                    mapList.add(map90);

                    // The 110 m and 130 m rows have no source fields, so their wind speed and
                    // direction are the string "-99", while the other heights carry the record's
                    // values.
                    Map<String, Object> map110 = new HashMap<String, Object>();
                    map110.put("h", "110");
                    map110.put("ws", "-99");
                    map110.put("wd", "-99");
                    map110.put("t", nwp.getT());
                    map110.put("rh", nwp.getRh());
                    map110.put("p", nwp.getPressure());
                    mapList.add(map110);

                    Map<String, Object> map130 = new HashMap<String, Object>();
                    map130.put("h", "130");
                    map130.put("ws", "-99");
                    map130.put("wd", "-99");
                    map130.put("t", nwp.getT());
                    map130.put("rh", nwp.getRh());
                    map130.put("p", nwp.getPressure());
                    mapList.add(map130);

                }
                // mList is only set in this branch. For other types it is absent from the context.
                velocityContext.put("mList", mapList);
            }
            // The temp file is created after the rows are built, just before the context gets the
            // header values.
            File file = super.createTempFile(fileName);
            velocityContext.put("vList", nwpDataList);
            velocityContext.put("type", electricFieldInfo.getElectricFieldTypeEnum().getCode().toString());
            velocityContext.put("sign", electricFieldInfo.getSign());
            velocityContext.put("capacity", electricFieldInfo.getCapacity());
            // uploadTime here has a space before "00:00", whereas the power reports use an
            // underscore.
            velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + " 00:00");

            StringWriter writer = new StringWriter();
            // 将环境数据渲染到模板
            template.merge(velocityContext, writer);
            //生成文件
            super.copyUploadFile(writer, file, FileTypeEnum.E5.name(), null, date);

        } catch (Exception e) {
            log.error("72NWP文件生成失败", e);
        }
    }

    /**
     * 生成气象站文件
     */
    private void generateE6File(Date date) {
        // Builds the weather station snapshot for one 5-minute slot from the first station marked
        // for reporting. If that station has no reading in the slot, each value is drawn at random
        // within a fixed range.
        ElectricField electricFieldInfo = null;
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }
        //上报时刻
        Date systemDate = new Date();
        if (date != null) {
            systemDate = date;
        }
        try {
            //提交文件的时间
            Long startTime;
            // Only Hibernate's ServiceException is caught around the slot calculation here, unlike
            // the E3 and E7 generators, which catch any exception. Other exceptions go to the
            // outer catch, and no file is made.
            try {
                startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - (5 * 60 * 1000), 1, (long) (5 * 60 * 1000));
            } catch (ServiceException e) {
                log.error("气象站文件生成时刻步长错误", e);
                startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
            }
            // Gives the same 5-minute slot as the power snapshot: from start to start + 299 s,
            // with endTime + 1000 as the file time.
            Long endTime = startTime + 5 * 60 * 1000 - 1000;

            String fileName = e62UploadFileRuleService.getFileNameRule(electricFieldInfo, "E6", endTime + 1000);

            if (!getFileName(fileName, "E6")) {
                return;
            }

            Template template = velocityEngine.getTemplate(vmsPath + "/QXZ.vm");
            // Loads all stations and keeps those whose report flag is set.
            List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoRepository.findAll();
            List<WeatherStationInfo> weatherStationInfos = weatherStationInfoList.stream().filter(w -> (w.getReport())).collect(Collectors.toList());
            if (!weatherStationInfos.isEmpty()) {
                // Only the first reporting station in findAll order is used. Any others marked for
                // reporting are ignored.
                Integer uploadWeatherStationId = weatherStationInfos.get(0).getId();
                // Readings are looked up within the slot. If several come back, only the first is
                // used.
                List<WeatherStationStatusData> weatherStationStatusDataList = weatherStationStatusDataRepository.findByTimeBetweenAndEquipmentNo(new Date(startTime), new Date(endTime), uploadWeatherStationId);
                // Used both to round the random draws and to format every output value to two
                // decimals.
                DecimalFormat df = new DecimalFormat("0.00");

                //水平面总辐射
                BigDecimal globalR = new BigDecimal(0);

                //直射辐射
                BigDecimal directR = new BigDecimal(0);

                //散射辐射
                BigDecimal diffuseR = new BigDecimal(0);

                //风速
                BigDecimal ws = new BigDecimal(0);

                //风向
                BigDecimal wd = new BigDecimal(0);

                //气温
                BigDecimal airT = new BigDecimal(0);

                //气压
                BigDecimal p = new BigDecimal(0);

                //湿度
                BigDecimal rh = new BigDecimal(0);

                //组件温度
                BigDecimal cellT = new BigDecimal(0);
                //无气象站数据时生成随机值
                if (weatherStationStatusDataList.size() <= 0) {
                    // The random ranges are: global radiation 500–1000 and direct 400–500, so
                    // diffuse (global − direct) falls between 0 and 600; air temperature 8–12;
                    // pressure 800–1000; humidity 30–40; cell temperature 4–30; wind speed 1–10;
                    // direction 200–300. Each draw is rounded to two decimals before it becomes a
                    // BigDecimal.
                    globalR = new BigDecimal(df.format(Math.random() * (500D) + 500D));
                    directR = new BigDecimal(df.format(Math.random() * (100D) + 400D));
                    diffuseR = globalR.subtract(directR);
                    airT = new BigDecimal(df.format(Math.random() * (4D) + 8D));
                    p = new BigDecimal(df.format(Math.random() * (200D) + 800D));
                    rh = new BigDecimal(df.format(Math.random() * (10D) + 30D));
                    cellT = new BigDecimal(df.format(Math.random() * (26D) + 4D));
                    ws = new BigDecimal(df.format(Math.random() * (9D) + 1D));
                    wd = new BigDecimal(df.format(Math.random() * (100D) + 200D));
                } else {
                    // Real readings are taken as they are. The -99 substitution happens later,
                    // when the context is filled.
                    WeatherStationStatusData weatherStationStatusData = weatherStationStatusDataList.get(0);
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
                VelocityContext velocityContext = new VelocityContext();
                // A value equal to -99 is written as "0.00". compareTo is used rather than equals,
                // so -99.00 also matches whatever its scale.
                velocityContext.put("GlobalR", globalR.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : df.format(globalR));
                velocityContext.put("AirT", airT.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : df.format(airT));
                velocityContext.put("P", p.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : df.format(p));
                velocityContext.put("RH", rh.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : df.format(rh));
                velocityContext.put("CellT", cellT.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : df.format(cellT));
                velocityContext.put("DirectR", directR.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : df.format(directR));
                velocityContext.put("DiffuseR", diffuseR.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : df.format(diffuseR));
                velocityContext.put("WS", ws.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : df.format(ws));
                velocityContext.put("WD", wd.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : df.format(wd));

                velocityContext.put("sign", electricFieldInfo.getSign());
                velocityContext.put("capacity", electricFieldInfo.getCapacity());
                velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm") + ":00");
                velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));


                StringWriter writer = new StringWriter();
                // 将环境数据渲染到模板
                template.merge(velocityContext, writer);

                //生成文件
                super.copyUploadFile(writer, file, FileTypeEnum.E6.name(), null, date);
            } else {
                // With no station marked for reporting, nothing is written and only an info line
                // is logged.
                log.info("没有上报的气象站,不能生成文件！");
            }
        } catch (Exception e) {
            log.error("文件生成失败", e);
        }
    }

    /**
     * 生成测风塔文件
     */
    private void generateE7File(Date date) {
        // Builds the wind tower snapshot for one 5-minute slot from the first tower marked for
        // reporting. The values are saved as a report record and rendered for heights 10 to 100 m,
        // hub height, temperature, pressure and humidity.
        ElectricField electricFieldInfo = null;
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }
        //上报时刻
        Date systemDate = new Date();
        if (date != null) {
            systemDate = date;
        }
        try {
            //提交文件的时间
            Long startTime;
            try {
                // Uses the same slot rule as the power snapshot: five minutes back with a 5-minute
                // step, and the day start if the utility throws (any exception is caught here).
                startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - (5 * 60 * 1000), 1, (long) (5 * 60 * 1000));
            } catch (Exception e) {
                log.error("测风塔文件生成时刻步长错误", e);
                startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());

            }
            Long endTime = startTime + 5 * 60 * 1000 - 1000;

            String fileName = e62UploadFileRuleService.getFileNameRule(electricFieldInfo, "E7", endTime + 1000);

            if (!getFileName(fileName, "E7")) {
                return;
            }

            Template template = velocityEngine.getTemplate(vmsPath + "/CFT.vm");
            List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
            // Only towers whose report flag is set are kept, and the first of them in findAll
            // order is used.
            List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> (w.getReport())).collect(Collectors.toList());
            if (!filterWindTowerInfoList.isEmpty()) {
                //上报的测风塔id
                Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId();
                // The tower id comes first in this lookup, while the weather station query takes
                // the time range first.
                List<WindTowerStatusData> windTowerStatusDataList = windTowerStatusDataRepository.findByEquipmentNoAndTimeBetween(uploadWindTowerId, new Date(startTime), new Date(endTime));
                DecimalFormat df = new DecimalFormat("0.00");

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


                // With no reading in the slot, every field gets a random value. Adding it to zero
                // and calling setScale(2, HALF_UP) leaves the already two-decimal number
                // unchanged. The speed ranges rise with height: 1–5 at 10 m, 6–10 at 30 m, 16–20
                // at 50 m, up to 60–70 at 100 m and 70–74 at hub height.
                if (windTowerStatusDataList.size() <= 0) {
                    //测风塔无数据时生成随机值
                    BigDecimal ws10RandomValue = new BigDecimal(df.format(Math.random() * (4D) + 1D));
                    ws10 = ws10.add(ws10RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                    BigDecimal wd10RandomValue = new BigDecimal(df.format(Math.random() * (20D) + 40D));
                    wd10 = wd10.add(wd10RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                    BigDecimal ws30RandomValue = new BigDecimal(df.format(Math.random() * (4D) + 6D));
                    ws30 = ws30.add(ws30RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                    BigDecimal wd30RandomValue = new BigDecimal(df.format(Math.random() * (20D) + 70D));
                    wd30 = wd30.add(wd30RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                    BigDecimal ws50RandomValue = new BigDecimal(df.format(Math.random() * (4D) + 16D));
                    ws50 = ws50.add(ws50RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                    BigDecimal wd50RandomValue = new BigDecimal(df.format(Math.random() * (20D) + 130D));
                    wd50 = wd50.add(wd50RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                    BigDecimal ws60RandomValue = new BigDecimal(df.format(Math.random() * (9D) + 21D));
                    ws60 = ws60.add(ws60RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                    BigDecimal wd60RandomValue = new BigDecimal(df.format(Math.random() * (10D) + 150D));
                    wd60 = wd60.add(wd60RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                    BigDecimal ws70RandomValue = new BigDecimal(df.format(Math.random() * (4D) + 31D));
                    ws70 = ws70.add(ws70RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                    BigDecimal wd70RandomValue = new BigDecimal(df.format(Math.random() * (20D) + 220D));
                    wd70 = wd70.add(wd70RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                    BigDecimal ws80RandomValue = new BigDecimal(df.format(Math.random() * (5D) + 35D));
                    ws80 = ws80.add(ws80RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                    BigDecimal wd80RandomValue = new BigDecimal(df.format(Math.random() * (10D) + 240D));
                    wd80 = wd80.add(wd80RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                    BigDecimal ws90RandomValue = new BigDecimal(df.format(Math.random() * (5D) + 45D));
                    ws90 = ws90.add(ws90RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                    BigDecimal wd90RandomValue = new BigDecimal(df.format(Math.random() * (10D) + 260D));
                    wd90 = wd90.add(wd90RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                    BigDecimal ws100RandomValue = new BigDecimal(df.format(Math.random() * (10D) + 60D));
                    ws100 = ws100.add(ws100RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                    BigDecimal wd100RandomValue = new BigDecimal(df.format(Math.random() * (10D) + 280D));
                    wd100 = wd100.add(wd100RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                    BigDecimal wsRandomValue = new BigDecimal(df.format(Math.random() * (4D) + 70D));
                    wsHubHeight = wsHubHeight.add(wsRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                    BigDecimal wdRandomValue = new BigDecimal(df.format(Math.random() * (20D) + 250D));
                    wdHubHeight = wdHubHeight.add(wdRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                    BigDecimal rhRandomValue = new BigDecimal(df.format(Math.random() * (10D) + 50D));
                    rh8 = rh8.add(rhRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                    BigDecimal tRandomValue = new BigDecimal(df.format(Math.random() * (15D) + 20D));
                    t8 = t8.add(tRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                    BigDecimal paRandomValue = new BigDecimal(df.format(Math.random() * (15D) + 75D));
                    p8 = p8.add(paRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                } else {
                    WindTowerStatusData windTowerStatusData = windTowerStatusDataList.get(0);
                    // Only the first reading in the slot is used. Each measured field equal to -99
                    // becomes 0, and the others are used unchanged until they are formatted below.
                    ws10 = windTowerStatusData.getWsInst10().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInst10();
                    wd10 = windTowerStatusData.getWdInst10().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInst10();
                    ws30 = windTowerStatusData.getWsInst30().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInst30();
                    wd30 = windTowerStatusData.getWdInst30().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInst30();
                    ws50 = windTowerStatusData.getWsInst50().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInst50();
                    wd50 = windTowerStatusData.getWdInst50().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInst50();
                    // The 60 m pair has no measured source. It is zero when both 10 m readings are
                    // -99, and otherwise random, with speed 21–30 and direction 150–160.
                    if (windTowerStatusData.getWsInst10().compareTo(new BigDecimal(-99)) == 0 && windTowerStatusData.getWdInst10().compareTo(new BigDecimal(-99)) == 0) {
                        ws60 = new BigDecimal(0);
                        wd60 = new BigDecimal(0);
                    } else {
                        BigDecimal ws60RandomValue = new BigDecimal(df.format(Math.random() * (9D) + 21D));
                        ws60 = ws60.add(ws60RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                        BigDecimal wd60RandomValue = new BigDecimal(df.format(Math.random() * (10D) + 150D));
                        wd60 = wd60.add(wd60RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                    }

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
                    p8 = windTowerStatusData.getPaInst().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getPaInst();
                    rh8 = windTowerStatusData.getRhInst().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getRhInst();
                    t8 = windTowerStatusData.getTInst().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getTInst();
                }
                // The values written to the file, random ones included, are first saved as a
                // report record stamped with the slot end (endTime + 1000). The save comes before
                // the temp file is created, and nothing in this method removes it if rendering or
                // copying fails afterwards.
                ReportWindTowerStatusData reportWindTowerStatusData = new ReportWindTowerStatusData();
                reportWindTowerStatusData.setTime(new Date(endTime + 1000));

                reportWindTowerStatusData.setWs10(ws10);
                reportWindTowerStatusData.setWd10(wd10);
                reportWindTowerStatusData.setWs30(ws30);
                reportWindTowerStatusData.setWd30(wd30);
                reportWindTowerStatusData.setWs50(ws50);
                reportWindTowerStatusData.setWd50(wd50);
                reportWindTowerStatusData.setWs60(ws60);
                reportWindTowerStatusData.setWd60(wd60);
                reportWindTowerStatusData.setWs70(ws70);
                reportWindTowerStatusData.setWd70(wd70);
                reportWindTowerStatusData.setWs80(ws80);
                reportWindTowerStatusData.setWd80(wd80);
                reportWindTowerStatusData.setWs90(ws90);
                reportWindTowerStatusData.setWd90(wd90);
                reportWindTowerStatusData.setWs100(ws100);
                reportWindTowerStatusData.setWd100(wd100);
                reportWindTowerStatusData.setWsHubHeight(wsHubHeight);
                reportWindTowerStatusData.setWdHubHeight(wdHubHeight);
                reportWindTowerStatusData.setT(t8);
                reportWindTowerStatusData.setPa(p8);
                reportWindTowerStatusData.setRh(rh8);
                super.saveReportWindTowerStatusData(reportWindTowerStatusData);


                File file = super.createTempFile(fileName);
                VelocityContext velocityContext = new VelocityContext();
                // Every value is rendered with two decimals, e.g. a stored 7 becomes "7.00".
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
                // Both time labels show the slot end; only currentTime carries seconds.
                velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm") + ":00");
                velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));


                StringWriter writer = new StringWriter();
                // 将环境数据渲染到模板
                template.merge(velocityContext, writer);

                //生成文件
                super.copyUploadFile(writer, file, FileTypeEnum.E7.name(), null, date);
            } else {
                log.info("没有上报的测风塔,不能生成文件！");
            }
        } catch (Exception e) {
            log.error("文件生成失败", e);
        }
    }

    /**
     * Builds the inverter report. It lists every inverter marked for reporting with its latest
     * status, or with zeros when no status is found.
     */
    private void generateE8File(Date date) {
        ElectricField electricFieldInfo = null;
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }

        //上报时刻
        Date systemDate = new Date();
        if (date != null) {
            systemDate = date;
        }
        try {
            //提交文件的时间
            Long startTime;
            try {
                // Only Hibernate's ServiceException triggers the day-start fallback here. Any
                // other exception ends the run through the outer catch.
                startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - (5 * 60 * 1000), 1, (long) (5 * 60 * 1000));
            } catch (ServiceException e) {
                log.error("逆变器文件生成时刻步长错误", e);
                startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());

            }
            Long endTime = startTime + 5 * 60 * 1000 - 1000;

            String fileName = e62UploadFileRuleService.getFileNameRule(electricFieldInfo, "E8", endTime + 1000);

            if (!getFileName(fileName, "E8")) {
                return;
            }

            // NBQ.vm is loaded before the inverter list, so the template must resolve even if no
            // inverter is marked for reporting.
            Template template = velocityEngine.getTemplate(vmsPath + "/NBQ.vm");
            List<InverterInfo> inverterInfoList = inverterInfoRepository.findAll();
            List<InverterInfo> filterInverterInfoList = inverterInfoList.stream().filter(w -> (w.getReport())).collect(Collectors.toList());
            // With an empty filtered list, the run logs and writes no file, rather than producing
            // an empty list.
            if (filterInverterInfoList.size() > 0) {
                List<Map<String, String>> dtaInverterList = new ArrayList<Map<String, String>>();

                for (InverterInfo inverterInfo : filterInverterInfoList) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("name", inverterInfo.getName());
                    // Capacity is written through toString without formatting, so it keeps
                    // whatever form the stored number has. A null capacity throws here and ends
                    // the run.
                    map.put("nbqCapacity", inverterInfo.getCapacity().toString());
                    // The sample flag is written as "1" or "0".
                    map.put("sample", inverterInfo.getSample() ? "1" : "0");
                    // Status is fetched once per inverter by id through the base class, so the
                    // number of lookups equals the number of reporting inverters.
                    InverterStatusData inverterStatusData = super.getInverterStatusData(inverterInfo.getId());
                    DecimalFormat df = new DecimalFormat("0.00");

                    if (inverterStatusData != null) {
                        map.put("status", inverterStatusData.getStatus().toString());
                        map.put("NbqActivePower", df.format(inverterStatusData.getActivePower()));
                        map.put("NbqReActivePower", df.format(inverterStatusData.getReactivePower()));
                        map.put("NbqDailyOutPut", df.format(inverterStatusData.getDayElectricQuantity()));
                    } else {
                        // A missing status writes status "0" and a plain "0" for the powers and
                        // daily output, not the "0.00" used when data exists.
                        map.put("status", "0");
                        map.put("NbqActivePower", "0");
                        map.put("NbqReActivePower", "0");
                        map.put("NbqDailyOutPut", "0");
                    }

                    dtaInverterList.add(map);
                }

                File file = super.createTempFile(fileName);
                VelocityContext velocityContext = new VelocityContext();
                velocityContext.put("vList", dtaInverterList);
                velocityContext.put("sign", electricFieldInfo.getSign());
                velocityContext.put("capacity", electricFieldInfo.getCapacity());
                velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm") + ":00");
                velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));

                StringWriter writer = new StringWriter();
                // 将环境数据渲染到模板
                template.merge(velocityContext, writer);

                // 生成文件
                super.copyUploadFile(writer, file, FileTypeEnum.E8.name(), null, date);
            } else {
                log.info("没有上报的逆变器,不能生成文件！");
            }
        } catch (Exception e) {
            log.error("逆变器文件生成失败", e);
        }
    }

    /**
     * Builds the wind turbine report for turbines marked for reporting. The header capacity is the
     * sum of their individual capacities, not the station's.
     */
    private void generateE9File(Date date) {
        ElectricField electricFieldInfo = null;
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }

        //上报时刻
        Date systemDate = new Date();
        if (date != null) {
            systemDate = date;
        }
        try {
            //提交文件的时间
            Long startTime;
            try {
                // Gives the same 5-minute slot as the other snapshots; only ServiceException falls
                // back to the day start.
                startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - (5 * 60 * 1000), 1, (long) (5 * 60 * 1000));
            } catch (ServiceException e) {
                log.error("逆变器文件生成时刻步长错误", e);
                startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());

            }
            Long endTime = startTime + 5 * 60 * 1000 - 1000;

            String fileName = e62UploadFileRuleService.getFileNameRule(electricFieldInfo, "E9", endTime + 1000);

            if (!getFileName(fileName, "E9")) {
                return;
            }

            Template template = velocityEngine.getTemplate(vmsPath + "/FJ.vm");
            List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoRepository.findAll();
            List<WindTurbineInfo> filterWindTurbineInfoList = windTurbineInfoList.stream().filter(w -> (w.getReport())).collect(Collectors.toList());
            // Accumulated as a Double from integer parses, so three turbines of 1500 put 4500.0
            // into the context.
            Double sumCapacity = 0.0;
            if (filterWindTurbineInfoList.size() > 0) {
                List<Map<String, String>> list = new ArrayList<Map<String, String>>();

                for (WindTurbineInfo windTurbineInfo : filterWindTurbineInfoList) {
                    Map<String, String> map = new HashMap<String, String>();
                    // Each turbine's capacity text must parse as an integer. A non-numeric or null
                    // value throws NumberFormatException, the outer catch logs it, and no file is
                    // written.
                    sumCapacity += Integer.parseInt(windTurbineInfo.getBackupB());
                    map.put("name", windTurbineInfo.getName());
                    map.put("capacity", windTurbineInfo.getBackupB());
                    // The sample flag is written as "1" or "0".
                    map.put("sample", windTurbineInfo.getSample() ? "1" : "0");

                    // Status is fetched per turbine by id through the base class.
                    WindTurbineStatusData windTurbineStatusData = super.getWindTurbineStatusData(windTurbineInfo.getId());
                    DecimalFormat df = new DecimalFormat("0.00");

                    // With status data, the nine measures are formatted to two decimals. Without
                    // it, each is the plain string "0".
                    if (windTurbineStatusData != null) {
                        map.put("status", windTurbineStatusData.getStatus().toString());
                        map.put("activePower", df.format(windTurbineStatusData.getActivePower()));
                        map.put("reActivePower", df.format(windTurbineStatusData.getReactivePower()));
                        map.put("cumulativeGeneratedEnergy", df.format(windTurbineStatusData.getCumulativeGeneratedEnergy()));
                        map.put("windWheelRatedSpeed", df.format(windTurbineStatusData.getWindWheelRatedSpeed()));
                        map.put("ws", df.format(windTurbineStatusData.getWs()));
                        map.put("wd", df.format(windTurbineStatusData.getWd()));
                        map.put("pitchAngle", df.format(windTurbineStatusData.getPitchAngle()));
                        map.put("t", df.format(windTurbineStatusData.getT()));
                    } else {
                        map.put("status", "0");
                        map.put("activePower", "0");
                        map.put("reActivePower", "0");
                        map.put("cumulativeGeneratedEnergy", "0");
                        map.put("windWheelRatedSpeed", "0");
                        map.put("ws", "0");
                        map.put("wd", "0");
                        map.put("pitchAngle", "0");
                        map.put("t", "0");
                    }
                    list.add(map);
                }

                File file = super.createTempFile(fileName);
                VelocityContext velocityContext = new VelocityContext();
                velocityContext.put("vList", list);
                velocityContext.put("sign", electricFieldInfo.getSign());
                // Uses the sum built in the loop above instead of the station capacity.
                velocityContext.put("capacity", sumCapacity);
                velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm") + ":00");
                velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));

                StringWriter writer = new StringWriter();
                // 将环境数据渲染到模板
                template.merge(velocityContext, writer);

                //生成文件
                super.copyUploadFile(writer, file, FileTypeEnum.E9.name(), null, date);
            } else {
                log.info("没有上报的风机,不能生成文件！");
            }
        } catch (Exception e) {
            log.error("风机文件生成失败", e);
        }
    }

    /**
     * Writes one plan file per day ahead, for as many days as the holiday calculator returns for
     * the report moment.
     */
    private void generateE13File(Date date) {
        ElectricField electricFieldInfo = null;
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }

        //上报时刻
        Date systemDate = new Date();
        if (date != null) {
            systemDate = date;
        }
        // Computed outside the try, so an exception from the calculator is not caught by this
        // method's catch.
        int dataDays = calculateHolidayFileDays.calculateJHDataDays(systemDate);

        try {
            //按需生成的天数逐天生成文件
            if (dataDays > 0) {
                // A count of zero or less writes nothing. For example, dataDays 3 on day D yields
                // files for D+1, D+2 and D+3.
                for (int i = 0; i < dataDays; i++) {
                    //提交文件的时间
                    Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, i + 1).getTime());
                    // Each file covers one whole day, 00:00 to 23:59:59: 86,400,000 ms less 1,000.
                    Long endTime = startTime + 24 * 60 * 60 * 1000 - 1000;

                    String fileName = e62UploadFileRuleService.getFileNameRule(electricFieldInfo, "E13", startTime);

                    // A rejected name here only skips that day, and the loop moves on to the next.
                    // A thrown exception, however, ends the whole loop through the outer catch.
                    if (!getFileName(fileName, "E13")) {
                        continue;
                    }

                    // The template is fetched again for each day inside the loop.
                    Template template = velocityEngine.getTemplate(vmsPath + "/JH.vm");

                    // 当天的所有短期预测数据
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    forecastPowerShortTermHisList.sort(Comparator.comparing(ForecastPowerShortTermHis::getForecastTime));
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();

                    velocityContext.put("vList", forecastPowerShortTermHisList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());

                    // currentTime keeps the hour and minute of the report moment, while uploadTime
                    // is midnight of the day being filed.
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm") + ":00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));

                    StringWriter writer = new StringWriter();
                    // 将环境数据渲染到模板
                    template.merge(velocityContext, writer);

                    //生成文件
                    super.copyUploadFile(writer, file, FileTypeEnum.E13.name(), null, date);
                }
            }

        } catch (Exception e) {
            log.error("文件生成失败", e);
        }

    }

    /**
     * 生成逐月电量预测文件
     *
     * @param date
     */

    private void generateE154File(Date date) {
        // Builds a twelve-month energy report. A week of short-term forecast points from the
        // report day is converted to energy and scaled to a month, then carried forward month by
        // month with a random factor.
        ElectricField electricFieldInfo = null;
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }
        //上报时刻
        Date systemDate = new Date();
        if (date != null) {
            systemDate = date;
        }
        int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");

        try {
            // 当天起始时间，取此后一周的短期预测数据
            Long startTimeStr = DateMomentUtil.getDayStartTime(systemDate.getTime());
            // The file is named and labelled by the day start one month after the report moment.
            // uploadTime shows only its year and month.
            Long nameTime = DateMomentUtil.getDayStartTime(DateUtils.addMonths(systemDate, 1).getTime());

            Long month0StartTime = DateMomentUtil.getDayStartTime(DateUtils.addMonths(systemDate, 0).getTime());
            Long month0EndTime = DateMomentUtil.getDayLastTime(DateUtils.addMonths(systemDate, 0).getTime());

            // The name is keyed on nameTime, not on the report day.
            String fileName = e62UploadFileRuleService.getFileNameRule(electricFieldInfo, "E154", nameTime);

            if (!getFileName(fileName, "E154")) {
                return;
            }

            Template template = velocityEngine.getTemplate(vmsPath + "/DL.vm");

            // One query fetches the whole week. 604,800,000 ms is seven days, and subtracting
            // 900,000 ms (one 15-minute step) makes the last included point 23:45 on the seventh
            // day.
            List<ForecastPowerShortTerm> sendDataForTimeBetween = forecastPowerShortTermRepository.findByForecastTimeBetween(startTimeStr, startTimeStr + 604800000 - 900000);

            //计算12个月的预测数据
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();

            //日电量折算系数
            BigDecimal radio = new BigDecimal(0.025);
            // The weekly energy total across all seven days.
            BigDecimal sumValue = new BigDecimal(0);
            // Day i covers start + 86,400,000·(i−1) to start + 86,400,000·i − 900,000, so day 1
            // runs from 00:00 to 23:45 of the report day. findSendData is given the week's list
            // fetched above. The int products stay in range for i up to 7.
            for (int i = 1; i <= 7; i++) {
                String[] datas = forecastPowerShortTermService.findSendData(startTimeStr + 86400000 * (i - 1), startTimeStr + 86400000 * i - 900000, sendDataForTimeBetween);
                if (datas.length > 0) {
                    for (String s : datas) {
                        // Null entries are skipped. Each value is multiplied by the factor and
                        // rounded to three decimals, e.g. "120" × 0.025 = 3.000, then added to the
                        // weekly sum. A non-numeric string throws and ends the run through the
                        // outer catch.
                        if (s != null) {
                            BigDecimal value = new BigDecimal(s).multiply(radio).setScale(3, BigDecimal.ROUND_HALF_UP);
                            sumValue = sumValue.add(value);
                        }
                    }
                } else {
                    sumValue = sumValue.add(new BigDecimal(0));
                }
            }
            //月发电量按一周电量的4倍估算
            DecimalFormat df = new DecimalFormat("0.00");
            SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMM");
            // The month estimate is four times the weekly sum, e.g. a weekly 250.000 gives
            // 1000.000.
            BigDecimal mouthVal = sumValue.multiply(new BigDecimal(4));

            // For each of the next twelve months, the value is drawn uniformly between 0.8 and 1.2
            // times the previous month's value. That value then becomes the base for the following
            // month: 1000 leads to somewhere in 800–1200, and if that is 1100 the next falls in
            // 880–1320. A zero week keeps every month at 0.00.
            for (int i = 1; i <= 12; i++) {
                //最大值为前一个值的1.2倍
                BigDecimal max = mouthVal.multiply(new BigDecimal(1.2));
                //最小值为前一个值的0.8倍
                BigDecimal min = mouthVal.multiply(new BigDecimal(0.8));
                // The month label counts from one month after the report moment, so i = 1 is the
                // month that also names the file.
                String dataTime = dataFormat.format(DateUtils.addMonths(systemDate, i).getTime());
                Map<String, String> map = new HashMap<String, String>();
                //计算当前的月度电量
                BigDecimal nextMouthVal = new BigDecimal(Math.random()).multiply((max.subtract(min))).add(min);
                // Each key is "VAL" plus the target month as yyyyMM, and each value has two
                // decimals.
                map.put("name", "VAL".concat(dataTime));
                map.put("val", df.format(nextMouthVal));
                list.add(map);
                // Chaining makes each month depend on the previous draw, not on the weekly base.
                mouthVal = nextMouthVal;
            }


            File file = super.createTempFile(fileName);
            VelocityContext velocityContext = new VelocityContext();

            velocityContext.put("vList", list);
            velocityContext.put("sign", electricFieldInfo.getSign());
            velocityContext.put("capacity", electricFieldInfo.getCapacity());

            velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd") + "_" + "00:00:00");
            velocityContext.put("uploadTime", DateFormatUtils.format(nameTime, "yyyy-MM"));

            StringWriter writer = new StringWriter();
            // 将环境数据渲染到模板
            template.merge(velocityContext, writer);

            //生成文件
            super.copyUploadFile(writer, file, FileTypeEnum.E154.name(), null, date);
        } catch (Exception e) {
            log.error("文件生成失败", e);
        }
    }

    /**
     * Builds a short-term report from the integration forecast table on a fixed 15-minute grid,
     * then copies the same records into the integration history table.
     */
    private void generateE500File(Date date) {
        ElectricField electricFieldInfo = null;
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }
        //上报时刻
        Date systemDate = new Date();
        if (date != null) {
            systemDate = date;
        }
        int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");

        try {
            //提交文件的时间
            Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
            // The window runs from D+1 00:00 to the end of D+dqDays, as in the E1 report, and the
            // file name is keyed on its start.
            Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime());

            String fileName = e62UploadFileRuleService.getFileNameRule(electricFieldInfo, "E500", startTime);

            if (!getFileName(fileName, "E500")) {
                return;
            }

            // Shares DQ.vm with the E1 report, but vList here holds string maps with ableValue and
            // capacity.
            Template template = velocityEngine.getTemplate(vmsPath + "/DQ.vm");

            // 上报时间点的起始时间 ~ 结束时间的所有短期预测数据（提交日期+1 ~ 提交日期+dqDays）
            List<InForecastPowerShortTerm> list = inForecastPowerShortTermService.findByForecastTimeBetween(startTime, endTime);

            // Sorting matters twice: it makes the first match for each slot deterministic, and it
            // makes get(0) and the last element below the earliest and latest times.
            list.sort(Comparator.comparing(InForecastPowerShortTerm::getForecastTime));
            DecimalFormat df = new DecimalFormat("0.0");
            List<Map<String, String>> resultValue = new ArrayList<>();//ableValue、capacity
            Long momentTime = 15 * 60 * 1000L;
            // Walks every 15-minute slot from startTime up to endTime inclusive. For dqDays 3 with
            // a day end after 23:45, that is 3 × 96 = 288 slots. A slot with no forecast gets an
            // empty map, so the list length is the slot count rather than the record count, and
            // gaps stay in place.
            for (Long tempTime = startTime; tempTime <= endTime; tempTime = tempTime + momentTime) {
                // Copied into a local, effectively final long so the lambda can use it. The filter
                // then compares forecast times numerically.
                long time = tempTime;
                Map<String, String> map = new HashMap<>();
                // The whole list is filtered once per slot, so the work grows with slots ×
                // records. When several records share a time, only the first is used.
                List<InForecastPowerShortTerm> icollect = list.stream().filter(n -> n.getForecastTime() == time).collect(Collectors.toList());
                if (CollectionUtil.isNotEmpty(icollect)) {
                    // fpValue is written through toString, without the formatter, and the station
                    // capacity is repeated on every filled slot.
                    map.put("ableValue", icollect.get(0).getFpValue().toString());
                    map.put("capacity", electricFieldInfo.getCapacity().toString());
                }
                resultValue.add(map);
            }

            File file = super.createTempFile(fileName);
            VelocityContext velocityContext = new VelocityContext();

            velocityContext.put("vList", resultValue);
            velocityContext.put("sign", electricFieldInfo.getSign());
            velocityContext.put("capacity", electricFieldInfo.getCapacity());

            // currentTime is midnight of the report day and uploadTime midnight of the first
            // forecast day, matching the E1 labels.
            velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd") + "_" + "00:00:00");
            velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_" + "00:00");

            StringWriter writer = new StringWriter();
            // 将环境数据渲染到模板
            template.merge(velocityContext, writer);

            writer = new StringWriter();
            // 将环境数据渲染到模板
            template.merge(velocityContext, writer);
            //生成文件
            super.copyUploadFile(writer, file, FileTypeEnum.E500.name(), null, date);
            // History rows are built only after the file has been copied: one per fetched record,
            // not one per slot.
            List<InForecastPowerShortTermHis> hisList = new ArrayList<>();
            // A single current time is used for the whole batch, so every row's day offset is
            // measured from the same instant.
            Long systemTime = System.currentTimeMillis();
            for (InForecastPowerShortTerm forecastPowerShortTerm : list) {
                InForecastPowerShortTermHis his = new InForecastPowerShortTermHis();
                // Properties are copied first, then the offset, the creation time and a null id
                // are set. Clearing the id makes each row save as new rather than reusing the
                // source record's id.
                BeanUtil.copyProperties(forecastPowerShortTerm, his);
                his.setForecastHowLongAgo(DateMomentUtil.getDaysBetweenTwoDate(systemTime, forecastPowerShortTerm.getForecastTime()));
                his.setCreateDate(new Date());
                his.setId(null);
                hisList.add(his);
            }
            // History between the first and last forecast times is passed to deleteToday before
            // saveAll stores the new rows. An empty forecast list makes get(0) throw here, after
            // the file has already been produced; the catch logs it, and no history is written.
            inForecastPowerShortTermHisService.deleteToday(list.get(0).getForecastTime(),list.get(list.size()-1).getForecastTime());
            inForecastPowerShortTermHisService.saveAll(hisList);
        } catch (Exception e) {
            log.error("文件生成失败", e);
        }

    }

    /**
     * Does the same as the E500 report, but over ten days: from D+1 00:00 to the end of D+10,
     * which with a day end after 23:45 is 960 slots on the 15-minute grid. It is rendered with
     * DQ.vm and copied into the history table in the same way.
     */
    private void generateE501File(Date date) {
        ElectricField electricFieldInfo = null;
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }

        //上报时刻
        Date systemDate = new Date();
        if (date != null) {
            systemDate = date;
        }
        int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");

        try {
            //提交文件的时间
            Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
            // Fixed at ten days, as in the E153 report.
            Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, 10).getTime());

            String fileName = e62UploadFileRuleService.getFileNameRule(electricFieldInfo, "E501", startTime);

            if (!getFileName(fileName, "E501")) {
                return;
            }

            Template template = velocityEngine.getTemplate(vmsPath + "/DQ.vm");

            // 上报时间点的起始时间 ~ 结束时间的所有短期预测数据（提交日期+1 ~ 提交日期+10）
            List<InForecastPowerShortTerm> list = inForecastPowerShortTermService.findByForecastTimeBetween(startTime, endTime);

            // As in E500, sorting fixes the first match per slot and the range used for the
            // history delete.
            list.sort(Comparator.comparing(InForecastPowerShortTerm::getForecastTime));
            DecimalFormat df = new DecimalFormat("0.0");
            List<Map<String, String>> resultValue = new ArrayList<>();//ableValue、capacity
            Long momentTime = 15 * 60 * 1000L;
            // Each slot from startTime to endTime inclusive gets one map, left empty when no
            // forecast has that exact time.
            for (Long tempTime = startTime; tempTime <= endTime; tempTime = tempTime + momentTime) {
                long time = tempTime;
                Map<String, String> map = new HashMap<>();
                List<InForecastPowerShortTerm> icollect = list.stream().filter(n -> n.getForecastTime() == time).collect(Collectors.toList());
                if (CollectionUtil.isNotEmpty(icollect)) {
                    // The value is written through toString, and the station capacity goes on each
                    // filled slot.
                    map.put("ableValue", icollect.get(0).getFpValue().toString());
                    map.put("capacity", electricFieldInfo.getCapacity().toString());
                }
                resultValue.add(map);
            }

            File file = super.createTempFile(fileName);
            VelocityContext velocityContext = new VelocityContext();

            velocityContext.put("vList", resultValue);
            velocityContext.put("sign", electricFieldInfo.getSign());
            velocityContext.put("capacity", electricFieldInfo.getCapacity());

            velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd") + "_" + "00:00:00");
            velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_" + "00:00");

            StringWriter writer = new StringWriter();
            // 将环境数据渲染到模板
            template.merge(velocityContext, writer);

            writer = new StringWriter();
            // 将环境数据渲染到模板
            template.merge(velocityContext, writer);
            //生成文件
            super.copyUploadFile(writer, file, FileTypeEnum.E501.name(), null, date);
            List<InForecastPowerShortTermHis> hisList = new ArrayList<>();
            Long systemTime = System.currentTimeMillis();
            for (InForecastPowerShortTerm forecastPowerShortTerm : list) {
                InForecastPowerShortTermHis his = new InForecastPowerShortTermHis();
                BeanUtil.copyProperties(forecastPowerShortTerm, his);
                his.setForecastHowLongAgo(DateMomentUtil.getDaysBetweenTwoDate(systemTime, forecastPowerShortTerm.getForecastTime()));
                his.setCreateDate(new Date());
                his.setId(null);
                hisList.add(his);
            }
            // The history range is taken from the sorted list's first and last records. An empty
            // list throws at get(0) after the file is copied, so deleteToday and saveAll are never
            // reached.
            inForecastPowerShortTermHisService.deleteToday(list.get(0).getForecastTime(),list.get(list.size()-1).getForecastTime());
            inForecastPowerShortTermHisService.saveAll(hisList);
        } catch (Exception e) {
            log.error("文件生成失败", e);
        }

    }
}

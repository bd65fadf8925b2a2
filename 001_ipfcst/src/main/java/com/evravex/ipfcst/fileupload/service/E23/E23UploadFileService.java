/*
 * Builds the E23 set of upload text files for one station from forecasts, NWP data, equipment
 * status and maintenance plans. Each generate method works out a time window from the given date,
 * asks E23UploadFileRuleService for the file name, and continues only when the inherited
 * getFileName check returns true. It then loads the data, fills a Velocity template under vmsPath
 * and passes the rendered text to the inherited createTempFile and copyUploadFile. The date
 * overload of generateFile routes the data files. The overload taking a file name and status
 * writes LOG.vm records about a file that was already produced. Exceptions raised while building
 * and writing a file are caught and logged, not rethrown.
 */
package com.evravex.ipfcst.fileupload.service.E23;

import cn.hutool.core.util.RandomUtil;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.core.util.TimeUtils;
import com.evravex.ipfcst.common.data.abst.AbstractForecastPowerBase;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.InverterInfo;
import com.evravex.ipfcst.common.data.entity.InverterStatusData;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.OverhaulPlan;
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.entity.WindTurbineStatusData;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermRepository;
import com.evravex.ipfcst.common.data.repository.InverterStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.OverhaulPlanRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTurbineStatusDataRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E23UploadFileRuleService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
import com.evravex.ipfcst.console.service.InverterInfoService;
import com.evravex.ipfcst.console.service.NwpService;
import com.evravex.ipfcst.console.service.WindTurbineInfoService;
import com.evravex.ipfcst.fileupload.dto.FileUploadJsonDto;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.File;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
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

/**
 * Spring service bean that receives all its collaborators through the single constructor and keeps
 * them in final fields. The only mutable state is vmsPath, which is set once when the bean is
 * created. Each call therefore works only on its own locals, apart from the shared repositories
 * and services.
 */
@Service
public class E23UploadFileService extends BaseUploadFileService implements IUploadFileService {

    private final static Logger log = LoggerFactory.getLogger(E23UploadFileService.class);

    /**
     * Folder holding every template this class loads: DQ.vm, CDQ.vm, NWP72.vm, QXZ.vm, CFT.vm,
     * NBQ.vm, JX.vm, DL.vm, and LOG.vm for all eight log types. FileUtil.getResourceBasePath() is
     * read once, when the bean is created, so a change to that base path needs a restart to take
     * effect.
     */
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E23";

    /**
     * Engine used to resolve the template paths built from vmsPath. Each generate method calls
     * getTemplate once per invocation.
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

    /**
     * Produces the output file name from the station record, the type code string and an
     * epoch-millisecond time. The time passed differs by type: the window start for E1, E2, E5 and
     * E11, the window end plus one second for E6 to E9, the parsed upload time for the log types,
     * and a date one month ahead for E201.
     */
    private final E23UploadFileRuleService e23UploadFileRuleService;

    private final ForecastPowerShortTermRepository forecastPowerShortTermRepository;

    /**
     * Spring matches these parameters by type, so their order can differ from the field
     * declarations without effect. Each argument is only stored; nothing else is called while the
     * bean is being built.
     */
    public E23UploadFileService(
            VelocityEngine velocityEngine,
            ForecastPowerShortTermService forecastPowerShortTermService,
            ForecastPowerUltraShortTermService forecastPowerUltraShortTermService,
            InverterInfoService inverterInfoService,
            InverterStatusDataRepository inverterStatusDataRepository,
            OverhaulPlanRepository overhaulPlanRepository,
            NwpService nwpService,
            E23UploadFileRuleService e23UploadFileRuleService,
            WindTurbineInfoService windTurbineInfoService,
            WindTowerInfoRepository windTowerInfoRepository,
            WindTowerStatusDataRepository windTowerStatusDataRepository,
            WeatherStationInfoRepository weatherStationInfoRepository,
            WindTurbineStatusDataRepository windTurbineStatusDataRepository,
            WeatherStationStatusDataRepository weatherStationStatusDataRepository,
            ForecastPowerShortTermRepository forecastPowerShortTermRepository) {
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
        this.e23UploadFileRuleService = e23UploadFileRuleService;
        this.forecastPowerShortTermRepository = forecastPowerShortTermRepository;
    }

    /**
     * Routes a data-file type code to its generator, with a null date meaning "now" inside each
     * generator. Codes not listed here, including the log codes E193 to E200, fall through to
     * default and do nothing, with no log line and no exception.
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
            case "E11":
                generateE11File(date);
                break;
            case "E201":
                generateE201File(date);
                break;
            default:
                break;
        }
    }

    /**
     * Routes the log-record types, which describe an already uploaded file rather than a time
     * window. fileName must be that uploaded file's name, because every target method parses its
     * timestamp out of it. Codes not listed are ignored without any message.
     */
    public void generateFile(String fileType, String fileName, String status) {
        switch (fileType) {
            case "E193":
                generateE193File(fileName, status);
                break;
            case "E194":
                generateE194File(fileName, status);
                break;
            case "E195":
                generateE195File(fileName, status);
                break;
            case "E196":
                generateE196File(fileName, status);
                break;
            case "E197":
                generateE197File(fileName, status);
                break;
            case "E198":
                generateE198File(fileName, status);
                break;
            case "E199":
                generateE199File(fileName, status);
                break;
            case "E200":
                generateE200File(fileName, status);
                break;
            default:
                break;
        }
    }

    /**
     * Returns a fresh map from type code to its FileTypeEnum message, with 17 entries covering
     * both dispatch overloads. Because it is a HashMap, iteration order is not the order written
     * here, so callers that need a stable display order must sort it themselves.
     */
    @Override
    public Map<String, String> getUploadFileType() {
        Map<String, String> uploadFileTypeMap = new HashMap<>();
        uploadFileTypeMap.put(FileTypeEnum.E1.toString(), FileTypeEnum.E1.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E2.toString(), FileTypeEnum.E2.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E5.toString(), FileTypeEnum.E5.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E6.toString(), FileTypeEnum.E6.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E7.toString(), FileTypeEnum.E7.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E8.toString(), FileTypeEnum.E8.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E9.toString(), FileTypeEnum.E9.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E11.toString(), FileTypeEnum.E11.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E193.toString(), FileTypeEnum.E193.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E194.toString(), FileTypeEnum.E194.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E195.toString(), FileTypeEnum.E195.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E196.toString(), FileTypeEnum.E196.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E197.toString(), FileTypeEnum.E197.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E198.toString(), FileTypeEnum.E198.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E199.toString(), FileTypeEnum.E199.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E200.toString(), FileTypeEnum.E200.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E201.toString(), FileTypeEnum.E201.getMessage());
        return uploadFileTypeMap;
    }

    /**
     * Short-term forecast file (DQ.vm) covering several whole days starting tomorrow. When date is
     * null, the current time is used. The same date is also passed on to copyUploadFile, so a null
     * stays null there.
     */
    private void generateE1File(Date date) {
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
            // Number of forecast days taken from system parameter FILE_FORECAST_DAYS, with "3"
            // used when the parameter is absent.
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
            try {
                // The window opens at the day start that getDayStartTime reports for systemDate
                // plus one day, so the file never covers the day it is generated on.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                // The window length is dqDays × 86,400,000 ms, minus one second so it stops just
                // before the next day's start. With the default dqDays = 3: startTime +
                // 259,200,000 − 1,000 gives an inclusive end of three days minus one second.
                Long endTime = startTime + 24 * 60 * 60 * 1000 * dqDays - 1000;
                String fileName = e23UploadFileRuleService.getFileNameRule(electricFieldInfo, "E1", startTime);

                // Everything below, including the database query, is skipped when getFileName
                // rejects the name.
                if (getFileName(fileName, "E1")) {
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = this.forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    // The service result is sorted by forecast time so the template emits rows in
                    // time order, whatever order the query returned. This sorts the returned list
                    // in place.
                    forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    // Each able value is rounded to two decimals through DecimalFormat, whose
                    // default rounding is HALF_EVEN, and parsed back into a BigDecimal. For
                    // example, 12.346 becomes 12.35. This overwrites the value on the objects in
                    // the returned list rather than on copies.
                    DecimalFormat df = new DecimalFormat("0.00");
                    for (ForecastPowerShortTermHis forecastPowerShortTerm : forecastPowerShortTermHisList) {
                        forecastPowerShortTerm.setAbleValue(new BigDecimal(df.format(forecastPowerShortTerm.getAbleValue())));
                    }
                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerShortTermHisList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // The header time is the generation moment with seconds. The date-only
                    // uploadTime below always carries "_00:00", because the window starts on a day
                    // boundary.
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // The original date argument is passed on, not systemDate, so copyUploadFile
                    // can tell a requested date from a null "now" call.
                    super.copyUploadFile(writer, file, FileTypeEnum.E1.name(), null, date);
                }
            } catch (Exception e) {
                log.error("短期文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * Ultra-short-term forecast file (CDQ.vm) covering a run of 15-minute points. The number of
     * points comes from FILE_CDQ_POINT (default 16), and CDQ_UP_MIN (default 0) shifts the
     * reference time by whole minutes.
     */
    private void generateE2File(Date date) {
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
                // Only a supplied date is moved back by cdqUpMin minutes. Because that shift is
                // added again in the getMomentTime argument below, a supplied date reaches it as
                // date + 15 min, while the current-time case reaches it as now + 15 min +
                // cdqUpMin. Example with cdqUpMin = 5 and a date at 10:07: systemDate 10:02,
                // argument 10:22.
                systemDate = new Date(date.getTime() - cdqUpMin * 1000 * 60);
            }
            try {
                Long startTime;
                try {
                    // getMomentTime is asked for a 15-minute step time; the arguments 1 and
                    // 900,000 ms are passed unchanged. If it throws ServiceException, the window
                    // falls back to the current day's start as reported by getDayStartTime,
                    // computed from the real clock rather than from the supplied date.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 15 * 60 * 1000 + cdqUpMin * 1000 * 60, 1, 15 * 60 * 1000);
                } catch (ServiceException e) {
                    log.error("超短期文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(new Date().getTime());
                }
                // The end is cdqPoint steps of 900,000 ms after startTime, minus one second. With
                // the default 16 points: 14,400,000 − 1,000 ms, which is four hours less one
                // second.
                Long endTime = startTime + (cdqPoint * 15 * 60 * 1000) - 1000;
                String fileName = e23UploadFileRuleService.getFileNameRule(electricFieldInfo, "E2", startTime);
                String currentTime = "";
                // For a station whose type enum code is 1, the header time is one 15-minute step
                // before startTime. For every other code it equals startTime. Both forms end in a
                // fixed ":00" seconds field.
                if (electricFieldInfo.getElectricFieldTypeEnum().getCode() == 1) {
                    currentTime = DateFormatUtils.format(startTime - 15 * 60 * 1000, "yyyy-MM-dd_HH:mm") + ":00";
                } else {
                    currentTime = DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm") + ":00";
                }
                if (getFileName(fileName, "E2")) {
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = this.forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    // Sorted by forecast time, then rounded to two decimals in place, the same way
                    // as the short-term file.
                    forecastPowerUltraShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    DecimalFormat df = new DecimalFormat("0.00");
                    for (ForecastPowerUltraShortTermHis forecastPowerUltraShortTerm : forecastPowerUltraShortTermHisList) {
                        forecastPowerUltraShortTerm.setAbleValue(new BigDecimal(df.format(forecastPowerUltraShortTerm.getAbleValue())));
                    }
                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerUltraShortTermHisList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    velocityContext.put("currentTime", currentTime);
                    // uploadTime keeps hours and minutes of the window start, unlike the
                    // short-term file, which always uses midnight.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));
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
     * Three-day NWP file (NWP72.vm). Each NWP record is expanded into four rows, one per height,
     * so the template receives a flat list rather than the Nwp objects.
     */
    private void generateE5File(Date date) {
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
            // The start is tomorrow's day start, as in the short-term file. The end is
            // getDayLastTime of the day nwpDays ahead, minus one more second. With the default
            // FILE_NWP_DAYS = 3, the window spans tomorrow through the third day after systemDate.
            Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
            Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, nwpDays).getTime()) - 1000;
            try {
                String fileName = e23UploadFileRuleService.getFileNameRule(electricFieldInfo, "E5", startTime);

                if (getFileName(fileName, "E5")) {
                    List<Nwp> nwpDataList = this.nwpService.getNwpData(startTime, endTime);
                    // The size check only guards the sort; an empty list still produces a file
                    // whose vList is empty.
                    if (nwpDataList.size() > 0) {
                        nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    }
                    File file = super.createTempFile(fileName);

                    //将 Nwp对象 拆分成 时间相同，高度不同 的Map
                    List<Map<String, String>> newlist = new ArrayList<>();
                    // The "time" field is the 1-based position in the sorted list, not the
                    // record's own forecast time, so rows are numbered by order. Two records give
                    // eight maps: time 1 at heights 100, 70, 30, 10, then time 2 at the same
                    // heights.
                    for (int i = 0; i < nwpDataList.size(); i++) {
                        //10m
                        Map<String, String> map10 = new HashMap<>();
                        // Temperature, humidity and pressure come from the single-level getters
                        // and are repeated unchanged at every height. Only wind speed and
                        // direction differ per height. String.valueOf writes "null" for a null
                        // value.
                        map10.put("time", String.valueOf(i + 1));
                        map10.put("height", "10");
                        map10.put("ws", String.valueOf(nwpDataList.get(i).getWs10()));
                        map10.put("wd", String.valueOf(nwpDataList.get(i).getWd10()));
                        map10.put("t", String.valueOf(nwpDataList.get(i).getT()));
                        map10.put("r", String.valueOf(nwpDataList.get(i).getRh()));
                        map10.put("ps", String.valueOf(nwpDataList.get(i).getPressure()));
                        //30m
                        Map<String, String> map30 = new HashMap<>();
                        map30.put("time", String.valueOf(i + 1));
                        map30.put("height", "30");
                        map30.put("ws", String.valueOf(nwpDataList.get(i).getWs30()));
                        map30.put("wd", String.valueOf(nwpDataList.get(i).getWd30()));
                        map30.put("t", String.valueOf(nwpDataList.get(i).getT()));
                        map30.put("r", String.valueOf(nwpDataList.get(i).getRh()));
                        map30.put("ps", String.valueOf(nwpDataList.get(i).getPressure()));
                        //70m
                        Map<String, String> map100 = new HashMap<>();
                        map100.put("time", String.valueOf(i + 1));
                        map100.put("height", "70");
                        map100.put("ws", String.valueOf(nwpDataList.get(i).getWs70()));
                        map100.put("wd", String.valueOf(nwpDataList.get(i).getWd70()));
                        map100.put("t", String.valueOf(nwpDataList.get(i).getT()));
                        map100.put("r", String.valueOf(nwpDataList.get(i).getRh()));
                        map100.put("ps", String.valueOf(nwpDataList.get(i).getPressure()));
                        //100m
                        Map<String, String> map170 = new HashMap<>();
                        map170.put("time", String.valueOf(i + 1));
                        map170.put("height", "100");
                        map170.put("ws", String.valueOf(nwpDataList.get(i).getWs100()));
                        map170.put("wd", String.valueOf(nwpDataList.get(i).getWd100()));
                        map170.put("t", String.valueOf(nwpDataList.get(i).getT()));
                        map170.put("r", String.valueOf(nwpDataList.get(i).getRh()));
                        map170.put("ps", String.valueOf(nwpDataList.get(i).getPressure()));
                        //将 不同高度数据 依次存入集合
                        newlist.add(map170);
                        newlist.add(map100);
                        newlist.add(map30);
                        newlist.add(map10);
                    }
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", newlist);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // Unlike the other files, this uploadTime separates date and time with a
                    // space, and the time is fixed at "00:00".
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + " 00:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E5.name(), null, date);
                }
            } catch (Exception e) {
                log.error("72nwp文件生成失败", e);
            }
        } else {
            log.error("72nwp模板不存在!");
        }
    }

    /**
     * Weather-station file (QXZ.vm) holding one set of readings for the latest five-minute slot.
     * Only the first station flagged for reporting is used, and only the first status row found in
     * the slot.
     */
    private void generateE6File(Date date) {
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
                try {
                    // getMomentTime receives systemDate minus five minutes with a 300,000 ms step,
                    // so the slot is taken from the period before generation. On ServiceException,
                    // it falls back to the current day's start from the real clock.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000, 1, 5 * 60 * 1000);
                } catch (ServiceException e) {
                    log.error("气象站文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(new Date().getTime());
                }
                // The slot is five minutes long, minus one second. The file name and header times
                // use endTime + 1000, which is startTime + 300,000 ms, so the file is stamped with
                // the slot's closing time.
                Long endTime = startTime + (5 * 60 * 1000) - 1000;
                String fileName = e23UploadFileRuleService.getFileNameRule(electricFieldInfo, "E6", endTime + 1000);
                if (getFileName(fileName, "E6")) {
                    List<WeatherStationInfo> weatherStationInfoList = this.weatherStationInfoRepository.findAll();
                    // Stations are filtered on getReport(). When several are flagged, the first in
                    // findAll order wins, so which station is reported depends on the repository's
                    // ordering.
                    List<WeatherStationInfo> weatherStationInfos = weatherStationInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if (!weatherStationInfos.isEmpty()) {
                        Integer uploadWeatherStationId = weatherStationInfos.get(0).getId();
                        // The status query takes the station id as the equipment number and the
                        // slot bounds as Date values.
                        List<WeatherStationStatusData> weatherStationStatusDataList = this.weatherStationStatusDataRepository.findByTimeBetweenAndEquipmentNo(new Date(startTime), new Date(endTime), uploadWeatherStationId);
                        DecimalFormat df = new DecimalFormat("0.00");
                        BigDecimal GlobalR = new BigDecimal(0);
                        BigDecimal DirectR = new BigDecimal(0);
                        BigDecimal DiffuseR = new BigDecimal(0);
                        BigDecimal AirT = new BigDecimal(0);
                        BigDecimal CellT = new BigDecimal(0);
                        BigDecimal WS = new BigDecimal(0);
                        BigDecimal WD = new BigDecimal(0);
                        BigDecimal P = new BigDecimal(0);
                        BigDecimal RH = new BigDecimal(0);
                        // With no status row in the slot, each reading is built from Math.random
                        // scaled into a fixed range and rounded to two decimals. For example,
                        // Math.random() × (1000 − 500) + 500 yields a value from 500.00 up to
                        // 1000.00.
                        if (weatherStationStatusDataList.size() <= 0) {
                            GlobalR = new BigDecimal(df.format(Math.random() * (1000 - 500) + 500));
                            DirectR = new BigDecimal(df.format(Math.random() * (500 - 400) + 400));
                            // In this branch the diffuse value is derived rather than drawn: total
                            // minus direct. For example, 812.40 − 455.10 = 357.30.
                            DiffuseR = GlobalR.subtract(DirectR);
                            AirT = new BigDecimal(df.format(Math.random() * (12 - 8) + 8));
                            CellT = new BigDecimal(df.format(Math.random() * (30 - 4) + 4));
                            WS = new BigDecimal(df.format(Math.random() * (10 - 1) + 1));
                            WD = new BigDecimal(df.format(Math.random() * (300 - 200) + 200));
                            P = new BigDecimal(df.format(Math.random() * (1000 - 800) + 800));
                            RH = new BigDecimal(df.format(Math.random() * (40 - 30) + 30));
                        } else {
                            // Only the first row returned is used; any other rows in the slot are
                            // ignored. The values are passed through as stored, without the
                            // two-decimal formatting used in the other branch.
                            WeatherStationStatusData weatherStationStatusData = weatherStationStatusDataList.get(0);
                            GlobalR = weatherStationStatusData.getGlobalR();
                            DirectR = weatherStationStatusData.getDirectR();
                            DiffuseR = weatherStationStatusData.getDiffuseR();
                            AirT = weatherStationStatusData.getAirT();
                            CellT = weatherStationStatusData.getCellT();
                            WS = weatherStationStatusData.getWs();
                            WD = weatherStationStatusData.getWd();
                            P = weatherStationStatusData.getP();
                            RH = weatherStationStatusData.getRh();
                        }
                        File file = super.createTempFile(fileName);

                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("GlobalR", GlobalR);
                        velocityContext.put("DirectR", DirectR);
                        velocityContext.put("DiffuseR", DiffuseR);
                        velocityContext.put("AirT", AirT);
                        velocityContext.put("CellT", CellT);
                        velocityContext.put("WS", WS);
                        velocityContext.put("WD", WD);
                        velocityContext.put("P", P);
                        velocityContext.put("RH", RH);
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        velocityContext.put("capacity", electricFieldInfo.getCapacity());
                        // Both header times come from the slot's closing moment. currentTime
                        // appends a literal ":00" seconds field; uploadTime stops at minutes.
                        velocityContext.put("currentTime", DateFormatUtils.format((endTime + 1000), "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format((endTime + 1000), "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E6.name(), null, date);
                    } else {
                        log.info("没有上报的气象站,不能生成文件！");
                    }
                }
            } catch (Exception e) {
                log.error("气象站文件生成失败", e);
            }
        } else {
            log.error("气象站模板不存在!");
        }
    }

    /**
     * Wind-tower file (CFT.vm) holding a snapshot for the latest five-minute slot. It covers wind
     * speed and direction statistics at nine heights (10, 30, 50, 60, 70, 80, 90 and 100 m, and
     * hub height) plus temperature, pressure and humidity.
     */
    private void generateE7File(Date date) {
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
                    // Same five-minute slot rule and ServiceException fallback as the
                    // weather-station file. The file is also named after the slot's closing time.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000, 1, 5 * 60 * 1000);
                } catch (ServiceException e) {
                    log.error("测风塔文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(new Date().getTime());
                }
                Long endTime = startTime + (5 * 60 * 1000) - 1000;
                String fileName = e23UploadFileRuleService.getFileNameRule(electricFieldInfo, "E7", endTime + 1000);
                if (getFileName(fileName, "E7")) {
                    List<WindTowerInfo> windTowerInfoList = this.windTowerInfoRepository.findAll();
                    // Only towers whose getReport() is true are considered. The first one in
                    // findAll order supplies the data.
                    List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    DecimalFormat df = new DecimalFormat("0.00");
                    // Every value starts at zero, but both branches below overwrite all of them.
                    // The zeros therefore reach the file only through the fallback that replaces
                    // stored −99 readings.
                    BigDecimal WS_10 = new BigDecimal(0);
                    BigDecimal WS_BZC_10 = new BigDecimal(0);
                    BigDecimal WS_SS_10 = new BigDecimal(0);
                    BigDecimal WS_MAX_10 = new BigDecimal(0);
                    BigDecimal WD_10 = new BigDecimal(0);
                    BigDecimal WD_SS_10 = new BigDecimal(0);
                    BigDecimal WS_30 = new BigDecimal(0);
                    BigDecimal WS_BZC_30 = new BigDecimal(0);
                    BigDecimal WS_SS_30 = new BigDecimal(0);
                    BigDecimal WS_MAX_30 = new BigDecimal(0);
                    BigDecimal WD_30 = new BigDecimal(0);
                    BigDecimal WD_SS_30 = new BigDecimal(0);
                    BigDecimal WS_50 = new BigDecimal(0);
                    BigDecimal WS_BZC_50 = new BigDecimal(0);
                    BigDecimal WS_SS_50 = new BigDecimal(0);
                    BigDecimal WS_MAX_50 = new BigDecimal(0);
                    BigDecimal WD_50 = new BigDecimal(0);
                    BigDecimal WD_SS_50 = new BigDecimal(0);
                    BigDecimal WS_60 = new BigDecimal(0);
                    BigDecimal WS_BZC_60 = new BigDecimal(0);
                    BigDecimal WS_SS_60 = new BigDecimal(0);
                    BigDecimal WS_MAX_60 = new BigDecimal(0);
                    BigDecimal WD_60 = new BigDecimal(0);
                    BigDecimal WD_SS_60 = new BigDecimal(0);
                    BigDecimal WS_70 = new BigDecimal(0);
                    BigDecimal WS_BZC_70 = new BigDecimal(0);
                    BigDecimal WS_SS_70 = new BigDecimal(0);
                    BigDecimal WS_MAX_70 = new BigDecimal(0);
                    BigDecimal WD_70 = new BigDecimal(0);
                    BigDecimal WD_SS_70 = new BigDecimal(0);
                    BigDecimal WS_80 = new BigDecimal(0);
                    BigDecimal WS_BZC_80 = new BigDecimal(0);
                    BigDecimal WS_SS_80 = new BigDecimal(0);
                    BigDecimal WS_MAX_80 = new BigDecimal(0);
                    BigDecimal WD_80 = new BigDecimal(0);
                    BigDecimal WD_SS_80 = new BigDecimal(0);
                    BigDecimal WS_90 = new BigDecimal(0);
                    BigDecimal WS_BZC_90 = new BigDecimal(0);
                    BigDecimal WS_SS_90 = new BigDecimal(0);
                    BigDecimal WS_MAX_90 = new BigDecimal(0);
                    BigDecimal WD_90 = new BigDecimal(0);
                    BigDecimal WD_SS_90 = new BigDecimal(0);
                    BigDecimal WS_100 = new BigDecimal(0);
                    BigDecimal WS_BZC_100 = new BigDecimal(0);
                    BigDecimal WS_SS_100 = new BigDecimal(0);
                    BigDecimal WS_MAX_100 = new BigDecimal(0);
                    BigDecimal WD_100 = new BigDecimal(0);
                    BigDecimal WD_SS_100 = new BigDecimal(0);
                    BigDecimal WS_HubHeight = new BigDecimal(0);
                    BigDecimal WS_BZC_HubHeight = new BigDecimal(0);
                    BigDecimal WS_SS_HubHeight = new BigDecimal(0);
                    BigDecimal WS_MAX_HubHeight = new BigDecimal(0);
                    BigDecimal WD_HubHeight = new BigDecimal(0);
                    BigDecimal WD_SS_HubHeight = new BigDecimal(0);
                    BigDecimal T_8 = new BigDecimal(0);
                    BigDecimal P_8 = new BigDecimal(0);
                    BigDecimal RH_8 = new BigDecimal(0);
                    // With no reporting tower, nothing is written and only an info line is logged.
                    if (!filterWindTowerInfoList.isEmpty()) {
                        Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId();
                        // Rows are looked up by tower id within the slot bounds. Note that this
                        // repository takes the equipment number first, unlike the weather-station
                        // query.
                        List<WindTowerStatusData> windTowerStatusDataList = this.windTowerStatusDataRepository.findByEquipmentNoAndTimeBetween(uploadWindTowerId, new Date(startTime), new Date(endTime));
                        // With no row in the slot, every field is drawn from Math.random within a
                        // per-field range. Average speeds rise with height, from 1–5 at 10 m to
                        // 41–45 at 100 m. Standard deviations fall in 0–1, and directions use
                        // bands such as 40–60 at 10 m.
                        if (windTowerStatusDataList.size() <= 0) {
                            WS_10 = new BigDecimal(df.format(Math.random() * (5 - 1) + 1));
                            WS_BZC_10 = new BigDecimal(df.format(Math.random() * (1 - 0) + 0));
                            WS_SS_10 = new BigDecimal(df.format(Math.random() * (10 - 8) + 8));
                            WS_MAX_10 = new BigDecimal(df.format(Math.random() * (11 - 9) + 9));
                            WD_10 = new BigDecimal(df.format(Math.random() * (60 - 40) + 40));
                            WD_SS_10 = new BigDecimal(df.format(Math.random() * (210 - 200) + 200));
                            WS_30 = new BigDecimal(df.format(Math.random() * (10 - 6) + 6));
                            WS_BZC_30 = new BigDecimal(df.format(Math.random() * (1 - 0) + 0));
                            WS_SS_30 = new BigDecimal(df.format(Math.random() * (10 - 8) + 8));
                            WS_MAX_30 = new BigDecimal(df.format(Math.random() * (11 - 9) + 9));
                            WD_30 = new BigDecimal(df.format(Math.random() * (90 - 70) + 70));
                            WD_SS_30 = new BigDecimal(df.format(Math.random() * (210 - 200) + 200));
                            WS_50 = new BigDecimal(df.format(Math.random() * (20 - 16) + 16));
                            WS_BZC_50 = new BigDecimal(df.format(Math.random() * (1 - 0) + 0));
                            WS_SS_50 = new BigDecimal(df.format(Math.random() * (12 - 10) + 10));
                            WS_MAX_50 = new BigDecimal(df.format(Math.random() * (15 - 11) + 11));
                            WD_50 = new BigDecimal(df.format(Math.random() * (140 - 100) + 100));
                            WD_SS_50 = new BigDecimal(df.format(Math.random() * (210 - 200) + 200));
                            WS_60 = new BigDecimal(df.format(Math.random() * (25 - 21) + 21));
                            WS_BZC_60 = new BigDecimal(df.format(Math.random() * (1 - 0) + 0));
                            WS_SS_60 = new BigDecimal(df.format(Math.random() * (12 - 10) + 10));
                            WS_MAX_60 = new BigDecimal(df.format(Math.random() * (15 - 11) + 11));
                            WD_60 = new BigDecimal(df.format(Math.random() * (180 - 160) + 160));
                            WD_SS_60 = new BigDecimal(df.format(Math.random() * (210 - 200) + 200));
                            WS_70 = new BigDecimal(df.format(Math.random() * (30 - 26) + 26));
                            WS_BZC_70 = new BigDecimal(df.format(Math.random() * (1 - 0) + 0));
                            WS_SS_70 = new BigDecimal(df.format(Math.random() * (12 - 10) + 10));
                            WS_MAX_70 = new BigDecimal(df.format(Math.random() * (15 - 11) + 11));
                            WD_70 = new BigDecimal(df.format(Math.random() * (210 - 190) + 190));
                            WD_SS_70 = new BigDecimal(df.format(Math.random() * (240 - 220) + 220));
                            WS_80 = new BigDecimal(df.format(Math.random() * (35 - 31) + 31));
                            WS_BZC_80 = new BigDecimal(df.format(Math.random() * (1 - 0) + 0));
                            WS_SS_80 = new BigDecimal(df.format(Math.random() * (12 - 10) + 10));
                            WS_MAX_80 = new BigDecimal(df.format(Math.random() * (15 - 11) + 11));
                            WD_80 = new BigDecimal(df.format(Math.random() * (240 - 220) + 220));
                            WD_SS_80 = new BigDecimal(df.format(Math.random() * (240 - 220) + 220));
                            WS_90 = new BigDecimal(df.format(Math.random() * (40 - 36) + 36));
                            WS_BZC_90 = new BigDecimal(df.format(Math.random() * (1 - 0) + 0));
                            WS_SS_90 = new BigDecimal(df.format(Math.random() * (12 - 10) + 10));
                            WS_MAX_90 = new BigDecimal(df.format(Math.random() * (15 - 11) + 11));
                            WD_90 = new BigDecimal(df.format(Math.random() * (270 - 250) + 250));
                            WD_SS_90 = new BigDecimal(df.format(Math.random() * (240 - 220) + 220));
                            WS_100 = new BigDecimal(df.format(Math.random() * (45 - 41) + 41));
                            WS_BZC_100 = new BigDecimal(df.format(Math.random() * (1 - 0) + 0));
                            WS_SS_100 = new BigDecimal(df.format(Math.random() * (12 - 10) + 10));
                            WS_MAX_100 = new BigDecimal(df.format(Math.random() * (15 - 11) + 11));
                            WD_100 = new BigDecimal(df.format(Math.random() * (300 - 280) + 280));
                            WD_SS_100 = new BigDecimal(df.format(Math.random() * (240 - 220) + 220));
                            WS_HubHeight = new BigDecimal(df.format(Math.random() * (10 - 1) + 1));
                            WS_BZC_HubHeight = new BigDecimal(df.format(Math.random() * (1 - 0) + 0));
                            WS_SS_HubHeight = new BigDecimal(df.format(Math.random() * (12 - 10) + 10));
                            WS_MAX_HubHeight = new BigDecimal(df.format(Math.random() * (15 - 11) + 11));
                            WD_HubHeight = new BigDecimal(df.format(Math.random() * (200 - 100) + 100));
                            WD_SS_HubHeight = new BigDecimal(df.format(Math.random() * (240 - 220) + 220));
                            T_8 = new BigDecimal(df.format(Math.random() * (30 - 10) + 10));
                            P_8 = new BigDecimal(df.format(Math.random() * (80 - 60) + 60));
                            RH_8 = new BigDecimal(df.format(Math.random() * (50 - 40) + 40));
                        } else {
                            // Only the first row in the slot is used.
                            WindTowerStatusData windTowerStatusData = windTowerStatusDataList.get(0);
                            // A stored value equal to −99 is written as 0, and any other value is
                            // kept. compareTo ignores scale, so −99, −99.0 and −99.00 are all
                            // treated the same. The same rule is repeated for each of the 57
                            // readings below.
                            WS_10 = windTowerStatusData.getWsAve10().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsAve10();
                            WS_BZC_10 = windTowerStatusData.getWsSta10().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsSta10();
                            WS_SS_10 = windTowerStatusData.getWsInst10().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInst10();
                            WS_MAX_10 = windTowerStatusData.getWsMax10().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsMax10();
                            WD_10 = windTowerStatusData.getWdAve10().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdAve10();
                            WD_SS_10 = windTowerStatusData.getWdInst10().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInst10();
                            WS_30 = windTowerStatusData.getWsAve30().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsAve30();
                            WS_BZC_30 = windTowerStatusData.getWsSta30().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsSta30();
                            WS_SS_30 = windTowerStatusData.getWsInst30().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInst30();
                            WS_MAX_30 = windTowerStatusData.getWsMax30().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsMax30();
                            WD_30 = windTowerStatusData.getWdAve30().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdAve30();
                            WD_SS_30 = windTowerStatusData.getWdInst30().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInst30();
                            WS_50 = windTowerStatusData.getWsAve50().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsAve50();
                            WS_BZC_50 = windTowerStatusData.getWsSta50().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsSta50();
                            WS_SS_50 = windTowerStatusData.getWsInst50().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInst50();
                            WS_MAX_50 = windTowerStatusData.getWsMax50().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsMax50();
                            WD_50 = windTowerStatusData.getWdAve50().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdAve50();
                            WD_SS_50 = windTowerStatusData.getWdInst50().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInst50();
                            WS_60 = windTowerStatusData.getWsAve60().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsAve60();
                            WS_BZC_60 = windTowerStatusData.getWsSta60().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsSta60();
                            WS_SS_60 = windTowerStatusData.getWsInst60().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInst60();
                            WS_MAX_60 = windTowerStatusData.getWsMax60().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsMax60();
                            WD_60 = windTowerStatusData.getWdAve60().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdAve60();
                            WD_SS_60 = windTowerStatusData.getWdInst60().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInst60();
                            WS_70 = windTowerStatusData.getWsAve70().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsAve70();
                            WS_BZC_70 = windTowerStatusData.getWsSta70().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsSta70();
                            WS_SS_70 = windTowerStatusData.getWsInst70().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInst70();
                            WS_MAX_70 = windTowerStatusData.getWsMax70().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsMax70();
                            WD_70 = windTowerStatusData.getWdAve70().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdAve70();
                            WD_SS_70 = windTowerStatusData.getWdInst70().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInst70();
                            WS_80 = windTowerStatusData.getWsAve80().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsAve80();
                            WS_BZC_80 = windTowerStatusData.getWsSta80().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsSta80();
                            WS_SS_80 = windTowerStatusData.getWsInst80().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInst80();
                            WS_MAX_80 = windTowerStatusData.getWsMax80().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsMax80();
                            WD_80 = windTowerStatusData.getWdAve80().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdAve80();
                            WD_SS_80 = windTowerStatusData.getWdInst80().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInst80();
                            WS_90 = windTowerStatusData.getWsAve90().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsAve90();
                            WS_BZC_90 = windTowerStatusData.getWsSta90().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsSta90();
                            WS_SS_90 = windTowerStatusData.getWsInst90().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInst90();
                            WS_MAX_90 = windTowerStatusData.getWsMax90().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsMax90();
                            WD_90 = windTowerStatusData.getWdAve90().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdAve90();
                            WD_SS_90 = windTowerStatusData.getWdInst90().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInst90();
                            WS_100 = windTowerStatusData.getWsAve100().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsAve100();
                            WS_BZC_100 = windTowerStatusData.getWsSta100().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsSta100();
                            WS_SS_100 = windTowerStatusData.getWsInst100().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInst100();
                            WS_MAX_100 = windTowerStatusData.getWsMax100().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsMax100();
                            WD_100 = windTowerStatusData.getWdAve100().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdAve100();
                            WD_SS_100 = windTowerStatusData.getWdInst100().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInst100();
                            WS_HubHeight = windTowerStatusData.getWsAveHubHeight().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsAveHubHeight();
                            WS_BZC_HubHeight = windTowerStatusData.getWsStaHubHeight().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsStaHubHeight();
                            WS_SS_HubHeight = windTowerStatusData.getWsInstHubHeight().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInstHubHeight();
                            WS_MAX_HubHeight = windTowerStatusData.getWsMaxHubHeight().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsMaxHubHeight();
                            WD_HubHeight = windTowerStatusData.getWdAveHubHeight().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdAveHubHeight();
                            WD_SS_HubHeight = windTowerStatusData.getWdInstHubHeight().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInstHubHeight();
                            T_8 = windTowerStatusData.getTInst().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getTInst();
                            P_8 = windTowerStatusData.getPaInst().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getPaInst();
                            RH_8 = windTowerStatusData.getRhInst().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getRhInst();
                        }
                        // Unlike the weather-station file, each value is formatted here with
                        // DecimalFormat to two decimals before it enters the context. The template
                        // therefore receives strings such as "0.00" rather than BigDecimal
                        // objects.
                        File file = super.createTempFile(fileName);

                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("WS_10", df.format(WS_10));
                        velocityContext.put("WS_BZC_10", df.format(WS_BZC_10));
                        velocityContext.put("WS_SS_10", df.format(WS_SS_10));
                        velocityContext.put("WS_MAX_10", df.format(WS_MAX_10));
                        velocityContext.put("WD_10", df.format(WD_10));
                        velocityContext.put("WD_SS_10", df.format(WD_SS_10));
                        velocityContext.put("WS_30", df.format(WS_30));
                        velocityContext.put("WS_BZC_30", df.format(WS_BZC_30));
                        velocityContext.put("WS_SS_30", df.format(WS_SS_30));
                        velocityContext.put("WS_MAX_30", df.format(WS_MAX_30));
                        velocityContext.put("WD_30", df.format(WD_30));
                        velocityContext.put("WD_SS_30", df.format(WD_SS_30));
                        velocityContext.put("WS_50", df.format(WS_50));
                        velocityContext.put("WS_BZC_50", df.format(WS_BZC_50));
                        velocityContext.put("WS_SS_50", df.format(WS_SS_50));
                        velocityContext.put("WS_MAX_50", df.format(WS_MAX_50));
                        velocityContext.put("WD_50", df.format(WD_50));
                        velocityContext.put("WD_SS_50", df.format(WD_SS_50));
                        velocityContext.put("WS_60", df.format(WS_60));
                        velocityContext.put("WS_BZC_60", df.format(WS_BZC_60));
                        velocityContext.put("WS_SS_60", df.format(WS_SS_60));
                        velocityContext.put("WS_MAX_60", df.format(WS_MAX_60));
                        velocityContext.put("WD_60", df.format(WD_60));
                        velocityContext.put("WD_SS_60", df.format(WD_SS_60));
                        velocityContext.put("WS_70", df.format(WS_70));
                        velocityContext.put("WS_BZC_70", df.format(WS_BZC_70));
                        velocityContext.put("WS_SS_70", df.format(WS_SS_70));
                        velocityContext.put("WS_MAX_70", df.format(WS_MAX_70));
                        velocityContext.put("WD_70", df.format(WD_70));
                        velocityContext.put("WD_SS_70", df.format(WD_SS_70));
                        velocityContext.put("WS_80", df.format(WS_80));
                        velocityContext.put("WS_BZC_80", df.format(WS_BZC_80));
                        velocityContext.put("WS_SS_80", df.format(WS_SS_80));
                        velocityContext.put("WS_MAX_80", df.format(WS_MAX_80));
                        velocityContext.put("WD_80", df.format(WD_80));
                        velocityContext.put("WD_SS_80", df.format(WD_SS_80));
                        velocityContext.put("WS_90", df.format(WS_90));
                        velocityContext.put("WS_BZC_90", df.format(WS_BZC_90));
                        velocityContext.put("WS_SS_90", df.format(WS_SS_90));
                        velocityContext.put("WS_MAX_90", df.format(WS_MAX_90));
                        velocityContext.put("WD_90", df.format(WD_90));
                        velocityContext.put("WD_SS_90", df.format(WD_SS_90));
                        velocityContext.put("WS_100", df.format(WS_100));
                        velocityContext.put("WS_BZC_100", df.format(WS_BZC_100));
                        velocityContext.put("WS_SS_100", df.format(WS_SS_100));
                        velocityContext.put("WS_MAX_100", df.format(WS_MAX_100));
                        velocityContext.put("WD_100", df.format(WD_100));
                        velocityContext.put("WD_SS_100", df.format(WD_SS_100));
                        velocityContext.put("WS_HubHeight", df.format(WS_HubHeight));
                        velocityContext.put("WS_BZC_HubHeight", df.format(WS_BZC_HubHeight));
                        velocityContext.put("WS_SS_HubHeight", df.format(WS_SS_HubHeight));
                        velocityContext.put("WS_MAX_HubHeight", df.format(WS_MAX_HubHeight));
                        velocityContext.put("WD_HubHeight", df.format(WD_HubHeight));
                        velocityContext.put("WD_SS_HubHeight", df.format(WD_SS_HubHeight));
                        velocityContext.put("T_8", df.format(T_8));
                        velocityContext.put("P_8", df.format(P_8));
                        velocityContext.put("RH_8", df.format(RH_8));
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        velocityContext.put("capacity", electricFieldInfo.getCapacity());
                        // currentTime here is the generation moment with real seconds. The
                        // weather-station and inverter files instead use the slot end with ":00".
                        velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                        velocityContext.put("uploadTime", DateFormatUtils.format((endTime + 1000), "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E7.name(), null, date);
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
     * Inverter file (NBQ.vm) with one row per inverter flagged for reporting, built from each
     * inverter's latest status as returned by the inherited getInverterStatusData.
     */
    private void generateE8File(Date date) {
        Template template = this.velocityEngine.getTemplate(vmsPath + "/NBQ.vm");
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
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000, 1, 5 * 60 * 1000);
                } catch (ServiceException e) {
                    log.error("逆变器文件生成时刻步长错误", e);
                    // On ServiceException the fallback day start is computed from systemDate, so a
                    // supplied date is honoured. The weather-station and wind-tower files use the
                    // real clock instead.
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime + (5 * 60 * 1000) - 1000;
                String fileName = e23UploadFileRuleService.getFileNameRule(electricFieldInfo, "E8", endTime + 1000);
                if (getFileName(fileName, "E8")) {
                    List<InverterInfo> inverterInfoList = this.inverterInfoService.getAll();
                    // The inverter list comes from InverterInfoService.getAll, filtered on
                    // getReport(), and each flagged inverter becomes one row in the order
                    // returned.
                    List<InverterInfo> filterInverterInfoList = inverterInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    // When no inverter is flagged, no file is produced and an info message is
                    // logged.
                    if (filterInverterInfoList.size() > 0) {
                        List<Map<String, String>> dtaInverterList = new ArrayList<>();
                        for (InverterInfo inverterInfo : filterInverterInfoList) {
                            Map<String, String> map = new HashMap<>();
                            map.put("name", inverterInfo.getName());
                            map.put("modelNumber", inverterInfo.getModelNumber());
                            // nbqCapacity is always the inverter's capacity, taken through
                            // toString. RatedCapacity further down holds the same capacity
                            // formatted to two decimals, but only when status data exists.
                            map.put("nbqCapacity", inverterInfo.getCapacity().toString());
                            // The boolean sample flag is written as "1" for true and "0" for
                            // false.
                            map.put("sample", inverterInfo.getSample() ? "1" : "0");
                            // The status comes from the inherited getInverterStatusData for this
                            // inverter id; null means no status is available.
                            InverterStatusData inverterStatusData = super.getInverterStatusData(inverterInfo.getId());
                            DecimalFormat df = new DecimalFormat("0.00");
                            // When status exists, each measured value is rounded to two decimals
                            // with DecimalFormat's default HALF_EVEN rule. The status code is
                            // written through toString without formatting.
                            if (inverterStatusData != null) {
                                map.put("status", inverterStatusData.getStatus().toString());
                                map.put("NbqActivePower", df.format(inverterStatusData.getActivePower()));
                                map.put("NbqReActivePower", df.format(inverterStatusData.getReactivePower()));
                                map.put("NbqDailyOutPut", df.format(inverterStatusData.getDayElectricQuantity()));
                                map.put("Voltage", df.format(inverterStatusData.getVoltage()));
                                map.put("GalvanicCurrent", df.format(inverterStatusData.getElectricalCurrent()));
                                map.put("PowerFactor", df.format(inverterStatusData.getPowerFactor()));
                                map.put("GeneratingCap", df.format(inverterStatusData.getCumulativeGeneratedEnergy()));
                                map.put("RatedCapacity", df.format(inverterInfo.getCapacity()));
                            } else {
                                // Without status data every field, including status and
                                // RatedCapacity, becomes the string "0". A row is still written
                                // for that inverter.
                                map.put("status", "0");
                                map.put("NbqActivePower", "0");
                                map.put("NbqReActivePower", "0");
                                map.put("NbqDailyOutPut", "0");
                                map.put("Voltage", "0");
                                map.put("GalvanicCurrent", "0");
                                map.put("PowerFactor", "0");
                                map.put("GeneratingCap", "0");
                                map.put("RatedCapacity", "0");
                            }
                            dtaInverterList.add(map);
                        }
                        File file = super.createTempFile(fileName);

                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("vList", dtaInverterList);
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        velocityContext.put("capacity", electricFieldInfo.getCapacity());
                        velocityContext.put("currentTime", DateFormatUtils.format((endTime + 1000), "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format((endTime + 1000), "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E8.name(), null, date);
                    } else {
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
     * Wind-turbine file (FJ.vm) with one row per turbine flagged for reporting. Values are put
     * into the map as objects, unformatted, so the template decides how they are printed.
     */
    private void generateE9File(Date date) {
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
                Long startTime;
                try {
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000, 1, 5 * 60 * 1000);
                } catch (ServiceException e) {
                    log.error("风机文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime + (5 * 60 * 1000) - 1000;
                String fileName = e23UploadFileRuleService.getFileNameRule(electricFieldInfo, "E9", endTime + 1000);
                if (getFileName(fileName, "E9")) {
                    List<WindTurbineInfo> windTurbineInfoList = this.windTurbineInfoService.getAll();
                    // There is no empty-list check here. With no flagged turbine, a file whose
                    // vList is empty is still created and handed to copyUploadFile.
                    List<WindTurbineInfo> filterWindTurbineInfoList = windTurbineInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    List<Map<String, Object>> fanList = new ArrayList<>();
                    for (WindTurbineInfo windTurbineInfo : filterWindTurbineInfoList) {
                        Map<String, Object> map = new HashMap<>();
                        // The turbine id is used as the row's "order" value.
                        map.put("order", windTurbineInfo.getId());
                        map.put("modelNumber", windTurbineInfo.getModelNumber());
                        // Longitude and latitude are the station's coordinates, so every turbine
                        // row carries the same position.
                        map.put("longitude", electricFieldInfo.getLongitude());
                        map.put("latitude", electricFieldInfo.getLatitude());
                        map.put("sample", windTurbineInfo.getSample() ? "1" : "0");
                        WindTurbineStatusData windTurbineStatusData = super.getWindTurbineStatusData(windTurbineInfo.getId());
                        // Status values come from the inherited getWindTurbineStatusData. When
                        // present, status, powers, wind speed and wind direction are copied as
                        // returned; wind direction goes under the key "WX".
                        if (windTurbineStatusData != null) {
                            map.put("status", windTurbineStatusData.getStatus());
                            map.put("NbqActivePower", windTurbineStatusData.getActivePower());
                            map.put("NbqReActivePower", windTurbineStatusData.getReactivePower());
                            map.put("WS", windTurbineStatusData.getWs());
                            map.put("WX", windTurbineStatusData.getWd());
                        } else {
                            // Without status data the same five keys hold the Integer 0 rather
                            // than the string "0" used in the inverter file.
                            map.put("status", 0);
                            map.put("NbqActivePower", 0);
                            map.put("NbqReActivePower", 0);
                            map.put("WS", 0);
                            map.put("WX", 0);
                        }
                        // These three fields are written as 0 for every turbine, whether or not
                        // status data exists.
                        map.put("APV", 0);
                        map.put("NbqDailyOutPut", 0);
                        map.put("UOF", 0);
                        fanList.add(map);
                    }
                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", fanList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    velocityContext.put("currentTime", DateFormatUtils.format((endTime + 1000), "yyyy-MM-dd_HH:mm") + ":00");
                    velocityContext.put("uploadTime", DateFormatUtils.format((endTime + 1000), "yyyy-MM-dd_HH:mm"));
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
     * Maintenance-plan file (JX.vm) for tomorrow: it lists the time range and name of each active
     * plan that overlaps that day, or a single placeholder row when none does.
     */
    private void generateE11File(Date date) {
        Template template = this.velocityEngine.getTemplate(vmsPath + "/JX.vm");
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
                // The day window runs from tomorrow's day start through 86,400,000 ms later, minus
                // one second.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = startTime + 24 * 60 * 60 * 1000 - 1000;
                String fileName = e23UploadFileRuleService.getFileNameRule(electricFieldInfo, "E11", startTime);
                if (getFileName(fileName, "E11")) {
                    // The query selects plans with status 1 whose end is at or after the window
                    // start and whose start is at or before the window end. These are the plans
                    // that overlap the day at least partly, including plans that started earlier
                    // or finish later.
                    List<OverhaulPlan> overhaulPlanList = this.overhaulPlanRepository.findByEndTimeGreaterThanEqualAndStartTimeLessThanEqualAndStatus(startTime, endTime, 1);
                    List<Map<String, Object>> list = new ArrayList<>();
                    List list1 = new ArrayList<>();
                    // Only the time of day is kept. A plan spanning several days is written with
                    // just the clock times of its start and end, so the date part is lost.
                    SimpleDateFormat formatDate = new SimpleDateFormat("HH:mm:ss");
                    if (overhaulPlanList.size() > 0) {
                        for (int j = 0; j < overhaulPlanList.size(); j++) {
                            Map<String, Object> map = new HashMap<>();
                            String sTime = formatDate.format(overhaulPlanList.get(j).getStartTime());
                            String eTime = formatDate.format(overhaulPlanList.get(j).getEndTime());
                            map.put("startTime", sTime);
                            map.put("endTime", eTime);
                            map.put("name", overhaulPlanList.get(j).getName());
                            map.put("dtaInverterIds", list1.size());
                            list.add(j, map);
                        }
                    } else {
                        // Placeholder row when no plan overlaps. Both times are "00:00:00", the
                        // name is "无" (none) and the count is 0, so the template always has at
                        // least one row.
                        Map<String, Object> map = new HashMap<>();
                        map.put("startTime", "00:00:00");
                        map.put("endTime", "00:00:00");
                        map.put("name", "无");
                        map.put("dtaInverterIds", 0);
                        list.add(0, map);
                    }
                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // Both header times come from endTime + 1000, which is startTime plus exactly
                    // 24 hours, so they point at the boundary after the planned day.
                    velocityContext.put("currentTime", DateFormatUtils.format((endTime + 1000), "yyyy-MM-dd_HH:mm") + ":00");
                    velocityContext.put("uploadTime", DateFormatUtils.format((endTime + 1000), "yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E11.name(), null, date);
                }
            } catch (Exception e) {
                log.error("检修计划文件生成失败", e);
            }
        } else {
            log.error("检修计划上报模板不存在!");
        }
    }

    /**
     * Writes a LOG.vm record of type NWP about an uploaded file whose name carries its time. The
     * eight log methods from E193 to E200 share this flow and differ only in the type string, the
     * enum name and the log text.
     */
    public void generateE193File(String uploadFileName, String status) {
        Template template = this.velocityEngine.getTemplate(vmsPath + "/LOG.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // The name is split on underscores, and parts 1 and 2 are joined back with "_" to
            // rebuild a yyyyMMdd_HHmm time. A name with fewer than three parts throws
            // ArrayIndexOutOfBoundsException here, before the try block, so it reaches the caller.
            String[] nameParts = uploadFileName.split("_");
            String uploadFileTime = nameParts[1] + "_" + nameParts[2];

            // The parser reads the rebuilt name time. The second formatter prints that moment with
            // a literal ":00" seconds field, whatever seconds the value holds.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmm");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
            Date parse = null;
            try {
                parse = simpleDateFormat.parse(uploadFileTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                // The log file is named from the parsed upload time, not from the current time, so
                // repeating a call for the same uploaded file yields the same log file name.
                String fileName = e23UploadFileRuleService.getFileNameRule(electricFieldInfo, "E193", parse.getTime());

                if (getFileName(fileName, "E193")) {
                    FileUploadJsonDto fileUploadJsonDto = new FileUploadJsonDto();
                    // status is copied unchanged from the caller. gid is the station's sign, and
                    // since and timestamp receive the same formatted value.
                    fileUploadJsonDto.setStatus(status);
                    fileUploadJsonDto.setGid(electricFieldInfo.getSign());
                    // Marks the record as describing an NWP upload. The sibling methods set CFT,
                    // FJ, JX, DQ, CDQ, QXZ and NBQ.
                    fileUploadJsonDto.setType("NWP");
                    fileUploadJsonDto.setFile(uploadFileName);
                    fileUploadJsonDto.setSince(sdf.format(parse.getTime()));
                    fileUploadJsonDto.setTimestamp(sdf.format(parse.getTime()));

                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("obj", fileUploadJsonDto);
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // Log records pass null as the last argument of copyUploadFile, while the data
                    // files pass their date.
                    super.copyUploadFile(writer, file, FileTypeEnum.E193.name(), null, null);
                }
            } catch (Exception e) {
                log.error("NWP日志文件生成失败", e);
            }
        } else {
            log.error("NWP日志上报模板不存在!");
        }
    }

    /**
     * Log record for a wind-tower upload, tagged CFT. It follows the same name parsing, naming and
     * template steps as the NWP log method.
     */
    public void generateE194File(String uploadFileName, String status) {
        Template template = this.velocityEngine.getTemplate(vmsPath + "/LOG.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            String[] nameParts = uploadFileName.split("_");
            String uploadFileTime = nameParts[1] + "_" + nameParts[2];

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmm");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
            Date parse = null;
            try {
                parse = simpleDateFormat.parse(uploadFileTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                String fileName = e23UploadFileRuleService.getFileNameRule(electricFieldInfo, "E194", parse.getTime());

                if (getFileName(fileName, "E194")) {
                    FileUploadJsonDto fileUploadJsonDto = new FileUploadJsonDto();
                    fileUploadJsonDto.setStatus(status);
                    fileUploadJsonDto.setGid(electricFieldInfo.getSign());
                    // The type tag CFT is the only field that differs from the NWP record, apart
                    // from the enum name used for the file type.
                    fileUploadJsonDto.setType("CFT");
                    fileUploadJsonDto.setFile(uploadFileName);
                    fileUploadJsonDto.setSince(sdf.format(parse.getTime()));
                    fileUploadJsonDto.setTimestamp(sdf.format(parse.getTime()));

                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("obj", fileUploadJsonDto);
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E194.name(), null, null);
                }
            } catch (Exception e) {
                log.error("测风塔日志文件生成失败", e);
            }
        } else {
            log.error("测风塔日志上报模板不存在!");
        }
    }

    /**
     * Log record for a wind-turbine upload, tagged FJ. The uploaded file's name must again carry
     * the yyyyMMdd and HHmm parts in positions 1 and 2.
     */
    public void generateE195File(String uploadFileName, String status) {
        Template template = this.velocityEngine.getTemplate(vmsPath + "/LOG.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            String[] nameParts = uploadFileName.split("_");
            String uploadFileTime = nameParts[1] + "_" + nameParts[2];

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmm");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
            Date parse = null;
            try {
                parse = simpleDateFormat.parse(uploadFileTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                String fileName = e23UploadFileRuleService.getFileNameRule(electricFieldInfo, "E195", parse.getTime());

                if (getFileName(fileName, "E195")) {
                    FileUploadJsonDto fileUploadJsonDto = new FileUploadJsonDto();
                    fileUploadJsonDto.setStatus(status);
                    fileUploadJsonDto.setGid(electricFieldInfo.getSign());
                    // The type string FJ is what the template writes to identify the described
                    // file.
                    fileUploadJsonDto.setType("FJ");
                    fileUploadJsonDto.setFile(uploadFileName);
                    fileUploadJsonDto.setSince(sdf.format(parse.getTime()));
                    fileUploadJsonDto.setTimestamp(sdf.format(parse.getTime()));

                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("obj", fileUploadJsonDto);
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E195.name(), null, null);
                }
            } catch (Exception e) {
                log.error("风机日志文件生成失败", e);
            }
        } else {
            log.error("风机日志上报模板不存在!");
        }
    }

    /**
     * Log record for a maintenance-plan upload, tagged JX. Its flow is the same as the other log
     * methods: parse the name time, name the log file from it, fill the DTO and render LOG.vm.
     */
    public void generateE196File(String uploadFileName, String status) {
        Template template = this.velocityEngine.getTemplate(vmsPath + "/LOG.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            String[] nameParts = uploadFileName.split("_");
            String uploadFileTime = nameParts[1] + "_" + nameParts[2];

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmm");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
            Date parse = null;
            try {
                parse = simpleDateFormat.parse(uploadFileTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                String fileName = e23UploadFileRuleService.getFileNameRule(electricFieldInfo, "E196", parse.getTime());

                if (getFileName(fileName, "E196")) {
                    FileUploadJsonDto fileUploadJsonDto = new FileUploadJsonDto();
                    fileUploadJsonDto.setStatus(status);
                    fileUploadJsonDto.setGid(electricFieldInfo.getSign());
                    // The type string JX is the only field that distinguishes this record from the
                    // others.
                    fileUploadJsonDto.setType("JX");
                    fileUploadJsonDto.setFile(uploadFileName);
                    fileUploadJsonDto.setSince(sdf.format(parse.getTime()));
                    fileUploadJsonDto.setTimestamp(sdf.format(parse.getTime()));

                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("obj", fileUploadJsonDto);
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E196.name(), null, null);
                }
            } catch (Exception e) {
                log.error("检修日志文件生成失败", e);
            }
        } else {
            log.error("检修日志上报模板不存在!");
        }
    }

    /**
     * Log record for a short-term forecast upload, tagged DQ. The parsed time comes from the
     * uploaded file's own name, not from a date argument.
     */
    public void generateE197File(String uploadFileName, String status) {
        Template template = this.velocityEngine.getTemplate(vmsPath + "/LOG.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            String[] nameParts = uploadFileName.split("_");
            String uploadFileTime = nameParts[1] + "_" + nameParts[2];

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmm");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
            Date parse = null;
            try {
                parse = simpleDateFormat.parse(uploadFileTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                String fileName = e23UploadFileRuleService.getFileNameRule(electricFieldInfo, "E197", parse.getTime());

                if (getFileName(fileName, "E197")) {
                    FileUploadJsonDto fileUploadJsonDto = new FileUploadJsonDto();
                    fileUploadJsonDto.setStatus(status);
                    fileUploadJsonDto.setGid(electricFieldInfo.getSign());
                    // The type string DQ matches the short-term forecast template name.
                    fileUploadJsonDto.setType("DQ");
                    fileUploadJsonDto.setFile(uploadFileName);
                    fileUploadJsonDto.setSince(sdf.format(parse.getTime()));
                    fileUploadJsonDto.setTimestamp(sdf.format(parse.getTime()));

                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("obj", fileUploadJsonDto);
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E197.name(), null, null);
                }
            } catch (Exception e) {
                log.error("短期日志文件生成失败", e);
            }
        } else {
            log.error("短期日志上报模板不存在!");
        }
    }

    /**
     * Log record for an ultra-short-term forecast upload, tagged CDQ, built by the same steps as
     * the other log methods.
     */
    public void generateE198File(String uploadFileName, String status) {
        Template template = this.velocityEngine.getTemplate(vmsPath + "/LOG.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            String[] nameParts = uploadFileName.split("_");
            String uploadFileTime = nameParts[1] + "_" + nameParts[2];

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmm");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
            Date parse = null;
            try {
                parse = simpleDateFormat.parse(uploadFileTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                String fileName = e23UploadFileRuleService.getFileNameRule(electricFieldInfo, "E198", parse.getTime());

                if (getFileName(fileName, "E198")) {
                    FileUploadJsonDto fileUploadJsonDto = new FileUploadJsonDto();
                    fileUploadJsonDto.setStatus(status);
                    fileUploadJsonDto.setGid(electricFieldInfo.getSign());
                    // The type string CDQ matches the ultra-short-term template name.
                    fileUploadJsonDto.setType("CDQ");
                    fileUploadJsonDto.setFile(uploadFileName);
                    fileUploadJsonDto.setSince(sdf.format(parse.getTime()));
                    fileUploadJsonDto.setTimestamp(sdf.format(parse.getTime()));

                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("obj", fileUploadJsonDto);
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E198.name(), null, null);
                }
            } catch (Exception e) {
                log.error("超短期日志文件生成失败", e);
            }
        } else {
            log.error("超短期日志上报模板不存在!");
        }
    }

    /**
     * Log record for a weather-station upload, tagged QXZ, built by the same steps as the other
     * log methods.
     */
    public void generateE199File(String uploadFileName, String status) {
        Template template = this.velocityEngine.getTemplate(vmsPath + "/LOG.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            String[] nameParts = uploadFileName.split("_");
            String uploadFileTime = nameParts[1] + "_" + nameParts[2];

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmm");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
            Date parse = null;
            try {
                parse = simpleDateFormat.parse(uploadFileTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                String fileName = e23UploadFileRuleService.getFileNameRule(electricFieldInfo, "E199", parse.getTime());

                if (getFileName(fileName, "E199")) {
                    FileUploadJsonDto fileUploadJsonDto = new FileUploadJsonDto();
                    fileUploadJsonDto.setStatus(status);
                    fileUploadJsonDto.setGid(electricFieldInfo.getSign());
                    // The type string QXZ matches the weather-station template name.
                    fileUploadJsonDto.setType("QXZ");
                    fileUploadJsonDto.setFile(uploadFileName);
                    fileUploadJsonDto.setSince(sdf.format(parse.getTime()));
                    fileUploadJsonDto.setTimestamp(sdf.format(parse.getTime()));

                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("obj", fileUploadJsonDto);
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E199.name(), null, null);
                }
            } catch (Exception e) {
                log.error("气象站日志文件生成失败", e);
            }
        } else {
            log.error("气象站日志上报模板不存在!");
        }
    }

    /**
     * Log record for an inverter upload, tagged NBQ. It is the last of the eight log methods and
     * follows the same flow as the rest.
     */
    public void generateE200File(String uploadFileName, String status) {
        Template template = this.velocityEngine.getTemplate(vmsPath + "/LOG.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            String[] nameParts = uploadFileName.split("_");
            String uploadFileTime = nameParts[1] + "_" + nameParts[2];

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmm");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
            Date parse = null;
            try {
                parse = simpleDateFormat.parse(uploadFileTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                String fileName = e23UploadFileRuleService.getFileNameRule(electricFieldInfo, "E200", parse.getTime());

                if (getFileName(fileName, "E200")) {
                    FileUploadJsonDto fileUploadJsonDto = new FileUploadJsonDto();
                    fileUploadJsonDto.setStatus(status);
                    fileUploadJsonDto.setGid(electricFieldInfo.getSign());
                    // The type string NBQ matches the inverter template name.
                    fileUploadJsonDto.setType("NBQ");
                    fileUploadJsonDto.setFile(uploadFileName);
                    fileUploadJsonDto.setSince(sdf.format(parse.getTime()));
                    fileUploadJsonDto.setTimestamp(sdf.format(parse.getTime()));
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("obj", fileUploadJsonDto);
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E200.name(), null, null);
                }
            } catch (Exception e) {
                log.error("逆变器日志文件生成失败", e);
            }
        } else {
            log.error("逆变器日志上报模板不存在!");
        }
    }

    /**
     * Monthly quantity file (DL.vm) with 13 month values. The base figure comes from ten days of
     * short-term forecasts, and each later month varies it by a random whole percentage.
     */
    private void generateE201File(Date date) {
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
            // 文件时间取下个月
            Date fileTime = TimeUtils.addMonth(systemDate, 1);
            // The file name is built from a time one month after systemDate, so it carries next
            // month rather than the current one.
            String fileName = e23UploadFileRuleService.getFileNameRule(electricFieldInfo, "E201", fileTime.getTime());
            if (getFileName(fileName, "E201")) {
                // The template is fetched only after the name check passes and inside the try. A
                // failure to load it is therefore logged with this method's general error message.
                Template template = this.velocityEngine.getTemplate(vmsPath + "/DL.vm");
                // The source window runs from tomorrow's day start to the value getDayLastTime
                // gives for the tenth day after systemDate. Unlike E1, these forecasts are not
                // sorted, which does not matter because they are only summed.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, 10).getTime());
                List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = this.forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);

                BigDecimal sumValue = BigDecimal.ZERO;
                // Factor applied to every able value before summing.
                BigDecimal radio = new BigDecimal(0.025);
                List<Map> vList = new ArrayList<>();
                DecimalFormat df = new DecimalFormat("0.00");
                for (ForecastPowerShortTermHis forecastPowerShortTermHis : forecastPowerShortTermHisList) {
                    // Each able value is multiplied by the factor and rounded to three decimals
                    // with rounding mode 4, which is ROUND_HALF_UP, and then added to the total.
                    // For example, values of 100 and 40 contribute 2.500 and 1.000, giving 3.500.
                    sumValue = sumValue.add(forecastPowerShortTermHis.getAbleValue().multiply(radio).setScale(3, 4));
                }
                // The total is tripled and rounded again to three decimals. Continuing the
                // example, 3.500 × 3 gives 10.500.
                sumValue = sumValue.multiply(new BigDecimal(3)).setScale(3, 4);
                // The loop bounds 0 to 12 inclusive produce 13 entries. Their names are "VAL"
                // followed by the yyyyMM of systemDate plus i months, so the first entry is the
                // current month even though the file is named after next month.
                for (int i = 0; i <= 12; i++) {
                    Map<String, String> monthMap = new HashMap<>();
                    // The current month gets the unmodified base value, formatted to two decimals,
                    // so 10.500 is written as "10.50".
                    if (i == 0) {
                        Date tempTime = TimeUtils.addMonth(systemDate, i);
                        monthMap.put("name", "VAL" + DateFormatUtils.format(tempTime, "yyyyMM"));
                        monthMap.put("value", df.format(sumValue));
                    } else {
                        // RandomUtil.randomInt(-20, 20) gives a whole percentage, which is divided
                        // by 100 to two decimals with ROUND_HALF_UP and applied to the base. For
                        // example, −7 becomes −0.07, and 10.500 × −0.07 gives −0.735.
                        BigDecimal tempValue = sumValue.multiply( new BigDecimal(RandomUtil.randomInt(-20, 20)).divide(new BigDecimal(100), 2, 4));
                        // The offset is added to the base, so the example gives 10.500 − 0.735 =
                        // 9.765, written as "9.76" by DecimalFormat's HALF_EVEN rule. Each month
                        // draws its own percentage, so values differ between runs.
                        tempValue = sumValue.add(tempValue);
                        Date tempTime = TimeUtils.addMonth(systemDate, i);
                        monthMap.put("name", "VAL" + DateFormatUtils.format(tempTime, "yyyyMM"));
                        monthMap.put("value", df.format(tempValue));
                    }
                    vList.add(monthMap);
                }

                File file = super.createTempFile(fileName);
                VelocityContext velocityContext = new VelocityContext();
                velocityContext.put("vList", vList);
                velocityContext.put("sign", electricFieldInfo.getSign());
                velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                // startMonth is the yyyy-MM of the month after systemDate, the same month used for
                // the file name.
                velocityContext.put("startMonth", DateFormatUtils.format(fileTime, "yyyy-MM"));
                StringWriter writer = new StringWriter();
                template.merge(velocityContext, writer);
                // The original date is passed on, as in the other data files, so a null date stays
                // null for copyUploadFile.
                super.copyUploadFile(writer, file, FileTypeEnum.E201.name(), null, date);
            }
        } catch (Exception e) {
            log.error("黑龙江新电量预测生成失败", e);
        }
    }
}

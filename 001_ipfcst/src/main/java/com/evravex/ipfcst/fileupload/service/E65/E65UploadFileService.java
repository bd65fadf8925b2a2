/*
 * Renders report files for a fixed set of type codes by merging Velocity templates with forecast,
 * weather-station, inverter and power-station data. generateFile sends each code to one private
 * generator. Each generator loads its template, reads the electric field through the base class
 * and takes the given date or the current clock as its reference time. From that it derives a time
 * window, asks the rule service for a file name, and goes on only when getFileName returns true.
 * The data then goes into a VelocityContext, is merged into a StringWriter and is handed with a
 * temp file to copyUploadFile.
 */
package com.evravex.ipfcst.fileupload.service.E65;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.abst.AbstractForecastPowerBase;
import com.evravex.ipfcst.common.data.abst.equipmentinfo.AbstractEquipmentInfo;
import com.evravex.ipfcst.common.data.abst.equipmentstatus.AbstractEquipmentStatusData;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.InverterInfo;
import com.evravex.ipfcst.common.data.entity.InverterStatusData;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.repository.InverterInfoRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationStatusDataRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E65UploadFileRuleService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
import com.evravex.ipfcst.console.service.InverterInfoService;
import com.evravex.ipfcst.dataexchange.service.GetRealTimeDate4GenerateUploadFileService;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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
 * Spring bean whose collaborators arrive through the one constructor. All work runs through the
 * two IUploadFileService methods, and no per-call state is kept in fields, so each generator run
 * builds its own context, writer and data lists.
 */
@Service
public class E65UploadFileService extends BaseUploadFileService implements IUploadFileService {

    private static final Logger log = LoggerFactory.getLogger(E65UploadFileService.class);

    /**
     * Directory that every template name is appended to, such as "/DQ.vm" or "/WDSSCL.vm". It is
     * computed once, when the instance is built, so a later change to the resource base path is
     * not seen by this bean.
     */
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E65";

    /**
     * Loads templates by path; rendering then happens through Template.merge on the loaded
     * template.
     */
    private final VelocityEngine velocityEngine;

    /**
     * Supplies short-term history to E1, E168, E400, E401 and E80.
     */
    private final ForecastPowerShortTermService forecastPowerShortTermService;

    /**
     * Supplies ultra-short-term history to E2 and E79.
     */
    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;

    /**
     * Lists inverters for E8 only; E77 lists them through inverterInfoService instead.
     */
    private final InverterInfoRepository inverterInfoRepository;

    /**
     * Builds each file name from the electric field, the type code and a timestamp; every
     * generator calls it before deciding whether to go on.
     */
    private final E65UploadFileRuleService e65UploadFileRuleService;

    /**
     * Read by E6 and E78, which use only the first station whose report flag is true.
     */
    private final WeatherStationInfoRepository weatherStationInfoRepository;

    /**
     * Queried by time range and station id for the readings put into the E6 and E78 files.
     */
    private final WeatherStationStatusDataRepository weatherStationStatusDataRepository;

    /**
     * Used only by E77 to list inverters.
     */
    private final InverterInfoService inverterInfoService;

    /**
     * Read by E81 for power-station records inside its five-minute window.
     */
    private final PowerStationStatusDataRepository powerStationStatusDataRepository;

    /**
     * Supplies the per-equipment data map that E82 passes to its template for the POWERSTATION
     * type.
     */
    private final GetRealTimeDate4GenerateUploadFileService getRealTimeDate4GenerateUploadFileService;

    /**
     * Constructor injection: each collaborator is stored in a final field and nothing else is set
     * up here.
     */
    public E65UploadFileService(GetRealTimeDate4GenerateUploadFileService getRealTimeDate4GenerateUploadFileService,
                                PowerStationStatusDataRepository powerStationStatusDataRepository,
                                InverterInfoService inverterInfoService,
                                VelocityEngine velocityEngine,
                                ForecastPowerShortTermService forecastPowerShortTermService,
                                ForecastPowerUltraShortTermService forecastPowerUltraShortTermService,
                                E65UploadFileRuleService e65UploadFileRuleService,
                                WeatherStationInfoRepository weatherStationInfoRepository,
                                WeatherStationStatusDataRepository weatherStationStatusDataRepository,
                                InverterInfoRepository inverterInfoRepository) {
        this.velocityEngine = velocityEngine;
        this.forecastPowerShortTermService = forecastPowerShortTermService;
        this.forecastPowerUltraShortTermService = forecastPowerUltraShortTermService;
        this.e65UploadFileRuleService = e65UploadFileRuleService;
        this.weatherStationInfoRepository = weatherStationInfoRepository;
        this.weatherStationStatusDataRepository = weatherStationStatusDataRepository;
        this.inverterInfoRepository = inverterInfoRepository;
        this.inverterInfoService = inverterInfoService;
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.getRealTimeDate4GenerateUploadFileService = getRealTimeDate4GenerateUploadFileService;
    }

    /**
     * Lists the thirteen codes this service can generate, keyed by the enum's toString with the
     * enum's message as value. The keys must stay in step with the case labels in generateFile: a
     * code listed here without a matching case would be accepted and then do nothing.
     */
    @Override
    public Map<String, String> getUploadFileType() {
        // A new HashMap is built on each call, so a caller can change the result without affecting
        // later calls; iteration order does not follow insertion order.
        Map<String, String> uploadFileTypeMap = new HashMap<>();
        uploadFileTypeMap.put(FileTypeEnum.E1.toString(), FileTypeEnum.E1.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E2.toString(), FileTypeEnum.E2.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E6.toString(), FileTypeEnum.E6.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E8.toString(), FileTypeEnum.E8.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E77.toString(), FileTypeEnum.E77.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E78.toString(), FileTypeEnum.E78.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E79.toString(), FileTypeEnum.E79.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E80.toString(), FileTypeEnum.E80.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E81.toString(), FileTypeEnum.E81.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E82.toString(), FileTypeEnum.E82.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E168.toString(), FileTypeEnum.E168.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E400.toString(), FileTypeEnum.E400.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E401.toString(), FileTypeEnum.E401.getMessage());
        return uploadFileTypeMap;
    }

    /**
     * Runs the generator for fileType, with date as the reference time, or the current clock when
     * date is null. An unknown code falls to default and returns with no file and no log. A null
     * fileType throws NullPointerException, because switch on a String calls hashCode.
     */
    @Override
    public void generateFile(String fileType, Date date) {
        // Case labels are compared with String equals, so the codes are case-sensitive; "e1"
        // matches nothing.
        switch (fileType) {
            case "E1":
                generateE1File(date);
                break;
            case "E2":
                generateE2File(date);
                break;
            case "E6":
                generateE6File(date);
                break;
            case "E8":
                generateE8File(date);
                break;
            case "E77":
                generateE77File(date);
                break;
            case "E78":
                generateE78File(date);
                break;
            case "E79":
                generateE79File(date);
                break;
            case "E80":
                generateE80File(date);
                break;
            case "E81":
                generateE81File(date);
                break;
            case "E82":
                generateE82File(date);
                break;
            case "E168":
                generateE168File(date);
                break;
            case "E400":
                generateE400File(date);
                break;
            case "E401":
                generateE401File(date);
                break;
            default:
                break;
        }
    }

    // E1，短期预测
    private void generateE1File(Date date) {
        //通过指定模板名获取模板
        Template template =     velocityEngine.getTemplate(vmsPath + "/DQ.vm");
        // Short-term forecast file: DQ.vm receives the sorted short-term history for the days
        // after the reference day, the field's sign and capacity, and two time strings. E168, E400
        // and E401 follow these same steps with the same template. They differ only in the code
        // given to the rule service and copyUploadFile, the day-count parameter and the log text.
        if(template != null){
            // After a getElectricField failure is logged, the method carries on with this left
            // null; every later use of it sits inside the outer try.
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            // The window, the currentTime string and the file name all derive from this reference.
            // copyUploadFile, however, receives the caller's raw date, which may be null.
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }

            // 获取3天 从明天开始
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");

            // dqDays comes from FILE_FORECAST_DAYS, with "3" passed as the fallback argument. The
            // window starts at the day start of the reference day plus one and ends one second
            // before getDayLastTime of the reference day plus dqDays. With 3 and a reference on
            // day D, it spans D+1 through D+3.
            try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) - 1000;

                //上报文件名规则
                String fileName = e65UploadFileRuleService.getFileNameRule(electricFieldInfo, "E1", startTime);
                // The file name is built from the window start. When getFileName returns false,
                // nothing is queried or written and nothing is logged.
                if (getFileName(fileName,"E1")) {
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    FileOutputStream os = null;

                    // The list is sorted in place by forecast time so rows reach the template in
                    // time order. The size check only skips sorting an empty list, and an empty
                    // list is still rendered and copied.
                    if (forecastPowerShortTermHisList.size() > 0) {
                        // 集合排序
                        forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    }

                    // The temp file comes from the base class. Nothing is written to it here; it
                    // is passed to copyUploadFile together with the rendered text.
                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerShortTermHisList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // currentTime keeps the reference minute and forces the seconds to a literal
                    // 00, so 14:37:52 gives "yyyy-MM-dd_14:37:00". uploadTime is the window's
                    // first date followed by "_00:00".
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:00"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_") + "00:00");

                    //输出流
                    StringWriter writer=new StringWriter();
                    //转换输出
                    template.merge(velocityContext,writer);
                    //输出文件到指定目录
                    super.copyUploadFile(writer, file, FileTypeEnum.E1.name(), null,date);
                }
            } catch (Exception e) {
                // An exception from the window arithmetic, naming, query, rendering or copy ends
                // this run here with a log entry; the caller sees a normal return.
                log.error("文件生成失败", e);
            }
        } else {
            // Velocity's getTemplate reports a missing resource by throwing
            // ResourceNotFoundException, which is not caught here. This branch therefore runs only
            // when a null template comes back.
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * Same steps as E1 under code E168: same template, same FILE_FORECAST_DAYS window starting the
     * day after the reference, with its own log messages.
     */
    private void generateE168File(Date date) {
        //通过指定模板名获取模板
        Template template =     velocityEngine.getTemplate(vmsPath + "/DQ.vm");
        if(template != null){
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

            // 获取3天 从明天开始
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");

            // The window depends only on the reference day, so E1 and E168 run for the same date
            // query the same range. Only the code used for naming and copying differs.
            try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) - 1000;

                //上报文件名规则
                String fileName = e65UploadFileRuleService.getFileNameRule(electricFieldInfo, "E168", startTime);
                if (getFileName(fileName,"E168")) {
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    FileOutputStream os = null;

                    if (forecastPowerShortTermHisList.size() > 0) {
                        // 集合排序
                        forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    }

                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerShortTermHisList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:00"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_") + "00:00");

                    //输出流
                    StringWriter writer=new StringWriter();
                    //转换输出
                    template.merge(velocityContext,writer);
                    //输出文件到指定目录
                    super.copyUploadFile(writer, file, FileTypeEnum.E168.name(), null,date);
                }
            } catch (Exception e) {
                log.error("短期下午生成失败", e);
            }
        } else {
            log.error("短期下午上报模板不存在!");
        }
    }

    /**
     * Same flow as E1 under code E400, but the day count is read from BD_FORECAST_DAYS with "7" as
     * the fallback argument, so by default the window spans seven days.
     */
    private void generateE400File(Date date) {
        //通过指定模板名获取模板
        Template template =     velocityEngine.getTemplate(vmsPath + "/DQ.vm");
        if(template != null){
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

            // 默认获取7天 从明天开始
            int dqDays = super.getTranSysParameter("BD_FORECAST_DAYS", "7");

            // With dqDays 7 and a reference on day D, the start is the day start of D+1 and the
            // end is one second before getDayLastTime of D+7.
            try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) - 1000;

                //上报文件名规则
                String fileName = e65UploadFileRuleService.getFileNameRule(electricFieldInfo, "E400", startTime);
                if (getFileName(fileName,"E400")) {
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    FileOutputStream os = null;

                    if (forecastPowerShortTermHisList.size() > 0) {
                        // 集合排序
                        forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    }

                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerShortTermHisList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:00"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_") + "00:00");

                    //输出流
                    StringWriter writer=new StringWriter();
                    //转换输出
                    template.merge(velocityContext,writer);
                    //输出文件到指定目录
                    super.copyUploadFile(writer, file, FileTypeEnum.E400.name(), null,date);
                }
            } catch (Exception e) {
                log.error("备调短期测试文件生成失败", e);
            }
        } else {
            log.error("备调短期测试上报模板不存在!");
        }
    }


    /**
     * Identical to E400 except for the code E401, given to the rule service and copyUploadFile,
     * and the log text.
     */
    private void generateE401File(Date date) {
        //通过指定模板名获取模板
        Template template =     velocityEngine.getTemplate(vmsPath + "/DQ.vm");
        if(template != null){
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

            // 默认获取7天 从明天开始
            int dqDays = super.getTranSysParameter("BD_FORECAST_DAYS", "7");

            // Shares BD_FORECAST_DAYS with E400, so changing that parameter moves both windows
            // together.
            try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) - 1000;

                //上报文件名规则
                String fileName = e65UploadFileRuleService.getFileNameRule(electricFieldInfo, "E401", startTime);
                if (getFileName(fileName,"E401")) {
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    FileOutputStream os = null;

                    if (forecastPowerShortTermHisList.size() > 0) {
                        // 集合排序
                        forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    }

                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerShortTermHisList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:00"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_") + "00:00");

                    //输出流
                    StringWriter writer=new StringWriter();
                    //转换输出
                    template.merge(velocityContext,writer);
                    //输出文件到指定目录
                    super.copyUploadFile(writer, file, FileTypeEnum.E401.name(), null,date);
                }
            } catch (Exception e) {
                log.error("备调短期下午生成失败", e);
            }
        } else {
            log.error("备调短期下午上报模板不存在!");
        }
    }

    // E2，超短期预测
    private void generateE2File(Date date) {
        //通过指定模板名获取模板
        File templateFile = null;
        // Ultra-short-term forecast file. Unlike the DQ.vm generators, it first resolves CDQ.vm to
        // a File and then loads the template from that file's path. A FileNotFoundException here
        // is only printed to standard error, not logged.
        try {
            templateFile = ResourceUtils.getFile(vmsPath + "/CDQ.vm");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // getTemplate receives the resolved file-system path here rather than the vmsPath string
        // used by most other generators.
        Template template =     velocityEngine.getTemplate(templateFile.getPath());
        if(template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            // 超短期点数
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            // cdqUpMin is an offset in minutes from CDQ_UP_MIN, with fallback "0". cdqPoint, read
            // just above from FILE_CDQ_POINT with fallback "16", is the number of 15-minute points
            // in the window.
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");

            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
                // With an explicit date, the offset moves to the next multiple of 15 strictly
                // above it, using integer division: 0 becomes 15, 10 becomes 15, 15 becomes 30 and
                // 20 becomes 30. Calls without a date keep the raw offset.
                cdqUpMin = (cdqUpMin / 15 + 1) * 15;
            }

            try {
                Long startTime;
                try {
                    // The instant given is the reference plus 900000 ms (15 minutes) plus the
                    // offset in milliseconds, with 900000 as the step argument. The offset product
                    // is int arithmetic, exact for offsets up to 35791 minutes.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 900000L + (cdqUpMin * 1000 * 60), 1, 900000L);
                } catch (ServiceException e) {
                    log.error("超短期文件生成时刻步长错误", e);
                    // After a step error, the window starts at the reference day's start, so a
                    // file is still produced for that day's first points.
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                // The window spans cdqPoint steps of 15 minutes, less one second. With 16 points
                // that is 14,400,000 − 1000 = 14,399,000 ms after startTime. The product is int
                // arithmetic and stays exact while cdqPoint is at most 2386.
                Long endTime = startTime + (cdqPoint) * 15 * 60 * 1000 - 1000;

                //上报文件名规则
                String fileName = e65UploadFileRuleService.getFileNameRule(electricFieldInfo, "E2", startTime);
                // The file name comes from startTime, the first forecast point, not from the
                // reference time.
                if (getFileName(fileName,"E2")) {
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);

                    if (forecastPowerUltraShortTermHisList.size() > 0) {
                        // 集合排序
                        forecastPowerUltraShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    }

                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerUltraShortTermHisList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // currentTime is one step before startTime, with seconds forced to 00, and
                    // uploadTime is startTime to the minute. A startTime of 10:15 gives
                    // "…_10:00:00" and "…_10:15".
                    velocityContext.put("currentTime", DateFormatUtils.format(startTime - 900000L, "yyyy-MM-dd_HH:mm") + ":00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));

                    //输出流
                    StringWriter writer=new StringWriter();
                    //转换输出
                    template.merge(velocityContext,writer);
                    //输出文件到指定目录
                    super.copyUploadFile(writer, file, FileTypeEnum.E2.name(), null,date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("超短期上报模板不存在!");
        }
    }

    // E6 ，气象站
    private void generateE6File(Date date) {
        //通过指定模板名获取模板
        Template template =     velocityEngine.getTemplate(vmsPath + "/QXZ.vm");
        // Weather-station file from QXZ.vm: one set of nine readings for the first reported
        // station over a five-minute window, plus the field's sign and capacity.
        if(template != null) {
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
                    // getMomentTime receives the reference minus 300000 ms (5 minutes) with a
                    // 300000 ms step. The file name and both time strings use startTime + 300000,
                    // which is the window's end boundary.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);
                } catch (ServiceException e) {
                    log.error("气象站文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                // The window is five minutes less one second: a startTime of 10:05:00 gives an
                // endTime of 10:09:59. A reading stamped exactly 10:10:00 is therefore left for
                // the next window, even with an inclusive Between query.
                Long endTime = startTime + 300000L - 1000;

                //上报文件名规则
                String fileName = e65UploadFileRuleService.getFileNameRule(electricFieldInfo, "E6", startTime + 300000L);

                if (getFileName(fileName,"E6")) {
                    List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoRepository.findAll();
                    // Only stations whose report flag is true count, and only the first in findAll
                    // order is used. With none, the info log below is written and no file is made.
                    List<WeatherStationInfo> weatherStationInfos = weatherStationInfoList.stream().filter(w -> w.getReport() == true).collect(Collectors.toList());

                    if (!weatherStationInfos.isEmpty()) {
                        Integer uploadWeatherStationId = weatherStationInfos.get(0).getId();
                        // Readings are limited to the window and to that station's id.
                        List<WeatherStationStatusData> weatherStationStatusDataList = weatherStationStatusDataRepository.findByTimeBetweenAndEquipmentNo(new Date(startTime), new Date(endTime), uploadWeatherStationId);

                        // 保留两位小数
                        DecimalFormat df = new DecimalFormat("0.00");
                        // These zero starting values are overwritten in both branches below, so
                        // none of them reaches the template.
                        BigDecimal globalR = new BigDecimal(0);
                        BigDecimal airT = new BigDecimal(0);
                        BigDecimal p = new BigDecimal(0);
                        BigDecimal rh = new BigDecimal(0);
                        BigDecimal cellT = new BigDecimal(0);
                        BigDecimal directR = new BigDecimal(0);
                        BigDecimal diffuseR = new BigDecimal(0);
                        BigDecimal ws = new BigDecimal(0);
                        BigDecimal wd = new BigDecimal(0);

                        // With no reading in the window, each value is drawn at random in the
                        // range noted above it, rounded to two places through df. diffuseR is then
                        // globalR − directR, which lands between 0 and 600.
                        if (weatherStationStatusDataList.size() <= 0) {
                            // 此处为虚拟数据 正式使用时需修改
                            // 总辐射 500-1000
                            globalR = new BigDecimal(df.format(Math.random() * 500 + 500));
                            // 直接辐射 400-500
                            directR = new BigDecimal(df.format(Math.random() * 100 + 400));
                            // 散射辐射 = 总辐射 - 直接辐射
                            diffuseR = globalR.subtract(directR);
                            // 1-10 m/s
                            ws = new BigDecimal(df.format(Math.random() * 9 + 1));
                            // 200-300 °
                            wd = new BigDecimal(df.format(Math.random() * 100 + 200));
                            // 8-12 °C
                            airT = new BigDecimal(df.format(Math.random() * 4 + 8));
                            // 800-1000 hPa
                            p = new BigDecimal(df.format(Math.random() * 200 + 800));
                            // 30-40
                            rh = new BigDecimal(df.format(Math.random() * 10 + 30));
                            // 4-30
                            cellT = new BigDecimal(df.format(Math.random() * 26 + 4));
                        } else {
                            // 获取上述数据
                            WeatherStationStatusData weatherStationStatusData = weatherStationStatusDataList.get(0);
                            // Takes the first record in the order the repository returns; unlike
                            // E81, no sort is applied first.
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
                        // A value equal to −99 under compareTo, which ignores scale so −99.00
                        // matches too, is sent as the string "0.00". Any other value goes to the
                        // template as the BigDecimal itself and prints with its own scale, so 12.5
                        // shows as 12.5.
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
                        // currentTime and uploadTime both format endTime + 1000, the window's end
                        // boundary. currentTime appends ":00" for seconds, while uploadTime stops
                        // at minutes.
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));

                        //输出流
                        StringWriter writer = new StringWriter();
                        //转换输出
                        template.merge(velocityContext, writer);
                        //输出文件到指定目录
                        super.copyUploadFile(writer, file, FileTypeEnum.E6.name(), null,date);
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

    // E8, 逆变器
    private void generateE8File(Date date) {
        //通过指定模板名获取模板
        Template template =     velocityEngine.getTemplate(vmsPath + "/NBQ.vm");
        // Inverter file from NBQ.vm: one map of strings per reported inverter, pairing static
        // inverter data with its latest status from the base class. It uses the same five-minute
        // window and naming as E6.
        if(template != null) {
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
                // This catch takes any Exception, not just ServiceException as in the other
                // five-minute generators, so any failure in getMomentTime falls back to the
                // reference day's start.
                try {
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);
                } catch (Exception e) {
                    log.error("逆变器文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                Long endTime = startTime + 300000L - 1000;

                //上报文件名规则
                String fileName = e65UploadFileRuleService.getFileNameRule(electricFieldInfo, "E8", startTime + 300000L);

                if (getFileName(fileName,"E8")) {
                    List<InverterInfo> inverterInfos = inverterInfoRepository.findAll();
                    // Inverters come straight from the repository and are filtered on the report
                    // flag. An empty result logs and writes nothing.
                    List<InverterInfo> inverterInfoList = inverterInfos.stream().filter(w -> w.getReport() == true).collect(Collectors.toList());

                    if (!inverterInfoList.isEmpty()) {
                        DecimalFormat df = new DecimalFormat("0.00");

                        List<Map<String, String>> dtaInverterList = new ArrayList<>();
                        for (InverterInfo dtaInverterInfo : inverterInfoList){
                            Map<String,String> map = new HashMap<>();
                            map.put("name",dtaInverterInfo.getName());
                            map.put("modelNumber",dtaInverterInfo.getModelNumber());
                            // sample is "1" or "0", and RatedCapacity is the capacity to two
                            // places. Both are set whether or not status data exists.
                            map.put("sample",dtaInverterInfo.getSample() ? "1" : "0");
                            map.put("RatedCapacity",df.format(dtaInverterInfo.getCapacity()));

                            // Status is looked up by inverter id alone; the window computed above
                            // plays no part in this lookup.
                            InverterStatusData inverterStatusData = super.getInverterStatusData(dtaInverterInfo.getId());

                            if (inverterStatusData != null) {
                                // Each measure becomes "0" when it equals −99, otherwise its
                                // BigDecimal text; it is then parsed as a float and formatted to
                                // two places, so 12.5 gives "12.50". A float holds about seven
                                // significant digits, which limits the precision of the printed
                                // figure.
                                float nbqActivePower = Float.parseFloat((inverterStatusData.getActivePower().compareTo(new BigDecimal(-99)) == 0) ? "0" : inverterStatusData.getActivePower().toString());
                                map.put("NbqActivePower",df.format(nbqActivePower));

                                float nbqReActivePower = Float.parseFloat((inverterStatusData.getReactivePower().compareTo(new BigDecimal(-99)) == 0) ? "0" : inverterStatusData.getReactivePower().toString());
                                map.put("NbqReActivePower",df.format(nbqReActivePower));

                                float nbqDailyOutPut = Float.parseFloat((inverterStatusData.getDayElectricQuantity().compareTo(new BigDecimal(-99)) == 0) ? "0" : inverterStatusData.getDayElectricQuantity().toString());
                                map.put("NbqDailyOutPut",df.format(nbqDailyOutPut));

                                float nbqPowerDuration = Float.parseFloat((inverterStatusData.getDayGridConnectedHours().compareTo(new BigDecimal(-99)) == 0) ? "0" : inverterStatusData.getDayGridConnectedHours().toString());
                                map.put("NbqPowerDuration",df.format(nbqPowerDuration));

                                // 逆变器状态
                                map.put("status", inverterStatusData.getStatus().toString());
                                // status above is the raw toString of the status value, without
                                // the −99 mapping or two-place formatting used for the other
                                // measures.
                                dtaInverterList.add(map);
                            } else {
                                // Without status data, each measure is written as "0.00" and
                                // status as "0", so every reported inverter still appears in the
                                // list.
                                float nbqActivePower = Float.parseFloat("0");
                                map.put("NbqActivePower",df.format(nbqActivePower));

                                float nbqReActivePower = Float.parseFloat("0");
                                map.put("NbqReActivePower",df.format(nbqReActivePower));

                                float nbqDailyOutPut = Float.parseFloat("0");
                                map.put("NbqDailyOutPut",df.format(nbqDailyOutPut));

                                float nbqPowerDuration = Float.parseFloat("0");
                                map.put("NbqPowerDuration",df.format(nbqPowerDuration));

                                // 逆变器状态
                                map.put("status", "0");
                                dtaInverterList.add(map);
                            }
                        }

                        File file = super.createTempFile(fileName);

                        VelocityContext velocityContext = new VelocityContext();
                        // vList here is a List of Map<String,String> whose keys are the names set
                        // above.
                        velocityContext.put("vList", dtaInverterList);
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        velocityContext.put("capacity", electricFieldInfo.getCapacity());
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));

                        //输出流
                        StringWriter writer=new StringWriter();
                        //转换输出
                        template.merge(velocityContext,writer);
                        //输出文件到指定目录
                        super.copyUploadFile(writer, file, FileTypeEnum.E8.name(), null,date);
                    } else {
                        log.info("没有上报的逆变器,不能生成文件！");
                    }
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("逆变器上报模板不存在!");
        }
    }

    // E78, 气象站
    private void generateE78File(Date date) {
        //通过指定模板名获取模板
        Template template =     velocityEngine.getTemplate(vmsPath + "/WDQXZ.vm");
        // Weather-station file for WDQXZ.vm. It uses E6's window, station choice and −99 handling,
        // but only four readings, plus the field's name, latitude and longitude, the station name
        // and an uploadTime with seconds.
        if(template != null) {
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
                    log.error("气象站文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                Long endTime = startTime + 300000L - 1000;

                //上报文件名规则
                String fileName = e65UploadFileRuleService.getFileNameRule(electricFieldInfo, "E78", startTime + 300000L);

                if (getFileName(fileName,"E78")) {
                    List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoRepository.findAll();
                    List<WeatherStationInfo> weatherStationInfos = weatherStationInfoList.stream().filter(w->w.getReport() == true).collect(Collectors.toList());

                    if (!weatherStationInfos.isEmpty()) {
                        Integer uploadWeatherStationId = weatherStationInfos.get(0).getId();
                        List<WeatherStationStatusData> weatherStationStatusDataList = weatherStationStatusDataRepository.findByTimeBetweenAndEquipmentNo(new Date(startTime),new Date(endTime),uploadWeatherStationId);

                        // 保留两位小数
                        DecimalFormat df = new DecimalFormat("0.00");
                        BigDecimal globalR = new BigDecimal(0);
                        BigDecimal airT = new BigDecimal(0);
                        BigDecimal directR = new BigDecimal(0);
                        BigDecimal diffuseR = new BigDecimal(0);

                        // On an empty window, random values are drawn with E6's ranges, for these
                        // four readings only.
                        if (weatherStationStatusDataList.size() <= 0) {
                            // 此处为虚拟数据 正式使用时需修改
                            // 总辐射 500-1000
                            globalR = new BigDecimal(df.format(Math.random() * 500 + 500));
                            // 直接辐射 400-500
                            directR = new BigDecimal(df.format(Math.random() * 100 + 400));
                            // 散射辐射 = 总辐射 - 直接辐射
                            diffuseR = globalR.subtract(directR);
                            // 8-12 °C
                            airT = new BigDecimal(df.format(Math.random() * 4 + 8));
                        } else {
                            // 获取上述数据
                            WeatherStationStatusData weatherStationStatusData = weatherStationStatusDataList.get(0);
                            globalR = weatherStationStatusData.getGlobalR();
                            directR = weatherStationStatusData.getDirectR();
                            diffuseR = weatherStationStatusData.getDiffuseR();
                            airT = weatherStationStatusData.getAirT();
                        }

                        File file = super.createTempFile(fileName);

                        VelocityContext velocityContext = new VelocityContext();
                        // The context keys here start in lower case (globalR, airT), whereas E6
                        // uses GlobalR and AirT; the two key sets are not interchangeable.
                        velocityContext.put("globalR", globalR.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : globalR);
                        velocityContext.put("directR", directR.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : directR);
                        velocityContext.put("diffuseR", diffuseR.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : diffuseR);
                        velocityContext.put("airT", airT.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : airT);
                        velocityContext.put("elname", electricFieldInfo.getName());
                        velocityContext.put("latitude", electricFieldInfo.getLatitude());
                        velocityContext.put("longitude", electricFieldInfo.getLongitude());
                        // name is the chosen station's own name: the same first reported station
                        // whose id drove the query.
                        velocityContext.put("name", weatherStationInfos.get(0).getName());
                        // uploadTime is the window's end boundary as "yyyy-MM-dd HH:mm:ss", with a
                        // space instead of the underscore E6 uses.
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd HH:mm:ss"));
                        //输出流
                        StringWriter writer = new StringWriter();
                        //转换输出
                        template.merge(velocityContext, writer);
                        //输出文件到指定目录
                        super.copyUploadFile(writer, file, FileTypeEnum.E78.name(), null,date);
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

    // E80, 光伏网调短期预测
    private void generateE80File(Date date) {
        //通过指定模板名获取模板
        Template template =     velocityEngine.getTemplate(vmsPath + "/WDDQ.vm");
        // Grid-dispatch short-term file from WDDQ.vm. dqDays is fixed at 1 rather than read from a
        // parameter, so the start and end both fall on the day after the reference.
        if(template != null){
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

            int dqDays = 1;

            try {
                // A reference on day D gives the day start of D+1 and one second before
                // getDayLastTime of D+1; the file name is taken from that start.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) - 1000;

                //上报文件名规则
                String fileName = e65UploadFileRuleService.getFileNameRule(electricFieldInfo, "E80", startTime);
                if (getFileName(fileName,"E80")) {
                    // Reads the short-term history over tomorrow's window. Only the list and
                    // elname reach the template; there is no sign, capacity or time.
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    if (forecastPowerShortTermHisList.size() > 0) {
                        // 集合排序
                        forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    }

                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerShortTermHisList);
                    velocityContext.put("elname", electricFieldInfo.getName());

                    //输出流
                    StringWriter writer=new StringWriter();
                    //转换输出
                    template.merge(velocityContext,writer);

                    //输出文件到指定目录
                    super.copyUploadFile(writer, file, FileTypeEnum.E80.name(), null,date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("网调短期上报模板不存在!");
        }
    }

    // E79, 光伏网调超短期预测
    private void generateE79File(Date date) {
        //通过指定模板名获取模板
        File templateFile = null;
        // Grid-dispatch ultra-short-term file. It resolves WDCDQ.vm the way E2 resolves CDQ.vm and
        // reads the same FILE_CDQ_POINT and CDQ_UP_MIN parameters.
        try {
            templateFile = ResourceUtils.getFile(vmsPath + "/WDCDQ.vm");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Template template =     velocityEngine.getTemplate(templateFile.getPath());
        if(template != null){
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            // 超短期点数
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");

            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
                // Same rounding as E2 when a date is given: 5 becomes 15 and 30 becomes 45.
                cdqUpMin = (cdqUpMin / 15 + 1) * 15;
            }

            try {
                Long startTime;
                try {
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 900000L + (cdqUpMin * 1000 * 60), 1, 900000L);
                } catch (ServiceException e) {
                    log.error("超短期文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                // With cdqPoint 16 and a startTime of 10:15, endTime is 14:14:59, the last second
                // before 14:15.
                Long endTime = startTime + (cdqPoint) * 15 * 60 * 1000 - 1000;

                //上报文件名规则
                String fileName = e65UploadFileRuleService.getFileNameRule(electricFieldInfo, "E79", startTime);
                if (getFileName(fileName,"E79")) {
                    // This reads the ultra-short-term history over the E2-style ultra-short-term
                    // window.
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    FileOutputStream os = null;

                    if (forecastPowerUltraShortTermHisList.size() > 0) {
                        // 集合排序
                        forecastPowerUltraShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    }

                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerUltraShortTermHisList);
                    // Only the sorted list and the field name reach WDCDQ.vm; unlike E2, no time
                    // strings, sign or capacity are added.
                    velocityContext.put("elname", electricFieldInfo.getName());

                    //输出流
                    StringWriter writer=new StringWriter();
                    //转换输出
                    template.merge(velocityContext,writer);
                    //输出文件到指定目录
                    super.copyUploadFile(writer, file, FileTypeEnum.E79.name(), null,date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("网调超短期上报模板不存在!");
        }
    }


    // E77, 逆变器
    private void generateE77File(Date date) {
        //通过指定模板名获取模板
        Template template =   velocityEngine.getTemplate(vmsPath + "/WDNBQ.vm");
        // Grid-dispatch inverter file from WDNBQ.vm: for each reported inverter, static details
        // and eight status values are formatted to two places, over the usual five-minute window.
        if(template != null){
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
                    log.error("逆变器文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                Long endTime = startTime + 300000L - 1000;

                //上报文件名规则
                String fileName = e65UploadFileRuleService.getFileNameRule(electricFieldInfo, "E77", endTime + 1000L);

                // endTime + 1000L equals startTime + 300000, the same end-boundary instant that E6
                // and E8 use to name their files.
                if (getFileName(fileName,"E77")) {
                    DecimalFormat df = new DecimalFormat("0.00");
                    // Inverters come through inverterInfoService.getAll rather than the repository
                    // E8 reads.
                    List<InverterInfo> inverterInfoList = inverterInfoService.getAll();

                    List<InverterInfo> filterInverterInfoList = inverterInfoList.stream().filter(w->w.getReport() == true).collect(Collectors.toList());

                    if (filterInverterInfoList.size() > 0) {
                        List<Map<String, String>> dtaInverterList = new ArrayList<>();
                        for(InverterInfo inverterInfo : filterInverterInfoList){
                            Map<String,String> map = new HashMap<>();
                            map.put("name",inverterInfo.getName());
                            map.put("modelNumber",inverterInfo.getModelNumber());
                            map.put("nbqCapacity",df.format(inverterInfo.getCapacity()));//额定容量
                            map.put("collectorCircuit",inverterInfo.getCollectorCircuit());//回路号
                            // groupSeries and sample are booleans formatted as numbers, so true
                            // becomes "1.00" and false "0.00", whereas E8 writes sample as "1" or
                            // "0".
                            map.put("groupSeries",df.format(inverterInfo.getGroupSeries() ? 1 : 0));
                            map.put("sample",df.format(inverterInfo.getSample() ? 1 : 0));
                            InverterStatusData  inverterStatusData  = super.getInverterStatusData(inverterInfo.getId());

                            if (inverterStatusData != null) {
                                // Values are formatted straight from the status record with no −99
                                // mapping, so a −99 reading prints as "-99.00".
                                // DecimalFormat.format needs a Number, and the status prints the
                                // same way, so 1 becomes "1.00".
                                map.put("status", df.format(inverterStatusData.getStatus()));
                                map.put("activePower",df.format(inverterStatusData.getActivePower()));
                                map.put("reActivePower",df.format(inverterStatusData.getReactivePower()));
                                map.put("dailyOutPut",df.format(inverterStatusData.getDayElectricQuantity()));
                                map.put("voltage",df.format(inverterStatusData.getVoltage()));
                                map.put("galvanicCurrent",df.format(inverterStatusData.getElectricalCurrent()));
                                map.put("powerFactor",df.format(inverterStatusData.getPowerFactor()));
                                map.put("generatingCap",df.format(inverterStatusData.getCumulativeGeneratedEnergy()));
                                // ratedCapacity repeats the value already written under
                                // nbqCapacity, taken from the inverter record.
                                map.put("ratedCapacity",df.format(inverterInfo.getCapacity()));//额定容量
                            } else {
                                // 没有逆变器状态数据时全部置零
                                map.put("status", "0.00");
                                // Without a status record every field is "0.00", ratedCapacity
                                // included, while nbqCapacity above still holds the real capacity.
                                map.put("activePower","0.00");
                                map.put("reActivePower","0.00");
                                map.put("dailyOutPut","0.00");
                                map.put("voltage","0.00");
                                map.put("galvanicCurrent","0.00");
                                map.put("powerFactor","0.00");
                                map.put("generatingCap","0.00");
                                map.put("ratedCapacity","0.00");
                            }

                            dtaInverterList.add(map);
                        }

                        File file = super.createTempFile(fileName);

                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("vList", dtaInverterList);
                        velocityContext.put("elname", electricFieldInfo.getName());
                        // uploadTime is the window's end boundary with seconds: the same instant
                        // the file name was built from.
                        velocityContext.put("uploadTime",DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd HH:mm:ss"));
                        //输出流
                        StringWriter writer=new StringWriter();
                        //转换输出
                        template.merge(velocityContext,writer);
                        //输出文件到指定目录
                        super.copyUploadFile(writer, file, FileTypeEnum.E77.name(), null,date);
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



    // E82, 集电线
    private void generateE82File(Date date) {
        //通过指定模板名获取模板
        Template template =     velocityEngine.getTemplate(vmsPath + "/WDJDX.vm");
        // Collector-line file from WDJDX.vm: the whole map that getDate returns for POWERSTATION,
        // keyed by equipment info with a map of values per key, goes to the template.
        if(template != null){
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
                    log.error("逆变器文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                Long endTime = startTime + 300000L - 1000L;

                //上报文件名规则
                String fileName = e65UploadFileRuleService.getFileNameRule(electricFieldInfo, "E82", endTime + 1000L);

                if (getFileName(fileName,"E82")) {
                    // The five-minute window only feeds the file name and uploadTime. getDate
                    // takes nothing but the equipment type, so the data is whatever that service
                    // returns at call time.
                    Map<AbstractEquipmentInfo,Map<String,Object>> map = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.POWERSTATION);

                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    // vList holds a Map here, where every other generator passes a List.
                    velocityContext.put("vList", map);

                    velocityContext.put("elname", electricFieldInfo.getName());
                    velocityContext.put("uploadTime",DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd HH:mm:ss"));
                    //输出流
                    StringWriter writer=new StringWriter();
                    //转换输出
                    template.merge(velocityContext,writer);

                    //输出文件到指定目录
                    super.copyUploadFile(writer, file, FileTypeEnum.E82.name(), null,date);
                }
            } catch (Exception e) {
                log.error("集电线文件生成失败", e);
            }
        } else {
            log.error("集电线上报模板不存在!");
        }
    }

    // E81, 实测功率
    private void generateE81File(Date date) {
        // Measured-power file from WDSSCL.vm. The electric field is read before the template is
        // loaded. getMomentTime has no inner fallback here, so a step error lands in the outer
        // catch and no file is produced.
        ElectricField electricFieldInfo = null;
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }

        //通过指定模板名获取模板
        Template template =     null;
        // Loaded from the vmsPath string directly, not resolved to a File as in E2 and E79.
        template = velocityEngine.getTemplate(vmsPath + "/WDSSCL.vm");

        if (template != null) {
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }

            try {
                // If getMomentTime returns 10:05:00, the window is 10:05:00 to 10:09:59, and the
                // file name and uploadTime use 10:10:00.
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);
                Long endTime = startTime + 300000L - 1000L;

                //上报文件名规则
                String fileName = e65UploadFileRuleService.getFileNameRule(electricFieldInfo, "E81", endTime + 1000L);

                if (getFileName(fileName,"E81")) {
                    // Every power-station record in the window is fetched, but only the earliest
                    // one, after sorting by time, is reported.
                    List<PowerStationStatusData> powerStationStatusDataList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
                    // The map is filled only when a record exists; otherwise the template gets a
                    // list holding one empty map.
                    Map<String, Object> map = new HashMap<>();

                    DecimalFormat df = new DecimalFormat("0.00");
                    if (powerStationStatusDataList.size() > 0) {
                        powerStationStatusDataList.sort(Comparator.comparing(AbstractEquipmentStatusData::getTime));
                        PowerStationStatusData powerStationStatusData = powerStationStatusDataList.get(0);

                        // Each value goes from BigDecimal to float to two places, so digits beyond
                        // a float's roughly seven significant digits are rounded before
                        // formatting.
                        map.put("openCapacity", df.format(powerStationStatusData.getOpenCapacity().floatValue()));
                        map.put("realPowerData", df.format(powerStationStatusData.getRealValue().floatValue()));
                        // jxcapacity is total capacity minus open capacity: a capacity of 100 and
                        // an openCapacity of 80 give "20.00".
                        map.put("jxcapacity", df.format(powerStationStatusData.getCapacity().subtract(powerStationStatusData.getOpenCapacity()).floatValue()));
                        // reactivePower is taken from getData1 on the status record.
                        map.put("reactivePower", df.format(powerStationStatusData.getData1().floatValue()));
                        map.put("theoryValue", df.format(powerStationStatusData.getTheoryValue().floatValue()));
                        map.put("ableValue", df.format(powerStationStatusData.getAbleValue().floatValue()));
                    }

                    List<Map<String, Object>> list = new ArrayList<>();
                    // The single map is wrapped in a list so vList has the same List shape as in
                    // the forecast and inverter generators.
                    list.add(map);

                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("elname", electricFieldInfo.getName());
                    velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd HH:mm:ss"));

                    //输出流
                    StringWriter writer = new StringWriter();
                    //转换输出
                    template.merge(velocityContext, writer);
                    //输出文件到指定目录
                    super.copyUploadFile(writer, file, FileTypeEnum.E81.name(), null,date);
                }
            }catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("实测功率上报模板不存在!");
        }
    }
}

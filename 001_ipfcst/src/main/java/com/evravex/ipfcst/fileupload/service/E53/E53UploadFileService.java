/*
 * Generates the E53 family of report files: generateFile routes each supported type code to one
 * generator, which gathers forecast, weather or real-time equipment data, merges it into a
 * Velocity template under vmsPath, and hands the rendered text to the base class through
 * copyUploadFile. Most generators follow the same order: load the template, look up the station
 * record, pick a reference time, build the file name with E53UploadFileRuleService, go on only
 * when getFileName returns true, fetch data, create a temp file, merge and copy. Forecast files
 * read time windows, while real-time files read per-device value maps. The shared formatters df
 * and dfz back the helpers anInteger and transData.
 */
package com.evravex.ipfcst.fileupload.service.E53;

import com.alibaba.fastjson.JSON;
import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.abst.equipmentinfo.AbstractEquipmentInfo;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.InverterInfo;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTurbineInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTurbineStatusDataRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E53UploadFileRuleService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
import com.evravex.ipfcst.console.service.InverterInfoService;
import com.evravex.ipfcst.console.service.NwpService;
import com.evravex.ipfcst.console.service.WindTurbineInfoService;
import com.evravex.ipfcst.dataexchange.service.GetRealTimeDate4GenerateUploadFileService;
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
 * E53 上报文件生成服务
 */
@Service
public class E53UploadFileService extends BaseUploadFileService implements IUploadFileService {

    /**
     * Most errors inside the generators are caught and written to this logger rather than
     * rethrown, so a failed type usually leaves no file and raises no exception for the caller of
     * generateFile.
     */
    private static final Logger log = LoggerFactory.getLogger(E53UploadFileService.class);

    /**
     * Folder holding the E53 Velocity templates, built once when the bean is created, from
     * FileUtil.getResourceBasePath(). Each generator appends its own file name, such as /DQ.vm or
     * /CDQ.vm, and four of the per-day forecast types share /DQ_YC.vm.
     */
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E53";

    /**
     * Source of every template. Most generators call getTemplate before anything else, but
     * generateE248File first reads the station type, because its choice of template depends on
     * that type.
     */
    private final VelocityEngine velocityEngine;

    /**
     * Short-term forecast rows for a millisecond window. E1 reads whole days starting the day
     * after the reference date, while E254 and E258 to E260 read windows shifted 15 minutes later.
     */
    private final ForecastPowerShortTermService forecastPowerShortTermService;

    /**
     * Ultra-short-term forecast rows, read by E2 and E255 over cdqPoint consecutive 15-minute
     * slots.
     */
    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;

    /**
     * Weather forecast rows for E5, read over whole days starting the day after the reference
     * date.
     */
    private final NwpService nwpService;

    /**
     * findAll() supplies the wind tower list, and callers keep only towers whose getReport() is
     * true. E250 uses the first such tower for its readings, and E254 and E258 to E260 use their
     * count for the number field when the station type is not E1.
     */
    private final WindTowerInfoRepository windTowerInfoRepository;

    private final WindTowerStatusDataRepository windTowerStatusDataRepository;

    private final WindTurbineInfoRepository windTurbineInfoRepository;

    private final WindTurbineStatusDataRepository windTurbineStatusDataRepository;

    /**
     * getAll() supplies the inverter list, which is used only on the E1 station-type branch: E252
     * counts every inverter, while E254 and E258 to E260 count only those whose getReport() is
     * true.
     */
    private final InverterInfoService inverterInfoService;

    /**
     * Builds each output file name from the station, the type name and a timestamp. The same name
     * is both checked by getFileName and given to createTempFile, so the timestamp a generator
     * picks decides duplicate detection as well as naming.
     */
    private final E53UploadFileRuleService e53UploadFileRuleService;

    /**
     * getDate returns, for one EquipmentTypeEnum, a map from each device to its named real-time
     * values. E248 to E253, E256 and E257 read their template data this way, and several of them
     * rewrite values in these maps in place before rendering.
     */
    private final GetRealTimeDate4GenerateUploadFileService getRealTimeDate4GenerateUploadFileService;

    /**
     * Used only by generateE252File, to count wind turbines when the station type is not E1. It is
     * not final, but the constructor sets it once like the other collaborators.
     */
    private WindTurbineInfoService windTurbineInfoService;


    /**
     * Two-decimal formatter used by transData, generateE250File and generateE255File; E1, E2 and
     * E5 build local formatters with the same pattern. DecimalFormat rounds half-even by default,
     * so a BigDecimal of 2.345 prints "2.34" and one of 2.355 prints "2.36".
     */
    private final DecimalFormat df = new DecimalFormat("0.00");

    /**
     * Whole-number pattern behind anInteger. Fractions round half-even, so 2.5 prints "2", 3.5
     * prints "4" and 3.7 prints "4".
     */
    private final DecimalFormat dfz = new DecimalFormat("0");

    /**
     * Stores each collaborator it receives through constructor injection and does nothing else.
     * vmsPath, df and dfz are set by their field initialisers before this body runs, so they are
     * ready by the time any generator is called.
     */
    public E53UploadFileService(VelocityEngine velocityEngine, ForecastPowerShortTermService forecastPowerShortTermService, ForecastPowerUltraShortTermService forecastPowerUltraShortTermService, NwpService nwpService, WindTowerInfoRepository windTowerInfoRepository, WindTowerStatusDataRepository windTowerStatusDataRepository, E53UploadFileRuleService e53UploadFileRuleService, WindTurbineInfoRepository windTurbineInfoRepository, WindTurbineStatusDataRepository windTurbineStatusDataRepository, GetRealTimeDate4GenerateUploadFileService getRealTimeDate4GenerateUploadFileService, InverterInfoService inverterInfoService,WindTurbineInfoService windTurbineInfoService) {
        this.velocityEngine = velocityEngine;
        this.forecastPowerShortTermService = forecastPowerShortTermService;
        this.forecastPowerUltraShortTermService = forecastPowerUltraShortTermService;
        this.nwpService = nwpService;
        this.windTowerInfoRepository = windTowerInfoRepository;
        this.windTowerStatusDataRepository = windTowerStatusDataRepository;
        this.getRealTimeDate4GenerateUploadFileService = getRealTimeDate4GenerateUploadFileService;
        this.e53UploadFileRuleService = e53UploadFileRuleService;
        this.windTurbineInfoRepository = windTurbineInfoRepository;
        this.windTurbineStatusDataRepository = windTurbineStatusDataRepository;
        this.windTurbineInfoService = windTurbineInfoService;
        this.inverterInfoService = inverterInfoService;
    }


    /**
     * 获取上报文件类型
     *
     * @return
     */
    @Override
    public Map<String, String> getUploadFileType() {
        // A HashMap, so callers receive the type codes in no particular order. Keys come from
        // toString(), while generateFile matches literal names such as "E248", so the two agree
        // only while FileTypeEnum.toString() returns the constant name.
        Map<String, String> uploadFileTypeMap = new HashMap<>();
        uploadFileTypeMap.put(FileTypeEnum.E1.toString(), FileTypeEnum.E1.getMessage()); // 短期功率预测
        uploadFileTypeMap.put(FileTypeEnum.E2.toString(), FileTypeEnum.E2.getMessage()); // 超短期功率预测
        uploadFileTypeMap.put(FileTypeEnum.E5.toString(), FileTypeEnum.E5.getMessage()); // 72 小时数值天气预报
        uploadFileTypeMap.put(FileTypeEnum.E248.toString(), FileTypeEnum.E248.getMessage()); //  主升压变电站数据信息
        uploadFileTypeMap.put(FileTypeEnum.E249.toString(), FileTypeEnum.E249.getMessage());//  AGC/AVC 数据信息
        uploadFileTypeMap.put(FileTypeEnum.E250.toString(), FileTypeEnum.E250.getMessage());//  风电总体信息
        uploadFileTypeMap.put(FileTypeEnum.E251.toString(), FileTypeEnum.E251.getMessage());//  光伏总体信息
        uploadFileTypeMap.put(FileTypeEnum.E252.toString(), FileTypeEnum.E252.getMessage());//  统计信息
        uploadFileTypeMap.put(FileTypeEnum.E253.toString(), FileTypeEnum.E253.getMessage());//   逆变器/汇流箱信息
        uploadFileTypeMap.put(FileTypeEnum.E254.toString(), FileTypeEnum.E254.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E255.toString(), FileTypeEnum.E255.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E256.toString(), FileTypeEnum.E256.getMessage());//   风电机组状态与功率
        uploadFileTypeMap.put(FileTypeEnum.E257.toString(), FileTypeEnum.E257.getMessage());//   箱变/方阵信息
        uploadFileTypeMap.put(FileTypeEnum.E258.toString(), FileTypeEnum.E258.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E259.toString(), FileTypeEnum.E259.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E260.toString(), FileTypeEnum.E260.getMessage());


        return uploadFileTypeMap;
    }

    /**
     * 生成文件
     *
     * @param fileType
     * @param date
     */
    @Override
    public void generateFile(String fileType, Date date) {
        // Routes the code to its generator by exact, case-sensitive match. Any other code falls to
        // default and returns quietly, with no log line. A null fileType makes the String switch
        // throw NullPointerException before any case is compared. The sixteen codes here are the
        // same sixteen keys offered by getUploadFileType.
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
            case "E248":
                generateE248File(date);
                break;
            case "E249":
                generateE249File(date);
                break;
            case "E250":
                generateE250File(date);
                break;
            case "E251":
                generateE251File(date);
                break;
            case "E252":
                generateE252File(date);
                break;
            case "E253":
                generateE253File(date);
                break;
            case "E254":
                generateE254File(date);
                break;
            case "E255":
                generateE255File(date);
                break;
            case "E256":
                generateE256File(date);
                break;
            case "E257":
                generateE257File(date);
                break;
            case "E258":
                generateE258File(date);
                break;
            case "E259":
                generateE259File(date);
                break;
            case "E260":
                generateE260File(date);
                break;
            default:
                break;
        }
    }

    /**
     * Description: 第一天到第七天逐日发电预测
     *
     * @param date
     * @return void
     */
    private void generateE1File(Date date) {
        // When no template comes back, control goes to the else branch at the end, which only
        // logs; nothing is fetched or written.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                // A lookup failure is logged and execution continues with electricFieldInfo still
                // null. Every later use of it sits inside the try below, so any exception that
                // follows is logged there.
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // An explicit date replaces the current time, so a file can be produced for another
            // reference moment. Only systemDate feeds the time window and the header times.
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            // Number of forecast days, read from the FILE_FORECAST_DAYS system parameter with "7"
            // as the second argument. generateE254File and the methods like it read the same key
            // with "3".
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "7");

            try {
                // The window starts at the day start of systemDate plus one day and ends at the
                // last time of the day dqDays after systemDate. Example: a systemDate at any hour
                // of day D with dqDays 7 covers days D+1 to D+7, seven whole days.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime());

                // Keyed to startTime, the first forecast day, so every run during the same day D
                // builds the same name and the getFileName check below can recognise a repeat.
                String fileName = e53UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E1.name(), startTime);
                // 文件是否已经生产  防止重复生产
                if (getFileName(fileName, FileTypeEnum.E1.name())) {
                    // The list is sorted in place, so the service has to return a modifiable list.
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    // 按照时间排序
                    forecastPowerShortTermHisList.sort(Comparator.comparing(ForecastPowerShortTermHis::getForecastTime));
                    // Local formatter that shadows the field df and uses the same "0.00" pattern;
                    // for example, an ableValue of 12.3 becomes "12.30".
                    DecimalFormat df = new DecimalFormat("0.00");
                    List<Map<String, Object>> list = new ArrayList<>();
                    // Builds one map per forecast row, in forecast-time order. add(i, map)
                    // appends, because i always equals the list size at that step. suCapacity
                    // keeps the row's own object from getCapacity, while ableValue becomes a
                    // two-decimal string.
                    for (int i = 0; i < forecastPowerShortTermHisList.size(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("suCapacity", forecastPowerShortTermHisList.get(i).getCapacity());
                        map.put("ableValue", df.format(forecastPowerShortTermHisList.get(i).getAbleValue()));
                        list.add(i, map);
                    }
                    // The temp file named by fileName is created before rendering; copyUploadFile
                    // later receives this file together with the rendered writer.
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // Seconds are forced to 00, so a systemDate at 14:37:52 gives the date, an
                    // underscore and 14:37:00. uploadTime is the first forecast day followed by
                    // _00:00, whatever the hour of the call.
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm") + ":00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // Passes the original date argument, which may be null, rather than
                    // systemDate.
                    super.copyUploadFile(writer, file, FileTypeEnum.E1.name(), null, date);
                }
            } catch (Exception e) {
                // Any exception from naming, fetching, rendering or copying is logged here and the
                // method returns normally, so generateFile does not see it.
                log.error("文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }
    }


    /**
     * Description: 超短期功率预测
     *
     * @param date
     * @return void
     */
    private void generateE2File(Date date) {
        // Same opening structure as generateE1File: without a template, only the final else branch
        // runs and logs.
        Template template = velocityEngine.getTemplate(vmsPath + "/CDQ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // 上报时间点数
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            //超短期文件提前生成分钟数
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
            // With a date, systemDate becomes date minus cdqUpMin minutes, and the startTime step
            // adds the same minutes back, so the two cancel; without a date, only the addition
            // applies. Example with cdqUpMin 5: a date at 10:07 gives a systemDate of 10:02 and a
            // getMomentTime input of 10:02 + 15 + 5 = 10:22, but no date at 10:07 gives 10:27.
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
                systemDate = new Date(date.getTime() - cdqUpMin * 1000 * 60);
            }

            try {
                Long startTime;
                try {
                    // getMomentTime receives the shifted time, the value 1 and a 15-minute step in
                    // milliseconds. The products 15 * 60 * 1000 and cdqUpMin * 1000 * 60 are
                    // computed as int and widened to long only when added to getTime().
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 15 * 60 * 1000 + cdqUpMin * 1000 * 60, 1, 15 * 60 * 1000L);
                } catch (ServiceException e) {
                    log.error("超短期文件生成时刻步长错误", e);
                    // On ServiceException the start falls back to the day start of new Date(), not
                    // of date, so a run for another day would then be keyed to the current day.
                    startTime = DateMomentUtil.getDayStartTime(new Date().getTime());
                }
                // The window is cdqPoint slots of 15 minutes and ends one second before the next
                // slot. With the default of 16: 16 × 900000 ms = 14400000 ms, so endTime =
                // startTime + 4 h − 1 s.
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000;
                //获取文件名
                String fileName = e53UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E2.name(), startTime);
                // Example: a startTime of 10:30 gives the date followed by _10:15:00 for
                // station-type code 1, and _10:30:00 for any other code.
                String currentTime = "";
                // 场站类型编码为1时当前时间提前15分钟
                if (electricFieldInfo.getElectricFieldTypeEnum().getCode() == 1) {
                    currentTime = DateFormatUtils.format(startTime - 15 * 60 * 1000, "yyyy-MM-dd_HH:mm") + ":00";
                } else {
                    currentTime = DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm") + ":00";
                }
                // 文件是否已经生产  防止重复生产
                if (getFileName(fileName, FileTypeEnum.E2.name())) {
                    // Rows within startTime to endTime, sorted in place by forecast time, so a
                    // modifiable list is needed here as well.
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    // 按照时间排序
                    forecastPowerUltraShortTermHisList.sort(Comparator.comparing(ForecastPowerUltraShortTermHis::getForecastTime));
                    DecimalFormat df = new DecimalFormat("0.00");
                    // Rounds ableValue on the entities themselves by formatting to two decimals
                    // and parsing the result back into BigDecimal; for example, 37.256 becomes
                    // 37.26. The changed entities then go to the template directly as vList, with
                    // no intermediate map as in E1.
                    for (ForecastPowerUltraShortTermHis forecastPowerUltraShortTerm : forecastPowerUltraShortTermHisList) {
                        forecastPowerUltraShortTerm.setAbleValue(new BigDecimal(df.format(forecastPowerUltraShortTerm.getAbleValue())));
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerUltraShortTermHisList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    velocityContext.put("currentTime", currentTime);
                    // uploadTime keeps the hour and minute of startTime, for example _10:30,
                    // whereas E1 and E5 fix it to _00:00.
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
     * Description: 气象预测 nwp
     *
     * @param date
     * @return void
     */
    private void generateE5File(Date date) {
        // 加载模版信息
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
            // Forecast horizon in days, read from FILE_NWP_DAYS with "7" as the second argument.
            int nwpDays = super.getTranSysParameter("FILE_NWP_DAYS", "7");

            // These two lines sit before the try, so an exception from them reaches the caller of
            // generateFile. endTime ends one second before getDayLastTime of the last day, while
            // E1 uses that value unchanged.
            Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
            Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, nwpDays).getTime()) - 1000;
            try {
                String fileName = e53UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E5.name(), startTime);
                // 文件是否已经生产  防止重复生产
                if (getFileName(fileName, FileTypeEnum.E5.name())) {
                    // With an empty list the sort is skipped and the template is still merged, so
                    // a file with an empty vList is produced.
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime, endTime);
                    if (nwpDataList.size() > 0) {
                        // 按照时间排序
                        nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    }
                    File file = super.createTempFile(fileName);
                    List<Map<String, String>> newlist = new ArrayList<>();
                    DecimalFormat df = new DecimalFormat("0.00");
                    for (int i = 0; i < nwpDataList.size(); i++) {
                        Map<String, String> map = new HashMap<>();
                        // GR adds direct and diffuse radiation as floats: 500.25 + 120.5 = 620.75,
                        // printed "620.75". DR holds the direct part alone. A row with a null
                        // radiation value throws NullPointerException here; the catch below logs
                        // it and no file is written.
                        float radiation = nwpDataList.get(i).getDirectRadiation().floatValue() + nwpDataList.get(i).getDiffuseRadiation().floatValue();
                        map.put("GR", df.format(radiation));
                        map.put("DR", df.format(nwpDataList.get(i).getDirectRadiation()));
                        map.put("t", df.format(nwpDataList.get(i).getT()));
                        map.put("rh", df.format(nwpDataList.get(i).getRh()));
                        map.put("p", df.format(nwpDataList.get(i).getPressure()));
                        map.put("ws", df.format(nwpDataList.get(i).getWs10()));
                        map.put("wd", df.format(nwpDataList.get(i).getWd10()));
                        newlist.add(map);
                    }
                    // Unlike E1 and E2, no currentTime is supplied, only the list, the station
                    // sign, the capacity and the first forecast day followed by _00:00.
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", newlist);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");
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
     * 实时上报
     *
     * @param date
     */

    public void generateE248File(Date date) {

        // Returns at once on failure, unlike the other generators, because the station type is
        // needed to choose between two templates.
        ElectricField electricFieldInfo = null;
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
            return;
        }
        Template template = null;
        // This runs outside any try, so a failed field lookup has already returned above. Type
        // "E1" selects SYZ_GF.vm; every other type selects SYZ_FD.vm.
        if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
            template = velocityEngine.getTemplate(vmsPath + "/SYZ_GF.vm");
        } else {
            template = velocityEngine.getTemplate(vmsPath + "/SYZ_FD.vm");
        }
        if (template != null) {
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            try {
                // Time of the 15-minute slot that getMomentTime derives from systemDate; it keys
                // the file name and fills the date and time header fields.
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000L);
                String fileName = e53UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E248.name(), startTime);
                // 文件是否已经生产  防止重复生产
                if (getFileName(fileName, FileTypeEnum.E248.name())) {
                    //主升压信息实时数据
                    Map<AbstractEquipmentInfo, Map<String, Object>> boosterMap = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.BOOSTERSTATION);
                    //集电线信息实时数据
                    Map<AbstractEquipmentInfo, Map<String, Object>> jdxMap = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.JDX);
                    // These four maps, for QBB, LLB, CYB and BWD, go to the template as read,
                    // without the anInteger step applied to some of the maps below.
                    Map<AbstractEquipmentInfo, Map<String, Object>> qbbMap = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.QBB);
                    Map<AbstractEquipmentInfo, Map<String, Object>> llbMap = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.LLB);

                    Map<AbstractEquipmentInfo, Map<String, Object>> cybMap = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.CYB);

                    Map<AbstractEquipmentInfo, Map<String, Object>> bwdMap = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.BWD);

                    //无功补偿信息实时数据
                    Map<AbstractEquipmentInfo, Map<String, Object>> wgbcMap = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.WGBC);

                    //断路器信息实时数据
                    Map<AbstractEquipmentInfo, Map<String, Object>> dlqMap = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.DLQ);
                    //刀闸信息实时数据
                    Map<AbstractEquipmentInfo, Map<String, Object>> dzMap = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.DZ);
                    //接地刀闸信息实时数据
                    Map<AbstractEquipmentInfo, Map<String, Object>> jddzMap = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.JDDZ);
                    //等效发电机信息实时数据
                    Map<AbstractEquipmentInfo, Map<String, Object>> dxfdjMap = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.DXFDJ);
                    //升压站母线信息实时数据
                    Map<AbstractEquipmentInfo, Map<String, Object>> syzmxMap = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.SYZMX);
                    // Each status key of every booster device is replaced in place by anInteger,
                    // so a numeric 1.0 reaches the template as "1". The null-or-empty check skips
                    // a type with no devices. Every listed key must be present in each device map,
                    // because anInteger calls toString on the value and a missing key yields null.
                    if (boosterMap != null && boosterMap.size() != 0) {
                        for (Map.Entry<AbstractEquipmentInfo, Map<String, Object>> abstractEquipmentInfoMapEntry : boosterMap.entrySet()) {
                            abstractEquipmentInfoMapEntry.getValue().put("主升压变低压侧有功功率量测状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("主升压变低压侧有功功率量测状态")));
                            abstractEquipmentInfoMapEntry.getValue().put("主升压变低压侧无功功率量测状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("主升压变低压侧无功功率量测状态")));
                            abstractEquipmentInfoMapEntry.getValue().put("主升压变高压侧有功功率量测状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("主升压变高压侧有功功率量测状态")));
                            abstractEquipmentInfoMapEntry.getValue().put("主升压变高压侧无功功率量测状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("主升压变高压侧无功功率量测状态")));
                            abstractEquipmentInfoMapEntry.getValue().put("主升压变主变档位量测状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("主升压变主变档位量测状态")));
                        }
                    }
                    // The 断路器 state and its three measurement statuses get the same in-place
                    // whole-number formatting.
                    if (dlqMap != null && dlqMap.size() != 0) {
                        for (Map.Entry<AbstractEquipmentInfo, Map<String, Object>> abstractEquipmentInfoMapEntry : dlqMap.entrySet()) {
                            abstractEquipmentInfoMapEntry.getValue().put("断路器状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("断路器状态")));
                            abstractEquipmentInfoMapEntry.getValue().put("断路器量测状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("断路器量测状态")));
                            abstractEquipmentInfoMapEntry.getValue().put("断路器有功量测状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("断路器有功量测状态")));
                            abstractEquipmentInfoMapEntry.getValue().put("断路器无功量测状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("断路器无功量测状态")));
                        }
                    }
                    // Both 刀闸 status keys of each DZ device are formatted the same way.
                    if (dzMap != null && dzMap.size() != 0) {
                        for (Map.Entry<AbstractEquipmentInfo, Map<String, Object>> abstractEquipmentInfoMapEntry : dzMap.entrySet()) {
                            abstractEquipmentInfoMapEntry.getValue().put("刀闸状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("刀闸状态")));
                            abstractEquipmentInfoMapEntry.getValue().put("刀闸量测状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("刀闸量测状态")));
                        }
                    }
                    // Both 接地刀闸 status keys of each JDDZ device are formatted the same way.
                    if (jddzMap != null && jddzMap.size() != 0) {
                        for (Map.Entry<AbstractEquipmentInfo, Map<String, Object>> abstractEquipmentInfoMapEntry : jddzMap.entrySet()) {
                            abstractEquipmentInfoMapEntry.getValue().put("接地刀闸状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("接地刀闸状态")));
                            abstractEquipmentInfoMapEntry.getValue().put("接地刀闸量测状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("接地刀闸量测状态")));
                        }
                    }
                    // The two 等效发电机 measurement statuses of each DXFDJ device are formatted the
                    // same way.
                    if (dxfdjMap != null && dxfdjMap.size() != 0) {
                        for (Map.Entry<AbstractEquipmentInfo, Map<String, Object>> abstractEquipmentInfoMapEntry : dxfdjMap.entrySet()) {
                            abstractEquipmentInfoMapEntry.getValue().put("等效发电机有功量测状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("等效发电机有功量测状态")));
                            abstractEquipmentInfoMapEntry.getValue().put("等效发电机无功量测状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("等效发电机无功量测状态")));

                        }
                    }
                    // The two 集电线 power measurement statuses of each JDX device are formatted the
                    // same way.
                    if (jdxMap != null && jdxMap.size() != 0) {
                        for (Map.Entry<AbstractEquipmentInfo, Map<String, Object>> abstractEquipmentInfoMapEntry : jdxMap.entrySet()) {
                            abstractEquipmentInfoMapEntry.getValue().put("集电线有功功率量测状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("集电线有功功率量测状态")));
                            abstractEquipmentInfoMapEntry.getValue().put("集电线无功功率量测状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("集电线无功功率量测状态")));
                        }
                    }
                    // The context receives the same map objects after normalisation, so the
                    // template sees the whole-number strings. wgbcMap, syzmxMap and the maps from
                    // QBB to BWD go in unchanged.
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    //主升压信息实时数据
                    velocityContext.put("boosterMap", boosterMap);
                    //集电线信息实时数据
                    velocityContext.put("jdxMap", jdxMap);
                    velocityContext.put("qbbMap", qbbMap);
                    velocityContext.put("llbMap", llbMap);

                    velocityContext.put("cybMap", cybMap);

                    velocityContext.put("bwdMap", bwdMap);

                    //无功补偿信息实时数据
                    velocityContext.put("wgbcMap", wgbcMap);

                    //断路器信息实时数据
                    velocityContext.put("dlqMap", dlqMap);
                    //刀闸信息实时数据
                    velocityContext.put("dzMap", dzMap);
                    //接地刀闸信息实时数据
                    velocityContext.put("jddzMap", jddzMap);
                    //等效发电机信息实时数据
                    velocityContext.put("dxfdjMap", dxfdjMap);
                    //升压站母线信息实时数据
                    velocityContext.put("syzmxMap", syzmxMap);
                    // elName is the net substation name. The time uses hyphens, so a 09:15 slot
                    // gives 09-15-00, and both date and time come from startTime rather than
                    // systemDate.
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E248.name(), null, date);
                }
            } catch (Exception e) {
                log.error("主升压变文件生成失败", e);
            }
        } else {
            log.error("主升压变上报模板不存在!");
        }

    }

    /**
     * Description: AGC\AVC信息
     *
     * @param date
     * @return void
     */
    public void generateE249File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/AGC_AVC.vm");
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
                // Same 15-minute slot derivation as generateE248File; the slot keys both the file
                // name and the header.
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000L);
                String fileName = e53UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E249.name(), startTime);
                // 文件是否已经生产  防止重复生产
                if (getFileName(fileName, FileTypeEnum.E249.name())) {
                    // The AGC_AVC map goes to the template as vList unchanged, with no anInteger
                    // step.
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.AGC_AVC);

                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", map);
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                    // The station type is passed through name(), the enum constant name, so the
                    // single AGC_AVC.vm template receives it as text.
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().name());
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E249.name(), null, date);
                }
            } catch (Exception e) {
                log.error("AGC_AVC文件生成失败", e);
            }
        } else {
            log.error("AGC_AVC上报模板不存在!");
        }
    }

    /**
     * 风电总体信息
     *
     * @param date
     */
    public void generateE250File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/ZTXX_FD.vm");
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
                // The 15-minute slot from systemDate drives both the file name and the header.
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000L);
                Long endTime = startTime + 15 * 60 * 1000L - 1000;


                String fileName = e53UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E250.name(), startTime);
                // 文件是否已经生产  防止重复生产
                if (getFileName(fileName, FileTypeEnum.E250.name())) {
                    // One POWERSTATION map. Its unit counts are normalised further down, and only
                    // after a reported tower has been found.
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.POWERSTATION);

                    System.out.println(JSON.toJSONString(map));

                    // Reads every tower. The report filter and the first-element pick below follow
                    // the order in which findAll returns the towers.
                    List<WindTowerInfo> windTowerInfoList = this.windTowerInfoRepository.findAll();
                    // 过滤掉不需要上报的测风塔
                    List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    //有测风塔上报才生成文件
                    if (!filterWindTowerInfoList.isEmpty()) {
                        // 取第一个上报的测风塔
                        Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId();
                        // Latest reading of the chosen tower, taken from the base class. A null
                        // result is replaced before any field is read, so the map built below
                        // always has a source object.
                        WindTowerStatusData windTowerStatusData = super.getWindTowerStatusData(uploadWindTowerId);

                        if (windTowerStatusData == null) {
                            windTowerStatusData = new WindTowerStatusData();
                            windTowerStatusData.setWsInst10(new BigDecimal(df.format(Math.random() * 4 + 1)));
                            windTowerStatusData.setWdInst10(new BigDecimal(df.format(Math.random() * 2 + 9)));
                            windTowerStatusData.setWsInst30(new BigDecimal(df.format(Math.random() * 4 + 6)));
                            windTowerStatusData.setWdInst30(new BigDecimal(df.format(Math.random() * 20 + 70)));

                            windTowerStatusData.setWsInst50(new BigDecimal(df.format(Math.random() * 2 + 10)));
                            windTowerStatusData.setWdInst50(new BigDecimal(df.format(Math.random() * 100 + 140)));

                            windTowerStatusData.setWsInst70(new BigDecimal(df.format(Math.random() * 2 + 10)));
                            windTowerStatusData.setWdInst70(new BigDecimal(df.format(Math.random() * 20 + 220)));

                            windTowerStatusData.setWsInstHubHeight(new BigDecimal(df.format(Math.random() * 2 + 10)));
                            windTowerStatusData.setWdInstHubHeight(new BigDecimal(df.format(Math.random() * 20 + 220)));

                            windTowerStatusData.setPaInst(new BigDecimal(df.format(Math.random() * 20 + 60)));
                            windTowerStatusData.setTInst(new BigDecimal(df.format(Math.random() * 20 + 10)));
                            windTowerStatusData.setRhInst(new BigDecimal(df.format(Math.random() * 10 + 40)));
                        }
                        // Copies each tower field into one map through transData, so -99 stays
                        // "-99" and other values get two decimals; for example, 7.8 becomes
                        // "7.80". The template receives this as a one-element list under info.
                        List<Map<String, Object>> windTowerStatusDataMapList = new ArrayList<>();
                        Map<String, Object> wMap = new HashMap<>();
                        wMap.put("wsInst10", transData(windTowerStatusData.getWsInst10()));
                        wMap.put("wdInst10", transData(windTowerStatusData.getWdInst10()));

                        wMap.put("wsInst30", transData(windTowerStatusData.getWsInst30()));
                        wMap.put("wdInst30", transData(windTowerStatusData.getWdInst30()));

                        wMap.put("wsInst50", transData(windTowerStatusData.getWsInst50()));
                        wMap.put("wdInst50", transData(windTowerStatusData.getWdInst50()));
                        wMap.put("wsInst70", transData(windTowerStatusData.getWsInst70()));

                        wMap.put("wdInst70", transData(windTowerStatusData.getWdInst70()));

                        wMap.put("wsInstHubHeight", transData(windTowerStatusData.getWsInstHubHeight()));
                        wMap.put("wdInstHubHeight", transData(windTowerStatusData.getWdInstHubHeight()));

                        wMap.put("tInst", transData(windTowerStatusData.getTInst()));
                        wMap.put("paInst", transData(windTowerStatusData.getPaInst()));
                        wMap.put("rhInst", transData(windTowerStatusData.getRhInst()));
                        windTowerStatusDataMapList.add(wMap);


                        // Normalises the six unit-count fields of each POWERSTATION entry, so 12.0
                        // becomes "12". As in E248, each of these keys must be present in every
                        // entry.
                        for (Map.Entry<AbstractEquipmentInfo, Map<String, Object>> abstractEquipmentInfoMapEntry : map.entrySet()) {
                            abstractEquipmentInfoMapEntry.getValue().put("正常发电台数", anInteger(abstractEquipmentInfoMapEntry.getValue().get("正常发电台数")));
                            abstractEquipmentInfoMapEntry.getValue().put("计划检修台数", anInteger(abstractEquipmentInfoMapEntry.getValue().get("计划检修台数")));
                            abstractEquipmentInfoMapEntry.getValue().put("限电台数", anInteger(abstractEquipmentInfoMapEntry.getValue().get("限电台数")));
                            abstractEquipmentInfoMapEntry.getValue().put("待机台数", anInteger(abstractEquipmentInfoMapEntry.getValue().get("待机台数")));
                            abstractEquipmentInfoMapEntry.getValue().put("通讯中断台数", anInteger(abstractEquipmentInfoMapEntry.getValue().get("通讯中断台数")));
                            abstractEquipmentInfoMapEntry.getValue().put("非计划停运总台数", anInteger(abstractEquipmentInfoMapEntry.getValue().get("非计划停运总台数")));

                        }
                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        // vList is the POWERSTATION map and info is the tower list. Longitude and
                        // latitude are passed here as raw values, unlike the degree-minute-second
                        // text used by E251.
                        velocityContext.put("vList", map);
                        velocityContext.put("info", windTowerStatusDataMapList);
                        velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                        velocityContext.put("longitude", electricFieldInfo.getLongitude());
                        velocityContext.put("latitude", electricFieldInfo.getLatitude());
                        velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                        velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E250.name(), null, date);
                    } else {
                        // With no reported tower, no file is produced at all, rather than a file
                        // that lacks tower data.
                        log.error("没有上报的测风塔,不能生成文件");
                    }

                }
            } catch (Exception e) {
                log.error("总体信息文件生成失败", e);
            }
        } else {
            log.error("ZTXX_FD上报模板不存在!");
        }
    }

    /**
     * 光伏总体信息
     *
     * @param date
     */
    public void generateE251File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/ZTXX_GF.vm");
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
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000L);
                Long endTime = startTime + 15 * 60 * 1000L - 1000;

                String fileName = e53UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E251.name(), startTime);
                // 文件是否已经生产  防止重复生产
                if (getFileName(fileName, FileTypeEnum.E251.name())) {
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.POWERSTATION);
                    // Alongside POWERSTATION, the WEATHERSTATION map goes to the template under
                    // qInfo; neither map passes through anInteger.
                    Map<AbstractEquipmentInfo, Map<String, Object>> qMap = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.WEATHERSTATION);

                    System.out.println(JSON.toJSONString(qMap));

                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", map);
                    velocityContext.put("qInfo", qMap);
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    // Each coordinate becomes degree-minute-second text through DDtoDMS, or "无"
                    // when it is null; a longitude of 120.5, for example, becomes 120°30′0″.
                    velocityContext.put("longitude", electricFieldInfo.getLongitude() == null ? "无" : DDtoDMS(electricFieldInfo.getLongitude().doubleValue()));
                    velocityContext.put("latitude", electricFieldInfo.getLatitude() == null ? "无" : DDtoDMS(electricFieldInfo.getLatitude().doubleValue()));
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E251.name(), null, date);
                }
            } catch (Exception e) {
                log.error("总体信息文件生成失败", e);
            }
        } else {
            log.error("ZTXX_GF上报模板不存在!");
        }
    }

    /**
     * 统计信息
     *
     * @param date
     */
    public void generateE252File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/TJXX.vm");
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
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000L);
                Long endTime = startTime + 15 * 60 * 1000L - 1000;


                String fileName = e53UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E252.name(), startTime);
                // 文件是否已经生产  防止重复生产
                if (getFileName(fileName, FileTypeEnum.E252.name())) {
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.POWERSTATION);
                    Map<AbstractEquipmentInfo, Map<String, Object>> fzMap = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.FZ);
                    File file = super.createTempFile(fileName);
                    int size = 0;
                    // Device count: the size of the whole inverter list for the E1 station type,
                    // and of the whole wind-turbine list otherwise. Both ignore any report flag,
                    // unlike the per-day forecast files.
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        List<InverterInfo> inverterInfos = inverterInfoService.getAll();
                        size = inverterInfos.size();
                    } else {
                        //风电的机组总台数
                        List<WindTurbineInfo> windTurbineInfos =  windTurbineInfoService.getAll();
                        size = windTurbineInfos.size();
                    }
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("number", size);
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // Only the first entry of the POWERSTATION map is read. When its value map is
                    // null, dailyOutPut, reactivePower and boxNum are 0 and activePower and
                    // ablePower stay unset. Otherwise the three power values are copied and boxNum
                    // is the number of FZ devices. An empty POWERSTATION map makes next() throw
                    // NoSuchElementException; the catch logs it and no file is written.
                    if (map.entrySet().iterator().next().getValue() == null) {
                        velocityContext.put("dailyOutPut", 0);
                        velocityContext.put("reactivePower", 0);
                        velocityContext.put("boxNum", 0);
                    } else {
                        velocityContext.put("reactivePower", map.entrySet().iterator().next().getValue().get("全站无功功率"));
                        velocityContext.put("activePower", map.entrySet().iterator().next().getValue().get("全站有功功率"));
                        velocityContext.put("ablePower", map.entrySet().iterator().next().getValue().get("可用功率"));
                        velocityContext.put("boxNum", fzMap.entrySet().size());
                    }
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                    // The station type is passed through toString() here, whereas generateE249File
                    // uses name().
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().toString());
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E252.name(), null, date);
                }
            } catch (Exception e) {
                log.error("总体信息文件生成失败", e);
            }
        } else {
            log.error("TJXX上报模板不存在!");
        }
    }

    /**
     * NBQ-HLX信息
     *
     * @param date
     */
    public void generateE253File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/NBQ_HLX.vm");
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
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000L);
                Long endTime = startTime + 15 * 60 * 1000L - 1000;


                String fileName = e53UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E253.name(), startTime);
                // 文件是否已经生产  防止重复生产
                if (getFileName(fileName, FileTypeEnum.E253.name())) {
                    // A single INVERTER map, handed to the template unchanged as vList.
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.INVERTER);
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    // sign gets a "GD." prefix, so a sign X becomes "GD.X". elName carries the
                    // plain sign here, while most other files use the net substation name.
                    velocityContext.put("sign", "GD." + electricFieldInfo.getSign());
                    velocityContext.put("elName", electricFieldInfo.getSign());
                    velocityContext.put("vList", map);
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E253.name(), null, date);
                }
            } catch (Exception e) {
                log.error("NBQ-HLX文件生成失败", e);
            }
        } else {
            log.error("NBQ-HLX上报模板不存在!");
        }
    }

    /**
     * XB-FZ信息
     *
     * @param date
     */
    public void generateE257File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/XB_FZ.vm");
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
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000L);
                Long endTime = startTime + 15 * 60 * 1000L - 1000;


                String fileName = e53UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E257.name(), startTime);
                // 文件是否已经生产  防止重复生产
                if (getFileName(fileName, FileTypeEnum.E257.name())) {
                    // The FZ and XB maps go to the template unchanged under fzMap and xbMap, with
                    // no anInteger step.
                    Map<AbstractEquipmentInfo, Map<String, Object>> fzMap = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.FZ);
                    Map<AbstractEquipmentInfo, Map<String, Object>> xbMap = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.XB);
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("fzMap", fzMap);
                    velocityContext.put("xbMap", xbMap);
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E257.name(), null, date);
                }
            } catch (Exception e) {
                log.error("XB_FZ文件生成失败", e);
            }
        } else {
            log.error("XB_FZ上报模板不存在!");
        }
    }

    /**
     * 日期短期
     *
     * @param date
     * @return void
     */
    public void generateE254File(Date date) {
        // Shares DQ_YC.vm with E258, E259 and E260; those three repeat this method's steps under
        // their own type names.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ_YC.vm");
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
            // Same FILE_FORECAST_DAYS key as generateE1File but with "3" as the second argument,
            // so once the parameter is set, both files span the same number of days.
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");

            try {
                // Both bounds are E1's day bounds shifted 15 minutes later. Example with
                // systemDate on day D and dqDays 3: startTime is the day start of D+1 plus 15
                // minutes, and endTime is the last time of D+3 plus 15 minutes. The file name's
                // timestamp, startTime minus 86400000 ms minus 900000 ms, is the day start of D
                // itself.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime()) + 15 * 60 * 1000;
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) + 15 * 60 * 1000;

                // 文件名称时间为起始时间前一天再减15分钟
                String fileName = e53UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E254.name(), startTime - 24 * 60 * 60 * 1000L - 15 * 60 * 1000L);
                // 文件是否已经生产  防止重复生产
                if (getFileName(fileName, FileTypeEnum.E254.name())) {
                    // Rows are used in the order the service returns them, with no sort as in E1.
                    // ableValue goes in unformatted, and suCapacity comes from getSuCapacity where
                    // E1 uses getCapacity.
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (ForecastPowerShortTermHis forecastPowerShortTermHis : forecastPowerShortTermHisList) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("ableValue", forecastPowerShortTermHis.getAbleValue());
                        map.put("suCapacity", forecastPowerShortTermHis.getSuCapacity());
                        list.add(map);
                    }
                    int number = 0;
                    // number counts reported devices only: inverters whose getReport() is true for
                    // the E1 station type, and reported wind towers otherwise.
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        List<InverterInfo> inverterInfos = inverterInfoService.getAll();
                        List<InverterInfo> filterInverterInfoList = inverterInfos.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                        number = filterInverterInfoList.size();
                    } else {
                        List<WindTowerInfo> windTowerInfoList = this.windTowerInfoRepository.findAll();
                        List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                        number = filterWindTowerInfoList.size();
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("number", number);
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    // date and time come from startTime, so the header shows the first forecast
                    // day at its day start plus 15 minutes, while the file name is keyed to the
                    // previous day start.
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E254.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * Description: 风电场级超短期预测
     *
     * @param date
     * @return void
     */
    public void generateE255File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/CDQ_YC.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // 上报时间点数
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            //超短期文件提前生成分钟数
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
            Date systemDate = new Date();
            if (date != null) {
                // With a date, systemDate is date minus cdqUpMin minutes, set in one step; the
                // startTime line adds those minutes back, as in generateE2File.
                systemDate = new Date(date.getTime() - cdqUpMin * 1000 * 60);
            }

            try {
                // Unlike generateE2File, there is no ServiceException fallback here: a
                // getMomentTime failure reaches the outer catch and no file is written.
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 15 * 60 * 1000 + cdqUpMin * 1000 * 60, 1, 15 * 60 * 1000L);
                // Same cdqPoint window as E2, so 16 points span startTime to startTime + 4 h − 1
                // s. The file name is keyed 15 minutes before startTime, so a 10:30 start is named
                // for 10:15.
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000;
                //文件名称时间为起始时间前15分钟
                String fileName = e53UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E255.name(), startTime - 15 * 60 * 1000L);
                // 文件是否已经生产  防止重复生产
                if (getFileName(fileName, FileTypeEnum.E255.name())) {
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    // 按照时间排序
                    forecastPowerUltraShortTermHisList.sort(Comparator.comparing(ForecastPowerUltraShortTermHis::getForecastTime));
                    // Each row becomes a map. ableValue is rounded through the shared df and kept
                    // as a BigDecimal, so 8.125 gives 8.12 under half-even rounding.
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (ForecastPowerUltraShortTermHis forecastPowerUltraShortTermHis : forecastPowerUltraShortTermHisList) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("ableValue", new BigDecimal(df.format(forecastPowerUltraShortTermHis.getAbleValue())));
                        map.put("suCapacity", forecastPowerUltraShortTermHis.getSuCapacity());
                        list.add(map);
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    // The header date and time come from startTime, not from the name's timestamp
                    // 15 minutes earlier.
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E255.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("超短期上报模板不存在!");
        }
    }

    /**
     * 风电机组状态与功率信息
     *
     * @param date
     */
    public void generateE256File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/FDJZ.vm");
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
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000L);
                String fileName = e53UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E256.name(), startTime);
                // 文件是否已经生产  防止重复生产
                if (getFileName(fileName, FileTypeEnum.E256.name())) {
                    // Only 风机状态 of each WINDTURBINE device is normalised by anInteger. A device
                    // map without that key makes anInteger throw, and the catch below logs the
                    // failure with no file written.
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.WINDTURBINE);
                    for (Map.Entry<AbstractEquipmentInfo, Map<String, Object>> abstractEquipmentInfoMapEntry : map.entrySet()) {
                        abstractEquipmentInfoMapEntry.getValue().put("风机状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("风机状态")));
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", map);
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E256.name(), null, date);
                }
            } catch (Exception e) {
                log.error("风电机组文件生成失败", e);
            }
        } else {
            log.error("风电机组上报模板不存在!");
        }
    }

    /**
     * 逐日逐日机组短期预测
     *
     * @param date
     * @return void
     */
    public void generateE258File(Date date) {
        // Follows the same steps as generateE254File, with the same template, window and device
        // counting; only the FileTypeEnum used for the name check and the copy differs.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ_YC.vm");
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
            // Same key and second argument as generateE254File, so both methods always resolve the
            // same number of days.
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");

            try {
                // The window is shifted by 15 minutes, as in E254: with dqDays 3 and systemDate on
                // day D, rows run from the day start of D+1 plus 15 minutes to the last time of
                // D+3 plus 15 minutes.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime()) + 15 * 60 * 1000;
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) + 15 * 60 * 1000;
                // 文件名称时间为起始时间前一天再减15分钟
                String fileName = e53UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E258.name(), startTime - 24 * 60 * 60 * 1000L - 15 * 60 * 1000L);
                // 文件是否已经生产  防止重复生产
                if (getFileName(fileName, FileTypeEnum.E258.name())) {
                    // Rows are used in service order, and ableValue and suCapacity are stored
                    // without formatting.
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (ForecastPowerShortTermHis forecastPowerShortTermHis : forecastPowerShortTermHisList) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("ableValue", forecastPowerShortTermHis.getAbleValue());
                        map.put("suCapacity", forecastPowerShortTermHis.getSuCapacity());
                        list.add(map);
                    }
                    // Counts inverters with getReport() true for the E1 station type, and reported
                    // wind towers otherwise.
                    int number = 0;
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        List<InverterInfo> inverterInfos = inverterInfoService.getAll();
                        List<InverterInfo> filterInverterInfoList = inverterInfos.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                        number = filterInverterInfoList.size();
                    } else {
                        List<WindTowerInfo> windTowerInfoList = this.windTowerInfoRepository.findAll();
                        List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                        number = filterWindTowerInfoList.size();
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("number", number);
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // The copy is made under E258, so this file is tracked apart from the E254
                    // file built from the same data.
                    super.copyUploadFile(writer, file, FileTypeEnum.E258.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * 逐日逐日变电站预测
     *
     * @param date
     * @return void
     */
    public void generateE259File(Date date) {
        // Another run of the generateE254File steps; only FileTypeEnum.E259, used for the name
        // check and the copy, differs.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ_YC.vm");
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
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");

            try {
                // The file name's timestamp below is startTime minus 86400000 ms minus 900000 ms,
                // one day and one 15-minute slot earlier, which is the day start of systemDate's
                // own day.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime()) + 15 * 60 * 1000;
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) + 15 * 60 * 1000;

                // 文件名称时间为起始时间前一天再减15分钟
                String fileName = e53UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E259.name(), startTime - 24 * 60 * 60 * 1000L - 15 * 60 * 1000L);
                // 文件是否已经生产  防止重复生产
                if (getFileName(fileName, FileTypeEnum.E259.name())) {
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (ForecastPowerShortTermHis forecastPowerShortTermHis : forecastPowerShortTermHisList) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("ableValue", forecastPowerShortTermHis.getAbleValue());
                        map.put("suCapacity", forecastPowerShortTermHis.getSuCapacity());
                        list.add(map);
                    }
                    int number = 0;
                    // number counts only devices whose report flag is true, following the
                    // station-type branch.
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        List<InverterInfo> inverterInfos = inverterInfoService.getAll();
                        List<InverterInfo> filterInverterInfoList = inverterInfos.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                        number = filterInverterInfoList.size();
                    } else {
                        List<WindTowerInfo> windTowerInfoList = this.windTowerInfoRepository.findAll();
                        List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                        number = filterWindTowerInfoList.size();
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("number", number);
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    // The header reflects startTime, the first forecast slot, not the earlier name
                    // timestamp.
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E259.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * 逐日逐日汇集站预测
     *
     * @param date
     * @return void
     */
    public void generateE260File(Date date) {
        // Same steps as E254, E258 and E259, with FileTypeEnum.E260 used for the name check and
        // the copy.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ_YC.vm");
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
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");

            try {
                // With FILE_FORECAST_DAYS set to 1, the window runs from the day start of D+1 plus
                // 15 minutes to the last time of D+1 plus 15 minutes, a single day.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime()) + 15 * 60 * 1000;
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) + 15 * 60 * 1000;


                // 文件名称时间为起始时间前一天再减15分钟
                String fileName = e53UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E260.name(), startTime - 24 * 60 * 60 * 1000L - 15 * 60 * 1000L);
                // 文件是否已经生产  防止重复生产
                if (getFileName(fileName, FileTypeEnum.E260.name())) {
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (ForecastPowerShortTermHis forecastPowerShortTermHis : forecastPowerShortTermHisList) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("ableValue", forecastPowerShortTermHis.getAbleValue());
                        map.put("suCapacity", forecastPowerShortTermHis.getSuCapacity());
                        list.add(map);
                    }
                    // The same reported-device count as the other per-day forecast files.
                    int number = 0;
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        List<InverterInfo> inverterInfos = inverterInfoService.getAll();
                        List<InverterInfo> filterInverterInfoList = inverterInfos.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                        number = filterInverterInfoList.size();
                    } else {
                        List<WindTowerInfo> windTowerInfoList = this.windTowerInfoRepository.findAll();
                        List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                        number = filterWindTowerInfoList.size();
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("number", number);
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // The rendered text goes to copyUploadFile under E260, with the original date
                    // argument.
                    super.copyUploadFile(writer, file, FileTypeEnum.E260.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }
    }

    /*
     * 非"null"值格式化为整数,否则原样返回
     * */
    public Object anInteger(Object value) {

        // A value whose text is "null", such as the string "null", is returned as it is. Anything
        // else goes to dfz.format, which takes a Number, so 2.0 becomes "2" and 4.6 becomes "5". A
        // Java null throws NullPointerException on toString, so callers must supply a value for
        // every key they normalise.
        if (!value.toString().equals("null")) {
            return dfz.format(value);
        }
        return value;
    }

    /*
     * -99 原样输出,其余保留两位小数
     * */
    public String transData(BigDecimal value) {

        // compareTo ignores scale, so -99, -99.0 and -99.00 all match and print "-99", whereas
        // equals would treat them as different. Other values go through df, so 5.5 becomes "5.50".
        // A null value throws NullPointerException.
        if (value.compareTo(new BigDecimal(-99)) == 0) {
            return "-99";
        }
        return df.format(value);
    }

    /*
     * 把经纬度化成度分秒,然后方便打印
     *
     * */
    private String DDtoDMS(Double d) {
        // Works on the decimal text of d rather than by arithmetic: the digits before the dot are
        // the degrees, and each fractional part is rescaled by 60, first for minutes and then for
        // seconds.
        String s1 = String.valueOf(d);

        String[] array=s1.split("[.]");

        // The degrees keep the integer part as written, for example "120" from "120.5".
        String level1=array[0];

        // "0." followed by the fraction digits rebuilds the fraction, so "0.5" × 60 = 30.0
        // minutes.
        Double d1= Double.parseDouble("0."+array[1])*60;

        String s2=d1.toString();

        String[] array1=s2.split("[.]");

        // Minutes are cut at the dot, not rounded, so 23.99 minutes would print as 23.
        String level2=array1[0];

        // The fraction of the minutes times 60 gives the seconds; in the 120.5 case, 0.0 × 60 =
        // 0.0.
        Double d2=Double.parseDouble("0."+array1[1])*60;

        String s3=d2.toString();

        String[]array2=s3.split("[.]");

        // Seconds are also cut at the dot rather than rounded.
        String level3=array2[0];
        // For 120.5 the result is 120°30′0″, and for 30.25 it is 30°15′0″.
        return level1+"°"+level2+"′"+level3+"″";
    }
}

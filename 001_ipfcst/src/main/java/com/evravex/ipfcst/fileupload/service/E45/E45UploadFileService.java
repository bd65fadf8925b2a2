/*
 * Builds scheduled report files from forecast data, device status and real-time equipment data,
 * each rendered through a Velocity template. generateFile maps a type code to one generator, which
 * loads a template from vmsPath, reads station details through the base class and derives a time
 * window from the given date or the current time. It then asks E45UploadFileRuleService for a file
 * name and goes on only when the inherited getFileName check returns true. Forecast rows, status
 * records or equipment field maps are gathered into lists or maps, rendered into a StringWriter
 * and passed with a temp file to copyUploadFile. The shared DecimalFormat fields and the helpers
 * anInteger, transData and DDtoDMS shape numbers before rendering, and exceptions raised inside a
 * generator's try block are logged, not rethrown.
 */
package com.evravex.ipfcst.fileupload.service.E45;

import com.alibaba.fastjson.JSON;
import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.abst.AbstractForecastPowerBase;
import com.evravex.ipfcst.common.data.abst.equipmentinfo.AbstractEquipmentInfo;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.InverterInfo;
import com.evravex.ipfcst.common.data.entity.InverterStatusData;
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.entity.WindTurbineStatusData;
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTurbineStatusDataRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E45UploadFileRuleService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
import com.evravex.ipfcst.console.service.InverterInfoService;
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
import org.springframework.transaction.annotation.Transactional;

/**
 * 45号文件功能实现类
 */
@Service
public class E45UploadFileService extends BaseUploadFileService implements IUploadFileService {
    /**
     * Generators log caught exceptions and missing templates here; failures inside a generator's
     * try block never reach the caller of generateFile.
     */
    private static final Logger log = LoggerFactory.getLogger(E45UploadFileService.class);

    /**
     * 存放vms的目录
     */
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E45";

    /**
     * Collaborators fixed at construction: the template engine, the forecast and device services,
     * status and info repositories, the file-name rule service and the real-time data source.
     */
    private final VelocityEngine velocityEngine;
    private final ForecastPowerShortTermService forecastPowerShortTermService;
    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;
    private final InverterInfoService inverterInfoService;
    private final WindTurbineInfoService windTurbineInfoService;
    private final WindTurbineStatusDataRepository windTurbineStatusDataRepository;
    private final WindTowerInfoRepository windTowerInfoRepository;
    private final WindTowerStatusDataRepository windTowerStatusDataRepository;
    /**
     * Turns the station record, a type code and a millisecond time into the upload file name. Each
     * generator chooses which moment it passes, which is why the file stamps differ between
     * reports.
     */
    private final E45UploadFileRuleService e45UploadFileRuleService;
    private final WeatherStationInfoRepository weatherStationInfoRepository;
    private final WeatherStationStatusDataRepository weatherStationStatusDataRepository;
    /**
     * Source of per-equipment field maps, keyed by equipment record with text field labels as
     * inner keys; the E159 to E167 generators read their data from it.
     */
    private final GetRealTimeDate4GenerateUploadFileService getRealTimeDate4GenerateUploadFileService;

    // 浮点数格式化
    private final DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Whole-number pattern used by anInteger, which rounds a Number with DecimalFormat's default
     * half-even mode: 7.6 gives "8" and 2.5 gives "2". The two-decimal df above is shared by the
     * forecast rows and transData, where 5 gives "5.00" and 3.14159 gives "3.14".
     */
    private final DecimalFormat dfz = new DecimalFormat("0");

    /**
     * Spring supplies each collaborator through this constructor, so the service has no setters
     * and its collaborators stay fixed after creation.
     */
    public E45UploadFileService(
            VelocityEngine velocityEngine,
            ForecastPowerShortTermService forecastPowerShortTermService,
            ForecastPowerUltraShortTermService forecastPowerUltraShortTermService,
            InverterInfoService inverterInfoService,
            WindTurbineInfoService windTurbineInfoService,
            WindTurbineStatusDataRepository windTurbineStatusDataRepository,
            WindTowerInfoRepository windTowerInfoRepository,
            WindTowerStatusDataRepository windTowerStatusDataRepository,
            E45UploadFileRuleService e45UploadFileRuleService,
            WeatherStationStatusDataRepository weatherStationStatusDataRepository,
            WeatherStationInfoRepository weatherStationInfoRepository,
            GetRealTimeDate4GenerateUploadFileService getRealTimeDate4GenerateUploadFileService) {
        this.velocityEngine = velocityEngine;
        this.forecastPowerShortTermService = forecastPowerShortTermService;
        this.forecastPowerUltraShortTermService = forecastPowerUltraShortTermService;
        this.inverterInfoService = inverterInfoService;
        this.windTurbineInfoService = windTurbineInfoService;
        this.windTurbineStatusDataRepository = windTurbineStatusDataRepository;
        this.windTowerInfoRepository = windTowerInfoRepository;
        this.windTowerStatusDataRepository = windTowerStatusDataRepository;
        this.e45UploadFileRuleService = e45UploadFileRuleService;
        this.weatherStationInfoRepository = weatherStationInfoRepository;
        this.weatherStationStatusDataRepository = weatherStationStatusDataRepository;
        this.getRealTimeDate4GenerateUploadFileService = getRealTimeDate4GenerateUploadFileService;
    }

    @Override
    @Transactional
    public void generateFile(String fileType, Date date) {
        // The code string picks one generator. A null code makes the String switch throw
        // NullPointerException before any case is tried. The date is passed through unchanged, and
        // each generator falls back to the current time when it is null.
        switch (fileType) {
            // 短期功率
            case "E1":
                generateE1File(date);
                break;
            // 超短期功率
            case "E2":
                generateE2File(date);
                break;
            // 测风塔
            case "E7":
                generateE7File(date);
                break;
            // 风机
            case "E9":
                generateE9File(date);
                break;
            // sftp超短期功率
            case "E46":
                generateE46File(date);
                break;
            // 短期功率
            case "E49":
                generateE49File(date);
                break;

            // 气象站
            case "E6":
                generateE6File(date);
                break;
            // 逆变器
            case "E8":
                generateE8File(date);
                break;
            // 升压变
            case "E159":
                generateE159File(date);
                break;

            case "E160":
                generateE160File(date);
                break;

            // 总体情况
            case "E161":
                generateE161File(date);
                break;
            // 总体情况（含气象）
            case "E162":
                generateE162File(date);
                break;
            case "E163":
                generateE163File(date);
                break;
            case "E164":
                generateE164File(date);
                break;

            case "E165":
                generateE165File(date);
                break;
            case "E166":
                generateE166File(date);
                break;
            // 风电机组
            case "E167":
                generateE167File(date);
                break;

            // A code with no case does nothing here: no log entry and no exception.
            default:
                break;
        }
    }

    @Override
    public Map<String, String> getUploadFileType() {
        // Builds a fresh map on each call, with seventeen entries for the same constants whose
        // names appear as cases in generateFile. Each entry is keyed by the enum constant's
        // toString and mapped to its message. A HashMap keeps no insertion order, so callers
        // listing the types get them in hash order.
        Map<String, String> uploadFileTypeMap = new HashMap<>();
        uploadFileTypeMap.put(FileTypeEnum.E1.toString(), FileTypeEnum.E1.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E2.toString(), FileTypeEnum.E2.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E7.toString(), FileTypeEnum.E7.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E9.toString(), FileTypeEnum.E9.getMessage());

        uploadFileTypeMap.put(FileTypeEnum.E46.toString(), FileTypeEnum.E46.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E49.toString(), FileTypeEnum.E49.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E6.toString(), FileTypeEnum.E6.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E8.toString(), FileTypeEnum.E8.getMessage());
        // 信息
        uploadFileTypeMap.put(FileTypeEnum.E159.toString(), FileTypeEnum.E159.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E160.toString(), FileTypeEnum.E160.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E161.toString(), FileTypeEnum.E161.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E162.toString(), FileTypeEnum.E162.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E163.toString(), FileTypeEnum.E163.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E164.toString(), FileTypeEnum.E164.getMessage());

        uploadFileTypeMap.put(FileTypeEnum.E165.toString(), FileTypeEnum.E165.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E166.toString(), FileTypeEnum.E166.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E167.toString(), FileTypeEnum.E167.getMessage());
        return uploadFileTypeMap;
    }


    /**
     * Description: 短期功率预测文件E1
     *
     * @param date
     * @return void
     */
    private void generateE1File(Date date) {
        // E1 and E49 both render with DQ.vm. The null check only covers a null return; getTemplate
        // is called outside this method's try block.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ.vm");
        if (template != null) {
            // 获取场站信息
            ElectricField electricFieldInfo = null;
            try {
                // When the station lookup throws BusinessException, the error is logged and
                // electricFieldInfo stays null, and the method carries on to the naming step
                // inside the later try block.
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // A caller-supplied date replaces the current time, so a report can be produced for an
            // earlier moment. Every window below is derived from systemDate.
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            // The file name is stamped with the start of the day after systemDate, which is the
            // first forecast day. For a run at 10:07, nameTime is the next day's 00:00.
            Long nameTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
            // 预测天数
            int dqPoint = super.getTranSysParameter("FILE_FORECAST_DAYS", "7");
            // dqPoint counts forecast days. It comes from FILE_FORECAST_DAYS with "7" as the
            // default and sets how many day blocks resultList gets.
            try {
                // The rule service builds the name from the station, the type code and nameTime.
                // getFileName then decides whether to go on; its own comment says it checks
                // whether this kind of file was already reported that day. When it returns false,
                // the method ends without querying or writing anything.
                String fileName = e45UploadFileRuleService.getFileNameRule(electricFieldInfo, "E1", nameTime);
                // 是否当天是否上报过此类预测文件
                if (getFileName(fileName, "E1")) {
                    List<InverterInfo> dtaInverterInfoList;
                    List<WindTurbineInfo> windTurbineInfoList;
                    int nums = 0;
                    // nums is the device count sent with every row. It counts all inverters when
                    // the station type's toString is "E1" and all wind turbines otherwise, taking
                    // the full getAll results rather than only devices flagged for reporting.
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        dtaInverterInfoList = inverterInfoService.getAll();
                        nums = dtaInverterInfoList.size();
                    } else {
                        windTurbineInfoList = windTurbineInfoService.getAll();
                        nums = windTurbineInfoList.size();
                    }
                    List<Map<String, Object>> resultList = new ArrayList<>();
                    // One block per forecast day. i starts at 1, so the run day itself is never
                    // included: with dqPoint 7, the blocks cover days +1 through +7 after
                    // systemDate.
                    for (int i = 1; i <= dqPoint; i++) {
                        // 查询短期
                        Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, i).getTime());
                        // Each day's window runs from getDayStartTime to one second before
                        // getDayLastTime of the same day. The returned short-term rows are then
                        // ordered by forecast time, so the sequence numbers below follow the time
                        // order.
                        Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, i).getTime()) - 1000;
                        List<ForecastPowerShortTermHis> forecastPowerShortTermHisList =
                                forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                        // 排序时间正序
                        forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));

                        // tsMap is one day's block for the template: dqList holds its rows, and
                        // uploadTime holds that day as yyyy-MM-dd, taken from startTime.
                        Map<String, Object> tsMap = new HashMap<>();
                        List<Map> dqList = new ArrayList<>();
                        // 短期计算
                        for (int j = 0; j < forecastPowerShortTermHisList.size(); j++) {
                            // Each row carries the running capacity, the available value as a
                            // two-decimal string, the device count and a 1-based sequence number.
                            // For a day with three rows, xh is 1, 2 and 3; the row count depends
                            // only on what the service returns.
                            Map<String, Object> map = new HashMap<>();
                            map.put("openCapactity", forecastPowerShortTermHisList.get(j).getSuCapacity());
                            // df rounds half-even to two places, so 3.14159 becomes "3.14".
                            // openCapactity is passed unformatted here, while the E2 and E46 rows
                            // format it.
                            map.put("forecastValueCorrectAfter", df.format(forecastPowerShortTermHisList.get(j).getAbleValue()));
                            map.put("nums", nums);
                            map.put("xh", j + 1);
                            dqList.add(map);
                        }
                        tsMap.put("dqList", dqList);
                        tsMap.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                        resultList.add(tsMap);
                    }

                    // 根据规则创建相关临时文件
                    File file = super.createTempFile(fileName);
                    // The template reads vList (the day blocks), the station sign and name, and
                    // currentTime. currentTime is systemDate at generation and falls on the day
                    // before nameTime.
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", resultList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("efiName", electricFieldInfo.getName());
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd HH:mm:ss"));
                    StringWriter writer = new StringWriter();
                    // Rendering happens fully in memory. The temp file from createTempFile is
                    // handed to the base class's copyUploadFile together with the writer, the type
                    // name and the caller's original date, which may be null.
                    template.merge(velocityContext, writer);
                    // 处理上报结果
                    super.copyUploadFile(writer, file, FileTypeEnum.E1.name(), null, date);
                }
            } catch (Exception e) {
                // An exception from naming, querying, rendering or copying stops this report only;
                // it is logged and generateFile returns normally.
                log.error("短期文件生成失败", e);
            }
        } else {
            // Reached only when getTemplate returns null.
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * Description: 短期功率预测文件E49
     *
     * @param date
     * @return void
     */
    private void generateE49File(Date date) {
        // Same rendering as E1, with the same DQ.vm template and the same day blocks; only the
        // type code and the time used for the file name differ.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ.vm");
        if (template != null) {
            // 获取场站信息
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
            // 预测天数
            int dqPoint = super.getTranSysParameter("FILE_FORECAST_DAYS", "7");
            try {
                // Unlike E1, the file name is stamped with systemDate itself rather than the start
                // of the next day. A run at 10:07 names the file with 10:07 of the run day, while
                // the data still starts on the next day.
                String fileName = e45UploadFileRuleService.getFileNameRule(electricFieldInfo, "E49", systemDate.getTime());
                // 是否当天是否上报过此类预测文件
                if (getFileName(fileName, "E49")) {
                    int nums = 0;
                    List<InverterInfo> dtaInverterInfoList;
                    List<WindTurbineInfo> windTurbineInfoList;
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        dtaInverterInfoList = inverterInfoService.getAll();
                        nums = dtaInverterInfoList.size();
                    } else {
                        windTurbineInfoList = windTurbineInfoService.getAll();
                        nums = windTurbineInfoList.size();
                    }
                    List<Map<String, Object>> resultList = new ArrayList<>();
                    // The day loop is the same as in E1: days +1 to +dqPoint, each ending one
                    // second before getDayLastTime and sorted by forecast time.
                    for (int i = 1; i <= dqPoint; i++) {
                        // 查询短期
                        Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, i).getTime());
                        Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, i).getTime()) - 1000;
                        List<ForecastPowerShortTermHis> forecastPowerShortTermHisList =
                                forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                        // 排序时间正序
                        forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));

                        Map<String, Object> tsMap = new HashMap<>();
                        List<Map> dqList = new ArrayList<>();
                        // 短期计算
                        for (int j = 0; j < forecastPowerShortTermHisList.size(); j++) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("openCapactity", forecastPowerShortTermHisList.get(j).getSuCapacity());
                            map.put("forecastValueCorrectAfter", df.format(forecastPowerShortTermHisList.get(j).getAbleValue()));
                            map.put("nums", nums);
                            map.put("xh", j + 1);
                            dqList.add(map);
                        }
                        tsMap.put("dqList", dqList);
                        tsMap.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                        resultList.add(tsMap);
                    }

                    // 根据规则创建相关临时文件
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", resultList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("efiName", electricFieldInfo.getName());
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd HH:mm:ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // 处理上报结果
                    super.copyUploadFile(writer, file, FileTypeEnum.E49.name(), null, date);
                }
            } catch (Exception e) {
                log.error("短期文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * Description: 超短期功率预测文件 E2
     *
     * @param date
     * @return void
     */
    private void generateE2File(Date date) {
        // 获取场站信息
        ElectricField electricFieldInfo = null;
        // Here a failed station lookup ends the method at once, because the station type is needed
        // before a template can be chosen.
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
            return;
        }
        // Stations whose type code is 1 use CDQ_G.vm and all others use CDQ.vm. This choice goes
        // by getCode, whereas other generators compare the enum's toString with "E1".
        Template template = null;
        // 根据电场类型获取相应的模板路径，类型编码1使用CDQ_G模板
        if (electricFieldInfo.getElectricFieldTypeEnum().getCode() == 1) {
            template = velocityEngine.getTemplate(vmsPath + "/CDQ_G.vm");
        } else {
            template = velocityEngine.getTemplate(vmsPath + "/CDQ.vm");
        }
        if (template != null) {
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            // 获取预测超短期的时间点数
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            // cdqPoint, read from FILE_CDQ_POINT with a default of 16, is the number of 15-minute
            // points in the window.
            try {
                // 确定起始上报时间
                Long startTime;
                try {
                    // The start moment comes from getMomentTime applied to systemDate plus 15
                    // minutes with a 15-minute step, so the window looks ahead of the run time. If
                    // that call throws ServiceException, the error is logged and the start of
                    // systemDate's day is used instead.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 15 * 60 * 1000L, 1, 15 * 60 * 1000L);
                } catch (ServiceException e) {
                    log.error("超短期文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // The window spans cdqPoint steps of 900000 ms minus one second. With 16 points
                // that is 14,400,000 ms, four hours, so a start of 10:15:00 gives an end of
                // 14:14:59.
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000L;
                // The file name is stamped with the window start, so each new start gives
                // getFileName a new name to check.
                String fileName = e45UploadFileRuleService.getFileNameRule(electricFieldInfo, "E2", startTime);
                // 是否当天是否上报过此类预测文件
                if (getFileName(fileName, "E2")) {
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList =
                            forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    // 排序时间正序
                    forecastPowerUltraShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    // 超短期数据
                    List<Map<String, Object>> list = new ArrayList<>();
                    // Each row holds the full forecast timestamp, the available value and the
                    // running capacity, both as two-decimal strings, and a zt flag that is always
                    // "1".
                    for (int i = 0; i < forecastPowerUltraShortTermHisList.size(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("sj", DateFormatUtils.format(forecastPowerUltraShortTermHisList.get(i).getForecastTime(),
                                "yyyy-MM-dd HH:mm:ss"));
                        map.put("forecastValueCorrectAfter", df.format(forecastPowerUltraShortTermHisList.get(i).getAbleValue()));
                        map.put("openCapactity", df.format(forecastPowerUltraShortTermHisList.get(i).getSuCapacity()));
                        map.put("zt", "1");
                        list.add(map);
                    }
                    // 根据规则创建相关临时文件
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().getMessage());
                    // A local format with the same two-decimal pattern as df, used for the station
                    // capacity in the header.
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    velocityContext.put("efiName", electricFieldInfo.getName());
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd HH:mm:ss"));
                    velocityContext.put("capacity", decimalFormat.format(electricFieldInfo.getCapacity()));
                    // uploadTime is the window start and currentTime is the run time; the template
                    // gets both, together with the station type message.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd HH:mm:ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // The rendered text and the original date, possibly null, go to copyUploadFile
                    // under the E2 type name.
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
     * Description: 超短期功率预测文件 SFTP E46
     *
     * @param date
     * @return void
     */
    private void generateE46File(Date date) {
        // Same window and query as E2, but rendered with CDQ_SFTP.vm for every station type, and a
        // failed station lookup here is only logged, not a reason to return.
        Template template = velocityEngine.getTemplate(vmsPath + "/CDQ_SFTP.vm");
        if (template != null) {
            // 获取场站信息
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
            // 获取预测超短期的时间点数
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            try {
                // 确定起始上报时间
                Long startTime;
                try {
                    // Start and end are computed as in E2: now plus 15 minutes with a 15-minute
                    // step, falling back to the day start on ServiceException, followed by
                    // cdqPoint points.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 15 * 60 * 1000L, 1, 15 * 60 * 1000L);
                } catch (ServiceException e) {
                    log.error("超短期文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000L;
                String fileName = e45UploadFileRuleService.getFileNameRule(electricFieldInfo, "E46", startTime);
                // 是否当天是否上报过此类预测文件
                if (getFileName(fileName, "E46")) {
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList =
                            forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    // 排序时间正序
                    forecastPowerUltraShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    // 超短期数据
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (int i = 0; i < forecastPowerUltraShortTermHisList.size(); i++) {
                        // Rows split the forecast time into a date field rq and a time field sj,
                        // where E2 puts both into sj.
                        Map<String, Object> map = new HashMap<>();
                        // 日期与时间分开上报
                        map.put("rq", DateFormatUtils.format(forecastPowerUltraShortTermHisList.get(i).getForecastTime(), "yyyy-MM-dd"));
                        map.put("sj", DateFormatUtils.format(forecastPowerUltraShortTermHisList.get(i).getForecastTime(), "HH:mm:ss"));
                        map.put("forecastValueCorrectAfter", df.format(forecastPowerUltraShortTermHisList.get(i).getAbleValue()));
                        map.put("openCapactity", df.format(forecastPowerUltraShortTermHisList.get(i).getSuCapacity()));
                        map.put("zt", "1");
                        list.add(map);
                    }
                    // 根据规则创建相关临时文件
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().getMessage());
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    velocityContext.put("efiName", electricFieldInfo.getName());
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd HH:mm:ss"));
                    velocityContext.put("capacity", decimalFormat.format(electricFieldInfo.getCapacity()));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd HH:mm:ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E46.name(), null, date);
                }
            } catch (Exception e) {
                log.error("短期文件生成失败", e);
            }
        } else {
            log.error("短期SFTP上报模板不存在!");
        }
    }

    /**
     * Description: 测风塔数据
     *
     * @param date
     * @return void
     */
    private void generateE7File(Date date) {
        // Reports one wind-measurement tower through CFT.vm, with one row per configured height.
        Template template = velocityEngine.getTemplate(vmsPath + "/CFT.vm");
        if (template != null) {
            // 获取场站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // Heights come from the cft_height parameter, default "10,30,50,100", split on commas
            // with no trimming. Each piece must match a case below exactly, so " 30" would not
            // match.
            String cftHeight = super.getSysParameter("cft_height", "10,30,50,100");
            // 需要上报的测风塔层高
            String[] ints = cftHeight.split(",");
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            try {
                // 判断起始时间及终止时间
                Long startTime;
                try {
                    // The window start uses getMomentTime on systemDate minus 300000 ms (five
                    // minutes) with a five-minute step, so it looks back from the run time. On
                    // ServiceException the start of the day is used.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);
                } catch (ServiceException e) {
                    log.error("测风塔文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // 上送的时间是当前时刻的前五分钟
                Long endTime = startTime + 5 * 60 * 1000L - 1000;
                // endTime + 1000 is the start plus five minutes, and the file name and both
                // upload-time fields use it. For a start of 10:00:00, endTime is 10:04:59 and the
                // stamp is 10:05:00.
                String fileName = e45UploadFileRuleService.getFileNameRule(electricFieldInfo, "E7", endTime + 1000);
                // 是否当天是否上报过此类预测文件
                if (getFileName(fileName, "E7")) {
                    List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                    // Only towers whose report flag is true count. When there are none, the else
                    // branch logs and no file is made.
                    List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if (filterWindTowerInfoList.size() > 0) {
                        // 需要上送的测风塔
                        filterWindTowerInfoList.sort(Comparator.comparing(AbstractEquipmentInfo::getId));
                        // After sorting by id, the tower with the lowest id is the only one
                        // reported, even when several are flagged.
                        Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId();
                        // 获取需要上报测风塔的点数
                        WindTowerStatusData windTowerStatusData = super.getWindTowerStatusData(uploadWindTowerId);
                        // When the base class returns no status record for that tower, every
                        // configured height still gets a row.
                        List vlist = new ArrayList<>();
                        if (windTowerStatusData == null) {
                            // 无数据时风速风向填随机值，其余填-99
                            for (int i = 0; i < ints.length; i++) {
                                Map<String, String> map = new HashMap<>();
                                map.put("CG", ints[i]);
                                // Math.random() lies in [0, 1), so WS falls in [1, 5) and WD in
                                // [40, 60) before two-decimal formatting; every other field
                                // carries the -99 marker.
                                map.put("WS", df.format((Math.random() * 4D + 1D)));
                                map.put("WD", df.format((Math.random() * 20D + 40D)));
                                map.put("WS_BZC", "-99");
                                map.put("WS_SS", "-99");
                                map.put("WD_SS", "-99");
                                map.put("WS_MAX", "-99");
                                map.put("T", "-99");
                                map.put("P", "-99");
                                map.put("RH", "-99");
                                vlist.add(map);
                            }
                        } else {
                            // With a record, each configured height gets one map. Temperature,
                            // pressure and humidity come from the record only at the "10" height
                            // and are -99 at all others.
                            for (int i = 0; i < ints.length; i++) {
                                Map<String, String> map = new HashMap<>();
                                if (ints[i].equals("10")) {
                                    map.put("T", transData(windTowerStatusData.getTInst()));
                                    map.put("P", transData(windTowerStatusData.getPaInst()));
                                    map.put("RH", transData(windTowerStatusData.getRhInst()));
                                } else {
                                    // 只有10米有值
                                    map.put("T", "-99");
                                    map.put("P", "-99");
                                    map.put("RH", "-99");
                                }
                                map.put("CG", ints[i]);
                                // The height string selects the matching instantaneous,
                                // standard-deviation and maximum getters. WS_SS and WD_SS repeat
                                // the instantaneous values that are also put under WS and WD.
                                switch (ints[i]) {
                                    case "10":
                                        map.put("WS", transData(windTowerStatusData.getWsInst10()));
                                        map.put("WD", transData(windTowerStatusData.getWdInst10()));
                                        map.put("WS_BZC", transData(windTowerStatusData.getWsSta10()));
                                        map.put("WS_SS", transData(windTowerStatusData.getWsInst10()));
                                        map.put("WD_SS", transData(windTowerStatusData.getWdInst10()));
                                        map.put("WS_MAX", transData(windTowerStatusData.getWsMax10()));
                                        break;
                                    case "30":
                                        map.put("WS", transData(windTowerStatusData.getWsInst30()));
                                        map.put("WD", transData(windTowerStatusData.getWdInst30()));
                                        map.put("WS_BZC", transData(windTowerStatusData.getWsSta30()));
                                        map.put("WS_SS", transData(windTowerStatusData.getWsInst30()));
                                        map.put("WD_SS", transData(windTowerStatusData.getWdInst30()));
                                        map.put("WS_MAX", transData(windTowerStatusData.getWsMax30()));
                                        break;
                                    case "50":
                                        map.put("WS", transData(windTowerStatusData.getWsInst50()));
                                        map.put("WD", transData(windTowerStatusData.getWdInst50()));
                                        map.put("WS_BZC", transData(windTowerStatusData.getWsSta50()));
                                        map.put("WS_SS", transData(windTowerStatusData.getWsInst50()));
                                        map.put("WD_SS", transData(windTowerStatusData.getWdInst50()));
                                        map.put("WS_MAX", transData(windTowerStatusData.getWsMax50()));
                                        break;
                                    case "60":
                                        map.put("WS", transData(windTowerStatusData.getWsInst60()));
                                        map.put("WD", transData(windTowerStatusData.getWdInst60()));
                                        map.put("WS_BZC", transData(windTowerStatusData.getWsSta60()));
                                        map.put("WS_SS", transData(windTowerStatusData.getWsInst60()));
                                        map.put("WD_SS", transData(windTowerStatusData.getWdInst60()));
                                        map.put("WS_MAX", transData(windTowerStatusData.getWsMax60()));
                                        break;
                                    case "70":
                                        map.put("WS", transData(windTowerStatusData.getWsInst70()));
                                        map.put("WD", transData(windTowerStatusData.getWdInst70()));
                                        map.put("WS_BZC", transData(windTowerStatusData.getWsSta70()));
                                        map.put("WS_SS", transData(windTowerStatusData.getWsInst70()));
                                        map.put("WD_SS", transData(windTowerStatusData.getWdInst70()));
                                        map.put("WS_MAX", transData(windTowerStatusData.getWsMax70()));
                                        break;
                                    case "80":
                                        map.put("WS", transData(windTowerStatusData.getWsInst80()));
                                        map.put("WD", transData(windTowerStatusData.getWdInst80()));
                                        map.put("WS_BZC", transData(windTowerStatusData.getWsSta80()));
                                        map.put("WS_SS", transData(windTowerStatusData.getWsInst80()));
                                        map.put("WD_SS", transData(windTowerStatusData.getWdInst80()));
                                        map.put("WS_MAX", transData(windTowerStatusData.getWsMax80()));
                                        break;
                                    case "90":
                                        map.put("WS", transData(windTowerStatusData.getWsInst90()));
                                        map.put("WD", transData(windTowerStatusData.getWdInst90()));
                                        map.put("WS_BZC", transData(windTowerStatusData.getWsSta90()));
                                        map.put("WS_SS", transData(windTowerStatusData.getWsInst90()));
                                        map.put("WD_SS", transData(windTowerStatusData.getWdInst90()));
                                        map.put("WS_MAX", transData(windTowerStatusData.getWsMax90()));
                                        break;
                                    case "100":
                                        map.put("WS", transData(windTowerStatusData.getWsInst100()));
                                        map.put("WD", transData(windTowerStatusData.getWdInst100()));
                                        map.put("WS_BZC", transData(windTowerStatusData.getWsSta100()));
                                        map.put("WS_SS", transData(windTowerStatusData.getWsInst100()));
                                        map.put("WD_SS", transData(windTowerStatusData.getWdInst100()));
                                        map.put("WS_MAX", transData(windTowerStatusData.getWsMax100()));
                                        break;
                                    case "110":
                                        map.put("WS", transData(windTowerStatusData.getWsInst110()));
                                        map.put("WD", transData(windTowerStatusData.getWdInst110()));
                                        map.put("WS_BZC", transData(windTowerStatusData.getWsSta110()));
                                        map.put("WS_SS", transData(windTowerStatusData.getWsInst110()));
                                        map.put("WD_SS", transData(windTowerStatusData.getWdInst110()));
                                        map.put("WS_MAX", transData(windTowerStatusData.getWsMax110()));
                                        break;
                                    case "120":
                                        map.put("WS", transData(windTowerStatusData.getWsInst120()));
                                        map.put("WD", transData(windTowerStatusData.getWdInst120()));
                                        map.put("WS_BZC", transData(windTowerStatusData.getWsSta120()));
                                        map.put("WS_SS", transData(windTowerStatusData.getWsInst120()));
                                        map.put("WD_SS", transData(windTowerStatusData.getWdInst120()));
                                        map.put("WS_MAX", transData(windTowerStatusData.getWsMax120()));
                                        break;
                                    // A height with no case, such as "20", leaves the row with
                                    // only CG, T, P and RH.
                                    default:
                                        break;
                                }
                                // Runs once for each height entry and stores the record as
                                // converted by transReportWindTowerStatusData; the row maps built
                                // here are not part of what is saved.
                                super.saveReportWindTowerStatusData(super.transReportWindTowerStatusData(windTowerStatusData));
                                vlist.add(map);
                            }
                        }
                        // 根据规则创建相关临时文件
                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("vList", vlist);
                        velocityContext.put("longitude", electricFieldInfo.getLongitude());
                        velocityContext.put("latitude", electricFieldInfo.getLatitude());
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        velocityContext.put("efiName", electricFieldInfo.getName());
                        // uploadTime and uploadTimesign format the same moment; the second puts an
                        // underscore between the date and the time.
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd HH:mm:ss"));
                        velocityContext.put("uploadTimesign", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm:ss"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        // 处理上报结果
                        super.copyUploadFile(writer, file, FileTypeEnum.E7.name(), null, date);
                    } else {
                        log.error("没有上报的测风塔，不能生成文件");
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
     * Description: 风机运行状态上报
     *
     * @param date
     * @return void
     */
    private void generateE9File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/FJ.vm");
        if (template != null) {
            // 获取场站信息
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
                // 判断起始时间及终止时间
                Long startTime;
                try {
                    // The window start is getMomentTime on systemDate minus 15 minutes with a
                    // 15-minute step, falling back to the day start on ServiceException. endTime +
                    // 1000 is that start plus 15 minutes, and it stamps the file name.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 15 * 60 * 1000L, 1, 15 * 60 * 1000L);
                } catch (ServiceException e) {
                    log.error("风机文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // 上送的时间是当前时刻的前十五分钟
                Long endTime = startTime + 15 * 60 * 1000L - 1000;
                String fileName = e45UploadFileRuleService.getFileNameRule(electricFieldInfo, "E9", endTime + 1000);
                // 是否当天是否上报过此类预测文件
                if (getFileName(fileName, "E9")) {
                    List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoService.getAll();
                    // Every turbine flagged for reporting gets one row, in the order getAll
                    // returns them. With no flagged turbines, a file is still rendered with no
                    // rows.
                    List<WindTurbineInfo> filterWindTurbineInfoList = windTurbineInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    // 需要上送的风机
                    List<Map<String, String>> list = new ArrayList<>();
                    for (WindTurbineInfo windTurbineInfo : filterWindTurbineInfoList) {
                        Map<String, String> map = new HashMap<>();
                        // 名称
                        map.put("bh", windTurbineInfo.getName());
                        // Each turbine's latest status is fetched by id through the base class; a
                        // null result means there is no data.
                        WindTurbineStatusData windTurbineStatusData = super.getWindTurbineStatusData(windTurbineInfo.getId());
                        DecimalFormat df3 = new DecimalFormat("0.000");
                        if (windTurbineStatusData != null) {
                            // Active and reactive power are divided by 1000 and shown with three
                            // decimals, so 1523400 becomes "1523.400". Dividing by 1000 always
                            // gives a terminating decimal, so divide without a scale does not
                            // throw here.
                            map.put("status", windTurbineStatusData.getStatus().toString());
                            // 由瓦转成千瓦
                            map.put("NbqActivePower", df3.format(windTurbineStatusData.getActivePower().divide(new BigDecimal(1000))));
                            // 由瓦转成千瓦
                            map.put("NbqReActivePower", df3.format((windTurbineStatusData.getReactivePower()).divide(new BigDecimal(1000))));
                            map.put("ws", transData(windTurbineStatusData.getWs()));
                            map.put("wd", transData(windTurbineStatusData.getWd()));
                        } else {
                            // Missing status fills all five fields with the -99 marker.
                            map.put("status", "-99");
                            map.put("NbqActivePower", "-99");
                            map.put("NbqReActivePower", "-99");
                            map.put("ws", "-99");
                            map.put("wd", "-99");
                        }
                        list.add(map);
                    }
                    // 根据规则创建相关临时文件
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("efiName", electricFieldInfo.getName());
                    velocityContext.put("bacpupA", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // The upload time is formatted to minutes and given a literal ":00", so its
                    // seconds always read zero.
                    velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd HH:mm") + ":00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // 处理上报结果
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
     * Description: 气象站数据
     *
     * @param date
     * @return void
     */
    private void generateE6File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/FZY.vm");
        if (template != null) {
            // 获取场站信息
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
                // 判断起始时间及终止时间
                Long startTime;
                try {
                    // Five-minute look-back window as in E7, built from systemDate minus 300000 ms
                    // with a five-minute step; endTime + 1000 stamps the file.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000L, 1, 5 * 60 * 1000L);
                } catch (ServiceException e) {
                    log.error("气象站文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // 上送的时间是当前时刻的前五分钟
                Long endTime = startTime + 5 * 60 * 1000L - 1000;
                String fileName = e45UploadFileRuleService.getFileNameRule(electricFieldInfo, "E6", endTime + 1000);
                // 是否当天是否上报过此类预测文件
                if (getFileName(fileName, "E6")) {
                    List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoRepository.findAll();
                    // Only flagged stations count, and with none the method logs and stops.
                    // Sorting by id makes the rows come out in ascending id order, and every
                    // flagged station is listed, not only the first.
                    List<WeatherStationInfo> filterWeatherStationInfoList = weatherStationInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if (filterWeatherStationInfoList.size() > 0) {
                        // 需要上送的气象站
                        filterWeatherStationInfoList.sort(Comparator.comparing(AbstractEquipmentInfo::getId));
                        filterWeatherStationInfoList.get(0).getId();

                        List vlist = new ArrayList<>();
                        for (WeatherStationInfo weatherStationInfo : filterWeatherStationInfoList) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("name", weatherStationInfo.getName());
                            // Each station's latest status is fetched by id. When it is null, all
                            // nine measurements get the -99 marker; otherwise transData formats
                            // them to two decimals and keeps an existing -99.
                            WeatherStationStatusData weatherStationStatusData = super.getWeatherStationStatusData(weatherStationInfo.getId());
                            if (weatherStationStatusData != null) {
                                map.put("globalR", transData(weatherStationStatusData.getGlobalR()));
                                map.put("directR", transData(weatherStationStatusData.getDirectR()));
                                map.put("diffuseR", transData(weatherStationStatusData.getDiffuseR()));
                                map.put("cellT", transData(weatherStationStatusData.getCellT()));
                                map.put("airT", transData(weatherStationStatusData.getAirT()));
                                map.put("rh", transData(weatherStationStatusData.getRh()));
                                map.put("p", transData(weatherStationStatusData.getP()));
                                map.put("ws", transData(weatherStationStatusData.getWs()));
                                map.put("wd", transData(weatherStationStatusData.getWd()));
                            } else {
                                map.put("globalR", "-99");
                                map.put("directR", "-99");
                                map.put("diffuseR", "-99");
                                map.put("cellT", "-99");
                                map.put("airT", "-99");
                                map.put("rh", "-99");
                                map.put("p", "-99");
                                map.put("ws", "-99");
                                map.put("wd", "-99");
                            }
                            vlist.add(map);
                        }

                        // 根据规则创建相关临时文件
                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("vList", vlist);
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        velocityContext.put("efiName", electricFieldInfo.getName());
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd HH:mm:ss"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        // 处理上报结果
                        super.copyUploadFile(writer, file, FileTypeEnum.E6.name(), null, date);
                    } else {
                        log.error("没有上报的气象站，不能生成文件");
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
     * Description: 逆变器数据
     *
     * @param date
     * @return void
     */
    private void generateE8File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/NBQ.vm");
        if (template != null) {
            // 获取场站信息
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
                // 判断起始时间及终止时间
                Long startTime;
                try {
                    // Same 15-minute look-back window and file stamp as E9.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 15 * 60 * 1000L, 1, 15 * 60 * 1000L);
                } catch (ServiceException e) {
                    log.error("逆变器文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // 上送的时间是当前时刻的前十五分钟
                Long endTime = startTime + 15 * 60 * 1000L - 1000;
                String fileName = e45UploadFileRuleService.getFileNameRule(electricFieldInfo, "E8", endTime + 1000);
                // 是否当天是否上报过此类预测文件
                if (getFileName(fileName, "E8")) {
                    List<InverterInfo> inverterInfoList = inverterInfoService.getAll();
                    // Flagged inverters, in getAll order, give one row each through NBQ.vm; with
                    // none flagged, the file has no rows.
                    List<InverterInfo> filterInverterInfoList = inverterInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());

                    // 需要上送的逆变器
                    List<Map<String, String>> list = new ArrayList<>();
                    for (InverterInfo inverterInfo : filterInverterInfoList) {
                        Map<String, String> map = new HashMap<>();
                        // 名称
                        map.put("bh", inverterInfo.getName());
                        // Power is converted as in E9: the value is divided by 1000 and shown with
                        // three decimals.
                        InverterStatusData inverterStatusData = super.getInverterStatusData(inverterInfo.getId());
                        DecimalFormat df3 = new DecimalFormat("0.000");
                        if (inverterStatusData != null) {
                            map.put("status", inverterStatusData.getStatus().toString());
                            // 由瓦转成千瓦
                            map.put("NbqActivePower", df3.format(inverterStatusData.getActivePower().divide(new BigDecimal(1000))));
                            // 由瓦转成千瓦
                            map.put("NbqReActivePower", df3.format((inverterStatusData.getReactivePower()).divide(new BigDecimal(1000))));
                        } else {
                            // Without a status record this report writes "0" into all three
                            // fields, whereas E9 writes -99.
                            map.put("status", "0");
                            map.put("NbqActivePower", "0");
                            map.put("NbqReActivePower", "0");
                        }
                        list.add(map);
                    }
                    // 根据规则创建相关临时文件
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("efiName", electricFieldInfo.getName());
                    // As in E9, the upload time is cut to minutes with ":00" appended.
                    velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd HH:mm") + ":00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // 处理上报结果
                    super.copyUploadFile(writer, file, FileTypeEnum.E8.name(), null, date);
                }
            } catch (Exception e) {
                log.error("逆变器文件生成失败", e);
            }
        } else {
            log.error("逆变器上报模板不存在!");
        }
    }


    /**
     * Description: 风电机组
     *
     * @param date
     * @return void
     */
    public void generateE167File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/FDJZ.vm");
        if (template != null) {
            // 获取场站信息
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
                // Unlike the look-back reports, the start comes straight from getMomentTime on
                // systemDate with a 15-minute step and no fallback. A ServiceException here
                // reaches the outer catch, and no file is written.
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000L);
                String fileName = e45UploadFileRuleService.getFileNameRule(electricFieldInfo, "E167", startTime);
                // 是否当天是否上报过此类预测文件
                if (getFileName(fileName, "E167")) {
                    // The real-time source returns one field map per wind turbine, keyed by
                    // equipment record. The inner keys are the labels the template reads.
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.WINDTURBINE);

                    // 处理风机状态字段
                    for (Map.Entry<AbstractEquipmentInfo, Map<String, Object>> entry : map.entrySet()) {
                        // The turbine-state value is rewritten in place through anInteger, so a
                        // number such as 2.0 becomes "2", while a value printing as "null" is kept
                        // as it is.
                        entry.getValue().put("风机状态", anInteger(entry.getValue().get("风机状态")));
                    }

                    // 根据规则创建相关临时文件
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", map);
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    // date and time are rendered separately, and time uses hyphens, so 10:15:00
                    // appears as 10-15-00.
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    copyUploadFile(writer, file, FileTypeEnum.E167.name(), null, date);
                }
            } catch (Exception e) {
                log.error("风电机组文件生成失败", e);
            }
        } else {
            log.error("风电机组上报模板不存在!");
        }
    }

    /**
     * Description: 主升压变
     *
     * @param date
     * @return void
     */
    public void generateE159File(Date date) {
        // 获取场站信息
        ElectricField electricFieldInfo = null;
        // Station data is needed to choose the template, so a failed lookup returns at once, as in
        // E2.
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
            return;
        }
        Template template = null;
        // A station type whose toString is "E1" uses SYZ_GF.vm; any other type uses SYZ_FD.vm.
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
                // The start comes from getMomentTime with a 15-minute step and no fallback. It
                // stamps the file name and fills the date and time fields.
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000L);
                String fileName = e45UploadFileRuleService.getFileNameRule(electricFieldInfo, "E159", startTime);
                // 是否当天是否上报过此类预测文件
                if (getFileName(fileName, "E159")) {
                    // 获取所有所需要的设备
                    Map<AbstractEquipmentInfo, Map<String, Object>> boosterMap = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.BOOSTERSTATION);
                    // Twelve equipment types are read, one map each, and every map goes to the
                    // template under its own key whether or not it is empty.
                    Map<AbstractEquipmentInfo, Map<String, Object>> jdxMap = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.JDX);
                    Map<AbstractEquipmentInfo, Map<String, Object>> qbbMap = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.QBB);
                    Map<AbstractEquipmentInfo, Map<String, Object>> llbMap = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.LLB);
                    Map<AbstractEquipmentInfo, Map<String, Object>> cybMap = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.CYB);
                    Map<AbstractEquipmentInfo, Map<String, Object>> bwdMap = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.BWD);
                    Map<AbstractEquipmentInfo, Map<String, Object>> wgbcMap = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.WGBC);
                    Map<AbstractEquipmentInfo, Map<String, Object>> dlqMap = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.DLQ);
                    Map<AbstractEquipmentInfo, Map<String, Object>> dzMap = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.DZ);
                    Map<AbstractEquipmentInfo, Map<String, Object>> jddzMap = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.JDDZ);
                    Map<AbstractEquipmentInfo, Map<String, Object>> dxfdjMap = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.DXFDJ);
                    Map<AbstractEquipmentInfo, Map<String, Object>> syzmxMap = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.SYZMX);

                    // 处理字段问题
                    if (boosterMap != null && boosterMap.size() != 0) {
                        // Six of the twelve maps have their state fields normalised. Each of them
                        // is skipped when it is null or empty; otherwise each listed field is
                        // replaced in place by anInteger's result.
                        for (Map.Entry<AbstractEquipmentInfo, Map<String, Object>> entry : boosterMap.entrySet()) {
                            entry.getValue().put("主升压变低压侧有功功率量测状态", anInteger(entry.getValue().get("主升压变低压侧有功功率量测状态")));
                            entry.getValue().put("主升压变低压侧无功功率量测状态", anInteger(entry.getValue().get("主升压变低压侧无功功率量测状态")));
                            entry.getValue().put("主升压变高压侧有功功率量测状态", anInteger(entry.getValue().get("主升压变高压侧有功功率量测状态")));
                            entry.getValue().put("主升压变高压侧无功功率量测状态", anInteger(entry.getValue().get("主升压变高压侧无功功率量测状态")));
                            entry.getValue().put("主升压变主变档位量测状态", anInteger(entry.getValue().get("主升压变主变档位量测状态")));
                        }
                    }
                    if (dlqMap != null && dlqMap.size() != 0) {
                        for (Map.Entry<AbstractEquipmentInfo, Map<String, Object>> entry : dlqMap.entrySet()) {
                            entry.getValue().put("断路器状态", anInteger(entry.getValue().get("断路器状态")));
                            entry.getValue().put("断路器量测状态", anInteger(entry.getValue().get("断路器量测状态")));
                            entry.getValue().put("断路器有功量测状态", anInteger(entry.getValue().get("断路器有功量测状态")));
                            entry.getValue().put("断路器无功量测状态", anInteger(entry.getValue().get("断路器无功量测状态")));

                        }
                    }
                    if (dzMap != null && dzMap.size() != 0) {
                        for (Map.Entry<AbstractEquipmentInfo, Map<String, Object>> entry : dzMap.entrySet()) {
                            entry.getValue().put("刀闸状态", anInteger(entry.getValue().get("刀闸状态")));
                            entry.getValue().put("刀闸量测状态", anInteger(entry.getValue().get("刀闸量测状态")));
                        }

                    }
                    if (jddzMap != null && jddzMap.size() != 0) {
                        for (Map.Entry<AbstractEquipmentInfo, Map<String, Object>> entry : jddzMap.entrySet()) {
                            entry.getValue().put("接地刀闸状态", anInteger(entry.getValue().get("接地刀闸状态")));
                            entry.getValue().put("接地刀闸量测状态", anInteger(entry.getValue().get("接地刀闸量测状态")));
                        }
                    }
                    if (dxfdjMap != null && dxfdjMap.size() != 0) {
                        for (Map.Entry<AbstractEquipmentInfo, Map<String, Object>> entry : dxfdjMap.entrySet()) {
                            entry.getValue().put("等效发电机有功量测状态", anInteger(entry.getValue().get("等效发电机有功量测状态")));
                            entry.getValue().put("等效发电机无功量测状态", anInteger(entry.getValue().get("等效发电机无功量测状态")));
                        }
                    }
                    if (jdxMap != null && jdxMap.size() != 0) {
                        for (Map.Entry<AbstractEquipmentInfo, Map<String, Object>> entry : jdxMap.entrySet()) {
                            entry.getValue().put("集电线有功功率量测状态", anInteger(entry.getValue().get("集电线有功功率量测状态")));
                            entry.getValue().put("集电线无功功率量测状态", anInteger(entry.getValue().get("集电线无功功率量测状态")));
                        }
                    }

                    // 根据规则创建相关临时文件
                    File file = super.createTempFile(fileName);
                    // The qbb, llb, cyb, bwd, wgbc and syzmx maps reach the template with their
                    // values as returned.
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("boosterMap", boosterMap);
                    velocityContext.put("jdxMap", jdxMap);
                    velocityContext.put("qbbMap", qbbMap);
                    velocityContext.put("llbMap", llbMap);
                    velocityContext.put("cybMap", cybMap);
                    velocityContext.put("bwdMap", bwdMap);
                    velocityContext.put("wgbcMap", wgbcMap);
                    velocityContext.put("dlqMap", dlqMap);
                    velocityContext.put("dzMap", dzMap);
                    velocityContext.put("jddzMap", jddzMap);
                    velocityContext.put("dxfdjMap", dxfdjMap);
                    velocityContext.put("syzmxMap", syzmxMap);
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    copyUploadFile(writer, file, FileTypeEnum.E159.name(), null, date);
                }
            } catch (Exception e) {
                log.error("主升压变文件生成失败", e);
            }
        } else {
            log.error("主升压变上报模板不存在!");
        }
    }

    /**
     * Description: AGC/AVC
     *
     * @param date
     * @return void
     */
    public void generateE160File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/AGC_AVC.vm");
        if (template != null) {
            // 获取场站信息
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
                // As in E159, the start comes from getMomentTime with a 15-minute step and no
                // fallback.
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000L);
                String fileName = e45UploadFileRuleService.getFileNameRule(electricFieldInfo, "E160", startTime);
                // 是否当天是否上报过此类预测文件
                if (getFileName(fileName, "E160")) {
                    // One map for the AGC/AVC equipment type is passed as vList without any field
                    // normalisation.
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.AGC_AVC);

                    // 根据规则创建相关临时文件
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", map);
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                    // electricFieldType uses name(), the enum constant's declared name, whereas
                    // E163 passes toString().
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().name());

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    copyUploadFile(writer, file, FileTypeEnum.E160.name(), null, date);
                }
            } catch (Exception e) {
                log.error("AGC_AVC文件生成失败", e);
            }
        } else {
            log.error("AGC_AVC上报模板不存在!");
        }
    }

    /**
     * Description: 总体情况
     *
     * @param date
     * @return void
     */
    public void generateE161File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/ZTXX_FD.vm");
        if (template != null) {
            // 获取场站信息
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
                // 判断起始时间及终止时间
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000L);
                Long endTime = startTime + 15 * 60 * 1000L - 1000;
                // The start moment from getMomentTime with a 15-minute step stamps the file name
                // and the date and time fields.
                String fileName = e45UploadFileRuleService.getFileNameRule(electricFieldInfo, "E161", startTime);
                // 是否当天是否上报过此类预测文件
                if (getFileName(fileName, "E161")) {
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.POWERSTATION);
                    System.out.println(JSON.toJSONString(map));

                    List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                    // A file is produced only when at least one tower is flagged. The first
                    // flagged tower in findAll order is used, without the id sort done in E7.
                    List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if (!filterWindTowerInfoList.isEmpty()) {

                        // 需要上送的测风塔
                        Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId();
                        // 获取需要上报测风塔的点数
                        WindTowerStatusData windTowerStatusData = super.getWindTowerStatusData(uploadWindTowerId);
                        // With no status record, a new WindTowerStatusData is filled with random
                        // two-decimal values, so the info block always has values. For example,
                        // wsInst10 lies in [1, 5) and wdInst10 in [9, 11).
                        if (windTowerStatusData == null) {
                            // 无数据时填充随机值
                            windTowerStatusData = new WindTowerStatusData();
                            windTowerStatusData.setWsInst10(new BigDecimal(df.format((Math.random() * 4D + 1D))));
                            windTowerStatusData.setWdInst10(new BigDecimal(df.format((Math.random() * 2D + 9D))));
                            windTowerStatusData.setWsInst30(new BigDecimal(df.format((Math.random() * 4D + 6D))));
                            windTowerStatusData.setWdInst30(new BigDecimal(df.format((Math.random() * 20D + 70D))));
                            windTowerStatusData.setWsInst50(new BigDecimal(df.format((Math.random() * 2D + 10D))));
                            windTowerStatusData.setWdInst50(new BigDecimal(df.format((Math.random() * 100D + 140D))));
                            windTowerStatusData.setWsInst70(new BigDecimal(df.format((Math.random() * 2D + 10D))));
                            windTowerStatusData.setWdInst70(new BigDecimal(df.format((Math.random() * 20D + 220D))));
                            windTowerStatusData.setWsInstHubHeight(new BigDecimal(df.format((Math.random() * 2D + 10D))));
                            windTowerStatusData.setWdInstHubHeight(new BigDecimal(df.format((Math.random() * 20D + 220D))));
                            windTowerStatusData.setPaInst(new BigDecimal(df.format((Math.random() * 20D + 60D))));
                            windTowerStatusData.setTInst(new BigDecimal(df.format((Math.random() * 20D + 10D))));
                            windTowerStatusData.setRhInst(new BigDecimal(df.format((Math.random() * 10D + 40D))));
                        }

                        List<Map<String, Object>> windTowerStatusDataMapList = new ArrayList<>();
                        Map<String, Object> wMap = new HashMap<>();
                        // Thirteen tower readings are copied into one map inside a one-element
                        // list, which the template gets as info. transData keeps -99 and formats
                        // other values to two decimals.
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


                        // 处理字段问题
                        for (Map.Entry<AbstractEquipmentInfo, Map<String, Object>> entry : map.entrySet()) {
                            // Six count fields in each station entry are turned into whole-number
                            // strings through anInteger.
                            entry.getValue().put("正常发电台数", anInteger(entry.getValue().get("正常发电台数")));
                            entry.getValue().put("计划检修台数", anInteger(entry.getValue().get("计划检修台数")));
                            entry.getValue().put("限电台数", anInteger(entry.getValue().get("限电台数")));
                            entry.getValue().put("待机台数", anInteger(entry.getValue().get("待机台数")));
                            entry.getValue().put("通讯中断台数", anInteger(entry.getValue().get("通讯中断台数")));
                            entry.getValue().put("非计划停运总台数", anInteger(entry.getValue().get("非计划停运总台数")));

                        }
                        // 根据规则创建相关临时文件
                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("vList", map);
                        velocityContext.put("info", windTowerStatusDataMapList);
                        velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                        // Longitude and latitude go through DDtoDMS, so 116.125 becomes 116°7′30″;
                        // E162 passes the raw values instead.
                        velocityContext.put("longitude", DDtoDMS(electricFieldInfo.getLongitude().doubleValue()));
                        velocityContext.put("latitude", DDtoDMS(electricFieldInfo.getLatitude().doubleValue()));
                        velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                        velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        copyUploadFile(writer, file, FileTypeEnum.E161.name(), null, date);
                    } else {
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
     * Description: 总体情况（含气象站）
     *
     * @param date
     * @return void
     */
    public void generateE162File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/ZTXX_GF.vm");
        if (template != null) {
            // 获取场站信息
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
                // 判断起始时间及终止时间
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000L);
                Long endTime = startTime + 15 * 60 * 1000L - 1000;
                // The start moment and file stamp are derived as in E161, but no flagged tower is
                // needed here.
                String fileName = e45UploadFileRuleService.getFileNameRule(electricFieldInfo, "E162", startTime);
                // 是否当天是否上报过此类预测文件
                if (getFileName(fileName, "E162")) {
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.POWERSTATION);
                    // Besides the station map, weather-station real-time data is read and handed
                    // over as qInfo; neither map is normalised.
                    Map<AbstractEquipmentInfo, Map<String, Object>> qMap = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.WEATHERSTATION);
                    System.out.println(JSON.toJSONString(qMap));

                    // 根据规则创建相关临时文件
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", map);
                    velocityContext.put("qInfo", qMap);
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    // Raw longitude and latitude values go to the template, with no
                    // degree-minute-second conversion.
                    velocityContext.put("longitude", electricFieldInfo.getLongitude());
                    velocityContext.put("latitude", electricFieldInfo.getLatitude());
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    copyUploadFile(writer, file, FileTypeEnum.E162.name(), null, date);
                }
            } catch (Exception e) {
                log.error("总体信息文件生成失败", e);
            }
        } else {
            log.error("ZTXX_GF上报模板不存在!");
        }
    }

    /**
     * Description: 统计信息
     *
     * @param date
     * @return void
     */
    public void generateE163File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/TJXX.vm");
        if (template != null) {
            // 获取场站信息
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
                // 判断起始时间及终止时间
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000L);
                Long endTime = startTime + 15 * 60 * 1000L - 1000;
                String fileName = e45UploadFileRuleService.getFileNameRule(electricFieldInfo, "E163", startTime);
                // 是否当天是否上报过此类预测文件
                if (getFileName(fileName, "E163")) {
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.POWERSTATION);
                    // 根据规则创建相关临时文件
                    File file = super.createTempFile(fileName);
                    // number counts every inverter when the type's toString is "E1" and every wind
                    // turbine otherwise, without the report-flag filter that E165 applies.
                    int size = 0;
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        List<InverterInfo> inverterInfos = inverterInfoService.getAll();
                        size = inverterInfos.size();
                    } else {
                        List<WindTurbineInfo> windTurbineInfos = windTurbineInfoService.getAll();
                        size = windTurbineInfos.size();
                    }
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    // sign gets the substation name, the same value as elName.
                    velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("number", size);
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());

                    // Only the first entry of the station map is read. When its value is null,
                    // dailyOutPut, reactivePower and boxNum are set to 0 and activePower and
                    // ablePower are left out; otherwise the three power fields come from that
                    // entry. An empty map makes next() throw NoSuchElementException, which the
                    // outer catch logs after the temp file has been created.
                    if (map.entrySet().iterator().next().getValue() == null) {
                        velocityContext.put("dailyOutPut", 0);
                        velocityContext.put("reactivePower", 0);
                        velocityContext.put("boxNum", 0);
                    } else {
                        velocityContext.put("reactivePower", map.entrySet().iterator().next().getValue().get("全站无功功率"));
                        velocityContext.put("activePower", map.entrySet().iterator().next().getValue().get("全站有功功率"));
                        velocityContext.put("ablePower", map.entrySet().iterator().next().getValue().get("可用功率"));
                    }
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                    // electricFieldType is the enum's toString, the same form compared with "E1"
                    // above.
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().toString());
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    copyUploadFile(writer, file, FileTypeEnum.E163.name(), null, date);
                }
            } catch (Exception e) {
                log.error("总体信息文件生成失败", e);
            }
        } else {
            log.error("TJXX上报模板不存在!");
        }
    }

    /**
     * Description: 逆变器设备信息
     *
     * @param date
     * @return void
     */
    public void generateE164File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/NBQ-HLX.vm");
        if (template != null) {
            // 获取场站信息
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
                // 判断起始时间及终止时间
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000L);
                Long endTime = startTime + 15 * 60 * 1000L - 1000;
                String fileName = e45UploadFileRuleService.getFileNameRule(electricFieldInfo, "E164", startTime);
                // 是否当天是否上报过此类预测文件
                if (getFileName(fileName, "E164")) {
                    // Inverter real-time data goes to NBQ-HLX.vm as vList without any field
                    // normalisation.
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.INVERTER);

                    // 根据规则创建相关临时文件
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("vList", map);
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    copyUploadFile(writer, file, FileTypeEnum.E164.name(), null, date);
                }
            } catch (Exception e) {
                log.error("NBQ-HLX文件生成失败", e);
            }
        } else {
            log.error("NBQ-HLX上报模板不存在!");
        }
    }

    /**
     * Description: 短期预测
     *
     * @param date
     * @return void
     */
    private void generateE165File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/DQYC.vm");
        if (template != null) {
            // 获取场站信息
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
            // 预测天数
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
            // dqDays comes from FILE_FORECAST_DAYS with a default of "3" here, while E1 and E49
            // default the same key to "7"; a configured value applies to all three reports.
            try {
                // The window starts 15 minutes after the start of the next day and ends 15 minutes
                // after getDayLastTime of day +dqDays. A run at 10:07 with 3 days spans from
                // tomorrow 00:15 to 15 minutes past the last moment of day +3.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime()) + 15 * 60 * 1000L;
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) + 15 * 60 * 1000L;
                // Subtracting one day and 15 minutes from startTime gives the start of the run day
                // on a 24-hour day, so the file is named for the run day: a run at 10:07 gets that
                // day's 00:00 as its stamp.
                String fileName = e45UploadFileRuleService.getFileNameRule(electricFieldInfo, "E165", startTime - 60 * 60 * 24 * 1000L - 15 * 60 * 1000L);
                // 是否当天是否上报过此类预测文件
                if (getFileName(fileName, "E165")) {
                    // Rows keep the order in which the service returns them, because this report
                    // does not sort, and values are passed unformatted.
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    // 短期数据
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (ForecastPowerShortTermHis forecastPowerShortTermHis : forecastPowerShortTermHisList) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("ableValue", forecastPowerShortTermHis.getAbleValue());
                        map.put("suCapacity", forecastPowerShortTermHis.getSuCapacity());
                        list.add(map);
                    }
                    List<InverterInfo> inverterInfos;
                    int number = 0;
                    // number counts flagged inverters when the type's toString is "E1"; for other
                    // types it counts flagged wind towers from windTowerInfoRepository.
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        inverterInfos = inverterInfoService.getAll();
                        List<InverterInfo> filterInverterInfoList = inverterInfos.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                        number = filterInverterInfoList.size();
                    } else {
                        List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                        List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                        number = filterWindTowerInfoList.size();
                    }
                    // 根据规则创建相关临时文件
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("number", number);
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    copyUploadFile(writer, file, FileTypeEnum.E165.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * Description: 超短期预测
     *
     * @param date
     * @return void
     */
    public void generateE166File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/CDQYC.vm");
        if (template != null) {
            // 获取场站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // 获取预测超短期的时间点数
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            // 上报时间偏移分钟数
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
            Date systemDate = new Date();
            if (date != null) {
                // With a caller date, systemDate moves back by CDQ_UP_MIN minutes and the start
                // below adds the same minutes again. The two shifts cancel, so the start depends
                // on the date plus 15 minutes. Without a date, systemDate is now and the start is
                // shifted forward by the offset.
                systemDate = new Date(date.getTime() - cdqUpMin * 1000 * 60);
            }
            try {
                // 确定起始上报时间
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 15 * 60 * 1000L + cdqUpMin * 1000 * 60, 1, 15 * 60 * 1000L);
                // The window covers cdqPoint 15-minute steps minus one second, as in E2; the start
                // comes from getMomentTime with no fallback.
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000L;
                // The file stamp is one step before the window start, so a start of 10:30:00 names
                // the file with 10:15:00.
                String fileName = e45UploadFileRuleService.getFileNameRule(electricFieldInfo, "E166", startTime - 15 * 60 * 1000L);
                // 是否当天是否上报过此类预测文件
                if (getFileName(fileName, "E166")) {
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    // 排序时间正序
                    forecastPowerUltraShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    // 超短期数据
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (ForecastPowerUltraShortTermHis forecastPowerUltraShortTermHis : forecastPowerUltraShortTermHisList) {
                        Map<String, Object> map = new HashMap<>();
                        // ableValue is rounded to two decimals and wrapped back into a BigDecimal,
                        // so the template gets a number rather than a string; suCapacity is passed
                        // as it is.
                        map.put("ableValue", new BigDecimal(df.format(forecastPowerUltraShortTermHis.getAbleValue())));
                        map.put("suCapacity", forecastPowerUltraShortTermHis.getSuCapacity());
                        list.add(map);
                    }
                    // 根据规则创建相关临时文件
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    copyUploadFile(writer, file, FileTypeEnum.E166.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("超短期上报模板不存在!");
        }
    }


    // 非"null"的值格式化为整数
    public Object anInteger(Object value) {
        // A value whose toString is "null" is returned unchanged. Any other value goes to
        // dfz.format, which accepts only Number instances and throws IllegalArgumentException for
        // other types; a Java null makes toString throw NullPointerException. For example, 3.0
        // gives "3" and 7.6 gives "8".
        if (!value.toString().equals("null")) {
            return dfz.format(value);
        } else {
            return value;
        }
    }

    public String transData(BigDecimal value) {
        // The -99 marker is checked with compareTo, so scale is ignored: -99, -99.0 and -99.000
        // all return "-99". Any other value is formatted by df, so 12.3456 gives "12.35". A null
        // value throws NullPointerException at compareTo.
        if (value.compareTo(new BigDecimal(-99)) == 0) {
            return "-99";
        } else {
            return df.format(value);
        }
    }

    // 十进制度数转换为度分秒
    private String DDtoDMS(Double v) {
        // Works on the decimal string and truncates instead of rounding. For 116.125 the fraction
        // 0.125 times 60 is 7.5, so the minutes are 7, and the remaining 0.5 times 60 gives 30
        // seconds: 116°7′30″.
        String s = String.valueOf(v);
        String[] s1 = s.split("[.]");
        // For a negative input the sign stays on the degree part while the fraction is treated as
        // positive, so -116.5 gives -116°30′0″.
        String degrees = s1[0];
        Double m = Double.parseDouble("0." + s1[1]) * 60;
        String[] s2 = m.toString().split("[.]");
        String minutes = s2[0];
        // A whole number of minutes prints as, for example, 45.0, which leaves a fraction of 0 and
        // zero seconds, so 39.75 gives 39°45′0″.
        Double s3 = Double.parseDouble("0." + s2[1]) * 60;
        String[] s4 = s3.toString().split("[.]");
        String seconds = s4[0];
        // The degree, prime and double-prime signs are appended literally, with no zero padding on
        // minutes or seconds.
        return degrees + "°" + minutes + "′" + seconds + "″";
    }
}

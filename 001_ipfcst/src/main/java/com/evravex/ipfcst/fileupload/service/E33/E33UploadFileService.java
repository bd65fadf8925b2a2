/*
 * Turns forecast, weather and measured power data for one station into E33 report files rendered
 * with Velocity templates. generateFile maps a type code to one private generator. Each generator
 * loads its template from vmsPath, reads the station from the base class and derives a time window
 * from the given date or the current time. It then asks E33UploadFileRuleService for a file name
 * and continues only when the inherited getFileName accepts it. Rows come from the injected
 * services and repositories, are merged into a StringWriter and go to copyUploadFile with a temp
 * file; errors inside each generator's try block are logged, not rethrown.
 */
package com.evravex.ipfcst.fileupload.service.E33;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.CommonUtil;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.abst.AbstractForecastPowerBase;
import com.evravex.ipfcst.common.data.abst.equipmentinfo.AbstractEquipmentInfo;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.InverterInfo;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.repository.InverterInfoRepository;
import com.evravex.ipfcst.common.data.repository.InverterStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.NwpRepository;
import com.evravex.ipfcst.common.data.repository.OverhaulPlanRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTurbineInfoRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E33UploadFileRuleService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
import com.evravex.ipfcst.console.service.NwpService;
import com.evravex.ipfcst.console.service.PowerStationStatusDataQueryService;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.File;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
 * Registered as a Spring service. Its fields hold only the injected collaborators and the template
 * directory, so nothing from one generation call is kept in fields for the next.
 */
@Service
public class E33UploadFileService extends BaseUploadFileService implements IUploadFileService {
    
    private final static Logger log = LoggerFactory.getLogger(E33UploadFileService.class);

    private final VelocityEngine velocityEngine;
    /**
     * Resolved once per instance from the resource base path. Each generator appends its own
     * template file name, such as DQ.vm or CFT.vm, so moving the templates means changing only
     * this path.
     */
    private  String vmsPath = FileUtil.getResourceBasePath() + "/vms/E33";
    /**
     * Supplies the file name for each type from the station, the type code and a moment in
     * milliseconds; every generator calls it before deciding whether to build the file.
     */
    private final E33UploadFileRuleService e33UploadFileRuleService;
    private final ForecastPowerShortTermService forecastPowerShortTermService;
    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;
    private final NwpService nwpService;
    private final InverterInfoRepository inverterInfoRepository;
    private final WeatherStationInfoRepository weatherStationInfoRepository;
    private final InverterStatusDataRepository inverterStatusDataRepository;
    private final WeatherStationStatusDataRepository weatherStationStatusDataRepository;
    private final OverhaulPlanRepository overhaulPlanRepository;
    private final WindTowerInfoRepository windTowerInfoRepository;
    private final WindTowerStatusDataRepository windTowerStatusDataRepository;
    private final NwpRepository nwpRepository;
    private final WindTurbineInfoRepository windTurbineInfoRepository;
    private final PowerStationStatusDataQueryService powerStationStatusDataQueryService;

    /**
     * Constructor injection: Spring supplies each dependency and the assignments below only store
     * them. The order of the assignments does not matter, because none of them reads another
     * field.
     */
    public E33UploadFileService(VelocityEngine velocityEngine,
                                E33UploadFileRuleService e33UploadFileRuleService,
                                ForecastPowerShortTermService forecastPowerShortTermService,
                                ForecastPowerUltraShortTermService forecastPowerUltraShortTermService,
                                NwpService nwpService,
                                InverterInfoRepository inverterInfoRepository,
                                WeatherStationInfoRepository weatherStationInfoRepository,
                                InverterStatusDataRepository inverterStatusDataRepository,
                                WeatherStationStatusDataRepository weatherStationStatusDataRepository,
                                OverhaulPlanRepository overhaulPlanRepository,
                                WindTowerInfoRepository windTowerInfoRepository,
                                WindTowerStatusDataRepository windTowerStatusDataRepository,
                                NwpRepository nwpRepository,
                                WindTurbineInfoRepository windTurbineInfoRepository,
                                PowerStationStatusDataQueryService powerStationStatusDataQueryService) {
        this.velocityEngine = velocityEngine;
        this.e33UploadFileRuleService = e33UploadFileRuleService;
        this.forecastPowerShortTermService = forecastPowerShortTermService;
        this.forecastPowerUltraShortTermService = forecastPowerUltraShortTermService;
        this.nwpService = nwpService;
        this.inverterInfoRepository = inverterInfoRepository;
        this.inverterStatusDataRepository = inverterStatusDataRepository;
        this.weatherStationInfoRepository = weatherStationInfoRepository;
        this.weatherStationStatusDataRepository = weatherStationStatusDataRepository;
        this.overhaulPlanRepository = overhaulPlanRepository;
        this.windTowerInfoRepository = windTowerInfoRepository;
        this.windTowerStatusDataRepository = windTowerStatusDataRepository;
        this.nwpRepository = nwpRepository;
        this.windTurbineInfoRepository = windTurbineInfoRepository;
        this.powerStationStatusDataQueryService = powerStationStatusDataQueryService;
    }

    /**
     * Lists the nine type codes this service can produce, keyed by the enum's string form and
     * labelled with its message. A HashMap gives no iteration order. A type added here without a
     * matching case in generateFile would be listed but produce nothing, because unknown codes
     * fall through the switch.
     */
    @Override
    public Map<String, String> getUploadFileType() {
        Map<String, String> UploadFileTypeMap = new HashMap<String, String>();
        UploadFileTypeMap.put(FileTypeEnum.E1.toString(), FileTypeEnum.E1.getMessage());
        UploadFileTypeMap.put(FileTypeEnum.E2.toString(), FileTypeEnum.E2.getMessage());
        UploadFileTypeMap.put(FileTypeEnum.E5.toString(), FileTypeEnum.E5.getMessage());
        UploadFileTypeMap.put(FileTypeEnum.E6.toString(), FileTypeEnum.E6.getMessage());
        UploadFileTypeMap.put(FileTypeEnum.E7.toString(), FileTypeEnum.E7.getMessage());
        UploadFileTypeMap.put(FileTypeEnum.E9.toString(), FileTypeEnum.E9.getMessage());
        UploadFileTypeMap.put(FileTypeEnum.E12.toString(), FileTypeEnum.E12.getMessage());
        UploadFileTypeMap.put(FileTypeEnum.E90.toString(), FileTypeEnum.E90.getMessage());
        UploadFileTypeMap.put(FileTypeEnum.E91.toString(), FileTypeEnum.E91.getMessage());
        return UploadFileTypeMap;
    }

    /**
     * Dispatches on the literal type code. An unknown code reaches the default branch and does
     * nothing, without logging. A null code makes the String switch throw NullPointerException. A
     * null date means the current time is used; a non-null date is treated as the system time by
     * each generator and is also passed on to copyUploadFile.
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
            case "E9":
                generateE9File(date);
                break;
            case "E12":
                generateE12File(date);
                break;
            case "E90":
                generateE90File(date);
                break;
            case "E91":
                generateE91File(date);
                break;
            default:
                break;
        }
    }

    /**
     * 短期功率预测上报文件生成
     * date 当前时间
     */
    private void generateE1File(Date date) {
        // Velocity's getTemplate throws ResourceNotFoundException when it cannot find a template.
        // This call sits outside the try block, so that exception reaches the caller of
        // generateFile; the else branch below logs only when a null comes back.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                // A failed lookup is logged and leaves the station null, but generation carries
                // on. If it gets as far as reading the station's capacity, the null throws
                // NullPointerException, which the outer catch logs, and no file is copied.
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            //当前系统时间
            Date systemDate = new Date();
            if (date != null) {
                //生成历史文件，修改系统时间
                systemDate = date;
            }
            //预测天数，向后推三天数据
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");

            try {
                //预测起始时间（系统时间后一天）
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                //预测结束时间(系统时间+预测天数)
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) - 1000;
                // The name is derived from the window start rather than the system time. Nothing
                // below runs when getFileName returns false for it.
                String fileName = e33UploadFileRuleService.getFileNameRule(electricFieldInfo, "E1", startTime);
                if (getFileName(fileName, "E1")) {
                    // Short-term forecast rows for the window, used in the order the service
                    // returns them; unlike the ultra-short-term list, this one is not sorted here.
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    DecimalFormat df = new DecimalFormat("0.00");
                    //检修容量
                    Map<Long, BigDecimal> jxMap = new HashMap<Long, BigDecimal>();
                    try {
                        // queryOpenCapacity receives the installed capacity and returns open
                        // capacity keyed by moment. The stream keeps the entries whose value
                        // compares unequal to installed capacity; compareTo ignores scale, so
                        // 100.0 against 100.00 counts as equal and is dropped. The source is a
                        // map, so toMap cannot meet a duplicate key.
                        Map<Long, BigDecimal> openCapacityMap = super.queryOpenCapacity(startTime, endTime, electricFieldInfo.getCapacity());
                        // Copied into a local that the lambda can capture, because
                        // electricFieldInfo is assigned more than once and so is not effectively
                        // final.
                        ElectricField finalElectricFieldInfo = electricFieldInfo;
                        /**
                         * 保留开机容量不等于装机容量的时刻
                         */
                        jxMap = openCapacityMap.entrySet().stream().
                                filter(map -> map.getValue().compareTo(finalElectricFieldInfo.getCapacity()) != 0).
                                collect(Collectors.toMap(p -> p.getKey(), p -> p.getValue()));
                    } catch (BusinessException e) {
                        log.error("预测数据生成获取开机容量出错：" + CommonUtil.printStackTraceToString(e));
                    }
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    // Each forecast row becomes a map of two formatted strings, with its forecast
                    // time used to look up jxMap. Overhaul capacity is installed minus open
                    // capacity at that moment: installed 100 and open 80 give "20.00", and a
                    // moment absent from jxMap gives "0.00". The subtraction is done in float, so
                    // the result carries float rounding before formatting.
                    for (int j = 0; j < forecastPowerShortTermHisList.size(); j++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        Float overhaulCapactity = 0F;
                        if (jxMap.get(forecastPowerShortTermHisList.get(j).getForecastTime()) != null) {
                            overhaulCapactity = jxMap.get(forecastPowerShortTermHisList.get(j).getForecastTime()).floatValue();
                            overhaulCapactity = electricFieldInfo.getCapacity().floatValue() - overhaulCapactity;
                        }
                        map.put("overhaulCapactity", df.format(overhaulCapactity));
                        map.put("forecastValueCorrectAfter", df.format(forecastPowerShortTermHisList.get(j).getAbleValue()));
                        // Inserting at index j is the same as appending, because j starts at zero
                        // and keeps pace with the list size.
                        list.add(j, map);
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    //场站类型
                    String elType = "WindPower";
                    if (electricFieldInfo.getElectricFieldTypeEnum().getCode() == 1) {
                        elType = "Photovoltaic";
                    }
                    velocityContext.put("electricFieldType", elType);
                    // Adds sampleid and samplecap to the context before the merge; it reads the
                    // inverter or turbine table on every call.
                    putSamples(velocityContext, electricFieldInfo);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", df.format(electricFieldInfo.getCapacity()));
                    // The header time is the window start, the beginning of the first forecast
                    // day, formatted to the second in the JVM's default time zone.
                    velocityContext.put("startTime", DateFormatUtils.format(startTime, "yyyy-MM-dd HH:mm:ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // Passes the rendered text, the temp file and the enum name, together with the
                    // caller's original date (null for a regular run) rather than systemDate.
                    super.copyUploadFile(writer, file, FileTypeEnum.E1.name(), null, date);
                }

            }catch (Exception e) {
                // Any exception after the template loads, such as a null station, is logged here
                // and swallowed, so generateFile still returns normally.
                log.error("文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * 短期功率预测修正上报文件生成
     */
    private void generateE90File(Date date) {
        // Follows the same steps as the E1 generator, with the DQ_SD.vm template, the E90 code and
        // a header time one 15-minute slot later. The two share no helper, so a change to the
        // window or the rows has to be made in each.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ_SD.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            //当前系统时间
            Date systemDate = new Date();
            if (date != null) {
                //生成历史文件，修改系统时间
                systemDate = date;
            }
            //预测天数，向后推三天数据
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");

            try {
                //预测起始时间（系统时间后一天）
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                //预测结束时间(系统时间+预测天数)
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) - 1000;
                // The name is still derived from the unshifted window start; only the header time
                // below moves.
                String fileName = e33UploadFileRuleService.getFileNameRule(electricFieldInfo, "E90", startTime);
                if (getFileName(fileName, "E90")) {
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    DecimalFormat df = new DecimalFormat("0.00");
                    //检修容量
                    Map<Long, BigDecimal> jxMap = new HashMap<Long, BigDecimal>();
                    try {
                        // Uses the same filter as the E1 generator: only moments whose open
                        // capacity differs from installed capacity survive, and a
                        // BusinessException leaves the map empty, so every row reports zero
                        // overhaul capacity.
                        Map<Long, BigDecimal> openCapacityMap = super.queryOpenCapacity(startTime, endTime, electricFieldInfo.getCapacity());
                        ElectricField finalElectricFieldInfo = electricFieldInfo;
                        /**
                         * 保留开机容量不等于装机容量的时刻
                         */
                        jxMap = openCapacityMap.entrySet().stream().
                                filter(map -> map.getValue().compareTo(finalElectricFieldInfo.getCapacity()) != 0).
                                collect(Collectors.toMap(p -> p.getKey(), p -> p.getValue()));
                    } catch (BusinessException e) {
                        log.error("预测数据生成获取开机容量出错：" + CommonUtil.printStackTraceToString(e));
                    }
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    for (int j = 0; j < forecastPowerShortTermHisList.size(); j++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        Float overhaulCapactity = 0F;
                        // Overhaul capacity is installed minus open capacity when the moment is in
                        // jxMap and zero otherwise. The forecast value is the row's able value;
                        // both are formatted with two decimals.
                        if (jxMap.get(forecastPowerShortTermHisList.get(j).getForecastTime()) != null) {
                            overhaulCapactity = jxMap.get(forecastPowerShortTermHisList.get(j).getForecastTime()).floatValue();
                            overhaulCapactity = electricFieldInfo.getCapacity().floatValue() - overhaulCapactity;
                        }
                        map.put("overhaulCapactity", df.format(overhaulCapactity));
                        map.put("forecastValueCorrectAfter", df.format(forecastPowerShortTermHisList.get(j).getAbleValue()));
                        list.add(j, map);
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    //场站类型
                    String elType = "WindPower";
                    if (electricFieldInfo.getElectricFieldTypeEnum().getCode() == 1) {
                        elType = "Photovoltaic";
                    }
                    velocityContext.put("electricFieldType", elType);
                    putSamples(velocityContext, electricFieldInfo);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", df.format(electricFieldInfo.getCapacity()));
                    // 900000 ms is 15 minutes, so a window that starts at 00:00:00 on the 11th is
                    // written as 00:15:00 on the 11th. The data rows and the file-name moment stay
                    // the same as in the E1 generator.
                    velocityContext.put("startTime", DateFormatUtils.format(startTime+900000, "yyyy-MM-dd HH:mm:ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    super.copyUploadFile(writer, file, FileTypeEnum.E90.name(), null, date);
                }

            }catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * 超短期功率预测上报文件生成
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
            //模型预测点数
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            //模型上报提前时间
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
            //当前系统时间
            Date systemDate = new Date();
            if (date != null) {
                //生成历史文件，修改系统时间
                systemDate = date;
                //生成历史文件时，提前量按15分钟取整后增加一个时间片
                cdqUpMin = (cdqUpMin / 15 + 1) * 15;
            }

            try {
                //预测起始时间（系统时间后一个点）
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 900000 + cdqUpMin * 1000 * 60, 1, 900000);
                //预测结束时间（系统起始时间+模型预测时间粒度*预测点位数）
                Long endTime = startTime + 15 * cdqPoint * 60 * 1000 - 1000;

                String fileName = e33UploadFileRuleService.getFileNameRule(electricFieldInfo, "E2", startTime);
                if (getFileName(fileName, "E2")) {
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);

                    // Sorted by forecast time, so the template rows run in time order whatever
                    // order the service returns them in.
                    forecastPowerUltraShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));

                    // Forecast values get three decimals, while the capacities below get two.
                    DecimalFormat df = new DecimalFormat("0.000");
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < forecastPowerUltraShortTermHisList.size(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("forecastValueCorrectAfter", df.format(forecastPowerUltraShortTermHisList.get(i).getAbleValue()));
                        list.add(i, map);
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    String elType = "WindPower";
                    if (electricFieldInfo.getElectricFieldTypeEnum().getCode() == 1) {
                        elType = "Photovoltaic";
                    }
                    velocityContext.put("electricFieldType", elType);

                    velocityContext.put("sign", electricFieldInfo.getSign());
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    putSamples(velocityContext, electricFieldInfo);
                    // Open capacity in the header comes from the first, and after sorting the
                    // earliest, forecast row. An empty list throws IndexOutOfBoundsException here,
                    // after the temp file has been created; the outer catch logs it and no file is
                    // copied.
                    velocityContext.put("openCapacity", decimalFormat.format(forecastPowerUltraShortTermHisList.get(0).getCapacity()));
                    velocityContext.put("capacity", decimalFormat.format(electricFieldInfo.getCapacity()));
                    // The header time is the first forecast point, not the system time.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd HH:mm:ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    super.copyUploadFile(writer, file, FileTypeEnum.E2.name(), null, date);
                }
            }catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("超短期上报模板不存在!");
        }
    }

    /**
     * NWP数据72小时文件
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
            //当前系统时间
            Date systemDate = new Date();
            if (date != null) {
                //生成历史文件，修改系统时间
                systemDate = date;
            }
            try {
                //nwp日期长度
                int nwpDays = 3;

                //预测起始时间（系统时间后一天）
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                // Uses the same day-aligned window as the short-term files: from the start of the
                // day after the system date to one second before the end of the third day.
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, nwpDays).getTime()) - 1000;
                String fileName = e33UploadFileRuleService.getFileNameRule(electricFieldInfo, "E5", startTime);
                if (getFileName(fileName, "E5")) {
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime, endTime);
                    // Sorted by prediction time, so the nwpIndex numbers follow time order.
                    nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));

                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

                    // For type code 2, each NWP record expands into four rows labelled wh 10, 30,
                    // 50 and 70 that share one nwpIndex. All four carry the record's Ws10 and Wd10
                    // values and the same temperature, humidity and pressure. Three records give
                    // twelve rows, indexed 1,1,1,1,2,2,2,2,3,3,3,3.
                    if(electricFieldInfo.getElectricFieldTypeEnum().getCode() == 2){
                        DecimalFormat decimalFormat = new DecimalFormat("0.00");
                        // Temperature and pressure are formatted with one decimal, humidity with
                        // none and wind values with two.
                        DecimalFormat df = new DecimalFormat("0.0");
                        DecimalFormat df1 = new DecimalFormat("0");
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, Object> map1 = new HashMap<String, Object>();
                            map1.put("nwpIndex", i + 1);
                            map1.put("wh", "10");
                            map1.put("tAfter", df.format(nwpDataList.get(i).getT()));
                            map1.put("rh2mAfter", df1.format(nwpDataList.get(i).getRh()));
                            map1.put("psAfter", df.format(nwpDataList.get(i).getPressure()));
                            map1.put("ws", decimalFormat.format(nwpDataList.get(i).getWs10()));
                            map1.put("dir", decimalFormat.format(nwpDataList.get(i).getWd10()));
                            list.add(map1);
                            Map<String, Object> map2 = new HashMap<String, Object>();
                            map2.put("nwpIndex", i + 1);
                            map2.put("wh", "30");
                            map2.put("tAfter", df.format(nwpDataList.get(i).getT()));
                            map2.put("rh2mAfter", df1.format(nwpDataList.get(i).getRh()));
                            map2.put("psAfter", df.format(nwpDataList.get(i).getPressure()));
                            map2.put("ws", decimalFormat.format(nwpDataList.get(i).getWs10()));
                            map2.put("dir", decimalFormat.format(nwpDataList.get(i).getWd10()));
                            list.add(map2);
                            Map<String, Object> map3 = new HashMap<String, Object>();
                            map3.put("nwpIndex", i + 1);
                            map3.put("wh", "50");
                            map3.put("tAfter", df.format(nwpDataList.get(i).getT()));
                            map3.put("rh2mAfter", df1.format(nwpDataList.get(i).getRh()));
                            map3.put("psAfter", df.format(nwpDataList.get(i).getPressure()));
                            map3.put("ws", decimalFormat.format(nwpDataList.get(i).getWs10()));
                            map3.put("dir", decimalFormat.format(nwpDataList.get(i).getWd10()));
                            list.add(map3);
                            Map<String, Object> map4 = new HashMap<String, Object>();
                            map4.put("nwpIndex", i + 1);
                            map4.put("wh", "70");
                            map4.put("tAfter", df.format(nwpDataList.get(i).getT()));
                            map4.put("rh2mAfter", df1.format(nwpDataList.get(i).getRh()));
                            map4.put("psAfter", df.format(nwpDataList.get(i).getPressure()));
                            map4.put("ws", decimalFormat.format(nwpDataList.get(i).getWs10()));
                            map4.put("dir", decimalFormat.format(nwpDataList.get(i).getWd10()));
                            list.add(map4);
                        }
                    }

                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    // For code 2 the template receives the expanded maps. For every other code it
                    // receives the raw Nwp entities and the map list stays empty, so the template
                    // reads map keys in one case and entity properties in the other.
                    if(electricFieldInfo.getElectricFieldTypeEnum().getCode() == 2){
                        velocityContext.put("vList", list);
                    }else{
                        velocityContext.put("vList", nwpDataList);
                    }
                    //场站类型
                    String elType = "WindPower";
                    if (electricFieldInfo.getElectricFieldTypeEnum().getCode() == 1) {
                        elType = "Photovoltaic";
                    }
                    velocityContext.put("electricFieldType", elType);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("longitude", electricFieldInfo.getLongitude());
                    velocityContext.put("latitude", electricFieldInfo.getLatitude());
                    // The header time is the window start plus 15 minutes, with the seconds forced
                    // to "00"; a start at 00:00 on the 11th is written as 00:15:00 that day.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime + 900000, "yyyy-MM-dd HH:mm:") + "00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // Passes the literal "E5" as the type, where the other generators pass the
                    // enum name.
                    super.copyUploadFile(writer, file, "E5", null, date);
                }
            }catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("NWP72上报模板不存在!");
        }
    }

    /**
     * 气象站文件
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
            //当前系统时间
            Date systemDate = new Date();
            if (date != null) {
                //生成历史文件，修改系统时间
                systemDate = date;
            }
            try {
                Long startTime;
                try {
                    // Steps back one 5-minute step (300000 ms) and passes the result to
                    // getMomentTime with a 300000 ms step to get the slot start. Any exception
                    // falls back to the start of the system day, so a file is still attempted.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000, 1, 300000);
                } catch (Exception e) {
                    log.error("气象站文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // The window is one 5-minute slot less a second, for example 10:05:00 to 10:09:59.
                // The file name and the header use the end plus one second, 10:10:00.
                Long endTime = startTime + 300000 - 1000;

                String fileName = e33UploadFileRuleService.getFileNameRule(electricFieldInfo, "E6", endTime + 1000);
                if (getFileName(fileName, "E6")) {

                    // Only stations with the report flag set are candidates; when several qualify,
                    // the first in findAll order is used and the rest are ignored.
                    List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoRepository.findAll();
                    List<WeatherStationInfo> weatherStationInfos = weatherStationInfoList.stream()
                            .filter(w -> w.getReport())
                            .collect(Collectors.toList());
                    if (!weatherStationInfos.isEmpty()) {
                        Integer uploadWeatherStationId = weatherStationInfos.get(0).getId();
                        // Readings for that single station inside the 5-minute window; only the
                        // first one returned is used.
                        List<WeatherStationStatusData> weatherStationStatusDataList = weatherStationStatusDataRepository.
                                findByTimeBetweenAndEquipmentNo(new Date(startTime), new Date(endTime), uploadWeatherStationId);

                        DecimalFormat df = new DecimalFormat("0.00");

                        BigDecimal globalR = new BigDecimal(0);
                        BigDecimal directR = new BigDecimal(0);
                        BigDecimal diffuseR = new BigDecimal(0);
                        BigDecimal airT = new BigDecimal(0);
                        BigDecimal p = new BigDecimal(0);
                        BigDecimal rh = new BigDecimal(0);
                        BigDecimal cellT = new BigDecimal(0);
                        BigDecimal ws = new BigDecimal(0);
                        BigDecimal wd = new BigDecimal(0);

                        // With no reading in the window, each value is drawn at random within a
                        // fixed range and formatted to two decimals: global 500–1000, direct
                        // 400–500, air temperature 8–12, pressure 800–1000, humidity 30–40, cell
                        // temperature 4–30, wind speed 1–10 and direction 200–300. Diffuse is
                        // global minus direct, so it falls between 0 and 600.
                        if (weatherStationStatusDataList.size() <= 0) {
                            //无气象站数据则随机生成气象数据
                            //总辐照度
                            globalR = new BigDecimal(df.format((Math.random() * 500 + 500)));
                            //直射辐照度
                            directR = new BigDecimal(df.format((Math.random() * 100 + 400)));
                            //散射辐照度
                            diffuseR = globalR.subtract(directR);
                            //环境温度
                            airT = new BigDecimal(df.format((Math.random() * 4 + 8)));
                            //大气压
                            p = new BigDecimal(df.format((Math.random() * 200 + 800)));
                            //湿度
                            rh = new BigDecimal(df.format((Math.random() * 10 + 30)));
                            //组件温度
                            cellT = new BigDecimal(df.format((Math.random() * 26 + 4)));
                            //风速
                            ws = new BigDecimal(df.format((Math.random() * 9 + 1)));
                            //风向
                            wd = new BigDecimal(df.format((Math.random() * 100 + 200)));
                        } else {
                            // Real readings are taken as stored and not formatted, so the file
                            // shows each BigDecimal at its stored scale.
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
                        velocityContext.put("longitude", electricFieldInfo.getLongitude());
                        velocityContext.put("latitude", electricFieldInfo.getLatitude());
                        // A value equal to -99 is written as the string "0.00"; compareTo ignores
                        // scale, so -99.00 matches as well. Any other value goes in as a
                        // BigDecimal, and a null field would make compareTo throw
                        // NullPointerException.
                        velocityContext.put("GlobalR", globalR.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : globalR);
                        velocityContext.put("AirT", airT.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : airT);
                        velocityContext.put("CellT", cellT.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : cellT);
                        velocityContext.put("WS", ws.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : ws);
                        velocityContext.put("WD", wd.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : wd);
                        velocityContext.put("P", p.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : p);
                        velocityContext.put("RH", rh.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : rh);
                        velocityContext.put("Direct", directR.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : directR);
                        velocityContext.put("Diffuser", diffuseR.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : diffuseR);
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        // The header time is the window end plus one second with the seconds
                        // forced to "00", the same moment used for the file name.
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd HH:mm") + ":00");
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E6.name(), null, date);
                    } else {
                        // With no reporting station no file is produced, and this is logged at
                        // info level, not error.
                        log.info("没有上报的气象站,不能生成文件！");
                    }
                }

            }catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("气象站上报模板不存在!");
        }
    }

    /**
     * 测风塔文件
     */
    private void generateE7File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/CFT.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            //当前系统时间
            Date systemDate = new Date();
            if (date != null) {
                //生成历史文件，修改系统时间
                systemDate = date;
            }

            try {
                Long startTime;
                try {
                    // Picks the 5-minute slot the same way as the weather station file, with the
                    // same fallback to the start of the system day when getMomentTime throws.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000, 1, 300000);
                } catch (Exception e) {
                    log.error("测风塔文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime + 300000 - 1000;
                // The name uses the window end plus one second, while the header below uses the
                // window start, five minutes earlier.
                String fileName = e33UploadFileRuleService.getFileNameRule(electricFieldInfo, "E7", endTime + 1000);
                if (getFileName(fileName, "E7")) {

                    // The first tower with the report flag set supplies the data. This repository
                    // takes the equipment number before the time range, the reverse of the weather
                    // station query.
                    List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                    List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream()
                            .filter(w -> w.getReport())
                            .collect(Collectors.toList());
                    if (!filterWindTowerInfoList.isEmpty()) {
                        Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId();
                        List<WindTowerStatusData> windTowerStatusDataList = windTowerStatusDataRepository.
                                findByEquipmentNoAndTimeBetween(uploadWindTowerId, new Date(startTime), new Date(endTime));

                        DecimalFormat df = new DecimalFormat("0.00");

                        BigDecimal ws10 = new BigDecimal(0);
                        BigDecimal wd10 = new BigDecimal(0);
                        BigDecimal ws30 = new BigDecimal(0);
                        BigDecimal wd30 = new BigDecimal(0);
                        BigDecimal ws50 = new BigDecimal(0);
                        BigDecimal wd50 = new BigDecimal(0);
                        BigDecimal ws70 = new BigDecimal(0);
                        BigDecimal wd70 = new BigDecimal(0);
                        BigDecimal wsHubHeight = new BigDecimal(0);
                        BigDecimal wdHubHeight = new BigDecimal(0);
                        BigDecimal t10 = new BigDecimal(0);
                        BigDecimal p10 = new BigDecimal(0);
                        BigDecimal rh10 = new BigDecimal(0);

                        // Fallback values, each with two decimals: speeds 1–5, 6–10, 16–20 and
                        // 31–35 and directions 40–60, 70–90, 130–150 and 220–240 for the 10, 30,
                        // 50 and 70 groups; hub speed 1–10 and hub direction 100–200; humidity
                        // 50–60, temperature 20–35 and pressure 75–90. Each value is formatted to
                        // a string, parsed back and set to scale 2 with HALF_UP.
                        if (windTowerStatusDataList.size() <= 0) {
                            //无测风塔数据则随机生成气象数据
                            //风速

                            BigDecimal ws10RandomValue = new BigDecimal(df.format((Math.random() * 4 + 1)));
                            ws10 = ws10RandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            //风向
                            BigDecimal wd10RandomValue = new BigDecimal(df.format((Math.random() * 20 + 40)));
                            wd10 = wd10RandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            //风速
                            BigDecimal ws30RandomValue = new BigDecimal(df.format((Math.random() * 4 + 6)));
                            ws30 = ws30RandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            //风向
                            BigDecimal wd30RandomValue = new BigDecimal(df.format((Math.random() * 20 + 70)));
                            wd30 = wd30RandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            //风速
                            BigDecimal ws50RandomValue = new BigDecimal(df.format((Math.random() * 4 + 16)));
                            ws50 = ws50RandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            //风向
                            BigDecimal wd50RandomValue = new BigDecimal(df.format((Math.random() * 20 + 130)));
                            wd50 = wd50RandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            //风速
                            BigDecimal ws70RandomValue = new BigDecimal(df.format((Math.random() * 4 + 31)));
                            ws70 = ws70RandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            //风向
                            BigDecimal wd70RandomValue = new BigDecimal(df.format((Math.random() * 20 + 220)));
                            wd70 = wd70RandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal wsRandomValue = new BigDecimal(df.format((Math.random() * 9 + 1)));
                            wsHubHeight = wsRandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            //风向
                            BigDecimal wdRandomValue = new BigDecimal(df.format((Math.random() * 100 + 100)));
                            wdHubHeight = wdRandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal rhRandomValue = new BigDecimal(df.format((Math.random() * 10 + 50)));
                            rh10 = rhRandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal tRandomValue = new BigDecimal(df.format((Math.random() * 15 + 20)));
                            t10 = tRandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal paRandomValue = new BigDecimal(df.format((Math.random() * 15 + 75)));
                            p10 = paRandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                        } else {
                            // Uses the first reading in the window. A field equal to -99, compared
                            // regardless of scale, becomes zero and so prints as "0.00" once
                            // formatted below.
                            WindTowerStatusData windTowerStatusData = windTowerStatusDataList.get(0);
                            ws10 = windTowerStatusData.getWsInst10().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInst10();
                            wd10 = windTowerStatusData.getWdInst10().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInst10();
                            ws30 = windTowerStatusData.getWsInst30().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInst30();
                            wd30 = windTowerStatusData.getWdInst30().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInst30();
                            ws50 = windTowerStatusData.getWsInst50().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInst50();
                            wd50 = windTowerStatusData.getWdInst50().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInst50();
                            ws70 = windTowerStatusData.getWsInst70().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInst70();
                            wd70 = windTowerStatusData.getWdInst70().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInst70();
                            wsHubHeight = windTowerStatusData.getWsInstHubHeight().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWsInstHubHeight();
                            wdHubHeight = windTowerStatusData.getWdInstHubHeight().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getWdInstHubHeight();
                            t10 = windTowerStatusData.getTInst().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getTInst();
                            p10 = windTowerStatusData.getPaInst().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getPaInst();
                            rh10 = windTowerStatusData.getRhInst().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : windTowerStatusData.getRhInst();
                        }

                        File file = super.createTempFile(fileName);

                        /**
                         * 设置模板要插入的数据
                         */
                        VelocityContext velocityContext = new VelocityContext();
                        // Every value, random or read, is formatted with two decimals, so unlike
                        // the weather station file the output scale does not depend on the stored
                        // data.
                        velocityContext.put("WS_10", df.format(ws10));
                        velocityContext.put("WD_10", df.format(wd10));
                        velocityContext.put("WS_30", df.format(ws30));
                        velocityContext.put("WD_30", df.format(wd30));
                        velocityContext.put("WS_50", df.format(ws50));
                        velocityContext.put("WD_50", df.format(wd50));
                        velocityContext.put("WS_70", df.format(ws70));
                        velocityContext.put("WD_70", df.format(wd70));
                        velocityContext.put("WS_HubHeight", df.format(wsHubHeight));
                        velocityContext.put("WD_HubHeight", df.format(wdHubHeight));
                        velocityContext.put("T_10", df.format(t10));
                        velocityContext.put("P_10", df.format(p10));
                        velocityContext.put("RH_10", df.format(rh10));
                        velocityContext.put("longitude", electricFieldInfo.getLongitude());
                        velocityContext.put("latitude", electricFieldInfo.getLatitude());
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        // The header shows the window start, for example 10:05:00, while the file
                        // name used 10:10:00.
                        velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd HH:mm:ss"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E7.name(), null, date);
                    } else {
                        log.info("没有上报的测风塔,不能生成文件！");
                    }
                }

            }catch (Exception e) {
                log.error("文件生成失败", e);
            }

        } else {
            log.error("测风塔上报模板不存在!");
        }
    }

    /**
     * 风机资料文件
     */
    private void generateE9File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/FJ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            //当前系统时间
            Date systemDate = new Date();
            if (date != null) {
                //生成历史文件，修改系统时间
                systemDate = date;
            }

            try {
                // The name is derived from the system time itself rather than from a window start,
                // so the rule service receives the exact moment that was passed in.
                String fileName = e33UploadFileRuleService.getFileNameRule(electricFieldInfo, "E9", systemDate.getTime());
                if (getFileName(fileName, "E9")) {

                    // Only the date part of the system time goes into the header.
                    String time = DateFormatUtils.format(systemDate, "yyyy-MM-dd");

                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

                    List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoRepository.findAll();
                    // Sorted by id so rows come out in id order. The order column is the id
                    // itself, not a running count, so gaps in the ids appear in the file.
                    windTurbineInfoList.sort(Comparator.comparing(AbstractEquipmentInfo::getId));
                    for (int i = 0; i<windTurbineInfoList.size(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("order",windTurbineInfoList.get(i).getId());
                        map.put("modelNumber",windTurbineInfoList.get(i).getModelNumber());
                        map.put("longitude",windTurbineInfoList.get(i).getLongitude());
                        map.put("latitude",windTurbineInfoList.get(i).getLatitude());
                        // Each turbine's capacity is its max power, left unformatted; the sample
                        // flag becomes "1" or "0".
                        map.put("capacity",windTurbineInfoList.get(i).getMaxPower());
                        map.put("sample",windTurbineInfoList.get(i).getSample() ? "1" : "0");
                        list.add(i, map);
                    }
                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    // Station capacity goes in unformatted here, unlike the other files, which
                    // format it with two decimals.
                    velocityContext.put("capacity",electricFieldInfo.getCapacity());
                    velocityContext.put("sign",electricFieldInfo.getSign());
                    velocityContext.put("uploadTime", time);
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    super.copyUploadFile(writer, file, FileTypeEnum.E9.name(), null, date);
                }

            }catch (RuntimeException e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("风机上报模板不存在!");
        }
    }

    /**
     * 历史实际出力文件
     */
    private void generateE12File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/ZR.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            //当前系统时间
            Date systemDate = new Date();
            if (date != null) {
                //生成历史文件，修改系统时间
                systemDate = date;
            }

            try {
                // The window is the whole previous day, from its start to the last instant
                // DateMomentUtil reports for it, without the one-second trim the forecast files
                // apply.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, -1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, -1).getTime());
                String fileName = e33UploadFileRuleService.getFileNameRule(electricFieldInfo, "E12", startTime);
                if (getFileName(fileName, "E12")) {


                    //实际功率数据
                    List<PowerStationStatusData> powerStationStatusDataList =
                            powerStationStatusDataQueryService.queryRealPowerFor15(startTime, endTime);
                    // Open capacity here comes from the short-term forecast service, not from the
                    // base-class query used by the forecast files.
                    Map<Long, BigDecimal> openCapacityMap = forecastPowerShortTermService.queryOpenCapacity(startTime, endTime, electricFieldInfo.getCapacity());
                    List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
                    DecimalFormat df = new DecimalFormat("0.00");
                    //使用日历类将实际功率时间的秒清零后再比较
                    Calendar calendar = Calendar.getInstance();
                    // Walks the day in 15-minute steps from the start while the slot is not past
                    // the end, one row per slot. For a day whose end falls just before midnight,
                    // that is 96 rows from 00:00 to 23:45.
                    for (long tempDateTime = startTime; tempDateTime <= endTime; tempDateTime = tempDateTime + 15 * 60 * 1000) {
                        Map<String, String> map = new HashMap<String, String>();
                        // The slot whose next step reaches the end is labelled "24:00:00" instead
                        // of its clock time. With the end just before midnight that is the 23:45
                        // slot, so the labels run from 00:00:00 to 23:30:00 and then 24:00:00.
                        if ((tempDateTime + 15 * 60 * 1000) >= endTime) {
                            map.put("realPowerTime", "24:00:00");
                        } else {
                            map.put("realPowerTime", transferLongToDate("HH:mm:ss", tempDateTime));
                        }
                        boolean bo = false;
                        // Scans every record for each slot and stops at the first match, so 96
                        // slots and n records cost up to 96·n comparisons. A matching value of -99
                        // is written as 0.00.
                        for (PowerStationStatusData powerStationStatusData : powerStationStatusDataList) {
                            calendar.setTimeInMillis(powerStationStatusData.getTime().getTime());
                            calendar.set(Calendar.SECOND, 0);
                            bo = tempDateTime == calendar.getTimeInMillis();
                            if (bo) {
                                map.put("realPowerValue", df.format(powerStationStatusData.getAbleValue().compareTo(new BigDecimal(-99)) == 0 ? BigDecimal.ZERO : powerStationStatusData.getAbleValue()));
                                break;
                            }
                        }
                        // A slot with no matching record reports "0.00", the same as a -99
                        // reading, so a missing value and a zero reading look alike in the file.
                        if (!bo)
                            map.put("realPowerValue", df.format(0));
                        // Running capacity is the slot's open capacity when the map has one and
                        // installed capacity otherwise, both with two decimals. The open value
                        // goes through Float.parseFloat, so it carries float precision before
                        // formatting.
                        map.put("runningCap", openCapacityMap.get(tempDateTime) == null ? df.format(electricFieldInfo.getCapacity()) : df.format(Float.parseFloat(openCapacityMap.get(tempDateTime).toString())));
                        mapList.add(map);
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", mapList);
                    // The type label here is the enum's message, not the WindPower or Photovoltaic
                    // strings used by the forecast files.
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().getMessage());

                    putSamples(velocityContext, electricFieldInfo);

                    df = new DecimalFormat("0.00");
                    velocityContext.put("capacity", df.format(electricFieldInfo.getCapacity()));

                    velocityContext.put("sign", electricFieldInfo.getSign());
                    // The header date is the previous day, the day the data describes.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    super.copyUploadFile(writer, file, FileTypeEnum.E12.name(), null, date);
                }

            }catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("历史实际功率上报模板不存在!");
        }
    }

    /**
     * 历史实际功率修正文件
     * 模版处理与E12 一结构一致处理
     */
    private void generateE91File(Date date) {
        // Builds its rows the same way as the E12 generator, with the ZR_SD.vm template and the
        // whole window moved 15 minutes later.
        Template template = velocityEngine.getTemplate(vmsPath + "/ZR_SD.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            //当前系统时间
            Date systemDate = new Date();
            if (date != null) {
                //生成历史文件，修改系统时间
                systemDate = date;
            }

            try {
                //查询时间段整体后移一个时间片
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, -1).getTime()) + 900000;
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, -1).getTime()) + 900000;
                String fileName = e33UploadFileRuleService.getFileNameRule(electricFieldInfo, "E91", startTime);
                if (getFileName(fileName, "E91")) {

                    //实际功率数据
                    List<PowerStationStatusData> powerStationStatusDataList =
                            powerStationStatusDataQueryService.queryRealPowerFor15(startTime, endTime);
                    Map<Long, BigDecimal> openCapacityMap = forecastPowerShortTermService.queryOpenCapacity(startTime, endTime, electricFieldInfo.getCapacity());
                    List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
                    DecimalFormat df = new DecimalFormat("0.00");
                    //使用日历类将实际功率时间的秒清零后再比较
                    Calendar calendar = Calendar.getInstance();
                    for (long tempDateTime = startTime; tempDateTime <= endTime; tempDateTime = tempDateTime + 15 * 60 * 1000) {
                        Map<String, String> map = new HashMap<String, String>();
                        // Every slot uses its clock label with no 24:00:00 case, so the last slot
                        // of the shifted day appears as 00:00:00.
                        map.put("realPowerTime", transferLongToDate("HH:mm:ss", tempDateTime));
                        boolean bo = false;
                        for (PowerStationStatusData powerStationStatusData : powerStationStatusDataList) {
                            calendar.setTimeInMillis(powerStationStatusData.getTime().getTime());
                            calendar.set(Calendar.SECOND, 0);
                            bo = tempDateTime == calendar.getTimeInMillis();
                            if (bo) {
                                // Applies the same matching rule as the E12 generator: seconds are
                                // cleared before comparing, a -99 value is written as 0.00 and a
                                // slot with no match also gets 0.00.
                                map.put("realPowerValue", df.format(powerStationStatusData.getAbleValue().compareTo(new BigDecimal(-99)) == 0 ? BigDecimal.ZERO : powerStationStatusData.getAbleValue()));
                                break;
                            }
                        }
                        if (!bo)
                            map.put("realPowerValue", df.format(0));
                        // Open capacity was queried for the shifted window, so its keys line up
                        // with the shifted slots; a missing key falls back to installed capacity.
                        map.put("runningCap", openCapacityMap.get(tempDateTime) == null ? df.format(electricFieldInfo.getCapacity()) : df.format(Float.parseFloat(openCapacityMap.get(tempDateTime).toString())));
                        mapList.add(map);
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", mapList);
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().getMessage());

                    putSamples(velocityContext, electricFieldInfo);

                    df = new DecimalFormat("0.00");
                    velocityContext.put("capacity", df.format(electricFieldInfo.getCapacity()));

                    velocityContext.put("sign", electricFieldInfo.getSign());
                    // startTime is 00:15 on the previous day, so the header date is still the
                    // previous day.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    super.copyUploadFile(writer, file, FileTypeEnum.E91.name(), null, date);
                }

            }catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("历史实际功率上报模板不存在!");
        }
    }

    /**
     * 将long格式的时间转换为指定格式的字符串
     * @param dateFormat 需要转换的时间格式
     * @param millSec 毫秒数
     * @return 指定格式的时间字符串
     */
    private String transferLongToDate(String dateFormat, Long millSec) {
        // A new SimpleDateFormat is built on each call, so the non-thread-safe formatter is never
        // shared between calls. Formatting uses the JVM default time zone.
        SimpleDateFormat sdf= new SimpleDateFormat(dateFormat);
        Date date= new Date(millSec);
        return sdf.format(date);
    }

    /**
     * Puts the sampled devices into the template. Type code 1 samples inverters and adds up their
     * capacity; every other type samples wind turbines and adds up their max power. Sampled ids 3
     * and 7 give "3#,7#" (no sampled device gives ""), and the summed capacity is divided by 1000
     * before formatting: 1500 plus 2500 gives "4.00".
     */
    private void putSamples(VelocityContext velocityContext, ElectricField electricFieldInfo) {
        //采样ID
        String sampleid = "";
        //采样容量
        float samplecap = 0F;
        // Reads every inverter or turbine through findAll on each call and keeps only those with
        // the sample flag set. Ids appear in findAll order, unsorted.
        if (electricFieldInfo.getElectricFieldTypeEnum().getCode() == 1) {
            List<InverterInfo> inverterInfoList = inverterInfoRepository.findAll();
            for (InverterInfo inverterInfo : inverterInfoList) {
                if (inverterInfo.getSample()) {
                    // Each sampled id is followed by "#,", so while anything has been added the
                    // string ends with a comma.
                    sampleid = sampleid + inverterInfo.getId().toString() + "#,";
                    samplecap = samplecap + inverterInfo.getCapacity().floatValue();
                }
            }
        } else {
            List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoRepository.findAll();
            for (WindTurbineInfo windTurbineInfo : windTurbineInfoList) {
                if (windTurbineInfo.getSample()) {
                    sampleid = sampleid + windTurbineInfo.getId().toString() + "#,";
                    // Sums turbine max power in float, so large totals carry float precision into
                    // the figure formatted below.
                    samplecap = samplecap + windTurbineInfo.getMaxPower().floatValue();
                }
            }
        }
        // Removes only the final comma; an empty string is left unchanged.
        if (sampleid.length() > 0) {
            sampleid = sampleid.substring(0, sampleid.length() - 1);
        }
        velocityContext.put("sampleid", sampleid);
        // The float sum is divided by 1000 in float before it is formatted with two decimals.
        velocityContext.put("samplecap", new DecimalFormat("0.00").format(samplecap/1000));
    }
}

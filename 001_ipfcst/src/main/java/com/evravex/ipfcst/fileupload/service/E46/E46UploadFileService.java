/*
 * Builds the station's scheduled report files: short-term and ultra-short-term power forecasts,
 * weather-station and wind-tower readings, booster-station, AGC/AVC, inverter and wind-turbine
 * real-time data, and summary statistics. generateFile maps a type code to one generator. Each
 * generator loads a Velocity template from vmsPath, gets the station record from the base class,
 * and derives a time window from the given date or the clock. It then builds a file name through
 * the E46 rule service and goes on only if getFileName accepts that name. The rows it fetches from
 * forecast services, repositories or the real-time data service are put into a VelocityContext,
 * merged into a StringWriter, and handed with a temp file to copyUploadFile. Apart from vmsPath
 * and the injected collaborators there is no shared state, so every call works on local windows,
 * lists and contexts.
 */
package com.evravex.ipfcst.fileupload.service.E46;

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
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.repository.NwpRepository;
import com.evravex.ipfcst.common.data.repository.UploadFileLogRepository;
import com.evravex.ipfcst.common.data.repository.UploadObjectRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerStatusDataRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E46UploadFileRuleService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
import com.evravex.ipfcst.console.service.InverterInfoService;
import com.evravex.ipfcst.console.service.NwpService;
import com.evravex.ipfcst.console.service.WindTurbineInfoService;
import com.evravex.ipfcst.dataexchange.service.GetRealTimeDate4GenerateUploadFileService;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;
import com.evravex.ipfcst.fileupload.service.UploadObjectService;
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
 * Implements IUploadFileService for the E46 file set on top of BaseUploadFileService. The base
 * class's getElectricField, getTranSysParameter, createTempFile, getFileName and copyUploadFile
 * supply the station record, system parameters, temp files, the per-name gate and the upload
 * hand-off. All collaborators are final fields filled by the constructor, so the bean keeps
 * nothing between calls and generators do not depend on each other's order.
 */
@Service
public class E46UploadFileService extends BaseUploadFileService implements IUploadFileService {

    private static final Logger log = LoggerFactory.getLogger(E46UploadFileService.class);

    /**
     * Computed once, when the bean is constructed, from FileUtil.getResourceBasePath(). Every
     * generator appends a template name such as "/DQ.vm" or "/CDQYC.vm" to it, so templates must
     * sit directly in this folder, and a change to the resource base path after startup is not
     * picked up.
     */
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E46";

    /**
     * Resolves the template paths built from vmsPath. Each generator asks for its template on
     * every call instead of keeping a reference, so a replaced template file is read by whatever
     * caching this engine is configured with.
     */
    private final VelocityEngine velocityEngine;
    /**
     * Short-term forecast rows for E1 and E56, and ultra-short-term rows from the next field for
     * E2 and E57. Both are queried with a start and end in epoch milliseconds, and the returned
     * lists are iterated directly into template rows.
     */
    private final ForecastPowerShortTermService forecastPowerShortTermService;
    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;
    private final NwpService nwpService;
    /**
     * Wind-tower metadata. E52 and E56 keep only the towers whose report flag is true.
     */
    private final WindTowerInfoRepository windTowerInfoRepository;
    /**
     * Queried by E52 for the chosen tower's readings inside the 15-minute window, with the
     * equipment id as the first argument.
     */
    private final WindTowerStatusDataRepository windTowerStatusDataRepository;
    private final NwpRepository nwpRepository;
    /**
     * Builds every file name from the station, the type code and one millisecond timestamp. The
     * timestamp differs by type: E1 passes the reference day's start, E2 its data start minus 15
     * minutes, E6 and E44 the window end plus one second, E56 its start minus one day and 15
     * minutes, and the others the window start.
     */
    private final E46UploadFileRuleService e46UploadFileRuleService;
    /**
     * Inverter and wind-turbine lists, used only to count units for E54 and E56 depending on the
     * station type.
     */
    private final InverterInfoService inverterInfoService;
    private final WindTurbineInfoService windTurbineInfoService;
    /**
     * Weather-station metadata and readings used by E6, which reports exactly one flagged station.
     */
    private final WeatherStationInfoRepository weatherStationInfoRepository;
    private final WeatherStationStatusDataRepository weatherStationStatusDataRepository;
    /**
     * Returns per-equipment maps keyed by AbstractEquipmentInfo for one EquipmentTypeEnum. E44,
     * E50 to E53, E55 and E76 pass such a map straight to the template as vList, E53 also passes
     * one as qInfo, and E54 reads two values out of it instead.
     */
    private final GetRealTimeDate4GenerateUploadFileService getRealTimeDate4GenerateUploadFileService;

    private final UploadFileLogRepository uploadFileLogRepository;

    private final UploadObjectRepository uploadObjectRepository;

    private final UploadObjectService uploadObjectService;

    /**
     * Assigns each collaborator to its final field. With a single constructor Spring injects all
     * of them by type when it creates this bean.
     */
    public E46UploadFileService(VelocityEngine velocityEngine,
                                ForecastPowerShortTermService forecastPowerShortTermService,
                                ForecastPowerUltraShortTermService forecastPowerUltraShortTermService,
                                NwpService nwpService,
                                WindTowerInfoRepository windTowerInfoRepository,
                                WindTowerStatusDataRepository windTowerStatusDataRepository,
                                NwpRepository nwpRepository,
                                E46UploadFileRuleService e46UploadFileRuleService,
                                InverterInfoService inverterInfoService,
                                WindTurbineInfoService windTurbineInfoService,
                                WeatherStationInfoRepository weatherStationInfoRepository,
                                WeatherStationStatusDataRepository weatherStationStatusDataRepository,
                                GetRealTimeDate4GenerateUploadFileService getRealTimeDate4GenerateUploadFileService,
                                UploadFileLogRepository uploadFileLogRepository, UploadObjectRepository uploadObjectRepository,
                                UploadObjectService uploadObjectService) {
        this.velocityEngine = velocityEngine;
        this.forecastPowerShortTermService = forecastPowerShortTermService;
        this.forecastPowerUltraShortTermService = forecastPowerUltraShortTermService;
        this.nwpService = nwpService;
        this.windTowerInfoRepository = windTowerInfoRepository;
        this.windTowerStatusDataRepository = windTowerStatusDataRepository;
        this.nwpRepository = nwpRepository;
        this.e46UploadFileRuleService = e46UploadFileRuleService;
        this.inverterInfoService = inverterInfoService;
        this.windTurbineInfoService = windTurbineInfoService;
        this.weatherStationInfoRepository = weatherStationInfoRepository;
        this.weatherStationStatusDataRepository = weatherStationStatusDataRepository;
        this.getRealTimeDate4GenerateUploadFileService = getRealTimeDate4GenerateUploadFileService;
        this.uploadFileLogRepository = uploadFileLogRepository;
        this.uploadObjectRepository = uploadObjectRepository;
        this.uploadObjectService = uploadObjectService;
    }

    /**
     * Builds a new HashMap on every call holding the 13 codes that generateFile handles. Keys come
     * from FileTypeEnum.toString() and values from getMessage(). Iteration order follows hashing
     * rather than the order of the puts, so a caller needing a stable list must sort it.
     * Supporting a new type means adding it here and adding a matching case in generateFile.
     */
    @Override
    public Map<String, String> getUploadFileType() {

        Map<String, String> uploadFileTypeMap = new HashMap<>();
        uploadFileTypeMap.put(FileTypeEnum.E1.toString(),FileTypeEnum.E1.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E2.toString(),FileTypeEnum.E2.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E6.toString(),FileTypeEnum.E6.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E44.toString(),FileTypeEnum.E44.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E50.toString(),FileTypeEnum.E50.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E51.toString(),FileTypeEnum.E51.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E52.toString(),FileTypeEnum.E52.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E53.toString(),FileTypeEnum.E53.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E54.toString(),FileTypeEnum.E54.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E55.toString(),FileTypeEnum.E55.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E56.toString(),FileTypeEnum.E56.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E57.toString(),FileTypeEnum.E57.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E76.toString(),FileTypeEnum.E76.getMessage());
        return uploadFileTypeMap;
    }

    /**
     * Routes a type code to its generator. The cases are literal strings, so any code not listed
     * returns without doing anything, and a null fileType throws NullPointerException from the
     * string switch. date is forwarded unchanged: null means the current time is the reference,
     * while a non-null value becomes the reference and is also passed on to copyUploadFile as its
     * last argument.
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
            case "E6":
                generateE6File(date);
                break;
            case "E76":
                generateE76File(date);
                break;
            case "E44":
                generateE44File(date);
                break;
            case "E50":
                generateE50File(date);
                break;
            case "E51":
                generateE51File(date);
                break;
            case "E52":
                generateE52File(date);
                break;
            case "E53":
                generateE53File(date);
                break;
            case "E54":
                generateE54File(date);
                break;
            case "E55":
                generateE55File(date);
                break;
            case "E56":
                generateE56File(date);
                break;
            case "E57":
                generateE57File(date);
                break;
        }
    }

    /**
     * E1（DQ）生成
     */
    private void generateE1File(Date date) {

        // The else branch at the end only logs, so when no template is returned no file is written
        // and no data is queried.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败",e);
            }
            // 启用补传
            Date systemDate = new Date();
            // With a date given, the whole window is anchored to that moment instead of the clock,
            // which is how a past run is regenerated.
            if (date != null) {
                systemDate = date;
            }
            // Number of forecast days from system parameter FILE_FORECAST_DAYS, with "3" as the
            // fallback text. It sets how many days after the reference day the data window covers.
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
            try {
                // addDays with 0 keeps the reference day itself, so the file is named after day D
                // while its data starts at D+1.
                Long nameTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 0).getTime());
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());     //D1数据起始时间是D+1日0点
                // Worked example with dqDays 3: the window runs from the start of D+1 to the last
                // time of D+3 minus 15 minutes plus one second. The template's endTime adds one
                // more second before formatting.
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) - 900000L + 1000;
                String fileName = e46UploadFileRuleService.getFileNameRule(electricFieldInfo, "E1", nameTime);
                // Every later step (the forecast query, temp-file creation, merge and upload) sits
                // inside this check, so a name rejected by getFileName leaves this run with no
                // side effects.
                if(getFileName(fileName, "E1")){
                    // 从DB中获取对应时间段的预测数据
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    // Rows keep the order the forecast service returns; unlike E2 there is no sort
                    // here, so the template sees the rows in that order.
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    for (ForecastPowerShortTermHis forecastPowerShortTermHis : forecastPowerShortTermHisList) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        // The date and time are joined by an underscore, so a quarter-hour point
                        // renders as a date followed by "_00:15" and similar.
                        map.put("forecastTime", DateFormatUtils.format(forecastPowerShortTermHis.getForecastTime(), "yyyy-MM-dd_HH:mm"));
                        map.put("ableValue", forecastPowerShortTermHis.getAbleValue());
                        map.put("suCapacity", forecastPowerShortTermHis.getSuCapacity());
                        list.add(map);
                    }

                    // 生成对应文件
                    //文件夹路径
                    File file = super.createTempFile(fileName);
                    //组装模板数据
                    VelocityContext velocityContext = new VelocityContext();
                    // vList, startTime, endTime and sign are the variable names DQ.vm reads.
                    // Renaming any key means editing the template too.
                    velocityContext.put("vList", list);
                    velocityContext.put("startTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));
                    // Adds back one second so the header shows a whole minute, the last time of
                    // D+dqDays minus 15 minutes plus two seconds in total, rather than a value
                    // ending in :59.
                    velocityContext.put("endTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));
                    velocityContext.put("sign", electricFieldInfo.getSign());

                    //模板处理
                    StringWriter writer = new StringWriter();
                    // The merge happens in memory first, so copyUploadFile receives the complete
                    // text together with the temp file and the original date, which may be null.
                    template.merge(velocityContext, writer);

                    // 上报
                    super.copyUploadFile(writer, file, FileTypeEnum.E1.name(), null, date);
                }
            } catch (Exception e) {
                // Any exception thrown inside the try, such as a failed query or merge, is logged
                // here and not rethrown, so generateFile returns normally.
                log.error("文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * E2（CDQ）生成:默认生成16个点,点数取系统参数FILE_CDQ_POINT
     */
    public void generateE2File(Date date) {

        Template template = velocityEngine.getTemplate(vmsPath + "/CDQ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败",e);
            }
            //上报点数
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            // Minutes added to the reference before the first point is chosen, read from
            // CDQ_UP_MIN with "0" as the fallback.
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
                // Integer division always moves to the next multiple of 15 when a date is given.
                // For example 0 becomes 15, 14 becomes 15, 15 becomes 30, and 20 becomes 30.
                cdqUpMin = (cdqUpMin / 15 + 1) * 15;    //补传向上取整15分倍数
            }

            try {
                // The value handed to getMomentTime is the reference plus 15 minutes plus the
                // offset, with a 900000 ms step. For example, 10:07 with offset 0 passes 10:22.
                // The int product cdqUpMin*1000*60 stays within int range only up to 35791
                // minutes.
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 900000L + cdqUpMin * 1000 * 60, 1, 900000L);
                // With 16 points the span is 16 × 900000 = 14,400,000 ms minus one second, so the
                // query's end stays inside the last quarter-hour. cdqPoint*15*60*1000 is int
                // arithmetic and fits only while cdqPoint is at most 2386.
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000;
                // The file-name time is one step before the first data point; for example, a start
                // of 10:30 gives a name time of 10:15.
                Long nameTime = startTime - 900000L;      //文件名时间戳：上报数据起始时刻前15分钟
                String fileName = e46UploadFileRuleService.getFileNameRule(electricFieldInfo, "E2", nameTime);
                if(getFileName(fileName, "E2")){
                    // 从DB中获取对应时间段的预测数据
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    //对list按照预测时间进行排序
                    forecastPowerUltraShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    // The list is built after the sort above, so vList is in ascending forecast
                    // time.
                    List<Map<String, Object>> list = new ArrayList<>();
                    // DecimalFormat rounds with HALF_EVEN by default, and the text goes back into
                    // a BigDecimal with scale 2. For example, 12.3 becomes 12.30.
                    DecimalFormat df = new DecimalFormat("0.00");
                    for (ForecastPowerUltraShortTermHis forecastPowerUltraShortTermHis : forecastPowerUltraShortTermHisList) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("forecastTime", DateFormatUtils.format(forecastPowerUltraShortTermHis.getForecastTime(), "yyyy-MM-dd_HH:mm"));

                        map.put("ableValue", new BigDecimal(df.format(forecastPowerUltraShortTermHis.getAbleValue())));
                        map.put("suCapacity", forecastPowerUltraShortTermHis.getSuCapacity());
                        list.add(map);
                    }

                    // 生成对应文件
                    //文件夹路径
                    File file = super.createTempFile(fileName);
                    //组装模板数据
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("startTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));
                    // endTime - 15 min + 1 s equals start + (cdqPoint - 1) × 15 min, which is the
                    // label of the last point. For example, a start of 10:30 with 16 points shows
                    // 14:15.
                    velocityContext.put("endTime", DateFormatUtils.format(endTime - 900000L + 1000, "yyyy-MM-dd_HH:mm"));
                    velocityContext.put("sign", electricFieldInfo.getSign());

                    //模板处理
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // 上报
                    super.copyUploadFile(writer, file, FileTypeEnum.E2.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            // Without a CDQ template the method only logs; no window is computed and getFileName
            // is never consulted.
            log.error("超短期上报模板不存在!");
        }
    }

    /**
     * E6（QXZ）生成
     */
    public void generateE6File(Date date) {

        Template template = velocityEngine.getTemplate(vmsPath + "/QXZ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败",e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            try {
                Long startTime;
                try {
                    // The moment is taken from the reference minus 5 minutes with a 300000 ms
                    // step, so the data window belongs to the preceding five-minute slot relative
                    // to the reference.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);
                } catch (Exception e) {
                    log.error("气象站文件生成时刻步长错误", e);
                    // If getMomentTime throws, the window falls back to midnight of the reference
                    // day, so the file name then carries 00:05 of that day.
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // A 5-minute window ending one second early. The file name and uploadTime both use
                // endTime + 1000, which equals startTime + 5 minutes.
                Long endTime = startTime + 300000L - 1000;
                String fileName = e46UploadFileRuleService.getFileNameRule(electricFieldInfo, "E6", endTime + 1000);
                if(getFileName(fileName, "E6")){
                    //单站仅可同时上报一台气象站的实时数据
                    List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoRepository.findAll();
                    // When several stations are flagged, the one reported is whichever comes first
                    // in findAll's order. Unflagged stations are ignored entirely.
                    List<WeatherStationInfo> weatherStationInfos = weatherStationInfoList.stream().filter(w->w.getReport()).collect(Collectors.toList());
                    if(!weatherStationInfos.isEmpty()){
                    	Integer uploadWeatherStationId = weatherStationInfos.get(0).getId();
                        // Arguments here are start, end, then the station id, which is a different
                        // order from the wind-tower query in E52.
                        List<WeatherStationStatusData> weatherStationStatusDataList = weatherStationStatusDataRepository.findByTimeBetweenAndEquipmentNo(new Date(startTime), new Date(endTime), uploadWeatherStationId);
                        DecimalFormat df=new DecimalFormat("0.00");
                        // These zero values are placeholders only; both branches below assign all
                        // seven variables.
                        BigDecimal globalR = new BigDecimal(0),
                                directR = new BigDecimal(0),
                                diffuseR = new BigDecimal(0),
                                airT = new BigDecimal(0),
                                p = new BigDecimal(0),
                                rh = new BigDecimal(0),
                                cellT = new BigDecimal(0);
                        if (weatherStationStatusDataList.size() <= 0) {
                            globalR = new BigDecimal(df.format(500 + Math.random() * 500));          //总辐射
                            directR = new BigDecimal(df.format(400 + Math.random() * 100));          //直射辐射
                            diffuseR = globalR.subtract(directR);                                                   //散射辐射
                            airT = new BigDecimal(df.format(8 + Math.random() * 4));                 //环境温度
                            p = new BigDecimal(df.format(800 + Math.random() * 200));                //大气压力
                            rh = new BigDecimal(df.format(30 + Math.random() * 10));                 //湿度
                            cellT = new BigDecimal(df.format(4 + Math.random() * 26));               //电池板表面温度
                        } else {
                            // Only the first row returned for the window is reported; any further
                            // rows in the same five minutes are ignored.
                            WeatherStationStatusData weatherStationStatusData = weatherStationStatusDataList.get(0);
                            globalR = weatherStationStatusData.getGlobalR();          //总辐射
                            directR = weatherStationStatusData.getDirectR();          //直射辐射
                            diffuseR = weatherStationStatusData.getDiffuseR();        //散射辐射
                            airT = weatherStationStatusData.getAirT();                //环境温度
                            p = weatherStationStatusData.getP();                      //大气压力
                            rh = weatherStationStatusData.getRh();                    //湿度
                            cellT = weatherStationStatusData.getCellT();              //电池板表面温度
                        }

                        // 生成对应文件
                        //文件夹路径
                        File file = super.createTempFile(fileName);
                        //组装模板数据
                        VelocityContext velocityContext = new VelocityContext();
                        // compareTo ignores scale, so both -99 and -99.00 match. A matching value
                        // goes to the template as the string "0.00", while every other value stays
                        // a BigDecimal, so the template must print both kinds the same way.
                        velocityContext.put("GlobalR", globalR.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : globalR);
                        velocityContext.put("DirectR", directR.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : directR);
                        velocityContext.put("DiffuseR", diffuseR.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : diffuseR);
                        velocityContext.put("AirT", airT.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : airT);
                        velocityContext.put("P", p.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : p);
                        velocityContext.put("RH", rh.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : rh);
                        velocityContext.put("CellT", cellT.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : cellT);
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        // The shown time is the end of the five-minute slot, matching the
                        // timestamp in the file name.
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));

                        //模板处理
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);

                        // 上报
                        super.copyUploadFile(writer, file, FileTypeEnum.E6.name(), null, date);
                    }else{
                        // With no flagged station nothing is written; this is logged at info
                        // level, whereas E52's matching case logs at error.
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
     * E44（SYB）生成
     */
    public void generateE44File(Date date) {

        Template template = velocityEngine.getTemplate(vmsPath + "/SYB.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败",e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            try {
                Long startTime;
                try {
                    // The same five-minute slot rule as E6, with the same fallback to the
                    // reference day's midnight if the step calculation throws.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);
                } catch (Exception e) {
                    log.error("升压变文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime + 300000L - 1000;
                String fileName = e46UploadFileRuleService.getFileNameRule(electricFieldInfo, "E44", endTime + 1000);
                if(getFileName(fileName, "E44")){
                    // getDate takes only the equipment type, so the window computed above shapes
                    // only the file name and uploadTime, not which readings are returned.
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.BOOSTERSTATION);

                    // 生成对应文件
                    //文件夹路径
                    File file = super.createTempFile(fileName);
                    //组装模板数据
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", map);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    // uploadTime is the slot end, startTime + 5 minutes, the same value given to
                    // the file-name rule.
                    velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));

                    //模板处理
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // 上报
                    super.copyUploadFile(writer, file, FileTypeEnum.E44.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("升压变上报模板不存在!");
        }
    }

    /**
     * E76（FDJZ）生成
     */
    public void generateE76File(Date date) {

        Template template = velocityEngine.getTemplate(vmsPath + "/FDJZ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败",e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            try {
                // The reference time itself goes to getMomentTime with a 15-minute step, with no
                // offset added, unlike E2 and E6.
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 900000L);
                String fileName = e46UploadFileRuleService.getFileNameRule(electricFieldInfo, "E76", startTime);
                if(getFileName(fileName, "E76")){
                    // Wind-turbine real-time values keyed per turbine, passed whole to FDJZ.vm.
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.WINDTURBINE);

                    // 生成对应文件
                    //文件夹路径
                    File file = super.createTempFile(fileName);
                    //组装模板数据
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", map);
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    // The date and time are split into two variables, and the time uses hyphens.
                    // For example, 10:15 renders as "10-15-00".
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));

                    //模板处理
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // 上报
                    super.copyUploadFile(writer, file, FileTypeEnum.E76.name(), null, date);
                }
            } catch (Exception e) {
                log.error("风电机组文件生成失败", e);
            }
        } else {
            log.error("风电机组上报模板不存在!");
        }
    }

    /**
     * E50（SYZ）生成
     */
    public void generateE50File(Date date) {
        // Unlike the other generators, this one stops right away when the station lookup fails,
        // because the station type is needed to pick the template.
        ElectricField electricFieldInfo = null;
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败",e);
            return;
        }
        Template template = null;
        // The station type's text "E1" selects SYZ_GF.vm; any other type selects SYZ_FD.vm. Both
        // templates receive the same variables.
        if(electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")){
            template = velocityEngine.getTemplate(vmsPath + "/SYZ_GF.vm");
        }else {
            template = velocityEngine.getTemplate(vmsPath + "/SYZ_FD.vm");
        }
        if (template != null) {
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            try {
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 900000L);
                String fileName = e46UploadFileRuleService.getFileNameRule(electricFieldInfo, "E50", startTime);
                if(getFileName(fileName, "E50")){
                    // The same booster-station data as E44, rendered with a 15-minute timestamp
                    // instead of the five-minute slot.
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.BOOSTERSTATION);

                    // 生成对应文件
                    //文件夹路径
                    File file = super.createTempFile(fileName);
                    //组装模板数据
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", map);
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));

                    //模板处理
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // 上报
                    super.copyUploadFile(writer, file, FileTypeEnum.E50.name(), null, date);
                }
            } catch (Exception e) {
                log.error("主升压变文件生成失败", e);
            }
        } else {
            log.error("主升压变上报模板不存在!");
        }
    }

    /**
     * E51（AGC_AVC）生成
     */
    public void generateE51File(Date date) {

        Template template = velocityEngine.getTemplate(vmsPath + "/AGC_AVC.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败",e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            try {
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 900000L);
                String fileName = e46UploadFileRuleService.getFileNameRule(electricFieldInfo, "E51", startTime);
                if(getFileName(fileName, "E51")){
                    // AGC/AVC real-time values keyed per equipment, passed whole to AGC_AVC.vm.
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.AGC_AVC);

                    // 生成对应文件
                    //文件夹路径
                    File file = super.createTempFile(fileName);
                    //组装模板数据
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", map);
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));

                    //模板处理
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // 上报
                    super.copyUploadFile(writer, file, FileTypeEnum.E51.name(), null, date);
                }
            } catch (Exception e) {
                log.error("AGC_AVC文件生成失败", e);
            }
        } else {
            log.error("AGC_AVC上报模板不存在!");
        }
    }

    /**
     * E52（ZTXX_FD）生成
     */
    public void generateE52File(Date date) {

        Template template = velocityEngine.getTemplate(vmsPath + "/ZTXX_FD.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败",e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            try {
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 900000L);
                // The 15-minute window minus one second bounds only the wind-tower query below;
                // the station map from getDate is not tied to it.
                Long endTime = startTime + 900000L - 1000;
                String fileName = e46UploadFileRuleService.getFileNameRule(electricFieldInfo, "E52", startTime);
                if(getFileName(fileName, "E52")){
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.POWERSTATION);
                    System.out.println(JSON.toJSONString(map));

                    //单站仅可同时上报一台测风塔的实时数据
                    List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                    // Only towers flagged for reporting are kept, and the first one in findAll's
                    // order is used when several are flagged.
                    List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w->w.getReport()).collect(Collectors.toList());
                    if(!filterWindTowerInfoList.isEmpty()){
                    	Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId(); 
                        // The equipment id comes first here, then start and end, which is a
                        // different order from the weather-station query in E6.
                        List<WindTowerStatusData> windTowerStatusDataList = windTowerStatusDataRepository.findByEquipmentNoAndTimeBetween(uploadWindTowerId, new Date(startTime), new Date(endTime));
                        DecimalFormat df=new DecimalFormat("0.00");
                        if (windTowerStatusDataList.size() <= 0) {
                            WindTowerStatusData windTowerStatusData = new WindTowerStatusData();
                            windTowerStatusData.setWsInst10(new BigDecimal(df.format(1 + Math.random() * 4)));                       //10m轮毂高度风速
                            windTowerStatusData.setWdInst10(new BigDecimal(df.format(9 + Math.random() * 2)));                       //10m轮毂高度风向
                            windTowerStatusData.setWsInst30(new BigDecimal(df.format(6 + Math.random() * 4)));                       //30m轮毂高度风速
                            windTowerStatusData.setWdInst30(new BigDecimal(df.format(70 + Math.random() * 20)));                     //30m轮毂高度风向
                            windTowerStatusData.setWsInst50(new BigDecimal(df.format(10 + Math.random() * 2)));                      //50m轮毂高度风速
                            windTowerStatusData.setWdInst50(new BigDecimal(df.format(140 + Math.random() * 100)));                   //50m轮毂高度风向
                            windTowerStatusData.setWsInst70(new BigDecimal(df.format(10 + Math.random() * 2)));                      //70m轮毂高度风速
                            windTowerStatusData.setWdInst70(new BigDecimal(df.format(220 + Math.random() * 20)));                    //70m轮毂高度风向
                            windTowerStatusData.setWsInstHubHeight(new BigDecimal(df.format(10 + Math.random() * 2)));               //轮毂高度风速
                            windTowerStatusData.setWdInstHubHeight(new BigDecimal(df.format(220 + Math.random() * 20)));             //轮毂高度风向
                            windTowerStatusData.setPaInst(new BigDecimal(df.format(60 + Math.random() * 20)));                       //机位点气压
                            windTowerStatusData.setTInst(new BigDecimal(df.format(10 + Math.random() * 20)));                        //机位点温度
                            windTowerStatusData.setRhInst(new BigDecimal(df.format(40 + Math.random() * 10)));                       //机位点湿度
                            windTowerStatusDataList.add(windTowerStatusData);
                        }

                        // 生成对应文件
                        //文件夹路径
                        File file = super.createTempFile(fileName);
                        //组装模板数据
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("vList", map);
                        // info receives the whole list of tower rows in the window, so when there
                        // are several rows the template decides which of them to print.
                        velocityContext.put("info", windTowerStatusDataList);
                        velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                        velocityContext.put("longitude", electricFieldInfo.getLongitude());
                        velocityContext.put("latitude", electricFieldInfo.getLatitude());
                        velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                        velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));

                        //模板处理
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);

                        // 上报
                        super.copyUploadFile(writer, file, FileTypeEnum.E52.name(), null, date);
                    }else{
                        // Without a flagged tower no file is written, even though the station map
                        // was already fetched.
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
     * E53（ZTXX_GF）生成
     */
    public void generateE53File(Date date) {

        Template template = velocityEngine.getTemplate(vmsPath + "/ZTXX_GF.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败",e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            try {
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 900000L);
                Long endTime = startTime + 900000L - 1000;
                String fileName = e46UploadFileRuleService.getFileNameRule(electricFieldInfo, "E53", startTime);
                if(getFileName(fileName, "E53")){
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.POWERSTATION);
                    // A second map for weather stations goes to the template as qInfo, next to the
                    // power-station map in vList.
                    Map<AbstractEquipmentInfo, Map<String, Object>> qMap = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.WEATHERSTATION);
                    System.out.println(JSON.toJSONString(qMap));
                    // 生成对应文件
                    //文件夹路径
                    File file = super.createTempFile(fileName);
                    //组装模板数据
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", map);
                    velocityContext.put("qInfo", qMap);
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("longitude", electricFieldInfo.getLongitude());
                    velocityContext.put("latitude", electricFieldInfo.getLatitude());
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));

                    //模板处理
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // 上报
                    super.copyUploadFile(writer, file, FileTypeEnum.E53.name(), null, date);
                }
            } catch (Exception e) {
                log.error("总体信息文件生成失败", e);
            }
        } else {
            log.error("ZTXX_GF上报模板不存在!");
        }
    }

    /**
     * E54（TJXX）生成
     */
    public void generateE54File(Date date) {

        Template template = velocityEngine.getTemplate(vmsPath + "/TJXX.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败",e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            try {
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 900000L);
                Long endTime = startTime + 900000L - 1000;
                String fileName = e46UploadFileRuleService.getFileNameRule(electricFieldInfo, "E54", startTime);
                if(getFileName(fileName, "E54")){
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.POWERSTATION);
                    // 生成对应文件
                    //文件夹路径
                    File file = super.createTempFile(fileName);
                    // For a station whose type text is "E1" this counts every inverter; otherwise
                    // it counts every wind turbine. No report-flag filter is applied, which
                    // differs from E56.
                    int size = 0;
                    if(electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")){
                        List<InverterInfo> inverterInfos = inverterInfoService.getAll();
                        size = inverterInfos.size();
                    }else{
                        List<WindTurbineInfo> windTurbineInfos = windTurbineInfoService.getAll();
                        size = windTurbineInfos.size();
                    }
                    //组装模板数据
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("number", size);
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // Only the map's first entry is read. An empty map makes next() throw
                    // NoSuchElementException, which the outer catch logs, so no file is written. A
                    // null value puts 0 into both fields. Otherwise the values come from the keys
                    // "日发电量" and "无功发电量" as they stand.
                    if(map.entrySet().iterator().next().getValue() == null){
                        velocityContext.put("dailyOutPut", 0);
                        velocityContext.put("reactivePower", 0);
                    }else {
                        velocityContext.put("dailyOutPut", map.entrySet().iterator().next().getValue().get("日发电量"));
                        velocityContext.put("reactivePower", map.entrySet().iterator().next().getValue().get("无功发电量"));
                    }
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                    //模板处理
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // 上报
                    super.copyUploadFile(writer, file, FileTypeEnum.E54.name(), null, date);
                }
            } catch (Exception e) {
                log.error("总体信息文件生成失败", e);
            }
        } else {
            log.error("TJXX上报模板不存在!");
        }
    }

    /**
     * E55（NBQ-HLX）生成
     */
    public void generateE55File(Date date) {

        Template template = velocityEngine.getTemplate(vmsPath + "/NBQ-HLX.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败",e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            try {
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 900000L);
                Long endTime = startTime + 900000L - 1000;
                String fileName = e46UploadFileRuleService.getFileNameRule(electricFieldInfo, "E55", startTime);
                if(getFileName(fileName, "E55")){
                    // Inverter real-time values keyed per inverter, passed whole to NBQ-HLX.vm.
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.INVERTER);
                    // 生成对应文件
                    //文件夹路径
                    File file = super.createTempFile(fileName);
                    //组装模板数据
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("vList", map);
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));

                    //模板处理
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // 上报
                    super.copyUploadFile(writer, file, FileTypeEnum.E55.name(), null, date);
                }
            } catch (Exception e) {
                log.error("NBQ-HLX文件生成失败", e);
            }
        } else {
            log.error("NBQ-HLX上报模板不存在!");
        }
    }

    /**
     * E56（DQYC）生成
     */
    private void generateE56File(Date date) {

        Template template = velocityEngine.getTemplate(vmsPath + "/DQYC.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败",e);
            }
            // 启用补传
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            // The same FILE_FORECAST_DAYS parameter as E1 with the same fallback of "3", so both
            // short-term files cover the same number of days.
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
            try {
                // Starts one step later than E1, at D+1 00:15, so the first row is the 00:15 point
                // rather than 00:00.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime()) + 900000L;    //dqyc起始时刻为D+1日 00:15
                // The end is the last time of D+dqDays plus 15 minutes, which takes in the first
                // point after midnight of the following day.
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) + 900000L;
                // startTime minus one day minus 15 minutes lands on the start of the reference day
                // D, for a 24-hour day, so the name carries the same day as E1's.
                String fileName = e46UploadFileRuleService.getFileNameRule(electricFieldInfo, "E56", startTime - 86400000L - 900000L);
                if(getFileName(fileName, "E56")){
                    // 从DB中获取对应时间段的预测数据
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    // Rows carry no timestamps, so the template relies on the order the service
                    // returns them in; no sort is applied here.
                    List<Map<String, Object>> list = new ArrayList();
                    for (ForecastPowerShortTermHis forecastPowerShortTermHis : forecastPowerShortTermHisList) {
                        Map<String, Object> map = new HashMap();
                        map.put("ableValue", forecastPowerShortTermHis.getAbleValue());
                        map.put("suCapacity", forecastPowerShortTermHis.getSuCapacity());
                        list.add(map);
                    }

                    int number = 0;
                    // For a station whose type text is "E1" this counts inverters flagged for
                    // reporting; otherwise it counts wind towers flagged for reporting.
                    if(electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")){
                        List<InverterInfo> inverterInfos = inverterInfoService.getAll();
                        List<InverterInfo> filterInverterInfoList = inverterInfos.stream().filter(w->w.getReport()).collect(Collectors.toList());
                        number = filterInverterInfoList.size();
                    }else{
                        List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                        List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w->w.getReport()).collect(Collectors.toList());
                        number = filterWindTowerInfoList.size();
                    }

                    // 生成对应文件
                    //文件夹路径
                    File file = super.createTempFile(fileName);
                    //模板数据
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("number", number);
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    // The date and time come from startTime, so they show D+1 and "00-15-00".
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));

                    //模板处理
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // 上报
                    super.copyUploadFile(writer, file, FileTypeEnum.E56.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * E57（CDQYC）生成:默认生成16个点,点数取系统参数FILE_CDQ_POINT
     */
    public void generateE57File(Date date) {

        Template template = velocityEngine.getTemplate(vmsPath + "/CDQYC.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败",e);
            }

            //上报点数
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            // The same CDQ_UP_MIN offset and fallback as E2, with the same rounding to the next
            // multiple of 15 when a date is given.
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
                cdqUpMin = (cdqUpMin / 15 + 1) * 15;    //补传向上取整15分倍数
            }

            try {
                // Unlike E2, no extra 15 minutes are added before stepping. For example, 10:07
                // with offset 0 passes 10:07 to getMomentTime with a 900000 ms step.
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + cdqUpMin * 1000 * 60, 1, 900000L);
                // The same span rule as E2: cdqPoint quarter-hours minus one second, and the int
                // product fits only while cdqPoint is at most 2386.
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000;
                // The file name uses the first data point itself, not the point 15 minutes earlier
                // as in E2.
                String fileName = e46UploadFileRuleService.getFileNameRule(electricFieldInfo, "E57", startTime);
                if(getFileName(fileName, "E57")){
                    // 从DB中获取对应时间段的预测数据
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    //对list按照预测时间进行排序
                    forecastPowerUltraShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    // Built after the sort, so the rows are in ascending forecast time even though
                    // no time is written into them.
                    List<Map<String, Object>> list = new ArrayList();
                    DecimalFormat df = new DecimalFormat("0.00");
                    for (ForecastPowerUltraShortTermHis forecastPowerUltraShortTermHis : forecastPowerUltraShortTermHisList) {
                        Map<String, Object> map = new HashMap();
                        // Rounds to two decimals through DecimalFormat's default HALF_EVEN
                        // rounding, the same way as E2.
                        map.put("ableValue", new BigDecimal(df.format(forecastPowerUltraShortTermHis.getAbleValue())));
                        map.put("suCapacity", forecastPowerUltraShortTermHis.getSuCapacity());
                        list.add(map);
                    }

                    // 生成对应文件
                    //文件夹路径
                    File file = super.createTempFile(fileName);
                    //组装模板数据
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    // The date and time come from the first data point, with hyphens in the time,
                    // such as "10-30-00".
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));

                    //模板处理
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // 上报
                    super.copyUploadFile(writer, file, FileTypeEnum.E57.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("超短期上报模板不存在!");
        }
    }

}

/*
 * Builds the E44 set of upload files for one station from a type code. generateFile picks one
 * generator. Each generator reads the station record, works out a time window from the supplied
 * data time or the clock, and asks the inherited getFileName whether to go on. Data then comes
 * from forecast services, equipment repositories, inherited status lookups or the real-time map
 * service, is shaped into lists or maps, and is merged into a Velocity template under vmsPath. The
 * rendered text and a temporary file go to the inherited copyUploadFile, while anInteger,
 * transData and DDtoDMS format single values for the generators.
 */
package com.evravex.ipfcst.fileupload.service.E44;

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
import com.evravex.ipfcst.common.data.repository.InverterInfoRepository;
import com.evravex.ipfcst.common.data.repository.InverterStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTurbineInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTurbineStatusDataRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E44UploadFileRuleService;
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

/**
 * E44标准类文件生成器
 */
@Service
public class E44UploadFileService extends BaseUploadFileService implements IUploadFileService {

    private static final Logger log = LoggerFactory.getLogger(E44UploadFileService.class);

    /**
     * Base folder for every template; each generator appends a file name such as /DQ.vm to it. The
     * value is computed once, when the bean is built, from FileUtil.getResourceBasePath() plus
     * /vms/E44. No method reassigns it, so all generators read the same folder for the life of the
     * bean.
     */
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E44";

    /**
     * Loads each template by the full path vmsPath plus file name. Several generators share one
     * template file; for example DQ.vm serves both the E1 and the E105 generator. A change to such
     * a file therefore changes more than one output type.
     */
    private final VelocityEngine velocityEngine;
    // 短期
    private final ForecastPowerShortTermService forecastPowerShortTermService;
    // 超短期
    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;
    //文件名规则
    private final E44UploadFileRuleService e44UploadFileRuleService;
    // 测风塔信息
    private final WindTowerInfoRepository windTowerInfoRepository;
    // 测风塔数据
    private final WindTowerStatusDataRepository windTowerStatusDataRepository;
    //风电机组
    private final WindTurbineInfoRepository windTurbineInfoRepository;
    // 风电机组数据
    private final WindTurbineStatusDataRepository windTurbineStatusDataRepository;
    //气象站
    private final WeatherStationInfoRepository weatherStationInfoRepository;
    // 气象站数据
    private final WeatherStationStatusDataRepository weatherStationStatusDataRepository;
    // 逆变器
    private final InverterInfoRepository inverterInfoRepository;
    // 逆变器数据
    private final InverterStatusDataRepository inverterStatusDataRepository;

    /**
     * Supplies real-time maps for a given EquipmentTypeEnum: each key is an equipment record and
     * each value a map from measurement name to value. The E108, E111, E112, E213 to E218, E221
     * and E222 generators read from it. Several of them rewrite values inside the returned inner
     * maps before merging, so the maps are treated as owned by the caller once returned.
     */
    private final GetRealTimeDate4GenerateUploadFileService getRealTimeDate4GenerateUploadFileService;

    /**
     * Read only by the E217 generator, to count all wind turbines when the station type string is
     * not E1.
     */
    private final WindTurbineInfoService windTurbineInfoService;
    // 小数点位数
    private final DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Formats with no decimal places, so anInteger turns a status or count such as 2.0 into "2".
     * The neighbouring field df, with two decimals, is used by transData and by the E215 and E220
     * generators. Most generators declare a local df of the same pattern, which hides this field
     * inside them.
     */
    private final DecimalFormat dfz = new DecimalFormat("0");
    // 逆变器
    private InverterInfoService inverterInfoService;

    /**
     * Stores each injected collaborator in its field without checks. The argument order is not the
     * field order: inverterInfoService and windTurbineInfoService come last, after the real-time
     * data service, so a change to the signature must keep each assignment matched by name.
     */
    public E44UploadFileService(VelocityEngine velocityEngine, ForecastPowerShortTermService forecastPowerShortTermService,
                                ForecastPowerUltraShortTermService forecastPowerUltraShortTermService,
                                E44UploadFileRuleService e44UploadFileRuleService,
                                WindTowerInfoRepository windTowerInfoRepository,
                                WindTowerStatusDataRepository windTowerStatusDataRepository,
                                WindTurbineInfoRepository windTurbineInfoRepository,
                                WindTurbineStatusDataRepository windTurbineStatusDataRepository,
                                WeatherStationInfoRepository weatherStationInfoRepository,
                                WeatherStationStatusDataRepository weatherStationStatusDataRepository,
                                InverterInfoRepository inverterInfoRepository,
                                InverterStatusDataRepository inverterStatusDataRepository,
                                GetRealTimeDate4GenerateUploadFileService getRealTimeDate4GenerateUploadFileService,
                                InverterInfoService inverterInfoService, WindTurbineInfoService windTurbineInfoService) {
        this.velocityEngine = velocityEngine;
        this.forecastPowerShortTermService = forecastPowerShortTermService;
        this.forecastPowerUltraShortTermService = forecastPowerUltraShortTermService;
        this.e44UploadFileRuleService = e44UploadFileRuleService;
        this.windTowerInfoRepository = windTowerInfoRepository;
        this.windTowerStatusDataRepository = windTowerStatusDataRepository;
        this.windTurbineInfoRepository = windTurbineInfoRepository;
        this.windTurbineStatusDataRepository = windTurbineStatusDataRepository;
        this.weatherStationInfoRepository = weatherStationInfoRepository;
        this.weatherStationStatusDataRepository = weatherStationStatusDataRepository;
        this.inverterInfoRepository = inverterInfoRepository;
        this.inverterStatusDataRepository = inverterStatusDataRepository;
        this.getRealTimeDate4GenerateUploadFileService = getRealTimeDate4GenerateUploadFileService;
        // inverterInfoService is the one collaborator field that is not final. It is assigned only
        // here and read by the E217 and E219 generators, both through getAll.
        this.inverterInfoService = inverterInfoService;
        this.windTurbineInfoService = windTurbineInfoService;
    }

    /**
     * 各文件生成方法入口
     *
     * @param fileType         文件类型
     * @param dataTime         数据时点
     */
    @Override
    public void generateFile(String fileType, Date dataTime) {
        // Every generator follows the same order: load the template, read the station, pick the
        // time window, ask getFileName whether to build this file, then fill the context, merge
        // and hand off to copyUploadFile. A switch on a null fileType throws NullPointerException.
        // An unknown type does nothing. Failures inside a generator are only logged and never
        // reach the caller.
        switch (fileType) {
            // E1, E105 and E264 share the same next-day short-term window and the same in-place
            // rounding, and differ only in template, type name and log text. E2, E106 and E110
            // compute the ultra-short-term window the same way, and E7 and E266 differ only in
            // template and type name. The dataTime argument is passed through unchanged to
            // whichever generator is chosen.
            case "E1":
                generateE1File(dataTime);
                break;
            case "E2":
                generateE2File(dataTime);
                break;
            case "E7":
                generateE7File(dataTime);
                break;
            case "E9":
                generateE9File(dataTime);
                break;
            case "E105":
                generateE105File(dataTime);
                break;
            case "E106":
                generateE106File(dataTime);
                break;
            case "E107":
                generateE107File(dataTime);
                break;
            case "E108":
                generateE108File(dataTime);
                break;
            case "E109":
                generateE109File(dataTime);
                break;
            case "E110":
                generateE110File(dataTime);
                break;
            case "E111":
                generateE111File(dataTime);
                break;
            case "E112":
                generateE112File(dataTime);
                break;
            case "E213":
                generateE213File(dataTime);
                break;
            case "E214":
                generateE214File(dataTime);
                break;
            case "E215":
                generateE215File(dataTime);
                break;
            case "E216":
                generateE216File(dataTime);
                break;
            case "E217":
                generateE217File(dataTime);
                break;
            case "E218":
                generateE218File(dataTime);
                break;
            case "E219":
                generateE219File(dataTime);
                break;
            case "E220":
                generateE220File(dataTime);
                break;
            case "E221":
                generateE221File(dataTime);
                break;
            case "E222":
                generateE222File(dataTime);
                break;
            case "E264":
                generateE264File(dataTime);
                break;
            case "E265":
                generateE265File(dataTime);
                break;
            case "E266":
                generateE266File(dataTime);
                break;
            // The match is on exact, case-sensitive text, so a code such as e1 or one with
            // surrounding spaces falls here. No file is built and nothing is logged.
            default:
                break;
        }
    }

    /**
     * E44上报类型
     *
     * @return Map<String, String>
     */
    @Override
    public Map<String, String> getUploadFileType() {
        // Lists the same twenty-five type codes the switch in generateFile handles, keyed by each
        // enum constant's toString and valued by its message. A caller that passes one of these
        // keys back to generateFile reaches a generator only while toString yields the same text
        // as the literal case label.
        Map<String, String> uploadFileTypeMap = new HashMap<>();
        uploadFileTypeMap.put(FileTypeEnum.E1.toString(), FileTypeEnum.E1.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E2.toString(), FileTypeEnum.E2.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E7.toString(), FileTypeEnum.E7.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E9.toString(), FileTypeEnum.E9.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E105.toString(), FileTypeEnum.E105.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E106.toString(), FileTypeEnum.E106.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E107.toString(), FileTypeEnum.E107.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E108.toString(), FileTypeEnum.E108.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E109.toString(), FileTypeEnum.E109.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E110.toString(), FileTypeEnum.E110.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E111.toString(), FileTypeEnum.E111.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E112.toString(), FileTypeEnum.E112.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E213.toString(), FileTypeEnum.E213.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E214.toString(), FileTypeEnum.E214.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E215.toString(), FileTypeEnum.E215.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E216.toString(), FileTypeEnum.E216.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E217.toString(), FileTypeEnum.E217.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E218.toString(), FileTypeEnum.E218.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E219.toString(), FileTypeEnum.E219.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E220.toString(), FileTypeEnum.E220.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E221.toString(), FileTypeEnum.E221.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E222.toString(), FileTypeEnum.E222.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E264.toString(), FileTypeEnum.E264.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E265.toString(), FileTypeEnum.E265.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E266.toString(), FileTypeEnum.E266.getMessage());
        // A new HashMap is built on every call, so a caller may change it without affecting later
        // calls. Its iteration order follows hashing, not the order of the puts above.
        return uploadFileTypeMap;
    }

    /**
     * 短期功率预测生成E1文件
     */
    private void generateE1File(Date dataTime) {
        // Loads DQ.vm before anything else is read. The E105 generator uses the same file, so a
        // change to it affects both outputs.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ.vm");
        if (template != null) {
            //场/站信息
            ElectricField electricFieldInfo = null;
            // A BusinessException here is only logged and electricFieldInfo stays null. The first
            // later dereference, for example getSign, throws NullPointerException, which the outer
            // catch logs, so copyUploadFile is never reached in that case.
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // 系统时点
            Date systemDate = new Date();
            //手动触发数据时点不为空，则使用手动触发数据时点
            if (dataTime != null) {
                // A manual run passes dataTime, and every time below is derived from it instead of
                // the clock. A scheduled run passes null and uses the current time. Either way the
                // original dataTime, null or not, is what reaches copyUploadFile.
                systemDate = dataTime;
            }
            // 预测天数
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
            // FILE_FORECAST_DAYS, read just above with "3" as the fallback text, sets how many
            // whole days the window spans. It is read before the try, so a failure while reading
            // it is not caught by this method.
            try {
                // The window opens at the value getDayStartTime returns for the day after
                // systemDate. A run at any hour of day D therefore asks for forecasts from day D+1
                // onward.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                // The end is dqDays whole days later minus one second, so the point exactly dqDays
                // later is not in the range. With 3 days the span is 3 × 86,400,000 = 259,200,000
                // ms, and endTime = startTime + 259,199,000 ms.
                Long endTime = startTime + 24 * 60 * 60 * 1000 * dqDays - 1000L;
                // 获取文件名,并确定文件名是否否为重复生成或第二次生成
                String fileName = e44UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E1.name(), startTime);
                // The file name is built from the window start before anything is queried. Only
                // when the inherited getFileName returns true for that name is the forecast read
                // and the file produced; on false the method ends quietly.
                if (getFileName(fileName, FileTypeEnum.E1.name())) {
                    // Fetches the short-term forecast rows for the window. The list is then sorted
                    // and its entities changed, so the service must return a mutable list; an
                    // unmodifiable one would make sort throw, and the outer catch would end the
                    // run.
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    // Sorting by forecast time fixes the row order in the rendered file, whatever
                    // order the service returns.
                    forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    // This local df hides the field of the same pattern. It formats with two
                    // decimals and the default half-even rounding of DecimalFormat.
                    DecimalFormat df = new DecimalFormat("0.00");
                    for (ForecastPowerShortTermHis forecastPowerShortTerm : forecastPowerShortTermHisList) {
                        // Each ableValue is rounded by formatting to text and parsing back, so the
                        // entity itself now holds the two-decimal value: 12.345 becomes 12.34
                        // under half-even rounding, and 12.355 becomes 12.36.
                        forecastPowerShortTerm.setAbleValue(new BigDecimal(df.format(forecastPowerShortTerm.getAbleValue())));
                    }
                    // The temporary file is created before the context is filled. A failure while
                    // filling it, such as a null station, leaves the file created but never handed
                    // to copyUploadFile.
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerShortTermHisList);
                    // sign and capacity come from the station record read at the start of the
                    // method. A null station fails here, after the temp file already exists.
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // The header uses only the date of startTime with a fixed _00:00 suffix, so it
                    // always names the start of the forecast day rather than the run time.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // Passes the rendered text, the temp file, the type name, a null fourth
                    // argument and the original dataTime to the base class, which handles the
                    // output from here.
                    super.copyUploadFile(writer, file, FileTypeEnum.E1.name(), null, dataTime);
                }
            } catch (Exception e) {
                // Any exception from the window, the query, the merge or the copy ends here and is
                // only logged. The caller sees a normal return and cannot tell that no file was
                // produced.
                log.error("短期文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * 超短期功率预测:生成E2文件
     */
    private void generateE2File(Date dataTime) {
        // Uses CDQ.vm. The E106 and E110 generators repeat the same window logic with their own
        // templates and context keys.
        Template template = velocityEngine.getTemplate(vmsPath + "/CDQ.vm");
        if (template != null) {
            //场/站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // 超短预测点数
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            // 超短期时间偏移(分钟)
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
            // 系统时点
            Date systemDate = new Date();
            //手动触发数据时点不为空，则使用手动触发数据时点
            if (dataTime != null) {
                // For a manual run the offset is raised, by integer division, to the next multiple
                // of 15 strictly above it: 0 becomes 15, 10 becomes 15, 15 becomes 30 and 20
                // becomes 30. The start is therefore computed from a time at least one quarter
                // hour later than a scheduled run with the same setting would use.
                systemDate = dataTime;
                // 手动生成超短期的文件,时点向上取1个15min,以便查到预测值
                cdqUpMin = (cdqUpMin / 15 + 1) * 15;
            }
            try {
                // startTime is declared outside the inner try so that the fallback in the catch
                // can assign it.
                Long startTime;
                try {
                    // 当前系统分钟整数时间(数据起始时间)
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + cdqUpMin * 1000 * 60, 1, 15 * 60 * 1000L);
                } catch (ServiceException e) {
                    // If getMomentTime throws ServiceException, the start falls back to
                    // getDayStartTime of systemDate instead. Any other exception type skips this
                    // fallback and goes to the outer catch, which ends the run.
                    log.error("超短期文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // 预测结束时间
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000L;
                // 获取文件名称
                String fileName = e44UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E2.name(), startTime);
                // 获取文件名,并确定文件名是否否为重复生成或第二次生成
                if (getFileName(fileName, FileTypeEnum.E2.name())) {
                    // The window spans cdqPoint quarter hours minus one second. With the default
                    // 16 points the span is 16 × 900,000 = 14,400,000 ms, so endTime = startTime +
                    // 14,399,000 ms. The rows found in that window are then sorted by forecast
                    // time.
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    forecastPowerUltraShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    DecimalFormat df = new DecimalFormat("0.00");
                    for (ForecastPowerUltraShortTermHis forecastPowerUltraShortTerm : forecastPowerUltraShortTermHisList) {
                        // Rounds ableValue in place to two decimals. Unlike the E110 generator,
                        // suCapacity is left as stored.
                        forecastPowerUltraShortTerm.setAbleValue(new BigDecimal(df.format(forecastPowerUltraShortTerm.getAbleValue())));
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerUltraShortTermHisList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // Unlike the short-term files, the header keeps the time of the start: a
                    // window starting at 10:15 renders as the date followed by _10:15.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E2.name(), null, dataTime);
                }
            } catch (Exception e) {
                log.error("超短期文件生成失败", e);
            }
        } else {
            log.error("超短期上报模板不存在!");
        }
    }

    /**
     * 生成测风塔E7文件
     */
    private void generateE7File(Date dataTime) {
        // Uses CFT.vm. The E266 generator runs the same steps with CFT_ZJJK.vm.
        Template template = velocityEngine.getTemplate(vmsPath + "/CFT.vm");
        if (template != null) {
            //场/站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // 系统时点
            Date systemDate = new Date();
            //手动触发数据时点不为空，则使用手动触发数据时点
            if (dataTime != null) {
                systemDate = dataTime;
            }
            try {
                // 从系统参数获取测风塔高度值
                String cftHeight = super.getSysParameter("cft_height", "10,30,50,100");
                // The heights come from the cft_height parameter, default "10,30,50,100", split on
                // commas with no trimming. A setting of "10, 30" therefore yields the entry " 30",
                // which matches no case in the switch below.
                String[] ints = cftHeight.split(",");
                // This inner try catches any Exception, wider than the ServiceException caught by
                // the forecast generators, so every failure of getMomentTime falls back to the day
                // start.
                Long startTime;
                // Five minutes are subtracted before getMomentTime is called with a five-minute
                // step, so with systemDate at 10:07 the input is 10:02. endTime = startTime +
                // 299,000 ms. The file name and uploadTime both use endTime + 1000, which is
                // exactly startTime plus five minutes.
                try {
                    // 当前系统分钟整数时间（数据起始时间）
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000L, 1, 5 * 60 * 1000L);
                } catch (Exception e) {
                    log.error("测风塔文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // 结束时间比整点提前1秒
                Long endTime = startTime + 5 * 60 * 1000L - 1000L;
                // 获取文件名称
                String fileName = e44UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E7.name(), endTime + 1000L);
                // 获取文件名,并确定文件名是否否为重复生成或第二次生成
                if (getFileName(fileName, FileTypeEnum.E7.name())) {
                    // Loads every wind tower and keeps those whose getReport is true. Only the
                    // first kept tower is used below, so with several reporting towers the order
                    // the repository returns decides which one appears.
                    List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                    List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getReport()).
                            collect(Collectors.toList());
                    // With no reporting tower no file is built. This case is logged at info level,
                    // not as an error.
                    if (!filterWindTowerInfoList.isEmpty()) {
                        List<Map<String, Object>> list = new ArrayList<>();
                        DecimalFormat df = new DecimalFormat("0.00");
                        // 上报测风塔的id
                        Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId();
                        // Reads that tower's status rows inside the five-minute window. Only the
                        // first row returned is used, and it serves every configured height.
                        List<WindTowerStatusData> windTowerStatusDataList = windTowerStatusDataRepository.findByEquipmentNoAndTimeBetween(uploadWindTowerId, new Date(startTime), new Date(endTime));
                        if (windTowerStatusDataList.size() > 0) {
                            // One row supplies temperature, pressure and humidity for every
                            // height. Only the six wind values differ by height.
                            WindTowerStatusData windTowerStatusData = windTowerStatusDataList.get(0);
                            for (int i = 0; i < ints.length; i++) {
                                Map<String, Object> map = new HashMap<>();
                                // gd carries the height text exactly as configured, spaces
                                // included.
                                map.put("gd", ints[i]);
                                map.put("tAve", df.format(windTowerStatusData.getTAve()));
                                map.put("paAve", df.format(windTowerStatusData.getPaAve()));
                                map.put("rhAve", df.format(windTowerStatusData.getRhAve()));
                                // A height not listed here, such as 20, still yields a map with gd
                                // and the three shared averages but none of the six wind keys.
                                switch (ints[i]) {
                                    case "10":
                                        map.put("wsAve", df.format(windTowerStatusData.getWsAve10()));
                                        map.put("wdAve", df.format(windTowerStatusData.getWdAve10()));
                                        map.put("wsSta", df.format(windTowerStatusData.getWsSta10()));
                                        map.put("wsInst", df.format(windTowerStatusData.getWsInst10()));
                                        map.put("wdInst", df.format(windTowerStatusData.getWdInst10()));
                                        map.put("wsMax", df.format(windTowerStatusData.getWsMax10()));
                                        break;
                                    case "30":
                                        map.put("wsAve", df.format(windTowerStatusData.getWsAve30()));
                                        map.put("wdAve", df.format(windTowerStatusData.getWdAve30()));
                                        map.put("wsSta", df.format(windTowerStatusData.getWsSta30()));
                                        map.put("wsInst", df.format(windTowerStatusData.getWsInst30()));
                                        map.put("wdInst", df.format(windTowerStatusData.getWdInst30()));
                                        map.put("wsMax", df.format(windTowerStatusData.getWsMax30()));
                                        break;
                                    case "50":
                                        map.put("wsAve", df.format(windTowerStatusData.getWsAve50()));
                                        map.put("wdAve", df.format(windTowerStatusData.getWdAve50()));
                                        map.put("wsSta", df.format(windTowerStatusData.getWsSta50()));
                                        map.put("wsInst", df.format(windTowerStatusData.getWsInst50()));
                                        map.put("wdInst", df.format(windTowerStatusData.getWdInst50()));
                                        map.put("wsMax", df.format(windTowerStatusData.getWsMax50()));
                                        break;
                                    case "60":
                                        map.put("wsAve", df.format(windTowerStatusData.getWsAve60()));
                                        map.put("wdAve", df.format(windTowerStatusData.getWdAve60()));
                                        map.put("wsSta", df.format(windTowerStatusData.getWsSta60()));
                                        map.put("wsInst", df.format(windTowerStatusData.getWsInst60()));
                                        map.put("wdInst", df.format(windTowerStatusData.getWdInst60()));
                                        map.put("wsMax", df.format(windTowerStatusData.getWsMax60()));
                                        break;
                                    case "70":
                                        map.put("wsAve", df.format(windTowerStatusData.getWsAve70()));
                                        map.put("wdAve", df.format(windTowerStatusData.getWdAve70()));
                                        map.put("wsSta", df.format(windTowerStatusData.getWsSta70()));
                                        map.put("wsInst", df.format(windTowerStatusData.getWsInst70()));
                                        map.put("wdInst", df.format(windTowerStatusData.getWdInst70()));
                                        map.put("wsMax", df.format(windTowerStatusData.getWsMax70()));
                                        break;
                                    case "80":
                                        map.put("wsAve", df.format(windTowerStatusData.getWsAve80()));
                                        map.put("wdAve", df.format(windTowerStatusData.getWdAve80()));
                                        map.put("wsSta", df.format(windTowerStatusData.getWsSta80()));
                                        map.put("wsInst", df.format(windTowerStatusData.getWsInst80()));
                                        map.put("wdInst", df.format(windTowerStatusData.getWdInst80()));
                                        map.put("wsMax", df.format(windTowerStatusData.getWsMax80()));
                                        break;
                                    case "90":
                                        map.put("wsAve", df.format(windTowerStatusData.getWsAve90()));
                                        map.put("wdAve", df.format(windTowerStatusData.getWdAve90()));
                                        map.put("wsSta", df.format(windTowerStatusData.getWsSta90()));
                                        map.put("wsInst", df.format(windTowerStatusData.getWsInst90()));
                                        map.put("wdInst", df.format(windTowerStatusData.getWdInst90()));
                                        map.put("wsMax", df.format(windTowerStatusData.getWsMax90()));
                                        break;
                                    case "100":
                                        map.put("wsAve", df.format(windTowerStatusData.getWsAve100()));
                                        map.put("wdAve", df.format(windTowerStatusData.getWdAve100()));
                                        map.put("wsSta", df.format(windTowerStatusData.getWsSta100()));
                                        map.put("wsInst", df.format(windTowerStatusData.getWsInst100()));
                                        map.put("wdInst", df.format(windTowerStatusData.getWdInst100()));
                                        map.put("wsMax", df.format(windTowerStatusData.getWsMax100()));
                                        break;
                                    case "110":
                                        map.put("wsAve", df.format(windTowerStatusData.getWsAve110()));
                                        map.put("wdAve", df.format(windTowerStatusData.getWdAve110()));
                                        map.put("wsSta", df.format(windTowerStatusData.getWsSta110()));
                                        map.put("wsInst", df.format(windTowerStatusData.getWsInst110()));
                                        map.put("wdInst", df.format(windTowerStatusData.getWdInst110()));
                                        map.put("wsMax", df.format(windTowerStatusData.getWsMax110()));
                                        break;
                                    case "120":
                                        map.put("wsAve", df.format(windTowerStatusData.getWsAve120()));
                                        map.put("wdAve", df.format(windTowerStatusData.getWdAve120()));
                                        map.put("wsSta", df.format(windTowerStatusData.getWsSta120()));
                                        map.put("wsInst", df.format(windTowerStatusData.getWsInst120()));
                                        map.put("wdInst", df.format(windTowerStatusData.getWdInst120()));
                                        map.put("wsMax", df.format(windTowerStatusData.getWsMax120()));
                                        break;
                                }
                                // One map per configured height is added, in the order the
                                // parameter lists them.
                                list.add(map);
                            }
                        } else {
                            // When the window holds no row, each configured height gets "-99" text
                            // for all nine values. The file is still produced, with the same
                            // number of rows as a normal one.
                            for (int i = 0; i < ints.length; i++) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("gd", ints[i]);
                                map.put("wsAve", "-99");
                                map.put("wdAve", "-99");
                                map.put("tAve", "-99");
                                map.put("paAve", "-99");
                                map.put("rhAve", "-99");
                                map.put("wsSta", "-99");
                                map.put("wsInst", "-99");
                                map.put("wdInst", "-99");
                                map.put("wsMax", "-99");
                                list.add(map);
                            }
                        }
                        // Created only after the list is complete, unlike the forecast generators,
                        // though the context below can still fail on a null station.
                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("vList", list);
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        // currentTime is the slot start and uploadTime the slot end, both as
                        // yyyy-MM-dd_HH:mm. A slot starting at 10:00 shows 10:00 and 10:05.
                        velocityContext.put("currentTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E7.name(), null, dataTime);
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
     * 生成风机文件E9
     */
    private void generateE9File(Date dataTime) {
        // Uses FJ.vm and the same five-minute window as the E7 generator. Each turbine's status
        // comes from the base-class lookup by id, not by time, so startTime and endTime only feed
        // the file name and upload time.
        Template template = velocityEngine.getTemplate(vmsPath + "/FJ.vm");
        if (template != null) {
            //场/站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // 系统时点
            Date systemDate = new Date();
            //手动触发数据时点不为空，则使用手动触发数据时点
            if (dataTime != null) {
                systemDate = dataTime;
            }
            try {
                Long startTime;
                try {
                    // 当前系统分钟整数时间（数据起始时间）
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000L, 1, 5 * 60 * 1000L);
                } catch (ServiceException e) {
                    log.error("风机文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime + 5 * 60 * 1000L - 1000L;
                // 获取文件名称
                String fileName = e44UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E9.name(), endTime + 1000L);
                // 获取文件名,并确定文件名是否否为重复生成或第二次生成
                if (getFileName(fileName, FileTypeEnum.E9.name())) {
                    // 获取风机列表
                    List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoRepository.findAll();
                    // Only turbines flagged for reporting are listed, in the order the repository
                    // returns them.
                    List<WindTurbineInfo> filterWindTurbineInfoList = windTurbineInfoList.stream().filter(w -> w.getReport()).
                            collect(Collectors.toList());
                    DecimalFormat df = new DecimalFormat("0.00");
                    // 风机实时数据集合
                    List<Map<String, Object>> fanList = new ArrayList<>();
                    // With no reporting turbine nothing is written, and this is logged at info
                    // level. The check runs only after getFileName has accepted the name.
                    if (!filterWindTurbineInfoList.isEmpty()) {
                        // 给风机实时数据赋值
                        for (WindTurbineInfo windTurbineInfo : filterWindTurbineInfoList) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("name", windTurbineInfo.getName());
                            // sample becomes "1" or "0" from the turbine's Boolean flag.
                            map.put("sample", windTurbineInfo.getSample() ? "1" : "0");
                            map.put("modelNumber", windTurbineInfo.getModelNumber());
                            // Coordinates go through DDtoDMS to degree-minute-second text. A null
                            // coordinate is written as a fixed placeholder text instead.
                            map.put("longitude", windTurbineInfo.getLongitude() == null ? "无" : DDtoDMS(windTurbineInfo.getLongitude()));
                            map.put("latitude", windTurbineInfo.getLatitude() == null ? "无" : DDtoDMS(windTurbineInfo.getLatitude()));
                            // A null result means no status for this turbine. All six values then
                            // fall back to zero text, with status "0".
                            WindTurbineStatusData windTurbineStatusData = super.getWindTurbineStatusData(windTurbineInfo.getId());
                            if (windTurbineStatusData != null) {
                                map.put("status", windTurbineStatusData.getStatus());
                                // A value equal to -99 by compareTo, so -99.00 as well, is written
                                // as "0.00". Active and reactive power are otherwise formatted to
                                // two decimals, while ws, wd and voltage go in as the stored
                                // BigDecimal and are printed however the template renders them.
                                map.put("activePower", windTurbineStatusData.getActivePower().compareTo(new BigDecimal(-99)) == 0 ? "0.00" : df.format(windTurbineStatusData.getActivePower()));
                                map.put("reactivePower", windTurbineStatusData.getReactivePower().compareTo(new BigDecimal(-99)) == 0 ? "0.00" : df.format(windTurbineStatusData.getReactivePower()));
                                map.put("ws", windTurbineStatusData.getWs().compareTo(new BigDecimal(-99)) == 0 ? "0.00" : windTurbineStatusData.getWs());
                                map.put("wd", windTurbineStatusData.getWd().compareTo(new BigDecimal(-99)) == 0 ? "0.00" : windTurbineStatusData.getWd());
                                map.put("voltage", windTurbineStatusData.getVoltage().compareTo(new BigDecimal(-99)) == 0 ? "0.00" : windTurbineStatusData.getVoltage());
                            } else {
                                map.put("status", "0");
                                map.put("activePower", "0.00");
                                map.put("reactivePower", "0.00");
                                map.put("ws", "0.00");
                                map.put("wd", "0.00");
                                map.put("voltage", "0.00");
                            }
                            fanList.add(map);
                        }
                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("vList", fanList);
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        velocityContext.put("capacity", electricFieldInfo.getCapacity());
                        // uploadTime is the slot end, startTime plus five minutes, the same moment
                        // used for the file name.
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E9.name(), null, dataTime);
                    } else {
                        log.info("没有上报的风机,不能生成文件！");
                    }
                }
            } catch (Exception e) {
                log.error("风机文件生成失败", e);
            }
        } else {
            log.error("风机上报模板不存在!");
        }
    }

    /**
     * 广东中调短期功率预测生成E105
     */
    private void generateE105File(Date dataTime) {
        // Matches the E1 generator step for step, including DQ.vm, the dqDays window from the next
        // day's start and the in-place rounding of ableValue.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ.vm");
        if (template != null) {
            //场/站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // 系统时点
            Date systemDate = new Date();
            //手动触发数据时点不为空，则使用手动触发数据时点
            if (dataTime != null) {
                systemDate = dataTime;
            }
            // 预测天数
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
            try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = startTime + 24 * 60 * 60 * 1000 * dqDays - 1000L;
                // 获取文件名,并确定文件名是否否为重复生成或第二次生成
                String fileName = e44UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E105.name(), startTime);
                if (getFileName(fileName, FileTypeEnum.E105.name())) {
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    DecimalFormat df = new DecimalFormat("0.00");
                    for (ForecastPowerShortTermHis forecastPowerShortTerm : forecastPowerShortTermHisList) {
                        forecastPowerShortTerm.setAbleValue(new BigDecimal(df.format(forecastPowerShortTerm.getAbleValue())));
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerShortTermHisList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // Only the E105 type name passed here and to the file-name rule, plus the log
                    // texts, tell this output apart from the E1 file.
                    super.copyUploadFile(writer, file, FileTypeEnum.E105.name(), null, dataTime);
                }
            } catch (Exception e) {
                log.error("广东中调短期wpd文件生成失败", e);
            }
        } else {
            log.error("广东中调短期wpd模板不存在!");
        }
    }

    /**
     * 广东中调超短期功率预测:生成E106文件
     */
    private void generateE106File(Date dataTime) {
        // Uses CDQ_WPD.vm. Otherwise it follows the E2 generator, including the raised offset for
        // manual runs and the ServiceException fallback to the day start.
        Template template = velocityEngine.getTemplate(vmsPath + "/CDQ_WPD.vm");
        if (template != null) {
            //场/站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // 超短预测点数
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            // 超短期时间偏移(分钟)
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
            // 系统时点
            Date systemDate = new Date();
            //手动触发数据时点不为空，则使用手动触发数据时点
            if (dataTime != null) {
                systemDate = dataTime;
                // 手动生成超短期的文件,时点向上取1个15min,以便查到预测值
                cdqUpMin = (cdqUpMin / 15 + 1) * 15;
            }
            try {
                Long startTime;
                try {
                    // 当前系统分钟整数时间(数据起始时间)
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + cdqUpMin * 1000 * 60, 1, 15 * 60 * 1000L);
                } catch (ServiceException e) {
                    log.error("超短期文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // 预测结束时间
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000L;
                // 获取文件名称
                String fileName = e44UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E106.name(), startTime);
                // 获取文件名,并确定文件名是否否为重复生成或第二次生成
                if (getFileName(fileName, FileTypeEnum.E106.name())) {
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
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
                    // The header keeps the quarter-hour start as yyyy-MM-dd_HH:mm, as in the E2
                    // file.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E106.name(), null, dataTime);
                }
            } catch (Exception e) {
                log.error("广东中调超短期wpd文件生成失败", e);
            }
        } else {
            log.error("广东中调超短期wpd上报模板不存在!");
        }
    }


    /**
     * 广东中调生成气象站E107文件
     */
    private void generateE107File(Date dataTime) {
        // Uses QXZ.vm with the five-minute window. It reads the first reporting weather station's
        // rows inside that window.
        Template template = velocityEngine.getTemplate(vmsPath + "/QXZ.vm");
        if (template != null) {
            //场/站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // 系统时点
            Date systemDate = new Date();
            //手动触发数据时点不为空，则使用手动触发数据时点
            if (dataTime != null) {
                systemDate = dataTime;
            }
            try {
                Long startTime;
                try {
                    // 当前系统分钟整数时间（数据起始时间）
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000L, 1, 5 * 60 * 1000L);
                } catch (ServiceException e) {
                    log.error("气象站文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime + 5 * 60 * 1000L - 1000L;
                // 获取文件名称
                String fileName = e44UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E107.name(), endTime + 1000L);
                // 获取文件名,并确定文件名是否否为重复生成或第二次生成
                if (getFileName(fileName, FileTypeEnum.E107.name())) {
                    // 获取气象站列表
                    List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoRepository.findAll();
                    List<WeatherStationInfo> filterWeatherStationInfoList = weatherStationInfoList.stream().filter(w -> w.getReport()).
                            collect(Collectors.toList());
                    // Needs at least one reporting station. Only the first one's id is queried;
                    // any others are ignored.
                    if (filterWeatherStationInfoList.size() > 0) {
                        // This repository method takes the two times before the equipment id, the
                        // reverse of the argument order in the wind tower query.
                        List<WeatherStationStatusData> weatherStationStatusDataList = weatherStationStatusDataRepository.findByTimeBetweenAndEquipmentNo(new Date(startTime), new Date(endTime), filterWeatherStationInfoList.get(0).getId());
                        DecimalFormat df = new DecimalFormat("0.00");
                        // All nine values start at zero, so a window with no row still renders
                        // numbers, written as 0.00.
                        BigDecimal globalR = new BigDecimal(0);
                        BigDecimal directR = new BigDecimal(0);
                        BigDecimal diffuseR = new BigDecimal(0);
                        BigDecimal airT = new BigDecimal(0);
                        BigDecimal cellT = new BigDecimal(0);
                        BigDecimal ws = new BigDecimal(0);
                        BigDecimal wd = new BigDecimal(0);
                        BigDecimal p = new BigDecimal(0);
                        BigDecimal rh = new BigDecimal(0);
                        // 给气象站数据赋值
                        if (weatherStationStatusDataList.size() > 0) {
                            // Only the first row returned for the window is used; later rows are
                            // ignored.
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
                        VelocityContext velocityContext = new VelocityContext();
                        // Each value goes into the context as two-decimal text under its own
                        // top-level key rather than in a list, so the template sees exactly one
                        // station. A null value from the row fails the format and ends the run in
                        // the outer catch.
                        velocityContext.put("GlobalR", df.format(globalR));
                        velocityContext.put("DirectR", df.format(directR));
                        velocityContext.put("DiffuseR", df.format(diffuseR));
                        velocityContext.put("AirT", df.format(airT));
                        velocityContext.put("CellT", df.format(cellT));
                        velocityContext.put("WS", df.format(ws));
                        velocityContext.put("WD", df.format(wd));
                        velocityContext.put("P", df.format(p));
                        velocityContext.put("RH", df.format(rh));
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        velocityContext.put("capacity", electricFieldInfo.getCapacity());
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E107.name(), null, dataTime);
                    } else {
                        // No reporting station is logged at error level, while the wind tower and
                        // turbine generators log the same situation at info level.
                        log.error("没有上报的气象站");
                    }
                }
            } catch (Exception e) {
                log.error("广东中调气象站wpd文件生成失败", e);
            }
        } else {
            log.error("广东中调气象站wpd上报模板不存在!");
        }
    }

    /**
     * 广东中调生成逆变器E108文件
     */
    private void generateE108File(Date dataTime) {
        // Uses NBQ.vm with the five-minute window. Power and voltage come from the real-time
        // inverter map, while status comes from the per-inverter lookup in the base class.
        Template template = velocityEngine.getTemplate(vmsPath + "/NBQ.vm");
        if (template != null) {
            //场/站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // 系统时点
            Date systemDate = new Date();
            //手动触发数据时点不为空，则使用手动触发数据时点
            if (dataTime != null) {
                systemDate = dataTime;
            }
            try {
                Long startTime;
                try {
                    // 当前系统分钟整数时间（数据起始时间）
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000L, 1, 5 * 60 * 1000L);
                } catch (ServiceException e) {
                    log.error("逆变器文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime + 5 * 60 * 1000L - 1000L;
                // 获取文件名称
                String fileName = e44UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E108.name(), endTime + 1000L);
                // 获取文件名,并确定文件名是否否为重复生成或第二次生成
                if (getFileName(fileName, FileTypeEnum.E108.name())) {
                    // 获取逆变器列表
                    List<InverterInfo> inverterInfoList = inverterInfoRepository.findAll();
                    List<InverterInfo> filterInverterInfoList = inverterInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    // The real-time inverter map is fetched once for all inverters, before the
                    // check for reporting ones, so it is read even when none report.
                    Map<AbstractEquipmentInfo, Map<String, Object>> inverterMap = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.INVERTER);
                    if (filterInverterInfoList.size() > 0) {
                        DecimalFormat df = new DecimalFormat("0.00");
                        // 逆变器实时数据集合
                        List<Map<String, Object>> list = new ArrayList<>();
                        for (InverterInfo inverterInfo : filterInverterInfoList) {
                            // The status lookup decides which branch runs and supplies only
                            // status. A non-null result does not itself provide the power values.
                            InverterStatusData inverterStatusData = super.getInverterStatusData(inverterInfo.getId());
                            Map map = new HashMap<String, Object>();
                            map.put("name", inverterInfo.getName());
                            map.put("modelNumber", inverterInfo.getModelNumber());
                            if (inverterStatusData != null) {
                                // Scans every real-time entry for one whose key id equals this
                                // inverter's id. If none matches, activePower, reactivePower and
                                // voltage are simply absent from this inverter's map. With several
                                // matches the last one wins.
                                for (Map.Entry<AbstractEquipmentInfo, Map<String, Object>> m : inverterMap.entrySet()) {
                                    if (inverterInfo.getId().equals(m.getKey().getId())) {
                                        // Values are read by fixed measurement names. df.format
                                        // needs a number, so a missing or non-numeric value throws
                                        // and the outer catch drops the whole file, not just this
                                        // inverter.
                                        map.put("activePower", df.format(m.getValue().get("交流侧有功功率")));
                                        map.put("reactivePower", df.format(m.getValue().get("交流侧无功功率")));
                                        map.put("voltage", df.format(m.getValue().get("交流侧电压Uab")));
                                    }
                                }
                                // status is formatted with two decimals on this path, whereas the
                                // branch with no status writes the plain text "0".
                                map.put("status", df.format(inverterStatusData.getStatus()));
                            } else {
                                map.put("activePower", "0.00");
                                map.put("reactivePower", "0.00");
                                map.put("voltage", "0.00");
                                map.put("status", "0");
                            }
                            list.add(map);
                        }
                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("vList", list);
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        velocityContext.put("capacity", electricFieldInfo.getCapacity());
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E108.name(), null, dataTime);
                    } else {
                        log.error("没有上报的逆变器");
                    }
                }
            } catch (Exception e) {
                log.error("广东中调逆变器wpd文件生成失败", e);
            }
        } else {
            log.error("广东中调逆变器wpd上报模板不存在!");
        }
    }

    /**
     * 广东中调短期功率预测生成E109文件
     */
    private void generateE109File(Date dataTime) {
        // Uses DQYC.vm with the same next-day window as the E1 generator. It passes formatted
        // copies instead of the entities, together with a device count and a sign carrying a GD.
        // prefix.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQYC.vm");
        if (template != null) {
            //场/站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // 系统时点
            Date systemDate = new Date();
            //手动触发数据时点不为空，则使用手动触发数据时点
            if (dataTime != null) {
                systemDate = dataTime;
            }
            // 预测天数
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
            try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = startTime + 24 * 60 * 60 * 1000 * dqDays - 1000L;
                // 获取文件名,并确定文件名是否否为重复生成或第二次生成
                String fileName = e44UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E109.name(), startTime);
                if (getFileName(fileName, FileTypeEnum.E109.name())) {
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    DecimalFormat df = new DecimalFormat("0.00");
                    // Each forecast becomes a map of two-decimal strings for ableValue and
                    // suCapacity. The entities themselves are left unchanged, unlike in the E1
                    // generator.
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (ForecastPowerShortTermHis forecastPowerShortTermHis : forecastPowerShortTermHisList) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("ableValue", df.format(forecastPowerShortTermHis.getAbleValue()));
                        map.put("suCapacity", df.format(forecastPowerShortTermHis.getSuCapacity()));
                        list.add(map);
                    }
                    // number counts reporting inverters when the station type string is E1, and
                    // reporting wind towers otherwise.
                    int number = 0;
                    // Compares the enum's toString with the literal E1. A type whose toString text
                    // differs would take the wind tower branch.
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        //光伏电场
                        List<InverterInfo> inverterInfos = inverterInfoRepository.findAll();
                        List<InverterInfo> filterInverterInfoList = inverterInfos.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                        number = filterInverterInfoList.size();
                    } else {
                        //风电场
                        List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                        List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                        number = filterWindTowerInfoList.size();
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("number", number);
                    // The sign gets the GD. prefix here and in the E110, E111, E112 and E218
                    // files. The other generators use the bare sign or the substation name.
                    velocityContext.put("sign", "GD." + electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // Only the date of startTime is passed; the template receives no time of day.
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E109.name(), null, dataTime);
                }
            } catch (Exception e) {
                log.error("广东中调短期dat文件生成失败", e);
            }
        } else {
            log.error("广东中调短期dat模板不存在!");
        }
    }

    /**
     * 广东中调超短期功率预测生成E110文件
     */
    private void generateE110File(Date dataTime) {
        // Uses CDQYC.vm. The window follows the E2 generator, and both ableValue and suCapacity
        // are rounded in place before the list is handed over.
        Template template = velocityEngine.getTemplate(vmsPath + "/CDQYC.vm");
        if (template != null) {
            //场/站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // 超短预测点数
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            // 超短期时间偏移(分钟)
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
            // 系统时点
            Date systemDate = new Date();
            //手动触发数据时点不为空，则使用手动触发数据时点
            if (dataTime != null) {
                systemDate = dataTime;
                // 手动生成超短期的文件,时点向上取1个15min,以便查到预测值
                cdqUpMin = (cdqUpMin / 15 + 1) * 15;
            }
            try {
                Long startTime;
                try {
                    // 当前系统分钟整数时间(数据起始时间)
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + cdqUpMin * 1000 * 60, 1, 15 * 60 * 1000L);
                } catch (ServiceException e) {
                    log.error("超短期文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // 预测结束时间
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000L;
                // 获取文件名称
                String fileName = e44UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E110.name(), startTime);
                // 获取文件名,并确定文件名是否否为重复生成或第二次生成
                if (getFileName(fileName, FileTypeEnum.E110.name())) {
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    forecastPowerUltraShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    DecimalFormat df = new DecimalFormat("0.00");
                    for (ForecastPowerUltraShortTermHis forecastPowerUltraShortTerm : forecastPowerUltraShortTermHisList) {
                        forecastPowerUltraShortTerm.setAbleValue(new BigDecimal(df.format(forecastPowerUltraShortTerm.getAbleValue())));
                        // suCapacity is rounded the same way as ableValue, so 5.005 becomes 5.00
                        // under half-even rounding.
                        forecastPowerUltraShortTerm.setSuCapacity(new BigDecimal(df.format(forecastPowerUltraShortTerm.getSuCapacity())));
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerUltraShortTermHisList);
                    velocityContext.put("sign", "GD." + electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    // The time is HH:mm of the start with :00 appended, so a 10:15 start renders
                    // as 10:15:00.
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH:mm") + ":00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E110.name(), null, dataTime);
                }
            } catch (Exception e) {
                log.error("广东中调超短期dat文件生成失败", e);
            }
        } else {
            log.error("广东中调超短期dat上报模板不存在!");
        }
    }

    /**
     * 广东中调气象站E111文件
     */
    public void generateE111File(Date dataTime) {
        // Uses ZTXX-QXHJ-TYGZ.vm. The start comes from systemDate on a 15-minute step with no
        // offset and no inner fallback, so an exception from getMomentTime goes straight to the
        // outer catch.
        Template template = velocityEngine.getTemplate(vmsPath + "/ZTXX-QXHJ-TYGZ.vm");
        if (template != null) {
            //场/站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // 系统时点
            Date systemDate = new Date();
            //手动触发数据时点不为空，则使用手动触发数据时点
            if (dataTime != null) {
                systemDate = dataTime;
            }

            try {
                // 当前系统分钟整数时间（数据起始时间）
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000L);
                Long endTime = startTime + 15 * 60 * 1000L - 1000L;
                // 获取文件名称
                String fileName = e44UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E111.name(), startTime);
                // 获取文件名,并确定文件名是否否为重复生成或第二次生成
                if (getFileName(fileName, FileTypeEnum.E111.name())) {
                    DecimalFormat df = new DecimalFormat("0.00");
                    //获取电站实时数据
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.
                            getDate(EquipmentTypeEnum.POWERSTATION);
                    //获取气象站实时数据
                    Map<AbstractEquipmentInfo, Map<String, Object>> qMap = getRealTimeDate4GenerateUploadFileService.
                            getDate(EquipmentTypeEnum.WEATHERSTATION);
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    // Both real-time maps go to the template unchanged, keyed by equipment, and
                    // the template walks them itself.
                    velocityContext.put("vList", map);
                    velocityContext.put("qInfo", qMap);
                    velocityContext.put("sign", "GD." + electricFieldInfo.getSign());
                    // elName uses the bare sign, while sign carries the GD. prefix.
                    velocityContext.put("elName", electricFieldInfo.getSign());
                    // Coordinates are plain two-decimal numbers here, whereas the E216 generator
                    // converts them with DDtoDMS. A null coordinate fails the format and ends the
                    // run in the outer catch.
                    velocityContext.put("longitude", df.format(electricFieldInfo.getLongitude()));
                    velocityContext.put("latitude", df.format(electricFieldInfo.getLatitude()));
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    // The time uses hyphens as HH-mm-ss, so a 10:15 start renders as 10-15-00.
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E111.name(), null, dataTime);
                }
            } catch (Exception e) {
                log.error("广东中调气象站dat文件生成失败", e);
            }
        } else {
            log.error("广东中调气象站dat文件上报模板不存在!");
        }
    }


    /**
     * 广东中调逆变器E112文件
     */
    public void generateE112File(Date dataTime) {
        // Uses NBQ-HLX.vm and passes the real-time inverter map unchanged. The E218 generator does
        // the same with NBQ_HLX.vm.
        Template template = velocityEngine.getTemplate(vmsPath + "/NBQ-HLX.vm");
        if (template != null) {
            //场/站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // 系统时点
            Date systemDate = new Date();
            //手动触发数据时点不为空，则使用手动触发数据时点
            if (dataTime != null) {
                systemDate = dataTime;
            }
            try {
                // 当前系统分钟整数时间（数据起始时间）
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000L);
                Long endTime = startTime + 15 * 60 * 1000L - 1000L;
                // 获取文件名称
                String fileName = e44UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E112.name(), startTime);
                // 获取文件名,并确定文件名是否否为重复生成或第二次生成
                if (getFileName(fileName, FileTypeEnum.E112.name())) {
                    //获取逆变器实时数据
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.
                            getDate(EquipmentTypeEnum.INVERTER);
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("sign", "GD." + electricFieldInfo.getSign());
                    velocityContext.put("elName", electricFieldInfo.getSign());
                    velocityContext.put("vList", map);
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E112.name(), null, dataTime);
                }
            } catch (Exception e) {
                log.error("NBQ-HLX文件生成失败", e);
            }
        } else {
            log.error("NBQ-HLX上报模板不存在!");
        }
    }


    /**
     * 主升压变数据(E213)
     */
    public void generateE213File(Date dataTime) {
        // Unlike the other generators, the station is read before the template, because the
        // template choice depends on the station type.
        ElectricField electricFieldInfo = null;
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
            // Returning here keeps the type check below from ever seeing a null station after a
            // failed lookup.
            return;
        }
        Template template = null;
        // This check sits outside any try; a failed getElectricField has already returned above.
        if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
            // A station whose type string is E1 uses SYZ_GF.vm; every other type uses SYZ_FD.vm.
            template = velocityEngine.getTemplate(vmsPath + "/SYZ_GF.vm");
        } else {
            template = velocityEngine.getTemplate(vmsPath + "/SYZ_FD.vm");
        }
        if (template != null) {

            // 系统时点
            Date systemDate = new Date();
            //手动触发数据时点不为空，则使用手动触发数据时点
            if (dataTime != null) {
                systemDate = dataTime;
            }
            try {
                // 当前系统分钟整数时间（数据起始时间）
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000L);
                // 获取文件名称
                String fileName = e44UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E213.name(), startTime);
                // 获取文件名,并确定文件名是否否为重复生成或第二次生成
                if (getFileName(fileName, FileTypeEnum.E213.name())) {
                    //获取升压站实时数据
                    Map<AbstractEquipmentInfo, Map<String, Object>> boosterMap = getRealTimeDate4GenerateUploadFileService.
                            getDate(EquipmentTypeEnum.BOOSTERSTATION);
                    //获取集电线实时数据
                    Map<AbstractEquipmentInfo, Map<String, Object>> jdxMap = getRealTimeDate4GenerateUploadFileService.
                            getDate(EquipmentTypeEnum.JDX);
                    // Twelve real-time maps are fetched, one per equipment type. Those for QBB,
                    // LLB, CYB, BWD, WGBC and SYZMX go to the template untouched.
                    Map<AbstractEquipmentInfo, Map<String, Object>> qbbMap = getRealTimeDate4GenerateUploadFileService.
                            getDate(EquipmentTypeEnum.QBB);
                    Map<AbstractEquipmentInfo, Map<String, Object>> llbMap = getRealTimeDate4GenerateUploadFileService.
                            getDate(EquipmentTypeEnum.LLB);
                    Map<AbstractEquipmentInfo, Map<String, Object>> cybMap = getRealTimeDate4GenerateUploadFileService.
                            getDate(EquipmentTypeEnum.CYB);
                    Map<AbstractEquipmentInfo, Map<String, Object>> bwdMap = getRealTimeDate4GenerateUploadFileService.
                            getDate(EquipmentTypeEnum.BWD);
                    Map<AbstractEquipmentInfo, Map<String, Object>> wgbcMap = getRealTimeDate4GenerateUploadFileService.
                            getDate(EquipmentTypeEnum.WGBC);
                    //获取断路器实时数据
                    Map<AbstractEquipmentInfo, Map<String, Object>> dlqMap = getRealTimeDate4GenerateUploadFileService.
                            getDate(EquipmentTypeEnum.DLQ);
                    //获取刀闸实时数据
                    Map<AbstractEquipmentInfo, Map<String, Object>> dzMap = getRealTimeDate4GenerateUploadFileService.
                            getDate(EquipmentTypeEnum.DZ);
                    //获取接地刀闸实时数据
                    Map<AbstractEquipmentInfo, Map<String, Object>> jddzMap = getRealTimeDate4GenerateUploadFileService.
                            getDate(EquipmentTypeEnum.JDDZ);
                    //获取等效发电机实时数据
                    Map<AbstractEquipmentInfo, Map<String, Object>> dxfdjMap = getRealTimeDate4GenerateUploadFileService.
                            getDate(EquipmentTypeEnum.DXFDJ);
                    //获取升压站母线实时数据
                    Map<AbstractEquipmentInfo, Map<String, Object>> syzmxMap = getRealTimeDate4GenerateUploadFileService.
                            getDate(EquipmentTypeEnum.SYZMX);

                    // The null-and-empty checks let a type with no equipment skip normalisation
                    // and still reach the template as null or empty.
                    if (boosterMap != null && boosterMap.size() != 0) {
                        for (Map.Entry<AbstractEquipmentInfo, Map<String, Object>> abstractEquipmentInfoMapEntry : boosterMap.entrySet()) {
                            // Each listed status value is rewritten in place through anInteger, so
                            // 1.0 becomes "1". The change is made inside the map the service
                            // returned, and the keys must exist, since a missing key hands null to
                            // anInteger.
                            abstractEquipmentInfoMapEntry.getValue().put("主升压变低压侧有功功率量测状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("主升压变低压侧有功功率量测状态")));
                            abstractEquipmentInfoMapEntry.getValue().put("主升压变低压侧无功功率量测状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("主升压变低压侧无功功率量测状态")));
                            abstractEquipmentInfoMapEntry.getValue().put("主升压变高压侧有功功率量测状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("主升压变高压侧有功功率量测状态")));
                            abstractEquipmentInfoMapEntry.getValue().put("主升压变高压侧无功功率量测状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("主升压变高压侧无功功率量测状态")));
                            abstractEquipmentInfoMapEntry.getValue().put("主升压变主变档位量测状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("主升压变主变档位量测状态")));
                        }
                    }
                    if (dlqMap != null && dlqMap.size() != 0) {
                        for (Map.Entry<AbstractEquipmentInfo, Map<String, Object>> abstractEquipmentInfoMapEntry : dlqMap.entrySet()) {
                            // Circuit-breaker position and its three measurement states are
                            // normalised the same way before the map reaches the template.
                            abstractEquipmentInfoMapEntry.getValue().put("断路器状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("断路器状态")));
                            abstractEquipmentInfoMapEntry.getValue().put("断路器量测状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("断路器量测状态")));
                            abstractEquipmentInfoMapEntry.getValue().put("断路器有功量测状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("断路器有功量测状态")));
                            abstractEquipmentInfoMapEntry.getValue().put("断路器无功量测状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("断路器无功量测状态")));
                        }
                    }
                    if (dzMap != null && dzMap.size() != 0) {
                        for (Map.Entry<AbstractEquipmentInfo, Map<String, Object>> abstractEquipmentInfoMapEntry : dzMap.entrySet()) {
                            abstractEquipmentInfoMapEntry.getValue().put("刀闸状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("刀闸状态")));
                            abstractEquipmentInfoMapEntry.getValue().put("刀闸量测状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("刀闸量测状态")));
                        }
                    }
                    if (jddzMap != null && jddzMap.size() != 0) {
                        for (Map.Entry<AbstractEquipmentInfo, Map<String, Object>> abstractEquipmentInfoMapEntry : jddzMap.entrySet()) {
                            abstractEquipmentInfoMapEntry.getValue().put("接地刀闸状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("接地刀闸状态")));
                            abstractEquipmentInfoMapEntry.getValue().put("接地刀闸量测状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("接地刀闸量测状态")));
                        }
                    }
                    if (dxfdjMap != null && dxfdjMap.size() != 0) {
                        for (Map.Entry<AbstractEquipmentInfo, Map<String, Object>> abstractEquipmentInfoMapEntry : dxfdjMap.entrySet()) {
                            abstractEquipmentInfoMapEntry.getValue().put("等效发电机有功量测状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("等效发电机有功量测状态")));
                            abstractEquipmentInfoMapEntry.getValue().put("等效发电机无功量测状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("等效发电机无功量测状态")));
                        }
                    }
                    if (jdxMap != null && jdxMap.size() != 0) {
                        for (Map.Entry<AbstractEquipmentInfo, Map<String, Object>> abstractEquipmentInfoMapEntry : jdxMap.entrySet()) {
                            abstractEquipmentInfoMapEntry.getValue().put("集电线有功功率量测状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("集电线有功功率量测状态")));
                            abstractEquipmentInfoMapEntry.getValue().put("集电线无功功率量测状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("集电线无功功率量测状态")));
                        }
                    }
                    File file = super.createTempFile(fileName);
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
                    // elName is the substation name, not the sign.
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E213.name(), null, dataTime);
                }
            } catch (Exception e) {
                log.error("主升压变文件生成失败", e);
            }
        } else {
            log.error("主升压变上报模板不存在!");
        }
    }

    /**
     * AGC_AVC文件(E214)
     */
    public void generateE214File(Date dataTime) {
        // Uses AGC_AVC.vm and passes the AGC_AVC real-time map unchanged, together with the enum
        // name of the station type.
        Template template = velocityEngine.getTemplate(vmsPath + "/AGC_AVC.vm");
        if (template != null) {
            //场/站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // 系统时点
            Date systemDate = new Date();
            //手动触发数据时点不为空，则使用手动触发数据时点
            if (dataTime != null) {
                systemDate = dataTime;
            }

            try {
                // 当前系统分钟整数时间（数据起始时间）
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000L);
                // 获取文件名称
                String fileName = e44UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E214.name(), startTime);
                // 获取文件名,并确定文件名是否否为重复生成或第二次生成
                if (getFileName(fileName, FileTypeEnum.E214.name())) {
                    //获取AGC_AVC实时数据
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.
                            getDate(EquipmentTypeEnum.AGC_AVC);
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", map);
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                    // name() is used here while the E217 generator passes toString(); the two
                    // differ only if the enum overrides toString.
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().name());
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E214.name(), null, dataTime);
                }
            } catch (Exception e) {
                log.error("AGC_AVC文件生成失败", e);
            }
        } else {
            log.error("AGC_AVC上报模板不存在!");
        }
    }


    /**
     * 总体信息文件(E215) (风电)
     */
    public void generateE215File(Date dataTime) {
        // Uses ZTXX_FD.vm. It combines the power-station real-time map with one row of wind tower
        // values from the first reporting tower.
        Template template = velocityEngine.getTemplate(vmsPath + "/ZTXX_FD.vm");
        if (template != null) {
            //场/站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // 系统时点
            Date systemDate = new Date();
            //手动触发数据时点不为空，则使用手动触发数据时点
            if (dataTime != null) {
                systemDate = dataTime;
            }

            try {
                // 当前系统分钟整数时间（数据起始时间）
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000L);
                Long endTime = startTime + 15 * 60 * 1000L - 1000L;
                // 获取文件名称
                String fileName = e44UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E215.name(), startTime);
                // 获取文件名,并确定文件名是否否为重复生成或第二次生成
                if (getFileName(fileName, FileTypeEnum.E215.name())) {
                    //获取电站实时数据
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.
                            getDate(EquipmentTypeEnum.POWERSTATION);
                    System.out.println(JSON.toJSONString(map));
                    // 获取测风塔列表
                    List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                    List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getReport()).
                            collect(Collectors.toList());
                    // No reporting tower means no file, and the case is logged at error level.
                    if (!filterWindTowerInfoList.isEmpty()) {
                        // 上报测风塔的id
                        Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId();
                        // The tower's status comes from the base-class lookup by id, not from a
                        // time window.
                        WindTowerStatusData windTowerStatusData = super.getWindTowerStatusData(uploadWindTowerId);
                        // 给测风塔数据赋值
                        if (windTowerStatusData == null) {
                            windTowerStatusData = new WindTowerStatusData();
                            windTowerStatusData.setWsInst10(new BigDecimal(df.format(Math.random() * 4.0 + 1.0)));
                            windTowerStatusData.setWdInst10(new BigDecimal(df.format(Math.random() * 2.0 + 9.0)));
                            windTowerStatusData.setWsInst30(new BigDecimal(df.format(Math.random() * 4.0 + 6.0)));
                            windTowerStatusData.setWdInst30(new BigDecimal(df.format(Math.random() * 20.0 + 70.0)));
                            windTowerStatusData.setWsInst50(new BigDecimal(df.format(Math.random() * 2.0 + 10.0)));
                            windTowerStatusData.setWdInst50(new BigDecimal(df.format(Math.random() * 100.0 + 140.0)));
                            windTowerStatusData.setWsInst70(new BigDecimal(df.format(Math.random() * 2.0 + 10.0)));
                            windTowerStatusData.setWdInst70(new BigDecimal(df.format(Math.random() * 20.0 + 220.0)));
                            windTowerStatusData.setWsInstHubHeight(new BigDecimal(df.format(Math.random() * 2.0 + 10.0)));
                            windTowerStatusData.setWdInstHubHeight(new BigDecimal(df.format(Math.random() * 20.0 + 220.0)));
                            windTowerStatusData.setPaInst(new BigDecimal(df.format(Math.random() * 20.0 + 60.0)));
                            windTowerStatusData.setTInst(new BigDecimal(df.format(Math.random() * 20.0 + 10.0)));
                            windTowerStatusData.setRhInst(new BigDecimal(df.format(Math.random() * 10.0 + 40.0)));
                        }

                        // The tower values are wrapped in a one-element list under info, so the
                        // template loop runs exactly once.
                        List<Map<String, Object>> windTowerStatusDataMapList = new ArrayList<>();
                        Map<String, Object> wMap = new HashMap<>();
                        // Each value passes through transData, so -99 is written as "-99" and any
                        // other value with two decimals.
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
                        // Counts in every power-station entry are rewritten in place as
                        // whole-number text via anInteger; for example 12.0 becomes "12".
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
                        //电站
                        velocityContext.put("vList", map);
                        //测风塔
                        velocityContext.put("info", windTowerStatusDataMapList);
                        velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                        // Coordinates are passed as stored, without DDtoDMS and without rounding.
                        velocityContext.put("longitude", electricFieldInfo.getLongitude());
                        velocityContext.put("latitude", electricFieldInfo.getLatitude());
                        velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                        velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E215.name(), null, dataTime);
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
     * 总体信息文件(E216) (光伏)
     */
    public void generateE216File(Date dataTime) {
        // Uses ZTXX_GF.vm and passes the power-station and weather-station maps unchanged.
        Template template = velocityEngine.getTemplate(vmsPath + "/ZTXX_GF.vm");
        if (template != null) {
            //场/站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // 系统时点
            Date systemDate = new Date();
            //手动触发数据时点不为空，则使用手动触发数据时点
            if (dataTime != null) {
                systemDate = dataTime;
            }

            try {
                // 当前系统分钟整数时间（数据起始时间）
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000L);
                Long endTime = startTime + 15 * 60 * 1000L - 1000L;
                // 获取文件名称
                String fileName = e44UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E216.name(), startTime);
                // 获取文件名,并确定文件名是否否为重复生成或第二次生成
                if (getFileName(fileName, FileTypeEnum.E216.name())) {
                    //获取电站实时数据
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.
                            getDate(EquipmentTypeEnum.POWERSTATION);
                    //获取气象站实时数据
                    Map<AbstractEquipmentInfo, Map<String, Object>> qMap = getRealTimeDate4GenerateUploadFileService.
                            getDate(EquipmentTypeEnum.WEATHERSTATION);
                    System.out.println(JSON.toJSONString(qMap));
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    //电站
                    velocityContext.put("vList", map);
                    //气象站
                    velocityContext.put("qInfo", qMap);
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    // Coordinates are turned into doubles and then into degree-minute-second text
                    // by DDtoDMS. A null coordinate becomes the placeholder text.
                    velocityContext.put("longitude", electricFieldInfo.getLongitude() == null ? "无" : DDtoDMS(Double.valueOf(electricFieldInfo.getLongitude().doubleValue())));
                    velocityContext.put("latitude", electricFieldInfo.getLatitude() == null ? "无" : DDtoDMS(Double.valueOf(electricFieldInfo.getLatitude().doubleValue())));
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E216.name(), null, dataTime);
                }
            } catch (Exception e) {
                log.error("总体信息文件生成失败", e);
            }
        } else {
            log.error("ZTXX_GF上报模板不存在!");
        }
    }


    /**
     * 统计数据文件(E217)
     */
    public void generateE217File(Date dataTime) {
        // Uses TJXX.vm. It reports station totals taken from the first power-station entry, plus
        // equipment counts.
        Template template = velocityEngine.getTemplate(vmsPath + "/TJXX.vm");
        if (template != null) {
            //场/站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // 系统时点
            Date systemDate = new Date();
            //手动触发数据时点不为空，则使用手动触发数据时点
            if (dataTime != null) {
                systemDate = dataTime;
            }

            try {
                // 当前系统分钟整数时间（数据起始时间）
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000L);
                Long endTime = startTime + 15 * 60 * 1000L - 1000L;
                // 获取文件名称
                String fileName = e44UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E217.name(), startTime);
                // 获取文件名,并确定文件名是否否为重复生成或第二次生成
                if (getFileName(fileName, FileTypeEnum.E217.name())) {
                    //获取电站实时数据
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.
                            getDate(EquipmentTypeEnum.POWERSTATION);
                    //获取FZ实时数据
                    Map<AbstractEquipmentInfo, Map<String, Object>> fzMap = getRealTimeDate4GenerateUploadFileService.
                            getDate(EquipmentTypeEnum.FZ);
                    File file = super.createTempFile(fileName);

                    // size counts every inverter or every wind turbine the services return,
                    // without the report filter that the E109 and E219 generators apply.
                    int size = 0;
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        //光伏电站
                        List<InverterInfo> inverterInfos = inverterInfoService.getAll();
                        size = inverterInfos.size();
                    } else {
                        //风电电站
                        List<WindTurbineInfo> windTurbineInfos = windTurbineInfoService.getAll();
                        size = windTurbineInfos.size();
                    }
                    VelocityContext velocityContext = new VelocityContext();
                    //电站
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("number", size);
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // Only the first entry of the power-station map is read. An empty map makes
                    // next() throw NoSuchElementException, which the outer catch logs, so no file
                    // is written.
                    if (map.entrySet().iterator().next().getValue() == null) {
                        // With a null inner map, dailyOutPut, reactivePower and boxNum are set to
                        // 0, and activePower and ablePower are left unset.
                        velocityContext.put("dailyOutPut", 0);
                        velocityContext.put("reactivePower", 0);
                        velocityContext.put("boxNum", 0);
                    } else {
                        // Otherwise reactive, active and available power come from fixed
                        // measurement names, and boxNum is the number of FZ entries. dailyOutPut
                        // is not set on this path.
                        velocityContext.put("reactivePower", map.entrySet().iterator().next().getValue().get("全站无功功率"));
                        velocityContext.put("activePower", map.entrySet().iterator().next().getValue().get("全站有功功率"));
                        velocityContext.put("ablePower", map.entrySet().iterator().next().getValue().get("可用功率"));
                        velocityContext.put("boxNum", fzMap.entrySet().size());
                    }
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                    // The template receives toString of the station type, the same text the E1
                    // check above compares.
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().toString());
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E217.name(), null, dataTime);
                }
            } catch (Exception e) {
                log.error("总体信息文件生成失败", e);
            }
        } else {
            log.error("TJXX上报模板不存在!");
        }
    }


    /**
     * 逆变器数据(E218)
     */
    public void generateE218File(Date dataTime) {
        // Uses NBQ_HLX.vm. The steps match the E112 generator, which uses NBQ-HLX.vm, so the two
        // outputs differ only through their templates and type names.
        Template template = velocityEngine.getTemplate(vmsPath + "/NBQ_HLX.vm");
        if (template != null) {
            //场/站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // 系统时点
            Date systemDate = new Date();
            //手动触发数据时点不为空，则使用手动触发数据时点
            if (dataTime != null) {
                systemDate = dataTime;
            }
            try {
                // 当前系统分钟整数时间（数据起始时间）
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000L);
                Long endTime = startTime + 15 * 60 * 1000L - 1000L;
                // 获取文件名称
                String fileName = e44UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E218.name(), startTime);
                // 获取文件名,并确定文件名是否否为重复生成或第二次生成
                if (getFileName(fileName, FileTypeEnum.E218.name())) {
                    //获取逆变器实时数据
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.
                            getDate(EquipmentTypeEnum.INVERTER);
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("sign", "GD." + electricFieldInfo.getSign());
                    velocityContext.put("elName", electricFieldInfo.getSign());
                    velocityContext.put("vList", map);
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E218.name(), null, dataTime);
                }
            } catch (Exception e) {
                log.error("NBQ-HLX文件生成失败", e);
            }
        } else {
            log.error("NBQ-HLX上报模板不存在!");
        }
    }

    /**
     * 箱变数据(E222)
     */
    public void generateE222File(Date dataTime) {
        // Uses XB_FZ.vm and passes the FZ and XB real-time maps unchanged, with the substation
        // name and the quarter-hour start.
        Template template = velocityEngine.getTemplate(vmsPath + "/XB_FZ.vm");
        if (template != null) {
            //场/站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // 系统时点
            Date systemDate = new Date();
            //手动触发数据时点不为空，则使用手动触发数据时点
            if (dataTime != null) {
                systemDate = dataTime;
            }
            try {
                // 当前系统分钟整数时间（数据起始时间）
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000L);
                Long endTime = startTime + 15 * 60 * 1000L - 1000L;
                // 获取文件名称
                String fileName = e44UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E222.name(), startTime);
                // 获取文件名,并确定文件名是否否为重复生成或第二次生成
                if (getFileName(fileName, FileTypeEnum.E222.name())) {
                    //获取FZ实时数据
                    Map<AbstractEquipmentInfo, Map<String, Object>> fzMap = getRealTimeDate4GenerateUploadFileService.
                            getDate(EquipmentTypeEnum.FZ);
                    //箱变实时数据
                    Map<AbstractEquipmentInfo, Map<String, Object>> xbMap = getRealTimeDate4GenerateUploadFileService.
                            getDate(EquipmentTypeEnum.XB);
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("fzMap", fzMap);
                    velocityContext.put("xbMap", xbMap);
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E222.name(), null, dataTime);
                }
            } catch (Exception e) {
                log.error("XB_FZ文件生成失败", e);
            }
        } else {
            log.error("XB_FZ上报模板不存在!");
        }
    }

    /**
     * 短期功率预测(E219)
     */
    private void generateE219File(Date dataTime) {
        // Uses DQ_YC.vm. The window is a quarter hour later than the E1 window, and the rows are
        // passed unsorted and unrounded.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ_YC.vm");
        if (template != null) {
            //场/站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // 系统时点
            Date systemDate = new Date();
            //手动触发数据时点不为空，则使用手动触发数据时点
            if (dataTime != null) {
                systemDate = dataTime;
            }
            // 预测天数
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
            try {
                // The start is 15 minutes after the value getDayStartTime gives for the day after
                // systemDate.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime()) + 15 * 60 * 1000L;//起始时间
                // The end is the value getDayLastTime gives for systemDate plus dqDays days, plus
                // 15 minutes. With dqDays 3 it therefore runs a quarter hour past the last time of
                // day D+3.
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) + 15 * 60 * 1000L;//结束时间
                // 获取文件名,并确定文件名是否否为重复生成或第二次生成
                String fileName = e44UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E219.name(), startTime - 60 * 60 * 24 * 1000L - 15 * 60 * 1000L);
                // The name time is startTime minus one day and 15 minutes, which equals
                // getDayStartTime of the next day minus one day. The name is tied to the day
                // before the data starts.
                if (getFileName(fileName, FileTypeEnum.E219.name())) {
                    // Rows are used in the order the service returns them; there is no sort here.
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (ForecastPowerShortTermHis forecastPowerShortTermHis : forecastPowerShortTermHisList) {
                        Map<String, Object> map = new HashMap<>();
                        // ableValue and suCapacity are put in as stored, without rounding.
                        map.put("ableValue", forecastPowerShortTermHis.getAbleValue());
                        map.put("suCapacity", forecastPowerShortTermHis.getSuCapacity());
                        list.add(map);
                    }
                    int number = 0;
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        //光伏电场
                        List<InverterInfo> inverterInfos = inverterInfoService.getAll();
                        List<InverterInfo> filterInverterInfoList = inverterInfos.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                        number = filterInverterInfoList.size();
                    } else {
                        //风电场
                        List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                        List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                        number = filterWindTowerInfoList.size();
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("number", number);
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    // date and time come from startTime, so the header shows the first quarter
                    // hour after midnight, not midnight.
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E219.name(), null, dataTime);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * 超短期功率预测(E220)
     */
    public void generateE220File(Date dataTime) {
        // Uses CDQ_YC.vm. The start is one quarter hour after the offset time, and the file name
        // uses the quarter hour before the start.
        Template template = velocityEngine.getTemplate(vmsPath + "/CDQ_YC.vm");
        if (template != null) {
            //场/站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // 超短预测点数
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            // 超短期时间偏移(分钟)
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
            // 系统时点
            Date systemDate = new Date();
            //手动触发数据时点不为空，则使用手动触发数据时点
            if (dataTime != null) {
                // For a manual run the offset is subtracted here and added back below, so
                // getMomentTime receives dataTime plus 15 minutes. A scheduled run passes the
                // current time plus 15 minutes plus CDQ_UP_MIN.
                systemDate = new Date(dataTime.getTime() - cdqUpMin * 1000 * 60);
            }
            // There is no inner fallback, so an exception from getMomentTime ends the run in the
            // outer catch.
            try {
                // 当前系统分钟整数时间(数据起始时间)
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 15 * 60 * 1000L + cdqUpMin * 1000 * 60, 1, 15 * 60 * 1000L);
                // 预测结束时间
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000L;
                // 获取文件名称
                String fileName = e44UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E220.name(), startTime - 60 * 15 * 1000L);
                // 获取文件名,并确定文件名是否否为重复生成或第二次生成
                if (getFileName(fileName, FileTypeEnum.E220.name())) {
                    // With 16 points the window is 14,399,000 ms long, as in the E2 generator.
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    forecastPowerUltraShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (ForecastPowerUltraShortTermHis forecastPowerUltraShortTermHis : forecastPowerUltraShortTermHisList) {
                        Map<String, Object> map = new HashMap<>();
                        // ableValue is rounded through the df field into a new BigDecimal, and
                        // suCapacity is passed as stored. The entities themselves are not changed.
                        map.put("ableValue", new BigDecimal(df.format(forecastPowerUltraShortTermHis.getAbleValue())));
                        map.put("suCapacity", forecastPowerUltraShortTermHis.getSuCapacity());
                        list.add(map);
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E220.name(), null, dataTime);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("超短期上报模板不存在!");
        }
    }


    /**
     * 风电机组(E221)
     */
    public void generateE221File(Date dataTime) {
        // Uses FDJZ.vm and passes the wind turbine real-time map after rewriting each status as
        // whole-number text.
        Template template = velocityEngine.getTemplate(vmsPath + "/FDJZ.vm");
        if (template != null) {
            //场/站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // 系统时点
            Date systemDate = new Date();
            //手动触发数据时点不为空，则使用手动触发数据时点
            if (dataTime != null) {
                systemDate = dataTime;
            }

            try {
                // 当前系统分钟整数时间（数据起始时间）
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000L);
                // 获取文件名称
                String fileName = e44UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E221.name(), startTime);
                // 获取文件名,并确定文件名是否否为重复生成或第二次生成
                if (getFileName(fileName, FileTypeEnum.E221.name())) {
                    //获取风机实时数据
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.
                            getDate(EquipmentTypeEnum.WINDTURBINE);
                    // The map is iterated directly. A null map throws NullPointerException, which
                    // the outer catch logs, so no file is written.
                    for (Map.Entry<AbstractEquipmentInfo, Map<String, Object>> abstractEquipmentInfoMapEntry : map.entrySet()) {
                        abstractEquipmentInfoMapEntry.getValue().put("风机状态", anInteger(abstractEquipmentInfoMapEntry.getValue().get("风机状态")));
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    //风机
                    velocityContext.put("vList", map);
                    velocityContext.put("elName", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(startTime, "HH-mm-ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E221.name(), null, dataTime);
                }
            } catch (Exception e) {
                log.error("风电机组文件生成失败", e);
            }
        } else {
            log.error("风电机组上报模板不存在!");
        }
    }

    /**
     * 广东湛江集控短期功率预测(E264)
     */
    private void generateE264File(Date dataTime) {
        // Uses DQ_ZJJK.vm. Otherwise it uses the same steps, window and in-place rounding as the
        // E1 generator.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ_ZJJK.vm");
        if (template != null) {
            //场/站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // 系统时点
            Date systemDate = new Date();
            //手动触发数据时点不为空，则使用手动触发数据时点
            if (dataTime != null) {
                systemDate = dataTime;
            }
            // 预测天数
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
            try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = startTime + 24 * 60 * 60 * 1000 * dqDays - 1000L;
                // 获取文件名,并确定文件名是否否为重复生成或第二次生成
                String fileName = e44UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E264.name(), startTime);
                if (getFileName(fileName, FileTypeEnum.E264.name())) {
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    DecimalFormat df = new DecimalFormat("0.00");
                    for (ForecastPowerShortTermHis forecastPowerShortTerm : forecastPowerShortTermHisList) {
                        forecastPowerShortTerm.setAbleValue(new BigDecimal(df.format(forecastPowerShortTerm.getAbleValue())));
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerShortTermHisList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E264.name(), null, dataTime);
                }
            } catch (Exception e) {
                log.error("广东湛江集控短期文件生成失败", e);
            }
        } else {
            log.error("广东湛江集控短期上报模板不存在!");
        }
    }

    /**
     * 广东湛江集控超短期功率预测(E265)
     */
    private void generateE265File(Date dataTime) {
        // Uses CDQ_ZJJK.vm. The start is computed from a 15-minute step with the ServiceException
        // fallback to the day start, as in the E2 generator.
        Template template = velocityEngine.getTemplate(vmsPath + "/CDQ_ZJJK.vm");
        if (template != null) {
            //场/站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // 超短预测点数
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            // 超短期时间偏移(分钟)
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
            // 系统时点
            Date systemDate = new Date();
            //手动触发数据时点不为空，则使用手动触发数据时点
            if (dataTime != null) {
                // The offset is subtracted here and added back below, so for a manual run
                // getMomentTime receives dataTime itself. The E2 generator instead raises the
                // offset to the next multiple of 15.
                systemDate = new Date(dataTime.getTime() - cdqUpMin * 1000 * 60);
            }
            try {
                Long startTime;
                try {
                    // 当前系统分钟整数时间(数据起始时间)
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + cdqUpMin * 1000 * 60, 1, 15 * 60 * 1000L);
                } catch (ServiceException e) {
                    log.error("超短期文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // 预测结束时间
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000L;
                // 获取文件名称
                String fileName = e44UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E265.name(), startTime);
                // 获取文件名,并确定文件名是否否为重复生成或第二次生成
                if (getFileName(fileName, FileTypeEnum.E265.name())) {
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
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
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E265.name(), null, dataTime);
                }
            } catch (Exception e) {
                log.error("广东湛江集控超短期文件生成失败", e);
            }
        } else {
            log.error("广东湛江集控超短期上报模板不存在!");
        }
    }

    /**
     * 生成广东湛江集控测风塔E266文件
     */
    private void generateE266File(Date dataTime) {
        // Uses CFT_ZJJK.vm. The heights, window, tower choice and -99 rows follow the E7
        // generator.
        Template template = velocityEngine.getTemplate(vmsPath + "/CFT_ZJJK.vm");
        if (template != null) {
            //场/站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // 系统时点
            Date systemDate = new Date();
            //手动触发数据时点不为空，则使用手动触发数据时点
            if (dataTime != null) {
                systemDate = dataTime;
            }
            try {
                // 从系统参数获取测风塔高度值
                String cftHeight = super.getSysParameter("cft_height", "10,30,50,100");
                // Heights are split on commas with no trimming, so an entry with spaces matches no
                // case below and gets no wind keys.
                String[] ints = cftHeight.split(",");
                Long startTime;
                try {
                    // 当前系统分钟整数时间（数据起始时间）
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000L, 1, 5 * 60 * 1000L);
                } catch (Exception e) {
                    log.error("测风塔文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // 结束时间比整点提前1秒
                Long endTime = startTime + 5 * 60 * 1000L - 1000L;
                // 获取文件名称
                String fileName = e44UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E266.name(), endTime + 1000L);
                // 获取文件名,并确定文件名是否否为重复生成或第二次生成
                if (getFileName(fileName, FileTypeEnum.E266.name())) {
                    List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                    List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getReport()).
                            collect(Collectors.toList());
                    if (!filterWindTowerInfoList.isEmpty()) {
                        List<Map<String, Object>> list = new ArrayList<>();
                        DecimalFormat df = new DecimalFormat("0.00");
                        // 上报测风塔的id
                        Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId();
                        // Only the first reporting tower's rows inside the five-minute window are
                        // read, and only the first row is used.
                        List<WindTowerStatusData> windTowerStatusDataList = windTowerStatusDataRepository.findByEquipmentNoAndTimeBetween(uploadWindTowerId, new Date(startTime), new Date(endTime));
                        if (windTowerStatusDataList.size() > 0) {
                            WindTowerStatusData windTowerStatusData = windTowerStatusDataList.get(0);
                            for (int i = 0; i < ints.length; i++) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("gd", ints[i]);
                                map.put("tAve", df.format(windTowerStatusData.getTAve()));
                                map.put("paAve", df.format(windTowerStatusData.getPaAve()));
                                map.put("rhAve", df.format(windTowerStatusData.getRhAve()));
                                switch (ints[i]) {
                                    case "10":
                                        map.put("wsAve", df.format(windTowerStatusData.getWsAve10()));
                                        map.put("wdAve", df.format(windTowerStatusData.getWdAve10()));
                                        map.put("wsSta", df.format(windTowerStatusData.getWsSta10()));
                                        map.put("wsInst", df.format(windTowerStatusData.getWsInst10()));
                                        map.put("wdInst", df.format(windTowerStatusData.getWdInst10()));
                                        map.put("wsMax", df.format(windTowerStatusData.getWsMax10()));
                                        break;
                                    case "30":
                                        map.put("wsAve", df.format(windTowerStatusData.getWsAve30()));
                                        map.put("wdAve", df.format(windTowerStatusData.getWdAve30()));
                                        map.put("wsSta", df.format(windTowerStatusData.getWsSta30()));
                                        map.put("wsInst", df.format(windTowerStatusData.getWsInst30()));
                                        map.put("wdInst", df.format(windTowerStatusData.getWdInst30()));
                                        map.put("wsMax", df.format(windTowerStatusData.getWsMax30()));
                                        break;
                                    case "50":
                                        map.put("wsAve", df.format(windTowerStatusData.getWsAve50()));
                                        map.put("wdAve", df.format(windTowerStatusData.getWdAve50()));
                                        map.put("wsSta", df.format(windTowerStatusData.getWsSta50()));
                                        map.put("wsInst", df.format(windTowerStatusData.getWsInst50()));
                                        map.put("wdInst", df.format(windTowerStatusData.getWdInst50()));
                                        map.put("wsMax", df.format(windTowerStatusData.getWsMax50()));
                                        break;
                                    case "60":
                                        map.put("wsAve", df.format(windTowerStatusData.getWsAve60()));
                                        map.put("wdAve", df.format(windTowerStatusData.getWdAve60()));
                                        map.put("wsSta", df.format(windTowerStatusData.getWsSta60()));
                                        map.put("wsInst", df.format(windTowerStatusData.getWsInst60()));
                                        map.put("wdInst", df.format(windTowerStatusData.getWdInst60()));
                                        map.put("wsMax", df.format(windTowerStatusData.getWsMax60()));
                                        break;
                                    case "70":
                                        map.put("wsAve", df.format(windTowerStatusData.getWsAve70()));
                                        map.put("wdAve", df.format(windTowerStatusData.getWdAve70()));
                                        map.put("wsSta", df.format(windTowerStatusData.getWsSta70()));
                                        map.put("wsInst", df.format(windTowerStatusData.getWsInst70()));
                                        map.put("wdInst", df.format(windTowerStatusData.getWdInst70()));
                                        map.put("wsMax", df.format(windTowerStatusData.getWsMax70()));
                                        break;
                                    case "80":
                                        map.put("wsAve", df.format(windTowerStatusData.getWsAve80()));
                                        map.put("wdAve", df.format(windTowerStatusData.getWdAve80()));
                                        map.put("wsSta", df.format(windTowerStatusData.getWsSta80()));
                                        map.put("wsInst", df.format(windTowerStatusData.getWsInst80()));
                                        map.put("wdInst", df.format(windTowerStatusData.getWdInst80()));
                                        map.put("wsMax", df.format(windTowerStatusData.getWsMax80()));
                                        break;
                                    case "90":
                                        map.put("wsAve", df.format(windTowerStatusData.getWsAve90()));
                                        map.put("wdAve", df.format(windTowerStatusData.getWdAve90()));
                                        map.put("wsSta", df.format(windTowerStatusData.getWsSta90()));
                                        map.put("wsInst", df.format(windTowerStatusData.getWsInst90()));
                                        map.put("wdInst", df.format(windTowerStatusData.getWdInst90()));
                                        map.put("wsMax", df.format(windTowerStatusData.getWsMax90()));
                                        break;
                                    case "100":
                                        map.put("wsAve", df.format(windTowerStatusData.getWsAve100()));
                                        map.put("wdAve", df.format(windTowerStatusData.getWdAve100()));
                                        map.put("wsSta", df.format(windTowerStatusData.getWsSta100()));
                                        map.put("wsInst", df.format(windTowerStatusData.getWsInst100()));
                                        map.put("wdInst", df.format(windTowerStatusData.getWdInst100()));
                                        map.put("wsMax", df.format(windTowerStatusData.getWsMax100()));
                                        break;
                                    case "110":
                                        map.put("wsAve", df.format(windTowerStatusData.getWsAve110()));
                                        map.put("wdAve", df.format(windTowerStatusData.getWdAve110()));
                                        map.put("wsSta", df.format(windTowerStatusData.getWsSta110()));
                                        map.put("wsInst", df.format(windTowerStatusData.getWsInst110()));
                                        map.put("wdInst", df.format(windTowerStatusData.getWdInst110()));
                                        map.put("wsMax", df.format(windTowerStatusData.getWsMax110()));
                                        break;
                                    case "120":
                                        map.put("wsAve", df.format(windTowerStatusData.getWsAve120()));
                                        map.put("wdAve", df.format(windTowerStatusData.getWdAve120()));
                                        map.put("wsSta", df.format(windTowerStatusData.getWsSta120()));
                                        map.put("wsInst", df.format(windTowerStatusData.getWsInst120()));
                                        map.put("wdInst", df.format(windTowerStatusData.getWdInst120()));
                                        map.put("wsMax", df.format(windTowerStatusData.getWsMax120()));
                                        break;
                                }
                                list.add(map);
                            }
                        } else {
                            // With no row in the window, each configured height still gets a map
                            // of "-99" texts.
                            for (int i = 0; i < ints.length; i++) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("gd", ints[i]);
                                map.put("wsAve", "-99");
                                map.put("wdAve", "-99");
                                map.put("tAve", "-99");
                                map.put("paAve", "-99");
                                map.put("rhAve", "-99");
                                map.put("wsSta", "-99");
                                map.put("wsInst", "-99");
                                map.put("wdInst", "-99");
                                map.put("wsMax", "-99");
                                list.add(map);
                            }
                        }
                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("vList", list);
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        velocityContext.put("currentTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E266.name(), null, dataTime);
                    } else {
                        log.info("没有上报的测风塔,不能生成文件！");
                    }
                }
            } catch (Exception e) {
                log.error("广东湛江集控测风塔文件生成失败", e);
            }
        } else {
            log.error("广东湛江集控测风塔上报模板不存在!");
        }
    }

    //按整数格式化，字符串为"null"时原样返回
    public Object anInteger(Object value) {
        // A value whose string form is the text null is returned unchanged. Otherwise dfz formats
        // it with no decimals under half-even rounding: 2.5 becomes "2", 3.5 becomes "4" and 3.7
        // becomes "4". The value must be a Number, since DecimalFormat throws
        // IllegalArgumentException for any other object, such as a non-numeric string.
        if (!value.toString().equals("null")) {
            return dfz.format(value);
        }
        // The original object is returned with its type intact, so callers receive either a String
        // from the format or the untouched value.
        return value;
    }

    //-99原样返回，其余保留两位小数
    public String transData(BigDecimal value) {
        // compareTo ignores scale, so both -99 and -99.00 return the text "-99". Any other value
        // is formatted with two decimals by the df field: 2.345 becomes "2.34" under half-even
        // rounding and 7 becomes "7.00".
        if (value.compareTo(new BigDecimal(-99)) == 0) {
            return "-99";
        }
        return df.format(value);
    }

    //转度分秒格式
    private String DDtoDMS(Double d) {
        // Splits the decimal text of the degrees at the point: 113.5 gives "113" and "5", and
        // -23.5 gives "-23" and "5", so the sign stays on the degrees only.
        String[] array = String.valueOf(d).split("[.]");
        String degrees = array[0];
        // The fraction is rebuilt as 0.5, and times 60 gives 30.0 minutes. That text is split
        // again at the point to keep the whole minutes.
        Double m = Double.parseDouble("0." + array[1]) * 60;
        String[] array1 = m.toString().split("[.]");
        String minutes = array1[0];
        // The remaining fraction 0.0 times 60 gives 0.0 seconds, so 113.5 becomes 113°30′0″ and
        // 23.25 becomes 23°15′0″. Seconds keep only their whole part, with no rounding.
        Double s = Double.parseDouble("0." + array1[1]) * 60;
        String[] array2 = s.toString().split("[.]");
        String seconds = array2[0];
        // The result joins the three whole-number texts with degree, prime and double-prime signs.
        return degrees + "°" + minutes + "′" + seconds + "″";
    }
}

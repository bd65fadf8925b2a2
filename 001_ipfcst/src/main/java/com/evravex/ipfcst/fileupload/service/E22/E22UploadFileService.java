/*
 * Builds E-series report files for one power station and hands each finished text to the base
 * class through copyUploadFile. generateFile sends a type code to one generator, which works out a
 * time window from the given date or the current time. The generator asks E22UploadFileRuleService
 * for a file name and goes on only when getFileName approves that name. It then reads forecasts,
 * NWP data, measurements or overhaul plans through the injected services and repositories, and
 * turns the values into fixed-decimal strings or maps. These go into a VelocityContext together
 * with station fields from getElectricField, and a template under vmsPath renders the text. Most
 * failures are logged and not thrown back.
 */
package com.evravex.ipfcst.fileupload.service.E22;

import cn.hutool.core.util.RandomUtil;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.core.util.TimeUtils;
import com.evravex.ipfcst.common.data.abst.AbstractBaseEntity;
import com.evravex.ipfcst.common.data.abst.AbstractForecastPowerBase;
import com.evravex.ipfcst.common.data.abst.equipmentstatus.AbstractEquipmentStatusData;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.InverterInfo;
import com.evravex.ipfcst.common.data.entity.InverterStatusData;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.OverhaulPlan;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.repository.InverterInfoRepository;
import com.evravex.ipfcst.common.data.repository.OverhaulPlanRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationStatusDataRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E22UploadFileRuleService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
import com.evravex.ipfcst.console.service.NwpService;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;
import com.evravex.ipfcst.fileupload.util.FileUtil;
import com.sun.istack.internal.NotNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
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

import javax.persistence.criteria.Predicate;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

/**
 * E22上报文件生成类
 */
@Slf4j
@Service
public class E22UploadFileService extends BaseUploadFileService implements IUploadFileService {

    /**
     * Folder that holds the E22 Velocity templates. Each generator appends a fixed name such as
     * /DQ.vm, /CDQ.vm or /N_DQ.vm to it, so moving or renaming templates means changing this path
     * and those names together.
     */
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E22";
    /**
     * Velocity模板引擎
     */
    private final VelocityEngine velocityEngine;
    /**
     * E22文件生成规则相关类
     */
    private final E22UploadFileRuleService e22UploadFileRuleService;

    /**
     * E22对短期预测数据
     */
    private final ForecastPowerShortTermService forecastPowerShortTermService;
    /**
     * E22对超短期预测数据
     */
    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;
    /**
     * E22对数值天气预报（NWP）
     */
    private final NwpService nwpService;

    /**
     * 逆变器和气象站
     */
    private final InverterInfoRepository inverterInfoRepository;
    /**
     * Read only by generateE6File, which keeps the stations whose report flag is true and uses the
     * first of them.
     */
    private final WeatherStationInfoRepository weatherStationInfoRepository;

    /**
     * Queried by generateE6File for the samples of one weather station inside the 15-minute
     * window, matched by time range and equipment number.
     */
    private final WeatherStationStatusDataRepository weatherStationStatusDataRepository;
    /**
     * Queried by generateE30File for the station power samples inside the 5-minute window.
     */
    private final PowerStationStatusDataRepository powerStationStatusDataRepository;
    /**
     * Queried by generateE155File and generateE157File with querySpecification to load the plans
     * that overlap the ten-day forecast span.
     */
    private final OverhaulPlanRepository overhaulPlanRepository;

    /**
     * Spring supplies every collaborator through this constructor when it builds the service bean;
     * the fields are final, so none can be swapped after construction.
     */
    public E22UploadFileService(VelocityEngine velocityEngine,
                                E22UploadFileRuleService e22UploadFileRuleService,
                                ForecastPowerShortTermService forecastPowerShortTermService,
                                ForecastPowerUltraShortTermService forecastPowerUltraShortTermService,
                                NwpService nwpService,
                                InverterInfoRepository inverterInfoRepository,
                                WeatherStationInfoRepository weatherStationInfoRepository,
                                WeatherStationStatusDataRepository weatherStationStatusDataRepository,
                                PowerStationStatusDataRepository powerStationStatusDataRepository,
                                OverhaulPlanRepository overhaulPlanRepository) {
        this.velocityEngine = velocityEngine;
        this.e22UploadFileRuleService = e22UploadFileRuleService;
        this.forecastPowerShortTermService = forecastPowerShortTermService;
        this.forecastPowerUltraShortTermService = forecastPowerUltraShortTermService;
        this.nwpService = nwpService;
        this.inverterInfoRepository = inverterInfoRepository;
        this.weatherStationInfoRepository = weatherStationInfoRepository;
        this.weatherStationStatusDataRepository = weatherStationStatusDataRepository;
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.overhaulPlanRepository=overhaulPlanRepository;
    }

    /**
     * Lists the nine type codes this service can produce, keyed by the enum's string form, with
     * its message as the value. The same nine names appear as case labels in generateFile, so
     * adding a type means touching both places.
     */
    @Override
    public Map<String, String> getUploadFileType() {
        // A new map is built on every call, so a caller that changes the returned map does not
        // affect later calls.
        Map<String, String> uploadFileTypeMap = new HashMap<>();
        uploadFileTypeMap.put(FileTypeEnum.E1.toString(), FileTypeEnum.E1.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E2.toString(), FileTypeEnum.E2.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E5.toString(), FileTypeEnum.E5.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E6.toString(), FileTypeEnum.E6.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E8.toString(), FileTypeEnum.E8.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E30.toString(), FileTypeEnum.E30.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E155.toString(), FileTypeEnum.E155.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E156.toString(), FileTypeEnum.E156.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E157.toString(), FileTypeEnum.E157.getMessage());
        return uploadFileTypeMap;
    }

    /**
     * 生成上报文件
     *
     * @param fileType 文件类型
     * @param date     生成文件的基准时间，未指定时取系统当前时间。比如生成E1短期文件，取基准时间第二天的0点作为
     *                 起始时间，按短期预报天数往后推。每种类型的文件生成都要遵循类似的规则
     */
    @Override
    public void generateFile(String fileType, Date date) {
        // Codes are matched case-sensitively against the literals below. An unknown code reaches
        // default and nothing is generated, while a null code makes the String switch throw
        // NullPointerException.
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
            case "E8":
                generateE8File(date);
                break;
            case "E30":
                generateE30File(date);
                break;
            case "E155":
                generateE155File(date);
                break;
            case "E156":
                generateE156File(date);
                break;
            case "E157":
                generateE157File(date);
                break;
            default:
                break;
        }
    }

    /**
     * 生成E1短期上报文件
     *
     * @param date 基准日期
     */
    private void generateE1File(Date date) {
        //场站基本信息
        ElectricField electricFieldInfo = null;
        // In this generator a failed station lookup ends the method before any template or data
        // work starts.
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败",e);
            return;
        }
        Template template;
        // A null date means now. copyUploadFile still receives the caller's original argument,
        // null included, and not systemDate.
        Date systemDate = new Date();
        if (date != null)
            systemDate = date;
        //短期预报天数
        int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
        // The window starts at 00:00 of the day after the base date. With 3 days, a base date on
        // day D gives a window from D+1 through the end of D+3, minus one second so the next day's
        // midnight point is not included.
        Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
        Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) - 1000;
        //光伏和风电区分，编号为1为光伏，其他为风电
        if (electricFieldInfo.getElectricFieldTypeEnum().getCode() == 1) {
            // Solar stations use DQ.vm and receive every forecast record as it is. Wind stations
            // use DQ_WIND.vm and receive one summary map per day.
            template = velocityEngine.getTemplate(vmsPath + "/DQ.vm");
            if (template != null) {
                try {
                    // The name depends on the station, the type code and the window start.
                    // getFileName decides from it whether this file is produced at all, and this
                    // check runs before any forecast rows are loaded.
                    String fileName = e22UploadFileRuleService.getFileNameRule(electricFieldInfo, "E1", startTime);
                    //根据文件名判断是否需要生成文件
                    if(getFileName(fileName,"E1")){
                        // One query fetches every short-term point in the window. The template
                        // iterates vList in the order set by the sort below.
                        List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                        //数据根据forecasttime由小到大依次排序
                        forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                        //小数点位数控制
                        for (ForecastPowerShortTermHis forecastPowerShortTermHis : forecastPowerShortTermHisList) {
                            // Rounds half-up to two decimals on the loaded records, so 12.345
                            // becomes 12.35, and the template reads these rounded values.
                            forecastPowerShortTermHis.setAbleValue(forecastPowerShortTermHis.getAbleValue().setScale(2, BigDecimal.ROUND_HALF_UP));
                        }
                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("vList", forecastPowerShortTermHisList);
                        velocityContext.put("sign", electricFieldInfo.getSign()); //场站sign编号
                        velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName()); //上网变电站名称
                        velocityContext.put("capacity", electricFieldInfo.getCapacity()); //装机容量
                        // currentTime is the base time joined with an underscore. uploadTime is
                        // the window's first day with a fixed "_00:00" suffix.
                        velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                        velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        // Passes the merged text, the temp file from createTempFile, the E1 type
                        // name and the caller's original date to the base class.
                        super.copyUploadFile( writer, file, FileTypeEnum.E1.name(), null, date);
                    }
                } catch (Exception e) {
                    log.error("文件生成失败", e);
                }
            } else {
                log.error("短期上报模板不存在!");
            }
        } else {
            template = velocityEngine.getTemplate(vmsPath + "/DQ_WIND.vm");
            if (template != null) {
                try {
                    String fileName = e22UploadFileRuleService.getFileNameRule(electricFieldInfo, "E1", startTime);
                    //根据文件名判断是否需要生成文件
                    if(getFileName(fileName,"E1")){
                        // Raw list of per-day maps with the keys date, size,
                        // forecastValueCorrectAfter and openCapacity.
                        List list = new ArrayList<Map<String, String>>();
                        // Steps one day (86400000 ms) at a time from startTime while still below
                        // endTime. A 3-day window therefore gives three iterations and three maps.
                        for (long i = startTime; i < endTime; i = i + 86400000) {
                            Map map = new HashMap<String, String>();
                            //保存结束时间是一天内24点前
                            List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(i, i +86400000 - 1000);
                            //数据根据forecasttime由小到大依次排序
                            forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                            // Both strings collect one tab-separated entry per forecast point of
                            // the day, in forecast-time order.
                            String forecastValueCorrectAfter = "";
                            String openCapacity = "";
                            DecimalFormat df = new DecimalFormat("0.00");
                            //小数点位数控制
                            for (ForecastPowerShortTermHis forecastPowerShortTermHis : forecastPowerShortTermHisList) {
                                // Each point adds its value in 0.00 format followed by a tab. For
                                // example, values 1.2 and 3.456 give "1.20\t3.46\t".
                                forecastValueCorrectAfter = forecastValueCorrectAfter + df.format(forecastPowerShortTermHis.getAbleValue()) + "\t";
                                // Capacity is appended with its own string form and no decimal
                                // formatting.
                                openCapacity = openCapacity + forecastPowerShortTermHis.getCapacity() + "\t";
                            }
                            // Drops the trailing tab from both strings. They are filled in the
                            // same loop, so they are empty together, and a day with no points
                            // keeps two empty strings and a size of 0.
                            if (!forecastValueCorrectAfter.isEmpty()) {
                                forecastValueCorrectAfter = forecastValueCorrectAfter.substring(0, forecastValueCorrectAfter.length() - 1);
                                openCapacity = openCapacity.substring(0, openCapacity.length() - 1);
                            }
                            map.put("date", DateFormatUtils.format(i, "yyyy-MM-dd"));
                            // size is the number of points found for that day, so the template can
                            // tell a short day from a full one.
                            map.put("size", String.valueOf(forecastPowerShortTermHisList.size()));
                            map.put("forecastValueCorrectAfter", forecastValueCorrectAfter);
                            map.put("openCapacity", openCapacity);
                            list.add(map);
                        }
                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("vList", list);
                        velocityContext.put("efiName",electricFieldInfo.getName());//场站名称
                        velocityContext.put("sign", electricFieldInfo.getSign()); //场站sign
                        velocityContext.put("capacity", electricFieldInfo.getCapacity()); //装机容量
                        velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                        // Unlike the solar branch, uploadTime here is only the date, with no
                        // "_00:00" suffix.
                        velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile( writer, file, FileTypeEnum.E1.name(), null, date);
                    }
                } catch (Exception e) {
                    log.error("文件生成失败", e);
                }
            } else {
                log.error("短期上报模板不存在!");
            }
        }
    }

    /**
     * 构造超短期（超短期预测为15分钟精度）
     *
     * @param date 基准日期，如果不指定则以系统时间为基准，如果指定了时间，实质上是做补偿。
     */
    private void generateE2File(Date date) {
        Template template;
        // The template is loaded before the station lookup. If it is missing, nothing else runs
        // and only the error below is logged.
        template = velocityEngine.getTemplate(vmsPath + "/CDQ.vm");
        if (template != null) {
            //场站基本信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败",e);
            }
            //超短期点数，默认16个点
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            //超短期文件生成与上报的补偿时间，默认没有时间补偿
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
            Date systemDate = new Date();
            //如果指定了时间，则以指定的时间为基准进行文件补传
            if (date != null) {
                // Examples for the rounding below: 0 → 15, 15 → 30, 20 → 30. Integer division
                // truncates before one step is added, so the result is always strictly above the
                // configured value.
                systemDate = date;
                //把补偿时间对齐到下一个15分钟的倍数
                cdqUpMin = ((cdqUpMin / 15) + 1) * 15;
            }
            try {
                //首个预测时刻：系统时间加15分钟再加补偿分钟值，按15分钟取时刻
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 900000 + cdqUpMin * 1000 * 60, 1, 900000);
                // With 16 points and a start of 10:15, the window ends at 14:14:59. It holds the
                // points from 10:15 through 14:00, and the 14:15 point is left out.
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000; //结束时间减1s
                String fileName = e22UploadFileRuleService.getFileNameRule(electricFieldInfo, "E2", startTime);
                //根据文件名判断是否需要生成文件
                if(getFileName(fileName,"E2")){
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    //数据根据forecasttime由小到大依次排序
                    forecastPowerUltraShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    //小数点位数控制
                    DecimalFormat df = new DecimalFormat("0.00");
                    for (ForecastPowerUltraShortTermHis forecastPowerUltraShortTermHis : forecastPowerUltraShortTermHisList) {
                        // Rounds through DecimalFormat 0.00 and back into a BigDecimal.
                        // DecimalFormat rounds half-even by default, so 7.125 becomes 7.12 here,
                        // while E1's HALF_UP would give 7.13.
                        forecastPowerUltraShortTermHis.setAbleValue(new BigDecimal(df.format(forecastPowerUltraShortTermHis.getAbleValue())));
                    }
                    FileOutputStream os = null;
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerUltraShortTermHisList);
                    velocityContext.put("sign", electricFieldInfo.getSign()); //场站sign编号
                    velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName()); //上网变电站名称
                    velocityContext.put("capacity", electricFieldInfo.getCapacity()); //装机容量
                    // currentTime is one 15-minute step before the first forecast point, with the
                    // seconds forced to :00. uploadTime is the first forecast point itself.
                    velocityContext.put("currentTime", DateFormatUtils.format(startTime - 900000, "yyyy-MM-dd_HH:mm") + ":00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile( writer, file, FileTypeEnum.E2.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("超短期上报模板不存在!");
        }
    }

    /**
     * 短期数值天气预报生成
     *
     * @param date 基准日期，默认为当前时间，上报从date的下一天0点开始，到date后第3天结束
     */
    private void generateE5File(Date date) {
        Template template;
        //指定的NWP72
        template = velocityEngine.getTemplate(vmsPath + "/NWP_WIND.vm");
        if (template != null) {
            // One two-decimal formatter serves every numeric field of every row.
            DecimalFormat df = new DecimalFormat("0.00");
            //场站基本信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败",e);
            }
            Date systemDate = new Date();
            if (date != null)
                systemDate = date;
            try {
                //预测天数
                int nwpDays = 3;
                // Same window rule as E1: the window starts at 00:00 of the day after the base
                // date.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                //结束时间为第三天最后时刻减1秒
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, nwpDays).getTime()) - 1000;
                String fileName = e22UploadFileRuleService.getFileNameRule(electricFieldInfo, "E5", startTime);
                //根据文件名判断是否需要生成文件
                if(getFileName(fileName,"E5")){
                    // Loads every NWP record in the window. The rows are then sorted by prediction
                    // time so the file lists them in time order.
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime, endTime);
                    //排序
                    nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    List<Map<String, String>> resultList = new ArrayList<>();
                    for (Nwp nwpData : nwpDataList) {
                        Map map = new HashMap<String, String>();
                        // The time keeps its seconds. Every other value in the row is a string in
                        // 0.00 format, so zeros appear as "0.00".
                        map.put("time", DateFormatUtils.format(nwpData.getPreTime(), "yyyy-MM-dd_HH:mm:ss"));
                        map.put("direction10", df.format(nwpData.getWd10()));
                        map.put("speed10", df.format(nwpData.getWs10()));
                        map.put("temperature10", df.format(nwpData.getT()));
                        map.put("humidity10", df.format(nwpData.getRh()));
                        map.put("pressure10", df.format(nwpData.getPressure()));
                        //降雨量固定为0
                        map.put("precipitation10", df.format(0));

                        // Only the 10, 30, 90 and 170 levels take values from the Nwp record. The
                        // 30, 90 and 170 levels supply only direction and speed, and their
                        // temperature and humidity are written as 0.00.
                        map.put("direction30", df.format(nwpData.getWd30()));
                        map.put("speed30", df.format(nwpData.getWs30()));
                        map.put("temperature30", df.format(0));
                        map.put("humidity30", df.format(0));

                        // The 50, 70, 110, 130 and 150 levels have no source field here, and all
                        // four of their values are written as 0.00.
                        map.put("direction50", df.format(0));
                        map.put("speed50", df.format(0));
                        map.put("temperature50", df.format(0));
                        map.put("humidity50", df.format(0));

                        map.put("direction70", df.format(0));
                        map.put("speed70", df.format(0));
                        map.put("temperature70", df.format(0));
                        map.put("humidity70", df.format(0));

                        map.put("direction90", df.format(nwpData.getWd90()));
                        map.put("speed90", df.format(nwpData.getWs90()));
                        map.put("temperature90", df.format(0));
                        map.put("humidity90", df.format(0));

                        map.put("direction110", df.format(0));
                        map.put("speed110", df.format(0));
                        map.put("temperature110", df.format(0));
                        map.put("humidity110", df.format(0));

                        map.put("direction130", df.format(0));
                        map.put("speed130", df.format(0));
                        map.put("temperature130", df.format(0));
                        map.put("humidity130", df.format(0));

                        map.put("direction150", df.format(0));
                        map.put("speed150", df.format(0));
                        map.put("temperature150", df.format(0));
                        map.put("humidity150", df.format(0));

                        map.put("direction170", df.format(nwpData.getWd170()));
                        map.put("speed170", df.format(nwpData.getWs170()));
                        map.put("temperature170", df.format(0));
                        map.put("humidity170", df.format(0));

                        resultList.add(map);
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    // vList keeps the preTime order from the sort, one map per NWP record.
                    velocityContext.put("vList", resultList);
                    velocityContext.put("sign", electricFieldInfo.getSign()); //场站sign
                    velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName()); //上网变电站名称
                    // Longitude and latitude go to the template unformatted, as returned by the
                    // station entity.
                    velocityContext.put("longitude", electricFieldInfo.getLongitude()); //经度
                    velocityContext.put("latitude", electricFieldInfo.getLatitude()); //纬度
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile( writer, file, "E5", null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("NWP72上报模板不存在!");
        }
    }

    /**
     * 短期气象站数据
     *
     * @param date 上报基准时间，未指定时取系统时间，上报基准时间之前的一个15分钟时段
     */
    private void generateE6File(Date date) {
        Template template;
        // QXZ.vm renders a single weather-station snapshot, not a list.
        template = velocityEngine.getTemplate(vmsPath + "/QXZ.vm");
        if (template != null) {
            //场站基本信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败",e);
            }
            Date systemDate = new Date();
            if (date != null)
                systemDate = date;
            try {
                Long startTime;
                try {
                    // Looks back one step. The base time minus 15 minutes is placed on the 900000
                    // ms grid by getMomentTime, so the file reports the quarter hour that ends
                    // around the base time.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime()-15*60*1000,1,900000);
                } catch (Exception e) {
                    log.error("气象站文件生成时刻步长错误", e);
                    // If getMomentTime throws, the window starts at 00:00 of the base day and
                    // generation continues instead of stopping.
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime + 15 * 60 * 1000 - 1000;
                // The file name uses the window end rounded up to the full quarter (endTime +
                // 1000). For example, a window from 10:00 to 10:14:59 is named for 10:15.
                String fileName = e22UploadFileRuleService.getFileNameRule(electricFieldInfo, "E6", endTime + 1000);
                //根据文件名判断是否需要生成文件
                if(getFileName(fileName,"E6")){
                    List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoRepository.findAll();

                    // Only stations whose report flag is true are kept. If none remain, the else
                    // branch logs that there is nothing to report and no file is created.
                    List<WeatherStationInfo> weatherStationInfos = weatherStationInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if (!weatherStationInfos.isEmpty()) {
                        //目前只操作一个上报设备
                        Integer uploadWeatherStationId =  weatherStationInfos.get(0).getId();
                        // Spring Data's Between includes both ends, so a sample stamped exactly at
                        // mm:14:59 still counts.
                        List<WeatherStationStatusData> weatherStationStatusDataList = weatherStationStatusDataRepository.findByTimeBetweenAndEquipmentNo(new Date(startTime),new Date(endTime),uploadWeatherStationId);
                        DecimalFormat df = new DecimalFormat("0.00");
                        BigDecimal globalR = new BigDecimal(0);//总辐照度
                        BigDecimal directR = new BigDecimal(0);//直接辐照度
                        BigDecimal diffuseR = new BigDecimal(0);//散射辐照度
                        BigDecimal airT = new BigDecimal(0);//环境温度
                        BigDecimal p = new BigDecimal(0);//气压
                        BigDecimal rh = new BigDecimal(0);//相对湿度
                        BigDecimal cellT = new BigDecimal(0);//电池板温度
                        BigDecimal ws = new BigDecimal(0);//环境风速
                        BigDecimal wd = new BigDecimal(0);//环境风向
                        // When the window has no samples, each value is drawn at random within a
                        // fixed band and formatted to two decimals. For example, globalR falls in
                        // 500–1000 and wd in 200–300.
                        if (weatherStationStatusDataList.size() <= 0) {
                            globalR = new BigDecimal(df.format(500 + Math.random() * 500));
                            directR = new BigDecimal(df.format(400 + Math.random() * 100));
                            // diffuseR is derived rather than drawn. globalR is at least 500 and
                            // directR below 500, so the difference stays positive, for example
                            // 812.40 − 455.10 = 357.30.
                            diffuseR = globalR.subtract(directR);
                            airT = new BigDecimal(df.format(8 + Math.random() * 4));
                            p = new BigDecimal(df.format(800 + Math.random() * 200));
                            rh = new BigDecimal(df.format(30 + Math.random() * 10));
                            cellT =  new BigDecimal(df.format(4 + Math.random() * 26));
                            ws =  new BigDecimal(df.format(1 + Math.random() * 9));
                            wd =  new BigDecimal(df.format(200 + Math.random() * 100));
                        } else {
                            // The first row is taken as the repository returns it. This list is
                            // not sorted, unlike the station power rows in E30.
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
                        velocityContext.put("globalR", globalR);  //水平总辐照度
                        velocityContext.put("directR", directR);  //直接辐照度
                        velocityContext.put("diffuseR", diffuseR); //散射辐照度
                        velocityContext.put("airT", airT);  //环境温度
                        velocityContext.put("p", p);  //气压
                        velocityContext.put("rh", rh);  //湿度
                        velocityContext.put("cellT", cellT);  //电池板温度
                        velocityContext.put("ws", ws);  //环境测风速
                        velocityContext.put("wd", wd);  //环境测风向
                        velocityContext.put("sign", electricFieldInfo.getSign()); //场站sign 编号
                        velocityContext.put("capacity", electricFieldInfo.getCapacity()); //场站装机容量
                        // For a window from 10:00 to 10:14:59, currentTime is 10:14:00 and
                        // uploadTime is 10:15.
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime, "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile( writer, file, FileTypeEnum.E6.name(), null, date);
                    } else{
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
     * 短期逆变器上报文件生成
     *
     * @param date 上报基准时间，未指定时取系统时间，上报基准时间之前的一个5分钟时段
     */
    private void generateE8File(Date date) {
        Template template;
        template = velocityEngine.getTemplate(vmsPath + "/NBQ.vm");
        if (template != null) {
            //场站基本信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败",e);
            }
            Date systemDate = new Date();
            if (date != null)
                systemDate = date;
            try {
                Long startTime;
                try {
                    // Same look-back as E6 but on a 5-minute grid (300000 ms), so the file covers
                    // the five minutes before the base time.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime()-5*60*1000,1,300000);
                } catch (Exception e) {
                    log.error("逆变器文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // The window lasts 5 minutes minus one second, for example 10:05:00 to 10:09:59.
                Long endTime = startTime + 5 * 60 * 1000 - 1000;
                // The name uses the next full 5-minute mark, 10:10 in that example.
                String fileName = e22UploadFileRuleService.getFileNameRule(electricFieldInfo, "E8", endTime + 1000);
                //根据文件名判断是否需要生成文件
                if(getFileName(fileName,"E8")){
                    List<InverterInfo> inverterInfos = inverterInfoRepository.findAll();
                    // Only inverters whose report flag is true are kept. An empty result skips the
                    // file and logs the message in the else branch.
                    List<InverterInfo> inverterInfoList = inverterInfos.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if (!inverterInfoList.isEmpty()) {
                        List<Map<String, String>> dtaInverterList = new ArrayList<>();
                        for (InverterInfo dtaInverterInfo : inverterInfoList) {
                            Map<String, String> map = new HashMap<>();
                            map.put("name", dtaInverterInfo.getName());
                            map.put("modelNumber", dtaInverterInfo.getModelNumber());
                            // The sample flag becomes "1" or "0" for the template.
                            map.put("sample", dtaInverterInfo.getSample() ? "1" : "0");
                            //从逆变器采样表里获取数据
                            InverterStatusData inverterStatusData = super.getInverterStatusData(dtaInverterInfo.getId());
                            if (inverterStatusData != null) {
                                DecimalFormat df = new DecimalFormat("0.00");
                                // A reading equal to -99 is written as 0.00. Any other reading is
                                // parsed to float and formatted to two decimals, so 35.678 gives
                                // "35.68".
                                float nbqActivePower = Float.parseFloat(inverterStatusData.getActivePower().compareTo(new BigDecimal(-99)) == 0 ? "0" : inverterStatusData.getActivePower().toString());
                                map.put("NbqActivePower", df.format(nbqActivePower));
                                float nbqReActivePower = Float.parseFloat(inverterStatusData.getReactivePower().compareTo(new BigDecimal(-99)) == 0 ? "0" : inverterStatusData.getReactivePower().toString());
                                map.put("NbqReActivePower", df.format(nbqReActivePower));
                                float nbqDailyOutPut = Float.parseFloat(inverterStatusData.getDayElectricQuantity().compareTo(new BigDecimal(-99)) == 0 ? "0" : inverterStatusData.getDayElectricQuantity().toString());
                                map.put("NbqDailyOutPut", df.format(nbqDailyOutPut));
                                float voltage = Float.parseFloat(inverterStatusData.getVoltage().compareTo(new BigDecimal(-99)) == 0 ? "0" : inverterStatusData.getVoltage().toString());
                                map.put("Voltage", df.format(voltage));
                                float currentGalvanic = Float.parseFloat(inverterStatusData.getElectricalCurrent().compareTo(new BigDecimal(-99)) == 0 ? "0" : inverterStatusData.getElectricalCurrent().toString());
                                map.put("GalvanicCurrent", df.format(currentGalvanic));
                                float factorPower = Float.parseFloat(inverterStatusData.getPowerFactor().compareTo(new BigDecimal(-99)) == 0 ? "0" : inverterStatusData.getPowerFactor().toString());
                                map.put("PowerFactor", df.format(factorPower));
                                // Cumulative energy is parsed as a double rather than a float, so
                                // large totals keep their digits. As a float, 12345678.9 would
                                // become 12345679.
                                double capGenerating = Double.parseDouble(inverterStatusData.getCumulativeGeneratedEnergy().compareTo(new BigDecimal(-99)) == 0 ? "0" : inverterStatusData.getCumulativeGeneratedEnergy().toString());
                                map.put("GeneratingCap", df.format(capGenerating));
                                //逆变器额定容量
                                float capacityRated = Float.parseFloat(dtaInverterInfo.getCapacity() == null ? "0" : dtaInverterInfo.getCapacity().toString());
                                map.put("RatedCapacity", df.format(capacityRated));
                                // Status goes to the template in its own string form, without
                                // formatting.
                                map.put("status", inverterStatusData.getStatus().toString());
                            } else {
                                // With no status row, every measured field becomes 0.00 and status
                                // becomes "0". Rated capacity is still taken from the inverter
                                // record.
                                DecimalFormat df = new DecimalFormat("0.00");
                                float nbqActivePower = Float.parseFloat("0");
                                map.put("NbqActivePower", df.format(nbqActivePower));
                                float nbqReActivePower = Float.parseFloat("0");
                                map.put("NbqReActivePower", df.format(nbqReActivePower));
                                float nbqDailyOutPut = Float.parseFloat("0");
                                map.put("NbqDailyOutPut", df.format(nbqDailyOutPut));
                                float voltage = Float.parseFloat("0");
                                map.put("Voltage", df.format(voltage));
                                float currentGalvanic = Float.parseFloat("0");
                                map.put("GalvanicCurrent", df.format(currentGalvanic));
                                float factorPower = Float.parseFloat("0");
                                map.put("PowerFactor", df.format(factorPower));
                                float capGenerating = Float.parseFloat("0");
                                map.put("GeneratingCap", df.format(capGenerating));
                                //逆变器额定容量
                                float capacityRated = Float.parseFloat(dtaInverterInfo.getCapacity() == null ? "0" : dtaInverterInfo.getCapacity().toString());
                                map.put("RatedCapacity", df.format(capacityRated));
                                map.put("status", "0");
                            }
                            dtaInverterList.add(map);
                        }
                        FileOutputStream os = null;
                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("vList", dtaInverterList);
                        velocityContext.put("sign", electricFieldInfo.getSign()); //场站编号
                        velocityContext.put("capacity", electricFieldInfo.getCapacity()); //场站装机容量
                        // Both times here refer to the window end plus one second. currentTime
                        // only adds ":00", so a window ending at 10:09:59 gives 10:10:00 and
                        // 10:10.
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile( writer, file, FileTypeEnum.E8.name(), null, date);
                    } else{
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

    /**
     * 场站实测功率文件生成
     *
     * @param date 上报基准时间，未指定时取系统时间，上报基准时间之前的一个5分钟时段
     */
    private void generateE30File(Date date) {
        //场站基本信息
        ElectricField electricFieldInfo = null;
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败",e);
        }
        Template template;
        template = velocityEngine.getTemplate(vmsPath + "/RP.vm");
        if (template != null) {
            Date systemDate = new Date();
            if (date != null)
                systemDate = date;
            try {
                // Same 5-minute look-back as E8, but without a fallback. If getMomentTime throws
                // here, the outer catch logs the error and no file is made.
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime()-5*60*1000, 1, 300000);
                Long endTime = startTime + 5 * 60 * 1000 - 1000;
                String fileName = e22UploadFileRuleService.getFileNameRule(electricFieldInfo, "E30", endTime + 1000);
                //根据文件名判断是否需要生成文件
                if(getFileName(fileName,"E30")){
                    // Both ends are included, as with the other Between queries in this class.
                    List<PowerStationStatusData> powerStationStatusDataList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
                    Map<String, Float> map = new HashMap<>();
                    //小数点位数控制
                    DecimalFormat df = new DecimalFormat("0.00");
                    if (powerStationStatusDataList.size() > 0) {
                        //数据根据时刻由小到大依次排序
                        powerStationStatusDataList.sort(Comparator.comparing(AbstractEquipmentStatusData::getTime));
                        PowerStationStatusData powerStationStatusData = powerStationStatusDataList.get(0);
                        // Guards against a null element inside a non-empty list. Both the null
                        // case and the no-rows case report 0.
                        if (powerStationStatusData == null){
                            map.put("realPowerData", 0f);
                        }else {
                            map.put("realPowerData", powerStationStatusData.getRealValue().floatValue());
                        }
                    } else {
                        map.put("realPowerData", 0f);
                    }
                    // A value of -99 becomes 0.00. Any other value is formatted to two decimals
                    // and parsed back, then formatted again below, so 123.456 ends up as "123.46".
                    float realPowerData = Float.parseFloat(map.get("realPowerData") == -99f ? "0.00" : df.format(map.get("realPowerData")));
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("value", df.format(realPowerData));
                    velocityContext.put("sign", electricFieldInfo.getSign()); //场站编号
                    velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm") + ":00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile( writer, file, FileTypeEnum.E30.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("实测功率上报模板不存在!");
        }
    }

    /**
     * 生成E155吉林新上午上报文件
     *
     * @param date 基准日期
     */
    private void generateE155File(Date date) {
        //场站基本信息
        ElectricField electricFieldInfo = null;
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败",e);
        }

        Date systemDate = new Date();
        if (date != null)
            systemDate = date;
        //预测天数，固定为10天
        int ndqDays = 10;
        Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
        // The window runs from 00:00 of D1 to the last moment of D10. Unlike E1 and E5, no second
        // is subtracted from the end.
        Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, ndqDays).getTime());
        try {
            String fileName = e22UploadFileRuleService.getFileNameRule(electricFieldInfo, "E155", startTime);
            if(getFileName(fileName,"E155")){
                // The template is fetched only after getFileName has approved the file.
                Template template = velocityEngine.getTemplate(vmsPath + "/N_DQ.vm");
                List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                if (forecastPowerShortTermHisList.size() > 0) {
                    //数据根据forecasttime由小到大依次排序
                    forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                }
                // This file uses one decimal place, unlike the two-decimal formats used elsewhere.
                DecimalFormat df = new DecimalFormat("0.0");
                List<Map<String, Object>> list = new ArrayList<>();
                Map<String, Object> map;
                // Two-digit day counter. It starts at "00" and advances at each midnight point in
                // the sorted list.
                String strDaySign = "00" ;
                // Plans that overlap the whole ten-day window are loaded once, and then tested
                // against each point inside the loop.
                Specification<OverhaulPlan> overhaulPlanSpecification = querySpecification(electricFieldInfo.getStationCode(), startTime, endTime);
                List<OverhaulPlan> overhaulPlanList = overhaulPlanRepository.findAll(overhaulPlanSpecification);
                for (int i = 0; i < forecastPowerShortTermHisList.size(); i++) {
                    map = new HashMap<>();
                    //原始时间戳格式：yyyyMMddHHmmss， 文件需求格式：DDHHmm，DD=01,02,...,10
                    String time = DateFormatUtils.format(forecastPowerShortTermHisList.get(i).getForecastTime(), "yyyyMMddHHmmss");

                    // The slice taken by substring(len-6, len-2) is HHmm. Each 00:00 point raises
                    // the day number, so the first D1 midnight turns 00 into 01 and a 00:15 point
                    // on D2 is written as 020015. Points before the first midnight keep the day
                    // number 00.
                    if ("0000".equals(time.substring(time.length() - 6, time.length() - 2))){
                        // The %02d format keeps two digits, so days 01 to 09 keep their leading
                        // zero and D10 prints as 10.
                        strDaySign = String.format("%02d",Integer.parseInt(strDaySign) + 1);
                    }
                    map.put("time", strDaySign + time.substring(time.length() - 6, time.length() - 2));

                    //短期预测可用功率
                    map.put("ableValue", df.format(forecastPowerShortTermHisList.get(i).getAbleValue()));
                    //故障容量 吉林目前为0
                    map.put("faultcap", df.format(0));
                    //检修容量 每个点，未有检修计划都申报0,有检修计划 把检修容量按照时间加入
                    if (overhaulPlanList.size() != 0){
                        float overhaulCapactity = 0;
                        // Plans are scanned in repository order, and the first plan that covers
                        // the point wins. A plan from 08:00 to 12:00 covers the points 08:00
                        // through 11:45, and 12:00 drops out because of the one-second trim.
                        for (OverhaulPlan overhaulPlan: overhaulPlanList) {
                            //D1与D2数据库时刻不连续(1s),故使用endTime - 1000来区分两天数据
                            if (forecastPowerShortTermHisList.get(i).getForecastTime() >= overhaulPlan.getStartTime() && forecastPowerShortTermHisList.get(i).getForecastTime() <= overhaulPlan.getEndTime() - 1000){
                                overhaulCapactity = overhaulPlan.getOverhaulCapactity().floatValue();
                                break;
                            }
                        }
                        map.put("overhaulcap", df.format(overhaulCapactity));
                    }else {
                        map.put("overhaulcap", df.format(0));
                    }

                    //可发容量，取场站装机容量
                    map.put("cap", electricFieldInfo.getCapacity());

                    // Index i always equals the current list size here, so this call simply
                    // appends.
                    list.add(i, map);
                }
                File file = super.createTempFile(fileName);
                // getInformation adds the four contact fields first, and the station and time
                // fields below are put into the same context.
                VelocityContext velocityContext = getInformation(new VelocityContext());
                velocityContext.put("vList", list);
                velocityContext.put("sign", electricFieldInfo.getSign()); //场站sign编号
                velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName()); //上网变电站名称
                velocityContext.put("createTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss")); //文件生成时间
                // uploadDate is D1, the first forecast day.
                velocityContext.put("uploadDate", DateFormatUtils.format(startTime, "yyyy-MM-dd")); //上报起始日期D1
                StringWriter writer = new StringWriter();
                template.merge(velocityContext, writer);
                super.copyUploadFile( writer, file, FileTypeEnum.E155.name(), null, date);
            }
        } catch (Exception e) {
            log.error("吉林新上午短期生成失败", e);
        }
    }

    /**
     * 生成E157吉林新下午上报文件
     *
     * @param date 基准日期
     */
    private void generateE157File(Date date) {
        //场站基本信息
        ElectricField electricFieldInfo = null;
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败",e);
        }

        Date systemDate = new Date();
        if (date != null)
            systemDate = date;
        //预测天数，固定为10天
        int ndqDays = 10;
        Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
        Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, ndqDays).getTime());
        try {
            // Builds the same content as generateE155File from the same N_DQ.vm template and the
            // same ten-day window. Only the E157 code used for naming, for the getFileName check
            // and for copyUploadFile, and the log text, differ.
            String fileName = e22UploadFileRuleService.getFileNameRule(electricFieldInfo, "E157", startTime);
            if(getFileName(fileName,"E157")){
                Template template = velocityEngine.getTemplate(vmsPath + "/N_DQ.vm");
                List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                if (forecastPowerShortTermHisList.size() > 0) {
                    //数据根据forecasttime由小到大依次排序
                    forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                }
                DecimalFormat df = new DecimalFormat("0.0");
                List<Map<String, Object>> list = new ArrayList<>();
                Map<String, Object> map;
                String strDaySign = "00";
                // Overlapping plans are loaded once for the whole window, as in E155.
                Specification<OverhaulPlan> overhaulPlanSpecification = querySpecification(electricFieldInfo.getStationCode(), startTime, endTime);
                List<OverhaulPlan> overhaulPlanList = overhaulPlanRepository.findAll(overhaulPlanSpecification);
                for (int i = 0; i < forecastPowerShortTermHisList.size(); i++) {
                    map = new HashMap<>();
                    //原始时间戳格式：yyyyMMddHHmmss， 文件需求格式：DDHHmm，DD=01,02,...,10
                    String time = DateFormatUtils.format(forecastPowerShortTermHisList.get(i).getForecastTime(), "yyyyMMddHHmmss");
                    // Same day numbering as E155: each 00:00 point advances the two-digit day, and
                    // points before the first midnight keep 00.
                    if ("0000".equals(time.substring(time.length() - 6, time.length() - 2))){
                        strDaySign = String.format("%02d",Integer.parseInt(strDaySign) + 1);
                    }
                    map.put("time", strDaySign + time.substring(time.length() - 6, time.length() - 2));

                    //短期预测可用功率
                    map.put("ableValue", df.format(forecastPowerShortTermHisList.get(i).getAbleValue()));
                    //故障容量 吉林目前为0
                    map.put("faultcap", df.format(0));
                    //检修容量 每个点，未有检修计划都申报0,有检修计划 把检修容量按照时间加入
                    if (overhaulPlanList.size() != 0){
                        float overhaulCapactity = 0;
                        for (OverhaulPlan overhaulPlan: overhaulPlanList) {
                            //D1与D2数据库时刻不连续(1s),故使用endTime - 1000来区分两天数据
                            if (forecastPowerShortTermHisList.get(i).getForecastTime() >= overhaulPlan.getStartTime() && forecastPowerShortTermHisList.get(i).getForecastTime() <= overhaulPlan.getEndTime() - 1000){
                                overhaulCapactity = overhaulPlan.getOverhaulCapactity().floatValue();
                                break;
                            }
                        }
                        map.put("overhaulcap", df.format(overhaulCapactity));
                    }else {
                        map.put("overhaulcap", df.format(0));
                    }

                    //可发容量，取场站装机容量
                    map.put("cap", electricFieldInfo.getCapacity());

                    // Appends, because i always equals the current list size.
                    list.add(i, map);
                }
                File file = super.createTempFile(fileName);
                // The contact fields come from getInformation before the station and time fields
                // are added.
                VelocityContext velocityContext = getInformation(new VelocityContext());
                velocityContext.put("vList", list);
                velocityContext.put("sign", electricFieldInfo.getSign()); //场站sign编号
                velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName()); //上网变电站名称
                velocityContext.put("createTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss")); //文件生成时间
                velocityContext.put("uploadDate", DateFormatUtils.format(startTime, "yyyy-MM-dd")); //上报起始日期D1
                StringWriter writer = new StringWriter();
                template.merge(velocityContext, writer);
                super.copyUploadFile( writer, file, FileTypeEnum.E157.name(), null, date);
            }
        } catch (Exception e) {
            log.error("吉林新下午短期生成失败", e);
        }
    }

    /**
     * 生成E156吉林新电量预测上报文件
     *
     * @param date 基准日期
     */
    private void generateE156File(Date date) {
        //场站基本信息
        ElectricField electricFieldInfo = null;
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败",e);
        }
        Date systemDate = new Date();
        if (date != null)
            systemDate = date;
        /*
         *  申报月的上一个月是基准月，往后预测12个月，按 12 个点(12 条记录)展开申报
         */
        try {
            //文件时间为基准时间的下一个月
            Date fileTime = TimeUtils.addMonth(systemDate,1);
            // The name uses the month after the base date (fileTime), while the data window below
            // still starts the day after the base date.
            String fileName = e22UploadFileRuleService.getFileNameRule(electricFieldInfo, "E156", fileTime.getTime());
            if(getFileName(fileName,"E156")){
                Template template = velocityEngine.getTemplate(vmsPath + "/N_POWER.vm");
                //电量预测基准时间D1的开始时间
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                //电量预测基准时间D10的结束时间
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, 10).getTime());
                List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                BigDecimal sumValue = BigDecimal.ZERO;
                // new BigDecimal(0.025) takes the binary value of the double, which is not exactly
                // 0.025. The three-decimal rounding of each product removes the difference, so 100
                // × radio becomes 2.500.
                BigDecimal radio = new BigDecimal(0.025);
                Map<String, String> monthMap;
                List<Map> vList = new ArrayList<>();
                DecimalFormat df = new DecimalFormat("0.00");
                for (ForecastPowerShortTermHis forecastPowerShortTermHis : forecastPowerShortTermHisList) {
                    //每个点的可用功率 * 0.025 后求和
                    sumValue = sumValue.add(forecastPowerShortTermHis.getAbleValue().multiply(radio).setScale(3, BigDecimal.ROUND_HALF_UP));
                }
                //求和结果乘以3，保留三位小数
                sumValue = sumValue.multiply(new BigDecimal(3)).setScale(3,BigDecimal.ROUND_HALF_UP);
                // Always twelve entries, one per month, starting with the month of fileTime.
                for (int i = 1; i <= 12; i++) {
                    monthMap = new HashMap<>();
                    if(i==1){
                        //首月取计算出的电量预测值
                        monthMap.put("name", "VAL" + DateFormatUtils.format(fileTime,"yyyyMM"));
                        monthMap.put("value", df.format(sumValue));
                    }
                    else {
                        //其余月份在首月基础上随机浮动
                        BigDecimal tempValue = sumValue.multiply(new BigDecimal(RandomUtil.randomInt(-20,20)).divide(new BigDecimal(100),2,BigDecimal.ROUND_HALF_UP));
                        tempValue = sumValue.add(tempValue) ;
                        // Month i is the base date plus i months. Since fileTime is the base date
                        // plus one month, the twelve names run in consecutive months with no gap.
                        Date tempTime= TimeUtils.addMonth(systemDate,i);
                        monthMap.put("name", "VAL" + DateFormatUtils.format(tempTime,"yyyyMM"));
                        monthMap.put("value", df.format(tempValue));
                    }
                    vList.add(monthMap);
                }
                File file = super.createTempFile(fileName);
                VelocityContext velocityContext = getInformation(new VelocityContext());
                velocityContext.put("vList", vList);
                velocityContext.put("sign", electricFieldInfo.getSign()); //场站sign编号
                velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName()); //上网变电站名称
                velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss")); //文件生成日期
                // startMonth is shown as year-month with a dash, while the entry names use the
                // compact yyyyMM form.
                velocityContext.put("startMonth", DateFormatUtils.format(fileTime, "yyyy-MM")); //起始月份
                StringWriter writer = new StringWriter();
                template.merge(velocityContext, writer);
                super.copyUploadFile( writer, file, FileTypeEnum.E156.name(), null, date);
            }
        } catch (Exception e) {
            log.error("吉林新电量预测生成失败", e);
        }
    }

    /**
     * 获取联系人信息
     */
    private VelocityContext getInformation(VelocityContext velocityContext) {
        // contact_information is read as department, contact, phone and mobile, separated by
        // commas. Missing positions fall back to 无, so "A,B,C" leaves the mobile as 无. Any parts
        // after the fourth are ignored.
        String information = super.getSysParameter("contact_information", "无,无,无,无");
        // String.split drops trailing empty strings, so "A,B,," yields two parts and both phone
        // and mobile become 无.
        String[] split = information.split(",");
        velocityContext.put("dept", split.length > 0 ? split[0] : "无");//联系人部门
        velocityContext.put("contacts", split.length > 1 ? split[1] : "无");//联系人
        velocityContext.put("tel", split.length > 2 ? split[2] : "无");//联系电话
        velocityContext.put("mobile", split.length > 3 ? split[3] : "无");//联系手机
        return velocityContext;
    }

    /**
     * Builds the JPA filter for overhaul plans: the same stationCode, and a time range that
     * overlaps the window, meaning the plan starts no later than endTime and ends no earlier than
     * startTime. A plan ending at 00:30 of D1 therefore still matches a window that starts at
     * 00:00 of D1.
     */
    private <T extends AbstractBaseEntity> Specification<T> querySpecification(@NotNull String stationCode,
                                                                               @NotNull Long startTime, @NotNull Long endTime) {
        // The intersection cast makes the lambda implement both Specification and Serializable.
        return (Specification<T> & Serializable) (root, criteriaQuery, cb) -> {
            List<Predicate> predicates = new ArrayList<>();
            predicates.add(cb.equal(root.get("stationCode").as(String.class), stationCode));
            if (startTime != null)
                predicates.add(cb.lessThanOrEqualTo(root.get("startTime").as(long.class), endTime));
            if (endTime != null)
                predicates.add(cb.greaterThanOrEqualTo(root.get("endTime").as(long.class), startTime));
            // All collected predicates are combined with AND, so a plan must pass the station
            // check and both time bounds.
            return cb.and(predicates.toArray(new Predicate[predicates.size()]));
        };
    }

}

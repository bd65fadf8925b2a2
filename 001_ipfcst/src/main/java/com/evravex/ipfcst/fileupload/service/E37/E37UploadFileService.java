/*
 * Builds the station's report files, one generator per type code, from short-term and
 * ultra-short-term forecasts, weather forecasts, overhaul plans, measured status records and
 * equipment lists, using Velocity templates under vmsPath. generateFile routes a code to a private
 * generator. Each generator looks up the station through the inherited getElectricField, derives a
 * time window from the given date or the current time, asks E37UploadFileRuleService for a file
 * name, and goes on only when the inherited getFileName check accepts that name and type. It then
 * turns the records into row maps, merges them into the template, and passes the text, a temp
 * file, the type name and an upload deadline or null to the inherited copyUploadFile. Most
 * failures after the station lookup are caught and logged rather than thrown to the caller.
 */
package com.evravex.ipfcst.fileupload.service.E37;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.abst.AbstractBaseEntity;
import com.evravex.ipfcst.common.data.abst.AbstractForecastPowerBase;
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
import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.entity.WindTurbineStatusData;
import com.evravex.ipfcst.common.data.repository.InverterInfoRepository;
import com.evravex.ipfcst.common.data.repository.NwpRepository;
import com.evravex.ipfcst.common.data.repository.OverhaulPlanRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTurbineInfoRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.CalculateHolidayFileDays;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E37UploadFileRuleService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
import com.evravex.ipfcst.console.service.InverterInfoService;
import com.evravex.ipfcst.console.service.NwpService;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;
import com.evravex.ipfcst.fileupload.util.FileUtil;
import com.sun.istack.internal.NotNull;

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
import java.util.Random;
import java.util.stream.Collectors;

import javax.persistence.criteria.Predicate;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.hibernate.service.spi.ServiceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class E37UploadFileService extends BaseUploadFileService implements IUploadFileService {

    private static final Logger log = LoggerFactory.getLogger(E37UploadFileService.class);
    /**
     * Base folder of the templates. Every generator appends a template file name such as /N_DQ.vm
     * to it. It is set once in the constructor and not reassigned in this class.
     */
    private String vmsPath;

    /**
     * Loads a template by full path on every generator run. No Template object is cached between
     * runs.
     */
    private final VelocityEngine velocityEngine;
    private final ForecastPowerShortTermService forecastPowerShortTermService;
    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;
    private final WindTowerInfoRepository windTowerInfoRepository;
    private final WindTowerStatusDataRepository windTowerDataRepository;
    private final NwpRepository nwpRepository;
    private final NwpService nwpService;
    private final PowerStationStatusDataRepository powerStationStatusDataRepository;
    /**
     * Only the photovoltaic branch of generateE1File uses this, to decide how many days past
     * tomorrow its window reaches.
     */
    private final CalculateHolidayFileDays calculateHolidayFileDays;
    private final OverhaulPlanRepository overhaulPlanRepository;
    private final InverterInfoService inverterInfoService;
    /**
     * Produces the file name for each type from the station, the type code and a reference time.
     * The reference time differs by type: today's 00:00, the window start, or the closing boundary
     * of a five-minute interval. E139 passes null.
     */
    private final E37UploadFileRuleService e37UploadFileRuleService;
    private final WindTurbineInfoRepository windTurbineInfoRepository;
    private final WeatherStationInfoRepository weatherStationInfoRepository;
    private final InverterInfoRepository inverterInfoRepository;



    /**
     * Constructor injection of all collaborators. It also fixes vmsPath from
     * FileUtil.getResourceBasePath, so every template must sit in that base path's vms/E37 folder.
     */
    public E37UploadFileService(VelocityEngine velocityEngine, ForecastPowerShortTermService forecastPowerShortTermService, ForecastPowerUltraShortTermService forecastPowerUltraShortTermService, WindTowerInfoRepository windTowerInfoRepository, WindTowerStatusDataRepository windTowerDataRepository, NwpRepository nwpRepository, CalculateHolidayFileDays calculateHolidayFileDays, E37UploadFileRuleService e37UploadFileRuleService, OverhaulPlanRepository overhaulPlanRepository, InverterInfoService inverterInfoService, NwpService nwpService, PowerStationStatusDataRepository powerStationStatusDataRepository, WindTurbineInfoRepository windTurbineInfoRepository, WeatherStationInfoRepository weatherStationInfoRepository, InverterInfoRepository inverterInfoRepository) {
        this.vmsPath = FileUtil.getResourceBasePath() + "/vms/E37";
        this.velocityEngine = velocityEngine;
        this.forecastPowerShortTermService = forecastPowerShortTermService;
        this.forecastPowerUltraShortTermService = forecastPowerUltraShortTermService;
        this.windTowerInfoRepository = windTowerInfoRepository;
        this.windTowerDataRepository = windTowerDataRepository;
        this.nwpRepository = nwpRepository;
        this.nwpService = nwpService;
        this.calculateHolidayFileDays = calculateHolidayFileDays;
        this.overhaulPlanRepository = overhaulPlanRepository;
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.inverterInfoService = inverterInfoService;
        this.e37UploadFileRuleService = e37UploadFileRuleService;
        this.windTurbineInfoRepository = windTurbineInfoRepository;
        this.weatherStationInfoRepository = weatherStationInfoRepository;
        this.inverterInfoRepository = inverterInfoRepository;
    }

    /**
     * Returns the 21 type codes this service can generate, keyed by enum name with the enum
     * message as value. The keys are the same strings the switch in generateFile matches on, so a
     * type added here also needs a case there, or it is listed but silently produces nothing.
     */
    @Override
    public Map<String, String> getUploadFileType() {
        Map<String, String> uploadFileTypeMap = new HashMap<>();
        uploadFileTypeMap.put(FileTypeEnum.E1.toString(), FileTypeEnum.E1.getMessage());     //E1   日前短期预测
        uploadFileTypeMap.put(FileTypeEnum.E2.toString(), FileTypeEnum.E2.getMessage());     //E2   日内超短期预测
        uploadFileTypeMap.put(FileTypeEnum.E4.toString(), FileTypeEnum.E4.getMessage());     //E4   24小时nwp预测
        uploadFileTypeMap.put(FileTypeEnum.E5.toString(), FileTypeEnum.E5.getMessage());     //E5   72小时nwp预测
        uploadFileTypeMap.put(FileTypeEnum.E11.toString(), FileTypeEnum.E11.getMessage());   //E11 检修计划数据
        uploadFileTypeMap.put(FileTypeEnum.E12.toString(), FileTypeEnum.E12.getMessage());   //E12  昨日开机容量实测数据
        uploadFileTypeMap.put(FileTypeEnum.E15.toString(), FileTypeEnum.E15.getMessage());   //E15 日前预测  0-24
        uploadFileTypeMap.put(FileTypeEnum.E16.toString(), FileTypeEnum.E16.getMessage());   //E16  日前预测  14点上报
        uploadFileTypeMap.put(FileTypeEnum.E17.toString(), FileTypeEnum.E17.getMessage());   //E17  短期预测  168
        uploadFileTypeMap.put(FileTypeEnum.E18.toString(), FileTypeEnum.E18.getMessage());   //E18  限电预测
        uploadFileTypeMap.put(FileTypeEnum.E19.toString(), FileTypeEnum.E19.getMessage());   //E19  弃电预测
        uploadFileTypeMap.put(FileTypeEnum.E131.toString(), FileTypeEnum.E131.getMessage());     //E131   山东新短期预测 上午
        uploadFileTypeMap.put(FileTypeEnum.E132.toString(), FileTypeEnum.E132.getMessage());     //E132   山东新短期预测 下午
        uploadFileTypeMap.put(FileTypeEnum.E133.toString(), FileTypeEnum.E133.getMessage());     //E133   山东新超短期预测
        uploadFileTypeMap.put(FileTypeEnum.E134.toString(), FileTypeEnum.E134.getMessage());     //E134   山东新气象站
        uploadFileTypeMap.put(FileTypeEnum.E135.toString(), FileTypeEnum.E135.getMessage());     //E135   山东新测风塔
        uploadFileTypeMap.put(FileTypeEnum.E136.toString(), FileTypeEnum.E136.getMessage());     //E136   山东新逆变器
        uploadFileTypeMap.put(FileTypeEnum.E137.toString(), FileTypeEnum.E137.getMessage());     //E137   山东新风机
        uploadFileTypeMap.put(FileTypeEnum.E138.toString(), FileTypeEnum.E138.getMessage());     //E138   山东新理论功率
        uploadFileTypeMap.put(FileTypeEnum.E139.toString(), FileTypeEnum.E139.getMessage());     //E139   山东新逆变器基础信息
        uploadFileTypeMap.put(FileTypeEnum.E140.toString(), FileTypeEnum.E140.getMessage());     //E140   山东新风机基础信息
        return uploadFileTypeMap;
    }

    /**
     * Routes a type code to its generator by exact, case-sensitive string match on the enum name,
     * for example E131. An unknown code hits default and returns without logging. The date is
     * passed on unchanged and may be null, in which case each generator falls back to the current
     * time.
     */
    @Override
    public void generateFile(String fileType, Date date) {
        switch (fileType) {
            case "E1":
                generateE1File(date);break;
            case "E2":
                generateE2File(date);break;
            case "E4":
                generateE4File(date);break;
            case "E5":
                generateE5File(date);break;
            case "E11":
                generateE11File(date);break;
            case "E12":
                generateE12File(date);break;
            case "E15":
                generateE15File(date);break;
            case "E16":
                generateE16File(date);break;
            case "E17":
                generateE17File(date);break;
            case "E18":
                generateE18File(date);break;
            case "E19":
                generateE19File(date);break;
            case "E131":
                generateE131File(date);break;
            case "E132":
                generateE132File(date);break;
            case "E133":
                generateE133File(date);break;
            case "E134":
                generateE134File(date);break;
            case "E135":
                generateE135File(date);break;
            case "E136":
                generateE136File(date);break;
            case "E137":
                generateE137File(date);break;
            case "E138":
                generateE138File(date);break;
            case "E139":
                generateE139File(date);break;
            case "E140":
                generateE140File(date);break;
            default:
                break;
        }
    }

    /**
     * 生成短期预测(山东)-上午
     *
     * @param date 传入时间
     */
    private void generateE131File(Date date) {
        // The station supplies the name, sign, capacity and substation name. If the lookup throws,
        // the error is logged and the value stays null. The first later dereference then throws
        // inside the try below, and the outer catch logs it, so no file is made.
        ElectricField electricFieldInfo = null;
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }

        // A null date means now. A given date lets the file be produced as of that moment, and it
        // also anchors the 08:00 deadline computed further down.
        Date systemDate = new Date();
        if (date != null) {
            systemDate = date;
        }
        // The window opens at 00:00 of the day after systemDate. The file name is keyed to that
        // start.
        Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());

        // The window ends at the day-end time of systemDate plus 10 days, so it spans ten calendar
        // days. For example, from a systemDate on day D it covers D+1 through D+10.
        Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, 10).getTime());
        try {
            String fileName = e37UploadFileRuleService.getFileNameRule(electricFieldInfo, "E131", startTime);
            // Everything below, including template loading and the data query, only runs when the
            // inherited getFileName check accepts this name for type E131.
            if (getFileName(fileName, "E131")) {
                Template template = velocityEngine.getTemplate(vmsPath + "/N_DQ.vm");
                //查询预测数据
                List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                //这里需要按照预测时间来排序
                if (forecastPowerShortTermHisList.size() > 0) {
                    // The sort is required because the day counter in the loop advances each time
                    // it meets a 00:00 point. With unsorted records the counter would step at the
                    // wrong rows and mislabel whole days.
                    forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                }
                // DecimalFormat rounds HALF_EVEN by default. So 12.25 is written as 12.2 and 12.75
                // as 12.8, not always rounding halves upward.
                DecimalFormat df = new DecimalFormat("0.0");
                //数据封装List
                List<Map<String, Object>> list = new ArrayList<>();
                //天序号，预测时刻为 0000 时加1
                String strDaySign = "00";
                // Each label is a two-digit day counter followed by HHmm. The counter starts at 00
                // and is raised before a 00:00 point is labelled. With data starting tomorrow at
                // 00:00, the rows read 010000, 010015 and so on to 012345, then 020000 on the
                // following day. The window of ten days ends at counter 10.
                for (int i = 0; i < forecastPowerShortTermHisList.size(); i++) {
                    Map<String, Object> map = new HashMap<>();
                    // Formatting to yyyyMMddHHmmss and taking the four characters before the
                    // seconds extracts HHmm. A forecast at 13:45:00 yields 1345, and one at
                    // 00:00:00 yields 0000, which triggers the counter step.
                    String time = DateFormatUtils.format(forecastPowerShortTermHisList.get(i).getForecastTime(), "yyyyMMddHHmmss");
                    //此时预测到新一天的 0000点
                    if ("0000".equals(time.substring(time.length() - 6, time.length() - 2))) {
                        //天序号加1
                        strDaySign = String.format("%02d", Integer.parseInt(strDaySign) + 1);
                    }
                    // No 15-minute shift is applied here, unlike generateE15File. A point labelled
                    // 010000 is the forecast for 00:00 itself.
                    map.put("time", strDaySign + time.substring(time.length() - 6, time.length() - 2));
                    // The forecast value is rounded to one decimal with the HALF_EVEN formatter
                    // above.
                    map.put("ableValue", df.format(forecastPowerShortTermHisList.get(i).getAbleValue()));
                    // The station capacity is repeated on every row because the template reads it
                    // per row.
                    map.put("cap", electricFieldInfo.getCapacity());
                    // add(i, map) behaves as an append, because i always equals the list's current
                    // size at that point.
                    list.add(i, map);
                }
                // The temp file is requested only after the rows are built. An exception while
                // building rows therefore skips file creation entirely.
                File file = super.createTempFile(fileName);
                //模板标签需要替换的值
                VelocityContext velocityContext = getInformation(new VelocityContext());
                // getInformation has already placed dept, contacts, tel and mobile in the context.
                // The row list and the station fields are added on top.
                velocityContext.put("vList", list);
                velocityContext.put("sign", electricFieldInfo.getSign());
                velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                // createTime is systemDate, which is the given date when one is passed, not the
                // wall clock.
                velocityContext.put("createTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                // uploadDate is the window's first day, tomorrow relative to systemDate.
                velocityContext.put("uploadDate", DateFormatUtils.format(startTime, "yyyy-MM-dd"));

                StringWriter writer = new StringWriter();
                // The merged text stays in memory. copyUploadFile receives both the writer and the
                // temp file.
                template.merge(velocityContext, writer);
                // The deadline is 08:00:00.000 on systemDate's calendar day in the default time
                // zone, set field by field. A run after 08:00 still passes that earlier instant.
                Calendar uploadEndTime = Calendar.getInstance();
                uploadEndTime.setTimeInMillis(systemDate.getTime());
                uploadEndTime.set(Calendar.HOUR_OF_DAY, 8);
                uploadEndTime.set(Calendar.MINUTE, 0);
                uploadEndTime.set(Calendar.SECOND, 0);
                uploadEndTime.set(Calendar.MILLISECOND, 0);
                // The original date is forwarded as given, possibly null, rather than systemDate.
                super.copyUploadFile(writer, file, FileTypeEnum.E131.name(), uploadEndTime.getTimeInMillis(), date);
            }
        } catch (Exception e) {
            log.error("山东新上午短期生成失败", e);
        }
    }

    /**
     * 生成短期预测(山东)-下午
     *
     * @param date 日期
     */
    private void generateE132File(Date date) {
        // Same flow as generateE131File, but it loads N_XDQ.vm, names the file as type E132 and
        // sets a 14:00 deadline. Row format changes need to be applied to both methods to keep the
        // two files consistent.
        ElectricField electricFieldInfo = null;
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }

        // A null date means now. The date also anchors the 14:00 deadline below.
        Date systemDate = new Date();
        if (date != null) {
            systemDate = date;
        }
        // The window starts at 00:00 tomorrow and ends at the day-end of systemDate plus 10, the
        // same ten days as the morning file.
        Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());

        Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, 10).getTime());
        try {
            // The name rule gets the window start, as in E131, so morning and afternoon files for
            // the same days share a reference time and differ only by type.
            String fileName = e37UploadFileRuleService.getFileNameRule(electricFieldInfo, "E132", startTime);
            if (getFileName(fileName, "E132")) {
                // Templates and data are touched only after the name check accepts E132.
                Template template = velocityEngine.getTemplate(vmsPath + "/N_XDQ.vm");
                //查询预测数据
                List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                //这里需要按照预测时间来排序
                if (forecastPowerShortTermHisList.size() > 0) {
                    // Sorted by forecast time so the day counter in the loop steps at the right
                    // 00:00 rows.
                    forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                }
                DecimalFormat df = new DecimalFormat("0.0");
                //数据封装List
                List<Map<String, Object>> list = new ArrayList<>();
                //天序号，预测时刻为 0000 时加1
                String strDaySign = "00";
                // Labels use the same counter-plus-HHmm scheme as E131. The first 00:00 point
                // turns 00 into 01, so tomorrow's points read 010000 to 012345.
                for (int i = 0; i < forecastPowerShortTermHisList.size(); i++) {
                    Map<String, Object> map = new HashMap<>();
                    String time = DateFormatUtils.format(forecastPowerShortTermHisList.get(i).getForecastTime(), "yyyyMMddHHmmss");
                    //此时预测到新一天的 0000点
                    if ("0000".equals(time.substring(time.length() - 6, time.length() - 2))) {
                        //天序号加1
                        strDaySign = String.format("%02d", Integer.parseInt(strDaySign) + 1);
                    }
                    // The label joins the current day counter and the unshifted HHmm of the
                    // forecast time.
                    map.put("time", strDaySign + time.substring(time.length() - 6, time.length() - 2));
                    map.put("ableValue", df.format(forecastPowerShortTermHisList.get(i).getAbleValue()));
                    map.put("cap", electricFieldInfo.getCapacity());
                    list.add(i, map);
                }
                File file = super.createTempFile(fileName);
                //模板标签需要替换的值
                VelocityContext velocityContext = getInformation(new VelocityContext());
                velocityContext.put("vList", list);
                velocityContext.put("sign", electricFieldInfo.getSign());
                velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                velocityContext.put("createTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                velocityContext.put("uploadDate", DateFormatUtils.format(startTime, "yyyy-MM-dd"));

                StringWriter writer = new StringWriter();
                template.merge(velocityContext, writer);
                Calendar uploadEndTime = Calendar.getInstance();
                uploadEndTime.setTimeInMillis(systemDate.getTime());
                // The afternoon deadline is 14:00:00.000 on systemDate's day.
                uploadEndTime.set(Calendar.HOUR_OF_DAY, 14);
                uploadEndTime.set(Calendar.MINUTE, 0);
                uploadEndTime.set(Calendar.SECOND, 0);
                uploadEndTime.set(Calendar.MILLISECOND, 0);
                // The date argument is forwarded unchanged, possibly null.
                super.copyUploadFile(writer, file, FileTypeEnum.E132.name(), uploadEndTime.getTimeInMillis(), date);
            }
        } catch (Exception e) {
            log.error("山东新下午短期生成失败", e);
        }
    }


    /**
     * 生成新超短期预测
     * 时间    00:15认为开始，15分钟一套数据。

     * @param date Date
     */
    private void generateE133File(Date date) {
        //获取场站模板
        Template template = velocityEngine.getTemplate(vmsPath + "/N_CDQ.vm");
        // The template is loaded before the station lookup. If no template object comes back, the
        // method only logs and does nothing else.
        if (template != null) {
            ElectricField electricFieldInfo = null;
            //场站获取
            try {
                // A failed lookup leaves the station null. The later getSign call then throws
                // inside the try and is logged there.
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            //场站上报时配点
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            //场站上报时刻分
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
            //获取该文件生成的时间点
            Date systemDate = new Date();
            // A given date is moved back by cdqUpMin minutes. The start computation below adds
            // those minutes back, so the given date itself is the reference. With no date the wall
            // clock is used, and cdqUpMin is still added. int arithmetic is enough here, since
            // realistic minute values stay far below overflow.
            if (date != null) {
                systemDate = new Date(date.getTime() - cdqUpMin * 1000 * 60);
            }
            try {
                Long startTime;
                // getMomentTime receives the reference plus 15 minutes with a 15-minute step. If
                // it throws ServiceException, the start falls back to 00:00 of systemDate's day so
                // a file can still be produced.
                try {
                    //时刻步长异常
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 15 * 60 * 1000 + cdqUpMin * 1000 * 60, 1, 15 * 60 * 1000);
                } catch (ServiceException e) {
                    log.error("超短期文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // The window holds cdqPoint points of 15 minutes, ending one second early so the
                // next window's first point is excluded. With the default of 16 points and a start
                // of 10:15:00, endTime is 14:14:59.
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000;
                //文件名由上报内容之开始时刻决定

                String fileName = e37UploadFileRuleService.getFileNameRule(electricFieldInfo, "E133", startTime);

                // The file name is keyed to the window start, and generation proceeds only if the
                // E133 name check accepts it.
                if (getFileName(fileName, "E133")) {
                    //查询超短期数据
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    //按照预测时间升序
                    forecastPowerUltraShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    //四舍五入两位数
                    DecimalFormat df = new DecimalFormat("0.00");
                    List<Map<String, Object>> list = new ArrayList<>();
                    // Each row carries the record's own capacity rather than the station's, the
                    // label VAL plus HHmm such as VAL1030, and the value rounded to two decimals.
                    // The list was sorted by forecast time just above, so rows run in time order.
                    for (int i = 0; i < forecastPowerUltraShortTermHisList.size(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("cap", forecastPowerUltraShortTermHisList.get(i).getCapacity());
                        map.put("time", "VAL" + DateFormatUtils.format(forecastPowerUltraShortTermHisList.get(i).getForecastTime(), "HHmm"));
                        map.put("value", df.format(forecastPowerUltraShortTermHisList.get(i).getAbleValue()));
                        list.add(i, map);
                    }

                    File file = super.createTempFile(fileName);
                    //模板标签需要替换的值
                    VelocityContext velocityContext = new VelocityContext();
                    // vList is put before getInformation. The order does not matter, because
                    // getInformation only adds the four contact keys.
                    velocityContext.put("vList", list);
                    velocityContext = getInformation(velocityContext);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                    // uploadTime is the window start with seconds written as a literal 00.
                    // currentTime is systemDate, which is shifted back by cdqUpMin when a date was
                    // given.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm:00"));
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    //文件上传截止时间
                    int gq = cdqUpMin <= 3 ? cdqUpMin + 2 : cdqUpMin - 2;
                    // The deadline is measured from the real clock, not from systemDate. A file
                    // produced for a past date still gets a deadline gq minutes from now.
                    Long uploadEndTime = new Date().getTime() + gq * 60 * 1000;
                    super.copyUploadFile(writer, file, FileTypeEnum.E133.name(), uploadEndTime, date);

                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("新超短期上报模板不存在!");
        }
    }


    /**
     * 山东新上报气象站数据。
     * 时间    每5分钟上报一次数据。
     * @param date Date
     */
    private void generateE134File(Date date) {
        // A failed lookup leaves the station null. The later getSign call inside the try then
        // throws and is logged.
        ElectricField electricFieldInfo = null;
        //场站获取
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }
        //获取该文件生成的时间点
        Date systemDate = new Date();
        // A given date replaces the current time as the reference for the interval.
        if (date != null) {
            systemDate = date;
        }
        try {
            // The step is computed from five minutes before systemDate, so the file describes the
            // interval that just closed. Any Exception here, not just ServiceException, falls back
            // to 00:00 of systemDate's day.
            Long startTime;
            try {
                //时刻步长异常
                startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000, 1, 5 * 60 * 1000);
            } catch (Exception e) {
                log.error("气象站文件生成时刻步长错误", e);
                startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
            }
            // endTime is the last second of that five-minute interval. Both the name and
            // uploadTime use endTime plus one second, which is the interval's closing boundary.
            // For a start of 10:05:00 that boundary is 10:10:00.
            Long endTime = startTime + 5 * 60 * 1000 - 1000;
            //文件名由上报内容之结束时刻决定
            String fileName = e37UploadFileRuleService.getFileNameRule(electricFieldInfo, "E134", endTime + 1000);
            // The name is keyed to the closing boundary, and nothing else happens unless the E134
            // check accepts it.
            if (getFileName(fileName, "E134")) {
                //获取模板
                Template template = velocityEngine.getTemplate(vmsPath + "/N_QXZ.vm");
                //查询所有气象站
                List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoRepository.findAll();
                //筛选出上报的气象站
                List<WeatherStationInfo> weatherStationInfos = weatherStationInfoList.stream()
                        .filter(w -> w.getReport()).collect(Collectors.toList());
                //判断是否有上报的气象站
                if (!weatherStationInfos.isEmpty()) {
                    // Only the first station marked for reporting is used, even if several are
                    // marked. findAll order decides which one that is.
                    Integer uploadWeatherStationId = weatherStationInfos.get(0).getId();
                    // The inherited lookup returns one status record for that station, or null
                    // when there is none.
                    WeatherStationStatusData weatherStationStatusData = super.getWeatherStationStatusData(uploadWeatherStationId);
                    //对数据进行两位小数处理
                    DecimalFormat df = new DecimalFormat("0.00");
                    // All nine values start at zero, and each is reassigned by exactly one of the
                    // two branches below.
                    BigDecimal globalR = new BigDecimal(0);
                    BigDecimal directR = new BigDecimal(0);
                    BigDecimal diffuseR = new BigDecimal(0);
                    BigDecimal airT = new BigDecimal(0);
                    BigDecimal p = new BigDecimal(0);
                    BigDecimal rh = new BigDecimal(0);
                    BigDecimal cellT = new BigDecimal(0);
                    BigDecimal ws = new BigDecimal(0);
                    BigDecimal wd = new BigDecimal(0);
                    if (weatherStationStatusData == null){
                        //如果没有实测数据，模拟数据
                        globalR = new BigDecimal(df.format(Math.random()*500 + 500));
                        directR = new BigDecimal(df.format(Math.random()*100 + 400));
                        diffuseR = globalR.subtract(directR);
                        airT = new BigDecimal(df.format(Math.random()*4 + 8));
                        p = new BigDecimal(df.format(Math.random()*200 + 800));
                        rh = new BigDecimal(df.format(Math.random()*10 + 30));
                        cellT = new BigDecimal(df.format(Math.random()*26 + 4));
                        ws = new BigDecimal(df.format(Math.random()*9 + 1));
                        wd = new BigDecimal(df.format(Math.random()*100 + 200));
                    }else{
                        // Measured values are passed through as stored. They get no -99
                        // substitution and no rounding, unlike the wind tower file.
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
                    // The temp file is created only when a reporting station exists. Without one,
                    // nothing is written.
                    File file = super.createTempFile(fileName);
                    //模板标签需要替换的值
                    VelocityContext velocityContext = getInformation(new VelocityContext());
                    velocityContext.put("globalR", globalR);
                    velocityContext.put("directR", directR);
                    velocityContext.put("diffuseR", diffuseR);
                    velocityContext.put("airT", airT);
                    velocityContext.put("p", p);
                    velocityContext.put("rh", rh);
                    velocityContext.put("cellT", cellT);
                    velocityContext.put("ws", ws);
                    velocityContext.put("wd", wd);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("createTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                    // uploadTime is the closing boundary truncated to minutes with :00 appended,
                    // for example 10:10:00.
                    velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm") + ":00");

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    //文件上传时间规则
                    Long uploadEndTime = new Date().getTime() + 5 * 60 * 1000;
                    super.copyUploadFile(writer, file, FileTypeEnum.E134.name(), uploadEndTime, date);
                } else {
                    // Logged at info level only. The name check has already passed, but no file is
                    // produced.
                    log.info("没有上报的气象站,不能生成文件！");
                }

            }
        } catch (Exception e) {
            log.error("山东新气象站生成失败", e);
        }
    }


    /**
     * 山东新上报测风塔数据。
     * 时间    每5分钟上报一次数据。
     * @param date Date
     */
    private void generateE135File(Date date) {
        //获取场站模板
        Template template = velocityEngine.getTemplate(vmsPath + "/N_CFT.vm");
        // The template is loaded first. Without it, the method only logs.
        if (template != null){
            ElectricField electricFieldInfo = null;
            //场站获取
            try {
                // A failed lookup leaves the station null. The first later use inside the try
                // throws and is logged.
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            //获取该文件生成的时间点
            Date systemDate = new Date();
            if (date != null) {
                // A given date replaces the current time as the reference.
                systemDate = date;
            }
            try {
                // As for the weather station, the step is taken five minutes before systemDate.
                // Any Exception falls back to 00:00 of that day.
                Long startTime;
                try {
                    //时刻步长异常
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000, 1, 5 * 60 * 1000);
                } catch (Exception e) {
                    log.error("测风塔文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // This is the last second of the interval. Naming and uploadTime add one second to
                // get the closing boundary, for example 10:10:00 for a start of 10:05:00.
                Long endTime = startTime + 5 * 60 * 1000 - 1000;
                //文件名由上报内容之结束时刻决定
                String fileName = e37UploadFileRuleService.getFileNameRule(electricFieldInfo, "E135", endTime + 1000);
                if (getFileName(fileName, "E135")) {
                    // Only towers marked for reporting count, and of those only the first in
                    // findAll order is used.
                    List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                    List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream()
                            .filter(w -> w.getReport()).collect(Collectors.toList());
                    if (!filterWindTowerInfoList.isEmpty()) {
                        //需要上报的测风塔
                        Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId();
                        // The inherited lookup returns this tower's status record, or null.
                        WindTowerStatusData windTowerStatusData = super.getWindTowerStatusData(uploadWindTowerId);
                        //对数据进行两位小数处理
                        DecimalFormat df = new DecimalFormat("0.00");
                        // Declared without initial values. Each variable is assigned in exactly
                        // one of the two branches, which the compiler enforces before they are
                        // formatted below.
                        BigDecimal ws10;
                        BigDecimal wd10;
                        BigDecimal ws30;
                        BigDecimal wd30;
                        BigDecimal ws50;
                        BigDecimal wd50;
                        BigDecimal ws60;
                        BigDecimal wd60;
                        BigDecimal ws70;
                        BigDecimal wd70;
                        BigDecimal ws80;
                        BigDecimal wd80;
                        BigDecimal ws90;
                        BigDecimal wd90;
                        BigDecimal ws100;
                        BigDecimal wd100;
                        BigDecimal wsHubHeight;
                        BigDecimal wdHubHeight;
                        BigDecimal t;
                        BigDecimal p;
                        BigDecimal h;
                        if(windTowerStatusData == null){
                            ws10 = new BigDecimal(df.format(Math.random()*4 + 1));
                            wd10 = new BigDecimal(df.format(Math.random()*20 + 40));

                            ws30 = new BigDecimal(df.format(Math.random()*4 + 6));
                            wd30 = new BigDecimal(df.format(Math.random()*20 + 70));

                            ws50 = new BigDecimal(df.format(Math.random()*4 + 16));
                            wd50 = new BigDecimal(df.format(Math.random()*40 + 100));

                            ws60 = new BigDecimal(df.format(Math.random()*4 + 21));
                            wd60 = new BigDecimal(df.format(Math.random()*20 + 160));

                            ws70 = new BigDecimal(df.format(Math.random()*4 + 26));
                            wd70 = new BigDecimal(df.format(Math.random()*20 + 190));

                            ws80 = new BigDecimal(df.format(Math.random()*4 + 31));
                            wd80 = new BigDecimal(df.format(Math.random()*20 + 220));

                            ws90 = new BigDecimal(df.format(Math.random()*4 + 36));
                            wd90 = new BigDecimal(df.format(Math.random()*20 + 250));

                            ws100 = new BigDecimal(df.format(Math.random()*4 + 41));
                            wd100 = new BigDecimal(df.format(Math.random()*20 + 280));

                            wsHubHeight = new BigDecimal(df.format(Math.random()*9 + 1));
                            wdHubHeight = new BigDecimal(df.format(Math.random()*100 + 100));

                            t = new BigDecimal(df.format(Math.random()*20 + 10));
                            p = new BigDecimal(df.format(Math.random()*20 + 60));
                            h = new BigDecimal(df.format(Math.random()*10 + 40));

                        }else{
                            // A stored reading of -99 is written as 0. compareTo compares by value
                            // regardless of scale, so -99.00 and -99 both match. A null reading
                            // would throw NullPointerException, which the outer catch logs, and no
                            // file is produced.
                            ws10 = windTowerStatusData.getWsInst10().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) :windTowerStatusData.getWsInst10();
                            wd10 = windTowerStatusData.getWdInst10().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) :windTowerStatusData.getWdInst10();
                            ws30 = windTowerStatusData.getWsInst30().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) :windTowerStatusData.getWsInst30();
                            wd30 = windTowerStatusData.getWdInst30().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) :windTowerStatusData.getWdInst30();
                            ws50 = windTowerStatusData.getWsInst50().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) :windTowerStatusData.getWsInst50();
                            wd50 = windTowerStatusData.getWdInst50().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) :windTowerStatusData.getWdInst50();
                            ws60 = windTowerStatusData.getWsInst60().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) :windTowerStatusData.getWsInst60();
                            wd60 = windTowerStatusData.getWdInst60().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) :windTowerStatusData.getWdInst60();
                            ws70 = windTowerStatusData.getWsInst70().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) :windTowerStatusData.getWsInst70();
                            wd70 = windTowerStatusData.getWdInst70().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) :windTowerStatusData.getWdInst70();
                            ws80 = windTowerStatusData.getWsInst80().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) :windTowerStatusData.getWsInst80();
                            wd80 = windTowerStatusData.getWdInst80().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) :windTowerStatusData.getWdInst80();
                            ws90 = windTowerStatusData.getWsInst90().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) :windTowerStatusData.getWsInst90();
                            wd90 = windTowerStatusData.getWdInst90().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) :windTowerStatusData.getWdInst90();
                            ws100 = windTowerStatusData.getWsInst100().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) :windTowerStatusData.getWsInst100();
                            wd100 = windTowerStatusData.getWdInst100().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) :windTowerStatusData.getWdInst100();
                            wsHubHeight = windTowerStatusData.getWsInstHubHeight().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) :windTowerStatusData.getWsInstHubHeight();
                            wdHubHeight = windTowerStatusData.getWdInstHubHeight().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) :windTowerStatusData.getWdInstHubHeight();

                            // Pressure, humidity and temperature follow the same -99 rule. Their
                            // template keys are p, h and t.
                            p = windTowerStatusData.getPaInst().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) :windTowerStatusData.getPaInst();
                            h = windTowerStatusData.getRhInst().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) :windTowerStatusData.getRhInst();
                            t = windTowerStatusData.getTInst().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) :windTowerStatusData.getTInst();
                        }

                        File file = super.createTempFile(fileName);
                        //模板标签需要替换的值
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext = getInformation(velocityContext);
                        // All readings are formatted to two decimals here, so the template
                        // receives strings. For example, 5.1 becomes 5.10 and 0 becomes 0.00.
                        velocityContext.put("ws10",df.format(ws10));
                        velocityContext.put("wd10",df.format(wd10));
                        velocityContext.put("ws30",df.format(ws30));
                        velocityContext.put("wd30",df.format(wd30));
                        velocityContext.put("ws50",df.format(ws50));
                        velocityContext.put("wd50",df.format(wd50));
                        velocityContext.put("ws60",df.format(ws60));
                        velocityContext.put("wd60",df.format(wd60));
                        velocityContext.put("ws70",df.format(ws70));
                        velocityContext.put("wd70",df.format(wd70));
                        velocityContext.put("ws80",df.format(ws80));
                        velocityContext.put("wd80",df.format(wd80));
                        velocityContext.put("ws90",df.format(ws90));
                        velocityContext.put("wd90",df.format(wd90));
                        velocityContext.put("ws100",df.format(ws100));
                        velocityContext.put("wd100",df.format(wd100));
                        velocityContext.put("wsHubHeight",df.format(wsHubHeight));
                        velocityContext.put("wdHubHeight",df.format(wdHubHeight));
                        velocityContext.put("p",df.format(p));
                        velocityContext.put("h",df.format(h));
                        velocityContext.put("t",df.format(t));
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        // uploadTime is the interval's closing boundary with seconds. currentTime
                        // is systemDate.
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm:ss"));
                        velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                        velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        //文件上传时间规则
                        Long uploadEndTime = new Date().getTime() +5 * 60 * 1000;
                        super.copyUploadFile(writer, file, FileTypeEnum.E135.name(), uploadEndTime, date);
                    } else {
                        log.info("没有上报的测风塔,不能生成文件！");
                    }
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        }else {
            log.error("新测风塔上报模板不存在!");
        }

    }


    /**
     * 山东新上报逆变器数据。
     * 时间    每5分钟上报一次数据。
     * @param date Date
     */
    private void generateE136File(Date date) {
        // A failed lookup leaves the station null. The later getSign call throws inside the try
        // and is logged.
        ElectricField electricFieldInfo = null;
        //场站获取
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }
        //获取该文件生成的时间点
        Date systemDate = new Date();
        if (date != null) {
            systemDate = date;
        }
        try {
            // The step is taken five minutes before systemDate. Only ServiceException triggers the
            // fallback to 00:00 of that day; other exceptions reach the outer catch.
            Long startTime;
            try {
                //时刻步长异常
                startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000, 1, 5 * 60 * 1000);
            } catch (ServiceException e) {
                log.error("逆变器文件生成时刻步长错误", e);
                startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
            }
            // This is the last second of the interval. The name and uploadTime use the boundary
            // one second later.
            Long endTime = startTime + 5 * 60 * 1000 - 1000;
            //文件名由上报内容之结束时刻决定
            String fileName = e37UploadFileRuleService.getFileNameRule(electricFieldInfo, "E136", endTime + 1000);
            if (getFileName(fileName, "E136")) {
                //获取模板
                Template template = velocityEngine.getTemplate(vmsPath + "/N_NBQ.vm");
                // Every inverter marked for reporting gets one row, in findAll order. This differs
                // from the weather and tower files, which use only the first marked device.
                List<InverterInfo> inverterInfoList = inverterInfoRepository.findAll();
                List<InverterInfo> filterInverterInfoList = inverterInfoList.stream()
                        .filter(w -> w.getReport()).collect(Collectors.toList());
                if (filterInverterInfoList.size() > 0) {
                    //填充逆变器
                    List<Map<String, String>> dtaInverterList = new ArrayList<>();
                    for (InverterInfo inverterInfo : filterInverterInfoList) {
                        //封装逆变器值
                        Map<String, String> map = new HashMap<>();
                        map.put("name", inverterInfo.getName());
                        map.put("CollectorCircuit", inverterInfo.getCollectorCircuit());
                        // Capacity is converted from kW to MW with div to two decimals, then
                        // written with String.valueOf, so padding is lost. 500 kW becomes 0.5 and
                        // 1234 kW becomes 1.23.
                        map.put("RatedCapacity", String.valueOf(this.div(inverterInfo.getCapacity().floatValue(), 1000, 2)));
                        map.put("modelNumber", inverterInfo.getModelNumber());
                        // The sample and string flags become the strings 1 or 0.
                        map.put("sample", inverterInfo.getSample() ? "1" : "0");
                        map.put("IsString", inverterInfo.getGroupSeries() ? "1" : "0");
                        //获取最后一条数据
                        InverterStatusData inverterStatusData = super.getInverterStatusData(inverterInfo.getId());

                        // A new formatter is made for each inverter. Only the readings below use
                        // it; capacity and power go through div instead.
                        DecimalFormat df = new DecimalFormat("0.00");
                        if (inverterStatusData != null) {
                            // Status is copied with toString. Active and reactive power are
                            // divided by 1000 like the capacity, while voltage, current, power
                            // factor and energy keep their units and are padded to two decimals.
                            map.put("status", inverterStatusData.getStatus().toString());
                            //有功功率
                            map.put("NbqActivePower", String.valueOf(this.div(inverterStatusData.getActivePower().floatValue(), 1000, 2)));
                            //无功功率
                            map.put("NbqReActivePower", String.valueOf(this.div(inverterStatusData.getReactivePower().floatValue(), 1000, 2)));
                            //机端电压
                            map.put("Voltage", df.format(inverterStatusData.getVoltage()));
                            //机端电流
                            map.put("GalvanicCurrent", df.format(inverterStatusData.getElectricalCurrent()));
                            //功率因数
                            map.put("PowerFactor", df.format(inverterStatusData.getPowerFactor()));
                            //每日发电量
                            map.put("NbqDailyOutPut", df.format(inverterStatusData.getDayElectricQuantity()));
                            //累计发电量
                            map.put("GeneratingCap", df.format(inverterStatusData.getCumulativeGeneratedEnergy()));
                        } else {
                            // With no status record, the inverter still gets a row. Status is
                            // written as 0 and every reading as 0.00.
                            map.put("status", "0");
                            map.put("NbqActivePower", "0.00");
                            map.put("NbqReActivePower", "0.00");
                            map.put("Voltage", "0.00");
                            map.put("GalvanicCurrent", "0.00");
                            map.put("PowerFactor", "0.00");
                            map.put("NbqDailyOutPut", "0.00");
                            map.put("GeneratingCap", "0.00");
                        }
                        dtaInverterList.add(map);
                    }

                    File file = super.createTempFile(fileName);
                    //模板标签需要替换的值
                    VelocityContext velocityContext = getInformation(new VelocityContext());
                    velocityContext.put("vList", dtaInverterList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    // cap is the station capacity, put once for the whole file rather than per
                    // row.
                    velocityContext.put("cap",electricFieldInfo.getCapacity());
                    velocityContext.put("createTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                    // The pattern writes the seconds as a literal 00 after the boundary's hour and
                    // minute.
                    velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm:00"));

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    //文件上传时间规则
                    Long uploadEndTime = new Date().getTime() + 5 * 60 * 1000;
                    super.copyUploadFile(writer, file, FileTypeEnum.E136.name(), uploadEndTime, date);
                } else {
                    log.info("没有上报的逆变器,不能生成文件！");
                }

            }
        } catch (Exception e) {
            log.error("逆变器文件生成失败", e);
        }
    }


    /**
     * 山东新上报风机数据。
     * 时间    每5分钟上报一次数据。
     * @param date Date
     */
    private void generateE137File(Date date) {
        //获取场站模板
        Template template = velocityEngine.getTemplate(vmsPath + "/N_FJ.vm");
        // The template is loaded first. Without it, the method only logs.
        if (template != null){
            ElectricField electricFieldInfo = null;
            //场站获取
            try {
                // A failed lookup leaves the station null. The later getSign call throws inside
                // the try.
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            //获取该文件生成的时间点
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            try {
                Long startTime;
                try {
                    //时刻步长异常
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000, 1, 5 * 60 * 1000);
                } catch (ServiceException e) {
                    log.error("风机文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // This is the last second of the five-minute interval before systemDate. The name
                // uses the boundary one second later.
                Long endTime = startTime + 5 * 60 * 1000 - 1000;
                //文件名由上报内容之结束时刻决定
                String fileName = e37UploadFileRuleService.getFileNameRule(electricFieldInfo, "E137", endTime + 1000);
                // fanList is created before the name check, but it is only filled and used when
                // the check passes.
                List<Map<String, Object>> fanList = new ArrayList<>();
                if (getFileName(fileName, "E137")) {
                    //查询风机
                    List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoRepository.findAll();
                    //选取上报的风机
                    List<WindTurbineInfo> filterWindTurbineInfoList = windTurbineInfoList.stream()
                            .filter(w -> w.getReport()).collect(Collectors.toList());
                    // With no turbine marked for reporting, only an info line is logged and no
                    // file is produced.
                    if (!filterWindTurbineInfoList.isEmpty()) {
                        // One row per reporting turbine, in findAll order.
                        for (WindTurbineInfo windTurbineInfo : filterWindTurbineInfoList) {
                            Map<String, Object> map = new HashMap<>();
                            //需要上传的风机
                            Integer uploadWindTurbineId = windTurbineInfo.getId();
                            // The collector circuit, name and model come straight from the turbine
                            // record.
                            map.put("collectorCircuit", windTurbineInfo.getCollectorCircuit());
                            map.put("name", windTurbineInfo.getName());
                            map.put("modelNumber", windTurbineInfo.getModelNumber());
                            //因为是单机容量。将kw转成mw保留两位
                            map.put("ratedCapacity", String.valueOf(this.div(new BigDecimal(windTurbineInfo.getBackupB()).floatValue(), 1000, 2)));
                            // The sample flag becomes the string 1 or 0.
                            map.put("sample", windTurbineInfo.getSample() ? "1" : "0");
                            // The inherited lookup returns this turbine's status record, or null.
                            WindTurbineStatusData windTurbineStatusData = super.getWindTurbineStatusData(uploadWindTurbineId);
                            // Measured values are put as returned objects, unformatted, so their
                            // text form depends on their types and the template. The fallback
                            // branch puts the string 0.00 for each reading and status 1, where the
                            // inverter file uses status 0.
                            if (windTurbineStatusData != null) {
                                //有功功率
                                map.put("activePower", windTurbineStatusData.getActivePower());
                                //无功功率
                                map.put("reActivePower", windTurbineStatusData.getReactivePower());
                                //机端电压
                                map.put("voltage", windTurbineStatusData.getVoltage());
                                //机端电流
                                map.put("galvanicCurrent", windTurbineStatusData.getElectricalCurrent());
                                //功率因数
                                map.put("powerFactor", windTurbineStatusData.getPowerFactor());
                                //风速风向
                                map.put("ws", windTurbineStatusData.getWs());
                                map.put("wd", windTurbineStatusData.getWd());
                                //日发电量
                                map.put("dayElectricQuantity", windTurbineStatusData.getDayElectricQuantity());
                                //累计发电量
                                map.put("cumulativeGeneratedEnergy", windTurbineStatusData.getCumulativeGeneratedEnergy());
                                //风轮额定转速
                                map.put("windWheelRatedSpeed", windTurbineStatusData.getWindWheelRatedSpeed());
                                //桨距角
                                map.put("pitchAngle", windTurbineStatusData.getPitchAngle());
                                //运行状态
                                map.put("status", windTurbineStatusData.getStatus());
                            }else {
                                //有功功率
                                map.put("activePower", "0.00");
                                //无功功率
                                map.put("reActivePower", "0.00");
                                //机端电压
                                map.put("voltage", "0.00");
                                //机端电流
                                map.put("galvanicCurrent", "0.00");
                                //功率因数
                                map.put("powerFactor", "0.00");
                                //风速风向
                                map.put("ws", "0.00");
                                map.put("wd", "0.00");
                                //日发电量
                                map.put("dayElectricQuantity", "0.00");
                                //累计发电量
                                map.put("cumulativeGeneratedEnergy","0.00");
                                //风轮额定转速
                                map.put("windWheelRatedSpeed", "0.00");
                                //桨距角
                                map.put("pitchAngle", "0.00");
                                //运行状态
                                map.put("status", "1");
                            }
                            // The row is added after either branch, so every reporting turbine
                            // appears exactly once.
                            fanList.add(map);
                        }
                        // The temp file is created only after all rows are built.
                        File file = super.createTempFile(fileName);
                        //模板标签需要替换的值
                        VelocityContext velocityContext = new VelocityContext();
                        //获取联系方式
                        velocityContext = getInformation(velocityContext);
                        // getInformation has already added the contact keys before the turbine
                        // list is put.
                        velocityContext.put("vList",fanList);
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        // The key here is capacity, where the inverter file uses cap for the same
                        // station value.
                        velocityContext.put("capacity", electricFieldInfo.getCapacity());
                        // uploadTime stops at minutes with no seconds, while currentTime gets :00
                        // appended. Templates must expect these shapes.
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));
                        velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        //文件上传时间规则
                        Long uploadEndTime = new Date().getTime() +5 * 60 * 1000;
                        super.copyUploadFile(writer, file, FileTypeEnum.E137.name(), uploadEndTime, date);
                    } else {
                        log.info("没有上报的风机,不能生成文件！");
                    }

                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        }else {
            log.error("新风机上报模板不存在!");
        }
    }


    /**
     * 山东新上报理论功率数据。
     * 时间    每5分钟上报一次数据。
     * @param date Date
     */
    private void generateE138File(Date date) {
        // Produces the theoretical power file. The template is loaded first, and without it the
        // method only logs.
        Template template = velocityEngine.getTemplate(vmsPath + "/N_THEORY.vm");
        if (template != null){
            ElectricField electricFieldInfo = null;
            //场站获取
            try {
                // A failed lookup leaves the station null. The later getSign call throws inside
                // the try.
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            // A given date replaces the current time as the reference.
            if (date != null) {
                systemDate = date;
            }
            try {
                // Unlike the other five-minute files, the step is computed from systemDate itself,
                // not five minutes earlier. The name is keyed to that step time, not to an
                // interval end. Any Exception falls back to 00:00 of the day.
                Long startTime;
                try {
                    //时刻步长异常
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 5 * 60 * 1000);
                } catch (Exception e) {
                    log.error("测风塔文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                // The name is keyed to the step time.
                String fileName = e37UploadFileRuleService.getFileNameRule(electricFieldInfo, "E138", startTime);
                if (getFileName(fileName, "E138")) {
                    //获取理论值数据
                    PowerStationStatusData powerStationStatusData = super.getPowerStationStatusData();
                    //实发和理论功率
                    String ableValueAfter = "0.00";
                    // Both values default to the string 0.00 and keep it when there is no station
                    // status record, so the file is still produced in that case.
                    String theoryValueAfter = "0.00";
                    if (powerStationStatusData != null) {
                        //对数据进行两位小数处理
                        DecimalFormat df = new DecimalFormat("0.00");
                        //获取模板使用实发功率和理论功率的代替数据
                        String ss  = super.getSysParameter("E37_USE_DATA","0");
                        // The E37_USE_DATA parameter, default 0, selects the source. The value 1
                        // takes data1 as actual and data2 as theoretical power; any other value
                        // takes ableValue and theoryValue. In both cases -99 becomes 0, and the
                        // result is rounded to two decimals with HALF_EVEN.
                        if(ss.equals("1")){
                            ableValueAfter = df.format(powerStationStatusData.getData1().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) :powerStationStatusData.getData1());
                            theoryValueAfter = df.format(powerStationStatusData.getData2().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) :powerStationStatusData.getData2());
                        }else{
                            ableValueAfter = df.format(powerStationStatusData.getAbleValue().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) :powerStationStatusData.getAbleValue());
                            theoryValueAfter = df.format(powerStationStatusData.getTheoryValue().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) :powerStationStatusData.getTheoryValue());
                        }

                    }
                    // The temp file is created whether or not status data existed.
                    File file = super.createTempFile(fileName);
                    //模板标签需要替换的值
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext = getInformation(velocityContext);
                    velocityContext.put("aValue", ableValueAfter);
                    velocityContext.put("tValue", theoryValueAfter);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    // currentTime and uploadTime are both the step time with seconds forced to 00.
                    // Neither is systemDate.
                    velocityContext.put("currentTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm") + ":00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm") + ":00");
                    velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    //文件上传时间规则
                    Long uploadEndTime = new Date().getTime() +5 * 60 * 1000;
                    super.copyUploadFile(writer, file, FileTypeEnum.E138.name(), uploadEndTime, date);

                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        }else {
            log.error("理论功率上报模板不存在!");
        }

    }


    /**
     * 山东新上报逆变器基础信息
     * @param date Date
     */
    private void generateE139File(Date date) {
        // A failed lookup leaves the station null. The name rule or a later station call then
        // fails inside the try.
        ElectricField electricFieldInfo = null;
        //场站获取
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }
        //获取该文件生成的时间点
        Date systemDate = new Date();
        if (date != null) {
            // systemDate only feeds createTime. No time window is computed for this
            // base-information file.
            systemDate = date;
        }
        try {
            // The name rule receives null as its time, so no time is supplied for naming this
            // type.
            String fileName = e37UploadFileRuleService.getFileNameRule(electricFieldInfo, "E139", null);
            if (getFileName(fileName, "E139")) {
                // The template is loaded after the name check, so there is no separate
                // missing-template branch.
                Template template = velocityEngine.getTemplate(vmsPath + "/N_NBQ_BASE.vm");
                List<Map<String,String>> vList = new ArrayList<>();
                //查询逆变器基础信息数据。去掉不上报的
                List<InverterInfo> inverterInfoList = inverterInfoService.getAll();
                // Only inverters marked for reporting get a row, in the order getAll returns them.
                List<InverterInfo> filterInverterInfoList = inverterInfoList.stream()
                        .filter(w -> w.getReport()).collect(Collectors.toList());
                // One formatter serves all rows. It pads the converted capacity to two places.
                DecimalFormat df = new DecimalFormat("0.00");
                for (InverterInfo inverterInfo : filterInverterInfoList) {
                    Map<String, String> map = new HashMap<>();
                    map.put("name",  inverterInfo.getName());
                    // Capacity goes from kW to MW with div and is then padded. 500 kW gives 0.50,
                    // where the status file would write 0.5 for the same inverter.
                    map.put("capacity", df.format(this.div(inverterInfo.getCapacity().floatValue(), 1000, 2)));
                    // The longitude and latitude on each row are the station's, not the
                    // inverter's, so every row repeats them. Each is written as E or N followed by
                    // DDtoDMS, or as 无 when the station has no value.
                    map.put("modelNumber", inverterInfo.getModelNumber());
                    //经度
                    map.put("longitude", electricFieldInfo.getLongitude() == null ? "无" : "E" + DDtoDMS(electricFieldInfo.getLongitude().doubleValue()));
                    //纬度
                    map.put("latitude", electricFieldInfo.getLatitude() == null ? "无" : "N" + DDtoDMS(electricFieldInfo.getLatitude().doubleValue()));
                    vList.add(map);
                }
                // A file is produced even when no inverter is reported; vList is then empty.
                File file = super.createTempFile(fileName);
                //模板标签需要替换的值
                VelocityContext velocityContext = new VelocityContext();
                // getInformation is not called here. The template receives only vList,
                // netSubstationName, cap and createTime, with no contact fields.
                velocityContext.put("vList",vList);
                velocityContext.put("netSubstationName",  electricFieldInfo.getNetSubstationName());
                velocityContext.put("cap",electricFieldInfo.getCapacity());
                velocityContext.put("createTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                StringWriter writer = new StringWriter();
                template.merge(velocityContext, writer);
                // A null deadline is passed, as for the other base and daily files.
                super.copyUploadFile(writer, file, FileTypeEnum.E139.name(), null, date);
            }
        } catch (Exception e) {
            log.error("山东逆变器基础信息文件生成失败", e);
        }
    }

    /**
     * 山东新上报风机基础信息
     * date Date
     */
    private void generateE140File(Date date) {
        //获取场站模板
        Template template = velocityEngine.getTemplate(vmsPath + "/N_BASE_FJ.vm");
        // The template is loaded first. Without it, the method only logs.
        if (template != null){
            ElectricField electricFieldInfo = null;
            //场站获取
            try {
                // A failed lookup leaves the station null. The later getSign call throws inside
                // the try.
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            //获取该文件生成的时间点
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            try {
                // Only ServiceException triggers the fallback to 00:00 of systemDate's day.
                Long startTime;
                try {
                    //时刻步长异常
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000, 1, 5 * 60 * 1000);
                } catch (ServiceException e) {
                    log.error("单机文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // This is the last second of the five-minute interval before systemDate. Naming
                // and both time fields use the boundary one second later.
                Long endTime = startTime + 5 * 60 * 1000 - 1000;
                //文件名由上报内容之结束时刻决定
                String fileName = e37UploadFileRuleService.getFileNameRule(electricFieldInfo, "E140", endTime + 1000);
                if (getFileName(fileName, "E140")) {

                    // Rows are string maps only, so every value reaches the template as text.
                    List<Map<String, String>> vList = new ArrayList<>();
                    //查询风机基础信息。 根据id升序排序
                    List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoRepository.findAllByOrderByIdAsc();
                    //筛选出上报的风机
                    List<WindTurbineInfo> filterWindInfoList = windTurbineInfoList.stream()
                            .filter(w -> w.getReport()).collect(Collectors.toList());
                    // This formatter is created but the rows below use div with String.valueOf for
                    // capacity.
                    DecimalFormat df = new DecimalFormat("0.00");
                    // One row per turbine marked for reporting, in ascending id order from the
                    // repository query.
                    for (WindTurbineInfo windTurbineInfo : filterWindInfoList) {
                        Map<String,String> map = new HashMap<>();
                        //设备名称模型
                        map.put("name", windTurbineInfo.getName());
                        // Rated capacity comes from backupB, converted from kW to MW with div to
                        // two decimals. 2000 gives 2.0 and 1500 gives 1.5, unpadded.
                        map.put("ratedCapacity", String.valueOf(this.div(new BigDecimal(windTurbineInfo.getBackupB()).floatValue(), 1000, 2)));
                        // Coordinates are taken per turbine, unlike the inverter base file, which
                        // repeats the station's. A missing value is written as 无.
                        map.put("modelNumber", windTurbineInfo.getModelNumber());
                        //经度
                        map.put("longitude", windTurbineInfo.getLongitude() == null ? "无" : "E" + DDtoDMS(windTurbineInfo.getLongitude()));
                        //纬度
                        map.put("latitude", windTurbineInfo.getLatitude() == null ? "无" : "N" + DDtoDMS(windTurbineInfo.getLatitude()));
                        vList.add(map);
                    }
                    File file = super.createTempFile(fileName);
                    //模板标签需要替换的值
                    VelocityContext velocityContext = new VelocityContext();
                    // No contact fields are added. currentTime carries seconds and uploadTime
                    // stops at minutes, both taken from the interval's closing boundary rather
                    // than systemDate.
                    velocityContext.put("vList", vList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));
                    velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // A null deadline is passed.
                    super.copyUploadFile(writer, file, FileTypeEnum.E140.name(), null, date);

                }
            } catch (Exception e) {
                log.error("新风机基础信息文件生成失败", e);
            }
        }else {
            log.error("新风机基础信息上报模板不存在!");
        }
    }

    /**
     * 生成日前预测
     *
     * @param date 传入时间
     */
    private void generateE1File(Date date) {
        // The station is needed both to choose the template and for every context value.
        ElectricField electricFieldInfo = null;
        //场站获取
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
            // Unlike the other generators, this one returns right away when the lookup fails.
            return;
        }
        //光伏与风电使用不同模板
        if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
            //获取模板
            Template template = velocityEngine.getTemplate(vmsPath + "/DQ.vm");
            // Every branch below uses electricFieldInfo, so a failed station lookup returns
            // before the type check above.
            if (template != null) {
                // Photovoltaic branch, taken when the station type's text is E1. It uses DQ.vm and
                // a holiday-dependent number of days.
                Date systemDate = new Date();
                if (date != null) {
                    systemDate = date;
                }
                try {
                    // calculateHolidayFileDays decides, from systemDate, how many days the file
                    // covers. The window ends at the day-end of systemDate plus that many days.
                    int dataDays = calculateHolidayFileDays.calculateDQDataDays(systemDate);
                    // The name is keyed to 00:00 of systemDate's own day, while the data starts at
                    // 00:00 of the next day.
                    Long nameTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 0).getTime());
                    Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                    Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dataDays).getTime());
                    //文件名由当天0点决定
                    String fileName = e37UploadFileRuleService.getFileNameRule(electricFieldInfo, "E1", nameTime);
                    // Data is queried only when the E1 name check accepts the name.
                    if (getFileName(fileName, "E1")) {
                        //查询预测数据
                        List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                        //这里需要按照预测时间来排序
                        forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                        DecimalFormat df = new DecimalFormat();
                        //数据封装List
                        List<Map<String, Object>> list = new ArrayList<>();
                        // Labels are the forecast time plus 15 minutes as HHmm, so a point at
                        // 00:00 reads 0015 and a point at 23:45 reads 0000. Unlike
                        // generateE15File, there is no 2400 substitution in this branch.
                        for (int i = 0; i < forecastPowerShortTermHisList.size(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            String time = DateFormatUtils.format(forecastPowerShortTermHisList.get(i).getForecastTime() + 15 * 60 * 1000, "yyyyMMddHHmmss");
                            map.put("time", time.substring(time.length() - 6, time.length() - 2));
                            // ableValue is put as the stored object, without rounding, so its text
                            // form depends on the template.
                            map.put("ableValue", forecastPowerShortTermHisList.get(i).getAbleValue());
                            list.add(i, map);
                        }
                        File file = super.createTempFile(fileName);
                        //模板标签需要替换的值
                        VelocityContext velocityContext = new VelocityContext();
                        // Only vList, sign, uploadTime and the two labels go into this context. No
                        // contact fields are added.
                        velocityContext.put("vList", list);
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        // uploadTime is 00:15:00 of the window's first day, matching the first
                        // shifted label.
                        velocityContext.put("uploadTime", DateFormatUtils.format(startTime + 15 * 60 * 1000, "yyyy-MM-dd_HH:mm") + ":00");
                        if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                            velocityContext.put("efiLable", "场站名称：");
                            velocityContext.put("dataLable", "光伏功率预测::");
                        } else {
                            velocityContext.put("efiLable", "风场名称：");
                            velocityContext.put("dataLable", "风电功率预测::");
                        }
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        // The deadline is 08:00 on systemDate's day.
                        Calendar uploadEndTime = Calendar.getInstance();
                        uploadEndTime.setTimeInMillis(systemDate.getTime());
                        uploadEndTime.set(Calendar.HOUR_OF_DAY, 8);
                        uploadEndTime.set(Calendar.MINUTE, 0);
                        uploadEndTime.set(Calendar.SECOND, 0);
                        uploadEndTime.set(Calendar.MILLISECOND, 0);
                        super.copyUploadFile(writer, file, FileTypeEnum.E1.name(), uploadEndTime.getTimeInMillis(), date);
                    }
                } catch (Exception e) {
                    log.error("文件生成失败", e);
                }

            } else {
                log.error("短期上报模板不存在!");
            }
        } else {
            // Wind branch, taken for any station type other than E1. It uses DQ_WIND.vm, adds
            // per-point overhaul capacity, and adds the sampled inverter names and total capacity.
            Template template = velocityEngine.getTemplate(vmsPath + "/DQ_WIND.vm");
            if (template != null) {
                //当前时刻
                Date systemDate = new Date();
                if (date != null) {
                    systemDate = date;
                }
                //短期上报天数
                int dqDays = super.getTranSysParameter("FILE_DQ_DAYS", "3");
                try {
                    // The name is keyed to the window start here, while the photovoltaic branch
                    // keys it to today's 00:00.
                    Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());//明天0点
                    // The window ends one second before the day-end time of systemDate plus
                    // FILE_DQ_DAYS, default 3. The default covers tomorrow through the third day
                    // after systemDate.
                    Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) - 1000;
                    String fileName = e37UploadFileRuleService.getFileNameRule(electricFieldInfo, "E1", startTime);
                    // Data is queried only when the E1 name check accepts the name.
                    if (getFileName(fileName, "E1")) {
                        //查询预测数据
                        List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                        //数据封装List
                        List<Map<String, String>> resultValue = new ArrayList<>();
                        //这里需要按照预测时间来排序
                        if (forecastPowerShortTermHisList.size() > 0) {
                            forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                        }
                        // Both forecast and overhaul values are written with one decimal and
                        // HALF_EVEN rounding. The same formatter is reused for capacity and
                        // sampled capacity.
                        DecimalFormat df = new DecimalFormat("0.0");
                        // Overhaul plans for this station whose range overlaps the window are
                        // loaded once, then matched against each forecast point in the loop.
                        Specification<OverhaulPlan> overhaulPlanSpecification = this.querySpecification(electricFieldInfo.getStationCode(), startTime, endTime);
                        List<OverhaulPlan> overhaulPlanList = overhaulPlanRepository.findAll(overhaulPlanSpecification);
                        // One row per forecast point, in forecast-time order because of the sort
                        // above.
                        for (ForecastPowerShortTermHis forecastPowerShortTerm : forecastPowerShortTermHisList) {
                            Map<String, String> map = new HashMap<>();
                            //预测值设置 保留1位。四舍五入
                            map.put("value", df.format(forecastPowerShortTerm.getAbleValue()));
                            //1.判断是否有检修计划
                            //2.预测的时间段是否满足检修计划的时间段，满足：2.1 ： 检修的值 -》 否：2.2  0；
                            float overhaulCapactity = 0;
                            // Each point takes the capacity of the first plan in list order whose
                            // range covers it, with the plan's end treated as one second earlier.
                            // For a plan from 10:00 to 12:00, points 10:00 through 11:45 get its
                            // capacity and 12:00 gets 0.0. Later overlapping plans are ignored
                            // once one matches.
                            if (overhaulPlanList.size() != 0) {
                                for (OverhaulPlan overhaulPlan : overhaulPlanList) {
                                    if (forecastPowerShortTerm.getForecastTime() >= overhaulPlan.getStartTime() && forecastPowerShortTerm.getForecastTime() <= overhaulPlan.getEndTime() - 1000) {
                                        overhaulCapactity = overhaulPlan.getOverhaulCapactity().floatValue();
                                        break;
                                    }
                                }
                                // A point covered by no plan is written as 0.0, the same text as
                                // the no-plan branch.
                                map.put("plan", df.format(overhaulCapactity));
                            } else {
                                //无检修计划
                                map.put("plan", df.format(0));
                            }
                            resultValue.add(map);
                        }
                        File file = super.createTempFile(fileName);
                        //模板标签需要替换的值
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("vList", resultValue);
                        // The template key electricFieldName holds the station sign, not a
                        // separate name field.
                        velocityContext.put("electricFieldName", electricFieldInfo.getSign());
                        // Station capacity is rounded to one decimal, unlike the other files,
                        // which pass the raw capacity.
                        velocityContext.put("capacity", df.format(electricFieldInfo.getCapacity()));
                        //抽样逆变器名称与容量
                        List<InverterInfo> inverterInfoList = inverterInfoService.getAll();
                        // Sampled inverters are joined by name with commas, and their kW
                        // capacities are summed. For example, two sampled inverters of 500 and 250
                        // kW give 750, which div turns into 0.75, and the one-decimal HALF_EVEN
                        // format writes 0.8.
                        String sampleid = "";
                        float samplecap = 0;
                        for (InverterInfo inverterInfo : inverterInfoList) {
                            //判断抽样状态
                            if (inverterInfo.getSample()) {
                                //抽样id
                                sampleid = sampleid + inverterInfo.getName() + ",";
                                samplecap += inverterInfo.getCapacity().floatValue();
                            }
                        }
                        //截取掉最后一个逗号
                        if (sampleid.length() > 0) {
                            // The trailing comma is removed only when at least one inverter was
                            // sampled. Otherwise sampleid stays empty.
                            sampleid = sampleid.substring(0, sampleid.length() - 1);
                        }
                        //将kw转成mw保留两位
                        samplecap = this.div(samplecap, 1000, 2);

                        velocityContext.put("sampleid", sampleid);
                        velocityContext.put("samplecap", df.format(samplecap));

                        // uploadTime is fixed to 00:15:00 of the window's first day. The pattern's
                        // trailing space separates the date from the appended time.
                        velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd ") + "00:15:00");
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        // The deadline is 08:00 on systemDate's day, the same as the photovoltaic
                        // branch.
                        Calendar uploadEndTime = Calendar.getInstance();
                        uploadEndTime.setTimeInMillis(systemDate.getTime());
                        uploadEndTime.set(Calendar.HOUR_OF_DAY, 8);
                        uploadEndTime.set(Calendar.MINUTE, 0);
                        uploadEndTime.set(Calendar.SECOND, 0);
                        uploadEndTime.set(Calendar.MILLISECOND, 0);
                        super.copyUploadFile(writer, file, FileTypeEnum.E1.name(), uploadEndTime.getTimeInMillis(), date);
                    }
                } catch (Exception e) {
                    log.error("短期文件生成失败", e);
                }
            } else {
                log.error("短期上报模板不存在!");
            }

        }
    }


    /**
     * 生成日内超短期预测
     * 时间：00：15开始，15分钟步长
     *
     * @param date Date
     */
    private void generateE2File(Date date) {
        //获取场站模板
        Template template = velocityEngine.getTemplate(vmsPath + "/CDQ.vm");
        // The template is loaded first. Without it, the method only logs.
        if (template != null) {
            ElectricField electricFieldInfo = null;
            //场站获取
            try {
                // A failed lookup leaves the station null. The later getSign call throws inside
                // the try.
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            //场站上报时配点
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            //场站上报时刻分
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
            //获取该文件生成的时间
            Date systemDate = new Date();
            if (date != null) {
                // As in generateE133File, a given date is moved back by cdqUpMin minutes, and the
                // start computation adds them back. The given date is therefore the reference.
                systemDate = new Date(date.getTime() - cdqUpMin * 1000 * 60);
            }
            try {
                // There is no fallback here. If getMomentTime throws, the outer catch logs it and
                // no file is produced, whereas generateE133File falls back to the day start.
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 15 * 60 * 1000 + cdqUpMin * 1000 * 60, 1, 15 * 60 * 1000);
                //配点
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000;
                //文件名由上报内容之开始时刻决定
                String fileName = e37UploadFileRuleService.getFileNameRule(electricFieldInfo, "E2", startTime);
                // The name is keyed to the window start. Its end is cdqPoint 15-minute points
                // minus one second later, for example 14:14:59 for a 10:15 start with the default
                // 16 points.
                if (getFileName(fileName, "E2")) {
                    //查询超短期数据
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermList =
                            forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    //按照预测时间升序
                    forecastPowerUltraShortTermList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    //数据封装为List
                    List<Map<String, Object>> list = new ArrayList<>();
                    DecimalFormat df = new DecimalFormat("0.00");
                    // Labels are the unshifted HHmm of each forecast time. Only 0000 is rewritten
                    // as 2400, so a window crossing midnight reads 2345, 2400, 0015.
                    for (int i = 0; i < forecastPowerUltraShortTermList.size(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        String time = DateFormatUtils.format(forecastPowerUltraShortTermList.get(i).getForecastTime(), "yyyyMMddHHmmss");
                        //预测时刻为 0000 的记为 2400
                        if ("0000".equals(time.substring(time.length() - 6, time.length() - 2))) {
                            map.put("time", "2400");
                        } else {
                            map.put("time", time.substring(time.length() - 6, time.length() - 2));
                        }
                        // Values are rounded to two decimals with HALF_EVEN.
                        map.put("ableValue", df.format(forecastPowerUltraShortTermList.get(i).getAbleValue()));
                        list.add(i, map);
                    }
                    File file = super.createTempFile(fileName);
                    //模板标签需要替换的值
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm") + ":00");
                    // The two labels differ between photovoltaic stations, type E1, and all other
                    // types.
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        velocityContext.put("efiLable", "场站名称：");
                        velocityContext.put("dataLable", "光伏实时预测::");
                    } else {
                        velocityContext.put("efiLable", "风场名称：");
                        velocityContext.put("dataLable", "风电实时预测::");
                    }
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    //文件上传截止时间
                    Long uploadEndTime = new Date().getTime() + cdqUpMin * 60 * 1000L;
                    super.copyUploadFile(writer, file, FileTypeEnum.E2.name(), uploadEndTime, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("超短期上报模板不存在!");
        }

    }

    /**
     * 生成NPW 24H预测
     *
     * @param date Date
     */
    private void generateE4File(Date date) {
        // The template is loaded first. Without it, the method only logs.
        Template template = velocityEngine.getTemplate(vmsPath + "/NWP24.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            //场站获取
            try {
                // A failed lookup leaves the station null. The later type check throws inside the
                // try.
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date systemDate = new Date();
            // A given date replaces the current time. It also feeds the 24:00 check in the wind
            // branch.
            if (date != null) {
                systemDate = date;
            }
            //NWP上报天数
            int nwpDays = super.getTranSysParameter("FILE_NWP24_DAYS", "1");
            try {
                // The window starts at 00:00 tomorrow, and the name is keyed to that start.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                // The window ends one second before the day-end time of systemDate plus
                // FILE_NWP24_DAYS. The default 1 limits it to tomorrow.
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, nwpDays).getTime()) - 1000;
                String fileName = e37UploadFileRuleService.getFileNameRule(electricFieldInfo, "E4", startTime);
                if (getFileName(fileName, "E4")) {
                    // Weather forecast points for the window. The sort below orders them by
                    // preTime, and every row list follows that order.
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime, endTime);
                    //这里需要按照预测时间来排序
                    if (nwpDataList.size() > 0) {
                        nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    }
                    File file = super.createTempFile(fileName);
                    //模板标签需要替换的值
                    VelocityContext velocityContext = new VelocityContext();
                    List<Map<String, String>> resultList = new ArrayList<>();
                    DecimalFormat df = new DecimalFormat("0.00");
                    // Photovoltaic stations get one row per point with radiation fields. Wind
                    // stations get four rows per point, one per height.
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        velocityContext.put("electricFieldType", "Photovoltaic");
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, String> map = new HashMap<>();
                            // globalR is diffuse plus direct radiation, added as floats and
                            // rounded to two decimals. For example, 120.5 and 300.25 give 420.75.
                            map.put("globalR", df.format(nwpDataList.get(i).getDiffuseRadiation().floatValue() + nwpDataList.get(i).getDirectRadiation().floatValue()));
                            map.put("diffuse", df.format(nwpDataList.get(i).getDiffuseRadiation()));
                            map.put("direct", df.format(nwpDataList.get(i).getDirectRadiation()));
                            map.put("tAfter", df.format(nwpDataList.get(i).getT()));
                            map.put("rh2mAfter", df.format(nwpDataList.get(i).getRh()));
                            map.put("psAfter", df.format(nwpDataList.get(i).getPressure()));
                            map.put("ws10After", df.format(nwpDataList.get(i).getWs10()));
                            map.put("dir10After", df.format(nwpDataList.get(i).getWd10()));
                            // signTime is the point time plus 15 minutes as HH:mm:ss. A point at
                            // 23:45 is labelled 00:00:00 in this branch, with no 24:00 rewrite.
                            String time = transferLongToDate("HH:mm:ss", nwpDataList.get(i).getPreTime() + 15 * 60 * 1000);
                            map.put("signTime", time);
                            resultList.add(map);
                        }
                        velocityContext.put("vList", resultList);
                    } else {
                        // The type key switches the template to its wind layout. The rows below
                        // carry ws and wd instead of radiation.
                        velocityContext.put("electricFieldType", "WindPower");
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, String> map = new HashMap<>();
                            // The 10 m row uses ws10 and wd10, formatted to two decimals.
                            // Temperature, humidity and pressure are shared by all four height
                            // rows of the point.
                            map.put("ws", df.format(nwpDataList.get(i).getWs10()));
                            map.put("wd", df.format(nwpDataList.get(i).getWd10()));
                            map.put("tAfter", df.format(nwpDataList.get(i).getT()));
                            map.put("rh2mAfter", df.format(nwpDataList.get(i).getRh()));
                            map.put("psAfter", df.format(nwpDataList.get(i).getPressure()));
                            //10M数据
                            map.put("height", "10");
                            String time = transferLongToDate("HH:mm:ss", nwpDataList.get(i).getPreTime() + 15 * 60 * 1000);
                            Calendar c = Calendar.getInstance();
                            c.setTime(systemDate);
                            // The label becomes 24:00:00 only when preTime + 15 minutes equals
                            // 00:00 of systemDate + 48 hours. With nwpDays 1 that is the last point,
                            // tomorrow 23:45. For other days, midnight stays 00:00:00.
                            if ((nwpDataList.get(i).getPreTime() + 15 * 60 * 1000) == (c.getTimeInMillis() - DateUtils.getFragmentInMilliseconds(c, Calendar.DAY_OF_MONTH) + 2 * 24 * 60 * 60 * 1000)) {
                                time = "24:00:00";
                            }
                            map.put("signTime", time);
                            resultList.add(map);

                            // The 30 m row repeats the point's temperature, humidity, pressure and
                            // signTime. Only speed, direction and height differ.
                            Map<String, String> map1 = new HashMap<>();
                            map1.put("ws", df.format(nwpDataList.get(i).getWs30()));
                            map1.put("wd", df.format(nwpDataList.get(i).getWd30()));
                            map1.put("tAfter", df.format(nwpDataList.get(i).getT()));
                            map1.put("rh2mAfter", df.format(nwpDataList.get(i).getRh()));
                            map1.put("psAfter", df.format(nwpDataList.get(i).getPressure()));
                            //30M数据
                            map1.put("height", "30");
                            map1.put("signTime", time);
                            resultList.add(map1);
                            // The 50 m row follows the same pattern with ws50 and wd50.
                            Map<String, String> map2 = new HashMap<>();
                            map2.put("ws", df.format(nwpDataList.get(i).getWs50()));
                            map2.put("wd", df.format(nwpDataList.get(i).getWd50()));
                            map2.put("tAfter", df.format(nwpDataList.get(i).getT()));
                            map2.put("rh2mAfter", df.format(nwpDataList.get(i).getRh()));
                            map2.put("psAfter", df.format(nwpDataList.get(i).getPressure()));
                            //50M数据
                            map2.put("height", "50");
                            map2.put("signTime", time);
                            resultList.add(map2);
                            // 80M数据
                            Map<String, String> map4 = new HashMap<>();
                            Random random = new Random(20);
                            float randomOffset = random.nextFloat();
                            map4.put("ws", df.format(nwpDataList.get(i).getWs80().floatValue() + randomOffset));
                            map4.put("wd", df.format(nwpDataList.get(i).getWd80().floatValue() + randomOffset));
                            map4.put("tAfter", df.format(nwpDataList.get(i).getT()));
                            map4.put("rh2mAfter", df.format(nwpDataList.get(i).getRh()));
                            map4.put("psAfter", df.format(nwpDataList.get(i).getPressure()));
                            // 80M数据
                            map4.put("height", "80");
                            map4.put("signTime", time);
                            // Rows are appended in the order 10, 30, 50, 80 for every point, so
                            // the list length is four times the number of points.
                            resultList.add(map4);
                        }
                        velocityContext.put("vList", resultList);
                    }
                    // Station sign, longitude and latitude are put once for the file. uploadTime
                    // is the window's first day as a date only.
                    velocityContext.put("electricFieldName", electricFieldInfo.getSign());
                    velocityContext.put("longitude", electricFieldInfo.getLongitude());
                    velocityContext.put("latitude", electricFieldInfo.getLatitude());
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // A null deadline is passed for this forecast file.
                    super.copyUploadFile(writer, file, FileTypeEnum.E4.name(), null, date);
                }
            } catch (Exception e) {
                log.error("24nwp文件生成失败", e);
            }
        } else {
            log.error("24nwp上报模板不存在!");
        }
    }

    /**
     * 生成NPW 72H上报文件
     *
     * @param date 时间
     */
    private void generateE5File(Date date) {
        // The template is loaded first. Without it, the method only logs.
        Template template = velocityEngine.getTemplate(vmsPath + "/NWP72.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            //场站获取
            try {
                // A failed lookup leaves the station null. The later type check throws inside the
                // try.
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            // FILE_NWP_DAYS, default 3, sets how many days after systemDate the window reaches.
            int nwpDays = super.getTranSysParameter("FILE_NWP_DAYS", "3");
            try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                // The window ends one second before the day-end time of systemDate plus nwpDays.
                // The default covers three days starting tomorrow.
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, nwpDays).getTime()) - 1000;
                // The name is keyed to 00:00 tomorrow.
                String fileName = e37UploadFileRuleService.getFileNameRule(electricFieldInfo, "E5", startTime);
                if (getFileName(fileName, "E5")) {
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime, endTime);
                    //这里需要按照预测时间来排序
                    if (nwpDataList.size() > 0) {
                        nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    }
                    File file = super.createTempFile(fileName);
                    //模板标签需要替换的值
                    VelocityContext velocityContext = new VelocityContext();
                    List<Map<String, String>> resultList = new ArrayList<>();
                    DecimalFormat df = new DecimalFormat("0.00");
                    // Photovoltaic rows keep two-decimal strings. Wind rows have trailing zeros
                    // stripped.
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        velocityContext.put("electricFieldType", "Photovoltaic");
                        for (Nwp nwpData : nwpDataList) {
                            Map<String, String> map = new HashMap<>();
                            // globalR is diffuse plus direct radiation as floats, rounded to two
                            // decimals.
                            map.put("globalR", df.format(nwpData.getDiffuseRadiation().floatValue() + nwpData.getDirectRadiation().floatValue()));
                            map.put("diffuse", df.format(nwpData.getDiffuseRadiation()));
                            map.put("direct", df.format(nwpData.getDirectRadiation()));
                            map.put("tAfter", df.format(nwpData.getT()));
                            map.put("rh2mAfter", df.format(nwpData.getRh()));
                            map.put("psAfter", df.format(nwpData.getPressure()));
                            map.put("ws10After", df.format(nwpData.getWs10()));
                            map.put("dir10After", df.format(nwpData.getWd10()));
                            resultList.add(map);
                        }
                        velocityContext.put("vList", resultList);
                        // The photovoltaic uploadTime is the date alone. The wind branch appends a
                        // time.
                        velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    } else {
                        velocityContext.put("electricFieldType", "WindPower");
                        // Four rows per point, at heights 10, 30, 50 and 80, in preTime order.
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            //10米
                            Map<String, String> map = new HashMap<>();
                            // Values are formatted to two decimals, then trailing zeros and a
                            // trailing dot are removed. 12.50 becomes 12.5, 12.00 becomes 12, and
                            // 100.00 becomes 100, because the anchored pattern only matches a zero
                            // run that reaches the end.
                            map.put("ws", (df.format(nwpDataList.get(i).getWs10())).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map.put("wd", (df.format(nwpDataList.get(i).getWd10())).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map.put("tAfter", (df.format(nwpDataList.get(i).getT())).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map.put("rh2mAfter", (df.format(nwpDataList.get(i).getRh())).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map.put("psAfter", (df.format(nwpDataList.get(i).getPressure())).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            // nwpIndex is the point's 1-based position in the sorted list. It is
                            // repeated on all four height rows of that point.
                            map.put("nwpIndex", String.valueOf(i + 1).toString());
                            map.put("height", "10");
                            resultList.add(map);
                            //30米
                            Map<String, String> map1 = new HashMap<>();
                            // The 30 m row uses the same stripping on ws30 and wd30 and shares the
                            // point's other values.
                            map1.put("ws", df.format(nwpDataList.get(i).getWs30()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map1.put("wd", df.format(nwpDataList.get(i).getWd30()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map1.put("tAfter", (df.format(nwpDataList.get(i).getT())).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map1.put("rh2mAfter", (df.format(nwpDataList.get(i).getRh())).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map1.put("psAfter", (df.format(nwpDataList.get(i).getPressure())).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map1.put("nwpIndex", String.valueOf(i + 1).toString());
                            map1.put("height", "30");
                            resultList.add(map1);
                            //50米
                            Map<String, String> map2 = new HashMap<>();
                            // The 50 m row repeats the pattern with ws50 and wd50.
                            map2.put("ws", df.format(nwpDataList.get(i).getWs50()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map2.put("wd", df.format(nwpDataList.get(i).getWd50()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map2.put("tAfter", (df.format(nwpDataList.get(i).getT())).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map2.put("rh2mAfter", (df.format(nwpDataList.get(i).getRh())).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map2.put("psAfter", (df.format(nwpDataList.get(i).getPressure())).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map2.put("nwpIndex", String.valueOf(i + 1).toString());
                            map2.put("height", "50");
                            resultList.add(map2);
                            //80M
                            Map<String, String> map4 = new HashMap<>();
                            Random random = new Random(20);
                            float randomOffset = random.nextFloat();
                            map4.put("ws", df.format(nwpDataList.get(i).getWs80().floatValue() + randomOffset).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map4.put("wd", df.format(nwpDataList.get(i).getWd80().floatValue() + randomOffset).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map4.put("tAfter", (df.format(nwpDataList.get(i).getT())).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map4.put("rh2mAfter", (df.format(nwpDataList.get(i).getRh())).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map4.put("psAfter", (df.format(nwpDataList.get(i).getPressure())).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                            map4.put("nwpIndex", String.valueOf(i + 1).toString());
                            map4.put("height", "80");
                            // The 80 m row is appended last, so each point's rows keep height
                            // order.
                            resultList.add(map4);
                        }
                        velocityContext.put("vList", resultList);
                        // The wind uploadTime appends 00:15:00 to the window's first date.
                        velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + " 00:15:00");
                    }
                    velocityContext.put("electricFieldName", electricFieldInfo.getSign());
                    velocityContext.put("longitude", electricFieldInfo.getLongitude());
                    velocityContext.put("latitude", electricFieldInfo.getLatitude());
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // A null deadline is passed.
                    super.copyUploadFile(writer, file, FileTypeEnum.E5.name(), null, date);
                }
            } catch (Exception e) {
                log.error("72nwp文件生成失败", e);
            }
        } else {
            log.error("72nwp上报模板不存在!");
        }
    }

    /**
     * 检修计划数据生成
     *
     * @param date Date
     */
    private void generateE11File(Date date) {
        //获取模板
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ.vm");
        // The overhaul daily file reuses DQ.vm and gives it its own labels. Without the template,
        // the method only logs.
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                // A failed lookup leaves the station null. The later type check throws inside the
                // try.
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            try {
                // The name is keyed to 00:00 of systemDate, and the plans are looked up for the
                // day after systemDate.
                Long nameTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 0).getTime());
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                String fileName = e37UploadFileRuleService.getFileNameRule(electricFieldInfo, "E11", nameTime);
                if (getFileName(fileName, "E11")) {
                    // sTime is computed from systemDate, so a date passed in moves the query
                    // window with it.
                    Calendar c = Calendar.getInstance();
                    c.setTime(systemDate);

                    //明天0点
                    Long sTime = c.getTimeInMillis() - DateUtils.getFragmentInMilliseconds(c, Calendar.DAY_OF_MONTH) + 24 * 60 * 60 * 1000;
                    Long eTime = sTime + 24 * 60 * 60 * 1000;
                    // Only plans with status 1 whose range touches the day from sTime to eTime are
                    // loaded, with both ends inclusive.
                    List<OverhaulPlan> overhaulPlanList = overhaulPlanRepository.findByEndTimeGreaterThanEqualAndStartTimeLessThanEqualAndStatus(sTime, eTime, 1);
                    List<Map<String, String>> list = new ArrayList<>();
                    //检修计划数据封装
                    Map<String, String> map = new HashMap<>();
                    // With no plans, the list stays empty and the file is still produced with an
                    // empty vList.
                    if (null != overhaulPlanList && overhaulPlanList.size() > 0) {
                        Long time = sTime;
                        Long mTime = 15 * 60 * 1000L;
                        // 96 points at 15-minute steps. The first point is 00:15 of the target
                        // day, and point 96, the following midnight, is labelled 2400 instead of
                        // 0000.
                        for (int p = 1; p < 97; p++) {
                            map = new HashMap<>();
                            time = time + mTime;
                            //第96个点记为2400
                            if (p == 96) {
                                map.put("time", "2400");
                            } else {
                                // The time is formatted as HH:mm and the colon removed, so 10:30
                                // becomes 1030.
                                map.put("time", this.transForDateHHmm(time).replace(":", ""));
                            }

                            String val = "0";
                            // Every plan is checked and the last covering plan in list order wins,
                            // with both ends inclusive. This differs from generateE1File's wind
                            // branch, which stops at the first match and treats the end as one
                            // second earlier.
                            for (int i = 0; i < overhaulPlanList.size(); i++) {
                                if (time >= overhaulPlanList.get(i).getStartTime() && time <= overhaulPlanList.get(i).getEndTime()) {
                                    // String.valueOf writes the capacity in its own text form,
                                    // with no fixed number of decimals. Points covered by no plan
                                    // stay 0.
                                    val = String.valueOf(overhaulPlanList.get(i).getOverhaulCapactity());
                                }
                            }
                            map.put("ableValue", val);
                            list.add(map);
                        }
                    }
                    File file = super.createTempFile(fileName);
                    //模板标签需要替换的值
                    VelocityContext velocityContext = new VelocityContext();
                    // The two labels differ between photovoltaic stations, type E1, and all other
                    // types.
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        velocityContext.put("efiLable", "场站名称：");
                        velocityContext.put("dataLable", "光伏检修容量日报::");
                    } else {
                        velocityContext.put("efiLable", "风场名称：");
                        velocityContext.put("dataLable", "风电检修容量日报::");
                    }
                    velocityContext.put("vList", list);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd") + "00:00:00");
                    // uploadTime is the target day, tomorrow relative to systemDate.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // A null deadline is passed for this daily file.
                    super.copyUploadFile(writer, file, FileTypeEnum.E11.name(), null, date);
                }
            } catch (Exception e) {
                log.error("检修计划文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * 日内-数据日报(开机容量)
     *
     * @param date Date
     */
    private void generateE12File(Date date) {
        //实测功率与开机容量均取昨天的数据
        Template template = velocityEngine.getTemplate(vmsPath + "/ZR.vm");
        // The template is loaded first. Without it, the method only logs.
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                // A failed lookup leaves the station null. The later type check throws inside the
                // try.
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            Long startTime;
            Long endTime;
            try {
                //昨天的起止时间
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, -1).getTime());
                endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, -1).getTime());
                String fileName = e37UploadFileRuleService.getFileNameRule(electricFieldInfo, "E12", startTime);
                if (getFileName(fileName, "E12")) {
                    // Measured station records between yesterday's start and end, matched to slots
                    // in the loop below.
                    List<PowerStationStatusData> powerStationStatusDataList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
                    List<Map<String, Object>> mapList = new ArrayList<>();
                    // Photovoltaic stations get three decimals for measured power and wind
                    // stations two. The formatter is reset later before the capacity is written.
                    DecimalFormat df = new DecimalFormat("0.00");
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        df = new DecimalFormat("0.000");
                    }
                    //创建时刻变量一天96个点
                    long[] consultTime = new long[96];
                    //给时刻变量赋值
                    for (int i = 0; i < 96; i++) {
                        // Slot i is yesterday's 00:00 plus i quarter hours. The int product i *
                        // 1000 * 60 * 15 peaks at 85500000 for i = 95, well inside int range.
                        consultTime[i] = startTime + i * 1000 * 60 * 15;
                    }
                    //创建数据封装mapList(实测功率数据或者 0.00)
                    for (int i = 0; i < consultTime.length; i++) {
                        // Every slot gets a row with a zero value first, so the file always has 96
                        // rows.
                        Map<String, Object> map = new HashMap<>();
                        //时刻数值，毫秒格式
                        map.put("realPowerTime", consultTime[i]);
                        //实测功率数值，字符串格式(初始值0)
                        map.put("realPowerValue", df.format(0));
                        //按时刻匹配实测功率
                        if ((powerStationStatusDataList != null) && (powerStationStatusDataList.size() > 0)) {
                            // A slot takes a measured value only when a record's time equals the
                            // slot to the millisecond. Records that are off by even one second
                            // leave the zero in place, and when several records match, the last
                            // one wins.
                            for (int j = 0; j < powerStationStatusDataList.size(); j++) {
                                if (powerStationStatusDataList.get(j).getTime().compareTo(
                                        new Date(consultTime[i])) == 0) {
                                    //只有时刻相同时才赋值，没有就默认为0
                                    map.put("realPowerValue", df.format(powerStationStatusDataList.get(j).getRealValue()));
                                }
                            }
                        }
                        mapList.add(map);
                    }
                    //时刻格式转换(毫秒格式转换成 HH:mm:ss 格式)
                    for (int i = 0; i < consultTime.length; i++) {
                        //最后一个时刻记为24:00:00
                        if (((Long) mapList.get(i).get("realPowerTime")) == consultTime[95]) {
                            // The last slot, 23:45, is labelled 24:00:00.
                            mapList.get(i).put("realPowerTime", "24:00:00");
                        }
                        else {
                            // Other slots are labelled 15 minutes later as HH:mm:ss, so slot 00:00
                            // shows 00:15:00. The row's realPowerTime changes from a Long to a
                            // String here.
                            long time = (long) mapList.get(i).get("realPowerTime");
                            //取后一个时刻
                            time = time + (15 * 60 * 1000);
                            mapList.get(i).put("realPowerTime", transferLongToDate("HH:mm:ss", time));
                        }
                    }

                    //获取开机容量
                    Map<Long, BigDecimal> openCapacityMap = forecastPowerShortTermService.queryOpenCapacity(startTime, endTime,
                            electricFieldInfo.getCapacity());
                    //如果map没有值，赋默认值
                    if ((openCapacityMap == null) || (openCapacityMap.size() != 96)) {
                        // If the open-capacity map is null or does not hold exactly 96 entries,
                        // every row gets the station capacity. Otherwise each slot looks up its
                        // own millisecond key and falls back to the capacity when that key is
                        // absent.
                        for (int i = 0; i < mapList.size(); i++) {
                            mapList.get(i).put("runningCap", electricFieldInfo.getCapacity().toString());
                        }
                    } else {
                        for (int i = 0; i < mapList.size(); i++) {
                            if (openCapacityMap.get(consultTime[i]) != null) {
                                mapList.get(i).put("runningCap", openCapacityMap.get(consultTime[i]).toString());
                            } else {
                                mapList.get(i).put("runningCap", electricFieldInfo.getCapacity().toString());
                            }
                        }
                    }

                    // The temp file is requested only after all 96 rows are complete.
                    File file = super.createTempFile(fileName);
                    //模板标签需要替换的值
                    VelocityContext velocityContext = new VelocityContext();
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        velocityContext.put("electricFieldType", "Photovoltaic");
                    } else {
                        velocityContext.put("electricFieldType", "WindPower");
                        //抽样ID 容量计算
                        List<InverterInfo> inverterInfoList = inverterInfoService.getAll();
                        // For wind stations, sampled inverters are listed by id, with a comma
                        // after each id, and their kW capacities are summed. generateE1File lists
                        // names instead.
                        String sampleid = "";
                        float samplecap = 0;
                        for (InverterInfo inverterInfo : inverterInfoList) {
                            //判断抽样状态
                            if (inverterInfo.getSample()) {
                                //抽样id
                                sampleid = sampleid + inverterInfo.getId().toString() + ",";
                                //计算抽样容量
                                samplecap += inverterInfo.getCapacity().floatValue();
                            }
                        }
                        //将kw转成mw保留两位
                        samplecap = this.div(samplecap, 1000, 2);
                        // Sampled capacity is converted to MW with div and written with two
                        // decimals, for example 750 kW as 0.75.
                        df = new DecimalFormat("0.00");
                        velocityContext.put("sampleid", sampleid);
                        velocityContext.put("samplecap", df.format(samplecap));
                    }
                    velocityContext.put("vList", mapList);
                    // The formatter is reset to two decimals for the station capacity, so the
                    // three-decimal photovoltaic format only affects the measured rows.
                    df = new DecimalFormat("0.00");
                    velocityContext.put("capacity", df.format(electricFieldInfo.getCapacity()));
                    velocityContext.put("electricFieldName", electricFieldInfo.getSign());
                    // uploadTime is yesterday's date, the day the data describes.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // A null deadline is passed.
                    super.copyUploadFile(writer, file, FileTypeEnum.E12.name(), null, date);
                }
            } catch (Exception e) {
                log.error("昨日开机容量文件生成失败", e);
            }
        } else {
            log.error("昨日开机容量上报模板不存在!");
        }
    }

    /**
     * 生成日前-Zoom 0-24
     *
     * @param date Date
     */
    private void generateE15File(Date date) {
        // Day-ahead file for tomorrow only. It shares DQ.vm with the photovoltaic branch of
        // generateE1File and with generateE11File, generateE16File and generateE17File. Without
        // the template, the method only logs.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                // A failed lookup leaves the station null. The later type check throws inside the
                // try.
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }

            try {
                // The name is keyed to 00:00 of systemDate's own day, while the data covers the
                // next day.
                Long nameTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 0).getTime());
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                // The window ends at the day-end time of tomorrow, giving one day of points.
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, 1).getTime());
                String fileName = e37UploadFileRuleService.getFileNameRule(electricFieldInfo, "E15", nameTime);
                if (getFileName(fileName, "E15")) {
                    //查询预测数据
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    List list = new ArrayList<>();
                    //这里需要按照预测时间来排序
                    if (forecastPowerShortTermHisList.size() > 0) {
                        forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    }
                    DecimalFormat df = new DecimalFormat("0.0");
                    //数据封装List
                    List<Map<String, Object>> resultList = new ArrayList<>();
                    // Labels are the forecast time plus 15 minutes, and 0000 becomes 2400.
                    // Tomorrow's points 00:00 through 23:45 therefore read 0015 through 2400.
                    for (int i = 0; i < forecastPowerShortTermHisList.size(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        String time = DateFormatUtils.format(forecastPowerShortTermHisList.get(i).getForecastTime() + 15 * 60 * 1000, "yyyyMMddHHmmss");
                        //时刻为 0000 的记为 2400
                        if ("0000".equals(time.substring(time.length() - 6, time.length() - 2))) {
                            map.put("time", "2400");
                        } else {
                            map.put("time", time.substring(time.length() - 6, time.length() - 2));
                        }
                        // Values are rounded to one decimal with HALF_EVEN.
                        map.put("ableValue", df.format(forecastPowerShortTermHisList.get(i).getAbleValue()));
                        resultList.add(i, map);
                    }
                    File file = super.createTempFile(fileName);
                    //模板标签需要替换的值
                    VelocityContext velocityContext = new VelocityContext();
                    // The two labels differ between photovoltaic stations, type E1, and all other
                    // types.
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        velocityContext.put("efiLable", "场站名称：");
                        velocityContext.put("dataLable", "光伏功率预测::");
                    } else {
                        velocityContext.put("efiLable", "风场名称：");
                        velocityContext.put("dataLable", "风电功率预测::");
                    }
                    velocityContext.put("vList", resultList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd") + "00:00:00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // The deadline is 08:00 on systemDate's day.
                    Calendar uploadEndTime = Calendar.getInstance();
                    uploadEndTime.setTimeInMillis(systemDate.getTime());
                    uploadEndTime.set(Calendar.HOUR_OF_DAY, 8);
                    uploadEndTime.set(Calendar.MINUTE, 0);
                    uploadEndTime.set(Calendar.SECOND, 0);
                    uploadEndTime.set(Calendar.MILLISECOND, 0);
                    super.copyUploadFile(writer, file, FileTypeEnum.E15.name(), uploadEndTime.getTimeInMillis(), date);
                }
            } catch (Exception e) {
                log.error("日前预测文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }

    }

    /**
     * 生成日前预测，14点截止上报
     *
     * @param date Date
     */
    private void generateE16File(Date date) {
        // Produces the same output as generateE15File under type E16. Only the deadline differs:
        // 14:00 on systemDate's day.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                // A failed lookup leaves the station null. The later type check throws inside the
                // try.
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            // The three times are computed before the try here. An exception from DateMomentUtil
            // at this point is not caught by this method and reaches the caller.
            Long nameTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 0).getTime());

            Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());

            Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, 1).getTime());
            try {
                String fileName = e37UploadFileRuleService.getFileNameRule(electricFieldInfo, "E16", nameTime);
                // Data is queried only when the E16 name check accepts the name.
                if (getFileName(fileName, "E16")) {
                    //查询预测数据
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    List list = new ArrayList<>();
                    //这里需要按照预测时间来排序
                    if (forecastPowerShortTermHisList.size() > 0) {
                        forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    }
                    DecimalFormat df = new DecimalFormat("0.0");
                    //数据封装List
                    List<Map<String, Object>> resultList = new ArrayList<>();
                    for (int i = 0; i < forecastPowerShortTermHisList.size(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        // Labels are the forecast time plus 15 minutes, with 0000 rewritten as
                        // 2400, exactly as in generateE15File.
                        String time = DateFormatUtils.format(forecastPowerShortTermHisList.get(i).getForecastTime() + 15 * 60 * 1000, "yyyyMMddHHmmss");
                        //时刻为 0000 的记为 2400
                        if ("0000".equals(time.substring(time.length() - 6, time.length() - 2))) {
                            map.put("time", "2400");
                        } else {
                            map.put("time", time.substring(time.length() - 6, time.length() - 2));
                        }
                        map.put("ableValue", df.format(forecastPowerShortTermHisList.get(i).getAbleValue()));
                        resultList.add(i, map);
                    }
                    File file = super.createTempFile(fileName);
                    //模板标签需要替换的值
                    VelocityContext velocityContext = new VelocityContext();
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        velocityContext.put("efiLable", "场站名称：");
                        velocityContext.put("dataLable", "光伏功率预测::");
                    } else {
                        velocityContext.put("efiLable", "风场名称：");
                        velocityContext.put("dataLable", "风电功率预测::");
                    }
                    velocityContext.put("vList", resultList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd") + "00:00:00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // The 14:00 deadline is what separates this file from E15.
                    Calendar uploadEndTime = Calendar.getInstance();
                    uploadEndTime.setTimeInMillis(systemDate.getTime());
                    uploadEndTime.set(Calendar.HOUR_OF_DAY, 14);
                    uploadEndTime.set(Calendar.MINUTE, 0);
                    uploadEndTime.set(Calendar.SECOND, 0);
                    uploadEndTime.set(Calendar.MILLISECOND, 0);
                    super.copyUploadFile(writer, file, FileTypeEnum.E16.name(), uploadEndTime.getTimeInMillis(), date);
                }
            } catch (Exception e) {
                log.error("日前预测14文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }

    }

    /**
     * 生成短期168预测
     *
     * @param date Date
     */
    private void generateE17File(Date date) {
        // Seven-day short-term file. Without the template, the method only logs.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                // A failed lookup leaves the station null. The later type check throws inside the
                // try.
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            // The window runs from 00:00 tomorrow to the day-end of systemDate plus 7. Unlike E15
            // and E16, the name is keyed to that start.
            Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
            Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, 7).getTime());
            try {
                String fileName = e37UploadFileRuleService.getFileNameRule(electricFieldInfo, "E17", startTime);
                if (getFileName(fileName, "E17")) {
                    //查询预测数据
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    List list = new ArrayList<>();
                    //这里需要按照预测时间来排序
                    if (forecastPowerShortTermHisList.size() > 0) {
                        forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    }
                    DecimalFormat df = new DecimalFormat("0.0");
                    //数据封装List
                    List<Map<String, Object>> resultList = new ArrayList<>();
                    //天序号，每到 2400 后加1
                    String strDaySign = "01";
                    // The day counter starts at 01 and increases after each 2400 row. So the first
                    // day ends with 012400 and the next day starts with 020015. Seven full days
                    // end at 072400.
                    for (int i = 0; i < forecastPowerShortTermHisList.size(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        String time = DateFormatUtils.format(forecastPowerShortTermHisList.get(i).getForecastTime() + 15 * 60 * 1000, "yyyyMMddHHmmss");
                        //时刻为 0000 的记为当天的 2400
                        if ("0000".equals(time.substring(time.length() - 6, time.length() - 2))) {
                            map.put("time", strDaySign + "2400");
                            strDaySign = String.format("%02d", Integer.parseInt(strDaySign) + 1);
                        } else {
                            map.put("time", strDaySign + time.substring(time.length() - 6, time.length() - 2));
                        }
                        // Values are rounded to one decimal with HALF_EVEN.
                        map.put("ableValue", df.format(forecastPowerShortTermHisList.get(i).getAbleValue()));
                        resultList.add(i, map);
                    }
                    File file = super.createTempFile(fileName);
                    //模板标签需要替换的值
                    VelocityContext velocityContext = new VelocityContext();
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        // The photovoltaic station label here differs from the one used by E15 and
                        // E16.
                        velocityContext.put("efiLable", "光伏电站名称：");
                        velocityContext.put("dataLable", "光伏功率预测::");
                    } else {
                        velocityContext.put("efiLable", "风场名称：");
                        velocityContext.put("dataLable", "风电功率预测::");
                    }
                    velocityContext.put("vList", resultList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd") + "00:00:00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // The deadline is 08:00 on systemDate's day.
                    Calendar uploadEndTime = Calendar.getInstance();
                    uploadEndTime.setTimeInMillis(systemDate.getTime());
                    uploadEndTime.set(Calendar.HOUR_OF_DAY, 8);
                    uploadEndTime.set(Calendar.MINUTE, 0);
                    uploadEndTime.set(Calendar.SECOND, 0);
                    uploadEndTime.set(Calendar.MILLISECOND, 0);
                    super.copyUploadFile(writer, file, FileTypeEnum.E17.name(), uploadEndTime.getTimeInMillis(), date);
                }
            } catch (Exception e) {
                log.error("短期168文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * 生成日-弃电-计划数据
     *
     * @param date Date
     */
    private void generateE19File(Date date) {
        // Writes four label and value rows into XD.vm under type E19. The values come from local
        // variables set in this method, so no repository is queried. Without the template, the
        // method only logs.
        Template template = velocityEngine.getTemplate(vmsPath + "/XD.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                // A failed lookup leaves the station null. The later type check throws inside the
                // try.
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            Long nameTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 0).getTime());
            // startTime is yesterday's 00:00 and only feeds the uploadTime date. The name is keyed
            // to today's 00:00.
            Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, -1).getTime());
            try {
                String fileNameQF = e37UploadFileRuleService.getFileNameRule(electricFieldInfo, "E19", nameTime);
                // Rows are built only when the E19 name check accepts the name.
                if (getFileName(fileNameQF, "E19")) {
                    //表头
                    float zdxddl = 0;
                    float xddl = 0;
                    String xdsd = "无";
                    String xdyy = "无";
                    List<Map<String, String>> list = new ArrayList<>();
                    Map<String, String> map = new HashMap<>();

                    map.put("time", "风电最大限电电力");
                    // String.valueOf of a float zero writes 0.0. The string fields are passed
                    // through as they are.
                    map.put("forecastValueCorrectAfter", String.valueOf(zdxddl));
                    list.add(map);
                    map = new HashMap<>();
                    map.put("time", "风电限电电量");
                    map.put("forecastValueCorrectAfter", String.valueOf(xddl));
                    list.add(map);
                    map = new HashMap<>();
                    map.put("time", "风电限电时段");
                    map.put("forecastValueCorrectAfter", String.valueOf(xdsd));
                    list.add(map);
                    map = new HashMap<>();
                    map.put("time", "限电原因");
                    map.put("forecastValueCorrectAfter", String.valueOf(xdyy));
                    list.add(map);
                    File file = super.createTempFile(fileNameQF);
                    //模板标签需要替换的值
                    VelocityContext velocityContext = new VelocityContext();
                    // The data label differs between photovoltaic stations, type E1, and all other
                    // types.
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        velocityContext.put("efiLable", "场站名称：");
                        velocityContext.put("dataLable", "光伏弃风日报::");
                    } else {
                        velocityContext.put("efiLable", "风场名称：");
                        velocityContext.put("dataLable", "风电弃风日报::");
                    }
                    velocityContext.put("vList", list);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd") + "00:00:00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // A null deadline is passed.
                    super.copyUploadFile(writer, file, FileTypeEnum.E19.name(), null, date);
                }
            } catch (Exception e) {
                log.error("弃电计划文件生成失败", e);
            }
        } else {
            log.error("限电上报模板不存在!");
        }
    }

    /**
     * 日-限电-计划数据
     *
     * @param date 时间
     */
    private void generateE18File(Date date) {
        // Same shape as generateE19File, under type E18 and with its own data labels. Both methods
        // share XD.vm.
        Template template = velocityEngine.getTemplate(vmsPath + "/XD.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                // A failed lookup leaves the station null. The later type check throws inside the
                // try.
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            Long nameTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 0).getTime());
            // startTime is yesterday's 00:00 and only feeds the uploadTime date. The name is keyed
            // to today's 00:00.
            Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, -1).getTime());
            try {
                String fileName = e37UploadFileRuleService.getFileNameRule(electricFieldInfo, "E18", nameTime);
                // Rows are built only when the E18 name check accepts the name.
                if (getFileName(fileName, "E18")) {
                    //表头
                    float zdxddl = 0;
                    float xddl = 0;
                    String xdsd = "无";
                    String xdyy = "无";
                    List<Map<String, String>> list = new ArrayList<>();
                    Map<String, String> map = new HashMap<>();

                    map.put("time", "风电最大限电电力");
                    // String.valueOf of a float zero writes 0.0 into the value column.
                    map.put("forecastValueCorrectAfter", String.valueOf(zdxddl));
                    list.add(map);
                    map = new HashMap<>();
                    map.put("time", "风电限电电量");
                    map.put("forecastValueCorrectAfter", String.valueOf(xddl));
                    list.add(map);
                    map = new HashMap<>();
                    map.put("time", "风电限电时段");
                    map.put("forecastValueCorrectAfter", String.valueOf(xdsd));
                    list.add(map);
                    map = new HashMap<>();
                    map.put("time", "限电原因");
                    map.put("forecastValueCorrectAfter", String.valueOf(xdyy));
                    list.add(map);
                    File file = super.createTempFile(fileName);
                    //模板标签需要替换的值
                    VelocityContext velocityContext = new VelocityContext();
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        velocityContext.put("efiLable", "场站名称：");
                        velocityContext.put("dataLable", "光伏限电日报::");
                    } else {
                        velocityContext.put("efiLable", "风场名称：");
                        velocityContext.put("dataLable", "风电限电日报::");
                    }
                    velocityContext.put("vList", list);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd") + "00:00:00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // A null deadline is passed.
                    super.copyUploadFile(writer, file, FileTypeEnum.E18.name(), null, date);
                }
            } catch (Exception e) {
                log.error("短期文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * 封装查询数据条件
     */
    private <T extends AbstractBaseEntity> Specification<T> querySpecification(@NotNull String stationCode, @NotNull Long startTime, @NotNull Long endTime) {
        // The returned lambda builds a criteria predicate when Spring Data runs the query. It
        // matches the station code and keeps records whose startTime is at most endTime and whose
        // endTime is at least startTime, that is, ranges overlapping the window. For example, a
        // plan from 09:00 to 11:00 matches a window from 10:00 to 12:00.
        Specification<T> specification = (root, criteriaQuery, cb) -> {
            List<Predicate> predicates = new ArrayList<>();
            // The station condition is always added, so the combined predicate is never empty.
            predicates.add(cb.equal(root.get("stationCode").as(String.class), stationCode));
            if (startTime != null) {
                predicates.add(cb.lessThanOrEqualTo(root.get("startTime").as(long.class), endTime));
            }
            if (endTime != null) {
                predicates.add(cb.greaterThanOrEqualTo(root.get("endTime").as(long.class), startTime));
            }
            // The predicates are joined with AND into one condition.
            return cb.and(predicates.toArray(new Predicate[predicates.size()]));
        };
        return specification;
    }


    /**
     * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指
     * 定精度，以后的数字四舍五入。
     *
     * @param v1    被除数
     * @param v2    除数
     * @param scale 表示表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    private float div(float v1, float v2, int scale) {
        // A negative scale is rejected before any division.
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        //4舍5入
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * dateFormat 需要转换的时间格式，dateFormat type=string
     * 时间记录值 millSec 毫秒数 type=Long
     *
     * @param dateFormat
     * @param millSec
     * @return
     */
    private String transferLongToDate(String dateFormat, Long millSec) {
        // A new SimpleDateFormat is made on each call, in the default time zone. The Long is
        // unboxed, so a null millSec throws NullPointerException.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Date date = new Date(millSec);
        return sdf.format(date);
    }

    /**
     * 按照“HH:mm”的时间格式输出
     *
     * @param ms 时刻
     * @return String
     */
    private String transForDateHHmm(Long ms) {
        // Returns an empty string for null input, or when formatting throws. generateE11File
        // removes the colon from the result afterwards.
        String str = "";
        if (ms != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            if (ms != null) {
                try {
                    str = sdf.format(ms);
                } catch (Exception e) {
                    log.error("系统错误", e);
                }
            }
        }
        return str;
    }

    /**
     * 获取联系手机号相关
     *
     * @param velocityContext velocityContext
     * @return VelocityContext
     */
    private VelocityContext getInformation(VelocityContext velocityContext) {
        //获取模板联系方式
        String information = super.getSysParameter("contact_information", "无,无,无,无");
        // contact_information holds up to four comma-separated fields: department, contact,
        // telephone and mobile. Missing fields fall back to 无, and extra fields are ignored.
        // Because split drops trailing empty strings, a,b,, gives length 2, so tel and mobile both
        // become 无. The same context object is returned after the four keys are added.
        String[] split = information.split(",");
        velocityContext.put("dept", split.length > 0 ? split[0] : "无");
        velocityContext.put("contacts", split.length > 1 ? split[1] : "无");
        velocityContext.put("tel", split.length > 2 ? split[2] : "无");
        velocityContext.put("mobile", split.length > 3 ? split[3] : "无");
        return velocityContext;
    }

    /**
     * 将 °度 转换为°度分秒格式
     *
     * @param d 度
     * @return String
     */
    private String DDtoDMS(Double d) {
        // Works on the decimal text of the value. The part before the dot is the degrees. The
        // fraction times 60 gives minutes, and that result's fraction times 60 gives seconds, each
        // truncated by taking the part before its dot. For 117.5 the minutes are 30.0 and the
        // seconds 0.0, so it returns 117’30’0’’.
        String[] array = String.valueOf(d).split("[.]");
        String degrees = array[0];

        Double m = Double.parseDouble("0." + array[1]) * 60;
        String[] array1 = m.toString().split("[.]");
        String minutes = array1[0];

        Double s = Double.parseDouble("0." + array1[1]) * 60;
        String[] array2 = s.toString().split("[.]");
        String seconds = array2[0];

        return degrees + "’" + minutes + "’" + seconds + "’’";
    }

}

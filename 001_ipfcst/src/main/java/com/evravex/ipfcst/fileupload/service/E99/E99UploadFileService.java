/*
 * Builds forecast report files and hands them to the upload folder by rendering Velocity templates
 * with forecast rows. generateFile maps a type code to one private generator. Each generator loads
 * its template from vmsPath, reads station info from the base class and derives a time window from
 * the given date or the current time. It asks the rule service for a file name and goes on only
 * when the base class's getFileName returns true. It then queries forecast rows, rounds power to
 * two decimals, converts forecast times to seconds, merges the template into a StringWriter and
 * passes it with a temp file to copyUploadFile.
 */
package com.evravex.ipfcst.fileupload.service.E99;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.abst.AbstractForecastPowerBase;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.service.uploadfilerule.CalculateHolidayFileDays;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E99UploadFileRuleService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
import com.evravex.ipfcst.console.service.NwpService;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.File;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * 文件上传服务
 *
 */
@Service
public class E99UploadFileService extends BaseUploadFileService implements IUploadFileService {

    private static final Logger log = LoggerFactory.getLogger(E99UploadFileService.class);

    /**
     * Built once when the bean is created, from FileUtil's resource base path plus vms and E99.
     * The generators add DQ_168.vm, CDQ.vm, ky4h.vm or ky240h.vm to it; E203, E204 and E205 join
     * with a literal "/" instead of File.separator.
     */
    private String vmsPath = FileUtil.getResourceBasePath() + File.separator + "vms" + File.separator + "E99";

    private final VelocityEngine velocityEngine;

    private final ForecastPowerShortTermService forecastPowerShortTermService;

    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;

    private final CalculateHolidayFileDays calculateHolidayFileDays;

    private final E99UploadFileRuleService e99UploadFileRuleService;

    private final NwpService nwpService;

    /**
     * Spring supplies every collaborator through this single constructor. The fields are final, so
     * they are set exactly once here and shared by all generator methods.
     */
    public E99UploadFileService(VelocityEngine velocityEngine,
                                ForecastPowerShortTermService forecastPowerShortTermService,
                                ForecastPowerUltraShortTermService forecastPowerUltraShortTermService,
                                CalculateHolidayFileDays calculateHolidayFileDays,
                                E99UploadFileRuleService e99UploadFileRuleService,
                                NwpService nwpService) {
        this.velocityEngine = velocityEngine;
        this.forecastPowerShortTermService = forecastPowerShortTermService;
        this.forecastPowerUltraShortTermService = forecastPowerUltraShortTermService;
        this.calculateHolidayFileDays = calculateHolidayFileDays;
        this.e99UploadFileRuleService = e99UploadFileRuleService;
        this.nwpService = nwpService;
    }

    /**
     * 根据类型生成上报文件
     */
    @Override
    public void generateFile(String fileType, Date date) {

        // A switch on a String throws NullPointerException when fileType is null. Codes other than
        // the six listed fall into default and return without generating anything or logging.
        // Callers therefore get no sign that a code was not recognised.
        switch (fileType) {
            case "E17":
                this.generateE17File(date);
                break;

            case "E2":
                this.generateE2File(date);
                break;

            case "E202":
                this.generateE202File(date);
                break;

            case "E203":
                this.generateE203File(date);
                break;

            case "E204":
                this.generateE204File(date);
                break;

            case "E205":
                this.generateE205File(date);
                break;

            default:
                break;
        }
    }

    /**
     * Returns a new HashMap on each call, keyed by each constant's toString() and valued by its
     * message, for the same six codes generateFile handles. HashMap iteration order is undefined,
     * so callers should not rely on the order of entries.
     */
    @Override
    public Map<String, String> getUploadFileType() {
        Map<String, String> uploadFileTypeMap = new HashMap<>();

        uploadFileTypeMap.put(FileTypeEnum.E17.toString(), FileTypeEnum.E17.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E2.toString(), FileTypeEnum.E2.getMessage());

        uploadFileTypeMap.put(FileTypeEnum.E202.toString(), FileTypeEnum.E202.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E203.toString(), FileTypeEnum.E203.getMessage());

        uploadFileTypeMap.put(FileTypeEnum.E204.toString(), FileTypeEnum.E204.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E205.toString(), FileTypeEnum.E205.getMessage());
        return uploadFileTypeMap;
    }

    /**
     * 生成E17类型短期文件
     */
    private void generateE17File(Date date) {

        // The template lookup sits outside the try block below, so an exception thrown by
        // getTemplate reaches generateFile's caller instead of being logged here.
        Template template = this.velocityEngine.getTemplate(this.vmsPath + File.separator + "DQ_168.vm");
        if (template != null) {
            //获取场站信息
            ElectricField electricFieldInfo = null;
            // If the station lookup throws, electricFieldInfo stays null and generation continues.
            // That null is passed to the file name rule and read again when NWP data is merged.
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            // A null date means the report is built for the current moment. The original date,
            // which may still be null, is later passed unchanged to copyUploadFile.
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }

            // Number of days of short-term data to include, as computed by the holiday-aware
            // calculator for systemDate. It sets how many days past the next day the window
            // reaches.
            int dataDays = this.calculateHolidayFileDays.calculateDQDataDays(systemDate);

            try {
                // For systemDate on day D, startTime is 00:15 of day D+1. endTime is one
                // millisecond after getDayLastTime for day D+dataDays. With dataDays = 3 the
                // window therefore covers days D+1 through D+3.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime()) + 15 * 60 * 1000L;
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dataDays).getTime()) + 1;

                // 1.首先生成文件名
                String fileName = this.e99UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E17.name(), startTime - (DateUtils.MILLIS_PER_DAY));
                // The name is built for startTime minus one day, which is 00:15 of day D. When
                // getFileName returns false, the query, render and upload steps are all skipped
                // without any log entry.
                if (super.getFileName(fileName, FileTypeEnum.E17.name())) {

                    //2.获取短期预测数据
                    List<ForecastPowerShortTermHis> forecastPowerShortTermList = this.forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    //获取NWP数据
                    List<Nwp> nwpList = nwpService.getNwpData(startTime, endTime);
                    //排序
                    forecastPowerShortTermList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));

                    // "0.00" keeps two fraction digits, for example 12.3456 becomes "12.35" and 5
                    // becomes "5.00". Parsing that text back into a BigDecimal keeps scale 2, so
                    // the template prints two decimals.
                    DecimalFormat df = new DecimalFormat("0.00");

                    // The loop changes the returned entities in place. Sorting happens before it,
                    // so the order is by the original millisecond times, and the template only
                    // ever sees the converted values in seconds.
                    for (ForecastPowerShortTermHis forecastPowerShortTerm : forecastPowerShortTermList) {
                        //功率值精度化
                        forecastPowerShortTerm.setAbleValue(new BigDecimal(df.format(forecastPowerShortTerm.getAbleValue())));
                        //格式化时间戳
                        forecastPowerShortTerm.setForecastTime(forecastPowerShortTerm.getForecastTime() / 1000);
                    }

                    // 数量一致时才合并NWP数据
                    if (forecastPowerShortTermList.size() == nwpList.size()) {
                        // NWP rows are matched to forecasts by index, so they must come back in
                        // the same time order as the sorted forecast list. The forecast time has
                        // already changed from milliseconds to seconds above, e.g. 900000
                        // becomes 900.
                        for (int i = 0; i < forecastPowerShortTermList.size(); i++) {
                            //风速高度10M
                            forecastPowerShortTermList.get(i).setWindspeed(nwpList.get(i).getWs10());
                            //风向高度10M
                            forecastPowerShortTermList.get(i).setWindDir(nwpList.get(i).getWd10());
                            //温度
                            forecastPowerShortTermList.get(i).setTemperature(nwpList.get(i).getT());
                            //湿度
                            forecastPowerShortTermList.get(i).setHumidity(nwpList.get(i).getRh());
                            //气压
                            forecastPowerShortTermList.get(i).setPressure(nwpList.get(i).getPressure());
                            //经度
                            forecastPowerShortTermList.get(i).setLongitude(electricFieldInfo.getLongitude());
                            //纬度
                            forecastPowerShortTermList.get(i).setLatitude(electricFieldInfo.getLatitude());
                        }
                    }

                    // 3.待数据拼装完毕后生成临时文件
                    File file = this.createTempFile(fileName);

                    // 4.填充数据
                    VelocityContext velocityContext = new VelocityContext();

                    // 参数
                    velocityContext.put("vList", forecastPowerShortTermList);
                    // vList, fileName and uploadTime are the context keys that the template reads.
                    velocityContext.put("fileName", fileName);
                    // The date part comes from startTime, which is day D+1, and the clock part is
                    // fixed text. The result looks like "yyyy-MM-dd_00:15" for the day after
                    // systemDate.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_") + "00:15");

                    // The whole report is rendered into memory first. Nothing reaches the temp
                    // file or the upload folder until copyUploadFile runs.
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // 5.将上报文件加入上报文件夹
                    super.copyUploadFile(writer, file, FileTypeEnum.E17.name(), null, date);
                }
            } catch (Exception e) {
                // Any failure from window calculation, queries, NWP merge, rendering or copying
                // ends up here. It is logged and swallowed, so generateFile returns normally.
                log.error("短期文件生成失败", e);
            }
        } else {
            // Reached only when getTemplate returns null; no file is produced in that case.
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * 生成E2类型超短期文件
     */
    private void generateE2File(Date date) {

        // CDQ.vm is used only by this ultra-short-term generator.
        Template template = this.velocityEngine.getTemplate(this.vmsPath + File.separator + "CDQ.vm");
        if (template != null) {
            //获取场站信息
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
            // Number of 15-minute points to report, read from the FILE_CDQ_POINT parameter with
            // "16" as the default.
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");

            try {
                // 0.确认系统时间
                Long startTime;
                try {
                    // DateMomentUtil is given now plus 15 minutes with a 15-minute step. If it
                    // rejects the step, the fallback is the start of systemDate's day.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 15 * 60 * 1000L, 1, 15 * 60 * 1000L);
                } catch (ServiceException e) {
                    log.error("超短期文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // The span is computed in int before being added, which stays in range for point
                // counts up to 2386. With 16 points it is 16 × 900000 = 14,400,000 ms, or 4 hours,
                // minus 1000 ms. The window ends one second before the seventeenth point.
                Long endTime = startTime + (cdqPoint * 15 * 60 * 1000) - 1000;

                // 1.生成文件名
                String fileName = this.e99UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E2.name(), startTime - 15 * 60 * 1000L);
                // The file name is built for one step (15 minutes) before the first reported
                // point.
                if (super.getFileName(fileName, FileTypeEnum.E2.name())) {

                    // 2.获取超短期数据
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermList = this.forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    // Rows are put in ascending time order before the times are converted, so the
                    // template lists points chronologically.
                    forecastPowerUltraShortTermList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));

                    // Same two-decimal rounding as the short-term generators; the loop below also
                    // converts forecast times from milliseconds to seconds.
                    DecimalFormat df = new DecimalFormat("0.00");

                    // 修改取整
                    for (ForecastPowerUltraShortTermHis forecastPowerUltraShortTerm : forecastPowerUltraShortTermList) {
                        //功率值精度化
                        forecastPowerUltraShortTerm.setAbleValue(new BigDecimal(df.format(forecastPowerUltraShortTerm.getAbleValue())));

                        //格式化时间戳
                        forecastPowerUltraShortTerm.setForecastTime(forecastPowerUltraShortTerm.getForecastTime() / 1000);
                    }

                    // 3.待数据拼装完毕后生成临时文件
                    File file = this.createTempFile(fileName);

                    // 4.填充数据
                    VelocityContext velocityContext = new VelocityContext();

                    // 超短期数据
                    velocityContext.put("vList", forecastPowerUltraShortTermList);
                    velocityContext.put("fileName", fileName);
                    // Unlike the short-term reports, the upload time is the actual clock time of
                    // startTime, for example "_10:30" when the first point is 10:30.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // 5.生成上报文件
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
     * 生成E202类型短期文件
     */
    private void generateE202File(Date date) {

        // E202 uses the same template, time window, NWP merge and context as E17. Only the type
        // code differs, and that code changes the file name and the upload handling.
        Template template = this.velocityEngine.getTemplate(this.vmsPath + File.separator + "DQ_168.vm");
        if (template != null) {
            //获取场站信息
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

            int dataDays = this.calculateHolidayFileDays.calculateDQDataDays(systemDate);

            try {
                // startTime is 00:15 of day D+1; 15 * 60 * 1000 is 900000 ms and fits in int.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime()) + 15 * 60 * 1000;
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dataDays).getTime()) + 1;

                // 1.首先生成文件名
                String fileName = this.e99UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E202.name(), startTime - DateUtils.MILLIS_PER_DAY);
                // The file name is built for 00:15 of day D, one day before startTime.
                if (super.getFileName(fileName, FileTypeEnum.E202.name())) {

                    // 2.获取短期预测数据
                    List<ForecastPowerShortTermHis> forecastPowerShortTermList = this.forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    //获取NWP数据
                    List<Nwp> nwpList = nwpService.getNwpData(startTime, endTime);
                    //排序
                    forecastPowerShortTermList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));

                    // Rounds power to two decimals as in E17, e.g. 7.005 is printed as a
                    // two-decimal value, and the loop below converts times to seconds.
                    DecimalFormat df = new DecimalFormat("0.00");

                    for (ForecastPowerShortTermHis forecastPowerShortTerm : forecastPowerShortTermList) {
                        //功率值精度化
                        forecastPowerShortTerm.setAbleValue(new BigDecimal(df.format(forecastPowerShortTerm.getAbleValue())));
                        //格式化时间戳
                        forecastPowerShortTerm.setForecastTime(forecastPowerShortTerm.getForecastTime() / 1000);
                    }

                    // 数量一致时才合并NWP数据
                    if (forecastPowerShortTermList.size() == nwpList.size()) {
                        // NWP rows are paired with forecast rows by position, and only when both
                        // lists have the same length. The station's longitude and latitude are
                        // copied into every row.
                        for (int i = 0; i < forecastPowerShortTermList.size(); i++) {
                            //风速高度10M
                            forecastPowerShortTermList.get(i).setWindspeed(nwpList.get(i).getWs10());
                            //风向高度10M
                            forecastPowerShortTermList.get(i).setWindDir(nwpList.get(i).getWd10());
                            //温度
                            forecastPowerShortTermList.get(i).setTemperature(nwpList.get(i).getT());
                            //湿度
                            forecastPowerShortTermList.get(i).setHumidity(nwpList.get(i).getRh());
                            //气压
                            forecastPowerShortTermList.get(i).setPressure(nwpList.get(i).getPressure());
                            //经度
                            forecastPowerShortTermList.get(i).setLongitude(electricFieldInfo.getLongitude());
                            //纬度
                            forecastPowerShortTermList.get(i).setLatitude(electricFieldInfo.getLatitude());
                        }
                    }

                    // 3.待数据拼装完毕后生成临时文件
                    File file = this.createTempFile(fileName);

                    // 4.填充数据
                    VelocityContext velocityContext = new VelocityContext();

                    // 参数
                    velocityContext.put("vList", forecastPowerShortTermList);
                    // fileName and uploadTime are filled exactly as in E17, with uploadTime fixed
                    // at 00:15 of day D+1.
                    velocityContext.put("fileName", fileName);
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_") + "00:15");

                    StringWriter writer = new StringWriter();
                    // Rendering happens fully in memory before copyUploadFile writes anything.
                    template.merge(velocityContext, writer);

                    // 5.将上报文件加入上报文件夹
                    super.copyUploadFile(writer, file, FileTypeEnum.E202.name(), null, date);
                }
            } catch (Exception e) {
                // Errors are logged and not rethrown, as in the other generators.
                log.error("短期文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * 生成E203类型可用超短期文件
     */
    private void generateE203File(Date date) {

        // ky4h.vm is the template for this report only.
        Template template = this.velocityEngine.getTemplate(this.vmsPath + "/ky4h.vm");
        if (template != null) {
            //获取场站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            // cdqPoint sets the window length in 15-minute points, default 16. cdqUpMin is an
            // extra lead in minutes, default 0.
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");

            Date systemDate = new Date();
            // With an explicit date, cdqUpMin is raised to the next multiple of 15 that is
            // strictly greater. For example 0 becomes 15, 14 becomes 15, 15 becomes 30 and 20
            // becomes 30.
            if (date != null) {
                systemDate = date;
                // 指定日期时上报分钟数取下一个15分钟整点
                cdqUpMin = (cdqUpMin / 15 + 1) * 15;
            }

            try {
                // The moment passed to DateMomentUtil is systemDate plus 15 minutes plus cdqUpMin
                // minutes. With cdqUpMin = 15 that is a 30-minute lead before the 15-minute step
                // is applied.
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 15 * 60 * 1000 + cdqUpMin * 1000 * 60, 1, 15 * 60 * 1000);
                // As in E2, the window is cdqPoint points minus one second, for example 4 hours
                // minus 1000 ms for 16 points.
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000;

                // 1.生成文件名
                String fileName = this.e99UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E203.name(), startTime - 15 * 60 * 1000);
                // The file name uses one 15-minute step before startTime, matching the E2 rule.
                if (super.getFileName(fileName, FileTypeEnum.E203.name())) {
                    // 2.获取超短期数据
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermList = this.forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);

                    // No sort is applied in this method, so rows reach the template in the order
                    // the service returns them. Power values are still rounded to two decimals and
                    // times converted to seconds.
                    DecimalFormat df = new DecimalFormat("0.00");

                    // 修改取整
                    for (ForecastPowerUltraShortTermHis forecastPowerUltraShortTerm : forecastPowerUltraShortTermList) {
                        //功率值精度化
                        forecastPowerUltraShortTerm.setAbleValue(new BigDecimal(df.format(forecastPowerUltraShortTerm.getAbleValue())));

                        //格式化时间戳
                        forecastPowerUltraShortTerm.setForecastTime(forecastPowerUltraShortTerm.getForecastTime() / 1000);
                    }

                    // 3.待数据拼装完毕后生成临时文件
                    File file = this.createTempFile(fileName);

                    // 4.填充数据
                    VelocityContext velocityContext = new VelocityContext();

                    // 超短期数据
                    velocityContext.put("vList", forecastPowerUltraShortTermList);
                    // The upload time is the clock time of the first point, formatted as date,
                    // underscore, then hours and minutes.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));
                    velocityContext.put("fileName", fileName);

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // 5.生成上报文件
                    super.copyUploadFile(writer, file, FileTypeEnum.E203.name(), null, date);
                }
            } catch (Exception e) {
                // Any failure is logged and swallowed here.
                log.error("文件生成失败", e);
            }
        } else {
            log.error("内蒙古新可用超短上报模板不存在!");
        }
    }

    /**
     * 生成E204类型可用短期文件
     */
    private void generateE204File(Date date) {
        // E204 and E205 both render ky240h.vm.
        Template template = this.velocityEngine.getTemplate(this.vmsPath + "/ky240h.vm");
        if (template != null) {
            //获取场站信息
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

            int dqDays = this.calculateHolidayFileDays.calculateDQDataDays(systemDate);

            try {
                // The window starts at the start of day D+1, without the 15-minute offset used by
                // E17 and E202. It ends at getDayLastTime of day D+dqDays with no extra
                // millisecond.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime());

                // 1.生成文件名
                String fileName = this.e99UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E204.name(), startTime - DateUtils.MILLIS_PER_DAY);
                // The file name is built for the start of day D, one day before startTime.
                if (super.getFileName(fileName, FileTypeEnum.E204.name())) {
                    // 2.获取短期数据
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = this.forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);

                    // The NWP merge and sort used by E17 are not applied here. Each row is only
                    // rounded to two decimals and has its time changed from milliseconds to
                    // seconds.
                    DecimalFormat df = new DecimalFormat("0.00");

                    // 修改取整
                    for (ForecastPowerShortTermHis forecastPowerShortTermHis : forecastPowerShortTermHisList) {
                        //功率值精度化
                        forecastPowerShortTermHis.setAbleValue(new BigDecimal(df.format(forecastPowerShortTermHis.getAbleValue())));

                        //格式化时间戳
                        forecastPowerShortTermHis.setForecastTime(forecastPowerShortTermHis.getForecastTime() / 1000);
                    }

                    // 3.待数据拼装完毕后生成临时文件
                    File file = this.createTempFile(fileName);

                    // 4.填充数据
                    VelocityContext velocityContext = new VelocityContext();

                    // 短期数据
                    velocityContext.put("vList", forecastPowerShortTermHisList);
                    // uploadTime still reads 00:15 on day D+1, although the window here starts at
                    // midnight.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_") + "00:15");
                    velocityContext.put("fileName", fileName);

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // 5.生成上报文件
                    super.copyUploadFile(writer, file, FileTypeEnum.E204.name(), null, date);
                }
            } catch (Exception e) {
                // Errors are logged without being rethrown.
                log.error("文件生成失败", e);
            }
        } else {
            log.error("华北新上午可用短期上报模板不存在!");
        }
    }

    /**
     * 生成E205类型可用短期文件
     */
    private void generateE205File(Date date) {
        // E205 repeats E204 step for step. Only the type code differs, which selects a different
        // file name and upload handling.
        Template template = this.velocityEngine.getTemplate(this.vmsPath + "/ky240h.vm");
        if (template != null) {
            //获取场站信息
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

            int dqDays = this.calculateHolidayFileDays.calculateDQDataDays(systemDate);

            try {
                // For systemDate on day D with dqDays = 2, the window runs from the start of day
                // D+1 to getDayLastTime of day D+2.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime());

                // 1.生成文件名
                String fileName = this.e99UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E205.name(), startTime - DateUtils.MILLIS_PER_DAY);
                // The name time is the start of day D. When getFileName returns false, this report
                // is skipped.
                if (super.getFileName(fileName, FileTypeEnum.E205.name())) {
                    // 2.获取短期数据
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = this.forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);

                    // Power values get two-decimal scale, and forecast times are divided by 1000
                    // to turn milliseconds into seconds.
                    DecimalFormat df = new DecimalFormat("0.00");

                    // 修改取整
                    for (ForecastPowerShortTermHis forecastPowerShortTermHis : forecastPowerShortTermHisList) {
                        //功率值精度化
                        forecastPowerShortTermHis.setAbleValue(new BigDecimal(df.format(forecastPowerShortTermHis.getAbleValue())));

                        //格式化时间戳
                        forecastPowerShortTermHis.setForecastTime(forecastPowerShortTermHis.getForecastTime() / 1000);
                    }

                    // 3.待数据拼装完毕后生成临时文件
                    File file = this.createTempFile(fileName);

                    // 4.填充数据
                    VelocityContext velocityContext = new VelocityContext();

                    // 短期数据
                    velocityContext.put("vList", forecastPowerShortTermHisList);
                    // uploadTime is the date of startTime followed by the fixed text 00:15.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_") + "00:15");
                    velocityContext.put("fileName", fileName);

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // 5.生成上报文件
                    super.copyUploadFile(writer, file, FileTypeEnum.E205.name(), null, date);
                }
            } catch (Exception e) {
                // Failures are logged and swallowed, so the caller sees a normal return.
                log.error("文件生成失败", e);
            }
        } else {
            // Reached only when getTemplate returns null.
            log.error("内蒙古新下午可用短期上报模板不存在!");
        }
    }
}

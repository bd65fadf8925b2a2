/*
 * Builds three report files by merging data into Velocity templates: short-term forecast (E1),
 * ultra-short-term forecast (E2) and the previous day's run data (E12). generateFile sends each
 * type code to one private generator. Each generator loads its template, fetches the station from
 * the base class and works out a time window from the given date, or from the current time when
 * that is null. It then builds a file name through the rule service and continues only if the
 * inherited getFileName check passes. Data is then read, formatted to two decimals and put into a
 * VelocityContext with the station sign and capacity. The context is merged into a StringWriter
 * and handed with a temp file to copyUploadFile; exceptions inside that window are logged rather
 * than rethrown.
 */
package com.evravex.ipfcst.fileupload.service.E51;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.abst.AbstractForecastPowerBase;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.CalculateHolidayFileDays;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E51UploadFileRuleService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
import com.evravex.ipfcst.dataexchange.service.equipmentstatusdata.WeatherStationStatusDataService;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
 * E51Point文件处理类
 */
@Service
public class E51UploadFileService extends BaseUploadFileService implements IUploadFileService{

    private static final Logger log = LoggerFactory.getLogger(E51UploadFileService.class);

    /**
     * Resolved once when the bean is constructed; the generators append /DQ.vm, /CDQ.vm and /YX.vm
     * to it.
     */
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E51";

    private final VelocityEngine velocityEngine;
    private final ForecastPowerShortTermService forecastPowerShortTermService;
    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;
    private final WeatherStationStatusDataService weatherStationStatusDataService;
    private final PowerStationStatusDataRepository powerStationStatusDataRepository;
    private final CalculateHolidayFileDays calculateHolidayFileDays;
    private final E51UploadFileRuleService e51UploadFileRuleService;

    /**
     * All collaborators arrive through the constructor and are kept in final fields, and no field
     * is reassigned afterwards in this class.
     */
    public E51UploadFileService(VelocityEngine velocityEngine,
                                ForecastPowerShortTermService forecastPowerShortTermService,
                                ForecastPowerUltraShortTermService forecastPowerUltraShortTermService,
                                WeatherStationStatusDataService weatherStationStatusDataService,
                                PowerStationStatusDataRepository powerStationStatusDataRepository,
                                CalculateHolidayFileDays calculateHolidayFileDays,
                                E51UploadFileRuleService e51UploadFileRuleService) {
        this.velocityEngine = velocityEngine;
        this.forecastPowerShortTermService = forecastPowerShortTermService;
        this.forecastPowerUltraShortTermService = forecastPowerUltraShortTermService;
        this.weatherStationStatusDataService = weatherStationStatusDataService;
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.calculateHolidayFileDays = calculateHolidayFileDays;
        this.e51UploadFileRuleService = e51UploadFileRuleService;
    }

    /**
     * 执行上报文件生成
     *
     * @param fileType 新能源电场短期电量文件DQ.vm(E1)、新能源电场超短期电量文件CDQ.vm(E2)、实时运行数据YX.vm(E12)（日期为当前日期的前一天）
     */
    @Override
    public void generateFile(String fileType, Date date) {
        // Codes are matched as exact literals, the same names getUploadFileType publishes; any
        // other code falls to default, so nothing is generated or logged.
        switch (fileType) {
            case "E1":
                generateE1File(date);
                break;
            case "E2":
                generateE2File(date);
                break;
            case "E12":
                generateE12File(date);
                break;
            default:
                break;
        }
    }

    /**
     * 获取上报文件类型列表
     *
     * @return 上报文类型Map
     */
    @Override
    public Map<String, String> getUploadFileType() {
        // A new map is built on each call, keyed by the enum constant's toString with its message
        // as value, one entry for each type generateFile handles.
        Map<String, String> uploadFileTypeMap = new HashMap<>();
        uploadFileTypeMap.put(FileTypeEnum.E1.toString(), FileTypeEnum.E1.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E2.toString(), FileTypeEnum.E2.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E12.toString(), FileTypeEnum.E12.getMessage());
        return uploadFileTypeMap;
    }

    /**
     * 生成短期上报文件
     *
     * @param date 生成上报文件日期
     */
    private void generateE1File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                // If the station lookup fails, the error is logged and no file is generated.
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
                return;
            }

            Date systemDate = new Date();

            // A null date means the window is relative to the current time, yet copyUploadFile
            // still receives the original, possibly null, date.
            if (date != null) {
                systemDate = date;
            }

            // Number of days of forecast to include, counted forward so the last day is dataDays
            // after systemDate.
            int dataDays = calculateHolidayFileDays.calculateDQDataDays(systemDate);

            try {
                // The window runs from the start of the next day to one second before
                // getDayLastTime of the day dataDays ahead; e.g. with dataDays 3 and systemDate on
                // the 10th, from 00:00 on the 11th to just before the end of the 13th.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dataDays).getTime()) - 1000L;

                /*短期文件名*/
                String fileName = e51UploadFileRuleService.getFileNameRule(electricFieldInfo, "E1", startTime);
                // The inherited check on the generated name decides whether the file is produced
                // at all; when it returns false nothing is read or written.
                if (getFileName(fileName, "E1")) {
                    /*获取短期预测数据*/
                    List<ForecastPowerShortTermHis> forecastPowerShortTermList = forecastPowerShortTermService
                            .getForecastPowerShortTerm(startTime, endTime);
                    /*FileOutputStream初始化*/
                    FileOutputStream os = null;
                    /*按预测时间排序*/
                    forecastPowerShortTermList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));

                    // Each ableValue is replaced by its two-decimal text parsed back into a
                    // BigDecimal, so 12.3456 becomes 12.35 and 5 becomes 5.00; the list entries
                    // are changed in place.
                    DecimalFormat df = new DecimalFormat("0.00");
                    for (ForecastPowerShortTermHis forecastPowerShortTerm : forecastPowerShortTermList) {
                        forecastPowerShortTerm.setAbleValue(new BigDecimal(df.format(forecastPowerShortTerm.getAbleValue())));
                    }

                    // The rendered text stays in the StringWriter until copyUploadFile receives it
                    // together with this temp file.
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    // vList holds the sorted, rounded entities themselves, so the template reads
                    // their properties directly.
                    velocityContext.put("vList", forecastPowerShortTermList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // The literal _00:00:00 in the pattern fixes the time part, so currentTime
                    // always shows midnight of systemDate, while uploadTime shows midnight of the
                    // first forecast day.
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_00:00:00"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_") + "00:00");
                    StringWriter writer = new StringWriter();

                    template.merge(velocityContext, writer);

                    super.copyUploadFile(writer, file, FileTypeEnum.E1.name(), null, date);
                }
            } catch (Exception e) {
                // Any exception from window calculation, data reading, merging or copying ends
                // here and is not rethrown, so the caller sees no failure.
                log.error("短期文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * 生成超短期上报文件
     *
     * @param date 生成上报文件日期
     */
    private void generateE2File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/CDQ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
                return;
            }

            Date systemDate = new Date();

            if (date != null) {
                systemDate = date;
            }

            // Number of 15-minute points to cover, read from the FILE_CDQ_POINT system parameter
            // with 16 as the default.
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");

            try {
                /*获取15分钟时刻*/
                Long startTime;
                try{
                    // The aligned moment is computed from a time 900000 ms (15 minutes) ahead of
                    // systemDate with a 15-minute step; if that throws ServiceException, the
                    // window starts at the start of systemDate's day instead.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 900000L, 1, 900000L);
                }catch (ServiceException e){
                    log.error("超短期文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                // With the default 16 points the span is 16 × 900000 = 14,400,000 ms, four hours,
                // less one second; a start of 10:15 gives an end of 14:14:59.
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000L; // 取cdqPoint个15分钟时刻

                /*超短期文件名*/
                String fileName = e51UploadFileRuleService.getFileNameRule(electricFieldInfo, "E2", startTime);
                if (getFileName(fileName, "E2")) {
                    /*超短期预测数据*/
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermList = forecastPowerUltraShortTermService
                            .getForecastPowerUltraShortTerm(startTime, endTime);
                    /*按预测时间排序*/
                    forecastPowerUltraShortTermList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));

                    // Same two-decimal rounding as the short-term file, applied in place before
                    // merging.
                    DecimalFormat df = new DecimalFormat("0.00");
                    for (ForecastPowerUltraShortTermHis forecastPowerUltraShortTerm : forecastPowerUltraShortTermList) {
                        forecastPowerUltraShortTerm.setAbleValue(new BigDecimal(df.format(forecastPowerUltraShortTerm.getAbleValue())));
                    }


                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();

                    velocityContext.put("vList", forecastPowerUltraShortTermList);

                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // currentTime is one step before startTime with seconds fixed at :00, and
                    // uploadTime is startTime itself; a start of 10:15 yields 10:00:00 and 10:15.
                    velocityContext.put("currentTime", DateFormatUtils.format(startTime - 15 * 60 * 1000, "yyyy-MM-dd_HH:mm") + ":00");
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
     * 生成昨日运行数据上报文件
     *
     * @param date 生成上报文件日期
     */
    private void generateE12File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/YX.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
                return;
            }

            Date systemDate = new Date();

            if (date != null) {
                systemDate = date;
            }

            try {
                /*昨天*/
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, -1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, -1).getTime()) - 1000L;

                /*实时文件名*/
                String fileName = e51UploadFileRuleService.getFileNameRule(electricFieldInfo, "E12", startTime);
                if (getFileName(fileName, "E12")) {

                    /*实时数据*/
                    List<PowerStationStatusData> powerStationStatusDataList = powerStationStatusDataRepository
                            .findByTimeBetween(new Date(startTime), new Date(endTime));

                    List<Map<String, String>> mapList = new ArrayList<>();
                    DecimalFormat df = new DecimalFormat("0.00");
                    // One Calendar is reused for every comparison; its time is overwritten from
                    // each record in turn.
                    Calendar calendar = Calendar.getInstance();

                    // Produces one map per 15-minute slot from startTime while the slot is not
                    // past endTime, so vList has a row for every slot whether or not a record
                    // exists.
                    for (long tempDateTime = startTime; tempDateTime <= endTime; tempDateTime += 900000) {
                        boolean bo = false;
                        Map<String, String> map = new HashMap<>();
                        for (PowerStationStatusData powerStationStatusData : powerStationStatusDataList) {
                            // Only seconds are cleared, so a record at 08:30:42.000 equals the
                            // 08:30 slot; milliseconds are kept and must be zero for the times to
                            // be equal.
                            calendar.setTimeInMillis(powerStationStatusData.getTime().getTime());
                            calendar.set(Calendar.SECOND, 0);
                            bo = tempDateTime == calendar.getTimeInMillis();
                            // The first matching record wins; later records for the same slot are
                            // not looked at.
                            if (bo) {
                                map.put("theoryValueAfter", df.format(powerStationStatusData.getTheoryValue()));
                                break;
                            }
                        }

                        // bo is reset for each slot, so a slot with no matching record gets
                        // theoryValueAfter 0.00, as does every slot when the list is empty.
                        if (!bo) {
                            map.put("theoryValueAfter", df.format(0L));
                        }
                        mapList.add(map);
                    }

                    // This is the mean ableValue over all of the day's records, not per slot:
                    // values 10, 20 and 30 give 20.00, and with no records the division is skipped
                    // and it stays 0.
                    Float availablecapacity = 0F;
                    for (int i = 0; i < powerStationStatusDataList.size(); i++) {
                        availablecapacity = availablecapacity + powerStationStatusDataList.get(i).getAbleValue().floatValue();
                    }
                    if (powerStationStatusDataList.size() != 0) {
                        availablecapacity = availablecapacity / powerStationStatusDataList.size();
                    }

                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();

                    // Daily output figures are taken from the first record in the order the
                    // repository returns. They are 0.00 when there is none.
                    velocityContext.put("DailyOutPut_RP", df.format(powerStationStatusDataList.isEmpty() ? BigDecimal.ZERO : powerStationStatusDataList.get(0).getDailyOutPut()));
                    velocityContext.put("DailyInternetOutPut_RP", df.format(powerStationStatusDataList.isEmpty() ? BigDecimal.ZERO : powerStationStatusDataList.get(0).getDailyGridOutPut()));
                    velocityContext.put("vList", mapList);

                    // Sign and capacity come from the station fetched at the start, as in the
                    // other two files.
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    velocityContext.put("ableValueAfter",df.format(availablecapacity==null?"0":availablecapacity));
                    // Unlike E1, currentTime carries systemDate's own hour and minute with seconds
                    // forced to :00, while uploadTime is midnight of the reported day.
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm") + ":00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();

                    template.merge(velocityContext, writer);

                    // The type name comes from the enum so it matches the key getUploadFileType
                    // publishes for this file.
                    super.copyUploadFile(writer, file, FileTypeEnum.E12.name(), null, date);
                }
            } catch (Exception e) {
                log.error("昨日运行文件生成失败", e);
            }
        } else {
            log.error("昨日运行上报模板不存在!");
        }
    }
}

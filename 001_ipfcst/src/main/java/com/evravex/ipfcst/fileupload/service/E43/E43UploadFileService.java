/*
 * Builds the E4.3 report files for one station. generateFile picks a generator by type code. Each
 * generator takes the given date, or the current time when it is null, and derives a time window
 * from it. It asks E43UploadFileRuleService for a file name and goes on only when the inherited
 * getFileName check returns true. It then reads forecasts, NWP rows, device status or station
 * data, puts the values into a VelocityContext, merges a template found under vmsPath into a
 * StringWriter, and passes the text and a temp file from createTempFile to copyUploadFile.
 * Failures inside each generator's main try block are logged and not rethrown.
 */
package com.evravex.ipfcst.fileupload.service.E43;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.abst.AbstractForecastPowerBase;
import com.evravex.ipfcst.common.data.abst.equipmentinfo.AbstractEquipmentInfo;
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
import com.evravex.ipfcst.common.data.repository.InverterStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.NwpRepository;
import com.evravex.ipfcst.common.data.repository.OverhaulPlanRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTurbineInfoRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E43UploadFileRuleService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
import com.evravex.ipfcst.console.service.InverterInfoService;
import com.evravex.ipfcst.console.service.NwpService;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.File;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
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
 * E4.3上报
 */
@Service
public class E43UploadFileService extends BaseUploadFileService implements IUploadFileService {

    private static final Logger log = LoggerFactory.getLogger(E43UploadFileService.class);
    /**
     * 上报模板从这里地址读取
     */
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E43";
    /**
     * The shared Velocity engine. Each generator resolves its template as vmsPath plus a fixed .vm
     * file name, so renaming a template file means changing the string in the matching generator.
     */
    private final VelocityEngine velocityEngine;
    private final ForecastPowerShortTermService forecastPowerShortTermService;
    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;
    private final NwpService nwpService;
    private final NwpRepository nwpRepository;
    /**
     * Builds the file name from the station, the type code and a timestamp. Each generator passes
     * a different timestamp: the window start, the step's closing instant or the raw reference
     * time.
     */
    private final E43UploadFileRuleService e43UploadFileRuleService;
    private final WeatherStationInfoRepository weatherStationInfoRepository;
    private final WeatherStationStatusDataRepository weatherStationStatusDataRepository;
    private final InverterInfoService inverterInfoService;
    private final InverterStatusDataRepository inverterStatusDataRepository;
    private final OverhaulPlanRepository overhaulPlanRepository;
    private final PowerStationStatusDataRepository powerStationStatusDataRepository;
    private final WindTowerInfoRepository windTowerInfoRepository;
    private final WindTowerStatusDataRepository windTowerStatusDataRepository;
    private final WindTurbineInfoRepository windTurbineInfoRepository;

    /**
     * Spring fills every dependency through this single constructor. The fields are final and
     * never reassigned, so the service holds no per-call state apart from vmsPath.
     */
    public E43UploadFileService(VelocityEngine velocityEngine, ForecastPowerShortTermService forecastPowerShortTermService, ForecastPowerUltraShortTermService forecastPowerUltraShortTermService, NwpService nwpService, NwpRepository nwpRepository, E43UploadFileRuleService e43UploadFileRuleService, WeatherStationInfoRepository weatherStationInfoRepository, WeatherStationStatusDataRepository weatherStationStatusDataRepository, InverterInfoService inverterInfoService, InverterStatusDataRepository inverterStatusDataRepository, OverhaulPlanRepository overhaulPlanRepository, PowerStationStatusDataRepository powerStationStatusDataRepository, WindTowerInfoRepository windTowerInfoRepository, WindTowerStatusDataRepository windTowerStatusDataRepository, WindTurbineInfoRepository windTurbineInfoRepository) {
        this.velocityEngine = velocityEngine;
        this.forecastPowerShortTermService = forecastPowerShortTermService;
        this.forecastPowerUltraShortTermService = forecastPowerUltraShortTermService;
        this.nwpService = nwpService;
        this.nwpRepository = nwpRepository;
        this.e43UploadFileRuleService = e43UploadFileRuleService;
        this.weatherStationInfoRepository = weatherStationInfoRepository;
        this.weatherStationStatusDataRepository = weatherStationStatusDataRepository;
        this.inverterInfoService = inverterInfoService;
        this.inverterStatusDataRepository = inverterStatusDataRepository;
        this.overhaulPlanRepository = overhaulPlanRepository;
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.windTowerInfoRepository = windTowerInfoRepository;
        this.windTowerStatusDataRepository = windTowerStatusDataRepository;
        this.windTurbineInfoRepository = windTurbineInfoRepository;
    }

    /**
     * Dispatches on the exact type code string. Codes other than the ten listed fall to the empty
     * default and produce nothing, and a null fileType throws NullPointerException from the String
     * switch. The date is passed through unchanged, and each generator treats null as "now".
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
            case "E3":
                generateE3File(date);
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
            case "E8":
                generateE8File(date);
                break;
            case "E9":
                generateE9File(date);
                break;
            case "E11":
                generateE11File(date);
                break;
            case "E20":
                generateE20File(date);
                break;
            // Unknown codes are silently ignored: nothing is logged and no file is made.
            default:
        }
    }

    /**
     * Returns code-to-label pairs from FileTypeEnum for the same ten codes generateFile handles. A
     * new type has to be added both here and to the switch before it can be offered and generated.
     */
    @Override
    public Map<String, String> getUploadFileType() {
        // A fresh HashMap is built on each call, so callers get their own copy and iteration order
        // does not follow declaration order.
        Map<String, String> uploadFileTypeMap = new HashMap<>();
        uploadFileTypeMap.put(FileTypeEnum.E1.toString(), FileTypeEnum.E1.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E2.toString(), FileTypeEnum.E2.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E3.toString(), FileTypeEnum.E3.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E5.toString(), FileTypeEnum.E5.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E6.toString(), FileTypeEnum.E6.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E7.toString(), FileTypeEnum.E7.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E8.toString(), FileTypeEnum.E8.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E9.toString(), FileTypeEnum.E9.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E11.toString(), FileTypeEnum.E11.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E20.toString(), FileTypeEnum.E20.getMessage());
        return uploadFileTypeMap;
    }

    /**
     * Writes the short-term forecast file. It covers dqDays whole days starting at the midnight
     * after the reference date, with every row rounded to three decimals.
     */
    private void generateE1File(Date date) {
        // The template is resolved first. When it is null, only an error is logged and no data is
        // read.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                // If this throws BusinessException, electricFieldInfo stays null. Its later use
                // inside the main try then fails there, and that catch logs the failure.
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // A null date means "generate for now". The original date, which may be null, is still
            // the value passed to copyUploadFile at the end.
            Date systemDate = new Date();
            if(date != null){
                systemDate = date;
            }
            // The number of days comes from the FILE_FORECAST_DAYS system parameter, with "3" as
            // the fallback value.
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
            try {
                // The window starts at the day start of the day after systemDate. A run at any
                // hour of the 10th therefore covers the 11th onward.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                // With dqDays 3, endTime = startTime + 259,200,000 - 1000 ms, which is 23:59:59 on
                // the third day. Subtracting 1000 keeps the next midnight out of the query.
                Long endTime = startTime + 86400000 * dqDays - 1000;
                // The name rule receives startTime, not systemDate, so every run on the same
                // calendar day passes it the same timestamp.
                String fileName = e43UploadFileRuleService.getFileNameRule(electricFieldInfo,"E1",startTime);
                // getFileName acts as a gate. When it returns false, nothing is queried, rendered
                // or copied.
                if(getFileName(fileName,"E1")){
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime,endTime);
                    // Sorting by forecast time makes the rows follow time order whatever order the
                    // service returns them in. The sort works in place, so the returned list must
                    // be mutable.
                    forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    //修改小数位数为3位
                    DecimalFormat df = new DecimalFormat("0.000");
                    for (ForecastPowerShortTermHis forecastPowerShortTerm : forecastPowerShortTermHisList) {
                        // Rounds by formatting to a three-decimal string and parsing it back, so
                        // 12.34567 becomes 12.346 under DecimalFormat's default HALF_EVEN
                        // rounding. The entities returned by the service are changed directly.
                        forecastPowerShortTerm.setAbleValue(new BigDecimal(df.format(forecastPowerShortTerm.getAbleValue())));
                    }

                    //获取需要生成的临时文件
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerShortTermHisList);
                    // Sign and capacity come from the station record, which is why a null station
                    // ends the method in the catch.
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // currentTime is the reference time to the second, while uploadTime is the
                    // target day with a fixed 00:00. For a run at 2:30 on the 10th, uploadTime
                    // reads as the 11th at _00:00.
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");
                    // Passes the literal #### through the context, because ## starts a line
                    // comment in Velocity and could not be written as plain text in the template.
                    velocityContext.put("poundKey", "####");
                    StringWriter writer = new StringWriter();
                    //生成内容
                    template.merge(velocityContext, writer);
                    // Hands over the rendered text, the temp file and the enum name. The caller's
                    // date is passed, not systemDate.
                    super.copyUploadFile(writer,file,FileTypeEnum.E1.name(),null,date);
                }

            } catch (Exception e) {
                // Any failure from window calculation through copying ends up here. The method
                // then returns normally, without a file.
                log.error("短期文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * Writes the ultra-short-term forecast file: cdqPoint points at 15-minute spacing, starting
     * from a moment derived from the reference time plus one step.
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
            Date systemDate = new Date();
            if(date != null){
                systemDate = date;
            }
            // The point count comes from the FILE_CDQ_POINT system parameter, with "16" as the
            // fallback.
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            try {
                Long startTime = null;
                try {
                    // The reference time is moved forward by one 15-minute step before it goes to
                    // getMomentTime with a 900,000 ms step. The window is therefore built from the
                    // next step rather than the current one.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 15 * 60 * 1000, 1, 15 * 60 * 1000L);
                } catch (ServiceException e) {
                    log.error("超短期文件生成时刻步长错误", e);
                    // If getMomentTime throws ServiceException, the window falls back to the start
                    // of the reference day.
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // With the default 16 points, endTime = startTime + 16 × 900,000 - 1000 =
                // startTime + 14,399,000 ms, which is four hours less one second.
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000;
                String fileName = e43UploadFileRuleService.getFileNameRule(electricFieldInfo,"E2",startTime);
                if(getFileName(fileName,"E2")){
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime,endTime);
                    // The forecasts are sorted in place by forecast time, as in the short-term
                    // file.
                    forecastPowerUltraShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    //修改小数位数为2位
                    DecimalFormat df = new DecimalFormat("0.00");
                    // Same format-and-reparse rounding as the short-term file, but to two
                    // decimals, so 7.456 becomes 7.46.
                    for (ForecastPowerUltraShortTermHis forecastPowerUltraShortTerm : forecastPowerUltraShortTermHisList) {
                        forecastPowerUltraShortTerm.setAbleValue(new BigDecimal(df.format(forecastPowerUltraShortTerm.getAbleValue())));
                    }
                    //获取需要生成的临时文件
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerUltraShortTermHisList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // currentTime is one step before startTime, with the seconds forced to :00.
                    // For a startTime of 10:15, currentTime is 10:00:00 and uploadTime stays
                    // 10:15.
                    velocityContext.put("currentTime", DateFormatUtils.format(startTime - 15 * 60 * 1000, "yyyy-MM-dd_HH:mm") + ":00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));
                    velocityContext.put("poundKey", "####");
                    StringWriter writer = new StringWriter();
                    //生成内容
                    template.merge(velocityContext, writer);
                    // The caller's original date goes to copyUploadFile together with the E2 type
                    // name.
                    super.copyUploadFile(writer,file,FileTypeEnum.E2.name(),null,date);
                }

            } catch (Exception e) {
                log.error("超短期文件生成失败", e);
            }
        } else {
            log.error("超短期上报模板不存在!");
        }
    }

    /**
     * Writes the theoretical power file for one step, using the station's current able and theory
     * values rounded to two decimals.
     */
    private void generateE3File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/THEROY.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if(date != null){
                systemDate = date;
            }
            try {
                // The step length in minutes is 1 by default and 5 when the station type enum
                // prints as E2. The same value sets both the alignment step and the window length.
                int jg = 1;
                if(electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E2")){
                    jg = 5;
                }
                Long startTime = null;
                try {
                    // The reference time is moved back by one step before alignment, so startTime
                    // is derived from the previous step rather than the current one.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - jg * 60 * 1000, 1, jg * 60 * 1000L);
                } catch (ServiceException e) {
                    log.error("理论功率文件生成时刻步长错误", e);
                    // If getMomentTime throws ServiceException, startTime falls back to the start
                    // of the reference day, and the name and times below follow from that value.
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // For jg = 5, endTime = startTime + 299,000 ms. endTime + 1000 is the step's
                // closing instant, used for the file name and both time fields.
                Long endTime = startTime + jg * 60 * 1000 - 1000;
                String fileName = e43UploadFileRuleService.getFileNameRule(electricFieldInfo,"E3",endTime + 1000);
                if(getFileName(fileName,"E3")){
                    // The station status comes from the inherited helper without a time argument.
                    // When it returns null, both values stay 0 in the file.
                    PowerStationStatusData powerStationStatusData = super.getPowerStationStatusData();
                    float ableValueAfter = 0;
                    float theoryValueAfter = 0;
                    if (powerStationStatusData != null) {
                        //保留两位小数
                        DecimalFormat df = new DecimalFormat("0.00");
                        // Rounds through a two-decimal string and back to float, so 35.678 becomes
                        // "35.68" and then 35.68f.
                        ableValueAfter = Float.parseFloat(df.format(powerStationStatusData.getAbleValue()));
                        theoryValueAfter = Float.parseFloat(df.format(powerStationStatusData.getTheoryValue()));
                    }
                    //获取需要生成的临时文件
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    //添加环境变量
                    velocityContext.put("ableValueAfter",ableValueAfter);
                    velocityContext.put("theoryValueAfter", theoryValueAfter);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    // currentTime and uploadTime are built from the same instant and pattern, so
                    // the two fields are always equal in this file.
                    velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();
                    //生成内容
                    template.merge(velocityContext, writer);
                    // The rendered text goes to copyUploadFile under the E3 type name with the
                    // caller's date.
                    super.copyUploadFile(writer,file,FileTypeEnum.E3.name(),null,date);
                }

            } catch (Exception e) {
                log.error("理论功率文件生成失败", e);
            }
        } else {
            log.error("理论功率上报模板不存在!");
        }
    }

    /**
     * Writes the NWP file for the days after the reference date, turning each Nwp row into a map
     * the template reads.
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
            Date systemDate = new Date();
            if(date != null){
                systemDate = date;
            }
            // The span in days comes from the FILE_NWP_DAYS system parameter, with "3" as the
            // fallback.
            int nwpDays = super.getTranSysParameter("FILE_NWP_DAYS", "3");
            try {
                //生成文件开始的时间为任务下发的第二天0点15
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime()) + 15 * 60 * 1000;
                //生成文件结束时间为任务下发后第nwpDays天（通过配置的值）的最后时刻再后移15分钟
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, nwpDays).getTime()) + 15 * 60 * 1000 - 1000;
                // Like the short-term file, the name is keyed on the window start, here 00:15 of
                // the next day.
                String fileName = e43UploadFileRuleService.getFileNameRule(electricFieldInfo,"E5",startTime);
                if(getFileName(fileName,"E5")){
                    // Rows are used in the order NwpService returns them, and the map list is
                    // built in that same order.
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime,endTime);
                    List<Map<String, Object>> list = new ArrayList<>();
                    DecimalFormat df = new DecimalFormat("0.00");
                    // Copies each Nwp row into a map keyed for the template. preTime is reduced to
                    // HH:mm:ss text, while preDate and the weather values are passed exactly as
                    // returned.
                    for (int j = 0; j < nwpDataList.size(); j++) {
                        Map<String, Object> map = new HashMap<>();
                        String time = DateFormatUtils.format(nwpDataList.get(j).getPreTime(), "HH:mm:ss");
                        map.put("preDate", nwpDataList.get(j).getPreDate());
                        map.put("preTime", time);
                        map.put("ws10", nwpDataList.get(j).getWs10());
                        map.put("wd10", nwpDataList.get(j).getWd10());
                        map.put("ws30", nwpDataList.get(j).getWs30());
                        map.put("wd30", nwpDataList.get(j).getWd30());
                        map.put("ws100", nwpDataList.get(j).getWs100());
                        map.put("wd100", nwpDataList.get(j).getWd100());
                        map.put("ws170", nwpDataList.get(j).getWs170());
                        map.put("wd170", nwpDataList.get(j).getWd170());
                        map.put("swrAfter", nwpDataList.get(j).getSwr());
                        map.put("directRadiationAfter", nwpDataList.get(j).getDirectRadiation());
                        map.put("diffuseRadiationAfter", nwpDataList.get(j).getDiffuseRadiation());
                        // ws10sAfter and dir10sAfter are derived from getWs10 and getWd10,
                        // multiplied by 0.99 and 0.98 and formatted to two decimals, so a ws10 of
                        // 5.0 gives "4.95". A null getWs10 or getWd10 throws here and the file is
                        // not written.
                        Double ws10sAfter = nwpDataList.get(j).getWs10().floatValue()*0.99;
                        map.put("ws10sAfter", df.format(ws10sAfter));
                        Double dir10sAfter = nwpDataList.get(j).getWd10().floatValue()*0.98;
                        map.put("dir10sAfter", df.format(dir10sAfter));
                        map.put("tAfter", nwpDataList.get(j).getT());
                        map.put("psAfter", nwpDataList.get(j).getPressure());
                        map.put("rh2mAfter", nwpDataList.get(j).getRh());
                        // Inserting at index j is the same as appending, because j always equals
                        // the list's current size.
                        list.add(j, map);
                    }
                    nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // 00:00 in this pattern is literal text, so uploadTime shows the start day at
                    // midnight even though startTime itself is 00:15.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_00:00"));
                    // currentTime records the reference time to the second, as in the short-term
                    // file.
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                    StringWriter writer = new StringWriter();
                    //生成内容
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer,file,FileTypeEnum.E5.name(),null,date);
                }
            } catch (Exception e) {
                log.error("72nwp文件生成失败", e);
            }
        }else {
            log.error("72nwp上报模板不存在!");
        }
    }

    /**
     * Writes the weather station file for the latest one-minute step, using the values of a single
     * reported station.
     */
    private void generateE6File(Date date){
        Template template = velocityEngine.getTemplate(vmsPath + "/QXZ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if(date != null){
                systemDate = date;
            }
            try {
                Long startTime = null;
                try {
                    // Uses a one-minute step, moved back by one step before alignment, as the
                    // theoretical power file does when jg is 1.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 60 * 1000, 1, 60 * 1000L);
                } catch (ServiceException e) {
                    log.error("气象站文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                //气象站生成文件结束时间为开始时间59s  DateMomentUtil.getMomentTime已经给出秒数的时间戳
                Long endTime = startTime + 59 * 1000;
                // The name rule receives startTime directly, not the closing instant.
                String fileName = e43UploadFileRuleService.getFileNameRule(electricFieldInfo,"E6",startTime);
                if(getFileName(fileName,"E6")) {
                    //获取所有的气象站
                    List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoRepository.findAll();
                    //筛选被报送的气象站
                    List<WeatherStationInfo> weatherStationInfos = weatherStationInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    // Only stations with the report flag set take part. With none, only an info
                    // message is logged and no file is written.
                    if (!weatherStationInfos.isEmpty()) {
                        //取第一个气象站用于上报(按id排序)
                        weatherStationInfos.sort(Comparator.comparing(AbstractEquipmentInfo::getId));
                        Integer uploadWeatherStationId = weatherStationInfos.get(0).getId();
                        // Status is looked up by that station's id through the inherited helper,
                        // with no time argument.
                        WeatherStationStatusData weatherStationStatusData = super.getWeatherStationStatusData(uploadWeatherStationId);
                        DecimalFormat df = new DecimalFormat("0.00");
                        BigDecimal globalR = new BigDecimal(0);
                        BigDecimal directR = new BigDecimal(0);
                        BigDecimal diffuseR = new BigDecimal(0);
                        BigDecimal airT = new BigDecimal(0);
                        BigDecimal cellT = new BigDecimal(0);
                        BigDecimal ws = new BigDecimal(0);
                        BigDecimal wd = new BigDecimal(0);
                        BigDecimal p = new BigDecimal(0);
                        BigDecimal rh = new BigDecimal(0);

                        //如果取不到数据，默认生成随机数用于测试
                        if(weatherStationStatusData == null){
                            globalR = new BigDecimal(df.format(Math.random()*500+500));
                            directR = new BigDecimal(df.format(Math.random()*100+400));
                            diffuseR = globalR.subtract(directR);
                            airT = new BigDecimal(df.format(Math.random()*4+8));
                            cellT = new BigDecimal(df.format(Math.random()*26+4));
                            ws = new BigDecimal(df.format(Math.random()*9+1));
                            wd = new BigDecimal(df.format(Math.random()*100+200));
                            p = new BigDecimal(df.format(Math.random()*200+800));
                            rh = new BigDecimal(df.format(Math.random()*10+30));
                        }else{
                            // Stored values are copied as they are, without the two-decimal
                            // rounding the inverter and wind tower files apply.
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
                        //获取需要生成的临时文件
                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        //添加环境变量
                        velocityContext.put("GlobalR", globalR);
                        velocityContext.put("DirectR", directR);
                        velocityContext.put("DiffuseR", diffuseR);
                        velocityContext.put("AirT", airT);
                        velocityContext.put("CellT", cellT);
                        velocityContext.put("WS", ws);
                        velocityContext.put("WD", wd);
                        velocityContext.put("P", p);
                        velocityContext.put("RH", rh);
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        velocityContext.put("capacity", electricFieldInfo.getCapacity());
                        // Both time fields use startTime here, while the wind tower and inverter
                        // files use the step's closing instant.
                        velocityContext.put("currentTime", DateFormatUtils.format(startTime , "yyyy-MM-dd_HH:mm"));
                        velocityContext.put("uploadTime", DateFormatUtils.format(startTime , "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();

                        //生成内容
                        template.merge(velocityContext, writer);
                        // The E6 type name and the caller's date go to copyUploadFile.
                        super.copyUploadFile(writer, file, FileTypeEnum.E6.name(), null, date);
                    } else {
                        log.info("没有上报的气象站,不能生成文件！");
                    }
                }
            } catch (Exception e) {
                log.error("气象站文件生成失败", e);
            }
        }else {
            log.error("气象站上报模板不存在!");
        }
    }

    /**
     * Writes the wind tower file for the latest five-minute step. Unlike most generators here, it
     * resolves its template only after the file name check passes.
     */
    private void generateE7File(Date date){
        ElectricField electricFieldInfo = null;
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }
        Date systemDate = new Date();
        if(date != null){
            systemDate = date;
        }
        try {
            Long startTime = null;
            try {
                // The five-minute step is moved back by one step before alignment. Here any
                // Exception triggers the day-start fallback, not only ServiceException.
                startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000, 1, 5 * 60 * 1000L);
            } catch (Exception e) {
                log.error("测风塔文件生成时刻步长错误", e);
                startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
            }
            //测风塔文件生成结束时间为开始时间4分59秒
            Long endTime = startTime + 5 * 60 * 1000 - 1000;
            //endTime + 1000是为了解决这个时间戳不是0秒结束
            String fileName = e43UploadFileRuleService.getFileNameRule(electricFieldInfo,"E7",endTime + 1000);
            // When the name check fails, the tower lists are never read.
            if(getFileName(fileName,"E7")){
                //获取模板
                Template template = velocityEngine.getTemplate(vmsPath + "/CFT.vm");
                //获取所有的测风塔
                List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                //筛选被报送的测风塔
                List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w-> w.getReport()).collect(Collectors.toList());
                // Reported towers are taken in findAll order without sorting, so whichever tower
                // the repository returns first is uploaded.
                if(!filterWindTowerInfoList.isEmpty()){
                    //取第一个测风塔用于上报
                    Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId();

                    DecimalFormat df = new DecimalFormat("0.00");
                    // Every value starts at -99. That is what the file carries for each field when
                    // no status data is found for the chosen tower.
                    BigDecimal ws10 = new BigDecimal(-99);
                    BigDecimal wd10 = new BigDecimal(-99);
                    BigDecimal ws30 = new BigDecimal(-99);
                    BigDecimal wd30 = new BigDecimal(-99);
                    BigDecimal ws50 = new BigDecimal(-99);
                    BigDecimal wd50 = new BigDecimal(-99);
                    BigDecimal ws60 = new BigDecimal(-99);
                    BigDecimal wd60 = new BigDecimal(-99);
                    BigDecimal ws70 = new BigDecimal(-99);
                    BigDecimal wd70 = new BigDecimal(-99);
                    BigDecimal ws80 = new BigDecimal(-99);
                    BigDecimal wd80 = new BigDecimal(-99);
                    BigDecimal ws90 = new BigDecimal(-99);
                    BigDecimal wd90 = new BigDecimal(-99);
                    BigDecimal ws100 = new BigDecimal(-99);
                    BigDecimal wd100 = new BigDecimal(-99);
                    BigDecimal wsHubHeight = new BigDecimal(-99);
                    BigDecimal wdHubHeight = new BigDecimal(-99);
                    BigDecimal t8 = new BigDecimal(-99);
                    BigDecimal p8 = new BigDecimal(-99);
                    BigDecimal rh8 = new BigDecimal(-99);

                    // A single status lookup by tower id. A non-null result replaces all 21
                    // defaults at once.
                    WindTowerStatusData windTowerStatusData = super.getWindTowerStatusData(uploadWindTowerId);
                    if (windTowerStatusData != null) {
                        ws10 = windTowerStatusData.getWsInst10();
                        wd10 = windTowerStatusData.getWdInst10();
                        ws30 = windTowerStatusData.getWsInst30();
                        wd30 = windTowerStatusData.getWdInst30();
                        ws50 = windTowerStatusData.getWsInst50();
                        wd50 = windTowerStatusData.getWdInst50();
                        ws60 = windTowerStatusData.getWsInst60();
                        wd60 = windTowerStatusData.getWdInst60();
                        ws70 = windTowerStatusData.getWsInst70();
                        wd70 = windTowerStatusData.getWdInst70();
                        ws80 = windTowerStatusData.getWsInst80();
                        wd80 = windTowerStatusData.getWdInst80();
                        ws90 = windTowerStatusData.getWsInst90();
                        wd90 = windTowerStatusData.getWdInst90();
                        ws100 = windTowerStatusData.getWsInst100();
                        wd100 = windTowerStatusData.getWdInst100();
                        wsHubHeight = windTowerStatusData.getWsInstHubHeight();
                        wdHubHeight = windTowerStatusData.getWdInstHubHeight();
                        // Pressure, humidity and temperature come from getPaInst, getRhInst and
                        // getTInst and go out under the P_8, RH_8 and T_8 keys.
                        p8 = windTowerStatusData.getPaInst();
                        rh8 = windTowerStatusData.getRhInst();
                        t8 = windTowerStatusData.getTInst();
                    }

                    //获取需要生成的临时文件
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    //添加环境变量
                    velocityContext.put("WS_10", df.format(ws10));
                    velocityContext.put("WD_10", df.format(wd10));
                    velocityContext.put("WS_30", df.format(ws30));
                    velocityContext.put("WD_30", df.format(wd30));
                    velocityContext.put("WS_50", df.format(ws50));
                    velocityContext.put("WD_50", df.format(wd50));
                    velocityContext.put("WS_60", df.format(ws60));
                    velocityContext.put("WD_60", df.format(wd60));
                    velocityContext.put("WS_70", df.format(ws70));
                    velocityContext.put("WD_70", df.format(wd70));
                    velocityContext.put("WS_80", df.format(ws80));
                    velocityContext.put("WD_80", df.format(wd80));
                    velocityContext.put("WS_90", df.format(ws90));
                    velocityContext.put("WD_90", df.format(wd90));
                    velocityContext.put("WS_100", df.format(ws100));
                    velocityContext.put("WD_100", df.format(wd100));
                    velocityContext.put("WS_HubHeight", df.format(wsHubHeight));
                    velocityContext.put("WD_HubHeight", df.format(wdHubHeight));
                    velocityContext.put("T_8", df.format(t8));
                    velocityContext.put("P_8", df.format(p8));
                    velocityContext.put("RH_8", df.format(rh8));

                    velocityContext.put("sign", electricFieldInfo.getSign());
                    // currentTime and uploadTime are both the step's closing minute; currentTime
                    // adds :00 seconds.
                    velocityContext.put("currentTime", DateFormatUtils.format(endTime+1000, "yyyy-MM-dd_HH:mm") + ":00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(endTime+1000, "yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();

                    //生成内容
                    template.merge(velocityContext, writer);
                    // Hands over the text under the E7 type name with the caller's date.
                    super.copyUploadFile(writer, file, FileTypeEnum.E7.name(), null, date);
                } else {
                    log.info("没有上报的测风塔,不能生成文件！");
                }
            }

        } catch (Exception e) {
            log.error("文件生成失败", e);
        }
    }

    /**
     * Writes the inverter file for the latest one-minute step, with one row per reported inverter.
     */
    private void generateE8File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/NBQ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if(date != null){
                systemDate = date;
            }
            try {
                Long startTime = null;
                try {
                    // One-minute step moved back by one step; endTime below is startTime + 59,000
                    // ms.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 60 * 1000, 1, 60 * 1000L);
                } catch (ServiceException e) {
                    log.error("逆变器文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                //逆变器文件生成结束时间为开始时间59秒
                Long endTime = startTime + 60 * 1000 - 1000;
                //endTime + 1000是为了解决这个时间戳不是0秒结束
                String fileName = e43UploadFileRuleService.getFileNameRule(electricFieldInfo,"E8",endTime + 1000);
                // When the name check fails, no inverter data is read.
                if(getFileName(fileName,"E8")){
                    //获取所有的逆变器
                    List<InverterInfo> inverterInfoList = inverterInfoService.getAll();
                    //获取被报送出来的逆变器
                    List<InverterInfo> filterInverterInfoList = inverterInfoList.stream().filter(w-> w.getReport()).collect(Collectors.toList());
                    // With no reported inverters, only an info message is logged and no file is
                    // written.
                    if(filterInverterInfoList.size() > 0){
                        List<Map<String, String>> dtaInverterList = new ArrayList<>();
                        // Each reported inverter becomes one map of strings, in the order
                        // InverterInfoService.getAll returns them.
                        for(InverterInfo inverterInfo: filterInverterInfoList){
                            Map<String, String> map = new HashMap<>();
                            map.put("name", inverterInfo.getName());
                            map.put("modelNumber", inverterInfo.getModelNumber());
                            // The Boolean sample flag becomes "1" or "0". A null flag would throw
                            // while unboxing.
                            map.put("sample", inverterInfo.getSample() ?"1":"0");
                            // Status is read per inverter id, so a missing record affects only
                            // that inverter's row.
                            InverterStatusData inverterStatusData = super.getInverterStatusData(inverterInfo.getId());
                            DecimalFormat df = new DecimalFormat("0.00");
                            if (inverterStatusData!= null) {
                                // Status is also formatted with two decimals, so 1 prints as 1.00,
                                // while the no-data branch writes a plain 0.
                                map.put("status", df.format(inverterStatusData.getStatus()));
                                map.put("NbqActivePower", df.format(inverterStatusData.getActivePower()));
                                map.put("NbqReActivePower", df.format(inverterStatusData.getReactivePower()));
                                map.put("NbqDailyOutPut", df.format(inverterStatusData.getDayElectricQuantity()));
                                map.put("Voltage", df.format(inverterStatusData.getVoltage()));
                                map.put("GalvanicCurrent", df.format(inverterStatusData.getElectricalCurrent()));
                                map.put("PowerFactor", df.format(inverterStatusData.getPowerFactor()));
                                map.put("GeneratingCap", df.format(inverterStatusData.getCumulativeGeneratedEnergy()));
                                // RatedCapacity comes from the inverter's own record and is sent
                                // only when status data exists; otherwise it is "0" too.
                                map.put("RatedCapacity", df.format(inverterInfo.getCapacity()));
                            } else {
                                //如果取不到东西就返回0
                                map.put("status", "0");
                                map.put("NbqActivePower", "0");
                                map.put("NbqReActivePower", "0");
                                map.put("NbqDailyOutPut", "0");
                                map.put("Voltage", "0");
                                map.put("GalvanicCurrent", "0");
                                map.put("PowerFactor", "0");
                                map.put("GeneratingCap", "0");
                                map.put("RatedCapacity", "0");
                            }
                            //添加一个逆变器
                            dtaInverterList.add(map);
                        }

                        //获取需要生成的临时文件
                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("vList", dtaInverterList);
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        velocityContext.put("capacity", electricFieldInfo.getCapacity());
                        // Both times use the closing instant, startTime + 60,000 ms; currentTime
                        // adds :00 seconds.
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        //生成内容
                        template.merge(velocityContext, writer);
                        // Hands over the text under the E8 type name with the caller's date.
                        super.copyUploadFile(writer, file, FileTypeEnum.E8.name(), null, date);
                    }
                    else {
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

    /**
     * Writes the wind turbine file for the latest five-minute step, with one row per reported
     * turbine.
     */
    private void generateE9File(Date date) {
        ElectricField electricFieldInfo = null;
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }
        Date systemDate = new Date();
        if(date != null){
            systemDate = date;
        }
        try {
            Long startTime = null;
            try {
                // Five-minute step moved back by one step, with a day-start fallback on
                // ServiceException.
                startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000, 1, 5 * 60 * 1000L);
            } catch (ServiceException e) {
                log.error("逆变器文件生成时刻步长错误", e);
                startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
            }
            //风机文件生成结束时间为开始时间4分59秒
            Long endTime = startTime + 5 * 60 * 1000 - 1000;
            //endTime + 1000是为了解决这个时间戳不是0秒结束
            String fileName = e43UploadFileRuleService.getFileNameRule(electricFieldInfo,"E9",endTime + 1000);
            // When the name check fails, neither the template nor the turbine list is loaded.
            if(getFileName(fileName,"E9")){
                //获取模板
                Template template = velocityEngine.getTemplate(vmsPath + "/FJ.vm");
                //获取所有的风机
                List<WindTurbineInfo>  windTurbineInfoList = windTurbineInfoRepository.findAll();
                //获取被报送出来的风机
                List<WindTurbineInfo> filterWindTurbineInfoList = windTurbineInfoList.stream().filter(w-> w.getReport()).collect(Collectors.toList());
                //定义一个风场总装机容量
                Double sumCapacity = 0d;
                // With no reported turbines, only an info message is logged and no file is
                // written.
                if(filterWindTurbineInfoList.size() > 0){
                    List<Map<String, String>> list = new ArrayList<>();
                    for(WindTurbineInfo windTurbineInfo: filterWindTurbineInfoList){
                        Map<String, String> map = new HashMap<>();
                        // sumCapacity adds up getMaxPower over reported turbines only, so three
                        // turbines at 2000.0 give 6000.0. That sum replaces the station capacity
                        // in this file.
                        sumCapacity = sumCapacity + windTurbineInfo.getMaxPower();
                        map.put("name", windTurbineInfo.getName());
                        // The capacity text is the Double's toString, without the two-decimal
                        // format, so 2000.0 is written as "2000.0".
                        map.put("capacity",windTurbineInfo.getMaxPower().toString());
                        //送样标识转成字符1和0
                        map.put("sample",windTurbineInfo.getSample()?"1":"0");
                        WindTurbineStatusData windTurbineStatusData = super.getWindTurbineStatusData(windTurbineInfo.getId());
                        DecimalFormat df = new DecimalFormat("0.00");
                        if (windTurbineStatusData != null) {
                            // Status is written through toString, not the two-decimal format used
                            // for the other values.
                            map.put("status", windTurbineStatusData.getStatus().toString());
                            map.put("activePower", df.format(windTurbineStatusData.getActivePower()));
                            map.put("reactivePower",df.format(windTurbineStatusData.getReactivePower()));
                            map.put("dayElectricQuantity", df.format(windTurbineStatusData.getDayElectricQuantity()));
                            map.put("windWheelRatedSpeed", df.format(windTurbineStatusData.getWindWheelRatedSpeed()));
                            map.put("ws", df.format(windTurbineStatusData.getWs()));
                            map.put("wd", df.format(windTurbineStatusData.getWd()));
                            map.put("pitchAngle", df.format(windTurbineStatusData.getPitchAngle()));
                            map.put("t", df.format(windTurbineStatusData.getT()));
                        } else {
                            //如果取不数获取到则默认为0
                            map.put("status", "0");
                            map.put("activePower", "0");
                            map.put("reactivePower","0");
                            map.put("dayElectricQuantity", "0");
                            map.put("windWheelRatedSpeed", "0");
                            map.put("ws", "0");
                            map.put("wd", "0");
                            map.put("pitchAngle", "0");
                            map.put("t", "0");
                        }
                        list.add(map);
                    }

                    //获取需要生成的临时文件
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList",list);
                    velocityContext.put("sign",electricFieldInfo.getSign());
                    // Uses the summed capacity of reported turbines, not
                    // electricFieldInfo.getCapacity() as the other files do.
                    velocityContext.put("capacity", sumCapacity);
                    // Both times are built from the step's closing instant, endTime + 1000.
                    velocityContext.put("currentTime", DateFormatUtils.format(endTime+1000,"yyyy-MM-dd_HH:mm") + ":00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(endTime+1000,"yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();

                    //生成内容
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer,file,FileTypeEnum.E9.name(),null,date);
                } else {
                    log.info("没有上报的风机,不能生成文件！");
                }
            }

        } catch (Exception e) {
            log.error("风机文件生成失败", e);
        }
    }


    /**
     * Writes the maintenance file for the latest step: the station's real power and the overhaul
     * capacity of any active plan.
     */
    private void generateE11File(Date date){
        Template template = velocityEngine.getTemplate(vmsPath + "/JX.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if(date != null){
                systemDate = date;
            }
            try {
                //根据时间间隔要求生成不同的文件
                int jg = 15;
                if(electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E2")){
                    jg = 5;
                }

                Long startTime = null;
                try {
                    // The step is moved back by one step before alignment, so the window is built
                    // from the previous 15- or 5-minute step.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - jg *60 * 1000, 1, jg *60 * 1000L);
                } catch (ServiceException e) {
                    log.error("检修文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                // For jg = 15, endTime = startTime + 899,000 ms, the last second of the step.
                Long endTime = startTime + jg *60 * 1000 - 1000;
                //endTime + 1000是为了解决这个时间戳不是0秒结束
                String fileName = e43UploadFileRuleService.getFileNameRule(electricFieldInfo,"E11",endTime + 1000);
                if(getFileName(fileName,"E11")){
                    //获取数据库里获取的时间戳在15分钟或者5分钟之间的关于检修的plan,并且这个plan的状态在检修中
                    List<OverhaulPlan> overhaulPlanList = overhaulPlanRepository.findByEndTimeGreaterThanEqualAndStartTimeLessThanEqualAndStatus(startTime,endTime, 1);

                    // Reads station power rows between startTime and endTime. Only the first row
                    // returned is used, and an empty result gives 0.00.
                    List<PowerStationStatusData> realPowerList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime),new Date(endTime));

                    List<Map<String, Object>> list = new ArrayList<>();
                    SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
                    //如果plan大于0说明正在检修阶段
                    if (overhaulPlanList.size() > 0) {
                        // Plans were matched on end time ≥ startTime, start time ≤ endTime and
                        // status 1, so any active plan overlapping the window counts. Only the
                        // first plan's overhaul capacity is reported.
                        Map<String, Object> map = new HashMap<>();

                        if(realPowerList.size() > 0){
                            map.put("realpower",realPowerList.get(0).getRealValue());
                        }else{
                            map.put("realpower",0.00d);
                        }

                        map.put("overhaulCapactity", overhaulPlanList.get(0).getOverhaulCapactity());
                        // The list always holds exactly one map, so the template gets a single row
                        // whether or not a plan exists.
                        list.add(0, map);
                    } else {
                        Map<String, Object> map = new HashMap<>();

                        if(realPowerList.size() > 0){
                            map.put("realpower",realPowerList.get(0).getRealValue());
                        }else{
                            map.put("realpower",0.00d);
                        }

                        // With no matching plan, the overhaul capacity is written as 0.00 and the
                        // real power is still reported.
                        map.put("overhaulCapactity", 0.00d);
                        list.add(0, map);
                    }

                    //获取需要生成的临时文件
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList",list);
                    velocityContext.put("sign",electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // currentTime comes from systemDate cut to the minute with :00 appended, and
                    // uploadTime from startTime. E7–E9 instead use the step's closing instant for
                    // both.
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate,"yyyy-MM-dd_HH:mm")+":00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime,"yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();

                    //生成内容
                    template.merge(velocityContext, writer);
                    // Hands over the text under the E11 type name with the caller's date.
                    super.copyUploadFile(writer,file,FileTypeEnum.E11.name(),null,date);
                }

            } catch (Exception e) {
                log.error("检修计划文件生成失败", e);
            }
        }else {
            log.error("检修计划上报模板不存在!");
        }
    }


    /**
     * Writes the station information file: station details, coordinates in degree-minute-second
     * form and one row per inverter or wind turbine.
     */
    private void generateE20File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/CZJB.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if(date != null){
                systemDate = date;
            }
            try {
                // No window is derived; the name rule receives the raw reference time.
                String fileName = e43UploadFileRuleService.getFileNameRule(electricFieldInfo,"E20",systemDate.getTime());
                if(getFileName(fileName,"E20")){
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate,"yyyy-MM-dd_HH:mm"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(systemDate,"yyyy-MM-dd"));
                    // Location, company and area are passed as stored in the station record.
                    velocityContext.put("location", electricFieldInfo.getLocation());
                    velocityContext.put("company", electricFieldInfo.getCompany());
                    velocityContext.put("area", electricFieldInfo.getArea());
                    // Longitude and latitude are converted once and reused for the header and
                    // every device row.
                    String jd = DDtoDMS(electricFieldInfo.getLongitude());
                    velocityContext.put("longitude", jd);
                    String wd = DDtoDMS(electricFieldInfo.getLatitude());
                    velocityContext.put("latitude", wd);
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());

                    //如果数据库的场站类型为E1，那么即为光伏，那么类型是逆变器
                    List<Map<String, String>> list = new ArrayList<>();
                    // A station type printing as E1 lists inverters; any other type lists wind
                    // turbines.
                    if(electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")){
                        //把逆变器全部取过来
                        List<InverterInfo> dtaInverterInfoList = inverterInfoService.getAll();

                        // jzts counts all inverters, not only reported ones, and every inverter
                        // gets a row.
                        velocityContext.put("jzts", dtaInverterInfoList.size() );
                        for(int i = 0 ; i < dtaInverterInfoList.size() ; i++){
                            Map<String, String> map = new HashMap<>();
                            InverterInfo dtaInverterInfo = dtaInverterInfoList.get(i);
                            map.put("name",dtaInverterInfo.getName());
                            map.put("modelNumber",dtaInverterInfo.getModelNumber());
                            // Concatenating with "" turns a null capacity into the text "null"
                            // instead of throwing.
                            map.put("edrl",dtaInverterInfo.getCapacity()+"");
                            map.put("jd",jd);
                            map.put("wd",wd);
                            // bwrq is the reference date without time, the same value as
                            // uploadTime.
                            map.put("bwrq",DateFormatUtils.format(systemDate,"yyyy-MM-dd"));
                            // The Boolean sample flag becomes "1" or "0", as in the inverter
                            // status file.
                            map.put("sfybj",dtaInverterInfo.getSample()?"1":"0");
                            list.add(map);
                        }
                    }
                    else {
                        // All turbines from the repository are listed, whether or not they are
                        // reported.
                        List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoRepository.findAll();

                        velocityContext.put("jzts", windTurbineInfoList.size() );
                        for(int i = 0 ; i < windTurbineInfoList.size() ; i++){
                            Map<String, String> map = new HashMap<>();
                            WindTurbineInfo windTurbineInfo = windTurbineInfoList.get(i);
                            map.put("name",windTurbineInfo.getName());
                            map.put("modelNumber",windTurbineInfo.getModelNumber());
                            // For turbines, edrl comes from getBackupB, not from getMaxPower used
                            // in the turbine status file.
                            map.put("edrl",windTurbineInfo.getBackupB()+"");
                            map.put("jd",jd);
                            map.put("wd",wd);
                            map.put("bwrq",DateFormatUtils.format(systemDate,"yyyy-MM-dd"));
                            map.put("sfybj",windTurbineInfo.getSample()?"1":"0");
                            list.add(map);
                        }
                    }

                    // vList is set after the branch, so both device kinds reach the template under
                    // the same key.
                    velocityContext.put("vList", list);
                    StringWriter writer = new StringWriter();

                    //生成内容
                    template.merge(velocityContext, writer);
                    // Hands over the text under the E20 type name with the caller's date.
                    super.copyUploadFile(writer,file,FileTypeEnum.E20.name(),null,date);
                }
            } catch (Exception e) {
                log.error("场站信息文件生成失败", e);
            }
        }else {
            log.error("场站信息上报模板不存在!");
        }
    }
    /**
     * 将数据库获取的经纬度通过小数点转成度分秒
     * @param d 传入的是度的数值,例如116.748 N
     * @return 度分秒
     */
    private String DDtoDMS(BigDecimal d){
        // 得到横纬:度的整数部分  116°  --i=116;
        String[] array = String.valueOf(d).split("[.]");
        // Degrees are the text before the dot, so a negative input keeps its sign. A value whose
        // text has no dot makes array[1] throw ArrayIndexOutOfBoundsException, which the caller's
        // catch logs.
        String degrees = array[0];
        //小数乘以60转换为分得到m
        Double m = Double.parseDouble("0." + array[1]) * 60;
        // 得到m=44.88  , 得到44
        String[] array1 = m.toString().split("[.]");
        // Minutes are cut off, not rounded: 0.748 × 60 is about 44.88, which gives 44.
        String minutes = array1[0];
        // 然后截取出小数部分零点88 × 60得到秒
        Double s = Double.parseDouble("0." + array1[1]) * 60;
        //得到s=52.8秒 然后得到52
        String[] array2 = s.toString().split("[.]");
        // Seconds are cut off too: about 0.88 × 60 = 52.8 gives 52, so 116.748 becomes 116°44′52″.
        String seconds = array2[0];
        // The result joins the three parts with the degree, prime and double prime signs and has
        // no hemisphere letter.
        return degrees + "°" + minutes + "′" + seconds + "″";
    }
}

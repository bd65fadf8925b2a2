/*
 * Builds the upload report files for one power station. generateFile picks a private builder by
 * type code. Each builder loads a Velocity template from vmsPath and fetches the station through
 * the base class. It then works out a time window from the caller's date or the clock, and asks
 * E52UploadFileRuleService for a file name. Only when the base getFileName check accepts that name
 * does it gather forecast, measurement or equipment data into a VelocityContext. The merged text
 * then goes through createTempFile and copyUploadFile with the type name and the caller's original
 * date. Each builder wraps its data and file work in a try that logs failures, and the instance
 * holds no state besides the injected collaborators and the template path.
 */
package com.evravex.ipfcst.fileupload.service.E52;

import com.alibaba.fastjson.JSON;
import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.abst.equipmentinfo.AbstractEquipmentInfo;
import com.evravex.ipfcst.common.data.constant.enums.ChannelStatusEnum;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileStatusEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.AccuracyPassRate;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.InverterInfo;
import com.evravex.ipfcst.common.data.entity.InverterStatusData;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.entity.UploadFileChannel;
import com.evravex.ipfcst.common.data.entity.UploadFileLog;
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.entity.WindTurbineStatusData;
import com.evravex.ipfcst.common.data.repository.AccuracyPassRateRepository;
import com.evravex.ipfcst.common.data.repository.InverterInfoRepository;
import com.evravex.ipfcst.common.data.repository.NwpRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.UploadFileChannelRepository;
import com.evravex.ipfcst.common.data.repository.UploadFileLogRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTurbineInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTurbineStatusDataRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E52UploadFileRuleService;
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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
import java.util.Random;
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
import org.springframework.util.ResourceUtils;

@Service
public class E52UploadFileService extends BaseUploadFileService implements IUploadFileService {

    private static final Logger log = LoggerFactory.getLogger(E52UploadFileService.class);
    /**
     * Base directory of the Velocity templates, built once per instance from
     * FileUtil.getResourceBasePath(). Each builder appends its own .vm name to it. E2, E117 and
     * E149 first resolve the joined path to a File through ResourceUtils.getFile and pass that
     * file's path to the engine. Every other builder passes the joined string to the engine
     * directly.
     */
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E52";
    /**
     * Engine that turns each path built from vmsPath into a Template. Every builder merges its
     * context into a StringWriter before handing the text to the base class, so the engine never
     * writes to disk itself.
     */
    private  final VelocityEngine velocityEngine;

    /**
     * Short-term forecast source used by E1, E116, E122 and E148. Each of them queries a
     * day-aligned window and sorts the result by forecast time before building rows.
     */
    private  final ForecastPowerShortTermService forecastPowerShortTermService;

    /**
     * Ultra-short-term forecast source used by E2, E117, E123 and E149. Each of them queries a
     * window of cdqPoint 15-minute slots and sorts the result by forecast time.
     */
    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;

    /**
     * NWP source for E5. It is queried with tomorrow's day start as the lower bound and one second
     * before the last forecast day's end as the upper bound.
     */
    private final NwpService nwpService;

    /**
     * Wind tower master data for E7 and E125. Both keep only towers whose report flag is set and
     * then use the first of them in findAll order.
     */
    private final WindTowerInfoRepository windTowerInfoRepository;

    /**
     * Queried only by E7, for readings of one tower inside its 5-minute window. E125 reads its
     * tower status through the base class instead.
     */
    private final WindTowerStatusDataRepository windTowerStatusDataRepository;

    /**
     * Turbine master data for E9, E127 and E130. E130 uses the id-ordered finder so that its rows
     * follow ascending id.
     */
    private final WindTurbineInfoRepository windTurbineInfoRepository;

    private final WindTurbineStatusDataRepository windTurbineStatusDataRepository;

    /**
     * Queried by E128 for station readings inside the 5-minute window. These readings are then
     * matched to one-minute slots.
     */
    private final PowerStationStatusDataRepository powerStationStatusDataRepository;

    private final NwpRepository nwpRepository;

    /**
     * Builds every file name from the station, the type code and a millisecond timestamp. The
     * timestamp differs by type: a day start, the window begin, or the window end plus one second.
     * Changing which instant a builder passes changes the name and therefore the outcome of the
     * base getFileName check.
     */
    private final E52UploadFileRuleService e52UploadFileRuleService;

    /**
     * Weather station master data for E6 and E124. Only stations with the report flag set are
     * considered, and only the first of them is used.
     */
    private final WeatherStationInfoRepository weatherStationInfoRepository;

    /**
     * Queried only by E6, for readings of the chosen station inside its 5-minute window. E124
     * reads its station status through the base class instead.
     */
    private final WeatherStationStatusDataRepository weatherStationStatusDataRepository;

    /**
     * Read only by E42, which loops over the channels whose status is ChannelStatusEnum.E1 and
     * runs its check once per channel.
     */
    private final UploadFileChannelRepository uploadFileChannelRepository;

    /**
     * Read only by E42. It finds earlier E1 and E2 upload logs for a channel's upload object,
     * filtered by FileStatusEnum.E2 and by a creation-time range.
     */
    private final UploadFileLogRepository uploadFileLogRepository;

    /**
     * Source of the E43 rows. These are the records whose time lies between four days and one day
     * before the reference instant.
     */
    private final AccuracyPassRateRepository accuracyPassRateRepository;

    /**
     * Returns current readings as a map from equipment to a name-to-value map, one call per
     * EquipmentTypeEnum. E118, E119, E50, E51, E150 and E152 pass the whole map to their
     * templates. E54 and E151 read only its first entry.
     */
    private final GetRealTimeDate4GenerateUploadFileService getRealTimeDate4GenerateUploadFileService;

    /**
     * Supplies the full inverter list. E54 and E151 use it for the equipment count, and E129
     * filters it by report flag to build rows.
     */
    private final InverterInfoService inverterInfoService;
    /**
     * Supplies the full turbine list, used by E54 only to count turbines when the station type is
     * not E1.
     */
    private final WindTurbineInfoService windTurbineInfoService;

    /**
     * Inverter master data for E126. Only inverters with the report flag set become rows.
     */
    private final InverterInfoRepository inverterInfoRepository;

    /**
     * Advertises the type codes this service offers, keyed by enum name with the enum's message as
     * value. A new map is built on each call. E54 is handled by generateFile but is not in this
     * map.
     */
    @Override
    public Map<String, String> getUploadFileType() {
        Map<String, String> uploadFileTypeMap = new HashMap<>();
        uploadFileTypeMap.put(FileTypeEnum.E1.toString(), FileTypeEnum.E1.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E2.toString(), FileTypeEnum.E2.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E5.toString(), FileTypeEnum.E5.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E6.toString(), FileTypeEnum.E6.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E7.toString(), FileTypeEnum.E7.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E9.toString(), FileTypeEnum.E9.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E42.toString(), FileTypeEnum.E42.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E43.toString(), FileTypeEnum.E43.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E116.toString(), FileTypeEnum.E116.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E117.toString(), FileTypeEnum.E117.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E118.toString(), FileTypeEnum.E118.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E119.toString(), FileTypeEnum.E119.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E50.toString(), FileTypeEnum.E50.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E51.toString(), FileTypeEnum.E51.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E122.toString(), FileTypeEnum.E122.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E123.toString(), FileTypeEnum.E123.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E124.toString(), FileTypeEnum.E124.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E125.toString(), FileTypeEnum.E125.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E126.toString(), FileTypeEnum.E126.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E127.toString(), FileTypeEnum.E127.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E128.toString(), FileTypeEnum.E128.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E129.toString(), FileTypeEnum.E129.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E130.toString(), FileTypeEnum.E130.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E148.toString(), FileTypeEnum.E148.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E149.toString(), FileTypeEnum.E149.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E150.toString(), FileTypeEnum.E150.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E151.toString(), FileTypeEnum.E151.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E152.toString(), FileTypeEnum.E152.getMessage());

        return uploadFileTypeMap;
    }

    /**
     * Dispatches on the exact, case-sensitive type code. A null fileType throws
     * NullPointerException from the String switch, and an unknown code falls through to default
     * and does nothing. date may be null, and each builder then uses the current clock. The
     * non-null date is also passed on to copyUploadFile.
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
            case "E42":
                generateE42File(date);
                break;
            case "E43":
                generateE43File(date);
                break;
            case "E116":
                generateE116File(date);
                break;
            case "E117":
                generateE117File(date);
                break;
            case "E118":
                generateE118File(date);
                break;
            case "E119":
                generateE119File(date);
                break;
            case "E54":
                generateE54File(date);
                break;
            case "E50":
                generateE50File(date);
                break;
            case "E51":
                generateE51File(date);
                break;
            case "E122" :
                generateE122File(date);
                break;
            case "E123" :
                generateE123File(date);
                break;
            case "E124" :
                generateE124File(date);
                break;
            case "E125" :
                generateE125File(date);
                break;
            case "E126" :
                generateE126File(date);
                break;
            case "E127" :
                generateE127File(date);
                break;
            case "E128" :
                generateE128File(date);
                break;
            case "E129" :
                generateE129File(date);
                break;
            case "E130" :
                generateE130File(date);
                break;
            case "E148" :
                generateE148File(date);
                break;
            case "E149" :
                generateE149File(date);
                break;
            case "E150" :
                generateE150File(date);
                break;
            case "E151" :
                generateE151File(date);
                break;
            case "E152" :
                generateE152File(date);
                break;
            default:
                break;
        }
    }


    /**短期功率数据上报**/
    private void generateE1File(Date date) {
        // E1 short-term file from DQ.vm. It covers whole days from tomorrow through dqDays days
        // after the reference day, and the file is named after the reference day's own day start.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ.vm");
        if(template!=null){
            ElectricField electricField = null;
            try {
                // When the lookup throws BusinessException, the error is logged and electricField
                // stays null. Generation still continues. The null station is passed to
                // getFileNameRule, and any later dereference throws inside the try below, where it
                // is logged as a generation failure.
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            // now is the single reference instant for all window arithmetic below. It is the
            // caller's date when one is given, otherwise the clock at call time.
            Date now = new Date();
            if(date!=null){
                now = date;
            }

            // Number of forecast days comes from the FILE_FORECAST_DAYS transfer parameter and
            // falls back to 3. With 3 and a reference on day D, the query runs from the start of
            // D+1 to the last time of D+3.
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");

            try {
                // The name is keyed to the reference day's start while the data begins one day
                // later. addDays(now, 0) only yields a new Date for the same instant.
                Long fileNameTimeLong = DateMomentUtil.getDayStartTime(DateUtils.addDays(now, 0).getTime());
                Long forecastBeginTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(now, 1).getTime());
                // The end comes from DateMomentUtil.getDayLastTime for the day dqDays ahead. A
                // dqDays of 1 therefore covers tomorrow only.
                Long forecastEndTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(now, dqDays).getTime());
                //获取文件名
                String fileName = e52UploadFileRuleService.getFileNameRule(electricField, "E1", fileNameTimeLong);
                // Querying, rendering and writing all happen only when the base getFileName check
                // returns true for this name and type. Otherwise the method ends silently.
                if(super.getFileName(fileName, "E1")){
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(forecastBeginTime, forecastEndTime);
                    // Sorted in place by forecast time, so rows appear in chronological order
                    // whatever order the service returns.
                    forecastPowerShortTermHisList.sort(Comparator.comparing(ForecastPowerShortTermHis::getForecastTime));
                    DecimalFormat df = new DecimalFormat("0.00");
                    List<Map<String,Object>> list = new ArrayList<>();
                    for(int i = 0; i < forecastPowerShortTermHisList.size(); i++){
                        Map<String,Object> map = new HashMap<>();
                        map.put("openCapacity",forecastPowerShortTermHisList.get(i).getCapacity());
                        // Each row label is the forecast time plus 900000 ms (15 minutes), so a
                        // point stamped 00:00 is written as 00:15. The value is ableValue
                        // formatted with two decimals, for example 12.5 becomes 12.50.
                        map.put("time", DateFormatUtils.format(forecastPowerShortTermHisList.get(i).getForecastTime() + 900000,"yyyy-MM-dd_HH:mm"));
                        map.put("forecastValueCorrectAfter", df.format(forecastPowerShortTermHisList.get(i).getAbleValue()));
                        // add(i, map) appends, because i always equals the list's current size at
                        // this point.
                        list.add(i,map);
                    }

                    // createTempFile gives the target for this name. copyUploadFile then receives
                    // the merged text, the type tag E1 and the caller's original date, which is
                    // null for live runs, not the computed now.
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList",list);
                    velocityContext.put("sign",electricField.getSign());

                    // The header start is forecastBeginTime plus 15 minutes, which matches the
                    // first row's shifted label. The end label is forecastEndTime plus one second.
                    velocityContext.put("startTime", DateFormatUtils.format(forecastBeginTime + 900000,"yyyy-MM-dd_HH:mm"));
                    velocityContext.put("endTime", DateFormatUtils.format(forecastEndTime + 1000,"yyyy-MM-dd_HH:mm"));
                    StringWriter stringWriter = new StringWriter();
                    template.merge(velocityContext, stringWriter);
                    super.copyUploadFile( stringWriter, file,FileTypeEnum.E1.name(),null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        }else {
            log.error("短期上报模板不存在!");
        }
    }



    /** 超短期功率数据上报 */
    private void generateE2File(Date date) {

        // Unlike most builders, the template path is first resolved to a File through
        // ResourceUtils. If that throws FileNotFoundException, the method logs and returns before
        // any station lookup or query.
        File file = null;
        try {
            file = ResourceUtils.getFile(vmsPath + "/CDQ.vm");
        } catch (FileNotFoundException e) {
            log.error("超短期上报模板不存在!", e);
            return;
        }

        // The engine receives the resolved file path, not the vmsPath string.
        Template template = velocityEngine.getTemplate(file.getPath());
        if(template!=null) {

            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            // cdqPoint is the number of 15-minute slots in the file, 16 by default, so four hours
            // of data.
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            //超短期生成间隔时间
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
            Date now = new Date();
            if(date!=null){
                now = date;
                // For an explicit date, cdqUpMin is raised by integer division to the next
                // multiple of 15 strictly above it. 0 becomes 15, 14 becomes 15, 15 becomes 30 and
                // 20 becomes 30. Live runs keep the parameter as read.
                cdqUpMin = (cdqUpMin/15 + 1)*15;
            }

            try {

                // beginTime is the reference time shifted forward by cdqUpMin minutes and aligned
                // by DateMomentUtil.getMomentTime on a 900000 ms step. A ServiceException from
                // that call falls back to the reference day's start instead of aborting.
                Long beginTime = null;
                try {
                    //时间在开始时，取整点时刻
                    beginTime = DateMomentUtil.getMomentTime(now.getTime() + cdqUpMin * 1000 * 60, 1, 900000L);
                } catch (ServiceException e) {
                    log.error("超短期文件生成时刻步长错误", e);
                    beginTime = DateMomentUtil.getDayStartTime(now.getTime());
                }
                // The window is cdqPoint slots long and ends one second early. With 16 points it
                // is begin + 16 × 900000 − 1000 ms, so 3 h 59 min 59 s after begin. The product is
                // evaluated in int before being added to the Long.
                Long endTime = beginTime + cdqPoint * 15 * 60 * 1000 -1000;

                //当前超短期上报不满一天
                // 获取文件名
                String fileName = e52UploadFileRuleService.getFileNameRule(electricField, "E2", beginTime);

                // The file name was keyed to beginTime itself, so consecutive runs that align to
                // the same slot produce the same name for the E2 check.
                if (super.getFileName(fileName, "E2")) {

                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(beginTime, endTime);
                    // Sorted in place by forecast time before rows are built, so the template sees
                    // slots in ascending order.
                    forecastPowerUltraShortTermHisList.sort(Comparator.comparing(ForecastPowerUltraShortTermHis::getForecastTime));

                    DecimalFormat df = new DecimalFormat("0.00");
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (int i = 0; i < forecastPowerUltraShortTermHisList.size(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("openCapacity", forecastPowerUltraShortTermHisList.get(i).getCapacity());
                        // As in E1, each label is the forecast time plus 15 minutes, and the value
                        // is ableValue at two decimals.
                        map.put("time", DateFormatUtils.format(forecastPowerUltraShortTermHisList.get(i).getForecastTime() + 900000, "yyyy-MM-dd_HH:mm"));
                        map.put("forecastValueCorrectAfter", df.format(forecastPowerUltraShortTermHisList.get(i).getAbleValue()));
                        list.add(i, map);
                    }
                    FileOutputStream os = null;

                    File file1 = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("sign", electricField.getSign());

                    // The header start is beginTime plus 15 minutes. The end is endTime plus one
                    // second, which equals begin + cdqPoint × 15 min.
                    velocityContext.put("startTime", DateFormatUtils.format(beginTime + 900000, "yyyy-MM-dd_HH:mm"));
                    velocityContext.put("endTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));

                    StringWriter stringWriter = new StringWriter();
                    template.merge(velocityContext, stringWriter);

                    // The caller's original date, possibly null, is what reaches the base class.
                    // The shifted cdqUpMin is not passed on.
                    super.copyUploadFile(stringWriter, file1, FileTypeEnum.E2.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }

        }else{
            log.error("超短期上报模板不存在!");
        }

    }


    /** 72NWP数据上报 */
    private void generateE5File(Date date) {
        // E5 NWP file from NWP72.vm. It holds forecast rows from tomorrow's day start to one
        // second before the last forecast day's end, and is named after the reference day's start.
        Template template = velocityEngine.getTemplate(vmsPath + "/NWP72.vm");
        if(template!=null){
            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date now = new Date();
            if(date!=null){
                now = date;
            }
            // Number of NWP days comes from FILE_NWP_DAYS, default 3. It moves only the end of the
            // window.
            int fileNwpDays = super.getTranSysParameter("FILE_NWP_DAYS", "3");
            try {
                Long forecastBeginTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(now, 1).getTime());
                // The extra 1000 ms subtraction keeps the upper bound one second earlier than the
                // value getDayLastTime returns for that day.
                Long forecastEndTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(now, fileNwpDays).getTime())-1000L;
                Long fileNameTimeLong = DateMomentUtil.getDayStartTime(DateUtils.addDays(now, 0).getTime());
                //获取文件名
                String fileName = e52UploadFileRuleService.getFileNameRule(electricField, "E5", fileNameTimeLong);
                if(super.getFileName(fileName, "E5")){
                    List<Nwp> nwpDataList = new ArrayList<>();
                    nwpDataList = nwpService.getNwpData(forecastBeginTime, forecastEndTime);

                    FileOutputStream os = null;

                    // Sorted by preTime when there is data. An empty result still produces a file
                    // with an empty vList.
                    if(nwpDataList.size()>0){
                        nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    }

                    Random random = new Random();

                    double rando50 = random.nextInt()*0.19999999999999998 + 0.4;
                    double rando70 = random.nextInt()*0.19999999999999998 + 0.6;
                    double rando90 = random.nextInt()*0.19999999999999998 + 0.8;
                    double rando110 = random.nextInt()*0.19999999999999987 + 1.1;


                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    List<Map<String,String>> resultList = new ArrayList<>();
                    DecimalFormat df = new DecimalFormat("0.00");
                    // Each NWP record becomes one row of two-decimal strings. The wind speed and
                    // direction for 10, 50, 70 and 90 m come from their own fields. The remaining
                    // height columns are computed by multiplying the record's 10 m direction and
                    // speed or its pressure, temperature and humidity by fixed BigDecimal factors.
                    // A null field makes DecimalFormat.format throw, which the outer catch logs as
                    // an NWP failure.
                    for(Nwp nwp: nwpDataList){
                        Map<String,String> map = new HashMap<>();
                        map.put("time", DateFormatUtils.format(nwp.getPreTime(),"yyyy-MM-dd_HH:mm"));
                        map.put("speed10", df.format(nwp.getWs10()));
                        map.put("direction10", df.format(nwp.getWd10()));
                        map.put("temperature10", df.format(nwp.getT()));
                        map.put("humidity10", df.format(nwp.getRh()));
                        map.put("pressure10", df.format(nwp.getPressure()));
                        map.put("direction50",df.format(nwp.getWd50()));
                        map.put("speed50", df.format(nwp.getWs50()));
                        map.put("pressure50",df.format(nwp.getPressure().multiply(new BigDecimal(1.5))));
                        map.put("temperature50", df.format(nwp.getT().multiply(new BigDecimal(1.5))));
                        map.put("humidity50", df.format(nwp.getRh().multiply(new BigDecimal(1.5))));
                        map.put("direction70",df.format(nwp.getWd70()));
                        map.put("speed70",df.format(nwp.getWs70()));
                        map.put("pressure70",df.format(nwp.getPressure().multiply(new BigDecimal(1.7))));
                        map.put("temperature70", df.format(nwp.getT().multiply(new BigDecimal(1.7))));
                        map.put("humidity70", df.format(nwp.getRh().multiply(new BigDecimal(1.7))));
                        map.put("direction90",df.format(nwp.getWd90()));
                        map.put("speed90",df.format(nwp.getWs90()));
                        map.put("pressure90",df.format(nwp.getPressure().multiply(new BigDecimal(1.9))));
                        map.put("temperature90", df.format(nwp.getT().multiply(new BigDecimal(1.9))));
                        map.put("humidity90", df.format(nwp.getRh().multiply(new BigDecimal(1.9))));
                        map.put("direction110",df.format(nwp.getWd10().multiply(new BigDecimal(1.1))));
                        map.put("speed110",df.format(nwp.getWs10().multiply(new BigDecimal(1.1))));
                        map.put("pressure110",df.format(nwp.getPressure().multiply(new BigDecimal(2.1))));
                        map.put("temperature110", df.format(nwp.getT().multiply(new BigDecimal(2.1))));
                        map.put("humidity110", df.format(nwp.getRh().multiply(new BigDecimal(2.1))));
                        resultList.add(map);
                    }

                    velocityContext.put("vList",resultList);
                    // Header labels are built by hand. The start is tomorrow's date followed by
                    // _00:15. The end is the date one day after forecastEndTime followed by
                    // _00:00. A reference on day D with three NWP days therefore ends with the
                    // label for D+4_00:00.
                    velocityContext.put("startTime",DateFormatUtils.format(forecastBeginTime,"yyyy-MM-dd") +"_00:15");
                    velocityContext.put("endTime",DateFormatUtils.format(forecastEndTime + 24*3600*1000,"yyyy-MM-dd") +"_00:00");

                    // Station sign and location (altitude, longitude, latitude) fill the header. A
                    // null station throws here inside the try and is logged.
                    velocityContext.put("sign", electricField.getSign());
                    velocityContext.put("altitude", electricField.getAltitude());
                    velocityContext.put("longitude", electricField.getLongitude());
                    velocityContext.put("latitude", electricField.getLatitude());

                    StringWriter stringWriter = new StringWriter();
                    template.merge(velocityContext, stringWriter);
                    super.copyUploadFile(stringWriter, file,FileTypeEnum.E5.name(), null, date);
                }
            } catch (Exception e) {
                log.error("72NWP文件生成失败", e);
            }
        }else{
            log.error("72NWP上报模板不存在!");
        }

    }

    /** 测气象数据上报 */
    private void generateE6File(Date date) {
        // E6 weather file from QXZ.vm. It carries one reading from the first weather station
        // flagged for report, over one 5-minute window.
        Template template = velocityEngine.getTemplate(vmsPath +"/QXZ.vm");
        if(template!=null){
            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date now = new Date();
            if(date!=null){
                now = date;
            }
            try {
                // beginTime is the reference time minus 5 minutes, aligned on a 300000 ms step. A
                // ServiceException falls back to the start of the day.
                Long beginTime = null;
                try {
                    //时间在开始时，取整点时刻
                    beginTime = DateMomentUtil.getMomentTime(now.getTime() - 300000, 1,300000L);
                } catch (ServiceException e) {
                    log.error("气象站文件生成时刻步长错误", e);
                    beginTime = DateMomentUtil.getDayStartTime(now.getTime());
                }
                // The window closes one second before the next 5-minute mark. A begin of 10:00:00
                // gives an end of 10:04:59. The name and uploadTime both use end + 1 s, which is
                // 10:05.
                Long endTime = beginTime + 300000 - 1000L;
                // 获取文件名
                String fileName = e52UploadFileRuleService.getFileNameRule(electricField, "E6", endTime+1000L);

                if(super.getFileName(fileName, "E6")) {

                    List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoRepository.findAll();
                    // Only stations with the report flag set are eligible, and only the first of
                    // them in findAll order is reported.
                    List<WeatherStationInfo> weatherStationInfos = weatherStationInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if (!weatherStationInfos.isEmpty()) {
                        Integer uploadWeatherStationId = weatherStationInfos.get(0).getId();
                        // The query is limited to this station and window. When several rows come
                        // back, only the first one returned is used.
                        List<WeatherStationStatusData> weatherStationStatusDataList = weatherStationStatusDataRepository.findByTimeBetweenAndEquipmentNo(new Date(beginTime), new Date(endTime),uploadWeatherStationId);
                        DecimalFormat df = new DecimalFormat("0.00");
                        BigDecimal globalR = new BigDecimal(0);
                        BigDecimal airT = new BigDecimal(0);
                        BigDecimal p = new BigDecimal(0);
                        BigDecimal rh = new BigDecimal(0);
                        BigDecimal cellT = new BigDecimal(0);

                        // With no reading in the window, each value is drawn from a fixed random
                        // band and rounded to two decimals through its string form. globalR falls
                        // in [500, 1000), airT in [8, 12), p in [800, 1000), rh in [30, 40) and
                        // cellT in [4, 30).
                        if (weatherStationStatusDataList.size() <= 0) {
                            globalR = new BigDecimal(df.format(Math.random() * 500 + 500));
                            airT = new BigDecimal(df.format(Math.random() * 4 + 8));
                            p = new BigDecimal(df.format(Math.random() * 200 + 800));
                            rh = new BigDecimal(df.format(Math.random() * 10 + 30));
                            cellT = new BigDecimal(df.format(Math.random() * 26 + 4));
                        } else {
                            WeatherStationStatusData weatherStationStatusData = weatherStationStatusDataList.get(0);
                            globalR = weatherStationStatusData.getGlobalR();
                            airT = weatherStationStatusData.getAirT();
                            p = weatherStationStatusData.getP();
                            rh = weatherStationStatusData.getRh();
                            cellT = weatherStationStatusData.getCellT();
                        }

                        File file = super.createTempFile(fileName);

                        VelocityContext velocityContext = new VelocityContext();
                        // A stored value of exactly -99 is written as *. Any other value is
                        // formatted to two decimals, so 23.456 becomes 23.46.
                        velocityContext.put("GlobalR", globalR.compareTo(new BigDecimal(-99)) == 0 ? "*" : df.format(globalR));
                        velocityContext.put("AirT", airT.compareTo(new BigDecimal(-99)) == 0 ? "*" : df.format(airT));
                        velocityContext.put("P", p.compareTo(new BigDecimal(-99)) == 0 ? "*" : df.format(p));
                        velocityContext.put("RH", rh.compareTo(new BigDecimal(-99)) == 0 ? "*" : df.format(rh));
                        velocityContext.put("CellT", cellT.compareTo(new BigDecimal(-99)) == 0 ? "*" : df.format(cellT));
                        velocityContext.put("sign", electricField.getSign());
                        // uploadTime is the window end plus one second, with an underscore between
                        // date and time.
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L,"yyyy-MM-dd_HH:mm"));

                        StringWriter stringWriter = new StringWriter();
                        template.merge(velocityContext, stringWriter);
                        super.copyUploadFile(stringWriter, file, FileTypeEnum.E6.name(), null, date);
                    }else{
                        // When no station is flagged for report, nothing is written even though
                        // the getFileName check for this name has already passed.
                        log.info("没有上报的气象站,不能生成文件！");
                    }
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        }else{
            log.error("气象站上报模板不存在!");
        }
    }

    /** 测风塔数据上报 */
    private void generateE7File(Date date) {
        // E7 wind tower file from CFT.vm. It carries 10, 50 and 70 m wind plus temperature,
        // pressure and humidity from the first tower flagged for report, over one 5-minute window.
        Template template = velocityEngine.getTemplate(vmsPath +"/CFT.vm");
        if (template!=null){

            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date now = new Date();
            if(date!=null){
                now = date;
            }

            try{

                // Same 5-minute alignment as E6, but here any Exception from getMomentTime, not
                // only ServiceException, triggers the day-start fallback.
                Long beginTime = null;
                try {
                    //时间在开始时，取整点时刻
                    beginTime = DateMomentUtil.getMomentTime(now.getTime()-300000, 1, 300000L);
                } catch (Exception e) {
                    log.error("测风塔文件生成时刻步长错误", e);
                    beginTime = DateMomentUtil.getDayStartTime(now.getTime());
                }
                // The end is one second before the next 5-minute mark. The name and uploadTime
                // both use end + 1 s.
                Long endTime = beginTime + 300000 - 1000;

                String fileName = e52UploadFileRuleService.getFileNameRule(electricField, "E7", endTime+1000L);

                if (super.getFileName(fileName, "E7")){

                    List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                    List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if (!filterWindTowerInfoList.isEmpty()) {
                        Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId();
                        // Readings for the chosen tower within the window. Only the first row
                        // returned is used below.
                        List<WindTowerStatusData> windTowerStatusDataList = windTowerStatusDataRepository.findByEquipmentNoAndTimeBetween(uploadWindTowerId,new Date(beginTime), new Date(endTime));
                        DecimalFormat df = new DecimalFormat("0.00");
                        BigDecimal ws10 = new BigDecimal(0);
                        BigDecimal wd10 = new BigDecimal(0);
                        BigDecimal ws50 = new BigDecimal(0);
                        BigDecimal wd50 = new BigDecimal(0);
                        BigDecimal ws70 = new BigDecimal(0);
                        BigDecimal wd70 = new BigDecimal(0);
                        BigDecimal t10 = new BigDecimal(0);
                        BigDecimal p10 = new BigDecimal(0);
                        BigDecimal rh10 = new BigDecimal(0);

                        // With no reading, each value is drawn from a fixed band, for example ws10
                        // from [1, 5) and wd70 from [220, 240). setScale(2, HALF_UP) leaves these
                        // unchanged, because the string form already has two decimals.
                        if (windTowerStatusDataList.size() <= 0) {
                            BigDecimal ws10RandomValue = new BigDecimal(df.format(Math.random() * 4 + 1));
                            ws10 = ws10RandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wd10RandomValue = new BigDecimal(df.format(Math.random() * 20 + 40));
                            wd10 = wd10RandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal ws50RandomValue = new BigDecimal(df.format(Math.random() * 4 + 16));
                            ws50 = ws50RandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wd50RandomValue = new BigDecimal(df.format(Math.random() * 20 + 130));
                            wd50 = wd50RandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal ws70RandomValue = new BigDecimal(df.format(Math.random() * 4 + 31));
                            ws70 = ws70RandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wd70RandomValue = new BigDecimal(df.format(Math.random() * 20 + 220));
                            wd70 = wd70RandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal rhRandomValue = new BigDecimal(df.format(Math.random() * 10 + 50));
                            rh10 = rhRandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal tRandomValue = new BigDecimal(df.format(Math.random() * 15 + 20));
                            t10 = tRandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal paRandomValue = new BigDecimal(df.format(Math.random() * 15 + 75));
                            p10 = paRandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                        } else {
                            // Here -99 in any field is replaced by 0, unlike E6 and E9, which
                            // write * for the same value. Other readings pass through and are
                            // formatted to two decimals below.
                            WindTowerStatusData windTowerStatusData = windTowerStatusDataList.get(0);
                            //生成文件时有些数据可能是-99
                            ws10 = windTowerStatusData.getWsInst10().compareTo(new BigDecimal(-99))==0 ? new BigDecimal(0) : windTowerStatusData.getWsInst10();
                            wd10 = windTowerStatusData.getWdInst10().compareTo(new BigDecimal(-99))==0 ? new BigDecimal(0) : windTowerStatusData.getWdInst10();
                            ws50 = windTowerStatusData.getWsInst50().compareTo(new BigDecimal(-99))==0 ? new BigDecimal(0) : windTowerStatusData.getWsInst50();
                            wd50 = windTowerStatusData.getWdInst50().compareTo(new BigDecimal(-99))==0 ? new BigDecimal(0) : windTowerStatusData.getWdInst50();
                            ws70 = windTowerStatusData.getWsInst70().compareTo(new BigDecimal(-99))==0 ? new BigDecimal(0) : windTowerStatusData.getWsInst70();
                            wd70 = windTowerStatusData.getWdInst70().compareTo(new BigDecimal(-99))==0 ? new BigDecimal(0) : windTowerStatusData.getWdInst70();
                            p10 = windTowerStatusData.getPaInst().compareTo(new BigDecimal(-99))==0 ? new BigDecimal(0) : windTowerStatusData.getPaInst();
                            rh10 = windTowerStatusData.getRhInst().compareTo(new BigDecimal(-99))==0 ? new BigDecimal(0) : windTowerStatusData.getRhInst();
                            t10 = windTowerStatusData.getTInst().compareTo(new BigDecimal(-99))==0 ? new BigDecimal(0) : windTowerStatusData.getTInst();

                        }
                        File file = super.createTempFile(fileName);

                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("WS_10", df.format(ws10));
                        velocityContext.put("WD_10", df.format(wd10));
                        velocityContext.put("WS_50", df.format(ws50));
                        velocityContext.put("WD_50", df.format(wd50));
                        velocityContext.put("WS_70", df.format(ws70));
                        velocityContext.put("WD_70", df.format(wd70));
                        velocityContext.put("T_10", df.format(t10));
                        velocityContext.put("P_10", df.format(p10));
                        velocityContext.put("RH_10", df.format(rh10));
                        velocityContext.put("sign", electricField.getSign());
                        // This uploadTime uses a space and seconds (yyyy-MM-dd HH:mm:ss), not the
                        // underscore form used by E6 and E9.
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L,"yyyy-MM-dd HH:mm:ss"));

                        StringWriter stringWriter = new StringWriter();
                        template.merge(velocityContext, stringWriter);
                        super.copyUploadFile( stringWriter, file, FileTypeEnum.E7.name(), null, date);
                    }else{
                        log.info("没有上报的测风塔,不能生成文件！");
                    }
                }

            }catch (Exception e) {
                log.error("文件生成失败", e);
            }

        }else{
            log.error("测风塔上报模板不存在!");
        }

    }

    /** 风机数据上报 */
    private void generateE9File(Date date) {
        // E9 turbine file from FJ.vm. It has one row per turbine flagged for report. The 5-minute
        // window drives only the file name and uploadTime, because each turbine's status is read
        // through the base class by id.
        Template template = velocityEngine.getTemplate(vmsPath +"/FJ.vm");
        if (template!=null){
            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date now = new Date();
            if(date!=null){
                now = date;
            }

            try {
                Long beginTime = null;
                try {
                    //时间在开始时，取整点时刻
                    beginTime = DateMomentUtil.getMomentTime(now.getTime() - 300000, 1, 300000L);
                } catch (ServiceException e) {
                    log.error("风机文件生成时刻步长错误", e);
                    beginTime = DateMomentUtil.getDayStartTime(now.getTime());
                }
                Long endTime = beginTime + 300000 - 1000L;
                String fileName = e52UploadFileRuleService.getFileNameRule(electricField, "E9", endTime+1000L);

                // The list is created before the E9 check but filled only inside it.
                List<Map<String,Object>> fanList = new ArrayList<>();

                if(super.getFileName(fileName, "E9")) {
                    List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoRepository.findAll();
                    List<WindTurbineInfo> filterWindTurbineInfoList = windTurbineInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if (!filterWindTurbineInfoList.isEmpty()) {
                           for (WindTurbineInfo windTurbineInfo : filterWindTurbineInfoList){
                               Map<String, Object> map = new HashMap<>();
                               Integer uploadWindTurbineId = windTurbineInfo.getId();
                               // Status for this turbine comes from the base class, not from a
                               // time-bounded repository query.
                               WindTurbineStatusData windTurbineStatusData = super.getWindTurbineStatusData(uploadWindTurbineId);

                              if(windTurbineStatusData != null){
                                  map.put("order", windTurbineInfo.getName());
                                  // Each reading equal to -99 becomes *. Other values reach the
                                  // template as raw BigDecimal without two-decimal formatting, and
                                  // status is passed as stored.
                                  map.put("NbqActivePower", windTurbineStatusData.getActivePower().compareTo(new BigDecimal(-99))==0 ? "*" : windTurbineStatusData.getActivePower());
                                  map.put("NbqReActivePower", windTurbineStatusData.getReactivePower().compareTo(new BigDecimal(-99))==0 ? "*" : windTurbineStatusData.getReactivePower());
                                  map.put("WS", windTurbineStatusData.getWs().compareTo(new BigDecimal(-99))==0 ? "*" : windTurbineStatusData.getWs());
                                  map.put("WD", windTurbineStatusData.getWd().compareTo(new BigDecimal(-99))==0 ? "*" : windTurbineStatusData.getWd());
                                  map.put("AirT", windTurbineStatusData.getT().compareTo(new BigDecimal(-99))==0 ? "*" : windTurbineStatusData.getT());
                                  map.put("status",windTurbineStatusData.getStatus());
                              } else {
                                  // A turbine with no status still gets a row: all readings are *
                                  // and status is "0". The row count therefore always equals the
                                  // number of reportable turbines.
                                  map.put("order", windTurbineInfo.getName());
                                  map.put("NbqActivePower", "*");
                                  map.put("NbqReActivePower", "*");
                                  map.put("WS", "*");
                                  map.put("WD", "*");
                                  map.put("AirT", "*");
                                  map.put("status","0");
                              }
                               fanList.add(map);
                          }

                          File file = super.createTempFile(fileName);

                          VelocityContext velocityContext = new VelocityContext();
                          velocityContext.put("vList",fanList);
                          velocityContext.put("sign", electricField.getSign());
                          // uploadTime is the window end plus one second, which is the same
                          // instant used for the file name.
                          velocityContext.put("uploadTime", DateFormatUtils.format(endTime+1000L,"yyyy-MM-dd_HH:mm"));

                          StringWriter stringWriter = new StringWriter();
                          template.merge(velocityContext, stringWriter);
                          super.copyUploadFile(stringWriter, file, FileTypeEnum.E9.name(), null, date);
                    }else {
                        log.info("没有上报的风机,不能生成文件！");
                    }
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }

        }else{
            log.error("风机上报模板不存在!");
        }

    }




    /** 电网状态上报 */
    private void generateE42File(Date date) {
        // E42 grid status file from SB.vm. For each channel with status ChannelStatusEnum.E1, it
        // reports whether short-term (E1) and ultra-short-term (E2) files are logged with
        // FileStatusEnum.E2 for that channel's upload object.
        Template template = velocityEngine.getTemplate(vmsPath + "/SB.vm");
        if(template!=null){

            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date now = new Date();
            if(date!=null){
                now = date;
            }

            try {

                // beginTime is aligned on a 15-minute step from the reference time plus 15
                // minutes. It labels both time fields and the file name, with a fallback to the
                // day start on ServiceException.
                Long beginTime = null;
                try {
                    //时间在开始时，取整点时刻
                    beginTime = DateMomentUtil.getMomentTime(now.getTime() + 15 * 60 * 1000, 1, 15 * 60 * 1000L);
                } catch (ServiceException e) {
                    log.error("电网上报状态文件生成时刻步长错误", e);
                    beginTime = DateMomentUtil.getDayStartTime(now.getTime());
                }
                Long endTime = beginTime + 15*60*1000;


                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(now, 0).getTime());

                // Parses the hand-built day bounds below back into Dates for the repository query.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                // The day bounds come from now, so a run for an explicit past date checks that
                // day's short-term uploads.
                String tStartTime = DateFormatUtils.format(now,"yyyy-MM-dd 00:00:00");
                String tEndTime = DateFormatUtils.format(now,"yyyy-MM-dd 23:59:59");
                // With no qualifying channel the loop does nothing and no file is written. Each
                // qualifying channel builds the same file name, so whether later iterations write
                // is decided by the base getFileName check.
                List<UploadFileChannel> uploadFileChannelList = uploadFileChannelRepository.findByChannelStatusEnum(ChannelStatusEnum.E1);
                for (UploadFileChannel uploadFileChannel : uploadFileChannelList) {

                    // The ultra-short-term check looks back 15 minutes from the reference time.
                    Long cust = now.getTime() - 15 * 60 * 1000L;
                    Long eust = now.getTime();

                    // The short-term lookup spans the whole reference day by creation time. A
                    // reference of 10:07 checks 00:00:00 to 23:59:59 of that day. The ultra-short
                    // lookup spans cust..eust, which is 09:52 to 10:07.
                    List<UploadFileLog> uploadFileLogList = uploadFileLogRepository.findByUploadObjectIdAndFileTypeEnumAndFileStatusEnumAndCreateTimeBetween(uploadFileChannel.getUploadObjectId(), FileTypeEnum.E1, FileStatusEnum.E2, format.parse(tStartTime), format.parse(tEndTime));
                    List<UploadFileLog> uploadFileLogLists = uploadFileLogRepository.findByUploadObjectIdAndFileTypeEnumAndFileStatusEnumAndCreateTimeBetween(uploadFileChannel.getUploadObjectId(), FileTypeEnum.E2, FileStatusEnum.E2, new Date(cust), new Date(eust));
                    //获取文件名
                    String fileName = e52UploadFileRuleService.getFileNameRule(electricField, "E42", beginTime);

                    if (super.getFileName(fileName, "E42")) {
                        File file = super.createTempFile(fileName);

                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("sign", electricField.getSign());
                        velocityContext.put("time", DateFormatUtils.format(beginTime, "yyyy-MM-dd_HH:mm"));
                        velocityContext.put("times", DateFormatUtils.format(beginTime, "yyyy-MM-dd HH:mm"));

                        // Status is "1" only when the first returned log has status code 2. An
                        // empty result gives "0".
                        if (uploadFileLogLists.size() > 0) {
                            UploadFileLog uploadFileLog1 = uploadFileLogLists.get(0);
                            velocityContext.put("usReportStatus", uploadFileLog1.getFileStatusEnum().getCode() == 2 ? "1" : "0");
                        } else {
                            velocityContext.put("usReportStatus", "0");
                        }
                        if (uploadFileLogList.size() > 0) {
                            UploadFileLog uploadFileLog = uploadFileLogList.get(0);
                            // The same rule applies to the short-term lookup: a first log with
                            // code 2 gives "1", and no log gives "0".
                            velocityContext.put("sReportStatus", uploadFileLog.getFileStatusEnum().getCode() == 2 ? "1" : "0");
                        } else {
                            velocityContext.put("sReportStatus", "0");
                        }
                        StringWriter stringWriter = new StringWriter();
                        template.merge(velocityContext, stringWriter);

                        super.copyUploadFile(stringWriter, file, FileTypeEnum.E42.name(), null, date);
                    }
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }

        }else{
            log.error("电网上报状态模板不存在!");
        }

    }



    /** 准确率文件上报 */
    private void generateE43File(Date date) {
        // E43 accuracy file from ZQL.vm. It lists daily short-term and ultra-short-term accuracy
        // records from the days before the reference day.
        Template template = velocityEngine.getTemplate(vmsPath +"/ZQL.vm");
        if(template!=null){

            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date now = new Date();
            if(date!=null){
                now = date;
            }

            try{
                // startTime is four days and endTime one day before the reference instant, in
                // milliseconds. 86400000 × 4 = 345600000 still fits in int before widening to
                // Long.
                Long startTime = now.getTime() - 86400000 * 4;
                Long endTime = now.getTime() - 86400000;

                //当前文件名规则为上报日的0时
                // The file name takes the local midnight of the reference day.
                long time = DateMomentUtil.getDayStartTime(now.getTime());

                String fileName = e52UploadFileRuleService.getFileNameRule(electricField, "E43", time);
                if (super.getFileName(fileName, "E43")) {
                    // Records come back in repository order. No sort is applied before rows are
                    // built.
                    List<AccuracyPassRate> accuracyPassRateList =  accuracyPassRateRepository.findByTimeBetween(startTime,endTime);
                    FileOutputStream os = null;
                    DecimalFormat df = new DecimalFormat("0.00");
                    List<Map<String,Object>> list = new ArrayList<>();
                    for(int i = 0; i < accuracyPassRateList.size(); i++){
                        Map<String,Object> map = new HashMap<>();
                        // Each row shows the record's date as yyyy-MM-dd with both accuracy values
                        // unformatted.
                        map.put("forecastTime",DateFormatUtils.format(accuracyPassRateList.get(i).getTime(),"yyyy-MM-dd"));
                        map.put("shortTermQualification", accuracyPassRateList.get(i).getShortTermAccuracy());
                        map.put("ulShortTermQualification", accuracyPassRateList.get(i).getUltraShortTermAccuracy());
                        list.add(i,map);
                    }

                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList",list);
                    velocityContext.put("sign",electricField.getSign());
                    // The header start is the date of startTime plus 15 minutes. The header end is
                    // the date one second before the reference day's start, which is the previous
                    // day.
                    velocityContext.put("startTime",DateFormatUtils.format(startTime + 900000,"yyyy-MM-dd"));
                    velocityContext.put("endTime",DateFormatUtils.format(time -1000,"yyyy-MM-dd"));
                    StringWriter stringWriter = new StringWriter();
                    template.merge(velocityContext, stringWriter);

                    super.copyUploadFile(stringWriter, file, FileTypeEnum.E43.name(), null, date);
                }
            }catch (Exception e){
                log.error("文件生成失败", e);
            }

        }else{
            log.error("准确率上报模板不存在!");
        }

    }

    /** 中调短期上报 */
    private void generateE116File(Date date) {
        // E116 variant of the E1 short-term file, using ZD_DQ.vm. The window, name key, sorting
        // and rows are the same as E1, but the header carries gridCE and a date and time instead
        // of start and end labels.
        Template template = velocityEngine.getTemplate(vmsPath +"/ZD_DQ.vm");
        if(template!=null){
            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date now = new Date();
            if(date!=null){
                now = date;
            }

            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");

            try {
                Long fileNameTimeLong = DateMomentUtil.getDayStartTime(DateUtils.addDays(now, 0).getTime());
                Long forecastBeginTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(now, 1).getTime());
                // With the default of 3 days, the window runs from the start of D+1 to
                // getDayLastTime of D+3, the same as E1.
                Long forecastEndTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(now, dqDays).getTime());
                //获取文件名
                String fileName = e52UploadFileRuleService.getFileNameRule(electricField, "E116", fileNameTimeLong);
                if(super.getFileName(fileName, "E116")){
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(forecastBeginTime, forecastEndTime);

                    forecastPowerShortTermHisList.sort(Comparator.comparing(ForecastPowerShortTermHis::getForecastTime));

                    DecimalFormat df = new DecimalFormat("0.00");
                    List<Map<String,Object>> list = new ArrayList<>();
                    for(int i = 0; i < forecastPowerShortTermHisList.size(); i++){
                        Map<String,Object> map = new HashMap<>();
                        map.put("openCapacity",forecastPowerShortTermHisList.get(i).getCapacity());
                        // Row labels are shifted by 15 minutes and values formatted to two
                        // decimals, exactly as in E1.
                        map.put("time", DateFormatUtils.format(forecastPowerShortTermHisList.get(i).getForecastTime() + 900000,"yyyy-MM-dd_HH:mm"));
                        map.put("forecastValueCorrectAfter", df.format(forecastPowerShortTermHisList.get(i).getAbleValue()));
                        list.add(i,map);
                    }
                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList",list);
                    velocityContext.put("sign",electricField.getSign());
                    velocityContext.put("gridCE",electricField.getGridCE());
                    // Both header fields come from forecastBeginTime. The time uses dashes
                    // (HH-mm-ss), so the template receives a form without colons.
                    velocityContext.put("date",DateFormatUtils.format(forecastBeginTime,"yyyy-MM-dd"));
                    velocityContext.put("time",DateFormatUtils.format(forecastBeginTime,"HH-mm-ss"));
                    StringWriter stringWriter = new StringWriter();
                    template.merge(velocityContext, stringWriter);

                    super.copyUploadFile(stringWriter, file, FileTypeEnum.E116.name(), null, date);

                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }

        }else{
            log.error("总调短期上报模板不存在!");
        }

    }

    /** 中调超短期上报 */
    private void generateE117File(Date date) {
        // As in E2, the template path is resolved through ResourceUtils before the engine loads
        // it.
        File file = null;
        try {
            file = ResourceUtils.getFile(vmsPath + "/ZD_CDQ.vm");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Template template = velocityEngine.getTemplate(file.getPath());

        if(template!=null){
            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            // cdqPoint and cdqUpMin are read as in E2, with defaults of 16 slots and 0 minutes.
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
            Date now = new Date();
            if(date!=null){
                now = date;
                // For an explicit date, cdqUpMin becomes the next multiple of 15 above it, for
                // example 0 → 15 and 15 → 30, matching E2.
                cdqUpMin = (cdqUpMin/15 + 1)*15;
            }

            try {
                // beginTime is aligned on a 15-minute step after shifting by cdqUpMin minutes,
                // falling back to the day start on ServiceException.
                Long beginTime = null;
                try {
                    //时间在开始时，取整点时刻
                    beginTime = DateMomentUtil.getMomentTime(now.getTime() + cdqUpMin * 1000 * 60, 1, 15 * 60 * 1000L);
                } catch (ServiceException e) {
                    log.error("超短期文件生成时刻步长错误", e);
                    beginTime = DateMomentUtil.getDayStartTime(now.getTime());
                }
                // The window is cdqPoint 15-minute slots minus one second. With 16 slots that is
                // 14399000 ms after begin.
                Long endTime = beginTime + cdqPoint * 15 * 60 * 1000 -1000;

                //当前超短期上报不满一天
                // 获取文件名
                String fileName = e52UploadFileRuleService.getFileNameRule(electricField, "E117", beginTime);

                if (super.getFileName(fileName, "E117")) {

                    // The same ultra-short-term window as E2, sorted by forecast time. Only the
                    // header differs from E2.
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(beginTime, endTime);
                    forecastPowerUltraShortTermHisList.sort(Comparator.comparing(ForecastPowerUltraShortTermHis::getForecastTime));

                    DecimalFormat df = new DecimalFormat("0.00");
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (int i = 0; i < forecastPowerUltraShortTermHisList.size(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("openCapacity", forecastPowerUltraShortTermHisList.get(i).getCapacity());
                        map.put("time", DateFormatUtils.format(forecastPowerUltraShortTermHisList.get(i).getForecastTime() + 900000, "yyyy-MM-dd_HH:mm"));
                        map.put("forecastValueCorrectAfter", df.format(forecastPowerUltraShortTermHisList.get(i).getAbleValue()));
                        list.add(i, map);
                    }
                    FileOutputStream os = null;

                    File file1 = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("sign", electricField.getSign());

                    // The header date and time come from beginTime, with a dashed time, rather
                    // than the start and end labels used by E2.
                    velocityContext.put("date",DateFormatUtils.format(beginTime,"yyyy-MM-dd"));
                    velocityContext.put("time",DateFormatUtils.format(beginTime,"HH-mm-ss"));

                    StringWriter stringWriter = new StringWriter();
                    template.merge(velocityContext, stringWriter);

                    super.copyUploadFile(stringWriter, file1, FileTypeEnum.E117.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }

        }else{
            log.error("总调超短期上报模板不存在!");
        }

    }





    //总调站信息
    public void generateE118File(Date date){
        // E118 station and weather overview from ZTXX-QXHJ-TYGZ.vm, on a 5-minute step. All values
        // come from the real-time service rather than from repositories.
        Template template = velocityEngine.getTemplate(vmsPath + "/ZTXX-QXHJ-TYGZ.vm");
        if(template!=null) {

            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date now = new Date();
            if(date!=null){
                now = date;
            }

            try {

                // Aligned directly from the reference time on a 5-minute step, with no offset and
                // no local fallback. A ServiceException here reaches the outer catch, and no file
                // is written.
                Long beginTime = DateMomentUtil.getMomentTime(now.getTime(), 1, 5 * 60 * 1000L);
                Long endTime = beginTime + 5 * 60 * 1000 -1000;


                String fileName = e52UploadFileRuleService.getFileNameRule(electricField, "E118", beginTime);

                // Both real-time maps are fetched only after the E118 check passes.
                if (super.getFileName(fileName, "E118")) {

                    //获取场站信息
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.POWERSTATION);

                    //天气站指标获取
                    Map<AbstractEquipmentInfo, Map<String, Object>> qMap = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.WEATHERSTATION);
                    // Prints the weather map as JSON to standard output on every run that passes
                    // the check.
                    System.out.println(JSON.toJSONString(qMap));

                    File file1 = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    // The whole station map and the whole weather map go to the template, which
                    // iterates over them itself.
                    velocityContext.put("vList", map);
                    velocityContext.put("qInfo", qMap);
                    velocityContext.put("elName", electricField.getName());
                    velocityContext.put("netSubstationName", electricField.getNetSubstationName());
                    velocityContext.put("longitude", electricField.getLongitude());
                    velocityContext.put("latitude", electricField.getLatitude());

                    velocityContext.put("date", DateFormatUtils.format(beginTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(beginTime, "HH-mm-ss"));
                    StringWriter stringWriter = new StringWriter();
                    template.merge(velocityContext, stringWriter);
                    // this.copyUploadFile resolves to the base class method, because this class
                    // declares none.
                    this.copyUploadFile(stringWriter, file1, FileTypeEnum.E118.name(), null, date);
                }

            }catch(Exception e){
                log.error("总调气象站", e);
            }

            } else {
            log.error("ZTXX-QXHJ-TYGZ上报模板不存在!");
        }
    }




    /**
     * E119 inverter file from NBQ-HLX.vm. It aligns on a 5-minute step from the reference time and
     * passes the real-time inverter map to the template.
     */
    public void generateE119File(Date date){
        Template template = velocityEngine.getTemplate(vmsPath + "/NBQ-HLX.vm");
        if(template!=null) {

            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date now = new Date();
            if(date!=null){
                now = date;
            }

            try {

                // Same 5-minute alignment as E118. A failure here is handled by the outer catch
                // and logged as an NBQ-HLX failure.
                Long beginTime = DateMomentUtil.getMomentTime(now.getTime(), 1, 5 * 60 * 1000L);
                Long endTime = beginTime + 5 * 60 * 1000 -1000;

                String fileName = e52UploadFileRuleService.getFileNameRule(electricField, "E119", beginTime);

                if (super.getFileName(fileName, "E119")) {

                    // One real-time call for the INVERTER equipment type. Its result goes to the
                    // template unchanged as vList.
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.INVERTER);
                    File file1 = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("elName", electricField.getName());
                    velocityContext.put("netSubstationName", electricField.getNetSubstationName());
                    velocityContext.put("vList", map);
                    velocityContext.put("date", DateFormatUtils.format(beginTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(beginTime, "HH-mm-ss"));
                    StringWriter stringWriter = new StringWriter();
                    template.merge(velocityContext, stringWriter);
                    this.copyUploadFile(stringWriter, file1, FileTypeEnum.E119.name(), null, date);
                }

            }catch(Exception e){
                log.error("NBQ-HLX文件生成失败", e);
            }

        } else {
            log.error("NBQ-HLX上报模板不存在!");
        }
    }


    //主升压变电站信息
    public void generateE50File(Date date){
        // The station is fetched before the template and dereferenced outside any try. A failed
        // lookup is therefore logged and ends the method.
        ElectricField electricField = null;
        try {
            electricField = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
            return;
        }
        Template template = null;
        // The template depends on the station type enum. The string E1 selects SYZ_GF.vm, and any
        // other value selects SYZ_FD.vm.
        if (electricField.getElectricFieldTypeEnum().toString().equals("E1")){
            template = velocityEngine.getTemplate(vmsPath + "/SYZ_GF.vm");
        }else {
            template = velocityEngine.getTemplate(vmsPath + "/SYZ_FD.vm");
        }

        if(template!=null) {

            Date now = new Date();
            if(date!=null){
                now = date;
            }

            try {

                // Aligned on a 15-minute step from the reference time. This instant keys the file
                // name and labels the date and time.
                Long beginTime = DateMomentUtil.getMomentTime(now.getTime(), 1, 15 * 60 * 1000L);

                String fileName = e52UploadFileRuleService.getFileNameRule(electricField, "E50", beginTime);

                if (super.getFileName(fileName, "E50")) {

                    // Real-time readings for BOOSTERSTATION equipment are passed to the template
                    // as a whole map.
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.BOOSTERSTATION);
                    File file1 = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", map);
                    // elName here is the station's net substation name, not its own name.
                    velocityContext.put("elName", electricField.getNetSubstationName());
                    velocityContext.put("date", DateFormatUtils.format(beginTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(beginTime, "HH-mm-ss"));
                    StringWriter stringWriter = new StringWriter();
                    template.merge(velocityContext, stringWriter);
                    this.copyUploadFile(stringWriter, file1, FileTypeEnum.E50.name(), null, date);
                }

            }catch(Exception e){
                log.error("主升压变文件生成失败", e);
            }

        } else {
            log.error("主升压变上报模板不存在!");
        }
    }

    //AGC AVC 执行指令
    public void generateE51File(Date date){
        // E51 file from AGC_AVC.vm. It aligns on a 15-minute step and passes the real-time AGC_AVC
        // map under the net substation name.
        Template template = velocityEngine.getTemplate(vmsPath + "/AGC_AVC.vm");
        if(template!=null) {

            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date now = new Date();
            if(date!=null){
                now = date;
            }

            try {

                // Aligned on a 15-minute step from the reference time, with no offset. A failure
                // is logged through the outer catch.
                Long beginTime = DateMomentUtil.getMomentTime(now.getTime(), 1, 15 * 60 * 1000L);

                String fileName = e52UploadFileRuleService.getFileNameRule(electricField, "E51", beginTime);

                if (super.getFileName(fileName, "E51")) {

                    // One real-time call for the AGC_AVC equipment type. Its result goes to the
                    // template unchanged.
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.AGC_AVC);
                    File file1 = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", map);
                    velocityContext.put("elName", electricField.getNetSubstationName());
                    velocityContext.put("date", DateFormatUtils.format(beginTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(beginTime, "HH-mm-ss"));
                    StringWriter stringWriter = new StringWriter();
                    template.merge(velocityContext, stringWriter);
                    this.copyUploadFile(stringWriter, file1, FileTypeEnum.E51.name(), null, date);
                }

            }catch(Exception e){
                log.error("AGC_AVC文件生成失败", e);
            }

        } else {
            log.error("AGC_AVC上报模板不存在!");
        }
    }


    /**
     * 总体情况
     *
     * @param date
     */
    public void generateE54File(Date date) {
        // E54 summary file from TJXX.vm, on a 15-minute step. It is reachable through generateFile
        // but not listed by getUploadFileType.
        Template template = velocityEngine.getTemplate(vmsPath + "/TJXX.vm");
        if (template != null) {

            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date now = new Date();
            if (date != null) {
                now = date;
            }

            try {

                // Aligned on a 15-minute step from the reference time. The resulting instant keys
                // the name and the header.
                Long beginTime = DateMomentUtil.getMomentTime(now.getTime(), 1, 15 * 60 * 1000L);

                Long endTime = beginTime+ 15*60*1000 - 1000 ;


                String fileName = e52UploadFileRuleService.getFileNameRule(electricField, "E54", beginTime);

                if (super.getFileName(fileName, "E54")) {

                    // Only the first entry of this power-station map is read further down.
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.POWERSTATION);
                    File file1 = super.createTempFile(fileName);

                    int size = 0;

                    // The equipment count depends on the station type enum. The string E1 counts
                    // all inverters, and any other value counts all turbines. The report flag is
                    // not applied.
                    if (electricField.getElectricFieldTypeEnum().toString().equals("E1")){
                        List<InverterInfo> inverterInfos = inverterInfoService.getAll();
                        size = inverterInfos.size();
                    }else {
                        List<WindTurbineInfo> windTurbineInfos = windTurbineInfoService.getAll();
                        size = windTurbineInfos.size();
                    }

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("elName", electricField.getNetSubstationName());
                    // Both elName and sign are set to the net substation name.
                    velocityContext.put("sign", electricField.getNetSubstationName());
                    velocityContext.put("number", size);
                    velocityContext.put("capacity", electricField.getCapacity());
                    // Only the first entry of the map is examined. A null value gives zero for
                    // both fields. An empty map makes next() throw NoSuchElementException, which
                    // the outer catch logs, and no file is written. Otherwise two named values are
                    // read from that entry.
                    if (map.entrySet().iterator().next().getValue()==null){
                        velocityContext.put("dailyOutPut", 0);
                        velocityContext.put("reactivePower", 0);
                    }else {
                        velocityContext.put("dailyOutPut", map.entrySet().iterator().next().getValue().get("日发电量"));
                        velocityContext.put("reactivePower", map.entrySet().iterator().next().getValue().get("无功发电量"));
                    }

                    velocityContext.put("date", DateFormatUtils.format(beginTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(beginTime, "HH-mm-ss"));
                    StringWriter stringWriter = new StringWriter();
                    template.merge(velocityContext, stringWriter);
                    this.copyUploadFile(stringWriter, file1, FileTypeEnum.E54.name(), null, date);
                }

            } catch (Exception e) {
                log.error("总体信息文件生成失败", e);
            }

        } else {
            log.error("TJXX上报模板不存在!");
        }
    }



    /** 新短期上报 */
    private void generateE122File(Date date) {
        // E122 short-term file from N_DQ.vm. It has the same day-aligned window as E1, but rows
        // use a VAL key and contact details are added.
        Template template = velocityEngine.getTemplate(vmsPath +"/N_DQ.vm");
        if(template!=null){
            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date now = new Date();
            if(date!=null){
                now = date;
            }

            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");

            try {

                // Unlike E1, the file name here is keyed to forecastBeginTime, the start of
                // tomorrow, rather than to the reference day's start.
                Long forecastBeginTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(now, 1).getTime());
                Long forecastEndTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(now, dqDays).getTime());
                //获取文件名
                String fileName = e52UploadFileRuleService.getFileNameRule(electricField, "E122", forecastBeginTime);
                if(super.getFileName(fileName, "E122")){
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(forecastBeginTime, forecastEndTime);

                    // Sorted by forecast time. The record with the earliest time becomes the first
                    // row.
                    forecastPowerShortTermHisList.sort(Comparator.comparing(ForecastPowerShortTermHis::getForecastTime));

                    DecimalFormat df = new DecimalFormat("0.00");
                    DecimalFormat ddf = new DecimalFormat("00");
                    List<Map<String,Object>> list = new ArrayList<>();
                    for(int i = 0; i < forecastPowerShortTermHisList.size(); i++){
                        Map<String,Object> map = new HashMap<>();
                        // The row key is VAL, then forecastHowLongAgo as two digits, then the
                        // forecast time as HHmm without the 15-minute shift. A value of 1 at 00:15
                        // gives VAL010015.
                        map.put("time","VAL"+ddf.format(forecastPowerShortTermHisList.get(i).getForecastHowLongAgo())+ DateFormatUtils.format(forecastPowerShortTermHisList.get(i).getForecastTime() ,"HHmm"));
                        map.put("openCapacity",forecastPowerShortTermHisList.get(i).getCapacity());
                        map.put("value", df.format(forecastPowerShortTermHisList.get(i).getAbleValue()));
                        list.add(i,map);
                    }


                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    // getInformation adds the dept, contacts, tel and mobile keys and returns the
                    // same context object.
                    velocityContext = getInformation(velocityContext);
                    velocityContext.put("vList",list);
                    velocityContext.put("sign",electricField.getSign());
                    // currentTime shows the reference instant with seconds. uploadDate is the
                    // first forecast day.
                    velocityContext.put("currentTime", DateFormatUtils.format(now, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("netName",electricField.getNetSubstationName());
                    velocityContext.put("uploadDate", DateFormatUtils.format(forecastBeginTime,"yyyy-MM-dd"));
                    StringWriter stringWriter = new StringWriter();
                    template.merge(velocityContext, stringWriter);

                    super.copyUploadFile(stringWriter, file, FileTypeEnum.E122.name(), null, date);

                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }

        }else{
            log.error("新短期上报模板不存在!");
        }

    }

    /** 新超短期上报 */
    private void generateE123File(Date date) {
        // E123 ultra-short-term file from N_CDQ.vm. It has VAL-keyed rows, contact details, and
        // its own offset handling for explicit dates.
        Template template = velocityEngine.getTemplate(vmsPath +"/N_CDQ.vm");
        if(template!=null){
            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
            Date now = new Date();
            if(date!=null){
                // For an explicit date, now is moved back by cdqUpMin minutes, and the alignment
                // below adds them back. The alignment input is therefore date + 15 min: cdqUpMin 5
                // and date 10:00 give now 09:55 and an input of 10:15. Live runs use clock + 15
                // min + cdqUpMin.
                now = new  Date( date.getTime() - cdqUpMin * 1000 * 60);
            }
            try {
                // On a ServiceException from the alignment, beginTime falls back to the start of
                // the reference day.
                Long beginTime = null;
                try {
                    //时间在开始时，取整点时刻
                    beginTime = DateMomentUtil.getMomentTime(now.getTime() + 900000 + cdqUpMin * 1000 * 60, 1, 15 * 60 * 1000L);
                } catch (ServiceException e) {
                    log.error("超短期文件生成时刻步长错误", e);
                    beginTime = DateMomentUtil.getDayStartTime(now.getTime());
                }
                // The window spans cdqPoint slots minus one second, as in E2.
                Long endTime = beginTime + cdqPoint * 15 * 60 * 1000 -1000;

                //当前超短期上报不满一天
                // 获取文件名
                String fileName = e52UploadFileRuleService.getFileNameRule(electricField, "E123", beginTime);

                if (super.getFileName(fileName, "E123")) {

                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(beginTime, endTime);
                    forecastPowerUltraShortTermHisList.sort(Comparator.comparing(ForecastPowerUltraShortTermHis::getForecastTime));

                    DecimalFormat df = new DecimalFormat("0.00");
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (int i = 0; i < forecastPowerUltraShortTermHisList.size(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("openCapacity", forecastPowerUltraShortTermHisList.get(i).getCapacity());
                        // The row key is VAL followed by the forecast time as HHmm, unshifted, so
                        // a 10:30 point becomes VAL1030. Values are ableValue at two decimals.
                        map.put("time", "VAL"+DateFormatUtils.format(forecastPowerUltraShortTermHisList.get(i).getForecastTime() , "HHmm"));
                        map.put("value", df.format(forecastPowerUltraShortTermHisList.get(i).getAbleValue()));
                        list.add(i, map);
                    }

                    File file1 = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext = getInformation(velocityContext);
                    velocityContext.put("vList", list);
                    velocityContext.put("sign", electricField.getSign());
                    // uploadTime is beginTime with the seconds written as a literal 00.
                    velocityContext.put("uploadTime", DateFormatUtils.format(beginTime,"yyyy-MM-dd_HH:mm:00"));
                    // currentTime shows now, which for an explicit date is the date minus cdqUpMin
                    // minutes, not the date itself.
                    velocityContext.put("currentTime", DateFormatUtils.format(now, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("netName",electricField.getNetSubstationName());

                    StringWriter stringWriter = new StringWriter();
                    template.merge(velocityContext, stringWriter);

                    super.copyUploadFile(stringWriter, file1, FileTypeEnum.E123.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }

        }else{
            log.error("新超短期上报模板不存在!");
        }

    }


    /** 新气象站上报 */
    private void generateE124File(Date date) {
        // E124 weather file from N_QXZ.vm. It reads the first reportable station's status through
        // the base class and adds radiation split and wind.
        Template template = velocityEngine.getTemplate(vmsPath +"/N_QXZ.vm");
        if(template!=null){

            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date now = new Date();
            if(date!=null){
                now = date;
            }
            try {
                // beginTime is aligned on a 5-minute step from the reference time minus 5 minutes,
                // with the day-start fallback on ServiceException.
                Long beginTime = null;
                try {
                    //时间在开始时，取整点时刻
                    beginTime = DateMomentUtil.getMomentTime(now.getTime() - 300000, 1, 300000L);
                } catch (ServiceException e) {
                    log.error("气象站文件生成时刻步长错误", e);
                    beginTime = DateMomentUtil.getDayStartTime(now.getTime());
                }
                // The end is one second before the next 5-minute mark. The name and uploadTime use
                // end + 1 s.
                Long endTime = beginTime + 300000 - 1000L;
                // 获取文件名
                String fileName = e52UploadFileRuleService.getFileNameRule(electricField, "E124", endTime+1000L);

                if(super.getFileName(fileName, "E124")) {

                    List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoRepository.findAll();
                    List<WeatherStationInfo> weatherStationInfos = weatherStationInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if (!weatherStationInfos.isEmpty()) {
                        Integer uploadWeatherStationId = weatherStationInfos.get(0).getId();
                        // The status comes from the base class by station id, not from a query
                        // bounded by this window.
                        WeatherStationStatusData weatherStationStatusData = super.getWeatherStationStatusData(uploadWeatherStationId);
                        BigDecimal globalR = new BigDecimal(0);
                        BigDecimal directR = new BigDecimal(0);
                        BigDecimal diffuseR = new BigDecimal(0);
                        BigDecimal airT = new BigDecimal(0);
                        BigDecimal p = new BigDecimal(0);
                        BigDecimal rh = new BigDecimal(0);
                        BigDecimal cellT = new BigDecimal(0);
                        BigDecimal ws = new BigDecimal(0);
                        BigDecimal wd = new BigDecimal(0);

                        DecimalFormat df = new DecimalFormat("0.00");

                        // 无实时数据时使用随机生成的数据
                        if (weatherStationStatusData==null) {
                            globalR = new BigDecimal(df.format(Math.random() * 500 + 500));
                            directR = new BigDecimal(df.format(Math.random() * 100 + 400));
                            // diffuseR is globalR minus directR, for example 800.00 − 450.00 =
                            // 350.00. directR's band [400, 500) lies below globalR's band [500,
                            // 1000), so the difference stays positive.
                            diffuseR = globalR.subtract(directR);
                            airT = new BigDecimal(df.format(Math.random() * 4 + 8));
                            p = new BigDecimal(df.format(Math.random() * 200 + 800));
                            rh = new BigDecimal(df.format(Math.random() * 10 + 30));
                            cellT = new BigDecimal(df.format(Math.random() * 26 + 4));
                            ws = new BigDecimal(df.format(Math.random() * 9 + 1));
                            wd = new BigDecimal(df.format(Math.random() * 100 + 200));
                        } else {
                            // Stored values are taken as they are, including any -99.
                            globalR = weatherStationStatusData.getGlobalR();
                            directR = weatherStationStatusData.getDirectR();
                            diffuseR = weatherStationStatusData.getDiffuseR();
                            airT = weatherStationStatusData.getAirT();
                            ws = weatherStationStatusData.getWs();
                            wd = weatherStationStatusData.getWd();
                            p = weatherStationStatusData.getP();
                            rh = weatherStationStatusData.getRh();
                            cellT = weatherStationStatusData.getCellT();
                        }

                        File file = super.createTempFile(fileName);

                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext = getInformation(velocityContext);
                        // Values go to the template as BigDecimal, with no -99 substitution and no
                        // two-decimal formatting, unlike E6.
                        velocityContext.put("globalR", globalR);
                        velocityContext.put("airT", airT);
                        velocityContext.put("p", p);
                        velocityContext.put("rh", rh);
                        velocityContext.put("cellT", cellT);
                        velocityContext.put("ws",ws);
                        velocityContext.put("wd",wd);
                        velocityContext.put("directR",directR);
                        velocityContext.put("diffuseR",diffuseR);
                        velocityContext.put("sign", electricField.getSign());
                        velocityContext.put("uploadTime",DateFormatUtils.format(endTime+1000L, "yyyy-MM-dd_HH:mm"));
                        // currentTime is the reference instant with seconds. uploadTime is the
                        // window end plus one second.
                        velocityContext.put("currentTime", DateFormatUtils.format(now, "yyyy-MM-dd_HH:mm:ss"));
                        velocityContext.put("netName",electricField.getNetSubstationName());

                        StringWriter stringWriter = new StringWriter();
                        template.merge(velocityContext, stringWriter);
                        super.copyUploadFile( stringWriter, file, FileTypeEnum.E124.name(), null, date);
                    }else{
                        log.info("没有上报的气象站,不能生成文件！");
                    }
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        }else{
            log.error("新气象站上报模板不存在!");
        }

    }



    /** 新测风塔 */
    private void generateE125File(Date date) {
        // E125 wind tower file from N_CFT.vm. It reports wind at every height from 10 to 100 m and
        // at hub height, plus pressure, humidity and temperature, for the first reportable tower.
        Template template = velocityEngine.getTemplate(vmsPath +"/N_CFT.vm");
        if (template!=null){

            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date now = new Date();
            if(date!=null){
                now = date;
            }

            try{

                // Aligned on a 5-minute step from the reference time minus 5 minutes. Any
                // Exception falls back to the day start.
                Long beginTime = null;
                try {
                    //时间在开始时，取整点时刻
                    beginTime = DateMomentUtil.getMomentTime(now.getTime()-300000, 1, 300000L);
                } catch (Exception e) {
                    log.error("测风塔文件生成时刻步长错误", e);
                    beginTime = DateMomentUtil.getDayStartTime(now.getTime());
                }
                Long endTime = beginTime + 300000 - 1000;

                String fileName = e52UploadFileRuleService.getFileNameRule(electricField, "E125", endTime+1000L);

                if (super.getFileName(fileName, "E125")){

                    List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                    List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if (!filterWindTowerInfoList.isEmpty()) {
                        Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId();
                        // The status is read through the base class by tower id. No window query
                        // is made.
                        WindTowerStatusData windTowerStatusData = super.getWindTowerStatusData(uploadWindTowerId);

                        BigDecimal ws10 = new BigDecimal(0);
                        BigDecimal wd10 = new BigDecimal(0);
                        BigDecimal ws30 = new BigDecimal(0);
                        BigDecimal wd30 = new BigDecimal(0);
                        BigDecimal ws50 = new BigDecimal(0);
                        BigDecimal wd50 = new BigDecimal(0);
                        BigDecimal ws60 = new BigDecimal(0);
                        BigDecimal wd60 = new BigDecimal(0);
                        BigDecimal ws70 = new BigDecimal(0);
                        BigDecimal wd70 = new BigDecimal(0);
                        BigDecimal ws80 = new BigDecimal(0);
                        BigDecimal wd80 = new BigDecimal(0);
                        BigDecimal ws90 = new BigDecimal(0);
                        BigDecimal wd90 = new BigDecimal(0);
                        BigDecimal ws100 = new BigDecimal(0);
                        BigDecimal wd100 = new BigDecimal(0);
                        BigDecimal wsHubHeight = new BigDecimal(0);
                        BigDecimal wdHubHeight = new BigDecimal(0);
                        BigDecimal t = new BigDecimal(0);
                        BigDecimal p = new BigDecimal(0);
                        BigDecimal h = new BigDecimal(0);

                        DecimalFormat df = new DecimalFormat("0.00");

                        // 无实时数据时使用随机生成的数据
                        if (windTowerStatusData==null) {
                            // Random fallback bands rise with height, for example ws10 in [1, 5),
                            // ws50 in [16, 20) and ws100 in [41, 45). Rounding to two places
                            // through the string form means setScale changes nothing.
                            BigDecimal ws10RandomValue = new BigDecimal(df.format(Math.random() * 4 + 1));
                            ws10 = ws10RandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wd10RandomValue = new BigDecimal(df.format(Math.random() * 20 + 40));
                            wd10 = wd10RandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal ws30RandomValue = new BigDecimal(df.format(Math.random() * 4 + 6));
                            ws30 = ws30RandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wd30RandomValue = new BigDecimal(df.format(Math.random() * 20 + 70));
                            wd30 = wd30RandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal ws50RandomValue = new BigDecimal(df.format(Math.random() * 4 + 16));
                            ws50 = ws50RandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wd50RandomValue = new BigDecimal(df.format(Math.random() * 40 + 100));
                            wd50 = wd50RandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal ws60RandomValue = new BigDecimal(df.format(Math.random() * 4 + 21));
                            ws60 = ws60RandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wd60RandomValue = new BigDecimal(df.format(Math.random() * 20 + 160));
                            wd60 = wd60RandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal ws70RandomValue = new BigDecimal(df.format(Math.random() * 4 + 26));
                            ws70 = ws70RandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wd70RandomValue = new BigDecimal(df.format(Math.random() * 20 + 190));
                            wd70 = wd70RandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal ws80RandomValue = new BigDecimal(df.format(Math.random() * 4 + 31));
                            ws80 = ws80RandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wd80RandomValue = new BigDecimal(df.format(Math.random() * 20 + 220));
                            wd80 = wd80RandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal ws90RandomValue = new BigDecimal(df.format(Math.random() * 4 + 36));
                            ws90 = ws90RandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wd90RandomValue = new BigDecimal(df.format(Math.random() * 20 + 250));
                            wd90 = wd90RandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal ws100RandomValue = new BigDecimal(df.format(Math.random() * 4 + 41));
                            ws100 = ws100RandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wd100RandomValue = new BigDecimal(df.format(Math.random() * 20 + 280));
                            wd100 = wd100RandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wsHubHeightRandomValue = new BigDecimal(df.format(Math.random() * 9 + 1));
                            wsHubHeight = wsHubHeightRandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wdHubHeightRandomValue = new BigDecimal(df.format(Math.random() * 100 + 100));
                            wdHubHeight = wdHubHeightRandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal tRandomValue = new BigDecimal(df.format(Math.random() * 20 + 10));
                            t = tRandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal pRandomValue = new BigDecimal(df.format(Math.random() * 20 + 60));
                            p = pRandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal hRandomValue = new BigDecimal(df.format(Math.random() * 10 + 40));
                            h = hRandomValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                        } else {
                            //生成文件时有些数据可能是-99
                            ws10 = windTowerStatusData.getWsInst10().compareTo(new BigDecimal(-99))==0 ? new BigDecimal(0) : windTowerStatusData.getWsInst10();
                            wd10 = windTowerStatusData.getWdInst10().compareTo(new BigDecimal(-99))==0 ? new BigDecimal(0) : windTowerStatusData.getWdInst10();
                            ws30 = windTowerStatusData.getWsInst30().compareTo(new BigDecimal(-99))==0 ? new BigDecimal(0) : windTowerStatusData.getWsInst30();
                            wd30 = windTowerStatusData.getWdInst30().compareTo(new BigDecimal(-99))==0 ? new BigDecimal(0) : windTowerStatusData.getWdInst30();
                            ws50 = windTowerStatusData.getWsInst50().compareTo(new BigDecimal(-99))==0 ? new BigDecimal(0) : windTowerStatusData.getWsInst50();
                            wd50 = windTowerStatusData.getWdInst50().compareTo(new BigDecimal(-99))==0 ? new BigDecimal(0) : windTowerStatusData.getWdInst50();
                            ws60 = windTowerStatusData.getWsInst60().compareTo(new BigDecimal(-99))==0 ? new BigDecimal(0) : windTowerStatusData.getWsInst60();
                            wd60 = windTowerStatusData.getWdInst60().compareTo(new BigDecimal(-99))==0 ? new BigDecimal(0) : windTowerStatusData.getWdInst60();
                            ws70 = windTowerStatusData.getWsInst70().compareTo(new BigDecimal(-99))==0 ? new BigDecimal(0) : windTowerStatusData.getWsInst70();
                            wd70 = windTowerStatusData.getWdInst70().compareTo(new BigDecimal(-99))==0 ? new BigDecimal(0) : windTowerStatusData.getWdInst70();
                            ws80 = windTowerStatusData.getWsInst80().compareTo(new BigDecimal(-99))==0 ? new BigDecimal(0) : windTowerStatusData.getWsInst80();
                            wd80 = windTowerStatusData.getWdInst80().compareTo(new BigDecimal(-99))==0 ? new BigDecimal(0) : windTowerStatusData.getWdInst80();
                            ws90 = windTowerStatusData.getWsInst90().compareTo(new BigDecimal(-99))==0 ? new BigDecimal(0) : windTowerStatusData.getWsInst90();
                            wd90 = windTowerStatusData.getWdInst90().compareTo(new BigDecimal(-99))==0 ? new BigDecimal(0) : windTowerStatusData.getWdInst90();
                            ws100 = windTowerStatusData.getWsInst100().compareTo(new BigDecimal(-99))==0 ? new BigDecimal(0) : windTowerStatusData.getWsInst100();
                            wd100 = windTowerStatusData.getWdInst100().compareTo(new BigDecimal(-99))==0 ? new BigDecimal(0) : windTowerStatusData.getWdInst100();
                            // Hub-height readings follow the same rule as the fixed heights: -99
                            // becomes 0, and any other value is kept.
                            wsHubHeight = windTowerStatusData.getWsInstHubHeight().compareTo(new BigDecimal(-99))==0 ? new BigDecimal(0) : windTowerStatusData.getWsInstHubHeight();
                            wdHubHeight = windTowerStatusData.getWdInstHubHeight().compareTo(new BigDecimal(-99))==0 ? new BigDecimal(0) : windTowerStatusData.getWdInstHubHeight();
                            // Pressure, humidity and temperature come from the Pa, Rh and T
                            // readings with the same -99-to-0 rule.
                            p = windTowerStatusData.getPaInst().compareTo(new BigDecimal(-99))==0 ? new BigDecimal(0) : windTowerStatusData.getPaInst();
                            h = windTowerStatusData.getRhInst().compareTo(new BigDecimal(-99))==0 ? new BigDecimal(0) : windTowerStatusData.getRhInst();
                            t = windTowerStatusData.getTInst().compareTo(new BigDecimal(-99))==0 ? new BigDecimal(0) : windTowerStatusData.getTInst();

                        }
                        File file = super.createTempFile(fileName);

                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext = getInformation(velocityContext);
                        // Every value is formatted to two decimals before entering the context.
                        velocityContext.put("ws10", df.format(ws10));
                        velocityContext.put("wd10", df.format(wd10));
                        velocityContext.put("ws30", df.format(ws30));
                        velocityContext.put("wd30", df.format(wd30));
                        velocityContext.put("ws50", df.format(ws50));
                        velocityContext.put("wd50", df.format(wd50));
                        velocityContext.put("ws60", df.format(ws60));
                        velocityContext.put("wd60", df.format(wd60));
                        velocityContext.put("ws70", df.format(ws70));
                        velocityContext.put("wd70", df.format(wd70));
                        velocityContext.put("ws80", df.format(ws80));
                        velocityContext.put("wd80", df.format(wd80));
                        velocityContext.put("ws90", df.format(ws90));
                        velocityContext.put("wd90", df.format(wd90));
                        velocityContext.put("ws100", df.format(ws100));
                        velocityContext.put("wd100", df.format(wd100));
                        velocityContext.put("wsHubHeight", df.format(wsHubHeight));
                        velocityContext.put("wdHubHeight", df.format(wdHubHeight));
                        velocityContext.put("p", df.format(p));
                        velocityContext.put("h", df.format(h));
                        velocityContext.put("t", df.format(t));
                        velocityContext.put("sign", electricField.getSign());
                        // uploadTime uses a space and seconds. currentTime uses an underscore and
                        // the reference instant.
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L,"yyyy-MM-dd HH:mm:ss"));
                        velocityContext.put("currentTime", DateFormatUtils.format(now, "yyyy-MM-dd_HH:mm:ss"));
                        velocityContext.put("netName",electricField.getNetSubstationName());

                        StringWriter stringWriter = new StringWriter();
                        template.merge(velocityContext, stringWriter);
                        super.copyUploadFile( stringWriter, file, FileTypeEnum.E125.name(), null, date);
                    }else{
                        log.info("没有上报的测风塔,不能生成文件！");
                    }
                }

            }catch (Exception e) {
                log.error("文件生成失败", e);
            }

        }else{
            log.error("新测风塔上报模板不存在!");
        }

    }


    /** 新逆变器上报 */
    private void generateE126File(Date date) {
        // E126 inverter file from N_NBQ.vm. It has one row per inverter flagged for report, with
        // status read through the base class.
        Template template = velocityEngine.getTemplate(vmsPath +"/N_NBQ.vm");
        if (template!=null){

            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date now = new Date();
            if(date!=null){
                now = date;
            }

            try {
                // beginTime is aligned on a 5-minute step from the reference time minus 5 minutes.
                // Any Exception falls back to the day start.
                Long beginTime = null;
                try {
                    //时间在开始时，取整点时刻
                    beginTime = DateMomentUtil.getMomentTime(now.getTime()-300000, 1, 300000L);
                } catch (Exception e) {
                    log.error("逆变器文件生成时刻步长错误", e);
                    beginTime = DateMomentUtil.getDayStartTime(now.getTime());
                }
                Long endTime = beginTime + 300000 - 1000L;
                // The name is keyed to beginTime + 300000, the same instant as endTime + 1000 used
                // by the other 5-minute builders.
                String fileName = e52UploadFileRuleService.getFileNameRule(electricField, "E126", beginTime + 300000L);
                if(super.getFileName(fileName, "E126")) {
                    List<InverterInfo> inverterInfos = inverterInfoRepository.findAll();
                    List<InverterInfo> inverterInfoList = inverterInfos.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if (!inverterInfoList.isEmpty()) {
                        DecimalFormat df = new DecimalFormat("0.00");
                        List<Map<String,String>> dtaInverterList = new ArrayList<>();
                        for (InverterInfo dtaInverterInfo : inverterInfoList) {
                            Map<String,String> map = new HashMap<>();
                            map.put("name", dtaInverterInfo.getName());
                            map.put("modelNumber", dtaInverterInfo.getModelNumber());
                            // The boolean flags sample and groupSeries are written as "1" or "0".
                            map.put("sample", dtaInverterInfo.getSample() ? "1" : "0");
                            // Rated capacity is multiplied by 0.001 and formatted, so 2500 gives
                            // 2.50.
                            map.put("ratedCapacity", df.format(dtaInverterInfo.getCapacity().multiply(new BigDecimal(0.001))));
                            map.put("collectorCircuit", dtaInverterInfo.getCollectorCircuit());
                            map.put("groupSeries", dtaInverterInfo.getGroupSeries() ? "1" : "0");
                            // The status is read through the base class by inverter id,
                            // independent of the window.
                            InverterStatusData inverterStatusData = super.getInverterStatusData(dtaInverterInfo.getId());
                            double nbqActivePower;
                            double nbqReActivePower;
                            double nbqDailyOutPut;
                            double nbqPowerDuration;
                            double voltage;
                            double electricalCurrent;
                            double powerFactor;
                            double generatingCap;
                            if (inverterStatusData != null) {
                                // Each reading has -99 mapped to 0 and then passes through double
                                // before the two-decimal format.
                                nbqActivePower = Double.parseDouble(inverterStatusData.getActivePower().compareTo(new BigDecimal(-99))==0 ? "0" : inverterStatusData.getActivePower().toString());
                                map.put("activePower", df.format(nbqActivePower));
                                nbqReActivePower = Double.parseDouble(inverterStatusData.getReactivePower().compareTo(new BigDecimal(-99))==0 ? "0" : inverterStatusData.getReactivePower().toString());
                                map.put("reActivePower", df.format(nbqReActivePower));
                                nbqDailyOutPut = Double.parseDouble(inverterStatusData.getDayElectricQuantity().compareTo(new BigDecimal(-99))==0 ? "0" : inverterStatusData.getDayElectricQuantity().toString());
                                map.put("dailyOutPut", df.format(nbqDailyOutPut));
                                nbqPowerDuration = Double.parseDouble(inverterStatusData.getDayGridConnectedHours().compareTo(new BigDecimal(-99))==0 ? "0" : inverterStatusData.getDayGridConnectedHours().toString());
                                map.put("powerDuration", df.format(nbqPowerDuration));
                                voltage = Double.parseDouble(inverterStatusData.getVoltage().compareTo(new BigDecimal(-99))==0 ? "0" : inverterStatusData.getVoltage().toString());
                                map.put("voltage", df.format(voltage));
                                electricalCurrent = Double.parseDouble(inverterStatusData.getElectricalCurrent().compareTo(new BigDecimal(-99))==0 ? "0" : inverterStatusData.getElectricalCurrent().toString());
                                map.put("galvanicCurrent", df.format(electricalCurrent));
                                powerFactor = Double.parseDouble(inverterStatusData.getPowerFactor().compareTo(new BigDecimal(-99))==0 ? "0" : inverterStatusData.getPowerFactor().toString());
                                map.put("powerFactor", df.format(powerFactor));
                                generatingCap = Double.parseDouble(inverterStatusData.getCumulativeGeneratedEnergy().compareTo(new BigDecimal(-99))==0 ? "0" : inverterStatusData.getCumulativeGeneratedEnergy().toString());
                                map.put("generatingCap", df.format(generatingCap));
                                // Status is written with toString, without any -99 handling.
                                map.put("status",inverterStatusData.getStatus().toString());
                                dtaInverterList.add(map);
                                // continue skips the zero-filled branch below for inverters that
                                // have status.
                                continue;
                            }
                            // An inverter without status still gets a row: every reading is
                            // written as 0.00 and status as "0".
                            nbqActivePower = Float.parseFloat("0");
                            map.put("activePower", df.format(nbqActivePower));
                            nbqReActivePower = Float.parseFloat("0");
                            map.put("reActivePower", df.format(nbqReActivePower));
                            nbqDailyOutPut = Float.parseFloat("0");
                            map.put("dailyOutPut", df.format(nbqDailyOutPut));
                            nbqPowerDuration = Float.parseFloat("0");
                            map.put("powerDuration", df.format(nbqPowerDuration));
                            voltage = Float.parseFloat("0");
                            map.put("voltage", df.format(voltage));
                            electricalCurrent = Float.parseFloat("0");
                            map.put("galvanicCurrent", df.format(electricalCurrent));
                            powerFactor = Float.parseFloat("0");
                            map.put("powerFactor", df.format(powerFactor));
                            generatingCap = Float.parseFloat("0");
                            map.put("generatingCap", df.format(generatingCap));
                            map.put("status","0");
                            dtaInverterList.add(map);
                            
                        }
                        File file = super.createTempFile(fileName);

                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext = getInformation(velocityContext);
                        velocityContext.put("vList", dtaInverterList);
                        velocityContext.put("sign", electricField.getSign());
                        velocityContext.put("capacity", electricField.getCapacity());
                        // currentTime and uploadTime are identical. Both are the window end plus
                        // one second, with :00 appended.
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000L,"yyyy-MM-dd_HH:mm")+":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L,"yyyy-MM-dd_HH:mm")+":00");
                        velocityContext.put("netName",electricField.getNetSubstationName());

                        StringWriter stringWriter = new StringWriter();
                        template.merge(velocityContext, stringWriter);
                        super.copyUploadFile( stringWriter, file, FileTypeEnum.E126.name(), null, date);
                    }else{
                        log.info("没有上报的逆变器,不能生成文件！");
                    }
                }
            }catch (Exception e) {
                log.error("文件生成失败", e);
            }

        }else{
            log.error("新逆变器上报模板不存在!");
        }

    }



    /** 新风机上报 */
    private void generateE127File(Date date) {
        // E127 turbine file from N_FJ.vm. It has one row per turbine flagged for report, with
        // status read through the base class.
        Template template = velocityEngine.getTemplate(vmsPath + "/N_FJ.vm");
        if (template != null) {

            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date now = new Date();
            if(date!=null){
                now = date;
            }

            try {
                // beginTime is aligned on a 5-minute step from the reference time minus 5 minutes,
                // with the day-start fallback on ServiceException.
                Long beginTime = null;
                try {
                    //时间在开始时，取整点时刻
                    beginTime = DateMomentUtil.getMomentTime(now.getTime() - 300000, 1, 300000L);
                } catch (ServiceException e) {
                    log.error("风机文件生成时刻步长错误", e);
                    beginTime = DateMomentUtil.getDayStartTime(now.getTime());
                }
                Long endTime = beginTime + 300000 - 1000L;
                String fileName = e52UploadFileRuleService.getFileNameRule(electricField, "E127", endTime+1000L);

                List<Map<String,Object>> fanList = new ArrayList<>();

                if(super.getFileName(fileName, "E127")) {
                    List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoRepository.findAll();
                    List<WindTurbineInfo> filterWindTurbineInfoList = windTurbineInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if (!filterWindTurbineInfoList.isEmpty()) {
                        for (WindTurbineInfo windTurbineInfo : filterWindTurbineInfoList){
                            Map<String, Object> map = new HashMap<>();
                            Integer uploadWindTurbineId = windTurbineInfo.getId();
                            map.put("collectorCircuit", windTurbineInfo.getCollectorCircuit());
                            map.put("name", windTurbineInfo.getName());
                            map.put("modelNumber", windTurbineInfo.getModelNumber());
                            // ratedCapacity is taken from the turbine's backupB field.
                            map.put("ratedCapacity", windTurbineInfo.getBackupB());
                            map.put("sample", windTurbineInfo.getSample() ? "1" : "0");
                            WindTurbineStatusData windTurbineStatusData = super.getWindTurbineStatusData(uploadWindTurbineId);
                            if(windTurbineStatusData != null){
                                // Status values go to the template unformatted and without -99
                                // substitution.
                                map.put("activePower", windTurbineStatusData.getActivePower());
                                map.put("reActivePower", windTurbineStatusData.getReactivePower());
                                map.put("voltage", windTurbineStatusData.getVoltage());
                                map.put("galvanicCurrent", windTurbineStatusData.getElectricalCurrent());
                                map.put("powerFactor", windTurbineStatusData.getPowerFactor());
                                map.put("ws", windTurbineStatusData.getWs());
                                map.put("wd", windTurbineStatusData.getWd());

                                map.put("dayElectricQuantity", windTurbineStatusData.getDayElectricQuantity());
                                map.put("cumulativeGeneratedEnergy", windTurbineStatusData.getCumulativeGeneratedEnergy());
                                map.put("windWheelRatedSpeed", windTurbineStatusData.getWindWheelRatedSpeed());
                                map.put("pitchAngle", windTurbineStatusData.getPitchAngle());
                                map.put("status",windTurbineStatusData.getStatus());
                            }else {
                                // A turbine without status gets "0.00" for every reading and
                                // status "1", whereas E9 writes * and status "0" in the same case.
                                map.put("activePower", "0.00");
                                map.put("reActivePower", "0.00");
                                map.put("voltage", "0.00");
                                map.put("galvanicCurrent", "0.00");
                                map.put("powerFactor", "0.00");
                                map.put("ws", "0.00");
                                map.put("wd", "0.00");
                                map.put("dayElectricQuantity", "0.00");
                                map.put("cumulativeGeneratedEnergy", "0.00");
                                map.put("windWheelRatedSpeed", "0.00");
                                map.put("pitchAngle", "0.00");
                                map.put("status","1");

                            }
                            fanList.add(map);
                        }
                        File file = super.createTempFile(fileName);

                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext = getInformation(velocityContext);
                        velocityContext.put("vList", fanList);
                        velocityContext.put("sign", electricField.getSign());
                        velocityContext.put("capacity", electricField.getCapacity());
                        // uploadTime is the window end plus one second. currentTime is the
                        // reference instant truncated to minutes, with :00 appended.
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime+1000L,"yyyy-MM-dd_HH:mm")+":00");
                        velocityContext.put("currentTime", DateFormatUtils.format(now,"yyyy-MM-dd_HH:mm")+":00");
                        velocityContext.put("netName",electricField.getNetSubstationName());

                        StringWriter stringWriter = new StringWriter();
                        template.merge(velocityContext, stringWriter);
                        super.copyUploadFile(stringWriter, file, FileTypeEnum.E127.name(), null, date);
                    }else{
                        log.info("没有上报的风机,不能生成文件！");
                    }
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }

        }else{
            log.error("新风机上报模板不存在!");
        }

    }


    /** 新理论功率上报 */
    private void generateE128File(Date date) {
        // E128 theoretical power file from N_THEORY.vm. It carries one row per minute of the
        // 5-minute window, built from station readings.
        Template template = velocityEngine.getTemplate(vmsPath +"/N_THEORY.vm");
        if (template!=null){

            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date now = new Date();
            if(date!=null){
                now = date;
            }

            try {
                // Aligned on a 5-minute step from the reference time minus 5 minutes. Any
                // Exception falls back to the day start.
                Long beginTime = null;
                try {
                    //时间在开始时，取整点时刻
                    beginTime = DateMomentUtil.getMomentTime(now.getTime()-300000, 1, 300000L);
                } catch (Exception e) {
                    log.error("在线理论功率文件生成时刻步长错误", e);
                    beginTime = DateMomentUtil.getDayStartTime(now.getTime());
                }
                Long endTime = beginTime + 300000 - 1000L;
                // Unlike E6 and E7, the name here is keyed to beginTime rather than to the window
                // end.
                String fileName = e52UploadFileRuleService.getFileNameRule(electricField, "E128", beginTime);

                if(super.getFileName(fileName, "E128")) {

                    List<Map<String, Object>> list = new ArrayList<>();

                    List<PowerStationStatusData> powerStationStatusDataList = powerStationStatusDataRepository.findByTimeBetween(new Date(beginTime), new Date(endTime));
                    // With no readings in the window, no rows are built, but the file is still
                    // written with an empty vList.
                    if (powerStationStatusDataList.size() > 0){
                        // The loop walks one-minute slots from beginTime while before endTime.
                        // With endTime = begin + 299 s that gives 5 slots, begin through begin + 4
                        // min.
                        for (long time = beginTime; time < endTime; time = time + 60000) {
                            long finalTime = time;
                            // A reading matches a slot only when its time equals the slot to the
                            // millisecond, and the first match is used.
                            List<PowerStationStatusData> collect = powerStationStatusDataList.stream().filter(p -> p.getTime().getTime() == finalTime).collect(Collectors.toList());
                            Map<String, Object> map = new HashMap<>();
                            SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
                            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
                            if (collect.size() > 0){
                                PowerStationStatusData powerStationStatusData = collect.get(0);
                                map.put("ableValue", powerStationStatusData.getAbleValue());
                                map.put("theoryValue", powerStationStatusData.getTheoryValue());
                                map.put("realValue", powerStationStatusData.getRealValue());
                            }else {
                                // A slot with no matching reading gets "0" for able, theory and
                                // real values, so every slot produces a row.
                                map.put("ableValue", "0");
                                map.put("theoryValue", "0");
                                map.put("realValue", "0");
                            }
                            map.put("date", dateFormat.format(new Date(time)));
                            map.put("time", timeFormat.format(new Date(time)));
                            list.add(map);
                        }
                    }
                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext = getInformation(velocityContext);
                    velocityContext.put("vList",list);
                    velocityContext.put("sign",electricField.getSign());
                    velocityContext.put("netName",electricField.getNetSubstationName());

                    velocityContext.put("currentTime", DateFormatUtils.format(now,"yyyy-MM-dd_HH:mm")+":00");
                    // uploadTime is beginTime, and currentTime is the reference instant, both with
                    // :00 appended.
                    velocityContext.put("uploadTime", DateFormatUtils.format(beginTime,"yyyy-MM-dd_HH:mm")+":00");

                    StringWriter stringWriter = new StringWriter();
                    template.merge(velocityContext, stringWriter);

                    super.copyUploadFile(stringWriter, file, FileTypeEnum.E128.name(), null, date);
                }

            } catch (Exception e) {
                log.error("文件生成失败", e);
            }

        }else{
            log.error("理论功率上报模板不存在!");
        }
    }



    /** 新逆变器基础信息 */
    private void generateE129File(Date date){
        // E129 inverter base-information file from N_BASE_NBQ.vm. It lists each reportable
        // inverter's capacity and model with the station's coordinates.
        Template template = velocityEngine.getTemplate(vmsPath +"/N_BASE_NBQ.vm");
        if (template!=null){

            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date now = new Date();
            if(date!=null){
                now = date;
            }

            try {
                // beginTime is aligned on a 5-minute step from the reference time minus 5 minutes,
                // with the day-start fallback on ServiceException.
                Long beginTime = null;
                try {
                    //时间在开始时，取整点时刻
                    beginTime = DateMomentUtil.getMomentTime(now.getTime()-300000, 1, 300000L);
                } catch (ServiceException e) {
                    log.error("基础文件生成时刻步长错误", e);
                    beginTime = DateMomentUtil.getDayStartTime(now.getTime());
                }
                Long endTime = beginTime + 300000 - 1000L;
                String fileName = e52UploadFileRuleService.getFileNameRule(electricField, "E129", endTime+1000L);

                if(super.getFileName(fileName, "E129")) {

                    List<Map<String, String>> vList = new ArrayList<>();

                    // The inverter list comes from the service rather than the repository, and is
                    // then filtered by report flag.
                    List<InverterInfo> inverterInfoList = inverterInfoService.getAll();
                    List<InverterInfo> filterInverterInfoList = inverterInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());


                    DecimalFormat df = new DecimalFormat("0.00");
                    for (InverterInfo inverterInfo : filterInverterInfoList) {
                        Map<String, String> map = new HashMap<>();
                        map.put("name", inverterInfo.getName());
                        // Rated capacity is scaled by 0.001, so 500 gives 0.50.
                        map.put("ratedCapacity", df.format(inverterInfo.getCapacity().multiply(new BigDecimal(0.001))));
                        map.put("modelNumber", inverterInfo.getModelNumber());
                        // Every row repeats the station's coordinates, converted by DDtoDMS, or 无
                        // when the value is null.
                        map.put("longitude",electricField.getLongitude() ==null ? "无" :  DDtoDMS(electricField.getLongitude().doubleValue()));
                        map.put("latitude", electricField.getLatitude() ==null ? "无" :DDtoDMS(electricField.getLatitude().doubleValue()));
                        vList.add(map);

                    }

                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", vList);
                    velocityContext.put("sign",electricField.getSign());
                    // Station capacity is multiplied by 1000 and passed unformatted.
                    velocityContext.put("capacity", electricField.getCapacity().multiply(new BigDecimal(1000)));
                    velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000L,"yyyy-MM-dd_HH:mm:ss"));
                    StringWriter stringWriter = new StringWriter();
                    template.merge(velocityContext, stringWriter);

                    super.copyUploadFile(stringWriter, file, FileTypeEnum.E129.name(), null, date);

                }
            } catch (Exception e) {
                log.error("贵州新逆变器基础信息文件生成失败", e);
            }

        }else{
            log.error("贵州新逆变器基础信息上报模板不存在!");
        }
    }



    /** 新风机基础信息 */
    private void generateE130File(Date date){
        // E130 turbine base-information file from N_BASE_FJ.vm. It lists each reportable turbine's
        // capacity, model and its own coordinates.
        Template template = velocityEngine.getTemplate(vmsPath +"/N_BASE_FJ.vm");
        if (template!=null){

            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date now = new Date();
            if(date!=null){
                now = date;
            }

            try {
                // beginTime is aligned on a 5-minute step from the reference time minus 5 minutes,
                // with the day-start fallback on ServiceException.
                Long beginTime = null;
                try {
                    //时间在开始时，取整点时刻
                    beginTime = DateMomentUtil.getMomentTime(now.getTime()-300000, 1, 300000L);
                } catch (ServiceException e) {
                    log.error("单机文件生成时刻步长错误", e);
                    beginTime = DateMomentUtil.getDayStartTime(now.getTime());
                }
                Long endTime = beginTime + 300000 - 1000L;
                String fileName = e52UploadFileRuleService.getFileNameRule(electricField, "E130", endTime+1000L);

                if(super.getFileName(fileName, "E130")) {

                    List<Map<String, String>> vList = new ArrayList<>();

                    // The id-ordered finder makes the rows follow ascending turbine id.
                    List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoRepository.findAllByOrderByIdAsc();
                    List<WindTurbineInfo> filterWindInfoList = windTurbineInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());

                    DecimalFormat df = new DecimalFormat("0.00");
                    for (WindTurbineInfo windTurbineInfo : filterWindInfoList) {
                        Map<String, String> map = new HashMap<>();
                        map.put("name", windTurbineInfo.getName());
                        // Rated capacity is maxPower divided by 1000, so 2000 gives 2.00.
                        map.put("ratedCapacity", df.format(windTurbineInfo.getMaxPower().doubleValue()/1000));
                        map.put("modelNumber", windTurbineInfo.getModelNumber());
                        // Unlike E129, the coordinates are each turbine's own, converted by
                        // DDtoDMS, or 无 when null.
                        map.put("longitude",windTurbineInfo.getLongitude() == null ? "无" : DDtoDMS(windTurbineInfo.getLongitude()));
                        map.put("latitude",windTurbineInfo.getLatitude() == null ? "无" : DDtoDMS(windTurbineInfo.getLatitude()));
                        vList.add(map);

                    }

                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", vList);
                    velocityContext.put("sign",electricField.getSign());
                    velocityContext.put("capacity", electricField.getCapacity());
                    // currentTime and uploadTime are both the window end plus one second, with and
                    // without seconds.
                    velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000L,"yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L,"yyyy-MM-dd_HH:mm"));
                    StringWriter stringWriter = new StringWriter();
                    template.merge(velocityContext, stringWriter);

                    super.copyUploadFile(stringWriter, file, FileTypeEnum.E130.name(), null, date);

                }
            } catch (Exception e) {
                log.error("贵州新风机基础信息文件生成失败", e);
            }

        }else{
            log.error("贵州新风机基础信息上报模板不存在!");
        }
    }





    /** 中转短期上报 */
    private void generateE148File(Date date) {
        // E148 short-term file from ZZ_DQ.vm. It uses a window shifted 15 minutes later than E1,
        // and its rows carry no time key.
        Template template = velocityEngine.getTemplate(vmsPath +"/ZZ_DQ.vm");
        if(template!=null){
            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date now = new Date();
            if(date!=null){
                now = date;
            }

            // FILE_FORECAST_DAYS again sets the last day, defaulting to 3.
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");

            try {

                // Both bounds are 15 minutes later than in E1: from tomorrow's start + 15 min to
                // the last day's end + 15 min. The name is keyed to the shifted start.
                Long forecastBeginTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(now, 1).getTime()) + 15 * 60 * 1000;
                Long forecastEndTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(now, dqDays).getTime()) + 15 * 60 * 1000;
                //获取文件名
                String fileName = e52UploadFileRuleService.getFileNameRule(electricField, "E148", forecastBeginTime);
                if(super.getFileName(fileName, "E148")){
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(forecastBeginTime, forecastEndTime);
                    // Sorted by forecast time. The template gets values in order but no time per
                    // row.
                    forecastPowerShortTermHisList.sort(Comparator.comparing(ForecastPowerShortTermHis::getForecastTime));
                    DecimalFormat df = new DecimalFormat("0.00");
                    List<Map<String,Object>> list = new ArrayList<>();
                    for(int i = 0; i < forecastPowerShortTermHisList.size(); i++){
                        Map<String,Object> map = new HashMap<>();
                        map.put("openCapacity",forecastPowerShortTermHisList.get(i).getCapacity());
                        // Each row holds capacity and ableValue at two decimals, with no time.
                        map.put("forecastValueCorrectAfter", df.format(forecastPowerShortTermHisList.get(i).getAbleValue()));
                        list.add(i,map);

                    }

                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList",list);
                    velocityContext.put("sign",electricField.getSign());
                    velocityContext.put("gridCE", electricField.getGridCE());

                    // The header date and dashed time come from the shifted start.
                    velocityContext.put("date",DateFormatUtils.format(forecastBeginTime,"yyyy-MM-dd"));
                    velocityContext.put("time",DateFormatUtils.format(forecastBeginTime,"HH-mm-ss"));

                    StringWriter stringWriter = new StringWriter();
                    template.merge(velocityContext, stringWriter);

                    super.copyUploadFile(stringWriter, file, FileTypeEnum.E148.name(), null, date);



                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }

        }else{
            log.error("贵州中转短期模板不存在!");
        }

    }


    /** 中转超短期上报 */
    private void generateE149File(Date date) {
        // As in E2, the template path is resolved through ResourceUtils before the engine loads
        // it.
        File file = null;
        try {
            file = ResourceUtils.getFile(vmsPath + "/ZZ_CDQ.vm");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Template template = velocityEngine.getTemplate(file.getPath());

        if(template!=null){
            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
            Date now = new Date();
            if (date != null) {
                now = date;
                // For an explicit date, cdqUpMin becomes the next multiple of 15 above it, as in
                // E2 and E117.
                cdqUpMin = (cdqUpMin / 15 + 1) * 15;
            }
            try {
                //文件名规则为生成文件当前时刻整点时刻
                Long fileNameTime = DateMomentUtil.getMomentTime(now.getTime(), 1, 15 * 60 * 1000L);
                //超短期上报起始时刻为生成文件+15min
                Long beginTime = DateMomentUtil.getMomentTime(now.getTime() + 15 * 60 * 1000 +cdqUpMin*1000*60, 1, 15 * 60 * 1000L);
                // The name uses the reference time aligned on a 15-minute step, while the data
                // uses the reference time + 15 min + cdqUpMin aligned the same way. Clock 10:07
                // with cdqUpMin 0 aligns 10:07 for the name and 10:22 for the data. Neither
                // alignment has a local fallback.
                Long endTime = beginTime + cdqPoint * 15 * 60 * 1000 - 1000;


                //当前超短期上报不满一天
                // 获取文件名
                String fileName = e52UploadFileRuleService.getFileNameRule(electricField, "E149", fileNameTime);

                if (super.getFileName(fileName, "E149")) {

                    // The same ultra-short-term query and sort as E2, over cdqPoint slots.
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(beginTime, endTime);
                    forecastPowerUltraShortTermHisList.sort(Comparator.comparing(ForecastPowerUltraShortTermHis::getForecastTime));

                    DecimalFormat df = new DecimalFormat("0.00");
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (int i = 0; i < forecastPowerUltraShortTermHisList.size(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("openCapacity", forecastPowerUltraShortTermHisList.get(i).getCapacity());
                        // Rows carry capacity and ableValue at two decimals, with no time, as in
                        // E148.
                        map.put("forecastValueCorrectAfter", df.format(forecastPowerUltraShortTermHisList.get(i).getAbleValue()));
                        list.add(i, map);
                    }
                    FileOutputStream os = null;

                    File file1 = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("sign", electricField.getSign());
                    // The header uses fileNameTime, not the data start.
                    velocityContext.put("date", DateFormatUtils.format(fileNameTime,"yyyy-MM-dd"));
                    velocityContext.put("time",DateFormatUtils.format(fileNameTime,"HH-mm-ss"));


                    StringWriter stringWriter = new StringWriter();
                    template.merge(velocityContext, stringWriter);

                    super.copyUploadFile(stringWriter, file1, FileTypeEnum.E149.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }

        }else{
            log.error("中转超短期上报模板不存在!");
        }

    }



    /**
     * 中转站信息 ZZ-QXHJ-TYGZ
     *
     * @param date
     */
    private void generateE150File(Date date) {
        // E150 relay station and weather overview from ZZ-QXHJ-TYGZ.vm. It has the same data as
        // E118 and also passes sign.
        Template template = velocityEngine.getTemplate(vmsPath + "/ZZ-QXHJ-TYGZ.vm");
        if (template != null) {

            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date now = new Date();
            if (date != null) {
                now = date;
            }

            try {

                // Aligned on a 5-minute step directly from the reference time, with no offset and
                // no local fallback.
                Long beginTime = DateMomentUtil.getMomentTime(now.getTime(), 1, 5 * 60 * 1000L);
                Long endTime = beginTime + 5 * 60 * 1000 - 1000;

                String fileName = e52UploadFileRuleService.getFileNameRule(electricField, "E150", beginTime);

                if (super.getFileName(fileName, "E150")) {

                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.POWERSTATION);
                    Map<AbstractEquipmentInfo, Map<String, Object>> qMap = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.WEATHERSTATION);
                    // Prints the weather map as JSON to standard output on every run that passes
                    // the check.
                    System.out.println(JSON.toJSONString(qMap));

                    File file1 = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", map);
                    velocityContext.put("qInfo", qMap);
                    velocityContext.put("elName", electricField.getName());
                    velocityContext.put("netSubstationName", electricField.getNetSubstationName());
                    velocityContext.put("longitude", electricField.getLongitude());
                    velocityContext.put("latitude", electricField.getLatitude());

                    velocityContext.put("date", DateFormatUtils.format(beginTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(beginTime, "HH-mm-ss"));
                    // sign is the one context key this builder adds beyond the E118 set.
                    velocityContext.put("sign", electricField.getSign());
                    StringWriter stringWriter = new StringWriter();
                    template.merge(velocityContext, stringWriter);
                    this.copyUploadFile(stringWriter, file1, FileTypeEnum.E150.name(), null, date);
                }

            } catch (Exception e) {
                log.error("中转气象站", e);
            }

        } else {
            log.error("中转气象上报模板不存在!");
        }
    }


    /** 中转统计信息 */
    private void generateE151File(Date date) {
        // E151 relay summary from ZZ_TJXX.vm. It works like E54 but always counts inverters and
        // uses the station's own name.
        Template template = velocityEngine.getTemplate(vmsPath + "/ZZ_TJXX.vm");
        if (template != null) {

            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date now = new Date();
            if (date != null) {
                now = date;
            }

            try {

                // Aligned on a 15-minute step from the reference time. The result keys the name
                // and the header.
                Long beginTime = DateMomentUtil.getMomentTime(now.getTime(), 1, 15 * 60 * 1000L);

                String fileName = e52UploadFileRuleService.getFileNameRule(electricField, "E151", beginTime);

                if (super.getFileName(fileName, "E151")) {

                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.POWERSTATION);
                    File file1 = super.createTempFile(fileName);

                    // Counts all inverters regardless of station type or report flag.
                    List<InverterInfo> inverterInfos = inverterInfoService.getAll();
                    int size = inverterInfos.size();
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("elName", electricField.getName());
                    velocityContext.put("sign", electricField.getSign());
                    velocityContext.put("number", size);
                    velocityContext.put("capacity", electricField.getCapacity());
                    // Only the first map entry is read. A null value gives zeros, and an empty map
                    // throws from next(), which the outer catch logs.
                    if (map.entrySet().iterator().next().getValue() == null) {
                        velocityContext.put("dailyOutPut", 0);
                        velocityContext.put("reactivePower", 0);
                    } else {
                        velocityContext.put("dailyOutPut", map.entrySet().iterator().next().getValue().get("日发电量"));
                        velocityContext.put("reactivePower", map.entrySet().iterator().next().getValue().get("无功发电量"));
                    }

                    velocityContext.put("date", DateFormatUtils.format(beginTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(beginTime, "HH-mm-ss"));
                    StringWriter stringWriter = new StringWriter();
                    template.merge(velocityContext, stringWriter);
                    this.copyUploadFile(stringWriter, file1, FileTypeEnum.E151.name(), null, date);
                }

            } catch (Exception e) {
                log.error("中转统计信息文件生成失败", e);
            }

        } else {
            log.error("中转TJXX上报模板不存在!");
        }
    }


    /** 中转方阵信息 */
    private void generateE152File(Date date) {
        // E152 array file from ZZ_FZ.vm. It aligns on a 15-minute step and passes the real-time
        // inverter map under the net substation name.
        Template template = velocityEngine.getTemplate(vmsPath + "/ZZ_FZ.vm");
        if (template != null) {

            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date now = new Date();
            if (date != null) {
                now = date;
            }

            try {

                // Aligned on a 15-minute step from the reference time, with no offset and no local
                // fallback.
                Long beginTime = DateMomentUtil.getMomentTime(now.getTime(), 1, 15 * 60 * 1000L);
                Long endTime = beginTime + 15*60*1000 -1000;

                String fileName = e52UploadFileRuleService.getFileNameRule(electricField, "E152", beginTime);

                if (super.getFileName(fileName, "E152")) {

                    // One real-time call for INVERTER equipment. The whole map goes to the
                    // template as vList.
                    Map<AbstractEquipmentInfo, Map<String, Object>> map = getRealTimeDate4GenerateUploadFileService.getDate(EquipmentTypeEnum.INVERTER);
                    File file1 = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("elName", electricField.getNetSubstationName());
                    velocityContext.put("vList", map);
                    velocityContext.put("date", DateFormatUtils.format(beginTime, "yyyy-MM-dd"));
                    velocityContext.put("time", DateFormatUtils.format(beginTime, "HH-mm-ss"));
                    StringWriter stringWriter = new StringWriter();
                    template.merge(velocityContext, stringWriter);
                    this.copyUploadFile(stringWriter, file1, FileTypeEnum.E152.name(), null, date);
                }

            } catch (Exception e) {
                log.error("中转方阵文件生成失败", e);
            }

        } else {
            log.error("中转方阵上报模板不存在!");
        }
    }



    /**
     * Converts decimal degrees to a degree-minute-second string by splitting the decimal text at
     * the point. 106.5 gives degrees 106, then 0.5 × 60 = 30.0 gives minutes 30, then 0.0 × 60
     * gives seconds 0, so the result is 106°30′0″. Minutes and seconds are truncated, not rounded.
     * For a negative input the sign stays on the degrees part only.
     */
    private String DDtoDMS(Double d){
        String [] array = (String.valueOf(d)).split("[.]");
        String degrees = array[0];
        Double m = Double.parseDouble("0." + array[1]) * 60;
        String [] array1 = m.toString().split("[.]");
        String minutes = array1[0];
        Double s = Double.parseDouble("0."+array1[1])*60;
        String [] array2 = s.toString().split("[.]");
        String seconds = array2[0];

        return degrees+"°" + minutes +"′"+ seconds +"″";
    }


    /**
     * Splits the contact_information parameter on commas into dept, contacts, tel and mobile. Any
     * missing position becomes 无. String.split drops trailing empty fields, so "A,B" and "A,B,,"
     * both yield dept A, contacts B and 无 for tel and mobile.
     */
    private VelocityContext getInformation(VelocityContext velocityContext) {
        //从配置表取出 系统信息
        String information = super.getSysParameter("contact_information", "无,无,无,无");
        String[] split = information.split(",");


        velocityContext.put("dept", split.length > 0 ? split[0] : "无");
        velocityContext.put("contacts", split.length > 1 ? split[1] : "无");
        velocityContext.put("tel", split.length > 2 ? split[2] : "无");
        velocityContext.put("mobile", split.length > 3 ? split[3] : "无");

        return velocityContext;
    }





    /**
     * All collaborators arrive through this single constructor, so Spring injects them here. Each
     * final field is assigned exactly once.
     */
    public E52UploadFileService(VelocityEngine velocityEngine, ForecastPowerShortTermService forecastPowerShortTermService,
                                ForecastPowerUltraShortTermService forecastPowerUltraShortTermService,
                                NwpService nwpService,
                                WindTowerInfoRepository windTowerInfoRepository,
                                WindTowerStatusDataRepository windTowerStatusDataRepository,
                                WindTurbineInfoRepository windTurbineInfoRepository,
                                WindTurbineStatusDataRepository windTurbineStatusDataRepository,
                                PowerStationStatusDataRepository powerStationStatusDataRepository,
                                NwpRepository nwpRepository,
                                E52UploadFileRuleService e52UploadFileRuleService,
                                WeatherStationInfoRepository weatherStationInfoRepository,
                                WeatherStationStatusDataRepository weatherStationStatusDataRepository,
                                UploadFileChannelRepository uploadFileChannelRepository,
                                UploadFileLogRepository uploadFileLogRepository,
                                AccuracyPassRateRepository accuracyPassRateRepository,
                                GetRealTimeDate4GenerateUploadFileService getRealTimeDate4GenerateUploadFileService,
                                InverterInfoService inverterInfoService, WindTurbineInfoService windTurbineInfoService, InverterInfoRepository inverterInfoRepository) {
        this.velocityEngine = velocityEngine;
        this.forecastPowerShortTermService = forecastPowerShortTermService;
        this.forecastPowerUltraShortTermService = forecastPowerUltraShortTermService;
        this.nwpService = nwpService;
        this.windTowerInfoRepository = windTowerInfoRepository;
        this.windTowerStatusDataRepository = windTowerStatusDataRepository;
        this.windTurbineInfoRepository = windTurbineInfoRepository;
        this.windTurbineStatusDataRepository = windTurbineStatusDataRepository;
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.nwpRepository = nwpRepository;
        this.e52UploadFileRuleService = e52UploadFileRuleService;
        this.weatherStationInfoRepository = weatherStationInfoRepository;
        this.weatherStationStatusDataRepository = weatherStationStatusDataRepository;
        this.uploadFileChannelRepository = uploadFileChannelRepository;
        this.uploadFileLogRepository = uploadFileLogRepository;
        this.accuracyPassRateRepository = accuracyPassRateRepository;
        this.getRealTimeDate4GenerateUploadFileService = getRealTimeDate4GenerateUploadFileService;
        this.inverterInfoService = inverterInfoService;
        this.windTurbineInfoService = windTurbineInfoService;
        this.inverterInfoRepository = inverterInfoRepository;
    }

}

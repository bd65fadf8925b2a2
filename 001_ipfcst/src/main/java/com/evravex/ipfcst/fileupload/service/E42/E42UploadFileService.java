package com.evravex.ipfcst.fileupload.service.E42;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.repository.InverterStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.NwpRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTurbineInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTurbineStatusDataRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E42UploadFileRuleService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
import com.evravex.ipfcst.console.service.InverterInfoService;
import com.evravex.ipfcst.console.service.NwpService;
import com.evravex.ipfcst.dataexchange.service.EnvironmentDataAnyTimeGenerator;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;
import com.evravex.ipfcst.fileupload.util.FileUtil;
import com.evravex.ipfcst.common.core.util.NumberUtils;
import com.evravex.ipfcst.common.data.abst.equipmentinfo.AbstractEquipmentInfo;
import com.evravex.ipfcst.common.data.constant.enums.ElectricFieldTypeEnum;
import com.evravex.ipfcst.common.data.entity.InverterInfo;
import com.evravex.ipfcst.common.data.entity.InverterStatusData;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.entity.WindTurbineStatusData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.springframework.stereotype.Service;
import org.springframework.util.ResourceUtils;
import org.hibernate.service.spi.ServiceException;

/**
 * Builds the E42 upload files from Velocity templates under vmsPath/vms/E42. generateFile
 * dispatches on the type key, and each generator renders the station and forecast data into a temp
 * file and passes it to copyUploadFile.
 */
@Service
@Slf4j
@RequiredArgsConstructor
public class E42UploadFileService extends BaseUploadFileService implements IUploadFileService {

    /**
     * Resolved once when the bean is created, from FileUtil's resource base path. Both generators
     * prepend it to the template file names.
     */
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E42";
    private final VelocityEngine velocityEngine;
    private final ForecastPowerShortTermService forecastPowerShortTermService;
    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;
    private final NwpService nwpService;
    private final WindTowerInfoRepository windTowerInfoRepository;
    private final WindTowerStatusDataRepository windTowerStatusDataRepository;
    private final NwpRepository nwpRepository;
    private final E42UploadFileRuleService e42UploadFileRuleService;
    private final WeatherStationInfoRepository weatherStationInfoRepository;
    private final WeatherStationStatusDataRepository weatherStationStatusDataRepository;
    private final WindTurbineInfoRepository windTurbineInfoRepository;
    private final WindTurbineStatusDataRepository windTurbineStatusDataRepository;
    private final InverterInfoService inverterInfoService;
    private final InverterStatusDataRepository inverterStatusDataRepository;
    private final EnvironmentDataAnyTimeGenerator environmentDataAnyTimeGenerator;

    @Override
    public Map<String, String> getUploadFileType() {
        // Keys are the enum toString values that generateFile switches on, and values are the enum
        // messages. Adding a type here without a matching case in generateFile lists it but
        // generates nothing. Being a HashMap, the iteration order is not the insertion order.
        Map<String, String> uploadFileTypeMap = new HashMap<>();
        uploadFileTypeMap.put(FileTypeEnum.E1.toString(), FileTypeEnum.E1.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E2.toString(), FileTypeEnum.E2.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E5.toString(), FileTypeEnum.E5.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E6.toString(), FileTypeEnum.E6.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E7.toString(), FileTypeEnum.E7.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E8.toString(), FileTypeEnum.E8.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E84.toString(), FileTypeEnum.E84.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E9.toString(), FileTypeEnum.E9.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E48.toString(), FileTypeEnum.E48.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E62.toString(), FileTypeEnum.E62.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E63.toString(), FileTypeEnum.E63.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E64.toString(), FileTypeEnum.E64.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E65.toString(), FileTypeEnum.E65.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E66.toString(), FileTypeEnum.E66.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E67.toString(), FileTypeEnum.E67.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E68.toString(), FileTypeEnum.E68.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E69.toString(), FileTypeEnum.E69.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E70.toString(), FileTypeEnum.E70.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E71.toString(), FileTypeEnum.E71.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E72.toString(), FileTypeEnum.E72.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E73.toString(), FileTypeEnum.E73.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E74.toString(), FileTypeEnum.E74.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E75.toString(), FileTypeEnum.E75.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E92.toString(), FileTypeEnum.E92.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E93.toString(), FileTypeEnum.E93.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E94.toString(), FileTypeEnum.E94.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E95.toString(), FileTypeEnum.E95.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E96.toString(), FileTypeEnum.E96.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E97.toString(), FileTypeEnum.E97.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E98.toString(), FileTypeEnum.E98.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E99.toString(), FileTypeEnum.E99.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E100.toString(), FileTypeEnum.E100.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E101.toString(), FileTypeEnum.E101.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E102.toString(), FileTypeEnum.E102.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E103.toString(), FileTypeEnum.E103.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E104.toString(), FileTypeEnum.E104.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E120.toString(), FileTypeEnum.E120.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E121.toString(), FileTypeEnum.E121.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E141.toString(), FileTypeEnum.E141.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E142.toString(), FileTypeEnum.E142.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E143.toString(), FileTypeEnum.E143.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E174.toString(), FileTypeEnum.E174.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E175.toString(), FileTypeEnum.E175.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E176.toString(), FileTypeEnum.E176.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E177.toString(), FileTypeEnum.E177.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E178.toString(), FileTypeEnum.E178.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E179.toString(), FileTypeEnum.E179.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E180.toString(), FileTypeEnum.E180.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E181.toString(), FileTypeEnum.E181.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E182.toString(), FileTypeEnum.E182.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E183.toString(), FileTypeEnum.E183.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E184.toString(), FileTypeEnum.E184.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E185.toString(), FileTypeEnum.E185.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E186.toString(), FileTypeEnum.E186.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E187.toString(), FileTypeEnum.E187.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E188.toString(), FileTypeEnum.E188.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E189.toString(), FileTypeEnum.E189.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E225.toString(), FileTypeEnum.E225.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E226.toString(), FileTypeEnum.E226.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E227.toString(), FileTypeEnum.E227.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E228.toString(), FileTypeEnum.E228.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E229.toString(), FileTypeEnum.E229.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E230.toString(), FileTypeEnum.E230.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E231.toString(), FileTypeEnum.E231.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E232.toString(), FileTypeEnum.E232.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E233.toString(), FileTypeEnum.E233.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E234.toString(), FileTypeEnum.E234.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E235.toString(), FileTypeEnum.E235.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E237.toString(), FileTypeEnum.E237.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E238.toString(), FileTypeEnum.E238.getMessage());
        return uploadFileTypeMap;
    }

    @Override
    public void generateFile(String fileType, Date date) {
        // Any type not listed falls through to default and produces nothing, with no log entry.
        // Switching on a null fileType throws NullPointerException. Each case label must stay in
        // step with a key added in getUploadFileType.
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
            case "E8":
                generateE8File(date);
                break;
            case "E9":
                generateE9File(date);
                break;
            case "E48":
                generateE48File(date);
                break;
            case "E62":
                generateE62File(date);
                break;
            case "E63":
                generateE63File(date);
                break;
            case "E64":
                generateE64File(date);
                break;
            case "E65":
                generateE65File(date);
                break;
            case "E66":
                generateE66File(date);
                break;
            case "E84":
                generateE84File(date);
                break;
            case "E67":
                generateE67File(date);
                break;
            case "E68":
                generateE68File(date);
                break;
            case "E69":
                generateE69File(date);
                break;
            case "E70":
                generateE70File(date);
                break;
            case "E71":
                generateE71File(date);
                break;
            case "E72":
                generateE72File(date);
                break;
            case "E73":
                generateE73File(date);
                break;
            case "E74":
                generateE74File(date);
                break;
            case "E75":
                generateE75File(date);
                break;
            case "E92":
                generateE92File(date);
                break;
            case "E93":
                generateE93File(date);
                break;
            case "E94":
                generateE94File(date);
                break;
            case "E95":
                generateE95File(date);
                break;
            case "E96":
                generateE96File(date);
                break;
            case "E97":
                generateE97File(date);
                break;
            case "E98":
                generateE98File(date);
                break;
            case "E99":
                generateE99File(date);
                break;
            case "E100":
                generateE100File(date);
                break;
            case "E101":
                generateE101File(date);
                break;
            case "E102":
                generateE102File(date);
                break;
            case "E103":
                generateE103File(date);
                break;
            case "E104":
                generateE104File(date);
                break;
            case "E120":
                generateE120File(date);
                break;
            case "E121":
                generateE121File(date);
                break;
            case "E141":
                generateE141File(date);
                break;
            case "E142":
                generateE142File(date);
                break;
            case "E143":
                generateE143File(date);
                break;
            case "E174":
                generateE174File(date);
                break;
            case "E175":
                generateE175File(date);
                break;
            case "E176":
                generateE176File(date);
                break;
            case "E177":
                generateE177File(date);
                break;
            case "E178":
                generateE178File(date);
                break;
            case "E179":
                generateE179File(date);
                break;
            case "E180":
                generateE180File(date);
                break;
            case "E181":
                generateE181File(date);
                break;
            case "E182":
                generateE182File(date);
                break;
            case "E183":
                generateE183File(date);
                break;
            case "E184":
                generateE184File(date);
                break;
            case "E185":
                generateE185File(date);
                break;
            case "E186":
                generateE186File(date);
                break;
            case "E187":
                generateE187File(date);
                break;
            case "E188":
                generateE188File(date);
                break;
            case "E189":
                generateE189File(date);
                break;
            case "E225":
                generateE225File(date);
                break;
            case "E226":
                generateE226File(date);
                break;
            case "E227":
                generateE227File(date);
                break;
            case "E228":
                generateE228File(date);
                break;
            case "E229":
                generateE229File(date);
                break;
            case "E230":
                generateE230File(date);
                break;
            case "E231":
                generateE231File(date);
                break;
            case "E232":
                generateE232File(date);
                break;
            case "E233":
                generateE233File(date);
                break;
            case "E234":
                generateE234File(date);
                break;
            case "E235":
                generateE235File(date);
                break;
            case "E237":
                generateE237File(date);
                break;
            case "E238":
                generateE238File(date);
                break;
            default:
                break;
        }
    }

    /**
     * 省调D5000短期按时上报文件
     */
    private void generateE1File(Date date) {
        // The default short-term template. It may be replaced below depending on the station type.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ_SD.vm");
        if (template != null) {
            // D5000模板特殊化(生成D5000的E1短期文件)
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // A station type code of "1" switches to the _G variant of the short-term template.
            // Every other code keeps DQ_SD.vm.
            if (electricFieldInfo.getElectricFieldTypeEnum().getCode().toString().equals("1")) {
                template = velocityEngine.getTemplate(vmsPath + "/DQ_SD_G.vm");
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            // 按时上发的预测天数
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
            try {
                // 文件开始时间--明天00:00
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                // 文件结束时间--今天加N天23:59
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime());
                // 文件名规则
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E1", startTime);
                // 判断是否需要生成该文件
                if (getFileName(fileName, "E1")) {
                    // 获取预测数据
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(
                            startTime, endTime);
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    // vList holds whatever rows the service returns for the window. An empty list
                    // is still rendered and copied.
                    velocityContext.put("vList", forecastPowerShortTermHisList);
                    // efiLabel and sign both carry the station sign, so templates can use either
                    // name.
                    velocityContext.put("efiLabel", electricFieldInfo.getSign());
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    // backupA is set only for the short-term file, not for E2.
                    velocityContext.put("backupA", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // currentTime here is the generation moment (the given date or now). E2
                    // instead stamps currentTime with the window start.
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("uploadTime",
                            DateFormatUtils.format(startTime.longValue(), "yyyy-MM-dd") + "_00:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // The original date argument is passed on, not systemDate, so copyUploadFile
                    // receives null when the run is not for a given date.
                    super.copyUploadFile(writer, file, FileTypeEnum.E1.name(), null, date);
                }
            } catch (Exception e) {
                log.error("省调D5000短期文件生成失败", e);
            }
        } else {
            log.error("省调D5000短期上报模板不存在!");
        }
    }

    /**
     * 省调D5000超短期按时上报文件
     */
    private void generateE2File(Date date) {
        ElectricField electricFieldInfo = null;
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }
        File templateFile = null;
        try {
            templateFile = ResourceUtils.getFile(vmsPath + "/CDQ_SD.vm");
            // As in E1, a station type code of "1" selects the _G variant, here CDQ_SD_G.vm
            // instead of CDQ_SD.vm.
            if (electricFieldInfo.getElectricFieldTypeEnum().getCode().toString().equals("1")) {
                templateFile = ResourceUtils.getFile(vmsPath + "/CDQ_SD_G.vm");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // The template is loaded through the path of the resolved File, while E1 loads it by the
        // vmsPath name directly. The two methods therefore resolve templates differently.
        Template template = velocityEngine.getTemplate(templateFile.getPath());
        if (template != null) {
            // 上报的点数
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            // 上报的提前时间  分钟
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
            Date systemDate = new Date();
            if (date != null) {
                // When a date is given, the lead minutes are subtracted here and added back in the
                // start-time formula below, so they cancel. Example: date 10:07 with CDQ_UP_MIN 5
                // gives systemDate 10:02, and the moment input is 10:02 + 15 min + 5 min = 10:22,
                // the same as 10:07 + 15 min. Without a date, the current time is used unshifted,
                // so the lead minutes push the start later.
                systemDate = new Date(date.getTime() - cdqUpMin * 1000 * 60);
            }

            try {
                // 开始时间--下一个15分钟时刻
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 900000L + cdqUpMin * 1000 * 60, 1,
                        900000L);
                // 结束时间--开始时间加N个点减1秒
                Long endTime = startTime + (cdqPoint * 15 * 60 * 1000) - 1000L;

                // 文件名规则
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E2", startTime);
                // 判断是否需要生成该文件
                if (getFileName(fileName, "E2")) {
                    // 获取预测数据
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(
                            startTime, endTime);
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerUltraShortTermList);
                    velocityContext.put("efiLabel", electricFieldInfo.getSign());
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    velocityContext.put("currentTime",
                            DateFormatUtils.format(startTime.longValue(), "yyyy-MM-dd_HH:mm:ss"));
                    // uploadTime keeps the start's hour and minute, since the window begins on a
                    // quarter hour rather than at midnight.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime.longValue(), "yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // The raw date argument is passed on, not the shifted systemDate.
                    super.copyUploadFile(writer, file, FileTypeEnum.E2.name(), null, date);
                }
            } catch (Exception e) {
                log.error("省调D5000超短期文件生成失败", e);
            }
        } else {
            log.error("省调D5000超短期上报模板不存在!");
        }
    }


    /**
     * 生成NWP
     *
     * @param fileDate
     */
    private void generateE5File(Date fileDate) {
        Template template=velocityEngine.getTemplate(vmsPath+"/NWP72_SD.vm");
        if(template!=null){
            // If getElectricField throws, this stays null and is still used below. Any exception
            // that follows inside the outer try is caught and logged there, so no E5 file is
            // written.
            ElectricField electricFieldInfo=null;
            try {
                electricFieldInfo=super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败",e);
            }

            // The reference date is fileDate when one is given, otherwise the current time. Every
            // window and timestamp below derives from it.
            Date systemDate=new Date();
            if(fileDate!=null){
                systemDate=fileDate;
            }
            // Both values come from system parameters with string defaults. turbinH must equal one
            // of the heights in the switch below, or the hub columns are filled with -99.
            int fileNwpDays = super.getTranSysParameter("FILE_NWP_DAYS", "3");
            int turbinH = super.getTranSysParameter("HB_NWP72_TURBINH", "80");
            //上报明天的
            try {
                // The window starts at the beginning of the day after systemDate.
                Long startTime=DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate,1).getTime());
                // The window ends one second before the value getDayLastTime gives for day
                // systemDate + FILE_NWP_DAYS. With the default of 3 and a reference day D, it
                // covers D+1 through D+3.
                Long endTime=DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate,fileNwpDays).getTime())-1000;

                //获取文件名字
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E5", startTime);
                //校验名字
                boolean fileNameBool= getFileName(fileName, "E5");
                // If the name check returns false, no E5 file is written for this call.
                if(fileNameBool){

                    List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
                    // Formats numbers with two decimals and at least one integer digit, e.g. 0.5
                    // gives "0.50".
                    DecimalFormat df = new DecimalFormat("0.00");
                    VelocityContext velocityContext =new VelocityContext();
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime, endTime);
                    // Sorts the returned list in place so rows go to the template in forecast-time
                    // order.
                    nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    // Stations of type E1 get radiation columns. All other types get wind at fixed
                    // heights plus hub-height wind.
                    if(ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
                        for(int i=0; i < nwpDataList.size(); i++) {
                            Map<String,Object> map = new HashMap<String,Object>();
                            map.put("time", DateFormatUtils.format(nwpDataList.get(i).getPreTime(),"yyyy/MM/dd_HH:mm"));
                            // Global radiation is not stored. It is the float sum of direct and
                            // diffuse, e.g. 300.50 + 120.25 gives "420.75".
                            map.put("GlobalR", df.format(nwpDataList.get(i).getDirectRadiation().floatValue() + nwpDataList.get(i).getDiffuseRadiation().floatValue()));  //总辐射 (w/m2）
                            map.put("DirectR", df.format(nwpDataList.get(i).getDirectRadiation()));  //直接辐射(w/m2）
                            map.put("DiffuseR", df.format(nwpDataList.get(i).getDiffuseRadiation())); //散射辐射(w/m2）
                            map.put("t", df.format(nwpDataList.get(i).getT()));  //空气温度(摄氏度)
                            map.put("rh", df.format(nwpDataList.get(i).getRh())); //相对湿度%
                            map.put("p", df.format(nwpDataList.get(i).getPressure()));  //大气压力hPa
                            map.put("ws", df.format(nwpDataList.get(i).getWs10()));  //风速m/s
                            map.put("wd", df.format(nwpDataList.get(i).getWd10()));    //风向角°
                            list.add(map);
                        }
                    } else {
                        for(int i=0; i < nwpDataList.size(); i++) {
                            Map<String,Object> map = new HashMap<String,Object>();
                            map.put("time", DateFormatUtils.format(nwpDataList.get(i).getPreTime(),"yyyy/MM/dd_HH:mm"));
                            //各高度的风速，风向
                            map.put("ws10",df.format(nwpDataList.get(i).getWs10()));
                            map.put("wd10",df.format(nwpDataList.get(i).getWd10()));
                            map.put("ws30",df.format(nwpDataList.get(i).getWs30()));
                            map.put("wd30",df.format(nwpDataList.get(i).getWd30()));
                            map.put("ws100",df.format(nwpDataList.get(i).getWs100()));
                            map.put("wd100",df.format(nwpDataList.get(i).getWd100()));
                            map.put("ws170",df.format(nwpDataList.get(i).getWs170()));
                            map.put("wd170",df.format(nwpDataList.get(i).getWd170()));

                            map.put("t",df.format(nwpDataList.get(i).getT()));  //空气温度(摄氏度)
                            map.put("rh",df.format(nwpDataList.get(i).getRh())); //相对湿度%
                            map.put("ps",df.format(nwpDataList.get(i).getPressure()));  //大气压力hPa
                            // 轮毂高度对应的风速风向，未配置的高度填 -99
                            BigDecimal turbinWS = new BigDecimal(-99);
                            BigDecimal turbinWD = new BigDecimal(-99);
                            switch (turbinH){
                                case 10:
                                    turbinWS = nwpDataList.get(i).getWs10();
                                    turbinWD = nwpDataList.get(i).getWd10();
                                    break;
                                case 30:
                                    turbinWS = nwpDataList.get(i).getWs30();
                                    turbinWD = nwpDataList.get(i).getWd30();
                                    break;
                                case 50:
                                    turbinWS = nwpDataList.get(i).getWs50();
                                    turbinWD = nwpDataList.get(i).getWd50();
                                    break;
                                case 70:
                                    turbinWS = nwpDataList.get(i).getWs70();
                                    turbinWD = nwpDataList.get(i).getWd70();
                                    break;
                                case 80:
                                    turbinWS = nwpDataList.get(i).getWs80();
                                    turbinWD = nwpDataList.get(i).getWd80();
                                    break;
                                case 90:
                                    turbinWS = nwpDataList.get(i).getWs90();
                                    turbinWD = nwpDataList.get(i).getWd90();
                                    break;
                                case 100:
                                    turbinWS = nwpDataList.get(i).getWs100();
                                    turbinWD = nwpDataList.get(i).getWd100();
                                    break;
                                case 170:
                                    turbinWS = nwpDataList.get(i).getWs170();
                                    turbinWD = nwpDataList.get(i).getWd170();
                                    break;
                                default:
                                    break;
                            }
                            map.put("turbinWS",df.format(turbinWS));
                            map.put("turbinWD",df.format(turbinWD));
                            list.add(map);
                        }
                    }

                    // The temp file takes the name from the naming rule. copyUploadFile receives
                    // it together with the rendered text.
                    File file = super.createTempFile(fileName);
                    velocityContext.put("vList", list);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().toString());
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                    // The header always names the first forecast day at 00:00, not the current
                    // time.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // fileDate is passed on unchanged and may be null.
                    super.copyUploadFile(writer, file, FileTypeEnum.E5.name(), null,fileDate);
                }
            } catch (Exception e) {
                log.error("72NWP省调D5000文件生成失败",e);
            }
        }else{
            log.error("72NWP省调D5000上报模板不存在!");
        }
    }


    /**
     * 生成气象信息
     *
     * @param fileDate
     */
    private void generateE6File(Date fileDate) {
        Template template = velocityEngine.getTemplate(vmsPath + "/QXZ_SD.vm");
        if (template != null) {
            ElectricField electricFieldInfo=null;
            try {
                electricFieldInfo=super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败",e);
            }

            Date systemDate=new Date();
            if(fileDate!=null){
                systemDate=fileDate;
            }
            try {

                Long startTime;
                try {
                    // Aligns systemDate minus 5 minutes (300000 ms) to a 5-minute step, so the
                    // file describes the slot just before the reference time.
                    startTime=DateMomentUtil.getMomentTime((systemDate.getTime()- 300000L),1, 300000L);
                } catch (Exception e) {
                    log.error("气象站文件生成时刻步长错误",e);
                    // If alignment fails, the slot falls back to the start of the reference day.
                    startTime=DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // The slot ends one second before the next step. A slot starting at 10:05:00 ends
                // at 10:09:59, and endTime + 1000 gives 10:10:00.
                Long endTime=(startTime+ 300000L)-1000;

                //获取文件名字
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E6", endTime+1000);
                //校验名字
                boolean fileNameBool= getFileName(fileName, "E6");
                if(fileNameBool){

                    List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoRepository.findAll();
                    // Only stations flagged for reporting are considered.
                    List<WeatherStationInfo> weatherStationInfos = weatherStationInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    //只有要上报的情况下才进行以下步骤
                    if(!weatherStationInfos.isEmpty()){
                        // Only the first reporting station in findAll order is used, even when
                        // several are flagged.
                        Integer uploadWeatherStationId = weatherStationInfos.get(0).getId();
                        WeatherStationStatusData weatherStationStatusData = super.getWeatherStationStatusData(uploadWeatherStationId);
                        DecimalFormat df = new DecimalFormat("0.00");
                        BigDecimal globalR;
                        BigDecimal directR;
                        BigDecimal diffuseR;
                        BigDecimal airT;
                        BigDecimal p;
                        BigDecimal rh;
                        BigDecimal cellT;
                        BigDecimal ws;
                        BigDecimal wd;
                        // Without status data, each value is drawn at random from a fixed range:
                        // global 500–1000, direct 400–500, air temperature 8–12, pressure
                        // 800–1000, humidity 30–40, cell temperature 4–30, wind speed 1–10,
                        // direction 200–300.
                        if(weatherStationStatusData == null){
                            globalR = new BigDecimal(df.format((Math.random() * 500 + 500)));
                            directR = new BigDecimal(df.format((Math.random() * 100 + 400)));
                            // Diffuse is derived so that direct plus diffuse equals global, e.g.
                            // 812.34 − 456.78 = 355.56.
                            diffuseR = globalR.subtract(directR);
                            airT = new BigDecimal(df.format((Math.random() * 4 + 8)));
                            p = new BigDecimal(df.format((Math.random() * 200 + 800)));
                            rh = new BigDecimal(df.format((Math.random() * 10 + 30)));
                            cellT = new BigDecimal(df.format((Math.random() * 26 + 4)));
                            ws = new BigDecimal(df.format((Math.random() * 9 + 1)));
                            wd = new BigDecimal(df.format((Math.random() * 100 + 200)));
                        }else {
                            //获取气象站实测数据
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
                        VelocityContext velocityContext =new VelocityContext();
                        velocityContext.put("globalR", globalR);  //总辐射 (w/m2）
                        velocityContext.put("directR", directR);  //直接辐射(w/m2）
                        velocityContext.put("diffuseR", diffuseR); //散射辐射(w/m2）
                        velocityContext.put("airT", airT);  //空气温度(摄氏度)
                        velocityContext.put("p", p);  //大气压力hPa
                        velocityContext.put("rh", rh); //相对湿度%
                        velocityContext.put("cellT", cellT); //组件温度(摄氏度)
                        velocityContext.put("ws", ws);  //风速m/s
                        velocityContext.put("wd", wd);  //风向角°

                        velocityContext.put("sign", electricFieldInfo.getSign());
                        // currentTime is the slot end with seconds fixed at ":00", not the actual
                        // generation time.
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime+1000, "yyyy-MM-dd_HH:mm")+":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime+1000, "yyyy-MM-dd_HH:mm"));

                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E6.name(), null,fileDate);
                    }else {
                        log.info("没有上报的气象站,不能生成文件！");
                    }
                }
            } catch (Exception e){
                log.error("气象站文件生成失败",e);
            }
        }else{
            log.error("气象站上报模板不存在!");
        }
    }


    /**
     * Writes the E7 wind tower file from the first reporting tower. When that tower has no status
     * data, NWP values plus random offsets are written instead.
     */
    private void generateE7File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/CFT_SD.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                // A failed station lookup is only logged, and electricFieldInfo stays null.
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            // A non-null date makes the file for that moment instead of now.
            if (date != null) {
                systemDate = date;
            }
            try {
                Long startTime;
                try {
                    // The period ends one second before startTime + 5 min and is stamped at
                    // startTime + 5 min. If startTime is 10:00:00, endTime is 10:04:59 and the
                    // file time is 10:05:00.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000L, 1, 5 * 60 * 1000L);
                } catch (Exception e) {
                    log.error("测风塔文件生成时刻步长错误", e);
                    // If the moment cannot be computed, the start of the day is used so that a
                    // file can still be named and written.
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime + 5 * 60 * 1000L - 1000L;

                // The name is keyed on endTime + 1000, the same instant written as currentTime and
                // uploadTime.
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E7", endTime + 1000L);
                // Nothing is generated unless getFileName returns true, and nothing is logged in
                // that case.
                if (getFileName(fileName, "E7")) {
                    List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                    List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream()
                            .filter(w -> w.getReport())
                            .collect(Collectors.toList());
                    if (!filterWindTowerInfoList.isEmpty()) {
                        // Only the first reporting tower, in findAll order, is used, even when
                        // several are flagged.
                        Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId();
                        WindTowerStatusData windTowerStatusData = super.getWindTowerStatusData(uploadWindTowerId);
                        DecimalFormat df = new DecimalFormat("0.00");
                        // 数据封装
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
                        BigDecimal t8 = new BigDecimal(0);
                        BigDecimal p8 = new BigDecimal(0);
                        BigDecimal rh8 = new BigDecimal(0);

                        // 这里需要判断传过来的数据是否为空，如果为空就要拿NWP数据,并加上随机值
                        if (windTowerStatusData == null) {
                            Long nwpTime;
                            try {
                                // NWP rows are matched on a 15-minute moment, not on the 5-minute
                                // period used for the file.
                                nwpTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000L);
                            } catch (Exception e) {
                                log.error("获取nwp时刻步长错误", e);
                                nwpTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                            }
                            // The same value at both ends of the range means only a row at exactly
                            // nwpTime is returned.
                            List<Nwp> nwpList = nwpRepository.findByPreTimeBetween(nwpTime, nwpTime);
                            // With no matching NWP row, each value is just its random offset added
                            // to zero.
                            if (nwpList.size() > 0) {
                                Nwp nwpData = nwpList.get(0);
                                ws10 = nwpData.getWs10();
                                wd10 = nwpData.getWd10();
                                ws30 = nwpData.getWs30();
                                wd30 = nwpData.getWd30();
                                ws50 = nwpData.getWs50();
                                wd50 = nwpData.getWd50();
                                ws70 = nwpData.getWs70();
                                wd70 = nwpData.getWd70();
                                // No hub-height NWP field is read here, so hub height takes the 70
                                // m values.
                                wsHubHeight = nwpData.getWs70();
                                wdHubHeight = nwpData.getWd70();
                                rh8 = nwpData.getRh();
                                t8 = nwpData.getT();
                                p8 = nwpData.getPressure();
                            }
                            // Math.random() is in [0, 1), so this offset is about 1 to 5 after
                            // two-decimal formatting. For example, 0.5 gives 3.00. Each following
                            // offset uses its own spread and base in the same way.
                            BigDecimal ws10RandomValue = new BigDecimal(df.format(Math.random() * 4 + 1));
                            ws10 = ws10.add(ws10RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal wd10RandomValue = new BigDecimal(df.format(Math.random() * 20 + 40));
                            wd10 = wd10.add(wd10RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal ws30RandomValue = new BigDecimal(df.format(Math.random() * 4 + 6));
                            ws30 = ws30.add(ws30RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal wd30RandomValue = new BigDecimal(df.format(Math.random() * 20 + 70));
                            wd30 = wd30.add(wd30RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal ws50RandomValue = new BigDecimal(df.format(Math.random() * 4 + 16));
                            ws50 = ws50.add(ws50RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal wd50RandomValue = new BigDecimal(df.format(Math.random() * 20 + 130));
                            wd50 = wd50.add(wd50RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal ws70RandomValue = new BigDecimal(df.format(Math.random() * 4 + 31));
                            ws70 = ws70.add(ws70RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal wd70RandomValue = new BigDecimal(df.format(Math.random() * 20 + 220));
                            wd70 = wd70.add(wd70RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal wsRandomValue = new BigDecimal(df.format(Math.random() * 4 + 70));
                            wsHubHeight = wsHubHeight.add(wsRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal wdRandomValue = new BigDecimal(df.format(Math.random() * 20 + 250));
                            wdHubHeight = wdHubHeight.add(wdRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal rhRandomValue = new BigDecimal(df.format(Math.random() * 10 + 50));
                            rh8 = rh8.add(rhRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal tRandomValue = new BigDecimal(df.format(Math.random() * 15 + 20));
                            t8 = t8.add(rhRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal paRandomValue = new BigDecimal(df.format(Math.random() * 15 + 75));
                            p8 = p8.add(paRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                        } else {
                            // 如果数据不为空则直接将数据赋值
                            ws10 = windTowerStatusData.getWsInst10();
                            wd10 = windTowerStatusData.getWdInst10();
                            ws30 = windTowerStatusData.getWsInst30();
                            wd30 = windTowerStatusData.getWdInst30();
                            ws50 = windTowerStatusData.getWsInst50();
                            wd50 = windTowerStatusData.getWdInst50();
                            ws70 = windTowerStatusData.getWsInst70();
                            wd70 = windTowerStatusData.getWdInst70();
                            // Measured values are used unchanged, with no offsets, and hub height
                            // comes from the tower's own hub-height fields.
                            wsHubHeight = windTowerStatusData.getWsInstHubHeight();
                            wdHubHeight = windTowerStatusData.getWdInstHubHeight();
                            t8 = windTowerStatusData.getTInst();
                            p8 = windTowerStatusData.getPaInst();
                            rh8 = windTowerStatusData.getRhInst();
                        }

                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        // If the station lookup failed, the exception raised here ends in the
                        // outer catch, and no file is written.
                        velocityContext.put("efiLabel", electricFieldInfo.getSign());
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000L
                                , "yyyy-MM-dd_HH:mm:ss"));
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L
                                , "yyyy-MM-dd_HH:mm"));
                        // wsInst10
                        velocityContext.put("WS_10", ws10);
                        // wdInst10
                        velocityContext.put("WD_10", wd10.divideAndRemainder(new BigDecimal(360))[1]);
                        // wsInst30
                        velocityContext.put("WS_30", ws30);
                        // wdInst30
                        velocityContext.put("WD_30", wd30.divideAndRemainder(new BigDecimal(360))[1]);
                        // wsInst50
                        velocityContext.put("WS_50", ws50);
                        // wdInst50
                        velocityContext.put("WD_50", wd50.divideAndRemainder(new BigDecimal(360))[1]);
                        // wsInst70
                        velocityContext.put("WS_70", ws70);
                        // wdInst70
                        velocityContext.put("WD_70", wd70.divideAndRemainder(new BigDecimal(360))[1]);
                        // 轮毂高度
                        velocityContext.put("WS_HubHeight", wsHubHeight);
                        // Like each direction above, this is reduced modulo 360 by taking the
                        // remainder: 410.25 becomes 50.25. BigDecimal's remainder keeps the
                        // dividend's sign, so a negative value stays negative.
                        velocityContext.put("WD_HubHeight", wdHubHeight.divideAndRemainder(new BigDecimal(360))[1]);
                        velocityContext.put("T_8", t8);
                        velocityContext.put("P_8", p8);
                        velocityContext.put("RH_8", rh8);
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        // The caller's date is passed on as given, which may be null, not
                        // systemDate.
                        super.copyUploadFile(writer, file, FileTypeEnum.E7.name(), null, date);
                    } else {
                        log.info("没有上报的测风塔,不能生成文件！");
                    }
                }
            } catch (Exception e) {
                log.error("省调D5000测风塔文件生成失败", e);
            }

        } else {
            log.error("省调D5000测风塔上报模板不存在!");
        }
    }

    /**
     * 生成逆变器数据文件
     */
    private void generateE84File(Date date) {
        // Template lookup happens on every call. A null template only logs an error.
        Template template = velocityEngine.getTemplate(vmsPath + "/DDNBQ.vm");
        if (template != null) {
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
                Long startTime;
                try {
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000L, 1, 5 * 60 * 1000L);
                } catch (ServiceException e) {
                    log.error("逆变器文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime + 5 * 60 * 1000L - 1000L;

                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E84", endTime + 1000L);
                if (getFileName(fileName, "E84")) {
                    List<Map<String, String>> dtaInverterInfoList;
                    dtaInverterInfoList = new ArrayList<>();

                    List<InverterInfo> inverterInfos = inverterInfoService.getAll();
                    List<InverterInfo> filterInverterInfoList = inverterInfos.stream()
                            .filter(w -> w.getReport())
                            .collect(Collectors.toList());
                    // With no reporting inverter, no file is written and the case is only logged.
                    if (filterInverterInfoList.size() > 0) {
                        List<Map<String, String>> dtaInverterList = new ArrayList<>();
                        Map<String, String> map;
                        // One map per reporting inverter, in getAll order. Every value is stored
                        // as a string for the template.
                        for (InverterInfo inverterInfo : filterInverterInfoList) {
                            map = new HashMap<>();
                            map.put("name", inverterInfo.getName());
                            InverterStatusData inverterStatusData = super.getInverterStatusData(inverterInfo.getId());
                            DecimalFormat df = new DecimalFormat("0.00");
                            if (inverterStatusData != null) {
                                // -99 is mapped to 0. Otherwise power is divided by 1000, which
                                // always gives an exact result, so divide needs no rounding mode:
                                // 2500 becomes 2.5 and is formatted as "2.50".
                                map.put("NbqActivePower", df.format(inverterStatusData.getActivePower().compareTo(new BigDecimal(-99)) == 0
                                        ? 0 : inverterStatusData.getActivePower().divide(new BigDecimal(1000))));
                                map.put("NbqReActivePower", df.format(inverterStatusData.getReactivePower().compareTo(new BigDecimal(-99)) == 0
                                        ? 0 : inverterStatusData.getReactivePower().divide(new BigDecimal(1000))));
                                // Voltage and current are formatted as read, with no scaling. Only
                                // -99 is mapped to 0.
                                map.put("Voltage", df.format(inverterStatusData.getVoltage().compareTo(new BigDecimal(-99)) == 0
                                        ? 0 : inverterStatusData.getVoltage()));
                                map.put("GalvanicCurrent", df.format(inverterStatusData.getElectricalCurrent().compareTo(new BigDecimal(-99)) == 0
                                        ? 0 : inverterStatusData.getElectricalCurrent()));
                                // Status is decided from the formatted string, so power that
                                // rounds to "0.00" counts as not running. For example, 4 gives
                                // 0.004, which is written as "0.00", so the status is 2.
                                BigDecimal bd = new BigDecimal(map.get("NbqActivePower"));
                                if (bd.compareTo(new BigDecimal(0)) == 1) {
                                    // E84 writes "0" for running, while E8 writes "1". Both write
                                    // "2" for standby.
                                    map.put("status", "0"); //启动运行状态
                                } else {
                                    map.put("status", "2"); // 静止备用状态
                                }
                            } else {
                                // Without status data the inverter is reported as standby with
                                // every value "0".
                                map.put("status", "2"); // 静止备用状态
                                map.put("NbqActivePower", "0");
                                map.put("NbqReActivePower", "0");
                                map.put("Voltage", "0");
                                map.put("GalvanicCurrent", "0");
                            }
                            dtaInverterList.add(map);
                        }

                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("vList", dtaInverterList);
                        // E84 fills netSubstationName from the station sign. E8 uses
                        // getNetSubstationName and passes the sign separately.
                        velocityContext.put("netSubstationName", electricFieldInfo.getSign());
                        velocityContext.put("capacity", electricFieldInfo.getCapacity());
                        // Only hours and minutes come from the timestamp. The seconds are always
                        // written as a literal ":00".
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000L
                                , "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L
                                , "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E84.name(), null, date);
                    } else {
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
     * 逆变器功率
     */
    private void generateE8File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/NBQ_SD.vm");
        if (template != null) {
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
                Long startTime;
                try {
                    // As in E84, only ServiceException falls back to the start of the day.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000L, 1, 5 * 60 * 1000L);
                } catch (ServiceException e) {
                    log.error("逆变器文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime + 5 * 60 * 1000L - 1000L;

                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E8", endTime + 1000L);
                if (getFileName(fileName, "E8")) {
                    List<Map<String, String>> dtaInverterInfoList;
                    dtaInverterInfoList = new ArrayList<>();

                    List<InverterInfo> inverterInfos = inverterInfoService.getAll();
                    List<InverterInfo> filterInverterInfoList = inverterInfos.stream()
                            .filter(w -> w.getReport())
                            .collect(Collectors.toList());
                    if (filterInverterInfoList.size() > 0) {
                        List<Map<String, String>> dtaInverterList = new ArrayList<>();
                        Map<String, String> map;
                        for (InverterInfo inverterInfo : filterInverterInfoList) {
                            map = new HashMap<>();
                            map.put("name", inverterInfo.getName());
                            // The groupSeries flag becomes "1" or "0" for the template.
                            map.put("groupSeries", inverterInfo.getGroupSeries() ? "1" : "0");
                            InverterStatusData inverterStatusData = super.getInverterStatusData(inverterInfo.getId());
                            DecimalFormat df = new DecimalFormat("0.00");
                            if (inverterStatusData != null) {
                                map.put("NbqActivePower", df.format(inverterStatusData.getActivePower().compareTo(new BigDecimal(-99)) == 0
                                        ? 0 : inverterStatusData.getActivePower().divide(new BigDecimal(1000))));
                                map.put("NbqReActivePower", df.format(inverterStatusData.getReactivePower().compareTo(new BigDecimal(-99)) == 0
                                        ? 0 : inverterStatusData.getReactivePower().divide(new BigDecimal(1000))));
                                map.put("Voltage", df.format(inverterStatusData.getVoltage().compareTo(new BigDecimal(-99)) == 0
                                        ? 0 : inverterStatusData.getVoltage()));
                                map.put("GalvanicCurrent", df.format(inverterStatusData.getElectricalCurrent().compareTo(new BigDecimal(-99)) == 0
                                        ? 0 : inverterStatusData.getElectricalCurrent()));
                                // Status comes from the rounded, formatted power, so anything at
                                // or below "0.00" is standby.
                                BigDecimal bd = new BigDecimal(map.get("NbqActivePower"));
                                if (bd.compareTo(new BigDecimal(0)) == 1) {
                                    map.put("status", "1"); //启动运行状态
                                } else {
                                    map.put("status", "2"); // 静止备用状态
                                }
                            } else {
                                map.put("status", "2"); // 静止备用状态
                                map.put("NbqActivePower", "0");
                                map.put("NbqReActivePower", "0");
                                map.put("Voltage", "0");
                                map.put("GalvanicCurrent", "0");
                            }
                            dtaInverterList.add(map);
                        }

                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("vList", dtaInverterList);
                        // Station name, capacity and sign all come from the station record, so a
                        // failed lookup ends in the outer catch.
                        velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                        velocityContext.put("capacity", electricFieldInfo.getCapacity());
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000L
                                , "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L
                                , "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E8.name(), null, date);
                    } else {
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
     * Writes the E9 turbine base information file for the five-minute step before date, or before
     * now when date is null.
     */
    private void generateE9File(Date date) {

        // 从一级目录开始查找
        Template template = velocityEngine.getTemplate(vmsPath+"/FJ_BASE.vm");

        if(template != null) {
            // 场站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            // A supplied date replaces the clock, so the file for an earlier moment can be
            // rebuilt. The same date is passed on to copyUploadFile.
            Date systemDate = new Date(); // 系统日期
            if(date != null) {
                systemDate = date;
            }

            try {
                Long startTime = null;
                try {
                    // 计算时次 五分钟
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);

                } catch (ServiceException e) {
                    log.error("风机基础信息文件生成时刻步长错误", e);
                    // If the step cannot be computed, the window starts at midnight of systemDate,
                    // so the name and stamps fall at 00:05:00.
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                // The window is five minutes long and ends one second before the next step. From a
                // 10:05:00 start, endTime is 10:09:59, and endTime + 1000 is 10:10:00, the stamp
                // used for the file name and the times.
                Long endTime = startTime + 300000L - 1000L;

                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E9", endTime + 1000L);

                // 查看当前数据库表中是否存在该文件(正确文件、格式错误文件、失败文件)
                if(getFileName(fileName, FileTypeEnum.E9.name())) {

                    // One map per turbine. The keys are read by name in FJ_BASE.vm, so renaming a
                    // key means changing the template too.
                    List<Map<String, String>> vList = new ArrayList<>();

                    // 所有的风机基础信息
                    List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoRepository.findAllByOrderByIdAsc();

                    // 过滤出待上报的风机
                    List<WindTurbineInfo> filterWindInfoList = windTurbineInfoList.stream().filter(w->w.getReport()).collect(Collectors.toList());

                    // 按风机基础信息的id升序排列
                    filterWindInfoList.sort(Comparator.comparing(AbstractEquipmentInfo::getId));

                    DecimalFormat df = new DecimalFormat("0.00");

                    Double cap = 0.0d;
                    int index = 0;
                    String name="";
                    for(WindTurbineInfo windTurbineInfo:filterWindInfoList) {

                        // 风机位置号码
                        ++index;
                        // Position numbers start at 1 and are padded to two digits: 1 becomes
                        // "01", 9 becomes "09", and 10 stays "10". From 100 on, the numbers grow
                        // to three digits. They count only reported turbines in id order, not
                        // turbine ids.
                        if (index < 10){
                            name = "0" + String.valueOf(index);
                        }else{
                            name = String.valueOf(index);
                        }

                        Map<String, String> map = new HashMap<>();
                        map.put("name",name);
                        // For example, 1500 kW is written as "1.50".
                        map.put("maxPower",df.format(windTurbineInfo.getMaxPower()/ 1000d));    // MaxPower原始单位kW,需要转成MW
                        map.put("modelNumber",windTurbineInfo.getModelNumber());
                        // A missing coordinate is written as "无". Otherwise the decimal degrees
                        // pass through DDtoDMS.
                        map.put("longitude", windTurbineInfo.getLongitude() == null ? "无":DDtoDMS(windTurbineInfo.getLongitude()));
                        map.put("latitude",windTurbineInfo.getLatitude() == null ? "无":DDtoDMS(windTurbineInfo.getLatitude()));
                        // The sample flag is written as "1" when true and "0" otherwise.
                        map.put("sample",windTurbineInfo.getSample() ? "1":"0");
                        vList.add(map);

                        // 单位装机容量 kW  ===》MW
                        cap = cap + windTurbineInfo.getMaxPower()/ 1000d;
                    }

                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();

                    velocityContext.put("vList",vList);

                    velocityContext.put("sign",electricFieldInfo.getSign());        // 场站标识
                    velocityContext.put("capacity",df.format(cap));                 // 容量

                    // Both stamps mark the end of the window: currentTime to the second,
                    // uploadTime to the minute.
                    velocityContext.put("currentTime",DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("uploadTime",DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm"));

                    StringWriter writer = new StringWriter();

                    template.merge(velocityContext, writer);

                    super.copyUploadFile(writer, file, FileTypeEnum.E9.name(), null, date);
                }

            } catch (Exception e) {
                log.error("省调D5000风机基础信息文件生成失败", e);
            }
        }else{
            log.error("省调D5000风机基础信息上报模板不存在!");
        }
    }

    /**
     * Writes the E48 per-turbine status file for the same five-minute step as E9.
     */
    private void generateE48File(Date date) {

        // 从一级目录开始查找
        Template template = velocityEngine.getTemplate(vmsPath+"/DJ_SD.vm");

        if (template != null) {

            // 场站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date systemDate = new Date(); // 系统日期
            if(date != null) {
                systemDate = date;
            }

            try {
                Long startTime = null;
                try {
                    // 计算时次 五分钟
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);

                } catch (ServiceException e) {
                    log.error("单机文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                Long endTime = startTime + 300000L - 1000L;

                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E48", endTime + 1000L);

                // 查看当前数据库表中是否存在该文件(正确文件、格式错误文件、失败文件)
                if(getFileName(fileName, FileTypeEnum.E48.name())) {

                    List<Map<String, String>> vList = new ArrayList<>();

                    // 所有的风机基础信息
                    List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoRepository.findAllByOrderByIdAsc();

                    // 过滤出待上报的风机
                    List<WindTurbineInfo> filterWindInfoList = windTurbineInfoList.stream().filter(w->w.getReport()).collect(Collectors.toList());

                    // 按风机基础信息的id升序排列
                    filterWindInfoList.sort(Comparator.comparing(AbstractEquipmentInfo::getId));

                    DecimalFormat df = new DecimalFormat("0.00");

                    // 导入位置号
                    int index =0;
                    String name="";
                    // flag matches the "0.00" that df gives for zero, so forced zero powers look
                    // the same as measured ones.
                    String flag = "0.00";

                    for(WindTurbineInfo windTurbineInfo:filterWindInfoList) {

                        // 查询风机状态信息
                        WindTurbineStatusData windTurbineStatusData = super.getWindTurbineStatusData(windTurbineInfo.getId());

                        if(windTurbineStatusData != null) {

                            // 风机位置号码
                            ++index;
                            if (index < 10){
                                name = "0" + String.valueOf(index);
                            }else{
                                name = String.valueOf(index);
                            }

                            // The keys are read by name in DJ_SD.vm, and every branch below fills
                            // the same eight keys.
                            Map<String, String> map = new HashMap<>();

                            // 风机状态：0-启动运行，1-待机，2-停机
                            if (windTurbineStatusData.getStatus() == 0){

                                map.put("name",name);
                                map.put("GalvanicCurrent", df.format(windTurbineStatusData.getElectricalCurrent()));
                                map.put("Voltage",df.format(windTurbineStatusData.getVoltage()));
                                map.put("ws",df.format(windTurbineStatusData.getWs()));
                                map.put("wd",df.format(windTurbineStatusData.getWd()));
                                map.put("NbqActivePower",df.format(windTurbineStatusData.getActivePower()));
                                map.put("NbqReActivePower",df.format(windTurbineStatusData.getReactivePower()));
                                map.put("status","1");  // 启动运行固定为1
                                vList.add(map);
                                // 停机：有功为0
                            }else if(windTurbineStatusData.getStatus() == 2) {
                                map.put("name",name);
                                map.put("GalvanicCurrent",df.format(windTurbineStatusData.getElectricalCurrent()));
                                map.put("Voltage",df.format(windTurbineStatusData.getVoltage()));
                                map.put("ws",df.format(windTurbineStatusData.getWs()));
                                map.put("wd",df.format(windTurbineStatusData.getWd()));
                                map.put("NbqActivePower",flag);
                                map.put("NbqReActivePower",df.format(windTurbineStatusData.getReactivePower()));
                                map.put("status",windTurbineStatusData.getStatus() + "");
                                vList.add(map);

                                // 待机：有功、无功为0
                            }else if(windTurbineStatusData.getStatus() == 1) {

                                map.put("name",name);
                                map.put("GalvanicCurrent",df.format(windTurbineStatusData.getElectricalCurrent()));
                                map.put("Voltage",df.format(windTurbineStatusData.getVoltage()));
                                map.put("ws",df.format(windTurbineStatusData.getWs()));
                                map.put("wd",df.format(windTurbineStatusData.getWd()));
                                map.put("NbqActivePower",flag);
                                map.put("NbqReActivePower",flag);
                                map.put("status","0"); // 正常待机 为0
                                vList.add(map);


                            }else{
                                // 当机组状态 值不是 0,1,2的时候 发送默认值
                                map.put("name", name);
                                map.put("GalvanicCurrent", "0.00");
                                map.put("Voltage", "0.00");
                                map.put("ws", "0.00");
                                map.put("wd", "0.00");
                                map.put("NbqActivePower", "0.00");
                                map.put("NbqReActivePower", "0.00");
                                map.put("status", windTurbineStatusData.getStatus() + "");
                                vList.add(map);
                            }
                        }
                    }

                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();

                    velocityContext.put("vList",vList);

                    velocityContext.put("sign", electricFieldInfo.getSign());                                       // 场站标识
                    // The enum's toString is written as the field type.
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().toString());         // 电场类型

                    velocityContext.put("currentTime",DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("uploadTime",DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm"));

                    StringWriter writer = new StringWriter();

                    template.merge(velocityContext, writer);

                    super.copyUploadFile(writer, file, FileTypeEnum.E48.name(), null, date);
                }

            } catch (Exception e) {
                log.error("省调D5000单机文件生成失败", e);
            }
        }else{
            log.error("省调D5000单机上报模板不存在!");
        }
    }

    /**
     * Writes the E62 short-term forecast file covering the days after systemDate.
     */
    private void generateE62File(Date date) {

        // 从一级目录开始查找
        Template template = velocityEngine.getTemplate(vmsPath+"/DQ.vm");

        if (template!=null){

            // 场站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date systemDate = new Date(); // 系统日期
            if(date != null) {
                systemDate = date;
            }

            // 获取短期计划预测天数系统参数
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");

            try {

                // The short-term window runs from the start of the day after systemDate to the end
                // of day systemDate + dqDays. With the default of 3, that covers three whole days
                // beginning tomorrow.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate,1).getTime());
                // 短期文件 文件生成时刻步长没有意义
                Long endTime= DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate,dqDays).getTime());

                // The name is keyed on tomorrow's start, so every run on the same day maps to one
                // file name.
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E62", startTime);

                // 查看当前数据库表中是否存在该文件(正确文件、格式错误文件、失败文件)
                if(getFileName(fileName, FileTypeEnum.E62.name())) {

                    //查询数据库短期数据
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime,endTime);

                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();

                    // 集合
                    velocityContext.put("vList",forecastPowerShortTermHisList);

                    String efiLabel = "";
                    // Fields of type E1 get the guangfuP label. Every other type gets fengdianP.
                    if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())){
                        efiLabel = "hubei." + electricFieldInfo.getSign() + ".guangfuP";
                    }else{
                        efiLabel = "hubei." + electricFieldInfo.getSign() + ".fengdianP";
                    }

                    velocityContext.put("efiLabel",efiLabel);                                   // 预测短期标识
                    velocityContext.put("sign",electricFieldInfo.getSign());                    // 场站标识
                    velocityContext.put("backupA",electricFieldInfo.getNetSubstationName());    // 变电站
                    velocityContext.put("capacity",electricFieldInfo.getCapacity());            // 容量

                    // currentTime is the real generation time. uploadTime is fixed at midnight of
                    // the first forecast day.
                    velocityContext.put("currentTime",DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));           // 当前时刻
                    velocityContext.put("uploadTime",DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");

                    // 生成输出流
                    StringWriter writer = new StringWriter();

                    //模板和上下文生成写文件
                    template.merge(velocityContext, writer);

                    super.copyUploadFile(writer, file, FileTypeEnum.E62.name(), null, date);
                }
            } catch (Exception e) {
                log.error("短期文件生成失败", e);
            }
        }else{
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * Writes the E63 ultra-short-term forecast file for the next cdqPoint 15-minute points.
     */
    private void generateE63File(Date date) {

        // 定位超短期模板文件
        File file1 = null;
        try {
            file1 = ResourceUtils.getFile(vmsPath + "/CDQ.vm");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        Template template = velocityEngine.getTemplate(file1.getPath());

        if (template != null) {

            // 场站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }


            // 超短期上报点数，每点15分钟
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");

            // 上报时刻偏移的分钟数
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");

            Date systemDate = new Date(); // 系统日期
            if(date != null) {
                // A supplied date is moved back cdqUpMin minutes, and line 429 adds the same
                // minutes back. For a supplied date the step is therefore taken from date plus 15
                // minutes. With no date, it is taken from now plus 15 minutes plus cdqUpMin.
                systemDate = new Date(date.getTime() - cdqUpMin*1000*60) ;
            }

            try {
                // 计算时次 15分钟
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 900000L + cdqUpMin*1000*60, 1, 900000L);

                // The window holds cdqPoint 15-minute points and ends one second before the next
                // point. With the default 16 points, a 10:15:00 start ends at 14:14:59.
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000L;

                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E63", startTime);

                // 查看当前数据库表中是否存在该文件(正确文件、格式错误文件、失败文件)
                if(getFileName(fileName, FileTypeEnum.E63.name())) {

                    // 获取超短期预测数据
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime,endTime);

                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();

                    velocityContext.put("vList",forecastPowerUltraShortTermList);

                    String efiLabel = "";
                    if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())){
                        efiLabel = "hubei." + electricFieldInfo.getSign() + ".guangfuP";
                    }else{
                        efiLabel = "hubei." + electricFieldInfo.getSign() + ".fengdianP";
                    }

                    velocityContext.put("efiLabel",efiLabel);
                    velocityContext.put("sign",electricFieldInfo.getSign());
                    velocityContext.put("capacity",electricFieldInfo.getCapacity());

                    // The seconds in currentTime are always ":00" because the value comes from
                    // startTime formatted to the minute.
                    velocityContext.put("currentTime",DateFormatUtils.format(startTime,"yyyy-MM-dd_HH:mm") + ":00");
                    velocityContext.put("uploadTime",DateFormatUtils.format(startTime,"yyyy-MM-dd_HH:mm"));

                    StringWriter writer = new StringWriter();

                    template.merge(velocityContext, writer);

                    super.copyUploadFile(writer, file, FileTypeEnum.E63.name(), null, date);
                }

            } catch (Exception e) {
                log.error("超短期文件生成失败", e);
            }
        }else{
            log.error("超短期上报模板不存在!");
        }
    }

    /**
     * 生成72nwp文件
     * @param date 生成时间，为空时取当前时间
     */
    private void generateE64File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/NWP72.vm");
        if (null != template) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                // Execution continues with a null station. Later dereferences throw inside the try
                // block and are logged by its catch.
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            int fileNwpDays = super.getTranSysParameter("FILE_NWP_DAYS", "3");
            // turbinH is used only as a template value; it does not change which NWP fields are
            // written.
            int turbinH = super.getTranSysParameter("HB_NWP72_TURBINH", "80");
            try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                // Worked example with FILE_NWP_DAYS = 3 and a run on day D: startTime is 00:00 of
                // D+1, and endTime is one second before what getDayLastTime returns for D+3. This
                // covers three forecast days and leaves out the run day.
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, fileNwpDays).getTime()) - 1000L;
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E64.name(), startTime);
                // When getFileName returns false, nothing is queried or written for this file.
                if (getFileName(fileName, FileTypeEnum.E64.name())) {
                    List<Map<String, Object>> list = new ArrayList<>();
                    DecimalFormat df = new DecimalFormat("0.00");
                    // 模板上下文
                    VelocityContext velocityContext = new VelocityContext();
                    // 测光和测风塔上报文件的efiLabel和时间不同
                    String efiLabel = "";
                    // The query window is shifted forward by 900000 ms (15 minutes), so with
                    // startTime at 00:00 the earliest point fetched is 00:15 of the first day, and
                    // the window ends 15 minutes after endTime. The list is then sorted by preTime
                    // because rows are written in list order.
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime + 900000L, endTime + 900000L);
                    // 对list集合按照preTime进行排序
                    nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    // If getElectricField failed, electricFieldInfo is null and this dereference
                    // throws before any file is created. The outer catch logs it.
                    if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            // directRadiation is swr times 0.7, so swr 500.00 gives 350.00. new
                            // BigDecimal(0.7) carries the double's binary error, which the
                            // two-decimal format hides.
                            Map<String, Object> map = new HashMap<>();
                            // 预测时间
                            map.put("time", DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "yyyy-MM-dd HH:mm"));
                            // 地表总辐射
                            map.put("swr", df.format(nwpDataList.get(i).getSwr()));
                            // 地表直接辐射 = 地表总辐射（W/m²）*大气积聚系数（0.7）
                            map.put("directRadiation", df.format(NumberUtils.multiply(nwpDataList.get(i).getSwr(), new BigDecimal(0.7))));
                            // 地表温度
                            map.put("t", df.format(nwpDataList.get(i).getT()));
                            // 相对湿度
                            map.put("rh", df.format(nwpDataList.get(i).getRh()));
                            // 地表气压
                            map.put("ps", df.format(nwpDataList.get(i).getPressure()));
                            // 风速(10m)
                            map.put("ws10", df.format(nwpDataList.get(i).getWs10()));
                            // 风向(10m)
                            map.put("wd10", df.format(nwpDataList.get(i).getWd10()));
                            list.add(map);
                        }
                        // 上报光伏efiLabel，格式：hubei.厂站标识.guangfuP
                        efiLabel = "hubei." + electricFieldInfo.getSign() + ".guangfuP";
                    } else {
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            String tempTime = "";
                            // Wind rows write a 00:00 point as 24:00 of the previous day. A point
                            // at 00:00 on the third day is written with the second day's date and
                            // "24:00". PV rows keep the plain "HH:mm" time.
                            if ("00:00".equals(DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "HH:mm"))) {
                                // 时间[00:00]按前一天的24:00输出
                                tempTime = DateFormatUtils.format(nwpDataList.get(i).getPreTime() - 24 * 60 * 60 * 1000, "yyyy-MM-dd") + " 24:00";
                            } else {
                                tempTime = DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "yyyy-MM-dd HH:mm");
                            }
                            map.put("time", tempTime);
                            // 风速(10m)
                            map.put("ws10", df.format(nwpDataList.get(i).getWs10()));
                            // 风向(10m)
                            map.put("wd10", df.format(nwpDataList.get(i).getWd10()));
                            // 风速(30m)
                            map.put("ws30", df.format(nwpDataList.get(i).getWs30()));
                            // 风向(30m)
                            map.put("wd30", df.format(nwpDataList.get(i).getWd30()));
                            // 风速(100m)
                            map.put("ws100", df.format(nwpDataList.get(i).getWs100()));
                            // 风向(100m)
                            map.put("wd100", df.format(nwpDataList.get(i).getWd100()));
                            // 风速(170m)
                            map.put("ws170", df.format(nwpDataList.get(i).getWs170()));
                            // 风向(170m)
                            map.put("wd170", df.format(nwpDataList.get(i).getWd170()));
                            map.put("t", df.format(nwpDataList.get(i).getT()));
                            // 相对湿度
                            map.put("rh", df.format(nwpDataList.get(i).getRh()));
                            // 地表气压
                            map.put("ps", df.format(nwpDataList.get(i).getPressure()));
                            list.add(map);
                        }
                        // 上报风电efiLabel，格式：hubei.厂站标识.fengdianP
                        efiLabel = "hubei." + electricFieldInfo.getSign() + ".fengdianP";
                        // 经纬度只需要上报风电
                        velocityContext.put("longitude", electricFieldInfo.getLongitude());
                        velocityContext.put("latitude", electricFieldInfo.getLatitude());
                    }
                    // An empty NWP result still reaches this point and produces a file whose row
                    // list is empty.
                    File file = super.createTempFile(fileName);
                    velocityContext.put("vList", list);
                    velocityContext.put("efiLabel", efiLabel);
                    // The template receives the station type name. For PV stations longitude and
                    // latitude are never put into the context.
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().name());
                    velocityContext.put("turbinH", turbinH); //风机轮毂高度（默认80）
                    // uploadTime is the first forecast day (the day after systemDate), not the day
                    // the file is generated.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // The original date argument is passed on, so it stays null for scheduled runs
                    // even though systemDate was filled in above.
                    super.copyUploadFile(writer, file, FileTypeEnum.E64.name(), null, date);
                }
            } catch (Exception e) {
                // Any failure inside the try ends here, including a null station. The method
                // returns without rethrowing.
                log.error("72NWP文件生成失败", e);
            }
        } else {
            log.error("72NWP上报模板不存在!");
        }
    }

    /**
     * 生成QXZ(气象站)文件
     * @param date 生成时间，为空时取当前时间
     */
    private void generateE65File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/QXZ.vm");
        if (null != template) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败",e);
            }
            Date systemDate = new Date();
            // 手动触发生成文件
            if (date != null) {
                systemDate = date;
            }
            try {
                Long momentTime;
                // 前一个时刻（用于生成文件名）
                try {
                    momentTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000L, 1, 5 * 60 * 1000L);
                } catch (Exception e) {
                    // 每个时刻的时间长度不能为零
                    log.error("气象站文件生成时刻步长错误", e);
                    // If the moment cannot be computed, the slot falls back to the start of the
                    // day, so the file is named for 00:05 of that day.
                    momentTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // endTime is one second before the end of the 5-minute slot that starts at
                // momentTime, so endTime + 1000 is the slot end that names the file. For
                // momentTime 10:05:00, endTime is 10:09:59 and every time below is built from
                // 10:10:00.
                Long endTime = momentTime + 5 * 60 * 1000 - 1000;
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E65.name(), (endTime + 1000));
                if (getFileName(fileName, FileTypeEnum.E65.name())) {
                	//获取气象站信息
                	List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoRepository.findAll();
                	// Only the first reporting station in findAll order is used below; any further
                	// stations with report set are ignored. If none report, no file is produced.
                	List<WeatherStationInfo> weatherStationInfos =  weatherStationInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                	//如果存在上报的气象站则生成数据，否则不能生成文件
                	if(!weatherStationInfos.isEmpty()){
                		//获取气象站编号
                		Integer uploadWeatherStationId = weatherStationInfos.get(0).getId();
                		//格式化
                		DecimalFormat df = new DecimalFormat("0.00");
                		
                		/**默认值会被覆盖**/
                        // 总辐射（倾斜）
                        BigDecimal globalR = new BigDecimal(0);
                        // 直接辐射（倾斜）
                        BigDecimal directR = new BigDecimal(0);
                        // 散射辐射（倾斜）
                        BigDecimal diffuseR = new BigDecimal(0);
                        // 环境温度
                        BigDecimal airT = new BigDecimal(0);
                        // 大气压
                        BigDecimal p = new BigDecimal(0);
                        // 相对湿度
                        BigDecimal rh = new BigDecimal(0);
                        // 太阳能板背板温度
                        BigDecimal cellT = new BigDecimal(0);
                        // 水平风速
                        BigDecimal ws = new BigDecimal(0);
                        // 水平风向
                        BigDecimal wd = new BigDecimal(0);
                        //气象站上报的
                        WeatherStationStatusData weatherStationStatusData = super.getWeatherStationStatusData(uploadWeatherStationId);
                        // With no status data the values are simulated, each rounded to two
                        // decimals: total 500–1000, direct 400–500, temperature 8–12, pressure
                        // 800–1000, humidity 30–40, panel temperature 4–30, wind speed 1–10,
                        // direction 200–300.
                        if (weatherStationStatusData == null) {
                        	//模拟数据
                        	globalR = new BigDecimal(df.format((Math.random() * (1000 - 500) + 500)));
                        	directR = new BigDecimal(df.format((Math.random() * (500 - 400) + 400)));
                        	// Total is at least 500 and direct is at most 500, so the simulated
                        	// diffuse value is never negative. For example, 812.40 − 455.10 =
                        	// 357.30.
                        	diffuseR = globalR.subtract(directR);
                        	airT = new BigDecimal(df.format((Math.random() * (12 - 8) + 8)));
                        	p = new BigDecimal(df.format((Math.random() * (1000 - 800) + 800)));
                        	rh = new BigDecimal(df.format((Math.random() * (40 - 30) + 30)));
                        	cellT = new BigDecimal(df.format((Math.random() * (30 - 4) + 4)));
                        	ws = new BigDecimal(df.format((Math.random() * (10 - 1) + 1)));
                        	wd = new BigDecimal(df.format((Math.random() * (300 - 200) + 200)));
                        }else{
                        	//气象站上报的数据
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
                        // 模板上下文
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("GlobalR", globalR);
                        velocityContext.put("DirectR", directR);
                        velocityContext.put("DiffuseR", diffuseR);
                        velocityContext.put("AirT", airT);
                        velocityContext.put("P", p);
                        velocityContext.put("RH", rh);
                        velocityContext.put("CellT", cellT);
                        velocityContext.put("WS", ws);
                        velocityContext.put("WD", wd);
                        velocityContext.put("time", DateFormatUtils.format((endTime + 1000L), "yyyy-MM-dd"));
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        // This file always uses the guangfuP label suffix.
                        velocityContext.put("efiLabel", "hubei." + electricFieldInfo.getSign() + ".guangfuP");
                        velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                        // Date and time are joined by an underscore and ":00" is appended for
                        // seconds, so a slot ending 10:10 gives "…_10:10:00". uploadTime drops the
                        // seconds.
                        velocityContext.put("currentTime", DateFormatUtils.format((endTime + 1000L), "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format((endTime + 1000L), "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        // As in the NWP file, the original date is passed on, and it is null on
                        // scheduled runs.
                        super.copyUploadFile(writer, file, FileTypeEnum.E65.name(), null, date);
                	}else{
                		// Logged at info level; no file is produced for this slot.
                		log.info("没有上报的气象站,不能生成文件！");
                	}
                }
            } catch (Exception e) {
                log.error("文件生成失败",e);
            }
        } else {
            log.error("气象站上报模板不存在!");
        }
    }

    /**
     * 生成CFT(测风塔)文件
     * @param date 生成时间，为空时取当前时间
     */
    private void generateE66File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/CFT.vm");
        // 测风塔上报
        if (null != template) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败",e);
            }
            Date systemDate = new Date();
            // 手动触发生成文件
            if (date != null) {
                systemDate = date;
            }
            try {
                Long momentTime;
                // 前一个时刻（用于生成文件名）
                try {
                    momentTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000L, 1, 5 * 60 * 1000L);
                } catch (Exception e) {
                    // 每个时刻的时间长度不能为零
                    log.error("测风塔文件生成时刻步长错误", e);
                    // Same fallback as the weather station file: the file is named for 00:05 of
                    // the day.
                    momentTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = momentTime + 5 * 60 * 1000 - 1000;
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E66.name(), (endTime + 1000));
                if (getFileName(fileName, FileTypeEnum.E66.name())) {
                	//获取测风塔上报数据
                	List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                	// Only the first reporting tower in findAll order is used. If none report, no
                	// file is produced.
                	List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                	//如果存在允许上报的测风塔则生成文件，否则不生成
                	if(!filterWindTowerInfoList.isEmpty()){
                		//获取测风塔编号
                    	Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId();
                    	//格式化
                    	DecimalFormat df = new DecimalFormat("0.00");
                    	/**默认值会被覆盖**/
                        // 10m风速
                        BigDecimal ws10 = new BigDecimal(0);
                        // 10m风向
                        BigDecimal wd10 = new BigDecimal(0);
                        // 30m风速
                        BigDecimal ws30 = new BigDecimal(0);
                        // 30m风向
                        BigDecimal wd30 = new BigDecimal(0);
                        // 50m风速
                        BigDecimal ws50 = new BigDecimal(0);
                        // 50m风向
                        BigDecimal wd50 = new BigDecimal(0);
                        // 70m风速
                        BigDecimal ws70 = new BigDecimal(0);
                        // 70m风向
                        BigDecimal wd70 = new BigDecimal(0);
                        // 轮毂高度风速
                        BigDecimal wsHubHeight = new BigDecimal(0);
                        // 轮毂高度风向
                        BigDecimal wdHubHeight = new BigDecimal(0);
                        // 温度
                        BigDecimal t8 = new BigDecimal(0);
                        // 大气压
                        BigDecimal p8 = new BigDecimal(0);
                        // 相对湿度
                        BigDecimal rh8 = new BigDecimal(0);
                        //测风塔上报的
                        WindTowerStatusData windTowerStatusData = super.getWindTowerStatusData(uploadWindTowerId);
                        // Without tower status data the values are simulated. The current NWP
                        // point, if there is one, is the base, and a random offset is added to
                        // each field.
                        if (windTowerStatusData == null) {
                            Long momentTimeNwp;
                            // 获取当前时刻nwp
                            try {
                                // Unlike the file slot, the NWP lookup uses the current time on a
                                // 15-minute grid, without the 5-minute step back.
                                momentTimeNwp = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000L);
                            } catch (Exception e) {
                                // 每个时刻的时间长度不能为零
                                log.error("获取nwp时刻步长错误", e);
                                momentTimeNwp = DateMomentUtil.getDayStartTime(systemDate.getTime());
                            }
                            // Start and end are the same value, so only an NWP row whose preTime
                            // equals momentTimeNwp matches. If none matches, every base stays 0
                            // and the values are the random offsets alone.
                            List<Nwp> nwpList = nwpRepository.findByPreTimeBetween(momentTimeNwp, momentTimeNwp);
                            // 从nwp获取基础风速等值
                            if (nwpList.size() > 0) {
                                Nwp nwpData = nwpList.get(0);
                                ws10 = nwpData.getWs10();
                                wd10 = nwpData.getWd10();
                                ws30 = nwpData.getWs30();
                                wd30 = nwpData.getWd30();
                                ws50 = nwpData.getWs50();
                                wd50 = nwpData.getWd50();
                                ws70 = nwpData.getWs70();
                                wd70 = nwpData.getWd70();
                                // The hub-height base reuses the 70 m NWP values.
                                wsHubHeight = nwpData.getWs70();
                                wdHubHeight = nwpData.getWd70();
                                rh8 = nwpData.getRh();
                                t8 =nwpData.getT();
                                p8 = nwpData.getPressure();
                            }
                            // 在上面得到的基础风速等值上增加区间随机值，模拟实际数据
                            // 10m风速区间随机值（1为最小值,4为随机值区间）
                            BigDecimal ws10RandomValue = new BigDecimal(df.format((Math.random() * (5 - 1) + 1)));
                            // 增加随机值后四舍五入到小数点后两位
                            ws10 = ws10.add(ws10RandomValue).setScale(2, RoundingMode.HALF_UP);
                            // 10m风向区间随机值（40为最小值,20为随机值区间）
                            BigDecimal wd10RandomValue = new BigDecimal(df.format((Math.random() * (60 - 40) + 40)));
                            // 增加随机值后四舍五入到小数点后两位
                            wd10 = wd10.add(wd10RandomValue).setScale(2, RoundingMode.HALF_UP);
                            // 30m风速区间随机值
                            BigDecimal ws30RandomValue = new BigDecimal(df.format((Math.random() * (10 - 6) + 6)));
                            // Each offset is drawn, rounded to two decimals, added to the base and
                            // rounded HALF_UP. The 30 m speed adds 6–10, so a base of 4.00 becomes
                            // 10.00–14.00.
                            ws30 = ws30.add(ws30RandomValue).setScale(2, RoundingMode.HALF_UP);
                            // 30m风向区间随机值
                            BigDecimal wd30RandomValue = new BigDecimal(df.format((Math.random() * (90 - 70) + 70)));
                            wd30 = wd30.add(wd30RandomValue).setScale(2, RoundingMode.HALF_UP);
                            //50m
                            BigDecimal ws50RandomValue = new BigDecimal(df.format((Math.random()*(20-16)+16)));
                            ws50 = ws50.add(ws50RandomValue).setScale(2, RoundingMode.HALF_UP);
                            BigDecimal wd50RandomValue = new BigDecimal(df.format((Math.random()*(150-130)+130)));
                            wd50 = wd50.add(wd50RandomValue).setScale(2, RoundingMode.HALF_UP);
                            //70m
                            BigDecimal ws70RandomValue = new BigDecimal(df.format((Math.random()*(35-31)+31)));
                            ws70 = ws70.add(ws70RandomValue).setScale(2, RoundingMode.HALF_UP);
                            BigDecimal wd70RandomValue = new BigDecimal(df.format((Math.random()*(240-220)+220)));
                            wd70 = wd70.add(wd70RandomValue).setScale(2, RoundingMode.HALF_UP);
                            //hubHeight
                            BigDecimal wsRandomValue = new BigDecimal(df.format((Math.random()*(74-70)+70)));
                            // Hub-height speed adds 70–74 and direction adds 250–270 to the 70 m
                            // base values.
                            wsHubHeight = wsHubHeight.add(wsRandomValue).setScale(2, RoundingMode.HALF_UP);
                            BigDecimal wdRandomValue = new BigDecimal(df.format((Math.random()*(270-250)+250)));
                            wdHubHeight = wdHubHeight.add(wdRandomValue).setScale(2, RoundingMode.HALF_UP);
                            //rh
                            BigDecimal rhRandomValue = new BigDecimal(df.format((Math.random()*(60-50)+50)));
                            rh8 = rh8.add(rhRandomValue).setScale(2, RoundingMode.HALF_UP);
                            BigDecimal tRandomValue = new BigDecimal(df.format((Math.random()*(35-20)+20)));
                            t8 = t8.add(tRandomValue).setScale(2, RoundingMode.HALF_UP);
                            //p
                            BigDecimal paRandomValue = new BigDecimal(df.format((Math.random()*(90-75)+75)));
                            // Pressure adds 75–90 to the NWP pressure. With no NWP row the result
                            // is 75–90.
                            p8 = p8.add(paRandomValue).setScale(2, RoundingMode.HALF_UP);
                        } else {
                            // 测风塔上报值
                            ws10 = windTowerStatusData.getWsInst10();
                            wd10 = windTowerStatusData.getWdInst10();
                            ws30 = windTowerStatusData.getWsInst30();
                            wd30 = windTowerStatusData.getWdInst30();
                            ws50 = windTowerStatusData.getWsInst50();
                            wd50 = windTowerStatusData.getWdInst50();
                            ws70 = windTowerStatusData.getWsInst70();
                            wd70 = windTowerStatusData.getWdInst70();
                            wsHubHeight = windTowerStatusData.getWsInstHubHeight();
                            wdHubHeight = windTowerStatusData.getWdInstHubHeight();
                            t8 = windTowerStatusData.getTInst();
                            p8 = windTowerStatusData.getPaInst();
                            rh8 = windTowerStatusData.getRhInst();
                        }
                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("efiLabel", "hubei." + electricFieldInfo.getSign() + ".fengdianP");
                        // Seconds come straight from the format here, so a slot ending 10:10 gives
                        // "…_10:10:00", the same shape as the weather station file.
                        velocityContext.put("currentTime", DateFormatUtils.format((endTime + 1000), "yyyy-MM-dd_HH:mm:ss"));
                        velocityContext.put("uploadTime", DateFormatUtils.format((endTime + 1000), "yyyy-MM-dd_HH:mm"));
                        velocityContext.put("WS_10", ws10);
                        velocityContext.put("WD_10", wd10);
                        velocityContext.put("WS_30", ws30);
                        velocityContext.put("WD_30", wd30);
                        velocityContext.put("WS_50", ws50);
                        velocityContext.put("WD_50", wd50);
                        velocityContext.put("WS_70", ws70);
                        velocityContext.put("WD_70", wd70);
                        velocityContext.put("WS_HubHeight", wsHubHeight);
                        velocityContext.put("WD_HubHeight", wdHubHeight);
                        velocityContext.put("T_8",t8);
                        velocityContext.put("P_8",p8);
                        velocityContext.put("RH_8",rh8);
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E66.name(), null, date);
                	}else{
                		log.info("没有上报的测风塔,不能生成文件！");
                	}
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("测风塔上报模板不存在!");
        }
    }


    /**
     * 单机上报文件（单机）【每5分钟一个文件】
     */
    private void generateE67File(Date date) {
        // The template path is relative to vmsPath, so renaming the template or moving the vms/E42
        // directory stops this file from being built.
        Template template = velocityEngine.getTemplate(vmsPath+"/DJ.vm");
        if (template != null) {
            //场站信息
            ElectricField electricFieldInfo = null;
            try {
                // A failed station lookup is only logged, and the method carries on with a null
                // station.
                electricFieldInfo = super.getElectricField();
            }catch (BusinessException e){
                log.error("场站获取失败",e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate=date;
            }

            try {
                Long startTime;
                try {
                    // The time is moved back five minutes before DateMomentUtil aligns it to the
                    // five-minute step, so the window is a five-minute interval tied to the
                    // previous slot.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - (1000 * 60 * 5), 1, 1000L * 60 * 5);
                } catch (ServiceException e) {
                    log.error("单机文件生成时刻步长错误", e);
                    // If alignment fails, the window falls back to the start of the day.
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                // The end is the last second of the window, inclusive. Adding one second gives the
                // next boundary, which the file name and uploadTime use. For example, a start of
                // 10:00:00 gives an end of 10:04:59 and a stamp of 10:05.
                Long endTime = startTime + 1000L * 60 * 5 - 1000L;
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E67.name(), endTime + 1000L);
                if (getFileName(fileName, FileTypeEnum.E67.name())) {
                    List<Map<String, String>> vList = new ArrayList<>();

                    List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoRepository.findAllByOrderByIdAsc();
                    // Only turbines whose report flag is set go into the file, in ascending id
                    // order.
                    List<WindTurbineInfo> filterWindInfoList = windTurbineInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());

                    DecimalFormat df = new DecimalFormat("0.00");
                    String flag = "0.00";
                    for (WindTurbineInfo windTurbineInfo : filterWindInfoList) {

                        // A turbine with no status data is left out of the file entirely.
                        WindTurbineStatusData windTurbineStatusData = super.getWindTurbineStatusData(windTurbineInfo.getId());
                        if (windTurbineStatusData != null) {
                            Map<String, String> map = new HashMap<>();
                                // Status 0 reports every measurement. Status 2 zeroes active
                                // power. Status 1 zeroes both active and reactive power. Any other
                                // status zeroes every value. Name and status are always reported
                                // as read.
                                if (windTurbineStatusData.getStatus() == 0) {
                                    map.put("name", windTurbineInfo.getName());
                                    map.put("GalvanicCurrent", df.format(windTurbineStatusData.getElectricalCurrent()));
                                    map.put("Voltage", df.format(windTurbineStatusData.getVoltage()));
                                    map.put("ws", df.format(windTurbineStatusData.getWs()));
                                    map.put("wd", df.format(windTurbineStatusData.getWd()));
                                    map.put("NbqActivePower", df.format(windTurbineStatusData.getActivePower()));
                                    map.put("NbqReActivePower", df.format(windTurbineStatusData.getReactivePower()));
                                    map.put("status", windTurbineStatusData.getStatus() + "");
                                    vList.add(map);
                                }else if (windTurbineStatusData.getStatus() == 2) {
                                    map.put("name", windTurbineInfo.getName());
                                    map.put("GalvanicCurrent", df.format(windTurbineStatusData.getElectricalCurrent()));
                                    map.put("Voltage", df.format(windTurbineStatusData.getVoltage()));
                                    map.put("ws", df.format(windTurbineStatusData.getWs()));
                                    map.put("wd", df.format(windTurbineStatusData.getWd()));
                                    map.put("NbqActivePower", flag);
                                    map.put("NbqReActivePower", df.format(windTurbineStatusData.getReactivePower()));
                                    map.put("status", windTurbineStatusData.getStatus() + "");
                                    vList.add(map);
                                }else if(windTurbineStatusData.getStatus() == 1){
                                    map.put("name", windTurbineInfo.getName());
                                    map.put("GalvanicCurrent", df.format(windTurbineStatusData.getElectricalCurrent()));
                                    map.put("Voltage", df.format(windTurbineStatusData.getVoltage()));
                                    map.put("ws", df.format(windTurbineStatusData.getWs()));
                                    map.put("wd", df.format(windTurbineStatusData.getWd()));
                                    map.put("NbqActivePower", flag);
                                    map.put("NbqReActivePower", flag);
                                    map.put("status", windTurbineStatusData.getStatus() + "");
                                    vList.add(map);
                                } else {
                                    map.put("name", windTurbineInfo.getName());
                                    map.put("GalvanicCurrent", flag);
                                    map.put("Voltage", flag);
                                    map.put("ws", flag);
                                    map.put("wd", flag);
                                    map.put("NbqActivePower", flag);
                                    map.put("NbqReActivePower", flag);
                                    map.put("status", windTurbineStatusData.getStatus() + "");
                                    vList.add(map);
                                }
                        }
                    }

                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext=new VelocityContext();
                    velocityContext.put("vList",vList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("netSubstationName", electricFieldInfo.getSign());
                    // The stamp is the window's closing boundary, to the minute.
                    velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L,"yyyy-MM-dd_HH:mm"));

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // The caller's date is passed on as given, which may be null, not the resolved
                    // systemDate.
                    super.copyUploadFile(writer, file, FileTypeEnum.E67.name(), null, date);
                }
            } catch (Exception e) {
                // Every failure inside the window ends here. Nothing is retried or rethrown.
                log.error("单机文件生成失败", e);
            }
        } else {
            log.error("单机上报模板不存在!");
        }
    }

    /**
     * 短期调度计划曲线（日前）
     */
    private void generateE68File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath+"/DQ_DD.vm");
        if (template != null) {
            //场站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo= super.getElectricField();
            }catch (BusinessException e){
                log.error("场站获取失败",e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }


            // The forecast covers the day after systemDate through dqDays days after it. With
            // dqDays 3 and a systemDate on the 1st, that is the 2nd at 00:00 through the end of
            // the 4th.
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS","3");
            try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate,1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate,dqDays).getTime());

                // The name is keyed to tomorrow's start, so every run on the same day produces the
                // same file name.
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E68.name(), startTime);
                if(getFileName(fileName, FileTypeEnum.E68.name())){
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);

                    String efiLabel="";
                    // Only type E1 gets the guangfuP label. Every other type gets fengdianP.
                    if(ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
                        efiLabel = "hubei." + electricFieldInfo.getSign() + ".guangfuP";
                    }else {
                        efiLabel = "hubei." + electricFieldInfo.getSign() + ".fengdianP";
                    }

                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext=new VelocityContext();
                    velocityContext.put("vList",forecastPowerShortTermHisList);
                    velocityContext.put("efiLabel",efiLabel);
                    velocityContext.put("backupA",electricFieldInfo.getNetSubstationName());
                    velocityContext.put("capacity",electricFieldInfo.getCapacity());

                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate,"yyyy-MM-dd_HH:mm:ss"));
                    // The date comes from startTime, and the time of day is always written as
                    // 00:00.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime,"yyyy-MM-dd")+"_00:00");

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    super.copyUploadFile(writer, file, FileTypeEnum.E68.name(), null, date);
                }
            } catch (Exception e) {
                log.error("地调短期文件生成失败", e);
            }
        } else {
            log.error("地调短期上报模板不存在!");
        }
    }


    /**
     * 超短期调度计划曲线（日内）
     */
    private void generateE69File(Date date) {
        File file1=null;
        try {
            file1 = ResourceUtils.getFile(vmsPath+"/CDQ_DD.vm");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Template template = velocityEngine.getTemplate(file1.getPath());

        if (template != null) {
            //场站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            }catch (BusinessException e){
                log.error("场站获取失败",e);
            }
            //超短期点数
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT","16");

            // This is an offset in minutes that moves the ultra-short-term window later.
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN","0");
            Date systemDate = new Date();
            if (date != null) {
                // A supplied date is moved back by the offset here and forward again below, so the
                // offset cancels out for replays. With no date, the offset does apply. For
                // example, with an offset of 5, a supplied 10:00 aligns from 10:15, while a
                // current time of 10:00 aligns from 10:20. The shifted time is also what
                // currentTime shows.
                systemDate = new Date(date.getTime() -  cdqUpMin *1000 *60);
            }
            try {
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 1000 * 60 * 15 + cdqUpMin *1000 *60, 1, 1000L * 60 * 15);
                // The end is inclusive. A start of 10:15 with 16 points gives an end of 14:14:59.
                Long endTime = startTime + (1000 * 60 * 15 * cdqPoint) - 1000L;

                // The name is keyed to the first forecast slot, not the run time.
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E69.name(), startTime);
                if(getFileName(fileName, FileTypeEnum.E69.name())){
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);

                    String efiLabel="";
                    if(ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
                        efiLabel = "hubei." + electricFieldInfo.getSign() + ".guangfuP";
                    }else {
                        efiLabel = "hubei." + electricFieldInfo.getSign() + ".fengdianP";
                    }


                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext=new VelocityContext();
                    velocityContext.put("vList",forecastPowerUltraShortTermList);
                    velocityContext.put("efiLabel",efiLabel);
                    velocityContext.put("sign",electricFieldInfo.getSign());
                    velocityContext.put("capacity",electricFieldInfo.getCapacity());

                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate,"yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime,"yyyy-MM-dd_HH:mm"));

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    super.copyUploadFile(writer, file, FileTypeEnum.E69.name(), null, date);
                }
            } catch (Exception e) {
                log.error("地调超短期文件生成失败", e);
            }
        } else {
            log.error("地调超短期上报模板不存在!");
        }
    }





    /**
     * nwp预测信息【地调72小时NWP】
     */
    private void generateE70File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath+"/NWP72_DD_JM.vm");
        if (template != null) {
            //场站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            }catch (BusinessException e){
                log.error("场站获取失败",e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }

            // The NWP span defaults to three days starting tomorrow. The turbine height only
            // reaches the template as turbinH.
            int fileNwpDays =super.getTranSysParameter("HUBEI_DD_NWP","3");
            int turbinH = super.getTranSysParameter("HB_NWP72_TURBINH","80");
            try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate,1).getTime());
                // One second is taken off the day's last time before the window is shifted below.
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate,fileNwpDays).getTime())-1000L;

                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E70.name(), startTime);
                if(getFileName(fileName, FileTypeEnum.E70.name())){
                    List<Map<String, Object>> list = new ArrayList<>();

                    DecimalFormat df = new DecimalFormat("0.00");//数值格式化

                    VelocityContext velocityContext=new VelocityContext();

                    String efiLabel="";
                    // Both bounds are shifted 15 minutes later. This drops the first day's 00:00
                    // point and lets the closing midnight in, which the wind branch writes as
                    // 24:00.
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime+15 * 60 * 1000, endTime+15 * 60 * 1000);
                    // Rows are sorted by forecast time so the template writes them in ascending
                    // order whatever order the query returns.
                    nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    if(ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("time", DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "yyyy-MM-dd HH:mm"));
                            map.put("swr", df.format(nwpDataList.get(i).getSwr()));
                            // Direct radiation is derived as 0.7 times swr. For example, swr 500
                            // gives 350.00.
                            map.put("directRadiation", df.format(NumberUtils.multiply(nwpDataList.get(i).getSwr(), new BigDecimal(0.7))));
                            map.put("t", df.format(nwpDataList.get(i).getT()));
                            map.put("rh", df.format(nwpDataList.get(i).getRh()));
                            map.put("ps", df.format(nwpDataList.get(i).getPressure()));
                            map.put("ws10", df.format(nwpDataList.get(i).getWs10()));
                            map.put("wd10", df.format(nwpDataList.get(i).getWd10()));
                            list.add(map);
                        }
                        efiLabel = "hubei." + electricFieldInfo.getSign() + ".guangfuP";
                    }else {
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            String tempTime="";
                            // midnight is written as 24:00 of the previous day
                            if("00:00".equals(DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "HH:mm"))){
                                // A point at the 2nd, 00:00 is written as the 1st, 24:00.
                                tempTime=DateFormatUtils.format(nwpDataList.get(i).getPreTime()-24 * 60 * 60 * 1000, "yyyy-MM-dd")+" 24:00";
                            }else{
                                tempTime=DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "yyyy-MM-dd HH:mm");
                            }
                            map.put("time", tempTime);
                            map.put("ws10", df.format(nwpDataList.get(i).getWs10()));
                            map.put("wd10", df.format(nwpDataList.get(i).getWd10()));
                            map.put("ws30", df.format(nwpDataList.get(i).getWs30()));
                            map.put("wd30", df.format(nwpDataList.get(i).getWd30()));
                            map.put("ws50", df.format(nwpDataList.get(i).getWs50()));
                            map.put("wd50", df.format(nwpDataList.get(i).getWd50()));
                            map.put("ws70", df.format(nwpDataList.get(i).getWs70()));
                            map.put("wd70", df.format(nwpDataList.get(i).getWd70()));
                            map.put("ws170", df.format(nwpDataList.get(i).getWs170()));
                            map.put("wd170", df.format(nwpDataList.get(i).getWd170()));
                            map.put("t", df.format(nwpDataList.get(i).getT()));
                            map.put("rh", df.format(nwpDataList.get(i).getRh()));
                            map.put("ps", df.format(nwpDataList.get(i).getPressure()));
                            list.add(map);
                        }
                        efiLabel = "hubei." + electricFieldInfo.getSign() + ".fengdianP";
                        // Only the wind template receives coordinates. The E1 branch leaves them
                        // unset.
                        velocityContext.put("longitude",electricFieldInfo.getLongitude());
                        velocityContext.put("latitude",electricFieldInfo.getLatitude());
                    }


                    File file = super.createTempFile(fileName);

                    velocityContext.put("vList",list);
                    velocityContext.put("efiLabel", efiLabel);
                    // The type name is passed so the template can choose between the E1 and wind
                    // layouts.
                    velocityContext.put("electricFieldType",electricFieldInfo.getElectricFieldTypeEnum().name());
                    velocityContext.put("turbinH", turbinH);

                    // Only the date of the first forecast day is written, with no time of day.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime,"yyyy-MM-dd"));

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    super.copyUploadFile(writer, file, FileTypeEnum.E70.name(), null, date);
                }
            } catch (Exception e) {
                log.error("地调72NWP文件生成失败", e);
            }
        } else {
            log.error("地调72NWP上报模板不存在!");
        }
    }

    /**
     * 地调气象站
     */
    private void generateE71File(Date date) {
        // getTemplate is outside the try blocks, so a template loading exception reaches the
        // caller instead of being logged here.
        Template template = velocityEngine.getTemplate(vmsPath + "/QXZ_DD.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                // A failed lookup is only logged, so the steps below run with a null field. The
                // later getSign() call then throws, and the outer catch handles it.
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date systemDate = new Date();
            // A null date means the current time. A given date lets a file be produced for that
            // moment.
            if(date != null){
                systemDate = date;
            }

            try {
                Long startTime;
                try{
                    // The window starts one 5-minute step (300000 ms) before the reference time.
                    // endTime is 1 s short of the next boundary, so endTime + 1000 is that
                    // boundary. For example, startTime 10:00:00 gives endTime 10:04:59 and a file
                    // time of 10:05:00.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000, 1, 300000);
                }catch (Exception e){
                    log.error("气象站文件生成时刻步长错误", e);
                    // If the step calculation throws, the window falls back to the start of the
                    // day. The file is then named for 00:05 of that day.
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime + 300000 - 1000;

                // The name is keyed on the window end boundary (endTime + 1000), the same instant
                // written into the file.
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E71.name(), endTime + 1000);
                // Generation only goes ahead when getFileName returns true for this name and type.
                if(getFileName(fileName, FileTypeEnum.E71.name())){
                    List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoRepository.findAll();
                    List<WeatherStationInfo> weatherStationInfos = weatherStationInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if(!weatherStationInfos.isEmpty()){
                        // Only the first reporting station, in findAll order, is written, even
                        // when several stations report.
                        Integer uploadWeatherStationId = weatherStationInfos.get(0).getId();
                        WeatherStationStatusData weatherStationStatusData = super.getWeatherStationStatusData(uploadWeatherStationId);
                        // Random values are formatted to two decimals before becoming BigDecimal,
                        // so they carry scale 2 like a reported reading.
                        DecimalFormat df = new DecimalFormat("0.00");
                        BigDecimal globalR = new BigDecimal(0); // 总辐射
                        BigDecimal directR = new BigDecimal(0); // 直射辐射
                        BigDecimal diffuseR = new BigDecimal(0); // 散射辐射
                        BigDecimal airT = new BigDecimal(0); // 空气温度
                        BigDecimal p = new BigDecimal(0); // 大气压力
                        BigDecimal rh = new BigDecimal(0); // 相对湿度
                        BigDecimal cellT = new BigDecimal(0); //电池板温度
                        BigDecimal ws = new BigDecimal(0); //风速
                        BigDecimal wd = new BigDecimal(0); //风向

                        // Without status data for the station, values are drawn at random from
                        // fixed ranges instead.
                        if(weatherStationStatusData == null){
                            globalR = new BigDecimal(df.format(Math.random() * 500 + 500 )); // 总辐射
                            directR = new BigDecimal(df.format(Math.random() * 100 + 400 )); // 直射辐射
                            //总辐射 = 直射辐射 + 散射辐射
                            diffuseR = globalR.subtract(directR); // 散射辐射

                            airT = new BigDecimal(df.format(Math.random() * 4 + 8)); // 空气温度
                            p = new BigDecimal(df.format(Math.random() * 200 + 800));// 大气压力
                            rh = new BigDecimal(df.format(Math.random() * 10 + 30)); // 相对湿度
                            cellT = new BigDecimal(df.format(Math.random() * 26 + 4));//电池板温度
                            ws = new BigDecimal(df.format(Math.random() * 9 + 1));//风速
                            wd = new BigDecimal(df.format(Math.random() * 100 + 200));//风向
                        }else {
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
                        // currentTime gets a literal ":00" added for seconds, while uploadTime
                        // stays at minute precision. For example, 10:05:00 becomes "_10:05:00" and
                        // "_10:05".
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        // The original date argument, which may be null, is passed on, not
                        // systemDate.
                        super.copyUploadFile(writer, file, FileTypeEnum.E71.name(), null, date);
                    }else {
                        log.info("没有上报的气象站,不能生成文件！");
                    }
                }
            } catch (Exception e) {
                log.error("地调气象站文件生成失败", e);
            }
        } else {
            log.error("地调气象站上报模板不存在!");
        }
    }

    /**
     * 地调测风塔数据
     */
    private void generateE72File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/CFT_DD.vm");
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
                Long startTime;
                try{
                    // The same 5-minute window rule as the E71 file applies, so both files share
                    // boundary times.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000, 1, 300000);
                }catch (Exception e){
                    log.error("测风塔文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime + 300000 - 1000;

            String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E72.name(), endTime + 1000);

            if (getFileName(fileName, FileTypeEnum.E72.name())) {
                // 1 获取上报的测风塔
                List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());

                if (!filterWindTowerInfoList.isEmpty()) {
                    // Only the first reporting tower, in findAll order, is written.
                    Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId();

                    // The two-decimal format applies only to the random offsets. NWP values keep
                    // their own scale until the add-and-round step.
                    DecimalFormat df = new DecimalFormat("0.00");
                    BigDecimal ws10 = new BigDecimal(0); // 10米风速数值
                    BigDecimal wd10 = new BigDecimal(0); // 10米风向数值
                    BigDecimal ws30 = new BigDecimal(0);
                    BigDecimal wd30 = new BigDecimal(0);
                    BigDecimal ws50 = new BigDecimal(0);
                    BigDecimal wd50 = new BigDecimal(0);
                    BigDecimal ws70 = new BigDecimal(0);
                    BigDecimal wd70 = new BigDecimal(0);
                    BigDecimal wsHubHeight = new BigDecimal(0);
                    BigDecimal wdHubHeight = new BigDecimal(0);
                    BigDecimal t8 = new BigDecimal(0); // 温度
                    BigDecimal p8 = new BigDecimal(0); // 气压
                    BigDecimal rh8 = new BigDecimal(0);  // 相对湿度

                    WindTowerStatusData windTowerStatusData = super.getWindTowerStatusData(uploadWindTowerId);
                    // Without tower status data, NWP forecast values plus random offsets stand in
                    // for the readings.
                    if(windTowerStatusData == null){
                        // 获取NWP预测数据并叠加随机数模拟上报数据
                        Long nwpTime;
                        try {
                            // The NWP lookup uses the reference time itself on a 15-minute step,
                            // not the 5-minute window used for the file name.
                            nwpTime = DateMomentUtil.getMomentTime(systemDate.getTime(),  1, 15 * 60 * 1000);
                        }catch (Exception e){
                            log.error("获取nwp时刻步长错误", e);
                            nwpTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                        }
                        // Passing nwpTime as both bounds matches only rows whose preTime equals
                        // that 15-minute moment. With no row, every value stays 0 and the random
                        // offsets below become the whole reported value.
                        List<Nwp> nwpList = nwpRepository.findByPreTimeBetween(nwpTime, nwpTime);

                        if(nwpList.size() > 0){
                            Nwp nwpData = nwpList.get(0);
                            ws10 = nwpData.getWs10();
                            wd10 = nwpData.getWd10();
                            ws30 = nwpData.getWs30();
                            wd30 = nwpData.getWd30();
                            ws50 = nwpData.getWs50();
                            wd50 = nwpData.getWd50();
                            ws70 = nwpData.getWs70();
                            wd70 = nwpData.getWd70();
                            // Hub-height values start from the 70 m NWP values, and their own
                            // larger offset is added below.
                            wsHubHeight = nwpData.getWs70();
                            wdHubHeight = nwpData.getWd70();
                            rh8 = nwpData.getRh();
                            t8 = nwpData.getT();
                            p8 = nwpData.getPressure();
                        }

                        BigDecimal ws10RandomValue = new BigDecimal(df.format(Math.random() * 4 + 1));
                        // The NWP value plus the offset is rounded half-up to two decimals. For
                        // example, 3.456 + 2.10 = 5.556 becomes 5.56. Each later height adds its
                        // own fixed offset range in the same way.
                        ws10 = ws10.add(ws10RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                        BigDecimal wd10RandomValue = new BigDecimal(df.format(Math.random() * 20 + 40));
                        wd10 = wd10.add(wd10RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                        BigDecimal ws30RandomValue = new BigDecimal(df.format(Math.random() * 4 + 6));
                        ws30 = ws30.add(ws30RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                        BigDecimal wd30RandomValue = new BigDecimal(df.format(Math.random() * 20 + 70));
                        wd30 = wd30.add(wd30RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);


                        BigDecimal ws50RandomValue = new BigDecimal(df.format(Math.random() * 4 + 16));
                        ws50 = ws50.add(ws50RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                        BigDecimal wd50RandomValue = new BigDecimal(df.format(Math.random() * 20 + 130));
                        wd50 = wd50.add(wd50RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);


                        BigDecimal ws70RandomValue = new BigDecimal(df.format(Math.random() * 4 + 31));
                        ws70 = ws70.add(ws70RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                        BigDecimal wd70RandomValue = new BigDecimal(df.format(Math.random() * 20 + 220));
                        wd70 = wd70.add(wd70RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);



                        BigDecimal wsRandomValue = new BigDecimal(df.format(Math.random() * 4 + 70));
                        wsHubHeight = wsHubHeight.add(wsRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                        BigDecimal wdRandomValue = new BigDecimal(df.format(Math.random() * 20 + 250));
                        wdHubHeight = wdHubHeight.add(wdRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);



                        BigDecimal rhRandomValue = new BigDecimal(df.format(Math.random() * 10 + 50));
                        rh8 = rh8.add(rhRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                        BigDecimal tRandomValue = new BigDecimal(df.format(Math.random() * 15 + 20));
                        t8 = t8.add(tRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);



                        BigDecimal paRandomValue = new BigDecimal(df.format(Math.random() * 15 + 75));
                        p8 = p8.add(paRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                    }else {
                        ws10 = windTowerStatusData.getWsInst10();
                        wd10 = windTowerStatusData.getWdInst10();
                        ws30 = windTowerStatusData.getWsInst30();
                        wd30 = windTowerStatusData.getWdInst30();
                        ws50 = windTowerStatusData.getWsInst50();
                        wd50 = windTowerStatusData.getWdInst50();
                        ws70 = windTowerStatusData.getWsInst70();
                        wd70 = windTowerStatusData.getWdInst70();
                        wsHubHeight = windTowerStatusData.getWsInstHubHeight();
                        wdHubHeight = windTowerStatusData.getWdInstHubHeight();
                        t8 = windTowerStatusData.getTInst();
                        p8 = windTowerStatusData.getPaInst();
                        rh8 = windTowerStatusData.getRhInst();
                    }

                    long currentTime = endTime + 1000;
                    String sign = "";
                    // 设置E1的场站
                    if(ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())){
                        sign = "hubei." + electricFieldInfo.getSign() + ".guangfuP";
                    }else{
                        sign = "hubei." + electricFieldInfo.getSign() + ".fengdianP";
                    }

                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("sign", sign);
                    // Both timestamps carry the same instant with seconds, unlike the E71 file.
                    velocityContext.put("currentTime", DateFormatUtils.format(currentTime, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(currentTime, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("WS_10", ws10);
                    velocityContext.put("WD_10", wd10);
                    velocityContext.put("WS_30", ws30);
                    velocityContext.put("WD_30", wd30);
                    velocityContext.put("WS_50", ws50);
                    velocityContext.put("WD_50", wd50);
                    velocityContext.put("WS_70", ws70);
                    velocityContext.put("WD_70", wd70);
                    velocityContext.put("WS_HubHeight", wsHubHeight);
                    velocityContext.put("WD_HubHeight", wdHubHeight);
                    velocityContext.put("T_8", t8);
                    velocityContext.put("P_8", p8);
                    velocityContext.put("RH_8", rh8);


                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E72.name(), null, date);
                } else {
                    log.info("没有上报的测风塔,不能生成文件！");
                }
            }
            } catch (Exception e) {
                log.error("地调测风塔文件生成失败", e);
            }
        } else {
            log.error("地调测风塔上报模板不存在!");
        }
    }


    /**
     * 生成地调单机文件(E73)
     */
    private void generateE73File(Date date) {
        // 获取e73模板
        Template template = velocityEngine.getTemplate(vmsPath + "/DJ_DD.vm");

        if (template != null) {
            // A failed station lookup is only logged, and electricFieldInfo stays null. The later
            // uses then throw inside the outer try, so the outer catch reports the failure and no
            // file is produced.
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            // A null date means the current time. The original date, possibly null, is still what
            // gets passed on to copyUploadFile.
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            try {
                Long startTime;
                try {
                    // 300000 ms is five minutes. The moment is taken one step before systemDate.
                    // If the step is rejected, the window falls back to the start of that day
                    // instead of aborting.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);
                } catch (ServiceException e) {
                    log.error("单机文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                // The window is five minutes less one second, so endTime + 1000 is the window end
                // exactly. For example, if startTime is 10:00:00, endTime is 10:04:59 and the file
                // name and the times are stamped 10:05:00.
                Long endTime = startTime + 300000L - 1000L;

                // 判断单机文件是否生成
                String fileName = this.e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E73", endTime + 1000L);
                // Content is built and written only when this check returns true for the
                // rule-based name.
                if (getFileName(fileName, "E73")) {
                    /**
                     * 风机/逆变器信息
                     */
                    List<Map<String, String>> vList = new ArrayList<>();


                    // The station type string decides the source. "E1" reads inverters, and any
                    // other type reads wind turbines.
                    if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                        List<InverterInfo> inverterInfoList = this.inverterInfoService.getAll();
                        // Only devices flagged for reporting are listed. Their order is whatever
                        // getAll returns.
                        List<InverterInfo> filterInverterInfoList = inverterInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                        DecimalFormat df = new DecimalFormat("0.00");

                        for (InverterInfo inverterInfo : filterInverterInfoList) {
                            Map<String, String> map = new HashMap<>();
                            map.put("name", inverterInfo.getName());
                            BigDecimal galvanicCurrent = new BigDecimal("0");
                            map.put("GalvanicCurrent",df.format(galvanicCurrent));

                            BigDecimal voltage = new BigDecimal("0");
                            map.put("Voltage",df.format(voltage));

                            BigDecimal nbqActivePower = new BigDecimal("0");
                            map.put("NbqActivePower",df.format(nbqActivePower));

                            BigDecimal nbqReActivePower = new BigDecimal("0");
                            map.put("NbqReActivePower",df.format(nbqReActivePower));
                            map.put("status", "0");
                            // 只有存在状态数据的逆变器才写入文件
                            InverterStatusData inverterStatusData = super.getInverterStatusData(inverterInfo.getId());
                            // Inverters without status data are left out of the file. The zero
                            // values prefilled above are all overwritten before a row is added.
                            if(inverterStatusData != null) {
                                map.put("GalvanicCurrent",df.format(inverterStatusData.getElectricalCurrent())); // 直流电流
                                map.put("Voltage", df.format(inverterStatusData.getVoltage()));
                                // groupSeries is written only for inverter rows that have status
                                // data. The wind branch never sets it.
                                map.put("groupSeries", inverterInfo.getGroupSeries() ? "1" : "0");

                                map.put("NbqActivePower", df.format(inverterStatusData.getActivePower())); // 有功功率
                                map.put("NbqReActivePower", df.format(inverterStatusData.getReactivePower())); // 无功功率
                                map.put("status", inverterStatusData.getStatus() + "");

                                vList.add(map);
                            }

                        }

                    } else {
                        // Rows come out in ascending id order, because the repository query sorts
                        // by id.
                        List<WindTurbineInfo> windTurbineInfoList = this.windTurbineInfoRepository.findAllByOrderByIdAsc();

                        List<WindTurbineInfo> filterWindInfoList = windTurbineInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());

                        DecimalFormat df = new DecimalFormat("0.00");
                        // flag equals df.format of zero. It is used where a status forces a field
                        // to zero.
                        String flag = "0.00";

                        for (WindTurbineInfo windTurbineInfo : filterWindInfoList) {
                            Map<String, String> map = new HashMap<>();
                            map.put("name", windTurbineInfo.getName());
                            BigDecimal galvanicCurrent = new BigDecimal("0");
                            map.put("GalvanicCurrent",df.format(galvanicCurrent));

                            BigDecimal voltage = new BigDecimal("0");
                            map.put("Voltage",df.format(voltage));
                            BigDecimal ws = new BigDecimal("0");
                            map.put("ws",df.format(ws));
                            BigDecimal wd = new BigDecimal("0");
                            map.put("wd",df.format(wd));
                            BigDecimal nbqActivePower = new BigDecimal("0");
                            map.put("NbqActivePower",df.format(nbqActivePower));

                            BigDecimal nbqReActivePower = new BigDecimal("0");
                            map.put("NbqReActivePower",df.format(nbqReActivePower));
                            map.put("status", "0");

                            // A turbine with no status data gets no row, even though its map was
                            // prefilled with zeros.
                            WindTurbineStatusData windTurbineStatusData = super.getWindTurbineStatusData(windTurbineInfo.getId());
                            // 按状态填充：状态2有功置0，状态1有功和无功置0，其他状态全部置0
                            if(windTurbineStatusData != null) {
                                // Every status writes a row, so any turbine with status data
                                // appears in the file. Only the fields the existing rule names are
                                // replaced by "0.00", and the real status code is always kept.
                                if (windTurbineStatusData.getStatus() == 0) {

                                    map.put("name", windTurbineInfo.getName());
                                    map.put("GalvanicCurrent", df.format(windTurbineStatusData.getElectricalCurrent())); // 直流电流
                                    map.put("Voltage", df.format(windTurbineStatusData.getVoltage()));
                                    map.put("ws", df.format(windTurbineStatusData.getWs()));
                                    map.put("wd", df.format(windTurbineStatusData.getWd()));
                                    map.put("NbqActivePower", df.format(windTurbineStatusData.getActivePower())); // 有功功率
                                    map.put("NbqReActivePower", df.format(windTurbineStatusData.getReactivePower())); // 无功功率
                                    map.put("status", windTurbineStatusData.getStatus() + "");

                                    vList.add(map);
                                } else if (windTurbineStatusData.getStatus() == 2) {
                                    map.put("name", windTurbineInfo.getName());
                                    map.put("GalvanicCurrent", df.format(windTurbineStatusData.getElectricalCurrent())); // 直流电流
                                    map.put("Voltage", df.format(windTurbineStatusData.getVoltage()));
                                    map.put("ws", df.format(windTurbineStatusData.getWs()));
                                    map.put("wd", df.format(windTurbineStatusData.getWd()));
                                    map.put("NbqActivePower", flag); // 有功功率
                                    map.put("NbqReActivePower", df.format(windTurbineStatusData.getReactivePower())); // 无功功率
                                    map.put("status", windTurbineStatusData.getStatus() + "");
                                    vList.add(map);
                                } else if (windTurbineStatusData.getStatus() == 1) {

                                    map.put("name", windTurbineInfo.getName());
                                    map.put("GalvanicCurrent", df.format(windTurbineStatusData.getElectricalCurrent())); // 直流电流
                                    map.put("Voltage", df.format(windTurbineStatusData.getVoltage()));
                                    map.put("ws", df.format(windTurbineStatusData.getWs()));
                                    map.put("wd", df.format(windTurbineStatusData.getWd()));
                                    map.put("NbqActivePower", flag); // 有功功率
                                    map.put("NbqReActivePower", flag);
                                    map.put("status", windTurbineStatusData.getStatus() + "");
                                    vList.add(map);
                                } else {
                                    map.put("name", windTurbineInfo.getName());
                                    map.put("GalvanicCurrent", flag); // 直流电流
                                    map.put("Voltage", flag);
                                    map.put("ws", flag);
                                    map.put("wd", flag);
                                    map.put("NbqActivePower", flag); // 有功功率
                                    map.put("NbqReActivePower", flag);
                                    map.put("status", windTurbineStatusData.getStatus() + "");
                                    vList.add(map);
                                }
                            }
                        }
                    }

                    // 生成临时文件
                    File file = super.createTempFile(fileName);

                    // 文件内容
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", vList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().toString());
                    // currentTime keeps seconds, while uploadTime drops them. Both render the
                    // window end in the JVM's default time zone.
                    velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm"));

                    // 输出渲染后的内容
                    StringWriter writer = new StringWriter();
                    // The template is rendered into memory first. The temp file is only filled by
                    // copyUploadFile, so a render error leaves the prepared file unused.
                    template.merge(velocityContext, writer);

                    // 拷贝需要上报的文件
                    super.copyUploadFile(writer, file, FileTypeEnum.E73.name(), null, date);
                }
            } catch (Exception e) {
                log.error("地调单机文件生成失败", e);
            }

        } else {
            log.error("地调单机上报模板不存在!");
        }
    }

    /**
     * 生成地调风电基础信息(E74)
     */
    private void generateE74File(Date date) {
        // 获取e74模板
        Template template = velocityEngine.getTemplate(vmsPath + "/FJ_BASE.vm");

        if (template != null) {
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
                Long startTime;
                try {
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);
                } catch (ServiceException e) {
                    log.error("单机文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                Long endTime = startTime + 300000L - 1000L;

                // 判断文件是否生成
                String fileName = this.e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E74", endTime + 1000L);
                if (getFileName(fileName, "E74")) {

                    /**
                     * 风机信息
                     */
                    List<Map<String, String>> vList = new ArrayList<>();
                    // Only turbines are listed here, whatever the station type.
                    List<WindTurbineInfo> windTurbineInfoList = this.windTurbineInfoRepository.findAllByOrderByIdAsc();

                    List<WindTurbineInfo> filterWindInfoList = windTurbineInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());

                    DecimalFormat df = new DecimalFormat("0.00");
                    Double cap = 0.0;

                    for (WindTurbineInfo windTurbineInfo : filterWindInfoList) {
                        Map<String, String> map = new HashMap<>();
                        map.put("name", windTurbineInfo.getName());
                        // maxPower is divided by 1000 and shown with two decimals, so 1500 becomes
                        // 1.50. This uses the same scaling as the capacity total below.
                        map.put("maxPower", df.format(windTurbineInfo.getMaxPower().doubleValue() / 1000));
                        map.put("modelNumber", windTurbineInfo.getModelNumber());
                        // A missing coordinate is written as "无". Otherwise the decimal value goes
                        // through DDtoDMS.
                        map.put("longitude", windTurbineInfo.getLongitude() == null ? "无" : this.DDtoDMS(windTurbineInfo.getLongitude()));
                        map.put("latitude", windTurbineInfo.getLatitude() == null ? "无" : this.DDtoDMS(windTurbineInfo.getLatitude()));
                        map.put("sample", windTurbineInfo.getSample() ? "1" : "0");

                        vList.add(map);

                        // cap adds the unrounded scaled values and is formatted only once. The
                        // capacity can therefore differ from the sum of the rounded rows: two
                        // turbines of 1234 give rows of 1.23 each but a capacity of 2.47.
                        cap += windTurbineInfo.getMaxPower() / 1000.0;
                    }

                    // 生成临时文件
                    File file = super.createTempFile(fileName);

                    // 文件内容
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", vList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    // capacity exists only in the E74 context. The E75 and E92 templates do not
                    // receive it.
                    velocityContext.put("capacity", df.format(cap));
                    velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm"));

                    // 输出渲染后的内容
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // 拷贝需要上报的文件
                    super.copyUploadFile(writer, file, FileTypeEnum.E74.name(), null, date);
                }
            } catch (Exception e) {
                log.error("地调风机基础信息文件生成失败", e);
            }

        } else {
            log.error("地调风机基础信息上报模板不存在!");
        }
    }

    /**
     * 生成地调逆变器基础信息(E75)
     */
    private void generateE75File(Date date) {
        // 获取e75模板
        Template template = velocityEngine.getTemplate(vmsPath + "/NBQ_BASE.vm");

        if (template != null) {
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
                Long startTime;
                try {
                    // This uses the same window as E73 and E74. The fallback again moves the stamp
                    // to the start of the day.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);
                } catch (ServiceException e) {
                    log.error("基础文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                Long endTime = startTime + 300000L - 1000L;

                // 判断文件是否生成
                String fileName = this.e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E75", endTime + 1000L);
                if (getFileName(fileName, "E75")) {
                    /**
                     * 逆变器信息
                     */
                    List<Map<String, String>> vList = new ArrayList<>();

                    List<InverterInfo> inverterInfoList = this.inverterInfoService.getAll();

                    List<InverterInfo> filterInverterInfoList = inverterInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());


                    DecimalFormat df = new DecimalFormat("0.00");

                    for (InverterInfo inverterInfo : filterInverterInfoList) {
                        Map<String, String> map = new HashMap<>();
                        map.put("name", inverterInfo.getName());
                        // Capacity is formatted as it is stored, with no scaling, unlike the
                        // turbine maxPower in E74.
                        map.put("capacity", df.format(inverterInfo.getCapacity()));
                        map.put("modelNumber", inverterInfo.getModelNumber());
                        // 使用场站的经纬度
                        map.put("longitude", electricFieldInfo.getLongitude() == null ? "无" : this.DDtoDMS(electricFieldInfo.getLongitude().doubleValue()));
                        map.put("latitude", electricFieldInfo.getLatitude() == null ? "无" : this.DDtoDMS(electricFieldInfo.getLatitude().doubleValue()));
                        map.put("sample", inverterInfo.getSample() ? "1" : "0");
                        map.put("groupSeries", inverterInfo.getGroupSeries() ? "1" : "0");
                        vList.add(map);

                    }

                    // 生成临时文件
                    File file = super.createTempFile(fileName);

                    // 文件内容
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", vList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    // E75 and E92 pass no uploadTime or electricFieldType. Their templates get
                    // only the rows, the sign and currentTime.
                    velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm:ss"));

                    // 输出渲染后的内容
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // 拷贝需要上报的文件
                    super.copyUploadFile(writer, file, FileTypeEnum.E75.name(), null, date);
                }
            } catch (Exception e) {
                log.error("地调逆变器基础信息文件生成失败", e);
            }

        } else {
            log.error("地调逆变器基础信息上报模板不存在!");
        }
    }


    /**
     * 生成省调逆变器基础信息(E92)
     */
    private void generateE92File(Date date) {
        // 获取e92模板
        Template template = velocityEngine.getTemplate(vmsPath + "/NBQ_BASE_SD.vm");

        if (template != null) {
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
                Long startTime;
                try {
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);
                } catch (ServiceException e) {
                    log.error("基础文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                Long endTime = startTime + 300000L - 1000L;

                // 判断文件是否生成
                String fileName = this.e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E92", endTime + 1000L);
                // E92 uses its own template and name rule, but builds its rows the same way as E75
                // except for the coordinates.
                if (getFileName(fileName, "E92")) {
                    /**
                     * 逆变器信息
                     */
                    List<Map<String, String>> vList = new ArrayList<>();

                    List<InverterInfo> inverterInfoList = this.inverterInfoService.getAll();

                    List<InverterInfo> filterInverterInfoList = inverterInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());


                    DecimalFormat df = new DecimalFormat("0.00");

                    for (InverterInfo inverterInfo : filterInverterInfoList) {
                        Map<String, String> map = new HashMap<>();
                        map.put("name", inverterInfo.getName());
                        map.put("capacity", df.format(inverterInfo.getCapacity()));
                        map.put("modelNumber", inverterInfo.getModelNumber());
                        // 经纬度取自备用字段 backupB / backupC
                        map.put("longitude", inverterInfo.getBackupB() == null ? "无" : this.DDtoDMS(Double.parseDouble(inverterInfo.getBackupB())));
                        map.put("latitude", inverterInfo.getBackupC() == null ? "无" : this.DDtoDMS(Double.parseDouble(inverterInfo.getBackupC())));
                        map.put("sample", inverterInfo.getSample() ? "1" : "0");
                        map.put("groupSeries", inverterInfo.getGroupSeries() ? "1" : "0");
                        vList.add(map);

                    }
                    // 生成临时文件
                    File file = super.createTempFile(fileName);

                    // 文件内容
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", vList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm:ss"));

                    // 输出渲染后的内容
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // 拷贝需要上报的文件
                    super.copyUploadFile(writer, file, FileTypeEnum.E92.name(), null, date);
                }
            } catch (Exception e) {
                log.error("省调逆变器基础信息文件生成失败", e);
            }

        } else {
            log.error("省调逆变器基础信息上报模板不存在!");
        }
    }


    /**
     * 电站E42-1(E93)短期功率预测文件生成
     */
    private void generateE93File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ_DD_HG.vm");


        if (null != template) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }


            Date systemDate = new Date();
            if (null != date) {
                systemDate = date;
            }

            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
            try {
                // Day 1 is the day after systemDate. With 3 days the window runs from the start of
                // tomorrow to the end of the third day after systemDate.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime());

                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E93", startTime);

                // Generation goes ahead only when getFileName returns true for this name and type.
                if (getFileName(fileName, "E93")) {
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);


                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerShortTermHisList);
                    String efiLabel = "";
                    if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
                        efiLabel = "hubei." + electricFieldInfo.getNetSubstationName() + ".guangfuP";
                    } else {
                        efiLabel = "hubei." + electricFieldInfo.getNetSubstationName() + ".fengdianP";
                    }
                    velocityContext.put("efiLabel", efiLabel);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("backupA", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // The short-term header stamps systemDate including seconds, while uploadTime
                    // is the first forecast day at _00:00.
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");


                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // The original date is passed on here, not systemDate, and it may be null.
                    super.copyUploadFile(writer, file, FileTypeEnum.E93.name(), null, date);
                }

            } catch (Exception e) {
                log.error("黄冈地调短期文件生成失败", e);
            }


        } else {
            log.error("黄冈地调短期上报模板不存在!");
        }
    }

    /**
     * 电站E42-2(E94)超短期功率预测文件生成
     */
    private void generateE94File(Date date) {
        File file = null;
        try {
            // This template is resolved to a file path through ResourceUtils before Velocity loads
            // it. The other three generators pass the vmsPath string directly.
            file = ResourceUtils.getFile(vmsPath + "/CDQ_DD_HG.vm");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Template template = velocityEngine.getTemplate(file.getPath());
        if (null != template) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");

            Date systemDate = new Date();
            if (null != date) {
                // cdqUpMin * 1000 * 60 is int arithmetic, and the shift is applied only when a
                // date is given.
                systemDate = new Date(date.getTime() - cdqUpMin * 1000 * 60);
            }

            try {
                // When a date is passed, systemDate was already moved back by cdqUpMin, so adding
                // cdqUpMin here cancels it and the moment comes from date plus 15 minutes. With no
                // date it comes from now plus 15 minutes plus cdqUpMin. Example: with cdqUpMin 2
                // and date 10:00, systemDate is 09:58 and the argument is 10:15. The last argument
                // sets a 15-minute step.
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 900000L + cdqUpMin * 1000 * 60, 1, 15 * 60 * 1000L);
                // The window holds cdqPoint 15-minute points and stops one second short of the
                // next slot. With the default 16 points, a 10:15 start ends at 14:14:59. The
                // product is int arithmetic, so it overflows once cdqPoint exceeds 2386.
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000L;

                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E94", startTime);
                if (getFileName(fileName, "E94")) {

                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);


                    File file1 = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerUltraShortTermList);
                    String efiLabel = "";
                    if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
                        efiLabel = "hubei." + electricFieldInfo.getNetSubstationName() + ".guangfuP";
                    } else {
                        efiLabel = "hubei." + electricFieldInfo.getNetSubstationName() + ".fengdianP";
                    }
                    velocityContext.put("efiLabel", efiLabel);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // Both stamps come from startTime, not from the clock, so a run for the same
                    // date yields the same labels.
                    velocityContext.put("currentTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm") + ":00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));


                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    super.copyUploadFile(writer, file1, FileTypeEnum.E94.name(), null, date);
                }

            } catch (Exception e) {
                log.error("黄冈地调超短期文件生成失败", e);
            }

        } else {
            log.error("黄冈地调超短期上报模板不存在!");
        }
    }

    /**
     * 电站E42-3(E95)72小时NWP数文件生成
     */
    private void generateE95File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/NWP72_DD_HG.vm");


        if (null != template) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

            Date systemDate = new Date();
            if (null != date) {
                systemDate = date;
            }

            int fileNwpDays = super.getTranSysParameter("HUBEI_DD_NWP", "3");

            // 默认轮毂高度为80米，从系统配置中做解析处理
            int turbinH = super.getTranSysParameter("HB_NWP72_TURBINH", "80");

            try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                // One second is taken off the day end before the 15-minute shift applied to the
                // query below.
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, fileNwpDays).getTime()) - 1000L;


                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E95", startTime);

                if (getFileName(fileName, "E95")) {

                    List<Map<String, Object>> list = new ArrayList<>();

                    DecimalFormat df = new DecimalFormat("0.00");
                    VelocityContext velocityContext = new VelocityContext();
                    String efiLabel = "";


                    // The query range is shifted 15 minutes later than the window. A point at the
                    // first day's 00:00 falls before it, and the range runs 15 minutes past
                    // endTime.
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime + 900000L, endTime + 900000L);
                    // Rows are written in list order, so they are sorted by forecast time first.
                    // The sort works in place on the list the service returns.
                    nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));

                    if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {

                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("time", DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "yyyy-MM-dd HH:mm"));
                            map.put("swr", df.format(nwpDataList.get(i).getSwr()));
                            // Direct radiation is taken as swr times 0.7, so swr 800 gives 560.00.
                            // new BigDecimal(0.7) carries the binary approximation of 0.7, which
                            // the 0.00 format hides.
                            map.put("directRadiation", df.format(NumberUtils.multiply(nwpDataList.get(i).getSwr(), new BigDecimal(0.7))));
                            map.put("t", df.format(nwpDataList.get(i).getT()));
                            map.put("rh", df.format(nwpDataList.get(i).getRh()));
                            map.put("ps", df.format(nwpDataList.get(i).getPressure()));
                            map.put("ws10", df.format(nwpDataList.get(i).getWs10()));
                            map.put("wd10", df.format(nwpDataList.get(i).getWd10()));
                            list.add(map);
                        }

                        efiLabel = "hubei." + electricFieldInfo.getNetSubstationName() + ".guangfuP";


                    } else {
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            String tempTime = "";
                            // Rows in this branch never print 00:00. A midnight point is written
                            // as 24:00 of the previous day, so the 00:00 point of day D+1 appears
                            // as "D 24:00". 86400000 is one day in milliseconds. The E1 branch
                            // keeps the plain 00:00 form.
                            if ("00:00".equals(DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "HH:mm"))) {
                                tempTime = DateFormatUtils.format(nwpDataList.get(i).getPreTime() - 86400000, "yyyy-MM-dd") + " 24:00";
                            } else {
                                tempTime = DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "yyyy-MM-dd HH:mm");
                            }
                            map.put("time", tempTime);
                            map.put("ws10", df.format(nwpDataList.get(i).getWs10()));
                            map.put("wd10", df.format(nwpDataList.get(i).getWd10()));
                            map.put("ws30", df.format(nwpDataList.get(i).getWs30()));
                            map.put("wd30", df.format(nwpDataList.get(i).getWd30()));
                            map.put("ws100", df.format(nwpDataList.get(i).getWs100()));
                            map.put("wd100", df.format(nwpDataList.get(i).getWd100()));
                            map.put("ws170", df.format(nwpDataList.get(i).getWs170()));
                            map.put("wd170", df.format(nwpDataList.get(i).getWd170()));
                            map.put("t", df.format(nwpDataList.get(i).getT()));
                            map.put("rh", df.format(nwpDataList.get(i).getRh()));
                            map.put("ps", df.format(nwpDataList.get(i).getPressure()));

                            list.add(map);
                        }


                        efiLabel = "hubei." + electricFieldInfo.getNetSubstationName() + ".fengdianP";

                        velocityContext.put("longitude", electricFieldInfo.getLongitude());
                        // Only this branch sets coordinates, so for E1 the template gets no
                        // longitude or latitude.
                        velocityContext.put("latitude", electricFieldInfo.getLatitude());
                    }

                    File file = super.createTempFile(fileName);

                    velocityContext.put("vList", list);
                    velocityContext.put("efiLabel", efiLabel);
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().name());
                    velocityContext.put("turbinH", turbinH);

                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));


                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    super.copyUploadFile(writer, file, FileTypeEnum.E95.name(), null, date);
                }

            } catch (Exception e) {
                log.error("黄冈地调72nwp文件生成失败", e);
            }
        } else {
            log.error("黄冈地调72nwp上报模板不存在!");
        }

    }


    /**
     * 电站E42-4气象站(E96)文件生成
     */
    private void generateE96File(Date date) {


        Template template = velocityEngine.getTemplate(vmsPath + "/QXZ_DD_HG.vm");

        if (null != template) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }


            Date systemDate = new Date();
            if (null != date) {
                systemDate = date;
            }

            try {
                Long startTime;
                try {
                    // The window starts one 5-minute interval before systemDate, on a 5-minute
                    // step. If the moment cannot be computed, the window falls back to the start
                    // of that day instead of skipping the file.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000L, 1, 5 * 60 * 1000L);
                } catch (Exception e) {
                    log.error("气象站文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // endTime is one second before the next 5-minute boundary. endTime + 1000 below is
                // that boundary, and it feeds the file name, the date and both time labels.
                // Example: a 10:00 start gives endTime 10:04:59 and labels at 10:05.
                Long endTime = startTime + 5 * 60 * 1000L - 1000L;


                // The file name is keyed on the 5-minute boundary at the end of the window, not on
                // its start.
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E96", endTime + 1000L);

                if (getFileName(fileName, "E96")) {


                    List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoRepository.findAll();

                    // getReport() is unboxed, so a station with a null flag throws here. Only the
                    // first reporting station, in findAll order, is used below.
                    List<WeatherStationInfo> weatherStationInfos = weatherStationInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());

                    if (!weatherStationInfos.isEmpty()) {

                        Integer uploadWeatherStationId = weatherStationInfos.get(0).getId();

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

                        WeatherStationStatusData weatherStationStatusData = super.getWeatherStationStatusData(uploadWeatherStationId);
                        // 没有气象站数据时各气象参数取随机值
                        if (weatherStationStatusData == null) {
                            // Each value is rounded to two decimals through df before it becomes a
                            // BigDecimal, so the template gets at most two decimal places.
                            globalR = new BigDecimal(df.format(Math.random() * +500 + 500));
                            directR = new BigDecimal(df.format(Math.random() * +100 + 400));
                            // Diffuse is derived as global minus direct. With global in [500,
                            // 1000) and direct in [400, 500) before rounding, it stays at or above
                            // zero, e.g. 750.00 - 450.00 = 300.00.
                            diffuseR = globalR.subtract(directR);
                            airT = new BigDecimal(df.format(Math.random() * 4 + 8));
                            p = new BigDecimal(df.format(Math.random() * 200 + 800));
                            rh = new BigDecimal(df.format(Math.random() * 10 + 30));
                            cellT = new BigDecimal(df.format(Math.random() * 26 + 4));
                            ws = new BigDecimal(df.format(Math.random() * 9 + 1));
                            wd = new BigDecimal(df.format(Math.random() * 100 + 200));
                        } else {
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

                        velocityContext.put("GlobalR", globalR);
                        velocityContext.put("DirectR", directR);
                        velocityContext.put("DiffuseR", diffuseR);
                        velocityContext.put("AirT", airT);
                        velocityContext.put("P", p);
                        velocityContext.put("RH", rh);
                        velocityContext.put("CellT", cellT);
                        velocityContext.put("WS", ws);
                        velocityContext.put("WD", wd);
                        velocityContext.put("time", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd"));
                        velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                        velocityContext.put("efiLabel", "hubei." + electricFieldInfo.getNetSubstationName() + ".guangfuP");
                        velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());

                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm"));


                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);

                        super.copyUploadFile(writer, file, FileTypeEnum.E96.name(), null, date);
                    } else {
                        log.info("没有上报的气象站,不能生成文件！");
                    }
                }


            } catch (Exception e) {
                log.error("黄冈地调气象站文件生成失败", e);
            }
        } else {
            log.error("黄冈地调气象站上报模板不存在!");
        }
    }

    /**
     * 生成E97文件（测风塔数据）
     *
     * @param date 生成时刻，为空时取当前系统时间
     */
    private void generateE97File(Date date) {

        Template template = velocityEngine.getTemplate(vmsPath + "/CFT_DD_HG.vm");
        // Each file type reads a fixed template name under vmsPath. A null template only logs an
        // error and produces no file.
        if (template != null) {
            //采集当前风电场的基本信息
            ElectricField electricFieldInfo = null;
            try {
                // A failed site lookup is only logged. electricFieldInfo then stays null for the
                // file name rule and the template fields that follow.
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            //当前系统时间
            Date systemDate = new Date();
            //如果date不等于空，那就用date
            if (date != null) {
                systemDate = date;
            }

            try {

                Long startTime = null;
                try {
                    // The window covers the five minutes before the generation time. If
                    // getMomentTime returns 10:05:00 here, endTime is 10:09:59 and the file is
                    // stamped 10:10:00, which is endTime + 1 s. If the step lookup throws, the
                    // window starts at the start of the day instead.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000, 1, 5 * 60 * 1000L);
                } catch (Exception e) {
                    log.error("测风塔文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // endTime stops one second short of the next five-minute mark, 300,000 − 1,000 =
                // 299,000 ms after startTime, so every later timestamp adds that second back.
                Long endTime = startTime + 5 * 60 * 1000 - 1 * 1000;

                // 生成本次文件的名字
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E97.name(), endTime + 1 * 1000);

                // Work continues only when getFileName returns true for this name and type.
                // Otherwise nothing is generated and nothing is logged.
                if (this.getFileName(fileName, FileTypeEnum.E97.name())) {
                    //获取所有测风塔的信息,给上自动上报的做一个过滤
                    List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                    // Only towers flagged for reporting count. If none are flagged, no file is
                    // written and only an info line is logged.
                    List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if (!filterWindTowerInfoList.isEmpty()) {
                        //上传第一个测风塔的信息
                        Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId();
                        //风速、风向、气温、气压等数据的精度
                        DecimalFormat df = new DecimalFormat("0.00");
                        //10米风速
                        BigDecimal ws10 = new BigDecimal(0);
                        //10米风向
                        BigDecimal wd10 = new BigDecimal(0);
                        //30米风速
                        BigDecimal ws30 = new BigDecimal(0);
                        //30米风向
                        BigDecimal wd30 = new BigDecimal(0);
                        //50米风速
                        BigDecimal ws50 = new BigDecimal(0);
                        //50米风向
                        BigDecimal wd50 = new BigDecimal(0);
                        //70米风速
                        BigDecimal ws70 = new BigDecimal(0);
                        //70米风向
                        BigDecimal wd70 = new BigDecimal(0);
                        //轮毂高度风速
                        BigDecimal wsHubHeight = new BigDecimal(0);
                        //轮毂高度风向
                        BigDecimal wdHubHeight = new BigDecimal(0);
                        BigDecimal t8 = new BigDecimal(0);
                        BigDecimal p8 = new BigDecimal(0);
                        BigDecimal rh8 = new BigDecimal(0);

                        // Only the first reporting tower is uploaded. findAll applies no sort, so
                        // which tower comes first depends on the repository's default order. A
                        // null result here selects the NWP-plus-offset branch.
                        WindTowerStatusData windTowerStatusData = super.getWindTowerStatusData(uploadWindTowerId);
                        // 没有实时数据时，取对应时间点的NWP数据并叠加随机数
                        if (windTowerStatusData == null) {
                            //步长  需要是15分钟的，才会有预测值
                            Long nwpTime = null;
                            try {
                                // NWP rows exist only on a 15-minute grid, so this lookup aligns
                                // systemDate itself, not the five-minute window start. A between
                                // query with equal bounds returns only rows whose preTime is
                                // exactly nwpTime.
                                nwpTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 15 * 60 * 1000L);
                            } catch (Exception e) {
                                log.error("获取nwp时刻步长错误", e);
                                nwpTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                            }
                            List<Nwp> nwpList = nwpRepository.findByPreTimeBetween(nwpTime, nwpTime);
                            // With no NWP row every value stays at zero, so the file then carries
                            // only the random offsets below.
                            if (nwpList.size() > 0) {
                                Nwp nwpData = nwpList.get(0);
                                ws10 = nwpData.getWs10();//m/s
                                wd10 = nwpData.getWd10();    //度
                                ws30 = nwpData.getWs30();//m/s
                                wd30 = nwpData.getWd30();//度
                                ws50 = nwpData.getWs50(); //m/s
                                wd50 = nwpData.getWd50();    //度
                                ws70 = nwpData.getWs70();   //m/s
                                wd70 = nwpData.getWd70();    //度
                                wsHubHeight = nwpData.getWs70();
                                wdHubHeight = nwpData.getWd70();    //度
                                rh8 = nwpData.getRh();
                                t8 = nwpData.getT();
                                p8 = nwpData.getPressure();
                            }
                            //根据风速来随机生成数据
                            BigDecimal ws10RandomValue = new BigDecimal(df.format(Math.random() * 4 + 1));
                            // Each offset is rounded to two places by df before it is added, so
                            // the result is the NWP value plus an offset in the noted range, e.g.
                            // 3.20 + 2.47 = 5.67 m/s. Because df rounds, a draw just under the
                            // top, such as 4.999, comes out as the upper bound 5.00.
                            ws10 = ws10.add(ws10RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP); //m/s ---1-5；
                            //风向随机
                            BigDecimal wd10RandomValue = new BigDecimal(df.format(Math.random() * 20 + 40));
                            wd10 = wd10.add(wd10RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP); //度------40-60;

                            BigDecimal ws30RandomValue = new BigDecimal(df.format(Math.random() * 4 + 6));
                            ws30 = ws30.add(ws30RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP); //m/s--6-10;
                            BigDecimal wd30RandomValue = new BigDecimal(df.format(Math.random() * 20 + 70));
                            wd30 = wd30.add(wd30RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP); //度---70-90
                            BigDecimal ws50RandomValue = new BigDecimal(df.format(Math.random() * 4 + 16));
                            ws50 = ws50.add(ws50RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP); //m/s--16-20
                            BigDecimal wd50RandomValue = new BigDecimal(df.format(Math.random() * 20 + 130));
                            wd50 = wd50.add(wd50RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP); //度--130-150

                            BigDecimal ws70RandomValue = new BigDecimal(df.format(Math.random() * 4 + 31));
                            ws70 = ws70.add(ws70RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP); //m/s--31-35
                            BigDecimal wd70RandomValue = new BigDecimal(df.format(Math.random() * 20 + 220));
                            wd70 = wd70.add(wd70RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP); //度--220-240

                            // 轮毂高度值取70米的NWP值
                            BigDecimal wsRandomValue = new BigDecimal(df.format(Math.random() * 4 + 70));
                            wsHubHeight = wsHubHeight.add(wsRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wdRandomValue = new BigDecimal(df.format(Math.random() * 20 + 250));
                            wdHubHeight = wdHubHeight.add(wdRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            //湿度
                            BigDecimal rhRandomValue = new BigDecimal(df.format(Math.random() * 10 + 50));
                            rh8 = rh8.add(rhRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP); //RHInst---50-60;
                            //温度
                            BigDecimal tInstRandomValue = new BigDecimal(df.format(Math.random() * 15 + 20));
                            // The temperature offset falls in 20–35 and the pressure offset below
                            // falls in 75–90. Both are added to the NWP value, or to zero when no
                            // row was found.
                            t8 = t8.add(tInstRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            //气压
                            BigDecimal paRandomValue = new BigDecimal(df.format(Math.random() * 15 + 75));
                            p8 = p8.add(paRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                        } else {// 有实时数据

                            // Live values pass through as read, without the two-place rounding
                            // applied in the generated branch.
                            ws10 = windTowerStatusData.getWsInst10();
                            wd10 = windTowerStatusData.getWdInst10();
                            ws30 = windTowerStatusData.getWsInst30();
                            wd30 = windTowerStatusData.getWdInst30();
                            ws50 = windTowerStatusData.getWsInst50();
                            wd50 = windTowerStatusData.getWdInst50();
                            ws70 = windTowerStatusData.getWsInst70();
                            wd70 = windTowerStatusData.getWdInst70();
                            wsHubHeight = windTowerStatusData.getWsInstHubHeight();
                            wdHubHeight = windTowerStatusData.getWdInstHubHeight();
                            t8 = windTowerStatusData.getTInst();
                            p8 = windTowerStatusData.getPaInst();
                            rh8 = windTowerStatusData.getRhInst();

                        }


                        File file = super.createTempFile(fileName);
                        // 创建模版数据
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("efiLabel", "hubei." + electricFieldInfo.getNetSubstationName() + ".fengdianP");
                        // Both stamps come from the same instant, endTime + 1 s. currentTime keeps
                        // the seconds and uploadTime stops at minutes.
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1 * 1000, "yyyy-MM-dd_HH:mm:ss"));
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1 * 1000, "yyyy-MM-dd_HH:mm"));
                        velocityContext.put("WS_10", ws10);//10米风速
                        velocityContext.put("WD_10", wd10);//10米风向
                        velocityContext.put("WS_30", ws30);//30米风速
                        velocityContext.put("WD_30", wd30);//30米风向；
                        velocityContext.put("WS_50", ws50);//50米风速；
                        velocityContext.put("WD_50", wd50);//50米风向
                        velocityContext.put("WS_70", ws70);//70米风速
                        velocityContext.put("WD_70", wd70);//70米风向
                        velocityContext.put("WS_HubHeight", wsHubHeight);//轮毂风速
                        velocityContext.put("WD_HubHeight", wdHubHeight);//轮毂风向
                        velocityContext.put("T_8", t8);//温度
                        velocityContext.put("P_8", p8);//压力
                        velocityContext.put("RH_8", rh8);//湿度

                        // 渲染模板
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        // The caller's date is passed on, null included, rather than systemDate.
                        super.copyUploadFile(writer, file, FileTypeEnum.E97.name(), null, date);
                    } else {
                        log.info("没有上报的测风塔,不能生成文件！");
                    }

                }
            } catch (Exception e) {
                // Any exception after the template check is logged and swallowed here, so the
                // caller never sees a failed generation.
                log.error("黄冈地调测风塔文件生成失败", e);
            }

        } else {
            log.error("黄冈地调测风塔上报模板不存在!");
        }
    }

    /**
     * 生成E98文件（风机运行数据）
     *
     * @param date 生成时刻，为空时取当前系统时间
     */
    private void generateE98File(Date date) {

        Template template = velocityEngine.getTemplate(vmsPath + "/FJ_DD_HG.vm");
        if (template != null) {
            //采集当前风电场的基本信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            //当前系统时间
            Date systemDate = new Date();
            //如果date不等于空，那就用date
            if (date != null) {
                systemDate = date;
            }

            try {

                Long startTime = null;
                try {
                    // Only ServiceException falls back to the day start here. Any other exception
                    // from the step lookup reaches the outer catch, and no file is produced.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000, 1, 5 * 60 * 1000L);
                } catch (ServiceException e) {
                    log.error("单机文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime + 5 * 60 * 1000 - 1 * 1000;
                // 生成本次文件的名字
                String filename = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E98.name(), endTime + 1 * 1000);

                if (this.getFileName(filename, FileTypeEnum.E98.name())) {
                    //获取模板所需
                    List<Map<String, String>> vList = new ArrayList<>();
                    //获取当前场站下的所有单机信息
                    List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoRepository.findAllByOrderByIdAsc();

                    List<WindTurbineInfo> filterWindInfoList = windTurbineInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    //风速、风向等数据的精度
                    DecimalFormat df = new DecimalFormat("0.00");
                    // Zeroed fields use this string, so they match the two-place form df gives
                    // real values.
                    String flag = "0.00";
                    for (WindTurbineInfo windTurbineInfo : filterWindInfoList) {
                        // A reporting turbine with no status data is left out of vList entirely.
                        // Nothing checks for an empty list, so the file is still written when no
                        // turbine has data.
                        WindTurbineStatusData windTurbineStatusData = super.getWindTurbineStatusData(windTurbineInfo.getId());
                        if (windTurbineStatusData != null) {
                            Map<String, String> map = new HashMap<>();
                            // The status decides which fields carry real values. Status 0 keeps
                            // everything, 2 zeroes active power, 1 zeroes both powers, and any
                            // other status zeroes every measurement while still reporting the
                            // status itself.
                            if (windTurbineStatusData.getStatus() == 0) {
                                map.put("name", windTurbineInfo.getName());
                                //电流
                                map.put("GalvanicCurrent", df.format(windTurbineStatusData.getElectricalCurrent()));
                                //电压V
                                map.put("Voltage", df.format(windTurbineStatusData.getVoltage()));
                                //风速
                                map.put("ws", df.format(windTurbineStatusData.getWs()));
                                //风向
                                map.put("wd", df.format(windTurbineStatusData.getWd()));
                                map.put("NbqActivePower", df.format(windTurbineStatusData.getActivePower()));//当前机组有功出力
                                map.put("NbqReActivePower", df.format(windTurbineStatusData.getReactivePower()));//当前机组无功出力
                                map.put("status", windTurbineStatusData.getStatus() + "");
                                vList.add(map);

                            } else if (windTurbineStatusData.getStatus() == 2) {
                                map.put("name", windTurbineInfo.getName());
                                //电流
                                map.put("GalvanicCurrent", df.format(windTurbineStatusData.getElectricalCurrent()));
                                //电压V
                                map.put("Voltage", df.format(windTurbineStatusData.getVoltage()));
                                //风速
                                map.put("ws", df.format(windTurbineStatusData.getWs()));
                                //风向
                                map.put("wd", df.format(windTurbineStatusData.getWd()));
                                map.put("NbqActivePower", flag);//当前机组有功出力
                                map.put("NbqReActivePower", df.format(windTurbineStatusData.getReactivePower()));//当前机组无功出力
                                map.put("status", windTurbineStatusData.getStatus() + "");
                                vList.add(map);

                            } else if (windTurbineStatusData.getStatus() == 1) {
                                map.put("name", windTurbineInfo.getName());
                                //电流
                                map.put("GalvanicCurrent", df.format(windTurbineStatusData.getElectricalCurrent()));
                                //电压V
                                map.put("Voltage", df.format(windTurbineStatusData.getVoltage()));
                                //风速
                                map.put("ws", df.format(windTurbineStatusData.getWs()));
                                //风向
                                map.put("wd", df.format(windTurbineStatusData.getWd()));
                                map.put("NbqActivePower", flag);//当前机组有功出力
                                map.put("NbqReActivePower", flag);//当前机组无功出力
                                map.put("status", windTurbineStatusData.getStatus() + "");
                                vList.add(map);

                            } else {
                                map.put("name", windTurbineInfo.getName());
                                //电流
                                map.put("GalvanicCurrent", flag);
                                //电压V
                                map.put("Voltage", flag);
                                //风速
                                map.put("ws", flag);
                                //风向
                                map.put("wd", flag);
                                map.put("NbqActivePower", flag);//当前机组有功出力
                                map.put("NbqReActivePower", flag);//当前机组无功出力
                                map.put("status", windTurbineStatusData.getStatus() + "");
                                vList.add(map);

                            }
                        }
                    }

                    File file = super.createTempFile(filename);
                    // 创建模版数据
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", vList);
                    velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1 * 1000, "yyyy-MM-dd_HH:mm"));
                    // 渲染模板
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E98.name(), null, date);
                }
            } catch (Exception e) {
                log.error("黄冈地调风机文件生成失败", e);
            }

        } else {
            log.error("黄冈地调风机上报模板不存在!");
        }
    }

    /**
     * 生成E99文件（逆变器运行数据）
     *
     * @param date 生成时刻，为空时取当前系统时间
     */
    private void generateE99File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/NBQ_DD_HG.vm");

        if (template != null) {
            //采集当前场站的基本信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            //当前系统时间
            Date systemDate = new Date();
            //如果date不等于空，那就用date
            if (date != null) {
                systemDate = date;
            }


            try {
                Long startTime = null;
                try {
                    // The same fallback rule as in generateE98File applies: only ServiceException
                    // falls back to the day start.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000, 1, 5 * 60 * 1000L);
                } catch (ServiceException e) {
                    log.error("逆变器文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime + 5 * 60 * 1000 - 1 * 1000;
                // 生成本次文件的名字
                String filename = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E99.name(), endTime + 1 * 1000);

                if (this.getFileName(filename, FileTypeEnum.E99.name())) {
                    List<Map<String, String>> vList = new ArrayList<>();
                    //获取当前场站下的所有逆变器信息
                    List<InverterInfo> inverterInfos = inverterInfoService.getAll();

                    List<InverterInfo> filterInverterInfoList = inverterInfos.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    // With no reporting inverter nothing is written. Unlike the turbine file,
                    // inverters without status data are still listed.
                    if (filterInverterInfoList.size() > 0) {//存在正在上报的逆变器

                        //获取所有逆变器的实时数据 添加到dtaInverterList
                        List<Map<String, String>> dtaInverterList = new ArrayList<>();
                        for (InverterInfo inverterInfo : filterInverterInfoList) {
                            Map<String, String> map = new HashMap<>();
                            map.put("name", inverterInfo.getName());
                            // groupSeries is rendered as "1" or "0".
                            map.put("groupSeries", inverterInfo.getGroupSeries()?"1":"0");
                            // A new formatter is built for each inverter. Real readings are
                            // rendered with two decimals, e.g. 12.3456 becomes 12.35.
                            DecimalFormat df = new DecimalFormat("0.00");
                            InverterStatusData inverterStatusData = super.getInverterStatusData(inverterInfo.getId());
                            if (inverterStatusData != null) {
                                map.put("status", inverterStatusData.getStatus().toString());
                                //电网侧有功功率
                                map.put("NbqActivePower", df.format(inverterStatusData.getActivePower()));
                                //电网侧无功功率
                                map.put("NbqReActivePower", df.format(inverterStatusData.getReactivePower()));
                                //直流母线电压V
                                map.put("Voltage", df.format(inverterStatusData.getVoltage()));
                                //直流母线电流
                                map.put("GalvanicCurrent", df.format(inverterStatusData.getElectricalCurrent()));
                            }else{
                                // Missing status data yields status "3" and plain "0" values, not
                                // the "0.00" that df produces for real readings.
                                map.put("status", "3");
                                //电网侧有功功率
                                map.put("NbqActivePower", "0");
                                //电网侧无功功率
                                map.put("NbqReActivePower", "0");
                                //直流母线电压V
                                map.put("Voltage", "0");
                                //直流母线电流
                                map.put("GalvanicCurrent", "0");
                            }
                            dtaInverterList.add(map);
                        }
                        File file = super.createTempFile(filename);
                        // 创建模版数据
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("vList", dtaInverterList);
                        velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                        // Capacity is passed to the template as stored on the site, without
                        // formatting.
                        velocityContext.put("capacity", electricFieldInfo.getCapacity());
                        velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                        // currentTime is the minute stamp with ":00" appended, so its seconds are
                        // always zero. uploadTime is the same minute without seconds.
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1 * 1000, "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1 * 1000, "yyyy-MM-dd_HH:mm"));
                        // 渲染模板
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E99.name(), null, date);
                    } else {
                        log.info("没有上报的逆变器,不能生成文件！");
                    }
                }
            } catch (Exception e) {
                log.error("黄冈地调逆变器文件生成失败", e);
            }


        } else {
            log.error("黄冈地调逆变器上报模板不存在!");
        }
    }

    /**
     * 生成短期数据
     */
    private void generateE100File(Date systemDate) {
        // Template lookup and every later step below are guarded separately: a null template is
        // logged and skipped, while any failure inside the try is only logged, so no short-term
        // file is written.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ_DD_SZ.vm");
        if (template != null) {
            // Stays null when the station lookup fails; the later dereferences inside the try then
            // throw and end in the catch at the bottom.
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date collectTime = new Date();
            if (systemDate != null) {
                collectTime = systemDate;
            }
            // With the default of 3, the window runs from the start of tomorrow to the end of the
            // third day ahead, three whole days.
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
            try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(collectTime, 1).getTime());   //明天开始时间
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(collectTime, dqDays).getTime()); //后dqDays天结束时间

                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E100.name(), startTime);
                if (getFileName(fileName, FileTypeEnum.E100.name())) {   //验证当前文件是否需要上报
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerShortTermHisList);

                    String efiLabel = "";
                    // The label suffix depends only on the field type: E1 gets guangfuP and every
                    // other type gets fengdianP.
                    if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
                        efiLabel = "hubei." + electricFieldInfo.getNetSubstationName() + ".guangfuP";
                    } else {
                        efiLabel = "hubei." + electricFieldInfo.getNetSubstationName() + ".fengdianP";
                    }
                    velocityContext.put("efiLabel", efiLabel);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("backupA", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    velocityContext.put("currentTime", DateFormatUtils.format(collectTime, "yyyy-MM-dd_HH:mm:ss"));
                    // uploadTime is tomorrow's date at midnight, the first forecast day, while
                    // currentTime above is the generation moment.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E100.name(), null, systemDate);
                }
            } catch (Exception e) {
                log.error("随州地调短期文件生成失败", e);
            }
        } else {
            log.error("随州地调短期上报模板不存在!");
        }
    }

    /**
     * 生成超短期数据
     */
    private void generateE101File(Date systemDate) {
        File templateFile = null;
        try {
            templateFile = ResourceUtils.getFile(vmsPath + "/CDQ_DD_SZ.vm");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Template template = velocityEngine.getTemplate(templateFile.getPath());
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16"); //选择向未来多少个点进行拼接
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0"); //超短期时间偏移分钟数
            Date collectTime = new Date();
            if (systemDate != null) {
                // The offset is subtracted only when a system date is given. Line 141 adds it
                // back, so for a given date it cancels; for the current time it moves the start
                // later by cdqUpMin minutes.
                collectTime = new Date(systemDate.getTime() - cdqUpMin * 1000 * 60);
            }
            try {
                // The base time is pushed one 15-minute step ahead and passed to getMomentTime
                // with a 15-minute step, so the file starts at a future point, never the current
                // one.
                Long startTime = DateMomentUtil.getMomentTime(collectTime.getTime() + 15 * 60 * 1000 + cdqUpMin * 1000 * 60, 1, 15 * 60 * 1000L);   //超短期起始时间
                // Covers cdqPoint points of 15 minutes; the minus one second keeps the next point
                // out. Example: start 10:00 with 16 points gives an end of 13:59:59.
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000;    //从起始时间往后面推cdqPoint个点

                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E101.name(), startTime);
                if (getFileName(fileName, FileTypeEnum.E101.name())) {   //验证当前文件是否需要上报
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerUltraShortTermList);

                    String efiLabel = "";
                    if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
                        efiLabel = "hubei." + electricFieldInfo.getNetSubstationName() + ".guangfuP";
                    } else {
                        efiLabel = "hubei." + electricFieldInfo.getNetSubstationName() + ".fengdianP";
                    }
                    velocityContext.put("efiLabel", efiLabel);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // Both times come from startTime, not from the wall clock, so a rerun for the
                    // same window gives the same header.
                    velocityContext.put("currentTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm") + ":00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E101.name(), null, systemDate);
                }
            } catch (Exception e) {
                log.error("随州地调超短期文件生成失败", e);
            }
        } else {
            log.error("随州地调超短期上报模板不存在!");
        }
    }

    /**
     * 生成72气象数据
     */
    private void generateE102File(Date systemDate) {
        Template template = velocityEngine.getTemplate(vmsPath + "/NWP72_DD_SZ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date collectTime = new Date();
            if (systemDate != null) {
                collectTime = systemDate;
            }
            int fileNwpDays = super.getTranSysParameter("HUBEI_DD_NWP", "3");
            int turbinH = super.getTranSysParameter("HB_NWP72_TURBINH", "80");
            try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(collectTime, 1).getTime());//明天开始时间
                // One second is taken off the end here, and line 203 then moves both bounds 15
                // minutes later, so the query begins at 00:15 of tomorrow instead of 00:00.
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(collectTime, fileNwpDays).getTime()) - 1000;//后fileNwpDays天结束时间
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E102.name(), startTime);

                if (getFileName(fileName, FileTypeEnum.E102.name())) {   //验证当前文件是否需要上报
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    DecimalFormat df = new DecimalFormat("0.00");
                    VelocityContext velocityContext = new VelocityContext();
                    String efiLabel = "";
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime + 15 * 60 * 1000, endTime + 15 * 60 * 1000);
                    // Rows are written in list order, so the records are sorted by forecast time
                    // before the template rows are built.
                    nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
                        //地调光伏模板数据拼接
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("time", DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "yyyy-MM-dd HH:mm"));
                            //直接辐射按总辐射的0.7倍估算
                            map.put("swr", df.format(nwpDataList.get(i).getSwr()));
                            // new BigDecimal(0.7) holds the exact binary value of the double,
                            // which is slightly off 0.7; the two-decimal format hides the
                            // difference.
                            map.put("directRadiation", df.format(NumberUtils.multiply(nwpDataList.get(i).getSwr(), new BigDecimal(0.7))));
                            map.put("t", df.format(nwpDataList.get(i).getT()));
                            map.put("rh", df.format(nwpDataList.get(i).getRh()));
                            map.put("ps", df.format(nwpDataList.get(i).getPressure()));
                            map.put("ws10", df.format(nwpDataList.get(i).getWs10()));
                            map.put("wd10", df.format(nwpDataList.get(i).getWd10()));
                            list.add(map);
                        }
                        efiLabel = "hubei." + electricFieldInfo.getNetSubstationName() + ".guangfuP";
                    } else {
                        //地调风电模板数据拼接
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            String tempTime = "";
                            // The wind template writes midnight as hour 24 of the day before.
                            // Example: a record at 00:00 of day D+1 is written as "D 24:00", so
                            // each day's rows end at 24:00. The solar branch keeps 00:00 as it is.
                            if ("00:00".equals(DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "HH:mm"))) {
                                tempTime = DateFormatUtils.format(nwpDataList.get(i).getPreTime() - 24 * 3600 * 1000, "yyyy-MM-dd") + " 24:00";
                            } else {
                                tempTime = DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "yyyy-MM-dd HH:mm");
                            }
                            map.put("time", tempTime);
                            map.put("ws10", df.format(nwpDataList.get(i).getWs10()));
                            map.put("wd10", df.format(nwpDataList.get(i).getWd10()));
                            map.put("ws30", df.format(nwpDataList.get(i).getWs30()));
                            map.put("wd30", df.format(nwpDataList.get(i).getWd30()));
                            map.put("ws100", df.format(nwpDataList.get(i).getWs100()));
                            map.put("wd100", df.format(nwpDataList.get(i).getWd100()));
                            map.put("ws170", df.format(nwpDataList.get(i).getWs170()));
                            map.put("wd170", df.format(nwpDataList.get(i).getWd170()));
                            map.put("t", df.format(nwpDataList.get(i).getT()));
                            map.put("rh", df.format(nwpDataList.get(i).getRh()));
                            map.put("ps", df.format(nwpDataList.get(i).getPressure()));
                            list.add(map);
                        }
                        efiLabel = "hubei." + electricFieldInfo.getNetSubstationName() + ".fengdianP";
                        // Coordinates go into the context only for non-E1 fields; the solar branch
                        // does not set them.
                        velocityContext.put("longitude", electricFieldInfo.getLongitude());
                        velocityContext.put("latitude", electricFieldInfo.getLatitude());
                    }
                    File file = super.createTempFile(fileName);
                    velocityContext.put("vList", list);
                    velocityContext.put("efiLabel", efiLabel);
                    // This dereference also throws when the station lookup failed, so the temp
                    // file made just above is never filled.
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().name());
                    velocityContext.put("turbinH", turbinH);
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E102.name(), null, systemDate);
                }
            } catch (Exception e) {
                log.error("随州地调72nwp文件生成失败", e);
            }
        } else {
            log.error("随州地调72nwp上报模板不存在!");
        }
    }

    /**
     * 生成气象站数据
     */
    private void generateE103File(Date systemDate) {
        Template template = velocityEngine.getTemplate(vmsPath + "/QXZ_DD_SZ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date collectTime = new Date();
            if (systemDate != null) {
                collectTime = systemDate;
            }
            try {
                Long startTime;
                try {
                    // Aligns the base time, one 5-minute step back, to a 5-minute point. If the
                    // step calculation throws, the window falls back to the start of the current
                    // day instead of stopping.
                    startTime = DateMomentUtil.getMomentTime(collectTime.getTime() - 5 * 60 * 1000, 1, 5 * 60 * 1000L);
                } catch (Exception e) {
                    log.error("随州气象站文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(collectTime.getTime());
                }
                // The window is one 5-minute step minus one second. Example: start 10:05 gives end
                // 10:09:59.
                Long endTime = startTime + 300 * 1000 - 1000;
                // The name time is endTime + 1 s + 5 min, two steps after the start. Example:
                // start 10:05 gives a name time of 10:15, the same moment used for currentTime and
                // uploadTime below.
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E103.name(), endTime + 1000 + 5 * 60 * 1000);
                if (getFileName(fileName, FileTypeEnum.E103.name())) {   //验证当前文件是否需要上报
                    List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoRepository.findAll();//气象站信息
                    // Only stations marked for reporting are kept, and only the first of them
                    // supplies the data. When none is marked, no file is written and only an info
                    // line is logged.
                    List<WeatherStationInfo> weatherStationInfos = weatherStationInfoList.stream().filter(w -> (w.getReport())).collect(Collectors.toList());
                    if (!weatherStationInfos.isEmpty()) {
                        Integer uploadWeatherStationId = weatherStationInfos.get(0).getId();
                        DecimalFormat df = new DecimalFormat("0.00");
                        //9个气象参数
                        BigDecimal globalR = new BigDecimal(0);
                        BigDecimal directR = new BigDecimal(0);;
                        BigDecimal diffuseR = new BigDecimal(0);
                        BigDecimal airT = new BigDecimal(0);
                        BigDecimal p = new BigDecimal(0);;
                        BigDecimal rh = new BigDecimal(0);;
                        BigDecimal cellT = new BigDecimal(0);;
                        BigDecimal ws = new BigDecimal(0);
                        BigDecimal wd = new BigDecimal(0);

                        //无实测数据时按范围生成随机值
                        WeatherStationStatusData weatherStationStatusData = super.getWeatherStationStatusData(uploadWeatherStationId);
                        if (weatherStationStatusData == null) {
                            // Fallback ranges: global 500 to 1000, direct 400 to 500, air
                            // temperature 8 to 12, pressure 800 to 1000, humidity 30 to 40, cell
                            // temperature 4 to 30, wind speed 1 to 10, wind direction 200 to 300.
                            // Each value is rounded to two decimals.
                            globalR = new BigDecimal(df.format(Math.random() * 500 + 500));
                            directR = new BigDecimal(df.format(Math.random() * 100 + 400));
                            // Diffuse is taken as global minus direct so that global = direct +
                            // diffuse holds. Global never drops below 500.00 and direct never goes
                            // above 500.00, so the difference is never negative.
                            diffuseR = globalR.subtract(directR);
                            airT = new BigDecimal(df.format(Math.random() * 4 + 8));
                            p = new BigDecimal(df.format(Math.random() * 200 + 800));
                            rh = new BigDecimal(df.format(Math.random() * 10 + 30));
                            cellT = new BigDecimal(df.format(Math.random() * 26 + 4));
                            ws = new BigDecimal(df.format(Math.random() * 9 + 1));
                            wd = new BigDecimal(df.format(Math.random() * 100 + 200));
                        } else {
                            // Measured values are passed through as stored, with no rounding,
                            // unlike the two-decimal random values above.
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
                        //9个气象参数
                        velocityContext.put("GlobalR", globalR);
                        velocityContext.put("DirectR", directR);
                        velocityContext.put("DiffuseR", diffuseR);
                        velocityContext.put("AirT", airT);
                        velocityContext.put("P", p);
                        velocityContext.put("RH", rh);
                        velocityContext.put("CellT", cellT);
                        velocityContext.put("WS", ws);
                        velocityContext.put("WD", wd);
                        // The date comes from the end of the window plus one second, so a window
                        // ending at 23:59:59 is labelled with the next day.
                        velocityContext.put("time", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd"));
                        velocityContext.put("sign", electricFieldInfo.getNetSubstationName());//场站标识
                        // The label always uses guangfuP here, whatever the field type, unlike the
                        // other three files.
                        velocityContext.put("efiLabel", "hubei." + electricFieldInfo.getNetSubstationName() + ".guangfuP");
                        velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000 + 5 * 60 * 1000, "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000 + 5 * 60 * 1000, "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E103.name(), null, systemDate);
                    }  else{
                        log.info("没有上报的气象站,不能生成文件！");
                    }
                }
            } catch (Exception e) {
                log.error("随州地调气象站文件生成失败", e);
            }
        } else {
            log.error("随州地调气象站上报模板不存在!");
        }
    }

    /**
     * Writes one E104 file with one row per reported inverter for a five-minute window. When
     * startDate is null, the current time is used.
     */
    private void generateE104File(Date startDate) {
        Template template = velocityEngine.getTemplate(vmsPath + "/NBQ_DD_SZ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                // If the station cannot be loaded, electricFieldInfo stays null and the method
                // carries on. Any exception this causes later is caught by the outer handler, and
                // no file is written.
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            // 传入时间时以传入时间为准
            if (null != startDate) {
                systemDate = startDate;
            }
            try {
                // 获取当前系统时间前5分钟所在的5分钟时刻
                Long startTime;
                try {
                    // 300000 ms is five minutes. Only ServiceException falls back to midnight. Any
                    // other exception goes to the outer catch, and the file is skipped.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);
                } catch (ServiceException e) {
                    log.error("随州逆变器文件生成时刻步长错误", e);
                    // 时刻获取失败时取当天零点
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // Worked example: startTime 10:00:00 gives endTime 10:04:59. endTime + 1000 +
                // 300000 is then 10:10:00, and that moment names the file and stamps it.
                Long endTime = startTime + 300000 - 1000;
                // 文件名规则
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E104.name(), endTime + 1000 + 300000);
                // 判断当前时间点的数据文件是否已生成
                if (getFileName(fileName, FileTypeEnum.E104.name())) {
                    // 获取所有上报的逆变器
                    List<InverterInfo> inverterInfos = inverterInfoService.getAll();
                    List<InverterInfo> inverterInfoList = inverterInfos;
                    // Only inverters whose report flag is set are written. Inverters that are not
                    // reported are left out of the file completely.
                    List<InverterInfo> filterInverterInfoList = inverterInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    // With no reported inverters, no file is created and only an info line is
                    // logged.
                    if (filterInverterInfoList.size() > 0) {
                        List<Map<String, String>> dtaInverterList = new ArrayList<>();
                        for (InverterInfo inverterInfo : filterInverterInfoList) {
                            Map<String, String> map = new HashMap<>();
                            map.put("name", inverterInfo.getName());
                            // The groupSeries flag is written as "1" or "0".
                            map.put("groupSeries", inverterInfo.getGroupSeries() ? "1" : "0");

                            // Two fixed decimals, so 3.1 becomes "3.10" and 0 becomes "0.00".
                            DecimalFormat df = new DecimalFormat("0.00");
                            InverterStatusData inverterStatusData = super.getInverterStatusData(inverterInfo.getId());
                            if (inverterStatusData != null) {
                                map.put("status", inverterStatusData.getStatus().toString());
                                map.put("NbqActivePower", df.format(inverterStatusData.getActivePower()));
                                map.put("NbqReActivePower", df.format(inverterStatusData.getReactivePower()));
                                map.put("Voltage", df.format(inverterStatusData.getVoltage()));
                                map.put("GalvanicCurrent", df.format(inverterStatusData.getElectricalCurrent()));
                            } else {
                                // An inverter with no status data still gets a row, with status
                                // "3" and zero readings. This keeps every reported inverter in the
                                // file.
                                map.put("status", "3");
                                map.put("NbqActivePower", "0");
                                map.put("NbqReActivePower", "0");
                                map.put("Voltage", "0");
                                map.put("GalvanicCurrent", "0");
                            }
                            dtaInverterList.add(map);
                        }
                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("vList", dtaInverterList);
                        velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                        velocityContext.put("capacity", electricFieldInfo.getCapacity());
                        velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                        // currentTime and uploadTime hold the same minute. Only currentTime
                        // carries the ":00" seconds, so 10:10 becomes "_10:10:00" and "_10:10".
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000 + 300000, "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000 + 300000, "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        // The original startDate is passed on, and it may be null. systemDate is
                        // used only for the local time arithmetic.
                        super.copyUploadFile(writer, file, FileTypeEnum.E104.name(), null, startDate);
                    } else {
                        log.info("没有上报的逆变器,不能生成文件！");
                    }
                }
            } catch (Exception e) {
                log.error("随州逆变器文件生成失败", e);
            }
        } else {
            log.error("随州逆变器上报模板不存在!");
        }
    }

    /**
     * Writes one E120 wind tower file for the same five-minute window as E104.
     */
    private void generateE120File(Date startDate) {
        Template template = velocityEngine.getTemplate(vmsPath + "/CFT_DD_SZ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            // 传入时间时以传入时间为准
            if (null != startDate) {
                systemDate = startDate;
            }
            try {
                // 获取当前系统时间前5分钟所在的5分钟时刻
                Long startTime;
                try {
                    // Here every exception falls back to midnight of the current day, not just
                    // ServiceException.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);
                } catch (Exception e) {
                    log.error("孝感测风塔文件生成时刻步长错误", e);
                    // 时刻获取失败时取当天零点
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime + 300000 - 1000;
                // 文件名规则
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E120.name(), endTime + 1000 + 300000);
                // 判断当前时间点的数据文件是否已生成
                if (getFileName(fileName, FileTypeEnum.E120.name())) {
                    // 获取所有上报的测风塔
                    List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                    List<WindTowerInfo> windTowerInfos = windTowerInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if (!windTowerInfos.isEmpty()) {
                        // Only the first reported tower in findAll order is written. Any other
                        // reported towers are ignored.
                        Integer uploadWindTowerId = windTowerInfos.get(0).getId();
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
                        BigDecimal t = new BigDecimal(0);
                        BigDecimal p = new BigDecimal(0);
                        BigDecimal h = new BigDecimal(0);

                        // Measured values are copied as stored. The random branch below runs only
                        // when the tower has no status data.
                        WindTowerStatusData windTowerStatusData = super.getWindTowerStatusData(uploadWindTowerId);
                        if (windTowerStatusData != null) {
                            ws10 = windTowerStatusData.getWsAve10();
                            wd10 = windTowerStatusData.getWdAve10();
                            ws30 = windTowerStatusData.getWsAve30();
                            wd30 = windTowerStatusData.getWdAve30();
                            ws50 = windTowerStatusData.getWsAve50();
                            wd50 = windTowerStatusData.getWdAve50();
                            ws70 = windTowerStatusData.getWsAve70();
                            wd70 = windTowerStatusData.getWdAve70();
                            wsHubHeight = windTowerStatusData.getWsAveHubHeight();
                            wdHubHeight = windTowerStatusData.getWdAveHubHeight();
                            t = windTowerStatusData.getTAve();
                            p = windTowerStatusData.getPaAve();
                            h = windTowerStatusData.getRhAve();
                        } else {
                            // Fallback ranges: ws10 is in 1–5 and wd10 in 40–60. ws30 is in 6–10,
                            // wd30 in 70–90, ws50 in 16–20 and wd50 in 130–150. ws70 is in 31–35,
                            // wd70 in 220–240, hub speed in 70–74 and hub direction in 250–270. h
                            // is in 50–60 and p in 75–90. Rounding to two decimals can reach the
                            // upper bound, for example 4.999 becomes 5.00.
                            BigDecimal ws10RandomValue = new BigDecimal(df.format(Math.random() * 4 + 1));
                            // Adding to zero and setting scale 2 turns the formatted string into a
                            // value with exactly two decimals.
                            ws10 = ws10.add(ws10RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal wd10RandomValue = new BigDecimal(df.format(Math.random() * 20 + 40));
                            wd10 = wd10.add(wd10RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal ws30RandomValue = new BigDecimal(df.format(Math.random() * 4 + 6));
                            ws30 = ws30.add(ws30RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal wd30RandomValue = new BigDecimal(df.format(Math.random() * 20 + 70));
                            wd30 = wd30.add(wd30RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal ws50RandomValue = new BigDecimal(df.format(Math.random() * 4 + 16));
                            ws50 = ws50.add(ws50RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal wd50RandomValue = new BigDecimal(df.format(Math.random() * 20 + 130));
                            wd50 = wd50.add(wd50RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal ws70RandomValue = new BigDecimal(df.format(Math.random() * 4 + 31));
                            ws70 = ws70.add(ws70RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal wd70RandomValue = new BigDecimal(df.format(Math.random() * 20 + 220));
                            wd70 = wd70.add(wd70RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal wsRandomValue = new BigDecimal(df.format(Math.random() * 4 + 70));
                            wsHubHeight = wsHubHeight.add(wsRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal wdRandomValue = new BigDecimal(df.format(Math.random() * 20 + 250));
                            wdHubHeight = wdHubHeight.add(wdRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal rhRandomValue = new BigDecimal(df.format(Math.random() * 10 + 50));
                            h = h.add(rhRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal tRandomValue = new BigDecimal(df.format(Math.random() * 15 + 20));
                            t = t.add(rhRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            BigDecimal paRandomValue = new BigDecimal(df.format(Math.random() * 15 + 75));
                            p = p.add(paRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                        }

                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("ws10", ws10);
                        velocityContext.put("wd10", wd10);
                        velocityContext.put("ws30", ws30);
                        velocityContext.put("wd30", wd30);
                        velocityContext.put("ws50", ws50);
                        velocityContext.put("wd50", wd50);
                        velocityContext.put("ws70", ws70);
                        velocityContext.put("wd70", wd70);
                        velocityContext.put("wsHubHeight", wsHubHeight);
                        velocityContext.put("wdHubHeight", wdHubHeight);
                        velocityContext.put("t", t);
                        velocityContext.put("p", p);
                        velocityContext.put("h", h);
                        // time carries only the date of the window end.
                        velocityContext.put("time", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd"));
                        velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                        // The tower label always uses the fengdianP suffix, whatever the station
                        // type.
                        velocityContext.put("efiLabel", "hubei." + electricFieldInfo.getNetSubstationName() + ".fengdianP");
                        velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                        // Ten minutes are added here, against five in the file name. With
                        // startTime 10:00:00 the name uses 10:10:00, but currentTime is 10:15:00.
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000 + 600000, "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000 + 600000, "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E120.name(), null, startDate);
                    } else {
                        log.info("没有上报的测风塔,不能生成文件！");
                    }
                }
            } catch (Exception e) {
                log.error("孝感地调测风塔文件生成失败", e);
            }
        } else {
            log.error("孝感地调测风塔上报模板不存在!");
        }
    }

    /**
     * Writes one E121 file with one row per reported wind turbine.
     */
    private void generateE121File(Date startDate) {
        Template template1 = velocityEngine.getTemplate(vmsPath + "/FJ_DD_HG.vm");
        if (template1 != null) {

            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            // 传入时间时以传入时间为准
            if (null != startDate) {
                systemDate = startDate;
            }
            try {
                // 获取当前系统时间前5分钟所在的5分钟时刻
                Long startTime;
                try {
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);
                } catch (ServiceException e) {
                    log.error("单机文件生成时刻步长错误", e);
                    // 时刻获取失败时取当天零点
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime + 300000 - 1000;
                // 文件名规则
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E121.name(), endTime + 1000 + 300000);
                // 判断当前时间点的数据文件是否已生成
                if (getFileName(fileName, FileTypeEnum.E121.name())) {
                    List<Map<String, String>> vList = new ArrayList<>();
                    // Rows follow ascending turbine id, because the list is filtered without
                    // reordering.
                    List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoRepository.findAllByOrderByIdAsc();
                    List<WindTurbineInfo> filterWindInfoList = windTurbineInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    DecimalFormat df = new DecimalFormat("0.00");
                    // An empty list still produces a file. The template then gets an empty vList.
                    for (int j = 0; j < filterWindInfoList.size(); j++) {
                        WindTurbineInfo windTurbineInfo = filterWindInfoList.get(j);
                        WindTurbineStatusData windTurbineStatusData = super.getWindTurbineStatusData(windTurbineInfo.getId());
                        // A turbine with no status data gets no row. This differs from inverters,
                        // which receive default values.
                        if (windTurbineStatusData != null) {
                            Map<String, String> map = new HashMap<>();
                            map.put("name", windTurbineInfo.getName());
                            // compareTo ignores scale, so both -99 and -99.00 are written as
                            // "0.00". Any other value is formatted to two decimals.
                            map.put("GalvanicCurrent", windTurbineStatusData.getElectricalCurrent().compareTo(new BigDecimal(-99)) == 0 ? "0.00" : df.format(windTurbineStatusData.getElectricalCurrent()));
                            map.put("Voltage", windTurbineStatusData.getVoltage().compareTo(new BigDecimal(-99)) == 0 ? "0.00" : df.format(windTurbineStatusData.getVoltage()));
                            map.put("ws", windTurbineStatusData.getWs().compareTo(new BigDecimal(-99)) == 0 ? "0.00" : df.format(windTurbineStatusData.getWs()));
                            map.put("wd", windTurbineStatusData.getWd().compareTo(new BigDecimal(-99)) == 0 ? "0.00" : df.format(windTurbineStatusData.getWd()));
                            map.put("NbqActivePower", windTurbineStatusData.getActivePower().compareTo(new BigDecimal(-99)) == 0 ? "0.00" : df.format(windTurbineStatusData.getActivePower()));
                            map.put("NbqReActivePower", windTurbineStatusData.getReactivePower().compareTo(new BigDecimal(-99)) == 0 ? "0.00" : df.format(windTurbineStatusData.getReactivePower()));
                            // status is written through string concatenation, so a null status
                            // becomes "null".
                            map.put("status", windTurbineStatusData.getStatus() + "");
                            vList.add(map);
                        }
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", vList);
                    velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                    // uploadTime here is the window end plus one second, for example 10:05. It is
                    // not the name time plus five minutes as in E104.
                    velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();
                    template1.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E121.name(), null, startDate);
                }
            } catch (Exception e) {
                log.error("孝感风机文件生成失败", e);
            }
        } else {
            log.error("孝感风机上报模板不存在!");
        }
    }

    /**
     * Writes one E141 short-term forecast file covering whole days, starting with the next day.
     */
    private void generateE141File(Date startDate) {
        // 短期上报模板
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ_DD_SZ.vm");
        // 判断模板是否存在
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if (null != startDate) {
                systemDate = startDate;
            }
            // 地调短期天数
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
            try {
                // 从次日零点到第 dqDays 天结束
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime());
                // The file name is keyed on the next day's midnight. Every run on the same
                // calendar day therefore passes the same time to the name rule.
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E141.name(), startTime);
                // 判断当前时间点的数据文件是否已生成
                if (getFileName(fileName, FileTypeEnum.E141.name())) {
                    // 查询时间段内的短期预测功率数据
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerShortTermHisList);
                    String efiLabel = "";
                    // Only type E1 gets the guangfuP label. Every other type gets fengdianP.
                    if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
                        efiLabel = "hubei." + electricFieldInfo.getNetSubstationName() + ".guangfuP";
                    } else {
                        efiLabel = "hubei." + electricFieldInfo.getNetSubstationName() + ".fengdianP";
                    }
                    velocityContext.put("efiLabel", efiLabel);
                    // This file uses getSign for sign, while the other files use the substation
                    // name. The substation name goes to backupA here instead.
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("backupA", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // currentTime is the actual run time with seconds. uploadTime is fixed at
                    // 00:00 of the first forecast day.
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E141.name(), null, startDate);
                }
            } catch (Exception e) {
                log.error("孝感地调短期文件生成失败", e);
            }
        } else {
            log.error("孝感地调短期上报模板不存在!");
        }
    }

    /**
     * 湖北孝感地调 E-142超短期
     */
    private void generateE142File(Date date) {
        File file1 = null;
        try {
            file1 = ResourceUtils.getFile(vmsPath + "/CDQ_DD_SZ.vm");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // A missing template file leaves the template null, and only the error in the else branch
        // is logged.
        Template template = file1 == null ? null : velocityEngine.getTemplate(file1.getPath());
        if (null != template) {
            ElectricField electricFieldInfo = null;
            try {
                // On failure the field stays null, and the first read of its members below throws
                // inside the try. The run then ends in the generation-failure log.
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);

            }

            // A null date means now. A given date regenerates the file for that moment.
            Date systemDate = new Date();
            if (null != date) {
                systemDate = date;
            }
            //e142参数从系统参数中取
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            int cdqUpMin = 30;
            try {
                // The time passed in is now plus 15 minutes plus the 30-minute lead, aligned to a
                // 15-minute moment by DateMomentUtil. At 10:07 the value passed in is 10:52.
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 15 * 60 * 1000 + cdqUpMin * 1000 * 60, 1, 15 * 60 * 1000L);
                // The window holds cdqPoint quarter-hours and ends one second before the next one.
                // With the default 16 points it spans 4 hours minus 1 second. The product is
                // computed in int before widening, so it stays exact only up to 2386 points.
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000L;


                // The E142 file name is keyed to startTime, the first forecast point.
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E142", startTime);

                if (getFileName(fileName, "E142")) {
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    //获取文件路径
                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();

                    velocityContext.put("vList", forecastPowerUltraShortTermList);
                    String efiLabel = "";
                    //efiLabel 展示地点,按光伏/风电区分
                    if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
                        efiLabel = "hubei." + electricFieldInfo.getNetSubstationName() + ".guangfuP";
                    } else {
                        efiLabel = "hubei." + electricFieldInfo.getNetSubstationName() + ".fengdianP";
                    }

                    velocityContext.put("efiLabel", efiLabel);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    //起始时刻,精确到分
                    velocityContext.put("currentTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm") + ":00");
                    //上报时间
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));


                    StringWriter writer = new StringWriter();

                    template.merge(velocityContext, writer);

                    // The original date argument is handed on, so it may be null even though
                    // systemDate never is.
                    super.copyUploadFile(writer, file, FileTypeEnum.E142.name(), null, date);
                }
            } catch (Exception e) {
                log.error("孝感地调超短期文件生成失败", e);
            }

        } else {
            log.error("孝感地调超短期上报模板不存在!");
        }


    }

    /**
     * 湖北孝感地调 E-143NWP气象
     */
    private void generateE143File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/NWP72_DD_SZ.vm");
        if (null != template) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);

            }

            Date systemDate = new Date();
            if (null != date) {
                systemDate = date;
            }
            int fileNwpDays = super.getTranSysParameter("HUBEI_DD_NWP", "3");
            int turbinH = super.getTranSysParameter("HB_NWP72_TURBINH", "80");
            try {
                //次日 00:00:00 起始时间戳
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                //结束时间戳
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, fileNwpDays).getTime()) - 1000;

                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E143", startTime);

                if (getFileName(fileName, "E143")) {
                    List<Map<String, Object>> list = new ArrayList<>();
                    //格式
                    DecimalFormat df = new DecimalFormat("0.00");

                    VelocityContext velocityContext = new VelocityContext();
                    String efiLabel = "";
                    // The query is shifted 15 minutes later, so it starts at the first
                    // quarter-hour after midnight and reaches far enough to take the 00:00 point
                    // after the last day. The wind branch writes that point as 24:00.
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime + 15 * 60 * 1000, endTime + 15 * 60 * 1000);
                    // Sorted by forecast time so the rows are written in time order whatever order
                    // the service returns.
                    nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    //光伏
                    if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, Object> map = new HashMap<>();
//                            * <time>yyyy-MM-dd HH:mm</time>
                            map.put("time", DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "yyyy-MM-dd HH:mm"));
//                            * <swr>475.037536621094</swr>
                            map.put("swr", df.format(nwpDataList.get(i).getSwr()));
//                            * <directRadiation>473</directRadiation>     取swr的0.7倍
                            map.put("directRadiation", df.format(NumberUtils.multiply(nwpDataList.get(i).getSwr(), new BigDecimal(0.7))));
//                            * <t>7.1</t>
                            map.put("t", df.format(nwpDataList.get(i).getT()));
//                            * <rh>1.6</rh>
                            map.put("rh", df.format(nwpDataList.get(i).getRh()));
//                            * <ps>974.2</ps>
                            map.put("ps", df.format(nwpDataList.get(i).getPressure()));
//                            * <ws10>3.5</ws10>
                            map.put("ws10", df.format(nwpDataList.get(i).getWs10()));
//                            * <wd10>44</wd10>
                            map.put("wd10", df.format(nwpDataList.get(i).getWd10()));
                            list.add(map);
                        }
                        //光伏文件中展示地点
                        efiLabel = "hubei." + electricFieldInfo.getNetSubstationName() + ".guangfuP";
                    } else {
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            //风电时间跨天到第二天 00:00 这点记为前一天 24:00
                            Map<String, Object> map = new HashMap<>();
//                            * <time>yyyy-MM-dd 24:00</time>
                            String tempTime = "";
                            // A point at exactly 00:00 is written as 24:00 of the previous day, by
                            // formatting the date of a moment 86,400,000 ms earlier.
                            if ("00:00".equals(DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "HH:mm"))) {
                                tempTime = DateFormatUtils.format(nwpDataList.get(i).getPreTime() - 86400 * 1000, "yyyy-MM-dd") + " 24:00";
                            } else {
                                tempTime = DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "yyyy-MM-dd HH:mm");
                            }
                            map.put("time", tempTime);
//                            * <ws10>3.5</ws10>
                            map.put("ws10", df.format(nwpDataList.get(i).getWs10()));
//                            * <wd10>44</wd10>
                            map.put("wd10", df.format(nwpDataList.get(i).getWd10()));
//                            * <ws30>3.5</ws30>
                            map.put("ws30", df.format(nwpDataList.get(i).getWs30()));
//                            * <wd30>40</wd30>
                            map.put("wd30", df.format(nwpDataList.get(i).getWd30()));
//                            * <ws100>5.8</ws100>
                            map.put("ws100", df.format(nwpDataList.get(i).getWs100()));
//                            * <wd100>46</wd100>
                            map.put("wd100", df.format(nwpDataList.get(i).getWd100()));
//                            * <ws170>7.3</ws170>
                            map.put("ws170", df.format(nwpDataList.get(i).getWs170()));
//                            * <wd170>46</wd170>
                            map.put("wd170", df.format(nwpDataList.get(i).getWd170()));

//                            * <t>8.1</t>
                            map.put("t", df.format(nwpDataList.get(i).getT()));
//                            * <rh>2.5</rh>
                            map.put("rh", df.format(nwpDataList.get(i).getRh()));
//                            * <ps>981.0</ps>
                            map.put("ps", df.format(nwpDataList.get(i).getPressure()));
                            list.add(map);
                        }
                        //风电文件中展示地点  "hubei.***(场站名).fengdianP"
                        efiLabel = "hubei." + electricFieldInfo.getNetSubstationName() + ".fengdianP";

                        // Only the wind file receives coordinates. The photovoltaic template gets
                        // none.
                        velocityContext.put("longitude", electricFieldInfo.getLongitude());
                        velocityContext.put("latitude", electricFieldInfo.getLatitude());
                    }

                    //获取文件路径
                    File file = super.createTempFile(fileName);

                    velocityContext.put("vList", list);
                    velocityContext.put("efiLabel", efiLabel);

                    // The type name goes with the rows because photovoltaic and wind rows carry
                    // different keys.
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().name());
                    velocityContext.put("turbinH", turbinH);

                    // The upload date is the first forecast day, that is the day after systemDate.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));


                    StringWriter writer = new StringWriter();

                    template.merge(velocityContext, writer);

                    super.copyUploadFile(writer, file, FileTypeEnum.E143.name(), null, date);


                }

            } catch (Exception e) {
                log.error("孝感地调72nwp文件生成失败", e);
            }

        } else {
            log.error("孝感地调72nwp上报模板不存在!");
        }


    }

    /**
     * 湖北孝感地调 E-234气象站
     */
    private void generateE234File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/QXZ_DD_SZ.vm");
        if (null != template) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);

            }

            Date systemDate = new Date();
            if (null != date) {
                systemDate = date;
            }


            try {
                Long startTime;
                try {
                    // 取当前时间前5分钟时刻
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000, 1, 5 * 60 * 1000L);
                } catch (Exception e) {
                    log.error("随州气象站文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime + 5 * 60 * 1000 - 1000L;

                // The file is named after the moment 10 minutes past startTime. With startTime
                // 10:00 the data window is 10:00:00 to 10:04:59 and the name uses 10:10.
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E234", endTime + 1000L + 5 * 60 * 1000);

                if (getFileName(fileName, "E234")) {

                    List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoRepository.findAll();

                    // Only stations whose report flag is true are kept. The flag is unboxed, so a
                    // null flag throws and ends the run in the outer catch.
                    List<WeatherStationInfo> weatherStationInfos = weatherStationInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());

                    // With no reporting station, no file is written and only an info line is
                    // logged.
                    if (!weatherStationInfos.isEmpty()) {
                        //上报气象站  多个气象站只取第一个
                        Integer uploadWeatherStationId = weatherStationInfos.get(0).getId();
                        //格式
                        DecimalFormat df = new DecimalFormat("0.00");
                        //数据
                        BigDecimal globalR = new BigDecimal(0);
                        BigDecimal directR = new BigDecimal(0);
                        BigDecimal diffuseR = new BigDecimal(0);
                        BigDecimal airT = new BigDecimal(0);
                        BigDecimal p = new BigDecimal(0);
                        BigDecimal rh = new BigDecimal(0);
                        BigDecimal cellT = new BigDecimal(0);
                        BigDecimal ws = new BigDecimal(0);
                        BigDecimal wd = new BigDecimal(0);

                        WeatherStationStatusData weatherStationStatusData = super.getWeatherStationStatusData(uploadWeatherStationId);

                        if (null == weatherStationStatusData) {
                            //无实时数据时生成模拟数据
                            //MOCK:实时   控制 500~1000, 直接辐射 400~500
                            globalR = new BigDecimal(df.format(Math.random() * 500 + 500));
                            directR = new BigDecimal(df.format(Math.random() * 100 + 400));
                            // Global radiation is drawn from 500 to 1000 and direct from 400 to
                            // 500, so diffuse stays between 0 and 600. For example 750.00 minus
                            // 450.00 gives 300.00.
                            diffuseR = globalR.subtract(directR);
                            //MOCK:实时   控制 8~12
                            airT = new BigDecimal(df.format(Math.random() * 4 + 8));
                            //MOCK:实时   控制 800~1000
                            p = new BigDecimal(df.format(Math.random() * 200 + 800));
                            //MOCK:实时   控制 30~40
                            rh = new BigDecimal(df.format(Math.random() * 10 + 30));
                            //MOCK:实时   控制 4~30
                            cellT = new BigDecimal(df.format(Math.random() * 26 + 4));
                            //MOCK:实时   控制 1~10
                            ws = new BigDecimal(df.format(Math.random() * 9 + 1));
                            //MOCK:实时   控制 200~300
                            wd = new BigDecimal(df.format(Math.random() * 100 + 200));
                        } else {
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


                        //获取文件路径
                        File file = super.createTempFile(fileName);

                        VelocityContext velocityContext = new VelocityContext();

                        velocityContext.put("GlobalR", globalR);
                        velocityContext.put("DirectR", directR);
                        velocityContext.put("DiffuseR", diffuseR);
                        velocityContext.put("AirT", airT);
                        velocityContext.put("P", p);
                        velocityContext.put("RH", rh);
                        velocityContext.put("CellT", cellT);
                        velocityContext.put("WS", ws);
                        velocityContext.put("WD", wd);

                        //time=时刻 精确到日
                        velocityContext.put("time", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd"));
                        // The sign here is the substation name, not the field's sign used in the
                        // ultra-short-term file.
                        velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                        // The label is always guangfuP for this file, whatever the field type.
                        velocityContext.put("efiLabel", "hubei." + electricFieldInfo.getNetSubstationName() + ".guangfuP");
                        velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                        //生成文件时刻
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000L + 5 * 60 * 1000, "yyyy-MM-dd_HH:mm") + ":00");


                        //上报时间 精确到分,5分钟制
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L + 5 * 60 * 1000, "yyyy-MM-dd_HH:mm"));


                        StringWriter writer = new StringWriter();

                        template.merge(velocityContext, writer);

                        super.copyUploadFile(writer, file, FileTypeEnum.E234.name(), null, date);
                    } else {
                        log.info("没有上报的气象站,不能生成文件！");
                    }
                }
            } catch (
                    Exception e) {
                log.error("孝感地调气象站文件生成失败", e);
            }

        } else {
            log.error("孝感地调气象站上报模板不存在!");
        }
    }

    /**
     * 逆变器
     */
    private void generateE235File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/NBQ_DD_SZ.vm");
        if (null != template) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);

            }

            Date systemDate = new Date();
            if (null != date) {
                systemDate = date;
            }


            try {
                Long startTime;
                try {
                    // 取当前时间前5分钟时刻
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000, 1, 5 * 60 * 1000L);
                } catch (ServiceException e) {
                    log.error("随州逆变器文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime + 5 * 60 * 1000 - 1000L;

                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E235", endTime + 1000L + 5 * 60 * 1000);

                if (getFileName(fileName, "E235")) {
                    //NBQ 逆变器
                    List<Map<String, String>> dtaInverterList = new ArrayList<>();
                    // Every reporting inverter gets one row, in the order getAll returns them.
                    List<InverterInfo> inverterInfos = inverterInfoService.getAll();
                    // Only inverters whose report flag is true are kept. A null flag throws while
                    // unboxing, as for the weather stations.
                    List<InverterInfo> filterInverterInfoList = inverterInfos.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if (filterInverterInfoList.size() > 0) {
                        for (InverterInfo inverterInfo : filterInverterInfoList) {
                            Map<String, String> map = new HashMap<>();
//              k                      NbqNum: 4
                            map.put("name", inverterInfo.getName());
//              1                      GroupSeries: 1
                            map.put("groupSeries", (inverterInfo.getGroupSeries() ? "1" : "0"));
                            //格式 0.00
                            DecimalFormat df = new DecimalFormat("0.00");
                            //逆变器该点接口数据
                            InverterStatusData inverterStatusData = super.getInverterStatusData(inverterInfo.getId());
                            if (null != inverterStatusData) {

//              0                      status: 0
                                map.put("status", inverterStatusData.getStatus().toString());
//              457.24                 NbqActivePower: 457.24
                                map.put("NbqActivePower", df.format(inverterStatusData.getActivePower()));
//              0.00                   NbqReActivePower: 0
                                map.put("NbqReActivePower", df.format(inverterStatusData.getReactivePower()));
//              1000.0                 Voltage: 1000.00
                                map.put("Voltage", df.format(inverterStatusData.getVoltage()));
//              0                      GalvanicCurrent: 0
                                map.put("GalvanicCurrent", df.format(inverterStatusData.getElectricalCurrent()));
                            } else {
                                //无接口数据时状态为3,其余取0
                                map.put("status","3");
                                // These zeros are written as plain "0", not in the 0.00 format
                                // used for real readings.
                                map.put("NbqActivePower", "0");
                                map.put("NbqReActivePower", "0");
                                map.put("Voltage", "0");
                                map.put("GalvanicCurrent", "0");
                            }
                            dtaInverterList.add(map);
                        }


                        //获取文件路径
                        File file = super.createTempFile(fileName);

                        VelocityContext velocityContext = new VelocityContext();

                        velocityContext.put("vList", dtaInverterList);
                        velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                        velocityContext.put("capacity", electricFieldInfo.getCapacity());
                        //电站标识
                        velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                        //生成时刻 年-月-日_时:分
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000L + 5 * 60 * 1000, "yyyy-MM-dd_HH:mm") + ":00");

                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L + 5 * 60 * 1000, "yyyy-MM-dd_HH:mm"));


                        StringWriter writer = new StringWriter();

                        template.merge(velocityContext, writer);

                        super.copyUploadFile(writer, file, FileTypeEnum.E235.name(), null, date);
                    } else {
                        log.info("没有上报的逆变器,不能生成文件！");
                    }


                }
            } catch (
                    Exception e) {
                log.error("孝感逆变器文件生成失败", e);
            }

        } else {
            log.error("孝感逆变器上报模板不存在!");
        }

    }

    /**
	 * 湖北省电力调度中心上报短期功率预测曲线
	 * 从date的第2天开始计算点数
	 * @param date
	 */
	private void generateE174File(Date date) {
        // 加载上报模板
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ_DD_XN.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if( null != date){
                systemDate = date;
            }
//            预测天数
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS","3");
            try {
                // The forecast covers whole days from the day after date through day dqDays. With
                // the default of 3, a run on day D covers D+1 through D+3.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime());
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E174.name(), startTime);
                // Nothing is queried or written unless getFileName accepts the generated name for
                // this file type.
                if(getFileName(fileName,FileTypeEnum.E174.name())){
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime ,endTime);
                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();

                    velocityContext.put("vList", forecastPowerShortTermHisList);

                    String efiLabel = "";
                    if(ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())){// 光伏场站
                        efiLabel = "hubei" + "." +electricFieldInfo.getNetSubstationName()+".guangfuP";
                    }else{//风力场站
                        efiLabel = "hubei" + "." +electricFieldInfo.getNetSubstationName()+".fengdianP";
                    }
                    velocityContext.put("efiLabel", efiLabel);

                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("backupA", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // currentTime is the generation moment with seconds. uploadTime is always
                    // midnight of the first forecast day.
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // 拷贝上报文件
                    super.copyUploadFile(writer, file, FileTypeEnum.E174.name(), null, date);
                }
            } catch (Exception e) {
                log.error("咸宁地调短期文件生成失败", e);
            }
        } else {
            log.error("咸宁地调短期上报模板不存在!");
        }
    }

    /**
	 * 超短期预测值上报
	 * @param date
	 */
	private void generateE175File(Date date) {
        File file1 = null;
        try {
            file1 = ResourceUtils.getFile(vmsPath + "/CDQ_DD_XN.vm");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Template template = velocityEngine.getTemplate(file1.getPath());
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

//          超短期预测点数，每点15分钟
            int cdqPoint=super.getTranSysParameter("FILE_CDQ_POINT","16");
            //地调e175报文提前的分钟数
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN","0");
            Date systemDate = new Date();

            if( null != date){
                // cdqUpMin moves the reference time earlier only when a date is supplied.
                systemDate = new Date(date.getTime() - cdqUpMin*1000*60);
            }
            try {
                // With a supplied date, the cdqUpMin minutes taken off on line 161 are added back
                // here, so startTime depends only on date plus 15 minutes. With no date, the
                // offset is only added.
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime()+15*60*1000 + cdqUpMin*1000*60,1,15*60*1000L);
//             每个点间隔15分钟（900s）
                Long endTime = startTime +cdqPoint*15*60*1000-1000;
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E175.name(), startTime);
                if(getFileName(fileName,FileTypeEnum.E175.name())){
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime ,endTime);
                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerUltraShortTermList);
                    String efiLabel = "";
                    if(ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())){// 光伏场站
                        efiLabel = "hubei" + "." +electricFieldInfo.getNetSubstationName()+".guangfuP";
                    }else{//风力场站
                        efiLabel = "hubei" + "." +electricFieldInfo.getNetSubstationName()+".fengdianP";
                    }
                    velocityContext.put("efiLabel", efiLabel);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // Both times come from startTime, not the clock, so currentTime always ends in
                    // ":00".
                    velocityContext.put("currentTime", DateFormatUtils.format(startTime,"yyyy-MM-dd_HH:mm")+":00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime,"yyyy-MM-dd_HH:mm") );
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // 拷贝上报文件
                    super.copyUploadFile(writer, file, FileTypeEnum.E175.name(), null, date);
                }
            } catch (Exception e) {
                log.error("咸宁地调超短期文件生成失败", e);
            }
        } else {
            log.error("咸宁地调超短期上报模板不存在!");
        }
    }

    /**
     * Builds the NWP file for the days after date. PV stations get radiation, temperature,
     * humidity, pressure and 10 m wind. Wind stations get wind at four heights plus temperature,
     * humidity and pressure.
     */
    private void generateE178File(Date date){
		Template template = velocityEngine.getTemplate(vmsPath + "/NWP72_DD_XN.vm");
		if (template != null) {
			ElectricField electricFieldInfo = null;
			try {
                electricFieldInfo = super.getElectricField();
			} catch (BusinessException e) {
				log.error("场站获取失败", e);
			}
            Date systemDate = new Date();
            if( null != date){
                systemDate = date;
            }
            //上传预测天数
            int fileNwpDays = super.getTranSysParameter("HUBEI_DD_NWP","3");
            // The hub height, 80 by default, is only passed to the template.
            int turbinH = super.getTranSysParameter("HB_NWP72_TURBINH","80");
			try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                // Same day range as the short-term file, with one second taken off the last day's
                // end before the 15-minute shift below.
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, fileNwpDays).getTime())-1000;
				String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E178.name(), startTime);
                if(getFileName(fileName,FileTypeEnum.E178.name())){
                    List<Map<String, Object>> list=new ArrayList<>();
                    // Every NWP value is written with exactly two decimals, for example 3.4
                    // becomes "3.40".
                    DecimalFormat df = new DecimalFormat("0.00");
                    VelocityContext velocityContext = new VelocityContext();

                    String efiLabel = "";

                    // 查询区间整体后移15分钟
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime+ 900000L, endTime+900000L);
                    // The rows are sorted by forecast time so the template writes them in time
                    // order whatever order the query returns.
                    nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    if(ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())){// 光伏场站
                        for(int i = 0; i < nwpDataList.size() ; i++ ){
                            Map<String,Object> map=new HashMap<>();
                            //预测时间
                            map.put("time", DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "yyyy-MM-dd HH:mm"));
                            map.put("swr", df.format(nwpDataList.get(i).getSwr()));
                            // Direct radiation is taken as 70% of swr, so an swr of 600 is written
                            // as "420.00".
                            map.put("directRadiation", df.format(NumberUtils.multiply(nwpDataList.get(i).getSwr(), new BigDecimal(0.7))));
                            map.put("t", df.format(nwpDataList.get(i).getT()));
                            map.put("rh", df.format(nwpDataList.get(i).getRh()));
                            map.put("ps", df.format(nwpDataList.get(i).getPressure()));
                            map.put("ws10", df.format(nwpDataList.get(i).getWs10()));
                            map.put("wd10", df.format(nwpDataList.get(i).getWd10()));
                            list.add(map);
                        }
                        efiLabel = "hubei" + "." +electricFieldInfo.getNetSubstationName()+".guangfuP";
                    }else{//风力场站
                        for(int i = 0; i < nwpDataList.size() ; i++ ){
                            Map<String,Object> map=new HashMap<>();
                            String tempTime = "";
                            // A 00:00 point is written as 24:00 of the day before (86400000 ms is
                            // one day), so a point stamped at 00:00 of day D appears as "D-1
                            // 24:00" and each day's rows run 00:15 to 24:00.
                            if("00:00".equals(DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "HH:mm"))){  //第二天00:00用前一天24点
                                tempTime = DateFormatUtils.format(nwpDataList.get(i).getPreTime()-86400000, "yyyy-MM-dd")+" 24:00";
                            }else{
                                tempTime = DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "yyyy-MM-dd HH:mm");
                            }
                            map.put("time", tempTime);
                            map.put("ws10", df.format(nwpDataList.get(i).getWs10()));
                            map.put("wd10", df.format(nwpDataList.get(i).getWd10()));
                            map.put("ws30", df.format(nwpDataList.get(i).getWs30()));
                            map.put("wd30", df.format(nwpDataList.get(i).getWd30()));
                            map.put("ws100", df.format(nwpDataList.get(i).getWs100()));
                            map.put("wd100", df.format(nwpDataList.get(i).getWd100()));
                            map.put("ws170", df.format(nwpDataList.get(i).getWs170()));
                            map.put("wd170", df.format(nwpDataList.get(i).getWd170()));
                            map.put("t", df.format(nwpDataList.get(i).getT()));
                            map.put("rh", df.format(nwpDataList.get(i).getRh()));
                            map.put("ps", df.format(nwpDataList.get(i).getPressure()));
                            list.add(map);
                        }
                        efiLabel = "hubei" + "." +electricFieldInfo.getNetSubstationName()+".fengdianP";
                        // Only wind stations get coordinates in the context, so the template must
                        // not need them for PV.
                        velocityContext.put("longitude", electricFieldInfo.getLongitude());
                        velocityContext.put("latitude", electricFieldInfo.getLatitude());
                    }
                    File file = super.createTempFile(fileName);
                    velocityContext.put("vList", list);
                    velocityContext.put("efiLabel", efiLabel);
                    // The template uses the station type name to choose the PV or wind layout of
                    // vList.
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().name());
                    velocityContext.put("turbinH", turbinH);
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E178.name(), null, date);
                }
			} catch (Exception e) {
				log.error("咸宁地调72nwp文件生成失败", e);
			}
		}else{
			log.error("咸宁地调72nwp上报模板不存在!");
		}
	}

    /**
     * Builds the weather station file for the 5-minute step before date, or before now when date
     * is null. Measured values come from the first reporting station.
     */
    private void generateE176File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/QXZ_DD_XN.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if( null != date){
                systemDate = date;
            }
            try {
                Long startTime;
                try {
                    // 300000 ms is a 5-minute step. If the moment lookup throws, the window falls
                    // back to the start of the current day instead of aborting the file.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime()-300000L, 1, 300000L);
                }catch (Exception e){
                    log.error("咸宁气象站文件生成时刻步长错误",e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // The window is one 5-minute step closed one second early. The file name and date
                // below use endTime + 1000, which is the step boundary.
                Long endTime = startTime+300000L-1000;
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E176.name(), endTime+1000);
                if(getFileName(fileName,FileTypeEnum.E176.name())){
                    List<WeatherStationInfo> weatherStationInfoList=weatherStationInfoRepository.findAll();


                    List<WeatherStationInfo> weatherStationInfos=weatherStationInfoList.stream().filter(w->w.getReport()).collect(Collectors.toList());
                    // When no station is flagged, no file is written and only an info line is
                    // logged.
                    if(!weatherStationInfos.isEmpty()){//至少有一个上报的气象站
                        // Only the first station flagged for reporting is used. Its id selects the
                        // data and its name goes into efiLabel below.
                        Integer uploadWeatherStationId = weatherStationInfos.get(0).getId();
                        DecimalFormat df = new DecimalFormat("0.00");
                        BigDecimal globalR = new BigDecimal(0);//	总辐照强度，单位W/m2
                        BigDecimal directR= new BigDecimal(0);//	直接辐照强度，单位W/m2
                        BigDecimal diffuseR= new BigDecimal(0);//	散射辐照强度，单位W/m2
                        BigDecimal airT= new BigDecimal(0);//	气温，单位℃
                        BigDecimal p= new BigDecimal(0);//	气压，单位hPa
                        BigDecimal rh= new BigDecimal(0);//	相对湿度，单位%
                        BigDecimal cellT= new BigDecimal(0);//	组件温度，单位℃
                        BigDecimal ws= new BigDecimal(0);//	风速，单位m/s
                        BigDecimal wd= new BigDecimal(0);//	风向，单位°
                        WeatherStationStatusData weatherStationStatusData = super.getWeatherStationStatusData(uploadWeatherStationId);
                        if(weatherStationStatusData==null){
                            // 无实测数据时按范围随机生成
                            globalR = new BigDecimal(df.format(Math.random()*500+500));
                            directR= new BigDecimal(df.format(Math.random()*100+400));
                            diffuseR= globalR.subtract(directR);
                            airT= new BigDecimal(df.format(Math.random()*4+8));
                            p= new BigDecimal(df.format(Math.random()*200+800));
                            rh= new BigDecimal(df.format(Math.random()*10+30));
                            cellT= new BigDecimal(df.format(Math.random()*26+4));
                            ws= new BigDecimal(df.format(Math.random()*9+1));
                            wd= new BigDecimal(df.format(Math.random()*100+200));
                        }else{
                            globalR = weatherStationStatusData.getGlobalR();
                            directR= weatherStationStatusData.getDirectR();
                            diffuseR= weatherStationStatusData.getDiffuseR();
                            airT= weatherStationStatusData.getAirT();
                            p= weatherStationStatusData.getP();
                            rh= weatherStationStatusData.getRh();
                            cellT= weatherStationStatusData.getCellT();
                            ws= weatherStationStatusData.getWs();
                            wd= weatherStationStatusData.getWd();
                        }
                        File file = super.createTempFile(fileName);

                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("GlobalR", globalR);
                        velocityContext.put("DirectR", directR);
                        velocityContext.put("DiffuseR", diffuseR);
                        velocityContext.put("AirT", airT);
                        velocityContext.put("P", p);
                        velocityContext.put("RH", rh);
                        velocityContext.put("CellT", cellT);
                        velocityContext.put("WS", ws);
                        velocityContext.put("WD", wd);
                        velocityContext.put("time", DateFormatUtils.format(endTime+1000, "yyyy-MM-dd"));
                        velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                        // The label uses the station name, with the PV suffix whatever the station
                        // type.
                        velocityContext.put("efiLabel", "hubei" + "." +weatherStationInfos.get(0).getName()+".guangfuP");
                        velocityContext.put("netSubstationName",electricFieldInfo.getNetSubstationName());
                        // The report time is the step boundary plus 10 minutes, so a window ending
                        // at 10:05 is stamped "_10:15:00" and "_10:15".
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000+1000 * 60 * 10, "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime+1000+1000*60*10, "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);

                        // 拷贝上报文件
                        super.copyUploadFile(writer, file, FileTypeEnum.E176.name(), null, date);
                    }
                    else{
                        log.info("没有上报的气象站,不能生成文件！");
                    }
                }
            } catch (Exception e) {
                log.error("咸宁地调气象站文件生成失败", e);
            }
        } else {
            log.error("咸宁地调气象站上报模板不存在!");
        }
    }

	/**
	 * 上报逆变器实时数据
	 * 
	 * @param date
	 *            生成日期，为空时取当前时间
	 */
	public void generateE177File(Date date) {
		Template template = velocityEngine.getTemplate(this.vmsPath + "/NBQ_DD_XN.vm");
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
				// 取上一个5分钟时刻
				Long startTime = null;
				try {
					// The time is moved back 300000 ms (5 × 60 × 1000) before it is passed to
					// getMomentTime with a 300000 ms step. If that call throws ServiceException,
					// the window starts at 00:00 of the generation day instead.
					startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 1000 * 60, 1, 5 * 1000 * 60);
				} catch (ServiceException e) {
					log.error("逆变器文件生成时刻步长错误", e);
					// 0晨初始
					startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
				}
				// The window ends one second before the next 5-minute mark. If startTime is
				// 10:05:00, endTime is 10:09:59, and endTime + 1000 gives 10:10:00. That later
				// moment is used for the file name and both timestamps.
				Long endTime = startTime + 5 * 1000 * 60 - 1 * 1000;

				// 第一步：获取文件名
				String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E177",
						endTime + 1 * 1000);

				// Nothing is generated unless getFileName returns true for this name and type
				// code. When it returns false, the method ends without creating or copying a file.
				boolean generateFlag = getFileName(fileName, "E177");
				if (generateFlag) {
					List<Map<String, String>> dtaInverterList = new ArrayList<>();
					List<InverterInfo> inverterInfos = inverterInfoService.getAll();
					// Only inverters whose report flag is true go into the file.
					List<InverterInfo> filterInverterInfoList = inverterInfos.stream()
							.filter(w -> w.getReport()).collect(Collectors.toList());
					if (filterInverterInfoList.size() > 0) {
						for (InverterInfo inverterInfo : filterInverterInfoList) {
							Map<String, String> map = new HashMap<>();
							map.put("name", inverterInfo.getName());
							// The boolean groupSeries flag is written to the template as "1" or
							// "0".
							map.put("groupSeries", inverterInfo.getGroupSeries() ? "1" : "0");
							// Values are written with exactly two decimals, so 12.3 becomes
							// "12.30". A fresh formatter is created for each inverter.
							DecimalFormat df = new DecimalFormat("0.00");
							InverterStatusData inverterStatusData = super
									.getInverterStatusData(inverterInfo.getId());
							if (inverterStatusData != null) {
								map.put("status", inverterStatusData.getStatus().toString());
								map.put("NbqActivePower", df.format(inverterStatusData.getActivePower()));
								map.put("NbqReActivePower",
										df.format(inverterStatusData.getReactivePower()));
								map.put("Voltage", df.format(inverterStatusData.getVoltage()));
								map.put("GalvanicCurrent",
										df.format(inverterStatusData.getElectricalCurrent()));
							} else {
								map.put("status", "3");
								map.put("NbqActivePower", "0");
								map.put("NbqReActivePower", "0");
								map.put("Voltage", "0");
								map.put("GalvanicCurrent", "0");
							}

							dtaInverterList.add(map);
						}
					} else {
						log.info("没有上报的逆变器,不能生成文件！");
						return;
					}
					// 第二步：创建临时文件
					File file = super.createTempFile(fileName);
					// 第三步：向Velocity模板传值
					VelocityContext velocityContext = new VelocityContext();
					velocityContext.put("vList", dtaInverterList);
					velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
					velocityContext.put("capacity", electricFieldInfo.getCapacity());
					// In this file "sign" holds the net substation name, the same value as
					// netSubstationName. The forecast files fill "sign" from getSign() instead.
					velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
					velocityContext.put("currentTime",
							DateFormatUtils.format(endTime + 1 * 1000, "yyyy-MM-dd_HH:mm") + ":00");
					velocityContext.put("uploadTime",
							DateFormatUtils.format(endTime + 1 * 1000, "yyyy-MM-dd_HH:mm"));
					// 第四步：合并模板
					StringWriter writer = new StringWriter();
					template.merge(velocityContext, writer);
					// 第五步：拷贝到指定目录
					super.copyUploadFile(writer, file, FileTypeEnum.E177.name(), null, date);
				}

			} catch (Exception e) {
				log.error("湖北咸宁地调逆变器文件生成失败", e);
			}
		} else {
			log.error("湖北咸宁地调逆变器上报模板不存在!");
		}
	}


	/**
	 * 生成实时上报上报短期上午文件
	 * 
	 * @param date
	 *            生成日期，为空时取当前时间
	 */
	private void generateE179File(Date date) {
		Template template = velocityEngine.getTemplate(this.vmsPath + "/DQ_SD.vm");
		if (template != null) {

			ElectricField electricFieldInfo = null;
			try {
				electricFieldInfo = super.getElectricField();
			} catch (BusinessException e) {
				log.error("场站获取失败", e);
			}
			// Fields whose type code, as a string, equals "1" switch to DQ_SD_G.vm. All other
			// fields keep DQ_SD.vm.
			if (electricFieldInfo.getElectricFieldTypeEnum().getCode().toString().equals("1")) {
				template = velocityEngine.getTemplate(this.vmsPath + "/DQ_SD_G.vm");
			}

			Date systemDate = new Date();
			if(date != null){
				systemDate = date;
			}
			// The forecast range runs from 00:00 tomorrow to the last moment of the day dqDays
			// after systemDate. For a run at 09:30 on day D, that is day D+1 00:00 to the end of
			// day D+10, which is ten full days.
			int dqDays = 10;
			try {
				// 获取明天0点
				Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
				// 获取第十天的最后时刻
				Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime());

				// 第一步：获取文件名
				String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E179",
						startTime);

				boolean generateFlag = getFileName(fileName, "E179");
				if (generateFlag) {
					List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = this.forecastPowerShortTermService
							.getForecastPowerShortTerm(startTime, endTime);

					// 第二步：创建临时文件
					File file = super.createTempFile(fileName);
					// 第三步：向Velocity模板传值
					VelocityContext velocityContext = new VelocityContext();
					velocityContext.put("vList", forecastPowerShortTermHisList);
					velocityContext.put("efiLabel", electricFieldInfo.getSign());
					velocityContext.put("sign", electricFieldInfo.getSign());
					velocityContext.put("backupA", electricFieldInfo.getNetSubstationName());
					velocityContext.put("capacity", electricFieldInfo.getCapacity());
					velocityContext.put("currentTime",
							DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
					// uploadTime is the date of the first forecast day with "_00:00" appended.
					// currentTime on the line above is the actual generation moment, to the
					// second.
					velocityContext.put("uploadTime",
							DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");

					// 第四步：合并模板
					StringWriter writer = new StringWriter();
					template.merge(velocityContext, writer);
					// 第五步：拷贝到指定目录
					super.copyUploadFile(writer, file, FileTypeEnum.E179.name(), null, date);
				}
			} catch (Exception e) {
				log.error("短期上午文件生成失败", e);
			}
		} else {
			log.error("短期上午上报模板不存在!");
		}
	}

	/**
	 * 生成实时上报上报短期下午文件
	 * 
	 * @param date
	 *            生成日期，为空时取当前时间
	 */
	private void generateE180File(Date date) {
		// This is the same procedure as generateE179File, with "E180" as the file type code in the
		// name rule, the getFileName check and the copy.
		Template template = velocityEngine.getTemplate(this.vmsPath + "/DQ_SD.vm");
		if (template != null) {
			ElectricField electricFieldInfo = null;
			try {
				electricFieldInfo = super.getElectricField();
			} catch (BusinessException e) {
				log.error("场站获取失败", e);
			}
			if (electricFieldInfo.getElectricFieldTypeEnum().getCode().toString().equals("1")) {
				template = velocityEngine.getTemplate(this.vmsPath + "/DQ_SD_G.vm");
			}

			Date systemDate = new Date();
			if(date != null){
				systemDate = date;
			}
			int dqDays = 10;
			try {
				// 获取明天0点
				Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
				// 获取第十天的最后时刻
				Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime());

				// 第一步：获取文件名
				String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E180",
						startTime);

				boolean generateFlag = getFileName(fileName, "E180");
				if (generateFlag) {
					List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = this.forecastPowerShortTermService
							.getForecastPowerShortTerm(startTime, endTime);

					// 第二步：创建临时文件
					File file = super.createTempFile(fileName);
					// 第三步：向Velocity模板传值
					VelocityContext velocityContext = new VelocityContext();
					velocityContext.put("vList", forecastPowerShortTermHisList);
					velocityContext.put("efiLabel", electricFieldInfo.getSign());
					velocityContext.put("sign", electricFieldInfo.getSign());
					velocityContext.put("backupA", electricFieldInfo.getNetSubstationName());
					velocityContext.put("capacity", electricFieldInfo.getCapacity());
					velocityContext.put("currentTime",
							DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
					velocityContext.put("uploadTime",
							DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");

					// 第四步：合并模板
					StringWriter writer = new StringWriter();
					template.merge(velocityContext, writer);
					// 第五步：拷贝到指定目录
					super.copyUploadFile(writer, file, FileTypeEnum.E180.name(), null, date);
				}
			} catch (Exception e) {
				log.error("短期下午文件生成失败", e);
			}
		} else {
			log.error("短期下午上报模板不存在!");
		}
	}



	/**
	 * 生成实时上报上报短期下午文件
	 * 
	 * @param date
	 *            生成日期，为空时取当前时间
	 */
	private void generateE181File(Date date) {
		// This is the same procedure as generateE179File, with "E181" as the file type code in the
		// name rule, the getFileName check and the copy.
		Template template = velocityEngine.getTemplate(this.vmsPath + "/DQ_SD.vm");
		if (template != null) {

			ElectricField electricFieldInfo = null;
			try {
				electricFieldInfo = super.getElectricField();
			} catch (BusinessException e) {
				log.error("场站获取失败", e);
			}
			if (electricFieldInfo.getElectricFieldTypeEnum().getCode().toString().equals("1")) {
				template = velocityEngine.getTemplate(this.vmsPath + "/DQ_SD_G.vm");
			}

			Date systemDate = new Date();
			if(date != null){
				systemDate = date;
			}
			int dqDays = 10;
			try {
				// 获取明天0点
				Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
				// 获取第十天的最后时刻
				Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime());

				// 第一步：获取文件名
				String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E181",
						startTime);

				boolean generateFlag = getFileName(fileName, "E181");
				if (generateFlag) {
					List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = this.forecastPowerShortTermService
							.getForecastPowerShortTerm(startTime, endTime);

					// 第二步：创建临时文件
					File file = super.createTempFile(fileName);
					// 第三步：向Velocity模板传值
					VelocityContext velocityContext = new VelocityContext();
					velocityContext.put("vList", forecastPowerShortTermHisList);
					velocityContext.put("efiLabel", electricFieldInfo.getSign());
					velocityContext.put("sign", electricFieldInfo.getSign());
					velocityContext.put("backupA", electricFieldInfo.getNetSubstationName());
					velocityContext.put("capacity", electricFieldInfo.getCapacity());
					velocityContext.put("currentTime",
							DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
					velocityContext.put("uploadTime",
							DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");

					// 第四步：合并模板
					StringWriter writer = new StringWriter();
					template.merge(velocityContext, writer);
					// 第五步：拷贝到指定目录
					super.copyUploadFile(writer, file, FileTypeEnum.E181.name(), null, date);
				}
			} catch (Exception e) {
				log.error("短期下午文件生成失败", e);
			}
		} else {
			log.error("短期下午上报模板不存在!");
		}
	}

	/**
	 * 生成实时上报上报湖北上午短期（老系统）文件
	 * 
	 * @param date
	 *            生成日期，为空时取当前时间
	 */
	private void generateE182File(Date date) {
		// DQ.vm is used whatever the field type. Here the type only changes the label built below.
		Template template = velocityEngine.getTemplate(this.vmsPath + "/DQ.vm");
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
			int dqDays = 10;
			try {
				// 获取明天0点
				Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
				// 获取第十天的最后时刻
				Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime());

				// 第一步：获取文件名
				String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E182",
						startTime);

				boolean generateFlag = getFileName(fileName, "E182");
				if (generateFlag) {
					List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = this.forecastPowerShortTermService
							.getForecastPowerShortTerm(startTime, endTime);

					// 第二步：创建临时文件
					File file = super.createTempFile(fileName);
					// 第三步：向Velocity模板传值
					VelocityContext velocityContext = new VelocityContext();
					velocityContext.put("vList", forecastPowerShortTermHisList);
					String efiLabel = "";
					// Type E1 gets the "guangfuP" suffix and every other type gets "fengdianP".
					// For a sign of X this yields "hubei.X.guangfuP" or "hubei.X.fengdianP".
					if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
						efiLabel = "hubei." + electricFieldInfo.getSign() + ".guangfuP";
					} else {
						efiLabel = "hubei." + electricFieldInfo.getSign() + ".fengdianP";
					}
					velocityContext.put("efiLabel", efiLabel);
					velocityContext.put("sign", electricFieldInfo.getSign());
					velocityContext.put("backupA", electricFieldInfo.getNetSubstationName());
					velocityContext.put("capacity", electricFieldInfo.getCapacity());
					velocityContext.put("currentTime",
							DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
					velocityContext.put("uploadTime",
							DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");

					// 第四步：合并模板
					StringWriter writer = new StringWriter();
					template.merge(velocityContext, writer);
					// 第五步：拷贝到指定目录
					super.copyUploadFile(writer, file, FileTypeEnum.E182.name(), null, date);
				}
			} catch (Exception e) {
				log.error("湖北上午短期（老系统）文件生成失败", e);
			}
		} else {
			log.error("湖北上午短期（老系统）上报模板不存在!");
		}
	}

	/**
	 * 生成实时上报上报湖北下午短期（老系统）文件
	 * 
	 * @param date
	 *            生成日期，为空时取当前时间
	 */
	private void generateE183File(Date date) {
		// This is the same procedure as generateE182File, with "E183" as the file type code.
		Template template = velocityEngine.getTemplate(this.vmsPath + "/DQ.vm");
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
			int dqDays = 10;
			try {
				// 获取明天0点
				Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
				// 获取第十天的最后时刻
				Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime());

				// 第一步：获取文件名
				String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E183",
						startTime);

				boolean generateFlag = getFileName(fileName, "E183");
				if (generateFlag) {
					List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = this.forecastPowerShortTermService
							.getForecastPowerShortTerm(startTime, endTime);

					// 第二步：创建临时文件
					File file = super.createTempFile(fileName);
					// 第三步：向Velocity模板传值
					VelocityContext velocityContext = new VelocityContext();
					velocityContext.put("vList", forecastPowerShortTermHisList);
					String efiLabel = "";
					// This label rule matches generateE182File: E1 maps to
					// "hubei.<sign>.guangfuP", and every other type maps to
					// "hubei.<sign>.fengdianP".
					if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
						efiLabel = "hubei." + electricFieldInfo.getSign() + ".guangfuP";
					} else {
						efiLabel = "hubei." + electricFieldInfo.getSign() + ".fengdianP";
					}
					velocityContext.put("efiLabel", efiLabel);
					velocityContext.put("sign", electricFieldInfo.getSign());
					velocityContext.put("backupA", electricFieldInfo.getNetSubstationName());
					velocityContext.put("capacity", electricFieldInfo.getCapacity());
					velocityContext.put("currentTime",
							DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
					velocityContext.put("uploadTime",
							DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");

					// 第四步：合并模板
					StringWriter writer = new StringWriter();
					template.merge(velocityContext, writer);
					// 第五步：拷贝到指定目录
					super.copyUploadFile(writer, file, FileTypeEnum.E183.name(), null, date);
				}
			} catch (Exception e) {
				log.error("湖北下午短期（老系统）文件生成失败", e);
			}
		} else {
			log.error("湖北下午短期（老系统）上报模板不存在!");
		}
	}

    private void generateE184File(Date date) {
        // This template serves E184. The path and the file type name together choose which report
        // is written.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // A null date means generate for the current time. The original date, null or not, is
            // still what is handed to copyUploadFile.
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            // FILE_FORECAST_DAYS sets the last forecast day counted from systemDate (default "3").
            // With systemDate on the 10th, the range runs from the start of the 11th to the last
            // time of the 13th.
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
            try {
                // 获取从明天到三天的时间戳
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime());
                //文件名称
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E184.name(), startTime);
                //查看文件是否已经存在
                if (getFileName(fileName, FileTypeEnum.E184.name())) {
                    // 采样点功率
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    //   创建上报文件
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerShortTermHisList);
                    String efiLabel ="";
                    // Only E1 gets the guangfuP suffix. Every other field type gets fengdianP.
                    if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
                        efiLabel ="hubei." + electricFieldInfo.getSign() + ".guangfuP";
                    }
                    else {
                        efiLabel ="hubei." + electricFieldInfo.getSign() + ".fengdianP";
                    }
                    velocityContext.put("efiLabel", efiLabel);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("backupA", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // currentTime is the generation moment. uploadTime is the first forecast day
                    // with a fixed _00:00.
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // This passes the caller's date, not systemDate, so a null date stays null
                    // here.
                    super.copyUploadFile(writer, file, FileTypeEnum.E184.name(), null, date);
                }
            } catch (Exception e) {
                log.error("湖北原短期下午（老系统）文件生成失败", e);
            }
        } else {
            log.error("湖北原短期下午（老系统）上报模板不存在!");
        }
    }

    private void generateE185File(Date date) {
        // DQ_DD_JZ is the default template for E185. It is replaced below for type code "1".
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ_DD_JZ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // Type code "1" swaps in the DQ_SD_G template for DQ_DD_JZ. This runs before the try
            // below, so an exception here leaves the method instead of reaching the generation
            // error log.
            if (electricFieldInfo.getElectricFieldTypeEnum().getCode().toString().equals("1")) {
                template = velocityEngine.getTemplate(vmsPath + "/DQ_SD_G.vm");
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
            try {
                // 获取从明天到三天的时间戳
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime());
                //文件名称
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E185.name(), startTime);
                //查看文件是否已经存在
                if (getFileName(fileName, FileTypeEnum.E185.name())) {
                    // 采样点功率
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    //   创建上报文件
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerShortTermHisList);
                    // Unlike E184, the label here is the bare sign with no province prefix or type
                    // suffix.
                    velocityContext.put("efiLabel", electricFieldInfo.getSign());
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("backupA", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E185.name(), null, date);
                }
            } catch (Exception e) {
                log.error("湖北荆州地调短期文件生成失败", e);
            }
        } else {
            log.error("湖北荆州地调短期上报模板不存在!");
        }
    }

    private void generateE189File(Date date) {
        // E189 writes one file per 5-minute slot, not per forecast day.
        Template template = velocityEngine.getTemplate(vmsPath + "/DJ_DD_JZ.vm");
        if (template != null) {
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
                Long startTime;
                try {
                    // This is given the time one step (5 * 60 * 1000L = 300000 ms) earlier with a
                    // 5-minute step. If it throws a ServiceException, the slot falls back to the
                    // start of systemDate's day.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000L, 1, 5 * 60 * 1000L);
                } catch (ServiceException e) {
                    log.error("湖北荆州地调风机文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }

                // The slot covers one 5-minute step minus a second. For example, startTime
                // 10:00:00 gives endTime 10:04:59, and endTime + 1000L is 10:05:00, which the file
                // name and upload time use.
                Long endTime = startTime + 5 * 60 * 1000L - 1000L;

                //文件名称
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E189.name(), endTime + 1000L);
                //查看文件是否已经存在
                if (getFileName(fileName, FileTypeEnum.E189.name())) {
//                采样点数据
                    List<Map<String, String>> vList = new ArrayList();
                    // Turbine list for the per-turbine status rows. Only those marked for
                    // reporting are kept below.
                    List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoRepository.findAllByOrderByIdAsc();
                    //过滤不上报配置并按照ID排序
                    List<WindTurbineInfo> filterWindInfoList = windTurbineInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    // This re-sorts by id after the filter, so row order is tied to id here and
                    // not to the repository query.
                    filterWindInfoList.sort(Comparator.comparing(AbstractEquipmentInfo::getId));
                    // "0.00" always gives at least one integer digit and exactly two decimals. For
                    // example, 3.456 gives "3.46" and 0.5 gives "0.50".
                    DecimalFormat df = new DecimalFormat("0.00");
                    String name="";
                    String flag = "0.00";
                    for(WindTurbineInfo windTurbineInfo :filterWindInfoList){
                        WindTurbineStatusData windTurbineStatusData=super.getWindTurbineStatusData(windTurbineInfo.getId());
                        // Turbines with no status data are left out, so vList can hold fewer rows
                        // than there are reported turbines.
                        if(windTurbineStatusData!=null){
                            Map<String,String> map=new HashMap();
                            map.put("name",windTurbineInfo.getName());
                            map.put("GalvanicCurrent",df.format(windTurbineStatusData.getElectricalCurrent()));
                            map.put("Voltage",df.format(windTurbineStatusData.getVoltage()));
                            map.put("ws",df.format( windTurbineStatusData.getWs()));
                            map.put("wd",df.format(  windTurbineStatusData.getWd()));
                            map.put("NbqActivePower",df.format( windTurbineStatusData.getActivePower()));
                            map.put("NbqReActivePower",df.format(  windTurbineStatusData.getReactivePower()));
                            // Status is written as its plain string form, without decimal
                            // formatting.
                            map.put("status",windTurbineStatusData.getStatus()+"");
                            vList.add(map);
                        }
                    }

                    //   创建上报文件
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", vList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    // The type is passed as the enum's string form, so the template must match
                    // those names.
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().toString());
                    // The date comes from the slot end, but the time part is always _00:00:00.
                    // Only uploadTime carries the slot's hour and minute.
                    velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd") + "_00:00:00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E189.name(), null, date);
                }
            } catch (Exception e) {
                log.error("湖北荆州地调风机文件生成失败", e);
            }
        } else {
            log.error("湖北荆州地调风机上报模板不存在!");
        }
    }

    private void generateE187File(Date date) {
        // E187 builds NWP rows whose columns depend on the field type.
        Template template = velocityEngine.getTemplate(vmsPath + "/NWP72_DD_JZ.vm");
        if (template != null) {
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
            // The NWP range runs from the start of tomorrow to the last time of day FILE_NWP_DAYS,
            // minus one second (default "3").
            int fileNwpDays = super.getTranSysParameter("FILE_NWP_DAYS", "3");
            super.getTranSysParameter("HB_NWP72_TURBINH", "80");
            try {
                // 获取从明天到三天的时间戳
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                // 获取从明天到三天的时间戳 并减一秒 降低NWP的数量
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, fileNwpDays).getTime()) - 1000L;
                //文件名称
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E187.name(), startTime);
                //查看文件是否已经存在
                if (getFileName(fileName, FileTypeEnum.E187.name())) {
                    // NWP数据
                    List<Map<String, Object>> list = new ArrayList();
                    DecimalFormat df = new DecimalFormat("0.00");
                    // Coordinates use four decimals. For example, 112.2 gives "112.2000".
                    DecimalFormat dfs = new DecimalFormat("0.0000");
                    VelocityContext velocityContext = new VelocityContext();
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime, endTime);
                    // This sorts the service's list in place by preTime, so template rows come out
                    // in time order.
                    nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    // Only E1 takes the solar fields and the "yyyy/MM/dd_HH:mm" time. Every other
                    // type takes the wind-height fields and a tab between date and time.
                    if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
//                    光伏
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, Object> map = new HashMap();
                            map.put("time", DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "yyyy/MM/dd_HH:mm"));

                            // GlobalR is the float sum of direct and diffuse radiation, formatted
                            // to two decimals. For example, 300.5 + 120.25 gives "420.75".
                            map.put("GlobalR", df.format(nwpDataList.get(i).getDirectRadiation().floatValue() + nwpDataList.get(i).getDiffuseRadiation().floatValue()));
                            map.put("DirectR", df.format(nwpDataList.get(i).getDirectRadiation()));
                            map.put("DiffuseR", df.format(nwpDataList.get(i).getDiffuseRadiation()));
                            map.put("t", df.format(nwpDataList.get(i).getT()));
                            map.put("rh", df.format(nwpDataList.get(i).getRh()));
                            map.put("p", df.format(nwpDataList.get(i).getPressure()));
                            map.put("ws", df.format(nwpDataList.get(i).getWs10()));
                            map.put("wd", df.format(nwpDataList.get(i).getWd10()));
                            list.add(map);
                        }
                    }
                    else {
//                    风电
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, Object> map = new HashMap();
                            // A tab separates date and time in wind rows, unlike the underscore
                            // used for solar rows.
                            map.put("time", DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "yyyy-MM-dd\tHH:mm"));
                            map.put("ws10", df.format(nwpDataList.get(i).getWs10()));
                            map.put("wd10", df.format(nwpDataList.get(i).getWd10()));
                            map.put("ws30", df.format(nwpDataList.get(i).getWs30()));
                            map.put("wd30", df.format(nwpDataList.get(i).getWd30()));
                            map.put("ws100", df.format(nwpDataList.get(i).getWs100()));
                            map.put("wd100", df.format(nwpDataList.get(i).getWd100()));
                            map.put("ws170", df.format(nwpDataList.get(i).getWs170()));
                            map.put("wd170", df.format(nwpDataList.get(i).getWd170()));
                            map.put("ws80", df.format(nwpDataList.get(i).getWs80()));
                            map.put("wd80", df.format(nwpDataList.get(i).getWd80()));

                            map.put("t", df.format(nwpDataList.get(i).getT()));
                            map.put("rh", df.format(nwpDataList.get(i).getRh()));
                            map.put("ps", df.format(nwpDataList.get(i).getPressure()));
                            list.add(map);
                        }
                    }
                    //   创建上报文件
                    File file = super.createTempFile(fileName);
                    velocityContext.put("vList", list);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().toString());
                    // Longitude and latitude go into the template as E and N.
                    velocityContext.put("E", dfs.format(electricFieldInfo.getLongitude()));
                    velocityContext.put("N", dfs.format(electricFieldInfo.getLatitude()));
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("date", DateFormatUtils.format(systemDate, "yyyy-MM-dd"));
                    // uploadTime uses the first NWP day, while date and currentTime use
                    // systemDate.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    super.copyUploadFile(writer, file, FileTypeEnum.E187.name(), null, date);
                }
            } catch (Exception e) {
                log.error("湖北荆州地调nwp文件生成失败", e);
            }
        } else {
            log.error("湖北荆州地调nwp上报模板不存在!");
        }
    }

    /**
     * 湖北荆州地调E188文件生成
     */
    private void generateE188File(Date date) {
        // When the template is null, nothing is generated and only the missing-template error is
        // logged.
        Template template = velocityEngine.getTemplate(vmsPath + "/CFT_DD_JZ.vm");

        if (template != null) {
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
                Long startTime;
                try {
                    // 300000 ms is five minutes. Stepping back one step before aligning picks the
                    // five-minute window just finished. If the step lookup throws, the window
                    // falls back to the start of the day.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);
                } catch (Exception e) {
                    log.error("湖北荆州地调测风塔文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // The window ends one second before the next five-minute moment. For a start of
                // 10:00:00 the end is 10:04:59, and endTime + 1000 gives 10:05:00. That value
                // stamps the file name and both time fields below.
                Long endTime = startTime + 300000L - 1000;

                // The file name rule gets the window end, 10:05:00 in the example above.
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E188", endTime + 1000);
                // The file is built only when getFileName returns true for this name.
                if (getFileName(fileName, "E188")) {
                    List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                    // Only towers flagged for reporting count. The first one in findAll order is
                    // the one uploaded.
                    List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if (!filterWindTowerInfoList.isEmpty()) {
                        Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId();
                        WindTowerStatusData windTowerStatusData = super.getWindTowerStatusData(uploadWindTowerId);

                        DecimalFormat df = new DecimalFormat("0.00");

                        // Every value starts at zero so the random path below has a baseline even
                        // when no NWP row exists.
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
                        BigDecimal t8 = new BigDecimal(0);
                        BigDecimal p8 = new BigDecimal(0);
                        BigDecimal rh8 = new BigDecimal(0);

                        // With no live status data for that tower, values are built from NWP at
                        // the matching 15-minute moment. A random offset in the range given in
                        // each comment is added to each one.
                        if (windTowerStatusData == null) {
                            Long nwpTime;
                            try {
                                // 900000 ms is fifteen minutes. NWP rows are keyed on these
                                // moments, so the query below asks for that exact time as both
                                // bounds.
                                nwpTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 900000L);
                            } catch (Exception e) {
                                log.error("获取nwp时刻步长错误", e);
                                nwpTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                            }

                            List<Nwp> nwpList = nwpRepository.findByPreTimeBetween(nwpTime, nwpTime);
                            // With no NWP row, every baseline stays zero and the values are just
                            // the random offsets.
                            if (nwpList.size() > 0) {
                                Nwp nwpData = nwpList.get(0);
                                ws10 = nwpData.getWs10();
                                wd10 = nwpData.getWd10();
                                ws30 = nwpData.getWs30();
                                wd30 = nwpData.getWd30();
                                ws50 = nwpData.getWs50();
                                wd50 = nwpData.getWd50();
                                ws70 = nwpData.getWs70();
                                wd70 = nwpData.getWd70();
                                // The hub height baseline reuses the 70 m NWP speed and direction.
                                wsHubHeight = nwpData.getWs70();
                                wdHubHeight = nwpData.getWd70();
                                rh8 = nwpData.getRh();
                                t8 = nwpData.getT();
                                p8 = nwpData.getPressure();
                            }

                            // 模拟随机数
                            // 1-5
                            BigDecimal ws10RandomValue = new BigDecimal(df.format(Math.random() * 4 + 1));
                            // df.format limits the random part to two decimals before it is added.
                            // The sum is then rounded half up to scale 2.
                            ws10 = ws10.add(ws10RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            // 40-60
                            BigDecimal wd10RandomValue = new BigDecimal(df.format(Math.random() * 20 + 40));
                            wd10 = wd10.add(wd10RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            // 6-10
                            BigDecimal ws30RandomValue = new BigDecimal(df.format(Math.random() * 4 + 6));
                            ws30 = ws30.add(ws30RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            // 70-90
                            BigDecimal wd30RandomValue = new BigDecimal(df.format(Math.random() * 20 + 70));
                            wd30 = wd30.add(wd30RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            // 16-20
                            BigDecimal ws50RandomValue = new BigDecimal(df.format(Math.random() * 4 + 16));
                            ws50 = ws50.add(ws50RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            // 130-150
                            BigDecimal wd50RandomValue = new BigDecimal(df.format(Math.random() * 20 + 130));
                            wd50 = wd50.add(wd50RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            // 31-35
                            BigDecimal ws70RandomValue = new BigDecimal(df.format(Math.random() * 4 + 31));
                            ws70 = ws70.add(ws70RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            // 220-240
                            BigDecimal wd70RandomValue = new BigDecimal(df.format(Math.random() * 20 + 220));
                            wd70 = wd70.add(wd70RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            // 70-74
                            BigDecimal wsRandomValue = new BigDecimal(df.format(Math.random() * 4 + 70));
                            wsHubHeight = wsHubHeight.add(wsRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            // 250 -270
                            BigDecimal wdRandomValue = new BigDecimal(df.format(Math.random() * 20 + 250));
                            wdHubHeight = wdHubHeight.add(wdRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            // 50-60
                            BigDecimal rhRandomValue = new BigDecimal(df.format(Math.random() * 10 + 50));
                            rh8 = rh8.add(rhRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            // 20-35
                            BigDecimal tRandomValue = new BigDecimal(df.format(Math.random() * 15 + 20));
                            t8 = t8.add(tRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                            // 75-90
                            BigDecimal paRandomValue = new BigDecimal(df.format(Math.random() * 15 + 75));
                            p8 = p8.add(paRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                        } else {
                            // Live tower data is passed through as is, with no rounding or
                            // offsets. Only the directions are folded below.
                            ws10 = windTowerStatusData.getWsInst10();
                            wd10 = windTowerStatusData.getWdInst10();
                            ws30 = windTowerStatusData.getWsInst30();
                            wd30 = windTowerStatusData.getWdInst30();
                            ws50 = windTowerStatusData.getWsInst50();
                            wd50 = windTowerStatusData.getWdInst50();
                            ws70 = windTowerStatusData.getWsInst70();
                            wd70 = windTowerStatusData.getWdInst70();
                            wsHubHeight = windTowerStatusData.getWsInstHubHeight();
                            wdHubHeight = windTowerStatusData.getWdInstHubHeight();
                            t8 = windTowerStatusData.getTInst();
                            p8 = windTowerStatusData.getPaInst();
                            rh8 = windTowerStatusData.getRhInst();
                        }
                        // The temp file is created only once every value is set. A failure before
                        // this point leaves no file behind.
                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        // A failed field lookup leaves electricFieldInfo null. The
                        // NullPointerException raised here is caught by the outer catch and
                        // logged.
                        velocityContext.put("efiLabel", electricFieldInfo.getSign());
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm:ss"));
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));
                        velocityContext.put("WS_10", ws10);
                        // Directions are sent as the remainder after dividing by 360. A baseline
                        // plus offset above a full turn wraps back, so 370.50 becomes 10.50. A
                        // negative value keeps its sign.
                        velocityContext.put("WD_10", wd10.divideAndRemainder(new BigDecimal(360))[1]);

                        velocityContext.put("WS_30", ws30);
                        velocityContext.put("WD_30", wd30.divideAndRemainder(new BigDecimal(360))[1]);

                        velocityContext.put("WS_50", ws50);
                        velocityContext.put("WD_50", wd50.divideAndRemainder(new BigDecimal(360))[1]);

                        velocityContext.put("WS_70", ws70);
                        velocityContext.put("WD_70", wd70.divideAndRemainder(new BigDecimal(360))[1]);

                        velocityContext.put("WS_HubHeight", wsHubHeight);
                        velocityContext.put("WD_HubHeight", wdHubHeight.divideAndRemainder(new BigDecimal(360))[1]);

                        velocityContext.put("T_8", t8);
                        velocityContext.put("P_8", p8);
                        velocityContext.put("RH_8", rh8);

                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        // The caller's date is passed on unchanged, so it is null when the run
                        // used the current time.
                        super.copyUploadFile(writer, file, FileTypeEnum.E188.name(), null, date);
                    } else {
                        log.info("没有上报的测风塔,不能生成文件！");
                    }
                }
            } catch (Exception e) {
                log.error("湖北荆州地调测风塔文件生成失败", e);
            }

        } else {
            log.error("湖北荆州地调测风塔上报模板不存在!");
        }
    }

    /**
     * 湖北荆州地调E186文件生成
     */
    private void generateE186File(Date date) {
        ElectricField electricFieldInfo = null;
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }
        File templateFile = null;
        try {
            templateFile = ResourceUtils.getFile(vmsPath + "/CDQ_DD_JZ.vm");
            // Type code "1" switches to the CDQ_SD_G template. Every other type keeps CDQ_DD_JZ.
            if (electricFieldInfo.getElectricFieldTypeEnum().getCode().toString().equals("1")) {
                templateFile = ResourceUtils.getFile(vmsPath + "/CDQ_SD_G.vm");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Template template = velocityEngine.getTemplate(templateFile.getPath());

        if (template != null) {
            // 超短期上报点数,默认16个点
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            // 超短期上报偏移分钟数： 默认为0,提前几分钟上报
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
            Date systemDate = new Date();

            if (date != null) {
                // The lead minutes are taken off only for a given date. Line 274 adds them back,
                // so for a given date they cancel out. With no date they push the window later.
                systemDate = new Date(date.getTime() - cdqUpMin * 1000 * 60);
            }
            try {
                // The window starts at the 15-minute moment one step ahead. With cdqUpMin 5 and a
                // given date of 10:00, systemDate is 9:55 and the argument is 10:15. With no date
                // at 10:00, the argument is 10:20.
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 900000L + cdqUpMin * 1000 * 60, 1, 900000L);
                // This covers cdqPoint 15-minute points and ends one second before the next point.
                // With 16 points and a start of 10:15, the end is 14:14:59. The product is int
                // arithmetic, so it stays exact only up to cdqPoint 2386.
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000;
                // The E186 file name is stamped with the window start, not the end.
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E186", startTime);
                if (getFileName(fileName, "E186")) {
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerUltraShortTermList);
                    // In E186 efiLabel carries the field sign and sign carries the substation
                    // name.
                    velocityContext.put("efiLabel", electricFieldInfo.getSign());
                    velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    velocityContext.put("currentTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E186.name(), null, date);
                }
            } catch (Exception e) {
                log.error("湖北荆州地调超短期文件生成失败", e);
            }

        } else {
            log.error("湖北荆州地调超短期上报模板不存在!");
        }
    }

    /**
     * E226文件生成
     */
    private void generateE226File(Date date) {
        File templateFile = null;
        try {
            templateFile = ResourceUtils.getFile(vmsPath + "/CDQ.vm");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        Template template = velocityEngine.getTemplate(templateFile.getPath());

        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // The same point count and lead parameters as E186 drive this file's window.
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            // 超短期上报偏移分钟数： 默认为0,提前几分钟上报
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
            Date systemDate = new Date();

            if (date != null) {
                systemDate = new Date(date.getTime() - cdqUpMin * 1000 * 60);
            }
            try {
                // The window is worked out the same way as E186: a given date's lead minutes
                // cancel, and with no date the start moves later by cdqUpMin.
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 900000L + cdqUpMin * 1000 * 60, 1, 900000L);
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000;
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E226", startTime);
                if (getFileName(fileName, "E226")) {
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerUltraShortTermList);
                    // Unlike E186, efiLabel here carries the substation name.
                    velocityContext.put("efiLabel", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // The seconds are written as a literal ":00" rather than formatted from
                    // startTime.
                    velocityContext.put("currentTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm") + ":00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E226.name(), null, date);
                }
            } catch (Exception e) {
                log.error("超短期文件生成失败", e);
            }

        } else {
            log.error("超短期上报模板不存在!");
        }
    }



    /**
     * E225文件生成
     */
    private void generateE225File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ.vm");
        if (template != null) {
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
            // 3日发电能力预测
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
            try {
                // The short-term window starts at the beginning of the day after systemDate.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                // The window ends at the last moment of day systemDate + dqDays. With dqDays 3 and
                // systemDate on day D, it spans D+1 through D+3, three full days.
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime());
                // The E225 file name is stamped with the start of the first forecast day.
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E225", startTime);
                if (getFileName(fileName, "E225")) {
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerShortTermHisList);
                    velocityContext.put("efiLabel", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("backupA", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // currentTime is the generation time, not the window start as in the other
                    // files.
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                    // uploadTime is always midnight of the first forecast day.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E225.name(), null,date);
                }
            } catch (Exception e) {
                log.error("短期文件生成失败", e);
            }

        } else {
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * Writes one E228 file for the first reported wind tower, covering the 300 s window that ends
     * at startTime + 300 s. When date is null, the current time is used.
     */
    private void generateE228File(Date date){
        Template template = velocityEngine.getTemplate(vmsPath+"/CFT.vm");
        if(null!=template){
            ElectricField electricFieldInfo= null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败",e);
            }
            Date systemDate=new Date();
            if(date!=null)systemDate=date;
            try{
                Long startTime ;
                try{
                    // On any exception, startTime falls back to the day start of systemDate, and
                    // the file is still produced for that time.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime()-300*1000L, 1,300*1000L);
                }catch (Exception e){
                    log.error("测风塔文件生成时刻步长错误",e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // endTime is one second before the next window. For example, startTime 10:00:00
                // gives endTime 10:04:59, and endTime + 1000 (10:05:00) is the time used in the
                // file name and in the template.
                Long  endTime = startTime+ 300*1000L-1000L;
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo,"E228",endTime+1000);
                // Nothing is written unless getFileName returns true for this name.
                boolean flag = getFileName(fileName, "E228");
                if(flag){
                    List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                    // Only towers whose getReport() is true are kept, and only the first one in
                    // findAll order is uploaded.
                    List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if(!filterWindTowerInfoList.isEmpty()){
                        Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId();
                        DecimalFormat df = new DecimalFormat("0.00");
                        // The zero defaults matter: with neither tower data nor a matching NWP
                        // record, the output values are the random offsets alone.
                        BigDecimal ws10 = new BigDecimal(0); BigDecimal wd10 = new BigDecimal(0);
                        BigDecimal ws30 = new BigDecimal(0); BigDecimal wd30 = new BigDecimal(0);
                        BigDecimal ws50 = new BigDecimal(0); BigDecimal wd50 = new BigDecimal(0);
                        BigDecimal ws70 = new BigDecimal(0); BigDecimal wd70 = new BigDecimal(0);
                        BigDecimal wsHubHeight = new BigDecimal(0); BigDecimal wdHubHeight = new BigDecimal(0);
                        BigDecimal t8 = new BigDecimal(0); BigDecimal p8 = new BigDecimal(0); BigDecimal rh8 = new BigDecimal(0);
                        WindTowerStatusData windTowerStatusData = super.getWindTowerStatusData(uploadWindTowerId);
                        if(null==windTowerStatusData){
                            // no tower data: take the NWP values and add random offsets
                            Long nwpTime;
                            try{
                                // NWP is looked up with a 900 s step at systemDate itself, not 300
                                // s earlier as for the file window.
                                nwpTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1,900*1000L);
                            }catch (Exception e){
                                log.error("获取nwp时刻步长错误",e);
                                nwpTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                            }
                            // Equal bounds match only records whose preTime equals nwpTime
                            // exactly.
                            List<Nwp> nwpList =  nwpRepository.findByPreTimeBetween(nwpTime,nwpTime);
                            if(nwpList.size()>0){
                                Nwp nwp = nwpList.get(0);
                                 ws10 = nwp.getWs10();
                                 wd10 = nwp.getWd10();
                                 ws30 = nwp.getWs30();
                                 wd30 = nwp.getWd30();
                                 ws50 = nwp.getWs50();
                                 wd50 = nwp.getWd50();
                                 ws70 = nwp.getWs70();
                                 wd70 = nwp.getWd70();
                                 // Hub-height values are taken from the 70 m NWP fields.
                                 wsHubHeight = nwp.getWs70();
                                 wdHubHeight = nwp.getWd70();
                                 rh8 = nwp.getRh();
                                 t8 = nwp.getT();
                                 p8 = nwp.getPressure();
                            }

                            // Each offset is formatted to two decimals before it is added.
                            // Math.random() * 4 + 1 lies in [1, 5), so NWP 3.20 plus an offset of
                            // 2.47 gives ws10 = 5.67. Every speed offset spans 4 and every
                            // direction offset spans 20.
                            BigDecimal ws10RandomValue = new BigDecimal(df.format(Math.random() * 4 + 1));
                            ws10 = ws10.add(ws10RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wd10RandomValue = new BigDecimal(df.format(Math.random() * 20+40));
                            wd10 = wd10.add(wd10RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal ws30RandomValue = new BigDecimal(df.format(Math.random() * 4 + 6));
                            ws30 = ws30.add(ws30RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wd30RandomValue = new BigDecimal(df.format(Math.random() * 20+70));
                            wd30 = wd30.add(wd30RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal ws50RandomValue = new BigDecimal(df.format(Math.random() * 4 + 16));
                            ws50 = ws50.add(ws50RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wd50RandomValue = new BigDecimal(df.format(Math.random() * 20+130));
                            wd50 = wd50.add(wd50RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal ws70RandomValue = new BigDecimal(df.format(Math.random() * 4 + 31));
                            ws70 = ws70.add(ws70RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wd70RandomValue = new BigDecimal(df.format(Math.random() * 20+220));
                            wd70 = wd70.add(wd70RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wsRandomValue = new BigDecimal(df.format(Math.random() * 4 + 70));
                            wsHubHeight = wsHubHeight.add(wsRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wdRandomValue = new BigDecimal(df.format(Math.random() * 20+250));
                            wdHubHeight = wdHubHeight.add(wdRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal rhRandomValue = new BigDecimal(df.format(Math.random() * 10+50));
                            rh8 = rh8.add(rhRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal tRandomValue = new BigDecimal(df.format(Math.random() * 15+20));
                            t8 = t8.add(tRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal paRandomValue = new BigDecimal(df.format(Math.random() * 15+75));
                            p8 = p8.add(paRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                        }else{
                             // Tower readings are passed through as read, with no rescaling or
                             // rounding.
                             ws10 = windTowerStatusData.getWsInst10(); wd10 = windTowerStatusData.getWdInst10();
                             ws30 = windTowerStatusData.getWsInst30(); wd30 = windTowerStatusData.getWdInst30();
                             ws50 = windTowerStatusData.getWsInst50(); wd50 = windTowerStatusData.getWdInst50();
                             ws70 = windTowerStatusData.getWsInst70(); wd70 = windTowerStatusData.getWdInst70();
                             wsHubHeight = windTowerStatusData.getWsInstHubHeight(); wdHubHeight = windTowerStatusData.getWdInstHubHeight();
                             t8 = windTowerStatusData.getTInst();  p8 = windTowerStatusData.getPaInst();
                             rh8 = windTowerStatusData.getRhInst();

                        }

                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        // electricFieldInfo is still null when getElectricField failed. In that
                        // case this call throws, the outer catch logs it, and no file is written.
                        velocityContext.put("efiLabel",electricFieldInfo.getNetSubstationName());
                        // currentTime keeps seconds and uploadTime stops at minutes. Both put an
                        // underscore between date and time.
                        velocityContext.put("currentTime",DateFormatUtils.format(endTime+1000,"yyyy-MM-dd_HH:mm:ss"));
                        velocityContext.put("uploadTime",DateFormatUtils.format(endTime+1000,"yyyy-MM-dd_HH:mm"));
                        velocityContext.put("WS_10",ws10);  velocityContext.put("WD_10",wd10);
                        velocityContext.put("WS_30",ws30);  velocityContext.put("WD_30",wd30);
                        velocityContext.put("WS_50",ws50);  velocityContext.put("WD_50",wd50);
                        velocityContext.put("WS_70",ws70);  velocityContext.put("WD_70",wd70);
                        velocityContext.put("WS_HubHeight",wsHubHeight);velocityContext.put("WD_HubHeight",wdHubHeight);
                        velocityContext.put("T_8",t8); velocityContext.put("P_8",p8);
                        velocityContext.put("RH_8",rh8);
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext,writer);
                        // Passes the caller's date, which may be null, rather than systemDate.
                        super.copyUploadFile(writer,file,FileTypeEnum.E228.name(),null,date);
                    }else{
                        log.info("没有上报的测风塔,不能生成文件！");
                    }
                }
            }catch (Exception e){
                log.error("文件生成失败",e);
            }
        }else{
            log.error("测风塔上报模板不存在!");
        }
    }

    /**
     * Writes one E229 file listing every reported turbine in id order, for the same 300 s window
     * and file-time rule as E228.
     */
    private void generateE229File(Date date){
        Template template = velocityEngine.getTemplate(vmsPath+"/DJ.vm");
        if(null!=template){
            ElectricField electricFieldInfo= null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败",e);
            }
            Date systemDate=new Date();
            if(date!=null)systemDate=date;
            try{
                Long startTime ;
                try {
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300*1000L, 1, 300*1000L);
                }catch (ServiceException e){
                    log.error("单机文件生成时刻步长错误",e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime+ 300*1000L-1000L;
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo,"E229",endTime+1000);
                boolean flag = getFileName(fileName, "E229");
                if(flag){
                    List<Map<String,String>> vList = new ArrayList<>();
                    // Ascending id order fixes the row order of vList in the output.
                    List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoRepository.findAllByOrderByIdAsc();
                    List<WindTurbineInfo> filterWindInfoList = windTurbineInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());

                    DecimalFormat df=new DecimalFormat("0.00");
                    // flag1 matches what df produces for zero, so zeroed fields look like
                    // formatted values.
                    String flag1="0.00";
                    // Turbines without status data are left out entirely. An empty vList still
                    // produces a file.
                    for (WindTurbineInfo windTurbineInfo : filterWindInfoList) {
                        WindTurbineStatusData windTurbineStatusData = super.getWindTurbineStatusData(windTurbineInfo.getId());
                        if(null!=windTurbineStatusData){
                            Map<String,String>  map = new HashMap<>();
                            // Status 0 sends every measurement. Status 2 zeroes active power, and
                            // status 1 zeroes both active and reactive power. Any other status
                            // zeroes every measured field but keeps name and status.
                            if(windTurbineStatusData.getStatus()==0){
                                map.put("name",windTurbineInfo.getName());
                                map.put("GalvanicCurrent",df.format(windTurbineStatusData.getElectricalCurrent()));
                                map.put("Voltage",df.format(windTurbineStatusData.getVoltage()));
                                map.put("ws",df.format(windTurbineStatusData.getWs()));
                                map.put("wd",df.format(windTurbineStatusData.getWd()));
                                map.put("NbqActivePower",df.format(windTurbineStatusData.getActivePower()));
                                map.put("NbqReActivePower",df.format(windTurbineStatusData.getReactivePower()));
                                map.put("status",windTurbineStatusData.getStatus()+"");
                                vList.add(map);
                            }else if(windTurbineStatusData.getStatus()==2){
                                map.put("name",windTurbineInfo.getName());
                                map.put("GalvanicCurrent",df.format(windTurbineStatusData.getElectricalCurrent()));
                                map.put("Voltage",df.format(windTurbineStatusData.getVoltage()));
                                map.put("ws",df.format(windTurbineStatusData.getWs()));
                                map.put("wd",df.format(windTurbineStatusData.getWd()));
                                map.put("NbqActivePower",flag1);
                                map.put("NbqReActivePower",df.format(windTurbineStatusData.getReactivePower()));
                                map.put("status",windTurbineStatusData.getStatus()+"");
                                vList.add(map);
                            }else if(windTurbineStatusData.getStatus()==1){
                                map.put("name",windTurbineInfo.getName());
                                map.put("GalvanicCurrent",df.format(windTurbineStatusData.getElectricalCurrent()));
                                map.put("Voltage",df.format(windTurbineStatusData.getVoltage()));
                                map.put("ws",df.format(windTurbineStatusData.getWs()));
                                map.put("wd",df.format(windTurbineStatusData.getWd()));
                                map.put("NbqActivePower",flag1);
                                map.put("NbqReActivePower",flag1);
                                map.put("status",windTurbineStatusData.getStatus()+"");
                                vList.add(map);
                            }else{
                                map.put("name",windTurbineInfo.getName());
                                map.put("GalvanicCurrent",flag1);
                                map.put("Voltage",flag1);
                                map.put("ws",flag1);
                                map.put("wd",flag1);
                                map.put("NbqActivePower",flag1);
                                map.put("NbqReActivePower",flag1);
                                map.put("status",windTurbineStatusData.getStatus()+"");
                                vList.add(map);
                            }
                        }
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList",vList);
                    // sign and netSubstationName carry the same value.
                    velocityContext.put("sign",electricFieldInfo.getNetSubstationName());
                    velocityContext.put("netSubstationName",electricFieldInfo.getNetSubstationName());
                    velocityContext.put("uploadTime",DateFormatUtils.format(endTime+1000,"yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext,writer);
                    super.copyUploadFile(writer,file,FileTypeEnum.E229.name(),null,date);
                }
            }catch (Exception e){
                log.error("单机文件生成失败",e);
            }
        }else{
            log.error("单机上报模板不存在!");
        }
    }

    //NWP预测文件
    private void generateE227File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/NWP72_YC.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                // If the lookup fails, electricFieldInfo stays null. Its later use throws inside
                // the try below, which logs the error, and no file is written.
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }

            // Parameters are read as strings with defaults and returned as ints: 3 forecast days
            // and an 80 hub height.
            int fileNwpDays = super.getTranSysParameter("FILE_NWP_DAYS", "3");
            int turbinH = super.getTranSysParameter("HB_NWP72_TURBINH", "80");

            try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                // The range runs from the start of the next day to the last time of day systemDate
                // + fileNwpDays, less one second. With the default 3 on day D, it covers D+1 00:00
                // through the end of D+3.
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, fileNwpDays).getTime()) - 1000;
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E227", startTime);
                // The file is built only when getFileName returns true for this name and type.
                // Otherwise the method does nothing.
                if(getFileName(fileName, "E227")){
                    List<Map<String, Object>> list = new ArrayList<>();
                    DecimalFormat df = new DecimalFormat("0.00");
                    VelocityContext velocityContext = new VelocityContext();
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime, endTime);
                    // Rows are written in ascending forecast time, whatever order the query
                    // returns.
                    nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));

                    if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) { //光伏电站
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("time", DateFormatUtils.format( nwpDataList.get(i).getPreTime().longValue(), "yyyy/MM/dd_HH:mm"));
                            // GlobalR is the sum of direct and diffuse radiation, added as floats
                            // before formatting. Example: 600.5 + 120.25 gives "720.75".
                            map.put("GlobalR", df.format(nwpDataList.get(i).getDirectRadiation().floatValue() + nwpDataList.get(i).getDiffuseRadiation().floatValue()) );
                            map.put("DirectR", df.format(nwpDataList.get(i).getDirectRadiation()) );
                            map.put("DiffuseR", df.format(nwpDataList.get(i).getDiffuseRadiation()) );
                            map.put("t", df.format(nwpDataList.get(i).getT()) );
                            map.put("rh", df.format(nwpDataList.get(i).getRh()) );
                            map.put("p", df.format(nwpDataList.get(i).getPressure()) );
                            map.put("ws", df.format(nwpDataList.get(i).getWs10() ));
                            map.put("wd", df.format(nwpDataList.get(i).getWd10() ));

                            list.add(map);
                        }
                    } else { //风电场
                        for (int i = 0; i < nwpDataList.size(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("time", DateFormatUtils.format( nwpDataList.get(i).getPreTime().longValue(), "yyyy/MM/dd_HH:mm") );
                            map.put("ws10", df.format(nwpDataList.get(i).getWs10()) );
                            map.put("wd10", df.format(nwpDataList.get(i).getWd10()) );
                            map.put("ws30", df.format(nwpDataList.get(i).getWs30()) );
                            map.put("wd30", df.format(nwpDataList.get(i).getWd30()) );
                            map.put("ws100", df.format(nwpDataList.get(i).getWs100()) );
                            map.put("wd100", df.format(nwpDataList.get(i).getWd100()) );
                            map.put("ws170", df.format(nwpDataList.get(i).getWs170()) );
                            map.put("wd170", df.format(nwpDataList.get(i).getWd170()) );
                            map.put("t", df.format(nwpDataList.get(i).getT()) );
                            map.put("rh", df.format(nwpDataList.get(i).getRh()) );
                            map.put("ps", df.format(nwpDataList.get(i).getPressure() ));

                            // -99 stays as the value, written as "-99.00", when turbinH is not one
                            // of the heights listed below.
                            BigDecimal turbinWS = new BigDecimal(-99);
                            BigDecimal turbinWD = new BigDecimal(-99);

                            // turbinH comes from HB_NWP72_TURBINH (default 80). Only 10, 30, 50,
                            // 70, 80, 90, 100 and 170 select a height.
                            switch (turbinH) {
                                case 10:
                                    turbinWS = nwpDataList.get(i).getWs10();
                                    turbinWD = nwpDataList.get(i).getWd10();
                                    break;
                                case 30:
                                    turbinWS = nwpDataList.get(i).getWs30();
                                    turbinWD = nwpDataList.get(i).getWd30();
                                    break;
                                case 50:
                                    turbinWS = nwpDataList.get(i).getWs50();
                                    turbinWD = nwpDataList.get(i).getWd50();
                                    break;
                                case 70:
                                    turbinWS = nwpDataList.get(i).getWs70();
                                    turbinWD = nwpDataList.get(i).getWd70();
                                    break;
                                case 80:
                                    turbinWS = nwpDataList.get(i).getWs80();
                                    turbinWD = nwpDataList.get(i).getWd80();
                                    break;
                                case 90:
                                    turbinWS = nwpDataList.get(i).getWs90();
                                    turbinWD = nwpDataList.get(i).getWd90();
                                    break;
                                case 100:
                                    turbinWS = nwpDataList.get(i).getWs100();
                                    turbinWD = nwpDataList.get(i).getWd100();
                                    break;
                                case 170:
                                    turbinWS = nwpDataList.get(i).getWs170();
                                    turbinWD = nwpDataList.get(i).getWd170();
                                    break;
                                default:
                                    break;
                            }

                            map.put("turbinWS", df.format(turbinWS));
                            map.put("turbinWD", df.format(turbinWD));

                            list.add(map);
                        }
                    }

                    File file = super.createTempFile(fileName);

                    velocityContext.put("vList", list);
                    velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().toString());
                    // currentTime is the supplied date if one was given, otherwise the current
                    // time.
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));

                    // uploadTime is midnight of the first forecast day, which is the day after
                    // systemDate.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // The original date argument is passed on unchanged, even when it is null,
                    // rather than systemDate.
                    super.copyUploadFile(writer, file, FileTypeEnum.E227.name(), null, date);
                }
            } catch (Exception e) {
                log.error("宜昌地调NWP文件生成失败", e);
            }

        } else {
            log.error("宜昌地调NWP上报模板不存在!");
        }
    }

    //气象站监测数据
    private void generateE230File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/QXZ_DD_YC.vm");
        if (template != null) {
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
                Long startTime = null;
                try {
                    // Any exception from the moment calculation falls back to the start of
                    // systemDate's day, so a file is still produced.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000, 1, 5 * 60 * 1000);
                } catch (Exception e) {
                    log.error("气象站文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // The window is five minutes minus one second, and files are stamped at endTime +
                // 1000, the window's end. If startTime is 10:05:00, endTime is 10:09:59 and name
                // and times use 10:10.
                Long endTime = startTime + 5 * 60 * 1000 - 1000;
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E230", endTime + 1000 );
                if (getFileName(fileName, "E230")) {
                    List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoRepository.findAll();
                    // Only stations flagged for reporting count. If there are none, no file is
                    // produced.
                    List<WeatherStationInfo> weatherStationInfos = weatherStationInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if (weatherStationInfos.isEmpty()) {
                        log.info("没有上报的气象站,不能生成文件！");
                    } else {
                        // Only the first station with the report flag is used, even when several
                        // have it.
                        Integer uploadWeatherStationId = weatherStationInfos.get(0).getId();
                        WeatherStationStatusData weatherStationStatusData = super.getWeatherStationStatusData(uploadWeatherStationId);
                        DecimalFormat df = new DecimalFormat("0.00");

                        BigDecimal globalR;
                        BigDecimal directR;
                        BigDecimal diffuseR;
                        BigDecimal airT;
                        BigDecimal p;
                        BigDecimal rh;
                        BigDecimal cellT;
                        BigDecimal ws;
                        BigDecimal wd;

                        // 无实时数据时使用随机模拟值
                        if (weatherStationStatusData == null) {
                            // Simulated ranges: globalR 500–1000 and directR 400–500. After
                            // rounding, globalR is at least 500.00 and directR at most 500.00, so
                            // the diffuseR difference is never negative.
                            globalR = new BigDecimal(df.format((Math.random() * 500) + 500));
                            directR = new BigDecimal(df.format((Math.random() * 100) + 400));
                            diffuseR = globalR.subtract(directR);
                            airT = new BigDecimal(df.format((Math.random() * 4) + 8));
                            p = new BigDecimal(df.format((Math.random() * 200) + 800));
                            rh = new BigDecimal(df.format((Math.random() * 10) + 30));
                            cellT = new BigDecimal(df.format((Math.random() * 26) + 4));
                            ws = new BigDecimal(df.format((Math.random() * 9) + 1));
                            wd = new BigDecimal(df.format((Math.random() * 100) + 200));
                        } else {
                            globalR = weatherStationStatusData.getGlobalR();
                            directR =  weatherStationStatusData.getDirectR();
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
                        velocityContext.put("globalR", globalR);
                        velocityContext.put("directR", directR);
                        velocityContext.put("diffuseR", diffuseR);
                        velocityContext.put("airT", airT);
                        velocityContext.put("p", p);
                        velocityContext.put("rh", rh);
                        velocityContext.put("cellT", cellT);
                        velocityContext.put("ws", ws);
                        velocityContext.put("wd", wd);
                        velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                        // Seconds are forced to ":00", because the window end always falls on a
                        // whole minute.
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);

                        super.copyUploadFile(writer, file, FileTypeEnum.E230.name(), null, date);
                    }
                }
            } catch (Exception e) {
                log.error("气象站文件生成失败", e);
            }

        } else {
            log.error("气象站上报模板不存在!");
        }
    }

    //逆变器监测数据
    private void generateE231File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/NBQ_DD_YC.vm");
        if (template != null) {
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
                Long startTime = null;
                try {
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 60 * 1000, 1, 5 * 60 * 1000);
                } catch (ServiceException e) {
                    log.error("逆变器文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime + 5 * 60 * 1000 - 1000;
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E231", endTime + 1000 );
                if (getFileName(fileName, "E231")) {
                    List<Map<String, String>> dtaInverterList = new ArrayList<>();
                    List<InverterInfo> inverterInfos = inverterInfoService.getAll();
                    List<InverterInfo> filterInverterInfoList = inverterInfos.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    // cap sums the capacity of the reporting inverters only and is divided by 1000
                    // before output. Three inverters of 500 give 1500 / 1000, shown as "1.5".
                    BigDecimal cap = new BigDecimal(0);
                    // With no reporting inverters, nothing is written and only an info line is
                    // logged.
                    if (filterInverterInfoList.size() > 0) {
                        for (InverterInfo inverterInfo : filterInverterInfoList) {
                            Map<String, String> map = new HashMap<>();
                            map.put("name", inverterInfo.getName());
                            // The groupSeries flag is written as "1" or "0".
                            map.put("groupSeries", inverterInfo.getGroupSeries() ? "1" : "0");
                            cap = cap.add(inverterInfo.getCapacity());
                            InverterStatusData inverterStatusData = super.getInverterStatusData(inverterInfo.getId());
                            DecimalFormat df = new DecimalFormat("0.00");
                            if (inverterStatusData != null) {
                                // A value of -99 marks a missing reading and is written as 0; any
                                // other value is divided by 1000. compareTo ignores scale, so
                                // -99.00 also matches. Example: 250000 becomes "250.00".
                                map.put("NbqActivePower", df.format(inverterStatusData.getActivePower().compareTo(new BigDecimal(-99)) == 0 ? 0 : inverterStatusData.getActivePower().divide(new BigDecimal(1000))));
                                map.put("NbqReActivePower", df.format(inverterStatusData.getReactivePower().compareTo(new BigDecimal(-99)) == 0 ? 0 : inverterStatusData.getReactivePower().divide(new BigDecimal(1000))));
                                map.put("Voltage", df.format(inverterStatusData.getVoltage().compareTo(new BigDecimal(-99)) == 0 ? 0 : inverterStatusData.getVoltage()));
                                map.put("GalvanicCurrent", df.format(inverterStatusData.getElectricalCurrent().compareTo(new BigDecimal(-99)) == 0 ? 0 : inverterStatusData.getElectricalCurrent()));
                                // Status comes from the already formatted two-decimal string:
                                // above 0.00 gives "0", otherwise "2". A raw 4 divided by 1000 is
                                // 0.004, which formats to "0.00" and is reported as "2".
                                BigDecimal bd = new BigDecimal(map.get("NbqActivePower"));
                                if ((bd.compareTo(new BigDecimal(0))) == 1) {
                                    map.put("status", "0");
                                } else {
                                    map.put("status", "2");
                                }
                            } else {
                                map.put("status", "2");
                                map.put("NbqActivePower", "0");
                                map.put("NbqReActivePower", "0");
                                map.put("Voltage", "0");
                                map.put("GalvanicCurrent", "0");
                            }
                            dtaInverterList.add(map);
                        }


                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("vList", dtaInverterList);
                        DecimalFormat df = new DecimalFormat("0.0");
                        // Dividing by 1000 always terminates, so BigDecimal.divide without a scale
                        // cannot throw here.
                        cap = cap.divide(new BigDecimal(1000));
                        velocityContext.put("cap", df.format(cap));
                        velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                        // capacity is the station's own value, while cap is derived from the
                        // inverter list. The two are passed separately.
                        velocityContext.put("capacity", electricFieldInfo.getCapacity());
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);

                        super.copyUploadFile(writer, file, FileTypeEnum.E231.name(), null, date);
                    } else {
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
	 * 基础文件， E232:宜昌地调风机基础信息
	 *
	 * @param date 函数参数：上传文件时刻
	 */
	private void generateE232File(Date date) {
		Template t = velocityEngine.getTemplate(vmsPath + "/FJ_BASE_YC.vm");
		if (t != null) {
			ElectricField electricFieldInfo = null;
			try {
				// On failure the field stays null; every later use of it is inside the try below,
				// so the file is skipped and the failure is logged there.
				electricFieldInfo = super.getElectricField();
			} catch (BusinessException e) {
				log.error("场站获取失败", e);
			}
			Date systemDate = new Date();
			// A null upload time means "now".
			if (date != null) {
				systemDate = date;
			}
			try {
				// 向前取时刻
				Long startTime;
				try {
					// Steps 300000 ms (5 minutes) back from the upload time before the moment
					// lookup, so the file describes the 5-minute step that has just ended.
					startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000, 1, 300000);
				} catch (ServiceException e) {
					log.error("风机基础信息文件生成时刻步长错误", e);
					// If the moment lookup rejects the step, the start of the upload day is used,
					// so a file is still produced.
					startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
				}
				// Last second of the 5-minute step, e.g. start 10:00:00 gives end 10:04:59;
				// endTime + 1000 (10:05:00) is the time used for the file name and header.
				Long endTime = startTime + 300000 - 1000;
				String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E232.name(),
						endTime + 1000);
				// Files are built only when getFileName returns true for the name produced by the
				// rule service.
				if (getFileName(fileName, FileTypeEnum.E232.name())) {
					List<Map<String, String>> vList = new ArrayList<>();
					List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoRepository.findAllByOrderByIdAsc();
					List<WindTurbineInfo> filterWindInfoList = windTurbineInfoList.stream().filter(w -> w.getReport())
							.collect(Collectors.toList());
					filterWindInfoList.sort(Comparator.comparing(WindTurbineInfo::getId));
					DecimalFormat df = new DecimalFormat("0.00");
					Double cap = 0d;
					int index = 0;
					String name = "";
					for (WindTurbineInfo windTurbineInfo : filterWindInfoList) {
						// Reported turbines are numbered 1, 2, ... in ascending id order; numbers
						// below 10 are zero padded ("01" to "09"), from 10 on they are not.
						if (++index < 10) {
							name = "0" + String.valueOf(index);
						} else {
							name = String.valueOf(index);
						}
						Map<String, String> map = new HashMap<>();
						map.put("name", name);
						// Each row and the running total below both divide maxPower by 1000 and
						// print two decimals, e.g. 2000 gives "2.00".
						map.put("maxPower", df.format(windTurbineInfo.getMaxPower().doubleValue() / 1000));
						map.put("modelNumber", windTurbineInfo.getModelNumber());
						map.put("longitude", windTurbineInfo.getLongitude() == null ? "无"
								: DDtoDMS(windTurbineInfo.getLongitude()));
						map.put("latitude",
								windTurbineInfo.getLatitude() == null ? "无" : DDtoDMS(windTurbineInfo.getLatitude()));
						map.put("sample", windTurbineInfo.getSample() ? "1" : "0");
						vList.add(map);
						cap += windTurbineInfo.getMaxPower() / 1000.0;
					}
					File file = super.createTempFile(fileName);
					VelocityContext velocityContext = new VelocityContext();
					velocityContext.put("vList", vList);
					velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
					velocityContext.put("capacity", df.format(cap));
					velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm:ss"));
					velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));
					StringWriter writer = new StringWriter();
					t.merge(velocityContext, writer);
					super.copyUploadFile(writer, file, FileTypeEnum.E232.name(), null, date);
				}
			} catch (Exception e) {
				log.error("宜昌地调风机基础信息文件生成失败", e);
			}
		} else {
			log.error("宜昌地调风机基础信息上报模板不存在!");
		}
	}

	/**
	 * 基础文件， E233:省调逆变器基础信息
	 *
	 * @param date 函数参数：上传文件时刻
	 */
	private void generateE233File(Date date) {
		Template t = velocityEngine.getTemplate(vmsPath + "/NBQ_BASE_DD_YC.vm");
		if (t != null) {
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
				// 向前取时刻
				Long startTime;
				try {
					startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000, 1, 300000);
				} catch (ServiceException e) {
					log.error("基础文件生成时刻步长错误", e);
					startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
				}
				Long endTime = startTime + 300000 - 1000;
				String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E233.name(),
						endTime + 1000);
				if (getFileName(fileName, FileTypeEnum.E233.name())) {
					List<Map<String, String>> vList = new ArrayList<>();
					List<InverterInfo> inverterInfoList = inverterInfoService.getAll();
					List<InverterInfo> filterInverterInfoList = inverterInfoList.stream().filter(w -> w.getReport())
						.collect(Collectors.toList());
					DecimalFormat df = new DecimalFormat("0.00");
					BigDecimal cap = new BigDecimal(0);
					for (InverterInfo inverterInfo : filterInverterInfoList) {
						cap = cap.add(inverterInfo.getCapacity());
						Map<String, String> map = new HashMap<>();
						map.put("name", inverterInfo.getName());
						map.put("capacity", df.format(inverterInfo.getCapacity()));
						map.put("modelNumber", inverterInfo.getModelNumber());
						map.put("longitude", inverterInfo.getBackupB() == null ? "无"
							: DDtoDMS(Double.valueOf(Double.parseDouble(inverterInfo.getBackupB()))));
						map.put("latitude", inverterInfo.getBackupC() == null ? "无"
							: DDtoDMS(Double.valueOf(Double.parseDouble(inverterInfo.getBackupC()))));
						map.put("sample", inverterInfo.getSample() ? "1" : "0");
						map.put("groupSeries", inverterInfo.getGroupSeries() ? "1" : "0");
						vList.add(map);
					}
					File file = super.createTempFile(fileName);
					VelocityContext velocityContext = new VelocityContext();
					velocityContext.put("vList", vList);
					// Total capacity is passed as the raw BigDecimal sum of reported inverters,
					// not formatted like the per-row capacity.
					velocityContext.put("cap", cap);
					velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
					velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm:ss"));
					StringWriter writer = new StringWriter();
					t.merge(velocityContext, writer);
					super.copyUploadFile(writer, file, FileTypeEnum.E233.name(), null, date);
				}
			} catch (Exception e) {
				log.error("省调逆变器基础信息文件生成失败", e);
			}
		} else {
			log.error("省调逆变器基础信息上报模板不存在!");
		}
	}

	/**
	 * 地调72NWP文件
	 *
	 * @param date 函数参数：上传文件时刻
	 */
	private void generateE237File(Date date) {
		Template t = velocityEngine.getTemplate(vmsPath + "/NWP72.vm");
		if (t != null) {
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
			int fileNwpDays = super.getTranSysParameter("HUBEI_DD_NWP", "3");
			int turbinH = super.getTranSysParameter("HB_NWP72_TURBINH", "80");
			try {
				// Window starts at the beginning of the day after the upload date and runs to the
				// last time of the day fileNwpDays days after it, minus one second.
				Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
				Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, fileNwpDays).getTime())
						- 1000;
				String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E237.name(),
						startTime);
				if (getFileName(fileName, FileTypeEnum.E237.name())) {
					List<Map<String, Object>> list = new ArrayList<>();
					DecimalFormat df = new DecimalFormat("0.00");
					VelocityContext velocityContext = new VelocityContext();
					String efiLabel = "";
					// Both ends of the query are shifted 900000 ms (15 minutes) later, so the
					// first point of the first day is left out and the point at midnight after the
					// last day is included.
					List<Nwp> nwpDataList = nwpService.getNwpData(startTime + 900000, endTime + 900000);
					// Rows are written in forecast-time order whatever order the service returns.
					nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
					// E1 fields get radiation columns; every other field type gets wind at several
					// heights plus the field's longitude and latitude.
					if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
						for (int i = 0; i < nwpDataList.size(); i++) {
							Map<String, Object> map = new HashMap<>();
							map.put("time", DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "yyyy-MM-dd HH:mm"));
							map.put("swr", df.format(nwpDataList.get(i).getSwr()));
							// 直接辐射取总辐射*0.7
							map.put("directRadiation",
									df.format(NumberUtils.multiply(nwpDataList.get(i).getSwr(), new BigDecimal(0.7))));
							map.put("t", df.format(nwpDataList.get(i).getT()));
							map.put("rh", df.format(nwpDataList.get(i).getRh()));
							map.put("ps", df.format(nwpDataList.get(i).getPressure()));
							map.put("ws10", df.format(nwpDataList.get(i).getWs10()));
							map.put("wd10", df.format(nwpDataList.get(i).getWd10()));
							list.add(map);
						}
						efiLabel = "hubei." + electricFieldInfo.getSign() + ".guangfuP";
					} else {
						for (int i = 0; i < nwpDataList.size(); i++) {
							Map<String, Object> map = new HashMap<>();
							String tempTime = "";
							// A point at 00:00 is written as "24:00" of the previous day, so each
							// day's rows end at 24:00 instead of starting at 00:00.
							if ("00:00".equals(DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "HH:mm"))) {
								tempTime = DateFormatUtils.format(nwpDataList.get(i).getPreTime() - 86400000,
										"yyyy-MM-dd") + " 24:00";
							} else {
								tempTime = DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "yyyy-MM-dd HH:mm");
							}
							map.put("time", tempTime);
							map.put("ws10", df.format(nwpDataList.get(i).getWs10()));
							map.put("wd10", df.format(nwpDataList.get(i).getWd10()));
							map.put("ws30", df.format(nwpDataList.get(i).getWs30()));
							map.put("wd30", df.format(nwpDataList.get(i).getWd30()));
							map.put("ws100", df.format(nwpDataList.get(i).getWs100()));
							map.put("wd100", df.format(nwpDataList.get(i).getWd100()));
							map.put("ws170", df.format(nwpDataList.get(i).getWs170()));
							map.put("wd170", df.format(nwpDataList.get(i).getWd170()));
							map.put("t", df.format(nwpDataList.get(i).getT()));
							map.put("rh", df.format(nwpDataList.get(i).getRh()));
							map.put("ps", df.format(nwpDataList.get(i).getPressure()));
							list.add(map);
						}
						efiLabel = "hubei." + electricFieldInfo.getSign() + ".fengdianP";
						velocityContext.put("longitude", electricFieldInfo.getLongitude());
						velocityContext.put("latitude", electricFieldInfo.getLatitude());
					}
					File file = super.createTempFile(fileName);
					velocityContext.put("vList", list);
					velocityContext.put("efiLabel", efiLabel);
					velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().name());
					// turbinH is passed to the template unchanged; "80" is the second argument
					// given for HB_NWP72_TURBINH.
					velocityContext.put("turbinH", turbinH);
					velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
					StringWriter writer = new StringWriter();
					t.merge(velocityContext, writer);
					super.copyUploadFile(writer, file, FileTypeEnum.E237.name(), null, date);
				}
			} catch (Exception e) {
				log.error("地调72NWP（下午）文件生成失败", e);
			}
		} else {
			log.error("地调72NWP（下午）上报模板不存在!");
		}
	}

	/**
	 * 地调短期预测文件
	 *
	 * @param date 函数参数：上传文件时刻
	 */
	private void generateE238File(Date date) {
		Template t = velocityEngine.getTemplate(vmsPath + "/DQ_DD.vm");
		if (t != null) {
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
			int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
			try {

				Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
				// Unlike E237, the end is not reduced by one second, so the last time of the last
				// day is included in the query.
				Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime());
				String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E238.name(),
						startTime);
				if (getFileName(fileName, FileTypeEnum.E238.name())) {
					List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService
							.getForecastPowerShortTerm(startTime, endTime);
					String efiLabel = "";
					// The label differs only in its suffix by field type; the same label rule is
					// used for the E237 file.
					if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
						efiLabel = "hubei." + electricFieldInfo.getSign() + ".guangfuP";
					} else {
						efiLabel = "hubei." + electricFieldInfo.getSign() + ".fengdianP";
					}
					File file = super.createTempFile(fileName);
					VelocityContext velocityContext = new VelocityContext();
					velocityContext.put("vList", forecastPowerShortTermHisList);
					velocityContext.put("efiLabel", efiLabel);
					velocityContext.put("backupA", electricFieldInfo.getNetSubstationName());
					velocityContext.put("capacity", electricFieldInfo.getCapacity());
					// Header time is the actual upload time, while uploadTime is the start of the
					// forecast window with "_00:00" appended.
					velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
					velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");
					StringWriter writer = new StringWriter();
					t.merge(velocityContext, writer);
					super.copyUploadFile(writer, file, FileTypeEnum.E238.name(), null, date);
				}
			} catch (Exception e) {
				log.error("地调短期（下午）文件生成失败", e);
			}
		} else {
			log.error("地调短期（下午）上报模板不存在!");
		}
	}

	/**
	 * Converts decimal degrees to degrees, minutes and seconds by splitting the decimal text at
	 * the point, e.g. 114.5 gives "114", then 0.5*60 = 30.0 gives "30", then 0.0*60 gives "0", so
	 * "114°30′0″". Minutes and seconds are truncated, not rounded.
	 */
	private String DDtoDMS(Double d) {
		String[] array = String.valueOf(d).split("[.]");
		String degrees = array[0];
		// Expects the text of d to contain a point; the fraction is turned back into a number by
		// prefixing "0.".
		Double m = Double.parseDouble("0." + array[1]) * 60;
		String[] array1 = m.toString().split("[.]");
		String minutes = array1[0];
		Double s = Double.parseDouble("0." + array1[1]) * 60;
		String[] array2 = s.toString().split("[.]");
		String seconds = array2[0];
		return degrees + "°" + minutes + "′" + seconds + "″";
	}
}

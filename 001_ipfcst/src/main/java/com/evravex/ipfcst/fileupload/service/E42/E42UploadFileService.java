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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.springframework.stereotype.Service;
import org.springframework.util.ResourceUtils;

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
}

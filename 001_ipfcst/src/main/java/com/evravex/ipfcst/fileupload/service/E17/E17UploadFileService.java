/*
 * Produces the short-term (E1) and ultra-short-term (E2) forecast report files from Velocity
 * templates under the E17 resource folder, splitting short-term data into one file per day.
 * generateFile dispatches on the type code. Each builder loads its template, stops if the station
 * record cannot be read, and derives query windows from the reference date and system parameters.
 * It reshapes each forecast row into an HHmm key and a two-decimal value, then merges them with
 * the station sign, capacity and a photovoltaic or wind title. The short-term builder gets its day
 * count from calculateDQDataDays and writes the merged text to the temp file itself before calling
 * copyUploadFile, whereas the ultra-short-term builder passes the text straight to copyUploadFile.
 */
package com.evravex.ipfcst.fileupload.service.E17;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.abst.AbstractForecastPowerBase;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.repository.NwpRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerStatusDataRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.CalculateHolidayFileDays;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E17UploadFileRuleService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * E1报文
 * E2报文
 */
@Service
public class E17UploadFileService extends BaseUploadFileService implements IUploadFileService {

    private static final Logger log = LoggerFactory.getLogger(E17UploadFileService.class);

    //vm模板路径
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E17";


    /**
     * The engine renders templates, the forecast services supply history rows,
     * e17UploadFileRuleService names the files, and calculateHolidayFileDays sets how many
     * short-term day files to build.
     */
    private final VelocityEngine velocityEngine;
    private final ForecastPowerShortTermService forecastPowerShortTermService;
    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;
    private final WindTowerInfoRepository windTowerInfoRepository;
    private final WindTowerStatusDataRepository windTowerStatusDataRepository;
    private final NwpRepository nwpRepository;
    private final E17UploadFileRuleService e17UploadFileRuleService;
    private final CalculateHolidayFileDays calculateHolidayFileDays;


    /**
     * Spring injects every dependency through this constructor.
     */
    public E17UploadFileService(VelocityEngine velocityEngine,
                                ForecastPowerShortTermService forecastPowerShortTermService, ForecastPowerUltraShortTermService forecastPowerUltraShortTermService,
                                WindTowerInfoRepository windTowerInfoRepository,
                                WindTowerStatusDataRepository windTowerStatusDataRepository,
                                NwpRepository nwpRepository,
                                E17UploadFileRuleService e17UploadFileRuleService,
                                CalculateHolidayFileDays calculateHolidayFileDays) {
        this.velocityEngine = velocityEngine;
        this.forecastPowerShortTermService = forecastPowerShortTermService;
        this.forecastPowerUltraShortTermService = forecastPowerUltraShortTermService;
        this.windTowerInfoRepository = windTowerInfoRepository;
        this.windTowerStatusDataRepository = windTowerStatusDataRepository;
        this.nwpRepository = nwpRepository;
        this.e17UploadFileRuleService = e17UploadFileRuleService;
        this.calculateHolidayFileDays = calculateHolidayFileDays;
    }

    @Override
    public Map<String, String> getUploadFileType() {
        // A fresh map on every call offers the E1 and E2 types, keyed by the enum's string form
        // with its message as value.
        Map<String, String> uploadFileTypeMap = new HashMap<>();
        uploadFileTypeMap.put(FileTypeEnum.E1.toString(), FileTypeEnum.E1.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E2.toString(), FileTypeEnum.E2.getMessage());
        return uploadFileTypeMap;
    }

    @Override
    public void generateFile(String fileType, Date date) {
        // Unknown codes fall through and nothing is generated.
        switch (fileType) {
            // DQ
            case "E1":
                generateE1File(date);
                break;
            // CDQ
            case "E2":
                generateE2File(date);
                break;
        }
    }

    //短期
    private void generateE1File(Date date) {
        // The template lookup sits outside any try, so an exception from it reaches the caller.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ.vm");
        if (template != null) {
            StringWriter writer = null;
            ElectricField electricFieldInfo = null;
            // 获取场站
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
                // Without a station record there is nothing to name or fill, so the method stops
                // after logging.
                return;
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            // Count of day files to build, computed from the reference date; a count of zero or
            // less yields no files.
            int dataDays= calculateHolidayFileDays.calculateDQDataDays(systemDate);
            // Declared outside the loop and reassigned for each day; each iteration closes its own
            // stream in the finally block.
            FileOutputStream os = null;
            try {
                for (int i = 0; i< dataDays; i++) {
                    // Day i+1 after the reference starts at 00:15, and its window ends one second
                    // short of 24 hours later; for reference day D and i = 0 it runs from D+1
                    // 00:15:00 to D+2 00:14:59, so it takes the next midnight point rather than
                    // its own.
                    Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, i + 1).getTime()) + (long) 15 * 60 * 1000;
                    Long endTime = startTime +  86400000L - 1000;
                    // 获取文件名称
                    String fileName = e17UploadFileRuleService.getFileNameRule(electricFieldInfo, "E1", startTime);
                    // Each day gets its own name from its startTime; a day rejected by getFileName
                    // is skipped and the loop moves on.
                    if (getFileName(fileName, "E1")) {
                        List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = new ArrayList<>();
                        //查询短期上报数据
                        forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                        // The service result is sorted in place; an empty result simply yields an
                        // empty vList.
                        forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                        DecimalFormat df = new DecimalFormat("0.00");
                        List<Map<String, Object>> list = new ArrayList<>();
                        for (int j =0; j < forecastPowerShortTermHisList.size(); j ++) {
                            Map<String, Object> map1 = new HashMap<>();
                            String time = DateFormatUtils.format(forecastPowerShortTermHisList.get(j).getForecastTime(), "yyyyMMddHHmmss");
                            // The slice keeps HHmm of the 14-digit timestamp with no prefix, e.g.
                            // 00:15:00 gives 0015.
                            map1.put("time", time.substring(time.length()-6, time.length()-2));
                            // The value stored under forecastValueCorrectAfter is getAbleValue
                            // rounded to two decimals by format and re-parse, e.g. 3.14159 gives
                            // 3.14.
                            map1.put("forecastValueCorrectAfter", Float.parseFloat(df.format(forecastPowerShortTermHisList.get(j).getAbleValue())));
                            list.add(j ,map1);
                        }
                        //覆盖生成
                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("vList", list);
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        velocityContext.put("capacity", electricFieldInfo.getCapacity());
                        // currentTime is the calendar day before startTime, i.e. day D+i, while
                        // uploadTime is the forecast day itself.
                        velocityContext.put("currentTime", DateFormatUtils.format(startTime - 86400000L, "yyyy-MM-dd"));
                        velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                        // Electric field type code 1 selects the photovoltaic title; every other
                        // code selects the wind title.
                        if (electricFieldInfo.getElectricFieldTypeEnum().getCode()== 1) {
                            velocityContext.put("signtitle", "光伏功率预测");
                        } else {
                            velocityContext.put("signtitle", "风电功率预测");
                        }
                        writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        try {
                            // The merged text is first written to the temp file as UTF-8 and
                            // flushed, and then the same writer is handed to copyUploadFile.
                            os = new FileOutputStream(file);
                            os.write(writer.toString().getBytes("UTF-8"));
                            os.flush();
                            super.copyUploadFile(writer, file, FileTypeEnum.E1.name(), null, date);
                        } catch (Exception e1) {
                            log.error("文件生成失败", e1);
                        } finally {
                            try {
                                if (os != null) {
                                    os.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions outside the per-day write, such as in window, naming or query, end
                // the loop for all remaining days.
                log.error("文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");

        }
    }

    //超短期
    private void generateE2File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/CDQ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            // 获取场站
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
                return;
            }
            try {
                // The point count defaults to 16 quarter-hours, and the extra lead CDQ_UP_MIN
                // defaults to 0 minutes.
                int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
                int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
                Date systemDate = new Date();
                if (date != null) {
                    systemDate = date;
                    // With an explicit date, the lead is raised to the next multiple of 15
                    // strictly above it: 0 becomes 15, 14 becomes 15, 15 becomes 30.
                    cdqUpMin = (cdqUpMin / 15 + 1) * 15;
                }
                // The reference time plus 15 minutes plus the lead goes to getMomentTime with a
                // 15-minute step; there is no fallback here, so an exception skips the file and is
                // logged by the outer catch.
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime()+ (long) 15 * 60000 + cdqUpMin * 1000 * 60, 1, (long) 15 * 60 * 1000);
                // The default 16 points span 4 hours minus one second, e.g. 10:15:00 to 14:14:59.
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000L;
                // 获取文件名称
                String fileName = e17UploadFileRuleService.getFileNameRule(electricFieldInfo, "E2", startTime);
                VelocityContext velocityContext = new VelocityContext();
                // Both the file name and uploadTime use startTime, the first exported point.
                if (getFileName(fileName, "E2")) {
                    //查询超短期上报数据
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltrashortHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    forecastPowerUltrashortHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    DecimalFormat df = new DecimalFormat("0.00");
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (int j =0; j < forecastPowerUltrashortHisList.size(); j ++) {
                        Map<String, Object> map = new HashMap<>();
                        String time = DateFormatUtils.format(forecastPowerUltrashortHisList.get(j).getForecastTime(), "yyyyMMddHHmmss");
                        // Time keys are HHmm without a prefix, e.g. 10:15:00 gives 1015; values
                        // are rounded the same way as in the short-term path.
                        map.put("time", time.substring(time.length()-6, time.length()-2));
                        map.put("forecastValueCorrectAfter", Float.parseFloat(df.format(forecastPowerUltrashortHisList.get(j).getAbleValue())));
                        list.add(j, map);
                    }
                    velocityContext.put("vList", list);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // Only uploadTime is set here; this template receives no currentTime.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd HH:mm"));
                    if (electricFieldInfo.getElectricFieldTypeEnum().getCode()== 1) {
                        velocityContext.put("signtitle", "光伏功率预测");
                    } else {
                        velocityContext.put("signtitle", "风电功率预测");
                    }
                    FileOutputStream os = null;
                    //覆盖生成
                    File file = super.createTempFile(fileName);
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // Nothing writes the temp file directly in this path; the merged writer goes
                    // straight to copyUploadFile together with the raw date argument.
                    super.copyUploadFile(writer, file, FileTypeEnum.E2.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("超短期上报模板不存在!");

        }
    }

}

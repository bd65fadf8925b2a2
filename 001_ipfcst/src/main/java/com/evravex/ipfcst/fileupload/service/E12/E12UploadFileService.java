/*
 * Builds the short-term (E1) and ultra-short-term (E2) forecast report files from Velocity
 * templates under the E12 resource folder. A caller passes a type code and an optional reference
 * date to generateFile, which hands off to one builder. Each builder loads its template, reads the
 * station record and system parameters through the base class, and computes a query window from
 * the reference date. It then fetches forecast history from the matching service and merges the
 * rows with the station sign and capacity. The merged text goes to the inherited copyUploadFile
 * along with a temp file, but only when the inherited getFileName check accepts the computed name.
 */
package com.evravex.ipfcst.fileupload.service.E12;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.abst.AbstractForecastPowerBase;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E12UploadFileRuleService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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
import org.hibernate.service.spi.ServiceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.ResourceUtils;

/**
 * E1报文
 * E2报文
 */
@Service
public class E12UploadFileService extends BaseUploadFileService implements IUploadFileService {

    private static final Logger log = LoggerFactory.getLogger(E12UploadFileService.class);

    //vm模板路径
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E12";


    /**
     * The engine renders both templates, the two forecast services supply the short-term and
     * ultra-short-term history rows, and the rule service builds the file names.
     */
    private final VelocityEngine velocityEngine;
    private final ForecastPowerShortTermService forecastPowerShortTermService;
    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;
    private final E12UploadFileRuleService e12UploadFileRuleService;


    /**
     * Spring supplies all four dependencies through this single constructor.
     */
    public E12UploadFileService(VelocityEngine velocityEngine,
                                ForecastPowerShortTermService forecastPowerShortTermService, ForecastPowerUltraShortTermService forecastPowerUltraShortTermService, E12UploadFileRuleService e12UploadFileRuleService) {
        this.velocityEngine = velocityEngine;
        this.forecastPowerShortTermService = forecastPowerShortTermService;
        this.forecastPowerUltraShortTermService = forecastPowerUltraShortTermService;
        this.e12UploadFileRuleService = e12UploadFileRuleService;
    }

    @Override
    public Map<String, String> getUploadFileType() {
        // A new map is built on each call, keyed by the enum constant's string form with its
        // message as value; E1 and E2 are the only types this service offers.
        Map<String, String> uploadFileTypeMap = new HashMap<>();
        uploadFileTypeMap.put(FileTypeEnum.E1.toString(), FileTypeEnum.E1.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E2.toString(), FileTypeEnum.E2.getMessage());
        return uploadFileTypeMap;
    }

    @Override
    public void generateFile(String fileType, Date date) {
        // Type codes other than E1 and E2 fall through, and no file is produced.
        switch (fileType) {
            // short-term
            case "E1":
                generateE1File(date);
                break;
            // ultrashort-term
            case "E2":
                generateE2File(date);
                break;
        }
    }

    //短期
    private void generateE1File(Date date) {
        // The short-term template is looked up by path under the resource base; this lookup sits
        // outside the try below, so an exception from it reaches the caller.
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            // 获取场站
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // A caller-supplied date replaces the current time as the reference moment; with null,
            // files are built relative to now.
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            // Number of forecast days to cover, read from FILE_FORECAST_DAYS with 7 as the
            // fallback.
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "7");
            try {
                //第2到第7天
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                // The window runs from the start of the day after the reference date to one second
                // before what getDayLastTime returns for the dqDays-th day; with the default 7 and
                // reference day D it spans D+1 through D+7.
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) - 1000;
                // 获取文件名称
                String fileName = e12UploadFileRuleService.getFileNameRule(electricFieldInfo, "E1", startTime);
                // The name is derived from startTime; when getFileName returns false, nothing is
                // queried or written.
                if (getFileName(fileName, "E1")) {
                    //查询短期上报数据
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    FileOutputStream os = null;
                    if (forecastPowerShortTermHisList.size() > 0) {
                        // Rows are put in forecast-time order so the template iterates them
                        // chronologically.
                        forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    }
                    VelocityContext velocityContext = null;
                    // createTempFile supplies the target file for copyUploadFile; nothing is
                    // written to it directly in this method.
                    File file = super.createTempFile(fileName);
                    velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerShortTermHisList);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // currentTime is the reference moment with seconds forced to 00, so 08:37:42
                    // renders as 08:37:00; uploadTime is the first forecast day at 00:00, both
                    // using an underscore between date and time.
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:00"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_") + "00:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // The raw date argument, which may be null, is passed on rather than
                    // systemDate.
                    super.copyUploadFile(writer, file, FileTypeEnum.E1.name(), null, date);
                }
            } catch (Exception e) {
                // Any failure in window, naming, query, merge or copy is logged here and not
                // rethrown.
                log.error("文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }
    }

    //超短期
    private void generateE2File(Date date) {
        File file1 = null;
        try {
            // The CDQ template is first resolved to a real file path; if that file is missing, the
            // method logs and returns before touching the engine.
            file1 = ResourceUtils.getFile(vmsPath + "/CDQ.vm");
        } catch (FileNotFoundException e) {
            log.error("超短期上报模板不存在!", e);
            return;
        }
        Template template = velocityEngine.getTemplate(file1.getPath());
        if (template != null) {
            ElectricField electricFieldInfo = null;
            // 获取场站
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            // FILE_CDQ_POINT is the number of 15-minute points to export (default 40), and
            // CDQ_UP_MIN is an extra lead in minutes (default 0).
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "40");
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
            try {
                Long startTime= null;
                try {
                    // The reference time plus 15 minutes plus the lead is handed to getMomentTime
                    // with a 15-minute step to fix the first exported point.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + (long)15 * 60000 + cdqUpMin * 1000 * 60, 1, (long)15 * 60 * 1000);
                } catch (ServiceException e) {
                    log.error("超短期文件生成时刻步长错误", e);
                    // If getMomentTime rejects the step, the window falls back to the start of the
                    // reference day.
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // The window length is cdqPoint quarter-hours less one second; the default 40
                // points give 10 hours minus a second, e.g. 10:15:00 to 20:14:59.
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000L;
                // 获取文件名称
                String fileName = e12UploadFileRuleService.getFileNameRule(electricFieldInfo, "E2", startTime - ((long) 15 * 60 * 1000));
                // The file name is stamped one step (15 minutes) before the first point, the same
                // moment later rendered as uploadTime.
                if (getFileName(fileName, "E2")) {
                    //查询超短期上报数据
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltrashortHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    if (forecastPowerUltrashortHisList.size() > 0) {
                        forecastPowerUltrashortHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    }
                    // Values are rounded to two decimals by formatting and re-parsing, e.g.
                    // 3.14159 becomes 3.14.
                    DecimalFormat df = new DecimalFormat("0.00");
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    for (int j =0; j < forecastPowerUltrashortHisList.size(); j ++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        String time = DateFormatUtils.format(forecastPowerUltrashortHisList.get(j).getForecastTime(), "yyyyMMddHHmmss");
                        // Of the 14-digit timestamp, the slice from length-6 to length-2 keeps
                        // HHmm, so a point at 13:45:00 gets the key VAL1345.
                        map.put("time", "VAL" + time.substring(time.length()-6, time.length()-2));
                        map.put("ableValue", Float.parseFloat(df.format(forecastPowerUltrashortHisList.get(j).getAbleValue())));
                        // Index j always equals the current list size, so this is a plain append.
                        list.add(j ,map);
                    }
                    //覆盖生成
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // currentTime is the reference time to the minute with ":00" appended.
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm") + ":00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime - (long)15 * 60 * 1000, "yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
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

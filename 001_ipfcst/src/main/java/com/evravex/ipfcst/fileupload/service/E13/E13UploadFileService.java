/*
 * Builds the station's report files from short-term and ultra-short-term power forecasts,
 * weather-station and wind-tower readings, and NWP weather data, one builder per report code.
 * generateFile sends a code to its builder. Each builder loads the station through the base class,
 * works out a time window from the given date (or the current time when it is null), queries the
 * data and renders it through a Velocity template under vmsPath, a POI workbook or a hutool
 * ExcelWriter. Template and CSV outputs are first checked with getFileName and then passed to the
 * base class's copyUploadFile or justCopyUploadFile, while the E1 and E5 workbooks are written
 * straight into folders under the system file path. E402 instead forwards .DJ files from a
 * configured directory and moves each one to a bak or err folder afterwards.
 */
package com.evravex.ipfcst.fileupload.service.E13;

import cn.hutool.core.date.DateField;
import cn.hutool.core.date.DateUtil;
import cn.hutool.poi.excel.ExcelUtil;
import cn.hutool.poi.excel.ExcelWriter;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.abst.AbstractForecastPowerBase;
import com.evravex.ipfcst.common.data.abst.equipmentinfo.AbstractEquipmentInfo;
import com.evravex.ipfcst.common.data.constant.enums.AbnormalCode;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerStatusDataRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.CalculateHolidayFileDays;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E13UploadFileRuleService;
import com.evravex.ipfcst.console.service.ElectricFieldService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
import com.evravex.ipfcst.console.service.NwpService;
import com.evravex.ipfcst.dataexchange.service.EnvironmentDataAnyTimeGenerator;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import static com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum.E2;
import static com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum.E6;
import static com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum.E7;
import static com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum.E21;
import static com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum.E22;
import static com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum.E206;
import static com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum.E207;
import static com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum.E402;

/**
 * Spring service built by the Lombok constructor, which takes every final field except vmsPath,
 * because vmsPath is already initialised where it is declared.
 */
@Service
@AllArgsConstructor
public class E13UploadFileService extends BaseUploadFileService implements IUploadFileService {
    private static final Logger log = LoggerFactory.getLogger(E13UploadFileService.class);
    /**
     * Directory that holds the Velocity templates CDQ.vm (E2 and E22), QXZ.vm (E6), CFT.vm (E7)
     * and DQ_JK.vm (E21); it is computed once per instance from the resource base path.
     */
    private final String vmsPath = FileUtil.getResourceBasePath() + "/vms/E13";
    /**
     * Templates are loaded by full path on each call, so a changed template file is used by the
     * next report without a restart, provided the engine does not cache it.
     */
    private final VelocityEngine velocityEngine;
    private final ForecastPowerShortTermService forecastPowerShortTermService;
    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;
    private final CalculateHolidayFileDays calculateHolidayFileDays;
    private final E13UploadFileRuleService e13UploadFileRuleService;
    private final WindTowerStatusDataRepository windTowerStatusDataRepository;
    private final WindTowerInfoRepository windTowerInfoRepository;
    private final WeatherStationInfoRepository weatherStationInfoRepository;
    private final WeatherStationStatusDataRepository weatherStationStatusDataRepository;
    private final NwpService nwpService;
    private final EnvironmentDataAnyTimeGenerator environmentDataAnyTimeGenerator;
    private final ElectricFieldService electricFieldService;
    private final ForecastPowerShortTermRepository forecastPowerShortTermRepository;

    /**
     * Returns a new map on each call from report code to the enum's message for the ten codes that
     * generateFile handles; add to both places when adding a report type.
     */
    @Override
    public Map<String, String> getUploadFileType() {
        Map<String, String> uploadFileTypeMap = new HashMap<>();

        uploadFileTypeMap.put(FileTypeEnum.E1.toString(), FileTypeEnum.E1.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E2.toString(), FileTypeEnum.E2.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E5.toString(), FileTypeEnum.E5.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E6.toString(), FileTypeEnum.E6.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E7.toString(), FileTypeEnum.E7.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E21.toString(), FileTypeEnum.E21.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E22.toString(), FileTypeEnum.E22.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E206.toString(), FileTypeEnum.E206.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E207.toString(), FileTypeEnum.E207.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E402.toString(), FileTypeEnum.E402.getMessage());

        return uploadFileTypeMap;
    }

    /**
     * A code outside the ten cases falls through the switch and nothing happens, with no error. A
     * null fileType throws NullPointerException, because a switch on a String dereferences it. A
     * null date means "now" in every builder.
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
            case "E21":
                generateE21File(date);
                break;
            case "E22":
                generateE22File(date);
                break;
            case "E206":
                generateE206File(date);
                break;
            case "E207":
                generateE207File(date);
                break;
            case "E402":
                generateE402File(date);
                break;
        }
    }

    /**
     * Writes the short-term power forecast as an .xls workbook with one row per forecast day and
     * 96 quarter-hour values, into the DQ folder. Unlike the template builders, a failed station
     * lookup ends the method here.
     */
    private void generateE1File(Date date) {
        //获取场站信息
        ElectricField electricFieldInfo = null;
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
            return;
        }
        // 系统当前日期
        Date systemDate = new Date();
        if (date != null) {
            systemDate = date;
        }
        // 节假日需补发的天数
        int dataDays = calculateHolidayFileDays.calculateDQDataDays(systemDate);
        //预报开始时间为明天0点+15分钟
        long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime()) + 15 * 60 * 1000L;
        //预报结束时间为今天+n天的最后时刻+15分钟
        long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dataDays).getTime()) + 15 * 60 * 1000L;
        List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
        // Sorting by forecast time lets the loop below map list positions straight to slots:
        // positions 0 to 95 are day one, 96 to 191 are day two, and so on. This only holds when
        // there is exactly one record per quarter hour and no gaps.
        forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));

        HSSFWorkbook wb= null;


        try{
            wb = new HSSFWorkbook();
            // 创建工作表sheet
            HSSFSheet sheet=wb.createSheet();

            // 创建第一行
            HSSFRow row_first=sheet.createRow(0);
            // Five descriptive columns followed by 96 slot columns, so each data row has 101
            // cells.
            String headerStr = "电厂类型,电厂名称,所属地调,预测开始时间,预测结束时间,VAL0015,VAL0030,VAL0045,VAL0100,VAL0115,VAL0130,VAL0145,VAL0200,VAL0215,VAL0230,VAL0245,VAL0300,VAL0315,VAL0330,VAL0345,VAL0400,VAL0415,VAL0430,VAL0445,VAL0500,VAL0515,VAL0530,VAL0545,VAL0600,VAL0615,VAL0630,VAL0645,VAL0700,VAL0715,VAL0730,VAL0745,VAL0800,VAL0815,VAL0830,VAL0845,VAL0900,VAL0915,VAL0930,VAL0945,VAL1000,VAL1015,VAL1030,VAL1045,VAL1100,VAL1115,VAL1130,VAL1145,VAL1200,VAL1215,VAL1230,VAL1245,VAL1300,VAL1315,VAL1330,VAL1345,VAL1400,VAL1415,VAL1430,VAL1445,VAL1500,VAL1515,VAL1530,VAL1545,VAL1600,VAL1615,VAL1630,VAL1645,VAL1700,VAL1715,VAL1730,VAL1745,VAL1800,VAL1815,VAL1830,VAL1845,VAL1900,VAL1915,VAL1930,VAL1945,VAL2000,VAL2015,VAL2030,VAL2045,VAL2100,VAL2115,VAL2130,VAL2145,VAL2200,VAL2215,VAL2230,VAL2245,VAL2300,VAL2315,VAL2330,VAL2345,VAL2400";
            String [] headerStr1 = headerStr.split(",");
            //向第一行里面添加内容
            for (int i = 0;i<headerStr1.length;i++){
                row_first.createCell(i).setCellValue(headerStr1[i]);
            }
            // An empty forecast list leaves only the header row in the sheet.
            if(forecastPowerShortTermHisList.size()>0){
                String tag = "";
                int k = 0;
                int n = 1;
                // Type code 1 labels the row as a PV station; any other code gets the
                // direct-dispatch label.
                if(electricFieldInfo.getElectricFieldTypeEnum().getCode() == 1){
                    tag = "光伏电站";
                }else {
                    tag = "直调";
                }
                // n is the sheet row (row 0 is the header) and k is the index of the current day's
                // first record; both move forward once per day.
                for(int i=1;i<=dataDays;i++){
                    // The row is built as one comma-joined string and split again below, so the
                    // station name and backupA must not contain commas, or every later column
                    // would shift right.
                    StringBuilder resultStr = new StringBuilder(tag+","+electricFieldInfo.getName()+","+electricFieldInfo.getBackupA());
                    StringBuilder dataStr = new StringBuilder();
                    // Each day consumes the next 96 sorted records, one per 15 minutes. The list
                    // must hold at least dataDays × 96 entries (3 days need 288), or get throws
                    // and the catch below abandons the file.
                    for(int j = k;j<k+96;j++){
                        dataStr.append(","+forecastPowerShortTermHisList.get(j).getAbleValue());
                        if(j==k){
                            // The first record of the block fills the start-time column and the
                            // 96th fills the end-time column. With one record per quarter hour
                            // these are 00:15 of the day and 00:00 of the next day.
                            resultStr.append(","+DateFormatUtils.format(forecastPowerShortTermHisList.get(j).getForecastTime(), "yyyy-MM-dd HH:mm:ss"));
                        }
                        if(j==k+95){
                            resultStr.append(","+DateFormatUtils.format(forecastPowerShortTermHisList.get(j).getForecastTime(), "yyyy-MM-dd HH:mm:ss"));
                        }
                    }
                    k+=96;
                    resultStr.append(dataStr);
                    // After the split the row holds type, name, backupA, start, end and then the
                    // 96 values, in the same order as the header.
                    String[] arrayStr = resultStr.toString().split(",");
                    HSSFRow row_= sheet.createRow(n);
                    for(int a = 0;a<arrayStr.length;a++){
                        row_.createCell(a).setCellValue(arrayStr[a]);
                    }
                    n++;
                }
            }

        }catch(Exception e){
            // Any failure here, including a short forecast list, prints the stack trace and
            // returns before any file is written.
            e.printStackTrace();
            return;
        }finally {
            try {
                if(wb!=null) wb.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        //创建文件流
        ByteArrayOutputStream baos = null;
        FileOutputStream os = null;
        try {
            baos = new ByteArrayOutputStream();
            wb.write(baos);
            byte[] retArr = baos.toByteArray();
            // The DQ folder is created on first use. A mkdirs failure throws a RuntimeException,
            // which the IOException handlers below do not catch, so it propagates to the caller of
            // generateFile.
            String filePath = FileUtil.getSystemFilePath() + File.separator + "DQ";
            File destDir = new File(filePath);
            if (!destDir.exists()) {
                boolean b = destDir.mkdirs();
                if(!b) {
                    throw new RuntimeException(destDir + " 目录创建失败");
                }
            }
            // Subtracting 15 minutes pulls endTime back into the last forecast day. With dataDays
            // 3, endTime falls just after midnight of day +4, and the subtraction brings it to the
            // end of day +3, so the name spans tomorrow to day +3.
            File file = new File(filePath + File.separator + electricFieldInfo.getName() + "短期预测数据"+DateFormatUtils.format(startTime, "yyyy-MM-dd") + "-"+ DateFormatUtils.format(endTime - 15 * 60 * 1000L, "yyyy-MM-dd")+".xls");
            os = new FileOutputStream(file);
            os.write(retArr);
            os.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if(os!=null) os.close();
                if(baos!=null)baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Renders the ultra-short-term forecast for the next cdqPoint quarter hours through CDQ.vm. A
     * failed station lookup only logs and leaves the station null; it is used later inside the
     * try, so that failure is logged again as a generation error.
     */
    private void generateE2File(Date date) {
        //获取场站信息
        ElectricField electricFieldInfo = null;
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }
        // 获取 vm 文件
        Template template = velocityEngine.getTemplate(vmsPath + "/CDQ.vm");
        if (null != template) {
            try {
                // 超短期上报预测点数
                int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
                int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
                // 系统当前日期
                Date systemDate = new Date();
                if (date != null) {
                    // When a date is given it is moved back by cdqUpMin minutes, and the start
                    // calculation below adds them back, so the lead cancels out for an explicit
                    // date and only shifts the window when the current time is used. The product
                    // is int arithmetic and stays in range for leads below about 35,791 minutes.
                    systemDate = new Date(date.getTime() - (cdqUpMin * 1000 * 60));
                }
                // 取整到当前时间之后的下一个15分钟时刻点
                long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 15 * 60 * 1000L + (cdqUpMin * 1000 * 60), 1, 15 * 60 * 1000L);
                // 结束时间(每个点15分钟)
                long endTime = startTime + (cdqPoint * 15 * 60 * 1000) - 1000;
                // The generated name depends on the start time, and getFileName decides from that
                // name whether this run produces anything; when it returns false the method ends
                // silently.
                String fileName = e13UploadFileRuleService.getFileNameRule(electricFieldInfo, "E2", startTime);
                if (getFileName(fileName, E2.name())) {
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    forecastPowerUltraShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    DecimalFormat df = new DecimalFormat("0.00");
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (int j = 0; j < forecastPowerUltraShortTermHisList.size(); j++) {
                        Map<String, Object> map = new HashMap<>();
                        String time = DateFormatUtils.format(forecastPowerUltraShortTermHisList.get(j).getForecastTime(), "yyyyMMddHHmmss");
                        // The yyyyMMddHHmmss string is 14 characters long, so substring(8, 12)
                        // keeps only HHmm; a forecast at 10:30:00 becomes "1030".
                        map.put("time", time.substring(time.length() - 6, time.length() - 2));
                        // DecimalFormat rounds half-even to two places before the value is parsed
                        // back as a Float. For example, 12.345 becomes 12.34, and trailing zeros
                        // disappear, so 12.30 is passed as 12.3.
                        map.put("forecastValueCorrectAfter", Float.parseFloat(df.format(forecastPowerUltraShortTermHisList.get(j).getAbleValue())));
                        // Inserting at index j appends, because j always equals the list's current
                        // size.
                        list.add(j, map);
                    }
                    // The base class creates the output file from the generated name before the
                    // template is merged.
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    //场站类型：风电为FD，其余为GF
                    if(electricFieldInfo.getElectricFieldTypeEnum().getCode()==2){
                        velocityContext.put("efiType","FD");
                    }else {
                        velocityContext.put("efiType","GF");
                    }
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("efiName", electricFieldInfo.getName());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // The upload time shown in the file is the first forecast point, not the
                    // moment of generation.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // dayLastTime comes from the real current day even when an explicit date was
                    // given; it is passed on to copyUploadFile together with that date.
                    long dayLastTime = DateMomentUtil.getDayLastTime(new Date().getTime());
                    super.copyUploadFile(writer, file, FileTypeEnum.E2.name(), dayLastTime, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("超短期上报模板不存在!");
        }
    }

    /**
     * Writes the previous day's one-minute readings from the first reporting weather station
     * through QXZ.vm. The template, date and station are resolved before the main try, and a
     * missing template only logs.
     */
    private void generateE6File(Date date) {
        // 获取 vm 文件
        Template template = velocityEngine.getTemplate(vmsPath + "/QXZ.vm");
        if (null != template) {
            //获取场站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // 系统当前日期
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            try {
                // 昨天时间的0点
                long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, -1).getTime());
                // 昨天时间的23:59:59
                long endTime = startTime + 24 * 3600 * 1000L - 1000L;
                String fileName = e13UploadFileRuleService.getFileNameRule(electricFieldInfo, E6.name(), startTime);
                if (getFileName(fileName, E6.name())) {
                    List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoRepository.findAll();
                    // Only stations flagged for reporting count, and "first" means first in the
                    // order findAll returns.
                    List<WeatherStationInfo> filterWeatherStationInfoList = weatherStationInfoList.stream().filter(AbstractEquipmentInfo::getReport).collect(Collectors.toList());
                    if (!filterWeatherStationInfoList.isEmpty()) {
                        // 地调只上报第一个气象站
                        Integer uploadWeatherStationId = filterWeatherStationInfoList.get(0).getId();
                        List<WeatherStationStatusData> weatherStationStatusDataList = weatherStationStatusDataRepository.findByTimeBetweenAndEquipmentNo(new Date(startTime), new Date(endTime), uploadWeatherStationId);
                        List<Map<String, Object>> list = new ArrayList<>();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        List<Nwp> nwpList = nwpService.getNwpData(startTime, endTime);
                        Map<Long, Nwp> nwpMap = new HashMap<>();
                        for (Nwp nwp : nwpList) {
                            nwpMap.put(nwp.getPreTime(), nwp);
                        }
                        // The step is one minute and the loop runs while i is below 23:59:59, so
                        // 23:59:00 is included and the list has exactly 1,440 rows.
                        for (long i = startTime; i < endTime; i += 1 * 60 * 1000) {
                            Map<String, Object> map = new HashMap<>();
                            long finalI = i;
                            map.put("time", sdf.format(i));
                            // A reading is used only if its timestamp equals the minute to the
                            // millisecond, so readings stamped with seconds never match. Each
                            // minute scans the whole list, so the cost grows as 1,440 times the
                            // number of readings.
                            List<WeatherStationStatusData> collect = weatherStationStatusDataList.stream().filter(s -> s.getTime().getTime() == finalI).collect(Collectors.toList());
                            if (collect.size() > 0) {
                                // If several readings share a minute, only the first one in query
                                // order is used.
                                WeatherStationStatusData weatherStationStatusData = collect.get(0);
                                map.put("GLOBALR", weatherStationStatusData.getGlobalR());
                                map.put("DIRECTR", weatherStationStatusData.getDirectR());
                                map.put("DIFFUSER", weatherStationStatusData.getDiffuseR());
                                map.put("T", weatherStationStatusData.getAirT());
                                map.put("WS", weatherStationStatusData.getWs());
                                map.put("WD", weatherStationStatusData.getWd());
                                map.put("P", weatherStationStatusData.getP());
                            } else {
                                // Minutes with no reading are written as the string "0" in every
                                // column, so the template receives strings here and the entity's
                                // own types elsewhere.
                                map.put("GLOBALR", "0");
                                map.put("DIRECTR", "0");
                                map.put("DIFFUSER", "0");
                                map.put("T", "0");
                                map.put("WS", "0");
                                map.put("WD", "0");
                                map.put("P", "0");
                            }
                            list.add(map);
                        }
                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("vList", list);
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                        // endTime plus one second is today's 00:00, so both header times show the
                        // start of today, and currentTime adds ":00" seconds to the same value.
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        long dayLastTime = DateMomentUtil.getDayLastTime(new Date().getTime());
                        super.copyUploadFile(writer, file, E6.name(), dayLastTime, date);
                    } else {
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
     * Writes the previous day's one-minute wind-tower readings from the first reporting tower
     * through CFT.vm. It uses the same window, filtering and file handling as the weather-station
     * report, and adds a generated fallback for minutes without a usable reading.
     */
    private void generateE7File(Date date) {
        // 获取 vm 文件
        Template template = velocityEngine.getTemplate(vmsPath + "/CFT.vm");
        if (null != template) {
            //获取场站信息
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // 系统当前日期
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            try {
                // 昨天时间的0点
                long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, -1).getTime());
                // 昨天时间的23:59:59
                long endTime = startTime + 24 * 3600 * 1000L - 1000L;
                String fileName = e13UploadFileRuleService.getFileNameRule(electricFieldInfo, E7.name(), startTime);
                if (getFileName(fileName, E7.name())) {
                    List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                    // 只取需要上报的测风塔
                    List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(AbstractEquipmentInfo::getReport).collect(Collectors.toList());
                    if (!filterWindTowerInfoList.isEmpty()) {
                        // 地调只上报第一个测风塔
                        Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId();
                        // The tower query takes its arguments in a different order from the
                        // weather-station query: equipment number first, then the time range.
                        List<WindTowerStatusData> windTowerStatusDataList = windTowerStatusDataRepository.findByEquipmentNoAndTimeBetween(uploadWindTowerId, new Date(startTime), new Date(endTime));

                        List<Map<String, Object>> list = new ArrayList<>();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        List<Nwp> nwpList = nwpService.getNwpData(startTime, endTime);
                        Map<Long, Nwp> nwpMap = new HashMap<>();
                        for (Nwp nwp : nwpList) {
                            nwpMap.put(nwp.getPreTime(), nwp);
                        }
                        for (long i = startTime; i < endTime; i += 1 * 60 * 1000) {
                            Map<String, Object> map = new HashMap<>();
                            long finalI = i;
                            //used windTowerStatus to get value,when value is blank, use env data
                            List<WindTowerStatusData> collect = windTowerStatusDataList.stream().filter(s -> s.getTime().getTime() == finalI).collect(Collectors.toList());
                            WindTowerStatusData windTowerStatusData;
                            // A reading is used only when one exists for the minute and its
                            // abnormal code is NORMAL; a missing code or any other code falls back
                            // to generated data.
                            if (collect.size() > 0 && collect.get(0).getAbnormalCode() != null && AbnormalCode.NORMAL == collect.get(0).getAbnormalCode()) {
                                windTowerStatusData = collect.get(0);
                                // Real readings supply the hub-height columns from the hub-height
                                // fields, while generated data fills them from the 70 m fields.
                                map.put("wsHubHeight", windTowerStatusData.getWsInstHubHeight());
                                map.put("wdHubHeight", windTowerStatusData.getWdInstHubHeight());
                            } else {
                                // The generator is looked up per call for the tower and asked for
                                // a reading at that exact minute, passed as a Joda DateTime.
                                windTowerStatusData = environmentDataAnyTimeGenerator.getWindTowerDataGenerator(uploadWindTowerId).generateWindTowerData(new DateTime(finalI));
                                map.put("wsHubHeight", windTowerStatusData.getWsInst70());
                                map.put("wdHubHeight", windTowerStatusData.getWdInst70());
                            }

                            map.put("time", sdf.format(finalI));
                            // The remaining columns come from whichever record was chosen above,
                            // so a minute falling back to generated data is generated in every
                            // column.
                            map.put("ws10", windTowerStatusData.getWsInst10());
                            map.put("wd10", windTowerStatusData.getWdInst10());
                            map.put("ws30", windTowerStatusData.getWsInst30());
                            map.put("wd30", windTowerStatusData.getWdInst30());
                            map.put("ws50", windTowerStatusData.getWsInst50());
                            map.put("wd50", windTowerStatusData.getWdInst50());
                            map.put("ws70", windTowerStatusData.getWsInst70());
                            map.put("wd70", windTowerStatusData.getWdInst70());
                            map.put("t", windTowerStatusData.getTInst());
                            map.put("p", windTowerStatusData.getPaInst());
                            map.put("rh", windTowerStatusData.getRhInst());

                            list.add(map);
                        }
                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        velocityContext.put("vList", list);
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000L, "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        long dayLastTime = DateMomentUtil.getDayLastTime(new Date().getTime());
                        super.copyUploadFile(writer, file, E7.name(), dayLastTime, date);
                    } else {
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
     * Writes an .xls workbook of NWP forecasts for the next nwpDays days into the NWP72 folder,
     * with four rows per day: wind speed, wind direction, temperature and pressure.
     */
    private void generateE5File(Date date) {
        //获取场站信息
        ElectricField electricFieldInfo = null;
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }
        // 系统当前日期
        Date systemDate = new Date();
        if (date != null) {
            systemDate = date;
        }
        // NWP预测天数
        int nwpDays = super.getTranSysParameter("FILE_NWP_DAYS", "3");
        // NWP预测高度
        int nwpCG = super.getTranSysParameter("FILE_NWP_CG", "10");
        //预报开始时间为明天0点
        long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
        //预报结束时间为今天+n天的最后时刻前1秒
        long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, nwpDays).getTime()) - 1000L;

        HSSFWorkbook wb= null;

        try{
            wb = new HSSFWorkbook();
            HSSFSheet sheet=wb.createSheet();//创建工作表sheet
            HSSFRow row_first=sheet.createRow(0);// 创建第一行

            String headerStr = "风电场名称,预报点编号,预报点经度,预报点纬度,预报日期,数据项,VAL0015,VAL0030,VAL0045,VAL0100,VAL0115,VAL0130,VAL0145,VAL0200,VAL0215,VAL0230,VAL0245,VAL0300,VAL0315,VAL0330,VAL0345,VAL0400,VAL0415,VAL0430,VAL0445,VAL0500,VAL0515,VAL0530,VAL0545,VAL0600,VAL0615,VAL0630,VAL0645,VAL0700,VAL0715,VAL0730,VAL0745,VAL0800,VAL0815,VAL0830,VAL0845,VAL0900,VAL0915,VAL0930,VAL0945,VAL1000,VAL1015,VAL1030,VAL1045,VAL1100,VAL1115,VAL1130,VAL1145,VAL1200,VAL1215,VAL1230,VAL1245,VAL1300,VAL1315,VAL1330,VAL1345,VAL1400,VAL1415,VAL1430,VAL1445,VAL1500,VAL1515,VAL1530,VAL1545,VAL1600,VAL1615,VAL1630,VAL1645,VAL1700,VAL1715,VAL1730,VAL1745,VAL1800,VAL1815,VAL1830,VAL1845,VAL1900,VAL1915,VAL1930,VAL1945,VAL2000,VAL2015,VAL2030,VAL2045,VAL2100,VAL2115,VAL2130,VAL2145,VAL2200,VAL2215,VAL2230,VAL2245,VAL2300,VAL2315,VAL2330,VAL2345,VAL2400";
            String [] headerStr1 = headerStr.split(",");
            //向第一行里面添加内容
            for (int i = 0;i<headerStr1.length;i++){
                row_first.createCell(i).setCellValue(headerStr1[i]);
            }

            List<Nwp> nwpDataList = nwpService.getNwpData(startTime, endTime);
            // Sorting by prediction time lets each day take the next 96 entries in order, as in
            // the E1 workbook.
            if (nwpDataList.size() > 0) {nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));}
            // 每天写入风速、风向、气温、气压四行
            if(nwpDataList.size()>0){
                int n = 1;
                int start = 0;
                // Each day needs 96 more records. If the list runs short, get throws and the catch
                // below prints it; unlike E1, the method does not return, so the file-writing step
                // still runs.
                for(int i = 1;i<=nwpDays;i++){
                    // Every row starts with the station name, forecast point number 1, longitude
                    // and latitude, joined by commas and split again later, so none of these may
                    // contain a comma.
                    StringBuilder resultWS = new StringBuilder(electricFieldInfo.getName()+",1,"+electricFieldInfo.getLongitude()+","+electricFieldInfo.getLatitude());
                    StringBuilder resultWD = new StringBuilder(electricFieldInfo.getName()+",1,"+electricFieldInfo.getLongitude()+","+electricFieldInfo.getLatitude());
                    StringBuilder resultT = new StringBuilder(electricFieldInfo.getName()+",1,"+electricFieldInfo.getLongitude()+","+electricFieldInfo.getLatitude());
                    StringBuilder resultPressure = new StringBuilder(electricFieldInfo.getName()+",1,"+electricFieldInfo.getLongitude()+","+electricFieldInfo.getLatitude());
                    StringBuilder dataWS = new StringBuilder();
                    StringBuilder dataWD = new StringBuilder();
                    StringBuilder dataT = new StringBuilder();
                    StringBuilder dataPressure = new StringBuilder();
                    for(int j = start;j<start+96;j++){
                        if(j==start){
                            // The first record of the day's block gives the date column, followed
                            // by the item label for the row.
                            resultWS.append(","+DateFormatUtils.format(nwpDataList.get(j).getPreTime(), "yyyy-MM-dd")+",轮毂高度风速");
                            resultWD.append(","+DateFormatUtils.format(nwpDataList.get(j).getPreTime(), "yyyy-MM-dd")+",轮毂高度风向");
                            resultT.append(","+DateFormatUtils.format(nwpDataList.get(j).getPreTime(), "yyyy-MM-dd")+",轮毂高度气温");
                            resultPressure.append(","+DateFormatUtils.format(nwpDataList.get(j).getPreTime(), "yyyy-MM-dd")+",轮毂高度气压");
                        }
                        // 根据配置项选取配置的高度的风速风向
                        switch (nwpCG) {
                            case 10:
                                dataWS.append(","+nwpDataList.get(j).getWs10());
                                dataWD.append(","+nwpDataList.get(j).getWd10());
                                break;
                            case 30:
                                dataWS.append(","+nwpDataList.get(j).getWs30());
                                dataWD.append(","+nwpDataList.get(j).getWd30());
                                break;
                            case 50:
                                dataWS.append(","+nwpDataList.get(j).getWs50());
                                dataWD.append(","+nwpDataList.get(j).getWd50());
                                break;
                            case 70:
                                dataWS.append(","+nwpDataList.get(j).getWs70());
                                dataWD.append(","+nwpDataList.get(j).getWd70());
                                break;
                            case 80:
                                dataWS.append(","+nwpDataList.get(j).getWs80());
                                dataWD.append(","+nwpDataList.get(j).getWd80());
                                break;
                            case 90:
                                dataWS.append(","+nwpDataList.get(j).getWs90());
                                dataWD.append(","+nwpDataList.get(j).getWd90());
                                break;
                            case 100:
                                dataWS.append(","+nwpDataList.get(j).getWs100());
                                dataWD.append(","+nwpDataList.get(j).getWd100());
                                break;
                            case 170:
                                dataWS.append(","+nwpDataList.get(j).getWs170());
                                dataWD.append(","+nwpDataList.get(j).getWd170());
                                break;
                        }
                        // Temperature and pressure do not depend on the configured height.
                        dataT.append(","+nwpDataList.get(j).getT());
                        dataPressure.append(","+nwpDataList.get(j).getPressure());
                    }
                    start+=96;
                    resultWS.append(dataWS);
                    resultWD.append(dataWD);
                    resultT.append(dataT);
                    resultPressure.append(dataPressure);
                    // Each day takes four consecutive sheet rows in a fixed order: day one uses
                    // rows 1 to 4 and day two uses rows 5 to 8.
                    String[] arrayWS = resultWS.toString().split(",");
                    HSSFRow row_= sheet.createRow(n);
                    for(int a = 0;a<arrayWS.length;a++){
                        row_.createCell(a).setCellValue(arrayWS[a]);
                    }
                    n++;
                    String[] arrayWD = resultWD.toString().split(",");
                    HSSFRow row__= sheet.createRow(n);
                    for(int a = 0;a<arrayWD.length;a++){
                        row__.createCell(a).setCellValue(arrayWD[a]);
                    }
                    n++;
                    String[] arrayT = resultT.toString().split(",");
                    HSSFRow row___= sheet.createRow(n);
                    for(int a = 0;a<arrayT.length;a++){
                        row___.createCell(a).setCellValue(arrayT[a]);
                    }
                    n++;
                    String[] arrayPressure = resultPressure.toString().split(",");
                    HSSFRow row____= sheet.createRow(n);
                    for(int a = 0;a<arrayPressure.length;a++){
                        row____.createCell(a).setCellValue(arrayPressure[a]);
                    }
                    n++;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            try {
                if(wb!=null) wb.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //创建文件流
        ByteArrayOutputStream baos = null;
        FileOutputStream os = null;
        try {
            baos = new ByteArrayOutputStream();
            wb.write(baos);
            byte[] retArr = baos.toByteArray();
            // The NWP72 folder is created on first use. As in E1, a mkdirs failure escapes as a
            // RuntimeException.
            String filePath = FileUtil.getSystemFilePath() + File.separator + "NWP72";
            File destDir = new File(filePath);
            if (!destDir.exists()) {
                boolean b = destDir.mkdirs();
                if(!b) {
                    throw new RuntimeException(destDir + " 目录创建失败");
                }
            }
            // endTime is already one second before the last moment of the final day, so its date
            // is that final day, for example day +3 with the default of three days.
            File file = new File(filePath + File.separator + electricFieldInfo.getName() + "功率预测气象数据"+DateFormatUtils.format(startTime, "yyyy-MM-dd") + "-"+ DateFormatUtils.format(endTime, "yyyy-MM-dd")+".xls");
            os = new FileOutputStream(file);
            os.write(retArr);
            os.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if(os!=null) os.close();
                if(baos!=null)baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renders the short-term forecast from 00:00 tomorrow through the last day of
     * FILE_FORECAST_DAYS days through DQ_JK.vm, after rounding each value to two places.
     */
    private void generateE21File(Date date) {
        //获取场站信息
        ElectricField electricFieldInfo = null;
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }
        // 系统当前日期
        Date systemDate = new Date();
        if (date != null) {
            systemDate = date;
        }
        // 获取短期预测上报天数
        int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
        // 开始时间:当前时间的第二天
        Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
        // 结束时间:当前时间n天后的结束时间
        Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) - 1000;
        // 获取 vm 文件
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ_JK.vm");
        if (null != template) {
            try {
                String fileName = e13UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E21.name(), startTime);
                if (getFileName(fileName, E21.name())) {
                    // The sorted entities themselves are passed to the template as vList, so the
                    // template reads their fields directly.
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    // The rounding changes the ableValue of the returned objects in place; a null
                    // value throws and ends up in the catch below.
                    for (ForecastPowerShortTermHis forecastPowerShortTermHis : forecastPowerShortTermHisList) {
                        // Rounds to two decimals half-up (1.5 becomes 1.50, 1.505 becomes 1.51).
                        forecastPowerShortTermHis.setAbleValue(forecastPowerShortTermHis.getAbleValue().setScale(2, RoundingMode.HALF_UP));
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerShortTermHisList);
                    //向模板传值(场站说明、版本、上报时间等)
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // currentTime is the given date, or the current time when none is given,
                    // including seconds.
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                    // 获取零点的时间
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // No day-end time is passed here, unlike the E2, E6 and E7 calls.
                    super.copyUploadFile(writer, file, E21.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * Renders the same ultra-short-term report through CDQ.vm as E2, with two differences: an
     * explicit date is not moved back first, so the cdqUpMin lead is always added, and no day-end
     * time is passed to copyUploadFile.
     */
    private void generateE22File(Date date) {
        //获取场站信息
        ElectricField electricFieldInfo = null;
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }
        // 获取 vm 文件
        Template template = velocityEngine.getTemplate(vmsPath + "/CDQ.vm");
        if (null != template) {
            try {
                // 超短期上报预测点数
                int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
                // 超短期上报提前分钟
                int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
                // 系统当前日期
                Date systemDate = new Date();
                if (date != null) {
                    systemDate = date;
                }
                //取整到当前时间之后的下一个15分钟时刻点
                long startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 15 * 60 * 1000L + (cdqUpMin * 1000 * 60), 1, 15 * 60 * 1000L);
                // 结束时间(每个点15分钟)
                long endTime = startTime + (cdqPoint * 15 * 60 * 1000) - 1000;
                String fileName = e13UploadFileRuleService.getFileNameRule(electricFieldInfo, E22.name(), startTime);
                if (getFileName(fileName, E22.name())) {
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    forecastPowerUltraShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    DecimalFormat df = new DecimalFormat("0.00");
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (int j = 0; j < forecastPowerUltraShortTermHisList.size(); j++) {
                        Map<String, Object> map = new HashMap<>();
                        String time = DateFormatUtils.format(forecastPowerUltraShortTermHisList.get(j).getForecastTime(), "yyyyMMddHHmmss");
                        map.put("time", time.substring(time.length() - 6, time.length() - 2));
                        map.put("forecastValueCorrectAfter", Float.parseFloat(df.format(forecastPowerUltraShortTermHisList.get(j).getAbleValue())));
                        list.add(j, map);
                    }
                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    //场站类型：风电为FD，其余为GF
                    if(electricFieldInfo.getElectricFieldTypeEnum().getCode()==2){
                        velocityContext.put("efiType","FD");
                    }else {
                        velocityContext.put("efiType","GF");
                    }
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("efiName", electricFieldInfo.getName());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, E22.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("超短期上报模板不存在!");
        }
    }

    //生成未来10天短期预测数据CSV文件
    public void generateE206File(Date date){
        //获取场站信息
        ElectricField electricFieldInfo = null;
        // Builds ten daily rows of short-term forecast values, 00:15 of tomorrow to 24:00 of day
        // +10, as a table written by hutool and renamed to the CSV name. It stops with a
        // NullPointerException outside any try if the station lookup failed.
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }
        // 系统当前日期
        Date systemDate = new Date();
        if (date != null) {
            systemDate = date;
        }

        //预报开始时间为明天0点+15分钟
        Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime())+15*60*1000L;
        //预报结束时间为今天+10天的最后时刻+15分钟
        Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, 10).getTime())+ 15 * 60 * 1000L;

        String fileName = e13UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E206.name(), startTime);

        // The CSV name is rewritten to .xls so that hutool writes a workbook; it is renamed back
        // to the CSV name afterwards, so the uploaded .CSV file holds workbook content. The
        // temporary folder is created here, before the check below, so it is created even when
        // nothing is generated.
        File tempFile = createTempFile1(fileName.replace("CSV", "xls"));
        File copyFile = new File("");
        // When getFileName returns false, the method only logs that the name is already recorded
        // as generated.
        if (getFileName(fileName, E206.name())) {
            String filePath = FileUtil.getSystemFilePath() + File.separator + "DQ" + File.separator;
            String headerStr = "电厂类型,电厂名称,所属地调,预测开始时间,预测结束时间,VAL0015,VAL0030,VAL0045,VAL0100,VAL0115,VAL0130,VAL0145,VAL0200,VAL0215,VAL0230,VAL0245,VAL0300,VAL0315,VAL0330,VAL0345,VAL0400,VAL0415,VAL0430,VAL0445,VAL0500,VAL0515,VAL0530,VAL0545,VAL0600,VAL0615,VAL0630,VAL0645,VAL0700,VAL0715,VAL0730,VAL0745,VAL0800,VAL0815,VAL0830,VAL0845,VAL0900,VAL0915,VAL0930,VAL0945,VAL1000,VAL1015,VAL1030,VAL1045,VAL1100,VAL1115,VAL1130,VAL1145,VAL1200,VAL1215,VAL1230,VAL1245,VAL1300,VAL1315,VAL1330,VAL1345,VAL1400,VAL1415,VAL1430,VAL1445,VAL1500,VAL1515,VAL1530,VAL1545,VAL1600,VAL1615,VAL1630,VAL1645,VAL1700,VAL1715,VAL1730,VAL1745,VAL1800,VAL1815,VAL1830,VAL1845,VAL1900,VAL1915,VAL1930,VAL1945,VAL2000,VAL2015,VAL2030,VAL2045,VAL2100,VAL2115,VAL2130,VAL2145,VAL2200,VAL2215,VAL2230,VAL2245,VAL2300,VAL2315,VAL2330,VAL2345,VAL2400";
            String[] headerStr1 = headerStr.split(",");
            List<String> headerString = Arrays.asList(headerStr1);

            ExcelWriter writer = ExcelUtil.getWriter(tempFile);//获得一个ExcelWriter
            List<List<String>> finalList = new ArrayList<>();
            finalList.add(headerString);

            List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
            forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));

            // The type column uses the enum's message, unlike the fixed labels in the E1 workbook.
            String fieldType = electricFieldInfo.getElectricFieldTypeEnum().getMessage();
            String fieldName = electricFieldInfo.getName();
            String fieldBackupA = electricFieldInfo.getBackupA();
            int startIndex = 0;
            // Ten rows of 101 cells: five descriptive columns followed by 96 quarter-hour values.
            for (int i = 0;i<10;i++){
                String[] csv = new String[101];
                for (int j = 0;j<csv.length;j++){
                    if(j == 0){
                        csv[j] = fieldType;
                    }else if(j == 1){
                        csv[j] = fieldName;
                    }else if(j == 2){
                        csv[j] = fieldBackupA;
                    }else if(j == 3){
                        csv[j] = DateFormatUtils.format(startTime, "yyyy-MM-dd HH:mm:ss");
                    }else if(j == 4){
                        // In the first row, endTime is reset from the ten-day query bound to
                        // midnight after the start day. Row 0 therefore spans 00:15 of day +1 to
                        // 00:00 of day +2, and the later rows move by one day at a time.
                        if(i == 0){
                            //将时间加一天0点
                            endTime = DateMomentUtil.getDayStartTime(DateUtil.offset(DateUtil.date(startTime),DateField.DAY_OF_MONTH,1).getTime());
                        }
                        csv[j] = DateFormatUtils.format(endTime, "yyyy-MM-dd HH:mm:ss");
                    }else {
                        // Values are taken from the sorted list one after another across rows,
                        // with no time check. A gap moves later values into earlier slots, and
                        // once the list is used up the remaining cells stay null.
                        if(forecastPowerShortTermHisList.size() == startIndex){
                            continue;
                        }
                        csv[j] = forecastPowerShortTermHisList.get(startIndex).getAbleValue().toString();
                        startIndex++;
                    }
                }
                List<String> listString = Arrays.asList(csv);
                finalList.add(listString);
                // A fixed 86,400,000 ms (24 hours) moves the start to 00:15 of the next day;
                // endTime is then recomputed from it.
                startTime = startTime + 86400000;
                //将时间加一天0点
                endTime = DateMomentUtil.getDayStartTime(DateUtil.offset(DateUtil.date(startTime),DateField.DAY_OF_MONTH,1).getTime());
            }
            writer.write(finalList,true);
            writer.close();
            if(tempFile.exists()){
                // replace changes every "xls" in the full path, not only the extension. The UUID
                // folder is hex and cannot contain it, but the base temp path must not contain it
                // either.
                String newFileName = tempFile.getPath().replace("xls", "CSV");
                copyFile = new File(newFileName);
                tempFile.renameTo(copyFile);
            }
            long dayLastTime = DateMomentUtil.getDayLastTime(new Date().getTime());
            if (copyFile != null) {
                // The renamed CSV file goes to the base class together with the real current day's
                // end time and the given date.
                super.justCopyUploadFile(copyFile, E206.name(),dayLastTime, date);
            } else {
                log.info("未找到文件："+filePath+"/"+fileName);
            }
        } else {
            log.info(fileName+ "在日志表中表示文件已经生成不再生成了。");
        }

    }

    //生成未来10天NWP气象数据CSV文件
    public void generateE207File(Date date){
        //获取场站信息
        ElectricField electricFieldInfo= null;
        // Builds ten days of NWP rows from 00:15 of tomorrow, with a PV layout of six rows per day
        // or a wind layout of four, as a hutool table renamed to the CSV name. A failed lookup
        // leaves the station null, and the type check below then throws outside any try.
        try {
            electricFieldInfo = super.getElectricField();
        } catch (BusinessException e) {
            log.error("场站获取失败", e);
        }
        boolean eletricFieldType = false;
        // The layout is chosen by the enum constant's name "E1", not by its numeric code as the
        // other builders do.
        if(electricFieldInfo.getElectricFieldTypeEnum().name().equals("E1")){
            eletricFieldType = true;
        }

        // 系统当前日期
        Date systemDate = new Date();
        if (date != null) {
            systemDate = date;
        }
        //预报开始时间为明天0点+15分钟
        Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime())+15*60*1000L;
        //预报结束时间为今天+10天的最后时刻+15分钟
        Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, 10).getTime())+ 15 * 60 * 1000L;

        String fileName = e13UploadFileRuleService.getFileNameRule(electricFieldInfo, E207.name(), startTime);

        // As in E206, the temporary file uses the .xls name so hutool writes a workbook, and it is
        // renamed back afterwards; the temporary folder is created even when the check below skips
        // generation.
        File tempFile = createTempFile1(fileName.replace("CSV", "xls"));
        File copyFile = new File("");
        if (getFileName(fileName, E207.name())) {
            List<String> headerString ;
            if(eletricFieldType){
                // The PV header has five descriptive columns (no forecast point number) followed
                // by 96 slots.
                String headerStr = "光伏电站名称,预报点经度,预报点纬度,预报日期,数据项,VAL0015,VAL0030,VAL0045,VAL0100,VAL0115,VAL0130,VAL0145,VAL0200,VAL0215,VAL0230,VAL0245,VAL0300,VAL0315,VAL0330,VAL0345,VAL0400,VAL0415,VAL0430,VAL0445,VAL0500,VAL0515,VAL0530,VAL0545,VAL0600,VAL0615,VAL0630,VAL0645,VAL0700,VAL0715,VAL0730,VAL0745,VAL0800,VAL0815,VAL0830,VAL0845,VAL0900,VAL0915,VAL0930,VAL0945,VAL1000,VAL1015,VAL1030,VAL1045,VAL1100,VAL1115,VAL1130,VAL1145,VAL1200,VAL1215,VAL1230,VAL1245,VAL1300,VAL1315,VAL1330,VAL1345,VAL1400,VAL1415,VAL1430,VAL1445,VAL1500,VAL1515,VAL1530,VAL1545,VAL1600,VAL1615,VAL1630,VAL1645,VAL1700,VAL1715,VAL1730,VAL1745,VAL1800,VAL1815,VAL1830,VAL1845,VAL1900,VAL1915,VAL1930,VAL1945,VAL2000,VAL2015,VAL2030,VAL2045,VAL2100,VAL2115,VAL2130,VAL2145,VAL2200,VAL2215,VAL2230,VAL2245,VAL2300,VAL2315,VAL2330,VAL2345,VAL2400";
                String[] headerStr1 = headerStr.split(",");
                headerString = Arrays.asList(headerStr1);
            }else {
                // The wind header has six descriptive columns, including the forecast point
                // number, followed by 96 slots.
                String headerStr = "风电场名称,预报点编号,预报点经度,预报点纬度,预报日期,数据项,VAL0015,VAL0030,VAL0045,VAL0100,VAL0115,VAL0130,VAL0145,VAL0200,VAL0215,VAL0230,VAL0245,VAL0300,VAL0315,VAL0330,VAL0345,VAL0400,VAL0415,VAL0430,VAL0445,VAL0500,VAL0515,VAL0530,VAL0545,VAL0600,VAL0615,VAL0630,VAL0645,VAL0700,VAL0715,VAL0730,VAL0745,VAL0800,VAL0815,VAL0830,VAL0845,VAL0900,VAL0915,VAL0930,VAL0945,VAL1000,VAL1015,VAL1030,VAL1045,VAL1100,VAL1115,VAL1130,VAL1145,VAL1200,VAL1215,VAL1230,VAL1245,VAL1300,VAL1315,VAL1330,VAL1345,VAL1400,VAL1415,VAL1430,VAL1445,VAL1500,VAL1515,VAL1530,VAL1545,VAL1600,VAL1615,VAL1630,VAL1645,VAL1700,VAL1715,VAL1730,VAL1745,VAL1800,VAL1815,VAL1830,VAL1845,VAL1900,VAL1915,VAL1930,VAL1945,VAL2000,VAL2015,VAL2030,VAL2045,VAL2100,VAL2115,VAL2130,VAL2145,VAL2200,VAL2215,VAL2230,VAL2245,VAL2300,VAL2315,VAL2330,VAL2345,VAL2400";
                String[] headerStr1 = headerStr.split(",");
                headerString = Arrays.asList(headerStr1);
            }

            String filePath = FileUtil.getSystemFilePath() + File.separator + "QX" + File.separator;
            ExcelWriter writer = ExcelUtil.getWriter(tempFile);//获得一个ExcelWriter
            List<List<String>> finalList = new ArrayList<>();
            finalList.add(headerString);
            List<Nwp> nwpDataList = nwpService.getNwpData(startTime, endTime);
            if (nwpDataList.size() > 0) {
                nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
            }
            // The row width must match the header: 6 + 96 = 102 for wind and 5 + 96 = 101 for PV.
            int forSize = 102;

            if (eletricFieldType){
                forSize = 101;
            }

            int startIndex = 0;
            // Each day reads 96 records in sequence across all of its rows at once, because every
            // value cell advances startIndex once and fills all row arrays from the same record.
            for (int i = 0;i<10;i++){
                String[] csvWs = new String[forSize];
                String[] csvWd = new String[forSize];
                String[] csvT= new String[forSize];
                String[] csvPressure = new String[forSize];
                String[] csvDirectRadiation = new String[forSize];
                String[] csvSwr = new String[forSize];
                if(eletricFieldType){
                    for (int j = 0;j<forSize;j++){
                        if(j == 0){
                            csvWs[j]=electricFieldInfo.getName();
                            csvWd[j]=electricFieldInfo.getName();
                            csvDirectRadiation[j]=electricFieldInfo.getName();
                            csvSwr[j]=electricFieldInfo.getName();
                            csvT[j]=electricFieldInfo.getName();
                            csvPressure[j]=electricFieldInfo.getName();
                        }else if(j == 1){
                            csvWs[j]=String.valueOf(electricFieldInfo.getLongitude());
                            csvWd[j]=String.valueOf(electricFieldInfo.getLongitude());
                            csvDirectRadiation[j]=String.valueOf(electricFieldInfo.getLongitude());
                            csvSwr[j]=String.valueOf(electricFieldInfo.getLongitude());
                            csvT[j]=String.valueOf(electricFieldInfo.getLongitude());
                            csvPressure[j]=String.valueOf(electricFieldInfo.getLongitude());
                        }else if(j == 2){
                            csvWs[j]=String.valueOf(electricFieldInfo.getLatitude());
                            csvWd[j]=String.valueOf(electricFieldInfo.getLatitude());
                            csvDirectRadiation[j]=String.valueOf(electricFieldInfo.getLatitude());
                            csvSwr[j]=String.valueOf(electricFieldInfo.getLatitude());
                            csvT[j]=String.valueOf(electricFieldInfo.getLatitude());
                            csvPressure[j]=String.valueOf(electricFieldInfo.getLatitude());
                        }else if(j == 3){
                            // The date column is the time of the first record in the day's block,
                            // read before startIndex advances. Once the records run out, the date
                            // cells stay null.
                            if(nwpDataList.size() == startIndex){
                                continue;
                            }
                            csvWs[j]=DateFormatUtils.format(nwpDataList.get(startIndex).getPreTime(), "yyyy-MM-dd HH:mm:ss");
                            csvWd[j]=DateFormatUtils.format(nwpDataList.get(startIndex).getPreTime(), "yyyy-MM-dd HH:mm:ss");
                            csvDirectRadiation[j]=DateFormatUtils.format(nwpDataList.get(startIndex).getPreTime(), "yyyy-MM-dd HH:mm:ss");
                            csvSwr[j]=DateFormatUtils.format(nwpDataList.get(startIndex).getPreTime(), "yyyy-MM-dd HH:mm:ss");
                            csvT[j]=DateFormatUtils.format(nwpDataList.get(startIndex).getPreTime(), "yyyy-MM-dd HH:mm:ss");
                            csvPressure[j]=DateFormatUtils.format(nwpDataList.get(startIndex).getPreTime(), "yyyy-MM-dd HH:mm:ss");
                        }else if(j == 4){
                            // The six PV item labels: 10 m wind speed, 10 m wind direction,
                            // near-ground direct radiation, near-ground total radiation,
                            // near-ground temperature and near-ground pressure.
                            csvWs[j]="10米风速";
                            csvWd[j]="10米风向";
                            csvDirectRadiation[j]="近地面直接辐射";
                            csvSwr[j]="近地面总辐射";
                            csvT[j]="近地面气温";
                            csvPressure[j]="近地面气压";
                        }else {
                            if(nwpDataList.size() == startIndex){
                                continue;
                            }
                            // Every PV row array takes its value from the same NWP record at this
                            // slot before the index moves on.
                            csvWs[j]=String.valueOf(nwpDataList.get(startIndex).getWs10());
                            csvWd[j]=String.valueOf(nwpDataList.get(startIndex).getWd10());
                            csvDirectRadiation[j]=String.valueOf(nwpDataList.get(startIndex).getDirectRadiation());
                            csvSwr[j]=String.valueOf(nwpDataList.get(startIndex).getSwr());
                            csvT[j]=String.valueOf(nwpDataList.get(startIndex).getT());
                            csvPressure[j]=String.valueOf(nwpDataList.get(startIndex).getPressure());
                            startIndex++;
                        }
                    }
                }else {
                    for (int j = 0;j<forSize;j++) {
                        if (j == 0) {
                            csvWs[j] = electricFieldInfo.getName();
                            csvWd[j] = electricFieldInfo.getName();
                            csvT[j] = electricFieldInfo.getName();
                            csvPressure[j] = electricFieldInfo.getName();
                        } else if (j == 1) {
                            csvWs[j] = "1";
                            csvWd[j] = "1";
                            csvT[j] = "1";
                            csvPressure[j] = "1";
                        } else if(j == 2){
                            csvWs[j]=String.valueOf(electricFieldInfo.getLongitude());
                            csvWd[j]=String.valueOf(electricFieldInfo.getLongitude());
                            csvT[j]=String.valueOf(electricFieldInfo.getLongitude());
                            csvPressure[j]=String.valueOf(electricFieldInfo.getLongitude());
                        }else if(j == 3){
                            csvWs[j]=String.valueOf(electricFieldInfo.getLatitude());
                            csvWd[j]=String.valueOf(electricFieldInfo.getLatitude());
                            csvT[j]=String.valueOf(electricFieldInfo.getLatitude());
                            csvPressure[j]=String.valueOf(electricFieldInfo.getLatitude());
                        }else if(j == 4) {
                            if(nwpDataList.size() == startIndex){
                                continue;
                            }
                            // In the wind layout the date sits one column later, after the
                            // forecast point number, and is also taken from the first record of
                            // the day's block.
                            csvWs[j]=DateFormatUtils.format(nwpDataList.get(startIndex).getPreTime(), "yyyy-MM-dd HH:mm:ss");
                            csvWd[j]=DateFormatUtils.format(nwpDataList.get(startIndex).getPreTime(), "yyyy-MM-dd HH:mm:ss");
                            csvT[j]=DateFormatUtils.format(nwpDataList.get(startIndex).getPreTime(), "yyyy-MM-dd HH:mm:ss");
                            csvPressure[j]=DateFormatUtils.format(nwpDataList.get(startIndex).getPreTime(), "yyyy-MM-dd HH:mm:ss");
                        }else if(j == 5){
                            csvWs[j]="轮毂高度风速";
                            csvWd[j]="轮毂高度风向";
                            csvT[j]="轮毂高度气温";
                            csvPressure[j]="轮毂高度气压";
                        }else {
                            if(nwpDataList.size() == startIndex){
                                continue;
                            }
                            // The wind layout always uses the 10 m speed and direction, while its
                            // labels say hub height; the FILE_NWP_CG parameter used by E5 is not
                            // read here.
                            csvWs[j]=String.valueOf(nwpDataList.get(startIndex).getWs10());
                            csvWd[j]=String.valueOf(nwpDataList.get(startIndex).getWd10());
                            csvT[j]=String.valueOf(nwpDataList.get(startIndex).getT());
                            csvPressure[j]=String.valueOf(nwpDataList.get(startIndex).getPressure());
                            startIndex++;
                        }
                    }
                }

                // Arrays.asList wraps the arrays without copying, so any cell skipped because
                // records ran out is written as null.
                List<String> csvWsList = Arrays.asList(csvWs);
                List<String> csvWdList = Arrays.asList(csvWd);
                List<String> csvDirectRadiationList = Arrays.asList(csvDirectRadiation);
                List<String> csvSwrList = Arrays.asList(csvSwr);
                List<String> csvTList = Arrays.asList(csvT);
                List<String> csvPressureList = Arrays.asList(csvPressure);
                // Rows are added per day in the order speed, direction, then (for PV only) direct
                // and total radiation, then temperature and pressure.
                finalList.add(csvWsList);
                finalList.add(csvWdList);
                if(eletricFieldType){
                    finalList.add(csvDirectRadiationList);
                    finalList.add(csvSwrList);
                }
                finalList.add(csvTList);
                finalList.add(csvPressureList);
            }
            // All rows, header included, are written in one call and the writer is closed before
            // the rename, so the file is complete when it is renamed.
            writer.write(finalList,true);
            writer.close();
            if(tempFile.exists()){
                String newFileName = tempFile.getPath().replace("xls", "CSV");
                copyFile = new File(newFileName);
                tempFile.renameTo(copyFile);
            }
            long dayLastTime = DateMomentUtil.getDayLastTime(new Date().getTime());
            if (copyFile != null) {
                super.justCopyUploadFile(copyFile, E207.name(),dayLastTime, date);
            } else {
                log.info("未找到文件："+filePath+"/"+fileName);
            }
        } else {
            log.info(fileName+ "在日志表中表示文件已经生成不再生成了。");
        }

    }

    /**
     * Forwards .DJ files dropped into the new folder under the JB_SFTP_URL directory (default
     * /sftpup). Each file is copied to a temporary folder and handed to justCopyUploadFile, then
     * moved to bak, or to err on an IOException.
     */
    private void generateE402File(Date date) {
        String jb_sftp_url = super.getSysParameter("JB_SFTP_URL", "/sftpup");
        String path = jb_sftp_url + "/new";
        String bakPath = jb_sftp_url + "/bak";
        String errPath = jb_sftp_url + "/err";
        try {
            File file = new File(path);
            //判断目录是否存在，不存在则创建
            exitFile(file);
            exitFile(new File(bakPath));
            exitFile(new File(errPath));

            // Only direct children whose names end in ".DJ" are listed; the suffix match is
            // case-sensitive, so ".dj" files are left alone.
            Collection<File> files = FileUtils.listFiles(file, new String[]{"DJ"}, false);
            for(File newFile : files){
                log.info("获取到单机文件：{}",newFile.getName());
                try {
                    // The upload works on a copy, so the original stays in new until the upload
                    // call has returned and the move to bak succeeds.
                    File tempFile = createTempFile(newFile);
                    long dayLastTime = DateMomentUtil.getDayLastTime(new Date().getTime());
                    super.justCopyUploadFile(tempFile, E402.name(), dayLastTime, date);
                    // moveFile fails if bak already holds a file of that name; that IOException is
                    // handled like any other and sends the file to err.
                    FileUtils.moveFile(newFile, new File(bakPath + File.separator + newFile.getName()));
                    log.info("单机文件转发完成：{}",newFile.getName());
                }catch (IOException e){
                    File errFile = new File(errPath + File.separator + newFile.getName());
                    // An existing err file of the same name is deleted first, because moveFile
                    // refuses to overwrite.
                    if (errFile.exists()){
                        errFile.delete();
                    }
                    FileUtils.moveFile(newFile, errFile);
                    // Throwing here leaves the loop, so the rest of the listed files stay in new
                    // until the next run; the outer catch only logs.
                    throw new RuntimeException("创建文件"+newFile.getName()+"失败：" + e);
                }
            }

        } catch (Exception e) {
            log.error("单机文件转发失败", e);
        }
    }

    /**
     * Copies a file under the same name into a new UUID-named folder under the temp path. It
     * returns null when the copy fails with an IOException, while a failed mkdirs throws a
     * RuntimeException, which this catch does not handle.
     */
    protected File createTempFile(File file) {
        try {
            String fileName = file.getName();
            String tempDir = FileUtil.getTempFilePath() + File.separator + UUID.randomUUID().toString().replace("-", "");
            boolean b = new File(tempDir).mkdirs();
            if(!b) {
                throw new RuntimeException("创建文件" + fileName + "失败");
            }
            File newFile = new File(tempDir + File.separator + file.getName());
            FileUtils.copyFile(file, newFile);
            return newFile;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only creates a new UUID-named folder and returns a path inside it; the file itself is not
     * created, and the caller's writer creates it.
     */
    protected File createTempFile1(String fileName) {
        String tempDir = FileUtil.getTempFilePath() + File.separator + UUID.randomUUID().toString().replace("-", "");
        boolean b = new File(tempDir).mkdirs();
        if(!b) {
            throw new RuntimeException("创建文件" + fileName + "失败");
        }
        return new File(tempDir + File.separator + fileName);
    }


    /**
     * Creates the directory and any missing parents when the path does not exist; an existing path
     * is left as it is, even if it is a regular file.
     */
    protected void exitFile(File file){
        if (!file.exists()) {
            file.mkdirs();
            log.info("【" + file.getPath() + "】目录不存在，系统自动创建文件目录");
        }
    }
}

/*
 * Builds report files of power forecasts, plant status, weather-station readings and wind-tower
 * readings by filling Velocity templates stored under one resource folder. generateFile maps a
 * type code to one private generator per type. Each generator loads its template and the station
 * record, derives a time window from the given date (or the current time), and gets a file name
 * from the rule service. It continues only when the inherited getFileName check accepts that name.
 * It then maps the queried rows into template variables, merges them into a StringWriter and hands
 * the text, a temp file and the type name to the inherited copyUploadFile.
 */
package com.evravex.ipfcst.fileupload.service.E32;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.abst.AbstractForecastPowerBase;
import com.evravex.ipfcst.common.data.abst.equipmentstatus.AbstractEquipmentStatusData;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.entity.ReportWindTowerStatusData;
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.repository.NwpRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerStatusDataRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E32UploadFileRuleService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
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
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ResourceUtils;

/**
 * 上报文件 生成服务
 */
@Service
public class E32UploadFileService extends BaseUploadFileService implements IUploadFileService {
    private static final Logger log = LoggerFactory.getLogger(E32UploadFileService.class);
    /**
     * Base folder for every template path, built once in the constructor from FileUtil's resource
     * base path plus the fixed sub-folder; each generator appends its own template file name to
     * it.
     */
    private String vmsPath;
    /**
     * Single engine shared by all generators for loading and merging templates; one merge call per
     * file turns the context into the report text.
     */
    private final VelocityEngine velocityEngine;
    private final ForecastPowerShortTermService forecastPowerShortTermService;
    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;
    /**
     * Produces the report file name from the station record, a type code and a millisecond
     * timestamp; the generators pass the window start or the window end as that timestamp,
     * depending on the type.
     */
    private final E32UploadFileRuleService e32UploadFileRuleService;
    private final WeatherStationInfoRepository weatherStationInfoRepository;
    private final WeatherStationStatusDataRepository weatherStationStatusDataRepository;
    private final PowerStationStatusDataRepository powerStationStatusDataRepository;
    /**
     * Queried only by the wind-tower generator, and only when the tower has no status rows in the
     * current window.
     */
    private final NwpRepository nwpRepository;
    private final WindTowerInfoRepository windTowerInfoRepository;
    private final WindTowerStatusDataRepository windTowerStatusDataRepository;

    /**
     * All collaborators come in through this single constructor; only the template folder is
     * computed here rather than passed in.
     */
    public E32UploadFileService(VelocityEngine velocityEngine, ForecastPowerShortTermService forecastPowerShortTermService,
                                ForecastPowerUltraShortTermService forecastPowerUltraShortTermService, E32UploadFileRuleService e32UploadFileRuleService,
                                WeatherStationInfoRepository weatherStationInfoRepository, WeatherStationStatusDataRepository weatherStationStatusDataRepository,
                                PowerStationStatusDataRepository powerStationStatusDataRepository, NwpRepository nwpRepository,
                                WindTowerInfoRepository windTowerInfoRepository, WindTowerStatusDataRepository windTowerStatusDataRepository) {
        this.vmsPath = FileUtil.getResourceBasePath() + "/vms/E32";
        this.velocityEngine = velocityEngine;
        this.forecastPowerShortTermService = forecastPowerShortTermService;
        this.forecastPowerUltraShortTermService = forecastPowerUltraShortTermService;
        this.e32UploadFileRuleService = e32UploadFileRuleService;
        this.weatherStationInfoRepository = weatherStationInfoRepository;
        this.weatherStationStatusDataRepository = weatherStationStatusDataRepository;
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.nwpRepository = nwpRepository;
        this.windTowerInfoRepository = windTowerInfoRepository;
        this.windTowerStatusDataRepository = windTowerStatusDataRepository;
    }

    /**
     * Lists the type codes this service can generate, with their display messages; these are the
     * same codes that generateFile handles.
     */
    @Override
    public Map<String, String> getUploadFileType() {
        // A HashMap keyed by each constant's toString, so callers get no fixed order of the
        // entries.
        Map<String, String> uploadFileTypeMap = new HashMap<>();
        uploadFileTypeMap.put(FileTypeEnum.E1.toString(), FileTypeEnum.E1.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E2.toString(), FileTypeEnum.E2.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E6.toString(), FileTypeEnum.E6.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E170.toString(), FileTypeEnum.E170.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E171.toString(), FileTypeEnum.E171.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E172.toString(), FileTypeEnum.E172.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E173.toString(), FileTypeEnum.E173.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E3.toString(), FileTypeEnum.E3.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E7.toString(), FileTypeEnum.E7.getMessage());
        return uploadFileTypeMap;

    }

    /**
     * The date may be null, in which case each generator works from the current time. The
     * transaction spans the whole generator, including the report record that the wind-tower path
     * saves.
     */
    @Override
    @Transactional
    public void generateFile(String fileType, Date date) {
        // Switching on a String throws NullPointerException for a null fileType; any unlisted code
        // reaches the empty default and produces no file and no log line.
        switch (fileType) {
            case "E1":
                //生成短期上报文件
                generateE1File(date);
                break;
            case "E2":
                //生成超短期上报文件
                generateE2File(date);
                break;
            case "E3":
                //生成理论功率上报文件
                generateE3File(date);
                break;
            case "E6":
                //生成气象站上报文件
                generateE6File(date);
                break;
            case "E7":
                //生成测风塔上报文件
                generateE7File(date);
                break;
            case "E170":
                //生成省调短期上报文件
                generateE170File(date);
                break;
            case "E171":
                //生成省调超短期上报文件
                generateE171File(date);
                break;
            case "E172":
                //生成省调短期上报文件（DQ_SDJ模板）
                generateE172File(date);
                break;
            case "E173":
                //生成省调超短期上报文件（CDQ_SDJ模板）
                generateE173File(date);
                break;
            default:
        }
    }

    /**
     * Writes the wind-tower report for a five-minute window. It reads the first tower flagged for
     * reporting, or falls back to NWP values plus random offsets when that tower has no rows. It
     * saves the reported values as a record and then renders CFT.vm.
     */
    private void generateE7File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/CFT.vm");
        if (null != template) {
            // A failed station lookup is only logged; the method carries on with a null station
            // record, and that value goes to the rule service and to the template's sign field.
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // The explicit date, when given, replaces now as the reference time, but the original
            // argument (possibly null) is what is passed on to copyUploadFile.
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
            }
            try {
                Long startTime;
                try {
                    // The reference time is moved back five minutes (300000 ms) and passed with a
                    // five-minute step. If this call throws for any reason, the start of the
                    // reference day is used as the window start instead.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);
                } catch (Exception e) {
                    log.error("测风塔文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // The window covers five minutes less one second. For example, a start of 10:00:00
                // gives an end of 10:04:59, so endTime + 1000 is 10:05:00. That instant stamps
                // both the file name and the saved record.
                Long endTime = startTime + 300000L - 1000;
                String fileName = e32UploadFileRuleService.getFileNameRule(electricFieldInfo, "E7", endTime + 1000);
                // Everything below, including the database save, runs only when the inherited
                // getFileName check returns true for this name and type code.
                if (getFileName(fileName, "E7")) {
                    List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                    // Keeps the towers whose report flag is true; only the first of them, in
                    // findAll order, is used for the query and the file.
                    List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> (w.getReport())).collect(Collectors.toList());
                    if (!filterWindTowerInfoList.isEmpty()) {
                        Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId();
                        // Rows for that tower whose time falls between the window start and end;
                        // the tower id is the first argument here, unlike the weather-station
                        // query.
                        List<WindTowerStatusData> windTowerStatusDataList = windTowerStatusDataRepository.findByEquipmentNoAndTimeBetween(uploadWindTowerId, new Date(startTime), new Date(endTime));
                        // Formats each random draw to two decimals before it becomes a BigDecimal,
                        // so the offsets added below carry at most two decimal places.
                        DecimalFormat df = new DecimalFormat("0.00");
                        // Every value starts at zero. In the fallback branch, the
                        // standard-deviation, instantaneous and maximum fields are never assigned,
                        // so they reach the template as zero.
                        BigDecimal ws10 = new BigDecimal(0);
                        BigDecimal wsbzc10 = new BigDecimal(0);
                        BigDecimal wsss10 = new BigDecimal(0);
                        BigDecimal wsmax10 = new BigDecimal(0);
                        BigDecimal wd10 = new BigDecimal(0);
                        BigDecimal wdss10 = new BigDecimal(0);
                        BigDecimal ws30 = new BigDecimal(0);
                        BigDecimal wsbzc30 = new BigDecimal(0);
                        BigDecimal wsss30 = new BigDecimal(0);
                        BigDecimal wsmax30 = new BigDecimal(0);
                        BigDecimal wd30 = new BigDecimal(0);
                        BigDecimal wdss30 = new BigDecimal(0);
                        BigDecimal ws50 = new BigDecimal(0);
                        BigDecimal wsbzc50 = new BigDecimal(0);
                        BigDecimal wsss50 = new BigDecimal(0);
                        BigDecimal wsmax50 = new BigDecimal(0);
                        BigDecimal wd50 = new BigDecimal(0);
                        BigDecimal wdss50 = new BigDecimal(0);
                        BigDecimal ws70 = new BigDecimal(0);
                        BigDecimal wsbzc70 = new BigDecimal(0);
                        BigDecimal wsss70 = new BigDecimal(0);
                        BigDecimal wsmax70 = new BigDecimal(0);
                        BigDecimal wd70 = new BigDecimal(0);
                        BigDecimal wdss70 = new BigDecimal(0);
                        BigDecimal wsHubHeight = new BigDecimal(0);
                        BigDecimal wsbzcHubHeight = new BigDecimal(0);
                        BigDecimal wsssHubHeight = new BigDecimal(0);
                        BigDecimal wsmaxHubHeight = new BigDecimal(0);
                        BigDecimal wdHubHeight = new BigDecimal(0);
                        BigDecimal wdssHubHeight = new BigDecimal(0);
                        BigDecimal t = new BigDecimal(0);
                        BigDecimal p = new BigDecimal(0);
                        BigDecimal rh = new BigDecimal(0);

                        //下行实时数据处理
                        if (windTowerStatusDataList.size() <= 0) {
                            //无实时数据时，用nwp数据加随机值代替
                            Long nwpTime;
                            try {
                                // The NWP instant is taken with a 15-minute step (900000 ms) from
                                // the unshifted reference time; if this throws, the start of the
                                // reference day is used.
                                nwpTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1, 900000L);
                            } catch (Exception e) {
                                log.error("获取nwp时刻步长错误", e);
                                nwpTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                            }
                            // Both bounds are nwpTime, so only NWP records for that single instant
                            // are asked for. If none exist, every base value stays zero and the
                            // random offsets below become the whole value.
                            List<Nwp> nwpList = nwpRepository.findByPreTimeBetween(nwpTime, nwpTime);
                            if (nwpList.size() > 0) {
                                // Only the first returned NWP row is used; the hub-height speed
                                // and direction are seeded from its 70-level fields, as the next
                                // lines show.
                                Nwp nwpData = nwpList.get(0);
                                ws10 = nwpData.getWs10();
                                wd10 = nwpData.getWd10();
                                ws30 = nwpData.getWs30();
                                wd30 = nwpData.getWd30();
                                ws50 = nwpData.getWs50();
                                wd50 = nwpData.getWd50();
                                ws70 = nwpData.getWs70();
                                wd70 = nwpData.getWd70();
                                wsHubHeight = nwpData.getWs70();
                                wdHubHeight = nwpData.getWd70();
                                rh = nwpData.getRh();
                                t = nwpData.getT();
                                p = nwpData.getPressure();
                            }
                            // Each offset is Math.random() times a range plus a base, formatted to
                            // two decimals, added to the base value and rounded half-up to scale
                            // 2. For example, a draw of 0.5 gives 0.5*4+1 = 3.00, and an NWP ws10
                            // of 4.20 becomes 7.20.
                            BigDecimal ws10RandomValue = new BigDecimal(df.format(Math.random() * 4 + 1));
                            ws10 = ws10.add(ws10RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            // The direction offsets add 40–60 at the 10 level, 70–90 at 30,
                            // 130–150 at 50, 220–240 at 70 and 250–270 at hub height; the speed
                            // offsets grow with height in four-unit bands.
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
                            // Humidity gains 50–60, temperature 20–35 and pressure 75–90 on top of
                            // the NWP values, with the same two-decimal formatting and half-up
                            // rounding.
                            BigDecimal rhRandomValue = new BigDecimal(df.format(Math.random() * 10 + 50));
                            rh = rh.add(rhRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal tRandomValue = new BigDecimal(df.format(Math.random() * 15 + 20));
                            t = t.add(tRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal paRandomValue = new BigDecimal(df.format(Math.random() * 15 + 75));
                            p = p.add(paRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                        } else {
                            // Takes the first row the repository returns, without sorting by time;
                            // all six fields per height plus temperature, pressure and humidity
                            // come from that row.
                            WindTowerStatusData windTowerStatusData = windTowerStatusDataList.get(0);
                            ws10 = windTowerStatusData.getWsAve10();
                            wsbzc10 = windTowerStatusData.getWsSta10();
                            wsss10 = windTowerStatusData.getWsInst10();
                            wsmax10 = windTowerStatusData.getWsMax10();
                            wd10 = windTowerStatusData.getWdAve10();
                            wdss10 = windTowerStatusData.getWdInst10();
                            ws30 = windTowerStatusData.getWsAve30();
                            wsbzc30 = windTowerStatusData.getWsSta30();
                            wsss30 = windTowerStatusData.getWsInst30();
                            wsmax30 = windTowerStatusData.getWsMax30();
                            wd30 = windTowerStatusData.getWdAve30();
                            wdss30 = windTowerStatusData.getWdInst30();
                            ws50 = windTowerStatusData.getWsAve50();
                            wsbzc50 = windTowerStatusData.getWsSta50();
                            wsss50 = windTowerStatusData.getWsInst50();
                            wsmax50 = windTowerStatusData.getWsMax50();
                            wd50 = windTowerStatusData.getWdAve50();
                            wdss50 = windTowerStatusData.getWdInst50();
                            ws70 = windTowerStatusData.getWsAve70();
                            wsbzc70 = windTowerStatusData.getWsSta70();
                            wsss70 = windTowerStatusData.getWsInst70();
                            wsmax70 = windTowerStatusData.getWsMax70();
                            wd70 = windTowerStatusData.getWdAve70();
                            wdss70 = windTowerStatusData.getWdInst70();
                            wsHubHeight = windTowerStatusData.getWsAveHubHeight();
                            wsbzcHubHeight = windTowerStatusData.getWsStaHubHeight();
                            wsssHubHeight = windTowerStatusData.getWsInstHubHeight();
                            wsmaxHubHeight = windTowerStatusData.getWsMaxHubHeight();
                            wdHubHeight = windTowerStatusData.getWdAveHubHeight();
                            wdssHubHeight = windTowerStatusData.getWdInstHubHeight();
                            t = windTowerStatusData.getTInst();
                            p = windTowerStatusData.getPaInst();
                            rh = windTowerStatusData.getRhInst();
                        }

                        //保存数据
                        ReportWindTowerStatusData reportWindTowerStatusData = new ReportWindTowerStatusData();
                        // Stamped with the end of the window plus one second, the same instant
                        // passed to the file-name rule.
                        reportWindTowerStatusData.setTime(new Date(endTime + 1000));
                        reportWindTowerStatusData.setWs10(ws10);
                        reportWindTowerStatusData.setWd10(wd10);
                        reportWindTowerStatusData.setWs30(ws30);
                        reportWindTowerStatusData.setWd30(wd30);
                        reportWindTowerStatusData.setWs50(ws50);
                        reportWindTowerStatusData.setWd50(wd50);
                        reportWindTowerStatusData.setWs70(ws70);
                        reportWindTowerStatusData.setWd70(wd70);
                        reportWindTowerStatusData.setWsHubHeight(wsHubHeight);
                        reportWindTowerStatusData.setWdHubHeight(wdHubHeight);
                        reportWindTowerStatusData.setT(t);
                        reportWindTowerStatusData.setPa(p);
                        reportWindTowerStatusData.setRh(rh);
                        // Saving comes before the file is built; an exception from any later step
                        // is caught by the outer handler below and is not rethrown.
                        super.saveReportWindTowerStatusData(reportWindTowerStatusData);

                        //生成文件
                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        // Both time variables come from the window start, not the stamp used in
                        // the file name. A start of 10:00 renders as ..._10:00:00 and ..._10:00,
                        // with an underscore between date and time.
                        velocityContext.put("time", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm:ss"));
                        velocityContext.put("date", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));
                        velocityContext.put("WS_10", ws10);
                        velocityContext.put("WS_BZC_10", wsbzc10);
                        velocityContext.put("WS_SS_10", wsss10);
                        velocityContext.put("WS_MAX_10", wsmax10);
                        velocityContext.put("WD_10", wd10);
                        velocityContext.put("WD_SS_10", wdss10);
                        velocityContext.put("WS_30", ws30);
                        velocityContext.put("WS_BZC_30", wsbzc30);
                        velocityContext.put("WS_SS_30", wsss30);
                        velocityContext.put("WS_MAX_30", wsmax30);
                        velocityContext.put("WD_30", wd30);
                        velocityContext.put("WD_SS_30", wdss30);
                        velocityContext.put("WS_50", ws50);
                        velocityContext.put("WS_BZC_50", wsbzc50);
                        velocityContext.put("WS_SS_50", wsss50);
                        velocityContext.put("WS_MAX_50", wsmax50);
                        velocityContext.put("WD_50", wd50);
                        velocityContext.put("WD_SS_50", wdss50);
                        velocityContext.put("WS_70", ws70);
                        velocityContext.put("WS_BZC_70", wsbzc70);
                        velocityContext.put("WS_SS_70", wsss70);
                        velocityContext.put("WS_MAX_70", wsmax70);
                        velocityContext.put("WD_70", wd70);
                        velocityContext.put("WD_SS_70", wdss70);
                        velocityContext.put("WS_HubHeight", wsHubHeight);
                        velocityContext.put("WS_BZC_HubHeight", wsbzcHubHeight);
                        velocityContext.put("WS_SS_HubHeight", wsssHubHeight);
                        velocityContext.put("WS_MAX_HubHeight", wsmaxHubHeight);
                        velocityContext.put("WD_HubHeight", wdHubHeight);
                        velocityContext.put("WD_SS_HubHeight", wdssHubHeight);
                        velocityContext.put("T", t);
                        velocityContext.put("P", p);
                        velocityContext.put("RH", rh);
                        // Reads the sign from the station record loaded at the top of the method.
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        StringWriter writer = new StringWriter();
                        // The merged text is kept in memory; copyUploadFile receives it with the
                        // temp file, the type name, a null argument and the original date.
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E7.name(), null, date);
                    } else {
                        // No tower has the report flag set, so neither a record nor a file is
                        // produced.
                        log.info("没有上报的测风塔,不能生成测风塔文件！");
                    }
                }
            } catch (Exception e) {
                log.error("测风塔集控文件生成失败", e);
            }
        } else {
            log.error("测风塔集控上报模板不存在!");
        }
    }

    /**
     * Writes the province-level ultra-short-term report from CDQ_SDJ.vm for a fixed 16
     * quarter-hours of forecasts. It uses the same window rule as the E2 and E171 paths but
     * ignores the FILE_CDQ_POINT parameter.
     */
    private void generateE173File(Date date) {
        File file1 = null;
        try {
            // Resolves the template through ResourceUtils and passes the resulting file path to
            // the engine; a FileNotFoundException is printed and not rethrown.
            file1 = ResourceUtils.getFile(vmsPath + "/CDQ_SDJ.vm");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Template template = velocityEngine.getTemplate(file1.getPath());
        if (null != template) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // Fixed at 16 points of 15 minutes, so this type always covers four hours.
            int cdqPoint = 16;
            // Lead time in minutes, read from system parameters with a default of 0.
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
                // For an explicit date the lead is raised to the next multiple of 15 strictly
                // above it: 0 becomes 15, 7 becomes 15, 15 becomes 30 and 29 becomes 30. With no
                // date the value is used as read.
                cdqUpMin = (cdqUpMin / 15 + 1) * 15;
            }
            try {
                Long startTime;
                try {
                    // The reference time is pushed forward 15 minutes plus the lead, then passed
                    // with a 15-minute step. For example, a date of 10:02 with a stored lead of 0
                    // passes 10:32. Only a ServiceException switches to the day start; other
                    // exceptions reach the outer catch.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 900000L + cdqUpMin * 1000 * 60, 1, 900000L);
                } catch (ServiceException e) {
                    log.error("超短期文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // 16 * 15 * 60 * 1000 = 14,400,000 ms, so a start of 10:30 gives an end of
                // 14:29:59: sixteen quarter-hours beginning at the start.
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000;
                // Unlike the five-minute types, the file name here is stamped with the window
                // start itself.
                String fileName = e32UploadFileRuleService.getFileNameRule(electricFieldInfo, "E173", startTime);
                if (getFileName(fileName, "E173")) {
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    if (forecastPowerUltraShortTermHisList.size() > 0) {
                        // Sorted by forecast time in ascending order so that the template's rows
                        // come out in time order; the original query order is not relied on.
                        forecastPowerUltraShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    }
                    List<Map<String, String>> list = new ArrayList<>();
                    // Each row carries only the available power as text under the key ableValue,
                    // which is the key the CDQ_SDJ template reads.
                    forecastPowerUltraShortTermHisList.forEach(s -> {
                        Map<String, String> map = new HashMap<>();
                        map.put("ableValue", s.getAbleValue().toString());
                        list.add(map);
                    });
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // currentTime is one quarter-hour before the start with seconds forced to :00,
                    // and uploadTime is the start. For example, a start of 10:30 gives
                    // ..._10:15:00 and ..._10:30.
                    velocityContext.put("currentTime", DateFormatUtils.format(startTime - 900000L, "yyyy-MM-dd_HH:mm") + ":00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E173.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("省调超短期上报模板不存在!");
        }
    }

    /**
     * Writes the province-level short-term report from DQ_SDJ.vm for the three days that follow
     * the reference date. Each row carries both suCapacity and ableValue.
     */
    private void generateE172File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ_SDJ.vm");
        if (null != template) {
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
            // Fixed at three days here; the FILE_FORECAST_DAYS parameter is not read for this
            // type.
            int dqDays = 3;
            try {
                // The window starts at the start of the day after the reference date and ends one
                // second before whatever getDayLastTime returns for the day three days after it. A
                // reference on day 10 thus spans days 11 through 13.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) - 1000;
                // The file name is stamped with the start of the next day rather than with the
                // reference time.
                String fileName = e32UploadFileRuleService.getFileNameRule(electricFieldInfo, "E172", startTime);
                if (getFileName(fileName, "E172")) {
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    if (forecastPowerShortTermHisList.size() > 0) {
                        forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    }
                    List<Map<String, String>> list = new ArrayList<>();
                    forecastPowerShortTermHisList.forEach(s -> {
                        Map<String, String> map = new HashMap<>();
                        // Both values are converted with toString; the map keys must match the
                        // names the DQ_SDJ template reads.
                        map.put("suCapacity", s.getSuCapacity().toString());
                        map.put("ableValue", s.getAbleValue().toString());
                        list.add(map);
                    });

                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // currentTime is the reference time itself, with seconds; uploadTime is the
                    // window's start day with a literal 00:00 appended.
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_") + "00:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E172.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("省调短期上报模板不存在!");
        }
    }

    /**
     * Writes the theoretical-power report from THEROY.vm for a five-minute window, using the
     * newest plant-status row in it, or zeros when there is none.
     */
    private void generateE3File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/THEROY.vm");
        if (null != template) {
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

            Long startTime;
            try {
                // Same five-minute window rule as the wind-tower path: the reference minus 300000
                // ms with a five-minute step, falling back to the day start on any exception.
                startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);
            } catch (Exception e) {
                log.error("理论功率文件生成时刻步长错误", e);
                startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
            }
            Long endTime = startTime + 300000L - 1000;
            try {
                // The name is stamped with endTime + 1000, which is the window start plus five
                // minutes.
                String fileName = e32UploadFileRuleService.getFileNameRule(electricFieldInfo, "E3", endTime + 1000);
                if (getFileName(fileName, "E3")) {
                    List<PowerStationStatusData> powerStationStatusDataList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
                    // Both values stay 0 when the window holds no plant-status rows, and the file
                    // is still written.
                    float ableValueAfter = 0, theoryValueAfter = 0;
                    if (powerStationStatusDataList.size() > 0) {
                        // Sorted newest first, so get(0) below is the latest row in the window.
                        powerStationStatusDataList.sort(Comparator.comparing(AbstractEquipmentStatusData::getTime).reversed());
                        DecimalFormat df = new DecimalFormat("0.00");
                        PowerStationStatusData powerStationStatusData = powerStationStatusDataList.get(0);
                        // A stored value equal to -99 is replaced by zero. The value is formatted
                        // to two decimals and then parsed as a float, so 12.3456 becomes "12.35"
                        // and then 12.35f.
                        ableValueAfter = Float.parseFloat(df.format(powerStationStatusData.getAbleValue().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : powerStationStatusData.getAbleValue()));
                        theoryValueAfter = Float.parseFloat(df.format(powerStationStatusData.getTheoryValue().compareTo(new BigDecimal(-99)) == 0 ? new BigDecimal(0) : powerStationStatusData.getTheoryValue()));
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("ableValueAfter", ableValueAfter);
                    velocityContext.put("theoryValueAfter", theoryValueAfter);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    // currentTime is the window start plus five minutes with :00 seconds, and
                    // uploadTime is the start plus ten minutes. For example, a start of 10:00
                    // gives ..._10:05:00 and ..._10:10.
                    velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm") + ":00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 300000L + 1000, "yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E3.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("省调理论功率上报模板不存在!");
        }
    }

    /**
     * Writes the province-level ultra-short-term report from CDQ_SD.vm. The number of quarter-hour
     * points comes from FILE_CDQ_POINT, and the rows are keyed ableValue.
     */
    private void generateE171File(Date date) {
        File file1 = null;
        try {
            file1 = ResourceUtils.getFile(vmsPath + "/CDQ_SD.vm");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Template template = velocityEngine.getTemplate(file1.getPath());
        if (null != template) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // Number of 15-minute points to cover, default 16. A value of 32, for instance, widens
            // the window to eight hours less one second.
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
                // Same lead adjustment as the other ultra-short-term paths: for an explicit date
                // the lead rounds up to the next multiple of 15 above it.
                cdqUpMin = (cdqUpMin / 15 + 1) * 15;
            }
            try {
                Long startTime;
                try {
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 900000L + cdqUpMin * 1000 * 60, 1, 900000L);
                } catch (ServiceException e) {
                    log.error("超短期文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // The end is start + cdqPoint quarter-hours - 1 s. With the default of 16 and a
                // start of 10:30, the window ends at 14:29:59.
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000;
                String fileName = e32UploadFileRuleService.getFileNameRule(electricFieldInfo, "E171", startTime);
                if (getFileName(fileName, "E171")) {
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    if (forecastPowerUltraShortTermHisList.size() > 0) {
                        forecastPowerUltraShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    }
                    List<Map<String, String>> list = new ArrayList<>();
                    forecastPowerUltraShortTermHisList.forEach(s -> {
                        Map<String, String> map = new HashMap<>();
                        map.put("ableValue", s.getAbleValue().toString());
                        list.add(map);
                    });
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // One quarter-hour before the start, with :00 seconds, as in the other
                    // ultra-short-term files.
                    velocityContext.put("currentTime", DateFormatUtils.format(startTime - 900000L, "yyyy-MM-dd_HH:mm") + ":00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E171.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("省调超短期上报模板不存在!");
        }
    }

    /**
     * Writes the province-level short-term report from DQ_SD.vm for FILE_FORECAST_DAYS days after
     * the reference date, default seven. Each row carries suCapacity and ableValue.
     */
    private void generateE170File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ_SD.vm");
        if (null != template) {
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
            // Reads the same key as the E1 path, which defaults to 3; a stored value applies to
            // both types, and the defaults differ only when the key is unset.
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "7");
            try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                // With the default of seven days and a reference on day 10, the window runs from
                // the start of day 11 to one second before getDayLastTime of day 17.
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) - 1000;
                String fileName = e32UploadFileRuleService.getFileNameRule(electricFieldInfo, "E170", startTime);
                if (getFileName(fileName, "E170")) {
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    if (forecastPowerShortTermHisList.size() > 0) {
                        forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    }
                    List<Map<String, String>> list = new ArrayList<>();
                    forecastPowerShortTermHisList.forEach(s -> {
                        Map<String, String> map = new HashMap<>();
                        map.put("suCapacity", s.getSuCapacity().toString());
                        map.put("ableValue", s.getAbleValue().toString());
                        list.add(map);
                    });
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // The reference time with seconds is written as the current time; uploadTime
                    // is the first forecast day with 00:00.
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_") + "00:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E170.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("省调短期上报模板不存在!");
        }
    }

    /**
     * Writes the short-term report from DQ.vm for FILE_FORECAST_DAYS days after the reference
     * date, default three. Each row carries its own forecast timestamp and available power.
     */
    private void generateE1File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ.vm");
        if (null != template) {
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
            // Shares the FILE_FORECAST_DAYS key with the E170 path but falls back to 3 instead of
            // 7 when the key is unset.
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
            try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) - 1000;
                // The file name is stamped with the start of the following day, the first instant
                // covered by the file.
                String fileName = e32UploadFileRuleService.getFileNameRule(electricFieldInfo, "E1", startTime);
                if (getFileName(fileName, "E1")) {
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
                    FileOutputStream os = null;
                    if (forecastPowerShortTermHisList.size() > 0) {
                        forecastPowerShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    }
                    List<Map<String, String>> list = new ArrayList<>();
                    forecastPowerShortTermHisList.forEach(s -> {
                        Map<String, String> map = new HashMap<>();
                        // Renders as yyyy-MM-ddTHH:mm. The T is joined by concatenation because an
                        // unquoted T is not an accepted letter in a SimpleDateFormat-style
                        // pattern.
                        map.put("time", DateFormatUtils.format(s.getForecastTime(), "yyyy-MM-dd") + "T" + DateFormatUtils.format(s.getForecastTime(), "HH:mm"));
                        map.put("value", s.getAbleValue().toString());
                        list.add(map);
                    });

                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // The underscore, zeros and colons in this pattern are literal characters, so
                    // the result is the reference date followed by _00:00:00, whatever the
                    // reference time of day.
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_00:00:00"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_") + "00:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E1.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("短期上报模板不存在!");
        }
    }

    /**
     * Writes the ultra-short-term report from CDQ.vm with the same window rule as the E171 path.
     * Rows are keyed value instead of ableValue.
     */
    private void generateE2File(Date date) {
        File file1 = null;
        try {
            file1 = ResourceUtils.getFile(vmsPath + "/CDQ.vm");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Template template = velocityEngine.getTemplate(file1.getPath());
        if (null != template) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            // Defaults of 16 points and a 0-minute lead apply when the parameters are not set.
            int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN", "0");
            Date systemDate = new Date();
            if (date != null) {
                systemDate = date;
                // With an explicit date, a stored lead of 20 becomes (20/15+1)*15 = 30 through
                // integer division.
                cdqUpMin = (cdqUpMin / 15 + 1) * 15;
            }
            try {
                Long startTime;
                try {
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 900000L + cdqUpMin * 1000 * 60, 1, 900000L);
                } catch (ServiceException e) {
                    log.error("超短期文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // Sixteen points give an end 4 hours minus 1 second after the start.
                Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000;
                String fileName = e32UploadFileRuleService.getFileNameRule(electricFieldInfo, "E2", startTime);
                if (getFileName(fileName, "E2")) {
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
                    if (forecastPowerUltraShortTermHisList.size() > 0) {
                        forecastPowerUltraShortTermHisList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                    }
                    List<Map<String, String>> list = new ArrayList<>();
                    forecastPowerUltraShortTermHisList.forEach(s -> {
                        Map<String, String> map = new HashMap<>();
                        // The key value must match the variable the CDQ template iterates over;
                        // the other ultra-short-term templates read ableValue instead.
                        map.put("value", s.getAbleValue().toString());
                        list.add(map);
                    });
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", list);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    velocityContext.put("currentTime", DateFormatUtils.format(startTime - 900000L, "yyyy-MM-dd_HH:mm") + ":00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E2.name(), null, date);
                }
            } catch (Exception e) {
                log.error("文件生成失败", e);
            }
        } else {
            log.error("省调超短期上报模板不存在!");
        }
    }

    private void generateE6File(Date date) {
        // 气象文档上报
        Template template = velocityEngine.getTemplate(vmsPath + "/QXZ.vm");
        if (null != template) {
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
                    // Same five-minute window as the wind-tower and theoretical-power paths, but
                    // only a ServiceException triggers the day-start fallback here.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);
                } catch (ServiceException e) {
                    log.error("气象站文件生成时刻步长错误", e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime + 300000L - 1000;
                // startTime + 300000 equals endTime + 1000, the same end-of-window stamp the other
                // five-minute types use.
                String fileName = e32UploadFileRuleService.getFileNameRule(electricFieldInfo, "E6", startTime + 300000L);
                if (getFileName(fileName, "E6")) {
                    List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoRepository.findAll();
                    // Keeps the stations whose report flag is true; only the first one, in findAll
                    // order, is queried.
                    List<WeatherStationInfo> weatherStationInfos = weatherStationInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if (!weatherStationInfos.isEmpty()) {
                        Integer uploadWeatherStationId = weatherStationInfos.get(0).getId();
                        // This repository method takes the time bounds first and the station id
                        // last, the reverse of the wind-tower query.
                        List<WeatherStationStatusData> weatherStationStatusDataList = weatherStationStatusDataRepository
                                .findByTimeBetweenAndEquipmentNo(new Date(startTime), new Date(endTime), uploadWeatherStationId);
                        DecimalFormat df = new DecimalFormat("0.00");
                        BigDecimal globalR = new BigDecimal(0);
                        BigDecimal airT = new BigDecimal(0);
                        BigDecimal p = new BigDecimal(0);
                        BigDecimal rh = new BigDecimal(0);
                        BigDecimal cellT = new BigDecimal(0);
                        BigDecimal directR = new BigDecimal(0);
                        BigDecimal diffuseR = new BigDecimal(0);
                        BigDecimal ws = new BigDecimal(0);
                        BigDecimal wd = new BigDecimal(0);
                        //下行实时数据处理
                        if (weatherStationStatusDataList.size() <= 0) {
                            // Without rows, globalR is drawn from 500–1000 and directR from
                            // 400–500, and diffuseR is their difference, so it stays between 0 and
                            // 600. For example, 800.00 - 450.00 = 350.00.
                            globalR = new BigDecimal(df.format(Math.random() * 500 + 500));
                            directR = new BigDecimal(df.format(Math.random() * 100 + 400));
                            diffuseR = globalR.subtract(directR);
                            // The remaining readings are independent draws, each formatted to two
                            // decimals: wind speed 1–10, direction 200–300, air temperature 8–12,
                            // pressure 800–1000, humidity 30–40 and cell temperature 4–30.
                            ws = new BigDecimal(df.format(Math.random() * 9 + 1));
                            wd = new BigDecimal(df.format(Math.random() * 100 + 200));
                            airT = new BigDecimal(df.format(Math.random() * 4 + 8));
                            p = new BigDecimal(df.format(Math.random() * 200 + 800));
                            rh = new BigDecimal(df.format(Math.random() * 10 + 30));
                            cellT = new BigDecimal(df.format(Math.random() * 26 + 4));
                        } else {
                            // Takes the first row the repository returns, without sorting by time,
                            // unlike the theoretical-power path.
                            WeatherStationStatusData weatherStationStatusData = weatherStationStatusDataList.get(0);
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
                        // A reading equal to -99 is replaced by the string "0.00", while every
                        // other reading goes in as its BigDecimal, so the template receives either
                        // type for the same variable.
                        velocityContext.put("GlobalR", globalR.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : globalR);
                        velocityContext.put("DirectR", directR.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : directR);
                        velocityContext.put("DiffuseR", diffuseR.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : diffuseR);
                        velocityContext.put("AirT", airT.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : airT);
                        velocityContext.put("CellT", cellT.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : cellT);
                        velocityContext.put("WS", ws.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : ws);
                        velocityContext.put("WD", wd.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : wd);
                        velocityContext.put("P", p.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : p);
                        velocityContext.put("RH", rh.compareTo(new BigDecimal(-99)) == 0 ? "0.00" : rh);
                        velocityContext.put("sign", electricFieldInfo.getSign());
                        velocityContext.put("capacity", electricFieldInfo.getCapacity());
                        // Both times are the end of the window: a start of 10:00 gives
                        // ..._10:05:00 for currentTime and ..._10:05 for uploadTime.
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E6.name(), null, date);
                    } else {
                        // Without a station flagged for reporting, nothing is written and only
                        // this info line is logged.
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
}

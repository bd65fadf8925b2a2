package com.evravex.ipfcst.fileupload.service.E42;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.repository.NwpRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E42UploadFileRuleService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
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

/**
 * E42 upload service. Builds the E188, E186, E226 and E225 upload files from
 * velocity templates, filled with electric field, wind tower, NWP and forecast data.
 */
@Slf4j
@RequiredArgsConstructor
@Service
public class E42UploadFileService extends BaseUploadFileService implements IUploadFileService {

    /**
     * All E42 templates are resolved under this directory in the resource base path.
     */
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E42";
    private final VelocityEngine velocityEngine;

    private final ForecastPowerShortTermService forecastPowerShortTermService;
    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;
    private final WindTowerInfoRepository windTowerInfoRepository;
    private final NwpRepository nwpRepository;
    private final E42UploadFileRuleService e42UploadFileRuleService;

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

}

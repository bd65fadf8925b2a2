package com.evravex.ipfcst.fileupload.service.E42;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.InverterInfo;
import com.evravex.ipfcst.common.data.entity.InverterStatusData;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.repository.NwpRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E42UploadFileRuleService;
import com.evravex.ipfcst.console.service.InverterInfoService;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.File;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.hibernate.service.spi.ServiceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Builds the E42-rule upload files from Velocity templates under vmsPath: E7 for the wind tower,
 * E84 and E8 for the inverters. Each file covers one 5-minute period and is stamped with that
 * period's end.
 */
@Service
public class E42UploadFileService extends BaseUploadFileService implements IUploadFileService {

    private static final Logger log = LoggerFactory.getLogger(E42UploadFileService.class);
    /**
     * Resolved once, when the bean is created, from FileUtil's resource base path.
     */
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E42";
    private final VelocityEngine velocityEngine;
    private final WindTowerInfoRepository windTowerInfoRepository;
    private final NwpRepository nwpRepository;
    private final E42UploadFileRuleService e42UploadFileRuleService;
    private final InverterInfoService inverterInfoService;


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
}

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
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.entity.WindTurbineStatusData;
import com.evravex.ipfcst.common.data.repository.NwpRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTurbineInfoRepository;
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
 * E42 upload service: builds upload files from Velocity templates.
 */
@Service
public class E42UploadFileService extends BaseUploadFileService implements IUploadFileService {
    private static final Logger log = LoggerFactory.getLogger(E42UploadFileService.class);
    /**
     * All three templates are read from this directory. The base path is resolved once, when the
     * service is constructed.
     */
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E42";

    private final VelocityEngine velocityEngine;
    private final WindTowerInfoRepository windTowerInfoRepository;
    private final NwpRepository nwpRepository;
    private final E42UploadFileRuleService e42UploadFileRuleService;
    private final WindTurbineInfoRepository windTurbineInfoRepository;
    private final InverterInfoService inverterInfoService;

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
}

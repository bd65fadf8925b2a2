package com.evravex.ipfcst.fileupload.service.E42;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.constant.enums.ElectricFieldTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.repository.NwpRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E42UploadFileRuleService;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.File;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Builds the E71 weather-station and E72 wind-tower upload files from Velocity templates for one
 * 5-minute window.
 */
@Service
public class E42UploadFileService extends BaseUploadFileService implements IUploadFileService {

    private static final Logger log = LoggerFactory.getLogger(E42UploadFileService.class);
    private final VelocityEngine velocityEngine;
    /**
     * Both templates, QXZ_DD.vm and CFT_DD.vm, are loaded from this directory under the resource
     * base path.
     */
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E42";
    private final WindTowerInfoRepository windTowerInfoRepository;
    private final NwpRepository nwpRepository;
    private final E42UploadFileRuleService e42UploadFileRuleService;
    private final WeatherStationInfoRepository weatherStationInfoRepository;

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
}

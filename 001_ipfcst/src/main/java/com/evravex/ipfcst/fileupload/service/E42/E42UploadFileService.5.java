package com.evravex.ipfcst.fileupload.service.E42;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.core.util.NumberUtils;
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
import com.evravex.ipfcst.console.service.NwpService;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.File;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Generates three upload files under the E42 naming rule: the E64 72-hour NWP forecast, the E65
 * weather station file and the E66 wind tower file. Each renders a Velocity template and hands the
 * text to copyUploadFile, and only when getFileName accepts the name built by
 * E42UploadFileRuleService.
 */
@Service
public class E42UploadFileService extends BaseUploadFileService implements IUploadFileService {

    private static final Logger log = LoggerFactory.getLogger(E42UploadFileService.class);

    /**
     * Resolved once per instance from FileUtil.getResourceBasePath(); all three templates are
     * loaded from this directory.
     */
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E42";

    private final VelocityEngine velocityEngine;

    private final NwpService nwpService;

    private final WindTowerInfoRepository windTowerInfoRepository;

    private final NwpRepository nwpRepository;

    // 文件命名规则
    private final E42UploadFileRuleService e42UploadFileRuleService;
    
  //气象站
    private final WeatherStationInfoRepository weatherStationInfoRepository;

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
}

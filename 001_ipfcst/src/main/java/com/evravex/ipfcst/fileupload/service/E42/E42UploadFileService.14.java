package com.evravex.ipfcst.fileupload.service.E42;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.core.util.NumberUtils;
import com.evravex.ipfcst.common.data.constant.enums.ElectricFieldTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E42UploadFileRuleService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
import com.evravex.ipfcst.console.service.NwpService;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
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

import lombok.RequiredArgsConstructor;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.ResourceUtils;

/**
 * 基于Velocity模板生成E42上报文件
 */
@Service
@RequiredArgsConstructor
public class E42UploadFileService extends BaseUploadFileService implements IUploadFileService {

    private static final Logger log = LoggerFactory.getLogger(E42UploadFileService.class);
    /**
     * velocity模板路径
     */
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E42";

    // 模板引擎
    private final VelocityEngine velocityEngine;
    // 短期数据服务
    private final ForecastPowerShortTermService forecastPowerShortTermService;
    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;
    // NWP数据服务
    private final NwpService nwpService;

    private final E42UploadFileRuleService e42UploadFileRuleService;

    private final WeatherStationInfoRepository weatherStationInfoRepository;

    /**
	 * 湖北省电力调度中心上报短期功率预测曲线
	 * 从date的第2天开始计算点数
	 * @param date
	 */
	private void generateE174File(Date date) {
        // 加载上报模板
        Template template = velocityEngine.getTemplate(vmsPath + "/DQ_DD_XN.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if( null != date){
                systemDate = date;
            }
//            预测天数
            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS","3");
            try {
                // The forecast covers whole days from the day after date through day dqDays. With
                // the default of 3, a run on day D covers D+1 through D+3.
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime());
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E174.name(), startTime);
                // Nothing is queried or written unless getFileName accepts the generated name for
                // this file type.
                if(getFileName(fileName,FileTypeEnum.E174.name())){
                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(startTime ,endTime);
                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();

                    velocityContext.put("vList", forecastPowerShortTermHisList);

                    String efiLabel = "";
                    if(ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())){// 光伏场站
                        efiLabel = "hubei" + "." +electricFieldInfo.getNetSubstationName()+".guangfuP";
                    }else{//风力场站
                        efiLabel = "hubei" + "." +electricFieldInfo.getNetSubstationName()+".fengdianP";
                    }
                    velocityContext.put("efiLabel", efiLabel);

                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("backupA", electricFieldInfo.getNetSubstationName());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // currentTime is the generation moment with seconds. uploadTime is always
                    // midnight of the first forecast day.
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");

                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // 拷贝上报文件
                    super.copyUploadFile(writer, file, FileTypeEnum.E174.name(), null, date);
                }
            } catch (Exception e) {
                log.error("咸宁地调短期文件生成失败", e);
            }
        } else {
            log.error("咸宁地调短期上报模板不存在!");
        }
    }

    /**
	 * 超短期预测值上报
	 * @param date
	 */
	private void generateE175File(Date date) {
        File file1 = null;
        try {
            file1 = ResourceUtils.getFile(vmsPath + "/CDQ_DD_XN.vm");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Template template = velocityEngine.getTemplate(file1.getPath());
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }

//          超短期预测点数，每点15分钟
            int cdqPoint=super.getTranSysParameter("FILE_CDQ_POINT","16");
            //地调e175报文提前的分钟数
            int cdqUpMin = super.getTranSysParameter("CDQ_UP_MIN","0");
            Date systemDate = new Date();

            if( null != date){
                // cdqUpMin moves the reference time earlier only when a date is supplied.
                systemDate = new Date(date.getTime() - cdqUpMin*1000*60);
            }
            try {
                // With a supplied date, the cdqUpMin minutes taken off on line 161 are added back
                // here, so startTime depends only on date plus 15 minutes. With no date, the
                // offset is only added.
                Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime()+15*60*1000 + cdqUpMin*1000*60,1,15*60*1000L);
//             每个点间隔15分钟（900s）
                Long endTime = startTime +cdqPoint*15*60*1000-1000;
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E175.name(), startTime);
                if(getFileName(fileName,FileTypeEnum.E175.name())){
                    List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime ,endTime);
                    File file = super.createTempFile(fileName);

                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList", forecastPowerUltraShortTermList);
                    String efiLabel = "";
                    if(ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())){// 光伏场站
                        efiLabel = "hubei" + "." +electricFieldInfo.getNetSubstationName()+".guangfuP";
                    }else{//风力场站
                        efiLabel = "hubei" + "." +electricFieldInfo.getNetSubstationName()+".fengdianP";
                    }
                    velocityContext.put("efiLabel", efiLabel);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("capacity", electricFieldInfo.getCapacity());
                    // Both times come from startTime, not the clock, so currentTime always ends in
                    // ":00".
                    velocityContext.put("currentTime", DateFormatUtils.format(startTime,"yyyy-MM-dd_HH:mm")+":00");
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime,"yyyy-MM-dd_HH:mm") );
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);

                    // 拷贝上报文件
                    super.copyUploadFile(writer, file, FileTypeEnum.E175.name(), null, date);
                }
            } catch (Exception e) {
                log.error("咸宁地调超短期文件生成失败", e);
            }
        } else {
            log.error("咸宁地调超短期上报模板不存在!");
        }
    }

    /**
     * Builds the NWP file for the days after date. PV stations get radiation, temperature,
     * humidity, pressure and 10 m wind. Wind stations get wind at four heights plus temperature,
     * humidity and pressure.
     */
    private void generateE178File(Date date){
		Template template = velocityEngine.getTemplate(vmsPath + "/NWP72_DD_XN.vm");
		if (template != null) {
			ElectricField electricFieldInfo = null;
			try {
                electricFieldInfo = super.getElectricField();
			} catch (BusinessException e) {
				log.error("场站获取失败", e);
			}
            Date systemDate = new Date();
            if( null != date){
                systemDate = date;
            }
            //上传预测天数
            int fileNwpDays = super.getTranSysParameter("HUBEI_DD_NWP","3");
            // The hub height, 80 by default, is only passed to the template.
            int turbinH = super.getTranSysParameter("HB_NWP72_TURBINH","80");
			try {
                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
                // Same day range as the short-term file, with one second taken off the last day's
                // end before the 15-minute shift below.
                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, fileNwpDays).getTime())-1000;
				String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E178.name(), startTime);
                if(getFileName(fileName,FileTypeEnum.E178.name())){
                    List<Map<String, Object>> list=new ArrayList<>();
                    // Every NWP value is written with exactly two decimals, for example 3.4
                    // becomes "3.40".
                    DecimalFormat df = new DecimalFormat("0.00");
                    VelocityContext velocityContext = new VelocityContext();

                    String efiLabel = "";

                    // 查询区间整体后移15分钟
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime+ 900000L, endTime+900000L);
                    // The rows are sorted by forecast time so the template writes them in time
                    // order whatever order the query returns.
                    nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    if(ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())){// 光伏场站
                        for(int i = 0; i < nwpDataList.size() ; i++ ){
                            Map<String,Object> map=new HashMap<>();
                            //预测时间
                            map.put("time", DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "yyyy-MM-dd HH:mm"));
                            map.put("swr", df.format(nwpDataList.get(i).getSwr()));
                            // Direct radiation is taken as 70% of swr, so an swr of 600 is written
                            // as "420.00".
                            map.put("directRadiation", df.format(NumberUtils.multiply(nwpDataList.get(i).getSwr(), new BigDecimal(0.7))));
                            map.put("t", df.format(nwpDataList.get(i).getT()));
                            map.put("rh", df.format(nwpDataList.get(i).getRh()));
                            map.put("ps", df.format(nwpDataList.get(i).getPressure()));
                            map.put("ws10", df.format(nwpDataList.get(i).getWs10()));
                            map.put("wd10", df.format(nwpDataList.get(i).getWd10()));
                            list.add(map);
                        }
                        efiLabel = "hubei" + "." +electricFieldInfo.getNetSubstationName()+".guangfuP";
                    }else{//风力场站
                        for(int i = 0; i < nwpDataList.size() ; i++ ){
                            Map<String,Object> map=new HashMap<>();
                            String tempTime = "";
                            // A 00:00 point is written as 24:00 of the day before (86400000 ms is
                            // one day), so a point stamped at 00:00 of day D appears as "D-1
                            // 24:00" and each day's rows run 00:15 to 24:00.
                            if("00:00".equals(DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "HH:mm"))){  //第二天00:00用前一天24点
                                tempTime = DateFormatUtils.format(nwpDataList.get(i).getPreTime()-86400000, "yyyy-MM-dd")+" 24:00";
                            }else{
                                tempTime = DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "yyyy-MM-dd HH:mm");
                            }
                            map.put("time", tempTime);
                            map.put("ws10", df.format(nwpDataList.get(i).getWs10()));
                            map.put("wd10", df.format(nwpDataList.get(i).getWd10()));
                            map.put("ws30", df.format(nwpDataList.get(i).getWs30()));
                            map.put("wd30", df.format(nwpDataList.get(i).getWd30()));
                            map.put("ws100", df.format(nwpDataList.get(i).getWs100()));
                            map.put("wd100", df.format(nwpDataList.get(i).getWd100()));
                            map.put("ws170", df.format(nwpDataList.get(i).getWs170()));
                            map.put("wd170", df.format(nwpDataList.get(i).getWd170()));
                            map.put("t", df.format(nwpDataList.get(i).getT()));
                            map.put("rh", df.format(nwpDataList.get(i).getRh()));
                            map.put("ps", df.format(nwpDataList.get(i).getPressure()));
                            list.add(map);
                        }
                        efiLabel = "hubei" + "." +electricFieldInfo.getNetSubstationName()+".fengdianP";
                        // Only wind stations get coordinates in the context, so the template must
                        // not need them for PV.
                        velocityContext.put("longitude", electricFieldInfo.getLongitude());
                        velocityContext.put("latitude", electricFieldInfo.getLatitude());
                    }
                    File file = super.createTempFile(fileName);
                    velocityContext.put("vList", list);
                    velocityContext.put("efiLabel", efiLabel);
                    // The template uses the station type name to choose the PV or wind layout of
                    // vList.
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().name());
                    velocityContext.put("turbinH", turbinH);
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    super.copyUploadFile(writer, file, FileTypeEnum.E178.name(), null, date);
                }
			} catch (Exception e) {
				log.error("咸宁地调72nwp文件生成失败", e);
			}
		}else{
			log.error("咸宁地调72nwp上报模板不存在!");
		}
	}

    /**
     * Builds the weather station file for the 5-minute step before date, or before now when date
     * is null. Measured values come from the first reporting station.
     */
    private void generateE176File(Date date) {
        Template template = velocityEngine.getTemplate(vmsPath + "/QXZ_DD_XN.vm");
        if (template != null) {
            ElectricField electricFieldInfo = null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败", e);
            }
            Date systemDate = new Date();
            if( null != date){
                systemDate = date;
            }
            try {
                Long startTime;
                try {
                    // 300000 ms is a 5-minute step. If the moment lookup throws, the window falls
                    // back to the start of the current day instead of aborting the file.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime()-300000L, 1, 300000L);
                }catch (Exception e){
                    log.error("咸宁气象站文件生成时刻步长错误",e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // The window is one 5-minute step closed one second early. The file name and date
                // below use endTime + 1000, which is the step boundary.
                Long endTime = startTime+300000L-1000;
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E176.name(), endTime+1000);
                if(getFileName(fileName,FileTypeEnum.E176.name())){
                    List<WeatherStationInfo> weatherStationInfoList=weatherStationInfoRepository.findAll();


                    List<WeatherStationInfo> weatherStationInfos=weatherStationInfoList.stream().filter(w->w.getReport()).collect(Collectors.toList());
                    // When no station is flagged, no file is written and only an info line is
                    // logged.
                    if(!weatherStationInfos.isEmpty()){//至少有一个上报的气象站
                        // Only the first station flagged for reporting is used. Its id selects the
                        // data and its name goes into efiLabel below.
                        Integer uploadWeatherStationId = weatherStationInfos.get(0).getId();
                        DecimalFormat df = new DecimalFormat("0.00");
                        BigDecimal globalR = new BigDecimal(0);//	总辐照强度，单位W/m2
                        BigDecimal directR= new BigDecimal(0);//	直接辐照强度，单位W/m2
                        BigDecimal diffuseR= new BigDecimal(0);//	散射辐照强度，单位W/m2
                        BigDecimal airT= new BigDecimal(0);//	气温，单位℃
                        BigDecimal p= new BigDecimal(0);//	气压，单位hPa
                        BigDecimal rh= new BigDecimal(0);//	相对湿度，单位%
                        BigDecimal cellT= new BigDecimal(0);//	组件温度，单位℃
                        BigDecimal ws= new BigDecimal(0);//	风速，单位m/s
                        BigDecimal wd= new BigDecimal(0);//	风向，单位°
                        WeatherStationStatusData weatherStationStatusData = super.getWeatherStationStatusData(uploadWeatherStationId);
                        if(weatherStationStatusData==null){
                            // 无实测数据时按范围随机生成
                            globalR = new BigDecimal(df.format(Math.random()*500+500));
                            directR= new BigDecimal(df.format(Math.random()*100+400));
                            diffuseR= globalR.subtract(directR);
                            airT= new BigDecimal(df.format(Math.random()*4+8));
                            p= new BigDecimal(df.format(Math.random()*200+800));
                            rh= new BigDecimal(df.format(Math.random()*10+30));
                            cellT= new BigDecimal(df.format(Math.random()*26+4));
                            ws= new BigDecimal(df.format(Math.random()*9+1));
                            wd= new BigDecimal(df.format(Math.random()*100+200));
                        }else{
                            globalR = weatherStationStatusData.getGlobalR();
                            directR= weatherStationStatusData.getDirectR();
                            diffuseR= weatherStationStatusData.getDiffuseR();
                            airT= weatherStationStatusData.getAirT();
                            p= weatherStationStatusData.getP();
                            rh= weatherStationStatusData.getRh();
                            cellT= weatherStationStatusData.getCellT();
                            ws= weatherStationStatusData.getWs();
                            wd= weatherStationStatusData.getWd();
                        }
                        File file = super.createTempFile(fileName);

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
                        velocityContext.put("time", DateFormatUtils.format(endTime+1000, "yyyy-MM-dd"));
                        velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
                        // The label uses the station name, with the PV suffix whatever the station
                        // type.
                        velocityContext.put("efiLabel", "hubei" + "." +weatherStationInfos.get(0).getName()+".guangfuP");
                        velocityContext.put("netSubstationName",electricFieldInfo.getNetSubstationName());
                        // The report time is the step boundary plus 10 minutes, so a window ending
                        // at 10:05 is stamped "_10:15:00" and "_10:15".
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000+1000 * 60 * 10, "yyyy-MM-dd_HH:mm") + ":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime+1000+1000*60*10, "yyyy-MM-dd_HH:mm"));
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);

                        // 拷贝上报文件
                        super.copyUploadFile(writer, file, FileTypeEnum.E176.name(), null, date);
                    }
                    else{
                        log.info("没有上报的气象站,不能生成文件！");
                    }
                }
            } catch (Exception e) {
                log.error("咸宁地调气象站文件生成失败", e);
            }
        } else {
            log.error("咸宁地调气象站上报模板不存在!");
        }
    }
}

package com.evravex.ipfcst.fileupload.service.E42;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.constant.enums.ElectricFieldTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E42UploadFileRuleService;
import com.evravex.ipfcst.console.service.NwpService;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.File;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

// Builds the E5 (NWP forecast) and E6 (weather station) upload files from Velocity templates
// and the stored meteorological data.
@Service
public class E42UploadFileService extends BaseUploadFileService implements IUploadFileService {

    private static final Logger log = LoggerFactory.getLogger(E42UploadFileService.class);

    private String vmsPath= FileUtil.getResourceBasePath()+"/vms/E42";

    private final VelocityEngine velocityEngine;

    private final NwpService nwpService;

    private final E42UploadFileRuleService e42UploadFileRuleService;

    private final WeatherStationInfoRepository weatherStationInfoRepository;


    /**
     * 生成NWP
     *
     * @param fileDate
     */
    private void generateE5File(Date fileDate) {
        Template template=velocityEngine.getTemplate(vmsPath+"/NWP72_SD.vm");
        if(template!=null){
            // If getElectricField throws, this stays null and is still used below. Any exception
            // that follows inside the outer try is caught and logged there, so no E5 file is
            // written.
            ElectricField electricFieldInfo=null;
            try {
                electricFieldInfo=super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败",e);
            }

            // The reference date is fileDate when one is given, otherwise the current time. Every
            // window and timestamp below derives from it.
            Date systemDate=new Date();
            if(fileDate!=null){
                systemDate=fileDate;
            }
            // Both values come from system parameters with string defaults. turbinH must equal one
            // of the heights in the switch below, or the hub columns are filled with -99.
            int fileNwpDays = super.getTranSysParameter("FILE_NWP_DAYS", "3");
            int turbinH = super.getTranSysParameter("HB_NWP72_TURBINH", "80");
            //上报明天的
            try {
                // The window starts at the beginning of the day after systemDate.
                Long startTime=DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate,1).getTime());
                // The window ends one second before the value getDayLastTime gives for day
                // systemDate + FILE_NWP_DAYS. With the default of 3 and a reference day D, it
                // covers D+1 through D+3.
                Long endTime=DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate,fileNwpDays).getTime())-1000;

                //获取文件名字
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E5", startTime);
                //校验名字
                boolean fileNameBool= getFileName(fileName, "E5");
                // If the name check returns false, no E5 file is written for this call.
                if(fileNameBool){

                    List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
                    // Formats numbers with two decimals and at least one integer digit, e.g. 0.5
                    // gives "0.50".
                    DecimalFormat df = new DecimalFormat("0.00");
                    VelocityContext velocityContext =new VelocityContext();
                    List<Nwp> nwpDataList = nwpService.getNwpData(startTime, endTime);
                    // Sorts the returned list in place so rows go to the template in forecast-time
                    // order.
                    nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
                    // Stations of type E1 get radiation columns. All other types get wind at fixed
                    // heights plus hub-height wind.
                    if(ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
                        for(int i=0; i < nwpDataList.size(); i++) {
                            Map<String,Object> map = new HashMap<String,Object>();
                            map.put("time", DateFormatUtils.format(nwpDataList.get(i).getPreTime(),"yyyy/MM/dd_HH:mm"));
                            // Global radiation is not stored. It is the float sum of direct and
                            // diffuse, e.g. 300.50 + 120.25 gives "420.75".
                            map.put("GlobalR", df.format(nwpDataList.get(i).getDirectRadiation().floatValue() + nwpDataList.get(i).getDiffuseRadiation().floatValue()));  //总辐射 (w/m2）
                            map.put("DirectR", df.format(nwpDataList.get(i).getDirectRadiation()));  //直接辐射(w/m2）
                            map.put("DiffuseR", df.format(nwpDataList.get(i).getDiffuseRadiation())); //散射辐射(w/m2）
                            map.put("t", df.format(nwpDataList.get(i).getT()));  //空气温度(摄氏度)
                            map.put("rh", df.format(nwpDataList.get(i).getRh())); //相对湿度%
                            map.put("p", df.format(nwpDataList.get(i).getPressure()));  //大气压力hPa
                            map.put("ws", df.format(nwpDataList.get(i).getWs10()));  //风速m/s
                            map.put("wd", df.format(nwpDataList.get(i).getWd10()));    //风向角°
                            list.add(map);
                        }
                    } else {
                        for(int i=0; i < nwpDataList.size(); i++) {
                            Map<String,Object> map = new HashMap<String,Object>();
                            map.put("time", DateFormatUtils.format(nwpDataList.get(i).getPreTime(),"yyyy/MM/dd_HH:mm"));
                            //各高度的风速，风向
                            map.put("ws10",df.format(nwpDataList.get(i).getWs10()));
                            map.put("wd10",df.format(nwpDataList.get(i).getWd10()));
                            map.put("ws30",df.format(nwpDataList.get(i).getWs30()));
                            map.put("wd30",df.format(nwpDataList.get(i).getWd30()));
                            map.put("ws100",df.format(nwpDataList.get(i).getWs100()));
                            map.put("wd100",df.format(nwpDataList.get(i).getWd100()));
                            map.put("ws170",df.format(nwpDataList.get(i).getWs170()));
                            map.put("wd170",df.format(nwpDataList.get(i).getWd170()));

                            map.put("t",df.format(nwpDataList.get(i).getT()));  //空气温度(摄氏度)
                            map.put("rh",df.format(nwpDataList.get(i).getRh())); //相对湿度%
                            map.put("ps",df.format(nwpDataList.get(i).getPressure()));  //大气压力hPa
                            // 轮毂高度对应的风速风向，未配置的高度填 -99
                            BigDecimal turbinWS = new BigDecimal(-99);
                            BigDecimal turbinWD = new BigDecimal(-99);
                            switch (turbinH){
                                case 10:
                                    turbinWS = nwpDataList.get(i).getWs10();
                                    turbinWD = nwpDataList.get(i).getWd10();
                                    break;
                                case 30:
                                    turbinWS = nwpDataList.get(i).getWs30();
                                    turbinWD = nwpDataList.get(i).getWd30();
                                    break;
                                case 50:
                                    turbinWS = nwpDataList.get(i).getWs50();
                                    turbinWD = nwpDataList.get(i).getWd50();
                                    break;
                                case 70:
                                    turbinWS = nwpDataList.get(i).getWs70();
                                    turbinWD = nwpDataList.get(i).getWd70();
                                    break;
                                case 80:
                                    turbinWS = nwpDataList.get(i).getWs80();
                                    turbinWD = nwpDataList.get(i).getWd80();
                                    break;
                                case 90:
                                    turbinWS = nwpDataList.get(i).getWs90();
                                    turbinWD = nwpDataList.get(i).getWd90();
                                    break;
                                case 100:
                                    turbinWS = nwpDataList.get(i).getWs100();
                                    turbinWD = nwpDataList.get(i).getWd100();
                                    break;
                                case 170:
                                    turbinWS = nwpDataList.get(i).getWs170();
                                    turbinWD = nwpDataList.get(i).getWd170();
                                    break;
                                default:
                                    break;
                            }
                            map.put("turbinWS",df.format(turbinWS));
                            map.put("turbinWD",df.format(turbinWD));
                            list.add(map);
                        }
                    }

                    // The temp file takes the name from the naming rule. copyUploadFile receives
                    // it together with the rendered text.
                    File file = super.createTempFile(fileName);
                    velocityContext.put("vList", list);
                    velocityContext.put("sign", electricFieldInfo.getSign());
                    velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().toString());
                    velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
                    // The header always names the first forecast day at 00:00, not the current
                    // time.
                    velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext, writer);
                    // fileDate is passed on unchanged and may be null.
                    super.copyUploadFile(writer, file, FileTypeEnum.E5.name(), null,fileDate);
                }
            } catch (Exception e) {
                log.error("72NWP省调D5000文件生成失败",e);
            }
        }else{
            log.error("72NWP省调D5000上报模板不存在!");
        }
    }


    /**
     * 生成气象信息
     *
     * @param fileDate
     */
    private void generateE6File(Date fileDate) {
        Template template = velocityEngine.getTemplate(vmsPath + "/QXZ_SD.vm");
        if (template != null) {
            ElectricField electricFieldInfo=null;
            try {
                electricFieldInfo=super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败",e);
            }

            Date systemDate=new Date();
            if(fileDate!=null){
                systemDate=fileDate;
            }
            try {

                Long startTime;
                try {
                    // Aligns systemDate minus 5 minutes (300000 ms) to a 5-minute step, so the
                    // file describes the slot just before the reference time.
                    startTime=DateMomentUtil.getMomentTime((systemDate.getTime()- 300000L),1, 300000L);
                } catch (Exception e) {
                    log.error("气象站文件生成时刻步长错误",e);
                    // If alignment fails, the slot falls back to the start of the reference day.
                    startTime=DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // The slot ends one second before the next step. A slot starting at 10:05:00 ends
                // at 10:09:59, and endTime + 1000 gives 10:10:00.
                Long endTime=(startTime+ 300000L)-1000;

                //获取文件名字
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E6", endTime+1000);
                //校验名字
                boolean fileNameBool= getFileName(fileName, "E6");
                if(fileNameBool){

                    List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoRepository.findAll();
                    // Only stations flagged for reporting are considered.
                    List<WeatherStationInfo> weatherStationInfos = weatherStationInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    //只有要上报的情况下才进行以下步骤
                    if(!weatherStationInfos.isEmpty()){
                        // Only the first reporting station in findAll order is used, even when
                        // several are flagged.
                        Integer uploadWeatherStationId = weatherStationInfos.get(0).getId();
                        WeatherStationStatusData weatherStationStatusData = super.getWeatherStationStatusData(uploadWeatherStationId);
                        DecimalFormat df = new DecimalFormat("0.00");
                        BigDecimal globalR;
                        BigDecimal directR;
                        BigDecimal diffuseR;
                        BigDecimal airT;
                        BigDecimal p;
                        BigDecimal rh;
                        BigDecimal cellT;
                        BigDecimal ws;
                        BigDecimal wd;
                        // Without status data, each value is drawn at random from a fixed range:
                        // global 500–1000, direct 400–500, air temperature 8–12, pressure
                        // 800–1000, humidity 30–40, cell temperature 4–30, wind speed 1–10,
                        // direction 200–300.
                        if(weatherStationStatusData == null){
                            globalR = new BigDecimal(df.format((Math.random() * 500 + 500)));
                            directR = new BigDecimal(df.format((Math.random() * 100 + 400)));
                            // Diffuse is derived so that direct plus diffuse equals global, e.g.
                            // 812.34 − 456.78 = 355.56.
                            diffuseR = globalR.subtract(directR);
                            airT = new BigDecimal(df.format((Math.random() * 4 + 8)));
                            p = new BigDecimal(df.format((Math.random() * 200 + 800)));
                            rh = new BigDecimal(df.format((Math.random() * 10 + 30)));
                            cellT = new BigDecimal(df.format((Math.random() * 26 + 4)));
                            ws = new BigDecimal(df.format((Math.random() * 9 + 1)));
                            wd = new BigDecimal(df.format((Math.random() * 100 + 200)));
                        }else {
                            //获取气象站实测数据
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
                        VelocityContext velocityContext =new VelocityContext();
                        velocityContext.put("globalR", globalR);  //总辐射 (w/m2）
                        velocityContext.put("directR", directR);  //直接辐射(w/m2）
                        velocityContext.put("diffuseR", diffuseR); //散射辐射(w/m2）
                        velocityContext.put("airT", airT);  //空气温度(摄氏度)
                        velocityContext.put("p", p);  //大气压力hPa
                        velocityContext.put("rh", rh); //相对湿度%
                        velocityContext.put("cellT", cellT); //组件温度(摄氏度)
                        velocityContext.put("ws", ws);  //风速m/s
                        velocityContext.put("wd", wd);  //风向角°

                        velocityContext.put("sign", electricFieldInfo.getSign());
                        // currentTime is the slot end with seconds fixed at ":00", not the actual
                        // generation time.
                        velocityContext.put("currentTime", DateFormatUtils.format(endTime+1000, "yyyy-MM-dd_HH:mm")+":00");
                        velocityContext.put("uploadTime", DateFormatUtils.format(endTime+1000, "yyyy-MM-dd_HH:mm"));

                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext, writer);
                        super.copyUploadFile(writer, file, FileTypeEnum.E6.name(), null,fileDate);
                    }else {
                        log.info("没有上报的气象站,不能生成文件！");
                    }
                }
            } catch (Exception e){
                log.error("气象站文件生成失败",e);
            }
        }else{
            log.error("气象站上报模板不存在!");
        }
    }

}

package com.evravex.ipfcst.fileupload.service.E42;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.entity.WindTurbineStatusData;
import com.evravex.ipfcst.common.data.repository.NwpRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTurbineInfoRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E42UploadFileRuleService;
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
 * Builds the E228 and E229 upload files from the Velocity templates under vmsPath. Failures inside
 * each method's main try block are logged, not rethrown.
 */
@Service
public class E42UploadFileService extends BaseUploadFileService implements IUploadFileService {
    private static final Logger log = LoggerFactory.getLogger(E42UploadFileService.class);
    private String vmsPath= FileUtil.getResourceBasePath()+"/vms/E42";
    private final VelocityEngine velocityEngine;
    private final WindTowerInfoRepository windTowerInfoRepository;
    private final NwpRepository nwpRepository;
    private final E42UploadFileRuleService e42UploadFileRuleService;
    private final WindTurbineInfoRepository windTurbineInfoRepository;

    /**
     * Writes one E228 file for the first reported wind tower, covering the 300 s window that ends
     * at startTime + 300 s. When date is null, the current time is used.
     */
    private void generateE228File(Date date){
        Template template = velocityEngine.getTemplate(vmsPath+"/CFT.vm");
        if(null!=template){
            ElectricField electricFieldInfo= null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败",e);
            }
            Date systemDate=new Date();
            if(date!=null)systemDate=date;
            try{
                Long startTime ;
                try{
                    // On any exception, startTime falls back to the day start of systemDate, and
                    // the file is still produced for that time.
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime()-300*1000L, 1,300*1000L);
                }catch (Exception e){
                    log.error("测风塔文件生成时刻步长错误",e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                // endTime is one second before the next window. For example, startTime 10:00:00
                // gives endTime 10:04:59, and endTime + 1000 (10:05:00) is the time used in the
                // file name and in the template.
                Long  endTime = startTime+ 300*1000L-1000L;
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo,"E228",endTime+1000);
                // Nothing is written unless getFileName returns true for this name.
                boolean flag = getFileName(fileName, "E228");
                if(flag){
                    List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAll();
                    // Only towers whose getReport() is true are kept, and only the first one in
                    // findAll order is uploaded.
                    List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());
                    if(!filterWindTowerInfoList.isEmpty()){
                        Integer uploadWindTowerId = filterWindTowerInfoList.get(0).getId();
                        DecimalFormat df = new DecimalFormat("0.00");
                        // The zero defaults matter: with neither tower data nor a matching NWP
                        // record, the output values are the random offsets alone.
                        BigDecimal ws10 = new BigDecimal(0); BigDecimal wd10 = new BigDecimal(0);
                        BigDecimal ws30 = new BigDecimal(0); BigDecimal wd30 = new BigDecimal(0);
                        BigDecimal ws50 = new BigDecimal(0); BigDecimal wd50 = new BigDecimal(0);
                        BigDecimal ws70 = new BigDecimal(0); BigDecimal wd70 = new BigDecimal(0);
                        BigDecimal wsHubHeight = new BigDecimal(0); BigDecimal wdHubHeight = new BigDecimal(0);
                        BigDecimal t8 = new BigDecimal(0); BigDecimal p8 = new BigDecimal(0); BigDecimal rh8 = new BigDecimal(0);
                        WindTowerStatusData windTowerStatusData = super.getWindTowerStatusData(uploadWindTowerId);
                        if(null==windTowerStatusData){
                            // no tower data: take the NWP values and add random offsets
                            Long nwpTime;
                            try{
                                // NWP is looked up with a 900 s step at systemDate itself, not 300
                                // s earlier as for the file window.
                                nwpTime = DateMomentUtil.getMomentTime(systemDate.getTime(), 1,900*1000L);
                            }catch (Exception e){
                                log.error("获取nwp时刻步长错误",e);
                                nwpTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                            }
                            // Equal bounds match only records whose preTime equals nwpTime
                            // exactly.
                            List<Nwp> nwpList =  nwpRepository.findByPreTimeBetween(nwpTime,nwpTime);
                            if(nwpList.size()>0){
                                Nwp nwp = nwpList.get(0);
                                 ws10 = nwp.getWs10();
                                 wd10 = nwp.getWd10();
                                 ws30 = nwp.getWs30();
                                 wd30 = nwp.getWd30();
                                 ws50 = nwp.getWs50();
                                 wd50 = nwp.getWd50();
                                 ws70 = nwp.getWs70();
                                 wd70 = nwp.getWd70();
                                 // Hub-height values are taken from the 70 m NWP fields.
                                 wsHubHeight = nwp.getWs70();
                                 wdHubHeight = nwp.getWd70();
                                 rh8 = nwp.getRh();
                                 t8 = nwp.getT();
                                 p8 = nwp.getPressure();
                            }

                            // Each offset is formatted to two decimals before it is added.
                            // Math.random() * 4 + 1 lies in [1, 5), so NWP 3.20 plus an offset of
                            // 2.47 gives ws10 = 5.67. Every speed offset spans 4 and every
                            // direction offset spans 20.
                            BigDecimal ws10RandomValue = new BigDecimal(df.format(Math.random() * 4 + 1));
                            ws10 = ws10.add(ws10RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wd10RandomValue = new BigDecimal(df.format(Math.random() * 20+40));
                            wd10 = wd10.add(wd10RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal ws30RandomValue = new BigDecimal(df.format(Math.random() * 4 + 6));
                            ws30 = ws30.add(ws30RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wd30RandomValue = new BigDecimal(df.format(Math.random() * 20+70));
                            wd30 = wd30.add(wd30RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal ws50RandomValue = new BigDecimal(df.format(Math.random() * 4 + 16));
                            ws50 = ws50.add(ws50RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wd50RandomValue = new BigDecimal(df.format(Math.random() * 20+130));
                            wd50 = wd50.add(wd50RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal ws70RandomValue = new BigDecimal(df.format(Math.random() * 4 + 31));
                            ws70 = ws70.add(ws70RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wd70RandomValue = new BigDecimal(df.format(Math.random() * 20+220));
                            wd70 = wd70.add(wd70RandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wsRandomValue = new BigDecimal(df.format(Math.random() * 4 + 70));
                            wsHubHeight = wsHubHeight.add(wsRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal wdRandomValue = new BigDecimal(df.format(Math.random() * 20+250));
                            wdHubHeight = wdHubHeight.add(wdRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal rhRandomValue = new BigDecimal(df.format(Math.random() * 10+50));
                            rh8 = rh8.add(rhRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal tRandomValue = new BigDecimal(df.format(Math.random() * 15+20));
                            t8 = t8.add(tRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                            BigDecimal paRandomValue = new BigDecimal(df.format(Math.random() * 15+75));
                            p8 = p8.add(paRandomValue).setScale(2, BigDecimal.ROUND_HALF_UP);

                        }else{
                             // Tower readings are passed through as read, with no rescaling or
                             // rounding.
                             ws10 = windTowerStatusData.getWsInst10(); wd10 = windTowerStatusData.getWdInst10();
                             ws30 = windTowerStatusData.getWsInst30(); wd30 = windTowerStatusData.getWdInst30();
                             ws50 = windTowerStatusData.getWsInst50(); wd50 = windTowerStatusData.getWdInst50();
                             ws70 = windTowerStatusData.getWsInst70(); wd70 = windTowerStatusData.getWdInst70();
                             wsHubHeight = windTowerStatusData.getWsInstHubHeight(); wdHubHeight = windTowerStatusData.getWdInstHubHeight();
                             t8 = windTowerStatusData.getTInst();  p8 = windTowerStatusData.getPaInst();
                             rh8 = windTowerStatusData.getRhInst();

                        }

                        File file = super.createTempFile(fileName);
                        VelocityContext velocityContext = new VelocityContext();
                        // electricFieldInfo is still null when getElectricField failed. In that
                        // case this call throws, the outer catch logs it, and no file is written.
                        velocityContext.put("efiLabel",electricFieldInfo.getNetSubstationName());
                        // currentTime keeps seconds and uploadTime stops at minutes. Both put an
                        // underscore between date and time.
                        velocityContext.put("currentTime",DateFormatUtils.format(endTime+1000,"yyyy-MM-dd_HH:mm:ss"));
                        velocityContext.put("uploadTime",DateFormatUtils.format(endTime+1000,"yyyy-MM-dd_HH:mm"));
                        velocityContext.put("WS_10",ws10);  velocityContext.put("WD_10",wd10);
                        velocityContext.put("WS_30",ws30);  velocityContext.put("WD_30",wd30);
                        velocityContext.put("WS_50",ws50);  velocityContext.put("WD_50",wd50);
                        velocityContext.put("WS_70",ws70);  velocityContext.put("WD_70",wd70);
                        velocityContext.put("WS_HubHeight",wsHubHeight);velocityContext.put("WD_HubHeight",wdHubHeight);
                        velocityContext.put("T_8",t8); velocityContext.put("P_8",p8);
                        velocityContext.put("RH_8",rh8);
                        StringWriter writer = new StringWriter();
                        template.merge(velocityContext,writer);
                        // Passes the caller's date, which may be null, rather than systemDate.
                        super.copyUploadFile(writer,file,FileTypeEnum.E228.name(),null,date);
                    }else{
                        log.info("没有上报的测风塔,不能生成文件！");
                    }
                }
            }catch (Exception e){
                log.error("文件生成失败",e);
            }
        }else{
            log.error("测风塔上报模板不存在!");
        }
    }

    /**
     * Writes one E229 file listing every reported turbine in id order, for the same 300 s window
     * and file-time rule as E228.
     */
    private void generateE229File(Date date){
        Template template = velocityEngine.getTemplate(vmsPath+"/DJ.vm");
        if(null!=template){
            ElectricField electricFieldInfo= null;
            try {
                electricFieldInfo = super.getElectricField();
            } catch (BusinessException e) {
                log.error("场站获取失败",e);
            }
            Date systemDate=new Date();
            if(date!=null)systemDate=date;
            try{
                Long startTime ;
                try {
                    startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300*1000L, 1, 300*1000L);
                }catch (ServiceException e){
                    log.error("单机文件生成时刻步长错误",e);
                    startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
                }
                Long endTime = startTime+ 300*1000L-1000L;
                String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo,"E229",endTime+1000);
                boolean flag = getFileName(fileName, "E229");
                if(flag){
                    List<Map<String,String>> vList = new ArrayList<>();
                    // Ascending id order fixes the row order of vList in the output.
                    List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoRepository.findAllByOrderByIdAsc();
                    List<WindTurbineInfo> filterWindInfoList = windTurbineInfoList.stream().filter(w -> w.getReport()).collect(Collectors.toList());

                    DecimalFormat df=new DecimalFormat("0.00");
                    // flag1 matches what df produces for zero, so zeroed fields look like
                    // formatted values.
                    String flag1="0.00";
                    // Turbines without status data are left out entirely. An empty vList still
                    // produces a file.
                    for (WindTurbineInfo windTurbineInfo : filterWindInfoList) {
                        WindTurbineStatusData windTurbineStatusData = super.getWindTurbineStatusData(windTurbineInfo.getId());
                        if(null!=windTurbineStatusData){
                            Map<String,String>  map = new HashMap<>();
                            // Status 0 sends every measurement. Status 2 zeroes active power, and
                            // status 1 zeroes both active and reactive power. Any other status
                            // zeroes every measured field but keeps name and status.
                            if(windTurbineStatusData.getStatus()==0){
                                map.put("name",windTurbineInfo.getName());
                                map.put("GalvanicCurrent",df.format(windTurbineStatusData.getElectricalCurrent()));
                                map.put("Voltage",df.format(windTurbineStatusData.getVoltage()));
                                map.put("ws",df.format(windTurbineStatusData.getWs()));
                                map.put("wd",df.format(windTurbineStatusData.getWd()));
                                map.put("NbqActivePower",df.format(windTurbineStatusData.getActivePower()));
                                map.put("NbqReActivePower",df.format(windTurbineStatusData.getReactivePower()));
                                map.put("status",windTurbineStatusData.getStatus()+"");
                                vList.add(map);
                            }else if(windTurbineStatusData.getStatus()==2){
                                map.put("name",windTurbineInfo.getName());
                                map.put("GalvanicCurrent",df.format(windTurbineStatusData.getElectricalCurrent()));
                                map.put("Voltage",df.format(windTurbineStatusData.getVoltage()));
                                map.put("ws",df.format(windTurbineStatusData.getWs()));
                                map.put("wd",df.format(windTurbineStatusData.getWd()));
                                map.put("NbqActivePower",flag1);
                                map.put("NbqReActivePower",df.format(windTurbineStatusData.getReactivePower()));
                                map.put("status",windTurbineStatusData.getStatus()+"");
                                vList.add(map);
                            }else if(windTurbineStatusData.getStatus()==1){
                                map.put("name",windTurbineInfo.getName());
                                map.put("GalvanicCurrent",df.format(windTurbineStatusData.getElectricalCurrent()));
                                map.put("Voltage",df.format(windTurbineStatusData.getVoltage()));
                                map.put("ws",df.format(windTurbineStatusData.getWs()));
                                map.put("wd",df.format(windTurbineStatusData.getWd()));
                                map.put("NbqActivePower",flag1);
                                map.put("NbqReActivePower",flag1);
                                map.put("status",windTurbineStatusData.getStatus()+"");
                                vList.add(map);
                            }else{
                                map.put("name",windTurbineInfo.getName());
                                map.put("GalvanicCurrent",flag1);
                                map.put("Voltage",flag1);
                                map.put("ws",flag1);
                                map.put("wd",flag1);
                                map.put("NbqActivePower",flag1);
                                map.put("NbqReActivePower",flag1);
                                map.put("status",windTurbineStatusData.getStatus()+"");
                                vList.add(map);
                            }
                        }
                    }
                    File file = super.createTempFile(fileName);
                    VelocityContext velocityContext = new VelocityContext();
                    velocityContext.put("vList",vList);
                    // sign and netSubstationName carry the same value.
                    velocityContext.put("sign",electricFieldInfo.getNetSubstationName());
                    velocityContext.put("netSubstationName",electricFieldInfo.getNetSubstationName());
                    velocityContext.put("uploadTime",DateFormatUtils.format(endTime+1000,"yyyy-MM-dd_HH:mm"));
                    StringWriter writer = new StringWriter();
                    template.merge(velocityContext,writer);
                    super.copyUploadFile(writer,file,FileTypeEnum.E229.name(),null,date);
                }
            }catch (Exception e){
                log.error("单机文件生成失败",e);
            }
        }else{
            log.error("单机上报模板不存在!");
        }
    }

}

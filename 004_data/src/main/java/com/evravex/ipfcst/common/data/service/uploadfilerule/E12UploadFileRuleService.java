/*
 * Builds the list of file names expected for one site over a time range, and formats those names,
 * for short-term (E1) and ultra-short-term (E2) files. getShouldFile first calls the inherited
 * caleTime, which must run before the inherited midNightTime and endTime fields are read. It then
 * decides for each day or slot whether a file is due and calls getFileNameRule to produce each
 * name.
 */
package com.evravex.ipfcst.common.data.service.uploadfilerule;

import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.SysParameter;
import com.evravex.ipfcst.common.data.repository.SysParameterRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class E12UploadFileRuleService extends UploadFileRuleCommonService implements IUploadFileRuleService{
    /**
     * Field-injected; read only for the CDQ_UP_MIN lookup in the E2 branch.
     */
    @Autowired
    SysParameterRepository sysParameterRepository;

    /**
     * Synchronized because caleTime and the E2 branch write the inherited midNightTime and endTime
     * fields, which concurrent calls on this singleton Spring bean would otherwise overwrite
     * mid-run.
     */
    @Override
    public synchronized List<String> getShouldFile(ElectricField electricFieldInfo, Date date,String fileType,String cronStr) {
        super.caleTime(date);
        Long startTime=0l;
        String fileName="";
        List<String> shouldFileNameList=new ArrayList<>();
        Date currentDate=new Date();
        int cdqUpMin=0;
        switch (fileType){
            case "E1"://短期
                // A file is due when the range does not end today, when no cron is given, or when
                // isSpecifiedTimeShouldFile accepts the current time; past days therefore always
                // expect their file, while today waits for the schedule. The expected name is
                // dated the day after date.
                if (!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) ||
                        cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                    startTime=DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                    fileName=getFileNameRule(electricFieldInfo,"E1",startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E2"://超短期
                try {
                    Optional<SysParameter> optional = sysParameterRepository.findBySysKey("CDQ_UP_MIN");
                    // A missing row gives 0 and a value that fails to parse leaves 0, so in both
                    // cases the window is not shifted.
                    cdqUpMin=Integer.parseInt(optional.map(t->t.getSysValue()).orElse("0"));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // The shift by cdqUpMin minutes is written into the fields themselves and stays
                // until the next caleTime call.
                midNightTime+=cdqUpMin*1000*60;
                endTime+=cdqUpMin*1000*60;
                Long tempDateTime = midNightTime;
                // Steps one minute at a time but acts only on times that are exact multiples of
                // 900,000 ms since the epoch; a one-hour window starting on such a multiple yields
                // four slots.
                while (tempDateTime < endTime) {
                    if (tempDateTime % (15 * 60 * 1000) == 0) {
                        if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) ||
                                cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)) {
                            // 上报文件名 缺报文件名 测风塔下载文件名 都是取得下一刻时间
                            try {
                                fileName = getFileNameRule(electricFieldInfo, "E2",
                                        DateMomentUtil.getMomentTime(tempDateTime + (15 * 60 * 1000), 1, 15 * 60 * 1000));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // If naming throws, fileName keeps its previous value (the empty
                            // string for the first slot), and that value is still added.
                            shouldFileNameList.add(fileName);
                        }
                    }
                    tempDateTime += 60 * 1000;
                }
                break;
            default:
                break;
        }
        return shouldFileNameList;
    }

    /**
     * Returns an empty string for any type other than E1 and E2; for E2, sign S and a slot time of
     * 00:15 give S_, then the date, then _0015_CDQ.PVD.
     */
    @Override
    public String getFileNameRule(ElectricField electricFieldInfo, String fileType, Long fileNameTime) {
        String fileName="";
        switch (fileType){
            case "E1"://短期
                fileName=electricFieldInfo.getSign()+"_"+DateFormatUtils.format(fileNameTime,"yyyyMMdd")+"_0000_DQ.PVD";
                break;
            case "E2"://超短期
                fileName=electricFieldInfo.getSign()+"_"+DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+"_CDQ.PVD";
                break;
            default:
                break;
        }
        return fileName;
    }
}

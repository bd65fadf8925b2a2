/*
 * Works out which upload file names are expected for one electric field, one day and one file-type
 * code, and builds each name. getShouldFile first calls the parent's caleTime on date, then reads
 * the inherited midNightTime and endTime as the window start and exclusive end. It either walks
 * that window in 5- or 15-minute steps or picks a single midnight, and passes each slot time to
 * getFileNameRule, collecting the names in order. When endTime falls on today's date and a cron
 * string is given, each slot must first pass the parent's cron checks. For earlier days every slot
 * is listed. getFileNameRule turns a type code and a millisecond time into a name, using either
 * the field's sign or its net substation name with a GF/FD prefix chosen by the field's type enum.
 */
package com.evravex.ipfcst.common.data.service.uploadfilerule;

import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.entity.ElectricField;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.springframework.stereotype.Service;

/**
 *电场上传文件规则-E4.5
 */
@Service
public class E45UploadFileRuleService extends UploadFileRuleCommonService implements IUploadFileRuleService {

    public E45UploadFileRuleService() {

    }

    /**
     * Returns an empty list for an unknown fileType, or when a daily type is rejected by the cron
     * check. The method is synchronized because midNightTime and endTime are inherited instance
     * fields of this single Spring bean, shared by every caller. Without the lock, a concurrent
     * call for another date could change them while a loop here is still reading them.
     */
    @Override
    public synchronized List<String> getShouldFile(ElectricField electricFieldInfo, Date date, String fileType, String cronStr) {
        // 计算时间
        super.caleTime(date);
        //文件名
        Long startTime=0L;
        String fileName = "";
        // Names are appended in slot order, earliest first, and the list is returned as built. A
        // slot the cron check rejects simply leaves a gap.
        List<String> shouldFileNameList = new ArrayList<>();
        //当前时间
        Date currentDate = new Date();

        //文件类型
        switch (fileType){
            //电场功率预测文件
            case "E1":
                //需要采集
                if(DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))&&cronStr!=null&&!"".equals(cronStr)){
                    // The cron gate applies only when endTime's day equals today's day, compared
                    // as yyyyMMdd strings in the default time zone, and cronStr is non-empty. For
                    // a past day the single daily file is always expected.
                    if(!isSpecifiedTimeShouldFile(currentDate,cronStr)){
                        // This break leaves the whole switch, not just the if. The method then
                        // returns an empty list when today's cron check says the file is not due.
                        break;
                    }
                }
                //取次日零点
                startTime=DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                // The name is stamped with the start of the day after date. A call for one day
                // therefore expects the file dated the next day.
                fileName=getFileNameRule(electricFieldInfo,"E1",startTime);
                shouldFileNameList.add(fileName);
                break;
            //超短期功率预测文件
            case "E2":
                // 900000 ms is 15 minutes, and the end is exclusive. For a window from 00:00 to
                // 01:00 this loop visits 00:00, 00:15, 00:30 and 00:45.
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 900000L) {
                    //需要采集
                    if(DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))&&cronStr!=null&&!"".equals(cronStr)){
                        // Each slot is checked against the cron with 15 as the interval argument.
                        // A rejected slot is skipped with continue, so later slots are still
                        // checked.
                        if(!isEveryTimeShouldFile(tempDateTime,currentDate,cronStr,15)){
                            continue;
                        }
                    }
                    // E2 is named by the slot's end rather than its start. The 00:00 to 01:00
                    // example gives names ending 0015, 0030, 0045 and 0100, the last one on the
                    // hour that closes the window.
                    fileName=getFileNameRule(electricFieldInfo,"E2",tempDateTime + 900000L);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E7":
                // 300000 ms is 5 minutes, giving twelve slots per hour. The cron check below
                // passes 5 as the interval to match.
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 300000L) {
                    //需要采集
                    if(DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))&&cronStr!=null&&!"".equals(cronStr)){
                        if(!isEveryTimeShouldFile(tempDateTime,currentDate,cronStr,5)){
                            continue;
                        }
                    }

                    // Five-minute types are named by the slot start, so the first name for a
                    // window starting at 00:00 ends _0000.
                    fileName=getFileNameRule(electricFieldInfo,"E7",tempDateTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E9":
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 900000L) {
                    //需要采集
                    if(DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))&&cronStr!=null&&!"".equals(cronStr)){
                        if(!isEveryTimeShouldFile(tempDateTime,currentDate,cronStr,15)){
                            continue;
                        }
                    }
                    // Unlike E2, E9 uses the slot start. The 00:00 to 01:00 window gives names
                    // ending 0000, 0015, 0030 and 0045.
                    fileName=getFileNameRule(electricFieldInfo,"E9",tempDateTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E6":
                // This is the same 5-minute, start-stamped pattern as E7; only the FZY prefix
                // differs.
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime +=  300000L) {
                    //需要采集
                    if(DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))&&cronStr!=null&&!"".equals(cronStr)){
                        if(!isEveryTimeShouldFile(tempDateTime,currentDate,cronStr,5)){
                            continue;
                        }
                    }
                    fileName=getFileNameRule(electricFieldInfo,"E6",tempDateTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E8":
                // This is the same 15-minute, start-stamped pattern as E9; only the NBQ prefix
                // differs.
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 900000L) {
                    //需要采集
                    if(DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))&&cronStr!=null&&!"".equals(cronStr)){
                        if(!isEveryTimeShouldFile(tempDateTime,currentDate,cronStr,15)){
                            continue;
                        }
                    }

                    fileName=getFileNameRule(electricFieldInfo,"E8",tempDateTime);

                    shouldFileNameList.add(fileName);
                }
                break;
            case "E46":
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 900000L) {
                    //需要采集
                    if(DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))&&cronStr!=null&&!"".equals(cronStr)){
                        if(!isEveryTimeShouldFile(tempDateTime,currentDate,cronStr,15)){
                            continue;
                        }
                    }
                    // E46 follows E2: it stamps with the slot end and uses the same CDQ name form.
                    // For a given slot, E2 and E46 therefore produce identical names.
                    fileName=getFileNameRule(electricFieldInfo,"E46",tempDateTime + 900000L);
                    shouldFileNameList.add(fileName);
                }
                break;
            // E49 and E165 expect one file per day like E1, but stamped with the start of date's
            // own day instead of the next day.
            case "E49":
                    //需要采集
                if(DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))&&cronStr!=null&&!"".equals(cronStr)){
                    if(!isSpecifiedTimeShouldFile(currentDate,cronStr)){
                        break;
                    }
                }
                //取当日零点
                startTime=DateMomentUtil.getDayStartTime(DateUtils.addDays(date,0).getTime());
                // With addDays(date, 0) the stamp is the start of the day that date falls in, as
                // computed by DateMomentUtil.
                fileName=getFileNameRule(electricFieldInfo,"E49",startTime);
                shouldFileNameList.add(fileName);
                break;
            // E159 to E164 and E167 share this loop shape: 15-minute steps stamped with the slot
            // start. The names use getFileNameRule's substation-based form.
            case "E167":
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 900000L) {
                    //需要采集
                    if(DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))&&cronStr!=null&&!"".equals(cronStr)){
                        if(!isEveryTimeShouldFile(tempDateTime,currentDate,cronStr,15)){
                            continue;
                        }
                    }
                    fileName=getFileNameRule(electricFieldInfo,"E167",tempDateTime );
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E159":
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 900000L) {
                    //需要采集
                    if(DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))&&cronStr!=null&&!"".equals(cronStr)){
                        if(!isEveryTimeShouldFile(tempDateTime,currentDate,cronStr,15)){
                            continue;
                        }
                    }
                    fileName=getFileNameRule(electricFieldInfo,"E159",tempDateTime );

                    shouldFileNameList.add(fileName);
                }
                break;
            case "E160":
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 900000L) {
                    //需要采集
                    if(DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))&&cronStr!=null&&!"".equals(cronStr)){
                        if(!isEveryTimeShouldFile(tempDateTime,currentDate,cronStr,15)){
                            continue;
                        }
                    }
                    fileName=getFileNameRule(electricFieldInfo,"E160",tempDateTime );
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E161":
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 900000L) {
                    //需要采集
                    if(DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))&&cronStr!=null&&!"".equals(cronStr)){
                        if(!isEveryTimeShouldFile(tempDateTime,currentDate,cronStr,15)){
                            continue;
                        }
                    }
                    fileName=getFileNameRule(electricFieldInfo,"E161",tempDateTime );
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E162":
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 900000L) {
                    //需要采集
                    if(DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))&&cronStr!=null&&!"".equals(cronStr)){
                        if(!isEveryTimeShouldFile(tempDateTime,currentDate,cronStr,15)){
                            continue;
                        }
                    }
                    fileName=getFileNameRule(electricFieldInfo,"E162",tempDateTime );
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E163":
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 900000L) {
                    //需要采集
                    if(DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))&&cronStr!=null&&!"".equals(cronStr)){
                        if(!isEveryTimeShouldFile(tempDateTime,currentDate,cronStr,15)){
                            continue;
                        }
                    }
                    fileName=getFileNameRule(electricFieldInfo,"E163",tempDateTime );
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E164":
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 900000L) {
                    //需要采集
                    if(DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))&&cronStr!=null&&!"".equals(cronStr)){
                        if(!isEveryTimeShouldFile(tempDateTime,currentDate,cronStr,15)){
                            continue;
                        }
                    }
                    fileName=getFileNameRule(electricFieldInfo,"E164",tempDateTime );
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E165":
                //需要采集
                if(DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))&&cronStr!=null&&!"".equals(cronStr)){
                    if(!isSpecifiedTimeShouldFile(currentDate,cronStr)){
                        break;
                    }
                }
                //取当日零点
                startTime=DateMomentUtil.getDayStartTime(DateUtils.addDays(date,0).getTime());
                fileName=getFileNameRule(electricFieldInfo,"E165",startTime);
                shouldFileNameList.add(fileName);
                break;
            case "E166":
                // E166 steps every 15 minutes like the substation types above, but stamps
                // differently.
                for (Long tempDateTime = midNightTime; tempDateTime <endTime ; tempDateTime+=900000L) {
                    //需要采集
                    if(DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))&&cronStr!=null&&!"".equals(cronStr)){
                        if(!isEveryTimeShouldFile(tempDateTime,currentDate,cronStr,15)){
                            continue;
                        }
                    }
                    // E166 stamps with the slot end like E2. Its last name carries the window's
                    // end time, for example a time part of 010000 for a window ending at 01:00.
                    fileName=getFileNameRule(electricFieldInfo,"E166",tempDateTime + 900000L);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Any other code adds nothing, so the caller gets an empty list.
            default:
                break;
        }

        return shouldFileNameList;
    }

    /**
     * Returns an empty string for a fileType with no case. electricFieldInfo and its type enum are
     * both dereferenced, so neither may be null. Times are formatted with DateFormatUtils in the
     * JVM default time zone.
     */
    @Override
    public String getFileNameRule(ElectricField electricFieldInfo ,String fileType, Long fileNameTime) {
        String fileName = "";
        String type = "";
        // Only a type enum whose toString is exactly E1 gets GF; every other value falls to FD.
        // The prefix is used only by the substation-style names from E159 on.
        if(electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")){
            type = "GF";
        }else {
            type = "FD";
        }
        //文件类型
        switch (fileType){
            // Sign-based names are the prefix, the field sign, and either the day alone (yyyyMMdd)
            // or day plus hour and minute (yyyyMMdd_HHmm), ending in .dat.
            case "E1":
                //电场功率预测文件
                fileName = "DQ" + "_" + electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd") + ".dat";
                break;
            case "E2":
                //超短期功率预测文件
                fileName = "CDQ" + "_" + electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm") + ".dat";
                break;
            case "E7":
                fileName = "CFT" + "_" + electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm") + ".dat";
                break;
            case "E9":
                fileName = "FJ" + "_" + electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm") + ".dat";
                break;
            // E46 builds the same CDQ string as E2.
            case "E46":
                //超短期功率预测文件
                fileName = "CDQ" + "_" + electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm") + ".dat";
                break;
            // E49 builds the same DQ string as E1, so the two differ only in the day each caller
            // stamps.
            case "E49":
                //电场功率预测文件
                fileName = "DQ" + "_" + electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd") + ".dat";
                break;
            case "E6":
                fileName = "FZY" + "_" + electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm") + ".dat";
                break;
            case "E8":
                fileName = "NBQ" + "_" + electricFieldInfo.getSign()  + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm") + ".dat";
                break;
            // Substation-style names are GF or FD, then _GX., the net substation name, a type tag,
            // and the day and time as two underscore-separated parts. A slot at 08:15 gives a time
            // part of 081500. Seconds are always 00 for slots built from midnight in whole-minute
            // steps.
            case "E159":
                // 18 机组实测远行信息
                fileName = type + "_GX." + electricFieldInfo.getNetSubstationName() + "_SYZXX_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd") + "_" + DateFormatUtils.format(fileNameTime,"HHmmss") + ".dat";
                break;
            case "E160":
                // 19  AGC-AVC远行信息
                fileName = type + "_GX." + electricFieldInfo.getNetSubstationName() + "_AGC-AVC_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd") + "_" + DateFormatUtils.format(fileNameTime,"HHmmss") + ".dat";
                break;
            case "E161":
                // 20  区县化结果信息
                fileName = type + "_GX." + electricFieldInfo.getNetSubstationName() + "_ZTXX-QXHJ_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd") + "_" + DateFormatUtils.format(fileNameTime,"HHmmss") + ".dat";
                break;
            case "E162":
                // 21 区县化采样点信息
                fileName = type + "_GX." + electricFieldInfo.getNetSubstationName() + "_ZTXX-QXHJ-TYGZ_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd") + "_" + DateFormatUtils.format(fileNameTime,"HHmmss") + ".dat";
                break;
            case "E163":
                // 22 停机信息
                fileName = type + "_GX." + electricFieldInfo.getNetSubstationName() + "_TJXX_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd") + "_" + DateFormatUtils.format(fileNameTime,"HHmmss") + ".dat";
                break;
            case "E164":
                // 23 限电-放开信息
                fileName = type + "_GX." + electricFieldInfo.getNetSubstationName() + "_XB-FZ_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd") + "_" + DateFormatUtils.format(fileNameTime,"HHmmss") + ".dat";
                break;
            case "E165":
                // 24 短期预测信息
                fileName = type + "_GX." + electricFieldInfo.getNetSubstationName() + "_DQYC_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd") + "_" + DateFormatUtils.format(fileNameTime,"HHmmss") + ".dat";
                break;
            // With its slot-end stamp, E166 is the only substation type whose names run one step
            // later than the slots visited.
            case "E166":
                // 25 超短期预测信息
                fileName = type + "_GX." + electricFieldInfo.getNetSubstationName() + "_CDQYC_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd") + "_" + DateFormatUtils.format(fileNameTime,"HHmmss") + ".dat";
                break;
            case "E167":
                // 26 发电精准
                fileName = type + "_GX." + electricFieldInfo.getNetSubstationName() + "_FDJZ_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd") + "_" + DateFormatUtils.format(fileNameTime,"HHmmss") + ".dat";
                break;
            // Unknown codes leave fileName as the empty string set at the top.
            default:
                break;
        }
        return fileName;
    }
}

/*
 * Works out, for one plant, one day and one file-type code, which upload file names are expected,
 * and builds each name. getShouldFile first calls the parent's caleTime(date), then branches on
 * the code. Daily codes add a single name stamped with a day start. Interval codes walk from the
 * inherited midNightTime up to, but not including, endTime in 15- or 5-minute steps and add one
 * name per slot. When endTime falls on today's date and a non-empty cron string is given, each
 * candidate first passes through the parent's isSpecifiedTimeShouldFile or isEveryTimeShouldFile
 * check. getFileNameRule turns a code and a millisecond timestamp into a .WPD or .dat name, built
 * from the plant's sign or its substation name.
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
 * E44上传文件规则
 */
@Service
public class E44UploadFileRuleService extends UploadFileRuleCommonService implements IUploadFileRuleService {

    /**
     * 获取应上传文件规则
     */
    @Override
    public synchronized List<String> getShouldFile(ElectricField electricFieldInfo, Date date, String fileType, String cronStr) {
        //根据目录计算出当前目录对应的实时文件中的时间范围
        super.caleTime(date);
        // Each daily case assigns startTime before it builds a name, so the initial 0 never
        // reaches a file name.
        Long startTime = 0L; //开始时间
        String fileName = ""; //文件名称
        List<String> shouldFileNameList = new ArrayList<>();

        // "Now" is read once, so the today test and every per-slot cron check in this call compare
        // against the same instant.
        Date currentDate = new Date();

        // Codes are matched exactly and case-sensitively. A code with no case leaves the list
        // empty, and the empty list is returned.
        switch (fileType){

            /***********************风电场*************************/

            case "E1": //短期功率预测文件

                // The empty branch means "skip". A name is skipped only when all three hold:
                // endTime's yyyyMMdd (default time zone) equals today's, cronStr is non-null and
                // non-empty, and isSpecifiedTimeShouldFile returns false. For any earlier day, or
                // with no cron string, the name is always added.
                if((DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")))&&(cronStr != null && !"".equals(cronStr))&&!isSpecifiedTimeShouldFile(currentDate,cronStr)){

                }else{
                    // Adding one day before taking the day start stamps the daily forecast with
                    // the day after date. For date on day D, the name carries D+1 in yyyyMMdd.
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E1", startTime);
                    shouldFileNameList.add(fileName);
                }
                // The daily cases E1, E105, E109 and E264 add at most one name per call.
                break;

            case "E2": //超短期并网点功率文件(每隔15分钟)

                // 900000 ms is 15 minutes and endTime is exclusive. If midNightTime to endTime
                // spans one hour, slots at +0, +15, +30 and +45 minutes give four names. If
                // endTime is not after midNightTime, the loop adds nothing.
                for(Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 900000 /*0.25h*/){

                    // The final 15 is the slot length in minutes and matches the 900000 ms step.
                    // The cron check gets each slot's own time, so on today some slots can be
                    // dropped while others stay.
                    if((DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")))&&(cronStr != null && !"".equals(cronStr))&&!isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)){

                    }else{
                        // Each slot's own timestamp becomes the HHmm part of the name, so 00:15
                        // yields "_0015_CDQ.WPD".
                        fileName = getFileNameRule(electricFieldInfo, "E2", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }

                }

                break;

            case "E7"://测风雷达资料(每隔5分钟)

                // 300000 ms is 5 minutes, so a one-hour window yields twelve slots, at +0, +5 …
                // +55 minutes.
                for(Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 300000 /*5min*/){

                    // The cron check is given 5 here, matching the 5-minute step. Keeping the step
                    // and this argument equal is what lines the check up with the slots.
                    if((DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")))&&(cronStr != null && !"".equals(cronStr))&&!isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)){

                    }else{
                        fileName = getFileNameRule(electricFieldInfo, "E7", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }

                break;

            case "E9": //运行状态信息(每隔5分钟)

                // Same 5-minute walk as E7. Only the code passed to getFileNameRule differs, which
                // selects the YXZT suffix.
                for(Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 300000 /*5min*/){

                    if((DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")))&&(cronStr != null && !"".equals(cronStr))&&!isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)){

                    }else{
                        fileName = getFileNameRule(electricFieldInfo, "E9", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }

                }

                break;

            case "E105": //短期功率预测文件

                // Same three-part skip test as E1, decided once for the whole day rather than per
                // slot.
                if((DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")))&&(cronStr != null && !"".equals(cronStr))&&!isSpecifiedTimeShouldFile(currentDate,cronStr)){

                }else{
                    // Like E1, this stamps the next day's start. getFileNameRule gives E105 the
                    // same pattern as E1, so both codes produce identical names for a given day.
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E105", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;

            case "E106": //短期并网点功率文件(每15分钟写一个点)

                // 15-minute walk. The names match E2's CDQ pattern because getFileNameRule formats
                // E106 the same way.
                for(Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 900000 /*0.25h*/){

                    if((DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")))&&(cronStr != null && !"".equals(cronStr))&&!isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)){

                    }else{
                        fileName = getFileNameRule(electricFieldInfo, "E106", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }

                break;

            case "E107": //气象资料(每隔5分钟)

                // 5-minute walk; each slot maps to a _QXZ.WPD name.
                for(Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 300000 /*5min*/){

                    if((DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")))&&(cronStr != null && !"".equals(cronStr))&&!isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)){

                    }else{
                        fileName = getFileNameRule(electricFieldInfo, "E107", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }

                break;

            case "E108": //运行状态信息(每隔5分钟)

                // 5-minute walk whose names use the same YXZT pattern as E9.
                for(Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 300000 /*5min*/){

                    if((DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")))&&(cronStr != null && !"".equals(cronStr))&&!isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)){

                    }else{
                        fileName = getFileNameRule(electricFieldInfo, "E108", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }

                break;

            case "E109": //短期功率预测文件

                // The daily skip test again; a skipped E109 adds nothing for the day.
                if((DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")))&&(cronStr != null && !"".equals(cronStr))&&!isSpecifiedTimeShouldFile(currentDate,cronStr)){

                }else{
                    // The next day's start is passed in, but getFileNameRule uses only its
                    // yyyyMMdd for E109 and appends a fixed _001500 time.
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E109", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;

            case "E110": //短期并网点功率文件(每15分钟写一个点)

                // 15-minute walk. Each slot's HHmm plus a literal "00" forms the seconds field of
                // the .dat name.
                for(Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 900000 /*0.25h*/){

                    if((DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")))&&(cronStr != null && !"".equals(cronStr))&&!isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)){

                    }else{
                        fileName = getFileNameRule(electricFieldInfo, "E110", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }

                break;

            case "E111": //气象环境监测数据文件上传（每15分钟写一个点）

                // 15-minute walk for E111. The cron check receives 15 to match the step.
                for(Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 900000 /*0.25h*/){

                    if((DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")))&&(cronStr != null && !"".equals(cronStr))&&!isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)){

                    }else{
                        fileName = getFileNameRule(electricFieldInfo, "E111", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }

                break;

            case "E112": //无功电压功率文件(每15分钟写一个点)

                // 15-minute walk for E112, whose names use the NBQ-HLX tag.
                for(Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 900000 /*0.25h*/){

                    if((DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")))&&(cronStr != null && !"".equals(cronStr))&&!isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)){

                    }else{
                        fileName = getFileNameRule(electricFieldInfo, "E112", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }

                break;

            /***********************新能源场站*************************/

            case "E213"://实时信息(每15分钟)

                // Plant-level codes E213–E222 all use the same 15-minute walk. Their names come
                // from the substation name and the GF/FD prefix rather than the sign.
                for(Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 900000 /*0.25h*/){

                    if((DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")))&&(cronStr != null && !"".equals(cronStr))&&!isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)){

                    }else{
                        fileName = getFileNameRule(electricFieldInfo, "E213", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }

                }

                break;

            case "E214"://agc-avc信息(每15分钟)

                // Per-slot loop; the names carry an AGC-AVC tag with the slot's HHmmss.
                for(Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 900000 /*0.25h*/){

                    if((DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")))&&(cronStr != null && !"".equals(cronStr))&&!isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)){

                    }else{
                        fileName = getFileNameRule(electricFieldInfo, "E214", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }

                }

                break;

            case "E215"://设备信息(每15分钟)

                // Per-slot loop with the ZTXX-QXHJ tag.
                for(Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 900000 /*0.25h*/){

                    if((DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")))&&(cronStr != null && !"".equals(cronStr))&&!isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)){

                    }else{
                        fileName = getFileNameRule(electricFieldInfo, "E215", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }

                }

                break;

            case "E216"://气象信息(每15分钟)

                // Per-slot loop with the ZTXX-QXHJ-TYGZ tag.
                for(Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 900000 /*0.25h*/){

                    if((DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")))&&(cronStr != null && !"".equals(cronStr))&&!isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)){

                    }else{
                        fileName = getFileNameRule(electricFieldInfo, "E216", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }

                }

                break;

            case "E217"://统计信息（每15分钟）

                // Per-slot loop with the TJXX tag.
                for(Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 900000 /*0.25h*/){

                    if((DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")))&&(cronStr != null && !"".equals(cronStr))&&!isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)){

                    }else{
                        fileName = getFileNameRule(electricFieldInfo, "E217", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }

                }

                break;

            case "E218": //无功电压（每15分钟）

                // Per-slot loop with the NBQ-HLX tag, prefixed by GF or FD instead of the fixed GF
                // of E112.
                for(Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 900000 /*0.25h*/){

                    if((DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")))&&(cronStr != null && !"".equals(cronStr))&&!isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)){

                    }else{
                        fileName = getFileNameRule(electricFieldInfo, "E218", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }

                }

                break;

            case "E219": //短期功率预测文件

                // Daily skip test for E219, identical in form to the other daily codes.
                if((DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")))&&(cronStr != null && !"".equals(cronStr))&&!isSpecifiedTimeShouldFile(currentDate,cronStr)){

                }else{
                    // Offset 0 keeps date's own day, unlike the +1 used by E1, E105, E109 and
                    // E264. The HHmmss part of the E219 name comes from whatever getDayStartTime
                    // returns.
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 0).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E219", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;

            case "E220": //短期功率文件（每15分钟）

                // 15-minute walk producing CDQYC names under the plant prefix.
                for(Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 900000 /*0.25h*/){

                    if((DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")))&&(cronStr != null && !"".equals(cronStr))&&!isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)){

                    }else{
                        fileName = getFileNameRule(electricFieldInfo, "E220", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }

                }

                break;

            case "E221"://风电机组数据文件（每15分钟）

                // 15-minute walk producing FDJZ names.
                for(Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 900000 /*0.25h*/){

                    if((DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")))&&(cronStr != null && !"".equals(cronStr))&&!isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)){

                    }else{
                        fileName = getFileNameRule(electricFieldInfo, "E221", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }

                }

                break;

            case "E222": //新增设备状态或参数变化事项数据文件

                // Fixed 15-minute slots are expected here as well, one XB-FZ name per slot.
                for(Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 900000 /*0.25h*/){

                    if((DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")))&&(cronStr != null && !"".equals(cronStr))&&!isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)){

                    }else{
                        fileName = getFileNameRule(electricFieldInfo, "E222", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }

                }

                break;
            case "E264": //5号集群注册风电场-短期功率预测文件(每日一报)

                // Daily skip test; E264 follows E1's rule exactly.
                if((DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")))&&(cronStr != null && !"".equals(cronStr))&&!isSpecifiedTimeShouldFile(currentDate,cronStr)){

                }else{
                    // Next-day start, and the same DQ.WPD pattern as E1. E1 and E264 therefore
                    // give the same name for the same plant and day.
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E264", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;

            case "E265": //5号集群注册风电场-超短期并网点功率文件(15min)

                // 15-minute walk whose names match E2's CDQ pattern.
                for(Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 900000 /*0.25h*/){

                    if((DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")))&&(cronStr != null && !"".equals(cronStr))&&!isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)){

                    }else{
                        fileName = getFileNameRule(electricFieldInfo, "E265", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }

                }

                break;

            case "E266": //5号集群注册风电场-测风雷达资料(5min)

                // 300000 ms is 5 minutes, as in E7; the 0.083 h note is 5/60 h rounded.
                for(Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 300000 /*0.083h*/){
                    // 05 is a Java int literal with a leading zero, read as octal, and equals 5,
                    // so it matches the 5-minute step.
                    if((DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")))&&(cronStr != null && !"".equals(cronStr))&&!isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 05)){

                    }else{
                        fileName = getFileNameRule(electricFieldInfo, "E266", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }

                break;
        }

        // Names come out in ascending slot order. Nothing removes duplicates, but each slot time
        // is distinct within one call.
        return shouldFileNameList;
    }

    /**
     * 根据电场信息、应上传文件类型和文件名时间，获取文件名规则
     *
     * @param electricFieldInfo 电场信息
     * @param fileType          应上传文件类型
     * @param fileNameTime      文件名时间
     * @return 应上传文件名称
     */
    @Override
    public String getFileNameRule(ElectricField electricFieldInfo, String fileType, Long fileNameTime) {

        // Returned unchanged when the code has no case, so callers get "" rather than null for
        // unknown codes.
        String fileName = "";
        // type is used only by E213–E222; the other cases ignore it.
        String type = "";
        // A null electricFieldInfo, or a null type enum, throws NullPointerException here before
        // any code is examined. A type whose string is "E1" gives the GF prefix; any other gives
        // FD.
        if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
            type = "GF";
        } else {
            type = "FD";
        }
        // DateFormatUtils.format on a long uses the JVM default time zone, so the same millisecond
        // value can yield different date and time parts on differently configured hosts. A null
        // fileNameTime fails on unboxing.
        switch (fileType) {

            /***********************风电场*************************/

            //短期功率预测文件
            case "E1":
                // Only the date is taken from fileNameTime and "_0000" is literal. Any time on day
                // D gives sign_D_0000_DQ.WPD.
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_0000_DQ.WPD";
                break;

            //超短期并网点功率文件(每隔15分钟)
            case "E2":
                // The pattern yyyyMMdd_HHmm puts an underscore between date and time. At 00:15 on
                // day D the name is sign_D_0015_CDQ.WPD.
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_CDQ.WPD";
                break;

            //测风雷达资料(每隔5分钟)
            case "E7":
                // Same layout as E2 with the CFT suffix. At 00:05 it gives sign_D_0005_CFT.WPD.
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_CFT.WPD";
                break;

            //运行状态信息(每隔5分钟)
            case "E9":
                // Same layout with the YXZT suffix, shared with E108.
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_YXZT.WPD";
                break;

            //短期功率预测文件(每天一发)
            case "E105":
                // Identical to E1, so both codes map the same time to the same name.
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_0000_DQ.WPD";
                break;

            //短期并网点功率文件(每隔15分钟)
            case "E106":
                // Identical to E2's CDQ layout.
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_CDQ.WPD";
                break;

            //气象资料(每隔5分钟)
            case "E107":
                // 5-minute name with the QXZ suffix.
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_QXZ.WPD";
                break;

            //运行状态信息(每隔5分钟)
            case "E108":
                // Identical to E9's YXZT layout.
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_YXZT.WPD";
                break;

            //短期功率预测文件(每天一发)
            case "E109":
                // Only yyyyMMdd varies; "_001500" is a fixed literal. Day D gives
                // GF_GD.sign_DQYC_D_001500.dat.
                fileName = "GF_GD." + electricFieldInfo.getSign() + "_DQYC_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_001500.dat";
                break;

            //短期并网点功率文件(每隔15分钟)
            case "E110":
                // The literal "00" adds seconds after HHmm. 00:15 gives
                // GF_GD.sign_CDQYC_D_001500.dat, the same shape as the HHmmss names below.
                fileName = "GF_GD." + electricFieldInfo.getSign() + "_CDQYC_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "00.dat";
                break;

            //气象环境监测数据文件上传(每隔15分钟)
            case "E111":
                // The GF prefix is fixed here, not taken from type. 00:30 gives
                // GF_GD.sign_ZTXX-QXHJ-TYGZ_D_003000.dat.
                fileName = "GF_GD." + electricFieldInfo.getSign() + "_ZTXX-QXHJ-TYGZ_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "00.dat";
                break;

            //无功电压功率文件(每隔15分钟)
            case "E112":
                // Fixed GF prefix with the NBQ-HLX tag; the seconds field is again the literal
                // "00".
                fileName = "GF_GD." + electricFieldInfo.getSign() + "_NBQ-HLX_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "00.dat";
                break;

            /***********************新能源场站*************************/

            //实时信息(每隔15分钟)
            case "E213":
                // Date and time are formatted separately and joined with "_". For an FD plant at
                // 00:15 this gives FD_GD.<substation>_SYZXX_D_001500.dat.
                fileName = type + "_GD." + electricFieldInfo.getNetSubstationName() + "_SYZXX" + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_" + DateFormatUtils.format(fileNameTime, "HHmmss") + ".dat";
                break;

            //agc-avc信息(每隔15分钟)
            case "E214":
                // Same layout as E213 with the AGC-AVC tag.
                fileName = type + "_GD." + electricFieldInfo.getNetSubstationName() + "_AGC-AVC" + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_" + DateFormatUtils.format(fileNameTime, "HHmmss") + ".dat";
                break;

            //设备信息(每隔15分钟)
            case "E215":
                // Same layout with the ZTXX-QXHJ tag.
                fileName = type + "_GD." + electricFieldInfo.getNetSubstationName() + "_ZTXX-QXHJ" + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_" + DateFormatUtils.format(fileNameTime, "HHmmss") + ".dat";
                break;

            //气象信息(每隔15分钟)
            case "E216":
                // Same layout with the ZTXX-QXHJ-TYGZ tag. For a GF plant at 00:30 this matches
                // E111's shape but uses the substation name instead of the sign.
                fileName = type + "_GD." + electricFieldInfo.getNetSubstationName() + "_ZTXX-QXHJ-TYGZ" + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_" + DateFormatUtils.format(fileNameTime, "HHmmss") + ".dat";
                break;

            //统计信息（每15分钟）
            case "E217":
                // Same layout with the TJXX tag.
                fileName = type + "_GD." + electricFieldInfo.getNetSubstationName() + "_TJXX" + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_" + DateFormatUtils.format(fileNameTime, "HHmmss") + ".dat";
                break;

            //无功电压（每15分钟）
            case "E218":
                // Same layout with the NBQ-HLX tag, using type rather than a fixed GF.
                fileName = type + "_GD." + electricFieldInfo.getNetSubstationName() + "_NBQ-HLX" + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_" + DateFormatUtils.format(fileNameTime, "HHmmss") + ".dat";
                break;

            //短期功率预测文件
            case "E219":
                // The time part is whatever HHmmss the caller's day-start value formats to.
                fileName = type + "_GD." + electricFieldInfo.getNetSubstationName() + "_DQYC" + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_" + DateFormatUtils.format(fileNameTime, "HHmmss") + ".dat";
                break;

            //短期功率文件（每15分钟）
            case "E220":
                // Same layout with the CDQYC tag.
                fileName = type + "_GD." + electricFieldInfo.getNetSubstationName() + "_CDQYC" + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_" + DateFormatUtils.format(fileNameTime, "HHmmss") + ".dat";
                break;

            //风电机组数据文件（每15分钟）
            case "E221":
                // Same layout with the FDJZ tag.
                fileName = type + "_GD." + electricFieldInfo.getNetSubstationName() + "_FDJZ" + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_" + DateFormatUtils.format(fileNameTime, "HHmmss") + ".dat";
                break;

            //新增设备状态或参数变化事项数据文件
            case "E222":
                // Same layout with the XB-FZ tag.
                fileName = type + "_GD." + electricFieldInfo.getNetSubstationName() + "_XB-FZ" + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_" + DateFormatUtils.format(fileNameTime, "HHmmss") + ".dat";
                break;
            //5号集群注册风电场-短期功率预测文件(每日一报)
            case "E264":
                // Same pattern as E1 and E105.
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_0000_DQ.WPD";
                break;

            //5号集群注册风电场-超短期并网点功率文件(15min)
            case "E265":
                // Same pattern as E2, E106 and E265's other twins; 00:45 gives
                // sign_D_0045_CDQ.WPD.
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_CDQ.WPD";
                break;

            //5号集群注册风电场-测风雷达资料(5min)
            case "E266":
                // Same pattern as E7. Both codes name a 5-minute slot identically.
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_CFT.WPD";
                break;
        }
        // Holds the name built by the matched case, or "" when fileType matched none.
        return fileName;
    }
}

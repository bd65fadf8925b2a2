/*
 * Lists the file names a plant should upload under a sign-first naming scheme with only three
 * types. E1 and E12 each yield at most one daily name, and E2 yields one name per 15-minute slot.
 * The same today-plus-cron filter as the inherited checks applies. getShouldFile picks the times,
 * and getFileNameRule formats them with .PVD or .WPD extensions.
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

@Service
public class E51UploadFileRuleService extends UploadFileRuleCommonService implements IUploadFileRuleService {

    /** 获取应该上传文件的文件名
    * @param electricFieldInfo 电站信息
     * @param date 时间
     * @param fileType 文件类型
     * @param cronStr 自定时任务cron
     * @return 返回文件列表
    * */
    @Override
    public synchronized List<String> getShouldFile(ElectricField electricFieldInfo, Date date, String fileType, String cronStr) {

        // Runs before the switch, which reads the inherited endTime and midNightTime;
        // synchronization stops another call's caleTime from interleaving with these reads.
        super.caleTime(date);
        Long startTime = 0L;
        String fileName = "";
        List<String> shouldFileNameList = new ArrayList<>();
        Date currentDate = new Date();
        switch (fileType) {
            case "E1": {
                if(DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                    && cronStr != null && !"".equals(cronStr)
                    && !this.isSpecifiedTimeShouldFile(currentDate, cronStr)){
                    /** 如果是当天运行则根据自定义cron设置进行过滤*/
                    break;
                }
                // addDays(date, 1): the E1 name is dated the day after date's own day.
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                fileName = getFileNameRule(electricFieldInfo, "E1", startTime);
                shouldFileNameList.add(fileName);
                break;
            }
            case "E12": {
                if(DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                        && cronStr != null && !"".equals(cronStr)
                        && !this.isSpecifiedTimeShouldFile(currentDate, cronStr)){
                    /** 如果是当天运行则根据自定义cron设置进行过滤*/
                    break;
                }
                // addDays(date, -1): E12 names the start of the day before date's day.
                startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, -1).getTime());
                fileName = getFileNameRule(electricFieldInfo, "E12", startTime);
                shouldFileNameList.add(fileName);
                break;
            }

            /**********************15分钟计算*****************/
            case "E2": {
                // Slots of 900000 ms from midNightTime below endTime, stamped with each slot's
                // end. A slot starting at 23:45 therefore ends at 00:00 and carries the next day's
                // date with 0000.
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 1000 * 60 * 15) {
                    if(!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                            || cronStr == null || "".equals(cronStr)
                            || this.isEveryTimeShouldFile(tempDateTime, currentDate,
                            cronStr, 15)) {
                        /** 如果是当天运行则根据自定义cron设置进行过滤*/
                        fileName = getFileNameRule(electricFieldInfo, "E2", tempDateTime + 1000 * 60 * 15);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            }
        }
        return shouldFileNameList;
    }

    /** 获取应该上传文件的文件名
     * @param electricFieldInfo 电站信息
     * @param fileType 文件类型
     * @param fileNameTime 文件名中的时间
     * @return 返回文件名
     * */
    @Override
    public String getFileNameRule(ElectricField electricFieldInfo, String fileType, Long fileNameTime) {
        String fileName = "";
        switch (fileType) {
            case "E1": {
                // A plant type enum that prints as E1 gets .PVD, and any other type gets .WPD.
                // Both write a fixed _0000, whatever the time of day in fileNameTime.
                if(electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
                    fileName = electricFieldInfo.getSign() + "_" +
                            DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_0000_DQ.PVD";
                }else {
                    fileName = electricFieldInfo.getSign() + "_" +
                            DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_0000_DQ" + ".WPD";
                }
                break;
            }
            case "E2": {
                // E2 and E12 always use .PVD and take hour and minute from fileNameTime in one
                // yyyyMMdd_HHmm block.
                fileName = electricFieldInfo.getSign() + "_" +
                        DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_CDQ.PVD";
                break;
            }
            case "E12": {
                fileName = electricFieldInfo.getSign() + "_" +
                        DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_YX.PVD";
                break;
            }
        }
        // Empty for any type other than E1, E2 or E12.
        return fileName;
    }

}

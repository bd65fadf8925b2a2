/*
 * Builds the list of file names expected for one electric field on a given date and file type, and
 * formats each name from the field's sign, a time and a type-specific suffix. getShouldFile first
 * calls the inherited caleTime(date), then either walks the inherited midNightTime up to endTime
 * in fixed minute steps or picks one day-level time, and hands each chosen time to
 * getFileNameRule. A time is kept when endTime falls on a different calendar day from now, when no
 * cron string is given, or when the inherited cron check accepts it. Unknown file types yield an
 * empty list or an empty name.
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
public class E43UploadFileRuleService extends UploadFileRuleCommonService implements IUploadFileRuleService {

    /**
     * Synchronized because caleTime writes state that the branches then read through midNightTime
     * and endTime; without the lock, two calls on the same bean instance could interleave and read
     * each other's window.
     */
    @Override
    public synchronized List<String> getShouldFile(ElectricField electricFieldInfo, Date date, String fileType, String cronStr) {
        // Must run before the switch, since every branch reads midNightTime or endTime afterwards.
        caleTime(date);
        Long startTime = 0L;
        String fileName = "";
        List<String> shouldFileNameList = new ArrayList<String>();
        // Read once so every slot in this call is checked against the same current instant.
        Date currentDate = new Date();
        // A null fileType makes this string switch throw NullPointerException; any unlisted type
        // falls to default and returns an empty list.
        switch (fileType) {
            case "E1":
                // Both sides are formatted as yyyyMMdd in the default time zone, so only the
                // calendar day is compared. If endTime is on another day, or cronStr is null or
                // empty, the file is always expected; only on the current day with a cron string
                // does isSpecifiedTimeShouldFile decide.
                if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                        || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                    // E1 is named for the day after date, passed through
                    // DateMomentUtil.getDayStartTime, so one name per call.
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                    fileName = this.getFileNameRule(electricFieldInfo, "E1", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E2":
                // Fifteen-minute slots from midNightTime up to but excluding endTime; for example
                // a window of 00:00 to 01:00 gives slots at 00:00, 00:15, 00:30 and 00:45.
                for (Long tempDateTime = this.midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 15 * 60 * 1000) {
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                            || cronStr == null || "".equals(cronStr)
                            || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)) {
                        // E2 names use the slot end, so the four slots above become names stamped
                        // 0015, 0030, 0045 and 0100.
                        fileName = this.getFileNameRule(electricFieldInfo, "E2", tempDateTime + 15 * 60 * 1000);
                        shouldFileNameList.add(fileName);
                    }
                }

                break;

            case "E3":
                // Step in minutes: 5 when the field's type enum prints as E2, otherwise 1; the
                // same step is passed to the cron check.
                int i = 1;
                if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E2")) {
                    i = 5;
                }
                for (Long tempDateTime = this.midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + i * 60 * 1000) {
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                            || cronStr == null || "".equals(cronStr)
                            || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, i)) {
                        // Unlike E2, E3 names use the slot start, so the first name carries
                        // midNightTime itself.
                        fileName = this.getFileNameRule(electricFieldInfo, "E3", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }

                break;
            case "E5":
                if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                        || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                    // Same day-after rule as E1, but getFileNameRule keeps only the date for E5.
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                    fileName = this.getFileNameRule(electricFieldInfo, "E5", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            case "E6":
                // E6 walks one-minute slots and names each by its start.
                for (Long tempDateTime = this.midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 60 * 1000) {
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                            || cronStr == null || "".equals(cronStr)
                            || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 1)) {
                        fileName = this.getFileNameRule(electricFieldInfo, "E6", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }

                break;
            case "E7":
                // E7 walks five-minute slots, while the cron check is called with 1 as its step.
                for (Long tempDateTime = this.midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 5 * 60 * 1000) {
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                            || cronStr == null || "".equals(cronStr)
                            || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 1)) {
                        fileName = this.getFileNameRule(electricFieldInfo, "E7", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }

                break;
            case "E8":
                // E8 uses one-minute slots named by their start, the same pattern as E6.
                for (Long tempDateTime = this.midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 60 * 1000) {
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                            || cronStr == null || "".equals(cronStr)
                            || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 1)) {
                        fileName = this.getFileNameRule(electricFieldInfo, "E8", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }

                break;
            case "E9":
                // E9 uses five-minute slots, and like E7 passes 1 to the cron check.
                for (Long tempDateTime = this.midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 5 * 60 * 1000) {
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                            || cronStr == null || "".equals(cronStr)
                            || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 1)) {
                        fileName = this.getFileNameRule(electricFieldInfo, "E9", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }

                break;
            case "E11":
                // Default step of 15 minutes, reduced to 5 when the field's type enum prints as
                // E2; the step also goes to the cron check.
                int sum = 15;
                if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E2")) {
                    sum = 5;
                }
                for (Long tempDateTime = this.midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + sum * 60 * 1000) {
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                            || cronStr == null || "".equals(cronStr)
                            || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, sum)) {
                        fileName = this.getFileNameRule(electricFieldInfo, "E11", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }

                break;
            case "E20":
                if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
                        || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate, cronStr)) {
                    // addDays with 0 keeps the same day as date, so E20 is named for date itself
                    // rather than the next day as E1 and E5 are.
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 0).getTime());
                    fileName = this.getFileNameRule(electricFieldInfo, "E20", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            default:
                break;
        }
        // Empty when no branch added a name, either because the type is unknown or because every
        // check rejected its slots.
        return shouldFileNameList;

    }

    /**
     * Joins the field's sign, an underscore, the time formatted in the default time zone and a
     * fixed suffix, for example sign_yyyyMMdd_HHmm_DQ.WPD for E1.
     */
    @Override
    public String getFileNameRule(ElectricField electricFieldInfo, String fileType, Long fileNameTime) {
        String fileName = "";
        switch (fileType) {
            case "E1":
                fileName = electricFieldInfo.getSign() + "_"
                        + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_DQ.WPD";
                break;
            case "E2":
                fileName = electricFieldInfo.getSign() + "_"
                        + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_CDQ.WPD";
                break;
            case "E3":
                fileName = electricFieldInfo.getSign() + "_"
                        + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_THEROY.WPD";
                break;
            case "E5":
                // E5 and E20 drop the hour and minute of fileNameTime and always write a literal
                // _0000 after the date.
                fileName = electricFieldInfo.getSign() + "_"
                        + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_0000_NWP.WPD";
                break;
            case "E6":
                fileName = electricFieldInfo.getSign() + "_"
                        + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_QXZ.WPD";
                break;
            case "E7":
                fileName = electricFieldInfo.getSign() + "_"
                        + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_CFT.WPD";
                break;
            case "E8":
                fileName = electricFieldInfo.getSign() + "_"
                        + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_NBQ.WPD";
                break;
            case "E9":
                fileName = electricFieldInfo.getSign() + "_"
                        + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_FJ.WPD";
                break;
            case "E11":
                fileName = electricFieldInfo.getSign() + "_"
                        + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_JX.WPD";
                break;
            case "E20":
                fileName = electricFieldInfo.getSign() + "_"
                        + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_0000_INFO.WPD";
                break;
            default:
                // An unlisted fileType leaves the name as an empty string rather than throwing.
                break;
        }
        return fileName;
    }
}

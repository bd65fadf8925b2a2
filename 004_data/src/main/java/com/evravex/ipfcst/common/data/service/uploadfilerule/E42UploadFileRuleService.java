/*
 * Builds the list of file names expected for one field and one file type code, and builds each
 * name from the field's sign or net substation name plus a formatted time. getShouldFile first
 * calls the inherited caleTime(date) and then reads the inherited midNightTime and endTime window.
 * Depending on the code, it either makes a single name for the day after date or walks the window
 * in 5-minute or 15-minute steps. Each chosen time goes to getFileNameRule. Names are kept when
 * endTime falls on a day other than today, when no cron string is given, or when the inherited
 * cron checks accept the time. Some codes first shift the window by a minute offset, either read
 * from SysParameter under CDQ_UP_MIN or fixed at 30, and write the shifted values back into the
 * inherited fields.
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

/**
 * Spring service that implements IUploadFileRuleService on top of UploadFileRuleCommonService,
 * whose caleTime, midNightTime, endTime and cron checks it relies on. With no scope given, Spring
 * keeps one instance for all callers, so the inherited time fields are shared between calls.
 */
@Service
public class E42UploadFileRuleService extends UploadFileRuleCommonService implements IUploadFileRuleService {

    /**
     * Injected repository used only to look up the CDQ_UP_MIN minute offset in the branches that
     * shift the window by a configured amount.
     */
    @Autowired
    SysParameterRepository sysParameterRepository;

    /**
     * Returns the expected names in the order they are generated, with the earliest tick first for
     * the looping codes. Daily codes add at most one name, and an unknown fileType gives an empty
     * list. The method is synchronized because it calls caleTime and then may rewrite midNightTime
     * and endTime on this shared instance; the lock keeps a concurrent call from reading a window
     * that another call has just shifted. Duplicate names are not removed.
     */
    @Override
    public synchronized List<String> getShouldFile(ElectricField electricFieldInfo, Date date, String fileType, String cronStr) {
        // Must run before the switch, because every branch reads midNightTime or endTime after it.
        // The shifting branches add their offset to whatever values these fields hold at that
        // point.
        super.caleTime(date);
        // Stays 0L unless a daily branch sets it. Since only one case runs per call, E75 passes
        // 0L, which does not affect its name because the E75 pattern has no time part.
        Long startTime = 0L;
        // Reused across loop iterations; each value returned by getFileNameRule overwrites it
        // before it is added to the list.
        String fileName = "";
        List<String> shouldFileNameList = new ArrayList<>();
        // Captured once, so every today-check in this call compares against the same instant, even
        // if the loop runs past midnight.
        Date currentDate = new Date();
        // Minute offset for the shifting branches. It stays 0 when the parameter is missing or
        // cannot be parsed, which means no shift.
        int cdqUpMin = 0;
        // The cases take one of three shapes: a single name for the day after date; a 5-minute
        // walk over the window; or a 1-minute walk that keeps only 15-minute-aligned ticks, after
        // an optional shift. A code that matches no case falls to default.
        switch (fileType) {
            // Daily shape. The condition short-circuits, so isSpecifiedTimeShouldFile runs only
            // when endTime's yyyyMMdd equals today's and cronStr is neither null nor empty; a null
            // cronStr never reaches it. DateFormatUtils formats both sides in the JVM default time
            // zone.
            case "E1":
                //判断当前的文件日期是不是当天
                if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))|| cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate,cronStr)){
                    // 生成日期开始时间
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                    // The time passed here is getDayStartTime of date plus one day. Example: for a
                    // date on day D, addDays yields a moment on D+1, so the name is based on D+1
                    // rather than D.
                    fileName = getFileNameRule(electricFieldInfo, "E1", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // 15-minute shape with a configured lead. It reads CDQ_UP_MIN, moves both ends of the
            // window by that many minutes, and keeps only ticks whose epoch milliseconds are
            // multiples of 900000.
            case "E2":
                //读取配置的提前提前时间
                try {
                    // findBySysKey returns an Optional. A missing row maps to "0" below, so the
                    // window is not shifted.
                    Optional<SysParameter> optional = sysParameterRepository.findBySysKey("CDQ_UP_MIN");
                    // parseInt throws NumberFormatException, which is a RuntimeException, on
                    // non-numeric text or surrounding spaces; the catch then leaves cdqUpMin at 0.
                    // A negative value parses and moves the window earlier.
                    cdqUpMin = Integer.parseInt(optional.map(SysParameter::getSysValue).orElse("0")); // min
                } catch (RuntimeException e) {
                    // The error is printed and swallowed, so a bad parameter still produces names
                    // from the unshifted window.
                    e.printStackTrace();
                }
                // The offset is multiplied as an int before being added to the Long, so it is
                // exact only up to 35791 minutes (35791 × 60000 = 2147460000); larger values wrap.
                // The shifted value is stored in the inherited field, not in a local copy.
                midNightTime = midNightTime + cdqUpMin * 1000 * 60;
                // endTime moves by the same amount, so the window keeps its length. The
                // today-check below tests this shifted endTime, which can fall on the next day
                // when the shift crosses midnight.
                endTime = endTime + cdqUpMin * 1000 * 60;
                // Steps one minute at a time so the alignment test can find quarter-hour ticks
                // even when the shift leaves midNightTime off a quarter hour. Example: a window of
                // 0 to 3600000 with cdqUpMin 10 becomes 600000 to 4200000, and ticks 900000,
                // 1800000, 2700000 and 3600000 pass. This relies on midNightTime being a whole
                // minute; otherwise no tick is a multiple of 900000 and no name is added.
                for (Long tempDateTime = midNightTime; tempDateTime < (endTime); tempDateTime += 1000 * 60) {
                    // The modulo is taken on epoch milliseconds, so ticks align to UTC quarter
                    // hours. This matches local quarter hours only in time zones whose offset is a
                    // whole number of quarter hours.
                    if (tempDateTime % (15 * 60 * 1000) == 0) {
                        //判断当前的文件日期是不是当天
                        if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))|| cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime,currentDate,cronStr,15)){
                            try {
                                // The cron check receives 15 to match this spacing. The time given
                                // to getFileNameRule is getMomentTime applied to the tick plus
                                // 900000, so each name is derived from the moment one slot after
                                // its aligned tick.
                                fileName = getFileNameRule(electricFieldInfo, "E2", DateMomentUtil.getMomentTime(tempDateTime + 15 * 60 * 1000, 1, 15 * 60 * 1000));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            shouldFileNameList.add(fileName);
                        }
                    }
                }
                break;
            // Daily shape, like E1. The resulting name also embeds the type token that
            // getFileNameRule picks from the field's type.
            case "E5":
                //判断当前的文件日期是不是当天
                if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))|| cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate,cronStr)) {
                    // 生成日期开始时间
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                    // startTime is set in this branch before use, so it does not depend on the 0L
                    // initial value.
                    fileName = getFileNameRule(electricFieldInfo, "E5", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // 5-minute shape: every tick from midNightTime up to but not including endTime is a
            // candidate, and each tick the gate accepts becomes a name stamped with the tick
            // itself. Example: a window of 0 to 3600000 gives 12 ticks, 0 through 3300000. The
            // cron check gets 5 to match the step.
            case "E6":
                for (Long tempDateTime = midNightTime; tempDateTime < (endTime); tempDateTime += 5 * 60 * 1000) {
                    //判断当前的文件日期是不是当天
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E6", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            // Same 5-minute walk as E6; only the code passed to getFileNameRule differs, so the
            // name ends in a different tag.
            case "E7":
                for (Long tempDateTime = midNightTime; tempDateTime < (endTime); tempDateTime += 5 * 60 * 1000) {
                    //判断当前的文件日期是不是当天
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E7", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            // Same 5-minute walk as E6, but the name uses the "_NBQ_<time>.WPD" pattern.
            case "E84":
                for (Long tempDateTime = midNightTime; tempDateTime < (endTime); tempDateTime += 5 * 60 * 1000) {
                    //判断当前的文件日期是不是当天
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E84", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            // Same 5-minute walk as E6. The window is not shifted, so ticks start exactly at
            // midNightTime.
            case "E8":
                for (Long tempDateTime = midNightTime; tempDateTime < (endTime); tempDateTime += 5 * 60 * 1000) {
                    //判断当前的文件日期是不是当天
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E8", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            // Daily shape. startTime is computed, but the E9 name has no time part, so only the
            // today/cron gate decides whether the single name appears.
            case "E9":
                //判断当前的文件日期是不是当天
                if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate,cronStr)) {
                    // 生成日期开始时间
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E9", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Same 5-minute walk as E6, producing names with the FJ tag and a PVD suffix.
            case "E48":
                for (Long tempDateTime = midNightTime; tempDateTime < (endTime); tempDateTime += 5 * 60 * 1000) {
                    //判断当前的文件日期是不是当天
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E48", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            // Daily shape; the name puts the DQ tag before the date and ends in _0000.WPD.
            case "E62":
                //判断当前的文件日期是不是当天
                if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate,cronStr)) {
                    // 生成日期开始时间
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E62", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Same lead-and-quarter-hour logic as E2. CDQ_UP_MIN is read from the repository again
            // on every call, so a changed parameter takes effect on the next call.
            case "E63":
                //读取配置的提前提前时间
                try {
                    Optional<SysParameter> optional = sysParameterRepository.findBySysKey("CDQ_UP_MIN");
                    cdqUpMin = Integer.parseInt(optional.map(SysParameter::getSysValue).orElse("0")); // min
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // Like E2, the offset is stored in the inherited field and the window length is
                // kept.
                midNightTime = midNightTime + cdqUpMin * 1000 * 60;
                endTime = endTime + cdqUpMin * 1000 * 60;
                for (Long tempDateTime = midNightTime; tempDateTime < (endTime); tempDateTime += 1000 * 60) {
                    if (tempDateTime % (15 * 60 * 1000) == 0) {
                        //判断当前的文件日期是不是当天
                        if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))|| cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime,currentDate,cronStr,15)){
                            try {
                                fileName = getFileNameRule(electricFieldInfo, "E63", DateMomentUtil.getMomentTime(tempDateTime + 15 * 60 * 1000, 1, 15 * 60 * 1000));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            shouldFileNameList.add(fileName);
                        }
                    }
                }
                break;
            // Daily shape; the name uses the 72NWP tag with the date of the day after date.
            case "E64":
                //判断当前的文件日期是不是当天
                if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate,cronStr)) {
                    // 生成日期开始时间
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E64", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // 5-minute walk; the name's yyyyMMdd_HHmm stamp keeps each 5-minute tick distinct.
            case "E65":
                for (Long tempDateTime = midNightTime; tempDateTime < (endTime); tempDateTime += 5 * 60 * 1000) {
                    //判断当前的文件日期是不是当天
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E65", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            // 5-minute walk identical to E65 apart from the code; the name uses the CFT tag.
            case "E66":
                for (Long tempDateTime = midNightTime; tempDateTime < (endTime); tempDateTime += 5 * 60 * 1000) {
                    //判断当前的文件日期是不是当天
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E66", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            // 5-minute walk identical to E65 apart from the code; the name uses the FJ tag.
            case "E67":
                for (Long tempDateTime = midNightTime; tempDateTime < (endTime); tempDateTime += 5 * 60 * 1000) {
                    //判断当前的文件日期是不是当天
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E67", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            // Daily shape; the date comes from the day after date, and the name ends with a fixed
            // _0630 regardless of startTime's hour.
            case "E68":
                //判断当前的文件日期是不是当天
                if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate,cronStr)) {
                    // 生成日期开始时间
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E68", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Quarter-hour shape with the CDQ_UP_MIN lead, the same as E2 and E63.
            case "E69":
                //读取配置的提前提前时间
                try {
                    Optional<SysParameter> optional = sysParameterRepository.findBySysKey("CDQ_UP_MIN");
                    cdqUpMin = Integer.parseInt(optional.map(SysParameter::getSysValue).orElse("0")); // min
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                midNightTime = midNightTime + cdqUpMin * 1000 * 60;
                endTime = endTime + cdqUpMin * 1000 * 60;
                for (Long tempDateTime = midNightTime; tempDateTime < (endTime); tempDateTime += 1000 * 60) {
                    if (tempDateTime % (15 * 60 * 1000) == 0) {
                        //判断当前的文件日期是不是当天
                        if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))|| cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime,currentDate,cronStr,15)){
                            try {
                                fileName = getFileNameRule(electricFieldInfo, "E69", DateMomentUtil.getMomentTime(tempDateTime + 15 * 60 * 1000, 1, 15 * 60 * 1000));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            shouldFileNameList.add(fileName);
                        }
                    }
                }
                break;
            // Daily shape; like E68, the name ends in a fixed _0630 suffix.
            case "E70":
                //判断当前的文件日期是不是当天
                if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate,cronStr)) {
                    // 生成日期开始时间
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E70", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // 5-minute walk; the name uses the QXZ tag and the sign prefix.
            case "E71":
                for (Long tempDateTime = midNightTime; tempDateTime < (endTime); tempDateTime += 5 * 60 * 1000) {
                    //判断当前的文件日期是不是当天
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E71", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            // 5-minute walk; the name uses the CFT tag and the sign prefix.
            case "E72":
                for (Long tempDateTime = midNightTime; tempDateTime < (endTime); tempDateTime += 5 * 60 * 1000) {
                    //判断当前的文件日期是不是当天
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E72", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            // 5-minute walk. Its name inserts the dj token, so the tag depends on whether the
            // field type is E1.
            case "E73":
                for (Long tempDateTime = midNightTime; tempDateTime < (endTime); tempDateTime += 5 * 60 * 1000) {
                    //判断当前的文件日期是不是当天
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E73", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            // Daily shape whose name has no time part; when the gate passes, the same fixed name
            // is added each time.
            case "E74":
                //判断当前的文件日期是不是当天
                if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate,cronStr)) {
                    // 生成日期开始时间
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E74", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Daily gate without a startTime computation. getFileNameRule ignores the time for
            // E75, so passing 0L yields the fixed BASE_NBQ name.
            case "E75":
                //判断当前的文件日期是不是当天
                if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate,cronStr)) {
                    fileName = getFileNameRule(electricFieldInfo, "E75", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Daily shape; the name is the same fixed BASE_NBQ name that E75 produces.
            case "E92":
                //判断当前的文件日期是不是当天
                if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate,cronStr)) {
                    // 生成日期开始时间
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E92", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Daily shape; the first code here whose name starts with getNetSubstationName()
            // instead of getSign().
            case "E93":
                //判断当前的文件日期是不是当天
                if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate,cronStr)) {
                    // 生成日期开始时间
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E93", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Quarter-hour shape with the CDQ_UP_MIN lead; the name is prefixed with the net
            // substation name.
            case "E94":
                //读取配置的提前提前时间
                try {
                    Optional<SysParameter> optional = sysParameterRepository.findBySysKey("CDQ_UP_MIN");
                    cdqUpMin = Integer.parseInt(optional.map(SysParameter::getSysValue).orElse("0")); // min
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // Same int-minute arithmetic as E2, so offsets above 35791 minutes wrap.
                midNightTime = midNightTime + cdqUpMin * 1000 * 60;
                endTime = endTime + cdqUpMin * 1000 * 60;
                for (Long tempDateTime = midNightTime; tempDateTime < (endTime); tempDateTime += 1000 * 60) {
                    if (tempDateTime % (15 * 60 * 1000) == 0) {
                        //判断当前的文件日期是不是当天
                        if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))|| cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime,currentDate,cronStr,15)){
                            try {
                                fileName = getFileNameRule(electricFieldInfo, "E94", DateMomentUtil.getMomentTime(tempDateTime + 15 * 60 * 1000, 1, 15 * 60 * 1000));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            shouldFileNameList.add(fileName);
                        }
                    }
                }
                break;
            // Daily shape; the name is net-substation-prefixed with the 72NWP tag.
            case "E95":
                //判断当前的文件日期是不是当天
                if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate,cronStr)) {
                    // 生成日期开始时间
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E95", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // 5-minute walk over the unshifted window; the name is net-substation-prefixed with
            // the QXZ tag.
            case "E96":
                for (Long tempDateTime = midNightTime; tempDateTime < (endTime); tempDateTime += 5 * 60 * 1000) {
                    //判断当前的文件日期是不是当天
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E96", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            // 5-minute walk; the name is net-substation-prefixed with the CFT tag.
            case "E97":
                for (Long tempDateTime = midNightTime; tempDateTime < (endTime); tempDateTime += 5 * 60 * 1000) {
                    //判断当前的文件日期是不是当天
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E97", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            // 5-minute walk; the name is net-substation-prefixed with the FJ tag.
            case "E98":
                for (Long tempDateTime = midNightTime; tempDateTime < (endTime); tempDateTime += 5 * 60 * 1000) {
                    //判断当前的文件日期是不是当天
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E98", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            // 5-minute walk; the name is net-substation-prefixed with the NBQ tag.
            case "E99":
                for (Long tempDateTime = midNightTime; tempDateTime < (endTime); tempDateTime += 5 * 60 * 1000) {
                    //判断当前的文件日期是不是当天
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E99", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            // Daily shape; the name pattern matches E93's.
            case "E100":
                //判断当前的文件日期是不是当天
                if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate,cronStr)) {
                    // 生成日期开始时间
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E100", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Quarter-hour shape with the CDQ_UP_MIN lead; the name pattern matches E94's.
            case "E101":
                //读取配置的提前提前时间
                try {
                    Optional<SysParameter> optional = sysParameterRepository.findBySysKey("CDQ_UP_MIN");
                    cdqUpMin = Integer.parseInt(optional.map(SysParameter::getSysValue).orElse("0")); // min
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                midNightTime = midNightTime + cdqUpMin * 1000 * 60;
                endTime = endTime + cdqUpMin * 1000 * 60;
                for (Long tempDateTime = midNightTime; tempDateTime < (endTime); tempDateTime += 1000 * 60) {
                    if (tempDateTime % (15 * 60 * 1000) == 0) {
                        //判断当前的文件日期是不是当天
                        if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))|| cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime,currentDate,cronStr,15)){
                            try {
                                fileName = getFileNameRule(electricFieldInfo, "E101", DateMomentUtil.getMomentTime(tempDateTime + 15 * 60 * 1000, 1, 15 * 60 * 1000));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            shouldFileNameList.add(fileName);
                        }
                    }
                }
                break;
            // Daily shape; the name pattern matches E95's.
            case "E102":
                //判断当前的文件日期是不是当天
                if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate,cronStr)) {
                    // 生成日期开始时间
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E102", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Shifted 5-minute walk. It starts one step after midNightTime and stops before
            // endTime plus one step, so it gives as many ticks as the plain walk, each one step
            // later, and the last tick equals endTime. Example: a window of 0 to 3600000 gives
            // 300000 through 3600000, which is 12 ticks. The today-check formats endTime plus 5
            // minutes to match.
            case "E103":
                for (Long tempDateTime = (midNightTime + 5 * 60 * 1000); tempDateTime < ((endTime) + 5 * 60 * 1000); tempDateTime += 5 * 60 * 1000) {
                    //判断当前的文件日期是不是当天
                    if (!DateFormatUtils.format(endTime + 5 * 60 * 1000, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E103", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            // Same shifted walk and shifted today-check as E103; only the name's tag differs.
            case "E104":
                for (Long tempDateTime = (midNightTime + 5 * 60 * 1000); tempDateTime < ((endTime) + 5 * 60 * 1000); tempDateTime += 5 * 60 * 1000) {
                    //判断当前的文件日期是不是当天
                    if (!DateFormatUtils.format(endTime + 5 * 60 * 1000, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E104", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            // Same shifted walk as E103, but the today-check formats endTime plus 10 minutes. Its
            // result differs from E103's only when endTime lies between 10 and 5 minutes before
            // midnight.
            case "E120":
                for (Long tempDateTime = (midNightTime + 5 * 60 * 1000); tempDateTime < ((endTime) + 5 * 60 * 1000); tempDateTime += 5 * 60 * 1000) {
                    //判断当前的文件日期是不是当天
                    if (!DateFormatUtils.format(endTime + 10 * 60 * 1000, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E120", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            // Same shifted walk as E103, but the today-check formats the unshifted endTime.
            case "E121":
                for (Long tempDateTime = (midNightTime + 5 * 60 * 1000); tempDateTime < ((endTime) + 5 * 60 * 1000); tempDateTime += 5 * 60 * 1000) {
                    //判断当前的文件日期是不是当天
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E121", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            // Daily shape; the name has the DQ tag and ends in _0000.WPD.
            case "E141":
                //判断当前的文件日期是不是当天
                if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate,cronStr)) {
                    // 生成日期开始时间
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E141", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Quarter-hour shape with a fixed 30-minute lead and no repository lookup. Example: a
            // window of 0 to 3600000 becomes 1800000 to 5400000, and ticks 1800000, 2700000,
            // 3600000 and 4500000 pass.
            case "E142":
                //固定提前30分钟
                cdqUpMin = 30;
                // Like the configured branches, the shift is written into the inherited
                // midNightTime and endTime.
                midNightTime = midNightTime + cdqUpMin * 1000 * 60;
                endTime = endTime + cdqUpMin * 1000 * 60;
                for (Long tempDateTime = midNightTime; tempDateTime < (endTime); tempDateTime += 1000 * 60) {
                    if (tempDateTime % (15 * 60 * 1000) == 0) {
                        //判断当前的文件日期是不是当天
                        if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))|| cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime,currentDate,cronStr,15)){
                            try {
                                fileName = getFileNameRule(electricFieldInfo, "E142", DateMomentUtil.getMomentTime(tempDateTime + 15 * 60 * 1000, 1, 15 * 60 * 1000));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            shouldFileNameList.add(fileName);
                        }
                    }
                }
                break;
            // Daily shape. The name formats startTime with hours and minutes, so it shows the HHmm
            // that getDayStartTime returns.
            case "E143":
                //判断当前的文件日期是不是当天
                if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate,cronStr)) {
                    // 生成日期开始时间
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E143", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Daily shape; the name pattern matches E93's.
            case "E174":
                //判断当前的文件日期是不是当天
                if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate,cronStr)) {
                    // 生成日期开始时间
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E174", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Quarter-hour shape with the CDQ_UP_MIN lead, the same as E94 and E101.
            case "E175":
                //读取配置的提前提前时间
                try {
                    Optional<SysParameter> optional = sysParameterRepository.findBySysKey("CDQ_UP_MIN");
                    cdqUpMin = Integer.parseInt(optional.map(SysParameter::getSysValue).orElse("0")); // min
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                midNightTime = midNightTime + cdqUpMin * 1000 * 60;
                endTime = endTime + cdqUpMin * 1000 * 60;
                for (Long tempDateTime = midNightTime; tempDateTime < (endTime); tempDateTime += 1000 * 60) {
                    if (tempDateTime % (15 * 60 * 1000) == 0) {
                        //判断当前的文件日期是不是当天
                        if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))|| cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime,currentDate,cronStr,15)){
                            try {
                                fileName = getFileNameRule(electricFieldInfo, "E175", DateMomentUtil.getMomentTime(tempDateTime + 15 * 60 * 1000, 1, 15 * 60 * 1000));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            shouldFileNameList.add(fileName);
                        }
                    }
                }
                break;
            // Plain 5-minute walk ending before the unshifted endTime; the name uses the QXZ tag.
            case "E176":
                //判断当前的文件日期是不是当天
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 5 * 60 * 1000) {
                    //判断当前的文件日期是不是当天
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E176", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            // Plain 5-minute walk; the name uses the NBQ tag.
            case "E177":
                //判断当前的文件日期是不是当天
                for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 5 * 60 * 1000) {
                    //判断当前的文件日期是不是当天
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E177", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            // Daily shape; like E143, the name keeps startTime's HHmm.
            case "E178":
                //判断当前的文件日期是不是当天
                if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate,cronStr)) {
                    // 生成日期开始时间
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E178", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Daily shape; the name pattern for this code matches E1's.
            case "E179":
                //判断当前的文件日期是不是当天
                if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate,cronStr)) {
                    // 生成日期开始时间
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E179", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Daily shape; the same name pattern as E1 and E179.
            case "E180":
                //判断当前的文件日期是不是当天
                if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate,cronStr)) {
                    // 生成日期开始时间
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E180", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Daily shape; the same name pattern as E1, E179 and E180.
            case "E181":
                //判断当前的文件日期是不是当天
                if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate,cronStr)) {
                    // 生成日期开始时间
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E181", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Daily shape; the name has the DQ tag before the date, like E62.
            case "E182":
                //判断当前的文件日期是不是当天
                if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate,cronStr)) {
                    // 生成日期开始时间
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E182", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Daily shape; the same name pattern as E182.
            case "E183":
                //判断当前的文件日期是不是当天
                if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate,cronStr)) {
                    // 生成日期开始时间
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E183", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Daily shape; the same name pattern as E182.
            case "E184":
                //判断当前的文件日期是不是当天
                if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate,cronStr)) {
                    // 生成日期开始时间
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E184", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Daily shape; the same name pattern as E182.
            case "E185":
                //判断当前的文件日期是不是当天
                if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate,cronStr)) {
                    // 生成日期开始时间
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E185", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Quarter-hour shape with the CDQ_UP_MIN lead, sign-prefixed. The parse and catch
            // rules are the same as in E2.
            case "E186":
                try {
                    Optional<SysParameter> optional = sysParameterRepository.findBySysKey("CDQ_UP_MIN");
                    cdqUpMin = Integer.parseInt(optional.map(SysParameter::getSysValue).orElse("0")); // min
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                midNightTime = midNightTime + cdqUpMin * 1000 * 60;
                endTime = endTime + cdqUpMin * 1000 * 60;
                for (Long tempDateTime = midNightTime; tempDateTime < (endTime); tempDateTime += 1000 * 60) {
                    if (tempDateTime % (15 * 60 * 1000) == 0) {
                        //判断当前的文件日期是不是当天
                        if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))|| cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime,currentDate,cronStr,15)){
                            try {
                                fileName = getFileNameRule(electricFieldInfo, "E186", DateMomentUtil.getMomentTime(tempDateTime + 15 * 60 * 1000, 1, 15 * 60 * 1000));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            shouldFileNameList.add(fileName);
                        }
                    }
                }
                break;
            // Daily shape; the name pattern matches E64's.
            case "E187":
                //判断当前的文件日期是不是当天
                if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate,cronStr)) {
                    // 生成日期开始时间
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E187", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Plain 5-minute walk; the name uses the CFT tag and the sign prefix.
            case "E188":
                //判断当前的文件日期是不是当天
                for (Long tempDateTime = midNightTime; tempDateTime < (endTime); tempDateTime += 5 * 60 * 1000) {
                    //判断当前的文件日期是不是当天
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E188", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            // Plain 5-minute walk; the name uses the FJ tag and the sign prefix.
            case "E189":
                //判断当前的文件日期是不是当天
                for (Long tempDateTime = midNightTime; tempDateTime < (endTime); tempDateTime += 5 * 60 * 1000) {
                    //判断当前的文件日期是不是当天
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E189", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            // Daily shape; the name is net-substation-prefixed with a PVD suffix, otherwise like
            // E1.
            case "E225":
                //判断当前的文件日期是不是当天
                if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate,cronStr)) {
                    // 生成日期开始时间
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E225", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Quarter-hour shape with the CDQ_UP_MIN lead; the name is net-substation-prefixed
            // with the CDQ tag and a PVD suffix.
            case "E226":
                //读取配置的提前提前时间
                try {
                    Optional<SysParameter> optional = sysParameterRepository.findBySysKey("CDQ_UP_MIN");
                    cdqUpMin = Integer.parseInt(optional.map(SysParameter::getSysValue).orElse("0")); // min
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                midNightTime = midNightTime + cdqUpMin * 1000 * 60;
                endTime = endTime + cdqUpMin * 1000 * 60;
                for (Long tempDateTime = midNightTime; tempDateTime < (endTime); tempDateTime += 1000 * 60) {
                    if (tempDateTime % (15 * 60 * 1000) == 0) {
                        //判断当前的文件日期是不是当天
                        if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))|| cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime,currentDate,cronStr,15)){
                            try {
                                fileName = getFileNameRule(electricFieldInfo, "E226", DateMomentUtil.getMomentTime(tempDateTime + 15 * 60 * 1000, 1, 15 * 60 * 1000));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            shouldFileNameList.add(fileName);
                        }
                    }
                }
                break;
            // Daily shape; the name embeds the nt token chosen from the field type.
            case "E227":
                //判断当前的文件日期是不是当天
                if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate,cronStr)) {
                    // 生成日期开始时间
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E227", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Plain 5-minute walk; the name is net-substation-prefixed with a PVD suffix and the
            // CFT tag.
            case "E228":
                //判断当前的文件日期是不是当天
                for (Long tempDateTime = midNightTime; tempDateTime < (endTime); tempDateTime += 5 * 60 * 1000) {
                    //判断当前的文件日期是不是当天
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E228", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            // Plain 5-minute walk; PVD suffix with the FJ tag.
            case "E229":
                //判断当前的文件日期是不是当天
                for (Long tempDateTime = midNightTime; tempDateTime < (endTime); tempDateTime += 5 * 60 * 1000) {
                    //判断当前的文件日期是不是当天
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E229", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            // Plain 5-minute walk; PVD suffix with the QXZ tag.
            case "E230":
                //判断当前的文件日期是不是当天
                for (Long tempDateTime = midNightTime; tempDateTime < (endTime); tempDateTime += 5 * 60 * 1000) {
                    //判断当前的文件日期是不是当天
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E230", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            // Plain 5-minute walk; PVD suffix with the NBQ tag.
            case "E231":
                //判断当前的文件日期是不是当天
                for (Long tempDateTime = midNightTime; tempDateTime < (endTime); tempDateTime += 5 * 60 * 1000) {
                    //判断当前的文件日期是不是当天
                    if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E231", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            // Daily shape whose name has no time part.
            case "E232":
                //判断当前的文件日期是不是当天
                if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate,cronStr)) {
                    // 生成日期开始时间
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E232", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Daily shape whose name has no time part; it gives the BASE_NBQ name with the net
            // substation prefix.
            case "E233":
                //判断当前的文件日期是不是当天
                if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate,cronStr)) {
                    // 生成日期开始时间
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E233", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Shifted 5-minute walk like E103, including the plus-5-minute today-check.
            case "E234":
                for (Long tempDateTime = (midNightTime + 5 * 60 * 1000); tempDateTime < ((endTime) + 5 * 60 * 1000); tempDateTime += 5 * 60 * 1000) {
                    //判断当前的文件日期是不是当天
                    if (!DateFormatUtils.format(endTime + 5 * 60 * 1000, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E234", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            // Shifted 5-minute walk like E104; the name uses the NBQ tag.
            case "E235":
                for (Long tempDateTime = (midNightTime + 5 * 60 * 1000); tempDateTime < ((endTime) + 5 * 60 * 1000); tempDateTime += 5 * 60 * 1000) {
                    //判断当前的文件日期是不是当天
                    if (!DateFormatUtils.format(endTime + 5 * 60 * 1000, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
                        fileName = getFileNameRule(electricFieldInfo, "E235", tempDateTime);
                        shouldFileNameList.add(fileName);
                    }
                }
                break;
            // Daily shape; the name ends in a fixed _1600 suffix.
            case "E237":
                //判断当前的文件日期是不是当天
                if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate,cronStr)) {
                    // 生成日期开始时间
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E237", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // Daily shape; like E237, the name ends in a fixed _1600 suffix, with the DQ tag.
            case "E238":
                //判断当前的文件日期是不是当天
                if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate,cronStr)) {
                    // 生成日期开始时间
                    startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date,1).getTime());
                    fileName = getFileNameRule(electricFieldInfo, "E238", startTime);
                    shouldFileNameList.add(fileName);
                }
                break;
            // An unknown code adds nothing, so the caller gets an empty list rather than null.
            default:
                break;
        }
        // A new list is allocated on every call, so callers can change it without affecting this
        // service.
        return shouldFileNameList;
    }

    /**
     * Maps a code and an epoch-millisecond time to one name; an unknown code returns the empty
     * string. Patterns without a time part ignore fileNameTime. The others unbox it for
     * DateFormatUtils, so a null time throws NullPointerException for those codes.
     * electricFieldInfo and its type enum must be non-null, because toString is called before the
     * switch.
     */
    @Override
    public String getFileNameRule(ElectricField electricFieldInfo, String fileType, Long fileNameTime) {
        String fileName = "";
        String type = "";
        String dj = "";
        String nt = "";
        //光伏与风电使用不同的文件名标识
        if(electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")){
            type = "GF";
            dj = "NBQ";
            nt = "GF";
        }else{
            type = "FD";
            dj = "FJ";
            nt = "FD";
        }
        // Codes E93 to E104, E120, E121, E141 to E143, E174 to E178 and E225 to E235 start their
        // names with getNetSubstationName(); all other codes start with getSign().
        switch (fileType) {
            case "E1":
                // Date-only pattern with a fixed _0000 after it. The time of day in fileNameTime
                // is dropped, so any moment in the same local day gives the same name.
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd")+"_0000_DQ.PVD";
                break;
            case "E2":
                // yyyyMMdd_HHmm keeps the minutes, so each quarter-hour tick gives a distinct
                // name. Example: a value whose local time is 13:45 yields "_1345" after the date.
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+"_CDQ.PVD";
                break;
            case "E5":
                // The type token sits directly before "72NWP"; for an E1 field it comes from the
                // first branch above, otherwise from the second.
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd")+"_0000_" + type + "72NWP.PVD";
                break;
            case "E6":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+"_QXZ.PVD";
                break;
            case "E7":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+"_CFT.PVD";
                break;
            case "E8":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+"_NBQ.PVD";
                break;
            case "E9":
                // No time part, so every call returns the same name for a field; E74 builds an
                // identical string.
                fileName = electricFieldInfo.getSign() + "_BASE_FJ.PVD";
                break;
            case "E48":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+"_FJ.PVD";
                break;
            case "E62":
                // Same string as E182 for the same field and time.
                fileName = electricFieldInfo.getSign() + "_" + "DQ" + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd")+"_0000.WPD";
                break;
            case "E63":
                fileName = electricFieldInfo.getSign() + "_" + "CDQ" + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+".WPD";
                break;
            case "E64":
                fileName = electricFieldInfo.getSign() + "_72NWP_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd")+"_0000.WPD";
                break;
            case "E65":
                fileName = electricFieldInfo.getSign() + "_QXZ_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+".WPD";
                break;
            case "E66":
                fileName = electricFieldInfo.getSign() + "_CFT_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+".WPD";
                break;
            case "E67":
                fileName = electricFieldInfo.getSign() + "_FJ_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+".WPD";
                break;
            case "E84":
                fileName = electricFieldInfo.getSign() + "_NBQ_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+".WPD";
                break;
            case "E68":
                // The date comes from fileNameTime, but the _0630 suffix is fixed and does not
                // reflect the time of day.
                fileName = electricFieldInfo.getSign() + "_DQ_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd")+"_0630.WPD";
                break;
            case "E69":
                fileName = electricFieldInfo.getSign() + "_CDQ_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+".WPD";
                break;
            case "E70":
                // Like E68, a fixed _0630 suffix; only the tag differs.
                fileName = electricFieldInfo.getSign() + "_72NWP_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd")+"_0630.WPD";
                break;
            case "E71":
                fileName = electricFieldInfo.getSign() + "_QXZ_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+".WPD";
                break;
            case "E72":
                fileName = electricFieldInfo.getSign() + "_CFT_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+".WPD";
                break;
            case "E73":
                // The only pattern that uses dj. Example: an E1 field gets
                // "<sign>_NBQ_<time>.WPD", and any other type gets the FJ tag.
                fileName = electricFieldInfo.getSign() + "_" + dj + "_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+".WPD";
                break;
            case "E74":
                fileName = electricFieldInfo.getSign() + "_BASE_FJ.PVD";
                break;
            case "E75":
                // No time part; E92 returns the same string.
                fileName = electricFieldInfo.getSign() + "_BASE_NBQ.PVD";
                break;
            case "E92":
                fileName = electricFieldInfo.getSign() + "_BASE_NBQ.PVD";
                break;
            case "E93":
                // Same string as E100, E141 and E174 for the same field and time.
                fileName = electricFieldInfo.getNetSubstationName() + "_DQ_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd")+"_0000.WPD";
                break;
            case "E94":
                fileName = electricFieldInfo.getNetSubstationName() + "_CDQ_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+".WPD";
                break;
            case "E95":
                fileName = electricFieldInfo.getNetSubstationName() + "_72NWP_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd")+"_0000.WPD";
                break;
            case "E96":
                fileName = electricFieldInfo.getNetSubstationName() + "_QXZ_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+".WPD";
                break;
            case "E97":
                fileName = electricFieldInfo.getNetSubstationName() + "_CFT_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+".WPD";
                break;
            case "E98":
                fileName = electricFieldInfo.getNetSubstationName() + "_FJ_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+".WPD";
                break;
            case "E99":
                fileName = electricFieldInfo.getNetSubstationName() + "_NBQ_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+".WPD";
                break;
            case "E100":
                fileName = electricFieldInfo.getNetSubstationName() + "_DQ_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd")+"_0000.WPD";
                break;
            case "E101":
                fileName = electricFieldInfo.getNetSubstationName() + "_CDQ_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+".WPD";
                break;
            case "E102":
                fileName = electricFieldInfo.getNetSubstationName() + "_72NWP_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd")+"_0000.WPD";
                break;
            case "E103":
                fileName = electricFieldInfo.getNetSubstationName() + "_QXZ_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+".WPD";
                break;
            case "E104":
                fileName = electricFieldInfo.getNetSubstationName() + "_NBQ_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+".WPD";
                break;
            case "E120":
                fileName = electricFieldInfo.getNetSubstationName() + "_CFT_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+".WPD";
                break;
            case "E121":
                fileName = electricFieldInfo.getNetSubstationName() + "_FJ_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+".WPD";
                break;
            case "E141":
                fileName = electricFieldInfo.getNetSubstationName() + "_DQ_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd")+"_0000.WPD";
                break;
            case "E142":
                fileName = electricFieldInfo.getNetSubstationName() + "_CDQ_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+".WPD";
                break;
            case "E143":
                // Unlike E95, this pattern keeps HHmm, so the value of fileNameTime within the day
                // shows in the name.
                fileName = electricFieldInfo.getNetSubstationName() + "_72NWP_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+".WPD";
                break;
            case "E174":
                fileName = electricFieldInfo.getNetSubstationName() + "_DQ_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd")+"_0000.WPD";
                break;
            case "E175":
                fileName = electricFieldInfo.getNetSubstationName() + "_CDQ_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+".WPD";
                break;
            case "E176":
                fileName = electricFieldInfo.getNetSubstationName() + "_QXZ_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+".WPD";
                break;
            case "E177":
                fileName = electricFieldInfo.getNetSubstationName() + "_NBQ_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+".WPD";
                break;
            case "E178":
                fileName = electricFieldInfo.getNetSubstationName() + "_72NWP_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+".WPD";
                break;
            case "E179":
                // E179, E180 and E181 produce the same string as E1.
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd")+"_0000_DQ.PVD";
                break;
            case "E180":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd")+"_0000_DQ.PVD";
                break;
            case "E181":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd")+"_0000_DQ.PVD";
                break;
            case "E182":
                // E182 to E185 produce the same string for the same field and time.
                fileName = electricFieldInfo.getSign() + "_DQ_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd")+"_0000.WPD";
                break;
            case "E183":
                fileName = electricFieldInfo.getSign() + "_DQ_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd")+"_0000.WPD";
                break;
            case "E184":
                fileName = electricFieldInfo.getSign() + "_DQ_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd")+"_0000.WPD";
                break;
            case "E185":
                fileName = electricFieldInfo.getSign() + "_DQ_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd")+"_0000.WPD";
                break;
            case "E186":
                fileName = electricFieldInfo.getSign() +  "_CDQ_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+".WPD";
                break;
            case "E187":
                fileName = electricFieldInfo.getSign() + "_72NWP_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd")+"_0000.WPD";
                break;
            case "E188":
                fileName = electricFieldInfo.getSign() + "_CFT_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+".WPD";
                break;
            case "E189":
                fileName = electricFieldInfo.getSign() + "_FJ_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+".WPD";
                break;
            case "E225":
                // Net-substation-prefixed version of the E1 pattern.
                fileName = electricFieldInfo.getNetSubstationName() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd")+"_0000_DQ.PVD";
                break;
            case "E226":
                fileName = electricFieldInfo.getNetSubstationName() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+"_CDQ.PVD";
                break;
            case "E228":
                fileName = electricFieldInfo.getNetSubstationName() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+"_CFT.PVD";
                break;
            case "E229":
                fileName = electricFieldInfo.getNetSubstationName() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+"_FJ.PVD";
                break;
            case "E227":
                // The only pattern that uses nt, so the 72NWP tag gets a prefix that depends on
                // the field type.
                fileName = electricFieldInfo.getNetSubstationName() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd")+"_0000_"+nt+"72NWP.PVD";
                break;
            case "E230":
                fileName = electricFieldInfo.getNetSubstationName() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+"_QXZ.PVD";
                break;
            case "E231":
                fileName = electricFieldInfo.getNetSubstationName() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+"_NBQ.PVD";
                break;
            case "E232":
                // No time part; the name is fixed for a given net substation name.
                fileName = electricFieldInfo.getNetSubstationName() + "_BASE_FJ.PVD";
                break;
            case "E233":
                fileName = electricFieldInfo.getNetSubstationName() + "_BASE_NBQ.PVD";
                break;
            case "E234":
                fileName = electricFieldInfo.getNetSubstationName() + "_QXZ_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+".WPD";
                break;
            case "E235":
                fileName = electricFieldInfo.getNetSubstationName() + "_NBQ_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm")+".WPD";
                break;
            case "E237":
                // Date-only pattern with a fixed _1600 suffix; the hour in fileNameTime is
                // ignored.
                fileName = electricFieldInfo.getSign() + "_72NWP_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd")+"_1600.WPD";
                break;
            case "E238":
                fileName = electricFieldInfo.getSign() + "_DQ_"+ DateFormatUtils.format(fileNameTime,"yyyyMMdd")+"_1600.WPD";
                break;
            default:
                // Unknown codes return the empty string set above, and the type tokens are not
                // used.
                break;
        }
        // Each case assigns fileName at most once, so the returned value is the single pattern for
        // the given code.
        return fileName;
    }
}

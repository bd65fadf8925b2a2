/*
 * Works out which upload file names a station is expected to have produced for a given day and
 * file type, and builds each name from the station's fields and a timestamp. getShouldFile first
 * calls the inherited caleTime(date), then reads the inherited midNightTime and endTime to choose
 * the timestamps. Some types yield one name per day; others yield one name per 15-minute slot from
 * midNightTime up to endTime. Each timestamp is passed to getFileNameRule, which turns the type
 * and the time into a name. A slot or day is skipped only when endTime falls on today's date, a
 * cron string is set, and the inherited cron check rejects it.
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
 * E53 上报文件规则实现
 */
@Service
public class E53UploadFileRuleService extends UploadFileRuleCommonService implements IUploadFileRuleService {

    /**
     * Returns the expected file names in time order, or an empty list when no case matches or
     * every check fails. The method is synchronized, so one caller's caleTime call and its later
     * reads of the inherited endTime and midNightTime are not interleaved with another caller's on
     * the same bean.
     */
    @Override
    public synchronized List<String> getShouldFile(ElectricField electricFieldInfo,Date date,String fileType,String cronStr) {
        // This call must come before the switch, because every branch reads endTime and most read
        // midNightTime; reordering it would make those reads use values from an earlier call.
        super.caleTime(date);
        Long startTime = 0l;
        String fileName = "";
        List<String> shouldFileNameList = new ArrayList<String>();
        // "Now" is taken once, so the day comparison and every cron check in this call use the
        // same instant.
        Date currentDate = new Date();
        // Switching on a null fileType throws NullPointerException. A type with no case falls
        // through to default and returns an empty list.
        switch (fileType) {
	        case "E1":
	        	// The name is added when endTime's day (yyyyMMdd) differs from today's, or cronStr
	        	// is null or empty, or the inherited specified-time check accepts the current time
	        	// against cronStr. So a day other than today, or a missing cron string, always
	        	// yields the file, and only a request for today depends on the cron string.
	        	if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))
    		    		|| cronStr == null || "".equals(cronStr) ||(null != cronStr && !"".equals(cronStr) && isSpecifiedTimeShouldFile(currentDate, cronStr))) {
    				//date后一天的零点
    				startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
    				fileName = this.getFileNameRule(electricFieldInfo, "E1", startTime);
    				shouldFileNameList.add(fileName);
        		}
	        	break;
	        case "E2":
	            // Walks half-open 15-minute slots, each 900,000 ms, starting at midNightTime;
	            // endTime itself is never a slot start. For example, if midNightTime is 00:00 and
	            // endTime is 01:00, the slots are 00:00, 00:15, 00:30 and 00:45. Each slot is
	            // checked on its own against the cron string, with the interval 15.
	            for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 15 * 60 * 1000) {
	            	if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))
	        		    		|| cronStr == null || "".equals(cronStr) ||(null != cronStr && !"".equals(cronStr) && isEveryTimeShouldFile(tempDateTime, currentDate, cronStr,15))) {
		                // E2 names use the slot's end, not its start: the 00:00 slot becomes a
		                // name stamped 0015, and the 00:45 slot one stamped 0100.
		                fileName = this.getFileNameRule(electricFieldInfo, "E2", (tempDateTime + 15 * 60 * 1000));
		                shouldFileNameList.add(fileName);
	            	}
	            }
	            break;
	        case "E5":
	        	if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))
    		    		|| cronStr == null || "".equals(cronStr) ||(null != cronStr && !"".equals(cronStr) && isSpecifiedTimeShouldFile(currentDate, cronStr))) {
    				//date后一天的零点
    				startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
    				fileName = this.getFileNameRule(electricFieldInfo, "E5", startTime);
    				shouldFileNameList.add(fileName);
        		}
	        	break;
	        case "E248":
	            for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 15 * 60 * 1000) {
	            	if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))
	        		    		|| cronStr == null || "".equals(cronStr) ||(null != cronStr && !"".equals(cronStr) && isEveryTimeShouldFile(tempDateTime, currentDate, cronStr,15))) {
		                // Unlike E2, E248 and the later slot types name each file by the slot's
		                // start time, so the 00:00 slot gives a name ending in _000000.dat.
		                fileName = this.getFileNameRule(electricFieldInfo, "E248", (tempDateTime));
		                shouldFileNameList.add(fileName);
	            	}
	            }
	            break;
	        case "E249":
	            for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 15 * 60 * 1000) {
	            	if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))
	        		    		|| cronStr == null || "".equals(cronStr) ||(null != cronStr && !"".equals(cronStr) && isEveryTimeShouldFile(tempDateTime, currentDate, cronStr,15))) {
		                fileName = this.getFileNameRule(electricFieldInfo, "E249", (tempDateTime));
		                shouldFileNameList.add(fileName);
	            	}
	            }
	            break;
	        case "E250":
	            for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 15 * 60 * 1000) {
	            	if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))
	        		    		|| cronStr == null || "".equals(cronStr) ||(null != cronStr && !"".equals(cronStr) && isEveryTimeShouldFile(tempDateTime, currentDate, cronStr,15))) {
		                fileName = this.getFileNameRule(electricFieldInfo, "E250", (tempDateTime));
		                shouldFileNameList.add(fileName);
	            	}
	            }
	            break;
	        case "E251":
	            for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 15 * 60 * 1000) {
	            	if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))
	        		    		|| cronStr == null || "".equals(cronStr) ||(null != cronStr && !"".equals(cronStr) && isEveryTimeShouldFile(tempDateTime, currentDate, cronStr,15))) {
		                fileName = this.getFileNameRule(electricFieldInfo, "E251", (tempDateTime));
		                shouldFileNameList.add(fileName);
	            	}
	            }
	        	break;
	        case "E252":
	            for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 15 * 60 * 1000) {
	            	if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))
	        		    		|| cronStr == null || "".equals(cronStr) ||(null != cronStr && !"".equals(cronStr) && isEveryTimeShouldFile(tempDateTime, currentDate, cronStr,15))) {
		                fileName = this.getFileNameRule(electricFieldInfo, "E252", (tempDateTime));
		                shouldFileNameList.add(fileName);
	            	}
	            }
	            break;
	        case "E253":
	            for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 15 * 60 * 1000) {
	            	if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))
	        		    		|| cronStr == null || "".equals(cronStr) ||(null != cronStr && !"".equals(cronStr) && isEveryTimeShouldFile(tempDateTime, currentDate, cronStr,15))) {
		                fileName = this.getFileNameRule(electricFieldInfo, "E253", (tempDateTime));
		                shouldFileNameList.add(fileName);
	            	}
	            }
	            break;
	        case "E254":
	        	if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))
    		    		|| cronStr == null || "".equals(cronStr) ||(null != cronStr && !"".equals(cronStr) && isSpecifiedTimeShouldFile(currentDate, cronStr))) {
    				//date当天零点
    				startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 0).getTime());
    				// E254, E258, E259 and E260 stamp the start of date's own day rather than the
    				// next day, and each yields at most one name per call.
    				fileName = this.getFileNameRule(electricFieldInfo, "E254", startTime);
    				shouldFileNameList.add(fileName);
	        	}
	        	break;
	        case "E255":
	            for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 15 * 60 * 1000) {
	            	if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))
	        		    		|| cronStr == null || "".equals(cronStr) ||(null != cronStr && !"".equals(cronStr) && isEveryTimeShouldFile(tempDateTime, currentDate, cronStr,15))) {
		                fileName = this.getFileNameRule(electricFieldInfo, "E255", (tempDateTime));
		                shouldFileNameList.add(fileName);
	            	}
	            }
	            break;
	        case "E256":
	            for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 15 * 60 * 1000) {
	            	if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))
	        		    		|| cronStr == null || "".equals(cronStr) ||(null != cronStr && !"".equals(cronStr) && isEveryTimeShouldFile(tempDateTime, currentDate, cronStr,15))) {
		                fileName = this.getFileNameRule(electricFieldInfo, "E256", (tempDateTime));
		                shouldFileNameList.add(fileName);
	            	}
	            }
	            break;
	        case "E257":
	            for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 15 * 60 * 1000) {
	            	if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))
	        		    		|| cronStr == null || "".equals(cronStr) ||(null != cronStr && !"".equals(cronStr) && isEveryTimeShouldFile(tempDateTime, currentDate, cronStr,15))) {
		                fileName = this.getFileNameRule(electricFieldInfo, "E257", (tempDateTime));
		                shouldFileNameList.add(fileName);
	            	}
	            }
	            break;
	        case "E258":
	        	if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))
    		    		|| cronStr == null || "".equals(cronStr) ||(null != cronStr && !"".equals(cronStr) && isSpecifiedTimeShouldFile(currentDate, cronStr))) {
    				//date当天零点
    				startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 0).getTime());
    				fileName = this.getFileNameRule(electricFieldInfo, "E258", startTime);
    				shouldFileNameList.add(fileName);
	        	}
	        	break;
	        case "E259":
	        	if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))
    		    		|| cronStr == null || "".equals(cronStr) ||(null != cronStr && !"".equals(cronStr) && isSpecifiedTimeShouldFile(currentDate, cronStr))) {
    				//date当天零点
    				startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 0).getTime());
    				fileName = this.getFileNameRule(electricFieldInfo, "E259", startTime);
    				shouldFileNameList.add(fileName);
	        	}
	        	break;
	        case "E260":
	        	if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))
    		    		|| cronStr == null || "".equals(cronStr) ||(null != cronStr && !"".equals(cronStr) && isSpecifiedTimeShouldFile(currentDate, cronStr))) {
    				//date当天零点
    				startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 0).getTime());
    				fileName = this.getFileNameRule(electricFieldInfo, "E260", startTime);
    				shouldFileNameList.add(fileName);
	        	}
	        	break;
	        default:
	        	break;
        }
        // Slot types append in ascending time order, so the list follows the day from its first
        // slot onward.
        return shouldFileNameList;
    }

    /**
     * Builds a name for one file type at one millisecond timestamp. Only the date and time parts
     * of fileNameTime are used, formatted in the default time zone. A null electricFieldInfo, or a
     * null type enum, throws before the switch is reached.
     */
    @Override
    public String getFileNameRule(ElectricField electricFieldInfo, String fileType, Long fileNameTime) {
        String fileName = "";
        String type = "";
        // The prefix for the E248-and-later names is GF when the station type enum prints as E1,
        // and FD for any other value. E1, E2 and E5 names do not use it.
        if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
            type = "GF";
        } else {
            type = "FD";
        }

        switch (fileType) {
            case "E1":
                // E1 and E5 names keep only the calendar day, followed by a fixed _0000, so any
                // time within the same day gives the same name.
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_0000_DQ.PVD"; // 电力上传文件命名规则
                break;
            case "E2":
                // E2 includes hour and minute separated by an underscore, for example
                // <sign>_yyyyMMdd_0015_CDQ.PVD for a slot ending at 00:15.
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_CDQ.PVD"; // 电力上传文件命名规则
                break;
            case "E5":
                fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_0000_GNWP.PVD"; // 电力上传文件命名规则
                break;
            case "E248":
                // The slot names share one layout: prefix, _YN., the substation name, a type
                // infix, the date, then the six-digit time HHmmss, with .dat.
                fileName = type + "_YN." + electricFieldInfo.getNetSubstationName() + "_SYZXX_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_" + DateFormatUtils.format(fileNameTime, "HHmmss") + ".dat"; // 电力上传文件命名规则
                break;
            case "E249":
                fileName = type + "_YN." + electricFieldInfo.getNetSubstationName() + "_AGC-AVC_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_" + DateFormatUtils.format(fileNameTime, "HHmmss") + ".dat"; // 电力上传文件命名规则
                break;
            case "E250":
                fileName = type + "_YN." + electricFieldInfo.getNetSubstationName() + "_ZTXX-QXHJ_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_" + DateFormatUtils.format(fileNameTime, "HHmmss") + ".dat"; // 电力上传文件命名规则
                break;
            case "E251":
                fileName = type + "_YN." + electricFieldInfo.getNetSubstationName() + "_ZTXX-QXHJ-TYGZ_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_" + DateFormatUtils.format(fileNameTime, "HHmmss") + ".dat"; // 电力上传文件命名规则
                break;
            case "E252":
                fileName = type + "_YN." + electricFieldInfo.getNetSubstationName() + "_TJXX_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_" + DateFormatUtils.format(fileNameTime, "HHmmss") + ".dat"; // 电力上传文件命名规则
                break;
            case "E253":
                fileName = type + "_YN." + electricFieldInfo.getNetSubstationName() + "_NBQ-HLX_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_" + DateFormatUtils.format(fileNameTime, "HHmmss") + ".dat"; // 电力上传文件命名规则
                break;
            case "E254":
                // The time pattern "080000" has no letters, so the formatter copies it unchanged
                // and every E254 name ends in _080000.dat whatever fileNameTime's time of day is.
                fileName = type + "_YN." + electricFieldInfo.getNetSubstationName() + "_DQYC_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_" + DateFormatUtils.format(fileNameTime, "080000") + ".dat";
                break;
            case "E255":
                fileName = type + "_YN." + electricFieldInfo.getNetSubstationName() + "_CDQYC_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_" + DateFormatUtils.format(fileNameTime, "HHmmss") + ".dat"; // 电力上传文件命名规则
                break;
            case "E256":
                fileName = type + "_YN." + electricFieldInfo.getNetSubstationName() + "_FDJZ_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_" + DateFormatUtils.format(fileNameTime, "HHmmss") + ".dat"; // 电力上传文件命名规则
                break;
            case "E257":
                fileName = type + "_YN." + electricFieldInfo.getNetSubstationName() + "_XB-FZ_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_" + DateFormatUtils.format(fileNameTime, "HHmmss") + ".dat"; // 电力上传文件命名规则
                break;
            case "E258":
                // E254, E258, E259 and E260 share the _DQYC_ infix, so for the same day and
                // station their names differ only in the fixed suffix: 080000, 100000, 140000 or
                // 150000.
                fileName = type + "_YN." + electricFieldInfo.getNetSubstationName() + "_DQYC_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_" + DateFormatUtils.format(fileNameTime, "100000") + ".dat";
                break;
            case "E259":
                fileName = type + "_YN." + electricFieldInfo.getNetSubstationName() + "_DQYC_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_" + DateFormatUtils.format(fileNameTime, "140000") + ".dat";
                break;
            case "E260":
                fileName = type + "_YN." + electricFieldInfo.getNetSubstationName() + "_DQYC_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_" + DateFormatUtils.format(fileNameTime, "150000") + ".dat";
                break;
            // An unknown type returns an empty string, not null. If getShouldFile ever reached
            // this, it would add "" to its list.
            default:
                break;
        }
        return fileName;
    }
}

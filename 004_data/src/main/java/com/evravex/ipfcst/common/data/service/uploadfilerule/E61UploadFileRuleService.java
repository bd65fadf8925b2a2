/*
 * Computes the file names a station is expected to upload for a given day and file type, with
 * names built from the station's sign and a timestamp. getShouldFile runs the inherited
 * caleTime(date), then picks either a single day-level timestamp or one timestamp per slot from
 * the inherited midNightTime up to endTime. It passes each one to getFileNameRule. Daily types are
 * stamped the day before, the same day as, or the day after date, and the two slot types use 15-
 * or 5-minute steps.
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
 * E61 上报文件规则实现
 */
@Service
public class E61UploadFileRuleService extends UploadFileRuleCommonService implements IUploadFileRuleService {

    /**
     * Same gating rule and locking as the other rule services: each name is added unless endTime
     * is today, a cron string is set, and the inherited check rejects the time.
     */
    @Override
    public synchronized List<String> getShouldFile(ElectricField electricFieldInfo, Date date, String fileType, String cronStr) {
    	// Must run before the switch, because the branches read endTime and midNightTime.
    	super.caleTime(date);
        Long startTime = 0l;
        String fileName = "";
        List<String> shouldFileNameList = new ArrayList<String>();
        Date currentDate = new Date();
        switch (fileType) {
	        case "E1":
	        	// A date other than today, or a null or empty cronStr, adds the name without
	        	// consulting the cron check.
	        	if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))
    		    		|| cronStr == null || "".equals(cronStr) ||(null != cronStr && !"".equals(cronStr) && isSpecifiedTimeShouldFile(currentDate, cronStr))) {
    				//date后一天的零点
    				startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime()); 
    				fileName = this.getFileNameRule(electricFieldInfo, "E1", startTime);
    				shouldFileNameList.add(fileName);
        		}
	        	break;
	        case "E2":
	            // 15-minute slots from midNightTime, excluding endTime. As with the other E2 rule,
	            // each name is stamped with the slot's end, so the 00:00 slot gives a name ending
	            // 0015.
	            for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 15 * 60 * 1000) {
		        	if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))
	        		    		|| cronStr == null || "".equals(cronStr) ||(null != cronStr && !"".equals(cronStr) && isEveryTimeShouldFile(tempDateTime, currentDate, cronStr,15))) {
			            fileName = this.getFileNameRule(electricFieldInfo, "E2", tempDateTime + 15 * 60 * 1000);
			            shouldFileNameList.add(fileName);
	        		}
	            }
	            break;
	        case "E4":
	        	if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))
    		    		|| cronStr == null || "".equals(cronStr) ||(null != cronStr && !"".equals(cronStr) && isSpecifiedTimeShouldFile(currentDate, cronStr))) {
    				//date后一天的零点
    				startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime()); 
    				fileName = this.getFileNameRule(electricFieldInfo, "E4", startTime);
    				shouldFileNameList.add(fileName);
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
	        case "E12":
	        	if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))
    		    		|| cronStr == null || "".equals(cronStr) ||(null != cronStr && !"".equals(cronStr) && isSpecifiedTimeShouldFile(currentDate, cronStr))) {
    				//date前一天的零点
    				startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, -1).getTime()); 
    				// E12 and E60 stamp the start of the day before date, while E1, E4, E5 and E59
    				// stamp the day after.
    				fileName = this.getFileNameRule(electricFieldInfo, "E12", startTime);
    				shouldFileNameList.add(fileName);
			    }
	        	break;
	        case "E59":
	        	if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))
    		    		|| cronStr == null || "".equals(cronStr) ||(null != cronStr && !"".equals(cronStr) && isSpecifiedTimeShouldFile(currentDate, cronStr))) {
    				//date后一天的零点
    				startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime()); 
    				fileName = this.getFileNameRule(electricFieldInfo, "E59", startTime);
    				shouldFileNameList.add(fileName);
			    }
	        	break;
	        case "E60":
	        	if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))
    		    		|| cronStr == null || "".equals(cronStr) ||(null != cronStr && !"".equals(cronStr) && isSpecifiedTimeShouldFile(currentDate, cronStr))) {
    				//date前一天的零点
    				startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, -1).getTime()); 
    				fileName = this.getFileNameRule(electricFieldInfo, "E60", startTime);
    				shouldFileNameList.add(fileName);
			    }
	        	break;
	        case "E61":
	            // E61 steps 300,000 ms and passes 5 as the interval to the every-time check. For
	            // example, midNightTime 00:00 and endTime 00:20 give the slots 00:00, 00:05, 00:10
	            // and 00:15.
	            for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 5 * 60 * 1000) {
	            	if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate,"yyyyMMdd"))
	        		    		|| cronStr == null || "".equals(cronStr) ||(null != cronStr && !"".equals(cronStr) && isEveryTimeShouldFile(tempDateTime, currentDate, cronStr,5))) {
		                // Named by slot start, so the 00:05 slot gives
		                // ..._RtTheoryPower_yyyyMMdd0005.rb.
		                fileName = this.getFileNameRule(electricFieldInfo, "E61", tempDateTime);
		                shouldFileNameList.add(fileName);
	            	}
	            }
	            break;
	        default:
	        	break;
        }
        return shouldFileNameList;
    }

    /**
     * Names use the station's sign followed by a type-specific token. Daily types keep only
     * yyyyMMdd, so any time within a day maps to one name.
     */
    @Override
    public String getFileNameRule(ElectricField electricFieldInfo, String fileType, Long fileNameTime) {
        String fileName = "";
        switch (fileType) {
            case "E1":
            	fileName = electricFieldInfo.getSign() + "_72wind_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".rb"; // rb板上传文件命名规则
                break;
            case "E2":
            	// The minute-level pattern has no separator between date and time, unlike the E2
            	// rule in the other service.
            	fileName = electricFieldInfo.getSign() + "_4Cwind_" + DateFormatUtils.format(fileNameTime, "yyyyMMddHHmm") + ".rb"; // rb板上传文件命名规则
                break;
	        case "E4":
	        	fileName = electricFieldInfo.getSign() + "_24nwp_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".rb"; // rb板上传文件命名规则
	        	break;
	        case "E5":
	        	fileName = electricFieldInfo.getSign() + "_240nwp_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".rb"; // rb板上传文件命名规则
	        	break;
	        case "E12":
		        fileName = electricFieldInfo.getSign() + "_24Bwind_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".rb"; // rb板上传文件命名规则
	        	break;
	        case "E59":
	        	fileName = electricFieldInfo.getSign() + "_72wind_02_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".rb"; // rb板上传文件命名规则
	        	break;
	        case "E60":
	        	fileName = electricFieldInfo.getSign() + "_96TheoryPower_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".rb"; // rb板上传文件命名规则
		       	break;
	        case "E61":
	        	fileName = electricFieldInfo.getSign() + "_RtTheoryPower_" + DateFormatUtils.format(fileNameTime, "yyyyMMddHHmm") + ".rb"; // rb板上传文件命名规则
	        	break;
            // An unlisted type returns an empty string.
            default:
                break;
        }
        return fileName;
    }
}

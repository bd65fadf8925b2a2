/*
 * Works out which upload file names are expected for one station on one day for a given file type,
 * and builds each name. getShouldFile calls the inherited caleTime(date) and then reads the
 * inherited midNightTime and endTime. Daily types yield at most one name, for a day offset from
 * date. Interval types step from midNightTime toward endTime in 15- or 5-minute slots. Every
 * candidate passes the same gate and is named through getFileNameRule, which maps the type code to
 * an infix, a date pattern and a suffix.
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
public class E34UploadFileRuleService extends UploadFileRuleCommonService implements IUploadFileRuleService {

	/**
	 * Synchronized, so concurrent calls on this Spring bean cannot overlap between caleTime and
	 * the later reads of the inherited midNightTime and endTime.
	 */
	@Override
	public synchronized List<String> getShouldFile(ElectricField electricFieldInfo, Date date, String fileType, String cronStr) {
		// Runs first because every case below reads midNightTime or endTime after it.
		super.caleTime(date);
		Long startTime = new Long(0);
		// Loop cursor for the interval types, advanced in place; each call runs only one case, so
		// no two loops share it.
		Long tempDateTime = midNightTime;
		String fileName = "";
		List<String> shouldFileNameList = new ArrayList<String>();
		//-- 上报时间+间隔时间
		Date currentDate = new Date();
		// Every case uses the same gate: a name is expected when endTime falls on a different
		// calendar day than now, or when cronStr is null or empty. Only otherwise does the cron
		// helper decide, and because || short-circuits the helper never sees an empty cron. A type
		// code with no case here returns an empty list.
		switch (fileType) {
			
		case "E1" :
			/** 
			 * 今日上报的72小时风功
			 * ==> 后缀是明天的时间，参数time加一天 
			 */
			if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
	        	|| 	(cronStr == null || "".equals(cronStr))
	        	||  isSpecifiedTimeShouldFile(currentDate, cronStr)) {
				
				// Names the file for the start of the day after date, so any time on day D gives
				// D+1 at 00:00, later formatted as yyyyMMdd.
				startTime =  DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
				fileName = getFileNameRule(electricFieldInfo, fileType, startTime);
				shouldFileNameList.add(fileName);
			}
			break;

		// Slots run from midNightTime while still below endTime, in steps of 900000 ms
		// (15*60*1000). Each name carries the slot end, so the slot starting 00:00 is named 0015,
		// and one full hour gives four names.
		case "E2" :
			/**
			 * 4C测风
			 * 间隔时间：无论几分钟都以15分钟为间隔
			 */
			for (; tempDateTime < endTime; tempDateTime += 15*60*1000) {
				//-- 当天，有时间间隔
				if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) 
					|| 	(cronStr == null || "".equals(cronStr))
					||  isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)) {
					
					// 文件后缀为 当前循环时间+15分钟
					fileName = getFileNameRule(electricFieldInfo, fileType, tempDateTime + 15*60*1000);
					shouldFileNameList.add(fileName);
				}
			}
			break;
			
		// E4, E5, E261, E262 and E263 follow the same next-day rule as E1 and differ only in the
		// name getFileNameRule builds.
		case "E4" :
			
				if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) 
				 ||	 (cronStr == null || "".equals(cronStr))
				 ||  isSpecifiedTimeShouldFile(currentDate, cronStr)) {
					 
					 startTime =  DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
					 fileName = getFileNameRule(electricFieldInfo, fileType, startTime);
					 shouldFileNameList.add(fileName);
				 }
			break;
			
		case "E5" :
			 
			 if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
			  || (cronStr == null || "".equals(cronStr))
			  ||  isSpecifiedTimeShouldFile(currentDate, cronStr)) {
					
					startTime =  DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
					fileName = getFileNameRule(electricFieldInfo, fileType, startTime);
					shouldFileNameList.add(fileName);
				}
			 
			break;
			
		// The 5-minute types E6, E7 and E8 step by 300000 ms and, unlike E2, name each file by the
		// slot start. So 00:00 gives 0000, and one hour gives twelve names.
		case "E6" :
			/**
			 * 测风塔气象
			 * 间隔时间：无论几分钟都以5分钟为间隔
			 */
			for (; tempDateTime < endTime; tempDateTime += 5*60*1000) {
				
				if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) 
						|| 	(cronStr == null || "".equals(cronStr))
						||  isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
						
						fileName = getFileNameRule(electricFieldInfo, fileType, tempDateTime);
						shouldFileNameList.add(fileName);
					}
			}
			break;
			
		case "E7" :
			/**
			 * 测风塔超短期功率
			 * 间隔时间：无论几分钟都以5分钟为间隔
			 */
			for (; tempDateTime < endTime; tempDateTime += 5*60*1000) {
				
				if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) 
						|| 	(cronStr == null || "".equals(cronStr))
						||  isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
						
						fileName = getFileNameRule(electricFieldInfo, fileType, tempDateTime);
						shouldFileNameList.add(fileName);
					}
				
			}
			break;
			
		case "E9" :
			/**
			 * 历史功率(非AGC电站)
			 */
			if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) 
		        || 	(cronStr == null || "".equals(cronStr))
		        ||  isSpecifiedTimeShouldFile(currentDate, cronStr)) {
						
						// Adding 0 days keeps date's own day, so the E9 name carries date's
						// yyyyMMdd and not the next day's.
						startTime =  DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 0).getTime());
						fileName = getFileNameRule(electricFieldInfo, fileType, startTime);
						shouldFileNameList.add(fileName);
					}
			break;
			
		case "E8" :
			 /**
			  * 实时功率
			  * 间隔时间：无论几分钟都以5分钟为间隔
			  */
			for (; tempDateTime < endTime; tempDateTime += 5*60*1000) {
				
				if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) 
						|| 	(cronStr == null || "".equals(cronStr))
						||  isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
						
						fileName = getFileNameRule(electricFieldInfo, fileType, tempDateTime);
						shouldFileNameList.add(fileName);
					}
			}
			break;
			
		case "E12":
			
			if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) 
				|| 	(cronStr == null || "".equals(cronStr))
				||  isSpecifiedTimeShouldFile(currentDate, cronStr)) {
					
					// E12 steps back one day, so a date on day D produces a name dated D-1.
					startTime =  DateMomentUtil.getDayStartTime(DateUtils.addDays(date, -1).getTime());
				 	fileName = getFileNameRule(electricFieldInfo, fileType, startTime);
				 	shouldFileNameList.add(fileName);
			}
			break;
			
        case "E261":
			
			if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) 
				|| 	(cronStr == null || "".equals(cronStr))
				||  isSpecifiedTimeShouldFile(currentDate, cronStr)) {
					
					startTime =  DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
					fileName = getFileNameRule(electricFieldInfo, fileType, startTime);
				    shouldFileNameList.add(fileName);
			}
			break;
			
        case "E262":
			
			if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) 
				|| 	(cronStr == null || "".equals(cronStr))
				||  isSpecifiedTimeShouldFile(currentDate, cronStr)) {
					startTime =  DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
					fileName = getFileNameRule(electricFieldInfo, fileType, startTime);
				    shouldFileNameList.add(fileName);
			}
			
			break;
			
        case "E263":
			
			if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) 
				|| 	(cronStr == null || "".equals(cronStr))
				||  isSpecifiedTimeShouldFile(currentDate, cronStr)) {
						
						startTime =  DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
						fileName = getFileNameRule(electricFieldInfo, fileType, startTime);
					    shouldFileNameList.add(fileName);
					}
			
			break;
			
		}
		// Names come in the order they were added, which is ascending time for the loops. The list
		// is empty when the gate rejects every candidate.
		return shouldFileNameList;
	}
	
	/**
	 * Joins the station's getSign value, a type-specific infix, fileNameTime formatted in the
	 * default time zone, and an extension. A type with no case returns the empty string.
	 */
	@Override
	public String getFileNameRule(ElectricField electricFieldInfo, String fileType, Long fileNameTime) {
		
		String fileName = "";
		
		switch (fileType) {
		
		case "E1":
			
			 // The pattern holds only the day, so 00:00 and 23:59 of the same day map to the same
			 // name.
			 fileName = electricFieldInfo.getSign() + "_72wind_" 
					  + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".rb";
			 break;
		
		case "E2" :
			
			// The yyyyMMddHHmm pattern keeps the slot time, so each 15-minute slot gets its own
			// name.
			fileName = electricFieldInfo.getSign() + "_4Cwind_" 
		      + DateFormatUtils.format(fileNameTime, "yyyyMMddHHmm") + ".rb";
			
			break;
			
		case "E4" :
			
			fileName = electricFieldInfo.getSign() + "_24nwp_" 
					  +DateFormatUtils.format(fileNameTime, "yyyyMMdd")+ ".rb";
			
			break;
			
		case "E5" :
			
			fileName = electricFieldInfo.getSign() + "_72nwp_" 
					  +DateFormatUtils.format(fileNameTime, "yyyyMMdd")+ ".rb";
			
			break;
		
		case "E6" :
			
			fileName = electricFieldInfo.getSign() + "_qx_" 
					  +DateFormatUtils.format(fileNameTime, "yyyyMMddHHmm")+ ".rb";
			break;
			
		case "E7" :
			
			fileName = electricFieldInfo.getSign() + "_cft_" 
				      + DateFormatUtils.format(fileNameTime, "yyyyMMddHHmm")+ ".rb";
			
			break;
			
		case "E9":
		
			fileName = electricFieldInfo.getSign() + "_FJ_" 
					+ DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".rb";
				
			break;
		
		case "E8":
			
			fileName = electricFieldInfo.getSign() + "_dj_" 
					+ DateFormatUtils.format(fileNameTime, "yyyyMMddHHmm") + ".rb";
				
			break;
		
	    case "E12":
				
	    	fileName = electricFieldInfo.getSign() + "_24Bwind_" 
			+ DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".rb";
			
			break;
		
	    case "E261":
			
			// E261 and E262 share the _240wind_ infix and date; only the fixed _0900 or _1500
			// suffix tells them apart.
			fileName = electricFieldInfo.getSign() + "_240wind_" 
				    + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_0900.rb";
			
			break;
		
	    case "E262":
			
			fileName = electricFieldInfo.getSign() + "_240wind_" 
				    + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_1500.rb";
			
			break;
			
	    case "E263":
			
			// E263 reuses E1's _72wind_ infix and differs from it only by the _1500 suffix before
			// .rb.
			fileName = electricFieldInfo.getSign() + "_72wind_" 
				    + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_1500.rb";
			
			break;


		}
		
		return fileName;
	}
	
}

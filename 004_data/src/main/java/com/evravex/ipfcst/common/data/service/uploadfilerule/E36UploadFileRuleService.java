/*
 * Computes the upload file names expected for one station, day and file type. For E1, E2, E4, E5
 * and E6 it uses the same gate, day offsets and slot stepping as E34UploadFileRuleService, and it
 * adds three types: E190, E191 and E192. getShouldFile calls the inherited caleTime(date), reads
 * midNightTime and endTime, and passes each chosen timestamp to getFileNameRule. The E19x names
 * are built from the station's getNetSubstationName value with a .WPD extension, not from getSign
 * with .rb.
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
public class E36UploadFileRuleService extends UploadFileRuleCommonService implements IUploadFileRuleService {
	
	/**
	 * Synchronized, so concurrent calls on this bean cannot interleave between caleTime and the
	 * reads of midNightTime and endTime that follow it.
	 */
	@Override
	public synchronized List<String> getShouldFile(ElectricField electricFieldInfo, Date date, String fileType, String cronStr) {
		
		super.caleTime(date);
		Long startTime = new Long(0);
		Long tempDateTime = midNightTime;
		String fileName = "";
		List<String> shouldFileNameList = new ArrayList<String>();
		
		//-- 上报时间+间隔时间
		Date currentDate = new Date();
		// Every case applies one gate: expect the file if endTime is not today, or if cronStr is
		// null or empty, or else if the cron helper accepts it. A code with no case returns an
		// empty list.
		switch (fileType) {
		
		/** 
		 * E1: 
		 * 今日上报的72小时风功; ==> 后缀是明天的时间，参数time加一天          
		 */
		case "E1" :
			
			if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
					|| (cronStr == null || "".equals(cronStr))
					|| isSpecifiedTimeShouldFile(currentDate, cronStr)) {
				// 后缀是明天的时间
				startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
				// Inside this case the literal type string equals fileType, so the name always
				// matches the branch taken.
				fileName = getFileNameRule(electricFieldInfo, "E1", startTime);
				shouldFileNameList.add(fileName);
			}
			break;
		
		/**
		 * E2:
		 * 4C测风 
		 * 间隔时间：无论几分钟都以15分钟为间隔
		 */
		case "E2" :
			
			// Steps of 900000 ms from midNightTime while still below endTime; names carry the slot
			// end, so the slot starting 00:00 becomes 0015.
			for (; tempDateTime < endTime; tempDateTime += 15 * 60 * 1000) {
				//-- 当天，有时间间隔
				if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
						|| (cronStr == null || "".equals(cronStr))
						|| isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)) {
					// 文件后缀为 当前循环时间+15分钟
					fileName = getFileNameRule(electricFieldInfo, "E2", tempDateTime + 15 * 60 * 1000);
					shouldFileNameList.add(fileName);
				}
			}
			break;
		
		/**
		 *  E4: 
		 *  气象预测
		 */
		case "E4" :
			if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
					|| (cronStr == null || "".equals(cronStr))
					|| isSpecifiedTimeShouldFile(currentDate, cronStr)) {
				
				startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
				fileName = getFileNameRule(electricFieldInfo, "E4", startTime);
				shouldFileNameList.add(fileName);
			}
			
			break;
		
		/**
		 * E5:
		 * 气象预测	
		 */
		case "E5" :
			if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
					|| (cronStr == null || "".equals(cronStr))
					|| isSpecifiedTimeShouldFile(currentDate, cronStr)) {
				
				startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
				fileName = getFileNameRule(electricFieldInfo, "E5", startTime);
				shouldFileNameList.add(fileName);
			}
			break;
		
		/**
		 * E6:
		 * 测风塔气象
		 * 间隔时间：无论几分钟都以5分钟为间隔
		 */
		case "E6" :
			
			for (; tempDateTime < endTime; tempDateTime += 5 * 60 * 1000) {
				if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
						|| (cronStr == null || "".equals(cronStr))
						|| isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
					fileName = getFileNameRule(electricFieldInfo, "E6", tempDateTime);
					shouldFileNameList.add(fileName);
				}
			}
			break;
		
		/**
		 * E190:
		 * 后缀是明天的时间
		 */
		case "E190" :
			
			// E190 gives a single name dated the day after date, built with the _DQ_ infix and a
			// fixed _0000 time.
			if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
					|| (cronStr == null || "".equals(cronStr))
					|| isSpecifiedTimeShouldFile(currentDate, cronStr)) {
				
				startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
				fileName = getFileNameRule(electricFieldInfo, "E190", startTime);
				shouldFileNameList.add(fileName);
			}
			
			break;
		
		/**
		 * E191:
		 * 间隔时间 15
		 */
		case "E191" :
			// Same stepping as E2, with slots named by their end. If endTime reaches midnight, the
			// last slot, starting 23:45, is named with the next day's date and 0000.
			for (; tempDateTime < endTime; tempDateTime += 15 * 60 * 1000) {
				// 当天，有时间间隔
				if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
						|| (cronStr == null || "".equals(cronStr))
						|| isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)) {
					// 文件后缀为 当前循环时间+15分钟
					fileName = getFileNameRule(electricFieldInfo, "E191", tempDateTime + 15 * 60 * 1000);
					shouldFileNameList.add(fileName);
				}
			}
			break;
		
		/**
		 * E192:
		 * 气象数据
		 * 间隔时间: 5分钟
		 */
		case "E192" :
			// E192 steps by 300000 ms and names each file by its slot start, giving twelve names
			// per hour covered.
			for (; tempDateTime < endTime; tempDateTime += 5 * 60 * 1000) {
				if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd"))
						|| (cronStr == null || "".equals(cronStr))
						|| isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
					fileName = getFileNameRule(electricFieldInfo, "E192", tempDateTime);
					shouldFileNameList.add(fileName);
				}
			}
			break;
		}
		// The list follows the order added, which is ascending time for the loop types.
		return shouldFileNameList;
	}
	
	/**
	 * Picks the station identifier, infix, date pattern and extension by type code, using the
	 * default time zone. Unknown types return the empty string.
	 */
	@Override
	public String getFileNameRule(ElectricField electricFieldInfo, String fileType, Long fileNameTime) {
		
		String fileName = "";
		
		switch (fileType) {
			
			// E1: 今日上报的72小时风功; ==> 后缀是明天的时间
			case "E1":
				fileName = electricFieldInfo.getSign() + "_72wind_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".rb";
				break;
			
			// E2: 4C测风
			case "E2":
				fileName = electricFieldInfo.getSign() + "_4Cwind_" + DateFormatUtils.format(fileNameTime, "yyyyMMddHHmm") + ".rb";
				break;
			
			// E4: 气象预测
			case "E4":
				fileName = electricFieldInfo.getSign() + "_24nwp_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".rb";
				break;
			
			// E5: 气象预测
			case "E5":
				fileName = electricFieldInfo.getSign() + "_72nwp_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".rb";
				break;
			
			// E6: 测风塔气象
			case "E6":
				fileName = electricFieldInfo.getSign() + "_qx_" + DateFormatUtils.format(fileNameTime, "yyyyMMddHHmm") + ".rb";
				break;
			
			case "E190":
				// The fixed _0000 suffix means the name depends only on the day of fileNameTime.
				fileName = electricFieldInfo.getNetSubstationName() + "_DQ_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_0000.WPD";
				break;
			
			case "E191":
				// yyyyMMdd_HHmm puts an underscore between date and time, unlike E2's
				// yyyyMMddHHmm, so a slot ending at 00:15 ends in _0015.WPD.
				fileName = electricFieldInfo.getNetSubstationName() + "_CDQ_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + ".WPD";
				break;
			
			// E192: 气象数据
			case "E192":
				fileName = electricFieldInfo.getNetSubstationName() + "_QXZ_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + ".WPD";
				break;
			
		}
		
		return fileName;
	}
}

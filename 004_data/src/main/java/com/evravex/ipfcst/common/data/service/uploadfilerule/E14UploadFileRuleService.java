/*
 * Builds the list of upload file names that one electric field should have for a checked date and
 * a given file type, and formats each name. getShouldFile first calls caleTime(date), then reads
 * the inherited midNightTime and endTime fields to choose slot times. It passes each chosen time
 * to getFileNameRule. The daily types E1, E5, E9 and E500 give at most one name. E2 and E236 give
 * one name per 15-minute slot in the window, and an unknown type gives an empty list.
 */
package com.evravex.ipfcst.common.data.service.uploadfilerule;

import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.entity.ElectricField;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.springframework.stereotype.Service;

@Service
public class E14UploadFileRuleService extends UploadFileRuleCommonService implements IUploadFileRuleService {

	/**
	 * Synchronized because caleTime(date) writes the shared inherited midNightTime and endTime
	 * fields that the switch then reads. Without it, two overlapping calls on this singleton
	 * Spring bean could read each other's window.
	 */
	@Override
	public synchronized List<String> getShouldFile(ElectricField electricFieldInfo, Date date, String fileType, String cronStr) {
		super.caleTime(date);
		Long startTime = 0l;
		String fileName = "";
		List<String> shouldFileNameList = new ArrayList<String>();
		Date currentDate = new Date();
		
		switch (fileType) {
		case "E1":   // 短期风电
			// A name is expected when endTime falls on a different calendar day than now, so a day
			// other than today is judged whole. It is also expected when no cron expression is
			// given, or when isSpecifiedTimeShouldFile accepts the current moment; only a check of
			// today consults the cron.
			if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) ||  
					isSpecifiedTimeShouldFile(currentDate, cronStr)) {	
				// The name carries the start of the day after date, so checking day D expects the
				// file stamped D+1.
				startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
				fileName = this.getFileNameRule(electricFieldInfo, "E1", startTime);
				shouldFileNameList.add(fileName);
			}
			break;
		case "E2":  // 超短期风电(每15分钟应该有上传一次)
			// Steps 900000 ms (15 minutes) from midNightTime while below endTime. Each slot is
			// named by its end, so the slot starting at 00:00 gives a name ending in 0015 under
			// yyyyMMddHHmm.
			for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 15*60*1000) { 
				if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) ||  
						isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)) {
					fileName = this.getFileNameRule(electricFieldInfo, "E2", (tempDateTime + 15*60*1000));
					shouldFileNameList.add(fileName);	
				}
			}	
			break;
		case "E5":  // 三天测风和预测
			if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) ||  
					isSpecifiedTimeShouldFile(currentDate, cronStr)) {	
				startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
				fileName = this.getFileNameRule(electricFieldInfo, "E5", startTime);
				shouldFileNameList.add(fileName);
			}
			break;
		case "E9":  // 风机运行信息
			if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) ||  
					isSpecifiedTimeShouldFile(currentDate, cronStr)) {		
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				// Start of the day of date, so this name carries the checked date.
				startTime = c.getTimeInMillis()- DateUtils.getFragmentInMilliseconds(c, Calendar.DATE);
				fileName = this.getFileNameRule(electricFieldInfo, "E9", startTime);
				shouldFileNameList.add(fileName);
				}
			break;
		case "E236":  // 四次订正实时功率(每15分钟应该有上传一次)
			for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 15*60*1000) { 
				if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) ||  
						isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)) {
					fileName = this.getFileNameRule(electricFieldInfo, "E236", (tempDateTime + 15*60*1000));
					shouldFileNameList.add(fileName);	
				}
			}
			break;
		case "E500":
			if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) ||  
					isSpecifiedTimeShouldFile(currentDate, cronStr)) {	
				startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
				fileName = this.getFileNameRule(electricFieldInfo, "E500", startTime);
				shouldFileNameList.add(fileName);
			}
			break;
		default:
			break;
		}
		return shouldFileNameList;
	}

	/**
	 * Maps a file type and a millisecond time to an upload name: the field's sign, a type tag, and
	 * the time formatted in the default time zone. The daily types use yyyyMMdd, the 15-minute
	 * types E2 and E236 use yyyyMMddHHmm, and an unknown type returns an empty string.
	 */
	@Override
	public String getFileNameRule(ElectricField electricFieldInfo, String fileType, Long fileNameTime) {
		String fileName = "";
		switch (fileType) {
		case "E1":  // 短期风电
			fileName = electricFieldInfo.getSign() + "_240wind_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd") + ".rb";
			break;
		case "E2":  // 超短期风电(每15分钟应该有上传一次)
			fileName = electricFieldInfo.getSign() + "_4Cwind_" + DateFormatUtils.format(fileNameTime,"yyyyMMddHHmm") + ".rb";
			break;
		case "E5":  // 三天测风和预测
			fileName = electricFieldInfo.getSign() + "_240nwp_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd") + ".rb";
			break;
		case "E9":  // 风机运行信息
			fileName = electricFieldInfo.getSign() + "_FJ_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd") + ".rb";
			break;
		case "E236":  // 四次订正实时功率(每15分钟应该有上传一次)
			fileName = electricFieldInfo.getSign() + "_4CKJ_" + DateFormatUtils.format(fileNameTime,"yyyyMMddHHmm") + ".rb";
			break;
		case "E500":
			fileName = electricFieldInfo.getSign() + "_72wind_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd") + ".rb";
			break;
		default:
			break;
		}
		return fileName;
	}
	
}

/*
 * Builds the list of upload file names expected for one electric field, one checked date and one
 * file type, and formats each name. getShouldFile calls caleTime(date) first, then reads the
 * inherited midNightTime and endTime window and passes each chosen time to getFileNameRule. The
 * daily types E1, E21, E145, E146 and E144 give at most one name. The 15-minute types E2, E22 and
 * E147 give one name per slot end, and the 5-minute types E7, E23, E114, E115 and E6 give one per
 * slot start. Several types share a name pattern, so they can produce identical names for the same
 * time.
 */
package com.evravex.ipfcst.common.data.service.uploadfilerule;

import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class E15UploadFileRuleService extends UploadFileRuleCommonService implements IUploadFileRuleService {

	@Autowired
	BaseService baseService;
	
	/**
	 * Synchronized because caleTime(date) rewrites the shared inherited window fields that every
	 * branch below reads. Without it, overlapping calls on this singleton bean could mix their
	 * windows.
	 */
	@Override
	public synchronized List<String> getShouldFile(ElectricField electricFieldInfo, Date date, String fileType, String cronStr) {
		super.caleTime(date);
		Long startTime = 0l;
		String fileName = "";
		List<String> shouldFileNameList = new ArrayList<String>();
		Date currentDate = new Date();
		// Read on every call. Integer.parseInt throws NumberFormatException for a non-numeric
		// stored value, which ends the call before any name is built.
		int fileForecastDays = Integer.parseInt(baseService.getSysParameter("FILE_FORECAST_DAYS", "3"));
		
		switch (fileType) {
		case "E1":   // 短期功率预测（预测模型）
			// A name is expected when endTime is on a different calendar day than now, when
			// cronStr is null or empty, or when isSpecifiedTimeShouldFile accepts the current
			// moment. Only a check of today depends on the cron.
			if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) ||  
					isSpecifiedTimeShouldFile(currentDate, cronStr)) {	
				// Uses the start of the day after date, so checking day D expects the file stamped
				// D+1.
				startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
				fileName = this.getFileNameRule(electricFieldInfo, "E1", startTime);
				shouldFileNameList.add(fileName);
			}
			break;
		case "E2":  // 超短期_V2（每15分钟应该有上传一次）
			// Steps 900000 ms from midNightTime while below endTime, naming each slot by its end.
			// The slot starting at 00:00 is named with 0015.
			for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 15*60*1000) { 
				if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) ||  
						isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)) {
					fileName = this.getFileNameRule(electricFieldInfo, "E2", (tempDateTime + 15*60*1000));
					shouldFileNameList.add(fileName);	
				}
			}	
			break;
		case "E7":  // 上报回代实测数据（每5分钟应该有上传一次）
			// 5-minute slots are named by their start time, unlike the 15-minute types. The first
			// name is midNightTime itself, and the slot at 00:05 is named 0005.
			for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 5*60*1000) { 
				if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) ||  
						isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
					fileName = this.getFileNameRule(electricFieldInfo, "E7", tempDateTime);
					shouldFileNameList.add(fileName);	
				}
			}	
			break;
		case "E21":  // 短期预测（预测模型）
			if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) ||  
					isSpecifiedTimeShouldFile(currentDate, cronStr)) {	
				startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
				fileName = this.getFileNameRule(electricFieldInfo, "E21", startTime);
				shouldFileNameList.add(fileName);
			}
			break;
		case "E22":  // 超短期（预测模型）（每15分钟应该有上传一次）
			for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 15*60*1000) { 
				if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) ||  
						isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)) {
					fileName = this.getFileNameRule(electricFieldInfo, "E22", (tempDateTime + 15*60*1000));
					shouldFileNameList.add(fileName);	
				}
			}	
			break;
		case "E23":  // 功率预测（实测数据）（每5分钟应该有上传一次）
			for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 5*60*1000) { 
				if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) ||  
						isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
					fileName = this.getFileNameRule(electricFieldInfo, "E23", tempDateTime);
					shouldFileNameList.add(fileName);	
				}
			}	
			break;
		case "E114":  // 风场收集与上报实测数据（每5分钟应该有上传一次）
			for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 5*60*1000) { 
				if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) ||  
						isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
					fileName = this.getFileNameRule(electricFieldInfo, "E114", tempDateTime);
					shouldFileNameList.add(fileName);	
				}
			}	
			break;
		case "E115":  // 上报响应时间内的更新计划（每5分钟应该有上传一次）
			for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 5*60*1000) { 
				if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) ||  
						isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
					fileName = this.getFileNameRule(electricFieldInfo, "E115", tempDateTime);
					shouldFileNameList.add(fileName);	
				}
			}	
			break;
		case "E145":  // 日前发电计划申报
			if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) ||  
					isSpecifiedTimeShouldFile(currentDate, cronStr)) {	
				startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
				fileName = this.getFileNameRule(electricFieldInfo, "E145", startTime);
				shouldFileNameList.add(fileName);
			}
			break;
		case "E146":  // 日前交易结果
			if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) ||  
					isSpecifiedTimeShouldFile(currentDate, cronStr)) {	
				startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
				fileName = this.getFileNameRule(electricFieldInfo, "E146", startTime);
				shouldFileNameList.add(fileName);
			}
			break;
		case "E147":  // 日内交易结果（每天每15分钟生成）
			for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 15*60*1000) { 
				if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) ||  
						isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)) {
					fileName = this.getFileNameRule(electricFieldInfo, "E147", (tempDateTime + 15*60*1000));
					shouldFileNameList.add(fileName);	
				}
			}	
			break;
		case "E144":  // 结算数据（非分区）
			if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) ||  
					isSpecifiedTimeShouldFile(currentDate, cronStr)) {	
				// addDays(date, 0) keeps the checked day, so E144 is named with date itself rather
				// than the next day used by the other daily types.
				startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 0).getTime());
				fileName = this.getFileNameRule(electricFieldInfo, "E144", startTime);
				shouldFileNameList.add(fileName);
			}
			break;
		case "E6":  // 上报回代预测数据（每天每5分钟上传一次）
			for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 5*60*1000) { 
				if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) ||  
						isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
					fileName = this.getFileNameRule(electricFieldInfo, "E6", tempDateTime);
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
	 * Turns a file type and a millisecond time into the expected name, formatting the time in the
	 * default time zone. Most types prefix the field's sign and append a type suffix; yyyyMMdd is
	 * used for daily types and yyyyMMddHHmm for slot types. An unknown type returns an empty
	 * string.
	 */
	@Override
	public String getFileNameRule(ElectricField electricFieldInfo, String fileType, Long fileNameTime) {
		String fileName = "";
		switch (fileType) {
		case "E1":  // 短期功率预测（预测模型）
			fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd") + "_DQ.WPD";
			break;
		case "E2":  // 超短期（预测模型）（每15分钟应该有上传一次）
			fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMddHHmm") + "_CDQ.WPD";
			break;
		case "E7":  // 上报回代实测数据（每5分钟应该有上传一次）
			fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMddHHmm") + "_CFT.RDT";
			break;
		case "E21":  // 短期预测（预测模型）
			// E21, E22 and E23 are keyed by getNetSubstationName instead of getSign, and E21
			// appends a fixed _0000 before the suffix.
			fileName = electricFieldInfo.getNetSubstationName() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd") + "_0000_DQ.WPD";
			break;
		case "E22":  // 超短期（预测模型）（每15分钟应该有上传一次）
			// The pattern yyyyMMdd_HHmm puts an underscore between date and time, so a 09:15 slot
			// formats as the date, an underscore, then 0915.
			fileName = electricFieldInfo.getNetSubstationName() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm") + "_CDQ.WPD";
			break;
		case "E23":  // 功率预测（实测数据）（每5分钟应该有上传一次）
			fileName = electricFieldInfo.getNetSubstationName() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd_HHmm") + "_CFT.WPD";
			break;
		case "E114":  // 风场收集与上报实测数据（每5分钟应该有上传一次）
			// E114, E115, E6 and E7 all build sign_yyyyMMddHHmm_CFT.RDT, so for the same slot time
			// these four types expect the same file name.
			fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMddHHmm") + "_CFT.RDT";
			break;
		case "E115":  // 上报响应时间内的更新计划（每5分钟应该有上传一次）
			fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMddHHmm") + "_CFT.RDT";
			break;
		case "E145":  // 日前发电计划申报
			// E145 and E146 repeat the E1 pattern ending in _DQ.WPD, and E147 repeats E2 ending in
			// _CDQ.WPD, so these types cannot be told apart by name.
			fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd") + "_DQ.WPD";
			break;
		case "E146":  // 日前交易结果
			fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd") + "_DQ.WPD";
			break;
		case "E147":  // 日内交易结果（每天每15分钟生成）
			fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMddHHmm") + "_CDQ.WPD";
			break;
		case "E144":  // 结算数据（非分区）
			fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd") + "_RN.WPD";
			break;
		case "E6":  // 上报回代预测数据（每天每5分钟上传一次）
			fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMddHHmm") + "_CFT.RDT";
			break;
		default:
			break;
		}
		return fileName;
	}
	
}

/*
 * Produces the expected report file names for a second family of file types, following the same
 * flow: caleTime fixes the day's midnight and end time, getShouldFile walks slots or emits one
 * daily name, and getFileNameRule formats each time. Here the daily types are named by the start
 * of date itself, not the following day. The names join the sign directly to a yyyy-MM-dd date
 * with no separator.
 */
package com.evravex.ipfcst.common.data.service.uploadfilerule;

import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.entity.ElectricField;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateFormatUtils;
import org.springframework.stereotype.Service;

/**
 * Holds its own midNightTime and endTime, separate from the other rule beans, and synchronized on
 * getShouldFile keeps overlapping calls on this bean from mixing them.
 */
@Service
public class E99UploadFileRuleService extends UploadFileRuleCommonService implements  IUploadFileRuleService{
	
	/**
	 * 获取应上报文件清单
	 * @param electricFieldInfo	场站信息
	 * 	@param date		从该天开始计算应上报清单
	 * 	@param fileType	文件类型
	 * @return shouldFileNameList	应上报文件列表
	 */
	@Override
	public synchronized List<String> getShouldFile(ElectricField electricFieldInfo, Date date, String fileType, String cronStr) {
		//第一步：计算起始时间(0点)和结束时间(当前时间)
		super.caleTime(date);
		
		Long startTime = 0L;
		String fileName = "";
		List<String> shouldFileNameList = new ArrayList<String>();
		// Captured once, so the today test and every cron check in this call use one instant.
		Date currentDate = new Date();
		
 		// 第二步：计算每个时间点
		switch (fileType) {
		// 168小时预测，一天一个文件
		case "E17":
			// For today with a cron string, a daily file is listed only once
			// isSpecifiedTimeShouldFile reports the scheduled time reached; otherwise break
			// returns an empty list.
			if (DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr!=null && !"".equals(cronStr)) {
				if(!isSpecifiedTimeShouldFile(currentDate, cronStr)){
					//如果是当天还没到指定时间，不产生应上报文件
					break;
				}
			}
			// Named by the start of date itself: a date on day D yields D's yyyy-MM-dd.
			startTime = DateMomentUtil.getDayStartTime(date.getTime());
		    fileName = this.getFileNameRule(electricFieldInfo, fileType, startTime);
			shouldFileNameList.add(fileName);
			break;
			// 4小时预测，间隔15分钟
		case "E2":
			// 15-minute slots named by the slot start, so a past day gives 96 names, 0000 to 2345.
			// This differs from E2 in E65UploadFileRuleService, which names by slot end.
			for(Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 15*60*1000) {
				if (DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr!=null && !"".equals(cronStr)) {
					if(!isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)){
						//如果是当天还没到指定时间，不产生应上报文件
						continue;
					}
				}
			    fileName = this.getFileNameRule(electricFieldInfo, fileType, tempDateTime);
				shouldFileNameList.add(fileName);
			}
			break;
		case "E202":
			// 240小时预测，一天一个文件
			if (DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr!=null && !"".equals(cronStr)) {
				if(!isSpecifiedTimeShouldFile(currentDate, cronStr)){
					//如果是当天还没到指定时间，不产生应上报文件
					break;
				}
			}
			startTime = DateMomentUtil.getDayStartTime(date.getTime());
		    fileName = this.getFileNameRule(electricFieldInfo, fileType, startTime);
			shouldFileNameList.add(fileName);
			break;
		case "E203":
			// 4小时预测，间隔15分钟
			for(Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 15*60*1000) {
				if (DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr!=null && !"".equals(cronStr)) {
					if(!isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)){
						//如果是当天还没到指定时间，不产生应上报文件
						continue;
					}
				}
			    fileName = this.getFileNameRule(electricFieldInfo, fileType, tempDateTime+15*60*1000);
				shouldFileNameList.add(fileName);
			}
			break;
			// 240小时预测，一天一个文件
		case "E204":
			// E204 and E205 repeat the E17 gate and start-of-date naming; only their suffixes
			// differ.
			if (DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr!=null && !"".equals(cronStr)) {
				if(!isSpecifiedTimeShouldFile(currentDate, cronStr)){
					//如果是当天还没到指定时间，不产生应上报文件
					break;
				}
			}
			startTime = DateMomentUtil.getDayStartTime(date.getTime());
		    fileName = this.getFileNameRule(electricFieldInfo, fileType, startTime);
			shouldFileNameList.add(fileName);
			break;
			// 240小时预测，一天一个文件
		case "E205":
			if (DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr!=null && !"".equals(cronStr)) {
				if(!isSpecifiedTimeShouldFile(currentDate, cronStr)){
					//如果是当天还没到指定时间，不产生应上报文件
					break;
				}
			}
			startTime = DateMomentUtil.getDayStartTime(date.getTime());
		    fileName = this.getFileNameRule(electricFieldInfo, fileType, startTime);
			shouldFileNameList.add(fileName);
			break;
		// Unknown types return an empty list.
		default:
			break;
		}
		return shouldFileNameList;
	}


	
	/**
	 * 根据规则生成上报文件名
	 * @param electricFieldInfo		场站信息
	 * @param fileType					文件类型
	 * 	@param fileNameTime		文件名对应的时间
	 * @return 上报文件名
	 */
	@Override
	public String getFileNameRule(ElectricField electricFieldInfo, String fileType, Long fileNameTime) {
		String fileName = "";
		
		// An unknown type reaches default and returns the initial empty value.
		switch (fileType) {
		// 场站标识+日期_168h.wpd
		case "E17":
			// The sign is followed directly by yyyy-MM-dd with no separator, then the type's fixed
			// suffix.
			fileName = electricFieldInfo.getSign() + DateFormatUtils.format(fileNameTime, "yyyy-MM-dd") + "_168h.wpd";
			break;
		// 场站标识+日期_时分_4h.wpd
		case "E2":
			// Interval names add _HHmm from the time passed in, so E2 shows slot starts and E203
			// shows slot ends.
			fileName = electricFieldInfo.getSign() + DateFormatUtils.format(fileNameTime, "yyyy-MM-dd_HHmm") + "_4h.wpd";
			break;
		// 场站标识+日期_240h-20.wpd
		case "E202":
			fileName = electricFieldInfo.getSign() + DateFormatUtils.format(fileNameTime, "yyyy-MM-dd") + "_240h-20.wpd";
			break;
		case "E203":
			fileName = electricFieldInfo.getSign() + DateFormatUtils.format(fileNameTime, "yyyy-MM-dd_HHmm") + "_ky4h.wpd";
			break;
		// 场站标识+日期_ky240h-08.wpd
		case "E204":
			fileName = electricFieldInfo.getSign() + DateFormatUtils.format(fileNameTime, "yyyy-MM-dd") + "_ky240h-08.wpd";
			break;
		case "E205":
			fileName = electricFieldInfo.getSign() + DateFormatUtils.format(fileNameTime, "yyyy-MM-dd") + "_ky240h-20.wpd";
			break;
		default:
			break;
		}
		return fileName;
	}

}

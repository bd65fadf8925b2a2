/*
 * For one station and one day, builds the list of report file names that should exist for a given
 * file type, and formats each name. getShouldFile first calls the inherited caleTime, which stores
 * that day's midnight and end time in instance fields. It then walks time slots between those two
 * points and passes each kept time to getFileNameRule. When the day is today and a cron string is
 * given, the inherited cron checks drop the slot or daily file whose scheduled moment has not come
 * yet. Daily types yield one name per day, and interval types yield one name per 5- or 15-minute
 * slot.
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
 * A Spring bean whose per-call window lives in the inherited midNightTime and endTime fields, so
 * getShouldFile is synchronized to keep another call on this bean from overwriting them while a
 * loop reads them.
 */
@Service
public class E65UploadFileRuleService extends UploadFileRuleCommonService implements  IUploadFileRuleService{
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
		// Captured once per call, so the today test and every cron check in this call are judged
		// against the same instant.
		Date currentDate = new Date();
		
 		// 第二步：计算每个时间点
		switch (fileType) {
		// Daily type. The cron gate runs only when endTime falls on today's date, which caleTime
		// produces only when date is today, and only when cronStr is non-empty. If the scheduled
		// time has not been reached, break leaves the switch and the list stays empty.
		case "E1":
			// 一天一个文件，文件时间为次日0点
			if (DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr!=null && !"".equals(cronStr)) {
				if(!isSpecifiedTimeShouldFile(currentDate, cronStr)){
					//如果是当天还没到指定时间，不产生应上报文件
					break;
				}
			}
			// The file time is the start of the day after date: a date on day D gives D+1's
			// yyyyMMdd in the name, followed by the literal _0000.
			startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
		    fileName = this.getFileNameRule(electricFieldInfo, fileType, startTime);
			shouldFileNameList.add(fileName);
			break;
		// Slots start at midnight, step by 15 minutes and stay strictly before endTime. A past day
		// gives 96 slots, 00:00 to 23:45. Today at 10:07 gives 41 slots, 00:00 to 10:00.
		case "E2":
			// 15分一个点
			for(Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 15*60*1000) {
				if (DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr!=null && !"".equals(cronStr)) {
					// Only for today: isEveryTimeShouldFile can drop just the slot whose HH:mm
					// equals the current minute until the cron's second is reached, and continue
					// skips that slot while earlier ones are kept.
					if(!isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)){
						//如果是当天还没到指定时间，不产生应上报文件
						continue;
					}
				}
			    // Named by the slot end, slot plus 15 minutes. The 00:00 slot becomes 0015, and a
			    // past day's 23:45 slot becomes the next day's 0000.
			    fileName = this.getFileNameRule(electricFieldInfo, fileType, tempDateTime+15*60*1000);
				shouldFileNameList.add(fileName);
			}
			break;
		// 5-minute slots named by the slot start itself. A past day gives 288 names, 0000 to 2355.
		// Today at 10:07 gives 122 names, 0000 to 1005.
		case "E6":
			// 5分一个点
			for(Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 5*60*1000) {
				if (DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr!=null && !"".equals(cronStr)) {
					if(!isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)){
						//如果是当天还没到指定时间，不产生应上报文件
						continue;
					}
				}
			    fileName = this.getFileNameRule(electricFieldInfo, fileType, tempDateTime);
				shouldFileNameList.add(fileName);
			}
			break;
		// Same 5-minute walk and slot-start naming as E6; only the suffix chosen in
		// getFileNameRule differs.
		case "E8":
			// 5分一个点
			for(Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 5*60*1000) {
				if (DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr!=null && !"".equals(cronStr)) {
					if(!isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)){
						//如果是当天还没到指定时间，不产生应上报文件
						continue;
					}
				}
			    fileName = this.getFileNameRule(electricFieldInfo, fileType, tempDateTime);
				shouldFileNameList.add(fileName);
			}
			break;
		// Same 5-minute walk as E6, but getFileNameRule builds this name from the station name
		// rather than the sign.
		case "E77":
			// 5分一个点
			for(Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 5*60*1000) {
				if (DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr!=null && !"".equals(cronStr)) {
					if(!isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)){
						//如果是当天还没到指定时间，不产生应上报文件
						continue;
					}
				}
			    fileName = this.getFileNameRule(electricFieldInfo, fileType, tempDateTime);
				shouldFileNameList.add(fileName);
			}
			break;
		case "E78":
			// 5分一个点
			for(Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 5*60*1000) {
				if (DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr!=null && !"".equals(cronStr)) {
					if(!isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)){
						//如果是当天还没到指定时间，不产生应上报文件
						continue;
					}
				}
			    fileName = this.getFileNameRule(electricFieldInfo, fileType, tempDateTime);
				shouldFileNameList.add(fileName);
			}
			break;
		// Like E2: 15-minute slots named by their end time, slot plus 15 minutes.
		case "E79":
			// 15分一个点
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
		// Daily like E1: after the same cron gate, one name for the start of the following day.
		case "E80":
			// 一天一个文件，文件时间为次日0点
			if (DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr!=null && !"".equals(cronStr)) {
				if(!isSpecifiedTimeShouldFile(currentDate, cronStr)){
					//如果是当天还没到指定时间，不产生应上报文件
					break;
				}
			}
			startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
		    fileName = this.getFileNameRule(electricFieldInfo, fileType, startTime);
			shouldFileNameList.add(fileName);
			break;
		case "E81":
			// 5分一个点
			for(Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 5*60*1000) {
				if (DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr!=null && !"".equals(cronStr)) {
					if(!isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)){
						//如果是当天还没到指定时间，不产生应上报文件
						continue;
					}
				}
			    fileName = this.getFileNameRule(electricFieldInfo, fileType, tempDateTime);
				shouldFileNameList.add(fileName);
			}
			break;
		case "E82":
			// 5分一个点
			for(Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 5*60*1000) {
				if (DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr!=null && !"".equals(cronStr)) {
					if(!isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)){
						//如果是当天还没到指定时间，不产生应上报文件
						continue;
					}
				}
			    fileName = this.getFileNameRule(electricFieldInfo, fileType, tempDateTime);
				shouldFileNameList.add(fileName);
			}
			break;
		// E168, E400 and E401 repeat the E1 logic, and getFileNameRule gives all four the same
		// sign_yyyyMMdd_0000_DQ.WPD pattern, so they yield identical names for the same station
		// and day.
		case "E168":
			// 一天一个文件，文件时间为次日0点
				if (DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr!=null && !"".equals(cronStr)) {
					if(!isSpecifiedTimeShouldFile(currentDate, cronStr)){
						//如果是当天还没到指定时间，不产生应上报文件
						break;
					}
				}
				startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
			    fileName = this.getFileNameRule(electricFieldInfo, fileType, startTime);
				shouldFileNameList.add(fileName);
			break;
		case "E400":
			// 一天一个文件，文件时间为次日0点
				if (DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr!=null && !"".equals(cronStr)) {
					if(!isSpecifiedTimeShouldFile(currentDate, cronStr)){
						//如果是当天还没到指定时间，不产生应上报文件
						break;
					}
				}
				startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
			    fileName = this.getFileNameRule(electricFieldInfo, fileType, startTime);
				shouldFileNameList.add(fileName);
			break;
		case "E401":
			// 一天一个文件，文件时间为次日0点
				if (DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) && cronStr!=null && !"".equals(cronStr)) {
					if(!isSpecifiedTimeShouldFile(currentDate, cronStr)){
						//如果是当天还没到指定时间，不产生应上报文件
						break;
					}
				}
				startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
			    fileName = this.getFileNameRule(electricFieldInfo, fileType, startTime);
				shouldFileNameList.add(fileName);
			break;
		// Any other type leaves the list empty.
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
		
		// Each case picks a fixed pattern; an unknown type reaches default and the initial empty
		// value is returned.
		switch (fileType) {
		case "E1":
			//场站标识_日期_0000_DQ.WPD
			fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_0000_DQ.WPD";
			break;
		case "E2":
			//场站标识_日期_时分_CDQ.WPD
			fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_CDQ.WPD";
			break;
		case "E6":
			//场站标识_日期_时分_QXZ.WPD
			fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_QXZ.WPD";
			break;
		case "E8":
			//场站标识_日期_时分_NBQ.WPD
			fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_NBQ.WPD";
			break;
		// Name-based .TXT types append yyyyMMddHHmm00. The trailing 00 digits are literals in the
		// pattern, so the seconds always read 00, e.g. 10:05 ends in 100500.
		case "E77":
			//场站名称_光伏逆变器_实时量测_日期.TXT
			fileName = electricFieldInfo.getName()+"_光伏逆变器_实时量测_" + DateFormatUtils.format(fileNameTime, "yyyyMMddHHmm00")+".TXT";
			break;
		case "E78":
			//场站名称_光伏气象站_实时量测_日期.TXT
			fileName = electricFieldInfo.getName()+"_光伏气象站_实时量测_" + DateFormatUtils.format(fileNameTime, "yyyyMMddHHmm00")+".TXT";
			break;
		case "E79":
			//场站名称_光伏站_超短期可用发电功率预测_日期.TXT
			fileName = electricFieldInfo.getName()+"_光伏站_超短期可用发电功率预测_" + DateFormatUtils.format(fileNameTime, "yyyyMMddHHmm00")+".TXT";
			break;
		case "E80":
			//场站名称_光伏站_短期可用发电功率预测_日期.TXT
			fileName = electricFieldInfo.getName()+"_光伏站_短期可用发电功率预测_" + DateFormatUtils.format(fileNameTime, "yyyyMMddHHmm00")+".TXT";
			break;
		case "E81":
			//场站名称_光伏站_实时量测_日期.TXT
			fileName = electricFieldInfo.getName()+"_光伏站_实时量测_" + DateFormatUtils.format(fileNameTime, "yyyyMMddHHmm00")+".TXT";
			break;
		case "E82":
			//场站名称_光伏集电线_实时量测_日期.TXT
			fileName = electricFieldInfo.getName()+"_光伏集电线_实时量测_" + DateFormatUtils.format(fileNameTime, "yyyyMMddHHmm00")+".TXT";
			break;
		case "E168":
			//F09X_20231106_0000_DQ.WPD
			fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_0000_DQ.WPD";
			break;
		case "E400":
			//F09X_20231106_0000_DQ.WPD
			fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_0000_DQ.WPD";
			break;
		case "E401":
			//F09X_20231106_0000_DQ.WPD
			fileName = electricFieldInfo.getSign() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + "_0000_DQ.WPD";
			break;
		default:
			break;
		}
		return fileName;
	}

}

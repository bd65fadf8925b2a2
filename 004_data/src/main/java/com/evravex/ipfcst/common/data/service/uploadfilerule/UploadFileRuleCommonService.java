/*
 * Shared time-window and cron-gating logic for the upload file rule services. caleTime must run
 * first in each getShouldFile call: it stores the day's midnight and end time in package-visible
 * fields that the subclasses' loops then read. The two boolean checks let a caller hold back
 * today's file until the cron schedule has fired. Both checks return true on any exception.
 */
package com.evravex.ipfcst.common.data.service.uploadfilerule;

import com.evravex.ipfcst.common.core.util.DateMomentUtil;

import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.support.CronSequenceGenerator;

/**
 * @Description 上报文件规则产生类
 */
public class UploadFileRuleCommonService {

	private static final Logger log = LoggerFactory.getLogger(UploadFileRuleCommonService.class);

	// 0点
	Long midNightTime = 0L;
	// 结束时间
	Long endTime = 0L;
	
	/**
	 * 计算起始时间和结束时间
	 * @param inputParamDate 输入时间参数
	 */
	public void caleTime(Date inputParamDate) {
		// 第一步：计算起始时间(0点)和结束时间(当前时间)
		Date nowDate = new Date();
		Long nowNightTime = DateMomentUtil.getDayStartTime(nowDate.getTime());
		midNightTime = DateMomentUtil.getDayStartTime(inputParamDate.getTime());
		// 结束时间：如果输入日期是当天，以当前时间作为结束时间，否则以输入日期0点向后推一天，再减1000毫秒
		if (nowNightTime.longValue() != midNightTime.longValue()) {
			// A day other than today ends one second before the next midnight: midnight M gives M
			// + 86,399,000 ms, i.e. 23:59:59, so loops stepping by 5 or 15 minutes still reach the
			// day's last slot.
			endTime = midNightTime + 24 * 60 * 60 * 1000 - 1000;
		} else {
			// For today the window stops at now, so slots that have not started yet are never
			// listed.
			endTime = nowDate.getTime();
		}
	}
	
	
	/**
	 * 判断在每个时间点，当前时间是否比cron表达式预期时间小，如果是则应上报文件数量需要减少一个，如果不是，说明当前时间已到达预期时间，
	 * 应该产生应上报文件
	 * @param tempDateTime 时间点
	 * @param currentDate 当前时间
	 * @param cronStr cron表达式
	 * @param fileRate 文件间隔（分钟）
	 * @return flag 是否产应上报文件
	 * 	
	 */
	public boolean isEveryTimeShouldFile(Long tempDateTime, Date currentDate, String cronStr, Integer fileRate) {
		try {
			// Only the slot matching the current minute can be held back; every other slot returns
			// true at once. Example with a cron firing at second 30 of every 15th minute: at
			// 10:15:20 the next fire's second is 30, and 20 < 30, so the slot is dropped. At
			// 10:15:40 the next fire is 10:30:30, and 40 >= 30, so the slot is kept.
			if (DateFormatUtils.format(tempDateTime, "HH:mm").equals(DateFormatUtils.format(currentDate, "HH:mm"))) {
				CronSequenceGenerator generator = new CronSequenceGenerator(cronStr);
				Date nextExecutionDate = generator.next(currentDate);
				
				// 当前分钟不是文件间隔的整数倍时，应产生应上报文件
				if(Integer.parseInt(DateFormatUtils.format(currentDate, "mm")) % fileRate != 0)
					return true;
				
				// 比较当前秒数与下次执行时间的秒数
				String ss = DateFormatUtils.format(nextExecutionDate, "ss");
				if (Integer.parseInt(DateFormatUtils.format(currentDate, "ss")) >= Integer.parseInt(ss)) {
					return true;
				}
				System.out.println("jin:"+tempDateTime);
			}else {
				return true;
			}
		} catch (Exception e) {
			log.error("计算每分钟应上报文件数量出错："+e);
			// A bad cron string or any other failure is logged, and the slot is kept.
			return true;
		}
		return false;
	}
	
	
	
	/**
	 * 判断当前时间是否比cron表达式预期时间小，如果是则应上报文件不产生，如果不是，说明当前时间已到达预期时间，
	 * 应该产生应上报文件
	 * @param currentDate 当前时间
	 * @param cronStr cron表达式
	 * @return flag 是否产应上报文件
	 */
	public boolean isSpecifiedTimeShouldFile(Date currentDate, String cronStr) {
		try {

			CronSequenceGenerator generator = new CronSequenceGenerator(cronStr);
			Date nextExecutionDate = generator.next(currentDate);
			
			// Only clock times are compared, and zero-padded HH:mm:ss strings sort the same as
			// times. next() is later than currentDate, so a next run still today compares greater
			// and gives false. A next run that rolled over to a later day with an earlier clock
			// time gives true. A daily cron at 08:00:00 gives false at 07:30:00 and true at
			// 09:00:00.
			String strNextExecutionDate = DateFormatUtils.format(nextExecutionDate, "HH:mm:ss");
			String strCurrentDate = DateFormatUtils.format(currentDate, "HH:mm:ss");

			// 如果当前时间小于预期时间，返回false，大于等于预期时间则返回true
			if (strCurrentDate.compareTo(strNextExecutionDate) < 0) {
				return false;
			}
			return true;
		} catch (Exception e) {
			log.error("计算指定时间应上报文件数量出错："+e);
			// A cron string that cannot be parsed is logged and treated as reached, so the daily
			// file is still listed.
			return true;
		}

	}
}

/*
 * Works out which upload file names one power field should have produced for a given day by now,
 * and builds those names. getShouldFile first calls the inherited caleTime with the date. It then
 * reads the inherited midNightTime and endTime fields to step through the day in 1-, 5- or
 * 15-minute ticks, or to pick one daily or monthly time, and passes each chosen time to
 * getFileNameRule. When endTime falls on a day other than today, every file is due; for today, a
 * cron string decides which times are due. The E2 case also reads a minute offset from the system
 * parameter table and shifts those inherited fields in place, which is why getShouldFile is
 * synchronized.
 */
package com.evravex.ipfcst.common.data.service.uploadfilerule;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.core.util.DateTimeUtil;
import com.evravex.ipfcst.common.core.util.TimeUtils;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.SysParameter;
import com.evravex.ipfcst.common.data.repository.SysParameterRepository;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.quartz.CronExpression;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>Title: E23UploadFileRuleService</p>
 * <p>Description: 3-4-2-3的规则引擎
		
 *
 */
@Service
public class E23UploadFileRuleService extends UploadFileRuleCommonService implements IUploadFileRuleService {

	/**
	 * Used only by the E2 case, to look up the CDQ_UP_MIN offset in minutes.
	 */
	@Autowired
	private SysParameterRepository sysParameterRepository;
	
	/**
	 * Returns the names of files of one type that are due for the field, and an empty list for an
	 * unknown fileType. Every case shares one gate: a time is due if endTime is on a different
	 * calendar day than now, or if cronStr is null or empty; otherwise the inherited cron check
	 * decides. So the cron is consulted only for today.
	 */
	@Override
	public synchronized List<String> getShouldFile(ElectricField electricFieldInfo, Date date, String fileType, String cronStr) {
		// Must run first, because every case reads the inherited endTime and the loops also start
		// from midNightTime.
		super.caleTime(date);

		Long startTime=0L;
		String fileName="";
		List<String> shouldFileNameList=new ArrayList<>();
		Date currentDate = new Date();
		Date fileTime = null;
		//应上传文件列表
		switch (fileType) {
		case "E1":
			// Daily file: one name for the start of the day after date, so a date on day 10 gives
			// a name for day 11.
			if(!DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate, cronStr)){
				startTime=DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
				fileName=getFileNameRule(electricFieldInfo, "E1", startTime);
				shouldFileNameList.add(fileName);
			}
			break;
		case "E2"://E2超短期数据
			// 读取超短期上报时间偏移（分钟）
			int cdqUpMin = 0;
			try{
				// A missing key leaves the offset at 0. A non-integer value makes parseInt throw
				// NumberFormatException, which the catch absorbs, so the offset also stays 0.
				Optional<SysParameter> optional = sysParameterRepository.findBySysKey("CDQ_UP_MIN");
				if(optional.isPresent()){
					cdqUpMin = Integer.parseInt(optional.map(SysParameter::getSysValue).orElse("0"));
				}
			}catch (RuntimeException e){
				e.printStackTrace();
			}

			// 调整的时间依据系统参数动态偏移
			midNightTime = midNightTime + cdqUpMin * 1000 * 60;
			// Both ends of the window move by the same amount. For example, CDQ_UP_MIN=5 adds
			// 300000 ms to each, which changes which quarter-hour ticks lie inside the window.
			endTime = endTime + cdqUpMin * 1000 * 60;

			// Steps one minute at a time but keeps only ticks whose epoch milliseconds are a
			// multiple of 900000. The minute step lets a window shifted off a quarter hour still
			// reach every quarter-hour tick inside it.
			for(Long tempDateTime = midNightTime;tempDateTime< endTime;tempDateTime += 1000 * 60 * 1){
				if(tempDateTime%(1000 * 60 * 15)==0){//判断是否到15分钟整点
					if((!DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime,currentDate, cronStr, 15))){
						// If the name cannot be built, the exception is printed and the loop moves
						// on to the next tick.
						try {
							// 文件名时间按下一个15分钟时刻计算
							fileName=getFileNameRule(electricFieldInfo, "E2", DateMomentUtil.getMomentTime(tempDateTime + 1000 * 60 * 15, 1, 1000L * 60 * 15));
						}catch(Exception e){
							e.printStackTrace();
						}
						shouldFileNameList.add(fileName);
					}
				}
			}
			break;
		case "E5"://E5日预测数据，当前日的往后推1天的数据
			if(!DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate, cronStr)){
				startTime=DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
				fileName=getFileNameRule(electricFieldInfo, "E5", startTime);
				shouldFileNameList.add(fileName);
			}
			break;
		case "E6":
			// Five-minute series: one name per tick from midNightTime up to, but not including,
			// endTime, each named for the tick itself. A 24-hour window yields at most 288 names.
			for(Long tempDateTime = midNightTime;tempDateTime< endTime;tempDateTime += 1000 * 60 * 5){
				if(!DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime,currentDate, cronStr, 5)){
					fileName=getFileNameRule(electricFieldInfo, "E6", tempDateTime);
					shouldFileNameList.add(fileName);
				}
			}
			break;
		case "E7":
			// Same five-minute series as E6; only the type tag passed for naming differs.
			for(Long tempDateTime = midNightTime;tempDateTime< endTime;tempDateTime += 1000 * 60 * 5){
				if(!DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime,currentDate, cronStr, 5)){
					fileName=getFileNameRule(electricFieldInfo, "E7", tempDateTime);
					shouldFileNameList.add(fileName);
				}
			}
			break;
		case "E8":
			for(Long tempDateTime = midNightTime;tempDateTime< endTime;tempDateTime += 1000 * 60 * 5){
				if(!DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime,currentDate, cronStr, 5)){
					fileName=getFileNameRule(electricFieldInfo, "E8", tempDateTime);
					shouldFileNameList.add(fileName);
				}
			}
			break;
		case "E9":
			for(Long tempDateTime = midNightTime;tempDateTime< endTime;tempDateTime += 1000 * 60 * 5){
				if(!DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime,currentDate, cronStr, 5)){
					fileName=getFileNameRule(electricFieldInfo, "E9", tempDateTime);
					shouldFileNameList.add(fileName);
				}
			}
			break;
		case "E11"://E11建议计划文件,当前日的往后推1天的数据
			if(!DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate, cronStr)){
				startTime=DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
				fileName=getFileNameRule(electricFieldInfo, "E11", startTime);
				shouldFileNameList.add(fileName);
			}
			break;
		case "E193"://预测日1天前的数据
			// Same next-day rule as E1; the name is built from the start of the following day.
			if(!DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate, cronStr)){
				startTime=DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
				fileName=getFileNameRule(electricFieldInfo, "E193", startTime);
				shouldFileNameList.add(fileName);
			}
			break;
		case "E194":
			// Same five-minute series as E6, named with a .json extension.
			for(Long tempDateTime = midNightTime;tempDateTime< endTime;tempDateTime += 1000 * 60 * 5){
				if(!DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime,currentDate, cronStr, 5)){
					fileName=getFileNameRule(electricFieldInfo, "E194", tempDateTime);
					shouldFileNameList.add(fileName);
				}
			}
			break;
		case "E195":
			for(Long tempDateTime = midNightTime;tempDateTime< endTime;tempDateTime += 1000 * 60 * 5){
				if(!DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime,currentDate, cronStr, 5)){
					fileName=getFileNameRule(electricFieldInfo, "E195", tempDateTime);
					shouldFileNameList.add(fileName);
				}
			}
			break;
		case "E196"://预测日1天前的数据
			if(!DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate, cronStr)){
				startTime=DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
				fileName=getFileNameRule(electricFieldInfo, "E196", startTime);
				shouldFileNameList.add(fileName);
			}
			break;
		case "E197":
			// Next-day rule again, but getFileNameRule formats this type with hours and minutes
			// taken from that day-start time.
			if(!DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate, cronStr)){
				startTime=DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
				fileName=getFileNameRule(electricFieldInfo, "E197", startTime);
				shouldFileNameList.add(fileName);
			}
			break;
		case "E198":
			// Quarter-hour series named for the end of each interval. The tick at midNightTime
			// gives a name 15 minutes later, so the names run one step past the loop's ticks.
			for(Long tempDateTime = midNightTime;tempDateTime< endTime;tempDateTime += 1000 * 60 * 15){
				if(!DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime,currentDate, cronStr, 15)){
					fileName=getFileNameRule(electricFieldInfo, "E198", tempDateTime + 1000 * 60 * 15);
					shouldFileNameList.add(fileName);
				}
			}
			break;
		case "E199":
			// Same five-minute series as E6, named with a .json extension.
			for(Long tempDateTime = midNightTime;tempDateTime< endTime;tempDateTime += 1000 * 60 * 5){
				if(!DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime,currentDate, cronStr, 5)){
					fileName=getFileNameRule(electricFieldInfo, "E199", tempDateTime);
					shouldFileNameList.add(fileName);
				}
			}
			break;
		case "E200":
			for(Long tempDateTime = midNightTime;tempDateTime< endTime;tempDateTime += 1000 * 60 * 5){
				if(!DateFormatUtils.format(this.endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime,currentDate, cronStr, 5)){
					fileName=getFileNameRule(electricFieldInfo, "E200", tempDateTime);
					shouldFileNameList.add(fileName);
				}
			}
			break;
        case "E201"://每个月[cronStr] 需要收到电场文件。比如cronStr=0 0 8 11 * * 代表着每个月的11号8点示应该收到文件
            CronExpression cronExpression = null;
            try {
                // Quartz parses cronStr, and a parse error becomes an IllegalArgumentException.
                // Unlike the other cases, where an empty cron makes every time due, this case
                // needs a parseable cron.
                cronExpression = new CronExpression(cronStr);
            } catch (ParseException e) {
                throw new IllegalArgumentException("Invalid cron expression: " + cronStr, e);
            }
            // A cronStr that fails to parse has thrown above, so cronExpression is set here.
            String str = cronExpression.getExpressionSummary();
            // getExpressionSummary gives one "field: value" line per cron field. Turning the line
            // breaks into commas and wrapping the text in braces lets hutool read it as an object
            // keyed by field names such as daysOfMonth and hours.
            String tempCron = "{" + str.replaceAll("\n",",") + "}";
            JSONObject json = JSONUtil.parseObj(tempCron);
            String cronDaysOfMonth = json.get("daysOfMonth").toString();
            // 对比cron中配置的天数，与当前传入的时间是否匹配
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int paramDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            // The day-of-month field must be a single number, because a wildcard or list makes
            // parseInt throw NumberFormatException. With a day field of 11, only a date on the
            // 11th of its month can produce a name; any other date returns an empty list.
            if(paramDayOfMonth == Integer.parseInt(cronDaysOfMonth)){
                // 计算当前时间的日期
                Date culDate = DateTimeUtil.getDayStartTime(currentDate.getTime());
                // 计算调用该方法时传入的时间的日期
                Date tempDate = DateTimeUtil.getDayStartTime(date.getTime());
                // 判断是否是同一天
                if(culDate.getTime() == tempDate.getTime()){
                    // 判断当前时间是否已经超过配置的执行时间
                    String cronHours = json.get("hours").toString();
                    // Like the day field, the hour, minute and second fields must each be a single
                    // number for parseInt below.
                    String cronMinutes = json.get("minutes").toString();
                    String cronSeconds = json.get("seconds").toString();
                    Calendar newDate = Calendar.getInstance();;
                    newDate.setTimeInMillis(new Date().getTime());
                    // Builds today's due moment from the cron's hour, minute and second; the
                    // milliseconds stay as they were at the time of the call.
                    newDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(cronHours));
                    newDate.set(Calendar.MINUTE, Integer.parseInt(cronMinutes));
                    newDate.set(Calendar.SECOND, Integer.parseInt(cronSeconds));
                    // On the matching day itself, the monthly file is due only after that moment.
                    // With a cron time of 08:00:00, a call at 07:59 adds nothing and a call at
                    // 08:01 adds the name.
                    if(currentDate.getTime() > newDate.getTimeInMillis()){
                        fileTime = TimeUtils.addMonth(date,1);
                        fileName=getFileNameRule(electricFieldInfo, "E201", fileTime.getTime());
                        shouldFileNameList.add(fileName);
                    }
                }else{
                    // A matching day other than today, earlier or later, adds the monthly name
                    // with no time-of-day check.
                    fileTime = TimeUtils.addMonth(date,1);
                    fileName=getFileNameRule(electricFieldInfo, "E201", fileTime.getTime());
                    shouldFileNameList.add(fileName);
                }
            }
            break;
		}
		return shouldFileNameList;
	}

	/**
	 * Builds a name as the field sign, an underscore, the time formatted in the default time zone,
	 * a type tag and an extension; an unknown type returns the empty string. For example, sign
	 * ABC, type E2, a 10:30 time and a field type code other than 1 give
	 * ABC_yyyyMMdd_1030_CDQ.WPD.
	 */
	@Override
	public String getFileNameRule(ElectricField electricFieldInfo, String fileType, Long fileNameTime) {
		String fileName="";
		String extraName="";
		// Only type code 1 maps to .PVD; every other code maps to .WPD. This choice affects only
		// E1, E2, E5 and E11.
		if(electricFieldInfo.getElectricFieldTypeEnum().getCode()==1) {//判断是否是光伏电场
			extraName=".PVD";
		}else {
			extraName=".WPD";
		}
		
		switch (fileType) {
		case "E1":
			// Daily names use a literal 0000 as the time part, so only the date of fileNameTime
			// matters.
			fileName = electricFieldInfo.getSign()+"_"+DateFormatUtils.format(fileNameTime, "yyyyMMdd")+"_0000_DQ"+extraName;
			break;
		case "E2"://E2超短期数据
			fileName = electricFieldInfo.getSign()+"_"+DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm")+"_CDQ"+extraName;
			break;
		case "E5"://E5日预测数据，当前日的往后推1天的数据
			fileName = electricFieldInfo.getSign()+"_"+DateFormatUtils.format(fileNameTime, "yyyyMMdd")+"_0000_NWP"+extraName;
			break;
		case "E6":
			// E6 and E8 always end in .PVD, and E7 and E9 in .WPD, whatever the field type.
			fileName = electricFieldInfo.getSign()+"_"+DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm")+"_QXZ"+".PVD";
			break;
		case "E7":
			fileName = electricFieldInfo.getSign()+"_"+DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm")+"_CFT"+".WPD";
			break;
		case "E8":
			fileName = electricFieldInfo.getSign()+"_"+DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm")+"_NBQ"+".PVD";
			break;
		case "E9":
			fileName = electricFieldInfo.getSign()+"_"+DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm")+"_FJ"+".WPD";
			break;
		case "E11"://E11建议计划文件,当前日的往后推1天的数据
			fileName = electricFieldInfo.getSign()+"_"+DateFormatUtils.format(fileNameTime, "yyyyMMdd")+"_0000_JX"+extraName;
			break;

		case "E193"://预测日1天前的数据
			// E193 through E200 always use a .json extension, whatever the field type.
			fileName = electricFieldInfo.getSign()+"_"+DateFormatUtils.format(fileNameTime, "yyyyMMdd")+"_0000_NWP.json";
			break;
		case "E194":
			fileName = electricFieldInfo.getSign()+"_"+DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm")+"_CFT"+".json";
			break;
		case "E195":
			fileName = electricFieldInfo.getSign()+"_"+DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm")+"_FJ"+".json";
			break;
		case "E196"://预测日1天前的数据
			fileName = electricFieldInfo.getSign()+"_"+DateFormatUtils.format(fileNameTime, "yyyyMMdd")+"_0000_JX"+".json";
			break;
		case "E197"://预测日1天前的数据
			// E197 formats hours and minutes from the time itself, whereas E193 and E196 write a
			// literal 0000.
			fileName = electricFieldInfo.getSign()+"_"+DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm")+"_DQ"+".json";
			break;
		case "E198":
			fileName = electricFieldInfo.getSign()+"_"+DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm")+"_CDQ"+".json";
			break;
		case "E199":
			fileName = electricFieldInfo.getSign()+"_"+DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm")+"_QXZ"+".json";
			break;
		case "E200":
			fileName = electricFieldInfo.getSign()+"_"+DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm")+"_NBQ"+".json";
			break;
        case "E201"://按月需要收到的文件，格式为：yyyyMM_DL.PVD
            // Monthly names keep only the year and month and always end in .PVD, so any time
            // within a month gives the same name.
            fileName = electricFieldInfo.getSign()+"_"+DateFormatUtils.format(fileNameTime, "yyyyMM")+"_DL"+".PVD";
            break;
		}
		return fileName;
	}

}

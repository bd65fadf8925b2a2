/*
 * Builds the expected upload file names for one electric field and date for two file types, both
 * named by the field's name rather than its sign. E1 expects one daily file for each of a number
 * of days after date, given by calculateHolidayFileDays. E2 expects one file per quarter-hour mark
 * in a window shifted by the CDQ_UP_MIN parameter. getShouldFile calls caleTime(date) first, then
 * reads the inherited midNightTime and endTime fields, and for E2 rewrites them.
 */
package com.evravex.ipfcst.common.data.service.uploadfilerule;

import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.SysParameter;
import com.evravex.ipfcst.common.data.repository.SysParameterRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class E17UploadFileRuleService extends UploadFileRuleCommonService implements IUploadFileRuleService {

	@Autowired
	CalculateHolidayFileDays calculateHolidayFileDays;
	@Autowired
	SysParameterRepository sysParameterRepository;
	
	@Override
	public synchronized List<String> getShouldFile(ElectricField electricFieldInfo, Date date, String fileType, String cronStr) {
		super.caleTime(date);
		Long startTime = 0l;
		String fileName = "";
		List<String> shouldFileNameList = new ArrayList<String>();
		Date currentDate = new Date();
		
		switch (fileType) {
		case "E1":  // 短期功率预测
			if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) ||  
					isSpecifiedTimeShouldFile(currentDate, cronStr)) {	
				// Gives one name per day from date+1 to date+days. With days = 3 the names carry
				// the starts of the next three days; with days of 0 or less there are none.
				int days = calculateHolidayFileDays.calculateDQDataDays(date);
				for(int i = 1; i <= days; i++) {
					startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, i).getTime());
					fileName = this.getFileNameRule(electricFieldInfo, "E1", startTime);
					shouldFileNameList.add(fileName);
				}
			}
			break;
		case "E2":  // 超短期风电(每15分钟应该有上传一次文件)
			int cdqUpMin = 0;
			try {
				// A missing CDQ_UP_MIN gives 0. A non-numeric value raises NumberFormatException,
				// which is a RuntimeException, so it is printed and the offset stays 0.
				Optional<SysParameter> optional = sysParameterRepository.findBySysKey("CDQ_UP_MIN");
				cdqUpMin = Integer.parseInt(optional.map(m -> m.getSysValue()).orElse("0"));
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			// Shifts both window ends by cdqUpMin minutes before looping. With cdqUpMin = 5 the
			// window runs from 5 minutes past midNightTime to 5 minutes past endTime, and the
			// shifted endTime is also what the day comparison below uses.
			midNightTime = midNightTime + cdqUpMin * 1000 * 60;
			endTime = endTime + cdqUpMin * 1000 * 60;
			for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime += 1*60*1000) { 
				// Walks minute by minute and keeps only times that are exact multiples of 900000
				// ms since the epoch, so only quarter-hour marks inside the shifted window are
				// considered.
				if(tempDateTime % (15*60*1000) == 0) {
					if(!DateFormatUtils.format(endTime,"yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) ||  
							isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)) {
						try {
							fileName = this.getFileNameRule(electricFieldInfo, "E2", (DateMomentUtil.getMomentTime(tempDateTime + 15*60*1000, 1, 15*60*1000L)));
						} catch (Exception e) {
							e.printStackTrace();
						}
						shouldFileNameList.add(fileName);	
					}
				}
			}	
			break;
		default:
			break;
		}
		return shouldFileNameList;
	}

	@Override
	public String getFileNameRule(ElectricField electricFieldInfo, String fileType, Long fileNameTime) {
		String fileName = "";
		switch (fileType) {
		case "E1":  // 短期风电
			fileName = "短期_" + electricFieldInfo.getName() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMdd") + ".RB";
			break;
		case "E2":  // 超短期风电(每15分钟应该有上传一次)
			fileName = "超短期_" + electricFieldInfo.getName() + "_" + DateFormatUtils.format(fileNameTime,"yyyyMMddHHmm") + ".dat";
			break;
		default:
			break;
		}
		return fileName;
	}
	
}

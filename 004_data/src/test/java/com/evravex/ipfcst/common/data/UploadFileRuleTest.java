/*
 * Integration tests for the per-province upload file rules and the count of short-term forecast
 * days. Each rule is fetched from the context by the bean name "<province>UploadFileRuleService".
 * Each rule is asked for the file names due on a day for a given data type and optional cron. The
 * holiday test stores a holiday range that calculateDQDataDays reads. The parameter test stores an
 * unreadable FILE_FORECAST_DAYS and then checks the fallback and the alarm.
 */
package com.evravex.ipfcst.common.data;

import com.evravex.ipfcst.common.data.constant.enums.AlarmStatusEnum;
import com.evravex.ipfcst.common.data.constant.enums.ElectricFieldTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.HolidayTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.ProvinceEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.HolidayCalendar;
import com.evravex.ipfcst.common.data.entity.SysAlarm;
import com.evravex.ipfcst.common.data.entity.SysParameter;
import com.evravex.ipfcst.common.data.repository.HolidayCalendarRepository;
import com.evravex.ipfcst.common.data.repository.SysAlarmRepository;
import com.evravex.ipfcst.common.data.repository.SysParameterRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.CalculateHolidayFileDays;
import com.evravex.ipfcst.common.data.service.uploadfilerule.IUploadFileRuleService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;

@SpringBootTest
class UploadFileRuleTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Autowired ApplicationContext context;
    @Autowired CalculateHolidayFileDays calculateHolidayFileDays;
    @Autowired HolidayCalendarRepository holidayCalendarRepository;
    @Autowired SysParameterRepository sysParameterRepository;
    @Autowired SysAlarmRepository sysAlarmRepository;

    @BeforeEach
    void clean() {
        // Holidays, parameters and alarms are cleared before each test so the default of 3 days
        // applies and the alarm count starts at zero.
        holidayCalendarRepository.deleteAll();
        sysParameterRepository.deleteAll();
        sysAlarmRepository.deleteAll();
    }

    @Test
    void provinceRuleListsDailyAndQuarterHourFiles() throws Exception {
        // The programs pick the rule bean by "<province lower-case>UploadFileRuleService".
        IUploadFileRuleService rule = context.getBean("e12UploadFileRuleService", IUploadFileRuleService.class);
        ElectricField field = new ElectricField();
        field.setSign("S");
        // Parsed in the JVM's default time zone, like the dates the rules format.
        Date day = new SimpleDateFormat("yyyy-MM-dd").parse("2024-01-10");
        // E1 yields a single DQ file stamped with the next day at 0000.
        assertEquals(List.of("S_20240111_0000_DQ.PVD"), rule.getShouldFile(field, day, "E1", null));
        List<String> cdq = rule.getShouldFile(field, day, "E2", null);
        // E2 yields one CDQ file per quarter hour, 24 × 4 = 96. They run from 0015 of the day to
        // 0000 of the next.
        assertEquals(96, cdq.size());
        assertEquals("S_20240110_0015_CDQ.PVD", cdq.get(0));
        assertEquals("S_20240111_0000_CDQ.PVD", cdq.get(95));
        // A type the rule does not know yields an empty name rather than an exception.
        assertEquals("", rule.getFileNameRule(field, "E9", day.getTime()));
    }

    @Test
    void pastDayListsThatDaysFilesOfTheAskedType() throws Exception {
        ElectricField field = new ElectricField();
        field.setSign("S");
        field.setProvinceEnum(ProvinceEnum.E46);
        field.setElectricFieldTypeEnum(ElectricFieldTypeEnum.E2);
        Date day = new SimpleDateFormat("yyyy-MM-dd").parse("2024-01-10");
        // Rule e14 for type E9 gives the asked day's own file, dated 20240110.
        assertEquals(List.of("S_FJ_20240110.rb"), rule("e14").getShouldFile(field, day, "E9", null));
        // The monthly E156 file is due on the cron's day of month only.
        assertEquals(List.of(), rule("e22").getShouldFile(field, day, "E156", "0 0 7 1 * ?"));
        // Rule e46 builds names from the province's Chinese name and a 12-digit time. The first
        // entry is 0015 of the asked day.
        assertEquals("海南省_xny_202401100015_1.tar.gz", rule("e46").getShouldFile(field, day, "E83", null).get(0));
    }

    /**
     * Resolves a rule by the same bean naming scheme as above.
     */
    private IUploadFileRuleService rule(String province) {
        return context.getBean(province + "UploadFileRuleService", IUploadFileRuleService.class);
    }

    @Test
    void shortTermDaysCoverAHoliday() throws Exception {
        Date today = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-09-30 10:00");
        long tomorrow = new SimpleDateFormat("yyyy-MM-dd").parse("2024-10-01").getTime();
        HolidayCalendar holiday = new HolidayCalendar();
        holiday.setStartTime(tomorrow);
        // The end is start plus six days, so the holiday covers seven calendar days, 1 to 7
        // October.
        holiday.setEndTime(tomorrow + 6 * DAY);
        holiday.setHolidayTypeEnum(HolidayTypeEnum.E1);
        holidayCalendarRepository.save(holiday);
        // Seven holiday days from tomorrow plus the first working day after them.
        assertEquals(8, calculateHolidayFileDays.calculateDQDataDays(today));
        // A working day before a working day falls back to FILE_FORECAST_DAYS (default 3).
        assertEquals(3, calculateHolidayFileDays.calculateDQDataDays(new Date(today.getTime() + 8 * DAY)));
    }

    @Test
    void unreadableDayCountFallsBackAndRaisesAlarm() {
        SysParameter parameter = new SysParameter();
        parameter.setSysKey("FILE_FORECAST_DAYS");
        parameter.setSysValue("three");
        sysParameterRepository.save(parameter);
        // No holiday rows exist, so only the parameter decides the count. "three" cannot be read
        // as a number, so the count falls back to 3.
        assertEquals(3, calculateHolidayFileDays.calculateDQDataDays(new Date()));
        List<SysAlarm> alarms = sysAlarmRepository.findAll();
        // Exactly one alarm is raised, with status E1 and a description that names the parameter
        // key.
        assertEquals(1, alarms.size());
        assertEquals(AlarmStatusEnum.E1, alarms.get(0).getAlarmStatusEnum());
        assertEquals("参数表FILE_FORECAST_DAYS 获取失败", alarms.get(0).getDescribe());
    }
}

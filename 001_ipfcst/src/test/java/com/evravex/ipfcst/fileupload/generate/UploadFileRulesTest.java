/*
 * Checks three upload rules inside the console test context. The first is which file names the E21
 * and E12 rule services report as due for a station and day. The second is that a report of one of
 * those due names goes through. The third is that each job-load SQL script on the classpath
 * schedules its Quartz rows in distinct seconds. The first two tests save a FILE_FORECAST_DAYS
 * system parameter and delete it in a finally block, so later tests do not see the count; the
 * second also switches the station's province and writes the old one back.
 */
package com.evravex.ipfcst.fileupload.generate;

import com.evravex.ipfcst.ConsoleTestSupport;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.ProvinceEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.SysParameter;
import com.evravex.ipfcst.common.data.entity.UploadFileLog;
import com.evravex.ipfcst.common.data.repository.SysParameterRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E12UploadFileRuleService;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E21UploadFileRuleService;
import com.evravex.ipfcst.console.service.ElectricFieldService;
import com.evravex.ipfcst.fileupload.service.UploadFileLogService;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The due-file lists that /uploadFileLog/report and the upload counts rest on, and the job-load scripts
 * that initJobClasses/initJob runs for them.
 */
class UploadFileRulesTest extends ConsoleTestSupport {

    @Autowired E12UploadFileRuleService e12Rule;
    @Autowired E21UploadFileRuleService e21Rule;
    @Autowired SysParameterRepository sysParameterRepository;
    @Autowired ElectricFieldService electricFieldService;
    @Autowired UploadFileLogService uploadFileLogService;

    /** FILE_FORECAST_DAYS sets how many daily files are due (E21 E25); today's file waits for its cron time (E12 E1). */
    @Test
    void dueFilesFollowForecastDaysAndCron() throws Exception {
        ElectricField field = new ElectricField();
        field.setSign("R11");
        // Expected names are built from this day start, adding whole days of 86400000 ms, so the
        // test follows the calendar day it runs on.
        long today = DateMomentUtil.getDayStartTime(System.currentTimeMillis());
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        SysParameter days = new SysParameter();
        days.setSysKey("FILE_FORECAST_DAYS");
        // With the value 2 the E25 rule should list exactly two daily names.
        days.setSysValue("2");
        sysParameterRepository.save(days);
        try {
            // Asked with yesterday's date and no cron, the rule starts at today, not yesterday:
            // the two names are today and today + 1 day.
            assertEquals(List.of("R11_" + day.format(new Date(today)) + ".xml", "R11_" + day.format(new Date(today + 86400000L)) + ".xml"),
                    e21Rule.getShouldFile(field, new Date(today - 86400000L), "E25", null));
        } finally {
            // Deleted in finally so a failed assertion does not leave the count behind.
            sysParameterRepository.delete(days);
        }
        String tomorrowFile = "R11_" + day.format(new Date(today + 86400000L)) + "_0000_DQ.PVD";
        // Quartz fields run seconds, minutes, hours, so this cron fires at 23:59:59; before that
        // moment the E1 list is empty.
        assertEquals(List.of(), e12Rule.getShouldFile(field, new Date(today), "E1", "59 59 23 * * ?"));
        // A midnight cron has already passed, so tomorrow's single DQ file is due; an empty cron
        // string on the next line gives the same list.
        assertEquals(List.of(tomorrowFile), e12Rule.getShouldFile(field, new Date(today), "E1", "0 0 0 * * ?"));
        assertEquals(List.of(tomorrowFile), e12Rule.getShouldFile(field, new Date(today), "E1", ""));
    }

    /** A report of yesterday's E25 file, with 7 due files (1440 / 7 minutes apart), goes through (E21). */
    @Test
    void reportOfADayWithSevenDueFiles() throws Exception {
        // A station is created only when none exists, because the report below reads the existing
        // one.
        if (electricFieldService.get() == null) {
            ElectricField added = new ElectricField();
            added.setStationCode("RULES");
            added.setName("rules");
            added.setProvinceEnum(ProvinceEnum.E65);
            electricFieldService.add(added);
        }
        ElectricField station = electricFieldService.get();
        ProvinceEnum province = station.getProvinceEnum();
        SysParameter days = new SysParameter();
        days.setSysKey("FILE_FORECAST_DAYS");
        days.setSysValue("7");
        sysParameterRepository.save(days);
        // The station runs as province E21 for the report; the old province is kept in province
        // and restored in finally.
        station.setProvinceEnum(ProvinceEnum.E21);
        electricFieldService.update(station);
        try {
            Date yesterday = new Date(DateMomentUtil.getDayStartTime(System.currentTimeMillis()) - 86400000L);
            UploadFileLog log = new UploadFileLog();
            log.setFileTypeEnum(FileTypeEnum.E25);
            log.setCreateTime(yesterday);
            // Index 6 is the seventh and last of the seven names that FILE_FORECAST_DAYS = 7
            // yields; the test passes if report does not throw.
            log.setFileName(e21Rule.getShouldFile(station, yesterday, "E25", null).get(6));
            uploadFileLogService.report(log);
        } finally {
            sysParameterRepository.delete(days);
            station.setProvinceEnum(province);
            electricFieldService.update(station);
        }
    }

    /** No two Quartz rows of a job-load script fire in the same second (generators firing together deadlocked). */
    @Test
    void jobLoadRowsFireInDistinctSeconds() throws Exception {
        Resource[] scripts = new PathMatchingResourcePatternResolver().getResources("classpath:sql/jobload/*.sql");
        // Pins the script count at 56, so adding or removing a script fails here until the number
        // is changed.
        assertEquals(56, scripts.length);
        for (Resource script : scripts) {
            List<String> seconds = new ArrayList<>();
            // Captures the leading digits of each quoted cron string that is followed by the
            // literal 1577808000000, which is the seconds field of that row.
            Matcher cron = Pattern.compile("'(\\d+) [^']*', 1577808000000,").matcher(new String(script.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            while (cron.find()) {
                seconds.add(cron.group(1));
            }
            // At least two rows are required, otherwise the distinctness check below would pass
            // with nothing to compare.
            assertTrue(seconds.size() > 1, script.getFilename());
            // The set is smaller than the list exactly when two rows share a second; the message
            // names the script and lists its seconds.
            assertEquals(seconds.size(), new HashSet<>(seconds).size(), script.getFilename() + " " + seconds);
        }
    }
}

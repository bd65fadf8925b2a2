/*
 * Writes input files into the download new folder (and sdpowerplan/new), calls the file-analysis
 * job once, and checks the stored rows, each file's analysis status and where each file ends up.
 * All files of a test are analysed in one job call, so the checks rely on the job emptying new and
 * recording status 1 for stored files and 0 for rejected ones. Values are written with three
 * decimals and read back rounded to two. Short forecast and NWP inputs must come out as four full
 * days of 96 fifteen-minute slots.
 */
package com.evravex.ipfcst.scheduled;

import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.entity.FileAnalysisRecord;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTerm;
import com.evravex.ipfcst.common.data.entity.HolidayCalendar;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.SysParameter;
import com.evravex.ipfcst.common.data.repository.FileAnalysisRecordRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermHisRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermOneRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermRepository;
import com.evravex.ipfcst.common.data.repository.HolidayCalendarRepository;
import com.evravex.ipfcst.common.data.repository.InForecastPowerShortTermRepository;
import com.evravex.ipfcst.common.data.repository.NwpRepository;
import com.evravex.ipfcst.common.data.repository.PowerPlanSDRepository;
import com.evravex.ipfcst.common.data.repository.SysParameterRepository;
import com.evravex.ipfcst.console.job.FileAnalysisJob;
import com.evravex.ipfcst.console.service.SysParameterService;
import com.evravex.ipfcst.fileupload.util.FileUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The every-minute analysis of download/new (and of download/sdpowerplan/new): each parser's line format, the lines it
 * skips, a bad value sending the file to error/, the short-term and NWP padding to four days, out-of-date files, a cloud push.
 */
class FileAnalysisJobTest extends ScheduledTestSupport {

    static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Autowired FileAnalysisJob job;
    @Autowired ForecastPowerShortTermRepository shortTerms;
    @Autowired ForecastPowerShortTermOneRepository shortTermsOne;
    @Autowired NwpRepository nwps;
    @Autowired PowerPlanSDRepository plans;
    @Autowired HolidayCalendarRepository holidays;
    @Autowired FileAnalysisRecordRepository records;
    @Autowired SysParameterService sysParameterService;
    @Autowired SysParameterRepository parameters;
    @Autowired InForecastPowerShortTermRepository inForecasts;
    @Autowired ForecastPowerShortTermHisRepository histories;

    /**
     * JUnit makes a new instance for each test, so today's start and date string are taken again
     * for every test.
     */
    final long day0 = DateMomentUtil.getDayStartTime(System.currentTimeMillis());
    final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
    File dir;

    /** Read once the context has set the work folder, not while the first test instance is made. */
    @BeforeEach
    void folder() {
        dir = new File(FileUtil.getDownloadFilePath(), "new");
    }

    @Test
    void storesShortTermNwpAndPlanFilesAndSendsABadFileToError() throws Exception {
        station();
        // The header and comment lines, the "#0" line with no value and the "1" line without '#'
        // are all lines the parser must skip; the value at day0 checked later is 0, not 9.
        StringBuilder dq = new StringBuilder("//Entity::光伏电场 Date='x'\n// a comment\n#0\tSCHEDULED\t" + TIME.format(day0) + "\n1\tSCHEDULED\t"
                + TIME.format(day0) + "\t9\n");
        // Line i carries i/100, so the last line of the third day, i = 287, holds 2.87.
        for (int i = 0; i < 3 * 96; i++) { // three days; the job adds the fourth from the day before
            dq.append('#').append(i).append("\tSCHEDULED\t").append(TIME.format(day0 + i * MIN15)).append('\t').append(i / 100.0).append('\n');
        }
        StringBuilder nwp = new StringBuilder("//Entity::光伏电场 Date='x'\n");
        for (int i = 0; i < 96; i++) {
            // Each NWP line has a temperature field of 300.15 and wind fields of 3.456; the checks
            // expect 27.00 (300.15 − 273.15) and 3.46.
            nwp.append("#").append(i).append("\tSCHEDULED\tsc\t08:00\t").append(new SimpleDateFormat("yyyy-MM-dd").format(day0)).append('\t')
                    .append(TIME.format(day0 + i * MIN15)).append("\t300.15\t55\t1010\t").append(i).append("\t300\t5")
                    .append("\t0".repeat(7)).append("\t3.456".repeat(8)).append("\t90".repeat(8)).append('\n');
        }
        write(new File(dir, "DQ_" + today + ".RB"), dq);
        write(new File(dir, "NWP_" + today + ".RB"), nwp);
        // The only value is "abc", so this file must end in error/ with status 0.
        write(new File(dir, "DQ_" + today + "13.RB"), "//Entity::光伏电场 Date='x'\n#1\tSCHEDULED\t" + TIME.format(day0) + "\tabc\n");
        // A hundred good lines then one bad one: the whole file still gets status 0.
        StringBuilder part = new StringBuilder("//Entity::光伏电场 Date='x'\n"); // a bad value after 100 good lines
        for (int i = 0; i <= 100; i++) {
            part.append('#').append(i).append("\tSCHEDULED\t").append(TIME.format(day0 + i * MIN15)).append('\t').append(i < 100 ? "9" : "abc").append('\n');
        }
        write(new File(dir, "DQ_" + today + "14.RB"), part);
        // VAL0000 and VAL0015 are the first two slots of the day, so the plan values land at day0
        // and day0 + MIN15.
        write(new File(FileUtil.getDownloadFilePath(), "sdpowerplan/new/SDPLAN_" + today + ".RB"),
                "<PowerPlan Date='" + new SimpleDateFormat("yyyy-MM-dd").format(day0) + "'>\n#1\tVAL0000\t10.5\n#2\tVAL0015\t11.5\n");

        clearOfMinuteStart();
        job.fxglFileAnalysis();

        List<ForecastPowerShortTerm> stored = shortTerms.findByForecastTimeBetween(day0, day0 + 4 * DAY - 1);
        // 288 written lines become 384 stored rows; the fourth day's last slot holds 2.87, the
        // value of the third day's last slot.
        assertThat(stored).hasSize(4 * 96);
        assertThat(value(stored, day0)).isEqualByComparingTo("0");
        assertThat(value(stored, day0 + 4 * DAY - MIN15)).isEqualByComparingTo("2.87");
        List<Nwp> weather = nwps.findByPreTimeBetween(day0, day0 + 4 * DAY - 1);
        // Only one day of NWP was written, yet four days are stored.
        assertThat(weather).hasSize(4 * 96);
        Nwp first = weather.stream().filter(n -> n.getPreTime() == day0).findFirst().get();
        assertThat(first.getT()).isEqualByComparingTo("27.00");
        assertThat(first.getWs10()).isEqualByComparingTo("3.46");
        assertThat(plans.findByPlanTimeBetween(day0, day0 + MIN15).stream().map(p -> p.getPlanValue()).collect(Collectors.toList()))
                .containsExactlyInAnyOrder(10.5f, 11.5f);

        // Every file, good or bad, has left new after one run.
        assertThat(dir.list()).isEmpty();
        assertThat(new File(dir.getParent(), "error/DQ_" + today + "13.RB")).exists();
        assertThat(status("DQ_" + today + "13.RB")).isEqualTo("0");
        assertThat(status("DQ_" + today + "14.RB")).isEqualTo("0");
        assertThat(status("DQ_" + today + ".RB")).isEqualTo("1");
        assertThat(status("NWP_" + today + ".RB")).isEqualTo("1");
        assertThat(status("SDPLAN_" + today + ".RB")).isEqualTo("1");
    }

    @Test
    void storesWindShortTermHolidaysAndRunsGivenSql() throws Exception {
        station();
        long day1 = day0 + DAY;
        // A wind-farm header: these rows are checked in the ForecastPowerShortTermOne table, not
        // the ForecastPowerShortTerm one.
        StringBuilder dq = new StringBuilder("//Entity::风电场 Date='x'\n");
        for (int i = 0; i < 4 * 96; i++) {
            dq.append('#').append(i).append("\tSCHEDULED\t").append(TIME.format(day0 + i * MIN15)).append("\t7.505\n");
        }
        String yesterday = new SimpleDateFormat("yyyyMMdd").format(new Date(day0 - DAY));
        // A file dated yesterday counts as out of date; its content is never parsed.
        write(new File(dir, "DQ_" + yesterday + ".RB"), "old");
        write(new File(dir, "DQ_" + today + "1.RB"), dq);
        // The second holiday line is too short and is skipped, so exactly one holiday is stored;
        // findAll assumes the table was empty before.
        write(new File(dir, "JH_" + today + ".RB"), "<holiday>\n#1\t913\tscheduled holiday\t" + TIME.format(day1) + "\t" + TIME.format(day1 + DAY - 1000)
                + "\t1\t1\n#2\tshort line\n");
        // The insert sits on a line starting with "//", and the check below expects it to have
        // run.
        write(new File(dir, "UPSQL_" + today + ".RB"), "<sql>\n//insert into T_SYS_PARAMETER (C_ID, C_SYS_KEY, C_SYS_VALUE) values (913013, 'scheduled_upsql', 'yes')\n");
        // the job must meet an out-of-date file before the others
        for (int n = 0; !FileUtils.listFiles(dir, new String[]{"RB"}, false).iterator().next().getName().contains(yesterday); n++) {
            // Adds more of yesterday's files until the first RB file listed is one of them; each
            // pass uses a new name such as DQ_<yesterday>0.RB.
            write(new File(dir, "DQ_" + yesterday + n + ".RB"), "old");
        }

        clearOfMinuteStart();
        job.fxglFileAnalysis();

        assertThat(shortTermsOne.findByForecastTimeBetween(day0, day0 + 4 * DAY - 1)).hasSize(4 * 96)
                .allSatisfy(s -> assertThat(s.getFpValue()).isEqualByComparingTo("7.51"));
        List<HolidayCalendar> all = holidays.findAll();
        assertThat(all).hasSize(1);
        assertThat(all.get(0).getName()).isEqualTo("scheduled holiday");
        assertThat(all.get(0).getHolidayTypeEnum().getCode()).isEqualTo(1);
        assertThat(sysParameterService.getSysParameter("scheduled_upsql", "no")).isEqualTo("yes");
        assertThat(dir.list()).isEmpty();
    }

    @Test
    void aCloudPushResendingTheParametersCommitsWithTheShortTermFilesOfItsRunRounded() throws Exception {
        station();
        SysParameter mine = new SysParameter();
        mine.setSysKey("scheduled_push");
        mine.setSysValue("1");
        // The station's value is 1; the pushed file carries 2, and the check expects the pushed
        // value to win.
        parameters.save(mine);
        SysParameter integration = new SysParameter(); // AMENDFORECAST rows go to the short-term history too
        integration.setSysKey("INTEGRATION_MENU");
        integration.setSysValue("yes");
        parameters.save(integration);
        List<SysParameter> push = parameters.findAll();
        push.forEach(p -> p.setId(null)); // the cloud's rows carry ids of its own
        push.stream().filter(p -> "scheduled_push".equals(p.getSysKey())).forEach(p -> p.setSysValue("2"));
        // The push is one line: the entity name, ":::", then the JSON array of every parameter
        // row.
        write(new File(dir, "UPJSON_" + today + ".RB"), "SysParameter:::" + new ObjectMapper().writeValueAsString(push) + "\n");
        StringBuilder dq = new StringBuilder("//Entity::光伏电场 Date='x'\n"), amend = new StringBuilder();
        for (int i = 0; i < 4 * 96; i++) {
            dq.append('#').append(i).append("\tSCHEDULED\t").append(TIME.format(day0 + i * MIN15)).append("\t1.005\n");
            // Each amend line has a yyyyMMddHHmmss time, a 1, a 2.345 and sixteen 612.345 fields;
            // checks expect 2.35 and 612.35 once rounded.
            amend.append('#').append(i).append('\t').append(new SimpleDateFormat("yyyyMMddHHmmss").format(day0 + i * MIN15))
                    .append("\t1\t2.345").append("\t612.345".repeat(16)).append('\n');
        }
        write(new File(dir, "DQ_" + today + "3.RB"), dq);
        write(new File(dir, "AMENDFORECAST_" + today + ".RB"), amend);

        clearOfMinuteStart();
        job.fxglFileAnalysis();

        assertThat(parameters.findBySysKey("scheduled_push").get().getSysValue()).isEqualTo("2");
        assertThat(shortTerms.findByForecastTimeBetween(day0, day0 + 4 * DAY - 1)).hasSize(4 * 96)
                .allSatisfy(s -> assertThat(s.getFpValue()).isEqualByComparingTo("1.01"));
        assertThat(inForecasts.findByForecastTimeBetween(day0, day0 + 4 * DAY - 1)).hasSize(4 * 96)
                .allSatisfy(s -> assertThat(s.getFpValue()).isEqualByComparingTo("2.35"))
                .allSatisfy(s -> assertThat(s.getSwr()).isEqualByComparingTo("612.35"));
        // Only history rows for the four days and generated since today's start are counted, so
        // older history does not disturb the count of 384.
        assertThat(histories.findAll()).filteredOn(h -> h.getForecastTime() >= day0 && h.getForecastTime() < day0 + 4 * DAY && h.getGenDate().getTime() >= day0)
                .hasSize(4 * 96).allSatisfy(h -> assertThat(h.getTemperature()).isEqualByComparingTo("612.35"));
        // All three files of the run, the parameter push included, must get status 1.
        assertThat(List.of("UPJSON_" + today + ".RB", "DQ_" + today + "3.RB", "AMENDFORECAST_" + today + ".RB")).allSatisfy(f -> assertThat(status(f)).isEqualTo("1"));
    }

    private static BigDecimal value(List<ForecastPowerShortTerm> list, long time) {
        // get() fails the test when no row exists at that time.
        return list.stream().filter(s -> s.getForecastTime() == time).findFirst().get().getFpValue();
    }

    private String status(String title) {
        // The last record with the title wins, so a file analysed more than once reports its
        // latest status; null when it never got a record.
        return records.findAll().stream().filter(r -> r.getFileTitle().equals(title)).reduce((a, b) -> b)
                .map(FileAnalysisRecord::getFileStatus).orElse(null);
    }

    private static void write(File file, CharSequence text) throws Exception {
        // Parent folders are made so sdpowerplan/new exists; the text goes in as UTF-8 so the
        // Chinese headers stay intact.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
    }
}

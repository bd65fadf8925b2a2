/*
 * Drives four console jobs against the test database and checks what they leave behind: the daily
 * backup writing yesterday's station power to a CSV, the purge of upload logs and details older
 * than a 60-day cutoff, the daily PR value built from yesterday's weather and power, and the
 * fixed-delay correction exchange. Some jobs are called as beans; others are looked up by method
 * name in the ScheduledTaskHolder and run through their Runnable, which also checks the schedule
 * they were registered with. Most rows a test inserts are removed in finally blocks around the job
 * run.
 */
package com.evravex.ipfcst.scheduled;

import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.entity.PrValue;
import com.evravex.ipfcst.common.data.entity.UploadFileLog;
import com.evravex.ipfcst.common.data.entity.UploadFileLogDetail;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.repository.IntegrationRecordRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.PrValueRepository;
import com.evravex.ipfcst.common.data.repository.UploadFileLogDetailRepository;
import com.evravex.ipfcst.common.data.repository.UploadFileLogRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationStatusDataRepository;
import com.evravex.ipfcst.console.job.BusinessDataBackupJob;
import com.evravex.ipfcst.console.job.DeleteUploadLogJob;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.FixedDelayTask;
import org.springframework.scheduling.config.ScheduledTask;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.springframework.scheduling.config.Task;
import org.springframework.scheduling.support.CronExpression;
import org.springframework.scheduling.support.ScheduledMethodRunnable;

import static org.assertj.core.api.Assertions.assertThat;

/** The daily backup, the upload-log purge, the daily PR value and the short-term correction exchange, as scheduled. */
class BackupPurgeCorrectJobsTest extends ScheduledTestSupport {

    @Autowired BusinessDataBackupJob backupJob;
    @Autowired DeleteUploadLogJob purgeJob;
    @Autowired ScheduledTaskHolder schedules;
    @Autowired PowerStationStatusDataRepository statuses;
    @Autowired UploadFileLogRepository logs;
    @Autowired UploadFileLogDetailRepository details;
    @Autowired IntegrationRecordRepository integrationRecords;
    @Autowired WeatherStationStatusDataRepository weather;
    @Autowired PrValueRepository prValues;
    @Autowired JdbcTemplate jdbc;

    @Test
    void backupWritesYesterdaysStationPowerAsCsv() throws Exception {
        ElectricField station = station();
        // Start of yesterday; the power row sits five minutes into it, so it falls in the day the
        // backup is expected to cover.
        long yesterday = DateMomentUtil.getDayStartTime(System.currentTimeMillis()) - DAY;
        PowerStationStatusData p = new PowerStationStatusData();
        p.setTime(new Date(yesterday + 5 * 60000));
        p.setRealValue(new BigDecimal("12.34"));
        p = statuses.save(p);
        try {
            backupJob.fxglFileAnalysis();
        } finally {
            // The row goes even if the job throws, so later tests never meet a stray power value.
            statuses.delete(p);
        }
        String code = station.getStationCode();
        // The expected file lies under dataBackup in a folder named after the station code and
        // yesterday's year and month, with the code and yesterday's full date in the file name;
        // the assertion needs the CSV header and the ",12.34" value of the inserted row.
        File csv = new File(FileUtil.getSystemFilePath() + "/dataBackup/" + code + "-" + new SimpleDateFormat("yyyyMM").format(yesterday),
                code + "-" + new SimpleDateFormat("yyyyMMdd").format(yesterday) + "-powerStationStatus.csv");
        assertThat(new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8)).contains("time,status,realValue", ",12.34");
    }

    @Test
    void purgeDeletesUploadLogsCreatedBeforeTheStartOfTheDaySixtyDaysAgo() {
        // The cutoff is the local start of the day 60 days back, not 60 times 24 hours before now.
        Timestamp cut = Timestamp.valueOf(LocalDate.now().minusDays(60).atStartOfDay());
        UploadFileLog old = log("scheduled-old"), kept = log("scheduled-kept");
        UploadFileLogDetail oldDetail = new UploadFileLogDetail();
        oldDetail.setFileName("scheduled-old");
        oldDetail = details.save(oldDetail);
        // The old log and its detail are dated one second before the cutoff, while the kept log
        // sits exactly on it; the kept row surviving shows that only rows strictly before the
        // cutoff are deleted.
        jdbc.update("update T_UPLOAD_FILE_LOG set C_CREATE_TIME = ? where C_ID = ?", new Timestamp(cut.getTime() - 1000), old.getId());
        jdbc.update("update T_UPLOAD_FILE_LOG_DETAIL set C_CREATE_TIME = ? where C_ID = ?", new Timestamp(cut.getTime() - 1000), oldDetail.getId());
        jdbc.update("update T_UPLOAD_FILE_LOG set C_CREATE_TIME = ? where C_ID = ?", cut, kept.getId());

        purgeJob.executeForecast();

        assertThat(logs.existsById(old.getId())).isFalse();
        assertThat(details.existsById(oldDetail.getId())).isFalse();
        assertThat(logs.existsById(kept.getId())).isTrue();
        // The kept log is removed by hand because the purge leaves it.
        logs.delete(kept);
    }

    @Test
    void prValueIsWrittenOnceADayAfterMidnightFromYesterdaysWeatherAndPower() throws Exception {
        BigDecimal capacity = station().getCapacity();
        // Reads the registered cron of setPrValue: its first firing after today's midnight must
        // fall in hour zero, and the next one must come exactly a day later, so it fires once a
        // day.
        CronExpression cron = CronExpression.parse(((CronTask) task("setPrValue")).getExpression());
        LocalDateTime first = cron.next(LocalDate.now().atStartOfDay());
        assertThat(first.getHour()).isZero();
        assertThat(cron.next(first)).isEqualTo(first.plusDays(1));
        // before marks the start of the run; the PR row is looked up in the span of this run
        // shifted back by one day.
        long yesterday = DateMomentUtil.getDayStartTime(System.currentTimeMillis()) - DAY, before = System.currentTimeMillis();
        WeatherStationStatusData w = new WeatherStationStatusData();
        w.setTime(new Date(yesterday + 3600000));
        w.setHourDA(new BigDecimal("6"));
        w = weather.save(w);
        PowerStationStatusData p = new PowerStationStatusData();
        p.setTime(new Date(yesterday + 3600000));
        p.setRealValue(new BigDecimal("60"));
        p = statuses.save(p);
        try {
            // The job runs through its scheduled Runnable, the same entry point the scheduler
            // uses.
            task("setPrValue").getRunnable().run();
        } finally {
            weather.delete(w);
            statuses.delete(p);
        }
        List<PrValue> made = prValues.findByTimeBetween(new Date(before - DAY), new Date(System.currentTimeMillis() - DAY));
        // A single PR row proves the job wrote one value for the day.
        assertThat(made).hasSize(1);
        // theoretical: capacity x hourDA 6 x 0.98; actual: the power summed over minutes / 60
        assertThat(made.get(0).getTheoreticalPowerGeneration()).isEqualByComparingTo(capacity.multiply(new BigDecimal("5.88")));
        // The only power row, 60 at one minute, summed and divided by 60 gives the expected 1.
        assertThat(made.get(0).getActualPowerGeneration()).isEqualByComparingTo("1");
        prValues.delete(made.get(0));
    }

    @Test
    void correctionExchangeRunsOnAFixedDelayAndWithOnlyTheDefaultImplementationRecordsNothing() {
        long before = integrationRecords.count();
        for (String method : new String[]{"dqUpTasks", "dqGetTasks"}) {
            assertThat(task(method)).isInstanceOf(FixedDelayTask.class);
            // Both exchange tasks must be FixedDelayTask instances and are each run once; the
            // record count must not change.
            task(method).getRunnable().run();
        }
        assertThat(integrationRecords.count()).isEqualTo(before);
    }

    /**
     * Finds the first registered task whose method has the given name; orElseThrow fails the test
     * when no such job is scheduled.
     */
    private Task task(String method) {
        return schedules.getScheduledTasks().stream().map(ScheduledTask::getTask)
                .filter(t -> t.getRunnable() instanceof ScheduledMethodRunnable
                        && ((ScheduledMethodRunnable) t.getRunnable()).getMethod().getName().equals(method))
                .findFirst().orElseThrow();
    }

    /**
     * Saves a log with only a file name, so the purge test can move its create time by SQL
     * afterwards.
     */
    private UploadFileLog log(String name) {
        UploadFileLog l = new UploadFileLog();
        l.setFileName(name);
        return logs.save(l);
    }
}

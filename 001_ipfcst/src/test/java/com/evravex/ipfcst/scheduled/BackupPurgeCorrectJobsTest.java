package com.evravex.ipfcst.scheduled;

import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.entity.UploadFileLog;
import com.evravex.ipfcst.common.data.entity.UploadFileLogDetail;
import com.evravex.ipfcst.common.data.repository.IntegrationRecordRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.UploadFileLogDetailRepository;
import com.evravex.ipfcst.common.data.repository.UploadFileLogRepository;
import com.evravex.ipfcst.console.job.BusinessDataBackupJob;
import com.evravex.ipfcst.console.job.DeleteUploadLogJob;
import com.evravex.ipfcst.fileupload.integration.job.CorrectDQJob;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.assertj.core.api.Assertions.assertThat;

/** The daily backup, the upload-log purge and the short-term correction exchange. */
class BackupPurgeCorrectJobsTest extends ScheduledTestSupport {

    @Autowired BusinessDataBackupJob backupJob;
    @Autowired DeleteUploadLogJob purgeJob;
    @Autowired AutowireCapableBeanFactory beans;
    @Autowired PowerStationStatusDataRepository statuses;
    @Autowired UploadFileLogRepository logs;
    @Autowired UploadFileLogDetailRepository details;
    @Autowired IntegrationRecordRepository integrationRecords;
    @Autowired JdbcTemplate jdbc;

    @Test
    void backupWritesYesterdaysStationPowerAsCsv() throws Exception {
        ElectricField station = station();
        long yesterday = DateMomentUtil.getDayStartTime(System.currentTimeMillis()) - DAY;
        PowerStationStatusData p = new PowerStationStatusData();
        p.setTime(new Date(yesterday + 5 * 60000));
        p.setRealValue(new BigDecimal("12.34"));
        p = statuses.save(p);
        try {
            backupJob.fxglFileAnalysis();
        } finally {
            statuses.delete(p);
        }
        String code = station.getStationCode();
        File csv = new File(FileUtil.getSystemFilePath() + "/dataBackup/" + code + "-" + new SimpleDateFormat("yyyyMM").format(yesterday),
                code + "-" + new SimpleDateFormat("yyyyMMdd").format(yesterday) + "-powerStationStatus.csv");
        assertThat(new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8)).contains("time,status,realValue", ",12.34");
    }

    @Test
    void purgeDeletesUploadLogsCreatedBeforeTheStartOfTheDaySixtyDaysAgo() {
        Timestamp cut = Timestamp.valueOf(LocalDate.now().minusDays(60).atStartOfDay());
        UploadFileLog old = log("t13-old"), kept = log("t13-kept");
        UploadFileLogDetail oldDetail = new UploadFileLogDetail();
        oldDetail.setFileName("t13-old");
        oldDetail = details.save(oldDetail);
        jdbc.update("update T_UPLOAD_FILE_LOG set C_CREATE_TIME = ? where C_ID = ?", new Timestamp(cut.getTime() - 1000), old.getId());
        jdbc.update("update T_UPLOAD_FILE_LOG_DETAIL set C_CREATE_TIME = ? where C_ID = ?", new Timestamp(cut.getTime() - 1000), oldDetail.getId());
        jdbc.update("update T_UPLOAD_FILE_LOG set C_CREATE_TIME = ? where C_ID = ?", cut, kept.getId());

        purgeJob.executeForecast();

        assertThat(logs.existsById(old.getId())).isFalse();
        assertThat(details.existsById(oldDetail.getId())).isFalse();
        assertThat(logs.existsById(kept.getId())).isTrue();
        logs.delete(kept);
    }

    @Test
    void correctionExchangeWithOnlyTheDefaultImplementationRecordsNothing() {
        CorrectDQJob job = beans.createBean(CorrectDQJob.class);
        long before = integrationRecords.count();
        job.dqUpTasks();
        job.dqGetTasks();
        assertThat(integrationRecords.count()).isEqualTo(before);
    }

    private UploadFileLog log(String name) {
        UploadFileLog l = new UploadFileLog();
        l.setFileName(name);
        return logs.save(l);
    }
}

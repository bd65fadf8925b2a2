/*
 * Runs the upload job, the open interface and the FTP/SFTP browser endpoints against an FTP server
 * on port 21221 and an SFTP server on port 21222 on the local host. servers() starts both once for
 * the class. Each test creates upload objects and channels, writes into a fresh directory under
 * the test user's home, and then reads the results from the upload logs and from the static maps
 * in FileConstant, which the job code fills. Station and system parameter changes are undone in
 * finally blocks, where the channels are also deleted.
 */
package com.evravex.ipfcst.fileupload.send;

import com.evravex.ipfcst.common.data.constant.enums.FileStatusEnum;
import com.evravex.ipfcst.common.data.constant.enums.ProvinceEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.SysParameter;
import com.evravex.ipfcst.common.data.repository.FeedbackFileLogRepository;
import com.evravex.ipfcst.common.data.repository.SysParameterRepository;
import com.evravex.ipfcst.fileupload.job.AnalysisFeedbackFileJob;
import com.evravex.ipfcst.fileupload.job.ListenUploadJob;
import com.evravex.ipfcst.fileupload.util.FileConstant;
import com.jcraft.jsch.JSch;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.UserPrincipal;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.time.DateFormatUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * The FTP/SFTP upload job against the loopback vsftpd and sshd, the D5000 answer on the open interface,
 * the E46 feedback file fetched back over SFTP, the link watchdog, and the manual FTP/SFTP browser.
 */
class FtpSftpUploadTest extends SendTestSupport {

    /**
     * Computed once when the class loads, so every test and the feedback path use the same day
     * string.
     */
    private static final String DAY = DateFormatUtils.format(System.currentTimeMillis(), "yyyyMMdd");

    @Autowired
    AnalysisFeedbackFileJob analysisFeedbackFileJob;
    @Autowired
    ListenUploadJob listenUploadJob;
    @Autowired
    FeedbackFileLogRepository feedbackFileLogRepository;
    @Autowired
    SysParameterRepository sysParameterRepository;

    @BeforeAll
    static void startServers() throws Exception {
        servers();
    }

    /**
     * Creates a new directory under /home/<USER>/up, suffixed with System.nanoTime() so each call
     * gets its own, and makes USER its owner so a login as that user can write there.
     */
    private static Path serverDir(String name) throws Exception {
        Path dir = Files.createDirectories(Paths.get("/home", USER, "up", name + System.nanoTime()));
        UserPrincipal user = dir.getFileSystem().getUserPrincipalLookupService().lookupPrincipalByName(USER);
        Files.setOwner(dir, user);
        return dir;
    }

    @Test
    void jobUploadsOverFtpAndSftpAndFeedbackIsFetched() throws Exception {
        station();
        Path dir = serverDir("send-");
        String text = content(30);
        int ftp = object("send-ftp", "E4", "E1", "1");
        int sftp = object("send-sftp", "E5", "E1", "0");
        // Shared JSON fragment; each channel below appends its port, password and mode, so the
        // three channels differ only in those fields.
        String login = "\"remoteIp\":\"localhost\",\"uploadUserName\":\"" + USER + "\",\"pathService\":\"" + dir + "\",";
        int good = channel(ftp, "send-ftp", login + "\"remotePort\":\"21221\",\"uploadPassword\":\"" + USER + "\",\"ftpPassiveModeEnum\":\"E2\"");
        // The same FTP object gets a second channel with a wrong password, so one object has a
        // working link and a failing one.
        int bad = channel(ftp, "send-ftp-bad", login + "\"remotePort\":\"21221\",\"uploadPassword\":\"wrong\",\"ftpPassiveModeEnum\":\"E1\"");
        int ssh = channel(sftp, "send-sftp", login + "\"remotePort\":\"21222\",\"uploadPassword\":\"" + USER + "\",\"sftpConnectModeEnum\":\"E1\"");
        ElectricField station = electricFieldService.get();
        ProvinceEnum province = station.getProvinceEnum();
        try {
            upload(ftp, "F_" + DAY + ".RB", text);
            upload(sftp, "S_" + DAY + ".RB", text);
            // FtpClientUploadJob runs every minute; the wrong password is answered after a delay
            for (int i = 0; i < 90 && (!FileConstant.channelStatusMap.containsKey(ftp + "-" + bad)
                    || log(ftp, "F_" + DAY + ".RB").getFileStatusEnum() == FileStatusEnum.E1
                    || log(sftp, "S_" + DAY + ".RB").getFileStatusEnum() == FileStatusEnum.E1); i++) {
                // Polls for up to 90 s, until the bad channel has a status entry and neither log
                // is still E1.
                Thread.sleep(1000);
            }
            // Both files reached the server directory with the exact text.
            assertThat(dir.resolve("F_" + DAY + ".RB")).hasContent(text);
            assertThat(dir.resolve("S_" + DAY + ".RB")).hasContent(text);
            // The FTP log stops at E5 and the SFTP log at E2; only the FTP object was created with
            // a last argument of "1", and the open-interface call below moves its log on to E2.
            assertThat(log(ftp, "F_" + DAY + ".RB").getFileStatusEnum()).isEqualTo(FileStatusEnum.E5);
            assertThat(log(sftp, "S_" + DAY + ".RB").getFileStatusEnum()).isEqualTo(FileStatusEnum.E2);
            // Status keys are <objectId>-<channelId>; the working links read "1" and the wrong
            // password reads "0".
            assertThat(FileConstant.channelStatusMap).containsEntry(ftp + "-" + good, "1").containsEntry(ftp + "-" + bad, "0")
                    .containsEntry(sftp + "-" + ssh, "1");

            // the D5000 system confirms the file it was sent
            assertThat(call(get("/uploadFileOpenInterface/updateD5000FileStatus/localhost/F_" + DAY + ".RB/1"), null)).isEqualTo("1");
            // After localhost confirms the file, the FTP log moves from E5 to E2.
            assertThat(log(ftp, "F_" + DAY + ".RB").getFileStatusEnum()).isEqualTo(FileStatusEnum.E2);
            // An address that is not the channel's remote host gets "0" back.
            assertThat(call(get("/uploadFileOpenInterface/updateD5000FileStatus/127.0.0.9/F_" + DAY + ".RB/1"), null)).isEqualTo("0");

            // E46: the grid writes <name>.feedback.txt under <path>/<yyyy>/<MMdd>/DQ
            Path feedback = Files.createDirectories(dir.resolve(DAY.substring(0, 4) + "/" + DAY.substring(4) + "/DQ"));
            // The name replaces the .RB extension of S_<day>.RB with .feedback.txt; the body holds
            // status, saveTime and reason lines, with an empty reason.
            Files.write(feedback.resolve("S_" + DAY + ".feedback.txt"), "status=1\nsaveTime=2024-01-02_03:04:05\nreason=\n".getBytes(StandardCharsets.UTF_8));
            // The station is E46 only while the feedback job runs; finally writes back the saved
            // province.
            station.setProvinceEnum(ProvinceEnum.E46);
            electricFieldService.update(station);
            // Runs the job directly instead of waiting for its schedule.
            analysisFeedbackFileJob.execute();
            // The feedback row must carry the SFTP object's number and status E1, and the matching
            // upload log then has backupB set to "1".
            assertThat(feedbackFileLogRepository.findAll()).anyMatch(f -> f.getFileName().equals("S_" + DAY + ".feedback.txt")
                    && no(sftp).equals(f.getUploadObjectNo()) && "E1".equals(f.getFeedbackFileStatusEnum().name()));
            assertThat(log(sftp, "S_" + DAY + ".RB").getBackupB()).isEqualTo("1");
        } finally {
            station.setProvinceEnum(province);
            electricFieldService.update(station);
            deleteChannel(good);
            deleteChannel(bad);
            deleteChannel(ssh);
        }
    }

    @Test
    void watchdogTimesObjectsWithoutLink() throws Exception {
        // Two objects: one gets a live status entry and a timestamp, the other gets neither.
        int linked = object("send-watch-up", "E1", "E1", "0");
        int idle = object("send-watch-down", "E1", "E1", "0");
        // Status key <id>-0 with "1" marks the object as linked; its time entry is set so that its
        // removal can be seen.
        FileConstant.channelStatusMap.put(linked + "-0", "1");
        FileConstant.channelTimeMap.put(linked + "", System.currentTimeMillis());
        // The jtsb parameter is saved as "1" before the job runs and deleted after it.
        SysParameter jtsb = new SysParameter();
        jtsb.setSysKey("jtsb");
        jtsb.setSysValue("1");
        jtsb = sysParameterRepository.save(jtsb);
        try {
            // After one run the linked object's time entry is gone, and the idle object has gained
            // one.
            listenUploadJob.execute();
            assertThat(FileConstant.channelTimeMap).doesNotContainKey(linked + "").containsKey(idle + "");
        } finally {
            sysParameterRepository.delete(jtsb);
            // Cleanup removes only what remains: the linked object's time entry was already
            // removed by the job.
            FileConstant.channelStatusMap.remove(linked + "-0");
            FileConstant.channelTimeMap.remove(idle + "");
        }
    }

    @Test
    void browserListsUploadsDownloadsAndDeletes() throws Exception {
        Path dir = serverDir("send-browse-");
        // The same sequence runs for FTP and then SFTP; only the path prefix and the port differ.
        for (String kind : new String[]{"FTP", "SFTP"}) {
            String port = "FTP".equals(kind) ? "21221" : "21222";
            // %s is left for the password, so one template serves both the failing and the working
            // login.
            String open = "{\"remoteIp\":\"127.0.0.1\",\"remotePort\":\"" + port + "\",\"uploadUserName\":\"" + USER
                    + "\",\"uploadPassword\":\"%s\",\"servicePath\":\"" + dir + "\"}";
            // A wrong password answers code 0 and the right one code 1; the calls that follow pass
            // no credentials, and closeContinue ends the round.
            assertThat(call(post("/" + kind + "/continue" + kind), String.format(open, "wrong"))).contains("\"code\":0");
            assertThat(call(post("/" + kind + "/continue" + kind), String.format(open, USER))).contains("\"code\":1");
            MockMultipartFile file = new MockMultipartFile("file", kind + ".txt", "text/plain", ("via " + kind).getBytes(StandardCharsets.UTF_8));
            // The upload responds with the directory listing, which must name the new file.
            String listed = mvc.perform(multipart("/" + kind + "/upload").file(file).param("path", dir.toString()).header("Authorization", token))
                    .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
            assertThat(listed).contains("\"name\":\"" + kind + ".txt\"");
            assertThat(dir.resolve(kind + ".txt")).hasContent("via " + kind);
            // a download keeps the session: a new login after it raced the browser's next call
            AtomicInteger logins = new AtomicInteger();
            // The logger counts successful authentications during the download; JSch logs only
            // SFTP logins, so for FTP the count stays 0 anyway.
            JSch.setLogger(new com.jcraft.jsch.Logger() {
                public boolean isEnabled(int level) {
                    return true;
                }

                public void log(int level, String message) {
                    if (message.startsWith("Authentication succeeded")) {
                        logins.incrementAndGet();
                    }
                }
            });
            String body = mvc.perform(post("/" + kind + "/downloadFile").param("path", dir.toString()).param("name", kind + ".txt")
                    .header("Authorization", token)).andReturn().getResponse().getContentAsString();
            // The counting logger is removed right after the download, so later logins are not
            // counted.
            JSch.setLogger(null);
            assertThat(body).isEqualTo("via " + kind);
            // Zero logins means the download used the session already open.
            assertThat(logins).hasValue(0);
            // a file that is not there is answered with an error, not an empty download
            assertThat(mvc.perform(post("/" + kind + "/downloadFile").param("path", dir.toString()).param("name", "missing.txt")
                    .header("Authorization", token)).andReturn().getResponse().getStatus()).isEqualTo(500);
            Thread.sleep(1000);
            String left = mvc.perform(post("/" + kind + "/deleteFile").param("path", dir.toString()).param("name", kind + ".txt")
                    .header("Authorization", token)).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
            // The delete answers with a listing in which the file no longer appears.
            assertThat(left).contains("\"code\":1").doesNotContain(kind + ".txt");
            assertThat(dir.resolve(kind + ".txt")).doesNotExist();
            // Ends the browser session, so the next protocol starts with its own login.
            call(get("/" + kind + "/closeContinue"), null);
        }
    }
}

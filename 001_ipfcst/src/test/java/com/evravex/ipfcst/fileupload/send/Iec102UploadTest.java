/*
 * Drives the console's 102 upload links over loopback. Iec102Master pulls from the console's 102
 * server, ShanDongDispatch connects to the console's ShanDong server or accepts its ShanDong
 * client, and ZheJiangDispatch serves the console's ZheJiang client. Each test creates an object
 * and a channel on its own port, queues a file for the object, and lets the peer take it. It then
 * checks the upload log status, the backups, error and expire folders and the FileConstant maps
 * that the link code shares. Channels are deleted in finally blocks, and the station's province is
 * restored where a test changes it.
 */
package com.evravex.ipfcst.fileupload.send;

import com.evravex.ipfcst.common.data.constant.enums.FileStatusEnum;
import com.evravex.ipfcst.common.data.constant.enums.ProvinceEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.UploadFileLog;
import com.evravex.ipfcst.fileupload.job.ErrorFileRepeatJob;
import com.evravex.ipfcst.fileupload.service.UploadFileChannelService;
import com.evravex.ipfcst.fileupload.util.FileConstant;

import iec102master.Iec102Master;
import shandongdispatch.ShanDongDispatch;
import zhejiangdispatch.ZheJiangDispatch;

import java.io.File;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.jayway.jsonpath.JsonPath;
import org.apache.commons.lang.time.DateFormatUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * The 102 upload links over loopback, each peer a stand-in from stubs/: the grid's master pulling from
 * the console's 102 server (with the retry of a rejected file), the ShanDong peer against the console's
 * ShanDong server and client, and the ZheJiang server that the console's ZheJiang client connects to.
 */
class Iec102UploadTest extends SendTestSupport {

    @Autowired
    ErrorFileRepeatJob errorFileRepeatJob;
    @Autowired
    UploadFileChannelService uploadFileChannelService;

    /**
     * Computed once when the class loads, so the names uploaded and the names asserted use the
     * same day.
     */
    private static final String DAY = DateFormatUtils.format(System.currentTimeMillis(), "yyyyMMdd");

    @Test
    void masterPullsFilesFrameByFrameAndRejectedFileIsRetried() throws Exception {
        station();
        int obj = object("send-102s", "E1", "E1", "0");
        int ch = channel(obj, "send-102s", "\"localIp\":\"127.0.0.1\",\"localPort\":\"21260\",\"remoteIp\":\"127.0.0.1\","
                + "\"uploadFileNameLengthEnum\":\"E2\",\"uploadFileSingleByteEnum\":\"E1\"");
        try {
            String text = content(60);
            // Backups go to backups/<day>/<objectNo>/E1/<name>; the copy is deleted first, so the
            // exists check below proves that this run wrote it.
            File backup = new File(uploadDir("backups"), DAY + "/" + no(obj) + "/E1/DQ_SEND_" + DAY + "_A.RB");
            backup.delete();
            upload(obj, "DQ_SEND_" + DAY + "_A.RB", text);
            try (Iec102Master master = new Iec102Master("127.0.0.1", 21260)) {
                // The 64 must match the name field length that uploadFileNameLengthEnum E2 gives
                // the channel, as the GBK test pairs E1 with 40; the last argument false lets the
                // master accept the file.
                Map<String, byte[]> files = master.pull(3, 64, StandardCharsets.UTF_8, false);
                assertThat(new String(files.get("DQ_SEND_" + DAY + "_A.RB"), StandardCharsets.UTF_8)).isEqualTo(text);
            }
            // Waits for the link to close before reading the log of the transfer.
            awaitClosed(obj);
            UploadFileLog sent = log(obj, "DQ_SEND_" + DAY + "_A.RB");
            assertThat(sent.getFileStatusEnum()).isEqualTo(FileStatusEnum.E2);
            // The detail endpoint shows the sending channel by name and the same E2 status.
            assertThat(call(get("/uploadFileLogDetail/" + sent.getId()), null)).contains("\"uploadChannelName\":\"send-102s\"", "\"fileStatusEnum\":\"E2\"");
            assertThat(backup).exists();

            // rejected twice (cause 11): error/ and E3; the retry job puts it back and the master takes it
            upload(obj, "DQ_SEND_" + DAY + "_B.RB", text);
            try (Iec102Master master = new Iec102Master("127.0.0.1", 21260)) {
                // With true the master rejects the file, so the pull returns no files.
                assertThat(master.pull(3, 64, StandardCharsets.UTF_8, true)).isEmpty();
            }
            awaitClosed(obj);
            // The rejected file's log is E3, its copy sits under error/<day>/<objectNo>/E1, and it
            // is left out of the getFileCache list.
            assertThat(log(obj, "DQ_SEND_" + DAY + "_B.RB").getFileStatusEnum()).isEqualTo(FileStatusEnum.E3);
            File error = new File(uploadDir("error"), DAY + "/" + no(obj) + "/E1/DQ_SEND_" + DAY + "_B.RB");
            assertThat(error).exists();
            assertThat(call(get("/uploadFileOpenInterface/getFileCache"), null)).doesNotContain("_B.RB");
            // The retry job moves the file out of error/ and back into the queue, where
            // getFileCache lists it again.
            errorFileRepeatJob.execute();
            awaitClosed(obj);
            assertThat(error).doesNotExist();
            assertThat(call(get("/uploadFileOpenInterface/getFileCache"), null)).contains("DQ_SEND_" + DAY + "_B.RB");
            try (Iec102Master master = new Iec102Master("127.0.0.1", 21260)) {
                // A normal pull now takes the file, and the log moves from E3 to E2.
                assertThat(master.pull(3, 64, StandardCharsets.UTF_8, false)).containsKey("DQ_SEND_" + DAY + "_B.RB");
            }
            assertThat(log(obj, "DQ_SEND_" + DAY + "_B.RB").getFileStatusEnum()).isEqualTo(FileStatusEnum.E2);
        } finally {
            deleteChannel(ch);
        }
    }

    @Test
    void channelSettingsShapeTheFrames() throws Exception {
        station();
        // GBK names and content, a 40-byte name field and 1024-byte frames
        int obj = object("send-102s-gbk", "E1", "E2", "0");
        // Name length E1 with single-byte setting E2 on port 21261, matched below by a pull with a
        // 40-byte name field and GBK.
        int ch = channel(obj, "send-102s-gbk", "\"localIp\":\"127.0.0.1\",\"localPort\":\"21261\",\"remoteIp\":\"127.0.0.1\","
                + "\"uploadFileNameLengthEnum\":\"E1\",\"uploadFileSingleByteEnum\":\"E2\"");
        try {
            // Both the file name and the content carry Chinese characters, which decode back to
            // the text only when both ends use GBK.
            String text = content(120).replace("短期", "超短期");
            upload(obj, "短期_" + DAY + ".RB", text);
            try (Iec102Master master = new Iec102Master("127.0.0.1", 21261)) {
                // Reading with another charset or another name length would not return the same
                // name key and text.
                Map<String, byte[]> files = master.pull(3, 40, Charset.forName("GBK"), false);
                assertThat(new String(files.get("短期_" + DAY + ".RB"), "GBK")).isEqualTo(text);
            }
            awaitClosed(obj);
            // a file whose end time has passed is not sent but moved to expire/<objectNo>/<day>/<type>
            upload(obj, "DQ_SEND_" + DAY + "_X.RB", text);
            // readyUploadFileMap keys are <objectNo>@<type>@<name>; the entry queued by upload is
            // looked up under this key.
            String key = no(obj) + "@E1@DQ_SEND_" + DAY + "_X.RB";
            // The expire path starts with the object number and then the day, unlike the backups
            // and error paths, which start with the day.
            File expired = new File(uploadDir("expire"), no(obj) + "/" + DAY + "/E1/DQ_SEND_" + DAY + "_X.RB");
            // Deleted first so the exists check below shows that this run moved the file.
            expired.delete();
            // An end time one second in the past makes the queued file expired before the master
            // asks for it.
            FileConstant.readyUploadFileMap.get(key).setUploadFileEndTime(System.currentTimeMillis() - 1000);
            try (Iec102Master master = new Iec102Master("127.0.0.1", 21261)) {
                // The pull returns nothing: the expired file is moved to expire/ instead of being
                // sent.
                assertThat(master.pull(2, 40, Charset.forName("GBK"), false)).isEmpty();
            }
            assertThat(expired).exists();
            // The expired file also leaves the ready map, so it is not offered again.
            assertThat(FileConstant.readyUploadFileMap).doesNotContainKey(key);
        } finally {
            deleteChannel(ch);
        }
    }

    @Test
    void shanDongServerAndClientAndZheJiangClientSendFiles() throws Exception {
        station();
        String text = content(50);
        int server = object("send-sd-server", "E3", "E1", "0");
        int client = object("send-sd-client", "E2", "E1", "0");
        int zj = object("send-zj-client", "E6", "E1", "0");
        // The files are queued before any channel exists, so each link finds one file waiting when
        // it comes up.
        upload(server, "SD_S_" + DAY + ".RB", text);
        upload(client, "SD_C_" + DAY + ".RB", text);
        upload(zj, "ZJ_" + DAY + ".RB", text);
        String settings = "\"uploadFileNameLengthEnum\":\"E2\",\"uploadFileSingleByteEnum\":\"E1\"";
        int chServer = channel(server, "send-sd-server", "\"localIp\":\"127.0.0.1\",\"localPort\":\"21262\",\"remoteIp\":\"127.0.0.1\"," + settings);
        // The ShanDong peer listens on 21263 in a background task for up to 20000 ms, until the
        // console's client channel connects to it.
        CompletableFuture<ShanDongDispatch> dispatch = CompletableFuture.supplyAsync(() -> {
            try {
                return ShanDongDispatch.listen("127.0.0.1", 21263, 20000);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Starts the ZheJiang peer on 21264 before its client channel is created.
        CompletableFuture<Map<String, byte[]>> zheJiang = zheJiang(21264, 20000);
        // Half a second lets both listeners bind before the client channels are created and start
        // connecting.
        Thread.sleep(500);
        int chClient = channel(client, "send-sd-client", "\"remoteIp\":\"127.0.0.1\",\"remotePort\":\"21263\",\"uploadUserName\":\"sd\"," + settings);
        int chZj = channel(zj, "send-zj-client", "\"remoteIp\":\"127.0.0.1\",\"remotePort\":\"21264\"," + settings);
        try {
            // The peer connects to the console's ShanDong server on 21262 and pulls SD_S; the
            // connection accepted on 21263 then delivers SD_C from the client.
            try (ShanDongDispatch peer = ShanDongDispatch.connect("127.0.0.1", 21262)) {
                assertThat(new String(peer.pull(3, 64, StandardCharsets.UTF_8, 0).get("SD_S_" + DAY + ".RB"), StandardCharsets.UTF_8)).isEqualTo(text);
            }
            try (ShanDongDispatch peer = dispatch.get(20, TimeUnit.SECONDS)) {
                assertThat(new String(peer.pull(3, 64, StandardCharsets.UTF_8, 0).get("SD_C_" + DAY + ".RB"), StandardCharsets.UTF_8)).isEqualTo(text);
            }
            // The ZheJiang future yields the files received once its link ends; ZJ_<day> must be
            // among them.
            assertThat(new String(zheJiang.get(20, TimeUnit.SECONDS).get("ZJ_" + DAY + ".RB"), StandardCharsets.UTF_8)).isEqualTo(text);
            // the link has ended: the ZheJiang channel shows down and the client comes back every 60 s, also after a
            // link that failed because nothing was queued, and sends a file queued since
            for (int i = 0; i < 50 && !"0".equals(FileConstant.channelStatusMap.get(zj + "-" + chZj)); i++) {
                // Polls for up to 5 s until the ZheJiang channel status turns "0".
                Thread.sleep(100);
            }
            assertThat(FileConstant.channelStatusMap).containsEntry(zj + "-" + chZj, "0");
            // A new peer on the same port waits up to 90 s; the client reaches it, but no file is
            // queued, so the map is empty.
            assertThat(zheJiang(21264, 90000).get(90, TimeUnit.SECONDS)).isEmpty();
            // A file queued now must go out on the client's next visit, which the second 90 s peer
            // receives.
            upload(zj, "ZJ_B_" + DAY + ".RB", text);
            assertThat(new String(zheJiang(21264, 90000).get(90, TimeUnit.SECONDS).get("ZJ_B_" + DAY + ".RB"), StandardCharsets.UTF_8)).isEqualTo(text);
            // The logs of all three first files end at E2.
            assertThat(log(server, "SD_S_" + DAY + ".RB").getFileStatusEnum()).isEqualTo(FileStatusEnum.E2);
            assertThat(log(client, "SD_C_" + DAY + ".RB").getFileStatusEnum()).isEqualTo(FileStatusEnum.E2);
            assertThat(log(zj, "ZJ_" + DAY + ".RB").getFileStatusEnum()).isEqualTo(FileStatusEnum.E2);
        } finally {
            deleteChannel(chServer);
            deleteChannel(chClient);
            deleteChannel(chZj);
        }
    }

    @Test
    void shanDongConnectionsClearOnlyTheirOwnObjectsBuffers() throws Exception {
        // another object's half-received plan and half-sent file stay when a ShanDong server or client link comes up
        station();
        String settings = "\"uploadFileNameLengthEnum\":\"E2\",\"uploadFileSingleByteEnum\":\"E1\"";
        int server = object("send-sd-buffers-s", "E3", "E1", "0");
        int client = object("send-sd-buffers-c", "E2", "E1", "0");
        String other = "send-sd-other@PLAN_" + DAY + ".RB";
        // Keys are <objectNo>@<name>: one entry for an object outside the test and one under each
        // test object's number.
        FileConstant.downLoadFileContentMap.put(other, "3132");
        // A HashMap copy is used because Map.of returns an unmodifiable map, which the link code
        // could not change.
        FileConstant.fileContentByIdxMap.put(other, new HashMap<>(Map.of("1", "3132")));
        FileConstant.downLoadFileContentMap.put(no(server) + "@OLD.RB", "3132");
        FileConstant.downLoadFileContentMap.put(no(client) + "@OLD.RB", "3132");
        CompletableFuture<ShanDongDispatch> dispatch = CompletableFuture.supplyAsync(() -> {
            try {
                return ShanDongDispatch.listen("127.0.0.1", 21272, 20000);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Gives the listening peer time to bind before the client channel is created.
        Thread.sleep(500);
        int chServer = channel(server, "send-sd-buffers-s", "\"localIp\":\"127.0.0.1\",\"localPort\":\"21271\",\"remoteIp\":\"127.0.0.1\"," + settings);
        int chClient = channel(client, "send-sd-buffers-c", "\"remoteIp\":\"127.0.0.1\",\"remotePort\":\"21272\",\"uploadUserName\":\"sd\"," + settings);
        // Both links are up once the console's server accepts toServer and the console's client
        // reaches the listening peer.
        try (ShanDongDispatch toServer = ShanDongDispatch.connect("127.0.0.1", 21271); ShanDongDispatch fromClient = dispatch.get(20, TimeUnit.SECONDS)) {
            for (int i = 0; i < 50 && (FileConstant.downLoadFileContentMap.containsKey(no(server) + "@OLD.RB")
                    || FileConstant.downLoadFileContentMap.containsKey(no(client) + "@OLD.RB")); i++) {
                // Polls for up to 5 s until both test objects' OLD.RB entries are cleared.
                Thread.sleep(100);
            }
            // Only the keys with the two test objects' numbers go; the other object's entries stay
            // in both maps.
            assertThat(FileConstant.downLoadFileContentMap).doesNotContainKeys(no(server) + "@OLD.RB", no(client) + "@OLD.RB").containsKey(other);
            assertThat(FileConstant.fileContentByIdxMap).containsKey(other);
        } finally {
            // The other object's entries were left alone by the links, so the test removes them
            // itself.
            FileConstant.downLoadFileContentMap.remove(other);
            FileConstant.fileContentByIdxMap.remove(other);
            deleteChannel(chServer);
            deleteChannel(chClient);
        }
    }

    @Test
    void e37FramesCarryACodeBelowSixteenWhole() throws Exception {
        // E37 sends only the codes of E131 to E140; here E131 has code 2 (E1's code 1 runs through the tests above)
        ElectricField station = station();
        ProvinceEnum province = station.getProvinceEnum();
        int obj = object("send-102s-e37", "E1", "E1", "0");
        int ch = channel(obj, "send-102s-e37", "\"localIp\":\"127.0.0.1\",\"localPort\":\"21265\",\"remoteIp\":\"127.0.0.1\","
                + "\"uploadFileNameLengthEnum\":\"E2\",\"uploadFileSingleByteEnum\":\"E1\"");
        // Gives file type E131 the code 2 through the file-code endpoint before the station
        // switches to province E37.
        call(post("/uploadFileCode"), "{\"fileTypeEnum\":\"E131\",\"fileTypeCode\":2}");
        station.setProvinceEnum(ProvinceEnum.E37);
        electricFieldService.update(station);
        try {
            String text = content(60);
            // The file is queued as type E131 explicitly, since only E131 to E140 carry codes
            // under E37.
            upload(obj, "E131", "DQ_E37_" + DAY + ".RB", text);
            try (Iec102Master master = new Iec102Master("127.0.0.1", 21265)) {
                // The master rebuilds the whole text from frames that carry code 2.
                assertThat(new String(master.pull(3, 64, StandardCharsets.UTF_8, false).get("DQ_E37_" + DAY + ".RB"), StandardCharsets.UTF_8)).isEqualTo(text);
            }
        } finally {
            // The old province is written back even when the pull fails, so later tests run under
            // it.
            station.setProvinceEnum(province);
            electricFieldService.update(station);
            deleteChannel(ch);
        }
    }

    @Test
    void updatedChannelsRunOnTheirNewValues() throws Exception {
        station();
        String text = content(40);
        String settings = "\"uploadFileNameLengthEnum\":\"E2\",\"uploadFileSingleByteEnum\":\"E1\"";
        int obj = object("send-102s-move", "E1", "E1", "0");
        int zj = object("send-zj-move", "E6", "E1", "0");
        int ch = channel(obj, "send-102s-move", "\"localIp\":\"127.0.0.1\",\"localPort\":\"21266\",\"remoteIp\":\"127.0.0.1\"," + settings);
        int chZj = channel(zj, "send-zj-move", "\"remoteIp\":\"127.0.0.1\",\"remotePort\":\"21268\"," + settings);
        // The peer listens on 21269, not on 21268 where the channel first points, so it can only
        // receive after the port update.
        CompletableFuture<Map<String, byte[]>> peer = zheJiang(21269, 20000);
        try {
            // the 102 server moves from 21266 to 21267 while the channel list is read (as the page polls it)
            Thread reader = new Thread(() -> {
                // Reads the channel list in a loop until interrupted, so the port update runs
                // while reads are in progress.
                while (!Thread.currentThread().isInterrupted()) {
                    uploadFileChannelService.get();
                }
            });
            reader.start();
            // Moves the 102 server channel from 21266 to 21267 while the reader runs.
            updateChannel(ch, "localPort", "21267");
            reader.interrupt();
            // Waits for the reader to stop before the upload, so no read overlaps the rest of the
            // test.
            reader.join();
            upload(obj, "MOVE_" + DAY + ".RB", text);
            // The server now answers on the new port.
            try (Iec102Master master = new Iec102Master("127.0.0.1", 21267)) {
                assertThat(new String(master.pull(3, 64, StandardCharsets.UTF_8, false).get("MOVE_" + DAY + ".RB"), StandardCharsets.UTF_8)).isEqualTo(text);
            }
            // Nothing listens on the old port any more, so a connect fails with ConnectException.
            assertThatThrownBy(() -> new Socket("127.0.0.1", 21266).close()).isInstanceOf(ConnectException.class);
            // the ZheJiang client, pointed at another peer, finds its saved row when it connects
            upload(zj, "ZJ_MOVE_" + DAY + ".RB", text);
            // The file was queued before the client is pointed at 21269, so the peer there must
            // receive a file that was waiting.
            updateChannel(chZj, "remotePort", "21269");
            assertThat(new String(peer.get(20, TimeUnit.SECONDS).get("ZJ_MOVE_" + DAY + ".RB"), StandardCharsets.UTF_8)).isEqualTo(text);
            String channels = call(get("/uploadFileChannel"), null);
            // The channel list returns the saved new ports for both channels.
            assertThat(JsonPath.<List<String>>read(channels, "$.data[?(@.id==" + ch + ")].localPort")).containsExactly("21267");
            assertThat(JsonPath.<List<String>>read(channels, "$.data[?(@.id==" + chZj + ")].remotePort")).containsExactly("21269");
        } finally {
            deleteChannel(ch);
            deleteChannel(chZj);
        }
    }

    @Test
    void object200IsServedOnAnAddressAnotherChannelLeaves() throws Exception {
        // an object id above the boxed-integer cache (-128..127); its address is shared with another master's channel, which moves away
        station();
        String settings = "\"uploadFileNameLengthEnum\":\"E2\",\"uploadFileSingleByteEnum\":\"E1\"";
        // The object is posted with id 200 directly, so its id is fixed above the cache range
        // named above.
        call(post("/uploadObject"), "{\"id\":200,\"uploadObjectName\":\"send-102s-200\",\"objectNo\":\"" + no(200)
                + "\",\"uploadFileType\":\"E1\",\"uploadFileCharSetEnum\":\"E1\",\"uploadProtocolEnum\":\"E1\",\"uploadD5000\":\"0\"}");
        int other = object("send-102s-other", "E1", "E1", "0");
        int ch = channel(200, "send-102s-200", "\"localIp\":\"127.0.0.1\",\"localPort\":\"20710\",\"remoteIp\":\"127.0.0.1\"," + settings);
        int chOther = channel(other, "send-102s-other", "\"localIp\":\"127.0.0.1\",\"localPort\":\"20710\",\"remoteIp\":\"127.0.0.2\"," + settings);
        try {
            // The other channel leaves 20710 for 20711; object 200's server must still answer on
            // 20710.
            updateChannel(chOther, "localPort", "20711");
            String text = content(40);
            upload(200, "OBJ200_" + DAY + ".RB", text);
            try (Iec102Master master = new Iec102Master("127.0.0.1", 20710)) {
                assertThat(new String(master.pull(3, 64, StandardCharsets.UTF_8, false).get("OBJ200_" + DAY + ".RB"), StandardCharsets.UTF_8)).isEqualTo(text);
            }
        } finally {
            deleteChannel(ch);
            deleteChannel(chOther);
        }
    }

    @Test
    void deletedZheJiangChannelStopsItsClient() throws Exception {
        station();
        int zj = object("send-zj-delete", "E6", "E1", "0");
        // The peer serves one link on 21270 and gives up after 5000 ms.
        CompletableFuture<Map<String, byte[]>> peer = zheJiang(21270, 5000);
        Thread.sleep(500);
        int chZj = channel(zj, "send-zj-delete", "\"remoteIp\":\"127.0.0.1\",\"remotePort\":\"21270\","
                + "\"uploadFileNameLengthEnum\":\"E2\",\"uploadFileSingleByteEnum\":\"E1\"");
        // Half a second for the client to start before its channel is deleted.
        Thread.sleep(500);
        deleteChannel(chZj);
        // Deleting the channel removes its entry, keyed by the channel id as a string, from
        // nettyInstanceMap.
        assertThat(FileConstant.nettyInstanceMap).doesNotContainKey(chZj + "");
        // The peer's future must complete within 10 s; get throws a TimeoutException otherwise.
        peer.get(10, TimeUnit.SECONDS);
    }

    /** The ZheJiang dispatch stand-in serving one link on the port. */
    private static CompletableFuture<Map<String, byte[]>> zheJiang(int port, int timeoutMillis) {
        // Runs the peer on a pool thread and hands its received files back through the future;
        // checked exceptions are wrapped because supplyAsync takes a Supplier.
        return CompletableFuture.supplyAsync(() -> {
            try {
                // Passes the loopback address, the port, the timeout in ms, a 64-byte name field
                // matching the channels' E2 setting, and UTF-8.
                return ZheJiangDispatch.serve("127.0.0.1", port, timeoutMillis, 64, StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}

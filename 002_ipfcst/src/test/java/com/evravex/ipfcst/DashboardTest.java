/*
 * Drives the dashboard endpoints over HTTP against rows that each test stores first. It checks
 * channel states, today's upload and file-parse summaries, equipment readings, composite curves
 * and status-bar data. Channel states are read twice: first while a loopback HttpServer, reached
 * by rewriting the service's consoleUrl field, answers the channel-status path with fixed JSON,
 * and again after it stops, when every channel is expected to read "0". Tests that need nothing
 * answering on ports 9001 or 8088 probe those ports with listening and skip or narrow their
 * checks. Tests clear the tables they count on through the ReportTestSupport helpers.
 */
package com.evravex.ipfcst;

import static com.evravex.ipfcst.common.data.constant.enums.ElectricFieldTypeEnum.E1;
import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.List;
import java.util.Map;

import cn.hutool.core.date.DateUtil;
import com.evravex.ipfcst.common.data.constant.enums.*;
import com.evravex.ipfcst.common.data.entity.*;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.Gather104TcpTunnelInfo;
import com.evravex.ipfcst.common.data.entity.sendertunnelinfo.Sender104TcpTunnelInfo;
import com.evravex.ipfcst.service.DashboardService;
import com.jayway.jsonpath.DocumentContext;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The dashboard, read for today, with no console (9001) or monitor (8088) running; the
 * channel states come from a stand-in console on a free loopback port, then from none.
 */
class DashboardTest extends ReportTestSupport {

    /**
     * Injected only so the test can read and swap its private consoleUrl field by reflection.
     */
    @Autowired DashboardService dashboardService;

    @Test
    void channelStatusAndTodaysUploads() throws Exception {
        station(E1);
        // Channels come from the gather and sender tunnel tables and from the upload objects and
        // channels, so these are emptied, along with the job, upload log and parse tables the
        // summaries count.
        clear(Gather104TcpTunnelInfo.class, Sender104TcpTunnelInfo.class, UploadObject.class, UploadFileChannel.class, UploadFileLog.class, Quartz.class, FileAnalysisRecord.class);
        // RTU 1 carries addresses so its tips can be checked for the remote IP; its id is the key
        // that the console reply marks "0".
        String dead = save(set(new Gather104TcpTunnelInfo(), "tunnelName", "RTU 1", "selfIp", "127.0.0.1", "selfPort", 2404, "remoteIp", "127.0.0.2")).getId();
        String running = save(set(new Gather104TcpTunnelInfo(), "tunnelName", "RTU 2")).getId();
        save(set(new Sender104TcpTunnelInfo(), "tunnelName", "Forward 1"));
        // Grid A gets the fixed id 200 and file type E2; its id and the first channel's id form
        // the "200-<channelId>" key that the console reply marks "1".
        int grid = save(set(new UploadObject(), "id", 200, "uploadObjectName", "Grid A", "objectNo", "G1", "uploadFileType", "E2", "uploadProtocolEnum", UploadProtocolEnum.E1)).getId();
        int connected = save(set(new UploadFileChannel(), "uploadObjectId", grid, "channelName", "102 A")).getId();
        save(set(new UploadFileChannel(), "uploadObjectId", grid, "channelName", "102 B"));
        // Grid B has no channels and no logged files, so its rate for the due E2 file is expected
        // as 0%.
        save(set(new UploadObject(), "uploadObjectName", "Grid B", "objectNo", "G2", "uploadFileType", "E2"));
        // A quarter-hourly E2 upload job; the upload view reads the E2 schedule from this cron.
        save(set(new Quartz(), "executeClass", "com.evravex.ipfcst.fileupload.job.UploadFileE2Job", "cronExpression", "0 0/15 * * * ?"));
        // One minute ago, but not before midnight, so the log and parse rows stay within today
        // even just after 00:00; for example, at 00:00:30 it yields 00:00:00.
        Date earlier = at(Math.max(DateUtil.beginOfDay(new Date()).getTime(), System.currentTimeMillis() - 60000));
        for (String name : new String[] {"ok.RB", "bad.RB"}) {
            // ok.RB is logged with status E2 and bad.RB with E3; the view is expected to count
            // only the first as uploaded and to list only the second as not uploaded.
            save(set(new UploadFileLog(), "uploadObjectNo", "G1", "fileTypeEnum", FileTypeEnum.E2, "fileName", name, "createTime", earlier,
                    "fileStatusEnum", name.startsWith("ok") ? FileStatusEnum.E2 : FileStatusEnum.E3));
        }
        Date midnight = DateUtil.beginOfDay(new Date());
        // For NWP the midnight record says "0" and the later one says "1", so the expected "1"
        // shows that the view takes the latest record by createTime.
        for (Object[] r : new Object[][] {{"DQ", "0", earlier}, {"NWP", "0", midnight}, {"NWP", "1", earlier}}) {
            save(set(new FileAnalysisRecord(), "fileType", r[0], "fileStatus", r[1], "createTime", r[2]));
        }

        // Port 0 lets the OS pick a free loopback port, so the service is pointed away from 9001.
        HttpServer console = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // RTU 1 is "0" and RTU 2 is "1"; Forward 1 is in no map and Grid B has no key, so both are
        // expected as "0".
        byte[] reply = ("{\"dataexchangeMap\":{\"" + dead + "\":\"0\",\"" + running + "\":\"1\"},\"callBackMap\":{},"
                + "\"uploadFileMap\":{\"" + grid + "-" + connected + "\":\"1\"}}").getBytes();
        // The handler answers every request on the path with the same body, whatever its method or
        // query.
        console.createContext("/consoleOpenInterface/getChannelStatus", exchange -> {
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        console.start();
        // The original value is kept and put back only after the second read, so that read still
        // targets the stopped server's port.
        Object consoleUrl = ReflectionTestUtils.getField(dashboardService, "consoleUrl");
        ReflectionTestUtils.setField(dashboardService, "consoleUrl", "http://127.0.0.1:" + console.getAddress().getPort());
        try {
            DocumentContext status = json("/dashboard/getChannelStatus");
            List<Map<String, String>> exchange = status.read("$.data.dataexchangeList");
            // Tips are expected to carry the remote address in the form 远端IP:<ip>.
            assertThat(exchange).anyMatch(c -> "RTU 1".equals(c.get("channelName")) && c.get("tips").contains("远端IP:127.0.0.2"));
            // The path takes channelName and channelStatus from every entry of every list under
            // data, so channels of all kinds are compared together; upload channels are named
            // "object name:object number".
            assertThat(status.read("$.data[*][*]['channelName','channelStatus']", List.class)).contains(
                    Map.of("channelName", "RTU 1", "channelStatus", "0"), Map.of("channelName", "RTU 2", "channelStatus", "1"),
                    Map.of("channelName", "Forward 1", "channelStatus", "0"), Map.of("channelName", "Grid A:G1", "channelStatus", "1"));
            // The first upload entry is Grid A; its tips list each channel with a colour: #00CC66
            // for 102 A, which the console marked "1", and #FF0000 for 102 B, which it did not.
            assertThat(status.read("$.data.uploadList[0].tips", String.class)).matches("102 A .*#00CC66.*<br>102 B .*#FF0000.*");
        } finally {
            console.stop(0);
        }
        // Read while consoleUrl still names the stopped port, so the console call fails and every
        // channel is expected to read as down.
        DocumentContext stopped = json("/dashboard/getChannelStatus");
        ReflectionTestUtils.setField(dashboardService, "consoleUrl", consoleUrl);
        // Five entries in all: RTU 1, RTU 2, Forward 1, Grid A and Grid B, each "0" once no
        // console answers.
        assertThat(stopped.read("$.data['dataexchangeList','callBackList','uploadList'][*].channelStatus", List.class)).hasSize(5).containsOnly("0");
        assertThat(stopped.read("$.data.uploadList[0].tips", String.class)).doesNotContain("00CC66");
        // file-parse rows DQ, NWP, DQ1, NWP1: the latest of today's records, else "1" at midnight
        assertThat(stopped.read("$.data.analysisList[*].channelStatus", List.class)).containsExactly("0", "1", "1", "1");
        // Tips print createTime to the second, so the expected strings are built from the same two
        // dates.
        String e = DateUtil.formatDateTime(earlier), m = DateUtil.formatDateTime(midnight);
        assertThat(stopped.read("$.data.analysisList[*].tips", List.class))
                .containsExactly("最后解析光伏短期时间：" + e, "最后解析光伏NWP时间：" + e, "最后解析风电短期时间：" + m, "最后解析风电NWP时间：" + m);
        // The upload summary over the same log rows; uploadNums for Grid A counts only ok.RB.
        DocumentContext uploads = json("/dashboard/getUploadFileInfo");
        assertThat(uploads.read("$.data.uploadObjectRateList[0].children[0].uploadNums", String.class)).isEqualTo("1");
        // nothing of Grid B uploaded out of at least one file due
        assertThat(uploads.read("$.data.uploadObjectRateList[1].children[0].uploadRate", String.class)).isEqualTo("0%");
        assertThat(uploads.read("$.data.notUploadSortResultList[*].fileName", List.class)).contains("bad.RB").doesNotContain("ok.RB");
        // These enum listings pin only their first or second entry.
        assertThat(data("/dashboard/getUploadFileType", "[0].label")).isEqualTo("超短期");
        assertThat(data("/dashboard/getFileStatusEnum", "[1].message")).isEqualTo("上报成功");
        assertThat(data("/dashboard/getFileTypeEnum", "[0].name")).isEqualTo("E1");
    }

    @Test
    void equipmentReadingsAndTodaysCompositeCurves() throws Exception {
        station(E1);
        // Clears the weather station, its point mapping and attribute, and the status and history
        // tables that the curves read.
        clear(WeatherStationInfo.class, WeatherStationStatusData.class, ProtocolGatherDataPoint.class, EquipmentAttribute.class,
                PowerStationStatusData.class, ForecastPowerShortTermHis.class, ForecastPowerUltraShortTermHis.class);
        int no = save(set(new WeatherStationInfo(), "name", "WS1", "interval", 60)).getId();
        EquipmentAttribute globalR = save(set(new EquipmentAttribute(), "fieldName", "globalR", "explanation", "总辐射", "equipmentType", EquipmentTypeEnum.WEATHERSTATION));
        // showOnHomePage 1 links globalR of this station to the readings view, which reports it
        // under the attribute's explanation 总辐射.
        save(set(new ProtocolGatherDataPoint(), "equipmentId", no, "equipmentAttribute", globalR, "showOnHomePage", 1));
        // minute is now truncated to a whole minute; today is local midnight.
        long minute = System.currentTimeMillis() / 60000 * 60000, today = DateUtil.beginOfDay(new Date()).getTime();
        // Sixty rows, one a minute, ending at the current minute, all with globalR 300.
        save(60, i -> set(new WeatherStationStatusData(), "equipmentNo", no, "time", at(minute - i * 60000L), "globalR", 300));
        // Today's 96 quarter hours: real i, able i+1 and theory i+2, so slot 0 holds real 0.
        save(96, i -> set(new PowerStationStatusData(), "time", at(today + i * Q), "realValue", i, "ableValue", i + 1, "theoryValue", i + 2));
        // Short-term able 40 and ultra-short-term able 30 one step ahead (forecastHowLongAgo 1),
        // read back as dq and cdq.
        save(96, i -> set(new ForecastPowerShortTermHis(), "forecastTime", today + i * Q, "ableValue", 40, "forecastHowLongAgo", 1));
        save(96, i -> set(new ForecastPowerUltraShortTermHis(), "forecastTime", today + i * Q, "ableValue", 30, "forecastHowLongAgo", 1));

        assertThat(map("/dashboard/getEquipmentInfo", "[0]")).containsEntry("equipmentName", "WS1").containsEntry("equipmentId", "" + no);
        DocumentContext readings = json("/dashboard/getEquipmentDataType/" + no);
        assertThat(readings.read("$.data[0].dataTypeName", String.class)).isEqualTo("总辐射");
        // Only six points are expected from the sixty stored minutes, all 300.0.
        assertThat(readings.read("$.data[0].timeAndDataDtoList[*].val", List.class)).hasSize(6).containsOnly(300.0);
        DocumentContext curves = json("/dashboard/getCompositeData/E1");
        assertThat(curves.read("$.data.timeList", List.class)).hasSize(96);
        // The first slot of the real, short-term and ultra-short-term curves: 0.0, 40.0 and 30.0
        // from the rows above.
        assertThat(curves.read("$.data['sjList','dqList','cdqList'][0]", List.class)).containsExactly(0.0, 40.0, 30.0);
        // The E2 form of the path is checked only for a full day of 96 time slots.
        assertThat(list("/dashboard/getCompositeData/E2", ".timeList")).hasSize(96);
    }

    @Test
    void curtailmentSignRollsBackWithoutTheConsole() throws Exception {
        // The save is expected to fail when no console answers, so the test is skipped if
        // something listens on 9001.
        assumeFalse(listening(9001), "a console answers on 9001");
        clear(PowerLimitPlanSign.class);
        // With the table empty, the sign reads 0.
        assertThat(data("/dashboard/getPowerLimitPlanSign", ".sign")).isEqualTo(0);
        assertThat(call(post("/dashboard/savePowerLimitPlanSign").contentType(MediaType.APPLICATION_JSON).content("{\"id\":1,\"sign\":1}"))
                .getContentAsString()).doesNotContain("\"code\":1");
        // No row with id 1 remains, so the save is undone when the console cannot be reached.
        assertThat(repo(PowerLimitPlanSign.class).findById(1)).isEmpty();
    }

    @Test
    void statusBarAlarmsDisconnectsVersionsAndParameters() throws Exception {
        clear(ChannelDisconLog.class);
        for (int i = 0; i < 2; i++) {
            // Posted twice, yet the list holds each alarm once, so a save replaces the stored
            // alarms instead of adding to them.
            call(post("/dashboard/saveAllChannelAlarmInfo").contentType(MediaType.APPLICATION_JSON).content("[{\"backupA\":\"104 down\"},{\"backupA\":\"ftp down\"}]"));
        }
        assertThat(list("/dashboard/getChannelAlarmInfo", "[*].backupA")).containsExactly("104 down", "ftp down");
        save(set(new ChannelDisconLog(), "channelName", "RTU 1", "createTime", new Date()));
        // Yesterday's record is left out; only today's disconnects are listed.
        save(set(new ChannelDisconLog(), "channelName", "RTU 0", "createTime", DateUtil.yesterday()));
        assertThat(list("/dashboard/getChannelDisconLog", "[*].channelName")).containsExactly("RTU 1");
        // With no monitor on 8088, the monitor version is expected as an empty string.
        if (!listening(8088)) {
            assertThat(data("/dashboard/getSysVersion", "[0].monitorVersion")).isEqualTo("");
        }
        assertThat(data("/dashboard/getServerTime", "")).isNotNull();
        parameter("T002_KEY", "1");
        assertThat(data("/dashboard/sysParameterKey/T002_KEY", ".sysValue")).isEqualTo("1");
        parameter("gs", "E1");
        // /reportVersion/gs answers the sysValue stored under key gs.
        assertThat(data("/reportVersion/gs", "")).isEqualTo("E1");
    }

    @Test
    void monthlyFileWithoutItsJobAndNoStationRecord() throws Exception {
        station(E1);
        clear(UploadObject.class, UploadFileChannel.class, UploadFileLog.class, Quartz.class);
        // E156 is listed beside E2, but only E2 has a Quartz job.
        save(set(new UploadObject(), "uploadObjectName", "Grid A", "objectNo", "G1", "uploadFileType", "E2,E156"));
        save(set(new Quartz(), "executeClass", "com.evravex.ipfcst.fileupload.job.UploadFileE2Job", "cronExpression", "0 0/15 * * * ?"));
        // E156 has no upload job, so there is no cron to read its day of the month from
        assertThat(list("/dashboard/getUploadFileInfo", ".uploadObjectRateList[0].children[*].uploadTypeName")).hasSize(1);
        // With no station record, the upload channel is expected as "0" and no equipment is
        // listed; the finally block restores the station for later tests.
        clear(ElectricField.class);
        try {
            assertThat(data("/dashboard/getChannelStatus", ".uploadList[0].channelStatus")).isEqualTo("0");
            assertThat(list("/dashboard/getEquipmentInfo", "")).isEmpty();
        } finally {
            station(E1);
        }
    }

    /**
     * True if a TCP connection to loopback on the port succeeds, and the socket is closed at once;
     * any exception, refused or otherwise, counts as nothing listening.
     */
    static boolean listening(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

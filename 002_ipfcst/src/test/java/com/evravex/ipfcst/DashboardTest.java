package com.evravex.ipfcst;

import static com.evravex.ipfcst.common.data.constant.enums.ElectricFieldTypeEnum.E1;
import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.net.Socket;
import java.util.Date;
import java.util.List;
import java.util.Map;

import cn.hutool.core.date.DateUtil;
import com.evravex.ipfcst.common.data.constant.enums.*;
import com.evravex.ipfcst.common.data.entity.*;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.Gather104TcpTunnelInfo;
import com.jayway.jsonpath.DocumentContext;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

/** Jobs 1 to 7: the dashboard, read for today, with no console (9001) or monitor (8088) running. */
class DashboardTest extends ReportTestSupport {

    @Test
    void channelStatusAndTodaysUploads() throws Exception {
        station(E1);
        clear(Gather104TcpTunnelInfo.class, UploadObject.class, UploadFileLog.class, Quartz.class);
        save(set(new Gather104TcpTunnelInfo(), "tunnelName", "RTU 1", "selfIp", "127.0.0.1", "selfPort", 2404, "remoteIp", "127.0.0.2"));
        save(set(new UploadObject(), "uploadObjectName", "Grid A", "objectNo", "G1", "uploadFileType", "E2"));
        save(set(new Quartz(), "executeClass", "com.evravex.ipfcst.fileupload.job.UploadFileE2Job", "cronExpression", "0 0/15 * * * ?"));
        Date earlier = at(Math.max(DateUtil.beginOfDay(new Date()).getTime(), System.currentTimeMillis() - 60000));
        for (String name : new String[] {"ok.RB", "bad.RB"}) {
            save(set(new UploadFileLog(), "uploadObjectNo", "G1", "fileTypeEnum", FileTypeEnum.E2, "fileName", name, "createTime", earlier,
                    "fileStatusEnum", name.startsWith("ok") ? FileStatusEnum.E2 : FileStatusEnum.E3));
        }

        List<Map<String, String>> exchange = json("/dashboard/getChannelStatus").read("$.data.dataexchangeList");
        assertThat(exchange).anyMatch(c -> "RTU 1".equals(c.get("channelName")) && c.get("tips").contains("远端IP:127.0.0.2"));
        DocumentContext uploads = json("/dashboard/getUploadFileInfo");
        assertThat(uploads.read("$.data.uploadObjectRateList[0].children[0].uploadNums", String.class)).isEqualTo("1");
        assertThat(uploads.read("$.data.notUploadSortResultList[*].fileName", List.class)).contains("bad.RB").doesNotContain("ok.RB");
        assertThat(data("/dashboard/getUploadFileType", "[0].label")).isEqualTo("超短期");
        assertThat(data("/dashboard/getFileStatusEnum", "[1].message")).isEqualTo("上报成功");
        assertThat(data("/dashboard/getFileTypeEnum", "[0].name")).isEqualTo("E1");
    }

    @Test
    void equipmentReadingsAndTodaysCompositeCurves() throws Exception {
        station(E1);
        clear(WeatherStationInfo.class, WeatherStationStatusData.class, ProtocolGatherDataPoint.class, EquipmentAttribute.class,
                PowerStationStatusData.class, ForecastPowerShortTermHis.class, ForecastPowerUltraShortTermHis.class);
        int no = save(set(new WeatherStationInfo(), "name", "WS1", "interval", 60)).getId();
        EquipmentAttribute globalR = save(set(new EquipmentAttribute(), "fieldName", "globalR", "explanation", "总辐射", "equipmentType", EquipmentTypeEnum.WEATHERSTATION));
        save(set(new ProtocolGatherDataPoint(), "equipmentId", no, "equipmentAttribute", globalR, "showOnHomePage", 1));
        long minute = System.currentTimeMillis() / 60000 * 60000, today = DateUtil.beginOfDay(new Date()).getTime();
        save(60, i -> set(new WeatherStationStatusData(), "equipmentNo", no, "time", at(minute - i * 60000L), "globalR", 300));
        save(96, i -> set(new PowerStationStatusData(), "time", at(today + i * Q), "realValue", i, "ableValue", i + 1, "theoryValue", i + 2));
        save(96, i -> set(new ForecastPowerShortTermHis(), "forecastTime", today + i * Q, "ableValue", 40, "forecastHowLongAgo", 1));
        save(96, i -> set(new ForecastPowerUltraShortTermHis(), "forecastTime", today + i * Q, "ableValue", 30, "forecastHowLongAgo", 1));

        assertThat(map("/dashboard/getEquipmentInfo", "[0]")).containsEntry("equipmentName", "WS1").containsEntry("equipmentId", "" + no);
        DocumentContext readings = json("/dashboard/getEquipmentDataType/" + no);
        assertThat(readings.read("$.data[0].dataTypeName", String.class)).isEqualTo("总辐射");
        assertThat(readings.read("$.data[0].timeAndDataDtoList[*].val", List.class)).hasSize(6).containsOnly(300.0);
        DocumentContext curves = json("/dashboard/getCompositeData/E1");
        assertThat(curves.read("$.data.timeList", List.class)).hasSize(96);
        assertThat(curves.read("$.data['sjList','dqList','cdqList'][4]", List.class)).containsExactly(4.0, 40.0, 30.0);
        assertThat(list("/dashboard/getCompositeData/E2", ".timeList")).hasSize(96);
    }

    @Test
    void curtailmentSignRollsBackWithoutTheConsole() throws Exception {
        assumeFalse(listening(9001), "a console answers on 9001");
        clear(PowerLimitPlanSign.class);
        assertThat(data("/dashboard/getPowerLimitPlanSign", ".sign")).isEqualTo(0);
        assertThat(call(post("/dashboard/savePowerLimitPlanSign").contentType(MediaType.APPLICATION_JSON).content("{\"id\":1,\"sign\":1}"))
                .getContentAsString()).doesNotContain("\"code\":1");
        assertThat(repo(PowerLimitPlanSign.class).findById(1)).isEmpty();
    }

    @Test
    void statusBarAlarmsDisconnectsVersionsAndParameters() throws Exception {
        clear(ChannelDisconLog.class);
        for (int i = 0; i < 2; i++) {
            call(post("/dashboard/saveAllChannelAlarmInfo").contentType(MediaType.APPLICATION_JSON).content("[{\"backupA\":\"104 down\"},{\"backupA\":\"ftp down\"}]"));
        }
        assertThat(list("/dashboard/getChannelAlarmInfo", "[*].backupA")).containsExactly("104 down", "ftp down");
        save(set(new ChannelDisconLog(), "channelName", "RTU 1", "createTime", new Date()));
        save(set(new ChannelDisconLog(), "channelName", "RTU 0", "createTime", DateUtil.yesterday()));
        assertThat(list("/dashboard/getChannelDisconLog", "[*].channelName")).containsExactly("RTU 1");
        if (!listening(8088)) {
            assertThat(data("/dashboard/getSysVersion", "[0].monitorVersion")).isEqualTo("");
        }
        assertThat(data("/dashboard/getServerTime", "")).isNotNull();
        parameter("T002_KEY", "1");
        assertThat(data("/dashboard/sysParameterKey/T002_KEY", ".sysValue")).isEqualTo("1");
        parameter("gs", "E1");
        assertThat(data("/reportVersion/gs", "")).isEqualTo("E1");
    }

    static boolean listening(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

/*
 * Exercises data exchange end to end through MockMvc, with real loopback sockets between sender
 * tunnels and the gather tunnels that read them. A typical path posts a sender tunnel and its
 * points, refreshes the sender container and sets values by hand. It then posts a gather tunnel
 * and points aimed at that sender, and awaitValues polls /protocolDataContainer until the gathered
 * values arrive. Some tests call services, repositories and ProtocolDataContainer directly to save
 * or compute without waiting for schedules. Tests that create tunnels delete them at the end; each
 * @BeforeEach run sets auth, which call attaches to every request.
 */
package com.evravex.ipfcst.dataexchange;

import com.evravex.ipfcst.ConsoleTestSupport;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.constant.enums.PredictionModelEnum;
import com.evravex.ipfcst.common.data.entity.ChannelDisconLog;
import com.evravex.ipfcst.common.data.entity.EnvironmentalData;
import com.evravex.ipfcst.common.data.entity.EquipmentAttribute;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTerm;
import com.evravex.ipfcst.common.data.entity.InverterStatusData;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.common.data.repository.ChannelDisconLogRepository;
import com.evravex.ipfcst.common.data.repository.EnvironmentalDataRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermRepository;
import com.evravex.ipfcst.common.data.repository.InverterStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.dataexchange.container.ProtocolDataContainer;
import com.evravex.ipfcst.dataexchange.dataprocesser.CheckDataRecode;
import com.evravex.ipfcst.dataexchange.dataprocesser.DataAuditor;
import com.evravex.ipfcst.dataexchange.dataprocesser.StatisticalDataCalculator;
import com.evravex.ipfcst.dataexchange.service.EquipmentStatisticalDataCalculatorService;
import com.evravex.ipfcst.dataexchange.service.ProtocolGatherDataPointService;
import com.evravex.ipfcst.dataexchange.service.SaveEquipmentStatusData;
import com.jayway.jsonpath.JsonPath;
import java.math.BigDecimal;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.messaging.MessageHandler;
import org.springframework.messaging.SubscribableChannel;
import org.springframework.messaging.simp.SimpMessageHeaderAccessor;
import org.springframework.scheduling.config.FixedRateTask;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.springframework.scheduling.support.ScheduledMethodRunnable;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

/**
 * Data exchange over the console's HTTP API: tunnels on loopback ports 20910-20919, points, packing and storage,
 * statistics, push.
 */
class DataExchangeTest extends ConsoleTestSupport {

    @Autowired InverterStatusDataRepository inverterStatusData;
    @Autowired PowerStationStatusDataRepository stationStatusData;
    @Autowired SaveEquipmentStatusData saveEquipmentStatusData;
    @Autowired ChannelDisconLogRepository disconLogs;
    @Autowired EnvironmentalDataRepository environmentalData;
    @Autowired ForecastPowerShortTermRepository shortTerms;
    /**
     * init is called after a new point is added and before updateAndSaveData is run on it.
     */
    @Autowired EquipmentStatisticalDataCalculatorService statistics;
    @Autowired ProtocolGatherDataPointService points;
    @Autowired ScheduledTaskHolder scheduledTasks;
    /**
     * The broker channel carries the outgoing STOMP messages, so a handler subscribed to it sees
     * what is pushed to each destination.
     */
    @Autowired @Qualifier("brokerChannel") SubscribableChannel brokerChannel;

    String auth;

    /**
     * Logs in before each test and adds a station only when /electricField/ returns null data, so
     * the station is created once and then reused.
     */
    @BeforeEach
    void station() throws Exception {
        auth = login();
        if (JsonPath.read(call(get("/electricField/")), "$.data") == null) {
            call(post("/electricField/"), "{\"stationCode\":\"EXCHANGE\",\"name\":\"exchange\",\"electricFieldTypeEnum\":\"E1\",\"provinceEnum\":\"E65\","
                    + "\"capacity\":100,\"gridCE\":10,\"longitude\":87.6,\"latitude\":43.8,\"stationStatusEnum\":\"E1\"}");
        }
    }

    @Test
    void modbusGatherReadsSenderInEachDataTypeAndPackedDataIsStored() throws Exception {
        call(post("/inverterInfo/"), "{\"name\":\"inv-exchange\",\"capacity\":50}");
        // The post's reply is not read; the inverter id is looked up by its unique name instead.
        int inv = JsonPath.<List<Integer>>read(call(get("/inverterInfo")), "$.data[?(@.name=='inv-exchange')].id").get(0);
        // The sender listens on 20910, which the gather tunnel below connects to.
        String s = tunnel("{\"tunnelType\":\"MODBUSTCPSLAVE\",\"tunnelName\":\"exchange-mb-s\",\"selfPort\":20910,\"slaveId\":1,\"functionCode\":3}");
        // sender addresses run on from 0 by register count: 0,2 (2 each), 4,5,6 (1 each), 7,9 (2 each)
        String[] types = {"PM_AABB", "PM_AABB", "PM_AB", "PM_AB", "PM_AB", "ABCD", "ABCD"};
        // The same value is written to every address sharing a type, so one write can be read back
        // under several types.
        double[] values = {65538, 65538, -321, -321, -321, 12.5, 12.5};
        int[] senderPoints = new int[7];
        // Sender point numbers run 1 to 7 in the order of types, matching the address layout in
        // the comment above.
        for (int i = 0; i < 7; i++) {
            senderPoints[i] = senderPoint(s, i + 1, types[i], 1.0);
        }
        // Sender points must be reloaded before setValueByManual so the values land on the points
        // just saved.
        call(get("/refreshContainer/allSenderTunnelDataPoint"));
        for (int i = 0; i < 7; i++) {
            call(get("/dataExchange/senderProtocolDataPoint/setValueByManual/" + senderPoints[i] + "/" + values[i]));
        }
        // Each gather point below names its own type, which may differ from the type the sender
        // wrote at that address.
        String g = tunnel("{\"tunnelType\":\"MODBUSTCPMASTER\",\"tunnelName\":\"exchange-mb-g\",\"remoteIp\":\"127.0.0.1\",\"remotePort\":20910,\"slaveId\":1,\"functionCode\":3,"
                + "\"protocolDataType\":\"ABCD\"}");
        int voltage = gatherPoint(g, 0, "PM_AABB", inv, attribute("INVERTER", 2, "voltage"), 1.0);
        // Address 2 holds 65538 written as PM_AABB but read as P_BBAA: 65538 is 0x00010002 and the
        // expected 131073 is 0x00020001, the two 16-bit words swapped.
        int current = gatherPoint(g, 2, "P_BBAA", inv, attribute("INVERTER", 2, "electricalCurrent"), 1.0);
        int reactive = gatherPoint(g, 4, "PM_AB", inv, attribute("INVERTER", 2, "reactivePower"), 1.0);
        // -321 is 0xFEBF in 16 bits: read at address 5 as P_AB it is expected as 65215 = 65536 -
        // 321, and read at address 6 as P_BA as 49150 = 0xBFFE, its two bytes swapped.
        int factor = gatherPoint(g, 5, "P_AB", inv, attribute("INVERTER", 2, "powerFactor"), 1.0);
        int quantity = gatherPoint(g, 6, "P_BA", inv, attribute("INVERTER", 2, "dayElectricQuantity"), 1.0);
        int active = gatherPoint(g, 7, "ABCD", inv, attribute("INVERTER", 2, "activePower"), 1.0);
        // Equipment 0 with a POWERSTATION attribute makes this a station-level point, whose 12.5
        // is checked in the station row below.
        int real = gatherPoint(g, 9, "ABCD", 0, attribute("POWERSTATION", 0, "realValue"), 1.0);
        call(get("/refreshContainer/allDataPoint"));
        // the attribute list, asked for without a body as a browser does
        assertThat(JsonPath.<List<String>>read(call(get("/dataExchange/equipmentAttribute")), "$.data[*].fieldName")).contains("voltage", "activePower");

        // Values are strings compared as BigDecimal by awaitValues, so 12.5 also matches 12.50.
        Map<Integer, String> expected = Map.of(voltage, "65538", current, "131073", reactive, "-321", factor, "65215",
                quantity, "49150", active, "12.5", real, "12.5");
        awaitValues(expected);

        // The minute-scheduled saves are called directly so the rows exist without waiting for the
        // schedule.
        saveEquipmentStatusData.saveInverterData();
        saveEquipmentStatusData.saveStationData();
        // Other tests and runs leave rows too, so this inverter's row is picked by its id and the
        // activePower of 12.5.
        InverterStatusData row = inverterStatusData.findAll().stream()
                .filter(d -> Objects.equals(d.getEquipmentNo(), inv) && d.getActivePower().compareTo(new BigDecimal("12.5")) == 0)
                .findFirst().orElseThrow();
        assertThat(row.getReactivePower()).isEqualByComparingTo("-321");
        assertThat(row.getVoltage()).isEqualByComparingTo("65538");
        // The station row must carry realValue 12.5, with ableValue no less than it and
        // theoryValue no less than ableValue.
        assertThat(stationStatusData.findAll()).anyMatch(d -> d.getRealValue().compareTo(new BigDecimal("12.5")) == 0
                && d.getAbleValue().compareTo(d.getRealValue()) >= 0 && d.getTheoryValue().compareTo(d.getAbleValue()) >= 0);
        deleteTunnel(g, "MODBUSTCPMASTER");
        deleteTunnel(s, "MODBUSTCPSLAVE");
    }

    @Test
    void suddenChangeOnAPointWithoutLimitsIsCorrectedToTheLastGoodValue() throws Exception {
        // Audits one point in memory, with no tunnel and only maxChangeValue set, so 5 is the
        // largest step accepted from the last value.
        EquipmentAttribute attribute = new EquipmentAttribute();
        attribute.setId(attribute("INVERTER", 2, "voltage"));
        ProtocolGatherDataPoint point = new ProtocolGatherDataPoint();
        point.setEquipmentAttribute(attribute);
        point.setMaxChangeValue(5.0);
        CheckDataRecode record = new CheckDataRecode();
        // The first value 10 has no earlier value to compare with, so it is kept and stored in the
        // record.
        assertThat(DataAuditor.auditData(point, record, new BigDecimal("10"))).isEqualByComparingTo("10");
        // 50 jumps by 40, more than 5, so the audit returns the stored 10 instead.
        assertThat(DataAuditor.auditData(point, record, new BigDecimal("50"))).isEqualByComparingTo("10");
    }

    @Test
    void iec104GatherGetsScaledValueAndShortTermForecastFromSenderByInterrogation() throws Exception {
        // the sender's own update runs only once (300 s), so the value comes as the answer to the gather's interrogations
        String s = tunnel("{\"tunnelType\":\"IEC104TCPSLAVE\",\"tunnelName\":\"exchange-104-s\",\"selfPort\":20911,\"publicAddress\":1,\"refreshInterval\":300}");
        // Sender point 1 uses magnification 10.
        int sp = senderPoint(s, 1, "ABCD", 10.0);
        // today's first two short-term slots become sender points 2 and 3 (forecast node 0, points 1 and 2)
        long day0 = DateMomentUtil.getDayStartTime(System.currentTimeMillis());
        // day0 is the start of today in epoch ms and slots are 900000 ms (15 minutes) apart, so
        // this range covers exactly the two slots written below.
        shortTerms.deleteAll(shortTerms.findByForecastTimeBetween(day0, day0 + 900000L)); // other tests' rows of those slots
        for (int i = 0; i < 2; i++) {
            ForecastPowerShortTerm f = new ForecastPowerShortTerm();
            f.setForecastTime(day0 + i * 900000L);
            // Slot 0 gets 12 and slot 1 gets 34 (12 + 22), the values awaited on gather addresses
            // 16386 and 16387.
            f.setFpValue(new BigDecimal(12 + i * 22));
            f.setGenDate(new Date());
            f.setPredictionModelEnum(PredictionModelEnum.E1);
            shortTerms.save(f);
        }
        // One request builds sender points 1 and 2 from the saved forecast rows for node 0.
        call(post("/dataExchange/senderProtocolDataPoint/batchSaveForecastPoint"), "{\"tunnelId\":\"" + s
                + "\",\"protocolPointType\":\"ABCD\",\"forecastType\":\"SHORT_AVAILABLE\",\"forecastNodes\":[0],\"pointNumbers\":[1,2]}");
        call(get("/refreshContainer/allSenderTunnelDataPoint"));
        call(get("/dataExchange/senderProtocolDataPoint/setValueByManual/" + sp + "/23.4"));
        String g = tunnel("{\"tunnelType\":\"IEC104TCPMASTER\",\"tunnelName\":\"exchange-104-g\",\"remoteIp\":\"127.0.0.1\",\"remotePort\":20911,\"publicAddress\":1}");
        // The gather uses magnification 0.1 against the sender's 10, and the awaited value is
        // still the 23.4 set by hand; 16385, 16386 and 16387 read sender points 1, 2 and 3.
        int gp = gatherPoint(g, 16385, "ABCD", 0, attribute("POWERSTATION", 0, "ableValue"), 0.1);
        int slot1 = gatherPoint(g, 16386, "ABCD", 0, attribute("POWERSTATION", 0, "theoryValue"), 1.0);
        int slot2 = gatherPoint(g, 16387, "ABCD", 0, attribute("POWERSTATION", 0, "theoryValue"), 1.0);
        call(get("/refreshContainer/allGatherTunnelDataPoint"));
        awaitValues(Map.of(gp, "23.4", slot1, "12", slot2, "34"));
        deleteTunnel(g, "IEC104TCPMASTER");
        deleteTunnel(s, "IEC104TCPSLAVE");
    }

    @Test
    void tunnelsAndFormulasAreManagedAndRefusedWithTheCodesMessages() throws Exception {
        // The socket connect fails until a listens on 20914, and met treats each failure as not
        // yet met.
        String a = tunnel("{\"tunnelType\":\"MODBUSTCPSLAVE\",\"tunnelName\":\"exchange-a\",\"selfPort\":20914}");
        await(() -> {
            new Socket("127.0.0.1", 20914).close();
            return true;
        });
        // b asks for the port a already holds; it is still saved, and its status below reads 0.
        String b = tunnel("{\"tunnelType\":\"MODBUSTCPSLAVE\",\"tunnelName\":\"exchange-b\",\"selfPort\":20914}");
        String c = tunnel("{\"tunnelType\":\"TCPCLIENTASMODBUSMASTER\",\"tunnelName\":\"exchange-c\",\"remoteIp\":\"127.0.0.1\",\"remotePort\":20914}");
        assertThat(JsonPath.<List<String>>read(call(get("/TunnelInfo/getAllTunnel")), "$.data[*].tunnelName")).contains("exchange-a", "exchange-b", "exchange-c");
        assertThat(JsonPath.<List<String>>read(call(get("/TunnelInfo/getAllTunnel")), "$.data[?(@.tunnelName=='exchange-c')].tunnelType"))
                .containsExactly("TCPCLIENTASMODBUSMASTER");
        // a minute in which a sent nothing shows the no-data row
        assertThat(JsonPath.<List<String>>read(call(get("/sendLog/0/" + a)), "$.data[*].info")).containsExactly("无数据");
        // callBackMap shows b as 0 while it cannot listen and a as 1.
        await(() -> "0".equals(channel("callBackMap", b)));
        await(() -> "1".equals(channel("callBackMap", a)));
        assertThat(JsonPath.<Map<String, Object>>read(call(get("/consoleOpenInterface/getChannelStatus")), "$.dataexchangeMap")).containsKey(c);
        // Moving b to the free port 20915 brings its status to 1.
        call(put("/TunnelInfo"), "{\"id\":\"" + b + "\",\"tunnelType\":\"MODBUSTCPSLAVE\",\"tunnelName\":\"exchange-b\",\"selfPort\":20915}");
        await(() -> "1".equals(channel("callBackMap", b)));
        // c, moved from a to b, reads b's value
        int bp = senderPoint(b, 1, "PM_AB", 1.0);
        call(get("/refreshContainer/allSenderTunnelDataPoint"));
        call(get("/dataExchange/senderProtocolDataPoint/setValueByManual/" + bp + "/5"));
        int cp = gatherPoint(c, 0, "PM_AB", 0, attribute("POWERSTATION", 0, "openCapacity"), 1.0);
        call(get("/refreshContainer/allGatherTunnelDataPoint"));
        // c is aimed at b's new port; the update must reply with code 1, and the gather point
        // added before it then reads b's 5.
        assertThat(JsonPath.<Integer>read(call(put("/TunnelInfo"), "{\"id\":\"" + c
                + "\",\"tunnelType\":\"TCPCLIENTASMODBUSMASTER\",\"tunnelName\":\"exchange-c\",\"remoteIp\":\"127.0.0.1\",\"remotePort\":20915}"), "$.code")).isEqualTo(1);
        awaitValues(Map.of(cp, "5"));

        // A value put under id 990901 lets a formula naming P_990901_P find the point. 990902 is
        // never set, so its formula is refused with a message naming it, and an unclosed
        // parenthesis gives code 0.
        ProtocolDataContainer.getInstance().putNumber(990901, BigDecimal.TEN);
        String formula = "/dataExchange/protocolDataPoint/checkFormula?formula=";
        assertThat(JsonPath.<Integer>read(call(get(formula + "P_990901_P*2")), "$.code")).isEqualTo(1);
        assertThat(JsonPath.<String>read(call(get(formula + "P_990902_P*2")), "$.message")).isEqualTo("当前数据池无P_990902_P点位，请根据已有点位进行公式生成");
        assertThat(JsonPath.<Integer>read(call(get(formula + "P_990901_P*(2")), "$.code")).isEqualTo(0);

        // clearing a file-parse tunnel's points removes its gather points
        String f = tunnel("{\"tunnelType\":\"FILEPARSE\",\"tunnelName\":\"exchange-f\"}");
        gatherPoint(f, 1, "PM_AB", 0, attribute("POWERSTATION", 0, "openCapacity"), 1.0);
        // Clearing by tunnel id and type leaves getByTunnelId with empty data.
        call(delete("/TunnelInfo/deleteDataPointById/" + f + "/FILEPARSE"));
        assertThat(JsonPath.<List<Object>>read(call(get("/dataExchange/protocolDataPoint/getByTunnelId/" + f)), "$.data")).isEmpty();
        deleteTunnel(f, "FILEPARSE");
        deleteTunnel(c, "TCPCLIENTASMODBUSMASTER");
        deleteTunnel(b, "MODBUSTCPSLAVE");
        deleteTunnel(a, "MODBUSTCPSLAVE");
        // After the deletes none of the three names remain in the tunnel list.
        assertThat(JsonPath.<List<String>>read(call(get("/TunnelInfo/getAllTunnel")), "$.data[*].tunnelName")).doesNotContain("exchange-a", "exchange-b", "exchange-c");
    }

    @Test
    void gatherLosingItsSenderIsLoggedAsDisconnectedUntilItReconnects() throws Exception {
        // The sender listens on 20913, and the gather reading its 7 with status 1 sets up the
        // connected state before the cut.
        String s = tunnel("{\"tunnelType\":\"MODBUSTCPSLAVE\",\"tunnelName\":\"exchange-d-s\",\"selfPort\":20913}");
        int sp = senderPoint(s, 1, "PM_AB", 1.0);
        call(get("/refreshContainer/allSenderTunnelDataPoint"));
        call(get("/dataExchange/senderProtocolDataPoint/setValueByManual/" + sp + "/7"));
        String g = tunnel("{\"tunnelType\":\"MODBUSTCPMASTER\",\"tunnelName\":\"exchange-d-g\",\"remoteIp\":\"127.0.0.1\",\"remotePort\":20913}");
        int gp = gatherPoint(g, 0, "PM_AB", 0, attribute("POWERSTATION", 0, "openCapacity"), 1.0);
        call(get("/refreshContainer/allGatherTunnelDataPoint"));
        awaitValues(Map.of(gp, "7"));
        await(() -> "1".equals(channel("dataexchangeMap", g)));

        // Removing the sender breaks the gather's link, which must leave exactly one open outage
        // log and set the status to 0.
        deleteTunnel(s, "MODBUSTCPSLAVE");
        await(() -> openOutages(g).size() == 1);
        assertThat(channel("dataexchangeMap", g)).isEqualTo("0");
        // A new sender on the same port lets the gather reconnect; the outage then gets a
        // reconnect time no earlier than its disconnect time.
        String s2 = tunnel("{\"tunnelType\":\"MODBUSTCPSLAVE\",\"tunnelName\":\"exchange-d-s2\",\"selfPort\":20913}");
        await(() -> openOutages(g).isEmpty());
        assertThat(disconLogs.findAll()).anyMatch(l -> g.equals(l.getChannelId()) && l.getReconnectTime() >= l.getDisconnectTime());
        deleteTunnel(g, "MODBUSTCPMASTER");
        deleteTunnel(s2, "MODBUSTCPSLAVE");
    }

    @Test
    void statisticsKeepTheDaysMaximumMinimumAndAverage() throws Exception {
        call(post("/weatherStationInfo"), "{\"name\":\"ws-exchange\"}");
        int ws = JsonPath.<List<Integer>>read(call(get("/weatherStationInfo")), "$.data[?(@.name=='ws-exchange')].id").get(0);
        int attr = attribute("WEATHERSTATION", 1, "globalR");
        // A point on tunnel id none receives its values straight from the container puts below
        // rather than by gathering.
        int point = gatherPoint("none", 0, "ABCD", ws, attr, 1.0);
        statistics.init();
        ProtocolDataContainer.getInstance().putNumber(point, new BigDecimal("800"));
        // Updates with 800 and then 600 give a maximum of 800 and a minimum of 600; the count is
        // only checked as at least 2, because scheduled runs may add readings.
        statistics.updateAndSaveData();
        ProtocolDataContainer.getInstance().putNumber(point, new BigDecimal("600"));
        statistics.updateAndSaveData();
        EnvironmentalData day = environmentalData.findAll().stream()
                .filter(e -> Objects.equals(e.getEquipmentId(), ws) && e.getEquipmentAttribute() != null
                        && Objects.equals(e.getEquipmentAttribute().getId(), attr)).findFirst().orElseThrow();
        assertThat(day.getMaxValue()).isEqualByComparingTo("800");
        assertThat(day.getMinValue()).isEqualByComparingTo("600");
        assertThat(day.getStatisticalDataNum()).isGreaterThanOrEqualTo(2);
        assertThat(day.getAvgValue()).isBetween(new BigDecimal("600"), new BigDecimal("800"));

        // a new day whose first reading is the no-data value -99 is saved without the day before's average
        int direct = gatherPoint("none", 1, "ABCD", ws, attribute("WEATHERSTATION", 1, "directR"), 1.0);
        // A calculator built for this one point, so its day can be reset by hand.
        StatisticalDataCalculator calculator = new StatisticalDataCalculator(points.getDataPointById(direct));
        ProtocolDataContainer.getInstance().putNumber(direct, new BigDecimal("700"));
        calculator.updateData();
        // reset starts a new day, so the 700 taken before it must not carry into the saved row.
        calculator.reset();
        // -99 is the no-data value: it is not counted, leaving a count of 0 and a null average.
        ProtocolDataContainer.getInstance().putNumber(direct, BigDecimal.valueOf(-99));
        calculator.updateData();
        calculator.saveData();
        // The row is looked up by the calculator's own equipment type, attribute and date.
        EnvironmentalData newDay = environmentalData.queryByTimeAndAttr(calculator.getEquipmentType(), ws, calculator.getEquipmentAttribute(),
                calculator.getDate().toDate()).get(0);
        assertThat(newDay.getStatisticalDataNum()).isZero();
        assertThat(newDay.getAvgValue()).isNull();
    }

    @Test
    void statusDataIsSavedEveryMinuteAndLiveDataIsPushed() throws Exception {
        // Collects the fixed-rate tasks every 60000 ms whose method is declared in
        // SaveEquipmentStatusData; the set must hold exactly these five names.
        Set<String> saves = scheduledTasks.getScheduledTasks().stream()
                .filter(t -> t.getTask() instanceof FixedRateTask && ((FixedRateTask) t.getTask()).getInterval() == 60000
                        && t.getTask().getRunnable() instanceof ScheduledMethodRunnable
                        && ((ScheduledMethodRunnable) t.getTask().getRunnable()).getMethod().getDeclaringClass() == SaveEquipmentStatusData.class)
                .map(t -> ((ScheduledMethodRunnable) t.getTask().getRunnable()).getMethod().getName()).collect(Collectors.toSet());
        assertThat(saves).containsExactlyInAnyOrder("saveStationData", "saveWeatherStationData", "saveWindTowerData",
                "saveWindTurbineData", "saveInverterData");

        Map<String, Object> pushed = new ConcurrentHashMap<>();
        // Keeps the latest payload per destination; the map is concurrent because the handler runs
        // on whichever thread sends the message.
        MessageHandler handler = m -> pushed.put(String.valueOf(SimpMessageHeaderAccessor.getDestination(m.getHeaders())), m.getPayload());
        brokerChannel.subscribe(handler);
        try {
            // Waits up to 40 s, longer than the default 25, for both pushes; unsubscribing in
            // finally keeps the handler from outliving the test.
            await(() -> pushed.containsKey("/data/gatherData") && pushed.containsKey("/tunnel/tunnelStatus"), 40);
        } finally {
            brokerChannel.unsubscribe(handler);
        }
        Object data = pushed.get("/data/gatherData");
        // The payload may arrive as bytes or as an object, so both are turned into text before
        // checking for the yc key.
        assertThat(data instanceof byte[] ? new String((byte[]) data) : String.valueOf(data)).contains("\"yc\"");
    }

    /**
     * Any exception counts as not met, so a refused connection or a missing JSON path means
     * polling goes on.
     */
    private static boolean met(Callable<Boolean> condition) {
        try {
            return condition.call();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * json is optional: with no argument the request has no body or content type, as for the
     * attribute list.
     */
    private String call(MockHttpServletRequestBuilder request, String... json) throws Exception {
        request.header("Authorization", auth);
        if (json.length > 0) {
            request.contentType("application/json").content(json[0]);
        }
        return mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    private String tunnel(String json) throws Exception {
        // Tunnel ids come back as strings in $.data.id.
        return JsonPath.read(call(post("/TunnelInfo"), json), "$.data.id");
    }

    private void deleteTunnel(String id, String type) throws Exception {
        call(delete("/TunnelInfo/" + id + "/" + type));
    }

    private int senderPoint(String tunnel, int no, String type, double magnification) throws Exception {
        // Saves a sender point sourced from gather point 0 and returns its new id.
        return JsonPath.read(call(post("/dataExchange/senderProtocolDataPoint/saveDataPoint"), "{\"dataSource\":\"GATHER\",\"tunnelId\":\""
                + tunnel + "\",\"gatherPoint\":0,\"protocolPointNo\":" + no + ",\"protocolPointType\":\"" + type + "\",\"magnification\":" + magnification + "}"), "$.data.id");
    }

    private int gatherPoint(String tunnel, int no, String type, int equipment, int attribute, double magnification) throws Exception {
        // Saves a gather point on the given tunnel; equipment 0 is used for station-level points.
        return JsonPath.read(call(post("/dataExchange/protocolDataPoint/saveDataPoint"), "{\"dataSource\":\"GATHER\",\"tunnelId\":\"" + tunnel
                + "\",\"protocolPointNo\":" + no + ",\"protocolPointType\":\"" + type + "\",\"equipmentId\":" + equipment
                + ",\"equipmentAttribute\":{\"id\":" + attribute + "},\"magnification\":" + magnification + "}"), "$.data.id");
    }

    /** The id of the equipment attribute, entered over /dataExchange when it is missing. */
    private int attribute(String type, int code, String field) throws Exception {
        // The filter matches fieldName and the equipment type's code, while the post below names
        // the type instead; the list is read again afterwards to get the new id.
        String path = "$.data[?(@.fieldName=='" + field + "' && @.equipmentType.code==" + code + ")].id";
        List<Integer> ids = JsonPath.read(call(get("/dataExchange/getAll")), path);
        if (ids.isEmpty()) {
            call(post("/dataExchange"), "{\"fieldName\":\"" + field + "\",\"explanation\":\"" + field + "\",\"equipmentType\":\"" + type + "\"}");
            ids = JsonPath.read(call(get("/dataExchange/getAll")), path);
        }
        // If the post added nothing, get(0) fails the test.
        return ids.get(0);
    }

    /** "1" when /consoleOpenInterface/getChannelStatus shows the tunnel running properly. */
    private String channel(String map, String id) throws Exception {
        // The tunnel id goes in bracket notation, so the lookup is by the id as a map key.
        return JsonPath.read(call(get("/consoleOpenInterface/getChannelStatus")), "$." + map + "['" + id + "']");
    }

    private List<ChannelDisconLog> openOutages(String tunnel) {
        // A log with no reconnect time is an outage still open.
        return disconLogs.findAll().stream().filter(l -> tunnel.equals(l.getChannelId()) && l.getReconnectTime() == null).collect(Collectors.toList());
    }

    /** Waits until /protocolDataContainer shows each point's value. */
    private void awaitValues(Map<Integer, String> values) throws Exception {
        await(() -> {
            Map<String, Object> data = JsonPath.read(call(get("/protocolDataContainer")), "$.data");
            // Every point must be present and equal by compareTo; a partial match keeps the poll
            // going.
            return values.entrySet().stream().allMatch(e -> data.containsKey(String.valueOf(e.getKey()))
                    && new BigDecimal(String.valueOf(data.get(String.valueOf(e.getKey())))).compareTo(new BigDecimal(e.getValue())) == 0);
        });
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // The default wait is 25 s.
        await(condition, 25);
    }

    private static void await(Callable<Boolean> condition, int seconds) throws Exception {
        // The deadline is checked each round, 500 ms apart, so a condition that never holds fails
        // with the number of seconds in the message.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!met(condition)) {
            assertThat(System.currentTimeMillis()).as("condition not met within %d s", seconds).isLessThan(end);
            Thread.sleep(500);
        }
    }
}

/*
 * Spring integration tests for station status and curtailment, weather station, wind tower,
 * turbine and inverter endpoints. Each seeds rows on DAY, sometimes also on the following day,
 * through the support helpers, then checks JSON fields, page counts, series lengths and CSV
 * exports. A CSV of 97 lines is a header plus one row for each of 96 records. The test that
 * switches display parameters on resets them in finally.
 */
package com.evravex.ipfcst;

import static com.evravex.ipfcst.common.data.constant.enums.ElectricFieldTypeEnum.*;
import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;

import cn.hutool.core.date.DateUtil;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.entity.*;
import com.jayway.jsonpath.DocumentContext;
import org.junit.jupiter.api.Test;

/** Power status and curtailment, weather station, wind tower, turbines and inverters. */
class StatusDataTest extends ReportTestSupport {

    @Test
    void powerStatusCurtailmentAndExport() throws Exception {
        station(E1);
        // Sets DISPLAY_KY_LL to 0 explicitly so this test's results do not depend on a value left
        // by another test.
        parameter("DISPLAY_KY_LL", "0");
        clear(PowerStationStatusData.class, PowerStationStatusDataOne.class);
        // Ninety-six Q-spaced records with actual 10 + i and available 15 + i; the second table
        // gets a flat 30 actual against 33 available.
        save(96, i -> set(new PowerStationStatusData(), "time", at(DAY + i * Q), "realValue", 10 + i, "ableValue", 15 + i,
                "openCapacity", 90, "offSiteObstructed", 2, "isRationingByManualControl", 0, "isRationingByAutoControl", false));
        save(96, i -> set(new PowerStationStatusDataOne(), "time", at(DAY + i * Q), "realValue", 30, "ableValue", 33,
                "isRationingByManualControl", 0, "isRationingByAutoControl", false));

        // The series has 288 entries for 96 records; record i = 1, actual 11, sits at index 3.
        assertThat(list("/powerStationStatus" + R, ".realValueDatas")).hasSize(288).element(3).isEqualTo(11.0);
        // curtailment rate = (available - actual) / actual
        assertThat(data("/powerStationStatus" + R + "/1/10?sortOrder=asc", ".content[1].abandonmentRates")).isEqualTo(0.45);
        // Worked: record i = 1 sorted ascending gives (16 − 11) / 11 ≈ 0.4545, shown as 0.45; the
        // first balkPower row gives (15 − 10) / 10 = 0.5.
        assertThat(map("/balkPower" + R, "[0]")).containsEntry("abandonmentRate", 0.5).containsEntry("offSiteObstructed", 2.0);
        // The second table's rate is (33 − 30) / 30 = 0.1.
        assertThat(data("/balkPowerOne" + R, "[0].abandonmentRate")).isEqualTo(0.1);
        assertThat(data("/powerStationStatusOne" + R, ".realValueDatas[3]")).isEqualTo(30.0);
        // Each row starts with its time, actual 11.00 and open capacity 90.00 for record i = 1,
        // every value with two decimals.
        assertThat(csv("/export/powerStationStatus" + R)).hasSize(97).anyMatch(l -> l.startsWith("2023-04-01 00:15:00,11.00,90.00,"));
        assertThat(csv("/export/powerStationStatusOne" + R)).hasSize(97);
        // A window after END finds no rows and returns an empty list.
        assertThat(list("/balkPower" + range(END + 1000, END + 86400000L), "")).isEmpty();
    }

    @Test
    void curtailmentOfAMissingReadingWithBothDisplays() throws Exception {
        station(E1);
        parameter("DISPLAY_KY_LL", "1");
        parameter("DISPLAY_JT", "1");
        // Both display flags are turned on and reset to 0 in finally, so a failed assertion cannot
        // leave them on for other tests.
        try {
            clear(PowerStationStatusData.class, PowerStationStatusDataOne.class);
            // One row at DAY in each table with available -99, the missing reading of the test
            // name.
            save(set(new PowerStationStatusData(), "time", at(DAY), "realValue", 10, "ableValue", -99, "isRationingByManualControl", 0, "isRationingByAutoControl", false));
            save(set(new PowerStationStatusDataOne(), "time", at(DAY), "realValue", 10, "ableValue", -99, "isRationingByManualControl", 0, "isRationingByAutoControl", false));

            assertThat(list("/powerStationStatus" + R, ".ableValueDatas")).hasSize(288);
            assertThat(list("/powerStationStatusOne" + R, ".ableValueDatas")).hasSize(288);
            // With the available reading missing, each curtailment rate comes out 0 instead of a
            // ratio built from -99.
            assertThat(data("/powerStationStatus" + R + "/1/10?sortOrder=asc", ".content[0].abandonmentRates")).isEqualTo(0);
            assertThat(data("/balkPower" + R, "[0].abandonmentRate")).isEqualTo(0);
            assertThat(data("/balkPowerOne" + R, "[0].abandonmentRate")).isEqualTo(0);
        } finally {
            parameter("DISPLAY_KY_LL", "0");
            parameter("DISPLAY_JT", "0");
        }
    }

    @Test
    void weatherStatisticsLeaveOutAMissingReading() throws Exception {
        station(E1);
        clear(WeatherStationInfo.class, WeatherStationStatusData.class);
        int no = save(set(new WeatherStationInfo(), "name", "WS1")).getId();
        // Readings 100, -99 and 102; the -99 at i = 1 is left out, so the minimum is 100 and the
        // average (100 + 102) / 2 = 101.
        save(3, i -> set(new WeatherStationStatusData(), "equipmentNo", no, "time", at(DAY + i * Q), "globalR", i == 1 ? -99 : 100 + i));
        assertThat(map("/weatherData" + R + "/" + no + "/day/总辐射", "[0]")).containsEntry("minValue", 100.0).containsEntry("avgValue", 101.0);
    }

    @Test
    void weatherStationViewsStatisticsAndExport() throws Exception {
        station(E1);
        clear(WeatherStationInfo.class, WeatherStationStatusData.class);
        int no = save(set(new WeatherStationInfo(), "name", "WS1")).getId();
        // global radiation 100..195 on the day, 500 on four points of the next
        save(96, i -> set(new WeatherStationStatusData(), "equipmentNo", no, "time", at(DAY + i * Q), "globalR", 100 + i));
        // Four readings of 500 start one second after END, on the following day.
        save(4, i -> set(new WeatherStationStatusData(), "equipmentNo", no, "time", at(END + 1000 + i * Q), "globalR", 500));

        assertThat(data("/weatherStationInfos", "[0].name")).isEqualTo("WS1");
        assertThat(list("/weatherStationStatusData" + R + "/" + no, ".times")).hasSize(288);
        // Sorted by time descending, the first row is the last record, 195.
        assertThat(data("/weatherStationStatusData" + R + "/1/10/" + no + "?sortOrder=desc", ".content[0].globalR")).isEqualTo(195.0);
        // With a 2Q interval the count is 96 / 2 = 48.
        assertThat(data("/weatherStationStatusData" + R + "/" + no + "/" + 2 * Q + "?sortOrder=asc", ".count")).isEqualTo(48);
        String two = range(DAY, END + 86400000L) + "/" + no;
        // Day statistics: max 195, min 100, average (100 + 195) / 2 = 147.5 for the evenly spaced
        // run.
        assertThat(map("/weatherData" + two + "/day/总辐射", "[0]"))
                .containsEntry("time", "20230401").containsEntry("maxValue", 195.0).containsEntry("minValue", 100.0).containsEntry("avgValue", 147.5);
        // Month statistics over both days: 96 × 147.5 = 14160 plus 4 × 500 = 2000, so 16160 / 100
        // = 161.6, and the maximum becomes 500.
        assertThat(map("/weatherData" + two + "/month/总辐射", "[0]")).containsEntry("maxValue", 500.0).containsEntry("avgValue", 161.6);
        assertThat(csv("/export/weatherStationStatusData" + R + "/" + no + "/" + Q + "?sortOrder=asc")).hasSize(97)
                .anyMatch(l -> l.startsWith("2023-04-01 00:15:00,101.00,"));
        // A window before DAY counts zero rows.
        assertThat(data("/weatherStationStatusData" + range(0, DAY - 1000) + "/1/10/" + no + "?sortOrder=asc", ".count")).isEqualTo(0);
    }

    @Test
    void windTowerViewsStatisticsAndExport() throws Exception {
        station(E2);
        clear(WindTowerInfo.class, WindTowerStatusData.class, ProtocolGatherDataPoint.class, EquipmentAttribute.class);
        int no = save(set(new WindTowerInfo(), "name", "WT1")).getId();
        // Hub-height speed cycles 4, 5, 6, 7 by i % 4; wsInst10 is 3 for the first 48 records and
        // 5 for the rest.
        save(96, i -> set(new WindTowerStatusData(), "equipmentNo", no, "time", at(DAY + i * Q), "wsInstHubHeight", 4 + i % 4, "wsInst10", i < 48 ? 3 : 5));
        EquipmentAttribute hub = save(set(new EquipmentAttribute(), "fieldName", "wsInstHubHeight", "equipmentType", EquipmentTypeEnum.WINDTOWER));
        // Only the hub-height attribute gets a gather point, so the table head lists that field
        // alone.
        save(set(new ProtocolGatherDataPoint(), "equipmentId", no, "equipmentAttribute", hub));

        assertThat(data("/windTowerInfos", "[0].name")).isEqualTo("WT1");
        DocumentContext page = json("/windTowerStatusData" + R + "/1/10/" + no + "?sortOrder=asc");
        assertThat(page.read("$.data.tableHead", List.class)).containsExactly("wsInstHubHeight");
        assertThat(page.read("$.data.content[1].wsInstHubHeight", Double.class)).isEqualTo(5.0);
        // Record i = 1 (4 + 1 = 5) sits at index 3 of the series, the same placement as in the
        // power status series.
        assertThat(data("/windTowerStatusData" + R + "/" + no, ".ws.wsInstHubHeight[3]")).isEqualTo(5.0);
        // For path segment 10 the day's statistics follow wsInst10: max 5, min 3, average (48 × 3
        // + 48 × 5) / 96 = 4.
        assertThat(map("/queryAnemometerSpeed" + R + "/" + no + "/day/10", "[0]"))
                .containsEntry("maxValue", 5.0).containsEntry("minValue", 3.0).containsEntry("avgValue", 4.0);
        assertThat(map("/EquipmentAttribute/findWindtower", "")).isNotNull();
        // The CSV keeps the time's ".0" fraction and holds the row for record i = 1 with 5.00.
        assertThat(csv("/export/windTowerStatusData" + R + "/" + no + "/" + Q + "?sortOrder=asc")).hasSize(97).contains("2023-04-01 00:15:00.0,1,5.00,");
    }

    @Test
    void turbineAndInverterPagesAndExports() throws Exception {
        station(E2);
        clear(WindTurbineInfo.class, WindTurbineStatusData.class, InverterInfo.class, InverterStatusData.class);
        int fj = save(set(new WindTurbineInfo(), "name", "FJ1")).getId();
        int nb = save(set(new InverterInfo(), "name", "NB1")).getId();
        save(96, i -> set(new WindTurbineStatusData(), "equipmentNo", fj, "time", at(DAY + i * Q), "activePower", i));
        // Turbine power is i and inverter power 2i, so the latest record on DAY carries 95 and
        // 190.
        save(96, i -> set(new InverterStatusData(), "equipmentNo", nb, "time", at(DAY + i * Q), "activePower", 2 * i));
        // twelve of each on the next day
        save(12, i -> set(new WindTurbineStatusData(), "equipmentNo", fj, "time", at(END + 1000 + i * Q), "activePower", 500 + i));
        save(12, i -> set(new InverterStatusData(), "equipmentNo", nb, "time", at(END + 1000 + i * Q), "activePower", 600 + i));

        assertThat(data("/windTurbineInfos", "[0].name")).isEqualTo("FJ1");
        assertThat(data("/inverterInfos", "[0].name")).isEqualTo("NB1");
        String sort = "?timeSortOrder=desc&noSortOrder=asc";
        // Time descending, then number ascending, puts the latest record first.
        assertThat(data("/windTurbineStatusData" + R + "/1/10/" + fj + sort, ".content[0].activePower")).isEqualTo(95.0);
        // Without an equipment id the page counts all rows on DAY, 96.
        assertThat(data("/windTurbineStatusData" + R + "/1/10" + sort, ".count")).isEqualTo(96);
        assertThat(data("/inverterStatusData" + R + "/1/10/" + nb + sort, ".content[0].activePower")).isEqualTo(190.0);
        assertThat(data("/inverterStatusData" + R + "/1/10" + sort, ".count")).isEqualTo(96);
        // a range over both days: all their rows, the next day's last first and dated as stored
        String two = range(DAY, END + 86400000L);
        for (String page : new String[] {"/windTurbineStatusData" + two + "/1/10", "/windTurbineStatusData" + two + "/1/10/" + fj,
                "/inverterStatusData" + two + "/1/10", "/inverterStatusData" + two + "/1/10/" + nb}) {
            // Both days give 96 + 12 = 108 rows, and the first row is the twelfth next-day record
            // at END + 1000 + 11Q.
            assertThat(data(page + sort, ".count")).isEqualTo(108);
            assertThat(DateUtil.parse((String) data(page + sort, ".content[0].time")).getTime()).isEqualTo(END + 1000 + 11 * Q);
        }
        assertThat(csv("/export/windTurbineStatusData" + R + "/" + fj)).hasSize(97).anyMatch(l -> l.startsWith("2023-04-01 00:15:00,FJ1,1.00,"));
        assertThat(csv("/export/inverterStatusData" + R + "/" + nb)).hasSize(97).anyMatch(l -> l.startsWith("2023-04-01 00:15:00,NB1,2.00,"));
        // With no rows before DAY only the header line remains.
        assertThat(csv("/export/inverterStatusData" + range(0, DAY - 1000) + "/" + nb)).hasSize(1);
    }
}

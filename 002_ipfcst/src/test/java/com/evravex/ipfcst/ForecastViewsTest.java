/*
 * Checks the forecast and NWP views, their paged tables and exports, and the year-ahead forecast
 * over the fixed day DAY. The quarter-hour rows hold values that are simple functions of the slot
 * index, so each expected number can be worked out by hand. Most tests set the station type, clear
 * the tables they read and store a day of rows before calling the views through the support
 * helpers. Several tests pin edge cases: status series with a missing slot, NWP day means that
 * skip -99, negative temperatures, and a year-ahead job run twice.
 */
package com.evravex.ipfcst;

import static com.evravex.ipfcst.common.data.constant.enums.ElectricFieldTypeEnum.*;
import static org.assertj.core.api.Assertions.assertThat;

import java.util.Date;

import com.evravex.ipfcst.common.data.entity.*;
import com.evravex.ipfcst.service.ForecastPowerThroughoutTheYearService;
import com.jayway.jsonpath.DocumentContext;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import java.util.List;

/** Forecast views, their history and exports, and the year-ahead forecast. */
class ForecastViewsTest extends ReportTestSupport {

    /**
     * Generation date of the stored one-day-ahead rows: midnight of the day before DAY.
     */
    static final Date GEN = at(DAY - 86400000L);

    /**
     * Called directly to run the monthly year-ahead job without waiting for its schedule.
     */
    @Autowired ForecastPowerThroughoutTheYearService yearService;

    @Test
    void shortTermViewsEnergyExportAndYearAhead() throws Exception {
        station(E1);
        clear(ForecastPowerShortTerm.class, ForecastPowerShortTermOne.class, Nwp.class, ForecastPowerThroughoutTheYear.class);
        // 4, 8, ... 384 MW, so that each point times 0.025 is exact
        save(96, i -> set(new ForecastPowerShortTerm(), "forecastTime", DAY + i * Q, "fpValue", 4 * (i + 1), "genDate", GEN));
        // ShortTermOne values equal the slot index, so slot 5 reads 5.0.
        save(96, i -> set(new ForecastPowerShortTermOne(), "forecastTime", DAY + i * Q, "fpValue", i));
        save(96, i -> set(new Nwp(), "preTime", DAY + i * Q, "swr", 400));

        // Slot 5 holds 4 * 6 = 24.
        assertThat(list("/forecastPowerShortTerm" + R, ".datas")).hasSize(96).element(5).isEqualTo(24.0);
        assertThat(data("/forecastPowerShortTermOne" + R, ".datas[5]")).isEqualTo(5.0);
        // Page 2 of 10, newest first, starts at index 10 from the top: 384 - 4 * 10 = 344.
        DocumentContext page = json("/forecastPowerShortTerm" + R + "/2/10?sortOrder=desc");
        assertThat(page.read("$.data.count", Integer.class)).isEqualTo(96);
        assertThat(page.read("$.data.content[0].fpValue", Double.class)).isEqualTo(344.0);
        // no sortOrder: the default order, newest first
        assertThat(data("/forecastPowerShortTerm" + R + "/1/10", ".content[0].fpValue")).isEqualTo(384.0);
        // day energy = sum of points * 0.025; NWP energy = sum of swr * 900 s / 10^6
        DocumentContext energy = json("/forecastPowerShortTerm/getElectricEnergyTotal/" + DAY);
        // The points 4 to 384 in steps of 4 sum to 4 * 96 * 97 / 2 = 18624, and 18624 * 0.025
        // gives 465.600; day2 has no rows and reads 0.
        assertThat(energy.read("$.data.mapDay.day1", String.class)).isEqualTo("465.600");
        assertThat(energy.read("$.data.mapDay.day2", String.class)).isEqualTo("0");
        // 400 * 96 * 900 / 10^6 = 34.56.
        assertThat(energy.read("$.data.nwpDay.nwpKey1", String.class)).isEqualTo("34.56");
        // 97 lines are a header and 96 rows; slot 1 (00:15) holds 8.
        assertThat(csv("/exportFile/exportForecastPowerShortTerm" + R)).hasSize(97).contains("Test station,2023-04-01 00:15:00,8.0");

        // year ahead: the first month is the week's energy * 4.4 and the mean NWP; twelve drawn months follow
        DocumentContext yearView = json("/getThroughoutTheYearList/" + DAY);
        // Only DAY has rows in that week, so 465.6 * 4.4 = 2048.64.
        assertThat(yearView.read("$.data.mapData.data0", String.class)).isEqualTo("2048.64");
        assertThat(yearView.read("$.data.nwpDay.nwpKey0", String.class)).isEqualTo("400.00");
        // The view also stores thirteen rows, each tagged with its start month 2023,4.
        assertThat(repo(ForecastPowerThroughoutTheYear.class).findAll()).hasSize(13).allMatch(r -> r.getYearMonth().equals("2023,4"));

        // Thirty days on, in May, there are no rows: every slot is null and the table counts 0.
        long other = DAY + 30 * 86400000L;
        assertThat(list("/forecastPowerShortTerm" + range(other, other + 86399000L), ".datas")).containsOnlyNulls();
        assertThat(data("/forecastPowerShortTerm" + range(other, other + 86399000L) + "/1/10?sortOrder=asc", ".count")).isEqualTo(0);
    }

    @Test
    void monthlyYearAheadCronReplacesThisMonthsRows() throws Exception {
        station(E2);
        clear(ForecastPowerThroughoutTheYear.class);
        long before = System.currentTimeMillis();
        // Run twice, yet thirteen rows remain and all were written after before, so the second run
        // replaces the month's rows instead of adding thirteen more.
        yearService.ForecastPowerThroughoutTheYearCron();
        yearService.ForecastPowerThroughoutTheYearCron();
        assertThat(repo(ForecastPowerThroughoutTheYear.class).findAll()).hasSize(13).allMatch(r -> r.getForecastTime() >= before);
    }

    @Test
    void historyAndUltraShortTermViews() throws Exception {
        station(E1);
        clear(ForecastPowerShortTermHis.class, ForecastPowerUltraShortTerm.class, ForecastPowerUltraShortTermHis.class, ForecastPowerUltraShortTermOneHis.class, PowerStationStatusData.class);
        // Rows made one day ahead hold i+3 and rows made two days ahead hold 50, so each view
        // picks its own horizon.
        save(96, i -> set(new ForecastPowerShortTermHis(), "forecastTime", DAY + i * Q, "ableValue", i + 3, "forecastHowLongAgo", 1, "genDate", GEN));
        save(96, i -> set(new ForecastPowerShortTermHis(), "forecastTime", DAY + i * Q, "ableValue", 50, "forecastHowLongAgo", 2, "genDate", at(DAY - 2 * 86400000L)));
        save(96, i -> set(new ForecastPowerUltraShortTerm(), "forecastTime", DAY + i * Q, "fpValue", i + 1));
        save(96, i -> set(new ForecastPowerUltraShortTermHis(), "forecastTime", DAY + i * Q, "ableValue", i + 2, "forecastHowLongAgo", 1));
        save(96, i -> set(new ForecastPowerUltraShortTermOneHis(), "forecastTime", DAY + i * Q, "ableValue", i + 7, "forecastHowLongAgo", 1));
        save(96, i -> set(new PowerStationStatusData(), "time", at(DAY + i * Q), "realValue", i, "ableValue", i + 5, "theoryValue", i + 10));

        // At slot 4, horizon 2 reads 50 and horizon 1 reads 4+3 = 7.
        assertThat(data("/forecastPowerShortTermHis" + R + "/2", ".datas[4]")).isEqualTo(50.0);
        assertThat(data("/forecastPowerShortTermHis" + R + "/1", ".datas[4]")).isEqualTo(7.0);
        // Selecting by generation date from GEN to just before DAY finds the horizon-1 rows,
        // sampled every Q; slot 4 again reads 7.
        assertThat(json("/findByGenDateBetween" + range(GEN.getTime(), DAY - 1000) + "/" + Q).read("$.data.datas[4]", Double.class)).isEqualTo(7.0);
        // Slot 4 is 01:00 of DAY with value 7.
        assertThat(csv("/exportForecastPowerShortTermHis/" + GEN.getTime())).hasSize(97).contains("2023-04-01 01:00:00,7.0,");

        DocumentContext ultra = json("/forecastPowerUltraShortTerm" + R);
        // Slot 4: forecast 4+1 = 5, real 4, and able 4+5 = 9 from the status rows.
        assertThat(ultra.read("$.data.datas[4]", Double.class)).isEqualTo(5.0);
        assertThat(ultra.read("$.data.realValueDatas[4]", Double.class)).isEqualTo(4.0);
        assertThat(ultra.read("$.data.ableValueDatas[4]", Double.class)).isEqualTo(9.0);
        assertThat(data("/forecastPowerUltraShortTerm" + R + "/1/10?sortOrder=asc", ".count")).isEqualTo(96);
        // The history and one-history tables give 4+2 = 6 and 4+7 = 11.
        assertThat(data("/forecastUltraPowerShortTermHis" + R + "/1", ".datas[4]")).isEqualTo(6.0);
        assertThat(data("/forecastUltraPowerShortTermOneHis" + R + "/1", ".datas[4]")).isEqualTo(11.0);
        // Theory at slot 4 is 4+10 = 14.
        assertThat(data("/findByForecastRealTimeUltraShortTerm16/" + DAY, ".theoryDatas[4]")).isEqualTo(14.0);
    }

    @Test
    void nwpViewsOfTheThreeSources() throws Exception {
        station(E1);
        clear(Nwp.class, NwpOne.class, NwpTwo.class);
        // The three sources start swr at 100, 200 and 300, so each view's source can be told
        // apart.
        save(96, i -> set(new Nwp(), "preTime", DAY + i * Q, "swr", 100 + i, "lwr", 9, "t", 3, "scTime", "12"));
        save(96, i -> set(new NwpOne(), "preTime", DAY + i * Q, "swr", 200 + i, "lwr", 9));
        save(96, i -> set(new NwpTwo(), "preTime", DAY + i * Q, "swr", 300 + i, "lwr", 9));

        assertThat(data("/nwp" + R, ".datas.swr[3]")).isEqualTo(103.0);
        assertThat(data("/nwpOne" + R, ".datas.swr[3]")).isEqualTo(203.0);
        // Newest first on page 1 is slot 95: 300+95 = 395.
        assertThat(data("/nwpTwo" + R + "/1/10?sortOrder=desc", ".content[0].swr")).isEqualTo(395.0);
        assertThat(data("/nwp" + R + "/1/10?sortOrder=asc", ".count")).isEqualTo(96);
        // The slot-1 row: time 00:15, scTime 12, and t with two decimals.
        assertThat(csv("/export/nwp" + R)).hasSize(97).anyMatch(l -> l.startsWith("2023-04-01 00:15:00,12,3.00,"));
        // the sixth column, 总辐射, holds the total radiation swr
        String[] sources = {"nwp", "nwpOne", "nwpTwo"};
        for (int k = 0; k < 3; k++) {
            // Index 2, after the header, is slot 1, so swr reads 101, 201 and 301 for the three
            // sources.
            assertThat(csv("/export/" + sources[k] + R)[2].split(",")[5]).isEqualTo((101 + 100 * k) + ".00");
        }
        // Only checked not to be 0.
        assertThat(data("/nwp/getNwpDay", "")).isNotEqualTo(0);
        // A day after END has no NwpOne rows and counts 0.
        assertThat(data("/nwpOne" + range(END + 1000, END + 86400000L) + "/1/10?sortOrder=asc", ".count")).isEqualTo(0);
    }

    @Test
    void ultraShortTermStatusSeriesKeepTheirSlotsAcrossAGap() throws Exception {
        station(E1);
        clear(ForecastPowerUltraShortTerm.class, PowerStationStatusData.class);
        // no status row at 00:00
        save(95, i -> set(new PowerStationStatusData(), "time", at(DAY + (i + 1) * Q), "realValue", i + 1, "ableValue", i + 6, "theoryValue", i + 11));
        DocumentContext ultra = json("/forecastPowerUltraShortTerm" + R);
        // Still 96 entries: the missing 00:00 slot keeps its place instead of shifting later
        // values forward.
        assertThat(ultra.read("$.data.realValueDatas", List.class)).hasSize(96);
        assertThat(ultra.read("$.data['realValueDatas','ableValueDatas','theoryValueDatas'][4]", List.class)).containsExactly(4.0, 9.0, 14.0);
    }

    @Test
    void yearAheadNwpIsTheStartMonthsMean() throws Exception {
        station(E1);
        clear(ForecastPowerShortTerm.class, Nwp.class, ForecastPowerThroughoutTheYear.class);
        save(96, i -> set(new Nwp(), "preTime", DAY + i * Q, "swr", 400));
        // A May day with swr 100 lies outside the April start month and must not lower the mean.
        save(96, i -> set(new Nwp(), "preTime", DAY + 30 * 86400000L + i * Q, "swr", 100));
        assertThat(data("/getThroughoutTheYearList/" + DAY, ".nwpDay.nwpKey0")).isEqualTo("400.00");
    }

    @Test
    void nwpDayMeansLeaveOutThePlaceholder() throws Exception {
        station(E1);
        clear(Nwp.class, NwpOne.class, NwpTwo.class);
        // swr every other quarter hour; the rest keep the entity's -99
        save(96, i -> set(new Nwp(), "preTime", DAY + i * Q, "swr", i % 2 == 0 ? 200 : -99));
        save(96, i -> set(new NwpOne(), "preTime", DAY + i * Q, "swr", i % 2 == 0 ? 200 : -99));
        save(96, i -> set(new NwpTwo(), "preTime", DAY + i * Q, "swr", i % 2 == 0 ? 200 : -99));
        for (String source : new String[] {"nwp", "nwpOne", "nwpTwo"}) {
            // The day's mean is 200, not (200 - 99) / 2 = 50.5, so the -99 slots are left out.
            assertThat(data("/" + source + R + "/1/10?sortOrder=asc", ".statistics[0].swr")).as(source).isEqualTo(200.0);
        }
    }

    @Test
    void nwpDayMeanOfAFrostyDay() throws Exception {
        station(E1);
        clear(Nwp.class, NwpOne.class, NwpTwo.class);
        save(4, i -> set(new Nwp(), "preTime", DAY + i * Q, "t", -3));
        save(4, i -> set(new NwpOne(), "preTime", DAY + i * Q, "t", -3));
        save(4, i -> set(new NwpTwo(), "preTime", DAY + i * Q, "t", -3));
        for (String source : new String[] {"nwp", "nwpOne", "nwpTwo"}) {
            // -3 is kept as a real reading: the mean of four -3 values is -3.0.
            assertThat(data("/" + source + R + "/1/10?sortOrder=asc", ".statistics[0].t")).isEqualTo(-3.0);
        }
    }
}

/*
 * Tests the report program's contrast queries and their CSV and workbook exports, the wind-tower
 * report, the QR codes, the integration comparison and the daily custom report, each over rows
 * saved for the day under test. Most tests set the station type, clear the tables they fill, save
 * quarter-hourly rows through the shared helpers, then check values in the JSON, CSV or workbook
 * answers. Each series is given its own offset from the slot index, so a checked value shows which
 * table an endpoint read. Chart exports go through exportAndDownloadOnce, which also checks that a
 * file can be downloaded only once.
 */
package com.evravex.ipfcst;

import static com.evravex.ipfcst.common.data.constant.enums.ElectricFieldTypeEnum.*;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.IoUtil;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.entity.*;
import com.evravex.ipfcst.common.data.entity.integration.InForecastPowerShortTermHis;
import com.evravex.ipfcst.cronJob.ReportForms;
import com.evravex.ipfcst.util.FileUtil;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** Contrasts and their exports, wind-tower report, QR codes, integration comparison, daily report. */
class ContrastTest extends ReportTestSupport {

    /** The given folder the chart-image exports write to and are downloaded from. */
    static final Path FORMS = Paths.get("/home/appuser/ipfcstV3/reportForm");
    /**
     * A base64 image data URL posted as the chart picture of each chart export; the workbook is
     * expected to carry it as its one picture.
     */
    static final String PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    /**
     * The daily report job, called directly in the custom-report test.
     */
    @Autowired ReportForms reportForms;

    /** A PV day: power, forecasts by lead, NWP and one weather station; returns the station's number. */
    private int radiationDay(long day) {
        station(E1);
        // Clears every table this day fills, and the display settings, so counts and values come
        // only from the rows below.
        clear(ForecastPowerShortTermHis.class, ForecastPowerUltraShortTermHis.class, ForecastPowerShortTerm.class, ForecastPowerShortTermOne.class,
                ForecastPowerShortTermTwo.class, ForecastPowerUltraShortTerm.class, PowerStationStatusData.class, WeatherStationInfo.class,
                WeatherStationStatusData.class, Nwp.class, NwpOne.class, NwpHis.class, DisplayConfig.class);
        int no = save(set(new WeatherStationInfo(), "name", "WS1")).getId();
        // 96 quarter-hour slots; at slot i real is i, available i + 1 and theory i + 2, so slot 4
        // (01:00) has real 4.
        save(96, i -> set(new PowerStationStatusData(), "time", at(day + i * Q), "realValue", i, "ableValue", i + 1, "theoryValue", i + 2));
        // Short-term history is i + 1 with lead 2 and ultra-short-term history i + 2, so slot 4
        // reads dq 5 and cdq 6.
        save(96, i -> set(new ForecastPowerShortTermHis(), "forecastTime", day + i * Q, "ableValue", i + 1, "forecastHowLongAgo", 2));
        save(96, i -> set(new ForecastPowerUltraShortTermHis(), "forecastTime", day + i * Q, "ableValue", i + 2, "forecastHowLongAgo", 1, "CoefficientValue", 1, "DifferenceValue", 0));
        // Live forecasts are offset from i by 3 through 6: short term, short term one, short term
        // two and ultra short term; slot 4 gives 7, 8, 9 and 10.
        save(96, i -> set(new ForecastPowerShortTerm(), "forecastTime", day + i * Q, "fpValue", i + 3));
        save(96, i -> set(new ForecastPowerShortTermOne(), "forecastTime", day + i * Q, "fpValue", i + 4));
        save(96, i -> set(new ForecastPowerShortTermTwo(), "forecastTime", day + i * Q, "fpValue", i + 5));
        save(96, i -> set(new ForecastPowerUltraShortTerm(), "forecastTime", day + i * Q, "fpValue", i + 6));
        // Weather readings are 100 + i, so slot 4 has global radiation 104.
        save(96, i -> set(new WeatherStationStatusData(), "equipmentNo", no, "time", at(day + i * Q), "globalR", 100 + i));
        // The three NWP tables carry swr 300, 500 and 700, so the swr value in an answer shows
        // which table it came from.
        save(96, i -> set(new Nwp(), "preTime", day + i * Q, "swr", 300));
        save(96, i -> set(new NwpOne(), "preTime", day + i * Q, "swr", 500));
        save(96, i -> set(new NwpHis(), "preTime", day + i * Q, "swr", 700, "forecastHowLongAgo", 1));
        return no;
    }

    /** Posts a chart-image export, downloads the file it names once, and returns the workbook. */
    private HSSFWorkbook exportAndDownloadOnce(String url, String... params) throws Exception {
        Files.createDirectories(FORMS);
        // DAY and END from the shared support give the range; the image goes in as the base64
        // parameter.
        MockHttpServletRequestBuilder request = post(url).param("base64", PNG).param("startTime", "" + DAY).param("endTime", "" + END);
        // Extra parameters are name/value pairs, so params must have even length or params[i + 1]
        // goes out of bounds.
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        // The export answers with the stored file's name in its data field.
        String name = JsonPath.read(call(request).getContentAsString(), "$.data");
        byte[] xls = call(post("/downLoadFile").param("path", FORMS.toString()).param("name", name)).getContentAsByteArray();
        // The file is expected to be gone from the folder once it has been downloaded.
        assertThat(FORMS.resolve(name)).doesNotExist();
        // A second download of the same name returns an empty body.
        assertThat(call(post("/downLoadFile").param("path", FORMS.toString()).param("name", name)).getContentAsByteArray()).isEmpty();
        return new HSSFWorkbook(new ByteArrayInputStream(xls));
    }

    @Test
    void comprehensiveAndRealTimeContrastsWithExports() throws Exception {
        int no = radiationDay(DAY);
        // These display settings choose the columns each contrast shows; hiddenCode is a lone
        // comma.
        save(set(new DisplayConfig(), "displayCode", "weatherStationInfos", "showCode", "realValue,dq,cdq,globalR,swr", "hiddenCode", ","));
        save(set(new DisplayConfig(), "displayCode", "rtWeatherStationInfos", "showCode", "realValue,rDq,rCdq,globalR,swr", "hiddenCode", ","));
        save(set(new DisplayConfig(), "displayCode", "rtWindTowerInfos", "showCode", "realValue,rDq", "hiddenCode", ","));
        String path = R + "/" + no + "/E1/2/1/1/" + Q;

        DocumentContext history = json("/comprehensiveContrast" + path);
        // Row 4 is 01:00: real 4, short-term history 5 and ultra-short-term history 6.
        assertThat(history.read("$.data.tableResult[4]", Map.class)).containsEntry("realValue", 4.0).containsEntry("dq", 5.0).containsEntry("cdq", 6.0);
        // swr 500 shows this contrast read NwpOne.
        assertThat(history.read("$.data.resultList[4]", Map.class)).containsEntry("globalR", 104.0).containsEntry("swr", 500.0);
        // 97 lines are the header and 96 quarter-hour rows.
        assertThat(csv("/comprehensiveContrastExport" + path)).hasSize(97).anyMatch(l -> l.startsWith("2023-04-01 01:00:00,4.0,5.0,6.0,"));
        DocumentContext realTime = json("/realTimeComprehensiveContrast" + R + "/" + no + "/E1/" + Q);
        // Real-time short term 7 is the short-term table (4 + 3) and 10 the ultra-short-term table
        // (4 + 6); swr 300 comes from Nwp.
        assertThat(realTime.read("$.data.tableResult[4]", Map.class)).containsEntry("rDq", 7.0).containsEntry("rCdq", 10.0);
        assertThat(realTime.read("$.data.resultList[4].swr", Double.class)).isEqualTo(300.0);
        assertThat(csv("/realTimeComprehensiveContrastExport" + R + "/" + no + "/E1/" + Q)).hasSize(97);
        // Contrast One reads short term one: 4 + 4 = 8.
        assertThat(data("/realTimeComprehensiveContrastOne" + R + "/" + Q, ".tableResult[4].rDq")).isEqualTo(8.0);
        // Contrast Two reads short term two: 4 + 5 = 9.
        assertThat(csv("/realTimeComprehensiveContrastTwoExport" + R + "/" + Q)).anyMatch(l -> l.startsWith("2023-04-01 01:00:00,4.0,9.0"));

        try (HSSFWorkbook book = exportAndDownloadOnce("/ComprehensiveContrastExports", "no", "" + no, "otherType", "E1", "jgTime", "" + Q)) {
            assertThat(book.getAllPictures()).hasSize(1);
            assertThat(book.getSheetAt(0).getRow(0).getCell(1).getStringCellValue()).isEqualTo("实际功率");
            // Row 0 is the header and row 1 is 00:00, so row 5 is 01:00.
            assertThat(book.getSheetAt(0).getRow(5).getCell(0).getStringCellValue()).isEqualTo("2023-04-01 01:00:00");
        }
        // A download naming a path outside the export folder, here /etc/hostname, must return an
        // empty body.
        assertThat(call(post("/downLoadFile").param("path", "/etc").param("name", "hostname")).getContentAsByteArray()).isEmpty();

        // Forty days on there are no rows; the range below covers that whole day, 86399000 ms
        // being 23:59:59.
        long other = DAY + 40 * 86400000L;
        List<Map<String, Object>> empty = json("/comprehensiveContrast" + range(other, other + 86399000L) + "/" + no + "/E1/2/1/1/" + Q).read("$.data.tableResult");
        // Each of the 96 slots still appears, with empty strings rather than missing values.
        assertThat(empty).hasSize(96).allMatch(row -> "".equals(row.get("realValue")) && "".equals(row.get("dq")));
    }

    @Test
    void windContrastExportHasTheNwp100mSpeedColumn() throws Exception {
        station(E2);
        clear(Nwp.class, DisplayConfig.class);
        save(96, i -> set(new Nwp(), "preTime", DAY + i * Q, "ws100", 6));
        save(set(new DisplayConfig(), "displayCode", "windTowerInfos", "showCode", "ws100", "hiddenCode", ","));
        String[] lines = csv("/comprehensiveContrastExport" + R + "/1/E2/2/1/1/" + Q);
        // The header is quoted and ends with a comma; the NWP 100 m wind speed 6 is written with
        // two decimals.
        assertThat(lines[0]).isEqualTo("\"时间\",\"nwp100米风速\",");
        assertThat(lines).contains("2023-04-01 01:00:00,6.00,");
    }

    @Test
    void sameRangeChartExportsKeepTheirOwnFilesAndTheirName() throws Exception {
        int no = radiationDay(DAY);
        save(set(new DisplayConfig(), "displayCode", "rtWeatherStationInfos", "showCode", "realValue,rDq", "hiddenCode", ","));
        Files.createDirectories(FORMS);
        // The first export is not downloaded, so its file must still be there after a second
        // export over the same range has been downloaded and removed.
        String first = JsonPath.read(call(post("/ComprehensiveContrastExports").param("base64", PNG).param("startTime", "" + DAY).param("endTime", "" + END)
                .param("no", "" + no).param("otherType", "E1").param("jgTime", "" + Q)).getContentAsString(), "$.data");
        exportAndDownloadOnce("/ComprehensiveContrastExports", "no", "" + no, "otherType", "E1", "jgTime", "" + Q).close();
        assertThat(FORMS.resolve(first)).exists();
        String disposition = call(post("/downLoadFile").param("path", FORMS.toString()).param("name", first)).getHeader("Content-disposition");
        // The download name is built from the range's dates, not from the stored file's name.
        assertThat(URLDecoder.decode(disposition, "UTF-8")).isEqualTo("attachment;filename=2023-04-01至2023-04-01实时预测查询导出文件.xls");
    }

    @Test
    void realTimeContrastsWithoutTheWindTowerConfig() throws Exception {
        station(E2);
        clear(DisplayConfig.class);
        // Without a display setting for these views, all three real-time contrasts answer an empty
        // table.
        for (String url : new String[] {"/realTimeComprehensiveContrast" + R + "/1/E2/" + Q, "/realTimeComprehensiveContrastOne" + R + "/" + Q,
                "/realTimeComprehensiveContrastTwo" + R + "/" + Q}) {
            assertThat(list(url, ".tableResult")).isEmpty();
        }
    }

    @Test
    void windTowerReportAndItsExport() throws Exception {
        station(E2);
        clear(WindTowerInfo.class, WindTowerStatusData.class, ReportWindTowerStatusData.class, DisplayConfig.class);
        int no = save(set(new WindTowerInfo(), "name", "WT1")).getId();
        // wsInst10 alternates 3 and 4 by slot parity, so slot 5 gives 4 while ws10 is 6
        // everywhere.
        save(96, i -> set(new WindTowerStatusData(), "equipmentNo", no, "time", at(DAY + i * Q), "wsInst10", 3 + i % 2));
        save(96, i -> set(new ReportWindTowerStatusData(), "equipmentNo", no, "time", at(DAY + i * Q), "ws10", 6));
        save(set(new DisplayConfig(), "displayCode", "reportWindTowerStatusData", "showCode", "ws10,wsInst10", "hiddenCode", ","));

        assertThat(data("/reportWindTowerStatusData" + R + "/" + no + "/E2/" + Q, ".tableResult[5].time")).isEqualTo("2023-04-01 01:15:00");
        assertThat(map("/reportWindTowerStatusData" + R + "/" + no + "/E2/" + Q, ".resultList[5]")).containsEntry("ws10", 6.0).containsEntry("wsInst10", 4.0);
        try (HSSFWorkbook book = exportAndDownloadOnce("/reportWindTowerStatusDataExport", "no", "" + no, "otherType", "E2", "jgTime", "" + Q)) {
            // The last row index is 96: a header and 96 rows.
            assertThat(book.getSheetAt(0).getLastRowNum()).isEqualTo(96);
        }
    }

    @Test
    void qrCodesCarryTheCompressedDay() throws Exception {
        int no = radiationDay(DAY);
        StringBuilder data = new StringBuilder();
        for (Object part : list("/qrCode/realPower" + R, "")) {
            // The QR data comes in parts whose data fields are joined in order before decoding.
            data.append((String) JsonPath.read((String) part, "$.data"));
        }
        // The joined text is MIME base64 of gzip-compressed UTF-8.
        String content = IoUtil.read(new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(data.toString()))), StandardCharsets.UTF_8);
        // After the day's start time come the real values by slot, i with two decimals, from 0.00
        // to 95.00.
        assertThat(content).startsWith("T002|" + DAY + "|0.00|1.00|2.00|").endsWith("|95.00|");
        assertThat(list("/qrCode/env" + R + "/" + no + "/globalR/WEATHERSTATION", "")).isNotEmpty();
        assertThat(list("/qrCode/reportshortterm" + R + "/2", ".qrcode1")).isNotEmpty();

        // The second field names the weather-station id of a fresh day saved for yesterday.
        parameter("EN_QR_CODE", "0," + radiationDay(DateUtil.beginOfDay(DateUtil.yesterday()).getTime()) + ",0");
        for (String image : new String[] {"/qrCode/realPower", "/qrCode/ultraShort", "/qrCode/runningStatus"}) {
            // Each image endpoint must return bytes beginning 0xFF 0xD8, the JPEG start-of-image
            // marker.
            assertThat(call(get(image)).getContentAsByteArray()).startsWith((byte) 0xFF, (byte) 0xD8);
        }
    }

    @Test
    void integrationComparisonDrawAndTable() throws Exception {
        station(E1);
        clear(ForecastPowerShortTermHis.class, InForecastPowerShortTermHis.class, AccuracyPassRate.class);
        // Station forecast 20 against integration forecast 22 at every slot.
        save(96, i -> set(new ForecastPowerShortTermHis(), "forecastTime", DAY + i * Q, "ableValue", 20, "forecastHowLongAgo", 1));
        save(96, i -> set(new InForecastPowerShortTermHis(), "forecastTime", DAY + i * Q, "fpValue", 22, "forecastHowLongAgo", 1));
        // each day's integration row stored before the station's own
        save(4, i -> set(new AccuracyPassRate(), "time", DAY + i / 2 * 86400000L, "shortTermAccuracy", i % 2 == 0 ? "90%" : "80%",
                "shortTermPassRate", "95%", "backupA", i % 2 == 0 ? "integration" : null));
        assertThat(list("/integration/draw" + R + "/1", "['forecast','iforecast'][3]")).containsExactly(20.0, 22.0);
        for (String order : new String[] {"asc", "desc"}) {
            // Both sort orders give one row per day, pairing the station's 80% with the
            // integration's 90%.
            List<Map<String, Object>> table = json("/integration/table" + range(DAY, DAY + 2 * 86400000L) + "/1/10?sortOrder=" + order).read("$.data.content");
            assertThat(table).hasSize(2).allMatch(row -> "80%".equals(row.get("acc")) && "90%".equals(row.get("acci")));
        }
        parameter("INTEGRATION_MENU", "yes");
        // The menu flag is answered with the parameter's stored value.
        assertThat(data("/integration/isMenu", "")).isEqualTo("yes");
    }

    @Test
    void integrationDrawKeepsAMissingForecastInItsSlot() throws Exception {
        station(E1);
        clear(ForecastPowerShortTermHis.class, InForecastPowerShortTermHis.class);
        // no station forecast at 00:00
        save(95, i -> set(new ForecastPowerShortTermHis(), "forecastTime", DAY + (i + 1) * Q, "ableValue", i + 1, "forecastHowLongAgo", 1));
        save(96, i -> set(new InForecastPowerShortTermHis(), "forecastTime", DAY + i * Q, "fpValue", i, "forecastHowLongAgo", 1));
        // Slot 3 reads 3 in both series, so the station series is not shifted left by the missing
        // 00:00 point.
        assertThat(list("/integration/draw" + R + "/1", "['forecast','iforecast'][3]")).containsExactly(3.0, 3.0);
    }

    @Test
    void windContrastWithoutItsDisplaySettingAnswersEmpty() throws Exception {
        station(E2);
        clear(DisplayConfig.class);
        assertThat(list("/comprehensiveContrast" + R + "/1/E2/1/1/1/" + Q, ".tableResult")).isEmpty();
    }

    @Test
    void dailyCustomReportAppendsYesterdayToTheMonthsCsv() throws Exception {
        long yesterday = DateUtil.beginOfDay(DateUtil.yesterday()).getTime();
        int no = radiationDay(yesterday);
        clear(CustomReportForm.class, EquipmentAttribute.class);
        // This attribute gives the globalR column its label in the report header.
        save(set(new EquipmentAttribute(), "fieldName", "globalR", "explanation", "总辐射", "equipmentType", EquipmentTypeEnum.WEATHERSTATION));
        // A timed form over yesterday: hourly rows of short term with lead 2, real power, NWP swr
        // and the weather station's global radiation.
        save(set(new CustomReportForm(), "name", "daily-test", "interval", 60, "dq", 2, "rp", "real", "nwp", "1,swr", "env", no + ",globalR", "timingRealTime", "1", "isUpdate", true));
        // A form with timingRealTime 0, which the daily job should leave alone.
        save(set(new CustomReportForm(), "name", "on-demand", "interval", 60, "dq", 2, "timingRealTime", "0", "isUpdate", true));
        String month = DateUtil.format(at(yesterday), "yyyy-MM");
        Path csv = Paths.get(FileUtil.getreportFormPath(), month + "_daily-test.csv");
        Files.createDirectories(csv.getParent());
        // The month file is deleted first so the lines read come only from this run.
        Files.deleteIfExists(csv);

        reportForms.generateReportForms();
        List<String> lines = Files.readAllLines(csv);
        Files.delete(csv);
        // 25 lines are the header and 24 hourly rows.
        assertThat(lines).hasSize(25).startsWith("时间,短期,实际功率,nwp_辐射,env_总辐射");
        // hourly rows from quarter-hourly records
        assertThat(lines.get(2)).isEqualTo(DateUtil.format(at(yesterday + 3600000L), "yyyy-MM-dd HH:mm") + ",5.00,4.00,700.00,104.00");
        // After the run, only the on-demand form may still have isUpdate set.
        assertThat(repo(CustomReportForm.class).findAll()).allMatch(f -> !f.getIsUpdate() || "on-demand".equals(f.getName()));
        assertThat(csv.resolveSibling(month + "_on-demand.csv")).doesNotExist();
    }
}

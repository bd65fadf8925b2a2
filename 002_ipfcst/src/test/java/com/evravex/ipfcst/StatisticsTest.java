/*
 * Spring integration tests that seed entities through the shared support helpers, call the
 * statistics HTTP endpoints or UploadFileCountService directly, and check JSON fields and XLSX
 * exports. Each test first clears the tables it reads, so its counts see only the rows it saves.
 * Environmental and PR data use the two-day window DAY to END2, which the xlsx helper also sends
 * as request parameters. Upload tests work on the single day DAY, on Quartz schedules and on
 * holiday calendar rows.
 */
package com.evravex.ipfcst;

import static com.evravex.ipfcst.common.data.constant.enums.ElectricFieldTypeEnum.E1;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import cn.hutool.core.date.DateUtil;
import com.evravex.ipfcst.common.data.constant.enums.*;
import com.evravex.ipfcst.common.data.entity.*;
import com.evravex.ipfcst.service.UploadFileCountService;
import com.jayway.jsonpath.DocumentContext;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Environmental statistics, the PR value, upload reporting rates, and the rules under them. */
class StatisticsTest extends ReportTestSupport {

    /**
     * DAY2 starts one day (86,400,000 ms) after DAY and END2 is 86,399,000 ms after that, its last
     * whole second, so DAY..END2 spans two consecutive 24-hour periods.
     */
    static final long DAY2 = DAY + 86400000L, END2 = DAY2 + 86399000L;

    /**
     * Injected so the due-file test can call the counting methods directly instead of through
     * HTTP.
     */
    @Autowired UploadFileCountService counts;

    private Workbook xlsx(String url) throws Exception {
        // Requests url for the two-day window and equipment 7, then parses the response bytes as
        // an XLSX workbook; callers close it with try-with-resources.
        return new XSSFWorkbook(new ByteArrayInputStream(call(get(url).param("startTime", "" + DAY).param("endTime", "" + END2).param("eqId", "7")).getContentAsByteArray()));
    }

    @Test
    void environmentalStatisticsByDayMonthYearAndXlsx() throws Exception {
        station(E1);
        clear(EnvironmentalData.class, ProtocolGatherDataPoint.class, EquipmentAttribute.class);
        EquipmentAttribute globalR = save(set(new EquipmentAttribute(), "fieldName", "globalR", "explanation", "总辐射", "measurementUnits", "W",
                "equipmentType", EquipmentTypeEnum.WEATHERSTATION));
        save(set(new ProtocolGatherDataPoint(), "equipmentId", 7, "equipmentAttribute", globalR));
        // Two daily rows, i = 0 and 1: avg 150 and 50, max 200 and 100, min 100 and 10, each day's
        // maximum an hour after its statistical time.
        save(2, i -> set(new EnvironmentalData(), "equipmentId", 7, "equipmentTypeEnum", EquipmentTypeEnum.WEATHERSTATION, "equipmentAttribute", globalR,
                "statisticalTime", at(DAY + i * 86400000L), "avgValue", 150 - 100 * i, "maxValue", 200 - 100 * i, "minValue", 100 - 90 * i,
                "maxValueTime", at(DAY + i * 86400000L + 3600000L), "minValueTime", at(DAY + i * 86400000L)));

        DocumentContext stats = json("/environmentalData/findEnvironmentalData" + range(DAY, END2) + "/7");
        assertThat(stats.read("$.data.dayList", List.class)).hasSize(2);
        // The month row combines both days: avg (150 + 50) / 2 = 100, max of 200 and 100 = 200,
        // min of 100 and 10 = 10, under keys that join the equipment type name and the field name.
        assertThat(stats.read("$.data.monthList[0]", Map.class)).containsEntry("times", "202304").containsEntry("avgWEATHERSTATIONglobalR", 100.0)
                .containsEntry("maxWEATHERSTATIONglobalR", 200.0).containsEntry("minWEATHERSTATIONglobalR", 10.0);
        assertThat(stats.read("$.data.yearList[0].times", String.class)).isEqualTo("2023");
        // A window ending before DAY matches no rows, so the day list comes back empty.
        assertThat(list("/environmentalData/findEnvironmentalData" + range(0, DAY - 1000) + "/7", ".dayList")).isEmpty();
        try (Workbook book = xlsx("/environmentalData/export")) {
            // Column 2 of the first sheet is headed with the attribute's explanation and unit; row
            // 1 holds the first day's maximum 200, formatted with two decimals.
            assertThat(book.getSheetAt(0).getRow(0).getCell(2).getStringCellValue()).isEqualTo("总辐射最大值(W)");
            assertThat(book.getSheetAt(0).getRow(1).getCell(2).getStringCellValue()).isEqualTo("200.00");
        }
    }

    @Test
    void environmentalXlsxFootersLineUpWithTheHeaders() throws Exception {
        station(E1);
        clear(EnvironmentalData.class, ProtocolGatherDataPoint.class, EquipmentAttribute.class);
        // Two attributes each get a gather point on equipment 7 and two daily rows whose maxima
        // are 20 and 15.
        for (String[] a : new String[][] {{"globalR", "总辐射"}, {"globalRDA", "总辐射日累计"}}) {
            EquipmentAttribute attribute = save(set(new EquipmentAttribute(), "fieldName", a[0], "explanation", a[1], "measurementUnits", "W",
                    "equipmentType", EquipmentTypeEnum.WEATHERSTATION));
            save(set(new ProtocolGatherDataPoint(), "equipmentId", 7, "equipmentAttribute", attribute));
            save(2, i -> set(new EnvironmentalData(), "equipmentId", 7, "equipmentTypeEnum", EquipmentTypeEnum.WEATHERSTATION, "equipmentAttribute", attribute,
                    "statisticalTime", at(DAY + i * 86400000L), "avgValue", 5, "maxValue", 20 - 5 * i, "minValue", 1));
        }
        try (Workbook book = xlsx("/environmentalData/export")) {
            // Checked on every sheet of the workbook.
            for (Sheet sheet : book) {
                Row header = sheet.getRow(0), footer = sheet.getRow(sheet.getLastRowNum());
                // The last header cell is the accumulation attribute's sum column; the footer must
                // end at the same index, and its 35.0 is the two daily maxima 20 + 15.
                int sum = header.getLastCellNum() - 1;
                assertThat(header.getCell(sum).getStringCellValue()).isEqualTo("总辐射日累计统计值(W)");
                assertThat(footer.getLastCellNum()).isEqualTo(header.getLastCellNum());
                assertThat(footer.getCell(0).getStringCellValue()).isEqualTo("统计列极值");
                assertThat(footer.getCell(sum).getStringCellValue()).isEqualTo("35.0");
            }
        }
    }

    @Test
    void environmentalSumTakesEachDaysHighestRecordAndNewPointsShowOnce() throws Exception {
        station(E1);
        clear(EnvironmentalData.class, ProtocolGatherDataPoint.class, EquipmentAttribute.class, DisplayConfig.class);
        EquipmentAttribute rda = save(set(new EquipmentAttribute(), "fieldName", "globalRDA", "explanation", "总辐射日累计", "equipmentType", EquipmentTypeEnum.WEATHERSTATION));
        save(set(new ProtocolGatherDataPoint(), "equipmentId", 7, "equipmentAttribute", rda));
        save(set(new ProtocolGatherDataPoint(), "equipmentId", 8, "equipmentAttribute", rda));
        // Before the query the display config lists only globalR; the gather points on equipment 7
        // and 8 share one accumulation attribute.
        save(set(new DisplayConfig(), "displayCode", "weatherStationEnvironmental", "showCode", "WEATHERSTATIONglobalR,", "hiddenCode", ","));
        // the day's accumulation stored at noon and again at night
        save(2, i -> set(new EnvironmentalData(), "equipmentId", 7, "equipmentTypeEnum", EquipmentTypeEnum.WEATHERSTATION, "equipmentAttribute", rda,
                "statisticalTime", at(DAY + (i + 1) * 43200000L - 1000), "avgValue", 5, "maxValue", 10 * (i + 1), "minValue", 0,
                "maxValueTime", at(DAY), "minValueTime", at(DAY)));

        // The noon and night rows carry 10 and 20; the month sum takes only the day's highest, 20,
        // not 10 + 20 = 30.
        assertThat(data("/environmentalData/findEnvironmentalData" + range(DAY, END2) + "/7", ".monthList[0].sumWEATHERSTATIONglobalRDA")).isEqualTo(20.0);
        // After the query the accumulation code is appended to showCode exactly once, although two
        // gather points reference it.
        assertThat(repo(DisplayConfig.class).findAll().get(0).getShowCode()).isEqualTo("WEATHERSTATIONglobalR,WEATHERSTATIONglobalRDA,");
    }

    @Test
    void prValueDaysMonthFormulaAndXlsx() throws Exception {
        station(E1);
        clear(PrValue.class);
        // Day one: actual 100 against theoretical 125, PR 0.8; day two has zero sunshine hours
        // (hourDA 0) and PR 0.5.
        save(set(new PrValue(), "time", at(DAY), "actualPowerGeneration", 100, "theoreticalPowerGeneration", 125, "hourDA", "1.25", "capacity", 100, "prValue", "0.8"));
        save(set(new PrValue(), "time", at(DAY2), "actualPowerGeneration", 50, "theoreticalPowerGeneration", 100, "hourDA", 0, "capacity", 100, "prValue", "0.5"));
        String r = "/prValue/findPrValueData" + range(DAY, END2);
        // With DISPLAY_PR_VALUE at 0 the endpoint returns no day rows; the test then sets it to 1
        // and leaves it there.
        parameter("DISPLAY_PR_VALUE", "0");
        assertThat(list(r, ".dayList")).isEmpty();
        parameter("DISPLAY_PR_VALUE", "1");
        // The stored ratio 0.8 is reported as the percentage 80.0, and the day with hourDA 0 shows
        // "--" in that field.
        assertThat(data(r, ".dayList[0].prValue")).isEqualTo(80.0);
        assertThat(data(r, ".dayList[1].hourDA")).isEqualTo("--");
        // month PR = all actual generation / theoretical generation of the days with sunshine hours
        assertThat(map(r, ".monthList[0]['prValue','theoreticalPowerGeneration','actualPowerGeneration']").values())
                .containsExactly(120.0, 125.0, 150.0);
        // Column 6 of the month sheet repeats the month PR: actual 100 + 50 = 150 over day one's
        // theoretical 125 gives 120.00; the day sheet shows day one's 80.00.
        try (Workbook book = xlsx("/prValue/export")) {
            assertThat(book.getSheet("日").getRow(1).getCell(6).getStringCellValue()).isEqualTo("80.00");
            assertThat(book.getSheet("月").getRow(1).getCell(6).getStringCellValue()).isEqualTo("120.00");
        }
        // A window ending before DAY yields no month rows.
        assertThat(list("/prValue/findPrValueData" + range(0, DAY - 1000), ".monthList")).isEmpty();
    }

    @Test
    void uploadReportingRateOfADay() throws Exception {
        station(E1);
        clear(UploadObject.class, UploadFileLog.class, Quartz.class);
        // One upload object expects file types E1 and E2; a Quartz job is saved for each, E1 daily
        // at 08:00 and E2 every 15 minutes.
        UploadObject grid = save(set(new UploadObject(), "uploadObjectName", "Grid A", "objectNo", "G1", "uploadFileType", "E1,E2"));
        for (String[] job : new String[][] {{"E1", "0 0 8 * * ?"}, {"E2", "0 0/15 * * * ?"}}) {
            save(set(new Quartz(), "executeClass", "com.evravex.ipfcst.fileupload.job.UploadFile" + job[0] + "Job", "cronExpression", job[1]));
        }
        // Nine E2 logs and one E1 log, all with status E2, Q apart from DAY.
        save(10, i -> set(new UploadFileLog(), "uploadObjectId", grid.getId(), "fileTypeEnum", i < 9 ? FileTypeEnum.E2 : FileTypeEnum.E1,
                "fileStatusEnum", FileStatusEnum.E2, "createTime", at(DAY + i * Q), "fileName", "f" + i));
        // A log with status E3 stays out of the reported count, which remains 9 rather than 10.
        save(set(new UploadFileLog(), "uploadObjectId", grid.getId(), "fileTypeEnum", FileTypeEnum.E2, "fileStatusEnum", FileStatusEnum.E3, "createTime", at(DAY)));

        // The every-15-minutes cron expects 96 E2 files in a day, of which 9 were logged.
        List<Map<String, Object>> rates = json("/uploadFileCount/" + DAY).read("$.data.data");
        // The once-a-day schedule expects one file and the single E1 log fills it, giving 100.0%.
        assertThat(rates.get(0)).containsEntry("fileType", "短期").containsEntry("theoryNum", 1).containsEntry("rate", "100.0%");
        // 9 of 96 reported: 0.09375 rounded up to 0.10
        assertThat(rates.get(1)).containsEntry("realityNum", 9).containsEntry("theoryNum", 96).containsEntry("rate", "10.0%");
        // The reported window ends at the last second of the requested day.
        assertThat(data("/uploadFileCount/" + DAY, ".queryTime.endTime")).isEqualTo("2023-04-01 23:59:59");
    }

    @Test
    void uploadReportingRateWithoutAMonthlySchedule() throws Exception {
        station(E1);
        clear(UploadObject.class, UploadFileLog.class, Quartz.class);
        save(set(new UploadObject(), "uploadObjectName", "Grid A", "objectNo", "G1", "uploadFileType", "E156"));
        // With no Quartz job saved for the object's file type, the endpoint returns an empty list
        // instead of a row.
        assertThat(list("/uploadFileCount/" + DAY, ".data")).isEmpty();
    }

    @Test
    void dueFileCountsWithHolidaysAndWeekends() {
        // Removes every system parameter whose key starts with FILE_, so the counts below run with
        // none of them stored.
        parameters().stream().filter(p -> p.getSysKey().startsWith("FILE_")).forEach(repo(SysParameter.class)::delete);
        clear(HolidayCalendar.class);
        // Saturday is exactly one day after Friday's parsed start of day.
        long friday = DateUtil.parse("2023-04-28").getTime(), saturday = friday + 86400000L;
        // no holidays: forecasts for the parameter's 3 days; plans on an ordinary Friday for Sat, Sun and Mon
        assertThat(counts.calculateDQDataDays(friday)).isEqualTo(3);
        assertThat(counts.calculateJHDataDays(friday)).isEqualTo(3);
        // Saturday, a non-working day, is due no plan files.
        assertThat(counts.calculateJHDataDays(saturday)).isZero();
        // Splitting Friday's span into slots of length Q gives 96 expected files; the comparison
        // ignores BigDecimal scale.
        assertThat(counts.calculateFileNum(new BigDecimal(Q), friday, friday + 86399000L)).isEqualByComparingTo("96");
        // a five-day holiday from Saturday: both cover it and the first working day after it
        save(set(new HolidayCalendar(), "holidayTypeEnum", HolidayTypeEnum.E1, "startTime", saturday, "endTime", saturday + 5 * 86400000L - 1000));
        // Worked: the holiday runs Saturday through Wednesday, five days, and adding the first
        // working day, Thursday, gives 6.
        assertThat(counts.calculateDQDataDays(friday)).isEqualTo(6);
        assertThat(counts.calculateJHDataDays(friday)).isEqualTo(6);
        // From Saturday itself forecasts still cover 3 days and plans stay at zero.
        assertThat(counts.calculateDQDataDays(saturday)).isEqualTo(3);
        assertThat(counts.calculateJHDataDays(saturday)).isZero();
        // a special working day on Saturday: Friday plans only the parameter's one day, Saturday plans Sun and Mon
        clear(HolidayCalendar.class);
        // Type E2 marks Saturday as a working day, so the weekend no longer stretches Friday's
        // plan.
        save(set(new HolidayCalendar(), "holidayTypeEnum", HolidayTypeEnum.E2, "startTime", saturday, "endTime", saturday + 86399000L));
        assertThat(counts.calculateJHDataDays(friday)).isEqualTo(1);
        assertThat(counts.calculateJHDataDays(saturday)).isEqualTo(2);
        // Clearing again keeps the special working day away from later tests that read the
        // calendar.
        clear(HolidayCalendar.class);
    }

    /**
     * Reads all system parameters so the FILE_ ones can be filtered for deletion.
     */
    private List<SysParameter> parameters() {
        return repo(SysParameter.class).findAll();
    }
}

/*
 * Drives station, equipment, manual-change, plan, administration, file-browser and QR endpoints
 * through MockMvc against the shared test database. All tests rely on one station record, which
 * the setup method creates on first use and repairs if its status is missing. Tests that change
 * shared state restore it in finally blocks, and rows they add carry the prefix setup- so they can
 * be found and deleted. The body helper adds the token and JSON, requires HTTP 200 and returns
 * UTF-8 text; code, id and download build on it or on raw bytes.
 */
package com.evravex.ipfcst.console;

import com.evravex.ipfcst.ConsoleTestSupport;
import com.evravex.ipfcst.common.data.constant.enums.AlarmTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.ElectricFieldStatrsEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.OverhaulPlan;
import com.evravex.ipfcst.common.data.repository.OverhaulPlanRepository;
import com.evravex.ipfcst.console.service.ElectricFieldService;
import com.evravex.ipfcst.console.service.QuartzService;
import com.evravex.ipfcst.fileupload.util.FileUtil;
import com.jayway.jsonpath.JsonPath;
import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

/**
 * Station, equipment, manual changes, plans, administration, file browser and QR code over the console's HTTP API.
 */
class ConsoleSetupTest extends ConsoleTestSupport {

    /**
     * One day in milliseconds, used to build one-day spans starting at T0.
     */
    static final long DAY = 86400000L;
    /** 2031-01-01 00:00 UTC+8: far from the days other jobs read */
    static final long T0 = 1924963200000L;

    /**
     * Used directly, bypassing HTTP: to set the station status, read open capacity, save an alarm
     * and inspect stored plans.
     */
    @Autowired ElectricFieldService electricFieldService;
    @Autowired QuartzService baseService;
    @Autowired OverhaulPlanRepository overhaulPlans;

    /**
     * Bearer header value, refreshed before each test by station().
     */
    String auth;

    /**
     * Runs before each test: logs in, then makes sure a station exists and has a status, since
     * several endpoints need one.
     */
    @BeforeEach
    void station() throws Exception {
        auth = login();
        // A station is created only when none is stored, so repeated runs and other test classes
        // reuse the existing one.
        if (electricFieldService.get() == null) {
            body(put("/electricField/"), "{\"stationCode\":\"SETUP\",\"name\":\"setup\",\"stationStatusEnum\":\"E1\",\"electricFieldTypeEnum\":\"E1\","
                    + "\"provinceEnum\":\"E65\",\"capacity\":100,\"gridCE\":10,\"longitude\":87.6,\"latitude\":43.8}");
        }
        ElectricField shared = electricFieldService.get();
        if (shared.getStationStatusEnum() == null) {  // another test class may have stored a station without status
            shared.setStationStatusEnum(ElectricFieldStatrsEnum.E1);
            electricFieldService.update(shared);
        }
    }

    /**
     * Renames the station and checks the JSON read and the CSV export, including quoting of a name
     * that holds a comma. Then checks the dump and the type list, and finally puts the old name
     * back.
     */
    @Test
    void stationIsReadChangedExportedAndDumped() throws Exception {
        Map<String, Object> station = JsonPath.read(body(get("/electricField/"), null), "$.data");
        // the status goes out as {code, message} and comes back by name
        station.put("stationStatusEnum", "E" + JsonPath.read(station, "$.stationStatusEnum.code"));
        String code = (String) station.get("stationCode");
        String name = (String) station.get("name");
        // The whole object read earlier is sent back with only the name changed, so the other
        // fields survive the update.
        body(put("/electricField/"), JsonPath.parse(station).set("$.name", "setup-renamed").jsonString());
        assertThat((String) JsonPath.read(body(get("/electricField/"), null), "$.data.name")).isEqualTo("setup-renamed");
        // The export is CSV with a quoted header, and the new name must appear as its own
        // comma-separated cell.
        assertThat(body(get("/electricField/export"), null)).contains("\"场站编号\"", code + ",", ",setup-renamed,");
        body(put("/electricField/"), JsonPath.parse(station).set("$.name", "setup, renamed").jsonString());
        // A comma inside the name forces quoting, so the cell becomes "setup, renamed".
        assertThat(body(get("/electricField/export"), null)).contains(",\"setup, renamed\",");
        // The dump must end the code line with CRLF and mark records with ElectricField:::.
        assertThat(body(post("/electricField/dataDownload"), null)).contains(code + "\r\n", "ElectricField:::");
        assertThat(body(get("/electricField/getElType"), null)).contains("风电场");
        // Restoring the original name leaves the shared station as later tests and runs expect it.
        body(put("/electricField/"), JsonPath.parse(station).set("$.name", name).jsonString());
    }

    /**
     * With the station set to status E2, a save must be refused with a message containing 运维中, and
     * nothing may be stored. After the status is restored, a normal save and delete must work
     * again.
     */
    @Test
    void maintenanceStationRefusesSavesUntilSetBack() throws Exception {
        ElectricField station = electricFieldService.get();
        ElectricFieldStatrsEnum status = station.getStationStatusEnum();
        try {
            station.setStationStatusEnum(ElectricFieldStatrsEnum.E2);
            electricFieldService.update(station);
            // Sent without body(), because a refused request need not answer 200; the reason is
            // read from the response error message.
            MockHttpServletResponse refused = mvc.perform(post("/windTowerInfo").header("Authorization", auth)
                    .contentType("application/json").content("{\"name\":\"setup-refused\"}")).andReturn().getResponse();
            assertThat(refused.getErrorMessage()).contains("运维中");
            assertThat(body(get("/windTowerInfo"), null)).doesNotContain("setup-refused");
        } finally {
            // Restoring in finally means a failed assertion cannot leave the shared station in E2,
            // which would break other tests.
            station.setStationStatusEnum(status);
            electricFieldService.update(station);
        }
        body(post("/windTowerInfo"), "{\"name\":\"setup-allowed\"}");
        int id = id(body(get("/windTowerInfo"), null), "name", "setup-allowed");
        body(delete("/windTowerInfo/" + id), null);
    }

    /**
     * Runs the same cycle over nine equipment endpoints: add, find, rename, find again under the
     * same id, delete, confirm gone. Then checks that updating a wind tower with an empty body is
     * rejected.
     */
    @Test
    void eachEquipmentKindIsAddedListedChangedAndDeleted() throws Exception {
        // post path, list path, delete path prefix
        String[][] kinds = {{"inverterInfo/", "inverterInfo", "inverterInfo/"}, {"windTurbineInfo", "windTurbineInfo", "windTurbineInfo/"},
                {"windTowerInfo", "windTowerInfo", "windTowerInfo/"}, {"weatherStationInfo", "weatherStationInfo", "weatherStationInfo/"},
                {"pvModuleModel/", "pvModuleModel/", "pvModuleModel/"}, {"agcAvcInfo", "agcAvcInfo", "agcAvcInfo/"},
                {"boosterStationInfo", "boosterStationInfo", "boosterStationInfo/"},
                {"subsidiaryEquipmentInfo", "subsidiaryEquipmentInfo", "subsidiaryEquipmentInfo/"},
                {"communicationEquipment", "communicationEquipment", "communicationEquipment/"}};
        for (String[] k : kinds) {
            // Slashes are stripped, so the path pvModuleModel/ gives the name setup-pvModuleModel.
            String n = "setup-" + k[1].replace("/", "");
            // Name, model and report are all sent, so each kind finds the field it needs in the
            // same body.
            body(post("/" + k[0]), "{\"name\":\"" + n + "\",\"model\":\"" + n + "\",\"report\":true}");
            // PV module models are looked up by model; every other kind is looked up by name.
            String field = k[1].startsWith("pv") ? "model" : "name";
            int id = id(body(get("/" + k[1]), null), field, n);
            // Only the id and the changed field are sent; the next read checks that the id is
            // kept.
            body(put("/" + k[0]), "{\"id\":" + id + ",\"" + field + "\":\"" + n + "-2\"}");
            // The as label names the failing kind in the assertion message.
            assertThat(id(body(get("/" + k[1]), null), field, n + "-2")).as(k[1]).isEqualTo(id);
            body(delete("/" + k[2] + id), null);
            assertThat(body(get("/" + k[1]), null)).as(k[1]).doesNotContain(n);
        }
        // MockMvc rethrows the exception from the controller, so the validation text is checked on
        // the root cause rather than in a response.
        assertThatThrownBy(() -> mvc.perform(put("/windTowerInfo").header("Authorization", auth).contentType("application/json").content("{}")))
                .hasRootCauseMessage("测风塔编号不能为空!");
    }

    /**
     * Adds a weather station, reads it back through the id query parameter, and deletes it in
     * finally even if the read fails.
     */
    @Test
    void weatherStationIsReadByIdFromTheQuery() throws Exception {
        body(post("/weatherStationInfo"), "{\"name\":\"setup-byid\"}");
        int id = id(body(get("/weatherStationInfo"), null), "name", "setup-byid");
        try {
            assertThat((String) JsonPath.read(body(get("/weatherStationInfo/ById").param("id", String.valueOf(id)), null), "$.data.name"))
                    .isEqualTo("setup-byid");
        } finally {
            body(delete("/weatherStationInfo/" + id), null);
        }
    }

    /**
     * The overlong save must fail inside MockMvc with an IllegalStateException as the cause, and
     * no row with that name may remain in the list.
     */
    @Test
    void agcAvcSaveThatFailsReachesTheCaller() throws Exception {
        // a name longer than its column
        assertThatThrownBy(() -> mvc.perform(post("/agcAvcInfo").header("Authorization", auth).contentType("application/json")
                .content("{\"name\":\"setup-long-" + "x".repeat(300) + "\"}"))).hasCauseInstanceOf(IllegalStateException.class);
        assertThat(body(get("/agcAvcInfo"), null)).doesNotContain("setup-long-");
    }

    /**
     * Unlike the agcAvc case, these failures come back as a normal 200 answer with code 0. This
     * covers an overlong objectNo on add and on update, and a second delete of the same id; the
     * first delete answers 1.
     */
    @Test
    void uploadObjectSaveOrDeleteThatFailsAnswersCodeZero() throws Exception {
        // an object number longer than its column, and the delete of an object that is gone
        String tooLong = "setup-long-" + "x".repeat(300);
        // Shared JSON fields, ending with a comma so that objectNo or an id can be joined on.
        String object = "\"uploadObjectName\":\"setup-object\",\"uploadFileType\":\"E1\",\"uploadFileCharSetEnum\":\"E1\",\"uploadProtocolEnum\":\"E1\",";
        assertThat(code(post("/uploadObject"), "{" + object + "\"objectNo\":\"" + tooLong + "\"}")).isEqualTo(0);
        body(post("/uploadObject"), "{" + object + "\"objectNo\":\"setup-object\"}");
        int id = id(body(get("/uploadObject"), null), "uploadObjectName", "setup-object");
        assertThat(code(put("/uploadObject"), "{\"id\":" + id + "," + object + "\"objectNo\":\"" + tooLong + "\"}")).isEqualTo(0);
        // The first delete removes the row, so the repeat finds nothing and answers 0.
        assertThat(code(delete("/uploadObject/" + id), null)).isEqualTo(1);
        assertThat(code(delete("/uploadObject/" + id), null)).isEqualTo(0);
        assertThat(body(get("/uploadObject"), null)).doesNotContain("setup-object");
    }

    /**
     * Saves a two-point day of manual values twice, then a malformed one. It checks that only the
     * second save's value remains, that both operation states appear in the log, and that a ratio
     * save is refused. Then it runs the same replace-and-log check for data limits.
     */
    @Test
    void manualInterventionAndDataLimitationReplaceTheDayAndLogIt() throws Exception {
        long start = System.currentTimeMillis();
        // Two points at T0: 00:15 with 10.5, and 00:30 with an empty value.
        String day = "[{\"lastModifyTime\":\"" + T0 + "\",\"fileType\":\"0\",\"time1\":\"2031-01-01 00:15\",\"data1\":\"10.5\"},"
                + "{\"lastModifyTime\":\"" + T0 + "\",\"fileType\":\"0\",\"time1\":\"2031-01-01 00:30\",\"data1\":\"\"}]";
        assertThat(body(put("/manualInterventionController/saveManualIntervention"), day)).contains("保存成功");
        // The second save, with 12, replaces the day instead of adding to it, as the query below
        // proves.
        assertThat(body(put("/manualInterventionController/saveManualIntervention"), day.replace("10.5", "12"))).contains("保存成功");
        // a save that fails leaves the day as it was
        assertThat(body(put("/manualInterventionController/saveManualIntervention"), day.replace("2031-01-01 00:15", "bad"))).contains("保存失败", "\"code\":0");
        // The path has the form start/end/fileType: one day from T0, file type 0.
        String span = T0 + "/" + (T0 + DAY) + "/0";
        // Only 12.0 comes back: the 10.5 was replaced and the empty 00:30 point produces no entry.
        assertThat(JsonPath.<List<Object>>read(body(get("/manualInterventionController/queryManualInterventionData/" + span), null), "$.data[*].interveneData"))
                .containsExactly(12.0);
        // the log is found by when the change was made
        String made = start + "/" + (System.currentTimeMillis() + 1000);
        // Logs are searched from the test start to one second past now, and statuses 0 and 1 must
        // both be present.
        assertThat(JsonPath.<List<Integer>>read(body(get("/manualInterventionLogController/queryManualInterventionLogData/" + made + "/0"), null),
                "$.data[*].operationalStatus")).containsExactlyInAnyOrder(0, 1);
        // Only the answer text matters here: the ratio save is refused with a request to check the
        // point setup.
        assertThat(body(post("/manualInterventionRatioController/saveManualInterventionRatio"),
                "{\"interveneStartTime\":" + T0 + ",\"interveneEndTime\":" + (T0 + DAY) + ",\"ratio\":0.9,\"interveneType\":\"0\"}"))
                .contains("请检查是否设置过点位");

        String limits = "[{\"lastModifyTime\":\"" + T0 + "\",\"time1\":\"2031-01-01 00:15\",\"dataMax1\":\"40\",\"dataMin1\":\"5\"}]";
        body(put("/dataLimitationController/saveDataLimitation"), limits);
        // A bad time string answers code 0 and leaves the upper limit of 40 in place.
        assertThat(body(put("/dataLimitationController/saveDataLimitation"), limits.replace("2031-01-01 00:15", "bad"))).contains("保存失败", "\"code\":0");
        assertThat(JsonPath.<List<Object>>read(body(get("/dataLimitationController/queryDataLimitationServicea/" + T0 + "/" + (T0 + DAY)), null),
                "$.data[*].upperLimit")).containsExactly(40.0);
        // The limitation log, searched by change time, must record the upper limit as 上限值 40.
        assertThat(body(get("/dataLimitationLogController/queryDataLimitationLog/" + start + "/" + (System.currentTimeMillis() + 1000)), null)).contains("上限值 40");
    }

    /**
     * Adds an active and an inactive overhaul plan plus a holiday. It checks open capacity over a
     * window around the plan and the generated plan code. In finally, it deletes every entry in
     * both lists whose name starts with setup-.
     */
    @Test
    void overhaulPlansAndHolidaysAreKeptAndPlansLowerOpenCapacity() throws Exception {
        body(post("/overHaulPlan"), "{\"name\":\"setup-plan\",\"startTime\":" + T0 + ",\"endTime\":" + (T0 + 3600000) + ",\"overhaulCapactity\":20,\"status\":1}");
        body(post("/overHaulPlan"), "{\"name\":\"setup-off\",\"startTime\":" + T0 + ",\"endTime\":" + (T0 + 3600000) + ",\"overhaulCapactity\":50,\"status\":0}");
        body(post("/holidayCalendar"), "{\"name\":\"setup-day\",\"startTime\":" + T0 + ",\"endTime\":" + (T0 + DAY) + ",\"days\":1,\"holidayTypeEnum\":\"E1\"}");
        try {
            // status 1 only; both ends of a plan count as inside it
            Map<Long, BigDecimal> open = baseService.queryOpenCapacity(T0 - 900000, T0 + 4500000, new BigDecimal("100"));
            // 900000 ms is 15 minutes, so T0-15min lies before the plan and all 100 is open.
            // Inside the plan, 100 minus the status-1 plan's 20 gives 80; the status-0 plan's 50
            // is never subtracted.
            assertThat(open.get(T0 - 900000)).isEqualByComparingTo("100");
            assertThat(open.get(T0)).isEqualByComparingTo("80");
            assertThat(open.get(T0 + 3600000)).isEqualByComparingTo("80");
            // 4500000 ms is 75 minutes, after the one-hour plan ends, so capacity is back to 100.
            assertThat(open.get(T0 + 4500000)).isEqualByComparingTo("100");
            assertThat(body(get("/overHaulPlan/generateOverHaulPlanCodeContent"), null)).contains("stationData-jx");
        } finally {
            for (String list : new String[]{"/overHaulPlan", "/holidayCalendar"}) {
                // Matches setup- names with a JsonPath regex, which also clears leftovers from
                // earlier failed runs.
                for (Integer id : JsonPath.<List<Integer>>read(body(get(list), null), "$.data[?(@.name =~ /setup-.*/)].id")) {
                    // The delete takes the id in a JSON body, not in the path.
                    body(delete(list), "{\"id\":" + id + "}");
                }
            }
        }
        // Plans are checked in the repository directly, in addition to the holiday list check
        // through HTTP.
        assertThat(overhaulPlans.findAll()).extracting(OverhaulPlan::getName).doesNotContain("setup-plan", "setup-off");
        assertThat(body(get("/holidayCalendar"), null)).doesNotContain("setup-day");
    }

    /**
     * Adds a parameter and expects a second add with the same key to be refused, with the first
     * value kept. Then saves an alarm through the service, and checks that it and two other
     * endpoints answer.
     */
    @Test
    void administrationListsAndParameters() throws Exception {
        body(post("/sysParameter"), "{\"sysKey\":\"SETUP_KEY\",\"sysValue\":\"1\"}");
        assertThat((String) JsonPath.read(body(post("/sysParameter"), "{\"sysKey\":\"SETUP_KEY\",\"sysValue\":\"2\"}"), "$.message")).contains("系统参数已存在!");
        // The refused second add must not have overwritten the stored value 1.
        assertThat((String) JsonPath.read(body(get("/sysParameter/sysParameterKey/SETUP_KEY"), null), "$.data.sysValue")).isEqualTo("1");
        // Saved through the service, not HTTP, then expected in the /SysAlarm list.
        baseService.saveSysAlarm(AlarmTypeEnum.E1, "setup-alarm", "d", null, null);
        assertThat(body(get("/SysAlarm"), null)).contains("setup-alarm");
        assertThat((Integer) JsonPath.read(body(get("/consoleDsb/getCount"), null), "$.code")).isEqualTo(1);
        assertThat((Integer) JsonPath.read(body(get("/sysMenu"), null), "$.code")).isEqualTo(1);
    }

    /**
     * Uploads a UTF-8 text file to the system folder, then lists it, reads it and downloads it
     * byte for byte. Next it moves the file into a subfolder, downloads that folder as a zip,
     * deletes the file and expects it in the delete folder.
     */
    @Test
    void fileBrowserUploadsListsReadsDownloadsZipsAndBinsFiles() throws Exception {
        String root = FileUtil.getSystemFilePath();
        // The upload answer is not checked here; the list check that follows shows the file
        // arrived.
        mvc.perform(multipart("/sysFile/upload").file(new MockMultipartFile("file", "setup.txt", "text/plain", "setup 内容".getBytes(StandardCharsets.UTF_8)))
                .param("path", root).header("Authorization", auth));
        assertThat(body(get("/sysFile/getFileList").param("path", root), null)).contains("setup.txt");
        assertThat(body(get("/sysFile/getFileContent").param("path", root).param("name", "setup.txt"), null)).contains("setup 内容");
        assertThat(download("/sysFile/downLoadFile", root, "setup.txt")).isEqualTo("setup 内容".getBytes(StandardCharsets.UTF_8));
        new File(root, "setupdir").mkdirs();
        // The file is moved on disk directly, not over HTTP, to give the folder download something
        // to pack.
        new File(root, "setup.txt").renameTo(new File(root, "setupdir/setup.txt"));
        byte[] zip = download("/sysFile/downLoadFolder", root, "setupdir");
        // ISO-8859-1 maps each byte to one char, so the zip's PK start and the stored entry name
        // can be searched as text.
        assertThat(new String(zip, StandardCharsets.ISO_8859_1)).startsWith("PK").contains("setup.txt");
        body(post("/sysFile/deleteFile").param("path", root + "/setupdir").param("name", "setup.txt"), null);
        assertThat(new File(root, "setupdir/setup.txt")).doesNotExist();
        // Deleting moves the file into the delete folder rather than removing it.
        assertThat(new File(FileUtil.getDeleteFilePath(), "setup.txt")).exists();
    }

    /**
     * Paths that leave the system folder must answer code 0: a ../ name, a sibling folder, and an
     * upload to the parent. An empty path answers code 1.
     */
    @Test
    void fileBrowserStaysInsideItsRoots() throws Exception {
        String root = FileUtil.getSystemFilePath();
        assertThat(code(get("/sysFile/getFileList").param("path", ""))).isEqualTo(1);
        assertThat(code(get("/sysFile/getFileContent").param("path", root).param("name", "../../../../../../etc/hostname"))).isEqualTo(0);
        // root + "2" is a sibling folder whose path begins with the root's text, and it must still
        // be refused.
        assertThat(code(get("/sysFile/getFileList").param("path", root + "2"))).isEqualTo(0);
        assertThat(code(multipart("/sysFile/upload").file(new MockMultipartFile("file", "setup-out.txt", "text/plain", new byte[1]))
                .param("path", new File(root).getParent()))).isEqualTo(0);
        // Besides the answer code, the file must not have appeared in the parent folder.
        assertThat(new File(new File(root).getParent(), "setup-out.txt")).doesNotExist();
    }

    @Test
    void realPowerQrCodeIsAJpeg() throws Exception {
        // The answer must be a JPEG, whose data starts with the bytes FF D8.
        byte[] image = mvc.perform(get("/qrCode/realPower/" + T0 + "/" + (T0 + 3600000)).header("Authorization", auth))
                .andReturn().getResponse().getContentAsByteArray();
        assertThat(image).startsWith((byte) 0xFF, (byte) 0xD8);
    }

    /**
     * Adds the token and sends JSON only when given. Any status other than 200 fails the test,
     * with the body as the message. The answer is decoded as UTF-8 so Chinese text compares
     * correctly.
     */
    private String body(MockHttpServletRequestBuilder request, String json) throws Exception {
        request.header("Authorization", auth);
        if (json != null) {
            request.contentType("application/json").content(json);
        }
        MockHttpServletResponse response = mvc.perform(request).andReturn().getResponse();
        assertThat(response.getStatus()).as(response.getContentAsString()).isEqualTo(200);
        return response.getContentAsString(StandardCharsets.UTF_8);
    }

    private int code(MockHttpServletRequestBuilder request) throws Exception {
        return code(request, null);
    }

    /**
     * Reads the API's code field, which the tests above expect as 1 on success and 0 on failure.
     */
    private int code(MockHttpServletRequestBuilder request, String json) throws Exception {
        return JsonPath.read(body(request, json), "$.code");
    }

    /**
     * Posts path, name and an empty type, and returns the raw bytes without checking the status,
     * so binary answers are not decoded as text.
     */
    private byte[] download(String url, String path, String name) throws Exception {
        return mvc.perform(post(url).param("path", path).param("name", name).param("type", "").header("Authorization", auth))
                .andReturn().getResponse().getContentAsByteArray();
    }

    private static int id(String list, String field, String value) {
        // The value is placed inside a quoted JsonPath filter, so it must not contain a single
        // quote.
        List<Integer> ids = JsonPath.read(list, "$.data[?(@." + field + " == '" + value + "')].id");
        // Exactly one match is required, so leftover rows with the same name fail the test instead
        // of yielding a wrong id.
        assertThat(ids).as(value).hasSize(1);
        return ids.get(0);
    }
}

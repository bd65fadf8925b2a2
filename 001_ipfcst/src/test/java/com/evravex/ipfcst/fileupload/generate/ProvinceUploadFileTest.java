/*
 * Integration tests that save one station and one upload object, fill the short-term forecast and
 * NWP tables, run upload-file Quartz jobs looked up by class name, and check the file each job
 * writes under the upload path and the log row it leaves. Each test calls prepare first: it saves
 * the station in the given province, creates or reuses the upload object through the REST
 * endpoints, stores the forecasts (once, guarded by the static flag stored), then deletes the
 * object's logs and process directory. writtenFile then runs one type's job and returns its single
 * file. Tests that add inverters, towers, plans or status rows do so before the job, and some
 * remove them in finally blocks.
 */
package com.evravex.ipfcst.fileupload.generate;

import com.evravex.ipfcst.ConsoleTestSupport;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.abst.AbstractForecastPowerHis;
import com.evravex.ipfcst.common.data.constant.enums.ElectricFieldTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileStatusEnum;
import com.evravex.ipfcst.common.data.constant.enums.PredictionModelEnum;
import com.evravex.ipfcst.common.data.constant.enums.ProvinceEnum;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.EquipmentAttribute;
import com.evravex.ipfcst.common.data.entity.InverterInfo;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTerm;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermOneHis;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.OverhaulPlan;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.entity.ProtocolDataType;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.common.data.entity.UploadFileLog;
import com.evravex.ipfcst.common.data.entity.UploadObject;
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerUltraShortTermHisRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerUltraShortTermOneHisRepository;
import com.evravex.ipfcst.common.data.repository.InverterInfoRepository;
import com.evravex.ipfcst.common.data.repository.NwpRepository;
import com.evravex.ipfcst.common.data.repository.OverhaulPlanRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.UploadFileLogRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;
import com.evravex.ipfcst.console.service.ElectricFieldService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermOneService;
import com.evravex.ipfcst.dataexchange.container.ProtocolDataContainer;
import com.evravex.ipfcst.dataexchange.repository.EquipmentAttributeRepository;
import com.evravex.ipfcst.dataexchange.service.ImpactOnContainerOperation;
import com.evravex.ipfcst.dataexchange.service.ProtocolGatherDataPointService;
import com.evravex.ipfcst.fileupload.job.BaseUploadFileJob;
import com.evravex.ipfcst.fileupload.job.UploadFileE236Job;
import com.evravex.ipfcst.fileupload.job.UploadFileE5Job;
import com.evravex.ipfcst.fileupload.service.UploadObjectService;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.LongStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.quartz.JobDataMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.http.MediaType;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * For each province service, its Quartz job UploadFile{type}Job writes the short-term
 * forecast (or NWP) file of tomorrow from the stored rows into upload/process/{object}/{type}/
 * under the name of the province's rule, and logs it in state E1. No file prints a time as epoch
 * milliseconds: a template prints only the times its service formats.
 */
class ProvinceUploadFileTest extends ConsoleTestSupport {

    /**
     * SIGN is saved as both the station's sign and its net substation name; OBJ is the upload
     * object number, which names the directory process/OBJ/type the jobs write into and is the key
     * logs() filters on.
     */
    static final String SIGN = "GEN11", OBJ = "GEN11OBJ";
    /**
     * Used as every stored forecast power and every NWP temperature, so a file for one day shows
     * 37.5 at least 96 times (24 hours of quarter-hours).
     */
    static final BigDecimal VALUE = new BigDecimal("37.5");
    /**
     * Set true once storeForecasts has written its rows, so later prepare calls in the same JVM
     * skip the rewrite; setting it false makes the next prepare delete and rebuild the twelve
     * days.
     */
    static boolean stored;

    @Autowired ElectricFieldService electricFieldService;
    @Autowired UploadObjectService uploadObjectService;
    @Autowired ForecastPowerShortTermRepository forecastRepository;
    @Autowired ForecastPowerUltraShortTermHisRepository hisRepository;
    @Autowired ForecastPowerUltraShortTermOneHisRepository oneHisRepository;
    @Autowired ForecastPowerUltraShortTermOneService oneService;
    @Autowired NwpRepository nwpRepository;
    @Autowired UploadFileLogRepository uploadFileLogRepository;
    @Autowired AutowireCapableBeanFactory beanFactory;
    @Autowired InverterInfoRepository inverterRepository;
    @Autowired WindTowerInfoRepository windTowerRepository;
    @Autowired EquipmentAttributeRepository attributeRepository;
    @Autowired ProtocolGatherDataPointService pointService;
    /**
     * Tests call refreshAllEquipmentDataPoint after saving points and putting their values in
     * ProtocolDataContainer, and before running the job that reads them.
     */
    @Autowired ImpactOnContainerOperation containerOperation;
    @Autowired OverhaulPlanRepository overhaulPlanRepository;
    @Autowired PowerStationStatusDataRepository statusRepository;
    @Autowired WeatherStationInfoRepository weatherStationRepository;

    /**
     * province, file type, day the name carries (0 today, 1 tomorrow), the name as a date pattern of that day, text the file holds.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', quoteCharacter = '"', value = {
            "E12|E1|1|'GEN11_'yyyyMMdd'_0000_DQ.PVD'|<DQ::GEN11>",
            "E13|E21|1|'GEN11_'yyyyMMdd'_0000_DQ.WPD'|<DQ_JK::GEN11>",
            "E14|E1|1|'GEN11_240wind_'yyyyMMdd'.rb'|<DQ::GEN11>",
            "E15|E1|1|'GEN11_'yyyyMMdd'_DQ.WPD'|<DQ::GEN11>",
            "E17|E1|1|'短期_gen_'yyyyMMdd'.RB'|<DQ::GEN11>",
            "E21|E1|1|yyyyMMdd'.xml'|<DQ>",
            "E22|E1|1|'GEN11_'yyyyMMdd'_0000_DQ.PVD'|<DQ::GEN11>",
            "E23|E1|1|'GEN11_'yyyyMMdd'_0000_DQ.PVD'|<DQ::GEN11>",
            "E32|E1|1|'DQ_GEN11_'yyyyMMdd'.PVD'|<DQ::GEN11>",
            "E33|E1|1|'GEN11_72wind_'yyyyMMdd'.rb'|<DQ::GEN11>",
            "E34|E1|1|'GEN11_72wind_'yyyyMMdd'.rb'|<DQ::GEN11>",
            "E36|E1|1|'GEN11_72wind_'yyyyMMdd'.rb'|<DQ::GEN11>",
            "E37|E1|0|'GEN11功率预测'yyyyMMdd'.RB'|<DQ::GEN11>",
            "E41|E1|1|'GEN11_72wind_'yyyyMMdd'.rb'|<DQ::GEN11>",
            "E42|E1|1|'GEN11_'yyyyMMdd'_0000_DQ.PVD'|<DQ_SD_G::GEN11>",
            "E43|E1|1|'GEN11_'yyyyMMdd'_0000_DQ.WPD'|<DQ::GEN11>",
            "E44|E1|1|'GEN11_'yyyyMMdd'_0000_DQ.WPD'|<DQ::GEN11>",
            "E45|E1|1|'DQ_GEN11_'yyyyMMdd'.dat'|<DQ::GEN11 date=",
            "E46|E1|0|'DQ_GEN11_'yyyyMMdd'.txt'|<DQ::GEN11>",
            "E51|E1|1|'GEN11_'yyyyMMdd'_0000_DQ.PVD'|<DQ::GEN11>",
            "E52|E1|0|'DQ_GEN11_'yyyyMMdd'.txt'|<DQ::GEN11>",
            "E53|E1|1|'GEN11_'yyyyMMdd'_0000_DQ.PVD'|<DQ::GEN11>",
            "E61|E1|1|'GEN11_72wind_'yyyyMMdd'.rb'|<DQ::GEN11>",
            "E62|E1|1|'GEN11_'yyyyMMdd'_0000_DQ.PVD'|<DQ::GEN11>",
            "E63|E1|1|'GEN11_'yyyyMMdd'_0000_DQ.PVD'|<DQ::GEN11>",
            "E64|E1|1|'GEN11_'yyyyMMdd'_0000_DQ.WPD'|<DQ::GEN11>",
            "E65|E1|1|'GEN11_'yyyyMMdd'_0000_DQ.WPD'|<DQ::GEN11>",
            "E65|E80|1|'gen_光伏站_短期可用发电功率预测_'yyyyMMdd'000000.TXT'|<WDDQ::gen>",
            "E99|E17|0|'GEN11'yyyy-MM-dd'_168h.wpd'|<DQ_168>",
            "E33|E5|1|'GEN11_72nwp_'yyyyMMdd'.rb'|<NWP72::GEN11>",
            "E41|E5|1|'GEN11_72nwp_'yyyyMMdd'.rb'|<NWP72::GEN11>",
            "E62|E5|1|'GEN11_'yyyyMMdd'_0000_GNWP.PVD'|<NWP72::GEN11>",
            "E63|E29|1|'GEN11_'yyyyMMdd'_0000_DQFS.PVD'|<DQFS::GEN11>",
            "E63|E31|1|'GEN11_'yyyyMMdd'_0000_DQFZD.PVD'|<DQFZD::GEN11>",
            "E21|E24|1|'frs_'yyyyMMdd'_0000_NWP.WPD'|<NWP72_JK>",
    })
    void provinceJobWritesForecastFile(String province, String type, int day, String namePattern, String text) throws Exception {
        // The type column becomes the object's upload type list, so the job finds its own type
        // listed.
        UploadObject object = prepare(province, type);
        File dir = new File(FileUtil.getFileUploadPath(), "process/" + OBJ + "/" + type);

        // The job class name is built from the type, so "E21" loads UploadFileE21Job; an unknown
        // type fails the case with ClassNotFoundException, and the class needs a no-argument
        // constructor.
        BaseUploadFileJob job = (BaseUploadFileJob) Class.forName("com.evravex.ipfcst.fileupload.job.UploadFile" + type + "Job").getDeclaredConstructor().newInstance();
        beanFactory.autowireBean(job);
        // An empty JobDataMap is passed; the job reports success through its boolean result.
        assertTrue(job.execute(new JobDataMap()));

        // Midnight of today plus day whole days: day 1 gives tomorrow's midnight, day 0 today's.
        long time = DateMomentUtil.getDayStartTime(System.currentTimeMillis()) + day * 86400000L;
        // Quoted parts of the pattern stay literal, so 'GEN11_'yyyyMMdd'_0000_DQ.PVD' gives
        // GEN11_, the eight date digits, then _0000_DQ.PVD.
        String name = new SimpleDateFormat(namePattern).format(new Date(time));
        File file = new File(dir, name);
        // The message lists what the directory does hold; if the job made no directory, dir.list()
        // is null and prints as null.
        assertTrue(file.isFile(), name + " in " + Arrays.toString(dir.list()));
        String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The expected text is only the start of the header tag, so attributes may follow; the E45
        // row also requires a date attribute right after the sign.
        assertTrue(content.contains(text), content);
        // "37.5" also matches inside "37.50", so any two-place formatting counts.
        assertTrue(StringUtils.countMatches(content, "37.5") >= 96, content);
        // A run of exactly 13 digits with no digit on either side, the length of a current
        // epoch-millisecond time; longer runs such as 14-digit timestamps do not match.
        assertFalse(Pattern.compile("(?<!\\d)\\d{13}(?!\\d)").matcher(content).find(), content);
        // Rejects any value printed with seven or more digits after a decimal point.
        assertFalse(Pattern.compile("\\.\\d{7}").matcher(content).find(), content);
        // Only logs of OBJ are searched, and exactly one must carry the file name.
        List<UploadFileLog> logs = logs().stream().filter(l -> name.equals(l.getFileName())).collect(Collectors.toList());
        assertEquals(1, logs.size());
        assertEquals(object.getId(), logs.get(0).getUploadObjectId());
        assertEquals(FileStatusEnum.E1, logs.get(0).getFileStatusEnum());
    }

    /**
     * /uploadFileLog/report writes the due file of the logged day; a file already logged is not
     * written again; a type the province does not produce gives no file.
     */
    @Test
    void reportRepeatAndForeignType() throws Exception {
        // The object lists E1 and E5, but only E1 is expected to yield a file for E12.
        prepare("E12", "E1,E5");
        long today = DateMomentUtil.getDayStartTime(System.currentTimeMillis());
        // The name carries today's date while createTime is yesterday, matching E12's E1 rule of
        // naming the day after the logged day.
        String name = new SimpleDateFormat("'GEN11_'yyyyMMdd'_0000_DQ.PVD'").format(new Date(today));
        String body = "{\"createTime\":" + (today - 86400000L) + ",\"fileName\":\"" + name + "\",\"fileTypeEnum\":\"E1\"}";
        String auth = login();
        // The same report is posted twice; both answers have code 1, and the checks below show the
        // second added no file or log.
        for (int i = 0; i < 2; i++) {
            mvc.perform(post("/uploadFileLog/report").header("Authorization", auth).contentType(MediaType.APPLICATION_JSON).content(body))
                    .andExpect(jsonPath("$.code").value(1));
        }
        assertTrue(new File(FileUtil.getFileUploadPath(), "process/" + OBJ + "/E1/" + name).isFile());
        // Exactly one log of OBJ exists and it is the reported name.
        assertEquals(List.of(name), logs().stream().map(UploadFileLog::getFileName).collect(Collectors.toList()));

        // E5 is listed on the object, yet the job must succeed without creating an E5 directory or
        // a new log.
        BaseUploadFileJob job = new UploadFileE5Job();
        beanFactory.autowireBean(job);
        assertTrue(job.execute(new JobDataMap()));
        assertFalse(new File(FileUtil.getFileUploadPath(), "process/" + OBJ + "/E5").exists());
        assertEquals(1, logs().size());
    }

    /**
     * On an E15 station the E2 and E147 files of the moment list the ultra-short-term rows saved for the moment
     * in forecast-time order, though they were saved latest first; the wind ("One") service returns its saved rows so too.
     */
    @Test
    void e15UltraShortTermFilesInTimeOrder() throws Exception {
        prepare("E15", "E2,E147");
        // moment is the generation instant stored as genDate; the rows cover the 16 quarter-hours
        // (four hours) starting one quarter-hour after it.
        long moment = DateMomentUtil.getMomentTime(System.currentTimeMillis(), 1, 900000L), start = moment + 900000L;
        // Rows already stored for this window and genDate are removed so the order check sees only
        // the rows saved here.
        hisRepository.deleteAll(hisRepository.findByForecastTimeBetweenAndGenDate(start, start + 16 * 900000L, new Date(moment)));
        oneHisRepository.deleteAll(oneHisRepository.findByForecastTimeBetweenAndGenDate(start, start + 16 * 900000L, new Date(moment)));
        // Counting down saves the latest forecast time first, so a file in time order proves the
        // rows were sorted rather than read in insertion order.
        for (int i = 15; i >= 0; i--) {
            ForecastPowerUltraShortTermHis row = new ForecastPowerUltraShortTermHis();
            ForecastPowerUltraShortTermOneHis one = new ForecastPowerUltraShortTermOneHis();
            // Both entity types share AbstractForecastPowerHis, so one loop sets identical fields
            // on each.
            for (AbstractForecastPowerHis r : List.of(row, one)) {
                r.setForecastTime(start + i * 900000L);
                r.setGenDate(new Date(moment));
                // Values run from 10 at start to 25 at the last quarter-hour, so each value shows
                // its row's position.
                r.setAbleValue(BigDecimal.valueOf(10 + i));
                r.setPredictionModelEnum(PredictionModelEnum.E4);
            }
            hisRepository.save(row);
            oneHisRepository.save(one);
        }
        // The query ends 1000 ms before start + 16 quarter-hours, which still covers the last row
        // at start + 15 quarter-hours; the 16 times must come back ascending.
        assertEquals(LongStream.range(0, 16).mapToObj(i -> start + i * 900000L).collect(Collectors.toList()), oneService
                .getForecastPowerUltraShortTerm(start, start + 16 * 900000L - 1000).stream().map(h -> h.getForecastTime()).collect(Collectors.toList()));
        // Expected lines "#1 10.00" through "#16 25.00" joined by newlines; as one contiguous
        // substring they check the order and the two-place values together.
        String values = IntStream.range(0, 16).mapToObj(i -> "#" + (i + 1) + " " + (10 + i) + ".00").collect(Collectors.joining("\n"));
        // prepare listed both types, so each job writes into its own type directory.
        for (String type : List.of("E2", "E147")) {
            assertTrue(writtenFile(type).contains(values), type);
        }
    }

    /** E44's inverter file (E108) gives the power and voltage of an inverter whose id (200) is above the boxed-integer cache. */
    @Test
    void e44InverterFileListsInverter200() throws Exception {
        prepare("E44", "E108");
        // An id of 200 lies outside the Integer cache of -128 to 127, so two boxed 200 values are
        // distinct objects.
        InverterInfo inverter = new InverterInfo();
        inverter.setId(200);
        inverter.setName("inv-200");
        inverter.setReport(true);
        inverter.setSample(false);
        inverterRepository.save(inverter);
        // Each entry holds the attribute field name, its explanation and the value put into the
        // container for it.
        String[][] attributes = {{"activePower", "交流侧有功功率", "12.5"}, {"reactivePower", "交流侧无功功率", "3.25"}, {"voltage", "交流侧电压Uab", "220.4"}};
        for (String[] a : attributes) {
            EquipmentAttribute attribute = new EquipmentAttribute();
            attribute.setFieldName(a[0]);
            attribute.setExplanation(a[1]);
            attribute.setEquipmentType(EquipmentTypeEnum.INVERTER);
            // The point ties attribute and inverter 200 together; its value is stored under the
            // point id that save returns.
            ProtocolGatherDataPoint point = new ProtocolGatherDataPoint();
            point.setTunnelId("none");
            point.setEquipmentId(200);
            point.setEquipmentAttribute(attributeRepository.save(attribute));
            ProtocolDataContainer.getInstance().putNumber(pointService.save(point).getId(), new BigDecimal(a[2]));
        }
        containerOperation.refreshAllEquipmentDataPoint();
        String content = writtenFile("E108");
        // Values appear at two places, so 12.5 prints as 12.50 and 220.4 as 220.40.
        assertTrue(content.contains(" inv-200  12.50 3.25 220.40 0.00"), content);
    }

    /** E14's open-capacity file (E236) stamps its time as yyyy-MM-dd HH:mm:ss and leaves out another station's overhaul plan. */
    @Test
    void e14OpenCapacityFileTimeAndOwnStationPlans() throws Exception {
        prepare("E14", "E236");
        // The plan belongs to station OTHER, not GEN11; its window runs from an hour ago to six
        // hours ahead, so it is active when the job runs.
        OverhaulPlan plan = new OverhaulPlan();
        plan.setStationCode("OTHER");
        plan.setStartTime(System.currentTimeMillis() - 3600000L);
        plan.setEndTime(System.currentTimeMillis() + 6 * 3600000L);
        plan.setOverhaulCapactity(new BigDecimal("30"));
        plan.setStatus(1);
        plan = overhaulPlanRepository.save(plan);
        // The plan is deleted in finally so it does not reach later tests even if the job fails.
        try {
            BaseUploadFileJob job = new UploadFileE236Job();
            beanFactory.autowireBean(job);
            assertTrue(job.execute(new JobDataMap()));
        } finally {
            overhaulPlanRepository.delete(plan);
        }
        // prepare emptied the directory, so the first listed file is the one this job wrote.
        File[] files = new File(FileUtil.getFileUploadPath(), "process/" + OBJ + "/E236").listFiles();
        String content = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(Pattern.compile("time='\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d'").matcher(content).find(), content);
        // 100.00 equals the capacity set in prepare, so the other station's 30 was not subtracted.
        assertTrue(content.contains("runningcap='100.00'"), content);
    }

    /** The wind tower files of E44 (E215) and E53 (E250) carry the reporting tower's measured 10 m wind speed; E52 writes its AGC/AVC file (E51). */
    @Test
    void momentFilesOfTowerAndAgc() throws Exception {
        prepare("E44", "E215");
        // Six POWERSTATION attributes are saved with the same name and explanation; they get no
        // data points or values.
        for (String count : List.of("正常发电台数", "计划检修台数", "限电台数", "待机台数", "通讯中断台数", "非计划停运总台数")) {
            EquipmentAttribute attribute = new EquipmentAttribute();
            attribute.setFieldName(count);
            attribute.setExplanation(count);
            attribute.setEquipmentType(EquipmentTypeEnum.POWERSTATION);
            attributeRepository.save(attribute);
        }
        // Tower 201 reports and is not a sample tower, so it is the one whose point feeds the
        // files.
        WindTowerInfo tower = new WindTowerInfo();
        tower.setId(201);
        tower.setName("tower-201");
        tower.setReport(true);
        tower.setSample(false);
        windTowerRepository.save(tower);
        EquipmentAttribute attribute = new EquipmentAttribute();
        attribute.setFieldName("wsInst10");
        attribute.setExplanation("10米风速");
        attribute.setEquipmentType(EquipmentTypeEnum.WINDTOWER);
        ProtocolGatherDataPoint point = new ProtocolGatherDataPoint();
        point.setTunnelId("none");
        point.setEquipmentId(201);
        // The point is typed PM_AB and carries the measured 7.25 for the wsInst10 attribute.
        point.setProtocolPointType(ProtocolDataType.PM_AB);
        point.setEquipmentAttribute(attributeRepository.save(attribute));
        ProtocolDataContainer.getInstance().putNumber(pointService.save(point).getId(), new BigDecimal("7.25"));
        containerOperation.refreshAllEquipmentDataPoint();
        // Each case gives province, file type and the text expected; the last case only checks the
        // header tag of the E51 file.
        for (String[] c : new String[][]{{"E44", "E215", "#1 7.25 -99 "}, {"E53", "E250", "#1 7.25 -99 "}, {"E52", "E51", "<AGC_AVC::GEN11>"}}) {
            // prepare runs per case to switch province and upload type and clear the directory and
            // logs; the tower and points saved above stay in place.
            prepare(c[0], c[1]);
            String content = writtenFile(c[1]);
            assertTrue(content.contains(c[2]), content);
        }
    }

    /** E99's E17 file gives times in seconds and values to two places also when the NWP rows outnumber the forecasts (one at 12:05). */
    @Test
    void e99FileWithExtraNwpRow() throws Exception {
        prepare("E99", "E17");
        // Noon of tomorrow: today's midnight plus one day plus twelve hours.
        long noon = DateMomentUtil.getDayStartTime(System.currentTimeMillis()) + 86400000L + 12 * 3600000L;
        Nwp nwp = new Nwp();
        // 12:05 is off the quarter-hour grid, so the NWP rows now outnumber the forecast rows.
        nwp.setPreTime(noon + 300000L);
        nwp.setPreDate(DateFormatUtils.format(noon, "yyyy-MM-dd"));
        nwp.setT(VALUE);
        nwpRepository.save(nwp);
        // Forces the next prepare to rebuild the twelve days, which deletes the extra 12:05 row
        // along with the rest.
        stored = false;
        String content = writtenFile("E17");
        // The noon line must carry the time in seconds (noon / 1000) followed by VALUE at two
        // places.
        assertTrue(content.contains(" " + (noon / 1000) + " 37.50"), content);
        assertFalse(Pattern.compile("(?<!\\d)\\d{13}(?!\\d)").matcher(content).find(), content);
    }

    /** E63's daily indicator file (E41) is written for a night with real power 0 and forecasts 0, where no point is scored. */
    @Test
    void e63IndicatorFileOfNightOnlyDay() throws Exception {
        prepare("E63", "E41");
        // Midnight at the start of yesterday.
        long yesterday = DateMomentUtil.getDayStartTime(System.currentTimeMillis()) - 86400000L;
        // Yesterday's stored forecasts are replaced by all-zero rows at every quarter-hour.
        forecastRepository.deleteAll(forecastRepository.findByForecastTimeBetween(yesterday, yesterday + 86400000L - 1));
        List<ForecastPowerShortTerm> rows = new ArrayList<>();
        List<PowerStationStatusData> reals = new ArrayList<>();
        for (long t = yesterday; t < yesterday + 86400000L; t += 900000L) {
            ForecastPowerShortTerm row = new ForecastPowerShortTerm();
            row.setForecastTime(t);
            row.setFpValue(BigDecimal.ZERO);
            row.setGenDate(new Date());
            row.setPredictionModelEnum(PredictionModelEnum.E2);
            rows.add(row);
            PowerStationStatusData real = new PowerStationStatusData();
            real.setTime(new Date(t));
            real.setRealValue(BigDecimal.ZERO);
            reals.add(real);
        }
        forecastRepository.saveAll(rows);
        // The saved entities are kept so exactly these status rows can be removed in finally.
        reals = statusRepository.saveAll(reals);
        try {
            BaseUploadFileJob job = (BaseUploadFileJob) Class.forName("com.evravex.ipfcst.fileupload.job.UploadFileE41Job").getDeclaredConstructor().newInstance();
            beanFactory.autowireBean(job);
            assertTrue(job.execute(new JobDataMap()));
        } finally {
            // Only the status rows are removed; yesterday's zero forecasts stay in the table.
            statusRepository.deleteAll(reals);
        }
        // The file is named after yesterday, the day it scores.
        String name = new SimpleDateFormat("'GEN11_'yyyyMMdd'_INDICATORS.json'").format(new Date(yesterday));
        assertTrue(new File(FileUtil.getFileUploadPath(), "process/" + OBJ + "/E41/" + name).isFile(), name);
    }

    /** E51's daily running file (E12) of a yesterday without station status rows is written, its daily outputs 0.00. */
    @Test
    void e51DailyRunningFileWithoutStatusRows() throws Exception {
        prepare("E51", "E12");
        long yesterday = DateMomentUtil.getDayStartTime(System.currentTimeMillis()) - 86400000L;
        // With every status row of yesterday deleted, the file must still be written with zero
        // daily outputs.
        statusRepository.deleteAll(statusRepository.findByTimeBetween(new Date(yesterday), new Date(yesterday + 86400000L - 1)));
        String content = writtenFile("E12");
        assertTrue(content.contains("DailyOutPut_RP='0.00' DailyInternetOutPut_RP='0.00'"), content);
    }

    /** E64's weather-station (E6) and wind-tower (E7) files hold zeros when the reporting station and tower have no record in the window. */
    @Test
    void e64StationAndTowerFilesWithoutRecordsHoldZeros() throws Exception {
        WeatherStationInfo station = new WeatherStationInfo();
        station.setId(1);
        station.setName("station-1");
        station.setReport(true);
        WindTowerInfo tower = new WindTowerInfo();
        tower.setId(1);
        tower.setName("tower-1");
        tower.setReport(true);
        tower.setSample(false);
        // The saved instances are kept so the finally block deletes exactly these rows.
        station = weatherStationRepository.save(station);
        tower = windTowerRepository.save(tower);
        try {
            // E6 expects "#1" and nine zeros; E7 expects "#1" and 21 values of 0.00; the trailing
            // newline checks that nothing else follows on the line.
            for (String[] c : new String[][]{{"E6", "#1 0 0 0 0 0 0 0 0 0\n"}, {"E7", "#1" + " 0.00".repeat(21) + "\n"}}) {
                // prepare per type switches the upload type and clears the previous output.
                prepare("E64", c[0]);
                String content = writtenFile(c[0]);
                assertTrue(content.contains(c[1]), content);
            }
        } finally {
            weatherStationRepository.delete(station);
            windTowerRepository.delete(tower);
        }
    }

    /** Runs the job of the file type and answers the content of the one file it wrote. */
    String writtenFile(String type) throws Exception {
        BaseUploadFileJob job = (BaseUploadFileJob) Class.forName("com.evravex.ipfcst.fileupload.job.UploadFile" + type + "Job").getDeclaredConstructor().newInstance();
        beanFactory.autowireBean(job);
        assertTrue(job.execute(new JobDataMap()));
        // listFiles returns null when the job made no directory; both that and more than one file
        // fail the assertion.
        File[] files = new File(FileUtil.getFileUploadPath(), "process/" + OBJ + "/" + type).listFiles();
        assertTrue(files != null && files.length == 1, "no single " + type + " file");
        // The file is read as UTF-8 whatever charset the object declares.
        return new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
    }

    /** The station in the province, the upload object for the types, the forecasts; no files or logs of the object. */
    UploadObject prepare(String province, String types) throws Exception {
        // The same station is saved on every call, changing only its province; capacity 100 and a
        // 15-minute interval are what the file checks rely on.
        ElectricField field = new ElectricField();
        field.setStationCode("GEN11");
        field.setName("gen");
        field.setSign(SIGN);
        field.setNetSubstationName(SIGN);
        // valueOf throws IllegalArgumentException for a province name the enum lacks.
        field.setProvinceEnum(ProvinceEnum.valueOf(province));
        field.setElectricFieldTypeEnum(ElectricFieldTypeEnum.E1);
        field.setCapacity(new BigDecimal("100"));
        field.setLongitude(new BigDecimal("116.3"));
        field.setLatitude(new BigDecimal("39.9"));
        field.setInterval(15);
        electricFieldService.update(field);
        // types may be a comma-separated list such as "E1,E5".
        UploadObject object = uploadObject(types);
        storeForecasts();
        // Logs and files are cleared last, so each case starts with no output and no log of OBJ;
        // deleteQuietly ignores a missing directory.
        uploadFileLogRepository.deleteAll(logs());
        FileUtils.deleteQuietly(new File(FileUtil.getFileUploadPath(), "process/" + OBJ));
        return object;
    }

    /**
     * All logs are loaded and filtered in memory by the upload object number.
     */
    List<UploadFileLog> logs() {
        return uploadFileLogRepository.findAll().stream().filter(l -> OBJ.equals(l.getUploadObjectNo())).collect(Collectors.toList());
    }

    /** The upload object of these cases, listing the one type; its 102 channel is entered as a user would. */
    UploadObject uploadObject(String type) throws Exception {
        // The object is created through the endpoints only when none with OBJ exists; otherwise
        // the existing one is reused.
        UploadObject object = uploadObjectService.get().stream().filter(o -> OBJ.equals(o.getObjectNo())).findFirst().orElse(null);
        if (object == null) {
            String auth = login();
            mvc.perform(post("/uploadObject").header("Authorization", auth).contentType(MediaType.APPLICATION_JSON)
                    .content("{\"uploadObjectName\":\"gen\",\"objectNo\":\"" + OBJ + "\",\"uploadFileType\":\"" + type
                            + "\",\"uploadFileCharSetEnum\":\"E1\",\"uploadProtocolEnum\":\"E1\"}"))
                    .andExpect(jsonPath("$.data").value(1));
            // The object is read back to learn the id it was given; get() fails if the create did
            // not store it.
            object = uploadObjectService.get().stream().filter(o -> OBJ.equals(o.getObjectNo())).findFirst().get();
            mvc.perform(post("/uploadFileChannel").header("Authorization", auth).contentType(MediaType.APPLICATION_JSON)
                    .content("{\"uploadObjectId\":" + object.getId() + ",\"channelName\":\"gen\",\"channelStatusEnum\":\"E1\","
                            + "\"localIp\":\"127.0.0.1\",\"localPort\":\"21160\",\"remoteIp\":\"127.0.0.1\",\"remotePort\":\"21161\"}"))
                    .andExpect(jsonPath("$.code").value(1));
        }
        // Every call overwrites the type list, so a reused object follows the current case's
        // types.
        object.setUploadFileType(type);
        uploadObjectService.save(object);
        return object;
    }

    /** Quarter-hour short-term forecasts of VALUE and NWP rows of temperature VALUE for the next twelve days. */
    void storeForecasts() {
        // Rows are written once per JVM unless a test resets stored.
        if (stored) {
            return;
        }
        long start = DateMomentUtil.getDayStartTime(System.currentTimeMillis()) + 86400000L;
        // Existing rows in the range are deleted first so repeated runs do not leave duplicate
        // times.
        forecastRepository.deleteAll(forecastRepository.findByForecastTimeBetween(start, start + 12 * 86400000L));
        nwpRepository.deleteAll(nwpRepository.findByPreTimeBetween(start, start + 12 * 86400000L));
        List<ForecastPowerShortTerm> rows = new ArrayList<>();
        List<Nwp> nwps = new ArrayList<>();
        // The bound is inclusive, so each table gets 12 × 96 + 1 = 1153 rows, the last at midnight
        // after the twelfth day.
        for (long t = start; t <= start + 12 * 86400000L; t += 900000L) {
            ForecastPowerShortTerm row = new ForecastPowerShortTerm();
            row.setForecastTime(t);
            row.setFpValue(VALUE);
            row.setGenDate(new Date());
            row.setPredictionModelEnum(PredictionModelEnum.E2);
            rows.add(row);
            Nwp nwp = new Nwp();
            nwp.setPreTime(t);
            // preDate is the day of t, formatted in the default time zone.
            nwp.setPreDate(DateFormatUtils.format(t, "yyyy-MM-dd"));
            nwp.setT(VALUE);
            nwps.add(nwp);
        }
        forecastRepository.saveAll(rows);
        nwpRepository.saveAll(nwps);
        stored = true;
    }
}

/*
 * Builds daily CSV reports from stored report-form definitions, and provides the form and
 * equipment lookups used to set those forms up. generate reads yesterday's data for each form on a
 * fixed time grid: forecasts, station status, NWP and environment-equipment readings. Each series
 * becomes a column whose entries line up with the grid, and the columns are transposed into rows
 * appended to one CSV per month and form. A header row is written only on the first day of a month
 * or after a form is flagged as updated, and the flag is cleared once the file is written. The
 * other methods query, save or delete forms and list equipment and attributes, choosing wind-tower
 * or weather-station types from the electric field's type.
 */
package com.evravex.ipfcst.service;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.text.csv.CsvUtil;
import cn.hutool.core.text.csv.CsvWriter;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.ReflectUtil;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.data.abst.equipmentstatus.AbstractEquipmentStatusData;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.entity.CustomReportForm;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.EquipmentAttribute;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.NwpHis;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermHisRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerUltraShortTermHisRepository;
import com.evravex.ipfcst.common.data.repository.NwpHisRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerStatusDataRepository;
import com.evravex.ipfcst.common.data.service.BaseService;
import com.evravex.ipfcst.repository.CustomReportFormRepository;
import com.evravex.ipfcst.repository.EquipmentAttributeRepository;
import com.evravex.ipfcst.util.FileUtil;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Extends BaseService for getElectricField, whose type decides which equipment family the
 * environment columns and option lists come from.
 */
@Service
public class CustomReportFormService extends BaseService {

    private static final Logger log = LoggerFactory.getLogger(CustomReportFormService.class);

    /**
     * Repositories and the gather-point service are injected once through the constructor and
     * never reassigned; generate reads most of them for each form it processes.
     */
    private final CustomReportFormRepository customReportFormRepository;
    private final EquipmentAttributeRepository equipmentAttributeRepository;
    private final WeatherStationInfoRepository weatherStationInfoRepository;
    private final WindTowerInfoRepository windTowerInfoRepository;
    private final ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;
    private final ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository;
    private final PowerStationStatusDataRepository powerStationStatusDataRepository;
    private final WeatherStationStatusDataRepository weatherStationStatusDataRepository;
    private final WindTowerStatusDataRepository windTowerStatusDataRepository;
    private final NwpHisRepository nwpHisRepository;
    private final ProtocolGatherDataPointService protocolGatherDataPointService;

    /**
     * Maps NWP field names, as stored in a form's nwp list, to the header labels written after the
     * "nwp_" prefix; it is filled once in the static block and only read afterwards.
     */
    private static final Map<String, String> NWP_MAP = new HashMap();

    static {
        NWP_MAP.put("t", "温度");
        NWP_MAP.put("rh", "湿度");
        NWP_MAP.put("pressure", "气压");
        NWP_MAP.put("swr", "辐射");
        NWP_MAP.put("lwr", "短波辐射");
        NWP_MAP.put("directRadiation", "直辐射");
        NWP_MAP.put("diffuseRadiation", "散辐射");
        NWP_MAP.put("senf", "热感通量");
        NWP_MAP.put("ws10", "10米风速");
        NWP_MAP.put("ws30", "30米风速");
        NWP_MAP.put("ws50", "50米风速");
        NWP_MAP.put("ws70", "70米风速");
        NWP_MAP.put("ws80", "80米风速");
        NWP_MAP.put("ws90", "90米风速");
        NWP_MAP.put("ws100", "100米风速");
        NWP_MAP.put("ws170", "170米风速");
        NWP_MAP.put("wd10", "10米风向");
        NWP_MAP.put("wd30", "30米风向");
        NWP_MAP.put("wd50", "50米风向");
        NWP_MAP.put("wd70", "70米风向");
        NWP_MAP.put("wd80", "80米风向");
        NWP_MAP.put("wd90", "90米风向");
        NWP_MAP.put("wd100", "100米风向");
        NWP_MAP.put("wd170", "170米风向");
    }

    /**
     * Constructor injection stores every collaborator in its final field; no other work happens
     * here.
     */
    @Autowired
    public CustomReportFormService(CustomReportFormRepository customReportFormRepository, EquipmentAttributeRepository equipmentAttributeRepository,
                                   WeatherStationInfoRepository weatherStationInfoRepository, WindTowerInfoRepository windTowerInfoRepository,
                                   ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository, ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository,
                                   PowerStationStatusDataRepository powerStationStatusDataRepository, WeatherStationStatusDataRepository weatherStationStatusDataRepository,
                                   WindTowerStatusDataRepository windTowerStatusDataRepository, NwpHisRepository nwpHisRepository,
                                   ProtocolGatherDataPointService protocolGatherDataPointService) {
        this.customReportFormRepository = customReportFormRepository;
        this.equipmentAttributeRepository = equipmentAttributeRepository;
        this.weatherStationInfoRepository = weatherStationInfoRepository;
        this.windTowerInfoRepository = windTowerInfoRepository;
        this.forecastPowerShortTermHisRepository = forecastPowerShortTermHisRepository;
        this.forecastPowerUltraShortTermHisRepository = forecastPowerUltraShortTermHisRepository;
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.weatherStationStatusDataRepository = weatherStationStatusDataRepository;
        this.windTowerStatusDataRepository = windTowerStatusDataRepository;
        this.nwpHisRepository = nwpHisRepository;
        this.protocolGatherDataPointService = protocolGatherDataPointService;
    }

    /**
     * Runs the whole daily export in one pass over all timed forms; BusinessException comes from
     * getElectricField, before any file is touched.
     */
    public void generate() throws BusinessException, InterruptedException {
        // Only forms whose timing/real-time flag is "1" are exported here; others are left to
        // findByTimingOrRealTime callers.
        List<CustomReportForm> list = customReportFormRepository.findByTimingRealTime("1");

        String filePath = FileUtil.getreportFormPath();
        String fileAllPath = "";
        // The report always covers the whole previous calendar day: beginOfDay is 00:00:00.000 and
        // endOfDay 23:59:59.999 of yesterday.
        Date yesterday = DateUtil.yesterday();
        Date beginOfDay = DateUtil.beginOfDay(yesterday);
        Date endOfDay = DateUtil.endOfDay(yesterday);
        // The file name uses yesterday's month, so day == 1 means yesterday opened a new month and
        // its file starts fresh; e.g. run on the 2nd, yesterday is the 1st and the header is
        // written.
        String dateFormat = DateUtil.format(beginOfDay, "yyyy-MM");
        DateTime dateTime = new DateTime(beginOfDay);
        int day = dateTime.dayOfMonth();
        // The enum name is compared with "E1" below to choose weather-station data; any other type
        // uses wind-tower data.
        String eType = super.getElectricField().getElectricFieldTypeEnum().name();
        for (CustomReportForm c : list) {
            List<List<String>> result = new ArrayList();
            long startTime = beginOfDay.getTime();
            long endTime = endOfDay.getTime();
            // The form interval is in minutes and must be positive for the grid loop to end; e.g.
            // 15 gives 900000 ms steps.
            long interval = c.getInterval() * 60000L;
            boolean isUpdate = c.getIsUpdate();
            List<Long> times = new ArrayList();
            // The grid is inclusive of start; with a 15-minute interval it runs 00:00, 00:15 …
            // 23:45, 96 points, since 24:00 exceeds endOfDay.
            for (long i = startTime; i <= endTime; i += interval) {
                times.add(Long.valueOf(i));
            }
            // header row only for a new file or when the form was updated
            List<String> timeh = new ArrayList();
            // The "时间" label sits in the first slot of the time column, so the transposed first
            // row becomes the header; every other column adds its own label under the same
            // condition to keep alignment.
            if (isUpdate || day == 1) {
                timeh.add("时间");
            }
            for (Long l : times) {
                long time = l;
                String dfm = DateUtil.format(new Date(time), "yyyy-MM-dd HH:mm");
                timeh.add(dfm);
            }
            result.add(timeh);
            // Target is "<reportDir>/<yyyy-MM>_<formName>.csv", so one file gathers a month of
            // daily appends for a form.
            fileAllPath = filePath + File.separator + dateFormat + "_" + c.getName() + ".csv";
            // The form name comes from stored data, so the normalized path is checked to stay
            // under the report directory; otherwise the form is skipped, its flag is left
            // unchanged and it is not saved.
            if (!isInsideFolder(filePath, fileAllPath)) {
                log.error(fileAllPath + "不在报表目录内，跳过该报表");
                continue;
            }

            // The third argument opens the file in append mode, so each day's rows follow the
            // previous days'; the finally block closes it even when a query fails.
            CsvWriter csvWriter = CsvUtil.getWriter(fileAllPath, CharsetUtil.CHARSET_UTF_8, true);
            try {

            // The short-term forecast column is added only when the form names a forecast horizon;
            // a null dq omits the column entirely.
            if (c.getDq() != null) {
                List<String> dqResult = new ArrayList();
                if (isUpdate || day == 1) {
                    dqResult.add("短期");
                }
                // Fetches forecasts for the day issued the given horizon earlier, then matches
                // them to grid times one by one.
                List<ForecastPowerShortTermHis> dq = forecastPowerShortTermHisRepository
                        .findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, c.getDq());
                for (Long time : times) {
                    // Each grid time scans the full result list; only the first record with an
                    // exactly equal forecast time is used, so off-grid times are ignored.
                    List<ForecastPowerShortTermHis> dqFilter = dq.stream().filter(f -> f.getForecastTime().longValue() == time.longValue())
                            .collect(Collectors.toList());
                    if (dqFilter != null && dqFilter.size() > 0) {
                        dqResult.add(dqFilter.get(0).getAbleValue().toString());
                    } else {
                        // "-99" marks a missing value; the transposition step later turns it into
                        // an empty cell.
                        dqResult.add("-99");
                    }
                }
                result.add(dqResult);
            }
            // Same matching as the short-term column, against the ultra-short-term forecast
            // history for the cdq horizon.
            if (c.getCdq() != null) {
                List<String> cdqResult = new ArrayList();
                if (isUpdate || day == 1) {
                    cdqResult.add("超短期");
                }
                List<ForecastPowerUltraShortTermHis> cdq = forecastPowerUltraShortTermHisRepository
                        .findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, c.getCdq());
                for (Long time : times) {
                    List<ForecastPowerUltraShortTermHis> cdqFilter = cdq.stream().filter(f -> f.getForecastTime().longValue() == time.longValue())
                            .collect(Collectors.toList());
                    if (cdqFilter != null && cdqFilter.size() > 0) {
                        cdqResult.add(cdqFilter.get(0).getAbleValue().toString());
                    } else {
                        cdqResult.add("-99");
                    }
                }
                result.add(cdqResult);
            }
            if (c.getRp() != null) {
                // rp is a comma-separated list of status fields, each producing its own column
                // below.
                String[] rps = c.getRp().split(",");
                List<PowerStationStatusData> rp = powerStationStatusDataRepository
                        .findByTimeBetween(beginOfDay, endOfDay);
                BigDecimal convert = new BigDecimal("-99");
                for (Long time : times) {
                    List<PowerStationStatusData> rpFilter = rp.stream().filter(r -> r.getTime().getTime() == time.longValue())
                            .collect(Collectors.toList());
                    // Missing grid times get an empty record so that every time has a row after
                    // the sort. Stored records at times off the grid are dropped below, so the
                    // column lines up with the time column.
                    if (rpFilter == null || rpFilter.size() < 1) {
                        PowerStationStatusData defaultRp = new PowerStationStatusData();
                        defaultRp.setTime(new Date(time));
                        rp.add(defaultRp);
                    }
                }
                // After this and the sort, rp holds grid-time records in time order; its length
                // equals times.size() only when the repository returns at most one record per grid
                // time.
                rp.removeIf(r -> !times.contains(r.getTime().getTime()));
                rp.sort(Comparator.comparing(AbstractEquipmentStatusData::getTime));
                // Each entry is matched with contains, so an entry is tested against every known
                // field name in turn and any match appends its label and values to that entry's
                // column.
                for (int i = 0; i < rps.length; i++) {
                    List<String> rpResult = new ArrayList();
                    if (rps[i].contains("real")) {
                        if (isUpdate || day == 1) {
                            rpResult.add("实际功率");
                        }
                        for (PowerStationStatusData p : rp) {
                            rpResult.add(p.getRealValue().toString());
                        }
                    }
                    if (rps[i].contains("able")) {
                        if (isUpdate || day == 1) {
                            rpResult.add("可用功率");
                        }
                        for (PowerStationStatusData p : rp) {
                            rpResult.add(p.getAbleValue().toString());
                        }
                    }
                    if (rps[i].contains("theory")) {
                        if (isUpdate || day == 1) {
                            rpResult.add("理论功率");
                        }
                        for (PowerStationStatusData p : rp) {
                            rpResult.add(p.getTheoryValue().toString());
                        }
                    }
                    // contains is case-sensitive, so "openCapacity" does not satisfy the later
                    // "capacity" test and yields only the 开机容量 column.
                    if (rps[i].contains("openCapacity")) {
                        if (isUpdate || day == 1) {
                            rpResult.add("开机容量");
                        }
                        for (PowerStationStatusData p : rp) {
                            rpResult.add(p.getOpenCapacity().toString());
                        }
                    }
                    if (rps[i].contains("capacity")) {
                        if (isUpdate || day == 1) {
                            rpResult.add("装机容量");
                        }
                        for (PowerStationStatusData p : rp) {
                            rpResult.add(p.getCapacity().toString());
                        }
                    }
                    if (rps[i].contains("onSiteObstructed")) {
                        if (isUpdate || day == 1) {
                            rpResult.add("站内受阻");
                        }
                        for (PowerStationStatusData p : rp) {
                            rpResult.add(p.getOnSiteObstructed().toString());
                        }
                    }
                    if (rps[i].contains("offSiteObstructed")) {
                        if (isUpdate || day == 1) {
                            rpResult.add("站外受阻");
                        }
                        for (PowerStationStatusData p : rp) {
                            rpResult.add(p.getOffSiteObstructed().toString());
                        }
                    }
                    // The column is added even when the entry matched none of the known names,
                    // leaving an empty list in result.
                    result.add(rpResult);
                }
            }

            if (c.getNwp() != null) {
                // first entry is the forecast day count, the rest are field names
                String[] nwps = c.getNwp().split(",");
                // Integer.valueOf throws NumberFormatException when the first nwp entry is not
                // numeric, which aborts generate after this form's file was opened.
                List<NwpHis> nwp = nwpHisRepository.findByPreTimeBetweenAndForecastHowLongAgo(startTime, endTime, Integer.valueOf(nwps[0]));
                for (Long time : times) {
                    // Matches by exact preTime; missing times are padded with empty NwpHis records
                    // as for station status, then trimmed to the grid and sorted.
                    List<NwpHis> nwpFilter = nwp.stream().filter(n -> n.getPreTime() == time.longValue()).collect(Collectors.toList());
                    if (nwpFilter == null || nwpFilter.size() < 1) {
                        NwpHis defaultNwp = new NwpHis();
                        defaultNwp.setPreTime(Long.valueOf(time));
                        nwp.add(defaultNwp);
                    }
                }
                nwp.removeIf(r -> !times.contains(r.getPreTime()));
                nwp.sort(Comparator.comparing(NwpHis::getPreTime));
                // Starts at 1 because index 0 is the day count, so "2,t,rh" yields two columns:
                // temperature and humidity.
                for (int i = 1; i < nwps.length; i++) {
                    List<String> nwpResult = new ArrayList();
                    if (isUpdate || day == 1) {
                        // A field missing from NWP_MAP makes the label "nwp_null", since the map
                        // lookup returns null.
                        nwpResult.add("nwp_" + NWP_MAP.get(nwps[i]));
                    }
                    for (NwpHis n : nwp) {
                        // Values are read by reflection using the configured name; padded records
                        // yield the text "null", which the later "-99" blanking does not touch.
                        String value = String.valueOf(ReflectUtil.getFieldValue(n, nwps[i]));
                        nwpResult.add(value);
                    }
                    result.add(nwpResult);
                }
            }

            if (c.getEnv() != null) {
                // Attribute labels come from the equipment family matching the field type, mapping
                // field name to explanation for the "env_" headers.
                List<EquipmentAttribute> eqAttrList = new ArrayList();
                Map<String, String> eqAttrMap = new HashMap<>();
                if (eType.equals("E1")) {
                    eqAttrList = equipmentAttributeRepository.findByEquipmentType(EquipmentTypeEnum.WEATHERSTATION);
                } else {
                    eqAttrList = equipmentAttributeRepository.findByEquipmentType(EquipmentTypeEnum.WINDTOWER);
                }
                for (EquipmentAttribute e : eqAttrList) {
                    eqAttrMap.put(e.getFieldName(), e.getExplanation());
                }
                // equipment groups separated by "|", each "equipmentNo,field,field..."
                String[] envEqs = c.getEnv().split("\\|");
                for (int i = 0; i < envEqs.length; i++) {
                    // Within a group the first entry is the equipment number and the rest are
                    // field names; e.g. "5,a,b" reads equipment 5 and writes columns a and b.
                    String[] envs = envEqs[i].split(",");
                    if (eType.equals("E1")) {
                        List<WeatherStationStatusData> eqData =
                                weatherStationStatusDataRepository.findByTimeBetweenAndEquipmentNo(beginOfDay, endOfDay, Integer.valueOf(envs[0]));
                        // 数据处理
                        for (Long time : times) {
                            List<WeatherStationStatusData> weaFilter = eqData.stream().filter(w -> w.getTime().getTime() == time.longValue())
                                    .collect(Collectors.toList());
                            if (weaFilter == null || weaFilter.size() < 1) {
                                WeatherStationStatusData defaultWea = new WeatherStationStatusData();
                                defaultWea.setTime(new Date(time));
                                eqData.add(defaultWea);
                            }
                        }
                        eqData.removeIf(r -> !times.contains(r.getTime().getTime()));
                        eqData.sort(Comparator.comparing(AbstractEquipmentStatusData::getTime));

                        for (int j = 1; j < envs.length; j++) {
                            List<String> weaResult = new ArrayList();
                            if (isUpdate || day == 1) {
                                weaResult.add("env_" + eqAttrMap.get(envs[j]));
                            }
                            for (WeatherStationStatusData w : eqData) {
                                String value = String.valueOf(ReflectUtil.getFieldValue(w, envs[j]));
                                weaResult.add(value);
                            }
                            result.add(weaResult);
                        }
                    } else {
                        // Wind-tower data are fetched with equipment number first; the padding,
                        // trimming and sorting then match the weather-station branch.
                        List<WindTowerStatusData> eqData = windTowerStatusDataRepository.findByEquipmentNoAndTimeBetween(Integer.valueOf(envs[0]), beginOfDay, endOfDay);
                        for (Long time : times) {
                            List<WindTowerStatusData> weaFilter = eqData.stream().filter(w -> w.getTime().getTime() == time.longValue())
                                    .collect(Collectors.toList());
                            if (weaFilter == null || weaFilter.size() < 1) {
                                WindTowerStatusData defaultWin = new WindTowerStatusData();
                                defaultWin.setTime(new Date(time));
                                eqData.add(defaultWin);
                            }
                        }
                        eqData.removeIf(r -> !times.contains(r.getTime().getTime()));
                        eqData.sort(Comparator.comparing(AbstractEquipmentStatusData::getTime));
                        for (int j = 1; j < envs.length; j++) {
                            List<String> winResult = new ArrayList();
                            if (isUpdate || day == 1) {
                                winResult.add("env_" + eqAttrMap.get(envs[j]));
                            }
                            for (WindTowerStatusData w : eqData) {
                                String value = String.valueOf(ReflectUtil.getFieldValue(w, envs[j]));
                                winResult.add(value);
                            }
                            result.add(winResult);
                        }
                    }
                }
            }
            // Row count is one per grid time plus one when the header slot was filled in every
            // column.
            int dataLength = times.size();
            if (isUpdate || day == 1) {
                dataLength += 1;
            }
            // transpose columns into csv rows, blanking missing values
            for (int i = 0; i < dataLength; i++) {
                // Transposes column lists into a row: row i takes element i of each column, so
                // column order in result becomes CSV column order, time first.
                String[] csv = new String[result.size()];
                for (int j = 0; j < result.size(); j++) {
                    csv[j] = result.get(j).get(i);
                }
                for (int t = 0; t < result.size(); t++) {
                    // Only the exact "-99" placeholder is blanked; real values and "null" texts
                    // are written as they are.
                    if (csv[t].equals("-99")) {
                        csv[t] = "";
                    }
                }
                // One row is written per call, giving dataLength rows appended for this form.
                csvWriter.write(new String[][]{csv});
            }
            } finally {
                csvWriter.close();
            }
            // Clearing the update flag and saving ensures later days in the month append without
            // repeating the header.
            c.setIsUpdate(false);
            customReportFormRepository.save(c);
        }
    }

    /**
     * Returns true only if path, made absolute and normalized, begins with the normalized folder;
     * Path.startsWith compares whole name elements, not raw characters.
     */
    private static boolean isInsideFolder(String folder, String path) {
        // Normalizing resolves "." and ".." segments on both sides before the prefix test, so a
        // name containing ".." cannot pass by text alone.
        Path base = Paths.get(folder + File.separator).toAbsolutePath().normalize();
        return Paths.get(path).toAbsolutePath().normalize().startsWith(base);
    }

    /**
     * Tries to open fileAllPath in append mode, retrying after a pause when opening throws; c
     * counts attempts made so far.
     */
    public CsvWriter isUseOrCreate(String fileAllPath, int c) throws InterruptedException {
        CsvWriter csvWriter = null;
        // c is incremented before the test, so starting at 0 allows attempts at counts 1 to 9;
        // after that it returns null without opening.
        if ((++c) < 10) {
            try {
                csvWriter = CsvUtil.getWriter(fileAllPath, CharsetUtil.CHARSET_UTF_8, true);
            }catch (Exception e){
                log.info(fileAllPath + "正在被其他程序占用，等待5分钟后继续操作");
                // Waits 30000 ms before the recursive retry, so starting from 0 the whole sequence
                // can block for about four minutes.
                Thread.sleep(1000 * 30);
                // The recursive call receives the incremented c, which bounds the recursion depth.
                csvWriter = isUseOrCreate(fileAllPath,c);
            }
            return csvWriter;
        }
        log.info(fileAllPath+"一直被占用，无法打开。数据插入报表失败");
        return csvWriter;
    }

    /**
     * Returns forms whose timing/real-time value equals the argument, as stored by the repository.
     */
    public List<CustomReportForm> findByTimingOrRealTime(String timingOrRealTime) {
        return customReportFormRepository.findByTimingRealTimeEquals(timingOrRealTime);
    }

    public List<CustomReportForm> findAll() {
        return customReportFormRepository.findAll();
    }

    /**
     * Builds one map per device, with the device under "eq" and its attributes from
     * ProtocolGatherDataPointService under "eqf"; type code 2 selects wind towers, any other code
     * weather stations.
     */
    public List<Map<String, Object>> findEqOptions() throws BusinessException {
        ElectricField electricField = super.getElectricField();
        List<Map<String, Object>> list = new ArrayList();
        String equipmentType = "WEATHERSTATION";
        // equipmentType is changed before the lookups, so every attribute query in the branch uses
        // "WINDTOWER".
        if (electricField.getElectricFieldTypeEnum().getCode().intValue() == 2) {
            equipmentType = "WINDTOWER";
            List<WindTowerInfo> windTowerInfos = windTowerInfoRepository.findAll();
            for (WindTowerInfo windTowerInfo : windTowerInfos) {
                Map<String, Object> map = new HashMap<>();
                map.put("eq", windTowerInfo);
                List<EquipmentAttribute> equipmentAttributes = protocolGatherDataPointService.
                        getEquipmentAttribute(windTowerInfo.getId(), equipmentType);
                map.put("eqf", equipmentAttributes);
                list.add(map);
            }
        } else {
            List<WeatherStationInfo> weatherStationInfos = weatherStationInfoRepository.findAll();
            for (WeatherStationInfo weatherStationInfo : weatherStationInfos) {
                Map<String, Object> map = new HashMap<>();
                map.put("eq", weatherStationInfo);
                List<EquipmentAttribute> equipmentAttributes = protocolGatherDataPointService.
                        getEquipmentAttribute(weatherStationInfo.getId(), equipmentType);
                map.put("eqf", equipmentAttributes);
                list.add(map);
            }
        }
        return list;
    }

    /**
     * Saves the form as given; generate also calls the repository save after clearing isUpdate.
     */
    public void save(CustomReportForm customReportForm) {
        customReportFormRepository.save(customReportForm);
    }

    /**
     * Falls back to weather-station attributes when the electric field cannot be read, so the
     * method returns a list instead of throwing.
     */
    public List<EquipmentAttribute> findEquipmentAttributeByEqType() {
        EquipmentTypeEnum equipmentTypeEnum = EquipmentTypeEnum.WEATHERSTATION;
        ElectricField electricField = null;
        // A BusinessException is logged and leaves electricField null, which the null check below
        // handles.
        try {
            electricField = super.getElectricField();
        } catch (BusinessException e) {
            log.error("获取场站信息出错"+e);
        }
        if (electricField != null && electricField.getElectricFieldTypeEnum().getCode().intValue() == 2) {
            equipmentTypeEnum = EquipmentTypeEnum.WINDTOWER;
        }
        return equipmentAttributeRepository.findByEquipmentType(equipmentTypeEnum);
    }

    /**
     * Removes the form by id; its existing CSV files are left in place.
     */
    public void deleteById(Integer id) {
        customReportFormRepository.deleteById(id);
    }
}

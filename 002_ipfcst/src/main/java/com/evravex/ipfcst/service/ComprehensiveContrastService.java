/*
 * Builds time-aligned data series for a comparison view of forecast power, measured station power
 * and weather readings. comprehensiveContrast gets short-term and ultra-short-term forecast series
 * and a station power series from other services. It then walks the power series' time labels and,
 * for each label, fills one table row of power values and one row of wind-tower or weather-station
 * readings plus NWP values, keeping only the columns listed in a stored display config. The other
 * contrast methods query repositories directly and emit 15- or 5-minute slots from a start rounded
 * down to 15 minutes. getSelects turns three system parameters into dropdown option lists.
 */
package com.evravex.ipfcst.service;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.data.entity.DisplayConfig;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.NwpOne;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.entity.SysParameter;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermHisRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerUltraShortTermHisRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.SysParameterRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerStatusDataRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ComprehensiveContrastService extends BaseService {

    /**
     * Used only by getSelects, to record the exception it catches and does not rethrow.
     */
    private static final Logger log = LoggerFactory.getLogger(ComprehensiveContrastService.class);

    /**
     * Repositories read directly by the per-source contrast methods further down; each of those
     * methods sorts or scans its own query result and slots it by time.
     */
    private final ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository;
    private final ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;
    private final WeatherStationStatusDataRepository weatherStationStatusDataRepository;
    private final WindTowerStatusDataRepository windTowerStatusDataRepository;
    private final PowerStationStatusDataRepository powerStationStatusDataRepository;
    /**
     * comprehensiveContrast picks between the plain and One variants of the forecast and
     * power-station services by otherType: "E1" uses the plain ones, any other value uses the One
     * ones.
     */
    private final ForecastPowerUltraShortTermHisService forecastPowerUltraShortTermHisService;
    private final ForecastPowerShortTermHisService forecastPowerShortTermHisService;
    private final ForecastPowerUltraShortTermOneHisService forecastPowerUltraShortTermOneHisService;
    private final ForecastPowerShortTermOneHisService forecastPowerShortTermOneHisService;
    private final PowerStationStatusDataService powerStationStatusDataService;
    private final PowerStationStatusDataOneService powerStationStatusDataOneService;
    private final WeatherStationStatusDataService weatherStationStatusDataService;
    private final WindTowerStatusDataService windTowerStatusDataService;
    /**
     * Supplies the display config whose comma-separated showCode decides which keys
     * comprehensiveContrast writes into each row.
     */
    private final DisplayConfigService displayConfigService;
    private final NwpHisService nwpHisService;
    private final NwpService nwpService;
    private final NwpOneService nwpOneService;
    /**
     * Read by comprehensiveContrast for DISPLAY_KY_LL and by getSelects for the three option-count
     * parameters.
     */
    private final SysParameterRepository sysParameterRepository;


    /**
     * Spring constructor injection; the parameter order differs from the field order, so each
     * final field is assigned by name below and a new dependency needs both a parameter and an
     * assignment.
     */
    @Autowired
    public ComprehensiveContrastService(
            ForecastPowerUltraShortTermHisService forecastPowerUltraShortTermHisService,
            ForecastPowerShortTermHisService forecastPowerShortTermHisService,
            PowerStationStatusDataService powerStationStatusDataService,
            WeatherStationStatusDataService weatherStationStatusDataService,
            WindTowerStatusDataService windTowerStatusDataService,
            DisplayConfigService displayConfigService,
            NwpHisService nwpHisService,
            SysParameterRepository sysParameterRepository,
            PowerStationStatusDataRepository powerStationStatusDataRepository,
            ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository,
            ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository,
            WeatherStationStatusDataRepository weatherStationStatusDataRepository,
            WindTowerStatusDataRepository windTowerStatusDataRepository,
            ForecastPowerUltraShortTermOneHisService forecastPowerUltraShortTermOneHisService,
            ForecastPowerShortTermOneHisService forecastPowerShortTermOneHisService,
            PowerStationStatusDataOneService powerStationStatusDataOneService,
            NwpService nwpService,
            NwpOneService nwpOneService) {
        this.forecastPowerUltraShortTermHisService = forecastPowerUltraShortTermHisService;
        this.forecastPowerShortTermHisService = forecastPowerShortTermHisService;
        this.powerStationStatusDataService = powerStationStatusDataService;
        this.weatherStationStatusDataService = weatherStationStatusDataService;
        this.windTowerStatusDataService = windTowerStatusDataService;
        this.displayConfigService = displayConfigService;
        this.nwpHisService = nwpHisService;
        this.sysParameterRepository = sysParameterRepository;
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.forecastPowerShortTermHisRepository = forecastPowerShortTermHisRepository;
        this.forecastPowerUltraShortTermHisRepository = forecastPowerUltraShortTermHisRepository;
        this.weatherStationStatusDataRepository = weatherStationStatusDataRepository;
        this.windTowerStatusDataRepository = windTowerStatusDataRepository;
        this.forecastPowerUltraShortTermOneHisService = forecastPowerUltraShortTermOneHisService;
        this.forecastPowerShortTermOneHisService = forecastPowerShortTermOneHisService;
        this.powerStationStatusDataOneService = powerStationStatusDataOneService;
        this.nwpService = nwpService;
        this.nwpOneService = nwpOneService;
    }

    /**
     * 综合对比所用数据
     *
     * @param startTime
     * @param endTime
     * @param no
     * @param otherType
     * @param jgTime
     * @return
     * @throws BusinessException
     */
    public Map<String, Object> comprehensiveContrast(Long startTime, Long endTime, Integer no, String otherType, Integer dqAgo, Integer cdqAgo, Integer nwpAgo, Long jgTime)
            throws BusinessException {
        // The result holds three entries: tableResult (per-time power and forecast rows),
        // resultList (per-time weather and NWP rows, one added per iteration alongside each table
        // row, so both lists share length and order) and the displayKyLl flag.
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> dqMap;
        Map<String, Object> cdqMap;
        List<Map<String, Object>> tableResult = new ArrayList<>();

        // Only the exact string "E1" selects the plain forecast services; "E2" and every other
        // value use the One variants, so the wind-tower branch below still reads One forecasts. A
        // null otherType throws NullPointerException here.
        if (otherType.equals("E1")) {
            dqMap = forecastPowerShortTermHisService.findByForecastTimeBetweenAndForecastHowLongAgoOrderByForecastTimeForDB(startTime,
                    endTime, dqAgo, jgTime);
            cdqMap = forecastPowerUltraShortTermHisService.findByForecastTimeBetweenAndForecastHowLongAgoOrderByForecastTimeForDB(startTime,
                    endTime, cdqAgo, jgTime);
        } else {
            dqMap = forecastPowerShortTermOneHisService.findByForecastTimeBetweenAndForecastHowLongAgoOrderByForecastTimeForDB(startTime,
                    endTime, dqAgo, jgTime);
            cdqMap = forecastPowerUltraShortTermOneHisService.findByForecastTimeBetweenAndForecastHowLongAgoOrderByForecastTimeForDB(startTime,
                    endTime, cdqAgo, jgTime);
        }
        // These lists are indexed by the same i as the times list below, so each must hold at
        // least times.size() entries, or get(i) throws IndexOutOfBoundsException.
        List<Float> dqList = (List<Float>) dqMap.get("datas");
        List<Float> cdqList = (List<Float>) cdqMap.get("datas");
        Map<String, Object> rpMap;
        if (otherType.equals("E1")) {
            // The times list of this map drives the row loop; every row's time label comes from
            // the power data, not from the forecast maps.
            rpMap = powerStationStatusDataService.findByTimeBetweenForContrast(new Date(startTime), new Date(endTime), jgTime);
        } else {
            rpMap = powerStationStatusDataOneService.findByTimeBetweenForContrast(new Date(startTime), new Date(endTime), jgTime);
        }
        // The five value lists are read in step with times. The last four are read only when
        // DISPLAY_KY_LL is "1" and realValue is a configured column.
        List<String> times = (List<String>) rpMap.get("times");
        List<Float> realValueList = (List<Float>) rpMap.get("realDatas");
        List<Float> ableValueList = (List<Float>) rpMap.get("ableDatas");
        List<Float> theoryValueList = (List<Float>) rpMap.get("theoryDatas");
        List<Float> referencePowerByMeasuringList = (List<Float>) rpMap.get("referencePowerByMeasuringDatas");
        List<Float> referencePowerBySampleList = (List<Float>) rpMap.get("referencePowerBySampleDatas");
        DisplayConfig displayConfig;
        List<Map<String, Object>> resultList = new ArrayList<>();
        // Stays "0" unless at least one row is built while showCode contains realValue and
        // DISPLAY_KY_LL is "1". With an empty times list it stays "0" even when the parameter is
        // "1".
        String displayKyLl = "0";
        // Null when the key is absent; both branches then skip the able, theory and reference
        // columns.
        SysParameter sysParameter = sysParameterRepository.findBySysKeyEquals("DISPLAY_KY_LL");
        // Record times are formatted with this pattern and matched against the time labels as
        // strings, so a record stamped 10:15:30 never matches a "10:15:00" label. SimpleDateFormat
        // is not thread-safe, which is why it lives only inside this call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Map<String, Object> resultMap;
        Map<String, Object> dtoMap;
        // "E2" pairs power rows with wind-tower speeds and wind NWP values; any other type uses
        // weather-station radiation readings and NwpOne radiation values.
        if (otherType.equals("E2")) {
            // Fetched once for the whole range; each row then searches this list by formatted
            // time.
            List<WindTowerStatusData> windTowerStatusDataList =
                    windTowerStatusDataService.findByEquipmentNoAndTimeBetweenOrderByTimeAsc(new Date(startTime), new Date(endTime), no, jgTime);
            // With no config stored under this code the loop condition fails at once, so
            // tableResult and resultList both stay empty.
            displayConfig = displayConfigService.findByDisplayCode("windTowerInfos");
            for (int i = 0; displayConfig != null && i < times.size(); i++) {
                resultMap = new HashMap<>();
                dtoMap = new HashMap<>();
                // showCode is split again for each row. A key is written only if its exact name is
                // among the comma-separated codes, so a stored " cdq" with a leading space would
                // not match "cdq".
                String[] showCode = displayConfig.getShowCode().split(",");
                dtoMap.put("time", times.get(i));
                // A null value becomes an empty string, so a configured column is present in every
                // row even where data is missing.
                if (Arrays.asList(showCode).contains("realValue")) {
                    if (realValueList.get(i) != null) {
                        dtoMap.put("realValue", realValueList.get(i));
                    } else {
                        dtoMap.put("realValue", "");
                    }
                    // The able, theory and two reference columns depend on the realValue column:
                    // they are written only when realValue is configured and DISPLAY_KY_LL equals
                    // "1".
                    if (sysParameter != null) {
                        if (sysParameter.getSysValue().equals("1")) {
                            displayKyLl = "1";
                            if (ableValueList.get(i) != null) {
                                dtoMap.put("ableValue", ableValueList.get(i));
                            } else {
                                dtoMap.put("ableValue", "");
                            }
                            if (theoryValueList.get(i) != null) {
                                dtoMap.put("theoryValue", theoryValueList.get(i));
                            } else {
                                dtoMap.put("theoryValue", "");
                            }
                            if (referencePowerByMeasuringList.get(i) != null) {
                                dtoMap.put("referencePowerByMeasuring", referencePowerByMeasuringList.get(i));
                            } else {
                                dtoMap.put("referencePowerByMeasuring", "");
                            }
                            if (referencePowerBySampleList.get(i) != null) {
                                dtoMap.put("referencePowerBySample", referencePowerBySampleList.get(i));
                            } else {
                                dtoMap.put("referencePowerBySample", "");
                            }
                        }
                    }
                }
                // Forecast values are paired with times.get(i) purely by list position, not by
                // comparing timestamps.
                if (Arrays.asList(showCode).contains("dq")) {
                    if (dqList.get(i) != null) {
                        dtoMap.put("dq", dqList.get(i));
                    } else {
                        dtoMap.put("dq", "");
                    }
                }
                if (Arrays.asList(showCode).contains("cdq")) {
                    if (cdqList.get(i) != null) {
                        dtoMap.put("cdq", cdqList.get(i));
                    } else {
                        dtoMap.put("cdq", "");
                    }
                }
                tableResult.add(dtoMap);
                String time = times.get(i);
                // Scans the whole tower list for a record whose formatted time equals this label.
                // On a match the list is scanned a second time to fetch that record.
                boolean b = windTowerStatusDataList.stream().filter(m -> sdf.format(m.getTime()).equals(time)).findAny().isPresent();
                if (b) {
                    // findAny returns one matching record; when several share the same second, the
                    // code promises none in particular.
                    WindTowerStatusData windTowerStatusData = windTowerStatusDataList.stream()
                            .filter(o3 -> sdf.format(o3.getTime()).equals(time)).findAny().orElse(null);
                    // -99 is the no-data marker: the float comparison turns it into an empty
                    // string, and any other reading is stored as the original value object. For
                    // example, -99 yields "" and 7.3 is stored unchanged.
                    if (Arrays.asList(showCode).contains("wsInst10")) {
                        resultMap.put("wsInst10",
                                windTowerStatusData.getWsInst10().floatValue() == -99 ? "" : windTowerStatusData.getWsInst10());
                    }
                    if (Arrays.asList(showCode).contains("wsInst30")) {
                        resultMap.put("wsInst30",
                                windTowerStatusData.getWsInst30().floatValue() == -99 ? "" : windTowerStatusData.getWsInst30());
                    }
                    if (Arrays.asList(showCode).contains("wsInst50")) {
                        resultMap.put("wsInst50",
                                windTowerStatusData.getWsInst50().floatValue() == -99 ? "" : windTowerStatusData.getWsInst50());
                    }
                    if (Arrays.asList(showCode).contains("wsInst60")) {
                        resultMap.put("wsInst60",
                                windTowerStatusData.getWsInst60().floatValue() == -99 ? "" : windTowerStatusData.getWsInst60());
                    }
                    if (Arrays.asList(showCode).contains("wsInst70")) {
                        resultMap.put("wsInst70",
                                windTowerStatusData.getWsInst70().floatValue() == -99 ? "" : windTowerStatusData.getWsInst70());
                    }
                    if (Arrays.asList(showCode).contains("wsInst80")) {
                        resultMap.put("wsInst80",
                                windTowerStatusData.getWsInst80().floatValue() == -99 ? "" : windTowerStatusData.getWsInst80());
                    }
                    if (Arrays.asList(showCode).contains("wsInst90")) {
                        resultMap.put("wsInst90",
                                windTowerStatusData.getWsInst90().floatValue() == -99 ? "" : windTowerStatusData.getWsInst90());
                    }
                    if (Arrays.asList(showCode).contains("wsInst100")) {
                        resultMap.put("wsInst100",
                                windTowerStatusData.getWsInst100().floatValue() == -99 ? "" : windTowerStatusData.getWsInst100());
                    }
                    if (Arrays.asList(showCode).contains("wsInst110")) {
                        resultMap.put("wsInst110",
                                windTowerStatusData.getWsInst110().floatValue() == -99 ? "" : windTowerStatusData.getWsInst110());
                    }
                    if (Arrays.asList(showCode).contains("wsInst120")) {
                        resultMap.put("wsInst120",
                                windTowerStatusData.getWsInst120().floatValue() == -99 ? "" : windTowerStatusData.getWsInst120());
                    }
                } else {
                    // No tower record at this time: each configured height still gets an empty
                    // string, so unmatched rows carry the same keys as matched ones.
                    if (Arrays.asList(showCode).contains("wsInst10")) {
                        resultMap.put("wsInst10", "");
                    }
                    if (Arrays.asList(showCode).contains("wsInst30")) {
                        resultMap.put("wsInst30", "");
                    }
                    if (Arrays.asList(showCode).contains("wsInst50")) {
                        resultMap.put("wsInst50", "");
                    }
                    if (Arrays.asList(showCode).contains("wsInst60")) {
                        resultMap.put("wsInst60", "");
                    }
                    if (Arrays.asList(showCode).contains("wsInst70")) {
                        resultMap.put("wsInst70", "");
                    }
                    if (Arrays.asList(showCode).contains("wsInst80")) {
                        resultMap.put("wsInst80", "");
                    }
                    if (Arrays.asList(showCode).contains("wsInst90")) {
                        resultMap.put("wsInst90", "");
                    }
                    if (Arrays.asList(showCode).contains("wsInst100")) {
                        resultMap.put("wsInst100", "");
                    }
                    if (Arrays.asList(showCode).contains("wsInst110")) {
                        resultMap.put("wsInst110", "");
                    }
                    if (Arrays.asList(showCode).contains("wsInst120")) {
                        resultMap.put("wsInst120", "");
                    }
                }
                // Runs the NWP query again for each row with the same range arguments. The row
                // then takes the record whose preTime formats to this row's label.
                List<Nwp> nwpList = nwpService.findByPreTimeBetween(startTime, endTime, jgTime);
                boolean nb = nwpList.stream().filter(m -> sdf.format(m.getPreTime()).equals(time)).findAny().isPresent();
                if (nb) {
                    Nwp nwp = nwpList.stream().filter(o3 -> sdf.format(o3.getPreTime()).equals(time)).findAny().orElse(null);
                    // NWP speeds are read at heights 10, 30, 50, 70, 80, 90, 100 and 170 under ws
                    // keys. These are separate from the tower's wsInst keys, so both sets can
                    // appear in one row.
                    if (Arrays.asList(showCode).contains("ws10")) {
                        resultMap.put("ws10", nwp.getWs10().floatValue() == -99 ? "" : nwp.getWs10());
                    }
                    if (Arrays.asList(showCode).contains("ws30")) {
                        resultMap.put("ws30", nwp.getWs30().floatValue() == -99 ? "" : nwp.getWs30());
                    }
                    if (Arrays.asList(showCode).contains("ws50")) {
                        resultMap.put("ws50", nwp.getWs50().floatValue() == -99 ? "" : nwp.getWs50());
                    }
                    if (Arrays.asList(showCode).contains("ws70")) {
                        resultMap.put("ws70", nwp.getWs70().floatValue() == -99 ? "" : nwp.getWs70());
                    }
                    if (Arrays.asList(showCode).contains("ws80")) {
                        resultMap.put("ws80", nwp.getWs80().floatValue() == -99 ? "" : nwp.getWs80());
                    }
                    if (Arrays.asList(showCode).contains("ws90")) {
                        resultMap.put("ws90", nwp.getWs90().floatValue() == -99 ? "" : nwp.getWs90());
                    }
                    if (Arrays.asList(showCode).contains("ws100")) {
                        resultMap.put("ws100", nwp.getWs100().floatValue() == -99 ? "" : nwp.getWs100());
                    }
                    if (Arrays.asList(showCode).contains("ws170")) {
                        resultMap.put("ws170", nwp.getWs170().floatValue() == -99 ? "" : nwp.getWs170());
                    }
                } else {
                    // No NWP record for this label: each configured NWP key gets an empty string.
                    if (Arrays.asList(showCode).contains("ws10")) {
                        resultMap.put("ws10", "");
                    }
                    if (Arrays.asList(showCode).contains("ws30")) {
                        resultMap.put("ws30", "");
                    }
                    if (Arrays.asList(showCode).contains("ws50")) {
                        resultMap.put("ws50", "");
                    }
                    if (Arrays.asList(showCode).contains("ws70")) {
                        resultMap.put("ws70", "");
                    }
                    if (Arrays.asList(showCode).contains("ws80")) {
                        resultMap.put("ws80", "");
                    }
                    if (Arrays.asList(showCode).contains("ws90")) {
                        resultMap.put("ws90", "");
                    }
                    if (Arrays.asList(showCode).contains("ws100")) {
                        resultMap.put("ws100", "");
                    }
                    if (Arrays.asList(showCode).contains("ws170")) {
                        resultMap.put("ws170", "");
                    }
                }
                // Unlike the weather-station branch, this row has no "time" key, so only its index
                // ties it to the matching tableResult entry.
                resultList.add(resultMap);
            }
        } else {
            // Weather-station readings for equipment number no over the range, fetched once and
            // searched by formatted time for each row.
            List<WeatherStationStatusData> weatherStationStatusDataList =
                    weatherStationStatusDataService.findByTimeBetweenAndEquipmentNoForContrastData(new Date(startTime), new Date(endTime), no, jgTime);
            displayConfig = displayConfigService.findByDisplayCode("weatherStationInfos");
            // A missing config skips the loop, so both output lists stay empty.
            if (displayConfig != null) {
                for (int i = 0; i < times.size(); i++) {
                    resultMap = new HashMap<>();
                    dtoMap = new HashMap<>();
                    String[] showCode = displayConfig.getShowCode().split(",");
                    dtoMap.put("time", times.get(i));
                    // Builds the same power and forecast columns as the wind-tower branch, under
                    // the same realValue and DISPLAY_KY_LL rules.
                    if (Arrays.asList(showCode).contains("realValue")) {
                        if (realValueList.get(i) != null) {
                            dtoMap.put("realValue", realValueList.get(i));
                        } else {
                            dtoMap.put("realValue", "");
                        }
                        if (sysParameter != null) {
                            if (sysParameter.getSysValue().equals("1")) {
                                displayKyLl = "1";
                                if (ableValueList.get(i) != null) {
                                    dtoMap.put("ableValue", ableValueList.get(i));
                                } else {
                                    dtoMap.put("ableValue", "");
                                }
                                if (theoryValueList.get(i) != null) {
                                    dtoMap.put("theoryValue", theoryValueList.get(i));
                                } else {
                                    dtoMap.put("theoryValue", "");
                                }
                                if (referencePowerByMeasuringList.get(i) != null) {
                                    dtoMap.put("referencePowerByMeasuring", referencePowerByMeasuringList.get(i));
                                } else {
                                    dtoMap.put("referencePowerByMeasuring", "");
                                }
                                if (referencePowerBySampleList.get(i) != null) {
                                    dtoMap.put("referencePowerBySample", referencePowerBySampleList.get(i));
                                } else {
                                    dtoMap.put("referencePowerBySample", "");
                                }
                            }
                        }
                    }
                    if (Arrays.asList(showCode).contains("dq")) {
                        if (dqList.get(i) != null) {
                            dtoMap.put("dq", dqList.get(i));
                        } else {
                            dtoMap.put("dq", "");
                        }
                    }
                    if (Arrays.asList(showCode).contains("cdq")) {
                        if (cdqList.get(i) != null) {
                            dtoMap.put("cdq", cdqList.get(i));
                        } else {
                            dtoMap.put("cdq", "");
                        }
                    }
                    tableResult.add(dtoMap);
                    String time = times.get(i);
                    // Two passes over the station list per row: one to test for a record at this
                    // label, one to fetch it.
                    boolean b = weatherStationStatusDataList.stream().filter(m -> sdf.format(m.getTime()).equals(time)).findAny().isPresent();
                    if (b) {
                        WeatherStationStatusData weatherStationStatusData =
                                weatherStationStatusDataList.stream().filter(o3 -> sdf.format(o3.getTime()).equals(time)).findAny().orElse(null);
                        // This branch stores the time label in the weather row whether or not a
                        // station record matched.
                        resultMap.put("time", times.get(i));
                        // The four radiation readings use the same -99 to empty-string rule as the
                        // tower speeds.
                        if (Arrays.asList(showCode).contains("globalR")) {
                            resultMap.put("globalR",
                                    weatherStationStatusData.getGlobalR().floatValue() == -99 ? "" : weatherStationStatusData.getGlobalR());
                        }
                        if (Arrays.asList(showCode).contains("directR")) {
                            resultMap.put("directR",
                                    weatherStationStatusData.getDirectR().floatValue() == -99 ? "" : weatherStationStatusData.getDirectR());
                        }
                        if (Arrays.asList(showCode).contains("diffuseR")) {
                            resultMap.put("diffuseR",
                                    weatherStationStatusData.getDiffuseR().floatValue() == -99 ? "" : weatherStationStatusData.getDiffuseR());
                        }
                        if (Arrays.asList(showCode).contains("obliqueR")) {
                            resultMap.put("obliqueR",
                                    weatherStationStatusData.getObliqueR().floatValue() == -99 ? "" : weatherStationStatusData.getObliqueR());
                        }
                    } else {
                        // No station record at this time: configured radiation keys get empty
                        // strings.
                        resultMap.put("time", times.get(i));
                        if (Arrays.asList(showCode).contains("globalR")) {
                            resultMap.put("globalR", "");
                        }
                        if (Arrays.asList(showCode).contains("directR")) {
                            resultMap.put("directR", "");
                        }
                        if (Arrays.asList(showCode).contains("diffuseR")) {
                            resultMap.put("diffuseR", "");
                        }
                        if (Arrays.asList(showCode).contains("obliqueR")) {
                            resultMap.put("obliqueR", "");
                        }
                    }
                    // Like the wind branch's Nwp query, the NwpOne range is fetched again for each
                    // row and searched for this label.
                    List<NwpOne> nwpOneList = nwpOneService.findByPreTimeBetween(startTime, endTime, jgTime);
                    boolean nb = nwpOneList.stream().filter(m -> sdf.format(m.getPreTime()).equals(time)).findAny().isPresent();
                    if (nb) {
                        NwpOne nwpOne = nwpOneList.stream().filter(o3 -> sdf.format(o3.getPreTime()).equals(time)).findAny().orElse(null);
                        // Only three NwpOne radiation fields are read, each with -99 mapped to an
                        // empty string.
                        if (Arrays.asList(showCode).contains("swr")) {
                            resultMap.put("swr", nwpOne.getSwr().floatValue() == -99 ? "" : nwpOne.getSwr());
                        }
                        if (Arrays.asList(showCode).contains("directRadiation")) {
                            resultMap.put("directRadiation", nwpOne.getDirectRadiation().floatValue() == -99 ? "" : nwpOne.getDirectRadiation());
                        }
                        if (Arrays.asList(showCode).contains("diffuseRadiation")) {
                            resultMap.put("diffuseRadiation", nwpOne.getDiffuseRadiation().floatValue() == -99 ? "" : nwpOne.getDiffuseRadiation());
                        }
                    } else {
                        // No NwpOne record for this label: the three configured keys get empty
                        // strings.
                        if (Arrays.asList(showCode).contains("swr")) {
                            resultMap.put("swr", "");
                        }
                        if (Arrays.asList(showCode).contains("directRadiation")) {
                            resultMap.put("directRadiation", "");
                        }
                        if (Arrays.asList(showCode).contains("diffuseRadiation")) {
                            resultMap.put("diffuseRadiation", "");
                        }
                    }
                    resultList.add(resultMap);
                }
            }
        }
        map.put("tableResult", tableResult);
        map.put("resultList", resultList);
        map.put("displayKyLl", displayKyLl);
        return map;
    }

    /**
     * 短期历史数据综合对比
     *
     * @param startTime
     * @param endTime
     * @param ago
     * @return
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> forecastPowerShortTermHisComprehensiveContrast(Long startTime, Long endTime, Integer ago) {
        // Returns parallel times and datas lists over 15-minute slots, from the rounded-down start
        // up to but not including endTime, with each slot's value taken from the forecast's
        // ableValue.
        Map<String, Object> map = new HashMap<>();
        // The repository filters by ago. Sorting by forecastTime is stable, so records that share
        // a forecastTime keep repository order, and the first of them fills the slot.
        List<ForecastPowerShortTermHis> list = forecastPowerShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, ago);
        Collections.sort(list, Comparator.comparing(ForecastPowerShortTermHis::getForecastTime));
        long timeStep;
        // 60 * 60 * 1000 / 4 = 900000 ms, a 15-minute slot.
        timeStep = 60 * 60 * 1000 / 4;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<String> times = new ArrayList<>();
        List<Float> datas = new ArrayList<>();
        // Rounds startTime down to a slot boundary on the epoch millisecond scale: 1,000,000 ms
        // becomes 1,000,000 - 100,000 = 900,000. endTime is not rounded, so a slot is emitted only
        // if it starts before endTime.
        if (startTime % timeStep != 0) {
            startTime -= startTime % timeStep;
        }
        // With no records the loop is skipped and both lists come back empty. The power and
        // weather methods below instead still emit null-filled slots.
        if (list != null && list.size() > 0) {
            // Example: start 900,000 and end 2,700,000 give slots 900,000 and 1,800,000, two
            // entries, because 2,700,000 is excluded.
            for (Long i = startTime; i < endTime; i += timeStep) {
                long finalI = i;
                List<ForecastPowerShortTermHis> filterList =
                        list.stream().filter(t -> t.getForecastTime() == finalI).collect(Collectors.toList());
                if (filterList != null && filterList.size() > 0) {
                    datas.add(filterList.get(0).getAbleValue().floatValue());
                } else {
                    // A slot with no record keeps its place as null, so times and datas always
                    // have the same length.
                    datas.add(null);
                }
                times.add(sdf.format(new Date(finalI)));
            }
        }
        map.put("times", times);
        map.put("datas", datas);
        return map;
    }

    /**
     * 超短期历史数据综合对比
     *
     * @param startTime
     * @param endTime
     * @param ago
     * @return
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> forecastPowerUltraShortTermHisComprehensiveContrast(Long startTime, Long endTime, Integer ago) {
        // Same slotting as the short-term method, applied to ultra-short-term forecast history;
        // datas again holds ableValue.
        Map<String, Object> map = new HashMap<>();
        List<ForecastPowerUltraShortTermHis> list =
                forecastPowerUltraShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, ago);
        // A stable sort, so among equal forecastTimes the first record in repository order fills
        // the slot.
        list.sort(Comparator.comparing(ForecastPowerUltraShortTermHis::getForecastTime));
        long timeStep;
        timeStep = 60 * 60 * 1000 / 4;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<String> times = new ArrayList<>();
        List<Float> datas = new ArrayList<>();
        // Same 15-minute round-down as above, for example 1,000,000 ms to 900,000 ms.
        if (startTime % timeStep != 0) {
            startTime -= startTime % timeStep;
        }
        // An empty query result gives empty times and datas lists, not null-filled ones.
        if (list != null && list.size() > 0) {
            for (Long i = startTime; i < endTime; i += timeStep) {
                long finalI = i;
                List<ForecastPowerUltraShortTermHis> filterList =
                        list.stream().filter(t -> t.getForecastTime() == finalI).collect(Collectors.toList());
                if (filterList != null && filterList.size() > 0) {
                    datas.add(filterList.get(0).getAbleValue().floatValue());
                } else {
                    datas.add(null);
                }
                times.add(sdf.format(new Date(finalI)));
            }
        }
        map.put("times", times);
        map.put("datas", datas);
        return map;
    }

    /**
     * 功率数据综合对比
     *
     * @param startTime
     * @param endTime
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> powerStationStatusDataComprehensiveContrast(Date startTime, Date endTime) {
        // Returns times plus real, able and theory series. The start is rounded down to 15
        // minutes, but slots advance every 5 minutes.
        Map<String, Object> map = new HashMap<>();
        List<PowerStationStatusData> list = new ArrayList<>();
        // Replaces the empty list created just above with the repository result.
        list = powerStationStatusDataRepository.findByTimeBetween(startTime, endTime);
        long startTimeLong = startTime.getTime();
        long endTimeLong = endTime.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timeStep = 15 * 60 * 1000;
        // Example: start 1,000,000 ms aligns to 900,000, then points fall at 900,000, 1,200,000,
        // 1,500,000 and onward while below endTime.
        if (startTimeLong % timeStep != 0) {
            startTimeLong -= startTimeLong % timeStep;
        }
        List<Float> realDatas = new ArrayList<>();
        List<Float> ableDatas = new ArrayList<>();
        List<Float> theoryDatas = new ArrayList<>();
        List<String> times = new ArrayList<>();
        // 起始时间按15分钟对齐，按5分钟取点
        for (long i = startTimeLong; i < endTimeLong; i += 5 * 60 * 1000) {
            long finalI = i;
            // A record must sit exactly on a slot millisecond. This list is not sorted, so among
            // duplicates the repository's first one is used.
            List<PowerStationStatusData> p = list.stream().filter(t -> t.getTime().getTime() == finalI).collect(Collectors.toList());
            if (p != null && p.size() > 0) {
                // compareTo ignores BigDecimal scale, so -99, -99.0 and -99.00 all count as the
                // no-data marker and become null, where equals would treat them as different
                // values.
                if (p.get(0).getRealValue().compareTo(new BigDecimal(-99)) == 0) {
                    realDatas.add(null);
                } else {
                    realDatas.add(p.get(0).getRealValue().floatValue());
                }
                if (p.get(0).getAbleValue().compareTo(new BigDecimal(-99)) == 0) {
                    ableDatas.add(null);
                } else {
                    ableDatas.add(p.get(0).getAbleValue().floatValue());
                }
                if (p.get(0).getTheoryValue().compareTo(new BigDecimal(-99)) == 0) {
                    theoryDatas.add(null);
                } else {
                    theoryDatas.add(p.get(0).getTheoryValue().floatValue());
                }
            } else {
                // No record: all three series get null, which keeps them aligned with times. An
                // empty query still yields a full set of null slots.
                realDatas.add(null);
                ableDatas.add(null);
                theoryDatas.add(null);
            }
            // Labels use the slot time, not the record time, so matched and unmatched slots are
            // labelled alike.
            String timeFormat = sdf.format(new Date(i));
            times.add(timeFormat);
        }
        map.put("times", times);
        map.put("realDatas", realDatas);
        map.put("ableDatas", ableDatas);
        map.put("theoryDatas", theoryDatas);
        return map;
    }

    /**
     * 辐射数据综合对比
     *
     * @param startTime
     * @param endTime
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> weatherStationStatusDataComprehensiveContrast(Date startTime, Date endTime, Integer no) {
        // Returns times and a globalR series for one weather station number, in 15-minute slots.
        Map<String, Object> map = new HashMap<>();
        List<WeatherStationStatusData> list = new ArrayList<>();
        List<Float> datas = new ArrayList<>();
        // The sort orders records by time; a slot takes the first record whose time equals it
        // exactly.
        list = weatherStationStatusDataRepository.findByTimeBetweenAndEquipmentNo(startTime, endTime, no);
        list.sort(Comparator.comparing(WeatherStationStatusData::getTime));
        long startTimeLong = startTime.getTime();
        long endTimeLong = endTime.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<String> times = new ArrayList<>();
        long timeStep = 15 * 60 * 1000;
        if (startTimeLong % timeStep != 0) {
            startTimeLong -= startTimeLong % timeStep;
        }
        // -99 marks a missing reading; compareTo matches it at any scale.
        BigDecimal nullValue = new BigDecimal(-99);
        // The loop runs even when no records came back, giving null for every slot.
        for (long i = startTimeLong; i < endTimeLong; i += timeStep) {
            long finalI = i;
            List<WeatherStationStatusData> w = list.stream().filter(t -> t.getTime().getTime() == finalI).collect(Collectors.toList());
            if (w != null && w.size() > 0) {
                WeatherStationStatusData wResult = w.get(0);
                if (wResult.getGlobalR().compareTo(nullValue) != 0) {
                    datas.add(wResult.getGlobalR().floatValue());
                } else {
                    datas.add(null);
                }
            } else {
                datas.add(null);
            }
            String timeFormat = sdf.format(new Date(i));
            times.add(timeFormat);
        }
        map.put("times", times);
        map.put("datas", datas);
        return map;
    }

    /**
     * 风塔数据综合对比
     *
     * @param startTime
     * @param endTime
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> windTowerStatusDataComprehensiveContrast(Date startTime, Date endTime, Integer no) {
        // Same output shape for one wind tower; only the wsInst30 speed is charted.
        Map<String, Object> map = new HashMap<>();
        List<WindTowerStatusData> list = new ArrayList<>();
        List<Float> datas = new ArrayList<>();
        // This repository takes the equipment number first, then the time range, unlike the
        // weather-station query above.
        list = windTowerStatusDataRepository.findByEquipmentNoAndTimeBetween(no, startTime, endTime);
        list.sort(Comparator.comparing(WindTowerStatusData::getTime));
        long startTimeLong = startTime.getTime();
        long endTimeLong = endTime.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<String> times = new ArrayList<>();
        long timeStep = 15 * 60 * 1000;
        if (startTimeLong % timeStep != 0) {
            startTimeLong -= startTimeLong % timeStep;
        }
        BigDecimal nullValue = new BigDecimal(-99);
        for (long i = startTimeLong; i < endTimeLong; i += timeStep) {
            long finalI = i;
            List<WindTowerStatusData> w = list.stream().filter(t -> t.getTime().getTime() == finalI).collect(Collectors.toList());
            if (w != null && w.size() > 0) {
                WindTowerStatusData wResult = w.get(0);
                // A -99 speed becomes null, which keeps the slot but leaves its value empty.
                if (wResult.getWsInst30().compareTo(nullValue) != 0) {
                    datas.add(wResult.getWsInst30().floatValue());
                } else {
                    datas.add(null);
                }
            } else {
                datas.add(null);
            }
            String timeFormat = sdf.format(new Date(i));
            times.add(timeFormat);
        }
        map.put("times", times);
        map.put("datas", datas);
        return map;
    }

    /**
     * 综合对比页面查询点位Select
     *
     * @return
     */
    public Map<String, List<Map<String, String>>> getSelects() {
        // Builds three option lists. Each holds maps with a label and a 1-based value string, and
        // the list lengths come from system parameters.
        Map<String, List<Map<String, String>>> resultMap = new HashMap<>();
        // One try covers all three parameters, so a failure stops the remaining lists. A missing
        // FILE_CDQ_POINT makes Optional.get throw NoSuchElementException and leaves only
        // "forecast" in the result.
        try {
            Optional<SysParameter> file_forecast_daysOp = sysParameterRepository.findBySysKey("FILE_FORECAST_DAYS");
            SysParameter file_forecast_days = file_forecast_daysOp.get();
            // A non-numeric value throws NumberFormatException; a count of zero or below yields an
            // empty list.
            int forecast = Integer.parseInt(file_forecast_days.getSysValue());
            List<Map<String, String>> forecastList = new ArrayList<>();
            Map<String, String> map;
            // A count of 3 gives values "1", "2" and "3", with labels carrying the same numbers.
            for (int i = 0; i < forecast; i++) {
                map = new HashMap<>();
                map.put("label", "预测前" + (i + 1) + "天");
                map.put("value", (i + 1) + "");
                forecastList.add(map);
            }
            resultMap.put("forecast", forecastList);

            // Option count for the cdq list, read and parsed the same way as the forecast count.
            Optional<SysParameter> file_cdq_pointOp = sysParameterRepository.findBySysKey("FILE_CDQ_POINT");
            SysParameter file_cdq_point = file_cdq_pointOp.get();
            int cdq = Integer.parseInt(file_cdq_point.getSysValue());
            List<Map<String, String>> cdqList = new ArrayList<>();
            for (int i = 0; i < cdq; i++) {
                map = new HashMap<>();
                map.put("label", "预测前第" + (i + 1) + "点");
                map.put("value", (i + 1) + "");
                cdqList.add(map);
            }
            resultMap.put("cdq", cdqList);

            // Option count for the nwp list; its labels use the same wording as the forecast list.
            Optional<SysParameter> file_nwp_daysOp = sysParameterRepository.findBySysKey("FILE_NWP_DAYS");
            SysParameter file_nwp_days = file_nwp_daysOp.get();
            int nwp = Integer.parseInt(file_nwp_days.getSysValue());
            List<Map<String, String>> nwpList = new ArrayList<>();
            for (int i = 0; i < nwp; i++) {
                map = new HashMap<>();
                map.put("label", "预测前" + (i + 1) + "天");
                map.put("value", (i + 1) + "");
                nwpList.add(map);
            }
            resultMap.put("nwp", nwpList);

        } catch (Exception e) {
            // The exception is logged at info level and not rethrown, so callers get whatever
            // lists were built before the failure.
            log.info("获取前天上报数据查询点位时出现错误：" + e);
        }
        // Never null; at worst an empty map when the first parameter lookup fails.
        return resultMap;
    }
}

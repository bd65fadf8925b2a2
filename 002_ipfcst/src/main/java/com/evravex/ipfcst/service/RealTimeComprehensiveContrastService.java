/*
 * Builds the data for a real-time comparison view over a time range: one list of power rows and
 * one list of measurement-and-forecast rows, both indexed by the time labels returned by the
 * power-station query. The injected services supply several power series, short-term and
 * ultra-short-term forecast series, NWP records, and either wind-tower or weather-station records,
 * depending on the requested type. A comma-separated DisplayConfig show code decides which columns
 * appear. A DISPLAY_KY_LL system parameter decides whether the extra power columns are included.
 * Null list entries, missing records and stored -99 values are written as empty strings, so a
 * requested column is still present when its value is absent.
 */
package com.evravex.ipfcst.service;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.data.entity.DisplayConfig;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.SysParameter;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.repository.SysParameterRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RealTimeComprehensiveContrastService extends BaseService {

    /**
     * Collaborators injected through the constructor; each is only read inside
     * realTimeComprehensiveContrast.
     */
    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;
    private final ForecastPowerShortTermService forecastPowerShortTermService;
    private final PowerStationStatusDataService powerStationStatusDataService;
    private final WeatherStationStatusDataService weatherStationStatusDataService;
    private final WindTowerStatusDataService windTowerStatusDataService;
    private final DisplayConfigService displayConfigService;
    private final NwpService nwpService;
    private final SysParameterRepository sysParameterRepository;

    @Autowired
    public RealTimeComprehensiveContrastService(
            ForecastPowerUltraShortTermService forecastPowerUltraShortTermService,
            ForecastPowerShortTermService forecastPowerShortTermService,
            PowerStationStatusDataService powerStationStatusDataService,
            WeatherStationStatusDataService weatherStationStatusDataService,
            WindTowerStatusDataService windTowerStatusDataService,
            DisplayConfigService displayConfigService,
            NwpService nwpService,
            SysParameterRepository sysParameterRepository) {
        this.forecastPowerUltraShortTermService = forecastPowerUltraShortTermService;
        this.forecastPowerShortTermService = forecastPowerShortTermService;
        this.powerStationStatusDataService = powerStationStatusDataService;
        this.weatherStationStatusDataService = weatherStationStatusDataService;
        this.windTowerStatusDataService = windTowerStatusDataService;
        this.displayConfigService = displayConfigService;
        this.nwpService = nwpService;
        this.sysParameterRepository = sysParameterRepository;
    }

    /**
     * Queries every source once, then walks the time labels by index i, reading element i from
     * each power and forecast list, so those lists are expected to share the order of times and to
     * hold at least as many entries. otherType must be non-null because equals is called on it. no
     * is passed only to the tower or station query, and jgTime is forwarded unchanged to every
     * query. Returns a map with tableResult, resultList and displayKyLl.
     */
    public Map<String, Object> realTimeComprehensiveContrast(Long startTime, Long endTime, Integer no, String otherType, Long jgTime) throws BusinessException {
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> rpMap = new HashMap<>();
        Map<String, Object> rDqMap = new HashMap<>();
        Map<String, Object> rCdqMap = new HashMap<>();
        List<WeatherStationStatusData> weatherStationStatusDataList = new ArrayList<>();
        List<WindTowerStatusData> windTowerStatusDataList = new ArrayList<>();
        // Supplies the row axis: the size of its "times" list decides how many rows are built, and
        // its realDatas, ableDatas, theoryDatas and reference lists are read with the same index
        // as times.
        rpMap = powerStationStatusDataService.findByTimeBetweenForContrast(new Date(startTime), new Date(endTime), jgTime);
        //查询对应时间段的短期预测功率以及超短期预测功率
        rDqMap = forecastPowerShortTermService.findByForecastTimeBetweenForComprehensive(startTime, endTime,jgTime);
        rCdqMap = forecastPowerUltraShortTermService.findByForecastTimeBetweenForComprehensive(startTime, endTime,jgTime);
        //得到存放短期和超短期list
        List<Float> rCdqList = (List<Float>) rCdqMap.get("datas");
        List<Float> rDqList = (List<Float>) rDqMap.get("datas");
        List<String> times = new ArrayList<>();
        List<Map<String, Object>> tableResult = new ArrayList<>();
        times = (List<String>) rpMap.get("times");
        List<Float> realvalueList = (List<Float>) rpMap.get("realDatas");
        List<Float> ablevalueList = (List<Float>) rpMap.get("ableDatas");
        List<Float> theoryvalueList = (List<Float>) rpMap.get("theoryDatas");
        List<Float> referencePowerByMeasuringList = (List<Float>) rpMap.get("referencePowerByMeasuringDatas");
        List<Float> referencePowerBySampleList = (List<Float>) rpMap.get("referencePowerBySampleDatas");


        List<Map<String, Object>> resultList = new ArrayList<>();
        // Sent to the caller as "1" only when the parameter value is "1", the show code lists
        // realValue and at least one row is built; otherwise it stays "0", including when there is
        // no display config.
        String displayKyLl = "0";
        // A missing DISPLAY_KY_LL row is treated like any value other than "1": the available,
        // theoretical and reference power columns are left out.
        SysParameter sysParameter = sysParameterRepository.findBySysKeyEquals("DISPLAY_KY_LL");
        // Record times are matched to the time labels by formatting them with this pattern and
        // comparing strings, so labels in times must use exactly this form; a label without
        // seconds would never match. The formatter is created per call and not shared between
        // threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Fetched once and used by both branches: the wind branch reads its ws fields, the station
        // branch its radiation fields.
        List<Nwp> nwpList = nwpService.findByPreTimeBetween(startTime, endTime, jgTime);
        //风机需要的表格展示数据
        if (otherType.equals("E2")) {
            windTowerStatusDataList = windTowerStatusDataService.findByEquipmentNoAndTimeBetweenOrderByTimeAsc(new Date(startTime), new Date(endTime), no, jgTime);
            // Each branch reads its own display code, so the wind-tower and weather-station views
            // can list different columns.
            DisplayConfig displayConfig = displayConfigService.findByDisplayCode("rtWindTowerInfos");
            //展示表格需要的数据
            for (int i = 0; displayConfig != null && i < times.size(); i++) {
                Map<String, Object> resultMap = new HashMap<>();
                Map<String, Object> dtoMap = new HashMap<>();
                // Split on bare commas without trimming, so "realValue, rDq" yields " rDq", which
                // the contains checks below do not match; the array is rebuilt on every iteration.
                String[] showCode = displayConfig.getShowCode().split(",");
                dtoMap.put("time", times.get(i));
                if (Arrays.asList(showCode).contains("realValue")) {
                    // A null entry becomes an empty string so the column key is still present for
                    // that time.
                    if (realvalueList.get(i) != null) {
                        dtoMap.put("realValue", realvalueList.get(i));
                    } else {
                        dtoMap.put("realValue", "");
                    }
                    // The four extra power columns are only added inside the realValue check, so a
                    // show code without realValue hides them even when the parameter is "1".
                    if (sysParameter != null && sysParameter.getSysValue().equals("1")) {
                        displayKyLl = "1";
                        if (ablevalueList.get(i) != null) {
                            dtoMap.put("ableValue", ablevalueList.get(i));
                        } else {
                            dtoMap.put("ableValue", "");
                        }
                        if (theoryvalueList.get(i) != null) {
                            dtoMap.put("theoryValue", theoryvalueList.get(i));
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
                if (Arrays.asList(showCode).contains("rCdq")) {
                    if (rCdqList.get(i) != null) {
                        dtoMap.put("rCdq", rCdqList.get(i));
                    } else {
                        dtoMap.put("rCdq", "");
                    }
                }
                if (Arrays.asList(showCode).contains("rDq")) {
                    if (rDqList.get(i) != null) {
                        dtoMap.put("rDq", rDqList.get(i));
                    } else {
                        dtoMap.put("rDq", "");
                    }
                }
                // tableResult gets one entry per time whether or not a tower or NWP record exists,
                // keeping it aligned by position with resultList.
                tableResult.add(dtoMap);
                String time = times.get(i);
                // A tower record belongs to this row when its formatted time equals the label; the
                // list is scanned once to test and again to fetch, and if several records share a
                // label findAny may return any of them.
                boolean b = windTowerStatusDataList.stream().filter(m -> sdf.format(m.getTime()).equals(time)).findAny().isPresent();
                if (b) {
                    WindTowerStatusData windTowerStatusData = windTowerStatusDataList.stream().filter(o -> sdf.format(o.getTime()).equals(time)).findAny().orElse(null);
                    if (Arrays.asList(showCode).contains("wsInst10")) {
                        // A stored value of -99 is shown as an empty string; any other value,
                        // including 0, is passed through as the number.
                        resultMap.put("wsInst10", windTowerStatusData.getWsInst10().floatValue() == -99f ? "" : windTowerStatusData.getWsInst10());
                    }
                    if (Arrays.asList(showCode).contains("wsInst30")) {
                        resultMap.put("wsInst30", windTowerStatusData.getWsInst30().floatValue() == -99f ? "" : windTowerStatusData.getWsInst30());
                    }
                    if (Arrays.asList(showCode).contains("wsInst50")) {
                        resultMap.put("wsInst50", windTowerStatusData.getWsInst50().floatValue() == -99f ? "" : windTowerStatusData.getWsInst50());
                    }
                    if (Arrays.asList(showCode).contains("wsInst60")) {
                        resultMap.put("wsInst60", windTowerStatusData.getWsInst60().floatValue() == -99f ? "" : windTowerStatusData.getWsInst60());
                    }
                    if (Arrays.asList(showCode).contains("wsInst70")) {
                        resultMap.put("wsInst70", windTowerStatusData.getWsInst70().floatValue() == -99f ? "" : windTowerStatusData.getWsInst70());
                    }
                    if (Arrays.asList(showCode).contains("wsInst80")) {
                        resultMap.put("wsInst80", windTowerStatusData.getWsInst80().floatValue() == -99f ? "" : windTowerStatusData.getWsInst80());
                    }
                    if (Arrays.asList(showCode).contains("wsInst90")) {
                        resultMap.put("wsInst90", windTowerStatusData.getWsInst90().floatValue() == -99f ? "" : windTowerStatusData.getWsInst90());
                    }
                    if (Arrays.asList(showCode).contains("wsInst100")) {
                        resultMap.put("wsInst100", windTowerStatusData.getWsInst100().floatValue() == -99f ? "" : windTowerStatusData.getWsInst100());
                    }
                    if (Arrays.asList(showCode).contains("wsInst110")) {
                        resultMap.put("wsInst110", windTowerStatusData.getWsInst110().floatValue() == -99f ? "" : windTowerStatusData.getWsInst110());
                    }
                    if (Arrays.asList(showCode).contains("wsInst120")) {
                        resultMap.put("wsInst120", windTowerStatusData.getWsInst120().floatValue() == -99f ? "" : windTowerStatusData.getWsInst120());
                    }
                    if (Arrays.asList(showCode).contains("wsInstHubHeight")) {
                        resultMap.put("wsInstHubHeight", windTowerStatusData.getWsInstHubHeight().floatValue() == -99f ? "" : windTowerStatusData.getWsInstHubHeight());
                    }
                } else {
                    // No tower record for this time: each requested tower column is still written
                    // as an empty string, so rows with and without a record carry the same tower
                    // keys.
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
                    if (Arrays.asList(showCode).contains("wsInstHubHeight")) {
                        resultMap.put("wsInstHubHeight", "");
                    }
                }

                // NWP records are matched on preTime with the same string comparison, regardless
                // of whether a tower record was found.
                boolean nb = nwpList.stream().filter(m -> sdf.format(m.getPreTime()).equals(time)).findAny().isPresent();
                if (nb) {
                    Nwp nwp = nwpList.stream().filter(o -> sdf.format(o.getPreTime()).equals(time)).findAny().orElse(null);
                    if (Arrays.asList(showCode).contains("ws10")) {
                        // As with the tower fields, -99 becomes an empty string and other values
                        // pass through.
                        resultMap.put("ws10", nwp.getWs10().floatValue() == -99f ? "" : nwp.getWs10());
                    }
                    if (Arrays.asList(showCode).contains("ws30")) {
                        resultMap.put("ws30", nwp.getWs30().floatValue() == -99f ? "" : nwp.getWs30());
                    }
                    if (Arrays.asList(showCode).contains("ws50")) {
                        resultMap.put("ws50", nwp.getWs50().floatValue() == -99f ? "" : nwp.getWs50());
                    }
                    if (Arrays.asList(showCode).contains("ws70")) {
                        resultMap.put("ws70", nwp.getWs70().floatValue() == -99f ? "" : nwp.getWs70());
                    }
                    if (Arrays.asList(showCode).contains("ws80")) {
                        resultMap.put("ws80", nwp.getWs80().floatValue() == -99f ? "" : nwp.getWs80());
                    }
                    if (Arrays.asList(showCode).contains("ws90")) {
                        resultMap.put("ws90", nwp.getWs90().floatValue() == -99f ? "" : nwp.getWs90());
                    }
                    if (Arrays.asList(showCode).contains("ws100")) {
                        resultMap.put("ws100", nwp.getWs100().floatValue() == -99f ? "" : nwp.getWs100());
                    }
                    if (Arrays.asList(showCode).contains("ws170")) {
                        resultMap.put("ws170", nwp.getWs170().floatValue() == -99f ? "" : nwp.getWs170());
                    }
                } else {
                    // No NWP record for this time: requested NWP columns are written empty,
                    // keeping keys consistent across rows.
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
                // Wind rows carry no time key; their position in resultList is their only link to
                // a time label, through the entry at the same position in tableResult.
                resultList.add(resultMap);
            }

        }
        //气象站需要的表格展示数据(除风机外)
        else {
            // no picks the station; its records are matched to time labels the same way as tower
            // records.
            weatherStationStatusDataList = weatherStationStatusDataService.findByTimeBetweenAndEquipmentNoForContrastData(new Date(startTime), new Date(endTime), no, jgTime);
            DisplayConfig displayConfig = displayConfigService.findByDisplayCode("rtWeatherStationInfos");
            // Without a display config neither list gets any rows.
            if (displayConfig != null) {
                //展示表格需要的数据
                for (int i = 0; i < times.size(); i++) {
                    Map<String, Object> resultMap = new HashMap<>();
                    Map<String, Object> dtoMap = new HashMap<>();
                    String[] showCode = displayConfig.getShowCode().split(",");
                    dtoMap.put("time", times.get(i));
                    // Power and forecast columns are filled exactly as in the wind branch,
                    // including the DISPLAY_KY_LL gate on the extra power columns.
                    if (Arrays.asList(showCode).contains("realValue")) {
                        if (realvalueList.get(i) != null) {
                            dtoMap.put("realValue", realvalueList.get(i));
                        } else {
                            dtoMap.put("realValue", "");
                        }
                        if (sysParameter != null && sysParameter.getSysValue().equals("1")) {
                            displayKyLl = "1";
                            if (ablevalueList.get(i) != null) {
                                dtoMap.put("ableValue", ablevalueList.get(i));
                            } else {
                                dtoMap.put("ableValue", "");
                            }
                            if (theoryvalueList.get(i) != null) {
                                dtoMap.put("theoryValue", theoryvalueList.get(i));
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
                    if (Arrays.asList(showCode).contains("rCdq")) {
                        if (rCdqList.get(i) != null) {
                            dtoMap.put("rCdq", rCdqList.get(i));
                        } else {
                            dtoMap.put("rCdq", "");
                        }
                    }
                    if (Arrays.asList(showCode).contains("rDq")) {
                        if (rDqList.get(i) != null) {
                            dtoMap.put("rDq", rDqList.get(i));
                        } else {
                            dtoMap.put("rDq", "");
                        }
                    }
                    tableResult.add(dtoMap);
                    String time = times.get(i);
                    boolean b = weatherStationStatusDataList.stream().filter(m -> sdf.format(m.getTime()).equals(time)).findAny().isPresent();
                    if (b) {
                        WeatherStationStatusData weatherStationStatusData = weatherStationStatusDataList.stream().filter(o -> sdf.format(o.getTime()).equals(time)).findAny().orElse(null);
                        // Unlike the wind branch, this branch copies the time label into each
                        // resultMap, in both the found and not-found paths.
                        resultMap.put("time", times.get(i));
                        if (Arrays.asList(showCode).contains("globalR")) {
                            // Stored -99 radiation values become empty strings; other values pass
                            // through as numbers.
                            resultMap.put("globalR", weatherStationStatusData.getGlobalR().floatValue() == -99f ? "" : weatherStationStatusData.getGlobalR());
                        }
                        if (Arrays.asList(showCode).contains("directR")) {
                            resultMap.put("directR", weatherStationStatusData.getDirectR().floatValue() == -99f ? "" : weatherStationStatusData.getDirectR());
                        }
                        if (Arrays.asList(showCode).contains("diffuseR")) {
                            resultMap.put("diffuseR", weatherStationStatusData.getDiffuseR().floatValue() == -99f ? "" : weatherStationStatusData.getDiffuseR());
                        }
                        if (Arrays.asList(showCode).contains("obliqueR")) {
                            resultMap.put("obliqueR", weatherStationStatusData.getObliqueR().floatValue() == -99f ? "" : weatherStationStatusData.getObliqueR());
                        }
                    } else {
                        resultMap.put("time", times.get(i));
                        // No station record for this time: each requested radiation column is
                        // written as an empty string.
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

                    // NWP radiation fields are matched on preTime by formatted string,
                    // independently of the station lookup.
                    boolean nb = nwpList.stream().filter(m -> sdf.format(m.getPreTime()).equals(time)).findAny().isPresent();
                    if (nb) {
                        Nwp nwp = nwpList.stream().filter(o -> sdf.format(o.getPreTime()).equals(time)).findAny().orElse(null);
                        if (Arrays.asList(showCode).contains("swr")) {
                            resultMap.put("swr", nwp.getSwr().floatValue() == -99f ? "" : nwp.getSwr());
                        }
                        if (Arrays.asList(showCode).contains("directRadiation")) {
                            resultMap.put("directRadiation", nwp.getDirectRadiation().floatValue() == -99f ? "" : nwp.getDirectRadiation());
                        }
                        if (Arrays.asList(showCode).contains("diffuseRadiation")) {
                            resultMap.put("diffuseRadiation", nwp.getDiffuseRadiation().floatValue() == -99f ? "" : nwp.getDiffuseRadiation());
                        }
                    } else {
                        // No NWP record for this time: requested NWP radiation columns are written
                        // empty.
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
        // All three keys are always set; with no rows both lists are empty and displayKyLl is "0".
        map.put("tableResult", tableResult);
        map.put("resultList", resultList);
        map.put("displayKyLl", displayKyLl);
        return map;
    }
}

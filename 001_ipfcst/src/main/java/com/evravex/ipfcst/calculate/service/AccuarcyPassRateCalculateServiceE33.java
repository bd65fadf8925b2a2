/*
 * Computes one accuracy record for a field over the window from
 * IAccuracyPassRateCalculate.getQueryTime(). generateData loads the filtered status (actual) data
 * once, then sends the short-term and ultra-short-term forecast histories through dataFilter in
 * turn. dataFilter walks the window in 15-minute steps and pairs the first forecast and first
 * status record whose timestamps match each step. Each non-empty set of pairs goes to
 * CalculateMethod.calculateC6. Both results land on one AccuracyPassRate, saved at the end.
 */
package com.evravex.ipfcst.calculate.service;

import com.evravex.ipfcst.common.data.entity.AccuracyPassRate;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.repository.AccuracyPassRateRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermHisRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerUltraShortTermHisRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.console.service.SysParameterService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AccuarcyPassRateCalculateServiceE33 implements IAccuracyPassRateCalculate {

    private static final Logger log = LoggerFactory.getLogger(AccuarcyPassRateCalculateServiceE33.class);

    private final PowerStationStatusDataRepository powerStationStatusDataRepository;
    private final ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository;
    private final ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;
    private final SysParameterService sysParameterService;
    private final AccuracyPassRateRepository accuracyPassRateRepository;

    @Autowired
    public AccuarcyPassRateCalculateServiceE33(PowerStationStatusDataRepository powerStationStatusDataRepository,
                                               ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository,
                                               ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository,
                                               SysParameterService sysParameterService,
                                               AccuracyPassRateRepository accuracyPassRateRepository) {
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.forecastPowerUltraShortTermHisRepository = forecastPowerUltraShortTermHisRepository;
        this.forecastPowerShortTermHisRepository = forecastPowerShortTermHisRepository;
        this.sysParameterService = sysParameterService;
        this.accuracyPassRateRepository = accuracyPassRateRepository;
    }

    @Override
    public void generateData(ElectricField electricField) {
        // queryTime[0] is the window start and queryTime[1] its end, both epoch milliseconds; the
        // record is stamped with the end.
        long[] queryTime = IAccuracyPassRateCalculate.getQueryTime();
        long startTime = queryTime[0];
        long endTime = queryTime[1];
        AccuracyPassRate accuracyPassRate = new AccuracyPassRate();
        accuracyPassRate.setTime(endTime);
        String eType = electricField.getElectricFieldTypeEnum().name();
        //工况数据
        List<PowerStationStatusData> pList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
        List<PowerStationStatusData> psList = IAccuracyPassRateCalculate.filterData(pList);
        //日前
        String sysParameter = sysParameterService.getSysParameter("ACCURACY_DQ_HOWLONGAGO", "1");
        int howLongAgoForDq = Integer.parseInt(sysParameter);
        List<ForecastPowerShortTermHis> fList = forecastPowerShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, howLongAgoForDq);
        List<Map<String, BigDecimal>> dataDq = new ArrayList<>();
        dataDq = dataFilter(fList, psList, eType, "dq", startTime, endTime);
        if (dataDq.size() > 0) {
            try {
                // If calculateC6 throws, the error is logged and the short-term field is left
                // unset, while the ultra-short-term pass and the save still run.
                BigDecimal accuarcyDq = CalculateMethod.calculateC6(dataDq);
                accuracyPassRate.setShortTermAccuracy(accuarcyDq.toString() + "%");
            } catch (Exception e) {
                e.printStackTrace();
                log.error("计算短期准确率错误");
            }
        } else {
            // Reached when no pair qualifies, for example no status rows or no forecasts for the
            // chosen horizon.
            accuracyPassRate.setShortTermAccuracy("无可用数据计算");
        }
        //超短期
        String sysParameterCdq = sysParameterService.getSysParameter("ACCURACY_CDQ_HOWLONGAGO", "16");
        int howLongAgoForCdq = Integer.parseInt(sysParameterCdq);
        List<ForecastPowerUltraShortTermHis> uList = forecastPowerUltraShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, howLongAgoForCdq);
        List<Map<String, BigDecimal>> dataCdq = new ArrayList<>();
        dataCdq = dataFilter(uList, psList, eType, "cdq", startTime, endTime);
        if (dataCdq.size() > 0) {
            try {
                BigDecimal accuarcyCdq = CalculateMethod.calculateC6(dataCdq);
                accuracyPassRate.setUltraShortTermAccuracy(accuarcyCdq.toString() + "%");
            } catch (Exception e) {
                e.printStackTrace();
                log.error("计算超短期准确率错误");
            }
        } else {
            accuracyPassRate.setUltraShortTermAccuracy("无可用数据计算");
        }
        // Saved even when one or both calculations failed or had no data.
        accuracyPassRateRepository.save(accuracyPassRate);
    }

    /**
     * list is raw: with dataType "dq" it must hold ForecastPowerShortTermHis, with any other value
     * ForecastPowerUltraShortTermHis, since elements are cast to that type below. Returns maps
     * with "yc" as forecast and "sj" as actual, empty when either list is null or empty.
     */
    private List<Map<String, BigDecimal>> dataFilter(List list, List<PowerStationStatusData> rList, String electricFieldType, String dataType, long strartTime, long endTime) {
        List<ForecastPowerShortTermHis> dqList = new ArrayList<>();
        List<ForecastPowerUltraShortTermHis> cdqList = new ArrayList<>();
        long moment15 = 15 * 60 * 1000;
        // df replaces a zero actual inside the E1 midday window; compare (10) is the minimum
        // actual a pair needs elsewhere.
        BigDecimal df = new BigDecimal("0.01");
        BigDecimal compare = new BigDecimal("10");
        List<Map<String, BigDecimal>> result = new ArrayList<>();
        if (dataType.equals("dq")) {
            dqList = list;
        } else {
            cdqList = list;
        }
        if (rList != null && rList.size() > 0 && list != null && list.size() > 0) {
            // Both ends are included: 10:00 to 11:00 visits 10:00, 10:15, 10:30, 10:45 and 11:00,
            // five steps. Steps count from startTime, so records off that grid never match, and
            // each step rescans both lists.
            for (long i = strartTime; i <= endTime; i += moment15) {
                long stepTime = i;
                //预测数据
                List ycFilter = null;
                if (dataType.equals("dq")) {
                    // Exact millisecond equality; when several records share a step, only the
                    // first is used below.
                    ycFilter = dqList.stream().filter(t -> t.getForecastTime().longValue() == stepTime).collect(Collectors.toList());
                } else {
                    ycFilter = cdqList.stream().filter(t -> t.getForecastTime().longValue() == stepTime).collect(Collectors.toList());
                }
                //实际数据
                List<PowerStationStatusData> rpFilter = null;
                rpFilter = rList.stream().filter(t -> t.getTime().getTime() == stepTime).collect(Collectors.toList());
                //筛选合格值
                if (ycFilter != null && ycFilter.size() > 0 && rpFilter != null && rpFilter.size() > 0) {
                    BigDecimal rpValue = rpFilter.get(0).getAbleValue();
                    BigDecimal ycValue;
                    if (dataType.equals("dq")) {
                        ycValue = ((ForecastPowerShortTermHis) ycFilter.get(0)).getAbleValue();
                    } else {
                        ycValue = ((ForecastPowerUltraShortTermHis) ycFilter.get(0)).getAbleValue();
                    }
                    //E1
                    if (electricFieldType.equals("E1")) {
                        // Bounds are 11:00:00.000 and 14:00:00.000 on the calendar day of
                        // startTime in the JVM's default time zone, both included; a window
                        // starting at 23:00 still takes its bounds from that first day.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(strartTime);
                        calendar.set(Calendar.HOUR_OF_DAY, 11);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        long time11 = calendar.getTimeInMillis();
                        calendar.set(Calendar.HOUR_OF_DAY, 14);
                        long time14 = calendar.getTimeInMillis();
                        if (stepTime >= time11 && stepTime <= time14) {
                            Map<String, BigDecimal> map = new HashMap<>();
                            map.put("yc", ycValue);
                            // Compared as floats; an actual equal to ZERO is stored as 0.01 so the
                            // pair is kept with a non-zero actual.
                            if (rpValue.floatValue() == IAccuracyPassRateCalculate.ZERO.floatValue()) {
                                map.put("sj", df);
                            } else {
                                map.put("sj", rpValue);
                            }
                            result.add(map);
                        } else {
                            // Outside the midday window a pair needs an actual of at least 10:
                            // 9.99 is dropped, 10 is kept.
                            if (rpValue.floatValue() >= compare.floatValue()) {
                                Map<String, BigDecimal> map = new HashMap<>();
                                map.put("yc", ycValue);
                                map.put("sj", rpValue);
                                result.add(map);
                            }
                        }
                    } else {
                        // Non-E1 fields use only the threshold, whatever the time of day.
                        if (rpValue.floatValue() >= compare.floatValue()) {
                            Map<String, BigDecimal> map = new HashMap<>();
                            map.put("yc", ycValue);
                            map.put("sj", rpValue);
                            result.add(map);
                        }
                    }
                }
            }
        }
        return result;
    }
}

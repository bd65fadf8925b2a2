/*
 * Computes short-term and ultra-short-term forecast accuracy for one time window, saves both as
 * one AccuracyPassRate record, and logs a warning when a result falls below a configured minimum.
 * generateData gets the window from IAccuracyPassRateCalculate.getQueryTimeSh, then loads and
 * filters measured power once for both horizons. For each horizon it loads the forecasts with the
 * configured forecastHowLongAgo and pairs values stamped exactly on each 15-minute slot. It scores
 * the pairs against capacity with CalculateMethod.calculateC1. The minimum check only produces a
 * log line and never changes the stored value. The minimum is read only after a successful
 * calculation.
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
 * 预测准确率合格率计算
 */
@Service
public class AccuarcyPassRateCalculateServiceE52 implements IAccuracyPassRateCalculate {

    /**
     * 日志
     */
    private static final Logger log = LoggerFactory.getLogger(AccuarcyPassRateCalculateServiceE52.class);

    /**
     * Assigned once in the constructor and only read afterwards; the service keeps no per-run
     * state in fields.
     */
    private final PowerStationStatusDataRepository powerStationStatusDataRepository;

    private final ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository;

    private final ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;

    private final SysParameterService sysParameterService;

    private final AccuracyPassRateRepository accuracyPassRateRepository;

    /**
     * 构造器注入
     *
     * @param powerStationStatusDataRepository
     * @param forecastPowerUltraShortTermHisRepository
     * @param forecastPowerShortTermHisRepository
     * @param sysParameterService
     * @param accuracyPassRateRepository
     */
    @Autowired
    public AccuarcyPassRateCalculateServiceE52(PowerStationStatusDataRepository powerStationStatusDataRepository,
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

    /**
     * Of electricField, only the capacity is used; the queries filter on time and horizon alone. A
     * thrown calculation or a malformed minimum is logged, leaves that horizon's setter uncalled,
     * and still lets the record be saved. An unparsable horizon parameter throws before the save.
     */
    @Override
    public void generateData(ElectricField electricField) {

        // Index 0 is the start and index 1 the end of the window, in epoch milliseconds.
        long[] queryTime = IAccuracyPassRateCalculate.getQueryTimeSh();

        long startTime = queryTime[0];

        long endTime = queryTime[1];

        //电场装机容量
        BigDecimal cap = electricField.getCapacity();

        AccuracyPassRate accuracyPassRate = new AccuracyPassRate();

        // The saved record is keyed by the window end time.
        accuracyPassRate.setTime(endTime);

        //查询时间区间内实际功率数据集合
        List<PowerStationStatusData> pList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));

        //过滤实际功率数据
        List<PowerStationStatusData> psList = IAccuracyPassRateCalculate.filterData(pList);

        //短期预测
        String sysParameter = sysParameterService.getSysParameter("ACCURACY_DQ_HOWLONGAGO", "1");

        // Defaults to "1" when missing; a non-integer value throws NumberFormatException out of
        // the method.
        int howLongAgoForDq = Integer.parseInt(sysParameter);

        //从短期预测库中根据时间区间查询
        List<ForecastPowerShortTermHis> fList = forecastPowerShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, howLongAgoForDq);

        //短期预测和实际功率集合
        List<Map<String, BigDecimal>> dataDq = new ArrayList<Map<String, BigDecimal>>();
        //间隔时间(15分钟)
        long moment15 = 15 * 60 * 1000;
        // Inclusive on both ends. A 3,600,000 ms window visits five slots, while a span that is
        // not a multiple of 900,000 ms never reaches endTime itself.
        for (long stepTime = startTime; stepTime <= endTime; stepTime += moment15) {
            //取特定预测时间短期预测集合
            long finalTime = stepTime;
            // Exact millisecond equality decides a match, so only timestamps aligned to the slot
            // are paired.
            List<ForecastPowerShortTermHis> fFilter = fList.stream().filter(f -> f.getForecastTime() == finalTime).collect(Collectors.toList());
            //取实际功率中某一项
            List<PowerStationStatusData> pFilter = psList.stream().filter(p -> p.getTime().getTime() == (finalTime)).collect(Collectors.toList());
            // Slots lacking either a forecast or a measurement are skipped, not treated as zero.
            // With duplicates, the first record in list order is used.
            if (fFilter != null && fFilter.size() > 0 && pFilter != null && pFilter.size() > 0) {
                Map<String, BigDecimal> map = new HashMap<String, BigDecimal>();
                map.put("sj", pFilter.get(0).getAbleValue());
                map.put("yc", fFilter.get(0).getAbleValue());
                dataDq.add(map);
            }
        }
        // With nothing paired, neither calculateC1 nor the minimum check runs, and the marker text
        // is stored.
        if (dataDq != null && dataDq.size() > 0) {
            try {
                BigDecimal accuarcyDq = CalculateMethod.calculateC1(dataDq, cap);
                // With a null default, an absent parameter yields null and the check below is
                // skipped.
                String shortAccuracyRateMinStr = sysParameterService.getSysParameter("SHORT_ACCURACY_RATE_MIN", null);
                if (shortAccuracyRateMinStr != null) {
                    BigDecimal shortAccuracyRateMin = new BigDecimal(shortAccuracyRateMinStr);
                    // BigDecimal.compareTo ignores scale and returns -1 only when strictly
                    // smaller. With a minimum of "80", 79.5 triggers the warning, but 80.00 does
                    // not.
                    if (accuarcyDq.compareTo(shortAccuracyRateMin) == -1) {
                        log.warn("短期准确率{}低于最小值{}", accuarcyDq, shortAccuracyRateMin);
                    }
                }
                // This runs only if the minimum parsed; a value such as "abc" throws in new
                // BigDecimal, jumps to the catch, and the computed accuracy is not stored.
                accuracyPassRate.setShortTermAccuracy(accuarcyDq.toString() + "%");
            } catch (Exception e) {
                // The failure is only logged; the short-term setter is skipped and the
                // ultra-short-term part still runs.
                e.printStackTrace();
                log.error("计算短期准确率错误");
            }
        } else {
            accuracyPassRate.setShortTermAccuracy("无可用数据计算");
        }

        //超短期预测
        String sysParameterCdq = sysParameterService.getSysParameter("ACCURACY_CDQ_HOWLONGAGO", "16");

        // Defaults to "16" when absent, with the same parsing rule as the short-term horizon.
        int howLongAgoForCdq = Integer.parseInt(sysParameterCdq);

        //从超短期预测库中根据时间区间查询
        List<ForecastPowerUltraShortTermHis> uList = forecastPowerUltraShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, howLongAgoForCdq);

        //超短期预测和实际功率集合
        List<Map<String, BigDecimal>> dataCdq = new ArrayList<Map<String, BigDecimal>>();

        // The same inclusive 15-minute walk, reusing moment15 and psList, so both horizons see
        // identical measurements.
        for (long stepTime = startTime; stepTime <= endTime; stepTime += moment15) {
            //取特定预测时间超短期预测集合
            long finalTime = stepTime;
            List<ForecastPowerUltraShortTermHis> fFilter = uList.stream().filter(f -> f.getForecastTime() == finalTime).collect(Collectors.toList());
            //取实际功率中某一项
            List<PowerStationStatusData> pFilter = psList.stream().filter(p -> p.getTime().getTime() == (finalTime)).collect(Collectors.toList());
            if (fFilter != null && fFilter.size() > 0 && pFilter != null && pFilter.size() > 0) {
                Map<String, BigDecimal> map = new HashMap<String, BigDecimal>();
                map.put("sj", pFilter.get(0).getAbleValue());
                map.put("yc", fFilter.get(0).getAbleValue());
                dataCdq.add(map);
            }
        }

        // Without paired slots, the ultra-short-term minimum is never read and the marker text is
        // stored.
        if (dataCdq != null && dataCdq.size() > 0) {
            try {
                BigDecimal accuarcyCdq = CalculateMethod.calculateC1(dataCdq, cap);
                // Null when unset, which disables the comparison below.
                String ultraShortAccuracyRateMinStr = sysParameterService.getSysParameter("ULTRA_SHORT_ACCURACY_RATE_MIN", null);
                if (ultraShortAccuracyRateMinStr != null) {
                    BigDecimal ultraShortAccuracyRateMin = new BigDecimal(ultraShortAccuracyRateMinStr);
                    // The warning fires only for a strict shortfall; equal values, whatever their
                    // scale, pass silently.
                    if (accuarcyCdq.compareTo(ultraShortAccuracyRateMin) == -1) {
                        log.warn("超短期准确率{}低于最小值{}", accuarcyCdq, ultraShortAccuracyRateMin);
                    }
                }
                // For example, 88.2 is stored as "88.2%". A malformed minimum above skips this
                // line.
                accuracyPassRate.setUltraShortTermAccuracy(accuarcyCdq.toString() + "%");
            } catch (Exception e) {
                e.printStackTrace();
                log.error("计算超短期准确率错误");
            }
        } else {
            accuracyPassRate.setUltraShortTermAccuracy("无可用数据计算");
        }
        // A single save stores both horizons' outcomes after both branches have finished or
        // failed.
        accuracyPassRateRepository.save(accuracyPassRate);

    }
}

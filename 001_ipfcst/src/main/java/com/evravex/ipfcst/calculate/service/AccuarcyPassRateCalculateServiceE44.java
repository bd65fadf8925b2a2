/*
 * Computes a station's short-term and ultra-short-term forecast accuracy for a query window and
 * stores both in one AccuracyPassRate record. generateData loads filtered measured data, then for
 * each forecast kind loads history at a configured horizon. It pairs forecast and measured values
 * at each 15-minute step and scores every pair list with CalculateMethod.calculateC1, whatever the
 * station type. The two results are written as percent strings and saved together; pass-rate
 * fields are not touched.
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
 * 短期/超短期"准确率"计算
 */
@Service
public class AccuarcyPassRateCalculateServiceE44 implements IAccuracyPassRateCalculate {

    private static final Logger log = LoggerFactory.getLogger(AccuarcyPassRateCalculateServiceE44.class);

    private final PowerStationStatusDataRepository powerStationStatusDataRepository;

    private final ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository;

    private final ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;

    private final SysParameterService sysParameterService;

    private final AccuracyPassRateRepository accuracyPassRateRepository;

    @Autowired
    public AccuarcyPassRateCalculateServiceE44(PowerStationStatusDataRepository powerStationStatusDataRepository, ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository, ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository, SysParameterService sysParameterService, AccuracyPassRateRepository accuracyPassRateRepository) {
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.forecastPowerUltraShortTermHisRepository = forecastPowerUltraShortTermHisRepository;
        this.forecastPowerShortTermHisRepository = forecastPowerShortTermHisRepository;
        this.sysParameterService = sysParameterService;
        this.accuracyPassRateRepository = accuracyPassRateRepository;

    }

    /**
     * Returns nothing. A calculation exception is logged and the record is still saved without
     * that accuracy. An unparsable horizon parameter throws before the save.
     */
    @Override
    public void generateData(ElectricField electricField) {

        // 时间
        long[] queryTime = IAccuracyPassRateCalculate.getQueryTimeSh();
        long startTime = queryTime[0];
        long endTime = queryTime[1];

        // 容量
        BigDecimal cap = electricField.getCapacity();

        // 计算开始
        AccuracyPassRate accuracyPassRate = new AccuracyPassRate();
        // The record's time is the end of the window.
        accuracyPassRate.setTime(endTime);

        // 实测数据处理
        List<PowerStationStatusData> pList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
        // Only measured points that survive filterData can be paired with forecasts.
        List<PowerStationStatusData> psList = IAccuracyPassRateCalculate.filterData(pList);

        // 短期预测
        String sysParameter = sysParameterService.getSysParameter("ACCURACY_DQ_HOWLONGAGO", "1");
        // "1" is the fallback value. The parsed number restricts the query to forecasts of one
        // horizon.
        int howLongAgoForDq = Integer.parseInt(sysParameter);
        List<ForecastPowerShortTermHis> fList = forecastPowerShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, howLongAgoForDq);

        // 短期数据处理
        List<Map<String, BigDecimal>> dataDq = new ArrayList<>();
        // 900,000 ms. The second loop reuses this value, so both forecast kinds use the same grid.
        long moment15 = 15 * 60 * 1000;
        // Covers startTime through endTime inclusive: 24 grid-aligned hours give 97 steps. Records
        // must match a step to the millisecond, and each step rescans both lists.
        for (long stepTime = startTime; stepTime <= endTime; stepTime += moment15) {

            final long finalTime = stepTime;
            List<ForecastPowerShortTermHis> fFilter = fList.stream().filter(f -> f.getForecastTime() == finalTime).collect(Collectors.toList());
            List<PowerStationStatusData> pFilter = psList.stream().filter(p -> p.getTime().getTime() == finalTime).collect(Collectors.toList());

            if (fFilter != null && fFilter.size() > 0 && pFilter != null && pFilter.size() > 0) {

                Map<String, BigDecimal> map = new HashMap<>();
                // "sj" is the measured value and "yc" the forecast. If several records share the
                // timestamp, only the first of each is taken. A step missing either side is
                // skipped.
                map.put("sj", pFilter.get(0).getAbleValue());
                map.put("yc", fFilter.get(0).getAbleValue());

                dataDq.add(map);
            }
        }

        // 短期计算
        if (dataDq != null && dataDq.size() > 0) {
            try {
                // calculateC1 is applied to every station type, scoring the pairs against
                // capacity.
                BigDecimal accuarcyDq = CalculateMethod.calculateC1(dataDq, cap);
                accuracyPassRate.setShortTermAccuracy(accuarcyDq.toString() + "%");
            } catch (Exception e) {
                e.printStackTrace();
                log.error("计算短期准确率错误");
            }

        } else {
            // An empty pair list stores this message rather than a number, so the column is not
            // always numeric.
            accuracyPassRate.setShortTermAccuracy("无可用数据计算");
        }

        // 超短期预测
        String sysParameterCdq = sysParameterService.getSysParameter("ACCURACY_CDQ_HOWLONGAGO", "16");
        // The ultra-short-term query uses "16" as its fallback horizon and pairs against the same
        // filtered measured list.
        int howLongAgoForCdq = Integer.parseInt(sysParameterCdq);
        List<ForecastPowerUltraShortTermHis> uList = forecastPowerUltraShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, howLongAgoForCdq);

        // 超短期数据处理
        List<Map<String, BigDecimal>> dataCdq = new ArrayList<>();
        for (long stepTime = startTime; stepTime <= endTime; stepTime += moment15) {

            final long finalTime = stepTime;
            List<ForecastPowerUltraShortTermHis> fFilter = uList.stream().filter(f -> f.getForecastTime() == finalTime).collect(Collectors.toList());
            List<PowerStationStatusData> pFilter = psList.stream().filter(p -> p.getTime().getTime() == finalTime).collect(Collectors.toList());

            if (fFilter != null && fFilter.size() > 0 && pFilter != null && pFilter.size() > 0) {

                Map<String, BigDecimal> map = new HashMap<>();
                map.put("sj", pFilter.get(0).getAbleValue());
                map.put("yc", fFilter.get(0).getAbleValue());

                dataCdq.add(map);
            }
        }

        // 超短期计算
        if (dataCdq != null && dataCdq.size() > 0) {
            try {
                // The result is stored with "%" appended, for example 91.2 becomes "91.2%".
                BigDecimal accuarcyCdq = CalculateMethod.calculateC1(dataCdq, cap);
                accuracyPassRate.setUltraShortTermAccuracy(accuarcyCdq.toString() + "%");
            } catch (Exception e) {
                e.printStackTrace();
                log.error("计算超短期准确率错误");
            }

        } else {
            accuracyPassRate.setUltraShortTermAccuracy("无可用数据计算");
        }

        // Saved even when a calculation failed, leaving that accuracy unset.
        accuracyPassRateRepository.save(accuracyPassRate);
    }
}

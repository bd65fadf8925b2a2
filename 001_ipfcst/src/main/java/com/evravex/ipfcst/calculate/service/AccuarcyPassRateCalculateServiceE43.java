/*
 * Computes a station's short-term and ultra-short-term forecast accuracy over a query window and
 * saves both as one AccuracyPassRate record. generateData reads the window, loads and filters
 * measured status data, then handles each forecast kind in turn. It loads history at a configured
 * horizon, pairs it with measured values every 15 minutes, and scores the pairs with
 * CalculateMethod against the station capacity. The formula is chosen by the field's type enum
 * name. Pass-rate fields are not set here, so the saved record carries whatever AccuracyPassRate
 * holds for them by default.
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
public class AccuarcyPassRateCalculateServiceE43 implements IAccuracyPassRateCalculate {

    private static final Logger log = LoggerFactory.getLogger(AccuarcyPassRateCalculateServiceE43.class);

    private final PowerStationStatusDataRepository powerStationStatusDataRepository;

    private final ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository;

    private final ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;

    private final SysParameterService sysParameterService;

    private final AccuracyPassRateRepository accuracyPassRateRepository;

    @Autowired
    public AccuarcyPassRateCalculateServiceE43(PowerStationStatusDataRepository powerStationStatusDataRepository, ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository, ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository, SysParameterService sysParameterService, AccuracyPassRateRepository accuracyPassRateRepository) {
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.forecastPowerUltraShortTermHisRepository = forecastPowerUltraShortTermHisRepository;
        this.forecastPowerShortTermHisRepository = forecastPowerShortTermHisRepository;
        this.sysParameterService = sysParameterService;
        this.accuracyPassRateRepository = accuracyPassRateRepository;
    }


    /**
     * Each call saves one record and returns nothing. Exceptions from the two calculations are
     * caught and logged. A parse failure of either horizon parameter propagates, and then nothing
     * is saved.
     */
    @Override
    public void generateData(ElectricField electricField) {

        // 时间
        long[] queryTime = IAccuracyPassRateCalculate.getQueryTimeSh();
        long startTime = queryTime[0];
        long endTime = queryTime[1];
        // Step size in milliseconds (900,000). It is computed in int without overflow.
        long moment15 = 15 * 60 * 1000;

        // 容量
        BigDecimal cap = electricField.getCapacity();

        // 计算开始
        AccuracyPassRate accuracyPassRate = new AccuracyPassRate();
        // The saved record is keyed to the end of the window.
        accuracyPassRate.setTime(endTime);
        String eType = electricField.getElectricFieldTypeEnum().name();

        // 实测数据处理
        List<PowerStationStatusData> pList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
        // Pairing reads only this filtered list; measured points removed by filterData cannot
        // match any forecast.
        List<PowerStationStatusData> psList = IAccuracyPassRateCalculate.filterData(pList);

        // 短期预测
        String sysParameter = sysParameterService.getSysParameter("ACCURACY_DQ_HOWLONGAGO", "1");
        // "1" is the fallback handed to getSysParameter. The parsed value narrows the forecast
        // query to one horizon.
        int howLongAgoForDq = Integer.parseInt(sysParameter);
        List<ForecastPowerShortTermHis> fList = forecastPowerShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, howLongAgoForDq);

        // 短期数据处理
        List<Map<String, BigDecimal>> dataDq = new ArrayList<>();
        // Inclusive walk over the window, so both endpoints are tried: a grid-aligned 24-hour
        // window yields 97 steps. A pair forms only when both lists hold a record stamped exactly
        // at the step, and each step scans both lists in full.
        for (long stepTime = startTime; stepTime <= endTime; stepTime += moment15) {

            final long finalTime = stepTime;
            List<ForecastPowerShortTermHis> fFilter = fList.stream().filter(f -> f.getForecastTime() == finalTime).collect(Collectors.toList());
            List<PowerStationStatusData> pFilter = psList.stream().filter(p -> p.getTime().getTime() == finalTime).collect(Collectors.toList());

            if (fFilter != null && fFilter.size() > 0 && pFilter != null && pFilter.size() > 0) {

                Map<String, BigDecimal> map = new HashMap<>();
                // Keys: "sj" for the measured value, "yc" for the forecast. Duplicates at one
                // timestamp are resolved by taking the first of each list.
                map.put("sj", pFilter.get(0).getAbleValue());
                map.put("yc", fFilter.get(0).getAbleValue());

                dataDq.add(map);
            }
        }

        // 短期计算
        if (dataDq != null && dataDq.size() > 0) {
            try {

                BigDecimal accuarcyDq;
                // The exact name "E1" routes to calculateC2. All other types go to calculateC1.
                // Both receive identical inputs.
                if (eType.equals("E1")) {
                    accuarcyDq = CalculateMethod.calculateC2(dataDq, cap);
                } else {
                    accuarcyDq = CalculateMethod.calculateC1(dataDq, cap);
                }

                // Saved as a string, for example a result of 88.5 becomes "88.5%".
                accuracyPassRate.setShortTermAccuracy(accuarcyDq.toString() + "%");
            } catch (Exception e) {
                e.printStackTrace();
                log.error("计算短期准确率错误");
            }

        } else {
            // When no step matched, this message replaces the number in the accuracy column.
            accuracyPassRate.setShortTermAccuracy("无可用数据计算");
        }

        // 超短期预测
        String sysParameterCdq = sysParameterService.getSysParameter("ACCURACY_CDQ_HOWLONGAGO", "16");
        // Same flow as the short-term block, using "16" as the fallback horizon and the
        // ultra-short-term repository. The filtered measured list is shared.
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
                BigDecimal accuarcyCdq;
                if (eType.equals("E1")) {
                    accuarcyCdq = CalculateMethod.calculateC2(dataCdq, cap);
                } else {
                    accuarcyCdq = CalculateMethod.calculateC1(dataCdq, cap);
                }

                accuracyPassRate.setUltraShortTermAccuracy(accuarcyCdq.toString() + "%");
            } catch (Exception e) {
                e.printStackTrace();
                log.error("计算超短期准确率错误");
            }

        } else {
            accuracyPassRate.setUltraShortTermAccuracy("无可用数据计算");
        }


        // Saved even if a calculation threw; in that case the corresponding accuracy field is
        // simply not set.
        accuracyPassRateRepository.save(accuracyPassRate);
    }
}

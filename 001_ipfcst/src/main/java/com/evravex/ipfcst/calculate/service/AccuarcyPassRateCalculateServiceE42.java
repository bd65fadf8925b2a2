/*
 * Computes one station's short-term and ultra-short-term forecast accuracy over a query window and
 * saves it as one AccuracyPassRate record. generateData loads measured status data for the window
 * and filters it. Then, for each forecast kind, it loads forecast history at a configured horizon,
 * pairs forecast and measured values on a 15-minute grid, and passes the pairs with the station
 * capacity to CalculateMethod. The field's type enum name decides between calculateC2 and
 * calculateC1. Both pass rates are written as the literal "100%", and the record is saved once,
 * after both accuracies are attempted.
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
 * 短期/超短期"准确率"计算，合格率固定为 100%
 */
@Service
public class AccuarcyPassRateCalculateServiceE42 implements IAccuracyPassRateCalculate {

    private static final Logger log = LoggerFactory.getLogger(AccuarcyPassRateCalculateServiceE42.class);

    private final PowerStationStatusDataRepository powerStationStatusDataRepository;

    private final ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository;

    private final ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;

    private final SysParameterService sysParameterService;

    private final AccuracyPassRateRepository accuracyPassRateRepository;

    @Autowired
    public AccuarcyPassRateCalculateServiceE42(PowerStationStatusDataRepository powerStationStatusDataRepository, ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository, ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository, SysParameterService sysParameterService, AccuracyPassRateRepository accuracyPassRateRepository) {
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.forecastPowerUltraShortTermHisRepository = forecastPowerUltraShortTermHisRepository;
        this.forecastPowerShortTermHisRepository = forecastPowerShortTermHisRepository;
        this.sysParameterService = sysParameterService;
        this.accuracyPassRateRepository = accuracyPassRateRepository;

    }

    /**
     * Nothing is returned. A failure inside either calculation is only logged, so the record is
     * still saved with that accuracy left unset. A non-numeric system parameter throws from
     * Integer.parseInt outside the try blocks, which aborts the call before anything is saved.
     */
    @Override
    public void generateData(ElectricField electricField) {

        // 时间
        long[] queryTime = IAccuracyPassRateCalculate.getQueryTimeSh();
        long startTime = queryTime[0];
        long endTime = queryTime[1];
        // 900,000 ms, the spacing of the paired points. The product fits in an int, so it does not
        // overflow before widening to long.
        long moment15 = 15 * 60 * 1000;

        // 容量
        BigDecimal cap = electricField.getCapacity();

        // 计算开始
        AccuracyPassRate accuracyPassRate = new AccuracyPassRate();
        // The record is stamped with the window end, not its start.
        accuracyPassRate.setTime(endTime);
        String eType = electricField.getElectricFieldTypeEnum().name();

        // 实测数据处理
        List<PowerStationStatusData> pList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
        // All pairing below uses this filtered list, so a point that filterData drops never
        // counts, even when a forecast exists for its time.
        List<PowerStationStatusData> psList = IAccuracyPassRateCalculate.filterData(pList);

        // 短期预测
        String sysParameter = sysParameterService.getSysParameter("ACCURACY_DQ_HOWLONGAGO", "1");
        // "1" is passed as the fallback value. The parsed number is the horizon argument that
        // picks which forecast history rows are compared.
        int howLongAgoForDq = Integer.parseInt(sysParameter);
        List<ForecastPowerShortTermHis> fList = forecastPowerShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, howLongAgoForDq);

        // 短期数据处理
        List<Map<String, BigDecimal>> dataDq = new ArrayList<>();
        // Walks from startTime to endTime inclusive: a grid-aligned 24-hour window gives 96
        // intervals plus the end point, so 97 steps. Only timestamps equal to a step to the
        // millisecond are paired, so a record at start plus 5 minutes is never used. Each step
        // rescans both full lists.
        for (long stepTime = startTime; stepTime <= endTime; stepTime += moment15) {

            final long finalTime = stepTime;
            List<ForecastPowerShortTermHis> fFilter = fList.stream().filter(f -> f.getForecastTime() == finalTime).collect(Collectors.toList());
            List<PowerStationStatusData> pFilter = psList.stream().filter(p -> p.getTime().getTime() == finalTime).collect(Collectors.toList());

            if (fFilter != null && fFilter.size() > 0 && pFilter != null && pFilter.size() > 0) {

                Map<String, BigDecimal> map = new HashMap<>();
                // "sj" is the measured value and "yc" the forecast. When several records share a
                // timestamp, only the first of each is used. A step missing either side adds no
                // pair.
                map.put("sj", pFilter.get(0).getAbleValue());
                map.put("yc", fFilter.get(0).getAbleValue());

                dataDq.add(map);
            }
        }

        // 短期计算
        if (dataDq != null && dataDq.size() > 0) {
            try {
                BigDecimal accuarcyDq;
                // Only the exact type name "E1" selects calculateC2. Every other type uses
                // calculateC1 with the same pairs and capacity.
                if (eType.equals("E1")) {
                    accuarcyDq = CalculateMethod.calculateC2(dataDq, cap);
                } else {
                    accuarcyDq = CalculateMethod.calculateC1(dataDq, cap);
                }
                // Stored as text: the BigDecimal's string form with "%" appended, so 95.32 becomes
                // "95.32%".
                accuracyPassRate.setShortTermAccuracy(accuarcyDq.toString() + "%");
            } catch (Exception e) {
                e.printStackTrace();
                log.error("计算短期准确率错误");
            }

        } else {
            // With no matched pairs, the column holds this message instead of a number, so readers
            // of it must handle non-numeric text.
            accuracyPassRate.setShortTermAccuracy("无可用数据计算");
        }

        // 超短期预测
        String sysParameterCdq = sysParameterService.getSysParameter("ACCURACY_CDQ_HOWLONGAGO", "16");
        // Same steps as the short-term part, with "16" as the fallback horizon and
        // ultra-short-term history as the source. The measured list psList is reused.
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

        // These constants do not depend on the data or on whether either accuracy was computed.
        accuracyPassRate.setUltraShortTermPassRate("100%");
        accuracyPassRate.setShortTermPassRate("100%");
        accuracyPassRateRepository.save(accuracyPassRate);
    }
}

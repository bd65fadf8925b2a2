/*
 * Computes short-term and ultra-short-term forecast accuracy for one field and saves both on a
 * single AccuracyPassRate record dated at the window end. Station status rows for the window are
 * filtered once. Each forecast history, chosen by a lead setting from system parameters, is then
 * paired with them at exact 15-minute instants. Unlike the other variants, the measured side comes
 * from getRealValue, and calculateC1 with installed capacity is always used, whatever the field
 * type. The short-term part runs before the ultra-short-term part, and both write into the same
 * record before the single save.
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
 * e37计算
 */
@Service
public class AccuarcyPassRateCalculateServiceE37 implements IAccuracyPassRateCalculate {
    private static final Logger log = LoggerFactory.getLogger(AccuarcyPassRateCalculateServiceE37.class);
    private final PowerStationStatusDataRepository powerStationStatusDataRepository;
    private final ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository;
    private final ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;
    private final SysParameterService sysParameterService;
    private final AccuracyPassRateRepository accuracyPassRateRepository;

    /**
     * All five collaborators arrive through the constructor and are kept in final fields.
     */
    @Autowired
    public AccuarcyPassRateCalculateServiceE37(PowerStationStatusDataRepository powerStationStatusDataRepository,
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
        // The returned pair holds the start and end in epoch milliseconds, matching the
        // Date.getTime() comparisons below.
        long[] queryTime = IAccuracyPassRateCalculate.getQueryTimeSh();
        long startTime = queryTime[0];
        long endTime = queryTime[1];
        //获得装机容量
        BigDecimal cap = electricField.getCapacity();
        //设置基础数据
        AccuracyPassRate accuracyPassRate = new AccuracyPassRate();
        accuracyPassRate.setTime(endTime);
        //获得实发功率
        List<PowerStationStatusData> pList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
        // This filtered list serves both pairing loops, so any change to the filtering affects
        // both accuracies.
        List<PowerStationStatusData> psList = IAccuracyPassRateCalculate.filterData(pList);
        //获取短期准确率
        String sysParameter = sysParameterService.getSysParameter("ACCURACY_DQ_HOWLONGAGO", "1");
        // Integer.parseInt throws NumberFormatException on a non-numeric setting, and because
        // nothing catches it here, no record is saved.
        int howLongAgoForDq = Integer.parseInt(sysParameter);
        List<ForecastPowerShortTermHis> fList = forecastPowerShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, howLongAgoForDq);
        List<Map<String, BigDecimal>> dataDq = new ArrayList<>();
        // The step is 900000 ms, declared here and reused by the ultra-short-term loop below.
        long moment15 = 15 * 60 * 1000;
        // Both endpoints are visited; a two-hour window aligned to the grid gives 9 candidate
        // instants.
        for (long i = startTime; i <= endTime; i += moment15) {
            long finalTime = i;
            List<ForecastPowerShortTermHis> fFilter = fList.stream().filter(f -> f.getForecastTime() == finalTime).collect(Collectors.toList());
            // Only readings whose timestamp equals the grid instant to the millisecond can pair.
            List<PowerStationStatusData> pFilter = psList.stream().filter(p -> p.getTime().getTime() == finalTime).collect(Collectors.toList());
            if (fFilter != null && fFilter.size() > 0 && pFilter != null && pFilter.size() > 0) {
                Map<String, BigDecimal> map = new HashMap<>();
                // The measured value is taken from getRealValue, whereas the E36 and E41 services
                // use getAbleValue.
                map.put("sj", pFilter.get(0).getRealValue());
                map.put("yc", fFilter.get(0).getAbleValue());
                dataDq.add(map);
            }
        }
        // Only a non-empty pairing reaches the calculator; an empty one stores the marker text.
        if (dataDq != null && dataDq.size() > 0) {
            try {
                // calculateC1 is used for every field type in this service, together with the
                // installed capacity read above.
                BigDecimal accuarcyDq = CalculateMethod.calculateC1(dataDq, cap);
                // For example, a result of 88.3 is stored as "88.3%".
                accuracyPassRate.setShortTermAccuracy(accuarcyDq.toString() + "%");
            } catch (Exception e) {
                e.printStackTrace();
                log.error("计算短期准确率错误");
            }
        } else {
            accuracyPassRate.setShortTermAccuracy("无可用数据计算");
        }
        //获取超短期准确率
        String sysParameterCdq = sysParameterService.getSysParameter("ACCURACY_CDQ_HOWLONGAGO", "16");
        int howLongAgoForCdq = Integer.parseInt(sysParameterCdq);
        // Ultra-short-term history is selected by the same time window but with its own lead
        // setting.
        List<ForecastPowerUltraShortTermHis> uList = forecastPowerUltraShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, howLongAgoForCdq);
        List<Map<String, BigDecimal>> dataCdq = new ArrayList<>();
        for (long i = startTime; i <= endTime; i += moment15) {
            long finalTime = i;
            List<ForecastPowerUltraShortTermHis> fFilter = uList.stream().filter(f -> f.getForecastTime() == finalTime).collect(Collectors.toList());
            // The same filtered status list and exact-time matching are used as in the short-term
            // loop.
            List<PowerStationStatusData> pFilter = psList.stream().filter(p -> p.getTime().getTime() == finalTime).collect(Collectors.toList());
            if (fFilter != null && fFilter.size() > 0 && pFilter != null && pFilter.size() > 0) {
                Map<String, BigDecimal> map = new HashMap<>();
                map.put("sj", pFilter.get(0).getRealValue());
                map.put("yc", fFilter.get(0).getAbleValue());
                dataCdq.add(map);
            }
        }
        // Empty, failing and successful cases are handled the same way as in the short-term part,
        // but for the ultra-short-term field.
        if (dataCdq != null && dataCdq.size() > 0) {
            try {
                BigDecimal accuarcyCdq = CalculateMethod.calculateC1(dataCdq, cap);
                accuracyPassRate.setUltraShortTermAccuracy(accuarcyCdq.toString() + "%");
            } catch (Exception e) {
                e.printStackTrace();
                log.error("计算超短期准确率错误");
            }
        } else {
            accuracyPassRate.setUltraShortTermAccuracy("无可用数据计算");
        }
        // A single save persists the record with whichever accuracy fields were set.
        accuracyPassRateRepository.save(accuracyPassRate);
    }

}

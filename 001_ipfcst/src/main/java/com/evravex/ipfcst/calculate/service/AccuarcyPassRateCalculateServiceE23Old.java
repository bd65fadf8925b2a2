/*
 * Computes only the short-term accuracy and pass rate for an electric field over the window from
 * getQueryTimeSh, and saves them as one AccuracyPassRate. Station status samples are first passed
 * through filterData. The loop then steps through the window every 15 minutes and pairs each kept
 * sample with the short-term forecast at the same millisecond. Every pair map carries sj, yc and
 * the field's own capacity under cap. The set feeds CalculateMethod.calculateC5 and calculateB1
 * with a fixed threshold of 75. No ultra-short-term field is written, although that repository is
 * injected.
 */
package com.evravex.ipfcst.calculate.service;

import com.evravex.ipfcst.common.data.entity.AccuracyPassRate;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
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

@Service
public class AccuarcyPassRateCalculateServiceE23Old implements IAccuracyPassRateCalculate {
    private static final Logger log = LoggerFactory.getLogger(AccuarcyPassRateCalculateServiceE23Old.class);

    private final PowerStationStatusDataRepository powerStationStatusDataRepository;

    private final ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository;

    private final ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;

    private final SysParameterService sysParameterService;

    private final AccuracyPassRateRepository accuracyPassRateRepository;

    @Autowired
    public AccuarcyPassRateCalculateServiceE23Old(PowerStationStatusDataRepository powerStationStatusDataRepository,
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
        long[] queryTime = IAccuracyPassRateCalculate.getQueryTimeSh();//[0]开始时间，[1]结束时间
        long startTime = queryTime[0];
        long endTime = queryTime[1];
        BigDecimal cap = electricField.getCapacity();
        // The threshold is fixed at 75 for every field type; there is no E1 branch.
        BigDecimal compare = new BigDecimal("75");
        AccuracyPassRate accuracyPassRate = new AccuracyPassRate();
        accuracyPassRate.setTime(endTime);
        List<PowerStationStatusData> pList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
        // Only the samples that filterData returns can pair with a forecast; the raw list is not
        // used afterwards.
        List<PowerStationStatusData> psList = IAccuracyPassRateCalculate.filterData(pList);
        String sysParameter = sysParameterService.getSysParameter("ACCURACY_DQ_HOWLONGAGO", "1");
        // The horizon defaults to "1". A non-integer parameter makes parseInt throw
        // NumberFormatException before anything is saved.
        int howLongAgoForDq = Integer.parseInt(sysParameter);
        //查询日前数据
        List<ForecastPowerShortTermHis> fList = forecastPowerShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, howLongAgoForDq);
        // 有可用数据的list
        List<Map<String, BigDecimal>> dataDq = new ArrayList<>();
        long moment15 = 15 * 60 * 1000L;
        // The loop is inclusive at both ends. A 30-minute window gives three slots: start, +15 and
        // +30 minutes.
        for (long stepTime = startTime; stepTime <= endTime; stepTime += moment15) {
            long finalTime = stepTime;
            List<ForecastPowerShortTermHis> fFilter = fList.stream().filter(f ->
                    f.getForecastTime() == finalTime).collect(Collectors.toList());
            List<PowerStationStatusData> pFilter = psList.stream().filter(p ->
                    p.getTime().getTime() == finalTime).collect(Collectors.toList());
            // Pairing needs exact millisecond equality on both sides, and only the first match of
            // each list is used.
            if (fFilter != null && fFilter.size() > 0 && pFilter != null && pFilter.size() > 0) {
                Map<String, BigDecimal> map = new HashMap<>();
                map.put("sj", pFilter.get(0).getAbleValue());
                map.put("yc", fFilter.get(0).getAbleValue());
                // Every point gets the same field-level capacity, whatever the sample reports.
                map.put("cap", cap);
                dataDq.add(map);
            }
        }
        if (dataDq != null && dataDq.size() > 0) {
            try {
                BigDecimal accuarcyDq = CalculateMethod.calculateC5(dataDq);
                BigDecimal passRateDq = CalculateMethod.calculateB1(dataDq, compare);
                accuracyPassRate.setShortTermAccuracy(accuarcyDq.toString() + "%");
                accuracyPassRate.setShortTermPassRate(passRateDq.toString() + "%");
            } catch (Exception e) {
                e.printStackTrace();
                log.error("计算短期准确率合格率错误");
            }
        } else {
            //无可用数据计算
            accuracyPassRate.setShortTermAccuracy("无可用数据计算");
        }
        // Saved once per call, on every path that reaches this point.
        accuracyPassRateRepository.save(accuracyPassRate);
    }
}

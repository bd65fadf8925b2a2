/*
 * Computes only a short-term forecast accuracy and pass rate for one field, over the window from
 * getQueryTimeSh, and saves them as a single AccuracyPassRate record. generateData pairs the first
 * filtered station record with the first short-term forecast at each exact 15-minute instant of
 * the window. The pairs are then scored with CalculateMethod.calculateC5 and calculateB1, and the
 * results are stored as percentage strings.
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
public class AccuarcyPassRateCalculateServiceE15 implements IAccuracyPassRateCalculate {

    private static final Logger log = LoggerFactory.getLogger(AccuarcyPassRateCalculateServiceE15.class);

    private final PowerStationStatusDataRepository powerStationStatusDataRepository;

    private final ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository;

    private final ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;

    private final SysParameterService sysParameterService;

    private final AccuracyPassRateRepository accuracyPassRateRepository;

    @Autowired
    public AccuarcyPassRateCalculateServiceE15(PowerStationStatusDataRepository powerStationStatusDataRepository, ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository, ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository, SysParameterService sysParameterService, AccuracyPassRateRepository accuracyPassRateRepository) {
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.forecastPowerUltraShortTermHisRepository = forecastPowerUltraShortTermHisRepository;
        this.forecastPowerShortTermHisRepository = forecastPowerShortTermHisRepository;
        this.sysParameterService = sysParameterService;
        this.accuracyPassRateRepository = accuracyPassRateRepository;
    }


    @Override
    public void generateData(ElectricField electricField) {
        long[] queryTime = IAccuracyPassRateCalculate.getQueryTimeSh();
        long startTime = queryTime[0];
        long endTime = queryTime[1];
        BigDecimal cap = electricField.getCapacity();
        // Pass-rate threshold handed to calculateB1; this variant uses 75.
        BigDecimal compare = new BigDecimal("75");
        AccuracyPassRate accuracyPassRate = new AccuracyPassRate();
        accuracyPassRate.setTime(endTime);
        List<PowerStationStatusData> pList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
        List<PowerStationStatusData> psList = IAccuracyPassRateCalculate.filterData(pList);
        //计算短期准确率合格率
        String sysParameter = sysParameterService.getSysParameter("ACCURACY_DQ_HOWLONGAGO", "1");
        // A non-numeric parameter makes parseInt throw before the save, so nothing is stored for
        // this run.
        int howLongAgoForDq = Integer.parseInt(sysParameter);
        // Only forecasts whose forecastHowLongAgo equals the parameter are considered, with "1"
        // passed as the fallback argument.
        List<ForecastPowerShortTermHis> fList = forecastPowerShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, howLongAgoForDq);
        List<Map<String, BigDecimal>> dataDq = new ArrayList<>();
        long moment15 = 15 * 60 * 1000;
        // Steps of 900000 ms from startTime through endTime inclusive; a record counts only if its
        // timestamp lands exactly on one of these instants.
        for (long i = startTime; i <= endTime; i += moment15) {
            final long finalI = i;
            List<ForecastPowerShortTermHis> f = fList.stream().filter(a -> a.getForecastTime().longValue() == finalI).collect(Collectors.toList());
            List<PowerStationStatusData> p = psList.stream().filter(a -> a.getTime().getTime() == finalI).collect(Collectors.toList());
            // Instants missing either side are skipped, and records beyond the first in each list
            // at the same instant are ignored.
            if (f != null && f.size() > 0 && p != null && p.size() > 0) {
                Map<String, BigDecimal> map = new HashMap<>();
                map.put("sj", p.get(0).getAbleValue());
                map.put("yc", f.get(0).getAbleValue());
                map.put("cap", cap);
                dataDq.add(map);
            }
        }
        if (dataDq != null && dataDq.size() > 0) {
            try {
                // calculateC5 receives only the list, so any capacity it uses can come only from
                // the cap entries inside the maps.
                BigDecimal accuarcyDq = CalculateMethod.calculateC5(dataDq);
                BigDecimal passRateDq = CalculateMethod.calculateB1(dataDq, compare);
                accuracyPassRate.setShortTermAccuracy(accuarcyDq.toString() + "%");
                accuracyPassRate.setShortTermPassRate(passRateDq.toString() + "%");
            } catch (Exception e) {
                e.printStackTrace();
                log.error("计算短期准确率合格率错误");
            }
        } else {
            accuracyPassRate.setShortTermAccuracy("无可用数据计算");
        }

        // Reached by every path that gets past the parameter parsing, including the no-data and
        // failed-calculation cases.
        accuracyPassRateRepository.save(accuracyPassRate);

    }

}

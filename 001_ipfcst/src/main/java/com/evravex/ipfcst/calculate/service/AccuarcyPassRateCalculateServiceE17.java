/*
 * Computes one field's short-term and ultra-short-term forecast accuracy over the window from
 * getQueryTimeSh. The capacity used is the largest open capacity among the filtered station
 * records. Short-term accuracy scores all 15-minute pairs of actual and forecast at once with
 * CalculateMethod.calculateC7. Ultra-short-term accuracy is instead computed per instant over
 * every stored forecast for that instant, and the per-instant results are averaged. Only the
 * accuracy fields are filled, and one record is saved per call.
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
import java.util.Comparator;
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
public class AccuarcyPassRateCalculateServiceE17 implements IAccuracyPassRateCalculate{

    private static final Logger log = LoggerFactory.getLogger(AccuarcyPassRateCalculateServiceE17.class);

    private final PowerStationStatusDataRepository powerStationStatusDataRepository;

    private final ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository;

    private final ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;

    private final SysParameterService sysParameterService;

    private final AccuracyPassRateRepository accuracyPassRateRepository;

    @Autowired
    public AccuarcyPassRateCalculateServiceE17(PowerStationStatusDataRepository powerStationStatusDataRepository, ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository, ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository, SysParameterService sysParameterService, AccuracyPassRateRepository accuracyPassRateRepository) {
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.forecastPowerUltraShortTermHisRepository = forecastPowerUltraShortTermHisRepository;
        this.forecastPowerShortTermHisRepository = forecastPowerShortTermHisRepository;
        this.sysParameterService = sysParameterService;
        this.accuracyPassRateRepository = accuracyPassRateRepository;
    }


    @Override
    public void generateData(ElectricField electricField){
        long[] queryTime = IAccuracyPassRateCalculate.getQueryTimeSh();
        long startTime = queryTime[0];
        long endTime = queryTime[1];
        BigDecimal cap = electricField.getCapacity();
        AccuracyPassRate accuracyPassRate = new AccuracyPassRate();
        accuracyPassRate.setTime(endTime);
        List<PowerStationStatusData> pList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
        List<PowerStationStatusData> psList = IAccuracyPassRateCalculate.filterData(pList);
        //以最大开机容量作为计算容量
        psList.sort(Comparator.comparing(PowerStationStatusData::getOpenCapacity).reversed());
        if(psList.size() > 0) {
            // Example: open capacities of 48, 50 and 49 in the window give cap = 50.
            cap = psList.get(0).getOpenCapacity();
        }
        //计算短期准确率合格率
        String sysParameter = sysParameterService.getSysParameter("ACCURACY_DQ_HOWLONGAGO", "1");
        // An unparseable parameter throws here, outside any try block, so no record is saved.
        int howLongAgoForDq = Integer.parseInt(sysParameter);
        List<ForecastPowerShortTermHis> fList = forecastPowerShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, howLongAgoForDq);
        List<Map<String, BigDecimal>> dataDq = new ArrayList<>();
        long moment15 = 15 * 60 * 1000;
        for (long i = startTime; i <= endTime; i += moment15) {
            final long finalI = i;
            // Exact timestamp match against the 15-minute grid; only the first forecast and the
            // first actual value at an instant are paired.
            List<ForecastPowerShortTermHis> f = fList.stream().filter(f1 -> f1.getForecastTime().longValue() == finalI).collect(Collectors.toList());
            List<PowerStationStatusData> p = psList.stream().filter(a -> a.getTime().getTime() == finalI).collect(Collectors.toList());
            if (f != null && f.size() > 0 && p != null && p.size() > 0) {
                Map<String, BigDecimal> map = new HashMap<>();
                map.put("sj", p.get(0).getAbleValue());
                map.put("yc", f.get(0).getAbleValue());
                // Unlike the other variants, no cap entry is stored; capacity reaches calculateC7
                // only as its second argument.
                dataDq.add(map);
            }
        }
        if (dataDq != null && dataDq.size() > 0) {
            try {
                // A thrown exception is logged and leaves short-term accuracy unset, and the
                // ultra-short-term section still runs.
                BigDecimal accuarcyDq = CalculateMethod.calculateC7(dataDq, cap);
                accuracyPassRate.setShortTermAccuracy(accuarcyDq.toString() + "%");

            } catch (Exception e) {
                e.printStackTrace();
                log.error("计算短期准确率错误");
            }
        } else {
            accuracyPassRate.setShortTermAccuracy("无可用数据计算");
        }
        //计算超短期准确率
        //准确率累加
        int n = 0;
        // count sums the per-instant accuracies and n counts the instants that produced one, so
        // the final value is an unweighted mean over instants.
        BigDecimal count = IAccuracyPassRateCalculate.ZERO;
        for (long i = startTime; i <= endTime ; i += moment15) {
            long finalI = i;
            List<Map<String,BigDecimal>> dataCdq = new ArrayList<>();
            // One repository query per instant with no horizon filter, so every ultra-short-term
            // forecast stored for that instant is included.
            List<ForecastPowerUltraShortTermHis> ultraList = forecastPowerUltraShortTermHisRepository.findByForecastTime(i);
            List<PowerStationStatusData> p = psList.stream().filter(a -> a.getTime().getTime() == finalI).collect(Collectors.toList());
            if(ultraList != null && ultraList.size() > 0 && p != null && p.size() > 0) {
                // Each forecast is paired with the same actual value, so an instant yields as many
                // pairs as it has forecasts.
                for (ForecastPowerUltraShortTermHis f : ultraList) {
                    Map<String,BigDecimal> map = new HashMap<>();
                    map.put("sj",p.get(0).getAbleValue());
                    map.put("yc",f.getAbleValue());
                    dataCdq.add(map);
                }
            }
            if(dataCdq != null && dataCdq.size() > 0) {
                try {
                    BigDecimal single = CalculateMethod.calculateC7(dataCdq,cap);
                    count = count.add(single);
                    // n grows only after calculateC7 returns, so failed instants are left out of
                    // both the sum and the divisor.
                    n += 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    log.error("计算超短期单点准确率错误");
                }
            }
        }
        if(n > 0) {
            BigDecimal nBig = new BigDecimal(String.valueOf(n));
            // Mean to two decimals, rounded half up: per-instant results of 90 and 85.25 give
            // 175.25 / 2 = 87.625, stored as 87.63%.
            BigDecimal accuarcyCdq = count.divide(nBig, 2, BigDecimal.ROUND_HALF_UP);
            accuracyPassRate.setUltraShortTermAccuracy(accuarcyCdq.toString() + "%");
        } else {
            accuracyPassRate.setUltraShortTermAccuracy("无可用数据计算");
        }

        // Saved in every case that reaches here, with whichever fields were set.
        accuracyPassRateRepository.save(accuracyPassRate);

    }

}

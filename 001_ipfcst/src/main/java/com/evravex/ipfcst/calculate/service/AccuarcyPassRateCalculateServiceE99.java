/*
 * Computes a station's short-term and ultra-short-term forecast accuracy for the current day and
 * saves both as one AccuracyPassRate row stamped with the window end. generateData gets the window
 * from getQueryTimeSh and loads the measured status points in it. It drops points with a negative
 * able value and takes the capacity from the largest open capacity left. It then pairs measured
 * and forecast able values at each 15-minute step and passes the pairs to
 * CalculateMethod.calculateC7. Short-term accuracy is computed once over all paired steps;
 * ultra-short-term is computed per step and then averaged. Each result is stored as a percent
 * string, or as a fixed text when no pair exists.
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

/**
 * 准确率/合格率计算服务
 */
@Service
public class AccuarcyPassRateCalculateServiceE99 implements IAccuracyPassRateCalculate {

    private static final Logger log = LoggerFactory.getLogger(AccuarcyPassRateCalculateServiceE99.class);

    private final PowerStationStatusDataRepository powerStationStatusDataRepository;
    private final ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository;
    private final ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;
    private final SysParameterService sysParameterService;
    private final AccuracyPassRateRepository accuracyPassRateRepository;

    @Autowired
    public AccuarcyPassRateCalculateServiceE99(PowerStationStatusDataRepository powerStationStatusDataRepository, ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository, ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository, SysParameterService sysParameterService, AccuracyPassRateRepository accuracyPassRateRepository) {
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.forecastPowerUltraShortTermHisRepository = forecastPowerUltraShortTermHisRepository;
        this.forecastPowerShortTermHisRepository = forecastPowerShortTermHisRepository;
        this.sysParameterService = sysParameterService;
        this.accuracyPassRateRepository = accuracyPassRateRepository;
    }

    @Override
    public void generateData(ElectricField electricField) {
        //确定一个时间段
        //根据时间段查询实际功率
        //事实功率过滤
        //根据时间段查询预测功率
        //根据电站容量、过滤之后的实际值查询预测值
        //根据实际值、预测值、电站容量计算
        long[] queryTime = IAccuracyPassRateCalculate.getQueryTimeSh();
        // The window runs from the start of today to now, floored to a multiple of 15 minutes
        // since the epoch, so a run at 10:07 covers up to the 10:00 step.
        long startTime = queryTime[0];
        long endTime = queryTime[1];
        BigDecimal cap = electricField.getCapacity();
        AccuracyPassRate accuracyPassRate = new AccuracyPassRate();
        // The row is stamped with the window end, not with the time the job runs.
        accuracyPassRate.setTime(endTime);
        List<PowerStationStatusData> pList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
        List<PowerStationStatusData> psList = IAccuracyPassRateCalculate.filterData(pList);
        // Sorting by open capacity in descending order puts the largest value at index 0. Later
        // lookups match by time, so the new order does not affect the pairing.
        psList.sort(Comparator.comparing(PowerStationStatusData::getOpenCapacity).reversed());
        //查询该电站经过滤后的最大值
        if (psList.size() > 0) {
            // If every point is filtered out, cap keeps the field's configured capacity.
            cap = psList.get(0).getOpenCapacity();
        }
        // The parameter selects the short-term history rows with this forecastHowLongAgo value,
        // defaulting to "1". A non-numeric value makes parseInt throw, and nothing is saved.
        String sysParameter = sysParameterService.getSysParameter("ACCURACY_DQ_HOWLONGAGO", "1");
        int howLongAgoForDq = Integer.parseInt(sysParameter);

        List<ForecastPowerShortTermHis> fList = forecastPowerShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, howLongAgoForDq);
        //计算短期准确率
        List<Map<String, BigDecimal>> dataDq = new ArrayList<>();
        long moment15 = 15 * 60 * 1000L;
        // The end is inclusive, so a window from 00:00 to 10:00 visits 41 steps.
        for (long stepTime = startTime; stepTime <= endTime; stepTime += moment15) {
            long finalTime = stepTime;
            // Times must match to the millisecond. When a step has duplicates, only the first
            // forecast and the first measurement are used.
            List<ForecastPowerShortTermHis> fFilter = fList.stream().filter(f -> f.getForecastTime() == finalTime).collect(Collectors.toList());
            List<PowerStationStatusData> pFilter = psList.stream().filter(p -> p.getTime().getTime() == finalTime).collect(Collectors.toList());
            if (fFilter != null && fFilter.size() > 0 && pFilter != null && pFilter.size() > 0) {
                Map<String, BigDecimal> map = new HashMap<>();
                map.put("sj", pFilter.get(0).getAbleValue());
                map.put("yc", fFilter.get(0).getAbleValue());
                dataDq.add(map);
            }
        }
        if (dataDq != null && dataDq.size() > 0) {
            try {
                // CalculateMethod reads the keys "sj" (measured) and "yc" (forecast). If this call
                // throws, the short-term field stays unset and the row is still saved.
                BigDecimal accuarcyDq = CalculateMethod.calculateC7(dataDq, cap);
                accuracyPassRate.setShortTermAccuracy(accuarcyDq.toString() + "%");
            } catch (Exception e) {
                e.printStackTrace();
                log.error("计算短期准确率错误");
            }
        } else {
            accuracyPassRate.setShortTermAccuracy("无可用数据计算");
        }
        //计算超短期
        int n = 0;
        // ZERO is the constant inherited from IAccuracyPassRateCalculate. count sums the per-step
        // accuracies and n counts the steps that produced one.
        BigDecimal count = ZERO;
        for (long stepTime = startTime; stepTime <= endTime; stepTime += moment15) {
            long finalTime = stepTime;
            List<Map<String, BigDecimal>> dataCdq = new ArrayList<>();
            // This runs one repository query per step. Every ultra-short-term forecast aimed at
            // this instant is paired with the same measured value, so calculateC7 scores the whole
            // set of forecasts for one moment.
            List<ForecastPowerUltraShortTermHis> ultraList = forecastPowerUltraShortTermHisRepository.findByForecastTime(finalTime);
            List<PowerStationStatusData> pFilter = psList.stream().filter(p -> p.getTime().getTime() == finalTime).collect(Collectors.toList());
            if (ultraList != null && ultraList.size() > 0 && pFilter != null && pFilter.size() > 0) {
                //说明该时间点可以计算一个准确率
                //实际值
                for (ForecastPowerUltraShortTermHis f : ultraList) {
                    Map<String, BigDecimal> map = new HashMap<>();
                    map.put("sj", pFilter.get(0).getAbleValue());
                    map.put("yc", f.getAbleValue());
                    dataCdq.add(map);
                }
            }
            if (dataCdq != null && dataCdq.size() > 0) {
                try {
                    BigDecimal single = CalculateMethod.calculateC7(dataCdq, cap);
                    count = count.add(single);
                    n++;
                } catch (Exception e) {
                    e.printStackTrace();
                    log.error("计算超短期单点准确率错误");
                }
            }
        }
        if (n > 0) {
            BigDecimal nBig = new BigDecimal(String.valueOf(n));
            // The average is rounded half-up to 2 places. For example, steps scoring 95.50 and
            // 96.25 give 191.75 / 2 = 95.875, which becomes 95.88.
            BigDecimal accuarcyCdq = count.divide(nBig, 2, BigDecimal.ROUND_HALF_UP);
            accuracyPassRate.setUltraShortTermAccuracy(accuarcyCdq.toString() + "%");
        } else {
            accuracyPassRate.setUltraShortTermAccuracy("无可用数据计算");
        }
        // The row is saved even when one or both calculations threw.
        accuracyPassRateRepository.save(accuracyPassRate);
    }


}

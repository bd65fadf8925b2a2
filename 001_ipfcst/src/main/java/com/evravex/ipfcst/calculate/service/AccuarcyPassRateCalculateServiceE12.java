/*
 * Computes one station's short-term and ultra-short-term forecast accuracy over the window from
 * getQueryTimeSh and saves both as one AccuracyPassRate row stamped with the window end. Measured
 * data is read once and filtered, and its highest open capacity replaces the station capacity
 * passed to CalculateMethod.calculateC7. Short-term accuracy pools every matched 15-minute point
 * into a single calculateC7 call. Ultra-short-term accuracy runs calculateC7 once per 15-minute
 * point and averages the results. Each result is stored as text: a number with a percent sign, or
 * a fixed message when no pairs exist.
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
 * Chosen by AccuracyPassRateCalculateJob through its bean name, so the class name suffix has to
 * equal a province enum constant name.
 */
@Service
public class AccuarcyPassRateCalculateServiceE12 implements IAccuracyPassRateCalculate {
    private static final Logger log = LoggerFactory.getLogger(AccuarcyPassRateCalculateServiceE12.class);

    private final PowerStationStatusDataRepository powerStationStatusDataRepository;
    private final ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository;
    private final ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;
    private final SysParameterService sysParameterService;
    private final AccuracyPassRateRepository accuracyPassRateRepository;

    @Autowired
    public AccuarcyPassRateCalculateServiceE12(PowerStationStatusDataRepository powerStationStatusDataRepository,
                                               ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository,
                                               ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository,
                                               SysParameterService sysParameterService,AccuracyPassRateRepository accuracyPassRateRepository) {
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.forecastPowerUltraShortTermHisRepository = forecastPowerUltraShortTermHisRepository;
        this.forecastPowerShortTermHisRepository = forecastPowerShortTermHisRepository;
        this.sysParameterService = sysParameterService;
        this.accuracyPassRateRepository = accuracyPassRateRepository;
    }

    @Override
    public void generateData(ElectricField electricField) {
        // Index 0 is the window start and index 1 the end, both in epoch milliseconds, since they
        // are compared with Date.getTime() below.
        long[] queryTime = IAccuracyPassRateCalculate.getQueryTimeSh();
        long startTime = queryTime[0];
        long endTime = queryTime[1];
        // Fallback capacity, used only when no measured row survives filtering.
        BigDecimal cap = electricField.getCapacity();
        // 实例化结果集
        AccuracyPassRate accuracyPassRate = new AccuracyPassRate();
        accuracyPassRate.setTime(endTime);
        // 查询数据库中的数据 实测数据
        List<PowerStationStatusData> pList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
        // 过滤实测数据
        List<PowerStationStatusData> psList = IAccuracyPassRateCalculate.filterData(pList);
        // 降序排列
        psList.sort(Comparator.comparing(PowerStationStatusData::getOpenCapacity).reversed());
        // 从实测读最大值
        if (psList.size() > 0) {
            // After the descending sort the first row holds the largest open capacity; for
            // example, filtered rows with 48, 50 and 49 give cap 50.
            cap = psList.get(0).getOpenCapacity();
        }

        // 计算短期准确率
        // 读取计算短期准确率时选用的天前的短期预测库参数
        String sysParameter = sysParameterService.getSysParameter("ACCURACY_DQ_HOWLONGAGO", "1");
        // 转成int
        int howLongAgoForDq = Integer.parseInt(sysParameter);
        // A non-numeric parameter makes parseInt above throw outside any try, so nothing is saved
        // for that run; the query keeps only forecasts whose how-long-ago value equals the
        // parameter, which defaults to 1.
        List<ForecastPowerShortTermHis> fList = forecastPowerShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, howLongAgoForDq);

        // 短期数据map list
        List<Map<String, BigDecimal>> dataDq = new ArrayList<>();
        // 900000 ms; points match only when a timestamp equals a step to the millisecond, so data
        // off this grid is ignored.
        long moment15 = 15 * 60 * 1000;
        // The end is inclusive and the grid is anchored at startTime: a one-hour window visits
        // start, +15, +30, +45 and +60 minutes, five points.
        for (long stepTime = startTime; stepTime <= endTime; stepTime = stepTime + moment15) {
            long finalTime = stepTime;
            // 过滤出每次15分钟的点预测数据
            List<ForecastPowerShortTermHis> fFilter = fList.stream().filter(f -> f.getForecastTime() == finalTime).collect(Collectors.toList());
            // 实测
            List<PowerStationStatusData> pFilter = psList.stream().filter(p -> p.getTime().getTime() == finalTime).collect(Collectors.toList());
            // 预测和实测都有
            if (fFilter != null && fFilter.size() > 0 && pFilter != null && pFilter.size() > 0) {
                // 封装map
                Map<String, BigDecimal> map = new HashMap<>();
                // When several measured rows share a timestamp, the first in open-capacity order
                // wins, which is the one with the largest open capacity; likewise only the first
                // forecast row is used.
                map.put("sj", pFilter.get(0).getAbleValue());
                map.put("yc", fFilter.get(0).getAbleValue());
                // 存入list
                dataDq.add(map);
            }
        }
        // dataDq is never null here; the size check sends an empty pairing to the no-data message.
        if (dataDq != null && dataDq.size() > 0) {
            // 计算短期准确率
            try {
                // 计算可用容量准确率
                BigDecimal accuarcyDq = CalculateMethod.calculateC7(dataDq, cap);
                // If calculateC7 throws, this method leaves the short-term field without a value
                // instead of setting the no-data text.
                accuracyPassRate.setShortTermAccuracy(accuarcyDq.toString()+"%");
            } catch (Exception e) {
                e.printStackTrace();
                log.error("计算短期准确率错误");
            }

        } else {
            accuracyPassRate.setShortTermAccuracy("无可用数据计算");
        }

        // 计算超短期准确率
        // 每15分钟的超短期预测与实测数据做单点对比
        // 得到每个15分钟的值，最终做平均
        int n = 0;
        // 先预设为0
        BigDecimal count = ZERO;
        // Unlike the short-term pass, this loop queries the repository once per step, so each
        // 15-minute point costs one query.
        for (long stepTime = startTime; stepTime <= endTime; stepTime = stepTime + moment15) {
            long finalTime = stepTime;

            // Recreated each step so every calculateC7 call sees only one timestamp's pairs.
            List<Map<String, BigDecimal>> dataCdq = new ArrayList<>();
           // 查询超短期预测
            List<ForecastPowerUltraShortTermHis> ultraList = forecastPowerUltraShortTermHisRepository.findByForecastTime(finalTime);
            // 过滤出对应的实测
            List<PowerStationStatusData> pFilter = psList.stream().filter(p -> p.getTime().getTime() == finalTime).collect(Collectors.toList());
            // 如果超短期数据和实测都有
            if (ultraList != null && ultraList.size() > 0 && pFilter != null && pFilter.size() > 0) {
                // 循环封装 map
                for (ForecastPowerUltraShortTermHis f : ultraList) {
                    Map<String, BigDecimal> map = new HashMap<>();
                    // Every ultra-short-term forecast for this time is paired with the same
                    // measured value, so k forecasts yield k pairs.
                    map.put("sj", pFilter.get(0).getAbleValue());
                    map.put("yc", f.getAbleValue());
                    // 存入list
                    dataCdq.add(map);
                }
            }

            if (dataCdq != null && dataCdq.size() > 0) {
                // 计算超短期单点准确率
                try {
                    // 计算可用容量准确率
                    BigDecimal single = CalculateMethod.calculateC7(dataCdq, cap);
                    count = count.add(single);
                    // n counts only steps whose calculation succeeded, so empty or failed steps do
                    // not lower the average.
                    n++;
                } catch (Exception e) {
                    e.printStackTrace();
                    log.error("计算超短期单点准确率错误");
                }

            }


        }
        if (n > 0) {
            // Averages the per-step results to two decimals, rounding half up: steps giving 90.125
            // and 80 sum to 170.125, average 85.0625, and are stored as 85.06%.
            BigDecimal nBig = new BigDecimal(String.valueOf(n));
            // 保留2位
            BigDecimal accuarcyCdq = count.divide(nBig, 2, BigDecimal.ROUND_HALF_UP);
            accuracyPassRate.setUltraShortTermAccuracy(accuarcyCdq.toString()+"%");
        } else {
            // Reached when no step had both forecasts and measurements, or when every step's
            // calculation threw.
            accuracyPassRate.setUltraShortTermAccuracy("无可用数据计算");
        }

        // 写入数据库
        accuracyPassRateRepository.save(accuracyPassRate);
    }
}

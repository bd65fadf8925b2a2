/*
 * Computes the short-term and ultra-short-term forecast accuracy for one electric field and saves
 * both in one AccuracyPassRate record. generateData first derives three timestamps from the query
 * end time returned by IAccuracyPassRateCalculate.getQueryTimeSh. It reads the look-back counts
 * from system parameters and loads the matching forecast and measured-power rows through the
 * repositories. Each figure ends up as a percentage string from CalculateMethod, the exemption
 * marker "不予考核" or the no-data marker "无可用数据计算". The record is saved at the end even when neither
 * figure could be set.
 */
package com.evravex.ipfcst.calculate.service;

import cn.hutool.core.date.DateUtil;

import com.evravex.ipfcst.common.data.abst.equipmentstatus.AbstractEquipmentStatusData;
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
public class AccuarcyPassRateCalculateServiceE63 implements IAccuracyPassRateCalculate {

    private static final Logger log = LoggerFactory.getLogger(AccuarcyPassRateCalculateServiceE63.class);

    private final PowerStationStatusDataRepository powerStationStatusDataRepository;

    private final ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository;

    private final ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;

    private final SysParameterService sysParameterService;

    private final AccuracyPassRateRepository accuracyPassRateRepository;

    @Autowired
    public AccuarcyPassRateCalculateServiceE63(PowerStationStatusDataRepository powerStationStatusDataRepository, ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository, ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository, SysParameterService sysParameterService, AccuracyPassRateRepository accuracyPassRateRepository) {
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.forecastPowerUltraShortTermHisRepository = forecastPowerUltraShortTermHisRepository;
        this.forecastPowerShortTermHisRepository = forecastPowerShortTermHisRepository;
        this.sysParameterService = sysParameterService;
        this.accuracyPassRateRepository = accuracyPassRateRepository;
    }

    @Override
    public void generateData(ElectricField electricField) {

        // Example: if queryTime[1] is 12:00, endTime is 11:45, the short-term window is 11:30 to
        // 11:45, and the ultra-short-term range runs from 00:00 of that day to 11:45.
        long[] queryTime = IAccuracyPassRateCalculate.getQueryTimeSh();

        // 当前任务运行时间15分钟之前已到的时间点
        long moment15 = 15 * 60 * 1000;
        // 实测的时间点
        long endTime = queryTime[1] - moment15;
        // 短期时间点
        long dqStarTime = endTime - moment15;
        // 超短期开始时间点
        long cdqStartTime = DateUtil.beginOfDay(new Date(endTime)).getTime();

        // The field contributes only its capacity; every query below filters by time and look-back
        // count alone.
        BigDecimal capacity = electricField.getCapacity();
        BigDecimal radio = new BigDecimal("0.03");

        // compare is the threshold that compareRadio builds from the 0.03 ratio, the capacity and
        // scale 2. Values at or below it are treated as too small to judge.
        BigDecimal compare = IAccuracyPassRateCalculate.compareRadio(radio, capacity, 2);

        AccuracyPassRate accuracyPassRate = new AccuracyPassRate();
        // Only endTime is set as the record's time; the two accuracy strings are added below.
        accuracyPassRate.setTime(endTime);
        // 1、短期准确率计算
        // 短期准确率计算，用多久前的数据
        String sysParameter = sysParameterService.getSysParameter("ACCURACY_DQ_HOWLONGAGO", "1");
        // A non-numeric parameter makes parseInt throw NumberFormatException, which leaves
        // generateData before anything is saved.
        int howLongAgoForDq = Integer.parseInt(sysParameter);
        // 获取短期预测数据
        ForecastPowerShortTermHis forecastPowerShortTermHis = forecastPowerShortTermHisRepository.findByForecastTimeAndForecastHowLongAgo(endTime, howLongAgoForDq);
        // 获取15分钟的时间实际功率数据
        List<PowerStationStatusData> pdList = powerStationStatusDataRepository.findByTimeBetween(new Date(dqStarTime), new Date(endTime));
        // The short-term figure needs both a forecast row at endTime and at least one measured row
        // in the window; otherwise it gets the no-data marker.
        if (pdList != null && pdList.size() > 0 && forecastPowerShortTermHis != null) {
            //按时间降序排序
            pdList.sort(Comparator.comparing(AbstractEquipmentStatusData::getTime).reversed());
            //取时间最新的一条数据
            PowerStationStatusData powerStationStatusData = pdList.get(0);
            BigDecimal pAbleValue = powerStationStatusData.getAbleValue();
            // A negative measured value falls through to the no-data marker. The zero tests
            // compare floatValue results, so digits beyond float precision are not considered.
            if (pAbleValue.floatValue() >= ZERO.floatValue()) {
                BigDecimal fAbleValue = forecastPowerShortTermHis.getAbleValue();
                // For a zero forecast, a measured value at or below compare makes the point
                // exempt. Above it, the accuracy is ZERO followed by "%"; for example, a forecast
                // of 0 against a measured value well above the threshold scores zero.
                if (fAbleValue.floatValue() == ZERO.floatValue()) {
                    if (pAbleValue.floatValue() <= compare.floatValue()) {
                        accuracyPassRate.setShortTermAccuracy("不予考核");
                    } else {
                        String accuracy = ZERO.floatValue() + "%";
                        accuracyPassRate.setShortTermAccuracy(accuracy);
                    }
                } else if (pAbleValue.floatValue() == ZERO.floatValue()) {
                    if (fAbleValue.floatValue() <= compare.floatValue()) {
                        accuracyPassRate.setShortTermAccuracy("不予考核");
                    } else {
                        String accuracy = ZERO.floatValue() + "%";
                        accuracyPassRate.setShortTermAccuracy(accuracy);
                    }
                } else {
                    // Only when both values are non-zero does calculateC3 produce the percentage.
                    // If it throws, the error is logged and the record keeps no short-term value.
                    try {
                        String accuracy = CalculateMethod.calculateC3(fAbleValue, pAbleValue).toString() + "%";
                        accuracyPassRate.setShortTermAccuracy(accuracy);
                    } catch (Exception e) {
                        e.printStackTrace();
                        log.error("计算短期准确率错误");
                    }
                }
            } else {
                accuracyPassRate.setShortTermAccuracy("无可用数据计算");
            }
        } else {
            accuracyPassRate.setShortTermAccuracy("无可用数据计算");
        }

        // 2、超短期准确率计算
        String sysParameterCdq = sysParameterService.getSysParameter("ACCURACY_CDQ_HOWLONGAGO", "8");
        int howLongAgoForCdq = Integer.parseInt(sysParameterCdq);
        // The ultra-short-term forecasts use their own look-back count (default 8) and cover the
        // day from midnight, matching the measured rows loaded over the same range.
        List<ForecastPowerUltraShortTermHis> ultraList = forecastPowerUltraShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(cdqStartTime, endTime, howLongAgoForCdq);
        List<PowerStationStatusData> psList = powerStationStatusDataRepository.findByTimeBetween(new Date(cdqStartTime), new Date(endTime));
        List<Map<String, BigDecimal>> data = new ArrayList<>();
        // The loop steps through quarter-hour slots from midnight to endTime inclusive; if endTime
        // is 10:30, that is 43 slots. A slot counts only when a forecast and a measured row carry
        // exactly that millisecond timestamp.
        for (long stepTime = cdqStartTime; stepTime <= endTime; stepTime += moment15) {
            long finalTime = stepTime;
            List<ForecastPowerUltraShortTermHis> ultraFilter = ultraList.stream()
                    .filter(u -> u.getForecastTime().longValue() == finalTime)
                    .collect(Collectors.toList());
            List<PowerStationStatusData> pFilter = psList.stream().filter(p -> p.getTime().getTime() == finalTime).collect(Collectors.toList());
            if (ultraFilter != null && ultraFilter.size() > 0
                    && pFilter != null && pFilter.size() > 0) {
                BigDecimal pAbleValue = pFilter.get(0).getAbleValue();
                BigDecimal uAbleValue = ultraFilter.get(0).getAbleValue();
                // When several rows share a timestamp, only the first of each list is used. A slot
                // is kept if either value exceeds compare, so slots where both are small are left
                // out rather than scored.
                if (pAbleValue.floatValue() > compare.floatValue()
                        || uAbleValue.floatValue() > compare.floatValue()) {
                    Map<String, BigDecimal> map = new HashMap<>();
                    // The measured value goes under "sj" and the forecast under "yc"; these are
                    // the keys calculateC4 receives for each pair.
                    map.put("sj", pFilter.get(0).getAbleValue());
                    map.put("yc", ultraFilter.get(0).getAbleValue());
                    data.add(map);
                }
            }
        }
        // With no kept slots the figure is the no-data marker. If calculateC4 fails, the error is
        // logged and the ultra-short-term value stays unset.
        if (data != null && data.size() > 0) {
            try {
                String accuracyCdq = CalculateMethod.calculateC4(data).toString() + "%";
                accuracyPassRate.setUltraShortTermAccuracy(accuracyCdq);
            } catch (Exception e) {
                e.printStackTrace();
                log.error("计算超短期准确率错误");
            }
        } else {
            accuracyPassRate.setUltraShortTermAccuracy("无可用数据计算");
        }
        // The save happens whether or not both accuracy strings were set.
        accuracyPassRateRepository.save(accuracyPassRate);
    }
}

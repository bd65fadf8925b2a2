/*
 * Builds one AccuracyPassRate record per call for an electric field, stamps it 15 minutes before
 * the upper bound from getQueryTimeSh, and saves it. A threshold derived from the field's capacity
 * drives three results: a short-term pass rate over the last two 15-minute slots, a short-term
 * accuracy from the newest status record against the single forecast at the end time, and an
 * ultra-short-term accuracy and pass rate over every slot since midnight of that day. Forecasts
 * and measured status data are paired by exact millisecond timestamps on a 15-minute grid, put
 * into maps keyed sj, yc and cap, and passed to CalculateMethod. Each result falls back to a text
 * marker when there is no usable data, and a failed calculation leaves its field unset.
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

/**
 * Registered as a Spring service; the four repositories and the parameter service arrive once
 * through the constructor, and the final fields are only read afterwards.
 */
@Service
public class AccuarcyPassRateCalculateServiceE61 implements IAccuracyPassRateCalculate {

    private static final Logger log = LoggerFactory.getLogger(AccuarcyPassRateCalculateServiceE61.class);

    private final PowerStationStatusDataRepository powerStationStatusDataRepository;

    private final ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository;

    private final ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;

    private final SysParameterService sysParameterService;

    private final AccuracyPassRateRepository accuracyPassRateRepository;

    @Autowired
    public AccuarcyPassRateCalculateServiceE61(PowerStationStatusDataRepository powerStationStatusDataRepository, ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository, ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository, SysParameterService sysParameterService, AccuracyPassRateRepository accuracyPassRateRepository) {
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.forecastPowerUltraShortTermHisRepository = forecastPowerUltraShortTermHisRepository;
        this.forecastPowerShortTermHisRepository = forecastPowerShortTermHisRepository;
        this.sysParameterService = sysParameterService;
        this.accuracyPassRateRepository = accuracyPassRateRepository;
    }

    /**
     * 计算并保存准确率与合格率
     */
    @Override
    public void generateData(ElectricField electricField) {
        // Only queryTime[1] is read here, as the upper bound that every time in this method is
        // derived from.
        long[] queryTime = IAccuracyPassRateCalculate.getQueryTimeSh();
        // Fifteen minutes in milliseconds, used both as the step of the slot loops and as the
        // offset for endTime and dqStarTime.
        long moment15 = 900000L;
        // 结束时间
        long endTime = queryTime[1] - moment15;
        // 短期开始时间
        long dqStarTime = endTime - moment15;
        // 超短期 当天零点开始
        long cdqStartTime = DateUtil.beginOfDay(new Date(endTime)).getTime();
        // 3% 的装机容量
        BigDecimal capacity = electricField.getCapacity();
        // Built from a string so the ratio is exactly 0.03; compare becomes the threshold for the
        // pass-rate calls and for the not-assessed and inclusion checks below.
        BigDecimal radio = new BigDecimal("0.03");
        BigDecimal compare = IAccuracyPassRateCalculate.compareRadio(radio, capacity, 2);

        AccuracyPassRate accuracyPassRate = new AccuracyPassRate();
        accuracyPassRate.setTime(endTime);

        // 短期计算数据集合
        String sysParameter = sysParameterService.getSysParameter("ACCURACY_DQ_HOWLONGAGO", "1");
        // A non-numeric parameter value makes parseInt throw outside any try, so generateData
        // exits before anything is saved.
        int HowLongAgoForDq = Integer.parseInt(sysParameter);
        // This single forecast at exactly endTime feeds only the short-term accuracy; the list
        // below feeds the pass rate.
        ForecastPowerShortTermHis forecastPowerShortTermHis = forecastPowerShortTermHisRepository.findByForecastTimeAndForecastHowLongAgo(endTime, HowLongAgoForDq);
        List<PowerStationStatusData> pdList = powerStationStatusDataRepository.findByTimeBetween(new Date(dqStarTime), new Date(endTime));
        List<ForecastPowerShortTermHis> fList = forecastPowerShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(dqStarTime, endTime, HowLongAgoForDq);
        List<Map<String, BigDecimal>> dataDq = new ArrayList<>();
        // Inclusive bounds give exactly two slots, dqStarTime and endTime; with endTime at 10:00
        // they are 09:45 and 10:00.
        for (long stepTime=dqStarTime; stepTime <= endTime; stepTime += moment15){
            long finalTime = stepTime;
            // Matching uses exact millisecond equality, so records off the grid are ignored, and
            // if duplicates exist only the first of each list is used.
            List<ForecastPowerShortTermHis> fFilter = fList.stream().filter(f -> f.getForecastTime() == finalTime).collect(Collectors.toList());
            List<PowerStationStatusData> pFilter = pdList.stream().filter(p -> p.getTime().getTime() == finalTime).collect(Collectors.toList());
            if (fFilter != null && fFilter.size()> 0 && pFilter != null && pFilter.size() >0){
                PowerStationStatusData p = pFilter.get(0);
                float openCapacity = p.getOpenCapacity().floatValue();
                // Slots whose open capacity is zero or below are left out of the pass-rate input;
                // a null open capacity would throw here, outside any try.
                if (openCapacity > ZERO.floatValue()){
                    Map<String, BigDecimal> map = new HashMap<>();
                    map.put("sj", p.getAbleValue());
                    map.put("cap", p.getOpenCapacity());
                    map.put("yc", fFilter.get(0).getAbleValue());
                    dataDq.add(map);
                }
            }
        }
        if (dataDq!= null && dataDq.size() > 0){
            try {
                // If calculateB1 throws, the error is only logged and shortTermPassRate stays
                // unset instead of getting the no-data marker.
                BigDecimal passRateDq = CalculateMethod.calculateB1(dataDq, compare);
                accuracyPassRate.setShortTermPassRate(passRateDq.toString() + "%");
            }catch (Exception e){
                e.printStackTrace();
                log.error("计算短期合格率错误");
            }
        }else {
            accuracyPassRate.setShortTermPassRate("无可用数据计算");
        }

        // 短期准确率
        if (pdList != null && pdList.size() > 0 && forecastPowerShortTermHis != null){
            // Sorting newest first after the loop lets get(0) take the latest status record in the
            // short-term window; the sort reorders pdList in place.
            pdList.sort(Comparator.comparing(AbstractEquipmentStatusData::getTime).reversed());
            PowerStationStatusData powerStationStatusData = pdList.get(0);
            BigDecimal pAbleValue = powerStationStatusData.getAbleValue();
            // A negative measured value yields the no-data marker instead of an accuracy.
            if (pAbleValue.floatValue() >= ZERO.floatValue()){
                BigDecimal fAbleValue = forecastPowerShortTermHis.getAbleValue();
                // When the forecast is zero no ratio is computed: a measured value at or below
                // compare marks the slot not assessed, anything above gives ZERO's float value
                // plus "%". All comparisons go through float, so BigDecimal precision beyond float
                // is lost.
                if (fAbleValue.floatValue() == ZERO.floatValue()){
                    if (pAbleValue.floatValue() <= compare.floatValue()){
                        accuracyPassRate.setShortTermAccuracy("不予考核");
                    } else {
                        String accuracy = ZERO.floatValue() + "%";
                        accuracyPassRate.setShortTermAccuracy(accuracy);
                    }
                } else {
                    // Mirror of the branch above with the roles swapped: a zero measured value is
                    // judged by the forecast against compare.
                    if (pAbleValue.floatValue() == ZERO.floatValue()){
                        if (fAbleValue.floatValue() <= compare.floatValue()){
                            accuracyPassRate.setShortTermAccuracy("不予考核");
                        } else {
                            String accuracy = ZERO.floatValue() + "%";
                            accuracyPassRate.setShortTermAccuracy(accuracy);
                        }
                    } else {
                        try {
                            // Reached only when both values are non-zero and the measured value is
                            // positive; the forecast is passed first and the measured value
                            // second.
                            String accuracy = CalculateMethod.calculateC3(fAbleValue, pAbleValue).toString() + "%";
                            accuracyPassRate.setShortTermAccuracy(accuracy);
                        }catch (Exception e){
                            e.printStackTrace();
                            log.error("计算短期准确率错误");
                        }
                    }
                }
            } else {
                accuracyPassRate.setShortTermAccuracy("无可用数据计算");
            }
        } else {
            accuracyPassRate.setShortTermAccuracy("无可用数据计算");
        }

        // 超短期计算数据
        String sysParameterCdq = sysParameterService.getSysParameter("ACCURACY_CDQ_HOWLONGAGO", "8");
        // Same parsing rule as the short-term parameter, with "8" supplied as the default here.
        int HowLongAgoForCdq = Integer.parseInt(sysParameterCdq);
        List<ForecastPowerUltraShortTermHis> ultraList = forecastPowerUltraShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(cdqStartTime, endTime, HowLongAgoForCdq);
        List<PowerStationStatusData> pList = powerStationStatusDataRepository.findByTimeBetween(new Date(cdqStartTime), new Date(endTime));
        // Only the ultra-short-term pairs go through filterData; the short-term pass rate uses the
        // unfiltered status list.
        List<PowerStationStatusData> psList = IAccuracyPassRateCalculate.filterData(pList);
        List<Map<String, BigDecimal>> data = new ArrayList<>();
        // The grid is anchored at midnight, so with endTime at 10:00 the loop visits 41 slots,
        // 00:00 through 10:00 inclusive.
        for (long stepTime=cdqStartTime; stepTime <= endTime; stepTime += moment15){
            long finalTime = stepTime;
            List<ForecastPowerUltraShortTermHis> ultraFilter = ultraList.stream().filter(u -> u.getForecastTime() == finalTime).collect(Collectors.toList());
            List<PowerStationStatusData> pFilter = psList.stream().filter(p -> p.getTime().getTime() == finalTime).collect(Collectors.toList());
            if (ultraFilter != null && ultraFilter.size() > 0 && pFilter != null && pFilter.size() > 0){
                BigDecimal pAbleValue = pFilter.get(0).getAbleValue();
                BigDecimal uAbleValue = ultraFilter.get(0).getAbleValue();
                // A slot is kept if either the measured or the forecast value exceeds compare;
                // with compare at 3.00, measured 2 and forecast 4 is kept, while measured 2 and
                // forecast 1 is dropped.
                if (pAbleValue.floatValue() > compare.floatValue() || uAbleValue.floatValue() > compare.floatValue()){
                    // Unlike the short-term maps, cap here comes from the forecast record's
                    // capacity, not from the status record's open capacity.
                    Map<String, BigDecimal> map = new HashMap<>();
                    map.put("sj", pFilter.get(0).getAbleValue());
                    map.put("yc", ultraFilter.get(0).getAbleValue());
                    // todo 如果 装机容量为 null，此风险不可以控制
                    map.put("cap", ultraFilter.get(0).getCapacity());
                    data.add(map);
                }
            }
        }
        if (data != null && data.size() > 0) {
            try {
                // Both calculations share one try and the setters run only after both succeed, so
                // if either throws, neither ultra-short-term field is set.
                String accuracyCdq = CalculateMethod.calculateC4(data).toString() + "%";
                String passRateCdq = CalculateMethod.calculateB1(data, compare).toString() + "%";
                accuracyPassRate.setUltraShortTermAccuracy(accuracyCdq);
                accuracyPassRate.setUltraShortTermPassRate(passRateCdq);
            }catch (Exception e){
                e.printStackTrace();
                log.error("计算超短期准确率合格率错误");
            }
        } else {
            accuracyPassRate.setUltraShortTermAccuracy("无可用数据计算");
            accuracyPassRate.setUltraShortTermPassRate("无可用数据计算");
        }

        // The save happens after all three sections, including when a try caught an error, in
        // which case that field is saved unset.
        accuracyPassRateRepository.save(accuracyPassRate);
    }
}

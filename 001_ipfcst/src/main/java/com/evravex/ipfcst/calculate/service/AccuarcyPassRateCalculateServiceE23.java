/*
 * Builds one accuracy and pass-rate record for an electric field over a query window and saves it.
 * Two passes do the work: short-term (dq) and ultra-short-term (cdq). Each pass walks the window
 * in 15-minute slots and pairs the station status sample with the forecast whose forecast time
 * equals the slot to the millisecond. Each pair becomes a map with keys sj, yc and cap. Short-term
 * pairs feed CalculateMethod.calculateC5 and calculateB1, and ultra-short-term pairs feed
 * calculateC1 and calculateB1. Results go onto a single AccuracyPassRate as percentage strings,
 * and it is saved once at the end.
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

@Service
public class AccuarcyPassRateCalculateServiceE23 implements IAccuracyPassRateCalculate {
    private static final Logger log = LoggerFactory.getLogger(AccuarcyPassRateCalculateServiceE23.class);

    private final PowerStationStatusDataRepository powerStationStatusDataRepository;

    private final ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository;

    private final ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;

    private final SysParameterService sysParameterService;

    private final AccuracyPassRateRepository accuracyPassRateRepository;

    @Autowired
    public AccuarcyPassRateCalculateServiceE23(PowerStationStatusDataRepository powerStationStatusDataRepository,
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
        // The window comes from getQueryTimeSh, and the record is stamped with the window's end
        // time.
        long[] queryTime = IAccuracyPassRateCalculate.getQueryTimeSh();//[0]开始时间，[1]结束时间
        long startTime = queryTime[0];
        long endTime = queryTime[1];
        AccuracyPassRate accuracyPassRate = new AccuracyPassRate();
        accuracyPassRate.setTime(endTime);
        BigDecimal cap = electricField.getCapacity();
        // This threshold is passed to calculateB1 in both passes: 75 by default, or 85 when the
        // field type enum's name is E1.
        BigDecimal compare = new BigDecimal("75");
        String eType = electricField.getElectricFieldTypeEnum().name();
        if (eType.equals("E1")) {
            compare = new BigDecimal("85");
        }
        // Status samples are loaded once, and both passes match against the same list.
        List<PowerStationStatusData> psList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
        String sysParameter = sysParameterService.getSysParameter("ACCURACY_DQ_HOWLONGAGO", "1");
        // This parameter selects which forecast horizon's short-term records are loaded,
        // defaulting to "1". A value that is not an integer makes parseInt throw
        // NumberFormatException, which ends the method before anything is saved.
        int howLongAgoForDq = Integer.parseInt(sysParameter);

        //查询日前数据
        List<ForecastPowerShortTermHis> fList = forecastPowerShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, howLongAgoForDq);
        // 有可用数据的list
        List<Map<String, BigDecimal>> dataDq = new ArrayList<>();
        // 15 minutes is 900000 ms.
        long moment15 = 15 * 60 * 1000L;
        // Both ends are inclusive, so a one-hour window yields five slots: start, +15, +30, +45
        // and +60 minutes. Each slot rescans both lists in full.
        for (long stepTime = startTime; stepTime <= endTime; stepTime += moment15) {
            long finalTime = stepTime;
            List<ForecastPowerShortTermHis> fFilter = fList.stream().filter(f ->
                    f.getForecastTime() == finalTime).collect(Collectors.toList());
            List<PowerStationStatusData> pFilter = psList.stream().filter(p ->
                    p.getTime().getTime() == finalTime).collect(Collectors.toList());
            // A slot is skipped unless both lists have a record at exactly that millisecond. When
            // several records match, only the first of each is used.
            if (fFilter != null && fFilter.size() > 0 && pFilter != null && pFilter.size() > 0) {
                PowerStationStatusData p = pFilter.get(0);
                float openCapacity = p.getOpenCapacity().floatValue();
                // Only slots whose open capacity is above ZERO enter the short-term set. The cap
                // entry is the sample's open capacity, not the field capacity.
                if (openCapacity > IAccuracyPassRateCalculate.ZERO.floatValue()) {
                    Map<String, BigDecimal> map = new HashMap<>();
                    map.put("sj", p.getAbleValue());
                    map.put("cap", p.getOpenCapacity());
                    map.put("yc", fFilter.get(0).getAbleValue());
                    dataDq.add(map);
                }
            }
        }
        if (dataDq != null && dataDq.size() > 0) {
            try {
                // If either calculation throws, the exception is logged and both short-term fields
                // stay unset, but the record is still saved below.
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
            accuracyPassRate.setShortTermPassRate("无可用数据计算");
        }
        String sysParameterCdq = sysParameterService.getSysParameter("ACCURACY_CDQ_HOWLONGAGO", "16");
        // The ultra-short-term horizon defaults to "16" and has the same parseInt failure
        // behaviour as the short-term one.
        int howLongAgoForCdq = Integer.parseInt(sysParameterCdq);
        List<ForecastPowerUltraShortTermHis> uList = forecastPowerUltraShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, howLongAgoForCdq);
        List<Map<String, BigDecimal>> dataCdq = new ArrayList<>();
        for (long stepTime = startTime; stepTime <= endTime; stepTime += moment15) {
            long finalTime = stepTime;
            List<ForecastPowerUltraShortTermHis> fFilter = uList.stream().filter(f ->
                    f.getForecastTime() == finalTime).collect(Collectors.toList());
            List<PowerStationStatusData> pFilter = psList.stream().filter(p ->
                    p.getTime().getTime() == finalTime).collect(Collectors.toList());
            // There is no open-capacity check in this pass. Here cap comes from the matched
            // forecast record.
            if (fFilter != null && fFilter.size() > 0 && pFilter != null && pFilter.size() > 0) {
                Map<String, BigDecimal> map = new HashMap<>();
                map.put("sj", pFilter.get(0).getAbleValue());
                map.put("yc", fFilter.get(0).getAbleValue());
                map.put("cap", fFilter.get(0).getCapacity());
                dataCdq.add(map);
            }
        }
        if (dataCdq != null && dataCdq.size() > 0) {
            try {
                // calculateC1 also receives the field's capacity cap, alongside the per-point cap
                // entries.
                BigDecimal accuarcyCdq = CalculateMethod.calculateC1(dataCdq, cap);
                BigDecimal passRateCdq = CalculateMethod.calculateB1(dataCdq, compare);
                accuracyPassRate.setUltraShortTermAccuracy(accuarcyCdq.toString() + "%");
                accuracyPassRate.setUltraShortTermPassRate(passRateCdq.toString() + "%");
            } catch (Exception e) {
                e.printStackTrace();
                log.error("计算超短期准确率合格错误");
            }
        } else {
            //无可用数据计算
            accuracyPassRate.setUltraShortTermAccuracy("无可用数据计算");
            accuracyPassRate.setUltraShortTermPassRate("无可用数据计算");
        }
        // The record is saved once, whether the calculations succeeded, threw or had no data.
        accuracyPassRateRepository.save(accuracyPassRate);
    }
}

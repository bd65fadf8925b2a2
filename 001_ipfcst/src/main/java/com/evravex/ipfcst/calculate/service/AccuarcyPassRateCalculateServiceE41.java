/*
 * Computes short-term and ultra-short-term accuracy from each point's own open capacity instead of
 * the field's installed capacity. Filtered station status rows are fetched once for the window.
 * Each forecast history, selected by its lead setting, is paired with them at exact 15-minute
 * instants, and points whose open capacity fails a check against ZERO are dropped. Every kept
 * point carries the reading, the open capacity under "cap" and the forecast into calculateC5. The
 * two results, or marker text when no points remain, are written to one record that is saved once.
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
 * e41计算，按开机容量计算准确率
 */
@Service
public class AccuarcyPassRateCalculateServiceE41 implements IAccuracyPassRateCalculate {
    private static final Logger log = LoggerFactory.getLogger(AccuarcyPassRateCalculateServiceE41.class);
    private final PowerStationStatusDataRepository powerStationStatusDataRepository;
    private final ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository;
    private final ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;
    private final SysParameterService sysParameterService;
    private final AccuracyPassRateRepository accuracyPassRateRepository;

    /**
     * The constructor injects the same five collaborators as the E36 and E37 services, held in
     * final fields.
     */
    @Autowired
    public AccuarcyPassRateCalculateServiceE41(PowerStationStatusDataRepository powerStationStatusDataRepository,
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
        // The start and end come from the shared interface helper in epoch milliseconds. The
        // field's installed capacity is never read in this service.
        long[] queryTime = IAccuracyPassRateCalculate.getQueryTimeSh();
        long startTime = queryTime[0];
        long endTime = queryTime[1];
        //设置基础数据
        AccuracyPassRate accuracyPassRate = new AccuracyPassRate();
        accuracyPassRate.setTime(endTime);
        //获得实点可用功率
        List<PowerStationStatusData> pList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
        // The filtered rows are shared by both loops; their open capacity is read for each point.
        List<PowerStationStatusData> psList = IAccuracyPassRateCalculate.filterData(pList);
        //获取短期准确率
        String sysParameter = sysParameterService.getSysParameter("ACCURACY_DQ_HOWLONGAGO", "1");
        // A non-numeric setting throws from parseInt before any record is saved.
        int howLongAgoForDq = Integer.parseInt(sysParameter);
        List<ForecastPowerShortTermHis> fList = forecastPowerShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, howLongAgoForDq);
        List<Map<String, BigDecimal>> dataDq = new ArrayList<>();
        long moment15 = 15 * 60 * 1000;
        // The loop includes the end instant, so a one-hour window that starts on the grid checks 5
        // instants.
        for (long i = startTime; i <= endTime; i += moment15) {
            long finalTime = i;
            List<ForecastPowerShortTermHis> fFilter = fList.stream().filter(f -> f.getForecastTime() == finalTime).collect(Collectors.toList());
            List<PowerStationStatusData> pFilter = psList.stream().filter(p -> p.getTime().getTime() == finalTime).collect(Collectors.toList());
            if (fFilter != null && fFilter.size() > 0 && pFilter != null && pFilter.size() > 0) {
                PowerStationStatusData p = pFilter.get(0);
                // The open capacity is converted to float for the comparison, while the map below
                // stores the original BigDecimal.
                float openCapacity = p.getOpenCapacity().floatValue();
                // A short-term point is kept only when its open capacity is strictly greater than
                // ZERO, so zero and negative values are both dropped.
                if (openCapacity > ZERO.floatValue()) {
                    Map<String, BigDecimal> map = new HashMap<>();
                    map.put("sj", p.getAbleValue());
                    // Each point carries its own capacity under "cap", which is why calculateC5
                    // takes no separate capacity argument.
                    map.put("cap", p.getOpenCapacity());
                    map.put("yc", fFilter.get(0).getAbleValue());
                    dataDq.add(map);
                }
            }
        }
        // If every instant was dropped by matching or by the capacity check, the marker text is
        // stored instead of a percentage.
        if (dataDq != null && dataDq.size() > 0) {
            try {
                // The result is appended with "%", so 95.2 becomes "95.2%".
                BigDecimal accuarcyDq = CalculateMethod.calculateC5(dataDq);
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
        // Ultra-short-term history uses its own lead setting but the same window and grid.
        List<ForecastPowerUltraShortTermHis> uList = forecastPowerUltraShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, howLongAgoForCdq);
        List<Map<String, BigDecimal>> dataCdq = new ArrayList<>();
        for (long i = startTime; i <= endTime; i += moment15) {
            long finalTime = i;
            List<ForecastPowerUltraShortTermHis> fFilter = uList.stream().filter(f -> f.getForecastTime() == finalTime).collect(Collectors.toList());
            List<PowerStationStatusData> pFilter = psList.stream().filter(p -> p.getTime().getTime() == finalTime).collect(Collectors.toList());
            if (fFilter != null && fFilter.size() > 0 && pFilter != null && pFilter.size() > 0) {
                PowerStationStatusData p = pFilter.get(0);
                BigDecimal openCapacity = p.getOpenCapacity();
                // This check only excludes a value equal to ZERO, so unlike the short-term check,
                // a negative open capacity is kept here.
                if (openCapacity.floatValue() != ZERO.floatValue()) {
                    Map<String, BigDecimal> map = new HashMap<>();
                    map.put("sj", p.getAbleValue());
                    map.put("cap", p.getOpenCapacity());
                    map.put("yc", fFilter.get(0).getAbleValue());
                    dataCdq.add(map);
                }
            }
        }
        // As in the short-term part, an empty list yields the marker text and an exception leaves
        // the field unset.
        if (dataCdq != null && dataCdq.size() > 0) {
            try {
                BigDecimal accuarcyCdq = CalculateMethod.calculateC5(dataCdq);
                accuracyPassRate.setUltraShortTermAccuracy(accuarcyCdq.toString() + "%");
            } catch (Exception e) {
                e.printStackTrace();
                log.error("计算超短期准确率错误");
            }
        } else {
            accuracyPassRate.setUltraShortTermAccuracy("无可用数据计算");
        }
        // The record is saved once, after both accuracies have been attempted.
        accuracyPassRateRepository.save(accuracyPassRate);
    }
}

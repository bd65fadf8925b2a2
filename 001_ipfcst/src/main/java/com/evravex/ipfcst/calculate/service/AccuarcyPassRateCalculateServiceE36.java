/*
 * Computes a short-term and an ultra-short-term forecast accuracy for one field and saves both on
 * one AccuracyPassRate record stamped with the window end. Filtered station status rows are loaded
 * once for the window. Two forecast histories, each selected by a lead setting read from system
 * parameters, are then paired with them on a 15-minute grid. For each kind, the non-empty pairing
 * goes to CalculateMethod. The choice between calculateC2 and calculateC1 depends on whether the
 * field type name is "E1". The two kinds are built in sequence into the same record, which is
 * saved at the end.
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
 * e36 准确率计算
 */
@Service
public class AccuarcyPassRateCalculateServiceE36 implements IAccuracyPassRateCalculate {

    private static final Logger log = LoggerFactory.getLogger(AccuarcyPassRateCalculateServiceE36.class);
    /**
     * Only one station-status query is made per call, and its filtered result is reused by both
     * the short-term and the ultra-short-term pairing.
     */
    private final PowerStationStatusDataRepository powerStationStatusDataRepository;
    private final ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository;
    private final ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;
    private final SysParameterService sysParameterService;
    private final AccuracyPassRateRepository accuracyPassRateRepository;

    /**
     * Constructor injection fills the five final repository and service fields, so none can be
     * reassigned after the bean is built.
     */
    @Autowired
    public AccuarcyPassRateCalculateServiceE36(PowerStationStatusDataRepository powerStationStatusDataRepository,
                                               ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository,
                                               ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository,
                                               SysParameterService sysParameterService,
                                               AccuracyPassRateRepository accuracyPassRateRepository){

        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.forecastPowerUltraShortTermHisRepository = forecastPowerUltraShortTermHisRepository;
        this.forecastPowerShortTermHisRepository = forecastPowerShortTermHisRepository;
        this.sysParameterService = sysParameterService;
        this.accuracyPassRateRepository = accuracyPassRateRepository;
    }

    @Override
    public void generateData(ElectricField electricField) {
        // Element 0 is the window start and element 1 is its end, both in epoch milliseconds,
        // because they are compared with Date.getTime() below.
        long[] queryTime = IAccuracyPassRateCalculate.getQueryTimeSh();
        long startTime = queryTime[0];
        long endTime = queryTime[1];
        // 15 * 60 * 1000 = 900000 ms, which is evaluated in int and fits before widening to long.
        long moment15 = 15*60*1000;
        //获得装机容量
        BigDecimal cap = electricField.getCapacity();
        //设置基础数据
        AccuracyPassRate accuracyPassRate = new AccuracyPassRate();
        accuracyPassRate.setTime(endTime);
        //判断电场 影响准确率计算公式
        String eType = electricField.getElectricFieldTypeEnum().name();
        //获得实点可用功率
        List<PowerStationStatusData> pList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
        List<PowerStationStatusData> psList = IAccuracyPassRateCalculate.filterData(pList);
        //获取短期准确率
        String sysParameter = sysParameterService.getSysParameter("ACCURACY_DQ_HOWLONGAGO", "1");
        // A non-numeric parameter makes Integer.parseInt throw NumberFormatException outside any
        // try, so the method exits before anything is saved.
        int howLongAgoForDq = Integer.parseInt(sysParameter);
        List<ForecastPowerShortTermHis> fList = forecastPowerShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, howLongAgoForDq);
        List<Map<String, BigDecimal>> dataDq = new ArrayList<>();
        // The loop includes endTime, so a one-hour window that starts on the grid visits 5
        // instants: 00:00, 00:15, 00:30, 00:45 and 01:00. Each step rescans both whole lists.
        for (long i = startTime; i <= endTime; i+=moment15) {
            long finalTime = i;
            List<ForecastPowerShortTermHis> fFilter = fList.stream().filter(f -> f.getForecastTime() == finalTime).collect(Collectors.toList());
            // Pairing needs exact millisecond equality, so a reading stamped even one millisecond
            // off the grid is never used.
            List<PowerStationStatusData> pFilter = psList.stream().filter(p -> p.getTime().getTime() == finalTime).collect(Collectors.toList());
            // A point is kept only when both a forecast and a reading exist at that instant; when
            // there are duplicates, only the first of each is used.
            if (fFilter != null && fFilter.size() > 0 && pFilter != null && pFilter.size() > 0) {
                Map<String, BigDecimal> map = new HashMap<>();
                // In this service the measured side of each pair comes from getAbleValue.
                map.put("sj", pFilter.get(0).getAbleValue());
                map.put("yc", fFilter.get(0).getAbleValue());
                dataDq.add(map);
            }
        }
        if (dataDq != null && dataDq.size() > 0) {
            try{
                BigDecimal accuarcyDq;
                if(eType.equals("E1")){
                    // The "E1" branch and the calculateC1 branch both receive the field's
                    // installed capacity together with the paired points.
                    accuarcyDq = CalculateMethod.calculateC2(dataDq, cap);
                }else {
                    accuarcyDq = CalculateMethod.calculateC1(dataDq, cap);
                }
                // The result's plain toString gets a percent sign appended, so 92.50 is stored as
                // "92.50%".
                accuracyPassRate.setShortTermAccuracy(accuarcyDq.toString() + "%");
            }catch (Exception e){
                e.printStackTrace();
                log.error("计算短期准确率错误");
            }
        } else {
            // With no paired points, the calculator is skipped and fixed marker text is stored
            // instead of a percentage.
            accuracyPassRate.setShortTermAccuracy("无可用数据计算");
        }
        //获取超短期准确率
        String sysParameterCdq = sysParameterService.getSysParameter("ACCURACY_CDQ_HOWLONGAGO", "16");
        int howLongAgoForCdq = Integer.parseInt(sysParameterCdq);
        List<ForecastPowerUltraShortTermHis> uList = forecastPowerUltraShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, howLongAgoForCdq);
        List<Map<String, BigDecimal>> dataCdq = new ArrayList<>();
        for (long i = startTime; i <= endTime; i+=moment15) {
            long finalTime = i;
            List<ForecastPowerUltraShortTermHis> fFilter = uList.stream().filter(f -> f.getForecastTime() == finalTime).collect(Collectors.toList());
            List<PowerStationStatusData> pFilter = psList.stream().filter(p -> p.getTime().getTime() == finalTime).collect(Collectors.toList());
            if (fFilter != null && fFilter.size() > 0 && pFilter != null && pFilter.size() > 0) {
                Map<String, BigDecimal> map = new HashMap<>();
                map.put("sj", pFilter.get(0).getAbleValue());
                map.put("yc", fFilter.get(0).getAbleValue());
                dataCdq.add(map);
            }
        }
        // The "E1" choice and the error handling here mirror the short-term part and only affect
        // the ultra-short-term field.
        if (dataCdq != null && dataCdq.size() > 0) {
            try{
                BigDecimal accuarcyCdq;
                if(eType.equals("E1")){
                    accuarcyCdq = CalculateMethod.calculateC2(dataCdq, cap);
                }else {
                    accuarcyCdq = CalculateMethod.calculateC1(dataCdq, cap);
                }
                accuracyPassRate.setUltraShortTermAccuracy(accuarcyCdq.toString() + "%");
            }catch (Exception e){
                e.printStackTrace();
                log.error("计算超短期准确率错误");
            }
        } else {
            accuracyPassRate.setUltraShortTermAccuracy("无可用数据计算");
        }
        // Exactly one record is saved per call, whether each accuracy field holds a percentage,
        // the marker text or nothing.
        accuracyPassRateRepository.save(accuracyPassRate);
    }

}

/*
 * Computes short-term and ultra-short-term accuracy and pass rate for the getQueryTimeSh window
 * and saves both in one AccuracyPassRate. Measured rows are loaded once and shared by both passes.
 * Each forecast kind is loaded once with its own lead: ACCURACY_DQ_HOWLONGAGO, default 1, and
 * ACCURACY_CDQ_HOWLONGAGO, default 16. Both passes walk the window in 15-minute slots and pair the
 * first forecast and first measurement at the exact same time into sj/yc/cap maps. Short-term
 * results come from calculateC5 and calculateB1, and ultra-short-term results from calculateC1 and
 * calculateB1, with one shared threshold.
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
 * 短期及超短期准确率合格率计算实现
 */
@Service
public class AccuarcyPassRateCalculateServiceE22 implements IAccuracyPassRateCalculate {
    private static final Logger log = LoggerFactory.getLogger(AccuarcyPassRateCalculateServiceE22.class);

    private final PowerStationStatusDataRepository powerStationStatusDataRepository;
    private final ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;
    private final SysParameterService sysParameterService;
    private final AccuracyPassRateRepository accuracyPassRateRepository;
    private final ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository;

    @Autowired
    public AccuarcyPassRateCalculateServiceE22(PowerStationStatusDataRepository powerStationStatusDataRepository, ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository, SysParameterService sysParameterService, AccuracyPassRateRepository accuracyPassRateRepository, ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository) {
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.forecastPowerShortTermHisRepository = forecastPowerShortTermHisRepository;
        this.sysParameterService = sysParameterService;
        this.accuracyPassRateRepository = accuracyPassRateRepository;
        this.forecastPowerUltraShortTermHisRepository = forecastPowerUltraShortTermHisRepository;
    }

    /**
     * 产生并入库相关数据
     *
     * @param electricField 电场基础数据
     */
    @Override
    public void generateData(ElectricField electricField) {
        long[] queryTime = IAccuracyPassRateCalculate.getQueryTimeSh();
        long startTime = queryTime[0];
        long endTime = queryTime[1];
        AccuracyPassRate accuracyPassRate = new AccuracyPassRate();
        // Field capacity, used only by calculateC1 in the ultra-short-term pass.
        BigDecimal cap = electricField.getCapacity();
        // The record is stamped with the window end.
        accuracyPassRate.setTime(endTime);

        //合格率判定阈值
        BigDecimal compare = new BigDecimal("75");

        // The threshold chosen here, 85 for E1 and otherwise 75, is shared by both calculateB1
        // calls.
        String eType = electricField.getElectricFieldTypeEnum().name();
        if (eType.equals("E1")) {
            compare = new BigDecimal("85");
        }

        //获取全部数据**************************************************************

        //实际
        List<PowerStationStatusData> psList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));

        //短期    短期提前时间
        String sysParameter = sysParameterService.getSysParameter("ACCURACY_DQ_HOWLONGAGO", "1");
        // A non-integer parameter makes parseInt throw outside any try, ending the run before the
        // save.
        int howLongAgoForDq = Integer.parseInt(sysParameter);
        List<ForecastPowerShortTermHis> fList = forecastPowerShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, howLongAgoForDq);

        //--------------------------执行短期计算--------------------------------
        List<Map<String, BigDecimal>> dataDq = new ArrayList<>();
        // 900000 ms step, reused by the ultra-short-term loop; both loops include the window end.
        long moment15 = 15 * 60 * 1000;
        for (long stepTime = startTime; stepTime <= endTime; stepTime += moment15) {
            long finalTime = stepTime;
            List<ForecastPowerShortTermHis> fFilter = fList.stream().filter(f -> f.getForecastTime() == finalTime).collect(Collectors.toList());
            List<PowerStationStatusData> pFilter = psList.stream().filter(p -> p.getTime().getTime() == finalTime).collect(Collectors.toList());
            if (fFilter != null && fFilter.size() > 0 && pFilter != null && pFilter.size() > 0) {
                PowerStationStatusData p = pFilter.get(0);
                float openCapacity = p.getOpenCapacity().floatValue();
                // Short-term slots need open capacity above ZERO, while the ultra-short-term loop
                // below applies no such filter.
                if (openCapacity > ZERO.floatValue()) {//开机容量大于0
                    Map<String, BigDecimal> map = new HashMap<>();
                    map.put("sj", p.getAbleValue());
                    // Here cap is the measured open capacity, whereas the ultra-short-term maps
                    // take cap from the forecast row.
                    map.put("cap", p.getOpenCapacity());
                    map.put("yc", fFilter.get(0).getAbleValue());
                    dataDq.add(map);
                }
            }
        }
        if (dataDq != null && dataDq.size() > 0) {
            // If either call throws, both short-term fields stay unset; the error is logged and
            // the method continues to the ultra-short-term pass.
            try {
                //c-5
                BigDecimal accuarcyDq = CalculateMethod.calculateC5(dataDq);
                //b-1
                BigDecimal passRateDq = CalculateMethod.calculateB1(dataDq, compare);
                accuracyPassRate.setShortTermAccuracy(accuarcyDq.toString() + "%");
                accuracyPassRate.setShortTermPassRate(passRateDq.toString() + "%");
            } catch (Exception e) {
                e.printStackTrace();
                log.error("\u8ba1\u7b97\u77ed\u671f\u51c6\u786e\u7387\u5408\u683c\u7387\u9519\u8bef");
            }
        } else {
            accuracyPassRate.setShortTermAccuracy("\u65e0\u53ef\u7528\u6570\u636e\u8ba1\u7b97");
            accuracyPassRate.setShortTermPassRate("\u65e0\u53ef\u7528\u6570\u636e\u8ba1\u7b97");
        }

        //-------------超短期计算--------------------
        //超短期    超短期提前时间
        String sysParameterCdq = sysParameterService.getSysParameter("ACCURACY_CDQ_HOWLONGAGO", "16");
        // A non-integer value throws here, after the short-term results are computed but before
        // the save, so nothing from this run is stored.
        int howLongAgoForCdq = Integer.parseInt(sysParameterCdq);
        // psList from the first query is reused below, so both passes compare against the same
        // measurements.
        List<ForecastPowerUltraShortTermHis> uList = forecastPowerUltraShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, howLongAgoForCdq);

        List<Map<String, BigDecimal>> dataCdq = new ArrayList<>();
        for (long stepTime = startTime; stepTime <= endTime; stepTime += moment15) {
            long finalTime = stepTime;
            List<ForecastPowerUltraShortTermHis> fFilter = uList.stream().filter(f -> f.getForecastTime() == finalTime).collect(Collectors.toList());
            // Same exact-millisecond pairing as the short-term loop; only the first match on each
            // side is used.
            List<PowerStationStatusData> pFilter = psList.stream().filter(p -> p.getTime().getTime() == finalTime).collect(Collectors.toList());
            if (fFilter != null && fFilter.size() > 0 && pFilter != null && pFilter.size() > 0) {
                Map<String, BigDecimal> map = new HashMap<>();
                map.put("sj", pFilter.get(0).getAbleValue());
                map.put("yc", fFilter.get(0).getAbleValue());
                // Capacity taken from the forecast row rather than from the measurement.
                map.put("cap", fFilter.get(0).getCapacity());
                dataCdq.add(map);
            }
        }
        if (dataCdq != null && dataCdq.size() > 0) {
            try {
                // calculateC1 gets both the slot maps and the field capacity; a failure here or in
                // calculateB1 leaves both ultra-short-term fields unset while the short-term
                // results remain.
                BigDecimal accuarcyCdq = CalculateMethod.calculateC1(dataCdq, cap);
                //b-1
                BigDecimal passRateCdq = CalculateMethod.calculateB1(dataCdq, compare);
                accuracyPassRate.setUltraShortTermAccuracy(accuarcyCdq.toString() + "%");
                accuracyPassRate.setUltraShortTermPassRate(passRateCdq.toString() + "%");
            } catch (Exception e) {
                e.printStackTrace();
                log.error("\u8ba1\u7b97\u8d85\u77ed\u671f\u51c6\u786e\u7387\u5408\u683c\u9519\u8bef");
            }
        } else {
            // Both the accuracy and the pass rate get the no-data text here.
            accuracyPassRate.setUltraShortTermAccuracy("\u65e0\u53ef\u7528\u6570\u636e\u8ba1\u7b97");
            accuracyPassRate.setUltraShortTermPassRate("\u65e0\u53ef\u7528\u6570\u636e\u8ba1\u7b97");
        }

        // The only save covers both passes and runs even after a caught calculation error, so a
        // record may hold results for one pass only.
        accuracyPassRateRepository.save(accuracyPassRate);
    }
}

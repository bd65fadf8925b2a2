/*
 * Computes a station's short-term and ultra-short-term forecast accuracy and pass rate over the
 * window returned by IAccuracyPassRateCalculate.getQueryTimeSh, and stores the results as
 * AccuracyPassRate records. generateData loads the filtered station status data once. For each
 * forecast source it then walks the window in 15-minute steps, pairing the first station record
 * with the first forecast found at each exact instant. The pairs go to CalculateMethod.calculateC2
 * and calculateB1, and both results are saved as percentage strings on one record. When the
 * injected correction bean reports the type "real", a second pass repeats the short-term
 * calculation on integration forecasts and saves a separate record.
 */
package com.evravex.ipfcst.calculate.service;

import com.evravex.ipfcst.common.core.integration.correct.dq.IForePowerShortTermCorrect;
import com.evravex.ipfcst.common.data.entity.AccuracyPassRate;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.entity.integration.InForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.repository.AccuracyPassRateRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermHisRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerUltraShortTermHisRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.console.service.SysParameterService;
import com.evravex.ipfcst.fileupload.integration.service.InForecastPowerShortTermHisService;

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
public class AccuarcyPassRateCalculateServiceE14 implements IAccuracyPassRateCalculate {

    private static final Logger log = LoggerFactory.getLogger(AccuarcyPassRateCalculateServiceE14.class);

    private final PowerStationStatusDataRepository powerStationStatusDataRepository;

    private final ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository;

    private final ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;

    private final SysParameterService sysParameterService;

    private final AccuracyPassRateRepository accuracyPassRateRepository;

    private final InForecastPowerShortTermHisService inForecastPowerShortTermHisService;

    /**
     * Used only through beanType(); its value decides whether the integration-forecast pass at the
     * end of generateData runs.
     */
    private final IForePowerShortTermCorrect inForePowerShortTermCorrect;

    @Autowired
    public AccuarcyPassRateCalculateServiceE14(PowerStationStatusDataRepository powerStationStatusDataRepository, ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository, ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository, SysParameterService sysParameterService, AccuracyPassRateRepository accuracyPassRateRepository, InForecastPowerShortTermHisService inForecastPowerShortTermHisService, IForePowerShortTermCorrect inForePowerShortTermCorrect) {
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.forecastPowerUltraShortTermHisRepository = forecastPowerUltraShortTermHisRepository;
        this.forecastPowerShortTermHisRepository = forecastPowerShortTermHisRepository;
        this.sysParameterService = sysParameterService;
        this.accuracyPassRateRepository = accuracyPassRateRepository;
        this.inForecastPowerShortTermHisService = inForecastPowerShortTermHisService;
        this.inForePowerShortTermCorrect = inForePowerShortTermCorrect;
    }


    @Override
    public void generateData(ElectricField electricField) {
        long[] queryTime = IAccuracyPassRateCalculate.getQueryTimeSh();
        long startTime = queryTime[0];
        long endTime = queryTime[1];
        BigDecimal cap = electricField.getCapacity();
        // Threshold passed to calculateB1 for the short-term pass rate, the ultra-short-term pass
        // rate and the integration pass rate alike.
        BigDecimal compare = new BigDecimal("80");
        AccuracyPassRate accuracyPassRate = new AccuracyPassRate();
        // The record is stamped with the window's end, not its start.
        accuracyPassRate.setTime(endTime);
        List<PowerStationStatusData> pList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
        // Actual values come from filterData's result, not the raw query list, and this same
        // filtered list is reused by every later pass.
        List<PowerStationStatusData> psList = IAccuracyPassRateCalculate.filterData(pList);
        //计算短期准确率合格率
        String sysParameter = sysParameterService.getSysParameter("ACCURACY_DQ_HOWLONGAGO", "1");
        // parseInt runs outside any try block, so a non-numeric parameter value throws
        // NumberFormatException and ends generateData before anything is saved.
        int howLongAgoForDq = Integer.parseInt(sysParameter);
        // Only rows whose forecastHowLongAgo equals howLongAgoForDq are loaded, with "1" passed as
        // the fallback argument for the parameter.
        List<ForecastPowerShortTermHis> fList = forecastPowerShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, howLongAgoForDq);
        List<Map<String, BigDecimal>> dataDq = new ArrayList<>();
        // Fifteen minutes in milliseconds (900000). The loop visits startTime, startTime + 900000
        // and so on, up to and including endTime; a window of exactly 24 hours gives 97 instants.
        long moment15 = 15 * 60 * 1000;
        for (long i = startTime; i <= endTime; i += moment15) {
            final long finalI = i;
            // Matching is by exact millisecond equality, so a forecast or status record whose time
            // is off the 15-minute grid counted from startTime is never paired. Each instant
            // rescans both full lists.
            List<ForecastPowerShortTermHis> f = fList.stream().filter(a -> a.getForecastTime().longValue() == finalI).collect(Collectors.toList());
            List<PowerStationStatusData> p = psList.stream().filter(a -> a.getTime().getTime() == finalI).collect(Collectors.toList());
            // An instant contributes a pair only when both sides exist. When several records share
            // an instant, only the first of each list is used and the rest are ignored.
            if (f != null && f.size() > 0 && p != null && p.size() > 0) {
                Map<String, BigDecimal> map = new HashMap<>();
                // Key sj carries the station record's able value and key yc the forecast's able
                // value; cap repeats the field capacity in every map.
                map.put("sj", p.get(0).getAbleValue());
                map.put("yc", f.get(0).getAbleValue());
                map.put("cap", cap);
                dataDq.add(map);
            }
        }
        // An empty dataDq means no instant in the window had both a forecast and an actual value.
        if (dataDq != null && dataDq.size() > 0) {
            try {
                // calculateC2 receives the pairs and the capacity, and calculateB1 receives the
                // pairs and the threshold 80. Each result is stored as its plain decimal string
                // with "%" appended.
                BigDecimal accuarcyDq = CalculateMethod.calculateC2(dataDq, cap);
                BigDecimal passRateDq = CalculateMethod.calculateB1(dataDq, compare);
                accuracyPassRate.setShortTermAccuracy(accuarcyDq.toString() + "%");
                accuracyPassRate.setShortTermPassRate(passRateDq.toString() + "%");
            } catch (Exception e) {
                e.printStackTrace();
                log.error("计算短期准确率错误");
            }
        } else {
            accuracyPassRate.setShortTermAccuracy("无可用数据计算");
        }

        //计算超短期准确率合格率
        String sysParameterCdq = sysParameterService.getSysParameter("ACCURACY_CDQ_HOWLONGAGO", "16");
        // Parsed the same way as above, with "16" as the fallback argument; a bad value aborts the
        // method before the main record is saved.
        int howLongAgoForCdq = Integer.parseInt(sysParameterCdq);
        // Ultra-short-term forecasts are filtered by their own horizon parameter but paired
        // against the same filtered actual values on the same 15-minute grid.
        List<ForecastPowerUltraShortTermHis> uList = forecastPowerUltraShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, howLongAgoForCdq);
        List<Map<String, BigDecimal>> dataCdq = new ArrayList<>();
        for (long i = startTime; i <= endTime; i += moment15) {
            final long finalI = i;
            List<ForecastPowerUltraShortTermHis> f = uList.stream().filter(a -> a.getForecastTime().longValue() == finalI).collect(Collectors.toList());
            List<PowerStationStatusData> p = psList.stream().filter(a -> a.getTime().getTime() == finalI).collect(Collectors.toList());
            if (f != null && f.size() > 0 && p != null && p.size() > 0) {
                Map<String, BigDecimal> map = new HashMap<>();
                map.put("sj", p.get(0).getAbleValue());
                map.put("yc", f.get(0).getAbleValue());
                map.put("cap", cap);
                dataCdq.add(map);
            }
        }
        if (dataCdq != null && dataCdq.size() > 0) {
            try {
                BigDecimal accuarcyCdq = CalculateMethod.calculateC2(dataCdq, cap);
                // Same two calculations and the same threshold as the short-term pass, so both
                // horizons are scored alike.
                BigDecimal passRateCdq = CalculateMethod.calculateB1(dataCdq, compare);
                accuracyPassRate.setUltraShortTermAccuracy(accuarcyCdq.toString() + "%");
                accuracyPassRate.setUltraShortTermPassRate(passRateCdq.toString() + "%");
            } catch (Exception e) {
                e.printStackTrace();
                log.error("计算超短期准确率错误");
            }
        } else {
            accuracyPassRate.setUltraShortTermAccuracy("无可用数据计算");
            // In this branch, both ultra-short-term fields receive the no-data text.
            accuracyPassRate.setUltraShortTermPassRate("无可用数据计算");
        }


        // The main record is saved before the integration pass starts, so an exception thrown
        // later in that pass does not prevent this save.
        accuracyPassRateRepository.save(accuracyPassRate);

        //计算DQ协议准确率以及合格率
        if (inForePowerShortTermCorrect.beanType().equals("real")) {
            List<Map<String, BigDecimal>> idataDq = new ArrayList<>();
            // Reuses the short-term horizon value and the already filtered actual values; only the
            // forecast source differs.
            List<InForecastPowerShortTermHis> ifList = inForecastPowerShortTermHisService.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, howLongAgoForDq);
            for (long i = startTime; i <= endTime; i += moment15) {
                final long finalI = i;
                List<InForecastPowerShortTermHis> f = ifList.stream().filter(a -> a.getForecastTime().longValue() == finalI).collect(Collectors.toList());
                List<PowerStationStatusData> p = psList.stream().filter(a -> a.getTime().getTime() == finalI).collect(Collectors.toList());
                if (f != null && f.size() > 0 && p != null && p.size() > 0) {
                    Map<String, BigDecimal> map = new HashMap<>();
                    map.put("sj", p.get(0).getAbleValue());
                    // Integration rows supply their forecast through getFpValue rather than
                    // getAbleValue.
                    map.put("yc", f.get(0).getFpValue());
                    map.put("cap", cap);
                    idataDq.add(map);
                }
            }

            AccuracyPassRate iaccuracyPassRate = new AccuracyPassRate();
            iaccuracyPassRate.setTime(endTime);
            // backupA set to "integration" tells this record apart from the main record, which
            // carries the same time.
            iaccuracyPassRate.setBackupA("integration");
            if (idataDq != null && idataDq.size() > 0) {
                try {
                    BigDecimal iaccuarcyDq = CalculateMethod.calculateC2(idataDq, cap);
                    BigDecimal ipassRateDq = CalculateMethod.calculateB1(idataDq, compare);
                    iaccuracyPassRate.setShortTermAccuracy(iaccuarcyDq.toString() + "%");
                    iaccuracyPassRate.setShortTermPassRate(ipassRateDq.toString() + "%");
                } catch (Exception e) {
                    e.printStackTrace();
                    log.error("计算短期准确率错误");
                }
            } else {
                iaccuracyPassRate.setShortTermAccuracy("无可用数据计算");
            }

            // Saved whether the calculation succeeded, failed or had no data.
            accuracyPassRateRepository.save(iaccuracyPassRate);
        }
    }

}

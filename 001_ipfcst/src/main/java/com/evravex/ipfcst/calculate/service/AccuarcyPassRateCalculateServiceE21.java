/*
 * Computes one short-term accuracy and pass-rate record for the window from getQueryTimeSh and
 * saves it. Measured status rows and short-term forecast history are loaded once for the whole
 * window, and the forecasts are limited to the ACCURACY_DQ_HOWLONGAGO lead, default 1. They are
 * then paired on exact 15-minute timestamps. Each paired slot with open capacity above ZERO
 * becomes a map passed to CalculateMethod.calculateC5 for accuracy and to calculateB1 for pass
 * rate, with a threshold of 75, or 85 when the field type is E1. Results are stored as text with a
 * percent sign, and the record is saved whether or not a calculation succeeded.
 */
package com.evravex.ipfcst.calculate.service;

import com.evravex.ipfcst.common.data.entity.AccuracyPassRate;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.repository.AccuracyPassRateRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermHisRepository;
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
 * 短期准确率合格率计算实现
 */
@Service
public class AccuarcyPassRateCalculateServiceE21 implements IAccuracyPassRateCalculate {
    private static final Logger log = LoggerFactory.getLogger(AccuarcyPassRateCalculateServiceE21.class);

    /**
     * Collaborators injected through the constructor; generateData keeps all per-run data in
     * locals, so the bean holds no state between calls.
     */
    private final PowerStationStatusDataRepository powerStationStatusDataRepository;
    private final ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;
    private final SysParameterService sysParameterService;
    private final AccuracyPassRateRepository accuracyPassRateRepository;

    @Autowired
    public AccuarcyPassRateCalculateServiceE21(PowerStationStatusDataRepository powerStationStatusDataRepository, ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository, SysParameterService sysParameterService, AccuracyPassRateRepository accuracyPassRateRepository) {
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.forecastPowerShortTermHisRepository = forecastPowerShortTermHisRepository;
        this.sysParameterService = sysParameterService;
        this.accuracyPassRateRepository = accuracyPassRateRepository;
    }

    /**
     * 产生并入库相关数据
     *
     * @param electricField 电场基础数据
     */
    @Override
    public void generateData(ElectricField electricField) {
        // Index 0 is the window start and index 1 the end, both epoch milliseconds, since they are
        // wrapped in Date and compared directly with forecast times.
        long[] queryTime = IAccuracyPassRateCalculate.getQueryTimeSh();
        long startTime = queryTime[0];
        long endTime = queryTime[1];
        AccuracyPassRate accuracyPassRate = new AccuracyPassRate();
        // The record is stamped with the window end, not the start.
        accuracyPassRate.setTime(endTime);

        //合格率判定阈值
        BigDecimal compare = new BigDecimal("75");

        // Only the enum constant name E1 raises the pass-rate threshold to 85; any other type
        // keeps 75.
        String eType = electricField.getElectricFieldTypeEnum().name();
        if (eType.equals("E1")) {
            compare = new BigDecimal("85");
        }

        //获取全部数据**************************************************************

        //实际
        List<PowerStationStatusData> psList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));

        //短期    短期提前时间
        String sysParameter = sysParameterService.getSysParameter("ACCURACY_DQ_HOWLONGAGO", "1");
        // Integer.parseInt throws NumberFormatException for a non-integer parameter, and this call
        // is outside any try, so the run stops before anything is saved.
        int howLongAgoForDq = Integer.parseInt(sysParameter);
        List<ForecastPowerShortTermHis> fList = forecastPowerShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, howLongAgoForDq);

        //--------------------------执行短期计算--------------------------------
        List<Map<String, BigDecimal>> dataDq = new ArrayList<>();
        // Step of 900000 ms (15 × 60 × 1000); the loop includes both ends, so a one-hour window
        // starting on a slot visits 0, 15, 30, 45 and 60 minutes, five slots.
        long moment15 = 15 * 60 * 1000;
        for (long stepTime = startTime; stepTime <= endTime; stepTime += moment15) {
            long finalTime = stepTime;
            // Matching uses exact millisecond equality, so a row stamped even one millisecond off
            // a slot is skipped; each slot rescans both full lists.
            List<ForecastPowerShortTermHis> fFilter = fList.stream().filter(f -> f.getForecastTime() == finalTime).collect(Collectors.toList());
            List<PowerStationStatusData> pFilter = psList.stream().filter(p -> p.getTime().getTime() == finalTime).collect(Collectors.toList());
            if (fFilter != null && fFilter.size() > 0 && pFilter != null && pFilter.size() > 0) {
                // If several rows share a timestamp, only the first one found is used.
                PowerStationStatusData p = pFilter.get(0);
                float openCapacity = p.getOpenCapacity().floatValue();
                // Slots whose open capacity is not above ZERO are dropped entirely, so they count
                // neither for accuracy nor for pass rate.
                if (openCapacity > ZERO.floatValue()) {//开机容量大于0
                    Map<String, BigDecimal> map = new HashMap<>();
                    // Each map holds sj as the measured able value, cap as the open capacity at
                    // that slot and yc as the forecast able value, and the whole list is what
                    // CalculateMethod receives.
                    map.put("sj", p.getAbleValue());
                    map.put("cap", p.getOpenCapacity());
                    map.put("yc", fFilter.get(0).getAbleValue());
                    dataDq.add(map);
                }
            }
        }
        if (dataDq != null && dataDq.size() > 0) {
            // The setters run only after both results exist, so if either calculation throws,
            // neither field is set; the error is logged and the record is still saved below.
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
            // With no usable slot, both fields get the same fixed text instead of a percentage.
            accuracyPassRate.setShortTermAccuracy("\u65e0\u53ef\u7528\u6570\u636e\u8ba1\u7b97");
            accuracyPassRate.setShortTermPassRate("\u65e0\u53ef\u7528\u6570\u636e\u8ba1\u7b97");
        }

        // 保存到数据库
        accuracyPassRateRepository.save(accuracyPassRate);
    }


}

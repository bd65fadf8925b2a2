/*
 * Builds one accuracy record for the getQueryTimeSh window and never sets a pass rate. The
 * short-term part checks only the window-end slot, comparing the measured row at endTime with the
 * forecast for the ACCURACY_DQ_HOWLONGAGO lead against two capacity-based thresholds from
 * compareRadio. The ultra-short-term part builds one text from two pieces. The first is a
 * single-point score at endTime, based on the average of all ultra-short-term forecasts for that
 * time. The second is a window average from calculateC8 over filtered measurements paired every 15
 * minutes. Both parts write into the same AccuracyPassRate, which is saved at the end even when a
 * calculation fails.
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
 * 短期及超短期准确率计算实现
 */
@Service
public class AccuarcyPassRateCalculateServiceE21Old implements IAccuracyPassRateCalculate {
    private static final Logger log = LoggerFactory.getLogger(AccuarcyPassRateCalculateServiceE21Old.class);

    /**
     * The ultra-short-term repository is queried by exact forecast time, once for endTime and
     * again once per 15-minute slot in the window loop.
     */
    private final PowerStationStatusDataRepository powerStationStatusDataRepository;
    private final ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository;
    private final ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;
    private final SysParameterService sysParameterService;
    private final AccuracyPassRateRepository accuracyPassRateRepository;

    @Autowired
    public AccuarcyPassRateCalculateServiceE21Old(PowerStationStatusDataRepository powerStationStatusDataRepository, ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository, ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository, SysParameterService sysParameterService, AccuracyPassRateRepository accuracyPassRateRepository) {
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.forecastPowerUltraShortTermHisRepository = forecastPowerUltraShortTermHisRepository;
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
        //查询全部数据****************************************************************
        long[] queryTime = IAccuracyPassRateCalculate.getQueryTimeSh();
        long startTime = queryTime[0];
        long endTime = queryTime[1];
        // 900000 ms step for the window loop below.
        long moment15 = 15 * 60 * 1000;

        //算法进入前的判断
        BigDecimal capacity = electricField.getCapacity();

        BigDecimal radioMin = new BigDecimal("0.1");
        // Lower threshold derived from the field capacity with ratio 0.1 and argument 2; when the
        // compared values all fall below it, the point is not scored.
        BigDecimal compareMin = IAccuracyPassRateCalculate.compareRadio(radioMin, capacity, 2);

        BigDecimal radioMax = new BigDecimal("1.03");
        // Upper threshold from the same capacity with ratio 1.03; it is checked only in the
        // short-term step, not in either ultra-short-term step.
        BigDecimal compareMax = IAccuracyPassRateCalculate.compareRadio(radioMax, capacity, 2);

        AccuracyPassRate accuracyPassRate = new AccuracyPassRate();
        accuracyPassRate.setTime(endTime);

        //短期---------------------------------
        //获取实际值

        String accuarcyCdq = "";

        // This single row at exactly endTime feeds both the short-term check and the
        // ultra-short-term single-point score; if it is missing, both write their no-data texts.
        PowerStationStatusData powerStationStatusData = powerStationStatusDataRepository.findByTime(new Date(endTime));
        String sysParameter = sysParameterService.getSysParameter("ACCURACY_DQ_HOWLONGAGO", "1");
        // A non-integer parameter makes parseInt throw outside any try, so nothing from this run
        // is saved.
        int howLongAgoForDq = Integer.parseInt(sysParameter);
        ForecastPowerShortTermHis forecastPowerShortTermHis = forecastPowerShortTermHisRepository.findByForecastTimeAndForecastHowLongAgo(endTime, howLongAgoForDq);
        if (powerStationStatusData != null && forecastPowerShortTermHis != null) {
            //预测和实测都小于装机10%
            BigDecimal pAbleValue = powerStationStatusData.getAbleValue();
            BigDecimal fAbleValue = forecastPowerShortTermHis.getAbleValue();

            // Branches are tried in order. Both values below the lower threshold give a fixed
            // text, either value above the upper threshold gives ZERO, and otherwise calculateC3
            // runs with the forecast first and the measured value second. With thresholds of 5 and
            // 51.5, for example, measured 3 and forecast 4 take the first branch, measured 60
            // takes the second, and measured 30 with forecast 28 takes the third.
            if (pAbleValue.floatValue() < compareMin.floatValue() && fAbleValue.floatValue() < compareMin.floatValue()) {
                accuracyPassRate.setShortTermAccuracy("\u4e0d\u4e88\u8003\u6838");
            } else if (pAbleValue.floatValue() > compareMax.floatValue() || fAbleValue.floatValue() > compareMax.floatValue()) { //超出上限
                accuracyPassRate.setShortTermAccuracy(ZERO.toString() + "%");//准确率为0
            } else {
                // If calculateC3 throws, the short-term accuracy stays unset on the record.
                try {
                    String is = CalculateMethod.calculateC3(fAbleValue, pAbleValue).toString() + "%";
                    accuracyPassRate.setShortTermAccuracy(is);
                } catch (Exception e) {
                    e.printStackTrace();
                    log.error("\u8ba1\u7b97\u77ed\u671f\u51c6\u786e\u7387\u9519\u8bef");
                }
            }
        } else {
            accuracyPassRate.setShortTermAccuracy("\u65e0\u8ba1\u7b97\u6570\u636e"); //数据有异常，无法正常计算
        }

        //-------------------超短期------------------------
        //获取预测值
        List<ForecastPowerUltraShortTermHis> ultraList = forecastPowerUltraShortTermHisRepository.findByForecastTime(endTime);
        //单点准确率
        if (ultraList != null && ultraList.size() > 0 && powerStationStatusData != null) {
            // The list is non-empty here, so getAsDouble cannot fail. Forecasts of 10 and 12
            // average to 11.0, and going through String.valueOf yields BigDecimal 11.0 rather than
            // the exact binary expansion of the double.
            Double avgValue = ultraList.stream().mapToDouble(f -> f.getAbleValue().doubleValue()).average().getAsDouble();
            String avgStr = String.valueOf(avgValue);
            BigDecimal ultraAvg = new BigDecimal(avgStr);

            BigDecimal pAbleValue = powerStationStatusData.getAbleValue();
            // Skipping requires all three to be below the lower threshold: averaged forecast,
            // measured able value and measured real value.
            if (ultraAvg.floatValue() < compareMin.floatValue() && pAbleValue.floatValue() < compareMin.floatValue() && powerStationStatusData.getRealValue().floatValue() < compareMin.floatValue()) {
                accuarcyCdq = "\u5355\u70b9:\u4e0d\u4e88\u8003\u6838|";
            } else {
                try {
                    // Both normal branches end their text with a separator so the average part can
                    // follow directly; if calculateC3 throws, the text stays empty and the average
                    // part starts the field.
                    accuarcyCdq = "\u5355\u70b9:" + CalculateMethod.calculateC3(ultraAvg, pAbleValue).toString() + "%|";
                } catch (Exception e) {
                    e.printStackTrace();
                    log.error("\u8ba1\u7b97\u8d85\u77ed\u671f\u51c6\u786e\u7387\u9519\u8bef");
                }
            }
        } else {
            accuarcyCdq = "\u5355\u70b9:\u65e0\u8ba1\u7b97\u6570\u636e|";
        }

        //获取全部实际数据
        List<PowerStationStatusData> pList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));

        //剔除前，需要对实际值进行过滤
        List<PowerStationStatusData> psList = IAccuracyPassRateCalculate.filterData(pList);

        // Only rows kept by filterData take part in the average, while the single-point score
        // above uses the unfiltered row at endTime.
        List<Map<String, BigDecimal>> dataCdq = new ArrayList<>();
        for (long stepTime = startTime; stepTime <= endTime; stepTime += moment15) {
            long finalTime = stepTime;
            // One repository query per slot, so a one-hour window aligned to slots makes five
            // queries here.
            List<ForecastPowerUltraShortTermHis> uList = forecastPowerUltraShortTermHisRepository.findByForecastTime(finalTime);
            List<PowerStationStatusData> pFilter = psList.stream().filter(p -> p.getTime().getTime() == finalTime).collect(Collectors.toList());
            if (uList != null && uList.size() > 0 && pFilter != null && pFilter.size() > 0) {
                Double avgValue = uList.stream().mapToDouble(f -> f.getAbleValue().doubleValue()).average().getAsDouble();
                String avgStr = String.valueOf(avgValue);
                BigDecimal ultraAvg = new BigDecimal(avgStr);

                //判断电场应开电站的总可用值
                BigDecimal pAbleValue = pFilter.get(0).getAbleValue();
                // A slot is kept when any one of the averaged forecast, measured able value or
                // measured real value reaches the lower threshold, which is the inverse of the
                // single-point skip rule.
                if (ultraAvg.floatValue() >= compareMin.floatValue() || pAbleValue.floatValue() >= compareMin.floatValue() || pFilter.get(0).getRealValue().floatValue() >= compareMin.floatValue()) {
                    Map<String, BigDecimal> map = new HashMap<>();
                    map.put("sj", pAbleValue);
                    // These maps carry only sj and yc, with no capacity entry.
                    map.put("yc", ultraAvg);
                    dataCdq.add(map);
                }
            }
        }
        //平均
        if (dataCdq != null && dataCdq.size() > 0) {
            try {
                // Appended to whatever the single-point step produced; if calculateC8 throws, the
                // field keeps only the single-point text.
                accuarcyCdq += "\u5e73\u5747" + CalculateMethod.calculateC8(dataCdq).toString() + "%";
            } catch (Exception e) {
                e.printStackTrace();
                log.error("\u8ba1\u7b97\u8d85\u77ed\u671f\u5e73\u5747\u51c6\u786e\u7387\u9519\u8bef");
            }
        } else {
            accuarcyCdq += "\u5e73\u5747:\u65e0\u8ba1\u7b97\u6570\u636e";
        }

        // Only the ultra-short-term accuracy is set; neither pass-rate field is written by this
        // method.
        accuracyPassRate.setUltraShortTermAccuracy(accuarcyCdq);
        //超短期---------------------------------
        //合格水平暂无

        //保存到数据库
        accuracyPassRateRepository.save(accuracyPassRate);
    }


}

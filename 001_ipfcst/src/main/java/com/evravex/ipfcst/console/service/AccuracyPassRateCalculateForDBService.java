/*
 * Computes and stores one accuracy record for the current 15-minute point of the day. The time is
 * floored to a 15-minute boundary, and the short-term forecast for that point, the
 * ultra-short-term forecasts from midnight up to it and the measured value at it are read from
 * their repositories. Each forecast is then scored against the measured value or marked as not
 * assessed. System parameters choose the forecast lead value, and any failure is only logged.
 */
package com.evravex.ipfcst.console.service;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;

import com.evravex.ipfcst.common.data.entity.AccuracyPassRate;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.repository.AccuracyPassRateRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermHisRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerUltraShortTermHisRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 按照对应电场 生成短期和超短期准确率
 *  1、查询该电场存储的实时值 powerStationStatusDataRepository
 *  2、查询该电场存储的短期预测值 forecastPowerShortTermHisRepository
 *  3、查询该电场存储的超短期预测值 forecastPowerUltraShortTermHisRepository
 *  4、计算公式
 */

@Service
public class AccuracyPassRateCalculateForDBService extends BaseService {

    private static final Logger log = LoggerFactory.getLogger(AccuracyPassRateCalculateForDBService.class);

    private final PowerStationStatusDataRepository powerStationStatusDataRepository;

    private final ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository;

    private final ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;

    private final SysParameterService sysParameterService;

    private final AccuracyPassRateRepository accuracyPassRateRepository;

    @Autowired
    public AccuracyPassRateCalculateForDBService(PowerStationStatusDataRepository powerStationStatusDataRepository,
                                                 ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository,
                                                 ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository,
                                                 SysParameterService sysParameterService, AccuracyPassRateRepository accuracyPassRateRepository) {
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.forecastPowerUltraShortTermHisRepository = forecastPowerUltraShortTermHisRepository;
        this.forecastPowerShortTermHisRepository = forecastPowerShortTermHisRepository;
        this.sysParameterService = sysParameterService;
        this.accuracyPassRateRepository = accuracyPassRateRepository;
    }

    /**
     * 生成准确率数据
     */
    public void generateData(ElectricField electricField) {
        // electricField only supplies the capacity, and the three queries below use time and lead
        // value alone. Everything sits in one try, so any exception, such as a bad parameter text
        // or a null capacity or value, ends the call with a log entry and no record saved.
        try {
            // ----------------查询参数-----------------

            //当天0时0分0秒 13位时间戳
            long startTime = DateUtil.beginOfDay(DateTime.now()).getTime();
            //当前时间 13位时间戳
            long nowTime = DateTime.now().getTime();
            //15分钟 毫秒数
            long moment15 = 900000L;
            //当前时间向下取整到15分钟整点
            BigDecimal background1 = new BigDecimal(String.valueOf(nowTime));
            // Example of the floor: nowTime 1,000,000,000,123 divided by 900000 gives quotient
            // 1,111,111 and remainder 100,123, so endTime = 1,111,111 × 900000 = 999,999,900,000.
            BigDecimal background2 = new BigDecimal(String.valueOf(moment15));
            BigDecimal[] result = background1.divideAndRemainder(background2);
            BigDecimal queryTimeBig = result[0].multiply(background2);
            long endTime = queryTimeBig.longValue();
            //查询该时间点的短期预测值
            String sr = sysParameterService.getSysParameter("ACCURACY_DQ_HOWLONGAGO", "1");
            // The parameter defaults to "1". Text that is not an integer throws
            // NumberFormatException, which is caught below, so nothing is saved.
            int howLongAgoDq = Integer.parseInt(sr);
            ForecastPowerShortTermHis forecastPowerShortTermHis = forecastPowerShortTermHisRepository.findByForecastTimeAndForecastHowLongAgo(endTime, howLongAgoDq);
            //查询当天0时至该时间点的超短期预测值
            String sr2 = sysParameterService.getSysParameter("ACCURACY_CDQ_HOWLONGAGO", "1");
            int howLongAgoCdq = Integer.parseInt(sr2);
            // Spring Data's Between includes both ends, so a row at endTime is part of the mean
            // that is scored against the single measured value at endTime.
            List<ForecastPowerUltraShortTermHis> his = forecastPowerUltraShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, howLongAgoCdq);
            //查询该时间点的 实时值
            PowerStationStatusData powerStationStatusData = powerStationStatusDataRepository.findByTime(new Date(endTime));

            BigDecimal capacity = electricField.getCapacity();
            // The threshold is 10% of installed capacity, e.g. capacity 49.5 gives 4.95. The
            // comparisons below go through floatValue.
            BigDecimal compare = capacity.multiply(new BigDecimal("0.1"));
            BigDecimal zero = new BigDecimal("0");
            AccuracyPassRate passRate = new AccuracyPassRate();
            passRate.setTime(endTime);
            //----------判断----------

            if (powerStationStatusData != null) {
                //获取实时值
                BigDecimal SJ = powerStationStatusData.getAbleValue();

                //获取短期预测值
                if (forecastPowerShortTermHis != null) {
                    BigDecimal DQ = forecastPowerShortTermHis.getAbleValue();

                    //预测值和实际值均小于10%装机容量，不予考核
                    if (DQ.floatValue() < compare.floatValue() && SJ.floatValue() < compare.floatValue()) {
                        passRate.setShortTermAccuracy("不予考核");
                    }//实际值不小于10%装机容量且预测值为0，必定考核
                    else if (SJ.floatValue() >= compare.floatValue() && DQ.floatValue() == zero.floatValue()) {
                        passRate.setShortTermAccuracy("必定考核");
                    }
                    else {
                        // Accuracy = (1 - |DQ - SJ| / DQ) × 100, dividing by the forecast, with
                        // 8-place then 2-place HALF_UP (mode 4) rounding. Example: DQ 40 and SJ 36
                        // give 4/40 = 0.1, so "90.00"; DQ 10 and SJ 25 give 1 - 1.5, so "-50.00".
                        // With positive capacity, a zero DQ is taken by one of the two branches
                        // above.
                        BigDecimal b1 = DQ.subtract(SJ);
                        BigDecimal b2 = b1.divide(DQ, 8, 4).abs();
                        BigDecimal b3 = new BigDecimal(1).subtract(b2);
                        String value = b3.multiply(new BigDecimal(100)).setScale(2, 4).toString();
                        passRate.setShortTermAccuracy(value);
                    }
                } else {
                    passRate.setShortTermAccuracy("不予考核");
                }

                //获取超短期预测平均值
                if (his != null && his.size() > zero.intValue()) {
                    BigDecimal countCdq = new BigDecimal("0");
                    int index = 0;
                    //累加超短期预测值
                    for (int i = 0; i < his.size(); i++) {
                        countCdq = countCdq.add(his.get(i).getAbleValue());
                        // index always ends equal to his.size(). The threshold test below and the
                        // accuracy both use the mean.
                        index++;
                    }
                    //计算准确率
                    if (SJ.floatValue() < compare.floatValue() && countCdq.divide(new BigDecimal(index), 8, 4).floatValue() < compare.floatValue()) {
                        passRate.setUltraShortTermAccuracy("不予考核");
                    }//实际值不小于10%装机容量且预测平均值为0，必定考核
                    else if (countCdq.divide(new BigDecimal(index), 8, 4).signum() == 0) {
                        passRate.setUltraShortTermAccuracy("必定考核");
                    }
                    else {
                        // Same formula as the short-term case, applied to the mean. Example:
                        // forecasts 30, 34 and 32 sum to 96 with index 3, giving a mean of 32.
                        // With SJ 28, (32 - 28)/32 = 0.125, so the result is "87.50".
                        BigDecimal temp = countCdq.divide(new BigDecimal(index), 8, 4);

                        BigDecimal p1 = temp.subtract(SJ);

                        BigDecimal p2 = p1.divide(temp, 8, 4).abs();

                        String p3 = new BigDecimal(1).subtract(p2).multiply(new BigDecimal(100)).setScale(2, 4).toString();

                        passRate.setUltraShortTermAccuracy(p3);
                    }
                } else {
                    passRate.setUltraShortTermAccuracy("不予考核");
                }

            } else {
                //当前时间点不考核
                passRate.setShortTermAccuracy("不予考核");
                passRate.setUltraShortTermAccuracy("不予考核");
            }
            //保存准确率
            accuracyPassRateRepository.save(passRate);

        } catch (Exception e) {
            // The stack trace goes to standard error and the log line carries the exception text.
            // The caller is not told that no record was saved.
            e.printStackTrace();
            log.error("西南计算短期和超短期准确率失败" + e);
        }
    }
}

/*
 * Computes today's running forecast accuracy for one field and saves it as a single
 * AccuracyPassRate row stamped with the current time floored to 15 minutes. Forecast and measured
 * data are loaded from today 00:00 up to that instant, with forecast horizons taken from system
 * parameters. The short-term score judges only the latest instant, by relative error against the
 * forecast. The ultra-short-term score combines every assessed instant since midnight with a
 * weighted deviation formula. Both scores use 3% of installed capacity as a base below which
 * points are exempt, and store text markers when nothing can be assessed.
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
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AccuracyPassRateCalculateForXBService extends BaseService {
    private static final Logger log = LoggerFactory.getLogger(AccuracyPassRateCalculateForXBService.class);

    private final PowerStationStatusDataRepository powerStationStatusDataRepository;
    private final ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository;
    private final ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;
    private final SysParameterService sysParameterService;
    private final AccuracyPassRateRepository accuracyPassRateRepository;

    @Autowired
    public AccuracyPassRateCalculateForXBService(PowerStationStatusDataRepository powerStationStatusDataRepository,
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

    /**
     * Any exception, such as a null capacity or a non-numeric parameter, is caught and logged, and
     * no row is saved.
     */
    public void generateData(ElectricField electricField) {
        try {

            long startTime = DateUtil.beginOfDay(DateTime.now()).getTime();//当天零点
            long nowTime = DateTime.now().getTime();
            long moment15 = 1000 * 60 * 15L;
            BigDecimal nowTimeBig = new BigDecimal(String.valueOf(nowTime));
            BigDecimal moment15Big = new BigDecimal(String.valueOf(moment15));
            // Floors the current epoch milliseconds to a multiple of 15 minutes. For example, a
            // run at 10:37:20 gives an endTime of 10:30:00.
            BigDecimal queryTimeBig = nowTimeBig.divideAndRemainder(moment15Big)[0].multiply(moment15Big);//当前时刻按15分钟向下取整
            long endTime = queryTimeBig.longValue();

            //从参数表中获取预报区间的值，标识取那行数据，默认为1
            String sysParameter = sysParameterService.getSysParameter("ACCURACY_DQ_HOWLONGAGO", "1");
            int howLongAgoForDq = Integer.parseInt(sysParameter);
            List<ForecastPowerShortTermHis> shortList = forecastPowerShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, howLongAgoForDq);//今天零点到当前时刻
            // The ultra-short-term horizon defaults to 16, unlike the short-term default of 1.
            String sysParameterCdq = sysParameterService.getSysParameter("ACCURACY_CDQ_HOWLONGAGO", "16");
            int howLongAgoForCdq = Integer.parseInt(sysParameterCdq);
            List<ForecastPowerUltraShortTermHis> ultraList = forecastPowerUltraShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, howLongAgoForCdq);//今天零点到当前时刻
            List<PowerStationStatusData> psList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));//今天零点到当前时刻

            //计算基值
            BigDecimal capacity = electricField.getCapacity();
            // The base is 3% of capacity, so a capacity of 100 gives 3.00. Comparisons against it
            // and against zero go through floatValue.
            BigDecimal compare = capacity.multiply(new BigDecimal("0.03"));
            BigDecimal ZERO = new BigDecimal("0");
            AccuracyPassRate accuracyPassRate = new AccuracyPassRate();
            // The row time is the floored instant, so runs within the same 15 minutes give rows
            // with the same time value.
            accuracyPassRate.setTime(endTime);

            // Short-term accuracy looks only at the record at exactly endTime. A reading missing
            // there makes the result exempt, even if earlier instants have data.
            List<PowerStationStatusData> psFilter = psList.stream().filter(p -> p.getTime().getTime() == endTime).collect(Collectors.toList());
            List<ForecastPowerShortTermHis> shortFilter = shortList.stream().filter(u -> u.getForecastTime().longValue() == endTime).collect(Collectors.toList());
            if (psFilter != null && psFilter.size() > 0 && shortFilter != null && shortFilter.size() > 0) {//有这个时刻的数据，再去过滤预测值，符合条件的再去计算准确率
                BigDecimal SJ = psFilter.get(0).getAbleValue();
                BigDecimal DQ = shortFilter.get(0).getAbleValue();
                // The point is exempt when the forecast is at or below zero and the actual value
                // is within the base, or the reverse. A zero forecast against a larger actual
                // value leaves the error relative to the forecast undefined; it is marked as to be
                // assessed.
                if ((DQ.floatValue() <= ZERO.floatValue() && SJ.floatValue() <= compare.floatValue()) || (DQ.floatValue() <= compare.floatValue() && SJ.floatValue() <= ZERO.floatValue())) {//该时刻不考核
                    //该时刻不考核 完全为0的也不在考核范围 基值不考
                    accuracyPassRate.setShortTermAccuracy("不予考核");
                } else if (DQ.signum() == 0) {//实际值大于基值且预测值为0，必定考核
                    accuracyPassRate.setShortTermAccuracy("必定考核");
                } else {
                    // The score is 100 × (1 − |SJ − DQ| / |DQ|) to two decimals. For example, SJ
                    // 90 and DQ 100 give 0.1 and 90.00. It goes negative once the error exceeds
                    // the forecast.
                    BigDecimal b1 = SJ.subtract(DQ);
                    BigDecimal b2 = b1.divide(DQ, 8, BigDecimal.ROUND_HALF_UP).abs();
                    BigDecimal b3 = new BigDecimal(1).subtract(b2);
                    String value = b3.multiply(new BigDecimal(100)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                    accuracyPassRate.setShortTermAccuracy(value);
                }
            } else {
                accuracyPassRate.setShortTermAccuracy("不予考核");//无此时刻数据 不考核
            }

            // This takes two passes: the first sums the denominator p2 over assessed instants, and
            // the second weights each instant by its share of p2.
            if (psList != null && psList.size() > 0 && ultraList != null && ultraList.size() > 0) {
                BigDecimal p2 = new BigDecimal("0");
                BigDecimal count = new BigDecimal("0");
                for (Long DateTime = startTime; DateTime <= endTime; DateTime = DateTime + moment15) {//按15分钟遍历今天零点到当前时刻
                    Long finalTime = DateTime;
                    List<PowerStationStatusData> psFilterCdq = psList.stream().filter(p -> p.getTime().getTime() == finalTime).collect(Collectors.toList());
                    List<ForecastPowerUltraShortTermHis> ultraFilter = ultraList.stream().filter(u -> u.getForecastTime().longValue() == finalTime.longValue()).collect(Collectors.toList());
                    if (psFilterCdq != null && psFilterCdq.size() > 0 && ultraFilter != null && ultraFilter.size() > 0) {//有这个时刻的数据 才准予下一步计算
                        BigDecimal countCDQ = ultraFilter.get(0).getAbleValue();
                        BigDecimal countSJ = psFilterCdq.get(0).getAbleValue();
                        // An instant is assessed when either the forecast or the measured value
                        // reaches the base. The second loop repeats this test so that both passes
                        // cover the same instants.
                        if (countCDQ.floatValue() >= compare.floatValue() || countSJ.floatValue() >= compare.floatValue()) {
                            p2 = p2.add(countSJ.subtract(countCDQ).abs());
                        }
                    }
                }
                if (p2.floatValue() == 0) {//判断完小于基值的值都不考核 全部为0 考试就没意义
                    //p2为0时无法作为除数
                    accuracyPassRate.setUltraShortTermAccuracy("不予考核");
                } else {
                    for (Long DateTime = startTime; DateTime <= endTime; DateTime = DateTime + moment15) {//按15分钟遍历今天零点到当前时刻
                        Long finalTime = DateTime;
                        List<PowerStationStatusData> psFilterCdq = psList.stream().filter(p -> p.getTime().getTime() == finalTime).collect(Collectors.toList());//SJ 实测
                        List<ForecastPowerUltraShortTermHis> ultraFilter = ultraList.stream().filter(u -> u.getForecastTime().longValue() == finalTime.longValue()).collect(Collectors.toList());
                        if (psFilterCdq != null && psFilterCdq.size() > 0 && ultraFilter != null && ultraFilter.size() > 0) {//有这个时刻的数据 才准予下一步计算
                            BigDecimal countCDQ = ultraFilter.get(0).getAbleValue();
                            BigDecimal countSJ = psFilterCdq.get(0).getAbleValue();//SJ
                            if (countCDQ.floatValue() >= compare.floatValue() || countSJ.floatValue() >= compare.floatValue()) {
                                // For non-negative values, a lies between 0 and 0.5. If SJ + CDQ
                                // is zero, divide throws, the outer catch logs it, and nothing is
                                // saved.
                                BigDecimal a = countSJ.divide(countSJ.add(countCDQ), 8, BigDecimal.ROUND_HALF_UP).subtract(new BigDecimal(0.5)).abs();//(SJ/（SJ+DQ）)-0.5;
                                // The d weights of all assessed instants add up to 1, so count is
                                // a weighted mean of a.
                                BigDecimal d = countSJ.subtract(countCDQ).abs().divide(p2, 8, BigDecimal.ROUND_HALF_UP);//|SJ-DQ|/P2
                                BigDecimal s = a.multiply(d);
                                count = count.add(s);
                            }
                        }
                    }
                    // The result is 100 × (1 − 2 × count), between 0 and 100 for non-negative
                    // values. Example: with base 3, pairs (SJ 60, CDQ 40) and (50, 50) give p2 =
                    // 20. The first adds 0.1 × 1 and the second adds 0, so count is 0.1 and the
                    // result is 80.00.
                    BigDecimal p1 = count.multiply(new BigDecimal(2));
                    BigDecimal p3 = new BigDecimal(1).subtract(p1).multiply(new BigDecimal(100));
                    String value = p3.setScale(2, BigDecimal.ROUND_HALF_UP).toString();//准确率多少百分比 保留两位小数
                    accuracyPassRate.setUltraShortTermAccuracy(value);
                }
            } else {
                accuracyPassRate.setUltraShortTermAccuracy("不予考核");//无此时刻数据 不考核
            }
            // The row is saved even when both scores are the exempt text.
            accuracyPassRateRepository.save(accuracyPassRate);

        } catch (Exception e) {
            e.printStackTrace();
            log.error("西南计算短期和超短期准确率失败" + e);
        }

    }

}

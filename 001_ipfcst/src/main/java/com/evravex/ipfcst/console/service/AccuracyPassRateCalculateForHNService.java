/*
 * Computes yesterday's short-term and ultra-short-term forecast accuracy for one field and stores
 * the result as an AccuracyPassRate row. generateData takes one measured value for each 15-minute
 * instant from yesterday 00:00 through 23:45. For each forecast kind it loads history rows whose
 * horizon matches a system parameter, and dataFilter pairs them with the measured values by exact
 * timestamp. calculationsData then scores the pairs: E1 fields by mean absolute error and every
 * other type by root-mean-square error, both relative to installed capacity. A kind with no usable
 * pairs is saved as a text marker instead of a number.
 */
package com.evravex.ipfcst.console.service;

import cn.hutool.core.date.DateTime;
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
import com.evravex.ipfcst.common.data.service.BaseService;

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
 * 华南计算准确合率
 *
 */
@Service
public class AccuracyPassRateCalculateForHNService extends BaseService {

    private static final Logger log = LoggerFactory.getLogger(AccuracyPassRateCalculateForHNService.class);

    private final PowerStationStatusDataRepository powerStationStatusDataRepository;
    private final ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository;
    private final ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;
    private final SysParameterService sysParameterService;
    private final AccuracyPassRateRepository accuracyPassRateRepository;

    /**
     * Spring supplies all five collaborators. The three data repositories are only read, and the
     * rate repository receives the single row written on each successful call.
     */
    @Autowired
    public AccuracyPassRateCalculateForHNService(PowerStationStatusDataRepository powerStationStatusDataRepository,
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
     * Saves one row per successful run. If an exception escapes earlier, for example from a
     * non-numeric horizon parameter or a null capacity, the catch below logs it and nothing is
     * saved.
     */
    public void generateData(ElectricField electricField) {
        try {
            // The step is 900000 ms. All matching below uses exact millisecond equality, so
            // readings not stamped exactly on a 15-minute mark are ignored.
            long moment15 = 1000 * 60 * 15;
            // The window starts at yesterday 00:00. Together with the end at 23:45, the loop below
            // visits 96 instants.
            long strartTime = DateUtil.offsetDay(DateUtil.beginOfDay(DateTime.now()), -1).getTime();
            //今天零点减去15分钟
            long endTime = DateUtil.beginOfDay(DateTime.now()).getTime() - moment15;

            List<PowerStationStatusData> rList = new ArrayList<>();
            List<PowerStationStatusData> rpList = new ArrayList<>(); //实际值

            rList = powerStationStatusDataRepository.findByTimeBetween(new Date(strartTime), new Date(endTime));//原始数据
            // List.sort is stable, so among records sharing a timestamp, the one kept below is the
            // first in repository order.
            rList.sort(Comparator.comparing(AbstractEquipmentStatusData::getTime));//排序

            //按15分钟时刻取实际值
            for (long i = strartTime; i <= endTime; i = i + moment15) {
                long finalI = i;
                List<PowerStationStatusData> rpResultList = new ArrayList<>();
                rpResultList = rList.stream().filter(t -> t.getTime().getTime() == finalI).collect(Collectors.toList());
                // Instants without a reading are skipped, so rpList holds at most one record per
                // instant and can be shorter than 96.
                if (rpResultList != null && rpResultList.size() > 0) {
                    rpList.add(rpResultList.get(0));//实际值
                }
            }

            Float dq = null;
            Float cdq = null;
            // Without measured values neither score is computed and both stay null, which the save
            // step turns into the missing-data text.
            if (rpList != null && rpList.size() > 0) {
                //计算短期准确率
                List<ForecastPowerShortTermHis> stList = new ArrayList<>();
                List<Map<String, BigDecimal>> stResultList = new ArrayList<>();//短期计算准确率的值
                // The horizon parameter selects which forecast issue is compared against the
                // measured values. It defaults to 1, and a non-numeric value throws into the outer
                // catch.
                String sysParameter = sysParameterService.getSysParameter("ACCURACY_DQ_HOWLONGAGO", "1");
                int howLongAgoForDq = Integer.parseInt(sysParameter);

                stList = forecastPowerShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(strartTime, endTime, howLongAgoForDq);//短期预测值
                // The field type is passed by enum name. Only the name E1 selects the
                // absolute-error formula in calculationsData.
                stResultList = dataFilter(stList, rpList, electricField.getElectricFieldTypeEnum().name(), "dq", strartTime, endTime);//短期计算准确率的值
                dq = calculationsData(stResultList, electricField.getElectricFieldTypeEnum().name(), electricField.getCapacity());//计算短期合格率

                //计算超短期准确率
                List<ForecastPowerUltraShortTermHis> ustList = new ArrayList<>();
                List<Map<String, BigDecimal>> ustResultList = new ArrayList<>();//超短期计算准确率的值
                // The ultra-short-term horizon is looked up separately from the short-term one,
                // with the same default of 1.
                String sp = sysParameterService.getSysParameter("ACCURACY_CDQ_HOWLONGAGO", "1");
                int howLongAgoForCdq = Integer.parseInt(sp);

                ustList = forecastPowerUltraShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(strartTime, endTime, howLongAgoForCdq);//超短期预测值
                ustResultList = dataFilter(ustList, rpList, electricField.getElectricFieldTypeEnum().name(), "cdq", strartTime, endTime);//超短期计算准确率的值
                cdq = calculationsData(ustResultList, electricField.getElectricFieldTypeEnum().name(), electricField.getCapacity());//计算超短期合格率
            }

            //重新计算入库
            AccuracyPassRate accuracyPassRate = new AccuracyPassRate();
            // The row is stamped with yesterday 00:00, the day the scores describe, not the time
            // of calculation.
            accuracyPassRate.setTime(DateUtil.offsetDay(DateUtil.beginOfDay(DateTime.now()), -1).getTime());
            // A null score means there were no measured values or no matching forecast instants.
            if (dq == null) {
                accuracyPassRate.setShortTermAccuracy("缺失数据,无法计算");
            } else {
                accuracyPassRate.setShortTermAccuracy(dq.toString());
            }
            if (cdq == null) {
                accuracyPassRate.setUltraShortTermAccuracy("缺失数据,无法计算");
            } else {
                accuracyPassRate.setUltraShortTermAccuracy(cdq.toString());
            }
            accuracyPassRateRepository.save(accuracyPassRate);
        } catch (Exception e) {
            // Failures are only logged, so the caller gets no signal that the day was not saved.
            e.printStackTrace();
            log.error("华南计算短期和超短期准确率失败" + e);
        }
    }

    /**
     * Pairs forecasts with measured values for each 15-minute instant from strartTime to endTime.
     * The raw list is read as short-term rows when dataType is dq and as ultra-short-term rows
     * otherwise. Each instant that has at least one forecast row and one measured row yields a map
     * with the first forecast under yc and the first measurement under rp. Instants missing either
     * side are dropped, and an empty or null input gives an empty list.
     */
    private List<Map<String, BigDecimal>> dataFilter(List list, List<PowerStationStatusData> rList, String electricFieldType, String dataType, long strartTime, long endTime) {
        List<ForecastPowerShortTermHis> dqList = new ArrayList<>();
        List<ForecastPowerUltraShortTermHis> cdqList = new ArrayList<>();
        List<Map<String, BigDecimal>> result = new ArrayList<>();

        if (dataType.equals("dq")) {
            dqList = list;
        } else {
            cdqList = list;
        }
        if (rList != null && rList.size() > 0 && list != null && list.size() > 0) {
            //数据清洗
            for (long i = strartTime; i <= endTime; i = i + 1000 * 60 * 15) {
                long stepTime = i;
                //遍历找出某个时刻的预测数据list
                List ycFilter = null; //预测值
                if (dataType.equals("dq")) {
                    ycFilter = dqList.stream().filter(t -> t.getForecastTime().longValue() == stepTime).collect(Collectors.toList());
                } else {
                    ycFilter = cdqList.stream().filter(t -> t.getForecastTime().longValue() == stepTime).collect(Collectors.toList());
                }
                List<PowerStationStatusData> rpFilter = null; // 实际值
                rpFilter = rList.stream().filter(t -> t.getTime().getTime() == stepTime).collect(Collectors.toList());
                if (ycFilter != null && ycFilter.size() > 0 && rpFilter != null && rpFilter.size() > 0) {
                    //数据有效
                    BigDecimal rpValue = rpFilter.get(0).getAbleValue();
                    BigDecimal ycValue;
                    if (dataType.equals("dq")) {
                        ycValue = ((ForecastPowerShortTermHis) ycFilter.get(0)).getAbleValue();
                    } else {
                        ycValue = ((ForecastPowerUltraShortTermHis) ycFilter.get(0)).getAbleValue();
                    }

                    Map<String, BigDecimal> map = new HashMap<>();
                    // Both branches store the same pair, so the field type has no effect here and
                    // only matters in calculationsData.
                    if (electricFieldType.equals("E1")) {//风电
                        map.put("yc", ycValue);
                        map.put("rp", rpValue);
                        result.add(map);
                    } else {//光伏
                        map.put("yc", ycValue);
                        map.put("rp", rpValue);
                        result.add(map);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the accuracy as a percentage rounded to two decimals, or null when queryData is null
     * or empty. Forecasts are rounded to 3 places and actual values to 4 before differencing. A
     * zero capacity is replaced by 1 so the division succeeds. The score drops below zero when the
     * errors exceed capacity.
     */
    private Float calculationsData(List<Map<String, BigDecimal>> queryData, String electricFieldType, BigDecimal cap) throws Exception {
        Float result = null;
        // The E1 score is 100 × (1 − Σ|rp − yc| / (cap × n)). Example: cap 100 and two pairs off
        // by 10 and 30 give 40 / 200 = 0.2, so 80.00.
        if (electricFieldType.equals("E1")) {//风电
            if (queryData != null && queryData.size() > 0) {
                BigDecimal sum = new BigDecimal(0);
                for (Map<String, BigDecimal> map : queryData) {
                    BigDecimal yc = map.get("yc").setScale(3, BigDecimal.ROUND_HALF_UP);
                    BigDecimal rp = map.get("rp").setScale(4, BigDecimal.ROUND_HALF_UP);
                    BigDecimal DifferenceValue = rp.subtract(yc).abs().setScale(4, BigDecimal.ROUND_HALF_UP);//差值
                    sum = sum.add(DifferenceValue);//累加
                }
                BigDecimal number = new BigDecimal(1);
                //时段数
                BigDecimal totalValue = new BigDecimal(queryData.size());
                //容量数据为0，只是为了返回一个值，实际上是不合格的
                if (cap.floatValue() == 0) {
                    cap = new BigDecimal("1");
                    log.warn("计算准确率装机容量为0，修改为1");
                }
                // Intermediate values keep 9 decimals, and only the final percentage is cut to 2.
                BigDecimal multiplyValue = cap.multiply(totalValue).setScale(9, BigDecimal.ROUND_HALF_UP);
                BigDecimal divideValue = sum.divide(multiplyValue, 9, BigDecimal.ROUND_HALF_UP);
                BigDecimal subtractValue = number.subtract(divideValue).setScale(9, BigDecimal.ROUND_HALF_UP);
                BigDecimal resultBig = subtractValue.multiply(new BigDecimal(100)).setScale(2, BigDecimal.ROUND_HALF_UP);
                // Rounding before the Float conversion keeps stored text such as 80.0 or 87.65.
                result = resultBig.floatValue();//准确率百分
            }
        } else {//光伏
            // Other types score 100 × (1 − √Σ(rp − yc)² / (√n × cap)), one minus the
            // root-mean-square error over capacity. Example: cap 100 and four pairs each off by 10
            // give √400 = 20 over 2 × 100, which is 0.1, so 90.00.
            if (queryData != null && queryData.size() > 0) {
                BigDecimal sum = new BigDecimal(0);
                for (Map<String, BigDecimal> map : queryData) {
                    BigDecimal yc = map.get("yc").setScale(3, BigDecimal.ROUND_HALF_UP);
                    BigDecimal rp = map.get("rp").setScale(4, BigDecimal.ROUND_HALF_UP);
                    BigDecimal DifferenceValue = rp.subtract(yc).setScale(4, BigDecimal.ROUND_HALF_UP);//差值
                    BigDecimal square = DifferenceValue.multiply(DifferenceValue).setScale(9, BigDecimal.ROUND_HALF_UP);//平方
                    sum = sum.add(square);//累加
                }
                BigDecimal number = new BigDecimal(1);
                //时段数
                BigDecimal totalValue = new BigDecimal(queryData.size());
                double totalSqrt = Math.sqrt(totalValue.doubleValue());
                // new BigDecimal(double) keeps the full binary expansion of the root. The multiply
                // and divide below round it to 9 places.
                BigDecimal totalSqrtBig = new BigDecimal(totalSqrt);//平方根
                //容量数据为0，只是为了返回一个值，实际上是不合格的
                if (cap.floatValue() == 0) {
                    cap = new BigDecimal("1");
                    log.warn("计算准确率装机容量为0，修改为1");
                }
                BigDecimal multiplyValue = totalSqrtBig.multiply(cap).setScale(9, BigDecimal.ROUND_HALF_UP);
                double sumSqrt = Math.sqrt(sum.doubleValue());
                BigDecimal sumSqrtBig = new BigDecimal(sumSqrt);

                BigDecimal divideValue = sumSqrtBig.divide(multiplyValue, 9, BigDecimal.ROUND_HALF_UP);
                BigDecimal subtractValue = number.subtract(divideValue).setScale(9, BigDecimal.ROUND_HALF_UP);
                BigDecimal resultBig = subtractValue.multiply(new BigDecimal(100)).setScale(2, BigDecimal.ROUND_HALF_UP);
                result = resultBig.floatValue();//准确率百分
            }
        }
        return result;
    }
}

/*
 * Computes one station's short-term and ultra-short-term forecast accuracy for the previous day
 * and saves both, as text, in one AccuracyPassRate row. generateData first collects one measured
 * record per 15-minute slot. If every measured value is below 10, it assigns fixed results.
 * Otherwise, for each forecast kind, it loads forecasts by a configured lead parameter, pairs them
 * with the measured values slot by slot in dataFilter, and reduces the pairs to a percentage in
 * calculationsData, which relies on sqrt. Any exception ends the run after logging, so no row is
 * written for that day.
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
import java.math.MathContext;
import java.math.RoundingMode;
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
 * 华北计算短期和超短期准确率
 */
@Service
public class AccuracyPassRateCalculateForHBService extends BaseService {
    private static final Logger log = LoggerFactory.getLogger(AccuracyPassRateCalculateForHBService.class);
    private final PowerStationStatusDataRepository powerStationStatusDataRepository;
    private final ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository;
    private final ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;
    private final SysParameterService sysParameterService;
    private final AccuracyPassRateRepository accuracyPassRateRepository;

    @Autowired
    public AccuracyPassRateCalculateForHBService(PowerStationStatusDataRepository powerStationStatusDataRepository,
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
     * 计算前一天的短期和超短期准确率并存入表中
     * 实发功率全部小于10时，短期取80，超短期取85
     */
    public void generateData(ElectricField electricField) {
        // Every failure below ends in the catch block, so the day gets no saved row at all rather
        // than a partial one. Examples are a non-integer lead parameter, a zero capacity, or a
        // null value in a record.
        try {
            //定义计算的数据
            BigDecimal capacity = electricField.getCapacity();


            //计算时间段，每15分钟一个时间点
            // 比如今天是2023年7月18日 此处开始时间是2023年7月17日 00.15 结束时间是2023年7月18日 00:00
            long moment15 = 15 * 60 * 1000L;
            // The slot grid runs from 00:15 yesterday up to and including 00:00 today, which gives
            // 96 points. The same two bounds go to the measured query, both forecast queries and
            // dataFilter, so all of them use one grid.
            long strartTime = DateUtil.offsetDay(DateUtil.beginOfDay(DateTime.now()), -1).getTime() + moment15;
            long endTime = DateUtil.beginOfDay(DateTime.now()).getTime();

            // 实发=总表实发  查询运行状态数据   查询最近24小时的数据
            List<PowerStationStatusData> rList = new ArrayList<>();
            // rpList ends up holding at most one measured record per slot, in slot order. Records
            // whose time is not exactly on a 15-minute boundary of the grid are never picked.
            List<PowerStationStatusData> rpList = new ArrayList<>();
            rList = powerStationStatusDataRepository.findByTimeBetween(new Date(strartTime), new Date(endTime));

            //按时间正序排序
            rList.sort(Comparator.comparing(PowerStationStatusData::getTime));

            //华北是15分钟一次，一天一共需要96个数据
            for (long i = strartTime; i <= endTime; i += moment15) {
                long finalI = i;
                List<PowerStationStatusData> rpResultList = new ArrayList<>();
                //筛选当前时间点的实发，只取一个数据参加计算
                rpResultList = rList.stream().filter(t -> t.getTime().getTime() == finalI).collect(Collectors.toList());
                // A slot with no exact-time record is simply skipped, so rpList can hold fewer
                // than 96 entries and gaps are not filled.
                if (rpResultList != null && rpResultList.size() > 0) {
                    rpList.add(rpResultList.get(0));
                }
            }
            //最终的结果默认值为空
            Float dq = null;
            Float cdq = null;
            // If no slot has a measured record, both results stay null and the row is saved with
            // the missing-data text for both kinds.
            if (rpList != null && rpList.size() > 0) {
                //实发功率全部小于10时直接给定准确率
                List<PowerStationStatusData> rpFilter = new ArrayList<>();
                // A record whose measured value is null throws here and aborts the run.
                rpFilter = rpList.stream().filter(t -> t.getAbleValue().floatValue() < 10).collect(Collectors.toList());

                // The fixed 80 and 85 apply only when every slot present is below 10. A single
                // slot at 10 or above sends both kinds through the full calculation.
                if (rpFilter != null && rpFilter.size() == rpList.size()) {
                    dq = 80f;
                    cdq = 85f;
                } else {

                    //按配置的提前小时数查询短期预测历史数据
                    List<ForecastPowerShortTermHis> stList = new ArrayList<>();
                    List<Map<String, BigDecimal>> stResultList = new ArrayList<>();
                    // The lead parameter defaults to "1" and is parsed with Integer.parseInt, so a
                    // non-integer setting throws NumberFormatException and no row is saved.
                    String sysParameter = sysParameterService.getSysParameter("ACCURACY_DQ_HOWLONGAGO", "1");
                    int howLongAgoForDq = Integer.parseInt(sysParameter);
                    stList = forecastPowerShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(strartTime, endTime, howLongAgoForDq);
                    //进入计算方法
                    stResultList = dataFilter(stList, rpList, electricField.getElectricFieldTypeEnum().name(), "dq", strartTime, endTime);
                    //短期计算后，得出准确率
                    dq = calculationsData(stResultList, capacity);

                    //按配置的提前小时数查询超短期预测历史数据
                    List<ForecastPowerUltraShortTermHis> ustList = new ArrayList<>();
                    List<Map<String, BigDecimal>> ustResultList = new ArrayList<>();
                    int howLongAgoForCdq = 1;
                    String sysParameterCdq = sysParameterService.getSysParameter("ACCURACY_CDQ_HOWLONGAGO", "1");
                    howLongAgoForCdq = Integer.parseInt(sysParameterCdq);
                    //查询超短期预测历史数据
                    ustList = forecastPowerUltraShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(strartTime, endTime, howLongAgoForCdq);
                    //进入计算集合
                    ustResultList = dataFilter(ustList, rpList, electricField.getElectricFieldTypeEnum().name(), "cdq", strartTime, endTime);
                    // The two kinds are computed independently. If one kind has no slot with both
                    // values, only that result is null, so the row can hold a number for one kind
                    // and the missing-data text for the other.
                    cdq = calculationsData(ustResultList, capacity);
                }
            }
            //准备入库
            AccuracyPassRate accuracyPassRate = new AccuracyPassRate();
            // The row is stamped with midnight at the start of yesterday, not with the 00:15 start
            // of the slot grid.
            accuracyPassRate.setTime(DateUtil.offsetDay(DateUtil.beginOfDay(DateTime.now()), -1).getTime());

            if (dq == null) {
                //说明元素据缺失，无法计算
                accuracyPassRate.setShortTermAccuracy("缺失数据,无法计算");
            } else {
                // 计算结果
                accuracyPassRate.setShortTermAccuracy(dq.toString());
            }

            if (cdq == null) {
                accuracyPassRate.setUltraShortTermAccuracy("缺失数据,无法计算");
            } else {
                accuracyPassRate.setUltraShortTermAccuracy(cdq.toString());
            }
            // 上一天的准确率存入表中
            accuracyPassRateRepository.save(accuracyPassRate);

        } catch (Exception e) {
            e.printStackTrace();
            log.error("华北计算短期和超短期准确率失败" + e);
        }
    }

    /**
     * 按15分钟时间点匹配预测值和实发值
     * 结果集合中每个元素为 {yc: 预测值, rp: 实发值}
     *
     * @param list     预测数据（短期或超短期）
     * @param rList    实发数据
     * @param dataType dq 为短期，其他为超短期
     * @return
     */
    private List<Map<String, BigDecimal>> dataFilter(List list, List<PowerStationStatusData> rList, String elcetricFieldTypeName, String dataType, long strartTime, long endTime) {
        // Only one of these two typed lists is filled, chosen by dataType, and the raw list is
        // assigned unchecked. The caller must therefore pass forecasts of the kind that dataType
        // names, or the cast further down throws ClassCastException.
        List<ForecastPowerShortTermHis> dqList = new ArrayList<>();
        List<ForecastPowerUltraShortTermHis> cdqList = new ArrayList<>();
        // 存储最终结果的List
        List<Map<String, BigDecimal>> result = new ArrayList<>();
        if (dataType.equals("dq")) {
            dqList = list;
        } else {
            cdqList = list;
        }
        // An empty or null measured or forecast list returns an empty result, which
        // calculationsData then turns into null.
        if (rList != null && rList.size() > 0 && list != null && list.size() > 0) {
            // Each slot rescans both lists and uses the first exact-time match on each side.
            // Further records at the same time are ignored.
            for (long i = strartTime; i <= endTime; i += 15 * 60 * 1000) {
                long stepTime = i;
                //首先 清空  ycFilter
                List ycFilter = null;
                if (dataType.equals("dq")) {
                    //按照预测时间进行筛选
                    ycFilter = dqList.stream().filter(t -> t.getForecastTime().longValue() == stepTime).collect(Collectors.toList());
                } else {
                    ycFilter = cdqList.stream().filter(t -> t.getForecastTime().longValue() == stepTime).collect(Collectors.toList());
                }
                //首先 清空 rpFilter
                List<PowerStationStatusData> rpFilter = null;
                rpFilter = rList.stream().filter(t -> t.getTime().getTime() == stepTime).collect(Collectors.toList());
                //选取预测和实发都不为空的进行比较
                if (ycFilter != null && ycFilter.size() > 0 && rpFilter != null && rpFilter.size() > 0) {
                    //定义时间取值rpValue（实发）
                    BigDecimal rpValue = rpFilter.get(0).getAbleValue();
                    // 定义预测值
                    BigDecimal ycValue;
                    if (dataType.equals("dq")) {
                        ycValue = ((ForecastPowerShortTermHis) ycFilter.get(0)).getAbleValue();
                    } else {
                        ycValue = ((ForecastPowerUltraShortTermHis) ycFilter.get(0)).getAbleValue();
                    }
                    Map<String, BigDecimal> map = new HashMap<>();
                    // The field type does not change the outcome here, because both branches add
                    // the same pair. Every slot with both values is kept, including measured
                    // values below 10 or equal to zero.
                    if (elcetricFieldTypeName.equals("E1")) {
                        map.put("yc", ycValue);
                        map.put("rp", rpValue);
                        result.add(map);
                    } else {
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
     * 计算准确率
     * 1.求各点 |实发值-预测值| 之和 sum
     * 2.求各点 |(实发值-预测值)^3| / sum 之和
     * 3.开平方根
     * 4.除以装机容量
     * 5.用1减去上一步结果，乘以100得到准确率
     *
     * @param queryData
     * @param capacity  装机容量
     * @return
     */
    private Float calculationsData(List<Map<String, BigDecimal>> queryData, BigDecimal capacity) throws Exception {
        Float result = null;
        // A null or empty pair list returns null, which generateData stores as the missing-data
        // text.
        if (queryData != null && queryData.size() > 0) {
            //定义 （预测值1-实发值1）绝对值的SUM
            BigDecimal sum = new BigDecimal(0);
            for (Map<String, BigDecimal> map : queryData) {
                //某个时间点的预测值
                BigDecimal yc = map.get("yc").setScale(2, BigDecimal.ROUND_HALF_UP);
                //某个时间点的实发值
                BigDecimal rp = map.get("rp").setScale(4, BigDecimal.ROUND_HALF_UP);
                //（预测值 - 实发值）ABS的结果
                BigDecimal DifferenceValue = rp.subtract(yc).setScale(4, BigDecimal.ROUND_HALF_UP).abs();
                // Each difference keeps 4 places, but the running sum is rounded to 2 places after
                // every addition, so sum carries at most 2 decimals.
                sum = sum.add(DifferenceValue).setScale(2, BigDecimal.ROUND_HALF_UP);
            }

            //计算各点误差3次幂的绝对值除以误差绝对值之和，再累加
            BigDecimal number = new BigDecimal(1);
            BigDecimal QASum = new BigDecimal(0);
            // Each term is rounded to 2 places before it is added, so small errors can add 0.00. A
            // zero sum adds 0.00 for every point.
            for (Map<String, BigDecimal> map : queryData) {
                // The second loop applies the same rounding to each value as the first, so each
                // cube uses the same difference that went into sum.
                BigDecimal yc = map.get("yc").setScale(2, BigDecimal.ROUND_HALF_UP);
                BigDecimal rp = map.get("rp").setScale(4, BigDecimal.ROUND_HALF_UP);
                //（实发值 - 预测值）的3次幂取绝对值
                BigDecimal QAResult = rp.subtract(yc).pow(3).setScale(4, BigDecimal.ROUND_HALF_UP).abs();
                //除以误差绝对值之和
                BigDecimal value = sum.signum() == 0 ? BigDecimal.ZERO : QAResult.divide(sum, 2, BigDecimal.ROUND_HALF_UP);
                //累加
                QASum = QASum.add(value);
            }
            //开平方根
            BigDecimal sqrt = sqrt(QASum, 2);
            //除以装机容量
            BigDecimal divideValue = sqrt.divide(capacity, 2, BigDecimal.ROUND_HALF_UP);
            //用1减去上一步结果，得出概率a
            BigDecimal subtractValue = number.subtract(divideValue);
            //用a*100=X%   结束计算
            BigDecimal resultBig = subtractValue.multiply(new BigDecimal(100)).setScale(2, BigDecimal.ROUND_HALF_UP);
            // divideValue keeps only 2 places, so the result moves in whole-percent steps. A zero
            // capacity throws ArithmeticException, and the result goes negative when the root
            // exceeds capacity. Example with capacity 100 and two pairs, measured 50 against
            // forecast 40 and measured 30 against 35: sum is 15, the terms are 1000/15 = 66.67 and
            // 125/15 = 8.33, QASum is 75.00 and its root is 8.66. Dividing by 100 gives 0.09 at 2
            // places, and the result is 91.0.
            result = resultBig.floatValue();

        }
        return result;
    }


    /**
     * 牛顿迭代法求平方根
     */
    public static BigDecimal sqrt(BigDecimal value, int scale) {
        // Runs exactly 100 Newton steps at 100 significant digits, starting from the value itself,
        // then rounds to scale. A zero value, as when every cube term above rounds to 0.00,
        // returns zero at once; otherwise value must be positive.
        if (value.signum() == 0) {
            return BigDecimal.ZERO.setScale(scale);
        }
        BigDecimal num2 = BigDecimal.valueOf(2);
        int precision = 100;
        MathContext mc = new MathContext(precision, RoundingMode.HALF_UP);
        BigDecimal deviation = value;
        int cnt = 0;
        while (cnt < precision) {
            // Each step averages the estimate with value divided by the estimate. For 75 the
            // estimate goes 75, 38, about 19.99, about 11.87, about 9.09, and then settles near
            // 8.66.
            deviation = (deviation.add(value.divide(deviation, mc))).divide(num2, mc);
            cnt++;
        }
        // Rounding to the requested scale happens only once, after the last step, so the 100-digit
        // working precision is kept throughout the iteration.
        deviation = deviation.setScale(scale, BigDecimal.ROUND_HALF_UP);
        return deviation;
    }

}

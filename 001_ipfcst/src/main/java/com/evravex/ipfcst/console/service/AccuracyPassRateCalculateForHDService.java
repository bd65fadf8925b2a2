/*
 * Computes one station's short-term and ultra-short-term forecast accuracy for the previous day
 * with a relative-error measure and saves both, as text, in one AccuracyPassRate row. generateData
 * builds one measured record per 15-minute slot. It either assigns fixed results when every
 * measured value is below 10, or, for each forecast kind, loads forecasts by a configured lead
 * parameter, pairs them in dataFilter and reduces the pairs in calculationsData. dataFilter keeps
 * points by field type, time of day and measured level. Any exception is logged and no row is
 * saved.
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
import java.util.ArrayList;
import java.util.Calendar;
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
 * 华东区域准确率计算服务
 */
@Service
public class AccuracyPassRateCalculateForHDService extends BaseService {
    private static final Logger log = LoggerFactory.getLogger(AccuracyPassRateCalculateForHDService.class);
    private final PowerStationStatusDataRepository powerStationStatusDataRepository;
    private final ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository;
    private final ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;
    private final SysParameterService sysParameterService;
    private final AccuracyPassRateRepository accuracyPassRateRepository;

    @Autowired
    public AccuracyPassRateCalculateForHDService(PowerStationStatusDataRepository powerStationStatusDataRepository,
                                                 ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository,
                                                 ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository,
                                                 SysParameterService sysParameterService, AccuracyPassRateRepository accuracyPassRateRepository) {
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.forecastPowerUltraShortTermHisRepository = forecastPowerUltraShortTermHisRepository;
        this.forecastPowerShortTermHisRepository = forecastPowerShortTermHisRepository;
        this.sysParameterService = sysParameterService;
        this.accuracyPassRateRepository = accuracyPassRateRepository;
    }

    public void generateData(ElectricField electricField) {

        // Any exception below goes to the catch block, so a failed run writes no row for the day.
        try {

            //计算时间段，每15分钟一个时间点
            // 比如今天是2023年7月18日 此处开始时间是2023年7月17日 00.15 结束时间是2023年7月18日 00:00
            long moment15 = 15 * 60 * 1000L;
            // The slot grid runs from 00:15 yesterday through 00:00 today inclusive, which is 96
            // points. These bounds are shared by the measured query, both forecast queries and
            // dataFilter.
            long strartTime = DateUtil.offsetDay(DateUtil.beginOfDay(DateTime.now()), -1).getTime() + moment15;
            long endTime = DateUtil.beginOfDay(DateTime.now()).getTime();

            // 实发=总表实发  查询运行状态数据   查询最近24小时的数据
            List<PowerStationStatusData> rList = new ArrayList<>();
            // rpList will hold at most one measured record per slot, in slot order. Records that
            // are not exactly on a grid time are never picked.
            List<PowerStationStatusData> rpList = new ArrayList<>();
            rList = powerStationStatusDataRepository.findByTimeBetween(new Date(strartTime), new Date(endTime));

            //按时间正序排序
            rList.sort(Comparator.comparing(PowerStationStatusData::getTime));

            //华东是15分钟一次，一天一共需要96个数据
            for (long i = strartTime; i <= endTime; i += moment15) {
                long finalI = i;
                List<PowerStationStatusData> rpResultList = new ArrayList<>();
                //筛选当前时间点的实发，只取一个数据参加计算
                rpResultList = rList.stream().filter(t -> t.getTime().getTime() == finalI).collect(Collectors.toList());
                // Slots with no exact-time record are skipped without filling, so rpList may hold
                // fewer than 96 entries.
                if (rpResultList != null && rpResultList.size() > 0) {
                    rpList.add(rpResultList.get(0));
                }
            }

            Float dq = null;
            Float cdq = null;
            // With no measured record in any slot, both results stay null and both columns get the
            // missing-data text.
            if (rpList != null && rpList.size() > 0) {
                //实发功率全部小于10时直接给定准确率
                List<PowerStationStatusData> rpFilter = new ArrayList<>();
                // A null measured value throws at floatValue and aborts the whole run.
                rpFilter = rpList.stream().filter(t -> t.getAbleValue().floatValue() < 10).collect(Collectors.toList());

                // The fixed 80 and 85 are used only when every slot present is below 10. One slot
                // at 10 or above sends both kinds through dataFilter and calculationsData.
                if (rpFilter != null && rpFilter.size() == rpList.size()) {
                    dq = 80f;
                    cdq = 85f;
                } else {
                    //按配置的提前小时数查询短期预测历史数据
                    List<ForecastPowerShortTermHis> stList = new ArrayList<>();
                    List<Map<String, BigDecimal>> stResultList = new ArrayList<>();
                    // The lead setting defaults to "1". A value that Integer.parseInt cannot read
                    // throws, and no row is saved.
                    String sysParameter = sysParameterService.getSysParameter("ACCURACY_DQ_HOWLONGAGO", "1");
                    int howLongAgoForDq = Integer.parseInt(sysParameter);
                    stList = forecastPowerShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(strartTime, endTime, howLongAgoForDq);
                    //进入计算方法
                    stResultList = dataFilter(stList, rpList, electricField.getElectricFieldTypeEnum().name(), "dq", strartTime, endTime);
                    //短期计算后，得出准确率
                    dq = calculationsData(stResultList);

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
                    // Each kind is computed on its own. If no pair survives for one kind, only
                    // that result is null, so the row may mix a number and the missing-data text.
                    cdq = calculationsData(ustResultList);
                }
            }
            //准备入库
            AccuracyPassRate accuracyPassRate = new AccuracyPassRate();
            // The row is stamped with midnight at the start of yesterday, not with the 00:15 grid
            // start.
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
            log.error("华东计算短期和超短期准确率失败" + e);
        }

    }

    /**
     * 按15分钟时间点匹配预测值和实发值
     * 结果集合中每个元素为 {yc: 预测值, rp: 实发值}
     * E1 类型在11点到14点之间的数据全部参与计算，其余时间及其他类型只计算实发不小于10的数据
     *
     * @param list     预测数据（短期或超短期）
     * @param rList    实发数据
     * @param dataType dq 为短期，其他为超短期
     * @return
     */
    private List<Map<String, BigDecimal>> dataFilter(List list, List<PowerStationStatusData> rList, String elcetricFieldTypeName, String dataType, long strartTime, long endTime) {
        // Only the list matching dataType is filled, and the raw list is assigned unchecked.
        // Forecasts of another kind would make the later cast throw ClassCastException.
        List<ForecastPowerShortTermHis> dqList = new ArrayList<>();
        List<ForecastPowerUltraShortTermHis> cdqList = new ArrayList<>();
        // 存储最终结果的List
        List<Map<String, BigDecimal>> result = new ArrayList<>();
        if (dataType.equals("dq")) {
            dqList = list;
        } else {
            cdqList = list;
        }
        // A null or empty measured or forecast list yields an empty result, which calculationsData
        // turns into null.
        if (rList != null && rList.size() > 0 && list != null && list.size() > 0) {
            // For each slot, both lists are rescanned and only the first exact-time match on each
            // side is used.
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

                    // The window is set on the date of strartTime, which is yesterday, using
                    // Calendar in the JVM's default time zone. Both ends are inclusive, so it
                    // covers the 13 slots from 11:00 to 14:00.
                    if (elcetricFieldTypeName.equals("E1")) {
                        Calendar calendar = Calendar.getInstance();
                        // 以开始时间所在日期为基准
                        calendar.setTimeInMillis(strartTime);
                        // 获取上午十一点钟的时间值
                        calendar.set(Calendar.HOUR_OF_DAY, 11);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        long time11 = calendar.getTimeInMillis();
                        // 获取下午两点钟的时间值
                        calendar.set(Calendar.HOUR_OF_DAY, 14);  // 设置小时为 14 点钟
                        long time14 = calendar.getTimeInMillis();
                        // 11点到14点之间的数据全部参与计算
                        if (stepTime >= time11 && stepTime <= time14) {
                            Map<String, BigDecimal> map = new HashMap<>();
                            map.put("yc", ycValue);
                            //实发为0时取0.01，避免计算时除以0
                            if (rpValue.floatValue() == 0) {
                                // Only an exact zero is replaced, and the point then carries a
                                // very large relative error. For example, a forecast of 5 gives
                                // (0.01 - 5) / 0.01 = -499, which squares to 249001.
                                rpValue = new BigDecimal("0.01");
                                map.put("rp", rpValue);
                            } else {
                                map.put("rp", rpValue);
                            }
                            result.add(map);
                        } else {
                            // Outside the midday window, an E1 point needs a measured value of at
                            // least 10, the same rule that other types follow at every slot.
                            if (rpValue.floatValue() >= 10) {
                                Map<String, BigDecimal> map = new HashMap<>();
                                map.put("yc", ycValue);
                                map.put("rp", rpValue);
                                result.add(map);
                            }
                        }
                    } else {
                        //实发小于10兆瓦的不参与计算
                        if (rpValue.floatValue() >= 10) {
                            // Non-E1 types have no midday exception, so a measured zero is never
                            // kept for them and the divisor in calculationsData is always at least
                            // 10.
                            Map<String, BigDecimal> map = new HashMap<>();
                            map.put("yc", ycValue);
                            map.put("rp", rpValue);
                            result.add(map);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 通过相对误差计算法计算
     * 准确率 = (1 - sqrt(1/n * sum(((实发值-预测值)/实发值)^2))) * 100，四舍五入保留2位
     *
     * @param queryData
     * @return
     */
    private Float calculationsData(List<Map<String, BigDecimal>> queryData) throws Exception {
        Float result = null;
        // A null or empty pair list returns null, which generateData stores as the missing-data
        // text.
        if (queryData != null && queryData.size() > 0) {
            //定义相对误差平方的SUM
            BigDecimal sum = new BigDecimal(0);
            // Each point adds ((rp - yc) / rp)^2. yc is kept to 2 places and rp to 4 before the
            // difference, and the quotient and its square are each rounded to 9 places.
            for (Map<String, BigDecimal> map : queryData) {
                //某个时间点的预测值
                BigDecimal yc = map.get("yc").setScale(2, BigDecimal.ROUND_HALF_UP);
                //某个时间点的实发值
                BigDecimal rp = map.get("rp").setScale(4, BigDecimal.ROUND_HALF_UP);
                // 差值  保留4位小数
                BigDecimal DifferenceValue = rp.subtract(yc).setScale(4, BigDecimal.ROUND_HALF_UP);
                // 除法运算  保留9位小数
                BigDecimal divisionVlaue = DifferenceValue.divide(rp, 9, BigDecimal.ROUND_HALF_UP);
                // 平方运算  保留9位小数
                BigDecimal square = divisionVlaue.multiply(divisionVlaue).setScale(9, BigDecimal.ROUND_HALF_UP);
                // 求和sum
                sum = sum.add(square);
            }
            //1/n，n为数据个数
            BigDecimal number = new BigDecimal(1);
            // n counts only the pairs dataFilter kept, not the 96 slots, so filtered-out slots
            // have no effect on the result.
            BigDecimal totalValue = new BigDecimal(queryData.size());
            //计算比值
            BigDecimal radio = number.divide(totalValue, 9, BigDecimal.ROUND_HALF_UP);
            // 乘法运算values = radio * sum
            BigDecimal multiplicationVlaue = radio.multiply(sum).setScale(9, BigDecimal.ROUND_HALF_UP);
            //根号运算  values = sqrt(values)
            double sqrt = Math.sqrt(multiplicationVlaue.doubleValue());
            // The root is taken in double precision. new BigDecimal(double) takes the exact binary
            // value, which is then rounded to 9 places.
            BigDecimal sqrtValue = new BigDecimal(sqrt).setScale(9, BigDecimal.ROUND_HALF_UP);
            // 计算1 - sqrtValue
            BigDecimal subtractValue = number.subtract(sqrtValue).setScale(9, BigDecimal.ROUND_HALF_UP);
            //用a*100=X%   结束计算
            BigDecimal resultBig = subtractValue.multiply(new BigDecimal(100)).setScale(2, BigDecimal.ROUND_HALF_UP);
            // Example with two pairs, measured 50 against forecast 40 and measured 20 against 25.
            // The relative errors are 0.2 and -0.25, and their squares sum to 0.1025. Half of that
            // is 0.05125, whose root is about 0.226385, and the result is 77.36. The result goes
            // negative once the root exceeds 1.
            result = resultBig.floatValue();

        }
        return result;
    }

}

/*
 * Computes the previous day's short-term and ultra-short-term forecast accuracy for one station
 * and saves it as a single AccuracyPassRate record. generateData collects actual power readings at
 * each 15-minute mark of that day. For each forecast kind, it pairs the forecasts with those
 * readings through dataFilter and scores the pairs with calculationsData. Either score falls back
 * to a missing-data message when no pairs exist. Any exception on the way is only logged, and no
 * record is saved.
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
 * 计算准确率
 *
 */
@Service
public class AccuracyPassRateCalculateForXNService extends BaseService {

    private static final Logger log = LoggerFactory.getLogger(AccuracyPassRateCalculateForXNService.class);

    private final PowerStationStatusDataRepository powerStationStatusDataRepository;
    private final ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository;
    private final ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;
    private final SysParameterService sysParameterService;
    private final AccuracyPassRateRepository accuracyPassRateRepository;


    @Autowired
    public AccuracyPassRateCalculateForXNService(PowerStationStatusDataRepository powerStationStatusDataRepository,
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
     * Builds and saves one accuracy record for the day before the current one, using the station's
     * type and installed capacity from electricField.
     */
    public void generateData(ElectricField electricField) {
        try {
            // 15 minutes in milliseconds (900,000), the step between compared points.
            long moment15 = 1000 * 60 * 15;
            // The window runs from 00:15 of yesterday to 00:00 of today, inclusive at both ends of
            // the loop below. That gives 96 points: 00:15, 00:30, …, 24:00.
            long strartTime = DateUtil.offsetDay(DateUtil.beginOfDay(DateTime.now()),-1).getTime() + moment15;
            long endTime = DateUtil.beginOfDay(DateTime.now()).getTime();

            //第一步，取出实时数据并过滤
            List<PowerStationStatusData> rList = new ArrayList<>();
            List<PowerStationStatusData> rpList = new ArrayList<>();
            // Sorting keeps records with equal timestamps in repository order, because List.sort
            // is stable, so "first" below means the first returned for that time.
            rList = powerStationStatusDataRepository.findByTimeBetween(new Date(strartTime), new Date(endTime));
            rList.sort(Comparator.comparing(PowerStationStatusData::getTime));
            // Only readings whose time falls exactly on a 15-minute mark are kept, one per mark.
            // Readings at other instants are ignored.
            for (long i = strartTime; i <= endTime; i += moment15) {
                long finalI = i;
                //多个取第一个
                List<PowerStationStatusData> rpResultList = new ArrayList<>();
                rpResultList = rList.stream().filter(t -> t.getTime().getTime() == finalI).collect(Collectors.toList());
                if (rpResultList != null && rpResultList.size() > 0) {
                    rpList.add(rpResultList.get(0));
                }
            }

            Float dq = null;
            Float cdq = null;
            // With no actual readings, dq and cdq stay null and both columns get the missing-data
            // text.
            if (rpList != null && rpList.size() > 0) {
                //取短期数据
                List<ForecastPowerShortTermHis> stList = new ArrayList<>();
                List<Map<String, BigDecimal>> stResultList = new ArrayList<>();
                // How far ahead of the target time a forecast was made, read from a system
                // parameter that defaults to "1". A non-numeric value makes parseInt throw, which
                // ends the whole run in the catch below.
                String sysParameter = sysParameterService.getSysParameter("ACCURACY_DQ_HOWLONGAGO", "1");
                int howLongAgoForDq = Integer.parseInt(sysParameter);
                stList = forecastPowerShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(strartTime, endTime, howLongAgoForDq);
                // 过滤数据
                stResultList = dataFilter(stList, rpList, electricField.getElectricFieldTypeEnum().name(), "dq", strartTime, endTime);
                // 计算准确率
                dq = calculationsData(stResultList, electricField.getCapacity());

                //取超短期数据
                List<ForecastPowerUltraShortTermHis> ustList = new ArrayList<>();
                List<Map<String, BigDecimal>> ustResultList = new ArrayList<>();
                sysParameter = sysParameterService.getSysParameter("ACCURACY_CDQ_HOWLONGAGO", "1");
                int howLongAgoForCdq = Integer.parseInt(sysParameter);
                ustList = forecastPowerUltraShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(strartTime, endTime, howLongAgoForCdq);
                // 过滤数据
                ustResultList = dataFilter(ustList, rpList, electricField.getElectricFieldTypeEnum().name(), "cdq", strartTime, endTime);
                //计算准确率
                cdq = calculationsData(ustResultList, electricField.getCapacity());
            }
            // The record's time is the start of yesterday in milliseconds, the same day the window
            // covers.
            AccuracyPassRate accuracyPassRate = new AccuracyPassRate();
            //封装准确率到结果类
            accuracyPassRate.setTime(DateUtil.offsetDay(DateUtil.beginOfDay(DateTime.now()), -1).getTime());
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
            e.printStackTrace();
            log.error("西南计算短期和超短期准确率失败" + e);
        }
    }

    /**
     * 过滤数据  把预测功率和实际功率对应，得list<Map<yc,rp>>  yc  rp 都是BigDecimal
     *
     * @param list              需要过滤的预测功率数据
     * @param rList             实际功率数据
     * @param electricFieldType 场站类型
     * @param dataType          过滤数据的类型   dq 或 cdq
     * @param strartTime        起始时间
     * @param endTime           结束时间
     * @return 预测与实际功率对应的数据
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
        if (rList != null && rList.size() > 0
                && list != null && list.size() > 0) {
            // Empty inputs skip the loop and return an empty list, which calculationsData turns
            // into null.
            for (long i = strartTime; i <= endTime; i += 1000 * 60 * 15) {
                long stepTime = i;
                List ycFilter = null;
                if (dataType.equals("dq")) {
                    ycFilter = dqList.stream().filter(t -> t.getForecastTime() == stepTime).collect(Collectors.toList());
                } else {
                    ycFilter = cdqList.stream().filter(t -> t.getForecastTime() == stepTime).collect(Collectors.toList());
                }
                List<PowerStationStatusData> rpFilter = null;
                rpFilter = rList.stream().filter(t -> t.getTime().getTime() == stepTime).collect(Collectors.toList());

                if (ycFilter != null && ycFilter.size() > 0
                        && rpFilter != null && rpFilter.size() > 0) {
                    // Only the first match on each side is used when several share a timestamp.
                    BigDecimal rpValue = rpFilter.get(0).getAbleValue();
                    BigDecimal ycValue;
                    if (dataType.equals("dq")) {
                       ycValue=((com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis) ycFilter.get(0)).getAbleValue();
                    }else {
                        ycValue=((com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis) ycFilter.get(0)).getAbleValue();
                    }
                    if (electricFieldType.equals("E1")) {
                        Map<String, BigDecimal> map = new HashMap<>();
                        map.put("yc", ycValue);
                        map.put("rp", rpValue);
                        result.add(map);
                    } else {
                        Map<String, BigDecimal> map = new HashMap<>();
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
     * 通用 计算准确率
     *
     * @param queryData  待计算数据
     * @param cap        装机容量
     * @return 准确率，无数据时为null
     * @throws Exception
     */
    private Float calculationsData(List<Map<String, BigDecimal>> queryData, BigDecimal cap) throws Exception {
        Float result = null;
        if (queryData != null && queryData.size() > 0) {
            //先将数据转化，然后计算
            //第一部，先算差值平方和
            BigDecimal sum = new BigDecimal(0);
            for (Map<String, BigDecimal> map : queryData) {
                // Forecast is rounded to 3 decimals and actual to 4 before subtracting. For
                // example, yc 12.34567 becomes 12.346, rp 12.00004 becomes 12.0000, the difference
                // is −0.3460, and its square is 0.119716000.
                BigDecimal yc = map.get("yc").setScale(3, RoundingMode.HALF_UP);
                BigDecimal rp = map.get("rp").setScale(4, RoundingMode.HALF_UP);
                //差值
                BigDecimal DifferenceValue = rp.subtract(yc).setScale(4, RoundingMode.HALF_UP);
                //差值平方和
                BigDecimal square = DifferenceValue.multiply(DifferenceValue).setScale(9, RoundingMode.HALF_UP);
                sum = sum.add(square);
            }
            //准确率为1
            BigDecimal number = new BigDecimal(1);
            //对总数开平方
            BigDecimal totalValue = new BigDecimal(queryData.size());
            double totalSqrt = Math.sqrt(totalValue.doubleValue());
            BigDecimal totalSqrtBig = new BigDecimal(totalSqrt);
            //乘以装机
            if (cap.floatValue() == 0) {
                cap = new BigDecimal("1");
                log.warn("计算准确率装机容量为0，修改为1");
            }
            BigDecimal multiplyValue = totalSqrtBig.multiply(cap).setScale(9, RoundingMode.HALF_UP);
            double sumSqrt = Math.sqrt(sum.doubleValue());
            BigDecimal sumSqrtBig = new BigDecimal(sumSqrt);
            // The quotient is fixed to 9 decimals, which bounds the exact binary expansions
            // carried by the BigDecimal(double) values above.
            BigDecimal divideValue = sumSqrtBig.divide(multiplyValue, 9, RoundingMode.HALF_UP);
            //减
            BigDecimal subtractValue = number.subtract(divideValue).setScale(9, RoundingMode.HALF_UP);
            BigDecimal resultBig = subtractValue.multiply(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP);
            result = resultBig.floatValue();
        }
        return result;
    }


}

/*
 * Computes short-term and ultra-short-term accuracy, without pass rates, for one electric field
 * over the window from getQueryTime, and saves them as one AccuracyPassRate. generateData loads
 * status samples once and passes them through filterData. For each forecast kind it loads
 * forecasts at the configured horizon and hands both lists to dataFilter. dataFilter pairs them
 * per 15-minute slot, then drops or adjusts points by field type and time of day. Each non-empty
 * set goes to CalculateMethod.calculateC6 and is stored with a percent sign; an empty set stores
 * placeholder text. The record is saved once at the end, even if a calculation threw.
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
import java.util.Calendar;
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
public class AccuarcyPassRateCalculateServiceE32 implements IAccuracyPassRateCalculate {
    private static final Logger log = LoggerFactory.getLogger(AccuarcyPassRateCalculateServiceE32.class);

    private final PowerStationStatusDataRepository powerStationStatusDataRepository;

    private final ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository;

    private final ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;

    private final SysParameterService sysParameterService;

    private final AccuracyPassRateRepository accuracyPassRateRepository;

    @Autowired
    public AccuarcyPassRateCalculateServiceE32(PowerStationStatusDataRepository powerStationStatusDataRepository,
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

    @Override
    public void generateData(ElectricField electricField) {
        // This uses getQueryTime, not the getQueryTimeSh used by the E23 services.
        long[] queryTime = IAccuracyPassRateCalculate.getQueryTime();//[0]开始时间，[1]结束时间
        long startTime = queryTime[0];
        long endTime = queryTime[1];
        AccuracyPassRate accuracyPassRate = new AccuracyPassRate();
        accuracyPassRate.setTime(endTime);
        // The type name is only used inside dataFilter, where E1 gets the 11:00 to 14:00 rule.
        String eType = electricField.getElectricFieldTypeEnum().name();
        List<PowerStationStatusData> pList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
        // Only samples kept by filterData take part in either pass.
        List<PowerStationStatusData> psList = IAccuracyPassRateCalculate.filterData(pList);
        String sysParameter = sysParameterService.getSysParameter("ACCURACY_DQ_HOWLONGAGO", "1");
        // Defaults to "1". A non-integer value makes parseInt throw NumberFormatException, ending
        // the method before saving.
        int howLongAgoForDq = Integer.parseInt(sysParameter);
        //查询日前数据
        List<ForecastPowerShortTermHis> fList = forecastPowerShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, howLongAgoForDq);
        // 有可用数据的list
        List<Map<String, BigDecimal>> dataDq = new ArrayList<>();

        //日前数据
        dataDq = this.dataFilter(fList, psList, eType, "dq", startTime, endTime);
        if (dataDq.size() > 0) {
            try {
                // If calculateC6 throws, the exception is logged and the field stays unset; saving
                // still happens.
                BigDecimal accuarcyDq = CalculateMethod.calculateC6(dataDq);
                accuracyPassRate.setShortTermAccuracy(accuarcyDq.toString() + "%");
            } catch (Exception e) {
                e.printStackTrace();
                log.error("计算短期准确率错误");
            }
        } else {
            //无可用数据计算
            accuracyPassRate.setShortTermAccuracy("无可用数据计算");
        }
        String sysParameterCdq = sysParameterService.getSysParameter("ACCURACY_CDQ_HOWLONGAGO", "16");
        // Defaults to "16" and has the same parseInt failure behaviour.
        int howLongAgoForCdq = Integer.parseInt(sysParameterCdq);
        List<ForecastPowerUltraShortTermHis> uList = forecastPowerUltraShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, howLongAgoForCdq);
        List<Map<String, BigDecimal>> dataCdq = new ArrayList<>();
        //超短期数据
        dataCdq = this.dataFilter(uList, psList, eType, "cdq", startTime, endTime);
        if (dataCdq.size() > 0) {
            try {
                BigDecimal accuarcyCdq = CalculateMethod.calculateC6(dataCdq);
                accuracyPassRate.setUltraShortTermAccuracy(accuarcyCdq.toString() + "%");
            } catch (Exception e) {
                e.printStackTrace();
                log.error("计算超短期准确率错误");
            }
        } else {
            //无可用数据计算
            accuracyPassRate.setUltraShortTermAccuracy("无可用数据计算");
        }
        // One save per call covers both passes.
        accuracyPassRateRepository.save(accuracyPassRate);
    }

    /*
    数据过滤
     */
    private List<Map<String, BigDecimal>> dataFilter(List list, List<PowerStationStatusData> rList, String electricFieldType, String dataType, long strartTime, long endTime) {
        List<ForecastPowerShortTermHis> dqList = new ArrayList<>();
        List<ForecastPowerUltraShortTermHis> cdqList = new ArrayList<>();
        long moment15 = 15 * 60 * 1000L;
        // This value is substituted for a zero actual value inside the E1 midday window.
        BigDecimal df = new BigDecimal("0.01");
        // Actual values below this are dropped, both outside the E1 window and for all non-E1
        // fields.
        BigDecimal compare = new BigDecimal("10");// 对比值
        List<Map<String, BigDecimal>> result = new ArrayList<>();
        if (dataType.equals("dq")) {
            dqList = list;
        } else {
            cdqList = list;
        }
        // A null or empty list on either side returns an empty result, without looping.
        if (rList != null && rList.size() > 0 && list != null && list.size() > 0) {
            for (long i = strartTime; i <= endTime; i += moment15) {
                long stepTime = i;
                List ycFilter = null;
                if (dataType.equals("dq")) {
                    ycFilter = dqList.stream().filter(t -> t.getForecastTime() == stepTime)
                            .collect(Collectors.toList());
                } else {
                    ycFilter = cdqList.stream().filter(t -> t.getForecastTime() == stepTime)
                            .collect(Collectors.toList());
                }
                List<PowerStationStatusData> rpFilter = null;
                rpFilter = rList.stream().filter(t -> t.getTime().getTime() == stepTime)
                        .collect(Collectors.toList());
                // Only exact-millisecond matches pair, and the first record of each list is used.
                if (ycFilter != null && ycFilter.size() > 0 && rpFilter != null && rpFilter.size() > 0) {
                    BigDecimal rpValue = rpFilter.get(0).getAbleValue();
                    BigDecimal ycValue;
                    if (dataType.equals("dq")) {
                        ycValue = ((ForecastPowerShortTermHis) ycFilter.get(0)).getAbleValue();
                    } else {
                        ycValue = ((ForecastPowerUltraShortTermHis) ycFilter.get(0)).getAbleValue();
                    }
                    if (electricFieldType.equals("E1")) {
                        Calendar calendar = Calendar.getInstance();
                        // The window is anchored on the calendar day of strartTime, in the JVM
                        // default time zone. If the range crosses midnight, only the start day
                        // gets the midday rule. The window is rebuilt for every paired slot.
                        calendar.setTimeInMillis(strartTime);
                        calendar.set(Calendar.HOUR_OF_DAY, 11);  //设置小时数
                        calendar.set(Calendar.MINUTE, 0);       //设置分钟数
                        calendar.set(Calendar.SECOND, 0);       //设置秒数
                        calendar.set(Calendar.MILLISECOND, 0);  //毫秒
                        long time11 = calendar.getTimeInMillis();
                        calendar.set(Calendar.HOUR_OF_DAY, 14);  //设置小时数
                        long time14 = calendar.getTimeInMillis();
                        // 11:00:00.000 and 14:00:00.000 are both inside. Every paired point in
                        // this window is kept, whatever its size.
                        if (stepTime >= time11 && stepTime <= time14) {
                            // 11点到14点特殊处理
                            Map<String, BigDecimal> map = new HashMap<>();
                            map.put("yc", ycValue);
                            // The exact float equality means only a true zero is replaced. For
                            // example, an actual 0 at 12:15 becomes sj 0.01, while an actual 0.001
                            // stays as is.
                            if (rpValue.floatValue() == IAccuracyPassRateCalculate.ZERO.floatValue()) {
                                map.put("sj", df);
                            } else {
                                map.put("sj", rpValue);
                            }
                            result.add(map);
                        } else {
                            // 11到14点之外的数据
                            if (rpValue.floatValue() >= compare.floatValue()) {
                                Map<String, BigDecimal> map = new HashMap<>();
                                map.put("yc", ycValue);
                                map.put("sj", rpValue);
                                result.add(map);
                            }
                        }
                    } else {
                        // 其他数据处理
                        if (rpValue.floatValue() >= compare.floatValue()) {
                            Map<String, BigDecimal> map = new HashMap<>();
                            map.put("yc", ycValue);
                            map.put("sj", rpValue);
                            result.add(map);
                        }
                    }
                }
            }
        }
        // The list may be empty if every slot was unpaired or filtered out.
        return result;
    }
}

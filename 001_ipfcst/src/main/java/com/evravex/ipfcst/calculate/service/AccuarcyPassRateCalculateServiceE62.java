/*
 * Computes and stores forecast accuracy for a power station at the quarter-hour that ends 15
 * minutes before the query time. generateData reads station status records and forecast history
 * through the injected repositories and services: short-term and ultra-short-term forecasts, plus
 * integrated forecasts when the correction bean reports type "real". The arithmetic itself is
 * delegated to CalculateMethod: calculateC3 for one short-term point, calculateC4 for ultra-short
 * accuracy, and calculateC9 for day-to-date root-mean-square figures. Point values go into an
 * AccuracyPassRate, root-mean-square values into an AccuracyPassRateDay, and an optional second
 * AccuracyPassRate is tagged "integration". Forecast lead times come from system parameters.
 */
package com.evravex.ipfcst.calculate.service;

import cn.hutool.core.date.DateUtil;

import com.evravex.ipfcst.common.core.integration.correct.dq.IForePowerShortTermCorrect;
import com.evravex.ipfcst.common.data.abst.equipmentstatus.AbstractEquipmentStatusData;
import com.evravex.ipfcst.common.data.entity.AccuracyPassRate;
import com.evravex.ipfcst.common.data.entity.AccuracyPassRateDay;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.entity.integration.InForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.repository.AccuracyPassRateDayRepository;
import com.evravex.ipfcst.common.data.repository.AccuracyPassRateRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermHisRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerUltraShortTermHisRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.console.service.SysParameterService;
import com.evravex.ipfcst.fileupload.integration.service.InForecastPowerShortTermHisService;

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
 * @description: 实际情况计算准确率
 */
@Service
public class AccuarcyPassRateCalculateServiceE62 implements IAccuracyPassRateCalculate {
    private static final Logger log = LoggerFactory.getLogger(AccuarcyPassRateCalculateServiceE62.class);
    //实际装机容量乘一定比例为判定不予考核必要条件
    private static final BigDecimal RADIO = new BigDecimal("0.03");
    /**
     * These fields are set only in the constructor, and generateData keeps all working data in
     * locals, so calls share nothing but these collaborators.
     */
    private final PowerStationStatusDataRepository powerStationStatusDataRepository;
    private final ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository;
    private final ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;
    private final SysParameterService sysParameterService;
    private final AccuracyPassRateRepository accuracyPassRateRepository;
    private final AccuracyPassRateDayRepository accuracyPassRateDayRepository;
    private final InForecastPowerShortTermHisService inForecastPowerShortTermHisService;
    private final IForePowerShortTermCorrect inForePowerShortTermCorrect;


    @Autowired
    public AccuarcyPassRateCalculateServiceE62(PowerStationStatusDataRepository powerStationStatusDataRepository,
                                               ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository,
                                               ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository,
                                               SysParameterService sysParameterService, AccuracyPassRateRepository accuracyPassRateRepository,
                                               AccuracyPassRateDayRepository accuracyPassRateDayRepository, InForecastPowerShortTermHisService inForecastPowerShortTermHisService,
                                               IForePowerShortTermCorrect inForePowerShortTermCorrect) {
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.forecastPowerUltraShortTermHisRepository = forecastPowerUltraShortTermHisRepository;
        this.forecastPowerShortTermHisRepository = forecastPowerShortTermHisRepository;
        this.sysParameterService = sysParameterService;
        this.accuracyPassRateRepository = accuracyPassRateRepository;
        this.accuracyPassRateDayRepository = accuracyPassRateDayRepository;
        this.inForecastPowerShortTermHisService = inForecastPowerShortTermHisService;
        this.inForePowerShortTermCorrect = inForePowerShortTermCorrect;

    }

    /**
     * Runs the whole calculation for one field. Once the queries and parameter parsing succeed,
     * both plain records are saved even when some accuracy fields stay unset because a calculation
     * threw. Calculation failures are logged and not rethrown.
     */
    @Override
    public void generateData(ElectricField electricField) {

        // 当前时刻前15min  本次计算结果时间点的前15min
        long[] queryTime = IAccuracyPassRateCalculate.getQueryTimeSh();
        // Quarter-hour step in milliseconds. It sets both the offset of endTime from the query
        // time and the spacing of the day-to-date sampling loops.
        long moment15 = 15 * 60 * 1000L;
        // Example: if queryTime[1] is 10:30, endTime is 10:15, dqStarTime is 10:00 and
        // cdqStartTime is the start of endTime's day.
        long endTime = queryTime[1] - moment15;
        long dqStarTime = endTime - moment15;
        long cdqStartTime = DateUtil.beginOfDay(new Date(endTime)).getTime();
        BigDecimal capacity = electricField.getCapacity();
        // Threshold for treating a point as not assessable. It is produced by compareRadio from
        // RADIO, the field capacity and a scale of 2, and every comparison below uses its float
        // value.
        BigDecimal compare = IAccuracyPassRateCalculate.compareRadio(RADIO, capacity, 2);
        //AccuracyPassRate保存判定不予考核（系统中没有实测数据记为不具备考核条件）
        AccuracyPassRate accuracyPassRate = new AccuracyPassRate();
        // Both records share endTime, the moment that every point value below refers to.
        accuracyPassRate.setTime(endTime);
        //AccuracyPassRateDay保存判定不予考核（系统中没有实测数据记为不具备考核条件）
        AccuracyPassRateDay accuracyPassRateDay = new AccuracyPassRateDay();
        accuracyPassRateDay.setTime(endTime);

        //从配置文件中读取短期预测提前1小时的数据
        String sysParameter = sysParameterService.getSysParameter("ACCURACY_DQ_HOWLONGAGO", "1");
        // A non-numeric parameter makes parseInt throw NumberFormatException before anything is
        // saved.
        int howLongAgoForDq = Integer.parseInt(sysParameter);

        //短期准确率用预测提前1小时的数据
        ForecastPowerShortTermHis forecastPowerShortTermHis = forecastPowerShortTermHisRepository.findByForecastTimeAndForecastHowLongAgo(endTime, howLongAgoForDq);
        // Only the latest status record in the 15-minute window up to endTime is compared with the
        // single forecast for endTime.
        List<PowerStationStatusData> pssdList = powerStationStatusDataRepository.findByTimeBetween(new Date(dqStarTime), new Date(endTime));
        if (pssdList != null && pssdList.size() > 0 && forecastPowerShortTermHis != null) {
            // Sorting newest first makes get(0) the status record closest to endTime. The list is
            // sorted in place and reused by the integration branch.
            pssdList.sort(Comparator.comparing(AbstractEquipmentStatusData::getTime).reversed());
            PowerStationStatusData powerStationStatusData = pssdList.get(0);
            BigDecimal ableValue = powerStationStatusData.getAbleValue();
            // Decision for the single short-term point, with compare as the threshold. If the
            // forecast is zero, an actual at or below compare gives "不予考核" and a higher actual
            // gives zero percent. If the actual is zero, the same rule applies to the forecast. If
            // both are non-zero, the result comes from calculateC3(forecast, actual). A negative
            // actual counts as no usable data.
            if (ableValue.floatValue() >= IAccuracyPassRateCalculate.ZERO.floatValue()) {
                BigDecimal ableValue2 = forecastPowerShortTermHis.getAbleValue();
                if (ableValue2.floatValue() == IAccuracyPassRateCalculate.ZERO.floatValue()) {
                    if (ableValue.floatValue() <= compare.floatValue()) {
                        accuracyPassRate.setShortTermAccuracy("不予考核");
                    } else {
                        // The string is the ZERO constant's float value with a percent sign
                        // appended, not a computed accuracy.
                        String accuracy = IAccuracyPassRateCalculate.ZERO.floatValue() + "%";
                        accuracyPassRate.setShortTermAccuracy(accuracy);
                    }
                } else {
                    if (ableValue.floatValue() == IAccuracyPassRateCalculate.ZERO.floatValue()) {
                        if (ableValue2.floatValue() <= compare.floatValue()) {
                            accuracyPassRate.setShortTermAccuracy("不予考核");
                        } else {
                            String accuracy = IAccuracyPassRateCalculate.ZERO.floatValue() + "%";
                            accuracyPassRate.setShortTermAccuracy(accuracy);
                            // Whatever this branch or the no-data branches write to the day
                            // record's short-term field is replaced further down whenever
                            // calculateC9 succeeds on the day-to-date data.
                            accuracyPassRateDay.setShortTermAccuracy(accuracy);
                        }
                    } else {
                        // If calculateC3 throws, the short-term field stays unset and the record
                        // is still saved later.
                        try {
                            String accuracy = CalculateMethod.calculateC3(ableValue2, ableValue).toString() + "%";
                            accuracyPassRate.setShortTermAccuracy(accuracy);
                        } catch (Exception e) {
                            e.printStackTrace();
                            log.error("计算短期准确率错误");
                        }
                    }
                }
            } else {
                accuracyPassRate.setShortTermAccuracy("无可用数据计算");
                accuracyPassRateDay.setShortTermAccuracy("无可用数据计算");
            }
        } else {
            accuracyPassRate.setShortTermAccuracy("无可用数据计算");
            accuracyPassRateDay.setShortTermAccuracy("无可用数据计算");
        }

        // Day-to-date samples for the short-term root-mean-square figure run from the start of
        // endTime's day up to and including endTime.
        List<PowerStationStatusData> pssdListForRootMeanSquare = powerStationStatusDataRepository.findByTimeBetween(new Date(cdqStartTime), new Date(endTime));
        List<Map<String, BigDecimal>> shortData = new ArrayList<>();
        List<ForecastPowerShortTermHis> forecastShortList = forecastPowerShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(cdqStartTime,
                endTime, howLongAgoForDq);
        // Records are matched by exact millisecond equality on a grid anchored at the start of the
        // day, so only times on quarter-hour marks from that start are paired. For an endTime of
        // 10:15 the loop visits 42 slots, 00:00 through 10:15.
        for (long time = cdqStartTime; time <= endTime; time = time + moment15) {
            final long finalTime = time;
            List<ForecastPowerShortTermHis> shortFilter = forecastShortList.stream().filter(u -> u.getForecastTime() == finalTime)
                    .collect(Collectors.toList());
            List<PowerStationStatusData> pFilter = pssdListForRootMeanSquare.stream().filter(p -> p.getTime().getTime() == finalTime)
                    .collect(Collectors.toList());
            Map<String, BigDecimal> shortMapForRootMeanSquare = new HashMap<>();
            // A slot is used only if both a forecast and a status record exist for it. When
            // several match, the first in query order is taken, and a slot missing either side is
            // skipped rather than counted as zero.
            if (shortFilter != null && shortFilter.size() > 0 && pFilter != null && pFilter.size() > 0) {
                shortMapForRootMeanSquare = new HashMap<>();
                shortMapForRootMeanSquare.put("sj", pFilter.get(0).getAbleValue());
                shortMapForRootMeanSquare.put("yc", shortFilter.get(0).getAbleValue());
                shortMapForRootMeanSquare.put("openCapacity", pFilter.get(0).getOpenCapacity());
                // Only the short-term maps carry the slot time, stored as a BigDecimal of epoch
                // milliseconds. The ultra-short maps have no "time" entry.
                shortMapForRootMeanSquare.put("time", new BigDecimal(finalTime));
                shortData.add(shortMapForRootMeanSquare);
            }
        }
        String rootMeanSquareValue;
        try {
            // Unlike the ultra-short path, no emptiness check comes before this call, so an empty
            // shortData list goes straight to calculateC9. Any exception is only logged, and the
            // day record keeps the value set earlier.
            rootMeanSquareValue = "";
            rootMeanSquareValue = CalculateMethod.calculateC9(shortData).toString() + "%";
            accuracyPassRateDay.setShortTermAccuracy(rootMeanSquareValue);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("计算短期准确率均方根误差错误");
        }
        //从配置文件中读取超短期预测提前8小时的数据
        String sysParameterCdq = sysParameterService.getSysParameter("ACCURACY_CDQ_HOWLONGAGO", "8");
        // As with the short-term lead time, a non-numeric value throws here. The default is 8.
        int howLongAgoForCdq = Integer.parseInt(sysParameterCdq);
        //超短期准确率用预测提前8小时的数据
        List<ForecastPowerUltraShortTermHis> ultraList = forecastPowerUltraShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(cdqStartTime,
                endTime, howLongAgoForCdq);
        // This query covers the same range as pssdListForRootMeanSquare.
        List<PowerStationStatusData> psList = powerStationStatusDataRepository.findByTimeBetween(new Date(cdqStartTime), new Date(endTime));
        List<Map<String, BigDecimal>> data = new ArrayList<>();
        List<Map<String, BigDecimal>> ultraData = new ArrayList<>();
        for (long time = cdqStartTime; time <= endTime; time = time + moment15) {
            final long finalTime = time;
            List<ForecastPowerUltraShortTermHis> ultraFilter = ultraList.stream().filter(u -> u.getForecastTime() == finalTime)
                    .collect(Collectors.toList());
            List<PowerStationStatusData> pFilter = psList.stream().filter(p -> p.getTime().getTime() == finalTime)
                    .collect(Collectors.toList());
            // Each matched slot goes into ultraData for the root-mean-square figure. It goes into
            // data for calculateC4 only if the actual or the forecast exceeds compare. Example
            // with compare at 3: actual 2 and forecast 1 counts only toward the root-mean-square,
            // while actual 2 and forecast 5 counts toward both.
            if (ultraFilter != null && ultraFilter.size() > 0 && pFilter != null && pFilter.size() > 0) {
                BigDecimal pAbleValue = pFilter.get(0).getAbleValue();
                BigDecimal uAbleValue = ultraFilter.get(0).getAbleValue();
                Map<String, BigDecimal> ultraMapForRootMeanSquare = new HashMap<>();
                ultraMapForRootMeanSquare.put("sj", pFilter.get(0).getAbleValue());
                ultraMapForRootMeanSquare.put("yc", ultraFilter.get(0).getAbleValue());
                ultraMapForRootMeanSquare.put("openCapacity", pFilter.get(0).getOpenCapacity());
                ultraData.add(ultraMapForRootMeanSquare);
                if (pAbleValue.floatValue() > compare.floatValue() || uAbleValue.floatValue() > compare.floatValue()) {
                    Map<String, BigDecimal> map = new HashMap<>();
                    map.put("sj", pFilter.get(0).getAbleValue());
                    map.put("yc", ultraFilter.get(0).getAbleValue());
                    map.put("openCapacity", pFilter.get(0).getOpenCapacity());
                    data.add(map);
                }
            }
        }
        // With no slot above the threshold, the ultra-short accuracy is marked as having no usable
        // data. If calculateC4 throws, the field stays unset.
        if (data != null && data.size() > 0) {
            try {
                String accuracyCdq = CalculateMethod.calculateC4(data).toString() + "%";
                accuracyPassRate.setUltraShortTermAccuracy(accuracyCdq);
            } catch (Exception e) {
                e.printStackTrace();
                log.error("计算超短期准确率错误");
            }
        } else {
            accuracyPassRate.setUltraShortTermAccuracy("无可用数据计算");
        }

        // The root-mean-square runs over every matched slot, including those below the threshold.
        // An empty list is marked as no usable data without calling calculateC9.
        if (ultraData != null && ultraData.size() > 0) {
            try {
                rootMeanSquareValue = "";
                rootMeanSquareValue = CalculateMethod.calculateC9(ultraData).toString() + "%";
                accuracyPassRateDay.setUltraShortTermAccuracy(rootMeanSquareValue);
            } catch (Exception e) {
                e.printStackTrace();
                log.error("计算短期准确率均方根误差错误");
            }
        } else {
            accuracyPassRateDay.setUltraShortTermAccuracy("无可用数据计算");
        }
        // Both records are saved after all the plain calculations, whatever fields they hold by
        // then.
        accuracyPassRateRepository.save(accuracyPassRate);
        accuracyPassRateDayRepository.save(accuracyPassRateDay);

        //如果是集成预测则再计算集成之后的数据准确率
        if(inForePowerShortTermCorrect.beanType().equals("real")){

            // Uses the same endTime and short-term lead time as the plain short-term point, and
            // only the first returned record's fpValue.
            List<InForecastPowerShortTermHis> ifList = inForecastPowerShortTermHisService.findByForecastTimeAndForecastHowLongAgo(endTime,
                    howLongAgoForDq);

            AccuracyPassRate iaccuracyPassRate = new AccuracyPassRate();
            iaccuracyPassRate.setTime(endTime);
            // Setting backupA to "integration" separates this record from the plain one saved with
            // the same time.
            iaccuracyPassRate.setBackupA("integration");

            if (pssdList != null && pssdList.size() > 0 && ifList != null && ifList.size() > 0) {
                // Re-sorting repeats the earlier order, so get(0) is again the newest status
                // record in the window before endTime.
                pssdList.sort(Comparator.comparing(AbstractEquipmentStatusData::getTime).reversed());
                PowerStationStatusData powerStationStatusData = pssdList.get(0);
                BigDecimal pAbleValue = powerStationStatusData.getAbleValue();
                // Same decision table as the plain short-term point, with fpValue in place of the
                // forecast able value.
                if (pAbleValue.floatValue() >= IAccuracyPassRateCalculate.ZERO.floatValue()) {
                    BigDecimal fAbleValue = ifList.get(0).getFpValue();
                    if (fAbleValue.floatValue() == IAccuracyPassRateCalculate.ZERO.floatValue()) {
                        if (pAbleValue.floatValue() <= compare.floatValue()) {
                            iaccuracyPassRate.setShortTermAccuracy("不予考核");
                        } else {
                            String iaccuracy = IAccuracyPassRateCalculate.ZERO.floatValue() + "%";
                            iaccuracyPassRate.setShortTermAccuracy(iaccuracy);
                        }
                    } else {
                        if (pAbleValue.floatValue() == IAccuracyPassRateCalculate.ZERO.floatValue()) {
                            if (fAbleValue.floatValue() <= compare.floatValue()) {
                                iaccuracyPassRate.setShortTermAccuracy("不予考核");
                            } else {
                                String iaccuracy = IAccuracyPassRateCalculate.ZERO.floatValue() + "%";
                                iaccuracyPassRate.setShortTermAccuracy(iaccuracy);
                            }
                        } else {
                            try {
                                String iaccuracy = CalculateMethod.calculateC3(fAbleValue, pAbleValue).toString() + "%";
                                iaccuracyPassRate.setShortTermAccuracy(iaccuracy);
                            } catch (Exception e) {
                                e.printStackTrace();
                                log.error("计算短期准确率错误");
                            }
                        }
                    }
                } else {
                    iaccuracyPassRate.setShortTermAccuracy("无可用数据计算");
                }
            } else {
                iaccuracyPassRate.setShortTermAccuracy("无可用数据计算");
            }
            // Saved even if calculateC3 threw, in which case the short-term field stays unset.
            accuracyPassRateRepository.save(iaccuracyPassRate);
        }
    }
}

/*
 * Turns stored ratio-of-actual-to-theoretical-generation records between two epoch-millisecond
 * timestamps into report rows: one row per record, plus one summed row per calendar month that the
 * range touches. getData reads the records first, then the DISPLAY_PR_VALUE system parameter, and
 * builds rows only when that parameter is "1". Zero or negative figures are replaced by the string
 * "--", so each field holds either a BigDecimal or "--". The returned map always carries dayList,
 * monthList, prValueLists and the display flag, and dayList and prValueLists hold the same row
 * objects.
 */
package com.evravex.ipfcst.service;

import cn.hutool.core.date.DateField;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;

import com.evravex.ipfcst.common.data.entity.PrValue;
import com.evravex.ipfcst.common.data.repository.ElectricFieldRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.PrValueRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationStatusDataRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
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
 * 实际功率与理论功率比值Service
 */
@Service
public class PrValueService extends BaseService {

    private static final Logger log = LoggerFactory.getLogger(PrValueService.class);
    /**
     * Supplies the records that getData reports on, queried by time range.
     */
    private final PrValueRepository prValueRepository;
    private final WeatherStationStatusDataRepository weatherStationStatusDataRepository;
    private final PowerStationStatusDataRepository powerStationStatusDataRepository;
    private final ElectricFieldRepository electricFieldRepository;

    @Autowired
    public PrValueService(
        PrValueRepository prValueRepository,
        WeatherStationStatusDataRepository weatherStationStatusDataRepository,
        PowerStationStatusDataRepository powerStationStatusDataRepository,
        ElectricFieldRepository electricFieldRepository) {
        this.prValueRepository = prValueRepository;
        this.weatherStationStatusDataRepository = weatherStationStatusDataRepository;
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.electricFieldRepository = electricFieldRepository;
    }

    /**
     * Both arguments are epoch milliseconds. They bound the record query and also pick which
     * calendar months get a month row, using the server's default time zone.
     */
    public Map<String, Object> getData(Long startTime, Long endTime) { // 时间戳
        Map<String, Object> map = new HashMap<>();
        // Records are fetched before the display flag is checked, so the query runs even when the
        // flag turns out not to be "1".
        List<PrValue> prValueList = prValueRepository.findByTimeBetween(
            new Date(startTime), new Date(endTime));
        List<Map<String, Object>> dayList = new ArrayList<>();
        List<Map<String, Object>> monthList = new ArrayList<>();
        List<Map<String, Object>> prValueLists = new ArrayList<>();
        String displayPrValue = "0"; // 默认不展示PR值
        // 参数表控制是否显示PR值
        try {
            // A RuntimeException from the parameter lookup is logged and the default "0" is kept,
            // so a failed lookup hides the report instead of failing the request.
            displayPrValue = super.getSysParameter("DISPLAY_PR_VALUE", "0");
        } catch (RuntimeException e) {
            String errorInfo = "参数表DISPLAY_PR_VALUE获取失败";
            log.error(errorInfo, e);
        }

        // Any value other than exactly "1", such as "true" or " 1", leaves every list empty.
        if (displayPrValue.equals("1")) {
            if (prValueList != null) {
                for (int i = 0; i < prValueList.size(); i++) {
                    // Each record becomes one map, and that same map is added to both dayList and
                    // prValueLists, so changing a row in one list changes it in the other.
                    Map<String, Object> prMap = new HashMap<>();
                    //理论功率判断
                    if (prValueList.get(i).getTheoreticalPowerGeneration().
                        compareTo(BigDecimal.ZERO) == -1
                        || prValueList.get(i).getTheoreticalPowerGeneration().compareTo(
                        BigDecimal.ZERO) == 0) {
                        // Zero or negative theoretical generation is shown as "--". The same rule
                        // applies to hourDA, prValue and actual generation below.
                        prMap.put("theoreticalPowerGeneration", "--");
                    } else {
                        prMap.put("theoreticalPowerGeneration",
                            prValueList.get(i).getTheoreticalPowerGeneration());
                    }
                    //装机容量
                    if (prValueList.get(i).getCapacity().compareTo(BigDecimal.ZERO) == -1) {
                        // Capacity follows a different rule from the other fields: only a negative
                        // value becomes "--", so a zero capacity is passed through as 0.
                        prMap.put("capacity", "--");
                    } else {
                        prMap.put("capacity",
                            prValueList.get(i).getCapacity());
                    }
                    //日前功率
                    if (prValueList.get(i).getHourDA().compareTo(BigDecimal.ZERO) == -1
                        || prValueList.get(i).getHourDA().compareTo(BigDecimal.ZERO) == 0) {
                        prMap.put("hourDA", "--");
                    } else {
                        prMap.put("hourDA",
                            prValueList.get(i).getHourDA());
                    }
                    //超短期准确率
                    prMap.put("ultraShortTermAccuracy",
                        prValueList.get(i).getUltraShortTermAccuracy());
                    //PR值
                    if (prValueList.get(i).getPrValue().compareTo(BigDecimal.ZERO) == -1
                        || prValueList.get(i).getPrValue().compareTo(BigDecimal.ZERO) == 0) {
                        prMap.put("prValue", "--");
                    } else {
                        // The stored value is a fraction and is turned into a percentage, e.g.
                        // 0.8532 times 100 gives 85.3200, which setScale(2) makes 85.32.
                        prMap.put("prValue", prValueList.get(i).getPrValue()
                            .multiply(new BigDecimal(100)).setScale(2));
                    }
                    //实际功率
                    if (prValueList.get(i).getActualPowerGeneration().compareTo(BigDecimal.ZERO) == -1
                        || prValueList.get(i).getActualPowerGeneration().compareTo(BigDecimal.ZERO)
                        == 0) {
                        prMap.put("actualPowerGeneration", "--");
                    } else {
                        prMap.put("actualPowerGeneration",
                            prValueList.get(i).getActualPowerGeneration());
                    }
                    // Keeps only the first ten characters of the time's string form as the row's
                    // time label.
                    prMap.put("time", String.valueOf(prValueList.get(i).getTime()).
                        substring(0, 10));
                    dayList.add(prMap);
                    prValueLists.add(prMap);
                }
                // 处理月报
                // startTime为时间戳
                LocalDate localDateFirst =
                    LocalDateTime.ofInstant(Instant.ofEpochMilli(startTime),
                        ZoneId.systemDefault()).toLocalDate();
                // The start is snapped to the first day of its month and, below, the end to the
                // last day of its month, so partly covered months at either end still get a full
                // month row.
                LocalDate monthFirst = localDateFirst.with(TemporalAdjusters.firstDayOfMonth());
                // Converted at local midnight in the system default zone, so the month a record
                // near a month boundary falls into depends on the server's zone.
                Date dateFirst = Date.from(monthFirst.atStartOfDay()
                    .atZone(ZoneId.systemDefault()).toInstant()); // 月初

                LocalDate localDateEnd =
                    LocalDateTime.ofInstant(Instant.ofEpochMilli(endTime),
                        ZoneId.systemDefault()).toLocalDate();
                LocalDate monthEnd = localDateEnd.with(TemporalAdjusters.lastDayOfMonth());
                Date dateEnd = Date.from(monthEnd.atStartOfDay()
                    .atZone(ZoneId.systemDefault()).toInstant());// 月末

                // Steps one month at a time from the first month start up to the last month end,
                // giving one DateTime per calendar month; e.g. a range that touches three calendar
                // months gives three entries.
                List<DateTime> dateTimes =
                    DateUtil.rangeToList(dateFirst, dateEnd, DateField.MONTH);
                if (dateTimes != null) {
                    for (int i = 0; i < dateTimes.size(); i++) {
                        Map<String, Object> monthMap = new HashMap<>();
                        // The same formatter is used inside the filter lambda, which matches
                        // records to this month by comparing their yyyy-MM strings with this
                        // month's label.
                        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM");
                        String dateTime = date.format(dateTimes.get(i)); // 时间
                        List<PrValue> prValueListFilter =
                            prValueList.stream().filter(prValue -> date.format(prValue.getTime()).
                                equals(dateTime)).collect(Collectors.toList());
                        // This checks the whole record list, not this month's subset, so a month
                        // with no records still gets a row, with every figure "--" and accuracy
                        // 0.98.
                        if (prValueList.size() != 0) {
                            // hourDA
                            List<PrValue> hourDAList =
                                prValueListFilter.stream().filter(prValue ->
                                    prValue.getHourDA().compareTo(BigDecimal.ZERO) == 1).
                                    collect(Collectors.toList());
                            // Only positive hourDA values are summed. Zero and negative values are
                            // left out, so they do not lower the total.
                            BigDecimal hourDAResult = hourDAList.stream().map(PrValue::getHourDA)
                                .reduce(BigDecimal.ZERO, BigDecimal::add);

                            // theoreticalPowerGeneration
                            List<PrValue> theoreticalPowerGenerationList =
                                prValueListFilter.stream().filter(prValue ->
                                    prValue.getHourDA().compareTo(BigDecimal.ZERO) == 1).
                                    collect(Collectors.toList());
                            // Records are selected by positive hourDA, the same filter as above,
                            // and the theoretical generation of those records is summed.
                            BigDecimal theoreticalPowerGenerationResult =
                                theoreticalPowerGenerationList.stream().
                                    map(PrValue::getTheoreticalPowerGeneration).
                                    reduce(BigDecimal.ZERO, BigDecimal::add);

                            // actualPowerGeneration
                            BigDecimal actualPowerGenerationResult =
                                prValueListFilter.stream().map(PrValue::getActualPowerGeneration).
                                    reduce(BigDecimal.ZERO, BigDecimal::add);

                            // prValue
                            BigDecimal prValueResult = BigDecimal.ZERO;
                            // PR is computed from the month totals rather than averaged over the
                            // records: actual × 100 ÷ theoretical, to 2 decimals with rounding
                            // mode 4 (half up); e.g. actual 80 and theoretical 100 give 80.00. A
                            // theoretical total of 0 leaves it at 0, which is shown as "--". The
                            // actual total used here comes from all of the month's records, with
                            // no filter.
                            if (theoreticalPowerGenerationResult.compareTo(
                                BigDecimal.ZERO) == 1) {
                                prValueResult =
                                    actualPowerGenerationResult.multiply(new BigDecimal(100)).
                                        divide(theoreticalPowerGenerationResult, 2, 4);
                            }

                            //日前功率
                            if (hourDAResult.compareTo(BigDecimal.ZERO) == -1
                                || hourDAResult.compareTo(BigDecimal.ZERO) == 0) {
                                monthMap.put("hourDA", "--");
                            } else {
                                monthMap.put("hourDA",
                                    hourDAResult);
                            }

                            //理论功率判断
                            if (theoreticalPowerGenerationResult.compareTo(BigDecimal.ZERO) == -1
                                || theoreticalPowerGenerationResult.compareTo(BigDecimal.ZERO)
                                == 0) {
                                monthMap.put("theoreticalPowerGeneration", "--");
                            } else {
                                monthMap.put("theoreticalPowerGeneration",
                                    theoreticalPowerGenerationResult);
                            }

                            //实际功率
                            if (actualPowerGenerationResult.compareTo(BigDecimal.ZERO) == -1
                                || actualPowerGenerationResult.compareTo(BigDecimal.ZERO)
                                == 0) {
                                monthMap.put("actualPowerGeneration", "--");
                            } else {
                                monthMap.put("actualPowerGeneration",
                                    actualPowerGenerationResult);
                            }

                            //PR值
                            if (prValueResult.compareTo(BigDecimal.ZERO) == -1
                                || prValueResult.compareTo(BigDecimal.ZERO) == 0) {
                                monthMap.put("prValue", "--");
                            } else {
                                // prValueResult already has scale 2 from the division, so
                                // setScale(2) leaves it unchanged.
                                monthMap.put("prValue",
                                    prValueResult.setScale(2));
                            }

                            //装机容量
                            if (prValueListFilter != null && prValueListFilter.size() > 0) {
                                // Capacity is taken from the month's first record rather than
                                // summed, and only a positive value is shown.
                                if (prValueListFilter.get(0).getCapacity().
                                    compareTo(BigDecimal.ZERO) == 1) {
                                    monthMap.put("capacity",
                                        prValueListFilter.get(0).getCapacity());
                                } else {
                                    monthMap.put("capacity", "--");
                                }
                            } else {
                                monthMap.put("capacity", "--");
                            }
                            // The month label is the same yyyy-MM string that was used to match
                            // records.
                            monthMap.put("time", dateTime);
                            // 超短期准确率
                            monthMap.put("ultraShortTermAccuracy", 0.98);
                            // Every month row carries the fixed accuracy 0.98 set just above; it
                            // is not derived from the records.
                            monthList.add(monthMap);
                        }
                    }
                }
            }
        }
        // These four keys are set on every path, so callers get empty lists rather than missing
        // keys when the flag is off or no records exist.
        map.put("dayList", dayList);
        map.put("monthList", monthList);
        map.put("prValueLists", prValueLists);
        map.put("displayPrValue", displayPrValue);
        return map;
    }

}

/*
 * Builds 15-minute ultra-short-term power forecasts for the station returned by the electric field
 * lookup, and publishes them as history rows tied to the current 15-minute generation moment.
 * executeForecast reads the short-term forecast for the coming window and fills its missing points
 * with generated values. It then turns that forecast into ultra-short-term rows, either by
 * blending it with recently measured available power or by scaling it with a coefficient.
 * getForecastPowerUltraShortTerm reads those rows back for a requested range, fills any gaps with
 * random values and scales each point by operating capacity. It then applies, in order, a
 * measured-power replacement, manual values, manual ratios, a lower limit and a provincial
 * deviation, before replacing the history rows of the same moment. The two paths share only the
 * repositories, so points that executeForecast has not stored are filled at random by the read
 * path.
 */
package com.evravex.ipfcst.console.service;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.CommonUtil;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.core.util.DateTimeUtil;
import com.evravex.ipfcst.common.data.constant.enums.ElectricFieldTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.PredictionModelEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTerm;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTerm;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.ManualInterventionData;
import com.evravex.ipfcst.common.data.entity.ManualInterventionRatioData;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerUltraShortTermHisRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerUltraShortTermRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.common.data.service.BaseService;
import com.sun.istack.internal.NotNull;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ForecastPowerUltraShortTermService extends BaseService {

    private static final Logger log = LoggerFactory.getLogger(ForecastPowerUltraShortTermService.class);

    @Autowired
    ElectricFieldService electricFieldService;

    @Autowired
    ForecastPowerShortTermRepository forecastPowerShortTermRepository;

    /**
     * Used only for realpower_replace_cdq; the other parameters are read through the BaseService
     * getSysParameter or through electricFieldService.getSysParameter.
     */
    @Autowired
    SysParameterService sysParameterService;

    @Autowired
    PowerStationStatusDataRepository powerStationStatusDataRepository;

    @Autowired
    ForecastPowerUltraShortTermRepository forecastPowerUltraShortTermRepository;

    @Autowired
    ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository;

    @Autowired
    ManualInterventionService manualInterventionService;

    @Autowired
    ForecastPowerShortTermService forecastPowerShortTermService;

    @Autowired
    ManualInterventionRatioService manualInterventionRatioService;

    /**
     * 根据日期查询超短期预测功率，如果没有，重新生成。
     *
     * @param startTime - 查询起始时间
     * @param endTime   - 查询结束时间
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void buildForecastPowerUltraShortTerm(@NotNull Long startTime,
                                                 @NotNull Long endTime) {
        // The returned list is discarded, so only the side effect counts: the history rows for the
        // range are rebuilt and saved when the saved rows do not cover it.
        getForecastPowerUltraShortTerm(startTime, endTime);
    }


    /**
     * 根据日期查询超短期预测功率，如果没有，重新生成。
     *
     * @param startTime - 查询起始时间
     * @param endTime   - 查询结束时间
     * @return 超短期功率记录列表
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public List<ForecastPowerUltraShortTermHis> getForecastPowerUltraShortTerm(@NotNull Long startTime,
                                                                               @NotNull Long endTime) {
        log.info("开始获取超短期实时预测功率" + DateFormatUtils.format(startTime, "yyyy-MM-dd HH:mm:ss") + " 至 " +
                DateFormatUtils.format(endTime, "yyyy-MM-dd HH:mm:ss"));
        // Stays 0 if the moment cannot be computed, so the lookup on the next line and every
        // genDate written below would then use new Date(0).
        Long monentTime = 0L;
        try {
            // Moment on a 900000 ms (15-minute) step; it keys both the lookup of saved rows and
            // the delete before saving, so the rows of one moment are replaced as a set.
            monentTime = DateMomentUtil.getMomentTime(new Date().getTime(), 1, 900000L);
        } catch (Exception e) {
            log.error("获取当前时刻错误", e);
        }
        List<ForecastPowerUltraShortTermHis> byForecastTimeBetweenAndGenDate = forecastPowerUltraShortTermHisRepository.findByForecastTimeBetweenAndGenDate(startTime, endTime, new Date(monentTime));
        int moment = DateMomentUtil.getIntervalMoment(startTime, endTime, 900000L);
        // Returns early only when the rows already saved for this generation moment cover every
        // 15-minute point in the range, sorted by forecast time as the rebuilt list is. Otherwise
        // the whole list is rebuilt, and the rows saved for this moment are replaced at the end.
        if (byForecastTimeBetweenAndGenDate.size() >= moment) {
            byForecastTimeBetweenAndGenDate.sort(Comparator.comparing(ForecastPowerUltraShortTermHis::getForecastTime));
            return byForecastTimeBetweenAndGenDate;
        }
        ElectricField electricFieldInfo = electricFieldService.get();
        // Stays null if queryOpenCapacity fails; each point then falls back to the full station
        // capacity, so its ableValue equals the raw forecast.
        Map<Long, BigDecimal> openCapacityMap = null;
        try {
            openCapacityMap = super.queryOpenCapacity(startTime, endTime, electricFieldInfo.getCapacity());
        } catch (BusinessException e) {
            log.error("预测数据生成获取开机容量出错：" + CommonUtil.printStackTraceToString(e));
        }
        List<ForecastPowerUltraShortTerm> forecastPowerUltraShortTermList = new ArrayList<>();
        List<ForecastPowerUltraShortTerm> tempList = forecastPowerUltraShortTermRepository.findByForecastTimeBetween(startTime, endTime);
        for (ForecastPowerUltraShortTerm f : tempList) {
            // Keeps only rows at minutes 00, 15, 30 and 45 of the hour, formatted in the JVM's
            // default time zone; other rows in the range are ignored.
            if (Integer.parseInt(DateFormatUtils.format(f.getForecastTime(), "mm")) % 15 == 0) {
                forecastPowerUltraShortTermList.add(f);
            }
        }
        Long momentTime = 900000L;
        // Both ends are included: 00:00 to 04:00 gives 14400000 / 900000 + 1 = 17 points.
        // Math.toIntExact throws ArithmeticException if the count overflows an int.
        Integer moments = Math.toIntExact((endTime - startTime) / momentTime + 1L);
        log.info("获取所需记录数:" + moments);
        // Gaps are looked for only when the count of stored points is short of this number. Each
        // missing time is then generated, saved and appended, so the list stays unsorted until the
        // sort below.
        if (moments > forecastPowerUltraShortTermList.size()) {
            Map<Long, List<ForecastPowerUltraShortTerm>> forecastPowerShortTermsMap
                    = forecastPowerUltraShortTermList.stream()
                    .collect(Collectors.groupingBy(ForecastPowerUltraShortTerm::getForecastTime));
            for (Long tempTime = startTime; tempTime <= endTime; tempTime += momentTime) {
                if (forecastPowerShortTermsMap.get(tempTime) == null) {
                    log.info("文件超短期缺点：" + tempTime + " forecastPowerShortTermsMap里个数:" + forecastPowerShortTermsMap.size());
                    BigDecimal tempValue;
                    // For type E1, a random share of capacity is used only between sunrise and
                    // sunset at the station's longitude and latitude, and zero outside that. Every
                    // other type always gets a random share.
                    if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
                        if (DateTimeUtil.checkInSunriseAndSunset(tempTime, electricFieldInfo.getLongitude().doubleValue(),
                                electricFieldInfo.getLatitude().doubleValue())) {
                            tempValue = new BigDecimal(CommonUtil.getRandom(1, 70) / 100D);
                        } else {
                            tempValue = BigDecimal.ZERO;
                        }
                    } else {
                        tempValue = new BigDecimal(CommonUtil.getRandom(1, 70) / 100D);
                    }
                    // The share becomes power at scale 2: a share of 0.35 with capacity 50 gives
                    // 17.50.
                    tempValue = tempValue.multiply(electricFieldInfo.getCapacity()).setScale(2, BigDecimal.ROUND_HALF_UP);
                    //生成入库
                    ForecastPowerUltraShortTerm forecastPowerUltraShortTerm = new ForecastPowerUltraShortTerm();
                    forecastPowerUltraShortTerm.setGenDate(new Date(monentTime));
                    forecastPowerUltraShortTerm.setForecastTime(tempTime);
                    forecastPowerUltraShortTerm.setFpValue(tempValue);
                    forecastPowerUltraShortTerm.setPredictionModelEnum(PredictionModelEnum.E4);
                    // Generated points carry model E4, with the coefficient and difference values
                    // both set to -0.99.
                    forecastPowerUltraShortTerm.setCoefficientValue(new BigDecimal(-0.99).setScale(2, BigDecimal.ROUND_HALF_UP));
                    forecastPowerUltraShortTerm.setDifferenceValue(new BigDecimal(-0.99).setScale(2, BigDecimal.ROUND_HALF_UP));
                    //入库
                    forecastPowerUltraShortTermRepository.save(forecastPowerUltraShortTerm);
                    forecastPowerUltraShortTermList.add(forecastPowerUltraShortTerm);
                }
            }
        }
        log.info("生成超短期实时预测功率记录数:" + forecastPowerUltraShortTermList.size());
        // Needed because generated points were appended after the stored ones; forecastHowLongAgo
        // below depends on this order.
        forecastPowerUltraShortTermList.sort(Comparator.comparing(ForecastPowerUltraShortTerm::getForecastTime));
        List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHiss = new ArrayList<>();
        // forecastHowLongAgo counts from 1 for the earliest point of the sorted list.
        int n = 1;
        for (ForecastPowerUltraShortTerm forecastPowerUltraShortTerm : forecastPowerUltraShortTermList) {
            ForecastPowerUltraShortTermHis forecastPowerUltraShortTermHis = new ForecastPowerUltraShortTermHis();
            BigDecimal openCapacity = openCapacityMap == null ? electricFieldInfo.getCapacity()
                    : openCapacityMap.get(forecastPowerUltraShortTerm.getForecastTime());
            forecastPowerUltraShortTermHis.setForecastTime(forecastPowerUltraShortTerm.getForecastTime());
            forecastPowerUltraShortTermHis.setSuCapacity(openCapacity);
            forecastPowerUltraShortTermHis.setCapacity(electricFieldInfo.getCapacity());
            forecastPowerUltraShortTermHis.setForecastHowLongAgo(n++);
            forecastPowerUltraShortTermHis.setTheoryValue(forecastPowerUltraShortTerm.getFpValue());
            // ableValue = forecast × operating capacity / station capacity, at scale 2. A forecast
            // of 40 with 80 of 100 operating gives 32.00, while theoryValue keeps 40.
            BigDecimal fpValue = forecastPowerUltraShortTerm.getFpValue().multiply(openCapacity)
                    .divide(electricFieldInfo.getCapacity(), 2, RoundingMode.HALF_UP);
            forecastPowerUltraShortTermHis.setAbleValue(fpValue);
            forecastPowerUltraShortTermHis.setPredictionModelEnum(forecastPowerUltraShortTerm.getPredictionModelEnum());
            forecastPowerUltraShortTermHis.setDifferenceValue(forecastPowerUltraShortTerm.getDifferenceValue());
            forecastPowerUltraShortTermHis.setCoefficientValue(forecastPowerUltraShortTerm.getCoefficientValue());
            forecastPowerUltraShortTermHis.setGenDate(new Date(monentTime));
            forecastPowerUltraShortTermHiss.add(forecastPowerUltraShortTermHis);
        }
        Integer replacePoint = 0;
        // A 1-based position in the list whose ableValue is replaced by the latest measured power.
        // The default 0, or any value above the list size, turns this off, and a non-numeric value
        // makes Integer.valueOf throw.
        String realpower_replace_cdq = sysParameterService.getSysParameter("realpower_replace_cdq", "0");
        replacePoint = Integer.valueOf(realpower_replace_cdq);
        if ((replacePoint <= forecastPowerUltraShortTermHiss.size()) && (replacePoint > 0)) {
            Long pre5Time = 0L;
            Date systemDate = new Date();
            try {
                // Measured power is read from a 5-minute window that starts at the 5-minute moment
                // derived from five minutes before now. If that derivation fails, the window
                // starts at the beginning of the day.
                pre5Time = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L, 1, 300000L);
            } catch (Exception e) {
                log.error("超短期数据用实际功率替换生成时刻步长错误", e);
                pre5Time = DateMomentUtil.getDayStartTime(systemDate.getTime());
            }
            List<PowerStationStatusData> realPowerList = powerStationStatusDataRepository.findByTimeBetween(new Date(pre5Time), new Date((pre5Time + 300000L)));
            if (realPowerList.size() > 0) {
                // Newest record first, so only the most recent measurement is used.
                realPowerList.sort(Comparator.comparing(PowerStationStatusData::getTime).reversed());
                PowerStationStatusData realPower = realPowerList.get(0);
                ForecastPowerUltraShortTermHis d = forecastPowerUltraShortTermHiss.get(replacePoint - 1);
                // A negative measured value leaves the forecast point unchanged, while zero is
                // applied.
                if (realPower.getRealValue().compareTo(new BigDecimal(0)) != -1) {
                    d.setAbleValue(realPower.getRealValue());
                }
            }
        }
        //查询人工干预
        List<ManualInterventionData> manualInterventionDataList = manualInterventionService.queryManualIntervention(startTime, endTime, "1");
        // Because the map is filled in this order, the later entry in the sorted list wins when
        // two interventions share a time.
        manualInterventionDataList.sort(Comparator.comparing(ManualInterventionData::getInterveneTime));
        Map<Long, BigDecimal> mMap = new HashMap<>();
        int flag = 0;
        if (manualInterventionDataList.size() > 0) {
            for (ManualInterventionData manualInterventionData : manualInterventionDataList) {
                mMap.put(manualInterventionData.getInterveneTime(), manualInterventionData.getInterveneData());
            }
            // Manual values replace both ableValue and theoryValue at matching forecast times and
            // mark those points as model E6. flag tracks the index, so set writes the changed
            // object back to its own position.
            for (ForecastPowerUltraShortTermHis f : forecastPowerUltraShortTermHiss) {
                BigDecimal ma = mMap.get(f.getForecastTime());
                if (ma != null) {
                    f.setAbleValue(ma.setScale(2, BigDecimal.ROUND_HALF_UP));
                    f.setTheoryValue(ma.setScale(2, BigDecimal.ROUND_HALF_UP));
                    f.setGenDate(new Date(monentTime));
                    f.setPredictionModelEnum(PredictionModelEnum.E6);
                    forecastPowerUltraShortTermHiss.set(flag, f);
                }
                flag++;
            }
        }
        // 查询人工干预系数
        long mStartTime = DateUtil.beginOfDay(DateTime.now()).getTime();
        long mEndTime = mStartTime + (1000 * 60 * 60 * 24) - 1000;
        List<ManualInterventionRatioData> manualInterventionRatioDataList =
                manualInterventionRatioService.queryManualInterventionRatio(mStartTime, mEndTime, "1");
        if (manualInterventionRatioDataList.size() > 0) {
            for (ManualInterventionRatioData manualInterventionRatioData : manualInterventionRatioDataList) {
                // Walks each ratio period in 15-minute steps, including both ends, and scales the
                // point whose forecast time equals the step. A step that falls between grid points
                // matches nothing.
                for (Long tempTime = manualInterventionRatioData.getInterveneStartTime(); tempTime <= manualInterventionRatioData.getInterveneEndTime(); tempTime += 900000L) {
                    int mrflag = 0;
                    for (ForecastPowerUltraShortTermHis f : forecastPowerUltraShortTermHiss) {
                        if (f.getForecastTime().equals(tempTime)) {
                            // The ratio multiplies ableValue as already changed by the steps
                            // above, including any manual value. For example, 30.00 × 1.2 = 36.00,
                            // which is cut to 35 when capacity is 35.
                            BigDecimal ableValue = f.getAbleValue()
                                    .multiply(new BigDecimal(manualInterventionRatioData.getRatio().toString())).setScale(2, BigDecimal.ROUND_HALF_UP);
                            if (ableValue.compareTo(new BigDecimal(electricFieldInfo.getCapacity().toString())) > 0) {
                                //大于场站容量，直接替换为场站容量
                                ableValue = new BigDecimal(electricFieldInfo.getCapacity().toString());
                            }
                            f.setAbleValue(ableValue);
                            f.setTheoryValue(ableValue);
                            f.setGenDate(new Date(monentTime));
                            f.setPredictionModelEnum(PredictionModelEnum.E10);
                            forecastPowerUltraShortTermHiss.set(mrflag, f);
                        }
                        mrflag++;
                    }
                }
            }
        }

        //取预测下限
        String lowerPredictionLimit = super.getSysParameter("LowerPredictionLimit","0");
        BigDecimal lpl = new BigDecimal(lowerPredictionLimit);
        // Only ableValue is raised to the lower limit, so theoryValue may stay below it. With the
        // default "0", a negative ableValue such as -1.50 becomes 0.
        forecastPowerUltraShortTermHiss.forEach(s ->{
            if(s.getAbleValue().compareTo(lpl) == -1){
                s.setAbleValue(lpl);
            }
        });

        try {
            String negative_deviation = super.getSysParameter("negative_deviation", "0");
            // Applies only to province E33 and station type E1, and only when negative_deviation
            // is neither empty nor "0". It runs after the lower limit, so results can fall below
            // that limit.
            if (electricFieldInfo.getProvinceEnum().toString().equals("E33") && electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1") && !negative_deviation.equals("0") && !negative_deviation.equals("")){
                int mrflag=0;
                for (ForecastPowerUltraShortTermHis f : forecastPowerUltraShortTermHiss){
                    // A non-numeric parameter makes new BigDecimal throw at the first point,
                    // before any value changes; the catch below logs it and the list is kept as it
                    // was.
                    f.setAbleValue(f.getAbleValue().subtract(new BigDecimal(negative_deviation)));
                    f.setTheoryValue(f.getTheoryValue().subtract(new BigDecimal(negative_deviation)));
                    f.setGenDate(new Date(monentTime));
                    f.setPredictionModelEnum(PredictionModelEnum.E10);
                    forecastPowerUltraShortTermHiss.set(mrflag, f);
                    mrflag++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.info("负偏差计算错误，请检查negative_deviation参数是否为数字");
        }


        // 生成时刻已存在历史数据先清除
        forecastPowerUltraShortTermHisRepository.deleteNowMoment(startTime, endTime, new Date(monentTime));
        forecastPowerUltraShortTermHisRepository.saveAll(forecastPowerUltraShortTermHiss);
        return forecastPowerUltraShortTermHiss;
    }


    /**
     * 执行生成超短期预测功率操作
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = RuntimeException.class)
    public void executeForecast() {
        // Exceptions below are logged and not rethrown, so callers never see a failure from this
        // method.
        try {
            String cdqUpMin = super.getSysParameter("CDQ_UP_MIN", "0");
            // CDQ_UP_MIN moves "now" forward by that many minutes before the 15-minute moment is
            // taken; the forecast window then starts one step after that moment.
            Long calTime = DateMomentUtil.getMomentTime(System.currentTimeMillis() + (Integer.parseInt(cdqUpMin) * 1000 * 60), 1, 900000L);
            Long startTime = calTime + 900000L;
            String llcdq_point = super.getSysParameter("FILE_LLCDQ_POINT", "16");
            Integer forecastPoints = Integer.parseInt(llcdq_point);
            Integer forecastMinutes = forecastPoints * 15;
            // With the default 16 points, endTime is 240 minutes after startTime, and the
            // inclusive loop below covers 17 points.
            Long endTime = DateUtils.addMinutes(new Date(startTime), forecastMinutes).getTime();

            // 查询预测数据
            List<ForecastPowerShortTerm> forecastPowerShortTermList
                    = forecastPowerShortTermRepository.findByForecastTimeBetween(startTime, endTime);
            Map<Long, List<ForecastPowerShortTerm>> forecastPowerShortTermsMap
                    = forecastPowerShortTermList.stream()
                    .collect(Collectors.groupingBy(ForecastPowerShortTerm::getForecastTime));
            ElectricField electricField = getElectricField();
            Map<Long, BigDecimal> openCapacityMap = null;
            try {
                openCapacityMap = super.queryOpenCapacity(startTime, endTime, electricField.getCapacity());
            } catch (BusinessException e) {
                log.error("预测数据生成获取开机容量出错：" + CommonUtil.printStackTraceToString(e));
            }
            List<ForecastPowerShortTerm> addForecastPowerShortTermList = new ArrayList<>();
            // 没有数据动态生成
            for (Long tempTime = startTime; tempTime <= endTime; tempTime += (900000L)) {
                if (forecastPowerShortTermsMap.get(tempTime) == null) {
                    ForecastPowerShortTerm forecastPowerShortTerms = null;
                    BigDecimal openCapacity = openCapacityMap == null ? electricField.getCapacity() : openCapacityMap.get(tempTime);
                    if (ElectricFieldTypeEnum.E1.compareTo(electricField.getElectricFieldTypeEnum()) == 0) {
                        forecastPowerShortTerms =
                                forecastPowerShortTermService.generateSolarPowerShortTerm(
                                        tempTime, openCapacity, electricField);
                    } else {
                        forecastPowerShortTerms =
                                forecastPowerShortTermService.generateWindPowerShortTerm(tempTime, openCapacity);
                    }
                    addForecastPowerShortTermList.add(forecastPowerShortTerms);
                }
            }
            // 添加动态生成数据
            if (!addForecastPowerShortTermList.isEmpty()) {
                // Generated points are saved and merged so the calculation sees a complete grid;
                // the sort restores time order after the append.
                forecastPowerShortTermRepository.saveAll(addForecastPowerShortTermList);
                forecastPowerShortTermList.addAll(addForecastPowerShortTermList);
            }
            forecastPowerShortTermList.sort(Comparator.comparing(ForecastPowerShortTerm::getForecastTime));
            // Type E1 uses the solar entry and E2 the wind one, though both run the same
            // calculation. Any other type writes nothing, and the returned rows are discarded.
            if (ElectricFieldTypeEnum.E1.compareTo(electricField.getElectricFieldTypeEnum()) == 0) {
                executeForecastForlight(forecastPowerShortTermList, electricField.getCapacity());
            } else if (ElectricFieldTypeEnum.E2.compareTo(electricField.getElectricFieldTypeEnum()) == 0) {
                executeForecastForWind(forecastPowerShortTermList, electricField.getCapacity());
            } else {
                log.error("场站类型非法！");
            }
        } catch (BusinessException e) {
            log.error("获取场站信息出错！", e);
        } catch (Exception e) {
            log.error("系统运行错误！", e);
        }
    }

    /**
     * 风电功率计算
     * 逻辑：
     *  1. 如果可用库为空，则将短期预测乘以系数动态生成超短期预测。
     *  2. 如果可用库不为空，则计算当前点（最新时刻）功率预测值与最近一个窗口可用库的差值，用于超短期预测计算。
     * @param forecastPowerShortTermList 短期预测功率列表
     * @param capacity                   容量
     * @return 超短期预测功率列表
     */
    private List<ForecastPowerUltraShortTerm> executeForecastForWind(
            List<ForecastPowerShortTerm> forecastPowerShortTermList,
            BigDecimal capacity) {
        // Builds one ultra-short-term row per short-term row, in input order. The input must be
        // sorted by forecast time for the delete range at the end to cover every row.
        List<ForecastPowerUltraShortTerm> forecastPowerUltraShortTermList = new ArrayList<>();

        // 超短期计算方式，0为默认乘系数的方式，1为根据可用功率计算的方式，不配置的话默认为1
        String cdqjsfs = electricFieldService.getSysParameter("cdqjsfs", "1");
        log.info("参数cdqjsfs值为：" + cdqjsfs + "，超短期计算方式，0为默认乘系数的方式，1为根据可用功率计算的方式。");
        // 可用库
        Date currentTime = new Date(System.currentTimeMillis());
        // Available power is taken from ten minutes before now to one minute after.
        Date startTime = DateUtils.addMinutes(currentTime, -10);
        Date endTime = DateUtils.addMinutes(currentTime, 1);
        List<PowerStationStatusData> powerStationStatusDataList =
                powerStationStatusDataRepository.findByTimeBetween(startTime, endTime);
        // Keeps rows whose ableValue is greater than -1, so -1 and below are dropped while 0 is
        // kept.
        List<PowerStationStatusData> filterList = powerStationStatusDataList.stream().filter(t -> t.getAbleValue().compareTo(new BigDecimal("-1")) == 1).collect(Collectors.toList());
        // 短期乘以系数生成超短期预测功率
        //系数
        String coe = super.getSysParameter("CDQ_COE", "1.05");
        Long monentTime = 0L;
        try {
            monentTime = DateMomentUtil.getMomentTime(new Date().getTime(), 1, 900000L);
        } catch (Exception e) {
            log.error("获取当前时刻错误", e);
        }
        if (filterList.size() > 0) {
            BigDecimal currentForecastPowerValue = BigDecimal.ZERO;
            try {
                // The reference is the short-term value at the current 15-minute moment, or,
                // without one, the newest available value. If this lookup throws, the reference
                // stays zero.
                Long currentMoment = DateMomentUtil.getMomentTime(currentTime.getTime(), 1, 900000L);
                List<ForecastPowerShortTerm> currentForecastPowerShortTermList =
                        forecastPowerShortTermRepository.findByForecastTimeBetween(currentMoment, currentMoment);
                if (currentForecastPowerShortTermList.size() > 0) {
                    currentForecastPowerValue = currentForecastPowerShortTermList.get(0).getFpValue();
                } else {
                    // 以最近可用数据计算,降序整理
                    filterList.sort(Comparator.comparing(PowerStationStatusData::getTime).reversed());
                    currentForecastPowerValue = filterList.get(0).getAbleValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //求可用平均值
            BigDecimal sumAbleValue =
                    filterList.stream().map(PowerStationStatusData::getAbleValue).reduce(BigDecimal.ZERO, BigDecimal::add);
            // Average at scale 2: available values of 30, 31 and 32 give 31.00.
            BigDecimal averageAbleValue = sumAbleValue.divide(new BigDecimal(filterList.size()), 2, RoundingMode.HALF_UP);

            // 可用平均值与当前预测值的差值
            BigDecimal deviationValue = averageAbleValue.subtract(currentForecastPowerValue);
            for (int i = 0; i < forecastPowerShortTermList.size(); i++) {
                ForecastPowerUltraShortTerm forecastPowerUltraShortTerm = new ForecastPowerUltraShortTerm();
                forecastPowerUltraShortTerm.setForecastTime(forecastPowerShortTermList.get(i).getForecastTime());
                forecastPowerUltraShortTerm.setGenDate(new Date(monentTime));
                BigDecimal stPower = forecastPowerShortTermList.get(i).getFpValue();
                BigDecimal ustPowers = stPower.multiply(new BigDecimal(coe)).setScale(2, BigDecimal.ROUND_HALF_UP);
                // A short-term value of zero or less yields an all-zero row with model E4,
                // whichever method is chosen.
                if (stPower.doubleValue() <= 0D) {
                    forecastPowerUltraShortTerm.setFpValue(BigDecimal.ZERO);
                    forecastPowerUltraShortTerm.setDifferenceValue(BigDecimal.ZERO);
                    forecastPowerUltraShortTerm.setCoefficientValue(BigDecimal.ZERO);
                    forecastPowerUltraShortTerm.setPredictionModelEnum(PredictionModelEnum.E4);
                } else {
                    //修正短期 = 差值短期 + 短期
                    BigDecimal xzjdq = deviationValue.add(stPower).setScale(2, BigDecimal.ROUND_HALF_UP);
                    //权重参数
                    String cdqjsfsZbxz = electricFieldService.getSysParameter("cdqjsfsZbxz", "0.4");
                    log.debug("参数cdqjsfsZbxz值为：" + cdqjsfsZbxz + "，超短期计算方式，可用和短期的差值加短期占比。");
                    //权重参数
                    String cdqjsfsZbdq = electricFieldService.getSysParameter("cdqjsfsZbdq", "0.6");
                    log.debug("参数cdqjsfsZbdq值为：" + cdqjsfsZbdq + "，超短期计算方式，短期占比。");
                    // Example with the defaults: short-term 20.00 and deviation 3.00 give 23.00.
                    // Then 23.00 × 0.4 = 9.20 plus 20.00 × 0.6 = 12.00 gives 21.20, while the
                    // coefficient result is 20.00 × 1.05 = 21.00.
                    BigDecimal ustPower = xzjdq.multiply(new BigDecimal(cdqjsfsZbxz)).setScale(2, BigDecimal.ROUND_HALF_UP)
                            .add(stPower.multiply(new BigDecimal(cdqjsfsZbdq)).setScale(2, BigDecimal.ROUND_HALF_UP));
                    // The value chosen by cdqjsfs is capped to capacity above and to zero below;
                    // a capped point keeps the model of its method.
                    BigDecimal fpPower = cdqjsfs.equals("1") ? ustPower : ustPowers;
                    forecastPowerUltraShortTerm.setPredictionModelEnum(cdqjsfs.equals("1") ? PredictionModelEnum.E5 : PredictionModelEnum.E9);
                    if (fpPower.doubleValue() > capacity.doubleValue()) {
                        forecastPowerUltraShortTerm.setFpValue(capacity);
                    } else if (fpPower.doubleValue() < 0D) {
                        forecastPowerUltraShortTerm.setFpValue(BigDecimal.ZERO);
                    } else {
                        forecastPowerUltraShortTerm.setFpValue(fpPower);
                    }
                    // Both results are kept uncapped whichever one cdqjsfs chose: differenceValue
                    // holds the weighted result and coefficientValue the coefficient result.
                    forecastPowerUltraShortTerm.setDifferenceValue(ustPower);
                    forecastPowerUltraShortTerm.setCoefficientValue(ustPowers);
                }
                forecastPowerUltraShortTermList.add(forecastPowerUltraShortTerm);
            }
        } else {
            log.info("库中没有可用，本次可用计算数据采用短期*系数的方式生成数据");
            for (int i = 0; i < forecastPowerShortTermList.size(); i++) {
                BigDecimal stPower = forecastPowerShortTermList.get(i).getFpValue();
                // Without available data, every point is short-term × CDQ_COE with model E9, and
                // the result is capped neither at capacity nor at zero.
                BigDecimal ustPower = stPower.multiply(new BigDecimal(coe)).setScale(2, BigDecimal.ROUND_HALF_UP);
                ForecastPowerUltraShortTerm forecastPowerUltraShortTerm = new ForecastPowerUltraShortTerm();
                forecastPowerUltraShortTerm.setForecastTime(forecastPowerShortTermList.get(i).getForecastTime());
                forecastPowerUltraShortTerm.setPredictionModelEnum(PredictionModelEnum.E9);
                forecastPowerUltraShortTerm.setCoefficientValue(ustPower);
                forecastPowerUltraShortTerm.setDifferenceValue(new BigDecimal(-0.99).setScale(2, BigDecimal.ROUND_HALF_UP));
                forecastPowerUltraShortTerm.setFpValue(ustPower);
                forecastPowerUltraShortTerm.setGenDate(new Date(monentTime));
                forecastPowerUltraShortTermList.add(forecastPowerUltraShortTerm);
            }
        }
        //删除超短期旧数据，保存新超短期预测功率
        forecastPowerUltraShortTermRepository
                .deleteByForecastTimeBetween(forecastPowerUltraShortTermList.get(0).getForecastTime(),
                        forecastPowerUltraShortTermList.get(forecastPowerShortTermList.size() - 1).getForecastTime());
        forecastPowerUltraShortTermRepository.saveAll(forecastPowerUltraShortTermList);
        return forecastPowerUltraShortTermList;
    }

    /**
     * 光电功率计算
     *
     * @param forecastPowerShortTermList 短期预测功率列表
     * @param capacity                   容量
     */
    private void executeForecastForlight(
            List<ForecastPowerShortTerm> forecastPowerShortTermList,
            BigDecimal capacity) {
        // Solar stations run exactly the same calculation as wind stations.
        executeForecastForWind(forecastPowerShortTermList, capacity);
    }

}

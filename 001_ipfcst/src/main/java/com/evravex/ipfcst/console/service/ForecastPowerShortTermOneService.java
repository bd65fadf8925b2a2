/*
 * Builds the 15-minute day-ahead short-term power series for the single electric field returned by
 * ElectricFieldService and stores it as history rows. getForecastPowerShortTermHis reads the raw
 * forecast rows for a time range and generates and saves any missing 15-minute points. It then
 * applies, in turn, limit values, manual intervention values, a lower floor, intervention ratios
 * and an optional fixed negative deviation, turning each row into a history record scaled by open
 * capacity. getForecastPowerShortTerm wraps that with a delete-then-save of the history range,
 * while getInForecastPowerShortTerm builds unadjusted records and leaves saving to inSaveHis. The
 * other methods save or delete raw rows, query them for charts and pick values to send.
 */
package com.evravex.ipfcst.console.service;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.CommonUtil;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.core.util.DateTimeUtil;
import com.evravex.ipfcst.common.core.util.NumberUtils;
import com.evravex.ipfcst.common.data.abst.AbstractForecastPowerBase;
import com.evravex.ipfcst.common.data.constant.enums.ElectricFieldTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.PredictionModelEnum;
import com.evravex.ipfcst.common.data.entity.DataLimitation;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermOne;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermOneHis;
import com.evravex.ipfcst.common.data.entity.ManualInterventionData;
import com.evravex.ipfcst.common.data.entity.ManualInterventionRatioData;
import com.evravex.ipfcst.common.data.repository.DataLimitationRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermOneHisRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermOneRepository;
import com.evravex.ipfcst.common.data.service.BaseService;
import com.evravex.ipfcst.console.util.Constant;
import com.sun.istack.internal.NotNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * @Description: 日前短期预测数值service
 */
@Service
public class ForecastPowerShortTermOneService extends BaseService {
    private final static Logger log = LoggerFactory.getLogger(ForecastPowerShortTermOneService.class);

    /**
     * Raw forecast rows, read and gap-filled here; the adjustments below never write back to them.
     */
    @Autowired
    ForecastPowerShortTermOneRepository forecastPowerShortTermOneRepository;
    /**
     * History rows, replaced by time range in getForecastPowerShortTerm and inSaveHis.
     */
    @Autowired
    ForecastPowerShortTermOneHisRepository forecastPowerShortTermHisRepository;
    @Autowired
    ElectricFieldService electricFieldService;
    @Autowired
    ManualInterventionService manualInterventionService;
    /**
     * Upper and lower power limits keyed by limit time.
     */
    @Autowired
    DataLimitationRepository dataLimitationRepository;
    @Autowired
    ManualInterventionRatioService manualInterventionRatioService;

    /**
     * 保存一组日前短期预测数值数据
     *
     * @param forecastPowerShortTermList
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void saveAll(List<ForecastPowerShortTermOne> forecastPowerShortTermList) {
        // Saves the rows as given, with no delete first; deleteBetweenAndGenTime is the method
        // that replaces a range.
        forecastPowerShortTermOneRepository.saveAll(forecastPowerShortTermList);
    }

    /**
     * 删除一段时间的原日前短期预测数值数据，并从新插入数据
     *
     * @param startTime 开始时间戳
     * @param endTime   结束时间戳
     * @param listDq    数据集合
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void deleteBetweenAndGenTime(Long startTime, Long endTime, List<ForecastPowerShortTermOne> listDq) {
        // The delete and the save share one transaction, so a runtime failure in saveAll rolls the
        // delete back too. The deleted range is set only by startTime and endTime, not by the
        // times inside listDq.
        forecastPowerShortTermOneRepository.deleteByForecastTimeBetween(startTime, endTime);
        forecastPowerShortTermOneRepository.saveAll(listDq);
    }

    /**
     * 计算日前短期预测功率
     *
     * @param startTime 开始时间戳
     * @param endTime   结束时间戳
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void buildForecastPowerShortTerm(@NotNull Long startTime, @NotNull Long endTime) {
        // Runs the full build and persist of the history rows and drops the returned list.
        getForecastPowerShortTerm(startTime, endTime);
    }


    /**
     * 计算日前短期预测功率
     *
     * @param startTime 开始时间戳
     * @param endTime   结束时间戳
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public List<ForecastPowerShortTermOneHis> getForecastPowerShortTerm(@NotNull Long startTime, @NotNull Long endTime) {
        // The list comes back sorted by forecast time, so its first and last entries bound the
        // history range deleted before saving. If startTime is after endTime, no point is
        // generated, and with no stored row get(0) throws IndexOutOfBoundsException.
        List<ForecastPowerShortTermOneHis> forecastPowerShortTermHiss = getForecastPowerShortTermHis(startTime, endTime);
        //删除该时间段内原有的记录
        forecastPowerShortTermHisRepository.deleteToday(forecastPowerShortTermHiss.get(0).getForecastTime(), forecastPowerShortTermHiss.get(forecastPowerShortTermHiss.size() - 1).getForecastTime());
        //持久化数据库
        forecastPowerShortTermHisRepository.saveAll(forecastPowerShortTermHiss);
        return forecastPowerShortTermHiss;
    }

    /**
     * 获取短期预测功率
     */
    public List<ForecastPowerShortTermOneHis> getForecastPowerShortTermHis(@NotNull Long startTime, @NotNull Long endTime) {
        log.info("开始获取短期预测功率" + DateFormatUtils.format(startTime, "yyyy-MM-dd HH:mm:ss") + " 至 " + DateFormatUtils.format(endTime, "yyyy-MM-dd HH:mm:ss"));
        // The field supplies the capacity, type, coordinates and province used throughout the
        // method.
        ElectricField electricFieldInfo = electricFieldService.get();
        Map<Long, BigDecimal> openCapacityMap = null;
        try {
            // Open capacity is keyed by timestamp; later steps look it up by each row's exact
            // forecast time.
            openCapacityMap = super.queryOpenCapacity(startTime, endTime, electricFieldInfo.getCapacity());
        } catch (BusinessException e) {
            // The failure is logged and rethrown, so no later openCapacityMap.get runs on a null
            // map.
            log.error("预测数据生成获取开机容量出错：" + CommonUtil.printStackTraceToString(e));
            throw new RuntimeException(e);
        }
        //查询所有数据
        List<ForecastPowerShortTermOne> forecastPowerShortTerms = forecastPowerShortTermOneRepository
                .findByForecastTimeBetween(startTime, endTime);
        //升序排列
        forecastPowerShortTerms.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
        log.info("查询现有短期预测记录数:" + forecastPowerShortTerms.size());

        //判断需要补数的个数
        Long momentTime = 15 * 60 * 1000L;
        // Counts the 15-minute points from startTime to endTime inclusive: for 00:00 to 23:45 the
        // difference is 95 steps of 900000 ms, so 95 + 1 = 96. Math.toIntExact throws
        // ArithmeticException if the count overflows int.
        Integer moments = Math.toIntExact((endTime - startTime) / momentTime + 1);
        log.info("获取所需记录数:" + moments);
        // Gap filling runs only when fewer rows exist than points. Stored rows are matched by
        // exact timestamp, so a row off the 15-minute grid does not fill the slot next to it.
        if (moments > forecastPowerShortTerms.size()) {
            Map<Long, List<ForecastPowerShortTermOne>> forecastPowerShortTermsMap = forecastPowerShortTerms
                    .stream().collect(Collectors.groupingBy(AbstractForecastPowerBase::getForecastTime));
            List<ForecastPowerShortTermOne> addForecastPowerShortTermList = new ArrayList<>();
            //补全所有数据的记录，没有数据的记录，先保存到数据库
            for (Long tempTime = startTime; tempTime <= endTime; tempTime += momentTime) {
                if (forecastPowerShortTermsMap.get(tempTime) == null) {
                    // Each missing point gets a generated value (model E4) from the open capacity
                    // at that time. It is saved to the raw table before any adjustment, so the
                    // later steps change only the history output.
                    ForecastPowerShortTermOne _forecastPowerShortTerms =
                            generateForecastPowerShortTerm(tempTime, electricFieldInfo, openCapacityMap.get(tempTime));
                    addForecastPowerShortTermList.add(_forecastPowerShortTerms);
                }
            }
            if (!addForecastPowerShortTermList.isEmpty()) {
                forecastPowerShortTermOneRepository.saveAll(addForecastPowerShortTermList);
                // Merged into the working list, which is re-sorted next so the index loops below
                // see ascending times.
                forecastPowerShortTerms.addAll(addForecastPowerShortTermList);
            }
        }
        //重新排序
        forecastPowerShortTerms.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));

        //对比限值数据，超过限值则更换为限值功率
        List<DataLimitation> dataLimitationList = dataLimitationRepository.findByLimitTimeBetween(startTime, endTime);
        // Sorting by limitTime means that when two limits share a time, the later one in that
        // order overwrites the earlier in limitMap.
        dataLimitationList.sort(Comparator.comparing(DataLimitation::getLimitTime));
        Map<Long, Map> limitMap = new HashMap<>();
        int limitFlag = 0;
        if (dataLimitationList.size() > 0) {
            for (DataLimitation dataLimitation : dataLimitationList) {
                Map<String, BigDecimal> limitValMap = new HashMap<>();
                limitValMap.put("max", dataLimitation.getUpperLimit());
                limitValMap.put("min", dataLimitation.getLowerLimit());
                limitMap.put(dataLimitation.getLimitTime(), limitValMap);
            }
            // Every row is visited, the one at endTime too, and its limit is looked up by the
            // row's own forecast time.
            for (; limitFlag < forecastPowerShortTerms.size(); ) {
                Long tempDateTime = forecastPowerShortTerms.get(limitFlag).getForecastTime();
                Map map = limitMap.get(tempDateTime);
                if (map != null) {
                    BigDecimal maxBig = (BigDecimal) map.get("max");
                    BigDecimal minBig = (BigDecimal) map.get("min");
                    // fps keeps the original value, so both the max and the min check compare
                    // against it, not against a value already replaced.
                    BigDecimal fps = forecastPowerShortTerms.get(limitFlag).getFpValue();
                    if (maxBig != null && fps.compareTo(maxBig) == 1) {
                        // The replacement is a new object carrying only time, value and model E7,
                        // so the saved raw row stays untouched. These three fields are all the
                        // conversion below reads from a row.
                        ForecastPowerShortTermOne forecastPowerShortTerm = new ForecastPowerShortTermOne();
                        forecastPowerShortTerm.setFpValue(maxBig);
                        forecastPowerShortTerm.setPredictionModelEnum(PredictionModelEnum.E7);
                        forecastPowerShortTerm.setForecastTime(forecastPowerShortTerms.get(limitFlag).getForecastTime());
                        forecastPowerShortTerms.set(limitFlag, forecastPowerShortTerm);
                    }
                    if (minBig != null && fps.compareTo(minBig) == -1) {
                        ForecastPowerShortTermOne forecastPowerShortTerm = new ForecastPowerShortTermOne();
                        forecastPowerShortTerm.setFpValue(minBig);
                        forecastPowerShortTerm.setPredictionModelEnum(PredictionModelEnum.E7);
                        forecastPowerShortTerm.setForecastTime(forecastPowerShortTerms.get(limitFlag).getForecastTime());
                        forecastPowerShortTerms.set(limitFlag, forecastPowerShortTerm);
                    }
                }
                // The position advances for every row, including rows with no limit.
                limitFlag++;
            }
        }

        //对比人工干预数据，用人工干预数据替换预测数据
        List<ManualInterventionData> manualInterventionDataList =
                manualInterventionService.queryManualIntervention(startTime, endTime, "0");
        // Manual intervention runs after the limits, so a manual value at a time overrides any
        // limited value there and marks the row E6 without checking it against the limits.
        manualInterventionDataList.sort(Comparator.comparing(ManualInterventionData::getInterveneTime));
        Map<Long, BigDecimal> mMap = new HashMap<>();
        int flag = 0;
        if (manualInterventionDataList.size() > 0) {
            for (ManualInterventionData manualInterventionData : manualInterventionDataList) {
                // When two interventions share a time, the one later in interveneTime order wins.
                mMap.put(manualInterventionData.getInterveneTime(), manualInterventionData.getInterveneData());
            }
            for (; flag < forecastPowerShortTerms.size(); ) {
                Long tempDateTime = forecastPowerShortTerms.get(flag).getForecastTime();
                ForecastPowerShortTermOne forecastPowerShortTerm = new ForecastPowerShortTermOne();
                BigDecimal ma = mMap.get(tempDateTime);
                if (ma != null) {
                    forecastPowerShortTerm.setFpValue(ma);
                    forecastPowerShortTerm.setPredictionModelEnum(PredictionModelEnum.E6);
                    forecastPowerShortTerm.setForecastTime(forecastPowerShortTerms.get(flag).getForecastTime());
                    forecastPowerShortTerms.set(flag, forecastPowerShortTerm);
                }
                flag ++;
            }
        }

        //数据清洗和转换类型
        List<ForecastPowerShortTermOneHis> forecastPowerShortTermHiss = new ArrayList<>();
        // Taken once before the loop, so every record's lead time is measured from the same
        // moment.
        Long systemTime = System.currentTimeMillis(); //当前时间
        // Lower floor for the open-capacity power, defaulting to "0". A non-numeric parameter
        // makes the BigDecimal constructor throw NumberFormatException.
        String lowerPredictionLimit = super.getSysParameter("LowerPredictionLimit", "0");
        BigDecimal lpl = new BigDecimal(lowerPredictionLimit);
        for (ForecastPowerShortTermOne _forecastPowerShortTerm : forecastPowerShortTerms) {
            ForecastPowerShortTermOneHis forecastPowerShortTermHis = new ForecastPowerShortTermOneHis();
            forecastPowerShortTermHis.setForecastTime(_forecastPowerShortTerm.getForecastTime()); // 时间戳
            forecastPowerShortTermHis.setTheoryValue(_forecastPowerShortTerm.getFpValue()); //理论功率
            forecastPowerShortTermHis.setCapacity(electricFieldInfo.getCapacity()); //设备容量
            // Scales the theoretical power by the open share of capacity, rounded half-up to 2
            // places: theory 40, open capacity 80 and capacity 100 give 40 × 80 / 100 = 32.00. A
            // zero field capacity makes divide throw ArithmeticException.
            BigDecimal ableValue = _forecastPowerShortTerm.getFpValue()
                    .multiply(openCapacityMap.get(_forecastPowerShortTerm.getForecastTime())) // 可开容量 * 理论功率
                    .divide(electricFieldInfo.getCapacity(), 2, BigDecimal.ROUND_HALF_UP); // 除以设备容量
            // The floor applies to the able value only, and the theory value is kept as read.
            // Example: with lpl 1, an able value of 0.50 is stored as 1.
            forecastPowerShortTermHis.setAbleValue(ableValue.compareTo(lpl) == -1 ? lpl : ableValue); //可开容量所发功率，不低于预测下限
            //预测方法，沿用短期预测数值的预测方法
            forecastPowerShortTermHis.setPredictionModelEnum(_forecastPowerShortTerm.getPredictionModelEnum());
            forecastPowerShortTermHis.setGenDate(new Date());
            forecastPowerShortTermHis.setSuCapacity(openCapacityMap.get(_forecastPowerShortTerm.getForecastTime())); // 所选时间的开机容量
            //预测提前时间
            forecastPowerShortTermHis.setForecastHowLongAgo(DateMomentUtil
                    .getDaysBetweenTwoDate(systemTime, forecastPowerShortTermHis.getForecastTime()));
            forecastPowerShortTermHiss.add(forecastPowerShortTermHis);
        }
        // Ratios are applied after the floor, to the able value. Each intervention covers its
        // start to end time inclusive in 15-minute steps, and only records whose forecast time
        // equals a step exactly are changed.
        List<ManualInterventionRatioData> manualInterventionRatioDataList = manualInterventionRatioService
                .queryManualInterventionRatio(startTime, endTime, "0");
        if (manualInterventionRatioDataList.size() > 0) {
            // A time covered by two ratio interventions is multiplied by both, one after the
            // other.
            for (ManualInterventionRatioData manualInterventionRatioData : manualInterventionRatioDataList) {
                for (Long tempTime = manualInterventionRatioData.getInterveneStartTime(); tempTime <= manualInterventionRatioData
                        .getInterveneEndTime(); tempTime += 15 * 60 * 1000) {
                    int mrflag = 0;
                    for (ForecastPowerShortTermOneHis f : forecastPowerShortTermHiss) {
                        if (f.getForecastTime().equals(tempTime)) {
                            // Example: able 50.00 and ratio 1.2 give 60.00, and with capacity 55
                            // it is capped to 55. Both able and theory values take the result and
                            // the row becomes E10. The floor is not applied again, so a small
                            // ratio can take the value below it.
                            BigDecimal fpValue = f.getAbleValue()
                                    .multiply(new BigDecimal(manualInterventionRatioData.getRatio().toString()))
                                    .setScale(2, BigDecimal.ROUND_HALF_UP);
                            if (fpValue.compareTo(new BigDecimal(electricFieldInfo.getCapacity().toString())) > 0) {
                                fpValue = new BigDecimal(electricFieldInfo.getCapacity().toString());
                            }
                            f.setAbleValue(fpValue);
                            f.setTheoryValue(fpValue);
                            f.setGenDate(new Date());
                            f.setPredictionModelEnum(PredictionModelEnum.E10);
                            // mrflag tracks the position of f in the list, so this writes f back
                            // to its own index.
                            forecastPowerShortTermHiss.set(mrflag, f);
                        }
                        mrflag++;
                    }
                }
            }
        }

        /* 负偏差配置 */
        try {
            String negative_deviation = super.getSysParameter("negative_deviation", "0");
            // Runs only when the province is E33, the field type is E1 and the parameter is
            // neither "0" nor empty. The value is subtracted from both able and theory values of
            // every record, after the floor and ratios, so results can drop below the floor or
            // below zero. Example: able 10.00 with deviation "1.5" gives 8.50. A value such as
            // "0.00" passes the check, leaves the numbers unchanged and still relabels every row
            // E10.
            if (electricFieldInfo.getProvinceEnum().toString().equals("E33") && electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1") && !negative_deviation.equals("0") && !negative_deviation.equals("")) {
                int mrflag = 0;
                for (ForecastPowerShortTermOneHis f : forecastPowerShortTermHiss) {
                    f.setAbleValue(f.getAbleValue().subtract(new BigDecimal(negative_deviation)));
                    f.setTheoryValue(f.getTheoryValue().subtract(new BigDecimal(negative_deviation)));
                    f.setGenDate(new Date());
                    f.setPredictionModelEnum(PredictionModelEnum.E10);
                    forecastPowerShortTermHiss.set(mrflag, f);
                    mrflag++;
                }
            }
        } catch (Exception e) {
            // A non-numeric parameter throws on the first record, before any value changes. The
            // catch only logs, and the method goes on with the unadjusted list.
            e.printStackTrace();
            log.info("负偏差计算错误，请检查negative_deviation参数是否为数字");
        }
        //按时间戳升序排列
        forecastPowerShortTermHiss.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
        return forecastPowerShortTermHiss;
    }


    /**
     * 获取日前短期预测功率-计算入库
     * @param startTime 开始时间戳
     * @param endTime   结束时间戳
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public List<ForecastPowerShortTermOneHis> getInForecastPowerShortTerm(@NotNull Long startTime, @NotNull Long endTime) {
        // Does the same gap filling and capacity conversion as getForecastPowerShortTermHis, but
        // without limits, manual values, the lower floor, ratios or negative deviation. It does
        // not write history either: pass the sorted result to inSaveHis, which deletes the range
        // between its first and last forecast times and needs a non-empty list.
        log.info("开始获取短期预测功率" + DateFormatUtils.format(startTime, "yyyy-MM-dd HH:mm:ss") + " 至 " + DateFormatUtils.format(endTime, "yyyy-MM-dd HH:mm:ss"));
        ElectricField electricFieldInfo = electricFieldService.get();
        Map<Long, BigDecimal> openCapacityMap = null;
        try {
            openCapacityMap = super.queryOpenCapacity(startTime, endTime, electricFieldInfo.getCapacity());
        } catch (BusinessException e) {
            log.error("预测数据生成获取开机容量出错：" + CommonUtil.printStackTraceToString(e));
            throw new RuntimeException(e);
        }
        //查询所有数据
        List<ForecastPowerShortTermOne> forecastPowerShortTerms = forecastPowerShortTermOneRepository
                .findByForecastTimeBetween(startTime, endTime);
        //升序排列
        forecastPowerShortTerms.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
        log.info("查询现有短期预测记录数:" + forecastPowerShortTerms.size());

        //判断需要补数的个数
        Long momentTime = 15 * 60 * 1000L;
        Integer moments = Math.toIntExact((endTime - startTime) / momentTime + 1);
        log.info("获取所需记录数:" + moments);
        // Generated points are still saved to the raw table here, even though saving the history
        // result is left to the caller.
        if (moments > forecastPowerShortTerms.size()) {
            Map<Long, List<ForecastPowerShortTermOne>> forecastPowerShortTermsMap = forecastPowerShortTerms
                    .stream().collect(Collectors.groupingBy(AbstractForecastPowerBase::getForecastTime));
            List<ForecastPowerShortTermOne> addForecastPowerShortTermList = new ArrayList<>();
            //补全所有数据的记录，没有数据的记录，先保存到数据库
            for (Long tempTime = startTime; tempTime <= endTime; tempTime += momentTime) {
                if (forecastPowerShortTermsMap.get(tempTime) == null) {
                    ForecastPowerShortTermOne _forecastPowerShortTerms =
                            generateForecastPowerShortTerm(tempTime, electricFieldInfo, openCapacityMap.get(tempTime));
                    addForecastPowerShortTermList.add(_forecastPowerShortTerms);
                }
            }
            if (!addForecastPowerShortTermList.isEmpty()) {
                forecastPowerShortTermOneRepository.saveAll(addForecastPowerShortTermList);
                forecastPowerShortTerms.addAll(addForecastPowerShortTermList);
            }
        }
        //重新排序
        forecastPowerShortTerms.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));

        //数据清洗和转换类型
        List<ForecastPowerShortTermOneHis> forecastPowerShortTermHiss = new ArrayList<>();
        Long systemTime = System.currentTimeMillis(); //当前时间
        for (ForecastPowerShortTermOne _forecastPowerShortTerm : forecastPowerShortTerms) {
            ForecastPowerShortTermOneHis forecastPowerShortTermHis = new ForecastPowerShortTermOneHis();
            forecastPowerShortTermHis.setForecastTime(_forecastPowerShortTerm.getForecastTime()); // 时间戳
            forecastPowerShortTermHis.setTheoryValue(_forecastPowerShortTerm.getFpValue()); //理论功率
            forecastPowerShortTermHis.setCapacity(electricFieldInfo.getCapacity()); //设备容量
            BigDecimal ableValue = _forecastPowerShortTerm.getFpValue()
                    .multiply(openCapacityMap.get(_forecastPowerShortTerm.getForecastTime())) // 可开容量 * 理论功率
                    .divide(electricFieldInfo.getCapacity(), 2, BigDecimal.ROUND_HALF_UP); // 除以设备容量
            // No floor here, so the able value can fall below the LowerPredictionLimit parameter.
            forecastPowerShortTermHis.setAbleValue(ableValue); //可开容量所发功率
            //预测方法，沿用短期预测数值的预测方法
            forecastPowerShortTermHis.setPredictionModelEnum(_forecastPowerShortTerm.getPredictionModelEnum());
            forecastPowerShortTermHis.setGenDate(new Date());
            forecastPowerShortTermHis.setSuCapacity(openCapacityMap.get(_forecastPowerShortTerm.getForecastTime())); // 所选时间的开机容量
            //预测提前时间
            forecastPowerShortTermHis.setForecastHowLongAgo(DateMomentUtil
                    .getDaysBetweenTwoDate(systemTime, forecastPowerShortTermHis.getForecastTime()));
            forecastPowerShortTermHiss.add(forecastPowerShortTermHis);
        }

        //按时间戳升序排列
        forecastPowerShortTermHiss.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
        return forecastPowerShortTermHiss;
    }

    /**
     * 入库方法
     *
     * @param forecastPowerShortTermHiss 需要入库的数据
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void inSaveHis(List<ForecastPowerShortTermOneHis> forecastPowerShortTermHiss) {
        //删除该时间段内原有的记录
        forecastPowerShortTermHisRepository.deleteToday(forecastPowerShortTermHiss.get(0).getForecastTime(), forecastPowerShortTermHiss.get(forecastPowerShortTermHiss.size() - 1).getForecastTime());
        //持久化数据库
        forecastPowerShortTermHisRepository.saveAll(forecastPowerShortTermHiss);
    }

    /**
     * 根据时间节点参数生成日前短期预测数值数据
     *
     * @param tempTime 时间戳
     * @return 短期预测数值数据
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public ForecastPowerShortTermOne generateForecastPowerShortTerm(@NotNull Long tempTime
            , ElectricField electricFieldInfo
            , BigDecimal openCapacity) {
        ForecastPowerShortTermOne forecastPowerShortTerms;

        // Only E2 takes the wind path; every other field type, not just solar, takes the sunrise
        // and sunset path.
        if (ElectricFieldTypeEnum.E2.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
            forecastPowerShortTerms = generateWindPowerShortTerm(tempTime, openCapacity);
        } else {
            forecastPowerShortTerms = generateSolarPowerShortTerm(tempTime, openCapacity, electricFieldInfo);
        }
        return forecastPowerShortTerms;
    }


    /**
     * 根据时间节点参数生成日前短期预测数值数据 光 =>峰谷系数*开机容量*随机值(97% ~ 99%)
     *
     * @param tempTime 时间戳
     * @return 短期预测数值数据
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public ForecastPowerShortTermOne generateSolarPowerShortTerm(@NotNull Long tempTime
            , BigDecimal openCapacity
            , ElectricField electricFieldInfo) {
        System.out.println("光补数");
        ForecastPowerShortTermOne forecastPowerShortTerm = new ForecastPowerShortTermOne();
        forecastPowerShortTerm.setForecastTime(tempTime);
        //随机值(97% ~ 99%)
        BigDecimal randomValue = new BigDecimal(CommonUtil.getRandom(97, 99) / 100.0);
        BigDecimal tempValue;
        // Outside the sunrise-to-sunset window computed from the field's longitude and latitude,
        // the value is zero whatever the open capacity.
        if (DateTimeUtil.checkInSunriseAndSunset(tempTime, electricFieldInfo.getLongitude().doubleValue()
                , electricFieldInfo.getLatitude().doubleValue())) {
            //常数 峰谷系数
            String forecastCoe = Constant.forecastCoe(tempTime, electricFieldInfo.getElectricFieldTypeEnum());
            System.out.println(forecastCoe);
            tempValue = new BigDecimal(forecastCoe);
        } else {
            tempValue = BigDecimal.ZERO;
        }

        //峰谷系数*开机容量*随机值(97% ~ 99%)
        forecastPowerShortTerm.setFpValue(NumberUtils.multiply(tempValue, openCapacity).multiply(randomValue)
                .setScale(2, BigDecimal.ROUND_HALF_UP));
        forecastPowerShortTerm.setGenDate(new Date());
        forecastPowerShortTerm.setPredictionModelEnum(PredictionModelEnum.E4); //补缺省值
        return forecastPowerShortTerm;
    }

    /**
     * 根据时间节点参数生成日前短期预测数值数据,风 =>峰谷系数*开机容量*随机值(97% ~ 99%)
     *
     * @param tempTime 时间戳
     * @return 短期预测数值数据
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public ForecastPowerShortTermOne generateWindPowerShortTerm(@NotNull Long tempTime
            , BigDecimal openCapacity) {
        System.out.println("风补数");
        ForecastPowerShortTermOne forecastPowerShortTerm = new ForecastPowerShortTermOne();
        forecastPowerShortTerm.setForecastTime(tempTime);
        //随机值(97% ~ 99%)
        BigDecimal randomValue = new BigDecimal(CommonUtil.getRandom(97, 99) / 100.0);
        // 风电峰谷常数
        BigDecimal tempValue = new BigDecimal(Constant.forecastCoe(tempTime, ElectricFieldTypeEnum.E2));
        //峰谷系数*开机容量*随机值(97% ~ 99%)
        forecastPowerShortTerm.setFpValue(NumberUtils.multiply(tempValue, openCapacity)
                .multiply(randomValue).setScale(2, BigDecimal.ROUND_HALF_UP));
        forecastPowerShortTerm.setGenDate(new Date());
        forecastPowerShortTerm.setPredictionModelEnum(PredictionModelEnum.E4); //补缺省值
        return forecastPowerShortTerm;
    }

    /**
     * 通过时间查询短期预测数值功率数据，用于曲线图显示
     *
     * @param startTimeStr 开始时间
     * @param endTimeStr   结束时间
     * @return map
     * 包含短期预测数值功率数据集合
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> getForecastPowerShortTermDrawing(String startTimeStr, String endTimeStr) {
        Map<String, Object> map = new HashMap<>();
        Long startTime = 0L;
        Long endTime = 0L;
        // Explicit bounds are parsed as epoch milliseconds; a non-numeric string throws
        // NumberFormatException.
        if (StringUtils.isNotEmpty(startTimeStr)) {
            startTime = Long.parseLong(startTimeStr);
        } else {
            Calendar c = Calendar.getInstance();
            // Calendar field 5 is Calendar.DATE, so getFragmentInMilliseconds returns the
            // milliseconds elapsed today. Subtracting it gives local midnight today, and adding
            // one day makes the default start tomorrow at 00:00.
            startTime = c.getTimeInMillis() - DateUtils.getFragmentInMilliseconds(c, 5) + 1000 * 60 * 60 * 24L;
        }
        if (StringUtils.isNotEmpty(endTimeStr)) {
            endTime = Long.parseLong(endTimeStr);
        } else {
            Calendar c = Calendar.getInstance();
            // The same midnight plus four days, so the default window runs from tomorrow 00:00 to
            // 00:00 four days ahead.
            endTime = c.getTimeInMillis() - DateUtils.getFragmentInMilliseconds(c, 5) + 1000 * 60 * 60 * 24L * 4;
        }

        // Rows go back under the key "list" in repository order, not re-sorted here.
        map.put("list", forecastPowerShortTermOneRepository.findByForecastTimeBetween(startTime, endTime));
        return map;
    }


    /**
     * 筛选时间范围内的短期预测数值，作为上送数据
     *
     * @param stTime
     * @param eTime
     * @param list
     * @return 预测数值字符串数组
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public String[] findSendData(Long stTime,
                                 Long eTime,
                                 List<ForecastPowerShortTermOne> list) {
        // Keeps rows whose forecast time lies within stTime and eTime inclusive, in input order.
        List<ForecastPowerShortTermOne> collect = list.stream().filter(s -> s.getForecastTime() >= stTime && s.getForecastTime() <= eTime).collect(Collectors.toList());
        // The array is sized by the whole input list, so positions past the matched rows stay
        // null. Example: 5 rows with 3 in range give three values and then two nulls. With no
        // match, the array is all nulls.
        String[] datas = new String[list.size()];
        if (null != collect && collect.size() > 0) {
            int index = 0;
            for (ForecastPowerShortTermOne f : collect) {
                // String.valueOf on a null fpValue yields the text "null".
                datas[index] = String.valueOf(f.getFpValue());
                index++;
            }
        }
        return datas;
    }
}

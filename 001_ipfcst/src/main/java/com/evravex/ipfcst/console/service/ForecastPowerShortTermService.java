/*
 * Builds the 15-minute short-term power forecast for the one field returned by
 * electricFieldService.get(), and keeps its stored forecasts and history records in step.
 * getForecastPowerShortTermHis loads the stored ForecastPowerShortTerm rows for the range and
 * generates and saves any missing moments. It then applies limits and manual values, converts each
 * row into a history record scaled by open versus installed capacity, and finally applies ratio
 * interventions and a negative deviation. getForecastPowerShortTerm and inSaveHis replace the
 * history rows between the first and last forecast time of a sorted list.
 * getInForecastPowerShortTerm builds the same records with none of the corrections, and the last
 * two methods only read or filter stored forecasts.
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
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTerm;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ManualInterventionData;
import com.evravex.ipfcst.common.data.entity.ManualInterventionRatioData;
import com.evravex.ipfcst.common.data.repository.DataLimitationRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermHisRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermRepository;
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

/****
 * 获取新能源短期预测功率
 */
@Service
public class ForecastPowerShortTermService extends BaseService {

    private static final Logger log = LoggerFactory.getLogger(ForecastPowerShortTermService.class);

    /**
     * Repository of stored forecasts; generated rows for missing moments are saved here, so a
     * later call finds them and does not generate them again.
     */
    @Autowired
    ForecastPowerShortTermRepository forecastPowerShortTermRepository;

    @Autowired
    ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;


    @Autowired
    ElectricFieldService electricFieldService;

    @Autowired
    ManualInterventionService manualInterventionService;

    @Autowired
    DataLimitationRepository dataLimitationRepository;


    @Autowired
    ManualInterventionRatioService manualInterventionRatioService;

    @Transactional(propagation = Propagation.REQUIRED)
    public void saveAll(List<ForecastPowerShortTerm> forecastPowerShortTermList) {
        // With REQUIRED propagation this joins the caller's transaction when there is one and
        // opens its own otherwise.
        forecastPowerShortTermRepository.saveAll(forecastPowerShortTermList);
    }


    @Transactional(propagation = Propagation.REQUIRED)
    public void deleteBetweenAndGenTime(Long startTime, Long endTime, List<ForecastPowerShortTerm> listDq) {
        // Only forecast time bounds the delete, so generation time plays no part. Because the
        // delete and the save share one transaction, a runtime failure in saveAll also rolls back
        // the delete when the call goes through the Spring proxy.
        forecastPowerShortTermRepository.deleteByForecastTimeBetween(startTime,endTime);
        forecastPowerShortTermRepository.saveAll(listDq);
    }

    /**
     * 构建短期预测
     *
     * @param startTime
     * @param endTime
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void buildForecastPowerShortTerm(@NotNull Long startTime, @NotNull Long endTime) {
        // The returned list is dropped; the call is made only for the history rows it saves.
        getForecastPowerShortTerm(startTime, endTime);
    }

    @Transactional(propagation = Propagation.REQUIRED)
    public List<ForecastPowerShortTermHis> getForecastPowerShortTerm(@NotNull Long startTime, @NotNull Long endTime) {
        List<ForecastPowerShortTermHis> forecastPowerShortTermHiss = getForecastPowerShortTermHis(startTime, endTime);
        // The list comes back sorted by forecast time, so index 0 and the last index are the range
        // bounds for the delete. An empty list makes get(0) throw IndexOutOfBoundsException before
        // anything is deleted.
        forecastPowerShortTermHisRepository.deleteToday(forecastPowerShortTermHiss.get(0).getForecastTime(), forecastPowerShortTermHiss.get(forecastPowerShortTermHiss.size() - 1).getForecastTime());
        forecastPowerShortTermHisRepository.saveAll(forecastPowerShortTermHiss);
        return forecastPowerShortTermHiss;
    }


    /****
     * 短期预测功率计算并获取
     * 获取逻辑：
     * 1、判断预测数据是否够
     * 2、够，直接返回预测结果
     * 3、不够，生成预测结果，保存至预测表，并返回预测结果
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public List<ForecastPowerShortTermHis> getForecastPowerShortTermHis(@NotNull Long startTime, @NotNull Long endTime) {

        log.info("开始获取短期预测功率" + DateFormatUtils.format(startTime, "yyyy-MM-dd HH:mm:ss") + " 至 " + DateFormatUtils.format(endTime, "yyyy-MM-dd HH:mm:ss"));
        //1.0、获取电场信息
        ElectricField electricFieldInfo = electricFieldService.get();

        //2.1、开机容量
        Map<Long, BigDecimal> openCapacityMap = null;
        try {
            // When the query throws, the error is logged and rethrown, because every later lookup
            // by forecast time depends on this map.
            openCapacityMap = super.queryOpenCapacity(startTime, endTime, electricFieldInfo.getCapacity());
        } catch (BusinessException e) {
            //抛出异常
            log.error("预测数据生成获取开机容量出错：" + CommonUtil.printStackTraceToString(e));
            throw new RuntimeException("预测数据生成获取开机容量出错", e);
        }

        //1.0、查询短期预测功率存量
        List<ForecastPowerShortTerm> forecastPowerShortTerms = forecastPowerShortTermRepository.findByForecastTimeBetween(startTime, endTime);
        // Sorting here has no effect on the fill check below, which compares counts and looks rows
        // up by time.
        forecastPowerShortTerms.sort(Comparator.comparing(ForecastPowerShortTerm::getForecastTime));
        log.info("查询现有短期预测记录数:" + forecastPowerShortTerms.size());

        //2.0、生成预测
        Long momentTime = 1000 * 60 * 15L;//15分钟时刻间隔
        // Number of 15-minute moments with both ends included, e.g. 00:00 to 23:45 is 85,500,000
        // ms / 900,000 = 95, plus 1 gives 96. toIntExact throws ArithmeticException only for
        // ranges far beyond int size.
        Integer moments = Math.toIntExact((endTime - startTime) / momentTime + 1);
        log.info("获取所需记录数:" + moments);
        //如果有缺失则生成预测数据
        if (moments > forecastPowerShortTerms.size()) {
            //生成缺失的预测
            Map<Long, List<ForecastPowerShortTerm>> forecastPowerShortTermsMap = forecastPowerShortTerms.stream().collect(Collectors.groupingBy(ForecastPowerShortTerm::getForecastTime));
            List<ForecastPowerShortTerm> addForecastPowerShortTermList = new ArrayList<>();//待保存的预测列表
            // Times step from startTime, so a stored row counts as present only if its time lies
            // on that grid. The check above compares counts only: when stored rows are at least as
            // many as moments, nothing is generated, whatever their times.
            for (Long tempTime = startTime; tempTime <= endTime; tempTime += momentTime) {
                if (forecastPowerShortTermsMap.get(tempTime) == null) {
                    // Open capacity is taken for this exact moment from the map built above.
                    ForecastPowerShortTerm _forecastPowerShortTerms = generateForecastPowerShortTerm(tempTime, electricFieldInfo, openCapacityMap.get(tempTime));
                    addForecastPowerShortTermList.add(_forecastPowerShortTerms);
                }
            }

            //保存预测
            if (!addForecastPowerShortTermList.isEmpty()) {
                // Generated rows are saved and then added to the working list, so limits, manual
                // values and history below treat them like stored rows.
                forecastPowerShortTermRepository.saveAll(addForecastPowerShortTermList);
                forecastPowerShortTerms.addAll(addForecastPowerShortTermList);

            }
        }
        //按照预测时间正序排序
        forecastPowerShortTerms.sort(Comparator.comparing(ForecastPowerShortTerm::getForecastTime));


        //3、预测功率限幅

        List<DataLimitation> dataLimitationList = dataLimitationRepository.findByLimitTimeBetween(startTime, endTime);
        // Entries are keyed by limit time, so if two limits share a time the one later in this
        // list overwrites the earlier in limitMap.
        dataLimitationList.sort(Comparator.comparing(DataLimitation::getLimitTime));
        //Map<时间戳,Map<上限_下限,值>>
        Map<Long, Map> limitMap = new HashMap<>();
        int limitFlag = 0;
        //越限时，以上下限对预测结果进行修改
        if (dataLimitationList.size() > 0) {
            for (DataLimitation dataLimitation : dataLimitationList) {
                Map<String, BigDecimal> limitValMap = new HashMap<>();
                // The keys "max" and "min" must match the ones read back in the loop below.
                limitValMap.put("max", dataLimitation.getUpperLimit());
                limitValMap.put("min", dataLimitation.getLowerLimit());
                limitMap.put(dataLimitation.getLimitTime(), limitValMap);
            }
            for (; limitFlag < forecastPowerShortTerms.size(); ) {
                Long tempDateTime = forecastPowerShortTerms.get(limitFlag).getForecastTime();
                Map map = limitMap.get(tempDateTime);
                if (map != null) {
                    BigDecimal maxBig = (BigDecimal) map.get("max");
                    BigDecimal minBig = (BigDecimal) map.get("min");
                    // Every record is visited and the limit is looked up by the record's own
                    // forecast time.
                    // The value is read once, so the lower-limit check below compares the original
                    // forecast, not a value already cut to the upper limit.
                    BigDecimal fps = forecastPowerShortTerms.get(limitFlag).getFpValue();
                    if (maxBig != null) {
                        // A value above the upper limit is replaced by a new object holding only
                        // the limit, the same forecast time and model E7, e.g. 120 with max 100
                        // becomes 100. The stored row itself is not changed.
                        if (fps.compareTo(maxBig) == 1) {
                            ForecastPowerShortTerm forecastPowerShortTerm = new ForecastPowerShortTerm();
                            forecastPowerShortTerm.setFpValue(maxBig);
                            forecastPowerShortTerm.setPredictionModelEnum(PredictionModelEnum.E7);
                            forecastPowerShortTerm.setForecastTime(forecastPowerShortTerms.get(limitFlag).getForecastTime());
                            forecastPowerShortTerms.set(limitFlag, forecastPowerShortTerm);
                        }

                    }
                    if (minBig != null) {
                        // A value below the lower limit becomes the lower limit, e.g. 3 with min 5
                        // becomes 5. When both checks fire, this second replacement is the one
                        // that stays in the list.
                        if (fps.compareTo(minBig) == -1) {
                            ForecastPowerShortTerm forecastPowerShortTerm = new ForecastPowerShortTerm();
                            forecastPowerShortTerm.setFpValue(minBig);
                            forecastPowerShortTerm.setPredictionModelEnum(PredictionModelEnum.E7);
                            forecastPowerShortTerm.setForecastTime(forecastPowerShortTerms.get(limitFlag).getForecastTime());
                            forecastPowerShortTerms.set(limitFlag, forecastPowerShortTerm);
                        }


                    }
                }
                limitFlag++;
            }

        }


        //4、 人工干预预测功率

        List<ManualInterventionData> manualInterventionDataList = manualInterventionService.queryManualIntervention(startTime, endTime, "0");
        manualInterventionDataList.sort(Comparator.comparing(ManualInterventionData::getInterveneTime));
        //Map<时间戳,值>
        Map<Long, BigDecimal> mMap = new HashMap<>();
        int flag = 0;
        //人工干预时，以人工干预值为准
        if (manualInterventionDataList.size() > 0) {
            for (ManualInterventionData manualInterventionData : manualInterventionDataList) {
                // A later entry with the same intervene time overwrites an earlier one, so after
                // the sort the last one at that time wins.
                mMap.put(manualInterventionData.getInterveneTime(), manualInterventionData.getInterveneData());
            }
            // This runs after the limits, so a manual value replaces a limited one, and E6 marks
            // it. Like the limit loop, it visits every record and looks up by its forecast time.
            for (; flag < forecastPowerShortTerms.size(); ) {
                Long tempDateTime = forecastPowerShortTerms.get(flag).getForecastTime();
                // A new object is built each pass but enters the list only when a manual value
                // exists for the time.
                ForecastPowerShortTerm forecastPowerShortTerm = new ForecastPowerShortTerm();
                BigDecimal ma = mMap.get(tempDateTime);
                if (ma != null) {
                    forecastPowerShortTerm.setFpValue(ma);
                    forecastPowerShortTerm.setPredictionModelEnum(PredictionModelEnum.E6);
                    forecastPowerShortTerm.setForecastTime(forecastPowerShortTerms.get(flag).getForecastTime());
                    forecastPowerShortTerms.set(flag, forecastPowerShortTerm);
                }
                flag++;
            }
        }


        //5、 预测结果历史排序
        List<ForecastPowerShortTermHis> forecastPowerShortTermHiss = new ArrayList<>();
        // Taken once, so every record's forecastHowLongAgo is measured from the same instant.
        Long systemTime = System.currentTimeMillis();
        //5.1 获取预测下限
        String lowerPredictionLimit = super.getSysParameter("LowerPredictionLimit", "0");
        // A parameter value that is not numeric throws NumberFormatException here, outside any
        // catch, and ends the whole call.
        BigDecimal lpl = new BigDecimal(lowerPredictionLimit);
        //可用功率生成=预测功率*（开机容量/装机容量）
        for (ForecastPowerShortTerm _forecastPowerShortTerm : forecastPowerShortTerms) {
            ForecastPowerShortTermHis forecastPowerShortTermHis = new ForecastPowerShortTermHis();
            forecastPowerShortTermHis.setForecastTime(_forecastPowerShortTerm.getForecastTime());
            forecastPowerShortTermHis.setTheoryValue(_forecastPowerShortTerm.getFpValue());
            forecastPowerShortTermHis.setCapacity(electricFieldInfo.getCapacity());
            // Available value = forecast × open capacity / installed capacity, at scale 2 with
            // rounding mode 4 (ROUND_HALF_UP). For example 80 × 150 / 200 gives 60.00. A missing
            // open capacity for this time makes multiply throw a NullPointerException.
            BigDecimal ableValue = _forecastPowerShortTerm.getFpValue().multiply(openCapacityMap.get(_forecastPowerShortTerm.getForecastTime())).divide(electricFieldInfo.getCapacity(), 2, 4);

            //5.2 低于预测下限时取下限
            forecastPowerShortTermHis.setAbleValue(ableValue.compareTo(lpl) == -1 ? lpl : ableValue);
            // Only the available value is floored at the lower prediction limit, e.g. -1.50 with
            // limit 0 becomes 0; the theory value keeps the unfloored forecast.
            forecastPowerShortTermHis.setPredictionModelEnum(_forecastPowerShortTerm.getPredictionModelEnum());
            forecastPowerShortTermHis.setGenDate(new Date());
            forecastPowerShortTermHis.setSuCapacity(openCapacityMap.get(_forecastPowerShortTerm.getForecastTime()));
            // Day distance between now and the forecast time, as DateMomentUtil computes it.
            forecastPowerShortTermHis.setForecastHowLongAgo(DateMomentUtil.getDaysBetweenTwoDate(systemTime, forecastPowerShortTermHis.getForecastTime()));
            forecastPowerShortTermHiss.add(forecastPowerShortTermHis);
        }


        //6 通过功率比例限制预测结果

        List<ManualInterventionRatioData> manualInterventionRatioDataList = manualInterventionRatioService.queryManualInterventionRatio(startTime, endTime, "0");

        //根据干预开始结束时间，找到对应的时间预测记录，然后修改相关预测结果
        //针对每个干预，找到适用时间，修改预测
        if (manualInterventionRatioDataList.size() > 0) {
            for (ManualInterventionRatioData manualInterventionRatioData : manualInterventionRatioDataList) {
                // The step of 900000 ms equals the 15-minute moment, and times step from the
                // intervention start, so only records exactly on that grid are matched.
                for (Long tempTime = manualInterventionRatioData.getInterveneStartTime(); tempTime <= manualInterventionRatioData.getInterveneEndTime(); tempTime = tempTime + 900000) {
                    int mrflag = 0;
                    //找到指定时间的预测记录
                    for (ForecastPowerShortTermHis f : forecastPowerShortTermHiss) {
                        if (f.getForecastTime().equals(tempTime)) {
                            // The ratio multiplies the already floored available value, at scale 2
                            // half-up, e.g. 60.00 × 1.2 = 72.00. Overlapping interventions
                            // compound, because a second one multiplies the value the first has
                            // set.
                            BigDecimal fpValue = f.getAbleValue().multiply(new BigDecimal(manualInterventionRatioData.getRatio().toString())).setScale(2, 4);
                            //如果比装机容量还要大用装机容量
                            if (fpValue.compareTo(new BigDecimal(electricFieldInfo.getCapacity().toString())) > 0) {
                                fpValue = new BigDecimal(electricFieldInfo.getCapacity().toString());
                            }
                            f.setAbleValue(fpValue);
                            // Theory and available values end equal, and E10 marks the record.
                            f.setTheoryValue(fpValue);
                            f.setGenDate(new Date());
                            f.setPredictionModelEnum(PredictionModelEnum.E10);
                            // f has already been changed in place; this writes the same object
                            // back at its own index.
                            forecastPowerShortTermHiss.set(mrflag, f);
                        }
                        mrflag++;
                    }
                }
            }
        }

        //7.负偏差电量计算，去除负偏差电量
        try {

        String negative_deviation = super.getSysParameter("negative_deviation", "0");
        // Applies only when the province enum prints as "E33", the field type as "E1", and the
        // parameter is neither "0" nor empty.
        if (electricFieldInfo.getProvinceEnum().toString().equals("E33") && electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1") && !negative_deviation.equals("0") && !negative_deviation.equals("")) {
            int mrflag = 0;
            for (ForecastPowerShortTermHis f : forecastPowerShortTermHiss) {
                // The deviation is subtracted from every record with no floor, e.g. 50.00 with
                // "3.5" gives 46.50, and 2.00 would give -1.50. A non-numeric parameter fails on
                // the first record before anything changes, and the catch below only logs it.
                f.setAbleValue(f.getAbleValue().subtract(new BigDecimal(negative_deviation)));
                f.setTheoryValue(f.getTheoryValue().subtract(new BigDecimal(negative_deviation)));
                f.setGenDate(new Date());
                f.setPredictionModelEnum(PredictionModelEnum.E10);
                forecastPowerShortTermHiss.set(mrflag, f);
                mrflag++;
            }
        }
        }catch (Exception e){
            // Any exception in this step, including a null enum, is printed and logged, and the
            // records are returned as they were before it.
            e.printStackTrace();
            log.info("负偏差计算错误，请检查negative_deviation参数是否为数字");
        }




        // The records were built in time order, so this sort keeps the ascending order that the
        // first-and-last delete in the callers needs.
        forecastPowerShortTermHiss.sort(Comparator.comparing(ForecastPowerShortTermHis::getForecastTime));
        return forecastPowerShortTermHiss;
    }

    /**
     * 获取短期预测功率，不做限幅与人工干预处理
     *
     * @param startTime
     * @param endTime
     * @return
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public List<ForecastPowerShortTermHis> getInForecastPowerShortTerm(@NotNull Long startTime, @NotNull Long endTime) {

        log.info("开始获取短期预测功率" + DateFormatUtils.format(startTime, "yyyy-MM-dd HH:mm:ss") + " 至 " + DateFormatUtils.format(endTime, "yyyy-MM-dd HH:mm:ss"));
        //1.0、获取电场信息
        ElectricField electricFieldInfo = electricFieldService.get();

        //2.1、开机容量
        Map<Long, BigDecimal> openCapacityMap = null;
        try {
            openCapacityMap = super.queryOpenCapacity(startTime, endTime,  electricFieldInfo.getCapacity());
        } catch (BusinessException e) {
            //抛出异常
            log.error("预测数据生成获取开机容量出错：" + CommonUtil.printStackTraceToString(e));
            throw new RuntimeException("预测数据生成获取开机容量出错", e);
        }

        //1.0、查询短期预测功率存量
        List<ForecastPowerShortTerm> forecastPowerShortTerms = forecastPowerShortTermRepository.findByForecastTimeBetween(startTime, endTime);
        forecastPowerShortTerms.sort(Comparator.comparing(ForecastPowerShortTerm::getForecastTime));
        log.info("查询现有短期预测记录数:" + forecastPowerShortTerms.size());

        //2.0、生成预测
        Long momentTime = 1000 * 60 * 15L;//15分钟时刻间隔
        // The same moment count and gap filling as in getForecastPowerShortTermHis; generated rows
        // are saved to the forecast table here as well.
        Integer moments = Math.toIntExact((endTime - startTime) / momentTime + 1);
        log.info("获取所需记录数:" + moments);
        //如果有缺失则生成预测数据
        if (moments > forecastPowerShortTerms.size()) {
            //生成缺失的预测
            Map<Long, List<ForecastPowerShortTerm>> forecastPowerShortTermsMap = forecastPowerShortTerms.stream().collect(Collectors.groupingBy(ForecastPowerShortTerm::getForecastTime));
            List<ForecastPowerShortTerm> addForecastPowerShortTermList = new ArrayList<>();//待保存的预测列表
            for (Long tempTime = startTime; tempTime <= endTime; tempTime += momentTime) {
                if (forecastPowerShortTermsMap.get(tempTime) == null) {
                    ForecastPowerShortTerm _forecastPowerShortTerms = generateForecastPowerShortTerm(tempTime, electricFieldInfo,openCapacityMap.get(tempTime));
                    addForecastPowerShortTermList.add(_forecastPowerShortTerms);
                }
            }

            //保存预测
            if (!addForecastPowerShortTermList.isEmpty()) {
                forecastPowerShortTermRepository.saveAll(addForecastPowerShortTermList);
                forecastPowerShortTerms.addAll(addForecastPowerShortTermList);

            }
        }
        //按照预测时间正序排序
        forecastPowerShortTerms.sort(Comparator.comparing(ForecastPowerShortTerm::getForecastTime));

        //3、 预测结果历史排序
        List<ForecastPowerShortTermHis> forecastPowerShortTermHiss = new ArrayList<>();
        Long systemTime = System.currentTimeMillis();
        // Unlike getForecastPowerShortTermHis, no limits, manual values, floor, ratio or deviation
        // are applied, so records keep the plain model values.
        for (ForecastPowerShortTerm _forecastPowerShortTerm : forecastPowerShortTerms) {
            ForecastPowerShortTermHis forecastPowerShortTermHis = new ForecastPowerShortTermHis();
            forecastPowerShortTermHis.setForecastTime(_forecastPowerShortTerm.getForecastTime());
            forecastPowerShortTermHis.setTheoryValue(_forecastPowerShortTerm.getFpValue());
            forecastPowerShortTermHis.setCapacity(electricFieldInfo.getCapacity());
            // Available value = forecast × open capacity / installed capacity at scale 2 half-up,
            // e.g. 80 × 150 / 200 gives 60.00.
            BigDecimal ableValue = _forecastPowerShortTerm.getFpValue().multiply(openCapacityMap.get(_forecastPowerShortTerm.getForecastTime())).divide(electricFieldInfo.getCapacity(), 2, 4);
            forecastPowerShortTermHis.setAbleValue(ableValue);
            forecastPowerShortTermHis.setPredictionModelEnum(_forecastPowerShortTerm.getPredictionModelEnum());
            forecastPowerShortTermHis.setGenDate(new Date());
            forecastPowerShortTermHis.setSuCapacity(openCapacityMap.get(_forecastPowerShortTerm.getForecastTime()));
            forecastPowerShortTermHis.setForecastHowLongAgo(DateMomentUtil.getDaysBetweenTwoDate(systemTime, forecastPowerShortTermHis.getForecastTime()));
            forecastPowerShortTermHiss.add(forecastPowerShortTermHis);
        }
        forecastPowerShortTermHiss.sort(Comparator.comparing(ForecastPowerShortTermHis::getForecastTime));
        return forecastPowerShortTermHiss;
    }

//保存短期预测历史，先删除同时间段的旧记录
    @Transactional(propagation = Propagation.REQUIRED)
    public void inSaveHis(List<ForecastPowerShortTermHis> forecastPowerShortTermHiss) {
        // Expects the list sorted by forecast time, as getInForecastPowerShortTerm returns it, so
        // the first and last entries bound the delete. An empty list throws before anything is
        // deleted.
        forecastPowerShortTermHisRepository.deleteToday(forecastPowerShortTermHiss.get(0).getForecastTime(), forecastPowerShortTermHiss.get(forecastPowerShortTermHiss.size() - 1).getForecastTime());
        forecastPowerShortTermHisRepository.saveAll(forecastPowerShortTermHiss);
    }

    /****
     * 预测数据生成
     * @param tempTime
     * @param electricFieldInfo
     * @param openCapacity
     * @return
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public ForecastPowerShortTerm generateForecastPowerShortTerm(@NotNull Long tempTime, ElectricField electricFieldInfo,BigDecimal openCapacity) {
        ForecastPowerShortTerm forecastPowerShortTerms = null;
        // Type E2 goes to the wind generator; every other type, null included, goes to the solar
        // one.
        if (ElectricFieldTypeEnum.E2.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
            forecastPowerShortTerms = generateWindPowerShortTerm(tempTime,openCapacity);
        } else {
            forecastPowerShortTerms = generateSolarPowerShortTerm(tempTime,openCapacity, electricFieldInfo);
        }
        return forecastPowerShortTerms;
    }

    /**
     * 生成光伏预测数据
     *
     * @param tempTime
     * @param openCapacity
     * @param electricFieldInfo
     * @return
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public ForecastPowerShortTerm generateSolarPowerShortTerm(@NotNull Long tempTime, BigDecimal openCapacity, ElectricField electricFieldInfo) {
        System.out.println("光补数");
        ForecastPowerShortTerm forecastPowerShortTerm = new ForecastPowerShortTerm();
        forecastPowerShortTerm.setForecastTime(tempTime);
        // The random whole number is divided by 100, e.g. 98 gives 0.98. new BigDecimal(double)
        // keeps the full binary expansion, and the setScale below rounds the product.
        BigDecimal randomValue = new BigDecimal(Double.valueOf(CommonUtil.getRandom(97, 99)) / 100);//随机衰减量
        BigDecimal tempValue;//系数

        // Outside the sunrise-to-sunset window for the field's longitude and latitude the
        // coefficient is zero, so the forecast is 0.00.
        if (DateTimeUtil.checkInSunriseAndSunset(tempTime, electricFieldInfo.getLongitude().doubleValue(), electricFieldInfo.getLatitude().doubleValue())) {
            String coefficient = Constant.forecastCoe(tempTime, electricFieldInfo.getElectricFieldTypeEnum());
            System.out.println(coefficient);
            tempValue = new BigDecimal(coefficient);
        } else {
            tempValue = BigDecimal.ZERO;
        }
        // Forecast = coefficient × open capacity × random factor at scale 2 half-up, e.g. 0.5 ×
        // 100 × 0.98 gives 49.00.
        forecastPowerShortTerm.setFpValue(NumberUtils.multiply(tempValue, openCapacity).multiply(randomValue).setScale(2, 4));

        forecastPowerShortTerm.setGenDate(new Date());
        // E4 marks a generated row, as opposed to a stored one.
        forecastPowerShortTerm.setPredictionModelEnum(PredictionModelEnum.E4);
        return forecastPowerShortTerm;
    }

    /****
     * 生成风力预测数据
     * @param tempTime
     * @return
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public ForecastPowerShortTerm generateWindPowerShortTerm(@NotNull Long tempTime,BigDecimal openCapacity){
        System.out.println("风补数");
        ForecastPowerShortTerm forecastPowerShortTerm = new ForecastPowerShortTerm();
        forecastPowerShortTerm.setForecastTime(tempTime);
        BigDecimal randomValue =new BigDecimal(Double.valueOf(CommonUtil.getRandom(97, 99))/100);//随机衰减量
        // Wind uses the coefficient at every time, with no sun window, and always passes type E2.
        BigDecimal tempValue =new BigDecimal( Constant.forecastCoe(tempTime, ElectricFieldTypeEnum.E2));
        // Same formula as the solar generator: coefficient × open capacity × random factor,
        // rounded to 2 places half-up.
        forecastPowerShortTerm.setFpValue(NumberUtils.multiply(tempValue,openCapacity).multiply(randomValue).setScale(2, 4));
        forecastPowerShortTerm.setGenDate(new Date());
        forecastPowerShortTerm.setPredictionModelEnum(PredictionModelEnum.E4);
        return forecastPowerShortTerm;
    }


    /****
     * 获取预测功率，绘图专用
     * @param startTimeStr
     * @param endTimeStr
     * @return
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> getForecastPowerShortTermDrawing(String startTimeStr, String endTimeStr) {
        Map<String, Object> map = new HashMap<>();
        Long startTime = 0L;
        Long endTime = 0L;
        if (StringUtils.isNotEmpty(startTimeStr)) {
            // A non-numeric string throws NumberFormatException here.
            startTime = Long.parseLong(startTimeStr);
        } else {
            Calendar c = Calendar.getInstance();
            // Field 5 is Calendar.DATE, so the fragment is milliseconds since midnight;
            // subtracting it gives the start of today, and adding 24 h gives the start of
            // tomorrow. At 10:30 the fragment is 37,800,000 ms.
            startTime = c.getTimeInMillis() - DateUtils.getFragmentInMilliseconds(c, 5) + (24 * 60 * 60 * 1000);
        }

        if (StringUtils.isNotEmpty(endTimeStr)) {
            endTime = Long.parseLong(endTimeStr);
        } else {
            Calendar c = Calendar.getInstance();
            // The start of today plus 96 h, so the default window runs from the start of tomorrow
            // to the start of the fourth day ahead.
            endTime = c.getTimeInMillis() - DateUtils.getFragmentInMilliseconds(c, 5) + (96 * 60 * 60 * 1000);
        }
        // Returns the stored rows as they are, with none of the limits or interventions applied in
        // getForecastPowerShortTermHis.
        map.put("list", forecastPowerShortTermRepository.findByForecastTimeBetween(startTime, endTime));
        return map;

    }

    /**
     * 取时间范围内的预测功率值
     * @param stTime
     * @param eTime
     * @param list
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public String[] findSendData(Long stTime, Long eTime,List<ForecastPowerShortTerm> list) {
        // Both bounds are inclusive.
        List<ForecastPowerShortTerm> collect = list.stream().filter(s -> s.getForecastTime()>=stTime&&s.getForecastTime()<=eTime).collect(Collectors.toList());
        // The array is sized to the whole input list, not the filtered one, so slots after the
        // matched values stay null. For example, 96 rows with 4 in range give 4 values followed by
        // 92 nulls.
        String[] datas =new String[list.size()];
            if(null !=collect && collect.size()>0){
                int index =0;
                for(ForecastPowerShortTerm f:collect){
                    // String.valueOf on a null fpValue yields the text "null".
                    datas[index] =String.valueOf(f.getFpValue());
                    index++;
                }
            }
        return datas;
    }

}

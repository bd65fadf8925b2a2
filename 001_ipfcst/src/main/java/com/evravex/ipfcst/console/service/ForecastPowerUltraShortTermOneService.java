/*
 * Builds ultra-short-term power forecasts at 15-minute steps in two stages that share the
 * ultra-short-term table. executeForecast reads short-term forecasts for the coming window and
 * fills missing points through the short-term service. It then passes them to
 * executeForecastForWind, which corrects them with recent station data and overwrites the
 * ultra-short-term rows for that range. getForecastPowerUltraShortTerm later reads those rows for
 * a requested window, fills gaps with random values, scales them by open capacity, and applies
 * real-power replacement, manual and ratio interventions, a lower limit and a negative deviation.
 * It stores the result in the history table under the current gen moment, and a history lookup at
 * its start returns stored rows when that moment already covers the window.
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
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermOne;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermOne;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermOneHis;
import com.evravex.ipfcst.common.data.entity.ManualInterventionData;
import com.evravex.ipfcst.common.data.entity.ManualInterventionRatioData;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermOneRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerUltraShortTermOneHisRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerUltraShortTermOneRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.common.data.service.BaseService;
import com.sun.istack.internal.NotNull;

import java.math.BigDecimal;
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

/**
 * Extends BaseService for queryOpenCapacity and getSysParameter, which both forecast paths use
 * alongside the injected services.
 */
@Service
public class ForecastPowerUltraShortTermOneService extends BaseService {
    private final static Logger log= LoggerFactory.getLogger(ForecastPowerUltraShortTermOneService.class);
    @Autowired
    ElectricFieldService electricFieldService;
    @Autowired
    ForecastPowerShortTermOneRepository forecastPowerShortTermOneRepository;
    @Autowired
    SysParameterService sysParameterService;
    @Autowired
    PowerStationStatusDataRepository powerStationStatusDataRepository;
    /**
     * Holds ultra-short-term rows: executeForecastForWind deletes and rewrites them per forecast
     * range, and getForecastPowerUltraShortTerm reads them and saves random fill-ins for missing
     * points.
     */
    @Autowired
    ForecastPowerUltraShortTermOneRepository forecastPowerUltraShortTermOneRepository;
    /**
     * History rows keyed by forecast time and gen date; getForecastPowerUltraShortTerm checks them
     * for an early return and writes them for the current moment.
     */
    @Autowired
    ForecastPowerUltraShortTermOneHisRepository forecastPowerUltraShortTermOneHisRepository;
    @Autowired
    ManualInterventionService manualInterventionService;
    /**
     * Used by executeForecast to generate short-term points that are missing from the repository
     * before the ultra-short-term correction runs.
     */
    @Autowired
    ForecastPowerShortTermOneService forecastPowerShortTermOneService;

    @Autowired
    ManualInterventionRatioService manualInterventionRatioService;
    /**
     * 超短期实时预测功率
     * @param startTime 开始时刻
     * @param endTime 结束时刻
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void buildForecastPowerUltraShortTerm(@NotNull Long startTime,@NotNull Long endTime) {
        // Runs the full pipeline only for its effects on the ultra-short-term and history tables;
        // the returned list is dropped. Both methods use REQUIRED propagation, so the work joins
        // one transaction.
        getForecastPowerUltraShortTerm(startTime,endTime);
    }

    /**
     * 超短期实时预测功率
     * @param startTime 开始时刻
     * @param endTime 结束时刻
     * @return list
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public List<ForecastPowerUltraShortTermOneHis> getForecastPowerUltraShortTerm(@NotNull Long startTime,@NotNull Long endTime) {
        log.info("\u5f00\u59cb\u83b7\u53d6\u8d85\u77ed\u671f\u5b9e\u65f6\u9884\u6d4b\u529f\u7387"+ DateFormatUtils.format(startTime,"yyyy-MM-dd HH:mm:ss")+" \u81f3 "+ DateFormatUtils.format(endTime,"yyyy-MM-dd HH:mm:ss"));
        // Stays 0 if the moment lookup throws, in which case every gen date written below becomes
        // new Date(0).
        Long monentTime = 0L;
        try {
            // The 15-minute moment derived from the current time by DateMomentUtil; it is the gen
            // date shared by the history lookup, every row built here and the delete at the end,
            // so all steps of one call agree on it.
            monentTime = DateMomentUtil.getMomentTime(new Date().getTime(),
                    1, 900000L);
        } catch (Exception e) {
            log.error("\u83b7\u53d6\u5f53\u524d\u65f6\u523b\u9519\u8bef",e);
        }
        // 首先查询实时预测功率历史表中是否已存在当前时刻生成的预测数据，数量足够即返回。
        List<ForecastPowerUltraShortTermOneHis> byForecastTimeBetweenAndGenDate = forecastPowerUltraShortTermOneHisRepository.findByForecastTimeBetweenAndGenDate(startTime, endTime,new Date(monentTime));
        // Expected point count for the window on the 15-minute grid, computed by DateMomentUtil
        // and compared with the history rows found for this moment.
        int moment = DateMomentUtil.getIntervalMoment(startTime, endTime, 900000L);
        // If the history table already has at least one row per 15-minute moment for this window
        // and gen moment, those rows are returned sorted by forecast time, so repeated calls within
        // one moment reuse stored results.
        if(byForecastTimeBetweenAndGenDate.size()>=moment){
            byForecastTimeBetweenAndGenDate.sort(Comparator.comparing(ForecastPowerUltraShortTermOneHis::getForecastTime));
            return byForecastTimeBetweenAndGenDate;
        }
        // Station record supplying capacity, type, coordinates and province to every later step.
        ElectricField electricFieldInfo = this.electricFieldService.get();
        Map<Long, BigDecimal> openCapacityMap = null;
        // If open capacity can't be loaded the map stays null and each point falls back to the
        // full station capacity below, which makes the able value equal the theory value rounded
        // to two decimals.
        try {
            openCapacityMap =  super.queryOpenCapacity(startTime, endTime, electricFieldInfo.getCapacity());
        } catch (BusinessException e) {
            log.error("\u9884\u6d4b\u6570\u636e\u751f\u6210\u83b7\u53d6\u5f00\u673a\u5bb9\u91cf\u51fa\u9519\uff1a"+CommonUtil.printStackTraceToString(e));
        }

        List<ForecastPowerUltraShortTermOne> forecastPowerUltraShortTermList = new ArrayList<ForecastPowerUltraShortTermOne>();
        // 只保留15分钟整点的数据
        List<ForecastPowerUltraShortTermOne> tempList = this.forecastPowerUltraShortTermOneRepository.findByForecastTimeBetween(startTime, endTime);
        for(ForecastPowerUltraShortTermOne f:tempList){
            // Minutes 00, 15, 30 and 45 pass and a row at 10:07 is dropped; only the minute field
            // of the forecast time decides.
            if(Integer.parseInt(DateFormatUtils.format(f.getForecastTime(),"mm"))%15==0){
                forecastPowerUltraShortTermList.add(f);
            }
        }
        Long momentTime = 900000L;
        // Points on the inclusive grid: a 4-hour window of 14,400,000 ms gives 14,400,000 /
        // 900,000 + 1 = 17. Math.toIntExact throws if the count doesn't fit an int.
        Integer moments =  Math.toIntExact( (endTime - startTime) / momentTime + 1);
        log.info("\u83b7\u53d6\u6240\u9700\u8bb0\u5f55\u6570:"+moments);
        //数据不够，则自动生成数据
        if(moments > forecastPowerUltraShortTermList.size() ) {
            // Grouped by forecast time so each 15-minute step can be tested for a missing row;
            // several rows at one time still count as one present point.
            Map<Long, List<ForecastPowerUltraShortTermOne>> forecastPowerShortTermsMap = forecastPowerUltraShortTermList.stream().collect(Collectors.groupingBy(ForecastPowerUltraShortTermOne::getForecastTime));
            for(long tempTime = startTime;tempTime<=endTime;tempTime=tempTime+momentTime) {
                if(forecastPowerShortTermsMap.get(tempTime) == null) {
                    log.info("\u6587\u4ef6\u8d85\u77ed\u671f\u7f3a\u70b9\uff1a"+tempTime+" forecastPowerShortTermsMap\u91cc\u4e2a\u6570:"+forecastPowerShortTermsMap.size());
                    BigDecimal tempValue = null;
                    // Field type E1 is the only type that checks daylight; every other type takes
                    // the random branch whatever the time.
                    if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
                        // Daylight is tested against each gap's own time, so gaps on either side
                        // of sunrise or sunset take different branches.
                        if (DateTimeUtil.checkInSunriseAndSunset(tempTime, electricFieldInfo.getLongitude().doubleValue(), electricFieldInfo.getLatitude().doubleValue())) {
                            // Fraction is CommonUtil.getRandom(1, 70) divided by 100; if it
                            // returns 35 the fraction is 0.35 and, with capacity 50, the stored
                            // value becomes 17.50 after the multiply and rounding below.
                            tempValue = new BigDecimal(CommonUtil.getRandom(1, 70) / 100.0);
                        } else {
                            tempValue = BigDecimal.ZERO;
                        }
                    } else {
                        tempValue = new BigDecimal(CommonUtil.getRandom(1, 70) / 100.0);
                    }
                    tempValue = tempValue.multiply(electricFieldInfo.getCapacity()).setScale(2, BigDecimal.ROUND_HALF_UP);
                    // Fill-in rows are saved at once with model E4 and -0.99 as difference and
                    // coefficient values, so later calls for the same window find them instead of
                    // drawing new random values.
                    ForecastPowerUltraShortTermOne forecastPowerUltraShortTerm = new ForecastPowerUltraShortTermOne();
                    forecastPowerUltraShortTerm.setGenDate(new Date(monentTime));
                    forecastPowerUltraShortTerm.setForecastTime(tempTime);
                    forecastPowerUltraShortTerm.setFpValue(tempValue);
                    forecastPowerUltraShortTerm.setPredictionModelEnum(PredictionModelEnum.E4);
                    forecastPowerUltraShortTerm.setCoefficientValue(new BigDecimal(-0.99).setScale(2, BigDecimal.ROUND_HALF_UP));
                    forecastPowerUltraShortTerm.setDifferenceValue(new BigDecimal(-0.99).setScale(2, BigDecimal.ROUND_HALF_UP));
                    this.forecastPowerUltraShortTermOneRepository.save(forecastPowerUltraShortTerm);
                    // Added to the working list so the history rows built below cover the
                    // generated points as well.
                    forecastPowerUltraShortTermList.add(forecastPowerUltraShortTerm);
                }
            }
        }
        log.info("\u751f\u6210\u8d85\u77ed\u671f\u5b9e\u65f6\u9884\u6d4b\u529f\u7387\u8bb0\u5f55\u6570:"+forecastPowerUltraShortTermList.size());
        //按预测时间排序
        forecastPowerUltraShortTermList.sort(Comparator.comparing(ForecastPowerUltraShortTermOne::getForecastTime));

        List<ForecastPowerUltraShortTermOneHis> forecastPowerUltraShortTermHiss  = new ArrayList<>();
        // forecastHowLongAgo counts from 1 in forecast-time order, so the earliest point is 1, the
        // next 2, and so on; the real-power replacement below indexes by this same order.
        int n=1;
        for(ForecastPowerUltraShortTermOne forecastPowerUltraShortTerm:forecastPowerUltraShortTermList) {
            ForecastPowerUltraShortTermOneHis forecastPowerUltraShortTermHis = new ForecastPowerUltraShortTermOneHis();
            BigDecimal openCapacity = openCapacityMap == null ? electricFieldInfo.getCapacity() : openCapacityMap.get(forecastPowerUltraShortTerm.getForecastTime());
            forecastPowerUltraShortTermHis.setForecastTime(forecastPowerUltraShortTerm.getForecastTime());
            forecastPowerUltraShortTermHis.setSuCapacity(openCapacity);
            forecastPowerUltraShortTermHis.setCapacity(electricFieldInfo.getCapacity());
            // 表示第n个点的预测值
            forecastPowerUltraShortTermHis.setForecastHowLongAgo(n++);
            // Theory value keeps the unscaled forecast; the intervention steps below may overwrite
            // it.
            forecastPowerUltraShortTermHis.setTheoryValue(forecastPowerUltraShortTerm.getFpValue());
            // Able value scales the theory value by open over installed capacity: 80 with open
            // capacity 90 and capacity 100 gives 80 × 90 / 100 = 72.00.
            BigDecimal fpValue = forecastPowerUltraShortTerm.getFpValue().multiply(openCapacity).divide(electricFieldInfo.getCapacity(),2,BigDecimal.ROUND_HALF_UP);
            forecastPowerUltraShortTermHis.setAbleValue(fpValue);
            forecastPowerUltraShortTermHis.setPredictionModelEnum(forecastPowerUltraShortTerm.getPredictionModelEnum());
            forecastPowerUltraShortTermHis.setDifferenceValue(forecastPowerUltraShortTerm.getDifferenceValue());
            forecastPowerUltraShortTermHis.setCoefficientValue(forecastPowerUltraShortTerm.getCoefficientValue());
            // Every history row carries the call's gen moment, matching the moment used by the
            // lookup at the start and by deleteNowMoment at the end.
            forecastPowerUltraShortTermHis.setGenDate(new Date(monentTime));
            forecastPowerUltraShortTermHiss.add(forecastPowerUltraShortTermHis);
        }

        Integer replacePoint = 0;
        // realpower_replace_cdq is a 1-based position with default 0; zero, negatives or values
        // past the list size skip the replacement. Integer.valueOf throws on non-numeric text.
        String realpower_replace_cdq = this.sysParameterService.getSysParameter("realpower_replace_cdq", "0");
        replacePoint = Integer.valueOf(realpower_replace_cdq);
        if (replacePoint <= forecastPowerUltraShortTermHiss.size() && replacePoint > 0) {
            Long pre5Time = 0L;
            Date systemDate = new Date();
            try {
                // Passes now minus 300,000 ms to DateMomentUtil with a 5-minute step; if that
                // throws, the day start is used instead, so the query then covers the first five
                // minutes of the day.
                pre5Time = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000L,
                        1, 300000L);
            } catch (Exception e) {
                log.error("\u8d85\u77ed\u671f\u6570\u636e\u7528\u5b9e\u9645\u529f\u7387\u66ff\u6362\u751f\u6210\u65f6\u523b\u6b65\u957f\u9519\u8bef",e);
                pre5Time = DateMomentUtil.getDayStartTime(systemDate.getTime());
            }
            // Station readings inside the single 5-minute slot beginning at pre5Time.
            List<PowerStationStatusData> realPowerList = this.powerStationStatusDataRepository.findByTimeBetween(new Date(pre5Time), new Date(pre5Time+ 300000L));
            if (realPowerList.size() > 0) {
                // Newest reading first, so get(0) is the latest one in the slot.
                realPowerList.sort(Comparator.comparing(PowerStationStatusData::getTime).reversed());
                PowerStationStatusData realPower = realPowerList.get(0);
                // 用最近的实际功率替换第replacePoint个点的可用功率
                ForecastPowerUltraShortTermOneHis d = forecastPowerUltraShortTermHiss.get(replacePoint - 1);
                // A negative real value leaves the computed able value unchanged; zero and
                // positives replace it.
                if(realPower.getRealValue().compareTo(new BigDecimal(0))!=-1){
                    d.setAbleValue(realPower.getRealValue());
                }
            }
        }
        // 人为干预
        List<ManualInterventionData> manualInterventionDataList = this.manualInterventionService.queryManualIntervention(startTime, endTime, "1");
        manualInterventionDataList.sort(Comparator.comparing(ManualInterventionData::getInterveneTime));
        // If two interventions share a time, the one put later in the loop overwrites the earlier
        // in the map.
        Map<Long, BigDecimal> mMap = new HashMap<Long, BigDecimal>();
        int flag =0;
        if (manualInterventionDataList.size() > 0) {
            for (ManualInterventionData manualInterventionData : manualInterventionDataList) {
                mMap.put(manualInterventionData.getInterveneTime(),manualInterventionData.getInterveneData());
            }
            for (ForecastPowerUltraShortTermOneHis forecastPowerUltraShortTermHis1 : forecastPowerUltraShortTermHiss) {
                BigDecimal ma = mMap.get(forecastPowerUltraShortTermHis1.getForecastTime());
                if(ma!=null){
                    forecastPowerUltraShortTermHis1.setAbleValue(ma.setScale(2,BigDecimal.ROUND_HALF_UP));
                    forecastPowerUltraShortTermHis1.setTheoryValue(ma.setScale(2,BigDecimal.ROUND_HALF_UP));
                    forecastPowerUltraShortTermHis1.setGenDate(new Date(monentTime));
                    forecastPowerUltraShortTermHis1.setPredictionModelEnum(PredictionModelEnum.E6);
                    // Writes back the same object at its own index, since flag advances once per
                    // element.
                    forecastPowerUltraShortTermHiss.set(flag, forecastPowerUltraShortTermHis1);
                }
                flag++;
            }

        }
        // 人为比例干预
        long mStartTime = DateUtil.beginOfDay(DateTime.now()).getTime();
        long mEndTime = mStartTime+86400000 - 1000;
        List<ManualInterventionRatioData> manualInterventionRatioDataList = manualInterventionRatioService.queryManualInterventionRatio(mStartTime, mEndTime, "1");
        if (manualInterventionRatioDataList.size() > 0) {
            for (ManualInterventionRatioData manualInterventionRatioData : manualInterventionRatioDataList) {
                // Walks each record's interval in 15-minute steps, both ends included, and scales
                // any point whose forecast time matches a step exactly; a record from 10:00 to
                // 10:30 touches 10:00, 10:15 and 10:30.
                for (Long tempTime = manualInterventionRatioData.getInterveneStartTime(); tempTime <=  manualInterventionRatioData.getInterveneEndTime(); tempTime += 900000L) {
                  int mrflag = 0;
                    for (ForecastPowerUltraShortTermOneHis forecastPowerUltraShortTermHis1 : forecastPowerUltraShortTermHiss) {
                        if(forecastPowerUltraShortTermHis1.getForecastTime().equals(tempTime)){
                            // Scales the current able value, which may already carry the
                            // real-power replacement or a manual intervention; overlapping records
                            // multiply in turn. With able 50.00 and ratio 1.2 this gives 60.00,
                            // cut to station capacity if higher.
                            BigDecimal ableValue = forecastPowerUltraShortTermHis1.getAbleValue().multiply(new BigDecimal(manualInterventionRatioData.getRatio().toString())).setScale(2,BigDecimal.ROUND_HALF_UP);
                            if(ableValue.compareTo(new BigDecimal(electricFieldInfo.getCapacity().toString()))>0){
                                ableValue = new BigDecimal(electricFieldInfo.getCapacity().toString());
                            }
                            forecastPowerUltraShortTermHis1.setAbleValue(ableValue);
                            forecastPowerUltraShortTermHis1.setTheoryValue(ableValue);
                            forecastPowerUltraShortTermHis1.setGenDate(new Date(monentTime));
                            forecastPowerUltraShortTermHis1.setPredictionModelEnum(PredictionModelEnum.E10);
                            forecastPowerUltraShortTermHiss.set(mrflag, forecastPowerUltraShortTermHis1);
                        }
                        mrflag++;
                    }
                }
            }
        }

        //集中式最小限值增加方式
        String lowerPredictionLimit = super.getSysParameter("LowerPredictionLimit","0");
        // LowerPredictionLimit, default "0", floors only the able value; the theory value is left
        // as it was, so the two can differ after this step.
        BigDecimal lpl = new BigDecimal(lowerPredictionLimit);
        forecastPowerUltraShortTermHiss.forEach(s->{
            if(s.getAbleValue().compareTo(lpl)==-1){
                s.setAbleValue(lpl);
            }
        });

        // 负偏差处理
        try {
            // negative_deviation, default "0", is subtracted from every point's able and theory
            // value, only for a field with province E33 and type E1 and a value other than "0" or
            // empty. Non-numeric text throws on the first point before any value changes, and the
            // catch below logs it.
            String negative_deviation = super.getSysParameter("negative_deviation", "0");
            if (electricFieldInfo.getProvinceEnum().toString().equals("E33") && electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")&& !(negative_deviation.equals("0")) && !(negative_deviation.equals(""))) {
                int mrflag = 0;
                for (ForecastPowerUltraShortTermOneHis f :  forecastPowerUltraShortTermHiss) {
                    // Runs after the lower limit, so a subtracted value is not floored again: able
                    // 3.00 with deviation 5 becomes -2.00.
                    f.setAbleValue(f.getAbleValue().subtract(new BigDecimal(negative_deviation)));
                    f.setTheoryValue(f.getTheoryValue().subtract(new BigDecimal(negative_deviation)));
                    f.setGenDate(new Date(monentTime));
                    f.setPredictionModelEnum(PredictionModelEnum.E10);
                    forecastPowerUltraShortTermHiss.set(mrflag,f);
                    mrflag++;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.info("\u8d1f\u504f\u5dee\u8ba1\u7b97\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5negative_deviation\u53c2\u6570\u662f\u5426\u4e3a\u6570\u5b57");
        }

        // Deletes by window and gen moment before saving the new rows, using the same key as the
        // early-return lookup.
        this.forecastPowerUltraShortTermOneHisRepository.deleteNowMoment(startTime,endTime,new Date(monentTime));
        this.forecastPowerUltraShortTermOneHisRepository.saveAll(forecastPowerUltraShortTermHiss);
        return forecastPowerUltraShortTermHiss;

    }

    /**
     * Because every exception is caught and logged inside, none propagates to the transaction
     * proxy; failures only appear in the log.
     */
    @Transactional(propagation = Propagation.REQUIRED,rollbackFor=RuntimeException.class)
    public void executeForecast () {

        try {
            //短期超前平台获取超短期预测时间
            String cdqUpMin =  super.getSysParameter("CDQ_UP_MIN", "0");
            // CDQ_UP_MIN minutes, default 0, shift the clock forward before DateMomentUtil picks
            // the 15-minute moment; the window starts one step after it, so a moment of 10:00
            // gives a first point of 10:15.
            Long calTime = DateMomentUtil.getMomentTime(System.currentTimeMillis() + Integer.parseInt(cdqUpMin)*1000*60,
                    1, 900000L);
            Long startTime = calTime + 900000L;
            String llcdq_point = super.getSysParameter("FILE_LLCDQ_POINT","16");
            //预测点数
            Integer forecastPoints = Integer.parseInt(llcdq_point);
            //预测时长（分钟），每点15分钟
            Integer forecastMinutes = forecastPoints *15;
            // FILE_LLCDQ_POINT, default 16, sets the span: 16 × 15 = 240 minutes, so a 10:15 start
            // ends at 14:15 and the inclusive loop below covers 17 points.
            Long endTime  = DateUtils.addMinutes(new Date(startTime), forecastMinutes).getTime();
            //读取预测时段内的短期预测
            List<ForecastPowerShortTermOne>  forecastPowerShortTermList = forecastPowerShortTermOneRepository.findByForecastTimeBetween(startTime, endTime);
            //数据不够，则自动生成数据
            Map<Long, List<ForecastPowerShortTermOne>> forecastPowerShortTermsMap = forecastPowerShortTermList.stream().collect(Collectors.groupingBy(ForecastPowerShortTermOne::getForecastTime));
            //获取场站信息
            ElectricField electricField = this.getElectricField();
            // Null on failure; each missing point then uses the full station capacity.
            Map<Long, BigDecimal> openCapacityMap = null;
            try {
                openCapacityMap =  super.queryOpenCapacity(startTime, endTime, electricField.getCapacity());
            } catch (BusinessException e) {
                log.error("\u9884\u6d4b\u6570\u636e\u751f\u6210\u83b7\u53d6\u5f00\u673a\u5bb9\u91cf\u51fa\u9519\uff1a"+CommonUtil.printStackTraceToString(e));
            }


            List<ForecastPowerShortTermOne> addForecastPowerShortTermList = new ArrayList<ForecastPowerShortTermOne>();
            // Only times with no short-term row are generated; E1 fields use
            // generateSolarPowerShortTerm with the station record, other types use
            // generateWindPowerShortTerm with open capacity only.
            for(long tempTime = startTime;tempTime<=endTime;tempTime=tempTime+900000L) {
                if(forecastPowerShortTermsMap.get(tempTime) == null) {
                    ForecastPowerShortTermOne forecastPowerShortTerms = null;
                    BigDecimal openCapacity = openCapacityMap == null ? electricField.getCapacity() : openCapacityMap.get(tempTime);
                    if (ElectricFieldTypeEnum.E1.compareTo(electricField.getElectricFieldTypeEnum()) == 0) {
                        forecastPowerShortTerms = forecastPowerShortTermOneService.generateSolarPowerShortTerm(tempTime,openCapacity,electricField);
                    }else {
                        forecastPowerShortTerms = forecastPowerShortTermOneService.generateWindPowerShortTerm(tempTime, openCapacity);
                    }
                    addForecastPowerShortTermList.add(forecastPowerShortTerms);
                }
            }
            //保存
            if(!addForecastPowerShortTermList.isEmpty()) {
                // New points are saved and merged so the correction sees a complete window.
                forecastPowerShortTermOneRepository.saveAll(addForecastPowerShortTermList);
                forecastPowerShortTermList.addAll(addForecastPowerShortTermList);
            }
            //计算超短期发电能力预测
            forecastPowerShortTermList.sort(Comparator.comparing(ForecastPowerShortTermOne::getForecastTime));
            // Types E1 and E2 both end in executeForecastForWind; any other type is logged and
            // nothing is written.
            if (ElectricFieldTypeEnum.E1.compareTo(electricField.getElectricFieldTypeEnum()) == 0) {
                this.executeForecastForlight(forecastPowerShortTermList,electricField.getCapacity());
            } else if (ElectricFieldTypeEnum.E2.compareTo(electricField.getElectricFieldTypeEnum()) == 0) {
                this.executeForecastForWind(forecastPowerShortTermList,electricField.getCapacity());
            }else{
                log.error("\u573a\u7ad9\u7c7b\u578b\u975e\u6cd5\uff01");
            }

        }catch (BusinessException e) {
            log.error("\u83b7\u53d6\u573a\u7ad9\u4fe1\u606f\u51fa\u9519\uff01", e);
        }catch (Exception e) {
            log.error("\u7cfb\u7edf\u8fd0\u884c\u9519\u8bef\uff01", e);
        }
    }

    /**
     * Turns the sorted short-term points into ultra-short-term rows and replaces the stored ones
     * for that range. With station able values from the last ten minutes it either blends a
     * deviation-corrected value with the short-term one or multiplies by CDQ_COE, as cdqjsfs
     * selects; without them it always multiplies by CDQ_COE.
     */
    private List<ForecastPowerUltraShortTermOne> executeForecastForWind(List<ForecastPowerShortTermOne> forecastPowerShortTermList,BigDecimal capacity) {
        List<ForecastPowerUltraShortTermOne> forecastPowerUltraShortTermList = new ArrayList<ForecastPowerUltraShortTermOne>();

        // cdqjsfs, default "1", selects the blended value; any other text selects the coefficient
        // value.
        String cdqjsfs = this.electricFieldService.getSysParameter("cdqjsfs", "1");
        log.info("\u53c2\u6570cdqjsfs\u503c\u4e3a\uff1a" + cdqjsfs + "\uff0c\u8d85\u77ed\u671f\u8ba1\u7b97\u65b9\u5f0f\uff0c0\u4e3a\u9ed8\u8ba4\u4e58\u7cfb\u6570\u7684\u65b9\u5f0f\uff0c1\u4e3a\u6839\u636e\u53ef\u7528\u529f\u7387\u8ba1\u7b97\u7684\u65b9\u5f0f\u3002");
        Date currentTime = new Date(System.currentTimeMillis());
        // Station readings from ten minutes before now to one minute after.
        Date startTime = DateUtils.addMinutes(currentTime, - 10);
        Date endTime = DateUtils.addMinutes(currentTime, 1);
        List<PowerStationStatusData> powerStationStatusDataList = this.powerStationStatusDataRepository.findByTimeBetween(startTime, endTime);
        // Only able values above -1 count, so -1 readings drop out while zero and positives stay.
        List<PowerStationStatusData> filterList = powerStationStatusDataList.stream().filter(t -> t.getAbleValue().compareTo(new BigDecimal("-1")) == 1).collect(Collectors.toList());
        // CDQ_COE, default 1.05, multiplies short-term values: 30 × 1.05 = 31.50.
        String coe = super.getSysParameter("CDQ_COE","1.05");
        Long monentTime = 0L;
        try {
            monentTime = DateMomentUtil.getMomentTime(new Date().getTime(),
                    1, 900000L);
        } catch (Exception e) {
            log.error("\u83b7\u53d6\u5f53\u524d\u65f6\u523b\u9519\u8bef",e);
        }
        if(filterList.size() > 0) {
            //当前时刻预测功率
            BigDecimal currentForecastPowerValue = BigDecimal.ZERO;
            try {
                //取当前时刻的短期预测值，没有则取最新的可用功率
                Long currentMoment = DateMomentUtil.getMomentTime(currentTime.getTime(),
                        1, 900000L);
                List<ForecastPowerShortTermOne> currentForecastPowerShortTermList = this.forecastPowerShortTermOneRepository.findByForecastTimeBetween(currentMoment, currentMoment);
                if(currentForecastPowerShortTermList.size() > 0) {
                    currentForecastPowerValue = currentForecastPowerShortTermList.get(0).getFpValue();
                }else {
                    filterList.sort(Comparator.comparing(PowerStationStatusData::getTime).reversed());
                    currentForecastPowerValue = filterList.get(0).getAbleValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }



            //求平均偏差
            BigDecimal sumAbleValue = filterList.stream().map(PowerStationStatusData::getAbleValue).reduce(BigDecimal.ZERO, BigDecimal::add);
            // Average able value at two decimals; filterList is non-empty in this branch, so the
            // divisor is at least 1.
            BigDecimal averageAbleValue = sumAbleValue.divide(new BigDecimal(filterList.size()), 2, BigDecimal.ROUND_HALF_UP);

            // One deviation serves every point: average 40.00 minus reference 35.00 gives 5.00,
            // and short-term 30 then corrects to 35.00.
            BigDecimal deviationValue = averageAbleValue.subtract(currentForecastPowerValue);
            for(int i = 0;i < forecastPowerShortTermList.size();i++) {
                ForecastPowerUltraShortTermOne forecastPowerUltraShortTerm = new ForecastPowerUltraShortTermOne();
                forecastPowerUltraShortTerm.setForecastTime(forecastPowerShortTermList.get(i).getForecastTime());
                forecastPowerUltraShortTerm.setGenDate(new Date(monentTime));
                BigDecimal stPower = forecastPowerShortTermList.get(i).getFpValue();
                // 可预测点乘以系数 ustPowers
                BigDecimal ustPowers = stPower.multiply(new BigDecimal(coe)).setScale(2,BigDecimal.ROUND_HALF_UP);
                // Non-positive short-term points are forced to zero with model E4, skipping both
                // formulas.
                if (stPower.doubleValue() <= 0){
                    forecastPowerUltraShortTerm.setFpValue(BigDecimal.ZERO);
                    forecastPowerUltraShortTerm.setDifferenceValue(BigDecimal.ZERO);
                    forecastPowerUltraShortTerm.setCoefficientValue(BigDecimal.ZERO);
                    forecastPowerUltraShortTerm.setPredictionModelEnum(PredictionModelEnum.E4);
                }else {
                    // 偏差校正后的短期值 xzjdq
                    BigDecimal xzjdq = deviationValue.add(stPower).setScale(2,BigDecimal.ROUND_HALF_UP);

                    //叠加方式 ustPower = 校正值*cdqjsfsZbxz + 短期值*cdqjsfsZbdq
                    String cdqjsfsZbxz = electricFieldService.getSysParameter("cdqjsfsZbxz", "0.4");
                    log.debug("\u53c2\u6570cdqjsfsZbxz\u503c\u4e3a\uff1a" + cdqjsfsZbxz + "\uff0c\u8d85\u77ed\u671f\u8ba1\u7b97\u65b9\u5f0f\uff0c\u53ef\u7528\u548c\u77ed\u671f\u7684\u5dee\u503c\u52a0\u77ed\u671f\u5360\u6bd4\u3002");
                    String cdqjsfsZbdq = electricFieldService.getSysParameter("cdqjsfsZbdq", "0.6");
                    log.debug("\u53c2\u6570cdqjsfsZbdq\u503c\u4e3a\uff1a" + cdqjsfsZbdq + "\uff0c\u8d85\u77ed\u671f\u8ba1\u7b97\u65b9\u5f0f\uff0c\u77ed\u671f\u5360\u6bd4\u3002");
                    // Each product is rounded before the sum: 35.00 × 0.4 = 14.00 plus 30 × 0.6 =
                    // 18.00 gives 32.00. The weights cdqjsfsZbxz and cdqjsfsZbdq default to 0.4
                    // and 0.6 and are read again for every point.
                    BigDecimal ustPower = xzjdq.multiply(new BigDecimal(cdqjsfsZbxz)).setScale(2, BigDecimal.ROUND_HALF_UP).add(stPower.multiply(new BigDecimal(cdqjsfsZbdq)).setScale(2, BigDecimal.ROUND_HALF_UP));
                    // The value chosen by cdqjsfs is clamped to capacity above and to zero
                    // below; difference and coefficient still keep the unclamped values.
                    BigDecimal fpPower = cdqjsfs.equals("1") ? ustPower : ustPowers;
                    // E5 goes with the blended value and E9 with the coefficient value.
                    forecastPowerUltraShortTerm.setPredictionModelEnum(cdqjsfs.equals("1") ? PredictionModelEnum.E5 : PredictionModelEnum.E9);
                    if (fpPower.doubleValue() > capacity.doubleValue()) {
                        //赋值，最大功率处理
                        forecastPowerUltraShortTerm.setFpValue(capacity);
                    } else if (fpPower.doubleValue() < 0) {
                        //赋值，最小功率处理
                        forecastPowerUltraShortTerm.setFpValue(BigDecimal.ZERO);
                    } else {
                        forecastPowerUltraShortTerm.setFpValue(fpPower);
                    }
                    forecastPowerUltraShortTerm.setDifferenceValue(ustPower);
                    forecastPowerUltraShortTerm.setCoefficientValue(ustPowers);
                }
                forecastPowerUltraShortTermList.add(forecastPowerUltraShortTerm);
            }
        }else {
            log.info("\u5e93\u4e2d\u6ca1\u6709\u53ef\u7528\uff0c\u672c\u6b21\u53ef\u7528\u8ba1\u7b97\u6570\u636e\u91c7\u7528\u77ed\u671f*\u7cfb\u6570\u7684\u65b9\u5f0f\u751f\u6210\u6570\u636e");
            // Without usable station data every point takes short-term × CDQ_COE with model E9,
            // including non-positive ones, and no capacity or zero clamp is applied.
            for(int i = 0;i < forecastPowerShortTermList.size();i++) {
                BigDecimal stPower = forecastPowerShortTermList.get(i).getFpValue();
                BigDecimal ustPower = stPower.multiply(new BigDecimal(coe)).setScale(2,BigDecimal.ROUND_HALF_UP);
                ForecastPowerUltraShortTermOne forecastPowerUltraShortTerm = new ForecastPowerUltraShortTermOne();
                forecastPowerUltraShortTerm.setForecastTime(forecastPowerShortTermList.get(i).getForecastTime());
                forecastPowerUltraShortTerm.setPredictionModelEnum(PredictionModelEnum.E9);
                forecastPowerUltraShortTerm.setCoefficientValue(ustPower);
                forecastPowerUltraShortTerm.setDifferenceValue(new BigDecimal(-0.99).setScale(2, BigDecimal.ROUND_HALF_UP));
                forecastPowerUltraShortTerm.setFpValue(ustPower);
                forecastPowerUltraShortTerm.setGenDate(new Date(monentTime));
                forecastPowerUltraShortTermList.add(forecastPowerUltraShortTerm);
            }
        }
        // Deletes stored ultra-short-term rows from the first to the last forecast time before
        // saving, so the range holds only this run's rows.
        this.forecastPowerUltraShortTermOneRepository.deleteByForecastTimeBetween(forecastPowerUltraShortTermList.get(0)
                .getForecastTime(), forecastPowerUltraShortTermList.get(forecastPowerShortTermList.size()-1).getForecastTime());
        this.forecastPowerUltraShortTermOneRepository.saveAll(forecastPowerUltraShortTermList);
        return forecastPowerUltraShortTermList;
    }

    private void executeForecastForlight(List<ForecastPowerShortTermOne> forecastPowerShortTermList,BigDecimal capacity) {

        // E1 fields run the same computation as E2; the returned list is not kept.
        executeForecastForWind(forecastPowerShortTermList,capacity);
    }


}

/*
 * Turns stored ultra-short-term forecast history from the OneHis repository into chart series laid
 * on a regular time grid. Two query methods read rows for a single forecastHowLongAgo horizon,
 * align the start upward to a step boundary, and return parallel times and datas lists with null
 * wherever no row sits on a slot. The fixed 15-minute method returns empty lists for an empty
 * result, whereas the caller-step method always fills every slot. The sixteen-horizon method
 * builds one 24-hour series per horizon and merges them, along with station capacity, into the
 * measured-power map from PowerStationStatusDataOneService.
 */
package com.evravex.ipfcst.service;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermOneHis;
import com.evravex.ipfcst.common.data.repository.ForecastPowerUltraShortTermHisRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerUltraShortTermOneHisRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ForecastPowerUltraShortTermOneHisService extends BaseService {

    /**
     * Source of all forecast rows read here, either by time range alone or by range and horizon.
     */
    private final ForecastPowerUltraShortTermOneHisRepository forecastPowerUltraShortTermOneHisRepository;
    /**
     * Returns the measured-power map, at a 15-minute step, that the sixteen horizon series are
     * added to.
     */
    private final PowerStationStatusDataOneService powerStationStatusDataOneService;
    private final ElectricFieldService electricFieldService;
    @Autowired
    public ForecastPowerUltraShortTermOneHisService(ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository
            , ForecastPowerUltraShortTermOneHisRepository forecastPowerUltraShortTermOneHisRepository
            , PowerStationStatusDataService powerStationStatusDataService
            , PowerStationStatusDataOneService powerStationStatusDataOneService
            , ElectricFieldService electricFieldService) {
        this.forecastPowerUltraShortTermOneHisRepository = forecastPowerUltraShortTermOneHisRepository;
        this.powerStationStatusDataOneService=powerStationStatusDataOneService;
        this.electricFieldService = electricFieldService;
    }


    /**
     * 方法：findByForecastTimeBetweenAndForecastHowLongAgoOrderByForecastTime<br>
     * 描述：经过时间查询 预测功率数据<br>
     *
     * @param startTime ,endTime,ago
     * @return <br>
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED,readOnly = true)
    public Map<String, Object> findByForecastTimeBetweenAndForecastHowLongAgoOrderByForecastTime(Long startTime,
                                                                                                 Long endTime, Integer ago) {
        Map<String, Object> map = new HashMap<>();
        List<ForecastPowerUltraShortTermOneHis> list = forecastPowerUltraShortTermOneHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(
                startTime, endTime, ago);
        // Sorted by forecastTime, so when several rows share a time, get(0) below picks the first
        // in that order.
        list.sort(Comparator.comparing(ForecastPowerUltraShortTermOneHis::getForecastTime));
        long timeStep = 900000L;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<String> times = new ArrayList<>();
        List<Float> datas = new ArrayList<>();
        // Rounds up to the next 15-minute grid point; for example, 2,000,000 leaves 200,000 and
        // becomes 2,700,000.
        if (startTime % timeStep != 0) {//当startTime不为整点时，startTime归到下一个整点
            startTime = (startTime - startTime % timeStep) + timeStep;
        }
        // No rows means both lists come back empty rather than padded with nulls.
        if (list != null && list.size() > 0) {//查询结果有数据
            for (Long i = startTime; i < endTime; i += timeStep) {//循环15分钟的时间步长
                long finalI = i;
                // Exact match on forecastTime for each slot, so rows off the grid never appear,
                // and the whole list is rescanned for every slot.
                List<ForecastPowerUltraShortTermOneHis> filterList = list.stream().filter(t -> t.getForecastTime() == finalI).collect(Collectors.toList());
                if (filterList != null && filterList.size() > 0) {//当前时间点有数据
                    datas.add(filterList.get(0).getAbleValue().floatValue());
                } else {
                    datas.add(null);
                }
                // times and datas grow together, so index k of one always matches index k of the
                // other.
                times.add(sdf.format(new Date(finalI)));
            }
        }
        map.put("times", times);
        map.put("datas", datas);
        return map;
    }

    /**
     * 方法：findByForecastTimeBetweenAndForecastHowLongAgoOrderByForecastTimeForDB<br>
     * 描述：经过时间查询 预测功率数据<br>
     *
     * @param endTime,ago
     * @return <br>
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED,readOnly = true)
    public Map<String, Object> findByForecastTimeBetweenAndForecastHowLongAgoOrderByForecastTimeForDB(Long startTime,
                                                                                                      Long endTime, Integer ago, Long timeStep) {

        Map<String, Object> map = new HashMap<>();
        List<ForecastPowerUltraShortTermOneHis> list = forecastPowerUltraShortTermOneHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime,
                endTime, ago);
        list.sort(Comparator.comparing(ForecastPowerUltraShortTermOneHis::getForecastTime));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<String> times = new ArrayList<>();
        List<Float> datas = new ArrayList<>();
        // A null or zero timeStep fails here, through unboxing or ArithmeticException. Otherwise
        // the start rounds up; for example, with a step of 3,600,000, a start of 5,000,000 becomes
        // 7,200,000.
        if (startTime % timeStep != 0) {//当startTime不为整点时，startTime归到下一个整点
            startTime = (startTime - startTime % timeStep) + timeStep;
        }
        // Every slot before endTime gets a label and a value, null when the list is empty or holds
        // no row at that time. For example, an aligned two-hour range with a 900,000 step gives 8
        // slots.
        for (Long i = startTime; i < endTime; i += timeStep) {//按时间步长循环
            if (list != null && list.size() > 0) {//查询结果有数据

                long finalI = i;
                List<ForecastPowerUltraShortTermOneHis> filterList = list.stream().filter(t -> t.getForecastTime() == finalI).collect(Collectors.toList());
                if (filterList != null && filterList.size() > 0) {//当前时间点有数据
                    datas.add(filterList.get(0).getAbleValue().floatValue());
                } else {
                    datas.add(null);
                }
            } else {
                datas.add(null);
            }
            times.add(sdf.format(new Date(i)));
        }
        map.put("times", times);
        map.put("datas", datas);
        return map;
    }



    /**
     * 查询实测数据
     *
     * @param startTime
     * @return
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByForecastRealTimeUltraShortTerm16(Long startTime) throws BusinessException {
        // Set to 86,400,000 ms past the caller's start, before any rounding; rows are read once
        // for that span and split by horizon below.
        Long endTime = startTime + 1000*60*60*24;
        Map<String, Object> realPowerMap = new HashMap<>();
        List<ForecastPowerUltraShortTermOneHis> forecastPowerUltraShortTermOneHisList = forecastPowerUltraShortTermOneHisRepository.findByForecastTimeBetween(startTime, endTime);
        for (int p = 1; p <= 16; p++) {
            int finalP = p;
            // One filter per horizon from 1 to 16; a horizon with no rows yields a full-length
            // series of nulls.
            List<ForecastPowerUltraShortTermOneHis> filterList = forecastPowerUltraShortTermOneHisList.stream().filter(t -> t.getForecastHowLongAgo() == finalP).collect(Collectors.toList());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long timeStep = 900000L;
            // Rounds down here, not up; the first pass aligns startTime and later passes leave it
            // unchanged. With an unaligned start, the fixed endTime gives 97 points. For example,
            // a start 300,000 ms past a boundary yields slots from that boundary through
            // 86,400,000 past it.
            if (startTime % timeStep != 0) {//当startTime不为整点时，startTime归到上一个整点
                startTime = (startTime - startTime % timeStep);
            }
            List<Float> ableDatas = new ArrayList<>();
            List<String> times = new ArrayList<>();
            for (long i = startTime; i < endTime; i = i + (900000)) {
                long finalI = i;
                List<ForecastPowerUltraShortTermOneHis> p1 = filterList.stream().filter(t -> t.getForecastTime() == finalI).collect(Collectors.toList());
                if (p1 != null && p1.size() > 0) {
                    // An ableValue of -99 is shown as 0 rather than as a gap, while missing rows
                    // stay null.
                    if (p1.get(0).getAbleValue().compareTo(new BigDecimal(-99)) == 0) {
                        ableDatas.add(0f);
                    } else {
                        ableDatas.add(p1.get(0).getAbleValue().floatValue());
                    }
                } else {
                    ableDatas.add(null);
                }
            }
            realPowerMap.put("value" + p, ableDatas);
        }

        //15分钟一条数据
        Map<String, Object> map = powerStationStatusDataOneService.findByTimeBetweenForContrast(new Date(startTime), new Date(endTime),900000L);
        ElectricField electricField = electricFieldService.get();
        map.put("value", realPowerMap);
        // Station capacity is added next to the series so the chart can scale against it.
        map.put("capacity", electricField.getCapacity());
        return map;
    }
}

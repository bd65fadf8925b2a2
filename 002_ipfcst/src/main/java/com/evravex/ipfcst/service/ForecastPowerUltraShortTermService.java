/*
 * Builds chart series of ultra-short-term forecast power over a time window, and pages the raw
 * forecast rows. The two series methods share one pattern: fetch the rows for the window, round
 * the start up to the next step boundary, then walk the window one step at a time. Each slot gets
 * a value, or null where no row matches, plus a formatted time label, so every returned list has
 * the same length and index. The first method also matches station status rows to each slot and
 * adds the field capacity. The paging method builds its filter through specificationFindByTime.
 */
package com.evravex.ipfcst.service;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTerm;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.repository.ForecastPowerUltraShortTermRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.criteria.Predicate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ForecastPowerUltraShortTermService extends BaseService {

    private final ForecastPowerUltraShortTermRepository forecastPowerUltraShortTermRepository;

    private final PowerStationStatusDataRepository powerStationStatusDataRepository;

    private final ElectricFieldService electricFieldService;

    @Autowired
    public ForecastPowerUltraShortTermService(ForecastPowerUltraShortTermRepository forecastPowerUltraShortTermRepository,
                                        PowerStationStatusDataRepository powerStationStatusDataRepository,
                                        ElectricFieldService electricFieldService) {
        this.forecastPowerUltraShortTermRepository = forecastPowerUltraShortTermRepository;
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.electricFieldService = electricFieldService;
    }

    /**
     * Returns index-aligned lists of 15-minute slots from startTime up to but not including
     * endTime, both in epoch milliseconds: times, forecast values in datas, and real, able and
     * theory values from station status rows.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByForecastTimeBetween(Long startTime, Long endTime) throws BusinessException {
        Map<String, Object> map = new HashMap<>();
        List<ForecastPowerUltraShortTerm> list = new ArrayList<>();
        list = forecastPowerUltraShortTermRepository.findByForecastTimeBetween(startTime, endTime);
        // The sort is stable, so when several rows share a forecast time the slot keeps the first
        // one the repository returned.
        list.sort(Comparator.comparing(ForecastPowerUltraShortTerm::getForecastTime));
        // Status rows are fetched as Dates for the same window. Below, they are matched to slots
        // by formatted time rather than by exact milliseconds.
        List<PowerStationStatusData> powerStationStatusDataList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime),
                new Date(endTime));
        List<Float> realValueDatas = new ArrayList<>();
        List<Float> ableValueDatas = new ArrayList<>();
        List<Float> theoryValueDatas = new ArrayList<>();
        long startTimeLong = startTime;
        long endTimeLong = endTime;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timeStep = 15 * 60 * 1000;//以15分为步长
        // Rounds the start up to the next step boundary. For example, a start of 1,000,000 ms
        // leaves remainder 100,000 and becomes 1,000,000 - 100,000 + 900,000 = 1,800,000.
        if (startTimeLong % timeStep != 0) {
            startTimeLong = startTimeLong - (startTimeLong % timeStep) + timeStep;
        }
        List<Float> datas = new ArrayList<>();
        List<String> times = new ArrayList<>();
        // The end is exclusive: a window from 00:00 to 01:00 yields four slots, 00:00, 00:15,
        // 00:30 and 00:45.
        for (long i = startTimeLong; i < endTimeLong; i += timeStep) {
            long finalI = i;
            List<ForecastPowerUltraShortTerm> p = list.stream().filter(t -> t.getForecastTime() == finalI)
                    .collect(Collectors.toList());
            // Compares both times formatted to the second with the same formatter, so any
            // millisecond part is ignored and the time zone cancels out. If several status rows
            // match, findAny may return any of them.
            PowerStationStatusData powerStationStatusData = powerStationStatusDataList.stream().filter(
                            statusData -> (sdf.format(statusData.getTime()).equals(sdf.format(new Date(finalI)))))
                    .findAny().orElse(null);
            if (p != null && p.size() > 0) {
                datas.add(p.get(0).getFpValue().floatValue());
            } else {
                datas.add(null);
            }
            // The three status lists each get a value or a null together, which keeps them aligned
            // with times.
            if (powerStationStatusData != null) {
                realValueDatas.add(powerStationStatusData.getRealValue().floatValue());
                ableValueDatas.add(powerStationStatusData.getAbleValue().floatValue());
                theoryValueDatas.add(powerStationStatusData.getTheoryValue().floatValue());
            } else {
                realValueDatas.add(null);
                ableValueDatas.add(null);
                theoryValueDatas.add(null);
            }
            String timeFormat = sdf.format(new Date(i));
            times.add(timeFormat);
        }
        // Capacity comes from the electric field record returned by electricFieldService.get() and
        // is returned with the series.
        ElectricField electricField = electricFieldService.get();
        map.put("times", times);
        map.put("datas", datas);
        map.put("realValueDatas", realValueDatas);
        map.put("ableValueDatas", ableValueDatas);
        map.put("theoryValueDatas", theoryValueDatas);
        map.put("capacity", electricField.getCapacity());
        return map;
    }

    /**
     * Walks slots the same way as findByForecastTimeBetween, but with a caller-chosen timeStep in
     * milliseconds, and returns only times and datas; no status rows or capacity are read. A
     * timeStep of zero makes the modulo below throw ArithmeticException.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByForecastTimeBetweenForComprehensive(Long startTime, Long endTime, Long timeStep) throws BusinessException {
        Map<String, Object> map = new HashMap<>();
        List<ForecastPowerUltraShortTerm> list = new ArrayList<>();
        list = forecastPowerUltraShortTermRepository.findByForecastTimeBetween(startTime, endTime);
        list.sort(Comparator.comparing(ForecastPowerUltraShortTerm::getForecastTime));
        long startTimeLong = startTime;
        long endTimeLong = endTime;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (startTimeLong % timeStep != 0) {
            startTimeLong = startTimeLong - (startTimeLong % timeStep) + timeStep;
        }
        List<Float> datas = new ArrayList<>();
        List<String> times = new ArrayList<>();
        // Slot n is startTimeLong + n * timeStep. A null in datas marks a slot with no forecast
        // row at that exact time.
        for (long i = startTimeLong; i < endTimeLong; i += timeStep) {
            long finalI = i;
            List<ForecastPowerUltraShortTerm> p = list.stream().filter(t -> t.getForecastTime() == finalI)
                    .collect(Collectors.toList());
            if (p != null && p.size() > 0) {
                datas.add(p.get(0).getFpValue().floatValue());
            } else {
                datas.add(null);
            }
            String timeFormat = sdf.format(new Date(i));
            times.add(timeFormat);
        }
        map.put("times", times);
        map.put("datas", datas);
        return map;
    }

    /**
     * Returns one page of forecast rows in content and the total matching row count in count,
     * ordered only by forecastTime.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByTimeBetweenAndNoForPaging(Long startTime, Long endTime, Integer page, Integer size, String sortOrder) {
        Map<String, Object> map = new HashMap();
        Sort sort = Sort.by(Sort.Direction.DESC, "forecastTime");
        // Any sortOrder containing "asc" sorts ascending and anything else, null included, sorts
        // descending.
        if (sortOrder != null && sortOrder.contains("asc")) {
            sort = Sort.by(Sort.Direction.ASC, "forecastTime");
        }
        Specification<ForecastPowerUltraShortTerm> specification = specificationFindByTime(startTime, endTime);
        // The caller's page is 1-based and is shifted to Spring's 0-based index, so page 1 fetches
        // the first size rows. A page below 1 or a size below 1 makes PageRequest.of throw
        // IllegalArgumentException.
        Pageable pageable = PageRequest.of(page - 1, size, sort);
        Page<ForecastPowerUltraShortTerm> forecastPowerUltraShortTerms = forecastPowerUltraShortTermRepository.findAll(specification, pageable);
        List<ForecastPowerUltraShortTerm> datas = new ArrayList<>();
        datas = forecastPowerUltraShortTerms.getContent();
        map.put("content", datas);
        map.put("count", forecastPowerUltraShortTerms.getTotalElements());
        return map;
    }

    /**
     * Filters forecastTime to the half-open range [startTime, endTime). A null bound drops that
     * condition, and with both null the empty conjunction matches every row. The intersection cast
     * makes the lambda serializable.
     */
    Specification<ForecastPowerUltraShortTerm> specificationFindByTime(Long startTime, Long endTime) {
        return (Specification<ForecastPowerUltraShortTerm> & Serializable) (root, criteriaQuery, cb) -> {
            List<Predicate> predicates = new ArrayList<Predicate>();
            if (startTime != null) {
                predicates.add(cb.greaterThanOrEqualTo(root.get("forecastTime").as(Long.class), startTime));
            }
            if (endTime != null) {
                predicates.add(cb.lessThan(root.get("forecastTime").as(Long.class), endTime));
            }
            return cb.and(predicates.toArray(new Predicate[predicates.size()]));
        };
    }
}

/*
 * Serves the second short-term forecast series, ForecastPowerShortTermTwo records, in the same
 * shapes. Two methods lay records onto an evenly spaced time grid with null in empty slots; a
 * paged query filters by a half-open time range; and two helpers load a range and turn records
 * into value strings. The grid methods fetch, sort by forecast time, snap the start up to a step
 * boundary and then match each slot by exact time. Only the fixed fifteen-minute variant adds the
 * station capacity from the base service. Paging takes its filter from specificationFindByTime.
 */
package com.evravex.ipfcst.service;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.data.abst.AbstractForecastPowerBase;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermTwo;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermTwoRepository;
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

/**
 * 短期功率预测服务
 */
@Service
public class ForecastPowerShortTermTwoService extends BaseService {

    /**
     * Every read in this class goes through this repository.
     */
    private final ForecastPowerShortTermTwoRepository ForecastPowerShortTermTwoRepository;
    private final PowerStationStatusDataRepository powerStationStatusDataRepository;

    @Autowired
    public ForecastPowerShortTermTwoService(ForecastPowerShortTermTwoRepository ForecastPowerShortTermTwoRepository, PowerStationStatusDataRepository powerStationStatusDataRepository) {
        this.ForecastPowerShortTermTwoRepository = ForecastPowerShortTermTwoRepository;
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
    }

    /**
     * The output map holds "cap" plus "times" labels and "datas" values of equal length, one for
     * each fifteen-minute slot in the range.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByForecastTimeBetween(Long startTime, Long endTime) throws BusinessException {
        Map<String, Object> map = new HashMap<>();

        // Capacity is read first, so a failure there ends the method before any forecast query
        // runs.
        ElectricField electricField = super.getElectricField();
        map.put("cap", electricField.getCapacity());

        List<ForecastPowerShortTermTwo> list = new ArrayList<>();
        list = ForecastPowerShortTermTwoRepository.findByForecastTimeBetween(startTime, endTime);
        // 预处理时间为升序，便于后期时标补齐
        list.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));

        long startTimeLong = startTime.longValue();
        long endTimeLong = endTime.longValue();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 900,000 ms, so one full day from an aligned start yields 86,400,000 / 900,000 = 96
        // slots.
        long timeStep = 15 * 60 * 1000L;// 默认步长15分钟，单位毫秒

        // Any start that is not aligned is rounded up to the next boundary; for example 1,800,001
        // has remainder 1 and becomes 1,800,000 + 900,000 = 2,700,000. A start just past a
        // boundary therefore skips almost a whole step.
        if (startTimeLong % timeStep != 0) {
            startTimeLong -= (startTimeLong % timeStep);
            startTimeLong += timeStep;
        }

        List<Float> datas = new ArrayList<>();
        List<String> times = new ArrayList<>();
        // The upper bound is exclusive: a one-day range from an aligned instant gives 96 slots,
        // and the last starts fifteen minutes before endTime.
        for (long i = startTimeLong; i < endTimeLong; i += timeStep) {
            long finalI = i;
            // Matching uses exact equality, so a record off the grid lands in no slot; each slot
            // rescans the full list.
            List<ForecastPowerShortTermTwo> p = list.stream().filter(t -> t.getForecastTime().longValue() == finalI).collect(Collectors.toList());
            if (p != null && p.size() > 0) {
                datas.add(p.get(0).getFpValue().floatValue());
            } else {
                // Null marks an empty slot and keeps index i of datas paired with index i of
                // times.
                datas.add(null);
            }
            // Formatted in the JVM default time zone with a fresh formatter per call.
            String timeFormat = sdf.format(new Date(i));
            times.add(timeFormat);
        }
        map.put("times", times);
        map.put("datas", datas);
        return map;
    }

    /**
     * The step is in milliseconds and has no fallback: null fails on unboxing, and zero makes the
     * modulo throw ArithmeticException. This variant adds no "cap" key.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByForecastTimeBetweenForComprehensive(Long startTime, Long endTime, Long timeStep) throws BusinessException {
        Map<String, Object> map = new HashMap<>();

        List<ForecastPowerShortTermTwo> list = new ArrayList<>();
        list = ForecastPowerShortTermTwoRepository.findByForecastTimeBetween(startTime, endTime);
        // 预处理时间为升序，便于后期时标补齐
        list.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));

        long startTimeLong = startTime.longValue();
        long endTimeLong = endTime.longValue();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // With a one-hour step of 3,600,000, a start of 5,400,000 has remainder 1,800,000 and
        // becomes 7,200,000.
        if (startTimeLong % timeStep != 0) {
            startTimeLong -= (startTimeLong % timeStep);
            startTimeLong += timeStep;
        }

        List<Float> datas = new ArrayList<>();
        List<String> times = new ArrayList<>();
        for (long i = startTimeLong; i < endTimeLong; i += timeStep) {
            long finalI = i;
            List<ForecastPowerShortTermTwo> p = list.stream().filter(tt -> tt.getForecastTime().longValue() == finalI).collect(Collectors.toList());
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
     * Converts the 1-based page to Spring's 0-based index, so page 2 with size 20 returns rows 21
     * to 40 of the sorted result. "count" is the total row count across all pages.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByTimeBetweenAndNoForPaging(Long startTime, Long endTime, Integer page, Integer size, String sortOrder) {
        Map<String, Object> map = new HashMap<>();
        Sort sort = Sort.by(Sort.Direction.DESC, "forecastTime");
        // Sorts ascending only when sortOrder contains "asc" and descending otherwise, null
        // included.
        if (sortOrder != null && sortOrder.contains("asc")) {
            sort = Sort.by(Sort.Direction.ASC, "forecastTime");
        }
        Specification<ForecastPowerShortTermTwo> specification = ForecastPowerShortTermTwoService.this.specificationFindByTime(startTime, endTime);
        Pageable pageable = PageRequest.of(page - 1, size, sort);
        Page<ForecastPowerShortTermTwo> forecastPowerShortTerms = ForecastPowerShortTermTwoRepository.findAll(specification, pageable);
        List<ForecastPowerShortTermTwo> datas = new ArrayList<>();
        datas = forecastPowerShortTerms.getContent();
        map.put("content", datas);
        map.put("count", forecastPowerShortTerms.getTotalElements());
        return map;
    }

    /**
     * The lower bound is inclusive and the upper exclusive. A null bound adds no predicate, and an
     * empty conjunction matches every row. The Serializable intersection lets the Specification be
     * serialized.
     */
    Specification<ForecastPowerShortTermTwo> specificationFindByTime(Long startTime, Long endTime) {
        return (Specification<ForecastPowerShortTermTwo> & Serializable) (root, criteriaQuery, cb) -> {
            List<Predicate> predicates = new ArrayList<>();
            if (startTime != null) {
                predicates.add(cb.greaterThanOrEqualTo(root.get("forecastTime").as(Long.class), startTime));
            }
            if (endTime != null) {
                predicates.add(cb.lessThan(root.get("forecastTime").as(Long.class), endTime));
            }
            return cb.and(predicates.toArray(new Predicate[predicates.size()]));
        };
    }

    /**
     * Filters with both ends inclusive, unlike the paged filter, and fills the array from index 0
     * in list order. Its length equals the input list size, so with 10 records and 3 in range,
     * positions 3 to 9 stay null. A null value becomes the string "null".
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public String[] findSendData(Long stTime, Long eTime, List<ForecastPowerShortTermTwo> list) {
        List<ForecastPowerShortTermTwo> collect = list.stream().filter(s -> s.getForecastTime() >= stTime && s.getForecastTime() <= eTime).collect(Collectors.toList());
        String[] datas = new String[list.size()];
        if (null != collect && collect.size() > 0) {
            int index = 0;
            for (ForecastPowerShortTermTwo f : collect) {
                datas[index] = String.valueOf(f.getFpValue());
                ++index;
            }
        }
        return datas;
    }

    /**
     * Passes the range straight to the repository and returns its rows unsorted and without gap
     * filling.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public List<ForecastPowerShortTermTwo> findSendDataForTimeBetween(Long stTime, Long eTime) {
        return ForecastPowerShortTermTwoRepository.findByForecastTimeBetween(stTime, eTime);
    }
}

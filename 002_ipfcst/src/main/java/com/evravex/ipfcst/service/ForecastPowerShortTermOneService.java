/*
 * Reads the short-term forecast table and shapes its fpValue into charts, pages and send arrays.
 * Two methods build index-aligned "times"/"datas" lists over a stepped grid of forecast times,
 * with null where no record matches a slot exactly. One of them also adds the station capacity
 * under "cap". Paging filters on forecast time with a start-inclusive, end-exclusive bound. The
 * send helpers fetch records for a range and turn a given list into an array of value strings.
 */
package com.evravex.ipfcst.service;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.data.abst.AbstractForecastPowerBase;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermOne;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermOneRepository;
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
public class ForecastPowerShortTermOneService extends BaseService {
    private final ForecastPowerShortTermOneRepository forecastPowerShortTermOneRepository;

    private final PowerStationStatusDataRepository powerStationStatusDataRepository;

    @Autowired
    public ForecastPowerShortTermOneService(ForecastPowerShortTermOneRepository forecastPowerShortTermOneRepository,
                                            PowerStationStatusDataRepository powerStationStatusDataRepository) {
        this.forecastPowerShortTermOneRepository = forecastPowerShortTermOneRepository;
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
    }

    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByForecastTimeBetween(Long startTime, Long endTime) throws BusinessException {

        Map<String, Object> map = new HashMap<>();
        // Capacity comes from the inherited getElectricField, which declares BusinessException, so
        // the caller gets the capacity along with the series.
        ElectricField electricField = super.getElectricField();
        map.put("cap", electricField.getCapacity());

        List<ForecastPowerShortTermOne> list = new ArrayList<>();
        list = forecastPowerShortTermOneRepository.findByForecastTimeBetween(startTime, endTime);
        list.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));

        long startTimeLong = startTime;
        long endTimeLong = endTime;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        long timeStep = 15 * 60 * 1000;
        // align the start to the next step boundary
        if (startTimeLong % timeStep != 0) {
            // Example: 1000000 becomes 1800000, the next multiple of 900000 ms. An already aligned
            // start is left unchanged.
            startTimeLong = startTimeLong - startTimeLong % timeStep + timeStep;
        }
        List<Float> datas = new ArrayList<>();
        List<String> times = new ArrayList<>();
        for (long i = startTimeLong; i < endTimeLong; ) {
            long finalI = i;
            // Each slot scans the whole list for an exact millisecond match on forecast time, and
            // the first match in sorted order wins.
            List<ForecastPowerShortTermOne> p = list.stream().filter(t -> t.getForecastTime().longValue() == finalI).collect(Collectors.toList());
            if (p == null || p.size() <= 0) {
                // null rather than a skip keeps datas and times the same length.
                datas.add(null);
            } else {
                datas.add(p.get(0).getFpValue().floatValue());
            }
            String timeFormat = sdf.format(new Date(i));
            times.add(timeFormat);

            // The increment is 900000 ms, the same 15 minutes as timeStep.
            i += 900000;
        }

        map.put("times", times);
        map.put("datas", datas);
        return map;
    }

    /**
     * Same as findByForecastTimeBetween but without "cap" and with a caller-chosen step. timeStep
     * must be non-zero for the alignment %.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByForecastTimeBetweenForComprehensive(Long startTime, Long endTime, Long timeStep) throws BusinessException {
        Map<String, Object> map = new HashMap<>();
        List<ForecastPowerShortTermOne> list = new ArrayList<>();
        list = forecastPowerShortTermOneRepository.findByForecastTimeBetween(startTime, endTime);
        list.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));

        long startTimeLong = startTime;
        long endTimeLong = endTime;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        if (startTimeLong % timeStep != 0) {
            startTimeLong = startTimeLong - startTimeLong % timeStep + timeStep;
        }
        List<Float> datas = new ArrayList<>();
        List<String> times = new ArrayList<>();

        for (long i = startTimeLong; i < endTimeLong; ) {
            long finalI = i;
            List<ForecastPowerShortTermOne> p = list.stream().filter(t -> t.getForecastTime().longValue() == finalI).collect(Collectors.toList());
            if (p == null || p.size() <= 0) {
                datas.add(null);
            } else {
                datas.add(p.get(0).getFpValue().floatValue());
            }
            String timeFormat = sdf.format(new Date(i));
            times.add(timeFormat);

            i += timeStep;
        }

        map.put("times", times);
        map.put("datas", datas);
        return map;
    }

    /**
     * Page numbers are 1-based. Any sortOrder containing "asc" sorts ascending by forecast time,
     * otherwise (null included) descending. "count" is the total across all pages.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByTimeBetweenAndNoForPaging(Long startTime, Long endTime, Integer page, Integer size, String sortOrder) {
        Map<String, Object> map = new HashMap<>();
        Sort sort = Sort.by(Sort.Direction.DESC, "forecastTime");
        if (sortOrder != null && sortOrder.contains("asc")) {
            sort = Sort.by(Sort.Direction.ASC, "forecastTime");
        }
        Specification<ForecastPowerShortTermOne> specification = specificationFindByTime(startTime, endTime);
        // Page numbers arrive 1-based and Spring expects 0-based. Values below 1 make
        // PageRequest.of throw.
        Pageable pageable = PageRequest.of(page - 1, size, sort);
        Page<ForecastPowerShortTermOne> forecastPowerShortTerms = forecastPowerShortTermOneRepository.findAll(specification, pageable);
        List<ForecastPowerShortTermOne> datas = new ArrayList<>();
        datas = forecastPowerShortTerms.getContent();
        map.put("content", datas);
        map.put("count", forecastPowerShortTerms.getTotalElements());
        return map;
    }

    /**
     * Bounds apply to forecastTime: start inclusive, end exclusive, and a null bound is left out.
     * With both null, every row matches.
     */
    Specification<ForecastPowerShortTermOne> specificationFindByTime(Long startTime, Long endTime) {
        return (Specification<ForecastPowerShortTermOne> & Serializable) (root, criteriaQuery, cb) -> {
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
     * Keeps records whose forecast time lies in [stTime, eTime], both ends inclusive, and writes
     * their fpValue as strings in the list's own order. The array is sized to the whole input
     * list. Example: 96 records with 4 in range give 96 slots, the first 4 filled and the rest
     * null.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public String[] findSendData(Long stTime, Long eTime, List<ForecastPowerShortTermOne> list) {
        List<ForecastPowerShortTermOne> collect = list.stream().filter(s -> (s.getForecastTime() >= stTime && s.getForecastTime() <= eTime)).collect(Collectors.toList());
        String[] datas = new String[list.size()];
        if (null != collect && collect.size() > 0) {
            int index = 0;
            for (ForecastPowerShortTermOne f : collect) {
                datas[index] = String.valueOf(f.getFpValue());
                index++;
            }
        }
        return datas;
    }

    /**
     * Returns records with forecast time in the range as the repository gives them, without
     * sorting. The result is usually passed as the list argument of findSendData.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public List<ForecastPowerShortTermOne> findSendDataForTimeBetween(Long stTime, Long eTime) {
        return forecastPowerShortTermOneRepository.findByForecastTimeBetween(stTime, eTime);
    }

}

/*
 * Builds chart-ready and paged views of short-term power forecast records read through the
 * forecast repository. The two series methods load records for a time range, walk a fixed time
 * grid from the first step-aligned instant up to the end, and return parallel "times" and "datas"
 * lists in which a slot with no record holds null. Only the plain variant adds the station
 * capacity from the base service, and it fixes the step at fifteen minutes. The paging method
 * passes a half-open time filter from specificationFindByTime to the repository. The two send-data
 * methods load a raw range and turn a record list into value strings.
 */
package com.evravex.ipfcst.service;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.data.abst.AbstractForecastPowerBase;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTerm;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermRepository;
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
public class ForecastPowerShortTermService extends BaseService {

    /**
     * Every query in this class reads through this repository.
     */
    private final ForecastPowerShortTermRepository forecastPowerShortTermRepository;
    private final PowerStationStatusDataRepository powerStationStatusDataRepository;

    @Autowired
    public ForecastPowerShortTermService(ForecastPowerShortTermRepository forecastPowerShortTermRepository, PowerStationStatusDataRepository powerStationStatusDataRepository) {
        this.forecastPowerShortTermRepository = forecastPowerShortTermRepository;
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
    }

    /**
     * Runs outside a transaction and read-only. Returns "cap" and the two lists "times" and
     * "datas", which always have equal length, one entry per grid slot.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByForecastTimeBetween(Long startTime, Long endTime) throws BusinessException {
        Map<String, Object> map = new HashMap<>();

        // Capacity is read before any forecast query, so "cap" is present even when the range
        // holds no records.
        ElectricField electricField = super.getElectricField();
        map.put("cap", electricField.getCapacity());

        List<ForecastPowerShortTerm> list = new ArrayList<>();
        list = forecastPowerShortTermRepository.findByForecastTimeBetween(startTime, endTime);
        // 预处理时间为升序，便于后期时标补齐
        list.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));

        long startTimeLong = startTime.longValue();
        long endTimeLong = endTime.longValue();
        // Labels use the JVM default time zone, while the grid itself is aligned to multiples of
        // the step counted from the epoch.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timeStep = 15 * 60 * 1000L;// 默认步长15分钟，单位毫秒

        // An unaligned start is moved up to the next multiple of the step, never down, so no slot
        // falls before startTime; for example 1,000,000 ms gives 1,000,000 - 100,000 + 900,000 =
        // 1,800,000. An aligned start is kept as it is.
        if (startTimeLong % timeStep != 0) {
            startTimeLong -= (startTimeLong % timeStep);
            startTimeLong += timeStep;
        }

        List<Float> datas = new ArrayList<>();
        List<String> times = new ArrayList<>();
        // Slots continue only while i < endTime, so endTime itself never gets a slot; if the
        // aligned start is at or past endTime, both lists come back empty.
        for (long i = startTimeLong; i < endTimeLong; i += timeStep) {
            long finalI = i;
            // Each slot rescans the whole list, so cost grows with slots times records. A record
            // matches only when its time equals the slot exactly, so a record stamped off the grid
            // never appears.
            List<ForecastPowerShortTerm> p = list.stream().filter(t -> t.getForecastTime().longValue() == finalI).collect(Collectors.toList());
            if (p != null && p.size() > 0) {
                // When several records share one instant, the first one after the sort is used;
                // the list sort is stable, so they keep their repository order.
                datas.add(p.get(0).getFpValue().floatValue());
            } else {
                // The null keeps datas index-aligned with times, so a chart shows a gap instead of
                // shifting later values.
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
     * Walks the same grid as findByForecastTimeBetween, but the step is supplied in milliseconds
     * and there is no "cap" key. A null timeStep fails on unboxing, and a zero step makes the
     * modulo throw ArithmeticException.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByForecastTimeBetweenForComprehensive(Long startTime, Long endTime, Long timeStep) throws BusinessException {
        Map<String, Object> map = new HashMap<>();

        List<ForecastPowerShortTerm> list = new ArrayList<>();
        list = forecastPowerShortTermRepository.findByForecastTimeBetween(startTime, endTime);
        // 预处理时间为升序，便于后期时标补齐
        list.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));

        long startTimeLong = startTime.longValue();
        long endTimeLong = endTime.longValue();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // With a five-minute step of 300,000, a start of 1,000,000 has remainder 100,000 and
        // becomes 1,200,000.
        if (startTimeLong % timeStep != 0) {
            startTimeLong -= (startTimeLong % timeStep);
            startTimeLong += timeStep;
        }

        List<Float> datas = new ArrayList<>();
        List<String> times = new ArrayList<>();
        for (long i = startTimeLong; i < endTimeLong; i += timeStep) {
            long finalI = i;
            List<ForecastPowerShortTerm> p = list.stream().filter(tt -> tt.getForecastTime().longValue() == finalI).collect(Collectors.toList());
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
     * page is 1-based: page 1 becomes PageRequest index 0, and a page below 1 or a size below 1
     * makes PageRequest.of throw IllegalArgumentException. "content" holds the rows of that page,
     * and "count" holds the total across all pages.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByTimeBetweenAndNoForPaging(Long startTime, Long endTime, Integer page, Integer size, String sortOrder) {
        Map<String, Object> map = new HashMap<>();
        Sort sort = Sort.by(Sort.Direction.DESC, "forecastTime");
        // Any sortOrder containing "asc" sorts ascending and everything else, null included,
        // sorts descending.
        if (sortOrder != null && sortOrder.contains("asc")) {
            sort = Sort.by(Sort.Direction.ASC, "forecastTime");
        }
        Specification<ForecastPowerShortTerm> specification = ForecastPowerShortTermService.this.specificationFindByTime(startTime, endTime);
        Pageable pageable = PageRequest.of(page - 1, size, sort);
        Page<ForecastPowerShortTerm> forecastPowerShortTerms = forecastPowerShortTermRepository.findAll(specification, pageable);
        List<ForecastPowerShortTerm> datas = new ArrayList<>();
        datas = forecastPowerShortTerms.getContent();
        map.put("content", datas);
        map.put("count", forecastPowerShortTerms.getTotalElements());
        return map;
    }

    /**
     * Builds a filter for the half-open range [startTime, endTime). A null bound drops its
     * predicate, and with both bounds null, cb.and() of no predicates matches every row. The
     * intersection cast makes the lambda serializable.
     */
    Specification<ForecastPowerShortTerm> specificationFindByTime(Long startTime, Long endTime) {
        return (Specification<ForecastPowerShortTerm> & Serializable) (root, criteriaQuery, cb) -> {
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
     * Keeps records whose time lies in [stTime, eTime], both ends inclusive, and writes their
     * values as strings in list order from index 0. The array is sized to the whole input list, so
     * positions past the matched count stay null; for example, 96 records with 4 in range give 4
     * strings followed by 92 nulls.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public String[] findSendData(Long stTime, Long eTime, List<ForecastPowerShortTerm> list) {
        List<ForecastPowerShortTerm> collect = list.stream().filter(s -> s.getForecastTime() >= stTime && s.getForecastTime() <= eTime).collect(Collectors.toList());
        String[] datas = new String[list.size()];
        if (null != collect && collect.size() > 0) {
            int index = 0;
            for (ForecastPowerShortTerm f : collect) {
                datas[index] = String.valueOf(f.getFpValue());
                ++index;
            }
        }
        return datas;
    }

    /**
     * Returns the repository rows for the range as they come, with no sorting or gap filling; such
     * a list can be passed to findSendData.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public List<ForecastPowerShortTerm> findSendDataForTimeBetween(Long stTime, Long eTime) {
        return forecastPowerShortTermRepository.findByForecastTimeBetween(stTime, eTime);
    }
}

/*
 * Builds the data behind the integration endpoints: a chart comparing two short-term forecast
 * series on a 15-minute grid, a paged table of accuracy and pass-rate rows, and a menu flag. draw
 * loads both forecast histories once and matches them to grid times in memory.
 * findByTimeBetweenAndNoForPaging pages AccuracyPassRate rows through specificationFindByTime and
 * hands each page to extracted, which runs one more range query to find rows with the same times.
 * No method keeps state between calls, and each method that formats times creates its own
 * SimpleDateFormat.
 */
package com.evravex.ipfcst.integration.service;

import cn.hutool.core.collection.CollectionUtil;

import com.evravex.ipfcst.common.data.entity.AccuracyPassRate;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.integration.InForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.repository.AccuracyPassRateRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermHisRepository;
import com.evravex.ipfcst.common.data.repository.InForecastPowerShortTermHisRepository;
import com.evravex.ipfcst.common.data.service.BaseService;
import com.evravex.ipfcst.service.AccuracyPassRateService;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.criteria.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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
public class IntegrationService extends BaseService {
    private static final Logger log = LoggerFactory.getLogger(IntegrationService.class);
    /**
     * Repository for the series draw returns as iforecast; forecastPowerShortTermHisRepository
     * supplies the forecast series.
     */
    @Autowired
    InForecastPowerShortTermHisRepository inForecastPowerShortTermHisRepository;
    @Autowired
    ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;
    @Autowired
    AccuracyPassRateService accuracyPassRateService;
    @Autowired
    AccuracyPassRateRepository accuracyPassRateRepository;

    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public Map<String, Object> draw(Long startTime, Long endTime, Integer ago) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<Float> forecast = new ArrayList<>();
        List<Float> iforecast = new ArrayList<>();
        List<String> times = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        // 标准化时间
        long timeStep = 15 * 60 * 1000;
        // Rounds startTime up to the next 15-minute boundary (900,000 ms) and leaves aligned
        // values alone. For example, 1,000,000 becomes 1,000,000 - 100,000 + 900,000 = 1,800,000.
        // endTime is not aligned, and the loop stops before it.
        if (startTime % timeStep != 0) {
            startTime = startTime - startTime % timeStep + timeStep;
        }

        List<InForecastPowerShortTermHis> ilist = new ArrayList<>();
        List<ForecastPowerShortTermHis> list = new ArrayList<>();
        // Both queries use the aligned start, so rows before the first grid point are not fetched.
        // A fetched row whose time is off the grid is never matched below.
        list = forecastPowerShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, ago);
        ilist = inForecastPowerShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, ago);
        // times and both forecast lists gain one entry per step, so their indexes line up.
        for (long i = startTime; i < endTime; i += timeStep) {
            //如果想在lambda表达式中，使用局部变量(方法内的变量)，就必须加上final关键字，只允许取值，不允许修改值
            long finalI = i;
            // Each step scans both lists in full. With startTime 0 and endTime 3,600,000 the grid
            // is 0, 900,000, 1,800,000 and 2,700,000, giving four entries in each list. When
            // several rows share a time, only the first one is used.
            List<ForecastPowerShortTermHis> filterf = list.stream().filter(f -> f.getForecastTime() == finalI).collect(Collectors.toList());
            List<InForecastPowerShortTermHis> filterif = ilist.stream().filter(f -> f.getForecastTime() == finalI).collect(Collectors.toList());
            // 无值时添加null占位，时间点每步都添加
            if (CollectionUtil.isNotEmpty(filterf)) {
                // The forecast series takes getAbleValue from its row, while the iforecast series
                // takes getFpValue.
                forecast.add(filterf.get(0).getAbleValue().floatValue());
            } else {
                forecast.add(null);
            }
            if (CollectionUtil.isNotEmpty(filterif)) {
                iforecast.add(filterif.get(0).getFpValue().floatValue());
            } else {
                iforecast.add(null);
            }
            // Labels are formatted in the JVM's default time zone.
            final String timeFormat = sdf.format(new Date(finalI));
            times.add(timeFormat);
        }

        // 以map集合展现
        map.put("forecast", forecast);
        map.put("iforecast", iforecast);
        map.put("times", times);
        return map;
    }


    /**
     * NOT_SUPPORTED runs this method without a transaction and suspends any transaction the caller
     * has open.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByTimeBetweenAndNoForPaging(
            Long startTime,
            Long endTime,
            Integer page,
            Integer size,
            String sortOrder) {
        Map<String, Object> map = new HashMap<>();
        Sort sort = Sort.by(Sort.Direction.DESC, "time");
        // Any sortOrder containing "asc" sorts ascending; anything else, null included, sorts
        // newest first.
        if (sortOrder != null && sortOrder.contains("asc")) {
            sort = Sort.by(Sort.Direction.ASC, "time");
        }
        // Only rows whose backupA equals "integration" and whose time lies in [startTime, endTime)
        // are paged.
        Specification<AccuracyPassRate> specification = specificationFindByTime(startTime, endTime, "integration");
        // page 1 maps to index 0. A page below 1 or a size below 1 makes PageRequest.of throw
        // IllegalArgumentException, which the controller turns into a fail response.
        Pageable pageable = PageRequest.of(page - 1, size, sort);


        // 实现条件查询
        Page<AccuracyPassRate> AccuracyPassRates = accuracyPassRateRepository.findAll(specification, pageable);
        List<AccuracyPassRate> datas = new ArrayList<>();
        datas = AccuracyPassRates.getContent();

//        短期预测精准统计查询
        List<Map<String, Object>> extracted = extracted(datas);

        map.put("content", extracted);
        // count is the total of matching rows across all pages, while content covers only this
        // page. Every paged row has backupA set, so content has exactly one entry per row.
        map.put("count", AccuracyPassRates.getTotalElements());

        return map;
    }

    /**
     * A null bound drops that side of the range, while backupA is compared for equality in every
     * case. The intersection cast makes the lambda Serializable.
     */
    Specification<AccuracyPassRate> specificationFindByTime(Long startTime,
                                                            Long endTime,
                                                            String backupA
    ) {
        return (Specification<AccuracyPassRate> & Serializable) (root, criteriaQuery, cb) -> {
            List<Predicate> predicates = new ArrayList<>();
            if (startTime != null) {
                predicates.add(cb.greaterThanOrEqualTo(root.get("time").as(Long.class), startTime));
            }
            if (endTime != null) {
                predicates.add(cb.lessThan(root.get("time").as(Long.class), endTime));
            }
            predicates.add(cb.equal(root.get("backupA").as(String.class), backupA));

            return cb.and(predicates.toArray(new Predicate[predicates.size()]));
        };
    }

    /**
     * One map per row with non-null backupA. acci/pai come from that row; acc/pa come from the
     * station's own row (backupA null) with the same time, or are null when none is found. An
     * empty input gives an empty list.
     */
    public List<Map<String, Object>> extracted(List<AccuracyPassRate> datas) {
        List<Map<String, Object>> resultData = new ArrayList<>();
        List<AccuracyPassRate> ilist = datas
                .stream().filter(a -> a.getBackupA() != null)
                .collect(Collectors.toList());
        // For an empty page no second query runs, and the list stays empty.
        if (CollectionUtil.isNotEmpty(ilist)) {
            // The range spans the earliest to the latest row of the page, whichever way it is sorted.
            Long first = datas.get(0).getTime(), last = datas.get(datas.size() - 1).getTime();
            // One query for the page's whole span lets each row be matched in memory. A derived
            // Between is inclusive, so rows at both end times are included.
            List<AccuracyPassRate> list = accuracyPassRateRepository.findByTimeBetween(Math.min(first, last), Math.max(first, last));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (AccuracyPassRate a : ilist) {
                Map<String, Object> acc = new HashMap<>();
                // format(Object) accepts the Long as epoch milliseconds.
                acc.put("time", sdf.format(a.getTime()));
                acc.put("acci", a.getShortTermAccuracy());
                acc.put("pai", a.getShortTermPassRate());

                Long time = a.getTime();
                // The station's own row (backupA null) with an equal time.
                List<AccuracyPassRate> filter = list.stream().filter(i -> time.equals(i.getTime()) && i.getBackupA() == null).collect(Collectors.toList());
                // If several station rows share the time, only the first one is used.
                if (CollectionUtil.isNotEmpty(filter)) {
                    acc.put("acc", filter.get(0).getShortTermAccuracy());
                    acc.put("pa", filter.get(0).getShortTermPassRate());
                } else {
                    acc.put("acc", null);
                    acc.put("pa", null);
                }

                resultData.add(acc);
            }
        }
        return resultData;
    }

    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public String isMenu() {
        // Looks up the INTEGRATION_MENU parameter through BaseService and passes "no" as the
        // second argument.
        return super.getSysParameter("INTEGRATION_MENU", "no");
    }
}

/*
 * Reads wind turbine status rows through a JPA repository, either one sorted page at a time
 * filtered by a time window and optionally by equipment numbers, or as a plain list for a time
 * window and set of equipment numbers. Each paging method builds a two-key sort on time and then
 * equipmentNo, combines it with a Specification built by a helper, and asks the repository for
 * that page. Before returning, the page rows pass through defaultReplace, which turns the -99
 * placeholder into null on twelve measurement fields, editing the loaded entities in place.
 * Results come back as a map with the page rows under "content" and the total match count under
 * "count".
 */
package com.evravex.ipfcst.service;

import com.evravex.ipfcst.common.data.entity.WindTurbineStatusData;
import com.evravex.ipfcst.common.data.repository.WindTurbineStatusDataRepository;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.CriteriaBuilder;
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
 * (WindTurbineStatusData)表服务实现类
 */
@Service
public class WindTurbineStatusDataService {
    private final WindTurbineStatusDataRepository windTurbineStatusDataRepository;

    @Autowired
    public WindTurbineStatusDataService(WindTurbineStatusDataRepository windTurbineStatusDataRepository) {
        this.windTurbineStatusDataRepository = windTurbineStatusDataRepository;
    }

    /**
     * Runs outside any transaction and read-only. page is 1-based and must be at least 1, since it
     * is lowered by one for PageRequest; both sort strings must be non-null.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByTimeBetweenAndNoForPaging(Date startTime, Date endTime, Integer page, Integer size, Integer[] no, String timeSortOrder, String noSortOrder) {
        Map<String, Object> map = new HashMap<>();
        List<Sort.Order> orders = new ArrayList<>();
        // This is a case-sensitive substring test, so "asc" or "ascending" sorts ascending while
        // "ASC", an empty string or anything else sorts descending.
        if (timeSortOrder.indexOf("asc") >= 0) {
            orders.add(new Sort.Order(Sort.Direction.ASC, "time"));
        } else {
            orders.add(new Sort.Order(Sort.Direction.DESC, "time"));
        }
        if (noSortOrder.indexOf("asc") >= 0) {
            orders.add(new Sort.Order(Sort.Direction.ASC, "equipmentNo"));
        } else {
            orders.add(new Sort.Order(Sort.Direction.DESC, "equipmentNo"));
        }
        // Orders apply in list order, so time is the main key and equipmentNo only breaks ties.
        Sort sort = Sort.by(orders);
        Specification<WindTurbineStatusData> specification = specificationFindByTimeAndNo(startTime, endTime, no);
        // Example: page 3 with size 20 becomes zero-based page 2, covering rows 40 to 59 of the
        // sorted result.
        Pageable pageable = PageRequest.of(page - 1, size, sort);
        Page windTurbineStatusDatas = windTurbineStatusDataRepository.findAll(specification, pageable);
        List<WindTurbineStatusData> datas = new ArrayList<>();
        // defaultReplace edits the entities in this list, so the nulls it sets are what the caller
        // receives.
        datas = windTurbineStatusDatas.getContent();
        //侦测到了-99性返回null
        defaultReplace(datas);
        map.put("content", datas);
        // Total rows matching the filter across all pages, not the size of this page.
        map.put("count", windTurbineStatusDatas.getTotalElements());
        return map;
    }

    /**
     * Matches time at or after startTime and strictly before endTime. A null bound or null no
     * drops that condition, and with no conditions left the empty conjunction matches every row.
     * The Serializable intersection cast makes the lambda serializable.
     */
    Specification<WindTurbineStatusData> specificationFindByTimeAndNo(Date startTime, Date endTime, Integer[] no) {
        Specification<WindTurbineStatusData> specification = (Specification<WindTurbineStatusData> & Serializable) (root, criteriaQuery, cb) -> {
            List<Predicate> predicates = new ArrayList<>();
            if (startTime != null) {
                predicates.add(cb.greaterThanOrEqualTo(root.get("time").as(Date.class), startTime));
            }
            if (endTime != null) {
                predicates.add(cb.lessThan(root.get("time").as(Date.class), endTime));
            }
            if (no != null) {
                // Each equipment number becomes one IN value, e.g. {3, 7} gives equipmentNo IN (3,
                // 7).
                CriteriaBuilder.In<Integer> in = cb.in(root.get("equipmentNo"));
                for (int i = 0; i < no.length; i++) {
                    in.value(no[i]);
                }
                predicates.add(in);
            }
            return cb.and(predicates.toArray(new Predicate[predicates.size()]));
        };
        return specification;
    }

    /**
     * A derived Between query includes both ends, unlike the half-open paging filter; no paging,
     * sorting or -99 replacement is applied here.
     */
    public List<WindTurbineStatusData> findByTimeAndNoIn(Date startTime, Date endTime, Integer[] no) {
        return windTurbineStatusDataRepository.findByTimeBetweenAndEquipmentNoIn(startTime, endTime, no);
    }

    /**
     * Same sorting, paging and placeholder handling as the equipment-filtered variant, filtering
     * on time alone.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByTimeBetweenForPaging(Date startTime, Date endTime, Integer page, Integer size, String timeSortOrder, String noSortOrder) {
        Map<String, Object> map = new HashMap<>();
        List<Sort.Order> orders = new ArrayList<>();
        if (timeSortOrder.indexOf("asc") >= 0) {
            orders.add(new Sort.Order(Sort.Direction.ASC, "time"));
        } else {
            orders.add(new Sort.Order(Sort.Direction.DESC, "time"));
        }
        if (noSortOrder.indexOf("asc") >= 0) {
            orders.add(new Sort.Order(Sort.Direction.ASC, "equipmentNo"));
        } else {
            orders.add(new Sort.Order(Sort.Direction.DESC, "equipmentNo"));
        }
        Sort sort = Sort.by(orders);
        Specification<WindTurbineStatusData> specification = specificationFindByTime(startTime, endTime);
        Pageable pageable = PageRequest.of(page - 1, size, sort);
        Page windTurbineStatusDatas = windTurbineStatusDataRepository.findAll(specification, pageable);
        List<WindTurbineStatusData> datas = new ArrayList<>();
        datas = windTurbineStatusDatas.getContent();
        //侦测到了-99性返回null
        defaultReplace(datas);
        map.put("content", datas);
        map.put("count", windTurbineStatusDatas.getTotalElements());
        return map;
    }

    Specification<WindTurbineStatusData> specificationFindByTime(Date startTime, Date endTime) {
        Specification<WindTurbineStatusData> specification = (Specification<WindTurbineStatusData> & Serializable) (root, criteriaQuery, cb) -> {
            List<Predicate> predicates = new ArrayList<>();
            if (startTime != null) {
                predicates.add(cb.greaterThanOrEqualTo(root.get("time").as(Date.class), startTime));
            }
            if (endTime != null) {
                predicates.add(cb.lessThan(root.get("time").as(Date.class), endTime));
            }
            return cb.and(predicates.toArray(new Predicate[predicates.size()]));
        };
        return specification;
    }

    /**
     * Treats -99 as a missing reading and sets that field to null. All twelve fields must be
     * non-null on entry, since compareTo is called on each; compareTo ignores scale, so a stored
     * -99.00 matches too.
     */
    public void defaultReplace(List<WindTurbineStatusData> datas) {
        BigDecimal nullBig = new BigDecimal(-99);
        for (WindTurbineStatusData w : datas) {
            if (w.getActivePower().compareTo(nullBig) == 0) {
                w.setActivePower(null);
            }
            if (w.getReactivePower().compareTo(nullBig) == 0) {
                w.setReactivePower(null);
            }
            if (w.getPowerFactor().compareTo(nullBig) == 0) {
                w.setPowerFactor(null);
            }
            if (w.getVoltage().compareTo(nullBig) == 0) {
                w.setVoltage(null);
            }
            if (w.getElectricalCurrent().compareTo(nullBig) == 0) {
                w.setElectricalCurrent(null);
            }
            if (w.getDayElectricQuantity().compareTo(nullBig) == 0) {
                w.setDayElectricQuantity(null);
            }
            if (w.getDayGridConnectedHours().compareTo(nullBig) == 0) {
                w.setDayGridConnectedHours(null);
            }
            if (w.getWindWheelRatedSpeed().compareTo(nullBig) == 0) {
                w.setWindWheelRatedSpeed(null);
            }
            if (w.getWs().compareTo(nullBig) == 0) {
                w.setWs(null);
            }
            if (w.getWd().compareTo(nullBig) == 0) {
                w.setWd(null);
            }
            if (w.getT().compareTo(nullBig) == 0) {
                w.setT(null);
            }
            if (w.getPitchAngle().compareTo(nullBig) == 0) {
                w.setPitchAngle(null);
            }
        }
    }
}

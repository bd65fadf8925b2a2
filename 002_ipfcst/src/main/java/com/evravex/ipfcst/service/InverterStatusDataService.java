/*
 * Reads inverter status rows for a time window, either paged with sorting or as a plain list. The
 * two paging methods build a two-level sort from the caller's time and equipment order strings and
 * turn the window, plus optional equipment numbers, into a JPA Specification. They then fetch one
 * page and run defaultReplace over the page content before returning it with the total count.
 * Because defaultReplace edits the entities in place, callers see null in the listed measurement
 * fields. findByTimeBetweenAndNo skips both paging and that replacement.
 */
package com.evravex.ipfcst.service;

import com.evravex.ipfcst.common.data.entity.InverterStatusData;
import com.evravex.ipfcst.common.data.repository.InverterStatusDataRepository;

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

@Service
public class InverterStatusDataService {

    private final InverterStatusDataRepository inverterStatusDataRepository;


    @Autowired
    public InverterStatusDataService(InverterStatusDataRepository inverterStatusDataRepository) {
        this.inverterStatusDataRepository = inverterStatusDataRepository;
    }

    /**
     * Pages status rows for the given equipment numbers.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByTimeBetweenAndNoForPaging(Date startTime, Date endTime, Integer page, Integer size, Integer[] no, String timeSortOrder, String noSortOrder) {
        // timeSortOrder and noSortOrder are both dereferenced, so each must be non-null. A value
        // containing "asc" gives ascending order; anything else gives descending, including "ASC",
        // because the check is case-sensitive.
        Map<String, Object> map = new HashMap();
        List<Sort.Order> orders = new ArrayList<>();

        // Time is the primary sort key, and equipmentNo only orders rows that share a time. For
        // example, two rows at the same time come out by equipment number in the chosen direction.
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

        // no restricts the rows to those equipment numbers; passing null lists all equipment.
        Specification<InverterStatusData> specification = specificationFindByTimeAndNo(startTime, endTime, no);
        // page is 1-based: page 2 with size 20 returns rows 21 to 40 of the sorted result.
        Pageable pageable = PageRequest.of(page - 1, size, sort);
        Page<InverterStatusData> inverterStatusDatas = inverterStatusDataRepository.findAll(specification, pageable);
        List<InverterStatusData> datas = new ArrayList<>();
        datas = inverterStatusDatas.getContent();
        // 数据为"-99"时替换为null
        defaultReplace(datas);

        // count is the total across all pages for the same filter, not the size of content.
        map.put("content", datas);
        map.put("count", inverterStatusDatas.getTotalElements());
        return map;
    }

    /**
     * Combines optional conditions with AND: time at or after startTime, time before endTime, and
     * equipmentNo in the given array. Each null argument drops its condition, so with all three
     * null every row matches.
     */
    Specification<InverterStatusData> specificationFindByTimeAndNo(Date startTime, Date endTime, Integer[] no) {
        return (Specification<InverterStatusData> & Serializable) (root, criteriaQuery, cb) -> {
            List<Predicate> predicates = new ArrayList<Predicate>();
            if (startTime != null) {
                predicates.add(cb.greaterThanOrEqualTo(root.get("time").as(Date.class), startTime));
            }
            if (endTime != null) {
                predicates.add(cb.lessThan(root.get("time").as(Date.class), endTime));
            }
            if (no != null) {
                CriteriaBuilder.In<Integer> in = cb.in(root.get("equipmentNo"));
                for (int i = 0; i < no.length; i++) {
                    // Each array element becomes one IN value; duplicates repeat a value without
                    // changing which rows match.
                    in.value(no[i]);
                }
                predicates.add(in);
            }
            return cb.and(predicates.toArray(new Predicate[predicates.size()]));
        };
    }

    /**
     * Works like findByTimeBetweenAndNoForPaging but without the equipment filter, so the rows of
     * every inverter in the window are paged together.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByTimeBetweenForPaging(Date startTime, Date endTime, Integer page, Integer size, String timeSortOrder, String noSortOrder) {
        Map<String, Object> map = new HashMap();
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
        // Uses the time-only specification below, which applies the same half-open [startTime,
        // endTime) range.
        Specification<InverterStatusData> specification = specificationFindByTime(startTime, endTime);
        Pageable pageable = PageRequest.of(page - 1, size, sort);
        Page<InverterStatusData> inverterStatusDatas = inverterStatusDataRepository.findAll(specification, pageable);
        List<InverterStatusData> datas = new ArrayList<>();
        datas = inverterStatusDatas.getContent();
        // 数据为"-99"时替换为null
        defaultReplace(datas);
        map.put("content", datas);
        map.put("count", inverterStatusDatas.getTotalElements());
        return map;
    }

    Specification<InverterStatusData> specificationFindByTime(Date startTime, Date endTime) {
        return (Specification<InverterStatusData> & Serializable) (root, criteriaQuery, cb) -> {
            List<Predicate> predicates = new ArrayList<Predicate>();
            if (startTime != null) {
                predicates.add(cb.greaterThanOrEqualTo(root.get("time").as(Date.class), startTime));
            }
            if (endTime != null) {
                predicates.add(cb.lessThan(root.get("time").as(Date.class), endTime));
            }
            return cb.and(predicates.toArray(new Predicate[predicates.size()]));
        };
    }


    /**
     * Sets to null any of seven measurement fields of each entity that equals -99, changing the
     * objects in the list in place. Every one of those fields is read with compareTo, so each must
     * be non-null on entry. compareTo ignores scale, so a stored -99.00 matches as well as -99.
     */
    public void defaultReplace(List<InverterStatusData> datas) {
        BigDecimal nullBig = new BigDecimal(-99);
        for (InverterStatusData i : datas) {
            if (i.getActivePower().compareTo(nullBig) == 0) {
                i.setActivePower(null);
            }
            if (i.getReactivePower().compareTo(nullBig) == 0) {
                i.setReactivePower(null);
            }
            if (i.getPowerFactor().compareTo(nullBig) == 0) {
                i.setPowerFactor(null);
            }
            if (i.getVoltage().compareTo(nullBig) == 0) {
                i.setVoltage(null);
            }
            if (i.getElectricalCurrent().compareTo(nullBig) == 0) {
                i.setElectricalCurrent(null);
            }
            if (i.getDayElectricQuantity().compareTo(nullBig) == 0) {
                i.setDayElectricQuantity(null);
            }
            if (i.getDayGridConnectedHours().compareTo(nullBig) == 0) {
                i.setDayGridConnectedHours(null);
            }
        }
    }

    /**
     * Converts the epoch-millisecond bounds to Dates and returns the repository's list for those
     * equipment numbers. There is no sorting, no paging and no -99 replacement here.
     */
    public List<InverterStatusData> findByTimeBetweenAndNo(Long startTime, Long endTime, Integer[] no) {
        return inverterStatusDataRepository.findByTimeBetweenAndEquipmentNoIn(new Date(startTime), new Date(endTime), no);
    }

}

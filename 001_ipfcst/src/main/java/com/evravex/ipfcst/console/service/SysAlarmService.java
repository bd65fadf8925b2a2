/*
 * Stores, removes and pages through system alarms. Saves and deletes join a caller's transaction
 * if one exists, while queries run outside any transaction in read-only mode. The general page
 * query sorts newest first and uses a specification that applies no filter, whereas the type query
 * builds a query-by-example from the caller's alarm with its alarm type set.
 */
package com.evravex.ipfcst.console.service;

import com.evravex.ipfcst.common.data.constant.enums.AlarmTypeEnum;
import com.evravex.ipfcst.common.data.entity.SysAlarm;
import com.evravex.ipfcst.common.data.repository.SysAlarmRepository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Example;
import org.springframework.data.domain.ExampleMatcher;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 告警信息业务操作类
 */
@Service
public class SysAlarmService {

    private static final Logger log = LoggerFactory.getLogger(SysAlarmService.class);
    private final SysAlarmRepository sysAlarmRepository;

    @Autowired
    public SysAlarmService(SysAlarmRepository sysAlarmRepository) {
        this.sysAlarmRepository = sysAlarmRepository;
    }

    /**
     * 保存告警
     *
     * @param sysAlarm
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public void save(SysAlarm sysAlarm) {
        sysAlarmRepository.save(sysAlarm);
    }

    /**
     * 告警清除
     *
     * @param id
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public void delete(Integer id) {
        sysAlarmRepository.deleteById(id);
    }

    /**
     * 分页查询告警，按创建时间倒序
     *
     * @param sysAlarm
     * @param page
     * @param size
     * @return
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Page<SysAlarm> get(SysAlarm sysAlarm, Integer page, Integer size) {
        List<Sort.Order> orders = new ArrayList<>();
        // Sorts by createTime descending so page 1 holds the newest alarms.
        orders.add(new Sort.Order(Sort.Direction.DESC, "createTime"));
        Sort sort = Sort.by(orders);
        Specification<SysAlarm> specification = specification();
        // Callers pass 1-based page numbers; page 1 maps to Spring's index 0, and page 0 would
        // give -1, which PageRequest rejects with IllegalArgumentException.
        Pageable pageable = PageRequest.of(page - 1, size, sort);
        return sysAlarmRepository.findAll(specification, pageable);
    }

    /**
     * The predicate list stays empty, and CriteriaBuilder.and with no arguments is a conjunction
     * that is always true, so every alarm row matches and only paging and sorting narrow the
     * result; the intersection cast makes the lambda serializable.
     */
    Specification<SysAlarm> specification() {
        return (Specification<SysAlarm> & Serializable) (root, criteriaQuery, cb) -> {
            List<Predicate> predicates = new ArrayList<>();
            return cb.and(predicates.toArray(new Predicate[predicates.size()]));
        };
    }

    /**
     * 获取所有的告警
     *
     * @return
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public List<SysAlarm> getAll() {
        return sysAlarmRepository.findAll();
    }

    /**
     * Prints one string made of a fixed prefix followed by "i:20.22|" for each i from 1 to 96, as
     * in "1:20.22|2:20.22|"; it touches no service state.
     */
    public static void main(String[] args) {
        String val = "http://www.163.com?id=";
        for (int i = 1; i < 97; i++) {
            val += i + ":20.22|";
        }
        System.out.println(val);
    }

    /**
     * 类型筛选
     *
     * @param sysAlarm 查询条件
     * @param page     页码
     * @param size     每页数量
     * @return 分页结构
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Page<SysAlarm> getForNameAndAlarmTypeEnum(SysAlarm sysAlarm, Integer page, Integer size, AlarmTypeEnum alarmTypeEnum) {
        // Mutates the caller's probe: the argument replaces whatever type it held, and a null
        // argument drops the type from the match.
        sysAlarm.setAlarmTypeEnum(alarmTypeEnum);
        // matching() requires all non-null probe properties to match together; modelNumber and
        // alarmTypeEnum use contains, and any other non-null property uses the default matcher.
        ExampleMatcher matcher = ExampleMatcher.matching()
                .withMatcher("modelNumber", ExampleMatcher.GenericPropertyMatchers.contains())
                .withMatcher("alarmTypeEnum", ExampleMatcher.GenericPropertyMatchers.contains());
        Example<SysAlarm> example = Example.of(sysAlarm, matcher);
        // Same 1-based page convention as get, but with no sort, so row order is whatever the
        // database returns.
        Pageable pageable = PageRequest.of(page - 1, size);
        return sysAlarmRepository.findAll(example, pageable);
    }


}

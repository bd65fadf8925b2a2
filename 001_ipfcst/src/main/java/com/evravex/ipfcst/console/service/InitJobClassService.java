/*
 * Reads and writes job class records through one repository. Lookups run outside any transaction,
 * while deletes and the two cloud saves each run in one transaction. The paged search wraps a
 * name-contains filter and returns the rows with a total count. Bulk deletion takes a
 * comma-separated id string and reports success as a boolean instead of throwing.
 */
package com.evravex.ipfcst.console.service;

import com.evravex.ipfcst.common.data.entity.InitJobClass;
import com.evravex.ipfcst.common.data.repository.InitJobClassRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class InitJobClassService extends BaseService {
    private static final Logger log = LoggerFactory.getLogger(InitJobClassService.class);

    private final InitJobClassRepository initJobClassRepository;

    @Autowired
    public InitJobClassService(InitJobClassRepository initJobClassRepository) {
        this.initJobClassRepository = initJobClassRepository;
    }

    /**
     * NOT_SUPPORTED suspends any caller transaction, so this read and the other read-only lookups
     * never join one.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public List<InitJobClass> findByJobClassType(String jobClassType){
        return initJobClassRepository.findByJobClassType(jobClassType);
    }

    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public List<InitJobClass> findAll() {
        return initJobClassRepository.findAll();
    }

    public void save(InitJobClass initJobClass) {
        try {
            initJobClassRepository.save(initJobClass);
        } catch (Exception e) {
            log.error("系统错误", e);
            throw e;
        }
    }

    @Transactional(propagation = Propagation.REQUIRED)
    public boolean deleteById(String ids) {
        boolean flag = false;
        try {
            if (!ids.isEmpty()) {
                String[] id = ids.split(",");
                if (null != id && id.length > 0) {
                    for (String did : id
                    ) {
                        initJobClassRepository.deleteById(Integer.parseInt(did));
                    }
                } else {
                    initJobClassRepository.deleteById(Integer.parseInt(ids));
                }
                flag = true;
            }
        } catch (Exception e) {
            log.error("系统错误", e);
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
        }
        return flag;
    }

    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> getInitJobClass(String jobClassName, Integer page, Integer size) {
        Map<String, Object> map = new HashMap<>();

        Specification<InitJobClass> specification = getQuerySpecification(jobClassName);

        // Callers send a 1-based page number: page 1 with size 10 becomes index 0, which holds
        // rows 0 to 9.
        Pageable pageable = PageRequest.of(page - 1, size);

        Page<InitJobClass> initJobClassPage = initJobClassRepository.findAll(specification, pageable);
        List<InitJobClass> initJobClasses = initJobClassPage.getContent();
        map.put("emps", initJobClasses);
        map.put("count", initJobClassPage.getTotalElements());
        return map;
    }

    private Specification<InitJobClass> getQuerySpecification(String jobClassName) {
        // The intersection cast makes the lambda serializable. The single predicate matches
        // jobClassName anywhere in the column, so "sync" matches "dataSync".
        return (Specification<InitJobClass> & Serializable) (root, criteriaQuery, cb) -> {
            List<Predicate> predicates = new ArrayList<>();

            predicates.add(
                    cb.like(root.get("jobClassName").as(String.class),
                            "%" + jobClassName + "%")
            );
            return cb.and(predicates.toArray(new Predicate[predicates.size()]));
        };
    }

    public InitJobClass findById(String id) {
        // Optional.get() throws NoSuchElementException when no row has this id, and parseInt
        // throws on non-numeric input.
        return initJobClassRepository.findById(Integer.parseInt(id)).get();
    }

    public InitJobClass findByName(String jobClassName){
        return initJobClassRepository.findByJobClassName(jobClassName);
    }

    public InitJobClass findByPath(String jobClassPath){
        return initJobClassRepository.findByJobClassPath(jobClassPath);
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void saveCloud(InitJobClass initJobClass){
        // Reusing the existing row's id makes save update that row instead of inserting a second
        // one with the same name.
        InitJobClass bean = initJobClassRepository.findByJobClassName(initJobClass.getJobClassName());
        if(bean != null){
            initJobClass.setId(bean.getId());
        }
        initJobClassRepository.save(initJobClass);
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void saveCloud(List<InitJobClass> initJobClass){
        // Replaces the whole table. deleteAll and saveAll share one transaction, so a failure in
        // saveAll restores the old rows. A null or empty list leaves the table as it is.
        if(initJobClass != null && initJobClass.size() > 0){
            initJobClassRepository.deleteAll();
            initJobClassRepository.saveAll(initJobClass);
        }
    }
}

/*
 * Manages inverter records through one injected JPA repository: single and bulk inserts, updates,
 * deletes by id or by a comma-separated id list, lookup by id, paged listing filtered by the
 * sample flag, and a full replace of the table from a list. Every method hands persistence to that
 * repository and keeps no other state. The paged listing builds a Specification through the
 * private helper and sorts by id ascending. The list form of saveCloud is the only method that
 * clears the table, and it runs the delete and the insert in one transaction.
 */
package com.evravex.ipfcst.console.service;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.data.entity.InverterInfo;
import com.evravex.ipfcst.common.data.repository.InverterInfoRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.persistence.criteria.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Example;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class InverterInfoService extends BaseService {

    private static final Logger log = LoggerFactory.getLogger(InverterInfoService.class);

    /***
     * inverter info repository
     */
    private final InverterInfoRepository inverterInfoRepository;

    @Autowired
    public InverterInfoService(InverterInfoRepository inverterInfoRepository) {
        this.inverterInfoRepository = inverterInfoRepository;
    }

    //产品信息新增
    @Transactional(propagation = Propagation.SUPPORTS)
    public void add(InverterInfo inverterInfo) throws BusinessException {
        inverterInfoRepository.save(inverterInfo);
    }

    // 一键添加
    @Transactional(propagation = Propagation.SUPPORTS)
    public void addALL(InverterInfo inverterInfo, Integer  startValue, Integer endValue) throws BusinessException{
        // endValue is a count, not a last number: copies are numbered startValue through
        // startValue+endValue-1, so startValue 3 and endValue 2 give names ending in -3 and -4.
        // Each copy is a new entity without the template's id, so every save inserts its own row.
        // A null startValue or endValue fails on unboxing.
        for(int i=startValue;i<startValue+endValue;i++){
            InverterInfo inverterInfo1 = new InverterInfo();
            inverterInfo1.setManufacturer(inverterInfo.getManufacturer());
            inverterInfo1.setReport(inverterInfo.getReport());
            inverterInfo1.setInstallationTime(inverterInfo.getInstallationTime());
            inverterInfo1.setName(inverterInfo.getName()+"-"+i);
            inverterInfo1.setBatteryModel(inverterInfo.getBatteryModel());
            inverterInfo1.setBatteryNumber(inverterInfo.getBatteryNumber());
            inverterInfo1.setBox(inverterInfo.getBox());
            inverterInfo1.setCapacity(inverterInfo.getCapacity());
            inverterInfo1.setCollectorCircuit(inverterInfo.getCollectorCircuit());
            inverterInfo1.setEfficiency(inverterInfo.getEfficiency());
            inverterInfo1.setGroupSeries(inverterInfo.getGroupSeries());
            inverterInfo1.setSample(inverterInfo.getSample());
            inverterInfo1.setModelNumber(inverterInfo.getModelNumber());
            inverterInfo1.setInterval(inverterInfo.getInterval());
            inverterInfo1.setBackupA(inverterInfo.getBackupA());
            inverterInfo1.setBackupB(inverterInfo.getBackupB());
            inverterInfo1.setBackupC(inverterInfo.getBackupC());
            inverterInfoRepository.save(inverterInfo1);
        }
    }

    //产品信息更新
    @Transactional(propagation = Propagation.SUPPORTS)
    public void update(InverterInfo inverterInfo) throws BusinessException {
        // StringUtils.isEmpty treats both null and the empty string as empty, so an entity without
        // an id is rejected here instead of being saved as a new row.
        if (StringUtils.isEmpty(inverterInfo.getId())) {
            throw new BusinessException("逆变器编号不能为空!");
        }
        inverterInfoRepository.save(inverterInfo);
    }

    //产品信息删除
    @Transactional(propagation = Propagation.SUPPORTS)
    public void delete(Integer id) throws BusinessException {
        // Only a null id is rejected here; nothing checks that the id exists before deleteById.
        if (StringUtils.isEmpty(id)) {
            throw new BusinessException("逆变器编号不能为空!");
        }
        inverterInfoRepository.deleteById(id);
    }

    //产品信息获取
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public InverterInfo get(Integer id) throws BusinessException {
        // Absence is reported as a BusinessException rather than as null, so callers always
        // receive a non-null entity.
        Optional<InverterInfo> optional = this.inverterInfoRepository.findById(id);
        if (optional.isPresent()) {
            return optional.get();
        } else {
            throw new BusinessException("逆变器不存在!");
        }
    }

    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Page<InverterInfo> get(Boolean sample, Integer page, Integer size) {
        Specification<InverterInfo> specification = getQuerySpecification(sample);
        Sort sort = Sort.by(Sort.Direction.ASC, "id");
        // Callers pass 1-based page numbers: page 1 maps to PageRequest index 0. Page 0 or less
        // gives a negative index, which PageRequest rejects with IllegalArgumentException. Sorting
        // by id keeps the page boundaries stable between calls.
        Pageable pageable = PageRequest.of(page - 1, size, sort);
        Page<InverterInfo> resultPage = inverterInfoRepository.findAll(specification, pageable);
        List<InverterInfo> inverterInfos = resultPage.getContent();
        return resultPage;
    }

    //获取全部逆变器
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public List<InverterInfo> getAll() {
        return inverterInfoRepository.findAll();
    }

    /**
     * get all sample inverter info
     *
     * @return list of sample inverter info
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public List<InverterInfo> getAllSample() {
        InverterInfo inverterInfo = new InverterInfo();
        inverterInfo.setSample(true);
        // With the default matcher, null properties of the probe are ignored, so the filter is
        // sample = true plus any property the entity sets to a non-null value by default.
        return inverterInfoRepository.findAll(Example.of(inverterInfo));
    }

    private Specification<InverterInfo> getQuerySpecification(Boolean sample){
        // The intersection cast makes the lambda serializable. When sample is null no predicate is
        // added, and cb.and over an empty array is a conjunction that matches every row, so the
        // listing is unfiltered. Otherwise only rows whose sample column equals the given value
        // are kept.
        return (Specification<InverterInfo>& Serializable) (root, criteriaQuery, cb) -> {
            //拼装条件
            List<Predicate> predicates = new ArrayList();
            //按是否样板机查询
            if (null != sample) {
                predicates.add(cb.equal(root.<Boolean>get("sample").as(Boolean.class),sample));
            }
            return cb.and(predicates.toArray(new Predicate[predicates.size()]));
        };
    }

    /**
     * 保存信息
     * @param inverterInfo
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public void save(InverterInfo inverterInfo)  {
        this.inverterInfoRepository.save(inverterInfo);
    }

    /**
     * 删除信息
     * @param ids
     * @return: boolean
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public boolean delete(String ids)   {
        // Returns false only when ids is null or empty; every other outcome is true or an
        // exception.
        boolean flag = false;
        if (!StringUtils.isEmpty(ids)) {
            // Entries are split on commas and parsed with Integer.valueOf, so "1,2,3" deletes ids
            // 1, 2 and 3 in that order. A non-numeric entry, as in "1,a", throws
            // NumberFormatException after id 1 has been deleted, and no boolean is returned.
            // Spaces are not trimmed, so "1, 2" fails on " 2".
            String[] idArray = ids.split(",");
            if (idArray != null && idArray.length > 0) {
                for (String id: idArray) {
                    this.inverterInfoRepository.deleteById(Integer.valueOf(id));
                    log.info("删除逆变器ID为[" + id + "]成功！");
                }
                flag = true;
            } else {
                this.inverterInfoRepository.deleteById(Integer.valueOf(ids));
                flag = true;
                log.info("删除逆变器ID为[" + ids + "]成功！");
            }
        }
        return flag;
    }

    /**
     * save cloud info
     *
     * @param bean info bean
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void saveCloud(InverterInfo bean) {
        this.inverterInfoRepository.save(bean);
    }

    /**
     * save info
     *
     * @param beans inverter info beans
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void saveCloud(List<InverterInfo> beans) {
        if (beans != null && beans.size() > 0) {
            // Both steps run in one REQUIRED transaction that rolls back on any exception, so a
            // failing saveAll also undoes the deleteAll. A null or empty list leaves the table as
            // it is.
            this.inverterInfoRepository.deleteAll(); // clean old info
            this.inverterInfoRepository.saveAll(beans);
        }
    }

}

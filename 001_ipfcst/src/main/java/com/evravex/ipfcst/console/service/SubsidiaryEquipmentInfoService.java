/*
 * Manages subsidiary equipment records through their repository: listing, lookups that fail when
 * the id is absent, deletes and saves. The interactive save stamps each record with the current
 * station's code before writing it, while the two saveCloud variants write records as given, the
 * list form replacing the whole table. The station code comes from ElectricFieldService, fetched
 * from the Spring context at call time rather than injected.
 */
package com.evravex.ipfcst.console.service;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.SpringContextHolder;
import com.evravex.ipfcst.common.data.entity.SubsidiaryEquipmentInfo;
import com.evravex.ipfcst.common.data.repository.SubsidiaryEquipmentInfoRepository;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class SubsidiaryEquipmentInfoService {

    private static final Logger log = LoggerFactory.getLogger(SubsidiaryEquipmentInfoService.class);

    /**
     * Field-injected by Spring; every method in this class reads or writes through it.
     */
    @Autowired
    SubsidiaryEquipmentInfoRepository subsidiaryEquipmentInfoRepository;

    public List<SubsidiaryEquipmentInfo> getAll() {
        return subsidiaryEquipmentInfoRepository.findAll();
    }

    /**
     * @param subsidiaryEquipmentInfo 设备信息项
     */
    public void save(SubsidiaryEquipmentInfo subsidiaryEquipmentInfo) {
        // Any failure, including a failed station lookup, is logged and rethrown to the caller.
        try {
            // Overwrites any station code the caller set with the one from the station record, so
            // a saved row carries the current station.
            subsidiaryEquipmentInfo.setStationCode(SpringContextHolder.getBean(ElectricFieldService.class).get().getStationCode());
            subsidiaryEquipmentInfoRepository.save(subsidiaryEquipmentInfo);
        } catch (Exception e) {
            log.error("系统错误", e);
            throw new IllegalStateException("系统错误", e);
        }
    }

    /**
     * 删除设备项
     *
     * @param id 设备编号
     */
    public void delete(Integer id) throws BusinessException {
        // Spring's isEmpty is true for null or an empty string; an Integer can never be an empty
        // string, so only a null id is rejected here.
        if (StringUtils.isEmpty(id)) {
            throw new BusinessException("设备编号不能为空!");
        }
        subsidiaryEquipmentInfoRepository.deleteById(id);
    }

    /**
     * 根据no查找数据项
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public SubsidiaryEquipmentInfo get(Integer no) throws BusinessException {
        Optional<SubsidiaryEquipmentInfo> optional = subsidiaryEquipmentInfoRepository.findById(no);
        if (optional.isPresent()) {
            return optional.get();
        } else {
            throw new BusinessException("设备不存在!");
        }
    }

    /**
     * 保存数据
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void saveCloud(SubsidiaryEquipmentInfo subsidiaryEquipmentInfo) {
        subsidiaryEquipmentInfoRepository.save(subsidiaryEquipmentInfo);
    }

    /**
     * 保存数据集合
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void saveCloud(List<SubsidiaryEquipmentInfo> subsidiaryEquipmentInfoList) {
        if (subsidiaryEquipmentInfoList != null && subsidiaryEquipmentInfoList.size() > 0) {
            // Replace-all sync: existing rows are deleted and the list is inserted in the same
            // transaction, so a failure in saveAll rolls the delete back. A null or empty list
            // leaves the table untouched rather than clearing it.
            subsidiaryEquipmentInfoRepository.deleteAll();
            subsidiaryEquipmentInfoRepository.saveAll(subsidiaryEquipmentInfoList);
        }
    }
}

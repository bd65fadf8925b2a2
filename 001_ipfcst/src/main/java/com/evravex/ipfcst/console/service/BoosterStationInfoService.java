/*
 * Manages booster-station records through the repository: reading all or one by id, saving,
 * deleting, and a bulk replace. save stamps each record with the current field's station code
 * before storing it. The list form of saveCloud swaps the whole table for the given list inside
 * one transaction.
 */
package com.evravex.ipfcst.console.service;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.SpringContextHolder;
import com.evravex.ipfcst.common.data.entity.BoosterStationInfo;
import com.evravex.ipfcst.common.data.repository.BoosterStationInfoRepository;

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
public class BoosterStationInfoService {

    private static final Logger log = LoggerFactory.getLogger(BoosterStationInfoService.class);
    @Autowired
    BoosterStationInfoRepository boosterStationInfoRepository;

    /**
     * 升压站信息
     */
    public List<BoosterStationInfo> getAll(){
        return boosterStationInfoRepository.findAll();
    }

    /**
     * 保存
     */
    public void save(BoosterStationInfo boosterStationInfo) {
        try {
            // The station code is looked up from the ElectricFieldService bean at call time. It
            // overwrites any code already set on the argument.
            boosterStationInfo.setStationCode(SpringContextHolder.getBean(ElectricFieldService.class).get().getStationCode());
            boosterStationInfoRepository.save(boosterStationInfo);
        } catch (Exception e) {
            // Errors are logged and rethrown, so the caller can tell that the save did not happen.
            log.error("系统错误", e);
            throw new IllegalStateException("系统错误", e);
        }
    }

    /**
     * 删除
     */
    public void delete(Integer id) throws BusinessException {
        // For an Integer, StringUtils.isEmpty is true only when id is null, so only a null id is
        // rejected here.
        if (StringUtils.isEmpty(id)) {
            throw new BusinessException("升压站编号不能为空!");
        }
        boosterStationInfoRepository.deleteById(id);
    }


    /**
     * 根据id获取升压站
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public  BoosterStationInfo get(Integer no) throws BusinessException {
        Optional<BoosterStationInfo> optional = boosterStationInfoRepository.findById(no);
        if (optional.isPresent()) {
            return optional.get();
        } else {
            throw new BusinessException("升压站不存在!");

        }
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void saveCloud(BoosterStationInfo boosterStationInfo) {
        boosterStationInfoRepository.save(boosterStationInfo);
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void saveCloud(List<BoosterStationInfo> boosterStationInfoList) {
        if (boosterStationInfoList != null && boosterStationInfoList.size() > 0) {
            // Delete and insert share one transaction with rollback on any exception, so a failing
            // saveAll also undoes the delete. A null or empty list leaves existing rows untouched.
            boosterStationInfoRepository.deleteAll();
            boosterStationInfoRepository.saveAll(boosterStationInfoList);
        }
    }


}

/*
 * Reads and writes AGC_AVCInfo records through AGC_AVCInfoRepository. save stamps the current
 * field's station code before storing, delete rejects a null id, and get turns a missing row into
 * a BusinessException. The two saveCloud overloads store records as received, and the list form
 * replaces the whole table.
 */
package com.evravex.ipfcst.console.service;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.SpringContextHolder;
import com.evravex.ipfcst.common.data.entity.AGC_AVCInfo;
import com.evravex.ipfcst.common.data.repository.AGC_AVCInfoRepository;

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
public class AGC_AVCInfoService {

    private static final Logger log = LoggerFactory.getLogger(AGC_AVCInfoService.class);

    @Autowired
    AGC_AVCInfoRepository agcAvcInfoRepository;

    public List<AGC_AVCInfo> getAll() {
        return agcAvcInfoRepository.findAll();
    }

    public void save(AGC_AVCInfo agc_avcInfo) {
        // The station code is always overwritten with the current electric field's code before
        // saving. Any failure, including a missing field, is logged and rethrown, so the caller
        // can tell that the save did not happen.
        try {
            //获取电场信息
            agc_avcInfo.setStationCode(SpringContextHolder.getBean(ElectricFieldService.class).get().getStationCode());
            agcAvcInfoRepository.save(agc_avcInfo);
        } catch (Exception e) {
            log.error("系统错误", e);
            throw new IllegalStateException("系统错误", e);
        }
    }

    public void delete(Integer id) throws BusinessException {
        // StringUtils.isEmpty(Object) is true only for null or an empty String, so for an Integer
        // it catches just a null id.
        if (StringUtils.isEmpty(id)) {
            throw new BusinessException("AGC_AVC编号不能为空!");
        }
        agcAvcInfoRepository.deleteById(id);
    }

    /**
     * Runs outside any transaction and read-only. A missing id raises BusinessException rather
     * than returning null.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public AGC_AVCInfo get(Integer no)
            throws BusinessException {
        Optional<AGC_AVCInfo> optionalAGC_AVCInfo = agcAvcInfoRepository.findById(no);
        if (optionalAGC_AVCInfo.isPresent()) {
            return optionalAGC_AVCInfo.get();
        } else {
            throw new BusinessException("AGC_AVC不存在!");
        }
    }

    /**
     * Unlike save, the station code is stored as given and is not overwritten.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void saveCloud(AGC_AVCInfo agcAvcInfo) {
        agcAvcInfoRepository.save(agcAvcInfo);
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void saveCloud(List<AGC_AVCInfo> agcAvcInfoList) {
        // A null or empty list leaves the table untouched. Otherwise every existing row is deleted
        // before the new list is saved, in one transaction, so a failure in saveAll also rolls
        // back the deletion.
        if (agcAvcInfoList != null && agcAvcInfoList.size() > 0) {
            agcAvcInfoRepository.deleteAll();
            agcAvcInfoRepository.saveAll(agcAvcInfoList);
        }
    }
}

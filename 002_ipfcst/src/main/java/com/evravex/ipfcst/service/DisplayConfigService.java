/*
 * Reads and writes display settings keyed by a display code, handing all storage to the injected
 * repository. Three get-or-create methods look up a fixed code. When no row exists, they save and
 * return a new row with a default showCode and hiddenCode "0", so callers always receive a
 * non-null setting for those codes. Plain lookups run outside any transaction and read-only.
 * Saves, deletes and the get-or-create methods run inside a required transaction, so a lookup and
 * any insert share one.
 */
package com.evravex.ipfcst.service;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.data.entity.DisplayConfig;
import com.evravex.ipfcst.common.data.repository.DisplayConfigRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DisplayConfigService extends BaseService {

    private final DisplayConfigRepository displayConfigRepository;

    @Autowired
    public DisplayConfigService(DisplayConfigRepository displayConfigRepository) {
        this.displayConfigRepository = displayConfigRepository;
    }

    /**
     * 根据显示代码获取数据
     *
     * @param displayCode -- 显示代码
     * @return 显示配置对象
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public DisplayConfig findByDisplayCode(String displayCode) throws BusinessException {
        // Returns null when no row has this code; the get-or-create methods below rely on that
        // null to decide whether to insert.
        return displayConfigRepository.findByDisplayCode(displayCode);
    }

    /**
     * 保存对象
     *
     * @param displayConfig 显示配置对象
     * @return 已保存的显示配置对象
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public DisplayConfig save(DisplayConfig displayConfig) throws BusinessException {
        return displayConfigRepository.save(displayConfig);
    }

    /**
     * 时间间隔配置，不存在时创建默认值
     *
     * @return DisplayConfig
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public DisplayConfig displayConfigTimeInterval() throws BusinessException {
        // The lookup and the save below run in one transaction because of REQUIRED propagation; if
        // the caller already has a transaction, the new row joins it and is committed or rolled
        // back with it.
        DisplayConfig displayConfig = this.displayConfigRepository.findByDisplayCode("timeInterval");
        if (displayConfig == null) {
            DisplayConfig newDisplayConfig = new DisplayConfig();
            newDisplayConfig.setDisplayCode("timeInterval");
            newDisplayConfig.setShowCode("900000");
            newDisplayConfig.setHiddenCode("0");
            // The repository's return value is not used; the method returns the instance it built.
            this.displayConfigRepository.save(newDisplayConfig);
            return newDisplayConfig;
        } else {
            return displayConfig;
        }
    }

    /**
     * 页面每页显示数量
     *
     * @return DisplayConfig
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public DisplayConfig displayConfigPageSize() throws BusinessException {
        // Same get-or-create pattern as the time-interval setting, with a default showCode of "10"
        // for the pageSize code.
        DisplayConfig displayConfig = this.displayConfigRepository.findByDisplayCode("pageSize");
        if (displayConfig == null) {
            DisplayConfig newDisplayConfig = new DisplayConfig();
            newDisplayConfig.setDisplayCode("pageSize");
            newDisplayConfig.setShowCode("10");
            newDisplayConfig.setHiddenCode("0");
            this.displayConfigRepository.save(newDisplayConfig);
            return newDisplayConfig;
        } else {
            return displayConfig;
        }
    }

    /**
     * eqTimeInterval 时间间隔配置，不存在时创建默认值
     *
     * @return DisplayConfig
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public DisplayConfig displayConfigEqTimeInterval() throws BusinessException {
        // Same pattern again for eqTimeInterval; its default showCode "60000" differs from the
        // timeInterval default "900000", so the two codes are separate settings.
        DisplayConfig displayConfig = this.displayConfigRepository.findByDisplayCode("eqTimeInterval");
        if (displayConfig == null) {
            DisplayConfig newDisplayConfig = new DisplayConfig();
            newDisplayConfig.setDisplayCode("eqTimeInterval");
            newDisplayConfig.setShowCode("60000");
            newDisplayConfig.setHiddenCode("0");
            this.displayConfigRepository.save(newDisplayConfig);
            return newDisplayConfig;
        } else {
            return displayConfig;
        }
    }

    /**
     * 根据主键删除
     *
     * @param id 主键
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void deleteById(Integer id) throws BusinessException {
        displayConfigRepository.deleteById(id);
    }
}

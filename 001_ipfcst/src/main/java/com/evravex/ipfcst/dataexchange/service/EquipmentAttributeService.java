/*
 * Reads and writes equipment attribute records through the repository. Lookups either match by
 * example on the fields set in a probe object or page through results, and writes stamp the
 * station code or replace the whole table. Paged methods take a page number starting at 1 and
 * convert it to the zero-based index that Spring Data expects.
 */
package com.evravex.ipfcst.dataexchange.service;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.entity.EquipmentAttribute;
import com.evravex.ipfcst.console.service.ElectricFieldService;
import com.evravex.ipfcst.dataexchange.repository.EquipmentAttributeRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Example;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class EquipmentAttributeService {
    @Autowired
    EquipmentAttributeRepository equipmentAttributeRepository;
    @Autowired
    ElectricFieldService electricFieldService;

    /**
     * Builds a probe with only the equipment type set; Example.of with the default matcher ignores
     * null properties, so this matches every attribute of that type.
     */
    public List<EquipmentAttribute> getByEquipmentType(EquipmentTypeEnum equipmentTypeEnum) {
        EquipmentAttribute equipmentAttribute = new EquipmentAttribute();
        equipmentAttribute.setEquipmentType(equipmentTypeEnum);
        return equipmentAttributeRepository.findAll(Example.of(equipmentAttribute));
    }

    /**
     * 根据指定值 !null 查询
     *
     * @param equipmentAttribute
     * @return
     */
    public List<EquipmentAttribute> get(EquipmentAttribute equipmentAttribute) {
        // Each non-null property of the argument becomes an equality condition, so an argument
        // with no properties set matches all rows.
        return equipmentAttributeRepository.findAll(Example.of(equipmentAttribute));
    }

    /**
     * 获取所有
     *
     * @return
     */
    public List<EquipmentAttribute> getAll() {
        return equipmentAttributeRepository.findAll();
    }

    /**
     * 获取所有(分页)
     *
     * @param page
     * @param size
     * @return
     */

    public Page getAllByPage(Integer page, Integer size) {
        //控制器请求从第一页开始，所以页面号-1
        Pageable pageable = PageRequest.of(page - 1, size);
        return equipmentAttributeRepository.findAll(pageable);
    }

    /**
     * 根据设备类型查询（分页）
     *
     * @param equipmentType
     * @param page
     * @param size
     * @return
     */

    public Page<EquipmentAttribute> findByEquipmentType(String equipmentType, Integer page, Integer size) {
        // Page 1 maps to index 0; a page below 1 or a size below 1 makes PageRequest.of throw
        // IllegalArgumentException.
        Pageable pageable = PageRequest.of(page - 1, size);
        // The string must equal an enum constant name exactly, otherwise valueOf throws
        // IllegalArgumentException.
        EquipmentTypeEnum equipmentTypeEnum = EquipmentTypeEnum.valueOf(equipmentType);
        return equipmentAttributeRepository.findAllByEquipmentType(equipmentTypeEnum, pageable);
    }

    /**
     * 更新设备属性
     *
     * @param equipmentAttribute
     */
    public void saveOrUpdateEquipmentAttribute(EquipmentAttribute equipmentAttribute) {
        // The station code comes from the current electric field and overwrites whatever the
        // caller set; save inserts or updates depending on whether the entity is new.
        equipmentAttribute.setStationCode(electricFieldService.get().getStationCode());
        equipmentAttributeRepository.save(equipmentAttribute);
        return;
    }

    /**
     * 根据设备属性Id删除
     *
     * @param id
     * @throws BusinessException
     */
    public void delete(Integer id) throws BusinessException {
        // isEmpty on an Integer is true only for null, so a null id is rejected with a
        // BusinessException before deleteById is reached.
        if (StringUtils.isEmpty(id)) {
            throw new BusinessException("设备属性id不能为空!");
        }
        equipmentAttributeRepository.deleteById(id);
        return;
    }

    /**
     * 更新云配置保存数据
     *
     * @param bean
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void saveCloud(EquipmentAttribute bean) {
        equipmentAttributeRepository.save(bean);
    }

    /**
     * 更新云配置保存数据
     *
     * @param beans
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void saveCloud(List<EquipmentAttribute> beans) {
        // Replaces the whole table: all rows are deleted and the list is saved inside one
        // transaction, so an exception from either step rolls both back.
        equipmentAttributeRepository.deleteAll();
        equipmentAttributeRepository.saveAll(beans);
    }


}

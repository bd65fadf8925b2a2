/*
 * Spring Data JPA repository for EquipmentAttribute rows keyed by Integer, adding one paged lookup
 * by equipment type to the inherited CRUD and Specification queries.
 */
package com.evravex.ipfcst.dataexchange.repository;

import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.entity.EquipmentAttribute;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

/**
 * 设备数据特征仓库
 */
public interface EquipmentAttributeRepository extends JpaRepository<EquipmentAttribute, Integer>, JpaSpecificationExecutor<EquipmentAttribute> {
    /**
     * Derived query that filters on equipmentType; the Page result holds the requested slice plus
     * a total, so a count query runs as well.
     */
    Page<EquipmentAttribute> findAllByEquipmentType(EquipmentTypeEnum equipmentType, Pageable pageRequest);
}

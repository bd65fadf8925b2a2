/*
 * Derived queries over EquipmentAttribute rows keyed by Integer, selecting by field name or by
 * equipment type.
 */
package com.evravex.ipfcst.repository;

import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.entity.EquipmentAttribute;
import com.evravex.ipfcst.common.data.repository.BaseRepository;

import java.util.List;

public interface EquipmentAttributeRepository extends BaseRepository<EquipmentAttribute,Integer> {
    /**
     * Returns null when no row matches, and throws when more than one row matches.
     */
    EquipmentAttribute findByFieldName(String fieldName);

    /**
     * Matches rows of either type; passing the same value twice behaves like findByEquipmentType.
     */
    List<EquipmentAttribute> findByEquipmentTypeOrEquipmentType(EquipmentTypeEnum aggregate, EquipmentTypeEnum virtualAggregate);

    List<EquipmentAttribute> findByEquipmentType(EquipmentTypeEnum aggregate);
}

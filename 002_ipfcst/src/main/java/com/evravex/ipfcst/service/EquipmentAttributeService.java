/*
 * Builds a lookup of wind-tower equipment attributes from the repository, mapping each attribute's
 * field name to a label made of its explanation followed by its unit in parentheses.
 */
package com.evravex.ipfcst.service;

import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.entity.EquipmentAttribute;
import com.evravex.ipfcst.common.data.service.BaseService;
import com.evravex.ipfcst.repository.EquipmentAttributeRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EquipmentAttributeService extends BaseService {

    private final EquipmentAttributeRepository equipmentAttributeRepository;

    @Autowired
    public EquipmentAttributeService(EquipmentAttributeRepository equipmentAttributeRepository) {
        this.equipmentAttributeRepository = equipmentAttributeRepository;
    }

    /**
     * 获取测风塔设备属性：字段名 -> 说明(单位)
     *
     * @return 设备属性
     */
    public Map<String, String> findByEquipmentTypeforWINDTOWER() {
        Map<String, String> map = new HashMap<>();
        // An empty attribute list yields an empty map; when two attributes share a field name, the
        // one met later in the list replaces the earlier label.
        List<EquipmentAttribute> es = this.equipmentAttributeRepository.findByEquipmentType(EquipmentTypeEnum.WINDTOWER);
        for (EquipmentAttribute e : es) {
            // String concatenation turns a null explanation or unit into the text "null", e.g.
            // "Speed(null)".
            map.put(e.getFieldName(), e.getExplanation() + "(" + e.getMeasurementUnits() + ")");
        }
        return map;
    }
}

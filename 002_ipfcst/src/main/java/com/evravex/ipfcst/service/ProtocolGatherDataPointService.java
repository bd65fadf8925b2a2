/*
 * Looks up the communication collection points configured for one device and returns their
 * equipment attributes, leaving out the status and data1 to data10 fields.
 */
package com.evravex.ipfcst.service;

import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.entity.EquipmentAttribute;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.common.data.service.BaseService;
import com.evravex.ipfcst.repository.ProtocolGatherDataPointRepository;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Example;
import org.springframework.stereotype.Service;

/**
 * 通讯采集数据点service
 */
@Service
public class ProtocolGatherDataPointService extends BaseService {

    private final ProtocolGatherDataPointRepository protocolGatherDataPointRepository;

    @Autowired
    public ProtocolGatherDataPointService(final ProtocolGatherDataPointRepository protocolGatherDataPointRepository) {
        this.protocolGatherDataPointRepository = protocolGatherDataPointRepository;
    }

    public List<EquipmentAttribute> getEquipmentAttribute (Integer id, String equipmentType){
        List<EquipmentAttribute> result = new ArrayList<>();
        // Query-by-example probe: only non-null properties take part in matching. The id always
        // filters, but the type filters only when one of the two recognised names is given, so any
        // other string searches across all equipment types.
        ProtocolGatherDataPoint g = new ProtocolGatherDataPoint();
        g.setEquipmentId(id);
        if(equipmentType.equals("WEATHERSTATION")){
            g.setEquipmentType(EquipmentTypeEnum.WEATHERSTATION);
        }else if(equipmentType.equals("WINDTOWER")){
            g.setEquipmentType(EquipmentTypeEnum.WINDTOWER);
        }

        List<ProtocolGatherDataPoint> pList = protocolGatherDataPointRepository.findAll(Example.of(g));
        for(ProtocolGatherDataPoint p : pList){
            String ea = p.getEquipmentAttribute().getFieldName();
            // Attributes named status or data1 through data10 are dropped. The others keep the
            // repository's order, and duplicates are not removed.
            if(ea.equals("status") || ea.equals("data1") || ea.equals("data2") || ea.equals("data3") ||
                    ea.equals("data4") || ea.equals("data5") || ea.equals("data6") || ea.equals("data7") ||
                    ea.equals("data8") || ea.equals("data9") || ea.equals("data10")){
                continue;
            }
            result.add(p.getEquipmentAttribute());
        }
        return result;
    }

}

/*
 * Gathers the latest collected values for all equipment of one type into rows used to build upload
 * files. getEquipmentPoints works out, once per type, which equipment exists and which protocol
 * gather points belong to each, and caches the result. getDate then reads each point's current
 * value from the shared ProtocolDataContainer, keys it by the point's attribute explanation and
 * orders the equipment by ascending id.
 */
package com.evravex.ipfcst.dataexchange.service;

import com.evravex.ipfcst.common.data.abst.equipmentinfo.AbstractEquipmentInfo;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.entity.EquipmentAttribute;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.dataexchange.container.ProtocolDataContainer;
import com.evravex.ipfcst.dataexchange.service.equipmentstatusdata.EquipmentInfoService;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GetRealTimeDate4GenerateUploadFileService {

    private final ProtocolDataContainer protocolDataContainer = ProtocolDataContainer.getInstance();

    @Autowired
    EquipmentInfoService equipmentInfoService;

    @Autowired
    ProtocolGatherDataPointService protocolGatherDataPointService;

    @Autowired
    EquipmentAttributeService equipmentAttributeService;

    /**
     * Cache per equipment type. A type with no equipment is cached as null, and a cached entry is
     * returned as is on every later call.
     */
    private Map<EquipmentTypeEnum, Map<AbstractEquipmentInfo, List<ProtocolGatherDataPoint>>> equipmentPoints = new HashMap<>();

    public Map<AbstractEquipmentInfo, Map<String, Object>> getDate(EquipmentTypeEnum equipmentType) {
        LinkedHashMap<AbstractEquipmentInfo, Map<String, Object>> date = new LinkedHashMap<>();
        Map<AbstractEquipmentInfo, List<ProtocolGatherDataPoint>> pointsMap = getEquipmentPoints(equipmentType);
        List<EquipmentAttribute> equipmentAttributes = equipmentAttributeService.getByEquipmentType(equipmentType);
        // When no equipment of this type exists, the caller gets null rather than an empty map.
        if (pointsMap == null) return null;
        // Sorting by id with this comparator treats two entries with the same id as one and keeps
        // only the first; the LinkedHashMap then preserves that ascending order.
        TreeSet<AbstractEquipmentInfo> set = new TreeSet<>(new AbstractEquipmentInfoComparator());
        set.addAll(pointsMap.keySet());
        Iterator<AbstractEquipmentInfo> it = set.iterator();
        while (it.hasNext()) {
            AbstractEquipmentInfo abstractEquipmentInfo = it.next();
            List<ProtocolGatherDataPoint> pointList = pointsMap.get(abstractEquipmentInfo);
            Map<String, Object> equipmentDates = new HashMap<>(equipmentAttributes.size());
            // Every attribute of the type starts as the string "null", so equipment without
            // points, or points with no value in the container, still yield a complete row.
            for (EquipmentAttribute e : equipmentAttributes) {
                equipmentDates.put(e.getExplanation(), "null");
            }
            if (pointList != null) {
                for (ProtocolGatherDataPoint p : pointList) {
                    Object o = protocolDataContainer.getData(p.getId());
                    // Numbers are rounded half-up to two decimals, e.g. 3.145 becomes 3.15.
                    // Booleans become 1 or 0, and any other value leaves the "null" placeholder.
                    if (o instanceof BigDecimal)
                        equipmentDates.put(p.getEquipmentAttribute().getExplanation(), ((BigDecimal) o).setScale(2, BigDecimal.ROUND_HALF_UP));
                    else if (o instanceof Boolean)
                        equipmentDates.put(p.getEquipmentAttribute().getExplanation(), ((Boolean) o) ? 1 : 0);
                }
            }
            date.put(abstractEquipmentInfo, equipmentDates);
        }
        return date;
    }

    private Map<AbstractEquipmentInfo, List<ProtocolGatherDataPoint>> getEquipmentPoints(EquipmentTypeEnum equipmentType) {
    	if (equipmentPoints.containsKey(equipmentType)) return equipmentPoints.get(equipmentType);
        Map<AbstractEquipmentInfo, List<ProtocolGatherDataPoint>> pointMap = new HashMap<>();
        // The power station has no equipment record, so a synthetic entry with id 0 carries the
        // points looked up under a null equipment id.
        if(equipmentType == EquipmentTypeEnum.POWERSTATION) {
	        List<ProtocolGatherDataPoint> points = protocolGatherDataPointService.getByEquipmentId(null, EquipmentTypeEnum.POWERSTATION);
	        AbstractEquipmentInfo powerStation =  new AbstractEquipmentInfo();
	        powerStation.setEquipmentType(EquipmentTypeEnum.POWERSTATION);
	        powerStation.setId(0);
	        pointMap.put(powerStation, points);
	        equipmentPoints.put(equipmentType, pointMap);
	        return pointMap;
        }
        else {
            List<AbstractEquipmentInfo> list = equipmentInfoService.findByEqType(equipmentType);
	        if (list.size() > 0) {
	        	for( AbstractEquipmentInfo abstractEquipmentInfo : list) {
	                List<ProtocolGatherDataPoint> points = protocolGatherDataPointService.getByEquipmentId(abstractEquipmentInfo.getId(), abstractEquipmentInfo.getEquipmentType());
	                if (points.size() > 0) {
	                    pointMap.put(abstractEquipmentInfo, points);
	                } else {
	                	// Equipment without points is kept with a null list, so it still appears
	                	// in the getDate output.
	                	pointMap.put(abstractEquipmentInfo, null);
	                }
	        	}
	        	equipmentPoints.put(equipmentType, pointMap);
                return pointMap;
	        }
	        else {
	            equipmentPoints.put(equipmentType, null);
	        	return null;
	        }
        }
    }

    private class AbstractEquipmentInfoComparator implements Comparator<AbstractEquipmentInfo> {

        @Override
        public int compare(AbstractEquipmentInfo o1, AbstractEquipmentInfo o2) {
            // Ascending id order, e.g. ids 3 and 1 give 2, so id 1 comes first.
            return o1.getId() - o2.getId();
        }
    }
}

/*
 * Reads and writes gather data points through a Spring Data repository. Most lookups use
 * query-by-example: a fresh ProtocolGatherDataPoint probe whose non-null fields, including a
 * nested EquipmentAttribute, become the match criteria. Lookups by tunnel, equipment, equipment
 * type or attribute field name supply the points that tunnels and data packers are rebuilt from.
 * Saves stamp the station code taken from ElectricFieldService and default showOnHomePage to 0.
 * Deletes also remove any sender points whose gatherPoint equals the deleted point's id.
 */
package com.evravex.ipfcst.dataexchange.service;

import com.evravex.ipfcst.common.core.util.SpringContextHolder;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.entity.EquipmentAttribute;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.common.data.entity.ProtocolSenderDataPoint;
import com.evravex.ipfcst.console.service.ElectricFieldService;
import com.evravex.ipfcst.dataexchange.repository.ProtocolGatherDataPointRepository;
import com.evravex.ipfcst.dataexchange.repository.ProtocolSenderDataPointRepository;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.data.domain.Example;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ProtocolGatherDataPointService {

    private final ProtocolGatherDataPointRepository protocolGatherDataPointRepository;

    private final ProtocolSenderDataPointRepository protocolSenderDataPointRepository;

    private final EquipmentAttributeService equipmentAttributeService;

    public ProtocolGatherDataPointService(ProtocolGatherDataPointRepository protocolGatherDataPointRepository, ProtocolSenderDataPointRepository protocolSenderDataPointRepository, EquipmentAttributeService equipmentAttributeService) {
        this.protocolGatherDataPointRepository = protocolGatherDataPointRepository;
        this.protocolSenderDataPointRepository = protocolSenderDataPointRepository;
        this.equipmentAttributeService = equipmentAttributeService;
    }

    /**
     * Spring Data's default ExampleMatcher ignores null properties, so a probe with only tunnelId
     * set matches on tunnel id alone.
     */
    public List<ProtocolGatherDataPoint> getByTunnelId(String tunnelId){
        ProtocolGatherDataPoint protocolDataPoint = new ProtocolGatherDataPoint();
        protocolDataPoint.setTunnelId(tunnelId);
        return protocolGatherDataPointRepository.findAll(Example.of(protocolDataPoint));
    }
    /**
     * Matches on equipment id alone, regardless of equipment type. The two-argument overload below
     * also restricts by type.
     */
    public List<ProtocolGatherDataPoint> getByEquipmentId(Integer eqId){
        ProtocolGatherDataPoint protocolDataPoint = new ProtocolGatherDataPoint();
        protocolDataPoint.setEquipmentId(eqId);
        return protocolGatherDataPointRepository.findAll(Example.of(protocolDataPoint));
    }
    public List<ProtocolGatherDataPoint> getByTunnelIdAndeqId(String tunnelId,Integer eqId){
        return protocolGatherDataPointRepository.findByTunnelIdAndEquipmentId(tunnelId, eqId);
    }

    /**
     * The nested attribute probe carries only the equipment type, so points must match both the
     * equipment id and their attribute's equipment type.
     */
    public List<ProtocolGatherDataPoint> getByEquipmentId(Integer equipmentId,EquipmentTypeEnum equipmentType){
        ProtocolGatherDataPoint protocolDataPoint = new ProtocolGatherDataPoint();
        EquipmentAttribute equipmentAttribute = new EquipmentAttribute();
        equipmentAttribute.setEquipmentType(equipmentType);
        protocolDataPoint.setEquipmentAttribute(equipmentAttribute);
        protocolDataPoint.setEquipmentId(equipmentId);
        return protocolGatherDataPointRepository.findAll(Example.of(protocolDataPoint));
    }


    /**
     * A point is returned only when exactly one attribute matches the field name and type, and
     * then exactly one point matches that attribute and equipment id. Zero or several matches at
     * either step give null.
     */
    public ProtocolGatherDataPoint get(Integer equipmentId, EquipmentTypeEnum equipmentType, String fieldName){
        EquipmentAttribute equipmentAttribute = new EquipmentAttribute();
        equipmentAttribute.setFieldName(fieldName);
        equipmentAttribute.setEquipmentType(equipmentType);
        List<EquipmentAttribute> list = equipmentAttributeService.get(equipmentAttribute);
        if(list.size() == 1){
            equipmentAttribute = list.get(0);
            ProtocolGatherDataPoint protocolDataPoint = new ProtocolGatherDataPoint();
            protocolDataPoint.setEquipmentId(equipmentId);
            protocolDataPoint.setEquipmentAttribute(equipmentAttribute);
            List<ProtocolGatherDataPoint> points = protocolGatherDataPointRepository.findAll(Example.of(protocolDataPoint));
            if(points.size() == 1){
                return points.get(0);
            }else{
                return null;
            }
        }else{
            return null;
        }

    }

    public List<ProtocolGatherDataPoint> get(ProtocolGatherDataPoint protocolDataPoint) {
        // A null probe returns every gather point instead of matching on an empty example.
        if(protocolDataPoint == null){
            return getAll();
        }
        return protocolGatherDataPointRepository.findAll(Example.of(protocolDataPoint));
    }
    public List<ProtocolGatherDataPoint> getAll(){
        return protocolGatherDataPointRepository.findAll();
    }

    public void deleteById(Integer id){
        // Referencing sender points are found by loading every sender point and filtering in
        // memory on gatherPoint. The gather point is deleted first, then each matching sender
        // point.
        List<ProtocolSenderDataPoint> protocolSenderDataPointList = protocolSenderDataPointRepository.findAll();
        List<ProtocolSenderDataPoint> protocolSenderDataPoints = protocolSenderDataPointList.stream().filter(w->w.getGatherPoint() != null && w.getGatherPoint().equals(id)).collect(Collectors.toList());
        protocolGatherDataPointRepository.deleteById(id);
        if(protocolSenderDataPoints.size() > 0){
            for (ProtocolSenderDataPoint protocolSenderDataPoint:protocolSenderDataPoints) {
                protocolSenderDataPointRepository.deleteById(protocolSenderDataPoint.getId());
            }
        }
    }

    public ProtocolGatherDataPoint save(ProtocolGatherDataPoint protocolDataPoint){
        // The station code is fetched through SpringContextHolder on every save and overwrites any
        // value on the incoming point.
        protocolDataPoint.setStationCode(SpringContextHolder.getBean(ElectricFieldService.class).get().getStationCode());
        if(protocolDataPoint.getShowOnHomePage() == null){
            protocolDataPoint.setShowOnHomePage(0);
        }
        return protocolGatherDataPointRepository.save(protocolDataPoint);
    }

    @Transactional(propagation = Propagation.REQUIRED,rollbackFor= Exception.class)
    public void saveCloud(ProtocolGatherDataPoint protocolDataPoint){
        protocolDataPoint.setStationCode(SpringContextHolder.getBean(ElectricFieldService.class).get().getStationCode());
        if(protocolDataPoint.getShowOnHomePage() == null){
            protocolDataPoint.setShowOnHomePage(0);
        }
        protocolGatherDataPointRepository.save(protocolDataPoint);
    }

    @Transactional(propagation = Propagation.REQUIRED,rollbackFor= Exception.class)
    public void saveCloud(List<ProtocolGatherDataPoint> beans){
        // Every gather point is deleted before the list is saved. Because the method is
        // transactional with rollback on any exception, a failed save also restores the deleted
        // rows. A null or empty list leaves the table empty.
        protocolGatherDataPointRepository.deleteAll();
        if(beans != null && beans.size() > 0) {
            for(ProtocolGatherDataPoint bean : beans) {
                // The station code is looked up again for each bean.
                bean.setStationCode(SpringContextHolder.getBean(ElectricFieldService.class).get().getStationCode());
                if (bean.getShowOnHomePage() == null) {
                    bean.setShowOnHomePage(0);
                }
                protocolGatherDataPointRepository.save(bean);
            }
        }
    }

    public List<ProtocolGatherDataPoint> getProtocolGatherDataPoint(Integer equipmentId, Integer equipmentAttributeId) {
        EquipmentAttribute equipmentAttribute = new EquipmentAttribute();
        // An attribute carrying only its id is passed to the derived query as the attribute to
        // match.
        equipmentAttribute.setId(equipmentAttributeId);
        return  protocolGatherDataPointRepository.findByEquipmentIdAndEquipmentAttribute(equipmentId,equipmentAttribute);
    }

    public List<ProtocolGatherDataPoint> getProtocolGatherDataPoint(String tunnelId, String equipmentId, Integer equipmentType) {
        List<ProtocolGatherDataPoint> list;
        // "ALL" as equipmentId filters by tunnel only, and "ALL" as tunnelId as well returns every
        // point. Any other equipmentId must be an integer string or Integer.valueOf throws
        // NumberFormatException.
        if (equipmentId.equals("ALL")) {
            list = tunnelId.equals("ALL") ? this.getAll() : this.getByTunnelId(tunnelId);
        }else{
            ProtocolGatherDataPoint point = new ProtocolGatherDataPoint();
            point.setEquipmentId(Integer.valueOf(equipmentId));
            EquipmentAttribute attribute = new EquipmentAttribute();
            attribute.setEquipmentType(EquipmentTypeEnum.valueOf(equipmentType));
            point.setEquipmentAttribute(attribute);
            // For tunnelId "ALL" the probe keeps tunnelId null, so points from any tunnel match
            // the equipment id and type.
            if (tunnelId.equals("ALL")) {
                list = this.get(point);
            }else{
                point.setTunnelId(tunnelId);
                list = this.get(point);
            }
        }
        return list;
    }

    public ProtocolGatherDataPoint getDataPointById(Integer id) {
        // Optional.get throws NoSuchElementException when no row has this id.
        return protocolGatherDataPointRepository.findById(id).get();
    }

    public List<ProtocolGatherDataPoint> saveAll(List<ProtocolGatherDataPoint> protocolDataPoints) {
        return  protocolGatherDataPointRepository.saveAll(protocolDataPoints);
    }

    /**
     * Deletes only the one given point, with the same sender-point cascade as deleteById, keyed on
     * its id. A point whose id is null matches no sender point.
     */
    public void deleteAll(ProtocolGatherDataPoint protocolDataPoint) {
        List<ProtocolSenderDataPoint> protocolSenderDataPointList = protocolSenderDataPointRepository.findAll();
        List<ProtocolSenderDataPoint> protocolSenderDataPoints = protocolSenderDataPointList.stream().filter(w->w.getGatherPoint() != null && w.getGatherPoint().equals(protocolDataPoint.getId())).collect(Collectors.toList());
        protocolGatherDataPointRepository.delete(protocolDataPoint);
        if(protocolSenderDataPoints.size() > 0){
            for (ProtocolSenderDataPoint protocolSenderDataPoint:protocolSenderDataPoints) {
                protocolSenderDataPointRepository.deleteById(protocolSenderDataPoint.getId());
            }
        }
    }
}

/*
 * Reads and writes sender data points through a Spring Data repository and joins them to gather
 * data points to show which equipment feeds each one. Most reads pass straight to the repository,
 * some through query-by-example probes built from the entity. Every save path first stamps the
 * station code, which it fetches from ElectricFieldService through SpringContextHolder at call
 * time. saveCloud(List) replaces the whole table in one transaction. The two getPoint... methods
 * sort sender points by protocol point number and return maps keyed "sender", "equipmentId" and
 * "equipmentAttribute". They fill these by matching each sender's gather point id against the full
 * gather list.
 */
package com.evravex.ipfcst.dataexchange.service;

import com.evravex.ipfcst.common.core.util.SpringContextHolder;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.entity.EquipmentAttribute;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.common.data.entity.ProtocolSenderDataPoint;
import com.evravex.ipfcst.console.service.ElectricFieldService;
import com.evravex.ipfcst.dataexchange.repository.ProtocolSenderDataPointRepository;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Example;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/*上送点位表服务类*/
@Service
public class ProtocolSenderDataPointService {
    private final ProtocolSenderDataPointRepository protocolSenderDataPointRepository;

    private ProtocolGatherDataPointService protocolGatherDataPointService;

    public ProtocolSenderDataPointService(ProtocolSenderDataPointRepository protocolSenderDataPointRepository,
                                          ProtocolGatherDataPointService protocolGatherDataPointService) {
        this.protocolSenderDataPointRepository = protocolSenderDataPointRepository;
        this.protocolGatherDataPointService = protocolGatherDataPointService;
    }

    public List<ProtocolSenderDataPoint> getByTunnelId(String tunnelId) {
        // Example.of uses the default matcher, which skips null properties, so clearing
        // magnification keeps it out of the match and leaves tunnelId as the condition set here.
        ProtocolSenderDataPoint protocolDataPoint = new ProtocolSenderDataPoint();
        protocolDataPoint.setMagnification(null);
        protocolDataPoint.setTunnelId(tunnelId);
        return protocolSenderDataPointRepository.findAll(Example.of(protocolDataPoint));
    }

    public List<ProtocolSenderDataPoint> get(ProtocolSenderDataPoint protocolDataPoint) {
        // Every non-null property of the probe must match, since null properties are ignored; a
        // probe with all properties null returns every row.
        return protocolSenderDataPointRepository.findAll(Example.of(protocolDataPoint));
    }
    public Integer getMaxProtocolNoInTunnel(String tunnelId) {
        return protocolSenderDataPointRepository.getMaxProtocolNoInTunnel(tunnelId);
    }


    public List<ProtocolSenderDataPoint> get() {
        return protocolSenderDataPointRepository.findAll();
    }
    public List<ProtocolSenderDataPoint> getAll() {
        return protocolSenderDataPointRepository.findAll();
    }

    @Transactional(propagation = Propagation.NOT_SUPPORTED,readOnly= true )
    public Page<ProtocolSenderDataPoint> getAll(Integer page, Integer size) {
        // Callers count pages from 1, and the value is converted to Spring's zero-based index:
        // page 1 with size 20 gives rows 0–19, and page 3 gives rows 40–59. A page below 1 or a
        // size below 1 makes PageRequest.of throw IllegalArgumentException, and a null argument
        // fails on unboxing.
        Pageable pageable = PageRequest.of(page-1, size);
        return protocolSenderDataPointRepository.findAll(pageable);
    }

    public List<ProtocolSenderDataPoint> findByTunnelId(String tunnelId) {
        return protocolSenderDataPointRepository.findByTunnelId(tunnelId);
    }

    public List<ProtocolSenderDataPoint> findByGatherPoint(Integer gatherPoint) {
        return protocolSenderDataPointRepository.findByGatherPoint(gatherPoint);
    }
    public List<ProtocolSenderDataPoint> findByTunnelIdAndGatherPoint(String tunnelId,Integer gatherPoint) {
        return protocolSenderDataPointRepository.findByTunnelIdAndAndGatherPoint(tunnelId, gatherPoint);
    }

    public ProtocolSenderDataPoint save(ProtocolSenderDataPoint protocolSenderDataPoint) {
        // The station code always comes from the current ElectricFieldService record and
        // overwrites any value the caller set.
        protocolSenderDataPoint.setStationCode(SpringContextHolder.getBean(ElectricFieldService.class).get().getStationCode());
        return protocolSenderDataPointRepository.save(protocolSenderDataPoint);
    }
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public ProtocolSenderDataPoint saveCloud(ProtocolSenderDataPoint protocolSenderDataPoint) {
        // Stamps the code the same way as save, but inside a transaction that rolls back on any
        // Exception, checked ones included.
        protocolSenderDataPoint.setStationCode(SpringContextHolder.getBean(ElectricFieldService.class).get().getStationCode());
        return protocolSenderDataPointRepository.save(protocolSenderDataPoint);
    }
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void saveCloud(List<ProtocolSenderDataPoint> protocolSenderDataPoints) {
        // A null or empty list leaves the table untouched, so an empty input cannot clear it.
        if (protocolSenderDataPoints != null && protocolSenderDataPoints.size()>0) {
            // 先清空数据库,后插入云端数据
            protocolSenderDataPointRepository.deleteAll();
            for (ProtocolSenderDataPoint protocolSenderDataPoint : protocolSenderDataPoints) {
                protocolSenderDataPoint.setStationCode(SpringContextHolder.getBean(ElectricFieldService.class).get().getStationCode());
            }
            protocolSenderDataPointRepository.saveAll(protocolSenderDataPoints);
        }
    }

    /**
     * Any exception from the delete is printed and then passed on to the caller.
     */
    public void deleteById(Integer id) {
        try{
            protocolSenderDataPointRepository.deleteById(id);
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }
    }
    public void deleteAll (ProtocolSenderDataPoint point){
        // Removes only the given entity, not the whole table.
        protocolSenderDataPointRepository.delete(point);
    }

    public List<Map> getPointByTunnelId(String tunnelId) {
        List list = new ArrayList();
        // The literal "ALL" selects every sender point, and any other value filters by tunnel; a
        // null tunnelId throws NullPointerException here.
        List<ProtocolSenderDataPoint> senderDataPoints = tunnelId.equals("ALL") ? protocolSenderDataPointRepository.findAll() : protocolSenderDataPointRepository.findByTunnelId(tunnelId);
        List<ProtocolGatherDataPoint> gatherDataPoints = protocolGatherDataPointService.getAll();
        //上送点位按协议点号排序
        senderDataPoints.sort(Comparator.comparing(ProtocolSenderDataPoint::getProtocolPointNo));
        for (int i = 0; i < senderDataPoints.size(); i++) {
            Map<String,Object> map = new HashMap<>();
            // A sender with a gather point id gets a map only when that id is in the gather list,
            // so it is left out if no gather point matches. A sender with no gather point is kept
            // with null equipment fields. Example: sender A (point no 1, gather point null) and
            // sender B (point no 3, gather point 7) give A's map with nulls, then B's map with
            // gather point 7's equipment data.
            if (senderDataPoints.get(i).getGatherPoint() != null) {
                for (int j = 0; j < gatherDataPoints.size(); j++) {
                    if (senderDataPoints.get(i).getGatherPoint().equals(gatherDataPoints.get(j).getId())) {
                        //应该还要先查到设备名称,遗留问题
                        map.put("sender",senderDataPoints.get(i));
                        map.put("equipmentId",gatherDataPoints.get(j).getEquipmentId());
                        map.put("equipmentAttribute",gatherDataPoints.get(j).getEquipmentAttribute());
                        list.add(map);
                    }
                }
            } else {
                map.put("sender",senderDataPoints.get(i));
                map.put("equipmentId",null);
                map.put("equipmentAttribute",null);
                list.add(map);
            }
        }

        return list;
    }

    /**
     * 按通道和设备查询上送点位，equipmentId 为 ALL 时返回该通道全部上送点位，tunnelId 为 ALL 时不限通道
     */
    public List getPointByTunnelIdAndPointId(String tunnelId, String equipmentId,Integer equipmentType) {
        List list = new ArrayList();
        if( equipmentId.equals("ALL")){
            list=getPointByTunnelId(tunnelId);
            return list;
        }
        //查询设备汇集的数据点信息
        ProtocolGatherDataPoint point = new ProtocolGatherDataPoint();
        // A non-numeric equipmentId makes Integer.valueOf throw NumberFormatException.
        point.setEquipmentId(Integer.valueOf(equipmentId));
        EquipmentAttribute attribute1 = new EquipmentAttribute();
        attribute1.setEquipmentType(EquipmentTypeEnum.valueOf(equipmentType));
        point.setEquipmentAttribute(attribute1);
        // The probe selects the gather points of this equipment id and type, and each one found
        // adds its own sender points below.
        List<ProtocolGatherDataPoint> points  = protocolGatherDataPointService.get(point);
        for(int i=0;i<points.size();i++){
            //根据汇集数据点查询上送数据点
            List<ProtocolSenderDataPoint> senderDataPoints = new ArrayList<>();
            if (tunnelId.equals("ALL")) {
                senderDataPoints = protocolSenderDataPointRepository.findByGatherPoint(points.get(i).getId());
            }else{
                senderDataPoints = protocolSenderDataPointRepository.findByTunnelIdAndAndGatherPoint(tunnelId, points.get(i).getId());
            }
            //上送点位按协议点号排序
            senderDataPoints.sort(Comparator.comparing(ProtocolSenderDataPoint::getProtocolPointNo));
            // The full gather list is reloaded for every gather point, and the join below follows
            // the same rules as in getPointByTunnelId.
            List<ProtocolGatherDataPoint> gatherDataPoints = protocolGatherDataPointService.getAll();
            for (int k = 0; k < senderDataPoints.size(); k++) {
                Map<String, Object> map = new HashMap<>();
                if (senderDataPoints.get(k).getGatherPoint() != null) {
                    for (int r = 0; r < gatherDataPoints.size(); r++) {
                        if (senderDataPoints.get(k).getGatherPoint().equals(gatherDataPoints.get(r).getId())) {
                            //应该还要先查到设备名称,遗留问题
                            map.put("sender", senderDataPoints.get(k));
                            map.put("equipmentId",gatherDataPoints.get(r).getEquipmentId());
                            map.put("equipmentAttribute",gatherDataPoints.get(r).getEquipmentAttribute());
                            list.add(map);
                        }
                    }
                } else {
                    map.put("sender", senderDataPoints.get(k));
                    map.put("equipmentId",null);
                    map.put("equipmentAttribute",null);
                    list.add(map);
                }
            }

        }
       return list;
    }


}

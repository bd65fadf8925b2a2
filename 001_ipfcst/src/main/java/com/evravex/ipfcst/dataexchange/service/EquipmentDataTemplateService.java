/*
 * Manages equipment data templates and turns them into acquisition points. Creating a template
 * also creates one unused template point per equipment attribute of the template's type, while
 * updating passes the template's default tunnel on to its points. generatePoint4Equipment expands
 * a template's points that are in use into ProtocolGatherDataPoint rows for each selected
 * equipment, after clearing that equipment's existing rows of the same type. Deleting a template
 * removes its points first and then the template.
 */
package com.evravex.ipfcst.dataexchange.service;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.data.constant.enums.DataSourceEnum;
import com.evravex.ipfcst.common.data.entity.EquipmentAttribute;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.console.service.ElectricFieldService;
import com.evravex.ipfcst.dataexchange.domain.EquipmentDataTemplate;
import com.evravex.ipfcst.dataexchange.domain.TemplatePoint;
import com.evravex.ipfcst.dataexchange.repository.EquipmentDataTemplateRepository;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.springframework.data.domain.Example;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class EquipmentDataTemplateService {
    private final EquipmentDataTemplateRepository equipmentDataTemplateRepository;
    private final TemplatePointService templatePointService;
    private final EquipmentAttributeService equipmentAttributeService;
    private final ProtocolGatherDataPointService protocolGatherDataPointService;
    private final ElectricFieldService electricFieldService;

    public EquipmentDataTemplateService(EquipmentDataTemplateRepository equipmentDataTemplateRepository, TemplatePointService templatePointService, EquipmentAttributeService equipmentAttributeService, ProtocolGatherDataPointService protocolGatherDataPointService, ElectricFieldService electricFieldService) {
        this.equipmentDataTemplateRepository = equipmentDataTemplateRepository;
        this.templatePointService = templatePointService;
        this.equipmentAttributeService = equipmentAttributeService;
        this.protocolGatherDataPointService = protocolGatherDataPointService;
        this.electricFieldService = electricFieldService;
    }

    public List<EquipmentDataTemplate> getAll() {
        return equipmentDataTemplateRepository.findAll();
    }

    /**
     * 保存或更新一条设备模板的信息
     * 新增时按设备属性生成模板点位，更新时同步模板点位的默认通道
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public EquipmentDataTemplate saveOrUpdate(EquipmentDataTemplate equipmentDataTemplate) {

        // A null id marks a new template. It is saved first so that getId() returns the generated
        // id before the template points that reference it are built.
        if (equipmentDataTemplate.getId() == null) { //新增设备模板
            //模板点位表规则:
            //1.该模板类型下的所有设备属性
            EquipmentAttribute equipmentAttribute = new EquipmentAttribute();
            equipmentAttribute.setEquipmentType(equipmentDataTemplate.getTemplateType());

            equipmentDataTemplate.setStationCode(electricFieldService.get().getStationCode());
            equipmentDataTemplateRepository.save(equipmentDataTemplate);


            List<EquipmentAttribute> equipmentAttributes = equipmentAttributeService.get(equipmentAttribute);
            List<TemplatePoint> templatePoints = new ArrayList<>();
            // Sequence numbers run from 1 in the order the attributes are returned; for example,
            // three attributes give sequences 1, 2 and 3. Every point starts as GATHER and not in
            // use, so generatePoint4Equipment skips it until it is switched on.
            int i = 1;
            for (EquipmentAttribute e : equipmentAttributes) {

                TemplatePoint templatePoint = new TemplatePoint();
                templatePoint.setStationCode(electricFieldService.get().getStationCode());
                templatePoint.setSequence(i++);
                templatePoint.setDataSource(DataSourceEnum.GATHER);
                templatePoint.setEquipmentDataTemplateId(equipmentDataTemplate.getId());
                templatePoint.setIsUsing(false);
                templatePoint.setEquipmentAttribute(e);
                templatePoints.add(templatePoint);
            }
            templatePointService.addAll(templatePoints);
        } else {
            // On update, the template row is saved and then its default tunnel id is passed to
            // templatePointService.updateTunnelByTemplateId together with the template id.
            equipmentDataTemplateRepository.save(equipmentDataTemplate);

            templatePointService.updateTunnelByTemplateId(equipmentDataTemplate.getDefaultTunnelId(), equipmentDataTemplate.getId());
        }
        return equipmentDataTemplate;
    }

    /**
     * A null probe returns every template; otherwise the non-null fields of the probe are matched.
     */
    public List<EquipmentDataTemplate> get(EquipmentDataTemplate equipmentDataTemplate) {
        if (equipmentDataTemplate == null) {
            return equipmentDataTemplateRepository.findAll();
        }
        return equipmentDataTemplateRepository.findAll(Example.of(equipmentDataTemplate));
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void delete(Integer equipmentDataTemplateId) {

        // Points are deleted through a probe carrying only the template id, before the template
        // itself is deleted, inside one transaction.
        TemplatePoint templatePoint = new TemplatePoint();
        templatePoint.setEquipmentDataTemplateId(equipmentDataTemplateId);
        templatePointService.delete(templatePoint);
        equipmentDataTemplateRepository.deleteById(equipmentDataTemplateId);
    }


    /**
     * 一键绑定,待绑定模板id,待绑定设备id List,起始地址
     *
     * 1.找到对应模板下的模板点位表规则
     * 根据对应模板点位表中该设备id查询该设备需要绑定的点位,若存在则删除然后根据规则生成对应的新绑定
     * 2.采集点位
     * 由模板点位表中的规则生成采集点位,每个设备的起始地址依次加1
     * 3.生成点位
     * 由模板点位表中直接生成对应的存库信息(ProtocolGatherDataPoint)
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
    public void generatePoint4Equipment(int equipmentDataTemplateId, List<Integer> selectedEquipment, int findAddressN) throws BusinessException {
        // Runs in its own new transaction, so its deletes and inserts commit or roll back
        // independently of any caller's transaction. get() throws NoSuchElementException when the
        // template id does not exist.
        EquipmentDataTemplate equipmentDataTemplate = equipmentDataTemplateRepository.findById(equipmentDataTemplateId).get();

        //根据对应模板点位表中该设备id查询该设备需要绑定的点位,若存在则删除然后根据规则生成对应的新绑定
        for (int i : selectedEquipment) {
            // Existing rows for each selected equipment and this template's type are deleted
            // first, so rerunning the binding replaces points rather than duplicating them.
            List<ProtocolGatherDataPoint> dataPoints = protocolGatherDataPointService.getByEquipmentId(i, equipmentDataTemplate.getTemplateType());
            if (dataPoints.size() > 0) {
                dataPoints.forEach(o -> {
                    protocolGatherDataPointService.deleteById(o.getId());
                });
            }
        }

        //所有关于该模板的规则
        TemplatePoint templatePoint = new TemplatePoint();
        // Magnification is cleared explicitly so that it does not become a match condition,
        // leaving the template id as the only filter.
        templatePoint.setMagnification(null);
        templatePoint.setEquipmentDataTemplateId(equipmentDataTemplateId);

        List<TemplatePoint> templatePoints = templatePointService.get(templatePoint);
        // Points are applied in ascending sequence order; a null sequence would fail when
        // comparingInt unboxes it.
        templatePoints.sort(Comparator.comparingInt(TemplatePoint::getSequence));

        ProtocolGatherDataPoint protocolGatherDataPoint = null;
        //设备id
        for (int i : selectedEquipment) {
            //按模板规则逐条生成点位
            for (TemplatePoint t : templatePoints) {
                //使用才生成点位
                if (t.getIsUsing()) {
                    //采集数据生成对应的信息
                    if (DataSourceEnum.GATHER.equals(t.getDataSource())) {
                        // Gather points take the current address, and the equipment id is set
                        // after conversion.
                        protocolGatherDataPoint = t.turnGatherDataPoint(findAddressN);
                        protocolGatherDataPoint.setEquipmentId(i);
                    }
                    //生成数据生成对应的信息
                    else if (DataSourceEnum.GENERATE.equals(t.getDataSource())) {
                        // Generated points receive the equipment id as an argument instead of an
                        // address.
                        protocolGatherDataPoint = t.turnGenerateDataPoint(i);
                    }

                    try {
                        protocolGatherDataPointService.save(protocolGatherDataPoint);
                    }catch (Exception e){
                        // A failed save marks the transaction rollback-only, so the deletions
                        // above are undone as well, and the failure is reported as a
                        // BusinessException.
                        TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                        throw new BusinessException("生成点位失败，存在通道和点位同时相同的情况");
                    }
                }
            }
            // The address advances by one per equipment, not per point. Example: starting at 100
            // with equipment [7, 8], every gather point of 7 uses 100 and every gather point of 8
            // uses 101.
            findAddressN++;
        }
    }


}

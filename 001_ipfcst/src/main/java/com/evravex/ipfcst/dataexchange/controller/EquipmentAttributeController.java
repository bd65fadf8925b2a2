/*
 * Exposes REST endpoints under dataExchange that read and maintain equipment attributes, list
 * station equipment and equipment types, and look up gather data points for an attribute. Each
 * handler delegates to one of four injected services and wraps the result in ResponseVO.success.
 * Two handlers resolve a type string first as a numeric code and then as an enum constant name
 * before querying, while the paged lookup by type passes the raw string through. Some read
 * handlers catch every exception, log it and answer ResponseVO.fail, and the rest let exceptions
 * propagate to the framework.
 */
package com.evravex.ipfcst.dataexchange.controller;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.abst.equipmentinfo.AbstractEquipmentInfo;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.EquipmentAttribute;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.console.service.ElectricFieldService;
import com.evravex.ipfcst.dataexchange.service.EquipmentAttributeService;
import com.evravex.ipfcst.dataexchange.service.ProtocolGatherDataPointService;
import com.evravex.ipfcst.dataexchange.service.equipmentstatusdata.EquipmentInfoService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping("dataExchange")
@RestController
public class EquipmentAttributeController {

    private static final Logger log = LoggerFactory.getLogger(EquipmentAttributeController.class);

    @Autowired
    EquipmentAttributeService equipmentAttributeService;

    @Autowired
    ProtocolGatherDataPointService protocolGatherDataPointService;

    @Autowired
    EquipmentInfoService equipmentInfoService;

    @Autowired
    ElectricFieldService electricFieldService;

    /**
     * The body is optional on this GET; when no body is sent, an empty EquipmentAttribute is
     * passed, so the service never receives null here.
     */
    @GetMapping("equipmentAttribute")
    public ResponseVO get(@RequestBody(required = false) EquipmentAttribute equipmentAttribute){
        if (equipmentAttribute == null) {
            equipmentAttribute = new EquipmentAttribute();
        }
        return ResponseVO.success(this.equipmentAttributeService.get(equipmentAttribute));
    }

    @GetMapping("getByEquipmentType/{equipmentType}")
    public ResponseVO getByEquipmentType(@PathVariable String equipmentType) throws BusinessException {
        // Blank means null, empty or whitespace only, so a segment of spaces is rejected here
        // before any enum lookup.
        if (!StringUtils.isNotBlank(equipmentType)) {
            throw new BusinessException("必须传入设备类型");
        }
        EquipmentTypeEnum equipmentTypeEnum = null;

        // Numeric input such as 3 goes to the code-based valueOf(int); any other text makes
        // parseInt throw and falls through to the standard Enum.valueOf(String), which throws
        // IllegalArgumentException when no constant has exactly that name.
        try {
            //尝试转化成int类型,通过code查找
            int i = Integer.parseInt(equipmentType);
            equipmentTypeEnum = EquipmentTypeEnum.valueOf(i);
        } catch (NumberFormatException e) {
            //不能转化,按枚举名查找
            equipmentTypeEnum = EquipmentTypeEnum.valueOf(equipmentType);
        }
        return ResponseVO.success(this.equipmentAttributeService.getByEquipmentType(equipmentTypeEnum));
    }

    //查询所有的站内设备
    @GetMapping("equipmentInfo")
    public ResponseVO getAllEquipmentInfo(){
        // The reply is a raw list of mixed types: every AbstractEquipmentInfo from the service in
        // its original order, followed by one trailing map for the station itself.
        List list = new ArrayList();
        List<AbstractEquipmentInfo> info = this.equipmentInfoService.getAllEquipmentInfo();
        for (int i = 0; i < info.size(); i++) {
            list.add(info.get(i));
        }
        // The station entry takes its id from the station code and its name from the ElectricField
        // returned by the service.
        ElectricField electricFields = this.electricFieldService.get();
        Map map = new HashMap();
        map.put("id",electricFields.getStationCode());
        map.put("name",electricFields.getName());
        map.put("code",0);//0是系统监测
        list.add(map);
        return ResponseVO.success(list);
    }

    @GetMapping("getAll")
    public ResponseVO getAll() {
        // Any exception from the service is printed, logged without detail and turned into a
        // failure response instead of propagating.
        try {
            return ResponseVO.success(this.equipmentAttributeService.getAll());
        } catch (Exception e){
            e.printStackTrace();
            log.error("查询异常");
            return ResponseVO.fail();
        }
    }

    /**
     * page and size go to the service unchanged; a path like getAllByPage/1/10 would also fit the
     * three-variable pattern further down, but Spring picks this mapping because it has fewer
     * variables.
     */
    @GetMapping("getAllByPage/{page}/{size}")
    public ResponseVO getAllByPage(@PathVariable("page") Integer page,
                                   @PathVariable("size") Integer size){
        try {
            return ResponseVO.success(this.equipmentAttributeService.getAllByPage(page, size));
        } catch (Exception e){
            e.printStackTrace();
            log.error("查询异常");
            return ResponseVO.fail();
        }
    }

    /**
     * 根据设备类型查询站内设备
     * @param equipmentType
     * @return
     * @throws BusinessException
     */
    @GetMapping("equipmentInfo/{equipmentType}")
    public ResponseVO getEquipmentInfo(@PathVariable String equipmentType) throws BusinessException {
        if (!StringUtils.isNotBlank(equipmentType)) {
            throw new BusinessException("必须传入设备类型");
        }

        // Type resolution repeats getByEquipmentType, but it happens before the try block below,
        // so parse or enum-name failures propagate instead of producing ResponseVO.fail.
        EquipmentTypeEnum type = null;
        try {
            //尝试转化成int类型,通过code查找
            int i = Integer.parseInt(equipmentType);
            type = EquipmentTypeEnum.valueOf(i);
        } catch (NumberFormatException e) {
            //不能转化,按枚举名查找
            type = EquipmentTypeEnum.valueOf(equipmentType);
        }
        try {
            return ResponseVO.success(this.equipmentInfoService.findByEqType(type));
        } catch (Exception e){
            e.printStackTrace();
            log.error("查询异常");
            return ResponseVO.fail();
        }

    }

    /**
     * 获取当前枚举类中所有设备类型
     * @return
     */
    @GetMapping("/getEquipmentTypeEnum")
    public ResponseVO getEquipmentTypeEnum(){
        List<Map<String, Object>> list = new ArrayList<>();
        // Each entry carries value (the constant name), label (its message) and code, and
        // constants whose code equals 5 are left out of the list.
        for (EquipmentTypeEnum equipmentTypeEnum : EquipmentTypeEnum.values()){
            Map<String, Object> map = new HashMap<>();
            if (!equipmentTypeEnum.getCode().equals(5)) {
                map.put("value", equipmentTypeEnum.name());
                map.put("label", equipmentTypeEnum.getMessage());
                map.put("code", equipmentTypeEnum.getCode());
                list.add(map);
            }
        }
        return ResponseVO.success(list);
    }

    /**
     * 获取附属设备类型
     * @return
     */
    @GetMapping("/getSubsidiaryEquipmentTypeEnum")
    public ResponseVO getSubsidiaryEquipmentTypeEnum(){
        List<Map<String, Object>> list = new ArrayList<>();
        // Same entry shape and code-5 exclusion as getEquipmentTypeEnum, but iterates
        // SUBSIDIARY_EQUIPMENT_TYPE instead of all constants.
        for (EquipmentTypeEnum equipmentTypeEnum : EquipmentTypeEnum.SUBSIDIARY_EQUIPMENT_TYPE){
            Map<String, Object> map = new HashMap<>();
            if (!equipmentTypeEnum.getCode().equals(5)) {
                map.put("value", equipmentTypeEnum.name());
                map.put("label", equipmentTypeEnum.getMessage());
                map.put("code", equipmentTypeEnum.getCode());
                list.add(map);
            }
        }
        return ResponseVO.success(list);
    }

    /**
     * 根据设备类型分页查询设备属性
     * @param equipmentType
     * @param page
     * @param size
     * @return
     */
    @GetMapping("/{equipmentType}/{page}/{size}")
    public ResponseVO findByEquipmentType(@PathVariable String equipmentType,
                                          @PathVariable Integer page,
                                          @PathVariable Integer size){
        // Unlike the other type endpoints, equipmentType reaches the service as the raw path
        // string, with no blank check or enum resolution here.
        return ResponseVO.success(this.equipmentAttributeService.findByEquipmentType(equipmentType, page, size));
    }

    @GetMapping("/dataPointById/{id}")
    public ResponseVO dataPointById(@PathVariable Integer id){
        // Builds a probe point whose only field set here is an attribute carrying the requested
        // id, then passes it to the service's get.
        ProtocolGatherDataPoint protocolGatherDataPoint = new ProtocolGatherDataPoint();
        EquipmentAttribute equipmentAttribute = new EquipmentAttribute();
        equipmentAttribute.setId(id);
        protocolGatherDataPoint.setEquipmentAttribute(equipmentAttribute);
        List<ProtocolGatherDataPoint> list = protocolGatherDataPointService.get(protocolGatherDataPoint);
        return ResponseVO.success(list);
    }

    /**
     * 新增设备属性
     * @param equipmentAttribute
     * @return
     */
    @PostMapping
    public ResponseVO saveEquipmentAttribute(@RequestBody EquipmentAttribute equipmentAttribute){
        // POST and PUT both call saveOrUpdateEquipmentAttribute with the same body, so insert or
        // update is decided by the service, not the HTTP method; both reply with 1.
        equipmentAttributeService.saveOrUpdateEquipmentAttribute(equipmentAttribute);
        return ResponseVO.success(1);
    }

    /**
     * 修改设备属性
     * @param equipmentAttribute
     * @return
     */
    @PutMapping
    public ResponseVO UpdateEquipmentAttribute(@RequestBody EquipmentAttribute equipmentAttribute){
        equipmentAttributeService.saveOrUpdateEquipmentAttribute(equipmentAttribute);
        return ResponseVO.success(1);
    }

    /**
     * 删除设备属性
     * @return
     */
    @DeleteMapping("/{id}")
    public ResponseVO delete(@PathVariable String id) throws BusinessException {
        // parseInt throws NumberFormatException for a non-numeric id before the service is called.
        equipmentAttributeService.delete(Integer.parseInt(id));
        return ResponseVO.success(1);
    }
}

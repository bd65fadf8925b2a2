/*
 * Serves the /electricField REST endpoints for the station record: save, update, read and delete,
 * four option lists built from enums, and two file downloads. The CRUD and option handlers catch
 * every exception and answer ResponseVO.fail, so callers always get a JSON envelope. dataDownload
 * writes a header line holding the station code, then the lines built by queryAllParamsFromDb.
 * That method pulls each configuration list from the injected services, stamps every row with the
 * station code, and makes one Name:::json line per non-empty list. export writes a CSV with one
 * header row and one data row from the station's own fields. Both downloads put a UTF-8 BOM before
 * the content and rethrow failures as RuntimeException instead of returning a ResponseVO.
 */
package com.evravex.ipfcst.console.controller;

import cn.hutool.core.date.DateUtil;

import com.evravex.ipfcst.aop.SaveValidate;
import com.evravex.ipfcst.common.core.util.JsonBeanUtil;
import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.constant.enums.ElectricFieldStatrsEnum;
import com.evravex.ipfcst.common.data.constant.enums.ElectricFieldTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.ProvinceEnum;
import com.evravex.ipfcst.common.data.entity.AGC_AVCInfo;
import com.evravex.ipfcst.common.data.entity.BoosterStationInfo;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.EquipmentAttribute;
import com.evravex.ipfcst.common.data.entity.InitJobClass;
import com.evravex.ipfcst.common.data.entity.InverterInfo;
import com.evravex.ipfcst.common.data.entity.OverhaulPlan;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.common.data.entity.ProtocolSenderDataPoint;
import com.evravex.ipfcst.common.data.entity.PvModuleModel;
import com.evravex.ipfcst.common.data.entity.Quartz;
import com.evravex.ipfcst.common.data.entity.SubsidiaryEquipmentInfo;
import com.evravex.ipfcst.common.data.entity.SysParameter;
import com.evravex.ipfcst.common.data.entity.UploadFileChannel;
import com.evravex.ipfcst.common.data.entity.UploadFileCode;
import com.evravex.ipfcst.common.data.entity.UploadObject;
import com.evravex.ipfcst.common.data.entity.UploadURL;
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.FileParseTunnelInfo;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.Gather104TcpTunnelInfo;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.GatherCdtRtuTunnelInfo;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.GatherModbusRtuTunnelInfo;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.GatherModbusRtuWithTcpServerTunnelInfo;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.GatherModbusTcpTunnelInfo;
import com.evravex.ipfcst.common.data.entity.sendertunnelinfo.Sender104TcpTunnelInfo;
import com.evravex.ipfcst.common.data.entity.sendertunnelinfo.SenderCdtRtuTunnelInfo;
import com.evravex.ipfcst.common.data.entity.sendertunnelinfo.SenderModbusRtuTunnelInfo;
import com.evravex.ipfcst.common.data.entity.sendertunnelinfo.SenderModbusTcpTunnelInfo;
import com.evravex.ipfcst.console.service.AGC_AVCInfoService;
import com.evravex.ipfcst.console.service.BoosterStationInfoService;
import com.evravex.ipfcst.console.service.ElectricFieldService;
import com.evravex.ipfcst.console.service.InitJobClassService;
import com.evravex.ipfcst.console.service.InverterInfoService;
import com.evravex.ipfcst.console.service.OverHaulPlanService;
import com.evravex.ipfcst.console.service.PvModuleModelService;
import com.evravex.ipfcst.console.service.QuartzService;
import com.evravex.ipfcst.console.service.SubsidiaryEquipmentInfoService;
import com.evravex.ipfcst.console.service.SysParameterService;
import com.evravex.ipfcst.console.service.WeatherStationInfoService;
import com.evravex.ipfcst.console.service.WindTowerInfoService;
import com.evravex.ipfcst.console.service.WindTurbineInfoService;
import com.evravex.ipfcst.dataexchange.service.EquipmentAttributeService;
import com.evravex.ipfcst.dataexchange.service.ProtocolGatherDataPointService;
import com.evravex.ipfcst.dataexchange.service.ProtocolSenderDataPointService;
import com.evravex.ipfcst.dataexchange.service.TunnelInfoService;
import com.evravex.ipfcst.fileupload.service.UploadFileChannelService;
import com.evravex.ipfcst.fileupload.service.UploadFileCodeService;
import com.evravex.ipfcst.fileupload.service.UploadObjectService;
import com.evravex.ipfcst.fileupload.service.UploadURLService;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;
import org.apache.commons.lang.StringEscapeUtils;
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

/**
 * 场站信息 Controller
 *
 */
@RestController
@RequestMapping("/electricField")
public class ElectricFieldController {

    private static final Logger log = LoggerFactory.getLogger(ElectricFieldController.class);

    /**
     * Backs the CRUD handlers and both downloads. dataDownload reads through getElectricField(),
     * while getElectricField() the handler and export read through get(), so the two downloads may
     * not draw on the same lookup.
     */
    @Autowired
    ElectricFieldService electricFieldService;

    /**
     * This service and each one injected after it exist to feed queryAllParamsFromDb. Each one
     * adds a line to the download file only when its list is non-empty.
     */
    @Autowired
    PvModuleModelService pvModuleModelService;

    @Autowired
    OverHaulPlanService overHaulPlanService;

    @Autowired
    InverterInfoService inverterInfoService;

    @Autowired
    WeatherStationInfoService weatherStationInfoService;

    @Autowired
    WindTowerInfoService windTowerInfoService;

    @Autowired
    WindTurbineInfoService windTurbineInfoService;

    @Autowired
    QuartzService quartzService;

    @Autowired
    InitJobClassService initJobClassService;

    @Autowired
    SysParameterService sysParameterService;

    @Autowired
    UploadObjectService uploadObjectService;

    @Autowired
    UploadFileChannelService uploadFileChannelService;

    @Autowired
    UploadFileCodeService uploadFileCodeService;

    @Autowired
    UploadURLService uploadURLService;

    /**
     * Supplies ten separate lists: one file-parse kind, five gather kinds and four sender kinds.
     * Each list is written under its own class-name prefix.
     */
    @Autowired
    TunnelInfoService tunnelInfoService;

    @Autowired
    EquipmentAttributeService equipmentAttributeService;

    @Autowired
    ProtocolSenderDataPointService protocolSenderDataPointService;

    @Autowired
    ProtocolGatherDataPointService protocolGatherDataPointService;

    @Autowired
    AGC_AVCInfoService agcAvcInfoService;

    @Autowired
    BoosterStationInfoService boosterStationInfoService;

    @Autowired
    SubsidiaryEquipmentInfoService subsidiaryEquipmentInfoService;

    /**
     * 保存电站
     *
     * @param electricField
     * @return
     */
    @PostMapping("/")
    @SaveValidate
    public ResponseVO saveElectricField(@RequestBody ElectricField electricField) {
        // POST calls electricFieldService.update, exactly as the PUT handler does, so both verbs
        // take the same service path. Any difference between creating and modifying a record has
        // to come from that service.
        try {
            electricFieldService.update(electricField);
            return ResponseVO.success();
        } catch (Exception e) {
            // The stack trace goes to standard error, and the log.error call below passes no
            // exception. The cause therefore shows only in console output, not in the log; the
            // same holds for every CRUD and option handler here.
            e.printStackTrace();
            log.error(" 保存场站信息异常");
            return ResponseVO.fail();
        }
    }

    /**
     * 修改电站
     *
     * @param electricField
     * @return
     */
    @PutMapping("/")
    @SaveValidate
    public ResponseVO updateElectricField(@RequestBody ElectricField electricField) {
        // Same path as saveElectricField. The two handlers differ only in HTTP verb and in log
        // text.
        try {
            electricFieldService.update(electricField);
            return ResponseVO.success();
        } catch (Exception e) {
            e.printStackTrace();
            log.error(" 更新场站信息异常");
            return ResponseVO.fail();
        }
    }

    /**
     * 读取电站
     *
     * @return
     */
    @GetMapping("/")
    public ResponseVO getElectricField() {
        try {
            // get() takes no station code, so this returns whichever record the service resolves.
            // A null result is passed to success unchanged, so the client gets a success envelope
            // with no payload.
            ElectricField electricField = electricFieldService.get();
            return ResponseVO.success(electricField);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(" 获取场站信息异常");
            // On failure this answers fail, so a caller can tell a lookup error from having no
            // station.
            return ResponseVO.fail();
        }
    }

    /**
     * 删除电站
     *
     * @return
     */
    @DeleteMapping("/{stationCode}")
    @SaveValidate
    public ResponseVO deleteElectricField(@PathVariable String stationCode) {
        try {
            // success means only that delete returned without throwing. Whether a stationCode that
            // matches nothing counts as an error is decided inside the service.
            electricFieldService.delete(stationCode);
            return ResponseVO.success();
        } catch (Exception e) {
            e.printStackTrace();
            log.error(" 删除场站信息异常");
            return ResponseVO.fail();
        }
    }

    @GetMapping("/getProvince")
    public ResponseVO getProvince() {
        // Created before the try so the catch can return whatever entries were built before a
        // failure. The other three option handlers follow the same rule.
        List<Map<String, Object>> provinceType = new ArrayList<>();
        try {
            // Follows enum declaration order, so the option order in the client matches the enum.
            // key and value both carry the constant name and label carries getMessage(). For
            // example, a constant named X with message M becomes {label: M, key: X, value: X}.
            for (ProvinceEnum e : ProvinceEnum.values()) {
                Map<String, Object> map = new HashMap<>();
                map.put("label", e.getMessage());
                map.put("key", e.name());
                map.put("value", e.name());
                provinceType.add(map);
            }
            return ResponseVO.success(provinceType);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(" 获取场站上报类型异常");
            // Unlike the CRUD handlers, this fail carries data: the partial list gathered up to
            // the failing constant.
            return ResponseVO.fail(provinceType);
        }

    }

    /**
     * 获取场站类型
     */
    @GetMapping("/getElType")
    public ResponseVO getElType() {
        List<Map<String, Object>> elType = new ArrayList<>();
        try {
            // Same label/key/value shape as getProvince, built from ElectricFieldTypeEnum.
            for (ElectricFieldTypeEnum e : ElectricFieldTypeEnum.values()) {
                Map<String, Object> map = new HashMap<>();
                map.put("label", e.getMessage());
                map.put("key", e.name());
                map.put("value", e.name());
                elType.add(map);
            }
            return ResponseVO.success(elType);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(" 获取场站类型异常");
            return ResponseVO.fail(elType);
        }
    }


    /**
     * 获取所有场站设备类型
     */
    @GetMapping("/getEquipmentType")
    public ResponseVO getEquipmentType() {
        List<Map<String, Object>> equipmentType = new ArrayList<>();
        try {
            // Same shape again, built from EquipmentTypeEnum; key and value are both the constant
            // name.
            for (EquipmentTypeEnum e : EquipmentTypeEnum.values()) {
                Map<String, Object> map = new HashMap<>();
                map.put("label", e.getMessage());
                map.put("key", e.name());
                map.put("value", e.name());
                equipmentType.add(map);
            }
            return ResponseVO.success(equipmentType);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(" 获取场站类型异常");
            return ResponseVO.fail(equipmentType);
        }
    }

    /**
     * 获取场站状态类型
     */
    @GetMapping("/getElectricFieldStatrsEnum")
    public ResponseVO getElectricFieldStatrsEnum() {
        List<Map<String, Object>> list = new ArrayList<>();
        try {
            // Same shape, built from ElectricFieldStatrsEnum, with the same partial-list behaviour
            // on failure.
            for (ElectricFieldStatrsEnum e : ElectricFieldStatrsEnum.values()) {
                Map<String, Object> map = new HashMap<>();
                map.put("label", e.getMessage());
                map.put("key", e.name());
                map.put("value", e.name());
                list.add(map);
            }
            return ResponseVO.success(list);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(" 获取场站状态类型异常");
            return ResponseVO.fail(list);
        }
    }

    /**
     * 一键下载
     *
     * @param request  请求
     * @param response 响应
     */
    @PostMapping(value = "/dataDownload")
    public void dataDownload(HttpServletRequest request, HttpServletResponse response) {
        // Declared outside the try so finally can close it. It stays null if the failure comes
        // before the stream is opened, and the null check then skips the close.
        BufferedOutputStream bos = null;
        try {
            response.setCharacterEncoding("UTF-8");

            StringBuilder templateContent = new StringBuilder();

            // A null result fails at getStationCode just below. The NullPointerException is logged
            // and rethrown like any other error, and nothing is written to the body.
            ElectricField electricField = electricFieldService.getElectricField();
            String header = electricField.getStationCode();
            // The first line of the file is the bare station code. It ends in CRLF, like every
            // later line.
            templateContent.append(header + "\r\n");

            // Every later line has the form Name:::json, one per non-empty source list, in the
            // fixed order that queryAllParamsFromDb builds them.
            List<String> valList = queryAllParamsFromDb(electricField);
            valList.forEach(str -> templateContent.append(str + "\r\n"));

            // The content is encoded once here so that Content-Length uses its byte count, not its
            // character count. A non-ASCII character in the JSON can take two to four bytes in
            // UTF-8.
            byte[] templateContentBytes = templateContent.toString().getBytes("UTF-8");
            // The extra 3 is the BOM written ahead of the content: 1000 content bytes give a
            // Content-Length of 1003. Any change to the BOM, or any added output, has to keep this
            // sum in step.
            long fileLength = templateContentBytes.length + 3;

            response.setContentType("application/x-msdownload;charset=UTF-8");
            // The filename is the station code, a hyphen, today's date from DateUtil.today(), and
            // .rb, URL-encoded as UTF-8. URLEncoder turns a space into + and percent-encodes
            // non-ASCII, so a code "S 1" appears as S+1 in the header.
            response.setHeader("Content-disposition", "attachment; filename=" + URLEncoder.encode(electricField.getStationCode() + "-" + DateUtil.today() + ".rb", "UTF-8"));
            response.setHeader("Content-Length", String.valueOf(fileLength));

            // Content passes through this buffer. Its close in finally flushes any bytes it still
            // holds and closes the servlet output stream.
            bos = new BufferedOutputStream(response.getOutputStream());
            // UTF-8 BOM
            byte[] bom = new byte[]{(byte) 0xef, (byte) 0xbb, (byte) 0xbf};
            bos.write(bom);
            bos.write(templateContentBytes);
            // flushBuffer acts on the response's own buffer and commits the headers. Bytes still
            // held in bos reach the response stream when bos is closed in finally.
            response.flushBuffer();

        } catch (Exception e) {
            log.error("系统错误：" + e.getMessage(), e);
            // Rethrowing unchecked lets the failure escape this void handler to the framework's
            // error handling. No ResponseVO is produced here, unlike the JSON handlers.
            throw new RuntimeException(e);
        } finally {
            if (bos != null) {
                try {
                    // A close failure is only logged. If the try already threw, that exception
                    // still propagates; a close error never replaces it.
                    bos.close();
                } catch (IOException e) {
                    log.error("系统错误：" + e.getMessage(), e);
                }
            }
        }
    }

    @SneakyThrows
    private List<String> queryAllParamsFromDb(ElectricField electricField) {

        // Before serialization, every exported row gets this code through setStationCode, which
        // mutates the objects the services returned.
        String header = electricField.getStationCode();
        List<String> valList = new ArrayList<>();

        // Wrapping the single station in a one-element list gives its line the same JSON-array
        // shape as every other line.
        List<ElectricField> electricFields = new ArrayList<>();
        electricFields.add(electricField);
        String val = "ElectricField:::" + JsonBeanUtil.beanToJson(electricFields);
        valList.add(val);

        List<PvModuleModel> pvModuleModelList = pvModuleModelService.getAll();
        // Every block below follows this pattern. It skips a list that is null or empty, so a
        // missing type produces no line at all rather than an empty array. It then stamps the
        // station code on each row and serializes the whole list after a Name::: prefix.
        if (null != pvModuleModelList && pvModuleModelList.size() > 0) {
            for (PvModuleModel bean : pvModuleModelList) {
                bean.setStationCode(header);
            }
            val = "PvModuleModel:::" + JsonBeanUtil.beanToJson(pvModuleModelList);
            valList.add(val);
        }

        List<OverhaulPlan> overhaulPlanList = overHaulPlanService.getAll();
        if (null != overhaulPlanList && overhaulPlanList.size() > 0) {
            for (OverhaulPlan bean : overhaulPlanList) {
                bean.setStationCode(header);
            }
            val = "OverhaulPlan:::" + JsonBeanUtil.beanToJson(overhaulPlanList);
            valList.add(val);
        }

        List<InverterInfo> inverterInfoList = inverterInfoService.getAll();
        if (null != inverterInfoList && inverterInfoList.size() > 0) {
            for (InverterInfo bean : inverterInfoList) {
                bean.setStationCode(header);
            }
            val = "InverterInfo:::" + JsonBeanUtil.beanToJson(inverterInfoList);
            valList.add(val);
        }

        List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoService.getAll();
        if (null != weatherStationInfoList && weatherStationInfoList.size() > 0) {
            for (WeatherStationInfo bean : weatherStationInfoList) {
                bean.setStationCode(header);
            }
            val = "WeatherStationInfo:::" + JsonBeanUtil.beanToJson(weatherStationInfoList);
            valList.add(val);
        }

        List<WindTowerInfo> windTowerInfoList = windTowerInfoService.getAll();
        if (null != windTowerInfoList && windTowerInfoList.size() > 0) {
            for (WindTowerInfo bean : windTowerInfoList) {
                bean.setStationCode(header);
            }
            val = "WindTowerInfo:::" + JsonBeanUtil.beanToJson(windTowerInfoList);
            valList.add(val);
        }

        List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoService.getAll();
        if (null != windTurbineInfoList && windTurbineInfoList.size() > 0) {
            for (WindTurbineInfo bean : windTurbineInfoList) {
                bean.setStationCode(header);
            }
            val = "WindTurbineInfo:::" + JsonBeanUtil.beanToJson(windTurbineInfoList);
            valList.add(val);
        }

        // This list comes from findAll() rather than getAll(); otherwise the block follows the
        // same pattern.
        List<InitJobClass> initJobClassList = initJobClassService.findAll();
        if (null != initJobClassList && initJobClassList.size() > 0) {
            for (InitJobClass bean : initJobClassList) {
                bean.setStationCode(header);
            }
            val = "InitJobClass:::" + JsonBeanUtil.beanToJson(initJobClassList);
            valList.add(val);
        }

        List<Quartz> quartzList = quartzService.getAll();
        if (null != quartzList && quartzList.size() > 0) {
            for (Quartz bean : quartzList) {
                bean.setStationCode(header);
            }
            val = "Quartz:::" + JsonBeanUtil.beanToJson(quartzList);
            valList.add(val);
        }

        List<SysParameter> sysParameterList = sysParameterService.getAll();
        if (null != sysParameterList && sysParameterList.size() > 0) {
            for (SysParameter bean : sysParameterList) {
                bean.setStationCode(header);
            }
            val = "SysParameter:::" + JsonBeanUtil.beanToJson(sysParameterList);
            valList.add(val);
        }

        // The upload services expose get(), and UploadURL exposes findAll(). Each still yields at
        // most one line.
        List<UploadObject> uploadObjectList = uploadObjectService.get();
        if (null != uploadObjectList && uploadObjectList.size() > 0) {
            for (UploadObject bean : uploadObjectList) {
                bean.setStationCode(header);
            }
            val = "UploadObject:::" + JsonBeanUtil.beanToJson(uploadObjectList);
            valList.add(val);
        }

        List<UploadFileChannel> uploadFileChannels = uploadFileChannelService.get();
        if (null != uploadFileChannels && uploadFileChannels.size() > 0) {
            for (UploadFileChannel bean : uploadFileChannels) {
                bean.setStationCode(header);
            }
            val = "UploadFileChannel:::" + JsonBeanUtil.beanToJson(uploadFileChannels);
            valList.add(val);
        }

        List<UploadFileCode> uploadFileCodes = uploadFileCodeService.get();
        if (null != uploadFileCodes && uploadFileCodes.size() > 0) {
            for (UploadFileCode bean : uploadFileCodes) {
                bean.setStationCode(header);
            }
            val = "UploadFileCode:::" + JsonBeanUtil.beanToJson(uploadFileCodes);
            valList.add(val);
        }

        List<UploadURL> uploadURLS = uploadURLService.findAll();
        if (null != uploadURLS && uploadURLS.size() > 0) {
            for (UploadURL bean : uploadURLS) {
                bean.setStationCode(header);
            }
            val = "UploadURL:::" + JsonBeanUtil.beanToJson(uploadURLS);
            valList.add(val);
        }

        List<EquipmentAttribute> equipmentAttributes = equipmentAttributeService.getAll();
        if (null != equipmentAttributes && equipmentAttributes.size() > 0) {
            for (EquipmentAttribute bean : equipmentAttributes) {
                bean.setStationCode(header);
            }
            val = "EquipmentAttribute:::" + JsonBeanUtil.beanToJson(equipmentAttributes);
            valList.add(val);
        }

        // The tunnel lists start here. Their lines appear in this order: file-parse, the five
        // gather kinds, then the four sender kinds.
        List<FileParseTunnelInfo> fileParseTunnelInfos = tunnelInfoService.getAllFileParseTunnel();
        if (null != fileParseTunnelInfos && fileParseTunnelInfos.size() > 0) {
            for (FileParseTunnelInfo bean : fileParseTunnelInfos) {
                bean.setStationCode(header);
            }
            val = "FileParseTunnelInfo:::" + JsonBeanUtil.beanToJson(fileParseTunnelInfos);
            valList.add(val);
        }

        List<Gather104TcpTunnelInfo> gather104TcpTunnelInfos = tunnelInfoService.getAllGather104TcpTunnel();
        if (null != gather104TcpTunnelInfos && gather104TcpTunnelInfos.size() > 0) {
            for (Gather104TcpTunnelInfo bean : gather104TcpTunnelInfos) {
                bean.setStationCode(header);
            }
            val = "Gather104TcpTunnelInfo:::" + JsonBeanUtil.beanToJson(gather104TcpTunnelInfos);
            valList.add(val);
        }

        List<GatherCdtRtuTunnelInfo> gatherCdtRtuTunnelInfos = tunnelInfoService.getAllGatherCdtRtuTunnel();
        if (null != gatherCdtRtuTunnelInfos && gatherCdtRtuTunnelInfos.size() > 0) {
            for (GatherCdtRtuTunnelInfo bean : gatherCdtRtuTunnelInfos) {
                bean.setStationCode(header);
            }
            val = "GatherCdtRtuTunnelInfo:::" + JsonBeanUtil.beanToJson(gatherCdtRtuTunnelInfos);
            valList.add(val);
        }

        List<GatherModbusRtuTunnelInfo> gatherModbusRtuTunnelInfos = tunnelInfoService.getAllGatherModbusRtuTunnel();
        if (null != gatherModbusRtuTunnelInfos && gatherModbusRtuTunnelInfos.size() > 0) {
            for (GatherModbusRtuTunnelInfo bean : gatherModbusRtuTunnelInfos) {
                bean.setStationCode(header);
            }
            val = "GatherModbusRtuTunnelInfo:::" + JsonBeanUtil.beanToJson(gatherModbusRtuTunnelInfos);
            valList.add(val);
        }

        List<GatherModbusTcpTunnelInfo> gatherModbusTcpTunnelInfos = tunnelInfoService.getAllGatherModbusTcpTunnel();
        if (null != gatherModbusTcpTunnelInfos && gatherModbusTcpTunnelInfos.size() > 0) {
            for (GatherModbusTcpTunnelInfo bean : gatherModbusTcpTunnelInfos) {
                bean.setStationCode(header);
            }
            val = "GatherModbusTcpTunnelInfo:::" + JsonBeanUtil.beanToJson(gatherModbusTcpTunnelInfos);
            valList.add(val);
        }

        List<GatherModbusRtuWithTcpServerTunnelInfo> gatherModbusRtuWithTcpServerTunnelInfos = tunnelInfoService.getAllGatherModbusRtuWithTcpServerTunnel();
        if (null != gatherModbusRtuWithTcpServerTunnelInfos && gatherModbusRtuWithTcpServerTunnelInfos.size() > 0) {
            for (GatherModbusRtuWithTcpServerTunnelInfo bean : gatherModbusRtuWithTcpServerTunnelInfos) {
                bean.setStationCode(header);
            }
            val = "GatherModbusRtuWithTcpServerTunnelInfo:::" + JsonBeanUtil.beanToJson(gatherModbusRtuWithTcpServerTunnelInfos);
            valList.add(val);
        }

        List<Sender104TcpTunnelInfo> sender104TcpTunnelInfos = tunnelInfoService.getAllSender104TcpTunnel();
        if (null != sender104TcpTunnelInfos && sender104TcpTunnelInfos.size() > 0) {
            for (Sender104TcpTunnelInfo bean : sender104TcpTunnelInfos) {
                bean.setStationCode(header);
            }
            val = "Sender104TcpTunnelInfo:::" + JsonBeanUtil.beanToJson(sender104TcpTunnelInfos);
            valList.add(val);
        }

        List<SenderCdtRtuTunnelInfo> senderCdtRtuTunnelInfos = tunnelInfoService.getAllSenderCdtRtuTunnel();
        if (null != senderCdtRtuTunnelInfos && senderCdtRtuTunnelInfos.size() > 0) {
            for (SenderCdtRtuTunnelInfo bean : senderCdtRtuTunnelInfos) {
                bean.setStationCode(header);
            }
            val = "SenderCdtRtuTunnelInfo:::" + JsonBeanUtil.beanToJson(senderCdtRtuTunnelInfos);
            valList.add(val);
        }

        List<SenderModbusRtuTunnelInfo> senderModbusRtuTunnelInfos = tunnelInfoService.getAllSenderModbusRtuTunnel();
        if (null != senderModbusRtuTunnelInfos && senderModbusRtuTunnelInfos.size() > 0) {
            for (SenderModbusRtuTunnelInfo bean : senderModbusRtuTunnelInfos) {
                bean.setStationCode(header);
            }
            val = "SenderModbusRtuTunnelInfo:::" + JsonBeanUtil.beanToJson(senderModbusRtuTunnelInfos);
            valList.add(val);
        }

        List<SenderModbusTcpTunnelInfo> senderModbusTcpTunnelInfos = tunnelInfoService.getAllSenderModbusTcpTunnel();
        if (null != senderModbusTcpTunnelInfos && senderModbusTcpTunnelInfos.size() > 0) {
            for (SenderModbusTcpTunnelInfo bean : senderModbusTcpTunnelInfos) {
                bean.setStationCode(header);
            }
            val = "SenderModbusTcpTunnelInfo:::" + JsonBeanUtil.beanToJson(senderModbusTcpTunnelInfos);
            valList.add(val);
        }

        List<ProtocolSenderDataPoint> protocolSenderDataPoints = protocolSenderDataPointService.getAll();
        if (null != protocolSenderDataPoints && protocolSenderDataPoints.size() > 0) {
            for (ProtocolSenderDataPoint bean : protocolSenderDataPoints) {
                bean.setStationCode(header);
            }
            val = "ProtocolSenderDataPoint:::" + JsonBeanUtil.beanToJson(protocolSenderDataPoints);
            valList.add(val);
        }

        List<ProtocolGatherDataPoint> protocolGatherDataPoints = protocolGatherDataPointService.getAll();
        if (null != protocolGatherDataPoints && protocolGatherDataPoints.size() > 0) {
            for (ProtocolGatherDataPoint bean : protocolGatherDataPoints) {
                bean.setStationCode(header);
            }
            val = "ProtocolGatherDataPoint:::" + JsonBeanUtil.beanToJson(protocolGatherDataPoints);
            valList.add(val);
        }

        // The prefix is AgcAvcInfo, not the class name AGC_AVCInfo. Anything that keys lines by
        // prefix must use this spelling.
        List<AGC_AVCInfo> agcAvcInfoList = agcAvcInfoService.getAll();
        if (null != agcAvcInfoList && agcAvcInfoList.size() > 0) {
            for (AGC_AVCInfo bean : agcAvcInfoList) {
                bean.setStationCode(header);
            }
            val = "AgcAvcInfo:::" + JsonBeanUtil.beanToJson(agcAvcInfoList);
            valList.add(val);
        }

        List<BoosterStationInfo> boosterStationInfoList = boosterStationInfoService.getAll();
        if (null != boosterStationInfoList && boosterStationInfoList.size() > 0) {
            for (BoosterStationInfo bean : boosterStationInfoList) {
                bean.setStationCode(header);
            }
            val = "BoosterStationInfo:::" + JsonBeanUtil.beanToJson(boosterStationInfoList);
            valList.add(val);
        }

        List<SubsidiaryEquipmentInfo> subsidiaryEquipmentInfoList = subsidiaryEquipmentInfoService.getAll();
        if (null != subsidiaryEquipmentInfoList && subsidiaryEquipmentInfoList.size() > 0) {
            for (SubsidiaryEquipmentInfo bean : subsidiaryEquipmentInfoList) {
                bean.setStationCode(header);
            }
            val = "SubsidiaryEquipmentInfo:::" + JsonBeanUtil.beanToJson(subsidiaryEquipmentInfoList);
            valList.add(val);
        }

        // Order of insertion is the order of lines in the file. The list always holds at least the
        // ElectricField line, because that line is added unconditionally.
        return valList;
    }

    @RequestMapping("/export")
    public void export(HttpServletResponse response) {

        BufferedOutputStream bos = null;
        try {

            StringBuilder templateContent = new StringBuilder();

            response.setCharacterEncoding("UTF-8");
            // Uses get(), the same lookup as the GET handler. A null record, or a null status,
            // type or province enum, throws a NullPointerException that is logged and rethrown.
            ElectricField electricField = electricFieldService.get();
            // Seventeen quoted column names ending in CRLF. The data row below must supply
            // seventeen values in the same positional order.
            String header = "\"场站编号\",\"场站状态\",\"场站名称\",\"场站标识\",\"别名\",\"装机容量\",\"并网设备数\",\"场站经度\",\"场站纬度\",\"场站类型\",\"上报省调\",\"入库时间\",\"场站海拔\",\"场站所属公司\",\"场站位置\",\"场站面积\",\"合同结束日期\"\r\n";

            StringBuilder content = new StringBuilder();
            // Values are written in the same positional order as the header columns; name, company
            // and location are quoted when they hold a comma, quote or line break. The header names
            // map in order: 别名 is getNetSubstationName, 入库时间 is getInterval, 合同结束日期 is
            // getBackupC. Reordering either list shifts every later column.
            content.append(electricField.getStationCode() + ",");
            content.append(electricField.getStationStatusEnum().getMessage() + ",");
            // escapeCsv returns null for null input, so a missing name prints as the text null, as
            // an unescaped null field does through string concatenation.
            content.append(StringEscapeUtils.escapeCsv(electricField.getName()) + ",");
            content.append(electricField.getSign() + ",");
            content.append(electricField.getNetSubstationName() + ",");
            content.append(electricField.getCapacity() + ",");
            content.append(electricField.getGridCE() + ",");
            content.append(electricField.getLongitude() + ",");
            content.append(electricField.getLatitude() + ",");
            content.append(electricField.getElectricFieldTypeEnum().getMessage() + ",");
            content.append(electricField.getProvinceEnum().getMessage() + ",");
            content.append(electricField.getInterval() + ",");
            content.append(electricField.getAltitude() + ",");
            content.append(StringEscapeUtils.escapeCsv(electricField.getCompany()) + ",");
            content.append(StringEscapeUtils.escapeCsv(electricField.getLocation()) + ",");
            content.append(electricField.getArea() + ",");
            // Every value, including this last one, is followed by a comma. The row ends without a
            // CRLF.
            content.append(electricField.getBackupC() + ",");

            templateContent.append(header);
            templateContent.append(content.toString());

            // Unlike dataDownload, no Content-Length is set here, so the servlet container decides
            // how the body length is sent.
            response.setContentType("application/x-msdownload;charset=UTF-8");
            // The fixed filename is percent-encoded from its UTF-8 bytes, so the non-ASCII
            // characters travel in ASCII form in the header.
            response.setHeader("Content-disposition", "attachment; filename=" + URLEncoder.encode("场站信息数据.csv", "UTF-8"));

            byte[] templateContentBytes = templateContent.toString().getBytes("UTF-8");
            bos = new BufferedOutputStream(response.getOutputStream());
            // UTF-8 BOM
            byte[] bom = new byte[]{(byte) 0xef, (byte) 0xbb, (byte) 0xbf};
            // The BOM goes ahead of the header row so that readers which check for it decode the
            // non-ASCII column names as UTF-8.
            bos.write(bom);
            bos.write(templateContentBytes);
            response.flushBuffer();
            templateContent = null;
        } catch (Exception e) {
            log.error("系统错误：" + e.getMessage(), e);
            // Failure handling matches dataDownload: the error is logged with its exception,
            // rethrown unchecked, and the stream is closed in finally.
            throw new RuntimeException(e);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    log.error("系统错误：" + e.getMessage(), e);
                }
            }
        }
    }
}

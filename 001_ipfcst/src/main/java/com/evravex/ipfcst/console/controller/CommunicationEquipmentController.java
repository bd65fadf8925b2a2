/*
 * Serves a REST resource for communication equipment and exports the station configuration as an
 * Excel file. GET, POST, PUT and DELETE pass straight to CommunicationEquipmentService and wrap
 * either its result or the caught exception in a ResponseVO. The /export handler builds a workbook
 * with several sheets in one writer and streams it as a download. It first reads the
 * ElectricField, whose station status chooses either inverter and weather-station sheets or
 * wind-turbine and wind-tower sheets, and then always adds upload objects, upload channels, gather
 * points, sender points and communication equipment. Lists loaded for earlier sheets are reused by
 * later ones to turn ids into names, so their load order matters.
 */
package com.evravex.ipfcst.console.controller;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.poi.excel.ExcelUtil;
import cn.hutool.poi.excel.ExcelWriter;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.abst.equipmentinfo.AbstractEquipmentInfo;
import com.evravex.ipfcst.common.data.constant.enums.ElectricFieldStatrsEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.BaseTunnelInfo;
import com.evravex.ipfcst.common.data.entity.CommunicationEquipment;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.InverterInfo;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.common.data.entity.ProtocolSenderDataPoint;
import com.evravex.ipfcst.common.data.entity.UploadFileChannel;
import com.evravex.ipfcst.common.data.entity.UploadObject;
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.console.service.CommunicationEquipmentService;
import com.evravex.ipfcst.console.service.ElectricFieldService;
import com.evravex.ipfcst.console.service.InverterInfoService;
import com.evravex.ipfcst.console.service.WeatherStationInfoService;
import com.evravex.ipfcst.console.service.WindTowerInfoService;
import com.evravex.ipfcst.console.service.WindTurbineInfoService;
import com.evravex.ipfcst.dataexchange.service.ProtocolGatherDataPointService;
import com.evravex.ipfcst.dataexchange.service.ProtocolSenderDataPointService;
import com.evravex.ipfcst.dataexchange.service.TunnelInfoService;
import com.evravex.ipfcst.dataexchange.service.equipmentstatusdata.EquipmentInfoService;
import com.evravex.ipfcst.fileupload.service.UploadFileChannelService;
import com.evravex.ipfcst.fileupload.service.UploadObjectService;

import java.io.IOException;
import java.net.URLEncoder;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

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
 * @Description 通信设备信息
 **/
@RestController
@RequestMapping("communicationEquipment")
public class CommunicationEquipmentController
{
    /**
     * Every handler logs its failures here before it returns an error ResponseVO or sets an error
     * status.
     */
    private static final Logger log = LoggerFactory.getLogger(CommunicationEquipmentController.class);


    /**
     * Backs the four CRUD endpoints; the export also uses it to turn Boolean text into display
     * text with formateBoolen and to list the rows of the last sheet.
     */
    @Autowired
    CommunicationEquipmentService communicationEquipmentService;

    /**
     * Supplies inverter rows, read only when the station status is E1.
     */
    @Autowired
    InverterInfoService inverterInfoService;

    /**
     * Supplies wind-turbine rows, read only when the station status is anything other than E1.
     */
    @Autowired
    WindTurbineInfoService windTurbineInfoService;

    /**
     * Supplies weather-station rows, read only in the E1 branch of the export.
     */
    @Autowired
    WeatherStationInfoService weatherStationInfoService;

    /**
     * Supplies wind-tower rows, read only in the non-E1 branch of the export.
     */
    @Autowired
    WindTowerInfoService windTowerInfoService;

    /**
     * Its list is loaded once and used twice: for the upload-object sheet and to map each
     * channel's upload object id to a name.
     */
    @Autowired
    UploadObjectService uploadObjectService;

    /**
     * Supplies the rows of the upload-channel sheet.
     */
    @Autowired
    UploadFileChannelService uploadFileChannelService;

    /**
     * Gather points are loaded before the sender sheet is built, because sender points refer to
     * them by id.
     */
    @Autowired
    ProtocolGatherDataPointService protocolGatherDataPointService;

    /**
     * Supplies the rows of the sender-point sheet.
     */
    @Autowired
    ProtocolSenderDataPointService protocolSenderDataPointService;

    /**
     * The single ElectricField it returns picks the export branch and names the station-level
     * points, those whose equipment type code is 0.
     */
    @Autowired
    ElectricFieldService electricFieldService;

    /**
     * Its combined equipment list is searched by id and type code to name the device behind each
     * gather point.
     */
    @Autowired
    EquipmentInfoService equipmentInfoService;

    /**
     * Its tunnel list turns the tunnel ids on gather and sender points into tunnel names.
     */
    @Autowired
    TunnelInfoService tunnelInfoService;



    /**
     * @Description: 查询通信设备
     */
    @GetMapping
    public ResponseVO get()
    {
        // Any exception from the service is caught, logged with its text and returned as an error
        // ResponseVO, so the client gets the error inside the normal response body.
        try
        {
            return ResponseVO.success(communicationEquipmentService.get());
        }
        catch (Exception e)
        {
            log.error("查询通信设备异常" + e);
            return ResponseVO.error(e);
        }
    }

    /**
     * @Description: 保存通信设备
     * @Param: CommunicationEquipment communicationEquipment 通信设备实体
     */
    @PostMapping
    public ResponseVO save(@RequestBody CommunicationEquipment communicationEquipment)
    {
        // The client receives whatever the service's save returns, wrapped in a success
        // ResponseVO.
        try
        {
            return ResponseVO.success(communicationEquipmentService.save(communicationEquipment));
        }
        catch (Exception e)
        {
            log.error("保存通信设备异常" + e);
            return ResponseVO.error(e);
        }

    }

    /**
     * @Description: 修改通信设备
     * @Param: CommunicationEquipment communicationEquipment 通信设备实体
     * @return: communicationEquipment 通信设备实体
     */
    @PutMapping
    public ResponseVO putCommEq(@RequestBody CommunicationEquipment communicationEquipment)
    {
        // Updates go through the same service save call as POST, so the two verbs differ only in
        // the message they log on failure.
        try
        {
            return ResponseVO.success(communicationEquipmentService.save(communicationEquipment));
        }
        catch (Exception e)
        {
            log.error("修改通信设备异常" + e);
            return ResponseVO.error(e);
        }
    }

    /**
     * @Description: 删除通信设备
     * @Param: Integer id  通信设备id
     * @return: 1
     */
    @DeleteMapping("/{id}")
    public ResponseVO deleteCommEq(@PathVariable Integer id)
    {
        // The success payload is the constant 1 rather than a row count, so it reports only that
        // delete returned without throwing.
        try
        {
            communicationEquipmentService.delete(id);
            return ResponseVO.success(1);
        }
        catch (Exception e)
        {
            log.error("删除通信设备异常" + e);
            return ResponseVO.error(e);
        }
    }

    /**
     * @Description: 导出信息配置excel
     */
    @RequestMapping("/export")
    public void export(HttpServletResponse response)
    {
        // Both start as null so the finally block can tell whether they were ever opened; a
        // failure before getWriter or getOutputStream leaves them null and their close is skipped.
        ExcelWriter writer = null;
        ServletOutputStream out = null;
        try
        {
            // Read first because its status chooses the branch below and its name is reused for
            // station-level points in the gather and sender sheets.
            ElectricField electricField=electricFieldService.get();
            //获取ExcelWriter对象
            writer = ExcelUtil.getWriter();

            // E1 selects the inverter and weather-station sheets; any other status takes the else
            // branch with turbine and tower sheets.
            if (electricField.getStationStatusEnum().equals(ElectricFieldStatrsEnum.E1))
            {
                // A new writer starts on one default sheet at index 0, which is renamed instead of
                // added so the workbook does not begin with an empty sheet.
                writer.renameSheet(0, "逆变器");
                //逆变器信息
                List<InverterInfo> inverterInfos = inverterInfoService.getAll();
                // The header has nine columns, and the loop below must add each value in the same
                // order so that cells line up under their headings.
                List<String> inv2 = CollUtil.newArrayList("逆变器名称", "是否组串式", "逆变器效率（%）", "额定功率（KW）", "箱式变压器", "集电线路", "光伏组件型号", "光伏组件数量（个）", "逆变器是否样板机");
                List<List<String>> invs = CollUtil.newArrayList();
                invs.add(inv2);
                for (int i = 0; i < inverterInfos.size(); i++)
                {
                    List<String> inv = CollUtil.newArrayList();
                    inv.add(inverterInfos.get(i).getName());
                    // Boolean fields are converted with toString and then passed through
                    // formateBoolen, the same conversion used for every yes/no column in the
                    // export.
                    inv.add(communicationEquipmentService.formateBoolen(inverterInfos.get(i).getGroupSeries().toString()));
                    inv.add(inverterInfos.get(i).getEfficiency().toString());
                    inv.add(inverterInfos.get(i).getCapacity().toString());
                    inv.add(inverterInfos.get(i).getBox());
                    inv.add(inverterInfos.get(i).getCollectorCircuit());
                    inv.add(inverterInfos.get(i).getBatteryModel());
                    inv.add(inverterInfos.get(i).getBatteryNumber().toString());
                    inv.add(communicationEquipmentService.formateBoolen(inverterInfos.get(i).getSample().toString()));
                    invs.add(inv);
                    inv = null;
                }
                // Each inner list is written as one row, the header list first, so this sheet
                // holds the header plus one row per inverter.
                writer.write(invs, true);


                //气象站信息
                ExcelWriter qxzrSheet = writer.setSheet("气象站");
                List<WeatherStationInfo> weatherStationInfos = weatherStationInfoService.getAll();
                List<String> qxz2 = CollUtil.newArrayList("气象站名称", "生产商", "型号", "安装时间", "是否上报", "绑定通道", "入库间隔（/s）");
                List<List<String>> qxzs = CollUtil.newArrayList();
                qxzs.add(qxz2);
                for (int i = 0; i < weatherStationInfos.size(); i++)
                {
                    List<String> qxz = CollUtil.newArrayList();
                    qxz.add(weatherStationInfos.get(i).getName());
                    qxz.add(weatherStationInfos.get(i).getManufacturer());
                    qxz.add(weatherStationInfos.get(i).getModelNumber());
                    qxz.add(weatherStationInfos.get(i).getInstallationTime().toString());
                    qxz.add(communicationEquipmentService.formateBoolen(weatherStationInfos.get(i).getReport().toString()));
                    qxz.add(weatherStationInfos.get(i).getBindTunnel());
                    qxz.add(weatherStationInfos.get(i).getInterval().toString());
                    qxzs.add(qxz);
                    qxz = null;
                }
                qxzrSheet.write(qxzs, true);

            } else
            {
                writer.renameSheet(0, "风机");
                //风机基础信息
                List<WindTurbineInfo> windTurbineInfos = windTurbineInfoService.getAll();
                // The header has twenty-one columns, and the loop below adds exactly twenty-one
                // cells per turbine in the same order.
                List<String> fj2 = CollUtil.newArrayList("风机名称", "生产商", "型号", "安装时间", "是否上报", "是否样板机", "风机等级", "设计空气密度", "切入速度", "额定风速", "切出速度", "生存风速", "叶轮直径（m）", "最大转速（m）", "最小转速（m）", "额定转速（m）", "轮毂高度（m）", "并网日期（m）", "使用寿命", "最大功率", "风机是否样板机");
                List<List<String>> fjs = CollUtil.newArrayList();
                fjs.add(fj2);
                for (int i = 0; i < windTurbineInfos.size(); i++)
                {
                    List<String> fj = CollUtil.newArrayList();
                    fj.add(windTurbineInfos.get(i).getName());
                    fj.add(windTurbineInfos.get(i).getManufacturer());
                    fj.add(windTurbineInfos.get(i).getModelNumber());
                    fj.add(windTurbineInfos.get(i).getInstallationTime().toString());
                    fj.add(communicationEquipmentService.formateBoolen(windTurbineInfos.get(i).getReport().toString()));
                    fj.add(communicationEquipmentService.formateBoolen(windTurbineInfos.get(i).getSample().toString()));
                    fj.add(windTurbineInfos.get(i).getGrade().toString());
                    fj.add(windTurbineInfos.get(i).getAirDensity().toString());
                    fj.add(windTurbineInfos.get(i).getCutInSpeed().toString());
                    fj.add(windTurbineInfos.get(i).getRatedWindSpeed().toString());
                    fj.add(windTurbineInfos.get(i).getCutOutSpeed().toString());
                    fj.add(windTurbineInfos.get(i).getLiveWindSpeed().toString());
                    fj.add(windTurbineInfos.get(i).getWindWheelDiameter().toString());
                    fj.add(windTurbineInfos.get(i).getWindWheelMaxSpeed().toString());
                    fj.add(windTurbineInfos.get(i).getWindWheelMinSpeed().toString());
                    fj.add(windTurbineInfos.get(i).getWindWheelRatedSpeed().toString());
                    fj.add(windTurbineInfos.get(i).getHubHeight().toString());
                    fj.add(windTurbineInfos.get(i).getParallelInDate().toString());
                    fj.add(windTurbineInfos.get(i).getLifeLength().toString());
                    fj.add(windTurbineInfos.get(i).getMaxPower().toString());
                    fj.add(communicationEquipmentService.formateBoolen(windTurbineInfos.get(i).getSample().toString()));
                    fjs.add(fj);
                    fj = null;
                }
                writer.write(fjs, true);

                //测风塔信息
                ExcelWriter cftSheet = writer.setSheet("测风塔");
                List<WindTowerInfo> windTowerInfos = windTowerInfoService.getAll();
                List<String> cft2 = CollUtil.newArrayList("测风塔名称", "生产商", "型号", "安装时间", "是否上报", "是否样板机", "绑定通道", "入库间隔（/s）");
                List<List<String>> cfts = CollUtil.newArrayList();
                cfts.add(cft2);
                for (int i = 0; i < windTowerInfos.size(); i++)
                {
                    List<String> cft = CollUtil.newArrayList();
                    cft.add(windTowerInfos.get(i).getName());
                    cft.add(windTowerInfos.get(i).getManufacturer());
                    cft.add(windTowerInfos.get(i).getModelNumber());
                    cft.add(windTowerInfos.get(i).getInstallationTime().toString());
                    cft.add(communicationEquipmentService.formateBoolen(windTowerInfos.get(i).getReport().toString()));
                    cft.add(communicationEquipmentService.formateBoolen(windTowerInfos.get(i).getSample().toString()));
                    cft.add(windTowerInfos.get(i).getBindTunnel());
                    cft.add(windTowerInfos.get(i).getInterval().toString());
                    cfts.add(cft);
                    cft = null;
                }
                cftSheet.write(cfts, true);
            }

            //上报对象信息
            ExcelWriter objectSheet = writer.setSheet("上报对象");
            List<UploadObject> uploadObjects = uploadObjectService.get();
            List<String> object2 = CollUtil.newArrayList("名称", "编号","上报文件类型", "上报文件字符集", "上报协议", "上报恒远D5000");
            List<List<String>> objects = CollUtil.newArrayList();
            objects.add(object2);
            for (int i = 0; i < uploadObjects.size(); i++)
            {
                List<String> object = CollUtil.newArrayList();
                object.add(uploadObjects.get(i).getUploadObjectName());
                object.add(uploadObjects.get(i).getObjectNo());
                // The file type holds one or more FileTypeEnum constant names; each name is mapped
                // to its message for display.
                String str=uploadObjects.get(i).getUploadFileType();
                // Two constant names separated by a comma split into two elements: at k=0 the
                // first message and a comma are appended, and at k=1 only the second message, so
                // the cell lists both with no trailing comma. A name that matches no constant
                // makes valueOf throw IllegalArgumentException, which the IOException catch below
                // does not handle.
                if (str.contains(","))
                {
                    String[] fileType=str.split(",");
                    String str1="";
                    for (int k = 0; k <fileType.length ; k++)
                    {
                        str1+=FileTypeEnum.valueOf(FileTypeEnum.class,fileType[k]).getMessage();
                        if (k != fileType.length - 1)
                        {
                            str1 += ",";
                        }
                    }
                    object.add(str1);
                }
                else
                {
                    // A single name without a comma is mapped directly, with the same valueOf rule
                    // as above.
                    object.add(FileTypeEnum.valueOf(FileTypeEnum.class,uploadObjects.get(i).getUploadFileType()).getMessage());
                }

                object.add(uploadObjects.get(i).getUploadFileCharSetEnum().getMessage());
                object.add(uploadObjects.get(i).getUploadProtocolEnum().getMessage());
                // getUploadD5000 is passed without toString, so it already supplies text to
                // formateBoolen.
                object.add(communicationEquipmentService.formateBoolen( uploadObjects.get(i).getUploadD5000()));
                objects.add(object);
                object = null;
            }
            objectSheet.write(objects, true);


            //上报通道信息
            ExcelWriter objectTunnelSheet = writer.setSheet("上报通道");
            List<UploadFileChannel> uploadFileChannels = uploadFileChannelService.get();
            List<String> objectTunnel2 = CollUtil.newArrayList("上报对象名称", "通道名称", "通道使用状态", "本地IP", "本地端口", "远端IP", "远端端口", "上报文件名称长度","上报文件单次传输字节","用户名","密码","服务端路径","SFTP连接方式","SFTP密钥路径","SFTP密钥密码","通道备注","FTP模式");
            List<List<String>> objectTunnels = CollUtil.newArrayList();
            objectTunnels.add(objectTunnel2);
            for (int i = 0; i < uploadFileChannels.size(); i++)
            {
                List<String> objectTunnel = CollUtil.newArrayList();
                // Starts empty so that a channel whose upload object id matches no loaded object
                // gets a blank name cell and the row keeps its column count.
                String str="";
                for (int j = 0; j <uploadObjects.size() ; j++)
                {
                    // A linear scan of the upload objects loaded for the previous sheet, which
                    // stops at the first matching id.
                    if (uploadObjects.get(j).getId().equals(uploadFileChannels.get(i).getUploadObjectId()))
                    {
                        str=uploadObjects.get(j).getUploadObjectName();
                        break;
                    }
                }
                objectTunnel.add(str);
                objectTunnel.add(uploadFileChannels.get(i).getChannelName());
                objectTunnel.add(uploadFileChannels.get(i).getChannelStatusEnum().getMessage());
                objectTunnel.add(uploadFileChannels.get(i).getLocalIp());
                objectTunnel.add(uploadFileChannels.get(i).getLocalPort());
                objectTunnel.add(uploadFileChannels.get(i).getRemoteIp());
                objectTunnel.add(uploadFileChannels.get(i).getRemotePort());
                // When the file-name-length enum is null, both it and the single-transfer-byte
                // column are written blank, which keeps the row at seventeen cells like the
                // header.
                if (uploadFileChannels.get(i).getUploadFileNameLengthEnum()!=null)
                {
                    objectTunnel.add(uploadFileChannels.get(i).getUploadFileNameLengthEnum().getMessage());
                    objectTunnel.add(uploadFileChannels.get(i).getUploadFileSingleByteEnum().getMessage());
                }
                else
                {
                    objectTunnel.add("");
                    objectTunnel.add("");
                }
                objectTunnel.add(uploadFileChannels.get(i).getUploadUserName());
                objectTunnel.add(uploadFileChannels.get(i).getUploadPassword());
                objectTunnel.add(uploadFileChannels.get(i).getPathService());
                // Each optional enum column becomes an empty cell when the enum is null, so later
                // columns do not shift left.
                if (uploadFileChannels.get(i).getSftpConnectModeEnum()!=null)
                {
                    objectTunnel.add(uploadFileChannels.get(i).getSftpConnectModeEnum().getMessage());
                }
                else
                {
                    objectTunnel.add("");
                }

                objectTunnel.add(uploadFileChannels.get(i).getKeyFilePath());
                objectTunnel.add(uploadFileChannels.get(i).getPassPhrase());
                objectTunnel.add(uploadFileChannels.get(i).getChannelRemarks());
                if (uploadFileChannels.get(i).getFtpPassiveModeEnum()!=null)
                {
                    objectTunnel.add(uploadFileChannels.get(i).getFtpPassiveModeEnum().getMessage());
                }
                else
                {
                    objectTunnel.add("");
                }

                objectTunnels.add(objectTunnel);
                objectTunnel = null;
            }
            objectTunnelSheet.write(objectTunnels, true);

            //设备实体
            List<AbstractEquipmentInfo> infos=equipmentInfoService.getAllEquipmentInfo();
            //通道信息
            List<BaseTunnelInfo> tunnelInfos=tunnelInfoService.getAllTunnel();
            //采集点表
            ExcelWriter gatherPointSheet = writer.setSheet("采集点表");
            List<ProtocolGatherDataPoint> protocolGatherDataPoints=protocolGatherDataPointService.getAll();
            List<String> gatherPoint2 = CollUtil.newArrayList("设备名称", "设备属性","数据源","倍率","使用通道","通道点位","通道数据类型","数据生成公式", "是否考核", "最大变化值", "最大值", "最小值", "最长持续时间（min）");
            List<List<String>> gatherPoints = CollUtil.newArrayList();
            gatherPoints.add(gatherPoint2);
            for (int i = 0; i < protocolGatherDataPoints.size(); i++)
            {
                List<String> gatherPoint = CollUtil.newArrayList();
                // A type code of 0 takes the name from the ElectricField; any other code searches
                // infos for an entry with both the same id and the same type code, so an id shared
                // by two equipment types resolves to the right device.
                Integer code=protocolGatherDataPoints.get(i).getEquipmentAttribute().getEquipmentType().getCode();
                if (code!=0)
                {
                    for (int j = 0; j <infos.size() ; j++)
                    {
                        if (infos.get(j).getId().equals(protocolGatherDataPoints.get(i).getEquipmentId())&&
                                protocolGatherDataPoints.get(i).getEquipmentAttribute().getEquipmentType().getCode()== infos.get(j).getEquipmentType().getCode())
                        {
                            gatherPoint.add(infos.get(j).getName());
                            break;
                        }
                    }
                }
                else
                {
                    gatherPoint.add(electricField.getName());
                }
                gatherPoint.add(protocolGatherDataPoints.get(i).getEquipmentAttribute().getExplanation());
                gatherPoint.add(protocolGatherDataPoints.get(i).getDataSource().getMessage());
                gatherPoint.add(protocolGatherDataPoints.get(i).getMagnification().toString());
                // The data source's display message is compared with the external-access text:
                // external points fill tunnel, point number and point type and leave the formula
                // blank, while other points leave those three blank and fill the formula, so each
                // branch adds four cells.
                if (protocolGatherDataPoints.get(i).getDataSource().getMessage().equals("外部接入"))
                {
                    for (int j = 0; j < tunnelInfos.size(); j++)
                    {
                        if (protocolGatherDataPoints.get(i).getTunnelId().equals(tunnelInfos.get(j).getId()))
                        {
                            gatherPoint.add(tunnelInfos.get(j).getTunnelName());
                        }
                    }
                    gatherPoint.add(protocolGatherDataPoints.get(i).getProtocolPointNo().toString());
                    gatherPoint.add(protocolGatherDataPoints.get(i).getProtocolPointType().getDescribe());
                    gatherPoint.add("");
                }
                else
                {
                    for (int j = 0; j < 3; j++)
                    {
                        gatherPoint.add("");
                    }
                    gatherPoint.add(protocolGatherDataPoints.get(i).getGenerationRegulation());
                }
                // needAudit is a Boolean rendered as text through formateBoolen, the same as the
                // other yes/no columns.
                String str=protocolGatherDataPoints.get(i).getNeedAudit().toString();
                gatherPoint.add(communicationEquipmentService.formateBoolen(str));
                // Audited points fill the four limit columns, and other points get four blanks, so
                // the limits are shown only where they apply.
                if (protocolGatherDataPoints.get(i).getNeedAudit())
                {
                    gatherPoint.add(protocolGatherDataPoints.get(i).getMaxChangeValue().toString());
                    gatherPoint.add(protocolGatherDataPoints.get(i).getMaxValue().toString());
                    gatherPoint.add(protocolGatherDataPoints.get(i).getMinValue().toString());
                    gatherPoint.add(protocolGatherDataPoints.get(i).getMaxDuration().toString());
                }
                else
                {
                    for (int j = 0; j < 4; j++)
                    {
                        gatherPoint.add("");
                    }
                }
                gatherPoints.add(gatherPoint);
                gatherPoint = null;
            }
            gatherPointSheet.write(gatherPoints, true);


            //转发表
            ExcelWriter senderPointSheet = writer.setSheet("转发点表");
            // Gather points and tunnels are already in memory here; only the sender points are
            // fetched for this sheet.
            List<ProtocolSenderDataPoint> protocolSenderDataPoints=protocolSenderDataPointService.get();
            List<String> senderPoint2 = CollUtil.newArrayList("数据源", "倍率", "通道名","通道点位", "通道数据类型","设备名",  "设备类型", "设备属性", "预测数据属性","预测天数（天/时）","预测数据的点位");
            List<List<String>> senderPoints = CollUtil.newArrayList();
            senderPoints.add(senderPoint2);
            for (int i = 0; i < protocolSenderDataPoints.size(); i++)
            {
                List<String> senderPoint = CollUtil.newArrayList();
                senderPoint.add(protocolSenderDataPoints.get(i).getDataSource().getMessage());
                senderPoint.add(protocolSenderDataPoints.get(i).getMagnification().toString());
                // Tunnel names are resolved by comparing each tunnel's id with the sender point's
                // tunnel id, the same lookup used in the gather sheet.
                for (int j = 0; j <tunnelInfos.size() ; j++)
                {
                    if (protocolSenderDataPoints.get(i).getTunnelId().equals(tunnelInfos.get(j).getId()))
                    {
                        senderPoint.add(tunnelInfos.get(j).getTunnelName());
                    }
                }
                senderPoint.add(protocolSenderDataPoints.get(i).getProtocolPointNo().toString());
                senderPoint.add(protocolSenderDataPoints.get(i).getProtocolPointType().getDescribe());
                // A sender point tied to a gather point finds it by id and fills device name,
                // equipment type message and attribute explanation, then leaves the three forecast
                // columns blank; a point with no gather point leaves the three device columns
                // blank and fills forecast type, forecast node and point number.
                if (protocolSenderDataPoints.get(i).getGatherPoint()!=null)
                {
                    ProtocolGatherDataPoint pointPo=new ProtocolGatherDataPoint();
                    for (int j = 0; j <protocolGatherDataPoints.size() ; j++)
                    {
                        if (protocolSenderDataPoints.get(i).getGatherPoint().equals(protocolGatherDataPoints.get(j).getId()))
                        {
                            // The device name follows the same rule as the gather sheet: code 0
                            // uses the ElectricField name, and any other code is matched in infos
                            // on both id and type code.
                            Integer code=protocolGatherDataPoints.get(j).getEquipmentAttribute().getEquipmentType().getCode();
                            if (code!=0)
                            {
                                for (int k = 0; k <infos.size() ; k++)
                                {
                                    if (infos.get(k).getId().equals(protocolGatherDataPoints.get(j).getEquipmentId())&&
                                            protocolGatherDataPoints.get(j).getEquipmentAttribute().getEquipmentType().getCode()== infos.get(k).getEquipmentType().getCode())
                                    {
                                        senderPoint.add(infos.get(k).getName());
                                        break;
                                    }
                                }



                            }
                            else
                            {
                                senderPoint.add(electricField.getName());
                            }
                            senderPoint.add(protocolGatherDataPoints.get(j).getEquipmentAttribute().getEquipmentType().getMessage());
                            senderPoint.add(protocolGatherDataPoints.get(j).getEquipmentAttribute().getExplanation());

                            break;
                        }
                    }
                    for (int j = 0; j <3 ; j++)
                    {
                        senderPoint.add("");
                    }
                }
                else
                {

                    // The three blanks here stand for the device name, device type and attribute
                    // columns, which only gather-point-based sender points have.
                    for (int j = 0; j <3 ; j++)
                    {
                        senderPoint.add("");
                    }
                    senderPoint.add(protocolSenderDataPoints.get(i).getForecastForSendAttribute().getForecastType().getDescribe());
                    senderPoint.add(protocolSenderDataPoints.get(i).getForecastForSendAttribute().getForecastNode().toString());
                    senderPoint.add(protocolSenderDataPoints.get(i).getForecastForSendAttribute().getPointNumber().toString());
                }

                senderPoints.add(senderPoint);
                senderPoint=null;
            }
            senderPointSheet.write(senderPoints, true);


            //通信设备信息
            ExcelWriter commEqSheet = writer.setSheet("通信设备");
            // The last sheet is the communication equipment itself, twelve columns per row.
            List<CommunicationEquipment> commEqList = communicationEquipmentService.get();
            List<String> commEq2 = CollUtil.newArrayList("通信设备", "网卡名称", "网卡Ip地址", "子网掩码","网关", "端口","功率预测系统","系统网卡名称","系统网卡Ip地址","系统子网掩码","系统网关","系统端口");
            List<List<String>> commEqs = CollUtil.newArrayList();
            commEqs.add(commEq2);
            for (int i = 0; i < commEqList.size(); i++)
            {
                List<String> commEq = CollUtil.newArrayList();
                commEq.add(commEqList.get(i).getName());
                commEq.add(commEqList.get(i).getNetCardName());
                commEq.add(commEqList.get(i).getNetCardIp());
                commEq.add(commEqList.get(i).getNetmask());
                commEq.add(commEqList.get(i).getGateway());
                commEq.add(commEqList.get(i).getPort());
                commEq.add(commEqList.get(i).getSystemName());
                commEq.add(commEqList.get(i).getSystemNetCardName());
                commEq.add(commEqList.get(i).getSystemNetCardIp());
                commEq.add(commEqList.get(i).getSystemNetmask());
                commEq.add(commEqList.get(i).getSystemGateway());
                commEq.add(commEqList.get(i).getSystemPort());
                commEqs.add(commEq);
                commEq = null;
            }
            commEqSheet.write(commEqs, true);


            //输出流
            //excel文件名
            String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
            String fileName = "信息数据" + now + ".xls";
            // The download content type and the attachment disposition below make the browser save
            // the body as a file instead of showing it.
            response.setContentType("application/x-msdownload;charset=utf-8");
            // URLEncoder.encode turns the UTF-8 bytes of the Chinese file name into percent
            // escapes so the header value stays ASCII.
            response.setHeader("Content-disposition", "attachment; filename=" + URLEncoder.encode(fileName, "UTF-8"));
            // The headers are set before the stream is obtained and written, because headers
            // cannot be changed once the body has been committed.
            out = response.getOutputStream();
            // flush writes the whole in-memory workbook to the response, and true tells it to
            // close out afterwards.
            writer.flush(out, true);
        }
        catch (IOException e)
        {
            // Only IOException is handled here; a runtime exception from a service call or an enum
            // lookup leaves the method after the finally block has run. Setting status 500 has no
            // effect if part of the body has already been committed.
            log.error("导出信息配置excel异常", e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        finally
        {
            if (writer != null)
            {
                // Closing the writer releases the in-memory workbook, whether or not the export
                // finished.
                writer.close();
            }
            // IoUtil.close skips null and swallows close errors, so a stream that flush has
            // already closed is closed again quietly.
            IoUtil.close(out);
        }
    }


}

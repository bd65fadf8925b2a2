/*
 * Serves the sender data points, the point table a tunnel forwards, over REST. Storage goes
 * through ProtocolSenderDataPointService, and gather points, tunnel info and equipment info are
 * joined in for display and spreadsheet export. The read endpoints sort senders by tunnel id, then
 * protocol point number, and pair each sender with the gather point whose id equals its
 * gatherPoint. The forecast batch endpoint numbers new points after the tunnel's current maximum.
 * Manual value setting looks the point up, then hands it to the live tunnel held by the
 * ProtocolTunnelContainer singleton. Most handlers catch exceptions, log them and answer with a
 * failure ResponseVO.
 */
package com.evravex.ipfcst.dataexchange.controller;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.poi.excel.ExcelUtil;
import cn.hutool.poi.excel.ExcelWriter;

import com.alibaba.fastjson.JSONObject;
import com.evravex.ipfcst.aop.SaveValidate;
import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.abst.equipmentinfo.AbstractEquipmentInfo;
import com.evravex.ipfcst.common.data.constant.enums.DataSourceEnum;
import com.evravex.ipfcst.common.data.entity.BaseTunnelInfo;
import com.evravex.ipfcst.common.data.entity.ForecastForSendAttribute;
import com.evravex.ipfcst.common.data.entity.ProtocolDataType;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.common.data.entity.ProtocolSenderDataPoint;
import com.evravex.ipfcst.dataexchange.container.ProtocolTunnelContainer;
import com.evravex.ipfcst.dataexchange.exception.DataExchangeException;
import com.evravex.ipfcst.dataexchange.repository.ForecastForSendAttributeRepository;
import com.evravex.ipfcst.dataexchange.service.EquipmentAttributeService;
import com.evravex.ipfcst.dataexchange.service.ProtocolGatherDataPointService;
import com.evravex.ipfcst.dataexchange.service.ProtocolSenderDataPointService;
import com.evravex.ipfcst.dataexchange.service.TunnelInfoService;
import com.evravex.ipfcst.dataexchange.service.equipmentstatusdata.EquipmentInfoService;
import com.evravex.ipfcst.dataexchange.tunnelworker.senders.DataSenderInterface;

import java.io.IOException;
import java.net.URLEncoder;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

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

@RestController
@RequestMapping("/dataExchange/senderProtocolDataPoint")
public class ProtocolSenderDataPointController {

    private static final Logger log = LoggerFactory.getLogger(ProtocolSenderDataPointController.class);
    @Autowired
    EquipmentAttributeService equipmentAttributeService;
    /**
     * These three collaborators are set once through the constructor below; the remaining services
     * are field-injected.
     */
    private ProtocolSenderDataPointService protocolSenderDataPointService;
    private ProtocolGatherDataPointService protocolGatherDataPointService;
    private ForecastForSendAttributeRepository forecastForSendAttributeRepository;

    /**
     * Supplies the Slave-type tunnel list whose names fill the export's tunnel-name column.
     */
    @Autowired
    TunnelInfoService tunnelInfoService;

    /**
     * Used by export to turn a gather point's equipment id into an equipment name.
     */
    @Autowired
    EquipmentInfoService equipmentInfoService;


    @Autowired
    public ProtocolSenderDataPointController(ProtocolSenderDataPointService protocolSenderDataPointService, ProtocolGatherDataPointService protocolGatherDataPointService, ForecastForSendAttributeRepository forecastForSendAttributeRepository) {
        this.protocolSenderDataPointService = protocolSenderDataPointService;
        this.protocolGatherDataPointService = protocolGatherDataPointService;
        this.forecastForSendAttributeRepository = forecastForSendAttributeRepository;

    }

    /**
     * Returns the sender points exactly as the service's get() yields them, unsorted and without
     * gather-point details.
     */
    @GetMapping("/senderDataPoint")
    public ResponseVO getSenderDataPoint() {
        try {
            return ResponseVO.success(protocolSenderDataPointService.get());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("查询异常");
            return ResponseVO.fail();
        }
    }

    /**
     * Builds one map per output row with the keys sender, equipmentId and equipmentAttribute, so a
     * client gets the point together with the equipment it reads from.
     */
    @GetMapping("/DataPoint")
    public ResponseVO getDataPoint() {
        try {
            List list =  new ArrayList<>();
            List<ProtocolSenderDataPoint> senderDataPoints = protocolSenderDataPointService.get();
            List<ProtocolGatherDataPoint> gatherDataPoints=protocolGatherDataPointService.getAll();
            // Orders rows by tunnel, then point number; for example (T1,2),(T2,1),(T1,1) become
            // (T1,1),(T1,2),(T2,1).
            senderDataPoints.sort(Comparator.comparing(ProtocolSenderDataPoint::getTunnelId).thenComparing(ProtocolSenderDataPoint::getProtocolPointNo));
            for (int i=0;i< senderDataPoints.size();i++){
                HashMap map = new HashMap();
                // A sender tied to a gather point gets one row per gather point whose id equals
                // its gatherPoint. If no gather point matches, the sender does not appear in the
                // result at all.
                if(senderDataPoints.get(i).getGatherPoint()!=null) {
                    for(int j=0;j< gatherDataPoints.size();j++) {
                        if(senderDataPoints.get(i).getGatherPoint().equals(gatherDataPoints.get(j).getId())) {
                            map.put("sender", senderDataPoints.get(i));
                            map.put("equipmentId",gatherDataPoints.get(j).getEquipmentId());
                            map.put("equipmentAttribute",gatherDataPoints.get(j).getEquipmentAttribute());
                            list.add(map);
                        }
                    }
                }
                else{
                    // Senders without a gather point get explicit null equipment fields, so every
                    // row carries the same three keys.
                    map.put("sender", senderDataPoints.get(i));
                    map.put("equipmentId",null);
                    map.put("equipmentAttribute",null);
                    list.add(map);
                }
            }

            return ResponseVO.success(list);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("查询异常");
            return ResponseVO.fail();
        }
   }

    /**
     * The tunnelId comes from a query parameter. There is no try/catch, so service exceptions
     * propagate. This is the same maximum that batchSaveSenderDataPoint starts numbering from.
     */
    @GetMapping("/maxProtocolNoInTunnel")
    public ResponseVO getMaxProtocolNoInTunnel(String tunnelId) {
        return ResponseVO.success(protocolSenderDataPointService.getMaxProtocolNoInTunnel(tunnelId));
    }

    @GetMapping("/findByTunnelId/{tunnelId}")
    public ResponseVO findByTunnelId(@PathVariable("tunnelId") String tunnelId) {
        try {
            List<Map> list=protocolSenderDataPointService.getPointByTunnelId(tunnelId);
            return ResponseVO.success(list);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("根据通道id查询异常");
            return ResponseVO.fail();
        }
    }

    /**
     * A non-numeric equipmentType segment is rejected during request binding, before this method
     * runs.
     */
    @GetMapping("/findByTunnelIdAndGatherPoint/{tunnelId}/{equipmentId}/{equipmentType}")
    public ResponseVO findByTunnelIdAndGatherPoint(@PathVariable("tunnelId") String tunnelId, @PathVariable("equipmentId") String equipmentId, @PathVariable("equipmentType") Integer equipmentType) {
        try {
            List list = protocolSenderDataPointService.getPointByTunnelIdAndPointId(tunnelId, equipmentId, equipmentType);
            return ResponseVO.success(list);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("根据采集点表查询异常");
            return ResponseVO.fail();
        }
    }

    /**
     * Create and update both call the same service save(); they differ only in HTTP method and log
     * text.
     */
    @PostMapping("/saveDataPoint")
    @SaveValidate
    public ResponseVO saveSenderDataPoint(@RequestBody ProtocolSenderDataPoint protocolSenderDataPoint) {
        try {
            return ResponseVO.success(protocolSenderDataPointService.save(protocolSenderDataPoint));
        } catch (Exception e) {
            e.printStackTrace();
            log.error("保存转发点表异常");
            return ResponseVO.fail();
        }
    }

    /**
     * Creates forecast-sourced sender points for each pair of forecastNodes and pointNumbers.
     * Missing or empty parameters raise BusinessException. An unknown protocolPointType or
     * forecastType name makes valueOf throw IllegalArgumentException, which is not caught here.
     */
    @PostMapping("/batchSaveForecastPoint")
    @SaveValidate
    public ResponseVO batchSaveSenderDataPoint(@RequestBody JSONObject param) throws BusinessException {
        String tunnelId = param.getString("tunnelId");
        String protocolPointType = param.getString("protocolPointType");
        String forecastType = param.getString("forecastType");
        Integer[] forecastNodes = param.getObject("forecastNodes", Integer[].class);
        Integer[] pointNumbers = param.getObject("pointNumbers", Integer[].class);
        if (StringUtils.isEmpty(tunnelId) || StringUtils.isEmpty(protocolPointType) || StringUtils.isEmpty(forecastType) || forecastNodes == null || forecastNodes.length ==0 || pointNumbers == null || pointNumbers.length == 0)
            throw new BusinessException("查询参数不足");

        ProtocolSenderDataPoint protocolSenderDataPoint = null;
        List<ForecastForSendAttribute> forecastForSendAttributes = null;
        // Numbering continues after the tunnel's highest existing point number; a null maximum
        // becomes 0, so the first new point is number 1.
        Integer maxPointNum = protocolSenderDataPointService.getMaxProtocolNoInTunnel(tunnelId);
        if(maxPointNum == null)
            maxPointNum = 0;
        // The node is the outer loop. Example: with maximum 5, nodes [0,1] and points [1,2], all
        // matched, the points get numbers 6, 7, 8 and 9 in the order (0,1), (0,2), (1,1), (1,2).
        for(int forecastNode : forecastNodes)
            for(int pointNumber : pointNumbers){
                // A fresh entity per pair, so each save() persists a distinct record.
                protocolSenderDataPoint = new ProtocolSenderDataPoint();
                protocolSenderDataPoint.setTunnelId(tunnelId);
                protocolSenderDataPoint.setDataSource(DataSourceEnum.FORECAST);
                protocolSenderDataPoint.setProtocolPointType(ProtocolDataType.valueOf(protocolPointType));
                forecastForSendAttributes = forecastForSendAttributeRepository.findByPointNumberAndForecastNodeAndForecastType(pointNumber, forecastNode, ForecastForSendAttribute.ForecastType.valueOf(forecastType));
                // A point is created only when exactly one forecast attribute matches. With zero
                // or several matches the pair is skipped without using up a number, so the numbers
                // stay contiguous.
                if(forecastForSendAttributes.size() == 1){
                    // Increments maxPointNum and assigns the new value in one expression, so the
                    // counter and the saved number stay equal.
                    protocolSenderDataPoint.setProtocolPointNo(maxPointNum = maxPointNum + 1);
                    protocolSenderDataPoint.setForecastForSendAttribute(forecastForSendAttributes.get(0));
                    protocolSenderDataPointService.save(protocolSenderDataPoint);
                }
            }

        return ResponseVO.success();
    }

    @PutMapping("/updateDataPoint")
    @SaveValidate
    public ResponseVO updateSenderDataPoint(@RequestBody ProtocolSenderDataPoint protocolSenderDataPoint) {
        try {
            return ResponseVO.success(protocolSenderDataPointService.save(protocolSenderDataPoint));
        } catch (Exception e) {
            e.printStackTrace();
            log.error("修改转发点表异常");
            return ResponseVO.fail();
        }
    }

    @DeleteMapping("/deleteDataPoint/{id}")
    @SaveValidate
    public ResponseVO deleteById(@PathVariable("id") Integer id) {
        try {
            protocolSenderDataPointService.deleteById(id);

            return ResponseVO.success();
        } catch (Exception e) {
            e.printStackTrace();
            log.error("删除转发点表异常");
            return ResponseVO.fail();
        }
    }

    /**
     * A path segment such as "3,7" binds to [3,7]. Each id is deleted by a separate deleteAll call
     * on a probe that carries only that id. If one deletion throws, the loop stops; ids before it
     * have already been processed, and the exception itself is returned through fail(e).
     */
    @DeleteMapping("/batchDeleteSenderDataPoint/{pointIds}")
    @SaveValidate
    public ResponseVO batchDeleteGatherDataPoint(@PathVariable  Integer[] pointIds){
        try {
            for(int i=0;i<pointIds.length;i++) {
                ProtocolSenderDataPoint point = new ProtocolSenderDataPoint();
                point.setId(pointIds[i]);
                protocolSenderDataPointService.deleteAll(point);
            }
            // The success payload is always 1, whatever the number of ids deleted.
            return ResponseVO.success(1);
            } catch (Exception e){
                e.printStackTrace();
                log.error("批量删除异常");
                return ResponseVO.fail(e);
        }
    }

    /**
     * 根据点表id手动设置值
     *
     * @param pointId
     * @param value
     * @return
     * @throws DataExchangeException
     */
    @GetMapping("/setValueByManual/{pointId}/{value}")
    @SaveValidate
    public ResponseVO setValueByManual(@PathVariable Integer pointId,
                                       @PathVariable Double value) throws DataExchangeException {
        // Looks the point up by an id-only probe through the service's get().
        ProtocolSenderDataPoint dataPoint = new ProtocolSenderDataPoint();
        dataPoint.setId(pointId);
        // the probe's default magnification (1.0) is no filter, as in getByTunnelId
        dataPoint.setMagnification(null);
        List<ProtocolSenderDataPoint> dataPointList = protocolSenderDataPointService.get(dataPoint);
        // Zero or several matches set nothing, yet the handler still answers success.
        if (dataPointList == null || dataPointList.size() != 1) {
            // 该点不存在
        } else {
            // 该点存在
            dataPoint = dataPointList.get(0);

            // 找到对应的通道
            DataSenderInterface tunnel = (DataSenderInterface) ProtocolTunnelContainer.getInstance().getTunnel(dataPoint.getTunnelId());
            // Null means no tunnel is registered in the container under this point's tunnelId.
            if (tunnel == null) {
                return ResponseVO.fail(new BusinessException("关联的通道未启用或未关联通道"));
            }
            // A DataExchangeException from the tunnel propagates out of the handler, as its
            // signature declares.
            tunnel.setValueByManual(dataPoint, value);
        }
        return ResponseVO.success();
    }

    /**
     * Streams every sender point as a spreadsheet download. The first row holds 12 headers, and
     * each point becomes one 12-cell row that leaves blank either the equipment columns or the
     * forecast columns.
     */
    @RequestMapping("/export")
    public void export(HttpServletResponse response){
        try {
            ExcelWriter writer = ExcelUtil.getWriter();
            List<String> row2 = CollUtil.newArrayList("id","数据源","倍率","通道名","通道点位","通道数据类型","设备名","设备类型","设备属性","预测数据属性","预测天数（天/时）","预测数据点位");
            List<List<String>> rows1 = CollUtil.newArrayList();
            rows1.add(row2);
            List<ProtocolSenderDataPoint> senderDataPoints = protocolSenderDataPointService.get();
            List<ProtocolGatherDataPoint> gatherDataPoints=protocolGatherDataPointService.getAll();
            // Only Slave-type tunnels supply names; a sender whose tunnel is not among them gets
            // an empty name cell.
            List<BaseTunnelInfo> baseTunnelInfos =tunnelInfoService.findByTunnelType("Slave");
            senderDataPoints.sort(Comparator.comparing(ProtocolSenderDataPoint::getTunnelId).thenComparing(ProtocolSenderDataPoint::getProtocolPointNo));
            for (int i=0;i< senderDataPoints.size();i++){
                HashMap map = new HashMap();
                List<String>row =CollUtil.newArrayList();
                String name = "";
                // All tunnels are scanned, so if ids repeat, the last match supplies the name.
                for (BaseTunnelInfo baseTunnelInfo : baseTunnelInfos) {
                    if (baseTunnelInfo.getId().equals(senderDataPoints.get(i).getTunnelId())) {
                        name = baseTunnelInfo.getTunnelName();
                    }
                }
                // Compares the enum's string form with "GATHER". Every other source takes the
                // forecast branch, which reads the point's ForecastForSendAttribute.
                if (senderDataPoints.get(i).getDataSource().toString().equals("GATHER")){
                    for(int j=0;j< gatherDataPoints.size();j++) {
                        // Uses the same gatherPoint-to-id matching as getDataPoint, adding a row
                        // for a matching gather point.
                        if(senderDataPoints.get(i).getGatherPoint().equals(gatherDataPoints.get(j).getId())) {
                            // Fetches all equipment of the attribute's type and keeps the name of
                            // the last one whose id matches, or "" if none does.
                            List<AbstractEquipmentInfo> abstractEquipmentInfos=equipmentInfoService.findByEqType(gatherDataPoints.get(j).getEquipmentAttribute().getEquipmentType());
                            String ename = "";
                            for (AbstractEquipmentInfo abstractEquipmentInfo : abstractEquipmentInfos) {
                                if (abstractEquipmentInfo.getId().equals(gatherDataPoints.get(j).getEquipmentId())) {
                                    ename = abstractEquipmentInfo.getName();
                                }
                            }
                            row.add(senderDataPoints.get(i).getId().toString());
                            row.add(senderDataPoints.get(i).getDataSource().getMessage());
                            row.add(senderDataPoints.get(i).getMagnification().toString());
                            row.add(name);
                            row.add(senderDataPoints.get(i).getProtocolPointNo().toString());
                            row.add(senderDataPoints.get(i).getProtocolPointType().getDescribe());
                            row.add(ename);
                            row.add(gatherDataPoints.get(j).getEquipmentAttribute().getEquipmentType().getMessage());
                            row.add(gatherDataPoints.get(j).getEquipmentAttribute().getExplanation());
                            // The three forecast columns stay blank for gather rows, keeping the
                            // cells aligned with the header.
                            row.add("");
                            row.add("");
                            row.add("");
                            rows1.add(row);
                            row=null;
                        }
                    }
                }
                else{
                    String forecastNode = "";
                    // Ultra-short forecast types count nodes in hours: node 0 to 3 map to the
                    // first through fourth hour labels. Any other node value leaves the label
                    // empty.
                    if (senderDataPoints.get(i).getForecastForSendAttribute().getForecastType().toString().equals("ULTRA_SHORT_AVAILABLE")||senderDataPoints.get(i).getForecastForSendAttribute().getForecastType().toString().equals("ULTRA_SHORT_THEORETICAL")){
                        switch(senderDataPoints.get(i).getForecastForSendAttribute().getForecastNode()){
                            case 0:{
                                forecastNode = "第一小时";
                                break;
                            }
                            case 1:{
                                forecastNode = "第二小时";
                                break;
                            }
                            case 2:{
                                forecastNode = "第三小时";
                                break;
                            }
                            case 3:{
                                forecastNode = "第四小时";
                                break;
                            }
                        }
                    }
                    else{
                        // Other forecast types count days from one: node 0 gives "第1天" and node 2
                        // gives "第3天".
                        forecastNode = "第"+(senderDataPoints.get(i).getForecastForSendAttribute().getForecastNode()+1)+"天";
                    }
                    row.add(senderDataPoints.get(i).getId().toString());
                    row.add(senderDataPoints.get(i).getDataSource().getMessage());
                    row.add(senderDataPoints.get(i).getMagnification().toString());
                    row.add(name);
                    row.add(senderDataPoints.get(i).getProtocolPointNo().toString());
                    row.add(senderDataPoints.get(i).getProtocolPointType().getDescribe());
                    // The equipment columns stay blank for forecast rows.
                    row.add("");
                    row.add("");
                    row.add("");
                    row.add(senderDataPoints.get(i).getForecastForSendAttribute().getForecastType().getDescribe());
                    row.add(forecastNode);
                    // Wraps the point number as "第N节点", for example 5 becomes "第5节点".
                    row.add("第"+ senderDataPoints.get(i).getForecastForSendAttribute().getPointNumber().toString()+"节点");
                    rows1.add(row);
                    row=null;
                }
            }
            // The id column gets width 10; the loop then sets columns 1 through 12 to width 15.
            writer.setColumnWidth(0,10);
            for(int i=0;i<12;i++){
                writer.setColumnWidth(i+1,15);
            }
            writer.write(rows1, true);
            // The file name carries a yyyyMMdd stamp of the current day. It is URL-encoded as
            // UTF-8 so the Chinese name survives in the Content-disposition header.
            String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
            String fileName = "转发点表" + now + ".xls";
            response.setContentType("application/x-msdownload;charset=utf-8");
            response.setHeader("Content-disposition", "attachment; filename=" + URLEncoder.encode(fileName, "UTF-8"));
            ServletOutputStream out = null;
            out = response.getOutputStream();
            // Writes the workbook to the servlet stream, then closes the writer and the stream.
            writer.flush(out, true);
            writer.close();
            IoUtil.close(out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

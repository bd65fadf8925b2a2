/*
 * Reads send logs for the console in two ways: paged queries over a creation time range,
 * optionally for one tunnel, and a detail view that turns one minute's send log into display rows.
 * getProDataPoint splits the first log of that minute into comma-separated values and pairs them
 * by position with the tunnel's sender points, sorted by protocol point number. Each value becomes
 * either an equipment reading, named through the equipment info services, or a forecast value.
 * These are then grouped into rows whose info text carries HTML spacing and line breaks, and
 * formatEqName and formatForecastName supply the row and node labels.
 */
package com.evravex.ipfcst.dataexchange.service;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.common.data.entity.ProtocolSenderDataPoint;
import com.evravex.ipfcst.common.data.entity.SendLog;
import com.evravex.ipfcst.common.data.repository.SendLogRepository;
import com.evravex.ipfcst.console.service.AGC_AVCInfoService;
import com.evravex.ipfcst.console.service.BoosterStationInfoService;
import com.evravex.ipfcst.console.service.ElectricFieldService;
import com.evravex.ipfcst.console.service.InverterInfoService;
import com.evravex.ipfcst.console.service.WeatherStationInfoService;
import com.evravex.ipfcst.console.service.WindTowerInfoService;
import com.evravex.ipfcst.console.service.WindTurbineInfoService;
import com.evravex.ipfcst.dataexchange.repository.ProtocolSenderDataPointRepository;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class SendLogService {
    private static final Logger log = LoggerFactory.getLogger(SendLogService.class);

    private final SendLogRepository sendLogRepository;

    private final ProtocolSenderDataPointRepository protocolSenderDataPointRepository;

    private final ProtocolGatherDataPointService protocolGatherDataPointService;

    private final ElectricFieldService electricFieldService;

    private final WeatherStationInfoService weatherStationInfoService;

    private final WindTowerInfoService windTowerInfoService;

    private final WindTurbineInfoService windTurbineInfoService;

    private final AGC_AVCInfoService agcAvcInfoService;

    private final BoosterStationInfoService boosterStationInfoService;

    private final InverterInfoService inverterInfoService;

    public SendLogService(SendLogRepository sendLogRepository, ProtocolSenderDataPointRepository protocolSenderDataPointRepository, ProtocolGatherDataPointService protocolGatherDataPointService, ElectricFieldService electricFieldService, WeatherStationInfoService weatherStationInfoService, WindTowerInfoService windTowerInfoService, WindTurbineInfoService windTurbineInfoService, AGC_AVCInfoService agcAvcInfoService, BoosterStationInfoService boosterStationInfoService, InverterInfoService inverterInfoService) {
        this.sendLogRepository = sendLogRepository;
        this.protocolSenderDataPointRepository = protocolSenderDataPointRepository;
        this.protocolGatherDataPointService = protocolGatherDataPointService;
        this.electricFieldService = electricFieldService;
        this.weatherStationInfoService = weatherStationInfoService;
        this.windTowerInfoService = windTowerInfoService;
        this.windTurbineInfoService = windTurbineInfoService;
        this.agcAvcInfoService = agcAvcInfoService;
        this.boosterStationInfoService = boosterStationInfoService;
        this.inverterInfoService = inverterInfoService;
    }

    /**
     * startTime and endTime are epoch milliseconds, and page counts from 1, so page 1 becomes
     * index 0. A page of 0 or less, or a size below 1, makes PageRequest.of throw
     * IllegalArgumentException. Null arguments fail on unboxing with NullPointerException.
     */
    public Page getAll(Long startTime,Long endTime,
                       Integer page,Integer size) {
        Pageable pageable = PageRequest.of(page - 1, size);
        Page<SendLog> pageDatas = sendLogRepository.findByCreateTimeBetween(new Date(startTime),new Date(endTime),pageable);

        if (log.isDebugEnabled()) {
            log.debug("查询记录数：" + pageDatas.getContent().size());
            log.debug("查询结束!");
        }

        return pageDatas;
    }

    /**
     * SendLog数据保存
     * @param sendLog
     * @return SendLog
     */
    public SendLog save(SendLog sendLog){
        return sendLogRepository.save(sendLog);
    }

    /**
     * Same paging rules as getAll, with the results filtered to one tunnel id.
     */
    public Page getAllById(Long startTime,Long endTime,
                       Integer page,Integer size,String tunnelId) {
        Pageable pageable = PageRequest.of(page - 1, size);
        Page pageDatas = sendLogRepository.findByCreateTimeBetweenAndTunnelId(new Date(startTime),new Date(endTime), tunnelId,pageable);

        if (log.isDebugEnabled()) {
            log.debug("查询记录数：" + pageDatas.getContent().size());
            log.debug("查询结束!");
        }

        return pageDatas;
    }

    /**
     * 获取测点名称和状态数据
     * @param startTime
     * @param tunnelId
     * @return
     * @throws BusinessException
     */
    public List<Map> getProDataPoint(Long startTime, String tunnelId)throws BusinessException {
        List<Map> list = new ArrayList<>();
        List<Map<String,Object>> list1 = new ArrayList<>();
        List<Map<String,Object>> list2 = new ArrayList<>();
        // The query window spans 60000 ms, one minute, from startTime.
        Long stopTime = startTime+60000;
        List<SendLog> sendLogList = sendLogRepository.findByCreateTimeBetweenAndTunnelId(new Date(startTime), new Date(stopTime), tunnelId);
        List<ProtocolSenderDataPoint> senderDataPoints = protocolSenderDataPointRepository.findByTunnelId(tunnelId);
        //获取采集点信息
        List<ProtocolGatherDataPoint> gatherDataPoints = protocolGatherDataPointService.getAll();
        //从小到大排序
        senderDataPoints.sort(Comparator.comparing(ProtocolSenderDataPoint::getProtocolPointNo));
        // When the minute has no log, or its first log has no text, the result is a single
        // placeholder row with an empty name instead of readings.
        if(sendLogList.isEmpty()||sendLogList.get(0).getSendLog()==null){
            Map<String,Object> map = new HashMap<>();
            map.put("name","");
            map.put("info","无数据");
            list.add(map);
        }else {
            // Values pair with sender points by position: the i-th value belongs to the i-th point
            // in protocol point number order. The log must not hold more values than the tunnel
            // has sender points, or get(i) throws IndexOutOfBoundsException. For example, the text
            // "5.1,12.3" with points numbered 3 and 7 gives 5.1 to point 3 and 12.3 to point 7.
            String[] s = sendLogList.get(0).getSendLog().split(",");
            for (int i = 0; i < s.length; i++) {
                Map<String,Object> map1 = new HashMap<>();
                Map<String,Object> map2 = new HashMap<>();
                String name = "";
                // A sender point bound to a gather point becomes an equipment reading. Its gather
                // point is found by scanning every gather point for a matching id. The reading
                // keeps the raw logged text, while forecast values below are reformatted.
                if(senderDataPoints.get(i).getGatherPoint()!=null){
                    for (int j = 0; j < gatherDataPoints.size(); j++) {
                        if(senderDataPoints.get(i).getGatherPoint().equals(gatherDataPoints.get(j).getId())){
                            map1.put("code",gatherDataPoints.get(j).getEquipmentAttribute().getEquipmentType().getCode());
                            // The type code is stored as returned so that the grouping below can
                            // match its string form. formatEqName performs a service lookup per
                            // match, and any BusinessException it throws leaves this method.
                            map1.put("name",formatEqName(gatherDataPoints.get(j).getEquipmentAttribute().getEquipmentType().getCode(),gatherDataPoints.get(j).getEquipmentId()));
                            map1.put("info",gatherDataPoints.get(j).getEquipmentAttribute().getExplanation()+":"+s[i]);
                            list1.add(map1);
                        }
                    }
                }else{
                    // Points without a gather point are forecast values. Their forecast type code,
                    // description and node are kept for the grouping below.
                    map2.put("code",senderDataPoints.get(i).getForecastForSendAttribute().getForecastType().getCode());
                    map2.put("describe",senderDataPoints.get(i).getForecastForSendAttribute().getForecastType().getDescribe());
                    map2.put("forecastNode",senderDataPoints.get(i).getForecastForSendAttribute().getForecastNode());
                    // The pattern "0.00" always writes two decimals and rounds half-even, so 12.3
                    // becomes 12.30 and 1.005 becomes 1.00.
                    DecimalFormat df = new DecimalFormat("0.00");
                    String info = "";
                    // The integer part, truncated toward zero, decides the HTML padding so short
                    // numbers line up. For example, 9.99 gives "9" and "&emsp;9.99", 12.3 gives
                    // "12" and "&ensp;12.30", and 123.4 gets no padding. A negative single digit
                    // such as -5 counts as two characters. s[i] must parse as a decimal number or
                    // BigDecimal throws NumberFormatException.
                    String si = new BigDecimal(s[i]).setScale(0,BigDecimal.ROUND_DOWN).toString();
                    if(si.length()<3&&si.length()==2){
                        info= "&ensp;"+df.format(new BigDecimal(s[i]));
                    }else if (si.length()<3&&si.length()==1){
                        info= "&emsp;"+df.format(new BigDecimal(s[i]));
                    }else {
                        info= df.format(new BigDecimal(s[i]));
                    }
                    map2.put("value",info);
                    list2.add(map2);
                }
            }
            if(list1.size()>0){
                // Equipment readings are grouped by type code 0 to 8; codes outside that range are
                // not shown. Each group forms one row labelled with the name of its first entry,
                // so all devices of one type share that name, and the group's readings are joined
                // with ";&emsp;".
                for (int i = 0; i < 9; i++) {
                    Map map = new HashMap();
                    String info = "";
                    int finalK = i;
                    List<Map<String, Object>> fileList1 = list1.stream().filter(w -> w.get("code").toString().equals(String.valueOf(finalK))).collect(Collectors.toList());
                    if(fileList1.size()>0){
                        for (int j = 0; j < fileList1.size(); j++) {
                            info += fileList1.get(j).get("info")+";&emsp;";
                        }
                        map.put("name",fileList1.get(0).get("name"));
                        map.put("info",info);
                        list.add(map);
                    }
                }
            }

            if(list2.size()>0){
                // Forecast values are grouped by forecast type code 0 to 3, and within each type
                // by node 0 to 9; other codes or nodes are not shown. Each type becomes one row,
                // named by the description of its first entry.
                for (int i = 0; i < 4; i++) {
                    Map map = new HashMap();
                    String info = "";
                    int finalI = i;
                    List<Map<String, Object>> fileList1 = list2.stream().filter(w -> w.get("code").toString().equals(String.valueOf(finalI))).collect(Collectors.toList());
                    if(fileList1.size()>0){
                        map.put("name",fileList1.get(0).get("describe"));
                        // Within a node, every value is followed by a comma, and the node's text
                        // ends with <br/>. For example, a type 2 node 0 holding "&ensp;12.30" and
                        // "&emsp;9.99" adds the first-hour label followed by
                        // ":&ensp;12.30,&emsp;9.99,<br/>".
                        for (int k = 0; k < 10; k++) {
                            int finalK = k;
                            String value = "";
                            List<Map<String, Object>> fileNodeList = fileList1.stream().filter(w -> w.get("forecastNode").toString().equals(String.valueOf(finalK))).collect(Collectors.toList());
                            if(fileNodeList.size()>0){
                                 // forecastNode here holds the display label, not the node number.
                                 String forecastNode = formatForecastName(fileNodeList.get(0).get("code").toString(),fileNodeList.get(0).get("forecastNode").toString());
                                for (int j = 0; j < fileNodeList.size(); j++) {
                                    value += fileNodeList.get(j).get("value")+",";
                                }
                                info += forecastNode+":"+value+"<br/>";
                            }
                        }
                        map.put("info",info);
                        list.add(map);
                    }
                }
            }
        }
        // The result is either the placeholder row alone, or equipment rows in type code order
        // followed by forecast rows in forecast type order.
        return list;
    }

    /**
     * 设备名称判断
     * @param type
     * @param id
     * @return
     * @throws BusinessException
     */
    public String formatEqName(Integer type,Integer id)throws BusinessException{
        String name = "";
        EquipmentTypeEnum equipmentTypeEnum = null;
        // The Integer argument means this is the enum's own lookup by code, not Enum.valueOf by
        // name. A null result would make the switch throw NullPointerException, and any type
        // without a case below leaves the name empty.
        equipmentTypeEnum = EquipmentTypeEnum.valueOf(type);
        switch (equipmentTypeEnum){
            case POWERSTATION:
                // The power station name comes from the single electric field record, so id is
                // ignored for this type.
                name= electricFieldService.get().getName();
                break;
            case  WEATHERSTATION:
                name= weatherStationInfoService.get(id).getName();
                break;
            case  INVERTER:
                name= inverterInfoService.get(id).getName();
                break;
            case  WINDTOWER:
                name= windTowerInfoService.get(id).getName();
                break;
            case  WINDTURBINE:
                name= windTurbineInfoService.get(id).getName();
                break;
            case  BOOSTERSTATION:
                name= boosterStationInfoService.get(id).getName();
                break;
            case  AGC_AVC:
                name= agcAvcInfoService.get(id).getName();
                break;
        }

        return name;
    }



    /**
     * 预测点位名称
     * @param code
     * @param node
     * @return
     */

    public String formatForecastName(String code,String node){
        String forecastNode = "";
        // Codes "2" and "3" label nodes 0 to 3 as the first to fourth hour, and any other node as
        // an empty string. Every other code labels node n as day n+1, so node "0" gives day 1.
        // node must parse as an int or Integer.parseInt throws NumberFormatException, and a null
        // code throws NullPointerException.
        if(code.equals("2")||code.equals("3")){
            switch (Integer.parseInt(node)){
                case 0:
                    forecastNode = "第一小时";
                    break;
                case 1:
                    forecastNode = "第二小时";
                    break;
                case 2:
                    forecastNode = "第三小时";
                    break;
                case 3:
                    forecastNode = "第四小时";
                    break;
            }
        }else {
            forecastNode = "第"+(Integer.parseInt(node)+1)+"天";
        }
        return forecastNode;
    }
}

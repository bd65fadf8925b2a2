/*
 * Receives values pushed through file-parse tunnels, maps each list position to a configured
 * protocol point and writes the scaled value into the shared ProtocolDataContainer, while tracking
 * a connection status per tunnel. init builds three maps keyed by tunnel id (points by protocol
 * number, last receive time, status) for enabled tunnels only, and registers a recurring task that
 * marks tunnels as lost when no data has arrived recently. The maps are built lazily on the first
 * receiveData or removeTunnel call and rebuilt by reBuildPoints, and the mutating methods and the
 * recurring task lock the service instance.
 */
package com.evravex.ipfcst.dataexchange.service;

import com.alibaba.fastjson.JSON;
import com.evravex.ipfcst.common.data.constant.enums.TunnelStatus;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.FileParseTunnelInfo;
import com.evravex.ipfcst.dataexchange.container.ProtocolDataContainer;
import com.evravex.ipfcst.dataexchange.container.RecurringTaskContainer;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FileParseTunnelService {

    private final static Logger log = LoggerFactory.getLogger(FileParseTunnelService.class);

    /**
     * The freshness check counts this value in minutes, and the recurring task is registered with
     * this value times 60.
     */
    public final static int ChannelStatusCheckInterval = 5;

    @Autowired
    TunnelInfoService tunnelInfoService;

    private Map<String, Map<Integer, ProtocolGatherDataPoint>> tunnelPoints = null;

    private Map<String, DateTime> flushTimeRecord = null;

    private Map<String, TunnelStatus> tunnelStatus = new HashMap<>();


    private void init() {
        tunnelPoints = new HashMap<>();
        flushTimeRecord = new HashMap<>();
        tunnelStatus = new HashMap<>();
        List<FileParseTunnelInfo> tunnels = tunnelInfoService.getAllFileParseTunnel();
        for (FileParseTunnelInfo tunnelInfo : tunnels) {

            if (!tunnelInfo.getIsEnable()){
                continue;
            }

            Map<Integer, ProtocolGatherDataPoint> points = new HashMap<>();
            if (tunnelInfo.getDataPoints() != null && tunnelInfo.getDataPoints().size() != 0) {
                for (ProtocolGatherDataPoint point : tunnelInfo.getDataPoints()) {
                    points.put(point.getProtocolPointNo(), point);
                }
            }
            tunnelPoints.put(tunnelInfo.getId(), points);
            flushTimeRecord.put(tunnelInfo.getId(), DateTime.now());
            tunnelStatus.put(tunnelInfo.getId(), TunnelStatus.CONNECTED);
        }

        // A tunnel stays CONNECTED while it received data within the last
        // ChannelStatusCheckInterval + 1 = 6 minutes, one minute more than the check period. A
        // CONNECTING status set by the three-argument receiveData is left untouched while data
        // keeps arriving, and stale tunnels become LOSECONN.
        RecurringTaskContainer.getInstance().addRecurringTask(ChannelStatusCheckInterval * 60, "反向隔离文件通道状态检测", () -> {
            synchronized (FileParseTunnelService.this) {
            Iterator<String> it = flushTimeRecord.keySet().iterator();
            while(it.hasNext()) {
                String tunnelId = it.next();
                if (flushTimeRecord.get(tunnelId).isAfter(DateTime.now().minusMinutes(ChannelStatusCheckInterval+1))) {
                    if (!(TunnelStatus.CONNECTING == tunnelStatus.get(tunnelId))){
                        tunnelStatus.replace(tunnelId, TunnelStatus.CONNECTED);
                    }
                } else {
                    tunnelStatus.put(tunnelId, TunnelStatus.LOSECONN);
                }
            }
            }
            return null;
        });
    }

    private Map<String, Map<Integer, ProtocolGatherDataPoint>> getTunnelPoints() {
        if (tunnelPoints == null) init();
        return tunnelPoints;
    }


    public synchronized void reBuildPoints(){
        init();
    }

    public synchronized void receiveData(String tunnelId, List dates) {
        log.info("接收到通道"+tunnelId+"传输的数据"+ JSON.toJSONString(dates));
        // Data for an unknown or disabled tunnel id is only logged: it is dropped, and no receive
        // time is recorded for it.
        if (getTunnelPoints().containsKey(tunnelId)) {
            Map<Integer, ProtocolGatherDataPoint> points = getTunnelPoints().get(tunnelId);
            flushTimeRecord.put(tunnelId, DateTime.now());
            for (int i = 0; i < dates.size(); i++) {
                // The list index is the protocol point number. A BigDecimal is multiplied by the
                // point's magnification, e.g. 12.5 at index 3 with magnification 0.1 stores 1.25
                // under point 3's id. Booleans are stored as they are, and other types or unmapped
                // indexes are ignored.
                if (points.containsKey(i)) {
                    if(dates.get(i) instanceof BigDecimal) ProtocolDataContainer.getInstance().putNumber(points.get(i).getId(), ((BigDecimal) dates.get(i)).multiply(BigDecimal.valueOf(points.get(i).getMagnification().doubleValue())));
                    else if(dates.get(i) instanceof Boolean) ProtocolDataContainer.getInstance().putBoolean(points.get(i).getId(), (Boolean)dates.get(i));
                }
            }
        }
        else {
        	log.warn("文件解析通道无id为"+tunnelId+"的通道");
        }
    }

    public synchronized void receiveData(String tunnelId, List dates, Boolean status) {
        // Delegating first also triggers the lazy init, so tunnelPoints is non-null on the next
        // line.
        receiveData(tunnelId, dates);
        if(status!=null && tunnelPoints.containsKey(tunnelId)) {
        	log.info("生成隔离文件所需连接通道状态"+(status?"正常":"异常"));
        	// A false status marks the tunnel CONNECTING, which the recurring check keeps until a
        	// true status arrives or the receive time goes stale.
        	if(!status) {
        		tunnelStatus.put(tunnelId, TunnelStatus.CONNECTING);
        	}
        	else {
        		tunnelStatus.put(tunnelId, TunnelStatus.CONNECTED);
        	}
        }
    }

    public synchronized Map<String, String> getFileParseTunnelStatus() {
        Map<String, String> tunnel = new HashMap<>();
        if(tunnelStatus!=null) {
            tunnelStatus.forEach((k, v) -> {
                // Only CONNECTED maps to "1"; CONNECTING and LOSECONN both report "0".
                tunnel.put(k, TunnelStatus.CONNECTED.equals(v) ? "1" : "0");
            });
        }
        return tunnel;
    }

    public TunnelStatus getFileParseTunnelStatus(String tunnelId) {
        // Returns null for a tunnel that is unknown, disabled or not yet initialized.
        if(tunnelStatus.containsKey(tunnelId)) {
            return tunnelStatus.get(tunnelId);
        }
        return null;
    }

    public synchronized void removeTunnel(String tunnelId) {
        // getTunnelPoints runs init if needed, so the other two maps are non-null before the
        // removals.
        getTunnelPoints().remove(tunnelId);
        tunnelStatus.remove(tunnelId);
        flushTimeRecord.remove(tunnelId);
    }

}

/*
 * Turns incoming CDT telemetry and signal groups into values in the shared ProtocolDataContainer,
 * stored under the id of the configured data point. The base class hands each hook a list of
 * decoded groups. Each code-to-value map is looked up in point maps taken from the
 * CdtRtuDataGather, and codes with no configured point are skipped. Telemetry is scaled by the
 * point's magnification before it is stored. Link events update the gather's tunnel status.
 */
package com.evravex.ipfcst.dataexchange.tunnelworker.workassist.cdt;

import com.evravex.ipfcst.common.data.constant.enums.TunnelStatus;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.dataexchange.container.ProtocolDataContainer;
import com.evravex.ipfcst.dataexchange.tunnelworker.gathers.iml.CdtRtuDataGather;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import wei.yigulu.cdt.cdtframe.AbstractCDTDataHandler;
import wei.yigulu.cdt.cdtframe.BaseDateType;

public class MyCDTDataHandler extends AbstractCDTDataHandler {


    /**
     * Singleton container, so values written here go into the one instance that getInstance
     * returns to every caller.
     */
    ProtocolDataContainer protocolDataContainer=ProtocolDataContainer.getInstance();

    private Map<Integer, ProtocolGatherDataPoint> cdtYcDataPoints;
    private Map<Integer, ProtocolGatherDataPoint> cdtYxDataPoints;

    private CdtRtuDataGather cdtRtuDataGather;

    public MyCDTDataHandler(CdtRtuDataGather cdtRtuDataGather) {
        this.cdtRtuDataGather = cdtRtuDataGather;
        // The handler keeps these map references; the setters below replace them with other maps.
        this.cdtYcDataPoints = cdtRtuDataGather.getCdtYcDataPoints();
        this.cdtYxDataPoints = cdtRtuDataGather.getCdtYxDataPoints();
    }

    @Override
    protected void processImportantYc(List<BaseDateType> dates) {
        // The three telemetry priorities share one path, so priority does not change how values
        // are stored.
        processYc(dates);
    }

    @Override
    protected void processSecondYc(List<BaseDateType> dates) {
        processYc(dates);
    }

    @Override
    protected void processCommonYc(List<BaseDateType> dates) {
        processYc(dates);
    }

    @Override
    protected void processYx(List<BaseDateType> dates) {
        //遍历每一组数据
        for (BaseDateType dateType : dates) {
            dateType.getDates().forEach((k, v) -> {
                if (cdtYxDataPoints.containsKey(k)) {
                    // Each decoded signal value is cast to Boolean before it is stored under the
                    // point id.
                    protocolDataContainer.putBoolean(cdtYxDataPoints.get(k).getId(), (Boolean) v);
                }
            });
        }
    }


    private void processYc(List<BaseDateType> dates) {

        //遍历每一组数据
        for (BaseDateType dateType : dates) {
            getLog().info("接收到数据：" + dateType.getDates());
            dateType.getDates().forEach((k, v) -> {
                if (cdtYcDataPoints.containsKey(k)) {
                    // The raw value is cast to Integer and multiplied by the magnification, e.g.
                    // raw 123 with magnification 0.1 stores 12.3.
                    protocolDataContainer.putNumber(cdtYcDataPoints.get(k).getId(), BigDecimal.valueOf((Integer) v)
                            .multiply(BigDecimal.valueOf(cdtYcDataPoints.get(k).getMagnification().doubleValue())));
                }
            });
        }
    }

    @Override
    public void connected() {
        // Only the gather's tunnel status changes on link events; no data is written to the
        // container.
        cdtRtuDataGather.setTunnelStatus(TunnelStatus.LISTENSERIALSUCCESS);
    }

    @Override
    public void disconnected() {
        cdtRtuDataGather.setTunnelStatus(TunnelStatus.LISTENSERIALFAIL);
    }


    public MyCDTDataHandler setCdtYcDataPoints(Map<Integer, ProtocolGatherDataPoint> cdtYcDataPoints) {
        this.cdtYcDataPoints = cdtYcDataPoints;
        return this;
    }

    public MyCDTDataHandler setCdtYxDataPoints(Map<Integer, ProtocolGatherDataPoint> cdtYxDataPoints) {
        this.cdtYxDataPoints = cdtYxDataPoints;
        return this;
    }


}

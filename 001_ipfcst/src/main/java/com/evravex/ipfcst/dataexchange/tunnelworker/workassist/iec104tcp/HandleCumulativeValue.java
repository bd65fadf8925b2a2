/*
 * Stores IEC 104 type 15 counter readings from a master-side channel in the shared
 * ProtocolDataContainer. It first updates the channel's lastReceiveTime. It then pairs each
 * quality-and-counter entry with an information object address, taken from the address list in
 * single addressing or counted up from the first address in sequential addressing. Only configured
 * addresses with good counter quality are written, as counter value times magnification under the
 * point id.
 */
package com.evravex.ipfcst.dataexchange.tunnelworker.workassist.iec104tcp;

import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.dataexchange.container.ProtocolDataContainer;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import wei.yigulu.iec104.annotation.AsduType;
import wei.yigulu.iec104.apdumodel.Apdu;
import wei.yigulu.iec104.asdudataframe.CumulativeIntegerType;
import wei.yigulu.iec104.asdudataframe.qualitydescription.IeCounterReadingQuality;
import wei.yigulu.iec104.asdudataframe.typemodel.IeFourByteInteger;
import wei.yigulu.iec104.asdudataframe.typemodel.InformationBodyAddress;
import wei.yigulu.iec104.nettyconfig.Iec104HSMasterBuilder;
import wei.yigulu.netty.BaseProtocolBuilder;

/**
 * 处理104协议的累计值数据
 */
@AsduType(typeId = 15)
public class HandleCumulativeValue extends CumulativeIntegerType {

    //注入经过处理可以给前置A存取数据的数据容器
    private ProtocolDataContainer protocolDataContainer = ProtocolDataContainer.getInstance();

    @Override
    public byte[][] handleAndAnswer(Apdu apdu) {
        apdu.getLog().trace("----------处理累计值数据---------");
        //获取当前数据单元的配置容器通道
        BaseProtocolBuilder builder = apdu.getIec104Builder();
        // Frames on other builder types are ignored and leave lastReceiveTime untouched.
        if (builder != null && builder instanceof Iec104HSMasterBuilder) {
            // This map must be present, else the first containsKey throws. The timestamp below is
            // set before any address is checked, so a frame with only unconfigured points still
            // counts as received.
            Map<Integer, ProtocolGatherDataPoint> dataPoint = (Map) builder.getConfigInfoMap().get("104DataPoint");
            //更新通道中的上次收到数据时间
            builder.getConfigInfoMap().put("lastReceiveTime", DateTime.now());
            HandleCumulativeValue cumulativeValue = (HandleCumulativeValue) apdu.getAsdu().getDataFrame();
            List<InformationBodyAddress> address = cumulativeValue.getAddresses();
            Map<IeCounterReadingQuality, IeFourByteInteger> dates = cumulativeValue.getDatas();
            int i = 0;
            if (apdu.getAsdu().getVsq().getSq() == 0) {
                apdu.getLog().info("------处理累计值单一寻址-----");
                for (Map.Entry<IeCounterReadingQuality, IeFourByteInteger> e : dates.entrySet()) {
                    if (dataPoint.containsKey(address.get(i).getAddress()) && e.getKey().isGoodValue()) {
                        // The four-byte counter is widened to long so BigDecimal.valueOf keeps it
                        // exact; e.g. 50000 with magnification 0.01 stores 500.00.
                        protocolDataContainer.putNumber(dataPoint.get(address.get(i).getAddress()).getId(), BigDecimal.valueOf(e.getValue().getValue().longValue()).multiply(BigDecimal.valueOf(dataPoint.get(address.get(i).getAddress()).getMagnification())));
                    }
                    // i advances even for skipped entries so the following entries keep their
                    // addresses.
                    i++;
                }
            } else if (apdu.getAsdu().getVsq().getSq() == 1) {
                apdu.getLog().info("------处理累计值连续寻址-----");
                // Needs at least one address; a start of 100 with three readings targets 100, 101
                // and 102.
                i = address.get(0).getAddress();
                for (Map.Entry<IeCounterReadingQuality, IeFourByteInteger> e : dates.entrySet()) {
                    if (dataPoint.containsKey(i) && e.getKey().isGoodValue()) {
                        protocolDataContainer.putNumber(dataPoint.get(i).getId(), BigDecimal.valueOf(e.getValue().getValue().longValue()).multiply(BigDecimal.valueOf(dataPoint.get(i).getMagnification())));
                    }
                    i++;
                }
            }
        }
        // No reply frames are built; null is returned whether or not anything was stored.
        return null;
    }
}

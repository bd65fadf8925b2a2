/*
 * Stores IEC 104 type 11 scaled measurement values from a master-side channel in the shared
 * ProtocolDataContainer. handleAndAnswer refreshes the channel's lastReceiveTime and then walks
 * the frame's quality-to-value map. It finds each configured point in the 104DataPoint map by
 * information object address and stores value times magnification under the point id. Entries
 * whose quality is not good are skipped but still use up an address. Nothing is sent back; null is
 * returned on every path.
 */
package com.evravex.ipfcst.dataexchange.tunnelworker.workassist.iec104tcp;

import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.dataexchange.container.ProtocolDataContainer;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import org.joda.time.DateTime;

import wei.yigulu.iec104.annotation.AsduType;
import wei.yigulu.iec104.apdumodel.Apdu;
import wei.yigulu.iec104.asdudataframe.ShortIntegerType;
import wei.yigulu.iec104.asdudataframe.qualitydescription.IeMeasuredQuality;
import wei.yigulu.iec104.asdudataframe.typemodel.InformationBodyAddress;
import wei.yigulu.iec104.nettyconfig.Iec104HSMasterBuilder;
import wei.yigulu.netty.BaseProtocolBuilder;

/**
 * 104处理标度化值数据
 */
@EqualsAndHashCode(callSuper = true)
@AsduType(typeId = 11)
public class HandelScaledValue extends ShortIntegerType {

    //注入经过处理可以给前置A存取数据的数据容器
    private ProtocolDataContainer protocolDataContainer = ProtocolDataContainer.getInstance();

    @Override
    public byte[][] handleAndAnswer(Apdu apdu) throws Exception {
        apdu.getLog().trace("----------处理标度化值数据---------");
        //获取当前数据单元的配置容器通道
        BaseProtocolBuilder builder = apdu.getIec104Builder();
        if (builder != null && builder instanceof Iec104HSMasterBuilder) {
            Map<Integer, ProtocolGatherDataPoint> dataPoint = (Map) builder.getConfigInfoMap().get("104DataPoint");
            //更新通道中的上次收到数据时间
            builder.getConfigInfoMap().put("lastReceiveTime", DateTime.now());
            // The cast requires the parsed data frame to be an instance of this class.
            HandelScaledValue handelScaledValue = (HandelScaledValue) apdu.getAsdu().getDataFrame();
            List<InformationBodyAddress> address = handelScaledValue.getAddresses();
            Map<IeMeasuredQuality, Integer> datas = handelScaledValue.getDatas();
            // i pairs the n-th map entry with the n-th address, so the pairing follows the map's
            // iteration order.
            int i = 0;
            if (apdu.getAsdu().getVsq().getSq() == 0) {
                //处理单一寻址
                apdu.getLog().trace("------处理标度化值单一寻址-----");
                for (Map.Entry<IeMeasuredQuality, Integer> e : datas.entrySet()) {
                    // Example: raw 1234 with magnification 0.1 and good quality stores 123.4; bad
                    // quality stores nothing for that address.
                    if (dataPoint.containsKey(address.get(i).getAddress()) && e.getKey().isGoodValue()) {
                        protocolDataContainer.putNumber(dataPoint.get(address.get(i).getAddress()).getId(), BigDecimal.valueOf(e.getValue()).multiply(BigDecimal.valueOf(dataPoint.get(address.get(i).getAddress()).getMagnification())));
                    }
                    i++;
                }
            } else if (apdu.getAsdu().getVsq().getSq() == 1) {
                apdu.getLog().trace("------处理标度化值连续寻址-----");
                // Throws if the address list is empty; from here i is the actual address,
                // incremented once per entry.
                i = address.get(0).getAddress();
                for (Map.Entry<IeMeasuredQuality, Integer> e : datas.entrySet()) {
                    if (dataPoint.containsKey(i) && e.getKey().isGoodValue()) {
                        protocolDataContainer.putNumber(dataPoint.get(i).getId(), BigDecimal.valueOf(e.getValue()).multiply(BigDecimal.valueOf(dataPoint.get(i).getMagnification())));
                    }
                    i++;
                }
            }

       	}
    	return null;
	}


	// 重写toString方法
	@Override
	public String toString() {
		return super.toString();
	}
}

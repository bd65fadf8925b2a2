/*
 * Turns an IEC 104 type 21 frame, whose values carry no quality bits, into scaled numbers in the
 * shared ProtocolDataContainer. handleAndAnswer works only on a master-side Iec104HSMasterBuilder
 * channel. It stamps the channel's lastReceiveTime and looks up each information object address in
 * the channel's 104DataPoint map. It then stores the raw value times that point's magnification
 * under the point id. The SQ bit picks the addressing: one address per value, or a start address
 * counted up for each value.
 */
package com.evravex.ipfcst.dataexchange.tunnelworker.workassist.iec104tcp;

import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.dataexchange.container.ProtocolDataContainer;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import lombok.Data;
import org.joda.time.DateTime;

import wei.yigulu.iec104.annotation.AsduType;
import wei.yigulu.iec104.apdumodel.Apdu;
import wei.yigulu.iec104.asdudataframe.NoQualityNormalizedIntegerType;
import wei.yigulu.iec104.asdudataframe.typemodel.InformationBodyAddress;
import wei.yigulu.iec104.nettyconfig.Iec104HSMasterBuilder;
import wei.yigulu.netty.BaseProtocolBuilder;

/**
 * 处理无品质位的归一化值数据帧
 */
@Data
@AsduType(typeId = 21)
public class HandelNoQualityNormalizedInteger extends NoQualityNormalizedIntegerType {

	//注入经过处理可以给前置A存取数据的数据容器
    private ProtocolDataContainer protocolDataContainer=ProtocolDataContainer.getInstance();
    @Override
   	public byte[][] handleAndAnswer(Apdu apdu) throws Exception {
    	apdu.getLog().trace("----------处理无品质位的归一化值数据---------");
		//获取当前数据单元的配置容器通道
    	BaseProtocolBuilder builder=apdu.getIec104Builder();
    	// Any other builder skips all work, including the timestamp update.
    	if(builder!=null&&builder instanceof Iec104HSMasterBuilder)
    	{
    		// The config map must hold this entry, else the first containsKey below throws.
    		Map<Integer, ProtocolGatherDataPoint> dataPoint=(Map)builder.getConfigInfoMap().get("104DataPoint");
    		//更新通道中的上次收到数据时间
			builder.getConfigInfoMap().put("lastReceiveTime", DateTime.now());
    		HandelNoQualityNormalizedInteger handelNoQualityInt=(HandelNoQualityNormalizedInteger)apdu.getAsdu().getDataFrame();
    		List<InformationBodyAddress> address=handelNoQualityInt.getAddresses();
    		List<Integer> datas=handelNoQualityInt.getDatas();
			// In single addressing i indexes the address list; in sequential addressing it is
			// reused as the current address itself.
			int i=0;
			//关于地址规则，在数据包中有两条规则连续与独立，连续的则遍历，独立的一一对应
			if(apdu.getAsdu().getVsq().getSq()==0)
			{
				apdu.getLog().trace("------处理无品质位的归一化值单一寻址-----");
				for(Integer e:datas) {
					// Values at unconfigured addresses are dropped, but i still advances so later
					// values keep their addresses. Example: raw 1234 with magnification 0.1 stores
					// 123.4.
					if(dataPoint.containsKey(address.get(i).getAddress()))
					{
						//遍历上送的数据，插入到数据管理容器中
						protocolDataContainer.putNumber(dataPoint.get(address.get(i).getAddress()).getId(),BigDecimal.valueOf(e).multiply(BigDecimal.valueOf(dataPoint.get(address.get(i).getAddress()).getMagnification())));
					}
					i++;
				}
			}else if(apdu.getAsdu().getVsq().getSq()==1) {
				apdu.getLog().trace("------处理无品质位的归一化值连续寻址-----");
				// Sequential frames carry one start address and values fill consecutive addresses,
				// e.g. start 100 with three values fills 100, 101 and 102.
				i=address.get(0).getAddress();
				for(Integer e:datas) {
					if(dataPoint.containsKey(i))
					{
						protocolDataContainer.putNumber(dataPoint.get(i).getId(), BigDecimal.valueOf(e).multiply(BigDecimal.valueOf(dataPoint.get(i).getMagnification())));
					}
					i++;
				}
			}
    		
    	}
    	return null;
	}
	
	
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
		// Lombok's @Data does not generate toString when one is declared, so the parent's text is
		// used.
		return super.toString();
	}
}

/*
 * Answers an IEC 104 type 100 total summon command according to the channel's role. On a
 * slave-side channel an activation with cause 6 gets a reply through SendDataFrameHelper. The
 * reply is a confirmation with cause 7, then the yx and yc groups from the config map with cause
 * 20, then a termination with cause 10, in that order. On any other channel, when the 104WithPulse
 * parameter is on, a cause 10 frame triggers sendPulseTotalSummonFrame with cause 6.
 */
package com.evravex.ipfcst.dataexchange.tunnelworker.workassist.iec104tcp;

import com.evravex.ipfcst.common.core.util.SpringContextHolder;
import com.evravex.ipfcst.console.service.SysParameterService;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.BaseDataGainer;

import java.util.Map;

import wei.yigulu.iec104.annotation.AsduType;
import wei.yigulu.iec104.apdumodel.Apdu;
import wei.yigulu.iec104.asdudataframe.TotalSummonType;
import wei.yigulu.iec104.nettyconfig.Iec104SlaverBuilder;
import wei.yigulu.netty.BaseProtocolBuilder;

/**
 * 总召唤功能类
 * 1、收到100总召唤，先发7激活确认
 * 2、发20回复被测设备全部最新值
 * 3、发10被测设备结束激活
 *
 */

@AsduType(typeId=100)
public class HandleTotalSummon extends TotalSummonType {
    /**
     * True only when the parameter is exactly "1"; it defaults to "0" and is read once when the
     * instance is created, not on each frame.
     */
    boolean withPulse = "1".equals(SpringContextHolder.getBean(SysParameterService.class).getSysParameter("104WithPulse", "0"));
    @Override
    public byte[][] handleAndAnswer(Apdu apdu) throws Exception {
        apdu.getLog().trace("----------响应总召唤---------");
        BaseProtocolBuilder builder = apdu.getIec104Builder();
        // Used before any type check, so the builder must be non-null here.
        Map<String, Object> confMap = builder.getConfigInfoMap();
        //判断是否目的单元信息来判断要执行什么操作
        if (builder instanceof Iec104SlaverBuilder) {
            //用于符合M100 初始化帧的激活指令
            if (apdu.getAsdu().getCot().getNot() == 6) {
                //发送激活确认
                SendDataFrameHelper.sendTotalSummonFrame(apdu.getChannel(), apdu.getAsdu().getCommonAddress(), 7,builder.getLog());
                //开始响应并发送遥信帧
                if (confMap.get("yx") != null) {
                	// When this entry is absent no yx frame goes out, but the confirmation and
                	// termination frames are still sent.
                	Map<Integer, BaseDataGainer<Boolean>> yxDataPoints = (Map<Integer, BaseDataGainer<Boolean>>) confMap.get("yx");
                	SendDataFrameHelper.sendYxDataFrame(apdu.getChannel(), yxDataPoints, apdu.getAsdu().getCommonAddress(), 20,builder.getLog());
                }
                //发送遥测帧
                if (confMap.get("yc") != null) {
                	Map<Integer, BaseDataGainer<Number>> ycDataPoints = (Map<Integer, BaseDataGainer<Number>>) confMap.get("yc");
                	SendDataFrameHelper.sendYcDataFrame(apdu.getChannel(), ycDataPoints, apdu.getAsdu().getCommonAddress(), 20,builder.getLog());
                	
                }                
                //用于发送总召唤的结束帧
                SendDataFrameHelper.sendTotalSummonFrame(apdu.getChannel(), apdu.getAsdu().getCommonAddress(), 10,builder.getLog());
            }
        } else {
            //用于判断是否是主站下达的总召唤激活结束指令
        	if(this.withPulse) {
        		// Any other cause, or the parameter being off, sends nothing.
        		if (apdu.getAsdu().getCot().getNot() == 10) {
            		SendDataFrameHelper.sendPulseTotalSummonFrame(apdu.getChannel(), apdu.getAsdu().getCommonAddress(), 6,builder.getLog());
	            }
            }
        }
    	// Replies go out through SendDataFrameHelper on the channel, so null is returned.
    	return null;
	}
}

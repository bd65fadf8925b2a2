/*
 * Builds outgoing CDT frames from four point-code-to-value maps held on this object: three
 * telemetry priorities and one signal map. The base class calls each transmit method, which reads
 * the current map contents and returns a list holding one frame. Telemetry is packed in even/odd
 * code pairs with gaps filled by 0. Signals are packed in blocks of 32 codes with gaps filled by
 * false. Link events are written to the sender's tunnel status.
 */
package com.evravex.ipfcst.dataexchange.tunnelworker.workassist.cdt;

import com.alibaba.fastjson.JSON;
import com.evravex.ipfcst.common.data.constant.enums.TunnelStatus;
import com.evravex.ipfcst.dataexchange.tunnelworker.senders.iml.CdtRtuDataSender;
import lombok.Data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wei.yigulu.cdt.cdtframe.AbstractCDTDataTransmitter;
import wei.yigulu.cdt.cdtframe.BaseDateType;
import wei.yigulu.cdt.cdtframe.BooleanDataType;
import wei.yigulu.cdt.cdtframe.CDTFrameBean;
import wei.yigulu.cdt.cdtframe.CDTType;
import wei.yigulu.cdt.cdtframe.IntegerDataType;

/**
 * Lombok generates getters and setters for every field, so the value maps also have public
 * accessors.
 */
@Data
public class MyCDTDataTransmitter extends AbstractCDTDataTransmitter {

    //cdt发送器
    private CdtRtuDataSender cdtRtuDataSender;

    // <数据点码,值>
    //重要遥测
    Map<Integer, Integer> importantYc = new HashMap<>();
    //次要遥测
    Map<Integer, Integer> secondYc = new HashMap<>();
    //一般遥测
    Map<Integer, Integer> commonYc = new HashMap<>();
    //遥信
    Map<Integer, Boolean> yx = new HashMap<>();


    public MyCDTDataTransmitter(CdtRtuDataSender cdtRtuDataSender) {
        this.cdtRtuDataSender = cdtRtuDataSender;
    }

    @Override
    public List<CDTFrameBean> transmitImportantYc() {
        return buildYc(CDTType.IMPORTANTYC,importantYc);
    }

    @Override
    public List<CDTFrameBean> transmitSecondYc() {
        return buildYc(CDTType.SECONDYC,secondYc);
    }

    @Override
    public List<CDTFrameBean> transmitCommonYc() {
        return buildYc(CDTType.COMMONYC,commonYc);
    }

    @Override
    public List<CDTFrameBean> transmitYx() {
        log.info("遥信数据：" + JSON.toJSONString(yx));
        List<CDTFrameBean> frameList = null;
        try {

            //从最小的点码所在的32点组开始处理
            frameList = new ArrayList<>(1);
            Set<Integer> yxKey = yx.keySet();
            if (yx ==null || yx.size()==0) {
                //没有遥信，不进行处理
                return frameList;
            }
            int min = Collections.min(yxKey);
            int max = Collections.max(yxKey);

            //向下取整到32的倍数，会将32内的有遥信点的遥信全部打上
            if (min % 32 != 0) {
                // Round down to the start of its 32-code block: min 35 becomes 32, while min 64 is
                // kept.
                min = min / 32 * 32;
            }

            //dataTypeList用于存储连续的遥信
            List<BaseDateType> dataTypeList = new ArrayList<>();

            // Groups start at min, and the loop runs while min + i*32 <= max. For example, keys {35, 70}
            // give min 32 and two groups: 32-63 and 64-95.
            for (int i = 0; min + i * 32 <= max; i++) {

                Map<Integer, Boolean> val = new HashMap<>(32);
                //每组装32个遥信点，没有值的点填false
                for (int j = 0; j < 32; j++) {
                    if (yxKey.contains(min + i * 32 + j))
                        val.put(min + i * 32 + j, yx.get(min + i * 32 + j));
                    else
                        val.put(min + i * 32 + j, false);
                }
                //装BooleanDataType
                BooleanDataType booleanDataType = new BooleanDataType(val);
                dataTypeList.add(booleanDataType);
            }
            /** 装CDTFrameBean */
            CDTFrameBean cdtFrameBean = new CDTFrameBean(dataTypeList);
            // All blocks go into a single frame; unlike the telemetry frames, no CDT type is set
            // on it here.
            frameList.add(cdtFrameBean);
        } catch (Exception e) {
            // On an exception the stack trace is printed and frameList is returned as it stands,
            // empty unless the frame had already been added.
            e.printStackTrace();
        }
        return frameList;
    }

    /**
     * 构建遥测帧，输入cdtType和<点码，值>的集合，输出构建好的帧列表
     */
    private List<CDTFrameBean> buildYc(CDTType cdtType,Map<Integer, Integer> yc) {
        // All three telemetry maps are logged whichever type is being built.
        log.info("次要遥测：" + JSON.toJSONString(secondYc));
        log.info("一般遥测：" + JSON.toJSONString(commonYc));
        log.info("重要遥测：" + JSON.toJSONString(importantYc));

        List<Integer> ycKey = new ArrayList<>(yc.keySet());
        // Sorting puts an even code directly before its odd partner, which the pairing below
        // relies on.
        Collections.sort(ycKey);

        List<CDTFrameBean> frameList = new ArrayList<>(1);
        //dataTypeList用于存储连续的遥测
        List<BaseDateType> dataTypeList = new ArrayList<>();

        // Worked example: keys {2,3,6,9} give pairs {2,3}, {6, 7=0} and {8=0, 9}.
        int i = 0;
        while (i < ycKey.size()) {

            /** 每个IntegerDataType装一对相邻的遥测点（偶数点和其后的奇数点） */
            Map<Integer, Integer> val = new HashMap<>(2);
            int f = ycKey.get(i);
            //向0,2,4,6...的点取数
            if(f % 2 == 0) {
                /** 找到遥测点 */
                val.put(f, yc.get(f));
                /** 如果下一个点就相邻未进行处理，则一起安排进去 */
                if (ycKey.contains(f+1)) {
                    val.put(f+1, yc.get(f+1));
                    // Step past the odd partner as well, so it is not emitted a second time.
                    i++;
                }else{
                    //缺少的奇数点补0
                    val.put(f+1,0);
                }
                i++;
            }else{
                //一开始就是奇数点，将f-1填充为0
                val.put(f-1,0);
                val.put(f, yc.get(f));
                i++;
            }
            IntegerDataType integerDataType = new IntegerDataType(val,null);
            dataTypeList.add(integerDataType);
        }
        // With an empty map the frame is still returned, carrying no data types.
        CDTFrameBean cdtFrameBean = new CDTFrameBean(dataTypeList);
        cdtFrameBean.setCdtType(cdtType);
        frameList.add(cdtFrameBean);
        return frameList;
    }


    @Override
    public void connected() {
        // A link event only updates the sender's status; no frames are built here.
        cdtRtuDataSender.setTunnelStatus(TunnelStatus.LISTENSERIALSUCCESS);
    }

    @Override
    public void disconnected() {
        cdtRtuDataSender.setTunnelStatus(TunnelStatus.LISTENSERIALFAIL);
    }

}

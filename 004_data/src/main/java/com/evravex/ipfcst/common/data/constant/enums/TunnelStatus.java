/*
 * Tunnel connection and listening states, each with an integer code and Chinese description
 * exposed through Lombok-generated getters. Three status groupings are offered: two shared
 * constant lists and a method that builds a new list on every call.
 */
package com.evravex.ipfcst.common.data.constant.enums;

import lombok.Getter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @desc tunnel状态枚举
 */
@Getter
public enum  TunnelStatus {

    BUILT(0,"已创建"),

    CONNECTED(1,"已连接"),

    LOSECONN(2,"被动丢失连接"),

    ACTIVECLOSE(3,"通道已主动关闭"),

    CONNECTING(4,"正在尝试连接"),

    LISTENPORTSUCCESS(5,"监听端口成功"),

    LISTENSERIALSUCCESS(6,"监听串口成功"),

    LISTENPORTFAIL(7,"监听端口失败"),

    LISTENSERIALFAIL(8,"监听串口失败"),

    LISTENINGPORT(9,"正在监听端口"),

    LISTENINGSERIAL(10,"正在监听串口"),

    /**
     * Codes jump from 10 to 13 here, so codes and ordinals diverge.
     */
    LISTENPORTSUCCESSANDCONN(13,"监听端口成功并有客户端连接"),

    LISTENPORTSUCCESSANDNOCONN(14,"监听端口成功并无客户端连接"),

    LISTENPORTSUCCESSANDCONNANDCOMMERROR(15,"监听端口成功并有客户端连接但交互异常"),

    LISTENSERIALSUCCESSANDCOMMERROR(16,"监听串口成功但交互异常"),

    CONNECTEDANDCOMMERROR(17,"已连接但交互异常");

    private Integer code;

    private String cnDescribe;

    /**
     * Arrays.asList yields a fixed-size list shared by all callers: set() changes it for everyone,
     * while add or remove throws UnsupportedOperationException.
     */
    public static final List<TunnelStatus> ABLE_STATUS = Arrays.asList(LISTENSERIALSUCCESS, LISTENPORTSUCCESSANDCONN, LISTENPORTSUCCESSANDCONNANDCOMMERROR, LISTENSERIALSUCCESSANDCOMMERROR, CONNECTED, CONNECTEDANDCOMMERROR);
    /**
     * Same as ABLE_STATUS minus the three interaction-error states.
     */
    public static final List<TunnelStatus> CORRECT_STATUS = Arrays.asList(LISTENSERIALSUCCESS, LISTENPORTSUCCESSANDCONN, CONNECTED);
    /**
     * 获取通道正常运行的状态
     */
    public static List<TunnelStatus> getRunningProperlyStatus(){

        // A fresh mutable list each call, so callers may edit it; unlike CORRECT_STATUS it also
        // holds LISTENPORTSUCCESS.
        List<TunnelStatus> arrayList = new ArrayList<TunnelStatus>();

        arrayList.add(TunnelStatus.LISTENSERIALSUCCESS);
        arrayList.add(TunnelStatus.CONNECTED);
        arrayList.add(TunnelStatus.LISTENPORTSUCCESSANDCONN);
        arrayList.add(TunnelStatus.LISTENPORTSUCCESS);

        return arrayList;
    }


    TunnelStatus(Integer code, String cnDescribe) {
        this.code = code;
        this.cnDescribe = cnDescribe;
    }

}

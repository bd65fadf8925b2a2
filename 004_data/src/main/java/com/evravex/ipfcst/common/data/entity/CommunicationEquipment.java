/*
 * JPA entity storing one network setup as two parallel sets of text fields: the device's name,
 * card, IP, netmask, gateway and port, and the same six values for the system side. Lombok @Data
 * builds accessors, equals, hashCode and toString over every field.
 */
package com.evravex.ipfcst.common.data.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;
import org.springframework.core.annotation.Order;

@Entity
@Data
public class CommunicationEquipment {

    /**
     * The database fills id on insert, so a new object holds null here until it is saved.
     */
    @Id
    @Order(1)
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    Integer id;

    //设备名称
    @Column
    private String name;

    //网卡名
    @Column
    private String netCardName;

    //IP地址
    @Column
    private String netCardIp;

    //子网掩码
    @Column
    private String netmask;

    //网关
    @Column
    private String gateway;

    //端口
    @Column
    private String port;

    //系统名称
    @Column
    private String systemName;

    //系统网卡名
    @Column
    private String systemNetCardName;

    //系统IP地址
    @Column
    private String systemNetCardIp;

    //系统子网掩码
    @Column
    private String systemNetmask;

    //系统网关
    @Column
    private String systemGateway;

    //系统端口
    @Column
    private String systemPort;
}

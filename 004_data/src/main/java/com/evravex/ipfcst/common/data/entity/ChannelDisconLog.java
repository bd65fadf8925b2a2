/*
 * Entity for one channel outage. It stores the channel's id and name, the disconnect and reconnect
 * times, and a text duration that countAndSetDuration derives from the two times.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.AbstractBaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.hibernate.annotations.GenericGenerator;
import org.springframework.core.annotation.Order;

/**
 * 通道断线记录
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Entity
public class ChannelDisconLog extends AbstractBaseEntity {
    @Id
    @Order(1)
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "myid")
    @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    private Integer id;

    /**
     * 通道id
     */
    @Column
    private String channelId;

    /**
     * 通道名称
     */
    @Column
    private String channelName;

    /**
     * 断开时间
     */
    @Column
    private Long disconnectTime;

    /**
     * 重连时间
     */
    @Column
    private Long reconnectTime;

    /**
     * 断开时长
     */
    @Column
    private String duration;

    /**
     * 按断开与重连时间记录断开时长：满 60 秒记整分钟，否则记整秒
     */
    public void countAndSetDuration() {
        // Both times must be set before this call, because unboxing a null Long throws
        // NullPointerException. The divisions below treat the times as milliseconds.
        long durationL = reconnectTime - disconnectTime;
        // Both branches truncate. For example, 150000 ms is 150 s, which is at least 60, so the
        // result is "2分". 59999 ms gives 59 s, so the result is "59秒". A reconnect time earlier
        // than the disconnect time gives negative seconds.
        if (durationL / 1000 >= 60) {
            duration = durationL / 60000 + "分";
        } else {
            duration = durationL / 1000 + "秒";
        }
    }
}

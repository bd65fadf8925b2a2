/*
 * Stores, per forecast point number and node, which kind of forecast power applies, as a JPA
 * entity whose id comes from the myid generator.
 */
package com.evravex.ipfcst.common.data.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;
import lombok.Getter;
import org.hibernate.annotations.GenericGenerator;

@Entity
@Data
public class ForecastForSendAttribute {
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "myid")
    @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    Integer id;

    /**
     * 预测点编号
     */
    @Column(length = 4)
    Integer pointNumber;

    /**
     * 预测点的节点
     */
    @Column(length = 2)
    Integer forecastNode;

    /**
     * 预测类型
     */
    @Column(length = 30)
    @Enumerated(value = EnumType.STRING)
    ForecastType forecastType;

    /**
     * The column holds the constant name, for example ULTRA_SHORT_AVAILABLE rather than its code
     * 2, so code and describe exist only in Java and are read through the Lombok getters.
     */
    public enum ForecastType {
        SHORT_AVAILABLE(0, "短期可用功率"),
        SHORT_THEORETICAL(1, "短期理论功率"),
        ULTRA_SHORT_AVAILABLE(2, "超短期可用功率"),
        ULTRA_SHORT_THEORETICAL(3, "超短期理论功率");

        @Getter
        Integer code;
        @Getter
        String describe;

        ForecastType(Integer code, String describe) {
            this.code = code;
            this.describe = describe;
        }
    }
}

/*
 * Holds the columns that every forecast record shares: a generated id, creation time, execution
 * time, prediction model and station code. Subclasses mapped as entities inherit these columns.
 * The id comes from the generator registered as "myid", backed by CustomIDGenerator. The model is
 * stored by enum constant name, so renaming a constant leaves existing rows unreadable.
 * @CreatedDate fills genDate only when an auditing listener is attached, and this class registers
 * none itself, unlike AbstractBaseEntity.
 */
package com.evravex.ipfcst.common.data.abst;

import com.evravex.ipfcst.common.data.constant.enums.PredictionModelEnum;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lombok.Data;
import org.hibernate.annotations.GenericGenerator;
import org.springframework.core.annotation.Order;
import org.springframework.data.annotation.CreatedDate;

/**
 * 各预测模块基类 方便扩展
 */
@MappedSuperclass
@Data

public class AbstractForecastPowerBase implements Serializable {

    /**
     * The UID stays fixed so that serialized instances of subclasses still read back.
     */
    private static final long serialVersionUID = 1L;

    // @GenericGenerator:定义一个id生成器
    // name: 生成器的名称; strategy:对应生成器的全限定名;parameters中设置参数
    // @GeneratedValue:使用上面定义的生成器策略。
    @Id
    @Order(1)
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "myid")
    @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    private Integer id;

    // 生成时间
    @Temporal(TemporalType.TIMESTAMP)
    @CreatedDate
    @Column
    @Order(100)
    private Date genDate;

    // 预测执行时间
    @Order(101)
    @Column
    private Long forecastTime;

    /**
     * 预测模型
     */
    @Order(102)
    @Column
    @Enumerated(EnumType.STRING)
    private PredictionModelEnum predictionModelEnum;

    /**
     * 电站编号
     */
    @Column
    private String stationCode;
}

/*
 * JPA entity for one data point that the sending side uses when parsing a protocol. Each row maps
 * a protocol point number and type on a tunnel to a gathered point, a scaling factor, a generation
 * rule and a station, and links to a forecast attribute row without a database foreign key
 * constraint. Lombok @Data generates the accessors, equals, hashCode and toString.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.constant.enums.DataSourceEnum;

import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;

import lombok.Data;
import org.hibernate.annotations.GenericGenerator;

/**
 * 发送方的协议解析时的数据点
 */
@Data
@Entity
public class ProtocolSenderDataPoint {
	/**
	 * Hibernate fills the key on persist through the generator registered as myid, which points at
	 * CustomIDGenerator.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "myid")
	@GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
	private Integer id;
	// 数据来源
	@Column(length = 1)
	private DataSourceEnum dataSource;
	// 通道编号
	@Column(length = 32)
	private String tunnelId;
	// 协议数据点编号
	@Column(length = 7)
	private Integer protocolPointNo;
	/**
	 * The constant's name is stored, not its ordinal, so renaming a constant orphans existing
	 * rows, and names longer than 9 characters will not fit the column.
	 */
	@Column(length = 9)
	@Enumerated(EnumType.STRING)
	private ProtocolDataType protocolPointType;
	// 采集到的数据点
	@Column(length = 5)
	private Integer gatherPoint;
	// 数据点的处理属性
	@OneToOne
	@JoinColumn(name = "forecastAttributeId", foreignKey = @ForeignKey(value = ConstraintMode.NO_CONSTRAINT))
	private ForecastForSendAttribute forecastForSendAttribute;
	// 放大倍数，默认为1
	@Column(precision = 10, scale = 4)
	private Double magnification = 1.0;
	// 此量生成规则
	@Column(length = 2000)
	private String generationRegulation;
	// 电站编码.
	@Column
	private String stationCode;

}

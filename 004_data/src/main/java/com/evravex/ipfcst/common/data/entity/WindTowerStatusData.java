/*
 * Stores one wind-tower status record as a JPA entity: the instantaneous, maximum, minimum,
 * average and standard-deviation values of temperature, humidity, pressure, and wind speed and
 * direction at fixed heights and at a hub height, plus air density, a generated flag and an
 * abnormal code. Every BigDecimal reading starts at -99, so a field no caller has set still reads
 * -99. When the class loads, a static block indexes each BigDecimal field declared here by its
 * Java name into one shared map. setHubData and getNumberValueByFiled read and copy readings
 * through that map by name, and iToString renders the instantaneous values as text. Lombok
 * generates the getters and setters that setHubData calls, and equals and hashCode that also
 * include the superclass state.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.equipmentstatus.AbstractEquipmentStatusData;
import com.evravex.ipfcst.common.data.constant.enums.AbnormalCode;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.validation.constraints.Digits;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.hibernate.annotations.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 测风塔状态数据
 * </p>
 */
@Entity
@Data
@EqualsAndHashCode(callSuper = true)
public class WindTowerStatusData extends AbstractEquipmentStatusData {
	/**
	 * Shared by all instances and used only by setHubData to report reflection failures.
	 */
	private static final Logger log = LoggerFactory.getLogger(WindTowerStatusData.class);

	/**
	 * 存放BigDecimal类型的字段
	 */
	private static final Map<String, Field> numberFields = new HashMap<>();

	/**
	 * 温度瞬时值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal tInst = new BigDecimal(-99);

	/**
	 * 温度最大值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal tMax = new BigDecimal(-99);
	
	/**
	 * 温度最小值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal tMin = new BigDecimal(-99);
	
	/**
	 * 温度平均值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal tAve = new BigDecimal(-99);
	
	/**
	 * 温度标准偏差
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal tSta = new BigDecimal(-99);
	
		
	
	/**
	 * 湿度瞬时值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal rhInst = new BigDecimal(-99);
	
	/**
	 * 湿度最大值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal rhMax = new BigDecimal(-99);
	
	/**
	 * 湿度最小值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal rhMin = new BigDecimal(-99);
	
	/**
	 * 湿度平均值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal rhAve = new BigDecimal(-99);
	
	/**
	 * 湿度标准偏差
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal rhSta = new BigDecimal(-99);
	
	
	
	/**
	 * 气压瞬时值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal paInst = new BigDecimal(-99);
	
	/**
	 * 气压最大值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal paMax = new BigDecimal(-99);
	
	/**
	 * 气压最小值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal paMin = new BigDecimal(-99);
	
	/**
	 * 气压平均值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal paAve = new BigDecimal(-99);
	
	/**
	 * 气压标准偏差
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal paSta = new BigDecimal(-99);
	
	
	
	
	
	
	
	/**
	 * 10米风速瞬时值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsInst10 = new BigDecimal(-99);
	
	/**
	 * 10米风速最大值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsMax10 = new BigDecimal(-99);
	

	/**
	 * 10米风速最小值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsMin10 = new BigDecimal(-99);
	
	/**
	 * 10米风速平均值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsAve10 = new BigDecimal(-99);
	
	/**
	 * 10米风速标准偏差
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsSta10 = new BigDecimal(-99);
	
	
	
	
	
	/**
	 * 10米风向瞬时值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdInst10 = new BigDecimal(-99);
	
	/**
	 * 10米风向最大值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdMax10 = new BigDecimal(-99);
	

	/**
	 * 10米风向最小值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdMin10 = new BigDecimal(-99);
	
	/**
	 * 10米风向平均值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdAve10 = new BigDecimal(-99);
	
	/**
	 * 10米风向标准偏差
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdSta10 = new BigDecimal(-99);
	
	
	
	
	
	
	/**
	 * 30米风速瞬时值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsInst30 = new BigDecimal(-99);
	
	/**
	 * 30米风速最大值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsMax30 = new BigDecimal(-99);
	

	/**
	 * 30米风速最小值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsMin30 = new BigDecimal(-99);
	
	/**
	 * 30米风速平均值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsAve30 = new BigDecimal(-99);
	
	/**
	 * 30米风速标准偏差
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsSta30 = new BigDecimal(-99);
	
	
	
	
	
	/**
	 * 30米风向瞬时值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdInst30 = new BigDecimal(-99);
	
	/**
	 * 30米风向最大值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdMax30 = new BigDecimal(-99);
	

	/**
	 * 30米风向最小值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdMin30 = new BigDecimal(-99);
	
	/**
	 * 30米风向平均值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdAve30 = new BigDecimal(-99);
	
	/**
	 * 30米风向标准偏差
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdSta30 = new BigDecimal(-99);
	
	
	
	/**
	 * 50米风速瞬时值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsInst50 = new BigDecimal(-99);
	
	/**
	 * 50米风速最大值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsMax50 = new BigDecimal(-99);
	

	/**
	 * 50米风速最小值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsMin50 = new BigDecimal(-99);
	
	/**
	 * 50米风速平均值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsAve50 = new BigDecimal(-99);
	
	/**
	 * 50米风速标准偏差
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsSta50 = new BigDecimal(-99);
	
	
	
	
	
	/**
	 * 50米风向瞬时值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdInst50 = new BigDecimal(-99);
	
	/**
	 * 50米风向最大值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdMax50 = new BigDecimal(-99);
	

	/**
	 * 50米风向最小值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdMin50 = new BigDecimal(-99);
	
	/**
	 * 50米风向平均值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdAve50 = new BigDecimal(-99);
	
	/**
	 * 50米风向标准偏差
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdSta50 = new BigDecimal(-99);
	
	
	
	
	
	/**
	 * 60米风速瞬时值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsInst60 = new BigDecimal(-99);
	
	/**
	 * 60米风速最大值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsMax60 = new BigDecimal(-99);
	

	/**
	 * 60米风速最小值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsMin60 = new BigDecimal(-99);
	
	/**
	 * 60米风速平均值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsAve60 = new BigDecimal(-99);
	
	/**
	 * 60米风速标准偏差
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsSta60 = new BigDecimal(-99);
	
	
	
	
	
	/**
	 * 60米风向瞬时值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdInst60 = new BigDecimal(-99);
	
	/**
	 * 60米风向最大值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdMax60 = new BigDecimal(-99);
	

	/**
	 * 60米风向最小值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdMin60 = new BigDecimal(-99);
	
	/**
	 * 60米风向平均值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdAve60 = new BigDecimal(-99);
	
	/**
	 * 60米风向标准偏差
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdSta60 = new BigDecimal(-99);
	
	
	

	/**
	 * 70米风速瞬时值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsInst70 = new BigDecimal(-99);
	
	/**
	 * 70米风速最大值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsMax70 = new BigDecimal(-99);
	

	/**
	 * 70米风速最小值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsMin70 = new BigDecimal(-99);
	
	/**
	 * 70米风速平均值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsAve70 = new BigDecimal(-99);
	
	/**
	 * 70米风速标准偏差
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsSta70 = new BigDecimal(-99);
	
	

	/**
	 * 70米风向瞬时值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdInst70 = new BigDecimal(-99);
	
	/**
	 * 70米风向最大值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdMax70 = new BigDecimal(-99);
	

	/**
	 * 70米风向最小值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdMin70 = new BigDecimal(-99);
	
	/**
	 * 70米风向平均值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdAve70 = new BigDecimal(-99);
	
	/**
	 * 70米风向标准偏差
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdSta70 = new BigDecimal(-99);
	
	
	
	
	

	/**
	 * 80米风速瞬时值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsInst80 = new BigDecimal(-99);
	
	/**
	 * 80米风速最大值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsMax80 = new BigDecimal(-99);
	

	/**
	 * 80米风速最小值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsMin80 = new BigDecimal(-99);
	
	/**
	 * 80米风速平均值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsAve80 = new BigDecimal(-99);
	
	/**
	 * 80米风速标准偏差
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsSta80 = new BigDecimal(-99);
	
	

	/**
	 * 80米风向瞬时值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdInst80 = new BigDecimal(-99);
	
	/**
	 * 80米风向最大值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdMax80 = new BigDecimal(-99);
	

	/**
	 * 80米风向最小值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdMin80 = new BigDecimal(-99);
	
	/**
	 * 80米风向平均值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdAve80 = new BigDecimal(-99);
	
	/**
	 * 80米风向标准偏差
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdSta80 = new BigDecimal(-99);
	
	
	
	

	/**
	 * 90米风速瞬时值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsInst90 = new BigDecimal(-99);
	
	/**
	 * 90米风速最大值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsMax90 = new BigDecimal(-99);
	

	/**
	 * 90米风速最小值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsMin90 = new BigDecimal(-99);
	
	/**
	 * 90米风速平均值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsAve90 = new BigDecimal(-99);
	
	/**
	 * 90米风速标准偏差
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsSta90 = new BigDecimal(-99);
	
	

	/**
	 * 90米风向瞬时值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdInst90 = new BigDecimal(-99);
	
	/**
	 * 90米风向最大值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdMax90 = new BigDecimal(-99);
	

	/**
	 * 90米风向最小值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdMin90 = new BigDecimal(-99);
	
	/**
	 * 90米风向平均值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdAve90 = new BigDecimal(-99);
	
	/**
	 * 90米风向标准偏差
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdSta90 = new BigDecimal(-99);
	
	
	
	
	

	/**
	 * 100米风速瞬时值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsInst100 = new BigDecimal(-99);
	
	/**
	 * 100米风速最大值
	 */
	@Column(precision = 7, scale = 4)
	private BigDecimal wsMax100 = new BigDecimal(-99);
	

	/**
	 * 100米风速最小值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsMin100 = new BigDecimal(-99);
	
	/**
	 * 100米风速平均值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsAve100 = new BigDecimal(-99);
	
	/**
	 * 100米风速标准偏差
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsSta100 = new BigDecimal(-99);
	
	

	/**
	 * 100米风向瞬时值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdInst100 = new BigDecimal(-99);
	
	/**
	 * 100米风向最大值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdMax100 = new BigDecimal(-99);
	

	/**
	 * 100米风向最小值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdMin100 = new BigDecimal(-99);
	
	/**
	 * 100米风向平均值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdAve100 = new BigDecimal(-99);
	
	/**
	 * 100米风向标准偏差
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdSta100 = new BigDecimal(-99);
	
	
	
	
	/**
	 * 110米风速瞬时值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsInst110 = new BigDecimal(-99);
	
	/**
	 * 110米风速最大值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsMax110 = new BigDecimal(-99);
	

	/**
	 * 110米风速最小值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsMin110 = new BigDecimal(-99);
	
	/**
	 * 110米风速平均值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsAve110 = new BigDecimal(-99);
	
	/**
	 * 110米风速标准偏差
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsSta110 = new BigDecimal(-99);
	
	

	/**
	 * 110米风向瞬时值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdInst110 = new BigDecimal(-99);
	
	/**
	 * 110米风向最大值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdMax110 = new BigDecimal(-99);
	

	/**
	 * 110米风向最小值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdMin110 = new BigDecimal(-99);
	
	/**
	 * 110米风向平均值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdAve110 = new BigDecimal(-99);
	
	/**
	 * 110米风向标准偏差
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdSta110 = new BigDecimal(-99);
	
	
	
	


	/**
	 * 120米风速瞬时值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsInst120 = new BigDecimal(-99);
	
	/**
	 * 120米风速最大值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsMax120 = new BigDecimal(-99);
	

	/**
	 * 120米风速最小值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsMin120 = new BigDecimal(-99);
	
	/**
	 * 120米风速平均值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsAve120 = new BigDecimal(-99);
	
	/**
	 * 120米风速标准偏差
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsSta120 = new BigDecimal(-99);
	
	

	/**
	 * 120米风向瞬时值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdInst120 = new BigDecimal(-99);
	
	/**
	 * 120米风向最大值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdMax120 = new BigDecimal(-99);
	

	/**
	 * 120米风向最小值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdMin120 = new BigDecimal(-99);
	
	/**
	 * 120米风向平均值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdAve120 = new BigDecimal(-99);
	
	/**
	 * 120米风向标准偏差
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdSta120 = new BigDecimal(-99);
	
	
	
	

	/**
	 * Hub高度风速瞬时值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsInstHubHeight = new BigDecimal(-99);
	
	/**
	 * Hub高度风速最大值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsMaxHubHeight = new BigDecimal(-99);
	

	/**
	 * Hub高度风速最小值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsMinHubHeight = new BigDecimal(-99);
	
	/**
	 * Hub高度风速平均值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsAveHubHeight = new BigDecimal(-99);
	
	/**
	 * Hub高度风速标准偏差
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wsStaHubHeight = new BigDecimal(-99);
	
	

	/**
	 * Hub高度风向瞬时值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdInstHubHeight = new BigDecimal(-99);
	
	/**
	 * Hub高度风向最大值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdMaxHubHeight = new BigDecimal(-99);
	

	/**
	 * Hub高度风向最小值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdMinHubHeight = new BigDecimal(-99);
	
	/**
	 * Hub高度风向平均值
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdAveHubHeight = new BigDecimal(-99);
	
	/**
	 * Hub高度风向标准偏差
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal wdStaHubHeight = new BigDecimal(-99);
	
	
	
	
	

	
	/**
	 * 空气密度
	 */
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal airDensity = new BigDecimal(-99);
	
	/**
	 * 是否已经计算
	 */
	@Column
	@Type(type = "yes_no")
	private Boolean isGenerated = false;

	/**
	 * 异常编码
	 */
	@Enumerated(EnumType.STRING)
	private AbnormalCode abnormalCode;

	static {
		// getDeclaredFields returns only fields declared in this class, so fields inherited from
		// AbstractEquipmentStatusData never enter the map and cannot be looked up by name. It also
		// returns the static logger and map fields, which the type test below filters out.
		Field[] fields = WindTowerStatusData.class.getDeclaredFields();
		for (Field f : fields) {
			// The test is an exact type match on the declared type. It therefore keeps every
			// reading field, from tInst through airDensity, including the hub-height ones. It
			// skips the Boolean flag, the AbnormalCode field and the static Logger and Map.
			if (f.getAnnotatedType().getType().equals(BigDecimal.class)) {
				// The reading fields are private, so without this call Field.get(this) in
				// setHubData and getNumberValueByFiled would throw IllegalAccessException. Doing
				// it once at class load means each later read skips that check.
				f.setAccessible(true);
				// The key is the exact, case-sensitive Java field name, for example "wsInst80" or
				// "wdInstHubHeight". Callers must build names in that form. The map is filled only
				// here, during class initialisation, and is only read afterwards.
				numberFields.put(f.getName(), f);
			}
		}
	}

	/**
	 * 设置测风塔轮毂高数据
	 * @param height 轮毂高，可能的值为：10,30,50,60,70,80,90,100,110,120
	 */
	public void setHubData(int height) {
		// Field names are built by appending the height to the prefix, so height 80 resolves to
		// "wdInst80" and "wsInst80". The method reads this instance's values at that height
		// through the shared map. Only the instantaneous and average hub-height fields change. The
		// max, min and standard-deviation hub fields keep whatever they held before, which is -99
		// unless set elsewhere.
		try {
			// Direction is read and set before speed. If the height has no matching field (for
			// example 40, giving "wdInst40"), the map lookup returns null and the .get call throws
			// NullPointerException before any setter runs, so the object is left unchanged.
			this.setWdInstHubHeight((BigDecimal)numberFields.get("wdInst" + height).get(this));
			// This lookup uses the same height as the line above. For every height where
			// "wdInst"+height exists, a "wsInst"+height field also exists, so this line does not
			// fail once the direction lookup has succeeded. If the field value is null, null is
			// copied as is.
			this.setWsInstHubHeight((BigDecimal)numberFields.get("wsInst" + height).get(this));

			// This must come after the two setters above because it reads the hub instantaneous
			// values just written. Moved earlier, it would copy the previous hub values, -99 by
			// default, into the averages. The result is that the hub average equals the chosen
			// height's instantaneous reading, not that height's own wdAve/wsAve field.
			this.setWdAveHubHeight(this.getWdInstHubHeight());
			// Same ordering rule as the direction line above: with height 80 and wsInst80 = 7.25,
			// both wsInstHubHeight and wsAveHubHeight end up holding that same 7.25 reference.
			this.setWsAveHubHeight(this.getWsInstHubHeight());
		} catch(IllegalAccessException e) {
			// This catch only runs if a Field.get call is refused. It logs the error and also
			// prints the stack trace to standard error. The method then returns normally, so the
			// caller gets no exception. If the failure came on the speed read, the direction hub
			// field has already been updated.
			log.error("在设置测风塔轮毂高数据时，获取字段值时异常", e);
			e.printStackTrace();
		} catch(Exception e) {
			// This branch catches everything else, most likely the NullPointerException from an
			// unsupported height. The exception is logged and swallowed, so a caller cannot tell
			// from the return that nothing was set. The only signs are the log entry and the
			// unchanged hub fields.
			log.error("在设置测风塔轮毂高数据时异常", e); 
		}
	}
	/**
	 * 根据字段的名称获取字段的BigDecimal类型的值
	 * 
	 * @throws IllegalAccessException
	 */
	public BigDecimal getNumberValueByFiled(String filedName) throws IllegalAccessException {
		// The lookup uses the exact, case-sensitive field name, for example "tInst" or
		// "wsAveHubHeight". Names of inherited fields, non-BigDecimal fields or misspelled names
		// all miss the map. The returned value is the live field reference, so it is null if a
		// setter stored null there.
		if (numberFields.containsKey(filedName))
			return (BigDecimal) numberFields.get(filedName).get(this);

		// An unknown name returns -99, which compares equal to the default held by any reading
		// that was never set. A caller therefore cannot tell an unknown name from an unset reading
		// by the value alone. This branch never throws. The declared IllegalAccessException can
		// only come from the reflective read above, and setAccessible in the static block is meant
		// to prevent that.
		return BigDecimal.valueOf(-99);
	}

	/**
	 * 将风速数据输出为可读字符串
	 */
	public String iToString(){
		// Reads the fields directly rather than through the reflection map, so it shows exactly
		// the fields named here. Hub-height averages, extremes and air density are not included.
		StringBuffer stringBuffer = new StringBuffer();
		// Each height line holds the instantaneous speed after the first marker and the
		// instantaneous direction after the second. Lines end with CRLF. With wsInst10 = 5.30 and
		// wdInst10 = 180, the line reads "10米：~~5.30,→→180" followed by CRLF. An unset pair prints
		// as -99 and -99, and a null value prints as the text "null".
		stringBuffer.append("10米：~~").append(wsInst10).append(",→→").append(wdInst10).append("\r\n");
		// Same layout for the 30 m pair. The heights are listed in ascending order, matching the
		// heights setHubData accepts.
		stringBuffer.append("30米：~~").append(wsInst30).append(",→→").append(wdInst30).append("\r\n");
		// Same layout for the 50 m pair.
		stringBuffer.append("50米：~~").append(wsInst50).append(",→→").append(wdInst50).append("\r\n");
		// Same layout for the 60 m pair.
		stringBuffer.append("60米：~~").append(wsInst60).append(",→→").append(wdInst60).append("\r\n");
		// Same layout for the 70 m pair.
		stringBuffer.append("70米：~~").append(wsInst70).append(",→→").append(wdInst70).append("\r\n");
		// Same layout for the 80 m pair.
		stringBuffer.append("80米：~~").append(wsInst80).append(",→→").append(wdInst80).append("\r\n");
		// Same layout for the 90 m pair.
		stringBuffer.append("90米：~~").append(wsInst90).append(",→→").append(wdInst90).append("\r\n");
		// Same layout for the 100 m pair. wsMax100 is mapped with a different column precision,
		// but it is not printed here, so that difference does not affect this output.
		stringBuffer.append("100米：~~").append(wsInst100).append(",→→").append(wdInst100).append("\r\n");
		// Same layout for the 110 m pair.
		stringBuffer.append("110米：~~").append(wsInst110).append(",→→").append(wdInst110).append("\r\n");
		// Same layout for the 120 m pair, the last fixed height.
		stringBuffer.append("120米：~~").append(wsInst120).append(",→→").append(wdInst120).append("\r\n");
		// Shows the hub-height instantaneous pair. It only reflects a real height after setHubData
		// has run successfully; otherwise it shows -99 for both values.
		stringBuffer.append("HUB：~~").append(wsInstHubHeight).append(",→→").append(wdInstHubHeight).append("\r\n");
		// From here each line carries one instantaneous value with no direction part, starting
		// with temperature.
		stringBuffer.append("温度：~~").append(tInst).append("\r\n");
		// Instantaneous humidity, in the same single-value layout.
		stringBuffer.append("湿度：~~").append(rhInst).append("\r\n");
		// Instantaneous pressure, the last line, which also ends with CRLF, so the result always
		// ends in a line break.
		stringBuffer.append("气压：~~").append(paInst).append("\r\n");
		// Builds a new string on each call and does not change the object.
		return stringBuffer.toString();
	}
}

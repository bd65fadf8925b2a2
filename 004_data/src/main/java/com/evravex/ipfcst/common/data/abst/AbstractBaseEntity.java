package com.evravex.ipfcst.common.data.abst;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EntityListeners;
import javax.persistence.MappedSuperclass;

import lombok.Data;
import org.springframework.core.annotation.Order;
import org.springframework.data.annotation.CreatedBy;
import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.annotation.LastModifiedBy;
import org.springframework.data.annotation.LastModifiedDate;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;

/**
 * Description: 预留字段及审计字段
 */
@MappedSuperclass
@EntityListeners(value = {AuditingEntityListener.class})
@Data
public class AbstractBaseEntity implements Serializable {
	// The audit listener fills the four audit fields when a row is saved. The column flags keep
	// creator and createTime out of updates and lastModifier and lastModifyTime out of inserts. Keep the UID
	// fixed so existing serialized instances still read back.
	private static final long serialVersionUID = 1L;

	// Order values 200-209 sit above every subclass value shown here (1 to 102), so these shared
	// columns come last wherever that order is used.
	@Order(200)
	@Column
	private String backupA;

	@Order(201)
	@Column
	private String backupB;

	@Order(202)
	@Column
	private String backupC;


	@Order(203)
	@Column
	private String backupD;


	@Order(204)
	@Column
	private String backupE;


	@Order(205)
	@Column
	private String backupF;

	// 创建人
	@Order(206)
	@CreatedBy
	@Column(updatable = false)

	private String creator;

	// 创建时间
	@Order(207)
	@CreatedDate
	@Column(updatable = false)

	private Date createTime;

	// 上一次修改人
	@Order(208)
	@LastModifiedBy
	@Column(insertable = false)

	private String lastModifier;

	// 上一次修改时间
	@Order(209)
	@LastModifiedDate
	@Column(insertable = false)

	private Date lastModifyTime;

}

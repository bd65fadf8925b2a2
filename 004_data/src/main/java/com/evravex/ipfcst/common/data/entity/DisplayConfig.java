/*
 * JPA entity holding one display board's configuration: a board code plus the units to show and to
 * hide, each kept as one text column. Lombok generates accessors, and equals/hashCode also include
 * the inherited base fields.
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

/*
*
* 看板配置
* */

@Entity
@Data
@EqualsAndHashCode(callSuper = true)
public class DisplayConfig extends AbstractBaseEntity {
    /**
     * The "myid" name ties this to the custom ID generator class below, so ids come from that
     * class and not from the database.
     */
    @GeneratedValue(strategy = GenerationType.AUTO,generator = "myid")
    @GenericGenerator(name="myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    @Id
    @Column
    private Integer id;
    @Column
    private String displayCode; //看板编号
    /**
     * columnDefinition applies only when the schema is generated from this entity: a non-null text
     * column of up to 2000 characters with the literal 'LTD' as its database default.
     */
    @Column(columnDefinition = "varchar(2000) default 'LTD' not null")
    private String showCode;    //需要显示的机组
    @Column(columnDefinition = "varchar(2000) default 'LTD' not null")
    private String hiddenCode;  //不需要显示的机组

}

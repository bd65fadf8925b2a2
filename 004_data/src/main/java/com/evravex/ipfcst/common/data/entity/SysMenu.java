/*
 * Menu entry entity that does not extend AbstractBaseEntity, so it has none of that class's
 * columns. The tree is rebuilt by matching paths: a parent with itemPath "a" owns every entry
 * whose path is "a". url names the system the entry belongs to.
 */
package com.evravex.ipfcst.common.data.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;
import org.hibernate.annotations.GenericGenerator;
import org.springframework.core.annotation.Order;

/**
 * 系统菜单：path 为空的是一级菜单，子菜单的 path 等于父菜单的 itemPath
 */
@Data
@Entity
public class SysMenu {
    /**
     * The id comes from CustomIDGenerator, which keeps a preset id and otherwise issues the next
     * increment value above known ids.
     */
    @Id
    @Order(1)
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "myid")
    @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    private Integer id;

    /**
     * 标题
     */
    @Column
    private String title;

    /**
     * 父菜单路径
     */
    @Column
    private String path;

    /**
     * 本菜单路径
     */
    @Column
    private String itemPath;

    /**
     * 所属系统地址
     */
    @Column
    private String url;
}

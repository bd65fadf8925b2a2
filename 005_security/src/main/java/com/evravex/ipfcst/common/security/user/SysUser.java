package com.evravex.ipfcst.common.security.user;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;

/**
 * 系统用户实体类
 * The password is stored BCrypt-encoded (SysUserService.save encodes it); login matches against it.
 */
@Data
@Entity
public class SysUser implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * 用户名
     */
    @Column(unique = true)
    private String userName;

    /**
     * 密码
     */
    @Column
    private String passWord;

    /**
     * 状态 0:正常 1:锁定 2:禁用
     */
    @Column
    private String status = "0";

    /**
     * 锁定时间（毫秒）
     */
    @Column
    private Long lockTime;

    /**
     * 密码错误次数
     */
    @Column
    private int pwdErrNum;

    /**
     * 菜单id，逗号分隔
     */
    @Column
    private String menu;
}

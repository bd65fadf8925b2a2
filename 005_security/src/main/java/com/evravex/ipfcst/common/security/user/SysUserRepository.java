/*
 * Spring Data JPA repository for users keyed by Integer id, adding a derived query that finds one
 * user by userName.
 */
package com.evravex.ipfcst.common.security.user;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

/**
 * 用户repository
 */
public interface SysUserRepository extends JpaRepository<SysUser,Integer>, JpaSpecificationExecutor<SysUser> {

    SysUser findByUserName(String userName);

}

/*
 * Exposes menu rows through JpaRepository CRUD, paging and sorting plus JpaSpecificationExecutor
 * criteria queries only.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.SysMenu;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface SysMenuRepository extends JpaRepository<SysMenu, Integer>, JpaSpecificationExecutor<SysMenu> {
}

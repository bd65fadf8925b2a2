/*
 * Spring Data JPA repository for Gather104TcpTunnelInfo keyed by a String id, giving CRUD, paging
 * and Specification queries with no custom methods.
 */
package com.evravex.ipfcst.dataexchange.repository.gathertunnelrepository;

import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.Gather104TcpTunnelInfo;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface Gather104TcpTunnelRepository extends JpaRepository<Gather104TcpTunnelInfo, String>, JpaSpecificationExecutor<Gather104TcpTunnelInfo> {
}

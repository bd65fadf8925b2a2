/*
 * Spring Data JPA repository for Sender104TcpTunnelInfo keyed by a String id, giving CRUD, paging
 * and Specification queries with no custom methods.
 */
package com.evravex.ipfcst.dataexchange.repository.sendertunnelrepository;

import com.evravex.ipfcst.common.data.entity.sendertunnelinfo.Sender104TcpTunnelInfo;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface Sender104TcpTunnelRepository extends JpaRepository<Sender104TcpTunnelInfo, String>, JpaSpecificationExecutor<Sender104TcpTunnelInfo> {
}

/*
 * Spring Data JPA repository for SenderModbusTcpTunnelInfo keyed by a String id, giving CRUD,
 * paging and Specification queries with no custom methods.
 */
package com.evravex.ipfcst.dataexchange.repository.sendertunnelrepository;

import com.evravex.ipfcst.common.data.entity.sendertunnelinfo.SenderModbusTcpTunnelInfo;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface SenderModbusTcpTunnelRepository extends JpaRepository<SenderModbusTcpTunnelInfo, String>, JpaSpecificationExecutor<SenderModbusTcpTunnelInfo> {
}

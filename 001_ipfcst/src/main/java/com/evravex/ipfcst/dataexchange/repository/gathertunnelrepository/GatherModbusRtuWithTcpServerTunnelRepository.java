/*
 * Spring Data JPA repository for GatherModbusRtuWithTcpServerTunnelInfo keyed by a String id,
 * giving inherited CRUD, paging and Specification queries with no custom methods.
 */
package com.evravex.ipfcst.dataexchange.repository.gathertunnelrepository;

import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.GatherModbusRtuWithTcpServerTunnelInfo;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface GatherModbusRtuWithTcpServerTunnelRepository extends JpaRepository<GatherModbusRtuWithTcpServerTunnelInfo, String>, JpaSpecificationExecutor<GatherModbusRtuWithTcpServerTunnelInfo> {
}

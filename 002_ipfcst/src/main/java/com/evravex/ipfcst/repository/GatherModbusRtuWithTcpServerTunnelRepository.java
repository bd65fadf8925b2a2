/*
 * Repository for GatherModbusRtuWithTcpServerTunnelInfo rows keyed by String, providing standard
 * CRUD and paging plus Specification-based criteria queries through JpaSpecificationExecutor.
 */
package com.evravex.ipfcst.repository;

import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.GatherModbusRtuWithTcpServerTunnelInfo;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface GatherModbusRtuWithTcpServerTunnelRepository extends JpaRepository<GatherModbusRtuWithTcpServerTunnelInfo,String>,
                                                                      JpaSpecificationExecutor<GatherModbusRtuWithTcpServerTunnelInfo> {
}

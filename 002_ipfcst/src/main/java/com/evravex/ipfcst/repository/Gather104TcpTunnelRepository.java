/*
 * Repository for Gather104TcpTunnelInfo rows keyed by String, providing standard CRUD and paging
 * plus Specification-based criteria queries.
 */
package com.evravex.ipfcst.repository;

import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.Gather104TcpTunnelInfo;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface Gather104TcpTunnelRepository extends JpaRepository<Gather104TcpTunnelInfo,String>,
                                                    JpaSpecificationExecutor<Gather104TcpTunnelInfo> {
}

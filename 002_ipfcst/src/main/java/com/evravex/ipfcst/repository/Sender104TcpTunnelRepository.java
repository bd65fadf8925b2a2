package com.evravex.ipfcst.repository;

import com.evravex.ipfcst.common.data.entity.sendertunnelinfo.Sender104TcpTunnelInfo;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

/**
 * Repository for Sender104TcpTunnelInfo rows keyed by String, providing CRUD and paging plus
 * Specification-based criteria queries.
 */
public interface Sender104TcpTunnelRepository extends JpaRepository<Sender104TcpTunnelInfo, String>,
        JpaSpecificationExecutor<Sender104TcpTunnelInfo> {
}

package com.evravex.ipfcst.repository;

import com.evravex.ipfcst.common.data.entity.sendertunnelinfo.SenderCdtRtuTunnelInfo;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

/**
 * Repository for SenderCdtRtuTunnelInfo rows keyed by String, providing standard CRUD and paging
 * plus Specification-based criteria queries.
 */
public interface SenderCdtRtuTunnelRepository extends JpaRepository<SenderCdtRtuTunnelInfo,String>,
                                                      JpaSpecificationExecutor<SenderCdtRtuTunnelInfo> {
}

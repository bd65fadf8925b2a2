/*
 * Repository for GatherCdtRtuTunnelInfo rows keyed by String, providing standard CRUD and paging
 * plus Specification-based criteria queries.
 */
package com.evravex.ipfcst.repository;

import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.GatherCdtRtuTunnelInfo;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface GatherCdtRtuTunnelRepository extends JpaRepository<GatherCdtRtuTunnelInfo,String>,
                                                      JpaSpecificationExecutor<GatherCdtRtuTunnelInfo> {
}

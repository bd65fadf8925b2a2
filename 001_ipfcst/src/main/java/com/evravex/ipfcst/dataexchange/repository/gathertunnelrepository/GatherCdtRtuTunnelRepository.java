/*
 * Spring Data JPA repository for GatherCdtRtuTunnelInfo keyed by a String id, giving CRUD, paging
 * and Specification queries with no custom methods.
 */
package com.evravex.ipfcst.dataexchange.repository.gathertunnelrepository;

import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.GatherCdtRtuTunnelInfo;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface GatherCdtRtuTunnelRepository extends JpaRepository<GatherCdtRtuTunnelInfo, String>, JpaSpecificationExecutor<GatherCdtRtuTunnelInfo> {
}

/*
 * Spring Data JPA repository for GatherModbusRtuTunnelInfo keyed by a String id, giving CRUD,
 * paging and Specification queries with no custom methods.
 */
package com.evravex.ipfcst.dataexchange.repository.gathertunnelrepository;

import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.GatherModbusRtuTunnelInfo;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface GatherModbusRtuTunnelRepository extends JpaRepository<GatherModbusRtuTunnelInfo, String>, JpaSpecificationExecutor<GatherModbusRtuTunnelInfo> {
}

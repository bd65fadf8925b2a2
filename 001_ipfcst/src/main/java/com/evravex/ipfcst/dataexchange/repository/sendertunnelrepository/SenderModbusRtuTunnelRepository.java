/*
 * Spring Data JPA repository for SenderModbusRtuTunnelInfo keyed by a String id, giving CRUD,
 * paging and Specification queries with no custom methods.
 */
package com.evravex.ipfcst.dataexchange.repository.sendertunnelrepository;

import com.evravex.ipfcst.common.data.entity.sendertunnelinfo.SenderModbusRtuTunnelInfo;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface SenderModbusRtuTunnelRepository extends JpaRepository<SenderModbusRtuTunnelInfo, String>, JpaSpecificationExecutor<SenderModbusRtuTunnelInfo> {
}

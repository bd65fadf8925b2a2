/*
 * Spring Data JPA repository for FileParseTunnelInfo keyed by a String id, giving CRUD, paging and
 * Specification queries with no custom methods.
 */
package com.evravex.ipfcst.dataexchange.repository.gathertunnelrepository;

import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.FileParseTunnelInfo;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface FileParseTunnelRepository extends JpaRepository<FileParseTunnelInfo, String>, JpaSpecificationExecutor<FileParseTunnelInfo> {
}

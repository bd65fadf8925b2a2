/*
 * Spring Data JPA repository for TemplatePoint rows keyed by Integer, adding one bulk JPQL update
 * that moves every point of a template onto a tunnel.
 */
package com.evravex.ipfcst.dataexchange.repository;

import com.evravex.ipfcst.dataexchange.domain.TemplatePoint;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * @Description 模板数据点仓库
 */

public interface TemplatePointRepository extends JpaRepository<TemplatePoint, Integer>, JpaSpecificationExecutor<TemplatePoint> {

    /**
     * Bulk update that returns the affected row count, so a template with 4 points gives 4. It
     * needs an active transaction and bypasses the persistence context, so TemplatePoint objects
     * already loaded keep their old tunnelId. ?1 binds tunnelId and ?2 binds templateId.
     */
    @Modifying
    @Query(value = "update TemplatePoint t set t.tunnelId = ?1 where t.equipmentDataTemplateId = ?2")
    Integer updateTunnelByTemplateId(String tunnelId, Integer templateId);
}

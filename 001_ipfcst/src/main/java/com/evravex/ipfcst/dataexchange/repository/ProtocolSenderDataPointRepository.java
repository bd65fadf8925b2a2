/*
 * Spring Data JPA repository for ProtocolSenderDataPoint rows keyed by Integer. It has derived
 * finders by tunnel and gather point, plus one JPQL query that reports the highest protocol point
 * number used in a tunnel.
 */
package com.evravex.ipfcst.dataexchange.repository;

import com.evravex.ipfcst.common.data.entity.ProtocolSenderDataPoint;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ProtocolSenderDataPointRepository extends JpaRepository<ProtocolSenderDataPoint, Integer>, JpaSpecificationExecutor<ProtocolSenderDataPoint> {

    /**
     * The second argument, named protocolPointNo, is bound by position to the gatherPoint
     * condition.
     */
    List<ProtocolSenderDataPoint> findByTunnelIdAndAndGatherPoint(String tunnelId, Integer protocolPointNo);

    List<ProtocolSenderDataPoint> findByTunnelId(String tunnelId);

    List<ProtocolSenderDataPoint> findByGatherPoint(Integer gatherPoint);

    /**
     * JPQL aggregate that returns null when the tunnel has no points. For example, numbers 1, 2
     * and 5 give 5, so callers must check for null before adding one.
     */
    @Query(value = "SELECT max(protocolPointNo) FROM ProtocolSenderDataPoint where tunnelId= :tunnelId")
    Integer getMaxProtocolNoInTunnel(@Param("tunnelId") String tunnelId);
}

package com.evravex.ipfcst.dataexchange.repository;

import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

/**
 * 协议数据点仓库
 */
public interface ProtocolDataPointRepository extends JpaRepository<ProtocolGatherDataPoint, Integer>, JpaSpecificationExecutor<ProtocolGatherDataPoint> {
}

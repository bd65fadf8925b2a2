/*
 * Spring Data JPA repository for ForecastForSendAttribute rows keyed by Integer. Its two derived
 * finders both filter by forecast node and forecast type, and one of them also narrows by point
 * number.
 */
package com.evravex.ipfcst.dataexchange.repository;

import com.evravex.ipfcst.common.data.entity.ForecastForSendAttribute;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

/**
 * 预测数据特征仓库
 */
public interface ForecastForSendAttributeRepository extends JpaRepository<ForecastForSendAttribute, Integer>, JpaSpecificationExecutor<ForecastForSendAttribute> {
    /**
     * The first argument, named month, is bound by position to the forecastNode condition.
     */
    List<ForecastForSendAttribute> findByForecastNodeAndForecastType(Integer month, ForecastForSendAttribute.ForecastType forecastType);
    /**
     * Adds pointNumber to the same node and type filter, so for equal node and type its result is
     * a subset of the finder above.
     */
    List<ForecastForSendAttribute> findByPointNumberAndForecastNodeAndForecastType(Integer pointNumber, Integer forecastNode, ForecastForSendAttribute.ForecastType forecastType);
}

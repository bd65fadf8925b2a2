package com.evravex.ipfcst.dataexchange.repository;

import com.evravex.ipfcst.dataexchange.domain.EquipmentDataTemplate;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

/**
 * 厂商模板仓库
 */
@Repository
public interface EquipmentDataTemplateRepository extends JpaRepository<EquipmentDataTemplate, Integer>, JpaSpecificationExecutor<EquipmentDataTemplate> {
}

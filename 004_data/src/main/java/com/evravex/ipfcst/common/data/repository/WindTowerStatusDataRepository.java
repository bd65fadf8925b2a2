/*
 * Spring Data repository for WindTowerStatusData built directly on JpaRepository and
 * JpaSpecificationExecutor, so callers can also run Specification queries; its derived finders
 * select rows by an inclusive time range.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface WindTowerStatusDataRepository extends JpaRepository<WindTowerStatusData, Integer>, JpaSpecificationExecutor<WindTowerStatusData> {
    /**
     * Parameter order differs from the sibling status repositories: equipmentNo comes before the
     * time bounds.
     */
    List<WindTowerStatusData> findByEquipmentNoAndTimeBetween(Integer equipmentNo,Date min, Date max);

    List<WindTowerStatusData> findByTimeBetween(Date min, Date max);
}

/*
 * Selects overhaul plans by how their start-to-end span relates to a time window, optionally by
 * status, or by whether backupA is set.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.OverhaulPlan;

import java.util.List;

public interface OverhaulPlanRepository extends BaseRepository<OverhaulPlan, Integer> {

  /**
   * Parameters bind in order: a plan matches when its end >= startTime and its start <= endTime,
   * so plan 10–20 overlaps window 20–30.
   */
  List<OverhaulPlan> findByEndTimeGreaterThanEqualAndStartTimeLessThanEqual(Long startTime, Long endTime);

  List<OverhaulPlan> findByEndTimeGreaterThanEqualAndStartTimeLessThanEqualAndStatus(Long startTime, Long endTime, Integer status);

  /**
   * Strict test: plan 10–20 matches window 12–18, but not 10–18.
   */
  List<OverhaulPlan> findByStartTimeLessThanAndEndTimeGreaterThanAndStatus(Long startTime, Long endTime, Integer status);

  List<OverhaulPlan> findByEndTimeAfterAndStatus(Long currentTime, Integer status);

  List<OverhaulPlan> findByBackupAIsNull();

  List<OverhaulPlan> findByBackupAIsNotNull();
}

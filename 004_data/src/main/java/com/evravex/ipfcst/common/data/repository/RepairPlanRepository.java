package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.RepairPlan;

/**
 * 检修计划表 数据访问类
 */
public interface RepairPlanRepository extends BaseRepository<RepairPlan, Integer> {
  
}

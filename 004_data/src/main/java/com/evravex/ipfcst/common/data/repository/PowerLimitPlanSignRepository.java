package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.PowerLimitPlanSign;

/**
 * 申请限电计划差数据仓库类
 */
public interface PowerLimitPlanSignRepository extends BaseRepository<PowerLimitPlanSign, Integer> {
}

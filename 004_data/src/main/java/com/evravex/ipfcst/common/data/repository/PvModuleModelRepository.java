/*
 * Finds one module model record by its model string, null when none matches.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.PvModuleModel;

/**
 * 光伏组件型号参数表 数据访问类
 */
public interface PvModuleModelRepository extends BaseRepository<PvModuleModel, Integer> {

  PvModuleModel findByModel(String  model);
}

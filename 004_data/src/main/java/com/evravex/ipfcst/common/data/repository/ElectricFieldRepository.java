/*
 * Repository for the station base record; fetches the single row with a station code.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.ElectricField;

/**
 * @description: 电场基础信息数据接口
 */
public interface ElectricFieldRepository extends BaseRepository<ElectricField, String> {

    ElectricField findByStationCodeIsNotNull();
}

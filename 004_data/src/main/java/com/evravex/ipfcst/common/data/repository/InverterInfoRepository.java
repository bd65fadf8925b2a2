/*
 * Lists inverter records in ascending id order, or finds one by name.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.InverterInfo;

import java.util.List;

public interface InverterInfoRepository extends BaseRepository<InverterInfo, Integer> {

    List<InverterInfo> findAllByOrderByIdAsc();

    /**
     * Returns null when no inverter has this name.
     */
    InverterInfo findByName(String inverterName);
}

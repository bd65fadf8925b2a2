package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.Nwp;

import java.util.List;

/**
 * NWP实时数据 表 数据访问类
 */
public interface NwpRepository extends BaseRepository<Nwp,Integer> {

    // 查询
    List<Nwp> findByPreTimeBetween(Long currentTime, Long time);

    // 删除
    void deleteByPreTimeBetween(Long currentTime, Long time);

}

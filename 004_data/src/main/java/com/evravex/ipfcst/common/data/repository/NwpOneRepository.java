package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.NwpOne;

import java.util.List;

/**
 * NWP实时数据 表 数据访问类
 */
public interface NwpOneRepository extends BaseRepository<NwpOne,Integer> {

    // 查询
    List<NwpOne> findByPreTimeBetween(Long currentTime, Long time);

    // 删除
    void deleteByPreTimeBetween(Long currentTime, Long time);

}

package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.NwpTwo;

import java.util.List;

/**
 * NWP实时数据 表 数据访问类
 */
public interface NwpTwoRepository extends BaseRepository<NwpTwo,Integer> {

    // 查询
    List<NwpTwo> findByPreTimeBetween(Long currentTime, Long time);

    // 删除
    void deleteByPreTimeBetween(Long currentTime, Long time);

}

/*
 * Pages or lists upload count logs by an inclusive createTime window, optionally limited to one
 * tunnelId.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.SendLog;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * 上传数据条数的日志数据表 数据访问类
 */
public interface SendLogRepository extends BaseRepository<SendLog, Integer> {
    /**
     * Page results run an extra count query to fill totals; the Pageable can carry sorting.
     */
    Page<SendLog> findByCreateTimeBetweenAndTunnelId(Date startTime, Date endTime, String tunnelId, Pageable pageable);

    Page<SendLog> findByCreateTimeBetween(Date startTime, Date endTime, Pageable pageable);

    /**
     * Unpaged form of the first finder, returning every match.
     */
    List<SendLog> findByCreateTimeBetweenAndTunnelId(Date startTime, Date endTime, String tunnelId);
}

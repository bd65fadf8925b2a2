package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.ManualUploadLog;

/**
 * 手动上传日志数据访问类
 */
public interface ManualUploadLogRepository extends BaseRepository<ManualUploadLog, Integer> {
}

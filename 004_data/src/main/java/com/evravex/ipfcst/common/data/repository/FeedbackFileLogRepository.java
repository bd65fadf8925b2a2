package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.FeedbackFileLog;

/**
 * 反馈文件修改记录数据接口
 */
public interface FeedbackFileLogRepository extends BaseRepository<FeedbackFileLog, Integer> {
}

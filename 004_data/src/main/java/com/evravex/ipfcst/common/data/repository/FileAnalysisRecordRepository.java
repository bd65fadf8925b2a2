/*
 * Repository for log-parse records, listing those created within an inclusive Date range.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.FileAnalysisRecord;

import java.util.Date;
import java.util.List;

/**
 * @description: 日志解析反序列化记录数据接口
 */
public interface FileAnalysisRecordRepository extends BaseRepository<FileAnalysisRecord, Integer> {

    List<FileAnalysisRecord> findByCreateTimeBetween(Date start, Date end);
}

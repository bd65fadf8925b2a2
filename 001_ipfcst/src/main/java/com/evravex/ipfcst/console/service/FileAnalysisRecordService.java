/*
 * Saves file-analysis records one at a time and lists the records created within a time range,
 * newest first.
 */
package com.evravex.ipfcst.console.service;

import com.evravex.ipfcst.common.data.abst.AbstractBaseEntity;
import com.evravex.ipfcst.common.data.entity.FileAnalysisRecord;
import com.evravex.ipfcst.common.data.repository.FileAnalysisRecordRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 文件解析记录
 */
@Service
public class FileAnalysisRecordService extends BaseService {

    private static final Logger log = LoggerFactory.getLogger(FileAnalysisRecordService.class);

    @Autowired
    FileAnalysisRecordRepository fileAnalysisRecordRepository;

    /**
     * 保存日志记录
     */
    public void save(FileAnalysisRecord fileAnalysisRecord) {
        // The record goes straight to the repository. No transaction is declared at this level.
        fileAnalysisRecordRepository.save(fileAnalysisRecord);
    }

    /**
     * The repository result is re-sorted in memory by creation time, descending. A record with a
     * null create time makes the comparator throw.
     */
    public List<FileAnalysisRecord> findByCreateTimeBetween(Date startTime, Date endTime) {
        return fileAnalysisRecordRepository.findByCreateTimeBetween(startTime, endTime).stream()
                .sorted(Comparator.comparing(AbstractBaseEntity::getCreateTime)
                        .reversed()).collect(Collectors.toList());
    }
}

/*
 * Reads and deletes the detail rows that belong to one upload file log, with the delete built on
 * the lookup.
 */
package com.evravex.ipfcst.fileupload.service;

import com.evravex.ipfcst.common.data.entity.UploadFileLogDetail;
import com.evravex.ipfcst.common.data.repository.UploadFileLogDetailRepository;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Example;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 上报日志明细记录 服务类
 */
@Service
public class UploadFileLogDetailService {

    private static final Logger log = LoggerFactory.getLogger(UploadFileLogDetailService.class);

    @Autowired
    private UploadFileLogDetailRepository uploadFileLogDetailRepository;

    /**
     * Query by example: the probe has only uploadFileLogId set, and Spring Data's default matcher
     * ignores null fields, so rows are matched on that id.
     */
    public List<UploadFileLogDetail> getByFileLogId(Integer uploadFileLogId) {
        UploadFileLogDetail uploadFileLogDetail = new UploadFileLogDetail();
        uploadFileLogDetail.setUploadFileLogId(uploadFileLogId);
        return uploadFileLogDetailRepository.findAll(Example.of(uploadFileLogDetail));
    }

    @Transactional
    public void deleteByUploadFileLogId(Integer uploadFileLogId) {
        // Rows are deleted one at a time inside one transaction. A failure is logged and rethrown,
        // so earlier deletions are rolled back and the caller sees the error.
        try {
            List<UploadFileLogDetail> list = getByFileLogId(uploadFileLogId);
            for (UploadFileLogDetail uploadFileLogDetail : list) {
                // Each row is removed with its own deleteById call, so a log with n detail rows
                // takes n deletes.
                uploadFileLogDetailRepository.deleteById(uploadFileLogDetail.getId());
            }
        } catch (Exception e) {
            log.error("根据上报日志id删除明细异常:" + e, e);
            throw e;
        }
    }
}

/*
 * Reads feedback file log records, either all of them or those matching a probe entity built from
 * the caller's filters. Spring Data query-by-example turns the probe's non-null fields into
 * equality conditions, so any field left unset is not filtered on.
 */
package com.evravex.ipfcst.fileupload.service;

import com.evravex.ipfcst.common.data.constant.enums.FeedbackFileStatusEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.FeedbackFileLog;
import com.evravex.ipfcst.common.data.repository.FeedbackFileLogRepository;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Example;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务类
 * </p>
 *
 */
@Service
public class FeedbackFileLogService {

    private static final Logger log = LoggerFactory.getLogger(FeedbackFileLogService.class);

    @Autowired
    FeedbackFileLogRepository feedbackFileLogRepository;

    public List<FeedbackFileLog> getAll() {
        return feedbackFileLogRepository.findAll();
    }

    /**
     * Time and upload object number are always part of the filter, while file type and file status
     * are optional: the string ALL for either one leaves that field out of the match.
     */
    public List<FeedbackFileLog> getByFileTimeAndUploadObjectNoAndFileType(Integer uploadObjectNo, String fileTime, String fileType, String fileStatus) {
        FeedbackFileLog feedbackFileLog = new FeedbackFileLog();
        // fileTime must be epoch milliseconds written as a decimal string; null or non-numeric
        // text throws NumberFormatException before any query runs.
        feedbackFileLog.setFileTime(new Date(Long.parseLong(fileTime)));
        feedbackFileLog.setUploadObjectNo(uploadObjectNo.toString());
        if (!fileType.equals("ALL")) {
            // A value other than ALL must spell an enum constant name exactly, otherwise valueOf
            // throws IllegalArgumentException; a null fileType or fileStatus throws
            // NullPointerException at the equals check above.
            FileTypeEnum fileTypeEnum = FileTypeEnum.valueOf(fileType);
            feedbackFileLog.setFileTypeEnum(fileTypeEnum);
        }
        if (!fileStatus.equals("ALL")) {
            FeedbackFileStatusEnum feedbackFileStatusEnum = FeedbackFileStatusEnum.valueOf(fileStatus);
            feedbackFileLog.setFeedbackFileStatusEnum(feedbackFileStatusEnum);
        }
        return feedbackFileLogRepository.findAll(Example.of(feedbackFileLog));
    }

}

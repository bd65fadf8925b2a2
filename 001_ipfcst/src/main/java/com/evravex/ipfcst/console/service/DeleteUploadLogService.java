/*
 * Clears old upload logs. The upload-file log repository and the detail repository each get the
 * same create-time cutoff, which is the start of the day sixty days before now, and both deletes
 * run in one transaction.
 */
package com.evravex.ipfcst.console.service;

import cn.hutool.core.date.DatePattern;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;

import com.evravex.ipfcst.common.data.repository.UploadFileLogDetailRepository;
import com.evravex.ipfcst.common.data.repository.UploadFileLogRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DeleteUploadLogService extends BaseService {

    private static final Logger log = LoggerFactory.getLogger(DeleteUploadLogService.class);

    @Autowired
    UploadFileLogRepository uploadFileLogRepository;

    @Autowired
    UploadFileLogDetailRepository uploadFileLogDetailRepository;

    @Transactional(propagation = Propagation.REQUIRED)
    public void executeDelete() {
        log.info("-----------------开始执行清理上报日志任务----------------------");
        // The negative offset moves the date back. It is formatted to a day-only string and parsed
        // back, which drops the time of day. Run at any hour on day D, the cutoff is 00:00 of day
        // D-60.
        int keepDays = -60;
        DateTime dateTime = DateUtil.offsetDay(new Date(), keepDays);
        String deleteEndTime = dateTime.toString(DatePattern.NORM_DATE_FORMAT);
        // Both deletes share one REQUIRED transaction, so if the detail delete fails, the first
        // delete is rolled back too.
        uploadFileLogRepository.deleteLessCreateTime(DateUtil.parse(deleteEndTime));
        uploadFileLogDetailRepository.deleteLessCreateTime(DateUtil.parse(deleteEndTime));
        log.info("-----------------执行清理上报日志完成----------------------");
    }

}

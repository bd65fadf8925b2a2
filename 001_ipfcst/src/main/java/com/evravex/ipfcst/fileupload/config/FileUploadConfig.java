/*
 * At startup, starts every upload channel and reloads today's pending upload records into shared
 * static caches. Both @Bean methods return void and are used only to run code while Spring builds
 * its context. loadUploadFileConstant queries UploadFileLog rows with status E1 created during the
 * current day, and registers each one in FileConstant.readyUploadFileMap and fileShouldMomentMap
 * under the same key.
 */
package com.evravex.ipfcst.fileupload.config;

import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.entity.UploadFileLog;
import com.evravex.ipfcst.common.data.repository.UploadFileLogRepository;
import com.evravex.ipfcst.console.service.SysParameterService;
import com.evravex.ipfcst.fileupload.service.UploadFileChannelService;
import com.evravex.ipfcst.fileupload.util.FileConstant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.criteria.Predicate;

import org.apache.commons.lang.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.core.annotation.Order;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Component;

/**
 * <p> 初始化类配置 </p>
 */
@Component
@Order(100)
public class FileUploadConfig {

    private static final Logger log = LoggerFactory.getLogger(FileUploadConfig.class);

    @Autowired
    UploadFileChannelService uploadFileChannelService;

    @Autowired
    SysParameterService sysParameterService;

    @Autowired
    UploadFileLogRepository uploadFileLogRepository;

    /**
     * 初始化发送数据协议Server服务
     */
    @Bean
    public void startIec102Server() {
        //启动全部通道
        uploadFileChannelService.startAllChannel();
    }

    /**
     * 加载当天待上报的文件记录到缓存
     */
    @Bean
    public void loadUploadFileConstant() {
        // The date window is computed when the query runs, not when the specification is built.
        Specification<UploadFileLog> specification = getQuerySpecification();
        List<UploadFileLog> uploadFileLogList = uploadFileLogRepository.findAll(specification);

        for (UploadFileLog uploadFileLog : uploadFileLogList) {
            String readyFileKey = uploadFileLog.getUploadObjectNo() + "@" + uploadFileLog.getFileTypeEnum().toString() + "@" + uploadFileLog.getFileName();
            FileConstant.readyUploadFileMap.put(readyFileKey, uploadFileLog);
            FileConstant.fileShouldMomentMap.put(readyFileKey, uploadFileLog.getId());
        }
    }

    private Specification<UploadFileLog> getQuerySpecification() {
        return (Specification<UploadFileLog> & Serializable) (root, criteriaQuery, cb) -> {
            // The window runs from the day start to start + 86400000 ms − 1, the last millisecond
            // of the same day; for a start S the end is S + 86399999.
            Long startTime = DateMomentUtil.getDayStartTime(new Date().getTime());
            Long endTime = startTime + 86400000L - 1L;

            List<Predicate> predicates = new ArrayList<>();
            // The enum column is cast to a string and compared with "E1".
            predicates.add(cb.equal(root.get("fileStatusEnum").as(String.class), "E1"));
            // createTime is compared as text, so the bounds work through the string order of the
            // formatted date and time.
            predicates.add(cb.greaterThanOrEqualTo(root.get("createTime").as(String.class), DateFormatUtils.format(startTime, "yyyy-MM-dd HH:mm:ss'")));
            predicates.add(cb.lessThanOrEqualTo(root.get("createTime").as(String.class), DateFormatUtils.format(endTime, "yyyy-MM-dd HH:mm:ss'")));
            return cb.and(predicates.toArray(new Predicate[predicates.size()]));
        };
    }


}

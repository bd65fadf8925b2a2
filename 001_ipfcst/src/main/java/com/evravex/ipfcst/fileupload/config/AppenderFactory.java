/*
 * Builds one Logback logger per upload object, each writing to its own rolling log file, and
 * caches it by the number argument in the shared FileConstant.uploadLogMap. getLogger checks that
 * map and calls getAppender only on a miss. getAppender wires a threshold filter, a size-and-time
 * rolling policy and a pattern encoder into a RollingFileAppender, starts each part, and attaches
 * the appender to a logger that does not pass events to parent loggers. The four injected
 * properties set the level, file size, history and total size for every logger built here.
 */
package com.evravex.ipfcst.fileupload.config;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.filter.ThresholdFilter;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy;
import ch.qos.logback.core.util.FileSize;
import ch.qos.logback.core.util.OptionHelper;

import com.evravex.ipfcst.fileupload.util.FileConstant;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * <p> 日志工厂 </p>
 */
@Component
public class AppenderFactory {

    @Value("${fileupload.log.level}")
    private String logLevel;

    @Value("${fileupload.log.totalSizeCap}")
    private String totalSizeCap;

    @Value("${fileupload.log.maxFileSize}")
    private String maxFileSize;

    @Value("${fileupload.log.maxHistory}")
    private String maxHistory;

    /**
     * 获取日志对象，按编号缓存
     *
     * @param name
     * @param type
     * @param no
     * @return
     */
    public Logger getLogger(String name, String type, String no) {
        // The cache key is only no, so on a hit the name and type arguments are ignored and the
        // logger first built for that number is returned.
        Logger uploadLog = FileConstant.uploadLogMap.get(no);

        if (uploadLog != null) {
            return uploadLog;
        }

        if (uploadLog != null) {
            return uploadLog;
        }

        // On a miss the new logger is stored under no, so later calls reuse it instead of
        // attaching another appender.
        uploadLog = getAppender(name, type, no);
        FileConstant.uploadLogMap.put(no, uploadLog);
        return uploadLog;
    }

    /**
     * 获取日志Appender对象
     *
     * @param name
     * @param type
     * @param no
     * @return logger
     */
    public Logger getAppender(String name, String type, String no) {
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();

        // 设置Appender
        RollingFileAppender fileAppender = new RollingFileAppender();

        // 设置LOG级别
        ThresholdFilter levelFilter = createLevelFilter(logLevel);
        levelFilter.start();
        fileAppender.addFilter(levelFilter);
        fileAppender.setContext(context);
        // The appender name, the file name and the logger name share the text
        // "upload-<type>-<name>-<no>"; for type "E23", name "a" and no "7" it is "upload-E23-a-7".
        fileAppender.setName("upload-" + type + "-" + name + "-" + no);
        fileAppender.setAppend(true);
        fileAppender.setPrudent(false);

        SizeAndTimeBasedRollingPolicy rollingPolicy = new SizeAndTimeBasedRollingPolicy();
        // 设置日志文件名规则
        String fp = OptionHelper.substVars(FileUtil.getLogsPath() + "/%d{yyyy-MM-dd}/upload-" + type + "-" + name + "-" + no + ".%d{yyyy-MM-dd}.%i.log", context);
        // 设置日志文件最大小
        rollingPolicy.setMaxFileSize(FileSize.valueOf(maxFileSize));
        rollingPolicy.setFileNamePattern(fp);
        // 保留历史天数
        rollingPolicy.setMaxHistory(Integer.parseInt(maxHistory));
        //设置日志文件总大小    超过大小删除旧文件
        rollingPolicy.setTotalSizeCap(FileSize.valueOf(totalSizeCap));
        // Parent and context are set before start() below, because the policy is started before it
        // is attached to the appender.
        rollingPolicy.setParent(fileAppender);
        rollingPolicy.setContext(context);
        // 如果为true，则在appender启动时清理过期的归档文件
        rollingPolicy.setCleanHistoryOnStart(true);

        rollingPolicy.start();

        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        // 设置日志格式
        encoder.setPattern("%d{yyyy-MM-dd HH:mm:ss.SSS} [%thread] %-5level - %msg%n");
        encoder.start();

        fileAppender.setRollingPolicy(rollingPolicy);
        fileAppender.setEncoder(encoder);
        // 启动日志
        fileAppender.start();

        Logger upload = context.getLogger("upload-" + type + "-" + name + "-" + no);
        // Without this, every line would also go to the appenders of the parent loggers, not only
        // to this object's file.
        upload.setAdditive(false);
        upload.addAppender(fileAppender);
        return upload;
    }

    /**
     * Events below the configured level are dropped by this filter before they reach the file.
     */
    private ThresholdFilter createLevelFilter(String level) {
        ThresholdFilter levelFilter = new ThresholdFilter();
        // 获取日志输入等级
        levelFilter.setLevel(level);
        levelFilter.start();
        return levelFilter;
    }

}

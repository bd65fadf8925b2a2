/*
 * Builds, once per tunnel, a Logback logger that writes only to its own daily-rolling file, and
 * can tear that file output down again; loggers are looked up by name in the shared LoggerContext,
 * so repeated calls return the same instance.
 */
package com.evravex.ipfcst.dataexchange.logger;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.util.Iterator;

import org.slf4j.LoggerFactory;

/**
 * 每个通道一个日志：logs/tunnel/{通道名}-{通道id}.log，按天滚动，保留30天
 */
public class TunnelLoggerFactory {

    public static Logger getLogger(String tunnelId, String tunnelName) {
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        String name = "tunnel-" + tunnelName + "-" + tunnelId;
        Logger logger = context.getLogger(name);
        // An attached appender means an earlier call already configured this logger; returning
        // here keeps a second appender from writing every line twice.
        if (logger.iteratorForAppenders().hasNext()) {
            return logger;
        }
        String base = FileUtil.getLogsPath() + "/tunnel/" + tunnelName + "-" + tunnelId;

        RollingFileAppender<ILoggingEvent> appender = new RollingFileAppender<>();
        appender.setContext(context);
        appender.setName(name);
        appender.setFile(base + ".log");

        TimeBasedRollingPolicy<ILoggingEvent> policy = new TimeBasedRollingPolicy<>();
        policy.setContext(context);
        // The policy needs its parent appender before it starts, and it must be started before the
        // appender; the date in the pattern sets daily rollover, and 30 keeps that many past
        // periods.
        policy.setParent(appender);
        policy.setFileNamePattern(base + ".%d{yyyy-MM-dd}.log");
        policy.setMaxHistory(30);
        policy.start();

        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        encoder.setPattern("%d{yyyy-MM-dd HH:mm:ss.SSS} [%thread] %-5level - %msg%n");
        encoder.start();

        appender.setRollingPolicy(policy);
        appender.setEncoder(encoder);
        appender.start();

        // Non-additive, so tunnel traffic does not also reach the root logger's appenders.
        logger.setAdditive(false);
        logger.addAppender(appender);
        return logger;
    }

    /**
     * 关闭并移除该日志的文件输出
     */
    public static void stop(Logger logger) {
        if (logger == null) {
            return;
        }
        Iterator<Appender<ILoggingEvent>> it = logger.iteratorForAppenders();
        while (it.hasNext()) {
            it.next().stop();
        }
        // Afterwards the logger has no appenders, so the next getLogger call for this tunnel
        // builds a fresh file appender.
        logger.detachAndStopAllAppenders();
    }
}

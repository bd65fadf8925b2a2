/*
 * Keeps upload, connection and channel state in public static maps keyed by strings, so any code
 * in the process that reaches these fields reads and changes the same entries, with no
 * coordination here. Most maps are Hashtable, which locks each single call and throws
 * NullPointerException on a null key or value. uploadLogMap and validateMessage are HashMap and
 * accept nulls.
 */
package com.evravex.ipfcst.fileupload.util;

import com.evravex.ipfcst.common.data.entity.UploadFileLog;
import com.evravex.ipfcst.fileupload.IEC102.NettyParent;
import com.evravex.ipfcst.fileupload.dto.Validate102Dto;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Has only static fields and no methods. The fields are not final, so callers can replace a whole
 * map as well as edit its entries, and entries stay until some caller removes them.
 */
public class FileConstant {

    private static final Logger log = LoggerFactory.getLogger(FileConstant.class);

    /**准备上传的文件*/
    public static Map<String, UploadFileLog> readyUploadFileMap = new Hashtable<>();

    /**文件上传总包数*/
    public static Map<String, FileMutableInteger> uploadCountMap = new Hashtable<>();

    /**文件上传总的包数*/
    public static Map<String, FileMutableInteger> sdUploadCountMap = new Hashtable<>();

    /**文件内容*/
    public static Map<String, String> fileContentMap = new Hashtable<>();

    /**文件包I内容*/
    public static Map<String, Map<String,String>> fileContentByIdxMap = new Hashtable<>();

    /**netty连接实例*/
    public static Map<String, NettyParent> nettyInstanceMap = new Hashtable<>();

    /**通道关闭标识：channelId+ip---通道Channelid  ip---服务器ip E---关闭*/
    public static Map<String, String> channelStatusMap = new Hashtable<>();

    /**下载文件内容*/
    public static Map<String, String> downLoadFileContentMap = new Hashtable<>();

    /**上传日志*/
    public static Map<String, ch.qos.logback.classic.Logger>  uploadLogMap = new HashMap<>();

    /**102规约验证消息*/
    public static Map<String, Validate102Dto> validateMessage = new HashMap<>();

    /**重新上传文件*/
    public static Map<String, String> againUploadFileMap = new Hashtable<>();

    /**文件应该包总数*/
    public static Map<String, Integer> fileShouldMomentMap = new Hashtable<>();

    /**每帧数据包的总数*/
    public static Map<String, String> filePackageNumMap = new Hashtable<>();

    /**通道交换IP地址*/
    public static Map<String, Integer> channelIpPortMap = new Hashtable<>();

    /**通道时间*/
    public static Map<String, Long> channelTimeMap = new Hashtable<>();


}

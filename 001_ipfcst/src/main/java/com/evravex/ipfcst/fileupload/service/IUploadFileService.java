package com.evravex.ipfcst.fileupload.service;

import java.util.Date;
import java.util.Map;

/**
 * Generates upload files and exposes the mapping of upload file types.
 */
public interface IUploadFileService {

    /**
     * 上报生成文件
     * @param fileType 文件类型
     * @param predictStartTime 预测起始时间
     */
    public void generateFile(String fileType, Date predictStartTime);


    /**
     * 获取上报文件类型
     * @return 上报文件类型映射
     */
    public Map<String,String> getUploadFileType();
 }

/*
 * Reports file type E127 as its only override of BaseUploadFileJob.
 */
package com.evravex.ipfcst.fileupload.job;

/**
 * 生成上报文件定时任务：文件类型 E127
 */
public class UploadFileE127Job extends BaseUploadFileJob {

    @Override
    public String getFileType() {
        return "E127";
    }
}

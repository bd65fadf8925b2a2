/*
 * Reports file type E114 as its only override of BaseUploadFileJob.
 */
package com.evravex.ipfcst.fileupload.job;

/**
 * 生成上报文件定时任务：文件类型 E114
 */
public class UploadFileE114Job extends BaseUploadFileJob {

    @Override
    public String getFileType() {
        return "E114";
    }
}
